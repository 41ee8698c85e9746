/*
 * Event object for an external signing request; a handler reads the inputs and sets signedData,
 * which Crlmanager copies back after the handler returns.
 */
package obnorix;

import java.util.EventObject;

public class CrlmanagerExternalSignEvent extends EventObject {

	public String operationId = null;
	public String hashAlgorithm = null;
	public String pars = null;
	public String data = null;
	public String signedData = null;

	CrlmanagerExternalSignEvent(Object source) { 
		super(source);
	}
}
