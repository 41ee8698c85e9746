/*
 * Serves the SSH public-key subsystem over a tunnel connection by placing a public-key server on
 * the channel. The server's receive and send callbacks are bound to this handler's receiveData and
 * sendData, and execute pumps incoming data into the server until the handler is terminated or
 * disconnected. A server given to the three-argument constructor is passed to initialize through a
 * thread-local slot; without one, initialize creates a new server. initialize opens the server and
 * nFinalize closes it. Each static create overload looks up a factory by name on a given class and
 * calls it through a method-pointer wrapper.
 */
package obnorix.SSHServer;

import org.freepascal.rtl.FpcBaseProcVarType;
import org.freepascal.rtl.TMethod;
import org.freepascal.rtl.TObject;
import org.freepascal.rtl.system;

import obnorix.SSHCommon.EElSSHPublicKeyError;
import obnorix.SSHCommon.TElSSHTunnelConnection;
import obnorix.SSHCommon.TSBSSHPublicKeyReceiveEvent;
import obnorix.SSHCommon.TSBSSHPublicKeySendEvent;

public class TElPublicKeySSHSubsystemHandler extends TElCustomSSHSubsystemHandler
{
	protected boolean FServerOwned;

	/**
	 * Server fed by execute; it comes from the constructor argument or is created in initialize,
	 * and nFinalize closes it when it is set.
	 */
	protected TElSSHPublicKeyServer FServer;

	static 
	{
		fpc_init_typed_consts_helper();
	}

	public TElPublicKeySSHSubsystemHandler()
	{
		super(null, true);
	}

	public TElPublicKeySSHSubsystemHandler(TElSSHTunnelConnection tunnelConnection, boolean tunnelOwned)
	{
		super(tunnelConnection, tunnelOwned);
	}

	public TElPublicKeySSHSubsystemHandler(TElSSHTunnelConnection tunnelConnection, boolean tunnelOwned, TElSSHPublicKeyServer server)
	{
		// handed to initialize(), which the inherited constructor calls
		super(handOverServer(tunnelConnection, server), tunnelOwned);
	}

	/**
	 * Holds a server for the current thread only between handOverServer and initialize; initialize
	 * removes it after reading, so a later construction on the same thread does not pick it up.
	 */
	static final ThreadLocal<TElSSHPublicKeyServer> FPendingServer = new ThreadLocal<TElSSHPublicKeyServer>();

	/**
	 * Runs while the super(...) argument is evaluated, so the slot is filled before the inherited
	 * constructor begins.
	 */
	static TElSSHTunnelConnection handOverServer(TElSSHTunnelConnection tunnelConnection, TElSSHPublicKeyServer server)
	{
		FPendingServer.set(server);
		return tunnelConnection;
	}

	@Override
	protected void initialize()
	{
		// A null server given to the constructor leaves the slot empty, so the check below creates
		// a default server instead.
		if (FPendingServer.get() != null)
		{
			FServer = FPendingServer.get();
			FPendingServer.remove();
		}
		if (FServer == null)
		{
			setServer(new TElSSHPublicKeyServer());
		}
		TElSSHPublicKeyServer server = FServer;
		if (server == null)
			throw new EElSSHPublicKeyError("Server was not assigned");
		// Binds the server's I/O to this handler by method name, with parameter types matching
		// pubKeyServerReceive and pubKeyServerSend. open comes last, so both callbacks are in
		// place when the server opens.
		server.setOnReceive(new TSBSSHPublicKeyReceiveEvent(this, "pubKeyServerReceive", new Class[] { TObject.class, byte[].class, int.class }));
		FServer.setOnSend(new TSBSSHPublicKeySendEvent(this, "pubKeyServerSend", new Class[] { TObject.class, byte[].class, int.class, int.class }));
		FServer.open();
	}

	@Override
	protected void nFinalize()
	{ 
		if (FServer != null)
		{
			FServer.close();
		}
	}

	@Override
	protected void execute()
	{
		// The termination and connection state is checked both before and after the wait, so a
		// session that closed during the wait stops without touching the server.
		do
		{ 
			if (terminated() || !getConnected())
				break;
			waitForInputData(100);
			if (terminated() || !getConnected())
				break;
			// Drains pending input: dataAvailable is called while receiveLength reports bytes
			// waiting. The loop ends only once that count drops to zero, which depends on the
			// server reading through pubKeyServerReceive.
			while (true)
			{ 
				if (receiveLength() <= 0)
					break;
				FServer.dataAvailable();
			}
		}
		while (!(terminated() || !getConnected()));
	}

	@Override
	public TSBSSHSubsystemHandlerType handlerType()
	{
		return TSBSSHSubsystemHandlerType.shtSynchronous;
	}

	/**
	 * Wraps the server's buffer in a one-element holder for receiveData and returns the count
	 * receiveData reports; sender is ignored.
	 */
	final int pubKeyServerReceive(TObject sender, byte[] buffer, int maxLength)
	{
		byte[][] buffer1 = new byte[1][];
		system.fpc_initialize_array_dynarr( buffer1,0/*Pointer*/);
		buffer1[0] = buffer;
		return receiveData(buffer1,0, maxLength);		
	}

	/**
	 * Forwards the server's outgoing bytes unchanged through the inherited sendData; sender is
	 * ignored.
	 */
	final void pubKeyServerSend(TObject sender, byte[] data, int offset, int dataLen)
	{
		sendData(data, offset, dataLen);
	}

