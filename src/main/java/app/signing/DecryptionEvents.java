package app.signing;

/**
 * Callbacks raised during decryption.
 */
public interface DecryptionEvents {


    void fireSaveExternalData(byte[] externalData);

    /**
     * The handler sets cancelDecryption[0] to true to stop further decryption attempts.
     */
    void fireDecryptionInfoNeeded(boolean[] cancelDecryption);

}
