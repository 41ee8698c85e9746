/*
 * Wraps an AuthenticodeSigner engine behind bean-style properties and operation methods,
 * rethrowing the engine's XmlSecurityException as ObnoRixException. The constructor loads the
 * native library, creates the engine with this instance and a private lock object, and applies
 * property defaults while the engine's initializing flag is raised. Every operation method except
 * dispose runs a one-time license check, guarded by the started flag, before delegating to the
 * engine. The engine calls back through the fire* methods. These copy their arguments into event
 * objects, pass them to the single registered listener and copy any out-values back into the
 * caller's one-element arrays. Except in fireError, a listener exception is reported through the
 * listener's error handler and handed to the engine.
 */
package obnorix;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Handler;
import android.os.Looper;

import app.signing.AuthenticodeSigner;
import app.signing.XmlSecurityException;

/**
 * Exposes the signing engine as properties and operations. It turns engine exceptions into
 * ObnoRixException and forwards engine callbacks to a single registered listener.
 */
public class Authenticodesigner implements app.signing.ValidationEventListener, app.signing.InterceptEvents, java.io.Serializable { 

  /**
   * Returns text from AboutPropertyEditor, and setAbout ignores its argument, so reading the
   * property never depends on a value that was set.
   */
  public String getAbout() {
    return AboutPropertyEditor.getAboutText();
  }

  public void setAbout(String src) {
  }
  
  /**
   * Statement-type codes for setStatementType; the constructor stores acsIndividual (1), so a new
   * instance starts with that value.
   */
  public static final int acsUnknown = 0;

  public static final int acsIndividual = 1;

  public static final int acsCommercial = 2;
  
  private transient String scratchString = null;

  /**
   * The wrapped engine, created once in the constructor and used by every property accessor and
   * operation except About and RuntimeLicense.
   */
  private AuthenticodeSigner engine;

  /**
   * Monitor object handed to the engine's constructor; this class never synchronizes on it itself.
   */
  private Object lock=null;
  /**
   * The only event target. It is transient, so after deserialization it is null and every fire
   * method does nothing until a listener is added again.
   */
  private transient AuthenticodesignerEventListener eventListener=null;
  /**
   * Becomes true on the first operation call once checkLicense returns, and also inside
   * checkLicense when it shows the evaluation dialog; once true, later operations skip the check.
   */
  private boolean started=false;
  

  
  /**
   * Timestamp-type codes for setTimestampType; the constructor stores actTrusted (2).
   */
  public static final int actUnknown = 0;

  
  public static final int actLegacy = 1;

  
  public static final int actTrusted = 2;

  
  /**
   * Revocation-check modes, numbered 0 to 8, that setRevocationCheck passes to the engine; this
   * class does no range check on them, and crcAuto (1) is the constructor default.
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
  

  /**
   * The one-argument and no-argument constructors funnel into the two-argument form, passing null
   * for the missing context or runtime key.
   */
  public Authenticodesigner() {
    this(null,null);
  }

  public Authenticodesigner(Context context) {
    this(context,null);
  }

  public Authenticodesigner(String rtk) {
    this(null,rtk);
  }

  public Authenticodesigner(Context context, String rtk) {
    // The key is stored before the endpoint calls below, so setRtk receives the caller's value
    // even when it is null.
    runtimeLicense=rtk;
    this.context=context;
    NeoOuterLayerEndpoint.connectToSupercore();
    NeoOuterLayerEndpoint.setRtk(runtimeLicense);
    // Any exception from loading the native library is swallowed, so construction goes on to build
    // the engine either way.
    try {
      JNIExtractor.loadLib();
    } catch (Exception e) {}
    try {
      lock=new Object();
      // The engine receives this instance, which implements the callback interfaces the fire
      // methods serve, together with the lock object.
      engine = new AuthenticodeSigner(this, lock);
      // The flag stays raised while the defaults below are applied and is lowered after the try
      // block, also when one of these setters throws XmlSecurityException, which is swallowed
      // here.
      engine.initializing = true;
      // When the disabled flag is already set, it is reset to whether the current thread has a
      // Looper. On a Looper thread it stays true; on a plain thread it becomes false.
      if (AuthenticodeSigner.isDisabled()) AuthenticodeSigner.setDisabled((Looper.myLooper() != null));
      // The text properties start as empty strings, the hash algorithm as SHA256 and every boolean
      // option as false.
      engine.setSigningTime("");
      engine.setFIPSMode(false);
      engine.setHashAlgorithm("SHA256");
      engine.setIgnoreChainValidationErrors(false);
      engine.setInputFileName("");
      engine.setOfflineMode(false);
      engine.setOutputFileName("");
      engine.setSignatureUrl("");
      engine.setRemoveExisting(false);
      // The revocation check crcAuto, a signature index of -1 and the timestamp type actTrusted are
      // the values set here by default.
      engine.setRevocationCheck(crcAuto);
      engine.setDescription("");
      engine.setSignatureIndex(-1);
      engine.setProgramUrl("");
      engine.setStatementType(acsIndividual);
      engine.setTimestampUrl("");
      engine.setTimestampType(actTrusted);
    } catch (app.signing.XmlSecurityException e) {
      
    }
    this.engine.initializing = false;
  }

  /**
   * Builds a new CertificateList around the engine's list on each call. The settable certificate
   * lists pass false as the second argument, while the read-only TLS server chain passes true.
   */
  public CertificateList getBlockedCertificates() {
    
    return new CertificateList(engine.getBlockedCertificates(), false);
    
  }

