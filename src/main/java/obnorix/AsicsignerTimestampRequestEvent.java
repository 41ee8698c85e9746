package obnorix;

import java.util.EventObject;

//4 fields
public class AsicsignerTimestampRequestEvent extends EventObject {
    
    /**
     * The handler may edit the request or supply the response itself.
     */
    AsicsignerTimestampRequestEvent(Object source) {
        super(source);
    }
    
    /**
    * <p>The TSA to which the timestamp request is to be sent.</p>
    */
    public String TSA;

    /**
    * <p>Timestamp request data. </p>
    * <p>Write to this argument to modify the timestamp request before it is sent.</p>
    */
    public String timestampRequest;

    /**
    * <p>Timestamp response data. Write to this argument to pre-set the timestamp response.</p>
    */
    public String timestampResponse;

    /**
     * Written by the handler to skip the built-in sending of the request, for example when
     * timestampResponse was supplied.
     */
    public boolean suppressDefault;
    
};//class AsicsignerTimestampRequestEvent
