/*
 * Carries an error code and description to the listener's error handler; Messagedecryptor fills
 * the public fields after construction.
 */
package obnorix;

import java.util.EventObject;

public class MessagedecryptorErrorEvent extends EventObject { 


	public int errorCode = 0;

	public String description = null;

  MessagedecryptorErrorEvent(Object source) { super(source); }

}
