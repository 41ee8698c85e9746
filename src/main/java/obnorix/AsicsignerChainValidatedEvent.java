package obnorix;

import java.util.EventObject;

//4 fields
public class AsicsignerChainValidatedEvent extends EventObject {
    
    /**
     * Raised once per chain when its validation finishes.
     */
    AsicsignerChainValidatedEvent(Object source) {
        super(source);
    }
    
    /**
    * <p>Index of the validated chain.</p>
    */
    public int index;

    /**
     * Subject RDN of the end certificate of the chain.
     */
    public String subjectRDN;

    /**
     * Overall outcome code; details come in validationDetails.
     */
    public int validationResult;

    /**
     * Further detail about validationResult.
     */
    public int validationDetails;
    
};//class AsicsignerChainValidatedEvent
