/*
 * Wraps a bound method that reports a DNS error to a listener. The last constructor binds a
 * Callback; invoke boxes its four arguments into an Object array in declared order, with ErrorCode
 * as an Integer, and passes them to the inherited invokeObjectFunc.
 */
package obnorix.Base;

import org.freepascal.rtl.FpcBaseProcVarType;
import org.freepascal.rtl.TMethod;
import org.freepascal.rtl.TObject;

public final class TSBDNSErrorEvent extends FpcBaseProcVarType {

  public interface Callback {
    /**
     * Its name and parameter classes are repeated literally in the Callback constructor, so both
     * must change together.
     */
    void tsbdnsErrorEventCallback(TObject Sender, String UpdateID, int ErrorCode, String Comments);
  }
  
  // Constructors
  public TSBDNSErrorEvent() {
    super();
  }

  public TSBDNSErrorEvent(Object data, String name, Class[] paramTypes) {
    super(data, name, paramTypes);
  }

  public TSBDNSErrorEvent(TMethod method) {
    super(method);
  }

  public TSBDNSErrorEvent(TSBDNSErrorEvent.Callback callback) {
    // bind the callback in a temporary wrapper and copy its method into this instance
    FpcBaseProcVarType bound = new FpcBaseProcVarType(callback, "tsbdnsErrorEventCallback", new Class[]{TObject.class, String.class, int.class, String.class});
    bound.method.fpcDeepCopy(method);
  }

  // Methods
  public final void invoke(TObject Sender, String UpdateID, int ErrorCode, String Comments) {
    super.invokeObjectFunc(new Object[]{Sender, UpdateID, ErrorCode, Comments});
  }
}
