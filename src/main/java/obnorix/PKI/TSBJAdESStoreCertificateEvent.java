package obnorix.PKI;

import org.freepascal.rtl.FpcBaseProcVarType;
import org.freepascal.rtl.TMethod;
import org.freepascal.rtl.TObject;

import obnorix.Base.TElX509Certificate;

/**
 * <p> Occurs when a certificate is passed to the application to be stored.
 * <p> SignatureInfo - contains the information about the signature this event is triggered on.
 * <p> Certificate - the certificate to be stored.
 */
public final class TSBJAdESStoreCertificateEvent extends FpcBaseProcVarType {
	/**
	 * This handler returns a String, which invoke passes back to the caller.
	 */
	public interface Callback {
		/**
		 * <p> Occurs when a certificate is passed to the application to be stored.
		 * <p> SignatureInfo - contains the information about the signature this event is triggered on.
		 * <p> Certificate - the certificate to be stored.
		 */
		String tsbjAdESStoreCertificateEventCallback(TObject Sender, TElJAdESSignatureInfo SignatureInfo, TElX509Certificate Certificate);
	}
	
    public TSBJAdESStoreCertificateEvent() { }
    
    /**
     * Binds a named method reflectively; it must return String, or the cast in invoke throws.
     */
    public TSBJAdESStoreCertificateEvent(Object instance, String methodName, Class ... argumentTypes) {
    	super(instance, methodName, argumentTypes);
    }
    
	public TSBJAdESStoreCertificateEvent(TMethod handler) {
        super(handler);
    }
        
    /**
     * The method name and the three parameter classes must match the Callback signature exactly.
     */
    public TSBJAdESStoreCertificateEvent(Callback handler) {
    	super(handler, "tsbjAdESStoreCertificateEventCallback", TObject.class, TElJAdESSignatureInfo.class, TElX509Certificate.class);
	}
    
    /**
     * A null return passes through unchanged; a non-String return raises ClassCastException at the
     * cast.
     */
    public final String invoke(TObject Sender, TElJAdESSignatureInfo SignatureInfo, TElX509Certificate Certificate) {
        return (String) invokeObjectFunc(Sender, SignatureInfo, Certificate);
	}
}
