package obnorix.SAMLSP;

import obnorix.Base.TElX509Certificate;
import obnorix.Base.TSBInteger;
import obnorix.Base.TSBString;
import obnorix.SAMLCommon.TElSAMLEndpoint;
import obnorix.SAMLCommon.TSBSAMLBeforeBindingUseEvent;
import obnorix.SAMLCommon.TSBSAMLBeforeHTTPSClientUseEvent;
import obnorix.SAMLCommon.TSBSAMLBindingXMLPreparedEvent;
import obnorix.SAMLCommon.TSBSAMLBindingXMLReceivedEvent;
import obnorix.SAMLCommon.TSBSAMLRequestPreparedEvent;
import obnorix.SAMLCommon.TSBSAMLResponderErrorEvent;

public class TElSAMLServiceProvider extends obnorix.Base.TElTransportControlBase
{
	protected TElX509Certificate FIDPSigningCertificate;

	protected TSBSAMLBeforeHTTPSClientUseEvent FOnBeforeHTTPSClientUse = new TSBSAMLBeforeHTTPSClientUseEvent();

	protected TSBSAMLRequestPreparedEvent FOnRequestPrepared = new TSBSAMLRequestPreparedEvent();


	protected TSBSAMLBindingXMLPreparedEvent FOnBindingXMLPrepared = new TSBSAMLBindingXMLPreparedEvent();

	protected TSBSAMLBindingXMLReceivedEvent FOnBindingXMLReceived = new TSBSAMLBindingXMLReceivedEvent();

	protected TSBSAMLBeforeBindingUseEvent FOnBeforeBindingUse = new TSBSAMLBeforeBindingUseEvent();

	protected TSBSAMLResponderErrorEvent FOnResponderError = new TSBSAMLResponderErrorEvent();

	protected int FMaxIssueInstantTimeDiff;

