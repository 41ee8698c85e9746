/*
 * Wraps a method that takes a sender and a string code as a callable event: an instance is bound
 * to a target method, and invoke boxes the two arguments into an array and calls that target
 * through the base class.
 */
package obnorix.SFTPCommon;

import org.freepascal.rtl.FpcBaseProcVarType;
import org.freepascal.rtl.TMethod;
import org.freepascal.rtl.TObject;

public final class TSBSftpSuccessEvent extends FpcBaseProcVarType
{
  public TSBSftpSuccessEvent()
  {
    super();
  }

  
  public TSBSftpSuccessEvent(Object aObject, String anInvoke, Class[] paramTypes)
  {
    super(aObject, anInvoke, paramTypes);
  }

  
  public TSBSftpSuccessEvent(TMethod method)
  {
    super(method);
  }

  
  public TSBSftpSuccessEvent(TSBSftpSuccessEvent.Callback callback)
  {
    // The temporary procvar binds the callback's interface method by its exact name and parameter
    // types. Its method is then deep-copied into this instance's method, so this event ends up
    // pointing at the callback.
    FpcBaseProcVarType procVar = new FpcBaseProcVarType(callback, "tsbSftpSuccessEventCallback", 
        new Class[] {TObject.class, String.class});
    procVar.method.fpcDeepCopy(this.method);
  }

  
  public final void invoke(TObject sender, String code)
  {
    this.invokeObjectFunc(new Object[] {sender, code     });
  }


  public interface Callback
  {
    
    void tsbSftpSuccessEventCallback(TObject sender, String code);
  }
}
