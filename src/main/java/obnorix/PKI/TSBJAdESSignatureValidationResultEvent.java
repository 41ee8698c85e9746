package obnorix.PKI;

import org.freepascal.rtl.FpcBaseProcVarType;
import org.freepascal.rtl.TMethod;
import org.freepascal.rtl.TObject;

import obnorix.Base.TSBCertificateValidity;

/**
 * <p> Information about signature validation result.
 * <p> SignatureInfo - contains the information about the signature this event is triggered on.
 * <p> Header - contains information about the header level of validation.
 * <p> Root - indicates the root level of validation.
 * <p> ValidationResult - the result of the signature validation.
 * <p> ValidationDetails - details of the signature validation.
 */
public final class TSBJAdESSignatureValidationResultEvent extends FpcBaseProcVarType {
	/**
	 * Handler contract: both SignatureInfo and Header are declared as TElJAdESSignatureInfo. Root
	 * and ValidationDetails are primitives.
	 */
	public interface Callback {
		/**
		 * <p> Information about signature validation result.
		 * <p> SignatureInfo - contains the information about the signature this event is triggered on.
		 * <p> Header - contains information about the header level of validation.
		 * <p> Root - indicates the root level of validation.
		 * <p> ValidationResult - the result of the signature validation.
		 * <p> ValidationDetails - details of the signature validation.
		 */
		void tsbjAdESSignatureValidationResultEventCallback(TObject Sender, TElJAdESSignatureInfo SignatureInfo, TElJAdESSignatureInfo Header, boolean Root, TSBCertificateValidity ValidationResult, int ValidationDetails);
	}
	
    public TSBJAdESSignatureValidationResultEvent() { }
    
    /**
     * Binds a named method reflectively; argumentTypes must include primitive classes such as
     * boolean.class and int.class where the method takes primitives.
     */
    public TSBJAdESSignatureValidationResultEvent(Object instance, String methodName, Class ... argumentTypes) {
    	super(instance, methodName, argumentTypes);
    }
    
	public TSBJAdESSignatureValidationResultEvent(TMethod handler) {
        super(handler);
    }
        
    /**
     * TElJAdESSignatureInfo appears twice, for SignatureInfo and Header. boolean.class and
     * int.class must stay primitive, because the wrapper classes would not match this method
     * signature.
     */
    public TSBJAdESSignatureValidationResultEvent(Callback handler) {
    	super(handler, "tsbjAdESSignatureValidationResultEventCallback", TObject.class, TElJAdESSignatureInfo.class, TElJAdESSignatureInfo.class, boolean.class, TSBCertificateValidity.class, int.class);
	}
    
    /**
     * Root and ValidationDetails are autoboxed when they are forwarded. The argument order must
     * match the registered class list.
     */
    public final void invoke(TObject Sender, TElJAdESSignatureInfo SignatureInfo, TElJAdESSignatureInfo Header, boolean Root, TSBCertificateValidity ValidationResult, int ValidationDetails) {
        invokeObjectFunc(Sender, SignatureInfo, Header, Root, ValidationResult, ValidationDetails);
	}
}
