/*
 * Wraps a bound method whose listener receives a sender and a TElDNSMessage. The last constructor
 * binds a Callback by its method name and the two parameter classes; invoke wraps both arguments
 * in an Object array in that order for the inherited invokeObjectFunc.
 */
package obnorix.Base;

import org.freepascal.rtl.FpcBaseProcVarType;
import org.freepascal.rtl.TMethod;
import org.freepascal.rtl.TObject;

public final class TSBDNSResolverRequestEvent extends FpcBaseProcVarType {

  public interface Callback {
    /**
     * The Callback constructor repeats this name and signature as a string and a class array, so
     * edits must touch both.
     */
    void tsbdnsResolverRequestEventCallback(TObject Sender, TElDNSMessage Message);
  }
  
  // Constructors
  public TSBDNSResolverRequestEvent() {
    super();
  }

  public TSBDNSResolverRequestEvent(Object data, String name, Class[] paramTypes) {
    super(data, name, paramTypes);
  }

  public TSBDNSResolverRequestEvent(TMethod method) {
    super(method);
  }

  public TSBDNSResolverRequestEvent(TSBDNSResolverRequestEvent.Callback callback) {
    // bind the callback in a temporary wrapper and copy its method into this instance
    FpcBaseProcVarType bound = new FpcBaseProcVarType(callback, "tsbdnsResolverRequestEventCallback", new Class[]{TObject.class, TElDNSMessage.class});
    bound.method.fpcDeepCopy(method);
  }

  // Methods
  public final void invoke(TObject Sender, TElDNSMessage Message) {
    super.invokeObjectFunc(new Object[]{Sender, Message});
  }
}
