/*
 * Exposes certificate validation settings and operations by delegating to a CertValidatorAdapter
 * built in the constructor, which receives this object as its callback target and a private lock
 * object. Property getters wrap adapter values in this package's own types, and setters unwrap
 * them, turning XmlSecurityException into ObnoRixException. Each public operation first runs a
 * one-time runtime licence check, which with a Context can show a blocking Android dialog, and
 * then calls the adapter. The adapter reports progress back through the fire methods, which copy
 * arguments into event objects for the single registered listener and route handler failures to
 * that listener's error handler and to the adapter.
 */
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
import app.signing.CertValidatorAdapter;
import app.signing.OcspResponseList;
import app.signing.AuthSettings;
import app.signing.TslState;
import app.signing.ConnectionOptions;
import app.signing.SslSettings;
import app.signing.XmlSecurityException;
import app.signing.CertificateValidationListener;
import app.signing.InterceptEvents;

import java.io.Serializable;
import java.util.TooManyListenersException;

/**
 * Implements the adapter's callback interfaces so the adapter created in the constructor can call
 * the fire methods below. The listener field is transient, so a deserialized instance starts with
 * no listener registered.
 */
public class Certificatevalidator implements CertificateValidationListener, InterceptEvents, Serializable {

  private transient String    runtimeLicenseBackup = null;


  public String getAbout() {
    return AboutPropertyEditor.getAboutText();
  }

  public void setAbout(String about) {
  }


  /**
   * Created once in the constructor and never reassigned; dispose is the only member that checks
   * it for null before use.
   */
  private CertValidatorAdapter validator = null;
  /**
   * A fresh object per instance, handed to the adapter's constructor; nothing in this class
   * synchronizes on it directly.
   */
  private Object lock = null;

  
  /**
   * The crc values are passed unchanged to the adapter's setChainDepth, both by setRevocationCheck
   * and by the constructor, which starts every instance at crcAuto.
   */
  public static final int crcNone = 0;
  
  public static final int crcAuto = 1;
  
  public static final int crcAllCRL = 2;
  
  public static final int crcAllOCSP = 3;
  
  public static final int crcAllCRLAndOCSP = 4;
  
  public static final int crcAnyCRL = 5;
  
  public static final int crcAnyOCSP = 6;
  
  public static final int crcAnyCRLOrOCSP = 7;
  
  public static final int crcAnyOCSPOrCRL = 8;

  
  public static final int cvtValid = 0;
  
  public static final int cvtValidButUntrusted = 1;
  
  public static final int cvtInvalid = 2;
  
  public static final int cvtCantBeEstablished = 3;  
/**
 * Single listener slot; while it is null every fire method returns at once without building an
 * event.
 */
private transient CertificatevalidatorEventListener eventListener = null;
  /**
   * Becomes true once the first public operation gets through checkLicense, including when the
   * evaluation dialog was shown. It stays false when checkLicense throws, so the next operation
   * repeats the check.
   */
  private boolean licenseChecked = false;  
    
  
  /**
   * Holds the key given to a constructor or to setRuntimeLicense, or the key found by
   * getRuntimeLicense; every change made in this class is also forwarded to
   * NeoOuterLayerEndpoint.setRtk.
   */
  @SuppressWarnings("unused")
private String runtimeLicense;
  /**
   * Read only by checkLicense, to choose between a dialog and an exception, and by
   * showMessageDialog, to build the dialog. checkLicense clears it in its finally block, so an
   * instance can show the dialog at most once.
   */
  @SuppressWarnings("unused")
private Context context;
  
  
  /**
   * Every constructor funnels into the two-argument one; without a Context, a licence failure
   * surfaces as an exception rather than a dialog.
   */
  public Certificatevalidator() {
    this(null, null);
  }

  
  public Certificatevalidator(Context context) {
    this(context, null);    
  }
  
  
  public Certificatevalidator(String license) {
    this(null, license);
  }

  
  /**
   * The key is forwarded to the endpoint right after connecting and before the adapter exists, so
   * the endpoint has it from the start; a null key is forwarded as given.
   */
  public Certificatevalidator(Context context, String license) {
    runtimeLicense = license;
    this.context = context;
    
    NeoOuterLayerEndpoint.connectToSupercore();
    NeoOuterLayerEndpoint.setRtk(this.runtimeLicense);

	try {
		JNIExtractor.loadLib();		
	} catch (Exception e) {	
	}
    // Defaults are applied while the adapter is flagged as initializing.
    try {      
      // The lock is created just before the adapter, so the adapter always receives a non-null
      // object.
      lock = new Object();
      validator = new CertValidatorAdapter(this, lock);
	      
      validator.initializing = true;          
      // The flag is rewritten only when the adapter reports itself disabled. It is then set to
      // whether the constructing thread has a Looper: on the Android main thread, which has one,
      // it stays disabled; on a plain worker thread without a Looper it becomes enabled.
      if (CertValidatorAdapter.isDisabled()) {
        CertValidatorAdapter.setDisabled(Looper.myLooper() != null);
      }        
      // Defaults go straight to the adapter rather than through this class's setters, so nothing
      // is wrapped here. Caching, FIPS mode, offline mode, trust lists and system storages start
      // off; grace period and maximum validation time start at 0. setChainDepth gets crcAuto, the
      // same setter setRevocationCheck uses later.
      validator.setCacheValidationResults(false);
validator.setFIPSMode(false);
validator.setRevocationGracePeriod(0);
validator.setMaxValidationTime(0);
validator.setOfflineMode(false);
validator.setChainDepth(crcAuto);
validator.setUseTsl(false);
validator.setSystemStorages(false);
validator.setValidationTime("");

    } catch (XmlSecurityException ex) {
    }
    // Runs after the try block, so the flag is cleared even when one of the default setters threw
    // XmlSecurityException.
    validator.initializing = false;

  }
  
  
  /**
   * Each call wraps the adapter's current list in a new CertificateList, so callers never hold a
   * long-lived wrapper from this class.
   */
  public CertificateList getBlockedCertificates() {
    return new CertificateList(validator.getKnownCrls(), false);
  }
  /**
   * A null list is passed to the adapter as null. A non-null list's backing object must be a
   * CertificateWrapperList, or the cast throws ClassCastException.
   */
  public void setBlockedCertificates(CertificateList blockedCertificates) {
    CertificateWrapperList l = null;
    if (blockedCertificates != null) {
      l = (CertificateWrapperList) blockedCertificates.getList();
    }
    validator.addStoredCertificates(l);
  }
  
