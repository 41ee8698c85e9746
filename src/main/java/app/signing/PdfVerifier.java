/*
 * Verifies the signatures in a PDF document and removes signatures from it. It works either in
 * one-shot calls or in a view session that keeps the document open between calls. Every entry
 * point opens the document through openDocument and then runs the same load sequence: decryption
 * setup, state refresh, signature loading, optional validation of all signatures, and the loaded
 * notification. It then closes the document at once, or leaves it open until closeForView.
 * Chain-validation options and the certificate, CRL and OCSP lists live in the inherited
 * validationContext, which the accessors read and write directly. Hook methods from the base class
 * are forwarded to an owner that implements PdfSignatureListener, and are dropped when there is
 * none.
 */
package app.signing;

import org.freepascal.rtl.TObject;

import obnorix.Base.SBBufferUtils;
import obnorix.Base.SBDateUtils;
import obnorix.Base.SBStrUtils;
import obnorix.Base.SBUtils;
import obnorix.Base.TElMemoryStream;
import obnorix.Base.TElStream;
import obnorix.Base.TElX509Certificate;
import obnorix.Base.TElX509CertificateValidateResult;
import obnorix.Base.TElX509CertificateValidator;
import obnorix.Base.TSBCertificateValidateEvent;
import obnorix.Base.TSBCertificateValidity;
import obnorix.Base.TSBInteger;
import obnorix.Base.TSBString;
import obnorix.PDF.TElPDFDocument;
import obnorix.PDF.TSBPDFCreateTemporaryStreamEvent;
import obnorix.PDF.TSBPDFDecryptionInfoNeededEvent;

/**
 * document, signatureResults, timestamps, validationContext, opened, validating and outputBytes
 * are not declared here; they come from PdfSignatureValidator and are shared by every method
 * below.
 */
public class PdfVerifier extends PdfSignatureValidator implements TSBCertificateValidateEvent.Callback {
    /**
     * Set only when the owner passed to the constructor implements PdfSignatureListener. Otherwise
     * it stays null, and every report and confirm hook below then does nothing.
     */
    protected PdfSignatureListener listener;
    /**
     * When false, the load sequence skips validateAllSignatures, so signatures are loaded but not
     * validated by that step.
     */
    protected boolean validateSignatures;
    /**
     * Only stored and returned through the getter and setter; nothing in this class reads it
     * otherwise.
     */
    protected String profile;
    /**
     * Holds the argument of the last openDocument call. closeDocument passes the validate flag to
     * finishStream only when it is true, and removeSignatureEdit and closeForView(true) refuse to
     * run when it is false.
     */
    protected boolean editMode;

    /**
     * The listener is taken from the owner before the one-time initializations run.
     * validationMoment starts as the empty date-time from the date utilities.
     */
    public PdfVerifier(Object owner, Object config) {
        super(owner, config);
        if (owner instanceof PdfSignatureListener) {
            listener = (PdfSignatureListener) owner;
        }
        AttributeCodec.initialize();
        validationMoment = SBDateUtils.emptyDateTime();
        validateSignatures = true;
        profile = "";
        editMode = false;
        Registry.getInstance().initialize();
        obnorix.PKIPDF.SBPAdES.initialize();
    }

    /**
     * Runs at the end of verify, removeSignatureChecked and closeForView, whether or not the
     * operation failed.
     */
    protected void resetState() {
        validationContext.reset();
    }

    /**
     * Strict mode is stored as the context's offline mode; setStrictMode writes the same flag.
     */
    public boolean isStrictMode() {
        return validationContext.isOfflineMode();
    }

    public int getRevocationCheck() {
        return validationContext.getRevocationCheck();
    }

    /**
     * Backed by the context's lenient mode, which the IgnoreChainValidationErrors setting also
     * reads and writes through readSetting and applySetting.
     */
    public boolean isIgnoreChainValidationErrors() {
        return validationContext.isLenientMode();
    }

    public CertificateWrapperList getTrustedCertificates() {
        return validationContext.getCertificates();
    }

    public CertificateWrapperList getKnownCertificates() {
        return validationContext.getKnownCertificates();
    }

