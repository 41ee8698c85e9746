/*
 * Reports total and current counts, with a writable cancel flag that starts false.
 */
package obnorix;

public class HttpclientProgressEvent extends java.util.EventObject {

	public long total = 0;

	public long current = 0;

	public boolean cancel = false;


	HttpclientProgressEvent(Object source) {
		super(source);
	}

}
