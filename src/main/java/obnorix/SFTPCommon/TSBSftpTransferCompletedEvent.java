/*
 * Event wrapper for a method that takes a sender and an int serial number. Instances bind to a
 * target by name, by TMethod or by a Callback, and invoke forwards both arguments through the base
 * class.
 */
package obnorix.SFTPCommon;

import org.freepascal.rtl.FpcBaseProcVarType;
import org.freepascal.rtl.TMethod;
import org.freepascal.rtl.TObject;

public final class TSBSftpTransferCompletedEvent extends FpcBaseProcVarType
{
  public TSBSftpTransferCompletedEvent()
  {
    super();
  }

  
  public TSBSftpTransferCompletedEvent(Object aObject, String anInvoke, Class[] paramTypes)
  {
    super(aObject, anInvoke, paramTypes);
  }

  
  public TSBSftpTransferCompletedEvent(TMethod method)
  {
    super(method);
  }

  
  public TSBSftpTransferCompletedEvent(TSBSftpTransferCompletedEvent.Callback callback)
  {
    // Integer.TYPE is the primitive int class, so the lookup describes the callback's int
    // parameter rather than a boxed Integer.
    FpcBaseProcVarType procVar = new FpcBaseProcVarType(callback, "tsbSftpTransferCompletedEventCallback", 
        new Class[] {TObject.class, Integer.TYPE});
    procVar.method.fpcDeepCopy(this.method);
  }

  
  public final void invoke(TObject sender, int serialNumber)
  {
    // serialNumber is autoboxed to an Integer to fit the Object array.
    this.invokeObjectFunc(new Object[] {sender, serialNumber     });
  }


  public interface Callback
  {
    
    void tsbSftpTransferCompletedEventCallback(TObject sender, int serialNumber);
  }
}