    public CertificateWrapperList getBlockedCertificates() {
        return validationContext.getBlockedCertificates();
    }

    public CrlList getKnownCRLs() {
        return validationContext.getCrlList();
    }

    public OcspResponseList getKnownOCSPs() {
        return validationContext.getOcspResponses();
    }

    /**
     * Reports the inherited validating flag. verify and removeSignatureChecked clear it before
     * loading, and validateCertificate clears it when a signature's validation result is nonzero.
     */
    public boolean isLoaded() {
        return validating;
    }

    public AuthSettings getProxy() {
        return validationContext.getProxySettings();
    }

    public ConnectionOptions getSocketSettings() {
        return validationContext.getSocketSettings();
    }

    public SslSettings getTLSSettings() {
        return validationContext.getTLSSettings();
    }

    public CertificateWrapperList getTLSClientChain() {
        return validationContext.getCertChain();
    }

    /**
     * The TLS server chain is read from the context's validated certificates, not from a separate
     * list.
     */
    public CertificateWrapperList getTLSServerChain() {
        return validationContext.getValidatedCerts();
    }

    public String getProfile() {
        return profile;
    }

    public boolean isValidateSignatures() {
        return validateSignatures;
    }

    /**
     * One-shot verification: opens the input without edit mode, runs the load sequence, then
     * resets state and closes the document. A failure in the load steps is held until cleanup has
     * run and is then rethrown unchanged. A failure inside openDocument happens before the try, so
     * no close follows it.
     */
    public void verify() {
        this.outputBytes = CoreUtils.emptyBytes();
        this.validating = false;
        Throwable th = null;
        openDocument(false);
        try {
            prepareDecryption();
            refreshState();
            loadSignatures();
            // Validation runs only when it is enabled and at least one signature was loaded. With
            // zero signatures the document is still reported as loaded.
            if (validateSignatures && signatureResults.count() > 0) {
                validateAllSignatures();
            }
            notifyDocumentLoaded();
        } catch (Throwable t) {
            th = t;
        }
        // Cleanup runs on success and on failure alike. closeDocument(false) passes false both to
        // document.close and to finishStream.
        resetState();
        closeDocument(false);
        if (th != null) {
            throw sneakyThrow(th);
        }
    }

    /**
     * Removes signatures from a document already held open in edit mode, keeping signatureResults
     * and timestamps in step with the document. A negative index removes every signature; a
     * non-negative index must be below the current signature count.
     */
    protected void removeSignatureEdit(int index, int outputFormat) {
        int keepOption;
        if (!editMode) {
            CoreUtils.throwIntError(1048585, "The component is not in edit mode");
        }
        if (document.getSignatureCount() == 0) {
            CoreUtils.throwIntError(26214408, "The document is not signed");
        }
        // Negative indexes pass this check because they select removal of all signatures below.
        if (index >= 0 && document.getSignatureCount() <= index) {
            CoreUtils.throwIntError(1048577, "Index out of bounds");
        }
        // Results must match the document's signatures one to one, or removing by index would drop
        // the wrong result entry.
        if (document.getSignatureCount() != signatureResults.count()) {
            CoreUtils.throwIntError(1048579, "Inconsistent state");
        }
        // Maps the caller's format to the keep option passed to removeSignature: 2 gives 1, 3
        // gives 2, and any other value, such as 0 or 1, gives 0.
        if (outputFormat == 2) {
            keepOption = 1;
        } else if (outputFormat != 3) {
            keepOption = 0;
        } else {
            keepOption = 2;
        }
        if (index >= 0) {
            document.removeSignature(index, (short) keepOption);
            // The result entry is removed at the same index, so results for later signatures shift
            // down by one, as the document's own list does.
            this.signatureResults.removeAndRelease(index);
            // Drop timestamps of the removed signature and shift the indexes of later ones
            int i = 0;
            // Example: removing index 1 when timestamp lookup indexes are 0, 1, 2 deletes the
            // second entry and renumbers the third to 1, leaving 0, 1. i is not advanced after a
            // removal because the next entry has moved into slot i.
            while (i < this.timestamps.count()) {
                int lookup = this.timestamps.getItem(i).getLookupIndex();
                if (lookup == index) {
                    this.timestamps.removeAndRelease(i);
                    continue;
                }
                if (lookup > index) {
                    this.timestamps.getItem(i).setLookupIndex(lookup - 1);
                }
                i++;
            }
            return;
        }
        // Removes position 0 until none remain, because each removal renumbers the signatures
        // after it. Results and timestamps are then cleared in one step each.
        while (document.getSignatureCount() > 0) {
            document.removeSignature(0, (short) keepOption);
        }
        signatureResults.clear();
        timestamps.clear();
    }

