package obnorix.SAMLSP;

import org.freepascal.rtl.FpcBaseProcVarType;
import org.freepascal.rtl.TObject;
import org.freepascal.rtl.system;
import obnorix.Base.SBDumper;
import obnorix.Base.SBStrUtils;
import obnorix.Base.SBUtils;
import obnorix.Base.TElDumper;
import obnorix.Base.TElMemoryStream;
import obnorix.Base.TElTransportControlBase;
import obnorix.Base.TElX509Certificate;
import obnorix.Base.TSBDumperDetailLevel;
import obnorix.Base.TSBString;
import obnorix.HTTPServer.TElHTTPServerRequestParams;
import obnorix.HTTPServer.TElHTTPServerResponseParams;
import obnorix.SAMLCommon.SBXMLSAMLCore;
import obnorix.SAMLCommon.TElSAMLArtifactResponseElement;
import obnorix.SAMLCommon.TElSAMLBinding;
import obnorix.SAMLCommon.TElSAMLElement;
import obnorix.SAMLCommon.TElSAMLIssuerElement;
import obnorix.SAMLCommon.TElSAMLLogoutResponseElement;
import obnorix.SAMLCommon.TElSAMLNameIDElement;
import obnorix.SAMLCommon.TElSAMLPOSTBinding;
import obnorix.SAMLCommon.TElSAMLRedirectBinding;
import obnorix.SAMLCommon.TElSAMLRequestAbstractType;
import obnorix.SAMLCommon.TElSAMLSOAPBinding;
import obnorix.SAMLCommon.TElSAMLSignatureHandler;
import obnorix.SAMLCommon.TElSAMLStatusCodeElement;
import obnorix.SAMLCommon.TElSAMLStatusElement;
import obnorix.SAMLCommon.TElSAMLStatusResponseType;
import obnorix.SAMLCommon.TSBSAMLBeforeBindingUseEvent;
import obnorix.SAMLCommon.TSBSAMLBindingMode;
import obnorix.SAMLCommon.TSBSAMLBindingXMLPreparedEvent;
import obnorix.SAMLCommon.TSBSAMLDataType;
import obnorix.SAMLCommon.TSBSAMLResponsePreparedEvent;
import obnorix.XML.SBXMLUtils;
import obnorix.XML.TElXMLDOMDocument;
import obnorix.XML.TElXMLDOMElement;

public class TElSAMLServiceProvider extends TElTransportControlBase {
    protected TElHTTPServerRequestParams FCurrentRequest;
    protected TElHTTPServerResponseParams FCurrentResponse;
    protected TElSAMLSPSession FCurrentSession;
    protected boolean FDestroySession;
    protected TElX509Certificate FSigningCertificate;
    protected TSBSAMLResponsePreparedEvent FOnResponsePrepared = new TSBSAMLResponsePreparedEvent();
    protected TSBSAMLBindingXMLPreparedEvent FOnBindingXMLPrepared = new TSBSAMLBindingXMLPreparedEvent();
    protected TSBSAMLBeforeBindingUseEvent FOnBeforeBindingUse = new TSBSAMLBeforeBindingUseEvent();
    protected TElMemoryStream FData = new TElMemoryStream();
    protected TElMemoryStream FResponse = new TElMemoryStream();
    protected String FMetadataURL;
    protected String FArtifact;
    protected String FURL;

