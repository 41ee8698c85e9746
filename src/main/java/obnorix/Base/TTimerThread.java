/*
 * Runs a polling timer on a TElThread: execute sleeps FTimerStep milliseconds at a time, adds the
 * step to FCounter, and raises OnTimer once the counter passes FInterval, then resets it. While
 * disabled, the loop only sleeps 500 ms and leaves the counter where it was. Setting TerminateNow
 * ends the loop, and OnFinish is then raised on the same thread. Event handlers go in and out as
 * copies made with fpcDeepCopy, and Destroy clears the enabled flag before the base teardown.
 */
package obnorix.Base;

import org.freepascal.rtl.FpcBaseProcVarType;
import org.freepascal.rtl.TMethod;

public class TTimerThread extends TElThread
{
	TNotifyEvent FOnTimer = new TNotifyEvent();
	TNotifyEvent FOnFinish = new TNotifyEvent();
    int FInterval;
    boolean FEnabled;
	long FCounter;
	int FTimerStep;
	boolean FTerminate;

	static
	{
		fpc_init_typed_consts_helper();
	}
	
	public TTimerThread()
	{
		// With these defaults the strict comparison in execute fires on the eleventh 100 ms step,
		// when FCounter reaches 1100, so about every 1100 ms.
		super(true);
		FInterval = 1000;
		FCounter = 0;
		FTimerStep = 100;
		FTerminate = false;
		FEnabled = false;
	}
	
    public final void setEnabled(boolean newValue)
    {
        FEnabled = newValue;
    }

    public int getInterval()
    {
        return FInterval;
    }

    public final void setInterval(int newValue)
    {
        FInterval = newValue;
    }
	public boolean getTerminateNow() {
		return FTerminate;
	}	
	public void setTerminateNow(boolean terminate) {
		 FTerminate = terminate;
	}		
	public int getTimerStep() {
		return FTimerStep;
	}
	public void setTimerStep(int step) {
		 FTimerStep = step;
	}	
	
	public TNotifyEvent getOnFinish() {
		// Hands out a fresh copy rather than FOnFinish itself; setOnFinish likewise copies its
		// argument into the stored field.
		TNotifyEvent onFinish = new TNotifyEvent();
		FOnFinish.fpcDeepCopy(onFinish);
		return onFinish;
	}
	public void setOnFinish(TNotifyEvent onFinish) {
		 onFinish.fpcDeepCopy(FOnFinish);
	}		
	
	public TNotifyEvent getOnTimer() {
		TNotifyEvent onTimer = new TNotifyEvent();
		FOnTimer.fpcDeepCopy(onTimer);
		return onTimer;
	}
	public void setOnTimer(TNotifyEvent onTimer) {
		 onTimer.fpcDeepCopy(FOnTimer);
	}			
	public final boolean getEnabled() {		
		return FEnabled;
	}
	@Override
	public void execute()
	{
		
		try
		{  			
			while (!getTerminateNow())
			{									
				if (FEnabled == false) {
					java.lang.Thread.sleep(500);
					continue;
				}										
								
				//emulate as much as possible regular timertick
				java.lang.Thread.sleep(FTimerStep);
				FCounter += FTimerStep;
					
				// Strict comparison: the event fires only once FCounter exceeds FInterval, not
				// when it equals it.
				if (FInterval < FCounter) {
					// Re-checks the flag because it may have been cleared during the sleep; the
					// counter is reset either way.
					if (FEnabled)
						doTimer();	
					
					FCounter = 0;
				}	   								
			}
				
			// Reached only when the loop ends normally; an exception from sleep or from a handler
			// skips OnFinish.
			if (this.FOnFinish.method.code != null)
			{
				TNotifyEvent _newVar_FOnFinish = this.FOnFinish;
				_newVar_FOnFinish.invoke(this);				
			}			
		}	  
		catch (Throwable e) {
			throw sneakyThrow(e);
		} 	
	}
    protected final void doTimer()
    {    
        // The handler gets this thread as sender and runs on the timer thread itself.
        if (FOnTimer.method.code != null)
        {
            TNotifyEvent _newVar_FOnTimer = FOnTimer;
            _newVar_FOnTimer.invoke(this);
            
        }
    }
		
    /**
     * Leaves FInterval and FTimerStep at zero, so FCounter stays 0 and 0 < 0 never holds; no timer
     * event fires until the step is made positive.
     */
    public TTimerThread(boolean CreateSuspended)
    {
    	super(CreateSuspended);
    }
	public static TTimerThread create(Class<? extends TElThread> cls, boolean CreateSuspended)
	{   		
		    CreateMethodProcVar fpc_virtualCreate = new CreateMethodProcVar();
	        // Binds to a method of that name taking (Class, boolean) on cls, copies it into
	        // fpc_virtualCreate and invokes it with the flag, casting the result to TTimerThread.
	        FpcBaseProcVarType _tmp_method = new CreateMethodProcVar(cls, "create__fpcvirtualclassmethod__", new Class<?>[]{Class.class, boolean.class});
	        _tmp_method.fpcDeepCopy(fpc_virtualCreate);
	        return fpc_virtualCreate.invoke(CreateSuspended);        
	}
	public static TTimerThread create__fpcvirtualclassmethod__(Class<? extends TElThread> cls, boolean CreateSuspended)
	{
		// cls is not used; this version always builds a plain TTimerThread.
		return new TTimerThread(CreateSuspended);
	}
	@Override
	public void Destroy()
	{
    	// Cleared first so the loop stops calling doTimer while the base teardown runs.
    	FEnabled = false;
    	super.Destroy();    	
	}

	public static void fpc_init_typed_consts_helper()
	{
	}

	// rethrows checked exceptions (e.g. from sleep) without declaring them
	@SuppressWarnings("unchecked")
	private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T
	{
		// The cast to T is erased, so the original throwable leaves unchanged; the
		// RuntimeException return type only lets callers write throw sneakyThrow(e).
		throw (T) thrown;
	}

    /**
     * Typed wrapper whose invoke returns the TTimerThread built by the bound create method.
     */
    private static final class CreateMethodProcVar extends FpcBaseProcVarType
    {
        public CreateMethodProcVar() {
            super();
        }
        
        public CreateMethodProcVar(TMethod _method) {
            super(_method);
        }
        
        public CreateMethodProcVar(Object object, String method, Class<?>[] parameters) {
            super(object, method, parameters);
        }
        
        public final TTimerThread invoke(boolean CreateSuspended)
        {
            return (TTimerThread)invokeObjectFunc(new Object[] {CreateSuspended});
        }
    }	
	
}
