package obnorix.SAMLIDP;

import org.freepascal.rtl.TObject;
import obnorix.Base.EElLicenseError;
import obnorix.Base.SBDateUtils;
import obnorix.Base.SBDumper;
import obnorix.Base.SBStrUtils;
import obnorix.Base.SBUtils;
import obnorix.Base.TElCustomCertStorage;
import obnorix.Base.TElMemoryStream;
import obnorix.Base.TElTransportControlBase;
import obnorix.Base.TElX509Certificate;
import obnorix.Base.TSBBoolean;
import obnorix.Base.TSBCertificateValidateEvent;
import obnorix.Base.TSBCloseConnectionEvent;
import obnorix.Base.TSBDumperDetailLevel;
import obnorix.HTTPServer.TElHTTPSServer;
import obnorix.HTTPServer.TElHTTPServerRequestParams;
import obnorix.HTTPServer.TElHTTPServerResponseParams;
import obnorix.SAMLCommon.TElCustomArtifactStorage;
import obnorix.SAMLCommon.TElCustomSessionManager;
import obnorix.SAMLCommon.TElSAMLSession;
import obnorix.SAMLCommon.TSBSAMLAccessLevel;
import obnorix.SAMLCommon.TSBSAMLBeforeBindingUseEvent;
import obnorix.SAMLCommon.TSBSAMLBeforeHTTPSClientUseEvent;
import obnorix.SAMLCommon.TSBSAMLBeforeHTTPSServerUseEvent;
import obnorix.SAMLCommon.TSBSAMLBindingXMLPreparedEvent;
import obnorix.SAMLCommon.TSBSAMLBindingXMLReceivedEvent;
import obnorix.SAMLCommon.TSBSAMLLogoutEvent;
import obnorix.SAMLCommon.TSBSAMLMetadataPreparedEvent;
import obnorix.SAMLCommon.TSBSAMLSessionEvent;

/**
 * Identity-provider side of SAML, driven by an HTTPS server: each incoming request is matched to a
 * session by cookie, or given a fresh one, and answered either right after the headers or after
 * the body has arrived.
 */
public class TElSAMLIdentityProvider extends TElTransportControlBase
{
	protected TSBCloseConnectionEvent FOnCloseConnection = new TSBCloseConnectionEvent();
	protected TSBCertificateValidateEvent FOnCertificateValidate = new TSBCertificateValidateEvent();
	protected TSBSAMLSessionEvent FOnSessionCreate = new TSBSAMLSessionEvent();
	protected TSBSAMLBeforeHTTPSServerUseEvent FOnBeforeHTTPSServerUse = new TSBSAMLBeforeHTTPSServerUseEvent();
	protected TSBSAMLLogoutEvent FOnLogout = new TSBSAMLLogoutEvent();
	protected TSBSAMLMetadataPreparedEvent FOnMetadataPrepared = new TSBSAMLMetadataPreparedEvent();
	protected TSBSAMLChangeIDPSessionStageEvent FOnChangeSessionStage = new TSBSAMLChangeIDPSessionStageEvent();
	protected TSBSAMLChooseAuthnContext FOnChooseAuthnContext = new TSBSAMLChooseAuthnContext();
	protected TSBSAMLBeforeHTTPSClientUseEvent FOnBeforeHTTPSClientUse = new TSBSAMLBeforeHTTPSClientUseEvent();
	protected TSBSAMLBindingXMLPreparedEvent FOnBindingXMLPrepared = new TSBSAMLBindingXMLPreparedEvent();
	protected TSBSAMLBindingXMLReceivedEvent FOnBindingXMLReceived = new TSBSAMLBindingXMLReceivedEvent();
	protected TSBSAMLBeforeBindingUseEvent FOnBeforeBindingUse = new TSBSAMLBeforeBindingUseEvent();
	protected TSBSAMLChooseNameIDPolicyFormatEvent FOnChooseNameIDPolicyFormat = new TSBSAMLChooseNameIDPolicyFormatEvent();

	protected TElCustomSessionManager FSessionMgr;
	protected TElMemoryStream FData = new TElMemoryStream();
	protected TElMemoryStream FResponse = new TElMemoryStream();

