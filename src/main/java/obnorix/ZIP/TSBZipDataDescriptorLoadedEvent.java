/*
 * Binds and calls a handler receiving a sender and a TElZipLocalFileHeader; two other event types
 * in this package have the same shape, but each is a distinct final class, so none of the three
 * can be assigned to another.
 */
package obnorix.ZIP;

import org.freepascal.rtl.FpcBaseProcVarType;
import org.freepascal.rtl.TMethod;
import org.freepascal.rtl.TObject;

public final class TSBZipDataDescriptorLoadedEvent extends FpcBaseProcVarType {
  public TSBZipDataDescriptorLoadedEvent() {
  }

  public TSBZipDataDescriptorLoadedEvent(Object _object, String name, Class[] argumentClasses) {
    super(_object, name, argumentClasses);
  }

  public TSBZipDataDescriptorLoadedEvent(TMethod tMethod) {
    super(tMethod);
  }

  public interface Callback {
    void tsbZipDataDescriptorLoadedEventCallback(TObject Sender, TElZipLocalFileHeader Header);
  }
  public TSBZipDataDescriptorLoadedEvent(Callback callback) {
    // The string must equal the Callback method name, and the class list must follow its parameter
    // order.
    FpcBaseProcVarType proc_asBase = new FpcBaseProcVarType(callback, "tsbZipDataDescriptorLoadedEventCallback", new Class[] {org.freepascal.rtl.TObject.class, TElZipLocalFileHeader.class});
    proc_asBase.method.fpcDeepCopy(method);
  }
  public final void invoke(TObject Sender, TElZipLocalFileHeader Header) {
    invokeObjectFunc(new Object[] {Sender, Header});
  }
}
