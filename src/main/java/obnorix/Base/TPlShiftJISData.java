/*
 * Declares a table-driven charset that adds to TPlTableCharset only its class-name string and its
 * factory and serialization methods; TPlShiftJIS lists it as its first component. Instances come
 * from create, which calls create__fpcvirtualclassmethod__ on the given class through a proc var
 * and casts the result.
 */
package obnorix.Base;

import org.freepascal.rtl.FpcBaseProcVarType;
import org.freepascal.rtl.TMethod;

/**
 *
 * Japanese Shift JIS charset plugin
 */
public class TPlShiftJISData extends TPlTableCharset {
	static {
		fpc_init_typed_consts_helper();
	}
	
	public String getClassNameStr() {
		// Fixed name string that is not derived from the class at run time, so renaming the class
		// means updating it here.
		return "TPlShiftJISData";
	}
	
	public TPlShiftJISData() {
	}
	
	
	
	// *****************************
	// * Fields Initialization Routines
	// *****************************
	public static void fpc_init_typed_consts_helper() {
	}
	
	// *****************************
	// * Default constructor
	// *****************************
	public static TPlShiftJISData create__fpcvirtualclassmethod__(Class<? extends TPlCharset> cls) {
		// The cls argument is not used, and the result is always a new TPlShiftJISData.
		TPlShiftJISData result = new TPlShiftJISData();
		return result;
	}
	
	// *****************************
	// * Serialization Routines
	// *****************************
	protected static boolean allowSerializationData(Class<? extends TPlCharset> cls) {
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
	public static TPlShiftJISData create(Class<? extends TPlCharset> cls) {
		TPlShiftJISData result = null;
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
		
		public final TPlShiftJISData invoke() {
			// The cast throws ClassCastException if the bound method returns an object of another
			// class.
			return (TPlShiftJISData)invokeObjectFunc(new Object[0]);
		}
		
	}
	
	
}
