package obnorix;

import licensing.LicenseChecker;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import app.signing.CrlList;
import app.signing.CertificateWrapper;
import app.signing.CertificateWrapperList;
import app.signing.OcspResponseList;
import app.signing.AuthSettings;
import app.signing.SamlArtifactData;
import app.signing.SamlAssertionIdRequestData;
import app.signing.SamlRequestData;
import app.signing.SamlAuthnQueryData;
import app.signing.SamlAuthnRequest;
import app.signing.AuthzDecisionQuery;
import app.signing.SamlLogoutRequest;
import app.signing.SamlManageNameIdRequest;
import app.signing.SamlNameIdMappingRequest;
import app.signing.SamlSessionInfo;
import app.signing.SamlMessage;
import app.signing.SamlSessionData;
import app.signing.SamlStatusResponseData;
import app.signing.ConnectionOptions;
import app.signing.SslSettings;
import app.signing.XmlSecurityException;
import app.signing.SignatureEvents;
import app.signing.InterceptEvents;

import java.io.InputStream;
import java.io.Serializable;
import java.util.TooManyListenersException;

/**
 * Facade over a SamlMessage that reads and validates SAML messages; it receives signature and
 * intercept callbacks from the component and forwards them to a single registered listener.
 */
public class Samlreader implements SignatureEvents, InterceptEvents, Serializable
{
  private Context context;
  /**
   * Transient, so it is not written out when this object is serialized.
   */
  private transient String cachedLicense = null;

  private SamlMessage component = null;

  /**
   * Shared with the SamlMessage, which receives it at construction; it is created once and never
   * replaced.
   */
  private Object lock = null;

  /**
   * Only one listener is held at a time; it is transient, so a deserialized instance starts with
   * no listener.
   */
  private transient SamlreaderEventListener eventListener = null;
  /**
   * Set after the first successful license check, so the operations below check the license only
   * once per instance.
   */
  private boolean licenseChecked = false;
  private String runtimeLicense;

/**
 * Binding type codes (csbt*) returned by getBinding.
 */
public static final int csbtSOAP = 1;
/**
 * Message type codes (csty*) returned by getInputType.
 */
public static final int cstyNameIDMappingRequest = 9;
public static final int csbtArtifact = 5;
public static final int csbtRedirect = 3;
public static final int cstyAuthzDecisionQuery = 5;
public static final int cstyLogoutRequest = 8;
public static final int cstyArtifactResolve = 10;
public static final int cstyAuthnQuery = 3;
public static final int cstyResponse = 11;
/**
 * Signature validation codes (xsv*) returned by getSignatureValidationResult.
 */
public static final int xsvValid = 0;
public static final int cstyNone = 0;
public static final int xsvReferenceCorrupted = 5;
public static final int csbtPAOS = 2;
public static final int csbtNone = 0;
public static final int xsvCorrupted = 2;
public static final int xsvSignerNotFound = 3;
/**
 * Chain validation codes (cvt*) returned by getChainValidationResult.
 */
public static final int cvtCantBeEstablished = 3;
public static final int cvtInvalid = 2;
public static final int cstyManageNameIDRequest = 7;
public static final int cstyAuthnRequest = 6;
public static final int cvtValidButUntrusted = 1;
public static final int xsvUnknown = 1;
public static final int xsvFailure = 4;
public static final int csbtPOST = 4;
public static final int cvtValid = 0;
public static final int cstyAttributeQuery = 4;
public static final int cstyAssertionIDRequest = 1;
public static final int cstySubjectQuery = 2;
public String getAbout(){
  return AboutPropertyEditor.getAboutText();
}

/**
 * Deliberately empty: the about text is read-only, and the setter is kept only so the property has
 * a setter.
 */
public void setAbout(String dummy){

}
public Samlreader(String key){
  this(null,key);
}
public Samlreader(){
  this(null,null);
}
public Samlreader(Context context){
  this(context, null);
}
/**
 * All other constructors delegate here. A null key defers the license lookup to getRuntimeLicense
 * or to the first operation.
 */
public Samlreader(Context context, String key){
  runtimeLicense = key;
  this.context = context;
  // The runtime key is passed on before the component exists, so the component is created with it
  // already in place.
  NeoOuterLayerEndpoint.connectToSupercore();
  NeoOuterLayerEndpoint.setRtk(runtimeLicense);
  try {
    JNIExtractor.loadLib();
  } catch (Exception e) {}
  try {
    lock = new Object();
    component = new SamlMessage(Samlreader.this,lock);
    // Flagged as initializing while the defaults below are applied, and cleared afterwards even if
    // one of them throws.
    component.initializing = true;
if(SamlMessage.isDisabled()) 
{
  // Records whether the constructing thread already has a Looper.
  SamlMessage.setDisabled(Looper.myLooper() != null);
}
      component.setFIPSMode(false);
      component.setLenientMode(false);
      component.setStrictMode(false);
      // Defaults: empty profile and empty validation moment.
      component.setText("");
      component.setValidationMoment("");
  } catch (XmlSecurityException e) {
  }
  component.initializing = false;
 }

