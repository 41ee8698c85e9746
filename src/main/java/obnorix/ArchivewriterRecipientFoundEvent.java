package obnorix;

import java.util.EventObject;

//2 fields
public class ArchivewriterRecipientFoundEvent extends EventObject {
    
    /**
     * Raised for each recipient found; publicKeyHash identifies which one is meant.
     */
    ArchivewriterRecipientFoundEvent(Object source) {
        super(source);
    }
    
    /**
    * <p>The public key hash of the recipient.</p>
    */
    public byte[]  publicKeyHash;

    /**
     * Whether a matching certificate is available for this recipient.
     */
    public boolean certFound;
    
};//class ArchivewriterRecipientFoundEvent
