package obnorix.PKI;

import org.freepascal.rtl.FpcBaseProcVarType;
import org.freepascal.rtl.TMethod;
import org.freepascal.rtl.TObject;

/**
 * <p> Occurs when an OCSP response needs to be retrieved and the class asks the application to provide it.
 * <p> SignatureInfo - contains the information about the signature this event is triggered on.
 * <p> ResponseId - the identifier of the OCSP response to be retrieved.
 * <p> OCSPReference - the reference to the OCSP response to be retrieved.
 * <p> Params - additional parameters that help the caller determine which response to return.
 */
public final class TSBJAdESRetrieveOCSPResponseEvent extends FpcBaseProcVarType {
	/**
	 * Handler contract for OCSP response retrieval: the Callback constructor below uses this
	 * method's name and parameter types.
	 */
	public interface Callback {
		/**
		 * <p> Occurs when an OCSP response needs to be retrieved and the class asks the application to provide it.
		 * <p> SignatureInfo - contains the information about the signature this event is triggered on.
		 * <p> ResponseId - the identifier of the OCSP response to be retrieved.
		 * <p> OCSPReference - the reference to the OCSP response to be retrieved.
		 * <p> Params - additional parameters that help the caller determine which response to return.
		 */
		void tsbjAdESRetrieveOCSPResponseEventCallback(TObject Sender, TElJAdESSignatureInfo SignatureInfo, String ResponseId, TElJAdESOCSPReference OCSPReference, TElJAdESRetrieveOCSPResponseEventParams Params);
	}
	
    public TSBJAdESRetrieveOCSPResponseEvent() { }
    
    /**
     * Binds a named method on any object; argumentTypes must follow the order invoke forwards
     * ResponseId, OCSPReference and Params.
     */
    public TSBJAdESRetrieveOCSPResponseEvent(Object instance, String methodName, Class ... argumentTypes) {
    	super(instance, methodName, argumentTypes);
    }
    
	public TSBJAdESRetrieveOCSPResponseEvent(TMethod handler) {
        super(handler);
    }
        
    /**
     * The method name and class list must stay in step with the Callback signature. The
     * String.class entry is ResponseId.
     */
    public TSBJAdESRetrieveOCSPResponseEvent(Callback handler) {
    	super(handler, "tsbjAdESRetrieveOCSPResponseEventCallback", TObject.class, TElJAdESSignatureInfo.class, String.class, TElJAdESOCSPReference.class, TElJAdESRetrieveOCSPResponseEventParams.class);
	}
    
    /**
     * Forwards the five arguments as registered; the handler's void result is ignored.
     */
    public final void invoke(TObject Sender, TElJAdESSignatureInfo SignatureInfo, String ResponseId, TElJAdESOCSPReference OCSPReference, TElJAdESRetrieveOCSPResponseEventParams Params) {
        invokeObjectFunc(Sender, SignatureInfo, ResponseId, OCSPReference, Params);
	}
}