  /**
   * Returns the SAML artifact that is being processed.
   * 
   * 

   */
  public SAMLArtifact getArtifact() {
    SamlArtifactData temp = component.getArtifactHolder();

    // Each getter of this kind wraps the component's object in a new public wrapper on every call
    // and returns null when the component has none.
    return (temp != null) ? new SAMLArtifact(temp) : null;
  }

  /**
   * Returns the serialized content of the artifact resolve query.
   * 
   * 

   */
  public String getArtifactResolveQuery() {
    return component.getArtifact();
  }

  /**
   * Returns the number of SAML assertions found in the message.
   * 
   * 

   */
  public int getAssertionCount() {
    return component.getAssertionCount();
  }

  /**
   * Returns the assertion ID request being processed.
   * 
   * 

   */
  public SAMLAssertionIDRequest getAssertionIDRequest() {
    SamlAssertionIdRequestData temp = component.getAssertionIdRequest();

    return (temp != null) ? new SAMLAssertionIDRequest(temp) : null;
  }

  /**
   * Returns the list of attributes of the attribute query that is being processed.
   * 
   * 

   */
  public SAMLAttributeList getAttrQueryAttributes() {
    // The boolean argument is passed straight to the list wrapper; lists built from message
    // content pass true, configurable certificate and revocation lists pass false.
    return new SAMLAttributeList(component.getAttributeQueries(),true);
  }

  /**
   * Returns the authentication statement query that is being processed.
   * 
   * 

   */
  public SAMLAuthnQuery getAuthnQuery() {
    SamlAuthnQueryData temp = component.getAuthnQuery();

    return (temp != null) ? new SAMLAuthnQuery(temp) : null;
  }

  /**
   * Returns the authentication request.
   * 
   * 

   */
  public SAMLAuthnRequest getAuthnRequest() {
    SamlAuthnRequest temp = component.getAuthnRequest();

    return (temp != null) ? new SAMLAuthnRequest(temp) : null;
  }

  /**
   * Returns the list of conditions of the authentication request.
   * 
   * 

   */
  public SAMLAssertionConditionList getAuthnRequestConditions() {
    return new SAMLAssertionConditionList(component.getAuthnConditions(),true);
  }

  /**
   * Returns the list of IDP entries of an authentication request.
   * 
   * 

   */
  public SAMLIDPEntryList getAuthnRequestScopingIDPList() {
    return new SAMLIDPEntryList(component.getIdpList(),true);
  }

  /**
   * Returns the authorization decision statement query that is being processed.
   * 
   * 

   */
  public SAMLAuthzDecisionQuery getAuthzDecisionQuery() {
    AuthzDecisionQuery temp = component.getAuthzDecision();

    return (temp != null) ? new SAMLAuthzDecisionQuery(temp) : null;
  }

  /**
   * Returns the binding of the response/query being processed.
   * 
   * 

   */
  public int getBinding() {
    return component.getBindingType();
  }

  /**
   * Specifies the additional certificates to evaluate as blocked.
   * 
   * 

   */
  public CertificateList getBlockedCertificates() {
    return new CertificateList(component.getBlockedCertificates(),false);
  }
  /**
   * Null clears the list; otherwise the wrapper's backing list is handed to the component.
   */
  public void setBlockedCertificates(CertificateList value) {
        CertificateWrapperList impl = null;
        if(value != null) {
            impl = (CertificateWrapperList) value.getList();
        }
        component.setBlockedCertificates(impl);
  }

  /**
   * Returns further certificate chain validation details acquired after the validation is finished.
   * 
   * 

   */
  public int getChainValidationDetails() {
    // Gets its value from component.getClockSkew, not from a member named for chain details.
    return component.getClockSkew();
  }

  /**
   * Returns the result of the certificate chain validation done against the signing certificate.
   * 
   * 

   */
  public int getChainValidationResult() {
    // Gets its value from component.getValidityPeriod; compare the result with the cvt* codes.
    return component.getValidityPeriod();
  }

