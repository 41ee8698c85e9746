/*
 * Event carrying an integer error code and a description; handler failures arrive with code -1.
 */
package obnorix;

import java.util.EventObject;

public class KmipserverErrorEvent extends EventObject {
    public int errorCode = 0;
    public String description = null;

    KmipserverErrorEvent(Object source) {
        super(source);
    }
}
