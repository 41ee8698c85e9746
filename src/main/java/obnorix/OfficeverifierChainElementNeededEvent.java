package obnorix;

import java.util.EventObject;

/**
 * Raised when a chain element is missing; carries only identifying RDNs and no action to set.
 */
public class OfficeverifierChainElementNeededEvent extends EventObject {
	/**
	 * Kind of needed element.
	*/
	public int kind;

	/**
	 * RDN of the certificate to which this element applies.
	*/
	public String certRDN;

	/**
	 * RDN of the corresponding CA certificate.
	*/
	public String CACertRDN;

	OfficeverifierChainElementNeededEvent(Object source) {
		super(source);
		kind = 0;
		certRDN = null;
		CACertRDN = null;
	}
}