	/**
	 * Resolves a SAML artifact over a SOAP artifact-resolve exchange with the IdP and returns the
	 * outer XML of the response's Optional element. It returns an empty string when no endpoint is
	 * configured or the response fails a check.
	 */
	protected final String resolveArtifact(String artifact)
	{
		try
		{
			TSBInteger errorCode = new TSBInteger();
			TSBString errorMessage = new TSBString();
			if (obnorix.Base.SBDumper.Dumper != null && obnorix.Base.SBDumper.Dumper.getLevel().fpcOrdinal() != 0)
			{
				obnorix.Base.SBDumper.Dumper.writeString(obnorix.Base.TSBDumperDetailLevel.ddlDebug, this.getInternalObjectID(), "SAMLSP", "SBSAMLServiceProvider", "TElSAMLServiceProvider", "ResolveArtifact", ("Artifact: " + artifact));
			}
			// The result stays empty unless an artifact-resolution endpoint exists and every
			// response check passes.
			String result = obnorix.Base.SBStrUtils.EmptyString;
			// When no artifact-resolution endpoint is configured, no request is sent and the empty
			// result is returned.
			TElSAMLEndpoint ars  = this.getIDPARS((short) 2);
			if (ars != null)
			{
				obnorix.SAMLCommon.TElSAMLArtifactResolveElement req  = this.createArtifactResolveRequest(artifact, ars.getLocation());
				java.lang.String requestID;
				java.lang.String request;
				try
				{
					// requestID is captured here, before req is freed in the finally block below,
					// because it is needed later to match InResponseTo.
					requestID  = obnorix.Base.SBStrUtils.stringSubstring(req.getID(), 1);
					if (obnorix.Base.SBDumper.Dumper != null && obnorix.Base.SBDumper.Dumper.getLevel().fpcOrdinal() != 0)
					{
						obnorix.Base.SBDumper.Dumper.writeString(obnorix.Base.TSBDumperDetailLevel.ddlDebug, this.getInternalObjectID(), "SAMLSP", "SBSAMLServiceProvider", "TElSAMLServiceProvider", "ResolveArtifact", ("RequestID: " + requestID));
					}
					// The callback receives the request element before it is serialized, so
					// changes it makes are included in the SOAP message.
					if (FOnRequestPrepared.method.code != null)
					{
						((obnorix.SAMLCommon.TSBSAMLRequestPreparedEvent)(FOnRequestPrepared)).invoke(this, req);
					}
					obnorix.XML.TElXMLDOMDocument doc  = new obnorix.XML.TElXMLDOMDocument();
					try
					{
						doc.appendChild(req.saveToXML(doc));
						obnorix.SAMLCommon.TElSAMLBinding bnd  = new obnorix.SAMLCommon.TElSAMLSOAPBinding();
						try
						{
							bnd.setOnXMLPrepared(FOnBindingXMLPrepared);
							// This event fires before saveRequest, so the binding can be adjusted
							// for the outgoing request.
							if (FOnBeforeBindingUse.method.code != null)
							{
								((obnorix.SAMLCommon.TSBSAMLBeforeBindingUseEvent)(FOnBeforeBindingUse)).invoke(this, bnd, obnorix.SAMLCommon.TSBSAMLBindingMode.sbmOutgoingRequest);
							}
							request  = bnd.saveRequest(doc);
						}
						finally
						{
							Object[] bndRef = {bnd};
							obnorix.Base.SBUtils.freeAndNil(bndRef);
						}
					}
					finally
					{
						Object[] docRef = {doc};
						obnorix.Base.SBUtils.freeAndNil(docRef);
					}
				}
				finally
				{
					// The handler attached to req is freed explicitly before req itself is freed.
					if (req.getHandler() != null)
					{
						Object[] handlerRef = {req.getHandler()};
						obnorix.Base.SBUtils.freeAndNil(handlerRef);
					}
					Object[] reqRef = {req};
					obnorix.Base.SBUtils.freeAndNil(reqRef);
				}
				if (obnorix.Base.SBDumper.Dumper != null && obnorix.Base.SBDumper.Dumper.getLevel().fpcOrdinal() != 0)
				{
					obnorix.Base.SBDumper.Dumper.writeString(obnorix.Base.TSBDumperDetailLevel.ddlDebug, this.getInternalObjectID(), "SAMLSP", "SBSAMLServiceProvider", "TElSAMLServiceProvider", "ResolveArtifact", ("Req: " + request));
				}
				java.lang.String resDoc;
				obnorix.HTTPClient.TElHTTPSClient cl  = new obnorix.HTTPClient.TElHTTPSClient();
				try
				{
					obnorix.Base.TElStream resp  = (obnorix.Base.TElStream)new obnorix.Base.TElMemoryStream();
					try
					{
						cl.setOnCertificateValidate(new obnorix.Base.TSBCertificateValidateEvent(this, "doCertificateValidate", new Class<?>[] {org.freepascal.rtl.TObject.class, obnorix.Base.TElX509Certificate.class, obnorix.Base.TElX509CertificateValidateResult.class}));
						cl.setOutputStream(resp);
						cl.getRequestHeaders().add("SOAPAction: http://www.oasis-open.org/committees/security");
						cl.getRequestHeaders().add("Cache-Control: no-cache, no-store");
						cl.getRequestHeaders().add("Pragma: no-cache");
						cl.getRequestParameters().setContentType("application/soap+xml; charset=utf-8");
						// This callback runs after the default headers and content type are set
						// and before the POST, so it can override them.
						if (FOnBeforeHTTPSClientUse.method.code != null)
						{
							((obnorix.SAMLCommon.TSBSAMLBeforeHTTPSClientUseEvent)(FOnBeforeHTTPSClientUse)).invoke(this, cl);
						}
						int resCode  = cl.post(ars.getLocation(), request);
						String[] requestRef = {request};
						// The serialized request is no longer needed once it has been posted, so
						// it is released here.
						obnorix.Base.SBUtils.releaseString(requestRef);
						request = requestRef[0];
						// only 2xx responses are processed
						if (resCode / 200 != 1)
						{
							return result;
						}
						obnorix.SAMLCommon.TElSAMLBinding respBnd  = new obnorix.SAMLCommon.TElSAMLSOAPBinding();
						try
						{
							respBnd.setOnXMLReceived(FOnBindingXMLReceived);
							if (FOnBeforeBindingUse.method.code != null)
							{
								((obnorix.SAMLCommon.TSBSAMLBeforeBindingUseEvent)(FOnBeforeBindingUse)).invoke(this, respBnd, obnorix.SAMLCommon.TSBSAMLBindingMode.sbmIncomingResponse);
							}
							// The client wrote into resp, leaving its position at the end. It must
							// be rewound before reading, or streamToStr would read nothing.
							resp.setPosition(0);
							java.lang.String response  = obnorix.SAMLCommon.SBXMLSAMLCore.streamToStr(resp);
							resDoc  = respBnd.loadRequest(response);
							String[] responseRef = {response};
							obnorix.Base.SBUtils.releaseString(responseRef);
							response = responseRef[0];
						}
						finally
						{
							Object[] respBndRef = {respBnd};
							obnorix.Base.SBUtils.freeAndNil(respBndRef);
						}
					}
					finally
					{
						Object[] respRef = {resp};
						obnorix.Base.SBUtils.freeAndNil(respRef);
					}
				}
				finally
				{
					Object[] clRef = {cl};
					obnorix.Base.SBUtils.freeAndNil(clRef);
				}
				if (obnorix.Base.SBDumper.Dumper != null && obnorix.Base.SBDumper.Dumper.getLevel().fpcOrdinal() != 0)
				{
					obnorix.Base.SBDumper.Dumper.writeString(obnorix.Base.TSBDumperDetailLevel.ddlDebug, this.getInternalObjectID(), "SAMLSP", "SBSAMLServiceProvider", "TElSAMLServiceProvider", "ResolveArtifact", ("Resp: " + resDoc));
				}
				obnorix.XML.TElXMLDOMDocument respDoc  = new obnorix.XML.TElXMLDOMDocument();
				try
				{
					obnorix.Base.TElMemoryStream respStm  = new obnorix.Base.TElMemoryStream();
					try
					{
						byte[] ba  = obnorix.Base.SBUtils.bytesOfString(resDoc);
						respStm.write(ba, 0, (ba== null)? 0  :ba.length);
						// The stream is rewound before loadFromStream, so parsing starts at the
						// first byte. The byte copy and resDoc are released once the bytes are in
						// the stream.
						respStm.setPosition(0);
						byte[][] baRef = {ba};
						obnorix.Base.SBUtils.releaseArray(baRef);
						ba = baRef[0];
						String[] resDocRef = {resDoc};
						obnorix.Base.SBUtils.releaseString(resDocRef);
						resDoc = resDocRef[0];
						respDoc.loadFromStream(respStm);
						obnorix.SAMLCommon.TElSAMLArtifactResponseElement artResp  = new obnorix.SAMLCommon.TElSAMLArtifactResponseElement();
						try
						{
							// A signature handler is attached only when an IdP signing certificate
							// is set. It must be attached before loadFromXML so that it is in
							// place while the element is loaded.
							if (FIDPSigningCertificate != null)
							{
								artResp.setHandler(new obnorix.SAMLCommon.TElSAMLSignatureHandler());
								((obnorix.SAMLCommon.TElSAMLSignatureHandler)(artResp.getHandler())).setCertificate(FIDPSigningCertificate);
								((obnorix.SAMLCommon.TElSAMLSignatureHandler)(artResp.getHandler())).setValidateReferences(true);
							}
							artResp.loadFromXML(respDoc.getDocumentElement());
							// Only a response with Version "2.0" goes on to the timestamp,
							// correlation and status checks. Each later check runs only while
							// noError is still true.
							boolean noError  = obnorix.Base.SBStrUtils.stringEquals(artResp.getVersion(), "2.0");
							if (noError)
							{
								long iit  = obnorix.Base.SBDateUtils.dateTimeToUnixTime(obnorix.SAMLCommon.SBXMLSAMLCore.currentDateTime());
								long rit  = obnorix.Base.SBDateUtils.dateTimeToUnixTime(artResp.getIssueInstant());
								long ritd  = iit - rit;
								if (ritd < 0)
								{
									ritd = -ritd;
								}
								// The issue instant must lie within FMaxIssueInstantTimeDiff
								// seconds of the current time, in either direction. For example,
								// with a current Unix time of 1000 and an IssueInstant of 1030,
								// the difference is 30, so the check passes only if the limit is
								// at least 30.
								noError = FMaxIssueInstantTimeDiff >= ritd;
							}
							if (noError)
							{
								java.lang.String st  = artResp.getInResponseTo();
								// An empty or missing InResponseTo is accepted. A non-empty value
								// must equal the requestID taken from the request sent above.
								noError = ((st== null)? 0  :st.length()) <= 0 || obnorix.Base.SBStrUtils.stringEquals(artResp.getInResponseTo(), requestID);
							}
							if (noError)
							{
								// The result is filled only when the status code is exactly the
								// SAML 2.0 Success URN. Any other status leaves the result empty.
								noError = obnorix.Base.SBStrUtils.stringEquals(artResp.getStatus().getStatusCode().getValue(), "urn:oasis:names:tc:SAML:2.0:status:Success");
								if (noError)
								{
									result = artResp.getOptional().getOuterXML();
								}
								else if (FOnResponderError.method.code != null)
								{
									// errorCode and errorMessage are reset to 0 and an empty
									// string before each responder-error callback, so the handler
									// never sees values left from earlier.
									TSBInteger.assign(0).fpcDeepCopy(errorCode);
									TSBString.assign(obnorix.Base.SBStrUtils.EmptyString).fpcDeepCopy(errorMessage);
									((obnorix.SAMLCommon.TSBSAMLResponderErrorEvent)(FOnResponderError)).invoke(this, artResp.getStatus(), errorCode, errorMessage);
								}
							}
							// Any failed check returns the empty result. The finally blocks still
							// free the response objects and release requestID.
							if (!noError)
							{
								return result;
							}
						}
						finally
						{
							Object[] artRespRef = {artResp};
							obnorix.Base.SBUtils.freeAndNil(artRespRef);
						}
					}
					finally
					{
						Object[] respStmRef = {respStm};
						obnorix.Base.SBUtils.freeAndNil(respStmRef);
					}
				}
				finally
				{
					Object[] respDocRef = {respDoc};
					obnorix.Base.SBUtils.freeAndNil(respDocRef);
					// requestID is released in the finally block, so this happens on both the
					// success path and the early-return path.
					String[] requestIDRef = {requestID};
					obnorix.Base.SBUtils.releaseString(requestIDRef);
					requestID = requestIDRef[0];
				}
				if (obnorix.Base.SBDumper.Dumper != null && obnorix.Base.SBDumper.Dumper.getLevel().fpcOrdinal() != 0)
				{
					obnorix.Base.SBDumper.Dumper.writeString(obnorix.Base.TSBDumperDetailLevel.ddlDebug, this.getInternalObjectID(), "SAMLSP", "SBSAMLServiceProvider", "TElSAMLServiceProvider", "ResolveArtifact", ("Result: " + result));
				}
			}
			return result;
		}
		catch (Throwable undeclared$)
		{
			throw rethrow$(undeclared$);
		}
	}

}
