package obnorix;

import java.util.EventObject;

/**
 * Carries an error code and its description to the error handler.
 */
public class RestclientErrorEvent extends EventObject {
  /**
   *  The error code.
   */
  public int errorCode = 0;
  
  /**
   *  Text description of the error.
   */
  public String description = null;
	
	RestclientErrorEvent(Object source) {
		super(source);
	}
}
