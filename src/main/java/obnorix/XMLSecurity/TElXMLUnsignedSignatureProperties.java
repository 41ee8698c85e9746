/*
 * Models the unsigned signature properties element of a XAdES signature: an Id, a form number,
 * counter-signatures, several timestamp lists, and certificate and revocation references and
 * values. The constructors pick the timestamp list classes from the version. Getters create the
 * reference and value objects lazily and reject versions that may not have them. loadFromXML fills
 * the parts from child elements and derives the form from which parts hold data; saveToXML writes
 * them in a fixed order, stopping at the tier the form allows, and isEmpty checks only the parts
 * that form covers.
 */
package obnorix.XMLSecurity;

import org.freepascal.rtl.FpcBaseProcVarType;
import org.freepascal.rtl.TMethod;
import org.freepascal.rtl.system;

import obnorix.Base.SBStrUtils;
import obnorix.Base.SBUtils;
import obnorix.XML.EElXMLAdESError;
import obnorix.XML.SBXMLDefs;
import obnorix.XML.TElXMLCustomFormatter;
import obnorix.XML.TElXMLDOMDocument;
import obnorix.XML.TElXMLDOMElement;
import obnorix.XML.TElXMLDOMNode;

/**
 * UnsignedSignatureProperties element.
 */
public class TElXMLUnsignedSignatureProperties extends TElXMLAdESElement {
    /**
     * These ten reference and value fields stay null until their getter, loadFromXML or a setter
     * fills them; clear and Destroy free them and set them back to null, so the next getter call
     * builds a fresh, empty object.
     */
    protected TElXMLCertificateValues FAttrAuthoritiesCertValues;
    protected TElXMLCompleteCertificateRefs FAttributeCertificateRefs;
    /**
     * Both V2 certificate ID lists are built with version 4 by their getters, whatever FVersion
     * is.
     */
    protected TElXMLCertIDListV2 FAttributeCertificateRefsV2;
    protected TElXMLCompleteRevocationRefs FAttributeRevocationRefs;
    protected TElXMLRevocationValues FAttributeRevocationValues;
    protected TElXMLCertificateValues FCertificateValues;
    protected TElXMLCompleteCertificateRefs FCompleteCertificateRefs;
    protected TElXMLCertIDListV2 FCompleteCertificateRefsV2;
    protected TElXMLCompleteRevocationRefs FCompleteRevocationRefs;
    protected TElXMLRevocationValues FRevocationValues;
    /**
     * Written only through setXAdESForm, which checks the value against FVersion. The constructors
     * and clear set 8, loadFromXML recomputes it, and saveToXML and isEmpty use it to decide how
     * many tiers of child elements they write or inspect.
     */
    protected short FXAdESForm;
    
    /// <summary>
    /// Holds the ID of the UnsignedSignatureProperties element.
    /// </summary>
    protected String FID;
    
    /// <summary>
    /// Holds the collection of CounterSignature elements within this XAdES element.
    /// </summary>
    protected TElXMLCounterSignatureList FCounterSignatures;
    
    /// <summary>
    /// Holds the collection of SignatureTimeStamp elements within this XAdES element.
    /// </summary>
    protected TElXMLCustomTimestampList FSignatureTimestamps;
    
    /// <summary>
    /// Holds the collection of SigAndRefsTimeStamp elements within this XAdES element.
    /// </summary>
    protected TElXMLCustomTimestampList FSigAndRefsTimestamps;
    
    /// <summary>
    /// Holds the collection of RefsOnlyTimeStamp elements within this XAdES element.
    /// </summary>
    protected TElXMLCustomTimestampList FRefsOnlyTimestamps;
    
    /// <summary>
    /// Holds the collection of ArchiveTimeStamp elements within this XAdES element.
    /// </summary>
    protected TElXMLCustomTimestampList FArchiveTimestamps;
    
    /// <summary>
    /// Holds the collection of v1.4.1 ArchiveTimeStamp elements within this XAdES element.
    /// </summary>
    protected TElXMLCustomTimestampList FArchiveTimestampsV141;
    
    /// <summary>
    /// Holds the list of TimeStampValidationData.
    /// </summary>
    protected TElXMLTimeStampValidationDataList FTimeStampValidationDataList;
    
    /// <summary>
    /// Holds the collection of SigAndRefsTimeStampV2 elements within this XAdES element.
    /// </summary>
    protected TElXMLCustomTimestampList FSigAndRefsTimestampsV2;
    
    /// <summary>
    /// Holds the collection of RefsOnlyTimeStampV2 elements within this XAdES element.
    /// </summary>
    protected TElXMLCustomTimestampList FRefsOnlyTimestampsV2;
    
    @Override
    public void assign(TElXMLAdESElement value) {
        throw new EElXMLAdESError("Not implemented");
    }
    
    @Override
    public void clear() {
        // The base state is reset first, then this class's own parts.
        super.clear();
        FID = SBXMLDefs.EmptyXMLString;
        // The counter-signature list is emptied, not freed: it is made once in the constructor,
        // and isEmpty, loadFromXML and saveToXML use it without a null check.
        FCounterSignatures.clear();
        // freeAndNil takes a one-slot array so it can write null into slot 0; copying the slot
        // back stores that null in the field, and a later getter call then creates a new object.
        // The same three-step pattern repeats for each lazily created field below.
        Object[] attrAuthoritiesCertValuesRef = {FAttrAuthoritiesCertValues};
        SBUtils.freeAndNil(attrAuthoritiesCertValuesRef);
        FAttrAuthoritiesCertValues = (TElXMLCertificateValues) attrAuthoritiesCertValuesRef[0];
        Object[] attributeCertificateRefsRef = {FAttributeCertificateRefs};
        SBUtils.freeAndNil(attributeCertificateRefsRef);
        FAttributeCertificateRefs = (TElXMLCompleteCertificateRefs) attributeCertificateRefsRef[0];
        Object[] attributeCertificateRefsV2Ref = {FAttributeCertificateRefsV2};
        SBUtils.freeAndNil(attributeCertificateRefsV2Ref);
        FAttributeCertificateRefsV2 = (TElXMLCertIDListV2) attributeCertificateRefsV2Ref[0];
        Object[] attributeRevocationRefsRef = {FAttributeRevocationRefs};
        SBUtils.freeAndNil(attributeRevocationRefsRef);
        FAttributeRevocationRefs = (TElXMLCompleteRevocationRefs) attributeRevocationRefsRef[0];
        Object[] attributeRevocationValuesRef = {FAttributeRevocationValues};
        SBUtils.freeAndNil(attributeRevocationValuesRef);
        FAttributeRevocationValues = (TElXMLRevocationValues) attributeRevocationValuesRef[0];
        Object[] completeCertificateRefsRef = {FCompleteCertificateRefs};
        SBUtils.freeAndNil(completeCertificateRefsRef);
        FCompleteCertificateRefs = (TElXMLCompleteCertificateRefs) completeCertificateRefsRef[0];
        Object[] completeCertificateRefsV2Ref = {FCompleteCertificateRefsV2};
        SBUtils.freeAndNil(completeCertificateRefsV2Ref);
        FCompleteCertificateRefsV2 = (TElXMLCertIDListV2) completeCertificateRefsV2Ref[0];
        Object[] completeRevocationRefsRef = {FCompleteRevocationRefs};
        SBUtils.freeAndNil(completeRevocationRefsRef);
        FCompleteRevocationRefs = (TElXMLCompleteRevocationRefs) completeRevocationRefsRef[0];
        Object[] certificateValuesRef = {FCertificateValues};
        SBUtils.freeAndNil(certificateValuesRef);
        FCertificateValues = (TElXMLCertificateValues) certificateValuesRef[0];
        Object[] revocationValuesRef = {FRevocationValues};
        SBUtils.freeAndNil(revocationValuesRef);
        FRevocationValues = (TElXMLRevocationValues) revocationValuesRef[0];
        // The timestamp lists are emptied rather than freed, because no getter recreates them. The
        // null checks are needed because versions other than 3 and 4 never create the V2, v1.4.1
        // archive and validation data lists, and versions outside 1 to 4 create none of them.
        if (FSignatureTimestamps != null) {
            FSignatureTimestamps.clear();
        }
        if (FSigAndRefsTimestamps != null) {
            FSigAndRefsTimestamps.clear();
        }
        if (FSigAndRefsTimestampsV2 != null) {
            FSigAndRefsTimestampsV2.clear();
        }
        if (FRefsOnlyTimestamps != null) {
            FRefsOnlyTimestamps.clear();
        }
        if (FRefsOnlyTimestampsV2 != null) {
            FRefsOnlyTimestampsV2.clear();
        }
        if (FArchiveTimestamps != null) {
            FArchiveTimestamps.clear();
        }
        if (FArchiveTimestampsV141 != null) {
            FArchiveTimestampsV141.clear();
        }
        if (FTimeStampValidationDataList != null) {
            FTimeStampValidationDataList.clear();
        }
        // Returns the form to 8, the same starting value the constructors use.
        this.setXAdESForm((short) 8);
    }
    
