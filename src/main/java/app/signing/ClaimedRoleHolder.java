package app.signing;

import obnorix.XML.TElXMLDOMDocument;
import obnorix.XMLSecurity.TElXMLCommitmentTypeIndicationList;
import obnorix.XMLSecurity.TElXMLDataObjectFormatList;
import obnorix.XMLSecurity.TElXMLQualifyingPropertiesReferenceList;

/**
 * Holds XML signature and XAdES settings for a signer, exposed through typed accessors and through
 * named string properties; reset() restores exactly the field defaults below.
 */
public class ClaimedRoleHolder extends SignatureConfig {
    protected short canonicalizationMethod = (short) 1;
    protected String inclusiveNamespacesPrefixList = Core.emptyString();
    protected boolean useHmacSigning = false;
    protected String keyName = "";

    protected String signatureId = "";
    protected String signedInfoId = "";
    protected String signatureValueId = "";
    protected String keyInfoId = "";
    protected boolean keyInfoIncluded = true;

    /**
     * Stored in the internal short form; the public getter and setter convert through
     * RoleXmlHelper, so callers never see this raw code.
     */
    protected short digestMethod = (short) 3;
    protected short signatureType = (short) 2;
    /**
     * Set only by setDigestMethod, true when the caller passed 4; kept beside digestMethod rather
     * than derived from it.
     */
    protected boolean sha512Selected = false;

    protected String signedPropertiesReferenceId = "";
    protected String signedPropertiesId = "";
    protected String signedSignaturePropertiesId = "";
    protected String qualifyingPropertiesId = "";
    protected String claimedRoleText = "";
    protected String claimedRolesXml = "";
    protected TElXMLDataObjectFormatList dataObjectFormats = new TElXMLDataObjectFormatList();
    protected TElXMLCommitmentTypeIndicationList commitmentTypeIndications = new TElXMLCommitmentTypeIndicationList();
    protected TElXMLQualifyingPropertiesReferenceList qualifyingPropertiesReferences = new TElXMLQualifyingPropertiesReferenceList();

    /**
     * Null until first needed; always reach it through getDocument() so it gets created.
     */
    protected TElXMLDOMDocument document = null;

    // Created lazily on first use
    protected TElXMLDOMDocument getDocument() {
        if (this.document == null) {
            this.document = new TElXMLDOMDocument();
        }

        return this.document;
    }

    public int getCanonicalizationMethod() {
        // Converts the stored short into the public integer code; setCanonicalizationMethod
        // performs the reverse mapping.
        return RoleXmlHelper.toInternalCode(this.canonicalizationMethod);
    }

    public boolean isKeyInfoIncluded() {
        return this.keyInfoIncluded;
    }

    public int getSignatureType() {
        return RoleXmlHelper.toSignatureFormIndex(this.signatureType);
    }

    public int getDigestMethod() {
        return RoleXmlHelper.toXadesCode(this.digestMethod);
    }

    public String getSignatureValueId() {
        return this.signatureValueId;
    }

    /**
     * Both accessors return the same shared instance, so changes made through one are visible
     * through the other.
     */
    final TElXMLDOMDocument getXmlDocument() {
        return this.getDocument();
    }

    final TElXMLDOMDocument getXmlDocumentView() {
        return this.getDocument();
    }

    @Override
    public void reset() {
        super.reset();
        // Every default here must match its field initializer, or a reset object would differ from
        // a freshly built one.
        this.canonicalizationMethod = (short) 1;
        this.inclusiveNamespacesPrefixList = Core.emptyString();
        this.useHmacSigning = false;
        this.keyName = "";
        this.signatureId = "";
        this.signedInfoId = "";
        this.signatureValueId = "";
        this.keyInfoId = "";
        this.keyInfoIncluded = true;
        this.digestMethod = (short) 3;
        this.signatureType = (short) 2;
        this.sha512Selected = false;
        this.signedPropertiesReferenceId = "";
        this.signedPropertiesId = "";
        this.signedSignaturePropertiesId = "";
        this.qualifyingPropertiesId = "";
        this.claimedRoleText = "";
        this.claimedRolesXml = "";
        // The lists are cleared in place, not replaced, so any reference already handed out stays
        // attached to this object.
        this.dataObjectFormats.clear();
        this.commitmentTypeIndications.clear();
        // The document is left as is, so nodes created in it for commitment type indications
        // survive a reset.
        this.qualifyingPropertiesReferences.clear();
    }

