/*
 * Wraps one library TElSSHKey and exposes its fields and fingerprints through getters, with
 * algorithm, curve, format and protection codes translated by SshKeyTypes and HashAlgorithms. Each
 * loading constructor reads the key through a temporary SshKeyStore, copies the result in via
 * copyFrom, and releases the store whether or not loading failed. copyFrom and setKey store a
 * clone, so a key set through them is not the caller's instance.
 */
package app.signing;

import java.io.InputStream;

import obnorix.Base.SBBufferUtils;
import obnorix.SSHCommon.TElSSHKey;

/**
 * A wrapper for TElSSHKey class.
 */
public class SshKey extends Item {

    /**
     * Every instance starts with an empty library key, which setKey releases and replaces.
     */
    protected TElSSHKey key = new TElSSHKey();

    public SshKey() {
    }

    /**
     * Constructs SshKey from an input stream that contains a valid SSH key.
     */
    public SshKey(InputStream stream) {
        // An empty passphrase is passed for keys stored without protection. Any failure is held
        // until the store has been released through CoreUtils.ignore, then rethrown unchanged;
        // sneakyThrow lets checked exceptions escape a constructor that declares none.
        try {
            Throwable error = null;
            SshKeyStore subject = new SshKeyStore(null, null);
            try {
                subject.importKey(stream, "");
                copyFrom(subject.getKey());
                error = null;
            } catch (Throwable t) {
                error = t;
            }
            CoreUtils.ignore(subject);
            if (error != null) {
                throw error;
            }
        } catch (Throwable thrown) {
            throw sneakyThrow(thrown);
        }
    }

    /**
     * Constructs SshKey from an input stream that contains a valid SSH key.
     */
    public SshKey(InputStream stream, String passphrase) {
        // Same sequence as the stream constructor, with the given passphrase passed to importKey.
        try {
            Throwable error = null;
            SshKeyStore subject = new SshKeyStore(null, null);
            try {
                subject.importKey(stream, passphrase);
                copyFrom(subject.getKey());
                error = null;
            } catch (Throwable t) {
                error = t;
            }
            CoreUtils.ignore(subject);
            if (error != null) {
                throw error;
            }
        } catch (Throwable thrown) {
            throw sneakyThrow(thrown);
        }
    }

    /**
     * Constructs SshKey from a file that contains a valid SSH key.
     */
    public SshKey(String fileName) {
        try {
            Throwable error = null;
            SshKeyStore subject = new SshKeyStore(null, null);
            try {
                // Loads from the named file instead of a stream; release and rethrow follow the
                // stream constructor.
                subject.loadKey(fileName, "");
                copyFrom(subject.getKey());
                error = null;
            } catch (Throwable t) {
                error = t;
            }
            CoreUtils.ignore(subject);
            if (error != null) {
                throw error;
            }
        } catch (Throwable thrown) {
            throw sneakyThrow(thrown);
        }
    }

    /**
     * Constructs SshKey from a file that contains a valid SSH key.
     */
    public SshKey(String fileName, String passphrase) {
        try {
            Throwable error = null;
            SshKeyStore subject = new SshKeyStore(null, null);
            try {
                subject.loadKey(fileName, passphrase);
                copyFrom(subject.getKey());
                error = null;
            } catch (Throwable t) {
                error = t;
            }
            CoreUtils.ignore(subject);
            if (error != null) {
                throw error;
            }
        } catch (Throwable thrown) {
            throw sneakyThrow(thrown);
        }
    }

    /**
     * Constructs SshKey from a byte array that contains a valid SSH key.
     */
    public SshKey(byte[] memory, int index, int count) {
        try {
            Throwable error = null;
            SshKeyStore subject = new SshKeyStore(null, null);
            try {
                // Only the range selected by index and count is passed through cloneArrayPtr to
                // the store, not the whole array.
                subject.importKeyBytes(SBBufferUtils.cloneArrayPtr(memory, index, count), "");
                copyFrom(subject.getKey());
                error = null;
            } catch (Throwable t) {
                error = t;
            }
            CoreUtils.ignore(subject);
            if (error != null) {
                throw error;
            }
        } catch (Throwable thrown) {
            throw sneakyThrow(thrown);
        }
    }

