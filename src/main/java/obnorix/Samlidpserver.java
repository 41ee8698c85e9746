/*
 * Puts a SAML identity-provider engine behind a property-and-method facade, and relays the
 * engine's callbacks to one application listener. The constructor loads native support, creates
 * the engine with a lock object and applies default settings. Property accessors forward to the
 * engine and turn XmlSecurityException into ObnoRixException. The first operation call runs a
 * runtime-license check, which may show a blocking evaluation dialog when a Context was supplied.
 * Each fire* callback copies its arguments into an event object and calls the listener. Any in/out
 * value, passed as a one-element array, is written back afterwards, and a failing handler is
 * reported both to the listener's error handler and to the engine.
 */
package obnorix;

import licensing.LicenseChecker;

import app.signing.CertificateWrapper;
import app.signing.CertificateWrapperList;
import app.signing.ConnectionOptions;
import app.signing.FileEntry;
import app.signing.InterceptEvents;
import app.signing.SamlIdpServer;
import app.signing.SslSettings;
import app.signing.SshTunnelEvents;
import app.signing.XmlSecurityException;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import java.io.OutputStream;
import java.io.Serializable;
import java.util.TooManyListenersException;

/**
 * Wraps a SamlIdpServer engine. Property accessors forward to it and turn XmlSecurityException
 * into ObnoRixException. Engine callbacks are relayed to the single registered
 * SamlidpserverEventListener.
 */
public class Samlidpserver implements SshTunnelEvents, InterceptEvents, Serializable {

	/**
	 * Excluded from serialization; nothing in this class reads or writes it.
	 */
	transient private String cachedLicense = null;
	/**
	 * Returns fixed about text from AboutPropertyEditor, whatever the engine's state.
	 */
	public String getAbout() {
		return AboutPropertyEditor.getAboutText();
	}
	/**
	 * Ignores its argument, so the about text can only be read.
	 */
	public void setAbout(String about) {}


  /**
   * Binding codes for the preferred sign-on and logout response bindings; the constructor applies
   * csbtRedirect and csbtPOST as defaults.
   */
  final public static int csbtNone = 0;
  final public static int csbtSOAP = 1;
  final public static int csbtPAOS = 2;
  final public static int csbtRedirect = 3;
  final public static int csbtPOST = 4;
  final public static int csbtArtifact = 5;
  /**
   * Severity codes, read and written through getErrorSeverity and setErrorSeverity.
   */
  final public static int esInfo = 0;
  final public static int esWarning = 1;
  final public static int esFatal = 2;
  /**
   * Client certificate modes for setClientAuth; the constructor starts with ccatNoAuth.
   */
  final public static int ccatNoAuth = 0;
  final public static int ccatRequestCert = 1;
  final public static int ccatRequireCert = 2;
  /**
   * Origin codes, read and written through getErrorOrigin and setErrorOrigin.
   */
  final public static int eoLocal = 0;
  final public static int eoRemote = 1;

  /**
   * Used only to build the evaluation dialog; checkLicense sets it to null once the first check
   * finishes, so later checks cannot show a dialog.
   */
  private Context context;

  /**
   * Runtime key given to the license checker and to NeoOuterLayerEndpoint.setRtk; null or empty
   * means none has been set yet.
   */
  private String runtimeLicense;

  /**
   * Every property and operation delegates to this; dispose checks it for null before releasing
   * it.
   */
  private SamlIdpServer engine;

	/** Command execution lock.
	  */
	  private Object lock = null;

	/**
	 * The only listener slot; a null value makes every fire* method return without doing anything.
	 */
	transient private SamlidpserverEventListener eventListener;

  /* Constructors. */

  public Samlidpserver() {
    // Each shorter constructor passes null for the missing Context or license, so all setup runs
    // in the two-argument constructor.
    this(null, null);
  }

  public Samlidpserver(Context context) {
    this(context, null);
  }

  public Samlidpserver(String runtimeLicense) {
    this(null, runtimeLicense);
  }

  /**
   * Builds the engine and applies its defaults; without a Context, a failed license check later
   * throws instead of showing a dialog.
   */
  public Samlidpserver(Context context, String runtimeLicense) {
    engine = null;
    lock = null;
    eventListener = null;
	this.runtimeLicense = runtimeLicense;
	this.context = context;
	
	// The endpoint is connected and given the license before the engine exists; a null license is
	// passed on unchanged.
	NeoOuterLayerEndpoint.connectToSupercore();
	NeoOuterLayerEndpoint.setRtk(this.runtimeLicense);
	
	// Errors from loading the native library are swallowed, so construction goes on even if
	// loading fails.
	try {
		JNIExtractor.loadLib();
	}
	catch (Exception ex) {
	}
    // The same lock object is handed to the engine and kept here, so both share one command lock.
    try {
      lock = new Object();
      engine = new SamlIdpServer(this, lock);
      // The defaults below are applied with constructing set, and the flag is cleared after the try
      // block. A setter that throws therefore ends the default run early but still leaves
      // constructing false.
      engine.constructing = true;
      // The static disabled flag is changed only when it is already set, and then it takes the
      // value of whether the current thread has a Looper.
      if (SamlIdpServer.isDisabled())
        SamlIdpServer.setDisabled(Looper.myLooper() != null);
      engine.setAllowIdpSso(false);
      engine.setArtifactResolutionService("/idp/ArtifactResolutionService");
      engine.setAttributeQueryService("/idp/AttributeQueryService");
      engine.setAuthFormTemplate("");
      engine.setClientAuthMode(ccatNoAuth);
      engine.setEncryptAssertions(false);
      engine.setFIPSMode(false);
      engine.setHost("");
      engine.setIdpSsoPage("/idpsso");
      engine.setIdpSsoPageContent("");
      // A default limit of three login attempts.
      engine.setLoginAttemptsLimit(3);
      engine.setMetadataUrl("/idp/metadata");
      engine.setSuppressStart(false);
      // Port 80 is the default listening port until setPort is called.
      engine.setPort(80);
      // With csbtRedirect, logout responses prefer the Redirect binding by default.
      engine.setPreferredSingleLogoutBinding(csbtRedirect);
      // With csbtPOST, sign-on responses prefer the POST binding by default.
      engine.setPreferredSingleSignOnBinding(csbtPOST);
      engine.setCanonicalizationMethod("");
      engine.setDigestMethod("");
      engine.setSignatureMethod("");
      engine.setSignAssertions(false);
      engine.setSignMetadata(false);
      engine.setSignResponse(false);
      engine.setSingleLogoutService("/idp/SingleLogoutService");
      // Both binding lists enable Artifact, POST and Redirect by default; the sign-on list below
      // repeats the same string.
      engine.setSingleLogoutBindings("+Artifact,+POST,+Redirect");
      engine.setSingleSignOnService("/idp/SingleSignOnService");
      engine.setSingleSignOnBindings("+Artifact,+POST,+Redirect");
      engine.setUrl("");
    } 
    catch (XmlSecurityException ex) { }
    // This runs even when a default setter threw, since the catch block above swallows the
    // exception, so the engine always leaves construction mode.
    engine.constructing = false;
  }

