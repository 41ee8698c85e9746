package obnorix;

import app.signing.PdfSignatureSettings;
import app.signing.XmlSecurityException;

/**
*  The PDFSignature object represents a digital signature in a PDF document.
*/
public class PDFSignature implements Cloneable {

  /**
   * Every getter and setter goes straight to this native object.
   */
  private PdfSignatureSettings nativeSignature = null;

  /**
   * Allowed-changes codes used by getAllowedChanges and setAllowedChanges.
   */
  public static final int psacNone = 0;

  public static final int psacFillInForms = 1;

  public static final int psacComment = 2;

  public static final int psacAll = 3;

  /**
   * Signature level codes used by getLevel and setLevel.
   */
  public static final int pslLegacy = 0;

  public static final int pslBES = 1;

  public static final int pslEPES = 2;

  public static final int pslLTV = 3;

  public static final int pslDocumentTimestamp = 4;

  /**
   * Signature validation result codes.
   */
  public static final int svtValid = 0;

  public static final int svtUnknown = 1;

  public static final int svtCorrupted = 2;

  public static final int svtSignerNotFound = 3;

  public static final int svtFailure = 4;

  /**
   * Chain validation result codes.
   */
  public static final int cvtValid = 0;

  public static final int cvtValidButUntrusted = 1;

  public static final int cvtInvalid = 2;

  public static final int cvtCantBeEstablished = 3;

  /**
    * The set of changes allowed for the document after signing.
    */
  public int getAllowedChanges() {
    return nativeSignature.getAllowedChanges();
  }

  /**
    * The set of changes allowed for the document after signing.
    */
  public void setAllowedChanges(int value) throws ObnoRixException {
    // Native XmlSecurityException failures are rethrown as ObnoRixException. All setters
    // below follow the same pattern.
    try {
      nativeSignature.setAllowedChanges(value);
    }
    catch (XmlSecurityException xse) {
      throw new ObnoRixException(xse);
    }
  }

  /**
    * The name of the person and/or organization who created the document.
    */
  public String getAuthorName() {
    return nativeSignature.getAuthorName();
  }

  /**
    * The name of the person and/or organization who created the document.
    */
  public void setAuthorName(String value) throws ObnoRixException {
    try {
      nativeSignature.setAuthorName(value);
    }
    catch (XmlSecurityException xse) {
      throw new ObnoRixException(xse);
    }
  }

  /**
    * The index of the certificate associated with the signature.
    */
  public int getCertificateIndex() {
    return nativeSignature.getPageNumber();
  }

  /**
    * Whether to mark the signature as certifying.
    */
  public boolean getCertification() {
    return nativeSignature.isDocTimestamp();
  }

  /**
    * Whether to mark the signature as certifying.
    */
  public void setCertification(boolean value) throws ObnoRixException {
    try {
      nativeSignature.setDocTimestamp(value);
    }
    catch (XmlSecurityException xse) {
      throw new ObnoRixException(xse);
    }
  }

  /**
    * The details of certificate chain validation, if any.
    */
  public int getChainValidationDetails() {
    return nativeSignature.getChainStatusCode();
  }

  /**
    * The result of certificate chain validation, if any.
    */
  public int getChainValidationResult() {
    // The chain result is read from the native validity code.
    return nativeSignature.getValidityCode();
  }

  /**
    * Claimed time of signing, as specified in the signature object.
    */
  public String getClaimedSigningTime() {
    // The claimed time is returned as text, exactly as stored in the native object.
    return nativeSignature.getSigningTimeText();
  }

  /**
    * Claimed time of signing, as specified in the signature object.
    */
  public void setClaimedSigningTime(String value) throws ObnoRixException {
    try {
      nativeSignature.setSigningDate(value);
    }
    catch (XmlSecurityException xse) {
      throw new ObnoRixException(xse);
    }
  }

  /**
    * Information for obtaining details about the signer or for contacting the signer.
    */
  public String getContactInfo() {
    return nativeSignature.getContactInfo();
  }

  /**
    * Information for obtaining details about the signer or for contacting the signer.
    */
  public void setContactInfo(String value) throws ObnoRixException {
    try {
      nativeSignature.setContactInfo(value);
    }
    catch (XmlSecurityException xse) {
      throw new ObnoRixException(xse);
    }
  }

  /**
    * The offset within the document where the signature `covers` the document.
    */
  public int getCoverageEndsAt() {
    return nativeSignature.getCoverageEnd();
  }

