/*
 * Describes one single-byte character set on top of TPlASCII and supplies only fixed text: a
 * description, an alias list, a class-name string and a category. Instances come from the
 * constructor or from create, whose nested CreateProcVar looks up create__fpcvirtualclassmethod__
 * by name on a class object and casts the result back to this type.
 */
package obnorix.Base;

import org.freepascal.rtl.FpcBaseProcVarType;
import org.freepascal.rtl.TMethod;

public class TPlISO_8859_7 extends TPlASCII
{
	
	public TPlISO_8859_7()
	{
		super();
	}
	
	static
	{
		// The helper below is empty, so class loading does no extra setup here.
		fpc_init_typed_consts_helper();
	}
	
	
	public static void fpc_init_typed_consts_helper()
	{
	}
	
	public static TPlISO_8859_7 create(final Class<? extends TPlCharset> __fpc_virtualclassparam)
	{
		// virtual class method: resolved by name on the given class
		return new CreateProcVar(__fpc_virtualclassparam,"create__fpcvirtualclassmethod__",new Class<?>[]{Class.class}).invoke();
	}
	
	protected static boolean allowSerializationData(final Class<? extends TPlCharset> __fpc_virtualclassparam)
	{
		return TPlASCII.allowSerializationData(__fpc_virtualclassparam);
	}
	
	public String getDescription() {
		return "Greek (ISO-8859-7)";
	}
	
	public String getAliases() {
		// One string holds every alias, separated by commas with no spaces around them.
		return "iso-8859-7,csISOLatinGreek,ECMA-118,ELOT_928,greek,greek8,ISO_8859-7,ISO_8859-7:1987,iso-ir-126,28597";
	}
	
	public String getClassNameStr() {
		return "TPlISO_8859_7";
	}
	
	public String getCategory() {
		return "South European";
	}
	/**
	 * Ignores its class argument and returns a fresh instance on each call.
	 */
	public static TPlISO_8859_7 create__fpcvirtualclassmethod__(final Class<? extends TPlCharset> __fpc_virtualclassparam)
	{
		return new TPlISO_8859_7();
	}
	
	protected static boolean allowSerializationData__fpcvirtualclassmethod__(final Class<? extends TPlCharset> __fpc_virtualclassparam)
	{
		return TPlASCII.allowSerializationData__fpcvirtualclassmethod__(__fpc_virtualclassparam);
	}
	
	
	private final static class CreateProcVar extends FpcBaseProcVarType
	{
		public CreateProcVar() {}
		public CreateProcVar(Object instance, String classMethodName, Class<?>[] paramTypes) {super(instance, classMethodName, paramTypes);}
		public CreateProcVar(TMethod tmethod) {super(tmethod);}		public final TPlISO_8859_7 invoke() {return (TPlISO_8859_7) invokeObjectFunc(new Object[] {});}
	}
};
