/*
 * Wraps a bound method whose listener receives a sender, a source host, a transaction id, a short
 * of request flags, the queried host and a TSBDNSResourceType. The last constructor binds a
 * Callback by name and parameter classes. invoke forwards the six arguments in declared order to
 * the inherited invokeObjectFunc, with the flags boxed as a Short.
 */
package obnorix.Base;

import org.freepascal.rtl.FpcBaseProcVarType;
import org.freepascal.rtl.TMethod;
import org.freepascal.rtl.TObject;

public final class TSBDNSResolverPrepareEvent extends FpcBaseProcVarType {

  public interface Callback {
    void tsbdnsResolverPrepareEventCallback(TObject Sender, String SourceHost, String TransactionID, short RequestFlags, String QueriedHost, TSBDNSResourceType QueriedType);
  }
  
  // Constructors
  public TSBDNSResolverPrepareEvent() {
    super();
  }

  public TSBDNSResolverPrepareEvent(Object data, String name, Class[] paramTypes) {
    super(data, name, paramTypes);
  }

  public TSBDNSResolverPrepareEvent(TMethod method) {
    super(method);
  }

  public TSBDNSResolverPrepareEvent(TSBDNSResolverPrepareEvent.Callback callback) {
    // bind the callback in a temporary wrapper and copy its method into this instance
    FpcBaseProcVarType bound = new FpcBaseProcVarType(callback, "tsbdnsResolverPrepareEventCallback", new Class[]{TObject.class, String.class, String.class, short.class, String.class, TSBDNSResourceType.class});
    bound.method.fpcDeepCopy(method);
  }

  // Methods
  public final void invoke(TObject Sender, String SourceHost, String TransactionID, short RequestFlags, String QueriedHost, TSBDNSResourceType QueriedType) {
    // Masking with 0xffff and casting back keeps the same sixteen bits; for example, (short)0x8000
    // is -32768 both before and after.
    short tmpRequestFlags = (short)(RequestFlags & 0xffff);
    super.invokeObjectFunc(new Object[]{Sender, SourceHost, TransactionID, tmpRequestFlags, QueriedHost, QueriedType});
  }
}
