/*
 * Public, mutable event data: an integer operation ID, a string id and an untyped object. Only
 * package code can construct it.
 */
package obnorix;

import java.util.EventObject;

//3 fields
public class ArchivewriterSupercoreInterceptEvent extends EventObject {
    
    ArchivewriterSupercoreInterceptEvent(Object source) {
        super(source);
    }
    
    /**
    * <p>The operation ID.</p>
    */
    public int opId;

    public String id;

    public Object obj;
    
};//class ArchivewriterSupercoreInterceptEvent