  /**
   * A null argument is forwarded as null rather than rejected. Otherwise the list's backing object
   * is cast to the engine type, so a list not backed by a CertificateWrapperList throws
   * ClassCastException.
   */
  public void setBlockedCertificates(CertificateList value) {
    
    app.signing.CertificateWrapperList val;

    
    if (value != null)
    {
      val = (app.signing.CertificateWrapperList) value.getList();
    }
    else
    {
      val = null;
    }
    engine.setBlockedCertificates(val);

    
  }

  /**
   * Returns the engine's signing-time string, which the constructor sets to an empty string;
   * setClaimedSigningTime writes the same engine value.
   */
  public String getClaimedSigningTime() {
    
    return engine.getSigningTimeString();
    
  }

  /**
   * Every setter in this form wraps the engine's XmlSecurityException in ObnoRixException
   * and keeps the original as the cause.
   */
  public void setClaimedSigningTime(String value) throws obnorix.ObnoRixException {
    
    try {
      engine.setSigningTime(value);

    }
    catch (app.signing.XmlSecurityException e) {
      throw new obnorix.ObnoRixException(e);
    }
    
  }

  /**
   * Builds a new wrapper around the engine's signed-attribute collection on each call, passing
   * true as the second argument, as the unsigned-attribute getter below also does.
   */
  public StringNameValuePairList getCustomSignedAttributes() {
    
    return new StringNameValuePairList(engine.getSignedAttributes(), true);
    
  }

  public StringNameValuePairList getCustomUnsignedAttributes() {
    
    return new StringNameValuePairList(engine.getUnsignedAttributes(), true);
    
  }

  /**
   * Returns null when the engine holds no value, otherwise a new wrapper; getProxy,
   * getSigningCertificate, getSocketSettings and getTLSSettings follow the same null-or-wrap
   * pattern.
   */
  public ExternalCrypto getExternalCrypto() {
    
    app.signing.FileEntry val = engine.getAttributes();
    
    if (val == null)
        return null;
    
    return new ExternalCrypto(val);
    
  }

  

  /**
   * Boolean getters like this one read the engine value directly; the constructor sets each of
   * them to false.
   */
  public boolean isFIPSMode() {
    
    return engine.isFIPSMode();
    
  }

  public void setFIPSMode(boolean value) throws obnorix.ObnoRixException {
    
    try {
      engine.setFIPSMode(value);

    }
    catch (app.signing.XmlSecurityException e) {
      throw new obnorix.ObnoRixException(e);
    }
    
  }

  public String getHashAlgorithm() {
    
    return engine.getHashAlgorithm();
    
  }

  public void setHashAlgorithm(String value) throws obnorix.ObnoRixException {
    
    try {
      engine.setHashAlgorithm(value);

    }
    catch (app.signing.XmlSecurityException e) {
      throw new obnorix.ObnoRixException(e);
    }
    
  }

  public boolean isIgnoreChainValidationErrors() {
    
    return engine.isIgnoreChainValidationErrors();
    
  }

  public void setIgnoreChainValidationErrors(boolean value) throws obnorix.ObnoRixException {
    
    try {
      engine.setIgnoreChainValidationErrors(value);

    }
    catch (app.signing.XmlSecurityException e) {
      throw new obnorix.ObnoRixException(e);
    }
    
  }

  public byte[] getInputBytes() {
    
    return engine.getInputBytes();
    
  }

  /**
   * A non-null array is cloned before it is handed over, so later changes to the caller's array do
   * not reach the engine. getInputBytes returns whatever the engine gives back, with no copy made
   * here.
   */
  public void setInputBytes(byte[] value) throws obnorix.ObnoRixException {
    
    try {
      engine.setInputBytes(
        (value == null) ? null : value.clone()
        );

    }
    catch (app.signing.XmlSecurityException e) {
      throw new obnorix.ObnoRixException(e);
    }
    
  }

  /**
   * InputFile reads and writes the engine's input file name, which the constructor sets to an
   * empty string.
   */
  public String getInputFile() {
    
    return engine.getInputFileName();
    
  }

  public void setInputFile(String value) throws obnorix.ObnoRixException {
    
    try {
      engine.setInputFileName(value);

    }
    catch (app.signing.XmlSecurityException e) {
      throw new obnorix.ObnoRixException(e);
    }
    
  }

  public java.io.InputStream getInputStream() {
    
    return engine.getInputStream();
    
  }

  /**
   * The stream is passed through unchanged, and this class never closes it.
   */
  public void setInputStream(java.io.InputStream value) throws obnorix.ObnoRixException {
    
    try {
      engine.setInputStream(value);

    }
    catch (app.signing.XmlSecurityException e) {
      throw new obnorix.ObnoRixException(e);
    }
    
  }

  

  public CertificateList getKnownCertificates() {
    
    return new CertificateList(engine.getKnownCertificates(), false);
    
  }

  /**
   * Same null-forwarding and cast as setBlockedCertificates. The list setters declare no checked
   * exception and have no try block, so nothing here is wrapped in ObnoRixException.
   */
  public void setKnownCertificates(CertificateList value) {
    
    app.signing.CertificateWrapperList val;

    
    if (value != null)
    {
      val = (app.signing.CertificateWrapperList) value.getList();
    }
    else
    {
      val = null;
    }
    engine.setKnownCertificates(val);

    
  }

  /**
   * The false flag matches the other settable lists.
   */
  public CRLList getKnownCRLs() {
    
    return new CRLList(engine.getKnownCRLs(), false);
    
  }

  /**
   * Unlike the certificate lists, a CRL list exposes its engine object through getBacking, which
   * is cast to CrlList.
   */
  public void setKnownCRLs(CRLList value) {
    
    app.signing.CrlList val;

    
    if (value != null)
    {
      val = (app.signing.CrlList) value.getBacking();
    }
    else
    {
      val = null;
    }
    engine.setKnownCRLs(val);

    
  }

