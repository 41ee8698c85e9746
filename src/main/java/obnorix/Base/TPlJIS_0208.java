/*
 * Declares a TPlTableCharset subclass whose only instance override is getClassNameStr, so
 * everything else about the set comes from the parent. The static create and
 * allowSerializationData keep the class-method calling shape, each taking a class object: the
 * first reaches create__fpcvirtualclassmethod__ by name via CreateProcVar, and the second passes
 * the argument to TPlTableCharset unchanged.
 */
package obnorix.Base;

import org.freepascal.rtl.FpcBaseProcVarType;
import org.freepascal.rtl.TMethod;

public class TPlJIS_0208 extends TPlTableCharset
{
	
	public TPlJIS_0208()
	{
		// No per-instance state is set up here, and all construction happens in TPlTableCharset.
		super();
	}
	
	static
	{
		fpc_init_typed_consts_helper();
	}
	
	
	public static void fpc_init_typed_consts_helper()
	{
	}
	
	public static TPlJIS_0208 create(final Class<? extends TPlCharset> __fpc_virtualclassparam)
	{
		// virtual class method: resolved by name on the given class
		return new CreateProcVar(__fpc_virtualclassparam,"create__fpcvirtualclassmethod__",new Class<?>[]{Class.class}).invoke();
	}
	
	protected static boolean allowSerializationData(final Class<? extends TPlCharset> __fpc_virtualclassparam)
	{
		return TPlTableCharset.allowSerializationData(__fpc_virtualclassparam);
	}
	
	public String getClassNameStr() {
		return "TPlJIS_0208";
	}
	public static TPlJIS_0208 create__fpcvirtualclassmethod__(final Class<? extends TPlCharset> __fpc_virtualclassparam)
	{
		// Ignores its class argument.
		return new TPlJIS_0208();
	}
	
	protected static boolean allowSerializationData__fpcvirtualclassmethod__(final Class<? extends TPlCharset> __fpc_virtualclassparam)
	{
		return TPlTableCharset.allowSerializationData__fpcvirtualclassmethod__(__fpc_virtualclassparam);
	}
	
	
	private final static class CreateProcVar extends FpcBaseProcVarType
	{
		public CreateProcVar() {}
		public CreateProcVar(Object instance, String classMethodName, Class<?>[] paramTypes) {super(instance, classMethodName, paramTypes);}
		public CreateProcVar(TMethod tmethod) {super(tmethod);}		public final TPlJIS_0208 invoke() {return (TPlJIS_0208) invokeObjectFunc(new Object[] {});}
	}
};
