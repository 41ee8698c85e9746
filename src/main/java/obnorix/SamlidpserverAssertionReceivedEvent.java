/*
 * Event object for received assertion content, with its connection and origin. The public fields
 * start at zero or null until set.
 */
package obnorix;

import java.util.EventObject;

public class SamlidpserverAssertionReceivedEvent extends EventObject {
    public long connectionID;
    public int assertionOrigin;
    public String content;

    SamlidpserverAssertionReceivedEvent(Object source) {
        super(source);

        this.connectionID = 0;  
        this.assertionOrigin = 0;  
        this.content = null;  
    }
}
