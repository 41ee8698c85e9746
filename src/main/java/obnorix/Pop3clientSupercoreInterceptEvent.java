/*
 * Event object carrying a string id, an integer opId and an arbitrary object.
 */
package obnorix;

import java.util.EventObject;

public class Pop3clientSupercoreInterceptEvent extends EventObject {

    public String id;

	public int opId;

	public Object obj;

	Pop3clientSupercoreInterceptEvent(Object source) {
        super(source);
    }
}