  /**
   * Returns the consent value of the SAML message.
   * 
   * 

   */
  public String getConsent() {
    return component.getConsent();
  }

  /**
   * Returns the decryption certificate. This certificate must have Private Key available.
   * 
   * 

   */
  public Certificate getDecryptionCertificate() {
    CertificateWrapper temp = component.getEncryptionCertificate();

    return (temp != null) ? new Certificate(temp) : null;
  }
  public void setDecryptionCertificate(Certificate value) throws ObnoRixException {
    try {
        component.setEncryptionCertificate((value != null) ? value.getImpl() : null);
      } catch (XmlSecurityException ex) {
        throw new ObnoRixException(ex);
    }
  }

  /**
   * Returns the destination of the SAML message.
   * 
   * 

   */
  public String getDestination() {
    return component.getDestination();
  }

  /**
   * Enables or disables the FIPS-compliant mode.
   * 
   * 

   */
  public boolean isFIPSMode() {
    return component.isFIPSMode();
  }
  public void setFIPSMode(boolean value) throws ObnoRixException {
    try {
        component.setFIPSMode(value);
      } catch (XmlSecurityException ex) {
        throw new ObnoRixException(ex);
    }
  }

  /**
   * Returns the ID of the message being processed.
   * 
   * 

   */
  public String getID() {
    return component.getRequestId();
  }

  /**
   * Enables/disables ignoring of chain validation errors.
   * 
   * 

   */
  public boolean isIgnoreChainValidationErrors() {
    return component.isLenientMode();
  }
  public void setIgnoreChainValidationErrors(boolean value) throws ObnoRixException {
    try {
        component.setLenientMode(value);
      } catch (XmlSecurityException ex) {
        throw new ObnoRixException(ex);
    }
  }

  /**
   * Returns the type of the SAML message (request, response, query).
   * 
   * 

   */
  public int getInputType() {
    return component.getMessageKind();
  }

  /**
   * Returns the type of the SAML message as a string.
   * 
   * 

   */
  public String getInputTypeString() {
    return component.getLocalName();
  }

  /**
   * Returns the value of 'InResponseTo' attribute.
   * 
   * 

   */
  public String getInResponseTo() {
    return component.getInResponseTo();
  }

  /**
   * Returns the issue instant of the SAML message.
   * 
   * 

   */
  public String getIssueInstant() {
    return component.getIssueInstant();
  }

  /**
   * Returns the Issuer.
   * 
   * 

   */
  public String getIssuer() {
    return component.getIssuer();
  }

  /**
   * Specifies the list of certificates that are intermediate or issuers.
   * 
   * 

   */
  public CertificateList getKnownCertificates() {
    return new CertificateList(component.getKnownCertificates(),false);
  }
  public void setKnownCertificates(CertificateList value) {
        CertificateWrapperList impl = null;
        if(value != null) {
            impl = (CertificateWrapperList) value.getList();
        }
        component.setKnownCertificates(impl);
  }

  /**
   * Specifies the list of CRLs for the certificate validation.
   * 
   * 

   */
  public CRLList getKnownCRLs() {
    return new CRLList(component.getCrlList(),false);
  }
  public void setKnownCRLs(CRLList value) {
        CrlList impl = null;
        if(value != null) {
            impl = (CrlList) value.getBacking();
        }
        component.setSettingsEntry(impl);
  }

  /**
   * Specifies the list of OCSPs for the certificate validation.
   * 
   * 

   */
  public OCSPResponseList getKnownOCSPs() {
    return new OCSPResponseList(component.getOcspResponses(),false);
  }
  public void setKnownOCSPs(OCSPResponseList value) {
        OcspResponseList impl = null;
        if(value != null) {
            impl = (OcspResponseList) value.getList();
        }
        component.setOcspResponses(impl);
  }

  /**
   * Returns the logout request that is being processed.
   * 
   * 

   */
  public SAMLLogoutRequest getLogoutRequest() {
    SamlLogoutRequest temp = component.getLogoutRequest();

    return (temp != null) ? new SAMLLogoutRequest(temp) : null;
  }

  /**
   * Returns the manage name ID request that is being processed.
   * 
   * 

   */
  public SAMLManageNameIDRequest getManageNameIDRequest() {
    SamlManageNameIdRequest temp = component.getManageNameIdRequest();

    return (temp != null) ? new SAMLManageNameIDRequest(temp) : null;
  }

