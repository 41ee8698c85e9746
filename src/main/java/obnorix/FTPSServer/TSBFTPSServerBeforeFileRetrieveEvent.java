/*
 * Wraps a handler taking a sender, a path, a long offset and a TSBInteger, and calls it through
 * invoke.
 */
package obnorix.FTPSServer;

import org.freepascal.rtl.FpcBaseProcVarType;
import org.freepascal.rtl.TMethod;
import org.freepascal.rtl.TObject;

import obnorix.Base.TSBInteger;

public final class TSBFTPSServerBeforeFileRetrieveEvent extends FpcBaseProcVarType {
  public TSBFTPSServerBeforeFileRetrieveEvent() {}

  public TSBFTPSServerBeforeFileRetrieveEvent(Object data, String code, Class[] params) {
    super(data, code, params);
  }

  public TSBFTPSServerBeforeFileRetrieveEvent(TMethod value) {
    super(value);
  }

  public TSBFTPSServerBeforeFileRetrieveEvent(
      TSBFTPSServerBeforeFileRetrieveEvent.Callback value) {
    // long.class names the primitive parameter type, matching the Callback declaration rather than
    // Long.
    FpcBaseProcVarType procVar =
        new FpcBaseProcVarType(
            value,
            "tsbftpsServerBeforeFileRetrieveEventCallback",
            new Class[] {TObject.class, String.class, long.class, TSBInteger.class});
    FpcBaseProcVarType procVarAlias = procVar;
    FpcBaseProcVarType procVarCopy = procVar;
    // As in the other events, fpcDeepCopy runs on the local wrapper's method with this event's
    // method field as argument.
    procVar.method.fpcDeepCopy(method);
  }

  public final void invoke(TObject sender, String path, long offset, TSBInteger resultCode) {
    // offset is autoboxed to Long when it is stored in the Object array; for example, 1024 becomes
    // Long.valueOf(1024).
    this.invokeObjectFunc(new Object[] {sender, path, offset, resultCode});
  }

  public static interface Callback {
    void tsbftpsServerBeforeFileRetrieveEventCallback(
        TObject sender, String path, long offset, TSBInteger resultCode);
  }
}
