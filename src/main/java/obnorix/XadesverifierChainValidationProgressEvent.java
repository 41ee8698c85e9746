package obnorix;

import java.util.EventObject;

/**
 * Progress record for chain validation; action lets the listener send a reply back to the
 * component.
 */
public class XadesverifierChainValidationProgressEvent extends EventObject {

	/**
	*  Type of event (log record)
	*/
	public String eventKind;

	/**
	*  RDN of the subject of the processed certificate
	*/
	public String certRDN;

	/**
	*  RDN of the subject of the issuer of the processed certificate
	*/
	public String CACertRDN;

	/**
	*  The connection back-channel.
	*/
	public int action;

	/**
	 * action starts at 0, which is what the component receives if the listener leaves it
	 * unchanged.
	 */
	XadesverifierChainValidationProgressEvent(Object sender) {
		super(sender);
		eventKind = null;
		certRDN = null;
		CACertRDN = null;
		action = 0;
	}

}
