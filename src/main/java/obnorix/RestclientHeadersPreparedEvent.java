/*
 * Event object for the client's headers-prepared notification, holding only its source.
 */
package obnorix;

import java.util.EventObject;

public class RestclientHeadersPreparedEvent extends EventObject {
    RestclientHeadersPreparedEvent(Object s) {
        super(s);
    }

}
