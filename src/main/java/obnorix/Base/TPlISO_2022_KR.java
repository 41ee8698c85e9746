/*
 * Describes ISO-2022-KR to the shared ISO-2022 base class as two slots, TPlISO_8859_1 and
 * TPlKS_X_1001, each its own group. Unlike the JP classes above, it keeps no shift-value table.
 * Instead it supplies a per-charset designation sequence and a per-group shift sequence, both
 * taken from SBChSCJK by slot index.
 */
package obnorix.Base;

import org.freepascal.rtl.FpcBaseProcVarType;
import org.freepascal.rtl.TMethod;

public class TPlISO_2022_KR extends TPlCustomISO_2022Charset
{
    /**
     * Index 0 is TPlISO_8859_1 and index 1 is TPlKS_X_1001. The same indices select entries in
     * both SBChSCJK tables used below.
     */
    static Class<? extends TPlCharset>[] charsetClasses = new Class[] { TPlISO_8859_1.class, TPlKS_X_1001.class };
    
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
        return "";
    }
    
    @Override
	public String getCategory()
    {
        return "Korean";
    }
    
    @Override
	protected int getCharsetGroup(int i)
    {
        // Identity mapping, so group 1 holds only TPlKS_X_1001.
        return i;
    }
    
    @Override
	protected Class getCharsetClass(int i)
    {
        return charsetClasses[i];
    }
    
    @Override
	protected int getCharsetsCount()
    {
        // Must match the length of charsetClasses, or getCharsetClass will be asked for a slot
        // that does not exist.
        return 2;
    }
    
    @Override
	public String getClassNameStr()
    {
        return "";
    }
    
    @Override
	public String getDescription()
    {
        return "Korean (ISO-2022-KR)";
    }
    
    @Override
	protected int getGroupsCount()
    {
        return 2;
    }
    
    @Override
	protected byte[] getCharsetDesignationString(int i)
    {
        // i = 1 selects the TPlKS_X_1001 entry of ISO_2022_KRGroupDesignations. Only indices 0 and
        // 1 correspond to slots here.
        return TByteArrayConst.assign(SBChSCJK.ISO_2022_KRGroupDesignations[i]);
    }
    
    @Override
	protected byte[] getGroupShiftString(int group)
    {
        // Drawn from a table separate from the designations, though indexed the same way by group
        // number.
        return TByteArrayConst.assign(SBChSCJK.ISO_2022_KRGroupShifts[group]);
    }
    
    protected static boolean allowSerializationData(Class<? extends TPlCharset> cls)
    {
        return TPlCustomISO_2022Charset.allowSerializationData(cls);
    }
    
    protected static boolean allowSerializationData__fpcvirtualclassmethod__(Class<? extends TPlCharset> cls)
    {
        return TPlCustomISO_2022Charset.allowSerializationData__fpcvirtualclassmethod__(cls);
    }
    
    public static TPlISO_2022_KR create(Class<? extends TPlCharset> cls)
    {
        // Dispatches through the proc var bound to cls, so the create__fpcvirtualclassmethod__
        // that runs depends on the class given. invoke casts its result to TPlISO_2022_KR.
        final CreateProcVar m = new CreateProcVar(cls, "create__fpcvirtualclassmethod__", new Class[] { Class.class });
        return (m).invoke();
    }
    
    public static TPlISO_2022_KR create__fpcvirtualclassmethod__(Class<? extends TPlCharset> cls)
    {
        return new TPlISO_2022_KR();
    }

    private static final class CreateProcVar extends FpcBaseProcVarType   
    {
        public CreateProcVar() { super(); }
        public CreateProcVar(Object aSelf, String aSimpleName, Class[] aSignature) { super(aSelf, aSimpleName, aSignature); }
        public CreateProcVar(final TMethod m) { super(m); }

        public final TPlISO_2022_KR invoke()   
        {
            return ((TPlISO_2022_KR)this.invokeObjectFunc(new Object[0]));
        }
    }
}
