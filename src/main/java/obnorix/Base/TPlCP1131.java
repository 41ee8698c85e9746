/*
 * Table-based charset class for the IBM Belarusian code page, supplying its aliases, category and
 * description as fixed strings. Instances come from create, which binds
 * create__fpcvirtualclassmethod__ on the given class through a CreateProcVarType, deep-copies that
 * binding into an empty holder and invokes it.
 */
package obnorix.Base;

import org.freepascal.rtl.FpcBaseProcVarType;
import org.freepascal.rtl.TMethod;

public class TPlCP1131 extends TPlTableCharset {

	static {
		fpc_init_typed_consts_helper();
	}

	public TPlCP1131() {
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
		return "TPlCP1131";
	}

	public static TPlCP1131 create(Class<? extends TPlCharset> cls) {
		// Virtual class constructor: resolve create__fpcvirtualclassmethod__ on cls and call it
		CreateProcVarType _d = new CreateProcVarType();
		FpcBaseProcVarType target = new CreateProcVarType(cls, "create__fpcvirtualclassmethod__", new Class<?>[] {Class.class});
		target.fpcDeepCopy(_d);
		return _d.invoke();	
	}

	public static TPlCP1131 create__fpcvirtualclassmethod__(Class<? extends TPlCharset> cls) {
		return new TPlCP1131();
	}

	@Override
	public String getAliases() {
		// Four comma-separated aliases with no spaces, running from the ibm- form down to the bare
		// number.
		return "ibm-1131,cp1131,ibm1131,1131";
	}

	@Override
	public String getCategory() {
		return "Cyrillic";
	}

	@Override
	public String getDescription() {
		// Returned as-is on each call; no state of the instance affects it.
		return "Belarusian (IBM)";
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

		public final TPlCP1131 invoke() {
			// Invokes with zero arguments and casts, so a target returning another type throws
			// ClassCastException.
			return (TPlCP1131) invokeObjectFunc(new Object[0]);
		}

	}
}
