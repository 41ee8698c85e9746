/*
 * Gives a connecting peer's address and port; accept starts false until a handler sets it.
 */
package obnorix;

public class SftpserverAcceptEvent extends java.util.EventObject {

	public String remoteAddress = null;

	public int remotePort = 0;

	public boolean accept = false;

	SftpserverAcceptEvent(Object source) {
		super(source);
	}

}
