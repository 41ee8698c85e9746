/*
 * Presents a SAML service-provider engine as a bean-style component: property getters and setters
 * pass straight through to an app.signing.SamlServiceProvider built in the constructor.
 * Operational methods such as config, start and processGenericRequest first run a one-time license
 * check. The engine calls back through the fire methods; each turns its arguments into an event,
 * hands it to the single registered listener and copies the listener's answers back into the
 * engine's one-element arrays. The engine, runtime key, Android context and licenseChecked flag
 * are shared across calls, and dispose releases the engine.
 */
package obnorix;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

/**
 * Property facade over SamlServiceProvider. Each setter wraps XmlSecurityException in
 * ObnoRixException, and each engine callback is forwarded to the single registered listener
 * as a typed event.
 */
public class Samlspserver implements app.signing.SftpEvents, app.signing.InterceptEvents, java.io.Serializable{
  /**
   * Text comes from AboutPropertyEditor, not from the engine, so it is the same for every
   * instance.
   */
  public String getAbout(){ return obnorix.AboutPropertyEditor.getAboutText();
  }

  /**
   * The value is discarded, so About is read-only in practice even though a setter exists.
   */
  public void setAbout(String value){  }

  private transient String cachedText = null;

  /**
   * Client certificate modes, passed through unchanged by setClientAuth; the constructor starts
   * with ccatNoAuth.
   */
  public final static int ccatNoAuth = 0;
  public final static int ccatRequestCert = 1;
  public final static int ccatRequireCert = 2;

  /**
   * Binding codes for setPreferredIDPToSPBinding and setSPToIDPBinding; the constructor picks
   * csbtPOST for the first and csbtRedirect for the second.
   */
  public final static int csbtNone = 0;
  public final static int csbtSOAP = 1;
  public final static int csbtPAOS = 2;
  public final static int csbtRedirect = 3;
  public final static int csbtPOST = 4;
  public final static int csbtArtifact = 5;

  public final static int eoLocal = 0;
  public final static int eoRemote = 1;

  /**
   * Severity codes are declared out of numeric order: info is 0, warning 1, fatal 2.
   */
  public final static int esFatal = 2;
  public final static int esInfo = 0;
  public final static int esWarning = 1;

  /**
   * Every property and operation goes through this engine, so calling any of them before the
   * constructor has assigned it would fail.
   */
  private app.signing.SamlServiceProvider engine = null;
  /**
   * Created once per instance and handed to the engine; this class never synchronizes on it
   * itself.
   */
  private java.lang.Object lock = null;

  /**
   * Transient, so a deserialized instance has no listener until one is registered again, and every
   * fire method then does nothing.
   */
  private transient SamlspserverEventListener eventListener = null;
  /**
   * Each shorter constructor delegates to the two-argument one with null for the missing context
   * or key.
   */
  public Samlspserver() {
    this (null, null);
  }

  public Samlspserver(android.content.Context ctx) {
    this (ctx, null);
  }

  public Samlspserver(String rtk) {
    this (null, rtk);
  }

  /**
   * A null context means checkLicense can never show the evaluation dialog and will rethrow
   * license failures instead.
   */
  public Samlspserver(android.content.Context ctx, String rtk) {
    runtimeLicense = rtk;
    context = ctx;
    // The key is pushed to the endpoint before the engine exists, so the native side sees it
    // during engine setup.
    obnorix.NeoOuterLayerEndpoint.connectToSupercore();
    obnorix.NeoOuterLayerEndpoint.setRtk(runtimeLicense);
    try {
      // Failures loading the native library are ignored here and only surface later if the engine
      // needs it.
      obnorix.JNIExtractor.loadLib();
    }
    catch (Exception ex) {
    }
    
    try {
      this.lock = new java.lang.Object();
      // Passing this makes the facade the engine's callback sink, which is how the fire methods
      // below get called.
      this.engine = new app.signing.SamlServiceProvider(this, lock);
      // The flag is raised only while the defaults below are applied and is lowered again after
      // the try block.
      this.engine.initializing = true;
      // Runs only when the engine reports itself disabled: the flag then becomes true on a thread
      // that has a Looper and false on one without.
      if (app.signing.SamlServiceProvider.isDisabled())
        app.signing.SamlServiceProvider.setDisabled(Looper.myLooper() == null ? false : true);
      
      // Default endpoint paths live under /sp, with Artifact, POST and Redirect bindings enabled
      // for both the assertion consumer and single logout services.
      this.engine.setArtifactResolutionService("/sp/ArtifactResolutionService");
      this.engine.setAssertionConsumerService("/sp/AssertionConsumerService");
      this.engine.setAssertionConsumerServiceBindings("+Artifact,+POST,+Redirect");
      this.engine.setBasePath("");
      // With ccatNoAuth, no client certificate is requested by default.
      this.engine.setClientCertMode(ccatNoAuth);
      this.engine.setFIPSMode(false);
      this.engine.setHost("");
      this.engine.setIssuer("");
      this.engine.setLogoutPage("/sp/logout");
      this.engine.setMetadataUrl("/sp/metadata");
      this.engine.setSuppressStart(false);
      // Defaults to port 80 with every signing flag off and signature algorithm strings left empty
      // for the engine to choose.
      this.engine.setListenPort(80);
      this.engine.setPreferredIdpToSpBinding(csbtPOST);
      this.engine.setProtectedResources("");
      this.engine.setRedirectOnLogoutPage("https://www.product.example");
      this.engine.setSigCanonicalizationMethod("");
      this.engine.setSigDigestMethod("");
      this.engine.setSigMethod("");
      this.engine.setSignArtifactResolveRequests(false);
      this.engine.setSignAuthnRequests(false);
      this.engine.setSignLogoutRequests(false);
      this.engine.setSignMetadata(false);
      this.engine.setSingleLogoutService("/sp/SingleLogoutService");
      this.engine.setSingleLogoutServiceBindings("+Artifact,+POST,+Redirect");
      this.engine.setSPToIdpBinding(csbtRedirect);
      this.engine.setUrl("");
    }
    catch (app.signing.XmlSecurityException e) {
    }
    // Runs even when a default setter threw, but any defaults after the throwing one stay unset,
    // because the catch above skips the rest of the block.
    this.engine.initializing = false;
  }

