/*
 * Addresses a read by handle, long offset and int size, with a writable int operationStatus.
 */
package obnorix;

public class SftpserverReadFileEvent extends java.util.EventObject {

	public long connectionID = 0;

	public String handle = null;

	public long offset = 0;

	public int size = 0;

	public int operationStatus = 0;

	SftpserverReadFileEvent(Object source) {
		super(source);
	}

}
