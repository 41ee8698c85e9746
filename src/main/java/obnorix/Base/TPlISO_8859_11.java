/*
 * Registers ISO-8859-11 as a TPlASCII subclass that overrides only its naming methods and two
 * static helpers, inheriting the rest. create builds instances through a proc var bound to the
 * class passed in.
 */
package obnorix.Base;

import org.freepascal.rtl.FpcBaseProcVarType;
import org.freepascal.rtl.TMethod;

public class TPlISO_8859_11 extends TPlASCII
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
        // A single name with no commas, unlike the longer lists in the sibling charsets.
        return "iso-8859-11";
    }
    
    @Override
	public String getCategory()
    {
        // Independent of getDescription, which names the script rather than the region.
        return "South-West Asian";
    }
    
    @Override
	public String getClassNameStr()
    {
        return "";
    }
    
    @Override
	public String getDescription()
    {
        return "Thai (ISO-8859-11/TIS-620)";
    }
    
    protected static boolean allowSerializationData(Class<? extends TPlCharset> cls)
    {
        // Static, so this hides the TPlASCII method and forwards to it, instead of overriding it.
        return TPlASCII.allowSerializationData(cls);
    }
    
    protected static boolean allowSerializationData__fpcvirtualclassmethod__(Class<? extends TPlCharset> cls)
    {
        return TPlASCII.allowSerializationData__fpcvirtualclassmethod__(cls);
    }
    
    public static TPlISO_8859_11 create(Class<? extends TPlCharset> cls)
    {
        // The proc var resolves create__fpcvirtualclassmethod__ on cls. invoke calls it and casts
        // to TPlISO_8859_11, throwing ClassCastException for any other result type.
        final CreateProcVar m = new CreateProcVar(cls, "create__fpcvirtualclassmethod__", new Class[] { Class.class });
        return (m).invoke();
    }
    
    public static TPlISO_8859_11 create__fpcvirtualclassmethod__(Class<? extends TPlCharset> cls)
    {
        return new TPlISO_8859_11();
    }

    private static final class CreateProcVar extends FpcBaseProcVarType   
    {
        public CreateProcVar() { super(); }
        public CreateProcVar(Object aSelf, String aSimpleName, Class[] aSignature) { super(aSelf, aSimpleName, aSignature); }
        public CreateProcVar(final TMethod m) { super(m); }

        public final TPlISO_8859_11 invoke()   
        {
            return ((TPlISO_8859_11)this.invokeObjectFunc(new Object[0]));
        }
    }
}
