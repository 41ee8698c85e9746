package obnorix;

import java.util.EventObject;

//5 fields
public class AsicverifierFileExtractionStartEvent extends EventObject {
    
    /**
     * Raised before each file is extracted; the handler sets extract and destFile.
     */
    AsicverifierFileExtractionStartEvent(Object source) {
        super(source);
    }
    
    /**
    * <p>Contains the full path/name of the file within the document, as it appears in the ASiC container's directory.</p>
    */
    public String fileName;

    /**
     * File size in bytes, as a long.
     */
    public long fileSize;

    /**
     * Modification date as given by the container, kept as a string.
     */
    public String modDate;

    /**
     * Written by the handler to choose whether this file is extracted.
     */
    public boolean extract;

    /**
     * Written by the handler as the target path for the extracted file.
     */
    public String destFile;
    
};//class AsicverifierFileExtractionStartEvent
