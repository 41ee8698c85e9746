/*
 * Client-side TCP forwarding handler that creates and owns its own TElSocket and connects it
 * outward to the handler's host and port. initialize creates the socket and stores it in both
 * FClientSocket and the inherited FSocket, so socketConnect and the inherited transfer methods
 * work on one object, and nFinalize releases it through freeAndNil. socketConnect needs initialize
 * to have run first, since it dereferences FClientSocket.
 */
package obnorix.SSHServer;

import org.freepascal.rtl.FpcBaseProcVarType;
import org.freepascal.rtl.TMethod;

import obnorix.Base.SBUtils;
import obnorix.Base.TElSocket;
import obnorix.SSHCommon.TElSSHTunnelConnection;

public class TElClientTCPForwardingSSHSubsystemHandler extends TElTCPForwardingSSHSubsystemHandler
{
	public TElClientTCPForwardingSSHSubsystemHandler()
	{
		super();
	}
	public TElClientTCPForwardingSSHSubsystemHandler(TElSSHTunnelConnection AOwner, boolean AShell)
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
		
		public final TElClientTCPForwardingSSHSubsystemHandler invoke(TElSSHTunnelConnection AOwner, boolean AShell)
		{
			return (TElClientTCPForwardingSSHSubsystemHandler)super.invokeObjectFunc(new Object[]{AOwner, AShell});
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
		
		public final TElClientTCPForwardingSSHSubsystemHandler invoke()
		{
			return (TElClientTCPForwardingSSHSubsystemHandler)super.invokeObjectFunc(new Object[]{});
		}
		
	}
	
	public static TElClientTCPForwardingSSHSubsystemHandler create(Class<? extends TElCustomSSHSubsystemHandler> selfClass)
	{
		// createProc starts empty and receives, by deep copy, a binding to the one-argument
		// create__fpcvirtualclassmethod__ on selfClass, so a subclass passed as selfClass gets its
		// own factory; the three-argument create below does the same for the owner and shell
		// variant.
		CreateNoArgs createProc = new CreateNoArgs();
		FpcBaseProcVarType procVarCopy = new CreateNoArgs(selfClass, "create__fpcvirtualclassmethod__", new Class<?>[]{Class.class});
		procVarCopy.fpcDeepCopy(createProc);
		return createProc.invoke();
	}
	
	public static TElClientTCPForwardingSSHSubsystemHandler create(Class<? extends TElCustomSSHSubsystemHandler> selfClass, TElSSHTunnelConnection AOwner, boolean AShell)
	{
		CreateWithArgs createProc = new CreateWithArgs();
		FpcBaseProcVarType procVarCopy = new CreateWithArgs(selfClass, "create__fpcvirtualclassmethod__", new Class<?>[]{Class.class, TElSSHTunnelConnection.class, boolean.class});
		procVarCopy.fpcDeepCopy(createProc);
		return createProc.invoke(AOwner, AShell);
	}
	
	public static TElClientTCPForwardingSSHSubsystemHandler create__fpcvirtualclassmethod__(Class<? extends TElCustomSSHSubsystemHandler> CurrentClass)
	{
		TElClientTCPForwardingSSHSubsystemHandler selfObj = null;
		selfObj = new TElClientTCPForwardingSSHSubsystemHandler();
		return selfObj;
	}
	
	public static TElClientTCPForwardingSSHSubsystemHandler create__fpcvirtualclassmethod__(Class<? extends TElCustomSSHSubsystemHandler> CurrentClass, TElSSHTunnelConnection AOwner, boolean AShell)
	{
		TElClientTCPForwardingSSHSubsystemHandler selfObj = null;
		selfObj = new TElClientTCPForwardingSSHSubsystemHandler(AOwner, AShell);
		return selfObj;
	}
	
	public static void fpc_init_typed_consts_helper()
	{
	}
	
	static
	{
		fpc_init_typed_consts_helper();
	}
	TElSocket FClientSocket;

	protected void initialize()
	{
		super.initialize();
		// A single assignment chain makes both fields refer to the same socket, and replacing only
		// one of them later would make connect and the transfer methods use different objects.
		this.FSocket = (this.FClientSocket = new TElSocket());
	}
	
	protected void nFinalize()
	{
		// The field is wrapped in a one-element array so that freeAndNil can free it and store its
		// result in the slot, which the next line copies back into FClientSocket.
		Object[] socketRef = new Object[]{this.FClientSocket};
		SBUtils.freeAndNil(socketRef);
		this.FClientSocket = (TElSocket)socketRef[0];
	}
	
	protected void socketConnect()
	{
		// Address and port are set before connect, which then uses the inherited FTimeout as its
		// limit.
		this.FClientSocket.setAddress(this.getHost());
		this.FClientSocket.setPort(this.getPort());
		this.FClientSocket.connect(this.FTimeout);
	}
	
	
}
