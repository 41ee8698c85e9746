package app.signing;

/**
 * Decryption and extraction callbacks. The array parameters are writable by the handler.
 */
public interface DecryptionEventListener {
  void fireSignatureFound(String path, byte[] sigValue, byte[] keyInfo, boolean autoVerified, boolean[] skipVerification, boolean[] valid);
  /**
   * The handler may set skip[0] to skip the file, or report a failure in error[0].
   */
  void fireBeforeExtractFile(String targetFolder, long fileSize, int[] suffix, String[] error, boolean[] skip);
  void fireAfterExtractFile(String fileName, long fileSize, int howToClose);
  void fireDecryptionPasswordNeeded(String encryptor, boolean[] skipOthers);
  void fireRecipientFound(byte[] recipientCert, boolean stop);
  /**
   * The handler sets cancel[0] to request cancellation.
   */
  void fireProgress(long compressed, long compressedTotal, long uncompressed, long total, boolean[] cancel);
}
