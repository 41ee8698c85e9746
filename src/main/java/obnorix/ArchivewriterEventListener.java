package obnorix;

import java.util.EventListener;

/** 
  Listener for the events of {@link Archivewriter Archivewriter}.
  
*/
public interface ArchivewriterEventListener extends EventListener {
  
  /** 
    This event is fired after a file has been compressed.
    
  * @param e An {@link ArchivewriterAfterCompressFileEvent ArchivewriterAfterCompressFileEvent} object that contains the event data.
  */
  void afterCompressFile(ArchivewriterAfterCompressFileEvent e);

  /** 
    This event is fired before a file is compressed.
    
  * @param e An {@link ArchivewriterBeforeCompressFileEvent ArchivewriterBeforeCompressFileEvent} object that contains the event data.
  */
  void beforeCompressFile(ArchivewriterBeforeCompressFileEvent e);

  /** 
    This event is fired when a password is required to decrypt a file.
    
  * @param e An {@link ArchivewriterDecryptionPasswordNeededEvent ArchivewriterDecryptionPasswordNeededEvent} object that contains the event data.
  */
  void decryptionPasswordNeeded(ArchivewriterDecryptionPasswordNeededEvent e);

  /** 
    Reports that an error has occurred during processing.
    
  * @param e An {@link ArchivewriterErrorEvent ArchivewriterErrorEvent} object that contains the event data.
  */
  void error(ArchivewriterErrorEvent e);

  /** 
    Reports additional information during processing.
    
  * @param e An {@link ArchivewriterNotificationEvent ArchivewriterNotificationEvent} object that contains the event data.
  */
  void notification(ArchivewriterNotificationEvent e);

  /** 
    This event is fired when a file is about to be processed.
    
  * @param e An {@link ArchivewriterPrepareFileEvent ArchivewriterPrepareFileEvent} object that contains the event data.
  */
  void prepareFile(ArchivewriterPrepareFileEvent e);

  /** 
    Signifies the progress of an operation.
    
  * @param e An {@link ArchivewriterProgressEvent ArchivewriterProgressEvent} object that contains the event data.
  */
  void progress(ArchivewriterProgressEvent e);

  /** 
    Fires when a recipient is found while searching for a decryption key.
    
  * @param e An {@link ArchivewriterRecipientFoundEvent ArchivewriterRecipientFoundEvent} object that contains the event data.
  */
  void recipientFound(ArchivewriterRecipientFoundEvent e);

  /** 
    Fires when an operation comes from supercore.
    
  * @param e An {@link ArchivewriterSupercoreInterceptEvent ArchivewriterSupercoreInterceptEvent} object that contains the event data.
  */
  void supercoreIntercept(ArchivewriterSupercoreInterceptEvent e);

}
