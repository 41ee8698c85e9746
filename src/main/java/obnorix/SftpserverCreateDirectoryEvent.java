/*
 * Carries a path and an int operationStatus for a directory creation on one connection.
 */
package obnorix;

public class SftpserverCreateDirectoryEvent extends java.util.EventObject {

	public long connectionID = 0;

	public String path = null;

	public int operationStatus = 0;

	SftpserverCreateDirectoryEvent(Object source) {
		super(source);
	}

}
