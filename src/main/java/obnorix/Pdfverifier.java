/*
 * Wraps a PdfVerifier core as a component. Property getters and setters forward to the core, wrap
 * its results in this package's list and settings types, and turn XmlSecurityException into
 * ObnoRixException. Each operation method, such as verify, open or the attachment calls, first
 * runs a one-time runtime license check, which can show a modal evaluation dialog when a Context
 * was given, and then delegates to the core. The core calls back through the PdfSignatureListener
 * and InterceptEvents methods. These copy the arguments into event objects for one registered
 * listener and copy out-values back through one-element arrays, and handler failures go to the
 * listener's error event and to the core's setException.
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
import app.signing.OcspResponseList;
import app.signing.PdfEncryption;
import app.signing.PdfVerifier;
import app.signing.AuthSettings;
import app.signing.ConnectionOptions;
import app.signing.SslSettings;
import app.signing.XmlSecurityException;
import app.signing.PdfSignatureListener;
import app.signing.InterceptEvents;

import java.io.InputStream;
import java.io.OutputStream;
import java.io.Serializable;
import java.util.TooManyListenersException;

/**
 * The instance passes itself to the core as the callback target, which is why it implements both
 * callback interfaces. The event listener is transient, so a deserialized instance raises no
 * events until a listener is added again.
 */
public class Pdfverifier implements PdfSignatureListener, InterceptEvents, Serializable {

  // Values accepted by setRevocationCheck.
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
   * The text comes from AboutPropertyEditor; setAbout at the end of the class ignores its value,
   * so this property is read-only in effect.
   */
  public String getAbout() {
    return AboutPropertyEditor.getAboutText();
  }
  private transient String cachedLicense = null;
  /**
   * Almost every public member forwards to this object, and the fire methods store handler
   * failures on it through setException.
   */
  private PdfVerifier core = null;
  /**
   * With no Context, a failed license check throws instead of showing the evaluation dialog; with
   * no key, getRuntimeLicense can look one up later.
   */
  public Pdfverifier() {
    this(null, null);  
  }

  public Pdfverifier(Context ctx) {
    this(ctx, null);
  }

  /**
   * A key given here is used as is; getRuntimeLicense looks one up only while the stored key is
   * null or empty.
   */
  public Pdfverifier(String rtk) {
    this(null, rtk);
  }

  /**
   * Shared object handed to the core at construction; this class itself never synchronizes on it,
   * and its synchronized methods lock the instance.
   */
  private Object lock = null;

  /**
   * Key given by the caller or found by getRuntimeLicense; it is pushed to NeoOuterLayerEndpoint
   * whenever it is set, and again after the first license check that returns normally.
   */
  private String runtimeLicense;
  /**
   * Used only to build the evaluation dialog; checkLicense clears it in its finally block, so only
   * the first check can ever show a dialog.
   */
  private Context context;

  /**
   * Registers with NeoOuterLayerEndpoint and pushes the key before the native library loads and
   * the core is built. Any Exception from loading the library is swallowed, so construction
   * carries on.
   */
  public Pdfverifier(Context ctx, String rtk) {
    runtimeLicense=rtk;
    context = ctx;

    NeoOuterLayerEndpoint.connectToSupercore();
    NeoOuterLayerEndpoint.setRtk(runtimeLicense);

    try {
      JNIExtractor.loadLib();
    } catch(Exception e) {

    }

    try {
      lock = new Object();
      // The core receives this instance for callbacks and the shared lock object.
      core = new PdfVerifier(this, lock);
      // The flag stays true while the defaults below are applied. It is cleared after the try
      // block, so it is reset even when a default setter throws XmlSecurityException, which the
      // empty catch absorbs.
      core.constructing = true;
      // When the core's static disabled flag is set, it is replaced by whether the constructing
      // thread has a Looper. It becomes true on a thread with a Looper, such as the Android main
      // thread, and false on a plain worker thread.
      if (PdfVerifier.isDisabled()) {
        PdfVerifier.setDisabled(Looper.myLooper() != null );
      }
      // Defaults: signatures are validated automatically, FIPS mode and strict (offline) mode are
      // off, chain errors are not ignored, and the file names, password, profile and validation
      // moment start as empty strings.
      core.setValidateSignatures(true);
      core.setFIPSMode(false);
      core.setIgnoreChainValidationErrors(false);
      core.setInputFileName("");
      core.setStrictMode(false);
      core.setOutputFileName("");
      core.setPassword("");
      core.setProfile("");
      // The default revocation mode is crcAuto, set through the same call as
      // setRevocationCheck.
      core.setRevocationCheck(crcAuto);
      core.setValidationMoment("");

    } catch (app.signing.XmlSecurityException e) {
    }
    core.constructing = false;

  }

  public boolean isAllSignaturesValid() {
    return core.isLoaded();
  }

  /**
   * Each call builds a new wrapper. The second argument is true for the lists this class only
   * exposes and false for those it also lets callers replace: blocked, known and trusted
   * certificates, known CRLs and OCSP responses, and the TLS client chain.
   */
  public MailAttachmentList getAttachedFiles() {
    return new MailAttachmentList(core.getAttachments(), true);
  }

  public boolean isAutoValidateSignatures() {
    return core.isValidateSignatures();
  }

