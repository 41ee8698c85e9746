/*
 * Filled by fireTimestampRequest: TSA and request go in, and timestampResponse and suppressDefault
 * are copied back to the engine after the handler returns or throws.
 */
package obnorix;

import java.util.EventObject;

public class MessagetimestamperTimestampRequestEvent extends EventObject   {
	public String TSA;
	public String timestampRequest;
	public String timestampResponse;
	public boolean suppressDefault;
	
    MessagetimestamperTimestampRequestEvent(Object source) {
        super(source);
        
        this.TSA = null;
        this.timestampRequest = null;
        this.timestampResponse = null;
        this.suppressDefault = false;
    }
}
