/*
 * Runs an SFTP server over an SSH tunnel connection as a synchronous subsystem handler. initialize
 * makes sure a server exists, creating and owning one if none was given, hooks its receive and
 * send events to sftpServerReceive and sftpServerSend, and opens it. execute then polls the
 * connection and calls the server's dataAvailable while input is buffered, and nFinalize closes
 * the server, freeing it only when it is owned. The server's I/O thus flows through this handler's
 * receiveData and sendData. The static create overloads imitate virtual class constructors by
 * binding a procvar to the matching create__fpcvirtualclassmethod__ and invoking it.
 */
package obnorix.SFTPServer;

import org.freepascal.rtl.FpcBaseProcVarType;
import org.freepascal.rtl.TMethod;
import org.freepascal.rtl.TObject;

import obnorix.Base.SBUtils;
import obnorix.Base.TSBInteger;
import obnorix.SFTPCommon.EElSFTPError;
import obnorix.SFTPCommon.TElSFTPServerReceiveEvent;
import obnorix.SFTPCommon.TElSFTPServerSendEvent;
import obnorix.SSHCommon.TElSSHTunnelConnection;
import obnorix.SSHServer.TElCustomSSHSubsystemHandler;
import obnorix.SSHServer.TSBSSHSubsystemHandlerType;

public class TElSFTPSSHSubsystemHandler extends TElCustomSSHSubsystemHandler
{

  static {
    fpc_init_typed_consts_helper();
  }
  /**
   * True only when initialize created the server or a caller set it with setServerOwned; nFinalize
   * frees the server only in that case.
   */
  protected boolean FServerOwned;

  protected TElSFTPServer FServer;

  short FVersion;

  /**
   * Every constructor sets this to 120; setVersions stores a new value without any check.
   */
  short FVersions;

  String FNewLineConvention;

