/*
 * Server-side TCP forwarding handler that never opens a connection itself: socketConnect does
 * nothing, and the socket is handed in through setSocket, after which the inherited send, receive
 * and close helpers use it. The two create overloads build an instance by looking up
 * create__fpcvirtualclassmethod__ by name on a given class, and the matching static methods here
 * just call the constructors. The inherited helpers dereference FSocket directly, so setSocket
 * must be called before any of them, or they throw NullPointerException.
 */
package obnorix.SSHServer;

import org.freepascal.rtl.FpcBaseProcVarType;
import org.freepascal.rtl.TMethod;

import obnorix.Base.TElSocket;
import obnorix.SSHCommon.TElSSHTunnelConnection;

public class TElBuiltinServerTCPForwardingSSHSubsystemHandler extends TElBuiltinTCPForwardingSSHSubsystemHandler
{
	public TElBuiltinServerTCPForwardingSSHSubsystemHandler()
	{
		super();
	}
	public TElBuiltinServerTCPForwardingSSHSubsystemHandler(TElSSHTunnelConnection AOwner, boolean AShell)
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
		
		public final TElBuiltinServerTCPForwardingSSHSubsystemHandler invoke(TElSSHTunnelConnection AOwner, boolean AShell)
		{
			return (TElBuiltinServerTCPForwardingSSHSubsystemHandler)super.invokeObjectFunc(new Object[]{AOwner, AShell});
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
		
		public final TElBuiltinServerTCPForwardingSSHSubsystemHandler invoke()
		{
			return (TElBuiltinServerTCPForwardingSSHSubsystemHandler)super.invokeObjectFunc(new Object[]{});
		}
		
	}
	
	public static TElBuiltinServerTCPForwardingSSHSubsystemHandler create(Class<? extends TElCustomSSHSubsystemHandler> selfClass)
	{
		// The empty createProc receives, through fpcDeepCopy, the binding made on the next line,
		// which targets create__fpcvirtualclassmethod__ on selfClass with a single Class
		// parameter, so the class passed in decides which static factory runs.
		CreateNoArgs createProc = new CreateNoArgs();
		FpcBaseProcVarType procVarCopy = new CreateNoArgs(selfClass, "create__fpcvirtualclassmethod__", new Class<?>[]{Class.class});
		procVarCopy.fpcDeepCopy(createProc);
		return createProc.invoke();
	}
	
	public static TElBuiltinServerTCPForwardingSSHSubsystemHandler create(Class<? extends TElCustomSSHSubsystemHandler> selfClass, TElSSHTunnelConnection AOwner, boolean AShell)
	{
		CreateWithArgs createProc = new CreateWithArgs();
		// This works like the no-argument create, but the lookup signature lists Class,
		// TElSSHTunnelConnection and boolean, so the three-parameter factory is the one bound, and
		// AOwner and AShell are then passed to invoke.
		FpcBaseProcVarType procVarCopy = new CreateWithArgs(selfClass, "create__fpcvirtualclassmethod__", new Class<?>[]{Class.class, TElSSHTunnelConnection.class, boolean.class});
		procVarCopy.fpcDeepCopy(createProc);
		return createProc.invoke(AOwner, AShell);
	}
	
	public static TElBuiltinServerTCPForwardingSSHSubsystemHandler create__fpcvirtualclassmethod__(Class<? extends TElCustomSSHSubsystemHandler> CurrentClass)
	{
		TElBuiltinServerTCPForwardingSSHSubsystemHandler selfObj = null;
		selfObj = new TElBuiltinServerTCPForwardingSSHSubsystemHandler();
		return selfObj;
	}
	
	public static TElBuiltinServerTCPForwardingSSHSubsystemHandler create__fpcvirtualclassmethod__(Class<? extends TElCustomSSHSubsystemHandler> CurrentClass, TElSSHTunnelConnection AOwner, boolean AShell)
	{
		TElBuiltinServerTCPForwardingSSHSubsystemHandler selfObj = null;
		selfObj = new TElBuiltinServerTCPForwardingSSHSubsystemHandler(AOwner, AShell);
		return selfObj;
	}
	
	public static void fpc_init_typed_consts_helper()
	{
	}
	
	/**
	 * This runs the empty helper once, when the class is loaded.
	 */
	static
	{
		fpc_init_typed_consts_helper();
	}
	protected void socketConnect()
	{
	}
	
	public TElSocket getSocket()
	{
		return this.FSocket;
	}
	
	public void setSocket(TElSocket AValue)
	{
		this.FSocket = AValue;
	}
	
}