  /**
   * Like every checked setter here, an XmlSecurityException from the core is rethrown as
   * ObnoRixException wrapping the original.
   */
  public void setAutoValidateSignatures(boolean automaticallyValidate) throws ObnoRixException {
    try {
      core.setValidateSignatures(automaticallyValidate);

    } catch (app.signing.XmlSecurityException e) {
      throw new ObnoRixException(e);
    }
  }

  public CertificateList getBlockedCertificates() {
    return new CertificateList(core.getBlockedCertificates(), false);
  }

  public void setBlockedCertificates(CertificateList certificates) {
    // The wrapper's backing list goes to the core; a null argument is forwarded as null.
    core.setBlockedCertificates((app.signing.CertificateWrapperList)((certificates != null) ? certificates.getList() : null));
  }

  public CertificateList getCertificates() {
    return new CertificateList(core.getCertificateCache(), true);
  }

  public CRLList getCRLs() {
    return new CRLList(core.getCrlCache(), true);
  }

  /**
   * Returns null when the core has no certificate, otherwise a new wrapper on each call.
   * getDocumentInfo, getProxy, getSocketSettings and getTLSSettings follow the same
   * null-or-new-wrapper pattern.
   */
  public Certificate getDecryptionCertificate() {
    app.signing.CertificateWrapper x = core.getDecryptionCertificate();
    Certificate ret = null;
    if (x != null) {
      ret = new Certificate(x);
    }
    return ret;
  }

  public void setDecryptionCertificate(Certificate decryptionCertificate) throws ObnoRixException {
    try {
      // A null certificate is forwarded as null; otherwise the wrapper's getImpl value is passed.
      core.setDecryptionCertificate(((decryptionCertificate != null) ? decryptionCertificate.getImpl() : null));
    } catch (app.signing.XmlSecurityException e) {
      throw new ObnoRixException(e);
    }
  }

  public PDFDocumentInfo getDocumentInfo() {
    // The info object wraps the PdfEncryption value that the core's getSignatures returns.
    app.signing.PdfEncryption x = core.getSignatures();
    PDFDocumentInfo ret = null;
    if (x != null) {
      ret = new PDFDocumentInfo(x);
    }
    return ret;
  }

  public boolean isFIPSMode() {
    return core.isFIPSMode();
  }

  public void setFIPSMode(boolean enableFIPSMode) throws ObnoRixException {
    try {
      core.setFIPSMode(enableFIPSMode);
    } catch (app.signing.XmlSecurityException e) {
      throw new ObnoRixException(e);
    }
  }

  public boolean isIgnoreChainValidationErrors() {
    return core.isIgnoreChainValidationErrors();
  }

  public void setIgnoreChainValidationErrors(boolean ignoreChainValidationErrors) throws ObnoRixException {
    try {
      core.setIgnoreChainValidationErrors(ignoreChainValidationErrors);
    } catch (app.signing.XmlSecurityException e) {
      throw new ObnoRixException(e);
    }
  }

  public byte[] getInputBytes() {
    return core.getInputBytes();
  }

  public void setInputBytes(byte[] inputBytes) throws ObnoRixException {
    try {
      // The array is cloned, so changes the caller later makes to its own array do not reach the
      // core; null is forwarded as null.
      core.setInputBytes((inputBytes != null) ? inputBytes.clone() : null);
    } catch (app.signing.XmlSecurityException e) {
      throw new ObnoRixException(e);
    }
  }

  public String getInputFile() {
    return core.getInputFileName();
  }

  public void setInputFile(String inputFile) throws ObnoRixException {
    try {
      core.setInputFileName(inputFile);
    } catch (app.signing.XmlSecurityException e) {
      throw new ObnoRixException(e);
    }
  }

  public InputStream getInputStream() {
    return core.getInputStream();
  }

  public void setInputStream(InputStream inputStream) throws ObnoRixException {
    try {
      core.setInputStream(inputStream);
    } catch (app.signing.XmlSecurityException e) {
      throw new ObnoRixException(e);
    }
  }

  public CertificateList getKnownCertificates() {
    return new CertificateList(core.getKnownCertificates(), false);
  }

  public void setKnownCertificates(CertificateList certificates) {
    // Same forwarding as the blocked list: the backing list or null.
    core.setKnownCertificates((app.signing.CertificateWrapperList)((certificates != null) ? certificates.getList() : null));
  }

  public CRLList getKnownCRLs() {
    return new CRLList(core.getKnownCRLs(), false);
  }

  public void setKnownCRLs(CRLList crls) {
    // CRLList exposes its list through getBacking rather than getList.
    core.setKnownCRLs((app.signing.CrlList)((crls != null) ? crls.getBacking() : null));
  }

  public OCSPResponseList getKnownOCSPs() {
    return new OCSPResponseList(core.getKnownOCSPs(), false);
  }

  public void setKnownOCSPs(OCSPResponseList ocsps) {
    core.setKnownOCSPs((app.signing.OcspResponseList)((ocsps != null) ? ocsps.getList() : null));
  }

  public OCSPResponseList getOCSPs() {
    return new OCSPResponseList(core.getOcspCache(), true);
  }

  /**
   * Offline mode maps onto the core's strict mode for both reading and writing, and it starts
   * false.
   */
  public boolean isOfflineMode() {
    return core.isStrictMode();
  }

  public void setOfflineMode(boolean offlineMode) throws ObnoRixException {
    try {
      core.setStrictMode(offlineMode);
    } catch (app.signing.XmlSecurityException e) {
      throw new ObnoRixException(e);
    }
  }

