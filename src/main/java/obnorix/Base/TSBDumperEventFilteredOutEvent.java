/*
 * Wraps a bound method whose listener receives a sender, a detail level, a category id and name,
 * an event id and name, raw event bytes, a content type, and strings named ProbableEventSource and
 * ProbableEvent. The last constructor binds a Callback, resolving byte[] through
 * Class.forName("[B"), and so declares ClassNotFoundException. invoke forwards all ten arguments
 * in declared order.
 */
package obnorix.Base;

import org.freepascal.rtl.FpcBaseProcVarType;
import org.freepascal.rtl.TMethod;
import org.freepascal.rtl.TObject;

public final class TSBDumperEventFilteredOutEvent extends FpcBaseProcVarType {

  public interface Callback {
    /**
     * Four consecutive String parameters sit between DetailLevel and EventData. Their order here,
     * in the constructor's class array and in invoke's Object array must agree position by
     * position, because the compiler cannot catch a swap between values of the same type.
     */
    void tsbDumperEventFilteredOutEventCallback(TObject Sender, TSBDumperDetailLevel DetailLevel, String CategoryID, String CategoryName, String EventID, String EventName, byte[] EventData, TSBDumperContentType EventContentType, String ProbableEventSource, String ProbableEvent);
  }
  
  // Constructors
  public TSBDumperEventFilteredOutEvent() {
    super();
  }

  public TSBDumperEventFilteredOutEvent(Object data, String name, Class[] paramTypes) {
    super(data, name, paramTypes);
  }

  public TSBDumperEventFilteredOutEvent(TMethod method) {
    super(method);
  }

  public TSBDumperEventFilteredOutEvent(TSBDumperEventFilteredOutEvent.Callback callback) throws ClassNotFoundException {
    // bind the callback in a temporary wrapper and copy its method into this instance
    FpcBaseProcVarType bound = new FpcBaseProcVarType(callback, "tsbDumperEventFilteredOutEventCallback", new Class[]{TObject.class, TSBDumperDetailLevel.class, String.class, String.class, String.class, String.class, Class.forName("[B"), TSBDumperContentType.class, String.class, String.class});
    bound.method.fpcDeepCopy(method);
  }

  // Methods
  public final void invoke(TObject Sender, TSBDumperDetailLevel DetailLevel, String CategoryID, String CategoryName, String EventID, String EventName, byte[] EventData, TSBDumperContentType EventContentType, String ProbableEventSource, String ProbableEvent) {
    super.invokeObjectFunc(new Object[]{Sender, DetailLevel, CategoryID, CategoryName, EventID, EventName, EventData, EventContentType, ProbableEventSource, ProbableEvent});
  }
}
