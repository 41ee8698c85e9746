/*
 * Passes a host and a CA names string to the TLSCertNeeded handler; no field is read back
 * afterwards.
 */
package obnorix;

import java.util.EventObject;

public class MessagetimestamperTLSCertNeededEvent extends EventObject   {
	public String host;
	public String CANames;
	
    MessagetimestamperTLSCertNeededEvent(Object source) {
        super(source);
        
        this.host = null;
        this.CANames = null;
    }
}
