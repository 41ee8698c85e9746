package obnorix;

import java.util.EventObject;

public class OfficedecryptorSupercoreInterceptEvent extends EventObject {
	public int opId;
	public String id;
	public Object obj;

	/**
	 * obj is typed Object, so listeners must check its type before casting.
	 */
	OfficedecryptorSupercoreInterceptEvent(Object source) {
		super(source);
	}
}