    /**
     * Reads the listener once into a local and calls it only if it is non-null. Every report and
     * confirm hook below follows the same pattern.
     */
    @Override
    protected void reportStatus(int index, String subjectRDN, int validationResult, int validationDetails) {
        PdfSignatureListener eventListener = this.listener;
        if (eventListener != null) {
            eventListener.fireChainValidated(index, subjectRDN, validationResult, validationDetails);
        }
    }

    @Override
    protected void reportMessage(int kind, String certRDN, String caCertRDN) {
        PdfSignatureListener eventListener = this.listener;
        if (eventListener != null) {
            eventListener.fireChainElementNeeded(kind, certRDN, caCertRDN);
        }
    }

    @Override
    protected void reportChainInfo(int kind, String certRDN, String caCertRDN, String url, int[] action) {
        PdfSignatureListener eventListener = this.listener;
        if (eventListener != null) {
            eventListener.fireChainElementDownload(kind, certRDN, caCertRDN, url, action);
        }
    }

    @Override
    protected void reportSignerInfo(int index, String issuerRDN, byte[] serialNumber, byte[] subjectKeyID, int validationResult) {
        PdfSignatureListener eventListener = this.listener;
        if (eventListener != null) {
            eventListener.fireSignatureValidated(index, issuerRDN, serialNumber, subjectKeyID, validationResult);
        }
    }

    @Override
    protected void reportSignatureDetails(int index, String issuerRDN, byte[] serialNumber, byte[] subjectKeyID, String time, int validationResult, int chainValidationResult, int chainValidationDetails) {
        PdfSignatureListener eventListener = this.listener;
        if (eventListener != null) {
            eventListener.fireTimestampValidated(index, issuerRDN, serialNumber, subjectKeyID, time, validationResult, chainValidationResult, chainValidationDetails);
        }
    }

    /**
     * The one-element boolean arrays are passed through unchanged so the listener can set
     * validateSignature[0] and validateChain[0].
     */
    @Override
    protected void confirmSignature(int index, String issuerRDN, byte[] serialNumber, byte[] subjectKeyID, boolean certFound, boolean[] validateSignature, boolean[] validateChain) {
        PdfSignatureListener eventListener = this.listener;
        if (eventListener != null) {
            eventListener.fireSignatureFound(index, issuerRDN, serialNumber, subjectKeyID, certFound, validateSignature, validateChain);
        }
    }

    public void setKnownCRLs(CrlList value) {
        validationContext.setCrlList(value);
    }

    public void setTrustedCertificates(CertificateWrapperList value) {
        validationContext.setCertificates(value);
    }

    public void setKnownOCSPs(OcspResponseList value) {
        validationContext.setOcspResponses(value);
    }

    /**
     * Keys the context recognizes take priority. IgnoreChainValidationErrors is compared ignoring
     * case and parsed as a boolean into lenient mode. Any other key goes to the base class.
     */
    @Override
    protected void applySetting(String key, String value) {
        if (this.validationContext.isKnownProperty(key)) {
            this.validationContext.setConfigProperty(key, value);
        } else if (CoreUtils.equalsIgnoreCaseNullable(key, "IgnoreChainValidationErrors")) {
            this.validationContext.setLenientMode(OptionValues.INSTANCE.parseBoolean(value));
        } else {
            super.applySetting(key, value);
        }
    }

    @Override
    protected void reportStringBytesEvent(String host, String version, String ciphersuite, byte[] connectionId, boolean[] abort) {
        PdfSignatureListener eventListener = this.listener;
        if (eventListener != null) {
            eventListener.fireTLSEstablished(host, version, ciphersuite, connectionId, abort);
        }
    }

