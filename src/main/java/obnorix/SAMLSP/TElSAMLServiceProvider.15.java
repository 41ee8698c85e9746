package obnorix.SAMLSP;

import org.freepascal.rtl.system;
import obnorix.Base.SBBufferUtils;
import obnorix.Base.SBDumper;
import obnorix.Base.SBStrUtils;
import obnorix.Base.SBUtils;
import obnorix.Base.TElCustomCertStorage;
import obnorix.Base.TElMemoryStream;
import obnorix.Base.TElTransportControlBase;
import obnorix.Base.TElX509Certificate;
import obnorix.Base.TSBBoolean;
import obnorix.Base.TSBDumperDetailLevel;
import obnorix.Base.TSBInteger;
import obnorix.HTTPServer.TElHTTPServerRequestParams;
import obnorix.HTTPServer.TElHTTPServerResponseParams;
import obnorix.SAMLCommon.SBXMLSAMLCommon;
import obnorix.SAMLCommon.SBXMLSAMLCore;
import obnorix.SAMLCommon.TElCustomArtifactStorage;
import obnorix.SAMLCommon.TElCustomSessionManager;
import obnorix.SAMLCommon.TElSAMLArtifact;
import obnorix.SAMLCommon.TElSAMLArtifactResolveElement;
import obnorix.SAMLCommon.TElSAMLElement;
import obnorix.SAMLCommon.TElSAMLEncryptedIDElement;
import obnorix.SAMLCommon.TElSAMLEndpoint;
import obnorix.SAMLCommon.TElSAMLIssuerElement;
import obnorix.SAMLCommon.TElSAMLLogoutRequestElement;
import obnorix.SAMLCommon.TElSAMLLogoutResponseElement;
import obnorix.SAMLCommon.TElSAMLNameIDElement;
import obnorix.SAMLCommon.TElSAMLPOSTBinding;
import obnorix.SAMLCommon.TElSAMLRedirectBinding;
import obnorix.SAMLCommon.TElSAMLSession;
import obnorix.SAMLCommon.TElSAMLSignatureHandler;
import obnorix.SAMLCommon.TElSAMLStatusResponseType;
import obnorix.SAMLCommon.TSBSAMLBeforeBindingUseEvent;
import obnorix.SAMLCommon.TSBSAMLBindingMode;
import obnorix.SAMLCommon.TSBSAMLBindingXMLPreparedEvent;
import obnorix.SAMLCommon.TSBSAMLLogoutEvent;
import obnorix.SAMLCommon.TSBSAMLPOSTBindingMode;
import obnorix.SAMLCommon.TSBSAMLRequestPreparedEvent;
import obnorix.SAMLCommon.TSBSAMLResourceRequestedEvent;
import obnorix.SAMLCommon.TSBSAMLResponseReceivedEvent;
import obnorix.SAMLCommon.TSBSAMLSessionEvent;
import obnorix.XML.TElXMLDOMDocument;

/**
 * Service-provider side of SAML web SSO. Each request is handled against
 * FCurrentRequest/FCurrentResponse and the stage of FCurrentSession, and the reply is written to
 * FCurrentResponse or buffered in FResponse.
 */
public class TElSAMLServiceProvider extends TElTransportControlBase {

  protected TElCustomArtifactStorage FArtifactStorage;
  protected TElCustomCertStorage FCertStorage;
  protected TElHTTPServerRequestParams FCurrentRequest;
  protected TElHTTPServerResponseParams FCurrentResponse;
  protected TElSAMLSPSession FCurrentSession;
  protected String FIssuer;
  protected boolean FProtected;
  protected TElCustomSessionManager FSessionMgr;
  protected TElX509Certificate FSigningCertificate;
  protected TSBSAMLResourceRequestedEvent FOnResourceRequested = new TSBSAMLResourceRequestedEvent();
  protected TSBSAMLSessionEvent FOnSessionDestroy = new TSBSAMLSessionEvent();
  protected TSBSAMLRequestPreparedEvent FOnRequestPrepared = new TSBSAMLRequestPreparedEvent();
  protected TSBSAMLResponseReceivedEvent FOnResponseReceived = new TSBSAMLResponseReceivedEvent();
  protected TSBSAMLLogoutEvent FOnLogout = new TSBSAMLLogoutEvent();
  protected TSBSAMLBindingXMLPreparedEvent FOnBindingXMLPrepared = new TSBSAMLBindingXMLPreparedEvent();
  protected TSBSAMLBeforeBindingUseEvent FOnBeforeBindingUse = new TSBSAMLBeforeBindingUseEvent();
  protected TElMemoryStream FResponse = new TElMemoryStream();
  protected String FACS;
  protected String FSLS;
  protected String FARS;
  protected String FLogoutPage;
  protected String FMetadataURL;
  protected String FRedirectOnLogoutPage;
  protected String FArtifact;
  protected String FURL;
  protected short FSPToIDPBinding;
  protected boolean FSignLogoutRequests;

