/*
 * Carries an error code and description; handler failures arrive here with code -1.
 */
package obnorix;

import java.util.EventObject;

public class WebsocketclientErrorEvent extends EventObject {
    public int errorCode = 0;
    public String description = null;

    WebsocketclientErrorEvent(Object source) {
        super(source);
    }
}
