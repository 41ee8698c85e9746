/*
 * Wraps a handler taking a sender, a path and a TSBInteger, bindable from a Callback, a TMethod or
 * data plus a method name and parameter classes.
 */
package obnorix.FTPSServer;

import org.freepascal.rtl.FpcBaseProcVarType;
import org.freepascal.rtl.TMethod;
import org.freepascal.rtl.TObject;

import obnorix.Base.TSBInteger;

public final class TSBFTPSServerBeforeMakeDirectoryEvent extends FpcBaseProcVarType {
  public TSBFTPSServerBeforeMakeDirectoryEvent() {}

  /**
   * data, code and params go straight to the superclass, without any check against Callback in
   * this class.
   */
  public TSBFTPSServerBeforeMakeDirectoryEvent(Object data, String code, Class[] params) {
    super(data, code, params);
  }

  public TSBFTPSServerBeforeMakeDirectoryEvent(TMethod value) {
    super(value);
  }

  public TSBFTPSServerBeforeMakeDirectoryEvent(
      TSBFTPSServerBeforeMakeDirectoryEvent.Callback value) {
    // The method name and classes stay in step with the Callback method below.
    FpcBaseProcVarType procVar =
        new FpcBaseProcVarType(
            value,
            "tsbftpsServerBeforeMakeDirectoryEventCallback",
            new Class[] {TObject.class, String.class, TSBInteger.class});
    FpcBaseProcVarType procVarAlias = procVar;
    FpcBaseProcVarType procVarCopy = procVar;
    procVar.method.fpcDeepCopy(method);
  }

  public final void invoke(TObject sender, String path, TSBInteger resultCode) {
    // Packs the three arguments in order and hands them to invokeObjectFunc.
    this.invokeObjectFunc(new Object[] {sender, path, resultCode});
  }

  public static interface Callback {
    void tsbftpsServerBeforeMakeDirectoryEventCallback(
        TObject sender, String path, TSBInteger resultCode);
  }
}
