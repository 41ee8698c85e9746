/*
 * Charset class for IBM AIX Urdu built on the ASCII base rather than the table base. It reports
 * fixed alias, category and description strings and forwards the serialization check to TPlASCII.
 * It constructs itself through create, which binds create__fpcvirtualclassmethod__ on the passed
 * class, copies it into an empty holder and calls it.
 */
package obnorix.Base;

import org.freepascal.rtl.FpcBaseProcVarType;
import org.freepascal.rtl.TMethod;

public class TPlCP1006 extends TPlASCII {

	static {
		fpc_init_typed_consts_helper();
	}

	public TPlCP1006() {
		super();
	}

	public static void fpc_init_typed_consts_helper() {
	}

	protected static boolean allowSerializationData(Class<? extends TPlCharset> cls) {
		// Forwards to TPlASCII, so this class gets the ASCII base's answer rather than the
		// table-based one.
		return TPlASCII.allowSerializationData(cls) ;
	} 

	protected static boolean allowSerializationData__fpcvirtualclassmethod__(Class<? extends TPlCharset> cls) {
		return TPlASCII.allowSerializationData__fpcvirtualclassmethod__(cls) ;
	} 

	@Override
	public String getClassNameStr() {
		return "TPlCP1006";
	}

	public static TPlCP1006 create(Class<? extends TPlCharset> cls) {
		// Virtual class constructor: resolve create__fpcvirtualclassmethod__ on cls and call it
		CreateProcVarType _d = new CreateProcVarType();
		FpcBaseProcVarType target = new CreateProcVarType(cls, "create__fpcvirtualclassmethod__", new Class<?>[] {Class.class});
		// Copies the bound target into the empty holder _d, which is the object that gets invoked.
		target.fpcDeepCopy(_d);
		return _d.invoke();	
	}

	public static TPlCP1006 create__fpcvirtualclassmethod__(Class<? extends TPlCharset> cls) {
		return new TPlCP1006();
	}

	@Override
	public String getAliases() {
		// Five comma-separated aliases with no spaces, ending with the bare code-page number.
		return "x-ibm-1006,cp1006,ibm-1006,ibm1006,1006";
	}

	@Override
	public String getCategory() {
		return "South-West Asian";
	}

	@Override
	public String getDescription() {
		return "IBM AIX Pakistan (Urdu)";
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

		public final TPlCP1006 invoke() {
			return (TPlCP1006) invokeObjectFunc(new Object[0]);
		}

	}
}