  /**
   * Reports the engine's own running state; it is not tracked by the start and stop calls here.
   */
  public boolean isActive(){
    return this.engine.isActive();
  }

  public String getArtifactResolutionService(){
      return this.engine.getArtifactResolutionService();
  }

  /**
   * Each property setter follows this pattern: the engine validates the value and any
   * XmlSecurityException it raises is rethrown wrapped in ObnoRixException.
   */
  public void setArtifactResolutionService(String value)  throws ObnoRixException{
    try {
      this.engine.setArtifactResolutionService(value);
    }
    catch (app.signing.XmlSecurityException e) {
      throw new ObnoRixException(e);
    }
  }

  public String getAssertionConsumerService(){
      return this.engine.getAssertionConsumerService();
  }

  public void setAssertionConsumerService(String value)  throws ObnoRixException{
    try {
      this.engine.setAssertionConsumerService(value);
    }
    catch (app.signing.XmlSecurityException e) {
      throw new ObnoRixException(e);
    }
  }

  public String getAssertionConsumerServiceBindings(){
      return this.engine.getAssertionConsumerServiceBindings();
  }

  public void setAssertionConsumerServiceBindings(String value)  throws ObnoRixException{
    try {
      this.engine.setAssertionConsumerServiceBindings(value);
    }
    catch (app.signing.XmlSecurityException e) {
      throw new ObnoRixException(e);
    }
  }

  /**
   * BaseDir is the public name for the engine's basePath, which defaults to an empty string.
   */
  public String getBaseDir(){
      return this.engine.getBasePath();
  }

  public void setBaseDir(String value)  throws ObnoRixException{
    try {
      this.engine.setBasePath(value);
    }
    catch (app.signing.XmlSecurityException e) {
      throw new ObnoRixException(e);
    }
  }

  public int getClientAuth(){
      return this.engine.getClientCertMode();
  }

  public void setClientAuth(int value)  throws ObnoRixException{
    try {
      this.engine.setClientCertMode(value);
    }
    catch (app.signing.XmlSecurityException e) {
      throw new ObnoRixException(e);
    }
  }

  /**
   * A new Certificate wrapper is built on each call, so two calls return different objects over
   * the same engine certificate; null means none is set.
   */
  public obnorix.Certificate getEncryptionCertificate(){
    app.signing.CertificateWrapper temp = this.engine.getEncryptionCertificate();
    return temp != null ? new obnorix.Certificate(temp) : null;
  }

  /**
   * Null passes through as null so the engine's certificate can be cleared; otherwise the
   * wrapper's underlying implementation is handed over.
   */
  public void setEncryptionCertificate(obnorix.Certificate value)  throws ObnoRixException{
    try {
      this.engine.setEncryptionCertificate(value != null ? value.getImpl() : null);
    }
    catch (app.signing.XmlSecurityException e) {
      throw new ObnoRixException(e);
    }
  }

  public int getErrorOrigin(){
      return this.engine.getErrorOrigin();
  }

  public void setErrorOrigin(int value)  throws ObnoRixException{
    try {
      this.engine.setErrorOrigin(value);
    }
    catch (app.signing.XmlSecurityException e) {
      throw new ObnoRixException(e);
    }
  }

  public int getErrorSeverity(){
      return this.engine.getErrorSeverity();
  }

  public void setErrorSeverity(int value)  throws ObnoRixException{
    try {
      this.engine.setErrorSeverity(value);
    }
    catch (app.signing.XmlSecurityException e) {
      throw new ObnoRixException(e);
    }
  }

  /**
   * Wraps whatever the engine returns from getBindingOptions; null when the engine has none.
   */
  public obnorix.ExternalCrypto getExternalCrypto(){
    app.signing.FileEntry temp = this.engine.getBindingOptions();
    return temp != null ? new obnorix.ExternalCrypto(temp) : null;
  }

  /**
   * FIPS mode is the engine's; the constructor's setFIPSMode(false) makes it off by default.
   */
  public boolean isFIPSMode(){
    return this.engine.isFIPSMode();
  }

  public void setFIPSMode(boolean value)  throws ObnoRixException{
    try {
      this.engine.setFIPSMode(value);
    }
    catch (app.signing.XmlSecurityException e) {
      throw new ObnoRixException(e);
    }
  }

  public String getHost(){
      return this.engine.getHost();
  }

  public void setHost(String value)  throws ObnoRixException{
    try {
      this.engine.setHost(value);
    }
    catch (app.signing.XmlSecurityException e) {
      throw new ObnoRixException(e);
    }
  }

  public String getIssuer(){
      return this.engine.getIssuer();
  }

  public void setIssuer(String value)  throws ObnoRixException{
    try {
      this.engine.setIssuer(value);
    }
    catch (app.signing.XmlSecurityException e) {
      throw new ObnoRixException(e);
    }
  }

  public String getLogoutPage(){
      return this.engine.getLogoutPage();
  }

  public void setLogoutPage(String value)  throws ObnoRixException{
    try {
      this.engine.setLogoutPage(value);
    }
    catch (app.signing.XmlSecurityException e) {
      throw new ObnoRixException(e);
    }
  }

  public String getMetadataURL(){
      return this.engine.getMetadataUrl();
  }

  public void setMetadataURL(String value)  throws ObnoRixException{
    try {
      this.engine.setMetadataUrl(value);
    }
    catch (app.signing.XmlSecurityException e) {
      throw new ObnoRixException(e);
    }
  }

