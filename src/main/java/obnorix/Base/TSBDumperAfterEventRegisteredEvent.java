/*
 * Wraps a bound method whose listener receives a sender and a TElDumperEvent. The last constructor
 * binds a Callback by its method name and parameter classes; invoke forwards the two arguments in
 * declared order to the inherited invokeObjectFunc.
 */
package obnorix.Base;

import org.freepascal.rtl.FpcBaseProcVarType;
import org.freepascal.rtl.TMethod;
import org.freepascal.rtl.TObject;

public final class TSBDumperAfterEventRegisteredEvent extends FpcBaseProcVarType {

  public interface Callback {
    /**
     * Keep this name and parameter list in step with the string and class array in the Callback
     * constructor.
     */
    void tsbDumperAfterEventRegisteredEventCallback(TObject Sender, TElDumperEvent DumperEvent);
  }
  
  // Constructors
  public TSBDumperAfterEventRegisteredEvent() {
    super();
  }

  public TSBDumperAfterEventRegisteredEvent(Object data, String name, Class[] paramTypes) {
    super(data, name, paramTypes);
  }

  public TSBDumperAfterEventRegisteredEvent(TMethod method) {
    super(method);
  }

  public TSBDumperAfterEventRegisteredEvent(TSBDumperAfterEventRegisteredEvent.Callback callback) {
    // bind the callback in a temporary wrapper and copy its method into this instance
    FpcBaseProcVarType bound = new FpcBaseProcVarType(callback, "tsbDumperAfterEventRegisteredEventCallback", new Class[]{TObject.class, TElDumperEvent.class});
    bound.method.fpcDeepCopy(method);
  }

  // Methods
  public final void invoke(TObject Sender, TElDumperEvent DumperEvent) {
    super.invokeObjectFunc(new Object[]{Sender, DumperEvent});
  }
}
