/*
 * Wraps a handler that takes one TObject sender as an event value; invoke packs the sender into a
 * one-element argument array for invokeObjectFunc.
 */
package obnorix.SSLClient;

import org.freepascal.rtl.FpcBaseProcVarType;
import org.freepascal.rtl.TMethod;
import org.freepascal.rtl.TObject;

public final class TSBTLSPrepareEvent extends FpcBaseProcVarType {

  public interface Callback {
    public void tsbtlsPrepareEventCallback(final TObject Sender);
  }

  public final void invoke(
      final TObject Sender) {
    invokeObjectFunc(new Object[] {Sender});
  }

  public TSBTLSPrepareEvent() {
  }

  public TSBTLSPrepareEvent(
		  Object obj, String str, Class[] objlist) {
    super(obj, str, objlist);
  }

  public TSBTLSPrepareEvent(
      final TMethod m) {
    super(m);
  }

/**
 * The name string passed below must match Callback's method name, and the Class array must match
 * its single TObject parameter, so renaming either needs the same edit there.
 */
public TSBTLSPrepareEvent(final TSBTLSPrepareEvent.Callback _tsbtlsprepareeventcallback) {
    // wrap the callback and copy its method reference into this event
    FpcBaseProcVarType callbackType = new FpcBaseProcVarType(_tsbtlsprepareeventcallback, "tsbtlsPrepareEventCallback", new Class[] { TObject.class });
    callbackType.method.fpcDeepCopy(method);
  }

}
