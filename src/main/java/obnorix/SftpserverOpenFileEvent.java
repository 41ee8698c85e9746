/*
 * Carries a path with int modes and access values, plus writable operationStatus and handle fields
 * that default to zero and null.
 */
package obnorix;

public class SftpserverOpenFileEvent extends java.util.EventObject {

	public long connectionID = 0;

	public String path = null;

	public int modes = 0;

	public int access = 0;

	public int operationStatus = 0;

	public String handle = null;

	SftpserverOpenFileEvent(Object source) {
		super(source);
	}

}
