/*
 * Declares a character set that extends TPlASCII but supplies no description, aliases or category
 * of its own, only a class-name string. Creation by class object goes through CreateProcVar, which
 * resolves create__fpcvirtualclassmethod__ by name and casts the result to TPlJIS_0201.
 */
package obnorix.Base;

import org.freepascal.rtl.FpcBaseProcVarType;
import org.freepascal.rtl.TMethod;

public class TPlJIS_0201 extends TPlASCII
{
	
	public TPlJIS_0201()
	{
		super();
	}
	
	static
	{
		fpc_init_typed_consts_helper();
	}
	
	
	public static void fpc_init_typed_consts_helper()
	{
	}
	
	public static TPlJIS_0201 create(final Class<? extends TPlCharset> __fpc_virtualclassparam)
	{
		// virtual class method: resolved by name on the given class
		return new CreateProcVar(__fpc_virtualclassparam,"create__fpcvirtualclassmethod__",new Class<?>[]{Class.class}).invoke();
	}
	
	protected static boolean allowSerializationData(final Class<? extends TPlCharset> __fpc_virtualclassparam)
	{
		return TPlASCII.allowSerializationData(__fpc_virtualclassparam);
	}
	
	public String getClassNameStr() {
		// The name is hard-coded, so renaming the class without updating this literal leaves the
		// reported name stale.
		return "TPlJIS_0201";
	}
	public static TPlJIS_0201 create__fpcvirtualclassmethod__(final Class<? extends TPlCharset> __fpc_virtualclassparam)
	{
		return new TPlJIS_0201();
	}
	
	protected static boolean allowSerializationData__fpcvirtualclassmethod__(final Class<? extends TPlCharset> __fpc_virtualclassparam)
	{
		return TPlASCII.allowSerializationData__fpcvirtualclassmethod__(__fpc_virtualclassparam);
	}
	
	
	private final static class CreateProcVar extends FpcBaseProcVarType
	{
		public CreateProcVar() {}
		public CreateProcVar(Object instance, String classMethodName, Class<?>[] paramTypes) {super(instance, classMethodName, paramTypes);}
		/**
		 * A result of any other type makes this cast throw ClassCastException.
		 */
		public CreateProcVar(TMethod tmethod) {super(tmethod);}		public final TPlJIS_0201 invoke() {return (TPlJIS_0201) invokeObjectFunc(new Object[] {});}
	}
};
