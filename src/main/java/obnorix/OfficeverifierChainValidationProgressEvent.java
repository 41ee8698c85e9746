package obnorix;

import java.util.EventObject;

/**
 * Progress step in chain validation; eventKind is a string while action is an int code.
 */
public class OfficeverifierChainValidationProgressEvent extends EventObject {
	/**
	 * The link in the validation chain that is being processed.
	*/
	public String eventKind;

	/**
	 * The certificate that is being processed.
	*/
	public String certRDN;

	/**
	 * The corresponding CA certificate.
	*/
	public String CACertRDN;

	/**
	 * Action to take for this step.
	*/
	public int action;

	/**
	 * Action starts at zero, so an untouched handler keeps the zero action.
	 */
	OfficeverifierChainValidationProgressEvent(Object source) {
		super(source);
		eventKind = null;
		certRDN = null;
		CACertRDN = null;
		action = 0;
	}
}
