/*
 * Callbacks the reader invokes, one per event kind. An exception thrown from any of them is caught
 * and reported through error. If error itself throws, the exception is only stored on the
 * extractor.
 */
package obnorix;

import java.util.EventListener;

public interface ArchivereaderEventListener extends EventListener {
	public void afterExtractFile(ArchivereaderAfterExtractFileEvent e);
	public void beforeExtractFile(ArchivereaderBeforeExtractFileEvent e);
	public void decryptionPasswordNeeded(ArchivereaderDecryptionPasswordNeededEvent e);
	public void error(ArchivereaderErrorEvent e);
	public void notification(ArchivereaderNotificationEvent e);
	public void progress(ArchivereaderProgressEvent e);
	public void recipientFound(ArchivereaderRecipientFoundEvent e);
	public void signatureFound(ArchivereaderSignatureFoundEvent e);
	public void supercoreIntercept(ArchivereaderSupercoreInterceptEvent e);
}
