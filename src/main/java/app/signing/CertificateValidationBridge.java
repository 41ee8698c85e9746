/*
 * Passes the callbacks of an X.509 certificate validator, and of the TLS clients its CRL,
 * certificate and OCSP retrievers use, to application listener lists, one list per kind of
 * listener. Each callback puts the certificates it received into shared fields that listeners can
 * read through the getters while they run, then clears them. Listeners answer through a
 * one-element int array that is read after the loop: 0 leaves the validator's decision alone, 1
 * continues or accepts, and 2 stops, rejects or drops a retriever. attachToValidator routes
 * validator events here, and the retriever callbacks then route TLS client events here through
 * attachToSslClient.
 */
package app.signing;

import org.freepascal.rtl.TObject;

import obnorix.Base.SBCustomCertStorage;
import obnorix.Base.SBStrUtils;
import obnorix.Base.TElAbstractCRL;
import obnorix.Base.TElAfterCertificateProcessingEventParams;
import obnorix.Base.TElAfterCertificateValidationEventParams;
import obnorix.Base.TElCustomCRLRetriever;
import obnorix.Base.TElCustomCRLStorage;
import obnorix.Base.TElCustomCertificateRetriever;
import obnorix.Base.TElMemoryCRLStorage;
import obnorix.Base.TElMemoryCertStorage;
import obnorix.Base.TElOCSPClient;
import obnorix.Base.TElOCSPResponse;
import obnorix.Base.TElX509Certificate;
import obnorix.Base.TElX509CertificateValidator;
import obnorix.Base.TSBAfterCRLUseEvent;
import obnorix.Base.TSBAfterCertificateProcessingEvent;
import obnorix.Base.TSBAfterCertificateValidationEvent;
import obnorix.Base.TSBAfterOCSPResponseUseEvent;
import obnorix.Base.TSBBeforeCRLRetrieverUseEvent;
import obnorix.Base.TSBBeforeCertificateProcessingEvent;
import obnorix.Base.TSBBeforeCertificateRetrieverUseEvent;
import obnorix.Base.TSBBeforeCertificateValidationEvent;
import obnorix.Base.TSBBeforeOCSPClientUseEvent;
import obnorix.Base.TSBBoolean;
import obnorix.Base.TSBCACertificateFoundEvent;
import obnorix.Base.TSBCACertificateNeededEvent;
import obnorix.Base.TSBCACertificateRetrievedEvent;
import obnorix.Base.TSBCRLNeededEvent;
import obnorix.Base.TSBCRLRetrievedEvent;
import obnorix.Base.TSBCertificateValidatorCRLErrorEvent;
import obnorix.Base.TSBCertificateValidatorOCSPErrorEvent;
import obnorix.Base.TSBCertificateValidity;
import obnorix.Base.TSBGeneralName;
import obnorix.Base.TSBOCSPResponseSignerValidEvent;
import obnorix.HTTPClient.TElHTTPCRLRetriever;
import obnorix.HTTPClient.TElHTTPCertificateRetriever;
import obnorix.HTTPClient.TElHTTPOCSPClient;
import obnorix.LDAP.TElLDAPCRLRetriever;
import obnorix.LDAP.TElLDAPCertificateRetriever;
import obnorix.SSLClient.TElCustomSimpleSSLClient;
import obnorix.SSLClient.TSBCertificateNeededExEvent;
import obnorix.SSLClient.TSBTLSEstablishedEvent;
import obnorix.SSLClient.TSBTLSPrepareEvent;
import obnorix.SSLClient.TSBTLSShutdownEvent;

/**
 * One instance handles every event it implements, so all callbacks share the callback-state fields
 * below, and a callback raised while another is still dispatching replaces what the earlier one
 * stored.
 */
