/*
 * Holds a bound handler for a five-argument call with a sender, an int, a path string, an entry
 * object and a TSBInteger; the constructors bind it and invoke passes the arguments through in
 * declared order.
 */
package obnorix.ZIP;

import org.freepascal.rtl.FpcBaseProcVarType;
import org.freepascal.rtl.TMethod;
import org.freepascal.rtl.TObject;

import obnorix.Base.TSBInteger;

public final class TSBTarUserActionNeededEvent extends FpcBaseProcVarType {
  public TSBTarUserActionNeededEvent() {
  }

  public TSBTarUserActionNeededEvent(Object _object, String name, Class[] argumentClasses) {
    super(_object, name, argumentClasses);
  }

  public TSBTarUserActionNeededEvent(TMethod tMethod) {
    super(tMethod);
  }

  public interface Callback {
    void tsbTarUserActionNeededEventCallback(TObject Sender, int ActionID, String Path, TObject Entry, TSBInteger ActionResult);
  }
  public TSBTarUserActionNeededEvent(Callback callback) {
    // Integer.TYPE is the primitive int class, matching Callback's int parameter rather than the
    // boxed Integer.
    FpcBaseProcVarType proc_asBase = new FpcBaseProcVarType(callback, "tsbTarUserActionNeededEventCallback", new Class[] {org.freepascal.rtl.TObject.class, Integer.TYPE, String.class, org.freepascal.rtl.TObject.class, obnorix.Base.TSBInteger.class});
    proc_asBase.method.fpcDeepCopy(method);
  }
  public final void invoke(TObject Sender, int ActionID, String Path, TObject Entry, TSBInteger ActionResult) {
    // ActionID is autoboxed into the Object array, while ActionResult goes in as the caller's own
    // instance, so the caller can inspect it after the call.
    invokeObjectFunc(new Object[] {Sender, ActionID, Path, Entry, ActionResult});
  }
}
