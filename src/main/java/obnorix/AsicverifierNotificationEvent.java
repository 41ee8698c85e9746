package obnorix;

import java.util.EventObject;

//2 fields
public class AsicverifierNotificationEvent extends EventObject {
    
    /**
     * Generic notification; eventParam depends on eventID.
     */
    AsicverifierNotificationEvent(Object source) {
        super(source);
    }
    
    /**
    * <p>EventID contains the ID of the notification message.</p>
    */
    public String eventID;

    /**
     * Extra data that goes with eventID.
     */
    public String eventParam;
    
};//class AsicverifierNotificationEvent
