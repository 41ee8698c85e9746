/*
 * Wraps a PdfSigner engine as an Android component for signing, validating and attaching files to
 * PDF documents. Property getters and setters forward to the engine. They turn engine objects into
 * this package's wrapper types, and they turn engine XmlSecurityException failures into
 * ObnoRixException. Each public operation runs a runtime-license check on its first call, which
 * may block to show an evaluation dialog, and then calls one engine method. The engine reports
 * progress through the fire* callbacks. Each callback copies its arguments into an event object,
 * passes it to the one registered listener, and writes any changed fields back through one-element
 * arrays.
 */
package obnorix;

import android.content.DialogInterface;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import app.signing.CrlList;
import app.signing.CertificateWrapper;
import app.signing.CertificateWrapperList;
import app.signing.FileEntry;
import app.signing.OcspResponseList;
import app.signing.PdfEncryption;
import app.signing.PdfSignatureSettings;
import app.signing.PdfSigner;
import app.signing.SignatureWidget;
import app.signing.AuthSettings;
import app.signing.ConnectionOptions;
import app.signing.SslSettings;
import app.signing.XmlSecurityException;
import app.signing.PdfEventListener;
import app.signing.InterceptEvents;

/**
 * The instance passes itself to the engine as both event sink and intercept target. It is
 * Serializable, but eventListener and pendingText are transient, so a deserialized copy has no
 * listener and its callbacks do nothing until a listener is added again.
 */
public class Pdfsigner implements PdfEventListener, InterceptEvents, java.io.Serializable {

	// Constants
    public static final int crcAllCRL = 2;
    /**
     * Revocation-check values accepted by setRevocationCheck and returned by getRevocationCheck.
     * The constructor applies crcAuto, so a new instance reports 1 until a caller sets another
     * value.
     */
    public static final int crcAllCRLAndOCSP = 4;
    public static final int crcAllOCSP = 3;
    public static final int crcAnyCRL = 5;
    public static final int crcAnyCRLOrOCSP = 7;
    public static final int crcAnyOCSP = 6;
    public static final int crcAnyOCSPOrCRL = 8;
    public static final int crcAuto = 1; //				(default)
    public static final int crcNone = 0;

    /**
     * Delegates to AboutPropertyEditor for the text. The matching setAbout ignores whatever it is
     * given.
     */
    public String getAbout() {
        return AboutPropertyEditor.getAboutText();
    }

    // Initalization
    public Pdfsigner() {
    	// A null context means a failed license check throws instead of showing a dialog. A null
    	// key makes getRuntimeLicense fall back to the machine key.
    	this(null, null);
    }

    /**
     * With a context but no key, a failed license check can show the evaluation dialog once
     * instead of throwing.
     */
    public Pdfsigner(android.content.Context context) {
    	this(context, null);
    }
    
    /**
     * Without a context, any failed license check throws its RuntimeException to the caller.
     */
    public Pdfsigner(String key) {
    	this(null, key);
    }
    
	/**
	 * Used only by showDialog to build the evaluation AlertDialog. checkLicense sets it to null in
	 * its finally block, so at most one check per instance can show the dialog, and later failing
	 * checks throw.
	 */
	private android.content.Context context;
	
	/**
	 * The order matters: the key is stored and pushed to NeoOuterLayerEndpoint before the engine
	 * exists. The engine defaults are applied with the initializing flag set, and the flag is
	 * cleared afterwards.
	 */
	public Pdfsigner(android.content.Context context, String key) {
		// May be null or empty here. getRuntimeLicense treats both as not set.
		runtimeLicense = key;
        this.context = context;
        // Connects to the endpoint first, then passes it the key, which may be null at this point.
        NeoOuterLayerEndpoint.connectToSupercore();
        NeoOuterLayerEndpoint.setRtk(runtimeLicense);
        
        try { 
        	// A failure to load the native library is swallowed, so construction goes on and any
        	// later problem surfaces from the engine instead.
        	JNIExtractor.loadLib();
        } catch (Exception ex) { }
        
        try {
            // The same lock object is handed to the engine, and this class keeps a reference to it
            // in the lock field.
            lock = new Object();
            engine = new PdfSigner(this, lock);
            // Flag the engine while the default values are applied
            engine.initializing = true;
            // When the engine reports itself disabled, the flag is recomputed from the calling
            // thread. It stays set only if that thread has a Looper, and it is cleared otherwise.
            if (PdfSigner.isDisabled()) {
                Looper looper = Looper.myLooper();
                PdfSigner.setDisabled(looper != null);
            }
            // The defaults: no auto-validation, signature index -1, FIPS off, chain errors not
            // ignored, online mode, and empty strings for the file names, password, profile,
            // timestamp URL and validation moment.
            engine.setAutoValidate(false);
            engine.setSignatureIndex(-1);
            engine.setFIPSMode(false);
            engine.setIgnoreChainValidationErrors(false);
            engine.setInputFileName("");
            engine.setOfflineMode(false);
            engine.setOutputFileName("");
            engine.setPassword("");
            engine.setProfile("");
            // crcAuto is the documented default revocation check.
            engine.setRevocationCheck(crcAuto);
            engine.setTspUrl("");
            engine.setValidationMoment("");
        } catch (XmlSecurityException ex) { }

        // This sits outside the try, so the flag is cleared even when one of the default setters
        // threw partway through.
        engine.initializing = false;
    }

    // Public Getters and Setters
    private PdfSigner engine;
    /**
     * Builds a new wrapper on each call. The true flag appears only on lists that have no setter
     * in this class; lists that have a setter pass false.
     */
    public MailAttachmentList getAttachedFiles() {
        return new MailAttachmentList(engine.getAttachments(), true);
    }

    /**
     * Reads the engine's auto-validate flag, which the constructor sets to false.
     */
    public boolean isAutoValidateSignatures() {
        return engine.isAutoValidate();
    }
    /**
     * The setters wrap engine errors in ObnoRixException and leave the engine setting as
     * the engine left it.
     */
    public void setAutoValidateSignatures(boolean value) throws ObnoRixException {
        // The engine keeps whatever state it had when it threw. This method only rewraps the
        // error.
        try {
            engine.setAutoValidate(value);
        } catch (XmlSecurityException ex) {
            throw new ObnoRixException(ex);
        }
    }

    /**
     * Wraps the engine's blocked list with the false flag, the same flag used for every list that
     * has a setter.
     */
    public CertificateList getBlockedCertificates() {
        return new CertificateList(engine.getBlockedCertificates(), false);
    }
    /**
     * The wrapper's inner list is cast to the engine's CertificateWrapperList. A null argument is
     * passed to the engine as null.
     */
    public void setBlockedCertificates(CertificateList value) {
        engine.setBlockedCertificates((value != null) ? (CertificateWrapperList) value.getList() : null);
    }

    /**
     * Wraps the engine's certificate cache. No setter exists, and the flag is true.
     */
    public CertificateList getCertificates() {
        return new CertificateList(engine.getCertificateCache(), true);
    }

    /**
     * Wraps the engine's CRL cache, read-only like the certificate cache.
     */
    public CRLList getCRLs() {
        return new CRLList(engine.getCrlCache(), true);
    }

