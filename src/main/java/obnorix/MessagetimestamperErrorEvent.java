/*
 * Carries an error code and description to the listener's error method, filled by fireError or
 * from a handler's wrapped exception.
 */
package obnorix;

import java.util.EventObject;

public class MessagetimestamperErrorEvent extends EventObject   {
	public int errorCode;
	public String description;
	
    MessagetimestamperErrorEvent(Object source) {
        super(source);
        
        this.errorCode = 0;
        this.description = null;
    }
}