  public byte[] getOutputBytes() {
    return core.getOutputBytes();
  }

  public String getOutputFile() {
    return core.getOutputFileName();
  }

  public void setOutputFile(String outputFile) throws ObnoRixException {
    try {
      core.setOutputFileName(outputFile);
    } catch (app.signing.XmlSecurityException e) {
      throw new ObnoRixException(e);
    }
  }

  public OutputStream getOutputStream() {
    return core.getOutputStream();
  }

  public void setOutputStream(OutputStream outputStream) throws ObnoRixException {
    try {
      core.setOutputStream(outputStream);
    } catch (app.signing.XmlSecurityException e) {
      throw new ObnoRixException(e);
    }
  }

  /**
   * Page, signature and timestamp lists are new read-only wrappers built on each call.
   */
  public PDFPageList getPages() {
    return new PDFPageList(core.getPageInfos(), true);
  }

  public String getPassword() {
    return core.getPassword();
  }

  public void setPassword(String password) throws ObnoRixException {
    try {
      core.setPassword(password);
    } catch (app.signing.XmlSecurityException e) {
      throw new ObnoRixException(e);
    }
  }

  public String getProfile() {
    return core.getProfile();
  }

  public void setProfile(String profile) throws ObnoRixException {
    try {
      core.setProfile(profile);
    } catch (app.signing.XmlSecurityException e) {
      throw new ObnoRixException(e);
    }
  }

  public ProxySettings getProxy() {
    app.signing.AuthSettings x = core.getProxy();
    ProxySettings ret = null;
    if (x != null) {
      ret = new ProxySettings(x);
    }
    return ret;
  }

  public int getRevocationCheck() {
    return core.getRevocationCheck();
  }

  /**
   * No range check happens here; the int reaches the core unchanged, and the constructor set it to
   * crcAuto.
   */
  public void setRevocationCheck(int revocationCheck) throws ObnoRixException {
    try {
      core.setRevocationCheck(revocationCheck);
    } catch (app.signing.XmlSecurityException e) {
      throw new ObnoRixException(e);
    }
  }

  public PDFSignatureList getSignatures() {
    return new PDFSignatureList(core.getSignatureResults(), true);
  }

  public SocketSettings getSocketSettings() {
    app.signing.ConnectionOptions x = core.getSocketSettings();
    SocketSettings ret = null;
    if (x != null) {
      ret = new SocketSettings(x);
    }
    return ret;
  }

  public TimestampInfoList getTimestamps() {
    return new TimestampInfoList(core.getTimestamps(), true);
  }

  /**
   * The client chain can be replaced, while the server chain below is only exposed.
   */
  public CertificateList getTLSClientChain() {
    return new CertificateList(core.getTLSClientChain(), false);
  }

  public void setTLSClientChain(CertificateList tLSClientChain) {
    core.setTLSClientChain((app.signing.CertificateWrapperList)((tLSClientChain != null) ? tLSClientChain.getList() : null));
  }

  public CertificateList getTLSServerChain() {
    return new CertificateList(core.getTLSServerChain(), true);
  }

  public TLSSettings getTLSSettings() {
    app.signing.SslSettings x = core.getTLSSettings();
    TLSSettings ret = null;
    if (x != null) {
      ret = new TLSSettings(x);
    }
    return ret;
  }

  public CertificateList getTrustedCertificates() {
    return new CertificateList(core.getTrustedCertificates(), false);
  }

  public void setTrustedCertificates(CertificateList trustedCertificates) {
    core.setTrustedCertificates((app.signing.CertificateWrapperList)((trustedCertificates != null) ? trustedCertificates.getList() : null));
  }

  /**
   * Reads the core's textual form of the validation moment, which starts as an empty string.
   */
  public String getValidationMoment() {
    return core.getValidationMomentText();
  }

  public void setValidationMoment(String validationMoment) throws ObnoRixException {
    try {
      core.setValidationMoment(validationMoment);
    } catch (app.signing.XmlSecurityException e) {
      throw new ObnoRixException(e);
    }
  }

  /**
   * Looks up a key only while none is stored, so a key set through the constructor or the setter
   * is returned unchanged.
   */
  public String getRuntimeLicense() {
    if (runtimeLicense == null || runtimeLicense.length() <= 0) {
      try {
        // Any Exception from the lookup is swallowed, and the assignment then does not happen, so
        // the field keeps its null or empty value.
        runtimeLicense = LicenseChecker.checkMachineKey(792, Pdfverifier.class, new int[1]);
      } catch (Exception ex) {
      }
      // A non-null result is pushed even when empty; an empty one makes the next call look it up
      // again.
      if (runtimeLicense != null) {
        NeoOuterLayerEndpoint.setRtk(runtimeLicense);
      }
    }
    // Callers get an empty string rather than null.
    if (runtimeLicense == null) {
      return "";
    }
    return runtimeLicense;
  }

  public void setRuntimeLicense(String runtimeLicense) {
    // Null and empty inputs change nothing here and keep any earlier key.
    if (runtimeLicense != null && runtimeLicense.length() > 0) {
      this.runtimeLicense = runtimeLicense;
      NeoOuterLayerEndpoint.setRtk(runtimeLicense);
    }
    // For "-", the first block has already stored and pushed it. This block then clears the field
    // and pushes an empty key, so "-" ends with no key set.
    if ("-".equals(runtimeLicense)) {
      this.runtimeLicense = null;
      NeoOuterLayerEndpoint.setRtk("");
    }
  }

