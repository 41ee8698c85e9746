/*
 * Adds unsigned signature properties to an existing XML signature's QualifyingProperties:
 * references to and values of certificates and revocation data, counter signatures, timestamps and
 * TimeStampValidationData. Each add method checks that the current form and version allow the
 * property, creates missing containers through ensureUnsignedSignatureProperties, fills a property
 * object, and places its element with the append, insert-before or replace helpers. It then calls
 * reloadUnsignedSignatureProperties, which re-parses the container and recomputes FXAdESForm and
 * FXAdESVersion. Validation data comes from validateCertificateAndCollectRevocationInfo, which
 * feeds a certificate validator from a lazily loaded cache of PKI objects and stores back what the
 * validator used.
 */
package obnorix.XMLSecurity;

import java.util.Collections;
import java.util.Date;
import org.freepascal.rtl.system;

import obnorix.Base.ArrayList;
import obnorix.Base.SBDateUtils;
import obnorix.Base.SBThreading;
import obnorix.Base.SBUtils;
import obnorix.Base.TElCustomCertStorage;
import obnorix.Base.TElCustomCryptoProviderManager;
import obnorix.Base.TElMemoryCRLStorage;
import obnorix.Base.TElMemoryCertStorage;
import obnorix.Base.TElX509Certificate;
import obnorix.Base.TElX509CertificateValidator;
import obnorix.Base.TSBBaseObject;
import obnorix.Base.TSBCertificateValidity;
import obnorix.XML.EElXMLAdESError;
import obnorix.XML.TElXMLCustomFormatter;
import obnorix.XML.TElXMLDOMElement;
import obnorix.XML.TElXMLDOMNode;
import obnorix.XML.TElXMLNodeSet;
import obnorix.Base.TElAbstractCRL;
import obnorix.Base.TElCustomCRLStorage;
import obnorix.Base.TElOCSPResponse;
import obnorix.Base.TElOCSPResponseStorage;
import obnorix.Base.TElCustomTSPClient;
import obnorix.Base.TElDCAsyncState;
import obnorix.Base.TSBObject;
import obnorix.DC.TElDCParameters;
import obnorix.XML.SBXMLUtils;
import obnorix.Base.SBRandom;
import obnorix.Base.SBStrUtils;
import obnorix.Base.TElClientTSPInfo;
import org.freepascal.rtl.FpcBaseProcVarType;
import org.freepascal.rtl.TObject;
import obnorix.Base.TElCertificateLookup;
import obnorix.Base.TSBBoolean;
import obnorix.XML.SBXMLDefs;
import obnorix.XML.TElXMLCustomElement;
import obnorix.XML.TElXMLDOMDocument;
import obnorix.Base.SBBaseClasses;
import obnorix.Base.TElX509CertificateValidateResult;
import obnorix.Base.TSBCACertificateNeededEvent;

/**
 * Abstract: subclasses implement the four timestamp methods that take a formatter.
 * FSignedInfoElement, FSignatureValueElement, FKeyInfo, FReferences and FObjects are read here but
 * not assigned anywhere in this class, so they must be set before the methods that use them run.
 * The PKI cache fields are filled once by loadPKICache and are grown by every validation run.
 */
public abstract class TElXAdESProcessor extends TSBBaseObject
{
    /**
     * Handed to timestamp objects in addUnsignedPropertiesTimestamp; null is passed through
     * unchanged.
     */
    protected TElCustomCryptoProviderManager FCryptoProviderManager;
    /**
     * Event holders. Each do... helper below invokes its event only when the holder's method.code
     * is non-null, so an unassigned event is simply skipped and the helper falls back to its
     * default result.
     */
    protected TSBXAdESBeforeSaveUnsignedPropertyEvent FOnBeforeSaveUnsignedProperty = new TSBXAdESBeforeSaveUnsignedPropertyEvent();
    protected TSBXAdESBeforeCertificateValidateEvent FOnBeforeCertificateValidate = new TSBXAdESBeforeCertificateValidateEvent();
    protected TSBXAdESAfterCertificateValidateEvent FOnAfterCertificateValidate = new TSBXAdESAfterCertificateValidateEvent();
    protected TSBXAdESCertificateNeededEvent FOnCertificateNeeded = new TSBXAdESCertificateNeededEvent();
    protected TSBXAdESStoreCertificateEvent FOnStoreCertificate = new TSBXAdESStoreCertificateEvent();
    protected TSBXAdESStoreCRLEvent FOnStoreCRL = new TSBXAdESStoreCRLEvent();
    protected TSBXAdESStoreOCSPResponseEvent FOnStoreOCSPResponse = new TSBXAdESStoreOCSPResponseEvent();
    protected TSBXAdESRetrieveCertificateEvent FOnRetrieveCertificate = new TSBXAdESRetrieveCertificateEvent();
    protected TSBXAdESRetrieveCertificateV2Event FOnRetrieveCertificateV2 = new TSBXAdESRetrieveCertificateV2Event();
    protected TSBXAdESRetrieveCRLEvent FOnRetrieveCRL = new TSBXAdESRetrieveCRLEvent();
    protected TSBXAdESRetrieveOCSPResponseEvent FOnRetrieveOCSPResponse = new TSBXAdESRetrieveOCSPResponseEvent();
    /**
     * Added to every validator as trusted certificates in
     * validateCertificateAndCollectRevocationInfo; when null, no trusted certificates are added
     * from this processor.
     */
    protected TElCustomCertStorage FTrustedCertificates = null;
    /**
     * Set by getSignerCertificate only after the chain head is found in FCachedCertificates, and
     * cleared by clearPKICache so that the next lookup runs again.
     */
    protected TElX509Certificate FCachedSignerCertificate = null;
    /**
     * Cache filled once by loadPKICache from the signature and then extended with every
     * certificate a validator used or an event supplied; lookups in doCertificateNeeded and
     * doRetrieveCertificate search it first.
     */
    protected TElMemoryCertStorage FCachedCertificates = new TElMemoryCertStorage(null);
    /**
     * CRL cache, filled by extractAllCRLs and extended with CRLs the validator used or
     * doRetrieveCRL obtained; duplicates are kept out with sameCRL comparisons.
     */
    protected TElMemoryCRLStorage FCachedCRLs = new TElMemoryCRLStorage();
    /**
     * OCSP cache holding TElOCSPResponse objects created here with assign; clearPKICache calls
     * Free on each entry, so nothing outside may hold on to these objects beyond a clear.
     */
    protected ArrayList FCachedOCSPResponses = new ArrayList();
    /**
     * Set to true before the cache is loaded, so nested loadPKICache calls made by the retrieve
     * helpers during extraction return at once instead of recursing.
     */
    protected boolean FCacheLoaded = false;
    /**
     * The empty date means the current UTC time is used as the validation moment; any other value
     * is passed to the validator as is.
     */
    protected Date FValidationMoment = SBDateUtils.emptyDateTime();
    /**
     * Passed as the complete-chain argument of validator.validate, and only there.
     */
    protected boolean FForceCompleteChainValidation = true;
    /**
     * When true, a validator created here is relaxed, failed chains do not stop the add methods,
     * and validation exceptions are swallowed unless the default exception handler asks for a
     * rethrow.
     */
    protected boolean FIgnoreChainValidationErrors = false;
    /**
     * Applied only to a validator created inside validateCertificateAndCollectRevocationInfo; an
     * assigned FCertificateValidator keeps its own setting.
     */
    protected boolean FOfflineMode = false;
    /**
     * Multiplied by 1000 and passed to SBThreading.sleep by allowGracePeriod; zero skips the wait.
     */
    protected int FGracePeriod = 0;
    /**
     * Set on version 2, 3 and 4 timestamp objects before they are computed; version 1 timestamps
     * ignore it.
     */
    protected short FTimestampCanonicalizationMethod = 1;
    protected int FIncluded = 0;
    /**
     * Bit 0x01 is passed as the boolean flag of addCertificate when non-extended certificate
     * references are built.
     */
    protected int FXAdESOptions = 0;
    protected Date FSigningTime = SBDateUtils.emptyDateTime();
    /**
     * Version number branched on as 1 to 4. It is recomputed by reloadUnsignedSignatureProperties
     * and raised from 3 to 4 by the TimeStampValidationData and V2 timestamp paths.
     */
    protected short FXAdESVersion = 1;
    /**
     * Current form, compared through the SBXMLAdES helpers; the values 8 and 16 are rejected
     * outright by the reference and timestamp add methods.
     */
    protected short FXAdESForm = 1;
    /**
     * Optional caller-supplied validator. When set, it is used as is and is not released here;
     * when null, a temporary validator is built and freed for each validation.
     */
    protected TElX509CertificateValidator FCertificateValidator = null;
    protected TElXMLSignaturePolicyId FPolicyId = null;
    protected TElXMLSignatureProductionPlace FProductionPlace = null;
    protected TElXMLSignatureProductionPlaceV2 FProductionPlaceV2 = null;
    protected TElXMLSignerRole FSignerRole = null;
    protected TElXMLSignerRoleV2 FSignerRoleV2 = null;
    /**
     * Signing certificates whose first chain head is returned by getSignerCertificate; Destroy
     * frees the storage only when FOwnSigningCertificates is true.
     */
    protected TElCustomCertStorage FSigningCertificates = null;
    protected boolean FOwnSigningCertificates = false;
    /**
     * Destroy frees this object only when FOwnQualifyingProperties is true; otherwise it only
     * drops the reference.
     */
    protected TElXMLQualifyingProperties FQualifyingProperties = null;
    protected boolean FOwnQualifyingProperties = false;
    protected TElXMLQualifyingPropertiesReferenceList FQualifyingPropertiesReferences = null;
    protected TElXMLDOMElement FSignedInfoElement = null;
    protected TElXMLDOMElement FSignatureValueElement = null;
    protected TElXMLKeyInfo FKeyInfo = null;
    protected TElXMLReferenceList FReferences = null;
    /**
     * Untyped; getUnsignedObjectsForTimestamping uses it only as a TElXMLObjectList.
     */
    protected Object FObjects = null;
    /**
     * Result of the most recent validation run. The add methods that validate several certificates
     * fold each run into the worst validity seen, with reasons OR-ed together.
     */
    protected TSBCertificateValidity FLastCertificateValidity = TSBCertificateValidity.cvChainUnvalidated;
    protected int FLastCertificateValidityReason = 0;

    /**
     * Runs the typed-constant initializer once at class load; the helper body is empty.
     */
    static
    {
        fpc_init_typed_consts_helper();
    }

    /**
     * Collects the signature's elements that a new timestamp must cover, chosen by the bit mask
     * AIncluded, and returns them as a node set in document order. Unsigned properties are picked
     * by bit (0x01 signature timestamps, 0x02 refs, 0x04 values and earlier timestamps, 0x20
     * version 4 validation data, 0x40 V2 refs). Leading signature parts are then inserted at the
     * front according to the low three bits. When ATimestamp has an element, only properties
     * placed before it are taken.
     */
    protected final TElXMLNodeSet getUnsignedObjectsForTimestamping(TElXMLUnsignedSignatureProperties AProps, TElXMLGenericTimestamp ATimestamp, int AIncluded)
    {
        TElXMLNodeSet result = null;
        ArrayList FObjectList = null;
        int i;
        int FBoundaryIndex = 0;
        TElXMLDOMNode FBoundaryElement = null;
        
        FBoundaryElement = null;
        // Integer.MAX_VALUE acts as 'no boundary', so every present element qualifies; callers in
        // this class pass a null timestamp, so this default is what they get.
        FBoundaryIndex = Integer.MAX_VALUE;
        if (ATimestamp != null && ATimestamp.getXMLElement() != null)
        {
            FBoundaryElement = ATimestamp.getXMLElement();
            FBoundaryIndex = FBoundaryElement.getRelativeIndex();
        }
        
        FObjectList = new ArrayList();
        // Signature timestamps are gathered only when bit 0x01 is set together with a higher bit.
        // For type 1 (a new SignatureTimeStamp), AIncluded is 1, the test 1 > 1 fails and no
        // earlier signature timestamps are covered. For type 3, 3 > 1 holds and they are.
        if ((AIncluded & 1) > 0 && AIncluded > 1)
        {
            for (i = 0; i < AProps.getSignatureTimestamps().getCount(); i++)
            {
                FBoundaryElement = AProps.getSignatureTimestamps().getTimestamp(i).getXMLElement();
                if (FBoundaryElement != null && FBoundaryElement.getRelativeIndex() < FBoundaryIndex)
                    FObjectList.add_2(FBoundaryElement);
            }
        }
        
        // Bit 0x02 (types 2, 3 and 7) gathers the certificate and revocation refs; the attribute
        // refs are added only when the version is not 1.
        if ((AIncluded & 2) > 0)
        {
            FBoundaryElement = AProps.getCompleteCertificateRefs().getXMLElement();
            if (FBoundaryElement != null && FBoundaryElement.getRelativeIndex() < FBoundaryIndex)
                FObjectList.add_2(FBoundaryElement);
            FBoundaryElement = AProps.getCompleteRevocationRefs().getXMLElement();
            if (FBoundaryElement != null && FBoundaryElement.getRelativeIndex() < FBoundaryIndex)
                FObjectList.add_2(FBoundaryElement);
            if (FXAdESVersion != 1)
            {
                FBoundaryElement = AProps.getAttributeCertificateRefs().getXMLElement();
                if (FBoundaryElement != null && FBoundaryElement.getRelativeIndex() < FBoundaryIndex)
                    FObjectList.add_2(FBoundaryElement);
                FBoundaryElement = AProps.getAttributeRevocationRefs().getXMLElement();
                if (FBoundaryElement != null && FBoundaryElement.getRelativeIndex() < FBoundaryIndex)
                    FObjectList.add_2(FBoundaryElement);
            }
        }
        
        // Bit 0x40 (types 64 and 65) takes CompleteCertificateRefsV2 and
        // AttributeCertificateRefsV2 but the non-V2 CompleteRevocationRefs and
        // AttributeRevocationRefs, which also serve the V2 forms.
        if ((AIncluded & 0x40) > 0)
        {
            FBoundaryElement = AProps.getCompleteCertificateRefsV2().getXMLElement();
            if (FBoundaryElement != null && FBoundaryElement.getRelativeIndex() < FBoundaryIndex)
                FObjectList.add_2(FBoundaryElement);
            FBoundaryElement = AProps.getCompleteRevocationRefs().getXMLElement();
            if (FBoundaryElement != null && FBoundaryElement.getRelativeIndex() < FBoundaryIndex)
                FObjectList.add_2(FBoundaryElement);
            FBoundaryElement = AProps.getAttributeCertificateRefsV2().getXMLElement();
            if (FBoundaryElement != null && FBoundaryElement.getRelativeIndex() < FBoundaryIndex)
                FObjectList.add_2(FBoundaryElement);
            FBoundaryElement = AProps.getAttributeRevocationRefs().getXMLElement();
            if (FBoundaryElement != null && FBoundaryElement.getRelativeIndex() < FBoundaryIndex)
                FObjectList.add_2(FBoundaryElement);
        }
        
        // Bit 0x04 (types 7 and 39) covers the rest of the container for archive timestamps:
        // counter signatures, refs timestamps, certificate and revocation values and earlier
        // archive timestamps.
        if ((AIncluded & 4) > 0)
        {
            for (i = 0; i < AProps.getCounterSignatures().getCount(); i++)
            {
                FBoundaryElement = AProps.getCounterSignatures().getCounterSignature(i).getXMLElement();
                if (FBoundaryElement != null && FBoundaryElement.getRelativeIndex() < FBoundaryIndex)
                    FObjectList.add_2(FBoundaryElement);
            }
            for (i = 0; i < AProps.getSigAndRefsTimestamps().getCount(); i++)
            {
                FBoundaryElement = AProps.getSigAndRefsTimestamps().getTimestamp(i).getXMLElement();
                if (FBoundaryElement != null && FBoundaryElement.getRelativeIndex() < FBoundaryIndex)
                    FObjectList.add_2(FBoundaryElement);
            }
            for (i = 0; i < AProps.getRefsOnlyTimestamps().getCount(); i++)
            {
                FBoundaryElement = AProps.getRefsOnlyTimestamps().getTimestamp(i).getXMLElement();
                if (FBoundaryElement != null && FBoundaryElement.getRelativeIndex() < FBoundaryIndex)
                    FObjectList.add_2(FBoundaryElement);
            }

            // V2 refs timestamps exist only in version 4 documents, so they are read only there.
            if (FXAdESVersion == 4)
            {
                for (i = 0; i < AProps.getSigAndRefsTimestampsV2().getCount(); i++)
                {
                    FBoundaryElement = AProps.getSigAndRefsTimestampsV2().getTimestamp(i).getXMLElement();
                    if (FBoundaryElement != null && FBoundaryElement.getRelativeIndex() < FBoundaryIndex)
                        FObjectList.add_2(FBoundaryElement);
                }
                for (i = 0; i < AProps.getRefsOnlyTimestampsV2().getCount(); i++)
                {
                    FBoundaryElement = AProps.getRefsOnlyTimestampsV2().getTimestamp(i).getXMLElement();
                    if (FBoundaryElement != null && FBoundaryElement.getRelativeIndex() < FBoundaryIndex)
                        FObjectList.add_2(FBoundaryElement);
                }
            }

            FBoundaryElement = AProps.getCertificateValues().getXMLElement();
            if (FBoundaryElement != null && FBoundaryElement.getRelativeIndex() < FBoundaryIndex)
                FObjectList.add_2(FBoundaryElement);
            FBoundaryElement = AProps.getRevocationValues().getXMLElement();
            if (FBoundaryElement != null && FBoundaryElement.getRelativeIndex() < FBoundaryIndex)
                FObjectList.add_2(FBoundaryElement);
            // Attribute authority certificate values and attribute revocation values are gathered
            // only for versions 3 and 4, the versions in which those properties are written.
            if (FXAdESVersion == 3 || FXAdESVersion == 4)
            {
                FBoundaryElement = AProps.getAttrAuthoritiesCertValues().getXMLElement();
                if (FBoundaryElement != null && FBoundaryElement.getRelativeIndex() < FBoundaryIndex)
                    FObjectList.add_2(FBoundaryElement);
                FBoundaryElement = AProps.getAttributeRevocationValues().getXMLElement();
                if (FBoundaryElement != null && FBoundaryElement.getRelativeIndex() < FBoundaryIndex)
                    FObjectList.add_2(FBoundaryElement);
            }
            
            for (i = 0; i < AProps.getArchiveTimestamps().getCount(); i++)
            {
                FBoundaryElement = AProps.getArchiveTimestamps().getTimestamp(i).getXMLElement();
                if (FBoundaryElement != null && FBoundaryElement.getRelativeIndex() < FBoundaryIndex)
                    FObjectList.add_2(FBoundaryElement);
            }

            // Bit 0x20 is set only by type 39 (0x27 = 0x20 + 7). With version 4 it adds the
            // TimeStampValidationData elements and the ArchiveTimestampsV141 list to the covered
            // set.
            if (FXAdESVersion == 4 && (AIncluded & 0x20) > 0)
            {
                for (i = 0; i < AProps.getTimeStampValidationDataList().getCount(); i++)
                {
                    FBoundaryElement = AProps.getTimeStampValidationDataList().getTimeStampValidationData(i).getXMLElement();
                    if (FBoundaryElement != null && FBoundaryElement.getRelativeIndex() < FBoundaryIndex)
                        FObjectList.add_2(FBoundaryElement);
                }
                for (i = 0; i < AProps.getArchiveTimestampsV141().getCount(); i++)
                {
                    FBoundaryElement = AProps.getArchiveTimestampsV141().getTimestamp(i).getXMLElement();
                    if (FBoundaryElement != null && FBoundaryElement.getRelativeIndex() < FBoundaryIndex)
                        FObjectList.add_2(FBoundaryElement);
                }
            }
        }
        
        // The properties were gathered by kind, not by position, so sorting by relative index
        // restores document order before they enter the node set.
        Collections.sort(FObjectList, new TXMLElementSortByRelativeIndex());
        
        result = new TElXMLNodeSet(false);
        for (i = 0; i < FObjectList.getCount() ; i++)
            result.add((TElXMLDOMElement) FObjectList.getItem(i));
        
        // Only the temporary list is released; the node set built from it still refers to the same
        // elements.
        Object[] FObjectListRef = { FObjectList };
        SBUtils.freeAndNil(FObjectListRef);
        FObjectList = (ArrayList) FObjectListRef[0];
        
        // Determine the parent elements, insert them at their proper place.
        
        if ((AIncluded & 7) != 7)
        {
            // Include the SignatureValue element only.
            if ((AIncluded & 1) > 0)
                result.insert(0, FSignatureValueElement);
        }
        else
        {
            // Reached only when bits 0x01, 0x02 and 0x04 are all set, as for archive types 7 and
            // 39. For types 1 and 3, the branch above prepends only SignatureValue; type 2 and the
            // V2 types without bit 0x01 get no signature element at all.
            result.insert(0, FSignedInfoElement);
            if (FXAdESVersion != 1)
            {   
                result.insert(1, FSignatureValueElement);
                if (FKeyInfo != null && FKeyInfo.getXMLElement() != null)
                    result.insert(2, FKeyInfo.getXMLElement());
                TElXMLObjectList FObjectsList = FObjects instanceof TElXMLObjectList ? (TElXMLObjectList) FObjects : null;
                boolean FDataObjectFound = false;
                for (i = 0; i < FObjectsList.getCount(); i++)
                {
                    // do not timestamp the QualifyingProperties object
                    if (FObjectsList.getObject(i).getXMLElement() == FQualifyingProperties.getXMLElement().getParentNode())
                        continue;

                    // Version 4 archive timestamps (bit 0x20) cover every ds:Object. Otherwise,
                    // objects that a signature Reference already points at are skipped, since the
                    // timestamp covers them through the references added by the caller.
                    if (FXAdESVersion != 4 || (AIncluded & 0x20) <= 0)
                    {
                        // skip objects that are already referenced by the signature
                        FDataObjectFound = false;
                        // FBoundaryIndex is no longer needed as a boundary here and is reused as
                        // the loop index over the references.
                        for (FBoundaryIndex = 0; FBoundaryIndex < FReferences.getCount(); FBoundaryIndex++)
                        {
                            String FObjectId = FObjectsList.getObject(i).getID();
                            // An object counts as referenced when the Reference's resolved node is
                            // the object's element, or when the object has a non-empty Id and the
                            // Reference URI equals "#" followed by that Id.
                            if (FObjectsList.getObject(i).getXMLElement() == FReferences.getReference(FBoundaryIndex).getURINode() ||
                               ((FObjectId == null ? 0 : FObjectId.length()) > 0 &&
                               system.fpc_unicodestr_compare_equal(FReferences.getReference(FBoundaryIndex).getURI(), "#" + FObjectId) == 0))
                            {
                                FDataObjectFound = true;
                                break;
                            }
                        }
                        if (!FDataObjectFound)
                            result.add(FObjectsList.getObject(i).getXMLElement());
                    }
                    else
                    {
                        result.add(FObjectsList.getObject(i).getXMLElement());
                    }
                }
            }
            else
            {
                // Version 1 order. Each insert goes at index 1: [SignedInfo, SignatureValue]
                // becomes [SignedInfo, SignedDataObjectProperties, SignatureValue] and then
                // [SignedInfo, SignedSignatureProperties, SignedDataObjectProperties,
                // SignatureValue], followed by the sorted unsigned properties.
                result.insert(1, FSignatureValueElement);
                if (FQualifyingProperties.getSignedProperties().getSignedDataObjectProperties().getXMLElement() != null)
                    result.insert(1, FQualifyingProperties.getSignedProperties().getSignedDataObjectProperties().getXMLElement());
                if (FQualifyingProperties.getSignedProperties().getSignedSignatureProperties().getXMLElement() != null)
                    result.insert(1, FQualifyingProperties.getSignedProperties().getSignedSignatureProperties().getXMLElement());
            }
        }
        return result;
    }

    /**
     * Zero means no wait; any other value blocks the calling thread for FGracePeriod * 1000 units
     * of SBThreading.sleep.
     */
    protected final void allowGracePeriod()
    {
        if (FGracePeriod != 0)
            SBThreading.sleep(FGracePeriod * 1000);
    }

    /**
     * Uses certificate reference type 1 and no formatter.
     */
    public final void addAttributeCertificateRefs(TElCustomCertStorage ACertStorage)
    {
        addAttributeCertificateRefs(ACertStorage, (short)1, null);
    }

