package obnorix;

import java.util.EventObject;

/**
 * Reports the parameters of a TLS session once it has been negotiated.
 */
public class RestclientTLSEstablishedEvent extends EventObject {
    RestclientTLSEstablishedEvent(Object s) {
        super(s);
    }

	/**
         *  The negotiated hostname. 
         *
	 */
	public String host = null;
	/**
         *  The version of the negotiated SSL/TLS protocol. 
         *
	 */
	public String version = null;
	/**
         *  The negotiated TLS ciphersuite. 
         *
	 */
	public String ciphersuite = null;
	/**
         *  The TLS connection identifier. 
         *
	 */
	public byte[] connectionId = null;
	/**
         *  If this parameter is set to True, SSL/TLS processing will be interrupted immediately. 
         *
	 */
	public boolean abort = false;
}