  public obnorix.Certificate getMetaSigningCertificate(){
    app.signing.CertificateWrapper temp = this.engine.getMetaSigningCertificate();
    return temp != null ? new obnorix.Certificate(temp) : null;
  }

  public void setMetaSigningCertificate(obnorix.Certificate value)  throws ObnoRixException{
    try {
      this.engine.setMetaSigningCertificate(value != null ? value.getImpl() : null);
    }
    catch (app.signing.XmlSecurityException e) {
      throw new ObnoRixException(e);
    }
  }

  /**
   * OfflineMode is the engine's suppressStart flag, false by default.
   */
  public boolean isOfflineMode(){
      return this.engine.isSuppressStart();
  }

  public void setOfflineMode(boolean value)  throws ObnoRixException{
    try {
      this.engine.setSuppressStart(value);
    }
    catch (app.signing.XmlSecurityException e) {
      throw new ObnoRixException(e);
    }
  }

  public int getPort(){
      return this.engine.getListenPort();
  }

  public void setPort(int value)  throws ObnoRixException{
    try {
      this.engine.setListenPort(value);
    }
    catch (app.signing.XmlSecurityException e) {
      throw new ObnoRixException(e);
    }
  }

  public int getPreferredIDPToSPBinding(){
      return this.engine.getPreferredIdpToSpBinding();
  }

  public void setPreferredIDPToSPBinding(int value)  throws ObnoRixException{
    try {
      this.engine.setPreferredIdpToSpBinding(value);
    }
    catch (app.signing.XmlSecurityException e) {
      throw new ObnoRixException(e);
    }
  }

  public String getProtectedResources(){
      return this.engine.getProtectedResources();
  }

  public void setProtectedResources(String value)  throws ObnoRixException{
    try {
      this.engine.setProtectedResources(value);
    }
    catch (app.signing.XmlSecurityException e) {
      throw new ObnoRixException(e);
    }
  }

  public String getRedirectOnLogoutPage(){
      return this.engine.getRedirectOnLogoutPage();
  }

  public void setRedirectOnLogoutPage(String value)  throws ObnoRixException{
    try {
      this.engine.setRedirectOnLogoutPage(value);
    }
    catch (app.signing.XmlSecurityException e) {
      throw new ObnoRixException(e);
    }
  }

  /**
   * A new CertificateList is built around the engine's live list on every call, so changes made
   * through it act on the engine's list.
   */
  public obnorix.CertificateList getServerCertificates(){
    return new obnorix.CertificateList(this.engine.getIdpCertList(), false);
  }

  public void setServerCertificates(obnorix.CertificateList value){
    // The wrapped list must be a CertificateWrapperList or the cast throws. Null clears the engine's
    // list. Unlike the other setters, this one declares no checked exception.
    this.engine.setIdpCertList(value != null ? (app.signing.CertificateWrapperList) value.getList() : null);
  }

  public String getSigCanonicalizationMethod(){
      return this.engine.getSigCanonicalizationMethod();
  }

  public void setSigCanonicalizationMethod(String value)  throws ObnoRixException{
    try {
      this.engine.setSigCanonicalizationMethod(value);
    }
    catch (app.signing.XmlSecurityException e) {
      throw new ObnoRixException(e);
    }
  }

  public String getSigDigestMethod(){
      return this.engine.getSigDigestMethod();
  }

  public void setSigDigestMethod(String value)  throws ObnoRixException{
    try {
      this.engine.setSigDigestMethod(value);
    }
    catch (app.signing.XmlSecurityException e) {
      throw new ObnoRixException(e);
    }
  }

  public String getSigMethod(){
      return this.engine.getSigMethod();
  }

  public void setSigMethod(String value)  throws ObnoRixException{
    try {
      this.engine.setSigMethod(value);
    }
    catch (app.signing.XmlSecurityException e) {
      throw new ObnoRixException(e);
    }
  }

  public boolean isSignArtifactResolveRequests(){
      return this.engine.isSignArtifactResolveRequests();
  }

  public void setSignArtifactResolveRequests(boolean value)  throws ObnoRixException{
    try {
      this.engine.setSignArtifactResolveRequests(value);
    }
    catch (app.signing.XmlSecurityException e) {
      throw new ObnoRixException(e);
    }
  }

  public boolean isSignAuthnRequests(){
      return this.engine.isSignAuthnRequests();
  }

  public void setSignAuthnRequests(boolean value)  throws ObnoRixException{
    try {
      this.engine.setSignAuthnRequests(value);
    }
    catch (app.signing.XmlSecurityException e) {
      throw new ObnoRixException(e);
    }
  }

  public obnorix.Certificate getSigningCertificate(){
    app.signing.CertificateWrapper temp = this.engine.getSigningCertificate();
    return temp != null ? new obnorix.Certificate(temp) : null;
  }

  public void setSigningCertificate(obnorix.Certificate value)  throws ObnoRixException{
    try {
      this.engine.setSigningCertificate(value != null ? value.getImpl() : null);
    }
    catch (app.signing.XmlSecurityException e) {
      throw new ObnoRixException(e);
    }
  }

  /**
   * Built the same way as getServerCertificates, over the engine's signing certificate list.
   */
  public obnorix.CertificateList getSigningChain(){
    return new obnorix.CertificateList(this.engine.getSigningCertList(), false);
  }

  public void setSigningChain(obnorix.CertificateList value){
    // Same contract as setServerCertificates: null clears, and any other list must be a
    // CertificateWrapperList.
    this.engine.setSigningCertList(value != null ? (app.signing.CertificateWrapperList) value.getList() : null);
  }

  public boolean isSignLogoutRequests(){
      return this.engine.isSignLogoutRequests();
  }

  public void setSignLogoutRequests(boolean value)  throws ObnoRixException{
    try {
      this.engine.setSignLogoutRequests(value);
    }
    catch (app.signing.XmlSecurityException e) {
      throw new ObnoRixException(e);
    }
  }

