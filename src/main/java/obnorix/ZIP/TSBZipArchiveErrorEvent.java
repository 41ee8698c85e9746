/*
 * Binds and calls an error handler that receives a sender, an int code, a message string and a
 * TSBBoolean; invoke boxes the code and forwards all four arguments in declared order.
 */
package obnorix.ZIP;

import org.freepascal.rtl.FpcBaseProcVarType;
import org.freepascal.rtl.TMethod;
import org.freepascal.rtl.TObject;

import obnorix.Base.TSBBoolean;

public final class TSBZipArchiveErrorEvent extends FpcBaseProcVarType {
  public TSBZipArchiveErrorEvent() {
  }

  public TSBZipArchiveErrorEvent(Object _object, String name, Class[] argumentClasses) {
    super(_object, name, argumentClasses);
  }

  public TSBZipArchiveErrorEvent(TMethod tMethod) {
    super(tMethod);
  }

  public interface Callback {
    void tsbZipArchiveErrorEventCallback(TObject Sender, int ErrorCode, String ErrorMessage, TSBBoolean Cancel);
  }
  public TSBZipArchiveErrorEvent(Callback callback) {
    // The class list uses Integer.TYPE for the primitive code, and the list and the name string
    // must both match Callback's method.
    FpcBaseProcVarType proc_asBase = new FpcBaseProcVarType(callback, "tsbZipArchiveErrorEventCallback", new Class[] {org.freepascal.rtl.TObject.class, Integer.TYPE, String.class, obnorix.Base.TSBBoolean.class});
    proc_asBase.method.fpcDeepCopy(method);
  }
  public final void invoke(TObject Sender, int ErrorCode, String ErrorMessage, TSBBoolean Cancel) {
    invokeObjectFunc(new Object[] {Sender, ErrorCode, ErrorMessage, Cancel});
  }
}