    public TElXMLUnsignedSignatureProperties(short Version) {
        // The local name is fixed and Bypass is false; the other two constructors run the same
        // body with caller-chosen values.
        super(Version, "UnsignedSignatureProperties", false);
        FID = SBXMLDefs.EmptyXMLString;
        FCounterSignatures = new TElXMLCounterSignatureList();
        // FVersion is read after the base constructor has run. Version 1 gets TElXMLTimestampList,
        // version 2 gets the v1_2_2 lists, and versions 3 and 4 get generic lists plus the extra
        // v1.4.1 archive, V2 and validation data lists. Any other version, such as 0 or 5, creates
        // no timestamp list, so every timestamp getter then returns null.
        if (FVersion >= 1) {
            if (FVersion == 1) {
                FSignatureTimestamps = new TElXMLTimestampList();
                FSigAndRefsTimestamps = new TElXMLTimestampList();
                FRefsOnlyTimestamps = new TElXMLTimestampList();
                FArchiveTimestamps = new TElXMLTimestampList();
            } else if (FVersion == 2) {
                FSignatureTimestamps = new TElXMLTimestampList_v1_2_2();
                FSigAndRefsTimestamps = new TElXMLTimestampList_v1_2_2();
                FRefsOnlyTimestamps = new TElXMLTimestampList_v1_2_2();
                FArchiveTimestamps = new TElXMLTimestampList_v1_2_2();
            } else if (FVersion == 3 || FVersion == 4) {
                FSignatureTimestamps = new TElXMLGenericTimestampList();
                FSigAndRefsTimestamps = new TElXMLGenericTimestampList();
                FRefsOnlyTimestamps = new TElXMLGenericTimestampList();
                FArchiveTimestamps = new TElXMLGenericTimestampList();
                FArchiveTimestampsV141 = new TElXMLGenericTimestampList();
                FTimeStampValidationDataList = new TElXMLTimeStampValidationDataList();
                FSigAndRefsTimestampsV2 = new TElXMLGenericTimestampList();
                FRefsOnlyTimestampsV2 = new TElXMLGenericTimestampList();
            }
        }
        // Every new element starts at form 8, which makes saveToXML write every tier that holds
        // data until loadFromXML or setXAdESForm changes it.
        this.setXAdESForm((short) 8);
    }
    
    public TElXMLUnsignedSignatureProperties(short Version, String LocalName) {
        // Same setup as the one-argument constructor, with a caller-chosen local name and Bypass
        // false.
        super(Version, LocalName, false);
        FID = SBXMLDefs.EmptyXMLString;
        FCounterSignatures = new TElXMLCounterSignatureList();
        if (FVersion >= 1) {
            if (FVersion == 1) {
                FSignatureTimestamps = new TElXMLTimestampList();
                FSigAndRefsTimestamps = new TElXMLTimestampList();
                FRefsOnlyTimestamps = new TElXMLTimestampList();
                FArchiveTimestamps = new TElXMLTimestampList();
            } else if (FVersion == 2) {
                FSignatureTimestamps = new TElXMLTimestampList_v1_2_2();
                FSigAndRefsTimestamps = new TElXMLTimestampList_v1_2_2();
                FRefsOnlyTimestamps = new TElXMLTimestampList_v1_2_2();
                FArchiveTimestamps = new TElXMLTimestampList_v1_2_2();
            } else if (FVersion == 3 || FVersion == 4) {
                FSignatureTimestamps = new TElXMLGenericTimestampList();
                FSigAndRefsTimestamps = new TElXMLGenericTimestampList();
                FRefsOnlyTimestamps = new TElXMLGenericTimestampList();
                FArchiveTimestamps = new TElXMLGenericTimestampList();
                FArchiveTimestampsV141 = new TElXMLGenericTimestampList();
                FTimeStampValidationDataList = new TElXMLTimeStampValidationDataList();
                FSigAndRefsTimestampsV2 = new TElXMLGenericTimestampList();
                FRefsOnlyTimestampsV2 = new TElXMLGenericTimestampList();
            }
        }
        this.setXAdESForm((short) 8);
    }
    
    public TElXMLUnsignedSignatureProperties(short Version, String LocalName, boolean Bypass) {
        // Same setup again, with the local name and the Bypass flag both passed on to the base.
        super(Version, LocalName, Bypass);
        FID = SBXMLDefs.EmptyXMLString;
        FCounterSignatures = new TElXMLCounterSignatureList();
        if (FVersion >= 1) {
            if (FVersion == 1) {
                FSignatureTimestamps = new TElXMLTimestampList();
                FSigAndRefsTimestamps = new TElXMLTimestampList();
                FRefsOnlyTimestamps = new TElXMLTimestampList();
                FArchiveTimestamps = new TElXMLTimestampList();
            } else if (FVersion == 2) {
                FSignatureTimestamps = new TElXMLTimestampList_v1_2_2();
                FSigAndRefsTimestamps = new TElXMLTimestampList_v1_2_2();
                FRefsOnlyTimestamps = new TElXMLTimestampList_v1_2_2();
                FArchiveTimestamps = new TElXMLTimestampList_v1_2_2();
            } else if (FVersion == 3 || FVersion == 4) {
                FSignatureTimestamps = new TElXMLGenericTimestampList();
                FSigAndRefsTimestamps = new TElXMLGenericTimestampList();
                FRefsOnlyTimestamps = new TElXMLGenericTimestampList();
                FArchiveTimestamps = new TElXMLGenericTimestampList();
                FArchiveTimestampsV141 = new TElXMLGenericTimestampList();
                FTimeStampValidationDataList = new TElXMLTimeStampValidationDataList();
                FSigAndRefsTimestampsV2 = new TElXMLGenericTimestampList();
                FRefsOnlyTimestampsV2 = new TElXMLGenericTimestampList();
            }
        }
        this.setXAdESForm((short) 8);
    }
    
