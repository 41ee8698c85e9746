package obnorix.HTTPServer;

import org.freepascal.rtl.TObject;
import obnorix.Base.SBDumper;
import obnorix.Base.SBStrUtils;
import obnorix.Base.SBUtils;
import obnorix.Base.TElTransportControlBase;
import obnorix.Base.TElX509Certificate;
import obnorix.Base.TElX509CertificateValidateResult;
import obnorix.Base.TSBBoolean;
import obnorix.Base.TSBCertificateValidateEvent;
import obnorix.Base.TSBCertificateValidity;
import obnorix.Base.TSBDumperDetailLevel;
import obnorix.Base.TSBString;
import obnorix.HTTPCommon.TSBHTTPAuthMechanism;
import obnorix.SSLCommon.IElSSLCertificateHandlerContainer;
import obnorix.SSLServer.TSBServerSrpDbNeededEvent;

public class TElHTTPSServer extends TElTransportControlBase implements IElSSLCertificateHandlerContainer  {
    /**
     * Holds the request currently being authorized; both auth event handlers receive it, so it
     * must be set before doGetUserDigestAuthInfo or doVerifyUserAuthInfo is called.
     */
    protected TElHTTPServerRequestParams FCurrentRequestParams;
    protected TSBServerSrpDbNeededEvent FSRPDbNeeded = new TSBServerSrpDbNeededEvent();
    protected TSBGetUserDigestAuthInfoEvent FOnGetUserDigestAuthInfo = new TSBGetUserDigestAuthInfoEvent();
    protected TSBVerifyUserAuthInfoEvent FOnVerifyUserAuthInfo = new TSBVerifyUserAuthInfoEvent();
    protected TSBCertificateValidateEvent FOnCertificateValidate = new TSBCertificateValidateEvent();
    protected TSBHTTPRequestHeadersEvent FOnRequestHeadersReceived = new TSBHTTPRequestHeadersEvent();

    protected final void doCertificateValidate(TObject Sender, TElX509Certificate Cert, TElX509CertificateValidateResult Result) {
        // Defaults to invalid before the handler runs, so with no OnCertificateValidate handler
        // assigned every client certificate is rejected; the handler must set Validity itself to
        // accept one.
        Result.Validity = TSBCertificateValidity.cvInvalid;
        Result.Reason = 0;
        if (FOnCertificateValidate.method.code != null)
            FOnCertificateValidate.invoke(this, Cert, Result);
    }

    /**
     * Returns false when no OnSRPDbNeeded handler is assigned, meaning no SRP verifier data is
     * supplied for the user; the arrays are passed through for the handler to fill.
     */
    protected final boolean doGetSrpDb(TObject sender, String username, byte[] c, byte[] s, byte[] p, byte[] v) {
        return FSRPDbNeeded.method.code != null ? FSRPDbNeeded.invoke(this, username, c, s, p, v) : false;
    }

