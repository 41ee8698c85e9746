/*
 * Event sent after one reference is checked, giving its index, ID, URI and type, and whether its
 * digest matched.
 */
package obnorix;

import java.util.EventObject;

public class XmlverifierReferenceValidatedEvent extends EventObject {
    public int referenceIndex = 0;
    public String ID = null;
    public String URI = null;
    public String refType = null;
    public boolean digestValid = false;

    XmlverifierReferenceValidatedEvent(Object source) {
        super(source);
    }
}
