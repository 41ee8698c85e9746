/*
 * Carries an operation id, hash algorithm, parameters and data, plus a writable signedData string.
 */
package obnorix;

public class HttpclientExternalSignEvent extends java.util.EventObject {

	public String operationId = null;

	public String hashAlgorithm = null;

	public String pars = null;

	public String data = null;

	public String signedData = null;


	HttpclientExternalSignEvent(Object source) {
		super(source);
	}

}
