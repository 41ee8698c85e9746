/*
 * Carries a signing request to the handler, which writes its result into signedData for the sender
 * to copy back.
 */
package obnorix;

import java.util.EventObject;

public class CertificatemanagerExternalSignEvent extends EventObject {

	public String operationId = null;

	public String hashAlgorithm = null;

	public String pars = null;

	public String data = null;

	public String signedData = null;


	CertificatemanagerExternalSignEvent (Object source) {
		super(source);
	}
}