  public OCSPResponseList getKnownOCSPs() {
    
    return new OCSPResponseList(engine.getKnownOCSPs(), false);
    
  }

  /**
   * An OCSP list exposes its engine object through getList, which is cast to OcspResponseList;
   * null is forwarded as null.
   */
  public void setKnownOCSPs(OCSPResponseList value) {
    
    app.signing.OcspResponseList val;

    
    if (value != null)
    {
      val = (app.signing.OcspResponseList) value.getList();
    }
    else
    {
      val = null;
    }
    engine.setKnownOCSPs(val);

    
  }

  public boolean isOfflineMode() {
    
    return engine.isOfflineMode();
    
  }

  public void setOfflineMode(boolean value) throws obnorix.ObnoRixException {
    
    try {
      engine.setOfflineMode(value);

    }
    catch (app.signing.XmlSecurityException e) {
      throw new obnorix.ObnoRixException(e);
    }
    
  }

  /**
   * Output bytes have no setter, and the array is returned here without copying.
   */
  public byte[] getOutputBytes() {
    
    return engine.getOutputBytes();
    
  }

  

  public String getOutputFile() {
    
    return engine.getOutputFileName();
    
  }

  public void setOutputFile(String value) throws obnorix.ObnoRixException {
    
    try {
      engine.setOutputFileName(value);

    }
    catch (app.signing.XmlSecurityException e) {
      throw new obnorix.ObnoRixException(e);
    }
    
  }

  

  public java.io.OutputStream getOutputStream() {
    
    return engine.getOutputStream();
    
  }

  public void setOutputStream(java.io.OutputStream value) throws obnorix.ObnoRixException {
    
    try {
      engine.setOutputStream(value);

    }
    catch (app.signing.XmlSecurityException e) {
      throw new obnorix.ObnoRixException(e);
    }
    
  }

  

  /**
   * The Profile property reads and writes the engine's signature URL field, while SignatureURL
   * further down maps to the engine's program URL field.
   */
  public String getProfile() {
    
    return engine.getSignatureUrl();
    
  }

  public void setProfile(String value) throws obnorix.ObnoRixException {
    
    try {
      engine.setSignatureUrl(value);

    }
    catch (app.signing.XmlSecurityException e) {
      throw new obnorix.ObnoRixException(e);
    }
    
  }

  /**
   * Proxy settings have no setter; each call returns a new wrapper, or null when the engine holds
   * none.
   */
  public ProxySettings getProxy() {
    
    app.signing.AuthSettings val = engine.getProxy();
    
    if (val == null)
        return null;
    
    return new ProxySettings(val);
    
  }

   

  public boolean isRemoveExistingSignatures() {
    
    return engine.isRemoveExisting();
    
  }

  public void setRemoveExistingSignatures(boolean value) throws obnorix.ObnoRixException {
    
    try {
      engine.setRemoveExisting(value);

    }
    catch (app.signing.XmlSecurityException e) {
      throw new obnorix.ObnoRixException(e);
    }
    
  }

  /**
   * Returns one of the crc* codes as the engine stores it.
   */
  public int getRevocationCheck() {
    
    return engine.getRevocationCheck();
    
  }

  /**
   * The int is passed through unchecked; if the engine rejects it, its XmlSecurityException comes
   * back wrapped.
   */
  public void setRevocationCheck(int value) throws obnorix.ObnoRixException {
    
    try {
      engine.setRevocationCheck(value);

    }
    catch (app.signing.XmlSecurityException e) {
      throw new obnorix.ObnoRixException(e);
    }
    
  }

  public String getSignatureDescription() {
    
    return engine.getDescription();
    
  }

  public void setSignatureDescription(String value) throws obnorix.ObnoRixException {
    
    try {
      engine.setDescription(value);

    }
    catch (app.signing.XmlSecurityException e) {
      throw new obnorix.ObnoRixException(e);
    }
    
  }

  public int getSignatureIndex() {
    
    return engine.getSignatureIndex();
    
  }

  public void setSignatureIndex(int value) throws obnorix.ObnoRixException {
    
    try {
      engine.setSignatureIndex(value);

    }
    catch (app.signing.XmlSecurityException e) {
      throw new obnorix.ObnoRixException(e);
    }
    
  }

  /**
   * SignatureURL maps to the engine's program URL, which the constructor sets to an empty string.
   */
  public String getSignatureURL() {
    
    return engine.getProgramUrl();
    
  }

  public void setSignatureURL(String value) throws obnorix.ObnoRixException {
    
    try {
      engine.setProgramUrl(value);

    }
    catch (app.signing.XmlSecurityException e) {
      throw new obnorix.ObnoRixException(e);
    }
    
  }

  public Certificate getSigningCertificate() {
    
    app.signing.CertificateWrapper val = engine.getCertificate();
    
    if (val == null)
        return null;
    
    return new Certificate(val);
    
  }

  /**
   * A null certificate is forwarded as null; otherwise the object returned by getImpl is passed to
   * the engine.
   */
  public void setSigningCertificate(Certificate value) throws obnorix.ObnoRixException {
    
    try {
      engine.setCertificate(
        (value == null) ? null : value.getImpl()
        );

    }
    catch (app.signing.XmlSecurityException e) {
      throw new obnorix.ObnoRixException(e);
    }
    
  }

  /**
   * The signing chain is the engine's certificates collection, wrapped with the same false flag as
   * the other settable lists.
   */
  public CertificateList getSigningChain() {
    
    return new CertificateList(engine.getCertificates(), false);
    
  }

