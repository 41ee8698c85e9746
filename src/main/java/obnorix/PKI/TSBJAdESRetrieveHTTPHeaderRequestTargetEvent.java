package obnorix.PKI;

import org.freepascal.rtl.FpcBaseProcVarType;
import org.freepascal.rtl.TMethod;
import org.freepascal.rtl.TObject;

/**
 * <p> Occurs for HTTP-based data resolution to check if the Request-Target header field is needed.
 * <p> SignatureInfo - contains the information about the signature this event is triggered on.
 * <p> Params - the parameters object containing the events parameters. Use this to set the result of the event.
 */
public final class TSBJAdESRetrieveHTTPHeaderRequestTargetEvent extends FpcBaseProcVarType {
	/**
	 * Handler contract: the answer is written into Params rather than returned, as the method is
	 * void.
	 */
	public interface Callback {
		/**
		 * <p> Occurs for HTTP-based data resolution to check if the Request-Target header field is needed.
		 * <p> SignatureInfo - contains the information about the signature this event is triggered on.
		 * <p> Params - the parameters object containing the events parameters. Use this to set the result of the event.
		 */
		void tsbjAdESRetrieveHTTPHeaderRequestTargetEventCallback(TObject Sender, TElJAdESSignatureInfo SignatureInfo, TElJAdESRetrieveHTTPHeaderRequestTargetEventParams Params);
	}
	
    public TSBJAdESRetrieveHTTPHeaderRequestTargetEvent() { }
    
    /**
     * Binds a named method reflectively; argumentTypes must list its three parameters in invoke's
     * order.
     */
    public TSBJAdESRetrieveHTTPHeaderRequestTargetEvent(Object instance, String methodName, Class ... argumentTypes) {
    	super(instance, methodName, argumentTypes);
    }
    
	public TSBJAdESRetrieveHTTPHeaderRequestTargetEvent(TMethod handler) {
        super(handler);
    }
        
    /**
     * The name literal and the three classes must match the Callback method; a mismatch breaks the
     * binding.
     */
    public TSBJAdESRetrieveHTTPHeaderRequestTargetEvent(Callback handler) {
    	super(handler, "tsbjAdESRetrieveHTTPHeaderRequestTargetEventCallback", TObject.class, TElJAdESSignatureInfo.class, TElJAdESRetrieveHTTPHeaderRequestTargetEventParams.class);
	}
    
    /**
     * Any result reaches the caller only through Params, which is passed by reference.
     */
    public final void invoke(TObject Sender, TElJAdESSignatureInfo SignatureInfo, TElJAdESRetrieveHTTPHeaderRequestTargetEventParams Params) {
        invokeObjectFunc(Sender, SignatureInfo, Params);
	}
}