  public boolean isSignMetadata(){
      return this.engine.isSignMetadata();
  }

  public void setSignMetadata(boolean value)  throws ObnoRixException{
    try {
      this.engine.setSignMetadata(value);
    }
    catch (app.signing.XmlSecurityException e) {
      throw new ObnoRixException(e);
    }
  }

  public String getSingleLogoutService(){
      return this.engine.getSingleLogoutService();
  }

  public void setSingleLogoutService(String value)  throws ObnoRixException{
    try {
      this.engine.setSingleLogoutService(value);
    }
    catch (app.signing.XmlSecurityException e) {
      throw new ObnoRixException(e);
    }
  }

  public String getSingleLogoutServiceBindings(){
      return this.engine.getSingleLogoutServiceBindings();
  }

  public void setSingleLogoutServiceBindings(String value)  throws ObnoRixException{
    try {
      this.engine.setSingleLogoutServiceBindings(value);
    }
    catch (app.signing.XmlSecurityException e) {
      throw new ObnoRixException(e);
    }
  }

  /**
   * SocketSettings and TLSSettings have getters only; callers change them through the returned
   * wrapper.
   */
  public obnorix.SocketSettings getSocketSettings(){
    app.signing.ConnectionOptions temp = this.engine.getNetworkSettings();
    return temp != null ? new obnorix.SocketSettings(temp) : null;
  }

  public int getSPToIDPBinding(){
      return this.engine.getSpToIdpBinding();
  }

  public void setSPToIDPBinding(int value)  throws ObnoRixException{
    try {
      this.engine.setSPToIdpBinding(value);
    }
    catch (app.signing.XmlSecurityException e) {
      throw new ObnoRixException(e);
    }
  }

  public obnorix.TLSSettings getTLSSettings(){
    app.signing.SslSettings temp = this.engine.getEndpointConfigurator();
    return temp != null ? new obnorix.TLSSettings(temp) : null;
  }

  public String getURL(){
      return this.engine.getUrl();
  }

  public void setURL(String value)  throws ObnoRixException{
    try {
      this.engine.setUrl(value);
    }
    catch (app.signing.XmlSecurityException e) {
      throw new ObnoRixException(e);
    }
  }

  /**
   * A stored key counts only when it is non-null and non-empty; an empty string falls through to
   * the machine-key lookup.
   */
  public String getRuntimeLicense() {
    if (runtimeLicense != null && runtimeLicense.length() > 0)
      return runtimeLicense;
    // fall back to a key bound to this machine
    try {
      // Any exception from the lookup is swallowed, leaving runtimeLicense as it was before the
      // call.
      runtimeLicense = licensing.LicenseChecker.checkMachineKey(802, obnorix.Samlspserver.class, new int[1]);
    }
    catch (Exception ex) {
    }
    // Only a key actually obtained is pushed to the endpoint, so a failed lookup does not
    // overwrite the endpoint's current key.
    if (runtimeLicense != null)
      obnorix.NeoOuterLayerEndpoint.setRtk(runtimeLicense);
    // Callers never see null; for example, with no stored key and a throwing lookup the result is
    // "".
    return runtimeLicense == null ? "" : runtimeLicense;
  }

  /**
   * Null and "" are ignored and leave the current key in place.
   */
  public void setRuntimeLicense(String value) {
    if (value != null && value.length() > 0) {
      runtimeLicense = value;
      obnorix.NeoOuterLayerEndpoint.setRtk(value);
    }
    // "-" clears the stored key
    if ("-".equals(value)) {
      // Runs after the branch above has already stored "-" and pushed it; this second step
      // replaces it with null locally and "" at the endpoint.
      runtimeLicense = null;
      obnorix.NeoOuterLayerEndpoint.setRtk("");
    }
  }

  public String config(String configurationString)  throws ObnoRixException{
    try {
      // The license gate repeated in every operational method: it runs once per instance, and a
      // RuntimeException from checkLicense escapes unwrapped and leaves the flag false, so the
      // next call checks again.
      if (!licenseChecked) {
        checkLicense();
        licenseChecked = true;
        // Pushes the key after a successful check so the endpoint holds the current value even if
        // it changed since construction.
        obnorix.NeoOuterLayerEndpoint.setRtk(runtimeLicense);
      }
      // The engine parses the configuration string and returns its reply, which is handed back
      // unchanged.
      return this.engine.parseLine(configurationString);
    }
    catch (app.signing.XmlSecurityException e) {
      throw new ObnoRixException(e);
    }
  }

  /**
   * Action IDs and parameters are passed through uninterpreted; the engine's lookup produces the
   * result string.
   */
  public String doAction(String actionID, String actionParams)  throws ObnoRixException{
    try {
      if (!licenseChecked) {
        checkLicense();
        licenseChecked = true;
        obnorix.NeoOuterLayerEndpoint.setRtk(runtimeLicense);
      }
      return this.engine.lookup(actionID, actionParams);
    }
    catch (app.signing.XmlSecurityException e) {
      throw new ObnoRixException(e);
    }
  }

  /**
   * Reads the engine's buffer for one connection; setClientBuffer below writes the same
   * per-connection buffer.
   */
  public byte[] getClientBuffer(long connectionID)  throws ObnoRixException{
    try {
      if (!licenseChecked) {
        checkLicense();
        licenseChecked = true;
        obnorix.NeoOuterLayerEndpoint.setRtk(runtimeLicense);
      }
      return this.engine.getConnectionBuffer(connectionID);
    }
    catch (app.signing.XmlSecurityException e) {
      throw new ObnoRixException(e);
    }
  }

