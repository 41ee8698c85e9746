/*
 * Carries oldPath and newPath with an int operationStatus, keyed by a long connection ID.
 */
package obnorix;

public class SftpserverRenameFileEvent extends java.util.EventObject {

	public long connectionID = 0;

	public String oldPath = null;

	public String newPath = null;

	public int operationStatus = 0;

	SftpserverRenameFileEvent(Object source) {
		super(source);
	}

}
