/*
 * Carries the host and a CANames string to TLSCertNeeded handlers.
 */
package obnorix;

public class HttpclientTLSCertNeededEvent extends java.util.EventObject {

	public String host = null;

	public String CANames = null;


	HttpclientTLSCertNeededEvent(Object source) {
		super(source);
	}

}