  /**
    * Data to be included in the content of the document timestamp signature.
    */
  public byte[] getCustomData() {
    // Returns the native array as is, so callers should not modify it.
    return nativeSignature.getCustomData();
  }

  /**
    * Data to be included in the content of the document timestamp signature.
    */
  public void setCustomData(byte[] value) throws ObnoRixException {
    try {
      // Stores a copy of the array, so later changes to the caller's array have no effect. Null is
      // passed through unchanged.
      nativeSignature.setCustomData(value == null ? null : value.clone());
    }
    catch (XmlSecurityException xse) {
      throw new ObnoRixException(xse);
    }
  }

  /**
    * Specifies whether to create an empty annotation.
    */
  public boolean getEmptyField() {
    return nativeSignature.isEmptyField();
  }

  /**
    * Specifies whether to create an empty annotation.
    */
  public void setEmptyField(boolean value) throws ObnoRixException {
    try {
      nativeSignature.setEmptyField(value);
    }
    catch (XmlSecurityException xse) {
      throw new ObnoRixException(xse);
    }
  }

  /**
    * The name of the signature handler to be used for signing the fields in the document.
    */
  public String getFilterName() {
    return nativeSignature.getSignerName();
  }

  /**
    * The name of the signature handler to be used for signing the fields in the document.
    */
  public void setFilterName(String value) throws ObnoRixException {
    try {
      nativeSignature.setSignerName(value);
    }
    catch (XmlSecurityException xse) {
      throw new ObnoRixException(xse);
    }
  }

  /**
    * The full name of the signature handler to be used for signing the fields in the document.
    */
  public String getFullSignatureName() {
    return nativeSignature.getFullSignatureName();
  }

  /**
    * Defines the hash algorithm to be used for signature creation.
    */
  public String getHashAlgorithm() {
    // The hash algorithm is held in the native digest algorithm setting.
    return nativeSignature.getDigestAlgorithm();
  }

  /**
    * Defines the hash algorithm to be used for signature creation.
    */
  public void setHashAlgorithm(String value) throws ObnoRixException {
    try {
      nativeSignature.setDigestAlgorithm(value);
    }
    catch (XmlSecurityException xse) {
      throw new ObnoRixException(xse);
    }
  }

  /**
    * The height of the rectangle of the signature annotation (if any) in the PDF file.
    */
  public int getHeight() {
    return nativeSignature.getWidgetHeight();
  }

  /**
    * The height of the rectangle of the signature annotation (if any) in the PDF file.
    */
  public void setHeight(int value) throws ObnoRixException {
    try {
      nativeSignature.setWidgetHeight(value);
    }
    catch (XmlSecurityException xse) {
      throw new ObnoRixException(xse);
    }
  }

  /**
    * The advanced signature type used to sign the PDF document.
    */
  public int getLevel() {
    return nativeSignature.getSignatureLevel();
  }

  /**
    * The advanced signature type used to sign the PDF document.
    */
  public void setLevel(int value) throws ObnoRixException {
    try {
      nativeSignature.setSignatureLevel(value);
    }
    catch (XmlSecurityException xse) {
      throw new ObnoRixException(xse);
    }
  }

  /**
    * The CPU host name or physical location of the signing to be included in the signature.
    */
  public String getLocation() {
    return nativeSignature.getLocation();
  }

  /**
    * The CPU host name or physical location of the signing to be included in the signature.
    */
  public void setLocation(String value) throws ObnoRixException {
    try {
      nativeSignature.setLocation(value);
    }
    catch (XmlSecurityException xse) {
      throw new ObnoRixException(xse);
    }
  }

  /**
    * The horizontal offset of the rectangle of the signature on the selected page of the PDF document associated with this signature object.
    */
  public int getOffsetX() {
    return nativeSignature.getWidgetOffsetX();
  }

  /**
    * The horizontal offset of the rectangle of the signature on the selected page of the PDF document associated with this signature object.
    */
  public void setOffsetX(int value) throws ObnoRixException {
    try {
      nativeSignature.setWidgetOffsetX(value);
    }
    catch (XmlSecurityException xse) {
      throw new ObnoRixException(xse);
    }
  }

  /**
    * The vertical offset of the rectangle of the signature on the selected page of the PDF document associated with this signature object.
    */
  public int getOffsetY() {
    return nativeSignature.getWidgetOffsetY();
  }

  /**
    * The vertical offset of the rectangle of the signature on the selected page of the PDF document associated with this signature object.
    */
  public void setOffsetY(int value) throws ObnoRixException {
    try {
      nativeSignature.setWidgetOffsetY(value);
    }
    catch (XmlSecurityException xse) {
      throw new ObnoRixException(xse);
    }
  }

