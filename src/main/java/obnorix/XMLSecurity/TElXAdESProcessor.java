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

public abstract class TElXAdESProcessor extends TSBBaseObject
{
    protected TElCustomCryptoProviderManager FCryptoProviderManager;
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
    protected TElCustomCertStorage FTrustedCertificates = null;
    protected TElX509Certificate FCachedSignerCertificate = null;
    protected TElMemoryCertStorage FCachedCertificates = new TElMemoryCertStorage(null);
    protected TElMemoryCRLStorage FCachedCRLs = new TElMemoryCRLStorage();
    protected ArrayList FCachedOCSPResponses = new ArrayList();
    protected boolean FCacheLoaded = false;
    protected Date FValidationMoment = SBDateUtils.emptyDateTime();
    protected boolean FForceCompleteChainValidation = true;
    protected boolean FIgnoreChainValidationErrors = false;
    protected boolean FOfflineMode = false;
    protected int FGracePeriod = 0;
    protected short FTimestampCanonicalizationMethod = 1;
    protected int FIncluded = 0;
    protected int FXAdESOptions = 0;
    protected Date FSigningTime = SBDateUtils.emptyDateTime();
    protected short FXAdESVersion = 1;
    protected short FXAdESForm = 1;
    protected TElX509CertificateValidator FCertificateValidator = null;
    protected TElXMLSignaturePolicyId FPolicyId = null;
    protected TElXMLSignatureProductionPlace FProductionPlace = null;
    protected TElXMLSignatureProductionPlaceV2 FProductionPlaceV2 = null;
    protected TElXMLSignerRole FSignerRole = null;
    protected TElXMLSignerRoleV2 FSignerRoleV2 = null;
    protected TElCustomCertStorage FSigningCertificates = null;
    protected boolean FOwnSigningCertificates = false;
    protected TElXMLQualifyingProperties FQualifyingProperties = null;
    protected boolean FOwnQualifyingProperties = false;
    protected TElXMLQualifyingPropertiesReferenceList FQualifyingPropertiesReferences = null;
    protected TElXMLDOMElement FSignedInfoElement = null;
    protected TElXMLDOMElement FSignatureValueElement = null;
    protected TElXMLKeyInfo FKeyInfo = null;
    protected TElXMLReferenceList FReferences = null;
    protected Object FObjects = null;
    protected TSBCertificateValidity FLastCertificateValidity = TSBCertificateValidity.cvChainUnvalidated;
    protected int FLastCertificateValidityReason = 0;

    static
    {
        fpc_init_typed_consts_helper();
    }

