/*
 * Encrypts a PDF that is neither signed nor already encrypted, using either a password or a
 * recipient certificate. Settings come from setters and from the named settings
 * HardenedKeyGeneration, RC4KeyBits and EncryptionHandlerName. encrypt opens the document, chooses
 * a password handler when no recipient is set and a public key handler otherwise, applies the
 * algorithm and permissions, then encrypts. It closes the document even when a step fails and
 * rethrows the failure afterwards. openDocument and closeDocument own the document field, and each
 * failure path releases it and finishes the stream.
 */
package app.signing;

import obnorix.PDF.TElPDFDocument;
import obnorix.PDF.TElPDFPasswordSecurityHandler;
import obnorix.PDF.TElPDFPublicKeySecurityHandler;
import obnorix.PDF.TElPDFSecurityHandler;
import obnorix.PDF.TSBPDFCreateTemporaryStreamEvent;

public class PdfEncryptor extends PdfDocumentComponent {

    /**
     * Holds the parse and format helpers that applySetting and readSetting reach through INSTANCE.
     */
    public static class PdfEncryptorDefaults extends PdfDocumentComponent.Values {
        protected PdfEncryptorDefaults() {}
        public static final PdfEncryptorDefaults INSTANCE = new PdfEncryptorDefaults();
    }

    protected DocumentLoadedOnlyListener listener;

    protected int algorithm, permissionFlags, rc4KeyBits;
    protected boolean encryptMetadata, hardenedKeyGeneration;
    protected String handlerName, userPassword, ownerPassword;
    protected CertificateWrapper recipient;

    public PdfEncryptor(Object owner, Object listener) {
        super(owner, listener);
        // The owner becomes the load listener, and only when it implements
        // DocumentLoadedOnlyListener; otherwise process does nothing.
        if (owner instanceof DocumentLoadedOnlyListener) this.listener = (DocumentLoadedOnlyListener)owner;
        AttributeCodec.ensureInitialized();
        algorithm = 28679;
        encryptMetadata = true;
        rc4KeyBits = 128;
        hardenedKeyGeneration = true;
        handlerName = "";
        userPassword = "";
        ownerPassword = "";
        recipient = null;
        permissionFlags = 0;
        Registry.getInstance().initialize();
    }

    public void setAlgorithmName(String value) { algorithm = HashAlgorithms.symmetricAlgorithmCode(value); }

    public void setEncryptMetadata(boolean value) { encryptMetadata = value; }

    public void setRecipient(CertificateWrapper cert) {
        CoreUtils.ignore(recipient);
        recipient = null;
        // A null cert leaves no recipient, which makes encrypt use a password handler; otherwise a
        // new wrapper is filled from cert's certificate.
        if (cert != null) {
            recipient = new CertificateWrapper();
            cert.getCertificate().clone(recipient.getCertificate(), false);
        }
    }

    public void setPermissionFlags(int value) { permissionFlags = value; }

    public String getAlgorithmName() { return HashAlgorithms.symmetricAlgorithmName(algorithm); }

    public boolean isEncryptMetadata() { return encryptMetadata; }

    public String getUserPassword() { return userPassword; }

    public void setUserPassword(String value) { userPassword = value; }

    public String getOwnerPassword() { return ownerPassword; }

    public void setOwnerPassword(String value) { ownerPassword = value; }

    public CertificateWrapper getRecipient() { return recipient; }

    public int getPermissionFlags() { return permissionFlags; }

    @Override
    protected void applySetting(String name, String value) {
        // Names are matched case-insensitively, so "rc4keybits" also matches. Names not listed
        // here go to the base class.
        if (CoreUtils.equalsIgnoreCaseNullable(name, "HardenedKeyGeneration")) {
            hardenedKeyGeneration = PdfEncryptorDefaults.INSTANCE.parseBoolean(value);
        } else if (CoreUtils.equalsIgnoreCaseNullable(name, "RC4KeyBits")) {
            rc4KeyBits = PdfEncryptorDefaults.INSTANCE.parseInt(value);
        } else if (CoreUtils.equalsIgnoreCaseNullable(name, "EncryptionHandlerName")) {
            handlerName = value;
        } else {
            super.applySetting(name, value);
        }
    }

    void applySettings(TElPDFSecurityHandler handler) {
        int keyBits;
        // Key bits pass through only for algorithm code 28673 and are 0 for any other code.
        // Streams and strings get the same algorithm and size.
        keyBits = algorithm == 28673 ? rc4KeyBits : 0;
        handler.setStreamEncryptionAlgorithm(algorithm);
        handler.setStringEncryptionAlgorithm(algorithm);
        handler.setStreamEncryptionKeyBits(keyBits);
        handler.setStringEncryptionKeyBits(keyBits);
        handler.setEncryptMetadata(encryptMetadata);
    }

    @Override
    protected void process(boolean[] doSign) {
        DocumentLoadedOnlyListener l = listener;
        if (l != null) l.fireDocumentLoaded(doSign);
    }

