/*
 * Carries the host and a hint string to TLSPSK handlers.
 */
package obnorix;

public class HttpclientTLSPSKEvent extends java.util.EventObject {

	public String host = null;

	public String hint = null;


	HttpclientTLSPSKEvent(Object source) {
		super(source);
	}

}