  /**
   * Returns the name ID mapping request that is being processed.
   * 
   * 

   */
  public SAMLNameIDMappingRequest getNameIDMappingRequest() {
    SamlNameIdMappingRequest temp = component.getNameIdMapping();

    return (temp != null) ? new SAMLNameIDMappingRequest(temp) : null;
  }

  /**
   * Enables the offline mode.
   * 
   * 

   */
  public boolean isOfflineMode() {
    return component.isOfflineMode();
  }
  /**
   * Writes setStrictMode, which the engine's isOfflineMode reads back.
   */
  public void setOfflineMode(boolean value) throws ObnoRixException {
    try {
        component.setStrictMode(value);
      } catch (XmlSecurityException ex) {
        throw new ObnoRixException(ex);
    }
  }

  /**
   * Returns the list of attributes of the pinned assertion.
   * 
   * 

   */
  public SAMLAttributeList getPinnedAssertionAttributes() {
    return new SAMLAttributeList(component.getAttributeStatements(),true);
  }

  /**
   * Returns the list of conditions of the pinned SAML assertion.
   * 
   * 

   */
  public SAMLAssertionConditionList getPinnedAssertionConditions() {
    return new SAMLAssertionConditionList(component.getConditionsList(),true);
  }

  /**
   * Returns the details of the pinned SAML assertion.
   * 
   * 

   */
public SAMLAssertionInfo getPinnedAssertionInfo() {
    SamlRequestData temp = component.getAssertionValidation();

    return (temp != null) ? new SAMLAssertionInfo(temp) : null;
}
  /**
   * Returns the issuer of the pinned assertion.
   * 
   * 

   */
  public String getPinnedAssertionIssuer() {
    return component.getIssuerId();
  }

  /**
   * Returns the statements of the pinned SAML assertion.
   * 
   * 

   */
  public SAMLAssertionStatementList getPinnedAssertionStatements() {
    return new SAMLAssertionStatementList(component.getStatementsList(),true);
  }

  /**
   * Returns the list of subject confirmations of the pinned assertion.
   * 
   * 

   */
  public SAMLSubjectConfirmationList getPinnedAssertionSubjectConfirmations() {
    return new SAMLSubjectConfirmationList(component.getSubjectConfirmations(),true);
  }

  /**
   * Returns the subject ID of the pinned SAML assertion.
   * 
   * 

   */
  public String getPinnedAssertionSubjectID() {
    return component.getSubjectNameText();
  }

  /**
   * Returns the POST binding being processed.
   * 
   * 

   */
public SAMLPOSTBinding getPOSTBinding() {
    SamlSessionInfo temp = component.getPostMessage();

    return (temp != null) ? new SAMLPOSTBinding(temp) : null;
}
  /**
   * SAML profile to be followed when processing a SAML message.
   * 
   * 

   */
  public String getProfile() {
    return component.getText();
  }
  public void setProfile(String value) throws ObnoRixException {
    try {
        component.setText(value);
      } catch (XmlSecurityException ex) {
        throw new ObnoRixException(ex);
    }
  }

  /**
   * Returns the proxy settings.
   * 
   * 

   */
  public ProxySettings getProxy() {
    // A TrustStore is wrapped as ProxySettings.
    AuthSettings temp = component.getAssertionStore();

    return (temp != null) ? new ProxySettings(temp) : null;
  }

  /**
   * Returns the redirect binding being processed.
   * 
   * 

   */
public SAMLRedirectBinding getRedirectBinding() {
    SamlSessionData temp = component.getRedirectMessage();

    return (temp != null) ? new SAMLRedirectBinding(temp) : null;
}
  /**
   * The certificate used with the redirect binding.
   * 
   * 

   */
  public Certificate getRedirectBindingCertificate() {
    CertificateWrapper temp = component.getSigningCertificate();

    return (temp != null) ? new Certificate(temp) : null;
  }
  public void setRedirectBindingCertificate(Certificate value) throws ObnoRixException {
    try {
        component.setSigningCertificate((value != null) ? value.getImpl() : null);
      } catch (XmlSecurityException ex) {
        throw new ObnoRixException(ex);
    }
  }

  /**
   * Returns the SAML response being processed.
   * 
   * 

   */
  public SAMLResponse getResponse() {
    SamlStatusResponseData temp = component.getResponse();

    return (temp != null) ? new SAMLResponse(temp) : null;
  }

  /**
   * Returns the result of the signature validation.
   * 
   * 

   */
  public int getSignatureValidationResult() {
    return component.getSignatureValidity();
  }

