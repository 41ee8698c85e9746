/*
 * Turns a handler taking a sender, a String, a TElFTPSServerFileInfo and a TSBInteger into a
 * procedure-variable object. invoke packs those four values into an array in declared order and
 * calls invokeObjectFunc, so the handler sees the same objects the caller passed.
 */
package obnorix.FTPSServer;

import org.freepascal.rtl.FpcBaseProcVarType;
import org.freepascal.rtl.TMethod;
import org.freepascal.rtl.TObject;

import obnorix.Base.TSBInteger;

public final class TSBFTPSServerRequestFileInfoEvent extends FpcBaseProcVarType {
  public interface Callback {
     /**
      * TElFTPSServerFileInfo is in this package, so it needs no import; the Class array in the
      * Callback constructor names it in the third position.
      */
     void tsbftpsServerRequestFileInfoEventCallback(TObject sender, String path, TElFTPSServerFileInfo fileInfo, TSBInteger available);
  }

  public TSBFTPSServerRequestFileInfoEvent() {
    super();
  }

  public TSBFTPSServerRequestFileInfoEvent(Object object_, String methodName, Class [] parameterTypes) {
    super(object_, methodName, parameterTypes);
  }

  public TSBFTPSServerRequestFileInfoEvent(TMethod method_) {
    super(method_);
  }

  public TSBFTPSServerRequestFileInfoEvent(Callback callback) {
    // bind the callback through a temporary proc var and copy its method into this one
    FpcBaseProcVarType procVar = new FpcBaseProcVarType(callback, "tsbftpsServerRequestFileInfoEventCallback", new Class[]{TObject.class, String.class, TElFTPSServerFileInfo.class, TSBInteger.class});
    procVar.method.fpcDeepCopy(method);
  }

  public final void invoke(TObject sender, String path, TElFTPSServerFileInfo fileInfo, TSBInteger available) {
    invokeObjectFunc(new Object[]{sender, path, fileInfo, available});
  }
}
