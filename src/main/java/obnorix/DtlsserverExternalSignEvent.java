package obnorix;

import java.util.EventObject;

/**
 * This event is fired when a private key operation must be performed by an external crypto provider.
 */
public class DtlsserverExternalSignEvent extends EventObject{

	/**
	 * 
	 * This parameter contains the ID of the client associated with the event.
	 * 
	 */
	public long connectionID = 0L;

	/**
	 * 
	 * Identifies the operation to be performed by the external crypto provider.
	 * 
	 */
	public String operationId = null;

	/**
	 * 
	 * Specifies the algorithm of the hash to sign.
	 * 
	 */
	public String hashAlgorithm = null;

	/**
	 * 
	 * Contains the parameters of the operation.
	 * 
	 */
	public String pars = null;

	/**
	 * 
	 * Specifies data to be signed by the external provider.
	 * 
	 */
	public String data = null;

	/**
	 * 
	 * Receives the signed data from the external provider.
	 * 
	 */
	public String signedData = null;

	/**
	 * Package-private; signedData starts with the caller's output value and is returned after the
	 * handler runs.
	 */
	DtlsserverExternalSignEvent(Object eventObject) {
		super(eventObject);
	}
}
