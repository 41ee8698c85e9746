package obnorix.HTTPServer;

import org.freepascal.rtl.FpcBaseProcVarType;
import org.freepascal.rtl.system;
import obnorix.Base.SBBufferUtils;
import obnorix.Base.SBDumper;
import obnorix.Base.SBEncoding;
import obnorix.Base.SBRandom;
import obnorix.Base.SBStrUtils;
import obnorix.Base.SBUtils;
import obnorix.Base.TElDumper;
import obnorix.Base.TElTransportControlBase;
import obnorix.Base.TSBBoolean;
import obnorix.Base.TSBDumperDetailLevel;
import obnorix.Base.TSBString;
import obnorix.HTTPCommon.TElHTTPCompressedProcessor;
import obnorix.HTTPCommon.TSBHTTPAuthMechanism;
import obnorix.SSLCommon.IElSSLCertificateHandlerContainer;
import obnorix.SSLServer.TElSSLServer;

public class TElHTTPSServer extends TElTransportControlBase implements IElSSLCertificateHandlerContainer 
{
	protected boolean FAllowKeepAlive;

	protected TSBHTTPServerConnStage FConnStage;

	protected TElHTTPServerRequestParams FCurrentRequestParams;

	protected TElHTTPServerResponseParams FCurrentResponseParams;

	protected TSBHTTPBeforeWebSocketServerUsedEvent FOnBeforeWebSocketServerUsed = new TSBHTTPBeforeWebSocketServerUsedEvent();

	protected TSBHTTPWebSocketConnectionEstablishedEvent FOnWebSocketConnectionEstablished = new TSBHTTPWebSocketConnectionEstablishedEvent();

	protected TElSSLServer FServer;

	protected TElHTTPCompressedProcessor FRespCompressedProcessor;

	protected TElWebSocketServer FWSServer;

	protected boolean FCloseConnectionOnUnauthorizedData;

	protected String FLoginURL;

	protected String FAuthFormTemplate;

	protected TElHTTPSession FCurrentSession;

	protected String FAuthFormLoginFieldName;

	protected String FAuthFormPasswordFieldName;

	protected String FCSRFFieldName;

	protected String FCurrentCookie;

	protected boolean FFireOnBodyEvent;

	protected boolean FUseCSRFAttacksProtection;

