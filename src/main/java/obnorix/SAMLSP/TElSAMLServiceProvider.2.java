package obnorix.SAMLSP;

import org.freepascal.rtl.system;

import obnorix.Base.ArrayList;
import obnorix.Base.SBStrUtils;
import obnorix.Base.SBUtils;
import obnorix.Base.TElFileStream;
import obnorix.Base.TElMemoryStream;
import obnorix.Base.TElStream;
import obnorix.Base.TElStringList;
import obnorix.Base.TElTransportControlBase;
import obnorix.Base.TElX509Certificate;
import obnorix.Base.TSBBoolean;
import obnorix.HTTPClient.TElHTTPSClient;
import obnorix.HTTPServer.TElHTTPSServer;
import obnorix.SAMLCommon.SBXMLSAMLCore;
import obnorix.SAMLCommon.TElSAMLArtifactResolutionServiceElement;
import obnorix.SAMLCommon.TElSAMLAssertionConsumerServiceElement;
import obnorix.SAMLCommon.TElSAMLBinding;
import obnorix.SAMLCommon.TElSAMLEndpointType;
import obnorix.SAMLCommon.TElSAMLEntityDescriptorElement;
import obnorix.SAMLCommon.TElSAMLKeyDescriptorElement;
import obnorix.SAMLCommon.TElSAMLMetadata;
import obnorix.SAMLCommon.TElSAMLSPSSODescriptorElement;
import obnorix.SAMLCommon.TElSAMLSignatureHandler;
import obnorix.SAMLCommon.TElSAMLSingleLogoutServiceElement;
import obnorix.SAMLCommon.TSBSAMLBeforeHTTPSClientUseEvent;
import obnorix.SAMLCommon.TSBSAMLKeyUse;
import obnorix.SAMLCommon.TSBSAMLMetadataPreparedEvent;

/**
 * Service provider component. It builds its own SP metadata, loads IdP metadata from a file or
 * URL, and owns the HTTPS server, buffers, lists and certificates that Destroy releases.
 */
public class TElSAMLServiceProvider extends TElTransportControlBase
{
    protected TElX509Certificate FEncryptionCertificate;
    protected TElX509Certificate FIDPEncryptionCertificate;
    protected TElX509Certificate FIDPMetaSigningCertificate;
    protected TElX509Certificate FIDPSigningCertificate;
    protected TElX509Certificate FMetaSigningCertificate;
    protected TElSAMLMetadata FMetadata;
    protected TElX509Certificate FSigningCertificate;
    protected TSBSAMLBeforeHTTPSClientUseEvent FOnBeforeHTTPSClientUse = new TSBSAMLBeforeHTTPSClientUseEvent();
    protected TSBSAMLMetadataPreparedEvent FOnMetadataPrepared = new TSBSAMLMetadataPreparedEvent();
    protected TElMemoryStream FData = new TElMemoryStream();
    protected TElMemoryStream FResponse = new TElMemoryStream();
    protected TElHTTPSServer FHTTPSServer;
    protected TElStringList FProtectedResources;
    protected ArrayList FIDPSingleSignOnServices;
    protected ArrayList FIDPSingleLogoutServices;
    protected ArrayList FIDPArtifactResolutionServices;
    protected ArrayList FIDPAttributeQueryServices;
    protected String FACS;
    protected String FSLS;
    protected String FARS;
    protected String FLogoutPage;
    protected String FMetadataURL;
    protected byte[] FIDPSourceID;
    protected String FArtifact;
    protected byte[] FSourceID;
    protected String FRequestedPath;
    protected String FURL;
    protected String FSessionCookieName;
    protected String FSAMLSessionCookieName;
    protected TElStringList FIDPNameIDFormats;
    protected String FIDPPreferredNameIDFormat;
    protected short FPreferredIDPToSPBinding;
    protected short FSLSBindings;
    protected short FACSBindings;
    protected String FRequireAuthnContextClass;
    protected boolean FSignMetadata;
    protected boolean FSignAuthnRequests;
    protected boolean FWantAssertionsSigned;
    protected boolean FOwnMetadata;
    protected boolean FOwnLists;
    protected boolean FUseZeroIndexForDefaultServices;

