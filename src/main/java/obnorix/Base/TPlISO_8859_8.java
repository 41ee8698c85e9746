/*
 * Supplies the fixed description, aliases, class-name string and category for one character set
 * built on TPlASCII, and is itself the parent of TPlISO_8859_8i. Static allowSerializationData
 * calls pass their class argument straight up to TPlASCII, and create reaches
 * create__fpcvirtualclassmethod__ by name through the nested CreateProcVar wrapper.
 */
package obnorix.Base;

import org.freepascal.rtl.FpcBaseProcVarType;
import org.freepascal.rtl.TMethod;

public class TPlISO_8859_8 extends TPlASCII
{
	
	public TPlISO_8859_8()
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
	
	public static TPlISO_8859_8 create(final Class<? extends TPlCharset> __fpc_virtualclassparam)
	{
		// virtual class method: resolved by name on the given class
		return new CreateProcVar(__fpc_virtualclassparam,"create__fpcvirtualclassmethod__",new Class<?>[]{Class.class}).invoke();
	}
	
	/**
	 * Static methods are hidden rather than overridden, so each class forwards explicitly to its
	 * parent's version.
	 */
	protected static boolean allowSerializationData(final Class<? extends TPlCharset> __fpc_virtualclassparam)
	{
		return TPlASCII.allowSerializationData(__fpc_virtualclassparam);
	}
	
	public String getDescription() {
		return "Hebrew-Visual (ISO-8859-8)";
	}
	
	public String getAliases() {
		return "iso-8859-8,csISOLatinHebrew,hebrew,ISO_8859-8,ISO_8859-8:1988,iso-ir-138,visual,28598";
	}
	
	/**
	 * This is a literal, not a runtime lookup, so a subclass that does not override it would
	 * report TPlISO_8859_8.
	 */
	public String getClassNameStr() {
		return "TPlISO_8859_8";
	}
	
	public String getCategory() {
		return "Hebrew";
	}
	public static TPlISO_8859_8 create__fpcvirtualclassmethod__(final Class<? extends TPlCharset> __fpc_virtualclassparam)
	{
		return new TPlISO_8859_8();
	}
	
	protected static boolean allowSerializationData__fpcvirtualclassmethod__(final Class<? extends TPlCharset> __fpc_virtualclassparam)
	{
		return TPlASCII.allowSerializationData__fpcvirtualclassmethod__(__fpc_virtualclassparam);
	}
	
	
	private final static class CreateProcVar extends FpcBaseProcVarType
	{
		public CreateProcVar() {}
		public CreateProcVar(Object instance, String classMethodName, Class<?>[] paramTypes) {super(instance, classMethodName, paramTypes);}
		public CreateProcVar(TMethod tmethod) {super(tmethod);}		public final TPlISO_8859_8 invoke() {return (TPlISO_8859_8) invokeObjectFunc(new Object[] {});}
	}
};