    @Override
    protected void reportStringIntsEvent(String eventKind, String certRDN, String caCertRDN, int[] action) {
        PdfSignatureListener eventListener = this.listener;
        if (eventListener != null) {
            eventListener.fireChainValidationProgress(eventKind, certRDN, caCertRDN, action);
        }
    }

    @Override
    protected void confirmStringEvent(String serverHost, String serverIP, boolean[] accept) {
        PdfSignatureListener eventListener = this.listener;
        if (eventListener != null) {
            eventListener.fireTLSCertValidate(serverHost, serverIP, accept);
        }
    }

    @Override
    protected void confirmPromptEvent(String host, boolean[] abort) {
        PdfSignatureListener eventListener = this.listener;
        if (eventListener != null) {
            eventListener.fireTLSHandshake(host, abort);
        }
    }

    @Override
    protected void confirmPublicKeyRecipient(boolean certUsed, String issuerRDN, byte[] serialNumber, byte[] subjectKeyID, boolean needCredential, boolean[] skipThis) {
        PdfSignatureListener eventListener = this.listener;
        if (eventListener != null) {
            eventListener.fireEncrypted(certUsed, issuerRDN, serialNumber, subjectKeyID, needCredential, skipThis);
        }
    }

    @Override
    protected void process(boolean[] cancel) {
        PdfSignatureListener eventListener = this.listener;
        if (eventListener != null) {
            eventListener.fireDocumentLoaded(cancel);
        }
    }

    /**
     * Mirrors applySetting for context properties and IgnoreChainValidationErrors, and adds two
     * read-only indexed keys. For keys starting with PSSUsed[ or SigCMS[, the index is parsed
     * against the current signature count, and the value comes from that signature's result entry.
     */
    @Override
    protected String readSetting(String key) {
        if (this.validationContext.isKnownProperty(key)) {
            return this.validationContext.getConfigProperty(key);
        }
        if (CoreUtils.equalsIgnoreCaseNullable(key, "IgnoreChainValidationErrors")) {
            return OptionValues.INSTANCE.formatBoolean(this.validationContext.isLenientMode());
        }
        if (SBStrUtils.stringStartsWith(key, "PSSUsed[", true)) {
            TSBString strVal = new TSBString();
            TSBInteger intVal = new TSBInteger();
            AttributeCodec.parseIndexedKey(key, this.signatureResults.count(), intVal, strVal);
            // Returns the entry's locked flag formatted as a boolean string.
            return OptionValues.INSTANCE.formatBoolean(this.signatureResults.getPageBoxSettings(intVal.value).locked);
        } else if (!SBStrUtils.stringStartsWith(key, "SigCMS[", true)) {
            return super.readSetting(key);
        } else {
            TSBString cmsStrVal = new TSBString();
            TSBInteger cmsIntVal = new TSBInteger();
            AttributeCodec.parseIndexedKey(key, this.signatureResults.count(), cmsIntVal, cmsStrVal);
            // Converts the entry's customBytes with binaryToString and returns the result without
            // further formatting.
            return OptionValues.INSTANCE.asIs(SBBufferUtils.binaryToString(this.signatureResults.getPageBoxSettings(cmsIntVal.value).customBytes));
        }
    }

    /**
     * Writes the signed version of one signature into a stream: in memory when tempPath is empty,
     * otherwise in a shared file at a generated temp path. The stream is closed before any failure
     * from the copy is rethrown.
     */
    protected void loadSignedVersion(final int index) {
        if (index < 0 || index >= this.signatureResults.count()) {
            CoreUtils.throwIntError(1048577, "Index out of bounds");
        }
        String tempName = null;
        TElStream output;
        if (CoreUtils.isNullOrEmpty(tempPath)) {
            output = new TElMemoryStream();
        } else {
            tempName = generateTempFilePath();
            output = StreamUtils.openStreamShared(tempName);
        }
        Throwable ex = null;
        try {
            // copyStream receives the filled stream together with outputFileName, outputStream and
            // tempPath, and its result becomes outputBytes.
            document.getSignatureEntry(index).getSignedVersion(output);
            outputBytes = StreamUtils.copyStream(output, outputFileName, outputStream, tempPath);
        } catch (Throwable e) {
            ex = e;
        }
        output.close();
        CoreUtils.ignore(output);
        if (!CoreUtils.isNullOrEmpty(tempName)) {
            SBUtils.deleteFile(tempFileName);
        }
        if (ex != null) {
            throw sneakyThrow(ex);
        }
    }

