/*
 * Carries the host and an abort flag, false by default, to TLSHandshake handlers.
 */
package obnorix;

public class HttpclientTLSHandshakeEvent extends java.util.EventObject {

	public String host = null;

	public boolean abort = false;


	HttpclientTLSHandshakeEvent(Object source) {
		super(source);
	}

}
