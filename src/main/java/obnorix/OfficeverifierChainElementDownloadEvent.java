package obnorix;

import java.util.EventObject;

/**
 * Asks the handler how to obtain a chain element; location names the source and action selects the
 * response.
 */
public class OfficeverifierChainElementDownloadEvent extends EventObject {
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

	/**
	 * Location from which the element should be downloaded.
	*/
	public String location;

	/**
	 * Action to take for the download.
	*/
	public int action;

	/**
	 * Action starts at zero, so a handler that leaves it unchanged returns the zero action.
	 */
	OfficeverifierChainElementDownloadEvent(Object source) {
		super(source);
		kind = 0;
		certRDN = null;
		CACertRDN = null;
		location = null;
		action = 0;
	}
}
