package obnorix.PKI;

import org.freepascal.rtl.FpcBaseProcVarType;
import org.freepascal.rtl.TMethod;
import org.freepascal.rtl.TObject;

/**
 * <p> Occurs when the object referenced by a URI is to be checked against a hash value.
 * <p> SignatureInfo - contains the information about the signature this event is triggered on.
 * <p> URI - the URI to resolve.
 * <p> BaseURI - the URI of the parent element to assume this URI is relative to (if applicable).
 * <p> HashAlgorithm - the hash algorithm of the hash value.
 * <p> HashValue - the hash value.
 */
public final class TSBJAdESValidateObjectByURIWithHashEvent extends FpcBaseProcVarType {
	/**
	 * Handler contract: the handler returns true or false for the hash check rather than writing
	 * to a params object.
	 */
	public interface Callback {
		/**
		 * <p> Occurs when the object referenced by a URI is to be checked against a hash value.
		 * <p> SignatureInfo - contains the information about the signature this event is triggered on.
		 * <p> URI - the URI to resolve.
		 * <p> BaseURI - the URI of the parent element to assume this URI is relative to (if applicable).
		 * <p> HashAlgorithm - the hash algorithm of the hash value.
		 * <p> HashValue - the hash value.
		 */
		boolean tsbjAdESValidateObjectByURIWithHashEventCallback(TObject Sender, TElJAdESSignatureInfo SignatureInfo, String URI, String BaseURI, int HashAlgorithm, byte [] HashValue);
	}
	
    public TSBJAdESValidateObjectByURIWithHashEvent() { }
    
    /**
     * Binds a named method reflectively; the bound method must return a boolean, or invoke fails
     * when it unboxes the result.
     */
    public TSBJAdESValidateObjectByURIWithHashEvent(Object instance, String methodName, Class ... argumentTypes) {
    	super(instance, methodName, argumentTypes);
    }
    
	public TSBJAdESValidateObjectByURIWithHashEvent(TMethod handler) {
        super(handler);
    }
        
    /**
     * Class.forName("[B") is the class of byte[], the type of HashValue. It declares the checked
     * ClassNotFoundException, which is why this constructor declares it too.
     */
    public TSBJAdESValidateObjectByURIWithHashEvent(Callback handler) throws ClassNotFoundException {
    	super(handler, "tsbjAdESValidateObjectByURIWithHashEventCallback", TObject.class, TElJAdESSignatureInfo.class, String.class, String.class, int.class, Class.forName("[B"));
	}
    
    /**
     * The result is unboxed from Boolean, so a null return throws NullPointerException and a
     * non-Boolean return throws ClassCastException.
     */
    public final boolean invoke(TObject Sender, TElJAdESSignatureInfo SignatureInfo, String URI, String BaseURI, int HashAlgorithm, byte [] HashValue) {
        return (Boolean) invokeObjectFunc(Sender, SignatureInfo, URI, BaseURI, HashAlgorithm, HashValue);
	}
}
