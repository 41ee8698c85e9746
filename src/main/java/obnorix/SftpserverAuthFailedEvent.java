/*
 * Records the connection, username and int auth type of a failed authentication.
 */
package obnorix;

public class SftpserverAuthFailedEvent extends java.util.EventObject {

	public long connectionID = 0;

	public String username = null;

	public int authType = 0;

	SftpserverAuthFailedEvent(Object source) {
		super(source);
	}

}
