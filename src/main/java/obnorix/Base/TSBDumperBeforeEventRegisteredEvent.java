/*
 * Wraps a bound method whose listener receives a sender, a TElDumperEvent and a TSBBoolean named
 * Allow. The last constructor binds a Callback by name and the three parameter classes. invoke
 * places the arguments in an Object array in that order, so the array holds the caller's own Allow
 * object.
 */
package obnorix.Base;

import org.freepascal.rtl.FpcBaseProcVarType;
import org.freepascal.rtl.TMethod;
import org.freepascal.rtl.TObject;

public final class TSBDumperBeforeEventRegisteredEvent extends FpcBaseProcVarType {

  public interface Callback {
    /**
     * The parameter order here must match the class array in the Callback constructor.
     */
    void tsbDumperBeforeEventRegisteredEventCallback(TObject Sender, TElDumperEvent DumperEvent, TSBBoolean Allow);
  }
  
  // Constructors
  public TSBDumperBeforeEventRegisteredEvent() {
    super();
  }

  public TSBDumperBeforeEventRegisteredEvent(Object data, String name, Class[] paramTypes) {
    super(data, name, paramTypes);
  }

  public TSBDumperBeforeEventRegisteredEvent(TMethod method) {
    super(method);
  }

  public TSBDumperBeforeEventRegisteredEvent(TSBDumperBeforeEventRegisteredEvent.Callback callback) {
    // bind the callback in a temporary wrapper and copy its method into this instance
    FpcBaseProcVarType bound = new FpcBaseProcVarType(callback, "tsbDumperBeforeEventRegisteredEventCallback", new Class[]{TObject.class, TElDumperEvent.class, TSBBoolean.class});
    bound.method.fpcDeepCopy(method);
  }

  // Methods
  public final void invoke(TObject Sender, TElDumperEvent DumperEvent, TSBBoolean Allow) {
    super.invokeObjectFunc(new Object[]{Sender, DumperEvent, Allow});
  }
}
