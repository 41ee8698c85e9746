/*
 * A processing unit whose process step leaves the stack untouched and returns 20 every time.
 * Instances come from create, which binds a procedure-variable wrapper to the static
 * create__fpcvirtualclassmethod__ looked up on the given class and then invokes it; the nested
 * wrapper classes cast the reflective result back to this type.
 */
package obnorix.Base;

import org.freepascal.rtl.FpcBaseProcVarType;
import org.freepascal.rtl.TMethod;

class SwsConstantResultProcessor extends TElSwSBaseProcessingUnit
{
	
	public SwsConstantResultProcessor()
	{
	}
	
	/**
	 * Binds the factory by method name and a single Class parameter on cls, deep-copies that
	 * binding into target, and then invokes target with no arguments.
	 */
	public static SwsConstantResultProcessor create(Class<? extends TElSwSBaseProcessingUnit> cls)
	{
		ClassMethodPvB target = new ClassMethodPvB();
		new ClassMethodPvB(cls, "create__fpcvirtualclassmethod__", new Class[] { Class.class }).fpcDeepCopy(target);
		return target.invoke();
	}
	
	public static SwsConstantResultProcessor create__fpcvirtualclassmethod__(Class<? extends TElSwSBaseProcessingUnit> nrInstance)
	{
		return new SwsConstantResultProcessor();
	}

	public static void fpc_init_typed_consts_helper()
	{
	}
	
	/**
	 * The stack is neither read nor changed, so callers get the fixed code 20 whatever the stack
	 * holds.
	 */
	@Override
	public int process(ArrayList stack)
	{
		return 20;
	}

	/**
	 * Runs the empty typed-constant initializer once, when the class is loaded.
	 */
	static
	{
		fpc_init_typed_consts_helper();
	}
	
	private static final class ClassMethodPvA extends FpcBaseProcVarType
	{
	  public ClassMethodPvA()
	  {
	  }
	
	  public ClassMethodPvA(Object newSelf, String methodName, Class[] args)
	  {
	    super(newSelf, methodName, args);
	  }
	
	  public ClassMethodPvA(TMethod mtd)
	  {
	    super(mtd);
	  }
	
	  public final SwsConstantResultProcessor invoke()
	  {
	    return (SwsConstantResultProcessor) invokeObjectFunc(new Object[0]);
	  }
	}
	
	private static final class ClassMethodPvB extends FpcBaseProcVarType
	{
	  public ClassMethodPvB()
	  {
	  }
	
	  public ClassMethodPvB(Object newSelf, String methodName, Class[] args)
	  {
	    super(newSelf, methodName, args);
	  }
	
	  public ClassMethodPvB(TMethod mtd)
	  {
	    super(mtd);
	  }
	
	  public final SwsConstantResultProcessor invoke()
	  {
	    return (SwsConstantResultProcessor) invokeObjectFunc(new Object[0]);
	  }
	}

}
