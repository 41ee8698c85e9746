package obnorix.Base;

import org.freepascal.rtl.FpcBaseProcVarType;
import org.freepascal.rtl.TMethod;

/**
 * Builds the Windows-950 Chinese Traditional charset as a mix of two component charsets,
 * TPlCP950Data and TPlBigFive, reached by index through TPlMixedCharset. Only charsetClasses is
 * set up, in the static initializer, because getCharsetShift returns 0 for every index instead of
 * reading a shift table. create dispatches by reflection to create__fpcvirtualclassmethod__ on the
 * class passed in.
 */
public class TPlCP950 extends TPlMixedCharset
{
	static Class<? extends TPlCharset>[] charsetClasses;
	
	protected Class getCharsetClass(int index)
	{
		return charsetClasses[index];
	}
	
	/**
	 * Every component uses shift 0, whatever the index, so no shift array is kept.
	 */
	protected int getCharsetShift(int index)
	{
		return 0;
	}
	
	protected static boolean allowSerializationData(Class<? extends TPlCharset> cls)
	{
		return TPlMixedCharset.allowSerializationData(cls);
	}
	
	protected static boolean allowSerializationData__fpcvirtualclassmethod__(Class<? extends TPlCharset> cls)
	{
		return TPlMixedCharset.allowSerializationData__fpcvirtualclassmethod__(cls);
	}
	
	public static TPlCP950 create(Class<? extends TPlCharset> cls)
	{
		ClassMethodProc pm = new ClassMethodProc();
		new ClassMethodProc(cls, "create__fpcvirtualclassmethod__", new Class[]{Class.class}).fpcDeepCopy(pm);
		return pm.invoke();
	}
	
	public static TPlCP950 create__fpcvirtualclassmethod__(Class<? extends TPlCharset> cls)
	{
		return new TPlCP950();
	}
	
	public static void fpc_init_typed_consts_helper()
	{
		
	}
	
	@Override
	public String getAliases()
	{
		return "cp950,windows-950,950";
	}
	
	@Override
	public String getCategory()
	{
		return "Chinese";
	}
	
	/**
	 * Equals the length of charsetClasses; an index of 2 or more would throw in getCharsetClass.
	 */
	protected int getCharsetsCount()
	{
		return 2;
	}
	
	@Override
	public String getClassNameStr()
	{
		return "TPlCP950";
	}
	
	@Override
	public String getDescription()
	{
		return "Chinese Traditional (Windows-950)";
	}
	
	private static final class ClassMethodProc extends FpcBaseProcVarType
	{
		public ClassMethodProc()
		{
		}
		
		public ClassMethodProc(Object instance, String methodName, Class[] signature)
		{
			super(instance, methodName, signature);
		}
		
		public ClassMethodProc(TMethod tm)
		{
			super(tm);
		}
		
		public final TPlCP950 invoke()
		{
			return (TPlCP950)invokeObjectFunc(new Object[0]);
		}
	}
	
	static
	{
		// Position decides lookup order by index: TPlCP950Data is component 0 and TPlBigFive
		// component 1.
		charsetClasses = new Class[]{ TPlCP950Data.class, TPlBigFive.class };
		fpc_init_typed_consts_helper();
	}
}