    @Override
    public void Destroy()
    {
        {
            Object holder[] = new Object[]{FHTTPSServer};
            SBUtils.freeAndNil(holder);
            FHTTPSServer = (TElHTTPSServer) holder[0];
        }
        {
            Object holder[] = new Object[]{FData};
            SBUtils.freeAndNil(holder);
            FData = (TElMemoryStream) holder[0];
        }
        {
            Object holder[] = new Object[]{FResponse};
            SBUtils.freeAndNil(holder);
            FResponse = (TElMemoryStream) holder[0];
        }
        {
            Object holder[] = new Object[]{FProtectedResources};
            SBUtils.freeAndNil(holder);
            FProtectedResources = (TElStringList) holder[0];
        }
        {
            Object holder[] = new Object[]{FIDPNameIDFormats};
            SBUtils.freeAndNil(holder);
            FIDPNameIDFormats = (TElStringList) holder[0];
        }
        // Metadata is freed only when FOwnMetadata is set. That is true for metadata loaded by
        // loadIDPMetadata and false for metadata passed in through setMetadata, which stays the
        // caller's to free.
        if (FMetadata != null && FOwnMetadata)
        {
            Object holder[] = new Object[]{FMetadata};
            SBUtils.freeAndNil(holder);
            FMetadata = (TElSAMLMetadata) holder[0];
        }

        // Each string field goes through a one-element holder so that releaseString can write the
        // released value back into the field.
        String urlRef[] = new String[1];
        system.fpc_initialize_array_unicodestring(urlRef, 0);
        urlRef[0] = FURL;
        SBUtils.releaseString(urlRef);
        FURL = urlRef[0];
        String acsRef[] = new String[1];
        system.fpc_initialize_array_unicodestring(acsRef, 0);
        acsRef[0] = FACS;
        SBUtils.releaseString(acsRef);
        FACS = acsRef[0];
        String slsRef[] = new String[1];
        system.fpc_initialize_array_unicodestring(slsRef, 0);
        slsRef[0] = FSLS;
        SBUtils.releaseString(slsRef);
        FSLS = slsRef[0];
        String arsRef[] = new String[1];
        system.fpc_initialize_array_unicodestring(arsRef, 0);
        arsRef[0] = FARS;
        SBUtils.releaseString(arsRef);
        FARS = arsRef[0];
        String logoutPageRef[] = new String[1];
        system.fpc_initialize_array_unicodestring(logoutPageRef, 0);
        logoutPageRef[0] = FLogoutPage;
        SBUtils.releaseString(logoutPageRef);
        FLogoutPage = logoutPageRef[0];
        String sessionCookieNameRef[] = new String[1];
        system.fpc_initialize_array_unicodestring(sessionCookieNameRef, 0);
        sessionCookieNameRef[0] = FSessionCookieName;
        SBUtils.releaseString(sessionCookieNameRef);
        FSessionCookieName = sessionCookieNameRef[0];
        String samlSessionCookieNameRef[] = new String[1];
        system.fpc_initialize_array_unicodestring(samlSessionCookieNameRef, 0);
        samlSessionCookieNameRef[0] = FSAMLSessionCookieName;
        SBUtils.releaseString(samlSessionCookieNameRef);
        FSAMLSessionCookieName = samlSessionCookieNameRef[0];
        String authnContextClassRef[] = new String[1];
        system.fpc_initialize_array_unicodestring(authnContextClassRef, 0);
        authnContextClassRef[0] = FRequireAuthnContextClass;
        SBUtils.releaseString(authnContextClassRef);
        FRequireAuthnContextClass = authnContextClassRef[0];
        String artifactRef[] = new String[1];
        system.fpc_initialize_array_unicodestring(artifactRef, 0);
        artifactRef[0] = FArtifact;
        SBUtils.releaseString(artifactRef);
        FArtifact = artifactRef[0];
        String nameIDFormatRef[] = new String[1];
        system.fpc_initialize_array_unicodestring(nameIDFormatRef, 0);
        nameIDFormatRef[0] = FIDPPreferredNameIDFormat;
        SBUtils.releaseString(nameIDFormatRef);
        FIDPPreferredNameIDFormat = nameIDFormatRef[0];
        String requestedPathRef[] = new String[1];
        system.fpc_initialize_array_unicodestring(requestedPathRef, 0);
        requestedPathRef[0] = FRequestedPath;
        SBUtils.releaseString(requestedPathRef);
        FRequestedPath = requestedPathRef[0];
        // The source ID byte arrays are released the same way, through a holder, so the field
        // receives the value releaseArray leaves behind.
        byte idpSourceIDRef[][] = new byte[1][];
        system.fpc_initialize_array_dynarr(idpSourceIDRef, 0);
        idpSourceIDRef[0] = FIDPSourceID;
        SBUtils.releaseArray(idpSourceIDRef);
        FIDPSourceID = idpSourceIDRef[0];
        byte sourceIDRef[][] = new byte[1][];
        system.fpc_initialize_array_dynarr(sourceIDRef, 0);
        sourceIDRef[0] = FSourceID;
        SBUtils.releaseArray(sourceIDRef);
        FSourceID = sourceIDRef[0];
        // When the component owns the list contents, freeList frees the elements first. The
        // containers themselves are freed next in every case, so this step must stay before the
        // freeAndNil calls below.
        if (FOwnLists)
        {
            SBXMLSAMLCore.freeList(FIDPSingleSignOnServices);
            SBXMLSAMLCore.freeList(FIDPSingleLogoutServices);
            SBXMLSAMLCore.freeList(FIDPArtifactResolutionServices);
            SBXMLSAMLCore.freeList(FIDPAttributeQueryServices);
        }
        {
            Object holder[] = new Object[]{FIDPSingleSignOnServices};
            SBUtils.freeAndNil(holder);
            FIDPSingleSignOnServices = (ArrayList) holder[0];
        }
        {
            Object holder[] = new Object[]{FIDPSingleLogoutServices};
            SBUtils.freeAndNil(holder);
            FIDPSingleLogoutServices = (ArrayList) holder[0];
        }
        {
            Object holder[] = new Object[]{FIDPArtifactResolutionServices};
            SBUtils.freeAndNil(holder);
            FIDPArtifactResolutionServices = (ArrayList) holder[0];
        }
        {
            Object holder[] = new Object[]{FIDPAttributeQueryServices};
            SBUtils.freeAndNil(holder);
            FIDPAttributeQueryServices = (ArrayList) holder[0];
        }
        {
            Object holder[] = new Object[]{FIDPSigningCertificate};
            SBUtils.freeAndNil(holder);
            FIDPSigningCertificate = (TElX509Certificate) holder[0];
        }
        {
            Object holder[] = new Object[]{FIDPEncryptionCertificate};
            SBUtils.freeAndNil(holder);
            FIDPEncryptionCertificate = (TElX509Certificate) holder[0];
        }
        {
            Object holder[] = new Object[]{FIDPMetaSigningCertificate};
            SBUtils.freeAndNil(holder);
            FIDPMetaSigningCertificate = (TElX509Certificate) holder[0];
        }
        {
            Object holder[] = new Object[]{FSigningCertificate};
            SBUtils.freeAndNil(holder);
            FSigningCertificate = (TElX509Certificate) holder[0];
        }
        {
            Object holder[] = new Object[]{FEncryptionCertificate};
            SBUtils.freeAndNil(holder);
            FEncryptionCertificate = (TElX509Certificate) holder[0];
        }
        {
            Object holder[] = new Object[]{FMetaSigningCertificate};
            SBUtils.freeAndNil(holder);
            FMetaSigningCertificate = (TElX509Certificate) holder[0];
        }
        // The inherited teardown runs last, after every field of this class has been released.
        super.Destroy();
    }

