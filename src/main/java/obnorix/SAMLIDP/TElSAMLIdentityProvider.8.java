package obnorix.SAMLIDP;

import org.freepascal.rtl.system;

import obnorix.Base.ArrayList;
import obnorix.Base.SBDumper;
import obnorix.Base.SBStrUtils;
import obnorix.Base.SBUtils;
import obnorix.Base.TElMemoryStream;
import obnorix.Base.TElTransportControlBase;
import obnorix.Base.TElX509Certificate;
import obnorix.Base.TSBDumperDetailLevel;
import obnorix.Base.TSBInteger;
import obnorix.HTTPServer.TElHTTPServerResponseParams;
import obnorix.SAMLCommon.EElSAMLError;
import obnorix.SAMLCommon.SBXMLSAMLCommon;
import obnorix.SAMLCommon.SBXMLSAMLCore;
import obnorix.SAMLCommon.TElCustomArtifactStorage;
import obnorix.SAMLCommon.TElSAMLArtifact;
import obnorix.SAMLCommon.TElSAMLArtifactResolveElement;
import obnorix.SAMLCommon.TElSAMLArtifactResponseElement;
import obnorix.SAMLCommon.TElSAMLAttributeQueryElement;
import obnorix.SAMLCommon.TElSAMLAuthnRequestElement;
import obnorix.SAMLCommon.TElSAMLBinding;
import obnorix.SAMLCommon.TElSAMLIssuerElement;
import obnorix.SAMLCommon.TElSAMLPOSTBinding;
import obnorix.SAMLCommon.TElSAMLRedirectBinding;
import obnorix.SAMLCommon.TElSAMLResponseElement;
import obnorix.SAMLCommon.TElSAMLSOAPBinding;
import obnorix.SAMLCommon.TElSAMLSecurityHandler;
import obnorix.SAMLCommon.TElSAMLSignatureHandler;
import obnorix.SAMLCommon.TElSAMLStatusCodeElement;
import obnorix.SAMLCommon.TElSAMLStatusElement;
import obnorix.SAMLCommon.TElSAMLStatusResponseType;
import obnorix.SAMLCommon.TSBSAMLBeforeBindingUseEvent;
import obnorix.SAMLCommon.TSBSAMLBindingMode;
import obnorix.SAMLCommon.TSBSAMLBindingXMLPreparedEvent;
import obnorix.SAMLCommon.TSBSAMLPOSTBindingMode;
import obnorix.SAMLCommon.TSBSAMLResponsePreparedEvent;
import obnorix.XML.SBXMLUtils;
import obnorix.XML.TElXMLDOMDocument;
import obnorix.XML.TElXMLDOMElement;

public class TElSAMLIdentityProvider extends TElTransportControlBase {
  protected TElCustomArtifactStorage FArtifactStorage;
  protected ArrayList FAttrList;

  protected TElHTTPServerResponseParams FCurrentResponse;

  protected TElSAMLIDPSession FCurrentSession;

  protected boolean FDestroySession;
  protected TElX509Certificate FSigningCertificate;
  protected byte[] FSourceID;
  protected TSBSAMLResponsePreparedEvent FOnResponsePrepared = new TSBSAMLResponsePreparedEvent();
  protected TSBSAMLBindingXMLPreparedEvent FOnBindingXMLPrepared = new TSBSAMLBindingXMLPreparedEvent();
  protected TSBSAMLBeforeBindingUseEvent FOnBeforeBindingUse = new TSBSAMLBeforeBindingUseEvent();
  protected TElMemoryStream FResponse = new TElMemoryStream();
  protected String FURL;
  protected boolean FSignResponse;
  protected String FArtifact;
  protected String FMetadataURL;