    /**
     * Constructs SshKey from a byte array that contains a valid SSH key.
     */
    public SshKey(byte[] memory, int index, int count, String passphrase) {
        try {
            Throwable error = null;
            SshKeyStore subject = new SshKeyStore(null, null);
            try {
                subject.importKeyBytes(SBBufferUtils.cloneArrayPtr(memory, index, count), passphrase);
                copyFrom(subject.getKey());
                error = null;
            } catch (Throwable t) {
                error = t;
            }
            CoreUtils.ignore(subject);
            if (error != null) {
                throw error;
            }
        } catch (Throwable thrown) {
            throw sneakyThrow(thrown);
        }
    }

    /**
     * These getters forward straight to the wrapped key and return whatever it gives for parts the
     * key type lacks.
     */
    public byte[] getKdfSalt() {
        return key.getKDFSalt();
    }

    public byte[] getRsaIqmp() {
        return key.getRSAIQMP();
    }

    public byte[] getRsaP() {
        return key.getRSAP();
    }

    public byte[] getRsaQ() {
        return key.getRSAQ();
    }

    public String getComment() {
        return key.getComment();
    }

    public String getSubject() {
        return key.getSubject();
    }

    /**
     * Returns the held instance itself, so changes made through it, such as setComment on the
     * result, affect this SshKey.
     */
    public TElSSHKey getKey() {
        return key;
    }

    @Override
    public void copyFrom(Item src) {
        if (!(src instanceof SshKey)) {
            CoreUtils.throwInvalidObjectType();
        }
        setKey((!(src instanceof SshKey) ? null : (SshKey) src).getKey());
    }

    public void setComment(String value) {
        key.setComment(value);
    }

    public void setKey(TElSSHKey value) {
        // The old key is handed to CoreUtils.ignore and cleared before cloning, so if value is
        // null the clone call throws NullPointerException and this object is left with no key.
        if (key != null) {
            CoreUtils.ignore(key);
            key = null;
        }
        key = value.clone_2();
    }

    public byte[] getRsaPublicExponent() {
        return key.getRSAPublicExponent();
    }

    @Override
    public Item newInstance() {
        return new SshKey();
    }

    public void setSubject(String value) {
        key.setSubject(value);
    }

    public byte[] getRsaPublicModulus() {
        return key.getRSAPublicModulus();
    }

    public byte[] getRsaPrivateExponent() {
        return key.getRSAPrivateExponent();
    }

    public byte[] getDssP() {
        return key.getDSSP();
    }

    public byte[] getDssQ() {
        return key.getDSSQ();
    }

    public byte[] getDssG() {
        return key.getDSSG();
    }

    public byte[] getDssY() {
        return key.getDSSY();
    }

    public byte[] getDssX() {
        return key.getDSSX();
    }

    public String getCurveName() {
        return SshKeyTypes.curveName(key.getCurveID());
    }

    public byte[] getEccD() {
        return key.getECCD();
    }

    public byte[] getEccQx() {
        return key.getECCQX();
    }

    public byte[] getEccQy() {
        return key.getECCQY();
    }

    public byte[] getEdPublic() {
        return key.getEdPublic();
    }

    public byte[] getEdPrivate() {
        return key.getEdPrivate();
    }

    public String getFingerprintMd5() {
        return key.getFingerprintMD5String();
    }

    public String getFingerprintSha1() {
        return key.getFingerprintSHA1String();
    }

    public String getFingerprintSha256() {
        return key.getFingerprintSHA256String();
    }

    public String getAlgorithm() {
        return SshKeyTypes.keyTypeName(key.getAlgorithm());
    }

    public int getBits() {
        return key.getBits();
    }

    /**
     * Returns the format as translated by SshKeyTypes.formatCode, not the library's raw value.
     */
    public int getKeyFormat() {
        return SshKeyTypes.formatCode(key.getKeyFormat());
    }

    public String getKeyProtectionAlgorithm() {
        return HashAlgorithms.symmetricAlgorithmName(key.getKeyProtectionAlgorithm());
    }

    public boolean getIsPrivate() {
        return key.getIsPrivate();
    }

    public boolean getIsPublic() {
        return key.getIsPublic();
    }

    public boolean getIsExtractable() {
        return key.getIsExtractable();
    }

    public int getKdfRounds() {
        return key.getKDFRounds();
    }

    /* Rethrows any throwable without declaring it. */
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // The unchecked cast erases to Throwable, so the original exception is thrown as is; the
        // RuntimeException return type only lets callers write throw sneakyThrow(...) so that the
        // compiler sees the path end.
        throw (T) thrown;
    }

}