	/**
	 * Each create overload resolves the same-named factory, with matching parameter types, on
	 * aSelfClass and returns what that factory builds.
	 */
	public static TElPublicKeySSHSubsystemHandler create(Class<? extends TElCustomSSHSubsystemHandler> aSelfClass)
	{
		CreateNoArgsProcVar procVar = new CreateNoArgsProcVar();
		new CreateNoArgsProcVar(aSelfClass, "create__fpcvirtualclassmethod__", new Class[] { Class.class }).fpcDeepCopy(procVar);
		return procVar.invoke();
	}

	public static TElPublicKeySSHSubsystemHandler create(Class<? extends TElCustomSSHSubsystemHandler> aSelfClass, TElSSHTunnelConnection tunnelConnection, boolean tunnelOwned)
	{
		CreateWithConnectionProcVar procVar = new CreateWithConnectionProcVar();
		new CreateWithConnectionProcVar(aSelfClass, "create__fpcvirtualclassmethod__", new Class[] { Class.class, TElSSHTunnelConnection.class, boolean.class }).fpcDeepCopy(procVar);
		return procVar.invoke(tunnelConnection, tunnelOwned);
	}

	public static TElPublicKeySSHSubsystemHandler create(Class<? extends TElPublicKeySSHSubsystemHandler> aSelfClass, TElSSHTunnelConnection tunnelConnection, boolean tunnelOwned, TElSSHPublicKeyServer server)
	{
		CreateWithServerProcVar procVar = new CreateWithServerProcVar();
		new CreateWithServerProcVar(aSelfClass, "create__fpcvirtualclassmethod__", new Class[] { Class.class, TElSSHTunnelConnection.class, boolean.class, TElSSHPublicKeyServer.class }).fpcDeepCopy(procVar);
		return procVar.invoke(tunnelConnection, tunnelOwned, server);
	}

	public static TElPublicKeySSHSubsystemHandler create__fpcvirtualclassmethod__(Class<? extends TElCustomSSHSubsystemHandler> aSelfClass)
	{
		return new TElPublicKeySSHSubsystemHandler();
	}

	public static TElPublicKeySSHSubsystemHandler create__fpcvirtualclassmethod__(Class<? extends TElCustomSSHSubsystemHandler> aSelfClass, TElSSHTunnelConnection tunnelConnection, boolean tunnelOwned)
	{
		return new TElPublicKeySSHSubsystemHandler(tunnelConnection, tunnelOwned);
	}

	/**
	 * Uses the three-argument constructor, so server reaches initialize through FPendingServer.
	 */
	public static TElPublicKeySSHSubsystemHandler create__fpcvirtualclassmethod__(Class<? extends TElPublicKeySSHSubsystemHandler> aSelfClass, TElSSHTunnelConnection tunnelConnection, boolean tunnelOwned, TElSSHPublicKeyServer server)
	{
		return new TElPublicKeySSHSubsystemHandler(tunnelConnection, tunnelOwned, server);
	}

	public static void fpc_init_typed_consts_helper()
	{
	}

	public TElSSHPublicKeyServer getServer()
	{
		return FServer;
	}

	/**
	 * Only replaces the reference. The old server is not closed, and the new one gets no callbacks
	 * here, because that binding happens in initialize.
	 */
	public final void setServer(TElSSHPublicKeyServer newValue)
	{
		if (FServer != newValue)
		{
			FServer = newValue;
		}
	}

	private static final class CreateWithServerProcVar extends FpcBaseProcVarType
	{
		public CreateWithServerProcVar()
		{
			super();
		}

		public CreateWithServerProcVar(Object data, String methodName, Class<?>[] retTypes)
		{
			super(data, methodName, retTypes);
		}

		public CreateWithServerProcVar(TMethod method)
		{
			super(method);
		}

		public final TElPublicKeySSHSubsystemHandler invoke(TElSSHTunnelConnection tunnelConnection, boolean tunnelOwned, TElSSHPublicKeyServer server)
		{
			TElPublicKeySSHSubsystemHandler Result = null;
			// Arguments go in declaration order, with tunnelOwned boxed, and the result is cast to
			// the handler type.
			Result = (TElPublicKeySSHSubsystemHandler)invokeObjectFunc(new Object[] { tunnelConnection, Boolean.valueOf(tunnelOwned), server });
			return Result;
		}
	}

	private static final class CreateWithConnectionProcVar extends FpcBaseProcVarType
	{
		public CreateWithConnectionProcVar()
		{
			super();
		}

		public CreateWithConnectionProcVar(Object data, String methodName, Class<?>[] retTypes)
		{
			super(data, methodName, retTypes);
		}

		public CreateWithConnectionProcVar(TMethod method)
		{
			super(method);
		}

		public final TElPublicKeySSHSubsystemHandler invoke(TElSSHTunnelConnection tunnelConnection, boolean tunnelOwned)
		{
			TElPublicKeySSHSubsystemHandler Result = null;
			Result = (TElPublicKeySSHSubsystemHandler)invokeObjectFunc(new Object[] { tunnelConnection, Boolean.valueOf(tunnelOwned) });
			return Result;
		}
	}

	private static final class CreateNoArgsProcVar extends FpcBaseProcVarType
	{
		public CreateNoArgsProcVar()
		{
			super();
		}

		public CreateNoArgsProcVar(Object data, String methodName, Class<?>[] retTypes)
		{
			super(data, methodName, retTypes);
		}

		public CreateNoArgsProcVar(TMethod method)
		{
			super(method);
		}

		public final TElPublicKeySSHSubsystemHandler invoke()
		{
			TElPublicKeySSHSubsystemHandler Result = null;
			Result = (TElPublicKeySSHSubsystemHandler)invokeObjectFunc(new Object[] { });
			return Result;
		}
	}
}
