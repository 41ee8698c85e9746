/*
 * Defines GB-18030 as a mixed charset built from five component charsets. They are listed in a
 * fixed order in one static class array, beside a matching array of five shift values. The parent
 * class reaches the components through getCharsetsCount, getCharsetClass and getCharsetShift, so
 * all three must agree: an index i from 0 to 4 picks a class and its shift from the same position.
 * Both arrays are filled once in the static initializer.
 */
package obnorix.Base;

import org.freepascal.rtl.FpcBaseProcVarType;
import org.freepascal.rtl.TMethod;
import org.freepascal.rtl.system;

public class TPlGB_18030 extends TPlMixedCharset
{
	static Class<? extends TPlCharset>[] TPlGB_18030_charsetClasses;
	static int[] TPlGB_18030_charsetShifts;

	public TPlGB_18030()
	{
		super();
	}

	/**
	 * There is no bounds check here: an i outside 0 to 4 throws ArrayIndexOutOfBoundsException.
	 */
	@Override
	protected Class getCharsetClass(int i)
	{
		return TPlGB_18030_charsetClasses[(i)];
	}

	@Override
	protected int getCharsetShift(int i)
	{
		return TPlGB_18030_charsetShifts[(i)];
	}

	protected static boolean allowSerializationData(Class<? extends TPlCharset> rttiType)
	{
		return TPlMixedCharset.allowSerializationData(rttiType);
	}

	protected static boolean allowSerializationData__fpcvirtualclassmethod__(Class<? extends TPlCharset> rttiType)
	{
		return TPlMixedCharset.allowSerializationData__fpcvirtualclassmethod__(rttiType);
	}

	public static TPlGB_18030 create(Class<? extends TPlCharset> rttiType)
	{
		VirtualClassProc311 proc = new VirtualClassProc311();
		new VirtualClassProc311(rttiType,"create__fpcvirtualclassmethod__",new Class[]{java.lang.Class.class}).fpcDeepCopy(proc);
		return proc.invoke();
	}

	public static TPlGB_18030 create__fpcvirtualclassmethod__(Class<? extends TPlCharset> rttiType)
	{
		return new TPlGB_18030();
	}

	@Override
	public String getClassNameStr()
	{
		return "";
	}

	public static void fpc_init_typed_consts_helper()
	{
	}

	static
	{
		TPlGB_18030_charsetClasses = new Class[]{TPlASCII.class,TPlGB_18030Data.class,TPlGBKData.class,TPlGB_2312.class,TPlGB_18030Code.class};
		TPlGB_18030_charsetShifts = new int[5];
		// Decodes the shift values from an encoded constant into all five slots. The target array
		// must already exist, which is why the line above allocates it with length 5.
		system.fpc_tcon_longint_array_from_string("", TPlGB_18030_charsetShifts, 0, 5);
	    fpc_init_typed_consts_helper();
	}

	@Override
	public String getAliases()
	{
		return "";
	}

	@Override
	public String getCategory()
	{
		return "Chinese";
	}

	/**
	 * Must stay equal to the length of both static arrays, or lookups by index fail.
	 */
	@Override
	protected int getCharsetsCount()
	{
		return 5;
	}

	@Override
	public String getDescription()
	{
		return "Chinese Simplified (GB-18030)";
	}

	private static final class VirtualClassProc311 extends FpcBaseProcVarType
	{
	    public VirtualClassProc311()
	    {
	        super();
	    }
	
	    public VirtualClassProc311(TMethod method)
	    {
	        super(method);
	    }
	
	    public VirtualClassProc311(Object instance, String methodName, Class[] paramTypes)
	    {
	        super(instance, methodName, paramTypes);
	    }
	
	    public final TPlGB_18030 invoke()
	    {
	        return (TPlGB_18030)invokeObjectFunc(new Object[0]);
	    }
	}

}
