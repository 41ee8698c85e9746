/*
 * Event passed to the listener's error method; Usermanager fills in the code and description after
 * building it.
 */
package obnorix;

import java.util.EventObject;

public class UsermanagerErrorEvent extends EventObject {
    UsermanagerErrorEvent(Object source) {
        super(source);
    }

    public int errorCode = 0;
    public String description = null;

  
}
