/*
 * Binds and calls a handler that receives a sender and a TElZipLocalFileHeader; invoke wraps both
 * in an Object array for invokeObjectFunc and ignores its result.
 */
package obnorix.ZIP;

import org.freepascal.rtl.FpcBaseProcVarType;
import org.freepascal.rtl.TMethod;
import org.freepascal.rtl.TObject;

public final class TSBZipLocalFileHeaderLoadedEvent extends FpcBaseProcVarType {
  public TSBZipLocalFileHeaderLoadedEvent() {
  }

  public TSBZipLocalFileHeaderLoadedEvent(Object _object, String name, Class[] argumentClasses) {
    super(_object, name, argumentClasses);
  }

  public TSBZipLocalFileHeaderLoadedEvent(TMethod tMethod) {
    super(tMethod);
  }

  public interface Callback {
    void tsbZipLocalFileHeaderLoadedEventCallback(TObject Sender, TElZipLocalFileHeader Header);
  }
  public TSBZipLocalFileHeaderLoadedEvent(Callback callback) {
    // If Callback's method is renamed or its parameters change, this string and this class array
    // must change with it.
    FpcBaseProcVarType proc_asBase = new FpcBaseProcVarType(callback, "tsbZipLocalFileHeaderLoadedEventCallback", new Class[] {org.freepascal.rtl.TObject.class, TElZipLocalFileHeader.class});
    proc_asBase.method.fpcDeepCopy(method);
  }
  public final void invoke(TObject Sender, TElZipLocalFileHeader Header) {
    invokeObjectFunc(new Object[] {Sender, Header});
  }
}
