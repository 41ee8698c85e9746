/*
 * Event object for headers received by the client, holding only its source.
 */
package obnorix;

import java.util.EventObject;

public class RestclientHeadersReceivedEvent extends EventObject {
    RestclientHeadersReceivedEvent(Object s) {
        super(s);
    }

}