    /**
     * One-shot removal: opens input and output in edit mode, runs the full load sequence, removes
     * one or all signatures, then closes with true. It does not check editMode because
     * openDocument(true) has just set it. It also does not update signatureResults or timestamps,
     * unlike removeSignatureEdit.
     */
    protected void removeSignatureChecked(int index, int outputFormat) {
        int keepOption;
        outputBytes = CoreUtils.emptyBytes();
        validating = false;
        openDocument(true);
        Throwable failure = null;
        try {
            prepareDecryption();
            refreshState();
            loadSignatures();
            if (validateSignatures && this.signatureResults.count() > 0) {
                validateAllSignatures();
            }
            notifyDocumentLoaded();
            // These checks run after loading, so the signature count comes from the document that
            // was just opened.
            if (document.getSignatureCount() == 0) {
                CoreUtils.throwIntError(26214408, "The document is not signed");
            }
            if (index >= 0 && document.getSignatureCount() <= index) {
                CoreUtils.throwIntError(1048577, "Index out of bounds");
            }
            // Same format-to-keep-option mapping as in removeSignatureEdit: 2 gives 1, 3 gives 2,
            // anything else gives 0.
            if (outputFormat == 2) {
                keepOption = 1;
            } else if (outputFormat != 3) {
                keepOption = 0;
            } else {
                keepOption = 2;
            }
            if (index >= 0) {
                document.removeSignature(index, (short) keepOption);
            } else {
                while (document.getSignatureCount() > 0) {
                    document.removeSignature(0, (short) keepOption);
                }
            }
        } catch (Throwable e) {
            failure = e;
        }
        // Because editMode is true here, closeDocument passes true to finishStream unless
        // document.close failed.
        resetState();
        closeDocument(true);
        if (failure != null) {
            throw sneakyThrow(failure);
        }
    }

    @Override
    protected void reportError(int errorCode, String description) {
        PdfSignatureListener eventListener = this.listener;
        if (eventListener != null) {
            eventListener.fireError(errorCode, description);
        }
    }

    @Override
    protected void confirmSignerRecipient(int index, String issuerRDN, byte[] serialNumber, byte[] subjectKeyID, boolean certFound, boolean[] validateTimestamp, boolean[] validateChain) {
        PdfSignatureListener eventListener = this.listener;
        if (eventListener != null) {
            eventListener.fireTimestampFound(index, issuerRDN, serialNumber, subjectKeyID, certFound, validateTimestamp, validateChain);
        }
    }

    public void setKnownCertificates(CertificateWrapperList value) {
        validationContext.setKnownCertificates(value);
    }

    @Override
    protected void onPropertySet(String name, String value) {
        PdfSignatureListener eventListener = this.listener;
        if (eventListener != null) {
            eventListener.fireNotification(name, value);
        }
    }

    /**
     * The argument selects edit mode: true opens both input and output streams, false only the
     * input. The document is configured before open is called: decryption mode, owned security
     * handlers, and decryption and temporary-stream events routed back to this object for both the
     * document and its underlying file.
     */
    protected void openDocument(boolean open) {
        if (open) {
            openStreams();
        } else {
            openInput();
        }
        editMode = open;
        document = new TElPDFDocument();
        try {
            document.setDecryptionMode((short) 2);
            document.setOwnActivatedSecurityHandlers(true);
            document.setOnDecryptionInfoNeeded(new TSBPDFDecryptionInfoNeededEvent(this));
            document.setOnCreateTemporaryStream(new TSBPDFCreateTemporaryStreamEvent(this));
            document.getPDFFile().setOnCreateTemporaryStream(new TSBPDFCreateTemporaryStreamEvent(this));
            // Intercept hooks with fixed names fire just before and just after parsing, with the
            // document as the argument.
            fireIntercept(0, "PDFVerifier.BeforeOpenDocument.PDFDocument", document);
            document.open(stream);
            fireIntercept(0, "PDFVerifier.AfterOpenDocument.PDFDocument", document);
        } catch (Exception e) {
            CoreUtils.ignore(document);
            document = null;
            CoreUtils.ignore(certStorage);
            certStorage = null;
            finishStream(false);
            StreamUtils.throwWithMessage(e, "Failed to load the file");
        }
    }

