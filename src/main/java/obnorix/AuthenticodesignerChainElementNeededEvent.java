package obnorix;

import java.util.EventObject;

/**
 * This event is called every time when there is need to obtain additional data (certificate/CRL/OCSP response) for building chain.
 *
 */
public class AuthenticodesignerChainElementNeededEvent extends EventObject {

	/** 
	 * Type of the required data. Possible values:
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
	 * Created inside the package only; kind tells which of the listed data types is missing for
	 * the element named by certRDN.
	 */
	AuthenticodesignerChainElementNeededEvent(Object obj) {
		super(obj);
	}
}