  public boolean isCacheValidationResults()  {
    return validator.isCacheValidationResults();
  }
  
  /**
   * Each setter of this kind rethrows adapter failures as ObnoRixException; the value
   * itself is not checked here.
   */
  public void setCacheValidationResults(boolean cacheValidationResults) throws ObnoRixException {
    try {
validator.setCacheValidationResults(cacheValidationResults);
    } catch (XmlSecurityException ex) {
      throw new ObnoRixException(ex);
    }
  }
  
/**
 * A null from the adapter gives null. Otherwise a new Certificate wraps the adapter object on
 * every call, so two calls return different wrapper instances around the same holder.
 */
public Certificate getCertificate() {
  CertificateWrapper c = validator.getCertificateHolder();
  return (c == null) ? null : new Certificate(c);
  }
  
  /**
   * A null argument is forwarded to the adapter as null instead of being dereferenced through
   * getImpl.
   */
  public void setCertificate(Certificate cert) throws ObnoRixException {
    try {
validator.setCertificate(cert == null ? null : cert.getImpl());
    } catch (XmlSecurityException ex) {
      throw new ObnoRixException(ex);
    }
  }
  
  public int getChainValidationDetails() {
    return validator.getCaCount();
  }
  public int getChainValidationResult() {
    return validator.getUsedResponseCount();
  }
  
/**
 * Same null-to-null wrapping as getCertificate, applied to a different adapter object.
 */
public Certificate getCurrentCACertificate() {
  CertificateWrapper c = validator.getIssuerCertificate();
  return (c == null) ? null : new Certificate(c);
  }
public Certificate getCurrentCertificate() {
  CertificateWrapper c = validator.getCaCertificate();
  return (c == null) ? null : new Certificate(c);
  }

  
  public boolean isFIPSMode()  {
    return validator.isFIPSMode();
  }
  
  public void setFIPSMode(boolean FIPSMode) throws ObnoRixException {
    try {
validator.setFIPSMode(FIPSMode);
    } catch (XmlSecurityException ex) {
      throw new ObnoRixException(ex);
    }
  }
  
  /**
   * Starts at 0, the value the constructor writes to the adapter.
   */
  public int getGracePeriod()  {
    return validator.getRevocationGracePeriod();
  }
  
  public void setGracePeriod(int gracePeriod) throws ObnoRixException {
    try {
validator.setRevocationGracePeriod(gracePeriod);
    } catch (XmlSecurityException ex) {
      throw new ObnoRixException(ex);
    }
  }

  public int getInterimValidationDetails() {
return validator.getReason();
  }
  
  public void setInterimValidationDetails(int interimValidationDetails) throws ObnoRixException {
    try {
validator.setReason(interimValidationDetails);
    } catch (XmlSecurityException ex) {
      throw new ObnoRixException(ex);
    }
  }
  
  public int getInterimValidationResult() {
return validator.getValidity();
  }
  
  public void setInterimValidationResult(int interimValidationResult) throws ObnoRixException {
    try {
validator.setValidity(interimValidationResult);
    } catch (XmlSecurityException ex) {
      throw new ObnoRixException(ex);
    }
  }

  
  public CertificateList getKnownCertificates() {
    return new CertificateList(validator.getKnownCertificates(), false);
  }
  /**
   * Same rule as the other list setters: null stays null, and anything else must be backed by a
   * CertificateWrapperList.
   */
  public void setKnownCertificates(CertificateList knownCertificates) {
    CertificateWrapperList l = null;
    if (knownCertificates != null) {
      l = (CertificateWrapperList) knownCertificates.getList();
    }
    validator.addKnownCertificates(l);
  }
  
  public CRLList getKnownCRLs() {
    return new CRLList(validator.getCrlList(), false);
  }
  /**
   * CRLList exposes its backing object through getBacking rather than getList. A non-null list
   * must hold a CrlList there, or the cast throws ClassCastException before the adapter is called.
   */
  public void setKnownCRLs(CRLList knownCRLs) {
    CrlList l = null;
    if (knownCRLs != null) {
      l = (CrlList) knownCRLs.getBacking();
    }
    validator.addUsedCrls(l);
  }
  