    /**
     * Adds certificates to the AttributeCertificateRefs unsigned signature property
     * (AttributeCertificateRefsV2 for extended XAdES forms).
     *
     * @param ACertStorage The certificate storage needed to add the references.
     *
     * @param ACertRefType The type of the certificates needed to add.
     *
     * @param AFormatter The formatter needed to create and format the elements of the objects.
     *
     * Raises an EElXMLAdESError if the current XAdES form of the signature does not allow
     * adding this property. The property is added if it does not exist yet; otherwise
     * the existing one is replaced.
     */
    public final void addAttributeCertificateRefs(TElCustomCertStorage ACertStorage, short ACertRefType, TElXMLCustomFormatter AFormatter)
    {
        // A null or empty storage makes the call a no-op: nothing is checked, created or reloaded.
        if (ACertStorage != null && ACertStorage.getCount() != 0)
        {
            // Both form checks run before ensureUnsignedSignatureProperties, so a rejected call
            // leaves the document unchanged.
            if (FXAdESForm == 8 || FXAdESForm == 16)
                throw new EElXMLAdESError(726291, "Failed to add unsigned signature property from a lower XAdES form to existent signature with a higher XAdES form.");
            // Reject when timestamps of a higher form are already present
            if (SBXMLAdES.xAdESFormGreaterThan(FXAdESForm, (short)5))
            {
                // For forms above 5, any existing SigAndRefs or RefsOnly timestamp, V1 or V2,
                // already covers the refs, so adding more refs after it is refused.
                if (FQualifyingProperties.getUnsignedProperties().getUnsignedSignatureProperties().getSigAndRefsTimestamps().getCount() > 0 ||
                    FQualifyingProperties.getUnsignedProperties().getUnsignedSignatureProperties().getSigAndRefsTimestampsV2().getCount() > 0 ||
                    FQualifyingProperties.getUnsignedProperties().getUnsignedSignatureProperties().getRefsOnlyTimestamps().getCount() > 0 ||
                    FQualifyingProperties.getUnsignedProperties().getUnsignedSignatureProperties().getRefsOnlyTimestampsV2().getCount() > 0)
                        throw new EElXMLAdESError(726291, "Failed to add unsigned signature property from a lower XAdES form to existent signature with a higher XAdES form.");
            }
            ensureUnsignedSignatureProperties(AFormatter);

            TElXMLCompleteCertificateRefs FProp = null;
            TElXMLCertIDListV2 FProp2 = null;

            // Non-extended forms fill the CertRefs list of AttributeCertificateRefs; extended
            // forms fill the V2 CertID list. The same test is repeated below when choosing the add
            // call and the placement call.
            if (!SBXMLAdES.isExtendedXAdESForm(FXAdESForm))
            {
                FProp = FQualifyingProperties.getUnsignedProperties().getUnsignedSignatureProperties().getAttributeCertificateRefs();
                FProp2 = null;
            }
            else
            {
                FProp = null;
                FProp2 = FQualifyingProperties.getUnsignedProperties().getUnsignedSignatureProperties().getAttributeCertificateRefsV2();
            }

            String FUriBase = "";
            // doStoreCertificate lets the OnStoreCertificate handler store each certificate and
            // return a URI, which is written into that CertID; with no handler, the URI is the
            // empty XML string.
            for (int i = 0; i < ACertStorage.getCount(); i++)
            {
                String[] FUriRef = new String[] { "" };
                doStoreCertificate(ACertStorage.getCertificate(i), FUriRef);
                FUriBase = FUriRef[0];
                if (!SBXMLAdES.isExtendedXAdESForm(FXAdESForm))
                {
                    // addCertificate returns the index of the new CertID, which is then used to
                    // set that entry's URI.
                    int FIndex = FProp.getCertRefs().addCertificate(ACertStorage.getCertificate(i), ACertRefType, (FXAdESOptions & 1) == 1, FXAdESVersion);
                    FProp.getCertRefs().getCertID(FIndex).setURI(FUriBase);
                }
                else
                    FProp2.getCertID(FProp2.addCertificate(ACertStorage.getCertificate(i), ACertRefType, FXAdESVersion)).setURI(FUriBase);
            }
            // Routed through releaseString before the local goes out of scope, as the other add
            // methods do with their last URI.
            String[] FUriRelease = new String[] { FUriBase };
            SBUtils.releaseString(FUriRelease);
            FUriBase = FUriRelease[0];

            // The new property is inserted before the first property that is not one of
            // CounterSignature, SignaturePolicyStore, TimeStampValidationData, SignatureTimeStamp,
            // CompleteCertificateRefs, CompleteCertificateRefsV2 or CompleteRevocationRefs.
            TElXMLDOMElement FNext = null;

            // The scan walks only element children (node type 1). The first element whose name is
            // not in the list becomes the insertion point; when all are listed, the property is
            // appended.
            TElXMLDOMNode FChild = null;
            if (FQualifyingProperties.getUnsignedProperties().getUnsignedSignatureProperties().getXMLElement() != null)
            {
                FChild = FQualifyingProperties.getUnsignedProperties().getUnsignedSignatureProperties().getXMLElement().getFirstChild();
                while (FChild != null)
                {
                    if (FChild.getNodeType() == 1 && !(system.fpc_unicodestr_compare_equal(FChild.getLocalName(), "CounterSignature") == 0 || system.fpc_unicodestr_compare_equal(FChild.getLocalName(), "SignaturePolicyStore") == 0 || system.fpc_unicodestr_compare_equal(FChild.getLocalName(), "TimeStampValidationData") == 0 || system.fpc_unicodestr_compare_equal(FChild.getLocalName(), "SignatureTimeStamp") == 0 || system.fpc_unicodestr_compare_equal(FChild.getLocalName(), "CompleteCertificateRefs") == 0 || system.fpc_unicodestr_compare_equal(FChild.getLocalName(), "CompleteCertificateRefsV2") == 0 || system.fpc_unicodestr_compare_equal(FChild.getLocalName(), "CompleteRevocationRefs") == 0))
                    {
                        FNext = (TElXMLDOMElement) FChild;
                        break;
                    }
                    FChild = FChild.getNextSibling();
                }
            }

            // A property that already has an element was loaded from the document and is rewritten
            // in place; a new one is appended or inserted before the element found above.
            if (!SBXMLAdES.isExtendedXAdESForm(FXAdESForm))
            {
                if (FProp.getXMLElement() == null)
                {
                    if (FNext == null)
                        appendUnsignedSignatureProperty(FProp, AFormatter);
                    else
                        insertBeforeUnsignedSignatureProperty(FProp, FNext, AFormatter);
                }
                else
                    replaceUnsignedSignatureProperty(FProp, AFormatter);
            }
            else
            {
                if (FProp2.getXMLElement() == null)
                {
                    if (FNext == null)
                        appendUnsignedSignatureProperty(FProp2, AFormatter);
                    else
                        insertBeforeUnsignedSignatureProperty(FProp2, FNext, AFormatter);
                }
                else
                    replaceUnsignedSignatureProperty(FProp2, AFormatter);
            }
            // Re-parses the container so the property objects and FXAdESForm reflect the element
            // just written.
            reloadUnsignedSignatureProperties();
        }
    }

    /**
     * Uses digest algorithm 1 and no formatter.
     */
    public final void addCompleteCertificateRefs(TElCustomCertStorage ACertStorage)
    {
        addCompleteCertificateRefs(ACertStorage, (short)1, null);
    }

    /**
     * Adds references to the given certificates to the CompleteCertificateRefs
     * (CompleteCertificateRefsV2 for extended XAdES forms) unsigned signature property.
     * Does nothing when the storage is null or empty.
     *
     * @param storage certificates to add references to.
     * @param digestAlgorithm digest algorithm used to calculate the certificate hash for the reference.
     * @param formatter formatter used when writing the property.
     */
    public final void addCompleteCertificateRefs(TElCustomCertStorage storage, short digestAlgorithm, TElXMLCustomFormatter formatter) {
        TElXMLCertIDListV2 useCertRefsV2;
        // Does nothing for a null or empty storage.
        if (storage == null || storage.getCount() == 0) {
            return;
        }

        // Forms 8 and 16 are refused before anything is created.
        if (FXAdESForm == 8 ||
            FXAdESForm == 16) {
            throw new EElXMLAdESError(726291,
                    "Failed to add unsigned signature property from a lower XAdES form to existent signature with a higher XAdES form.");
        }

        // For forms above 5, existing SigAndRefs or RefsOnly timestamps block further certificate
        // refs, the same rule used by the other reference adders.
        if (SBXMLAdES.xAdESFormGreaterThan(FXAdESForm, (short) 5) &&
            ((FQualifyingProperties.getUnsignedProperties().getUnsignedSignatureProperties().getSigAndRefsTimestamps().getCount() > 0) ||
            (FQualifyingProperties.getUnsignedProperties().getUnsignedSignatureProperties().getSigAndRefsTimestampsV2().getCount() > 0) ||
            (FQualifyingProperties.getUnsignedProperties().getUnsignedSignatureProperties().getRefsOnlyTimestamps().getCount() > 0) ||
            (FQualifyingProperties.getUnsignedProperties().getUnsignedSignatureProperties().getRefsOnlyTimestampsV2().getCount() > 0)
            )) {
            throw new EElXMLAdESError(726291,
                    "Failed to add unsigned signature property from a lower XAdES form to existent signature with a higher XAdES form.");
        }

        ensureUnsignedSignatureProperties(formatter);

        TElXMLCompleteCertificateRefs useCertRefs = null;
        // The non-extended path fills the CertRefs of CompleteCertificateRefs; extended forms use
        // CompleteCertificateRefsV2.
        if (!SBXMLAdES.isExtendedXAdESForm(FXAdESForm)) {
            useCertRefs = FQualifyingProperties.getUnsignedProperties().getUnsignedSignatureProperties().getCompleteCertificateRefs();
            useCertRefsV2 = null;
        } else {
            useCertRefsV2 = FQualifyingProperties.getUnsignedProperties().getUnsignedSignatureProperties().getCompleteCertificateRefsV2();
        }

        String uri = "";
        // For each certificate, the store event runs first so its returned URI can be put on the
        // new CertID.
        for (int i = 0, stop = storage.getCount() - 1; i <= stop; i++) {
            final String[] stringRef = new String[1];
            stringRef[0] = "";
            TElX509Certificate cert = storage.getCertificate(i);
            doStoreCertificate(cert, stringRef);
            uri = stringRef[0];

            if (!SBXMLAdES.isExtendedXAdESForm(FXAdESForm)) {
                int certRefIdx = useCertRefs.getCertRefs().addCertificate(storage.getCertificate(i), digestAlgorithm, (FXAdESOptions & 1) == 1, FXAdESVersion);
                // Version 1 references are added without a URI; the value from the store event is
                // then discarded for them.
                if (FXAdESVersion != 1) {
                    useCertRefs.getCertRefs().getCertID(certRefIdx).setURI(uri);
                }
            } else {
                int certRefIdx = useCertRefsV2.addCertificate(storage.getCertificate(i), digestAlgorithm, FXAdESVersion);
                if (FXAdESVersion != 1) {
                    useCertRefsV2.getCertID(certRefIdx).setURI(uri);
                }
            }
        }

        {
          final String[] stringRef = new String[1];
          stringRef[0] = uri;
          SBUtils.releaseString(stringRef);
          uri = stringRef[0];
        }
        // Placement: the refs go before the first element child that is not CounterSignature,
        // SignaturePolicyStore, TimeStampValidationData or SignatureTimeStamp. For children
        // [SignatureTimeStamp, CertificateValues], the refs land between the two; with only those
        // four kinds present, they are appended.
        TElXMLDOMNode beforeElement = FQualifyingProperties.getUnsignedProperties().getUnsignedSignatureProperties().getXMLElement();
        TElXMLDOMElement insertBeforeElement = null;

        // the new property goes before the first element child not listed here
        if (beforeElement != null) {
            TElXMLDOMNode child = beforeElement.getFirstChild();
            while (child != null) {
                if (child.getNodeType() == 1) {
                    final String localName = child.getLocalName();
                    if ((system.fpc_unicodestr_compare_equal(localName, "CounterSignature") != 0) &&
                        (system.fpc_unicodestr_compare_equal(localName, "SignaturePolicyStore") != 0) &&
                        (system.fpc_unicodestr_compare_equal(localName, "TimeStampValidationData") != 0) &&
                        (system.fpc_unicodestr_compare_equal(localName, "SignatureTimeStamp") != 0)
                    ) {
                        insertBeforeElement = (TElXMLDOMElement) child;
                        break;
                    }
                }

                child = child.getNextSibling();
            }
        }

        // An existing element is rewritten where it stands by replaceUnsignedSignatureProperty; a
        // new one uses the position found above.
        if (!SBXMLAdES.isExtendedXAdESForm(FXAdESForm)) {
            if (useCertRefs.getXMLElement() == null)
                if (insertBeforeElement == null)
                    appendUnsignedSignatureProperty(useCertRefs, formatter);
                else
                    insertBeforeUnsignedSignatureProperty(useCertRefs, insertBeforeElement, formatter);
            else
                replaceUnsignedSignatureProperty(useCertRefs, formatter);
        } else {
            if (useCertRefsV2.getXMLElement() == null)
                if (insertBeforeElement == null)
                    appendUnsignedSignatureProperty(useCertRefsV2, formatter);
                else
                    insertBeforeUnsignedSignatureProperty(useCertRefsV2, insertBeforeElement, formatter);
            else
                replaceUnsignedSignatureProperty(useCertRefsV2, formatter);
        }

        // Reloads so later calls see the new refs and the recomputed form.
        reloadUnsignedSignatureProperties();
    }

    /**
     * Adds Attribute Revocation Refs to the unsigned signature properties.
     *
     * @param storage specifies the list of CRLs to add references to.
     * @param responses specifies the list of OCSP responses to add references to.
     */
    public final void addAttributeRevocationRefs(TElCustomCRLStorage storage, ArrayList responses) {
        // Uses digest algorithm 1, passes true as the OCSP flag and uses no formatter.
        addAttributeRevocationRefs(storage, responses, (short) 1, true, null);
    }

    /**
     * Adds Attribute Revocation Refs to the unsigned signature properties.
     * Does nothing when there are neither CRLs nor OCSP responses.
     *
     * @param storage specifies the list of CRLs to add references to.
     * @param responses specifies the list of OCSP responses to add references to.
     * @param digestAlgorithm specifies the digest algorithm used to calculate the hash for the
     *                reference.
     * @param derEncode flag passed on when adding each OCSP reference.
     * @param formatter formatter used when writing the property.
     */
    public final void addAttributeRevocationRefs(TElCustomCRLStorage storage, ArrayList responses, short digestAlgorithm, boolean derEncode, TElXMLCustomFormatter formatter) {
        TElXMLCompleteRevocationRefs useRevRefs;
        // Returns without changes only when both the CRLs and the OCSP responses are null or
        // empty; either one alone is enough to proceed.
        if ((storage == null || storage.getCount() == 0) &&
            (responses == null || responses.getCount() == 0)) {
            return;
        }

        // The same form rules as the certificate reference adders: forms 8 and 16, or forms above
        // 5 that already carry refs timestamps, are refused.
        if (FXAdESForm == 8 ||
            FXAdESForm == 16) {
            throw new EElXMLAdESError(726291,
                    "Failed to add unsigned signature property from a lower XAdES form to existent signature with a higher XAdES form.");
        }

        if (SBXMLAdES.xAdESFormGreaterThan(FXAdESForm, (short) 5) &&
            ((FQualifyingProperties.getUnsignedProperties().getUnsignedSignatureProperties().getSigAndRefsTimestamps().getCount() > 0) ||
            (FQualifyingProperties.getUnsignedProperties().getUnsignedSignatureProperties().getSigAndRefsTimestampsV2().getCount() > 0) ||
            (FQualifyingProperties.getUnsignedProperties().getUnsignedSignatureProperties().getRefsOnlyTimestamps().getCount() > 0) ||
            (FQualifyingProperties.getUnsignedProperties().getUnsignedSignatureProperties().getRefsOnlyTimestampsV2().getCount() > 0)
            )) {
            throw new EElXMLAdESError(726291,
                    "Failed to add unsigned signature property from a lower XAdES form to existent signature with a higher XAdES form.");
        }

        ensureUnsignedSignatureProperties(formatter);
        // Attribute revocation refs use one property for every form; there is no V2 variant.
        useRevRefs = FQualifyingProperties.getUnsignedProperties().getUnsignedSignatureProperties().getAttributeRevocationRefs();

        int idx;

        String uri = "";
        // Each CRL is offered to OnStoreCRL first; the URI the handler returns is set on the CRL
        // identifier of the reference just added.
        if (storage != null) {
            int stop = storage.getCount() - 1;
            for (idx = 0; idx <= stop; idx++) {
                final String[] stringRef = new String[1];
                stringRef[0] = "";
                TElAbstractCRL crl = storage.getCRL(idx);
                doStoreCRL(crl, stringRef);
                uri = stringRef[0];
                int crlRefIdx = useRevRefs.getCRLRefs().addCRL(storage.getCRL(idx), digestAlgorithm, FXAdESVersion);
                useRevRefs.getCRLRefs().getCRLRef(crlRefIdx).getCRLIdentifier().setURI(uri);
            }
        }

        // Items of responses are cast to TElOCSPResponse, so the list must hold only such objects;
        // derEncode and the digest algorithm are passed to addOCSP unchanged.
        if (responses != null) {
            int stop = responses.getCount() - 1;
            for (idx = 0; idx <= stop; idx++) {
                final String[] stringRef = new String[1];
                stringRef[0] = "";
                TElOCSPResponse resp = (TElOCSPResponse) responses.getItem(idx);
                doStoreOCSPResponse(resp, stringRef);
                uri = stringRef[0];
                int ocspRefIdx = useRevRefs.getOCSPRefs().addOCSP(resp, derEncode, digestAlgorithm, FXAdESVersion);
                useRevRefs.getOCSPRefs().getOCSPRef(ocspRefIdx).getOCSPIdentifier().setURI(uri);
            }
        }

        {
          final String[] stringRef = new String[1];
          stringRef[0] = uri;
          SBUtils.releaseString(stringRef);
          uri = stringRef[0];
        }
        // Only a new property searches for a position; an existing element is replaced where it
        // is.
        if (useRevRefs.getXMLElement() == null) {
            TElXMLDOMNode beforeElement = FQualifyingProperties.getUnsignedProperties().getUnsignedSignatureProperties().getXMLElement();
            TElXMLDOMElement insertBeforeElement = null;

            // the new property goes before the first element child not listed here
            if (beforeElement != null) {
                TElXMLDOMNode child = beforeElement.getFirstChild();
                while (child != null) {
                    if (child.getNodeType() == 1) {
                        final String localName = child.getLocalName();
                        // This list also names CompleteRevocationRefs and the attribute
                        // certificate refs, so attribute revocation refs land after all of them,
                        // before the first other element.
                        if ((system.fpc_unicodestr_compare_equal(localName, "CounterSignature") != 0) &&
                            (system.fpc_unicodestr_compare_equal(localName, "SignaturePolicyStore") != 0) &&
                            (system.fpc_unicodestr_compare_equal(localName, "TimeStampValidationData") != 0) &&
                            (system.fpc_unicodestr_compare_equal(localName, "SignatureTimeStamp") != 0) &&
                            (system.fpc_unicodestr_compare_equal(localName, "CompleteCertificateRefs") != 0) &&
                            (system.fpc_unicodestr_compare_equal(localName, "CompleteCertificateRefsV2") != 0) &&
                            (system.fpc_unicodestr_compare_equal(localName, "CompleteRevocationRefs") != 0) &&
                            (system.fpc_unicodestr_compare_equal(localName, "AttributeCertificateRefs") != 0) &&
                            (system.fpc_unicodestr_compare_equal(localName, "AttributeCertificateRefsV2") != 0)
                        ) {
                            insertBeforeElement = (TElXMLDOMElement) child;
                            break;
                        }
                    }

                    child = child.getNextSibling();
                }
            }

            if (insertBeforeElement == null)
                appendUnsignedSignatureProperty(useRevRefs, formatter);
            else
                insertBeforeUnsignedSignatureProperty(useRevRefs, insertBeforeElement, formatter);
        } else {
            replaceUnsignedSignatureProperty(useRevRefs, formatter);
        }

        reloadUnsignedSignatureProperties();
    }

    /**
     * Adds Complete Revocation Refs to the unsigned signature properties.
     *
     * @param storage specifies the list of CRLs to add references to.
     * @param responses specifies the list of OCSP responses to add references to.
     */
    public final void addCompleteRevocationRefs(TElCustomCRLStorage storage, ArrayList responses) {
        // Uses digest algorithm 1, passes true as the OCSP flag and uses no formatter.
        addCompleteRevocationRefs(storage, responses, (short) 1, true, null);
    }

    /**
     * Adds Complete Revocation Refs to the unsigned signature properties.
     * Does nothing when there are neither CRLs nor OCSP responses.
     *
     * @param storage specifies the list of CRLs to add references to.
     * @param responses specifies the list of OCSP responses to add references to.
     * @param digestAlgorithm specifies the digest algorithm used to calculate the hash for the
     *                reference.
     * @param derEncode flag passed on when adding each OCSP reference.
     * @param formatter formatter used when writing the property.
     */
    public final void addCompleteRevocationRefs(TElCustomCRLStorage storage, ArrayList responses, short digestAlgorithm, boolean derEncode, TElXMLCustomFormatter formatter) {
        TElXMLCompleteRevocationRefs useRevRefs;
        // Returns without changes only when both the CRLs and the OCSP responses are null or
        // empty.
        if ((storage == null || storage.getCount() == 0) &&
            (responses == null || responses.getCount() == 0)) {
            return;
        }

        if (FXAdESForm == 8 ||
            FXAdESForm == 16) {
            throw new EElXMLAdESError(726291,
                    "Failed to add unsigned signature property from a lower XAdES form to existent signature with a higher XAdES form.");
        }

        if (SBXMLAdES.xAdESFormGreaterThan(FXAdESForm, (short) 5) &&
            ((FQualifyingProperties.getUnsignedProperties().getUnsignedSignatureProperties().getSigAndRefsTimestamps().getCount() > 0) ||
            (FQualifyingProperties.getUnsignedProperties().getUnsignedSignatureProperties().getSigAndRefsTimestampsV2().getCount() > 0) ||
            (FQualifyingProperties.getUnsignedProperties().getUnsignedSignatureProperties().getRefsOnlyTimestamps().getCount() > 0) ||
            (FQualifyingProperties.getUnsignedProperties().getUnsignedSignatureProperties().getRefsOnlyTimestampsV2().getCount() > 0)
            )) {
            throw new EElXMLAdESError(726291,
                    "Failed to add unsigned signature property from a lower XAdES form to existent signature with a higher XAdES form.");
        }

        ensureUnsignedSignatureProperties(formatter);
        // Uses CompleteRevocationRefs for every form, including extended ones; only the
        // certificate refs have a V2 variant here.
        useRevRefs = FQualifyingProperties.getUnsignedProperties().getUnsignedSignatureProperties().getCompleteRevocationRefs();

        int idx;

        String uri = "";
        if (storage != null) {
            int stop = storage.getCount() - 1;
            // Each CRL gets its URI from OnStoreCRL before its reference is created.
            for (idx = 0; idx <= stop; idx++) {
                final String[] stringRef = new String[1];
                stringRef[0] = "";
                TElAbstractCRL crl = storage.getCRL(idx);
                doStoreCRL(crl, stringRef);
                uri = stringRef[0];
                int crlRefIdx = useRevRefs.getCRLRefs().addCRL(storage.getCRL(idx), digestAlgorithm, FXAdESVersion);
                useRevRefs.getCRLRefs().getCRLRef(crlRefIdx).getCRLIdentifier().setURI(uri);
            }
        }

        if (responses != null) {
            int stop = responses.getCount() - 1;
            // Each OCSP response is cast from the list and offered to OnStoreOCSPResponse before
            // its reference is added.
            for (idx = 0; idx <= stop; idx++) {
                final String[] stringRef = new String[1];
                stringRef[0] = "";
                TElOCSPResponse resp = (TElOCSPResponse) responses.getItem(idx);
                doStoreOCSPResponse(resp, stringRef);
                uri = stringRef[0];
                int ocspRefIdx = useRevRefs.getOCSPRefs().addOCSP(resp, derEncode, digestAlgorithm, FXAdESVersion);
                useRevRefs.getOCSPRefs().getOCSPRef(ocspRefIdx).getOCSPIdentifier().setURI(uri);
            }
        }

        {
          final String[] stringRef = new String[1];
          stringRef[0] = uri;
          SBUtils.releaseString(stringRef);
          uri = stringRef[0];
        }
        // Only a new property searches for a position; an existing element is replaced where it
        // is.
        if (useRevRefs.getXMLElement() == null) {
            TElXMLDOMNode beforeElement = FQualifyingProperties.getUnsignedProperties().getUnsignedSignatureProperties().getXMLElement();
            TElXMLDOMElement insertBeforeElement = null;

            // the new property goes before the first element child not listed here
            if (beforeElement != null) {
                TElXMLDOMNode child = beforeElement.getFirstChild();
                while (child != null) {
                    if (child.getNodeType() == 1) {
                        final String localName = child.getLocalName();
                        // The skip list includes both complete certificate refs elements, so the
                        // revocation refs follow the certificate refs.
                        if ((system.fpc_unicodestr_compare_equal(localName, "CounterSignature") != 0) &&
                            (system.fpc_unicodestr_compare_equal(localName, "SignaturePolicyStore") != 0) &&
                            (system.fpc_unicodestr_compare_equal(localName, "TimeStampValidationData") != 0) &&
                            (system.fpc_unicodestr_compare_equal(localName, "SignatureTimeStamp") != 0) &&
                            (system.fpc_unicodestr_compare_equal(localName, "CompleteCertificateRefs") != 0) &&
                            (system.fpc_unicodestr_compare_equal(localName, "CompleteCertificateRefsV2") != 0)
                        ) {
                            insertBeforeElement = (TElXMLDOMElement) child;
                            break;
                        }
                    }

                    child = child.getNextSibling();
                }
            }

            if (insertBeforeElement == null)
                appendUnsignedSignatureProperty(useRevRefs, formatter);
            else
                insertBeforeUnsignedSignatureProperty(useRevRefs, insertBeforeElement, formatter);
        } else {
            replaceUnsignedSignatureProperty(useRevRefs, formatter);
        }

        reloadUnsignedSignatureProperties();
    }