  public void setSigningChain(CertificateList value) {
    
    app.signing.CertificateWrapperList val;

    
    if (value != null)
    {
      val = (app.signing.CertificateWrapperList) value.getList();
    }
    else
    {
      val = null;
    }
    engine.setCertificates(val);

    
  }

  /**
   * Socket settings have no setter; the wrapper is new on each call and null when the engine holds
   * none.
   */
  public SocketSettings getSocketSettings() {
    
    app.signing.ConnectionOptions val = engine.getSocketSettings();
    
    if (val == null)
        return null;
    
    return new SocketSettings(val);
    
  }

  /**
   * Returns one of the acs* codes.
   */
  public int getStatementType() {
    
    return engine.getStatementType();
    
  }

  public void setStatementType(int value) throws obnorix.ObnoRixException {
    
    try {
      engine.setStatementType(value);

    }
    catch (app.signing.XmlSecurityException e) {
      throw new obnorix.ObnoRixException(e);
    }
    
  }

  public String getTimestampServer() {
    
    return engine.getTimestampUrl();
    
  }

  

  public void setTimestampServer(String value) throws obnorix.ObnoRixException {
    
    try {
      engine.setTimestampUrl(value);

    }
    catch (app.signing.XmlSecurityException e) {
      throw new obnorix.ObnoRixException(e);
    }
    
  }

  /**
   * Returns one of the act* codes.
   */
  public int getTimestampType() {
    
    return engine.getTimestampType();
    
  }

  public void setTimestampType(int value) throws obnorix.ObnoRixException {
    
    try {
      engine.setTimestampType(value);

    }
    catch (app.signing.XmlSecurityException e) {
      throw new obnorix.ObnoRixException(e);
    }
    
  }

  public CertificateList getTLSClientChain() {
    
    return new CertificateList(engine.getTLSClientChain(), false);
    
  }

  public void setTLSClientChain(CertificateList value) {
    
    app.signing.CertificateWrapperList val;

    
    if (value != null)
    {
      val = (app.signing.CertificateWrapperList) value.getList();
    }
    else
    {
      val = null;
    }
    engine.setTLSClientChain(val);

    
  }

  /**
   * The TLS server chain has no setter here and is the only certificate list wrapped with true.
   */
  public CertificateList getTLSServerChain() {
    
    return new CertificateList(engine.getTLSServerChain(), true);
    
  }

  

  /**
   * TLS settings follow the same null-or-wrap pattern as the socket and proxy settings.
   */
  public TLSSettings getTLSSettings() {
    
    app.signing.SslSettings val = engine.getTLSSettings();
    
    if (val == null)
        return null;
    
    return new TLSSettings(val);
    
  }

  public CertificateList getTrustedCertificates() {
    
    return new CertificateList(engine.getTrustedCertificates(), false);
    
  }

  public void setTrustedCertificates(CertificateList value) {
    
    app.signing.CertificateWrapperList val;

    
    if (value != null)
    {
      val = (app.signing.CertificateWrapperList) value.getList();
    }
    else
    {
      val = null;
    }
    engine.setTrustedCertificates(val);

    
  }

  public String getValidationLog() {
    
    return engine.getValidationLog();
    
  }

  /**
   * Runtime key, set by the constructor or setRuntimeLicense and read by checkLicense. Null or
   * empty means no key has been given.
   */
  private String runtimeLicense;
  
  /**
   * A non-empty stored key is returned as it is. Otherwise a machine key is looked up with any
   * exception ignored, and a non-null result is stored and pushed to the endpoint. A null result
   * comes back as the empty string, so callers never receive null.
   */
  public String getRuntimeLicense() {
    if (this.runtimeLicense != null && this.runtimeLicense.length()>0) return this.runtimeLicense;
    try {
      this.runtimeLicense = licensing.LicenseChecker.checkMachineKey(218,Authenticodesigner.class,new int[1]);
    } catch (Exception e) {
    }
    if (this.runtimeLicense != null) { NeoOuterLayerEndpoint.setRtk(this.runtimeLicense); }
    return this.runtimeLicense == null ? "" : this.runtimeLicense;
  }

  /**
   * Null or empty input leaves the stored key unchanged. The single string "-" is first stored and
   * pushed, because its length is 1, and then the key is cleared to null and the endpoint is reset
   * to empty.
   */
  public void setRuntimeLicense(String rtk) {
    if (rtk != null && rtk.length()>0) {
      this.runtimeLicense = rtk;
      NeoOuterLayerEndpoint.setRtk(rtk);
    }
    
    if ("-".equals(rtk)) {
      this.runtimeLicense = null;
      NeoOuterLayerEndpoint.setRtk("");
    }
  }
  /**
   * Android context used only to build the evaluation dialog. checkLicense sets it to null in its
   * finally block, so the dialog can appear at most once per instance.
   */
  private Context context;
  /**
   * A RuntimeException from the key check is logged. When a context exists and the message
   * contains neither "code: N" nor "code: O", the dialog is shown and the method returns normally
   * with started set. In every other failure case the exception is rethrown to the operation that
   * called it.
   */
  private void checkLicense() {
    try{
      licensing.LicenseChecker.checkRuntimeKey(218,Authenticodesigner.class,this.runtimeLicense);
    } catch (RuntimeException e) {
      android.util.Log.e("ObnoRix 2022",e.getMessage());
      if ((context != null) && (!e.getMessage().contains("code: N")) && (!e.getMessage().contains("code: O"))) {
        showEvaluationDialog("ObnoRix 2022 (Authenticodesigner component).\r\nThis application uses an evaluation version of the component. You may test it for a period of 30 days as specified in the Licensing Agreement.  Further use requires a license.  For more information, please visit www.vendor.example.");
        started=true;
        return;
      }
      throw e;
    }
    finally {
      context = null;
    }
  }
  