    /**
     * Sets no field: the counter-signature list stays null and the form stays 0, so an instance
     * made this way lacks the state that clear, isEmpty, loadFromXML and saveToXML use.
     */
    public TElXMLUnsignedSignatureProperties() {
    }
    
    @Override
    protected TElXMLAdESElement createInstance(short Version) {
        // Builds the new instance with the one-argument constructor, so its local name is always
        // UnsignedSignatureProperties and Bypass is false, whatever the original used.
        return new TElXMLUnsignedSignatureProperties(Version);
    }
    
    @Override
    public void Destroy() {
        // Unlike clear, this frees every owned object, including the counter-signature list and
        // all timestamp lists, each through the same one-slot array pattern so the fields end up
        // null.
        Object[] counterSignaturesRef = {FCounterSignatures};
        SBUtils.freeAndNil(counterSignaturesRef);
        FCounterSignatures = (TElXMLCounterSignatureList) counterSignaturesRef[0];
        Object[] attrAuthoritiesCertValuesRef = {FAttrAuthoritiesCertValues};
        SBUtils.freeAndNil(attrAuthoritiesCertValuesRef);
        FAttrAuthoritiesCertValues = (TElXMLCertificateValues) attrAuthoritiesCertValuesRef[0];
        Object[] attributeCertificateRefsRef = {FAttributeCertificateRefs};
        SBUtils.freeAndNil(attributeCertificateRefsRef);
        FAttributeCertificateRefs = (TElXMLCompleteCertificateRefs) attributeCertificateRefsRef[0];
        Object[] attributeCertificateRefsV2Ref = {FAttributeCertificateRefsV2};
        SBUtils.freeAndNil(attributeCertificateRefsV2Ref);
        FAttributeCertificateRefsV2 = (TElXMLCertIDListV2) attributeCertificateRefsV2Ref[0];
        Object[] attributeRevocationRefsRef = {FAttributeRevocationRefs};
        SBUtils.freeAndNil(attributeRevocationRefsRef);
        FAttributeRevocationRefs = (TElXMLCompleteRevocationRefs) attributeRevocationRefsRef[0];
        Object[] attributeRevocationValuesRef = {FAttributeRevocationValues};
        SBUtils.freeAndNil(attributeRevocationValuesRef);
        FAttributeRevocationValues = (TElXMLRevocationValues) attributeRevocationValuesRef[0];
        Object[] completeCertificateRefsRef = {FCompleteCertificateRefs};
        SBUtils.freeAndNil(completeCertificateRefsRef);
        FCompleteCertificateRefs = (TElXMLCompleteCertificateRefs) completeCertificateRefsRef[0];
        Object[] completeCertificateRefsV2Ref = {FCompleteCertificateRefsV2};
        SBUtils.freeAndNil(completeCertificateRefsV2Ref);
        FCompleteCertificateRefsV2 = (TElXMLCertIDListV2) completeCertificateRefsV2Ref[0];
        Object[] completeRevocationRefsRef = {FCompleteRevocationRefs};
        SBUtils.freeAndNil(completeRevocationRefsRef);
        FCompleteRevocationRefs = (TElXMLCompleteRevocationRefs) completeRevocationRefsRef[0];
        Object[] certificateValuesRef = {FCertificateValues};
        SBUtils.freeAndNil(certificateValuesRef);
        FCertificateValues = (TElXMLCertificateValues) certificateValuesRef[0];
        Object[] revocationValuesRef = {FRevocationValues};
        SBUtils.freeAndNil(revocationValuesRef);
        FRevocationValues = (TElXMLRevocationValues) revocationValuesRef[0];
        Object[] signatureTimestampsRef = {FSignatureTimestamps};
        SBUtils.freeAndNil(signatureTimestampsRef);
        FSignatureTimestamps = (TElXMLCustomTimestampList) signatureTimestampsRef[0];
        Object[] sigAndRefsTimestampsRef = {FSigAndRefsTimestamps};
        SBUtils.freeAndNil(sigAndRefsTimestampsRef);
        FSigAndRefsTimestamps = (TElXMLCustomTimestampList) sigAndRefsTimestampsRef[0];
        Object[] sigAndRefsTimestampsV2Ref = {FSigAndRefsTimestampsV2};
        SBUtils.freeAndNil(sigAndRefsTimestampsV2Ref);
        FSigAndRefsTimestampsV2 = (TElXMLCustomTimestampList) sigAndRefsTimestampsV2Ref[0];
        Object[] refsOnlyTimestampsRef = {FRefsOnlyTimestamps};
        SBUtils.freeAndNil(refsOnlyTimestampsRef);
        FRefsOnlyTimestamps = (TElXMLCustomTimestampList) refsOnlyTimestampsRef[0];
        Object[] refsOnlyTimestampsV2Ref = {FRefsOnlyTimestampsV2};
        SBUtils.freeAndNil(refsOnlyTimestampsV2Ref);
        FRefsOnlyTimestampsV2 = (TElXMLCustomTimestampList) refsOnlyTimestampsV2Ref[0];
        Object[] archiveTimestampsRef = {FArchiveTimestamps};
        SBUtils.freeAndNil(archiveTimestampsRef);
        FArchiveTimestamps = (TElXMLCustomTimestampList) archiveTimestampsRef[0];
        Object[] archiveTimestampsV141Ref = {FArchiveTimestampsV141};
        SBUtils.freeAndNil(archiveTimestampsV141Ref);
        FArchiveTimestampsV141 = (TElXMLCustomTimestampList) archiveTimestampsV141Ref[0];
        Object[] timeStampValidationDataListRef = {FTimeStampValidationDataList};
        SBUtils.freeAndNil(timeStampValidationDataListRef);
        FTimeStampValidationDataList = (TElXMLTimeStampValidationDataList) timeStampValidationDataListRef[0];
        // FID goes through a one-slot array so releaseString can replace the slot; the copy back
        // stores the result in the field.
        String[] idRef = new String[1];
        system.fpc_initialize_array_unicodestring(idRef, 0);
        idRef[0] = FID;
        SBUtils.releaseString(idRef);
        FID = idRef[0];
        // The base is torn down last, after every child object of this class has been released.
        super.Destroy();
    }
    
    /// <summary>
    /// Unsigned signature properties. The "AttrAuthoritiesCertValues" subelement of UnsignedSignatureProperties.
    /// </summary>
    public final TElXMLCertificateValues getAttrAuthoritiesCertValues() {
        // Versions 1 and 2 raise EElXMLAdESError; the element is built with an explicit local name
        // because it shares the certificate values class with CertificateValues. For example, on
        // version 3 the first call creates the object and later calls return that same object
        // until clear or Destroy frees it.
        if (FVersion == 1 || FVersion == 2) {
            throw new EElXMLAdESError(726279, "Property not supported in specified XAdES version.");
        }
        if (FAttrAuthoritiesCertValues == null) {
            FAttrAuthoritiesCertValues = new TElXMLCertificateValues(FVersion, "AttrAuthoritiesCertValues");
        }
        return FAttrAuthoritiesCertValues;
    }
    
    /// <summary>
    /// Unsigned signature properties. The "AttributeCertificateRefs" subelement of UnsignedSignatureProperties.
    /// </summary>
    public final TElXMLCompleteCertificateRefs getAttributeCertificateRefs() {
        // Only version 1 is rejected here, so version 2 may hold attribute certificate references
        // although it may not hold the attribute values.
        if (FVersion == 1) {
            throw new EElXMLAdESError(726278, "Property not supported in specified XAdES version.");
        }
        if (FAttributeCertificateRefs == null) {
            FAttributeCertificateRefs = new TElXMLCompleteCertificateRefs(FVersion, "AttributeCertificateRefs");
        }
        return FAttributeCertificateRefs;
    }
    
