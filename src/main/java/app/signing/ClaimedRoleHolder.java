/*
 * Holds the settings of one XML signature with XAdES qualifying properties: canonicalization,
 * digest and signature-type codes, element IDs, HMAC and key-name options, claimed-role text and
 * three XAdES lists. Typed getters and setters convert between public int codes and stored short
 * codes through XadesHelper. setConfigProperty, getConfigProperty and isKnownProperty expose the
 * same state by property name and hand unmatched names to SignatureConfig. reset restores the
 * field defaults after resetting the superclass, while copyFrom copies the settings from another
 * holder before copying the superclass. The XML document is created lazily and shared by the
 * document accessors and the commitment-type setter.
 */
package app.signing;

import obnorix.XML.TElXMLDOMDocument;
import obnorix.XMLSecurity.TElXMLCommitmentTypeIndicationList;
import obnorix.XMLSecurity.TElXMLDataObjectFormatList;
import obnorix.XMLSecurity.TElXMLQualifyingPropertiesReferenceList;

public class ClaimedRoleHolder extends SignatureConfig {
    /**
     * Stored in XadesHelper's short form; setCanonicalizationMethod and getCanonicalizationMethod
     * convert to and from the public int code, and reset must restore this same initial value.
     */
    protected short canonicalizationMethod = (short) 1;
    protected String inclusiveNamespacesPrefixList = CoreUtils.emptyString();
    /**
     * Set by either the UseHMACSigning or the HMACSigningUsed property name, and read back by
     * getConfigProperty as a formatted boolean.
     */
    protected boolean useHmacSigning = false;
    protected String keyName = "";

    protected String signatureId = "";
    protected String signedInfoId = "";
    protected String signatureValueId = "";
    protected String keyInfoId = "";
    /**
     * True by default, unlike the other flags here, and set back to true by reset.
     */
    protected boolean keyInfoIncluded = true;
    /**
     * Exposed publicly through getXAdES and setXAdES.
     */
    protected boolean validationEnabled = false;
    protected short xadesVersion = (short) 3;
    protected short xadesForm = (short) 0;
    protected boolean hasTimestamps = false;

    /**
     * Holds the short produced by XadesHelper.toXadesVersion in setDigestMethod; getDigestMethod
     * converts it back with XadesHelper.toXadesCode.
     */
    protected short digestMethod = (short) 3;
    protected short signatureType = (short) 2;
    /**
     * Changes only when setDigestMethod actually changes digestMethod.
     */
    protected boolean sha512Selected = false;

    protected String signedPropertiesReferenceId = "";
    protected String signedPropertiesId = "";
    protected String signedSignaturePropertiesId = "";
    protected String qualifyingPropertiesId = "";
    protected String claimedRoleText = "";
    protected String claimedRolesXml = "";
    /**
     * In this class the three lists are only cleared or assigned into, never replaced.
     */
    protected TElXMLDataObjectFormatList dataObjectFormats = new TElXMLDataObjectFormatList();
    protected TElXMLCommitmentTypeIndicationList commitmentTypeIndications = new TElXMLCommitmentTypeIndicationList();
    protected TElXMLQualifyingPropertiesReferenceList qualifyingPropertiesReferences = new TElXMLQualifyingPropertiesReferenceList();

    /**
     * Neither reset nor copyFrom touches this field, so once created the document stays with this
     * holder.
     */
    protected TElXMLDOMDocument document = null;

    // Created lazily on first use
    protected TElXMLDOMDocument getDocument() {
        // The first caller, whether a document accessor or a commitment-type property setter,
        // creates it; every later call returns that same instance.
        if (this.document == null) {
            this.document = new TElXMLDOMDocument();
        }

        return this.document;
    }

    public int getCanonicalizationMethod() {
        // The stored short is converted back to the public code, so a value given to
        // setCanonicalizationMethod passes through both conversions rather than being kept as
        // given.
        return XadesHelper.toInternalCode(this.canonicalizationMethod);
    }

    public boolean isKeyInfoIncluded() {
        return this.keyInfoIncluded;
    }

    public boolean getXAdES() {
        return this.validationEnabled;
    }

    public void setXAdES(boolean value) {
        this.validationEnabled = value;
    }

    public int getXAdESVersion() {
        return this.xadesVersion;
    }

    public void setXAdESVersion(int value) {
        this.xadesVersion = (short) value;
    }

    public int getXAdESForm() {
        return this.xadesForm;
    }

    public void setXAdESForm(int value) {
        this.xadesForm = (short) value;
    }

    public boolean getTimestamped() {
        return this.hasTimestamps;
    }

    public int getSignatureType() {
        // Same pattern as the canonicalization getter: the stored short is converted back to the
        // public index.
        return XadesHelper.toSignatureFormIndex(this.signatureType);
    }

