/*
 * Carries both a path and a handle field, with an int operationStatus and a connection ID.
 */
package obnorix;

public class SftpserverSetAttributesEvent extends java.util.EventObject {

	public long connectionID = 0;

	public String path = null;

	public String handle = null;

	public int operationStatus = 0;

	SftpserverSetAttributesEvent(Object source) {
		super(source);
	}

}
