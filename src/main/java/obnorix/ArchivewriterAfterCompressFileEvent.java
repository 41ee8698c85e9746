package obnorix;

import java.util.EventObject;

  /** 
    This event is fired after a file has been compressed.
    
    The event handler receives the archive path of the file entry, the size of the source data, and the source of data.
    
  */
public class ArchivewriterAfterCompressFileEvent extends EventObject {
  /** The path to the archive entry being compressed when this event fires. 
  
  */
  public String path = null;
  /** The size of the file being compressed. 
  
  Contains the size of the source data being compressed.
  
  */
  public long fileSize = 0;
  /** The source used as a source of data to be compressed. 
  
  Contains the data source for the file being compressed.
  
  */
  public int dataSource = 0;
  
  /**
   * Package-private, so only this package creates these events. The source is the Archivewriter
   * that fires them.
   */
  ArchivewriterAfterCompressFileEvent (Object source) {
    super(source);
  }
}