    /**
     * Replaces the metadata with an object the caller keeps ownership of, then reconfigures the
     * provider from it.
     */
    public final void setMetadata(TElSAMLMetadata newValue)
    {
        // A previously loaded, owned metadata object is freed before the reference is overwritten.
        // An object supplied by the caller is left alone.
        if (FMetadata != null && FOwnMetadata)
        {
            Object holder[] = new Object[]{FMetadata};
            SBUtils.freeAndNil(holder);
            FMetadata = (TElSAMLMetadata) holder[0];
        }

        FMetadata = newValue;
        // The new object is marked as not owned, so neither Destroy nor a later setMetadata will
        // free it.
        FOwnMetadata = false;
        configureFromMetadata();
    }

    public final void setIDPSourceID(byte[] newValue)
    {
        // Keeps its own copy, so later changes to the caller's array do not affect the stored IdP
        // source ID.
        FIDPSourceID = SBStrUtils.sbCopy(newValue);
    }

    @Override
    public boolean getActive()
    {
        // Activity is taken entirely from the embedded HTTPS server, so FHTTPSServer must be
        // assigned before this is called.
        return FHTTPSServer.getActive();
    }

    /**
     * Loads IdP metadata from a path or an http/https URL and configures the provider from it.
     */
    public final void loadIDPMetadata(String Location)
    {
        boolean Unsafe;
        String Location1 = SBStrUtils.stringToLower(Location);
        // remote locations are downloaded over HTTP(S), anything else is read as a local file
        Unsafe =  (SBStrUtils.stringStartsWith(Location1, "http://") ||  SBStrUtils.stringStartsWith(Location1, "https://"));

        TElStream Src = null;
        if (!Unsafe)
        {
            Src = new TElFileStream(Location, "r", false);
        }
        else
        {
            TElHTTPSClient client;
            client = new TElHTTPSClient();
            try
            {
                // The handler, when one is assigned, can adjust the client before any request is
                // sent.
                if (((TSBSAMLBeforeHTTPSClientUseEvent) FOnBeforeHTTPSClientUse).method.code != null)
                {
                    ((TSBSAMLBeforeHTTPSClientUseEvent) FOnBeforeHTTPSClientUse).invoke(this, client);
                }

                Src = new TElMemoryStream();
                client.setOutputStream(Src);
                // Any status other than 200 raises EElSAMLSPError. A redirect such as 302 is
                // rejected too, with the text "Failed to download metadata: 302".
                int status = client.get(Location);
                if (status != 200)
                {
                    String messageRef[] = new String[1];
                    system.fpc_initialize_array_unicodestring(messageRef, 0);
                    messageRef[0] = "";
                    system.fpc_unicodestr_concat(messageRef, "Failed to download metadata: ", SBStrUtils.intToStr(status));
                    String s = messageRef[0];
                    throw new EElSAMLSPError(s);
                }
            }
            finally
            {
                {
                    // The client is freed whether the download succeeded or threw. The downloaded
                    // bytes stay in Src.
                    Object holder[] = new Object[]{client};
                    SBUtils.freeAndNil(holder);
                    client = (TElHTTPSClient) holder[0];
                }
            }
        }

        {
            String lowerRef[] = new String[1];
            system.fpc_initialize_array_unicodestring(lowerRef, 0);
            lowerRef[0] = Location1;
            SBUtils.releaseString(lowerRef);
            Location1 = lowerRef[0];
        }
        // Src is rewound because the download leaves the memory stream positioned at its end.
        Src.setPosition(0);
        FMetadata = new TElSAMLMetadata(true);
        try
        {
            // When an IdP metadata signing certificate is set, a signature handler holding it is
            // attached before parsing, so loadFromStream processes the signature with that
            // certificate.
            if (FIDPMetaSigningCertificate != null)
            {
                FMetadata.setHandler(new TElSAMLSignatureHandler());
                ((TElSAMLSignatureHandler) FMetadata.getHandler()).setCertificate(FIDPMetaSigningCertificate);
            }

            FMetadata.loadFromStream(Src);
            configureFromMetadata();
            // Ownership is recorded only after both parsing and configuration succeed.
            FOwnMetadata = true;
        }
        catch (Throwable e)
        {
            // On any failure, the half-built metadata is freed and the exception rethrown. The
            // finally block frees Src on that path as well.
            try
            {
                Object holder[] = new Object[]{FMetadata};
                SBUtils.freeAndNil(holder);
                FMetadata = (TElSAMLMetadata) holder[0];
                throw e;
            }
            finally
            {
                Object holder[] = new Object[]{Src};
                SBUtils.freeAndNil(holder);
                Src = (TElStream) holder[0];
            }
        }

        {
            // Success path: the source stream is no longer needed once the metadata has been
            // parsed.
            Object holder[] = new Object[]{Src};
            SBUtils.freeAndNil(holder);
            Src = (TElStream) holder[0];
        }
    }

