/*
 * Worker thread for TResourceGarbageCollector: its execute simply runs the collector's threadProc
 * loop until that loop ends. activate uses the collector-taking constructor, which creates the
 * thread suspended at priority 2, and the collector later resumes and waits for it. create
 * resolves the static create__fpcvirtualclassmethod__ on the class passed in by name and parameter
 * types, so the caller's class chooses the factory.
 */
package obnorix.Base;

import org.freepascal.rtl.FpcBaseProcVarType;
import org.freepascal.rtl.TMethod;

class TResGarbColThread extends TElThread
 {
  protected TResourceGarbageCollector fResourceGarbageCollector;
  public TResGarbColThread(TResourceGarbageCollector resCol)
  {
    // Starting suspended gives the collector the chance to store the thread reference before the
    // loop runs; the collector calls resume itself.
    super(true);
    setPriority(2);
    fResourceGarbageCollector = resCol;
  }
  
  @Override
  public void execute()
  {
    // All the thread's work and its stop condition live in the collector's threadProc.
    fResourceGarbageCollector.threadProc();
  }
  
  public TResGarbColThread()
  {
  }
  
  public TResGarbColThread(boolean createSuspended)
  {
    super(createSuspended);
  }
  
  private static final class ThreadCreateRefB extends FpcBaseProcVarType
  {
    public ThreadCreateRefB()
    {
    }
    
    public ThreadCreateRefB(Object pCodeHolder, String pCodeName, Class[] pCodeParams)
    {
      super(pCodeHolder, pCodeName, pCodeParams);
    }
    
    public ThreadCreateRefB(TMethod pCodeM)
    {
      super(pCodeM);
    }
    
    public final TResGarbColThread invoke(boolean createSuspended)
    {
      return (TResGarbColThread)this.invokeObjectFunc(new Object[]{createSuspended});
    }
  }
  
  public static TResGarbColThread create(Class<? extends TElThread> pOwnerClass, boolean createSuspended)
  {
    TResGarbColThread.ThreadCreateRefB lOwnerVirtClassMethRef = new TResGarbColThread.ThreadCreateRefB();
    org.freepascal.rtl.FpcBaseProcVarType lOwnerVirtClassMethRefTmp = null;
    
    // The binding is looked up by the name create__fpcvirtualclassmethod__ and the parameter types
    // Class and boolean on pOwnerClass.
    lOwnerVirtClassMethRefTmp = new TResGarbColThread.ThreadCreateRefB(pOwnerClass, "create__fpcvirtualclassmethod__", new Class[]{Class.class, boolean.class});
    ((TResGarbColThread.ThreadCreateRefB)lOwnerVirtClassMethRefTmp).fpcDeepCopy(lOwnerVirtClassMethRef);
    return lOwnerVirtClassMethRef.invoke(createSuspended);
  }

  /**
   * Ignores pOwnerClass and uses the createSuspended constructor, which does not set
   * fResourceGarbageCollector.
   */
  public static TResGarbColThread create__fpcvirtualclassmethod__(Class<? extends TElThread> pOwnerClass, boolean createSuspended)
  {
    // Build the instance
    TResGarbColThread lTempResult = new TResGarbColThread(createSuspended);
    // Return the instance
    return lTempResult;
  }

  static
  {
    fpc_init_typed_consts_helper();
  }
  
  public static void fpc_init_typed_consts_helper()
  {
  }
 }
