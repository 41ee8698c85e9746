package obnorix;

import java.util.EventObject;

//2 fields
public class AsicverifierErrorEvent extends EventObject {
    
    /**
     * Carries an error code and its text for the same error.
     */
    AsicverifierErrorEvent(Object source) {
        super(source);
    }
    
    /**
    * <p>Contains the error code.</p>
    */
    public int errorCode;

    /**
    * <p>Contains a textual description of the error.</p>
    */
    public String description;
    
};//class AsicverifierErrorEvent
