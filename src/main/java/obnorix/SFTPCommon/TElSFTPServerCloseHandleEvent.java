/*
 * Wraps a handler for a close-handle event in a procedure-variable object that the server can
 * store and fire later. The handler can come as a Callback implementation, an existing TMethod, or
 * an object with a method name and parameter types. When fired, invoke forwards sender, handle,
 * errCode and errText to whatever was bound, through the inherited invokeObjectFunc.
 */
package obnorix.SFTPCommon;

import org.freepascal.rtl.FpcBaseProcVarType;
import org.freepascal.rtl.TMethod;
import org.freepascal.rtl.TObject;

import obnorix.Base.TSBInteger;
import obnorix.Base.TSBString;

public final class TElSFTPServerCloseHandleEvent extends FpcBaseProcVarType
{
  public TElSFTPServerCloseHandleEvent() {
  }
  public TElSFTPServerCloseHandleEvent(Object obj, String name, Class[] cls) {
      super(obj, name, cls);
  }

  public TElSFTPServerCloseHandleEvent(final TMethod method) {
      super(method);
  }

  /**
   * The Class array must list the Callback method's parameter types in their declared order,
   * because the name and this type list are what identify the method to bind.
   */
  public TElSFTPServerCloseHandleEvent(final Callback callback) {
    TElSFTPServerCloseHandleEvent tempVar = this;
    final FpcBaseProcVarType tempTypecastVar = (FpcBaseProcVarType) tempVar;
    // bind the callback method by name, then copy the bound method into this instance
    FpcBaseProcVarType tempVar1 = new FpcBaseProcVarType(callback, "tElSFTPServerCloseHandleEventCallback", new Class[]{TObject.class, TObject.class, TSBInteger.class, TSBString.class});
    final FpcBaseProcVarType tempTypecastVar1 = tempVar1;
    final FpcBaseProcVarType tempTypecastVar2 = (FpcBaseProcVarType) this;
    tempVar1.method.fpcDeepCopy(tempVar.method);
  }

  public interface Callback {
    /*event*/
    void tElSFTPServerCloseHandleEventCallback(TObject sender, TObject handle, TSBInteger errCode, TSBString errText);
  }

  public final void invoke(TObject sender, TObject handle, TSBInteger errCode, TSBString errText)
  {
    invokeObjectFunc(new Object[]{sender,handle,errCode,errText});
  }
}
