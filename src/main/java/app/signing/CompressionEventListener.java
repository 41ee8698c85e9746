package app.signing;

/**
 * Compression callbacks. The array parameters are writable by the handler.
 */
public interface CompressionEventListener {
  void fireBeforeCompressFile(String path, long fileSize, int entryCount);
  void fireAfterCompressFile(String path, long fileSize, int entryCount);
  void fireDecryptionPasswordNeeded(String encryptor, boolean[] skipOthers);
  void fireRecipientFound(byte[] recipientCert, boolean stop);
  /**
   * suffix, error and progress are in/out slots.
   */
  void firePrepareFile(String fileName, long fileSize, int[] suffix, String[] error, int[] progress);
  void fireProgress(long compressed, long compressedTotal, long uncompressed, long total, boolean[] cancel);
}
