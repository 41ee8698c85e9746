/*
 * Wraps a bound method whose listener receives a sender, a request id, a TElDNSResourceRecordSet,
 * an integer RCode and a byte of flags. The last constructor binds a Callback; invoke boxes RCode
 * as an Integer and the flags as a Byte, then forwards all five arguments in declared order.
 */
package obnorix.Base;

import org.freepascal.rtl.FpcBaseProcVarType;
import org.freepascal.rtl.TMethod;
import org.freepascal.rtl.TObject;

public final class TSBDNSResolveEvent extends FpcBaseProcVarType {

  public interface Callback {
    void tsbdnsResolveEventCallback(TObject Sender, String RequestID, TElDNSResourceRecordSet Records, int RCode, byte AllFlags);
  }
  
  // Constructors
  public TSBDNSResolveEvent() {
    super();
  }

  public TSBDNSResolveEvent(Object data, String name, Class[] paramTypes) {
    super(data, name, paramTypes);
  }

  public TSBDNSResolveEvent(TMethod method) {
    super(method);
  }

  public TSBDNSResolveEvent(TSBDNSResolveEvent.Callback callback) {
    // bind the callback in a temporary wrapper and copy its method into this instance
    FpcBaseProcVarType bound = new FpcBaseProcVarType(callback, "tsbdnsResolveEventCallback", new Class[]{TObject.class, String.class, TElDNSResourceRecordSet.class, int.class, byte.class});
    bound.method.fpcDeepCopy(method);
  }

  // Methods
  public final void invoke(TObject Sender, String RequestID, TElDNSResourceRecordSet Records, int RCode, byte AllFlags) {
    // The 0xff mask and the cast back leave the byte unchanged; for example, (byte)0x80 stays
    // -128.
    byte tmpAllFlags = (byte)(AllFlags & 0xff);
    super.invokeObjectFunc(new Object[]{Sender, RequestID, Records, RCode, tmpAllFlags});
  }
}
