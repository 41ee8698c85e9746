/*
 * Event for error reports, carrying the core's error code and the description text.
 */
package obnorix;

import java.util.EventObject;

public class XmlverifierErrorEvent extends EventObject {
    /**
     * Set to -1 when the event reports a Throwable from another handler.
     */
    public int errorCode = 0;
    public String description = null;

    XmlverifierErrorEvent(Object source) {
        super(source);
    }
}
