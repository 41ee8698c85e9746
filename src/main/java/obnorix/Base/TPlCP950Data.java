/*
 * Supplies the table charset that TPlCP950 lists as its first component. It overrides only
 * getClassNameStr, leaving aliases, category, description and conversion to its ancestors. create
 * dispatches by reflection to create__fpcvirtualclassmethod__ on the class passed in, which here
 * returns a new TPlCP950Data.
 */
package obnorix.Base;

import org.freepascal.rtl.FpcBaseProcVarType;
import org.freepascal.rtl.TMethod;

public class TPlCP950Data extends TPlTableCharset
{
	protected static boolean allowSerializationData(Class<? extends TPlCharset> cls)
	{
		return TPlTableCharset.allowSerializationData(cls);
	}
	
	protected static boolean allowSerializationData__fpcvirtualclassmethod__(Class<? extends TPlCharset> cls)
	{
		return TPlTableCharset.allowSerializationData__fpcvirtualclassmethod__(cls);
	}
	
	public static TPlCP950Data create(Class<? extends TPlCharset> cls)
	{
		ClassMethodProc pm = new ClassMethodProc();
		new ClassMethodProc(cls, "create__fpcvirtualclassmethod__", new Class[]{Class.class}).fpcDeepCopy(pm);
		return pm.invoke();
	}
	
	public static TPlCP950Data create__fpcvirtualclassmethod__(Class<? extends TPlCharset> cls)
	{
		return new TPlCP950Data();
	}
	
	public static void fpc_init_typed_consts_helper()
	{
		
	}
	
	@Override
	public String getClassNameStr()
	{
		return "TPlCP950Data";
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
		 * Casts the reflective result, so a bound method returning another type throws
		 * ClassCastException.
		 */
		public final TPlCP950Data invoke()
		{
			return (TPlCP950Data)invokeObjectFunc(new Object[0]);
		}
	}
	
	static
	{
		fpc_init_typed_consts_helper();
	}
}
