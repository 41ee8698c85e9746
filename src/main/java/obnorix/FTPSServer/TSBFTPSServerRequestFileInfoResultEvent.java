/*
 * Wraps a four-argument handler (sender, String path, TElFTPSServerFileInfo, TSBInteger) as a
 * procedure-variable object. It can be bound from a Callback, from a method name with parameter
 * types, or from a TMethod, and it is run through invoke.
 */
package obnorix.FTPSServer;

import org.freepascal.rtl.FpcBaseProcVarType;
import org.freepascal.rtl.TMethod;
import org.freepascal.rtl.TObject;

import obnorix.Base.TSBInteger;

public final class TSBFTPSServerRequestFileInfoResultEvent extends FpcBaseProcVarType {
  public interface Callback {
     /**
      * Same parameter types as the request event's callback in this package; only the method name
      * differs, and that name is the string the constructor binds by.
      */
     void tsbftpsServerRequestFileInfoResultEventCallback(TObject sender, String path, TElFTPSServerFileInfo fileInfo, TSBInteger errorCode);
  }

  public TSBFTPSServerRequestFileInfoResultEvent() {
    super();
  }

  public TSBFTPSServerRequestFileInfoResultEvent(Object object_, String methodName, Class [] parameterTypes) {
    super(object_, methodName, parameterTypes);
  }

  public TSBFTPSServerRequestFileInfoResultEvent(TMethod method_) {
    super(method_);
  }

  public TSBFTPSServerRequestFileInfoResultEvent(Callback callback) {
    // bind the callback through a temporary proc var and copy its method into this one
    FpcBaseProcVarType procVar = new FpcBaseProcVarType(callback, "tsbftpsServerRequestFileInfoResultEventCallback", new Class[]{TObject.class, String.class, TElFTPSServerFileInfo.class, TSBInteger.class});
    procVar.method.fpcDeepCopy(method);
  }

  public final void invoke(TObject sender, String path, TElFTPSServerFileInfo fileInfo, TSBInteger errorCode) {
    // All four references go into the array unchanged and in parameter order.
    invokeObjectFunc(new Object[]{sender, path, fileInfo, errorCode});
  }
}
