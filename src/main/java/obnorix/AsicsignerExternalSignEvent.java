package obnorix;

import java.util.EventObject;

//5 fields
public class AsicsignerExternalSignEvent extends EventObject {
    
    /**
     * Package-private; the handler reads the inputs and writes signedData back on the same
     * instance.
     */
    AsicsignerExternalSignEvent(Object source) {
        super(source);
    }
    
    /**
     * Identifies the signing operation this request belongs to.
     */
    public String operationId;

    // Indicates hash algorithm.
    public String hashAlgorithm;

    // Indicates signature algorithm parameters.
    public String pars;

    // Data to sign.
    public String data;

    // Signature returned.
    public String signedData;
    
};//class AsicsignerExternalSignEvent
