package obnorix.PKI;

import org.freepascal.rtl.FpcBaseProcVarType;
import org.freepascal.rtl.TMethod;
import org.freepascal.rtl.TObject;

import obnorix.Base.TElOCSPResponse;

/**
 * <p> Occurs when an OCSP response is passed to the application to be stored.
 * <p> SignatureInfo - contains the information about the signature this event is triggered on.
 * <p> OCSPResponse - the OCSP response to be stored.
 */
public final class TSBJAdESStoreOCSPResponseEvent extends FpcBaseProcVarType {
	/**
	 * This handler returns a String, which invoke hands back to its caller.
	 */
	public interface Callback {
		/**
		 * <p> Occurs when an OCSP response is passed to the application to be stored.
		 * <p> SignatureInfo - contains the information about the signature this event is triggered on.
		 * <p> OCSPResponse - the OCSP response to be stored.
		 */
		String tsbjAdESStoreOCSPResponseEventCallback(TObject Sender, TElJAdESSignatureInfo SignatureInfo, TElOCSPResponse OCSPResponse);
	}
	
    public TSBJAdESStoreOCSPResponseEvent() { }
    
    /**
     * Binds a named method reflectively; it must return String for the cast in invoke to succeed.
     */
    public TSBJAdESStoreOCSPResponseEvent(Object instance, String methodName, Class ... argumentTypes) {
    	super(instance, methodName, argumentTypes);
    }
    
	public TSBJAdESStoreOCSPResponseEvent(TMethod handler) {
        super(handler);
    }
        
    /**
     * The name and the class list must match the Callback method exactly.
     */
    public TSBJAdESStoreOCSPResponseEvent(Callback handler) {
    	super(handler, "tsbjAdESStoreOCSPResponseEventCallback", TObject.class, TElJAdESSignatureInfo.class, TElOCSPResponse.class);
	}
    
    /**
     * A null result is returned as null; any other non-String type fails the cast with
     * ClassCastException.
     */
    public final String invoke(TObject Sender, TElJAdESSignatureInfo SignatureInfo, TElOCSPResponse OCSPResponse) {
        return (String) invokeObjectFunc(Sender, SignatureInfo, OCSPResponse);
	}
}
