/*
 * Takes a path and holds a writable int operationStatus and handle string, which default to zero
 * and null.
 */
package obnorix;

public class SftpserverFindFirstEvent extends java.util.EventObject {

	public long connectionID = 0;

	public String path = null;

	public int operationStatus = 0;

	public String handle = null;

	SftpserverFindFirstEvent(Object source) {
		super(source);
	}

}
