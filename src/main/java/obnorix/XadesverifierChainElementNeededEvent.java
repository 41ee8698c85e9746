package obnorix;

import java.util.EventObject;

/**
 * Event raised when chain validation needs a certificate whose subject matches certRDN; CACertRDN
 * helps pick among several candidates.
 */
public class XadesverifierChainElementNeededEvent extends EventObject {

	/**
	*  The type of certificate-related information required.
	*/
	public int kind;

	/**
	*  RDN of the Subject of the certificate whose Issuer it is necessary to obtain.
	*/
	public String certRDN;

	/**
	*  RDN of the Subject of the Issuer certificate (allows correct selection of one of multiple available elements).
	*/
	public String CACertRDN;

	/**
	 * All fields start null or 0 until the component fills them in.
	 */
	XadesverifierChainElementNeededEvent(Object sender) {
		super(sender);
		kind = 0;
		certRDN = null;
		CACertRDN = null;
	}

}