  public String getProviderProperty(String key)  throws ObnoRixException{
    try {
      if (!licenseChecked) {
        checkLicense();
        licenseChecked = true;
        obnorix.NeoOuterLayerEndpoint.setRtk(runtimeLicense);
      }
      return this.engine.getMetadataProperty(key);
    }
    catch (app.signing.XmlSecurityException e) {
      throw new ObnoRixException(e);
    }
  }

  /**
   * The file and stream overloads differ only in the loadIdpMetadata overload they call.
   */
  public void loadIDPMetadata(String location)  throws ObnoRixException{
    try {
      if (!licenseChecked) {
        checkLicense();
        licenseChecked = true;
        obnorix.NeoOuterLayerEndpoint.setRtk(runtimeLicense);
      }
      this.engine.loadIdpMetadata(location);
    }
    catch (app.signing.XmlSecurityException e) {
      throw new ObnoRixException(e);
    }
  }

  public void loadIDPMetadataFromStream(java.io.InputStream metadataStream)  throws ObnoRixException{
    try {
      if (!licenseChecked) {
        checkLicense();
        licenseChecked = true;
        obnorix.NeoOuterLayerEndpoint.setRtk(runtimeLicense);
      }
      this.engine.loadIdpMetadata(metadataStream);
    }
    catch (app.signing.XmlSecurityException e) {
      throw new ObnoRixException(e);
    }
  }

  /**
   * Passes a complete raw request to the engine and returns its raw response bytes.
   */
  public byte[] processGenericRequest(byte[] request)  throws ObnoRixException{
    try {
      if (!licenseChecked) {
        checkLicense();
        licenseChecked = true;
        obnorix.NeoOuterLayerEndpoint.setRtk(runtimeLicense);
      }
      return this.engine.processRequest(request);
    }
    catch (app.signing.XmlSecurityException e) {
      throw new ObnoRixException(e);
    }
  }

  public void saveMetadata(String location)  throws ObnoRixException{
    try {
      if (!licenseChecked) {
        checkLicense();
        licenseChecked = true;
        obnorix.NeoOuterLayerEndpoint.setRtk(runtimeLicense);
      }
      this.engine.saveMetadata(location);
    }
    catch (app.signing.XmlSecurityException e) {
      throw new ObnoRixException(e);
    }
  }

  public void saveMetadataToStream(java.io.OutputStream metadataStream)  throws ObnoRixException{
    try {
      if (!licenseChecked) {
        checkLicense();
        licenseChecked = true;
        obnorix.NeoOuterLayerEndpoint.setRtk(runtimeLicense);
      }
      this.engine.saveMetadata(metadataStream);
    }
    catch (app.signing.XmlSecurityException e) {
      throw new ObnoRixException(e);
    }
  }

  public void setClientBuffer(long connectionID, byte[] buf)  throws ObnoRixException{
    try {
      if (!licenseChecked) {
        checkLicense();
        licenseChecked = true;
        obnorix.NeoOuterLayerEndpoint.setRtk(runtimeLicense);
      }
      this.engine.setConnectionBuffer(connectionID, buf);
    }
    catch (app.signing.XmlSecurityException e) {
      throw new ObnoRixException(e);
    }
  }

  public void setProviderProperty(String key, String value)  throws ObnoRixException{
    try {
      if (!licenseChecked) {
        checkLicense();
        licenseChecked = true;
        obnorix.NeoOuterLayerEndpoint.setRtk(runtimeLicense);
      }
      this.engine.setMetadataProperty(key, value);
    }
    catch (app.signing.XmlSecurityException e) {
      throw new ObnoRixException(e);
    }
  }

  /**
   * Start and stop pass the same license gate as the other operations, so a failing check also
   * blocks stop.
   */
  public void start()  throws ObnoRixException{
    try {
      if (!licenseChecked) {
        checkLicense();
        licenseChecked = true;
        obnorix.NeoOuterLayerEndpoint.setRtk(runtimeLicense);
      }
      this.engine.start();
    }
    catch (app.signing.XmlSecurityException e) {
      throw new ObnoRixException(e);
    }
  }

  public void stop()  throws ObnoRixException{
    try {
      if (!licenseChecked) {
        checkLicense();
        licenseChecked = true;
        obnorix.NeoOuterLayerEndpoint.setRtk(runtimeLicense);
      }
      this.engine.stop();
    }
    catch (app.signing.XmlSecurityException e) {
      throw new ObnoRixException(e);
    }
  }

  /**
   * Skips the release when the engine is null; it does no license check, and the engine reference
   * is kept after release.
   */
  public void dispose()  throws ObnoRixException{
    try {
      if (this.engine != null)
        this.engine.doRelease();
    }
    catch (app.signing.XmlSecurityException e) {
      throw new ObnoRixException(e);
    }
  }

  @Override
  protected void finalize() throws Throwable{
    try
    {
      // Dispose runs first, and super.finalize still runs even if dispose throws.
      this.dispose();
    }
    finally
    {
      super.finalize();
    }
  }

  @Override
  public void fireSupercoreIntercept(int opID, String buffer, Object obj) {
    // With no listener registered, every fire method returns at once and leaves the engine's
    // arrays exactly as passed in.
    if (eventListener != null) {
      SamlspserverSupercoreInterceptEvent e = new SamlspserverSupercoreInterceptEvent(this);
      e.opId = opID;
      e.id = buffer;
      e.obj = obj;
      try {
        eventListener.supercoreIntercept(e);
      } catch(Throwable t) {
        // Handler failures all get error code -1 and the handler's message; the error is reported
        // to the listener and also stored on the engine.
        app.signing.XmlSecurityException ase = new app.signing.XmlSecurityException(t, -1, "An unhandled error occurred in the SupercoreIntercept event handler: " + t.getMessage());
        SamlspserverErrorEvent err = new SamlspserverErrorEvent(this);
        err.errorCode = ase.getErrorCode();
        err.description = ase.getMessage();
        // If the error handler itself throws here, the exception leaves the callback and skips
        // setException and any write-back after it.
        eventListener.error(err);
        engine.setException(ase);
      }
      return;
    }
  }

