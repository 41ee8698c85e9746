/*
 * Carries an error code and description to HashfunctionEventListener.error handlers.
 */
package obnorix;

public class HashfunctionErrorEvent extends java.util.EventObject {

	public int errorCode = 0;

	public String description = null;


	HashfunctionErrorEvent(Object source) {
		super(source);
	}

}