  public TElSFTPSSHSubsystemHandler()
  {
    // With no tunnel connection yet, the base class is given null and true for isClient. The
    // server stays unset until initialize creates one.
    super(null, true);
    this.FServerOwned = false;
    this.FVersions = 120;
  }

  
  public TElSFTPSSHSubsystemHandler(TElSSHTunnelConnection tunnelConnection, boolean isClient)
  {
    super(tunnelConnection, isClient);
    this.FServerOwned = false;
    this.FVersions = 120;
  }

  
  public TElSFTPSSHSubsystemHandler(TElSSHTunnelConnection tunnelConnection, boolean isClient, 
                                    TElSFTPServer server)
  {
    super(tunnelConnection, isClient);
    // A null server leaves FServer unset and FServerOwned at its default of false, so initialize
    // will then create and own a server.
    if (server != null)
    {
      this.FServer = server;
      this.FServerOwned = false;
    }
    this.FVersions = 120;
  }

  
  protected void initialize() 
  {
    try
    {
      // The handler owns a server only when it creates one here. A supplied server stays unowned
      // unless setServerOwned says otherwise.
      if (this.FServer == null)
      {
        this.setServer(new TElSFTPServer());
        this.FServerOwned = true;
      }
      if (this.FServer == null)
      {
        throw new EElSFTPError(SBSftpHandler.sServerNotAssigned);
      }
      // The events are bound by method name and parameter classes. Renaming sftpServerReceive or
      // sftpServerSend, or changing their parameter lists, therefore breaks this binding at
      // runtime rather than at compile time.
      this.FServer.setOnReceive((new TElSFTPServerReceiveEvent(this, "sftpServerReceive", 
            new Class[] {TObject.class, Class.forName("[B"), int.class, TSBInteger.class})));
      this.FServer.setOnSend((new TElSFTPServerSendEvent(this, "sftpServerSend", 
            new Class[] {TObject.class, Class.forName("[B"), int.class, int.class})));
      // The events are wired before open, so anything the opened server sends or reads already
      // goes through this handler's tunnel.
      this.FServer.open();
    }
    catch (Throwable exc)
    {
      // Class.forName declares the checked ClassNotFoundException. rethrow lets that exception, or
      // any other throwable, leave this method unchanged without a throws clause.
      throw rethrow(exc);
    }
  }

  
  protected void nFinalize() 
  {
    if (this.FServer != null)
    {
      // The server is closed whether or not it is owned. A server supplied from outside is closed
      // here but not freed, so its owner has to release it.
      this.FServer.close();
      if (this.FServerOwned)
      {
        // freeAndNil takes the reference through a one-slot array, and the field is read back from
        // that slot so it matches what the call left there.
        Object[] ap;
        {ap = new Object[] {this.FServer}; SBUtils.freeAndNil(ap); this.FServer = (TElSFTPServer) ap[0];}
      }
    }
  }

  
  protected void execute() 
  {
    // Each pass of this polling loop waits up to 100 for input and then drains it. The loop stops
    // as soon as the handler is terminated or the connection drops.
    while ((!this.terminated()) && (this.getConnected()))
    {
      this.waitForInputData(100);
      // Checking again after the wait keeps the server from being called when termination or a
      // disconnect happened during the wait.
      if ((this.terminated()) || (!this.getConnected()))
      {
        break;
      }
      // Keeps calling dataAvailable while receiveLength reports buffered input. The state check
      // inside lets a shutdown interrupt a long drain.
      while (this.receiveLength() > 0)
      {
        if ((this.terminated()) || (!this.getConnected()))
        {
          break;
        }
        this.FServer.dataAvailable();
      }
    }
  }

  
  public TSBSSHSubsystemHandlerType handlerType()
  {
    return TSBSSHSubsystemHandlerType.shtSynchronous;
  }

  
  final void sftpServerReceive(TObject sender, byte[] buffer, int buffer_size,
                               TSBInteger result)
  {
    // receiveData takes the buffer through a one-slot array and reads into it from offset 0, for
    // at most buffer_size bytes. Its count is copied into result, because result is the holder
    // through which this event returns its value.
    TSBInteger.assign(this.receiveData(new byte[][] {buffer}, 0, buffer_size)).fpcDeepCopy(result);
  }

  
  final void sftpServerSend(TObject sender, byte[] buffer, int buffer_size, int flags)
  {
    // Passes the buffer, length and flags straight to sendData; sender is not used.
    this.sendData(buffer, buffer_size, flags);
  }

  
  public static TElSFTPSSHSubsystemHandler create(Class<? extends TElCustomSSHSubsystemHandler> aClassRef)
  {
    // Binds a CreateNoArgs procvar to create__fpcvirtualclassmethod__, with aClassRef as the
    // target, and invokes it, so the factory is found by name at runtime.
    return (new CreateNoArgs(aClassRef, "create__fpcvirtualclassmethod__", 
          new Class[] {Class.class})).invoke();
  }

  
  @SuppressWarnings("unchecked") 
  public static TElSFTPSSHSubsystemHandler create__fpcvirtualclassmethod__(Class<? extends TElCustomSSHSubsystemHandler> aClassRef)
  {
    // aClassRef is not used here; the result is always a plain TElSFTPSSHSubsystemHandler built
    // with the no-argument constructor.
    TElSFTPSSHSubsystemHandler result = new TElSFTPSSHSubsystemHandler();
    return result;
  }

  
  public static TElSFTPSSHSubsystemHandler create(Class<? extends TElCustomSSHSubsystemHandler> aClassRef, 
                                                  TElSSHTunnelConnection tunnelConnection,
                                                  boolean isClient)
  {
    // Uses the same name-based dispatch as the no-argument create, passing the connection and the
    // client flag on to the matching overload.
    return (new CreateWithConnection(aClassRef, "create__fpcvirtualclassmethod__", 
          new Class[] {Class.class, TElSSHTunnelConnection.class, boolean.class})).invoke(    tunnelConnection,     isClient);
  }

  
  @SuppressWarnings("unchecked") 
  public static TElSFTPSSHSubsystemHandler create__fpcvirtualclassmethod__(Class<? extends TElCustomSSHSubsystemHandler> aClassRef, 
                                                                                    TElSSHTunnelConnection tunnelConnection,
                                                                                    boolean isClient)
  {
    TElSFTPSSHSubsystemHandler result = new TElSFTPSSHSubsystemHandler(tunnelConnection, isClient);
    return result;
  }

  
  public static TElSFTPSSHSubsystemHandler create(Class<? extends TElSFTPSSHSubsystemHandler> aClassRef, 
                                                  TElSSHTunnelConnection tunnelConnection,
                                                  boolean isClient, 
                                                  TElSFTPServer server)
  {
    return (new CreateWithServer(aClassRef, "create__fpcvirtualclassmethod__", 
          new Class[] {Class.class, TElSSHTunnelConnection.class, boolean.class, 
          TElSFTPServer.class})).invoke(    tunnelConnection,     isClient,     server);
  }

  
  @SuppressWarnings("unchecked") 
  public static TElSFTPSSHSubsystemHandler create__fpcvirtualclassmethod__(Class<? extends TElSFTPSSHSubsystemHandler> aClassRef, 
                                                                                    TElSSHTunnelConnection tunnelConnection,
                                                                                    boolean isClient, 
                                                                                    TElSFTPServer server)
  {
    // aClassRef is not used here either. A non-null server is stored by the constructor and left
    // unowned.
    TElSFTPSSHSubsystemHandler result = new TElSFTPSSHSubsystemHandler(tunnelConnection, isClient, server);
    return result;
  }