  public OCSPResponseList getKnownOCSPs() {
    return new OCSPResponseList(validator.getOcspResponses(), false);
  }
  /**
   * Same null rule as the certificate list setters; a non-null list's backing object must be an
   * OcspResponseList.
   */
  public void setKnownOCSPs(OCSPResponseList knownOCSPs) {    
    OcspResponseList l = null;
    if (knownOCSPs != null) {
      l = (OcspResponseList) knownOCSPs.getList();
    }
    validator.addOcspResponses(l);
  }
  
  /**
   * Starts at 0, written by the constructor; the setter below passes any int through without a
   * range check.
   */
  public int getMaxValidationTime()  {
    return validator.getMaxValidationTime();
  }
  
  public void setMaxValidationTime(int maxValidationTime) throws ObnoRixException {
    try {
validator.setMaxValidationTime(maxValidationTime);
    } catch (XmlSecurityException ex) {
      throw new ObnoRixException(ex);
    }
  }
  
  public boolean isOfflineMode()  {
    return validator.isOfflineMode();
  }
  
  public void setOfflineMode(boolean offlineMode) throws ObnoRixException {
    try {
validator.setOfflineMode(offlineMode);
    } catch (XmlSecurityException ex) {
      throw new ObnoRixException(ex);
    }
  }
  
  /**
   * The ProxySettings, QualifiedInfo, SocketSettings and TLSSettings getters share one pattern:
   * null from the adapter gives null, and anything else is wrapped in a new object on every call.
   */
  public ProxySettings getProxy() {
  AuthSettings a = validator.getHttpSettings();
  return (a == null) ? null : new ProxySettings(a);
  }
  
  public QualifiedInfo getQualifiedInfo() {
  TslState tsl = validator.getTslSettings();
  return (tsl == null) ? null : new QualifiedInfo(tsl);
  }

  public int getRevocationCheck() {
return validator.getResultCount();
  }
  
  /**
   * The value is handed to setChainDepth, the same setter the constructor gives crcAuto, so one of
   * the crc constants is the expected input here.
   */
  public void setRevocationCheck(int revocationCheck) throws ObnoRixException {
    try {
validator.setChainDepth(revocationCheck);
    } catch (XmlSecurityException ex) {
      throw new ObnoRixException(ex);
    }
  }
  
  public SocketSettings getSocketSettings() {
  ConnectionOptions c = validator.getNetworkSettings();
  return (c == null) ? null : new SocketSettings(c);
  }

  public CertificateList getTLSClientChain() {
    return new CertificateList(validator.getTrustedCertificates(), false);
  }
  public void setTLSClientChain(CertificateList TLSClientChain) {
    CertificateWrapperList l = null;
    if (TLSClientChain != null) {
      l = (CertificateWrapperList) TLSClientChain.getList();
    }
    validator.ignoreStoredCertificates(l);
  }

  public CertificateList getTLSServerChain() {
    return new CertificateList(validator.getBlockedCertificates(), true);
  }

  public TLSSettings getTLSSettings() {
  SslSettings s = validator.getProxySettings();
  return (s == null) ? null : new TLSSettings(s);
  }
  
  public CertificateList getTrustedCertificates() {
    return new CertificateList(validator.getCaCertificates(), false);
  }
  public void setTrustedCertificates(CertificateList trustedCertificates) {
    CertificateWrapperList l = null;
    if (trustedCertificates != null) {
      l = (CertificateWrapperList) trustedCertificates.getList();
    }
    validator.setUsedCertificates(l);
  }
  
  public CertificateList getUsedCertificates() {
    return new CertificateList(validator.getUsedCertificates(), true);
  }

  public CRLList getUsedCRLs() {
    return new CRLList(validator.getUsedCrls(), true);
  }

  /**
   * Starts false, written by the constructor through setUseTsl.
   */
  public boolean isUseDefaultTSLs()  {
    return validator.isTslEnabled();
  }
  
  public void setUseDefaultTSLs(boolean useDefaultTSLs) throws ObnoRixException {
    try {
validator.setUseTsl(useDefaultTSLs);
    } catch (XmlSecurityException ex) {
      throw new ObnoRixException(ex);
    }
  }

  public OCSPResponseList getUsedOCSPs() {
    return new OCSPResponseList(validator.getUsedOcspResponses(), true);
  }

  /**
   * Starts false, written by the constructor through setSystemStorages.
   */
  public boolean isUseSystemCertificates()  {
    return validator.getUseSystemStorages();
  }
  
  public void setUseSystemCertificates(boolean useSystemCertificates) throws ObnoRixException {
    try {
validator.setSystemStorages(useSystemCertificates);
    } catch (XmlSecurityException ex) {
      throw new ObnoRixException(ex);
    }
  }
  
  public String getValidationLog() {
    return validator.getValidationLog();
  }
  
  public String getValidationMoment()  {
    return validator.getValidationTimeText();
  }
  