    /**
     * Adds Complete Revocation Refs to the unsigned signature properties.
     * Does nothing when there are neither CRLs nor OCSP responses.
     *
     * @param storage specifies the list of CRLs to add references to.
     * @param responses specifies the OCSP responses to add references to.
     * @param digestAlgorithm specifies the digest algorithm used to calculate the hash for the
     *                reference.
     * @param derEncode flag passed on when adding each OCSP reference.
     * @param formatter formatter used when writing the property.
     */
    public final void addCompleteRevocationRefs(TElCustomCRLStorage storage, TElOCSPResponseStorage responses, short digestAlgorithm, boolean derEncode, TElXMLCustomFormatter formatter) {
        // Same as the ArrayList overload, except that the OCSP responses come typed from a
        // TElOCSPResponseStorage.
        TElXMLCompleteRevocationRefs useRevRefs;
        if ((storage == null || storage.getCount() == 0) &&
            (responses == null || responses.getCount() == 0)) {
            return;
        }

        if (FXAdESForm == 8 ||
            FXAdESForm == 16) {
            throw new EElXMLAdESError(726291,
                    "Failed to add unsigned signature property from a lower XAdES form to existent signature with a higher XAdES form.");
        }

        if (SBXMLAdES.xAdESFormGreaterThan(FXAdESForm, (short) 5) &&
            ((FQualifyingProperties.getUnsignedProperties().getUnsignedSignatureProperties().getSigAndRefsTimestamps().getCount() > 0) ||
            (FQualifyingProperties.getUnsignedProperties().getUnsignedSignatureProperties().getSigAndRefsTimestampsV2().getCount() > 0) ||
            (FQualifyingProperties.getUnsignedProperties().getUnsignedSignatureProperties().getRefsOnlyTimestamps().getCount() > 0) ||
            (FQualifyingProperties.getUnsignedProperties().getUnsignedSignatureProperties().getRefsOnlyTimestampsV2().getCount() > 0)
            )) {
            throw new EElXMLAdESError(726291,
                    "Failed to add unsigned signature property from a lower XAdES form to existent signature with a higher XAdES form.");
        }

        ensureUnsignedSignatureProperties(formatter);
        useRevRefs = FQualifyingProperties.getUnsignedProperties().getUnsignedSignatureProperties().getCompleteRevocationRefs();

        int idx;

        String uri = "";
        if (storage != null) {
            int stop = storage.getCount() - 1;
            for (idx = 0; idx <= stop; idx++) {
                final String[] stringRef = new String[1];
                stringRef[0] = "";
                TElAbstractCRL crl = storage.getCRL(idx);
                doStoreCRL(crl, stringRef);
                uri = stringRef[0];
                int crlRefIdx = useRevRefs.getCRLRefs().addCRL(storage.getCRL(idx), digestAlgorithm, FXAdESVersion);
                useRevRefs.getCRLRefs().getCRLRef(crlRefIdx).getCRLIdentifier().setURI(uri);
            }
        }

        if (responses != null) {
            int stop = responses.getCount() - 1;
            for (idx = 0; idx <= stop; idx++) {
                final String[] stringRef = new String[1];
                stringRef[0] = "";
                // getResponse returns the typed response, so no cast is needed here.
                TElOCSPResponse resp = responses.getResponse(idx);
                doStoreOCSPResponse(resp, stringRef);
                uri = stringRef[0];
                int ocspRefIdx = useRevRefs.getOCSPRefs().addOCSP(resp, derEncode, digestAlgorithm, FXAdESVersion);
                useRevRefs.getOCSPRefs().getOCSPRef(ocspRefIdx).getOCSPIdentifier().setURI(uri);
            }
        }

        {
          final String[] stringRef = new String[1];
          stringRef[0] = uri;
          SBUtils.releaseString(stringRef);
          uri = stringRef[0];
        }
        // Only a new property searches for a position; an existing element is rewritten in place.
        if (useRevRefs.getXMLElement() == null) {
            TElXMLDOMNode beforeElement = FQualifyingProperties.getUnsignedProperties().getUnsignedSignatureProperties().getXMLElement();
            TElXMLDOMElement insertBeforeElement = null;

            // the new property goes before the first element child not listed here
            if (beforeElement != null) {
                TElXMLDOMNode child = beforeElement.getFirstChild();
                while (child != null) {
                    if (child.getNodeType() == 1) {
                        final String localName = child.getLocalName();
                        if ((system.fpc_unicodestr_compare_equal(localName, "CounterSignature") != 0) &&
                            (system.fpc_unicodestr_compare_equal(localName, "SignaturePolicyStore") != 0) &&
                            (system.fpc_unicodestr_compare_equal(localName, "TimeStampValidationData") != 0) &&
                            (system.fpc_unicodestr_compare_equal(localName, "SignatureTimeStamp") != 0) &&
                            (system.fpc_unicodestr_compare_equal(localName, "CompleteCertificateRefs") != 0) &&
                            (system.fpc_unicodestr_compare_equal(localName, "CompleteCertificateRefsV2") != 0)
                        ) {
                            insertBeforeElement = (TElXMLDOMElement) child;
                            break;
                        }
                    }

                    child = child.getNextSibling();
                }
            }

            if (insertBeforeElement == null)
                appendUnsignedSignatureProperty(useRevRefs, formatter);
            else
                insertBeforeUnsignedSignatureProperty(useRevRefs, insertBeforeElement, formatter);
        } else {
            replaceUnsignedSignatureProperty(useRevRefs, formatter);
        }

        // Reloads after the element is written.
        reloadUnsignedSignatureProperties();
    }

	// XAdES processor: adds counter signatures and the timestamps that go with an XML signature.
	protected final TElDCAsyncState internalAddCounterSignature(
		TElXMLProcessor CS, TElXMLCustomFormatter formatter, boolean Async, 
		TElDCParameters Params, byte[] State) {
		// Adds a CounterSignature element to the unsigned signature properties and has CS, which
		// must be a TElXMLSigner other than this processor's own signer, sign into it. In
		// synchronous mode, the signer saves straight into the new element; in asynchronous mode,
		// it returns the state object of initiateAsyncSign, and the caller finishes through
		// counterSignatureCompleteAsyncSign.
		TElDCAsyncState result;
		String URI;
		String ID;
		TElXMLDOMElement UndSigProp;
		TElXMLDOMNode UndSigPropChild;
		TElXMLDOMElement SigElement;
		TElXMLSigner CounterSigner;
		TElXMLCounterSignature CS2;
		TElXMLDOMElement NewElement;
		TSBObject obj = new TSBObject();
		
		result = null;
		
		// Only a TElXMLSigner can produce the counter signature, so any other processor is refused
		// before the document is touched.
		if (!(CS instanceof TElXMLSigner)) {
			throw new EElXMLAdESError(726287,                
				"Signer processor expected");
		}
		
		// Refused for forms above 7, which are checked with a higher limit than the refs adders
		// use.
		if (SBXMLAdES.xAdESFormGreaterThan(FXAdESForm, (short) 7)) {
			throw new EElXMLAdESError(726291, 
                "Failed to add unsigned signature property from a lower XAdES form to existent" + 
                " signature with a higher XAdES form.");
		}
		
        ensureUnsignedSignatureProperties(formatter);
        
        CounterSigner = (TElXMLSigner)CS;
		// A signer whose XAdES processor is this object would sign into its own properties, so it
		// is rejected.
		if (CounterSigner.getXAdESProcessor() == this) {
			throw new EElXMLAdESError(724996, "Invalid signer processor argument");
		}

		ID = "";
        // Before signing, each reference of the counter signer that is not yet resolved and has an
        // empty digest is matched by its local "#Id" URI against elements under the signature
        // element (the parent of SignatureValue). When the element is found, the reference is
        // bound to it and its digest is recomputed.
        for (int i = 0; i <= CounterSigner.getReferences().getCount() - 1; i++) {
			TElXMLReference Ref = CounterSigner.getReferences().getReference(i);
			byte[] digestValue = Ref.getDigestValue();
			if ((!Ref.isURIResolved()) && ((digestValue != null ? digestValue.length : 0) == 0)) {
				URI = Ref.getURI();
				String[] idOut = new String[1];
				system.fpc_initialize_array_unicodestring(idOut, 0);
				boolean idExtracted = SBXMLUtils.extractIdFromLocalURI(URI, idOut);
				ID = idOut[0];
				if (idExtracted && ((ID == null ? 0 : ID.length()) > 0) 
                    && FSignatureValueElement != null
                    && FSignatureValueElement.getParentNode() instanceof TElXMLDOMElement) {
                    	SigElement = SBXMLUtils.findElementById(
                    			(TElXMLDOMElement)FSignatureValueElement.getParentNode(), ID);
					
                    if (SigElement != null) {
						Ref.setURINode(SigElement);
						Ref.updateDigestValue();
					}
				}
			}
			// Releases the extracted Id each iteration so the next reference starts from a cleared
			// value.
			String[] released = {ID};
			SBUtils.releaseString(released);
			ID = released[0];
		}

		// The counter signature goes after any existing CounterSignature, SignaturePolicyStore and
		// TimeStampValidationData elements, before the first other element, or at the end.
		UndSigProp = null;
		UndSigPropChild = FQualifyingProperties.getUnsignedProperties().getUnsignedSignatureProperties().getXMLElement();
		
		// the counter signature goes before the first element that is not a
		// CounterSignature, SignaturePolicyStore or TimeStampValidationData
		if (UndSigPropChild != null) {
			UndSigPropChild = UndSigPropChild.getFirstChild();
			while (UndSigPropChild != null) {
				if ((UndSigPropChild.getNodeType() == 1) && 
					((system.fpc_unicodestr_compare_equal(UndSigPropChild.getLocalName(), "CounterSignature") != 0)
					&& (system.fpc_unicodestr_compare_equal(UndSigPropChild.getLocalName(), 
					"SignaturePolicyStore") != 0) && (system.fpc_unicodestr_compare_equal(
					UndSigPropChild.getLocalName(), "TimeStampValidationData") != 0))) {
					UndSigProp = (TElXMLDOMElement) UndSigPropChild;
					break;
				}
				UndSigPropChild = UndSigPropChild.getNextSibling();
			}
		}

		// The empty CounterSignature element is inserted first because the counter signer writes
		// its signature into that element.
		CS2 = new TElXMLCounterSignature(FXAdESVersion);
		try {
			if (UndSigProp == null) {
				appendUnsignedSignatureProperty(CS2, formatter);
			} else {
				insertBeforeUnsignedSignatureProperty(CS2, UndSigProp, formatter);
			}
			NewElement = CS2.getXMLElement();
			try {
				// The signer's signature type is set to 4 before generation or saving.
				CounterSigner.setSignatureType((short) 4);
				// generateSignature runs only when the counter signer's SignedInfo has no
				// canonicalization method yet; otherwise the existing signature is saved as it is.
				String cm = CounterSigner.getSignature().getSignedInfo().getCanonicalizationMethod();
                if ((cm == null ? 0 : cm.length()) == 0) {
					if (!Async) {
						CounterSigner.generateSignature();
					} else {
						CounterSigner.generateSignatureAsync();
					}
				}
                
				if (!Async) {
					// The target element is wrapped in a TSBObject, which is the form save and
					// initiateAsyncSign take.
					TSBObject.assign((Object) NewElement).fpcDeepCopy(obj);
					CounterSigner.save(obj);
				} else {
					TSBObject.assign((Object) NewElement).fpcDeepCopy(obj);
					result = CounterSigner.initiateAsyncSign(Params, obj, State);
				}
			} catch (Throwable e) {
				// On any failure, the half-built CounterSignature element is removed again before
				// the error is rethrown, so the container does not keep an empty counter
				// signature.
				FQualifyingProperties.getUnsignedProperties().getUnsignedSignatureProperties()
                    .getXMLElement().removeChild(NewElement);
				throw e;
			}
		} finally {
			// Only the temporary property object is released here; its element was already placed
			// in the document.
			Object[] toFree = {CS2};
			SBUtils.freeAndNil(toFree);
		}
		// Reloads so the new CounterSignature appears in the property lists.
		reloadUnsignedSignatureProperties();
		return result;
	}

	/**
	 * Uses no formatter.
	 */
	public final void addCounterSignature(TElXMLProcessor CS) {
        addCounterSignature(CS, null);
	}

    public void addCounterSignature(TElXMLProcessor CS, TElXMLCustomFormatter formatter) {
        // Synchronous path: Async is false, and the parameters and state arguments are empty.
        internalAddCounterSignature(CS, formatter, false, null, SBUtils.emptyArray());
    }

	public final TElDCAsyncState addCounterSignatureAsync(TElXMLProcessor CS, TElDCParameters Params, byte[] State) {
		return addCounterSignatureAsync(CS, null, Params, State);
	}

	public final TElDCAsyncState addCounterSignatureAsync(TElXMLProcessor CS, 
			TElXMLCustomFormatter formatter, TElDCParameters Params, byte[] State) {
		// The asynchronous path checks for QualifyingProperties here, before the shared code runs.
		if (FQualifyingProperties == null || FQualifyingProperties.getXMLElement() == null) {
			throw new EElXMLAdESError(726285, 
                "QualifyingProperties object not found (or signature is not calculated).");
		}
		return internalAddCounterSignature(CS, formatter, true, Params, State);
	}

	/**
	 * Second half of the asynchronous counter signature: hands the owner document of
	 * QualifyingProperties and the state from addCounterSignatureAsync to the signer to finish.
	 */
	public final void counterSignatureCompleteAsyncSign(
		    TElXMLProcessor CS, TElDCAsyncState State) {
		if (!(CS instanceof TElXMLSigner)) {
			throw new EElXMLAdESError(726287,                
				"Signer processor expected");
		}
		if ((FQualifyingProperties == null) || (FQualifyingProperties.getXMLElement() == null)) {
			throw new EElXMLAdESError(726285, 
                "QualifyingProperties object not found (or signature is not calculated).");
		}
		((TElXMLSigner)CS).completeAsyncSign(FQualifyingProperties.getXMLElement().getOwnerDocument(), State);
    }

    /**
     * Inserts an empty CounterSignature element at the same position internalAddCounterSignature
     * uses, and returns it so a signature can be produced into it elsewhere.
     */
    public final TElXMLDOMElement addCounterSignatureContainer(TElXMLCustomFormatter formatter) {
        TElXMLDOMElement result;
		TElXMLDOMElement UndSigProp;
		TElXMLDOMNode UndSigPropChild;
		TElXMLCounterSignature CS;

        result = null;

		if ((FQualifyingProperties == null) || (FQualifyingProperties.getXMLElement() == null)) {
			throw new EElXMLAdESError(726285, 
                "QualifyingProperties object not found (or signature is not calculated).");
		}

		if (SBXMLAdES.xAdESFormGreaterThan(FXAdESForm, (short) 7)) {
			throw new EElXMLAdESError(726291, 
                "Failed to add unsigned signature property from a lower XAdES form to existent" + 
                " signature with a higher XAdES form.");
		}

        ensureUnsignedSignatureProperties(formatter);

		UndSigProp = null;
		UndSigPropChild = FQualifyingProperties.getUnsignedProperties().getUnsignedSignatureProperties().getXMLElement();
		
        if (UndSigPropChild != null) {
			UndSigPropChild = UndSigPropChild.getFirstChild();
			while (UndSigPropChild != null) {
				if ((UndSigPropChild.getNodeType() == 1) && 
					((system.fpc_unicodestr_compare_equal(UndSigPropChild.getLocalName(), "CounterSignature") != 0)
						&& (system.fpc_unicodestr_compare_equal(UndSigPropChild.getLocalName(),                           
						"SignaturePolicyStore") != 0) && (system.fpc_unicodestr_compare_equal(
						UndSigPropChild.getLocalName(), "TimeStampValidationData") != 0))) {
					UndSigProp = (TElXMLDOMElement) UndSigPropChild;
					break;
				}
				UndSigPropChild = UndSigPropChild.getNextSibling();
			}
		}

		CS = new TElXMLCounterSignature(FXAdESVersion);
		try {
			if (UndSigProp == null) {
				appendUnsignedSignatureProperty(CS, formatter);
			} else {
				insertBeforeUnsignedSignatureProperty(CS, UndSigProp, formatter);
			}

			// The element is read before the wrapper object is freed in the finally block.
			result = CS.getXMLElement();
		} finally {
			Object[] toFree = {CS};
			SBUtils.freeAndNil(toFree);
		}

		reloadUnsignedSignatureProperties();  
        return result;
    }

    /**
     * These four overloads pass a null formatter to the abstract implementations.
     */
    public final int addSignatureTimestamp(TElCustomTSPClient TSPClient) {
        return addSignatureTimestamp(TSPClient, null);
    }

    public final int addRefsOnlyTimestamp(TElCustomTSPClient TSPClient) {
        return addRefsOnlyTimestamp(TSPClient, null);
    }

    public final int addSigAndRefsTimestamp(TElCustomTSPClient TSPClient) {
        return addSigAndRefsTimestamp(TSPClient, null);
    }

    public final int addArchiveTimestamp(TElCustomTSPClient TSPClient) {
        return addArchiveTimestamp(TSPClient, null);
    }

    /**
     * Shared body for the timestamp properties. The type selects what is covered and how the
     * element is named and placed: 1 SignatureTimeStamp, 2 RefsOnlyTimeStamp, 3
     * SigAndRefsTimeStamp, 7 or 39 ArchiveTimeStamp, 64 and 65 the V2 refs timestamps. Returns the
     * timestamp object's result code; the element is written and the container reloaded only when
     * that code is 0.
     */
    protected final int addUnsignedPropertiesTimestamp(TElCustomTSPClient client, int type,
            TElXMLCustomFormatter formatter) {
        TElXMLNodeSet objectsForTimestamping;
        TElXMLDOMElement addAfterElement;
        String uspName;
        int result = 0;
        // A signature timestamp is refused for forms 8 and 16, and for forms above 5 that already
        // hold a SigAndRefs timestamp of either version.
        if ((type == 1) &&
                ((FXAdESForm == 8) ||
                 (FXAdESForm == 16) ||
                 (SBXMLAdES.xAdESFormGreaterThan(FXAdESForm, (short) 5) &&
                  ((FQualifyingProperties.getUnsignedProperties().getUnsignedSignatureProperties().getSigAndRefsTimestamps().getCount() > 0) ||
                   (FQualifyingProperties.getUnsignedProperties().getUnsignedSignatureProperties().getSigAndRefsTimestampsV2().getCount() > 0))))) {
            throw new EElXMLAdESError(726291, "Failed to add unsigned signature property from a lower XAdES form to existent signature with a higher XAdES form.");
        }
        // Refs timestamps of both versions are refused only for forms 8 and 16.
        if ((type == 2) || (type == 64) || (type == 3) || (type == 65)) {
            if ((FXAdESForm == 8) || (FXAdESForm == 16)) {
                throw new EElXMLAdESError(726291, "Failed to add unsigned signature property from a lower XAdES form to existent signature with a higher XAdES form.");
            }
        }
        ensureUnsignedSignatureProperties(formatter);
        // Archive type 7 becomes 39 for version 4 or extended forms, which sets bit 0x20 so that
        // validation data and V141 archive timestamps are covered as well.
        if ((type == 7) && ((FXAdESVersion == 4) || SBXMLAdES.isExtendedXAdESForm(FXAdESForm))) {
            type = 39;
        }
        // In extended forms, the refs timestamps switch to their V2 variants: 2 becomes 64 and 3
        // becomes 65.
        if (SBXMLAdES.isExtendedXAdESForm(FXAdESForm) && (type == 2)) {
            type = 64;
        }
        if (SBXMLAdES.isExtendedXAdESForm(FXAdESForm) && (type == 3)) {
            type = 65;
        }
        // Types 39, 64 and 65 exist only in version 4, so FXAdESVersion is raised before the
        // objects are collected and the timestamp class is chosen.
        if ((type == 39) || (type == 64) || (type == 65)) {
            FXAdESVersion = 4;
        }
        // Collects every matching element, since no boundary timestamp is passed.
        objectsForTimestamping = getUnsignedObjectsForTimestamping(FQualifyingProperties.getUnsignedProperties().getUnsignedSignatureProperties(), null, type);
        // determine the name of the timestamp element name
        if (type == 1) {
            // The element name follows the final type; an unknown type gives an empty name.
            uspName = "SignatureTimeStamp";
        }
        else if (type == 2) {
            uspName = "RefsOnlyTimeStamp";
        }
        else if (type == 3) {
            uspName = "SigAndRefsTimeStamp";
        }
        else if (type == 7) {
            uspName = "ArchiveTimeStamp";
        }
        else if (type == 39) {
            uspName = "ArchiveTimeStamp";
        }
        else if (type == 64) {
            uspName = "RefsOnlyTimeStampV2";
        }
        else if (type == 65) {
            uspName = "SigAndRefsTimeStampV2";
        }
        else {
            uspName = "";
        }
        // try to determine the element we must insert the timestamp element before;
        // archive timestamps are always appended
        addAfterElement = null;
        // A signature timestamp goes after any CounterSignature, SignaturePolicyStore,
        // SignatureTimeStamp and TimeStampValidationData elements, so several signature timestamps
        // stay in the order they were added.
        if (type == 1) {
            // SignatureTimestamp
            TElXMLDOMNode uspElement = FQualifyingProperties.getUnsignedProperties().getUnsignedSignatureProperties().getXMLElement();
            if (uspElement != null) {
                for (TElXMLDOMNode child = uspElement.getFirstChild(); child != null; child = child.getNextSibling()) {
                    if (child.getNodeType() == 1) {
                        String localName = child.getLocalName();
                        if (system.fpc_unicodestr_compare_equal(localName, "CounterSignature") != 0
                                && system.fpc_unicodestr_compare_equal(localName, "SignaturePolicyStore") != 0
                                && system.fpc_unicodestr_compare_equal(localName, "SignatureTimeStamp") != 0
                                && system.fpc_unicodestr_compare_equal(localName, "TimeStampValidationData") != 0) {
                            addAfterElement = (TElXMLDOMElement) child;
                            break;
                        }
                    }
                }
            }
        }
        else if ((type == 2) || (type == 3)) {
            // RefsOnlyTimestamp, SigAndRefsTimestamp
            TElXMLDOMNode uspElement = FQualifyingProperties.getUnsignedProperties().getUnsignedSignatureProperties().getXMLElement();
            // Refs timestamps of version 1 format go after the signature timestamps, the earlier
            // refs timestamps and all refs properties, before the first other element such as
            // CertificateValues.
            if (uspElement != null) {
                for (TElXMLDOMNode child = uspElement.getFirstChild(); child != null; child = child.getNextSibling()) {
                    if (child.getNodeType() == 1) {
                        String localName = child.getLocalName();
                        if (system.fpc_unicodestr_compare_equal(localName, "CounterSignature") != 0
                                && system.fpc_unicodestr_compare_equal(localName, "SignaturePolicyStore") != 0
                                && system.fpc_unicodestr_compare_equal(localName, "TimeStampValidationData") != 0
                                && system.fpc_unicodestr_compare_equal(localName, "SignatureTimeStamp") != 0
                                && system.fpc_unicodestr_compare_equal(localName, "RefsOnlyTimeStamp") != 0
                                && system.fpc_unicodestr_compare_equal(localName, "SigAndRefsTimeStamp") != 0
                                && system.fpc_unicodestr_compare_equal(localName, "CompleteCertificateRefs") != 0
                                && system.fpc_unicodestr_compare_equal(localName, "CompleteRevocationRefs") != 0
                                && system.fpc_unicodestr_compare_equal(localName, "AttributeCertificateRefs") != 0
                                && system.fpc_unicodestr_compare_equal(localName, "AttributeRevocationRefs") != 0) {
                            addAfterElement = (TElXMLDOMElement) child;
                            break;
                        }
                    }
                }
            }
        }
        else if ((type == 64) || (type == 65)) {
            // RefsOnlyTimestampV2, SigAndRefsTimestampV2
            TElXMLDOMNode uspElement = FQualifyingProperties.getUnsignedProperties().getUnsignedSignatureProperties().getXMLElement();
            // The V2 refs timestamps also skip the V2 refs and both versions of refs timestamps,
            // so they follow everything the V1 search skips.
            if (uspElement != null) {
                for (TElXMLDOMNode child = uspElement.getFirstChild(); child != null; child = child.getNextSibling()) {
                    if (child.getNodeType() == 1) {
                        String localName = child.getLocalName();
                        if (system.fpc_unicodestr_compare_equal(localName, "CounterSignature") != 0
                                && system.fpc_unicodestr_compare_equal(localName, "SignaturePolicyStore") != 0
                                && system.fpc_unicodestr_compare_equal(localName, "TimeStampValidationData") != 0
                                && system.fpc_unicodestr_compare_equal(localName, "SignatureTimeStamp") != 0
                                && system.fpc_unicodestr_compare_equal(localName, "RefsOnlyTimeStamp") != 0
                                && system.fpc_unicodestr_compare_equal(localName, "SigAndRefsTimeStamp") != 0
                                && system.fpc_unicodestr_compare_equal(localName, "RefsOnlyTimeStampV2") != 0
                                && system.fpc_unicodestr_compare_equal(localName, "SigAndRefsTimeStampV2") != 0
                                && system.fpc_unicodestr_compare_equal(localName, "CompleteCertificateRefs") != 0
                                && system.fpc_unicodestr_compare_equal(localName, "CompleteCertificateRefsV2") != 0
                                && system.fpc_unicodestr_compare_equal(localName, "CompleteRevocationRefs") != 0
                                && system.fpc_unicodestr_compare_equal(localName, "AttributeCertificateRefs") != 0
                                && system.fpc_unicodestr_compare_equal(localName, "AttributeCertificateRefsV2") != 0
                                && system.fpc_unicodestr_compare_equal(localName, "AttributeRevocationRefs") != 0) {
                            addAfterElement = (TElXMLDOMElement) child;
                            break;
                        }
                    }
                }
            }
        }
        // add the timestamp
        try {
            // The timestamp class depends on the version: version 1 uses HashDataInfo entries,
            // version 2 uses Include entries, and versions 3 and 4 use the generic timestamp; any
            // other version adds nothing and returns 0.
            short version = FXAdESVersion;
            if (version == 1) {
                // With hashinfos
                TElXMLTimestamp timestamp = new TElXMLTimestamp(FXAdESVersion, uspName);
                try {
                    if (type == 7) {
                        // For archive timestamps, each signature Reference becomes a HashDataInfo
                        // with its transforms cloned into the namespace of this version, plus the
                        // Reference's URI, data and resolved node.
                        int tempInt = FReferences.getCount() - 1;
                        if (tempInt >= 0) {
                            int i = -1;
                            do {
                                i++;
                                TElXMLHashDataInfo hdi = new TElXMLHashDataInfo(FXAdESVersion);
                                hdi.getTransformChain().Free();
                                hdi.setTransformChain(FReferences.getReference(i).getTransformChain()
                                        .cloneTransforms(SBXMLAdES.getXAdESNamespaceURI(FXAdESVersion)));
                                hdi.setURI(FReferences.getReference(i).getURI());
                                hdi.setURIData(FReferences.getReference(i).getURIData());
                                hdi.setURINode(FReferences.getReference(i).getURINode());
                                timestamp.getHashDataInfos().add(hdi);
                            } while (tempInt > i);
                        }
                    }
                    // Every collected element needs an Id attribute for its "#Id" URI; elements
                    // without one get a random decimal Id written into the document before they
                    // are referenced.
                    int tempInt = objectsForTimestamping.getCount() - 1;
                    if (tempInt >= 0) {
                        int i = -1;
                        do {
                            i++;
                            // we enumerate through list of all elements that need to be timestamped
                            TElXMLHashDataInfo hdi = new TElXMLHashDataInfo(FXAdESVersion);
                            TElXMLDOMElement node = (TElXMLDOMElement) objectsForTimestamping.getNode(i);
                            String attrValue = node.getAttribStrings("Id");
                            if ((attrValue == null ? 0 : attrValue.length()) == 0) {
                                node.setAttribStrings("Id", SBStrUtils.intToStr(SBRandom.sbRndGenerate(Integer.MAX_VALUE) & 0xffffffffL));
                            }
                            String[] uri = new String[] {""};
                            system.fpc_unicodestr_concat(uri, "#", node.getAttribStrings("Id"));
                            hdi.setURI(uri[0]);
                            hdi.setURINode(node);
                            // add the newly created hashinfo to the list
                            timestamp.getHashDataInfos().add(hdi);
                        } while (tempInt > i);
                    }
                    // The timestamp is computed with the TSP client before anything is inserted,
                    // so a non-zero result leaves the document unchanged.
                    result = timestamp.timestamp(client, FCryptoProviderManager, null);
                    if (result == 0) {
                        if (addAfterElement == null) {
                            // append
                            appendUnsignedSignatureProperty(timestamp, formatter);
                        } else {
                            // insert before
                            insertBeforeUnsignedSignatureProperty(timestamp, addAfterElement, formatter);
                        }
                    }
                } finally {
                    // The property object is freed whether or not the element was written.
                    SBUtils.freeAndNil(new Object[] {timestamp});
                }
            }
            else if (version == 2) {
                // With includes
                TElXMLTimestamp_v1_2_2 timestamp = new TElXMLTimestamp_v1_2_2(FXAdESVersion, uspName);
                try {
                    timestamp.setCanonicalizationMethod(FTimestampCanonicalizationMethod);
                    if (type == 7) {
                        int tempInt = FReferences.getCount() - 1;
                        if (tempInt >= 0) {
                            int i = -1;
                            do {
                                i++;
                                TElXMLInclude include = new TElXMLInclude(FXAdESVersion);
                                include.setReferencedData(true);
                                String[] uri = new String[] {""};
                                system.fpc_unicodestr_concat(uri, "#", FReferences.getReference(i).getID());
                                include.setURI(uri[0]);
                                include.setURIReference(FReferences.getReference(i));
                                timestamp.getIncludes().add(include);
                            } while (tempInt > i);
                        }
                    }
                    int tempInt = objectsForTimestamping.getCount() - 1;
                    if (tempInt >= 0) {
                        int i = -1;
                        do {
                            i++;
                            // Collected elements become Includes by "#Id", with a random Id
                            // written into an element that lacks one, as in the version 1 branch.
                            TElXMLInclude include = new TElXMLInclude(FXAdESVersion);
                            TElXMLDOMElement node = (TElXMLDOMElement) objectsForTimestamping.getNode(i);
                            String attrValue = node.getAttribStrings("Id");
                            if ((attrValue == null ? 0 : attrValue.length()) == 0) {
                                node.setAttribStrings("Id", SBStrUtils.intToStr(SBRandom.sbRndGenerate(Integer.MAX_VALUE) & 0xffffffffL));
                            }
                            String[] uri = new String[] {""};
                            system.fpc_unicodestr_concat(uri, "#", node.getAttribStrings("Id"));
                            include.setURI(uri[0]);
                            include.setURINode(node);
                            timestamp.getIncludes().add(include);
                        } while (tempInt > i);
                    }
                    result = timestamp.timestamp(client, FCryptoProviderManager, null);
                    if (result == 0) {
                        if (addAfterElement == null) {
                            // append
                            appendUnsignedSignatureProperty(timestamp, formatter);
                        } else {
                            // insert before
                            insertBeforeUnsignedSignatureProperty(timestamp, addAfterElement, formatter);
                        }
                    }
                } finally {
                    SBUtils.freeAndNil(new Object[] {timestamp});
                }
            }
            else if ((version == 3) || (version == 4)) {
                TElXMLGenericTimestamp timestamp;
                // Version 4 archive types (7 or 39) and the V2 types use the three-argument
                // constructor with true; all other cases, including every version 3 timestamp, use
                // the two-argument form.
                if ((version != 4) || (((type & 7) != 7) && (type != 64) && (type != 65))) {
                    timestamp = new TElXMLGenericTimestamp(FXAdESVersion, uspName);
                } else {
                    timestamp = new TElXMLGenericTimestamp((short) 4, uspName, true);
                }
                try {
                    timestamp.setCryptoProviderManager(FCryptoProviderManager);
                    timestamp.getTSPClients().add(client);
                    timestamp.setCanonicalizationMethod(FTimestampCanonicalizationMethod);
                    // The mask test is true for both 7 and 39, so every archive timestamp adds the
                    // signature References as timestamp data ahead of the collected elements.
                    if ((type & 7) == 7) {
                        int tempInt = FReferences.getCount() - 1;
                        if (tempInt >= 0) {
                            int i = -1;
                            do {
                                i++;
                                timestamp.addTimestampData(FReferences.getReference(i));
                            } while (tempInt > i);
                        }
                    }
                    int tempInt = objectsForTimestamping.getCount() - 1;
                    if (tempInt >= 0) {
                        int i = -1;
                        do {
                            i++;
                            timestamp.addTimestampData(objectsForTimestamping.getNode(i));
                        } while (tempInt > i);
                    }
                    // The generic timestamp uses the client and provider manager set above, so the
                    // call takes no arguments.
                    result = timestamp.timestamp();
                    if (result == 0) {
                        if (addAfterElement == null) {
                            // append
                            appendUnsignedSignatureProperty(timestamp, formatter);
                        } else {
                            // insert before
                            insertBeforeUnsignedSignatureProperty(timestamp, addAfterElement, formatter);
                        }
                    }
                } finally {
                    SBUtils.freeAndNil(new Object[] {timestamp});
                }
            }
            else {
                // An unhandled version adds nothing but still returns 0, so the container is
                // reloaded below.
                result = 0;
            }
        } finally {
            // The node set from getUnsignedObjectsForTimestamping is released in every case.
            SBUtils.freeAndNil(new Object[] {objectsForTimestamping});
        }
        // Reloads only on success, so a failed timestamp leaves the parsed properties as they
        // were.
        if (result == 0) {
            reloadUnsignedSignatureProperties();
        }
        return result;
    }

