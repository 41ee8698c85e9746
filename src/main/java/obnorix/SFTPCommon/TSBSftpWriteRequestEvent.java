/*
 * Event wrapper for a handler that receives a write request and returns an int. The handler gets
 * the sender, the handle bytes, a buffer, the start offset in the buffer, the file offset, the
 * length and an eol flag. invoke boxes all seven arguments in declared order and returns the
 * handler's int.
 */
package obnorix.SFTPCommon;

import org.freepascal.rtl.FpcBaseProcVarType;
import org.freepascal.rtl.TMethod;
import org.freepascal.rtl.TObject;

public final class TSBSftpWriteRequestEvent extends FpcBaseProcVarType
{
  public TSBSftpWriteRequestEvent()
  {
    super();
  }

  
  public TSBSftpWriteRequestEvent(Object aObject, String anInvoke, Class[] paramTypes)
  {
    super(aObject, anInvoke, paramTypes);
  }

  
  public TSBSftpWriteRequestEvent(TMethod method)
  {
    super(method);
  }

  
  public final int invoke(TObject sender, byte[] handle,
                          byte[] buffer,
                          int offset, long fileOffset, int length, boolean eol)
  {
    // The argument order must match both the Callback's parameter order and the Class array in the
    // Callback constructor, because binding and invocation both go by position.
    return (int) this.invokeObjectFunc(new Object[] {         sender,           handle,
          buffer,
          offset,           fileOffset,           length,           eol        });
  }


  public interface Callback
  {
    
    int tsbSftpWriteRequestEventCallback(TObject sender, byte[] handle,
                                         byte[] buffer,
                                         int offset, long fileOffset,
                                         int length, boolean eol
                                         );
  }
  
  public TSBSftpWriteRequestEvent(TSBSftpWriteRequestEvent.Callback callback) throws ClassNotFoundException
  {
    // Class.forName("[B") yields the byte[] class, which is why this constructor declares
    // ClassNotFoundException. long.class matches the long fileOffset, while the other two
    // int.class entries match offset and length.
    FpcBaseProcVarType procVar = new FpcBaseProcVarType(callback, "tsbSftpWriteRequestEventCallback", 
        new Class[] {TObject.class, Class.forName("[B"), Class.forName("[B"), int.class, long.class, int.class, boolean.class});
    procVar.method.fpcDeepCopy(this.method);
  }
}
