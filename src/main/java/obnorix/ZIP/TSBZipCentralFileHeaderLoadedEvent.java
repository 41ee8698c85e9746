/*
 * Binds and calls a handler that receives a sender and a TElZipCentralFileHeader; invoke forwards
 * both in order.
 */
package obnorix.ZIP;

import org.freepascal.rtl.FpcBaseProcVarType;
import org.freepascal.rtl.TMethod;
import org.freepascal.rtl.TObject;

public final class TSBZipCentralFileHeaderLoadedEvent extends FpcBaseProcVarType {
  public TSBZipCentralFileHeaderLoadedEvent() {
  }

  public TSBZipCentralFileHeaderLoadedEvent(Object _object, String name, Class[] argumentClasses) {
    super(_object, name, argumentClasses);
  }

  public TSBZipCentralFileHeaderLoadedEvent(TMethod tMethod) {
    super(tMethod);
  }

  public interface Callback {
    void tsbZipCentralFileHeaderLoadedEventCallback(TObject Sender, TElZipCentralFileHeader Header);
  }
  public TSBZipCentralFileHeaderLoadedEvent(Callback callback) {
    // The name and the class array mirror the Callback method exactly.
    FpcBaseProcVarType proc_asBase = new FpcBaseProcVarType(callback, "tsbZipCentralFileHeaderLoadedEventCallback", new Class[] {org.freepascal.rtl.TObject.class, TElZipCentralFileHeader.class});
    // In the fpcDeepCopy overrides shown in this package the argument is the one written to, so
    // this call moves the temporary's method binding into this instance's method field.
    proc_asBase.method.fpcDeepCopy(method);
  }
  public final void invoke(TObject Sender, TElZipCentralFileHeader Header) {
    invokeObjectFunc(new Object[] {Sender, Header});
  }
}