    /**
     * All flags set, digest method 1, sigWithRevDates true, the signer certificate from
     * getSignerCertificate and no formatter.
     */
    public final TSBXAdESValidity addValidationDataRefs() {
        TSBXAdESValidity result = TSBXAdESValidity.xsvInvalid;
        result = this.addValidationDataRefs(null, true, true, true, true, true, true,
            (short) 1, true, null);
        return result;
    }

    /**
     * All six flags are true; archiveV2Placement fills the certificateDigestMethod slot and
     * rebuildChain the sigWithRevDates slot of the full overload.
     */
    public final TSBXAdESValidity addValidationDataRefs(
            TElX509Certificate signingCertificate,
            short archiveV2Placement,
            boolean rebuildChain,
            TElXMLCustomFormatter formatter) {
        TSBXAdESValidity result = TSBXAdESValidity.xsvInvalid;
        result = this.addValidationDataRefs(signingCertificate, true, true, true, true, true, true,
                archiveV2Placement, rebuildChain, formatter);
        return result;
    }

    /**
     * sigAndRefsCertRefs sets both CRL flags (signer and roles) and refsOnlyCertRefs both OCSP
     * flags; certificate refs are always on.
     */
    public final TSBXAdESValidity addValidationDataRefs(
            TElX509Certificate signingCertificate,
            boolean sigAndRefsCertRefs,
            boolean refsOnlyCertRefs,
            short archiveV2Placement,
            boolean rebuildChain,
            TElXMLCustomFormatter formatter) {
        TSBXAdESValidity result = TSBXAdESValidity.xsvInvalid;
        result = this.addValidationDataRefs(signingCertificate, true, sigAndRefsCertRefs, refsOnlyCertRefs,
                true, sigAndRefsCertRefs, refsOnlyCertRefs, archiveV2Placement, rebuildChain, formatter);
        return result;
    }

    public final TSBXAdESValidity addValidationDataRefs(
            TElX509Certificate signingCertificate,
            short options,
            short archiveV2Placement,
            TElXMLCustomFormatter formatter) {
        // Example: options 0x47 turns on certificates, CRL refs and OCSP refs for the signer only,
        // leaves the role flags off, and passes false as sigWithRevDates because bit 0x40 is set.
        TSBXAdESValidity result = TSBXAdESValidity.xsvInvalid;
        // each option bit enables one of the flags; bit 0x40 disables chain rebuilding
        result = this.addValidationDataRefs(signingCertificate, (options & 0x01) > 0,
                (options & 0x02) > 0,
                (options & 0x04) > 0,
                (options & 0x08) > 0,
                (options & 0x10) > 0,
                (options & 0x20) > 0,
                archiveV2Placement,
                ((options & 0x40) == 0),
                formatter);
        return result;
    }

	/**
	 * 
	 * This base class implements functionality common for validation processing in all XAdES standards.
	 *
	 */
	public final TSBXAdESValidity addValidationDataRefs(TElX509Certificate certificate, 
        boolean addCertificates, boolean addCRLRefs, boolean addOCSPRefs, boolean addOtherCertificates, 
        boolean addOtherCRLRefs, boolean addOtherOCSPRefs, short certificateDigestMethod, boolean sigWithRevDates, TElXMLCustomFormatter formatter)
	{
			// Validates the signer certificate, collects its chain and revocation data, and writes
			// them as CompleteCertificateRefs and CompleteRevocationRefs. When the signer role has
			// certified roles and the version is not 1, the role certificates are then validated
			// the same way, into attribute refs. The result starts at xsvIncomplete and ends as
			// the worst result seen across these validations.
			TSBXAdESValidity result;
            TElX509Certificate signerCert;
            TElMemoryCertStorage certStorage;
            TElMemoryCRLStorage crlStorage;
            ArrayList ocspStorage;
            int i;
            int tmpInt;
            
            // Returned unchanged, with no document change, when addCertificates, addCRLRefs and
            // addOCSPRefs are all false.
            result = TSBXAdESValidity.xsvIncomplete;
            FLastCertificateValidity = TSBCertificateValidity.cvChainUnvalidated;
            FLastCertificateValidityReason = 0;
            
            if (addCertificates || addCRLRefs || addOCSPRefs) 
            {
                // Refused for forms above 5, a lower limit than the values adders (7) use, since
                // refs belong to an earlier form.
                if (SBXMLAdES.xAdESFormGreaterThan(FXAdESForm, (short) 5)) 
                    throw new EElXMLAdESError(726291,
                        "Failed to add unsigned signature property from a lower XAdES form to existent signature with a higher XAdES form.");
                if ((FQualifyingProperties == null) || (FQualifyingProperties.getXMLElement() == null)) 
                    throw new EElXMLAdESError(726285, "QualifyingProperties object not found (or signature is not calculated).");
                // The cache must be loaded before getSignerCertificate and the validator use it.
                loadPKICache();
                if (certificate != null) 
                    signerCert = certificate;
                else
                {
                    signerCert = getSignerCertificate();
                    if (signerCert == null)
                        throw new EElXMLAdESError(726284, "Signing certificate not found");                       
                }
                // A CRL or OCSP container exists only when its flag is set; a null container tells
                // the validation step not to collect that kind.
                certStorage = new TElMemoryCertStorage(null);
                crlStorage = !addCRLRefs ? null : new TElMemoryCRLStorage();
                ocspStorage = !addOCSPRefs ? null : new ArrayList(); 
                try
                {
                    // Fills certStorage with the chain the validator used and the CRL and OCSP
                    // containers with copies of the revocation data it used.
                    result = validateCertificateAndCollectRevocationInfo(signerCert, certStorage, crlStorage, ocspStorage);
                    // With FIgnoreChainValidationErrors, refs are written even for an invalid or
                    // incomplete chain; the return value still reports the failure.
                    if ((result == TSBXAdESValidity.xsvValid) || FIgnoreChainValidationErrors) 
                    {
                        // The signing certificate is dropped from the list, so the complete refs
                        // hold only the other certificates of its chain.
                        i = certStorage.indexOf(signerCert);
                        if (i >= 0) 
                            certStorage.remove(i);
                        if (addCertificates) 
                            addCompleteCertificateRefs(certStorage, certificateDigestMethod, formatter);
                        // Called even when both revocation containers are null; the method returns
                        // early in that case. sigWithRevDates is passed as its OCSP flag.
                        addCompleteRevocationRefs(crlStorage, ocspStorage, certificateDigestMethod, sigWithRevDates, formatter);
                        if ((FXAdESVersion != 1) && !FSignerRole.isEmpty() && (FSignerRole.getCertifiedRoles().getCount() > 0) && (addOtherCertificates || addOtherCRLRefs || addOtherOCSPRefs)) 
                        {
                            // The containers are reused for the role certificates; the OCSP
                            // objects were created here, so each gets Free before the list is
                            // cleared.
                            certStorage.clear();
                            if (crlStorage != null) 
                                crlStorage.clear();
                            // When role CRLs are not wanted, the CRL container is freed to null;
                            // when they are wanted but none existed, a new one is made.
                            if (!addOtherCRLRefs) 
                            {
                                Object[] crlRef = {crlStorage};
                                SBUtils.freeAndNil(crlRef);
                                crlStorage = (TElMemoryCRLStorage) crlRef[0];
                            }
                            else if (crlStorage == null) 
                                crlStorage = new TElMemoryCRLStorage();
                           
                            if (ocspStorage != null) 
                            {
	        					for (tmpInt = 0; tmpInt < ocspStorage.getCount(); tmpInt++)
                                {
	        						((TElOCSPResponse)(ocspStorage.getItem(tmpInt))).Free();
	        						ocspStorage.setItem(tmpInt, null);
	        					}
                                ocspStorage.clear();
                            }
                            
                            if (!addOtherOCSPRefs) 
                            {
                                Object[] ocspRef = {ocspStorage};
                                SBUtils.freeAndNil(ocspRef);
                                ocspStorage = (ArrayList) ocspRef[0];
                            }
                            else if (ocspStorage == null) 
                                ocspStorage = new ArrayList();
                            // collect validation data for the certificates of the certified roles
                            for (i = 0; i <= FSignerRole.getCertifiedRoles().getCount() - 1; i++) 
                            {
                                // The validation call overwrites FLastCertificateValidity and its
                                // reason, so the values from before it are saved and merged back
                                // below.
                                TSBCertificateValidity lastValidity = FLastCertificateValidity;
                                tmpInt = FLastCertificateValidityReason;
                                TSBXAdESValidity roleValid = validateCertificateAndCollectRevocationInfo(
                                    FSignerRole.getCertifiedRoles().getCertificate(i), certStorage, crlStorage, ocspStorage);
                                // Merge rule: an incomplete role result downgrades only a valid
                                // overall result, and an invalid role makes the overall result
                                // invalid. Example: signer valid, role 1 incomplete, role 2 valid
                                // gives xsvIncomplete.
                                if (roleValid == TSBXAdESValidity.xsvIncomplete && result == TSBXAdESValidity.xsvValid)
                                    result = TSBXAdESValidity.xsvIncomplete;
                                else if (roleValid == TSBXAdESValidity.xsvInvalid)
                                    result = TSBXAdESValidity.xsvInvalid;
                                // A failed role without FIgnoreChainValidationErrors returns at
                                // once; the finally block below still frees every container.
                                if ((result == TSBXAdESValidity.xsvValid) || FIgnoreChainValidationErrors) 
                                {
                                    FLastCertificateValidity = SBXMLAdESIntf.chooseWorstCertificateValidity(FLastCertificateValidity, lastValidity);
                                    FLastCertificateValidityReason |= tmpInt;
                                    // Each role certificate is removed from the list, so the
                                    // attribute refs cover only its chain.
                                    int index = certStorage.indexOf(FSignerRole.getCertifiedRoles().getCertificate(i));
                                    if (index >= 0) 
                                        certStorage.remove(index);
                                }
                                else
                                    // attribute refs are not added once a role certificate fails
                                    return result;
                            }
                            if (addOtherCertificates) 
                                addAttributeCertificateRefs(certStorage, certificateDigestMethod, formatter);
                            addAttributeRevocationRefs(crlStorage, ocspStorage, certificateDigestMethod, sigWithRevDates, formatter);
                        }
                    }
                }
                finally
                {
                	// The OCSP objects were created during validation and belong to this method,
                	// so each is freed before the list itself; the CRL and certificate containers
                	// are freed next.
                	if (ocspStorage != null) 
                    {
	        			for (tmpInt = 0; tmpInt < ocspStorage.getCount(); tmpInt++)
                        {
	        				((TElOCSPResponse)(ocspStorage.getItem(tmpInt))).Free();
	        				ocspStorage.setItem(tmpInt, null);
	        			}
                        ocspStorage.clear();
                    }
                    Object[] ocspRef = {ocspStorage};
                    SBUtils.freeAndNil(ocspRef);
                    ocspStorage = (ArrayList) ocspRef[0];
                    Object[] crlRef = {crlStorage};
                    SBUtils.freeAndNil(crlRef);
                    crlStorage = (TElMemoryCRLStorage) crlRef[0];
                    Object[] certRef = {certStorage};
                    SBUtils.freeAndNil(certRef);
                    certStorage = (TElMemoryCertStorage) certRef[0];
                }
            }
            return result;
	}

	public final void addAttrAuthoritiesCertValues(TElCustomCertStorage storage)
	{
		addAttrAuthoritiesCertValues(storage, null);
	}

	public final void addAttrAuthoritiesCertValues(TElCustomCertStorage storage, TElXMLCustomFormatter formatter)
	{
		TElXMLCertificateValues certValues;
        TElXMLDOMElement element;
        int i;

        // A null or empty storage is a no-op.
        if ((storage == null) || (storage.getCount() == 0)) 
        	return;
        // Values properties are refused only for forms above 7.
        if (SBXMLAdES.xAdESFormGreaterThan(FXAdESForm, (short) 7)) 
        	throw new EElXMLAdESError(726291,
                "Failed to add unsigned signature property from a lower XAdES form to existent signature with a higher XAdES form.");
        ensureUnsignedSignatureProperties(formatter);
        certValues = FQualifyingProperties.getUnsignedProperties().getUnsignedSignatureProperties().getAttrAuthoritiesCertValues();
        for (i = 0; i <= storage.getCount() - 1; i++) 
            certValues.getEncapsulatedX509Certificates().addCertificate(storage.getCertificate(i), FXAdESVersion);
        // A new AttrAuthoritiesCertValues goes before AttributeRevocationValues when that exists,
        // otherwise at the end; an existing one is rewritten in place.
        if (certValues.getXMLElement() == null) 
        {
            element = FQualifyingProperties.getUnsignedProperties().getUnsignedSignatureProperties().getAttributeRevocationValues().getXMLElement();
            if (element == null) 
                appendUnsignedSignatureProperty(certValues, formatter);
            else
                insertBeforeUnsignedSignatureProperty(certValues, element, formatter);
        }
        else
            replaceUnsignedSignatureProperty(certValues, formatter);
        reloadUnsignedSignatureProperties();
	}

	public final void addCertificateValues(TElCustomCertStorage storage)
	{
		addCertificateValues(storage, null);
	}

	public final void addCertificateValues(TElCustomCertStorage storage, TElXMLCustomFormatter formatter)
	{
        TElXMLCertificateValues certValues;
        TElXMLDOMElement element;
        int i;

        // A null or empty storage is a no-op.
        if ((storage == null) || (storage.getCount() == 0)) return;
        if (SBXMLAdES.xAdESFormGreaterThan(FXAdESForm, (short) 7)) 
            throw new EElXMLAdESError(726291,
                "Failed to add unsigned signature property from a lower XAdES form to existent signature with a higher XAdES form.");
        ensureUnsignedSignatureProperties(formatter);
        certValues = FQualifyingProperties.getUnsignedProperties().getUnsignedSignatureProperties().getCertificateValues();
        for (i = 0; i <= storage.getCount() - 1; i++) 
            certValues.getEncapsulatedX509Certificates().addCertificate(storage.getCertificate(i), FXAdESVersion);
        // Placement for a new CertificateValues: before RevocationValues, else (version 3 or
        // later) before AttrAuthoritiesCertValues, else before AttributeRevocationValues, else at
        // the end.
        if (certValues.getXMLElement() == null) 
        {
            element = FQualifyingProperties.getUnsignedProperties().getUnsignedSignatureProperties().getRevocationValues().getXMLElement();
            if ((element == null) && (FXAdESVersion >= 3)) 
                element = FQualifyingProperties.getUnsignedProperties().getUnsignedSignatureProperties().getAttrAuthoritiesCertValues().getXMLElement();
            if ((element == null) && (FXAdESVersion >= 3)) 
                element = FQualifyingProperties.getUnsignedProperties().getUnsignedSignatureProperties().getAttributeRevocationValues().getXMLElement();
            if (element == null) 
                appendUnsignedSignatureProperty(certValues, formatter);
            else
                insertBeforeUnsignedSignatureProperty(certValues, element, formatter);
        }
        else 
            replaceUnsignedSignatureProperty(certValues, formatter);
        reloadUnsignedSignatureProperties();
	}

	public final void addAttributeRevocationValues(TElCustomCRLStorage crl, ArrayList ocsp)
	{
		addAttributeRevocationValues(crl, ocsp, null);
	}

	public final void addAttributeRevocationValues(TElCustomCRLStorage crl, ArrayList ocsp, TElXMLCustomFormatter formatter)
	{
		TElXMLRevocationValues revValues;
        int i;

        // Returns without changes only when both inputs are null or empty.
        if (((crl == null) || (crl.getCount() == 0)) && ((ocsp == null) || (ocsp.getCount() == 0))) 
        	return;
        if (SBXMLAdES.xAdESFormGreaterThan(FXAdESForm, (short) 7)) 
        	throw new EElXMLAdESError(726291,
                "Failed to add unsigned signature property from a lower XAdES form to existent signature with a higher XAdES form.");
        ensureUnsignedSignatureProperties(formatter);
        revValues =  FQualifyingProperties.getUnsignedProperties().getUnsignedSignatureProperties().getAttributeRevocationValues();
        if (crl != null) 
	        for (i = 0; i <= crl.getCount() - 1; i++) 
	        	revValues.getCRLValues().addCRL(crl.getCRL(i), FXAdESVersion);
        if (ocsp != null) 
	        for (i = 0; i <= ocsp.getCount() - 1; i++) 
	        	revValues.getOCSPValues().addOCSPResponse((TElOCSPResponse)(ocsp.getItem(i)), FXAdESVersion);
        // AttributeRevocationValues, when new, is appended at the end of the container, since no
        // later property is searched for.
        if (revValues.getXMLElement() == null) 
	        appendUnsignedSignatureProperty(revValues, formatter);
        else
	        replaceUnsignedSignatureProperty(revValues, formatter);
        reloadUnsignedSignatureProperties();
	}

	public final void addRevocationValues(TElCustomCRLStorage crl, ArrayList ocsp)
	{
		addRevocationValues(crl, ocsp, null);
	}

	public final void addRevocationValues(TElCustomCRLStorage crl, ArrayList ocsp, TElXMLCustomFormatter formatter)
	{
        TElXMLRevocationValues revValues;
        int i;
        TElXMLDOMElement element;

        // Returns without changes only when both inputs are null or empty.
        if (((crl == null) || (crl.getCount() == 0)) && ((ocsp == null) || (ocsp.getCount() == 0))) 
            return;
        if (SBXMLAdES.xAdESFormGreaterThan(FXAdESForm, (short) 7)) 
            throw new EElXMLAdESError(726291,
                "Failed to add unsigned signature property from a lower XAdES form to existent signature with a higher XAdES form.");
        ensureUnsignedSignatureProperties(formatter);
        revValues = FQualifyingProperties.getUnsignedProperties().getUnsignedSignatureProperties().getRevocationValues();
        if (crl != null) 
            for (i = 0; i <= crl.getCount() - 1; i++) 
                revValues.getCRLValues().addCRL(crl.getCRL(i), FXAdESVersion);
        if (ocsp != null)
            for (i = 0; i <= ocsp.getCount() - 1; i++) 
                revValues.getOCSPValues().addOCSPResponse((TElOCSPResponse)(ocsp.getItem(i)),FXAdESVersion);
        // For version 3 or later, a new RevocationValues goes before AttrAuthoritiesCertValues or,
        // failing that, before AttributeRevocationValues; earlier versions append it.
        if (revValues.getXMLElement() == null) 
        {
        	element = null;
            if (FXAdESVersion >= 3) 
            {
                element = FQualifyingProperties.getUnsignedProperties().getUnsignedSignatureProperties().getAttrAuthoritiesCertValues().getXMLElement();
                if (element == null) 
                    element = FQualifyingProperties.getUnsignedProperties().getUnsignedSignatureProperties().getAttributeRevocationValues().getXMLElement();
            }
            if (element == null) 
                appendUnsignedSignatureProperty(revValues, formatter);
            else
                insertBeforeUnsignedSignatureProperty(revValues, element, formatter);
        }
        else 
            replaceUnsignedSignatureProperty(revValues, formatter);
        reloadUnsignedSignatureProperties();
	}

	public final void addRevocationValues(TElCustomCRLStorage crl, TElOCSPResponseStorage ocsp, TElXMLCustomFormatter formatter)
	{
		TElXMLRevocationValues revValues;
        int i;
        TElXMLDOMElement element;

        // Same as the ArrayList overload, with typed OCSP responses from a storage.
        if (((crl == null) || (crl.getCount() == 0)) && ((ocsp == null) || (ocsp.getCount() == 0))) 
        	return;
        if (SBXMLAdES.xAdESFormGreaterThan(FXAdESForm, (short) 7)) 
        	throw new EElXMLAdESError(726291,
                "Failed to add unsigned signature property from a lower XAdES form to existent signature with a higher XAdES form.");
        ensureUnsignedSignatureProperties(formatter);
        revValues = FQualifyingProperties.getUnsignedProperties().getUnsignedSignatureProperties().getRevocationValues();
        if (crl != null) 
	        for (i = 0; i <= crl.getCount() - 1; i++) 
	        	revValues.getCRLValues().addCRL(crl.getCRL(i), FXAdESVersion);
        if (ocsp != null) 
	        for (i = 0; i <= ocsp.getCount() - 1; i++) 
	        {
	        	revValues.getOCSPValues().addOCSPResponse(ocsp.getResponse(i), FXAdESVersion);
	        }
        if (revValues.getXMLElement() == null) 
        {
        	element = null;
            if (FXAdESVersion >= 3) 
            {
                element = FQualifyingProperties.getUnsignedProperties().getUnsignedSignatureProperties().getAttrAuthoritiesCertValues().getXMLElement();
                if (element == null) 
                    element = FQualifyingProperties.getUnsignedProperties().getUnsignedSignatureProperties().getAttributeRevocationValues().getXMLElement();
            }
            if (element == null) 
                appendUnsignedSignatureProperty(revValues, formatter);
            else
                insertBeforeUnsignedSignatureProperty(revValues, element, formatter);
        }
        else
            replaceUnsignedSignatureProperty(revValues, formatter);
        reloadUnsignedSignatureProperties();
	}

