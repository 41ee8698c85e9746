/*
 * Packages a handler for the close-handle result event so it can be held as a value and fired
 * later. Binding goes through one of the constructors, and invoke then hands sender, fileName,
 * fileNameLen, handle, errCode and errText, in that order, to the inherited invokeObjectFunc.
 */
package obnorix.SFTPCommon;

import org.freepascal.rtl.FpcBaseProcVarType;
import org.freepascal.rtl.TMethod;
import org.freepascal.rtl.TObject;

import obnorix.Base.TSBInteger;
import obnorix.Base.TSBString;

public final class TElSFTPServerCloseHandleResultEvent extends FpcBaseProcVarType
{
  public TElSFTPServerCloseHandleResultEvent() {
  }
  public TElSFTPServerCloseHandleResultEvent(Object obj, String name, Class[] cls) {
      super(obj, name, cls);
  }

  public TElSFTPServerCloseHandleResultEvent(final TMethod method) {
      super(method);
  }

  public TElSFTPServerCloseHandleResultEvent(final Callback callback) {
    TElSFTPServerCloseHandleResultEvent tempVar = this;
    final FpcBaseProcVarType tempTypecastVar = (FpcBaseProcVarType) tempVar;
    // bind the callback method by name, then copy the bound method into this instance
    FpcBaseProcVarType tempVar1 = new FpcBaseProcVarType(callback, "tElSFTPServerCloseHandleResultEventCallback", new Class[]{TObject.class, String.class, int.class, TObject.class, TSBInteger.class, TSBString.class});
    final FpcBaseProcVarType tempTypecastVar1 = tempVar1;
    final FpcBaseProcVarType tempTypecastVar2 = (FpcBaseProcVarType) this;
    tempVar1.method.fpcDeepCopy(tempVar.method);
  }

  public interface Callback {
    /*event*/
    void tElSFTPServerCloseHandleResultEventCallback(TObject sender, String fileName, int fileNameLen, TObject handle, TSBInteger errCode, TSBString errText);
  }

  /**
   * The int fileNameLen is boxed to Integer when the argument array is built, while the binding
   * constructor declares it as the primitive int.class. Both sides must keep the same order of six
   * values.
   */
  public final void invoke(TObject sender, String fileName, int fileNameLen, TObject handle, TSBInteger errCode, TSBString errText)
  {
    invokeObjectFunc(new Object[]{sender,fileName,fileNameLen,handle,errCode,errText});
  }
}
