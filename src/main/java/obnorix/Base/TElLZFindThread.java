/*
 * Runs a supplied function with a supplied argument on its own thread; execute just invokes
 * FThreadFunc with FParams. The three-argument constructor creates the thread suspended, stores
 * both fields, and resumes only if not asked to stay suspended. create is a class-level factory
 * that resolves create__fpcvirtualclassmethod__ by name on the given class and calls it with the
 * flag.
 */
package obnorix.Base;

import org.freepascal.rtl.FpcBaseProcVarType;
import org.freepascal.rtl.TMethod;

/**
 * A subclass of thread specifically designed for LZ algorithm.
 */
public class TElLZFindThread extends TElThread
{
	THREAD_FUNC_TYPE FThreadFunc;
	Object FParams;

	static 
	{
		fpc_init_typed_consts_helper();
	}

	protected void execute()
	{
		FThreadFunc.invoke(FParams);
	}

	public  TElLZFindThread(THREAD_FUNC_TYPE AThreadFunc, Object AParams, boolean ACreateSuspended) {
  
   super(true);
	// fields are set before the thread is started, so execute always sees them
	FThreadFunc = AThreadFunc;
	FParams = AParams;
   // When ACreateSuspended is true the caller must resume the thread itself.
   if (!ACreateSuspended)
      resume();
}

public  TElLZFindThread() {
  
   super(); 
}

public  TElLZFindThread(boolean ACreateSuspended) {
  
   super(ACreateSuspended); 
}

private static final class CreateProcType extends FpcBaseProcVarType
{
  public CreateProcType ()
  {
  }
  
  public CreateProcType (Object selfObject, String methodName, java.lang.Class[] mt)
  {
    super (selfObject,methodName,mt);
  }
  
  public CreateProcType (TMethod mInfo)
  {
    super (mInfo);
  }
  
  public final TElLZFindThread invoke(boolean p0
)
  {
    return (TElLZFindThread)(invokeObjectFunc(new Object[]{ Boolean.valueOf(p0)}
));
  }
}

public static TElLZFindThread create(java.lang.Class<? extends TElThread> _cls, boolean ACreateSuspended)
{
	CreateProcType proc = new CreateProcType();
	// Binds to the named static method on _cls with parameter types Class and boolean, then copies
	// that binding into proc before invoking it.
	new CreateProcType(_cls,"create__fpcvirtualclassmethod__",new java.lang.Class[]{
		java.lang.Class.class,java.lang.Boolean.TYPE
	}).fpcDeepCopy(proc);
	return proc.invoke(ACreateSuspended);
}

/**
 * Ignores _self and builds through the flag-only constructor, which sets neither the function nor
 * its parameters.
 */
public static TElLZFindThread create__fpcvirtualclassmethod__(java.lang.Class<? extends TElThread> _self, boolean ACreateSuspended) { return new TElLZFindThread(ACreateSuspended); }

  public static void fpc_init_typed_consts_helper()   
  {
  }
}
