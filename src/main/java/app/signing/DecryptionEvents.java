package app.signing;

/**
 * Callbacks raised during decryption.
 */
public interface DecryptionEvents {


    void fireSaveExternalData(byte[] data);

    /**
     * The handler sets the array to supply decryption information.
     */
    void fireDecryptionInfoNeeded(boolean[] third);

}
