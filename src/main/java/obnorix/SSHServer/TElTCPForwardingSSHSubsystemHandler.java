/*
 * Implements the socket calls of the socket-forwarding subsystem handler on top of a TElSocket.
 * These are disconnect, a readability poll, a connected check, a write that loops until all bytes
 * are sent, and a read. Each of these methods uses FSocket, so it must be assigned before the
 * handler runs. The two create overloads dispatch by name to the static factory of the class
 * passed in.
 */
package obnorix.SSHServer;

import org.freepascal.rtl.FpcBaseProcVarType;
import org.freepascal.rtl.TMethod;

import obnorix.Base.SBBaseClasses;
import obnorix.Base.TElSocket;
import obnorix.SSHCommon.TElSSHTunnelConnection;

public class TElTCPForwardingSSHSubsystemHandler extends TElCustomSocketForwardingSSHSubsystemHandler
{
	protected TElSocket FSocket;
	
	public TElTCPForwardingSSHSubsystemHandler()
	{
		super();
	}

	public TElTCPForwardingSSHSubsystemHandler(TElSSHTunnelConnection connection, boolean own_connection)
	{
		super(connection, own_connection);
	}
	/**
	 * Creates an instance of the component.
	 */
	public static TElTCPForwardingSSHSubsystemHandler create(Class<? extends TElCustomSSHSubsystemHandler> __fpc_virtual_class)
	{
		// The proc var is bound to create__fpcvirtualclassmethod__ on the given class, so a
		// subclass passed here builds an instance of itself.
		CreateProc proc;
		proc = new CreateProc();
		new CreateProc(__fpc_virtual_class, "create__fpcvirtualclassmethod__", new Class[]{Class.class}).fpcDeepCopy(proc);
		return proc.invoke();
	}
	/**
	 * Creates an instance of the component.
	 */
	public static TElTCPForwardingSSHSubsystemHandler create(Class<? extends TElCustomSSHSubsystemHandler> __fpc_virtual_class, TElSSHTunnelConnection connection, boolean own_connection)
	{
		// Same dispatch as above, but it resolves the overload that takes the connection and
		// own_connection flag and passes both through.
		ConnectionCreateProc proc;
		proc = new ConnectionCreateProc();
		new ConnectionCreateProc(__fpc_virtual_class, "create__fpcvirtualclassmethod__", new Class[]{Class.class, TElSSHTunnelConnection.class, boolean.class}).fpcDeepCopy(proc);
		return proc.invoke(connection, own_connection);
	}
	
	public static TElTCPForwardingSSHSubsystemHandler create__fpcvirtualclassmethod__(Class<? extends TElCustomSSHSubsystemHandler> __fpc_virtual_class)
	{
		return new TElTCPForwardingSSHSubsystemHandler();
	}
	
	public static TElTCPForwardingSSHSubsystemHandler create__fpcvirtualclassmethod__(Class<? extends TElCustomSSHSubsystemHandler> __fpc_virtual_class, TElSSHTunnelConnection connection, boolean own_connection)
	{
		return new TElTCPForwardingSSHSubsystemHandler(connection, own_connection);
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

		public final TElTCPForwardingSSHSubsystemHandler invoke()
		{
			return (TElTCPForwardingSSHSubsystemHandler) invokeObjectFunc(new Object[0]);
		}
	}


	private static final class ConnectionCreateProc extends FpcBaseProcVarType
	{
		public ConnectionCreateProc()
		{
		}

		public ConnectionCreateProc(Object object, String methodName, Class[] parameterTypes)
		{
			super(object, methodName, parameterTypes);
		}

		public ConnectionCreateProc(TMethod method)
		{
			super(method);
		}

		public final TElTCPForwardingSSHSubsystemHandler invoke (
			TElSSHTunnelConnection connection, boolean own_connection
		)
		{
			return (TElTCPForwardingSSHSubsystemHandler) invokeObjectFunc(new Object[]{connection, own_connection});
		}
	}

	static
	{
		fpc_init_typed_consts_helper();
	}
	protected void socketDisconnect()
	{
		try
		{
			// Errors from close go to defaultExceptionHandler and are rethrown only when it
			// returns true.
			FSocket.close(true);
		}
		catch(Exception E)
		{
			if(SBBaseClasses.defaultExceptionHandler(E, ""))
				throw E;
		}
	}
	
	protected /*override*/ boolean socketReadable(int Timeout)
	{
		// Timeout is passed through unchanged to canReceive.
		return FSocket.canReceive(Timeout);
	}
	
	protected /*override*/ boolean socketConnected()
	{
		// The socket counts as connected only when getState returns exactly 4; every other state
		// reads as disconnected.
		return FSocket.getState() == 4;
	}
	
	protected void socketWrite(byte[] Buffer, int Offset, int NumBytes)
	{
		// The loop repeats until NumBytes reaches zero or one send reports zero bytes sent, and in
		// that case the rest is left unsent with no error raised here.
		int BytesSent = 0;
		int CurrentBytesSent = 0;
		
		while (NumBytes > 0)
		{
			int[] sent = {CurrentBytesSent};
			// The offset passed is the Offset parameter plus the running count BytesSent.
			FSocket.send(Buffer, Offset + BytesSent, NumBytes, sent);
			CurrentBytesSent = sent[0];
			// Example: with 10 bytes, a first send of 6 leaves NumBytes 4 and the next send starts
			// at offset Offset + 6.
			BytesSent = BytesSent + CurrentBytesSent;
			NumBytes = NumBytes - CurrentBytesSent;
			
			if(CurrentBytesSent == 0)
				break;
		}
	}
	
	protected int socketRead(byte[][] Buffer, int Size)
	{
		// Buffer is passed as a holder array to receive, and the byte count comes back through a
		// one-element array and is returned as is.
		int[] BytesRead = {0};
		FSocket.receive(Buffer, Size, BytesRead);
		return BytesRead[0];
	}
	
}