	/**
	 * Handles a request once its headers are in. A request with no body is processed and answered
	 * here; one with a body only gets its per-request state reset, and the answer is sent from
	 * doRequestBodyReceived after doData has buffered the body.
	 */
	protected final void processHeaders(TElHTTPSServer Sender, TElHTTPServerRequestParams RequestInfo, TSBBoolean Accepted) throws Exception
	{
		SBUtils.checkLicenseKey();
		if (SBUtils.swSLicenseKeySet() && !SBUtils.swSPackageIncluded(25))
			throw new EElLicenseError("Your ObnoRix license key doesn't enable the requested functionality. Please check if you have a license for the components that you are trying to use.");
		
		if ((SBDumper.Dumper != null) && (SBDumper.Dumper.getLevel().fpcOrdinal() != 0))
		{
			SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "SAMLIDP", "SBSAMLIdentityProvider", "TElSAMLIdentityProvider", "ProcessHeaders", "RequestInfo URL: " + RequestInfo.getURL());
			SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "SAMLIDP", "SBSAMLIdentityProvider", "TElSAMLIdentityProvider", "ProcessHeaders", "RequestInfo CustomMethod: " + RequestInfo.getCustomMethod());
			SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "SAMLIDP", "SBSAMLIdentityProvider", "TElSAMLIdentityProvider", "ProcessHeaders", "RequestInfo AuthMethod: " + RequestInfo.getAuthMethod());
			SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "SAMLIDP", "SBSAMLIdentityProvider", "TElSAMLIdentityProvider", "ProcessHeaders", "RequestInfo Method: " + SBStrUtils.intToStr(RequestInfo.getMethod().fpcOrdinal()));
			SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "SAMLIDP", "SBSAMLIdentityProvider", "TElSAMLIdentityProvider", "ProcessHeaders", "RequestInfo RequireAuth: " + SBUtils.sbBoolToStr(RequestInfo.getRequireAuth()));
			SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "SAMLIDP", "SBSAMLIdentityProvider", "TElSAMLIdentityProvider", "ProcessHeaders", "RequestInfo RequireOAuth2: " + SBUtils.sbBoolToStr(RequestInfo.getRequireOAuth2()));
		}

		// Checked before any per-request state is touched, so a missing session manager fails the
		// request without clearing buffers or the current session.
		if (FSessionMgr == null)
			throw new EElSAMLIDPError("SessionManager property is not assigned");

		// The per-request fields are shared by the whole instance, so one instance serves one
		// request at a time; a second request arriving before the first is answered would
		// overwrite them.
		FCurrentRequest = RequestInfo;
		FCurrentResponse = new TElHTTPServerResponseParams();
		// Only the path part of the URL is kept, so later matching and the URL stored in a new
		// session do not see the query string.
		FCurrentRequest.setURL(SBSAMLIdentityProvider.urlExtractPath(( FCurrentRequest.getURL())));
		FCurrentResponse.setContentLength(0);
		FCurrentResponse.setUseChunkedTransfer(false);
		// Both buffers are emptied here because doData appends to FData and never clears it;
		// without this a body would carry over into the next request.
		FData.setLength(0);
		FResponse.setLength(0);
		// The request is always accepted at this point; failures are reported through the response
		// status rather than by refusing the request.
		TSBBoolean.assign(true).fpcDeepCopy(Accepted);
		// Starts at 500 so that a response sent without a later step setting a status reads as a
		// server error.
		FCurrentResponse.setStatusCode(500);
		// processCookies returns the session ID through a one-element array. The ID stays empty
		// when no session cookie is found, and the lookup below then yields nothing, so a new
		// session is created.
		String[] sessionId_Ref = new String[1];
		sessionId_Ref[0] = "";
		processCookies(sessionId_Ref);
		String sessionId = sessionId_Ref[0];

		// Cleared before the lookup so that a session from the previous request is never reused.
		FCurrentSession = null;
		FDestroySession = false;

		TElSAMLSession session = FSessionMgr.find(sessionId);
		if (session != null)
		{
			// A session whose expiry is exactly now still counts as live. An expired one is
			// destroyed at once, and a new one is created below in the same request.
			if (SBDateUtils.dateTimeCompare(SBDateUtils.utcNow(), ( session.getExpires())) <= 0)
				FCurrentSession = (TElSAMLIDPSession) session;
			else
				destroySession(session);
		}

		if (FCurrentSession == null)
		{
			// generate receives FSessionTTL. The session is added to the manager before
			// FCurrentSession is set and the stage changed, so stage-change and session-create
			// handlers can already find it through the manager.
			TElSAMLIDPSession currentSession = new TElSAMLIDPSession();
			currentSession.generate(FSessionTTL);
			currentSession.setURL(FCurrentRequest.getURL());
			FSessionMgr.add(currentSession);

			FCurrentSession = currentSession;
			// The stage is set before FOnSessionCreate runs, so the handler sees the session at
			// idpsStart.
			changeSessionStage(TSBSAMLIDPStage.idpsStart);
			if (FOnSessionCreate.method.code != null)
				FOnSessionCreate.invoke(this, currentSession);
		}

		// A missing or zero Content-Length means there is no body event to wait for, so the
		// response has to go out here.
		if (FCurrentRequest.getContentLength() <= 0)
		{
			processRequest(Sender);
			sendResponse(Sender);
		}
		if ((SBDumper.Dumper != null) && (SBDumper.Dumper.getLevel().fpcOrdinal() != 0))
			SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "SAMLIDP", "SBSAMLIdentityProvider", "TElSAMLIdentityProvider", "ProcessHeaders", "Accepted: " + SBUtils.sbBoolToStr(TSBBoolean.assign(Accepted)));
	}

	protected final void doRequestHeadersReceived(TObject Sender, TElHTTPServerRequestParams RequestInfo, TSBBoolean Accepted) throws Exception
	{
		processHeaders((TElHTTPSServer)Sender, RequestInfo, Accepted);
	}

	/**
	 * Called per received chunk, in order; each chunk is appended to FData. A null buffer is
	 * logged and written as zero bytes.
	 */
	protected final void doData(TObject Sender, byte[] Buffer)
	{
		if ((SBDumper.Dumper != null) && (SBDumper.Dumper.getLevel().fpcOrdinal() != 0))
		{
			SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "SAMLIDP", "SBSAMLIdentityProvider", "TElSAMLIdentityProvider", "DoData", "Buffer:");
			SBDumper.Dumper.writeBinary(TSBDumperDetailLevel.ddlTrace, getInternalObjectID(), "SAMLIDP", "SBSAMLIdentityProvider", "TElSAMLIdentityProvider", "DoData", Buffer, 0, Buffer != null ? Buffer.length : 0);
		}

		FData.write(Buffer, 0, Buffer != null ? Buffer.length : 0);
	}

	/**
	 * Rewinds FData, which doData left positioned at its end, so processRequest reads the body
	 * from the start.
	 */
	protected final void doRequestBodyReceived(TObject Sender, TElHTTPServerRequestParams RequestInfo) throws Exception
	{
		FData.setPosition(0);
		TElHTTPSServer Server = (TElHTTPSServer)Sender;

		processRequest(Server);
		sendResponse(Server);
	}

	public static void fpc_init_typed_consts_helper()
	{

	}

	/**
	 * Each getter starts Result at a default and then overwrites it with the field, so the default
	 * is never returned.
	 */
	public TSBSAMLAccessLevel getAccessLevel()
	{
		TSBSAMLAccessLevel Result = TSBSAMLAccessLevel.salDomain;
		Result = FAccessLevel;
		return Result;
	}

	public boolean getAllowIDPSSO()
	{
		boolean Result = false;
		Result = FAllowIDPSSO;
		return Result;
	}

	public String getArtifactResolutionService()
	{
		String Result = "";
		Result = FARS;
		return Result;
	}

	public short getArtifactResolutionServiceBindings()
	{
		short Result = 0;
		Result = FARSBindings;
		return Result;
	}

	protected TElCustomArtifactStorage FArtifactStorage;

	public TElCustomArtifactStorage getArtifactStorage()
	{
		TElCustomArtifactStorage Result = null;
		Result = FArtifactStorage;
		return Result;
	}

	public boolean getAssertionsOneTimeUse()
	{
		boolean Result = false;
		Result = FAssertionsOneTimeUse;
		return Result;
	}

	public int getAssertionsTTL()
	{
		int Result = 0;
		Result = FAssertionsTTL;
		return Result;
	}

	public String getAttributeQueryService()
	{
		String Result = "";
		Result = FAQS;
		return Result;
	}

	public String getAuthFormTemplate()
	{
		String Result = "";
		Result = FAuthFormTemplate;
		return Result;
	}

	protected TElSAMLIDPCustomAuthSource FAuthSource;

	public TElSAMLIDPCustomAuthSource getAuthSource()
	{
		TElSAMLIDPCustomAuthSource Result = null;
		Result = FAuthSource;
		return Result;
	}

	protected boolean FBlockedClientIP;

	public boolean getBlockedClientIP()
	{
		boolean Result = false;
		Result = FBlockedClientIP;
		return Result;
	}

	protected TElCustomCertStorage FCertStorage;

	public TElCustomCertStorage getCertStorage()
	{
		TElCustomCertStorage Result = null;
		Result = FCertStorage;
		return Result;
	}

	public int getCompatibilityOptions()
	{
		int Result = 0;
		Result = FCompatibilityOptions;
		return Result;
	}

	protected TElX509Certificate FConfirmationCertificate;

	public TElX509Certificate getConfirmationCertificate()
	{
		TElX509Certificate Result = null;
		Result = FConfirmationCertificate;
		return Result;
	}

	public TElHTTPSServer getControl()
	{
		TElHTTPSServer Result = null;
		Result = FHTTPSServer;
		return Result;
	}

	protected TElHTTPServerRequestParams FCurrentRequest;

	protected TElHTTPServerResponseParams FCurrentResponse;

	protected TElSAMLServiceProviderInfo FCurrentSP;

	public TElSAMLServiceProviderInfo getCurrentSP()
	{
		TElSAMLServiceProviderInfo Result = null;
		Result = FCurrentSP;
		return Result;
	}

	protected TElSAMLIDPSession FCurrentSession;

	public TElSAMLIDPSession getCurrentSession()
	{
		TElSAMLIDPSession Result = null;
		Result = FCurrentSession;
		return Result;
	}

	public String getDefaultNameIDPolicyFormat()
	{
		String Result = "";
		Result = FDefaultNameIDPolicyFormat;
		return Result;
	}

	public String getDefaultPassiveAuthnContextClassRef()
	{
		String Result = "";
		Result = FDefaultPassiveAuthnContextClassRef;
		return Result;
	}

	protected boolean FDestroySession;

	public boolean getEncryptAssertions()
	{
		boolean Result = false;
		Result = FEncryptAssertions;
		return Result;
	}

	protected TElX509Certificate FEncryptionCertificate;

	public TElX509Certificate getEncryptionCertificate()
	{
		TElX509Certificate Result = null;
		Result = FEncryptionCertificate;
		return Result;
	}

	public String getIDPSSOPage()
	{
		String Result = "";
		Result = FIDPSSOPage;
		return Result;
	}

	/**
	 * Indexed-property form of getIdPSSOLink; the index is passed on unchecked.
	 */
	public final TElSAMLIdPSSOLink getIdPSSOLinks(int Index)
	{
		return getIdPSSOLink(Index);
	}

	public int getLoginAttemptsLimit()
	{
		int Result = 0;
		Result = FLoginAttemptsLimit;
		return Result;
	}

	public int getMaxIssueInstantTimeDiff()
	{
		int Result = 0;
		Result = FMaxIssueInstantTimeDiff;
		return Result;
	}

	protected TElX509Certificate FMetaSigningCertificate;

	public TElX509Certificate getMetaSigningCertificate()
	{
		TElX509Certificate Result = null;
		Result = FMetaSigningCertificate;
		return Result;
	}

	public String getMetadataURL()
	{
		String Result = "";
		Result = FMetadataURL;
		return Result;
	}

	public int getNotBeforeTimeout()
	{
		int Result = 0;
		Result = FNotBeforeTimeout;
		return Result;
	}

	/**
	 * Event getters return a deep copy of the stored handler, so changing the returned object
	 * leaves the registered handler as it is.
	 */
	public TSBSAMLBeforeBindingUseEvent getOnBeforeBindingUse()
	{
		TSBSAMLBeforeBindingUseEvent Result = new TSBSAMLBeforeBindingUseEvent();
		FOnBeforeBindingUse.fpcDeepCopy(Result);
		return Result;
	}

	public TSBSAMLBeforeHTTPSClientUseEvent getOnBeforeHTTPSClientUse()
	{
		TSBSAMLBeforeHTTPSClientUseEvent Result = new TSBSAMLBeforeHTTPSClientUseEvent();
		FOnBeforeHTTPSClientUse.fpcDeepCopy(Result);
		return Result;
	}

	public TSBSAMLBeforeHTTPSServerUseEvent getOnBeforeHTTPSServerUse()
	{
		TSBSAMLBeforeHTTPSServerUseEvent Result = new TSBSAMLBeforeHTTPSServerUseEvent();
		FOnBeforeHTTPSServerUse.fpcDeepCopy(Result);
		return Result;
	}

	public TSBSAMLBindingXMLPreparedEvent getOnBindingXMLPrepared()
	{
		TSBSAMLBindingXMLPreparedEvent Result = new TSBSAMLBindingXMLPreparedEvent();
		FOnBindingXMLPrepared.fpcDeepCopy(Result);
		return Result;
	}

	public TSBSAMLBindingXMLReceivedEvent getOnBindingXMLReceived()
	{
		TSBSAMLBindingXMLReceivedEvent Result = new TSBSAMLBindingXMLReceivedEvent();
		FOnBindingXMLReceived.fpcDeepCopy(Result);
		return Result;
	}

	public TSBCertificateValidateEvent getOnCertificateValidate()
	{
		TSBCertificateValidateEvent Result = new TSBCertificateValidateEvent();
		FOnCertificateValidate.fpcDeepCopy(Result);
		return Result;
	}

	public TSBSAMLChangeIDPSessionStageEvent getOnChangeSessionStage()
	{
		TSBSAMLChangeIDPSessionStageEvent Result = new TSBSAMLChangeIDPSessionStageEvent();
		FOnChangeSessionStage.fpcDeepCopy(Result);
		return Result;
	}

	public TSBSAMLChooseAuthnContext getOnChooseAuthnContext()
	{
		TSBSAMLChooseAuthnContext Result = new TSBSAMLChooseAuthnContext();
		FOnChooseAuthnContext.fpcDeepCopy(Result);
		return Result;
	}

	public TSBSAMLChooseNameIDPolicyFormatEvent getOnChooseNameIDPolicyFormat()
	{
		TSBSAMLChooseNameIDPolicyFormatEvent Result = new TSBSAMLChooseNameIDPolicyFormatEvent();
		FOnChooseNameIDPolicyFormat.fpcDeepCopy(Result);
		return Result;
	}

	public TSBCloseConnectionEvent getOnCloseConnection()
	{
		TSBCloseConnectionEvent Result = new TSBCloseConnectionEvent();
		FOnCloseConnection.fpcDeepCopy(Result);
		return Result;
	}

	public TSBSAMLLogoutEvent getOnLogout()
	{
		TSBSAMLLogoutEvent Result = new TSBSAMLLogoutEvent();
		FOnLogout.fpcDeepCopy(Result);
		return Result;
	}

	public TSBSAMLMetadataPreparedEvent getOnMetadataPrepared()
	{
		TSBSAMLMetadataPreparedEvent Result = new TSBSAMLMetadataPreparedEvent();
		FOnMetadataPrepared.fpcDeepCopy(Result);
		return Result;
	}

	/**
	 * Returned by getControl; processHeaders and doRequestBodyReceived use the server passed in as
	 * Sender instead.
	 */
	protected TElHTTPSServer FHTTPSServer;

	protected String FARS;

	protected String FAQS;

	protected String FIDPSSOPage;

	protected String FAuthFormTemplate;

	protected TSBSAMLAccessLevel FAccessLevel;

	protected int FSessionTTL;

	protected int FMaxIssueInstantTimeDiff;

	protected int FLoginAttemptsLimit;

	protected int FAssertionsTTL;

	protected boolean FEncryptAssertions;

	protected int FNotBeforeTimeout;

	protected boolean FAssertionsOneTimeUse;

	protected String FMetadataURL;

	protected short FARSBindings;

	protected String FDefaultPassiveAuthnContextClassRef;

	protected String FDefaultNameIDPolicyFormat;

	protected boolean FAllowIDPSSO;

	protected int FCompatibilityOptions;

}
