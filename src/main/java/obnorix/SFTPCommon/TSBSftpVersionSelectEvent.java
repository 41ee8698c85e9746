/*
 * Event wrapper whose handler receives the sender plus server and client version numbers as shorts
 * and returns a short. invoke hands that value back to the caller, changed only by the cast.
 */
package obnorix.SFTPCommon;

import org.freepascal.rtl.FpcBaseProcVarType;
import org.freepascal.rtl.TMethod;
import org.freepascal.rtl.TObject;

public final class TSBSftpVersionSelectEvent extends FpcBaseProcVarType
{
  public TSBSftpVersionSelectEvent()
  {
    super();
  }

  
  public TSBSftpVersionSelectEvent(Object aObject, String anInvoke, Class[] paramTypes)
  {
    super(aObject, anInvoke, paramTypes);
  }

  
  public TSBSftpVersionSelectEvent(TMethod method)
  {
    super(method);
  }

  
  public TSBSftpVersionSelectEvent(TSBSftpVersionSelectEvent.Callback callback)
  {
    // short.class is the primitive class, matching the shorts in the Callback signature.
    FpcBaseProcVarType procVar = new FpcBaseProcVarType(callback, "tsbSftpVersionSelectEventCallback", 
        new Class[] {TObject.class, short.class, short.class});
    procVar.method.fpcDeepCopy(this.method);
  }

  
  public final short invoke(TObject sender, short serverVersion, short clientVersion)
  {
    // The base call returns an Object, so this cast unboxes the handler's Short result. A handler
    // result of another boxed type would fail here with a ClassCastException, and a null result
    // with a NullPointerException.
    return (short) this.invokeObjectFunc(new Object[] {sender, serverVersion, clientVersion     });
  }


  public interface Callback
  {
    
    short tsbSftpVersionSelectEventCallback(TObject sender, short serverVersion, short clientVersion);
  }
}
