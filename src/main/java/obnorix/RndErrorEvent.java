package obnorix;

import java.util.EventObject;

/**
 * Error reported by the Rnd component, with a code and a description.
 */
public class RndErrorEvent extends EventObject {
    RndErrorEvent(Object s) {
        super(s);
    }

	/**
         *  Provides the error code. 
         *
	 */
	public int errorCode = 0;
	/**
         *  Describes the error. 
         *
	 */
	public String description = null;
}
