/*
 * Binds a handler with a sender, a path and a TSBInteger, constructible from a Callback, a TMethod
 * or a triple of data, name and classes.
 */
package obnorix.FTPSServer;

import org.freepascal.rtl.FpcBaseProcVarType;
import org.freepascal.rtl.TMethod;
import org.freepascal.rtl.TObject;

import obnorix.Base.TSBInteger;

public final class TSBFTPSServerBeforeRequestFileInfoEvent extends FpcBaseProcVarType {
  public TSBFTPSServerBeforeRequestFileInfoEvent() {}

  public TSBFTPSServerBeforeRequestFileInfoEvent(Object data, String code, Class[] params) {
    super(data, code, params);
  }

  /**
   * Takes over an existing TMethod through the superclass constructor.
   */
  public TSBFTPSServerBeforeRequestFileInfoEvent(TMethod value) {
    super(value);
  }

  public TSBFTPSServerBeforeRequestFileInfoEvent(
      TSBFTPSServerBeforeRequestFileInfoEvent.Callback value) {
    // Keep this name equal to the Callback method below, since the classes list its parameters in
    // order.
    FpcBaseProcVarType procVar =
        new FpcBaseProcVarType(
            value,
            "tsbftpsServerBeforeRequestFileInfoEventCallback",
            new Class[] {TObject.class, String.class, TSBInteger.class});
    FpcBaseProcVarType procVarAlias = procVar;
    FpcBaseProcVarType procVarCopy = procVar;
    procVar.method.fpcDeepCopy(method);
  }

  public final void invoke(TObject sender, String path, TSBInteger resultCode) {
    // The argument order here matches the Class array.
    this.invokeObjectFunc(new Object[] {sender, path, resultCode});
  }

  public static interface Callback {
    void tsbftpsServerBeforeRequestFileInfoEventCallback(
        TObject sender, String path, TSBInteger resultCode);
  }
}
