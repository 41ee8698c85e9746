/*
 * Event data for one validated chain: its index, its subject RDN, and integer result and details
 * codes, all held in public fields.
 */
package obnorix;

import java.util.EventObject;

//4 fields
public class AsicverifierChainValidatedEvent extends EventObject {
    
    AsicverifierChainValidatedEvent(Object source) {
        super(source);
    }
    
    /**
    * <p>Index of the validated chain.</p>
    */
    public int index;

    public String subjectRDN;

    public int validationResult;

    public int validationDetails;
    
};//class AsicverifierChainValidatedEvent
