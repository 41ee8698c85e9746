/*
 * Charset class for Windows-1250 on top of the ASCII base, supplying four aliases, its category
 * and its description as constant strings. Construction goes through create, which binds
 * create__fpcvirtualclassmethod__ on the given class, deep-copies the binding into an empty
 * CreateProcVarType and invokes that copy.
 */
package obnorix.Base;

import org.freepascal.rtl.FpcBaseProcVarType;
import org.freepascal.rtl.TMethod;

public class TPlCP1250 extends TPlASCII {

	static {
		fpc_init_typed_consts_helper();
	}

	public TPlCP1250() {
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
		// This literal equals the simple class name and must be edited together with any rename.
		return "TPlCP1250";
	}

	public static TPlCP1250 create(Class<? extends TPlCharset> cls) {
		// Virtual class constructor: resolve create__fpcvirtualclassmethod__ on cls and call it
		CreateProcVarType _d = new CreateProcVarType();
		// The single Class entry in the parameter-type array matches the one parameter of
		// create__fpcvirtualclassmethod__.
		FpcBaseProcVarType target = new CreateProcVarType(cls, "create__fpcvirtualclassmethod__", new Class<?>[] {Class.class});
		target.fpcDeepCopy(_d);
		return _d.invoke();	
	}

	public static TPlCP1250 create__fpcvirtualclassmethod__(Class<? extends TPlCharset> cls) {
		return new TPlCP1250();
	}

	@Override
	public String getAliases() {
		// Aliases are joined by commas without spaces, so an entry can be separated by splitting
		// on the comma alone.
		return "windows-1250,x-cp1250,cp1250,1250";
	}

	@Override
	public String getCategory() {
		return "Central European";
	}

	@Override
	public String getDescription() {
		return "Central European (Windows-1250)";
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

		public final TPlCP1250 invoke() {
			return (TPlCP1250) invokeObjectFunc(new Object[0]);
		}

	}
}