  /* Properties. */

  private boolean licenseChecked = false;

  /**
   * Reports the engine's running state directly, with no license check.
   */
  public boolean isActive() {
    return engine.isActive();
  }

  public boolean isAllowIDPSSO() {
    return engine.isAllowIdpSso();
  }

  /**
   * Setters follow one pattern: forward the value and rethrow any XmlSecurityException as
   * ObnoRixException, leaving the first-use license check to the operation methods.
   */
  public void setAllowIDPSSO(boolean bAllowIDPSSO)  throws ObnoRixException {
    try {
      engine.setAllowIdpSso(bAllowIDPSSO);
    } 
    catch (XmlSecurityException ex) { 
      throw new ObnoRixException(ex);
    }
  }

  public String getArtifactResolutionService() {
    return engine.getArtifactResolutionService();
  }

  public void setArtifactResolutionService(String sArtifactResolutionService)  throws ObnoRixException {
    try {
      engine.setArtifactResolutionService(sArtifactResolutionService);
    } 
    catch (XmlSecurityException ex) { 
      throw new ObnoRixException(ex);
    }
  }

  public String getAttributeQueryService() {
    return engine.getAttributeQueryService();
  }

  public void setAttributeQueryService(String sAttributeQueryService)  throws ObnoRixException {
    try {
      engine.setAttributeQueryService(sAttributeQueryService);
    } 
    catch (XmlSecurityException ex) { 
      throw new ObnoRixException(ex);
    }
  }

  public String getAuthFormTemplate() {
    return engine.getAuthFormTemplate();
  }

  public void setAuthFormTemplate(String sAuthFormTemplate)  throws ObnoRixException {
    try {
      engine.setAuthFormTemplate(sAuthFormTemplate);
    } 
    catch (XmlSecurityException ex) { 
      throw new ObnoRixException(ex);
    }
  }

  public int getClientAuth() {
    return engine.getClientAuthMode();
  }

  public void setClientAuth(int iClientAuth)  throws ObnoRixException {
    try {
      engine.setClientAuthMode(iClientAuth);
    } 
    catch (XmlSecurityException ex) { 
      throw new ObnoRixException(ex);
    }
  }

  public boolean isEncryptAssertions() {
    return engine.isEncryptAssertions();
  }

  public void setEncryptAssertions(boolean bEncryptAssertions)  throws ObnoRixException {
    try {
      engine.setEncryptAssertions(bEncryptAssertions);
    } 
    catch (XmlSecurityException ex) { 
      throw new ObnoRixException(ex);
    }
  }

  /**
   * Reads the engine's getCertificateStoreIdp and wraps a non-null result in a new Certificate, so
   * each call returns a fresh wrapper.
   */
  public Certificate getEncryptionCertificate() {
    CertificateWrapper retObj = engine.getCertificateStoreIdp();
    return (retObj == null) ? null : new Certificate(retObj);
  }

  /**
   * Passing null clears the certificate; otherwise the wrapped engine object from getImpl is
   * handed over.
   */
  public void setEncryptionCertificate(Certificate encryptionCertificate)  throws ObnoRixException {
    try {
      engine.setEncryptionCertificate((encryptionCertificate == null) ? null : encryptionCertificate.getImpl());
    } 
    catch (XmlSecurityException ex) { 
      throw new ObnoRixException(ex);
    }
  }

  /**
   * Backed by the engine's error code property; setErrorOrigin writes the same value.
   */
  public int getErrorOrigin() {
    return engine.getErrorCode();
  }

  public void setErrorOrigin(int iErrorOrigin)  throws ObnoRixException {
    try {
      engine.setErrorCode(iErrorOrigin);
    } 
    catch (XmlSecurityException ex) { 
      throw new ObnoRixException(ex);
    }
  }

  public int getErrorSeverity() {
    return engine.getErrorSeverity();
  }

  public void setErrorSeverity(int iErrorSeverity)  throws ObnoRixException {
    try {
      engine.setErrorSeverity(iErrorSeverity);
    } 
    catch (XmlSecurityException ex) { 
      throw new ObnoRixException(ex);
    }
  }

  /**
   * Reads the engine's getAttributeList and wraps it in ExternalCrypto, or returns null when the
   * engine has none.
   */
  public ExternalCrypto getExternalCrypto() {
    FileEntry retObj = engine.getAttributeList();
    return (retObj == null) ? null : new ExternalCrypto(retObj);
  }

  public boolean isFIPSMode() {
    return engine.isFIPSMode();
  }

  public void setFIPSMode(boolean bFIPSMode)  throws ObnoRixException {
    try {
      engine.setFIPSMode(bFIPSMode);
    } 
    catch (XmlSecurityException ex) { 
      throw new ObnoRixException(ex);
    }
  }

