/*
 * Event with a remote address and port and a settable accept flag, false by default.
 */
package obnorix;

import java.util.EventObject;

public class SamlidpserverAcceptEvent extends EventObject {
	public String remoteAddress = null;
	public int remotePort = 0;
	public boolean accept = false;
	
	SamlidpserverAcceptEvent(Object source) {
		super(source);
	}
}
