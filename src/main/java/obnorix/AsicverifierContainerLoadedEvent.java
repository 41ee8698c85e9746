package obnorix;

import java.util.EventObject;

//1 fields
public class AsicverifierContainerLoadedEvent extends EventObject {
    
    /**
     * Raised after the container is read, before any further processing starts.
     */
    AsicverifierContainerLoadedEvent(Object source) {
        super(source);
    }
    
    /**
    * <p>Set this to true from inside the event handler to cancel the operation.</p>
    */
    public boolean cancel;
    
};//class AsicverifierContainerLoadedEvent
