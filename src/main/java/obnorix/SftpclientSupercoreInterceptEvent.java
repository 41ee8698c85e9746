package obnorix;

/**
 * Passes an id, an untyped object and an int operation number; none has an initializer, so Java's
 * defaults apply.
 */
public class SftpclientSupercoreInterceptEvent extends java.util.EventObject {

	public String id;

	public Object obj;

	public int opId;

	SftpclientSupercoreInterceptEvent(Object source) {
		super(source);
	}

}