  @Override
  public void fireAccept(String remoteAddress, int remotePort, boolean[] accept) {
    if (eventListener != null) {
      SamlspserverAcceptEvent e = new SamlspserverAcceptEvent(this);
      e.remoteAddress = remoteAddress;
      e.remotePort = remotePort;
      // Slot 0 carries the engine's default decision in and the listener's decision back out.
      e.accept = accept[0];
      try {
        eventListener.accept(e);
      } catch(Throwable t) {
        app.signing.XmlSecurityException ase = new app.signing.XmlSecurityException(t, -1, "An unhandled error occurred in the Accept event handler: " + t.getMessage());
        SamlspserverErrorEvent err = new SamlspserverErrorEvent(this);
        err.errorCode = ase.getErrorCode();
        err.description = ase.getMessage();
        eventListener.error(err);
        engine.setException(ase);
      }
      // Written back even after a handler failure, so any change the handler made before throwing
      // still reaches the engine.
      accept[0] = e.accept;
      return;
    }
  }

  @Override
  public void fireAssertionCreated(long connectionID, int assertionOrigin, String assertionType, String[] content) {
    if (eventListener != null) {
      SamlspserverAssertionCreatedEvent e = new SamlspserverAssertionCreatedEvent(this);
      e.connectionID = connectionID;
      e.assertionOrigin = assertionOrigin;
      e.assertionType = assertionType;
      // Content is in-out: the listener may replace the assertion text, and the replacement goes
      // back through slot 0.
      e.content = content[0];
      try {
        eventListener.assertionCreated(e);
      } catch(Throwable t) {
        app.signing.XmlSecurityException ase = new app.signing.XmlSecurityException(t, -1, "An unhandled error occurred in the AssertionCreated event handler: " + t.getMessage());
        SamlspserverErrorEvent err = new SamlspserverErrorEvent(this);
        err.errorCode = ase.getErrorCode();
        err.description = ase.getMessage();
        eventListener.error(err);
        engine.setException(ase);
      }
      content[0] = e.content;
      return;
    }
  }

  @Override
  public void fireAssertionReceived(long connectionID, int assertionOrigin, String[] content) {
    if (eventListener != null) {
      SamlspserverAssertionReceivedEvent e = new SamlspserverAssertionReceivedEvent(this);
      e.connectionID = connectionID;
      e.assertionOrigin = assertionOrigin;
      // Same in-out contract as assertion creation, for assertions received.
      e.content = content[0];
      try {
        eventListener.assertionReceived(e);
      } catch(Throwable t) {
        app.signing.XmlSecurityException ase = new app.signing.XmlSecurityException(t, -1, "An unhandled error occurred in the AssertionReceived event handler: " + t.getMessage());
        SamlspserverErrorEvent err = new SamlspserverErrorEvent(this);
        err.errorCode = ase.getErrorCode();
        err.description = ase.getMessage();
        eventListener.error(err);
        engine.setException(ase);
      }
      content[0] = e.content;
      return;
    }
  }

  @Override
  public void fireConnect(long connectionID, String remoteAddress, int remotePort) {
    if (eventListener != null) {
      SamlspserverConnectEvent e = new SamlspserverConnectEvent(this);
      e.connectionId = connectionID;
      e.remoteAddress = remoteAddress;
      e.remotePort = remotePort;
      try {
        eventListener.connect(e);
      } catch(Throwable t) {
        app.signing.XmlSecurityException ase = new app.signing.XmlSecurityException(t, -1, "An unhandled error occurred in the Connect event handler: " + t.getMessage());
        SamlspserverErrorEvent err = new SamlspserverErrorEvent(this);
        err.errorCode = ase.getErrorCode();
        err.description = ase.getMessage();
        eventListener.error(err);
        engine.setException(ase);
      }
      return;
    }
  }

  @Override
  public void fireDisconnect(long connectionID) {
    if (eventListener != null) {
      SamlspserverDisconnectEvent e = new SamlspserverDisconnectEvent(this);
      e.connectionID = connectionID;
      try {
        eventListener.disconnect(e);
      } catch(Throwable t) {
        app.signing.XmlSecurityException ase = new app.signing.XmlSecurityException(t, -1, "An unhandled error occurred in the Disconnect event handler: " + t.getMessage());
        SamlspserverErrorEvent err = new SamlspserverErrorEvent(this);
        err.errorCode = ase.getErrorCode();
        err.description = ase.getMessage();
        eventListener.error(err);
        engine.setException(ase);
      }
      return;
    }
  }

  @Override
  public void fireError(int errorCode, String description) {
    if (eventListener != null) {
      SamlspserverErrorEvent e = new SamlspserverErrorEvent(this);
      e.errorCode = errorCode;
      e.description = description;
      try {
        eventListener.error(e);
      } catch(Throwable t) {
        // Failures in the error handler are not routed back to error, which would recurse; they
        // are only stored on the engine.
        app.signing.XmlSecurityException ase = new app.signing.XmlSecurityException(t, -1, "An unhandled error occurred in the Error event handler: " + t.getMessage());
        engine.setException(ase);
      }
      return;
    }
  }

  public void fireExternalSign(long connectionID, String operationID, String hashAlgorithm, String pars, String data, String[] signedData) {
    if (eventListener != null) {
      SamlspserverExternalSignEvent e = new SamlspserverExternalSignEvent(this);
      e.connectionID = connectionID;
      e.operationId = operationID;
      e.hashAlgorithm = hashAlgorithm;
      e.pars = pars;
      e.data = data;
      e.signedData = signedData[0];
      try {
        eventListener.externalSign(e);
      } catch(Throwable t) {
        app.signing.XmlSecurityException ase = new app.signing.XmlSecurityException(t, -1, "An unhandled error occurred in the ExternalSign event handler: " + t.getMessage());
        SamlspserverErrorEvent err = new SamlspserverErrorEvent(this);
        err.errorCode = ase.getErrorCode();
        err.description = ase.getMessage();
        eventListener.error(err);
        engine.setException(ase);
      }
      signedData[0] = e.signedData;
      return;
    }
  }