    /// <summary>
    /// Unsigned signature properties. The "AttributeCertificateRefsV2" subelement of UnsignedSignatureProperties.
    /// </summary>
    public final TElXMLCertIDListV2 getAttributeCertificateRefsV2() {
        if (FVersion == 1 || FVersion == 2) {
            throw new EElXMLAdESError(726279, "Property not supported in specified XAdES version.");
        }
        if (FAttributeCertificateRefsV2 == null) {
            // Built with version 4 and true as the third argument regardless of FVersion, which
            // after the guard is anything but 1 or 2.
            FAttributeCertificateRefsV2 = new TElXMLCertIDListV2((short) 4, "AttributeCertificateRefsV2", true);
        }
        return FAttributeCertificateRefsV2;
    }
    
    /// <summary>
    /// Unsigned signature properties. The "AttributeRevocationRefs" subelement of UnsignedSignatureProperties.
    /// </summary>
    public final TElXMLCompleteRevocationRefs getAttributeRevocationRefs() {
        // Same rule as the attribute certificate references: only version 1 is rejected.
        if (FVersion == 1) {
            throw new EElXMLAdESError(726278, "Property not supported in specified XAdES version.");
        }
        if (FAttributeRevocationRefs == null) {
            FAttributeRevocationRefs = new TElXMLCompleteRevocationRefs(FVersion, "AttributeRevocationRefs");
        }
        return FAttributeRevocationRefs;
    }
    
    /// <summary>
    /// Unsigned signature properties. The "AttributeRevocationValues" subelement of UnsignedSignatureProperties.
    /// </summary>
    public final TElXMLRevocationValues getAttributeRevocationValues() {
        // Versions 1 and 2 are rejected; the local name is given explicitly because the class is
        // shared with RevocationValues.
        if (FVersion == 1 || FVersion == 2) {
            throw new EElXMLAdESError(726279, "Property not supported in specified XAdES version.");
        }
        if (FAttributeRevocationValues == null) {
            FAttributeRevocationValues = new TElXMLRevocationValues(FVersion, "AttributeRevocationValues");
        }
        return FAttributeRevocationValues;
    }
    
    /// <summary>
    /// Unsigned signature properties. The "CertificateValues" subelement of UnsignedSignatureProperties.
    /// </summary>
    public final TElXMLCertificateValues getCertificateValues() {
        // No version check: every version may hold certificate values, and the object uses its
        // class's default local name.
        if (FCertificateValues == null) {
            FCertificateValues = new TElXMLCertificateValues(FVersion);
        }
        return FCertificateValues;
    }
    
    /// <summary>
    /// Unsigned signature properties. The "CompleteCertificateRefs" subelement of UnsignedSignatureProperties.
    /// </summary>
    public final TElXMLCompleteCertificateRefs getCompleteCertificateRefs() {
        if (FCompleteCertificateRefs == null) {
            FCompleteCertificateRefs = new TElXMLCompleteCertificateRefs(FVersion);
        }
        return FCompleteCertificateRefs;
    }
    
    /// <summary>
    /// Unsigned signature properties. The "CompleteCertificateRefsV2" subelement of UnsignedSignatureProperties.
    /// </summary>
    public final TElXMLCertIDListV2 getCompleteCertificateRefsV2() {
        // Versions 1 and 2 are rejected, and the list is always built with version 4, like the
        // attribute V2 list.
        if (FVersion == 1 || FVersion == 2) {
            throw new EElXMLAdESError(726279, "Property not supported in specified XAdES version.");
        }
        if (FCompleteCertificateRefsV2 == null) {
            FCompleteCertificateRefsV2 = new TElXMLCertIDListV2((short) 4, "CompleteCertificateRefsV2", true);
        }
        return FCompleteCertificateRefsV2;
    }
    
    /// <summary>
    /// Unsigned signature properties. The "CompleteRevocationRefs" subelement of UnsignedSignatureProperties.
    /// </summary>
    public final TElXMLCompleteRevocationRefs getCompleteRevocationRefs() {
        // Allowed for every version and created on first use with the default local name.
        if (FCompleteRevocationRefs == null) {
            FCompleteRevocationRefs = new TElXMLCompleteRevocationRefs(FVersion);
        }
        return FCompleteRevocationRefs;
    }
    
    /// <summary>
    /// Unsigned signature properties. The "RevocationValues" subelement of UnsignedSignatureProperties.
    /// </summary>
    public final TElXMLRevocationValues getRevocationValues() {
        // Allowed for every version and created on first use with the default local name.
        if (FRevocationValues == null) {
            FRevocationValues = new TElXMLRevocationValues(FVersion);
        }
        return FRevocationValues;
    }
    
    @Override
    public boolean isEmpty() {
        // The form selects a chain of tiers: each matching tier adds its parts to the test and
        // lowers form to the next tier, so a higher form also requires every lower tier to be
        // empty. Form 6, for example, checks the reference timestamps, then the references, then
        // the signature timestamps, but never the values or archive timestamps. Forms outside both
        // chains, such as 1, 2, 3, 9 or 10, test only the Id and the counter-signatures.
        boolean result = false;
        short form = this.getXAdESForm();
        // A null or zero-length Id counts as empty; despite its name, this flag collects the
        // result of every tier below.
        boolean URIEmpty = (FID == null ? 0 : FID.length()) == 0;
        // A higher form also requires the elements of every lower form to be empty
        if (form == 8) {
            // A null list counts as empty, since which lists exist depends on the version.
            URIEmpty = URIEmpty && (FArchiveTimestamps == null || FArchiveTimestamps.getCount() == 0) && (FArchiveTimestampsV141 == null || FArchiveTimestampsV141.getCount() == 0);
            form = 7;
        }
        if (form == 7) {
            URIEmpty = URIEmpty && (FCertificateValues == null || FCertificateValues.isEmpty()) && (FRevocationValues == null || FRevocationValues.isEmpty()) && (FAttrAuthoritiesCertValues == null || FAttrAuthoritiesCertValues.isEmpty()) && (FAttributeRevocationValues == null || FAttributeRevocationValues.isEmpty());
            form = 6;
        }
        if (form == 6) {
            URIEmpty = URIEmpty && (FSigAndRefsTimestamps == null || FSigAndRefsTimestamps.getCount() == 0) && (FRefsOnlyTimestamps == null || FRefsOnlyTimestamps.getCount() == 0);
            form = 5;
        }
        if (form == 5) {
            URIEmpty = URIEmpty && (FCompleteCertificateRefs == null || FCompleteCertificateRefs.isEmpty()) && (FCompleteRevocationRefs == null || FCompleteRevocationRefs.isEmpty()) && (FAttributeCertificateRefs == null || FAttributeCertificateRefs.isEmpty()) && (FAttributeRevocationRefs == null || FAttributeRevocationRefs.isEmpty());
            form = 4;
        }
        if (form == 4) {
            // The first chain ends with form at 4, so none of the tests for 11 to 16 below can
            // match afterwards.
            URIEmpty = URIEmpty && (FSignatureTimestamps == null || FSignatureTimestamps.getCount() == 0);
        }
        // The second chain runs 16, 15 or 14, 13, 12, 11, testing the same kinds of parts as the
        // first chain but with the V2 timestamp and certificate lists in place of the plain ones.
        if (form == 16) {
            URIEmpty = URIEmpty && (FArchiveTimestamps == null || FArchiveTimestamps.getCount() == 0) && (FArchiveTimestampsV141 == null || FArchiveTimestampsV141.getCount() == 0);
            form = 15;
        }
        // Forms 15 and 14 both start at the value tier.
        if (form == 15 || form == 14) {
            URIEmpty = URIEmpty && (FCertificateValues == null || FCertificateValues.isEmpty()) && (FRevocationValues == null || FRevocationValues.isEmpty()) && (FAttrAuthoritiesCertValues == null || FAttrAuthoritiesCertValues.isEmpty()) && (FAttributeRevocationValues == null || FAttributeRevocationValues.isEmpty());
            form = 13;
        }
        if (form == 13) {
            URIEmpty = URIEmpty && (FSigAndRefsTimestampsV2 == null || FSigAndRefsTimestampsV2.getCount() == 0) && (FRefsOnlyTimestampsV2 == null || FRefsOnlyTimestampsV2.getCount() == 0);
            form = 12;
        }
        if (form == 12) {
            // This tier mixes the V2 certificate lists, tested by count, with the plain revocation
            // reference objects, tested by isEmpty.
            URIEmpty = URIEmpty && (FCompleteCertificateRefsV2 == null || FCompleteCertificateRefsV2.getCount() == 0) && (FCompleteRevocationRefs == null || FCompleteRevocationRefs.isEmpty()) && (FAttributeCertificateRefsV2 == null || FAttributeCertificateRefsV2.getCount() == 0) && (FAttributeRevocationRefs == null || FAttributeRevocationRefs.isEmpty());
            form = 11;
        }
        if (form == 11) {
            URIEmpty = URIEmpty && (FSignatureTimestamps == null || FSignatureTimestamps.getCount() == 0);
        }
        
        // Counter-signatures count for every form, so one counter-signature makes the element
        // non-empty even when the form covers nothing else.
        result = URIEmpty && FCounterSignatures.getCount() == 0;
        return result;
    }
    
