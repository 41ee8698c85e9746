/*
 * Provides a TPlTableCharset subclass that adds no state and overrides only the class-name string.
 * Construction through create passes the requested class object and the name
 * create__fpcvirtualclassmethod__ to a nested CreateProcVar, whose invoke runs the lookup and
 * casts the returned object to TPlJIS_0212. allowSerializationData leaves the decision to
 * TPlTableCharset.
 */
package obnorix.Base;

import org.freepascal.rtl.FpcBaseProcVarType;
import org.freepascal.rtl.TMethod;

public class TPlJIS_0212 extends TPlTableCharset
{
	
	public TPlJIS_0212()
	{
		super();
	}
	
	static
	{
		// Runs once when the class is first initialized, and the helper it calls is empty.
		fpc_init_typed_consts_helper();
	}
	
	
	public static void fpc_init_typed_consts_helper()
	{
	}
	
	public static TPlJIS_0212 create(final Class<? extends TPlCharset> __fpc_virtualclassparam)
	{
		// virtual class method: resolved by name on the given class
		return new CreateProcVar(__fpc_virtualclassparam,"create__fpcvirtualclassmethod__",new Class<?>[]{Class.class}).invoke();
	}
	
	protected static boolean allowSerializationData(final Class<? extends TPlCharset> __fpc_virtualclassparam)
	{
		return TPlTableCharset.allowSerializationData(__fpc_virtualclassparam);
	}
	
	public String getClassNameStr() {
		return "TPlJIS_0212";
	}
	public static TPlJIS_0212 create__fpcvirtualclassmethod__(final Class<? extends TPlCharset> __fpc_virtualclassparam)
	{
		// Returns a new instance on every call and never reads the class argument.
		return new TPlJIS_0212();
	}
	
	protected static boolean allowSerializationData__fpcvirtualclassmethod__(final Class<? extends TPlCharset> __fpc_virtualclassparam)
	{
		return TPlTableCharset.allowSerializationData__fpcvirtualclassmethod__(__fpc_virtualclassparam);
	}
	
	
	private final static class CreateProcVar extends FpcBaseProcVarType
	{
		public CreateProcVar() {}
		public CreateProcVar(Object instance, String classMethodName, Class<?>[] paramTypes) {super(instance, classMethodName, paramTypes);}
		public CreateProcVar(TMethod tmethod) {super(tmethod);}		public final TPlJIS_0212 invoke() {return (TPlJIS_0212) invokeObjectFunc(new Object[] {});}
	}
};
