package obnorix.SAMLIDP;

import org.freepascal.rtl.system;

import obnorix.Base.ArrayList;
import obnorix.Base.SBBufferUtils;
import obnorix.Base.SBDumper;
import obnorix.Base.SBStrUtils;
import obnorix.Base.SBUtils;
import obnorix.Base.TElMemoryStream;
import obnorix.Base.TElTransportControlBase;
import obnorix.Base.TSBBoolean;
import obnorix.Base.TSBDumperDetailLevel;
import obnorix.Base.TSBInteger;
import obnorix.Base.TSBString;
import obnorix.HTTPServer.TElHTTPSServer;
import obnorix.HTTPServer.TElHTTPServerRequestParams;
import obnorix.HTTPServer.TElHTTPServerResponseParams;
import obnorix.SAMLCommon.EElSAMLError;
import obnorix.SAMLCommon.TElCustomArtifactStorage;
import obnorix.SAMLCommon.TElSAMLArtifact;
import obnorix.SAMLCommon.TElSAMLArtifactResolveElement;
import obnorix.SAMLCommon.TElSAMLAttributeElement;
import obnorix.SAMLCommon.TElSAMLAttributeQueryElement;
import obnorix.SAMLCommon.TElSAMLAuthnRequestElement;
import obnorix.SAMLCommon.TElSAMLLogoutRequestElement;
import obnorix.SAMLCommon.TElSAMLNameIDElement;
import obnorix.SAMLCommon.TElSAMLRequestAbstractType;
import obnorix.SAMLCommon.TSBSAMLResponseStatusCodeEvent;

public class TElSAMLIdentityProvider extends TElTransportControlBase {

    protected TElCustomArtifactStorage FArtifactStorage;
    protected ArrayList FAttrList;
    protected TElSAMLIDPCustomAuthSource FAuthSource;
    protected TElHTTPServerRequestParams FCurrentRequest;
    protected TElHTTPServerResponseParams FCurrentResponse;
    protected TElSAMLIDPSession FCurrentSession;
    protected boolean FDestroySession;
    protected TSBSAMLResponseStatusCodeEvent FOnResponseStatusCode = new TSBSAMLResponseStatusCodeEvent();
    protected TElMemoryStream FResponse = new TElMemoryStream();
    protected String FSSO;
    protected String FSLS;
    protected String FARS;
    protected String FAQS;
    protected String FIDPSSOPage;
    protected String FURL;
    protected String FArtifact;
    protected String FMetadataURL;
    protected ArrayList FIdPSSOLinks;
    protected boolean FAllowIDPSSO;

    protected final void processArtifactResolveRequest(
            TElSAMLArtifactResolveElement ArtifactResolveRequest)
            throws Exception {
        if (SBDumper.Dumper != null && SBDumper.Dumper.getLevel().fpcOrdinal() != 0 &&
                ArtifactResolveRequest != null) {
            String internalObjectID = getInternalObjectID();
            String[] Msg = new String[1];
            system.fpc_initialize_array_unicodestring(Msg, 0);
            Msg[0] = "";
            system.fpc_unicodestr_concat(Msg, "Request Artifact: ", ArtifactResolveRequest.getArtifact());
            SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug,
                    internalObjectID,
                    "SAMLIDP", "SBSAMLIdentityProvider", "TElSAMLIdentityProvider",
                    "ProcessArtifactResolveRequest",
                    Msg[0]);
        }

        // An artifact cannot be resolved without storage, so this fails with an exception before
        // the session stage changes.
        if (FArtifactStorage == null) {
            throw new EElSAMLError("ArtifactStorage property is not assigned");
        }

        changeSessionStage(TSBSAMLIDPStage.idpsArtifactResolveRecv);

        TElSAMLArtifact Artifact = new TElSAMLArtifact();
        boolean Failed = false;
        try {
            byte[] ArtifactBuf = SBUtils.bytesOfString(ArtifactResolveRequest.getArtifact());
            Artifact.loadFromBuffer(ArtifactBuf);

            byte[][] BufHolder = new byte[1][];
            system.fpc_initialize_array_dynarr(BufHolder, 0);
            BufHolder[0] = ArtifactBuf;
            // Once the artifact has been parsed, its raw bytes are released. Only the parsed
            // Artifact object is used after this point.
            SBUtils.releaseArray(BufHolder);
            // Only artifacts that carry this provider's own source ID are looked up. A foreign
            // source ID gets a Requester/UnknownPrincipal response, and no Success response
            // follows.
            if (SBBufferUtils.compareContent(Artifact.getSourceID(), getSourceID())) {
                FArtifact = FArtifactStorage.get(Artifact.getMessageHandle());
            } else {
                Failed = true;
                createResponse("urn:oasis:names:tc:SAML:2.0:status:Requester",
                        "urn:oasis:names:tc:SAML:2.0:status:UnknownPrincipal");
            }
        } finally {
            // The artifact is freed even if parsing or the lookup throws. In that case no response
            // is created and the stage is not advanced.
            Object[] ArtifactHolder = new Object[]{
                    Artifact
            };
            SBUtils.freeAndNil(ArtifactHolder);
            Artifact = (TElSAMLArtifact) ArtifactHolder[0];
        }

