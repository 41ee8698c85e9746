/*
 * A thread that accepts connections on a listening socket until it is terminated. Each accepted
 * socket starts as not rejected, is offered to the new-connection handler through the shared
 * FReject flag, and is closed and freed when rejected. On exit the listening socket is closed, the
 * owning server is told the bound address and port, and the close handler runs last. FSocket is
 * used with no null check, so setSocket must be called before the thread runs.
 */
package obnorix.FTPSServer;

import org.freepascal.rtl.FpcBaseProcVarType;
import org.freepascal.rtl.TMethod;

import obnorix.Base.SBBaseClasses;
import obnorix.Base.SBThreading;
import obnorix.Base.SBUtils;
import obnorix.Base.TElSocket;
import obnorix.Base.TElThread;
import obnorix.Base.TNotifyEvent;
import obnorix.Base.TSBBoolean;
import obnorix.Base.TSBObject;

public class TElSimpleFTPSServerListeningThread extends TElThread
{
	static {
		fpc_init_typed_consts_helper();
	}

	protected TSBSimpleFTPSListenerNewConnectionEvent FOnNewConnection = new TSBSimpleFTPSListenerNewConnectionEvent();
	protected TNotifyEvent FOnClose = new TNotifyEvent();
	/**
	 * Shared with the handler, which sets it to true to refuse the connection being offered.
	 */
	protected TSBBoolean FReject = new TSBBoolean();
	protected TElSocket FSocket;
	/**
	 * Holds the accepted socket only for the current loop pass.
	 */
	protected TElSocket FNewSocket;
	protected TElSimpleFTPSServer FOwner = null;

	public TElSimpleFTPSServerListeningThread()
	{
	}

	/**
	 * super(true) is passed regardless of createSuspended, so this thread is always created
	 * suspended.
	 */
	public TElSimpleFTPSServerListeningThread(boolean createSuspended)
	{
		super(true);
		// Copying fresh empty events into the existing field objects leaves both handlers unset.
		new TSBSimpleFTPSListenerNewConnectionEvent().fpcDeepCopy(FOnNewConnection);
		new TNotifyEvent().fpcDeepCopy(FOnClose);
	}

	public TElSimpleFTPSServerListeningThread(TElSimpleFTPSServer parent)
	{
		super(true);
		this.FOwner = parent;
		new TSBSimpleFTPSListenerNewConnectionEvent().fpcDeepCopy(FOnNewConnection);
		new TNotifyEvent().fpcDeepCopy(FOnClose);
	}

	/**
	 * The one-element array lets freeAndNil update the reference, and the result is stored back
	 * into FSocket.
	 */
	public void Destroy()
	{
		Object[] tmpObject;
		tmpObject = new Object[] {FSocket};
		SBUtils.freeAndNil(tmpObject);
		FSocket = (TElSocket)tmpObject[0];
		super.Destroy();
	}

	protected final void doNewConnection()
	{
		if (FOnNewConnection.method.code != null)
			FOnNewConnection.invoke(this, FNewSocket, FReject);
	}

	protected void execute()
	{
		// An out-holder that accept fills; its value is read right after the call.
		TSBObject newSocket = new TSBObject();
		try
		{
			try
			{
				try
				{
					while (!getTerminated())
					{
						// Cleared on every pass so that a socket from the previous pass is never
						// offered again.
						FNewSocket = null;
						// accept can leave the holder empty, and that case is skipped by the null
						// check below.
						FSocket.accept(1, newSocket);
						FNewSocket = (TElSocket)(newSocket.value);
						if (FNewSocket != null)
						{
							// Reset before each decision so that one rejection does not carry over
							// to the next connection.
							TSBBoolean.assign(false).fpcDeepCopy(FReject);
							// without a handler every incoming connection is rejected
							if (FOnNewConnection.method.code == null)
								TSBBoolean.assign(true).fpcDeepCopy(FReject);
							else
								doNewConnection();

							// An error while closing a rejected socket goes to
							// defaultExceptionHandler. It is rethrown only when that handler
							// returns true; otherwise the loop goes on.
							try
							{
								if (TSBBoolean.assign(FReject))
								{
									FNewSocket.close(true);
									Object[] tmpObject;
									tmpObject = new Object[] {FNewSocket};
									SBUtils.freeAndNil(tmpObject);
									FNewSocket = (TElSocket)tmpObject[0];
								}
							}
							catch (Exception ex)
							{
								if (SBBaseClasses.defaultExceptionHandler(ex, ""))
									throw ex;
							}
						}
						// The short sleep between passes keeps the loop from spinning.
						SBThreading.sleep(1);
					}
				}
				finally
				{
					// The socket is closed on every exit path before the owner, if there is
					// one, is told.
					FSocket.close(true);
					// The address and port are read from the socket after it has been closed.
					if (FOwner != null)
						FOwner.handleListeningStopped(this, FSocket.getBoundAddress(), FSocket.getBoundPort());
				}
			}
			catch (Exception ex)
			{
				// Catches errors from the loop and from the finally block above under the same
				// rethrow rule.
				if (SBBaseClasses.defaultExceptionHandler(ex, ""))
					throw ex;
			}
		}
		finally
		{
			// Runs even when an exception is rethrown, so the close event fires on every exit.
			if (FOnClose.method.code != null)
				FOnClose.invoke(this);
		}
	}

