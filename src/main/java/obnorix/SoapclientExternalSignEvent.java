package obnorix;

import java.util.EventObject;

/**
 * The event fires when data needs to be signed externally by the user code.
 * <p>
 * data is the data that needs to be signed; the signed result is passed
 * back to the event in the signedData parameter. hashAlgorithm names the
 * hash algorithm used, pars is used for internal purposes, and operationId
 * contains an optional identifier of the operation.
 */
public class SoapclientExternalSignEvent extends EventObject {
	/**
	 * Package-private constructor; signedData starts as null and is the one field the handler is
	 * expected to set for the component to read back.
	 */
	SoapclientExternalSignEvent(Object source) {
		super(source);
	}

	/**
	 * <i>Operation identifier.</i>
	 */
	public String operationId = null;

	/**
	 * <i>Hash Algorithm</i>
	 */
	public String hashAlgorithm = null;

	/**
	 * <i>Internal parameters.</i>
	 */
	public String pars = null;

	/**
	 * <i>data to sign</i>
	 */
	public String data = null;

	/**
	 * <i>signed data</i>
	 */
	public String signedData = null;		
}
