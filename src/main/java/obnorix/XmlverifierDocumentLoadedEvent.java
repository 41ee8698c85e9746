/*
 * Event passed to documentLoaded; the verifier writes the handler's cancel value back to the core.
 */
package obnorix;

import java.util.EventObject;

public class XmlverifierDocumentLoadedEvent extends EventObject {
    public boolean cancel = false;

    XmlverifierDocumentLoadedEvent(Object source) {
        super(source);
    }
}
