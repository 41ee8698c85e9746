package obnorix;

import java.util.EventObject;

/**
 *
 * Fired before the component starts authentication.
 *
 */
public class SmtpclientBeforeAuthEvent extends EventObject {
        
    
    /**
     * Package-private; only the component creates it, and it has no data beyond its source.
     */
    SmtpclientBeforeAuthEvent(Object source){ 
        super(source);
    }
        
    
    
}
