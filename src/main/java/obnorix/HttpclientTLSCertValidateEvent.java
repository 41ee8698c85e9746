/*
 * Carries the server host and IP, plus an accept flag that starts false and handlers can set.
 */
package obnorix;

public class HttpclientTLSCertValidateEvent extends java.util.EventObject {

	public String serverHost = null;

	public String serverIP = null;

	public boolean accept = false;


	HttpclientTLSCertValidateEvent(Object source) {
		super(source);
	}

}
