/*
 * Holds the inputs of an external signing request and a writable signedData field, which starts
 * null. Only code in this package can construct it.
 */
package obnorix;

public class SftpclientExternalSignEvent extends java.util.EventObject {

	public String operationId = null;

	public String hashAlgorithm = null;

	public String pars = null;

	public String data = null;

	public String signedData = null;

	SftpclientExternalSignEvent(Object source) {
		super(source);
	}

}
