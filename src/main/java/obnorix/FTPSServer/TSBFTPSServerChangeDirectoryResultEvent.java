/*
 * Binds a handler that receives a sender, a plain String directory and a TSBInteger, and forwards
 * invoke calls to it.
 */
package obnorix.FTPSServer;

import org.freepascal.rtl.FpcBaseProcVarType;
import org.freepascal.rtl.TMethod;
import org.freepascal.rtl.TObject;

import obnorix.Base.TSBInteger;

public final class TSBFTPSServerChangeDirectoryResultEvent extends FpcBaseProcVarType {
  public TSBFTPSServerChangeDirectoryResultEvent() {}

  public TSBFTPSServerChangeDirectoryResultEvent(Object data, String code, Class[] params) {
    super(data, code, params);
  }

  public TSBFTPSServerChangeDirectoryResultEvent(TMethod value) {
    super(value);
  }

  public TSBFTPSServerChangeDirectoryResultEvent(
      TSBFTPSServerChangeDirectoryResultEvent.Callback value) {
    // This has the same shape as the change-directory event, except that directory is String here
    // rather than TSBString.
    FpcBaseProcVarType procVar =
        new FpcBaseProcVarType(
            value,
            "tsbftpsServerChangeDirectoryResultEventCallback",
            new Class[] {TObject.class, String.class, TSBInteger.class});
    FpcBaseProcVarType procVarAlias = procVar;
    FpcBaseProcVarType procVarCopy = procVar;
    // fpcDeepCopy runs on the local wrapper's method with the inherited method field as argument,
    // and procVar is not kept.
    procVar.method.fpcDeepCopy(method);
  }

  public final void invoke(TObject sender, String directory, TSBInteger resultCode) {
    // The three values are passed in Callback parameter order.
    this.invokeObjectFunc(new Object[] {sender, directory, resultCode});
  }

  public static interface Callback {
    void tsbftpsServerChangeDirectoryResultEventCallback(
        TObject sender, String directory, TSBInteger resultCode);
  }
}
