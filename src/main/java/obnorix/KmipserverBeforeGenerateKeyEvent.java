/*
 * Key-generation event whose algorithm, length and curve a handler may change before they are
 * copied back.
 */
package obnorix;

import java.util.EventObject;

public class KmipserverBeforeGenerateKeyEvent extends EventObject {
    public long connectionId = 0;
    public String keyAlgorithm = null;
    public int keyLength = 0;
    public String defaultECCurve = null;

    KmipserverBeforeGenerateKeyEvent(Object source) {
        super(source);
    }
}
