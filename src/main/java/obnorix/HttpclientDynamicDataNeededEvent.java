/*
 * Carries the number of bytes needed to dynamicDataNeeded handlers.
 */
package obnorix;

public class HttpclientDynamicDataNeededEvent extends java.util.EventObject {

	public int bytesNeeded = 0;


	HttpclientDynamicDataNeededEvent(Object source) {
		super(source);
	}

}