    /**
     * Classifies the incoming response by binding: 8 for redirect ordinal 2, 32 for redirect
     * ordinal 3, 16 for a POST body, otherwise throws EElSAMLSPError.
     */
    protected final short detectResponseBindingType() {
        TSBString detectText = new TSBString();
        TSBSAMLDataType sdtNone = TSBSAMLDataType.sdtNone;
        if (SBDumper.Dumper != null && SBDumper.Dumper.getLevel().fpcOrdinal() != 0) {
            TElDumper dumper = SBDumper.Dumper;
            TSBDumperDetailLevel ddlDebug = TSBDumperDetailLevel.ddlDebug;
            String internalObjectID = getInternalObjectID();
            String[] parts = new String[1];
            system.fpc_initialize_array_unicodestring(parts, 0);
            parts[0] = "";
            system.fpc_unicodestr_concat(parts, "FCurrentRequest URL: ", FCurrentRequest.getURL());
            dumper.writeString(ddlDebug, internalObjectID, "SAMLSP", "SBSAMLServiceProvider", "TElSAMLServiceProvider",
                    "DetectResponseBindingType", parts[0]);
        }
        TSBSAMLDataType type = TElSAMLRedirectBinding.detect(FCurrentRequest.getURL(), detectText);
        if (SBDumper.Dumper != null && SBDumper.Dumper.getLevel().fpcOrdinal() != 0) {
            TElDumper dumper = SBDumper.Dumper;
            TSBDumperDetailLevel ddlDebug = TSBDumperDetailLevel.ddlDebug;
            String internalObjectID = getInternalObjectID();
            String[] parts = new String[1];
            system.fpc_initialize_array_unicodestring(parts, 0);
            parts[0] = "";
            system.fpc_unicodestr_concat(parts, "DataType: ", SBStrUtils.intToStr(type.fpcOrdinal()));
            dumper.writeString(ddlDebug, internalObjectID, "SAMLSP", "SBSAMLServiceProvider", "TElSAMLServiceProvider",
                    "DetectResponseBindingType", parts[0]);
        }
        int typeOrdinal = type.fpcOrdinal();
        int bindingCode = 2;
        int result;
        // Redirect binding is checked first from the URL alone; ordinal 2 yields 8 and ordinal 3
        // yields 32 without touching the POST body.
        if (typeOrdinal != 2) {
            if (type.fpcOrdinal() != 3) {
                // The body is copied before the position reset, so the copy reflects the stream as
                // written; the reset only prepares FData for later readers.
                byte[] data = SBXMLSAMLCore.streamToArray(FData);
                int postOrdinal;
                try {
                    FData.setPosition(0L);
                    postOrdinal = TElSAMLPOSTBinding.detect(data, detectText).fpcOrdinal();
                } catch (Throwable err) {
                    byte[][] holder = new byte[1][];
                    system.fpc_initialize_array_dynarr(holder, 0);
                    holder[0] = data;
                    SBUtils.releaseArray(holder);
                    byte[] holderValue = holder[0];
                    throw err;
                }
                // Any POST detection result other than ordinal 2 marks the request as
                // unrecognised: result 1 with bindingCode 0, which then raises "Wrong binding
                // type".
                if (postOrdinal != 2) {
                    result = 1;
                    bindingCode = 0;
                } else {
                    result = 16;
                }
                byte[][] holder = new byte[1][];
                system.fpc_initialize_array_dynarr(holder, 0);
                holder[0] = data;
                SBUtils.releaseArray(holder);
                byte[] holderValue = holder[0];
                // bindingCode stays 2 on every recognised path, so this block only runs for the
                // unrecognised case and the log below it is reached only when result is not 1,
                // which the shown assignments never produce.
                if (bindingCode == 0) {
                    if (result == 1) {
                        throw new EElSAMLSPError("Wrong binding type");
                    }
                    if (SBDumper.Dumper != null && SBDumper.Dumper.getLevel().fpcOrdinal() != 0) {
                        TElDumper dumper = SBDumper.Dumper;
                        TSBDumperDetailLevel ddlDebug = TSBDumperDetailLevel.ddlDebug;
                        String internalObjectID = getInternalObjectID();
                        String[] parts = new String[1];
                        system.fpc_initialize_array_unicodestring(parts, 0);
                        parts[0] = "";
                        system.fpc_unicodestr_concat(parts, "Result: ", SBStrUtils.intToStr(result));
                        dumper.writeString(ddlDebug, internalObjectID, "SAMLSP", "SBSAMLServiceProvider",
                                "TElSAMLServiceProvider", "DetectResponseBindingType", parts[0]);
                    }
                }
            } else {
                result = 32;
            }
        } else {
            result = 8;
        }
        // Results are distinct single bits (8, 16, 32) so callers can test them as flags; 1 never
        // escapes because it throws first.
        return (short) result;
    }

    protected final void createResponse(String statusCode) {
        createResponse(statusCode, SBStrUtils.EmptyString);
    }

