/*
 * Wraps a bound method whose listener receives a sender, a key name, a short KeyAlgorithm, a byte
 * of KeyFlags, an NSKeys array of TElDNSPublicKeyRecord and a TSBBoolean named Accept. The last
 * constructor binds a Callback and declares ClassNotFoundException because it resolves the array
 * class by name; invoke forwards the six arguments in declared order.
 */
package obnorix.Base;

import org.freepascal.rtl.FpcBaseProcVarType;
import org.freepascal.rtl.TMethod;
import org.freepascal.rtl.TObject;

public final class TSBDNSKeyNeededEvent extends FpcBaseProcVarType {

  public interface Callback {
    void tsbdnsKeyNeededEventCallback(TObject Sender, String KeyName, short KeyAlgorithm, byte KeyFlags, TElDNSPublicKeyRecord[] NSKeys, TSBBoolean Accept);
  }
  
  // Constructors
  public TSBDNSKeyNeededEvent() {
    super();
  }

  public TSBDNSKeyNeededEvent(Object data, String name, Class[] paramTypes) {
    super(data, name, paramTypes);
  }

  public TSBDNSKeyNeededEvent(TMethod method) {
    super(method);
  }

  public TSBDNSKeyNeededEvent(TSBDNSKeyNeededEvent.Callback callback) throws ClassNotFoundException {
    // bind the callback in a temporary wrapper and copy its method into this instance
    FpcBaseProcVarType bound = new FpcBaseProcVarType(callback, "tsbdnsKeyNeededEventCallback", new Class[]{TObject.class, String.class, short.class, byte.class, Class.forName("[Lobnorix.Base.TElDNSPublicKeyRecord;"), TSBBoolean.class});
    bound.method.fpcDeepCopy(method);
  }

  // Methods
  public final void invoke(TObject Sender, String KeyName, short KeyAlgorithm, byte KeyFlags, TElDNSPublicKeyRecord[] NSKeys, TSBBoolean Accept) {
    // Masking and casting back keep every bit, so both values pass through unchanged before they
    // are boxed as Short and Byte. For example, KeyAlgorithm -1 becomes 0xFFFF as an int and -1
    // again as a short.
    short tmpKeyAlgorithm = (short)(KeyAlgorithm & 0xffff);
    byte tmpKeyFlags = (byte)(KeyFlags & 0xff);
    super.invokeObjectFunc(new Object[]{Sender, KeyName, tmpKeyAlgorithm, tmpKeyFlags, NSKeys, Accept});
  }
}