    @Override
    public void copyFrom(Item source) {
        // Any other record type is rejected before a field is copied, so a failed copy leaves this
        // object unchanged.
        boolean isHolder = source instanceof ClaimedRoleHolder;
        if (!isHolder) {
            Core.throwInvalidObjectType();
        }

        // Strings are shared by reference, which is fine because they are immutable; the lists are
        // filled in place through assign.
        ClaimedRoleHolder src = !isHolder ? null : (ClaimedRoleHolder) source;
        this.canonicalizationMethod = src.canonicalizationMethod;
        this.inclusiveNamespacesPrefixList = src.inclusiveNamespacesPrefixList;
        this.useHmacSigning = src.useHmacSigning;
        this.keyName = src.keyName;
        this.signatureId = src.signatureId;
        this.signedInfoId = src.signedInfoId;
        this.signatureValueId = src.signatureValueId;
        this.keyInfoId = src.keyInfoId;
        this.signedPropertiesReferenceId = src.signedPropertiesReferenceId;
        this.signedPropertiesId = src.signedPropertiesId;
        this.signedSignaturePropertiesId = src.signedSignaturePropertiesId;
        this.qualifyingPropertiesId = src.qualifyingPropertiesId;
        this.keyInfoIncluded = src.keyInfoIncluded;
        this.digestMethod = src.digestMethod;
        this.signatureType = src.signatureType;
        this.sha512Selected = src.sha512Selected;
        this.claimedRoleText = src.claimedRoleText;
        this.claimedRolesXml = src.claimedRolesXml;
        this.dataObjectFormats.assign(src.dataObjectFormats);
        this.commitmentTypeIndications.assign(src.commitmentTypeIndications);
        this.qualifyingPropertiesReferences.assign(src.qualifyingPropertiesReferences);
        // Base fields are copied last, after this class's own fields.
        super.copyFrom(source);
    }

