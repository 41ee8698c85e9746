package obnorix.PKI;

import org.freepascal.rtl.FpcBaseProcVarType;
import org.freepascal.rtl.TMethod;
import org.freepascal.rtl.TObject;

import obnorix.Base.TElClientTSPInfo;

/**
 * <p> Supplies information about timestamp to be validated.
 * <p> SignatureInfo - contains the information about the signature this event is triggered on.
 * <p> Timestamp - contains information about the timestamp being validated.
 * <p> Level - TSP attribute level.
 * <p> Params - optional parameters of timestamp validation.
 */
public final class TSBJAdESTimestampValidationStartEvent extends FpcBaseProcVarType {
	/**
	 * Handler contract for the start of timestamp validation: Level is an int, and options are
	 * supplied through Params.
	 */
	public interface Callback {
		/**
		 * <p> Supplies information about timestamp to be validated.
		 * <p> SignatureInfo - contains the information about the signature this event is triggered on.
		 * <p> Timestamp - contains information about the timestamp being validated.
		 * <p> Level - TSP attribute level.
		 * <p> Params - optional parameters of timestamp validation.
		 */
		void tsbjAdESTimestampValidationStartEventCallback(TObject Sender, TElJAdESSignatureInfo SignatureInfo, TElClientTSPInfo Timestamp, int Level, TElJAdESTimestampValidationStartEventParams Params);
	}
	
    public TSBJAdESTimestampValidationStartEvent() { }
    
    /**
     * Binds a named method reflectively; argumentTypes must use int.class for Level, in invoke's
     * order.
     */
    public TSBJAdESTimestampValidationStartEvent(Object instance, String methodName, Class ... argumentTypes) {
    	super(instance, methodName, argumentTypes);
    }
    
	public TSBJAdESTimestampValidationStartEvent(TMethod handler) {
        super(handler);
    }
        
    /**
     * The name literal and the five classes must stay in step with the Callback method signature.
     */
    public TSBJAdESTimestampValidationStartEvent(Callback handler) {
    	super(handler, "tsbjAdESTimestampValidationStartEventCallback", TObject.class, TElJAdESSignatureInfo.class, TElClientTSPInfo.class, int.class, TElJAdESTimestampValidationStartEventParams.class);
	}
    
    /**
     * Params is shared, so the handler's changes to it are visible to the caller.
     */
    public final void invoke(TObject Sender, TElJAdESSignatureInfo SignatureInfo, TElClientTSPInfo Timestamp, int Level, TElJAdESTimestampValidationStartEventParams Params) {
        invokeObjectFunc(Sender, SignatureInfo, Timestamp, Level, Params);
	}
}