	public static final TSBBoolean checkBasicAuth(CheckAuthorizationVars locals, String aUserParams)
	{
		TSBBoolean result = new TSBBoolean();
		TSBString TempString = new TSBString();
		String UserParamsStr = null;
		String uname = null;
		String upwd = null;
		if (SBDumper.Dumper != (TElDumper)null && (SBDumper.Dumper.getLevel()).fpcOrdinal() != 0)
			SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, locals.server.getInternalObjectID(), "HTTPServer", "SBHTTPSServer", "TElHTTPSServer", "CheckBasicAuth", ("UserParams: " + (aUserParams == null ? "" : aUserParams)));
		UserParamsStr = aUserParams;
		UserParamsStr = SBEncoding.base64DecodeString(UserParamsStr);
		{
			// "user:password" is split into the two halves at the colon
			String[] unameRef = new String[1];
			system.fpc_initialize_array_unicodestring(unameRef, 0);
			String[] upwdRef = new String[1];
			system.fpc_initialize_array_unicodestring(upwdRef, 0);
			// A value with no colon yields whatever stringSplitPV produces for the missing half;
			// the username is recorded on the request before verification, even if it fails.
			SBStrUtils.stringSplitPV(UserParamsStr, unameRef, upwdRef, (char)':');
			uname = unameRef[0];
			upwd = upwdRef[0];
		}
		locals.server.FCurrentRequestParams.setUsername(uname);
		// The result starts as false so a verify handler that never sets it leaves the request
		// unauthorized.
		TSBBoolean.assign(false).fpcDeepCopy(result);
		TSBString.assign(upwd).fpcDeepCopy(TempString);
		TSBString UserNameString = new TSBString();
		TSBString.assign(uname).fpcDeepCopy(UserNameString);
		locals.server.doVerifyUserAuthInfo(TSBHTTPAuthMechanism.hamBasic, UserNameString, TempString, result);
		if (!((TSBBoolean.not(result))))
		{
		}
		else 
		{
			// A rejected Basic login always answers with a non-stale 401.
			locals.server.sendAuthRequired(false);
		}
		SBUtils.releaseString(TempString);
		if (SBDumper.Dumper != (TElDumper)null && (SBDumper.Dumper.getLevel()).fpcOrdinal() != 0)
			SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, locals.server.getInternalObjectID(), "HTTPServer", "SBHTTPSServer", "TElHTTPSServer", "CheckBasicAuth", ("Result: " + SBUtils.sbBoolToStr(TSBBoolean.assign(result))));
		return result;
	}

	public static final TSBBoolean checkDigestAuth(CheckAuthorizationVars locals, String aUserParams)
	{
		TSBBoolean result = new TSBBoolean();
		String hash = null;
		TSBString TempString = new TSBString();
		TSBString TempString2 = new TSBString();
		TElDigestAuth dAuth = null;
		if (SBDumper.Dumper != (TElDumper)null && (SBDumper.Dumper.getLevel()).fpcOrdinal() != 0)
			SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, locals.server.getInternalObjectID(), "HTTPServer", "SBHTTPSServer", "TElHTTPSServer", "CheckDigestAuth", ("UserParams: " + (aUserParams == null ? "" : aUserParams)));
		dAuth = new TElDigestAuth();
		try 
		{
			dAuth.setRequestMethod(locals.server.FCurrentRequestParams.FMethodStr);
			dAuth.init(aUserParams);
			TSBBoolean.assign(false).fpcDeepCopy(result);
			// The URI in the digest header must equal the request URL exactly; any mismatch is
			// answered with a 401 before any user lookup.
			if (!((system.fpc_unicodestr_compare_equal(dAuth.getRequestURI(), locals.server.FCurrentRequestParams.getURL()) != 0)))
			{
				locals.server.FCurrentRequestParams.setUsername(dAuth.getUserName());
				locals.server.doGetUserDigestAuthInfo(dAuth.getUserName(), false, TempString, result);
				// No stored hash for the user: ask for the plain password instead
				if (TSBBoolean.and(result, TSBString.equal(TempString, ""))) 
				{
					TSBString.assign("").fpcDeepCopy(TempString2);
					locals.server.doGetUserDigestAuthInfo(dAuth.getUserName(), true, TempString2, result);
					if ((TSBBoolean.assign(result)))
					{
						TempString2.fpcDeepCopy(dAuth.FPassword);
					}
				}
				if (!((TSBBoolean.assign(result)))) 
				{
					locals.server.sendAuthRequired(false);
				}
				else 
				{
					hash = dAuth.calcHash(TSBString.assign(TempString));
					// The result becomes true only if the computed hash equals the client's
					// response string exactly.
					TSBBoolean.assign(system.fpc_unicodestr_compare_equal(hash, dAuth.getResponse()) == 0).fpcDeepCopy(result);
					{
						String[] hashRef = new String[1];
						system.fpc_initialize_array_unicodestring(hashRef, 0);
						hashRef[0] = hash;
						SBUtils.releaseString(hashRef);
						hash = hashRef[0];
					}
					if (TSBBoolean.assign(result))
					{
						// A matching hash is still rejected if the nonce does not validate; in
						// that case no 401 is sent from here.
						TSBBoolean.assign(locals.server.validateDigestNonce(dAuth.getNonce())).fpcDeepCopy(result);
					}
					else 
					{
						locals.server.sendAuthRequired(false);
					}
				}
			}
			else 
			{
				locals.server.sendAuthRequired(false);
			}
			
		}
		finally 
		{
			{
				Object[] authRef = {dAuth};
				SBUtils.freeAndNil(authRef);
				dAuth = (TElDigestAuth) authRef[0];
			}
		}
		if (SBDumper.Dumper != (TElDumper)null && (SBDumper.Dumper.getLevel()).fpcOrdinal() != 0)
			SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, locals.server.getInternalObjectID(), "HTTPServer", "SBHTTPSServer", "TElHTTPSServer", "CheckDigestAuth", ("Result: " + SBUtils.sbBoolToStr(TSBBoolean.assign(result))));
		return result;
	}

	protected final boolean checkAuthorization()
	{
		boolean result = false;
		CheckAuthorizationVars locals = new CheckAuthorizationVars();
		locals.server = this;
		// Authorization is checked only when the request requires it and has not been marked to
		// skip it; otherwise the request passes unconditionally.
		if (!(((!locals.server.FCurrentRequestParams.getRequireAuth()) || (locals.server.FCurrentRequestParams.getSkipAuth()))))
		{
			if (!((locals.server.getAuthWebForm())))
			{
				if (!(SBStrUtils.stringIsEmpty(locals.server.FCurrentRequestParams.getAuthorization())))
				{
					if ((locals.server.getAuthBasic()) && (SBStrUtils.stringStartsWith(SBStrUtils.stringToUpper(locals.server.FCurrentRequestParams.getAuthorization()), "BASIC")))
					{
						// The Authorization header is matched case-insensitively by prefix;
						// substring from index 7 assumes the 1-based position after "Basic " (6
						// chars), so the credentials start right after the space.
						result = TSBBoolean.assign(checkBasicAuth(locals, SBStrUtils.stringSubstring(locals.server.FCurrentRequestParams.getAuthorization(), 7))) && true;
					}
					else 
					{
						if (((locals.server.getAuthDigest())) && (SBStrUtils.stringStartsWith(SBStrUtils.stringToUpper(locals.server.FCurrentRequestParams.getAuthorization()), "DIGEST")))
						{
							// Same as the Basic branch: index 8 skips "Digest " (7 chars) under
							// 1-based indexing. An enabled scheme whose header prefix does not
							// match falls through to false without sending a 401.
							result = TSBBoolean.assign(checkDigestAuth(locals, SBStrUtils.stringSubstring(locals.server.FCurrentRequestParams.getAuthorization(), 8))) && true;
						}
						else 
						{
							result = false && true;
						}
					}
				}
				else 
				{
					result = false && true;
					locals.server.sendAuthRequired(false);
				}
			}
			else 
			{
				// In web-form mode only an existing, authenticated session passes; a missing
				// session counts as unauthenticated and gets the login page instead of a 401.
				if (!((!(((locals.server.FCurrentSession != (TElHTTPSession)null)) && (locals.server.FCurrentSession.getAuthenticated())))))
				{
					result = true && true;
				}
				else 
				{
					result = false && true;
					locals.server.sendAuthRequiredPage();
				}
			}
		}
		else 
		{
			result = true && true;
		}
		
		return result;
	}

	protected final void doBeforeWebSocketServerUsed()
	{
		FpcBaseProcVarType handler = null;
		handler = FOnBeforeWebSocketServerUsed;
		// The event is raised only when a handler is assigned.
		if (!(((((TSBHTTPBeforeWebSocketServerUsedEvent)handler).method.code == null))))
		{
			FOnBeforeWebSocketServerUsed.invoke(this, FWSServer);
		}
	}

	protected final void doWebSocketConnectionEstablished()
	{
		FpcBaseProcVarType handler = null;
		handler = FOnWebSocketConnectionEstablished;
		if (!(((((TSBHTTPWebSocketConnectionEstablishedEvent)handler).method.code == null))))
		{
			FOnWebSocketConnectionEstablished.invoke(this, FWSServer);
		}
	}

	public static final void initializeRequestFields(OpenVars locals)
	{
		locals.server.FReqChunkedProcessor.initialize(false);
		locals.server.FReqCompressedProcessor.initialize(false);
	}

	public static final void initializeFields(OpenVars locals)
	{
		// Each open starts from the header stage with an empty input buffer and reset request
		// decoders.
		locals.server.FConnStage = TSBHTTPServerConnStage.csHeader;
		locals.server.FInBuffer = new byte[0];
		initializeRequestFields(locals);
	}

	@Override
	public void open()
	{
		OpenVars locals = new OpenVars();
		locals.server = this;
		if (SBDumper.Dumper != (TElDumper)null && (SBDumper.Dumper.getLevel()).fpcOrdinal() != 0)
			SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, locals.server.getInternalObjectID(), "HTTPServer", "SBHTTPSServer", "TElHTTPSServer", "Open", "Opening connection");
		initializeFields(locals);
		// Fields are reset before the SSL server opens so data arriving during open finds a clean
		// state.
		locals.server.FServer.open();
	}

	@Override
	public void dataAvailable()
	{
		FServer.dataAvailable();
	}

	public final void send100Continue()
	{
		byte[] Buffer = null;
		// The interim 100 Continue status line ends with an empty line and has no headers or body.
		Buffer = SBUtils.bytesOfString("HTTP/1.1 100 Continue\r\n\r\n");
		sendResponseData(Buffer);
		{
			byte[][] bufferRef = new byte[1][];
			system.fpc_initialize_array_dynarr(bufferRef, 0);
			bufferRef[0] = Buffer;
			SBUtils.releaseArray(bufferRef);
			Buffer = bufferRef[0];
		}
	}

	protected final void sendAuthRequiredPage()
	{
		String Source = null;
		String TempStr = null;
		TElHTTPServerResponseParams Params = null;
		byte[] Buffer = null;
		boolean ParamsOwned = true;
		if (SBDumper.Dumper != (TElDumper)null && (SBDumper.Dumper.getLevel()).fpcOrdinal() != 0)
			SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "HTTPServer", "SBHTTPSServer", "TElHTTPSServer", "SendAuthRequiredPage", "Sending authentication required page");
		Params = new TElHTTPServerResponseParams();
		try 
		{
			Params.setStatusCode(200);
			Params.setReasonPhrase(SBHTTPSServer.getDefaultReasonPhrase(200));
			Params.setUseChunkedTransfer(false);
			// When the client sent a body and the server is set to close on unauthorized data,
			// keep-alive is turned off so the unread body is never parsed as the next request.
			if ((FCloseConnectionOnUnauthorizedData) && (((FCurrentRequestParams.getContentLength() > 0L) || (FCurrentRequestParams.getChunked()))))
			{
				Params.setUseKeepAlive(false);
			}
			else 
			{
				Params.setUseKeepAlive(FCurrentRequestParams.getKeepAlive() && FAllowKeepAlive);
			}
			// The pending cookie is sent once and then released, so later responses do not repeat
			// it.
			if ((FCurrentCookie == null ? 0 : FCurrentCookie.length()) > 0)
			{
				Params.getCookies().add(FCurrentCookie);
				{
					String[] cookieRef = new String[1];
					system.fpc_initialize_array_unicodestring(cookieRef, 0);
					cookieRef[0] = FCurrentCookie;
					SBUtils.releaseString(cookieRef);
					FCurrentCookie = cookieRef[0];
				}
			}
			Source = SBStrUtils.stringReplace(FAuthFormTemplate, "%URL%", FLoginURL);
			Source = SBStrUtils.stringReplace(Source, "%LOGIN%", FAuthFormLoginFieldName);
			Source = SBStrUtils.stringReplace(Source, "%PASSWORD%", FAuthFormPasswordFieldName);
			if ((FUseCSRFAttacksProtection))
			{
				TempStr = FCurrentSession.getCSRFValue();
				// A CSRF token is generated only when the session has none; the %CSRF%
				// placeholders are filled only in that case.
				if (((TempStr == null ? 0 : TempStr.length()) == 0))
				{
					FCurrentSession.setCSRFValue(SBRandom.sbRndString(32));
					Source = SBStrUtils.stringReplace(Source, "%CSRF%", FCSRFFieldName);
					Source = SBStrUtils.stringReplace(Source, "%CSRF_TOKEN%", FCurrentSession.getCSRFValue());
				}
			}
			Buffer = SBStrUtils.strToUTF8(Source);
			// The length is in UTF-8 bytes, not characters, because the body is sent as UTF-8.
			Params.setContentLength((Buffer != null ? Buffer.length : 0));
			sendResponseHeaders(FCurrentRequestParams, Params);
			sendResponseData(Buffer);
			responseComplete();
			// Once the response is complete the parameters are no longer freed here on failure
			ParamsOwned = false;
			{
				byte[][] bufferRef = new byte[1][];
				system.fpc_initialize_array_dynarr(bufferRef, 0);
				bufferRef[0] = Buffer;
				SBUtils.releaseArray(bufferRef);
				Buffer = bufferRef[0];
			}
			{
				String[] sourceRef = new String[1];
				system.fpc_initialize_array_unicodestring(sourceRef, 0);
				sourceRef[0] = Source;
				SBUtils.releaseString(sourceRef);
				Source = sourceRef[0];
			}
			if (!(Params.getUseKeepAlive()))
			{
				close(true);
				{
					Object[] requestParamsRef = {FCurrentRequestParams};
					SBUtils.freeAndNil(requestParamsRef);
					FCurrentRequestParams = (TElHTTPServerRequestParams) requestParamsRef[0];
				}
			}
			else 
			{
				// On a kept-alive connection the body of the unauthorized request is still
				// consumed, but without body events.
				FConnStage = TSBHTTPServerConnStage.csBody;
				FFireOnBodyEvent = false;
				// A negative content length without chunking means an unknown length; it is set to
				// 0 so the body stage ends at once.
				if (!(((FCurrentRequestParams.getContentLength() >= 0L) || (FCurrentRequestParams.getChunked()))))
				{
					FCurrentRequestParams.setContentLength(0);
				}
			}
		}
		catch (Throwable e)
		{
			if (ParamsOwned)
			{
				Object[] paramsRef = {Params};
				SBUtils.freeAndNil(paramsRef);
				Params = (TElHTTPServerResponseParams) paramsRef[0];
			}
			throw e;
		}
	}

	protected final void sendAuthRequired(boolean aStale)
	{
		TElHTTPServerResponseParams Params = null;
		if (SBDumper.Dumper != (TElDumper)null && (SBDumper.Dumper.getLevel()).fpcOrdinal() != 0)
			SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "HTTPServer", "SBHTTPSServer", "TElHTTPSServer", "SendAuthRequired", ("Stale: " + SBUtils.sbBoolToStr(aStale)));
		// A 401 needs a realm for its challenge headers, so an empty AuthRealm throws before
		// anything is sent.
		if (SBStrUtils.stringIsEmpty(getAuthRealm()))
			throw new EElHTTPSServerError(100358, "Unable to authorize the user: AuthRealm property value not set");
		// Params is freed here only if building it fails; once headers are sent, responsibility
		// for it passes on.
		Params = new TElHTTPServerResponseParams();
		try 
		{
			Params.setStatusCode(401);
			Params.setReasonPhrase(SBHTTPSServer.getDefaultReasonPhrase(401));
			Params.setContentLength(0L);
			Params.setUseChunkedTransfer(false);
			if ((FCloseConnectionOnUnauthorizedData) && (((FCurrentRequestParams.getContentLength() > 0L) || (FCurrentRequestParams.getChunked()))))
			{
				Params.setUseKeepAlive(false);
			}
			else 
			{
				Params.setUseKeepAlive(FCurrentRequestParams.getKeepAlive() && FAllowKeepAlive);
			}
			addAuthHeaders(Params.getCustomHeaders(), aStale);
		}
		catch (Throwable e)
		{
			{
				Object[] paramsRef = {Params};
				SBUtils.freeAndNil(paramsRef);
				Params = (TElHTTPServerResponseParams) paramsRef[0];
			}
			throw e;
		}
		sendResponseHeaders(FCurrentRequestParams, Params);
		responseComplete();
		// Without keep-alive the connection is closed and the request parameters are freed and set
		// to nil, so callers must not use FCurrentRequestParams afterwards.
		if (!(Params.getUseKeepAlive()))
		{
			close(true);
			{
				Object[] requestParamsRef = {FCurrentRequestParams};
				SBUtils.freeAndNil(requestParamsRef);
				FCurrentRequestParams = (TElHTTPServerRequestParams) requestParamsRef[0];
			}
		}
		else 
		{
			// With keep-alive the connection switches to the body stage to drain the request body
			// before the next request.
			FConnStage = TSBHTTPServerConnStage.csBody;
			if (!(((FCurrentRequestParams.getContentLength() >= 0L) || (FCurrentRequestParams.getChunked()))))
			{
				FCurrentRequestParams.setContentLength(0L);
			}
		}
	}

	protected final void doSendData(byte[] aBuffer, int aOffset, int aCount)
	{
		byte[] OutBuffer = null;
		OutBuffer = new byte[0];
		if (SBDumper.Dumper != (TElDumper)null && (SBDumper.Dumper.getLevel()).fpcOrdinal() != 0)
		{
			SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlTrace, getInternalObjectID(), "HTTPServer", "SBHTTPSServer", "TElHTTPSServer", "DoSendData", "Buffer:");
			SBDumper.Dumper.writeBinary(TSBDumperDetailLevel.ddlTrace, getInternalObjectID(), "HTTPServer", "SBHTTPSServer", "TElHTTPSServer", "DoSendData", aBuffer, aOffset, aCount);
		}
		// Only a part of the buffer is to be sent: copy that part out first
		if ((aOffset > 0) || ((aBuffer != null ? aBuffer.length : 0) > aCount))
		{
			OutBuffer = (byte[])(byte[])system.fpc_setlength_dynarr_generic(OutBuffer, new byte[aCount], false, true);
			SBBufferUtils.sbMove(aBuffer, aOffset, OutBuffer, 0, aCount);
			FServer.sendData(OutBuffer);
		}
		else 
		{
			FServer.sendData(aBuffer);
		}
		{
			byte[][] outBufferRef = new byte[1][];
			system.fpc_initialize_array_dynarr(outBufferRef, 0);
			outBufferRef[0] = OutBuffer;
			SBUtils.releaseArray(outBufferRef);
			OutBuffer = outBufferRef[0];
		}
	}

	protected final void sendContentEncodedData(byte[] aBuffer, int aOffset, int aCount)
	{
		byte[] OutBuffer = null;
		OutBuffer = new byte[0];
		if (SBDumper.Dumper != (TElDumper)null && (SBDumper.Dumper.getLevel()).fpcOrdinal() != 0)
		{
			SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlTrace, getInternalObjectID(), "HTTPServer", "SBHTTPSServer", "TElHTTPSServer", "SendContentEncodedData", "Buffer:");
			SBDumper.Dumper.writeBinary(TSBDumperDetailLevel.ddlTrace, getInternalObjectID(), "HTTPServer", "SBHTTPSServer", "TElHTTPSServer", "SendContentEncodedData", aBuffer, aOffset, aCount);
		}
		// Data is compressed only when the current response actually negotiated compression;
		// otherwise it goes straight to transfer encoding.
		if (!((((FCurrentResponseParams != (TElHTTPServerResponseParams)null)) && (FCurrentResponseParams.FRealCompressed))))
		{
			sendTransferEncodedData(aBuffer, aOffset, aCount);
		}
		else 
		{
			// The level is set on every call because it may differ between responses sharing one
			// processor.
			FRespCompressedProcessor.setCompressionLevel(FCurrentResponseParams.getCompressionLevel());
			OutBuffer = FRespCompressedProcessor.encodeData(aBuffer, aOffset, aCount);
			sendTransferEncodedData(OutBuffer, 0, (OutBuffer != null ? OutBuffer.length : 0));
		}
		{
			byte[][] outBufferRef = new byte[1][];
			system.fpc_initialize_array_dynarr(outBufferRef, 0);
			outBufferRef[0] = OutBuffer;
			SBUtils.releaseArray(outBufferRef);
			OutBuffer = outBufferRef[0];
		}
	}

}