    /**
     * Returns null when the engine has no decryption certificate. Otherwise it returns a new
     * Certificate around the engine object.
     */
    public Certificate getDecryptionCertificate() {
        CertificateWrapper val = engine.getDecryptionCertificate();
        return (val != null) ? new Certificate(val) : null;
    }
    /**
     * Passes the wrapped engine object from getImpl, or null to clear it.
     */
    public void setDecryptionCertificate(Certificate value) throws ObnoRixException {
        try {
            engine.setDecryptionCertificate((value != null) ? value.getImpl() : null);
        } catch (XmlSecurityException ex) {
            throw new ObnoRixException(ex);
        }
    }

    /**
     * Wraps the object returned by engine.getSignatures in a PDFDocumentInfo, and returns null
     * when the engine returns null.
     */
    public PDFDocumentInfo getDocumentInfo() {
        PdfEncryption val = engine.getSignatures();
        return (val != null) ? new PDFDocumentInfo(val) : null;
    }

    /**
     * The constructor starts this at -1.
     */
    public int getEmptyFieldIndex() {
        return engine.getSignatureIndex();
    }
    /**
     * The engine validates the index. Its XmlSecurityException comes back as ObnoRixException.
     */
    public void setEmptyFieldIndex(int value) throws ObnoRixException {
        try {
            engine.setSignatureIndex(value);
        } catch (XmlSecurityException ex) {
            throw new ObnoRixException(ex);
        }
    }

    /**
     * Wraps the engine's async parameters, or returns null when the engine has none.
     */
    public ExternalCrypto getExternalCrypto() {
        FileEntry val = engine.getAsyncParams();
        return (val != null) ? new ExternalCrypto(val) : null;
    }

    /**
     * Reads the FIPS flag, which is false after construction.
     */
    public boolean isFIPSMode() {
        return engine.isFIPSMode();
    }
    /**
     * Changing the FIPS flag goes through the engine, which may reject it with an exception.
     */
    public void setFIPSMode(boolean value) throws ObnoRixException {
        try {
            engine.setFIPSMode(value);
        } catch (XmlSecurityException ex) {
            throw new ObnoRixException(ex);
        }
    }

    /**
     * Reads whether chain validation errors are ignored, which is false by default.
     */
    public boolean isIgnoreChainValidationErrors() {
        return engine.isIgnoreChainValidationErrors();
    }
    /**
     * Forwards the flag. An engine rejection is rewrapped.
     */
    public void setIgnoreChainValidationErrors(boolean value) throws ObnoRixException {
        try {
            engine.setIgnoreChainValidationErrors(value);
        } catch (XmlSecurityException ex) {
            throw new ObnoRixException(ex);
        }
    }

    /**
     * Returns what the engine holds. Unlike the setter, no copy is made here.
     */
    public byte[] getInputBytes() {
        return engine.getInputBytes();
    }
    /**
     * Clones the array so that later changes to the caller's array cannot reach the engine. Null
     * passes through as null.
     */
    public void setInputBytes(byte[] value) throws ObnoRixException {
        try {
            engine.setInputBytes((value != null) ? value.clone() : null);
        } catch (XmlSecurityException ex) {
            throw new ObnoRixException(ex);
        }
    }

    /**
     * Holds an empty string after construction.
     */
    public String getInputFile() {
        return engine.getInputFileName();
    }
    /**
     * Forwards the path to the engine unchanged.
     */
    public void setInputFile(String value) throws ObnoRixException {
        try {
            engine.setInputFileName(value);
        } catch (XmlSecurityException ex) {
            throw new ObnoRixException(ex);
        }
    }

    /**
     * Returns the stream currently held by the engine.
     */
    public java.io.InputStream getInputStream() {
        return engine.getInputStream();
    }
    /**
     * The stream is handed to the engine unchanged, and null passes through.
     */
    public void setInputStream(java.io.InputStream value) throws ObnoRixException {
        try {
            engine.setInputStream((value != null) ? value : null);
        } catch (XmlSecurityException ex) {
            throw new ObnoRixException(ex);
        }
    }

    /**
     * Wraps the engine's known-certificate list with the false flag, since it has a setter.
     */
    public CertificateList getKnownCertificates() {
        return new CertificateList(engine.getKnownCertificates(), false);
    }
    /**
     * Casts the wrapper's inner list to CertificateWrapperList. Null clears it.
     */
    public void setKnownCertificates(CertificateList value) {
        engine.setKnownCertificates((value != null) ? (CertificateWrapperList) value.getList() : null);
    }

    /**
     * Wraps the engine's CRL list, which is the one the setter below replaces.
     */
    public CRLList getKnownCRLs() {
        return new CRLList(engine.getCrlList(), false);
    }
    public void setKnownCRLs(CRLList value) {
        // This setter reads the wrapper through getBacking and casts the result to the engine's
        // CrlList, whereas the certificate and OCSP setters use getList.
        engine.setCrlList((value != null) ? (CrlList) value.getBacking() : null);
    }

    /**
     * Wraps the engine's OCSP list with the false flag, matching its setter.
     */
    public OCSPResponseList getKnownOCSPs() {
        return new OCSPResponseList(engine.getOcspList(), false);
    }
    /**
     * Casts the wrapper's inner list to OcspResponseList. Null is forwarded as null.
     */
    public void setKnownOCSPs(OCSPResponseList value) {
        engine.setOcspList((value != null) ? (OcspResponseList) value.getList() : null);
    }

    /**
     * Wraps the engine's signature settings for the next signature, or returns null when the
     * engine returns none.
     */
    public PDFSignature getNewSignature() {
        PdfSignatureSettings val = engine.getSignatureParams();
        return (val != null) ? new PDFSignature(val) : null;
    }

    /**
     * Wraps the engine's OCSP cache, read-only like the other caches.
     */
    public OCSPResponseList getOCSPs() {
        return new OCSPResponseList(engine.getOcspCache(), true);
    }

    /**
     * Reads the offline flag, which is false after construction.
     */
    public boolean isOfflineMode() {
        return engine.isOfflineMode();
    }
    /**
     * Forwards the flag. An engine rejection comes back as ObnoRixException.
     */
    public void setOfflineMode(boolean value) throws ObnoRixException {
        try {
            engine.setOfflineMode(value);
        } catch (XmlSecurityException ex) {
            throw new ObnoRixException(ex);
        }
    }

    /**
     * There is no setter, so output bytes come only from the engine.
     */
    public byte[] getOutputBytes() {
        return engine.getOutputBytes();
    }

    /**
     * Created in the constructor and shared with the engine. No method in this class locks on it.
     */
    private Object lock;
    /**
     * Holds an empty string after construction.
     */
    public String getOutputFile() {
        return engine.getOutputFileName();
    }
    /**
     * Forwards the output path unchanged.
     */
    public void setOutputFile(String value) throws ObnoRixException {
        try {
            engine.setOutputFileName(value);
        } catch (XmlSecurityException ex) {
            throw new ObnoRixException(ex);
        }
    }

    /**
     * Returns the engine's current output stream.
     */
    public java.io.OutputStream getOutputStream() {
        return engine.getOutputStream();
    }
    /**
     * Passes the stream through, and null as null.
     */
    public void setOutputStream(java.io.OutputStream value) throws ObnoRixException {
        try {
            engine.setOutputStream((value != null) ? value : null);
        } catch (XmlSecurityException ex) {
            throw new ObnoRixException(ex);
        }
    }

    /**
     * Wraps the engine's page information. No setter exists, so the flag is true.
     */
    public PDFPageList getPages() {
        return new PDFPageList(engine.getPageInfos(), true);
    }

