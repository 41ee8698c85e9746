/*
 * Takes a path and has writable absolutePath and int action fields, which default to null and
 * zero.
 */
package obnorix;

public class SftpserverTranslatePathEvent extends java.util.EventObject {

	public long connectionID = 0;

	public String path = null;

	public String absolutePath = null;

	public int action = 0;

	SftpserverTranslatePathEvent(Object source) {
		super(source);
	}

}
