/*
 * Serves one accepted forwarding connection: the run builds a TCP forwarding subsystem handler
 * over FConnection and the accepted socket, runs it until it returns, then frees it. The handler
 * asks whether to stop through onHandlerTerminateCheck, which reports this thread's terminated
 * flag. FConnection is read only when the run starts, so setConnection must be called before then;
 * cleanup frees the socket.
 */
package obnorix.SSHServer;

import obnorix.Base.TElThread;

import org.freepascal.rtl.FpcBaseProcVarType;
import org.freepascal.rtl.TMethod;
import org.freepascal.rtl.TObject;

import obnorix.Base.SBUtils;
import obnorix.Base.TElSocket;
import obnorix.Base.TSBBoolean;
import obnorix.SSHCommon.TElSSHTunnelConnection;

public class TElSimpleSSHServerForwardingSessionThread extends TElCustomSessionThread
{
	protected TElSocket FSocket;
	protected TElSSHTunnelConnection FConnection;
	protected TElBuiltinServerTCPForwardingSSHSubsystemHandler FHandler;
	
	
	protected void cleanup()
	{
		Object[] socket = {FSocket};
		SBUtils.freeAndNil(socket);
		FSocket = (TElSocket) socket[0];
		super.cleanup();
	}
	
	protected void internalExecute()
	{
		// A new handler is built for each run, with true passed as own_connection.
		FHandler = new TElBuiltinServerTCPForwardingSSHSubsystemHandler(FConnection, true);
		FHandler.setSocket(FSocket);
		try
		{
			// The callback is bound by method name and parameter types, so onHandlerTerminateCheck
			// must keep exactly the signature (TObject, TSBBoolean).
			FHandler.setOnTerminateRequest(new TSBSSHSubsystemHandlerTerminateRequest(this, "onHandlerTerminateCheck", new Class[]{TObject.class, TSBBoolean.class}));
			FHandler.run();
		}
		finally
		{
			// The handler is freed even when run throws.
			FHandler.Free();
		}
	}
	
	protected final void onHandlerTerminateCheck(TObject sender, final TSBBoolean TerminatePending)
	{
		// The result is deep-copied into the caller's TSBBoolean instead of reassigning the
		// parameter, because only changes to the passed object are visible to the handler.
		TSBBoolean.assign(getTerminated()).fpcDeepCopy(TerminatePending);
	}
	
	public TElSimpleSSHServerForwardingSessionThread()
	{
	    super();
	}
	 
	 public TElSimpleSSHServerForwardingSessionThread(boolean CreateSuspended)
	 {
	    super(CreateSuspended);
	 }
	 
	 public static TElSimpleSSHServerForwardingSessionThread create(Class<? extends TElThread> __fpc_virtual_class, boolean CreateSuspended)
	 {
	     CreateProc proc;
	     proc = new CreateProc();
	     new CreateProc(__fpc_virtual_class, "create__fpcvirtualclassmethod__", new Class[]{Class.class, boolean.class}).fpcDeepCopy(proc);
         return proc.invoke(CreateSuspended);
	 }
	
	public TElSimpleSSHServerForwardingSessionThread(TElSocket Socket)
	{
	    // Starts suspended, which gives the caller room to call setConnection before the thread
	    // runs.
	    super(true);
		FSocket = Socket;
	}
	
	public void Destroy()
	{
		super.Destroy();
	}

	public static TElSimpleSSHServerForwardingSessionThread create__fpcvirtualclassmethod__(Class<? extends TElThread> __fpc_virtual_class, boolean CreateSuspended)
	{
		return new TElSimpleSSHServerForwardingSessionThread(CreateSuspended);
	}
	
		public static void fpc_init_typed_consts_helper()
	{
	}


	private static final class CreateProc extends FpcBaseProcVarType
	{
		public CreateProc()
		{
		}

		public CreateProc(Object object, String methodName, Class[] parameterTypes)
		{
			super(object, methodName, parameterTypes);
		}

		public CreateProc(TMethod method)
		{
			super(method);
		}

		public final TElSimpleSSHServerForwardingSessionThread invoke (
			boolean CreateSuspended
		)
		{
			return (TElSimpleSSHServerForwardingSessionThread) invokeObjectFunc(new Object[]{CreateSuspended});
		}
	}

	static
	{
		fpc_init_typed_consts_helper();
	}
	public TElSSHTunnelConnection getConnection()
	{
		return FConnection;
	}
	
	public TElBuiltinServerTCPForwardingSSHSubsystemHandler getHandler()
	{
		return FHandler;
	}
	
	public TElSocket getSocket()
	{
		return FSocket;
	}
	
	public void setConnection(TElSSHTunnelConnection value)
	{
		FConnection = value;
	}
	
}