  //: Processes a request received from user agent
  protected final void processRequest() throws Exception {
    try {
      TSBBoolean Handled = new TSBBoolean();
      TSBInteger outLen = new TSBInteger();
      TSBBoolean ResourceSpecial = new TSBBoolean();
      TSBBoolean Protected = new TSBBoolean();
      TSBInteger AccessResult = new TSBInteger();
      byte[] OutputBytes = new byte[0];
      String Res = "";

      // Dumper output is built only when a dumper exists and its level is non-zero, so the message
      // strings are never concatenated on the normal path.
      if (SBDumper.Dumper != null && SBDumper.Dumper.getLevel().fpcOrdinal() != 0) {
        String[] msg = {""};
        system.fpc_unicodestr_concat(msg, "FCurrentRequest URL: ", FCurrentRequest.getURL());
        SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "SAMLSP", "SBSAMLServiceProvider", "TElSAMLServiceProvider", "ProcessRequest", msg[0]);
      }

      // Perform basic access check
      TSBBoolean.assign(isResourceSpecial(FCurrentRequest.getURL())).fpcDeepCopy(ResourceSpecial);
      TSBBoolean.assign(FProtected).fpcDeepCopy(Protected);
      // AccessResult starts at 1. If the handler leaves it unchanged, the request goes on to the
      // normal checks, and only 3 rejects it with 400.
      TSBInteger.assign(1).fpcDeepCopy(AccessResult);
      // The handler may change Protected and ResourceSpecial by reference. Their new values decide
      // which branch runs below.
      if (FOnResourceRequested.method.code != null) {
        FOnResourceRequested.invoke(this, FCurrentRequest.getURL(), Protected, ResourceSpecial, AccessResult);
      }
      if (TSBInteger.equal(AccessResult, 3)) {
        setResponseStatus(400);
      } else {
        // The handler's answer is stored in FProtected, so it holds for later requests on this
        // instance, not just this one.
        FProtected = TSBBoolean.assign(Protected);
        // Only an unprotected, non-special URL is served directly. A protected URL, or a special
        // one such as ACS/SLS/ARS/metadata, goes on.
        if (!FProtected && TSBBoolean.not(ResourceSpecial)) {
          supplyResource();
        } else if (SBStrUtils.stringEquals(FMetadataURL, FCurrentRequest.getURL())) {
          // Metadata request - return metadata XML instead
          supplyMetadata();
        } else {
          if (SBDumper.Dumper != null && SBDumper.Dumper.getLevel().fpcOrdinal() != 0) {
            String[] msg = {""};
            system.fpc_unicodestr_concat(msg, "FProtected: ", SBUtils.sbBoolToStr(FProtected));
            SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "SAMLSP", "SBSAMLServiceProvider", "TElSAMLServiceProvider", "ProcessRequest", msg[0]);
            String[] msg2 = {""};
            system.fpc_unicodestr_concat(msg2, "FCurrentSession Stage: ", SBStrUtils.intToStr(FCurrentSession.getStage().fpcOrdinal()));
            SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "SAMLSP", "SBSAMLServiceProvider", "TElSAMLServiceProvider", "ProcessRequest", msg2[0]);
          }

          // dispatch on the ordinal of the current session stage
          int Stage = FCurrentSession.getStage().fpcOrdinal();
          // set to 0 once the incoming message has been accepted
          int Outcome = 2;
          // Stage 0: no SSO has been done yet. The URL picks the ACS, ARS or SLS handler, and any
          // other URL starts SSO.
          if (Stage == 0) {
            if (SBStrUtils.stringEquals(FACS, FCurrentRequest.getURL())) {
              processResponse();
            } else if (SBStrUtils.stringEquals(FARS, FCurrentRequest.getURL())) {
              // Artifact resolve request
              if (FArtifactStorage == null) {
                throw new EElSAMLSPError("ArtifactStorage property is not assigned");
              }
              String[] reqs = {""};
              // The expected endpoint is the base URL plus the ARS path. loadRequest checks the
              // incoming message against it.
              system.fpc_unicodestr_concat(reqs, FURL, FARS);
              int[] errStat = {0};
              TElSAMLElement Req = loadRequest(reqs, errStat);
              // A null element means loading failed. A positive errStat is used as the HTTP
              // status, and zero or a negative value becomes 400.
              if (Req != null) {
                try {
                  if (!(Req instanceof TElSAMLArtifactResolveElement)) {
                    setResponseStatus(400);
                  } else {
                    changeSessionStage(TSBSAMLSPStage.spsArtifactResolveRecv);
                    TElSAMLArtifactResolveElement ArtifactResEl = (TElSAMLArtifactResolveElement) Req;
                    TElSAMLArtifact Artifact = new TElSAMLArtifact();
                    try {
                      if (SBDumper.Dumper != null && SBDumper.Dumper.getLevel().fpcOrdinal() != 0) {
                        String[] msg = {""};
                        system.fpc_unicodestr_concat(msg, "ArtifactResolve Artifact: ", ArtifactResEl.getArtifact());
                        SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "SAMLSP", "SBSAMLServiceProvider", "TElSAMLServiceProvider", "ProcessRequest", msg[0]);
                      }
                      byte[] ArtifactBytes = SBUtils.bytesOfString(ArtifactResEl.getArtifact());
                      Artifact.loadFromBuffer(ArtifactBytes);
                      SBUtils.releaseArray(new byte[][] {ArtifactBytes});
                      // The artifact must carry this provider's own source ID. Otherwise the reply
                      // is Requester/UnknownPrincipal and FArtifact is left unchanged.
                      if (!SBBufferUtils.compareContent(Artifact.getSourceID(), getSourceID())) {
                        createResponse("urn:oasis:names:tc:SAML:2.0:status:Requester", "urn:oasis:names:tc:SAML:2.0:status:UnknownPrincipal");
                      } else {
                        // Looks up the stored message by handle. The result in FArtifact is what
                        // the Success response returns.
                        FArtifact = FArtifactStorage.get(Artifact.getMessageHandle());
                        if (SBDumper.Dumper != null && SBDumper.Dumper.getLevel().fpcOrdinal() != 0) {
                          String[] msg = {""};
                          system.fpc_unicodestr_concat(msg, "FArtifact: ", FArtifact);
                          SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "SAMLSP", "SBSAMLServiceProvider", "TElSAMLServiceProvider", "ProcessRequest", msg[0]);
                        }
                        Outcome = 0;
                      }
                    } finally {
                      Object[] os = {Artifact};
                      SBUtils.freeAndNil(os);
                    }
                    // Checked after Artifact is freed, so the Success response and the stage
                    // change happen only once the lookup has finished without throwing.
                    if (Outcome == 0) {
                      createResponse("urn:oasis:names:tc:SAML:2.0:status:Success");
                      changeSessionStage(TSBSAMLSPStage.spsArtifactResponseSent);
                    }
                  }
                } finally {
                  // The finally block frees any signature handler attached while loading, on every
                  // path out of the try, including the 400 for a wrong element type.
                  TElSAMLSignatureHandler sigHandler = (TElSAMLSignatureHandler) Req.getHandler();
                  if (sigHandler != null) {
                    Object[] os = {sigHandler};
                    SBUtils.freeAndNil(os);
                  }
                }
              } else if (errStat[0] <= 0) {
                setResponseStatus(400);
              } else {
                setResponseStatus(errStat[0]);
              }
            } else if (SBStrUtils.stringEquals(FSLS, FCurrentRequest.getURL())) {
              // Logout request from IDP
              String[] reqs = {""};
              system.fpc_unicodestr_concat(reqs, FURL, FSLS);
              int[] errStat = {0};
              TElSAMLElement Req = loadRequest(reqs, errStat);
              if (Req != null) {
                try {
                  if (!(Req instanceof TElSAMLLogoutRequestElement)) {
                    setResponseStatus(400);
                  } else {
                    changeSessionStage(TSBSAMLSPStage.spsLogoutRequestRecv);
                    TElSAMLLogoutRequestElement LogoutRequestEl = (TElSAMLLogoutRequestElement) Req;
                    // Each listed session index is removed from the manager, and count records how
                    // many were actually found and freed.
                    int last = LogoutRequestEl.getSessionIndexes().getCount() - 1;
                    int count = 0;
                    for (int i = 0; i <= last; i++) {
                      TElSAMLSession Session = FSessionMgr.remove(LogoutRequestEl.getSessionIndexes().getString(i));
                      if (Session != null) {
                        Object[] os = {Session};
                        SBUtils.freeAndNil(os);
                        count++;
                      }
                    }
                    // If every index matched, the reply is Success, and an empty index list also
                    // counts as Success. If fewer matched, the reply is Responder/PartialLogout.
                    // Either way the stage then becomes spsLogoutResponseSent.
                    if (LogoutRequestEl.getSessionIndexes().getCount() != count) {
                      if (LogoutRequestEl.getSessionIndexes().getCount() > count) {
                        createResponse("urn:oasis:names:tc:SAML:2.0:status:Responder", "urn:oasis:names:tc:SAML:2.0:status:PartialLogout");
                      }
                    } else {
                      createResponse("urn:oasis:names:tc:SAML:2.0:status:Success");
                    }
                    changeSessionStage(TSBSAMLSPStage.spsLogoutResponseSent);
                  }
                } finally {
                  TElSAMLSignatureHandler sigHandler = (TElSAMLSignatureHandler) Req.getHandler();
                  if (sigHandler != null) {
                    Object[] os = {sigHandler};
                    SBUtils.freeAndNil(os);
                  }
                }
              } else if (errStat[0] <= 0) {
                setResponseStatus(400);
              } else {
                setResponseStatus(errStat[0]);
              }
            } else {
              // unrecognized request, initiate sso procedure
              sendAuthnRequest();
            }
          } else if (FProtected && Stage == 1) {
            sendAuthnRequest();
          } else if (Stage == 1) {
            processResponse();
          } else if (Stage == 3) {
            if (!SBStrUtils.stringEquals(FLogoutPage, FCurrentRequest.getURL())) {
              supplyResource();
            } else {
              TElSAMLEndpoint IDP = getIDPSLO(FSPToIDPBinding);
              // With no IDP single-logout endpoint for the chosen binding, the reply is 500 and
              // the stage is left unchanged.
              if (IDP != null) {
                TElSAMLLogoutRequestElement LogoutRequestEl = new TElSAMLLogoutRequestElement();
                TElSAMLSignatureHandler sigHandler = null;
                try {
                  // The new ID is kept in the session so the IDP's LogoutResponse can later be
                  // matched to it in stage 4.
                  FCurrentSession.setLogoutRequestID(SBXMLSAMLCore.generateID());
                  LogoutRequestEl.setVersion("2.0");
                  LogoutRequestEl.setID(FCurrentSession.getLogoutRequestID());
                  LogoutRequestEl.setIssueInstant(SBXMLSAMLCore.currentDateTime());
                  LogoutRequestEl.setDestination(IDP.getLocation());
                  LogoutRequestEl.setIssuer(new TElSAMLIssuerElement());
                  // With no issuer configured, FURL plus the metadata path is used as the issuer
                  // value.
                  if ((FIssuer == null ? 0 : FIssuer.length()) <= 0) {
                    String[] issuerValue = {""};
                    system.fpc_unicodestr_concat(issuerValue, FURL, FMetadataURL);
                    LogoutRequestEl.getIssuer().setValue(issuerValue[0]);
                  } else {
                    LogoutRequestEl.getIssuer().setValue(FIssuer);
                  }
                  // Only a plain NameID is copied into the request. A copy is made because
                  // LogoutRequestEl is freed at the end of this block.
                  if (FCurrentSession.getNameID() instanceof TElSAMLNameIDElement) {
                    TElSAMLNameIDElement nameID = new TElSAMLNameIDElement();
                    nameID.assign(FCurrentSession.getNameID());
                    LogoutRequestEl.setNameID(nameID);
                  } else if (FCurrentSession.getNameID() instanceof TElSAMLEncryptedIDElement) {
                    // an encrypted identifier is not copied into the request
                  }
                  // Every session index from the session is copied, so the IDP can end all of
                  // them.
                  int last = FCurrentSession.getSessionIndexes().getCount() - 1;
                  for (int i = 0; i <= last; i++) {
                    LogoutRequestEl.getSessionIndexes().add(FCurrentSession.getSessionIndexes().getString(i));
                  }
                  // The handler uses FSigningCertificate and FCertStorage as they are now. It is
                  // freed in the outer finally together with the element.
                  if (FSignLogoutRequests) {
                    sigHandler = new TElSAMLSignatureHandler();
                    sigHandler.setCertificate(FSigningCertificate);
                    sigHandler.setCertStorage(FCertStorage);
                    LogoutRequestEl.setHandler(sigHandler);
                    LogoutRequestEl.setSigned(true);
                  }
                  // The handler runs after all fields are set, so it can change the request just
                  // before it is serialized.
                  if (FOnRequestPrepared.method.code != null) {
                    FOnRequestPrepared.invoke(this, LogoutRequestEl);
                  }
                  TElXMLDOMDocument Doc = new TElXMLDOMDocument();
                  try {
                    Doc.appendChild(LogoutRequestEl.saveToXML(Doc));
                    if (SBDumper.Dumper != null && SBDumper.Dumper.getLevel().fpcOrdinal() != 0) {
                      String[] msg = {""};
                      system.fpc_unicodestr_concat(msg, "FSPToIDPBinding: ", SBStrUtils.intToStr(FSPToIDPBinding));
                      SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "SAMLSP", "SBSAMLServiceProvider", "TElSAMLServiceProvider", "ProcessRequest", msg[0]);
                    }
                    // Binding codes used here: 32 artifact, 16 POST, 8 redirect. Any other value
                    // sends nothing, yet the stage still moves to spsLogoutRequestSent.
                    switch (FSPToIDPBinding) {
                      case 32: { // artifact binding
                        if (FArtifactStorage == null) {
                          throw new EElSAMLSPError("ArtifactStorage property is not assigned");
                        }
                        TElSAMLArtifact Artifact = new TElSAMLArtifact();
                        try {
                          String[] sourceURL = {""};
                          system.fpc_unicodestr_concat(sourceURL, FURL, FMetadataURL);
                          Artifact.initialize(sourceURL[0]);
                          // Passing outLen as 0 first makes saveToBuffer report the size it needs.
                          // The array is resized to that size, and the second call fills it.
                          Artifact.setEndPointIndex((short) 1);
                          // first call only reports the required buffer size
                          TSBInteger.assign(0).fpcDeepCopy(outLen);
                          byte[] ArtifactBytes = SBUtils.emptyArray();
                          Artifact.saveToBuffer(ArtifactBytes, outLen);
                          ArtifactBytes = (byte[]) system.fpc_setlength_dynarr_generic(ArtifactBytes, new byte[TSBInteger.assign(outLen)], false, true);
                          Artifact.saveToBuffer(ArtifactBytes, outLen);
                          if (SBDumper.Dumper != null && SBDumper.Dumper.getLevel().fpcOrdinal() != 0) {
                            SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlTrace, getInternalObjectID(), "SAMLSP", "SBSAMLServiceProvider", "TElSAMLServiceProvider", "ProcessRequest", "Artifact Value:");
                            SBDumper.Dumper.writeBinary(TSBDumperDetailLevel.ddlTrace, getInternalObjectID(), "SAMLSP", "SBSAMLServiceProvider", "TElSAMLServiceProvider", "ProcessRequest", ArtifactBytes, 0, ArtifactBytes != null ? ArtifactBytes.length : 0);
                          }
                          TElSAMLRedirectBinding Binding = new TElSAMLRedirectBinding();
                          try {
                            Binding.setOnXMLPrepared(FOnBindingXMLPrepared);
                            Binding.setURL(IDP.getLocation());
                            String[] relayState = {""};
                            // The relay state is the full URL of the current page, which is FURL
                            // plus the request path.
                            system.fpc_unicodestr_concat(relayState, FURL, FCurrentRequest.getURL());
                            Binding.setRelayState(relayState[0]);
                            if (FOnBeforeBindingUse.method.code != null) {
                              FOnBeforeBindingUse.invoke(this, Binding, TSBSAMLBindingMode.sbmOutgoingRequest);
                            }
                            Res = Binding.saveArtifact(ArtifactBytes);
                            SBUtils.releaseArray(new byte[][] {ArtifactBytes});
                            if (SBDumper.Dumper != null && SBDumper.Dumper.getLevel().fpcOrdinal() != 0) {
                              String[] msg = {""};
                              system.fpc_unicodestr_concat(msg, "Res: ", Res);
                              SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "SAMLSP", "SBSAMLServiceProvider", "TElSAMLServiceProvider", "ProcessRequest", msg[0]);
                            }
                            // The serialized request is stored under the artifact's message
                            // handle. A later ArtifactResolve fetches it by that handle in the
                            // stage 0 ARS branch.
                            FArtifactStorage.add(Artifact.getMessageHandle(), SBXMLSAMLCommon.xmlDocToStr(Doc));
                            setResponseStatus(302);
                            FCurrentResponse.setLocation(Res);
                          } finally {
                            Object[] os = {Binding};
                            SBUtils.freeAndNil(os);
                          }
                        } finally {
                          Object[] os = {Artifact};
                          SBUtils.freeAndNil(os);
                        }
                        break;
                      }
                      case 16: { // post binding
                        TElSAMLPOSTBinding Binding = new TElSAMLPOSTBinding();
                        try {
                          Binding.setOnXMLPrepared(FOnBindingXMLPrepared);
                          Binding.setURL(IDP.getLocation());
                          // In server mode the binding returns a page that submits the form
                          // itself. It is written to FResponse as UTF-8 HTML instead of a
                          // redirect.
                          Binding.setMode(TSBSAMLPOSTBindingMode.spmServer);
                          if (FOnBeforeBindingUse.method.code != null) {
                            FOnBeforeBindingUse.invoke(this, Binding, TSBSAMLBindingMode.sbmOutgoingRequest);
                          }
                          Res = Binding.saveRequest(Doc);
                          if (SBDumper.Dumper != null && SBDumper.Dumper.getLevel().fpcOrdinal() != 0) {
                            String[] msg = {""};
                            system.fpc_unicodestr_concat(msg, "Res: ", Res);
                            SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "SAMLSP", "SBSAMLServiceProvider", "TElSAMLServiceProvider", "ProcessRequest", msg[0]);
                          }
                          OutputBytes = SBStrUtils.strToUTF8(Res);
                          FResponse.write(OutputBytes, 0, OutputBytes != null ? OutputBytes.length : 0);
                          FCurrentResponse.setContentType("text/html");
                        } finally {
                          Object[] os = {Binding};
                          SBUtils.freeAndNil(os);
                        }
                        break;
                      }
                      case 8: { // redirect binding
                        TElSAMLRedirectBinding Binding = new TElSAMLRedirectBinding();
                        try {
                          Binding.setOnXMLPrepared(FOnBindingXMLPrepared);
                          Binding.setURL(IDP.getLocation());
                          if (FOnBeforeBindingUse.method.code != null) {
                            FOnBeforeBindingUse.invoke(this, Binding, TSBSAMLBindingMode.sbmOutgoingRequest);
                          }
                          // Redirect binding: Res is the full IDP URL with the encoded request,
                          // sent as a 302 Location.
                          Res = Binding.saveRequest(Doc);
                          setResponseStatus(302);
                          FCurrentResponse.setLocation(Res);
                        } finally {
                          Object[] os = {Binding};
                          SBUtils.freeAndNil(os);
                        }
                        break;
                      }
                      default:
                        break;
                    }
                    SBUtils.releaseString(new String[] {Res});
                    SBUtils.releaseArray(new byte[][] {OutputBytes});
                  } finally {
                    Object[] os = {Doc};
                    SBUtils.freeAndNil(os);
                  }
                } finally {
                  if (LogoutRequestEl.getHandler() != null) {
                    Object[] os = {sigHandler};
                    SBUtils.freeAndNil(os);
                  }
                  Object[] os = {LogoutRequestEl};
                  SBUtils.freeAndNil(os);
                }
                changeSessionStage(TSBSAMLSPStage.spsLogoutRequestSent);
              } else {
                setResponseStatus(500);
              }
            }
          } else if (Stage == 4) {
            // finalize session deletion
            String URL = FCurrentRequest.getURL();
            if (SBDumper.Dumper != null && SBDumper.Dumper.getLevel().fpcOrdinal() != 0) {
              String[] msg = {""};
              system.fpc_unicodestr_concat(msg, "URL: ", URL);
              SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "SAMLSP", "SBSAMLServiceProvider", "TElSAMLServiceProvider", "ProcessRequest", msg[0]);
            }
            // strip the query part before comparing with the SLS path
            int QueryPos = SBStrUtils.stringIndexOf(URL, '?');
            // stringIndexOf is 1-based here, so characters 1 to QueryPos-1 are the path before
            // '?'. For "/sls?x=1", QueryPos is 5 and Path is "/sls". With no '?', the whole URL is
            // used.
            String Path = QueryPos >= 1 ? SBStrUtils.stringSubstring(URL, 1, QueryPos - 1) : URL;
            if (!SBStrUtils.stringEquals(FSLS, Path)) {
              setResponseStatus(400);
            } else {
              // The stage is changed before the response is parsed, so it has moved on even when
              // the response is later rejected with 400.
              changeSessionStage(TSBSAMLSPStage.spsLogoutResponseReceived);
              String LogoutRequestID = FCurrentSession.getLogoutRequestID();
              String[] reqs = {""};
              system.fpc_unicodestr_concat(reqs, FURL, FSLS);
              int[] errStat = {0};
              // The response is checked against the stored LogoutRequestID, so only a reply to the
              // request sent from stage 3 is accepted.
              TElSAMLStatusResponseType Resp = loadResponse(LogoutRequestID, reqs[0], errStat);
              if (Resp instanceof TElSAMLLogoutResponseElement) {
                TElSAMLLogoutResponseElement LogoutResponse = (TElSAMLLogoutResponseElement) Resp;
                try {
                  // Handled starts as true. A handler that sets it to false causes a 400.
                  TSBBoolean.assign(true).fpcDeepCopy(Handled);
                  if (FOnResponseReceived.method.code != null) {
                    FOnResponseReceived.invoke(this, LogoutResponse, Handled);
                  }
                  if (!TSBBoolean.not(Handled)) {
                    Outcome = 0;
                  } else {
                    setResponseStatus(400);
                  }
                } finally {
                  Object[] os = {LogoutResponse};
                  SBUtils.freeAndNil(os);
                }
                if (Outcome == 0) {
                  // If a post-logout page is configured, the reply is a redirect to it. Otherwise
                  // it is a plain 200.
                  if ((FRedirectOnLogoutPage == null ? 0 : FRedirectOnLogoutPage.length()) != 0) {
                    FCurrentResponse.setLocation(FRedirectOnLogoutPage);
                    setResponseStatus(302);
                  } else {
                    setResponseStatus(200);
                  }
                  // The logout and destroy handlers run before the session is removed and freed,
                  // so they can still read FCurrentSession.
                  if (FOnLogout.method.code != null) {
                    FOnLogout.invoke(this, FCurrentSession, FCurrentResponse);
                  }
                  if (FOnSessionDestroy.method.code != null) {
                    FOnSessionDestroy.invoke(this, FCurrentSession);
                  }
                  // FCurrentSession is cleared from os[0] after freeAndNil, so it ends up null. If
                  // the manager has no such session, the object is kept and the reply is 500.
                  if (FSessionMgr.remove(FCurrentSession.getSession()) != null) {
                    Object[] os = {FCurrentSession};
                    SBUtils.freeAndNil(os);
                    FCurrentSession = (TElSAMLSPSession) os[0];
                  } else {
                    setResponseStatus(500);
                  }
                }
              } else if (errStat[0] <= 0) {
                setResponseStatus(400);
              } else {
                setResponseStatus(errStat[0]);
              }
            }
          } else {
            // Stage 2 and any stage other than 0, 1, 3 or 4 is answered with 400.
            setResponseStatus(400);
          }
        }
      }
    } catch (Throwable thrown) {
      throw rethrow$(thrown);
    }
  }

}
