package obnorix;

import java.util.EventObject;

/**
 * The component fires this event for every missing item in the chain requiring intervention.
 *
 */
public class AuthenticodeverifierChainElementNeededEvent extends EventObject {

	/** 
	 * Type of the required data. <br>
	 * Possible values:
	 * <ul><li>0 cdUnknown - undefined source 
	 * <li>1 cdCertificate - required data is a certificate 
	 * <li>2 cdCRL - required data is a CRL 
	 * <li>3 cdOCSP - required data is a OCSP response 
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
	 * Created inside the package only; kind takes the values 0 to 3 listed above, naming what is
	 * missing for certRDN.
	 */
	AuthenticodeverifierChainElementNeededEvent(Object obj) {
		super(obj);
	}
}
