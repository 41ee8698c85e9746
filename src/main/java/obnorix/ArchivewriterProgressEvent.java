package obnorix;

import java.util.EventObject;

//5 fields
public class ArchivewriterProgressEvent extends EventObject {
    
    /**
     * Handlers read the four counters and may set cancel; the same instance is handed back to the
     * raiser.
     */
    ArchivewriterProgressEvent(Object source) {
        super(source);
    }
    
    /**
    * <p>The size of data chunk already processed. </p>
    */
    public long processed;

    /**
    * <p>The size of data chunk to process. </p>
    */
    public long total;

    /**
    * <p>The total size of data processed since the start of operation. </p>
    */
    public long overallProcessed;

    /**
    * <p>The total size of data to process during the operation. </p>
    */
    public long overallTotal;

    /**
    * <p>Set this to true from inside the event handler to cancel the operation. </p>
    */
    public boolean cancel;
    
};//class ArchivewriterProgressEvent
