/*
 * Declares a TPlASCII-based character set whose instance members return only fixed strings for
 * description, aliases, class name and category. The static create builds a CreateProcVar around
 * the given class and the method name create__fpcvirtualclassmethod__, then casts what invoke
 * returns to TPlISO_8859_9. allowSerializationData adds no rule of its own and defers to TPlASCII.
 */
package obnorix.Base;

import org.freepascal.rtl.FpcBaseProcVarType;
import org.freepascal.rtl.TMethod;

public class TPlISO_8859_9 extends TPlASCII
{
	
	public TPlISO_8859_9()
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
	
	public static TPlISO_8859_9 create(final Class<? extends TPlCharset> __fpc_virtualclassparam)
	{
		// virtual class method: resolved by name on the given class
		return new CreateProcVar(__fpc_virtualclassparam,"create__fpcvirtualclassmethod__",new Class<?>[]{Class.class}).invoke();
	}
	
	protected static boolean allowSerializationData(final Class<? extends TPlCharset> __fpc_virtualclassparam)
	{
		// Passes the caller's class object through unchanged, so TPlASCII sees the class that was
		// asked about.
		return TPlASCII.allowSerializationData(__fpc_virtualclassparam);
	}
	
	public String getDescription() {
		return "Turkish (ISO-8859-9)";
	}
	
	public String getAliases() {
		return "iso-8859-9,csISOLatin5,ISO_8859-9,ISO_8859-9:1989,iso-ir-148,l5,latin5,28599";
	}
	
	public String getClassNameStr() {
		return "TPlISO_8859_9";
	}
	
	public String getCategory() {
		return "South European";
	}
	public static TPlISO_8859_9 create__fpcvirtualclassmethod__(final Class<? extends TPlCharset> __fpc_virtualclassparam)
	{
		return new TPlISO_8859_9();
	}
	
	protected static boolean allowSerializationData__fpcvirtualclassmethod__(final Class<? extends TPlCharset> __fpc_virtualclassparam)
	{
		return TPlASCII.allowSerializationData__fpcvirtualclassmethod__(__fpc_virtualclassparam);
	}
	
	
	/**
	 * Each charset class carries its own copy of this wrapper so that the cast in invoke names the
	 * right type.
	 */
	private final static class CreateProcVar extends FpcBaseProcVarType
	{
		public CreateProcVar() {}
		public CreateProcVar(Object instance, String classMethodName, Class<?>[] paramTypes) {super(instance, classMethodName, paramTypes);}
		public CreateProcVar(TMethod tmethod) {super(tmethod);}		public final TPlISO_8859_9 invoke() {return (TPlISO_8859_9) invokeObjectFunc(new Object[] {});}
	}
};
