/*
 * Wraps a bound method whose listener receives a sender, a TElDNSPublicKeyRecord and a TSBBoolean
 * named Valid. The last constructor binds a Callback by its method name and parameter classes.
 * invoke places the three arguments in an Object array in that same order and passes it to the
 * inherited invokeObjectFunc.
 */
package obnorix.Base;

import org.freepascal.rtl.FpcBaseProcVarType;
import org.freepascal.rtl.TMethod;
import org.freepascal.rtl.TObject;

public final class TSBDNSKeyValidateEvent extends FpcBaseProcVarType {

  public interface Callback {
    /**
     * The name and classes given in the Callback constructor mirror this signature and must stay
     * in step with it.
     */
    void tsbdnsKeyValidateEventCallback(TObject Sender, TElDNSPublicKeyRecord KeyRecord, TSBBoolean Valid);
  }
  
  // Constructors
  public TSBDNSKeyValidateEvent() {
    super();
  }

  public TSBDNSKeyValidateEvent(Object data, String name, Class[] paramTypes) {
    super(data, name, paramTypes);
  }

  public TSBDNSKeyValidateEvent(TMethod method) {
    super(method);
  }

  public TSBDNSKeyValidateEvent(TSBDNSKeyValidateEvent.Callback callback) {
    // bind the callback in a temporary wrapper and copy its method into this instance
    FpcBaseProcVarType bound = new FpcBaseProcVarType(callback, "tsbdnsKeyValidateEventCallback", new Class[]{TObject.class, TElDNSPublicKeyRecord.class, TSBBoolean.class});
    bound.method.fpcDeepCopy(method);
  }

  // Methods
  public final void invoke(TObject Sender, TElDNSPublicKeyRecord KeyRecord, TSBBoolean Valid) {
    super.invokeObjectFunc(new Object[]{Sender, KeyRecord, Valid});
  }
}
