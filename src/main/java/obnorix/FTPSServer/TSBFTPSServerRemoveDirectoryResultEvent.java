/*
 * Holds a handler for a sender, a String path and a TSBInteger as a procedure-variable object and
 * runs it through invoke. A handler can come from a Callback, from an object with a method name
 * and parameter types, or from a TMethod.
 */
package obnorix.FTPSServer;

import org.freepascal.rtl.FpcBaseProcVarType;
import org.freepascal.rtl.TMethod;
import org.freepascal.rtl.TObject;

import obnorix.Base.TSBInteger;

public final class TSBFTPSServerRemoveDirectoryResultEvent extends FpcBaseProcVarType {
  public interface Callback {
     void tsbftpsServerRemoveDirectoryResultEventCallback(TObject sender, String path, TSBInteger errorCode);
  }

  public TSBFTPSServerRemoveDirectoryResultEvent() {
    super();
  }

  public TSBFTPSServerRemoveDirectoryResultEvent(Object object_, String methodName, Class [] parameterTypes) {
    super(object_, methodName, parameterTypes);
  }

  public TSBFTPSServerRemoveDirectoryResultEvent(TMethod method_) {
    super(method_);
  }

  public TSBFTPSServerRemoveDirectoryResultEvent(Callback callback) {
    // bind the callback through a temporary proc var and copy its method into this one
    FpcBaseProcVarType procVar = new FpcBaseProcVarType(callback, "tsbftpsServerRemoveDirectoryResultEventCallback", new Class[]{TObject.class, String.class, TSBInteger.class});
    procVar.method.fpcDeepCopy(method);
  }

  public final void invoke(TObject sender, String path, TSBInteger errorCode) {
    // The values go into the array in the same order as the parameters, and the array holds the
    // same references the caller passed.
    invokeObjectFunc(new Object[]{sender, path, errorCode});
  }
}
