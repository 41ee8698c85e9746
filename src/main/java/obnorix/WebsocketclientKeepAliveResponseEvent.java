/*
 * A data-free event raised when the adapter reports a keep-alive response.
 */
package obnorix;

import java.util.EventObject;

public class WebsocketclientKeepAliveResponseEvent extends EventObject  {


    WebsocketclientKeepAliveResponseEvent(Object source) {
        super(source);
    }
}