  /**
   * Returns true if the SAML message is digitally signed; false otherwise.
   * 
   * 

   */
  public boolean isSigned() {
    return component.isSigned();
  }

  /**
   * Returns the certificate which has been used to sign the digital signature in SAML message.
   * 
   * 

   */
  public Certificate getSigningCertificate() {
    CertificateWrapper temp = component.getCertificate();

    return (temp != null) ? new Certificate(temp) : null;
  }

  /**
   * Returns the socket settings.
   * 
   * 

   */
  public SocketSettings getSocketSettings() {
    // RevocationData is wrapped as SocketSettings.
    ConnectionOptions temp = component.getRequestSettings();

    return (temp != null) ? new SocketSettings(temp) : null;
  }

  /**
   * Returns the list of subject confirmations for the SAML message.
   * 
   * 

   */
  public SAMLSubjectConfirmationList getSubjectConfirmations() {
    return new SAMLSubjectConfirmationList(component.getSubjectOut(),true);
  }

  /**
   * Returns the subject ID of the input SAML message.
   * 
   * 

   */
  public String getSubjectID() {
    return component.getSubjectText();
  }

  /**
   * Returns the SSL/TLS connection settings.
   * 
   * 

   */
  public TLSSettings getTLSSettings() {
    // RootCertificates is wrapped as TLSSettings.
    SslSettings temp = component.getOcspSettings();

    return (temp != null) ? new TLSSettings(temp) : null;
  }

  /**
   * Specifies the list of certificates which are trusted.
   * 
   * 

   */
  public CertificateList getTrustedCertificates() {
    return new CertificateList(component.getTrustedCertificates(),false);
  }
  public void setTrustedCertificates(CertificateList value) {
        CertificateWrapperList impl = null;
        if(value != null) {
            impl = (CertificateWrapperList) value.getList();
        }
        component.setTrustedCertificates(impl);
  }

  /**
   * Specifies whether the message binding is used.
   * 
   * 

   */
  public boolean isUseBinding() {
    return component.isSignatureRequired();
  }
  public void setUseBinding(boolean value) throws ObnoRixException {
    try {
        component.setSignatureRequired(value);
      } catch (XmlSecurityException ex) {
        throw new ObnoRixException(ex);
    }
  }

  /**
   * Specifies whether signatures are validated.
   * 
   * 

   */
  public boolean isValidateSignatures() {
    return component.isSignatureVerification();
  }
  public void setValidateSignatures(boolean value) throws ObnoRixException {
    try {
        component.setSignatureVerification(value);
      } catch (XmlSecurityException ex) {
        throw new ObnoRixException(ex);
    }
  }

  /**
   * Returns the validations log text.
   * 
   * 

   */
  public String getValidationLog() {
    return component.getSettingsText();
  }

  /**
   * The date and time used for certificate chain validation.
   * 
   * 

   */
  public String getValidationMoment() {
    return component.getValidationMomentText();
  }
  public void setValidationMoment(String value) throws ObnoRixException {
    try {
        component.setValidationMoment(value);
      } catch (XmlSecurityException ex) {
        throw new ObnoRixException(ex);
    }
  }

  /**
   * Returns a string indication the current version of the component.
   * 
   * 

   */
  public String getVersion() {
    return component.getVersion();
  }

