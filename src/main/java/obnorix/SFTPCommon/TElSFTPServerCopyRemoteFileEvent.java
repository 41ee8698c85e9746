/*
 * Carries a handler for the copy-remote-file event as an object the server can keep and call
 * later. invoke forwards the sender, the source and target paths, the overwrite flag and the error
 * code and text to the bound method through the inherited invokeObjectFunc.
 */
package obnorix.SFTPCommon;

import org.freepascal.rtl.FpcBaseProcVarType;
import org.freepascal.rtl.TMethod;
import org.freepascal.rtl.TObject;

import obnorix.Base.TSBInteger;
import obnorix.Base.TSBString;

public final class TElSFTPServerCopyRemoteFileEvent extends FpcBaseProcVarType
{
  public TElSFTPServerCopyRemoteFileEvent() {
  }
  public TElSFTPServerCopyRemoteFileEvent(Object obj, String name, Class[] cls) {
      super(obj, name, cls);
  }

  public TElSFTPServerCopyRemoteFileEvent(final TMethod method) {
      super(method);
  }

  public TElSFTPServerCopyRemoteFileEvent(final Callback callback) {
    TElSFTPServerCopyRemoteFileEvent tempVar = this;
    final FpcBaseProcVarType tempTypecastVar = (FpcBaseProcVarType) tempVar;
    // bind the callback method by name, then copy the bound method into this instance
    FpcBaseProcVarType tempVar1 = new FpcBaseProcVarType(callback, "tElSFTPServerCopyRemoteFileEventCallback", new Class[]{TObject.class, String.class, String.class, boolean.class, TSBInteger.class, TSBString.class});
    final FpcBaseProcVarType tempTypecastVar1 = tempVar1;
    final FpcBaseProcVarType tempTypecastVar2 = (FpcBaseProcVarType) this;
    tempVar1.method.fpcDeepCopy(tempVar.method);
  }

  public interface Callback {
    /*event*/
    void tElSFTPServerCopyRemoteFileEventCallback(TObject sender, String sourcePath, String targetPath, boolean overwriteTarget, TSBInteger errCode, TSBString errText);
  }

  public final void invoke(TObject sender, String sourcePath, String targetPath, boolean overwriteTarget, TSBInteger errCode, TSBString errText)
  {
    // overwriteTarget is boxed to Boolean here, while the binding constructor lists boolean.class.
    // sourcePath and targetPath share a type, so swapping them would still bind but would hand the
    // handler each path in the other's place.
    invokeObjectFunc(new Object[]{sender,sourcePath,targetPath,overwriteTarget,errCode,errText});
  }
}
