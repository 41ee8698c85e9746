/*
 * Carries a password and cancel flag that the handler may change before the sender reads them
 * back.
 */
package obnorix;

import java.util.EventObject;

public class CertificatemanagerPasswordNeededEvent extends EventObject {

	public String password = null;

	public boolean cancel = false;


	CertificatemanagerPasswordNeededEvent (Object source) {
		super(source);
	}
}
