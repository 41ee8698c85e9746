/*
 * Declares a table-driven character set as a TPlTableCharset subclass that overrides only
 * getClassNameStr and defines no description, aliases or category here. The static create resolves
 * create__fpcvirtualclassmethod__ by name through the nested CreateProcVar and casts the result to
 * this type, while allowSerializationData defers entirely to TPlTableCharset.
 */
package obnorix.Base;

import org.freepascal.rtl.FpcBaseProcVarType;
import org.freepascal.rtl.TMethod;

public class TPlISO_IR_165Data extends TPlTableCharset
{
	
	public TPlISO_IR_165Data()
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
	
	public static TPlISO_IR_165Data create(final Class<? extends TPlCharset> __fpc_virtualclassparam)
	{
		// virtual class method: resolved by name on the given class
		return new CreateProcVar(__fpc_virtualclassparam,"create__fpcvirtualclassmethod__",new Class<?>[]{Class.class}).invoke();
	}
	
	protected static boolean allowSerializationData(final Class<? extends TPlCharset> __fpc_virtualclassparam)
	{
		// Forwards to TPlTableCharset rather than TPlASCII, because TPlTableCharset is this
		// class's direct parent.
		return TPlTableCharset.allowSerializationData(__fpc_virtualclassparam);
	}
	
	public String getClassNameStr() {
		return "TPlISO_IR_165Data";
	}
	public static TPlISO_IR_165Data create__fpcvirtualclassmethod__(final Class<? extends TPlCharset> __fpc_virtualclassparam)
	{
		// The class argument is unused, and the result is always a new TPlISO_IR_165Data.
		return new TPlISO_IR_165Data();
	}
	
	protected static boolean allowSerializationData__fpcvirtualclassmethod__(final Class<? extends TPlCharset> __fpc_virtualclassparam)
	{
		return TPlTableCharset.allowSerializationData__fpcvirtualclassmethod__(__fpc_virtualclassparam);
	}
	
	
	private final static class CreateProcVar extends FpcBaseProcVarType
	{
		public CreateProcVar() {}
		public CreateProcVar(Object instance, String classMethodName, Class<?>[] paramTypes) {super(instance, classMethodName, paramTypes);}
		public CreateProcVar(TMethod tmethod) {super(tmethod);}		public final TPlISO_IR_165Data invoke() {return (TPlISO_IR_165Data) invokeObjectFunc(new Object[] {});}
	}
};
