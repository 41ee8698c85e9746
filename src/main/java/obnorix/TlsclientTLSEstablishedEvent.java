package obnorix;

import java.util.EventObject;

/**
 * The properties of this class define an event fired by Tlsclient.
 */
public class TlsclientTLSEstablishedEvent extends EventObject {
	public String host = null;
	public String version = null;
	public String ciphersuite = null;
	public byte[] connectionId = null;
	/**
	 * Starts with the caller's value, and a handler sets it to request an abort.
	 */
	public boolean abort = false;
TlsclientTLSEstablishedEvent(Object source) { super(source); }

}
