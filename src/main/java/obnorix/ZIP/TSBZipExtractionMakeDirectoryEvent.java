/*
 * Binds and calls a handler taking a sender and a TElZipArchiveDirectoryEntry; apart from its type
 * and the bound method name, it matches the finished events shown here.
 */
package obnorix.ZIP;

import org.freepascal.rtl.FpcBaseProcVarType;
import org.freepascal.rtl.TMethod;
import org.freepascal.rtl.TObject;

public final class TSBZipExtractionMakeDirectoryEvent extends FpcBaseProcVarType {
  /**
   * Sets no handler itself and leaves the state to the base class's defaults.
   */
  public TSBZipExtractionMakeDirectoryEvent() {
  }

  /**
   * Lets a caller give any object, a method name and explicit parameter classes instead of
   * implementing Callback.
   */
  public TSBZipExtractionMakeDirectoryEvent(Object _object, String name, Class[] argumentClasses) {
    super(_object, name, argumentClasses);
  }

  public TSBZipExtractionMakeDirectoryEvent(TMethod tMethod) {
    super(tMethod);
  }

  public interface Callback {
    void tsbZipExtractionMakeDirectoryEventCallback(TObject Sender, TElZipArchiveDirectoryEntry Entry);
  }
  public TSBZipExtractionMakeDirectoryEvent(Callback callback) {
    FpcBaseProcVarType proc_asBase = new FpcBaseProcVarType(callback, "tsbZipExtractionMakeDirectoryEventCallback", new Class[] {org.freepascal.rtl.TObject.class, TElZipArchiveDirectoryEntry.class});
    proc_asBase.method.fpcDeepCopy(method);
  }
  public final void invoke(TObject Sender, TElZipArchiveDirectoryEntry Entry) {
    invokeObjectFunc(new Object[] {Sender, Entry});
  }
}