  public String getHost() {
    return engine.getHost();
  }

  public void setHost(String sHost)  throws ObnoRixException {
    try {
      engine.setHost(sHost);
    } 
    catch (XmlSecurityException ex) { 
      throw new ObnoRixException(ex);
    }
  }

  public String getIDPSSOPage() {
    return engine.getIdpSsoPage();
  }

  public void setIDPSSOPage(String sIDPSSOPage)  throws ObnoRixException {
    try {
      engine.setIdpSsoPage(sIDPSSOPage);
    } 
    catch (XmlSecurityException ex) { 
      throw new ObnoRixException(ex);
    }
  }

  public String getIDPSSOPageContent() {
    return engine.getIdpSsoPageContent();
  }

  public void setIDPSSOPageContent(String sIDPSSOPageContent)  throws ObnoRixException {
    try {
      engine.setIdpSsoPageContent(sIDPSSOPageContent);
    } 
    catch (XmlSecurityException ex) { 
      throw new ObnoRixException(ex);
    }
  }

  public int getLoginAttemptsLimit() {
    return engine.getLoginAttemptsLimit();
  }

  public void setLoginAttemptsLimit(int iLoginAttemptsLimit)  throws ObnoRixException {
    try {
      engine.setLoginAttemptsLimit(iLoginAttemptsLimit);
    } 
    catch (XmlSecurityException ex) { 
      throw new ObnoRixException(ex);
    }
  }

  public String getMetadataURL() {
    return engine.getMetadataUrl();
  }

  public void setMetadataURL(String sMetadataURL)  throws ObnoRixException {
    try {
      engine.setMetadataUrl(sMetadataURL);
    } 
    catch (XmlSecurityException ex) { 
      throw new ObnoRixException(ex);
    }
  }

  public Certificate getMetaSigningCertificate() {
    CertificateWrapper retObj = engine.getMetaCertificateStore();
    return (retObj == null) ? null : new Certificate(retObj);
  }

  public void setMetaSigningCertificate(Certificate metaSigningCertificate)  throws ObnoRixException {
    try {
      engine.setMetaSigningCertificate((metaSigningCertificate == null) ? null : metaSigningCertificate.getImpl());
    } 
    catch (XmlSecurityException ex) { 
      throw new ObnoRixException(ex);
    }
  }

  /**
   * Backed by the engine's suppress-start flag, which the constructor turns off by default.
   */
  public boolean isOfflineMode() {
    return engine.isSuppressStart();
  }

  public void setOfflineMode(boolean bOfflineMode)  throws ObnoRixException {
    try {
      engine.setSuppressStart(bOfflineMode);
    } 
    catch (XmlSecurityException ex) { 
      throw new ObnoRixException(ex);
    }
  }

  public int getPort() {
    return engine.getPort();
  }

  public void setPort(int iPort)  throws ObnoRixException {
    try {
      engine.setPort(iPort);
    } 
    catch (XmlSecurityException ex) { 
      throw new ObnoRixException(ex);
    }
  }

  public int getPreferredSingleLogoutResponseBinding() {
    return engine.getPreferredSingleLogoutBinding();
  }

  public void setPreferredSingleLogoutResponseBinding(int iPreferredSingleLogoutResponseBinding)  throws ObnoRixException {
    try {
      engine.setPreferredSingleLogoutBinding(iPreferredSingleLogoutResponseBinding);
    } 
    catch (XmlSecurityException ex) { 
      throw new ObnoRixException(ex);
    }
  }

  public int getPreferredSingleSignOnResponseBinding() {
    return engine.getPreferredSingleSignOnBinding();
  }

  public void setPreferredSingleSignOnResponseBinding(int iPreferredSingleSignOnResponseBinding)  throws ObnoRixException {
    try {
      engine.setPreferredSingleSignOnBinding(iPreferredSingleSignOnResponseBinding);
    } 
    catch (XmlSecurityException ex) { 
      throw new ObnoRixException(ex);
    }
  }

  /**
   * Always returns a new CertificateList around the engine's list, even when the engine list is
   * empty.
   */
  public CertificateList getServerCertificates() {
    return new CertificateList(engine.getCertificateList(), false);
  }

  /**
   * Unlike most setters this does not declare ObnoRixException; null is passed through, and any
   * other list's getList result is cast to CertificateWrapperList.
   */
  public void setServerCertificates(CertificateList serverCertificates) {
    engine.setCertificateList((serverCertificates == null) ? null : (CertificateWrapperList)serverCertificates.getList());
  }

  public String getSigCanonicalizationMethod() {
    return engine.getCanonicalizationMethod();
  }

  public void setSigCanonicalizationMethod(String sSigCanonicalizationMethod)  throws ObnoRixException {
    try {
      engine.setCanonicalizationMethod(sSigCanonicalizationMethod);
    } 
    catch (XmlSecurityException ex) { 
      throw new ObnoRixException(ex);
    }
  }

  public String getSigDigestMethod() {
    return engine.getDigestMethod();
  }

  public void setSigDigestMethod(String sSigDigestMethod)  throws ObnoRixException {
    try {
      engine.setDigestMethod(sSigDigestMethod);
    } 
    catch (XmlSecurityException ex) { 
      throw new ObnoRixException(ex);
    }
  }

  public String getSigMethod() {
    return engine.getSignatureMethod();
  }

  public void setSigMethod(String sSigMethod)  throws ObnoRixException {
    try {
      engine.setSignatureMethod(sSigMethod);
    } 
    catch (XmlSecurityException ex) { 
      throw new ObnoRixException(ex);
    }
  }

  public boolean isSignAssertions() {
    return engine.isSignAssertions();
  }

  public void setSignAssertions(boolean bSignAssertions)  throws ObnoRixException {
    try {
      engine.setSignAssertions(bSignAssertions);
    } 
    catch (XmlSecurityException ex) { 
      throw new ObnoRixException(ex);
    }
  }

