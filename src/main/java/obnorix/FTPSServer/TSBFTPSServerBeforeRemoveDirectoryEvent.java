/*
 * Holds a handler that receives a sender, a path and a TSBInteger, and forwards invoke calls to
 * it.
 */
package obnorix.FTPSServer;

import org.freepascal.rtl.FpcBaseProcVarType;
import org.freepascal.rtl.TMethod;
import org.freepascal.rtl.TObject;

import obnorix.Base.TSBInteger;

public final class TSBFTPSServerBeforeRemoveDirectoryEvent extends FpcBaseProcVarType {
  public TSBFTPSServerBeforeRemoveDirectoryEvent() {}

  public TSBFTPSServerBeforeRemoveDirectoryEvent(Object data, String code, Class[] params) {
    super(data, code, params);
  }

  public TSBFTPSServerBeforeRemoveDirectoryEvent(TMethod value) {
    super(value);
  }

  public TSBFTPSServerBeforeRemoveDirectoryEvent(
      TSBFTPSServerBeforeRemoveDirectoryEvent.Callback value) {
    // The Class array TObject, String, TSBInteger follows the parameter order of the Callback
    // method named here.
    FpcBaseProcVarType procVar =
        new FpcBaseProcVarType(
            value,
            "tsbftpsServerBeforeRemoveDirectoryEventCallback",
            new Class[] {TObject.class, String.class, TSBInteger.class});
    FpcBaseProcVarType procVarAlias = procVar;
    FpcBaseProcVarType procVarCopy = procVar;
    // fpcDeepCopy is invoked on the new wrapper's method record with the inherited method field as
    // argument.
    procVar.method.fpcDeepCopy(method);
  }

  public final void invoke(TObject sender, String path, TSBInteger resultCode) {
    // resultCode is passed by reference in the array, not copied.
    this.invokeObjectFunc(new Object[] {sender, path, resultCode});
  }

  public static interface Callback {
    void tsbftpsServerBeforeRemoveDirectoryEventCallback(
        TObject sender, String path, TSBInteger resultCode);
  }
}
