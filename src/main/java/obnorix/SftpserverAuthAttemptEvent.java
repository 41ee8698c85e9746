/*
 * Gives a connection's username and int auth type; accept starts false until a handler sets it.
 */
package obnorix;

public class SftpserverAuthAttemptEvent extends java.util.EventObject {

	public long connectionID = 0;

	public String username = null;

	public int authType = 0;

	public boolean accept = false;

	SftpserverAuthAttemptEvent(Object source) {
		super(source);
	}

}
