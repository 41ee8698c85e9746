/*
 * Wraps a CadesSigningEngine as a property-and-method component. The constructor creates the
 * engine, registers this object as its callback target and applies default settings. Most getters
 * and setters forward straight to the engine, turning XmlSecurityException into ObnoRixException
 * and wrapping engine collections and settings objects in this package's wrapper types. Each
 * operation method runs a license check the first time it is called, which may show a blocking
 * dialog when a Context was supplied, then hands the runtime key to NeoOuterLayerEndpoint before
 * delegating. Engine callbacks come in through the fire methods, which copy the arguments into
 * event objects, call the single registered listener and copy editable fields back into the
 * one-element arrays the engine passed in.
 */
package obnorix;

import licensing.LicenseChecker;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import app.signing.CadesSigningEngine;
import app.signing.CertificateWrapper;
import app.signing.CertificateWrapperList;
import app.signing.ChainValidationListener;
import app.signing.ConnectionOptions;
import app.signing.CrlList;
import app.signing.FileEntry;
import app.signing.AuthSettings;
import app.signing.InterceptEvents;
import app.signing.OcspResponseList;
import app.signing.SslSettings;
import app.signing.XmlSecurityException;

import java.io.InputStream;
import java.io.OutputStream;
import java.io.Serializable;
import java.util.TooManyListenersException;

public class Cadessigner implements ChainValidationListener,InterceptEvents, Serializable {

    /**
     * Cached runtime key. Null or empty means no key is set. The constructor stores whatever it is
     * given, including null, and getRuntimeLicense may fill it in later.
     */
    private  String runtimeKey;
    /**
     * Returns the cached key when it is non-empty. Otherwise it asks
     * LicenseChecker.checkMachineKey for one, passing the constant 281 and this class, and ignores
     * any exception. A non-null result is cached and pushed to NeoOuterLayerEndpoint. This method
     * never returns null: when no key is available the caller gets an empty string.
     */
    public String getRuntimeLicense(){
        if (runtimeKey != null && runtimeKey.length() > 0){
            return runtimeKey;
        }

        try {
            int[] result = new int[1];
            // If this call throws, runtimeKey keeps its previous null or empty value and the
            // method falls through to the null check below.
            runtimeKey = LicenseChecker.checkMachineKey(281,  Cadessigner.class,result);
        } catch (Exception e) {}

			
        if (runtimeKey != null){
            NeoOuterLayerEndpoint.setRtk(runtimeKey);			
        }

        if (runtimeKey == null)
            return "";

        return runtimeKey;
    }

    /**
     * Null or empty input is ignored and the current key stays. The value "-" clears the key.
     * Traced: "-" is non-empty, so it is first stored and pushed as the key. The second test then
     * matches, which sets runtimeKey back to null and sends an empty string to the endpoint.
     */
    public void setRuntimeLicense(String runtime_key){
        if (runtime_key != null && runtime_key.length() > 0){
            runtimeKey = runtime_key;
            NeoOuterLayerEndpoint.setRtk(runtimeKey);
        }
        if ("-".equals(runtime_key)){
            runtimeKey = null;
            NeoOuterLayerEndpoint.setRtk("");
        }
    }


    /**
     * Validates the current key with LicenseChecker.checkRuntimeKey and returns quietly on
     * success. On a RuntimeException it logs the message and rethrows when there is no Context,
     * because no dialog can be shown, or when the message contains "code: N" or "code: O". Any
     * other failure shows the evaluation dialog and marks evaluation as started. The finally block
     * clears the Context on every path, including success, so the dialog can appear at most once
     * per instance.
     */
    private void checkLicense(){
        try {
            LicenseChecker.checkRuntimeKey(281, Cadessigner.class,runtimeKey);
        } catch (RuntimeException rex) {
            Log.e("ObnoRix 2022", rex.getMessage());
            if (context == null)
                throw rex;
            if (rex.getMessage().contains("code: N") || rex.getMessage().contains("code: O"))
                throw rex;
            showEvaluationDialog("ObnoRix 2022 (Cadessigner component).\r\n"
                    + "This application uses an evaluation version of the component. "
                    +"You may test it for a period of 30 days as specified in the Licensing Agreement. "
                    +" Further use requires a license. "
                    +" For more information, please visit www.vendor.example.");
            evaluationStarted = true;
            return;
        } finally {
            // Dropping the Context here means any later call to this method takes the rethrow
            // branch instead of building another dialog.
            context = null;
        }
    }

