/*
 * Event data pairing an element's raw bytes with a URI string and an integer kind. Only package
 * code can construct it.
 */
package obnorix;

import java.util.EventObject;

//3 fields
public class AsicverifierChainElementStoreEvent extends EventObject {
    
    AsicverifierChainElementStoreEvent(Object source) {
        super(source);
    }
    
    /**
    * <p>Element type.</p>
    */
    public int kind;

    public byte[]  body;

    public String URI;
    
};//class AsicverifierChainElementStoreEvent
