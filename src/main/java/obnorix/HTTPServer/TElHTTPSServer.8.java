package obnorix.HTTPServer;

import org.freepascal.rtl.system;
import obnorix.Base.SBBufferUtils;
import obnorix.Base.SBDumper;
import obnorix.Base.SBUtils;
import obnorix.Base.TElTransportControlBase;
import obnorix.Base.TSBBoolean;
import obnorix.Base.TSBDumperDetailLevel;
import obnorix.HTTPCommon.TElHTTPChunkedProcessor;
import obnorix.HTTPCommon.TElHTTPCompressedProcessor;
import obnorix.SSLCommon.IElSSLCertificateHandlerContainer;

/**
 * HTTPS server that raises session, authorization and OAuth2 grant events and feeds incoming bytes
 * through header parsing, transfer decoding and content decoding before handing body data to
 * doData.
 */
public class TElHTTPSServer extends TElTransportControlBase implements IElSSLCertificateHandlerContainer {
	protected TSBHTTPSessionCreateEvent FOnSessionCreate = new TSBHTTPSessionCreateEvent();

	protected TSBHTTPSessionEvent FOnSessionDestroy = new TSBHTTPSessionEvent();

	protected TSBHTTPSessionEvent FOnAuthorizationDenied = new TSBHTTPSessionEvent();

	protected TSBHTTPSessionEvent FOnAuthenticationSucceed = new TSBHTTPSessionEvent();

	protected TSBOAuth2GrantTypeRequestedEvent FOnOAuth2PasswordGrantTypeRequested = new TSBOAuth2GrantTypeRequestedEvent();

	protected TSBOAuth2GrantTypeRequestedEvent FOnOAuth2ClientCredentialsGrantTypeRequested = new TSBOAuth2GrantTypeRequestedEvent();