  /**
   * Reads the engine's getCertificateStoreSp; null stays null, anything else gets a new
   * Certificate wrapper.
   */
  public Certificate getSigningCertificate() {
    CertificateWrapper retObj = engine.getCertificateStoreSp();
    return (retObj == null) ? null : new Certificate(retObj);
  }

  public void setSigningCertificate(Certificate signingCertificate)  throws ObnoRixException {
    try {
      engine.setSigningCertificate((signingCertificate == null) ? null : signingCertificate.getImpl());
    } 
    catch (XmlSecurityException ex) { 
      throw new ObnoRixException(ex);
    }
  }

  /**
   * Always wraps the engine's signing list in a new CertificateList.
   */
  public CertificateList getSigningChain() {
    return new CertificateList(engine.getSigningCertificateList(), false);
  }

  /**
   * Null clears the signing chain; otherwise the cast follows the same rule as
   * setServerCertificates.
   */
  public void setSigningChain(CertificateList signingChain) {
    engine.setSigningCertificateList((signingChain == null) ? null : (CertificateWrapperList)signingChain.getList());
  }

  public boolean isSignMetadata() {
    return engine.isSignMetadata();
  }

  public void setSignMetadata(boolean bSignMetadata)  throws ObnoRixException {
    try {
      engine.setSignMetadata(bSignMetadata);
    } 
    catch (XmlSecurityException ex) { 
      throw new ObnoRixException(ex);
    }
  }

  public boolean isSignResponse() {
    return engine.isSignResponse();
  }

  public void setSignResponse(boolean bSignResponse)  throws ObnoRixException {
    try {
      engine.setSignResponse(bSignResponse);
    } 
    catch (XmlSecurityException ex) { 
      throw new ObnoRixException(ex);
    }
  }

  public String getSingleLogoutService() {
    return engine.getSingleLogoutService();
  }

  public void setSingleLogoutService(String sSingleLogoutService)  throws ObnoRixException {
    try {
      engine.setSingleLogoutService(sSingleLogoutService);
    } 
    catch (XmlSecurityException ex) { 
      throw new ObnoRixException(ex);
    }
  }

  public String getSingleLogoutServiceBindings() {
    return engine.getSingleLogoutBindings();
  }

  public void setSingleLogoutServiceBindings(String sSingleLogoutServiceBindings)  throws ObnoRixException {
    try {
      engine.setSingleLogoutBindings(sSingleLogoutServiceBindings);
    } 
    catch (XmlSecurityException ex) { 
      throw new ObnoRixException(ex);
    }
  }

  public String getSingleSignOnService() {
    return engine.getSingleSignOnService();
  }

  public void setSingleSignOnService(String sSingleSignOnService)  throws ObnoRixException {
    try {
      engine.setSingleSignOnService(sSingleSignOnService);
    } 
    catch (XmlSecurityException ex) { 
      throw new ObnoRixException(ex);
    }
  }

  public String getSingleSignOnServiceBindings() {
    return engine.getSingleSignOnBindings();
  }

  public void setSingleSignOnServiceBindings(String sSingleSignOnServiceBindings)  throws ObnoRixException {
    try {
      engine.setSingleSignOnBindings(sSingleSignOnServiceBindings);
    } 
    catch (XmlSecurityException ex) { 
      throw new ObnoRixException(ex);
    }
  }

  /**
   * Wraps the engine's getRevocationData result, or returns null.
   */
  public SocketSettings getSocketSettings() {
    ConnectionOptions retObj = engine.getRevocationData();
    return (retObj == null) ? null : new SocketSettings(retObj);
  }

  /**
   * Wraps the engine's getDtlsRoleConfig result, or returns null.
   */
  public TLSSettings getTLSSettings() {
    SslSettings retObj = engine.getDtlsRoleConfig();
    return (retObj == null) ? null : new TLSSettings(retObj);
  }

  public String getURL() {
    return engine.getUrl();
  }

  public void setURL(String sURL)  throws ObnoRixException {
    try {
      engine.setUrl(sURL);
    } 
    catch (XmlSecurityException ex) { 
      throw new ObnoRixException(ex);
    }
  }

  /**
   * Lazily fetches a key from the license checker when none has been set, and pushes any key it
   * gets to the endpoint.
   */
  public String getRuntimeLicense() {
    // A non-empty key is returned as is, with no new lookup or endpoint update.
    if (runtimeLicense != null && runtimeLicense.length() > 0)	  
		return runtimeLicense;	
	// The third argument is a fresh one-element array whose contents are never read here; a lookup
	// failure leaves the key null.
	try {
		runtimeLicense = LicenseChecker.checkMachineKey(803, Samlidpserver.class, new int[1]);
	} catch (Exception ex) {
	}
	// The endpoint is updated only when the lookup produced a key.
	if (runtimeLicense != null)
    NeoOuterLayerEndpoint.setRtk(runtimeLicense);
	// Callers never get null; with no key the result is an empty string.
	return runtimeLicense == null ? "" : runtimeLicense;
  }

  /**
   * Null and empty values leave the current key unchanged; "-" clears it.
   */
  public void setRuntimeLicense(String runtimeLicense) {
	// "-" is non-empty, so it is first stored and sent to the endpoint here; the next block then
	// replaces it with null and resets the endpoint to an empty key.
	if (runtimeLicense != null && runtimeLicense.length() > 0) { 	
    this.runtimeLicense = runtimeLicense;
    NeoOuterLayerEndpoint.setRtk(runtimeLicense);
	}	
	
	if ("-".equals(runtimeLicense)) { 	
      this.runtimeLicense = null;
      NeoOuterLayerEndpoint.setRtk("");
    }	
  }