    public void setRevocationCheck(int value) {
        validationContext.setRevocationCheck(value);
    }

    /**
     * opened is set by a successful openForView and cleared by closeForView. While it is set,
     * removal works on the open document; otherwise a full open, remove and close cycle runs.
     */
    public void removeSignature(int index, int format) {
        if (!this.opened) {
            removeSignatureChecked(index, format);
        } else {
            removeSignatureEdit(index, format);
        }
    }

    public void setBlockedCertificates(CertificateWrapperList value) {
        validationContext.setBlockedCertificates(value);
    }

    /**
     * After notifying the listener, adds every certificate of the configured TLS client chain to
     * the chain builder's retrieved certificates. The count - 1 >= 0 test skips the loop for an
     * empty chain; for a chain of 3 the loop adds entries 0, 1 and 2.
     */
    @Override
    protected void reportPasswordEvent(String host, String caNames) {
        PdfSignatureListener eventListener = this.listener;
        if (eventListener != null) {
            eventListener.fireTLSCertNeeded(host, caNames);
        }
        int count = this.validationContext.getCertChain().count();
        if (count - 1 >= 0) {
            int i = 0;
            do {
                this.validationContext.getChainBuilder().getRetrievedCertificates().add(this.validationContext.getCertChain().getEntry(i).getCertificate(), true);
                i++;
            } while (i != count);
        }
    }

    /**
     * Closes and releases the document and certStorage, finishes the stream, then deletes temp
     * files, in that order, even when document.close fails. A failed close forces validate to
     * false. Any exception raised while reporting that failure is rethrown after cleanup.
     */
    protected void closeDocument(boolean validate) {
        Throwable ex = null;
        try {
            document.close(validate);
        } catch (Exception closeFailure) {
            try {
                StreamUtils.throwWithMessage(closeFailure, "Operation failed");
                validate = false;
            } catch (Throwable e) {
                ex = e;
                validate = false;
            }
        } catch (Throwable e) {
            ex = e;
        }
        CoreUtils.ignore(document);
        document = null;
        CoreUtils.ignore(certStorage);
        certStorage = null;
        // Only edit mode passes validate through; a session without edit mode always finishes with
        // false.
        if (editMode) {
            finishStream(validate);
        } else {
            finishStream(false);
        }
        deleteTempFiles();
        if (ex != null) {
            throw sneakyThrow(ex);
        }
    }

    /**
     * Requires an open document and an index within the results. loadSignedVersion repeats the
     * index check.
     */
    public void openSignature(int index) {
        if ((this.document != null) != true) {
            CoreUtils.throwIntError(1048579, "The document is not opened");
        }
        if (index < 0 || index >= this.signatureResults.count()) {
            CoreUtils.throwIntError(1048577, "Index out of bounds");
        }
        loadSignedVersion(index);
    }

    public void setTLSClientChain(CertificateWrapperList value) {
        validationContext.setCertChain(value);
    }

    public void setStrictMode(boolean value) {
        this.validationContext.setOfflineMode(value);
    }