	/**
	 * cookieValue is the cookie tied to the new session and is passed unchanged to the handler.
	 */
	protected final void doSessionCreate(TElHTTPServerRequestParams props, TElHTTPSession session, String cookieValue)
	{
		if (SBDumper.Dumper != null && SBDumper.Dumper.getLevel().fpcOrdinal() != 0)
		{
			SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, this.getInternalObjectID(), "HTTPServer", "SBHTTPSServer", "TElHTTPSServer", "DoSessionCreate", "RequestInfo URL: " + props.getURL());
			SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, this.getInternalObjectID(), "HTTPServer", "SBHTTPSServer", "TElHTTPSServer", "DoSessionCreate", "Cookie: " + cookieValue);
		}
		// Each event fires only when a handler is assigned; otherwise the call does nothing beyond
		// optional logging.
		if (FOnSessionCreate.method.code != null)
			FOnSessionCreate.invoke(this, props, session, cookieValue);
	}

	protected final void doSessionUpdate(TElHTTPServerRequestParams props, TElHTTPSession session)
	{
		if (SBDumper.Dumper != null && SBDumper.Dumper.getLevel().fpcOrdinal() != 0)
		{
			SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, this.getInternalObjectID(), "HTTPServer", "SBHTTPSServer", "TElHTTPSServer", "DoSessionUpdate", "RequestInfo URL: " + props.getURL());
		}
		// The update notification is raised through the session-destroy handler
		if (FOnSessionDestroy.method.code != null)
			FOnSessionDestroy.invoke(this, props, session);
	}

	protected final void doAuthenticationSucceed(TElHTTPServerRequestParams props, TElHTTPSession session)
	{
		if (SBDumper.Dumper != null && SBDumper.Dumper.getLevel().fpcOrdinal() != 0)
		{
			SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, this.getInternalObjectID(), "HTTPServer", "SBHTTPSServer", "TElHTTPSServer", "DoAuthenticationSucceed", "RequestInfo URL: " + props.getURL());
		}
		if (FOnAuthenticationSucceed.method.code != null)
			FOnAuthenticationSucceed.invoke(this, props, session);
	}

	protected final void doOAuth2PasswordGrantTypeRequested(String login, String scope, TSBBoolean allow)
	{
		if (SBDumper.Dumper != null && SBDumper.Dumper.getLevel().fpcOrdinal() != 0)
		{
			SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, this.getInternalObjectID(), "HTTPServer", "SBHTTPSServer", "TElHTTPSServer", "DoOAuth2PasswordGrantTypeRequested", "Login: " + login);
			SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, this.getInternalObjectID(), "HTTPServer", "SBHTTPSServer", "TElHTTPSServer", "DoOAuth2PasswordGrantTypeRequested", "Scope: " + scope);
		}
		// allow is an in/out flag; the handler may change it, and the value after the call decides
		// the grant.
		if (FOnOAuth2PasswordGrantTypeRequested.method.code != null)
			FOnOAuth2PasswordGrantTypeRequested.invoke(this, login, scope, allow);
		// Logged after the handler so the trace shows the final decision rather than the default.
		if (SBDumper.Dumper != null && SBDumper.Dumper.getLevel().fpcOrdinal() != 0)
		{
			SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, this.getInternalObjectID(), "HTTPServer", "SBHTTPSServer", "TElHTTPSServer", "DoOAuth2PasswordGrantTypeRequested", "Allow: " + SBUtils.sbBoolToStr(TSBBoolean.assign(allow)));
		}
	}

	protected final void doOAuth2ClientCredentialsGrantTypeRequested(String clientID, String scope, TSBBoolean allow)
	{
		if (SBDumper.Dumper != null && SBDumper.Dumper.getLevel().fpcOrdinal() != 0)
		{
			SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, this.getInternalObjectID(), "HTTPServer", "SBHTTPSServer", "TElHTTPSServer", "DoOAuth2ClientCredentialsGrantTypeRequested", "ClientID: " + clientID);
			SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, this.getInternalObjectID(), "HTTPServer", "SBHTTPSServer", "TElHTTPSServer", "DoOAuth2ClientCredentialsGrantTypeRequested", "Scope: " + scope);
		}
		// As with the password grant, the handler can overwrite allow, and its final value is
		// logged below.
		if (FOnOAuth2ClientCredentialsGrantTypeRequested.method.code != null)
			FOnOAuth2ClientCredentialsGrantTypeRequested.invoke(this, clientID, scope, allow);
		if (SBDumper.Dumper != null && SBDumper.Dumper.getLevel().fpcOrdinal() != 0)
		{
			SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, this.getInternalObjectID(), "HTTPServer", "SBHTTPSServer", "TElHTTPSServer", "DoOAuth2ClientCredentialsGrantTypeRequested", "Allow: " + SBUtils.sbBoolToStr(TSBBoolean.assign(allow)));
		}
	}

	protected final void doSessionDestroy(TElHTTPServerRequestParams props, TElHTTPSession session)
	{
		if (SBDumper.Dumper != null && SBDumper.Dumper.getLevel().fpcOrdinal() != 0)
		{
			SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, this.getInternalObjectID(), "HTTPServer", "SBHTTPSServer", "TElHTTPSServer", "DoSessionDestroy", "RequestInfo URL: " + props.getURL());
		}
		if (FOnSessionDestroy.method.code != null)
			FOnSessionDestroy.invoke(this, props, session);
	}

	protected final void doAuthorizationDenied(TElHTTPServerRequestParams props, TElHTTPSession session)
	{
		if (SBDumper.Dumper != null && SBDumper.Dumper.getLevel().fpcOrdinal() != 0)
		{
			SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, this.getInternalObjectID(), "HTTPServer", "SBHTTPSServer", "TElHTTPSServer", "DoAuthorizationDenied", "RequestInfo URL: " + props.getURL());
		}
		if (FOnAuthorizationDenied.method.code != null)
			FOnAuthorizationDenied.invoke(this, props, session);
	}

	public static final int processContentEncodedData(RequestContext ctx, byte[] inBuffer, int inBufferOff, int inBufferLen) {
		int result;
		TSBBoolean completed;
		byte[] outBuffer;

		result = 0;
		completed = new TSBBoolean();
		outBuffer = new byte[0];
		if (SBDumper.Dumper != null && SBDumper.Dumper.getLevel().fpcOrdinal() != 0)
		{
			SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlTrace, ctx.server.getInternalObjectID(), "HTTPServer", "SBHTTPSServer", "TElHTTPSServer", "ProcessContentEncodedData", "InBuffer:");
			SBDumper.Dumper.writeBinary(TSBDumperDetailLevel.ddlTrace, ctx.server.getInternalObjectID(), "HTTPServer", "SBHTTPSServer", "TElHTTPSServer", "ProcessContentEncodedData", inBuffer, inBufferOff, inBufferLen);
		}
		// Without compression the whole slice counts as consumed; the compressed branch replaces
		// this with the decoder's own count.
		result = inBufferLen;
		TSBBoolean.assign(false).fpcDeepCopy(completed);
		if ((ctx.server.FCurrentRequestParams.FGZipped) || (ctx.server.FCurrentRequestParams.FDeflated))
		{
			{
				TElHTTPCompressedProcessor m = ctx.server.FReqCompressedProcessor;
				int[] processed = {0};
				outBuffer = m.decodeData(inBuffer, inBufferOff, inBufferLen, processed, completed);
				// The decoder may consume input without producing output yet, so output is
				// forwarded only when it is non-empty.
				result = processed[0];
			}
			if ((outBuffer != null ? outBuffer.length : 0) > 0)
				ctx.server.doData(outBuffer);
		}
		else
		{
			// doData takes a whole array, so a slice that does not cover the entire buffer is
			// copied into its own array first.
			if ((inBufferOff != 0) || ((inBuffer != null ? inBuffer.length : 0) != inBufferLen))
			{
				outBuffer = (byte[]) system.fpc_setlength_dynarr_generic(outBuffer, new byte[inBufferLen], false, true);
				SBBufferUtils.sbMove(inBuffer, inBufferOff, outBuffer, 0, inBufferLen);
				ctx.server.doData(outBuffer);
			}
			else
				ctx.server.doData(inBuffer);
		}
		{
			// Release the temporary output buffer after it has been handed to doData.
			byte[][] a = new byte[1][];
			system.fpc_initialize_array_dynarr(a, 0);
			a[0] = outBuffer;
			SBUtils.releaseArray(a);
			outBuffer = a[0];
		}
		return result;
	}

	public static final int processTransferEncodedData(RequestContext ctx, byte[] inBuffer, int inBufferOff, int inBufferLen) {
    	int result;
    	TSBBoolean finished;
    	byte[] outBuffer;

    	result = 0;
    	finished = new TSBBoolean();
    	outBuffer = new byte[0];

    	if ((SBDumper.Dumper != null) && (SBDumper.Dumper.getLevel().fpcOrdinal() != 0))
    	{
    		SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlTrace, ctx.server.getInternalObjectID(), "HTTPServer", "SBHTTPSServer", "TElHTTPSServer", "ProcessTransferEncodedData", "InBuffer:");
    		SBDumper.Dumper.writeBinary(TSBDumperDetailLevel.ddlTrace, ctx.server.getInternalObjectID(), "HTTPServer", "SBHTTPSServer", "TElHTTPSServer", "ProcessTransferEncodedData", inBuffer, inBufferOff, inBufferLen);
    	}
    	result = 0;
    	TSBBoolean.assign(false).fpcDeepCopy(finished);
    	if (ctx.server.FCurrentRequestParams.FChunked)
    	{
    		{
    			TElHTTPChunkedProcessor m = ctx.server.FReqChunkedProcessor;
    			int[] a = {result};
    			// For chunked bodies the result is what the chunk decoder consumed, not the
    			// decoded length, because the caller advances its input by this value.
    			outBuffer = m.decodeData(inBuffer, inBufferOff, inBufferLen, a, finished);
    			result = a[0];
    		};
    		if ((outBuffer != null ? outBuffer.length : 0) > 0)
    			processContentEncodedData(ctx, outBuffer, 0, outBuffer != null ? outBuffer.length : 0);
    		// After the last chunk, report the finished body and drop the request params.
    		// Switching back to the header stage lets the next request on the connection start
    		// with fresh params.
    		if ((TSBBoolean.assign(finished)))
    		{
    			ctx.server.doRequestBodyReceived(ctx.server.FCurrentRequestParams);
    			{
    				Object[] a = new Object[1];
    				a[0] = ctx.server.FCurrentRequestParams;
    				SBUtils.freeAndNil(a);
    				ctx.server.FCurrentRequestParams = (TElHTTPServerRequestParams) a[0];
    			}
    			ctx.server.FConnStage = TSBHTTPServerConnStage.csHeader;
    		}
    	}
    	else
    	{
    		// A content length of -1 means the length is unknown, so nothing is clamped and every
    		// byte is treated as body.
    		if (ctx.server.FCurrentRequestParams.getContentLength() != -1)
    			inBufferLen = (int) SBUtils.min((long) inBufferLen, ctx.server.FCurrentRequestParams.getContentLength() - ctx.server.FCurrentRequestParams.FContentReceived);
    		// Once the declared length is reached, inBufferLen is 0 and the result stays 0, so
    		// nothing is counted as consumed.
    		if (inBufferLen != 0)
    		{
    			result = processContentEncodedData(ctx, inBuffer, inBufferOff, inBufferLen);
    			// The received count grows by what content processing reports as consumed, which
    			// is the whole slice unless the body is compressed.
    			ctx.server.FCurrentRequestParams.FContentReceived += result;
    		}
    	};
    	{
    		byte[][] a = new byte[1][];
    		system.fpc_initialize_array_dynarr(a, 0);
    		a[0] = outBuffer;
    		SBUtils.releaseArray(a);
    		outBuffer = a[0];
    	};
    	return result;
    }

    public static final int processRawData(RequestContext ctx, byte[] inBuffer, int inBufferOff, int inBufferLen) throws Exception {
    	int result;
    	byte[] buf;

    	result = 0;
    	buf = new byte[0];
    	// Stage 0: request header, 1: transfer-encoded body, 2: raw data
    	switch (ctx.server.FConnStage.fpcOrdinal()) {
    	case 0:
    		// Request params are created on demand for each new request and freed once its chunked
    		// body completes.
    		if (ctx.server.FCurrentRequestParams == null)
    			ctx.server.FCurrentRequestParams = new TElHTTPServerRequestParams();
    		buf = (byte[]) system.fpc_setlength_dynarr_generic(buf, new byte[inBufferLen], false, true);
    		SBBufferUtils.sbMove(inBuffer, inBufferOff, buf, 0, inBufferLen);
    		if (SBDumper.Dumper != null && SBDumper.Dumper.getLevel().fpcOrdinal() != 0)
    		{
    			SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlTrace, ctx.server.getInternalObjectID(), "HTTPServer", "SBHTTPSServer", "TElHTTPSServer", "ProcessRawData", "InBuffer:");
    			SBDumper.Dumper.writeBinary(TSBDumperDetailLevel.ddlTrace, ctx.server.getInternalObjectID(), "HTTPServer", "SBHTTPSServer", "TElHTTPSServer", "ProcessRawData", buf, 0, inBufferLen);
    		}
    		// The header parser returns the position just past the header, or zero or less while
    		// the header is still incomplete; in that case the result stays 0 so the caller keeps
    		// these bytes and resends them with more data.
    		int headerEnd = ctx.server.parseHeader(buf, inBufferOff, inBufferLen);
    		{
    			byte[][] a = new byte[1][];
    			system.fpc_initialize_array_dynarr(a, 0);
    			a[0] = buf;
    			SBUtils.releaseArray(a);
    			buf = a[0];
    		};
    		if (headerEnd > 0)
    			result = headerEnd - inBufferOff;
    		break;
    	case 1:
    		result = processTransferEncodedData(ctx, inBuffer, inBufferOff, inBufferLen);
    		break;
    	case 2:
    		// Copy only when the slice is not the whole array; otherwise the input buffer is
    		// passed straight through.
    		if ((inBufferOff > 0) || ((inBuffer != null ? inBuffer.length : 0) > (inBufferOff + inBufferLen)))
    		{
    			buf = (byte[]) system.fpc_setlength_dynarr_generic(buf, new byte[inBufferLen], false, true);
    			SBBufferUtils.sbMove(inBuffer, inBufferOff, buf, 0, inBufferLen);
    			if (SBDumper.Dumper != null && SBDumper.Dumper.getLevel().fpcOrdinal() != 0)
    			{
    				SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlTrace, ctx.server.getInternalObjectID(), "HTTPServer", "SBHTTPSServer", "TElHTTPSServer", "ProcessRawData", "InBuffer:");
    				SBDumper.Dumper.writeBinary(TSBDumperDetailLevel.ddlTrace, ctx.server.getInternalObjectID(), "HTTPServer", "SBHTTPSServer", "TElHTTPSServer", "ProcessRawData", buf, 0, inBufferLen);
    			}
    			ctx.server.doData(buf);
    			{
    				byte[][] a = new byte[1][];
    				system.fpc_initialize_array_dynarr(a, 0);
    				a[0] = buf;
    				SBUtils.releaseArray(a);
    				buf = a[0];
    			};
    		}
    		else
    			ctx.server.doData(inBuffer);
    		// Raw data is never held back, so the whole slice always counts as consumed.
    		result = inBufferLen;
    		break;
    	};
    	return result;
    }
}
