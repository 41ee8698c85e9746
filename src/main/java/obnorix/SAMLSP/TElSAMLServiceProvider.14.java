package obnorix.SAMLSP;

import org.freepascal.rtl.system;
import obnorix.Base.SBDumper;
import obnorix.Base.SBStrUtils;
import obnorix.Base.SBUtils;
import obnorix.Base.TElCustomCertStorage;
import obnorix.Base.TElMemoryStream;
import obnorix.Base.TElTransportControlBase;
import obnorix.Base.TElX509Certificate;
import obnorix.Base.TSBDumperDetailLevel;
import obnorix.Base.TSBInteger;
import obnorix.HTTPServer.TElHTTPServerRequestParams;
import obnorix.HTTPServer.TElHTTPServerResponseParams;
import obnorix.SAMLCommon.SBXMLSAMLCommon;
import obnorix.SAMLCommon.SBXMLSAMLCore;
import obnorix.SAMLCommon.TElCustomArtifactStorage;
import obnorix.SAMLCommon.TElSAMLArtifact;
import obnorix.SAMLCommon.TElSAMLAuthnRequestElement;
import obnorix.SAMLCommon.TElSAMLBinding;
import obnorix.SAMLCommon.TElSAMLEndpoint;
import obnorix.SAMLCommon.TElSAMLIssuerElement;
import obnorix.SAMLCommon.TElSAMLNameIDPolicyElement;
import obnorix.SAMLCommon.TElSAMLPOSTBinding;
import obnorix.SAMLCommon.TElSAMLRedirectBinding;
import obnorix.SAMLCommon.TElSAMLRequestedAuthnContextElement;
import obnorix.SAMLCommon.TElSAMLSignatureHandler;
import obnorix.SAMLCommon.TSBSAMLBeforeBindingUseEvent;
import obnorix.SAMLCommon.TSBSAMLBindingMode;
import obnorix.SAMLCommon.TSBSAMLBindingXMLPreparedEvent;
import obnorix.SAMLCommon.TSBSAMLPOSTBindingMode;
import obnorix.SAMLCommon.TSBSAMLRequestPreparedEvent;
import obnorix.XML.TElXMLDOMDocument;

public class TElSAMLServiceProvider extends TElTransportControlBase
{
	protected String FACS;
	protected TSBSAMLRequestPreparedEvent FOnRequestPrepared = new TSBSAMLRequestPreparedEvent();
	protected TSBSAMLBindingXMLPreparedEvent FOnBindingXMLPrepared = new TSBSAMLBindingXMLPreparedEvent();
	protected TSBSAMLBeforeBindingUseEvent FOnBeforeBindingUse = new TSBSAMLBeforeBindingUseEvent();
	protected TElHTTPServerRequestParams FCurrentRequest;
	protected TElHTTPServerResponseParams FCurrentResponse;
	protected TElSAMLSPSession FCurrentSession;

	protected TElMemoryStream FResponse = new TElMemoryStream();

	protected String FIssuer;
	protected String FMetadataURL;

	protected byte[] FSourceID;

	protected String FURL;
	protected short FSPToIDPBinding;
	protected short FPreferredIDPToSPBinding;

	protected String FRequireAuthnContextClass;

	protected TElCustomCertStorage FCertStorage;
	protected TElX509Certificate FSigningCertificate;
	protected boolean FSignAuthnRequests;
	
	protected TElCustomArtifactStorage FArtifactStorage;

	protected boolean FIDPAllowCreateIdentifier;

	/**
	 * Builds an AuthnRequest and sends it to the IdP single sign-on endpoint over FSPToIDPBinding.
	 * When no endpoint exists for that binding, only status 500 is set and the session stage stays
	 * as it was.
	 */
	protected final void sendAuthnRequest() throws Exception
	{
		TSBInteger artifactSize = new TSBInteger();
		byte[] body = new byte[0];

		if ((SBDumper.Dumper != null) && (SBDumper.Dumper.getLevel().fpcOrdinal() != 0))
		{
			SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "SAMLSP", "SBSAMLServiceProvider",
				"TElSAMLServiceProvider", "SendAuthnRequest", "FSPToIDPBinding: " + SBStrUtils.intToStr(FSPToIDPBinding));
		}

		String res = "";
		
