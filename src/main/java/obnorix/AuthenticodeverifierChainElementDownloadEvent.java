package obnorix;

import java.util.EventObject;

/**
 * This event notifies the app on the validator's need to download a certificate or CRL item to a local store and expects an action in return.
 *
 */
public class AuthenticodeverifierChainElementDownloadEvent extends EventObject {

	/** 
	 * Type of the requested data. <br>
	 * Possible values:
	 * <ul><li>0 cdUnknown - undefined source 
	 * <li>1 cdCertificate - required data is a certificate 
	 * <li>2 cdCRL - required data is a CRL 
	 * </ul>
	*/
	public int kind;

	/**
	 * Contains the DNs of the chain element. 
	 *
	*/
	public String certRDN;

	/**
	 * Contains the DNs of the issuing CA certificate.
	 *
	*/
	public String CACertRDN;

	/**
	 * Use this parameter to pass the HTTP address to download the certificate/CRL data from. 
	 *
	*/
	public String location;

	/**
	 * Set this parameter to arInput to specify that you have downloaded the certificate/CRL data and want the component to pick it up from you. <br>
	 * Set it to arSkip to instruct the component to not attempt looking for this certificate/CRL elsewhere; in this case the validator will stop chain download interrupting the chain validation session. <br>
	 * Set this parameter to arDownload to let the component look in another location.  
	 *
	*/
	public int action;

	/**
	 * Created inside the package only; kind takes the values 0 to 2 listed above, and the
	 * component reads location and action back after the handler returns.
	 */
	AuthenticodeverifierChainElementDownloadEvent(Object obj) {
		super(obj);
	}
}
