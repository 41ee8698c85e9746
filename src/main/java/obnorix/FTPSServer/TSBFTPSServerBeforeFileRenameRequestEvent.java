/*
 * Wraps a handler given a sender, an old name, a new name and a TSBBoolean, so it can be stored as
 * an event value and fired through invoke.
 */
package obnorix.FTPSServer;

import org.freepascal.rtl.FpcBaseProcVarType;
import org.freepascal.rtl.TMethod;
import org.freepascal.rtl.TObject;

import obnorix.Base.TSBBoolean;

public final class TSBFTPSServerBeforeFileRenameRequestEvent extends FpcBaseProcVarType {
  public TSBFTPSServerBeforeFileRenameRequestEvent() {}

  public TSBFTPSServerBeforeFileRenameRequestEvent(Object data, String code, Class[] params) {
    super(data, code, params);
  }

  public TSBFTPSServerBeforeFileRenameRequestEvent(TMethod value) {
    // Adopts an existing TMethod binding through the superclass.
    super(value);
  }

  public TSBFTPSServerBeforeFileRenameRequestEvent(
      TSBFTPSServerBeforeFileRenameRequestEvent.Callback value) {
    // The method name string stays identical to the interface method name, and the four classes
    // list its parameters in order.
    FpcBaseProcVarType procVar =
        new FpcBaseProcVarType(
            value,
            "tsbftpsServerBeforeFileRenameRequestEventCallback",
            new Class[] {TObject.class, String.class, String.class, TSBBoolean.class});
    FpcBaseProcVarType procVarAlias = procVar;
    FpcBaseProcVarType procVarCopy = procVar;
    procVar.method.fpcDeepCopy(method);
  }

  public final void invoke(TObject sender, String oldName, String newName, TSBBoolean accept) {
    // accept is placed last, matching its position in the Class array and in the Callback
    // signature.
    this.invokeObjectFunc(new Object[] {sender, oldName, newName, accept});
  }

  public static interface Callback {
    void tsbftpsServerBeforeFileRenameRequestEventCallback(
        TObject sender, String oldName, String newName, TSBBoolean accept);
  }
}
