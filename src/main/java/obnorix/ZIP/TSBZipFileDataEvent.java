/*
 * Binds and calls a handler given a sender and a TElZipLocalFileHeader, and invoke forwards both
 * in order.
 */
package obnorix.ZIP;

import org.freepascal.rtl.FpcBaseProcVarType;
import org.freepascal.rtl.TMethod;
import org.freepascal.rtl.TObject;

public final class TSBZipFileDataEvent extends FpcBaseProcVarType {
  public TSBZipFileDataEvent() {
  }

  public TSBZipFileDataEvent(Object _object, String name, Class[] argumentClasses) {
    super(_object, name, argumentClasses);
  }

  public TSBZipFileDataEvent(TMethod tMethod) {
    super(tMethod);
  }

  public interface Callback {
    void tsbZipFileDataEventCallback(TObject Sender, TElZipLocalFileHeader Header);
  }
  public TSBZipFileDataEvent(Callback callback) {
    // callback is passed as the object argument, together with its method name and its parameter
    // classes.
    FpcBaseProcVarType proc_asBase = new FpcBaseProcVarType(callback, "tsbZipFileDataEventCallback", new Class[] {org.freepascal.rtl.TObject.class, TElZipLocalFileHeader.class});
    proc_asBase.method.fpcDeepCopy(method);
  }
  public final void invoke(TObject Sender, TElZipLocalFileHeader Header) {
    // Sender and Header go into the array unchanged, including null.
    invokeObjectFunc(new Object[] {Sender, Header});
  }
}
