/*
 * Names a file operation by an int code and paths; its public skip and cancel flags start false
 * for a handler to set.
 */
package obnorix;

public class SftpclientFileOperationEvent extends java.util.EventObject {

	public int operation = 0;

	public String remotePath = null;

	public String localPath = null;

	public boolean skip = false;

	public boolean cancel = false;

	SftpclientFileOperationEvent(Object source) {
		super(source);
	}

}
