/*
 * Event object reporting an error code and description, which start empty as zero and null.
 */
package obnorix;

import java.util.EventObject;

public class SamlidpserverErrorEvent extends EventObject {
    public int errorCode;
    public String description;

    SamlidpserverErrorEvent(Object source) {
        super(source);

        this.errorCode = 0;  
        this.description = null;  
    }
}
