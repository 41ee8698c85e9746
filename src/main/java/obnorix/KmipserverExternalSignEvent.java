/*
 * External signing event; a handler supplies signedData, which is copied back after the call even
 * if the handler threw.
 */
package obnorix;

import java.util.EventObject;

public class KmipserverExternalSignEvent extends EventObject {
    public long connectionID = 0;
    public String operationId = null;
    public String hashAlgorithm = null;
    public String pars = null;
    public String data = null;
    public String signedData = null;

    KmipserverExternalSignEvent(Object source) {
        super(source);
    }
}
