/*
 * Announces an attribute request for a path, with a writable int action that defaults to 0.
 */
package obnorix;

public class SftpserverBeforeRequestAttributesEvent extends java.util.EventObject {

	public long connectionID = 0;

	public String path = null;

	public int action = 0;

	SftpserverBeforeRequestAttributesEvent(Object source) {
		super(source);
	}

}
