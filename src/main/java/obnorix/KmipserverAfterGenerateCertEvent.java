/*
 * Event reporting a generated certificate by connection ID and unique identifier, both defaulting
 * to zero or null.
 */
package obnorix;

import java.util.EventObject;

public class KmipserverAfterGenerateCertEvent extends EventObject {
    public long connectionId = 0;
    public String uniqueIdentifier = null;

    KmipserverAfterGenerateCertEvent(Object source) {
        super(source);
    }
}
