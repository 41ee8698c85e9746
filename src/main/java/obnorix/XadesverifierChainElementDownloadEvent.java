package obnorix;

import java.util.EventObject;

/**
 * Event raised when a certificate-related resource must be downloaded from location; the listener
 * answers through action.
 */
public class XadesverifierChainElementDownloadEvent extends EventObject {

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
	*  URL from which certificate-related resource should be downloaded.
	*/
	public String location;

	/**
	*  An enumerated value informing the component about the desired further executing.
	*/
	public int action;

	/**
	 * action starts at 0, so a listener that leaves it unset returns 0 to the component.
	 */
	XadesverifierChainElementDownloadEvent(Object sender) {
		super(sender);
		kind = 0;
		certRDN = null;
		CACertRDN = null;
		location = null;
		action = 0;
	}

}
