package obnorix.SAMLSP;

import org.freepascal.rtl.TObject;

import obnorix.Base.ArrayList;
import obnorix.Base.SBDateUtils;
import obnorix.Base.SBDumper;
import obnorix.Base.SBUtils;
import obnorix.Base.TElMemoryCertStorage;
import obnorix.Base.TElStringList;
import obnorix.Base.TElTransportControlBase;
import obnorix.Base.TSBBoolean;
import obnorix.Base.TSBDumperDetailLevel;
import obnorix.HTTPServer.TElHTTPSServer;
import obnorix.SAMLCommon.SBXMLSAMLCore;
import obnorix.SAMLCommon.TElSAMLArtifactResolutionServiceElement;
import obnorix.SAMLCommon.TElSAMLAttributeAuthorityDescriptorElement;
import obnorix.SAMLCommon.TElSAMLAttributeServiceElement;
import obnorix.SAMLCommon.TElSAMLBinding;
import obnorix.SAMLCommon.TElSAMLEndpoint;
import obnorix.SAMLCommon.TElSAMLEntitiesDescriptorElement;
import obnorix.SAMLCommon.TElSAMLEntityDescriptorElement;
import obnorix.SAMLCommon.TElSAMLIDPSSODescriptorElement;
import obnorix.SAMLCommon.TElSAMLKeyDescriptorElement;
import obnorix.SAMLCommon.TElSAMLMetadata;
import obnorix.SAMLCommon.TElSAMLSingleLogoutServiceElement;
import obnorix.SAMLCommon.TElSAMLSingleSignOnServiceElement;
import obnorix.SAMLCommon.TSBSAMLBeforeHTTPSServerUseEvent;
import obnorix.SAMLCommon.TSBSAMLChooseMetadataDescriptorEvent;

/**
 * This module handles SAML Service Provider logic
 */
public class TElSAMLServiceProvider extends TElTransportControlBase {
    protected TElSAMLMetadata FMetadata;
    protected TElHTTPSServer FHTTPSServer;
    protected int FIDPNameIDFormatIndex;
    protected String FIDPPreferredNameIDFormat;
    protected TElStringList FIDPNameIDFormats;
    protected ArrayList FIDPSingleLogoutServices;
    protected ArrayList FIDPArtifactResolutionServices;
    protected ArrayList FIDPSingleSignOnServices;
    protected String FIDPEntityID;
    protected ArrayList FIDPAttributeQueryServices;
    protected TSBSAMLBeforeHTTPSServerUseEvent FOnBeforeHTTPSServerUse = new TSBSAMLBeforeHTTPSServerUseEvent();
    protected TSBSAMLChooseMetadataDescriptorEvent FOnChooseMetadataIDPDescriptor = new TSBSAMLChooseMetadataDescriptorEvent();