  /**
   * Checks the runtime key once per successful check; a failure with a Context shows a blocking
   * evaluation notice, and a failure without one throws.
   */
  private void checkLicense() {
	  try {
		  // Any RuntimeException means the check failed; other outcomes return normally and leave
		  // licenseChecked to the caller.
		  licensing.LicenseChecker.checkRuntimeKey(803, Samlidpserver.class, runtimeLicense);
	  }
	  catch (RuntimeException ex) {
		  // Let's write to logcat just in case.
		  Log.e("ObnoRix 2022", ex.getMessage());
		  // Without a Context no dialog can be built, so the failure goes back to the caller and
		  // the operation does not run.
		  if (context == null) throw ex;
		  // Failure messages containing "code: N" or "code: O" are always rethrown, even with a
		  // Context, so no dialog is shown for them.
		  if (ex.getMessage().contains("code: N") || ex.getMessage().contains("code: O")) throw ex;
		  
		  String message = "ObnoRix 2022 (Samlidpserver component).\r\n" +
				  "This application uses an evaluation version of the component. " +
					   "You may test it for a period of 30 days " +
					   "as specified in the Licensing Agreement.  Further use requires a license.  " +
					   "For more information, please visit www.vendor.example.";
		  // The dialog is shown before the finally block clears the context, because
		  // showEvaluationDialog builds its AlertDialog from this.context.
		  showEvaluationDialog(message);
		  // Marks the check as done, so later operations skip it after the evaluation notice.
		  licenseChecked = true;
		  return;
	  }
        finally {
     	   // Runs on every path, so at most one evaluation dialog is ever shown per instance; a
     	   // failure on a later check throws at the null-context test instead.
     	   context = null;
      }
   }
  
  
  /**
   * Shows the message in a non-cancelable dialog with an OK button; on a thread without a Looper
   * it blocks until OK is pressed.
   */
  private void showEvaluationDialog(String message) {
   // Records whether this call has to create a Looper; both the OK handler and the show step
   // depend on the flag.
   final boolean mustloop = Looper.myLooper() == null;
   if (mustloop) Looper.prepare();
   // Needs a non-null context; checkLicense calls this only after confirming one exists.
   final AlertDialog.Builder builder = new AlertDialog.Builder(this.context);
   // Created after Looper.prepare, so on a thread that had no Looper the handler binds to the one
   // just prepared.
   Handler messageHandler = new Handler();
   builder.setMessage(message)
    .setCancelable(false)
    .setPositiveButton("OK", new DialogInterface.OnClickListener() {
     public void onClick(DialogInterface dialog, int id) {
         dialog.cancel();
         // Quitting the Looper made by this method lets Looper.loop below return and the blocked
         // calling thread go on.
         if (mustloop) {
          Looper.myLooper().quit();
         }
     }
    });
   // On a thread without a Looper the show is posted to the handler and Looper.loop blocks; the
   // call returns only after OK quits the Looper.
   if (mustloop) {
        messageHandler.post(new Runnable() {
        public void run() {
         builder.show();
        }
       });
       // Blocks here until the OK button quits the Looper.
       Looper.loop();
       Log.d("SSL", "Out of looper!");
     } else {
      // A thread that already has a Looper shows the dialog and returns at once, without waiting
      // for OK.
      builder.show();
     }
  }


  /* Methods. */
  public int addIdPSSOLink(int port, String sURL, String sDescription)  throws ObnoRixException {
	try {
		// Every operation below starts with this guard: the first call checks the license, marks
		// it done and sends the current key to the endpoint, and if checkLicense throws, the flag
		// stays false and the next call checks again.
		if (!licenseChecked) {
			checkLicense();
			// Set only after checkLicense returns, so a thrown license failure does not count as
			// checked.
			licenseChecked = true;
			// Sends the key held at this point, which may be null when none was supplied or
			// fetched.
			NeoOuterLayerEndpoint.setRtk(runtimeLicense);
		}
      return engine.addIdpSsoLink(port, sURL, sDescription);
    } 
    catch (XmlSecurityException ex) { 
      throw new ObnoRixException(ex);
    }
  }

  public void addUser(String sUserName, String sPassword)  throws ObnoRixException {
	try {
		if (!licenseChecked) {
			checkLicense();
			licenseChecked = true;
			NeoOuterLayerEndpoint.setRtk(runtimeLicense);
		}
      engine.addUserWithoutEmail(sUserName, sPassword);
    } 
    catch (XmlSecurityException ex) { 
      throw new ObnoRixException(ex);
    }
  }

  public void addUserWithEmail(String sUserName, String sPassword, String sEmail)  throws ObnoRixException {
	try {
		if (!licenseChecked) {
			checkLicense();
			licenseChecked = true;
			NeoOuterLayerEndpoint.setRtk(runtimeLicense);
		}
      engine.addUser(sUserName, sEmail, sPassword);
    } 
    catch (XmlSecurityException ex) { 
      throw new ObnoRixException(ex);
    }
  }

  public void clearUsers()  throws ObnoRixException {
	try {
		if (!licenseChecked) {
			checkLicense();
			licenseChecked = true;
			NeoOuterLayerEndpoint.setRtk(runtimeLicense);
		}
      engine.clearAuthSource();
    } 
    catch (XmlSecurityException ex) { 
      throw new ObnoRixException(ex);
    }
  }

  /**
   * Passes the configuration string to the engine's line parser and returns its reply text.
   */
  public String config(String configurationString)  throws ObnoRixException {
	try {
		if (!licenseChecked) {
			checkLicense();
			licenseChecked = true;
			NeoOuterLayerEndpoint.setRtk(runtimeLicense);
		}
      return engine.parseLine(configurationString);
    } 
    catch (XmlSecurityException ex) { 
      throw new ObnoRixException(ex);
    }
  }

  /**
   * Forwards the action ID and parameters to the engine's lookup and returns its result string.
   */
  public String doAction(String actionID, String actionParams)  throws ObnoRixException {
	try {
		if (!licenseChecked) {
			checkLicense();
			licenseChecked = true;
			NeoOuterLayerEndpoint.setRtk(runtimeLicense);
		}
      return engine.lookup(actionID, actionParams);
    } 
    catch (XmlSecurityException ex) { 
      throw new ObnoRixException(ex);
    }
  }

