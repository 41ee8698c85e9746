/*
 * Table-based charset class whose only behaviour is naming itself, forwarding the serialization
 * check to its parent and constructing itself through a proc-var. create binds
 * create__fpcvirtualclassmethod__ on the passed class with a single Class parameter type, copies
 * it into an empty holder and invokes the holder.
 */
package obnorix.Base;

import org.freepascal.rtl.FpcBaseProcVarType;
import org.freepascal.rtl.TMethod;

public class TPlCNS_11643_F extends TPlTableCharset {

	static {
		fpc_init_typed_consts_helper();
	}

	public TPlCNS_11643_F() {
		super();
	}

	public static void fpc_init_typed_consts_helper() {
	}

	protected static boolean allowSerializationData(Class<? extends TPlCharset> cls) {
		return TPlTableCharset.allowSerializationData(cls) ;
	} 

	protected static boolean allowSerializationData__fpcvirtualclassmethod__(Class<? extends TPlCharset> cls) {
		return TPlTableCharset.allowSerializationData__fpcvirtualclassmethod__(cls) ;
	} 

	@Override
	public String getClassNameStr() {
		// The returned literal matches the simple class name; renaming the class without editing
		// this string leaves the two out of step.
		return "TPlCNS_11643_F";
	}

	public static TPlCNS_11643_F create(Class<? extends TPlCharset> cls) {
		// Virtual class constructor: resolve create__fpcvirtualclassmethod__ on cls and call it
		CreateProcVarType _d = new CreateProcVarType();
		FpcBaseProcVarType target = new CreateProcVarType(cls, "create__fpcvirtualclassmethod__", new Class<?>[] {Class.class});
		target.fpcDeepCopy(_d);
		return _d.invoke();	
	}

	public static TPlCNS_11643_F create__fpcvirtualclassmethod__(Class<? extends TPlCharset> cls) {
		return new TPlCNS_11643_F();
	}

	private final static class CreateProcVarType extends FpcBaseProcVarType {

		public CreateProcVarType() {
		}

		public CreateProcVarType(Object objOrClass, String methodName, Class<?>[] paramTypes){
			super(objOrClass, methodName, paramTypes); 
		}

		public CreateProcVarType(TMethod method) {
			super(method);
		}

		public final TPlCNS_11643_F invoke() {
			// Calls the copied target with no arguments and casts the result to this class.
			return (TPlCNS_11643_F) invokeObjectFunc(new Object[0]);
		}

	}
}
