package obnorix;

import java.util.EventObject;

/**
 * Created inside the package only; obj is a handler-owned slot kept across calls, matched by opId
 * and id.
 */
public class AuthenticodeverifierSupercoreInterceptEvent extends EventObject {

	/** 
	 * Reports the operation code. You can reference a particular operation using this parameter - for instance, decryption, signing, verification etc.
	*/
	public int opId;

	/**
	 * Reports the identifier of the object. You can reference a particular object using this parameter in case of multiple similar operations (in parallel)
	*/
	public String id;

	/**
	 * Use this parameter to transmit data between multiple supercoreIntercept event handler calls. To track multiple operations, you can use the opId and id parameter pair. 
	*/
	public Object obj;

	/**
	 * The constructor argument is the event source, not the obj field.
	 */
	AuthenticodeverifierSupercoreInterceptEvent(Object obj) {
		super(obj);
	}
}