  public String getProviderProperty(String relyingPartyID)  throws ObnoRixException {
	try {
		if (!licenseChecked) {
			checkLicense();
			licenseChecked = true;
			NeoOuterLayerEndpoint.setRtk(runtimeLicense);
		}
      return engine.getOrganizationField(relyingPartyID);
    } 
    catch (XmlSecurityException ex) { 
      throw new ObnoRixException(ex);
    }
  }

  public int loadSPMetadata(String sSource)  throws ObnoRixException {
	try {
		if (!licenseChecked) {
			checkLicense();
			licenseChecked = true;
			NeoOuterLayerEndpoint.setRtk(runtimeLicense);
		}
      return engine.addServiceProvider(sSource);
    } 
    catch (XmlSecurityException ex) { 
      throw new ObnoRixException(ex);
    }
  }

  /**
   * Hands the raw request bytes to the engine and returns the engine's reply bytes unchanged.
   */
  public byte[] processGenericRequest(byte[] requestData)  throws ObnoRixException {
	try {
		if (!licenseChecked) {
			checkLicense();
			licenseChecked = true;
			NeoOuterLayerEndpoint.setRtk(runtimeLicense);
		}
      return engine.processGenericRequest(requestData);
    } 
    catch (XmlSecurityException ex) { 
      throw new ObnoRixException(ex);
    }
  }

  public void removeIdPSSOLink(int port)  throws ObnoRixException {
	try {
		if (!licenseChecked) {
			checkLicense();
			licenseChecked = true;
			NeoOuterLayerEndpoint.setRtk(runtimeLicense);
		}
      engine.removeIdpSsoLink(port);
    } 
    catch (XmlSecurityException ex) { 
      throw new ObnoRixException(ex);
    }
  }

  public void removeSP(int port)  throws ObnoRixException {
	try {
		if (!licenseChecked) {
			checkLicense();
			licenseChecked = true;
			NeoOuterLayerEndpoint.setRtk(runtimeLicense);
		}
      engine.removeServiceProvider(port);
    } 
    catch (XmlSecurityException ex) { 
      throw new ObnoRixException(ex);
    }
  }

  public void removeUser(String sUserName)  throws ObnoRixException {
	try {
		if (!licenseChecked) {
			checkLicense();
			licenseChecked = true;
			NeoOuterLayerEndpoint.setRtk(runtimeLicense);
		}
      engine.removeSessionUser(sUserName);
    } 
    catch (XmlSecurityException ex) { 
      throw new ObnoRixException(ex);
    }
  }

  public void saveMetadata(String sSavePath)  throws ObnoRixException {
	try {
		if (!licenseChecked) {
			checkLicense();
			licenseChecked = true;
			NeoOuterLayerEndpoint.setRtk(runtimeLicense);
		}
      engine.saveMetadataToFile(sSavePath);
    } 
    catch (XmlSecurityException ex) { 
      throw new ObnoRixException(ex);
    }
  }

  public void saveMetadataToStream(OutputStream outputStream)  throws ObnoRixException {
	try {
		if (!licenseChecked) {
			checkLicense();
			licenseChecked = true;
			NeoOuterLayerEndpoint.setRtk(runtimeLicense);
		}
      engine.saveMetadataToStream(outputStream);
    } 
    catch (XmlSecurityException ex) { 
      throw new ObnoRixException(ex);
    }
  }

  public void setProviderProperty(String relyingPartyID, String metadata)  throws ObnoRixException {
	try {
		if (!licenseChecked) {
			checkLicense();
			licenseChecked = true;
			NeoOuterLayerEndpoint.setRtk(runtimeLicense);
		}
      engine.applyOrganizationSetting(relyingPartyID, metadata);
    } 
    catch (XmlSecurityException ex) { 
      throw new ObnoRixException(ex);
    }
  }

  public void start()  throws ObnoRixException {
	try {
		if (!licenseChecked) {
			checkLicense();
			licenseChecked = true;
			NeoOuterLayerEndpoint.setRtk(runtimeLicense);
		}
      engine.startServer();
    } 
    catch (XmlSecurityException ex) { 
      throw new ObnoRixException(ex);
    }
  }

  public void stop()  throws ObnoRixException {
	try {
		if (!licenseChecked) {
			checkLicense();
			licenseChecked = true;
			NeoOuterLayerEndpoint.setRtk(runtimeLicense);
		}
      engine.stopServer();
    } 
    catch (XmlSecurityException ex) { 
      throw new ObnoRixException(ex);
    }
  }
  
  /**
   * Releases the engine when it exists, with no license check; finalize also calls this.
   */
  public void dispose()  throws ObnoRixException {
    try {
      if (engine != null)
        engine.doRelease();
    } 
    catch (XmlSecurityException ex) { 
      throw new ObnoRixException(ex);
    }
  }

  /**
   * Releases the engine during garbage collection; super.finalize runs in the finally block even
   * when dispose throws.
   */
  @Override
  protected void finalize()  throws Throwable {
    try {
      dispose();
    }
    finally {
      super.finalize();
    }
  }

  /* internal */

	// event-firing methods 
	@Override
	public void fireSupercoreIntercept(int operation, String id, Object object) {
		// Each fire* method follows the same pattern: with no listener, the callback is a no-op.
		if (eventListener != null) {
			SamlidpserverSupercoreInterceptEvent e = new SamlidpserverSupercoreInterceptEvent(this);
			e.opId = operation;
			e.id = id;
			e.obj = object;
			// A Throwable from the handler does not reach the engine's caller; it is wrapped with
			// code -1, sent to the listener's error handler, then reported to the engine.
			try {
			eventListener.supercoreIntercept(e);

			}
			catch (Throwable t) {
				XmlSecurityException ex = new XmlSecurityException(t, -1, "An unhandled error occurred in the SupercoreIntercept event handler: " + t.getMessage());
				SamlidpserverErrorEvent errorEvent = new SamlidpserverErrorEvent(this);
				errorEvent.errorCode = ex.getErrorCode();
				errorEvent.description = ex.getMessage();
				eventListener.error(errorEvent);

				// The engine receives the same wrapped exception after the listener's error
				// handler returns; if that handler throws, this call is skipped.
				engine.reportError(ex);
			}
		}
	}
	 