    @Override
    public void loadFromXML(TElXMLDOMElement Element) {
        // The base class reads its part of the element first; everything after this only fills
        // this class's fields.
        super.loadFromXML(Element);
        TElXMLDOMElement Child = null;
        TElXMLDOMNode Node = null;
        String NodeName = "";
        // Versions 1 and 2 ignore any Id attribute and blank the field, matching setID, which
        // refuses an Id for those versions.
        if (FVersion == 1 || FVersion == 2) {
            FID = "";
        } else {
            FID = Element.getAttribStrings("Id");
        }
        // Nothing is reset first. Each part is loaded through its getter only when its child
        // element is found, so a part whose child is absent keeps whatever it held before, or
        // stays null.
        Child = SBXMLSec.findChildElementXAdES(Element, "CompleteCertificateRefs", FNamespaceURI);
        if (Child != null) {
            this.getCompleteCertificateRefs().loadFromXML(Child);
        }
        if (FVersion != 1 && FVersion != 2) {
            // The V2 elements are looked up in the v1.4.1 namespace, not FNamespaceURI; the
            // version guard matches the getter's, so the getter cannot throw here.
            Child = SBXMLSec.findChildElementXAdES(Element, "CompleteCertificateRefsV2", "http://uri.etsi.org/01903/v1.4.1#");
            if (Child != null) {
                this.getCompleteCertificateRefsV2().loadFromXML(Child);
            }
        }
        Child = SBXMLSec.findChildElementXAdES(Element, "CompleteRevocationRefs", FNamespaceURI);
        if (Child != null) {
            this.getCompleteRevocationRefs().loadFromXML(Child);
        }
        // Attribute references need a version other than 1, and the V2 list also needs a version
        // other than 2, mirroring the getters' checks.
        if (FVersion != 1) {
            Child = SBXMLSec.findChildElementXAdES(Element, "AttributeCertificateRefs", FNamespaceURI);
            if (Child != null) {
                this.getAttributeCertificateRefs().loadFromXML(Child);
            }
            if (FVersion != 2) {
                Child = SBXMLSec.findChildElementXAdES(Element, "AttributeCertificateRefsV2", "http://uri.etsi.org/01903/v1.4.1#");
                if (Child != null) {
                    this.getAttributeCertificateRefsV2().loadFromXML(Child);
                }
            }
            Child = SBXMLSec.findChildElementXAdES(Element, "AttributeRevocationRefs", FNamespaceURI);
            if (Child != null) {
                this.getAttributeRevocationRefs().loadFromXML(Child);
            }
        }
        Child = SBXMLSec.findChildElementXAdES(Element, "CertificateValues", FNamespaceURI);
        if (Child != null) {
            this.getCertificateValues().loadFromXML(Child);
        }
        Child = SBXMLSec.findChildElementXAdES(Element, "RevocationValues", FNamespaceURI);
        if (Child != null) {
            this.getRevocationValues().loadFromXML(Child);
        }
        // Mirrors the getters: attribute authority certificate values and attribute revocation
        // values are read only for versions other than 1 and 2.
        if (FVersion != 1 && FVersion != 2) {
            Child = SBXMLSec.findChildElementXAdES(Element, "AttrAuthoritiesCertValues", FNamespaceURI);
            if (Child != null) {
                this.getAttrAuthoritiesCertValues().loadFromXML(Child);
            }
            Child = SBXMLSec.findChildElementXAdES(Element, "AttributeRevocationValues", FNamespaceURI);
            if (Child != null) {
                this.getAttributeRevocationValues().loadFromXML(Child);
            }
        }
        try {
            // One pass over the direct children. Only element nodes (type 1) are examined, and the
            // local name is lowercased, so names match without regard to case; the namespace is
            // checked only for the V2, archive and validation data elements.
            Node = Element.getFirstChild();
            while (Node != null) {
                if (Node.getNodeType() == 1) {
                    NodeName = SBStrUtils.stringToLowerInvariant(Node.getLocalName());
                    if (system.fpc_unicodestr_compare_equal(NodeName, "countersignature") == 0) {
                        // The counter-signature is added only after it has loaded; if loading
                        // throws, it is freed and the exception is rethrown, so the list never
                        // holds a half-loaded entry and the remaining children are not read.
                        TElXMLCounterSignature Sign = new TElXMLCounterSignature(FVersion);
                        try {
                            Sign.loadFromXML(((TElXMLDOMElement) Node));
                            FCounterSignatures.add(Sign);
                        } catch (Throwable e) {
                            Object[] signRef = {Sign};
                            SBUtils.freeAndNil(signRef);
                            Sign = (TElXMLCounterSignature) signRef[0];
                            throw e;
                        }
                    } else if (system.fpc_unicodestr_compare_equal(NodeName, "signaturetimestamp") == 0) {
                        // The plain lists are loaded with the element's own version; for a version
                        // outside 1 to 4 the list passed here is null.
                        SBXMLAdES.loadTimestamp(FSignatureTimestamps, ((TElXMLDOMElement) Node), FVersion, "SignatureTimeStamp");
                    } else if (system.fpc_unicodestr_compare_equal(NodeName, "sigandrefstimestamp") == 0) {
                        SBXMLAdES.loadTimestamp(FSigAndRefsTimestamps, ((TElXMLDOMElement) Node), FVersion, "SigAndRefsTimeStamp");
                    } else if (FSigAndRefsTimestampsV2 != null && (system.fpc_unicodestr_compare_equal(NodeName, "sigandrefstimestampv2") == 0) && (system.fpc_unicodestr_compare_equal(Node.getNamespaceURI(), "http://uri.etsi.org/01903/v1.4.1#") == 0)) {
                        SBXMLAdES.loadTimestamp(FSigAndRefsTimestampsV2, ((TElXMLDOMElement) Node), (short) 4, "SigAndRefsTimeStampV2");
                    } else if (system.fpc_unicodestr_compare_equal(NodeName, "refsonlytimestamp") == 0) {
                        SBXMLAdES.loadTimestamp(FRefsOnlyTimestamps, ((TElXMLDOMElement) Node), FVersion, "RefsOnlyTimeStamp");
                    } else if (FRefsOnlyTimestampsV2 != null && (system.fpc_unicodestr_compare_equal(NodeName, "refsonlytimestampv2") == 0) && (system.fpc_unicodestr_compare_equal(Node.getNamespaceURI(), "http://uri.etsi.org/01903/v1.4.1#") == 0)) {
                        SBXMLAdES.loadTimestamp(FRefsOnlyTimestampsV2, ((TElXMLDOMElement) Node), (short) 4, "RefsOnlyTimeStampV2");
                    } else if (system.fpc_unicodestr_compare_equal(NodeName, "archivetimestamp") == 0) {
                        if (system.fpc_unicodestr_compare_equal(Node.getNamespaceURI(), FNamespaceURI) == 0) {
                            SBXMLAdES.loadTimestamp(FArchiveTimestamps, ((TElXMLDOMElement) Node), FVersion, "ArchiveTimeStamp");
                        } else if ((FArchiveTimestampsV141 != null) && (system.fpc_unicodestr_compare_equal(Node.getNamespaceURI(), "http://uri.etsi.org/01903/v1.4.1#") == 0)) {
                            SBXMLAdES.loadTimestamp(FArchiveTimestampsV141, ((TElXMLDOMElement) Node), (short) 4, "ArchiveTimeStamp");
                        }
                    } else if ((system.fpc_unicodestr_compare_equal(NodeName, "timestampvalidationdata") == 0) && (system.fpc_unicodestr_compare_equal(Node.getNamespaceURI(), "http://uri.etsi.org/01903/v1.4.1#") == 0) && (FTimeStampValidationDataList != null)) {
                        // Validation data is always built with version 4 and added only after it
                        // loads; on failure it is freed and the exception rethrown.
                        TElXMLTimeStampValidationData Data = new TElXMLTimeStampValidationData((short) 4);
                        try {
                            Data.loadFromXML(((TElXMLDOMElement) Node));
                            FTimeStampValidationDataList.add(Data);
                        } catch (Throwable e) {
                            Object[] dataRef = {Data};
                            SBUtils.freeAndNil(dataRef);
                            Data = (TElXMLTimeStampValidationData) dataRef[0];
                            throw e;
                        }
                    }
                }
                // The advance sits outside the element test, so text and comment nodes are stepped
                // over as well.
                Node = Node.getNextSibling();
            }
        } finally {
            // Runs even when loading threw, releasing NodeName through the same one-slot array
            // pattern.
            String[] nodeNameRef = new String[1];
            system.fpc_initialize_array_unicodestring(nodeNameRef, 0);
            nodeNameRef[0] = NodeName;
            SBUtils.releaseString(nodeNameRef);
            NodeName = nodeNameRef[0];
        }
        // The highest part holding data sets the form: any archive timestamp gives 8, else
        // certificate or revocation values give 7, else either reference timestamp list gives 6,
        // else complete certificate or revocation references give 5, else signature timestamps
        // give 4. Attribute references, attribute values and the V2 lists are not considered here.
        // For example, one signature timestamp plus certificate values gives 7.
        if ((FArchiveTimestampsV141 == null) || (FArchiveTimestampsV141.getCount() <= 0)) {
            if ((FArchiveTimestamps == null) || (FArchiveTimestamps.getCount() <= 0)) {
                if ((FCertificateValues == null) || FCertificateValues.isEmpty()) {
                    if ((FRevocationValues == null) || FRevocationValues.isEmpty()) {
                        if ((FSigAndRefsTimestamps == null) || (FSigAndRefsTimestamps.getCount() <= 0)) {
                            if ((FRefsOnlyTimestamps == null) || (FRefsOnlyTimestamps.getCount() <= 0)) {
                                if ((FCompleteCertificateRefs == null) || FCompleteCertificateRefs.isEmpty()) {
                                    if ((FCompleteRevocationRefs == null) || FCompleteRevocationRefs.isEmpty()) {
                                        if ((FSignatureTimestamps == null) || (FSignatureTimestamps.getCount() <= 0)) {
                                            // With no such parts, version 1 gets form 1 and other
                                            // versions get 3, because setXAdESForm rejects 3 for
                                            // version 1 and 1 for the other versions.
                                            if (FVersion != 1) {
                                                this.setXAdESForm((short) 3);
                                            } else {
                                                this.setXAdESForm((short) 1);
                                            }
                                        } else {
                                            this.setXAdESForm((short) 4);
                                        }
                                    } else {
                                        this.setXAdESForm((short) 5);
                                    }
                                } else {
                                    this.setXAdESForm((short) 5);
                                }
                            } else {
                                this.setXAdESForm((short) 6);
                            }
                        } else {
                            this.setXAdESForm((short) 6);
                        }
                    } else {
                        this.setXAdESForm((short) 7);
                    }
                } else {
                    this.setXAdESForm((short) 7);
                }
            } else {
                this.setXAdESForm((short) 8);
            }
        } else {
            this.setXAdESForm((short) 8);
        }
        // Versions 1 and 2 are excluded because setXAdESForm rejects extended forms for them. A
        // non-empty V2 certificate reference list converts the form through
        // xAdESFormToExtendedForm.
        if (FVersion != 1 && FVersion != 2) {
            if ((FCompleteCertificateRefsV2 != null) && !FCompleteCertificateRefsV2.isEmpty()) {
                this.setXAdESForm(SBXMLAdES.xAdESFormToExtendedForm(this.getXAdESForm()));
            }
            // V2 reference timestamps convert the form once more; any result other than 16, 15 or
            // 14 is raised to 13. Without them, a form of 15 is lowered to 14.
            if (((FSigAndRefsTimestampsV2 != null) && (FSigAndRefsTimestampsV2.getCount() > 0)) || ((FRefsOnlyTimestampsV2 != null) && (FRefsOnlyTimestampsV2.getCount() > 0))) {
                this.setXAdESForm(SBXMLAdES.xAdESFormToExtendedForm(this.getXAdESForm()));
                if (this.getXAdESForm() != 16 && this.getXAdESForm() != 15 && this.getXAdESForm() != 14) {
                    this.setXAdESForm((short) 13);
                }
            } else {
                if (this.getXAdESForm() == 15) {
                    this.setXAdESForm((short) 14);
                }
            }
        }
    }
    
