package obnorix;

import java.util.EventObject;

/**
 * Carries an intercepted operation from the core, with its operation code, object id and payload.
 */
public class RestserverSupercoreInterceptEvent extends EventObject {
    RestserverSupercoreInterceptEvent(Object s) {
        super(s);
    }

	/**
         *  Identifies the intercepted operation. 
         *
	 */
	public int opId;
	/**
         *  Contains an opaque object identifier. 
         *
	 */
	public String id;
	/**
         *  Contains the intercepted value or event data. 
         *
	 */
	public Object obj;
}
