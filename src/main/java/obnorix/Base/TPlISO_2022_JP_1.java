/*
 * Supplies the ISO-2022-JP-1 tables that the shared ISO-2022 base class reads by index. There are
 * six charset slots, each one its own group, and each slot has a class, a shift value and an
 * escape sequence. The counts returned here must match the array lengths. create reaches
 * construction through a proc var bound to the class passed in.
 */
package obnorix.Base;

import org.freepascal.rtl.FpcBaseProcVarType;
import org.freepascal.rtl.TMethod;
import org.freepascal.rtl.system;

public class TPlISO_2022_JP_1 extends TPlCustomISO_2022Charset
{
    /**
     * Position is the slot index shared with charsetShifts and the escape table. TPlJIS_0201 and
     * TPlJIS_0208 each occupy two slots, so each occurrence has its own shift value and escape
     * sequence.
     */
    static Class<? extends TPlCharset>[] charsetClasses = new Class[] { TPlASCII.class, TPlJIS_0201.class, TPlJIS_0201.class, TPlJIS_0208.class, TPlJIS_0208.class, TPlJIS_0212.class };
    /**
     * Length 6 matches getCharsetsCount. Field initializers run before the static block, so the
     * array exists when the block fills it.
     */
    static int[] charsetShifts = new int[6];
    
    static
    {
        // shift values are unpacked from the packed typed-constant data
        system.fpc_tcon_longint_array_from_string("", charsetShifts, 0, 6);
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
        return "Japanese";
    }
    
    @Override
	protected int getCharsetGroup(int i)
    {
        // Identity mapping, so group 4 holds only charset 4, and getGroupsCount must equal
        // getCharsetsCount.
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
        return 6;
    }
    
    @Override
	protected int getCharsetShift(int i)
    {
        // Indexes outside 0..5 throw ArrayIndexOutOfBoundsException instead of yielding a default.
        return charsetShifts[i];
    }
    
    @Override
	public String getClassNameStr()
    {
        return "";
    }
    
    @Override
	public String getDescription()
    {
        return "Japanese (ISO-2022-JP-1)";
    }
    
    @Override
	protected int getGroupsCount()
    {
        return 6;
    }
    
    @Override
	protected byte[] getGroupShiftString(int group)
    {
        // Group 5 selects the escape entry for the TPlJIS_0212 slot, which is then passed through
        // TByteArrayConst.assign.
        return TByteArrayConst.assign(SBChSCJK.ISO_2022_JP_1Escapes[group]);
    }
    
    protected static boolean allowSerializationData(Class<? extends TPlCharset> cls)
    {
        return TPlCustomISO_2022Charset.allowSerializationData(cls);
    }
    
    protected static boolean allowSerializationData__fpcvirtualclassmethod__(Class<? extends TPlCharset> cls)
    {
        return TPlCustomISO_2022Charset.allowSerializationData__fpcvirtualclassmethod__(cls);
    }
    
    public static TPlISO_2022_JP_1 create(Class<? extends TPlCharset> cls)
    {
        // cls is the bound receiver, and the factory is named by string with a Class parameter, so
        // which create__fpcvirtualclassmethod__ runs follows the class passed. invoke casts the
        // result.
        final CreateProcVar m = new CreateProcVar(cls, "create__fpcvirtualclassmethod__", new Class[] { Class.class });
        return (m).invoke();
    }
    
    public static TPlISO_2022_JP_1 create__fpcvirtualclassmethod__(Class<? extends TPlCharset> cls)
    {
        return new TPlISO_2022_JP_1();
    }

    private static final class CreateProcVar extends FpcBaseProcVarType   
    {
        public CreateProcVar() { super(); }
        public CreateProcVar(Object aSelf, String aSimpleName, Class[] aSignature) { super(aSelf, aSimpleName, aSignature); }
        public CreateProcVar(final TMethod m) { super(m); }

        public final TPlISO_2022_JP_1 invoke()   
        {
            return ((TPlISO_2022_JP_1)this.invokeObjectFunc(new Object[0]));
        }
    }
}
