package obnorix.PKI;

import org.freepascal.rtl.FpcBaseProcVarType;
import org.freepascal.rtl.TMethod;
import org.freepascal.rtl.TObject;

/**
 * <p> Occurs when a cert needs to be retrieved and the class asks the application to provide it.
 * <p> SignatureInfo - contains the information about the signature this event is triggered on.
 * <p> CertificateId - the identifier of the certificate to be retrieved.
 * <p> CertificateReference - the reference to the certificate to be retrieved.
 * <p> Params - additional parameters that help the caller determine which certificate to return.
 */
public final class TSBJAdESRetrieveCertificateEvent extends FpcBaseProcVarType {
	/**
	 * Handler contract for certificate retrieval: the Callback constructor below refers to this
	 * method by name and parameter types.
	 */
	public interface Callback {
		/**
		 * <p> Occurs when a cert needs to be retrieved and the class asks the application to provide it.
		 * <p> SignatureInfo - contains the information about the signature this event is triggered on.
		 * <p> CertificateId - the identifier of the certificate to be retrieved.
		 * <p> CertificateReference - the reference to the certificate to be retrieved.
		 * <p> Params - additional parameters that help the caller determine which certificate to return.
		 */
		void tsbjAdESRetrieveCertificateEventCallback(TObject Sender, TElJAdESSignatureInfo SignatureInfo, String CertificateId, TElJAdESCertificateId CertificateReference, TElJAdESRetrieveCertificateEventParams Params);
	}
	
    public TSBJAdESRetrieveCertificateEvent() { }
    
    /**
     * Binds a named method on an arbitrary object; argumentTypes must follow the parameter order
     * that invoke uses when forwarding.
     */
    public TSBJAdESRetrieveCertificateEvent(Object instance, String methodName, Class ... argumentTypes) {
    	super(instance, methodName, argumentTypes);
    }
    
	public TSBJAdESRetrieveCertificateEvent(TMethod handler) {
        super(handler);
    }
        
    /**
     * The name and class list must match the Callback method exactly. CertificateReference is
     * declared as TElJAdESCertificateId, so that class is listed here.
     */
    public TSBJAdESRetrieveCertificateEvent(Callback handler) {
    	super(handler, "tsbjAdESRetrieveCertificateEventCallback", TObject.class, TElJAdESSignatureInfo.class, String.class, TElJAdESCertificateId.class, TElJAdESRetrieveCertificateEventParams.class);
	}
    
    /**
     * Arguments go through in declaration order; the handler's void result is ignored.
     */
    public final void invoke(TObject Sender, TElJAdESSignatureInfo SignatureInfo, String CertificateId, TElJAdESCertificateId CertificateReference, TElJAdESRetrieveCertificateEventParams Params) {
        invokeObjectFunc(Sender, SignatureInfo, CertificateId, CertificateReference, Params);
	}
}
