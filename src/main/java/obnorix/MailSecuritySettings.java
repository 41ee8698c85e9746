package obnorix;

import app.signing.MailSecurityOptions;
import app.signing.XmlSecurityException;

/**
 *  Stores the security settings of an email.
 *
 *  An object of this class contains the signing and encryption settings
 *  to apply to a message.
 *
 */
public class MailSecuritySettings implements Cloneable {
    /**
     * Settings are held in a MailSecurityOptions; several flags map to fields with other names.
     */
    private MailSecurityOptions delegate = null;

    /**
     *  Creates a new security settings object.
     */
    public MailSecuritySettings() {
        delegate = new MailSecurityOptions();
    }

    /**
     * Shares the given object; no copy is made.
     */
    MailSecuritySettings(MailSecurityOptions settings) {
        delegate = settings;
    }

    /**
     *  Provides the message's claimed signing time.
     *
     */
    public String getClaimedSigningTime() { return delegate.getSigningTimeText(); }
    public void setClaimedSigningTime(String value) throws ObnoRixException {
        try {
            delegate.setSigningTime(value);
        } catch (XmlSecurityException ex) {
            throw new ObnoRixException(ex);
        }
    }

    /**
     *  Specifies whether to encrypt this message.
     *
     */
    public boolean getEncrypt() { return delegate.isIncludeCertificates(); }
    /**
     * The encrypt flag is stored in the delegate's include-certificates flag.
     */
    public void setEncrypt(boolean value) throws ObnoRixException {
        try {
            delegate.setIncludeCertificates(value);
        } catch (XmlSecurityException ex) {
            throw new ObnoRixException(ex);
        }
    }

    /**
     *  Selects the algorithm to encrypt this message with.
     *
     */
    public String getEncryptionAlgorithm() { return delegate.getEncryptionAlgorithm(); }
    public void setEncryptionAlgorithm(String value) throws ObnoRixException {
        try {
            delegate.setEncryptionAlgorithm(value);
        } catch (XmlSecurityException ex) {
            throw new ObnoRixException(ex);
        }
    }

    /**
     *  Chooses the algorithm used to compute this email's hash.
     *
     */
    public String getHashAlgorithm() { return delegate.getHashAlgorithm(); }
    public void setHashAlgorithm(String value) throws ObnoRixException {
        try {
            delegate.setHashAlgorithm(value);
        } catch (XmlSecurityException ex) {
            throw new ObnoRixException(ex);
        }
    }

    /**
     *  Specifies whether to sign this email.
     *
     */
    public boolean getSign() { return delegate.isAddTimestamp(); }
    /**
     * The sign flag is stored in the delegate's add-timestamp flag.
     */
    public void setSign(boolean value) throws ObnoRixException {
        try {
            delegate.setAddTimestamp(value);
        } catch (XmlSecurityException ex) {
            throw new ObnoRixException(ex);
        }
    }

    /**
     *  Selects the signature format, one of the ms* constants.
     *
     */
    public int getSignatureFormat() { return delegate.getSignatureFormat(); }
    /**
     * Passed on unchecked here; the ms* constants are 0 (MultipartSigned) and 1 (SignedData).
     */
    public void setSignatureFormat(int value) throws ObnoRixException {
        try {
            delegate.setSignatureFormat(value);
        } catch (XmlSecurityException ex) {
            throw new ObnoRixException(ex);
        }
    }

    /**
     *  Specifies whether the message is signed before it is encrypted.
     *
     */
    public boolean getSignBeforeEncrypt() { return delegate.isIncludeContent(); }
    /**
     * Sign-before-encrypt is stored in the delegate's include-content flag.
     */
    public void setSignBeforeEncrypt(boolean value) throws ObnoRixException {
        try {
            delegate.setIncludeContent(value);
        } catch (XmlSecurityException ex) {
            throw new ObnoRixException(ex);
        }
    }

    /**
     *  Specifies whether the message header is signed.
     *
     */
    public boolean getSignMessageHeader() { return delegate.isArchived(); }
    /**
     * Sign-header is stored in the delegate's archived flag.
     */
    public void setSignMessageHeader(boolean value) throws ObnoRixException {
        try {
            delegate.setArchived(value);
        } catch (XmlSecurityException ex) {
            throw new ObnoRixException(ex);
        }
    }

    /**
     * The copy wraps a clone of the delegate, so the two can be edited apart.
     */
    @Override
    public Object clone() throws CloneNotSupportedException {
        return new MailSecuritySettings((MailSecurityOptions) delegate.clone());
    }
    MailSecurityOptions getDelegate() {
        return delegate;
    }
         /**
    *  Uses MultipartSigned signature format.
    *
    */
    public static final int msMultipartSigned = 0;

   /**
    *  Uses SignedData signature format.
    *
    */
    public static final int msSignedData = 1;

}
