/*
 * Names a listing by handle string only, with an int operationStatus and a connection ID.
 */
package obnorix;

public class SftpserverFindCloseEvent extends java.util.EventObject {

	public long connectionID = 0;

	public String handle = null;

	public int operationStatus = 0;

	SftpserverFindCloseEvent(Object source) {
		super(source);
	}

}
