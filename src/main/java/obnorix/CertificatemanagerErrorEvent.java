/*
 * Holds an error code and message for the listener's error callback.
 */
package obnorix;

import java.util.EventObject;

public class CertificatemanagerErrorEvent extends EventObject {

	public int errorCode = 0;

	public String description = null;


	CertificatemanagerErrorEvent (Object source) {
		super(source);
	}
}
