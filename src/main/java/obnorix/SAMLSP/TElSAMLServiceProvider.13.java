package obnorix.SAMLSP;

import org.freepascal.rtl.system;
import obnorix.Base.SBDumper;
import obnorix.Base.SBStrUtils;
import obnorix.Base.SBStreams;
import obnorix.Base.SBUtils;
import obnorix.Base.TElMemoryStream;
import obnorix.Base.TElTransportControlBase;
import obnorix.Base.TElX509Certificate;
import obnorix.Base.TSBBoolean;
import obnorix.Base.TSBDumperDetailLevel;
import obnorix.Base.TSBString;
import obnorix.HTTPServer.TElHTTPServerRequestParams;
import obnorix.HTTPServer.TElHTTPServerResponseParams;
import obnorix.SAMLCommon.SBXMLSAMLCore;
import obnorix.SAMLCommon.TElCustomSessionManager;
import obnorix.SAMLCommon.TElSAMLAssertionElement;
import obnorix.SAMLCommon.TElSAMLAuthnStatementElement;
import obnorix.SAMLCommon.TElSAMLEncryptedAssertionElement;
import obnorix.SAMLCommon.TElSAMLEncryptedIDElement;
import obnorix.SAMLCommon.TElSAMLEncryptionHandler;
import obnorix.SAMLCommon.TElSAMLNameIDElement;
import obnorix.SAMLCommon.TElSAMLPOSTBinding;
import obnorix.SAMLCommon.TElSAMLRedirectBinding;
import obnorix.SAMLCommon.TElSAMLResponseElement;
import obnorix.SAMLCommon.TElSAMLSOAPBinding;
import obnorix.SAMLCommon.TElSAMLStatusResponseType;
import obnorix.SAMLCommon.TSBSAMLAccessLevel;
import obnorix.SAMLCommon.TSBSAMLResponseReceivedEvent;

public class TElSAMLServiceProvider extends TElTransportControlBase
{
	protected TElSAMLCustomOneTimeUseCache FAssertionsOneTimeUseCache;
	protected TElHTTPServerRequestParams FCurrentRequest;
	protected TElHTTPServerResponseParams FCurrentResponse;
	protected TElSAMLSPSession FCurrentSession;
	protected TElX509Certificate FEncryptionCertificate;
	protected TElCustomSessionManager FSessionMgr;
	protected boolean FSupplyResource;
	protected TSBSAMLResponseReceivedEvent FOnResponseReceived = new TSBSAMLResponseReceivedEvent();
	protected TElMemoryStream FData = new TElMemoryStream();
	protected TElMemoryStream FResponse = new TElMemoryStream();
	protected String FACS;
	protected String FRequestedPath;
	protected String FURL;
	protected TSBSAMLAccessLevel FAccessLevel;
	protected boolean FCacheMetadata;

