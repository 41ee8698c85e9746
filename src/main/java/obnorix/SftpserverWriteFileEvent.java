/*
 * Addresses a write by handle and long offset, with a writable int operationStatus.
 */
package obnorix;

public class SftpserverWriteFileEvent extends java.util.EventObject {

	public long connectionID = 0;

	public String handle = null;

	public long offset = 0;

	public int operationStatus = 0;

	SftpserverWriteFileEvent(Object source) {
		super(source);
	}

}
