/*
 * Event object with id, obj and opId fields.
 */
package obnorix;

import java.util.EventObject;

public class SamlidpserverSupercoreInterceptEvent extends EventObject {
    public String id;
    public Object obj;
    public int opId;

    /**
     * The constructor sets no fields, so they keep Java defaults of null, null and 0.
     */
    SamlidpserverSupercoreInterceptEvent(Object source) {
        super(source);

    }
}
