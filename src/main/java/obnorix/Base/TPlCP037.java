/*
 * Table-based charset for the IBM US/Canada code page that supplies its alias list, category and
 * description as fixed strings. It creates instances through a proc-var: create binds
 * create__fpcvirtualclassmethod__ on the given class, deep-copies it into an empty holder and
 * invokes that holder, whose target returns a new instance.
 */
package obnorix.Base;

import org.freepascal.rtl.FpcBaseProcVarType;
import org.freepascal.rtl.TMethod;

public class TPlCP037 extends TPlTableCharset {

	static {
		fpc_init_typed_consts_helper();
	}

	public TPlCP037() {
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
		return "TPlCP037";
	}

	public static TPlCP037 create(Class<? extends TPlCharset> cls) {
		// Virtual class constructor: resolve create__fpcvirtualclassmethod__ on cls and call it
		CreateProcVarType _d = new CreateProcVarType();
		// The parameter-type array names one Class parameter, matching the signature of
		// create__fpcvirtualclassmethod__ below.
		FpcBaseProcVarType target = new CreateProcVarType(cls, "create__fpcvirtualclassmethod__", new Class<?>[] {Class.class});
		target.fpcDeepCopy(_d);
		return _d.invoke();	
	}

	public static TPlCP037 create__fpcvirtualclassmethod__(Class<? extends TPlCharset> cls) {
		return new TPlCP037();
	}

	@Override
	public String getAliases() {
		// One comma-separated string with no spaces between aliases, holding thirteen entries that
		// run from full names down to the bare number.
		return "ibm037,ebcdic-cp-us,ebcdic-cp-ca,ebcdic-cp-wt,ebcdic-cp-nl,cp37,cp037,cpibm37,csIBM037,ccsid-37,ebdic-037,codepage037,037";
	}

	@Override
	public String getCategory() {
		return "United States";
	}

	@Override
	public String getDescription() {
		return "IBM US/Canada (IBM-037)";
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

		public final TPlCP037 invoke() {
			return (TPlCP037) invokeObjectFunc(new Object[0]);
		}

	}
}