  public void setValidationMoment(String validationMoment) throws ObnoRixException {
    try {
validator.setValidationTime(validationMoment);
    } catch (XmlSecurityException ex) {
      throw new ObnoRixException(ex);
    }
  }
 /**
  * A non-empty stored key is returned at once. Otherwise the key is looked up through
  * LicenseChecker.checkMachineKey and stored, then forwarded to the endpoint when non-null. When
  * nothing was found the caller receives an empty string, never null.
  */
 public String getRuntimeLicense() {
    if (runtimeLicense != null && runtimeLicense.length() > 0) {
      return runtimeLicense;
    }
	  try {
		  // One-element array required by checkMachineKey; its contents are not read afterwards.
		  int[] a = new int[1];
		  runtimeLicense = LicenseChecker.checkMachineKey(265, Certificatevalidator.class, a);
	  } catch (Exception e) {
	  }
	  if (runtimeLicense != null) NeoOuterLayerEndpoint.setRtk(runtimeLicense);
    return runtimeLicense == null ? "" : runtimeLicense;
  }

  /**
   * Null and empty keys change nothing. The key "-" is non-empty, so it is first stored and
   * forwarded by the first test; the second test then clears the stored key to null and forwards
   * an empty key in its place.
   */
  public void setRuntimeLicense(String key) {
    if (key != null && key.length() > 0) {
      runtimeLicense = key;
      NeoOuterLayerEndpoint.setRtk(runtimeLicense); 
    }
    if ("-".equals(key)) {
      runtimeLicense = null;
      NeoOuterLayerEndpoint.setRtk("");   
    }
  }
  
  // Without a context the licence error is rethrown; with one, an evaluation notice is shown.
  private void checkLicense() {
    try {
    LicenseChecker.checkRuntimeKey(265, Certificatevalidator.class, runtimeLicense);
  } catch (RuntimeException rex) {
    // The message is logged before either branch, so it is recorded even when the error is
    // rethrown.
    Log.e("ObnoRix 2022", rex.getMessage());
    if (context != null) {
    // Messages containing either of these two codes are rethrown even when a Context exists, so
    // they behave exactly as if no Context had been given.
    if (rex.getMessage().contains("code: N")||rex.getMessage().contains("code: O")) throw rex;
	String evm = "ObnoRix 2022 (Certificatevalidator component)." 
	           + "\r\n"
	           + "This application uses an evaluation version of the component. You may test it for a period of 30 days as specified in the "
			   + "Licensing Agreement.  "
			   + "Further use requires a license.  "
			   + "For more information, "
			   + "please visit www.component-vendor.example.";
	showMessageDialog(evm);
	// The calling operation also sets the flag once checkLicense returns, so both paths leave it
	// true after the dialog.
	licenseChecked = true;
	} else {
      throw rex;
    }
    } finally {
    	// Runs whether the check passed, showed the dialog or threw. A retry after a failure
    	// therefore finds no Context, and the error is rethrown rather than shown a second time.
    	context = null;
    }
  }
  