    @Override
    public TElXMLDOMElement saveToXML(TElXMLDOMDocument Document, TElXMLCustomFormatter Formatter) {
        TElXMLDOMElement result = null;
        TElXMLDOMElement Element = null;
        int i = 0;
        // The base creates the element; every child below is appended to it in a fixed order.
        Element = super.saveToXML(Document, Formatter);
        // The Id attribute is written only for versions other than 1 and 2 and only when
        // non-empty, so a null Id writes nothing.
        if (FVersion != 1 && FVersion != 2) {
            if ((FID == null ? 0 : FID.length()) > 0) {
                Element.setAttribStrings("Id", FID);
            }
        }
        // Counter-signatures are written first and for every form.
        for (i = 0; i < FCounterSignatures.getCount(); i++) {
            TElXMLCustomFormatter.appendElement(TElXMLCustomFormatter.class, Formatter, Element, FCounterSignatures.getCounterSignature(i), Document);
        }
        // Forms 1, 2, 3, 9 and 10 write nothing past the counter-signatures. The nested tests stop
        // at the form's tier: 4 and 11 after signature timestamps, 5 and 12 after references, 6
        // and 13 after reference timestamps. Form 5, for example, writes counter-signatures,
        // signature timestamps and references only.
        if (FXAdESForm != 1 && FXAdESForm != 2 && FXAdESForm != 3 && FXAdESForm != 9 && FXAdESForm != 10) {
            if (FSignatureTimestamps != null) {
                for (i = 0; i < FSignatureTimestamps.getCount(); i++) {
                    // The stored timestamp's name is overwritten before each write, so the element
                    // name comes from the list it sits in, not from what loading set.
                    FSignatureTimestamps.getTimestamp(i).FName = "SignatureTimeStamp";
                    TElXMLCustomFormatter.appendElement(TElXMLCustomFormatter.class, Formatter, Element, FSignatureTimestamps.getTimestamp(i), Document);
                }
            }
            if ((this.getXAdESForm() != 4) && (this.getXAdESForm() != 11)) {
                // Each reference object is written only when it exists and holds data; plain and
                // V2 certificate references are both written when both do.
                if ((FCompleteCertificateRefs != null) && !FCompleteCertificateRefs.isEmpty()) {
                    TElXMLCustomFormatter.appendElement(TElXMLCustomFormatter.class, Formatter, Element, FCompleteCertificateRefs, Document);
                }
                if ((FCompleteCertificateRefsV2 != null) && !FCompleteCertificateRefsV2.isEmpty()) {
                    TElXMLCustomFormatter.appendElement(TElXMLCustomFormatter.class, Formatter, Element, FCompleteCertificateRefsV2, Document);
                }
                if ((FCompleteRevocationRefs != null) && !FCompleteRevocationRefs.isEmpty()) {
                    TElXMLCustomFormatter.appendElement(TElXMLCustomFormatter.class, Formatter, Element, FCompleteRevocationRefs, Document);
                }
                // For version 1, attribute references are skipped even if a setter assigned them,
                // since the setters do no version check.
                if (FVersion != 1) {
                    if ((FAttributeCertificateRefs != null) && !FAttributeCertificateRefs.isEmpty()) {
                        TElXMLCustomFormatter.appendElement(TElXMLCustomFormatter.class, Formatter, Element, FAttributeCertificateRefs, Document);
                    }
                    if ((FAttributeCertificateRefsV2 != null) && !FAttributeCertificateRefsV2.isEmpty()) {
                        TElXMLCustomFormatter.appendElement(TElXMLCustomFormatter.class, Formatter, Element, FAttributeCertificateRefsV2, Document);
                    }
                    if ((FAttributeRevocationRefs != null) && !FAttributeRevocationRefs.isEmpty()) {
                        TElXMLCustomFormatter.appendElement(TElXMLCustomFormatter.class, Formatter, Element, FAttributeRevocationRefs, Document);
                    }
                }
                // Plain reference timestamps are written before their V2 counterparts,
                // sig-and-refs before refs-only.
                if ((this.getXAdESForm() != 5) && (this.getXAdESForm() != 12)) {
                    if (FSigAndRefsTimestamps != null) {
                        for (i = 0; i < FSigAndRefsTimestamps.getCount(); i++) {
                            FSigAndRefsTimestamps.getTimestamp(i).FName = "SigAndRefsTimeStamp";
                            TElXMLCustomFormatter.appendElement(TElXMLCustomFormatter.class, Formatter, Element, FSigAndRefsTimestamps.getTimestamp(i), Document);
                        }
                    }
                    if (FSigAndRefsTimestampsV2 != null) {
                        for (i = 0; i < FSigAndRefsTimestampsV2.getCount(); i++) {
                            FSigAndRefsTimestampsV2.getTimestamp(i).FName = "SigAndRefsTimeStampV2";
                            TElXMLCustomFormatter.appendElement(TElXMLCustomFormatter.class, Formatter, Element, FSigAndRefsTimestampsV2.getTimestamp(i), Document);
                        }
                    }
                    if (FRefsOnlyTimestamps != null) {
                        for (i = 0; i < FRefsOnlyTimestamps.getCount(); i++) {
                            FRefsOnlyTimestamps.getTimestamp(i).FName = "RefsOnlyTimeStamp";
                            TElXMLCustomFormatter.appendElement(TElXMLCustomFormatter.class, Formatter, Element, FRefsOnlyTimestamps.getTimestamp(i), Document);
                        }
                    }
                    if (FRefsOnlyTimestampsV2 != null) {
                        for (i = 0; i < FRefsOnlyTimestampsV2.getCount(); i++) {
                            FRefsOnlyTimestampsV2.getTimestamp(i).FName = "RefsOnlyTimeStampV2";
                            TElXMLCustomFormatter.appendElement(TElXMLCustomFormatter.class, Formatter, Element, FRefsOnlyTimestampsV2.getTimestamp(i), Document);
                        }
                    }
                    if ((this.getXAdESForm() != 6) && (this.getXAdESForm() != 13)) {
                        if ((FCertificateValues != null) && !FCertificateValues.isEmpty()) {
                            TElXMLCustomFormatter.appendElement(TElXMLCustomFormatter.class, Formatter, Element, FCertificateValues, Document);
                        }
                        if ((FRevocationValues != null) && !FRevocationValues.isEmpty()) {
                            TElXMLCustomFormatter.appendElement(TElXMLCustomFormatter.class, Formatter, Element, FRevocationValues, Document);
                        }
                        // For versions 1 and 2 these two value objects are skipped even if a
                        // setter assigned them.
                        if (FVersion != 1 && FVersion != 2) {
                            if ((FAttrAuthoritiesCertValues != null) && !FAttrAuthoritiesCertValues.isEmpty()) {
                                TElXMLCustomFormatter.appendElement(TElXMLCustomFormatter.class, Formatter, Element, FAttrAuthoritiesCertValues, Document);
                            }
                            if ((FAttributeRevocationValues != null) && !FAttributeRevocationValues.isEmpty()) {
                                TElXMLCustomFormatter.appendElement(TElXMLCustomFormatter.class, Formatter, Element, FAttributeRevocationValues, Document);
                            }
                        }
                        // Forms 7, 14 and 15 stop after the value elements. The archive forms
                        // also write the timestamp validation data and the v1.4.1 archive
                        // timestamps that loadFromXML read.
                        if ((this.getXAdESForm() != 7) && (this.getXAdESForm() != 14) && (this.getXAdESForm() != 15)) {
                            // Within this tier the order is plain archive timestamps, then
                            // validation data, then the v1.4.1 archive timestamps.
                            if (FArchiveTimestamps != null) {
                                for (i = 0; i < FArchiveTimestamps.getCount(); i++) {
                                    FArchiveTimestamps.getTimestamp(i).FName = "ArchiveTimeStamp";
                                    TElXMLCustomFormatter.appendElement(TElXMLCustomFormatter.class, Formatter, Element, FArchiveTimestamps.getTimestamp(i), Document);
                                }
                            }
                            if (FTimeStampValidationDataList != null) {
                                for (i = 0; i < FTimeStampValidationDataList.getCount(); i++) {
                                    // Validation data entries are appended as they are, with no
                                    // renaming.
                                    TElXMLCustomFormatter.appendElement(TElXMLCustomFormatter.class, Formatter, Element, FTimeStampValidationDataList.getTimeStampValidationData(i), Document);
                                }
                            }
                            if (FArchiveTimestampsV141 != null) {
                                for (i = 0; i < FArchiveTimestampsV141.getCount(); i++) {
                                    // Both archive lists get the same element name; the v1.4.1
                                    // ones differ only in the list they are kept in.
                                    FArchiveTimestampsV141.getTimestamp(i).FName = "ArchiveTimeStamp";
                                    TElXMLCustomFormatter.appendElement(TElXMLCustomFormatter.class, Formatter, Element, FArchiveTimestampsV141.getTimestamp(i), Document);
                                }
                            }
                        }
                    }
                }
            }
        }
        result = Element;
        return result;
    }
    