	public final TSBXAdESValidity addValidationDataValues()
	{
		// Every flag is true, the signer certificate comes from getSignerCertificate, and there is
		// no formatter.
		return addValidationDataValues(null, true, true, true, true, true, true, true, null);
	}

	public final TSBXAdESValidity addValidationDataValues(TElX509Certificate certificate, TElXMLCustomFormatter formatter)
	{
		return addValidationDataValues(certificate, true, true, true, true, true, true, true, formatter);
	}

	public final TSBXAdESValidity addValidationDataValues(TElX509Certificate certificate, boolean crls, 
            boolean ocsps, TElXMLCustomFormatter formatter)
	{
		// crls sets both CRL flags and ocsps both OCSP flags; certificates and validateSignerCert
		// stay true.
		return addValidationDataValues(certificate, true, crls, ocsps, true, crls, ocsps, true, formatter);
	}

	public final TSBXAdESValidity addValidationDataValues(TElX509Certificate certificate, short options, 
            TElXMLCustomFormatter formatter)
	{
		// each option bit, from the lowest, maps to one boolean flag in order
		return addValidationDataValues(certificate, (options & 1) > 0, (options & 2) > 0, (options & 4) > 0, (options & 8) > 0, 
                (options & 16) > 0, (options & 32) > 0, (options & 64) > 0, formatter);
	}

	/**
	 * <p>Adds certificate and revocation values collected while validating the signer's certificate
	 * and, where requested, the certificates of the certified signer roles.</p>
	 * @param signerCert A <code>TElX509Certificate</code> object identifying signer's certificate. If <code>null</code>, the certificate returned by <code>getSignerCertificate()</code> is used.
	 * @param addCertificates A <code>Boolean</code> value indicating whether certificate values should be added.
	 * @param addCRLs A <code>Boolean</code> value indicating whether CRL values should be added.
	 * @param addOCSPResponses A <code>Boolean</code> value indicating whether OCSP responses should be added.
	 * @param addAuthorityRefs A <code>Boolean</code> value indicating whether attribute authorities certificate values should be added.
	 * @param keepFoundCRLStorage A <code>Boolean</code> value indicating whether CRLs are collected for the certified roles' certificates.
	 * @param keepFoundOCSPResponseList A <code>Boolean</code> value indicating whether OCSP responses are collected for the certified roles' certificates.
	 * @param validateSignerCert A <code>Boolean</code> value indicating whether certificates already present in KeyInfo are added as well.
	 * @param formatter A <code>TElXMLCustomFormatter</code> object specifying formatter to be used.
	 */
	public final TSBXAdESValidity addValidationDataValues(
            TElX509Certificate signerCert, 
            boolean addCertificates, 
            boolean addCRLs, 
            boolean addOCSPResponses, 
            boolean addAuthorityRefs, 
            boolean keepFoundCRLStorage, 
            boolean keepFoundOCSPResponseList, 
            boolean validateSignerCert, 
            TElXMLCustomFormatter formatter) {
		// Values counterpart of addValidationDataRefs. It validates the signer certificate and
		// writes the collected chain and revocation data as CertificateValues and
		// RevocationValues. For version 3 or later with certified roles, it also writes the roles'
		// data as AttrAuthoritiesCertValues and AttributeRevocationValues. The result is the worst
		// validation result seen.
		TSBXAdESValidity result = TSBXAdESValidity.xsvInvalid;
		  result = TSBXAdESValidity.xsvInvalid;
		TSBCertificateValidity curValidity = TSBCertificateValidity.cvOk;
		TSBXAdESValidity curResult = TSBXAdESValidity.xsvInvalid;
          result = TSBXAdESValidity.xsvIncomplete;
          FLastCertificateValidity = TSBCertificateValidity.cvChainUnvalidated;
		FLastCertificateValidityReason = 0;
		// All three signer flags false returns xsvIncomplete with no document change.
		if (addCertificates || addCRLs || addOCSPResponses)
		{
			if (SBXMLAdES.xAdESFormGreaterThan(FXAdESForm, (short) 7))
				throw new EElXMLAdESError(726291, "Failed to add unsigned signature property from a lower XAdES form to existent signature with a higher XAdES form.");
			if (FQualifyingProperties == null || FQualifyingProperties.getXMLElement() == null)
				throw new EElXMLAdESError(726285, "QualifyingProperties object not found (or signature is not calculated).");
			// Loads the cache before getSignerCertificate and the validator need it.
			loadPKICache();
			
			TElX509Certificate cert;
			if (signerCert != null)
				cert = signerCert;
			else
			{
				cert = getSignerCertificate();
				if (cert == null)
					throw new EElXMLAdESError(726284, "Signing certificate not found");
			}

			TElMemoryCertStorage internalStorage = new TElMemoryCertStorage(null);
			TElMemoryCRLStorage internalCRLStorage = (addCRLs ? new TElMemoryCRLStorage() : null);
			ArrayList internalOCSPResponseList = (addOCSPResponses ? new ArrayList() : null);
			
			// The labeled try lets the role loop leave with break validation; the finally block
			// still frees every container.
			validation:
			try
			{
				// Fills internalStorage with the chain the validator used, including the signer
				// certificate itself.
				result = validateCertificateAndCollectRevocationInfo(cert, internalStorage, internalCRLStorage, internalOCSPResponseList);
				if ((result == TSBXAdESValidity.xsvValid) || FIgnoreChainValidationErrors)
				{
					if (addCertificates)
					{
						// certificates already contained in KeyInfo are not added again
						if ((!validateSignerCert) && (FKeyInfo != null))
						{
							// The list is walked from the end, so removing an entry does not shift
							// the ones still to be checked.
							int i = internalStorage.getCount();
							if (i - 1 >= 0)
								do
								{
									i--;
									if (FKeyInfo.isCertificatePresent(internalStorage.getCertificate(i)))
										internalStorage.remove(i);
								} while (i > 0);
						}
						addCertificateValues(internalStorage, formatter);
					}
					// Called even when both revocation containers are null; the method then
					// returns without changes.
					addRevocationValues(internalCRLStorage, internalOCSPResponseList, formatter);
					if ((FXAdESVersion >= 3) && !FSignerRole.isEmpty() && (FSignerRole.getCertifiedRoles().getCount() > 0))
					{
						// The role pass runs only when at least one role kind is requested.
						if (addAuthorityRefs || keepFoundCRLStorage || keepFoundOCSPResponseList)
							{
								internalStorage.clear();
								if (internalCRLStorage != null)
									internalCRLStorage.clear();
								// keepFoundCRLStorage decides role CRL collection on its own:
								// false frees the container to null, true creates one even when
								// addCRLs was false.
								if (!keepFoundCRLStorage)
								{
									Object[] refobj = new Object[]{internalCRLStorage};
									SBUtils.freeAndNil(refobj); internalCRLStorage = (TElMemoryCRLStorage) refobj[0];
								}
								else if (internalCRLStorage == null)
									internalCRLStorage = new TElMemoryCRLStorage();
								
								// Response objects in the list were created during validation, so
								// each is freed before the list is cleared.
								if (internalOCSPResponseList != null)
								{
									int last = internalOCSPResponseList.getCount() - 1;
									if (last >= 0)
									{
										int i = -1;
										do
										{
											i++;
											((TElOCSPResponse)internalOCSPResponseList.getItem(i)).Free();
											internalOCSPResponseList.setItem(i, null);
										} while (last > i);
									}
									internalOCSPResponseList.clear();
								}
								
								if (!keepFoundOCSPResponseList)
								{
									Object[] refobj = new Object[]{internalOCSPResponseList};
									SBUtils.freeAndNil(refobj); internalOCSPResponseList = (ArrayList) refobj[0];
								}
								else if (internalOCSPResponseList == null)
									internalOCSPResponseList = new ArrayList();
								
								int last = FSignerRole.getCertifiedRoles().getCount() - 1;
								if (last >= 0)
								{
									int i = -1;
									do
									{
										i++;
										// The previous validity and reason are saved because the
										// next validation overwrites them.
										curValidity = FLastCertificateValidity;
										int curReason;
										curReason = FLastCertificateValidityReason;
										curResult = validateCertificateAndCollectRevocationInfo(FSignerRole.getCertifiedRoles().getCertificate(i), 
											internalStorage, internalCRLStorage, internalOCSPResponseList);
										// Same merge rule as the signer pass: incomplete
										// downgrades only a valid result, and invalid always wins.
										if (curResult == TSBXAdESValidity.xsvIncomplete && result == TSBXAdESValidity.xsvValid)
                          result = TSBXAdESValidity.xsvIncomplete;
										else
											if (curResult == TSBXAdESValidity.xsvInvalid)
                            result = TSBXAdESValidity.xsvInvalid;
										// Leaves the labeled block, so no attribute values are
										// written for any role once one fails, unless errors are
										// ignored.
										if ((result != TSBXAdESValidity.xsvValid) && !FIgnoreChainValidationErrors)
											break validation;
										else
										{
											FLastCertificateValidity = SBXMLAdESIntf.chooseWorstCertificateValidity(FLastCertificateValidity,
												curValidity);
											FLastCertificateValidityReason = FLastCertificateValidityReason | curReason;
											
											// The role certificate itself is removed, so only its
											// chain goes into AttrAuthoritiesCertValues.
											int index = internalStorage.indexOf(FSignerRole.getCertifiedRoles().getCertificate(i));
											if (index >= 0)
												internalStorage.remove(index);
										}
									} while (last > i);
								}
								
								if (addAuthorityRefs)
									addAttrAuthoritiesCertValues(internalStorage, formatter);
								addAttributeRevocationValues(internalCRLStorage, internalOCSPResponseList, formatter);
							}
							
					}
				}
			}
			finally
			{
				// The OCSP objects belong to this method and are freed here, on both the normal
				// and the break path.
				if (internalOCSPResponseList != null)
				{
					int last = internalOCSPResponseList.getCount() - 1;
					if (last >= 0)
					{
						int i = -1;
						do
						{
							i++;
							((TElOCSPResponse)internalOCSPResponseList.getItem(i)).Free();
							internalOCSPResponseList.setItem(i, null);
						} while (last > i);
					}
					internalOCSPResponseList.clear();
				}
				
				Object[] refobj = new Object[]{internalOCSPResponseList};
				SBUtils.freeAndNil(refobj); internalOCSPResponseList = (ArrayList) refobj[0];
				refobj = new Object[]{internalCRLStorage};
				SBUtils.freeAndNil(refobj); internalCRLStorage = (TElMemoryCRLStorage) refobj[0];
				refobj = new Object[]{internalStorage};
				SBUtils.freeAndNil(refobj); internalStorage = (TElMemoryCertStorage) refobj[0];
			}
			
		}
		return result;
	}

	/**
	 * <p>Adds certificates, CRLs and OCSP responses for all timestamps of the signature.</p>
	 */
	public final TSBXAdESValidity addTimestampValidationData() {
		TSBXAdESValidity result = TSBXAdESValidity.xsvInvalid;
		  result = TSBXAdESValidity.xsvInvalid;
		// Adds certificates, CRLs and OCSP responses for every timestamp, leaves out anything the
		// signature already holds, and uses no formatter.
		return addTimestampValidationData(true, true, true, false, false, false, null);
	}

	/**
	 * <p>Adds certificates, CRLs and OCSP responses for all timestamps of the signature.</p>
	 * @param formatter A <code>TElXMLCustomFormatter</code> object specifying formatter to be used.
	 */
	public final TSBXAdESValidity addTimestampValidationData(TElXMLCustomFormatter formatter) {
		TSBXAdESValidity result = TSBXAdESValidity.xsvInvalid;
		  result = TSBXAdESValidity.xsvInvalid;
		return addTimestampValidationData(true, true, true, false, false, false, formatter);
	}

	/**
	 * <p>Adds the specified validation data for all timestamps of the signature.</p>
	 * @param validationFlags A <code>Int16</code> set of flags: 0x01 adds certificates, 0x02 adds CRLs, 0x04 adds OCSP responses, 0x08, 0x10 and 0x20 keep certificates, CRLs and OCSP responses that are already contained in the signature.
	 * @param formatter A <code>TElXMLCustomFormatter</code> object specifying formatter to be used.
	 */
	public final TSBXAdESValidity addTimestampValidationData(short validationFlags, TElXMLCustomFormatter formatter) {
		TSBXAdESValidity result = TSBXAdESValidity.xsvInvalid;
		  result = TSBXAdESValidity.xsvInvalid;
		// Example: flags 0x07 adds all three kinds and drops items already in the signature; 0x3F
		// also keeps the existing ones.
		return addTimestampValidationData((short)(validationFlags & 1) > 0,
			(short)(validationFlags & 2) > 0, 
			(short)(validationFlags & 4) > 0, 
			(short)(validationFlags & 8) > 0, 
			(short)(validationFlags & 0x10) > 0, 
			(short)(validationFlags & 0x20) > 0, 
			formatter);
	}

	/**
	 * <p>Adds the specified validation data for all timestamps of the signature.</p>
	 * @param addCertificates A <code>Boolean</code> value specifying whether to add certificates.
	 * @param addCRLs A <code>Boolean</code> value specifying whether to add CRLs.
	 * @param addOCSPResponses A <code>Boolean</code> value specifying whether to add OCSP responses.
	 * @param processKeyInfo A <code>Boolean</code> value specifying whether certificates already contained in the signature are added as well.
	 * @param useExistingStorages A <code>Boolean</code> value specifying whether CRLs already contained in the signature are added as well.
	 * @param skipValidation A <code>Boolean</code> value specifying whether OCSP responses already contained in the signature are added as well.
	 * @param formatter A <code>TElXMLCustomFormatter</code> object specifying formatter to be used.
	 */
	public TSBXAdESValidity addTimestampValidationData(boolean addCertificates, boolean addCRLs, boolean addOCSPResponses,
		boolean processKeyInfo, boolean useExistingStorages, boolean skipValidation, TElXMLCustomFormatter formatter) {
		// Gathers the TSP infos of every timestamp in the signature, signed and unsigned, and
		// hands them to the list-based overload with an empty URI. Returns xsvIncomplete without
		// work when no kind is requested.
		TSBXAdESValidity result = TSBXAdESValidity.xsvInvalid;
		  result = TSBXAdESValidity.xsvInvalid;
        result = TSBXAdESValidity.xsvIncomplete;
		FLastCertificateValidity = TSBCertificateValidity.cvChainUnvalidated;
		FLastCertificateValidityReason = 0;
		if (addCertificates || addCRLs || addOCSPResponses)
		{
			ArrayList timestamps = new ArrayList();
			try
			{
				// Compiling timestamps to process:
                TElXMLUnsignedSignatureProperties upProps = FQualifyingProperties.getUnsignedProperties().getUnsignedSignatureProperties();
				// The order is fixed: signed data object timestamps first, then the unsigned
				// timestamp lists from signature timestamps to archive timestamps.
				loadTimestampInfos(timestamps, FQualifyingProperties.getSignedProperties().getSignedDataObjectProperties().getIndividualDataObjectsTimestamps());
				loadTimestampInfos(timestamps, FQualifyingProperties.getSignedProperties().getSignedDataObjectProperties().getAllDataObjectsTimestamps());
				loadTimestampInfos(timestamps, upProps.getSignatureTimestamps());
				loadTimestampInfos(timestamps, upProps.getRefsOnlyTimestamps());
				loadTimestampInfos(timestamps, upProps.getRefsOnlyTimestampsV2());
				loadTimestampInfos(timestamps, upProps.getSigAndRefsTimestamps());
				loadTimestampInfos(timestamps, upProps.getSigAndRefsTimestampsV2());
				loadTimestampInfos(timestamps, upProps.getArchiveTimestamps());
				loadTimestampInfos(timestamps, upProps.getArchiveTimestampsV141());
				
				result = addTimestampValidationData(timestamps, "", addCertificates, addCRLs, addOCSPResponses, processKeyInfo, 
						useExistingStorages, skipValidation, formatter);
			}
			finally
			{
				// Each collected info object gets Free, and then the list is freed.
				int last = timestamps.getCount() - 1;
				if (last >= 0)
				{
					int i = -1;
					do
					{
						i++;
						((TElClientTSPInfo)timestamps.getItem(i)).Free();
						timestamps.setItem(i, null);
					} while (last > i);
				}
				Object[] refobj = new Object[]{timestamps};
				SBUtils.freeAndNil(refobj); timestamps = (ArrayList) refobj[0];
			}
			
		}
		
		return result;
	}

	/**
	 * <p>Adds validation data for a single timestamp.</p>
	 * @param timestamp A <code>TElClientTSPInfo</code> object identifying the timestamp to add validation data for.
	 * @param uri A <code>String</code> value specifying URI of validation data element to add.
	 * @param formatter A <code>TElXMLCustomFormatter</code> object specifying formatter to be used.
	 */
	public final TSBXAdESValidity addTimestampValidationData(TElClientTSPInfo timestamp, String uri, TElXMLCustomFormatter formatter) {
		// Wraps the single info in a temporary list. Only the list is passed to freeAndNil; the
		// info object is not passed to Free here.
		TSBXAdESValidity result = TSBXAdESValidity.xsvInvalid;
		  result = TSBXAdESValidity.xsvInvalid;
		ArrayList timestamps = new ArrayList();
		try
		{
			timestamps.add_2(timestamp);
			result = addTimestampValidationData(timestamps, uri, formatter);
		}
		finally
		{
			Object[] refobj = new Object[]{timestamps};
			SBUtils.freeAndNil(refobj); timestamps = (ArrayList) refobj[0];
		}
		
		return result;
	}

	/**
	 * <p>Adds validation data for the given timestamps.</p>
	 * @param timestamps A <code>ArrayList</code> containing <code>TElClientTSPInfo</code> objects identifying timestamps to add validation data.
	 * @param uri A <code>String</code> value specifying URI of validation data element to add.
	 * @param formatter A <code>TElXMLCustomFormatter</code> object specifying formatter to be used.
	 */
	protected final TSBXAdESValidity addTimestampValidationData(ArrayList timestamps, String uri, TElXMLCustomFormatter formatter) {
		TSBXAdESValidity result = TSBXAdESValidity.xsvInvalid;
		  result = TSBXAdESValidity.xsvInvalid;
		// All three kinds are added, and items the signature already holds are left out.
		return addTimestampValidationData(timestamps, uri, true, true, true, false, false, false, formatter);
	}

	/**
	 * <p>Adds validation data for the given timestamps.</p>
	 * @param timestamps A <code>ArrayList</code> containing <code>TElClientTSPInfo</code> objects identifying timestamps to add validation data.
	 * @param uri A <code>String</code> value specifying URI of validation data element to add.
	 * @param addCertificates A <code>Boolean</code> value specifying whether to add certificates.
	 * @param addCRLs A <code>Boolean</code> value specifying whether to add CRLs.
	 * @param addOCSPResponses A <code>Boolean</code> value specifying whether to add OCSP responses.
	 * @param keepExistingCertificates A <code>Boolean</code> value specifying whether certificates already contained in the signature are added as well.
	 * @param keepExistingCRLs A <code>Boolean</code> value specifying whether CRLs already contained in the signature are added as well.
	 * @param keepExistingOCSPResponses A <code>Boolean</code> value specifying whether OCSP responses already contained in the signature are added as well.
	 * @param formatter A <code>TElXMLCustomFormatter</code> object specifying formatter to be used.
	 */
	protected final TSBXAdESValidity addTimestampValidationData(ArrayList timestamps, String uri, boolean addCertificates, boolean addCRLs, boolean addOCSPResponses, 
		boolean keepExistingCertificates, boolean keepExistingCRLs, boolean keepExistingOCSPResponses, TElXMLCustomFormatter formatter) {
		// Validates each timestamp's signing certificate with the certificates the timestamp
		// carries, collecting chain and revocation data. Unless the keep flags are set, it drops
		// what the signature already contains, then writes the rest as one new
		// TimeStampValidationData. A null list returns xsvInvalid; otherwise the result starts at
		// xsvValid and is downgraded per timestamp.
		TSBXAdESValidity result = TSBXAdESValidity.xsvInvalid;
		TSBXAdESValidity curResult = TSBXAdESValidity.xsvInvalid;
        TSBCertificateValidity curValidity = TSBCertificateValidity.cvOk;
		FLastCertificateValidity = TSBCertificateValidity.cvChainUnvalidated;
		FLastCertificateValidityReason = 0;
		if (timestamps != null)
		{
			if (FQualifyingProperties == null || FQualifyingProperties.getXMLElement() == null)
				throw new EElXMLAdESError(726285, "QualifyingProperties object not found (or signature is not calculated).");
            result = TSBXAdESValidity.xsvValid;
			loadPKICache();
			

			// processingCerts is always used for validation but becomes the output certificate
			// container only when addCertificates is true; otherwise null is passed on for
			// certificates.
			TElMemoryCertStorage processingCerts = new TElMemoryCertStorage(null);
			TElMemoryCertStorage certStorageForAdd = addCertificates ? processingCerts : null;
			TElMemoryCRLStorage crlStorageForAdd = addCRLs ? new TElMemoryCRLStorage() : null;
			ArrayList ocspResponsesForAdd = addOCSPResponses ? new ArrayList() : null;
			
			validation:
			try
			{
				//fill certificate collection and check all timestamps if 
				//certificate's chain is correctly validated

				int prevCertCountWOk = 0;
        
				int last = timestamps.getCount() - 1;
				if (last >= 0)
				{
					int i = -1;
					do
					{
						i++;
						TElClientTSPInfo timestamp = (TElClientTSPInfo)timestamps.getItem(i);
						
						// A timestamp's embedded certificates are merged without duplicates, so
						// the validator can build the TSA chain from them.
						int lastCert = timestamp.getCertificates().getCount() - 1;
						if (lastCert >= 0)
						{
							int j = -1;
							do
							{
								j++;
								if (processingCerts.indexOf(timestamp.getCertificates().getCertificate(j)) < 0)
									processingCerts.add(timestamp.getCertificates().getCertificate(j), true);
							} while (lastCert > j);
						}
						
						curValidity = FLastCertificateValidity;
						// prevCertCountWOk holds the previous validity reason, which is merged
						// back below.
						prevCertCountWOk = FLastCertificateValidityReason;
						curResult = validateCertificateAndCollectRevocationInfo(timestamp.getSignerCertificate(), 
							processingCerts, crlStorageForAdd, ocspResponsesForAdd);
						// Incomplete downgrades only a valid result, and invalid always wins; for
						// example valid, invalid, valid gives xsvInvalid.
						if ((curResult == TSBXAdESValidity.xsvIncomplete) && (result == TSBXAdESValidity.xsvValid))
              result = TSBXAdESValidity.xsvIncomplete;
						else if (curResult == TSBXAdESValidity.xsvInvalid)
              result = TSBXAdESValidity.xsvInvalid;
						// On a failed timestamp without FIgnoreChainValidationErrors, nothing is
						// written; the finally block still frees the containers.
						if ((result != TSBXAdESValidity.xsvValid) && !FIgnoreChainValidationErrors)
							break validation;
						else
						{
							FLastCertificateValidity = SBXMLAdESIntf.chooseWorstCertificateValidity(FLastCertificateValidity,
								curValidity);
							FLastCertificateValidityReason = FLastCertificateValidityReason | prevCertCountWOk;
							
							// The TSA signing certificate is removed after validation, so only the
							// rest of its chain is written.
							int index = processingCerts.indexOf(timestamp.getSignerCertificate());
							if (index >= 0)
								processingCerts.remove(index);
						}
						
					} while (last > i);
				}
				

				// Certificates found anywhere in the signature through extractAllCertificates are
				// removed, walking backwards so removals do not shift unchecked entries.
				if (!keepExistingCertificates && certStorageForAdd != null && certStorageForAdd.getCount() > 0)
				{
					TElMemoryCertStorage tmpStorage = new TElMemoryCertStorage(null);
					try
					{
						extractAllCertificates(tmpStorage);
						int j = certStorageForAdd.getCount();
						if (j - 1 >= 0)
							do
							{
								j--;
								if (tmpStorage.isPresent(certStorageForAdd.getCertificate(j)))
									certStorageForAdd.remove(j);
							} while (j > 0);
					}
					finally
					{
						Object[] refobj = new Object[]{tmpStorage};
						SBUtils.freeAndNil(refobj); tmpStorage = (TElMemoryCertStorage) refobj[0];
					}
				}
      
				// CRLs already in the signature, found through extractAllCRLs, are removed.
				if (!keepExistingCRLs && crlStorageForAdd != null && crlStorageForAdd.getCount() > 0)
				{
					TElMemoryCRLStorage tmpStorage = new TElMemoryCRLStorage();
					try
					{
						extractAllCRLs(tmpStorage);
						int j = crlStorageForAdd.getCount();
						if (j - 1 >= 0)
							do
							{
								j--;
								if (tmpStorage.indexOf(crlStorageForAdd.getCRL(j)) >= 0)
									crlStorageForAdd.remove(j);
							} while (j > 0);
					}
					finally
					{
						Object[] refobj = new Object[]{tmpStorage};
						SBUtils.freeAndNil(refobj); tmpStorage = (TElMemoryCRLStorage) refobj[0];
					}
				}

				// Responses already in the signature are found in a temporary storage. A matching
				// entry in the output list was created here, so it gets Free before it is removed.
				if (!keepExistingOCSPResponses && ocspResponsesForAdd != null && ocspResponsesForAdd.getCount() > 0)
				{
					TElOCSPResponseStorage tmpStorage = new TElOCSPResponseStorage();
					try
					{
						extractAllOCSPResponses(tmpStorage);
						int j = ocspResponsesForAdd.getCount();
						if (j - 1 >= 0)
							do
							{
								j--;
								if (tmpStorage.indexOf((TElOCSPResponse)ocspResponsesForAdd.getItem(j)) >= 0)
								{
									((TElOCSPResponse)ocspResponsesForAdd.getItem(j)).Free();
									ocspResponsesForAdd.setItem(j, null);
									ocspResponsesForAdd.removeAt(j);
								}
							} while (j > 0);
					}
					finally
					{
						Object[] refobj = new Object[]{tmpStorage};
						SBUtils.freeAndNil(refobj); tmpStorage = (TElOCSPResponseStorage) refobj[0];
					}
				}
      

				// Writes the remaining data; the call returns without changes when all three
				// containers are null or empty.
				addTimestampValidationData(certStorageForAdd, crlStorageForAdd, ocspResponsesForAdd, uri, formatter);
      
			}
			finally
			{
				// Frees the OCSP objects collected during validation, then the three containers;
				// certStorageForAdd is the same object as processingCerts and is not freed
				// separately.
				if (ocspResponsesForAdd != null)
				{
					int last = ocspResponsesForAdd.getCount() - 1;
					if (last >= 0)
					{
						int i = -1;
						do
						{
							i++;
							((TElOCSPResponse)ocspResponsesForAdd.getItem(i)).Free();
							ocspResponsesForAdd.setItem(i, null);
						} while (last > i);
					}
					
					ocspResponsesForAdd.clear();
				}
    
				Object[] refobj = new Object[]{ocspResponsesForAdd};
				SBUtils.freeAndNil(refobj); ocspResponsesForAdd = (ArrayList) refobj[0];
				refobj = new Object[]{crlStorageForAdd};
				SBUtils.freeAndNil(refobj); crlStorageForAdd = (TElMemoryCRLStorage) refobj[0];
				refobj = new Object[]{processingCerts};
				SBUtils.freeAndNil(refobj); processingCerts = (TElMemoryCertStorage) refobj[0];
			}
			
		}
		else
		{
            result = TSBXAdESValidity.xsvInvalid;
		}
		return result;
	}

