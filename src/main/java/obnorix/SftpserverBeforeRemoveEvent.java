/*
 * Announces a removal of a path, with a writable int action that starts at 0.
 */
package obnorix;

public class SftpserverBeforeRemoveEvent extends java.util.EventObject {

	public long connectionID = 0;

	public String path = null;

	public int action = 0;

	SftpserverBeforeRemoveEvent(Object source) {
		super(source);
	}

}
