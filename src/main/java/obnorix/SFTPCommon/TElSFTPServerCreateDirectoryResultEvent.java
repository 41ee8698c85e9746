/*
 * Wraps a handler for the create-directory result event so the server can keep it and fire it
 * later. Its five parameters match those of the create-directory event, but the Callback method
 * has a different name, so one class can handle both events.
 */
package obnorix.SFTPCommon;

import org.freepascal.rtl.FpcBaseProcVarType;
import org.freepascal.rtl.TMethod;
import org.freepascal.rtl.TObject;

import obnorix.Base.TSBInteger;
import obnorix.Base.TSBString;

public final class TElSFTPServerCreateDirectoryResultEvent extends FpcBaseProcVarType
{
  public TElSFTPServerCreateDirectoryResultEvent() {
  }
  public TElSFTPServerCreateDirectoryResultEvent(Object obj, String name, Class[] cls) {
      super(obj, name, cls);
  }

  public TElSFTPServerCreateDirectoryResultEvent(final TMethod method) {
      super(method);
  }

  public TElSFTPServerCreateDirectoryResultEvent(final Callback callback) {
    TElSFTPServerCreateDirectoryResultEvent tempVar = this;
    final FpcBaseProcVarType tempTypecastVar = (FpcBaseProcVarType) tempVar;
    // bind the callback method by name, then copy the bound method into this instance
    FpcBaseProcVarType tempVar1 = new FpcBaseProcVarType(callback, "tElSFTPServerCreateDirectoryResultEventCallback", new Class[]{TObject.class, String.class, TElSftpFileAttributes.class, TSBInteger.class, TSBString.class});
    final FpcBaseProcVarType tempTypecastVar1 = tempVar1;
    final FpcBaseProcVarType tempTypecastVar2 = (FpcBaseProcVarType) this;
    tempVar1.method.fpcDeepCopy(tempVar.method);
  }

  public interface Callback {
    /*event*/
    void tElSFTPServerCreateDirectoryResultEventCallback(TObject sender, String path, TElSftpFileAttributes attributes, TSBInteger errCode, TSBString errText);
  }

  /**
   * invoke builds a five-slot array in the Callback's order, and the inherited invokeObjectFunc
   * uses it to call the bound method.
   */
  public final void invoke(TObject sender, String path, TElSftpFileAttributes attributes, TSBInteger errCode, TSBString errText)
  {
    invokeObjectFunc(new Object[]{sender,path,attributes,errCode,errText});
  }
}
