/*
 * Gives a connection's username with an accept flag that starts false for a handler to set.
 */
package obnorix;

public class SftpserverAuthPublicKeyEvent extends java.util.EventObject {

	public long connectionID = 0;

	public String username = null;

	public boolean accept = false;

	SftpserverAuthPublicKeyEvent(Object source) {
		super(source);
	}

}