    /**
     * Shows a non-cancelable dialog with a single OK button. On a thread with no Looper, it
     * prepares one, posts the show call and blocks in Looper.loop() until OK quits that loop, so
     * the call only returns after the user has acknowledged. On a thread that already has a
     * Looper, such as the main thread, it shows the dialog and returns at once without waiting.
     */
    private void showEvaluationDialog(final String message)
        {
        boolean loopStarted = false;
        if (Looper.myLooper() == null) {
            Looper.prepare();
            loopStarted = true;
        }
        // The builder reads the context field, which is still set here because checkLicense clears
        // it only in its finally block after this method returns.
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        // A Handler created with no arguments binds to the current thread's Looper, so it has to
        // be created after the Looper.prepare call above.
        final Handler hh = new Handler();
        // Final copy of the flag, so the anonymous click listener can read it.
        final boolean quitLooper = loopStarted;
        
        DialogInterface.OnClickListener dialogClickListener = new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                switch (which){
                    case DialogInterface.BUTTON_POSITIVE:
                        // Only a Looper that this method prepared itself is quit. Quitting a
                        // Looper that was already there, such as the main thread's, would stop
                        // that thread's message loop.
                        if (quitLooper)
                            (Looper.myLooper()).quit();
                        break;
                }
            }
        };

        // setCancelable(false) leaves the OK button as the only way to close the dialog. That
        // matters because the button is also what ends the blocking loop below.
        builder.setMessage(message)
                .setCancelable(false)
                .setPositiveButton("OK", dialogClickListener);
        
        if (loopStarted){
            // show is posted rather than called directly because Looper.loop() blocks. The posted
            // runnable is handled once the loop starts running.
            hh.post(new Runnable() {
                @Override
                public void run() {
                    builder.show();
                }
            });
            // Blocks this thread until the click listener calls quit on this Looper.
            Looper.loop();
            Log.d("SSL", "Out of looper!");
        }
        else
            builder.show();

    }
   
    /**
     * Used only to build the evaluation dialog. It is set by the constructor and cleared after the
     * first license check.
     */
    private Context context= null;
    /**
     * Set once the first operation has gone through the license step, or when the evaluation
     * dialog has been shown. While it is true, operation methods skip checkLicense.
     */
    private boolean evaluationStarted = false;

    private transient String debugTag = null;
        /**
         * Revocation-check modes passed to setRevocationCheck. The constructor applies crcAuto,
         * which is 1, as the default.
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
         * Returns the text supplied by AboutPropertyEditor.
         */
        public String getAbout() {
          return AboutPropertyEditor.getAboutText(); 
        }
        /**
         * The value is ignored, so assigning this property has no effect.
         */
        public void setAbout(String value) {
        }

      






    /**
     * The single engine that every property and operation delegates to, created in the
     * constructor. syncLock is a fresh object handed to the engine. This class never locks on it
     * itself.
     */
    private CadesSigningEngine engine = null;
    private Object syncLock = null;

    /**
     * Same as passing a null Context and a null key to the two-argument constructor.
     */
    public Cadessigner() {
        this(null, null);
    }

    /**
     * Keeps the Context so a failed license check can show the evaluation dialog on the first
     * operation.
     */
    public Cadessigner(Context context) {
        this(context, null);
    }

    /**
     * Supplies the key up front without a Context, so a failed license check throws instead of
     * showing a dialog.
     */
    public Cadessigner(String runtimeKey) {
        this(null, runtimeKey);
    }

    /**
     * Stores the key and Context and connects NeoOuterLayerEndpoint before giving it the key,
     * which may be null. It then tries to load the native library and builds the engine with this
     * object as its callback target. Finally it applies the default settings.
     */
    public Cadessigner(Context context, String runtimeKey) {
        this.runtimeKey = runtimeKey;
        this.context = context;

        NeoOuterLayerEndpoint.connectToSupercore();
        NeoOuterLayerEndpoint.setRtk(this.runtimeKey);	

        // Initialize the internal components
        try {
            // Any failure to load the native library is swallowed, and construction carries on to
            // create the engine.
            JNIExtractor.loadLib();
        }
        catch (Exception err) {
        }

        try {
            syncLock = new Object();
            engine = new CadesSigningEngine(this, syncLock);
            // The constructing flag is raised only while the defaults are applied. It is lowered
            // after the try block, so it is reset even if one of the default setters threw.
            engine.constructing = true;
            // This only runs when the engine reports itself disabled. The flag stays on when the
            // object is built on a thread that has a Looper, and is cleared otherwise. For
            // example, construction on the main thread calls setDisabled(true), while a plain
            // worker thread calls setDisabled(false).
            if (CadesSigningEngine.isDisabled()) {
                CadesSigningEngine.setDisabled(Looper.myLooper() != null);
            }
            
        // Initialize properties
            engine.setSigningTime("");
            // The defaults set here are empty strings for files, policy, profile and URL, SHA256
            // for both hash algorithms, crcAuto, signature index 0, and false for the three
            // boolean options. If one setter throws, the remaining defaults are skipped without
            // notice.
            engine.setDetachedFile("");
            engine.setFIPSMode(false);
            engine.setHashAlgorithm("SHA256");
            engine.setIgnoreChainValidationErrors(false);
            engine.setInputFile("");
            engine.setOfflineMode(false);
            engine.setOutputFile("");
            engine.setPolicyHash("");
            engine.setPolicyHashAlgorithm("SHA256");
            engine.setPolicyOid("");
            engine.setPolicyId("");
            engine.setSignatureProfile("");
            engine.setRevocationCheck(crcAuto);
            engine.setSignatureIndex(0);
            engine.setTimestampUrl("");
        } catch (XmlSecurityException ex) {
        }
        engine.constructing = false;
    }

    // External methods
            public CertificateList getBlockedCertificates() {
            // Each call builds a new CertificateList around the engine's list with the flag false.
            // The flag is true only in getTLSServerChain.
            return new CertificateList(engine.getBlockedCertificates(),false);
        }
        
        public void setBlockedCertificates(CertificateList blockedCertificatesList) {
            // A null list clears the engine's value. A non-null list must wrap a CertificateWrapperList,
            // or the cast throws ClassCastException.
            CertificateWrapperList value =
                (blockedCertificatesList != null) ?
                    (CertificateWrapperList) blockedCertificatesList.getList()
                 : null;
            engine.setBlockedCertificates(value);
        }
        
        public int getChainValidationDetails() {
            return engine.getChainValidationDetails();
        }
        
        public int getChainValidationResult() {
            return engine.getChainValidationResult();
        }
        
        /**
         * This property maps to the engine's signing time, read back as text.
         */
        public String getClaimedSigningTime() {
            return engine.getSigningTimeText();
        }
        
        /**
         * This setter follows the same pattern as the other throwing setters. The engine validates
         * the value, and any XmlSecurityException is rethrown wrapped in ObnoRixException.
         */
        public void setClaimedSigningTime(String value) throws ObnoRixException {
            try {
                engine.setSigningTime(value);
                }
            catch (XmlSecurityException ex) {
                throw new ObnoRixException(ex);
            }
        }
        
        /**
         * Returns the engine's detached data array as the engine gives it.
         */
        public byte[] getDataBytes() {
            return engine.getDetachedData();
        }
        
        public void setDataBytes(byte[] value) throws ObnoRixException {
            try {
                // The caller's array is cloned before it reaches the engine, so later changes to
                // that array do not affect the engine. Null passes through unchanged.
                byte[] tmpValue = (value != null) ? value.clone() : null;
                engine.setDetachedData(tmpValue);
                }
            catch (XmlSecurityException ex) {
                throw new ObnoRixException(ex);
            }
        }
        
        /**
         * The Data properties here (file, bytes, stream) map to the engine's detached-content
         * settings. The Input properties map to the engine's input settings.
         */
        public String getDataFile() {
            return engine.getDetachedFile();
        }
        
        public void setDataFile(String value) throws ObnoRixException {
            try {
                engine.setDetachedFile(value);
                }
            catch (XmlSecurityException ex) {
                throw new ObnoRixException(ex);
            }
        }
        
        public InputStream getDataStream() {
            return engine.getDetachedStream();
        }
        
        public void setDataStream(InputStream value) throws ObnoRixException {
            try {
                engine.setDetachedStream(value);
                }
            catch (XmlSecurityException ex) {
                throw new ObnoRixException(ex);
            }
        }
        
        /**
         * Wraps the engine's FileEntry in a new ExternalCrypto on each call. A null entry gives
         * null, and there is no matching setter.
         */
        public ExternalCrypto getExternalCrypto() {
            FileEntry value = engine.getAsyncSettings();
            return (value != null) ? new ExternalCrypto(value) : null;
        }
        
        public boolean isFIPSMode() {
            return engine.isFIPSMode();
        }
        
        public void setFIPSMode(boolean value) throws ObnoRixException {
            try {
                engine.setFIPSMode(value);
                }
            catch (XmlSecurityException ex) {
                throw new ObnoRixException(ex);
            }
        }
        
        public String getHashAlgorithm() {
            return engine.getHashAlgorithm();
        }
        
        public void setHashAlgorithm(String value) throws ObnoRixException {
            try {
                engine.setHashAlgorithm(value);
                }
            catch (XmlSecurityException ex) {
                throw new ObnoRixException(ex);
            }
        }
        
        public boolean isIgnoreChainValidationErrors() {
            return engine.isIgnoreChainValidationErrors();
        }
        
        public void setIgnoreChainValidationErrors(boolean value) throws ObnoRixException {
            try {
                engine.setIgnoreChainValidationErrors(value);
                }
            catch (XmlSecurityException ex) {
                throw new ObnoRixException(ex);
            }
        }
        
        public byte[] getInputBytes() {
            return engine.getInputData();
        }
        
        public void setInputBytes(byte[] value) throws ObnoRixException {
            try {
                // Cloned for the same reason as in setDataBytes: the caller keeps ownership of its
                // own array.
                byte[] tmpValue = (value != null) ? value.clone() : null;
                engine.setInputData(tmpValue);
                }
            catch (XmlSecurityException ex) {
                throw new ObnoRixException(ex);
            }
        }
        
        public String getInputFile() {
            return engine.getInputFile();
        }
        
        public void setInputFile(String value) throws ObnoRixException {
            try {
                engine.setInputFile(value);
                }
            catch (XmlSecurityException ex) {
                throw new ObnoRixException(ex);
            }
        }
        
        /**
         * Reads the engine's flag for whether the input holds a hash rather than the data itself.
         */
        public boolean isInputIsHash() {
            return engine.isInputIsHash();
        }
        
        public void setInputIsHash(boolean value) throws ObnoRixException {
            try {
                engine.setInputIsHash(value);
                }
            catch (XmlSecurityException ex) {
                throw new ObnoRixException(ex);
            }
        }
        
        public InputStream getInputStream() {
            return engine.getInputStream();
        }
        
        public void setInputStream(InputStream value) throws ObnoRixException {
            try {
                engine.setInputStream(value);
                }
            catch (XmlSecurityException ex) {
                throw new ObnoRixException(ex);
            }
        }
        
        /**
         * A new wrapper is made on each call, over the engine's known-certificate list.
         */
        public CertificateList getKnownCertificates() {
            return new CertificateList(engine.getKnownCertificates(),false);
        }
        
        /**
         * Same null and cast rule as setBlockedCertificates: null clears the value, and any other
         * list must wrap a CertificateWrapperList.
         */
        public void setKnownCertificates(CertificateList knownCertificatesList) {
            CertificateWrapperList value =
                (knownCertificatesList != null) ?
                    (CertificateWrapperList) knownCertificatesList.getList()
                 : null;
            engine.setKnownCertificates(value);
        }
        
        public CRLList getKnownCRLs() {
            return new CRLList(engine.getKnownCRLs(),false);
        }
        
        /**
         * Unlike the certificate setters, this reads the wrapper through getBacking and casts the
         * result to CrlList. A wrapper whose backing object is of another type throws
         * ClassCastException.
         */
        public void setKnownCRLs(CRLList knownCRLsList) {
            CrlList value =
                (knownCRLsList != null) ?
                    (CrlList) knownCRLsList.getBacking()
                 : null;
            engine.setKnownCRLs(value);
        }
        
        public OCSPResponseList getKnownOCSPs() {
            return new OCSPResponseList(engine.getKnownOCSPs(),false);
        }
        
        /**
         * Null clears the value. Otherwise getList must return an OcspResponseList, or the cast
         * throws.
         */
        public void setKnownOCSPs(OCSPResponseList knownOCSPsList) {
            OcspResponseList value =
                (knownOCSPsList != null) ?
                    (OcspResponseList) knownOCSPsList.getList()
                 : null;
            engine.setKnownOCSPs(value);
        }
        
        public boolean isOfflineMode() {
            return engine.isOfflineMode();
        }
        
        public void setOfflineMode(boolean value) throws ObnoRixException {
            try {
                engine.setOfflineMode(value);
                }
            catch (XmlSecurityException ex) {
                throw new ObnoRixException(ex);
            }
        }
        
        /**
         * This property is read-only here: there is no setter for the output bytes.
         */
        public byte[] getOutputBytes() {
            return engine.getOutputData();
        }
        
        public String getOutputFile() {
            return engine.getOutputFile();
        }
        
        public void setOutputFile(String value) throws ObnoRixException {
            try {
                engine.setOutputFile(value);
                }
            catch (XmlSecurityException ex) {
                throw new ObnoRixException(ex);
            }
        }
        
        public OutputStream getOutputStream() {
            return engine.getOutputStream();
        }
        
        public void setOutputStream(OutputStream value) throws ObnoRixException {
            try {
                engine.setOutputStream(value);
                }
            catch (XmlSecurityException ex) {
                throw new ObnoRixException(ex);
            }
        }
        
        public String getPolicyHash() {
            return engine.getPolicyHashText();
        }
        
        public void setPolicyHash(String value) throws ObnoRixException {
            try {
                engine.setPolicyHash(value);
                }
            catch (XmlSecurityException ex) {
                throw new ObnoRixException(ex);
            }
        }
        
        public String getPolicyHashAlgorithm() {
            return engine.getPolicyHashAlgorithm();
        }
        
        public void setPolicyHashAlgorithm(String value) throws ObnoRixException {
            try {
                engine.setPolicyHashAlgorithm(value);
                }
            catch (XmlSecurityException ex) {
                throw new ObnoRixException(ex);
            }
        }
        
        /**
         * PolicyID reads and writes the engine's PolicyOid, while PolicyURI below reads and writes
         * the engine's PolicyId. Keep each pair matched when editing.
         */
        public String getPolicyID() {
            return engine.getPolicyOid();
        }
        
        public void setPolicyID(String value) throws ObnoRixException {
            try {
                engine.setPolicyOid(value);
                }
            catch (XmlSecurityException ex) {
                throw new ObnoRixException(ex);
            }
        }
        
        public String getPolicyURI() {
            return engine.getPolicyId();
        }
        
        public void setPolicyURI(String value) throws ObnoRixException {
            try {
                engine.setPolicyId(value);
                }
            catch (XmlSecurityException ex) {
                throw new ObnoRixException(ex);
            }
        }
        
        public String getProfile() {
            return engine.getSignatureProfile();
        }
        
        public void setProfile(String value) throws ObnoRixException {
            try {
                engine.setSignatureProfile(value);
                }
            catch (XmlSecurityException ex) {
                throw new ObnoRixException(ex);
            }
        }
        
        /**
         * Wraps the engine's AuthSettings in a new ProxySettings on each call. A null value gives
         * null, and there is no setter, so changes go through the returned wrapper.
         */
        public ProxySettings getProxy() {
            AuthSettings value = engine.getProxy();
            return (value != null) ? new ProxySettings(value) : null;
        }
        
        public int getRevocationCheck() {
            return engine.getRevocationCheck();
        }
        
        /**
         * Takes one of the crc constants declared above. The engine checks the value and signals
         * rejection with XmlSecurityException.
         */
        public void setRevocationCheck(int value) throws ObnoRixException {
            try {
                engine.setRevocationCheck(value);
                }
            catch (XmlSecurityException ex) {
                throw new ObnoRixException(ex);
            }
        }
        
        public int getSignatureIndex() {
            return engine.getSignatureIndex();
        }
        
        public void setSignatureIndex(int value) throws ObnoRixException {
            try {
                engine.setSignatureIndex(value);
                }
            catch (XmlSecurityException ex) {
                throw new ObnoRixException(ex);
            }
        }
        
        /**
         * The signed-attribute list is exposed through a new wrapper and has no setter.
         */
        public SignatureAttributeList getSignedAttributes() {
            return new SignatureAttributeList(engine.getSignedAttributes(),false);
        }
        
        /**
         * A new Certificate wrapper is built on each call, so two calls never return the same
         * object even when the underlying certificate is the same.
         */
        public Certificate getSigningCertificate() {
            CertificateWrapper value = engine.getSigningCertificate();
            return (value != null) ? new Certificate(value) : null;
        }
        
        public void setSigningCertificate(Certificate value) throws ObnoRixException {
            try {
                // Null clears the signing certificate. Otherwise the wrapper's underlying object
                // from getImpl is passed on.
                engine.setSigningCertificate((value != null) ? value.getImpl() : null);
                }
            catch (XmlSecurityException ex) {
                throw new ObnoRixException(ex);
            }
        }
        
        /**
         * SigningChain maps to the engine's general certificate list.
         */
        public CertificateList getSigningChain() {
            return new CertificateList(engine.getCertificates(),false);
        }
        
        public void setSigningChain(CertificateList signingChainList) {
            CertificateWrapperList value =
                (signingChainList != null) ?
                    (CertificateWrapperList) signingChainList.getList()
                 : null;
            engine.setCertificates(value);
        }
        
        /**
         * Wraps the engine's ConnectionOptions in a new SocketSettings on each call. Null gives
         * null.
         */
        public SocketSettings getSocketSettings() {
            ConnectionOptions value = engine.getSocketSettings();
            return (value != null) ? new SocketSettings(value) : null;
        }
        
        /**
         * The timestamp server is stored in the engine as a URL string.
         */
        public String getTimestampServer() {
            return engine.getTimestampUrl();
        }
        
        public void setTimestampServer(String value) throws ObnoRixException {
            try {
                engine.setTimestampUrl(value);
                }
            catch (XmlSecurityException ex) {
                throw new ObnoRixException(ex);
            }
        }
        
        public CertificateList getTLSClientChain() {
            return new CertificateList(engine.getTLSClientChain(),false);
        }
        
        /**
         * Null clears the value. A non-null list must wrap a CertificateWrapperList.
         */
        public void setTLSClientChain(CertificateList tLSClientChainList) {
            CertificateWrapperList value =
                (tLSClientChainList != null) ?
                    (CertificateWrapperList) tLSClientChainList.getList()
                 : null;
            engine.setTLSClientChain(value);
        }
        
        public CertificateList getTLSServerChain() {
            // This is the one certificate-list getter that passes true as the wrapper flag. There
            // is no matching setter.
            return new CertificateList(engine.getTLSServerChain(),true);
        }
        
        /**
         * Wraps the engine's SslSettings in a new TLSSettings on each call. Null gives null.
         */
        public TLSSettings getTLSSettings() {
            SslSettings value = engine.getTLSSettings();
            return (value != null) ? new TLSSettings(value) : null;
        }
        
        public CertificateList getTrustedCertificates() {
            return new CertificateList(engine.getTrustedCertificates(),false);
        }
        
        /**
         * Null clears the trusted list. A non-null list must wrap a CertificateWrapperList.
         */
        public void setTrustedCertificates(CertificateList trustedCertificatesList) {
            CertificateWrapperList value =
                (trustedCertificatesList != null) ?
                    (CertificateWrapperList) trustedCertificatesList.getList()
                 : null;
            engine.setTrustedCertificates(value);
        }
        
        /**
         * Unsigned attributes are exposed through a new wrapper and have no setter.
         */
        public SignatureAttributeList getUnsignedAttributes() {
            return new SignatureAttributeList(engine.getUnsignedAttributes(),false);
        }
        
        public String getValidationLog() {
            return engine.getValidationLog();
        }
        
        /**
         * Every operation method runs the license check only the first time, then passes the
         * current key to the endpoint before calling the engine. Engine errors are wrapped in
         * ObnoRixException.
         */
        public void archive(boolean allSignatures) throws ObnoRixException {
            // checkLicense throws RuntimeException, which the catch below does not handle, so a
            // license failure reaches the caller unwrapped. evaluationStarted then stays false,
            // and the next operation checks again.
            try {
                if (!evaluationStarted) {
                    checkLicense();
                    evaluationStarted = true;
                    // The key may still be null here when none was given or found. It is pushed to
                    // the endpoint before the engine call.
                    NeoOuterLayerEndpoint.setRtk(runtimeKey);
                }
                // Delegates to the engine's archiveAt with the caller's flag.
                engine.archiveAt(allSignatures);
                }
            catch (XmlSecurityException ex) {
                throw new ObnoRixException(ex);
            }
        }
        
        public String config(String parameter) throws ObnoRixException {
            try {
                if (!evaluationStarted) {
                    checkLicense();
                    evaluationStarted = true;
                    NeoOuterLayerEndpoint.setRtk(runtimeKey);
                }
                // Returns the engine's result of parsing the parameter string.
                return engine.parseLine(parameter);
                }
            catch (XmlSecurityException ex) {
                throw new ObnoRixException(ex);
            }
        }
        
        public void countersign(int signatureIndex, boolean allSignatures) throws ObnoRixException {
            try {
                if (!evaluationStarted) {
                    checkLicense();
                    evaluationStarted = true;
                    NeoOuterLayerEndpoint.setRtk(runtimeKey);
                }
                // Countersigns through the engine's countersignAt at the given index.
                engine.countersignAt(signatureIndex,allSignatures);
                }
            catch (XmlSecurityException ex) {
                throw new ObnoRixException(ex);
            }
        }
        
        public String countersignAsyncBegin(int signatureIndex, boolean allSignatures) throws ObnoRixException {
            try {
                if (!evaluationStarted) {
                    checkLicense();
                    evaluationStarted = true;
                    NeoOuterLayerEndpoint.setRtk(runtimeKey);
                }
                // The begin step returns the string produced by the engine's preSignCountersign.
                // The matching end step passes its argument to completeCountersignAsync.
                return engine.preSignCountersign(signatureIndex,allSignatures);
                }
            catch (XmlSecurityException ex) {
                throw new ObnoRixException(ex);
            }
        }
        
        public void countersignAsyncEnd(String countersignature) throws ObnoRixException {
            try {
                if (!evaluationStarted) {
                    checkLicense();
                    evaluationStarted = true;
                    NeoOuterLayerEndpoint.setRtk(runtimeKey);
                }
                // Completes the countersignature through the engine with the caller-supplied
                // string.
                engine.completeCountersignAsync(countersignature);
                }
            catch (XmlSecurityException ex) {
                throw new ObnoRixException(ex);
            }
        }
        
        public void countersignExternal(int signatureIndex, boolean allSignatures) throws ObnoRixException {
            try {
                if (!evaluationStarted) {
                    checkLicense();
                    evaluationStarted = true;
                    NeoOuterLayerEndpoint.setRtk(runtimeKey);
                }
                // Delegates to the engine's asynchronous countersign entry point with the same
                // index and flag.
                engine.countersignAtAsync(signatureIndex,allSignatures);
                }
            catch (XmlSecurityException ex) {
                throw new ObnoRixException(ex);
            }
        }
        
        public String doAction(String actionID, String actionParams) throws ObnoRixException {
            try {
                if (!evaluationStarted) {
                    checkLicense();
                    evaluationStarted = true;
                    NeoOuterLayerEndpoint.setRtk(runtimeKey);
                }
                // Forwards the action ID and parameters to the engine's lookup and returns its
                // string result.
                return engine.lookup(actionID,actionParams);
                }
            catch (XmlSecurityException ex) {
                throw new ObnoRixException(ex);
            }
        }
        
        public String extractAsyncData(String signatureBytes) throws ObnoRixException {
            try {
                if (!evaluationStarted) {
                    checkLicense();
                    evaluationStarted = true;
                    NeoOuterLayerEndpoint.setRtk(runtimeKey);
                }
                // Returns the engine's extracted data for the given string.
                return engine.extractAsyncData(signatureBytes);
                }
            catch (XmlSecurityException ex) {
                throw new ObnoRixException(ex);
            }
        }
        
        public void sign(int signatureLevel, boolean formSignature) throws ObnoRixException {
            try {
                if (!evaluationStarted) {
                    checkLicense();
                    evaluationStarted = true;
                    NeoOuterLayerEndpoint.setRtk(runtimeKey);
                }
                // Signs at the requested level through the engine's signAtLevel.
                engine.signAtLevel(signatureLevel,formSignature);
                }
            catch (XmlSecurityException ex) {
                throw new ObnoRixException(ex);
            }
        }
        
        public String signAsyncBegin(int signatureLevel, boolean formSignature) throws ObnoRixException {
            try {
                if (!evaluationStarted) {
                    checkLicense();
                    evaluationStarted = true;
                    NeoOuterLayerEndpoint.setRtk(runtimeKey);
                }
                // Returns the string from the engine's preSign. signAsyncEnd later passes its own
                // argument to completeAsync.
                return engine.preSign(signatureLevel,formSignature);
                }
            catch (XmlSecurityException ex) {
                throw new ObnoRixException(ex);
            }
        }
        
        public void signAsyncEnd(String signatureBytes) throws ObnoRixException {
            try {
                if (!evaluationStarted) {
                    checkLicense();
                    evaluationStarted = true;
                    NeoOuterLayerEndpoint.setRtk(runtimeKey);
                }
                // Hands the externally produced signature string to the engine to finish the
                // signature.
                engine.completeAsync(signatureBytes);
                }
            catch (XmlSecurityException ex) {
                throw new ObnoRixException(ex);
            }
        }
        
        public void signExternal(int signatureLevel, boolean formSignature) throws ObnoRixException {
            try {
                if (!evaluationStarted) {
                    checkLicense();
                    evaluationStarted = true;
                    NeoOuterLayerEndpoint.setRtk(runtimeKey);
                }
                // Same level and flag as sign, but routed to the engine's asynchronous signing
                // call.
                engine.signAtLevelAsync(signatureLevel,formSignature);
                }
            catch (XmlSecurityException ex) {
                throw new ObnoRixException(ex);
            }
        }
        
        public void timestamp(int signatureIndex) throws ObnoRixException {
            try {
                if (!evaluationStarted) {
                    checkLicense();
                    evaluationStarted = true;
                    NeoOuterLayerEndpoint.setRtk(runtimeKey);
                }
                // Timestamps the signature at the given index through the engine.
                engine.timestampAt(signatureIndex);
                }
            catch (XmlSecurityException ex) {
                throw new ObnoRixException(ex);
            }
        }
        
        public void upgrade(int signatureLevel) throws ObnoRixException {
            try {
                if (!evaluationStarted) {
                    checkLicense();
                    evaluationStarted = true;
                    NeoOuterLayerEndpoint.setRtk(runtimeKey);
                }
                // Upgrades the signature to the requested level through the engine.
                engine.upgradeTo(signatureLevel);
                }
            catch (XmlSecurityException ex) {
                throw new ObnoRixException(ex);
            }
        }
        
        /**
         * Releases the engine without any license step. The engine reference is kept afterwards,
         * so calling dispose again calls doRelease again.
         */
        public void dispose() throws ObnoRixException {
            try {
                if (engine != null) {
                    engine.doRelease();
                }
                }
            catch (XmlSecurityException ex) {
                throw new ObnoRixException(ex);
            }
        }

    /**
     * Runs dispose when the object is collected. The finally block makes sure super.finalize runs
     * even if dispose throws.
     */
    @Override
    protected void finalize() throws java.lang.Throwable {
        try {
            this.dispose();
        } finally {
            super.finalize();
        }
    }

    // Begin Event Firers
    
    private transient CadessignerEventListener eventListener = null;

    /**
     * Does nothing when no listener is registered. Any Throwable from the handler, Errors
     * included, is wrapped in an XmlSecurityException with code -1 and the event name in its
     * message. That error goes to the same listener's error callback and is then stored on the
     * engine with setException.
     */
    @Override
    public void fireSupercoreIntercept(int opId, String id, Object obj) { 
        if (eventListener != null) { 
            CadessignerSupercoreInterceptEvent e = new CadessignerSupercoreInterceptEvent(this); 
            e.opId = opId; 
            e.id = id; 
            e.obj = obj;
            try {
                eventListener.supercoreIntercept(e);
            }
            catch (Throwable ex) {
                XmlSecurityException se =
                    new XmlSecurityException(ex, -1,
                        "An unhandled error occurred in the SupercoreIntercept event handler: " + 
                        ex.getMessage());
                CadessignerErrorEvent errorEvent = new CadessignerErrorEvent(this);
                errorEvent.errorCode = se.getErrorCode();
                errorEvent.description = se.getMessage();
                // The error callback runs on the listener that just failed. If it throws as well,
                // that exception leaves this method and setException below is skipped.
                eventListener.error(errorEvent);
                engine.setException(se);
            }
        } 
    }

    /**
     * action is a one-element in/out array. Its value goes into the event before the handler runs
     * and is copied back afterwards. For example, if the engine passes {0} and the handler sets
     * e.action to 2, the engine reads 2 when this returns.
     */
    @Override
    public void fireChainElementDownload(int kind, String certRDN, String cACertRDN, String location, int[] action) { 
        if (eventListener != null) { 
            CadessignerChainElementDownloadEvent e = new CadessignerChainElementDownloadEvent(this); 
            e.kind = kind; 
            e.certRDN = certRDN; 
            e.CACertRDN = cACertRDN; 
            e.location = location; 
            e.action = action[0];
            try {
                eventListener.chainElementDownload(e);
            }
            catch (Throwable ex) {
                XmlSecurityException se =
                    new XmlSecurityException(ex, -1,
                        "An unhandled error occurred in the ChainElementDownload event handler: " + 
                        ex.getMessage());
                CadessignerErrorEvent errorEvent = new CadessignerErrorEvent(this);
                errorEvent.errorCode = se.getErrorCode();
                errorEvent.description = se.getMessage();
                eventListener.error(errorEvent);
                engine.setException(se);
            }
            // The copy-back runs after the catch, so a value the handler set before throwing still
            // reaches the engine.
            action[0] = e.action;
        } 
    }

    /**
     * This event has no writable fields, so nothing is copied back to the engine.
     */
    @Override
    public void fireChainElementNeeded(int kind, String certRDN, String cACertRDN) { 
        if (eventListener != null) { 
            CadessignerChainElementNeededEvent e = new CadessignerChainElementNeededEvent(this); 
            e.kind = kind; 
            e.certRDN = certRDN; 
            e.CACertRDN = cACertRDN; 
            try {
                eventListener.chainElementNeeded(e);
            }
            catch (Throwable ex) {
                XmlSecurityException se =
                    new XmlSecurityException(ex, -1,
                        "An unhandled error occurred in the ChainElementNeeded event handler: " + 
                        ex.getMessage());
                CadessignerErrorEvent errorEvent = new CadessignerErrorEvent(this);
                errorEvent.errorCode = se.getErrorCode();
                errorEvent.description = se.getMessage();
                eventListener.error(errorEvent);
                engine.setException(se);
            }
        } 
    }

    /**
     * Uses the same in/out handling of action[0] as the download event, with the copy-back also
     * after the catch.
     */
    @Override
    public void fireChainValidationProgress(String eventKind, String certRDN, String cACertRDN, int[] action) { 
        if (eventListener != null) { 
            CadessignerChainValidationProgressEvent e = new CadessignerChainValidationProgressEvent(this); 
            e.eventKind = eventKind; 
            e.certRDN = certRDN; 
            e.CACertRDN = cACertRDN; 
            e.action = action[0];
            try {
                eventListener.chainValidationProgress(e);
            }
            catch (Throwable ex) {
                XmlSecurityException se =
                    new XmlSecurityException(ex, -1,
                        "An unhandled error occurred in the ChainValidationProgress event handler: " + 
                        ex.getMessage());
                CadessignerErrorEvent errorEvent = new CadessignerErrorEvent(this);
                errorEvent.errorCode = se.getErrorCode();
                errorEvent.description = se.getMessage();
                eventListener.error(errorEvent);
                engine.setException(se);
            }
            action[0] = e.action;
        } 
    }

    /**
     * A failure in the error handler is not passed back to the error handler, which would recurse.
     * It is only stored on the engine.
     */
    @Override
    public void fireError(int errorCode, String description) { 
        if (eventListener != null) { 
            CadessignerErrorEvent e = new CadessignerErrorEvent(this); 
            e.errorCode = errorCode; 
            e.description = description; 
            try {
                eventListener.error(e);
            }
            catch (Throwable ex) {
                XmlSecurityException se =
                    new XmlSecurityException(ex, -1,
                        "An unhandled error occurred in the Error event handler: " + 
                        ex.getMessage());
                engine.setException(se);
            }
        } 
    }

    /**
     * signedData[0] is the slot through which the handler returns its result. It starts with the
     * engine's value, and whatever e.signedData holds after the handler, set or not, is written
     * back.
     */
    @Override
    public void fireExternalSign(String operationId, String hashAlgorithm, String pars, String data, String[] signedData) { 
        if (eventListener != null) { 
            CadessignerExternalSignEvent e = new CadessignerExternalSignEvent(this); 
            e.operationId = operationId; 
            e.hashAlgorithm = hashAlgorithm; 
            e.pars = pars; 
            e.data = data; 
            e.signedData = signedData[0];
            try {
                eventListener.externalSign(e);
            }
            catch (Throwable ex) {
                XmlSecurityException se =
                    new XmlSecurityException(ex, -1,
                        "An unhandled error occurred in the ExternalSign event handler: " + 
                        ex.getMessage());
                CadessignerErrorEvent errorEvent = new CadessignerErrorEvent(this);
                errorEvent.errorCode = se.getErrorCode();
                errorEvent.description = se.getMessage();
                eventListener.error(errorEvent);
                engine.setException(se);
            }
            signedData[0] = e.signedData;
        } 
    }

    /**
     * This event carries only an event ID and a parameter string. The handler cannot return
     * anything.
     */
    @Override
    public void fireNotification(String eventID, String eventParam) { 
        if (eventListener != null) { 
            CadessignerNotificationEvent e = new CadessignerNotificationEvent(this); 
            e.eventID = eventID; 
            e.eventParam = eventParam; 
            try {
                eventListener.notification(e);
            }
            catch (Throwable ex) {
                XmlSecurityException se =
                    new XmlSecurityException(ex, -1,
                        "An unhandled error occurred in the Notification event handler: " + 
                        ex.getMessage());
                CadessignerErrorEvent errorEvent = new CadessignerErrorEvent(this);
                errorEvent.errorCode = se.getErrorCode();
                errorEvent.description = se.getMessage();
                eventListener.error(errorEvent);
                engine.setException(se);
            }
        } 
    }

    /**
     * Two values come back to the engine: timestampResponse[0] and suppressDefault[0]. Both are
     * copied back after the handler, even if it threw.
     */
    @Override
    public void fireTimestampRequest(String TSA, String timestampRequest, String timestampResponse[], boolean suppressDefault[]) { 
        if (eventListener != null) { 
            CadessignerTimestampRequestEvent e = new CadessignerTimestampRequestEvent(this); 
            e.TSA = TSA; 
            e.timestampRequest = timestampRequest; 
            e.timestampResponse = timestampResponse[0]; 
            e.suppressDefault = suppressDefault[0];
            try {
                eventListener.timestampRequest(e);
            }
            catch (Throwable ex) {
                XmlSecurityException se =
                    new XmlSecurityException(ex, -1,
                        "An unhandled error occurred in the TimestampRequest event handler: " + 
                        ex.getMessage());
                CadessignerErrorEvent errorEvent = new CadessignerErrorEvent(this);
                errorEvent.errorCode = se.getErrorCode();
                errorEvent.description = se.getMessage();
                eventListener.error(errorEvent);
                engine.setException(se);
            }
            timestampResponse[0] = e.timestampResponse;
            suppressDefault[0] = e.suppressDefault;
        } 
    }

    /**
     * This event has no writable fields, so nothing is copied back.
     */
    @Override
    public void fireTLSCertNeeded(String host, String CANames) { 
        if (eventListener != null) { 
            CadessignerTLSCertNeededEvent e = new CadessignerTLSCertNeededEvent(this); 
            e.host = host; 
            e.CANames = CANames; 
            try {
                eventListener.TLSCertNeeded(e);
            }
            catch (Throwable ex) {
                XmlSecurityException se =
                    new XmlSecurityException(ex, -1,
                        "An unhandled error occurred in the TLSCertNeeded event handler: " + 
                        ex.getMessage());
                CadessignerErrorEvent errorEvent = new CadessignerErrorEvent(this);
                errorEvent.errorCode = se.getErrorCode();
                errorEvent.description = se.getMessage();
                eventListener.error(errorEvent);
                engine.setException(se);
            }
        } 
    }

    /**
     * accept[0] goes into the event and is written back after the handler. If the handler leaves
     * e.accept alone, the engine keeps its original value.
     */
    @Override
    public void fireTLSCertValidate(String serverHost, String serverIP, boolean[] accept) { 
        if (eventListener != null) { 
            CadessignerTLSCertValidateEvent e = new CadessignerTLSCertValidateEvent(this); 
            e.serverHost = serverHost; 
            e.serverIP = serverIP; 
            e.accept = accept[0];
            try {
                eventListener.TLSCertValidate(e);
            }
            catch (Throwable ex) {
                XmlSecurityException se =
                    new XmlSecurityException(ex, -1,
                        "An unhandled error occurred in the TLSCertValidate event handler: " + 
                        ex.getMessage());
                CadessignerErrorEvent errorEvent = new CadessignerErrorEvent(this);
                errorEvent.errorCode = se.getErrorCode();
                errorEvent.description = se.getMessage();
                eventListener.error(errorEvent);
                engine.setException(se);
            }
            accept[0] = e.accept;
        } 
    }

    /**
     * connectionId is passed to the event by reference, not copied. abort[0] is copied in and
     * written back.
     */
    @Override
    public void fireTLSEstablished(String host, String version, String ciphersuite, byte[] connectionId, boolean[] abort) { 
        if (eventListener != null) { 
            CadessignerTLSEstablishedEvent e = new CadessignerTLSEstablishedEvent(this); 
            e.host = host; 
            e.version = version; 
            e.ciphersuite = ciphersuite; 
            // The handler sees the engine's own array, so any change it makes to the bytes is
            // visible to the engine.
            e.connectionId = connectionId; 
            e.abort = abort[0];
            try {
                eventListener.TLSEstablished(e);
            }
            catch (Throwable ex) {
                XmlSecurityException se =
                    new XmlSecurityException(ex, -1,
                        "An unhandled error occurred in the TLSEstablished event handler: " + 
                        ex.getMessage());
                CadessignerErrorEvent errorEvent = new CadessignerErrorEvent(this);
                errorEvent.errorCode = se.getErrorCode();
                errorEvent.description = se.getMessage();
                eventListener.error(errorEvent);
                engine.setException(se);
            }
            abort[0] = e.abort;
        } 
    }

    /**
     * abort[0] is copied in and written back after the handler, as in TLSEstablished.
     */
    @Override
    public void fireTLSHandshake(String host, boolean[] abort) { 
        if (eventListener != null) { 
            CadessignerTLSHandshakeEvent e = new CadessignerTLSHandshakeEvent(this); 
            e.host = host; 
            e.abort = abort[0];
            try {
                eventListener.TLSHandshake(e);
            }
            catch (Throwable ex) {
                XmlSecurityException se =
                    new XmlSecurityException(ex, -1,
                        "An unhandled error occurred in the TLSHandshake event handler: " + 
                        ex.getMessage());
                CadessignerErrorEvent errorEvent = new CadessignerErrorEvent(this);
                errorEvent.errorCode = se.getErrorCode();
                errorEvent.description = se.getMessage();
                eventListener.error(errorEvent);
                engine.setException(se);
            }
            abort[0] = e.abort;
        } 
    }

    /**
     * This event has no writable fields, so nothing is copied back.
     */
    @Override
    public void fireTLSShutdown(String host) { 
        if (eventListener != null) { 
            CadessignerTLSShutdownEvent e = new CadessignerTLSShutdownEvent(this); 
            e.host = host;
            try {
                eventListener.TLSShutdown(e);
            }
            catch (Throwable ex) {
                XmlSecurityException se =
                    new XmlSecurityException(ex, -1,
                        "An unhandled error occurred in the TLSShutdown event handler: " + 
                        ex.getMessage());
                CadessignerErrorEvent errorEvent = new CadessignerErrorEvent(this);
                errorEvent.errorCode = se.getErrorCode();
                errorEvent.description = se.getMessage();
                eventListener.error(errorEvent);
                engine.setException(se);
            }
        } 
    }

    // End Event Firers

    // Begin Listener support methods
    
    public synchronized void addCadessignerEventListener (CadessignerEventListener l) throws TooManyListenersException{ 
        // Only one listener is held: a second call replaces the first. The declared
        // TooManyListenersException is never thrown here.
        eventListener = l;
    } 

    public synchronized void removeCadessignerEventListener (CadessignerEventListener l) {
        // Clears the listener whatever argument is passed, even one that was never registered.
        eventListener = null;
    } 

    // End Events support methods
}