	/**
	 * A reflective factory: the thread type comes from the create__fpcvirtualclassmethod__ found
	 * for threadClass.
	 */
	public static TElSimpleFTPSServerListeningThread create(Class<? extends TElSimpleFTPSServerListeningThread> threadClass, TElSimpleFTPSServer parent)
	{
		CreateServerProcVar temp = new CreateServerProcVar();
		new CreateServerProcVar(threadClass, "create__fpcvirtualclassmethod__", new Class[] {Class.class, TElSimpleFTPSServer.class}).fpcDeepCopy(temp);
		return temp.invoke(parent);
	}

	/**
	 * Accepts any TElThread class, but the result is cast to the listening thread type.
	 */
	public static TElSimpleFTPSServerListeningThread create(Class<? extends TElThread> threadClass, boolean createSuspended)
	{
		CreateBoolProcVar temp = new CreateBoolProcVar();
		new CreateBoolProcVar(threadClass, "create__fpcvirtualclassmethod__", new Class[] {Class.class, boolean.class}).fpcDeepCopy(temp);
		return temp.invoke(createSuspended);
	}

	public static TElSimpleFTPSServerListeningThread create__fpcvirtualclassmethod__(Class<? extends TElSimpleFTPSServerListeningThread> threadClass, TElSimpleFTPSServer parent)
	{
		return new TElSimpleFTPSServerListeningThread(parent);
	}

	public static TElSimpleFTPSServerListeningThread create__fpcvirtualclassmethod__(Class<? extends TElThread> threadClass, boolean createSuspended)
	{
		return new TElSimpleFTPSServerListeningThread(createSuspended);
	}

	public static void fpc_init_typed_consts_helper()
	{
	}

	/**
	 * Returns a copy, so changing the returned event leaves the thread's handler as it is.
	 */
	public TNotifyEvent getOnClose()
	{
		TNotifyEvent result = new TNotifyEvent();
		FOnClose.fpcDeepCopy(result);
		return result;
	}

	public TSBSimpleFTPSListenerNewConnectionEvent getOnNewConnection()
	{
		TSBSimpleFTPSListenerNewConnectionEvent result = new TSBSimpleFTPSListenerNewConnectionEvent();
		FOnNewConnection.fpcDeepCopy(result);
		return result;
	}

	public TElSocket getSocket()
	{
		return FSocket;
	}

	/**
	 * Copies value into the existing field object rather than keeping the caller's reference.
	 */
	public void setOnClose(TNotifyEvent value)
	{
		value.fpcDeepCopy(FOnClose);
	}

	public void setOnNewConnection(TSBSimpleFTPSListenerNewConnectionEvent value)
	{
		value.fpcDeepCopy(FOnNewConnection);
	}

	public void setSocket(TElSocket value)
	{
		FSocket = value;
	}

	/**
	 * Typed wrapper that passes the suspended flag to the reflected factory and casts its result.
	 */
	private static final class CreateBoolProcVar extends FpcBaseProcVarType 
	{
		public CreateBoolProcVar()
		{
		}

		public CreateBoolProcVar(Object image, String methodName, Class[] parameterTypes)
		{
			super(image, methodName, parameterTypes);
		}

		public CreateBoolProcVar(TMethod method)
		{
			super(method);
		}

		public final TElSimpleFTPSServerListeningThread invoke(boolean createSuspended)
		{
			return (TElSimpleFTPSServerListeningThread)(invokeObjectFunc(new Object[] {createSuspended}));
		}
	}

	/**
	 * Typed wrapper that passes the owning server to the reflected factory and casts its result.
	 */
	private static final class CreateServerProcVar extends FpcBaseProcVarType 
	{
		public CreateServerProcVar()
		{
		}

		public CreateServerProcVar(Object image, String methodName, Class[] parameterTypes)
		{
			super(image, methodName, parameterTypes);
		}

		public CreateServerProcVar(TMethod method)
		{
			super(method);
		}

		public final TElSimpleFTPSServerListeningThread invoke(TElSimpleFTPSServer parent)
		{
			return (TElSimpleFTPSServerListeningThread)(invokeObjectFunc(new Object[] {parent}));
		}
	}
}