    public int getDigestMethod() {
        return XadesHelper.toXadesCode(this.digestMethod);
    }

    public String getSignatureValueId() {
        return this.signatureValueId;
    }

    /**
     * Both package-private accessors return the instance from getDocument directly.
     */
    final TElXMLDOMDocument getXmlDocument() {
        return this.getDocument();
    }

    final TElXMLDOMDocument getXmlDocumentView() {
        return this.getDocument();
    }

    @Override
    public void reset() {
        // The superclass resets first; each field below then goes back to its declared initial
        // value, so keep this list in step with the field initializers when a default changes.
        super.reset();
        this.canonicalizationMethod = (short) 1;
        this.inclusiveNamespacesPrefixList = CoreUtils.emptyString();
        this.validationEnabled = false;
        this.xadesVersion = (short) 3;
        this.xadesForm = (short) 0;
        this.hasTimestamps = false;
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
        // The lists are emptied in place rather than replaced.
        this.dataObjectFormats.clear();
        this.commitmentTypeIndications.clear();
        this.qualifyingPropertiesReferences.clear();
    }

    @Override
    public void copyFrom(Item source) {
        // Only a ClaimedRoleHolder or a subclass of it is accepted; any other Item goes to
        // CoreUtils.throwInvalidObjectType.
        boolean isHolder = source instanceof ClaimedRoleHolder;
        if (!isHolder) {
            CoreUtils.throwInvalidObjectType();
        }

        // The cast happens only when the type check passed.
        ClaimedRoleHolder src = !isHolder ? null : (ClaimedRoleHolder) source;
        // Scalars and Strings are assigned directly; shared String references cannot change under
        // either holder, since String is immutable.
        this.canonicalizationMethod = src.canonicalizationMethod;
        this.inclusiveNamespacesPrefixList = src.inclusiveNamespacesPrefixList;
        this.validationEnabled = src.validationEnabled;
        this.xadesVersion = src.xadesVersion;
        this.xadesForm = src.xadesForm;
        this.hasTimestamps = src.hasTimestamps;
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
        // The lists are filled with assign on this holder's own list objects, so its references
        // are kept; how deep the copy goes depends on those list classes.
        this.dataObjectFormats.assign(src.dataObjectFormats);
        this.commitmentTypeIndications.assign(src.commitmentTypeIndications);
        this.qualifyingPropertiesReferences.assign(src.qualifyingPropertiesReferences);
        // The superclass copy runs last, after this class's fields, the opposite order to reset.
        super.copyFrom(source);
    }

    @Override
    protected void setConfigProperty(String propertyName, String value) {
        // Names are matched with CoreUtils.equalsIgnoreCaseNullable; the two HMAC aliases are
        // tested first and both fall to the final else, which parses the value with
        // validateBoolean. Any name not claimed here, including list names XadesHelper does not
        // recognise, goes to SignatureConfig. isKnownProperty and getConfigProperty test the same
        // names, so a new property must be added to all three.
        if (!CoreUtils.equalsIgnoreCaseNullable(propertyName, "UseHMACSigning") && !CoreUtils.equalsIgnoreCaseNullable(propertyName, "HMACSigningUsed")) {
            if (CoreUtils.equalsIgnoreCaseNullable(propertyName, "KeyName")) {
                // Text properties pass through ValueConverter.asText before being stored.
                this.keyName = ConfigurableObject.ValueConverter.instance.asText(value);
            } else if (CoreUtils.equalsIgnoreCaseNullable(propertyName, "InclusiveNamespacesPrefixList")) {
                this.inclusiveNamespacesPrefixList = ConfigurableObject.ValueConverter.instance.asText(value);
            } else if (CoreUtils.equalsIgnoreCaseNullable(propertyName, "SignatureID")) {
                this.signatureId = ConfigurableObject.ValueConverter.instance.asText(value);
            } else if (CoreUtils.equalsIgnoreCaseNullable(propertyName, "SignedInfoID")) {
                this.signedInfoId = ConfigurableObject.ValueConverter.instance.asText(value);
            } else if (CoreUtils.equalsIgnoreCaseNullable(propertyName, "SignatureValueID")) {
                this.signatureValueId = ConfigurableObject.ValueConverter.instance.asText(value);
            } else if (CoreUtils.equalsIgnoreCaseNullable(propertyName, "KeyInfoID")) {
                this.keyInfoId = ConfigurableObject.ValueConverter.instance.asText(value);
            } else if (CoreUtils.equalsIgnoreCaseNullable(propertyName, "SignedPropertiesReferenceID")) {
                this.signedPropertiesReferenceId = ConfigurableObject.ValueConverter.instance.asText(value);
            } else if (CoreUtils.equalsIgnoreCaseNullable(propertyName, "SignedPropertiesID")) {
                this.signedPropertiesId = ConfigurableObject.ValueConverter.instance.asText(value);
            } else if (CoreUtils.equalsIgnoreCaseNullable(propertyName, "SignedSignaturePropertiesID")) {
                this.signedSignaturePropertiesId = ConfigurableObject.ValueConverter.instance.asText(value);
            } else if (CoreUtils.equalsIgnoreCaseNullable(propertyName, "QualifyingPropertiesID")) {
                this.qualifyingPropertiesId = ConfigurableObject.ValueConverter.instance.asText(value);
            } else if (CoreUtils.equalsIgnoreCaseNullable(propertyName, "ClaimedRoleText")) {
                this.claimedRoleText = ConfigurableObject.ValueConverter.instance.asText(value);
            } else if (CoreUtils.equalsIgnoreCaseNullable(propertyName, "ClaimedRolesXML")) {
                this.claimedRolesXml = ConfigurableObject.ValueConverter.instance.asText(value);
            } else if (XadesHelper.isDataObjectFormatProperty(propertyName)) {
                XadesHelper.setDataObjectFormatProperty(this.dataObjectFormats, propertyName, ConfigurableObject.ValueConverter.instance.asText(value));
            } else if (XadesHelper.isCommitmentTypeIndicationProperty(propertyName)) {
                // Only this branch passes the document, so setting a commitment-type property
                // creates it if it does not yet exist.
                XadesHelper.setCommitmentTypeIndicationProperty(this.commitmentTypeIndications, this.getDocument(), propertyName, ConfigurableObject.ValueConverter.instance.asText(value));
            } else if (XadesHelper.isQualifyingPropertiesReferenceProperty(propertyName)) {
                XadesHelper.setQualifyingPropertiesReferenceProperty(this.qualifyingPropertiesReferences, propertyName, ConfigurableObject.ValueConverter.instance.asText(value));
            } else {
                super.setConfigProperty(propertyName, value);
            }
        } else {
            this.useHmacSigning = ConfigurableObject.ValueConverter.instance.validateBoolean(value);
        }
    }

