/*
 * Wraps a handler taking a sender, a TSBString directory and a TSBInteger, and calls it through
 * invoke.
 */
package obnorix.FTPSServer;

import org.freepascal.rtl.FpcBaseProcVarType;
import org.freepascal.rtl.TMethod;
import org.freepascal.rtl.TObject;

import obnorix.Base.TSBInteger;
import obnorix.Base.TSBString;

public final class TSBFTPSServerChangeDirectoryEvent extends FpcBaseProcVarType {
  public TSBFTPSServerChangeDirectoryEvent() {}

  /**
   * Passes the data, method name and parameter classes straight to the superclass.
   */
  public TSBFTPSServerChangeDirectoryEvent(Object data, String code, Class[] params) {
    super(data, code, params);
  }

  public TSBFTPSServerChangeDirectoryEvent(TMethod value) {
    super(value);
  }

  public TSBFTPSServerChangeDirectoryEvent(TSBFTPSServerChangeDirectoryEvent.Callback value) {
    // Here the directory is TSBString.class, not String.class as in the result event, and the name
    // and classes match Callback.
    FpcBaseProcVarType procVar =
        new FpcBaseProcVarType(
            value,
            "tsbftpsServerChangeDirectoryEventCallback",
            new Class[] {TObject.class, TSBString.class, TSBInteger.class});
    FpcBaseProcVarType procVarAlias = procVar;
    FpcBaseProcVarType procVarCopy = procVar;
    procVar.method.fpcDeepCopy(method);
  }

  public final void invoke(TObject sender, TSBString directory, TSBInteger resultCode) {
    // directory is passed as the caller's TSBString reference, not a copy.
    this.invokeObjectFunc(new Object[] {sender, directory, resultCode});
  }

  public static interface Callback {
    void tsbftpsServerChangeDirectoryEventCallback(TObject sender, TSBString directory, TSBInteger resultCode);
  }
}
