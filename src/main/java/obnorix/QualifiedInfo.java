package obnorix;

import app.signing.TslState;
import app.signing.XmlSecurityException;

/**
 *  The qualified information of a qualified certificate.
 */ 
public class QualifiedInfo implements Cloneable {
  // Source    
  
  /**
   *  Unknown. 
   */
  public static final int qisUnknown = 0;
  
  /**
   *  Certificate. 
   */
  public static final int qisCertificate = 1;
  
  /**
   *  Trusted List. 
   */
  public static final int qisTSL = 2;
  
  /**
   *  Both Certificate and Trusted List. 
   */
  public static final int qisBoth = 3;
  

  
  // CertificateQualifiedStatus    
  
  /**
   *  Unknown. 
   */
  public static final int sqsUnknown = 0;
  
  /**
   *  None. 
   */
  public static final int sqsNone = 1;
  
  /**
   *  Granted. 
   */
  public static final int sqsGranted = 2;
  
  /**
   *  Withdrawn. 
   */
  public static final int sqsWithdrawn = 3;
  
  /**
   *  Set by National Law. 
   */
  public static final int sqsSetByNationalLaw = 4;
  
  /**
   *  Deprecated by National Law. 
   */
  public static final int sqsDeprecatedByNationalLaw = 5;
  
  /**
   *  Recognized at National Level. 
   */
  public static final int sqsRecognizedAtNationalLevel = 6;
  
  /**
   *  Deprecated at National Level. 
   */
  public static final int sqsDeprecatedAtNationalLevel = 7;
  
  /**
   *  Under supervision. 
   */
  public static final int sqsUnderSupervision = 8;
  
  /**
   *  Supervision in cessation. 
   */
  public static final int sqsSupervisionInCessation = 9;
  
  /**
   *  Supervision ceased. 
   */
  public static final int sqsSupervisionCeased = 10;
  
  /**
   *  Supervision revoked. 
   */
  public static final int sqsSupervisionRevoked = 11;
  
  /**
   *  Accredited. 
   */
  public static final int sqsAccredited = 12;
  
  /**
   *  Accreditation ceased. 
   */
  public static final int sqsAccreditationCeased = 13;
  
  /**
   *  Accreditation revoked. 
   */
  public static final int sqsAccreditationRevoked = 14;
  
  /**
   *  In Accordance. 
   */
  public static final int sqsInAccordance = 15;
  
  /**
   *  Expired. 
   */
  public static final int sqsExpired = 16;
  
  /**
   *  Suspended. 
   */
  public static final int sqsSuspended = 17;
  
  /**
   *  Revoked. 
   */
  public static final int sqsRevoked = 18;
  
  /**
   *  Not in Accordance. 
   */
  public static final int sqsNotInAccordance = 19;
  
  
  /**
   * Never null: every constructor sets it, and all getters and setters go through it.
   */
  private TslState handle;
  
  /**
   *  Creates an instance of the QualifiedInfo class with parameters by defaults.
   */
  public QualifiedInfo() {
    handle = null;
    // The default constructor gives each instance its own new TslState.
    handle = new TslState();
  }
  
  /**
   *  Creates an instance of the QualifiedInfo class from handle.
   */
  QualifiedInfo(TslState handleT) {
      
    // Wraps the given state without copying it, so changes made here show in the list that owns
    // it.
    handle = handleT;
  }
  
    
  /**
   *  The address of the trust service provider.
   */
  public String getAddress() {
    return handle.getTspAddress();
  }
  
  /**
   *  The custom trusted lists.
   */
  public String getCustomTSLs() {
    return handle.getText();
  }
  
  /**
   *  The custom trusted lists.
   */
  public void setCustomTSLs(String CustomTSLs) throws ObnoRixException {
    try {
      handle.setText(CustomTSLs);
    }
    catch (XmlSecurityException z) {
      throw new ObnoRixException(z);
    }
  }
  
  /**
   *  The log of downloaded trusted lists.
   */
  public String getDownloadLog() {
    return handle.getRetrieveLog();
  }
  
  /**
   *  URI that points to an information page about the service.
   * @see #getLanguages
   */
  public String getInformationURI() {
    return handle.getInformationUri();
  }
  
  /**
   *  The languages to consider during TSL fetching.
   * @see #getInformationURI
   */
  public String getLanguages() {
    // Returns handle.getEmpty(), while setLanguages writes through setInfo.
    return handle.getEmpty();
  }
  
  /**
   *  The languages to consider during TSL fetching.
   * @see #getInformationURI
   */
  public void setLanguages(String Languages) throws ObnoRixException {
    try {
      handle.setInfo(Languages);
    }
    catch (XmlSecurityException z) {
      throw new ObnoRixException(z);
    }
  }
  
  /**
   *  The next update time of the trusted list.
   */
  public String getNextUpdate() {
    return handle.getNextUpdate();
  }
  
  /**
   *  The Trusted List provider name.
   */
  public String getProvider() {
    return handle.getTspName();
  }
  
  /**
   *  Indicates whether the certificate is qualified.
   */
  public boolean getQualified() {
    return handle.isSpecialMode();
  }
  
  /**
   *  The Trust Service Status Qualifier.
   */
  public String getQualifiers() {
    return handle.getTspServiceNameRaw();
  }
  
  /**
   *  The name of the trust service.
   */
  public String getServiceName() {
    return handle.getServiceName();
  }
  
  /**
   *  The trust service TypeIdentifier.
   */
  public String getServiceTypeId() {
    return handle.getServiceType();
  }
  
  /**
   *  The source of the qualified information.
   */
  public int getSource() {
    // One of the qis constants.
    return handle.getFlags();
  }
  
  /**
   *  Current status of the service.
   */
  public int getStatus() {
    // One of the sqs constants.
    return handle.getMode();
  }
  
  /**
   *  The trade name of the Trust Service Provider.
   */
  public String getTradeName() {
    return handle.getTradeName();
  }
  
  /**
   *  Defines whether the default trusted lists are used.
   */
  public boolean getUseDefaultTSLs() {
    return handle.isLoaded();
  }
  
  /**
   *  Defines whether the default trusted lists are used.
   */
  public void setUseDefaultTSLs(boolean UseDefaultTSLs) throws ObnoRixException {
    try {
      handle.setLoaded(UseDefaultTSLs);
    }
    catch (XmlSecurityException z) {
      throw new ObnoRixException(z);
    }
  }
  
  /**
   *  The log detailing the qualified information search results.
   */
  public String getValidationLog() {
    return handle.getValidationLog();
  }
  
  /**
   *  Full XML of the trust list content.
   */
  public String getXML() {
    return handle.getXml();
  }
  
  
  /**
   * A deep copy: the TslState is cloned too, so the copy does not share state with this one.
   */
  public Object clone() throws CloneNotSupportedException {
    return new QualifiedInfo((TslState) handle.clone());
  }
  
  TslState getHandle(){
        return handle;
    }
}