    /**
     * Blocks the calling thread until OK is pressed when that thread had no Looper. On a thread
     * that already has one, such as the main thread, the dialog is shown and the method returns at
     * once.
     */
    private void showMessageDialog(String msg) {
    boolean newLooper = Looper.myLooper() == null;
    if (newLooper) {
      // Prepared before the Handler is created, because the no-argument Handler constructor binds
      // to the current thread's Looper and throws when there is none.
      Looper.prepare();
    }
    final AlertDialog.Builder builder = new AlertDialog.Builder(context);
    final Handler handler = new Handler();
    final DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener() {
        @Override
        public void onClick(DialogInterface dialog, int id) {
          // Quits only a Looper this call prepared, which makes Looper.loop below return; an
          // existing Looper is left running.
          if (newLooper) Looper.myLooper().quit();
        }
    };        
    // The dialog cannot be cancelled; it closes only through the OK button, whose listener quits
    // a Looper prepared here.
    builder.setMessage(msg)
        .setCancelable(false)
        .setPositiveButton("OK", listener);
    if (newLooper) {
      // The show call is posted rather than made directly so that it runs once Looper.loop starts
      // processing this thread's message queue.
      handler.post(new Runnable() {
        @Override
        public void run() {
          builder.show();
        }
      });
      // Blocks here until the OK listener quits the Looper.
      Looper.loop();
      Log.d("SSL", "Out of looper!");
    } else {
      builder.show();
    }
  }  
  
/**
 * Every public operation below follows the same sequence: a one-time licence check, then
 * delegation to the adapter. Adapter failures are wrapped in ObnoRixException.
 */
public String config(String configurationString) throws ObnoRixException {
				
  		try {
    // licenseChecked is set only after checkLicense returns, so an exception leaves it false, and
    // the next call of any operation repeats the check and the endpoint update.
    if (!licenseChecked) {
        checkLicense();
        licenseChecked = true;
        NeoOuterLayerEndpoint.setRtk(runtimeLicense);
    }
        return validator.parseLine(configurationString);
      } catch (XmlSecurityException ex) {
        throw new ObnoRixException(ex);
      }
}
public String doAction(String actionID, String actionParams) throws ObnoRixException {
  		try {
    if (!licenseChecked) {
        checkLicense();
        licenseChecked = true;
        NeoOuterLayerEndpoint.setRtk(runtimeLicense);
    }
        return validator.lookup(actionID, actionParams);
      } catch (XmlSecurityException ex) {
        throw new ObnoRixException(ex);
      }
}
/**
 * Runs the adapter's revalidateCertificate after the licence check and returns nothing.
 */
public void getQualifiedStatus() throws ObnoRixException {
  		try {
    if (!licenseChecked) {
        checkLicense();
        licenseChecked = true;
        NeoOuterLayerEndpoint.setRtk(runtimeLicense);
    }
        validator.revalidateCertificate();
      } catch (XmlSecurityException ex) {
        throw new ObnoRixException(ex);
      }
}
public String getTSLProperty(String country, String propertyID) throws ObnoRixException {
  		try {
    if (!licenseChecked) {
        checkLicense();
        licenseChecked = true;
        NeoOuterLayerEndpoint.setRtk(runtimeLicense);
    }
        return validator.getTslField(country, propertyID);
      } catch (XmlSecurityException ex) {
        throw new ObnoRixException(ex);
      }
}
public void refreshCache() throws ObnoRixException {
  		try {
    if (!licenseChecked) {
        checkLicense();
        licenseChecked = true;
        NeoOuterLayerEndpoint.setRtk(runtimeLicense);
    }
        validator.refreshCache();
      } catch (XmlSecurityException ex) {
        throw new ObnoRixException(ex);
      }
}
public void resetCache() throws ObnoRixException {
  		try {
    if (!licenseChecked) {
        checkLicense();
        licenseChecked = true;
        NeoOuterLayerEndpoint.setRtk(runtimeLicense);
    }
        validator.resetCache();
      } catch (XmlSecurityException ex) {
        throw new ObnoRixException(ex);
      }
}
/**
 * Goes through the licence check like the other operations, so on a first call it can throw, or
 * show the dialog, before anything is aborted.
 */
public void terminate() throws ObnoRixException {
  		try {
    if (!licenseChecked) {
        checkLicense();
        licenseChecked = true;
        NeoOuterLayerEndpoint.setRtk(runtimeLicense);
    }
        validator.abortValidation();
      } catch (XmlSecurityException ex) {
        throw new ObnoRixException(ex);
      }
}
/**
 * The adapter's int result is returned as is; no mapping to the cvt constants happens here.
 */
public int validate() throws ObnoRixException {
  		try {
    if (!licenseChecked) {
        checkLicense();
        licenseChecked = true;
        NeoOuterLayerEndpoint.setRtk(runtimeLicense);
    }
        return validator.validateCertificate();
      } catch (XmlSecurityException ex) {
        throw new ObnoRixException(ex);
      }
}
/**
 * The address is passed to the adapter unchanged; it is not checked for null or format here.
 */
public int validateForSMIME(String email) throws ObnoRixException {
  		try {
    if (!licenseChecked) {
        checkLicense();
        licenseChecked = true;
        NeoOuterLayerEndpoint.setRtk(runtimeLicense);
    }
        return validator.validateForSmime(email);
      } catch (XmlSecurityException ex) {
        throw new ObnoRixException(ex);
      }
}
/**
 * Server name and address are passed on unchanged; neither is checked for null here.
 */
public int validateForSSL(String serverName, String address) throws ObnoRixException {
  		try {
    if (!licenseChecked) {
        checkLicense();
        licenseChecked = true;
        NeoOuterLayerEndpoint.setRtk(runtimeLicense);
    }
        return validator.validateForSsl(serverName, address);
      } catch (XmlSecurityException ex) {
        throw new ObnoRixException(ex);
      }
}

  /**
   * Does nothing when the adapter is null; otherwise asks it to release, wrapping failures in
   * ObnoRixException as the setters do.
   */
  public void dispose() throws ObnoRixException {
    try {
      if (validator == null) {
        return;
      }
      validator.doRelease();
    } catch (XmlSecurityException ex) {
      throw new ObnoRixException(ex);
    }    
  }

    @Override
  protected void finalize() throws Throwable {
    try {
      dispose();
    } finally {
      super.finalize();
    }   
  }
  
  
  
  @Override
  public void fireSupercoreIntercept(int opId, String id, Object obj) {
    if (eventListener != null) {
      CertificatevalidatorSupercoreInterceptEvent se = new CertificatevalidatorSupercoreInterceptEvent(this);
      se.opId = opId;
      se.id = id;
      se.obj = obj;
      try {
        eventListener.supercoreIntercept(se);
      } catch (Throwable iex) {
        XmlSecurityException ex = new XmlSecurityException(iex, -1, "An unhandled error occurred in the SupercoreIntercept event handler: " + iex.getMessage());
        CertificatevalidatorErrorEvent ee = new CertificatevalidatorErrorEvent(this);
        ee.errorCode = ex.getErrorCode();
        ee.description = ex.getMessage();
        // The error handler runs before setException, so the adapter receives the exception only
        // after that handler returns.
        eventListener.error(ee);
        validator.setException(ex);
      }
    }
  }

  @Override
  public void fireAfterCertificateProcessing(String cert, int validity, int validationDetails) {
    if (eventListener != null) {
      CertificatevalidatorAfterCertificateProcessingEvent se = new CertificatevalidatorAfterCertificateProcessingEvent(this);
      se.cert = cert;
      se.validity = validity;
      se.validationDetails = validationDetails;
      try {
        eventListener.afterCertificateProcessing(se);
      } catch (Throwable iex) {
        XmlSecurityException ex = new XmlSecurityException(iex, -1, "An unhandled error occurred in the AfterCertificateProcessing event handler: " + iex.getMessage());
        CertificatevalidatorErrorEvent ee = new CertificatevalidatorErrorEvent(this);
        ee.errorCode = ex.getErrorCode();
        ee.description = ex.getMessage();
        eventListener.error(ee);
        validator.setException(ex);
      }
    }
  }