    /**
     * Returns the password the engine holds, an empty string after construction.
     */
    public String getPassword() {
        return engine.getPassword();
    }
    /**
     * Forwards the password to the engine unchanged.
     */
    public void setPassword(String value) throws ObnoRixException {
        try {
            engine.setPassword(value);
        } catch (XmlSecurityException ex) {
            throw new ObnoRixException(ex);
        }
    }

    /**
     * Holds an empty string after construction.
     */
    public String getProfile() {
        return engine.getProfile();
    }
    /**
     * Forwards the profile text. An engine rejection is rewrapped.
     */
    public void setProfile(String value) throws ObnoRixException {
        try {
            engine.setProfile(value);
        } catch (XmlSecurityException ex) {
            throw new ObnoRixException(ex);
        }
    }

    /**
     * Wraps the engine's proxy settings, or returns null when the engine has none.
     */
    public ProxySettings getProxy() {
        AuthSettings val = engine.getProxy();
        return (val != null) ? new ProxySettings(val) : null;
    }

    /**
     * Returns one of the crc* values unless another was set. The value is 1 (crcAuto) after
     * construction.
     */
    public int getRevocationCheck() {
        return engine.getRevocationCheck();
    }
    /**
     * Nothing here checks that the value is one of the crc* constants. The engine decides and may
     * throw.
     */
    public void setRevocationCheck(int value) throws ObnoRixException {
        try {
            engine.setRevocationCheck(value);
        } catch (XmlSecurityException ex) {
            throw new ObnoRixException(ex);
        }
    }

    /**
     * Wraps the engine's signature results as a read-only list.
     */
    public PDFSignatureList getSignatures() {
        return new PDFSignatureList(engine.getSignatureResults(), true);
    }

    /**
     * Returns null when no signing certificate is set.
     */
    public Certificate getSigningCertificate() {
        CertificateWrapper val = engine.getSigningCertificate();
        return (val != null) ? new Certificate(val) : null;
    }
    /**
     * Passes the wrapped engine object, or null to clear it.
     */
    public void setSigningCertificate(Certificate value) throws ObnoRixException {
        try {
            engine.setSigningCertificate((value != null) ? value.getImpl() : null);
        } catch (XmlSecurityException ex) {
            throw new ObnoRixException(ex);
        }
    }

    /**
     * Wraps the engine's chain with the false flag, since it has a setter.
     */
    public CertificateList getSigningChain() {
        return new CertificateList(engine.getCertificateChain(), false);
    }
    /**
     * Casts the wrapper's inner list to CertificateWrapperList. Null is forwarded.
     */
    public void setSigningChain(CertificateList value) {
        engine.setCertificateChain((value != null) ? (CertificateWrapperList) value.getList() : null);
    }

    /**
     * Wraps the engine's socket options, or returns null when the engine has none.
     */
    public SocketSettings getSocketSettings() {
        ConnectionOptions val = engine.getSocketSettings();
        return (val != null) ? new SocketSettings(val) : null;
    }

    /**
     * Wraps the engine's timestamp list as a read-only list.
     */
    public TimestampInfoList getTimestamps() {
        return new TimestampInfoList(engine.getTimestamps(), true);
    }

    /**
     * Reads the engine's TSP URL, which is empty after construction.
     */
    public String getTimestampServer() {
        return engine.getTspUrl();
    }
    /**
     * Forwards the URL unchanged. Engine errors are rewrapped.
     */
    public void setTimestampServer(String value) throws ObnoRixException {
        try {
            engine.setTspUrl(value);
        } catch (XmlSecurityException ex) {
            throw new ObnoRixException(ex);
        }
    }

    /**
     * Wraps the engine's TLS client chain with the false flag, since it has a setter.
     */
    public CertificateList getTLSClientChain() {
        return new CertificateList(engine.getTLSClientChain(), false);
    }
    /**
     * Casts the wrapper's inner list to CertificateWrapperList. Null clears it.
     */
    public void setTLSClientChain(CertificateList value) {
        engine.setTLSClientChain((value != null) ? (CertificateWrapperList) value.getList() : null);
    }

    /**
     * Wraps the server chain as a read-only list, since there is no setter.
     */
    public CertificateList getTLSServerChain() {
        return new CertificateList(engine.getTLSServerChain(), true);
    }

    /**
     * Wraps the engine's TLS settings, or returns null when the engine has none.
     */
    public TLSSettings getTLSSettings() {
        SslSettings val = engine.getTLSSettings();
        return (val != null) ? new TLSSettings(val) : null;
    }

    /**
     * Wraps the trusted list with the false flag, matching its setter.
     */
    public CertificateList getTrustedCertificates() {
        return new CertificateList(engine.getTrustedCertificates(), false);
    }
    /**
     * Casts the wrapper's inner list to CertificateWrapperList. Null is forwarded.
     */
    public void setTrustedCertificates(CertificateList value) {
        engine.setTrustedCertificates((value != null) ? (CertificateWrapperList) value.getList() : null);
    }

    /**
     * Reads the text form from the engine, which is empty after construction.
     */
    public String getValidationMoment() {
        return engine.getValidationMomentText();
    }
    /**
     * Forwards the text unchanged. An engine rejection comes back as ObnoRixException.
     */
    public void setValidationMoment(String value) throws ObnoRixException {
        try {
            engine.setValidationMoment(value);
        } catch (XmlSecurityException ex) {
            throw new ObnoRixException(ex);
        }
    }

    /**
     * Wraps the engine's widget layout, or returns null when the engine has none.
     */
    public PDFWidget getWidget() {
        SignatureWidget val = engine.getWidgetLayout();
        return (val != null) ? new PDFWidget(val) : null;
    }


    // Buffer for runtime license
    private String runtimeLicense;

    /**
     * A non-empty stored key is returned at once. Otherwise the key is obtained from
     * LicenseChecker.checkMachineKey, stored, and pushed to the endpoint. For example, after
     * setRuntimeLicense("") the stored key stays null, the machine key is fetched, and an empty
     * string is returned only if that fetch fails.
     */
    public String getRuntimeLicense() {
        String license;
        // An empty string counts as not set, the same as null.
        if (runtimeLicense != null && runtimeLicense.length() > 0)
        {
            return runtimeLicense;
        }
        // Fall back to the machine key when no license was set
        try
        {
            // One-element array that checkMachineKey receives as an out slot. Its content is not
            // read afterwards.
            int[] libresult = new int[1];
            license = licensing.LicenseChecker.checkMachineKey(0x317,
                Pdfsigner.class, libresult);
            // Caches the result, so later calls return it without another lookup.
            runtimeLicense = license;
        }
        catch (Exception ex)
        {
        }
        // Pushes the key to the endpoint only when one was obtained. After a failed lookup the
        // endpoint keeps its previous key.
        if (runtimeLicense != null)
        {
            NeoOuterLayerEndpoint.setRtk(runtimeLicense);
        }
        // Never returns null: an empty string means no key could be found.
        return (runtimeLicense != null) ? runtimeLicense : "";
    }

    /**
     * Null and empty values are ignored and leave the current key in place. The value "-" clears
     * the key: it first passes the non-empty branch and is stored, then the second branch sets the
     * field to null and the endpoint key to "".
     */
    public void setRuntimeLicense(String license) {

        if (license != null && license.length() > 0) {
            this.runtimeLicense = license;
            NeoOuterLayerEndpoint.setRtk(runtimeLicense);
        }
        // Runs after the first branch, so "-" ends with runtimeLicense null and the endpoint
        // holding an empty key.
        if ("-".equals(license)) {
            this.runtimeLicense = null;
            NeoOuterLayerEndpoint.setRtk("");
        }
    }