  /**
   * On a thread without a Looper, this method prepares one, posts the show call and blocks in
   * Looper.loop until OK posts a quit. On a thread that already has a Looper, it shows the dialog
   * and returns at once.
   */
  private void showEvaluationDialog(String msg){
    boolean looperCreatedHere =( android.os.Looper.myLooper()==null);
    if (looperCreatedHere) {
      android.os.Looper.prepare();
    }
    final AlertDialog.Builder builder = new AlertDialog.Builder(context);
    // The Handler binds to the current thread's Looper, which is why prepare must run before it is
    // created.
    final Handler handler = new Handler();
    final DialogInterface.OnClickListener mlistener = new DialogInterface.OnClickListener() {
      public void onClick(final DialogInterface dialog, final int id) {
         dialog.cancel();
         // Only a Looper created by this method is quit; a caller's existing Looper is left
         // running.
         if(looperCreatedHere) handler.post(new Runnable() {
          @Override
          public void run() {
            android.os.Looper.myLooper().quit();
          }
        });
      }
      };
// The dialog cannot be cancelled, so OK is the only way to dismiss it and, for a Looper created
// here, to end the loop below.
builder.setMessage(msg)
       .setCancelable(false)
       .setPositiveButton("OK", mlistener);
    
    
     if(looperCreatedHere) {
       handler.post(new Runnable() {
        @Override
        public void run() {
         builder.show();
        }
      });
       // Blocks this thread until the OK listener's posted runnable quits the Looper.
       android.os.Looper.loop();
       android.util.Log.d("SSL","Out of looper!");
     } else {
       builder.show();
     }
  }

  

  

  

  /**
   * As in each operation below, the first call runs checkLicense, marks the instance started and
   * pushes the stored key to the endpoint. A RuntimeException from checkLicense propagates
   * unwrapped and leaves started false, so the next call checks again, now without a context. The
   * string goes to the engine's parseLine, and its result is returned.
   */
  public java.lang.String config(String configurationString) throws obnorix.ObnoRixException {
    try {
      if (!started) {
          checkLicense();
          started=true;
          NeoOuterLayerEndpoint.setRtk(runtimeLicense);
      }
      return engine.parseLine(configurationString);
    }
    catch (app.signing.XmlSecurityException e) {
    	throw new obnorix.ObnoRixException(e);
    }

  }

  /**
   * Passes both arguments to the engine's lookup and returns its result.
   */
  public java.lang.String doAction(String actionID,  String actionParams) throws obnorix.ObnoRixException {
    try {
      if (!started) {
          checkLicense();
          started=true;
          NeoOuterLayerEndpoint.setRtk(runtimeLicense);
      }
      return engine.lookup(actionID, actionParams);
    }
    catch (app.signing.XmlSecurityException e) {
    	throw new obnorix.ObnoRixException(e);
    }

  }

  /**
   * Returns the engine's getSetting result for the given id.
   */
  public String extractAsyncData(String id) throws obnorix.ObnoRixException {
    try {
      if (!started) {
          checkLicense();
          started=true;
          NeoOuterLayerEndpoint.setRtk(runtimeLicense);
      }
      return engine.getSetting(id);
    }
    catch (app.signing.XmlSecurityException e) {
    	throw new obnorix.ObnoRixException(e);
    }

  }

  /**
   * The engine's sign takes no arguments, so it works from the input, output and certificate
   * properties already stored in the engine.
   */
  public void sign() throws obnorix.ObnoRixException {
    try {
      if (!started) {
          checkLicense();
          started=true;
          NeoOuterLayerEndpoint.setRtk(runtimeLicense);
      }
      engine.sign();
    }
    catch (app.signing.XmlSecurityException e) {
    	throw new obnorix.ObnoRixException(e);
    }

  }

  /**
   * Returns the engine's getLogText result.
   */
  public String signAsyncBegin() throws obnorix.ObnoRixException {
    try {
      if (!started) {
          checkLicense();
          started=true;
          NeoOuterLayerEndpoint.setRtk(runtimeLicense);
      }
      return engine.getLogText();
    }
    catch (app.signing.XmlSecurityException e) {
    	throw new obnorix.ObnoRixException(e);
    }

  }

  /**
   * Passes the value to the engine's setSetting.
   */
  public void signAsyncEnd(String value) throws obnorix.ObnoRixException {
    try {
      if (!started) {
          checkLicense();
          started=true;
          NeoOuterLayerEndpoint.setRtk(runtimeLicense);
      }
      engine.setSetting(value);
    }
    catch (app.signing.XmlSecurityException e) {
    	throw new obnorix.ObnoRixException(e);
    }

  }

  /**
   * Calls the engine's clearState with no arguments.
   */
  public void signExternal() throws obnorix.ObnoRixException {
    try {
      if (!started) {
          checkLicense();
          started=true;
          NeoOuterLayerEndpoint.setRtk(runtimeLicense);
      }
      engine.clearState();
    }
    catch (app.signing.XmlSecurityException e) {
    	throw new obnorix.ObnoRixException(e);
    }

  }

  /**
   * Calls the engine's verify with no arguments.
   */
  public void timestamp() throws obnorix.ObnoRixException {
    try {
      if (!started) {
          checkLicense();
          started=true;
          NeoOuterLayerEndpoint.setRtk(runtimeLicense);
      }
      engine.verify();
    }
    catch (app.signing.XmlSecurityException e) {
    	throw new obnorix.ObnoRixException(e);
    }

  }

