/*
 * Carries the op id, the module name (in id) and an object from the core's intercept callback.
 * Nothing is read back.
 */
package obnorix;

import java.util.EventObject;

public class OauthclientSupercoreInterceptEvent extends EventObject {

	public String id;
	public Object obj;
	public int opId;

	OauthclientSupercoreInterceptEvent(Object source) {
		 super(source);
		 id = null;
		 obj = null;
		 opId = 0;
	}

}
