/*
 * Event object for a metadata request on a connection. The metadata field starts null and is
 * public, so a handler can fill it.
 */
package obnorix;

import java.util.EventObject;

public class SamlidpserverMetadataRequestEvent extends EventObject {
    public long connectionID;
    public String metadata;

    SamlidpserverMetadataRequestEvent(Object source) {
        super(source);

        this.connectionID = 0;  
        this.metadata = null;  
    }
}
