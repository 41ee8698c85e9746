/*
 * Passes the host to the TLSShutdown handler; nothing is read back.
 */
package obnorix;

import java.util.EventObject;

public class MessagetimestamperTLSShutdownEvent extends EventObject   {
	public String host;
	
    MessagetimestamperTLSShutdownEvent(Object source) {
        super(source);
        
        this.host = null;
    }
}