	/**
	 * <p>Adds the given certificates, CRLs and OCSP responses as a new TimeStampValidationData element without validation.</p>
	 * @param certStorage A <code>TElCustomCertStorage</code> object containing certificates to add.
	 * @param crlStorage A <code>TElCustomCRLStorage</code> object containing CRLs to add.
	 * @param ocspResponses A <code>ArrayList</code> object containing OCSP responses to add.
	 * @param formatter A <code>TElXMLCustomFormatter</code> object specifying formatter to be used.
	 */
	public final void addTimestampValidationData(TElCustomCertStorage certStorage, TElCustomCRLStorage crlStorage, ArrayList ocspResponses, TElXMLCustomFormatter formatter ) {
		// Uses an empty URI, so no URI is set on the new element.
		addTimestampValidationData(certStorage, crlStorage, ocspResponses, "", formatter);
	}

	/**
	 * <p>Adds the given certificates, CRLs and OCSP responses as a new TimeStampValidationData element without validation.</p>
	 * @param certStorage A <code>TElCustomCertStorage</code> object containing certificates to add.
	 * @param crlStorage A <code>TElCustomCRLStorage</code> object containing CRLs to add.
	 * @param ocspResponses A <code>ArrayList</code> object containing OCSP responses to add.
	 * @param uri A <code>String</code> value specifying URI of validation data element to add.
	 * @param formatter A <code>TElXMLCustomFormatter</code> object specifying formatter to be used.
	 */
	public final void addTimestampValidationData(TElCustomCertStorage certStorage, TElCustomCRLStorage crlStorage, ArrayList ocspResponses, String uri, TElXMLCustomFormatter formatter) {
		// Returns without changes only when all three inputs are null or empty.
		if (	(certStorage == null || certStorage.getCount() == 0) && 
				(crlStorage == null || crlStorage.getCount() == 0) && 
				(ocspResponses == null || ocspResponses.getCount() == 0) )
			return;
		// TimeStampValidationData needs version 3 or later; version 3 is raised to 4 here, before
		// ensureUnsignedSignatureProperties runs.
		if (FXAdESVersion < 3)
			throw new EElXMLAdESError(726273, "Invalid XAdES version");
		if (FXAdESVersion == 3)
			FXAdESVersion = 4;
		ensureUnsignedSignatureProperties(formatter);
		
		// The object is added to the parsed list first and its element is written at the end; a
		// new element is added on every call, and existing ones are not merged.
		TElXMLTimeStampValidationData upEl = new TElXMLTimeStampValidationData(FXAdESVersion);
		FQualifyingProperties.getUnsignedProperties().getUnsignedSignatureProperties().getTimeStampValidationDataList().add(upEl);
		// A null or empty URI leaves the element without one.
		if ( (uri == null ? 0 : uri.length()) > 0)
			upEl.setURI(uri);
		
		if (certStorage != null)
		{
			TElXMLCertificateValues cvEl = upEl.getCertificateValues();
			
			int last = certStorage.getCount() - 1;
			if (last >= 0)
			{
				int i = -1;
				do
				{
					i++;
					cvEl.getEncapsulatedX509Certificates().addCertificate(certStorage.getCertificate(i), FXAdESVersion);
				} while (last > i);
			}
		}
		

		// The RevocationValues child is fetched even when there are no CRLs or responses.
		TElXMLRevocationValues rvEl = upEl.getRevocationValues();
		
		if (crlStorage != null)
		{
			int last = crlStorage.getCount() - 1;
			if (last >= 0)
			{
				int i = -1;
				do
				{
					i++;
					rvEl.getCRLValues().addCRL(crlStorage.getCRL(i), FXAdESVersion);
				} while (last > i);
			}
		}
		
		if (ocspResponses != null)
		{
			int last = ocspResponses.getCount() - 1;
			if (last >= 0)
			{
				int i = -1;
				do
				{
					i++;
					TElOCSPResponse response = (TElOCSPResponse)ocspResponses.getItem(i);
					rvEl.getOCSPValues().addOCSPResponse(response, FXAdESVersion);
				} while (last > i);
			}
		}

		// TimeStampValidationData is appended at the end of the container, after everything
		// already there.
		appendUnsignedSignatureProperty(upEl, formatter);
		reloadUnsignedSignatureProperties();
	}

	/**
	 * <p>Adds the given certificates, CRLs and OCSP responses as a new TimeStampValidationData element without validation.</p>
	 * @param certStorage A <code>TElCustomCertStorage</code> object containing certificates to add.
	 * @param crlStorage A <code>TElCustomCRLStorage</code> object containing CRLs to add.
	 * @param ocspResponses A <code>TElOCSPResponseStorage</code> object containing OCSP responses to add.
	 * @param uri A <code>String</code> value specifying URI of validation data element to add.
	 * @param formatter A <code>TElXMLCustomFormatter</code> object specifying formatter to be used.
	 */
	public final void addTimestampValidationData(TElCustomCertStorage certStorage, TElCustomCRLStorage crlStorage, TElOCSPResponseStorage ocspResponses, String uri, TElXMLCustomFormatter formatter) {
		if (	(certStorage == null || certStorage.getCount() == 0) && 
				(crlStorage == null || crlStorage.getCount() == 0) &&
				(ocspResponses == null || ocspResponses.getCount() == 0) )
			return;
		// Same checks as the ArrayList overload: below version 3 is refused and version 3 becomes
		// 4.
		if (FXAdESVersion < 3)
			throw new EElXMLAdESError(726273, "Invalid XAdES version");
		if (FXAdESVersion == 3)
			FXAdESVersion = 4;
		ensureUnsignedSignatureProperties(formatter);
		
		TElXMLTimeStampValidationData upEl = new TElXMLTimeStampValidationData(FXAdESVersion);
		FQualifyingProperties.getUnsignedProperties().getUnsignedSignatureProperties().getTimeStampValidationDataList().add(upEl);
		if ( (uri == null ? 0 : uri.length()) > 0)
			upEl.setURI(uri);
		
		if (certStorage != null)
		{
			TElXMLCertificateValues cvEl = upEl.getCertificateValues();
			
			int last = certStorage.getCount() - 1;
			if (last >= 0)
			{
				int i = -1;
				do
				{
					i++;
					cvEl.getEncapsulatedX509Certificates().addCertificate(certStorage.getCertificate(i), FXAdESVersion);
				} while (last > i);
			}
		}
		

		TElXMLRevocationValues rvEl = upEl.getRevocationValues();
		
		if (crlStorage != null)
		{
			int last = crlStorage.getCount() - 1;
			if (last >= 0)
			{
				int i = -1;
				do
				{
					i++;
					rvEl.getCRLValues().addCRL(crlStorage.getCRL(i), FXAdESVersion);
				} while (last > i);
			}
		}
		
		if (ocspResponses != null)
		{
			int last = ocspResponses.getCount() - 1;
			if (last >= 0)
			{
				int i = -1;
				do
				{
					i++;
					// Responses come typed from the storage.
					TElOCSPResponse response = ocspResponses.getResponse(i);
					rvEl.getOCSPValues().addOCSPResponse(response, FXAdESVersion);
				} while (last > i);
			}
		}
		
		appendUnsignedSignatureProperty(upEl, formatter);
		reloadUnsignedSignatureProperties();
	}

	/** 
	 * The XAdES support class.
	 * 
	 * @description 
	 * TElXAdESProcessor is the base class for XAdES processing. It holds the event callbacks, a cache of
	 * certificates, CRLs and OCSP responses, and utility methods for unsigned signature properties.
	 *  
	 */
	public final void appendUnsignedSignatureProperty(TElXMLAdESElement prop, TElXMLCustomFormatter formatter){
		// The event runs first, so a handler can change the property before it is written;
		// ensureUnsignedSignatureProperties then creates missing containers.
		doBeforeSaveUnsignedProperty(prop);
		ensureUnsignedSignatureProperties(formatter);
		TElXMLCustomElement usp = FQualifyingProperties.getUnsignedProperties().getUnsignedSignatureProperties();
		// Resets the formatter to the container's ancestors, so the new element is indented for
		// its depth.
		reInitFormatter(formatter, usp.getXMLElement());
		TElXMLDOMDocument doc = FQualifyingProperties.getXMLElement().getOwnerDocument();
		TElXMLDOMNode child = usp.getXMLElement().getLastChild();
		// a trailing whitespace-only text node (node type 3) keeps its place after the new property
		if (child == null || child.getNodeType() != 3 || !SBStrUtils.stringIsEmpty(SBStrUtils.stringTrim(child.getNodeValue()))) {
			TElXMLCustomFormatter.appendElement(TElXMLCustomFormatter.class, formatter, usp.getXMLElement(), 
				prop, doc);
		} else {
			TElXMLCustomFormatter.insertBefore(TElXMLCustomFormatter.class, formatter, usp.getXMLElement(), 
				child, prop, doc);
		}
	}

	/**
	 * Inserts prop's element before existingChild, which must be a child of
	 * UnsignedSignatureProperties; the event and the container checks run as in the append helper.
	 */
	public final void insertBeforeUnsignedSignatureProperty(TElXMLAdESElement prop, TElXMLDOMNode existingChild, TElXMLCustomFormatter formatter) {
		doBeforeSaveUnsignedProperty(prop);
		ensureUnsignedSignatureProperties(formatter);
		TElXMLCustomElement usp = FQualifyingProperties.getUnsignedProperties().getUnsignedSignatureProperties();
		reInitFormatter(formatter, usp.getXMLElement());
		Class<TElXMLCustomFormatter> tmp = TElXMLCustomFormatter.class;
		TElXMLDOMDocument doc = FQualifyingProperties.getXMLElement().getOwnerDocument();
		TElXMLCustomFormatter.insertBefore(tmp, formatter, usp.getXMLElement(), existingChild, prop, doc);
	}

	public final void replaceUnsignedSignatureProperty(TElXMLAdESElement prop, TElXMLCustomFormatter formatter) {
		TElXMLCustomElement usp = FQualifyingProperties.getUnsignedProperties().getUnsignedSignatureProperties();
		// Replacing requires both the property's current element and the container element;
		// otherwise an EElXMLAdESError is thrown before the event runs.
		if (prop.getXMLElement() == null || usp.getXMLElement() == null) {
			throw new EElXMLAdESError(725006, "No XML element available.");
		}

		doBeforeSaveUnsignedProperty(prop);

		reInitFormatter(formatter, usp.getXMLElement());
		TElXMLDOMDocument doc = FQualifyingProperties.getXMLElement().getOwnerDocument();
		// The next sibling is saved before removal, so the rewritten element returns to the same
		// position, or to the end when it was last.
		TElXMLDOMNode sibling = prop.getXMLElement().getNextSibling();
		usp.getXMLElement().removeChild(prop.getXMLElement());
		if (sibling == null) {
			TElXMLCustomFormatter.appendElement(TElXMLCustomFormatter.class, formatter, usp.getXMLElement(), 
				prop, doc);
		} else {
			TElXMLCustomFormatter.insertBefore(TElXMLCustomFormatter.class, formatter, usp.getXMLElement(), 
				sibling, prop, doc);
		}
	}

	/**
	 * Each cached OCSP response was created by this class and gets Free before the list is
	 * cleared. Resetting FCacheLoaded makes the next loadPKICache extract everything again.
	 */
	public final void clearPKICache(){
		if (FCachedOCSPResponses != null) {
			for (int i = 0, stop = FCachedOCSPResponses.getCount() - 1; i <= stop; i++) {
				((TElOCSPResponse) FCachedOCSPResponses.getItem(i)).Free();
				FCachedOCSPResponses.setItem(i, null);
			}
		}
		FCachedOCSPResponses.clear();
		FCachedCRLs.clear();
		FCachedCertificates.clear();
		FCachedSignerCertificate = null;
		FCacheLoaded = false;
	}

	public TElXAdESProcessor(TObject owner) {
	}

	public TElXAdESProcessor() {
		this(null);
	}

	// destructor TElXAdESProcessor.Destroy 
	@Override
	public void Destroy() {
		// Cache entries are released first, then the cache containers; the signing certificates
		// and QualifyingProperties are freed only when this object owns them, and are otherwise
		// just set to null.
		clearPKICache();
		
		Object[] responsesHolder = new Object[]{FCachedOCSPResponses};
		SBUtils.freeAndNil(responsesHolder);
		FCachedOCSPResponses = (ArrayList) responsesHolder[0];
		Object[] crlsHolder = new Object[]{FCachedCRLs};
		SBUtils.freeAndNil(crlsHolder);
		FCachedCRLs = (TElMemoryCRLStorage) crlsHolder[0];
		Object[] certificatesHolder = new Object[]{FCachedCertificates};
		SBUtils.freeAndNil(certificatesHolder);
		FCachedCertificates = (TElMemoryCertStorage) certificatesHolder[0];
		if (!(FOwnSigningCertificates)){
			FSigningCertificates = null;
		}
		else{
			Object[] signingHolder = new Object[]{FSigningCertificates};
			SBUtils.freeAndNil(signingHolder);
			FSigningCertificates = (TElCustomCertStorage) signingHolder[0];
		}
		if (!(FOwnQualifyingProperties)){
			FQualifyingProperties = null;
		}
		else{
			Object[] propertiesHolder = new Object[]{FQualifyingProperties};
			SBUtils.freeAndNil(propertiesHolder);
			FQualifyingProperties = (TElXMLQualifyingProperties) propertiesHolder[0];
		}
		 
		super.Destroy();
	}

	/**
	 * Runs just before validate, with the validator that will be used, so a handler can still
	 * adjust it.
	 */
	protected final void doBeforeCertificateValidate(TElX509Certificate Certificate, TElX509CertificateValidator 
    CertificateValidator) {
		FpcBaseProcVarType tmp;
		if ((tmp = FOnBeforeCertificateValidate).method.code != null){
			FOnBeforeCertificateValidate.invoke(this, Certificate, CertificateValidator);
		}
	}

	/**
	 * Reports the final validity and reason; validateCertificateAndCollectRevocationInfo also
	 * calls it with cvInvalid and reason 1 before rethrowing a validation exception.
	 */
	protected final void doAfterCertificateValidate(TElX509Certificate Certificate, TElX509CertificateValidator 
    CertificateValidator, TSBCertificateValidity Validity, int ValidationResult){
		FpcBaseProcVarType tmp;
		if ((tmp = FOnAfterCertificateValidate).method.code != null){
			FOnAfterCertificateValidate.invoke(this, Certificate, CertificateValidator, 
				Validity, ValidationResult);
		}
	}

	/**
	 * Called by the three placement helpers before each property element is written.
	 */
	protected final void doBeforeSaveUnsignedProperty(TElXMLAdESElement elem) {
		FpcBaseProcVarType tmp;
		if ((tmp = FOnBeforeSaveUnsignedProperty).method.code != null){
			FOnBeforeSaveUnsignedProperty.invoke(this, elem);
		}
	}

	/**
	 * Cache first, then the OnCertificateNeeded event. A certificate from the handler is added to
	 * FCachedCertificates when missing, and the cache's entry at that index is returned. Example:
	 * with 5 cached certificates and a new handler result, idx becomes 5, the certificate is
	 * added, and entry 5 is returned.
	 */
	protected final void doCertificateNeeded(TElCertificateLookup lookup, TElX509Certificate[] cert /* out */) {
		cert[0] = null;
		loadPKICache();
		if (lookup != null) {
			int idx = FCachedCertificates.findFirst(lookup);
			if (idx >= 0) {
				cert[0] = FCachedCertificates.getCertificate(idx);
				return;
			}
		}
		FpcBaseProcVarType tmp;
		if ((tmp = FOnCertificateNeeded).method.code != null){
			cert[0] = FOnCertificateNeeded.invoke(this, lookup);
			if (cert[0] != null) {
				int idx = FCachedCertificates.indexOf(cert[0]);
				if (idx < 0) {
					idx = FCachedCertificates.getCount();
					FCachedCertificates.add(cert[0], true);
				}
				cert[0] = FCachedCertificates.getCertificate(idx);
			}
		}
	}

	/**
	 * With no handler, the URI is the empty XML string, which the add methods then set on the
	 * reference.
	 */
	protected final void doStoreCertificate(TElX509Certificate cert, String[] status /* out */) {
		status[0] = SBXMLDefs.EmptyXMLString;
		FpcBaseProcVarType tmp;
		if ((tmp = FOnStoreCertificate).method.code != null){
			status[0] = FOnStoreCertificate.invoke(this, cert);
		}
	}

	protected final void doStoreCRL(TElAbstractCRL crl, String[] status /* out */) {
		status[0] = SBXMLDefs.EmptyXMLString;
		FpcBaseProcVarType tmp;
		if ((tmp = FOnStoreCRL).method.code != null){
			status[0] = FOnStoreCRL.invoke(this, crl);
		}
	}

	protected final void doStoreOCSPResponse(TElOCSPResponse resp, String[] status /* out */) {
		status[0] = SBXMLDefs.EmptyXMLString;
		FpcBaseProcVarType tmp;
		if ((tmp = FOnStoreOCSPResponse).method.code != null){
			status[0] = FOnStoreOCSPResponse.invoke(this, resp);
		}
	}

	/**
	 * Resolves a certificate reference. The cache is searched with a lookup built from the
	 * CertID's digest, digest method, issuer and serial number. On a miss, OnRetrieveCertificate
	 * is raised, its result must match the CertID or an EElXMLAdESError is thrown, and the
	 * certificate is cached. doCertificateNeeded then runs with the same lookup, and its outcome
	 * becomes the result.
	 */
	protected final void doRetrieveCertificate(String provURL, TElXMLCertID id, TElX509Certificate[] cert /* out */) {
		  TSBBoolean release = new TSBBoolean();
		 
		  cert[0] = null;
		  loadPKICache();
		  TElCertificateLookup lookup = new TElCertificateLookup(null);
		  try {
		  lookup.setCriteria(5121);
		  lookup.setOptions((short) 7);
		  lookup.setCertificateHash(id.getCertDigest().getDigestValue());
		  lookup.setCertificateHashAlgorithm(SBXMLSec.digestMethodToHashAlgorithm(SBXMLSec.uriToDigestMethod(id.getCertDigest().getDigestMethod())));
		  lookup.getIssuerRDN().assign(id.getIssuerSerial().getIssuerRDN());
		  lookup.setSerialNumber(id.getIssuerSerial().getSerialNumber());
		  int idx = FCachedCertificates.findFirst(lookup);
		  if (idx < 0) {
		    FpcBaseProcVarType tmp;
		    if ((tmp = FOnRetrieveCertificate).method.code != null){
		      TElXAdESRetrieveCertificateEventParams args = new TElXAdESRetrieveCertificateEventParams();
		      TElX509Certificate retrieved;
		      try {
		        args.Certificate = null;
		        args.ReleaseObj = false;
		       
		        FOnRetrieveCertificate.invoke(this, provURL, id, args);
		        retrieved = args.Certificate;
		        // ReleaseObj is read before the parameter object is freed; when it is true, the
		        // handler's certificate is freed after it has been cached.
		        TSBBoolean.assign(args.ReleaseObj).fpcDeepCopy(release);
		      } finally {
		        Object[] argsHolder = new Object[]{args};
		        SBUtils.freeAndNil(argsHolder);
		        args = (TElXAdESRetrieveCertificateEventParams) argsHolder[0];
		      }
		      if (retrieved != null) {
		        if (!id.isMatch(retrieved)) {
		          throw new EElXMLAdESError(726288, "Retrieved certificate does not match specified CertID.");
		        }
		       
		        idx = FCachedCertificates.indexOf(retrieved);
		        if (idx < 0) {
		          idx = FCachedCertificates.getCount();
		          FCachedCertificates.add(retrieved, true);
		        }
		        cert[0] = FCachedCertificates.getCertificate(idx);
		        if (TSBBoolean.assign(release)) {
		          Object[] retrievedHolder = new Object[]{retrieved};
		          SBUtils.freeAndNil(retrievedHolder);
		          retrieved = (TElX509Certificate) retrievedHolder[0];
		        }
		      }
		    }
		   
		    {
		      TElX509Certificate[] neededHolder = new TElX509Certificate[]{cert[0]};
		      doCertificateNeeded(lookup, neededHolder);
		      cert[0] = neededHolder[0];
		    }
		  } else
		    cert[0] = FCachedCertificates.getCertificate(idx);
		  } finally {
		    Object[] lookupHolder = new Object[]{lookup};
		    SBUtils.freeAndNil(lookupHolder);
		    lookup = (TElCertificateLookup) lookupHolder[0];
		  }
		 
	}

	/**
	 * V2 variant. The lookup uses only the digest and digest method. A certificate from
	 * OnRetrieveCertificateV2 is checked against the CertID, cached, and returned at once.
	 * doCertificateNeeded runs only when the event is unassigned or returns null.
	 */
	protected final void doRetrieveCertificateV2(String provURL, TElXMLCertIDV2 id, TElX509Certificate[] cert /* out */) {
		  TSBBoolean release = new TSBBoolean();
		 
		  cert[0] = null;
		  loadPKICache();
		  TElCertificateLookup lookup = new TElCertificateLookup(null);
		  try {
		  lookup.setCriteria(4096);
		  lookup.setOptions((short) 7);
		  lookup.setCertificateHash(id.getCertDigest().getDigestValue());
		  lookup.setCertificateHashAlgorithm(SBXMLSec.digestMethodToHashAlgorithm(SBXMLSec.uriToDigestMethod(id.getCertDigest().getDigestMethod())));
		  int idx = FCachedCertificates.findFirst(lookup);
		  if (idx < 0) {
		    FpcBaseProcVarType tmp;
		    if ((tmp = FOnRetrieveCertificateV2).method.code != null){
		      TElXAdESRetrieveCertificateEventParams args = new TElXAdESRetrieveCertificateEventParams();
		      TElX509Certificate retrieved;
		      try {
		        args.Certificate = null;
		        args.ReleaseObj = false;
		       
		        FOnRetrieveCertificateV2.invoke(this, provURL, id, args);
		        retrieved = args.Certificate;
		        TSBBoolean.assign(args.ReleaseObj).fpcDeepCopy(release);
		      } finally {
		        Object[] argsHolder = new Object[]{args};
		        SBUtils.freeAndNil(argsHolder);
		        args = (TElXAdESRetrieveCertificateEventParams) argsHolder[0];
		      }
		      if (retrieved != null) {
		        if (!id.isMatch(retrieved)) {
		          throw new EElXMLAdESError(726288, "Retrieved certificate does not match specified CertID.");
		        }
		       
		        idx = FCachedCertificates.indexOf(retrieved);
		        if (idx < 0) {
		          idx = FCachedCertificates.getCount();
		          FCachedCertificates.add(retrieved, true);
		        }
		        cert[0] = FCachedCertificates.getCertificate(idx);
		        if (!TSBBoolean.assign(release)) {
		          return;
		        }
		        Object[] retrievedHolder = new Object[]{retrieved};
		        SBUtils.freeAndNil(retrievedHolder);
		        retrieved = (TElX509Certificate) retrievedHolder[0];
		        return;
		      }
		    }
		   
		    {
		      TElX509Certificate[] neededHolder = new TElX509Certificate[]{cert[0]};
		      doCertificateNeeded(lookup, neededHolder);
		      cert[0] = neededHolder[0];
		    }
		  } else
		    cert[0] = FCachedCertificates.getCertificate(idx);
		  } finally {
		    Object[] lookupHolder = new Object[]{lookup};
		    SBUtils.freeAndNil(lookupHolder);
		    lookup = (TElCertificateLookup) lookupHolder[0];
		  }
		 
	}

    /**
     * Returns the first cached CRL that matches the reference. Otherwise it raises OnRetrieveCRL,
     * checks the result against the reference, and returns the cache entry, adding the CRL when no
     * sameCRL duplicate exists. The result stays null when nothing is found.
     */
    protected final void doRetrieveCRL(String logicalName, TElXMLCRLRef pCRLRef, TElAbstractCRL[] result)
    {
        boolean freeObj = false;
        TElAbstractCRL Aresult = null;
        result[0] = null;
        loadPKICache();
        for (int i = 0; i <= (FCachedCRLs.getCount() - 1); i++)
        {
            if (pCRLRef.isMatch(FCachedCRLs.getCRL(i)))
            {
                result[0] = FCachedCRLs.getCRL(i);
                return;
            }
        }
        // the event counts as assigned once handler code is set
        if (FOnRetrieveCRL.method.code != null)
        {
            TSBXAdESRetrieveCRLEvent tmpOnRetrieveCRL = FOnRetrieveCRL;
            TElXAdESRetrieveCRLEventParams eventParams = new TElXAdESRetrieveCRLEventParams();
            try
            {
                eventParams.CRL = Aresult;
                eventParams.ReleaseObj = freeObj;
                tmpOnRetrieveCRL.invoke(this, logicalName, pCRLRef, eventParams);
                Aresult = eventParams.CRL;
                freeObj = eventParams.ReleaseObj;
            }
            finally
            {
                Object[] paramsHolder = {eventParams};
                SBUtils.freeAndNil(paramsHolder);
                eventParams = (TElXAdESRetrieveCRLEventParams)paramsHolder[0];
            }
            if (Aresult != null)
            {
                if (!pCRLRef.isMatch(Aresult))
                {
                    throw new EElXMLAdESError(726289, "Retrieved CRL does not match specified CRLRef.");
                }
                int idx = -1;
                for (int i = 0; i <= (FCachedCRLs.getCount() - 1); i++)
                {
                    if (FCachedCRLs.getCRL(i).sameCRL(Aresult, true))
                    {
                        idx = i;
                        break;
                    }
                }
                if (idx < 0)
                {
                    idx = FCachedCRLs.getCount();
                    FCachedCRLs.add(Aresult);
                }
                result[0] = FCachedCRLs.getCRL(idx);
                // When the handler sets ReleaseObj, its CRL is freed after it has been placed in
                // the cache.
                if (freeObj)
                {
                    Object[] crlHolder = {Aresult};
                    SBUtils.freeAndNil(crlHolder);
                    Aresult = (TElAbstractCRL)crlHolder[0];
                }
            }
        }
    }

