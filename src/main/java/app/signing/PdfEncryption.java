/*
 * Describes the encryption found on a PDF. loadFrom reads a library security handler into public
 * fields: handler kind, algorithm code, key size, permission flags, metadata flag and custom name.
 * reset puts the defaults back, and the constructor calls it, so a new instance starts with
 * handlerType 0 and an empty name.
 */
package app.signing;

import obnorix.PDF.TElPDFPasswordSecurityHandler;
import obnorix.PDF.TElPDFPermissions;
import obnorix.PDF.TElPDFSecurityHandler;

public class PdfEncryption extends Item {

    public PdfDocumentComponent context = null;

    public int handlerType, algorithm, keyBits, permissions;
    public boolean encryptMetadata, revision6;
    public String handlerName;

    public PdfEncryption() {
        reset();
    }

    public int getHandlerType() { return handlerType; }

    public String getAlgorithmName() { return HashAlgorithms.symmetricAlgorithmName(algorithm); }

    public boolean isEncryptMetadata() { return encryptMetadata; }

    public int getPermissions() { return permissions; }

    /**
     * Each granted permission adds its own bit. For example, annotations plus low-quality print
     * gives 0x01 | 0x40 = 0x41, and nothing granted gives 0.
     */
    public int permissionsToFlags(TElPDFPermissions value) {
        int result = 0;
        if (value.getAnnotations()) {
            result |= 0x01;
        }
        if (value.getAssemble()) {
            result |= 0x02;
        }
        if (value.getExtract()) {
            result |= 0x04;
        }
        if (value.getExtractAcc()) {
            result |= 0x08;
        }
        if (value.getFillInForms()) {
            result |= 0x10;
        }
        if (value.getHighQualityPrint()) {
            result |= 0x20;
        }
        if (value.getLowQualityPrint()) {
            result |= 0x40;
        }
        if (value.getModify()) {
            result |= 0x80;
        }
        return result;
    }

    public void reset() {
        handlerType = 0;
        encryptMetadata = false;
        permissions = 0;
        algorithm = 0x7FFF;
        keyBits = 0;
        handlerName = "";
        revision6 = false;
    }

    @Override
    public void copyFrom(Item source) {
        if (!(source instanceof PdfEncryption)) {
            CoreUtils.throwInvalidObjectType();
        }
    }

    public void loadFrom(TElPDFSecurityHandler handler) {
        TElPDFPasswordSecurityHandler pwdHandler = handler instanceof TElPDFPasswordSecurityHandler
                ? (TElPDFPasswordSecurityHandler)handler : null;
        // A null handler already made pwdHandler null above; here the fields are only cleared back
        // to their defaults.
        if (handler == null) {
            reset();
            return;
        }
        // 1 = password handler, 2 = any other (public key) handler
        handlerType = pwdHandler == null ? 2 : 1;
        encryptMetadata = handler.getEncryptMetadata();
        algorithm = handler.getStreamEncryptionAlgorithm();
        // Key size is recorded only for algorithm code 28673; every other code stores 0.
        keyBits = algorithm == 28673 ? handler.getStreamEncryptionKeyBits() : 0;
        handlerName = handler.getCustomName();
        // False only for a password handler using algorithm 28679 whose revision number is not 6;
        // every other combination gives true.
        revision6 = algorithm != 28679 || pwdHandler == null || pwdHandler.getRevisionNumber() == 6;
        if (pwdHandler == null) {
            return;
        }
        // Public key handlers returned above, so only password handlers set permissions here.
        permissions = permissionsToFlags(pwdHandler.getPermissions());
    }

    @Override
    public Item newInstance() { return new PdfEncryption(); }

}
