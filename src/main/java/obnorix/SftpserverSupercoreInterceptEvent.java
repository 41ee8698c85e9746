/*
 * Has the same shape as the client intercept event: an id, an untyped obj and an int opId, all
 * left at Java's defaults.
 */
package obnorix;

public class SftpserverSupercoreInterceptEvent extends java.util.EventObject {

	public String id;

	public Object obj;

	public int opId;

	SftpserverSupercoreInterceptEvent(Object source) {
		super(source);
	}

}
