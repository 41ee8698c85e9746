/*
 * Event carrying only the connection ID of a pending certificate generation.
 */
package obnorix;

import java.util.EventObject;

public class KmipserverBeforeGenerateCertEvent extends EventObject {
    public long connectionId = 0;

    KmipserverBeforeGenerateCertEvent(Object source) {
        super(source);
    }
}
