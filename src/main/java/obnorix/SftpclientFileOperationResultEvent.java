/*
 * Reports a file operation's outcome as an int error code and a comment, with a writable cancel
 * flag.
 */
package obnorix;

public class SftpclientFileOperationResultEvent extends java.util.EventObject {

	public int operation = 0;

	public String remotePath = null;

	public String localPath = null;

	public int errorCode = 0;

	public String comment = null;

	public boolean cancel = false;

	SftpclientFileOperationResultEvent(Object source) {
		super(source);
	}

}
