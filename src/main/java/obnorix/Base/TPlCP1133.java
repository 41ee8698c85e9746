/*
 * Charset class for the IBM Lao code page, built on the ASCII base. It returns fixed alias,
 * category and description strings. It is instantiated through create, which resolves
 * create__fpcvirtualclassmethod__ on the passed class as a proc-var, copies it into a blank holder
 * and runs it to get a new instance.
 */
package obnorix.Base;

import org.freepascal.rtl.FpcBaseProcVarType;
import org.freepascal.rtl.TMethod;

public class TPlCP1133 extends TPlASCII {

	static {
		// Runs once at class initialization and does nothing, since the helper body is empty.
		fpc_init_typed_consts_helper();
	}

	public TPlCP1133() {
		super();
	}

	public static void fpc_init_typed_consts_helper() {
	}

	protected static boolean allowSerializationData(Class<? extends TPlCharset> cls) {
		return TPlASCII.allowSerializationData(cls) ;
	} 

	protected static boolean allowSerializationData__fpcvirtualclassmethod__(Class<? extends TPlCharset> cls) {
		return TPlASCII.allowSerializationData__fpcvirtualclassmethod__(cls) ;
	} 

	@Override
	public String getClassNameStr() {
		return "TPlCP1133";
	}

	public static TPlCP1133 create(Class<? extends TPlCharset> cls) {
		// Virtual class constructor: resolve create__fpcvirtualclassmethod__ on cls and call it
		CreateProcVarType _d = new CreateProcVarType();
		FpcBaseProcVarType target = new CreateProcVarType(cls, "create__fpcvirtualclassmethod__", new Class<?>[] {Class.class});
		target.fpcDeepCopy(_d);
		return _d.invoke();	
	}

	public static TPlCP1133 create__fpcvirtualclassmethod__(Class<? extends TPlCharset> cls) {
		// Ignores the class argument and always returns a new instance of this class.
		return new TPlCP1133();
	}

	@Override
	public String getAliases() {
		// Five comma-separated aliases with no spaces; both spellings cp1133 and cp-1133 appear.
		return "ibm-1133,cp1133,cp-1133,ibm1133,1133";
	}

	@Override
	public String getCategory() {
		return "Southeast Asian";
	}

	@Override
	public String getDescription() {
		return "ISO-8 Lao (IBM)";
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

		public final TPlCP1133 invoke() {
			return (TPlCP1133) invokeObjectFunc(new Object[0]);
		}

	}
}
