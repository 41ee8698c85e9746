/*
 * Runs a session body on a thread and reports its end. execute calls the subclass's
 * internalExecute, then fires the session-terminate event, then calls cleanup, in that order,
 * whether or not the body threw. The event lives in a field that the getter copies out of and the
 * setter copies into, so callers never share that instance.
 */
package obnorix.SSHServer;

import org.freepascal.rtl.FpcBaseProcVarType;
import org.freepascal.rtl.TMethod;

import obnorix.Base.TElThread;
import obnorix.Base.TNotifyEvent;

public abstract class TElCustomSessionThread extends TElThread
{
	/**
	 * Handler fired at the end of execute; it is reached only through the copying getter and
	 * setter.
	 */
	protected TNotifyEvent FOnSessionTerminate = new TNotifyEvent();

	static 
	{
		fpc_init_typed_consts_helper();
	}

	@Override
	protected void execute()
	{
		try
		{
			internalExecute();
		}
		finally
		{
			try
			{
				// The handler fires only when a method is bound to it. cleanup sits in an inner
				// finally, so it still runs if the handler throws.
				if (getOnSessionTerminate().method.code != null)
					getOnSessionTerminate().invoke(this);
			}
			finally
			{
				cleanup();
			}
		}
		 
	}

	public TElCustomSessionThread()
	{
		super();
	}

	public TElCustomSessionThread(boolean aSuspended)
	{
		super(aSuspended);
	}

	public static TElCustomSessionThread create(Class<? extends TElThread> aSelfClass, boolean aSuspended)
	{
		CreateSessionProcVar procVar = new CreateSessionProcVar();
		// resolved by name through reflection on the given class
		new CreateSessionProcVar(aSelfClass, "create__fpcvirtualclassmethod__", new Class[] { Class.class, boolean.class }).fpcDeepCopy(procVar);
		// The resolved factory chooses the concrete thread; the version declared in this class
		// returns null.
		return procVar.invoke(aSuspended);
	}

	public static TElCustomSessionThread create__fpcvirtualclassmethod__(Class<? extends TElThread> aSelfClass, boolean aSuspended)
	{
		return null;
	}

	public static void fpc_init_typed_consts_helper()
	{
	}

	protected void cleanup()
	{
	}

	public TNotifyEvent getOnSessionTerminate()
	{
		TNotifyEvent Result = new TNotifyEvent();
		// Returns a copy, so changing the result does not rebind the handler; use
		// setOnSessionTerminate for that.
		FOnSessionTerminate.fpcDeepCopy(Result);
		return Result;
	}

	protected abstract void internalExecute();

	public void setOnSessionTerminate(TNotifyEvent value)
	{
		// Copies into the existing field instead of keeping value, and a null value throws
		// NullPointerException here.
		value.fpcDeepCopy(FOnSessionTerminate);
	}

	private static final class CreateSessionProcVar extends FpcBaseProcVarType
	{
		public CreateSessionProcVar()
		{
			super();
		}

		public CreateSessionProcVar(Object data, String methodName, Class<?>[] retTypes)
		{
			super(data, methodName, retTypes);
		}

		public CreateSessionProcVar(TMethod method)
		{
			super(method);
		}

		public final TElCustomSessionThread invoke(boolean aSuspended)
		{
			TElCustomSessionThread Result = null;
			Result = (TElCustomSessionThread)invokeObjectFunc(new Object[] { Boolean.valueOf(aSuspended) });
			return Result;
		}
	}
}
