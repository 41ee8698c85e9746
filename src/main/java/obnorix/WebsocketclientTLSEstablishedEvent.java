/*
 * Event object with host, version and ciphersuite strings, a connectionId byte array and an abort
 * flag that starts false.
 */
package obnorix;

import java.util.EventObject;

public class WebsocketclientTLSEstablishedEvent extends EventObject {
	public String host = null;
	public String version = null;
	public String ciphersuite = null;
	public byte[] connectionId = null;
	public boolean abort = false;

	WebsocketclientTLSEstablishedEvent(Object source) {
		super(source);
	}
}