  /**
    * The document page on which to place the signature field.
    */
  public int getPage() {
    // Reports the native effective page, and there is no matching setter.
    return nativeSignature.getEffectivePage();
  }

  /**
    * The hash of the signature policy.
    */
  public String getPolicyHash() {
    // The policy hash is held in the native digest value.
    return nativeSignature.getDigestValue();
  }

  /**
    * The hash of the signature policy.
    */
  public void setPolicyHash(String value) throws ObnoRixException {
    try {
      nativeSignature.setDigestValue(value);
    }
    catch (XmlSecurityException xse) {
      throw new ObnoRixException(xse);
    }
  }

  /**
    * The hash algorithm of the signature policy to apply.
    */
  public String getPolicyHashAlgorithm() {
    return nativeSignature.getPolicyName();
  }

  /**
    * The hash algorithm of the signature policy to apply.
    */
  public void setPolicyHashAlgorithm(String value) throws ObnoRixException {
    try {
      nativeSignature.setPolicyName(value);
    }
    catch (XmlSecurityException xse) {
      throw new ObnoRixException(xse);
    }
  }

  /**
    * The identifier of the signature policy.
    */
  public String getPolicyID() {
    return nativeSignature.getPolicyId();
  }

  /**
    * The identifier of the signature policy.
    */
  public void setPolicyID(String value) throws ObnoRixException {
    try {
      nativeSignature.setPolicyId(value);
    }
    catch (XmlSecurityException xse) {
      throw new ObnoRixException(xse);
    }
  }

  /**
    * The reason for the signature, to be included in the signature.
    */
  public String getReason() {
    return nativeSignature.getReason();
  }

  /**
    * The reason for the signature, to be included in the signature.
    */
  public void setReason(String value) throws ObnoRixException {
    try {
      nativeSignature.setReason(value);
    }
    catch (XmlSecurityException xse) {
      throw new ObnoRixException(xse);
    }
  }

  /**
    * The bytes of the signature.
    */
  public byte[] getSignatureBytes() {
    return nativeSignature.getCustomBytes();
  }

  /**
    * The internal (short) name of the signature.
    */
  public String getSignatureName() {
    return nativeSignature.getSignatureName();
  }

  /**
    * The internal (short) name of the signature.
    */
  public void setSignatureName(String value) throws ObnoRixException {
    try {
      nativeSignature.setSignatureName(value);
    }
    catch (XmlSecurityException xse) {
      throw new ObnoRixException(xse);
    }
  }

  /**
    * The result of signature validation operation.
    */
  public int getSignatureValidationResult() {
    return nativeSignature.getSignatureValidationResult();
  }

  /**
    * The subject distinguished name of the signer's certificate.
    */
  public String getSubjectRDN() {
    // The subject RDN is read from the native display name.
    return nativeSignature.getDisplayName();
  }

  /**
    * Whether the signature is timestamped.
    */
  public boolean getTimestamped() {
    return nativeSignature.isValidated();
  }

  /**
    * Validated time of signing.
    */
  public String getValidatedSigningTime() {
    return nativeSignature.getSigningDate();
  }

  /**
    * Provides information about the result of the signature validation process.
    */
  public String getValidationLog() {
    return nativeSignature.getAuthorLabel();
  }

  /**
    * The width of the rectangle of the signature annotation in the PDF file.
    */
  public int getWidth() {
    return nativeSignature.getWidgetWidth();
  }

  /**
    * The width of the rectangle of the signature annotation in the PDF file.
    */
  public void setWidth(int value) throws ObnoRixException {
    try {
      nativeSignature.setWidgetWidth(value);
    }
    catch (XmlSecurityException xse) {
      throw new ObnoRixException(xse);
    }
  }

  /**
    * Creates a copy of the PDFSignature class instance.
    */
  public Object clone() throws CloneNotSupportedException {
    // Clones the native settings, so the copy shares no state with this instance.
    return new PDFSignature((PdfSignatureSettings) nativeSignature.clone());
  }

  /**
    * Creates a new instance of PDFSignature.
    */
  public PDFSignature() {
    nativeSignature = new PdfSignatureSettings();
  }

  /**
   * Wraps the given native settings without copying them.
   */
  PDFSignature(PdfSignatureSettings nativeSignature) {
    this.nativeSignature = nativeSignature;
  }

  PdfSignatureSettings getNativeSignature() {
    return nativeSignature;
  }
}