  @Override
  public void fireAfterCertificateValidation(String cert, String caCert, int validity, int validationDetails) {
    if (eventListener != null) {
      CertificatevalidatorAfterCertificateValidationEvent se = new CertificatevalidatorAfterCertificateValidationEvent(this);
      se.cert = cert;
      se.CACert = caCert;
      se.validity = validity;
      se.validationDetails = validationDetails;
      try {
        eventListener.afterCertificateValidation(se);
      } catch (Throwable iex) {
        XmlSecurityException ex = new XmlSecurityException(iex, -1, "An unhandled error occurred in the AfterCertificateValidation event handler: " + iex.getMessage());
        CertificatevalidatorErrorEvent ee = new CertificatevalidatorErrorEvent(this);
        ee.errorCode = ex.getErrorCode();
        ee.description = ex.getMessage();
        eventListener.error(ee);
        validator.setException(ex);
      }
    }
  }

  @Override
  public void fireBeforeCACertificateDownload(String cert, String location) {
    if (eventListener != null) {
      CertificatevalidatorBeforeCACertificateDownloadEvent se = new CertificatevalidatorBeforeCACertificateDownloadEvent(this);
      se.cert = cert;
      se.location = location;
      try {
        eventListener.beforeCACertificateDownload(se);
      } catch (Throwable iex) {
        XmlSecurityException ex = new XmlSecurityException(iex, -1, "An unhandled error occurred in the BeforeCACertificateDownload event handler: " + iex.getMessage());
        CertificatevalidatorErrorEvent ee = new CertificatevalidatorErrorEvent(this);
        ee.errorCode = ex.getErrorCode();
        ee.description = ex.getMessage();
        eventListener.error(ee);
        validator.setException(ex);
      }
    }
  }

  @Override
  public void fireBeforeCertificateProcessing(String cert, int validity, int validationDetails) {
    if (eventListener != null) {
      CertificatevalidatorBeforeCertificateProcessingEvent se = new CertificatevalidatorBeforeCertificateProcessingEvent(this);
      se.cert = cert;
      se.validity = validity;
      se.validationDetails = validationDetails;
      try {
        eventListener.beforeCertificateProcessing(se);
      } catch (Throwable iex) {
        XmlSecurityException ex = new XmlSecurityException(iex, -1, "An unhandled error occurred in the BeforeCertificateProcessing event handler: " + iex.getMessage());
        CertificatevalidatorErrorEvent ee = new CertificatevalidatorErrorEvent(this);
        ee.errorCode = ex.getErrorCode();
        ee.description = ex.getMessage();
        eventListener.error(ee);
        validator.setException(ex);
      }
    }
  }

  @Override
  public void fireBeforeCertificateValidation(String cert, String caCert) {
    if (eventListener != null) {
      CertificatevalidatorBeforeCertificateValidationEvent se = new CertificatevalidatorBeforeCertificateValidationEvent(this);
      se.cert = cert;
      se.CACert = caCert;
      try {
        eventListener.beforeCertificateValidation(se);
      } catch (Throwable iex) {
        XmlSecurityException ex = new XmlSecurityException(iex, -1, "An unhandled error occurred in the BeforeCertificateValidation event handler: " + iex.getMessage());
        CertificatevalidatorErrorEvent ee = new CertificatevalidatorErrorEvent(this);
        ee.errorCode = ex.getErrorCode();
        ee.description = ex.getMessage();
        eventListener.error(ee);
        validator.setException(ex);
      }
    }
  }

  @Override
  public void fireBeforeCRLDownload(String cert, String caCert, String location) {
    if (eventListener != null) {
      CertificatevalidatorBeforeCRLDownloadEvent se = new CertificatevalidatorBeforeCRLDownloadEvent(this);
      se.cert = cert;
      se.CACert = caCert;
      se.location = location;
      try {
        eventListener.beforeCRLDownload(se);
      } catch (Throwable iex) {
        XmlSecurityException ex = new XmlSecurityException(iex, -1, "An unhandled error occurred in the BeforeCRLDownload event handler: " + iex.getMessage());
        CertificatevalidatorErrorEvent ee = new CertificatevalidatorErrorEvent(this);
        ee.errorCode = ex.getErrorCode();
        ee.description = ex.getMessage();
        eventListener.error(ee);
        validator.setException(ex);
      }
    }
  }

  @Override
  public void fireBeforeOCSPDownload(String cert, String caCert, String location) {
    if (eventListener != null) {
      CertificatevalidatorBeforeOCSPDownloadEvent se = new CertificatevalidatorBeforeOCSPDownloadEvent(this);
      se.cert = cert;
      se.CACert = caCert;
      se.location = location;
      try {
        eventListener.beforeOCSPDownload(se);
      } catch (Throwable iex) {
        XmlSecurityException ex = new XmlSecurityException(iex, -1, "An unhandled error occurred in the BeforeOCSPDownload event handler: " + iex.getMessage());
        CertificatevalidatorErrorEvent ee = new CertificatevalidatorErrorEvent(this);
        ee.errorCode = ex.getErrorCode();
        ee.description = ex.getMessage();
        eventListener.error(ee);
        validator.setException(ex);
      }
    }
  }

