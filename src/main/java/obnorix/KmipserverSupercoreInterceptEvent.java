/*
 * Event carrying an operation number, an ID and an arbitrary object, passed through unchanged.
 */
package obnorix;

import java.util.EventObject;

public class KmipserverSupercoreInterceptEvent extends EventObject {
    public int opId;
    public String id;
    public Object obj;    

    KmipserverSupercoreInterceptEvent(Object source) {
        super(source);
    }
}