    /**
     * Set after the first checkLicense that returns normally. Operation methods skip the check
     * once it is true. If checkLicense throws, the flag stays false, so the next call checks
     * again, now without a context.
     */
    private boolean licenseChecked = false;


    /**
     * Checks whether the specified runtime license is valid for the current component.
     * If a valid license is not found an exception is thrown, unless a context is
     * available, in which case an evaluation notice is shown instead.
     */
    private void checkLicense(){
        try{
            // Throws a RuntimeException when the stored key is not accepted. A null key goes to
            // the checker as it is.
            licensing.LicenseChecker.checkRuntimeKey(0x317, Pdfsigner.class, runtimeLicense);
        } catch (RuntimeException e){
            // Every failure is logged before deciding whether to rethrow or show the dialog.
            Log.e("ObnoRix 2022", e.getMessage());
            // Without a context no dialog can be built, so the failure goes to the caller.
            if (context == null)
                throw e;
            
            // Messages containing these two codes are rethrown even when a context exists, so only
            // the other failures can continue in evaluation mode.
            if (e.getMessage().contains("code: N") || e.getMessage().contains("code: O"))
        	  throw e;

            String msg = "ObnoRix 2022 (Pdfsigner component).\r\n" +
                    "This application uses an evaluation version of the component. " +
                    "You may test it for a period of 30 days as specified in the Licensing Agreement. " +
                    " Further use requires a license. " +
                    " For more information, " +
                    "please visit www.vendor.example.";

            // May block the calling thread until OK is pressed, when that thread had no Looper.
            showDialog(msg);
            // Marks the check done, so this instance does not show the dialog again. The calling
            // method also sets the flag after this returns.
            licenseChecked = true;

        } finally {
            // Runs on every path, including a successful check and a rethrow, so the context is
            // used at most once.
            context = null;
        }
    }

