/*
 * Event raised for a reference, identified by its index and URI; no field carries anything back to
 * the core.
 */
package obnorix;

import java.util.EventObject;

public class XmlverifierResolveReferenceEvent extends EventObject {
    public int referenceIndex = 0;
    public String URI = null;

    XmlverifierResolveReferenceEvent(Object source) {
        super(source);
    }
}
