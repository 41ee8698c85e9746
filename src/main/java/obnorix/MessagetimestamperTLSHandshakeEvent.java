/*
 * Passes the host to the TLSHandshake handler; abort starts from the engine's value and is written
 * back afterwards.
 */
package obnorix;

import java.util.EventObject;

public class MessagetimestamperTLSHandshakeEvent extends EventObject   {
	public String host;
	public boolean abort;
	
    MessagetimestamperTLSHandshakeEvent(Object source) {
        super(source);
        
        this.host = null;
        this.abort = false;
    }
}
