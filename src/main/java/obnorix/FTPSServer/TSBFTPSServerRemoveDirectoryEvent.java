/*
 * Wraps a handler that takes a sender, a TSBString and a TSBInteger in a procedure-variable
 * object, so it can be stored and later run through invoke with those three values; the handler
 * can be given as a Callback, as a target object with a method name and parameter types, or as an
 * existing TMethod.
 */
package obnorix.FTPSServer;

import org.freepascal.rtl.FpcBaseProcVarType;
import org.freepascal.rtl.TMethod;
import org.freepascal.rtl.TObject;

import obnorix.Base.TSBInteger;
import obnorix.Base.TSBString;

public final class TSBFTPSServerRemoveDirectoryEvent extends FpcBaseProcVarType {
  public interface Callback {
     /**
      * The path is a TSBString here, not a String, and the Class array in the Callback constructor
      * lists these types in this order.
      */
     void tsbftpsServerRemoveDirectoryEventCallback(TObject sender, TSBString path, TSBInteger errorCode);
  }

  public TSBFTPSServerRemoveDirectoryEvent() {
    super();
  }

  public TSBFTPSServerRemoveDirectoryEvent(Object object_, String methodName, Class [] parameterTypes) {
    super(object_, methodName, parameterTypes);
  }

  public TSBFTPSServerRemoveDirectoryEvent(TMethod method_) {
    super(method_);
  }

  public TSBFTPSServerRemoveDirectoryEvent(Callback callback) {
    // bind the callback through a temporary proc var and copy its method into this one
    FpcBaseProcVarType procVar = new FpcBaseProcVarType(callback, "tsbftpsServerRemoveDirectoryEventCallback", new Class[]{TObject.class, TSBString.class, TSBInteger.class});
    procVar.method.fpcDeepCopy(method);
  }

  public final void invoke(TObject sender, TSBString path, TSBInteger errorCode) {
    // The array holds the caller's own argument objects, not copies.
    invokeObjectFunc(new Object[]{sender, path, errorCode});
  }
}
