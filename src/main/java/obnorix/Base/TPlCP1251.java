/*
 * Charset class for Windows-1251 derived from the ASCII base. It answers with constant alias,
 * category and description strings. It creates itself through create, which builds a
 * CreateProcVarType bound by name to create__fpcvirtualclassmethod__ on the passed class, copies
 * it into an empty holder and invokes the copy.
 */
package obnorix.Base;

import org.freepascal.rtl.FpcBaseProcVarType;
import org.freepascal.rtl.TMethod;

public class TPlCP1251 extends TPlASCII {

	static {
		fpc_init_typed_consts_helper();
	}

	public TPlCP1251() {
		super();
	}

	public static void fpc_init_typed_consts_helper() {
	}

	protected static boolean allowSerializationData(Class<? extends TPlCharset> cls) {
		// Static delegation to TPlASCII, so this class reports whatever the ASCII base reports for
		// the given class.
		return TPlASCII.allowSerializationData(cls) ;
	} 

	protected static boolean allowSerializationData__fpcvirtualclassmethod__(Class<? extends TPlCharset> cls) {
		return TPlASCII.allowSerializationData__fpcvirtualclassmethod__(cls) ;
	} 

	@Override
	public String getClassNameStr() {
		return "TPlCP1251";
	}

	public static TPlCP1251 create(Class<? extends TPlCharset> cls) {
		// Virtual class constructor: resolve create__fpcvirtualclassmethod__ on cls and call it
		CreateProcVarType _d = new CreateProcVarType();
		FpcBaseProcVarType target = new CreateProcVarType(cls, "create__fpcvirtualclassmethod__", new Class<?>[] {Class.class});
		target.fpcDeepCopy(_d);
		return _d.invoke();	
	}

	public static TPlCP1251 create__fpcvirtualclassmethod__(Class<? extends TPlCharset> cls) {
		return new TPlCP1251();
	}

	@Override
	public String getAliases() {
		return "windows-1251,x-cp1251,cp1251,1251";
	}

	@Override
	public String getCategory() {
		// This is the same category string that TPlCP1131 returns in this package.
		return "Cyrillic";
	}

	@Override
	public String getDescription() {
		return "Cyrillic (Windows-1251)";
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

		public final TPlCP1251 invoke() {
			// Zero arguments are passed, and the result is cast to this class.
			return (TPlCP1251) invokeObjectFunc(new Object[0]);
		}

	}
}
