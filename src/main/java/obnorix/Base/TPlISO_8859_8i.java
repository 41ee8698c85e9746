/*
 * Extends TPlISO_8859_8 to present a second Hebrew variant and replaces only its text:
 * description, a shorter alias list, class-name string and category. Static calls such as
 * allowSerializationData forward to TPlISO_8859_8, which forwards further up, and create goes
 * through this class's own CreateProcVar, so the result is cast to TPlISO_8859_8i.
 */
package obnorix.Base;

import org.freepascal.rtl.FpcBaseProcVarType;
import org.freepascal.rtl.TMethod;

public class TPlISO_8859_8i extends TPlISO_8859_8
{
	
	public TPlISO_8859_8i()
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
	
	public static TPlISO_8859_8i create(final Class<? extends TPlCharset> __fpc_virtualclassparam)
	{
		// virtual class method: resolved by name on the given class
		return new CreateProcVar(__fpc_virtualclassparam,"create__fpcvirtualclassmethod__",new Class<?>[]{Class.class}).invoke();
	}
	
	protected static boolean allowSerializationData(final Class<? extends TPlCharset> __fpc_virtualclassparam)
	{
		return TPlISO_8859_8.allowSerializationData(__fpc_virtualclassparam);
	}
	
	public String getDescription() {
		return "Hebrew-Logical (ISO-8859-8-i)";
	}
	
	public String getAliases() {
		// None of these aliases repeat the parent's list, because this override replaces that list
		// rather than adding to it.
		return "iso-8859-8-i,logical,38598";
	}
	
	public String getClassNameStr() {
		return "TPlISO_8859_8i";
	}
	
	public String getCategory() {
		// Matches TPlISO_8859_8 exactly, so the two variants share one category value.
		return "Hebrew";
	}
	public static TPlISO_8859_8i create__fpcvirtualclassmethod__(final Class<? extends TPlCharset> __fpc_virtualclassparam)
	{
		return new TPlISO_8859_8i();
	}
	
	protected static boolean allowSerializationData__fpcvirtualclassmethod__(final Class<? extends TPlCharset> __fpc_virtualclassparam)
	{
		return TPlISO_8859_8.allowSerializationData__fpcvirtualclassmethod__(__fpc_virtualclassparam);
	}
	
	
	private final static class CreateProcVar extends FpcBaseProcVarType
	{
		public CreateProcVar() {}
		public CreateProcVar(Object instance, String classMethodName, Class<?>[] paramTypes) {super(instance, classMethodName, paramTypes);}
		public CreateProcVar(TMethod tmethod) {super(tmethod);}		public final TPlISO_8859_8i invoke() {return (TPlISO_8859_8i) invokeObjectFunc(new Object[] {});}
	}
};
