package obnorix.PKI;

import org.freepascal.rtl.FpcBaseProcVarType;
import org.freepascal.rtl.TMethod;
import org.freepascal.rtl.TObject;

import obnorix.Base.TElAbstractCRL;

/**
 * <p> Occurs when a CRL is passed to the application to be stored.
 * <p> SignatureInfo - contains the information about the signature this event is triggered on.
 * <p> CRL - the CRL to be stored.
 */
public final class TSBJAdESStoreCRLEvent extends FpcBaseProcVarType {
	/**
	 * Unlike the retrieval events, this handler returns a String to the caller.
	 */
	public interface Callback {
		/**
		 * <p> Occurs when a CRL is passed to the application to be stored.
		 * <p> SignatureInfo - contains the information about the signature this event is triggered on.
		 * <p> CRL - the CRL to be stored.
		 */
		String tsbjAdESStoreCRLEventCallback(TObject Sender, TElJAdESSignatureInfo SignatureInfo, TElAbstractCRL CRL);
	}
	
    public TSBJAdESStoreCRLEvent() { }
    
    /**
     * Binds a named method reflectively; the bound method must return String, or the cast in
     * invoke fails.
     */
    public TSBJAdESStoreCRLEvent(Object instance, String methodName, Class ... argumentTypes) {
    	super(instance, methodName, argumentTypes);
    }
    
	public TSBJAdESStoreCRLEvent(TMethod handler) {
        super(handler);
    }
        
    /**
     * The name and the three classes must match the Callback method.
     */
    public TSBJAdESStoreCRLEvent(Callback handler) {
    	super(handler, "tsbjAdESStoreCRLEventCallback", TObject.class, TElJAdESSignatureInfo.class, TElAbstractCRL.class);
	}
    
    /**
     * A null result passes through the cast; a non-String result throws ClassCastException.
     */
    public final String invoke(TObject Sender, TElJAdESSignatureInfo SignatureInfo, TElAbstractCRL CRL) {
        return (String) invokeObjectFunc(Sender, SignatureInfo, CRL);
	}
}
