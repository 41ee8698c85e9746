/*
 * Carries the server host and IP to the TLSCertValidate handler. The accept field arrives holding
 * the engine's value, and its final value is written back.
 */
package obnorix;

import java.util.EventObject;

public class MessagetimestamperTLSCertValidateEvent extends EventObject   {
	public String serverHost;
	public String serverIP;
	public boolean accept;
	
    MessagetimestamperTLSCertValidateEvent(Object source) {
        super(source);
        
        this.serverHost = null;
        this.serverIP = null;
        this.accept = false;
    }
}
