/*
 * Event reporting a generated key by connection ID and unique identifier, both defaulting to zero
 * or null.
 */
package obnorix;

import java.util.EventObject;

public class KmipserverAfterGenerateKeyEvent extends EventObject {
    public long connectionId = 0;
    public String uniqueIdentifier = null;

    KmipserverAfterGenerateKeyEvent(Object source) {
        super(source);
    }
}
