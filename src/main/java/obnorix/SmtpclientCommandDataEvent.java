package obnorix;

import java.util.EventObject;

/**
 *
 * Carries the data of an SMTP command.
 *
 */
public class SmtpclientCommandDataEvent extends EventObject {
            
    /**
	The SMTP command.
	*/
	public String cmd = null;
    
    /**
	The command data.
	*/
	public String data = null;
    
    
    /**
     * Package-private; the component fills cmd and data after construction, and both stay null
     * until then.
     */
    SmtpclientCommandDataEvent(Object source){ 
        super(source);
    }
        
    
    
}
