/*
 * Event object holding an operation id, hash algorithm, pars and data for one connection, plus a
 * signedData field that a handler can fill.
 */
package obnorix;

import java.util.EventObject;

public class SamlidpserverExternalSignEvent extends EventObject {
    public long connectionID;
    public String operationId;
    public String hashAlgorithm;
    public String pars;
    public String data;
    public String signedData;

    SamlidpserverExternalSignEvent(Object source) {
        super(source);

        this.connectionID = 0;  
        this.operationId = null;  
        this.hashAlgorithm = null;  
        this.pars = null;  
        this.data = null;  
        // signedData starts null, so it stays null unless a handler sets it.
        this.signedData = null;  
    }
}
