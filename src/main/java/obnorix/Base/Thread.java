/*
 * java.lang.Thread subclass whose run invokes a stored TThreadMethod. Every constructor sets
 * FMethod, so run never dereferences null.
 */
package obnorix.Base;

/**
 * a very basic implementation of TThread
 * that runs a TThreadMethod
 */
public class Thread extends java.lang.Thread
{
	protected TThreadMethod FMethod;
	static
	{
		fpc_init_typed_consts_helper();
	}
	
	public Thread(TThreadMethod method)
	{		
		super();
		FMethod = new TThreadMethod();
		// Copies the caller's procedural value into a TThreadMethod owned by this thread rather
		// than keeping the caller's object.
		method.fpcDeepCopy(FMethod);
	}
	
	@Override
	public void run()
	{
		// Runs on the new thread once start is called; calling run directly invokes the method on
		// the current thread instead.
		FMethod.invoke();
	}	
	public Thread()
	{
		// This and the remaining constructors mirror java.lang.Thread's and give FMethod an
		// unbound TThreadMethod.
		FMethod = new TThreadMethod();
	}
	public Thread(Runnable runnable, String name)
	{
		super(runnable, name);
		FMethod = new TThreadMethod();
	}
	public Thread(Runnable runnable)
	{
		super(runnable);
		FMethod = new TThreadMethod();
	}
	public Thread(String name)
	{
		super(name);
		FMethod = new TThreadMethod();
	}
	public Thread(ThreadGroup group, Runnable runnable, String name)
	{
		super(group, runnable, name);
		FMethod = new TThreadMethod();
	}

	public Thread(ThreadGroup group, Runnable runnable, String name, long stackSize)
	{
		super(group, runnable, name, stackSize);
		FMethod = new TThreadMethod();
	}

	public Thread(ThreadGroup group, Runnable runnable)
	{
		super(group, runnable);
		FMethod = new TThreadMethod();
	}

	public Thread(ThreadGroup group, String name)
	{
		super(group, name);
		FMethod = new TThreadMethod();
	}
	public static void fpc_init_typed_consts_helper()
	{
	}
}