  public static void fpc_init_typed_consts_helper() {}

  
  /**
   * The value is only stored and returned; nothing in this class reads it.
   */
  public String getNewLineConvention()
  {
    return this.FNewLineConvention;
  }

  
  public TElSFTPServer getServer()
  {
    return this.FServer;
  }

  
  public boolean getServerOwned()
  {
    return this.FServerOwned;
  }

  
  public short getVersion()
  {
    return this.FVersion;
  }

  
  public short getVersions()
  {
    return this.FVersions;
  }

  
  public void setNewLineConvention(String newValue)
  {
    this.FNewLineConvention = newValue;
  }

  
  public final void setServer(TElSFTPServer newValue)
  {
    // Only swaps the reference: it neither frees the previous server nor changes FServerOwned.
    // Ownership has to be set separately with setServerOwned, since nFinalize frees whatever
    // server is current only when that flag is true.
    if (this.FServer != newValue)
    {
      this.FServer = newValue;
    }
  }

  
  public void setServerOwned(boolean newValue)
  {
    this.FServerOwned = newValue;
  }

  
  public void setVersions(short newValue)
  {
    this.FVersions = newValue;
  }

  /**
   * Procvar for the four-argument factory. invoke passes the connection, the client flag and the
   * server in that order and casts the returned Object to the handler type.
   */
  private static final class CreateWithServer extends FpcBaseProcVarType
  {
    public CreateWithServer()
    {
      super();
    }

    
    public CreateWithServer(Object aObject, String anInvoke, Class[] paramTypes)
    {
      super(aObject, anInvoke, paramTypes);
    }

    
    public CreateWithServer(TMethod method)
    {
      super(method);
    }

    
    public final TElSFTPSSHSubsystemHandler invoke(TElSSHTunnelConnection tunnelConnection,
                                                   boolean isClient, 
                                                   TElSFTPServer server)
    {
      return (TElSFTPSSHSubsystemHandler) this.invokeObjectFunc(new Object[] {tunnelConnection, isClient, server});
    }
  }
  /**
   * Procvar for the no-argument factory; invoke passes an empty argument array.
   */
  private static final class CreateNoArgs extends FpcBaseProcVarType
  {
    public CreateNoArgs()
    {
      super();
    }

    
    public CreateNoArgs(Object aObject, String anInvoke, Class[] paramTypes)
    {
      super(aObject, anInvoke, paramTypes);
    }

    
    public CreateNoArgs(TMethod method)
    {
      super(method);
    }

    
    public final TElSFTPSSHSubsystemHandler invoke()
    {
      return (TElSFTPSSHSubsystemHandler) this.invokeObjectFunc(new Object[] {});
    }
  }

  /**
   * Procvar for the factory that takes a connection and a client flag, which invoke passes in that
   * order.
   */
  private static final class CreateWithConnection extends FpcBaseProcVarType
  {
    public CreateWithConnection()
    {
      super();
    }

    
    public CreateWithConnection(Object aObject, String anInvoke, Class[] paramTypes)
    {
      super(aObject, anInvoke, paramTypes);
    }

    
    public CreateWithConnection(TMethod method)
    {
      super(method);
    }


    
    public final TElSFTPSSHSubsystemHandler invoke(TElSSHTunnelConnection tunnelConnection,
                                                   boolean isClient)
    {
      return (TElSFTPSSHSubsystemHandler) this.invokeObjectFunc(new Object[] {tunnelConnection, isClient});
    }
  }
  
  // Rethrows any throwable without declaring it as checked
  @SuppressWarnings("unchecked")
  private static <T extends Throwable> RuntimeException rethrow(Throwable exc) throws T
  {
    // The cast to T is erased at runtime, so exc is thrown as it is. The RuntimeException return
    // type only lets callers write throw rethrow(...) so the compiler sees the path end.
    throw (T) exc;
  }
}