    @Override
    protected String readSetting(String name) {
        String result;
        if (CoreUtils.equalsIgnoreCaseNullable(name, "HardenedKeyGeneration")) {
            result = PdfEncryptorDefaults.INSTANCE.formatBoolean(hardenedKeyGeneration);
        } else if (CoreUtils.equalsIgnoreCaseNullable(name, "RC4KeyBits")) {
            result = PdfEncryptorDefaults.INSTANCE.formatInt(rc4KeyBits);
        } else if (CoreUtils.equalsIgnoreCaseNullable(name, "EncryptionHandlerName")) {
            result = PdfEncryptorDefaults.INSTANCE.asIs(handlerName);
        } else {
            result = super.readSetting(name);
        }
        return result;
    }

    protected void closeDocument(boolean success) {
        Throwable throwable = null;
        try {
            // If close throws an Exception, whatever throwWithMessage throws for it is kept and
            // finishStream gets false. Other throwables are kept as they are. The document is
            // released and the stream finished before the kept throwable is rethrown.
            document.close(success);
        } catch (Exception ex) {
            try {
                StreamUtils.throwWithMessage(ex, "Failed to save the file");
            } catch (Throwable wrapped) {
                throwable = wrapped;
            }
            success = false;
        } catch (Throwable ex) {
            throwable = ex;
        }
        CoreUtils.ignore(document);
        document = null;
        finishStream(success);
        if (throwable != null) {
            throw sneakyThrow(throwable);
        }
    }

    protected void openDocument() {
        // Streams are opened before the document exists, and every failure below drops the
        // document, nulls the field and calls finishStream(false) before raising.
        openStreams();
        document = new TElPDFDocument();
        try {
            document.setOwnActivatedSecurityHandlers(true);
            document.setOnCreateTemporaryStream(new TSBPDFCreateTemporaryStreamEvent(this));
            document.getPDFFile().setOnCreateTemporaryStream(new TSBPDFCreateTemporaryStreamEvent(this));
            fireIntercept(0, "PDFSigner.BeforeOpenDocument.PDFDocument", document);
            document.open(stream);
            fireIntercept(0, "PDFSigner.AfterOpenDocument.PDFDocument", document);
        } catch (Exception ex) {
            CoreUtils.ignore(document);
            document = null;
            finishStream(false);
            StreamUtils.throwWithMessage(ex, "Failed to load the file");
        }
        // The encrypted and signed checks run only after a successful open, and they release
        // everything the same way a load failure does.
        if (document.getEncrypted()) {
            CoreUtils.ignore(document);
            document = null;
            finishStream(false);
            CoreUtils.throwIntError(0x1900002, "Cannot encrypt already encrypted file");
        }
        if (document.getSigned()) {
            CoreUtils.ignore(document);
            document = null;
            finishStream(false);
            CoreUtils.throwIntError(0x1900007, "Cannot encrypt a signed file");
        }
    }

    public void encrypt() {
        outputBytes = CoreUtils.emptyBytes();
        openDocument();
        boolean success = false;
        Throwable throwable = null;
        TElPDFPasswordSecurityHandler passwordHandler = null;
        TElPDFPublicKeySecurityHandler publicHandler = null;
        try {
            // Any failure up to document.encrypt is caught here, so closeDocument still runs, with
            // success false, before the error is rethrown.
            refreshState();
            notifyDocumentLoaded();
            if (recipient == null) {
                passwordHandler = new TElPDFPasswordSecurityHandler();
                document.setEncryptionHandler(passwordHandler);
            } else {
                publicHandler = new TElPDFPublicKeySecurityHandler();
                document.setEncryptionHandler(publicHandler);
            }
            applySettings(document.getEncryptionHandler());
            if (passwordHandler != null) {
                // Revision 6 is requested only for algorithm code 28679 with hardened key
                // generation on.
                if ((algorithm == 28679) && hardenedKeyGeneration) {
                    passwordHandler.setRevisionNumber(6);
                }
                passwordHandler.setUserPassword(userPassword);
                passwordHandler.setOwnerPassword(ownerPassword);
                applyPermissions(permissionFlags, passwordHandler.getPermissions());
            } else if (publicHandler != null) {
                // One recipient group is added, and it gets the recipient certificate and the
                // permission flags.
                int id = publicHandler.addRecipientGroup();
                if (recipient != null) {
                    publicHandler.getRecipientGroup(id).addRecipient(recipient.getCertificate());
                }
                applyPermissions(permissionFlags, publicHandler.getRecipientGroup(id).getPermissions());
                // A null or empty handler name falls back to the fixed default name.
                String name = !CoreUtils.isNullOrEmpty(handlerName) ? handlerName
                            : "Adobe.PPKLite";
                publicHandler.setCustomName(name);
            }
            document.encrypt();
            success = true;
        } catch (Throwable ex) {
            throwable = ex;
        }
        closeDocument(success);
        CoreUtils.ignore(passwordHandler);
        CoreUtils.ignore(publicHandler);
        if (throwable != null) {
            throw sneakyThrow(throwable);
        }
    }

    // Rethrows any throwable without declaring it.
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // The cast to T is unchecked, so the caught throwable leaves as it is. Callers write
        // "throw sneakyThrow(...)" so that the compiler sees the path end.
        throw (T) thrown;
    }

}
