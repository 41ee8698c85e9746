/*
 * Charset subclass of the table-based base that only names itself and supplies construction.
 * create looks up create__fpcvirtualclassmethod__ on the given class by name, deep-copies that
 * bound proc-var into a blank CreateProcVarType and calls it. The target simply returns a new
 * instance.
 */
package obnorix.Base;

import org.freepascal.rtl.FpcBaseProcVarType;
import org.freepascal.rtl.TMethod;

public class TPlCNS_11643_7 extends TPlTableCharset {

	static {
		fpc_init_typed_consts_helper();
	}

	public TPlCNS_11643_7() {
		super();
	}

	public static void fpc_init_typed_consts_helper() {
	}

	protected static boolean allowSerializationData(Class<? extends TPlCharset> cls) {
		// Delegates to the parent's static check, so this class answers exactly as the table-based
		// base does.
		return TPlTableCharset.allowSerializationData(cls) ;
	} 

	protected static boolean allowSerializationData__fpcvirtualclassmethod__(Class<? extends TPlCharset> cls) {
		return TPlTableCharset.allowSerializationData__fpcvirtualclassmethod__(cls) ;
	} 

	@Override
	public String getClassNameStr() {
		return "TPlCNS_11643_7";
	}

	public static TPlCNS_11643_7 create(Class<? extends TPlCharset> cls) {
		// Virtual class constructor: resolve create__fpcvirtualclassmethod__ on cls and call it
		CreateProcVarType _d = new CreateProcVarType();
		FpcBaseProcVarType target = new CreateProcVarType(cls, "create__fpcvirtualclassmethod__", new Class<?>[] {Class.class});
		target.fpcDeepCopy(_d);
		return _d.invoke();	
	}

	public static TPlCNS_11643_7 create__fpcvirtualclassmethod__(Class<? extends TPlCharset> cls) {
		// The class argument is ignored; every call yields a fresh instance of this exact type.
		return new TPlCNS_11643_7();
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

		public final TPlCNS_11643_7 invoke() {
			return (TPlCNS_11643_7) invokeObjectFunc(new Object[0]);
		}

	}
}