    /**
     * On a thread without a Looper, this method prepares one and runs a nested loop until OK is
     * pressed, so the call blocks. On a thread that already has a Looper, it shows the dialog and
     * returns at once.
     */
    private void showDialog(String msg) {
        // Recorded before prepare so the listener knows whether it owns the looper it must quit.
        boolean newLooper = Looper.myLooper() == null;

        // Handler and AlertDialog need a Looper on the current thread. Without this step, the
        // Handler constructor below would fail.
        if (newLooper)
            Looper.prepare();


        // Uses the context stored at construction. checkLicense clears that field only after this
        // method returns.
        final android.app.AlertDialog.Builder dlgAlert = new android.app.AlertDialog.Builder(context);

        // Created after prepare, so the Handler binds to this thread's looper. The listener later
        // quits that same looper.
        final Handler handler = new Handler();
        final boolean finalNewLooper = newLooper;
        final DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                // Quits only a looper that this method created. Quitting a looper that existed
                // before would stop the thread's own message loop.
                if (finalNewLooper)
                    handler.getLooper().quit();
            }
        };

        // Not cancelable, so on the blocking path the only way out of the loop is the OK button.
        dlgAlert.setMessage(msg)
                .setCancelable(false)
                .setPositiveButton("OK", listener);

        if (newLooper) {
            // The show call is posted instead of run directly, so it runs once the loop below
            // starts processing messages.
            handler.post(new Runnable() {
                @Override
                public void run() {
                    dlgAlert.show();
                }
            });

            // Blocks here until the OK listener calls quit on this looper.
            Looper.loop();
            Log.d("SSL", "Out of looper!");

        } else {
            // The thread already runs its own loop, so the dialog is shown and control returns at
            // once.
            dlgAlert.show();
        }
    }

    // Public Methods
    public int addWidgetCustomData(String customData) throws ObnoRixException {
        // This license gate is repeated in every public operation below. checkLicense runs once
        // per instance, the flag is set, and the current key is pushed to the endpoint again
        // before the engine call.
        try {
            if (!licenseChecked) {
            	checkLicense();
                // Setting the flag here as well covers the path where checkLicense returned
                // without reaching its catch block.
                licenseChecked = true;
                // Pushes the key again after the check, so the endpoint holds the stored key even
                // if it was only set through the constructor.
                NeoOuterLayerEndpoint.setRtk(runtimeLicense);
            }
            // Returns the engine's int result unchanged.
            return engine.addCustomTextLine(customData);
        } catch (XmlSecurityException ex) {
            throw new ObnoRixException(ex);
        }
    }

    /**
     * Goes through the same one-time license gate, then passes the text, position and pageBreak to
     * engine.addCustomText.
     */
    public int addWidgetText(String customData, int left, int top, String pageBreak) throws ObnoRixException {
        try {
            if (!licenseChecked) {
            	checkLicense();
                licenseChecked = true;
                NeoOuterLayerEndpoint.setRtk(runtimeLicense);
            }
            return engine.addCustomText(customData, left, top, pageBreak);
        } catch (XmlSecurityException ex) {
            throw new ObnoRixException(ex);
        }
    }

    /**
     * Goes through the license gate, then hands both strings to engine.notSupported and returns
     * its int.
     */
    public int addWidgetTextEx(String customData, String pageBreak) throws ObnoRixException {
        try {
            if (!licenseChecked) {
            	checkLicense();
                licenseChecked = true;
                NeoOuterLayerEndpoint.setRtk(runtimeLicense);
            }
            return engine.notSupported(customData, pageBreak);
        } catch (XmlSecurityException ex) {
            throw new ObnoRixException(ex);
        }
    }

    /**
     * The attach methods differ only in the data source: a byte array here, a file path in
     * attachFile and a stream in attachStream. The other six arguments pass through unchanged.
     */
    public void attachBytes(byte[] data, String filename, String contentType, String description, String relationship, String relPath, String afTag) throws ObnoRixException {
        try {
            if (!licenseChecked) {
            	checkLicense();
                licenseChecked = true;
                NeoOuterLayerEndpoint.setRtk(runtimeLicense);
            }
            engine.attachBytes(data, filename, contentType, description, relationship, relPath, afTag);
        } catch (XmlSecurityException ex) {
            throw new ObnoRixException(ex);
        }
    }

    /**
     * The first argument is the source path. The second filename argument is forwarded separately.
     */
    public void attachFile(String fileName, String filename, String contentType, String description, String relationship, String relPath, String afTag) throws ObnoRixException {
        try {
            if (!licenseChecked) {
            	checkLicense();
                licenseChecked = true;
                NeoOuterLayerEndpoint.setRtk(runtimeLicense);
            }
            engine.attachFile(fileName, filename, contentType, description, relationship, relPath, afTag);
        } catch (XmlSecurityException ex) {
            throw new ObnoRixException(ex);
        }
    }

    /**
     * Passes the stream to the engine as it is given.
     */
    public void attachStream(java.io.InputStream stream, String filename, String contentType, String description, String relationship, String relPath, String afTag) throws ObnoRixException {
        try {
            if (!licenseChecked) {
            	checkLicense();
                licenseChecked = true;
                NeoOuterLayerEndpoint.setRtk(runtimeLicense);
            }
            engine.attachStream(stream, filename, contentType, description, relationship, relPath, afTag);
        } catch (XmlSecurityException ex) {
            throw new ObnoRixException(ex);
        }
    }

    /**
     * Ends the edit started by open. cleanUp is forwarded to engine.endEdit.
     */
    public void close(boolean cleanUp) throws ObnoRixException {
        try {
            if (!licenseChecked) {
            	checkLicense();
                licenseChecked = true;
                NeoOuterLayerEndpoint.setRtk(runtimeLicense);
            }
            engine.endEdit(cleanUp);
        } catch (XmlSecurityException ex) {
            throw new ObnoRixException(ex);
        }
    }

    /**
     * Passes the configuration string to engine.parseLine and returns its text result.
     */
    public String config(String configurationString) throws ObnoRixException {
        try {
            if (!licenseChecked) {
            	checkLicense();
                licenseChecked = true;
                NeoOuterLayerEndpoint.setRtk(runtimeLicense);
            }
            return engine.parseLine(configurationString);
        } catch (XmlSecurityException ex) {
            throw new ObnoRixException(ex);
        }
    }

    /**
     * Sends both strings to engine.lookup and returns its answer.
     */
    public String doAction(String actionID, String actionParams) throws ObnoRixException {
        try {
            if (!licenseChecked) {
            	checkLicense();
                licenseChecked = true;
                NeoOuterLayerEndpoint.setRtk(runtimeLicense);
            }
            return engine.lookup(actionID, actionParams);
        } catch (XmlSecurityException ex) {
            throw new ObnoRixException(ex);
        }
    }

    /**
     * Returns whatever engine.extractAsyncData produces for the given id.
     */
    public String extractAsyncData(String id) throws ObnoRixException {
        try {
            if (!licenseChecked) {
            	checkLicense();
                licenseChecked = true;
                NeoOuterLayerEndpoint.setRtk(runtimeLicense);
            }
            return engine.extractAsyncData(id);
        } catch (XmlSecurityException ex) {
            throw new ObnoRixException(ex);
        }
    }

    /**
     * Returns the attachment at the index as bytes. The engine checks the range.
     */
    public byte[] getAttachedBytes(int index) throws ObnoRixException {
        try {
            if (!licenseChecked) {
            	checkLicense();
                licenseChecked = true;
                NeoOuterLayerEndpoint.setRtk(runtimeLicense);
            }
            return engine.getAttachmentBytes(index);
        } catch (XmlSecurityException ex) {
            throw new ObnoRixException(ex);
        }
    }

    /**
     * Writes the attachment at the index to outputFile through the engine.
     */
    public void getAttachedFile(int index, String outputFile) throws ObnoRixException {
        try {
            if (!licenseChecked) {
            	checkLicense();
                licenseChecked = true;
                NeoOuterLayerEndpoint.setRtk(runtimeLicense);
            }
            engine.extractAttachment(index, outputFile);
        } catch (XmlSecurityException ex) {
            throw new ObnoRixException(ex);
        }
    }

    /**
     * Copies the attachment at the index into the caller's stream.
     */
    public void getAttachedStream(int index, java.io.OutputStream stream) throws ObnoRixException {
        try {
            if (!licenseChecked) {
            	checkLicense();
                licenseChecked = true;
                NeoOuterLayerEndpoint.setRtk(runtimeLicense);
            }
            engine.extractAttachmentTo(index, stream);
        } catch (XmlSecurityException ex) {
            throw new ObnoRixException(ex);
        }
    }

    /**
     * Starts an edit on the engine. close ends it.
     */
    public void open() throws ObnoRixException {
        try {
            if (!licenseChecked) {
            	checkLicense();
                licenseChecked = true;
                NeoOuterLayerEndpoint.setRtk(runtimeLicense);
            }
            engine.beginEdit();
        } catch (XmlSecurityException ex) {
            throw new ObnoRixException(ex);
        }
    }

    /**
     * Validates the signature at the given index again through the engine.
     */
    public void revalidate(int signatureIndex) throws ObnoRixException {
        try {
            if (!licenseChecked) {
            	checkLicense();
                licenseChecked = true;
                NeoOuterLayerEndpoint.setRtk(runtimeLicense);
            }
            engine.validateSignature(signatureIndex);
        } catch (XmlSecurityException ex) {
            throw new ObnoRixException(ex);
        }
    }

    /**
     * Signs through engine.signNow. Callbacks such as fireExternalSign and fireTimestampRequest
     * may run on this thread during the call.
     */
    public void sign() throws ObnoRixException {
        try {
            if (!licenseChecked) {
            	checkLicense();
                licenseChecked = true;
                NeoOuterLayerEndpoint.setRtk(runtimeLicense);
            }
            engine.signNow();
        } catch (XmlSecurityException ex) {
            throw new ObnoRixException(ex);
        }
    }

    /**
     * The first half of an asynchronous signature: returns the engine's state string, which
     * signAsyncEnd takes back.
     */
    public String signAsyncBegin() throws ObnoRixException {
        try {
            if (!licenseChecked) {
            	checkLicense();
                licenseChecked = true;
                NeoOuterLayerEndpoint.setRtk(runtimeLicense);
            }
            return engine.signToString();
        } catch (XmlSecurityException ex) {
            throw new ObnoRixException(ex);
        }
    }

    /**
     * Completes the signature begun by signAsyncBegin, using the state string it returned.
     */
    public void signAsyncEnd(String asyncState) throws ObnoRixException {
        try {
            if (!licenseChecked) {
            	checkLicense();
                licenseChecked = true;
                NeoOuterLayerEndpoint.setRtk(runtimeLicense);
            }
            engine.completeAsyncSign(asyncState);
        } catch (XmlSecurityException ex) {
            throw new ObnoRixException(ex);
        }
    }

    /**
     * Signs through engine.signDeferred after the same license gate.
     */
    public void signExternal() throws ObnoRixException {
        try {
            if (!licenseChecked) {
            	checkLicense();
                licenseChecked = true;
                NeoOuterLayerEndpoint.setRtk(runtimeLicense);
            }
            engine.signDeferred();
        } catch (XmlSecurityException ex) {
            throw new ObnoRixException(ex);
        }
    }

    /**
     * Updates the signature at the given index through the engine.
     */
    public void update(int signatureIndex) throws ObnoRixException {
        try {
            if (!licenseChecked) {
            	checkLicense();
                licenseChecked = true;
                NeoOuterLayerEndpoint.setRtk(runtimeLicense);
            }
            engine.updateSignature(signatureIndex);
        } catch (XmlSecurityException ex) {
            throw new ObnoRixException(ex);
        }
    }

    // Simple Methods
    public void dispose() throws ObnoRixException {
        // Performs no license check. If the engine is null, nothing is released and no error is
        // raised.
        try {
        	if (engine != null) {
        		engine.doRelease();
        	}
        } catch (XmlSecurityException ex) {
            throw new ObnoRixException(ex);
        }
    }

    /**
     * Calls dispose when the object is collected. super.finalize runs even if dispose throws.
     */
    @Override
    protected void finalize() throws Throwable {
        try {
        	dispose();
        } finally { 
        	super.finalize();
        }
    }

    // Event handlers
    @Override
    public void fireSupercoreIntercept(int opId, String id, Object obj)
    {
        // No listener means the callback is dropped. The engine gets no error, and nothing is
        // written back.
        if (eventListener != null)
        { 
           PdfsignerSupercoreInterceptEvent e = new PdfsignerSupercoreInterceptEvent(this);
           e.opId = opId;
           e.id = id;
           e.obj = obj;
           try
           {
              // A Throwable from the handler is turned into an XmlSecurityException with code -1.
              // It is reported to the listener's error handler and stored on the engine through
              // setException.
              eventListener.supercoreIntercept(e);
           }
           catch (Throwable t)
           {
              XmlSecurityException ce = new XmlSecurityException(t, -1, "An unhandled error occurred in the SupercoreIntercept event handler: " + t.getMessage());
              PdfsignerErrorEvent err = new PdfsignerErrorEvent(this);
              err.errorCode = ce.getErrorCode();
              err.description = ce.getMessage(); 
              eventListener.error(err);
              engine.setException(ce);
           }
        }
    }

    @Override
    public void fireChainElementDownload(int kind, String certRDN, String CACertRDN, String location, int[] action)
    {
        // The action slot is copied into the event and copied back after the handler, so a handler
        // changes the engine's choice by assigning e.action.
        if (eventListener != null)
        {
           PdfsignerChainElementDownloadEvent e = new PdfsignerChainElementDownloadEvent(this);
           e.kind = kind;
           e.certRDN = certRDN;
           e.CACertRDN = CACertRDN;
           e.location = location;
           e.action = action[0];
           try
           {
              eventListener.chainElementDownload(e);
           }
           catch (Throwable t)
           {
              XmlSecurityException ex = new XmlSecurityException(t, -1, "An unhandled error occurred in the ChainElementDownload event handler: " + t.getMessage());
              PdfsignerErrorEvent err = new PdfsignerErrorEvent(this);
              err.errorCode = ex.getErrorCode();
              err.description = ex.getMessage(); 
              eventListener.error(err);
              engine.setException(ex);
           }
           // Runs after the catch as well, so any value the handler assigned before throwing is
           // still passed back.
           action[0] = e.action;
        }
    }

    @Override
    public void fireChainElementNeeded(int kind, String certRDN, String CACertRDN)
    {
        // Passes only input fields. No value flows back to the engine from this callback.
        if (eventListener != null)
        {
           PdfsignerChainElementNeededEvent e = new PdfsignerChainElementNeededEvent(this);
           e.kind = kind;
           e.certRDN = certRDN;
           e.CACertRDN = CACertRDN;
           try
           {
              eventListener.chainElementNeeded(e);
           }
           catch (Throwable t)
           {
              XmlSecurityException ex = new XmlSecurityException(t, -1, "An unhandled error occurred in the ChainElementNeeded event handler: " + t.getMessage());
              PdfsignerErrorEvent err = new PdfsignerErrorEvent(this);
              err.errorCode = ex.getErrorCode();
              err.description = ex.getMessage(); 
              eventListener.error(err);
              engine.setException(ex);
           }
        }
    }

    @Override
    public void fireChainValidated(int index, String subjectRDN, int validationResult, int validationDetails)
    {
        // Report-only callback: the result and details are inputs, and nothing is written back.
        if (eventListener != null)
        {
           PdfsignerChainValidatedEvent e = new PdfsignerChainValidatedEvent(this);
           e.index = index;
           e.subjectRDN = subjectRDN;
           e.validationResult = validationResult;
           e.validationDetails = validationDetails;
           try
           {
              eventListener.chainValidated(e);
           }
           catch (Throwable t)
           {
              XmlSecurityException ex = new XmlSecurityException(t, -1, "An unhandled error occurred in the ChainValidated event handler: " + t.getMessage());
              PdfsignerErrorEvent err = new PdfsignerErrorEvent(this);
              err.errorCode = ex.getErrorCode();
              err.description = ex.getMessage(); 
              eventListener.error(err);
              engine.setException(ex);
           }
        }
    }

    @Override
    public void fireChainValidationProgress(String eventKind, String certRDN, String CACertRDN, int[] action)
    {
        // Same in/out pattern as the chain download callback: action[0] goes in and e.action comes
        // back out.
        if (eventListener != null)
        {
           PdfsignerChainValidationProgressEvent e = new PdfsignerChainValidationProgressEvent(this);
           e.eventKind = eventKind;
           e.certRDN = certRDN;
           e.CACertRDN = CACertRDN;
           e.action = action[0];
           try
           {
              eventListener.chainValidationProgress(e);
           }
           catch (Throwable t)
           {
              XmlSecurityException ex = new XmlSecurityException(t, -1, "An unhandled error occurred in the ChainValidationProgress event handler: " + t.getMessage());
              PdfsignerErrorEvent err = new PdfsignerErrorEvent(this);
              err.errorCode = ex.getErrorCode();
              err.description = ex.getMessage(); 
              eventListener.error(err);
              engine.setException(ex);
           }
           action[0] = e.action;
        }
    }

    @Override
    public void fireDocumentLoaded(boolean[] cancel)
    {
        // A handler can set e.cancel. The value is copied back into cancel[0] after the handler,
        // even after a failure.
        if (eventListener != null)
        {
           PdfsignerDocumentLoadedEvent e = new PdfsignerDocumentLoadedEvent(this);
           e.cancel = cancel[0];
           try
           {
              eventListener.documentLoaded(e);
           }
           catch (Throwable t)
           {
              XmlSecurityException ex = new XmlSecurityException(t, -1, "An unhandled error occurred in the DocumentLoaded event handler: " + t.getMessage());
              PdfsignerErrorEvent err = new PdfsignerErrorEvent(this);
              err.errorCode = ex.getErrorCode();
              err.description = ex.getMessage(); 
              eventListener.error(err);
              engine.setException(ex);
           }
           cancel[0] = e.cancel;
        }
    }

    @Override
    public void fireEncrypted(boolean certUsed, String issuerRDN, byte[] serialNumber, byte[] subjectKeyID, boolean needCredential, boolean[] skipThis)
    {
        // Only skipThis is writable. The certificate identifiers are passed as they are, and the
        // byte arrays are not copied.
        if (eventListener != null)
        {
           PdfsignerEncryptedEvent e = new PdfsignerEncryptedEvent(this);
           e.certUsed = certUsed;
           e.issuerRDN = issuerRDN;
           e.serialNumber = serialNumber;
           e.subjectKeyID = subjectKeyID;
           e.needCredential = needCredential;
           e.skipThis = skipThis[0];
           try
           {
              eventListener.encrypted(e);
           }
           catch (Throwable t)
           {
              XmlSecurityException ex = new XmlSecurityException(t, -1, "An unhandled error occurred in the Encrypted event handler: " + t.getMessage());
              PdfsignerErrorEvent err = new PdfsignerErrorEvent(this);
              err.errorCode = ex.getErrorCode();
              err.description = ex.getMessage(); 
              eventListener.error(err);
              engine.setException(ex);
           }
           skipThis[0] = e.skipThis;
        }
    }

    @Override
    public void fireError(int errorCode, String description)
    {
        // Unlike the other callbacks, a failure here is not sent back to the error handler,
        // because that handler is the one that failed. It is only stored on the engine.
        if (eventListener != null)
        {
           PdfsignerErrorEvent e = new PdfsignerErrorEvent(this);
           e.errorCode = errorCode;
           e.description = description;
           try
           {
              eventListener.error(e);
           }
           catch (Throwable t)
           {
              XmlSecurityException ex = new XmlSecurityException(t, -1, "An unhandled error occurred in the Error event handler: " + t.getMessage());
              engine.setException(ex);
           }
        }
    }

    public void fireExternalDecrypt(String operationId, String algorithm, String pars, String encryptedData, String[] data)
    {
        // The handler returns the decrypted result by assigning e.data, which is written back to
        // data[0].
        if (eventListener != null)
        {
           PdfsignerExternalDecryptEvent e = new PdfsignerExternalDecryptEvent(this);
           e.operationId = operationId;
           e.algorithm = algorithm;
           e.pars = pars;
           e.encryptedData = encryptedData;
           e.data = data[0];
           try
           {
              eventListener.externalDecrypt(e);
           }
           catch (Throwable t)
           {
              XmlSecurityException ex = new XmlSecurityException(t, -1, "An unhandled error occurred in the ExternalDecrypt event handler: " + t.getMessage());
              PdfsignerErrorEvent err = new PdfsignerErrorEvent(this);
              err.errorCode = ex.getErrorCode();
              err.description = ex.getMessage(); 
              eventListener.error(err);
              engine.setException(ex);
           }
           data[0] = e.data;
        }
    }

    @Override
    public void fireExternalSign(String operationId, String hashAlgorithm, String pars, String data, String[] signedData)
    {
        // The handler supplies the signature by assigning e.signedData. That value goes back in
        // signedData[0], whether it is still the incoming value or was replaced.
        if (eventListener != null)
        {
           PdfsignerExternalSignEvent e = new PdfsignerExternalSignEvent(this);
           e.operationId = operationId;
           e.hashAlgorithm = hashAlgorithm;
           e.pars = pars;
           e.data = data;
           e.signedData = signedData[0];
           try
           {
              eventListener.externalSign(e);
           }
           catch (Throwable t)
           {
              XmlSecurityException ex = new XmlSecurityException(t, -1, "An unhandled error occurred in the ExternalSign event handler: " + t.getMessage());
              PdfsignerErrorEvent err = new PdfsignerErrorEvent(this);
              err.errorCode = ex.getErrorCode();
              err.description = ex.getMessage(); 
              eventListener.error(err);
              engine.setException(ex);
           }
           signedData[0] = e.signedData;
        }
    }

    @Override
    public void fireNotification(String eventID, String eventParam)
    {
        // Notification only: the event ID and parameter go to the handler, and nothing comes back.
        if (eventListener != null)
        {
           PdfsignerNotificationEvent e = new PdfsignerNotificationEvent(this);
           e.eventID = eventID;
           e.eventParam = eventParam;
           try
           {
              eventListener.notification(e);
           }
           catch (Throwable t)
           {
              XmlSecurityException ex = new XmlSecurityException(t, -1, "An unhandled error occurred in the Notification event handler: " + t.getMessage());
              PdfsignerErrorEvent err = new PdfsignerErrorEvent(this);
              err.errorCode = ex.getErrorCode();
              err.description = ex.getMessage(); 
              eventListener.error(err);
              engine.setException(ex);
           }
        }
    }

    @Override
    public void firePreRenderWidget(boolean[] addAnother, boolean[] resetAnother)
    {
        // Two flags pass in and out. Both are copied back after the handler, in the order
        // addAnother then resetAnother.
        if (eventListener != null)
        {
           PdfsignerPreRenderWidgetEvent e = new PdfsignerPreRenderWidgetEvent(this);
           e.addAnother = addAnother[0];
           e.resetAnother = resetAnother[0];
           try
           {
              eventListener.preRenderWidget(e);
           }
           catch (Throwable t)
           {
              XmlSecurityException ex = new XmlSecurityException(t, -1, "An unhandled error occurred in the PreRenderWidget event handler: " + t.getMessage());
              PdfsignerErrorEvent err = new PdfsignerErrorEvent(this);
              err.errorCode = ex.getErrorCode();
              err.description = ex.getMessage(); 
              eventListener.error(err);
              engine.setException(ex);
           }
           addAnother[0] = e.addAnother;
           resetAnother[0] = e.resetAnother;
        }
    }

    @Override
    public void fireSignatureFound(int index, String issuerRDN, byte[] serialNumber, byte[] subjectKeyID, boolean certFound, boolean[] validateSignature, boolean[] validateChain)
    {
        // The handler can turn signature or chain validation on or off for this signature. Both
        // flags are copied back after it runs.
        if (eventListener != null)
        {
           PdfsignerSignatureFoundEvent e = new PdfsignerSignatureFoundEvent(this);
           e.index = index;
           e.issuerRDN = issuerRDN;
           e.serialNumber = serialNumber;
           e.subjectKeyID = subjectKeyID;
           e.certFound = certFound;
           e.validateSignature = validateSignature[0];
           e.validateChain = validateChain[0];
           try
           {
              eventListener.signatureFound(e);
           }
           catch (Throwable t)
           {
              XmlSecurityException ex = new XmlSecurityException(t, -1, "An unhandled error occurred in the SignatureFound event handler: " + t.getMessage());
              PdfsignerErrorEvent err = new PdfsignerErrorEvent(this);
              err.errorCode = ex.getErrorCode();
              err.description = ex.getMessage(); 
              eventListener.error(err);
              engine.setException(ex);
           }
           validateSignature[0] = e.validateSignature;
           validateChain[0] = e.validateChain;
        }
    }

    @Override
    public void fireSignatureValidated(int index, String issuerRDN, byte[] serialNumber, byte[] subjectKeyID, int validationResult)
    {
        // Report-only: the validation result is passed to the handler, and no slot is returned.
        if (eventListener != null)
        {
           PdfsignerSignatureValidatedEvent e = new PdfsignerSignatureValidatedEvent(this);
           e.index = index;
           e.issuerRDN = issuerRDN;
           e.serialNumber = serialNumber;
           e.subjectKeyID = subjectKeyID;
           e.validationResult = validationResult;
           try
           {
              eventListener.signatureValidated(e);
           }
           catch (Throwable t)
           {
              XmlSecurityException ex = new XmlSecurityException(t, -1, "An unhandled error occurred in the SignatureValidated event handler: " + t.getMessage());
              PdfsignerErrorEvent err = new PdfsignerErrorEvent(this);
              err.errorCode = ex.getErrorCode();
              err.description = ex.getMessage(); 
              eventListener.error(err);
              engine.setException(ex);
           }
        }
    }

    @Override
    public void fireTimestampFound(int index, String issuerRDN, byte[] serialNumber, byte[] subjectKeyID, boolean certFound, boolean[] validateTimestamp, boolean[] validateChain)
    {
        // The timestamp counterpart of fireSignatureFound, with validateTimestamp and
        // validateChain as the two writable flags.
        if (eventListener != null)
        {
           PdfsignerTimestampFoundEvent e = new PdfsignerTimestampFoundEvent(this);
           e.index = index;
           e.issuerRDN = issuerRDN;
           e.serialNumber = serialNumber;
           e.subjectKeyID = subjectKeyID;
           e.certFound = certFound;
           e.validateTimestamp = validateTimestamp[0];
           e.validateChain = validateChain[0];
           try
           {
              eventListener.timestampFound(e);
           }
           catch (Throwable t)
           {
              XmlSecurityException ex = new XmlSecurityException(t, -1, "An unhandled error occurred in the TimestampFound event handler: " + t.getMessage());
              PdfsignerErrorEvent err = new PdfsignerErrorEvent(this);
              err.errorCode = ex.getErrorCode();
              err.description = ex.getMessage(); 
              eventListener.error(err);
              engine.setException(ex);
           }
           validateTimestamp[0] = e.validateTimestamp;
           validateChain[0] = e.validateChain;
        }
    }

    @Override
    public void fireTimestampRequest(String TSA, String timestampRequest, String[] timestampResponse, boolean[] suppressDefault)
    {
        // A handler can supply its own response in e.timestampResponse and set e.suppressDefault.
        // Both go back to the engine through the one-element arrays.
        if (eventListener != null)
        {
           PdfsignerTimestampRequestEvent e = new PdfsignerTimestampRequestEvent(this);
           e.TSA = TSA;
           e.timestampRequest = timestampRequest;
           e.timestampResponse = timestampResponse[0];
           e.suppressDefault = suppressDefault[0];
           try
           {
              eventListener.timestampRequest(e);
           }
           catch (Throwable t)
           {
              XmlSecurityException ex = new XmlSecurityException(t, -1, "An unhandled error occurred in the TimestampRequest event handler: " + t.getMessage());
              PdfsignerErrorEvent err = new PdfsignerErrorEvent(this);
              err.errorCode = ex.getErrorCode();
              err.description = ex.getMessage(); 
              eventListener.error(err);
              engine.setException(ex);
           }
           timestampResponse[0] = e.timestampResponse;
           suppressDefault[0] = e.suppressDefault;
        }
    }

    @Override
    public void fireTimestampValidated(int index, String issuerRDN, byte[] serialNumber, byte[] subjectKeyID, String time, int validationResult, int chainValidationResult, int chainValidationDetails)
    {
        // Report-only: the time, the result and both chain values are inputs.
        if (eventListener != null)
        {
           PdfsignerTimestampValidatedEvent e = new PdfsignerTimestampValidatedEvent(this);
           e.index = index;
           e.issuerRDN = issuerRDN;
           e.serialNumber = serialNumber;
           e.subjectKeyID = subjectKeyID;
           e.time = time;
           e.validationResult = validationResult;
           e.chainValidationResult = chainValidationResult;
           e.chainValidationDetails = chainValidationDetails;
           try
           {
              eventListener.timestampValidated(e);
           }
           catch (Throwable t)
           {
              XmlSecurityException ex = new XmlSecurityException(t, -1, "An unhandled error occurred in the TimestampValidated event handler: " + t.getMessage());
              PdfsignerErrorEvent err = new PdfsignerErrorEvent(this);
              err.errorCode = ex.getErrorCode();
              err.description = ex.getMessage(); 
              eventListener.error(err);
              engine.setException(ex);
           }
        }
    }

    @Override
    public void fireTLSCertNeeded(String host, String CANames)
    {
        // Passes the host and CA names. No certificate is returned through this callback's
        // parameters.
        if (eventListener != null)
        {
           PdfsignerTLSCertNeededEvent e = new PdfsignerTLSCertNeededEvent(this);
           e.host = host;
           e.CANames = CANames;
           try
           {
              eventListener.TLSCertNeeded(e);
           }
           catch (Throwable t)
           {
              XmlSecurityException ex = new XmlSecurityException(t, -1, "An unhandled error occurred in the TLSCertNeeded event handler: " + t.getMessage());
              PdfsignerErrorEvent err = new PdfsignerErrorEvent(this);
              err.errorCode = ex.getErrorCode();
              err.description = ex.getMessage(); 
              eventListener.error(err);
              engine.setException(ex);
           }
        }
    }

    @Override
    public void fireTLSCertValidate(String serverHost, String serverIP, boolean[] accept)
    {
        // The handler's e.accept decides whether the server certificate is accepted. It is copied
        // back into accept[0].
        if (eventListener != null)
        {
           PdfsignerTLSCertValidateEvent e = new PdfsignerTLSCertValidateEvent(this);
           e.serverHost = serverHost;
           e.serverIP = serverIP;
           e.accept = accept[0];
           try
           {
              eventListener.TLSCertValidate(e);
           }
           catch (Throwable t)
           {
              XmlSecurityException ex = new XmlSecurityException(t, -1, "An unhandled error occurred in the TLSCertValidate event handler: " + t.getMessage());
              PdfsignerErrorEvent err = new PdfsignerErrorEvent(this);
              err.errorCode = ex.getErrorCode();
              err.description = ex.getMessage(); 
              eventListener.error(err);
              engine.setException(ex);
           }
           accept[0] = e.accept;
        }
    }

    @Override
    public void fireTLSEstablished(String host, String version, String ciphersuite, byte[] connectionId, boolean[] abort)
    {
        if (eventListener != null)
        {
           // The handler can set e.abort to stop after the connection is set up. The connection ID
           // array is passed as given.
           PdfsignerTLSEstablishedEvent e = new PdfsignerTLSEstablishedEvent(this);
           e.host = host;
           e.version = version;
           e.ciphersuite = ciphersuite;
           e.connectionId = connectionId;
           e.abort = abort[0];
           try
           {
              eventListener.TLSEstablished(e);
           }
           catch (Throwable t)
           {
              XmlSecurityException ex = new XmlSecurityException(t, -1, "An unhandled error occurred in the TLSEstablished event handler: " + t.getMessage());
              PdfsignerErrorEvent err = new PdfsignerErrorEvent(this);
              err.errorCode = ex.getErrorCode();
              err.description = ex.getMessage(); 
              eventListener.error(err);
              engine.setException(ex);
           }
           abort[0] = e.abort;
        }
    }

    @Override
    public void fireTLSHandshake(String host, boolean[] abort)
    {
        if (eventListener != null)
        {
           // The handler can abort the handshake by setting e.abort, which is copied back
           // afterwards.
           PdfsignerTLSHandshakeEvent e = new PdfsignerTLSHandshakeEvent(this);
           e.host = host;
           e.abort = abort[0];
           try
           {
              eventListener.TLSHandshake(e);
           }
           catch (Throwable t)
           {
              XmlSecurityException ex = new XmlSecurityException(t, -1, "An unhandled error occurred in the TLSHandshake event handler: " + t.getMessage());
              PdfsignerErrorEvent err = new PdfsignerErrorEvent(this);
              err.errorCode = ex.getErrorCode();
              err.description = ex.getMessage(); 
              eventListener.error(err);
              engine.setException(ex);
           }
           abort[0] = e.abort;
        }
    }

    @Override
    public void fireTLSShutdown(String host)
    {
        // Report-only: only the host is passed, and nothing is returned.
        if (eventListener != null)
        {
           PdfsignerTLSShutdownEvent e = new PdfsignerTLSShutdownEvent(this);
           e.host = host;
           try
           {
              eventListener.TLSShutdown(e);
           }
           catch (Throwable t)
           {
              XmlSecurityException ex = new XmlSecurityException(t, -1, "An unhandled error occurred in the TLSShutdown event handler: " + t.getMessage());
              PdfsignerErrorEvent err = new PdfsignerErrorEvent(this);
              err.errorCode = ex.getErrorCode();
              err.description = ex.getMessage(); 
              eventListener.error(err);
              engine.setException(ex);
           }
        }
    }

    /**
     * Holds one listener at most. Every fire* method reads this field and does nothing while it is
     * null.
     */
    private transient PdfsignerEventListener eventListener = null;
    /**
     * Replaces any listener already stored, so the last listener added is the one that receives
     * events.
     */
    public synchronized void addPdfsignerEventListener(PdfsignerEventListener l) throws java.util.TooManyListenersException {
        eventListener = l;
    }
    public synchronized void removePdfsignerEventListener(PdfsignerEventListener l) {
        eventListener = null;
    }
    private transient String pendingText = null;

    // Other Methods
    public void setAbout(String value) {
    }
}
