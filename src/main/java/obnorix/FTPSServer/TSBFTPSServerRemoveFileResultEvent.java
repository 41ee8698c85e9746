/*
 * Stores a sender, String, TSBInteger handler as a procedure-variable object. The handler may come
 * from a Callback, from a method name with parameter types on any object, or from a TMethod.
 * invoke passes the three values on as an object array.
 */
package obnorix.FTPSServer;

import org.freepascal.rtl.FpcBaseProcVarType;
import org.freepascal.rtl.TMethod;
import org.freepascal.rtl.TObject;

import obnorix.Base.TSBInteger;

public final class TSBFTPSServerRemoveFileResultEvent extends FpcBaseProcVarType {
  public interface Callback {
     void tsbftpsServerRemoveFileResultEventCallback(TObject sender, String path, TSBInteger errorCode);
  }

  public TSBFTPSServerRemoveFileResultEvent() {
    super();
  }

  public TSBFTPSServerRemoveFileResultEvent(Object object_, String methodName, Class [] parameterTypes) {
    super(object_, methodName, parameterTypes);
  }

  public TSBFTPSServerRemoveFileResultEvent(TMethod method_) {
    super(method_);
  }

  /**
   * If the Callback method's signature changes, the string and the Class array below must be
   * edited to match.
   */
  public TSBFTPSServerRemoveFileResultEvent(Callback callback) {
    // bind the callback through a temporary proc var and copy its method into this one
    FpcBaseProcVarType procVar = new FpcBaseProcVarType(callback, "tsbftpsServerRemoveFileResultEventCallback", new Class[]{TObject.class, String.class, TSBInteger.class});
    procVar.method.fpcDeepCopy(method);
  }

  public final void invoke(TObject sender, String path, TSBInteger errorCode) {
    // The array holds references, so the handler gets the caller's TSBInteger object itself.
    invokeObjectFunc(new Object[]{sender, path, errorCode});
  }
}
