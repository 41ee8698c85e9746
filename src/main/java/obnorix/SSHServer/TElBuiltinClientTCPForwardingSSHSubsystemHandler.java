/*
 * TCP forwarding subsystem handler that owns a TElSocket and shares it with its base class through
 * FSocket. initialize creates the socket, socketConnect sets its address and port from getHost and
 * getPort and then connects, and nFinalize frees it and clears both references. The static create
 * overloads bind create__fpcvirtualclassmethod__ on a given class through a proc-var, deep-copy
 * that binding into a typed invoker, and call it to get the new handler.
 */
package obnorix.SSHServer;

import org.freepascal.rtl.FpcBaseProcVarType;
import org.freepascal.rtl.TMethod;

import obnorix.Base.SBUtils;
import obnorix.Base.TElSocket;
import obnorix.SSHCommon.TElSSHTunnelConnection;

public class TElBuiltinClientTCPForwardingSSHSubsystemHandler extends TElBuiltinTCPForwardingSSHSubsystemHandler
  {
  public TElBuiltinClientTCPForwardingSSHSubsystemHandler()
    {
    }
  public TElBuiltinClientTCPForwardingSSHSubsystemHandler(TElSSHTunnelConnection connection, boolean isWrite)
    {
    super(connection, isWrite);
    }
  /**
   * Holds the same object as the inherited FSocket from initialize until nFinalize, keeping the
   * concrete TElSocket type for the address, port and connect calls.
   */
  TElSocket FClientSocket;
  @Override
  protected void initialize()
    {
    // Base initialization runs first, so FSocket is assigned after anything the base class sets
    // up.
    super.initialize();
    FClientSocket = new TElSocket();
    FSocket = FClientSocket;
    }
  @Override
  protected void nFinalize()
    {
    // freeAndNil takes an Object array, so the socket is wrapped in a one-element array and the
    // slot is read back afterwards, letting the call replace the field's reference.
    Object[] socketRef = { FClientSocket };
    SBUtils.freeAndNil(socketRef);
    FClientSocket = (TElSocket) socketRef[0];
    // Clears the inherited reference too, so it no longer points at the socket just released.
    FSocket = null;
    }
  @Override
  protected void socketConnect()
    {
    // Address and port must be set before connect, because connect uses the values the socket
    // already holds.
    FClientSocket.setAddress(getHost());
    FClientSocket.setPort(getPort());
    FClientSocket.connect(0);
    }
  // Dispatches to create__fpcvirtualclassmethod__ of the given class
  public static TElBuiltinClientTCPForwardingSSHSubsystemHandler create(Class<? extends TElCustomSSHSubsystemHandler> type)
    {
    // Holds the typed invoker. The dispatcher bound to the given class is deep-copied into it, and
    // the copy is then called.
    CreateNoArgs createProc = new CreateNoArgs();
    FpcBaseProcVarType dispatcher = new CreateNoArgs(type, "create__fpcvirtualclassmethod__", new java.lang.Class[] { Class.class });
    dispatcher.fpcDeepCopy(createProc);
    return createProc.invoke();
    }
  // Dispatches to create__fpcvirtualclassmethod__ of the given class
  public static TElBuiltinClientTCPForwardingSSHSubsystemHandler create(Class<? extends TElCustomSSHSubsystemHandler> type, TElSSHTunnelConnection connection, boolean isWrite)
    {
    // Same flow as the no-argument overload, except the parameter types include the connection and
    // the write flag, which are passed on to invoke.
    CreateWithArgs createProc = new CreateWithArgs();
    FpcBaseProcVarType dispatcher = new CreateWithArgs(type, "create__fpcvirtualclassmethod__", new java.lang.Class[] { Class.class, TElSSHTunnelConnection.class, boolean.class });
    dispatcher.fpcDeepCopy(createProc);
    return createProc.invoke(connection, isWrite);
    }
  /**
   * Ignores type and always returns a new instance of this class built with the no-argument
   * constructor.
   */
  public static TElBuiltinClientTCPForwardingSSHSubsystemHandler create__fpcvirtualclassmethod__(Class<? extends TElCustomSSHSubsystemHandler> type)
    {
    return new TElBuiltinClientTCPForwardingSSHSubsystemHandler();
    }
  /**
   * Ignores type and builds the handler with the given connection and isWrite flag.
   */
  public static TElBuiltinClientTCPForwardingSSHSubsystemHandler create__fpcvirtualclassmethod__(Class<? extends TElCustomSSHSubsystemHandler> type, TElSSHTunnelConnection connection, boolean isWrite)
    {
    return new TElBuiltinClientTCPForwardingSSHSubsystemHandler(connection, isWrite);
    }
  public static void fpc_init_typed_consts_helper()
    {
    }
  /**
   * Typed proc-var whose invoke casts the bound method's result to this handler class.
   */
  private static final class CreateWithArgs extends FpcBaseProcVarType
    {
    public CreateWithArgs()
      {
      }
    public CreateWithArgs(Object o, String s, Class[] cs)
      {
      super(o, s, cs);
      }
    public CreateWithArgs(TMethod method)
      {
      super(method);
      }
    public final TElBuiltinClientTCPForwardingSSHSubsystemHandler invoke(TElSSHTunnelConnection connection, boolean isWrite)
      {
      return (TElBuiltinClientTCPForwardingSSHSubsystemHandler) invokeObjectFunc(new Object[] { connection, isWrite });
      }
    }
  /**
   * Typed proc-var for the no-argument factory. It calls invokeObjectFunc with an empty argument
   * array and casts the result to this handler class.
   */
  private static final class CreateNoArgs extends FpcBaseProcVarType
    {
    public CreateNoArgs()
      {
      }
    public CreateNoArgs(Object o, String s, Class[] cs)
      {
      super(o, s, cs);
      }
    public CreateNoArgs(TMethod method)
      {
      super(method);
      }
    public final TElBuiltinClientTCPForwardingSSHSubsystemHandler invoke()
      {
      return (TElBuiltinClientTCPForwardingSSHSubsystemHandler) invokeObjectFunc(new Object[0]);
      }
    }
  /**
   * Calls the empty fpc_init_typed_consts_helper once when the class loads.
   */
  static
    {
    fpc_init_typed_consts_helper();
    }
  }