  /**
   * The run-time license key supplied by the user.
   * 
   * 

   */
  public String getRuntimeLicense() {
    // An explicitly set non-empty key wins. Otherwise a machine key is looked up, and on failure
    // an empty string is returned rather than null.
    if((runtimeLicense != null) && (runtimeLicense.length() > 0)) {
       return runtimeLicense;
    }
    int dll = 787;
    // Errors from the machine key lookup are ignored, so runtimeLicense stays null.
    try{runtimeLicense = LicenseChecker.<Samlreader>checkMachineKey(dll, Samlreader.class, new int[1]);}
    catch(Exception e){}
    if(runtimeLicense != null) {
      // A key that was found is stored and passed on so later calls reuse it.
      NeoOuterLayerEndpoint.setRtk(runtimeLicense);
    }
    return (runtimeLicense == null) ? "" : runtimeLicense;
  }
  public void setRuntimeLicense(String value) {
    // Null or empty input is ignored, so it does not clear an existing key; only "-" clears it.
    if((value != null) && (value.length() > 0)) {
       runtimeLicense = value;
       NeoOuterLayerEndpoint.setRtk(value);
    }
    // "-" clears the license
    if ("-".equals(value))
    {
      runtimeLicense = null;
      NeoOuterLayerEndpoint.setRtk("");
    }
  }
  // Internal methods

private void checkLicense()
{
  try
  {
    try
    {
      licensing.LicenseChecker.<Samlreader>checkRuntimeKey(787, Samlreader.class,runtimeLicense);
    }
    catch(RuntimeException e)
    {
      Log.e("ObnoRix 2022", e.getMessage());
      if(context == null)
      {
        throw e;
      }

      // This assumes e.getMessage() is non-null; a RuntimeException with a null message would
      // throw NullPointerException here.
      if (e.getMessage().contains("code: N") || e.getMessage().contains("code: O"))
      {
        throw e;
      }
      else //eval key
      {
        showEvaluationDialog("ObnoRix 2022 (Samlreader component).\r\nThis application uses an evaluation version of the component. You may test it for a period of 30 days as specified in the Licensing Agreement.  Further use requires a license.  For more information, " + "please visit www.component-vendor.example.");
        licenseChecked = true;
      }
    }
    finally
    {
      // The Context is dropped after the first check whatever the outcome, so a later check on
      // this instance treats any failure as fatal.
      context=null;
    }
  }
  catch(Throwable ex)
  {
    throw ex;
  }
}

/**
 * If the calling thread has no Looper, one is prepared and the dialog is shown through a posted
 * Runnable. Looper.loop() then blocks this thread until that looper quits.
 */
private void showEvaluationDialog(final String evalMessage) {
  boolean dolooper = (Looper.myLooper() == null);
  if(dolooper) {
    Looper.prepare();
  }

  final AlertDialog.Builder builder = new AlertDialog.Builder(context);
  // Created after Looper.prepare, because a Handler needs a Looper on its thread.
  final Handler handler = new Handler();
  DialogInterface.OnClickListener dialogClickListener = new DialogInterface.OnClickListener() {
    @Override
    public void onClick(DialogInterface dialog, int which) {
      // This only changes the builder, not the dialog that is already showing.
      builder.setCancelable(true);
      if (dolooper) Looper.myLooper().quit();
    }
  };

  // Not cancelable, so the dialog can only be dismissed with OK.
  builder.setMessage(evalMessage).setCancelable(
    false).setPositiveButton("OK", dialogClickListener);

  if(dolooper) {
    handler.post(new Runnable() {
        @Override
        public void run() {
          builder.show();
        }
    });

    Looper.loop();
    Log.d("SSL","Out of looper!");
  } else {
    builder.show();
  }
}

  /**
   * Compares two IDs for logical equality.
   * 
   * 

   * @param requestId The first ID to compare.
   * @param responseId The second ID to compare.
   */
  public boolean compareIDs(String requestId,String responseId) throws ObnoRixException {
      // Every operation follows the same order: license check on first use, then the runtime key
      // is pushed again, then the component call, with XmlSecurityException wrapped in
      // ObnoRixException.
      try {
        if (!licenseChecked)
        {
          checkLicense();
          licenseChecked = true;
          NeoOuterLayerEndpoint.setRtk(runtimeLicense);
        }
        return component.isEquivalent(requestId,responseId);
      } catch (XmlSecurityException ex) {
        throw new ObnoRixException(ex);
      }
  }

  /**
   * Gets the value of a configuration setting.
   * 
   * 

   * @param configurationString The configuration setting being requested.
   */
  public String config(String configurationString) throws ObnoRixException {
      try {
        if (!licenseChecked)
        {
          checkLicense();
          licenseChecked = true;
          NeoOuterLayerEndpoint.setRtk(runtimeLicense);
        }
        return component.parseLine(configurationString);
      } catch (XmlSecurityException ex) {
        throw new ObnoRixException(ex);
      }
  }

  /**
   * Default method for performing actions.
   * 
   * 

   * @param actionID An ID or the name of the action to perform.
   * @param actionParams A string containing the parameters of the action to perform.
   */
  public String doAction(String actionID,String actionParams) throws ObnoRixException {
      try {
        if (!licenseChecked)
        {
          checkLicense();
          licenseChecked = true;
          NeoOuterLayerEndpoint.setRtk(runtimeLicense);
        }
        return component.lookup(actionID,actionParams);
      } catch (XmlSecurityException ex) {
        throw new ObnoRixException(ex);
      }
  }

