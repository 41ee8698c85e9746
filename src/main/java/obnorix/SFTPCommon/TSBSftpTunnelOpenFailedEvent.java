/*
 * Event wrapper for a handler told that an SSH tunnel failed to open; the handler receives the
 * sender, the tunnel and a TSBBoolean ignore holder. Binding works by name, by TMethod or through
 * a Callback, and invoke passes all three arguments through the base class.
 */
package obnorix.SFTPCommon;

import org.freepascal.rtl.FpcBaseProcVarType;
import org.freepascal.rtl.TMethod;
import org.freepascal.rtl.TObject;

import obnorix.Base.TSBBoolean;
import obnorix.SSHCommon.TElCustomSSHTunnel;

public final class TSBSftpTunnelOpenFailedEvent extends FpcBaseProcVarType
{
  public TSBSftpTunnelOpenFailedEvent()
  {
    super();
  }

  
  public TSBSftpTunnelOpenFailedEvent(Object aObject, String anInvoke, Class[] paramTypes)
  {
    super(aObject, anInvoke, paramTypes);
  }

  
  public TSBSftpTunnelOpenFailedEvent(TMethod method)
  {
    super(method);
  }


  public interface Callback
  {
    
    void tsbSftpTunnelOpenFailedEventCallback(TObject sender, TElCustomSSHTunnel tunnel, TSBBoolean ignore);
  }

  
  /**
   * ignore is passed as the holder object itself, so any value the handler stores in it is visible
   * to the caller once invoke returns.
   */
  public final void invoke(TObject sender, TElCustomSSHTunnel tunnel, TSBBoolean ignore)
  {
    this.invokeObjectFunc(new Object[] {sender, tunnel, ignore     });
  }
  
  public TSBSftpTunnelOpenFailedEvent(TSBSftpTunnelOpenFailedEvent.Callback callback)
  {
    // These parameter classes must match the Callback method's parameters exactly for the
    // name-based binding to find it.
    FpcBaseProcVarType procVar = new FpcBaseProcVarType(callback, "tsbSftpTunnelOpenFailedEventCallback", 
        new Class[] {TObject.class, TElCustomSSHTunnel.class, TSBBoolean.class});
    procVar.method.fpcDeepCopy(this.method);
  }
}
