/*
 * Passes an operation id, an id string and an object to supercoreIntercept; the fields keep Java
 * defaults until the firing method sets them.
 */
package obnorix;

import java.util.EventObject;

public class MessagetimestamperSupercoreInterceptEvent extends EventObject   {
	public int opId;
	public String id;
	public Object obj;
	
    MessagetimestamperSupercoreInterceptEvent(Object source) {
        super(source);
        
    }
}
