package obnorix;

import java.util.EventObject;

/**
 * Lets the handler allow or reject an incoming connection by address and port.
 */
public class RestserverAcceptEvent extends EventObject {
    RestserverAcceptEvent(Object s) {
        super(s);
    }

	/**
         *  The incoming connection remote address. 
         *
	 */
	public String remoteAddress = null;
	/**
         *  The incoming connection remote port. 
         *
	 */
	public int remotePort = 0;
	/**
         *  Set this parameter to allow or reject the connection. 
         *
	 */
	public boolean accept = false;
}
