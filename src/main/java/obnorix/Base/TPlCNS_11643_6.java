/*
 * Table-based charset class with no data of its own. It reports a fixed class name and defers the
 * serialization check to its parent. It builds instances through create, which binds a proc-var to
 * create__fpcvirtualclassmethod__ on the passed class, copies it into an empty holder and invokes
 * that copy.
 */
package obnorix.Base;

import org.freepascal.rtl.FpcBaseProcVarType;
import org.freepascal.rtl.TMethod;

public class TPlCNS_11643_6 extends TPlTableCharset {

	static {
		// Runs once at class initialization; the helper's body is empty, so nothing is set up
		// here.
		fpc_init_typed_consts_helper();
	}

	public TPlCNS_11643_6() {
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
		return "TPlCNS_11643_6";
	}

	public static TPlCNS_11643_6 create(Class<? extends TPlCharset> cls) {
		// Virtual class constructor: resolve create__fpcvirtualclassmethod__ on cls and call it
		CreateProcVarType _d = new CreateProcVarType();
		FpcBaseProcVarType target = new CreateProcVarType(cls, "create__fpcvirtualclassmethod__", new Class<?>[] {Class.class});
		target.fpcDeepCopy(_d);
		// The result is cast to this class, so a resolved method returning any other type fails
		// with ClassCastException.
		return _d.invoke();	
	}

	public static TPlCNS_11643_6 create__fpcvirtualclassmethod__(Class<? extends TPlCharset> cls) {
		return new TPlCNS_11643_6();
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

		public final TPlCNS_11643_6 invoke() {
			return (TPlCNS_11643_6) invokeObjectFunc(new Object[0]);
		}

	}
}
