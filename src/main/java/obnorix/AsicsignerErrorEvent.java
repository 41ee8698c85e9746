package obnorix;

import java.util.EventObject;

//2 fields
public class AsicsignerErrorEvent extends EventObject {
    
    /**
     * Carries an error code and its text; the two fields describe the same error.
     */
    AsicsignerErrorEvent(Object source) {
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
    
};//class AsicsignerErrorEvent
