/*
 * A data-free event raised when the adapter reports a disconnection.
 */
package obnorix;

import java.util.EventObject;

public class WebsocketclientDisconnectEvent extends EventObject {

    WebsocketclientDisconnectEvent(Object source) {
        super(source);
    }
}
