/*
 * Binds a handler taking a sender, a String, a TSBInteger and a TSBString into a
 * procedure-variable object. invoke forwards all four values, in order, as one object array, and
 * it can be built from a Callback, a named method with types, or a TMethod.
 */
package obnorix.FTPSServer;

import org.freepascal.rtl.FpcBaseProcVarType;
import org.freepascal.rtl.TMethod;
import org.freepascal.rtl.TObject;

import obnorix.Base.TSBInteger;
import obnorix.Base.TSBString;

public final class TSBFTPSServerSiteCommandEvent extends FpcBaseProcVarType {
  public interface Callback {
     /**
      * The String comes first and the TSBInteger and TSBString follow; the Class array in the
      * Callback constructor must list them in this same order.
      */
     void tsbftpsServerSiteCommandEventCallback(TObject sender, String command, TSBInteger errorCode, TSBString errorMessage);
  }

  public TSBFTPSServerSiteCommandEvent() {
    super();
  }

  public TSBFTPSServerSiteCommandEvent(Object object_, String methodName, Class [] parameterTypes) {
    super(object_, methodName, parameterTypes);
  }

  public TSBFTPSServerSiteCommandEvent(TMethod method_) {
    super(method_);
  }

  public TSBFTPSServerSiteCommandEvent(Callback callback) {
    // bind the callback through a temporary proc var and copy its method into this one
    FpcBaseProcVarType procVar = new FpcBaseProcVarType(callback, "tsbftpsServerSiteCommandEventCallback", new Class[]{TObject.class, String.class, TSBInteger.class, TSBString.class});
    procVar.method.fpcDeepCopy(method);
  }

  public final void invoke(TObject sender, String command, TSBInteger errorCode, TSBString errorMessage) {
    // The TSBInteger and TSBString objects in the array are the same instances the caller holds.
    invokeObjectFunc(new Object[]{sender, command, errorCode, errorMessage});
  }
}