  @Override
  public void fireCACertificateDownloaded(String cert, String location) {
    if (eventListener != null) {
      CertificatevalidatorCACertificateDownloadedEvent se = new CertificatevalidatorCACertificateDownloadedEvent(this);
      se.cert = cert;
      se.location = location;
      try {
        eventListener.CACertificateDownloaded(se);
      } catch (Throwable iex) {
        XmlSecurityException ex = new XmlSecurityException(iex, -1, "An unhandled error occurred in the CACertificateDownloaded event handler: " + iex.getMessage());
        CertificatevalidatorErrorEvent ee = new CertificatevalidatorErrorEvent(this);
        ee.errorCode = ex.getErrorCode();
        ee.description = ex.getMessage();
        eventListener.error(ee);
        validator.setException(ex);
      }
    }
  }

  @Override
  public void fireCACertificateNeeded(String cert) {
    if (eventListener != null) {
      CertificatevalidatorCACertificateNeededEvent se = new CertificatevalidatorCACertificateNeededEvent(this);
      se.cert = cert;
      try {
        eventListener.CACertificateNeeded(se);
      } catch (Throwable iex) {
        XmlSecurityException ex = new XmlSecurityException(iex, -1, "An unhandled error occurred in the CACertificateNeeded event handler: " + iex.getMessage());
        CertificatevalidatorErrorEvent ee = new CertificatevalidatorErrorEvent(this);
        ee.errorCode = ex.getErrorCode();
        ee.description = ex.getMessage();
        eventListener.error(ee);
        validator.setException(ex);
      }
    }
  }

  @Override
  public void fireCRLDownloaded(String cert, String caCert, String location) {
    if (eventListener != null) {
      CertificatevalidatorCRLDownloadedEvent se = new CertificatevalidatorCRLDownloadedEvent(this);
      se.cert = cert;
      se.CACert = caCert;
      se.location = location;
      try {
        eventListener.CRLDownloaded(se);
      } catch (Throwable iex) {
        XmlSecurityException ex = new XmlSecurityException(iex, -1, "An unhandled error occurred in the CRLDownloaded event handler: " + iex.getMessage());
        CertificatevalidatorErrorEvent ee = new CertificatevalidatorErrorEvent(this);
        ee.errorCode = ex.getErrorCode();
        ee.description = ex.getMessage();
        eventListener.error(ee);
        validator.setException(ex);
      }
    }
  }

  @Override
  public void fireCRLNeeded(String cert, String caCert) {
    if (eventListener != null) {
      CertificatevalidatorCRLNeededEvent se = new CertificatevalidatorCRLNeededEvent(this);
      se.cert = cert;
      se.CACert = caCert;
      try {
        eventListener.CRLNeeded(se);
      } catch (Throwable iex) {
        XmlSecurityException ex = new XmlSecurityException(iex, -1, "An unhandled error occurred in the CRLNeeded event handler: " + iex.getMessage());
        CertificatevalidatorErrorEvent ee = new CertificatevalidatorErrorEvent(this);
        ee.errorCode = ex.getErrorCode();
        ee.description = ex.getMessage();
        eventListener.error(ee);
        validator.setException(ex);
      }
    }
  }

  @Override
  public void fireError(int errorCode, String description) {
    if (eventListener != null) {
      CertificatevalidatorErrorEvent se = new CertificatevalidatorErrorEvent(this);
      se.errorCode = errorCode;
      se.description = description;
      try {
        eventListener.error(se);
      } catch (Throwable iex) {
        XmlSecurityException ex = new XmlSecurityException(iex, -1, "An unhandled error occurred in the Error event handler: " + iex.getMessage());
        validator.setException(ex);
      }
    }
  }

  @Override
  public void fireNotification(String eventID, String eventParam) {
    if (eventListener != null) {
      CertificatevalidatorNotificationEvent se = new CertificatevalidatorNotificationEvent(this);
      se.eventID = eventID;
      se.eventParam = eventParam;
      try {
        eventListener.notification(se);
      } catch (Throwable iex) {
        XmlSecurityException ex = new XmlSecurityException(iex, -1, "An unhandled error occurred in the Notification event handler: " + iex.getMessage());
        CertificatevalidatorErrorEvent ee = new CertificatevalidatorErrorEvent(this);
        ee.errorCode = ex.getErrorCode();
        ee.description = ex.getMessage();
        eventListener.error(ee);
        validator.setException(ex);
      }
    }
  }

  public void fireOCSPDownloaded(String cert, String caCert, String location) {
    if (eventListener != null) {
      CertificatevalidatorOCSPDownloadedEvent se = new CertificatevalidatorOCSPDownloadedEvent(this);
      se.cert = cert;
      se.CACert = caCert;
      se.location = location;
      try {
        eventListener.OCSPDownloaded(se);
      } catch (Throwable iex) {
        XmlSecurityException ex = new XmlSecurityException(iex, -1, "An unhandled error occurred in the OCSPDownloaded event handler: " + iex.getMessage());
        CertificatevalidatorErrorEvent ee = new CertificatevalidatorErrorEvent(this);
        ee.errorCode = ex.getErrorCode();
        ee.description = ex.getMessage();
        eventListener.error(ee);
        validator.setException(ex);
      }
    }
  }