		TElSAMLAuthnRequestElement req;
		TElSAMLEndpoint ep = getIDPSSO(FSPToIDPBinding);

		TElSAMLSignatureHandler signHandler = null;
		if (ep != null)
		{
			req = new TElSAMLAuthnRequestElement();
			try
			{
				// The generated ID is kept in the session first and then copied into the request,
				// so the session and the request always carry the same ID.
				FCurrentSession.setAuthnRequestID(SBXMLSAMLCore.generateID());
				
				req.setID(FCurrentSession.getAuthnRequestID());
				req.setIssueInstant(SBXMLSAMLCore.currentDateTime());
				req.setDestination(ep.getLocation());
				// The assertion consumer URL is the plain concatenation of FURL and FACS, so FACS
				// must carry any needed leading separator.
				req.setAssertionConsumerServiceURL(FURL + FACS);
				req.setProtocolBinding(TElSAMLBinding.bindingToStr(FPreferredIDPToSPBinding));

				if ((SBDumper.Dumper != null) && (SBDumper.Dumper.getLevel().fpcOrdinal() != 0))
				{
					SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "SAMLSP", "SBSAMLServiceProvider",
						"TElSAMLServiceProvider", "SendAuthnRequest", "AuthnRequest ID: " + req.getID());
					SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "SAMLSP", "SBSAMLServiceProvider",
						"TElSAMLServiceProvider", "SendAuthnRequest", "AuthnRequest Destination: " + req.getDestination());
				}

				req.setIssuer(new TElSAMLIssuerElement());					
				
				// When no explicit issuer is set, the issuer falls back to FURL + FMetadataURL,
				// the same string the artifact is initialized with.
				if (FIssuer == null || FIssuer.length() <= 0)
				{
					
					req.getIssuer().setValue(FURL + FMetadataURL);
				}
				else									
				{						
					req.getIssuer().setValue(FIssuer);
				}
				

				req.setNameIDPolicy(new TElSAMLNameIDPolicyElement());	
				// Because UseAllowCreate is true, AllowCreate is emitted even when
				// FIDPAllowCreateIdentifier is false.
				req.getNameIDPolicy().setAllowCreate(FIDPAllowCreateIdentifier);
				req.getNameIDPolicy().setUseAllowCreate(true);
				chooseNameIDFormat(req.getNameIDPolicy());
				// A requested authentication context is added only for a non-empty class. A null
				// or empty value leaves the element out entirely.
				if (FRequireAuthnContextClass != null && FRequireAuthnContextClass.length() > 0)
				{
					req.setRequestedAuthnContext(new TElSAMLRequestedAuthnContextElement());
					req.getRequestedAuthnContext().setRefType((short)1);
					req.getRequestedAuthnContext().setComparison((short)1);
					req.getRequestedAuthnContext().getList().add(FRequireAuthnContextClass);
				}
				if (FSignAuthnRequests)
				{
					signHandler = new TElSAMLSignatureHandler();
					signHandler.setCertificate(FSigningCertificate);
					signHandler.setCertStorage(FCertStorage);
					req.setHandler(signHandler);
					req.setSigned(true);
				}

				// The request-prepared handler runs after all fields and signing settings are set
				// and before XML serialization, so changes it makes are included in the output.
				if (FOnRequestPrepared.method.code != null)
				{
					FOnRequestPrepared.invoke(this, req);
				}

