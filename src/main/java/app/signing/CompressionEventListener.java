/*
 * Callbacks around compressing files: before and after each file, preparing a file, progress,
 * password requests and recipients found. The array parameters let the handler cancel or supply
 * values.
 */
package app.signing;

public interface CompressionEventListener {
  void fireBeforeCompressFile(String path, long fileSize, int dataSource);
  void fireAfterCompressFile(String path, long fileSize, int dataSource);
  void fireDecryptionPasswordNeeded(String passwordTarget, boolean[] cancel);
  void fireRecipientFound(byte[] publicKeyHash, boolean certFound);
  /**
   * dataSource, localPath and action are in/out slots.
   */
  void firePrepareFile(String path, long fileSize, int[] dataSource, String[] localPath, int[] action);
  void fireProgress(long processed, long total, long overallProcessed, long overallTotal, boolean[] cancel);
}