 /* internal */

  @Override
  public void fireAccept(String remoteAddress, int remotePort, boolean[] accept) {
    // The accept flag travels in a one-element array so the handler's decision can reach the
    // engine.
    if (eventListener != null) {
      SamlidpserverAcceptEvent e = new SamlidpserverAcceptEvent(this);
      e.remoteAddress = remoteAddress;
      e.remotePort = remotePort;
      // The engine's current value seeds the event, so a handler that leaves accept untouched
      // keeps the engine's default.
      e.accept = accept[0];
      try {
        eventListener.accept(e);

      }
      catch (Throwable t) {
        XmlSecurityException ex = new XmlSecurityException(t, -1, "An unhandled error occurred in the Accept event handler: " + t.getMessage());
        SamlidpserverErrorEvent errorEvent = new SamlidpserverErrorEvent(this);
        errorEvent.errorCode = ex.getErrorCode();
        errorEvent.description = ex.getMessage();
        eventListener.error(errorEvent);

        engine.reportError(ex);
      }
      // Runs after both normal return and a caught handler failure, so the engine always gets
      // whatever accept value the event holds.
      accept[0] = e.accept;
    }
  }

  /**
   * Content is in/out through content[0]; a handler may replace the assertion text, and the new
   * value is copied back after the handler runs.
   */
  @Override
  public void fireAssertionCreated(long connectionID, int assertionOrigin, String assertionType, String[] content) {
    if (eventListener != null) {
      SamlidpserverAssertionCreatedEvent e = new SamlidpserverAssertionCreatedEvent(this);
      e.connectionID = connectionID;
      e.assertionOrigin = assertionOrigin;
      e.assertionType = assertionType;
      e.content = content[0];
      try {
        eventListener.assertionCreated(e);

      }
      catch (Throwable t) {
        XmlSecurityException ex = new XmlSecurityException(t, -1, "An unhandled error occurred in the AssertionCreated event handler: " + t.getMessage());
        SamlidpserverErrorEvent errorEvent = new SamlidpserverErrorEvent(this);
        errorEvent.errorCode = ex.getErrorCode();
        errorEvent.description = ex.getMessage();
        eventListener.error(errorEvent);

        engine.reportError(ex);
      }
      // Copies the handler's possibly changed assertion back to the engine's array.
      content[0] = e.content;
    }
  }

  @Override
  public void fireAssertionReceived(long connectionID, int assertionOrigin, String[] content) {
    if (eventListener != null) {
      SamlidpserverAssertionReceivedEvent e = new SamlidpserverAssertionReceivedEvent(this);
      e.connectionID = connectionID;
      e.assertionOrigin = assertionOrigin;
      e.content = content[0];
      try {
        eventListener.assertionReceived(e);

      }
      catch (Throwable t) {
        XmlSecurityException ex = new XmlSecurityException(t, -1, "An unhandled error occurred in the AssertionReceived event handler: " + t.getMessage());
        SamlidpserverErrorEvent errorEvent = new SamlidpserverErrorEvent(this);
        errorEvent.errorCode = ex.getErrorCode();
        errorEvent.description = ex.getMessage();
        eventListener.error(errorEvent);

        engine.reportError(ex);
      }
      // Same write-back as for created assertions, for received assertion content.
      content[0] = e.content;
    }
  }

  @Override
  public void fireConnect(long connectionId, String remoteAddress, int remotePort) {
    if (eventListener != null) {
      SamlidpserverConnectEvent e = new SamlidpserverConnectEvent(this);
      e.connectionId = connectionId;
      e.remoteAddress = remoteAddress;
      e.remotePort = remotePort;
      try {
        eventListener.connect(e);

      }
      catch (Throwable t) {
        XmlSecurityException ex = new XmlSecurityException(t, -1, "An unhandled error occurred in the Connect event handler: " + t.getMessage());
        SamlidpserverErrorEvent errorEvent = new SamlidpserverErrorEvent(this);
        errorEvent.errorCode = ex.getErrorCode();
        errorEvent.description = ex.getMessage();
        eventListener.error(errorEvent);

        engine.reportError(ex);
      }
    }
  }

  @Override
  public void fireDisconnect(long connectionID) {
    if (eventListener != null) {
      SamlidpserverDisconnectEvent e = new SamlidpserverDisconnectEvent(this);
      e.connectionID = connectionID;
      try {
        eventListener.disconnect(e);

      }
      catch (Throwable t) {
        XmlSecurityException ex = new XmlSecurityException(t, -1, "An unhandled error occurred in the Disconnect event handler: " + t.getMessage());
        SamlidpserverErrorEvent errorEvent = new SamlidpserverErrorEvent(this);
        errorEvent.errorCode = ex.getErrorCode();
        errorEvent.description = ex.getMessage();
        eventListener.error(errorEvent);

        engine.reportError(ex);
      }
    }
  }

  /**
   * Reports engine errors to the listener; a handler failure here goes only to the engine, so the
   * error handler is not called a second time.
   */
  @Override
  public void fireError(int errorCode, String description) {
    if (eventListener != null) {
      SamlidpserverErrorEvent e = new SamlidpserverErrorEvent(this);
      e.errorCode = errorCode;
      e.description = description;
      try {
        eventListener.error(e);

      }
      catch (Throwable t) {
        XmlSecurityException ex = new XmlSecurityException(t, -1, "An unhandled error occurred in the Error event handler: " + t.getMessage());

        engine.reportError(ex);
      }
    }
  }

