/*
 * Binds a handler that receives a sender, a path, a long offset, an append flag and a TSBInteger,
 * and fires it with those five values in order.
 */
package obnorix.FTPSServer;

import org.freepascal.rtl.FpcBaseProcVarType;
import org.freepascal.rtl.TMethod;
import org.freepascal.rtl.TObject;

import obnorix.Base.TSBInteger;

public final class TSBFTPSServerBeforeFileStoreEvent extends FpcBaseProcVarType {
  public TSBFTPSServerBeforeFileStoreEvent() {}

  public TSBFTPSServerBeforeFileStoreEvent(Object data, String code, Class[] params) {
    super(data, code, params);
  }

  public TSBFTPSServerBeforeFileStoreEvent(TMethod value) {
    super(value);
  }

  public TSBFTPSServerBeforeFileStoreEvent(
      TSBFTPSServerBeforeFileStoreEvent.Callback value) {
    // Five classes in order, where the primitive long and boolean entries mirror the Callback
    // signature exactly.
    FpcBaseProcVarType procVar =
        new FpcBaseProcVarType(
            value,
            "tsbftpsServerBeforeFileStoreEventCallback",
            new Class[] {
              TObject.class, String.class, long.class, boolean.class, TSBInteger.class
            });
    FpcBaseProcVarType procVarAlias = procVar;
    FpcBaseProcVarType procVarCopy = procVar;
    procVar.method.fpcDeepCopy(method);
  }

  public final void invoke(TObject sender, String path, long offset, boolean append, TSBInteger resultCode) {
    // offset and append are autoboxed to Long and Boolean in the array, while resultCode keeps the
    // caller's reference.
    this.invokeObjectFunc(new Object[] {sender, path, offset, append, resultCode});
  }

  public static interface Callback {
    void tsbftpsServerBeforeFileStoreEventCallback(
        TObject sender, String path, long offset, boolean append, TSBInteger resultCode);
  }
}