  @Override
  public void fireMetadataRequest(long connectionID, String[] data) {
    if (eventListener != null) {
      SamlspserverMetadataRequestEvent e = new SamlspserverMetadataRequestEvent(this);
      e.connectionID = connectionID;
      e.metadata = data[0];
      try {
        eventListener.metadataRequest(e);
      } catch(Throwable t) {
        app.signing.XmlSecurityException ase = new app.signing.XmlSecurityException(t, -1, "An unhandled error occurred in the MetadataRequest event handler: " + t.getMessage());
        SamlspserverErrorEvent err = new SamlspserverErrorEvent(this);
        err.errorCode = ase.getErrorCode();
        err.description = ase.getMessage();
        eventListener.error(err);
        engine.setException(ase);
      }
      data[0] = e.metadata;
      return;
    }
  }

  @Override
  public void fireNotification(String evId, String data) {
    if (eventListener != null) {
      SamlspserverNotificationEvent e = new SamlspserverNotificationEvent(this);
      e.eventID = evId;
      e.eventParam = data;
      try {
        eventListener.notification(e);
      } catch(Throwable t) {
        app.signing.XmlSecurityException ase = new app.signing.XmlSecurityException(t, -1, "An unhandled error occurred in the Notification event handler: " + t.getMessage());
        SamlspserverErrorEvent err = new SamlspserverErrorEvent(this);
        err.errorCode = ase.getErrorCode();
        err.description = ase.getMessage();
        eventListener.error(err);
        engine.setException(ase);
      }
      return;
    }
  }

  @Override
  public void fireResourceClose(long connectionID) {
    if (eventListener != null) {
      SamlspserverResourceCloseEvent e = new SamlspserverResourceCloseEvent(this);
      e.connectionID = connectionID;
      try {
        eventListener.resourceClose(e);
      } catch(Throwable t) {
        app.signing.XmlSecurityException ase = new app.signing.XmlSecurityException(t, -1, "An unhandled error occurred in the ResourceClose event handler: " + t.getMessage());
        SamlspserverErrorEvent err = new SamlspserverErrorEvent(this);
        err.errorCode = ase.getErrorCode();
        err.description = ase.getMessage();
        eventListener.error(err);
        engine.setException(ase);
      }
      return;
    }
  }

  @Override
  public void fireResourceOpen(long connectionID, String URL, int[] operationStatus) {
    if (eventListener != null) {
      SamlspserverResourceOpenEvent e = new SamlspserverResourceOpenEvent(this);
      e.connectionID = connectionID;
      e.URL = URL;
      // The engine's status goes in through slot 0 and whatever the listener sets goes back;
      // resource reads below use the same contract.
      e.operationStatus = operationStatus[0];
      try {
        eventListener.resourceOpen(e);
      } catch(Throwable t) {
        app.signing.XmlSecurityException ase = new app.signing.XmlSecurityException(t, -1, "An unhandled error occurred in the ResourceOpen event handler: " + t.getMessage());
        SamlspserverErrorEvent err = new SamlspserverErrorEvent(this);
        err.errorCode = ase.getErrorCode();
        err.description = ase.getMessage();
        eventListener.error(err);
        engine.setException(ase);
      }
      operationStatus[0] = e.operationStatus;
      return;
    }
  }

  @Override
  public void fireResourceRead(long connectionID, int size, int[] operationStatus) {
    if (eventListener != null) {
      SamlspserverResourceReadEvent e = new SamlspserverResourceReadEvent(this);
      e.connectionID = connectionID;
      e.size = size;
      e.operationStatus = operationStatus[0];
      try {
        eventListener.resourceRead(e);
      } catch(Throwable t) {
        app.signing.XmlSecurityException ase = new app.signing.XmlSecurityException(t, -1, "An unhandled error occurred in the ResourceRead event handler: " + t.getMessage());
        SamlspserverErrorEvent err = new SamlspserverErrorEvent(this);
        err.errorCode = ase.getErrorCode();
        err.description = ase.getMessage();
        eventListener.error(err);
        engine.setException(ase);
      }
      operationStatus[0] = e.operationStatus;
      return;
    }
  }

  public void fireResourceRequest(long connectionID, String URL, boolean[] isProtected, boolean[] isSpecial, int[] action) {
    if (eventListener != null) {
      SamlspserverResourceRequestEvent e = new SamlspserverResourceRequestEvent(this);
      e.connectionID = connectionID;
      e.URL = URL;
      // Three in-out values travel together: protected and special flags and an action code, each
      // from and to slot 0 of its own array.
      e.resProtected = isProtected[0];
      e.resSpecial = isSpecial[0];
      e.action = action[0];
      try {
        eventListener.resourceRequest(e);
      } catch(Throwable t) {
        app.signing.XmlSecurityException ase = new app.signing.XmlSecurityException(t, -1, "An unhandled error occurred in the ResourceRequest event handler: " + t.getMessage());
        SamlspserverErrorEvent err = new SamlspserverErrorEvent(this);
        err.errorCode = ase.getErrorCode();
        err.description = ase.getMessage();
        eventListener.error(err);
        engine.setException(ase);
      }
      // All three are written back even when the handler threw, keeping any values it set before
      // the failure.
      isProtected[0] = e.resProtected;
      isSpecial[0] = e.resSpecial;
      action[0] = e.action;
      return;
    }
  }

