/*
 * Configures TPlCustomISO_2022Charset for ISO-2022-JP with four charsets, each in a group of its
 * own. getCharsetGroup returns the charset index unchanged, and getGroupShiftString takes the
 * escape for a group from SBChSCJK.ISO_2022_JPEscapes. charsetClasses lists TPlJIS_0208 at both
 * index 2 and index 3, so two groups, each with its own escape, decode through the same class. New
 * instances come from create, which dispatches by name to create__fpcvirtualclassmethod__.
 */
package obnorix.Base;

import org.freepascal.rtl.FpcBaseProcVarType;
import org.freepascal.rtl.TMethod;

public class TPlISO_2022_JP extends TPlCustomISO_2022Charset
{

	/**
	 * groupNum indexes ISO_2022_JPEscapes directly, so a value outside the array's bounds throws.
	 */
	@Override
	protected byte[] getGroupShiftString(int groupNum)
	{
		return TByteArrayConst.assign(SBChSCJK.ISO_2022_JPEscapes[groupNum]); 
	}

	/**
	 * Identity mapping: charset n is group n, which depends on getCharsetsCount and getGroupsCount
	 * both being 4.
	 */
	@Override    
	protected int getCharsetGroup(int charsetNum)
	{
		return charsetNum;
	}

	@Override	    protected int getCharsetsCount() { return 4; }
	@Override    protected int getGroupsCount() { return 4; }

	@Override
	protected Class getCharsetClass(int numCharset) 
	{
		return charsetClasses[numCharset];
	}
		
	@Override	    public String getDescription() { return "Japanese (ISO-2022-JP)"; }
	@Override	    public String getAliases() { return ""; }
	@Override	    public String getCategory() { return "Japanese"; }
	@Override	    public String getClassNameStr() { return ""; }

	/**
	 * Indexes 2 and 3 both use TPlJIS_0208; because groups equal indexes, each is reached through
	 * its own entry in ISO_2022_JPEscapes.
	 */
	static Class<? extends TPlCharset>[] charsetClasses =
		new Class [] {TPlASCII.class, TPlJIS_0201.class, TPlJIS_0208.class, TPlJIS_0208.class};

	static
	{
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
	public static TPlISO_2022_JP create(Class<? extends TPlCharset> cls)
	{
		__fpc_virtualclassmethod_pv_t147 createProc = new __fpc_virtualclassmethod_pv_t147();
		// dispatch to create__fpcvirtualclassmethod__ of the given class
		new __fpc_virtualclassmethod_pv_t147(cls, "create__fpcvirtualclassmethod__",
				new Class[]{Class.class}).fpcDeepCopy(createProc);
		return createProc.invoke();
	}

	public static TPlISO_2022_JP create__fpcvirtualclassmethod__(Class<? extends TPlCharset> cls)
	{
		return new TPlISO_2022_JP();
	}

	public static void fpc_init_typed_consts_helper() {}

	/**
	 * Typed wrapper whose invoke calls the bound function with no arguments and casts the result
	 * to TPlISO_2022_JP.
	 */
	private static final class __fpc_virtualclassmethod_pv_t147 extends FpcBaseProcVarType
	{
		public __fpc_virtualclassmethod_pv_t147() {}

		public __fpc_virtualclassmethod_pv_t147(Object target, String methodName, Class[] paramTypes)
		{
			super(target, methodName, paramTypes);
		}

		public __fpc_virtualclassmethod_pv_t147(TMethod method)
		{
			super(method);
		}

		public final TPlISO_2022_JP invoke()
		{
			return (TPlISO_2022_JP) invokeObjectFunc(new Object[0]);
		}
	}

}
