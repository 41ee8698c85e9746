/*
 * Carries an int error code and a text description, with no connection ID.
 */
package obnorix;

public class SftpserverErrorEvent extends java.util.EventObject {

	public int errorCode = 0;

	public String description = null;

	SftpserverErrorEvent(Object source) {
		super(source);
	}

}
