package obnorix.PKI;

import org.freepascal.rtl.FpcBaseProcVarType;
import org.freepascal.rtl.TMethod;
import org.freepascal.rtl.TObject;

/**
 * <p> Occurs when a CRL needs to be retrieved and the class asks the application to provide it.
 * <p> SignatureInfo - contains the information about the signature this event is triggered on.
 * <p> CRLId - the identifier of the CRL to be retrieved.
 * <p> CRLReference - the reference to the CRL to be retrieved.
 * <p> Params - additional parameters that help the caller determine which CRL to return.
 */
public final class TSBJAdESRetrieveCRLEvent extends FpcBaseProcVarType {
	/**
	 * Handler contract for CRL retrieval: the Callback constructor below names this method and its
	 * parameter types.
	 */
	public interface Callback {
		/**
		 * <p> Occurs when a CRL needs to be retrieved and the class asks the application to provide it.
		 * <p> SignatureInfo - contains the information about the signature this event is triggered on.
		 * <p> CRLId - the identifier of the CRL to be retrieved.
		 * <p> CRLReference - the reference to the CRL to be retrieved.
		 * <p> Params - additional parameters that help the caller determine which CRL to return.
		 */
		void tsbjAdESRetrieveCRLEventCallback(TObject Sender, TElJAdESSignatureInfo SignatureInfo, String CrlId, TElJAdESCRLReference CRLReference, TElJAdESRetrieveCRLEventParams Params);
	}
	
    public TSBJAdESRetrieveCRLEvent() { }
    
    /**
     * Binds a named method reflectively; argumentTypes must match that method's parameters in the
     * order invoke forwards them.
     */
    public TSBJAdESRetrieveCRLEvent(Object instance, String methodName, Class ... argumentTypes) {
    	super(instance, methodName, argumentTypes);
    }
    
	public TSBJAdESRetrieveCRLEvent(TMethod handler) {
        super(handler);
    }
        
    /**
     * The string literal and class list mirror the Callback method; the String.class entry stands
     * for the CrlId parameter.
     */
    public TSBJAdESRetrieveCRLEvent(Callback handler) {
    	super(handler, "tsbjAdESRetrieveCRLEventCallback", TObject.class, TElJAdESSignatureInfo.class, String.class, TElJAdESCRLReference.class, TElJAdESRetrieveCRLEventParams.class);
	}
    
    /**
     * Forwards the five arguments in the order registered above; nothing is returned.
     */
    public final void invoke(TObject Sender, TElJAdESSignatureInfo SignatureInfo, String CRLId, TElJAdESCRLReference CRLReference, TElJAdESRetrieveCRLEventParams Params) {
        invokeObjectFunc(Sender, SignatureInfo, CRLId, CRLReference, Params);
	}
}