  /**
   * Calls the engine's updateUnsignedAttributes with no arguments.
   */
  public void update() throws obnorix.ObnoRixException {
    try {
      if (!started) {
          checkLicense();
          started=true;
          NeoOuterLayerEndpoint.setRtk(runtimeLicense);
      }
      engine.updateUnsignedAttributes();
    }
    catch (app.signing.XmlSecurityException e) {
    	throw new obnorix.ObnoRixException(e);
    }

  }

  /**
   * Skips the license check. The engine field stays set, so each call, including the one from
   * finalize, calls doRelease again.
   */
  public void dispose() throws obnorix.ObnoRixException {
    try {
      if (engine != null)
      {
        engine.doRelease();
      }
    }
    catch (app.signing.XmlSecurityException e) {
    	throw new obnorix.ObnoRixException(e);
    }

  }

  /**
   * dispose runs when the object is finalized, and super.finalize still runs if dispose throws.
   */
  @Override
  protected void finalize() throws Throwable {
    try {
      dispose();
    } finally {
      super.finalize();
    }
  } 
  
  
  /**
   * Each fire method does nothing when no listener is registered. A Throwable from the handler is
   * wrapped in an XmlSecurityException with code -1, reported to the same listener's error handler
   * and stored on the engine with setException, instead of being rethrown to the engine's call.
   */
  @Override
  public void fireSupercoreIntercept(int opId,  java.lang.String id,  java.lang.Object obj) {
    if (eventListener != null) {
          AuthenticodesignerSupercoreInterceptEvent e = new AuthenticodesignerSupercoreInterceptEvent(this);
          e.opId = opId;
          e.id = id;
          e.obj = obj;
          try {
          	eventListener.supercoreIntercept(e);
          } catch (Throwable t) {
	          XmlSecurityException ex = new XmlSecurityException(
	              t, -1, 
	              "An unhandled error occurred in the SupercoreIntercept "
	                + "event handler: " 
	                + t.getMessage());
	          AuthenticodesignerErrorEvent err = new AuthenticodesignerErrorEvent(this);
	          err.errorCode = ex.getErrorCode();
	          err.description = ex.getMessage();
	          eventListener.error(err);
	          // Hand the handler's error over to the engine
	          engine.setException(ex);
          }
        }

  }
  

  /**
   * The action travels in and out through element 0 of the array. The listener's value is copied
   * back even after a handler throw, so a change made before the throw is kept. The certIssuer
   * argument fills the event's CACertRDN field.
   */
  @Override
  public void fireChainElementDownload(int kind,  java.lang.String certRDN,  java.lang.String certIssuer,  java.lang.String location,  int[] action) {
    if (eventListener != null) {
          AuthenticodesignerChainElementDownloadEvent e = new AuthenticodesignerChainElementDownloadEvent(this);
          e.kind = kind;
          e.certRDN = certRDN;
          e.CACertRDN = certIssuer;
          e.location = location;
          e.action = action[0];
          try {
          	eventListener.chainElementDownload(e);
          } catch (Throwable t) {
	          XmlSecurityException ex = new XmlSecurityException(
	              t, -1, 
	              "An unhandled error occurred in the ChainElementDownload "
	                + "event handler: " 
	                + t.getMessage());
	          AuthenticodesignerErrorEvent err = new AuthenticodesignerErrorEvent(this);
	          err.errorCode = ex.getErrorCode();
	          err.description = ex.getMessage();
	          eventListener.error(err);
	          // Hand the handler's error over to the engine
	          engine.setException(ex);
          }
        action[0] = e.action;
        }

  }
  

  /**
   * Input only: the event carries the kind and the two names, and nothing is copied back.
   */
  @Override
  public void fireChainElementNeeded(int kind,  java.lang.String certRDN,  java.lang.String certIssuer) {
    if (eventListener != null) {
          AuthenticodesignerChainElementNeededEvent e = new AuthenticodesignerChainElementNeededEvent(this);
          e.kind = kind;
          e.certRDN = certRDN;
          e.CACertRDN = certIssuer;
          try {
          	eventListener.chainElementNeeded(e);
          } catch (Throwable t) {
	          XmlSecurityException ex = new XmlSecurityException(
	              t, -1, 
	              "An unhandled error occurred in the ChainElementNeeded "
	                + "event handler: " 
	                + t.getMessage());
	          AuthenticodesignerErrorEvent err = new AuthenticodesignerErrorEvent(this);
	          err.errorCode = ex.getErrorCode();
	          err.description = ex.getMessage();
	          eventListener.error(err);
	          // Hand the handler's error over to the engine
	          engine.setException(ex);
          }
        }

  }
  

  /**
   * Same in/out handling of action[0] as fireChainElementDownload, with a string event kind in
   * place of the int.
   */
  @Override
  public void fireChainValidationProgress(java.lang.String eventKind,  java.lang.String certRDN,  java.lang.String certIssuer,  int[] action) {
    if (eventListener != null) {
          AuthenticodesignerChainValidationProgressEvent e = new AuthenticodesignerChainValidationProgressEvent(this);
          e.eventKind = eventKind;
          e.certRDN = certRDN;
          e.CACertRDN = certIssuer;
          e.action = action[0];
          try {
          	eventListener.chainValidationProgress(e);
          } catch (Throwable t) {
	          XmlSecurityException ex = new XmlSecurityException(
	              t, -1, 
	              "An unhandled error occurred in the ChainValidationProgress "
	                + "event handler: " 
	                + t.getMessage());
	          AuthenticodesignerErrorEvent err = new AuthenticodesignerErrorEvent(this);
	          err.errorCode = ex.getErrorCode();
	          err.description = ex.getMessage();
	          eventListener.error(err);
	          // Hand the handler's error over to the engine
	          engine.setException(ex);
          }
        action[0] = e.action;
        }

  }
  

