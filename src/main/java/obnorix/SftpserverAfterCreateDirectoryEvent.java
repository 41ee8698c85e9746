/*
 * Reports a directory creation's int status for a path, keyed by a long connection ID.
 */
package obnorix;

public class SftpserverAfterCreateDirectoryEvent extends java.util.EventObject {

	public long connectionID = 0;

	public String path = null;

	public int operationStatus = 0;

	SftpserverAfterCreateDirectoryEvent(Object source) {
		super(source);
	}

}
