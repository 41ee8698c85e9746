/*
 * Declares a table-driven charset that adds to TPlTableCharset only its class-name string, a
 * constructor, and factory and serialization methods; the serialization methods pass straight
 * through to TPlTableCharset.
 */
package obnorix.Base;

import org.freepascal.rtl.FpcBaseProcVarType;
import org.freepascal.rtl.TMethod;

public class TPlUHC extends TPlTableCharset {
	static {
		fpc_init_typed_consts_helper();
	}
	
	public String getClassNameStr() {
		return "TPlUHC";
	}
	
	public TPlUHC() {
	}
	
	
	
	// *****************************
	// * Fields Initialization Routines
	// *****************************
	public static void fpc_init_typed_consts_helper() {
	}
	
	// *****************************
	// * Default constructor
	// *****************************
	public static TPlUHC create__fpcvirtualclassmethod__(Class<? extends TPlCharset> cls) {
		// cls is not used, and every call builds a new TPlUHC.
		TPlUHC result = new TPlUHC();
		return result;
	}
	
	// *****************************
	// * Serialization Routines
	// *****************************
	protected static boolean allowSerializationData(Class<? extends TPlCharset> cls) {
		// Answers exactly as TPlTableCharset does for the same class.
		return TPlTableCharset.allowSerializationData(cls);
	}
	
	protected static boolean allowSerializationData__fpcvirtualclassmethod__(Class<? extends TPlCharset> cls) {
		boolean result = false;
		
		result = TPlTableCharset.allowSerializationData__fpcvirtualclassmethod__(cls);
		
		return result;
	}
	
	// *****************************
	// * Metaclass Routines
	// *****************************
	public static TPlUHC create(Class<? extends TPlCharset> cls) {
		TPlUHC result = null;
		// The proc var is bound by name to create__fpcvirtualclassmethod__ on cls with one Class
		// parameter type, and invoke casts whatever it returns to TPlUHC.
		CreateProcVar pv = new CreateProcVar(cls, "create__fpcvirtualclassmethod__", new Class[]{Class.class });
		result  = pv.invoke();
		
		return result;
	}
	
	private static final class CreateProcVar extends FpcBaseProcVarType {
		public CreateProcVar() {
		}
		
		public CreateProcVar(Object methodOwner, String methodName, Class<?>[] parameterTypes) {
			super(methodOwner, methodName, parameterTypes);
		}
		
		public CreateProcVar(TMethod val) {
			super(val);
		}
		
		public final TPlUHC invoke() {
			// Runs the bound method with an empty argument array.
			return (TPlUHC)invokeObjectFunc(new Object[0]);
		}
		
	}
	
	
}