    /**
     * Revalidates one signature with a new certificate validator that is attached to the context's
     * chain builder only for this call. A nonzero validation result for that entry clears
     * validating; a zero result leaves it unchanged.
     */
    public void validateCertificate(int index) {
        if ((this.document != null) != true) {
            CoreUtils.throwIntError(1048579, "The document is not opened");
        }
        if (index < 0 || index >= this.signatureResults.count()) {
            CoreUtils.throwIntError(1048577, "Index out of bounds");
        }
        this.validator = new TElX509CertificateValidator();
        Throwable ex = null;
        try {
            validationContext.getChainBuilder().attachToValidator(this.validator);
            validateSignature(index, this.validator);
            if (signatureResults.getPageBoxSettings(index).getSignatureValidationResult() != 0) {
                this.validating = false;
            }
        } catch (Throwable e) {
            ex = e;
        }
        // The chain builder is given back its default validator and the temporary one is released
        // before any failure is rethrown.
        validationContext.getChainBuilder().attachDefaultValidator(this.validator);
        CoreUtils.ignore(this.validator);
        this.validator = null;
        if (ex != null) {
            throw sneakyThrow(ex);
        }
    }

    @Override
    protected void reportFatal(String host) {
        PdfSignatureListener eventListener = this.listener;
        if (eventListener != null) {
            eventListener.fireTLSShutdown(host);
        }
    }

    public void setIgnoreChainValidationErrors(boolean value) {
        this.validationContext.setLenientMode(value);
    }

    public void setValidateSignatures(boolean value) {
        this.validateSignatures = value;
    }

    /**
     * Runs the load sequence and leaves the document open; opened becomes true only after every
     * step has succeeded. XmlSecurityException propagates as it is, while other exceptions go to
     * throwWithMessage with an operation-failed message. The argument chooses edit mode as in
     * openDocument.
     */
    public void openForView(boolean open) {
        if (this.opened) {
            CoreUtils.throwIntError(1048579, "The component is already in view mode");
        }
        try {
            this.outputBytes = CoreUtils.emptyBytes();
            openDocument(open);
            prepareDecryption();
            refreshState();
            loadSignatures();
            if (this.validateSignatures && this.signatureResults.count() > 0) {
                validateAllSignatures();
            }
            notifyDocumentLoaded();
            this.opened = true;
        } catch (XmlSecurityException securityError) {
            throw securityError;
        } catch (Exception error) {
            StreamUtils.throwWithMessage(error, "Operation failed");
        }
    }

    /**
     * closeForView(true) is accepted only in edit mode. opened is cleared and resetState runs even
     * when closeDocument fails. The failure is then rethrown through the same exception handling
     * as openForView.
     */
    public void closeForView(boolean validate) {
        if (!((this.document != null) == true)) {
            CoreUtils.throwIntError(1048579, "The document is not opened");
        }
        if (!this.opened) {
            CoreUtils.throwIntError(1048579, "The component is not in view mode");
        }
        if (validate && !this.editMode) {
            CoreUtils.throwIntError(1048585, "The component is not in edit mode");
        }
        try {
            this.outputBytes = CoreUtils.emptyBytes();
            Throwable failure = null;
            try {
                closeDocument(validate);
            } catch (Throwable e) {
                failure = e;
            }
            this.opened = false;
            resetState();
            if (failure != null) {
                throw sneakyThrow(failure);
            }
        } catch (XmlSecurityException securityError) {
            throw securityError;
        } catch (Exception error) {
            StreamUtils.throwWithMessage(error, "Operation failed");
        }
    }

    public void setProfile(String value) {
        this.profile = value;
    }

    /**
     * Sets the validity of every certificate it receives to cvOk, without looking at the
     * certificate or the other result fields.
     */
    @Override
    public final void tsbCertificateValidateEventCallback(TObject sender, TElX509Certificate certificate, TElX509CertificateValidateResult validateParams) {
        validateParams.Validity = TSBCertificateValidity.cvOk;
    }

    // Rethrows any throwable without declaring it in the caller's signature
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // The cast to T is unchecked and erased at runtime, so checked exceptions leave unwrapped.
        // The RuntimeException return type lets callers write throw sneakyThrow(x) so the compiler
        // sees the path end.
        throw (T) thrown;
    }

    /**
     * Shared instance used to parse and format setting values; the constructor is protected, so
     * code here goes through INSTANCE.
     */
    public static class OptionValues extends PdfSignatureValidator.Settings {
        public static final OptionValues INSTANCE = new OptionValues();

        protected OptionValues() {
            super();
        }
    }
}
