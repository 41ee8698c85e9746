/*
 * Reports a rename from oldPath to newPath with an int status, keyed by a long connection ID.
 */
package obnorix;

public class SftpserverAfterRenameFileEvent extends java.util.EventObject {

	public long connectionID = 0;

	public String oldPath = null;

	public String newPath = null;

	public int operationStatus = 0;

	SftpserverAfterRenameFileEvent(Object source) {
		super(source);
	}

}
