/*
 * Socket-backed transport for a TCP forwarding subsystem handler: it keeps one TElSocket in
 * FSocket and implements disconnect, readability, connected state, write and read by delegating to
 * that socket. socketWrite loops over partial sends until the buffer is drained or a send makes no
 * progress, and socketRead returns the byte count that receive reports. FSocket is not assigned in
 * this class, so a subclass or caller must set it before any of these methods run, or they throw
 * NullPointerException. The create overloads pick a factory by name on the class passed in.
 */
package obnorix.SSHServer;

import org.freepascal.rtl.FpcBaseProcVarType;
import org.freepascal.rtl.TMethod;

import obnorix.Base.TElSocket;
import obnorix.SSHCommon.TElSSHTunnelConnection;

public class TElBuiltinTCPForwardingSSHSubsystemHandler extends TElCustomSocketForwardingSSHSubsystemHandler
{
	public TElBuiltinTCPForwardingSSHSubsystemHandler()
	{
		super();
	}
	public TElBuiltinTCPForwardingSSHSubsystemHandler(TElSSHTunnelConnection AOwner, boolean AShell)
	{
		super(AOwner, AShell);
	}

	private static final class CreateWithArgs extends FpcBaseProcVarType
	{
		public CreateWithArgs()
		{
		}
		
		public CreateWithArgs(Object aInstance, String aMethodName, Class<?>[] args)
		{
			super(aInstance, aMethodName, args);
		}
		
		public CreateWithArgs(TMethod aMethod)
		{
			super(aMethod);
		}
		
		public final TElBuiltinTCPForwardingSSHSubsystemHandler invoke(TElSSHTunnelConnection AOwner, boolean AShell)
		{
			return (TElBuiltinTCPForwardingSSHSubsystemHandler)super.invokeObjectFunc(new Object[]{AOwner, AShell});
		}
		
	}
	
	private static final class CreateNoArgs extends FpcBaseProcVarType
	{
		public CreateNoArgs()
		{
		}
		
		public CreateNoArgs(Object aInstance, String aMethodName, Class<?>[] args)
		{
			super(aInstance, aMethodName, args);
		}
		
		public CreateNoArgs(TMethod aMethod)
		{
			super(aMethod);
		}
		
		public final TElBuiltinTCPForwardingSSHSubsystemHandler invoke()
		{
			return (TElBuiltinTCPForwardingSSHSubsystemHandler)super.invokeObjectFunc(new Object[]{});
		}
		
	}
	
	public static TElBuiltinTCPForwardingSSHSubsystemHandler create(Class<? extends TElCustomSSHSubsystemHandler> selfClass)
	{
		CreateNoArgs createProc = new CreateNoArgs();
		FpcBaseProcVarType procVarCopy = new CreateNoArgs(selfClass, "create__fpcvirtualclassmethod__", new Class<?>[]{Class.class});
		procVarCopy.fpcDeepCopy(createProc);
		return createProc.invoke();
	}
	
	public static TElBuiltinTCPForwardingSSHSubsystemHandler create(Class<? extends TElCustomSSHSubsystemHandler> selfClass, TElSSHTunnelConnection AOwner, boolean AShell)
	{
		CreateWithArgs createProc = new CreateWithArgs();
		FpcBaseProcVarType procVarCopy = new CreateWithArgs(selfClass, "create__fpcvirtualclassmethod__", new Class<?>[]{Class.class, TElSSHTunnelConnection.class, boolean.class});
		procVarCopy.fpcDeepCopy(createProc);
		return createProc.invoke(AOwner, AShell);
	}
	
	public static TElBuiltinTCPForwardingSSHSubsystemHandler create__fpcvirtualclassmethod__(Class<? extends TElCustomSSHSubsystemHandler> CurrentClass)
	{
		TElBuiltinTCPForwardingSSHSubsystemHandler selfObj = null;
		selfObj = new TElBuiltinTCPForwardingSSHSubsystemHandler();
		return selfObj;
	}
	
	public static TElBuiltinTCPForwardingSSHSubsystemHandler create__fpcvirtualclassmethod__(Class<? extends TElCustomSSHSubsystemHandler> CurrentClass, TElSSHTunnelConnection AOwner, boolean AShell)
	{
		TElBuiltinTCPForwardingSSHSubsystemHandler selfObj = null;
		selfObj = new TElBuiltinTCPForwardingSSHSubsystemHandler(AOwner, AShell);
		return selfObj;
	}
	
	public static void fpc_init_typed_consts_helper()
	{
	}
	
	static
	{
		fpc_init_typed_consts_helper();
	}
	/**
	 * Subclasses share and assign this field: the server subclass sets it through setSocket, and
	 * the client subclass points it at the socket it creates itself.
	 */
	protected TElSocket FSocket;
protected void socketDisconnect()
{
	FSocket.close(false);
}

protected boolean socketReadable(int Timeout)
{
	return FSocket.canReceive(Timeout);
}

protected boolean socketConnected()
{
	// The handler counts as connected only when getState returns exactly 4, and every other state
	// value counts as not connected.
	return (FSocket.getState() == 4);
}

protected void socketWrite(byte[] Buffer, int Offset, int BufferLen)
{
// lSent holds the bytes sent by the latest call; nSent is the running count after Offset.
int lSent = 0;
int nSent = 0;
	// stops early once a send call transfers nothing
	while (BufferLen > 0)
	{
		// The one-element array serves as an out parameter for send, and the transferred count is
		// read back from slot 0 after the call; it is seeded with the previous count, which is 0
		// on the first pass.
		int[] sentRef = new int[]
		{
		lSent
		};
		// The third argument is the bytes still remaining, not the full length; for example, 10
		// bytes sent as 6 and then 4 give offsets Offset and Offset + 6 and lengths 10 and 4.
		FSocket.send(Buffer, Offset + nSent, BufferLen, sentRef);
		lSent = sentRef[0];
		nSent = nSent + lSent;
		BufferLen = BufferLen - lSent;
		// Without this exit, a send that kept returning 0 would spin forever, since BufferLen
		// would never shrink.
		if (lSent == 0)
		{
			break;
		}
	} 
}

protected int socketRead(byte[][] Buffer, int Length)
{
	int[] received = new int[]
	{
	0
	};
	// Buffer and Length go to receive unchanged, and the value returned is whatever receive leaves
	// in received[0], so it is 0 unless receive sets it.
	FSocket.receive(Buffer,Length,received);
	return received[0];
}

}
