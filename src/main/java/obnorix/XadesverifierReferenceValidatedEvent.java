package obnorix;

import java.util.EventObject;

/**
 * Event per reference processed; digestValid reports whether the recomputed digest matched.
 */
public class XadesverifierReferenceValidatedEvent extends EventObject {

	/**
	*  Index of the reference being processed.
	*/
	public int referenceIndex;

	/**
	*  ID of the reference being processed.
	*/
	public String ID;

	/**
	*  URI of the reference being processed.
	*/
	public String URI;

	/**
	*  Type of the reference being processed.
	*/
	public String refType;

	/**
	*  the validity of the digest, as defined by recomputing and checking the digest value.
	*/
	public boolean digestValid;

	/**
	 * digestValid starts false, so it reads as invalid until the component sets it.
	 */
	XadesverifierReferenceValidatedEvent(Object sender) {
		super(sender);
		referenceIndex = 0;
		ID = null;
		URI = null;
		refType = null;
		digestValid = false;
	}

}
