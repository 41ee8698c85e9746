/*
 * Wraps a handler for the copy-remote-file result event, which takes the same six parameters as
 * the copy-remote-file event. The Callback method has its own name, so one class can implement
 * both Callback interfaces and still receive each event in a separate method.
 */
package obnorix.SFTPCommon;

import org.freepascal.rtl.FpcBaseProcVarType;
import org.freepascal.rtl.TMethod;
import org.freepascal.rtl.TObject;

import obnorix.Base.TSBInteger;
import obnorix.Base.TSBString;

public final class TElSFTPServerCopyRemoteFileResultEvent extends FpcBaseProcVarType
{
  public TElSFTPServerCopyRemoteFileResultEvent() {
  }
  public TElSFTPServerCopyRemoteFileResultEvent(Object obj, String name, Class[] cls) {
      super(obj, name, cls);
  }

  public TElSFTPServerCopyRemoteFileResultEvent(final TMethod method) {
      super(method);
  }

  /**
   * The method name passed here must equal the one declared in Callback below. The parameter list
   * is the same as for the non-result event, so only this name keeps the two bindings apart.
   */
  public TElSFTPServerCopyRemoteFileResultEvent(final Callback callback) {
    TElSFTPServerCopyRemoteFileResultEvent tempVar = this;
    final FpcBaseProcVarType tempTypecastVar = (FpcBaseProcVarType) tempVar;
    // bind the callback method by name, then copy the bound method into this instance
    FpcBaseProcVarType tempVar1 = new FpcBaseProcVarType(callback, "tElSFTPServerCopyRemoteFileResultEventCallback", new Class[]{TObject.class, String.class, String.class, boolean.class, TSBInteger.class, TSBString.class});
    final FpcBaseProcVarType tempTypecastVar1 = tempVar1;
    final FpcBaseProcVarType tempTypecastVar2 = (FpcBaseProcVarType) this;
    tempVar1.method.fpcDeepCopy(tempVar.method);
  }

  public interface Callback {
    /*event*/
    void tElSFTPServerCopyRemoteFileResultEventCallback(TObject sender, String sourcePath, String targetPath, boolean overwriteTarget, TSBInteger errCode, TSBString errText);
  }

  public final void invoke(TObject sender, String sourcePath, String targetPath, boolean overwriteTarget, TSBInteger errCode, TSBString errText)
  {
    invokeObjectFunc(new Object[]{sender,sourcePath,targetPath,overwriteTarget,errCode,errText});
  }
}
