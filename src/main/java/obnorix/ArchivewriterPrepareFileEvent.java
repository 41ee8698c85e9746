package obnorix;

import java.util.EventObject;

//5 fields
public class ArchivewriterPrepareFileEvent extends EventObject {
    
    /**
     * Package-private; handlers receive instances and may write back the fields meant as outputs.
     */
    ArchivewriterPrepareFileEvent(Object source) {
        super(source);
    }
    
    /**
    * <p>The path of the archived file. </p>
    */
    public String path;

    /**
     * Size of the file being added, as a long so sizes above 2 GB fit.
     */
    public long fileSize;

    /**
    * <p>The actual data source of the archived file (in memory, on disk, or taken from the cloud storage). </p>
    */
    public int dataSource;

    /**
    * <p>The local path of the data source file. Effective only if the data source of the created file is
    * disk. </p>
    */
    public String localPath;

    /**
    * <p>Controls the action to be performed when adding the current file. </p>
    */
    public int action;
    
};//class ArchivewriterPrepareFileEvent