    @Override
    protected boolean isKnownProperty(String propertyName) {
        // Must list the same names as setConfigProperty and getConfigProperty. If a name is known
        // both here and to the superclass, this class's setter and getter handle it, since they
        // test their own names before deferring.
        return super.isKnownProperty(propertyName)
                || CoreUtils.equalsIgnoreCaseNullable(propertyName, "UseHMACSigning")
                || CoreUtils.equalsIgnoreCaseNullable(propertyName, "HMACSigningUsed")
                || CoreUtils.equalsIgnoreCaseNullable(propertyName, "KeyName")
                || CoreUtils.equalsIgnoreCaseNullable(propertyName, "InclusiveNamespacesPrefixList")
                || CoreUtils.equalsIgnoreCaseNullable(propertyName, "SignatureID")
                || CoreUtils.equalsIgnoreCaseNullable(propertyName, "SignedInfoID")
                || CoreUtils.equalsIgnoreCaseNullable(propertyName, "SignatureValueID")
                || CoreUtils.equalsIgnoreCaseNullable(propertyName, "KeyInfoID")
                || CoreUtils.equalsIgnoreCaseNullable(propertyName, "SignedPropertiesReferenceID")
                || CoreUtils.equalsIgnoreCaseNullable(propertyName, "SignedPropertiesID")
                || CoreUtils.equalsIgnoreCaseNullable(propertyName, "SignedSignaturePropertiesID")
                || CoreUtils.equalsIgnoreCaseNullable(propertyName, "QualifyingPropertiesID")
                || CoreUtils.equalsIgnoreCaseNullable(propertyName, "ClaimedRoleText")
                || CoreUtils.equalsIgnoreCaseNullable(propertyName, "ClaimedRolesXML")
                || XadesHelper.isDataObjectFormatProperty(propertyName)
                || XadesHelper.isCommitmentTypeIndicationProperty(propertyName)
                || XadesHelper.isQualifyingPropertiesReferenceProperty(propertyName);
    }

