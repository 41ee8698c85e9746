/*
 * A data-free event raised when the adapter reports a connection.
 */
package obnorix;

import java.util.EventObject;

public class WebsocketclientConnectEvent extends EventObject  {


    WebsocketclientConnectEvent(Object source) {
        super(source);
    }
}