    /// <summary>
    /// The "Id" attribute of UnsignedSignatureProperties element.
    /// </summary>
    public String getID() {
        return FID;
    }
    
    public final void setID(String value) {
        // Versions 1 and 2 raise EElXMLAdESError. Other versions accept any value, including null,
        // which isEmpty treats as empty and saveToXML leaves unwritten.
        if (FVersion == 1 || FVersion == 2) {
            throw new EElXMLAdESError(726279, "Property not supported in specified XAdES version.");
        }
        FID = value;
    }
    
    /// <summary>
    /// The XAdES form of UnsignedSignatureProperties element.
    /// </summary>
    public short getXAdESForm() {
        return FXAdESForm;
    }
    
    public final void setXAdESForm(short value) {
        // Form 1 is allowed only with version 1, and forms 2 and 3 never with version 1. Examples:
        // version 2 with value 1 fails, version 1 with value 3 fails, version 4 with value 8
        // passes this test.
        if (((value == 1) && (FVersion != 1)) || ((value == 2) || (value == 3)) && (FVersion == 1)) {
            throw new EElXMLAdESError(726280, "XAdES form not supported by this XAdES version.");
        }
        // Versions 1 and 2 also reject any value isExtendedXAdESForm reports as extended.
        if ((FVersion == 1) || (FVersion == 2)) {
            if (SBXMLAdES.isExtendedXAdESForm(value)) {
                throw new EElXMLAdESError(726280, "XAdES form not supported by this XAdES version.");
            }
        }
        // Stored only after both checks pass, so a rejected value leaves the previous form in
        // place.
        FXAdESForm = value;
    }
    