    /**
     * OCSP variant of doRetrieveCRL. A new response is stored as a new TElOCSPResponse filled by
     * assign, so the cache holds its own object, separate from the handler's. That object is freed
     * when ReleaseObj is set.
     */
    protected final void doRetrieveOCSPResponse(String logicalName, TElXMLOCSPRef pOCSPRef, TElOCSPResponse[] result)
    {
        boolean freeObj = false;
        TElOCSPResponse Aresult = null;
        result[0] = null;
        loadPKICache();
        for (int i = 0; i <= (FCachedOCSPResponses.getCount() - 1); i++)
        {
            if (pOCSPRef.isMatch((TElOCSPResponse)FCachedOCSPResponses.getItem(i)))
            {
                result[0] = (TElOCSPResponse)FCachedOCSPResponses.getItem(i);
                return;
            }
        }
        // the event counts as assigned once handler code is set
        if (FOnRetrieveOCSPResponse.method.code != null)
        {
            TSBXAdESRetrieveOCSPResponseEvent tmpOnRetrieveOCSPResponse = FOnRetrieveOCSPResponse;
            TElXAdESRetrieveOCSPResponseEventParams eventParams = new TElXAdESRetrieveOCSPResponseEventParams();
            try
            {
                eventParams.OCSPResponse = Aresult;
                eventParams.ReleaseObj = freeObj;
                tmpOnRetrieveOCSPResponse.invoke(this, logicalName, pOCSPRef, eventParams);
                Aresult = eventParams.OCSPResponse;
                freeObj = eventParams.ReleaseObj;
            }
            finally
            {
                Object[] paramsHolder = {eventParams};
                SBUtils.freeAndNil(paramsHolder);
                eventParams = (TElXAdESRetrieveOCSPResponseEventParams)paramsHolder[0];
            }
            if (Aresult != null)
            {
                if (!pOCSPRef.isMatch(Aresult))
                {
                    throw new EElXMLAdESError(726290, "Retrieved OCSP response does not match specified OCSPRef.");
                }
                int idx = -1;
                for (int i = 0; i <= (FCachedOCSPResponses.getCount() - 1); i++)
                {
                    // Duplicates are found with equalsTo, so an equal response already cached is
                    // returned instead of adding another.
                    if (Aresult.equalsTo((TElOCSPResponse)FCachedOCSPResponses.getItem(i)))
                    {
                        idx = i;
                        break;
                    }
                }
                if (idx >= 0)
                {
                    result[0] = (TElOCSPResponse)FCachedOCSPResponses.getItem(idx);
                }
                else
                {
                    result[0] = new TElOCSPResponse();
                    FCachedOCSPResponses.add_2(result[0]);
                    result[0].assign(Aresult);
                }
                if (freeObj)
                {
                    Object[] responseHolder = {Aresult};
                    SBUtils.freeAndNil(responseHolder);
                    Aresult = (TElOCSPResponse)responseHolder[0];
                }
            }
        }
    }

    /**
     * Pushes node and its element ancestors onto the formatter, outermost first. The climb stops
     * at the parent of SignedInfo, the signature element, which is pushed first. Example: from
     * UnsignedProperties, it pushes Signature, Object, QualifyingProperties, then
     * UnsignedProperties. Only element nodes (type 1) are pushed.
     */
    public static final void reInitFormatterBackwardPush(AdESFormatterState state, TElXMLDOMNode node)
    {
        if (node.getParentNode() != null)
        {
            if (state.self.FSignedInfoElement.getParentNode() != node)
            {
                reInitFormatterBackwardPush(state, node.getParentNode());
            }
        }
        if (node.getNodeType() == 1 /* ntElement */)
        {
            TElXMLCustomFormatter.push(TElXMLCustomFormatter.class, state.Formatter, (TElXMLDOMElement)node);
        }
    }

    /**
     * Clears the formatter, pushes a null base entry, then pushes the ancestors of node, not node
     * itself. A null formatter skips everything, so callers may pass null.
     */
    protected final void reInitFormatter(TElXMLCustomFormatter formatter, TElXMLDOMElement node)
    {
        AdESFormatterState _self = new AdESFormatterState();
        _self.self = this;

        _self.Formatter = formatter;
        if (_self.Formatter != null)
        {
            TElXMLCustomFormatter.clear(TElXMLCustomFormatter.class, _self.Formatter);
            TElXMLCustomFormatter.push(TElXMLCustomFormatter.class, _self.Formatter, null);
            if (node != null)
            {
                if ((node.getParentNode() != null) || (_self.self.FSignedInfoElement != null))
                {
                    reInitFormatterBackwardPush(_self, node.getParentNode());
                }
            }
        }
    }

    /**
     * Creates UnsignedProperties and then UnsignedSignatureProperties when their elements are
     * missing. Each goes after the last child, or before a trailing whitespace-only text node so
     * the closing indentation stays last. Throws when QualifyingProperties has no element.
     */
    protected final void ensureUnsignedSignatureProperties(TElXMLCustomFormatter formatter)
    {
        if ((FQualifyingProperties == null) || (FQualifyingProperties.getXMLElement() == null))
        {
            throw new EElXMLAdESError(726285, "QualifyingProperties object not found (or signature is not calculated).");
        }
        if (FQualifyingProperties.getUnsignedProperties().getUnsignedSignatureProperties().getXMLElement() == null)
        {
            TElXMLDOMDocument element_doc = FQualifyingProperties.getXMLElement().getOwnerDocument();
            if (FQualifyingProperties.getUnsignedProperties().getXMLElement() == null)
            {
                reInitFormatter(formatter, FQualifyingProperties.getXMLElement());
                TElXMLDOMNode node = FQualifyingProperties.getXMLElement().getLastChild();
                if (((node == null) || (node.getNodeType() != 3 /* ntText */)) || !SBStrUtils.stringIsEmpty(SBStrUtils.stringTrim(node.getNodeValue())))
                {
                    TElXMLCustomFormatter.appendElement(TElXMLCustomFormatter.class, formatter, FQualifyingProperties.getXMLElement(), FQualifyingProperties.getUnsignedProperties(), element_doc);
                }
                else
                {
                    TElXMLCustomFormatter.insertBefore(TElXMLCustomFormatter.class, formatter, FQualifyingProperties.getXMLElement(), node, FQualifyingProperties.getUnsignedProperties(), element_doc);
                }
            }
            if (FQualifyingProperties.getUnsignedProperties().getUnsignedSignatureProperties().getXMLElement() == null)
            {
                reInitFormatter(formatter, FQualifyingProperties.getUnsignedProperties().getXMLElement());
                TElXMLDOMNode node = FQualifyingProperties.getUnsignedProperties().getXMLElement().getLastChild();
                if (((node == null) || (node.getNodeType() != 3 /* ntText */)) || !SBStrUtils.stringIsEmpty(SBStrUtils.stringTrim(node.getNodeValue())))
                {
                    TElXMLCustomFormatter.appendElement(TElXMLCustomFormatter.class, formatter, FQualifyingProperties.getUnsignedProperties().getXMLElement(), FQualifyingProperties.getUnsignedProperties().getUnsignedSignatureProperties(), element_doc);
                }
                else
                {
                    TElXMLCustomFormatter.insertBefore(TElXMLCustomFormatter.class, formatter, FQualifyingProperties.getUnsignedProperties().getXMLElement(), node, FQualifyingProperties.getUnsignedProperties().getUnsignedSignatureProperties(), element_doc);
                }
            }
        }
    }

    /**
     * Resolves every CertID through doRetrieveCertificate, which may use the cache and events, and
     * adds each found certificate once to the state's storage.
     */
    public static final void addCertificateRefs(AdESCertificateState state, TElXMLCompleteCertificateRefs refs)
    {
        if (!refs.isEmpty())
        {
            TElX509Certificate cert = null;
            for (int i = 0; i <= (refs.getCertRefs().getCount() - 1); i++)
            {
                TElXMLCertID cID = refs.getCertRefs().getCertID(i);
                TElX509Certificate[] certOut = new TElX509Certificate[1];
                {
                    certOut[0] = cert;
                    state.self.doRetrieveCertificate(cID.getURI(), cID, certOut);
                    cert = certOut[0];
                }
                if ((cert != null) && (state.Certs.indexOf(cert) < 0))
                {
                    state.Certs.add(cert, true);
                }
            }
        }
    }

    public static final void addCertificateRefsV2(AdESCertificateState state, TElXMLCertIDListV2 refs)
    {
        if (!refs.isEmpty())
        {
            TElX509Certificate cert = null;
            for (int i = 0; i <= (refs.getCount() - 1); i++)
            {
                TElXMLCertIDV2 cID = refs.getCertID(i);
                TElX509Certificate[] certOut = new TElX509Certificate[1];
                {
                    certOut[0] = cert;
                    state.self.doRetrieveCertificateV2(cID.getURI(), cID, certOut);
                    cert = certOut[0];
                }
                if ((cert != null) && (state.Certs.indexOf(cert) < 0))
                {
                    state.Certs.add(cert, true);
                }
            }
        }
    }

    /**
     * Adds encapsulated certificates that are not yet in the state's storage; an empty property
     * adds nothing.
     */
    public static final void addCertificateValues(AdESCertificateState state, TElXMLCertificateValues values)
    {
        if (!values.isEmpty())
        {
            for (int i = 0; i <= (values.getEncapsulatedX509Certificates().getCount() - 1); i++)
            {
                TElX509Certificate cert = values.getEncapsulatedX509Certificates().getCertificate(i);
                if (state.Certs.indexOf(cert) < 0)
                {
                    state.Certs.add(cert, true);
                }
            }
        }
    }

    /**
     * Gathers every certificate the signature holds or references into certificates, skipping
     * duplicates, in this order: KeyInfo, signing certificates, certified roles, values (form 7 or
     * later), refs resolved through retrieval (form 5 or later), then version 4 validation data.
     * Resolving refs can raise the retrieve events.
     */
    public void extractAllCertificates(TElCustomCertStorage certificates)
    {
        AdESCertificateState _self = new AdESCertificateState();
        _self.self = this;

        _self.Certs = certificates;
        if (_self.self.FKeyInfo != null)
        {
            _self.self.FKeyInfo.extractAllCertificates(_self.Certs);
        }
        if (_self.self.FSigningCertificates != null)
        {
            for (int i = 0; i <= (_self.self.FSigningCertificates.getCount() - 1); i++)
            {
                TElX509Certificate cert = _self.self.FSigningCertificates.getCertificate(i);
                if (_self.Certs.indexOf(cert) < 0)
                {
                    _self.Certs.add(cert, true);
                }
            }
        }
        if ((_self.self.FSignerRole != null) && !_self.self.FSignerRole.isEmpty())
        {
            try
            {
                for (int i = 0; i <= (_self.self.FSignerRole.getCertifiedRoles().getCount() - 1); i++)
                {
                    TElX509Certificate cert = _self.self.FSignerRole.getCertifiedRoles().getCertificate(i);
                    if (_self.Certs.indexOf(cert) < 0)
                    {
                        _self.Certs.add(cert, true);
                    }
                }
            }
            catch (Exception e)
            {
                // A failure while listing role certificates is rethrown only when the default
                // exception handler asks for it; otherwise extraction continues.
                if ((SBBaseClasses.defaultExceptionHandler(e, _self.self.getInternalObjectID())))
                {
                    throw e;
                }
            }
        }
        if (_self.self.FQualifyingProperties != null)
        {
            if (SBXMLAdES.xAdESFormGreaterOrEqual(_self.self.FXAdESForm, (short)7))
            {
                addCertificateValues(_self, _self.self.FQualifyingProperties.getUnsignedProperties().getUnsignedSignatureProperties().getCertificateValues());
                if (_self.self.FXAdESVersion >= 3)
                {
                    addCertificateValues(_self, _self.self.FQualifyingProperties.getUnsignedProperties().getUnsignedSignatureProperties().getAttrAuthoritiesCertValues());
                }
            }
            if (SBXMLAdES.xAdESFormGreaterOrEqual(_self.self.FXAdESForm, (short)5))
            {
                if (!SBXMLAdES.isExtendedXAdESForm(_self.self.FXAdESForm))
                {
                    addCertificateRefs(_self, _self.self.FQualifyingProperties.getUnsignedProperties().getUnsignedSignatureProperties().getCompleteCertificateRefs());
                }
                else
                {
                    addCertificateRefsV2(_self, _self.self.FQualifyingProperties.getUnsignedProperties().getUnsignedSignatureProperties().getCompleteCertificateRefsV2());
                }
                if (_self.self.FXAdESVersion != 1)
                {
                    if (!SBXMLAdES.isExtendedXAdESForm(_self.self.FXAdESForm))
                    {
                        addCertificateRefs(_self, _self.self.FQualifyingProperties.getUnsignedProperties().getUnsignedSignatureProperties().getAttributeCertificateRefs());
                    }
                    else
                    {
                        addCertificateRefsV2(_self, _self.self.FQualifyingProperties.getUnsignedProperties().getUnsignedSignatureProperties().getAttributeCertificateRefsV2());
                    }
                }
            }
            if (_self.self.FXAdESVersion >= 4)
            {
                TElXMLTimeStampValidationDataList tsValidationDataList = _self.self.getTimeStampValidationDataList();
                for (int i = 0; i <= (tsValidationDataList.getCount() - 1); i++)
                {
                    addCertificateValues(_self, tsValidationDataList.getTimeStampValidationData(i).getCertificateValues());
                }
            }
        }
    }

    /**
     * Compares with sameCRL, so a CRL equal to a stored one counts as present even when it is a
     * different object.
     */
    public static final boolean crlListContains(AdESCrlState state, TElAbstractCRL pCRL)
    {
        for (int i = 0; i <= (state.CRLs.getCount() - 1); i++)
        {
            if (state.CRLs.getCRL(i).sameCRL(pCRL, true))
            {
                return true;
            }
        }
        return false;
    }

    /**
     * Each CRL ref is resolved through doRetrieveCRL and added only when no equal CRL is stored.
     */
    public static final void addRevocationRefs(AdESCrlState state, TElXMLCompleteRevocationRefs refs)
    {
        if (!refs.isEmpty())
        {
            TElAbstractCRL crl = null;
            for (int i = 0; i <= (refs.getCRLRefs().getCount() - 1); i++)
            {
                TElXMLCRLRef pCRLRef = refs.getCRLRefs().getCRLRef(i);
                TElAbstractCRL[] crlOut = new TElAbstractCRL[1];
                {
                    crlOut[0] = crl;
                    state.self.doRetrieveCRL(pCRLRef.getCRLIdentifier().getURI(), pCRLRef, crlOut);
                    crl = crlOut[0];
                }
                if ((crl != null) && !crlListContains(state, crl))
                {
                    state.CRLs.add(crl);
                }
            }
        }
    }

    public static final void addRevocationValues(AdESCrlState state, TElXMLRevocationValues vals)
    {
        if (!vals.isEmpty())
        {
            for (int i = 0; i <= (vals.getCRLValues().getCount() - 1); i++)
            {
                TElAbstractCRL crl = vals.getCRLValues().getCRL(i);
                if (!crlListContains(state, crl))
                {
                    state.CRLs.add(crl);
                }
            }
        }
    }

    /**
     * CRL counterpart of extractAllCertificates, reading values at form 7 or later, refs at form 5
     * or later, and version 4 validation data.
     */
    public void extractAllCRLs(TElCustomCRLStorage storage)
    {
        AdESCrlState _self = new AdESCrlState();
        _self.self = this;

        _self.CRLs = storage;
        if (_self.self.FQualifyingProperties != null)
        {
            if (SBXMLAdES.xAdESFormGreaterOrEqual(_self.self.FXAdESForm, (short)7))
            {
                addRevocationValues(_self, _self.self.FQualifyingProperties.getUnsignedProperties().getUnsignedSignatureProperties().getRevocationValues());
                if (_self.self.FXAdESVersion >= 3)
                {
                    addRevocationValues(_self, _self.self.FQualifyingProperties.getUnsignedProperties().getUnsignedSignatureProperties().getAttributeRevocationValues());
                }
            }
            if (SBXMLAdES.xAdESFormGreaterOrEqual(_self.self.FXAdESForm, (short)5))
            {
                addRevocationRefs(_self, _self.self.FQualifyingProperties.getUnsignedProperties().getUnsignedSignatureProperties().getCompleteRevocationRefs());
                if (_self.self.FXAdESVersion != 1)
                {
                    addRevocationRefs(_self, _self.self.FQualifyingProperties.getUnsignedProperties().getUnsignedSignatureProperties().getAttributeRevocationRefs());
                }
            }
            if (_self.self.FXAdESVersion >= 4)
            {
                TElXMLTimeStampValidationDataList tsValidationDataList = _self.self.getTimeStampValidationDataList();
                for (int i = 0; i <= (tsValidationDataList.getCount() - 1); i++)
                {
                    addRevocationValues(_self, tsValidationDataList.getTimeStampValidationData(i).getRevocationValues());
                }
            }
        }
    }

    /**
     * Matches with equalsTo, so equal content counts as present.
     */
    public static final boolean containOCSPResponse(ExtractOCSPResponsesToListVars state, TElOCSPResponse pOCSPResponse)
    {
        for (int i = 0; i <= (state.OCSPResponses.getCount() - 1); i++)
        {
            if (pOCSPResponse.equalsTo((TElOCSPResponse)state.OCSPResponses.getItem(i)))
            {
                return true;
            }
        }
        return false;
    }

	// Adds copies of the OCSP responses referenced by refs to the list, retrieving each one through the event.
	public static final void addOCSPRevocationRefs(ExtractOCSPResponsesToListVars vars,
		TElXMLCompleteRevocationRefs refs) {
		if (!refs.isEmpty()) {
			TElOCSPResponse response = null;
			for (int i = 0, stop = refs.getOCSPRefs().getCount() - 1; i <= stop; i++) {
				TElXMLOCSPRef ocspRef = refs.getOCSPRefs().getOCSPRef(i);
				TElOCSPResponse[] responses = {response};
				vars.owner.doRetrieveOCSPResponse(ocspRef.getOCSPIdentifier().getURI(), ocspRef, responses);
				response = responses[0];
				if ((response != null) && !containOCSPResponse(vars, response)) {
					TElOCSPResponse copy = new TElOCSPResponse();
					vars.OCSPResponses.add_2(copy);
					copy.assign(response);
				}
			}
		}
	}

	// Adds copies of the OCSP responses stored in values to the list.
	public static final void addOCSPRevocationValues(ExtractOCSPResponsesToListVars vars,
		TElXMLRevocationValues values) {
		if (!values.isEmpty()) {
			for (int i = 0, stop = values.getOCSPValues().getCount() - 1; i <= stop; i++) {
				if (!containOCSPResponse(vars, values.getOCSPValues().getOCSPResponse(i))) {
					TElOCSPResponse copy = new TElOCSPResponse();
					vars.OCSPResponses.add_2(copy);
					copy.assign(values.getOCSPValues().getOCSPResponse(i));
				}
			}
		}
	}

	/**
	 * List variant: every response added is a new TElOCSPResponse filled by assign, so the list
	 * owns its entries, and loadPKICache relies on this for FCachedOCSPResponses.
	 */
	public void extractAllOCSPResponses(ArrayList list) {
		ExtractOCSPResponsesToListVars vars = new ExtractOCSPResponsesToListVars();
		vars.owner = this;
		vars.OCSPResponses = list;
		if (FQualifyingProperties != null) {
			if (SBXMLAdES.xAdESFormGreaterOrEqual(FXAdESForm, (short) 7)) {
				addOCSPRevocationValues(vars, FQualifyingProperties.getUnsignedProperties()
					.getUnsignedSignatureProperties().getRevocationValues());
				if (FXAdESVersion >= 3)
					addOCSPRevocationValues(vars, FQualifyingProperties.getUnsignedProperties()
						.getUnsignedSignatureProperties().getAttributeRevocationValues());
			}
			if (SBXMLAdES.xAdESFormGreaterOrEqual(FXAdESForm, (short) 5)) {
				addOCSPRevocationRefs(vars, FQualifyingProperties.getUnsignedProperties()
					.getUnsignedSignatureProperties().getCompleteRevocationRefs());
				if (FXAdESVersion != 1)
					addOCSPRevocationRefs(vars, FQualifyingProperties.getUnsignedProperties()
						.getUnsignedSignatureProperties().getAttributeRevocationRefs());
			}
			if (FXAdESVersion >= 4) {
				TElXMLTimeStampValidationDataList dataList = getTimeStampValidationDataList();
				for (int i = 0, stop = dataList.getCount() - 1; i <= stop; i++)
					addOCSPRevocationValues(vars, dataList.getTimeStampValidationData(i).getRevocationValues());
			}
		}
	}

	// Adds the OCSP responses referenced by refs to the storage, retrieving each one through the event.
	public static final void addOCSPRevocationRefs(ExtractOCSPResponsesToStorageVars vars,
		TElXMLCompleteRevocationRefs refs) {
		if (!refs.isEmpty()) {
			TElOCSPResponse response = null;
			for (int i = 0, stop = refs.getOCSPRefs().getCount() - 1; i <= stop; i++) {
				TElXMLOCSPRef ocspRef = refs.getOCSPRefs().getOCSPRef(i);
				TElOCSPResponse[] responses = {response};
				vars.owner.doRetrieveOCSPResponse(ocspRef.getOCSPIdentifier().getURI(), ocspRef, responses);
				response = responses[0];
				if ((response != null) && (vars.OCSPResponses.indexOf(response) < 0))
					vars.OCSPResponses.add(response);
			}
		}
	}

	// Adds the OCSP responses stored in values to the storage.
	public static final void addOCSPRevocationValues(ExtractOCSPResponsesToStorageVars vars,
		TElXMLRevocationValues values) {
		if (!values.isEmpty()) {
			for (int i = 0, stop = values.getOCSPValues().getCount() - 1; i <= stop; i++) {
				TElOCSPResponse ocspResponse = values.getOCSPValues().getOCSPResponse(i);
				if (vars.OCSPResponses.indexOf(ocspResponse) < 0)
					vars.OCSPResponses.add(ocspResponse);
			}
		}
	}

	/**
	 * Storage variant: responses are added to the storage as they are, with duplicates found
	 * through indexOf.
	 */
	public void extractAllOCSPResponses(TElOCSPResponseStorage storage) {
		ExtractOCSPResponsesToStorageVars vars = new ExtractOCSPResponsesToStorageVars();
		vars.OCSPResponses = storage;
		vars.owner = this;
		if (FQualifyingProperties != null) {
			if (SBXMLAdES.xAdESFormGreaterOrEqual(FXAdESForm, (short) 7)) {
				addOCSPRevocationValues(vars, FQualifyingProperties.getUnsignedProperties()
					.getUnsignedSignatureProperties().getRevocationValues());
				if (FXAdESVersion >= 3)
					addOCSPRevocationValues(vars, FQualifyingProperties.getUnsignedProperties()
						.getUnsignedSignatureProperties().getAttributeRevocationValues());
			}
			if (SBXMLAdES.xAdESFormGreaterOrEqual(FXAdESForm, (short) 5)) {
				addOCSPRevocationRefs(vars, FQualifyingProperties.getUnsignedProperties()
					.getUnsignedSignatureProperties().getCompleteRevocationRefs());
				if (FXAdESVersion != 1)
					addOCSPRevocationRefs(vars, FQualifyingProperties.getUnsignedProperties()
						.getUnsignedSignatureProperties().getAttributeRevocationRefs());
			}
			if (FXAdESVersion >= 4) {
				TElXMLTimeStampValidationDataList dataList = getTimeStampValidationDataList();
				for (int i = 0, stop = dataList.getCount() - 1; i <= stop; i++)
					addOCSPRevocationValues(vars, dataList.getTimeStampValidationData(i).getRevocationValues());
			}
		}
	}

