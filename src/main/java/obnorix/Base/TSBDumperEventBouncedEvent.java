/*
 * Wraps a bound method whose listener receives a sender and a TElDumperEvent, the same argument
 * list as TSBDumperAfterEventRegisteredEvent under a different callback method name. The last
 * constructor binds a Callback; invoke forwards both arguments in order to the inherited
 * invokeObjectFunc.
 */
package obnorix.Base;

import org.freepascal.rtl.FpcBaseProcVarType;
import org.freepascal.rtl.TMethod;
import org.freepascal.rtl.TObject;

public final class TSBDumperEventBouncedEvent extends FpcBaseProcVarType {

  public interface Callback {
    /**
     * The Callback constructor repeats this method name as a string, so a rename must be mirrored
     * there.
     */
    void tsbDumperEventBouncedEventCallback(TObject Sender, TElDumperEvent DumperEvent);
  }
  
  // Constructors
  public TSBDumperEventBouncedEvent() {
    super();
  }

  public TSBDumperEventBouncedEvent(Object data, String name, Class[] paramTypes) {
    super(data, name, paramTypes);
  }

  public TSBDumperEventBouncedEvent(TMethod method) {
    super(method);
  }

  public TSBDumperEventBouncedEvent(TSBDumperEventBouncedEvent.Callback callback) {
    // bind the callback in a temporary wrapper and copy its method into this instance
    FpcBaseProcVarType bound = new FpcBaseProcVarType(callback, "tsbDumperEventBouncedEventCallback", new Class[]{TObject.class, TElDumperEvent.class});
    bound.method.fpcDeepCopy(method);
  }

  // Methods
  public final void invoke(TObject Sender, TElDumperEvent DumperEvent) {
    super.invokeObjectFunc(new Object[]{Sender, DumperEvent});
  }
}
