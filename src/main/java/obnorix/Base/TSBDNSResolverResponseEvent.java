/*
 * Wraps a bound method whose listener receives a sender and a TElDNSMessage, the same argument
 * list as TSBDNSResolverRequestEvent but under its own callback method name. The last constructor
 * binds a Callback; invoke passes both arguments, in order, to the inherited invokeObjectFunc.
 */
package obnorix.Base;

import org.freepascal.rtl.FpcBaseProcVarType;
import org.freepascal.rtl.TMethod;
import org.freepascal.rtl.TObject;

public final class TSBDNSResolverResponseEvent extends FpcBaseProcVarType {

  public interface Callback {
    /**
     * Renaming this method requires the same change to the name string in the Callback
     * constructor.
     */
    void tsbdnsResolverResponseEventCallback(TObject Sender, TElDNSMessage Message);
  }
  
  // Constructors
  public TSBDNSResolverResponseEvent() {
    super();
  }

  public TSBDNSResolverResponseEvent(Object data, String name, Class[] paramTypes) {
    super(data, name, paramTypes);
  }

  public TSBDNSResolverResponseEvent(TMethod method) {
    super(method);
  }

  public TSBDNSResolverResponseEvent(TSBDNSResolverResponseEvent.Callback callback) {
    // bind the callback in a temporary wrapper and copy its method into this instance
    FpcBaseProcVarType bound = new FpcBaseProcVarType(callback, "tsbdnsResolverResponseEventCallback", new Class[]{TObject.class, TElDNSMessage.class});
    bound.method.fpcDeepCopy(method);
  }

  // Methods
  public final void invoke(TObject Sender, TElDNSMessage Message) {
    super.invokeObjectFunc(new Object[]{Sender, Message});
  }
}