    @Override
    protected void setConfigProperty(String propertyName, String value) {
        // "UseHMACSigning" and "HMACSigningUsed" are aliases for the same flag; all names match
        // without regard to case.
        if (!Core.equalsIgnoreCaseNullable(propertyName, "UseHMACSigning") && !Core.equalsIgnoreCaseNullable(propertyName, "HMACSigningUsed")) {
            if (Core.equalsIgnoreCaseNullable(propertyName, "KeyName")) {
                this.keyName = Formats.ValueWriter.instance.asText(value);
            } else if (Core.equalsIgnoreCaseNullable(propertyName, "InclusiveNamespacesPrefixList")) {
                this.inclusiveNamespacesPrefixList = Formats.ValueWriter.instance.asText(value);
            } else if (Core.equalsIgnoreCaseNullable(propertyName, "SignatureID")) {
                this.signatureId = Formats.ValueWriter.instance.asText(value);
            } else if (Core.equalsIgnoreCaseNullable(propertyName, "SignedInfoID")) {
                this.signedInfoId = Formats.ValueWriter.instance.asText(value);
            } else if (Core.equalsIgnoreCaseNullable(propertyName, "SignatureValueID")) {
                this.signatureValueId = Formats.ValueWriter.instance.asText(value);
            } else if (Core.equalsIgnoreCaseNullable(propertyName, "KeyInfoID")) {
                this.keyInfoId = Formats.ValueWriter.instance.asText(value);
            } else if (Core.equalsIgnoreCaseNullable(propertyName, "SignedPropertiesReferenceID")) {
                this.signedPropertiesReferenceId = Formats.ValueWriter.instance.asText(value);
            } else if (Core.equalsIgnoreCaseNullable(propertyName, "SignedPropertiesID")) {
                this.signedPropertiesId = Formats.ValueWriter.instance.asText(value);
            } else if (Core.equalsIgnoreCaseNullable(propertyName, "SignedSignaturePropertiesID")) {
                this.signedSignaturePropertiesId = Formats.ValueWriter.instance.asText(value);
            } else if (Core.equalsIgnoreCaseNullable(propertyName, "QualifyingPropertiesID")) {
                this.qualifyingPropertiesId = Formats.ValueWriter.instance.asText(value);
            } else if (Core.equalsIgnoreCaseNullable(propertyName, "ClaimedRoleText")) {
                this.claimedRoleText = Formats.ValueWriter.instance.asText(value);
            } else if (Core.equalsIgnoreCaseNullable(propertyName, "ClaimedRolesXML")) {
                this.claimedRolesXml = Formats.ValueWriter.instance.asText(value);
            } else if (RoleXmlHelper.isDataObjectFormatProperty(propertyName)) {
                RoleXmlHelper.setDataObjectFormatProperty(this.dataObjectFormats, propertyName, Formats.ValueWriter.instance.asText(value));
            } else if (RoleXmlHelper.isCommitmentTypeIndicationProperty(propertyName)) {
                // Commitment type indications need the lazily created document, so setting one
                // creates it if it does not yet exist.
                RoleXmlHelper.setCommitmentTypeIndicationProperty(this.commitmentTypeIndications, this.getDocument(), propertyName, Formats.ValueWriter.instance.asText(value));
            } else if (RoleXmlHelper.isQualifyingPropertiesReferenceProperty(propertyName)) {
                RoleXmlHelper.setQualifyingPropertiesReferenceProperty(this.qualifyingPropertiesReferences, propertyName, Formats.ValueWriter.instance.asText(value));
            } else {
                // Names not handled here go to the base class; keep this chain in step with
                // isKnownProperty and getConfigProperty.
                super.setConfigProperty(propertyName, value);
            }
        } else {
            // Parsed as a boolean through validateBoolean, unlike the other properties, which are
            // stored as plain text.
            this.useHmacSigning = Formats.ValueWriter.instance.validateBoolean(value);
        }
    }

    @Override
    protected boolean isKnownProperty(String propertyName) {
        // Must list every name that setConfigProperty and getConfigProperty accept, including both
        // HMAC aliases and the three helper families.
        return super.isKnownProperty(propertyName)
                || Core.equalsIgnoreCaseNullable(propertyName, "UseHMACSigning")
                || Core.equalsIgnoreCaseNullable(propertyName, "HMACSigningUsed")
                || Core.equalsIgnoreCaseNullable(propertyName, "KeyName")
                || Core.equalsIgnoreCaseNullable(propertyName, "InclusiveNamespacesPrefixList")
                || Core.equalsIgnoreCaseNullable(propertyName, "SignatureID")
                || Core.equalsIgnoreCaseNullable(propertyName, "SignedInfoID")
                || Core.equalsIgnoreCaseNullable(propertyName, "SignatureValueID")
                || Core.equalsIgnoreCaseNullable(propertyName, "KeyInfoID")
                || Core.equalsIgnoreCaseNullable(propertyName, "SignedPropertiesReferenceID")
                || Core.equalsIgnoreCaseNullable(propertyName, "SignedPropertiesID")
                || Core.equalsIgnoreCaseNullable(propertyName, "SignedSignaturePropertiesID")
                || Core.equalsIgnoreCaseNullable(propertyName, "QualifyingPropertiesID")
                || Core.equalsIgnoreCaseNullable(propertyName, "ClaimedRoleText")
                || Core.equalsIgnoreCaseNullable(propertyName, "ClaimedRolesXML")
                || RoleXmlHelper.isDataObjectFormatProperty(propertyName)
                || RoleXmlHelper.isCommitmentTypeIndicationProperty(propertyName)
                || RoleXmlHelper.isQualifyingPropertiesReferenceProperty(propertyName);
    }

