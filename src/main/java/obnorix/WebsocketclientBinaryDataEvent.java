/*
 * Carries one received binary chunk; last marks the final chunk of a message.
 */
package obnorix;

import java.util.EventObject;

public class WebsocketclientBinaryDataEvent extends EventObject   {
    public byte[] buffer = null;
    public boolean last = false;

    WebsocketclientBinaryDataEvent(Object source) {
        super(source);
    }
}