    public void setAttrAuthoritiesCertValues(TElXMLCertificateValues value) {
        // Replaces the reference without a version check and without freeing the previous object;
        // clear and Destroy later free the new one, so the element takes ownership of it. Passing
        // null makes the next getter create a fresh object. The setters below follow the same
        // rule.
        FAttrAuthoritiesCertValues = value;
    }
    
    public void setAttributeCertificateRefs(TElXMLCompleteCertificateRefs value) {
        FAttributeCertificateRefs = value;
    }
    
    public void setAttributeCertificateRefsV2(TElXMLCertIDListV2 value) {
        FAttributeCertificateRefsV2 = value;
    }
    
    public void setAttributeRevocationRefs(TElXMLCompleteRevocationRefs value) {
        FAttributeRevocationRefs = value;
    }
    
    public void setAttributeRevocationValues(TElXMLRevocationValues value) {
        FAttributeRevocationValues = value;
    }
    
    public void setCertificateValues(TElXMLCertificateValues value) {
        FCertificateValues = value;
    }
    
    public void setCompleteCertificateRefs(TElXMLCompleteCertificateRefs value) {
        FCompleteCertificateRefs = value;
    }
    
    public void setCompleteCertificateRefsV2(TElXMLCertIDListV2 value) {
        FCompleteCertificateRefsV2 = value;
    }
    
    public void setCompleteRevocationRefs(TElXMLCompleteRevocationRefs value) {
        FCompleteRevocationRefs = value;
    }
    
    public void setRevocationValues(TElXMLRevocationValues value) {
        FRevocationValues = value;
    }
    
    /**
     * Wraps a named static method of a class so that create can reach a per-class factory; invoke
     * boxes the three arguments and casts the result to this class.
     */
    private static final class VirtualClassMethodProcVar extends FpcBaseProcVarType {
        public VirtualClassMethodProcVar() {}
        
        public VirtualClassMethodProcVar(Object aTarget, String aMethodNameAnsi, Class[] aArgTypes) {
            super(aTarget, aMethodNameAnsi, aArgTypes);
        }
        
        public VirtualClassMethodProcVar(TMethod aMethod) {
            super(aMethod);
        }
        
        public final TElXMLUnsignedSignatureProperties invoke(short Version, String LocalName, boolean Bypass) {
            return (TElXMLUnsignedSignatureProperties) invokeObjectFunc(new Object[] { Version, LocalName, Bypass });
        }
    }
    
    /**
     * Binds a wrapper to the factory method named create__fpcvirtualclassmethod__ on cls, copies
     * it into res and calls it, so a class that supplies its own factory of that name builds its
     * own type.
     */
    public static TElXMLUnsignedSignatureProperties create(Class<? extends TElXMLAdESElement> cls, short Version, String LocalName, boolean Bypass) {
        VirtualClassMethodProcVar res = new VirtualClassMethodProcVar();
        VirtualClassMethodProcVar target = new VirtualClassMethodProcVar(cls, "create__fpcvirtualclassmethod__", new Class[] { Class.class, short.class, String.class, boolean.class });
        target.fpcDeepCopy(res);
        return res.invoke(Version, LocalName, Bypass);
    }
    
    public static TElXMLUnsignedSignatureProperties create__fpcvirtualclassmethod__(Class<? extends TElXMLAdESElement> cls, short Version, String LocalName, boolean Bypass) {
        // This class's factory ignores cls and uses the three-argument constructor.
        return new TElXMLUnsignedSignatureProperties(Version, LocalName, Bypass);
    }
    
    public static void fpc_init_typed_consts_helper() {
    }
    
    public TElXMLCounterSignatureList getCounterSignatures() {
        // Returns the live list, not a copy; it is null only for an instance made with the
        // no-argument constructor.
        return FCounterSignatures;
    }
    
    public TElXMLCustomTimestampList getSignatureTimestamps() {
        // Null for versions outside 1 to 4, since only those create the timestamp lists.
        return FSignatureTimestamps;
    }
    
    public TElXMLCustomTimestampList getSigAndRefsTimestamps() {
        return FSigAndRefsTimestamps;
    }
    
    public TElXMLCustomTimestampList getRefsOnlyTimestamps() {
        return FRefsOnlyTimestamps;
    }
    
    public TElXMLCustomTimestampList getArchiveTimestamps() {
        return FArchiveTimestamps;
    }
    
    public TElXMLCustomTimestampList getArchiveTimestampsV141() {
        // Null unless the version is 3 or 4, and the same holds for the validation data and V2
        // lists below.
        return FArchiveTimestampsV141;
    }
    
    public TElXMLTimeStampValidationDataList getTimeStampValidationDataList() {
        return FTimeStampValidationDataList;
    }
    
    public TElXMLCustomTimestampList getSigAndRefsTimestampsV2() {
        return FSigAndRefsTimestampsV2;
    }
    
    public TElXMLCustomTimestampList getRefsOnlyTimestampsV2() {
        return FRefsOnlyTimestampsV2;
    }
    
    static {
        fpc_init_typed_consts_helper();
    }
}