    /**
     * Builds this SP's metadata and writes it to Dest. Returns false, and writes nothing, when the
     * OnMetadataPrepared handler sets Cancel.
     */
    public final boolean saveMetadata(TElStream Dest)
    {
        TSBBoolean Cancel = new TSBBoolean();
        TElSAMLMetadata metadata = new TElSAMLMetadata(true);
        try
        {
            TElSAMLSPSSODescriptorElement spsso = new TElSAMLSPSSODescriptorElement();
            // The AuthnRequestsSigned and WantAssertionsSigned attributes are emitted only when
            // their flag is true. A false flag leaves the attribute out instead of writing false.
            if (FSignAuthnRequests)
            {
                spsso.setAuthnRequestsSigned(FSignAuthnRequests);
                spsso.setUseAuthnRequestsSigned(true);
            }

            if (FWantAssertionsSigned)
            {
                spsso.setUseWantAssertionsSigned(true);
                spsso.setWantAssertionsSigned(true);
            }

            // A signing and an encryption key descriptor are added independently, one for each
            // certificate that is set.
            if (FSigningCertificate != null)
            {
                TElSAMLKeyDescriptorElement key = new TElSAMLKeyDescriptorElement();
                key.setUse(TSBSAMLKeyUse.skuSigning);
                key.init(FSigningCertificate);
                spsso.getKeyDescriptors().add_2(key);
            }

            if (FEncryptionCertificate != null)
            {
                TElSAMLKeyDescriptorElement key = new TElSAMLKeyDescriptorElement();
                key.setUse(TSBSAMLKeyUse.skuEncryption);
                key.init(FEncryptionCertificate);
                spsso.getKeyDescriptors().add_2(key);
            }

            // Binding sets are bit masks. Bit 8 adds a POST endpoint and bit 16 a Redirect
            // endpoint, for example a mask of 24 adds both. Each endpoint location is FURL
            // followed by FSLS.
            if ((int) ((short) (FSLSBindings & 8)) > 0)
            {
                TElSAMLEndpointType slsPOST = new TElSAMLSingleLogoutServiceElement();
                String locationRef[] = new String[1];
                system.fpc_initialize_array_unicodestring(locationRef, 0);
                locationRef[0] = "";
                system.fpc_unicodestr_concat(locationRef, FURL, FSLS);
                String location = locationRef[0];
                slsPOST.setLocation(location);
                slsPOST.setBinding(TElSAMLBinding.bindingToStr((short) 8));
                spsso.getSingleLogoutServices().add_2(slsPOST);
            }

            if ((int) ((short) (FSLSBindings & 16)) > 0)
            {
                TElSAMLEndpointType slsRedir = new TElSAMLSingleLogoutServiceElement();
                String locationRef[] = new String[1];
                system.fpc_initialize_array_unicodestring(locationRef, 0);
                locationRef[0] = "";
                system.fpc_unicodestr_concat(locationRef, FURL, FSLS);
                String location = locationRef[0];
                slsRedir.setLocation(location);
                slsRedir.setBinding(TElSAMLBinding.bindingToStr((short) 16));
                spsso.getSingleLogoutServices().add_2(slsRedir);
            }

            if ((int) ((short) (FACSBindings & 8)) > 0)
            {
                TElSAMLAssertionConsumerServiceElement acsPOST = new TElSAMLAssertionConsumerServiceElement();
                String locationRef[] = new String[1];
                system.fpc_initialize_array_unicodestring(locationRef, 0);
                locationRef[0] = "";
                system.fpc_unicodestr_concat(locationRef, FURL, FACS);
                String location = locationRef[0];
                acsPOST.setLocation(location);
                acsPOST.setBinding(TElSAMLBinding.bindingToStr((short) 8));
                // Only the endpoint whose binding equals FPreferredIDPToSPBinding is marked as the
                // default. If no enabled binding matches, none is marked.
                if (FPreferredIDPToSPBinding == 8)
                {
                    acsPOST.setIsDefault(true);
                    acsPOST.setUseDefault(true);
                    // With FUseZeroIndexForDefaultServices set, the default endpoint gets an
                    // explicit index of 0 written to the output.
                    if (FUseZeroIndexForDefaultServices)
                    {
                        acsPOST.set_Index(0);
                        acsPOST.setExplicitIndex(true);
                    }

                }

                spsso.getAssertionConsumerServices().add_2(acsPOST);
            }

            if ((int) ((short) (FACSBindings & 16)) > 0)
            {
                TElSAMLAssertionConsumerServiceElement acsRedir = new TElSAMLAssertionConsumerServiceElement();
                String locationRef[] = new String[1];
                system.fpc_initialize_array_unicodestring(locationRef, 0);
                locationRef[0] = "";
                system.fpc_unicodestr_concat(locationRef, FURL, FACS);
                String location = locationRef[0];
                acsRedir.setLocation(location);
                acsRedir.setBinding(TElSAMLBinding.bindingToStr((short) 16));
                if (FPreferredIDPToSPBinding == 16)
                {
                    acsRedir.setIsDefault(true);
                    acsRedir.setUseDefault(true);
                    if (FUseZeroIndexForDefaultServices)
                    {
                        acsRedir.set_Index(0);
                        acsRedir.setExplicitIndex(true);
                    }

                }

                spsso.getAssertionConsumerServices().add_2(acsRedir);
            }

            if ((int) ((short) (FACSBindings & 32)) > 0)
            {
                TElSAMLAssertionConsumerServiceElement acsArtifact = new TElSAMLAssertionConsumerServiceElement();
                String locationRef[] = new String[1];
                system.fpc_initialize_array_unicodestring(locationRef, 0);
                locationRef[0] = "";
                system.fpc_unicodestr_concat(locationRef, FURL, FACS);
                String location = locationRef[0];
                acsArtifact.setLocation(location);
                acsArtifact.setBinding(TElSAMLBinding.bindingToStr((short) 32));
                if (FPreferredIDPToSPBinding == 32)
                {
                    acsArtifact.setIsDefault(true);
                    acsArtifact.setUseDefault(true);
                    if (FUseZeroIndexForDefaultServices)
                    {
                        acsArtifact.set_Index(0);
                        acsArtifact.setExplicitIndex(true);
                    }

                }

                spsso.getAssertionConsumerServices().add_2(acsArtifact);
            }

            // An artifact resolution endpoint is published only when FARS is non-empty. A null
            // FARS counts as empty.
            if ((FARS != null ? FARS.length() : 0) > 0)
            {
                TElSAMLEndpointType ars = new TElSAMLArtifactResolutionServiceElement();
                String locationRef[] = new String[1];
                system.fpc_initialize_array_unicodestring(locationRef, 0);
                locationRef[0] = "";
                system.fpc_unicodestr_concat(locationRef, FURL, FARS);
                String location = locationRef[0];
                ars.setLocation(location);
                ars.setBinding(TElSAMLBinding.bindingToStr((short) 2));
                spsso.getArtifactResolutionServices().add_2(ars);
            }

            metadata.setRootElement(new TElSAMLEntityDescriptorElement());
            String entityIDRef[] = new String[1];
            system.fpc_initialize_array_unicodestring(entityIDRef, 0);
            entityIDRef[0] = "";
            // The entity ID is FURL + FMetadataURL, the same base prefix used for every endpoint
            // location.
            system.fpc_unicodestr_concat(entityIDRef, FURL, FMetadataURL);
            String entityID = entityIDRef[0];
            ((TElSAMLEntityDescriptorElement)metadata.getRootElement()).setEntityID(entityID);
            ((TElSAMLEntityDescriptorElement)metadata.getRootElement()).getDescriptors().add_2(spsso);
            // Signing needs both the flag and a certificate. With the flag set but no certificate,
            // the metadata is written unsigned and no error is raised.
            if (FSignMetadata && FMetaSigningCertificate != null)
            {
                metadata.setHandler(new TElSAMLSignatureHandler());
                ((TElSAMLSignatureHandler) metadata.getHandler()).setCertificate(FMetaSigningCertificate);
                ((TElSAMLEntityDescriptorElement)metadata.getRootElement()).setSigned(true);
            }

            // Cancel starts as false, so a missing handler, or one that leaves it untouched, lets
            // the save go ahead.
            TSBBoolean.assign(false).fpcDeepCopy(Cancel);
            if (((TSBSAMLMetadataPreparedEvent) FOnMetadataPrepared).method.code != null)
            {
                ((TSBSAMLMetadataPreparedEvent) FOnMetadataPrepared).invoke(this, metadata, Cancel);
            }

            if (TSBBoolean.not(Cancel))
            {
                metadata.saveToStream(Dest);
            }

            // The return value reports whether Dest was written.
            return TSBBoolean.not(Cancel);
        }
        finally
        {
            {
                // The temporary metadata is freed on every path, including exceptions from the
                // event handler or from saveToStream.
                Object holder[] = new Object[]{metadata};
                SBUtils.freeAndNil(holder);
                metadata = (TElSAMLMetadata) holder[0];
            }
        }
    }

}
