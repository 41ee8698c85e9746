/*
 * Accepts TCP connections on this thread's own socket and hands each one to the SSH server as a
 * server-side forwarding, running each in its own session thread. Until the thread is terminated,
 * the loop polls accept, wraps each new socket in a session thread, records it in FForwardings
 * under the FForwardingsAccess lock, then calls openServerForwarding. Session threads remove
 * themselves through onConnectionThreadTerminate, and threads still listed when the loop ends are
 * stopped by terminateThreadList. FOwner and FSSHServer are read during the run, so they must be
 * set before the thread is started.
 */
package obnorix.SSHServer;

import obnorix.Base.TElThread;

import org.freepascal.rtl.FpcBaseProcVarType;
import org.freepascal.rtl.TMethod;
import org.freepascal.rtl.TObject;

import obnorix.Base.ArrayList;
import obnorix.Base.SBDumper;
import obnorix.Base.SBThreading;
import obnorix.Base.SBUtils;
import obnorix.Base.TElSharedResource;
import obnorix.Base.TElSocket;
import obnorix.Base.TNotifyEvent;
import obnorix.Base.TSBDumperDetailLevel;
import obnorix.Base.TSBObject;
import obnorix.SSHCommon.EElSSHError;

public class TElSimpleSSHServerForwardingListeningThread extends TElCustomSessionThread
{
	protected TElSimpleSSHServer FOwner;
	protected TElSSHServer FSSHServer;
	protected TElSocket FSocket;
	protected TElSharedResource FForwardingsAccess;
	protected ArrayList FForwardings;
	
	
	protected void cleanup()
	{
		// Each field is wrapped in a one-element array so freeAndNil can free the object and clear
		// the slot, and the cleared value is then copied back into the field; the list and lock go
		// before the socket, and the inherited cleanup runs last.
		Object[] forwardings = {FForwardings};
		SBUtils.freeAndNil(forwardings);
		FForwardings = (ArrayList) forwardings[0];
		Object[] forwardingsAccess = {FForwardingsAccess};
		SBUtils.freeAndNil(forwardingsAccess);
		FForwardingsAccess = (TElSharedResource) forwardingsAccess[0];
		Object[] socket = {FSocket};
		SBUtils.freeAndNil(socket);
		FSocket = (TElSocket) socket[0];
		super.cleanup();
	}
	
	protected void internalExecute()
	{
		TSBObject client = new TSBObject();
		TElSimpleSSHServerForwardingSessionThread thread;
		// Bind and listen run outside the try blocks below, so a failure here raises the error
		// without closing the socket or writing to the dumper.
		if(FSocket.bind() != 0)
			throw new EElSSHError("Failed to bind server socket");
		if(FSocket.listen() != 0)
			throw new EElSSHError("Failed to bind server socket");

		try
		{
			try
			{
				while(!getTerminated())
				{
					// The accept timeout of 1 keeps the loop returning to the getTerminated check;
					// client.value stays null when no connection arrived.
					FSocket.accept(1, client);
					if(client.value != null)
					{
						((TElSocket)(client.value)).applySettings(FOwner.getSocketSettings());
						// The session thread is created suspended and frees itself when it ends;
						// its session-terminate event calls back into onConnectionThreadTerminate
						// on this object.
						thread = new TElSimpleSSHServerForwardingSessionThread((TElSocket)(client.value));
						thread.setOnSessionTerminate(new TNotifyEvent(this, "onConnectionThreadTerminate", new Class[]{TObject.class}));
						thread.setFreeOnTerminate(true);
						// The list is written under the write lock because
						// onConnectionThreadTerminate removes entries from other threads at any
						// time.
						FForwardingsAccess.waitToWrite();
						try
						{
							FForwardings.add_2(thread);
						}
						finally
						{
							FForwardingsAccess.done();
						}
						// The server gets the socket's local bound address and port, its remote
						// address and port, and the session thread that will carry the data.
						FSSHServer.openServerForwarding(((TElSocket)(client.value)).getBoundAddress(), ((TElSocket)(client.value)).getBoundPort(), 
							((TElSocket)(client.value)).getAddress(), ((TElSocket)(client.value)).getPort(), thread);
					}

					SBThreading.sleep(1);
				}
			}
			finally
			{
				// The listening socket is closed whether the loop ends by termination or by an
				// exception.
				FSocket.close(true);
			}
		}	
		catch(Exception ex)
		{
			// Exceptions from the loop are written to the dumper only when one exists and its
			// level is not zero; either way they go no further.
			if(SBDumper.Dumper != null && SBDumper.Dumper.getLevel().fpcOrdinal() != 0)
				SBDumper.Dumper.writeException(TSBDumperDetailLevel.ddlDebug, "", "SSHServer", "SBSimpleSSHServer", "TElSimpleSSHServerForwardingListeningThread", "InternalExecute", ex);
		}

		// Runs after the loop however it ended, stopping every session thread still in the list
		// using the same lock.
		SBSimpleSSHServer.terminateThreadList(FForwardings, FForwardingsAccess);
	}
	
	/**
	 * Called from a session thread as its session ends; removing the sender under the write lock
	 * keeps the list consistent with the adds made by the accept loop.
	 */
	protected final void onConnectionThreadTerminate(TObject sender)
	{
		FForwardingsAccess.waitToWrite();
		try
		{
			FForwardings.remove(sender);
		}
		finally
		{
			FForwardingsAccess.done();
		}
	}
	
	/**
	 * Starts suspended and is the only constructor here that allocates the socket, lock and thread
	 * list.
	 */
	public TElSimpleSSHServerForwardingListeningThread()
	{
	    super(true);

		FSocket = new TElSocket();
		FForwardingsAccess = new TElSharedResource();
		FForwardings = new ArrayList();
	}
	 
	 public TElSimpleSSHServerForwardingListeningThread(boolean CreateSuspended)
	 {
	    super(CreateSuspended);
	 }
	 
	 /**
	  * Looks up create__fpcvirtualclassmethod__ on the given class by name and calls it, so the
	  * class passed in decides which constructor runs.
	  */
	 public static TElSimpleSSHServerForwardingListeningThread create(Class<? extends TElThread> __fpc_virtual_class, boolean CreateSuspended)
	 {
	     CreateProc proc;
	     proc = new CreateProc();
	     new CreateProc(__fpc_virtual_class, "create__fpcvirtualclassmethod__", new Class[]{Class.class, boolean.class}).fpcDeepCopy(proc);
         return proc.invoke(CreateSuspended);
	 }
	
	 public void Destroy()
	{
		
		super.Destroy();
	}

	public static TElSimpleSSHServerForwardingListeningThread create__fpcvirtualclassmethod__(Class<? extends TElThread> __fpc_virtual_class, boolean CreateSuspended)
	{
		return new TElSimpleSSHServerForwardingListeningThread(CreateSuspended);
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

		public final TElSimpleSSHServerForwardingListeningThread invoke (
			boolean CreateSuspended
		)
		{
			return (TElSimpleSSHServerForwardingListeningThread) invokeObjectFunc(new Object[]{CreateSuspended});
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
	
	public TElSSHServer getSSHServer()
	{
		return FSSHServer;
	}
	
	public TElSocket getSocket()
	{
		return FSocket;
	}
	
	public void setOwner(TElSimpleSSHServer value)
	{
		FOwner = value;
	}
	
	public void setSSHServer(TElSSHServer value)
	{
		FSSHServer = value;
	}
	
}