    /**
     * Builds the ordered node set a timestamp covers. Bits of AIncluded pick groups: 1 signature
     * timestamps and SignatureValue, 2 reference properties, 0x40 the V2 reference properties, 4
     * counter signatures, timestamps and validation values, 0x20 the extra data for XAdES version
     * 4. When all of 1, 2 and 4 are set, SignedInfo, KeyInfo and Object elements are added as
     * well.
     */
    protected final TElXMLNodeSet getUnsignedObjectsForTimestamping(TElXMLUnsignedSignatureProperties AProps, TElXMLGenericTimestamp ATimestamp, int AIncluded)
    {
        TElXMLNodeSet result = null;
        ArrayList FObjectList = null;
        int i;
        int FBoundaryIndex = 0;
        TElXMLDOMNode FBoundaryElement = null;
        
        FBoundaryElement = null;
        // With no boundary timestamp, every candidate passes the "relative index below boundary"
        // test; otherwise only elements placed before that timestamp are collected, so a timestamp
        // never covers itself or later siblings.
        FBoundaryIndex = Integer.MAX_VALUE;
        if (ATimestamp != null && ATimestamp.getXMLElement() != null)
        {
            FBoundaryElement = ATimestamp.getXMLElement();
            FBoundaryIndex = FBoundaryElement.getRelativeIndex();
        }
        
        FObjectList = new ArrayList();
        // Signature timestamps are gathered only when bit 1 is set together with at least one
        // other bit; AIncluded == 1 alone skips them, so only SignatureValue is added later.
        if ((AIncluded & 1) > 0 && AIncluded > 1)
        {
            for (i = 0; i < AProps.getSignatureTimestamps().getCount(); i++)
            {
                FBoundaryElement = AProps.getSignatureTimestamps().getTimestamp(i).getXMLElement();
                if (FBoundaryElement != null && FBoundaryElement.getRelativeIndex() < FBoundaryIndex)
                    FObjectList.add_2(FBoundaryElement);
            }
        }
        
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
        
        // Collected elements are sorted by relative index so the set follows document order,
        // whatever order the groups were visited in.
        Collections.sort(FObjectList, new TXMLElementSortByRelativeIndex());
        
        result = new TElXMLNodeSet(false);
        for (i = 0; i < FObjectList.getCount() ; i++)
            result.add((TElXMLDOMElement) FObjectList.getItem(i));
        
        // The list is freed through a one-element array because freeAndNil takes an Object[] and
        // clears the slot; the local then reads back the cleared value.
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
            // Inserting at 0 puts SignedInfo ahead of the sorted unsigned properties; the
            // following inserts at 1 and 2 keep SignedInfo, SignatureValue, KeyInfo in that order.
            result.insert(0, FSignedInfoElement);
            if (FXAdESVersion != 1)
            {   
                result.insert(1, FSignatureValueElement);
                if (FKeyInfo != null && FKeyInfo.getXMLElement() != null)
                    result.insert(2, FKeyInfo.getXMLElement());
                // FObjects is cast with instanceof, which yields null for any other type, and the
                // loop reads getCount on the result, so FObjects must hold a TElXMLObjectList
                // whenever this branch runs.
                TElXMLObjectList FObjectsList = FObjects instanceof TElXMLObjectList ? (TElXMLObjectList) FObjects : null;
                boolean FDataObjectFound = false;
                for (i = 0; i < FObjectsList.getCount(); i++)
                {
                    // do not timestamp the QualifyingProperties object
                    if (FObjectsList.getObject(i).getXMLElement() == FQualifyingProperties.getXMLElement().getParentNode())
                        continue;

                    // For XAdES version 4 with bit 0x20 set every remaining Object is included;
                    // otherwise Objects already referenced by the signature are left out.
                    if (FXAdESVersion != 4 || (AIncluded & 0x20) <= 0)
                    {
                        // skip objects that are already referenced by the signature
                        FDataObjectFound = false;
                        // FBoundaryIndex is reused as the reference loop counter; the boundary
                        // test is finished by this point, so overwriting it is harmless.
                        for (FBoundaryIndex = 0; FBoundaryIndex < FReferences.getCount(); FBoundaryIndex++)
                        {
                            String FObjectId = FObjectsList.getObject(i).getID();
                            // A reference matches an Object either through its resolved URI node
                            // or through a URI equal to "#" plus a non-empty object ID; an Object
                            // with a null or empty ID can match only by node.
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
                // For version 1, each insert at 1 pushes the earlier one right, giving SignedInfo,
                // SignedSignatureProperties, SignedDataObjectProperties, SignatureValue, then the
                // sorted unsigned properties.
                result.insert(1, FSignatureValueElement);
                if (FQualifyingProperties.getSignedProperties().getSignedDataObjectProperties().getXMLElement() != null)
                    result.insert(1, FQualifyingProperties.getSignedProperties().getSignedDataObjectProperties().getXMLElement());
                if (FQualifyingProperties.getSignedProperties().getSignedSignatureProperties().getXMLElement() != null)
                    result.insert(1, FQualifyingProperties.getSignedProperties().getSignedSignatureProperties().getXMLElement());
            }
        }
        return result;
    }

    protected final void allowGracePeriod()
    {
        // FGracePeriod is in seconds; for example 5 sleeps 5000 ms. Zero returns at once without
        // sleeping.
        if (FGracePeriod != 0)
            SBThreading.sleep((int)FGracePeriod * 1000);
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
        // A null or empty storage makes the call do nothing, with no error and no change to the
        // properties.
        if (ACertStorage != null && ACertStorage.getCount() != 0)
        {
            // Forms 8 and 16 always reject this property, before any timestamp check.
            if (FXAdESForm == 8 || FXAdESForm == 16)
                throw new EElXMLAdESError(726291, "Failed to add unsigned signature property from a lower XAdES form to existent signature with a higher XAdES form.");
            // Reject when timestamps of a higher form are already present
            if (SBXMLAdES.xAdESFormGreaterThan(FXAdESForm, (short)5))
            {
                if (FQualifyingProperties.getUnsignedProperties().getUnsignedSignatureProperties().getSigAndRefsTimestamps().getCount() > 0 ||
                    FQualifyingProperties.getUnsignedProperties().getUnsignedSignatureProperties().getSigAndRefsTimestampsV2().getCount() > 0 ||
                    FQualifyingProperties.getUnsignedProperties().getUnsignedSignatureProperties().getRefsOnlyTimestamps().getCount() > 0 ||
                    FQualifyingProperties.getUnsignedProperties().getUnsignedSignatureProperties().getRefsOnlyTimestampsV2().getCount() > 0)
                        throw new EElXMLAdESError(726291, "Failed to add unsigned signature property from a lower XAdES form to existent signature with a higher XAdES form.");
            }
            // Must run before the property getters below, which read through
            // getUnsignedProperties().getUnsignedSignatureProperties().
            ensureUnsignedSignatureProperties(AFormatter);

            TElXMLCompleteCertificateRefs FProp = null;
            TElXMLCertIDListV2 FProp2 = null;

            // Exactly one of FProp and FProp2 is non-null, chosen by whether the form is extended;
            // the same test is repeated below and must stay in step with this one.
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
            for (int i = 0; i < ACertStorage.getCount(); i++)
            {
                String[] FUriRef = new String[] { "" };
                // doStoreCertificate can return a URI for each certificate, which becomes that
                // certificate's reference URI; an empty string leaves the URI empty.
                doStoreCertificate(ACertStorage.getCertificate(i), FUriRef);
                FUriBase = FUriRef[0];
                if (!SBXMLAdES.isExtendedXAdESForm(FXAdESForm))
                {
                    // Bit 1 of FXAdESOptions is passed as a flag to addCertificate.
                    int FIndex = FProp.getCertRefs().addCertificate(ACertStorage.getCertificate(i), ACertRefType, (FXAdESOptions & 1) == 1, FXAdESVersion);
                    FProp.getCertRefs().getCertID(FIndex).setURI(FUriBase);
                }
                else
                    FProp2.getCertID(FProp2.addCertificate(ACertStorage.getCertificate(i), ACertRefType, FXAdESVersion)).setURI(FUriBase);
            }
            // releaseString takes a String[] so it can clear the caller's slot; the result is
            // copied back into FUriBase.
            String[] FUriRelease = new String[] { FUriBase };
            SBUtils.releaseString(FUriRelease);
            FUriBase = FUriRelease[0];

            // The new property is inserted before the first property that is not one of
            // CounterSignature, SignaturePolicyStore, TimeStampValidationData, SignatureTimeStamp,
            // CompleteCertificateRefs, CompleteCertificateRefsV2 or CompleteRevocationRefs.
            TElXMLDOMElement FNext = null;

            TElXMLDOMNode FChild = null;
            if (FQualifyingProperties.getUnsignedProperties().getUnsignedSignatureProperties().getXMLElement() != null)
            {
                FChild = FQualifyingProperties.getUnsignedProperties().getUnsignedSignatureProperties().getXMLElement().getFirstChild();
                while (FChild != null)
                {
                    // Only element nodes (node type 1) can be the insertion point; text and
                    // comment nodes are skipped. The first element whose local name is not in the
                    // listed set becomes FNext.
                    if (FChild.getNodeType() == 1 && !(system.fpc_unicodestr_compare_equal(FChild.getLocalName(), "CounterSignature") == 0 || system.fpc_unicodestr_compare_equal(FChild.getLocalName(), "SignaturePolicyStore") == 0 || system.fpc_unicodestr_compare_equal(FChild.getLocalName(), "TimeStampValidationData") == 0 || system.fpc_unicodestr_compare_equal(FChild.getLocalName(), "SignatureTimeStamp") == 0 || system.fpc_unicodestr_compare_equal(FChild.getLocalName(), "CompleteCertificateRefs") == 0 || system.fpc_unicodestr_compare_equal(FChild.getLocalName(), "CompleteCertificateRefsV2") == 0 || system.fpc_unicodestr_compare_equal(FChild.getLocalName(), "CompleteRevocationRefs") == 0))
                    {
                        FNext = (TElXMLDOMElement) FChild;
                        break;
                    }
                    FChild = FChild.getNextSibling();
                }
            }

            if (!SBXMLAdES.isExtendedXAdESForm(FXAdESForm))
            {
                // An element that is already present is replaced in place; a new one goes before
                // FNext, or at the end when no such sibling exists, so it sits after the reference
                // and timestamp properties listed.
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
            // Reloaded after the DOM change so the in-memory properties match the rewritten XML.
            reloadUnsignedSignatureProperties();
        }
    }

    /**
     * Uses certificate reference type 1 and no formatter.
     */
    public final void addCompleteCertificateRefs(TElCustomCertStorage ACertStorage)
    {
        addCompleteCertificateRefs(ACertStorage, (short)1, null);
    }

}
