package obnorix;

import java.util.EventObject;

/**
 * Asks the handler for the pre-shared key that matches the identity the client offered.
 */
public class RestserverTLSPSKEvent extends EventObject {
    RestserverTLSPSKEvent(Object s) {
        super(s);
    }

	/**
         *  The ID of a TLS connection. 
         *
	 */
	public long connectionID = 0l;
	/**
         *  The PSK identity. 
         *
	 */
	public String identity = null;
	/**
         *  Set this parameter to the PSK that corresponds to the identity. 
         *
	 */
	public String PSK = null;
	/**
         *  This parameter governs the ciphersuite selection. 
         *
	 */
	public String ciphersuite = null;
}