  /**
   * Only RuntimeException is caught. The check uses the stored runtimeLicense, which is null if no
   * key was ever set or found.
   */
  private void checkLicense() {
    try {
      int productKey = 792;
      LicenseChecker.checkRuntimeKey(productKey, Pdfverifier.class, runtimeLicense);
    } catch (RuntimeException ex) {
      Log.e("ObnoRix 2022", ex.getMessage());
      // A dialog is possible only while a Context is still held, which is only during the first
      // check.
      if(context != null) {
        // A message containing either code string is not turned into a dialog and goes to the
        // rethrow below.
        if (!ex.getMessage().contains("code: N") && !ex.getMessage().contains("code: O")) {
        // After the dialog, the method returns normally, so the calling operation proceeds. On a
        // thread without a Looper, this call blocks until OK is pressed.
        showEvaluationDialog(
                "ObnoRix 2022 (Pdfverifier component).\r\n" +
                        "This application uses an evaluation version of the component. You may test it for a period of 30 days as specified in the Licensing Agreement.  Further use requires a license.  For more information, " +
                        "please visit www.vendor.example.");
        // The caller also sets the flag after a normal return; either way, no further check or
        // dialog happens for this instance.
        licenseChecked = true;
        return;
      } else {
        // The exception propagates as a RuntimeException, not ObnoRixException.
        // licenseChecked stays false, so the next operation checks again.
        throw ex;
      }
      } else {
        // Without a Context, every license failure reaches the caller of the operation as a
        // RuntimeException.
        throw ex;
      }

    } finally {
      // Runs on success, dialog and rethrow alike, so a check repeated after a rethrow can only
      // rethrow and never shows the dialog.
      context = null;
    }
  }

  /**
   * Shows a non-cancelable alert with one OK button. On a thread without a Looper, it runs a
   * temporary message loop so the dialog can be shown and this call waits for OK.
   */
  private void showEvaluationDialog(String message) {

    // True when the current thread has no Looper; one is then prepared so the Handler and the
    // dialog have a message queue on this thread.
    final boolean showDialog = (Looper.myLooper() == null);
    if(showDialog) {
      Looper.prepare();
    }

    AlertDialog.Builder builder = new AlertDialog.Builder(context);
    // Created after Looper.prepare, so it binds to this thread's Looper, the loop that the click
    // handler later quits.
    final Handler handler = new Handler();
    DialogInterface.OnClickListener onClickListener = new DialogInterface.OnClickListener() {
      @Override
      public void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();

        if(showDialog) {
        // ends the Looper.loop() started below for this dialog
        handler.postDelayed(new Runnable() {
          @Override
          public void run() {
            // Runs on the thread the Handler is bound to, so myLooper here is the loop started
            // below, and quitting it lets Looper.loop return.
            Looper.myLooper().quit();
          }
        }, 100);
        }
      }

    };
    // setCancelable(false) stops back presses and outside touches from dismissing it, so OK is the
    // only way to end the blocking loop.
    builder.setMessage(message)
            .setCancelable(false)
            .setPositiveButton("OK", onClickListener);