  /**
   * Unlike the other fire methods, a throw from the error handler is not reported back to the
   * listener, which would call the same handler again; the exception goes only to the engine.
   */
  @Override
  public void fireError(int errorCode,  java.lang.String description) {
    if (eventListener != null) {
          AuthenticodesignerErrorEvent e = new AuthenticodesignerErrorEvent(this);
          e.errorCode = errorCode;
          e.description = description;
          try {
          	eventListener.error(e);
          } catch (Throwable t) {
	          XmlSecurityException ex = new XmlSecurityException(
	              t, -1, 
	              "An unhandled error occurred in the Error "
	                + "event handler: " 
	                + t.getMessage());
	          // Hand the handler's error over to the engine
	          engine.setException(ex);
          }
        }

  }
  

  /**
   * signature[0] is both the incoming signed data and the out-value the listener fills. It is
   * copied back after the handler returns or throws.
   */
  public void fireExternalSign(java.lang.String operationId,  java.lang.String hashAlgorithm,  java.lang.String pars,  java.lang.String data,  java.lang.String[] signature) {
    if (eventListener != null) {
          AuthenticodesignerExternalSignEvent e = new AuthenticodesignerExternalSignEvent(this);
          e.operationId = operationId;
          e.hashAlgorithm = hashAlgorithm;
          e.pars = pars;
          e.data = data;
          e.signedData = signature[0];
          try {
          	eventListener.externalSign(e);
          } catch (Throwable t) {
	          XmlSecurityException ex = new XmlSecurityException(
	              t, -1, 
	              "An unhandled error occurred in the ExternalSign "
	                + "event handler: " 
	                + t.getMessage());
	          AuthenticodesignerErrorEvent err = new AuthenticodesignerErrorEvent(this);
	          err.errorCode = ex.getErrorCode();
	          err.description = ex.getMessage();
	          eventListener.error(err);
	          // Hand the handler's error over to the engine
	          engine.setException(ex);
          }
        signature[0] = e.signedData;
        }

  }
  

  /**
   * Carries only an event id and its parameter; nothing is copied back.
   */
  @Override
  public void fireNotification(java.lang.String eventID, java.lang.String eventParam) {
    if (eventListener != null) {
          AuthenticodesignerNotificationEvent e = new AuthenticodesignerNotificationEvent(this);
          e.eventID = eventID;
          e.eventParam = eventParam;
          try {
          	eventListener.notification(e);
          } catch (Throwable t) {
	          XmlSecurityException ex = new XmlSecurityException(
	              t, -1, 
	              "An unhandled error occurred in the Notification "
	                + "event handler: " 
	                + t.getMessage());
	          AuthenticodesignerErrorEvent err = new AuthenticodesignerErrorEvent(this);
	          err.errorCode = ex.getErrorCode();
	          err.description = ex.getMessage();
	          eventListener.error(err);
	          // Hand the handler's error over to the engine
	          engine.setException(ex);
          }
        }

  }
  

  /**
   * The checksums and the signed flag are input only; cancel[0] is the one out-value, copied back
   * after the handler.
   */
  @Override
  public void fireStart(int specifiedChecksum,  int actualChecksum, boolean isSigned, boolean[] cancel) {
    if (eventListener != null) {
          AuthenticodesignerStartEvent e = new AuthenticodesignerStartEvent(this);
          e.specifiedChecksum = specifiedChecksum;
          e.actualChecksum = actualChecksum;
          e.isSigned = isSigned;
          e.cancel = cancel[0];
          try {
          	eventListener.start(e);
          } catch (Throwable t) {
	          XmlSecurityException ex = new XmlSecurityException(
	              t, -1, 
	              "An unhandled error occurred in the Start "
	                + "event handler: " 
	                + t.getMessage());
	          AuthenticodesignerErrorEvent err = new AuthenticodesignerErrorEvent(this);
	          err.errorCode = ex.getErrorCode();
	          err.description = ex.getMessage();
	          eventListener.error(err);
	          // Hand the handler's error over to the engine
	          engine.setException(ex);
          }
        cancel[0] = e.cancel;
        }

  }
  

  /**
   * Two out-values: response[0] and suppressDefault[0] are both placed in the event and copied
   * back, so a listener can supply the timestamp response itself. The tsaURL argument fills the
   * event's TSA field.
   */
  @Override
  public void fireTimestampRequest(java.lang.String tsaURL,  java.lang.String timestampRequest,  java.lang.String[] response, boolean[] suppressDefault) {
    if (eventListener != null) {
          AuthenticodesignerTimestampRequestEvent e = new AuthenticodesignerTimestampRequestEvent(this);
          e.TSA = tsaURL;
          e.timestampRequest = timestampRequest;
          e.timestampResponse = response[0];
          e.suppressDefault = suppressDefault[0];
          try {
          	eventListener.timestampRequest(e);
          } catch (Throwable t) {
	          XmlSecurityException ex = new XmlSecurityException(
	              t, -1, 
	              "An unhandled error occurred in the TimestampRequest "
	                + "event handler: " 
	                + t.getMessage());
	          AuthenticodesignerErrorEvent err = new AuthenticodesignerErrorEvent(this);
	          err.errorCode = ex.getErrorCode();
	          err.description = ex.getMessage();
	          eventListener.error(err);
	          // Hand the handler's error over to the engine
	          engine.setException(ex);
          }
        response[0] = e.timestampResponse;
          suppressDefault[0] = e.suppressDefault;
        }

  }
  

