/*
 * Announces a rename from oldPath to newPath on a connection, with a writable int action that
 * defaults to 0.
 */
package obnorix;

public class SftpserverBeforeRenameFileEvent extends java.util.EventObject {

	public long connectionID = 0;

	public String oldPath = null;

	public String newPath = null;

	public int action = 0;

	SftpserverBeforeRenameFileEvent(Object source) {
		super(source);
	}

}