    if(showDialog) {
      // show is posted, not called, so it runs inside the loop that starts on the next line.
      handler.post(new Runnable() {
        @Override
        public void run() {
          builder.show();
        }
      });

      // Blocks until the OK handler quits the loop; the license check and then the calling
      // operation resume afterwards.
      Looper.loop();
      Log.d("SSL", "Out of looper!");
    } else {
      // The thread already has a Looper, so the dialog is shown and the method returns at once
      // without waiting for OK.
      builder.show();
    }
  }

  /**
   * Per instance: it becomes true after the first check that returns normally, and a check that
   * throws leaves it false so the next operation checks again.
   */
  private boolean licenseChecked = false;
  /**
   * Like every operation below, it runs the license check once per instance before the core call.
   * A license RuntimeException is not wrapped in ObnoRixException; only XmlSecurityException is.
   */
  public void close(boolean full) throws ObnoRixException {
    try {
      if (!licenseChecked) {
        this.checkLicense();
        licenseChecked = true;
        // The endpoint's key is set through a static call, so this re-push makes it match this
        // instance's key before the core call.
        NeoOuterLayerEndpoint.setRtk(runtimeLicense);
      }
      core.closeForView(full);
    } catch (app.signing.XmlSecurityException e) {
      throw new ObnoRixException(e);
    }
  }

  /**
   * Returns the core's reply to the configuration string.
   */
  public String config(String configurationString) throws ObnoRixException {
    try {
      if (!licenseChecked) {
        this.checkLicense();
        licenseChecked = true;
        NeoOuterLayerEndpoint.setRtk(runtimeLicense);
      }
      return core.parseLine(configurationString);
    } catch (app.signing.XmlSecurityException e) {
      throw new ObnoRixException(e);
    }
  }

  /**
   * Forwards the action ID and its parameters and returns the core's string result.
   */
  public String doAction(String actionID, String actionParams) throws ObnoRixException {
    try {
      if (!licenseChecked) {
        this.checkLicense();
        licenseChecked = true;
        NeoOuterLayerEndpoint.setRtk(runtimeLicense);
      }
      return core.lookup(actionID, actionParams);
    } catch (app.signing.XmlSecurityException e) {
      throw new ObnoRixException(e);
    }
  }

  /**
   * No range check happens on the index here; it reaches the core unchanged.
   */
  public byte[] getAttachedBytes(int index) throws ObnoRixException {
    try {
      if (!licenseChecked) {
        this.checkLicense();
        licenseChecked = true;
        NeoOuterLayerEndpoint.setRtk(runtimeLicense);
      }
      return core.getAttachmentBytes(index);
    } catch (app.signing.XmlSecurityException e) {
      throw new ObnoRixException(e);
    }
  }

  /**
   * The attachment is written to the named file by the core; the index is forwarded unchecked.
   */
  public void getAttachedFile(int index, String fileName) throws ObnoRixException {
    try {
      if (!licenseChecked) {
        this.checkLicense();
        licenseChecked = true;
        NeoOuterLayerEndpoint.setRtk(runtimeLicense);
      }
      core.extractAttachment(index, fileName);
    } catch (app.signing.XmlSecurityException e) {
      throw new ObnoRixException(e);
    }
  }

  /**
   * The core writes the attachment to the caller's stream, and this method does not close it.
   */
  public void getAttachedStream(int index, OutputStream stream) throws ObnoRixException {
    try {
      if (!licenseChecked) {
        this.checkLicense();
        licenseChecked = true;
        NeoOuterLayerEndpoint.setRtk(runtimeLicense);
      }
      core.extractAttachmentTo(index, stream);
    } catch (app.signing.XmlSecurityException e) {
      throw new ObnoRixException(e);
    }
  }

  /**
   * Forwards the signature index to the core's openSignature and returns nothing.
   */
  public void getSignedVersion(int index) throws ObnoRixException {
    try {
      if (!licenseChecked) {
        this.checkLicense();
        licenseChecked = true;
        NeoOuterLayerEndpoint.setRtk(runtimeLicense);
      }
      core.openSignature(index);
    } catch (app.signing.XmlSecurityException e) {
      throw new ObnoRixException(e);
    }
  }

  /**
   * Opening and closing take the same full flag, which is forwarded unchanged.
   */
  public void open(boolean full) throws ObnoRixException {
    try {
      if (!licenseChecked) {
        this.checkLicense();
        licenseChecked = true;
        NeoOuterLayerEndpoint.setRtk(runtimeLicense);
      }
      core.openForView(full);
    } catch (app.signing.XmlSecurityException e) {
      throw new ObnoRixException(e);
    }
  }

  /**
   * The certificate index is forwarded to the core's validateCertificate.
   */
  public void revalidate(int certificateIndex) throws ObnoRixException {
    try {
      if (!licenseChecked) {
        this.checkLicense();
        licenseChecked = true;
        NeoOuterLayerEndpoint.setRtk(runtimeLicense);
      }
      core.validateCertificate(certificateIndex);
    } catch (app.signing.XmlSecurityException e) {
      throw new ObnoRixException(e);
    }
  }

  /**
   * Both bounds are forwarded unchanged to the core's removeSignature.
   */
  public void unsign(int cutFrom, int cutTo) throws ObnoRixException {
    try {
      if (!licenseChecked) {
        this.checkLicense();
        licenseChecked = true;
        NeoOuterLayerEndpoint.setRtk(runtimeLicense);
      }
      core.removeSignature(cutFrom, cutTo);
    } catch (app.signing.XmlSecurityException e) {
      throw new ObnoRixException(e);
    }
  }

  /**
   * Signature results, timestamps and the certificate, CRL and OCSP caches are read through the
   * getters above; during the call, the core reports progress through the fire methods below.
   */
  public void verify() throws ObnoRixException {
    try {
      if (!licenseChecked) {
        this.checkLicense();
        licenseChecked = true;
        NeoOuterLayerEndpoint.setRtk(runtimeLicense);
      }
      core.verify();
    } catch (app.signing.XmlSecurityException e) {
      throw new ObnoRixException(e);
    }
  }

  /**
   * Runs no license check, and the null guard skips the release when no core was built.
   */
  public void dispose() throws ObnoRixException {
    try {
      if (core != null) {
        core.doRelease();
      }
    } catch (app.signing.XmlSecurityException e) {
      throw new ObnoRixException(e);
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

  /**
   * Holds at most one listener; every fire method does nothing, and leaves its out-arrays
   * untouched, while this is null.
   */
  private transient PdfverifierEventListener eventListener = null;

  @Override
  public void fireSupercoreIntercept(int opId, String id, Object obj) {
    if (eventListener != null) {
      PdfverifierSupercoreInterceptEvent e = new PdfverifierSupercoreInterceptEvent(this);
      e.opId = opId;
      e.id = id;
      e.obj = obj;
      try {
        eventListener.supercoreIntercept(e);
      } catch (Throwable _exc) {
        // Any Throwable from the handler, Errors included, is caught, wrapped with error code -1,
        // sent to the same listener's error handler and then stored on the core.
        app.signing.XmlSecurityException ex = new app.signing.XmlSecurityException(_exc, -1, "An unhandled error occurred in the SupercoreIntercept event handler: " + _exc.getMessage());
        PdfverifierErrorEvent err = new PdfverifierErrorEvent(this);
        err.errorCode = ex.getErrorCode();
        err.description = ex.getMessage();
        eventListener.error(err);
        core.setException(ex);
      }
    }
  }

  @Override
  public void fireChainElementDownload(int kind, String certRDN, String CACertRDN, String URL, int[] action) {
    if (eventListener != null) {
      PdfverifierChainElementDownloadEvent e = new PdfverifierChainElementDownloadEvent(this);
      e.kind = kind;
      e.certRDN = certRDN;
      e.CACertRDN = CACertRDN;
      e.location = URL;
      e.action = action[0];
      try {
        eventListener.chainElementDownload(e);
      } catch (Throwable _exc) {
        app.signing.XmlSecurityException ex = new app.signing.XmlSecurityException(_exc, -1, "An unhandled error occurred in the ChainElementDownload event handler: " + _exc.getMessage());
        PdfverifierErrorEvent err = new PdfverifierErrorEvent(this);
        err.errorCode = ex.getErrorCode();
        err.description = ex.getMessage();
        eventListener.error(err);
        core.setException(ex);
      }
      // Written back even after the handler threw, so a value the handler set before failing still
      // reaches the core.
      action[0] = e.action;
    }
  }

  @Override
  public void fireChainElementNeeded(int kind, String certRDN, String CACertRDN) {
    if (eventListener != null) {
      PdfverifierChainElementNeededEvent e = new PdfverifierChainElementNeededEvent(this);
      e.kind = kind;
      e.certRDN = certRDN;
      e.CACertRDN = CACertRDN;
      try {
        eventListener.chainElementNeeded(e);
      } catch (Throwable _exc) {
        app.signing.XmlSecurityException ex = new app.signing.XmlSecurityException(_exc, -1, "An unhandled error occurred in the ChainElementNeeded event handler: " + _exc.getMessage());
        PdfverifierErrorEvent err = new PdfverifierErrorEvent(this);
        err.errorCode = ex.getErrorCode();
        err.description = ex.getMessage();
        eventListener.error(err);
        core.setException(ex);
      }
    }
  }

  @Override
  public void fireChainValidated(int kind, String certRDN, int validationResult, int validationDetails) {
    if (eventListener != null) {
      PdfverifierChainValidatedEvent e = new PdfverifierChainValidatedEvent(this);
      e.index = kind;
      e.subjectRDN = certRDN;
      e.validationResult = validationResult;
      e.validationDetails = validationDetails;
      try {
        eventListener.chainValidated(e);
      } catch (Throwable _exc) {
        app.signing.XmlSecurityException ex = new app.signing.XmlSecurityException(_exc, -1, "An unhandled error occurred in the ChainValidated event handler: " + _exc.getMessage());
        PdfverifierErrorEvent err = new PdfverifierErrorEvent(this);
        err.errorCode = ex.getErrorCode();
        err.description = ex.getMessage();
        eventListener.error(err);
        core.setException(ex);
      }
    }
  }

  @Override
  public void fireChainValidationProgress(String eventID, String certRDN, String CACertRDN, int[] action) {
    if (eventListener != null) {
      PdfverifierChainValidationProgressEvent e = new PdfverifierChainValidationProgressEvent(this);
      e.eventKind = eventID;
      e.certRDN = certRDN;
      e.CACertRDN = CACertRDN;
      e.action = action[0];
      try {
        eventListener.chainValidationProgress(e);
      } catch (Throwable _exc) {
        app.signing.XmlSecurityException ex = new app.signing.XmlSecurityException(_exc, -1, "An unhandled error occurred in the ChainValidationProgress event handler: " + _exc.getMessage());
        PdfverifierErrorEvent err = new PdfverifierErrorEvent(this);
        err.errorCode = ex.getErrorCode();
        err.description = ex.getMessage();
        eventListener.error(err);
        core.setException(ex);
      }
      action[0] = e.action;
    }
  }

  @Override
  public void fireDocumentLoaded(boolean[] cancelDownload) {
    if (eventListener != null) {
      PdfverifierDocumentLoadedEvent e = new PdfverifierDocumentLoadedEvent(this);
      e.cancel = cancelDownload[0];
      try {
        eventListener.documentLoaded(e);
      } catch (Throwable _exc) {
        app.signing.XmlSecurityException ex = new app.signing.XmlSecurityException(_exc, -1, "An unhandled error occurred in the DocumentLoaded event handler: " + _exc.getMessage());
        PdfverifierErrorEvent err = new PdfverifierErrorEvent(this);
        err.errorCode = ex.getErrorCode();
        err.description = ex.getMessage();
        eventListener.error(err);
        core.setException(ex);
      }
      cancelDownload[0] = e.cancel;
    }
  }

  @Override
  public void fireEncrypted(boolean certUsed, String issuerRDN, byte[] serialNumber, byte[] subjectKeyID, boolean passwordUsed, boolean[] skip) {
    if (eventListener != null) {
      PdfverifierEncryptedEvent e = new PdfverifierEncryptedEvent(this);
      e.certUsed = certUsed;
      e.issuerRDN = issuerRDN;
      e.serialNumber = serialNumber;
      e.subjectKeyID = subjectKeyID;
      e.needCredential = passwordUsed;
      e.skipThis = skip[0];
      try {
        eventListener.encrypted(e);
      } catch (Throwable _exc) {
        app.signing.XmlSecurityException ex = new app.signing.XmlSecurityException(_exc, -1, "An unhandled error occurred in the Encrypted event handler: " + _exc.getMessage());
        PdfverifierErrorEvent err = new PdfverifierErrorEvent(this);
        err.errorCode = ex.getErrorCode();
        err.description = ex.getMessage();
        eventListener.error(err);
        core.setException(ex);
      }
      skip[0] = e.skipThis;
    }
  }

  @Override
  public void fireError(int errorCode, String description) {
    if (eventListener != null) {
      PdfverifierErrorEvent e = new PdfverifierErrorEvent(this);
      e.errorCode = errorCode;
      e.description = description;
      try {
        eventListener.error(e);
      } catch (Throwable _exc) {
        app.signing.XmlSecurityException ex = new app.signing.XmlSecurityException(_exc, -1, "An unhandled error occurred in the Error event handler: " + _exc.getMessage());
        core.setException(ex);
      }
    }
  }

  @Override
  public void fireNotification(String eventID, String eventParam) {
    if (eventListener != null) {
      PdfverifierNotificationEvent e = new PdfverifierNotificationEvent(this);
      e.eventID = eventID;
      e.eventParam = eventParam;
      try {
        eventListener.notification(e);
      } catch (Throwable _exc) {
        app.signing.XmlSecurityException ex = new app.signing.XmlSecurityException(_exc, -1, "An unhandled error occurred in the Notification event handler: " + _exc.getMessage());
        PdfverifierErrorEvent err = new PdfverifierErrorEvent(this);
        err.errorCode = ex.getErrorCode();
        err.description = ex.getMessage();
        eventListener.error(err);
        core.setException(ex);
      }
    }
  }

  @Override
  public void fireSignatureFound(int index, String issuerRDN, byte[] serialNumber, byte[] subjectKeyID, boolean certFound, boolean[] validateSignature, boolean[] validateChain) {
    if (eventListener != null) {
      PdfverifierSignatureFoundEvent e = new PdfverifierSignatureFoundEvent(this);
      e.index = index;
      e.issuerRDN = issuerRDN;
      e.serialNumber = serialNumber;
      e.subjectKeyID = subjectKeyID;
      e.certFound = certFound;
      e.validateSignature = validateSignature[0];
      e.validateChain = validateChain[0];
      try {
        eventListener.signatureFound(e);
      } catch (Throwable _exc) {
        app.signing.XmlSecurityException ex = new app.signing.XmlSecurityException(_exc, -1, "An unhandled error occurred in the SignatureFound event handler: " + _exc.getMessage());
        PdfverifierErrorEvent err = new PdfverifierErrorEvent(this);
        err.errorCode = ex.getErrorCode();
        err.description = ex.getMessage();
        eventListener.error(err);
        core.setException(ex);
      }
      validateSignature[0] = e.validateSignature;
      validateChain[0] = e.validateChain;
    }
  }

  @Override
  public void fireSignatureValidated(int index, String issuerRDN, byte[] serialNumber, byte[] subjectKeyID, int validationResult) {
    if (eventListener != null) {
      PdfverifierSignatureValidatedEvent e = new PdfverifierSignatureValidatedEvent(this);
      e.index = index;
      e.issuerRDN = issuerRDN;
      e.serialNumber = serialNumber;
      e.subjectKeyID = subjectKeyID;
      e.validationResult = validationResult;
      try {
        eventListener.signatureValidated(e);
      } catch (Throwable _exc) {
        app.signing.XmlSecurityException ex = new app.signing.XmlSecurityException(_exc, -1, "An unhandled error occurred in the SignatureValidated event handler: " + _exc.getMessage());
        PdfverifierErrorEvent err = new PdfverifierErrorEvent(this);
        err.errorCode = ex.getErrorCode();
        err.description = ex.getMessage();
        eventListener.error(err);
        core.setException(ex);
      }
    }
  }

  @Override
  public void fireTimestampFound(int index, String issuerRDN, byte[] serialNumber, byte[] subjectKeyID, boolean certFound, boolean[] validateTimestamp, boolean[] validateChain) {
    if (eventListener != null) {
      PdfverifierTimestampFoundEvent e = new PdfverifierTimestampFoundEvent(this);
      e.index = index;
      e.issuerRDN = issuerRDN;
      e.serialNumber = serialNumber;
      e.subjectKeyID = subjectKeyID;
      e.certFound = certFound;
      e.validateTimestamp = validateTimestamp[0];
      e.validateChain = validateChain[0];
      try {
        eventListener.timestampFound(e);
      } catch (Throwable _exc) {
        app.signing.XmlSecurityException ex = new app.signing.XmlSecurityException(_exc, -1, "An unhandled error occurred in the TimestampFound event handler: " + _exc.getMessage());
        PdfverifierErrorEvent err = new PdfverifierErrorEvent(this);
        err.errorCode = ex.getErrorCode();
        err.description = ex.getMessage();
        eventListener.error(err);
        core.setException(ex);
      }
      validateTimestamp[0] = e.validateTimestamp;
      validateChain[0] = e.validateChain;
    }
  }

  @Override
  public void fireTimestampValidated(int index, String issuerRDN, byte[] serialNumber, byte[] subjectKeyID, String hashAlgorithm, int validationResult, int chainValidationResult, int chainValidationDetails) {
    if (eventListener != null) {
      PdfverifierTimestampValidatedEvent e = new PdfverifierTimestampValidatedEvent(this);
      e.index = index;
      e.issuerRDN = issuerRDN;
      e.serialNumber = serialNumber;
      e.subjectKeyID = subjectKeyID;
      e.time = hashAlgorithm;
      e.validationResult = validationResult;
      e.chainValidationResult = chainValidationResult;
      e.chainValidationDetails = chainValidationDetails;
      try {
        eventListener.timestampValidated(e);
      } catch (Throwable _exc) {
        app.signing.XmlSecurityException ex = new app.signing.XmlSecurityException(_exc, -1, "An unhandled error occurred in the TimestampValidated event handler: " + _exc.getMessage());
        PdfverifierErrorEvent err = new PdfverifierErrorEvent(this);
        err.errorCode = ex.getErrorCode();
        err.description = ex.getMessage();
        eventListener.error(err);
        core.setException(ex);
      }
    }
  }

  @Override
  public void fireTLSCertNeeded(String serverHost, String CANames) {
    if (eventListener != null) {
      PdfverifierTLSCertNeededEvent e = new PdfverifierTLSCertNeededEvent(this);
      e.host = serverHost;
      e.CANames = CANames;
      try {
        eventListener.TLSCertNeeded(e);
      } catch (Throwable _exc) {
        app.signing.XmlSecurityException ex = new app.signing.XmlSecurityException(_exc, -1, "An unhandled error occurred in the TLSCertNeeded event handler: " + _exc.getMessage());
        PdfverifierErrorEvent err = new PdfverifierErrorEvent(this);
        err.errorCode = ex.getErrorCode();
        err.description = ex.getMessage();
        eventListener.error(err);
        core.setException(ex);
      }
    }
  }

  @Override
  public void fireTLSCertValidate(String serverHost, String serverIP, boolean[] accept) {
    if (eventListener != null) {
      PdfverifierTLSCertValidateEvent e = new PdfverifierTLSCertValidateEvent(this);
      e.serverHost = serverHost;
      e.serverIP = serverIP;
      e.accept = accept[0];
      try {
        eventListener.TLSCertValidate(e);
      } catch (Throwable _exc) {
        app.signing.XmlSecurityException ex = new app.signing.XmlSecurityException(_exc, -1, "An unhandled error occurred in the TLSCertValidate event handler: " + _exc.getMessage());
        PdfverifierErrorEvent err = new PdfverifierErrorEvent(this);
        err.errorCode = ex.getErrorCode();
        err.description = ex.getMessage();
        eventListener.error(err);
        core.setException(ex);
      }
      accept[0] = e.accept;
    }
  }

  @Override
  public void fireTLSEstablished(String serverHost, String version, String ciphersPecs, byte[] connectionSpecs, boolean[] abort) {
    if (eventListener != null) {
      PdfverifierTLSEstablishedEvent e = new PdfverifierTLSEstablishedEvent(this);
      e.host = serverHost;
      e.version = version;
      e.ciphersuite = ciphersPecs;
      e.connectionId = connectionSpecs;
      e.abort = abort[0];
      try {
        eventListener.TLSEstablished(e);
      } catch (Throwable _exc) {
        app.signing.XmlSecurityException ex = new app.signing.XmlSecurityException(_exc, -1, "An unhandled error occurred in the TLSEstablished event handler: " + _exc.getMessage());
        PdfverifierErrorEvent err = new PdfverifierErrorEvent(this);
        err.errorCode = ex.getErrorCode();
        err.description = ex.getMessage();
        eventListener.error(err);
        core.setException(ex);
      }
      abort[0] = e.abort;
    }
  }

  @Override
  public void fireTLSHandshake(String serverHost, boolean[] abort) {
    if (eventListener != null) {
      PdfverifierTLSHandshakeEvent e = new PdfverifierTLSHandshakeEvent(this);
      e.host = serverHost;
      e.abort = abort[0];
      try {
        eventListener.TLSHandshake(e);
      } catch (Throwable _exc) {
        app.signing.XmlSecurityException ex = new app.signing.XmlSecurityException(_exc, -1, "An unhandled error occurred in the TLSHandshake event handler: " + _exc.getMessage());
        PdfverifierErrorEvent err = new PdfverifierErrorEvent(this);
        err.errorCode = ex.getErrorCode();
        err.description = ex.getMessage();
        eventListener.error(err);
        core.setException(ex);
      }
      abort[0] = e.abort;
    }
  }

  @Override
  public void fireTLSShutdown(String serverHost) {
    if (eventListener != null) {
      PdfverifierTLSShutdownEvent e = new PdfverifierTLSShutdownEvent(this);
      e.host = serverHost;
      try {
        eventListener.TLSShutdown(e);
      } catch (Throwable _exc) {
        app.signing.XmlSecurityException ex = new app.signing.XmlSecurityException(_exc, -1, "An unhandled error occurred in the TLSShutdown event handler: " + _exc.getMessage());
        PdfverifierErrorEvent err = new PdfverifierErrorEvent(this);
        err.errorCode = ex.getErrorCode();
        err.description = ex.getMessage();
        eventListener.error(err);
        core.setException(ex);
      }
    }
  }

  /**
   * Keeps one listener, and a second call replaces the first; nothing here throws
   * TooManyListenersException.
   */
  public synchronized void addPdfverifierEventListener(PdfverifierEventListener listener)
      throws TooManyListenersException {
    eventListener = listener;
  }

  /**
   * Clears the listener whatever argument is passed.
   */
  public synchronized void removePdfverifierEventListener(PdfverifierEventListener listener) {
    eventListener = null;
  }

  public void setAbout(String value) {

  }
}