	protected final void supplyResource()
	{
		if (SBDumper.Dumper != null && SBDumper.Dumper.getLevel().fpcOrdinal() != 0)
			SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "SAMLSP", "SBSAMLServiceProvider", "TElSAMLServiceProvider", "SupplyResource", "Supply Resource");
		// At access level 1 the resource is supplied only if the requested URL equals the stored
		// requested path. Otherwise the status is 403 and FSupplyResource stays false.
		if (FAccessLevel.fpcOrdinal() == 1)
		{
			final String requestedResourceURL;
			requestedResourceURL = getRequestedResourceURL();
			try			
			{
				if (!SBStrUtils.stringEquals(requestedResourceURL, FRequestedPath))
				{
					setResponseStatus(403);
					return;
				}
			}
				
			finally			
			{
				SBUtils.releaseString(new String[] {requestedResourceURL});
			}
		}
		FSupplyResource = true;
	}

	protected final void supplyMetadata()
	{
		if (SBDumper.Dumper != null && SBDumper.Dumper.getLevel().fpcOrdinal() != 0)
			SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "SAMLSP", "SBSAMLServiceProvider", "TElSAMLServiceProvider", "SupplyMetadata", "Supply Metadata");
		// Caching applies only when the component is active, caching is on and a session manager
		// exists. In all other cases metadata is generated fresh for each request.
		if ((getActive()) && (FCacheMetadata) && (FSessionMgr != null))
		{
			byte[] result = new byte[0];
			// The lock is held only for the cache read and the cache write. Generation runs
			// unlocked, so concurrent requests may each build and store metadata.
			FSessionMgr.lock();
			try				
			{
				result = FSessionMgr.getCachedMetadata();
			}
			finally			
			{
				FSessionMgr.unlock();
			}
			// A null or empty cached value counts as a cache miss and triggers generation.
			if (((result != null) ? result.length : 0) == 0)
			{
				TElMemoryStream resultStream = new TElMemoryStream();
				try				
				{
					if (!saveMetadata(resultStream))
					{
						setResponseStatus(404);
						return;
					}
					// The stream is rewound before being copied, because saveMetadata leaves the
					// position at the end.
					resultStream.setPosition(0);
					result = (byte[])system.fpc_setlength_dynarr_generic(result, new byte[(int)SBStreams.streamSize(resultStream)], false, true);
					resultStream.read(result, 0, (result != null) ? result.length : 0);
				}
				finally				
				{
					SBUtils.freeAndNil(new Object[] {resultStream});
				}
				FSessionMgr.lock();
				try					
				{
					FSessionMgr.setCachedMetadata(result);
				}
				finally				
				{
					FSessionMgr.unlock();
				}
			}
			FResponse.write(result, 0, (result != null) ? result.length : 0);
		}
		else
		{
			if (!saveMetadata(FResponse))
			{
				setResponseStatus(404);
				return;
			}
		}
		FCurrentResponse.setContentType("application/xml");
		setResponseStatus(200);
	}

	protected final short detectRequestBindingType()
	{
		TSBString result = new TSBString();
		int code;
		String data;
		byte[] arr = new byte[0];
		if (SBDumper.Dumper != null && SBDumper.Dumper.getLevel().fpcOrdinal() != 0)
			SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "SAMLSP", "SBSAMLServiceProvider", "TElSAMLServiceProvider", "DetectRequestBindingType", "FCurrentRequest URL: " + FCurrentRequest.getURL());
		// binding codes: 8 redirect, 16 POST, 2 SOAP, 1 none detected
		if (TElSAMLRedirectBinding.detect(FCurrentRequest.getURL(), result).fpcOrdinal() == 1)
			code = 8;
		else
		{
			arr = SBXMLSAMLCore.streamToArray(FData);
			try			
			{
				// The body stream is rewound after it is copied so that later readers of FData
				// start at the beginning.
				FData.setPosition(0);
				if (TElSAMLPOSTBinding.detect(arr, result).fpcOrdinal() == 1)
					code = 16;
				else
				{
					data = SBUtils.stringOfBytes(arr);
					if (TElSAMLSOAPBinding.detect(data, result).fpcOrdinal() == 1)
						code = 2;
					else
						code = 1;
					SBUtils.releaseString(new String[] {data});
				}
			}
			finally			
			{
				SBUtils.releaseArray(new byte[][] {arr});
			}
		}
		// A request that matches no binding raises an error instead of returning code 1.
		if (code == 1)
			throw new EElSAMLSPError("Wrong binding type");
		if (SBDumper.Dumper != null && SBDumper.Dumper.getLevel().fpcOrdinal() != 0)
			SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "SAMLSP", "SBSAMLServiceProvider", "TElSAMLServiceProvider", "DetectRequestBindingType", "Result: " + SBStrUtils.intToStr(code));
		return (short)code;
	}

	protected final void processResponse()
	{
		TElSAMLResponseElement responseElm;
		TElSAMLAssertionElement assertionToSign;
		TElSAMLAuthnStatementElement authnStm;
		TSBBoolean received = new TSBBoolean();
		TElSAMLEncryptionHandler hdl;
		TElSAMLEncryptedAssertionElement encElm;
		String assertionsUrl;
		TElSAMLStatusResponseType statusResp;
		TElSAMLNameIDElement nameID;
		int index, code;
		boolean accepted = false;
		if (SBDumper.Dumper != null && SBDumper.Dumper.getLevel().fpcOrdinal() != 0)
			SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "SAMLSP", "SBSAMLServiceProvider", "TElSAMLServiceProvider", "ProcessResponse", "FCurrentRequest URL: " + FCurrentRequest.getURL());
		index = SBStrUtils.stringIndexOf(FCurrentRequest.getURL(), '?');
		// The path is the URL up to the first '?', with a 1-based index; index below 1 means there
		// is no query. For "/acs?x=1" the '?' is at 5, so the first 4 characters, "/acs", are
		// compared.
		String localReqPath = (index < 1) ? FCurrentRequest.getURL() : SBStrUtils.stringSubstring(FCurrentRequest.getURL(), 1, index - 1);
		// A request to any path other than the ACS is rejected with 400 before the session stage
		// changes.
		if (!SBStrUtils.stringEquals(FACS, localReqPath))
		{
			setResponseStatus(400);
			return;
		}
		changeSessionStage(TSBSAMLSPStage.spsResponseReceived);
		if (SBDumper.Dumper != null && SBDumper.Dumper.getLevel().fpcOrdinal() != 0)
			SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "SAMLSP", "SBSAMLServiceProvider", "TElSAMLServiceProvider", "ProcessResponse", "FCurrentSession AuthnRequestID: " + FCurrentSession.getAuthnRequestID());
		String expectedId = FCurrentSession.getAuthnRequestID();
		assertionsUrl = FURL + FACS;
		int[] statusCode = {0};
		statusResp = loadResponse(expectedId, assertionsUrl, statusCode);
		code = statusCode[0];
		if ((statusResp != null) && (statusResp instanceof TElSAMLResponseElement))
		{
			responseElm = (TElSAMLResponseElement)statusResp;
			try			
			{
				if (SBDumper.Dumper != null && SBDumper.Dumper.getLevel().fpcOrdinal() != 0)
					SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "SAMLSP", "SBSAMLServiceProvider", "TElSAMLServiceProvider", "ProcessResponse", "Response AssertionCount: " + SBStrUtils.intToStr(responseElm.getAssertionCount()));
				if (responseElm.getAssertionCount() == 0)
				{
					setResponseStatus(400);
					return;
				}
				assertionToSign = null;
				// Assertion details such as replay check, NameID and session indexes are read only
				// when there is exactly one assertion. With several, these steps are skipped but
				// the response still reaches the event handler.
				if (responseElm.getAssertionCount() == 1)
				{
					if (!(responseElm.getAssertion(0) instanceof TElSAMLEncryptedAssertionElement))
					{
						assertionToSign = (TElSAMLAssertionElement)responseElm.getAssertion(0);
					}
					else
					{
						encElm = (TElSAMLEncryptedAssertionElement)responseElm.getAssertion(0);
						assertionToSign = encElm;
						hdl = new TElSAMLEncryptionHandler();
						try						
						{
							hdl.setCertificate(FEncryptionCertificate);
							assertionToSign.setHandler(hdl);
							encElm.decrypt();
							if (!encElm.getDecrypted())
								throw new EElSAMLSPError("Decryption error %d");
						}
						finally						
						{
							SBUtils.freeAndNil(new Object[] {hdl});
							// The handler is detached after freeing so the assertion holds no
							// reference to the freed handler.
							assertionToSign.setHandler(null);
						}
					}
					// Replay protection: an assertion already in the cache is refused with 400. It
					// is added only after the lookup, so a first use passes and any repeat fails.
					if (FAssertionsOneTimeUseCache != null)
					{
						if (FAssertionsOneTimeUseCache.find(assertionToSign))
						{
							setResponseStatus(400);
							return;
						}
						FAssertionsOneTimeUseCache.add(assertionToSign);
					}
					if (assertionToSign.getSubject() != null)
					{
						if (!(assertionToSign.getSubject().getID() instanceof TElSAMLNameIDElement))
						{
							if (assertionToSign.getSubject().getID() instanceof TElSAMLEncryptedIDElement)
							{
								// encrypted IDs are left as they are
							}
						}
						else
						{
							// The NameID is copied into a new element because responseElm, which
							// owns the original, is freed in the finally block below.
							nameID = new TElSAMLNameIDElement();
							nameID.assign(assertionToSign.getSubject().getID());
							FCurrentSession.setNameID(nameID);
						}
					}
					if (SBDumper.Dumper != null && SBDumper.Dumper.getLevel().fpcOrdinal() != 0)
						SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "SAMLSP", "SBSAMLServiceProvider", "TElSAMLServiceProvider", "ProcessResponse", "FCurrentSession NameID: " + FCurrentSession.getNameID().getTextValue());
					// Every authentication statement contributes its session index, so one
					// assertion may add several entries.
					for (index = 0; index < assertionToSign.getStatementCount(); index++)
					{
						if (assertionToSign.getStatement(index) instanceof TElSAMLAuthnStatementElement)
						{
							authnStm = (TElSAMLAuthnStatementElement)assertionToSign.getStatement(index);
							FCurrentSession.getSessionIndexes().add(authnStm.getSessionIndex());
							if (SBDumper.Dumper != null && SBDumper.Dumper.getLevel().fpcOrdinal() != 0)
								SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "SAMLSP", "SBSAMLServiceProvider", "TElSAMLServiceProvider", "ProcessResponse", "Added SessionIndex: " + authnStm.getSessionIndex());
						}
					}
				}
				// Acceptance defaults to true, and the event handler may set it to false to veto
				// the response with 400.
				TSBBoolean.assign(true).fpcDeepCopy(received);
				if (FOnResponseReceived.method.code != null)
					FOnResponseReceived.invoke(this, responseElm, received);
				if (TSBBoolean.not(received))
					setResponseStatus(400);
				else
					accepted = true;
			}
			finally			
			{
				// The response and its tag are freed on every path, including the early returns
				// above.
				if (responseElm.getTag() != null)
					SBUtils.freeAndNil(new Object[] {responseElm.getTag()});
				SBUtils.freeAndNil(new Object[] {responseElm});
			}
			// The stage change and resource supply happen only after cleanup and only when the
			// response was accepted.
			if (accepted)
			{
				changeSessionStage(TSBSAMLSPStage.spsResourceSupplied);
				supplyResource();
			}
		}
		else
		{
			// loadResponse reports a failure code through statusCode. Zero or a negative value
			// becomes 400; a positive value is sent back as the HTTP status.
			if (code <= 0)
			{
				setResponseStatus(400);
				return;
			}
			setResponseStatus(code);
		}
	}

}
