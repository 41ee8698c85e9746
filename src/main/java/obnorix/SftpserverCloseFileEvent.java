/*
 * Identifies a file by a handle string rather than a path, with an int operation status.
 */
package obnorix;

public class SftpserverCloseFileEvent extends java.util.EventObject {

	public long connectionID = 0;

	public String handle = null;

	public int operationStatus = 0;

	SftpserverCloseFileEvent(Object source) {
		super(source);
	}

}
