package obnorix.PKI;

import org.freepascal.rtl.FpcBaseProcVarType;
import org.freepascal.rtl.TMethod;
import org.freepascal.rtl.TObject;

import obnorix.Base.TElClientTSPInfo;
import obnorix.Base.TSBCertificateValidity;

/**
 * <p> Information about timestamp validation result.
 * <p> SignatureInfo contains the information about the signature the timestamp being reported on is from.
 * <p> Timestamp - contains information about the timestamp reported on.
 * <p> Level - TSP attribute level.
 * <p> ValidChain - true indicates that the timestamp is valid (has a trusted certificate chain); otherwise - false.
 * <p> Status - Certificate validation status.
 * <p> Details - Certificate validation details.
 */
public final class TSBJAdESTimestampValidationResultEvent extends FpcBaseProcVarType {
	/**
	 * Handler contract: Level and Details are int, and ValidChain is boolean. All three must stay
	 * primitive to match the registration below.
	 */
	public interface Callback {
		/**
		 * <p> Information about timestamp validation result.
		 * <p> SignatureInfo contains the information about the signature the timestamp being reported on is from.
		 * <p> Timestamp - contains information about the timestamp reported on.
		 * <p> Level - TSP attribute level.
		 * <p> ValidChain - true indicates that the timestamp is valid (has a trusted certificate chain); otherwise - false.
		 * <p> Status - Certificate validation status.
		 * <p> Details - Certificate validation details.
		 */
		void tsbjAdESTimestampValidationResultEventCallback(TObject Sender, TElJAdESSignatureInfo SignatureInfo, TElClientTSPInfo Timestamp, int Level, boolean ValidChain, TSBCertificateValidity Status, int Details);
	}
	
    public TSBJAdESTimestampValidationResultEvent() { }
    
    /**
     * Binds a named method reflectively; primitive parameters must be given as int.class and
     * boolean.class, not as wrapper classes.
     */
    public TSBJAdESTimestampValidationResultEvent(Object instance, String methodName, Class ... argumentTypes) {
    	super(instance, methodName, argumentTypes);
    }
    
	public TSBJAdESTimestampValidationResultEvent(TMethod handler) {
        super(handler);
    }
        
    /**
     * The seven classes must follow the Callback order exactly. int.class appears twice, for Level
     * and for Details.
     */
    public TSBJAdESTimestampValidationResultEvent(Callback handler) {
    	super(handler, "tsbjAdESTimestampValidationResultEventCallback", TObject.class, TElJAdESSignatureInfo.class, TElClientTSPInfo.class, int.class, boolean.class, TSBCertificateValidity.class, int.class);
	}
    
    /**
     * The primitive arguments are autoboxed when forwarded; the void result is ignored.
     */
    public final void invoke(TObject Sender, TElJAdESSignatureInfo SignatureInfo, TElClientTSPInfo Timestamp, int Level, boolean ValidChain, TSBCertificateValidity Status, int Details) {
        invokeObjectFunc(Sender, SignatureInfo, Timestamp, Level, ValidChain, Status, Details);
	}
}
