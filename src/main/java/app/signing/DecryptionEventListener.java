/*
 * Callbacks raised while decrypting and extracting: signatures and recipients found, password
 * requests, each file before and after extraction, and progress. Single-element arrays carry the
 * handler's answers, such as cancel or validation choices.
 */
package app.signing;

public interface DecryptionEventListener {
  void fireSignatureFound(String issuerRDN, byte[] serialNumber, byte[] subjectKeyID, boolean certFound, boolean[] validateSignature, boolean[] validateChain);
  /**
   * The handler may set skip[0] to skip the file, or change extractionPath[0].
   */
  void fireBeforeExtractFile(String path, long fileSize, int[] dataSource, String[] extractionPath, boolean[] skip);
  void fireAfterExtractFile(String path, long fileSize, int dataSource);
  void fireDecryptionPasswordNeeded(String passwordTarget, boolean[] cancel);
  void fireRecipientFound(byte[] recipientHash, boolean certFound);
  void fireProgress(long processed, long total, long overallProcessed, long overallTotal, boolean[] cancel);
}
