/*
 * Gives a new connection's long ID together with the peer's address and port.
 */
package obnorix;

public class SftpserverConnectEvent extends java.util.EventObject {

	public long connectionID = 0;

	public String remoteAddress = null;

	public int remotePort = 0;

	SftpserverConnectEvent(Object source) {
		super(source);
	}

}
