package obnorix.SAMLIDP;

import obnorix.Base.ArrayList;
import obnorix.Base.SBDateUtils;
import obnorix.Base.SBDumper;
import obnorix.Base.SBStrUtils;
import obnorix.Base.SBUtils;
import obnorix.Base.TElMemoryStream;
import obnorix.Base.TElTransportControlBase;
import obnorix.Base.TElX509Certificate;
import obnorix.Base.TSBBoolean;
import obnorix.Base.TSBDumperDetailLevel;
import obnorix.HTTPServer.TElHTTPServerRequestParams;
import obnorix.SAMLCommon.EElSAMLError;
import obnorix.SAMLCommon.SBXMLSAMLCore;
import obnorix.SAMLCommon.TElSAMLArtifact;
import obnorix.SAMLCommon.TElSAMLArtifactResolveElement;
import obnorix.SAMLCommon.TElSAMLAuthnRequestElement;
import obnorix.SAMLCommon.TElSAMLBinding;
import obnorix.SAMLCommon.TElSAMLEndpoint;
import obnorix.SAMLCommon.TElSAMLLogoutRequestElement;
import obnorix.SAMLCommon.TElSAMLPOSTBinding;
import obnorix.SAMLCommon.TElSAMLRedirectBinding;
import obnorix.SAMLCommon.TElSAMLRequestAbstractType;
import obnorix.SAMLCommon.TElSAMLSOAPBinding;
import obnorix.SAMLCommon.TElSAMLSignatureHandler;
import obnorix.SAMLCommon.TSBSAMLBeforeBindingUseEvent;
import obnorix.SAMLCommon.TSBSAMLBindingMode;
import obnorix.SAMLCommon.TSBSAMLBindingXMLReceivedEvent;
import obnorix.SAMLCommon.TSBSAMLPOSTBindingMode;
import obnorix.SAMLCommon.TSBSAMLRequestReceivedEvent;
import obnorix.SAMLCommon.TSBSAMLSessionEvent;
import obnorix.XML.TElXMLDOMDocument;
import obnorix.XMLSecurity.TElXMLKeyInfoX509Data;

public class TElSAMLIdentityProvider extends TElTransportControlBase {

    protected TElHTTPServerRequestParams FCurrentRequest;
    protected TElSAMLServiceProviderInfo FCurrentSP;
    protected TElSAMLIDPSession FCurrentSession;
    protected TSBSAMLSessionEvent FOnSessionChanged = new TSBSAMLSessionEvent();
    protected TSBSAMLRequestReceivedEvent FOnRequestReceived = new TSBSAMLRequestReceivedEvent();
    protected TSBSAMLBindingXMLReceivedEvent FOnBindingXMLReceived = new TSBSAMLBindingXMLReceivedEvent();
    protected TSBSAMLBeforeBindingUseEvent FOnBeforeBindingUse = new TSBSAMLBeforeBindingUseEvent();
    protected TElMemoryStream FData = new TElMemoryStream();
    protected int FMaxIssueInstantTimeDiff;
    protected short FPreferredSingleSignOnResponseBinding;
    protected short FPreferredSingleLogoutResponseBinding;
    protected ArrayList FSPList;

