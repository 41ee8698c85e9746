/*
 * Builds the CP949 Korean charset as a mix of three component charsets driven by TPlMixedCharset.
 * The static initializer fills charsetClasses and charsetShifts before any instance reads them,
 * and both are indexed by the same position below getCharsetsCount. getCharsetClass and
 * getCharsetShift only read these arrays. create dispatches by reflection to
 * create__fpcvirtualclassmethod__ on the class passed in.
 */
package obnorix.Base;

import org.freepascal.rtl.FpcBaseProcVarType;
import org.freepascal.rtl.TMethod;
import org.freepascal.rtl.system;

public class TPlCP949 extends TPlMixedCharset
{
	/**
	 * Shared by every instance; position i here pairs with charsetShifts[i].
	 */
	static Class<? extends TPlCharset>[] charsetClasses;
	static int[] charsetShifts;
	
	/**
	 * Any index of 3 or more throws ArrayIndexOutOfBoundsException, since the arrays hold exactly
	 * three entries.
	 */
	protected Class getCharsetClass(int index)
	{
		return charsetClasses[index];
	}
	
	protected int getCharsetShift(int index)
	{
		return charsetShifts[index];
	}
	
	protected static boolean allowSerializationData(Class<? extends TPlCharset> cls)
	{
		return TPlMixedCharset.allowSerializationData(cls);
	}
	
	protected static boolean allowSerializationData__fpcvirtualclassmethod__(Class<? extends TPlCharset> cls)
	{
		return TPlMixedCharset.allowSerializationData__fpcvirtualclassmethod__(cls);
	}
	
	public static TPlCP949 create(Class<? extends TPlCharset> cls)
	{
		ClassMethodProc pm = new ClassMethodProc();
		new ClassMethodProc(cls, "create__fpcvirtualclassmethod__", new Class[]{Class.class}).fpcDeepCopy(pm);
		return pm.invoke();
	}
	
	public static TPlCP949 create__fpcvirtualclassmethod__(Class<? extends TPlCharset> cls)
	{
		return new TPlCP949();
	}
	
	public static void fpc_init_typed_consts_helper()
	{
		
	}
	
	@Override
	public String getAliases()
	{
		return "ks_c_5601-1987,csKSC56011987,iso-ir-149,korean,ks_c_5601,ks_c_5601_1987,ks_c_5601-1989,KSC_5601,KSC5601,cp949,949";
	}
	
	@Override
	public String getCategory()
	{
		return "Korean";
	}
	
	/**
	 * Must equal the length of both static arrays, or the index lookups above go out of range.
	 */
	protected int getCharsetsCount()
	{
		return 3;
	}
	
	@Override
	public String getClassNameStr()
	{
		return "TPlCP949";
	}
	
	@Override
	public String getDescription()
	{
		return "Korean (CP949)";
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
		
		public final TPlCP949 invoke()
		{
			return (TPlCP949)invokeObjectFunc(new Object[0]);
		}
	}
	
	static
	{
		charsetClasses = new Class[]{ TPlKS_X_1001.class, TPlUHC.class, TPlISO_8859_1.class };
		charsetShifts = new int[3];
		// Unpacks three ints from the packed string into charsetShifts starting at slot 0, so the
		// array must already hold three slots, as allocated on the line above.
		system.fpc_tcon_longint_array_from_string("\000\200\000\000\000\000",charsetShifts, 0, 3);
		fpc_init_typed_consts_helper();
	}
}
