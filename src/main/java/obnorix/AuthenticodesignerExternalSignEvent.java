package obnorix;

import java.util.EventObject;

/**
 * The component fires this event for a signing operation to perform it outside of the toolkit.
 *
 */
public class AuthenticodesignerExternalSignEvent extends EventObject {

	/** 
	 * This is the unique identifier of the operation which can be useful if you happen to have multiple signing threads running. 
	*/
	public String operationId;

	/**
	 * Contains the hash algorithm to sign the data with. 
	*/
	public String hashAlgorithm;

	/**
	 * Contains signature parameters in a hexadecimal format.
	 *
	*/
	public String pars;

	/**
	 * Contains data to sign in a hexadecimal format.
	 *
	*/
	public String data;

	/**
	 * Use this parameter to pass the signature created externally.
	 *
	*/
	public String signedData;

	/**
	 * Created inside the package only; data and pars are hexadecimal, and the handler writes its
	 * result to signedData.
	 */
	AuthenticodesignerExternalSignEvent(Object obj) {
		super(obj);
	}
}
