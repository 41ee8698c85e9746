package obnorix.PKI;

import org.freepascal.rtl.FpcBaseProcVarType;
import org.freepascal.rtl.TMethod;
import org.freepascal.rtl.TObject;

/**
 * <p> Supplies information about signature validation.
 * <p> SignatureInfo - contains the information about the signature this event is triggered on.
 * <p> Header - contains information about the header level of validation.
 * <p> Params - optional parameters of signature validation.
 */
public final class TSBJAdESSignatureValidationStartEvent extends FpcBaseProcVarType {
	/**
	 * Handler contract for the start of signature validation: options are supplied through Params.
	 */
	public interface Callback {
		/**
		 * <p> Supplies information about signature validation.
		 * <p> SignatureInfo - contains the information about the signature this event is triggered on.
		 * <p> Header - contains information about the header level of validation.
		 * <p> Params - optional parameters of signature validation.
		 */
		void tsbjAdESSignatureValidationStartEventCallback(TObject Sender, TElJAdESSignatureInfo SignatureInfo, TElJAdESSignatureInfo Header, TElJAdESSignatureValidationStartEventParams Params);
	}
	
    public TSBJAdESSignatureValidationStartEvent() { }
    
    /**
     * Binds a named method reflectively; argumentTypes must match its four parameters in invoke's
     * order.
     */
    public TSBJAdESSignatureValidationStartEvent(Object instance, String methodName, Class ... argumentTypes) {
    	super(instance, methodName, argumentTypes);
    }
    
	public TSBJAdESSignatureValidationStartEvent(TMethod handler) {
        super(handler);
    }
        
    /**
     * TElJAdESSignatureInfo is listed twice, for SignatureInfo and Header. Keep this list
     * identical to the Callback method.
     */
    public TSBJAdESSignatureValidationStartEvent(Callback handler) {
    	super(handler, "tsbjAdESSignatureValidationStartEventCallback", TObject.class, TElJAdESSignatureInfo.class, TElJAdESSignatureInfo.class, TElJAdESSignatureValidationStartEventParams.class);
	}
    
    /**
     * Forwards the arguments unchanged; Params is shared, so the handler's changes to it are seen
     * by the caller.
     */
    public final void invoke(TObject Sender, TElJAdESSignatureInfo SignatureInfo, TElJAdESSignatureInfo Header, TElJAdESSignatureValidationStartEventParams Params) {
        invokeObjectFunc(Sender, SignatureInfo, Header, Params);
	}
}