  @Override
  public void fireSessionClosed(long connectionID) {
    if (eventListener != null) {
      SamlspserverSessionClosedEvent e = new SamlspserverSessionClosedEvent(this);
      e.connectionID = connectionID;
      try {
        eventListener.sessionClosed(e);
      } catch(Throwable t) {
        app.signing.XmlSecurityException ase = new app.signing.XmlSecurityException(t, -1, "An unhandled error occurred in the SessionClosed event handler: " + t.getMessage());
        SamlspserverErrorEvent err = new SamlspserverErrorEvent(this);
        err.errorCode = ase.getErrorCode();
        err.description = ase.getMessage();
        eventListener.error(err);
        engine.setException(ase);
      }
      return;
    }
  }

  @Override
  public void fireSessionEstablished(long connectionID, String username) {
    if (eventListener != null) {
      SamlspserverSessionEstablishedEvent e = new SamlspserverSessionEstablishedEvent(this);
      e.connectionID = connectionID;
      e.username = username;
      try {
        eventListener.sessionEstablished(e);
      } catch(Throwable t) {
        app.signing.XmlSecurityException ase = new app.signing.XmlSecurityException(t, -1, "An unhandled error occurred in the SessionEstablished event handler: " + t.getMessage());
        SamlspserverErrorEvent err = new SamlspserverErrorEvent(this);
        err.errorCode = ase.getErrorCode();
        err.description = ase.getMessage();
        eventListener.error(err);
        engine.setException(ase);
      }
      return;
    }
  }

  @Override
  public void fireSessionStageChanged(long connectionID, String session, String stage) {
    if (eventListener != null) {
      SamlspserverSessionStageChangedEvent e = new SamlspserverSessionStageChangedEvent(this);
      e.connectionID = connectionID;
      e.session = session;
      e.stage = stage;
      try {
        eventListener.sessionStageChanged(e);
      } catch(Throwable t) {
        app.signing.XmlSecurityException ase = new app.signing.XmlSecurityException(t, -1, "An unhandled error occurred in the SessionStageChanged event handler: " + t.getMessage());
        SamlspserverErrorEvent err = new SamlspserverErrorEvent(this);
        err.errorCode = ase.getErrorCode();
        err.description = ase.getMessage();
        eventListener.error(err);
        engine.setException(ase);
      }
      return;
    }
  }

  /**
   * Replaces rather than adds, so registering a second listener silently displaces the first; the
   * declared exception is never thrown here.
   */
  public synchronized void addSamlspserverEventListener(SamlspserverEventListener l) throws java.util.TooManyListenersException {
    eventListener = l;
  }

  /**
   * Clears the listener whatever argument is passed, even one that is not the registered listener.
   */
  public synchronized void removeSamlspserverEventListener(SamlspserverEventListener l) {
    eventListener = null;
  }


  /**
   * Set by the constructor or setRuntimeLicense, or filled by getRuntimeLicense's machine-key
   * fallback, and read by checkLicense.
   */
  private String runtimeLicense;
  /**
   * Only RuntimeException is handled; other failures from the checker propagate.
   */
  private void checkLicense() {
    try {
      licensing.LicenseChecker.checkRuntimeKey(802, obnorix.Samlspserver.class, runtimeLicense);
    }
    catch (RuntimeException e) {
      // The message is logged before deciding between the evaluation dialog and rethrowing.
      Log.e("ObnoRix 2022", e.getMessage());
      // The dialog is used only when a context exists and the message contains neither of two
      // marker substrings; any other failure is rethrown to the operational method.
      if (context != null && !(e.getMessage().contains("code: N") || e.getMessage().contains("code: O")))
      {
        showEvaluationDialog("ObnoRix 2022 (Samlspserver component).\r\n" + "This application uses an evaluation version of the component. You may test it for a period of 30 days as specified in the Licensing Agreement.  " + "Further use requires a license.  " + "For more information, " + "please visit www.vendor.example.");
        // Marks the license as handled so later operations neither recheck nor show the dialog
        // again.
        licenseChecked = true;
      }
      else {
        throw e;
      }
    }
    finally {
      // The context is dropped after the first check whatever the outcome, so a later recheck
      // after a throw can only rethrow, never show the dialog.
      context = null;
    }
  }

  /**
   * Held only for the evaluation dialog; checkLicense clears it after the first check.
   */
  private Context context = null;
  /**
   * False until the first successful or dialog-handled check; a rethrown failure leaves it false.
   */
  private boolean licenseChecked = false;

  /**
   * Blocks the calling thread until OK is pressed when that thread had no Looper; on a thread with
   * one it shows the dialog and returns at once.
   */
  private void showEvaluationDialog(final String message) {
    boolean needLooping = Looper.myLooper() == null;
    if (needLooping)
      Looper.prepare();
    final android.app.AlertDialog.Builder builder = new android.app.AlertDialog.Builder(context);
    final Handler handler = new Handler();
    final boolean looping = needLooping;
    // On a thread given its own Looper, pressing OK posts a quit to that Looper, which ends the
    // Looper.loop call below.
    android.content.DialogInterface.OnClickListener listener = new android.content.DialogInterface.OnClickListener() {
      public void onClick(android.content.DialogInterface d, int id) {
        if (looping) {
          try {
            handler.post(new Runnable() {
              public void run() {
                Looper.myLooper().quit();
              }
            }
            );
          }
          catch (Exception ex) {
          }
        }
      }
    }
    ;
    // Not cancelable, so pressing OK is the only way to dismiss the dialog and, on a fresh Looper,
    // to end the loop.
    builder.setMessage(message).setCancelable(false).setPositiveButton("OK", listener);
    // Showing through handler.post makes the dialog appear only once Looper.loop is running on
    // this thread.
    if (needLooping) {
      handler.post(new Runnable() {
        public void run() {
          builder.show();
        }
      }
      );
      // Blocks here until the OK click's posted quit runs; only then does checkLicense continue.
      Looper.loop();
      Log.d("SSL", "Out of looper!");
    }
    else
      builder.show();
  }
}
