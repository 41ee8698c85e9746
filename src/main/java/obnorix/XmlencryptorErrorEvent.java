package obnorix;

import java.util.EventObject;

/** Provides runtime error information when an error arises inside the class.  */
public class XmlencryptorErrorEvent extends EventObject {

	/** A value of zero indicates the action completed successfully. A nonzero value indicates an error.  */
	public int errorCode; 
	/** A description of the error.  */
	public String description; 

	/**
	 * The error code starts at 0, which means success, and the description starts as null until
	 * the firing code fills them in.
	 */
	XmlencryptorErrorEvent(Object source) {
		super(source);
		errorCode = 0;
		description = null;
	}
}