				TElXMLDOMDocument xml = new TElXMLDOMDocument();
				try
				{
					xml.appendChild(req.saveToXML(xml));

					// Only the values 16, 32 and 8 are handled. Any other binding value writes no
					// response and sets no status, yet the stage below still advances.
					switch (FSPToIDPBinding)
					{
						case 16: // POST binding
						{
							TElSAMLPOSTBinding binding = new TElSAMLPOSTBinding();

							try
							{
								binding.setOnXMLPrepared(FOnBindingXMLPrepared);

								binding.setURL(ep.getLocation());
								binding.setMode(TSBSAMLPOSTBindingMode.spmServer);
								// RelayState holds the originally requested URL, FURL plus the
								// current request path, so the user can be returned there
								// afterwards.
								binding.setRelayState(FURL + FCurrentRequest.getURL());

								// The before-use handler runs after the URL and RelayState are
								// set, so it sees them and can override them before saveRequest.
								if (FOnBeforeBindingUse.method.code != null)
								{
									FOnBeforeBindingUse.invoke(this, binding, TSBSAMLBindingMode.sbmOutgoingRequest);
								}
								res = binding.saveRequest(xml);

								if ((SBDumper.Dumper != null) && (SBDumper.Dumper.getLevel().fpcOrdinal() != 0))
								{
									SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "SAMLSP", "SBSAMLServiceProvider",
										"TElSAMLServiceProvider", "SendAuthnRequest", "Res: " + res);
								}

								// the POST form is returned as the page body
								body = SBStrUtils.strToUTF8(res);
								// The POST binding answers with status 200 and an HTML form page.
								// The other two bindings answer with status 302 and a Location
								// header.
								FResponse.write(body, 0, (body != null) ? body.length : 0);
								FCurrentResponse.setContentType("text/html");
								setResponseStatus(200);
							}
							finally
							{
								{
									Object[] temp = new Object[] { binding };
									SBUtils.freeAndNil(temp);
									binding = (TElSAMLPOSTBinding)temp[0];
									temp = null;
								}
							}

							break;
						}
						case 8: // Redirect binding
						{
							TElSAMLRedirectBinding binding = new TElSAMLRedirectBinding();

							try
							{
								binding.setOnXMLPrepared(FOnBindingXMLPrepared);

								binding.setURL(ep.getLocation());
								binding.setRelayState(FURL + FCurrentRequest.getURL());

								if (FOnBeforeBindingUse.method.code != null)
								{
									FOnBeforeBindingUse.invoke(this, binding, TSBSAMLBindingMode.sbmOutgoingRequest);
								}

								res = binding.saveRequest(xml);

								if ((SBDumper.Dumper != null) && (SBDumper.Dumper.getLevel().fpcOrdinal() != 0))
								{
									SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "SAMLSP", "SBSAMLServiceProvider",
										"TElSAMLServiceProvider", "SendAuthnRequest", "Res: " + res);
								}

								setResponseStatus(302);
								FCurrentResponse.setLocation(res);
							}
							finally
							{
								{
									Object[] temp = new Object[] { binding };
									SBUtils.freeAndNil(temp);
									binding = (TElSAMLRedirectBinding)temp[0];
									temp = null;
								}
							}

							break;
						}
						case 32: // Artifact binding
						{
							TElSAMLArtifact samlArtifact = null;
							if (FArtifactStorage == null)
							{
								// Checked before any artifact object is created, so a missing
								// storage fails without allocating anything to free.
								throw new EElSAMLSPError("ArtifactStorage property is not assigned");
							}
							try
							{
								samlArtifact = new TElSAMLArtifact();
								samlArtifact.initialize(FURL + FMetadataURL);
								// The endpoint index is fixed at 1.
								samlArtifact.setEndPointIndex((short)1);

								// A source ID is set only when it is non-empty. Otherwise the
								// artifact keeps whatever initialize derived from the issuer URL.
								if (FSourceID != null && (FSourceID.length > 0))
								{
									samlArtifact.setSourceID(FSourceID);
								}
								// The size is reset to zero before the sizing call so that no
								// earlier value is taken as the buffer length.
								TSBInteger.assign(0).fpcDeepCopy(artifactSize);
								// first call only reports the required buffer size
								byte[] artifact = SBUtils.emptyArray();
								samlArtifact.saveToBuffer(artifact, artifactSize);

								// Grows the buffer to the size reported by the first call and then
								// serializes for real. Skipping the resize would pass an empty
								// buffer again.
								artifact = (byte[])system.fpc_setlength_dynarr_generic(artifact, new byte[TSBInteger.assign(artifactSize)], false, true);
								samlArtifact.saveToBuffer(artifact, artifactSize);

								if ((SBDumper.Dumper != null) && (SBDumper.Dumper.getLevel().fpcOrdinal() != 0))
								{
									SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlTrace, getInternalObjectID(), "SAMLSP", "SBSAMLServiceProvider",
										"TElSAMLServiceProvider", "SendAuthnRequest", "Artifact:");
									SBDumper.Dumper.writeBinary(TSBDumperDetailLevel.ddlTrace, getInternalObjectID(), "SAMLSP", "SBSAMLServiceProvider",
										"TElSAMLServiceProvider", "SendAuthnRequest", artifact, 0, (artifact != null) ? artifact.length : 0);
								}

								TElSAMLRedirectBinding binding = new TElSAMLRedirectBinding();
								try
								{
									binding.setOnXMLPrepared(FOnBindingXMLPrepared);

									binding.setURL(ep.getLocation());
									binding.setRelayState(FURL + FCurrentRequest.getURL());

									if (FOnBeforeBindingUse.method.code != null)
									{
										FOnBeforeBindingUse.invoke(this, binding, TSBSAMLBindingMode.sbmOutgoingRequest);
									}

									// The redirect carries only the artifact, not the request XML.
									// The XML is serialized separately and stored below.
									res = binding.saveArtifact(artifact);

									if ((SBDumper.Dumper != null) && (SBDumper.Dumper.getLevel().fpcOrdinal() != 0))
									{
										SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "SAMLSP", "SBSAMLServiceProvider",
											"TElSAMLServiceProvider", "SendAuthnRequest", "Res: " + res);
									}

									{
										byte[][] temp = new byte[][] { artifact };
										SBUtils.releaseArray(temp);
										artifact = temp[0];
										temp = null;
									}

									String s = SBXMLSAMLCommon.xmlDocToStr(xml);

									if ((SBDumper.Dumper != null) && (SBDumper.Dumper.getLevel().fpcOrdinal() != 0))
									{
										SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "SAMLSP", "SBSAMLServiceProvider",
											"TElSAMLServiceProvider", "SendAuthnRequest", "BodyS: " + s);

										SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlTrace, getInternalObjectID(), "SAMLSP", "SBSAMLServiceProvider",
											"TElSAMLServiceProvider", "SendAuthnRequest", "Artifact.MessageHandle:");
										SBDumper.Dumper.writeBinary(TSBDumperDetailLevel.ddlTrace, getInternalObjectID(), "SAMLSP", "SBSAMLServiceProvider",
											"TElSAMLServiceProvider", "SendAuthnRequest", samlArtifact.getMessageHandle(), 0, (samlArtifact.getMessageHandle() != null) ? samlArtifact.getMessageHandle().length : 0);
									}
									
									// The request XML is stored under the artifact's message
									// handle, so it can be matched when the artifact is resolved
									// later. It is stored only after saveArtifact has succeeded.
									FArtifactStorage.add(samlArtifact.getMessageHandle(), s);

									{
										String[] temp = new String[] { s };
										SBUtils.releaseString(temp);
										s = temp[0];
										temp = null;
									}

									setResponseStatus(302);
									FCurrentResponse.setLocation(res);
								}
								finally
								{
									{
										Object[] temp = new Object[] { binding };
										SBUtils.freeAndNil(temp);
										binding = (TElSAMLRedirectBinding)temp[0];
										temp = null;
									}
								}
							}
							finally
							{
								{
									Object[] temp = new Object[] { samlArtifact };
									SBUtils.freeAndNil(temp);
									samlArtifact = (TElSAMLArtifact)temp[0];
									temp = null;
								}
							}

							break;
						}
					}

					{
						String[] temp = new String[] { res };
						SBUtils.releaseString(temp);
						res = temp[0];
						temp = null;
					}
					{
						byte[][] temp = new byte[][] { body };
						SBUtils.releaseArray(temp);
						body = temp[0];
						temp = null;
					}
				}
				finally
				{
					{
						Object[] temp = new Object[] { xml };
						SBUtils.freeAndNil(temp);
						xml = (TElXMLDOMDocument)temp[0];
						temp = null;
					}
				}
			}
			finally
			{
				// The handler is freed only when one was attached, which happens only when
				// FSignAuthnRequests is set. Otherwise signHandler is still null.
				if (req.getHandler() != null)
				{						
					{
						Object[] temp = new Object[] { signHandler };
						SBUtils.freeAndNil(temp);
						signHandler = (TElSAMLSignatureHandler)temp[0];
						temp = null;
					}
				}
				{
					Object[] temp = new Object[] { req };
					SBUtils.freeAndNil(temp);
					req = (TElSAMLAuthnRequestElement)temp[0];						
					temp = null;
				}
			}

			// This runs only after every nested finally has completed without an exception. A
			// failure anywhere above leaves the stage unchanged.
			changeSessionStage(TSBSAMLSPStage.spsAuthnRequestSent);
		}
		else
		{
			setResponseStatus(500);
		}
	}
}