  /**
   * Builds the SAML response for the current session, fills in its status,
   * optionally signs it and sends it through the session's binding.
   */
  protected final void createResponse(String statusCode, String subStatusCode) throws Exception {
    TSBInteger len = new TSBInteger();
    byte[] dataStr = new byte[0];
    // Debug tracing runs only when a dumper exists and its level is not zero. It reads
    // FCurrentSession, so the session must be set before this method is called.
    if ((SBDumper.Dumper != null) && (SBDumper.Dumper.getLevel().fpcOrdinal() != 0)) {
      String[] msg = { "" };
      system.fpc_unicodestr_concat(msg, "StatusCode: ", statusCode);
      SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "SAMLIDP", "SBSAMLIdentityProvider", "TElSAMLIdentityProvider", "CreateResponse", msg[0]);
      msg[0] = "";
      system.fpc_unicodestr_concat(msg, "SubStatusCode: ", subStatusCode);
      SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "SAMLIDP", "SBSAMLIdentityProvider", "TElSAMLIdentityProvider", "CreateResponse", msg[0]);
      msg[0] = "";
      system.fpc_unicodestr_concat(msg, "FCurrentSession ResponseLocation: ", FCurrentSession.getResponseLocation());
      SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "SAMLIDP", "SBSAMLIdentityProvider", "TElSAMLIdentityProvider", "CreateResponse", msg[0]);
      msg[0] = "";
      system.fpc_unicodestr_concat(msg, "FCurrentSession IdPSSO: ", SBUtils.sbBoolToStr(FCurrentSession.getIdPSSO()));
      SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "SAMLIDP", "SBSAMLIdentityProvider", "TElSAMLIdentityProvider", "CreateResponse", msg[0]);
    }
    // Only the exact Success URN counts as success. Any other status code marks the session for
    // destruction and skips assertion generation, so the error response carries status only.
    boolean isOK = SBStrUtils.stringEquals(statusCode, "urn:oasis:names:tc:SAML:2.0:status:Success");
    if (!isOK) {
      FDestroySession = true;
    }
    TElSAMLStatusResponseType response;
    // An IdP-initiated session has no request to answer, so a plain Response element is built and
    // InResponseTo is left unset. Otherwise the response type is derived from the stored request,
    // and the casts below rely on the kind that createByRequest returns for each request class.
    if (!FCurrentSession.getIdPSSO()) {
      response = TElSAMLStatusResponseType.createByRequest(TElSAMLStatusResponseType.class, FCurrentSession.getRequest());
    } else {
      response = new TElSAMLResponseElement();
    }
    TElSAMLSignatureHandler handler = (TElSAMLSignatureHandler)(null);
    TElXMLDOMDocument doc = (TElXMLDOMDocument)(null);

    short transportMode;
    String resStr = SBStrUtils.EmptyString;
    TElXMLDOMElement el;

    TElSAMLArtifact art;
    try {
    response.setVersion("2.0");
    response.setID(SBXMLSAMLCore.generateID());
    response.setIssueInstant(SBXMLSAMLCore.currentDateTime());
    response.setDestination(FCurrentSession.getResponseLocation());
    if (!FCurrentSession.getIdPSSO()) {
      response.setInResponseTo(FCurrentSession.getRequest().getID());
    }
    response.setIssuer(new TElSAMLIssuerElement());
    response.getIssuer().setValue(getServerURL());
    response.getIssuer().setFormat(SBStrUtils.EmptyString);
    response.setStatus(new TElSAMLStatusElement());
    response.getStatus().setStatusCode(new TElSAMLStatusCodeElement());
    response.getStatus().getStatusCode().setValue(statusCode);
    response.getStatus().getStatusCode().setSubValue(subStatusCode);

    if (isOK) {
      if (FCurrentSession.getIdPSSO()) {
        generateAssertions((TElSAMLResponseElement)(response));
      }
      else
      if ((FCurrentSession.getRequest() instanceof TElSAMLAuthnRequestElement)) {
        generateAssertions((TElSAMLResponseElement)(response));
      }
      else
      if ((FCurrentSession.getRequest() instanceof TElSAMLArtifactResolveElement)) {
        // For an ArtifactResolve request, FArtifact holds the XML of the earlier response. It is
        // parsed and attached as the optional content of the ArtifactResponse, then released, so a
        // second resolve in this path finds it empty.
        el = SBXMLUtils.parseElementFromXMLString(FArtifact, (TElXMLDOMDocument)(null));
        ((TElSAMLArtifactResponseElement)(response)).setOptional(el);
        String[] artifactRef = { FArtifact };
        SBUtils.releaseString(artifactRef);
        FArtifact = artifactRef[0];
      }
      else
      if ((FCurrentSession.getRequest() instanceof TElSAMLAttributeQueryElement)) {
        generateAssertions((TElSAMLResponseElement)(response));
      }
    }
    // Signing needs both the flag and a certificate. With the flag set but no certificate, the
    // response is sent unsigned and no error is raised.
    if (FSignResponse && (FSigningCertificate != null)) {
      handler = new TElSAMLSignatureHandler();
      response.setSigned(true);
      response.setHandler(handler);
      ((TElSAMLSignatureHandler)(response.getHandler())).setCertificate(FSigningCertificate);
    }
    // The handler sees the fully built response, including assertions and the signing setup,
    // before it is serialised. Changes made here end up in the XML.
    if (FOnResponsePrepared.method.code != null) {
      FOnResponsePrepared.invoke(this, response);
    }
    // The document owns the serialised tree and is freed in the inner finally block, whichever
    // binding branch runs or throws.
    doc = new TElXMLDOMDocument();
    try {
    doc.appendChild(response.saveToXML((TElXMLDOMDocument)(doc)));
    if ((SBDumper.Dumper != null) && (SBDumper.Dumper.getLevel().fpcOrdinal() != 0)) {
      String[] msg = { "" };
      system.fpc_unicodestr_concat(msg, "FCurrentSession Binding: ", SBStrUtils.intToStr(FCurrentSession.getBinding()));
      SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "SAMLIDP", "SBSAMLIdentityProvider", "TElSAMLIdentityProvider", "CreateResponse", msg[0]);
    }
    // The session's binding value chooses the transport. 8 sends by redirect, 16 by an
    // auto-posting HTML form, 2 by a SOAP body, and 32 by an artifact sent through redirect. Any
    // other value raises an internal error after the document is built.
    transportMode = (short)FCurrentSession.getBinding();
    switch (transportMode) {
      case 8 : {
        TElSAMLRedirectBinding transport1 = new TElSAMLRedirectBinding();
        try {
        transport1.setOnXMLPrepared(FOnBindingXMLPrepared);
        transport1.setURL(FCurrentSession.getResponseLocation());
        transport1.setRelayState(FCurrentSession.getRelayState());
        if (FOnBeforeBindingUse.method.code != null) {
          FOnBeforeBindingUse.invoke(this, transport1, TSBSAMLBindingMode.sbmOutgoingResponse);
        }
        resStr = transport1.saveResponse((TElXMLDOMDocument)(doc));
        if ((SBDumper.Dumper != null) && (SBDumper.Dumper.getLevel().fpcOrdinal() != 0)) {
          String[] msg = { "" };
          system.fpc_unicodestr_concat(msg, "Res: ", resStr);
          SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "SAMLIDP", "SBSAMLIdentityProvider", "TElSAMLIdentityProvider", "CreateResponse", msg[0]);
        }
        // In the redirect binding, the encoded message travels in the Location URL with status
        // 302, and nothing is written to FResponse.
        setResponseStatus(302);
        FCurrentResponse.setLocation(resStr);
        }
        finally
        {Object[] transportRef = { transport1 }; SBUtils.freeAndNil(transportRef); transport1 = (TElSAMLRedirectBinding)transportRef[0];}
        break;
      }
      case 16 : {
        TElSAMLPOSTBinding transport2 = new TElSAMLPOSTBinding();
        try {
        transport2.setOnXMLPrepared(FOnBindingXMLPrepared);
        transport2.setURL(FCurrentSession.getResponseLocation());
        transport2.setMode(TSBSAMLPOSTBindingMode.spmServer);
        transport2.setRelayState(FCurrentSession.getRelayState());
        if (FOnBeforeBindingUse.method.code != null) {
          FOnBeforeBindingUse.invoke(this, transport2, TSBSAMLBindingMode.sbmOutgoingResponse);
        }
        resStr = transport2.saveResponse((TElXMLDOMDocument)(doc));
        dataStr = SBStrUtils.strToUTF8(resStr);
        if ((SBDumper.Dumper != null) && (SBDumper.Dumper.getLevel().fpcOrdinal() != 0)) {
          String[] msg = { "" };
          system.fpc_unicodestr_concat(msg, "Res: ", resStr);
          SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "SAMLIDP", "SBSAMLIdentityProvider", "TElSAMLIdentityProvider", "CreateResponse", msg[0]);
        }
        // For POST, the HTML form produced by the binding is written as UTF-8 into FResponse, and
        // the request is answered with status 200.
        FResponse.write(dataStr, 0, (dataStr != null ? dataStr.length : 0));
        FCurrentResponse.setContentType("text/html");
        setResponseStatus(200);
        }
        finally
        {Object[] transportRef = { transport2 }; SBUtils.freeAndNil(transportRef); transport2 = (TElSAMLPOSTBinding)transportRef[0];}
        break;
      }
      case 2 : {
        TElSAMLBinding transport3 = new TElSAMLSOAPBinding();
        try {
        transport3.setOnXMLPrepared(FOnBindingXMLPrepared);
        if (FOnBeforeBindingUse.method.code != null) {
          FOnBeforeBindingUse.invoke(this, transport3, TSBSAMLBindingMode.sbmOutgoingResponse);
        }
        resStr = transport3.saveResponse((TElXMLDOMDocument)(doc));
        dataStr = SBStrUtils.strToUTF8(resStr);
        if ((SBDumper.Dumper != null) && (SBDumper.Dumper.getLevel().fpcOrdinal() != 0)) {
          String[] msg = { "" };
          system.fpc_unicodestr_concat(msg, "Res: ", resStr);
          SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "SAMLIDP", "SBSAMLIdentityProvider", "TElSAMLIdentityProvider", "CreateResponse", msg[0]);
        }
        FResponse.write(dataStr, 0, (dataStr != null ? dataStr.length : 0));
        // SOAP responses are sent with no-cache headers so that intermediaries do not keep a copy
        // of the SAML message.
        FCurrentResponse.getCustomHeaders().add("Cache-Control: no-cache, no-store, must-revalidate, private");
        FCurrentResponse.getCustomHeaders().add("Pragma: no-cache");
        FCurrentResponse.setContentType("application/soap+xml; charset=utf-8");
        setResponseStatus(200);
        }
        finally
        {Object[] transportRef = { transport3 }; SBUtils.freeAndNil(transportRef); transport3 = (TElSAMLBinding)transportRef[0];}
        break;
      }
      case 32 : {
        // The artifact binding cannot work without storage to hold the message for later
        // resolution, so this fails before anything is sent.
        if (FArtifactStorage == null) {
          throw new EElSAMLError("ArtifactStorage property is not assigned");
        }
        art = new TElSAMLArtifact();
        try {
          String[] artifactURL = { "" };
          // The artifact is initialised from the concatenation of FURL and FMetadataURL. When no
          // source ID is set, the value set up by initialize is kept.
          system.fpc_unicodestr_concat(artifactURL, FURL, FMetadataURL);
          art.initialize(artifactURL[0]);
          art.setEndPointIndex((short)1);
          if ((FSourceID != null ? FSourceID.length : 0) > 0) {
            art.setSourceID(FSourceID);
          }
          // the first call only reports the buffer size into len
          TSBInteger.assign(0).fpcDeepCopy(len);
          byte[] emptyBuf = SBUtils.emptyArray();
          art.saveToBuffer(emptyBuf, len);
          byte[] dataStr2 = (byte[])system.fpc_setlength_dynarr_generic(emptyBuf, new byte[TSBInteger.assign(len)], false, true);
          art.saveToBuffer(dataStr2, len);
        TElSAMLRedirectBinding transport4 = new TElSAMLRedirectBinding();
        try {
        transport4.setOnXMLPrepared(FOnBindingXMLPrepared);
        transport4.setURL(FCurrentSession.getResponseLocation());
        transport4.setRelayState(FCurrentSession.getRelayState());
        if (FOnBeforeBindingUse.method.code != null) {
          FOnBeforeBindingUse.invoke(this, transport4, TSBSAMLBindingMode.sbmOutgoingResponse);
        }
        resStr = transport4.saveArtifact(dataStr2);
        byte[][] bufRef = { dataStr2 };
        SBUtils.releaseArray(bufRef);
        dataStr2 = bufRef[0];
        if ((SBDumper.Dumper != null) && (SBDumper.Dumper.getLevel().fpcOrdinal() != 0)) {
          String[] msg = { "" };
          system.fpc_unicodestr_concat(msg, "Res: ", resStr);
          SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "SAMLIDP", "SBSAMLIdentityProvider", "TElSAMLIdentityProvider", "CreateResponse", msg[0]);
        }
        // The full response XML is stored under the artifact's message handle, and only the
        // artifact travels in the redirect. A later ArtifactResolve request handled by this class
        // takes the stored XML from FArtifact and wraps it in an ArtifactResponse.
        FArtifactStorage.add(art.getMessageHandle(), SBXMLSAMLCommon.xmlDocToStr((TElXMLDOMDocument)(doc)));
        setResponseStatus(302);
        FCurrentResponse.setLocation(resStr);
        }
        finally
        {Object[] transportRef = { transport4 }; SBUtils.freeAndNil(transportRef); transport4 = (TElSAMLRedirectBinding)transportRef[0];}
        break;
        }
        finally
        {Object[] artRef = { art }; SBUtils.freeAndNil(artRef); art = (TElSAMLArtifact)artRef[0];}
      }
      default : throw new EElSAMLError("Internal error");
    }
    String[] resRef = { resStr };
    SBUtils.releaseString(resRef);
    resStr = resRef[0];
    byte[][] dataRef = { dataStr };
    SBUtils.releaseArray(dataRef);
    dataStr = dataRef[0];
    }
    finally
    {Object[] docRef = { doc }; SBUtils.freeAndNil(docRef); doc = (TElXMLDOMDocument)docRef[0];}
    }
    finally
    {
    // Cleanup runs whether or not sending succeeded. It releases the signature handler, the
    // per-assertion handlers, the response, the attribute list and the session's request.
    if (response.getHandler() != null) {
      Object[] handlerRef = { handler }; SBUtils.freeAndNil(handlerRef); handler = (TElSAMLSignatureHandler)handlerRef[0];
    }
    if ((response instanceof TElSAMLResponseElement)) {
      for (int i = 0, stop2 = ((TElSAMLResponseElement)(response)).getAssertionCount()-1; i <= stop2; i++) {
        TElSAMLSecurityHandler assertionHandler = ((TElSAMLResponseElement)(response)).getAssertion(i).getHandler();
        if (assertionHandler != null) {
          Object[] assertionHandlerRef = { assertionHandler }; SBUtils.freeAndNil(assertionHandlerRef);
        }
      }
    }
    Object[] responseRef = { response }; SBUtils.freeAndNil(responseRef); response = (TElSAMLStatusResponseType)responseRef[0];
    if (FAttrList != null) {
      // freeList releases the list's entries before the list itself is freed and set to nil, so
      // the next response starts with no attribute list.
      SBXMLSAMLCore.freeList(FAttrList);
      Object[] attrListRef = { FAttrList }; SBUtils.freeAndNil(attrListRef); FAttrList = (ArrayList)attrListRef[0];
    }
    Object[] requestRef = { FCurrentSession.getRequest() }; SBUtils.freeAndNil(requestRef);
    }
  }
}
