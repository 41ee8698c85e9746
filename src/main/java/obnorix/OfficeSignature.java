package obnorix;

import app.signing.SignatureInfoSettings;
import app.signing.XmlSecurityException;

/**
 * The OfficeSignature type represents a digital signature present in an office document.
 */
public class OfficeSignature implements Cloneable {
  // type-specific id constants
  /**
   * Denotes the legacy CryptoAPI-type signature.
   */
  public static final int ostBinaryCryptoAPI = 1;
  /**
   * Denotes the legacy XMLDSig-type signature.
   */
  public static final int ostBinaryXML = 2;
  /**
   * Denotes the default signature type.
   */
  public static final int ostDefault = 0;
  /**
   * Denotes an OpenDocument signature.
   */
  public static final int ostOpenDocument = 5;
  /**
   * Denotes an OPC (OpenXml) signature.
   */
  public static final int ostOpenXML = 3;
  /**
   * Denotes an XPS signature.
   */
  public static final int ostOpenXPS = 4;

  // chain validation result id constants
  /**
   * The validation chain was built and checked successfully.
   */
  public static final int cvtValid = 0;
  /**
   * The chain was built and checked but one or more certificates in it could not be
   * validated.
   */
  public static final int cvtValidButUntrusted = 1;
  /**
   * The chain was built and checked and one or more certificates in it were found
   * invalid.
   */
  public static final int cvtInvalid = 2;
  /**
   * The chain could not be built.
   */
  public static final int cvtCantBeEstablished = 3;

  // signature validation result id constants
  /**
   * The signature is valid.
   */
  public static final int svtValid = 0;
  /**
   * The signature's validation result is unknown.
   */
  public static final int svtUnknown = 1;
  /**
   * The signature validation has failed because the signature is corrupted.
   */
  public static final int svtCorrupted = 2;
  /**
   * The signing certificate could not be found.
   */
  public static final int svtSignerNotFound = 3;
  /**
   * Another problem occurred during the validation so that the true signature
   * validation result is unknown.
   */
  public static final int svtFailure = 4;

  // XAdES form identifiers
  /**
   * Defines a non-extended XML Signature.
   */
  public static final int xafNone = 0;
  /**
   * The basic XAdES signature form.
   */
  public static final int xafBasic = 1;
  /**
   * Defines the XAdES-BES form.
   */
  public static final int xafBES = 2;
  /**
   * Defines the XAdES-EPES form.
   */
  public static final int xafEPES = 3;
  /**
   * Defines the XAdES-T form.
   */
  public static final int xafT = 4;
  /**
   * Defines the XAdES-XL form.
   */
  public static final int xafXL = 7;
  /**
   * Defines the XAdES-C form.
   */
  public static final int xafC = 5;
  /**
   * Defines the XAdES-X form.
   */
  public static final int xafX = 6;
  /**
   * Defines the XAdES-A form.
   */
  public static final int xafA = 8;
  /**
   * Defines the extended XAdES-BES form.
   */
  public static final int xafExtendedBES = 9;
  /**
   * Defines the extended XAdES-EPES form.
   */
  public static final int xafExtendedEPES = 10;
  /**
   * Defines the extended XAdES-T form.
   */
  public static final int xafExtendedT = 11;
  /**
   * Defines the extended XAdES-C form.
   */
  public static final int xafExtendedC = 12;
  /**
   * Defines the extended XAdES-X form.
   */
  public static final int xafExtendedX = 13;
  /**
   * Defines the extended XAdES-X-Long form.
   */
  public static final int xafExtendedXLong = 14;
  /**
   * Defines the extended XAdES-X-L form.
   */
  public static final int xafExtendedXL = 15;
  /**
   * Defines the extended XAdES-A form.
   */
  public static final int xafExtendedA = 16;

  // XAdES Version id constants

  /**
   * Defines no XAdES version.
   */
  public static final int xavUnknown = 0;
  /**
   * Defines XAdES version 1.1.1.
   */
  public static final int xav111 = 1;
  /**
   * Defines XAdES version 1.2.2.
   */
  public static final int xav122 = 2;
  /**
   * Defines XAdES version 1.3.2.
   */
  public static final int xav132 = 3;
  /**
   * Defines XAdES version 1.4.1.
   */
  public static final int xav141 = 4;

  /**
   * Every accessor forwards to this delegate, so this wrapper keeps no state of its own. The
   * public constructor gives it a fresh delegate, and the package constructor adopts an existing
   * one.
   */
  private SignatureInfoSettings delegate = null;

  /**
   * Initializes a new instance of the OfficeSignature class.
   */
  public OfficeSignature() {
    // A new instance starts from a freshly created settings object rather than from null.
    delegate = new SignatureInfoSettings();

  }

