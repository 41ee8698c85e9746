/*
 * Carries only the long ID of the connection that ended.
 */
package obnorix;

public class SftpserverDisconnectEvent extends java.util.EventObject {

	public long connectionID = 0;

	SftpserverDisconnectEvent(Object source) {
		super(source);
	}

}