    /**
     * Fills the IdP fields from FMetadata; a null FMetadata leaves every field untouched. Throws
     * EElSAMLSPError when the root is neither kind of descriptor, when no entity is chosen, when
     * there is no IdP SSO descriptor, when ValidUntil is past, or when a KeyDescriptor yields no
     * certificate.
     */
    protected final void configureFromMetadata()  {
        if (FMetadata != null)
        {
            TElSAMLEntityDescriptorElement entity;
            if (FMetadata.getRootElement() instanceof TElSAMLEntityDescriptorElement)
                entity = (TElSAMLEntityDescriptorElement)FMetadata.getRootElement();
            else
            {
                if (FMetadata.getRootElement() instanceof TElSAMLEntitiesDescriptorElement)
                {
                    // A metadata file with several entities cannot be resolved without the
                    // handler, so the missing handler is reported before any entity is looked at.
                    if (FOnChooseMetadataIDPDescriptor.method.code == null)
                        throw new EElSAMLSPError("Multiple descriptors are stored in metadata file. Please assign OnChooseMetadataIDPDescriptor event handler to choose the one " +
                    "to use.");
                else
                    {
                        // A one-element array acts as an out parameter for chooseDescriptor; it
                        // stays null if no handler call sets handled.
                        TElSAMLEntityDescriptorElement[] chosen = {null};
                        chooseDescriptor(this, this, (TElSAMLEntitiesDescriptorElement)FMetadata.getRootElement(), chosen);
                        entity = chosen[0];
                        if (entity == null)
                            throw new EElSAMLSPError("Multiple descriptors are stored in metadata file. Please assign OnChooseMetadataIDPDescriptor event handler to choose the one " +
                    "to use.");
                    }
                }
                else
                    throw new EElSAMLSPError("Metadata is incomplete");
            }
            FIDPEntityID = entity.getEntityID();
            if (SBDumper.Dumper != null && SBDumper.Dumper.getLevel().fpcOrdinal() != 0)
                SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "SAMLSP", "SBSAMLServiceProvider", "TElSAMLServiceProvider", "ConfigureFromMetadata",
                "EntityDescriptor EntityID: " + entity.getEntityID());

            // When several descriptors of the same kind exist, the loop keeps the index of the
            // last one.
            int idpIndex = -1;
            int azIndex = -1;
            for (int i = 0; i <= entity.getDescriptors().getCount() - 1; i++)
            {
                if (entity.getDescriptors().getItem(i) instanceof TElSAMLIDPSSODescriptorElement)
                    idpIndex = i;
                else
                    if (entity.getDescriptors().getItem(i) instanceof TElSAMLAttributeAuthorityDescriptorElement)
                        azIndex = i;
            }

            // Only the IdP SSO descriptor is required; the attribute authority descriptor is
            // optional and checked further down.
            if (idpIndex == -1)
                throw new EElSAMLSPError("Metadata is incomplete");

            TElSAMLIDPSSODescriptorElement idpDescriptor = (TElSAMLIDPSSODescriptorElement)entity.getDescriptors().getItem(idpIndex);

            // Check validity
            if (!SBDateUtils.dateTimeEquals(idpDescriptor.getValidUntil(), SBDateUtils.emptyDateTime()))
            {
                // ValidUntil is only enforced when it differs from the empty date, so metadata
                // without an expiry never expires here.
                if (SBDateUtils.dateTimeAfter(SBXMLSAMLCore.currentDateTime(), idpDescriptor.getValidUntil()))
                    throw new EElSAMLSPError("Matadata expired");
            }

            // Extract keys
            for (int i = 0; i <= idpDescriptor.getKeyDescriptors().getCount() - 1; i++)
            {
                // Only the first certificate of each KeyDescriptor is used. Use 1 sets the
                // encryption certificate, 2 the signing certificate, and 0 sets both; any other
                // value is rejected. A later KeyDescriptor overwrites a certificate set by an
                // earlier one.
                TElSAMLKeyDescriptorElement element = (TElSAMLKeyDescriptorElement)idpDescriptor.getKeyDescriptors().getItem(i);
                TElMemoryCertStorage certStorage = new TElMemoryCertStorage();
                // The storage is freed in finally, so a throw inside the loop still releases it.
                try {
                    element.getKeyInfo().extractAllCertificates(certStorage);
                    if (certStorage.getCount() == 0)
                        throw new EElSAMLSPError("Metadata: wrong KeyDescriptor element");
                    if (element.getUse().fpcOrdinal() == 1)
                        setIDPEncryptionCertificate(certStorage.getCertificate(0));
                    else
                    {
                        if (element.getUse().fpcOrdinal() == 2)
                            setIDPSigningCertificate(certStorage.getCertificate(0));
                        else
                            if (element.getUse().fpcOrdinal() == 0)
                            {
                                setIDPEncryptionCertificate(certStorage.getCertificate(0));
                                setIDPSigningCertificate(certStorage.getCertificate(0));
                            }
                            else
                                throw new EElSAMLSPError("Metadata: wrong KeyDescriptor element");
                    }
                } finally {
        SBUtils.freeAndNil(new Object[] {certStorage});}
            }

            // Extract SLO Services
            FIDPSingleLogoutServices.clear();
            // The endpoint lists are cleared before being refilled, so calling this again replaces
            // the endpoints rather than appending to them.
            for (int i = 0; i <= idpDescriptor.getSingleLogoutServices().getCount() - 1; i++)
            {
                TElSAMLSingleLogoutServiceElement serviceEl = (TElSAMLSingleLogoutServiceElement)idpDescriptor.getSingleLogoutServices().getItem(i);
                TElSAMLEndpoint endpoint = new TElSAMLEndpoint();
                endpoint.setBinding(TElSAMLBinding.strToBinding(serviceEl.getBinding()));
                endpoint.setLocation(serviceEl.getLocation());
                FIDPSingleLogoutServices.add(endpoint);
            }

            // Extract SSO Services
            FIDPSingleSignOnServices.clear();
            for (int i = 0; i <= idpDescriptor.getSingleSignOnServices().getCount() - 1; i++)
            {
                TElSAMLSingleSignOnServiceElement serviceEl = (TElSAMLSingleSignOnServiceElement)idpDescriptor.getSingleSignOnServices().getItem(i);
                TElSAMLEndpoint endpoint = new TElSAMLEndpoint();
                endpoint.setBinding(TElSAMLBinding.strToBinding(serviceEl.getBinding()));
                endpoint.setLocation(serviceEl.getLocation());
                FIDPSingleSignOnServices.add(endpoint);
            }

            // Extract Artifact Resolution Services
            FIDPArtifactResolutionServices.clear();
            for (int i = 0; i <= idpDescriptor.getArtifactResolutionServices().getCount() - 1; i++)
            {
                TElSAMLArtifactResolutionServiceElement serviceEl = (TElSAMLArtifactResolutionServiceElement)idpDescriptor.getArtifactResolutionServices().getItem(i);
                TElSAMLEndpoint endpoint = new TElSAMLEndpoint();
                endpoint.setBinding(TElSAMLBinding.strToBinding(serviceEl.getBinding()));
                endpoint.setLocation(serviceEl.getLocation());
                FIDPArtifactResolutionServices.add(endpoint);
            }

            // Extract name ID formats
            FIDPNameIDFormats.clear();
            // The formats are copied in metadata order, which the indices below rely on.
            for (int i = 0; i <= idpDescriptor.getNameIDFormats().getCount() - 1; i++)
            {
                FIDPNameIDFormats.add(idpDescriptor.getNameIDFormats().getString(i));
            }

            // With formats present and a preferred format set, the index follows the preferred
            // format's position, or is -1 when it is absent. Without a preferred format the
            // previous index is kept.
            if (FIDPNameIDFormats.getCount() != 0)
            {
                if ((FIDPPreferredNameIDFormat != null ? FIDPPreferredNameIDFormat.length() : 0) > 0)
                {
                    FIDPNameIDFormatIndex = FIDPNameIDFormats.indexOf(FIDPPreferredNameIDFormat);
                }
            }
            else
            {
                // When the metadata lists no formats, transient becomes the only format, at index
                // 0, and is also stored as the preferred format.
                FIDPNameIDFormats.add("urn:oasis:names:tc:SAML:2.0:nameid-format:transient");
                FIDPNameIDFormatIndex = 0;
                FIDPPreferredNameIDFormat = "urn:oasis:names:tc:SAML:2.0:nameid-format:transient";
            }

            // The attribute query endpoints are only cleared when an attribute authority
            // descriptor exists; otherwise the previous list is left unchanged.
            if (azIndex >= 0)
            {
                TElSAMLAttributeAuthorityDescriptorElement authorityDescriptor = (TElSAMLAttributeAuthorityDescriptorElement)entity.getDescriptors().getItem(azIndex);

                // Extract AttributeQueryServices
                FIDPAttributeQueryServices.clear();
                for (int i = 0; i <= authorityDescriptor.getAttributeServices().getCount() - 1; i++)
                {
                    TElSAMLAttributeServiceElement serviceEl = (TElSAMLAttributeServiceElement)authorityDescriptor.getAttributeServices().getItem(i);
                    TElSAMLEndpoint endpoint = new TElSAMLEndpoint();
                    endpoint.setBinding(TElSAMLBinding.strToBinding(serviceEl.getBinding()));
                    endpoint.setLocation(serviceEl.getLocation());
                    FIDPAttributeQueryServices.add(endpoint);
                }
            }
        }
    }
    // Walks nested EntitiesDescriptor elements and asks the OnChooseMetadataIDPDescriptor handler to pick an entity
    public static final void chooseDescriptor(TElSAMLServiceProvider provider, TObject sender, final TElSAMLEntitiesDescriptorElement element, TElSAMLEntityDescriptorElement[] entity) {
        // handled is created once and shared by every handler call in this walk, including calls
        // made from nested EntitiesDescriptor elements.
        TSBBoolean handled = new TSBBoolean();
        TSBBoolean.assign(false).fpcDeepCopy(handled);
        // Entity descriptors are offered to the handler one at a time in document order. The first
        // one the handler marks as handled is stored in entity[0], and the scan of this level
        // stops there.
        for (int i = 0; i <= element.getEntities().getCount() - 1; i++)
        {
            if (element.getEntities().getItem(i) instanceof TElSAMLEntityDescriptorElement)
            {
                provider.FOnChooseMetadataIDPDescriptor.invoke(sender, (TElSAMLEntityDescriptorElement)element.getEntities().getItem(i), handled);
                if (TSBBoolean.assign(handled))
                {
                    entity[0] = (TElSAMLEntityDescriptorElement) element.getEntities().getItem(i);
                    break;
                }
            }
            else
                if (element.getEntities().getItem(i) instanceof TElSAMLEntitiesDescriptorElement)
                    chooseDescriptor(provider, sender, (TElSAMLEntitiesDescriptorElement) element.getEntities().getItem(i), entity);
                else
                    throw new EElSAMLSPError("Metadata is incomplete");
        }
    }
    @Override
    public  void open()   {
        // The handler gets a chance to configure FHTTPSServer before it is opened, and is skipped
        // when none is assigned.
        if (FOnBeforeHTTPSServerUse.method.code != null)
            FOnBeforeHTTPSServerUse.invoke(this, FHTTPSServer);
        FHTTPSServer.open();
    }
    @Override
    public  void dataAvailable()   {
        FHTTPSServer.dataAvailable();
    }
    @Override
    public  void close(boolean fullClose)   {
        FHTTPSServer.close(fullClose);
    }
}