        if (!Failed) {
            createResponse("urn:oasis:names:tc:SAML:2.0:status:Success");
            changeSessionStage(TSBSAMLIDPStage.idpsArtifactResponseSent);
        }
    }

    protected final void processAttributeQueryRequest(
            TElSAMLAttributeQueryElement AttributeQueryRequest) throws Exception {
        // The debug entry is written only when the issuer is missing, the case that ends in a 400
        // below.
        if (SBDumper.Dumper != null && SBDumper.Dumper.getLevel().fpcOrdinal() != 0 && AttributeQueryRequest.getIssuer() == null) {
            SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug,
                    getInternalObjectID(),
                    "SAMLIDP", "SBSAMLIdentityProvider", "TElSAMLIdentityProvider",
                    "ProcessAttributeQueryRequest",
                    "Request Issuer: NULL");
        }

        if (FAuthSource == null) {
            throw new EElSAMLError("AuthSource property is not assigned");
        }

        changeSessionStage(TSBSAMLIDPStage.idpsAttributeQueryRecv);


        if (AttributeQueryRequest.getIssuer() != null) {
            // Attributes can only be looked up when the subject carries a NameID. Any other
            // identifier gets a 400, with no SAML response.
            if ((AttributeQueryRequest.getSubject().getID() != null) &&
                    AttributeQueryRequest.getSubject().getID()
                            instanceof TElSAMLNameIDElement) {
                FAttrList = new ArrayList();
                boolean Failed = false;
                int FirstIndex = 0;
                int LastIndex = AttributeQueryRequest.getAttributeCount() - 1;
                int i = FirstIndex;
                if (i <= LastIndex) {
                    // The loop runs from index 0 through the last attribute. The first attribute
                    // the auth source cannot supply (a null result) stops the loop and turns the
                    // whole answer into Responder/InvalidAttrNameOrValue.
                    do {
                        TElSAMLAttributeElement Attr;
                        Attr = FAuthSource.getAttribute(((TElSAMLNameIDElement) AttributeQueryRequest.getSubject().getID()).getValue(),
                                ((TElSAMLNameIDElement) AttributeQueryRequest.getSubject().getID()).getFormat(),
                                AttributeQueryRequest.getAttribute(i));
                        if (Attr == null) {
                            Failed = true;
                            break;
                        }

                        FAttrList.add_2(Attr);
                    } while (i++ != LastIndex);
                }
                if (!Failed) {
                    createResponse("urn:oasis:names:tc:SAML:2.0:status:Success");
                } else {
                    createResponse("urn:oasis:names:tc:SAML:2.0:status:Responder"
                            , "urn:oasis:names:tc:SAML:2.0:status:InvalidAttrNameOrValue");
                }

                // The stage moves to "attribute response sent" on both success and failure,
                // because a SAML response was created either way.
                changeSessionStage(TSBSAMLIDPStage.idpsAttributeResponseSent);
            } else {
                setResponseStatus(400);
            }
        } else {
            setResponseStatus(400);
        }

    }

    protected final void processUnknownRequest() {
        setResponseStatus(400);
    }

    protected final void setResponseStatus(int Status) {
        TSBInteger LocalStatus = new TSBInteger();
        TSBBoolean LocalDestroySession = new TSBBoolean();
        TSBString LocalDetails = new TSBString();
        // A status of 400 or 500 always starts with the destroy flag set. So does any earlier
        // request that set FDestroySession. The handler may still clear the flag.
        TSBBoolean.assign(FDestroySession || (Status == 400) || (Status == 500)).fpcDeepCopy(LocalDestroySession);
        TSBInteger.assign(Status).fpcDeepCopy(LocalStatus);
        TSBString.assign("Internal error").fpcDeepCopy(LocalDetails);

        // the handler may change the status code, the details text and the destroy flag
        if (FOnResponseStatusCode.method.code != null) {
            FOnResponseStatusCode.invoke(this, LocalStatus, LocalDetails, LocalDestroySession);
        }


        String Details = TSBString.assign(LocalDetails);
        // The details text goes into the response body only when the session is being destroyed
        // and the text is not empty. Otherwise the body written so far is left unchanged.
        if (TSBBoolean.and(LocalDestroySession, (Details == null ? 0 : Details.length()) > 0)) {
            byte[] Arr = SBStrUtils.strToUTF8(Details);
            FResponse.write(Arr, 0, Arr != null ? Arr.length : 0);

            byte[][] ArrHolder = new byte[1][];
            system.fpc_initialize_array_dynarr(ArrHolder, 0);
            ArrHolder[0] = Arr;
            SBUtils.releaseArray(ArrHolder);
            String[] DetailsHolder = new String[1];
            system.fpc_initialize_array_unicodestring(DetailsHolder, 0);
            DetailsHolder[0] = Details;
            SBUtils.releaseString(DetailsHolder);
        }

        // The status code and destroy flag are taken from the handler's values, not from the
        // arguments, so the handler can override both.
        FCurrentResponse.setStatusCode(TSBInteger.assign(LocalStatus));
        FDestroySession = TSBBoolean.assign(LocalDestroySession);
    }

    /**
     * This returns the index of the first IdP SSO link whose URL equals the given URL, or -1 if
     * none matches or the list is empty. The counter e starts at -1 and is incremented before use,
     * so the first item checked is index 0.
     */
    protected final int isIdPSSOURLRequested(String URL) {
        if (SBDumper.Dumper != null && SBDumper.Dumper.getLevel().fpcOrdinal() != 0) {
            String internalObjectID = getInternalObjectID();
            String[] Msg = new String[1];
            system.fpc_initialize_array_unicodestring(Msg, 0);
            Msg[0] = "";
            system.fpc_unicodestr_concat(Msg, "URL: ", URL);
            SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug,
                    internalObjectID,
                    "SAMLIDP", "SBSAMLIdentityProvider", "TElSAMLIdentityProvider",
                    "IsIdPSSOURLRequested",
                    Msg[0]);
        }

        int FirstIndex = 0;
        int LastIndex = FIdPSSOLinks.getCount() - 1;

        int e = -1;
        if (FirstIndex <= LastIndex) {
            do {
                e++;

                if (SBStrUtils.stringEquals(URL, ((TElSAMLIdPSSOLink) FIdPSSOLinks.getItem(e)).getURL())) {
                    int Result = e;
                    if (SBDumper.Dumper != null && SBDumper.Dumper.getLevel().fpcOrdinal() != 0) {
                        String internalObjectID = getInternalObjectID();
                        String[] Msg = new String[1];
                        system.fpc_initialize_array_unicodestring(Msg, 0);
                        Msg[0] = "";
                        system.fpc_unicodestr_concat(Msg, "Result: ", SBStrUtils.intToStr(Result));
                        SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug,
                                internalObjectID,
                                "SAMLIDP", "SBSAMLIdentityProvider", "TElSAMLIdentityProvider",
                                "IsIdPSSOURLRequested",
                                Msg[0]);
                    }

                    return Result;
                }
            } while (LastIndex > e);
        }

        return -1;
    }

    protected final void processRequest(TElHTTPSServer server) throws Exception {
        int i;
        String[] InputStrings = new String[0];
        system.fpc_initialize_array_unicodestring(InputStrings, 0);

        if (SBDumper.Dumper != null && SBDumper.Dumper.getLevel().fpcOrdinal() != 0) {
            String internalObjectID = getInternalObjectID();
            String[] Msg = new String[1];
            system.fpc_initialize_array_unicodestring(Msg, 0);
            Msg[0] = "";
            system.fpc_unicodestr_concat(Msg, "FCurrentRequest URL: ", FCurrentRequest.getURL());
            SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug,
                    internalObjectID,
                    "SAMLIDP", "SBSAMLIdentityProvider", "TElSAMLIdentityProvider",
                    "ProcessRequest",
                    Msg[0]);
        }

        if (SBStrUtils.stringEquals(FMetadataURL, FCurrentRequest.getURL())) {
            supplyMetadata();
            return;
        }

        int idx = isIdPSSOURLRequested(FCurrentRequest.getURL());

        String[] ToTest = new String[1];
        system.fpc_initialize_array_unicodestring(ToTest, 0);
        ToTest[0] = "";
        system.fpc_unicodestr_concat(ToTest, FSSO, "/login");
        // The SSO "/login" URL routes to IdP-initiated SSO only when the method has ordinal 0, the
        // session stage ordinal is 0, 1, 3 or 6, and FAllowIDPSSO is set. With method ordinal 1
        // and stage 3, the same URL is handled further down as a challenge.
        if (SBStrUtils.stringEquals(ToTest[0], FCurrentRequest.getURL()) &&
                (FCurrentRequest.getMethod().fpcOrdinal() == 0) &&
                ((FCurrentSession.getStage().fpcOrdinal() == 0) ||
                        (FCurrentSession.getStage().fpcOrdinal() == 6) ||
                        (FCurrentSession.getStage().fpcOrdinal() == 3) ||
                        (FCurrentSession.getStage().fpcOrdinal() == 1)) &&
                FAllowIDPSSO) {
            processIdPSSORequest(server);
            return;
        }

        // The IdP-initiated SSO page is served only to a session in stage ordinal 6 and only for
        // method ordinal 0; any other stage or method falls through to the later routing rules.
        if ((SBStrUtils.stringEquals(FIDPSSOPage, FCurrentRequest.getURL())) &&
                (FCurrentSession.getStage().fpcOrdinal() == 6) &&
                FAllowIDPSSO &&
                (FCurrentRequest.getMethod().fpcOrdinal() == 0)) {
            sendCustomPage();
            return;
        }

        if ((idx >= 0) &&
                FAllowIDPSSO &&
                (FCurrentRequest.getMethod().fpcOrdinal() == 0) &&
                (FCurrentSession.getStage().fpcOrdinal() == 6)) {
            processIdPSSOURL(idx);
            return;
        }

        // SAML protocol messages are parsed only while the session stage ordinal is 0 or 6. In any
        // other stage, requests to these endpoints skip this block and reach the challenge or 404
        // handling below.
        if (((FCurrentSession.getStage().fpcOrdinal() == 0) ||
                (FCurrentSession.getStage().fpcOrdinal() == 6)) &&
                (SBStrUtils.stringStartsWith(FCurrentRequest.getURL(), FSSO) ||
                        SBStrUtils.stringStartsWith(FCurrentRequest.getURL(), FSLS) ||
                        SBStrUtils.stringStartsWith(FCurrentRequest.getURL(), FARS))) {
            // In stage 6, a request to the SLS endpoint for which isGoogleNoLogout holds is
            // answered with a page rather than a parsed LogoutRequest. FDestroySession is set
            // first, so the session is dropped after this response.
            if ((FCurrentSession.getStage().fpcOrdinal() == 6) &&
                    SBStrUtils.stringStartsWith(FCurrentRequest.getURL(), FSLS) &&
                    isGoogleNoLogout()) {
                changeSessionStage(TSBSAMLIDPStage.idpsLogoutRequestRecv);
                FDestroySession = true;
                sendCustomPage();
                return;
            }

            // accepted destinations: SSO, SLS and ARS endpoints
            String[] NewStrings = new String[3];
            system.fpc_initialize_array_unicodestring(NewStrings, 0);
            String[] Destinations = (String[]) system.fpc_setlength_dynarr_generic(InputStrings, NewStrings, false, true);
            String[] Joined = new String[1];
            system.fpc_initialize_array_unicodestring(Joined, 0);
            Joined[0] = "";
            system.fpc_unicodestr_concat(Joined, FURL, FSSO);
            Destinations[0] = Joined[0];
            Joined[0] = "";
            system.fpc_unicodestr_concat(Joined, FURL, FSLS);
            Destinations[1] = Joined[0];
            Joined[0] = "";
            system.fpc_unicodestr_concat(Joined, FURL, FARS);
            Destinations[2] = Joined[0];

            int[] Status = new int[]{
                    0
            };
            TElSAMLRequestAbstractType Req = loadRequest(Destinations, Status);

            if ((Req != null) && correctRequestType(Req)) {
                if (Req instanceof TElSAMLAuthnRequestElement) {
                    // The character code 63 is '?'. The path part is cut at the query string so
                    // that an AuthnRequest sent by GET with its parameters still matches FSSO
                    // exactly. The substring uses 1-based positions, so positions 1..i-1 are the
                    // characters before the '?'.
                    i = SBStrUtils.stringIndexOf(FCurrentRequest.getURL(), (char) 63);
                    String URL;
                    if (i <= 1) {
                        URL = FCurrentRequest.getURL();
                    } else {
                        URL = SBStrUtils.stringSubstring(FCurrentRequest.getURL(), 1, i - 1);
                    }


                    // An AuthnRequest is accepted only at the exact SSO path, not at a longer path
                    // that merely starts with it. This check is stricter than the prefix check
                    // used for the other request types.
                    if (!SBStrUtils.stringEquals(URL, FSSO)) {
                        setResponseStatus(400);
                        return;
                    }
                    processAuthnRequest(server, ((TElSAMLAuthnRequestElement) Req));
                    return;
                } else {
                    if (Req instanceof TElSAMLLogoutRequestElement) {
                        if (!SBStrUtils.stringStartsWith(FCurrentRequest.getURL(), FSLS)) {
                            setResponseStatus(400);
                            return;
                        }
                        processLogoutRequest(((TElSAMLLogoutRequestElement) Req));
                        return;
                    } else {
                        if (Req instanceof TElSAMLArtifactResolveElement) {
                            if (!SBStrUtils.stringStartsWith(FCurrentRequest.getURL(), FARS)) {
                                setResponseStatus(400);
                                return;
                            }
                            processArtifactResolveRequest(((TElSAMLArtifactResolveElement) Req));
                            return;
                        } else {
                            if (Req instanceof TElSAMLAttributeQueryElement) {
                                if (!SBStrUtils.stringStartsWith(FCurrentRequest.getURL(), FAQS)) {
                                    setResponseStatus(400);
                                    return;
                                }
                                processAttributeQueryRequest(((TElSAMLAttributeQueryElement) Req));
                                return;
                            } else {
                                processUnknownRequest();
                                return;
                            }
                        }
                    }
                }
            } else {
                // loadRequest may report its own HTTP status through Status[0]. If it reports none
                // (0 or less), a generic 400 is sent instead.
                if (Status[0] > 0) {
                    setResponseStatus(Status[0]);
                    return;
                } else {
                    setResponseStatus(400);
                    return;
                }
            }
        }

        String[] Tmp = new String[1];
        system.fpc_initialize_array_unicodestring(Tmp, 0);
        Tmp[0] = "";
        system.fpc_unicodestr_concat(Tmp, FSSO, "/login");
        if (SBStrUtils.stringEquals(Tmp[0], FCurrentRequest.getURL()) &&
                (FCurrentRequest.getMethod().fpcOrdinal() == 1) &&
                (FCurrentSession.getStage().fpcOrdinal() == 3)) {
            processChallenge();
            return;
        }

        // While the session is in stage ordinal 3, only the SSO endpoint is accepted as a
        // destination, and only an AuthnRequest is processed. Every other request type gets a 400.
        if ((SBStrUtils.stringStartsWith(FCurrentRequest.getURL(), FSSO)) &&
                (FCurrentSession.getStage().fpcOrdinal() == 3)) {
            String[] NewStrings = new String[1];
            system.fpc_initialize_array_unicodestring(NewStrings, 0);
            String[] Destinations = (String[]) system.fpc_setlength_dynarr_generic(InputStrings, NewStrings, false, true);
            String[] Joined = new String[1];
            system.fpc_initialize_array_unicodestring(Joined, 0);
            Joined[0] = "";
            system.fpc_unicodestr_concat(Joined, FURL, FSSO);
            Destinations[0] = Joined[0];
            int[] Status = new int[]{
                    0
            };
            TElSAMLRequestAbstractType Req = loadRequest(Destinations, Status);

            if ((Req != null) && correctRequestType(Req)) {
                if (Req instanceof TElSAMLAuthnRequestElement) {
                    i = SBStrUtils.stringIndexOf(FCurrentRequest.getURL(), (char) 63);
                    String URL;
                    if (i <= 1) {
                        URL = FCurrentRequest.getURL();
                    } else {
                        URL = SBStrUtils.stringSubstring(FCurrentRequest.getURL(), 1, i - 1);
                    }

                    if (!SBStrUtils.stringEquals(URL, FSSO)) {
                        setResponseStatus(400);
                        return;
                    }
                    processAuthnRequest(server, ((TElSAMLAuthnRequestElement) Req));
                    return;
                } else {
                    setResponseStatus(400);
                    return;
                }
            } else {
                if (Status[0] > 0) {
                    setResponseStatus(Status[0]);
                    return;
                } else {
                    setResponseStatus(400);
                    return;
                }
            }
        }

        // Any URL not matched above gets a 404 and the custom page.
        setResponseStatus(404);
        sendCustomPage();
    }
}