  /**
   * Input only; the caNames argument fills the event's CANames field.
   */
  @Override
  public void fireTLSCertNeeded(java.lang.String host,  java.lang.String caNames) {
    if (eventListener != null) {
          AuthenticodesignerTLSCertNeededEvent e = new AuthenticodesignerTLSCertNeededEvent(this);
          e.host = host;
          e.CANames = caNames;
          try {
          	eventListener.TLSCertNeeded(e);
          } catch (Throwable t) {
	          XmlSecurityException ex = new XmlSecurityException(
	              t, -1, 
	              "An unhandled error occurred in the TLSCertNeeded "
	                + "event handler: " 
	                + t.getMessage());
	          AuthenticodesignerErrorEvent err = new AuthenticodesignerErrorEvent(this);
	          err.errorCode = ex.getErrorCode();
	          err.description = ex.getMessage();
	          eventListener.error(err);
	          // Hand the handler's error over to the engine
	          engine.setException(ex);
          }
        }

  }
  

  /**
   * accept[0] is placed in the event and copied back after the handler, so the listener's decision
   * reaches the engine.
   */
  @Override
  public void fireTLSCertValidate(java.lang.String serverHost,  java.lang.String serverIP,  boolean[] accept) {
    if (eventListener != null) {
          AuthenticodesignerTLSCertValidateEvent e = new AuthenticodesignerTLSCertValidateEvent(this);
          e.serverHost = serverHost;
          e.serverIP = serverIP;
          e.accept = accept[0];
          try {
          	eventListener.TLSCertValidate(e);
          } catch (Throwable t) {
	          XmlSecurityException ex = new XmlSecurityException(
	              t, -1, 
	              "An unhandled error occurred in the TLSCertValidate "
	                + "event handler: " 
	                + t.getMessage());
	          AuthenticodesignerErrorEvent err = new AuthenticodesignerErrorEvent(this);
	          err.errorCode = ex.getErrorCode();
	          err.description = ex.getMessage();
	          eventListener.error(err);
	          // Hand the handler's error over to the engine
	          engine.setException(ex);
          }
        accept[0] = e.accept;
        }

  }
  

  /**
   * The connectionId array is placed in the event without copying; abort[0] is the out-value.
   */
  @Override
  public void fireTLSEstablished(java.lang.String host,  java.lang.String version,  java.lang.String ciphersuite,  byte[] connectionId,  boolean[] abort) {
    if (eventListener != null) {
          AuthenticodesignerTLSEstablishedEvent e = new AuthenticodesignerTLSEstablishedEvent(this);
          e.host = host;
          e.version = version;
          e.ciphersuite = ciphersuite;
          e.connectionId = connectionId;
          e.abort = abort[0];
          try {
          	eventListener.TLSEstablished(e);
          } catch (Throwable t) {
	          XmlSecurityException ex = new XmlSecurityException(
	              t, -1, 
	              "An unhandled error occurred in the TLSEstablished "
	                + "event handler: " 
	                + t.getMessage());
	          AuthenticodesignerErrorEvent err = new AuthenticodesignerErrorEvent(this);
	          err.errorCode = ex.getErrorCode();
	          err.description = ex.getMessage();
	          eventListener.error(err);
	          // Hand the handler's error over to the engine
	          engine.setException(ex);
          }
        abort[0] = e.abort;
        }

  }
  

  /**
   * abort[0] is placed in the event and copied back after the handler.
   */
  @Override
  public void fireTLSHandshake(java.lang.String host, boolean[] abort) {
    if (eventListener != null) {
          AuthenticodesignerTLSHandshakeEvent e = new AuthenticodesignerTLSHandshakeEvent(this);
          e.host = host;
          e.abort = abort[0];
          try {
          	eventListener.TLSHandshake(e);
          } catch (Throwable t) {
	          XmlSecurityException ex = new XmlSecurityException(
	              t, -1, 
	              "An unhandled error occurred in the TLSHandshake "
	                + "event handler: " 
	                + t.getMessage());
	          AuthenticodesignerErrorEvent err = new AuthenticodesignerErrorEvent(this);
	          err.errorCode = ex.getErrorCode();
	          err.description = ex.getMessage();
	          eventListener.error(err);
	          // Hand the handler's error over to the engine
	          engine.setException(ex);
          }
        abort[0] = e.abort;
        }

  }
  

  /**
   * Carries only the host; nothing is copied back.
   */
  @Override
  public void fireTLSShutdown(java.lang.String host) {
    if (eventListener != null) {
          AuthenticodesignerTLSShutdownEvent e = new AuthenticodesignerTLSShutdownEvent(this);
          e.host = host;
          try {
          	eventListener.TLSShutdown(e);
          } catch (Throwable t) {
	          XmlSecurityException ex = new XmlSecurityException(
	              t, -1, 
	              "An unhandled error occurred in the TLSShutdown "
	                + "event handler: " 
	                + t.getMessage());
	          AuthenticodesignerErrorEvent err = new AuthenticodesignerErrorEvent(this);
	          err.errorCode = ex.getErrorCode();
	          err.description = ex.getMessage();
	          eventListener.error(err);
	          // Hand the handler's error over to the engine
	          engine.setException(ex);
          }
        }

  }
  

  
  /**
   * Replaces any previously registered listener and never throws TooManyListenersException,
   * although the signature declares it. The fire methods read the field without synchronizing.
   */
  public synchronized void addAuthenticodesignerEventListener(AuthenticodesignerEventListener l) throws java.util.TooManyListenersException {
    this.eventListener = l;
  }
  /**
   * Clears the listener whatever argument is passed, so removing a listener that is not registered
   * also drops the current one.
   */
  public synchronized void removeAuthenticodesignerEventListener(AuthenticodesignerEventListener l) {
    this.eventListener = null;
  }

}