  /**
   * signedData[0] carries the engine's initial value in and the handler's result out, as with the
   * other in/out callbacks.
   */
  public void fireExternalSign(long connectionID, String operationId, String hashAlgorithm, String pars, String data, String[] signedData) {
    if (eventListener != null) {
      SamlidpserverExternalSignEvent e = new SamlidpserverExternalSignEvent(this);
      e.connectionID = connectionID;
      e.operationId = operationId;
      e.hashAlgorithm = hashAlgorithm;
      e.pars = pars;
      e.data = data;
      e.signedData = signedData[0];
      try {
        eventListener.externalSign(e);

      }
      catch (Throwable t) {
        XmlSecurityException ex = new XmlSecurityException(t, -1, "An unhandled error occurred in the ExternalSign event handler: " + t.getMessage());
        SamlidpserverErrorEvent errorEvent = new SamlidpserverErrorEvent(this);
        errorEvent.errorCode = ex.getErrorCode();
        errorEvent.description = ex.getMessage();
        eventListener.error(errorEvent);

        engine.reportError(ex);
      }
      // A handler that sets no signed data leaves the value that came in from the engine.
      signedData[0] = e.signedData;
    }
  }

  @Override
  public void fireMetadataRequest(long connectionID, String[] metadata) {
    if (eventListener != null) {
      SamlidpserverMetadataRequestEvent e = new SamlidpserverMetadataRequestEvent(this);
      e.connectionID = connectionID;
      e.metadata = metadata[0];
      try {
        eventListener.metadataRequest(e);

      }
      catch (Throwable t) {
        XmlSecurityException ex = new XmlSecurityException(t, -1, "An unhandled error occurred in the MetadataRequest event handler: " + t.getMessage());
        SamlidpserverErrorEvent errorEvent = new SamlidpserverErrorEvent(this);
        errorEvent.errorCode = ex.getErrorCode();
        errorEvent.description = ex.getMessage();
        eventListener.error(errorEvent);

        engine.reportError(ex);
      }
      // The handler can supply or replace the metadata text returned to the engine.
      metadata[0] = e.metadata;
    }
  }

  @Override
  public void fireNotification(String eventID, String eventParam) {
    if (eventListener != null) {
      SamlidpserverNotificationEvent e = new SamlidpserverNotificationEvent(this);
      e.eventID = eventID;
      e.eventParam = eventParam;
      try {
        eventListener.notification(e);

      }
      catch (Throwable t) {
        XmlSecurityException ex = new XmlSecurityException(t, -1, "An unhandled error occurred in the Notification event handler: " + t.getMessage());
        SamlidpserverErrorEvent errorEvent = new SamlidpserverErrorEvent(this);
        errorEvent.errorCode = ex.getErrorCode();
        errorEvent.description = ex.getMessage();
        eventListener.error(errorEvent);

        engine.reportError(ex);
      }
    }
  }

  @Override
  public void fireSessionClosed(long connectionID) {
    if (eventListener != null) {
      SamlidpserverSessionClosedEvent e = new SamlidpserverSessionClosedEvent(this);
      e.connectionID = connectionID;
      try {
        eventListener.sessionClosed(e);

      }
      catch (Throwable t) {
        XmlSecurityException ex = new XmlSecurityException(t, -1, "An unhandled error occurred in the SessionClosed event handler: " + t.getMessage());
        SamlidpserverErrorEvent errorEvent = new SamlidpserverErrorEvent(this);
        errorEvent.errorCode = ex.getErrorCode();
        errorEvent.description = ex.getMessage();
        eventListener.error(errorEvent);

        engine.reportError(ex);
      }
    }
  }

  @Override
  public void fireSessionEstablished(long connectionID, String username) {
    if (eventListener != null) {
      SamlidpserverSessionEstablishedEvent e = new SamlidpserverSessionEstablishedEvent(this);
      e.connectionID = connectionID;
      e.username = username;
      try {
        eventListener.sessionEstablished(e);

      }
      catch (Throwable t) {
        XmlSecurityException ex = new XmlSecurityException(t, -1, "An unhandled error occurred in the SessionEstablished event handler: " + t.getMessage());
        SamlidpserverErrorEvent errorEvent = new SamlidpserverErrorEvent(this);
        errorEvent.errorCode = ex.getErrorCode();
        errorEvent.description = ex.getMessage();
        eventListener.error(errorEvent);

        engine.reportError(ex);
      }
    }
  }

  /**
   * The handler decides whether the given credentials are accepted; the engine's initial accept
   * value is the default.
   */
  @Override
  public void fireVerifyCredentials(long connectionID, String username, String password, String body, boolean[] accept) {
    if (eventListener != null) {
      SamlidpserverVerifyCredentialsEvent e = new SamlidpserverVerifyCredentialsEvent(this);
      e.connectionID = connectionID;
      e.username = username;
      e.password = password;
      e.body = body;
      e.accept = accept[0];
      try {
        eventListener.verifyCredentials(e);

      }
      catch (Throwable t) {
        XmlSecurityException ex = new XmlSecurityException(t, -1, "An unhandled error occurred in the VerifyCredentials event handler: " + t.getMessage());
        SamlidpserverErrorEvent errorEvent = new SamlidpserverErrorEvent(this);
        errorEvent.errorCode = ex.getErrorCode();
        errorEvent.description = ex.getMessage();
        eventListener.error(errorEvent);

        engine.reportError(ex);
      }
      // The engine reads the credential decision from accept[0] after this returns.
      accept[0] = e.accept;
    }
  }

  /**
   * Replaces any listener already registered, since there is a single slot.
   */
  public synchronized void addSamlidpserverEventListener(SamlidpserverEventListener l) throws TooManyListenersException {
    eventListener = l;
  }
  /**
   * Clears the slot whatever listener is passed.
   */
  public synchronized void removeSamlidpserverEventListener(SamlidpserverEventListener l) {
    eventListener = null;
  }

}
