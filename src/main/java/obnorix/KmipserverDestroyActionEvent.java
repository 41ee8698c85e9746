/*
 * Destroy event describing an object by ID, type and state; the handler's remove value is copied
 * back.
 */
package obnorix;

import java.util.EventObject;

public class KmipserverDestroyActionEvent extends EventObject {
    public long connectionId = 0;
    public String uniqueIdentifier = null;
    public int objectType = 0;
    public int objectState = 0;
    public boolean remove = false;

    KmipserverDestroyActionEvent(Object source) {
        super(source);
    }
}
