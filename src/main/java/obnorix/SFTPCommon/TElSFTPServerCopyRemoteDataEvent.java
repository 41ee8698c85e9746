/*
 * Holds a handler for the copy-remote-data event as a callable value, bound from a Callback, a
 * TMethod, or an object plus method name and type list. Firing it with invoke passes eight values:
 * the sender, a source handle and offset, a target handle and offset, the copy length, and the
 * error code and text objects.
 */
package obnorix.SFTPCommon;

import org.freepascal.rtl.FpcBaseProcVarType;
import org.freepascal.rtl.TMethod;
import org.freepascal.rtl.TObject;

import obnorix.Base.TSBInteger;
import obnorix.Base.TSBString;

public final class TElSFTPServerCopyRemoteDataEvent extends FpcBaseProcVarType
{
  public TElSFTPServerCopyRemoteDataEvent() {
  }
  public TElSFTPServerCopyRemoteDataEvent(Object obj, String name, Class[] cls) {
      super(obj, name, cls);
  }

  public TElSFTPServerCopyRemoteDataEvent(final TMethod method) {
      super(method);
  }

  /**
   * Long.TYPE is the same Class as long.class, which matches the three primitive long parameters
   * of the Callback method.
   */
  public TElSFTPServerCopyRemoteDataEvent(final Callback callback) {
    TElSFTPServerCopyRemoteDataEvent tempVar = this;
    final FpcBaseProcVarType tempTypecastVar = (FpcBaseProcVarType) tempVar;
    // bind the callback method by name, then copy the bound method into this instance
    FpcBaseProcVarType tempVar1 = new FpcBaseProcVarType(callback, "tElSFTPServerCopyRemoteDataEventCallback", new Class[]{TObject.class, TObject.class, Long.TYPE, TObject.class, Long.TYPE, Long.TYPE, TSBInteger.class, TSBString.class});
    final FpcBaseProcVarType tempTypecastVar1 = tempVar1;
    final FpcBaseProcVarType tempTypecastVar2 = (FpcBaseProcVarType) this;
    tempVar1.method.fpcDeepCopy(tempVar.method);
  }

  public interface Callback {
    /*event*/
    void tElSFTPServerCopyRemoteDataEventCallback(TObject sender, TObject sourceHandle, long sourceOffset, TObject targetHandle, long targetOffset, long copyLength, TSBInteger errCode, TSBString errText);
  }

  public final void invoke(TObject sender, TObject sourceHandle, long sourceOffset, TObject targetHandle, long targetOffset, long copyLength, TSBInteger errCode, TSBString errText)
  {
    // The three long values are boxed to Long in the array, and their positions must match the
    // Callback order.
    invokeObjectFunc(new Object[]{sender,sourceHandle,sourceOffset,targetHandle,targetOffset,copyLength,errCode,errText});
  }
}
