package obnorix;

import java.util.EventObject;

/**
 * Filled from the engine's request. Only signedData is read back afterwards.
 */
public class MessagesignerExternalSignEvent extends EventObject {

	/**
	 * Specifies the operation to be performed.
	 */
	public String operationId = null;

	/**
	 * The hash algorithm for the signing operation.
	 */
	public String hashAlgorithm = null;

	/**
	 * Additional parameters provided by the component.
	 */
	public String pars = null;

	/**
	 * The data to be signed.
	 */
	public String data = null;

	/**
	 * The data delivered by the signer in response to Data.
	 */
	public String signedData = null;


	/**
	 * Package-private; created only by fireExternalSign.
	 */
	MessagesignerExternalSignEvent(Object source) {
		super(source);
	}

}
