/*
 * Event data pairing an element's raw bytes with a URI string and an integer kind. The constructor
 * is package-private.
 */
package obnorix;

import java.util.EventObject;

//3 fields
public class AsicsignerChainElementStoreEvent extends EventObject {
    
    AsicsignerChainElementStoreEvent(Object source) {
        super(source);
    }
    
    /**
    * <p>Element type.</p>
    */
    public int kind;

    public byte[]  body;

    public String URI;
    
};//class AsicsignerChainElementStoreEvent
