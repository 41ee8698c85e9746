/*
 * Carries only the long ID of the connection whose session started.
 */
package obnorix;

public class SftpserverSessionEstablishedEvent extends java.util.EventObject {

	public long connectionID = 0;

	SftpserverSessionEstablishedEvent(Object source) {
		super(source);
	}

}
