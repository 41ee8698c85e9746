/*
 * Describes the ISO-2022-CN-EXT encoding to TPlCustomISO_2022Charset as tables: nine sub-charsets
 * spread over four groups. The shift, single-shift and designation byte strings come from the
 * ISO_2022_CN_EXT arrays in SBChSCJK through TByteArrayConst.assign. Each charset's group is
 * looked up in charsetGroups, which is filled when the class loads. New instances come from
 * create, which dispatches by name to create__fpcvirtualclassmethod__.
 */
package obnorix.Base;

import org.freepascal.rtl.FpcBaseProcVarType;
import org.freepascal.rtl.TMethod;
import org.freepascal.rtl.system;

public class TPlISO_2022_CN_EXT extends TPlCustomISO_2022Charset
{

	/**
	 * group indexes ISO_2022_CN_EXTShifts directly, so a value outside the array's bounds throws.
	 */
	@Override
	protected byte[] getGroupShiftString(int group)
	{
		return TByteArrayConst.assign(SBChSCJK.ISO_2022_CN_EXTShifts[group]); 
	}

	@Override
	protected byte[] getGroupSingleShiftString(int group)
	{
		return TByteArrayConst.assign(SBChSCJK.ISO_2022_CN_EXTSingleShifts[group]); 
	}

	/**
	 * order indexes ISO_2022_CN_EXTDesignations directly, with no range check of its own.
	 */
	@Override
	protected byte[] getCharsetDesignationString(int order)
	{
		return TByteArrayConst.assign(SBChSCJK.ISO_2022_CN_EXTDesignations[order]); 
	}

	/**
	 * Nine charsets match the lengths of charsetClasses and charsetGroups; getCharsetClass and
	 * getCharsetGroup accept indexes 0..8.
	 */
	@Override	    protected int getCharsetsCount() { return 9; }
	@Override   protected int getGroupsCount() { return 4; }

	@Override	    protected Class getCharsetClass(int numCharset) 
 	{
		return charsetClasses[numCharset];
	}
		
	/**
	 * Maps charset index 0..8 to one of the groups through charsetGroups.
	 */
	@Override	    protected int getCharsetGroup(int numCharset) 
 	{ return charsetGroups[numCharset]; }

	@Override	    public String getDescription() { return "Chinese Simplified (ISO-2022-CN-EXT)"; }
	@Override	    public String getAliases() { return ""; }
	@Override	    public String getCategory() { return "Chinese"; }
	@Override	    public String getClassNameStr() { return ""; }

	/**
	 * Numbering shared by getCharsetClass and getCharsetGroup: 0 is TPlASCII, 1 is TPlGB_2312, and
	 * 2 through 8 are the seven TPlCNS_11643 classes in plane order.
	 */
	static Class<? extends TPlCharset>[] charsetClasses =
		new Class [] {TPlASCII.class, TPlGB_2312.class, TPlCNS_11643_1.class, TPlCNS_11643_2.class,
			TPlCNS_11643_3.class, TPlCNS_11643_4.class, TPlCNS_11643_5.class, TPlCNS_11643_6.class,
			TPlCNS_11643_7.class};

	/**
	 * Nine group numbers, one per charset, written by system.fpc_tcon_longint_array_from_string at
	 * class load starting at index 0.
	 */
	static int[] charsetGroups = new int[9]; static
	{
		system.fpc_tcon_longint_array_from_string("", charsetGroups, 0, 9);
		fpc_init_typed_consts_helper();
	}

	protected static boolean allowSerializationData(Class<? extends TPlCharset> cls)
	{
		return TPlCustomISO_2022Charset.allowSerializationData(cls);
	}

	protected static boolean allowSerializationData__fpcvirtualclassmethod__(Class<? extends TPlCharset> cls)
	{
		return TPlCustomISO_2022Charset.allowSerializationData__fpcvirtualclassmethod__(cls);
	}

	/**
	 * Dispatches by name on cls to create__fpcvirtualclassmethod__ and casts what invoke returns.
	 */
	public static TPlISO_2022_CN_EXT create(Class<? extends TPlCharset> cls)
	{
		__fpc_virtualclassmethod_pv_t367 createProc = new __fpc_virtualclassmethod_pv_t367();
		// dispatch to create__fpcvirtualclassmethod__ of the given class
		new __fpc_virtualclassmethod_pv_t367(cls, "create__fpcvirtualclassmethod__",
				new Class[]{Class.class}).fpcDeepCopy(createProc);
		return createProc.invoke();
	}

	public static TPlISO_2022_CN_EXT create__fpcvirtualclassmethod__(Class<? extends TPlCharset> cls)
	{
		return new TPlISO_2022_CN_EXT();
	}

	public static void fpc_init_typed_consts_helper() {}

	/**
	 * Typed wrapper whose invoke calls the bound function with no arguments and casts the result
	 * to TPlISO_2022_CN_EXT.
	 */
	private static final class __fpc_virtualclassmethod_pv_t367 extends FpcBaseProcVarType
	{
		public __fpc_virtualclassmethod_pv_t367() {}

		public __fpc_virtualclassmethod_pv_t367(Object target, String methodName, Class[] paramTypes)
		{
			super(target, methodName, paramTypes);
		}

		public __fpc_virtualclassmethod_pv_t367(TMethod method)
		{
			super(method);
		}

		public final TPlISO_2022_CN_EXT invoke()
		{
			return (TPlISO_2022_CN_EXT) invokeObjectFunc(new Object[0]);
		}
	}
}