    @Override
    protected String getConfigProperty(String propertyName) {
        if (!Core.equalsIgnoreCaseNullable(propertyName, "UseHMACSigning") && !Core.equalsIgnoreCaseNullable(propertyName, "HMACSigningUsed")) {
            if (Core.equalsIgnoreCaseNullable(propertyName, "KeyName")) {
                return Formats.ValueWriter.instance.asIs(this.keyName);
            } else if (Core.equalsIgnoreCaseNullable(propertyName, "InclusiveNamespacesPrefixList")) {
                return Formats.ValueWriter.instance.asIs(this.inclusiveNamespacesPrefixList);
            } else if (Core.equalsIgnoreCaseNullable(propertyName, "SignatureID")) {
                return Formats.ValueWriter.instance.asIs(this.signatureId);
            } else if (Core.equalsIgnoreCaseNullable(propertyName, "SignedInfoID")) {
                return Formats.ValueWriter.instance.asIs(this.signedInfoId);
            } else if (Core.equalsIgnoreCaseNullable(propertyName, "SignatureValueID")) {
                return Formats.ValueWriter.instance.asIs(this.signatureValueId);
            } else if (Core.equalsIgnoreCaseNullable(propertyName, "KeyInfoID")) {
                return Formats.ValueWriter.instance.asIs(this.keyInfoId);
            } else if (Core.equalsIgnoreCaseNullable(propertyName, "SignedPropertiesReferenceID")) {
                return Formats.ValueWriter.instance.asIs(this.signedPropertiesReferenceId);
            } else if (Core.equalsIgnoreCaseNullable(propertyName, "SignedPropertiesID")) {
                return Formats.ValueWriter.instance.asIs(this.signedPropertiesId);
            } else if (Core.equalsIgnoreCaseNullable(propertyName, "SignedSignaturePropertiesID")) {
                return Formats.ValueWriter.instance.asIs(this.signedSignaturePropertiesId);
            } else if (Core.equalsIgnoreCaseNullable(propertyName, "QualifyingPropertiesID")) {
                return Formats.ValueWriter.instance.asIs(this.qualifyingPropertiesId);
            } else if (Core.equalsIgnoreCaseNullable(propertyName, "ClaimedRoleText")) {
                return Formats.ValueWriter.instance.asIs(this.claimedRoleText);
            } else if (Core.equalsIgnoreCaseNullable(propertyName, "ClaimedRolesXML")) {
                return Formats.ValueWriter.instance.asIs(this.claimedRolesXml);
            } else if (RoleXmlHelper.isDataObjectFormatProperty(propertyName)) {
                return Formats.ValueWriter.instance.asIs(RoleXmlHelper.getDataObjectFormatProperty(this.dataObjectFormats, propertyName));
            } else if (RoleXmlHelper.isCommitmentTypeIndicationProperty(propertyName)) {
                return Formats.ValueWriter.instance.asIs(RoleXmlHelper.getCommitmentTypeIndicationProperty(this.commitmentTypeIndications, propertyName));
            } else {
                return RoleXmlHelper.isQualifyingPropertiesReferenceProperty(propertyName) ? Formats.ValueWriter.instance.asIs(RoleXmlHelper.getQualifyingPropertiesReferenceProperty(this.qualifyingPropertiesReferences, propertyName)) : super.getConfigProperty(propertyName);
            }
        } else {
            return Formats.ValueWriter.instance.formatBoolean(this.useHmacSigning);
        }
    }

    public void setCanonicalizationMethod(int value) {
        this.canonicalizationMethod = (short) RoleXmlHelper.toCanonicalizationMethod(value);
    }

    public void setKeyInfoIncluded(boolean value) {
        this.keyInfoIncluded = value;
    }

    public void setSignatureType(int value) {
        this.signatureType = (short) RoleXmlHelper.toXadesFormCode(value);
    }

    public void setDigestMethod(int value) {
        // Maps the public value to the stored code; when the stored code is unchanged,
        // sha512Selected is also left unchanged.
        short newDf = RoleXmlHelper.toXadesVersion(value);
        if (this.digestMethod == newDf) {
            return;
        }
        this.digestMethod = newDf;
        // Only the value passed in, not the mapped code, decides sha512Selected; any input other
        // than 4 clears it.
        this.sha512Selected = value == 4;
    }

    public void setSignatureValueId(String value) {
        this.signatureValueId = value;
    }
}
