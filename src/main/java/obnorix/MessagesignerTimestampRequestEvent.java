/*
 * Holds a timestamp request for a handler: TSA and request come in, while a handler may set
 * timestampResponse and suppressDefault, which start null and false.
 */
package obnorix;

import java.util.EventObject;

public class MessagesignerTimestampRequestEvent extends EventObject   {
	public String TSA;
	public String timestampRequest;
	public String timestampResponse;
	public boolean suppressDefault;
	
    MessagesignerTimestampRequestEvent(Object source) {
        super(source);
        
        this.TSA = null;
        this.timestampRequest = null;
        this.timestampResponse = null;
        this.suppressDefault = false;
    }
}
