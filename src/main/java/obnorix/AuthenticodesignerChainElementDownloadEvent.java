package obnorix;

import java.util.EventObject;

/**
 * This event notifies the app on the validator's need to download a certificate or CRL item to a local store and 
 * expects an action in return.
 *
 */
public class AuthenticodesignerChainElementDownloadEvent extends EventObject {

	/** 
	 * Type of the required data. Possible values:
	 * <ul><li>0 cdUnknown - undefined source 
	 * <li>1 cdCertificate - required data is a certificate 
	 * <li>2 cdCRL - required data is a CRL 
	 * </ul>
	*/
	public int kind;

	/**
	 * Contains the DNs of the chain element.
	*/
	public String certRDN;

	/**
	 * Contains the DNs of the issuing CA certificate.
	*/
	public String CACertRDN;

	/**
	 * Use this parameter to pass a HTTP address to download the certificate/CRL from. 
	*/
	public String location;

	/**
	 * Set this parameter to arInput to specify that you have downloaded the certificate/CRL data and want to pass it to the component. Set it to arSkip to tell the component to not attempt looking for this certificate/CRL elsewhere; in this case the component will stop its search immediately interrupting the chain validation session. Set this parameter to arDownload to let the component look for this certificate/CRL elsewhere. 
	*/
	public int action;

	/**
	 * The event is created inside the package only; handlers read and set its public fields, and
	 * the component reads action back after the handler returns.
	 */
	AuthenticodesignerChainElementDownloadEvent(Object obj) {
		super(obj);
	}
}