    /**
     * Builds a signed SAML status response to the current session's request, sends it over SOAP
     * into FResponse and frees the response, its handler and the session request afterwards;
     * FCurrentSession, its request and FCurrentResponse must be set on entry.
     */
    protected final void createResponse(String statusCode, String subStatusCode) {
        try {
            if (SBDumper.Dumper != null && SBDumper.Dumper.getLevel().fpcOrdinal() != 0) {
                TElDumper dumper = SBDumper.Dumper;
                TSBDumperDetailLevel ddlDebug = TSBDumperDetailLevel.ddlDebug;
                String internalObjectID = getInternalObjectID();
                String[] parts = new String[1];
                system.fpc_initialize_array_unicodestring(parts, 0);
                parts[0] = "";
                system.fpc_unicodestr_concat(parts, "StatusCode: ", statusCode);
                dumper.writeString(ddlDebug, internalObjectID, "SAMLSP", "SBSAMLServiceProvider",
                        "TElSAMLServiceProvider", "CreateResponse", parts[0]);
                TElDumper dumper1 = SBDumper.Dumper;
                TSBDumperDetailLevel ddlDebug1 = TSBDumperDetailLevel.ddlDebug;
                String internalObjectID1 = getInternalObjectID();
                String[] parts1 = new String[1];
                system.fpc_initialize_array_unicodestring(parts1, 0);
                parts1[0] = "";
                system.fpc_unicodestr_concat(parts1, "SubStatusCode: ", subStatusCode);
                dumper1.writeString(ddlDebug1, internalObjectID1, "SAMLSP", "SBSAMLServiceProvider",
                        "TElSAMLServiceProvider", "CreateResponse", parts1[0]);
            }
            // any status other than success ends the session
            if (!SBStrUtils.stringEquals(statusCode, "urn:oasis:names:tc:SAML:2.0:status:Success")) {
                FDestroySession = true;
            }
            // The response type is derived from the request, so an artifact or logout request
            // yields the matching response class checked below.
            TElSAMLStatusResponseType type = TElSAMLStatusResponseType.createByRequest(TElSAMLStatusResponseType.class,
                    FCurrentSession.getRequest());
            TElSAMLSignatureHandler handler = null;
            Throwable failure;
            // The labelled blocks emulate nested try/finally: bindingBlock exits free the
            // document, then sendBlock exits free handler, tag, response and request before
            // rethrowing, so every failure path releases what it owns in reverse order of
            // creation.
            sendBlock: {
                TElXMLDOMDocument document;
                Throwable postFailure;
                bindingBlock: {
                    TElSAMLBinding binding;
                    try {
                        type.setVersion("2.0");
                        type.setID(SBXMLSAMLCore.generateID());
                        // InResponseTo ties the response to the request ID; the request must still
                        // be alive here since it is freed only at the end.
                        type.setInResponseTo(FCurrentSession.getRequest().getID());
                        type.setIssueInstant(SBXMLSAMLCore.currentDateTime());
                        type.setIssuer(new TElSAMLIssuerElement());
                        TElSAMLNameIDElement issuer = type.getIssuer();
                        String[] parts = new String[1];
                        system.fpc_initialize_array_unicodestring(parts, 0);
                        parts[0] = "";
                        system.fpc_unicodestr_concat(parts, FURL, FMetadataURL);
                        issuer.setValue(parts[0]);
                        type.setStatus(new TElSAMLStatusElement());
                        type.getStatus().setStatusCode(new TElSAMLStatusCodeElement());
                        type.getStatus().getStatusCode().setValue(statusCode);
                        type.getStatus().getStatusCode().setSubValue(subStatusCode);
                        handler = new TElSAMLSignatureHandler();
                        // Signing is always requested, so FSigningCertificate must be assigned
                        // before a response is built.
                        type.setSigned(true);
                        type.setHandler(handler);
                        ((TElSAMLSignatureHandler) type.getHandler()).setCertificate(FSigningCertificate);
                        FpcBaseProcVarType procVar;
                        // The response-prepared event fires before serialisation, so handlers may
                        // still change fields of the response element.
                        FpcBaseProcVarType procVarAlias = procVar = FOnResponsePrepared;
                        TSBSAMLResponsePreparedEvent responseEvent = (TSBSAMLResponsePreparedEvent) procVar;
                        if (procVarAlias.method.code != null) {
                            TSBSAMLResponsePreparedEvent responseEventAlias;
                            TSBSAMLResponsePreparedEvent invokeEvent = responseEventAlias = FOnResponsePrepared;
                            TSBSAMLResponsePreparedEvent castEvent = (TSBSAMLResponsePreparedEvent) responseEventAlias;
                            invokeEvent.invoke(this, type);
                        }
                        document = new TElXMLDOMDocument();
                        try {
                            if (!(type instanceof TElSAMLArtifactResponseElement)) {
                                boolean isLogout = type instanceof TElSAMLLogoutResponseElement;
                            } else {
                                // For artifact responses the stored FArtifact XML is parsed into
                                // the same document and attached as the optional payload before
                                // saving.
                                TElXMLDOMElement artifactElement = SBXMLUtils.parseElementFromXMLString(FArtifact, document);
                                ((TElSAMLArtifactResponseElement) type).setOptional(artifactElement);
                            }
                            document.appendChild(type.saveToXML(document));
                            binding = new TElSAMLSOAPBinding();
                        } catch (Throwable err) {
                            postFailure = err;
                            break bindingBlock;
                        }
                    } catch (Throwable err) {
                        failure = err;
                        break sendBlock;
                    }
                    String responseXml;
                    byte[] responseBytes;
                    try {
                        // The XML-prepared handler is passed to the binding so it sees the SOAP
                        // XML before it is written out.
                        binding.setOnXMLPrepared(FOnBindingXMLPrepared);
                        FpcBaseProcVarType procVar;
                        FpcBaseProcVarType procVarAlias = procVar = FOnBeforeBindingUse;
                        TSBSAMLBeforeBindingUseEvent bindingEvent = (TSBSAMLBeforeBindingUseEvent) procVar;
                        if (procVarAlias.method.code != null) {
                            TSBSAMLBeforeBindingUseEvent bindingEventAlias;
                            TSBSAMLBeforeBindingUseEvent invokeEvent = bindingEventAlias = FOnBeforeBindingUse;
                            TSBSAMLBeforeBindingUseEvent castEvent = (TSBSAMLBeforeBindingUseEvent) bindingEventAlias;
                            // The before-use event may reconfigure the binding; it fires after the
                            // document is complete and before the SOAP envelope is produced.
                            invokeEvent.invoke(this, binding, TSBSAMLBindingMode.sbmOutgoingResponse);
                        }
                        responseXml = binding.saveResponse(document);
                        responseBytes = SBStrUtils.strToUTF8(responseXml);
                        // A null byte array writes zero bytes instead of failing on the length.
                        FResponse.write(responseBytes, 0, responseBytes != null ? responseBytes.length : 0);
                        // Headers forbid caching because the body carries a signed,
                        // session-specific response.
                        FCurrentResponse.getCustomHeaders()
                                .add("Cache-Control: no-cache, no-store, must-revalidate, private");
                        FCurrentResponse.getCustomHeaders().add("Pragma: no-cache");
                        FCurrentResponse.setContentType("application/soap+xml; charset=utf-8");
                        // Status 200 is set only after the body and headers are in place, so a
                        // failure earlier leaves the status unchanged.
                        setResponseStatus(200);
                    } catch (Throwable err) {
                        // On a send failure the binding is freed and the original error rethrown,
                        // which the outer handler routes to the document cleanup path.
                        try {
                            Object[] wrapper = {binding};
                            SBUtils.freeAndNil(wrapper);
                            TElSAMLBinding releasedBinding = (TElSAMLBinding) wrapper[0];
                            throw err;
                        } catch (Throwable err3) {
                            postFailure = err3;
                            break bindingBlock;
                        }
                    }
                    try {
                        Object[] wrapper = {binding};
                        SBUtils.freeAndNil(wrapper);
                        TElSAMLBinding releasedBinding = (TElSAMLBinding) wrapper[0];
                        // Releasing the XML string and byte array clears local copies of the
                        // serialised response after it has been written to FResponse.
                        String[] xmlParts = new String[1];
                        system.fpc_initialize_array_unicodestring(xmlParts, 0);
                        xmlParts[0] = responseXml;
                        SBUtils.releaseString(xmlParts);
                        String xmlCopy = xmlParts[0];
                        byte[][] holder = new byte[1][];
                        system.fpc_initialize_array_dynarr(holder, 0);
                        holder[0] = responseBytes;
                        SBUtils.releaseArray(holder);
                        byte[] holderValue = holder[0];
                    } catch (Throwable err) {
                        postFailure = err;
                        break bindingBlock;
                    }
                    try {
                        Object[] wrapper = {document};
                        SBUtils.freeAndNil(wrapper);
                        TElXMLDOMDocument releasedDocument = (TElXMLDOMDocument) wrapper[0];
                    } catch (Throwable err) {
                        failure = err;
                        break sendBlock;
                    }
                    if (type.getHandler() != null) {
                        Object[] wrapper = {handler};
                        SBUtils.freeAndNil(wrapper);
                        TElSAMLSignatureHandler releasedHandler = (TElSAMLSignatureHandler) wrapper[0];
                    }
                    if (type.getTag() != null) {
                        Object[] wrapper = {type.getTag()};
                        SBUtils.freeAndNil(wrapper);
                        TObject tagObject = (TObject) wrapper[0];
                    }
                    Object[] wrapper = {type};
                    SBUtils.freeAndNil(wrapper);
                    TElSAMLStatusResponseType releasedType = (TElSAMLStatusResponseType) wrapper[0];
                    // The session's request is freed here after answering it, so the session must
                    // not be used to build a second response to the same request.
                    TElSAMLElement request = FCurrentSession.getRequest();
                    if (request.getTag() != null) {
                        Object[] tagWrapper = {request.getTag()};
                        SBUtils.freeAndNil(tagWrapper);
                        TObject requestTag = (TObject) tagWrapper[0];
                    }
                    Object[] requestWrapper = {request};
                    SBUtils.freeAndNil(requestWrapper);
                    TElSAMLRequestAbstractType releasedRequest = (TElSAMLRequestAbstractType) requestWrapper[0];
                    // Success path repeats the cleanup of the failure path inline and returns, so
                    // nothing below this point runs on success; changes to cleanup must be
                    // mirrored in both places.
                    return;
                }
                try {
                    Object[] wrapper = {document};
                    SBUtils.freeAndNil(wrapper);
                    TElXMLDOMDocument releasedDocument = (TElXMLDOMDocument) wrapper[0];
                    throw postFailure;
                } catch (Throwable err) {
                    failure = err;
                }
            }
            if (type.getHandler() != null) {
                Object[] wrapper = {handler};
                SBUtils.freeAndNil(wrapper);
                TElSAMLSignatureHandler releasedHandler = (TElSAMLSignatureHandler) wrapper[0];
            }
            if (type.getTag() != null) {
                Object[] wrapper = {type.getTag()};
                SBUtils.freeAndNil(wrapper);
                TObject tagObject = (TObject) wrapper[0];
            }
            Object[] wrapper = {type};
            SBUtils.freeAndNil(wrapper);
            TElSAMLStatusResponseType releasedType = (TElSAMLStatusResponseType) wrapper[0];
            TElSAMLElement request = FCurrentSession.getRequest();
            if (request.getTag() != null) {
                Object[] tagWrapper = {request.getTag()};
                SBUtils.freeAndNil(tagWrapper);
                TObject requestTag = (TObject) tagWrapper[0];
            }
            Object[] requestWrapper = {request};
            SBUtils.freeAndNil(requestWrapper);
            TElSAMLRequestAbstractType releasedRequest = (TElSAMLRequestAbstractType) requestWrapper[0];
            throw failure;
        } catch (Throwable unexpected) {
            // Checked and unchecked failures alike leave through rethrow$, so callers see whatever
            // it produces for the original throwable.
            throw rethrow$(unexpected);
        }
    }
}