  public void fireTLSCertNeeded(String host, String caNames) {
    if (eventListener != null) {
      CertificatevalidatorTLSCertNeededEvent se = new CertificatevalidatorTLSCertNeededEvent(this);
      se.host = host;
      se.CANames = caNames;
      try {
        eventListener.TLSCertNeeded(se);
      } catch (Throwable iex) {
        XmlSecurityException ex = new XmlSecurityException(iex, -1, "An unhandled error occurred in the TLSCertNeeded event handler: " + iex.getMessage());
        CertificatevalidatorErrorEvent ee = new CertificatevalidatorErrorEvent(this);
        ee.errorCode = ex.getErrorCode();
        ee.description = ex.getMessage();
        eventListener.error(ee);
        validator.setException(ex);
      }
    }
  }

  /**
   * accept is an in-out flag in a one-element array: its first element seeds the event, and
   * whatever the handler leaves in se.accept is copied back, even after the handler threw. For
   * example, accept[0] false and a handler setting se.accept to true returns true to the caller.
   * With no listener the array is untouched.
   */
  public void fireTLSCertValidate(String serverHost, String serverIP, boolean[] accept) {
    if (eventListener != null) {
      CertificatevalidatorTLSCertValidateEvent se = new CertificatevalidatorTLSCertValidateEvent(this);
      se.serverHost = serverHost;
      se.serverIP = serverIP;
      se.accept = accept[0];
      try {
        eventListener.TLSCertValidate(se);
      } catch (Throwable iex) {
        XmlSecurityException ex = new XmlSecurityException(iex, -1, "An unhandled error occurred in the TLSCertValidate event handler: " + iex.getMessage());
        CertificatevalidatorErrorEvent ee = new CertificatevalidatorErrorEvent(this);
        ee.errorCode = ex.getErrorCode();
        ee.description = ex.getMessage();
        eventListener.error(ee);
        validator.setException(ex);
      }
      accept[0] = se.accept;
    }
  }

  /**
   * abort works like accept in fireTLSCertValidate: read from the first element, copied back after
   * the handler, and left alone when no listener is set. connectionId is placed on the event as
   * the same array object, so handler writes to it reach the caller.
   */
  public void fireTLSEstablished(String host, String version, String ciphersuite, byte[] connectionId, boolean[] abort) {
    if (eventListener != null) {
      CertificatevalidatorTLSEstablishedEvent se = new CertificatevalidatorTLSEstablishedEvent(this);
      se.host = host;
      se.version = version;
      se.ciphersuite = ciphersuite;
      se.connectionId = connectionId;
      se.abort = abort[0];
      try {
        eventListener.TLSEstablished(se);
      } catch (Throwable iex) {
        XmlSecurityException ex = new XmlSecurityException(iex, -1, "An unhandled error occurred in the TLSEstablished event handler: " + iex.getMessage());
        CertificatevalidatorErrorEvent ee = new CertificatevalidatorErrorEvent(this);
        ee.errorCode = ex.getErrorCode();
        ee.description = ex.getMessage();
        eventListener.error(ee);
        validator.setException(ex);
      }
      abort[0] = se.abort;
    }
  }

  /**
   * Same in-out handling of abort[0] as fireTLSEstablished, with only the host copied into the
   * event.
   */
  public void fireTLSHandshake(String host, boolean[] abort) {
    if (eventListener != null) {
      CertificatevalidatorTLSHandshakeEvent se = new CertificatevalidatorTLSHandshakeEvent(this);
      se.host = host;
      se.abort = abort[0];
      try {
        eventListener.TLSHandshake(se);
      } catch (Throwable iex) {
        XmlSecurityException ex = new XmlSecurityException(iex, -1, "An unhandled error occurred in the TLSHandshake event handler: " + iex.getMessage());
        CertificatevalidatorErrorEvent ee = new CertificatevalidatorErrorEvent(this);
        ee.errorCode = ex.getErrorCode();
        ee.description = ex.getMessage();
        eventListener.error(ee);
        validator.setException(ex);
      }
      abort[0] = se.abort;
    }
  }

  /**
   * Notification only: there is no flag for the handler to return, so nothing is copied back.
   */
  public void fireTLSShutdown(String host) {
    if (eventListener != null) {
      CertificatevalidatorTLSShutdownEvent se = new CertificatevalidatorTLSShutdownEvent(this);
      se.host = host;
      try {
        eventListener.TLSShutdown(se);
      } catch (Throwable iex) {
        XmlSecurityException ex = new XmlSecurityException(iex, -1, "An unhandled error occurred in the TLSShutdown event handler: " + iex.getMessage());
        CertificatevalidatorErrorEvent ee = new CertificatevalidatorErrorEvent(this);
        ee.errorCode = ex.getErrorCode();
        ee.description = ex.getMessage();
        eventListener.error(ee);
        validator.setException(ex);
      }
    }
  }

  // Only a single listener is kept; a new one replaces the previous.
  synchronized public void addCertificatevalidatorEventListener(
      CertificatevalidatorEventListener l) throws TooManyListenersException {
    eventListener = l;
  }

  synchronized public void removeCertificatevalidatorEventListener(CertificatevalidatorEventListener l)  {  
    eventListener = null;
  }   

    
}
