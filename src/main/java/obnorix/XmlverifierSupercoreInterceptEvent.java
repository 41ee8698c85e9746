/*
 * Event relaying an intercept callback from the core: an operation number, an id string and an
 * untyped object, all passed on unchanged.
 */
package obnorix;

import java.util.EventObject;

public class XmlverifierSupercoreInterceptEvent extends EventObject {
    public int opId = 0;
    public String id = null;
    public Object obj = null;

    XmlverifierSupercoreInterceptEvent(Object source) {
        super(source);
    }
}
