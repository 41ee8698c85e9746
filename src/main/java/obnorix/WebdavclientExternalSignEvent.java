package obnorix;

import java.util.EventObject;

@SuppressWarnings("unchecked")
public class WebdavclientExternalSignEvent extends EventObject {

	/**
	 * ID of the operation that triggered the event.
	 */

	public String operationId;


	/**
	 * The hash algorithm for the message digest calculation.
	 */

	public String hashAlgorithm;


	/**
	 * Signing parameters.
	 */

	public String pars;


	/**
	 * The data to sign.
	 */

	public String data;


	/**
	 * The signed data to send back to server.
	 */

	public String signedData;


	/**
	 * All values start null; signedData stays null unless the handler sets it.
	 */
	WebdavclientExternalSignEvent(Object source) {
		super(source);

		operationId = null;
		hashAlgorithm = null;
		pars = null;
		data = null;
		signedData = null;
	}
}
