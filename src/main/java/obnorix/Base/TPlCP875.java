/*
 * Defines the IBM-875 Greek table charset, whose alias list, category, description and class-name
 * string are fixed literals, with all conversion inherited from TPlTableCharset. Instances come
 * from create, which looks up create__fpcvirtualclassmethod__ on the class passed in by reflection
 * and runs it, so a subclass passed in can return its own instance.
 */
package obnorix.Base;

import org.freepascal.rtl.FpcBaseProcVarType;
import org.freepascal.rtl.TMethod;

public class TPlCP875 extends TPlTableCharset
{
	protected static boolean allowSerializationData(Class<? extends TPlCharset> cls)
	{
		return TPlTableCharset.allowSerializationData(cls);
	}
	
	protected static boolean allowSerializationData__fpcvirtualclassmethod__(Class<? extends TPlCharset> cls)
	{
		return TPlTableCharset.allowSerializationData__fpcvirtualclassmethod__(cls);
	}
	
	public static TPlCP875 create(Class<? extends TPlCharset> cls)
	{
		ClassMethodProc pm = new ClassMethodProc();
		new ClassMethodProc(cls, "create__fpcvirtualclassmethod__", new Class[]{Class.class}).fpcDeepCopy(pm);
		return pm.invoke();
	}
	
	public static TPlCP875 create__fpcvirtualclassmethod__(Class<? extends TPlCharset> cls)
	{
		return new TPlCP875();
	}
	
	public static void fpc_init_typed_consts_helper()
	{
		
	}
	
	@Override
	public String getAliases()
	{
		// TPlCharset.getName cuts this list at its first comma to form the charset name, so the
		// order of aliases matters.
		return "ibm875,ibm-875,cp875,875";
	}
	
	@Override
	public String getCategory()
	{
		return "South European";
	}
	
	@Override
	public String getClassNameStr()
	{
		return "TPlCP875";
	}
	
	@Override
	public String getDescription()
	{
		return "Greek (IBM-875)";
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
		
		/**
		 * Runs the bound method with no arguments and casts its result, so a bound method
		 * returning another type throws ClassCastException here.
		 */
		public final TPlCP875 invoke()
		{
			return (TPlCP875)invokeObjectFunc(new Object[0]);
		}
	}
	
	static
	{
		fpc_init_typed_consts_helper();
	}
}
