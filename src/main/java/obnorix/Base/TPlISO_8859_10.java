/*
 * Registers ISO-8859-10 as a TPlASCII subclass that overrides only its naming methods and two
 * static helpers. Everything else is inherited unchanged from TPlASCII. create builds instances
 * through a proc var bound to the class passed in.
 */
package obnorix.Base;

import org.freepascal.rtl.FpcBaseProcVarType;
import org.freepascal.rtl.TMethod;

public class TPlISO_8859_10 extends TPlASCII
{
    static
    {
        fpc_init_typed_consts_helper();
    }
    
    public static void fpc_init_typed_consts_helper()
    {
    }
    
    @Override
	public String getAliases()
    {
        // Seven comma-separated names with no spaces between them.
        return "iso-8859-10,iso_8859-10:1992,iso_8859-10,latin6,l6,csISOLatin6,iso-ir-157";
    }
    
    @Override
	public String getCategory()
    {
        // Returned independently of getDescription, so the category and the description need not
        // name the same region.
        return "Central European";
    }
    
    @Override
	public String getClassNameStr()
    {
        return "";
    }
    
    @Override
	public String getDescription()
    {
        return "Nordic (ISO-8859-10)";
    }
    
    protected static boolean allowSerializationData(Class<? extends TPlCharset> cls)
    {
        // Static, so this hides TPlASCII's method instead of overriding it, and simply forwards to
        // it.
        return TPlASCII.allowSerializationData(cls);
    }
    
    protected static boolean allowSerializationData__fpcvirtualclassmethod__(Class<? extends TPlCharset> cls)
    {
        return TPlASCII.allowSerializationData__fpcvirtualclassmethod__(cls);
    }
    
    public static TPlISO_8859_10 create(Class<? extends TPlCharset> cls)
    {
        // cls is the receiver the proc var is bound to. invoke calls the named factory and casts
        // the result to TPlISO_8859_10.
        final CreateProcVar m = new CreateProcVar(cls, "create__fpcvirtualclassmethod__", new Class[] { Class.class });
        return (m).invoke();
    }
    
    public static TPlISO_8859_10 create__fpcvirtualclassmethod__(Class<? extends TPlCharset> cls)
    {
        return new TPlISO_8859_10();
    }

    private static final class CreateProcVar extends FpcBaseProcVarType   
    {
        public CreateProcVar() { super(); }
        public CreateProcVar(Object aSelf, String aSimpleName, Class[] aSignature) { super(aSelf, aSimpleName, aSignature); }
        public CreateProcVar(final TMethod m) { super(m); }

        public final TPlISO_8859_10 invoke()   
        {
            return ((TPlISO_8859_10)this.invokeObjectFunc(new Object[0]));
        }
    }
}