	/**
	 * Returns the cached signer certificate or the head of the first chain of
	 * FSigningCertificates. Otherwise it resolves the SigningCertificate and SigningCertificateV2
	 * CertIDs through doCertificateNeeded, falling back to the verifier's signer certificate and
	 * the KeyInfo certificates when there are no CertIDs. The chain head is returned only when
	 * found in FCachedCertificates by SHA-1 hash, and only then is FCachedSignerCertificate set.
	 */
	public final TElX509Certificate getSignerCertificate() {
		TElX509Certificate result = null;

		result = FCachedSignerCertificate;
		if (result == null) {
			if ((FSigningCertificates == null) || (FSigningCertificates.getCount() <= 0) || (FSigningCertificates.getChainCount() <= 0) ) {
				if (FQualifyingProperties != null) {
					TElXMLVerifier Verifier = null;
					if (this instanceof TElXAdESVerifier) {
						TElXAdESVerifier localVerifier = (TElXAdESVerifier) (this);
						if ((localVerifier.FVerifier != null) && (localVerifier.FVerifier instanceof TElXMLVerifier))
							Verifier = (TElXMLVerifier) (localVerifier.FVerifier);
						else
							Verifier = null;
					}
					else
						Verifier = null;

					// The verifier's signer certificate is put into the cache first, so the hash
					// check at the end can find it.
					if ((Verifier != null) && (Verifier.getSignerCertificate() != null)
						&& (FCachedCertificates.contains(Verifier.getSignerCertificate()) != true))
						FCachedCertificates.add(Verifier.getSignerCertificate(), true);

					TElXMLCertIDList idList = FQualifyingProperties.getSignedProperties().getSignedSignatureProperties().getSigningCertificate();
					TElXMLCertIDListV2 idListV2 = FQualifyingProperties.getSignedProperties().getSignedSignatureProperties().getSigningCertificateV2();

					TElMemoryCertStorage storage = new TElMemoryCertStorage(null);
					try {
						for (int i = 0, stop = idList.getCount() - 1; i <= stop; i++) {
							try {
								TElCertificateLookup lookup = new TElCertificateLookup(null);
								try {
									lookup.setCriteria(5121);
									lookup.setOptions((short) 7);
									lookup.setCertificateHash(idList.getCertID(i).getCertDigest().getDigestValue());
									lookup.setCertificateHashAlgorithm(SBXMLSec.digestMethodToHashAlgorithm(
										SBXMLSec.uriToDigestMethod(idList.getCertID(i).getCertDigest().getDigestMethod())));
									lookup.getIssuerRDN().assign(idList.getCertID(i).getIssuerSerial().getIssuerRDN());
									lookup.setSerialNumber(idList.getCertID(i).getIssuerSerial().getSerialNumber());
									// When the full lookup finds nothing, it is retried with
									// criteria 4096, the digest-only criteria the V2 CertIDs use.
									TElX509Certificate[] certificates = {result};
									doCertificateNeeded(lookup, certificates);
									result = certificates[0];
									if (result == null) {
										lookup.setCriteria(4096);
										doCertificateNeeded(lookup, certificates);
										result = certificates[0];
									}
									if (result != null)
										 storage.add(result, true);
								}
								finally {
									Object[] os = {lookup};
									SBUtils.freeAndNil(os);
								}
							} catch (java.lang.Exception ee) {
								// Lookup failures for one CertID are passed to the default handler
								// and rethrown only when it asks for it, so later CertIDs are
								// still tried.
								if (SBBaseClasses.defaultExceptionHandler(ee, getInternalObjectID()))
									throw ee;
							}
						}

						for (int i = 0, stop = idListV2.getCount() - 1; i <=stop; i++) {
							try {
								TElCertificateLookup lookup = new TElCertificateLookup(null);
								try {
									lookup.setCriteria(4096);
									lookup.setOptions((short) 7);
									lookup.setCertificateHash(idListV2.getCertID(i).getCertDigest().getDigestValue());
									lookup.setCertificateHashAlgorithm(SBXMLSec.digestMethodToHashAlgorithm(
										SBXMLSec.uriToDigestMethod(idListV2.getCertID(i).getCertDigest().getDigestMethod())));
									TElX509Certificate[] certificates = {result};
									doCertificateNeeded(lookup, certificates);
									result = certificates[0];
									if (result != null)
										storage.add(result, true);
								}
								finally {
									Object[] os = {lookup};
									SBUtils.freeAndNil(os);
								}
							} catch (java.lang.Exception ee) {
								if (SBBaseClasses.defaultExceptionHandler(ee, getInternalObjectID()))
									throw ee;
							}
						}

						// The fallback applies only when the signed properties list no CertIDs at
						// all and the collected storage has no chain.
						if ((idList.getCount() == 0) && (idListV2.getCount() == 0) &&
							((storage.getCount() == 0) || (storage.getChainCount() == 0)) ) {
							storage.clear();
							if ((Verifier != null) && (Verifier.getSignerCertificate() != null))
								storage.add(Verifier.getSignerCertificate(), true);
							if (FKeyInfo != null)
								FKeyInfo.extractAllCertificates(storage);
						}

						// getChain(0) gives the index of the first chain's head. Looking it up in
						// the cache returns the cached instance, not the temporary storage's
						// entry, which is freed below.
						if ((storage.getCount() > 0) && (storage.getChainCount() > 0) ) {
							result = storage.getCertificate(storage.getChain(0));
							int idx = FCachedCertificates.findByHashSHA1(result.getHashSHA1());
							if (idx >= 0) {
								result = FCachedCertificates.getCertificate(idx);
								FCachedSignerCertificate = result;
							}
							else
								result = null;
						}
						else
							result = null;
					}
					finally {
						Object[] os = {storage};
						SBUtils.freeAndNil(os);
					}
				}
			}
			else
				result = FSigningCertificates.getCertificate(FSigningCertificates.getChain(0));
		}

		return result;
	}

	/**
	 * Returns null when there are no QualifyingProperties; the loops that use it run only after
	 * QualifyingProperties was checked.
	 */
	protected TElXMLTimeStampValidationDataList getTimeStampValidationDataList() {
		return  (FQualifyingProperties == null) ? null :
			FQualifyingProperties.getUnsignedProperties().getUnsignedSignatureProperties()
				.getTimeStampValidationDataList();
	}

	/**
	 * Handler for the validator's CA certificate request. It looks up a certificate whose subject
	 * equals the given certificate's issuer and, when bit 1 of the included extensions is set,
	 * adds 128 to the criteria to also match the AuthorityKeyIdentifier's key identifier. The
	 * cache and OnCertificateNeeded are searched through doCertificateNeeded.
	 */
	protected final TElX509Certificate handleCACertificateNeeded(TObject sender, TElX509Certificate certificate) {
		TElX509Certificate result = null;

		TElCertificateLookup lookup = new TElCertificateLookup(null);
		try {
			lookup.setCriteria(2);
			lookup.setOptions((short) 3);
			lookup.getSubjectRDN().assign(certificate.getIssuerRDN());
			if ((certificate.getExtensions().getIncluded() & 1) == 1) {
				lookup.setCriteria(lookup.getCriteria() + 128);
				lookup.setSubjectKeyIdentifier(certificate.getExtensions().getAuthorityKeyIdentifier().getKeyIdentifier());
			}
			TElX509Certificate[] certificates = {result};
			doCertificateNeeded(lookup, certificates);
			result = certificates[0];
		}
		finally {
			Object[] os = {lookup};
			SBUtils.freeAndNil(os);
		}

		return result;
	}

	/**
	 * The flag is set before extraction because extraction resolves refs through retrieve helpers
	 * that call loadPKICache again.
	 */
	protected void loadPKICache() {
		if (!FCacheLoaded) {
			FCacheLoaded = true;
			extractAllCertificates(FCachedCertificates);
			extractAllCRLs(FCachedCRLs);
			extractAllOCSPResponses(FCachedOCSPResponses);
		}
	}

	/**
	 * Appends the TSP info objects of every timestamp in tsList to tstInfos; a generic list
	 * contributes every info of each timestamp, other lists one each, null infos are skipped, and
	 * a null list adds nothing.
	 */
	protected final void loadTimestampInfos(ArrayList tstInfos, TElXMLCustomTimestampList tsList) {
		int i = 0;
		int j = 0;

		if (tsList != null) {
			for (i = 0; i < tsList.getCount(); i++) {
				if (!(tsList instanceof TElXMLGenericTimestampList)) {
					TElClientTSPInfo tstInfo = tsList.getTimestamp(i).getTimestampInfo();
					if (tstInfo != null)
						tstInfos.add_2(tstInfo);
				}
				else {
					for (j = 0; j < ((TElXMLGenericTimestampList) (tsList)).getTimestamp_2(i).getTimestampInfoCount(); j++) {
						TElClientTSPInfo tstInfo = ((TElXMLGenericTimestampList) (tsList)).getTimestamp_2(i).getTimestampInfo(j);
						if (tstInfo != null)
							tstInfos.add_2(tstInfo);
					}
				}
			}
		}
	}

	/**
	 * Re-parses UnsignedSignatureProperties from its element and derives FXAdESForm from it. The
	 * form becomes extended when the signed properties use SigningCertificateV2, ProductionPlaceV2
	 * or SignerRoleV2, and extended form 15 falls to 14 when no V2 refs timestamps exist. Version
	 * 3 is then raised to 4 when any version 4 property is present.
	 */
	protected void reloadUnsignedSignatureProperties() {
		FQualifyingProperties.getUnsignedProperties().getUnsignedSignatureProperties()
			.loadFromXML(FQualifyingProperties.getUnsignedProperties().getUnsignedSignatureProperties()
				.getXMLElement());

		TElXMLSignedSignatureProperties SigProps = FQualifyingProperties.getSignedProperties()
			.getSignedSignatureProperties();
		TElXMLUnsignedSignatureProperties USigProps = FQualifyingProperties.getUnsignedProperties()
			.getUnsignedSignatureProperties();

		FXAdESForm = USigProps.getXAdESForm();
		if (!SigProps.isEmpty() && ((!SigProps.getSigningCertificateV2().isEmpty()) ||
			(!FProductionPlaceV2.isEmpty()) || (!FSignerRoleV2.isEmpty()) ) ) {
			FXAdESForm = SBXMLAdES.xAdESFormToExtendedForm(FXAdESForm);
			if (FXAdESForm == 15) {
				if ((FQualifyingProperties.getUnsignedProperties().getUnsignedSignatureProperties()
					.getSigAndRefsTimestampsV2().getCount() == 0) &&
					(FQualifyingProperties.getUnsignedProperties().getUnsignedSignatureProperties()
					.getRefsOnlyTimestampsV2().getCount() == 0) )
					FXAdESForm = 14;
			}
		}

		FXAdESVersion = FQualifyingProperties.getXAdESVersion();

		if (FXAdESVersion == 3) {
			// && binds tighter than ||, so each null check guards only its own count test, and any
			// one present list or non-empty V2 refs is enough.
			if ((USigProps.getTimeStampValidationDataList() != null) &&
				(USigProps.getTimeStampValidationDataList().getCount() > 0) ||
				(USigProps.getRefsOnlyTimestampsV2() != null) &&
				(USigProps.getRefsOnlyTimestampsV2().getCount() > 0) ||
				(USigProps.getSigAndRefsTimestampsV2() != null) &&
				(USigProps.getSigAndRefsTimestampsV2().getCount() > 0) ||
				(USigProps.getArchiveTimestampsV141() != null) &&
				(USigProps.getArchiveTimestampsV141().getCount() > 0) ||
				(!USigProps.getCompleteCertificateRefsV2().isEmpty()) ||
				(!USigProps.getAttributeCertificateRefsV2().isEmpty()))
				FXAdESVersion = 4;
		}
	}

	/**
	 * Validation without collecting: null containers mean only the caches and
	 * FLastCertificateValidity are updated.
	 */
	protected final TSBXAdESValidity validateCertificate(TElX509Certificate certificate) {
		TSBXAdESValidity result = TSBXAdESValidity.xsvInvalid;

		result = validateCertificateAndCollectRevocationInfo(certificate, null, null, null);

		return result;
	}

	public abstract int addArchiveTimestamp(TElCustomTSPClient ArgTSPClient, TElXMLCustomFormatter ArgFormatter);

	public abstract int addRefsOnlyTimestamp(TElCustomTSPClient ArgTSPClient, TElXMLCustomFormatter ArgFormatter);

	public abstract int addSigAndRefsTimestamp(TElCustomTSPClient ArgTSPClient, TElXMLCustomFormatter ArgFormatter);

	public abstract int addSignatureTimestamp(TElCustomTSPClient ArgTSPClient, TElXMLCustomFormatter ArgFormatter);

	public TElX509CertificateValidator getCertificateValidator()
	{
		return FCertificateValidator;
	}

	public final void setCertificateValidator(TElX509CertificateValidator Value)
	{
		FCertificateValidator = Value;
	}

	/**
	 * Validates Certificate at FValidationMoment (or the current time) with the cached and trusted
	 * PKI data. It records the validity in FLastCertificateValidity, maps it to a XAdES result,
	 * and adds every certificate, CRL and OCSP response the validator used to the given containers
	 * and to the caches without duplicates. A null certificate returns xsvInvalid at once.
	 */
	protected final TSBXAdESValidity validateCertificateAndCollectRevocationInfo(TElX509Certificate Certificate, TElCustomCertStorage Storage, TElCustomCRLStorage CRLStorage, ArrayList OCSPResponses) 
	{
		Date moment = null;
		TElX509CertificateValidator validator = null;
		int vReason;

		TSBXAdESValidity result = TSBXAdESValidity.xsvInvalid;
			
		TSBCertificateValidity validity = TSBCertificateValidity.cvOk;

		if (Certificate == null)
		{
			result = TSBXAdESValidity.xsvInvalid;
			FLastCertificateValidity = TSBCertificateValidity.cvChainUnvalidated;
			FLastCertificateValidityReason = 0;
			return result;
		}
		else
			result = TSBXAdESValidity.xsvIncomplete;
		validity = TSBCertificateValidity.cvChainUnvalidated;

		loadPKICache();
		validator = FCertificateValidator;
		try
		{
			// A validator is built only when none is assigned; only that one is configured and fed
			// the caller's containers, while an assigned validator receives just the caches and
			// trusted certificates below.
			if (FCertificateValidator == null)
			{
				validator = new TElX509CertificateValidator(null);
				validator.setCheckCRL(true);
				validator.setCheckOCSP(true);
				validator.setOfflineMode(FOfflineMode);
				// Ignoring chain errors turns off the mandatory revocation checks and validity
				// period checks, accepts invalid and self-signed certificates, and skips complete
				// chain validation for trusted ones.
				if (FIgnoreChainValidationErrors)
				{
					validator.setMandatoryCRLCheck(false);
					validator.setMandatoryOCSPCheck(false);
					validator.setMandatoryRevocationCheck(false);
					validator.setCheckValidityPeriodForTrusted(false);
					validator.setIgnoreCAKeyUsage(true);
					validator.setValidateInvalidCertificates(true);
					validator.setForceCompleteChainValidationForTrusted(false);
					validator.setImplicitlyTrustSelfSignedCertificates(true);
				}

				if ((Storage != null) && (Storage.getCount() > 0))
					validator.addKnownCertificates(Storage);
				if ((CRLStorage != null) && (CRLStorage.getCount() > 0))
					validator.addKnownCRLs(CRLStorage);

				if (OCSPResponses != null)
					for (int i = 0, stop_ = OCSPResponses.getCount() - 1; i <= stop_; i++)
						validator.addKnownOCSPResponses((TElOCSPResponse)OCSPResponses.getItem(i));

				// Missing CA certificates are requested through handleCACertificateNeeded, which
				// searches the cache and then raises OnCertificateNeeded.
				validator.setOnCACertificateNeeded(new TSBCACertificateNeededEvent(this, "handleCACertificateNeeded", new Class[]{TObject.class, TElX509Certificate.class}));
			}
			validator.addKnownCertificates(FCachedCertificates);
			validator.addKnownCRLs(FCachedCRLs);

			for (int i = 0, stop_2 = FCachedOCSPResponses.getCount() - 1; i <= stop_2; i++)
				validator.addKnownOCSPResponses((TElOCSPResponse)FCachedOCSPResponses.getItem(i));

			if (FTrustedCertificates != null)
				validator.addTrustedCertificates(FTrustedCertificates);

			doBeforeCertificateValidate(Certificate, validator);

			TElX509CertificateValidateResult vResult = null;
			try
			{
				// Result caching is turned off on the validator before each run.
				validator.setCacheValidationResults(false);
				if (SBDateUtils.dateTimeEquals(FValidationMoment, SBDateUtils.emptyDateTime()))
					moment = SBDateUtils.utcNow();
				else
					moment = FValidationMoment;
				vResult = new TElX509CertificateValidateResult();
				try
				{
					validator.validate(Certificate, null, FForceCompleteChainValidation, moment, vResult);    
					validity = vResult.Validity;
					vReason = vResult.Reason;
				}
				finally
				{
					Object[] resultHolder = {vResult};
					SBUtils.freeAndNil(resultHolder);
					vResult = (TElX509CertificateValidateResult)resultHolder[0];
				}
			}
			catch (Exception e)
			{
				// When the exception is swallowed (the handler allows it and errors are ignored),
				// validity stays cvChainUnvalidated with reason 0, so the result stays
				// xsvIncomplete, and the collecting below still runs.
				vReason = 0;
				if (SBBaseClasses.defaultExceptionHandler(e, getInternalObjectID()) || (!FIgnoreChainValidationErrors))
				{
					doAfterCertificateValidate(Certificate, validator, TSBCertificateValidity.cvInvalid, 1);
					FLastCertificateValidity = TSBCertificateValidity.cvInvalid;
					FLastCertificateValidityReason = 1;
					throw e;
				}
			}

			doAfterCertificateValidate(Certificate, validator, validity, vReason);
			FLastCertificateValidity = validity;
			FLastCertificateValidityReason = vReason;

			// Validity ordinal 0 maps to xsvValid and ordinal 2 to xsvInvalid; any other ordinal
			// keeps xsvIncomplete.
			switch (validity.fpcOrdinal())
			{
				case 0:
				{
					result = TSBXAdESValidity.xsvValid;
					break;
				}
				case 2:
				{
					result = TSBXAdESValidity.xsvInvalid;
					break;
				}
			}

			// Used certificates go into the caller's storage, when given, and into the cache, so
			// later validations and lookups can use them.
			for (int i = 0, stop_3 = validator.getUsedCertificates().getCount() - 1; i <= stop_3; i++)
			{
				if ((Storage != null) && (Storage.indexOf(validator.getUsedCertificates().getCertificate(i)) < 0))
					Storage.add(validator.getUsedCertificates().getCertificate(i), true);
				if (FCachedCertificates.indexOf(validator.getUsedCertificates().getCertificate(i)) < 0)
					FCachedCertificates.add(validator.getUsedCertificates().getCertificate(i), true);
			}

			// CRLs are added only when no sameCRL match exists, both in the caller's storage and
			// in the cache.
			for (int i = 0, stop_4 = validator.getUsedCRLs().getCount() - 1; i <= stop_4; i++)
			{
				if (CRLStorage != null)
				{
					boolean found = false;
					for (int j = 0, stop_5 = CRLStorage.getCount() - 1; j <= stop_5; j++)
					{
						if (CRLStorage.getCRL(j).sameCRL(validator.getUsedCRLs().getCRL(i), true))
						{
							found = true;
							break;
						}
					}
					if (!found)
						CRLStorage.add(validator.getUsedCRLs().getCRL(i));
				}

				boolean found_2 = false;
				for (int j = 0, stop_6 = FCachedCRLs.getCount() - 1; j <= stop_6; j++)
				{
					if (FCachedCRLs.getCRL(j).sameCRL(validator.getUsedCRLs().getCRL(i), true))
					{
						found_2 = true;
						break;
					}
				}
				if (!found_2)
					FCachedCRLs.add(validator.getUsedCRLs().getCRL(i));
			}

			// Responses are stored as new objects filled by assign; the caller's list and the
			// cache each own their copies and must free them.
			for (int i = 0, stop_7 = validator.getUsedOCSPResponses().getCount() - 1; i <= stop_7; i++)
			{
				if (OCSPResponses != null)
				{
					boolean found = false;
					for (int j = 0, stop_8 = OCSPResponses.getCount() - 1; j <= stop_8; j++)
					{
						
						if (((TElOCSPResponse)validator.getUsedOCSPResponses().getItem(i)).equalsTo((TElOCSPResponse)OCSPResponses.getItem(j)))
						{
							found = true;
							break;
						}
					}
					if (!found)
					{
						TElOCSPResponse r = new TElOCSPResponse();
						OCSPResponses.add_2(r);
						r.assign((TElOCSPResponse)validator.getUsedOCSPResponses().getItem(i));
					}
				}

				boolean found_2  = false;
				for (int j = 0, stop_9 = FCachedOCSPResponses.getCount() - 1; j <= stop_9; j++)
				{
					if ((((TElOCSPResponse)validator.getUsedOCSPResponses().getItem(i)).equalsTo((TElOCSPResponse)FCachedOCSPResponses.getItem(j))))
					{
						found_2 = true;
						break;
					}
				}
				if (!found_2)
				{
					TElOCSPResponse r = new TElOCSPResponse();
					FCachedOCSPResponses.add_2(r);
					r.assign((TElOCSPResponse)validator.getUsedOCSPResponses().getItem(i));
				}
			}
		}
		finally
		{
			// only a validator created here is released; an assigned one belongs to the caller
			if (FCertificateValidator == null)
			{
				Object[] validatorHolder = {validator};
				SBUtils.freeAndNil(validatorHolder);
				validator = (TElX509CertificateValidator)validatorHolder[0];
			}
		}
		return result;
	}

	/**
	 * Empty initializer called from the static block.
	 */
	public static void fpc_init_typed_consts_helper()
{
;
}

	// property getter
	public TElCustomCryptoProviderManager getCryptoProviderManager()
	{
		return FCryptoProviderManager;
	}

	public final void setCryptoProviderManager(TElCustomCryptoProviderManager Value)
	{
		FCryptoProviderManager = Value;
	}

	// property getter
	public boolean getForceCompleteChainValidation()
	{
		return FForceCompleteChainValidation;
	}

	// property setter
	public void setForceCompleteChainValidation(boolean Value)
	{
		FForceCompleteChainValidation = Value;
	}

	// property getter
	public int getGracePeriod()
	{
		return FGracePeriod;
	}

	// property setter
	public void setGracePeriod(int Value)
	{
		// Read by allowGracePeriod; zero disables the wait.
		FGracePeriod = Value;
	}

	// property getter
	public boolean getIgnoreChainValidationErrors()
	{
		return FIgnoreChainValidationErrors;
	}

	// property setter
	public void setIgnoreChainValidationErrors(boolean Value)
	{
		// Affects both the configuration of a validator built here and whether the add methods
		// continue after a failed validation.
		FIgnoreChainValidationErrors = Value;
	}

	// property getter
	public TSBCertificateValidity getLastCertificateValidity()
	{
		return FLastCertificateValidity;
	}

	// property getter
	public int getLastCertificateValidityReason()
	{
		return FLastCertificateValidityReason;
	}

	// property getter
	public boolean getOfflineMode()
	{
		return FOfflineMode;
	}

	// property setter
	public void setOfflineMode(boolean Value)
	{
		// Only a validator created inside this class uses this flag.
		FOfflineMode = Value;
	}

	// property getter
	public TSBXAdESAfterCertificateValidateEvent getOnAfterCertificateValidate() 
	{
		// Returns a new event object filled from the field by fpcDeepCopy, not the field itself.
		TSBXAdESAfterCertificateValidateEvent local =  new  TSBXAdESAfterCertificateValidateEvent();
		FOnAfterCertificateValidate.fpcDeepCopy(local);
		return local;
	}

	// property setter
	public void setOnAfterCertificateValidate(TSBXAdESAfterCertificateValidateEvent value) 
	{
		// The field keeps its own holder object; the value is written into it through fpcDeepCopy,
		// and the argument itself is not stored.
		value.fpcDeepCopy(this.FOnAfterCertificateValidate);
	}

	// property getter
	public TSBXAdESBeforeCertificateValidateEvent getOnBeforeCertificateValidate() 
	{
		TSBXAdESBeforeCertificateValidateEvent local =  new  TSBXAdESBeforeCertificateValidateEvent();
		FOnBeforeCertificateValidate.fpcDeepCopy(local);
		return local;
	}

	// property setter
	public void setOnBeforeCertificateValidate(TSBXAdESBeforeCertificateValidateEvent value) 
	{
		value.fpcDeepCopy(this.FOnBeforeCertificateValidate);
	}

	// property getter
	public TSBXAdESBeforeSaveUnsignedPropertyEvent getOnBeforeSaveUnsignedProperty() 
	{
		TSBXAdESBeforeSaveUnsignedPropertyEvent local =  new  TSBXAdESBeforeSaveUnsignedPropertyEvent();
		FOnBeforeSaveUnsignedProperty.fpcDeepCopy(local);
		return local;
	}

	// property setter
	public void setOnBeforeSaveUnsignedProperty(TSBXAdESBeforeSaveUnsignedPropertyEvent value) 
	{
		value.fpcDeepCopy(this.FOnBeforeSaveUnsignedProperty);
	}

	// property getter
	public TSBXAdESCertificateNeededEvent getOnCertificateNeeded() 
	{
		TSBXAdESCertificateNeededEvent local =  new  TSBXAdESCertificateNeededEvent();
		FOnCertificateNeeded.fpcDeepCopy(local);
		return local;
	}

	// property setter
	public void setOnCertificateNeeded(TSBXAdESCertificateNeededEvent value) 
	{
		value.fpcDeepCopy(this.FOnCertificateNeeded);
	}

	// property getter
	public TSBXAdESStoreCRLEvent getOnStoreCRL() 
	{
		TSBXAdESStoreCRLEvent local =  new  TSBXAdESStoreCRLEvent();
		FOnStoreCRL.fpcDeepCopy(local);
		return local;
	}

	// property setter
	public void setOnStoreCRL(TSBXAdESStoreCRLEvent value) 
	{
		value.fpcDeepCopy(this.FOnStoreCRL);
	}

	// property getter
	public TSBXAdESStoreCertificateEvent getOnStoreCertificate() 
	{
		TSBXAdESStoreCertificateEvent local =  new  TSBXAdESStoreCertificateEvent();
		FOnStoreCertificate.fpcDeepCopy(local);
		return local;
	}

	// property setter
	public void setOnStoreCertificate(TSBXAdESStoreCertificateEvent value) 
	{
		value.fpcDeepCopy(this.FOnStoreCertificate);
	}

	// property getter
	public TSBXAdESStoreOCSPResponseEvent getOnStoreOCSPResponse() 
	{
		TSBXAdESStoreOCSPResponseEvent local =  new  TSBXAdESStoreOCSPResponseEvent();
		FOnStoreOCSPResponse.fpcDeepCopy(local);
		return local;
	}

	// property setter
	public void setOnStoreOCSPResponse(TSBXAdESStoreOCSPResponseEvent value) 
	{
		value.fpcDeepCopy(this.FOnStoreOCSPResponse);
	}

	// property getter
	public short getTimestampCanonicalizationMethod()
	{
		return FTimestampCanonicalizationMethod;
	}

	// property setter
	public void setTimestampCanonicalizationMethod(short Value)
	{
		// Used by the version 2, 3 and 4 timestamp paths of addUnsignedPropertiesTimestamp.
		FTimestampCanonicalizationMethod = Value;
	}

	// property getter
	public TElCustomCertStorage getTrustedCertificates()
	{
		return FTrustedCertificates;
	}

	public final void setTrustedCertificates(TElCustomCertStorage Value)
	{
		// The storage is kept by reference and added as trusted to each validation.
		FTrustedCertificates = Value;
	}

	// property getter
	public Date getValidationMoment()
	{
		return FValidationMoment;
	}

	// property setter
	public void setValidationMoment(Date Value)
	{
		// Setting the empty date restores validation at the current UTC time.
		FValidationMoment = Value;
	}

	// property getter
	public int getXAdESOptions()
	{
		return FXAdESOptions;
	}

	// property setter
	public void setXAdESOptions(int Value)
	{
		// Bit 0x01 is read when non-extended certificate refs are built.
		FXAdESOptions = Value;
	}

}
