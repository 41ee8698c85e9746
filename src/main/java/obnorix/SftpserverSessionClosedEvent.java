/*
 * Carries only the long ID of the connection whose session closed.
 */
package obnorix;

public class SftpserverSessionClosedEvent extends java.util.EventObject {

	public long connectionID = 0;

	SftpserverSessionClosedEvent(Object source) {
		super(source);
	}

}