  /**
   * This constructor shares the given delegate rather than copying it. Changes made through this
   * wrapper therefore show up wherever that delegate is also held, such as in a list's backing
   * store.
   */
  OfficeSignature(SignatureInfoSettings delegate) {
    // A null here would make every later accessor throw NullPointerException.
    this.delegate = delegate;
  }

  /**
   * Returns the index of the certificate representing the signer in the CertificateChain collection.
   * @return The index of the certificate representing the signer in the CertificateChain collection
   */
  public int getCertificateIndex()
  {
    return delegate.getSignatureCount();
  }
  /**
   * Returns additional validation info.
   * @return Additional validation info
   */
  public int getChainValidationDetails()
  {
    return delegate.getTimeUnit();
  }
  /**
   * Contains the signature's certificate chain validation result.
   * @return The signature's certificate chain validation result
   */
  public int getChainValidationResult()
  {
    return delegate.getValidity();
  }
  /**
   * The signing time claimed by the signer in the signature data.
   * @return The signing time claimed by the signer in the signature data
   */
  public String getClaimedSigningTime()
  {
    return delegate.getSigningTime();
  }
  /**
   * The signing time claimed by the signer in the signature data.
   * @param value The signing time claimed by the signer in the signature data
   */
  public void setClaimedSigningTime(String value)
    throws ObnoRixException
  {
    try
    {
      // The checked XmlSecurityException is rewrapped as ObnoRixException, so callers only
      // handle this package's exception type. Every setter below follows the same pattern.
      delegate.setSigningTime(value);
    }
    catch (XmlSecurityException e)
    {
      throw new ObnoRixException(e);
    }
  }
  /**
   * Controls whether to add a digital signature to the package-core-properties part of the document.
   * @return Controls whether to add a digital signature to the package-core-properties part of the document
   */
  public boolean getCorePropertiesSigned()
  {
    // The core-properties flag is stored in the delegate's autoSign property. Here the getter name
    // and the delegate name do not match.
    return delegate.isAutoSign();
  }
  /**
   * Controls whether to add a digital signature to the package-core-properties part of the document.
   * @param value Controls whether to add a digital signature to the package-core-properties part of the document
   */
  public void setCorePropertiesSigned(boolean value)
    throws ObnoRixException
  {
    try
    {
      // Writes the same autoSign property that getCorePropertiesSigned reads.
      delegate.setAutoSign(value);
    }
    catch (XmlSecurityException e)
    {
      throw new ObnoRixException(e);
    }
  }
  /**
   * Controls whether to add a digital signature to the document-signatures part of the document.
   * @return Controls whether to add a digital signature to the document-signatures part of the document
   */
  public boolean getDocumentSigned()
  {
    // The document-signatures flag is the delegate's enabled property.
    return delegate.isEnabled();
  }
  /**
   * Controls whether to add a digital signature to the document-signatures part of the document.
   * @param value Controls whether to add a digital signature to the document-signatures part of the document
   */
  public void setDocumentSigned(boolean value)
    throws ObnoRixException
  {
    try
    {
      // Writes the enabled property that getDocumentSigned reads.
      delegate.setEnabled(value);
    }
    catch (XmlSecurityException e)
    {
      throw new ObnoRixException(e);
    }
  }
  /**
   * Validity end date for the signing certificate.
   * @return Validity end date for the signing certificate
   */
  public String getExpireTime()
  {
    // Returns the delegate's text form of the expiry time, not a date object.
    return delegate.getExpireTimeText();
  }
  /**
   * The name of the hash algorithm to be included into the current signature.
   * @return The name of the hash algorithm to be included into the current signature
   */
  public String getHashAlgorithm()
  {
    return delegate.getDigestAlgorithm();
  }
  /**
   * The name of the hash algorithm to be included into the current signature.
   * @param value The name of the hash algorithm to be included into the current signature
   */
  public void setHashAlgorithm(String value)
    throws ObnoRixException
  {
    try
    {
      delegate.setDigestAlgorithm(value);
    }
    catch (XmlSecurityException e)
    {
      throw new ObnoRixException(e);
    }
  }
  /**
   * Issuer distinguished name of the signing certificate.
   * @return Issuer distinguished name of the signing certificate
   */
  public String getIssuerRDN()
  {
    return delegate.getSignerName();
  }
  /**
   * Latest Archival Timestamp value.
   * @return Latest Archival Timestamp value
   */
  public String getLastArchivalTime()
  {
    return delegate.getValidTo();
  }
  /**
   * Contains the hash of the policy that the signature points to.
   * @return Contains the hash of the policy that the signature points to
   */
  public String getPolicyHash()
  {
    return delegate.getSigPolicyHash();
  }
  /**
   * Contains the hash of the policy that the signature points to.
   * @param value Contains the hash of the policy that the signature points to
   */
  public void setPolicyHash(String value)
    throws ObnoRixException
  {
    try
    {
      delegate.setSigPolicyHash(value);
    }
    catch (XmlSecurityException e)
    {
      throw new ObnoRixException(e);
    }
  }
  /**
   * Specifies the name of the hash algorithm to be used while hashing the policy.
   * @return Specifies the name of the hash algorithm to be used while hashing the policy
   */
  public String getPolicyHashAlgorithm()
  {
    return delegate.getSigPolicyHashAlgorithm();
  }
  /**
   * Specifies the name of the hash algorithm to be used while hashing the policy.
   * @param value Specifies the name of the hash algorithm to be used while hashing the policy
   */
  public void setPolicyHashAlgorithm(String value)
    throws ObnoRixException
  {
    try
    {
      delegate.setSigPolicyHashAlgorithm(value);
    }
    catch (XmlSecurityException e)
    {
      throw new ObnoRixException(e);
    }
  }
  /**
   * A unique identifier of the policy.
   * @return A unique identifier of the policy
   */
  public String getPolicyID()
  {
    return delegate.getSigPolicyId();
  }
  /**
   * A unique identifier of the policy.
   * @param value A unique identifier of the policy
   */
  public void setPolicyID(String value)
    throws ObnoRixException
  {
    try
    {
      delegate.setSigPolicyId(value);
    }
    catch (XmlSecurityException e)
    {
      throw new ObnoRixException(e);
    }
  }
  /**
   * URI of the policy that serves as the signature context.
   * @return URI of the policy that serves as the signature context
   */
  public String getPolicyURI()
  {
    return delegate.getSigPolicyUri();
  }
  /**
   * URI of the policy that serves as the signature context.
   * @param value URI of the policy that serves as the signature context
   */
  public void setPolicyURI(String value)
    throws ObnoRixException
  {
    try
    {
      delegate.setSigPolicyUri(value);
    }
    catch (XmlSecurityException e)
    {
      throw new ObnoRixException(e);
    }
  }
  /**
   * Serial number of the signer's certificate.
   * @return Serial number of the signer's certificate
   */
  public byte[] getSerialNumber()
  {
    // Returns the array the delegate provides. Whether it is a copy depends on the delegate, so
    // callers should not assume they may modify it.
    return delegate.getSignerCertificate();
  }
  /**
   * Specifies raw signature bytes.
   * @return Specifies raw signature bytes
   */
  public byte[] getSignatureBytes()
  {
    return delegate.getSignatureValue();
  }
  /**
   * The reason for signing reported in the signature.
   * @return The reason for signing reported in the signature
   */
  public String getSignatureInfoComments()
  {
    // These comments are stored in the delegate's signatureComments property.
    return delegate.getSignatureComments();
  }
  /**
   * The reason for signing reported in the signature.
   * @param value The reason for signing reported in the signature
   */
  public void setSignatureInfoComments(String value)
    throws ObnoRixException
  {
    try
    {
      // Writes the signatureComments property that getSignatureInfoComments reads.
      delegate.setSignatureComments(value);
    }
    catch (XmlSecurityException e)
    {
      throw new ObnoRixException(e);
    }
  }
  /**
   * Specifies the text box description associated with the signature.
   * @return Specifies the text box description associated with the signature
   */
  public String getSignatureInfoText()
  {
    // The text box description is the delegate's signatureText property.
    return delegate.getSignatureText();
  }
  /**
   * Specifies the text box description associated with the signature.
   * @param value Specifies the text box description associated with the signature
   */
  public void setSignatureInfoText(String value)
    throws ObnoRixException
  {
    try
    {
      delegate.setSignatureText(value);
    }
    catch (XmlSecurityException e)
    {
      throw new ObnoRixException(e);
    }
  }
  /**
   * Controls whether to add a digital signature to the signature-origin part of the document.
   * @return Controls whether to add a digital signature to the signature-origin part of the document
   */
  public boolean getSignatureOriginSigned()
  {
    // The signature-origin flag is stored in the delegate's autoCertificate property.
    return delegate.isAutoCertificate();
  }
  /**
   * Controls whether to add a digital signature to the signature-origin part of the document.
   * @param value Controls whether to add a digital signature to the signature-origin part of the document
   */
  public void setSignatureOriginSigned(boolean value)
    throws ObnoRixException
  {
    try
    {
      // Writes the autoCertificate property that getSignatureOriginSigned reads.
      delegate.setAutoCertificate(value);
    }
    catch (XmlSecurityException e)
    {
      throw new ObnoRixException(e);
    }
  }
  /**
   * The type of the signature.
   * @return The type of the signature
   */
  public int getSignatureType()
  {
    // The signature type is the delegate's mode value, one of the ost constants above, such as
    // ostOpenXML = 3.
    return delegate.getMode();
  }
  /**
   * The type of the signature.
   * @param type The type of the signature
   */
  public void setSignatureType(int type)
    throws ObnoRixException
  {
    try
    {
      // Values outside the ost constants are passed on unchanged. Any rejection comes only from
      // the delegate, as the rewrapped exception.
      delegate.setMode(type);
    }
    catch (XmlSecurityException e)
    {
      throw new ObnoRixException(e);
    }
  }
  /**
   * Contains the signature's validation result.
   * @return The signature's validation result
   */
  public int getSignatureValidationResult()
  {
    // The result is compared against the svt constants, where 0 means valid.
    return delegate.getValidationMode();
  }
  /**
   * Unique identifier of the signing certificate.
   * @return Unique identifier of the signing certificate
   */
  public byte[] getSubjectKeyID()
  {
    return delegate.getSignedData();
  }
  /**
   * Certificate subject distinguished name of the signing certificate.
   * @return Certificate subject distinguished name of the signing certificate
   */
  public String getSubjectRDN()
  {
    return delegate.getSignatureAlgorithm();
  }
  /**
   * Specifies whether the signature has been timestamped.
   * @return Specifies whether the signature has been timestamped.
   */
  public boolean getTimestamped()
  {
    return delegate.getTimestamped();
  }
  /**
   * Returns the value of the signing time obtained from a validated timestamp.
   * @return The value of the signing time obtained from a validated timestamp
   */
  public String getValidatedSigningTime()
  {
    return delegate.getValidFrom();
  }
  /**
   * Holds the log entry for the signature validation.
   * @return Holds the log entry for the signature validation
   */
  public String getValidationLog()
  {
    return delegate.getPolicyName();
  }
  /**
   * Indicates whether the signature is a XAdES signature.
   * @return Indicates whether the signature is a XAdES signature
   */
  public boolean getXAdES()
  {
    return delegate.getXAdES();
  }
  /**
   * Controls whether to produce a XAdES signature instead of a common XML Signature.
   * @param value Controls whether to produce a XAdES signature instead of a common XML Signature
   */
  public void setXAdES(boolean value)
    throws ObnoRixException
  {
    try
    {
      delegate.setXAdES(value);
    }
    catch (XmlSecurityException e)
    {
      throw new ObnoRixException(e);
    }
  }
  /**
   * Specifies the XAdES signature form.
   * @return Specifies the XAdES signature form
   */
  public int getXAdESForm()
  {
    // The form is one of the xaf constants. Their numbers do not follow the order of the names;
    // for example xafXL is 7 while xafC is 5.
    return delegate.getXAdESForm();
  }
  /**
   * Specifies the XAdES signature form.
   * @param form Specifies the XAdES signature form
   */
  public void setXAdESForm(int form)
    throws ObnoRixException
  {
    try
    {
      // The form number is passed through unchecked here, so only the delegate can reject an
      // unknown value.
      delegate.setXAdESForm(form);
    }
    catch (XmlSecurityException e)
    {
      throw new ObnoRixException(e);
    }
  }
  /**
   * Specifies the target version of XAdES standard to use while producing the signature.
   * @return  Specifies the target version of XAdES standard to use while producing the signature
   */
  public int getXAdESVersion()
  {
    return delegate.getXAdESVersion();
  }
  /**
   * Specifies the target version of XAdES standard to use while producing the signature.
   * @param version  Specifies the target version of XAdES standard to use while producing the signature
   */
  public void setXAdESVersion(int version)
    throws ObnoRixException
  {
    try
    {
      // The version is one of the xav constants, where 0 means unknown.
      delegate.setXAdESVersion(version);
    }
    catch (XmlSecurityException e)
    {
      throw new ObnoRixException(e);
    }
  }

  /**
   * Clone is deep with respect to the delegate. The copy wraps a cloned settings object, so
   * changes to the copy do not reach the original.
   */
  @Override
  public Object clone()
    throws CloneNotSupportedException
  {
    return new OfficeSignature((SignatureInfoSettings) delegate.clone());
  }

  /**
   * This accessor is package-private, so lists can reach the shared delegate without exposing it
   * publicly.
   */
  SignatureInfoSettings getDelegate()
  {
    return delegate;
  }
}