public class CertificateValidationBridge extends ManagedBase
    implements TSBAfterCRLUseEvent.Callback,
        TSBAfterCertificateProcessingEvent.Callback,
        TSBAfterCertificateValidationEvent.Callback,
        TSBAfterOCSPResponseUseEvent.Callback,
        TSBBeforeCRLRetrieverUseEvent.Callback,
        TSBBeforeCertificateProcessingEvent.Callback,
        TSBBeforeCertificateRetrieverUseEvent.Callback,
        TSBBeforeCertificateValidationEvent.Callback,
        TSBBeforeOCSPClientUseEvent.Callback,
        TSBCACertificateFoundEvent.Callback,
        TSBCACertificateNeededEvent.Callback,
        TSBCACertificateRetrievedEvent.Callback,
        TSBCRLNeededEvent.Callback,
        TSBCRLRetrievedEvent.Callback,
        TSBCertificateValidatorCRLErrorEvent.Callback,
        TSBCertificateValidatorOCSPErrorEvent.Callback,
        TSBOCSPResponseSignerValidEvent.Callback,
        TSBCertificateNeededExEvent.Callback,
        TSBTLSEstablishedEvent.Callback,
        TSBTLSPrepareEvent.Callback,
        TSBTLSShutdownEvent.Callback
{
  // ---- Listeners ----
  protected java.util.ArrayList<ChainElementNeededListener> certificateNeededListeners;
  /**
   * Each list stays null until its first add, and every callback checks for null or empty before
   * it runs its listener loop.
   */
  protected java.util.ArrayList<ChainElementDownloadListener> retrieverListeners;
  protected java.util.ArrayList<ChainValidationProgressListener> validationListeners;
  protected java.util.ArrayList<ErrorListener> errorListeners;
  protected java.util.ArrayList<TLSHandshakeListener> tlsPrepareListeners;
  protected java.util.ArrayList<TLSEstablishedListener> tlsEstablishedListeners;
  protected java.util.ArrayList<TLSShutdownListener> tlsShutdownListeners;
  protected java.util.ArrayList<NotificationListener> certificateNeededExListeners;
  // ---- Source objects ----
  protected int certIndex;
  /**
   * These three source objects are passed unchanged to the proxy and client configurators for each
   * HTTP or LDAP client a retriever is about to use.
   */
  protected ConnectionOptions hostContext;
  protected AuthSettings configHolder;
  protected SslSettings sessionState;
  /**
   * Holds the application's extra certificates, CRLs and OCSP responses, and may be null;
   * retriever callbacks compare its counts before and after listeners run to detect additions.
   */
  protected ValidationConfig chainContext;
  // ---- Callback state ----
  protected ValidatorEventHandler callbackContext;
  /**
   * Code form of the current validity, from HashAlgorithms.certValidityCode;
   * attachDefaultValidator resets it to 3.
   */
  protected int validityResult;
  protected int reasonCode;
  protected TElX509Certificate currentCertificate;
  protected TElX509Certificate issuerCertificate;
  protected TElAbstractCRL currentCrl;
  protected TElOCSPResponse currentOcspResponse;
  protected TElX509Certificate signerCertificate;
  /**
   * Single reusable certificate object that tsbcaCertificateNeededEventCallback clones a matching
   * issuer into and returns, so each new match overwrites the certificate returned before.
   */
  protected TElX509Certificate chainCertificateBuffer;
  /**
   * Client certificates offered to a TLS server, handed out in order by
   * tsbCertificateNeededExEventCallback with certIndex as the next position (-1 means listeners
   * have not been asked yet); cleared on each attach to a TLS client.
   */
  protected TElMemoryCertStorage retrievedCertificates;

  // ---- Accessors ----

  public TElX509Certificate getCurrentCertificate() {
    // Non-null only while a callback is dispatching to listeners, because every callback clears it
    // in a finally block.
    return this.currentCertificate;
  }

  /**
   * Meant to be called by a listener during dispatch; only the after-processing and
   * after-validation callbacks copy the value back to the validator.
   */
  public void setValidityResult(int value) {
    this.validityResult = value;
  }

  // ---- Constructors ----

  public CertificateValidationBridge(ConnectionOptions hostContext, AuthSettings configHolder,
      SslSettings sessionState, ValidationConfig chainContext) {
    // Stored as given, without null checks; of the four, only chainContext is tested for null
    // later, while the other three go straight to the configurators.
    this.hostContext = hostContext;
    this.configHolder = configHolder;
    this.sessionState = sessionState;
    this.chainContext = chainContext;
    // Separate handler that attachDefaultValidator registers on a validator in place of this
    // instance.
    this.callbackContext = new ValidatorEventHandler();
    this.validityResult = 0;
    this.reasonCode = 0;
    this.currentCertificate = null;
    this.issuerCertificate = null;
    this.currentCrl = null;
    this.currentOcspResponse = null;
    this.signerCertificate = null;
    // The buffer and the storage are created once here and reused for the object's whole life.
    this.chainCertificateBuffer = new TElX509Certificate(null);
    this.retrievedCertificates = new TElMemoryCertStorage(null);
  }

  // ---- Listener registration ----

  public void addRetrieverListener(ChainElementDownloadListener listener) {
    // A null listener is ignored; the list is created on first use, and duplicates are kept, so a
    // listener added twice is fired twice for each event.
    if (listener == null) return;
    if (this.retrieverListeners == null) this.retrieverListeners = new java.util.ArrayList<ChainElementDownloadListener>();
    this.retrieverListeners.add(listener);
  }

  public void addCertificateNeededListener(ChainElementNeededListener listener) {
    if (listener == null) return;
    if (this.certificateNeededListeners == null) this.certificateNeededListeners = new java.util.ArrayList<ChainElementNeededListener>();
    this.certificateNeededListeners.add(listener);
  }

  public void addErrorListener(ErrorListener listener) {
    if (listener == null) return;
    if (this.errorListeners == null) this.errorListeners = new java.util.ArrayList<ErrorListener>();
    this.errorListeners.add(listener);
  }

  public void addCertificateNeededExListener(NotificationListener listener) {
    if (listener == null) return;
    if (this.certificateNeededExListeners == null) this.certificateNeededExListeners = new java.util.ArrayList<NotificationListener>();
    this.certificateNeededExListeners.add(listener);
  }

  public void addTlsEstablishedListener(TLSEstablishedListener listener) {
    if (listener == null) return;
    if (this.tlsEstablishedListeners == null) this.tlsEstablishedListeners = new java.util.ArrayList<TLSEstablishedListener>();
    this.tlsEstablishedListeners.add(listener);
  }

  public void addTlsPrepareListener(TLSHandshakeListener listener) {
    if (listener == null) return;
    if (this.tlsPrepareListeners == null) this.tlsPrepareListeners = new java.util.ArrayList<TLSHandshakeListener>();
    this.tlsPrepareListeners.add(listener);
  }

  public void addTlsShutdownListener(TLSShutdownListener listener) {
    if (listener == null) return;
    if (this.tlsShutdownListeners == null) this.tlsShutdownListeners = new java.util.ArrayList<TLSShutdownListener>();
    this.tlsShutdownListeners.add(listener);
  }

  public void addValidationListener(ChainValidationProgressListener listener) {
    if (listener == null) return;
    if (this.validationListeners == null) this.validationListeners = new java.util.ArrayList<ChainValidationProgressListener>();
    this.validationListeners.add(listener);
  }

  // The engines register every kind through one overloaded addListener; each goes to its own list.

  public void addListener(ChainElementDownloadListener listener) {
    addRetrieverListener(listener);
  }

  public void addListener(ChainElementNeededListener listener) {
    addCertificateNeededListener(listener);
  }

  public void addListener(ErrorListener listener) {
    addErrorListener(listener);
  }

  public void addListener(NotificationListener listener) {
    addCertificateNeededExListener(listener);
  }

  public void addListener(TLSEstablishedListener listener) {
    addTlsEstablishedListener(listener);
  }

  public void addListener(TLSHandshakeListener listener) {
    addTlsPrepareListener(listener);
  }

  public void addListener(TLSShutdownListener listener) {
    addTlsShutdownListener(listener);
  }

  public void addListener(ChainValidationProgressListener listener) {
    addValidationListener(listener);
  }

  /**
   * All five fields are set together, so any field not passed for the current event reads as null;
   * callbacks call this with all nulls in a finally block so the getters return null after
   * dispatch, even if a listener throws.
   */
  protected void setCallbackState(TElX509Certificate certificate, TElX509Certificate issuer, TElAbstractCRL crl,
      TElOCSPResponse response, TElX509Certificate signer) {
    this.currentCertificate = certificate;
    this.issuerCertificate = issuer;
    this.currentCrl = crl;
    this.currentOcspResponse = response;
    this.signerCertificate = signer;
  }

  // ---- Routes all validator events to this instance ----
  public void attachToValidator(TElX509CertificateValidator defaultValidator) {
    // A null validator is ignored. attachDefaultValidator runs first, resetting validityResult to
    // 3 and reasonCode to 0 and registering callbackContext; the seventeen setters below then
    // register this instance for those same seventeen events.
    if (defaultValidator == null) return;
    this.attachDefaultValidator(defaultValidator);
    defaultValidator.setOnCRLNeeded(new TSBCRLNeededEvent(this));
    defaultValidator.setOnCRLRetrieved(new TSBCRLRetrievedEvent(this));
    defaultValidator.setOnBeforeCRLRetrieverUse(new TSBBeforeCRLRetrieverUseEvent(this));
    defaultValidator.setOnBeforeCertificateRetrieverUse(new TSBBeforeCertificateRetrieverUseEvent(this));
    defaultValidator.setOnCACertificateRetrieved(new TSBCACertificateRetrievedEvent(this));
    defaultValidator.setOnBeforeOCSPClientUse(new TSBBeforeOCSPClientUseEvent(this));
    defaultValidator.setOnBeforeCertificateProcessing(new TSBBeforeCertificateProcessingEvent(this));
    defaultValidator.setOnAfterCertificateProcessing(new TSBAfterCertificateProcessingEvent(this));
    defaultValidator.setOnBeforeCertificateValidation(new TSBBeforeCertificateValidationEvent(this));
    defaultValidator.setOnAfterCertificateValidation(new TSBAfterCertificateValidationEvent(this));
    defaultValidator.setOnCACertificateNeeded(new TSBCACertificateNeededEvent(this));
    defaultValidator.setOnCACertificateFound(new TSBCACertificateFoundEvent(this));
    defaultValidator.setOnAfterCRLUse(new TSBAfterCRLUseEvent(this));
    defaultValidator.setOnAfterOCSPResponseUse(new TSBAfterOCSPResponseUseEvent(this));
    defaultValidator.setOnOCSPResponseSignerValid(new TSBOCSPResponseSignerValidEvent(this));
    defaultValidator.setOnCRLError(new TSBCertificateValidatorCRLErrorEvent(this));
    defaultValidator.setOnOCSPError(new TSBCertificateValidatorOCSPErrorEvent(this));
  }

  // ---- Clears the client certificates offered to the TLS server ----
  protected void resetSslState(TElCustomSimpleSSLClient sslClient) {
    // Emptying the list and setting certIndex to -1 makes the next certificate request notify the
    // listeners again instead of continuing an earlier walk through the list.
    this.retrievedCertificates.clear();
    this.certIndex = -1;
  }

  // ---- Helpers ----

  public TElX509Certificate getIssuerCertificate() {
    // Holds the issuer or CA certificate for events that have one; it is null for other events and
    // outside dispatch.
    return this.issuerCertificate;
  }

  public void setReasonCode(int reasonCode) {
    this.reasonCode = reasonCode;
  }

  // ---- Routes all validator events to the default event handler ----

  public void attachDefaultValidator(TElX509CertificateValidator defaultValidator) {
    // The reset happens before the null check, so even a null argument clears the previous
    // validity and reason codes.
    validityResult = 3;
    reasonCode = 0;

    if (defaultValidator == null) return;

    // Each event goes to callbackContext rather than to this instance, so listeners registered on
    // this object are not called for a validator attached only through this method.
    defaultValidator.setOnCRLNeeded(new TSBCRLNeededEvent(this.callbackContext));
    defaultValidator.setOnCRLRetrieved(new TSBCRLRetrievedEvent(this.callbackContext));
    defaultValidator.setOnBeforeCRLRetrieverUse(new TSBBeforeCRLRetrieverUseEvent(this.callbackContext));
    defaultValidator.setOnBeforeCertificateRetrieverUse(new TSBBeforeCertificateRetrieverUseEvent(this.callbackContext));
    defaultValidator.setOnCACertificateRetrieved(new TSBCACertificateRetrievedEvent(this.callbackContext));
    defaultValidator.setOnBeforeOCSPClientUse(new TSBBeforeOCSPClientUseEvent(this.callbackContext));
    defaultValidator.setOnBeforeCertificateProcessing(new TSBBeforeCertificateProcessingEvent(this.callbackContext));
    defaultValidator.setOnAfterCertificateProcessing(new TSBAfterCertificateProcessingEvent(this.callbackContext));
    defaultValidator.setOnBeforeCertificateValidation(new TSBBeforeCertificateValidationEvent(this.callbackContext));
    defaultValidator.setOnAfterCertificateValidation(new TSBAfterCertificateValidationEvent(this.callbackContext));
    defaultValidator.setOnCACertificateNeeded(new TSBCACertificateNeededEvent(this.callbackContext));
    defaultValidator.setOnCACertificateFound(new TSBCACertificateFoundEvent(this.callbackContext));
    defaultValidator.setOnAfterCRLUse(new TSBAfterCRLUseEvent(this.callbackContext));
    defaultValidator.setOnAfterOCSPResponseUse(new TSBAfterOCSPResponseUseEvent(this.callbackContext));
    defaultValidator.setOnOCSPResponseSignerValid(new TSBOCSPResponseSignerValidEvent(this.callbackContext));
    defaultValidator.setOnCRLError(new TSBCertificateValidatorCRLErrorEvent(this.callbackContext));
    defaultValidator.setOnOCSPError(new TSBCertificateValidatorOCSPErrorEvent(this.callbackContext));
  }

  // ---- Routes TLS client events to this instance ----

  protected void attachToSslClient(TElCustomSimpleSSLClient sslClient) {
    // Runs before the client is used, so each TLS connection made for a download starts with an
    // empty certificate list and certIndex at -1.
    resetSslState(sslClient);
    // After these four setters, handshake preparation, completion, shutdown and client certificate
    // requests on that client reach the tsbtls and tsbCertificateNeededEx callbacks below.
    sslClient.setOnTLSPrepare(new TSBTLSPrepareEvent(this));
    sslClient.setOnTLSEstablished(new TSBTLSEstablishedEvent(this));
    sslClient.setOnTLSShutdown(new TSBTLSShutdownEvent(this));
    sslClient.setOnCertificateNeededEx(new TSBCertificateNeededExEvent(this));
    this.retrievedCertificates.clear();
    this.certIndex = -1;
  }

  /**
   * Set only by the CRL-retrieved and after-CRL-use callbacks.
   */
  public TElAbstractCRL getCurrentCrl() {
    return this.currentCrl;
  }

  /**
   * Set only by the after-OCSP-response-use and OCSP-signer-valid callbacks.
   */
  public TElOCSPResponse getCurrentOcspResponse() {
    return this.currentOcspResponse;
  }

  /**
   * Set only by the OCSP-signer-valid callback; null in every other case.
   */
  public TElX509Certificate getSignerCertificate() {
    return this.signerCertificate;
  }

  /**
   * Listeners add client certificates here while the certificate-needed notification is running;
   * the certificates are handed out after the notification.
   */
  public TElMemoryCertStorage getRetrievedCertificates() {
    return retrievedCertificates;
  }

  public int getValidityResult() {
    return validityResult;
  }

  // ---- Accessors for callback data ----

  public int getReasonCode() {
    // Updated from the event by the before-processing, after-processing and after-validation
    // callbacks, and changeable through setReasonCode during dispatch.
    return reasonCode;
  }

  // ---- Event callback implementations ----

  @Override
  public final void tsbAfterCRLUseEventCallback(
      TObject sender, TElX509Certificate certificate, TElX509Certificate issuer,
      TElAbstractCRL crl) {
    // Returns before touching any state when nobody listens. The cancel array is passed but never
    // read back, so listeners can only observe this event.
    if (validationListeners == null || validationListeners.size() <= 0) return;
    setCallbackState(certificate, issuer, crl, null, null);
    try {
      final int[] cancel = CoreUtils.singletonIntArray(0);
      int count = validationListeners.size();
      for (int i = 0; i < count; i++) validationListeners.get(i).fireChainValidationProgress("CRLCheckCompleted",
          HashAlgorithms.subjectNameString(certificate), HashAlgorithms.subjectNameString(issuer), cancel);
    } finally {
      setCallbackState(null, null, null, null, null);
    }
  }

  @Override
  public final void tsbAfterCertificateProcessingEventCallback(
      TObject sender, TElX509Certificate certificate, TElAfterCertificateProcessingEventParams e) {
    if (validationListeners == null || validationListeners.size() <= 0) return;
    final int[] cancel = CoreUtils.singletonIntArray(0);
    // Validity and reason are stored before dispatch so listeners can read them with
    // getValidityResult and getReasonCode and change them with the setters.
    validityResult = HashAlgorithms.certValidityCode(e.Validity);
    reasonCode = HashAlgorithms.sameCode(e.Reason);
    setCallbackState(certificate, null, null, null, null);
    try {
      int count = validationListeners.size();
      for (int i = 0; i < count; i++) validationListeners.get(i).fireChainValidationProgress("CertProcessingCompleted",
          HashAlgorithms.subjectNameString(certificate), "", cancel);
    } finally {
      setCallbackState(null, null, null, null, null);
    }
    // Listeners may have changed the validity, the reason and the action (1 = continue, 2 = stop)
    int cancelVal = CoreUtils.unpackInt(cancel);
    // Written back even when no listener changed them, after conversion through
    // certValidityFromCode and remapKeyUsageFlags; a cancel value of 0 leaves DoContinue as the
    // validator set it.
    e.Validity = HashAlgorithms.certValidityFromCode(validityResult);
    e.Reason = HashAlgorithms.remapKeyUsageFlags(reasonCode);
    if (cancelVal == 1) e.DoContinue = true;
    else if (cancelVal == 2) e.DoContinue = false;
  }

  @Override
  public final void tsbAfterCertificateValidationEventCallback(
      TObject sender, TElX509Certificate certificate, TElX509Certificate issuer,
      TElAfterCertificateValidationEventParams e) {
    if (validationListeners == null || validationListeners.size() <= 0) return;
    final int[] cancel = CoreUtils.singletonIntArray(0);
    // Same flow as the after-processing callback, plus the issuer name: a listener that calls
    // setValidityResult and stores 2 in the cancel array changes e.Validity and sets DoContinue to
    // false.
    validityResult = HashAlgorithms.certValidityCode(e.Validity);
    reasonCode = HashAlgorithms.sameCode(e.Reason);
    setCallbackState(certificate, issuer, null, null, null);
    try {
      int count = validationListeners.size();
      for (int i = 0; i < count; i++) validationListeners.get(i).fireChainValidationProgress("CertValidationCompleted",
          HashAlgorithms.subjectNameString(certificate), HashAlgorithms.subjectNameString(issuer), cancel);
    } finally {
      setCallbackState(null, null, null, null, null);
    }
    int cancelVal = CoreUtils.unpackInt(cancel);
    e.Validity = HashAlgorithms.certValidityFromCode(validityResult);
    e.Reason = HashAlgorithms.remapKeyUsageFlags(reasonCode);
    if (cancelVal == 1) e.DoContinue = true;
    else if (cancelVal == 2) e.DoContinue = false;
  }

  @Override
  public final void tsbAfterOCSPResponseUseEventCallback(
      TObject sender, TElX509Certificate certificate, TElX509Certificate issuer,
      TElOCSPResponse response) {
    // Exposes the OCSP response through getCurrentOcspResponse during dispatch; the cancel value
    // is not read back.
    if (validationListeners == null || validationListeners.size() <= 0) return;
    setCallbackState(certificate, issuer, null, response, null);
    try {
      final int[] cancel = CoreUtils.singletonIntArray(0);
      int count = validationListeners.size();
      for (int i = 0; i < count; i++) validationListeners.get(i).fireChainValidationProgress("OCSPCheckCompleted",
          HashAlgorithms.subjectNameString(certificate), HashAlgorithms.subjectNameString(issuer), cancel);
    } finally {
      setCallbackState(null, null, null, null, null);
    }
  }

  @Override
  public final TElCustomCRLRetriever tsbBeforeCRLRetrieverUseEventCallback(
      TObject sender, TElX509Certificate certificate, TElX509Certificate issuer,
      TSBGeneralName generalName, String crlURL, TElCustomCRLRetriever retriever) {
    // The HTTP or LDAP client is configured and attached before the listener check, so proxy
    // settings and TLS event routing apply even when no listener is registered.
    TElCustomCRLRetriever result = retriever;
    if (retriever instanceof TElHTTPCRLRetriever && ((TElHTTPCRLRetriever)retriever).getHTTPClient() != null) {
      ProxyConfigurer.configureHttpProxy(((TElHTTPCRLRetriever)retriever).getHTTPClient(), hostContext, configHolder, sessionState);
      attachToSslClient(((TElHTTPCRLRetriever)retriever).getHTTPClient());
    } else if (retriever instanceof TElLDAPCRLRetriever && ((TElLDAPCRLRetriever)retriever).getLDAPSClient() != null) {
      ClientConfigurator.configureSimpleClient(((TElLDAPCRLRetriever)retriever).getLDAPSClient(), hostContext, configHolder, sessionState);
      attachToSslClient(((TElLDAPCRLRetriever)retriever).getLDAPSClient());
    }
    // A null retriever is returned as is and never reported to listeners.
    if (retrieverListeners == null || retrieverListeners.size() <= 0 || retriever == null) return result;
    setCallbackState(certificate, issuer, null, null, null);
    try {
      // A count that changed during the loop and ended non-zero means listeners added CRLs, so the
      // CRL store is reloaded: 2 before and 3 after reloads, while 2 before and 0 after does not.
      int crlCountBefore = (chainContext == null || chainContext.getCrlList() == null) ? 0 : chainContext.getCrlList().count();
      final int[] cancel = CoreUtils.singletonIntArray(0);
      int count = retrieverListeners.size();
      // Download kind 2 marks a CRL; the certificate and OCSP callbacks pass 1 and 3.
      for (int i = 0; i < count; i++) retrieverListeners.get(i).fireChainElementDownload(2,
          HashAlgorithms.subjectNameString(certificate), HashAlgorithms.subjectNameString(issuer), crlURL, cancel);
      int crlCountAfter = (chainContext == null || chainContext.getCrlList() == null) ? 0 : chainContext.getCrlList().count();
      if (chainContext != null && crlCountBefore != crlCountAfter && crlCountAfter != 0) {
        chainContext.loadCrlStore();
      }
      // A cancel value of 2 returns null instead of the retriever; 0 and 1 both keep it.
      if (CoreUtils.unpackInt(cancel) == 2) result = null;
    } finally {
      setCallbackState(null, null, null, null, null);
    }
    return result;
  }

  @Override
  public final void tsbBeforeCertificateProcessingEventCallback(
      TObject sender, TElX509Certificate certificate, TSBCertificateValidity validity, int reason) {
    if (validationListeners == null || validationListeners.size() <= 0) return;
    setCallbackState(certificate, null, null, null, null);
    try {
      final int[] cancel = CoreUtils.singletonIntArray(0);
      // Stored for listeners to read, but nothing from this event is written back to the
      // validator.
      validityResult = HashAlgorithms.certValidityCode(validity);
      reasonCode = HashAlgorithms.sameCode(reason);
      int count = validationListeners.size();
      for (int i = 0; i < count; i++) validationListeners.get(i).fireChainValidationProgress("CertProcessingStarted",
          HashAlgorithms.subjectNameString(certificate), "", cancel);
    } finally {
      setCallbackState(null, null, null, null, null);
    }
  }

  @Override
  public final TElCustomCertificateRetriever tsbBeforeCertificateRetrieverUseEventCallback(
      TObject sender, TElX509Certificate certificate, TSBGeneralName generalName, String certURL,
      TElCustomCertificateRetriever retriever) {
    // Same client setup as for CRL retrievers, done whether or not listeners are registered.
    if (retriever instanceof TElHTTPCertificateRetriever && ((TElHTTPCertificateRetriever)retriever).getHTTPClient() != null) {
      ProxyConfigurer.configureHttpProxy(((TElHTTPCertificateRetriever)retriever).getHTTPClient(), hostContext, configHolder, sessionState);
      attachToSslClient(((TElHTTPCertificateRetriever)retriever).getHTTPClient());
    } else if (retriever instanceof TElLDAPCertificateRetriever && ((TElLDAPCertificateRetriever)retriever).getLDAPSClient() != null) {
      ClientConfigurator.configureSimpleClient(((TElLDAPCertificateRetriever)retriever).getLDAPSClient(), hostContext, configHolder, sessionState);
      attachToSslClient(((TElLDAPCertificateRetriever)retriever).getLDAPSClient());
    }
    if (retrieverListeners == null || retrieverListeners.size() <= 0 || retriever == null) return retriever;
    setCallbackState(certificate, null, null, null, null);
    try {
      // When listeners change the certificate count to a non-zero value, the known certificate
      // store is reloaded.
      int certCountBefore = (chainContext == null || chainContext.getCertificates() == null) ? 0 : chainContext.getCertificates().count();
      final int[] cancel = CoreUtils.singletonIntArray(0);
      int count = retrieverListeners.size();
      for (int i = 0; i < count; i++) retrieverListeners.get(i).fireChainElementDownload(1,
          HashAlgorithms.subjectNameString(certificate), "", certURL, cancel);
      int certCountAfter = (chainContext == null || chainContext.getCertificates() == null) ? 0 : chainContext.getCertificates().count();
      if (chainContext != null && certCountBefore != certCountAfter && certCountAfter != 0) {
        chainContext.loadKnownCertStore();
      }
      // A cancel value of 2 drops the retriever by returning null.
      if (CoreUtils.unpackInt(cancel) == 2) retriever = null;
    } finally {
      setCallbackState(null, null, null, null, null);
    }
    return retriever;
  }

  @Override
  public final void tsbBeforeCertificateValidationEventCallback(
      TObject sender, TElX509Certificate certificate, TElX509Certificate issuer) {
    if (validationListeners == null || validationListeners.size() <= 0) return;
    setCallbackState(certificate, issuer, null, null, null);
    try {
      final int[] cancel = CoreUtils.singletonIntArray(0);
      int count = validationListeners.size();
      for (int i = 0; i < count; i++) validationListeners.get(i).fireChainValidationProgress("CertValidationStarted",
          HashAlgorithms.subjectNameString(certificate), HashAlgorithms.subjectNameString(issuer), cancel);
    } finally {
      setCallbackState(null, null, null, null, null);
    }
  }

  @Override
  public final TElOCSPClient tsbBeforeOCSPClientUseEventCallback(
      TObject sender, TElX509Certificate certificate, TElX509Certificate issuer, String ocspURL,
      TElOCSPClient ocspClient) {
    TElOCSPClient result = ocspClient;
    // Only an HTTP OCSP client with an HTTP client is configured and attached; other OCSP clients
    // are passed to the listeners untouched.
    if (ocspClient instanceof TElHTTPOCSPClient && ((TElHTTPOCSPClient)ocspClient).getHTTPClient() != null) {
      ProxyConfigurer.configureHttpProxy(((TElHTTPOCSPClient)ocspClient).getHTTPClient(), hostContext, configHolder, sessionState);
      attachToSslClient(((TElHTTPOCSPClient)ocspClient).getHTTPClient());
    }
    if (retrieverListeners == null || retrieverListeners.size() <= 0 || ocspClient == null) return result;
    setCallbackState(certificate, issuer, null, null, null);
    try {
      int ocspCountBefore = (chainContext == null || chainContext.getOcspResponses() == null) ? 0 : chainContext.getOcspResponses().count();
      final int[] cancel = CoreUtils.singletonIntArray(0);
      int count = retrieverListeners.size();
      for (int i = 0; i < count; i++) retrieverListeners.get(i).fireChainElementDownload(3,
          HashAlgorithms.subjectNameString(certificate), HashAlgorithms.subjectNameString(issuer), ocspURL, cancel);
      int ocspCountAfter = (chainContext == null || chainContext.getOcspResponses() == null) ? 0 : chainContext.getOcspResponses().count();
      // On a change to a non-zero count, every response held in chainContext, old and new, is
      // added to the validator; sender is cast to TElX509CertificateValidator, so the event is
      // expected to come from one.
      if (chainContext != null && ocspCountBefore != ocspCountAfter && ocspCountAfter != 0) {
        int responseCount = chainContext.getOcspResponses().count();
        for (int j = 0; j < responseCount; j++) {
          ((TElX509CertificateValidator)sender).addKnownOCSPResponses(chainContext.getOcspResponses().getResponse(j).getResponse());
        }
      }
      // A cancel value of 2 returns null in place of the OCSP client.
      if (CoreUtils.unpackInt(cancel) == 2) result = null;
    } finally {
      setCallbackState(null, null, null, null, null);
    }
    return result;
  }

  @Override
  public final TElX509Certificate tsbCertificateNeededExEventCallback(TObject sender) {
    // certIndex is -1 after every attach to a TLS client. Listeners are therefore notified only
    // once per handshake, and later calls walk the certificates collected in
    // retrievedCertificates. If no listeners are registered, certIndex stays -1 and no
    // certificate is returned.
    if (certIndex < 0) {
      if (certificateNeededExListeners != null && certificateNeededExListeners.size() > 0) {
        // The host name and the acceptable CA list both come from the client that raised the
        // request.
        final String serverName = DtlsBase.ConnectionInfoHelper.DEFAULT.getHost(sender);
        int acceptableCACount = ((TElCustomSimpleSSLClient)sender).getExtensions().getAcceptableCACount();
        String allowedIssuers = "";
        // Each DN string is followed by a CRLF: for two acceptable CAs with DN strings A and B,
        // allowedIssuers becomes A, CRLF, B, CRLF; with none it stays empty.
        for (int i = 0; i < acceptableCACount; i++) {
          String issuer = ((TElCustomSimpleSSLClient)sender).getExtensions().getAcceptableCA(i).saveToDNString();
          if (allowedIssuers == null) allowedIssuers = issuer;
          else if (issuer != null) allowedIssuers = allowedIssuers.concat(issuer);
          allowedIssuers = allowedIssuers == null ? "\r\n" : allowedIssuers.concat("\r\n");
        }
        int count = certificateNeededExListeners.size();
        for (int i = 0; i < count; i++) certificateNeededExListeners.get(i).fireNotification(serverName, allowedIssuers);
        // Set only after the listeners ran, so later calls in the same handshake skip the
        // notification and go straight to the list.
        certIndex = 0;
      }
    }
    TElX509Certificate cert = null;
    // One certificate is returned per call until the list runs out: with two entries, calls return
    // entry 0, then entry 1, then null.
    if (certIndex >= 0 && certIndex < retrievedCertificates.getCount()) {
      cert = retrievedCertificates.getCertificate(certIndex);
      certIndex += 1;
    }
    return cert;
  }

  @Override
  public final void tsbCertificateValidatorCRLErrorEventCallback(
      TObject sender, TElX509Certificate certificate, String crlUrl, TElCustomCRLRetriever retriever,
      int errorCode) {
    // Each listener gets the same numeric error identifier and a message such as CRL error 5
    // (location: L), where a null URL is shown as empty.
    if (errorListeners == null || errorListeners.size() <= 0) return;
    setCallbackState(certificate, null, null, null, null);
    try {
      int count = errorListeners.size();
      for (int i = 0; i < count; i++) {
        String codeText = SBStrUtils.intToStr(errorCode);
        errorListeners.get(i).fireError(28311556, "CRL error " + (codeText == null ? "" : codeText) + " (location: " + (crlUrl == null ? "" : crlUrl) + ")");
      }
    } finally {
      setCallbackState(null, null, null, null, null);
    }
  }

  @Override
  public final void tsbCertificateValidatorOCSPErrorEventCallback(
      TObject sender, TElX509Certificate certificate, String ocspUrl, TElOCSPClient ocspClient,
      int errorCode) {
    // Mirrors the CRL error callback with its own identifier and an OCSP error prefix in the
    // message.
    if (errorListeners == null || errorListeners.size() <= 0) return;
    setCallbackState(certificate, null, null, null, null);
    try {
      int count = errorListeners.size();
      for (int i = 0; i < count; i++) {
        String codeText = SBStrUtils.intToStr(errorCode);
        errorListeners.get(i).fireError(28311557, "OCSP error " + (codeText == null ? "" : codeText) + " (location: " + (ocspUrl == null ? "" : ocspUrl) + ")");
      }
    } finally {
      setCallbackState(null, null, null, null, null);
    }
  }

  @Override
  public final void tsbcaCertificateFoundEventCallback(
      TObject sender, TElX509Certificate certificate, TElX509Certificate issuer, boolean isSelfSigned,
      TSBBoolean accept) {
    // With no listeners, the CA certificate that was found is accepted outright.
    if (validationListeners == null || validationListeners.size() <= 0) {
      accept.value = true;
      return;
    }
    setCallbackState(certificate, issuer, null, null, null);
    try {
      final int[] cancel = CoreUtils.singletonIntArray(0);
      int count = validationListeners.size();
      for (int i = 0; i < count; i++) validationListeners.get(i).fireChainValidationProgress("CACertLocated",
          HashAlgorithms.subjectNameString(certificate), HashAlgorithms.subjectNameString(issuer), cancel);
      // A cancel value of 0 leaves accept as the validator passed it in.
      int cancelVal = CoreUtils.unpackInt(cancel);
      if (cancelVal == 1) accept.value = true;
      else if (cancelVal == 2) accept.value = false;
    } finally {
      setCallbackState(null, null, null, null, null);
    }
  }

  @Override
  public final TElX509Certificate tsbcaCertificateNeededEventCallback(TObject sender,
      TElX509Certificate certificate) {
    // Returns null unless listeners are registered, even if chainContext already holds a matching
    // issuer.
    TElX509Certificate cert = null;
    if (certificateNeededListeners != null && certificateNeededListeners.size() > 0) {
      setCallbackState(certificate, null, null, null, null);
      try {
        int count = certificateNeededListeners.size();
        // Listeners get kind 1 and the subject, and may add certificates to chainContext; then the
        // first stored certificate that isIssuerCertificate accepts as issuer of the checked one
        // is cloned into the shared buffer.
        for (int i = 0; i < count; i++) certificateNeededListeners.get(i).fireChainElementNeeded(1, HashAlgorithms.subjectNameString(certificate), "");
        if (chainContext != null && chainContext.getCertificates() != null) {
          int signerCount = chainContext.getCertificates().count();
          for (int i = 0; i < signerCount; i++) {
            if (SBCustomCertStorage.isIssuerCertificate(certificate, chainContext.getCertificates().getEntry(i).getCertificate(), true)) {
              chainContext.getCertificates().getEntry(i).getCertificate().clone(chainCertificateBuffer, false);
              cert = chainCertificateBuffer;
              break;
            }
          }
        }
      } finally {
        setCallbackState(null, null, null, null, null);
      }
    }
    return cert;
  }

  @Override
  public final void tsbcaCertificateRetrievedEventCallback(
      TObject sender, TElX509Certificate certificate, TSBGeneralName location, String ldapFilter,
      TElX509Certificate caCertificate) {
    if (validationListeners == null || validationListeners.size() <= 0) return;
    setCallbackState(certificate, caCertificate, null, null, null);
    try {
      final int[] cancel = CoreUtils.singletonIntArray(0);
      int count = validationListeners.size();
      for (int i = 0; i < count; i++) validationListeners.get(i).fireChainValidationProgress("CertRetrieved",
          HashAlgorithms.subjectNameString(certificate), HashAlgorithms.subjectNameString(caCertificate), cancel);
    } finally {
      setCallbackState(null, null, null, null, null);
    }
  }

  @Override
  public final TElCustomCRLStorage tsbcrlNeededEventCallback(TObject sender,
      TElX509Certificate certificate, TElX509Certificate issuer, TElCustomCRLStorage storage) {
    // A missing storage is replaced by a new memory storage, so a non-null storage is returned
    // even without listeners.
    if (storage == null) storage = new TElMemoryCRLStorage();
    if (certificateNeededListeners == null || certificateNeededListeners.size() <= 0) return storage;
    setCallbackState(certificate, issuer, null, null, null);
    try {
      int listenerCount = certificateNeededListeners.size();
      for (int i = 0; i < listenerCount; i++) certificateNeededListeners.get(i).fireChainElementNeeded(2, HashAlgorithms.subjectNameString(certificate), HashAlgorithms.subjectNameString(issuer));
      if (chainContext != null && chainContext.getCrlList() != null && chainContext.getCrlList().count() > 0) {
        // All of chainContext's CRLs, not only those added by listeners, are loaded into the
        // storage after the listeners run.
        PgpStorageUtils.loadCrlList(chainContext.getCrlList(), storage, false);
      }
    } finally {
      setCallbackState(null, null, null, null, null);
    }
    return storage;
  }

  @Override
  public final void tsbcrlRetrievedEventCallback(
      TObject sender, TElX509Certificate certificate, TElX509Certificate issuer,
      TSBGeneralName location, String ldapFilter, TElAbstractCRL crl) {
    // Exposes the retrieved CRL through getCurrentCrl during dispatch; the cancel value is not
    // read back.
    if (validationListeners == null || validationListeners.size() <= 0) return;
    setCallbackState(certificate, issuer, crl, null, null);
    try {
      final int[] cancel = CoreUtils.singletonIntArray(0);
      int count = validationListeners.size();
      for (int i = 0; i < count; i++) validationListeners.get(i).fireChainValidationProgress("CRLRetrieved",
          HashAlgorithms.subjectNameString(certificate), HashAlgorithms.subjectNameString(issuer), cancel);
    } finally {
      setCallbackState(null, null, null, null, null);
    }
  }

  @Override
  public final void tsbocspResponseSignerValidEventCallback(
      TObject sender, TElX509Certificate certificate, TElX509Certificate caCertificate,
      TElOCSPResponse ocspResponse, TElX509Certificate signer, TSBBoolean accept) {
    // Without listeners, acceptance follows the validator's IgnoreBadOCSPChains flag.
    if (validationListeners == null || validationListeners.size() <= 0) {
      accept.value = ((TElX509CertificateValidator)sender).getIgnoreBadOCSPChains();
      return;
    }
    setCallbackState(certificate, caCertificate, null, ocspResponse, signer);
    try {
      // Seeding the array from the same flag means that with the flag on, the signer is accepted
      // unless a listener stores 2; with it off, accept keeps its incoming value unless a listener
      // stores 1 or 2.
      final int[] cancel = ((TElX509CertificateValidator)sender).getIgnoreBadOCSPChains()
          ? CoreUtils.singletonIntArray(1)
          : CoreUtils.singletonIntArray(0);
      int count = validationListeners.size();
      for (int i = 0; i < count; i++) validationListeners.get(i).fireChainValidationProgress("NonCompliantOCSPIssuer",
          HashAlgorithms.subjectNameString(certificate), HashAlgorithms.subjectNameString(caCertificate), cancel);
      int cancelVal = CoreUtils.unpackInt(cancel);
      if (cancelVal == 1) accept.value = true;
      else if (cancelVal == 2) accept.value = false;
    } finally {
      setCallbackState(null, null, null, null, null);
    }
  }

  @Override
  public final void tsbtlsEstablishedEventCallback(TObject sender) {
    if (tlsEstablishedListeners == null || tlsEstablishedListeners.size() <= 0) return;
    // A fresh holder is filled with the connection details for each event, and its fields go to
    // every listener unchanged.
    ExternalSignature sslParams = new ExternalSignature();
    try {
      DtlsBase.ConnectionInfoHelper.DEFAULT.fillInfo(sender, sslParams);
      final boolean[] ignore = CoreUtils.singletonBooleanArray(false);
      int count = tlsEstablishedListeners.size();
      for (int i = 0; i < count; i++) tlsEstablishedListeners.get(i).fireTLSEstablished(sslParams.name, sslParams.certificate, sslParams.digestAlgorithm, sslParams.signatureBytes, ignore);
    } finally {
      CoreUtils.ignore(sslParams);
    }
  }

  @Override
  public final void tsbtlsPrepareEventCallback(TObject sender) {
    if (tlsPrepareListeners == null || tlsPrepareListeners.size() <= 0) return;
    // The host name is looked up once, and all listeners share the same ignore flag array.
    final String serverName = DtlsBase.ConnectionInfoHelper.DEFAULT.getHost(sender);
    final boolean[] ignore = CoreUtils.singletonBooleanArray(false);
    int count = tlsPrepareListeners.size();
    for (int i = 0; i < count; i++) tlsPrepareListeners.get(i).fireTLSHandshake(serverName, ignore);
  }

  @Override
  public final void tsbtlsShutdownEventCallback(TObject sender) {
    // Shutdown listeners get only the host name, and nothing is returned to the client.
    if (tlsShutdownListeners == null || tlsShutdownListeners.size() <= 0) return;
    final String serverName = DtlsBase.ConnectionInfoHelper.DEFAULT.getHost(sender);
    int count = tlsShutdownListeners.size();
    for (int i = 0; i < count; i++) tlsShutdownListeners.get(i).fireTLSShutdown(serverName);
  }
}
