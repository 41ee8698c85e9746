/*
 * Declares a table-driven charset that adds no conversion code of its own, only construction
 * support. create finds the static create__fpcvirtualclassmethod__ on the class passed in and runs
 * it through a procedure-variable wrapper, and that method returns a new TPlGBKData.
 */
package obnorix.Base;

import org.freepascal.rtl.FpcBaseProcVarType;
import org.freepascal.rtl.TMethod;

public class TPlGBKData extends TPlTableCharset
{
	public TPlGBKData()
	{
		super();
	}

	protected static boolean allowSerializationData(Class<? extends TPlCharset> rttiType)
	{
		return TPlTableCharset.allowSerializationData(rttiType);
	}

	protected static boolean allowSerializationData__fpcvirtualclassmethod__(Class<? extends TPlCharset> rttiType)
	{
		return TPlTableCharset.allowSerializationData__fpcvirtualclassmethod__(rttiType);
	}

	/**
	 * Binds a wrapper to rttiType and the create__fpcvirtualclassmethod__ name, copies that
	 * binding into proc and invokes it with an empty argument array. invoke casts the result, so
	 * the bound method must return a TPlGBKData.
	 */
	public static TPlGBKData create(Class<? extends TPlCharset> rttiType)
	{
		VirtualClassProc10 proc = new VirtualClassProc10();
		new VirtualClassProc10(rttiType,"create__fpcvirtualclassmethod__",new Class[]{java.lang.Class.class}).fpcDeepCopy(proc);
		return proc.invoke();
	}

	public static TPlGBKData create__fpcvirtualclassmethod__(Class<? extends TPlCharset> rttiType)
	{
		return new TPlGBKData();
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
	    fpc_init_typed_consts_helper();
	}

	private static final class VirtualClassProc10 extends FpcBaseProcVarType
	{
	    public VirtualClassProc10()
	    {
	        super();
	    }
	
	    public VirtualClassProc10(TMethod method)
	    {
	        super(method);
	    }
	
	    public VirtualClassProc10(Object instance, String methodName, Class[] paramTypes)
	    {
	        super(instance, methodName, paramTypes);
	    }
	
	    public final TPlGBKData invoke()
	    {
	        return (TPlGBKData)invokeObjectFunc(new Object[0]);
	    }
	}

}
