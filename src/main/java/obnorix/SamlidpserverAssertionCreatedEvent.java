/*
 * Event object for a created assertion, carrying its connection, origin, type and content in
 * public, mutable fields that start at zero or null.
 */
package obnorix;

import java.util.EventObject;

public class SamlidpserverAssertionCreatedEvent extends EventObject {
    public long connectionID;
    public int assertionOrigin;
    public String assertionType;
    public String content;

    SamlidpserverAssertionCreatedEvent(Object source) {
        super(source);

        this.connectionID = 0;  
        this.assertionOrigin = 0;  
        this.assertionType = null;  
        this.content = null;  
    }
}
