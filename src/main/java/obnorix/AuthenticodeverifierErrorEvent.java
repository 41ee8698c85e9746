package obnorix;

import java.util.EventObject;

/**
 * Reports information about errors.
 *
 */
public class AuthenticodeverifierErrorEvent extends EventObject {

	/** 
	 * An error code.
	 */
	public int errorCode;

	/**
	 * A textual error description.
	 */
	public String description;

	/**
	 * Created inside the package only; handlers read errorCode and description.
	 */
	AuthenticodeverifierErrorEvent(Object obj) {
		super(obj);
	}
}