    @Override
    protected String getConfigProperty(String propertyName) {
        // Mirrors setConfigProperty: the HMAC aliases return formatBoolean of the flag, strings
        // come back through asIs, list properties are read through XadesHelper, and anything else
        // comes from SignatureConfig.
        if (!CoreUtils.equalsIgnoreCaseNullable(propertyName, "UseHMACSigning") && !CoreUtils.equalsIgnoreCaseNullable(propertyName, "HMACSigningUsed")) {
            if (CoreUtils.equalsIgnoreCaseNullable(propertyName, "KeyName")) {
                return ConfigurableObject.ValueConverter.instance.asIs(this.keyName);
            } else if (CoreUtils.equalsIgnoreCaseNullable(propertyName, "InclusiveNamespacesPrefixList")) {
                return ConfigurableObject.ValueConverter.instance.asIs(this.inclusiveNamespacesPrefixList);
            } else if (CoreUtils.equalsIgnoreCaseNullable(propertyName, "SignatureID")) {
                return ConfigurableObject.ValueConverter.instance.asIs(this.signatureId);
            } else if (CoreUtils.equalsIgnoreCaseNullable(propertyName, "SignedInfoID")) {
                return ConfigurableObject.ValueConverter.instance.asIs(this.signedInfoId);
            } else if (CoreUtils.equalsIgnoreCaseNullable(propertyName, "SignatureValueID")) {
                return ConfigurableObject.ValueConverter.instance.asIs(this.signatureValueId);
            } else if (CoreUtils.equalsIgnoreCaseNullable(propertyName, "KeyInfoID")) {
                return ConfigurableObject.ValueConverter.instance.asIs(this.keyInfoId);
            } else if (CoreUtils.equalsIgnoreCaseNullable(propertyName, "SignedPropertiesReferenceID")) {
                return ConfigurableObject.ValueConverter.instance.asIs(this.signedPropertiesReferenceId);
            } else if (CoreUtils.equalsIgnoreCaseNullable(propertyName, "SignedPropertiesID")) {
                return ConfigurableObject.ValueConverter.instance.asIs(this.signedPropertiesId);
            } else if (CoreUtils.equalsIgnoreCaseNullable(propertyName, "SignedSignaturePropertiesID")) {
                return ConfigurableObject.ValueConverter.instance.asIs(this.signedSignaturePropertiesId);
            } else if (CoreUtils.equalsIgnoreCaseNullable(propertyName, "QualifyingPropertiesID")) {
                return ConfigurableObject.ValueConverter.instance.asIs(this.qualifyingPropertiesId);
            } else if (CoreUtils.equalsIgnoreCaseNullable(propertyName, "ClaimedRoleText")) {
                return ConfigurableObject.ValueConverter.instance.asIs(this.claimedRoleText);
            } else if (CoreUtils.equalsIgnoreCaseNullable(propertyName, "ClaimedRolesXML")) {
                return ConfigurableObject.ValueConverter.instance.asIs(this.claimedRolesXml);
            } else if (XadesHelper.isDataObjectFormatProperty(propertyName)) {
                return ConfigurableObject.ValueConverter.instance.asIs(XadesHelper.getDataObjectFormatProperty(this.dataObjectFormats, propertyName));
            } else if (XadesHelper.isCommitmentTypeIndicationProperty(propertyName)) {
                return ConfigurableObject.ValueConverter.instance.asIs(XadesHelper.getCommitmentTypeIndicationProperty(this.commitmentTypeIndications, propertyName));
            } else {
                // The last list check is folded into a conditional: a
                // qualifying-properties-reference name reads from qualifyingPropertiesReferences,
                // any other name goes to the superclass.
                return XadesHelper.isQualifyingPropertiesReferenceProperty(propertyName) ? ConfigurableObject.ValueConverter.instance.asIs(XadesHelper.getQualifyingPropertiesReferenceProperty(this.qualifyingPropertiesReferences, propertyName)) : super.getConfigProperty(propertyName);
            }
        } else {
            return ConfigurableObject.ValueConverter.instance.formatBoolean(this.useHmacSigning);
        }
    }

    public void setCanonicalizationMethod(int value) {
        // Stores the XadesHelper conversion of the public code, narrowed to short;
        // getCanonicalizationMethod applies the reverse conversion.
        this.canonicalizationMethod = (short) XadesHelper.toCanonicalizationMethod(value);
    }

    public void setKeyInfoIncluded(boolean value) {
        this.keyInfoIncluded = value;
    }

    public void setSignatureType(int value) {
        // Stores the converted form code; getSignatureType converts it back with
        // toSignatureFormIndex.
        this.signatureType = (short) XadesHelper.toXadesFormCode(value);
    }

    public void setDigestMethod(int value) {
        // The value is converted first and compared with the stored code; if they are equal the
        // method returns early and sha512Selected keeps its earlier value. Example: if
        // digestMethod already equals the conversion of 4, a second call with 4 changes nothing; a
        // call whose converted code differs stores it and sets sha512Selected true only when the
        // raw value was 4.
        short newDf = XadesHelper.toXadesVersion(value);
        if (this.digestMethod == newDf) {
            return;
        }
        this.digestMethod = newDf;
        this.sha512Selected = value == 4;
    }

    public void setSignatureValueId(String value) {
        // Stored as given, with no conversion; the SignatureValueID property name sets the same
        // field.
        this.signatureValueId = value;
    }
}