    /**
     * Parses the incoming HTTP request as a SAML request, finds the sending service provider and
     * records the response endpoint and binding in the current session. Status[0] is set to 0 on
     * success paths, 400 for an unknown binding or unparsable request, and 500 when no service
     * provider can be found or artifact resolution yields nothing. When a SAML error response is
     * built through createResponse, the method returns null with Status[0] still 0, so callers
     * must check both the result and the status.
     */
    protected final TElSAMLRequestAbstractType loadRequest(String[] Destinations, int[] Status) throws Exception {
        TElSAMLRequestAbstractType Result = null;
        LoadRequestNestedVars NestedVars = new LoadRequestNestedVars();

        TSBBoolean Processed = new TSBBoolean();
        String Res = SBStrUtils.EmptyString;
        TElSAMLArtifact Artifact = null;
        byte[] ArtifactStr = null;
        short RqB;
        TElSAMLBinding RequestBinding = null;
        TElXMLDOMDocument Doc = null;
        TElSAMLAuthnRequestElement AuthnReq = null;
        TElSAMLEndpoint EP = null;
        String SessionIndex = SBStrUtils.EmptyString;
        TElXMLKeyInfoX509Data ki = null;
        TElX509Certificate Cert;
        TElMemoryStream FMS = null;
        TElSAMLRequestAbstractType R = null;
        TElSAMLRequestAbstractType SPLookupReq = null;
        ArrayList EPs = null;
        boolean Found;
        boolean Succeeded;
        long LocalDT;
        long IIDT;
        String TempStr;
        try {
            if (SBDumper.Dumper != null && SBDumper.Dumper.getLevel().fpcOrdinal() != 0) {
                SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "SAMLIDP", "SBSAMLIdentityProvider", 
                    "TElSAMLIdentityProvider", "LoadRequest", "Destinations:");
                for (int i = 0, last = (Destinations != null ? Destinations.length : 0) - 1; i <= last; i++) 
                    SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "SAMLIDP", "SBSAMLIdentityProvider", 
                        "TElSAMLIdentityProvider", "LoadRequest", Destinations[i]);
                SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "SAMLIDP", "SBSAMLIdentityProvider", 
                    "TElSAMLIdentityProvider", "LoadRequest", "FCurrentRequest URL: " + FCurrentRequest.getURL());
            }
            Status[0] = 0;
            // The binding type picks the decoder: 32 is an artifact, 16 POST, 2 SOAP and 8
            // Redirect. Any other value is answered with status 400.
            RqB = detectRequestBindingType();
            if (SBDumper.Dumper != null && SBDumper.Dumper.getLevel().fpcOrdinal() != 0)
                SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "SAMLIDP", "SBSAMLIdentityProvider", 
                    "TElSAMLIdentityProvider", "LoadRequest", "BindingType: " + SBStrUtils.intToStr(RqB));

            switch (RqB) {
                case 32	: // Artifact	
                     { 
                        RequestBinding = new TElSAMLRedirectBinding();
                        try {
                            RequestBinding.setOnXMLReceived(FOnBindingXMLReceived);
                            if (FOnBeforeBindingUse.method.code != null) 
                                FOnBeforeBindingUse.invoke(this, RequestBinding, TSBSAMLBindingMode.sbmIncomingRequest);
                            // The artifact is read from the URL query through the redirect
                            // binding, and its source ID identifies the service provider before
                            // the artifact is resolved into the actual request XML.
                            ArtifactStr = ((TElSAMLRedirectBinding)RequestBinding).loadArtifact(FCurrentRequest.getURL());
                            FCurrentSession.setRelayState(((TElSAMLRedirectBinding)RequestBinding).getRelayState());
                            Artifact = new TElSAMLArtifact();
                            try {
                                Artifact.loadFromBuffer(ArtifactStr);
                                FCurrentSP = findSPBySourceID(Artifact.getSourceID());
                                FCurrentSession.setLastSP(FCurrentSP);
                                // An artifact from an unknown source is rejected with 500 before
                                // any resolution is attempted, so resolveArtifact is only called
                                // for known providers.
                                if (FCurrentSP == null) {
                                    Status[0] = 500;
                                    return Result;
                                }
                            } finally {
                                SBUtils.freeAndNil(new Object[] { Artifact });
                                Artifact = null;
                            }
                        } finally {
                            SBUtils.freeAndNil(new Object[] { RequestBinding });
                            RequestBinding = null;
                        }
                        TempStr = SBUtils.stringOfBytes(ArtifactStr);
                        Res = resolveArtifact(TempStr);
                        // An empty resolution result means the artifact could not be exchanged for
                        // a request; this returns 500 without building a SAML error response.
                        if ((Res == null ? 0 : Res.length()) == 0) {
                            Status[0] = 500;
                            return Result;
                        }
                        SBUtils.releaseString(new String[] { TempStr });
                        SBUtils.releaseArray(new byte[][] { ArtifactStr });
                    } 
					break;
										
                case 16	: // POST
                     { 
                        RequestBinding = new TElSAMLPOSTBinding();
                        try {
                            RequestBinding.setOnXMLReceived(FOnBindingXMLReceived);
                            ((TElSAMLPOSTBinding)RequestBinding).setMode(TSBSAMLPOSTBindingMode.spmServer);
                            if (FOnBeforeBindingUse.method.code != null) 
                                FOnBeforeBindingUse.invoke(this, RequestBinding, TSBSAMLBindingMode.sbmIncomingRequest);
                            TempStr = SBXMLSAMLCore.streamToStr(FData);
                            Res = RequestBinding.loadRequest(TempStr);
                            SBUtils.releaseString(new String[] { TempStr });
                            FCurrentSession.setRelayState(((TElSAMLPOSTBinding)RequestBinding).getRelayState());
                        } finally {
                            SBUtils.freeAndNil(new Object[] { RequestBinding });
                            RequestBinding = null;
                        }
                    } 
					break;
										
                // SOAP carries no relay state, so unlike the other bindings the session's relay
                // state is left unchanged.
                case 2	: // SOAP
                     { 
                        RequestBinding = new TElSAMLSOAPBinding();
                        try {
                            RequestBinding.setOnXMLReceived(FOnBindingXMLReceived);
                            if (FOnBeforeBindingUse.method.code != null) 
                                FOnBeforeBindingUse.invoke(this, RequestBinding, TSBSAMLBindingMode.sbmIncomingRequest);
                            TempStr = SBXMLSAMLCore.streamToStr(FData);
                            Res = RequestBinding.loadRequest(TempStr);
                            SBUtils.releaseString(new String[] { TempStr });
                        } finally {
                            SBUtils.freeAndNil(new Object[] { RequestBinding });
                            RequestBinding = null;
                        }
                    } 
					break;
										
                case 8	: // Redirect
                     { 
                        RequestBinding = new TElSAMLRedirectBinding();
                        try {
                            RequestBinding.setOnXMLReceived(FOnBindingXMLReceived);
                            if (FOnBeforeBindingUse.method.code != null) 
                                FOnBeforeBindingUse.invoke(this, RequestBinding, TSBSAMLBindingMode.sbmIncomingRequest);
                            Res = ((TElSAMLRedirectBinding)RequestBinding).loadRequest(FCurrentRequest.getURL());
                            FCurrentSession.setRelayState(((TElSAMLRedirectBinding)RequestBinding).getRelayState());
                        } finally {
                            SBUtils.freeAndNil(new Object[] { RequestBinding });
                            RequestBinding = null;
                        }
                    } 
					break;
										
                default	:
                     { 
                        Status[0] = 400;
                        return Result;}
				
            }
            if (SBDumper.Dumper != null && SBDumper.Dumper.getLevel().fpcOrdinal() != 0) 
                SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "SAMLIDP", "SBSAMLIdentityProvider", 
                    "TElSAMLIdentityProvider", "LoadRequest", "Res: " + Res);
            Doc = new TElXMLDOMDocument();
            try {
                FMS = new TElMemoryStream();
                try {
                    TempStr = Res;
                    ArtifactStr = SBUtils.bytesOfString(TempStr);
                    FMS.write(ArtifactStr, 0, ArtifactStr != null ? ArtifactStr.length : 0);
                    FMS.setPosition(0L);
                    SBUtils.releaseArray(new byte[][] { ArtifactStr });
                    // The decoded request text is converted to bytes and rewound to position 0 in
                    // a memory stream, because the DOM document loads only from a stream.
                    Doc.loadFromStream(FMS);
                } finally {
                    SBUtils.freeAndNil(new Object[] { FMS });
                    FMS = null;
                }
                R = TElSAMLRequestAbstractType.getInstance(Doc);
                // A document whose root is not a recognized request type yields no instance and is
                // answered with 400.
                if (R == null) {
                    Status[0] = 400;
                    return Result;
                }
                // the request object is released unless every check below passes
                Succeeded = false;
                try {
                    FCurrentSession.setRequest(R);
                    SessionIndex = SBXMLSAMLCore.generateID(32);
                    if (SBDumper.Dumper != null && SBDumper.Dumper.getLevel().fpcOrdinal() != 0) 
                        SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "SAMLIDP", "SBSAMLIdentityProvider", 
                            "TElSAMLIdentityProvider", "LoadRequest", "SessionIndex: " + SessionIndex);
                    // For the artifact binding FCurrentSP was already set from the artifact source
                    // ID, so this lookup runs only for POST, SOAP and Redirect. A second request
                    // object is parsed here because the signature handler on R needs the service
                    // provider's signing certificate before R itself can be loaded.
                    if (FCurrentSP == null) {
                        SPLookupReq = TElSAMLRequestAbstractType.getInstance(Doc);
                        try {
                            SPLookupReq.loadFromXML(Doc.getDocumentElement());
                            if (SPLookupReq.getIssuer() != null) 
                                for (int i = 0, last = FSPList.getCount() - 1; i <= last; i++) {
                                    if (SBStrUtils.stringEquals(SPLookupReq.getIssuer().getValue(), ((TElSAMLServiceProviderInfo)FSPList.getItem(i)).getEntityID()) || 
                                        compareURLs(SPLookupReq.getIssuer().getValue(), ((TElSAMLServiceProviderInfo)FSPList.getItem(i)).getEntityID()) || 
                                        compareURLs(SPLookupReq.getIssuer().getValue(), ((TElSAMLServiceProviderInfo)FSPList.getItem(i)).getSPNameQualifier())) {
                                        FCurrentSP = ((TElSAMLServiceProviderInfo)FSPList.getItem(i));
                                        FCurrentSession.setLastSP(FCurrentSP);
                                        FCurrentSession.setSessionIndex(SessionIndex);
                                        FCurrentSession.addServiceProvider(SessionIndex, FCurrentSP);
                                        break;
                                    }
                                }
                            if ((FCurrentSP == null) && (SPLookupReq instanceof TElSAMLAuthnRequestElement)) {
                                TempStr = ((TElSAMLAuthnRequestElement)SPLookupReq).getAssertionConsumerServiceURL();
                                if ((TempStr == null ? 0 : TempStr.length()) > 0) {
                                    for (int i = 0, last = FSPList.getCount() - 1; i <= last; i++) {
                                        for (int j = 0, lastEP = ((TElSAMLServiceProviderInfo)FSPList.getItem(i)).getAssertionConsumerServiceCount() - 1; j <= lastEP; j++) {
                                            if (SBStrUtils.stringEquals(((TElSAMLAuthnRequestElement)SPLookupReq).getAssertionConsumerServiceURL(), ((TElSAMLServiceProviderInfo)FSPList.getItem(i)).getAssertionConsumerServices(j).getLocation())) {
                                                FCurrentSP = ((TElSAMLServiceProviderInfo)FSPList.getItem(i));
                                                FCurrentSession.setLastSP(FCurrentSP);
                                                FCurrentSession.setSessionIndex(SessionIndex);
                                                FCurrentSession.addServiceProvider(SessionIndex, FCurrentSP);
                                                // This break leaves only the inner endpoint loop;
                                                // the outer loop keeps scanning later providers, so
                                                // if several providers list the same location, the
                                                // last one matched becomes FCurrentSP.
                                                break;
                                            }
                                        }
                                    }
                                }
                            }
                            if ((FCurrentSP == null) && SPLookupReq.getSigned() && (SPLookupReq.getSignature().getKeyInfo().getCount() > 0)) {
                                for (int j = 0, lastKey = SPLookupReq.getSignature().getKeyInfo().getCount() - 1; j <= lastKey; j++) {
                                    // Every key info item is cast to TElXMLKeyInfoX509Data, so a
                                    // key info of any other kind raises a class cast exception,
                                    // which is rethrown to the caller.
                                    ki = (TElXMLKeyInfoX509Data)SPLookupReq.getSignature().getKeyInfo().getItem(j);
                                    Cert = ki.getCertificate();
                                    if (Cert != null) 
                                        for (int i = 0, last = FSPList.getCount() - 1; i <= last; i++) {
                                            if (Cert.equals(((TElSAMLServiceProviderInfo)FSPList.getItem(i)).getSigningCertificate())) {
                                                FCurrentSP = ((TElSAMLServiceProviderInfo)FSPList.getItem(i));
                                                FCurrentSession.setLastSP(FCurrentSP);
                                                FCurrentSession.setSessionIndex(SessionIndex);
                                                FCurrentSession.addServiceProvider(SessionIndex, FCurrentSP);
                                                // This break leaves only the provider loop; later
                                                // key info items are still checked and can replace
                                                // FCurrentSP with another provider.
                                                break;
                                            }
                                        }
                                }
                            }
                            if (FCurrentSP == null) {
                                Status[0] = 500;
                                return Result;
                            }
                        } finally {
                            SBUtils.freeAndNil(new Object[] { SPLookupReq });
                            SPLookupReq = null;
                        }
                    }
                    // The handler must be attached before loadFromXML so that the signature is
                    // checked against the matched provider's signing certificate, with references
                    // validated, while the request is loaded.
                    R.setHandler( new TElSAMLSignatureHandler());
                    ((TElSAMLSignatureHandler)R.getHandler()).setCertificate(FCurrentSP.getSigningCertificate());
                    ((TElSAMLSignatureHandler)R.getHandler()).setValidateReferences(true);
                    R.loadFromXML(Doc.getDocumentElement());
                    // Only SAML version 2.0 is accepted; any other version is answered with a
                    // VersionMismatch error response.
                    if (!SBStrUtils.stringEquals(R.getVersion(), "2.0")) {
                        createResponse("urn:oasis:names:tc:SAML:2.0:status:Responder", "urn:oasis:names:tc:SAML:2.0:status:VersionMismatch");
                        return Result;
                    }
                    LocalDT = SBDateUtils.dateTimeToUnixTime(SBXMLSAMLCore.currentDateTime());
                    IIDT = SBDateUtils.dateTimeToUnixTime(R.getIssueInstant());
                    // The absolute difference in seconds between local time and IssueInstant is
                    // taken, so requests issued too far in the past or in the future are both
                    // refused. For example, with a limit of 300, an IssueInstant 301 seconds ahead
                    // or behind is denied, while 300 is accepted.
                    if (LocalDT - IIDT < 0)
                        IIDT = IIDT - LocalDT;
                    else
                        IIDT = LocalDT - IIDT;
                    if (FMaxIssueInstantTimeDiff < IIDT) {
                        createResponse("urn:oasis:names:tc:SAML:2.0:status:Responder", "urn:oasis:names:tc:SAML:2.0:status:RequestDenied");
                        return Result;
                    }
                    if (SBDumper.Dumper != null && SBDumper.Dumper.getLevel().fpcOrdinal() != 0)
                        SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "SAMLIDP", "SBSAMLIdentityProvider", 
                            "TElSAMLIdentityProvider", "LoadRequest", "Result Destination: " + R.getDestination());
                    // a request without a destination is accepted, otherwise it must match one of the given destinations
                    TempStr = R.getDestination();
                    // A request without a Destination is accepted; otherwise the Destination must
                    // exactly equal one of the given Destinations, and a null or empty array
                    // rejects every request that has one.
                    Found = (TempStr == null ? 0 : TempStr.length()) == 0;
                    if (!Found) {
                        for (int i = 0, last = (Destinations != null ? Destinations.length : 0) - 1; i <= last; i++) {
                            if (SBStrUtils.stringEquals(R.getDestination(), Destinations[i])) {
                                Found = true;
                                break;
                            }
                        }
                    }
                    if (!Found) {
                        createResponse("urn:oasis:names:tc:SAML:2.0:status:Responder", "urn:oasis:names:tc:SAML:2.0:status:RequestDenied");
                        return Result;
                    }
                    // Processed starts as true, so a request is accepted when no OnRequestReceived
                    // handler is assigned; the handler denies it by setting Processed to false.
                    TSBBoolean.assign(true).fpcDeepCopy(Processed);
                    if (FOnRequestReceived.method.code != null) FOnRequestReceived.invoke(this, R, Processed);
                    if (TSBBoolean.not(Processed)) {
                        createResponse("urn:oasis:names:tc:SAML:2.0:status:Responder", "urn:oasis:names:tc:SAML:2.0:status:RequestDenied");
                        return Result;
                    }
                    if (SBDumper.Dumper != null && SBDumper.Dumper.getLevel().fpcOrdinal() != 0)
                        SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "SAMLIDP", "SBSAMLIdentityProvider", 
                            "TElSAMLIdentityProvider", "LoadRequest", "Result Class: " + R.getClass().getName());
                    if (R instanceof TElSAMLAuthnRequestElement) {
                        AuthnReq = (TElSAMLAuthnRequestElement)R;
                        // A negative AssertionConsumerServiceIndex means the request gave no
                        // index. The endpoint then comes from the request's URL when one is given;
                        // otherwise the provider's default endpoint is used, then one with the
                        // preferred binding, then the first listed.
                        if (AuthnReq.getAssertionConsumerServiceIndex() < 0) {
                            TempStr = AuthnReq.getAssertionConsumerServiceURL();
                            if ((TempStr == null ? 0 : TempStr.length()) <= 0) {
                                EP = FCurrentSP.findDefaultAssertionConsumerServiceEP();
                                if (EP == null) {
                                    EP = FCurrentSP.findAssertionConsumerServiceEP(FPreferredSingleSignOnResponseBinding);
                                    if (EP == null) {
                                        // The first endpoint is used only when the provider has at
                                        // least one; with none registered, no response can be sent
                                        // and an exception is thrown instead of an error response.
                                        if (FCurrentSP.getAssertionConsumerServiceCount() <= 0)
                                            throw new EElSAMLError("Can't find endpoint to send response to");
                                        EP = FCurrentSP.getAssertionConsumerServices(0);
                                    }
                                }
                                FCurrentSession.setBinding(EP.getBinding());
                                FCurrentSession.setResponseLocation(EP.getLocation());
                            }
                             else {
                                EPs = FCurrentSP.findAssertionConsumerServiceEP(AuthnReq.getAssertionConsumerServiceURL());
                                try {
                                    // Exactly one endpoint at the requested URL is used directly,
                                    // and a ProtocolBinding in the request overrides that
                                    // endpoint's binding. No match gives AuthnFailed. Several
                                    // matches are narrowed by the requested binding first, then by
                                    // the preferred single sign-on binding.
                                    if (EPs.getCount() == 1) {
                                        EP = ((TElSAMLEndpoint)EPs.getItem(0));
                                        FCurrentSession.setBinding(EP.getBinding());
                                        FCurrentSession.setResponseLocation(EP.getLocation());
                                        TempStr = AuthnReq.getProtocolBinding();
                                        if ((TempStr == null ? 0 : TempStr.length()) > 0)
                                            FCurrentSession.setBinding(TElSAMLBinding.strToBinding(AuthnReq.getProtocolBinding()));

                                    } else if (EPs.getCount() <= 1) {
                                        createResponse("urn:oasis:names:tc:SAML:2.0:status:Requester", "urn:oasis:names:tc:SAML:2.0:status:AuthnFailed");
                                        return Result;
                                    } else {
                                        EP = null;
                                        TempStr = AuthnReq.getProtocolBinding();
                                        if ((TempStr == null ? 0 : TempStr.length()) > 0)
                                            EP = findEPByBinding(NestedVars, EPs, TElSAMLBinding.strToBinding(AuthnReq.getProtocolBinding()));
                                        if (EP == null)
                                            EP = findEPByBinding(NestedVars, EPs, FPreferredSingleSignOnResponseBinding);
                                        if (EP != null) {
                                            FCurrentSession.setBinding(EP.getBinding());
                                            FCurrentSession.setResponseLocation(EP.getLocation());
                                        } else {
                                            createResponse("urn:oasis:names:tc:SAML:2.0:status:Responder", "urn:oasis:names:tc:SAML:2.0:status:UnsupportedBinding");
                                            return Result;
                                        }
                                    }
                                } finally {
                                    SBUtils.freeAndNil(new Object[] { EPs });
                                    EPs = null;
                                }
                            }
                        }
                         else {
                            // An explicit index must name an existing endpoint; an unknown index
                            // is answered with AuthnFailed rather than falling back to a default
                            // endpoint.
                            EP = FCurrentSP.findAssertionConsumerServiceEP(AuthnReq.getAssertionConsumerServiceIndex());
                            if (EP == null) {
                                createResponse("urn:oasis:names:tc:SAML:2.0:status:Requester", "urn:oasis:names:tc:SAML:2.0:status:AuthnFailed");
                                return Result;
                            }
                            FCurrentSession.setBinding(EP.getBinding());
                            FCurrentSession.setResponseLocation(EP.getLocation());
                        }
                         
                    } else if (R instanceof TElSAMLLogoutRequestElement) {
                        // Logout responses go to the endpoint with the preferred logout binding,
                        // or else to the first logout endpoint registered; a provider with none
                        // causes an exception.
                        EP = FCurrentSP.findSingleLogoutServiceEP(FPreferredSingleLogoutResponseBinding);
                        if (EP == null) {
                            if (FCurrentSP.getSingleLogoutServiceCount() <= 0)
                                throw new EElSAMLError("Can't find endpoint to send response to");
                            EP = FCurrentSP.getSingleLogoutServices(0);
                        }
                        FCurrentSession.setBinding(EP.getBinding());
                        FCurrentSession.setResponseLocation(EP.getLocation());
                    } else if (R instanceof TElSAMLArtifactResolveElement) {
                        // artifact resolution is answered over SOAP
                        FCurrentSession.setBinding((short) 2);
                        FCurrentSession.setResponseLocation(SBStrUtils.EmptyString);
                    }
                    // The session-changed event fires only after the response binding and location
                    // are set, so handlers see the final routing for this request.
                    if (FOnSessionChanged.method.code != null) 
                        FOnSessionChanged.invoke(this, FCurrentSession);
                    Succeeded = true;
                } finally {
                    if (!Succeeded) {
                        SBUtils.freeAndNil(new Object[] { R });
                        R = null;
                    }
                }
                Result = R;
            } finally {
                SBUtils.freeAndNil(new Object[] { Doc });
                Doc = null;
            }
            return Result;}
        catch (Throwable caughtException) {
            throw rethrow$(caughtException);}
        
    }

}
