/*
 * Describes the ISO-2022-CN encoding to TPlCustomISO_2022Charset entirely as tables, with no
 * conversion code of its own. There are four sub-charsets and three groups. The byte strings for
 * shifting to a group, single-shifting to it or designating a charset come from the matching
 * SBChSCJK arrays through TByteArrayConst.assign. The charset-to-group mapping is read from
 * charsetGroups, which is filled when the class loads.
 */
package obnorix.Base;

import org.freepascal.rtl.FpcBaseProcVarType;
import org.freepascal.rtl.TMethod;
import org.freepascal.rtl.system;

public class TPlISO_2022_CN extends TPlCustomISO_2022Charset
{

	/**
	 * The SBChSCJK array is indexed directly, so a group outside its bounds throws rather than
	 * being checked.
	 */
	@Override
	protected byte[] getGroupShiftString(int group)
	{
		return TByteArrayConst.assign(SBChSCJK.ISO_2022_CNShifts[group]); 
	}

	@Override
	protected byte[] getGroupSingleShiftString(int group)
	{
		return TByteArrayConst.assign(SBChSCJK.ISO_2022_CNSingleShifts[group]); 
	}

	/**
	 * order indexes ISO_2022_CNDesignations directly, the same way group indexes the shift tables.
	 */
	@Override
	protected  byte[] getCharsetDesignationString(int order)
	{
		return TByteArrayConst.assign(SBChSCJK.ISO_2022_CNDesignations[order]); 
	}

	/**
	 * Four charsets match the four entries of charsetClasses and charsetGroups.
	 */
	@Override protected int getCharsetsCount()	{ return 4; }
	@Override protected int getGroupsCount()	{ return 3; }

	@Override	protected    Class getCharsetClass(int numCharset) 
 	{
		return charsetClasses[numCharset];
	}
		
	/**
	 * Maps charset index 0..3 to its group through the charsetGroups table.
	 */
	@Override	protected int getCharsetGroup(int numCharset) 
 	{ return charsetGroups[numCharset]; }

	@Override	public String getDescription() { return "Chinese Simplified (ISO-2022-CN)"; }
	@Override	public String getAliases() { return "iso-2022-cn"; }
	@Override	public String getCategory() { return "Chinese"; }
	@Override	public String getClassNameStr() { return ""; }

	/**
	 * This order is the charset numbering that getCharsetClass and getCharsetGroup share: 0 is
	 * TPlASCII, 1 is TPlGB_2312, and 2 and 3 are TPlCNS_11643_1 and TPlCNS_11643_2.
	 */
	static Class<? extends TPlCharset>[] charsetClasses =
		new Class [] {TPlASCII.class, TPlGB_2312.class, TPlCNS_11643_1.class, TPlCNS_11643_2.class};

	/**
	 * One group number per charset, written by system.fpc_tcon_longint_array_from_string at class
	 * load for 4 entries starting at index 0.
	 */
	static int[] charsetGroups = new int[4]; static
	{
		system.fpc_tcon_longint_array_from_string("", charsetGroups, 0, 4);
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
	public static TPlISO_2022_CN create(Class<? extends TPlCharset> cls)
	{
		__fpc_virtualclassmethod_pv_t338 createProc = new __fpc_virtualclassmethod_pv_t338();
		// dispatch to create__fpcvirtualclassmethod__ of the given class
		new __fpc_virtualclassmethod_pv_t338(cls, "create__fpcvirtualclassmethod__",
				new Class[]{Class.class}).fpcDeepCopy(createProc);
		return createProc.invoke();
	}

	public static TPlISO_2022_CN create__fpcvirtualclassmethod__(Class<? extends TPlCharset> cls)
	{
		return new TPlISO_2022_CN();
	}

	public static void fpc_init_typed_consts_helper() {}

	/**
	 * Typed wrapper whose invoke calls the bound function with no arguments and casts the result
	 * to TPlISO_2022_CN.
	 */
	private static final class __fpc_virtualclassmethod_pv_t338 extends FpcBaseProcVarType
	{
		public __fpc_virtualclassmethod_pv_t338() {}

		public __fpc_virtualclassmethod_pv_t338(Object target, String methodName, Class[] paramTypes)
		{
			super(target, methodName, paramTypes);
		}

		public __fpc_virtualclassmethod_pv_t338(TMethod method)
		{
			super(method);
		}

		public final TPlISO_2022_CN invoke()
		{
			return (TPlISO_2022_CN) invokeObjectFunc(new Object[0]);
		}
	}
}