  /**
   * Returns a property of the specified ID.
   * 
   * 

   * @param id The ID to query.
   * @param property Name of the property to return.
   */
  public String getIDProp(String id, String property) throws ObnoRixException {
      try {
        if (!licenseChecked)
        {
          checkLicense();
          licenseChecked = true;
          NeoOuterLayerEndpoint.setRtk(runtimeLicense);
        }
        return component.getProperty(id, property);
      } catch (XmlSecurityException ex) {
        throw new ObnoRixException(ex);
      }
  }

  /**
   * Opens an XML document represented as a string.
   * 
   * 

   * @param input XML document represented as a string.
   */
  public void open(String input) throws ObnoRixException {
      try {
        if (!licenseChecked)
        {
          checkLicense();
          licenseChecked = true;
          NeoOuterLayerEndpoint.setRtk(runtimeLicense);
        }
        component.parseMessage(input);
      } catch (XmlSecurityException ex) {
        throw new ObnoRixException(ex);
      }
  }

  /**
   * Parses the specified XML document represented as a byte array.
   * 
   * 

   * @param input An XML document represented as a byte array.
   */
  public void openBytes(byte[] input) throws ObnoRixException {
      try {
        if (!licenseChecked)
        {
          checkLicense();
          licenseChecked = true;
          NeoOuterLayerEndpoint.setRtk(runtimeLicense);
        }
        component.loadFromBytes(input);
      } catch (XmlSecurityException ex) {
        throw new ObnoRixException(ex);
      }
  }

  /**
   * Opens an XML document and processes its content.
   * 
   * 

   * @param path Path to the file.
   */
  public void openFile(String path) throws ObnoRixException {
      try {
        if (!licenseChecked)
        {
          checkLicense();
          licenseChecked = true;
          NeoOuterLayerEndpoint.setRtk(runtimeLicense);
        }
        // The path is passed to loadFromFile.
        component.loadFromFile(path);
      } catch (XmlSecurityException ex) {
        throw new ObnoRixException(ex);
      }
  }

  /**
   * Loads message to process from a stream.
   * 
   * 

   * @param input A stream to load from.
   */
  public void openStream(InputStream input) throws ObnoRixException {
      try {
        if (!licenseChecked)
        {
          checkLicense();
          licenseChecked = true;
          NeoOuterLayerEndpoint.setRtk(runtimeLicense);
        }
        component.loadFromStream(input);
      } catch (XmlSecurityException ex) {
        throw new ObnoRixException(ex);
      }
  }

  /**
   * Pins the advice assertion of a SAML assertion.
   * 
   * 

   * @param assertionIndex Index of the assertion to process.
   * @param adviceIndex Index of the advice assertion to process.
   */
  public void pinAdviceAssertion(int assertionIndex, int adviceIndex) throws ObnoRixException {
      try {
        if (!licenseChecked)
        {
          checkLicense();
          licenseChecked = true;
          NeoOuterLayerEndpoint.setRtk(runtimeLicense);
        }
        component.loadAdviceAssertion(assertionIndex,adviceIndex);
      } catch (XmlSecurityException ex) {
        throw new ObnoRixException(ex);
      }
  }

  /**
   * Pins the SAML assertion for processing.
   * 
   * 

   * @param assertionIndex Index of the assertion to process.
   */
  public void pinAssertion(int assertionIndex) throws ObnoRixException {
      try {
        if (!licenseChecked)
        {
          checkLicense();
          licenseChecked = true;
          NeoOuterLayerEndpoint.setRtk(runtimeLicense);
        }
        component.loadAssertion(assertionIndex);
      } catch (XmlSecurityException ex) {
        throw new ObnoRixException(ex);
      }
  }

  /**
   * May be called more than once; it only skips the call when component is null.
   */
  public void dispose() throws ObnoRixException {
    try {
      if (component != null)
        component.doRelease();
    } catch (XmlSecurityException ex) {
      throw new ObnoRixException(ex);
    }
  }

  /**
   * Releases the component when the object is collected, if dispose was not called earlier.
   */
  protected void finalize() throws Throwable {
    try {
      dispose();
    } finally {
      super.finalize();
    }
  }

  // events
  
 @Override
  public void fireSupercoreIntercept(int pID, String pStrMsg, Object pVtMsg) {
    // With no listener, the event is dropped.
    if(eventListener != null) {
      SamlreaderSupercoreInterceptEvent e = new SamlreaderSupercoreInterceptEvent(Samlreader.this);
      e.opId = pID;
      e.id = pStrMsg;
      e.obj = pVtMsg;
      try {
        eventListener.supercoreIntercept(e);
      } catch(Throwable t) {
        // A handler failure is reported through the Error event and stored on the component
        // instead of being thrown into the component's call.
        XmlSecurityException ex = new XmlSecurityException(t,-1,"An unhandled error occurred in the SupercoreIntercept event handler: " + t.getMessage());
                  SamlreaderErrorEvent e2 = new SamlreaderErrorEvent(Samlreader.this);
        e2.errorCode = ex.getErrorCode();
        e2.description = ex.getMessage();
        // If the error handler itself throws here, that exception is not caught.
        eventListener.error(e2);
        component.setException(ex);
      }
    }
  }

