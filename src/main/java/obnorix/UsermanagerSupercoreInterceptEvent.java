/*
 * Event for the listener's supercoreIntercept method, holding the operation number, operation name
 * and data object that Usermanager passes through.
 */
package obnorix;

import java.util.EventObject;

public class UsermanagerSupercoreInterceptEvent extends EventObject {
    UsermanagerSupercoreInterceptEvent(Object source) {
        super(source);
    }

    public int opId;
    public String id;
    public Object obj;

  
}