    protected void doGetUserDigestAuthInfo(String host, boolean keyIsUsername, TSBString username, TSBBoolean accept) {
        // Digest authentication has no fallback: without an OnGetUserDigestAuthInfo handler this
        // throws EElHTTPSServerError 100358 and the trace below is never written.
        if (getOnGetUserDigestAuthInfo().method.code != null)
            FOnGetUserDigestAuthInfo.invoke(this, FCurrentRequestParams, host, keyIsUsername, username, accept);
        else
            throw new EElHTTPSServerError(100358, "Unable to authorize the user using Digest authentication: OnGetUserDigestAuthInfo event handler has not been assigned.");

        // Tracing runs only after the handler returns, so the logged Accept is the handler's
        // decision; a dumper at level zero skips all of it.
        if (SBDumper.Dumper != null && SBDumper.Dumper.getLevel().fpcOrdinal() != 0) {
            // Only the lengths of the values are logged, as runs of '*', so a debug trace never
            // holds the credentials; for example a username of length 5 logs as "*****". The
            // "Username" label here measures host, not username, and username.value must not be
            // null-wrapped away: the TSBString itself is dereferenced.
            SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "HTTPServer", "SBHTTPSServer", "TElHTTPSServer", "DoGetUserPassword", ""	+ "Username: " + SBUtils.stringOfChar('*', host == null ? 0 : host.length()) + ", Password: " + SBUtils.stringOfChar('*', username.value == null ? 0 : username.value.length()));
			SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "HTTPServer", "SBHTTPSServer", "TElHTTPSServer", "DoGetUserPassword", ""	+ "Accept: " + SBUtils.sbBoolToStr(TSBBoolean.assign(accept)));
		}
    }

    protected void doVerifyUserAuthInfo(TSBHTTPAuthMechanism authMech, TSBString username, TSBString authInfo, TSBBoolean accept) {
        // Same rule as Digest: with no OnVerifyUserAuthInfo handler the request cannot be
        // authorized and error 100358 is thrown, so callers must assign the handler before
        // enabling authentication.
        if (FOnVerifyUserAuthInfo.method.code != null)
            FOnVerifyUserAuthInfo.invoke(this, FCurrentRequestParams, authMech, username, authInfo, accept);
        else
            throw new EElHTTPSServerError(100358, "Unable to authorize the user: OnVerifyUserAuthInfo event handler has not been assigned.");

        if (SBDumper.Dumper != null && SBDumper.Dumper.getLevel().fpcOrdinal() != 0) {
            // Username and AuthInfo are masked by length only; a null value logs as an empty
            // string, while a null TSBString wrapper would throw here.
            SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "HTTPServer", "SBHTTPSServer", "TElHTTPSServer", "DoVerifyUserAuthInfo", ""	+ "Username: " + SBUtils.stringOfChar('*', username.value == null ? 0 : username.value.length()) + ", AuthInfo: " + SBUtils.stringOfChar('*', authInfo.value == null ? 0 : authInfo.value.length()));
			SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "HTTPServer", "SBHTTPSServer", "TElHTTPSServer", "DoVerifyUserAuthInfo", ""	+ "Accept: " + SBUtils.sbBoolToStr(TSBBoolean.assign(accept)));
		}
    }

    protected final void doRequestHeadersReceived(TElHTTPServerRequestParams Sender, TSBBoolean Accept) {
        // Accept is reset to true before the handler runs, so requests pass the header stage
        // unless an assigned OnRequestHeadersReceived handler sets it to false; with no handler,
        // every request is accepted here.
        TSBBoolean.assign(true).fpcDeepCopy(Accept);
        if (FOnRequestHeadersReceived.method.code != null)
            FOnRequestHeadersReceived.invoke(this, Sender, Accept);
        // The request details are logged only when Sender is non-null, but the final Accept value
        // is logged either way.
        if (SBDumper.Dumper != null && SBDumper.Dumper.getLevel().fpcOrdinal() != 0) {
			if (Sender != null) {
				SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "HTTPServer", "SBHTTPSServer", "TElHTTPSServer", "DoRequestHeadersReceived", ""	+ "RequestInfo CustomMethod: " + Sender.getCustomMethod());
				SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "HTTPServer", "SBHTTPSServer", "TElHTTPSServer", "DoRequestHeadersReceived", ""	+ "RequestInfo Expects100Continue: " + SBUtils.sbBoolToStr(Sender.getExpects100Continue()));
				// HTTPVersion and Method are logged as enum ordinals, not names, so reading the
				// trace needs the enum order.
				SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "HTTPServer", "SBHTTPSServer", "TElHTTPSServer", "DoRequestHeadersReceived", ""	+ "RequestInfo HTTPVersion: " + SBStrUtils.intToStr(Sender.getHTTPVersion().fpcOrdinal()));
				SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "HTTPServer", "SBHTTPSServer", "TElHTTPSServer", "DoRequestHeadersReceived", ""	+ "RequestInfo KeepAlive: " + SBUtils.sbBoolToStr(Sender.getKeepAlive()));
				SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "HTTPServer", "SBHTTPSServer", "TElHTTPSServer", "DoRequestHeadersReceived", ""	+ "RequestInfo Method: " + SBStrUtils.intToStr(Sender.getMethod().fpcOrdinal()));
				SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "HTTPServer", "SBHTTPSServer", "TElHTTPSServer", "DoRequestHeadersReceived", ""	+ "RequestInfo URL: " + Sender.getURL());
				SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "HTTPServer", "SBHTTPSServer", "TElHTTPSServer", "DoRequestHeadersReceived", ""	+ "RequestInfo Chunked: " + SBUtils.sbBoolToStr(Sender.getChunked()));
				SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "HTTPServer", "SBHTTPSServer", "TElHTTPSServer", "DoRequestHeadersReceived", ""	+ "RequestInfo PreferGzip: " + SBUtils.sbBoolToStr(Sender.getPreferGzip()));
				SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "HTTPServer", "SBHTTPSServer", "TElHTTPSServer", "DoRequestHeadersReceived", ""	+ "RequestInfo AcceptGZip: " + SBUtils.sbBoolToStr(Sender.getAcceptGZip()));
				SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "HTTPServer", "SBHTTPSServer", "TElHTTPSServer", "DoRequestHeadersReceived", ""	+ "RequestInfo AcceptDeflate: " + SBUtils.sbBoolToStr(Sender.getAcceptDeflate()));
				SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "HTTPServer", "SBHTTPSServer", "TElHTTPSServer", "DoRequestHeadersReceived", ""	+ "RequestInfo AcceptChunked: " + SBUtils.sbBoolToStr(Sender.getAcceptChunked()));
				SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "HTTPServer", "SBHTTPSServer", "TElHTTPSServer", "DoRequestHeadersReceived", ""	+ "RequestInfo AcceptIdentity: " + SBUtils.sbBoolToStr(Sender.getAcceptIdentity()));
				SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "HTTPServer", "SBHTTPSServer", "TElHTTPSServer", "DoRequestHeadersReceived", ""	+ "RequestInfo AuthMethod: " + Sender.getAuthMethod());
				SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "HTTPServer", "SBHTTPSServer", "TElHTTPSServer", "DoRequestHeadersReceived", ""	+ "RequestInfo RequireAuth: " + SBUtils.sbBoolToStr(Sender.getRequireAuth()));
				// Session fields are read only when a session is attached; a request without one
				// logs no SessionID or Session Username.
				if (Sender.getSession() != null) {
					SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "HTTPServer", "SBHTTPSServer", "TElHTTPSServer", "DoRequestHeadersReceived", ""	+ "RequestInfo SessionID: " + Sender.getSession().getSessionID());
						SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "HTTPServer", "SBHTTPSServer", "TElHTTPSServer", "DoRequestHeadersReceived", ""	+ "RequestInfo Session Username: " + Sender.getSession().getUsername());
				}

				SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "HTTPServer", "SBHTTPSServer", "TElHTTPSServer", "DoRequestHeadersReceived", ""	+ "RequestInfo RequireOAuth2: " + SBUtils.sbBoolToStr(Sender.getRequireOAuth2()));
				SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "HTTPServer", "SBHTTPSServer", "TElHTTPSServer", "DoRequestHeadersReceived", ""	+ "RequestInfo SkipAuth: " + SBUtils.sbBoolToStr(Sender.getSkipAuth()));
			}
			
			SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "HTTPServer", "SBHTTPSServer", "TElHTTPSServer", "DoRequestHeadersReceived", ""	+ "Accept: " + SBUtils.sbBoolToStr(TSBBoolean.assign(Accept)));
		}
    }
}