  public void fireError(int errorCode, String description) {
    if(eventListener != null) {
      SamlreaderErrorEvent e = new SamlreaderErrorEvent(Samlreader.this);
      e.errorCode = errorCode;
      e.description = description;
      try {
        eventListener.error(e);
      } catch(Throwable t) {
        // The Error handler is not called again for its own failure, which avoids recursion; the
        // failure is only stored.
        XmlSecurityException ex = new XmlSecurityException(t,-1,"An unhandled error occurred in the Error event handler: " + t.getMessage());
        component.setException(ex);
      }
    }
  }

  public void fireNotification(String pMessageId, String pMessageParams) {
    if(eventListener != null) {
      SamlreaderNotificationEvent e = new SamlreaderNotificationEvent(Samlreader.this);
      e.eventID = pMessageId;
      e.eventParam = pMessageParams;
      try {
        eventListener.notification(e);
      } catch(Throwable t) {
        XmlSecurityException ex = new XmlSecurityException(t,-1,"An unhandled error occurred in the Notification event handler: " + t.getMessage());
                  SamlreaderErrorEvent e2 = new SamlreaderErrorEvent(Samlreader.this);
        e2.errorCode = ex.getErrorCode();
        e2.description = ex.getMessage();
        eventListener.error(e2);
        component.setException(ex);
      }
    }
  }

  public void fireSignatureFound(String pIssuer, byte[] pCertSN, byte[] pCertSKI, boolean pCertFound, boolean[] pValidateSignature, boolean[] pValidateChain) {
    if(eventListener != null) {
      SamlreaderSignatureFoundEvent e = new SamlreaderSignatureFoundEvent(Samlreader.this);
      e.issuerRDN = pIssuer;
      e.serialNumber = pCertSN;
      e.subjectKeyID = pCertSKI;
      e.certFound = pCertFound;
      // Both arrays must have at least one element; they carry values in both directions.
      e.validateSignature = pValidateSignature[0];
      e.validateChain = pValidateChain[0];
      try {
        eventListener.signatureFound(e);
      } catch(Throwable t) {
        XmlSecurityException ex = new XmlSecurityException(t,-1,"An unhandled error occurred in the SignatureFound event handler: " + t.getMessage());
                  SamlreaderErrorEvent e2 = new SamlreaderErrorEvent(Samlreader.this);
        e2.errorCode = ex.getErrorCode();
        e2.description = ex.getMessage();
        eventListener.error(e2);
        component.setException(ex);
      }
      // The listener's choices are written back even if it threw, and the component reads them
      // from element 0.
      pValidateSignature[0] = e.validateSignature;
      pValidateChain[0] = e.validateChain;
    }
  }

  public void fireSignatureValidated(String pIssuer, byte[] pCertSN, byte[] pCertSKI, int pValidationResult) {
    if(eventListener != null) {
      SamlreaderSignatureValidatedEvent e = new SamlreaderSignatureValidatedEvent(Samlreader.this);
      e.issuerRDN = pIssuer;
      e.serialNumber = pCertSN;
      e.subjectKeyID = pCertSKI;
      e.validationResult = pValidationResult;
      try {
        eventListener.signatureValidated(e);
      } catch(Throwable t) {
        XmlSecurityException ex = new XmlSecurityException(t,-1,"An unhandled error occurred in the SignatureValidated event handler: " + t.getMessage());
                  SamlreaderErrorEvent e2 = new SamlreaderErrorEvent(Samlreader.this);
        e2.errorCode = ex.getErrorCode();
        e2.description = ex.getMessage();
        eventListener.error(e2);
        component.setException(ex);
      }
    }
  }

  /**
   * Replaces any existing listener; the declared TooManyListenersException is never thrown.
   */
  public synchronized void addSamlreaderEventListener(SamlreaderEventListener listener) throws TooManyListenersException {
    eventListener = listener;
  }
  /**
   * Clears the listener whatever argument is passed.
   */
  public synchronized void removeSamlreaderEventListener(SamlreaderEventListener listener) {
    eventListener = null;
  }
}
