package obnorix;

import java.util.EventObject;

//2 fields
public class ArchivewriterNotificationEvent extends EventObject {
    
    /**
     * Package-private, so only classes in this package raise this event; the source is the
     * component that fired it.
     */
    ArchivewriterNotificationEvent(Object source) {
        super(source);
    }
    
    /**
    * <p>EventID contains the ID of the notification message.</p>
    */
    public String eventID;

    /**
     * Extra data that goes with eventID; its meaning depends on the ID.
     */
    public String eventParam;
    
};//class ArchivewriterNotificationEvent
