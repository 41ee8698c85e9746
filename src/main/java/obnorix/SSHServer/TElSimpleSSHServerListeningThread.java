/*
 * Runs the main listening socket of the simple SSH server and passes each accepted connection to
 * the owner. On each run it creates a fresh socket and sets it up from the owner's host, port,
 * data port range, IPv6 and dual-stack settings. It then binds and listens, reports listening
 * started, and polls accept until terminated. Each new socket goes to handleNewConnection, which
 * may set the reject flag, and rejected sockets are closed and freed here. At the end the socket
 * is closed and listening stopped is reported. The socket is then freed and
 * handleListeningThreadTerminate is called. FOwner must be set before the thread starts.
 */
package obnorix.SSHServer;

import obnorix.Base.TElThread;

import org.freepascal.rtl.FpcBaseProcVarType;
import org.freepascal.rtl.TMethod;

import obnorix.Base.SBBaseClasses;
import obnorix.Base.SBThreading;
import obnorix.Base.SBUtils;
import obnorix.Base.TElSocket;
import obnorix.Base.TSBBoolean;
import obnorix.Base.TSBObject;
import obnorix.SSHCommon.EElSSHError;

public class TElSimpleSSHServerListeningThread extends TElCustomSessionThread
{
	protected TElSimpleSSHServer FOwner;
	protected TElSocket FSocket;
	
	
	protected void internalExecute()
	{
		// Both objects are out parameters: accept fills client.value with the new socket or leaves
		// it null, and the owner sets reject.
		TSBObject client = new TSBObject();
		TSBBoolean reject = new TSBBoolean();
		
		// A fresh socket replaces whatever setSocket stored earlier.
		FSocket = new TElSocket();
		try
		{				
			initSocket();
			
			try
			{
				// Listening started is reported only after initSocket bound and listened; if
				// initSocket throws, neither started nor stopped is reported, but the outer
				// finally still reports thread termination.
				FOwner.handleListeningStarted(FSocket.getBoundAddress(), FSocket.getBoundPort());
				while(!getTerminated())
				{
		            FSocket.accept(1, client);
		            if(client.value != null)
		            {
		            	// Resetting reject before every connection keeps one rejection from
		            	// carrying over to the next socket.
		            	TSBBoolean.assign(false).fpcDeepCopy(reject);
		            	FOwner.handleNewConnection((TElSocket)(client.value), reject);
		            	try
		            	{
		            		// Sockets that are not rejected are neither closed nor freed here.
		            		if(TSBBoolean.assign(reject))
		            		{
								((TElSocket)(client.value)).close(true);
								Object[] rejected = {client.value};
								SBUtils.freeAndNil(rejected);
		            		}
		            	}
		            	catch(Exception ex)
		            	{	
		            		// An exception while discarding a rejected socket is rethrown only
		            		// when defaultExceptionHandler returns true; otherwise the loop keeps
		            		// accepting.
		            		if(SBBaseClasses.defaultExceptionHandler(ex, ""))
		            			throw ex;
		            	}
		            }

		            SBThreading.sleep(1);
				}
			}
			finally
			{
				FSocket.close(true);
			    // Stopped is reported after close, with the bound address and port read from the
			    // closed socket.
			    FOwner.handleListeningStopped(FSocket.getBoundAddress(), FSocket.getBoundPort());
			}  
		}
		catch(Exception ex)
		{	
			if(SBBaseClasses.defaultExceptionHandler(ex, ""))
				throw ex;
		}
		finally
		{
			// The socket is freed and the field cleared, so getSocket returns null after a run,
			// and the owner is told the thread is ending on every exit path.
			Object[] socket = {FSocket};
			SBUtils.freeAndNil(socket);
			FSocket = (TElSocket) socket[0];
			FOwner.handleListeningThreadTerminate();
		}
	}
	
	protected final void initSocket()
	{
		FSocket.getListenBinding().setLocalIntfAddress(FOwner.getHost());
		FSocket.getListenBinding().setPort(FOwner.getPort());
		FSocket.getListenBinding().setPortRangeFrom(FOwner.getDataPortRangeFrom());
		FSocket.getListenBinding().setPortRangeTo(FOwner.getDataPortRangeTo());
		FSocket.setUseIPv6(FOwner.getUseIPv6());
		FSocket.getListenBinding().setDualStack(FOwner.getSocketSettings().getDualStack());
		
		// Bind and listen failures raise the same error code and message.
		if(FSocket.bind() != 0)
			throw new EElSSHError(96274, "Failed to bind server socket");
		
		if(FSocket.listen() != 0)
			throw new EElSSHError(96274, "Failed to bind server socket");

	}
	
	public TElSimpleSSHServerListeningThread()
	{
	    super();
	}
	 
	 public TElSimpleSSHServerListeningThread(boolean CreateSuspended)
	 {
	    super(CreateSuspended);
	 }
	 
	 public static TElSimpleSSHServerListeningThread create(Class<? extends TElThread> __fpc_virtual_class, boolean CreateSuspended)
	 {
	     CreateProc proc;
	     proc = new CreateProc();
	     new CreateProc(__fpc_virtual_class, "create__fpcvirtualclassmethod__", new Class[]{Class.class, boolean.class}).fpcDeepCopy(proc);
         return proc.invoke(CreateSuspended);
	 }
	
	public static TElSimpleSSHServerListeningThread create__fpcvirtualclassmethod__(Class<? extends TElThread> __fpc_virtual_class, boolean CreateSuspended)
	{
		return new TElSimpleSSHServerListeningThread(CreateSuspended);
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

		public final TElSimpleSSHServerListeningThread invoke (
			boolean CreateSuspended
		)
		{
			return (TElSimpleSSHServerListeningThread) invokeObjectFunc(new Object[]{CreateSuspended});
		}
	}
	
	static
	{
	    fpc_init_typed_consts_helper();
	}
	
	public TElSimpleSSHServer getOwner()
	{
		return FOwner;
	}
	
	public TElSocket getSocket()
	{
		return FSocket;
	}
	
	public void setOwner(TElSimpleSSHServer value)
	{
		FOwner = value;
	}
	
	public void setSocket(TElSocket value)
	{
		FSocket = value;
	}
}
