package obnorix;

import java.util.EventObject;

/**
 * Fires when external signing request arrives.
 */
public class Pop3clientExternalSignEvent extends EventObject
{

	/**
	 * An operation identifier.
	 */
	public String operationId = null;

	/**
	 * The hashing algorithm to use for signature.
	 */
	public String hashAlgorithm = null;

	/**
	 * Additional parameters for signature algorithm.
	 */
	public String pars = null;

	/**
	 * The data to sign.
	 */
	public String data = null;

	/**
	 * Signed data.
	 */
	public String signedData = null;

	/**
	 * Package-private, so only code in this package creates the event. A handler reads the request
	 * fields and fills signedData.
	 */
	Pop3clientExternalSignEvent(Object source) {
		super(source);
	}
}
