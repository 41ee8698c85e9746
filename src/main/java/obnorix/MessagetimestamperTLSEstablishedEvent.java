/*
 * Passes host, version, cipher suite and connection id to the TLSEstablished handler. Only abort
 * is read back, and it returns to the engine through the caller's array.
 */
package obnorix;

import java.util.EventObject;

public class MessagetimestamperTLSEstablishedEvent extends EventObject   {
	public String host;
	public String version;
	public String ciphersuite;
	public byte[] connectionId;
	public boolean abort;
	
    MessagetimestamperTLSEstablishedEvent(Object source) {
        super(source);
        
        this.host = null;
        this.version = null;
        this.ciphersuite = null;
        this.connectionId = null;
        this.abort = false;
    }
}
