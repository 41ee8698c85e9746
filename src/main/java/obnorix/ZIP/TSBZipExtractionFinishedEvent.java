/*
 * Binds and calls a handler that receives a sender and a TElZipArchiveDirectoryEntry, with no
 * result and no out parameter.
 */
package obnorix.ZIP;

import org.freepascal.rtl.FpcBaseProcVarType;
import org.freepascal.rtl.TMethod;
import org.freepascal.rtl.TObject;

public final class TSBZipExtractionFinishedEvent extends FpcBaseProcVarType {
  public TSBZipExtractionFinishedEvent() {
  }

  public TSBZipExtractionFinishedEvent(Object _object, String name, Class[] argumentClasses) {
    super(_object, name, argumentClasses);
  }

  /**
   * Reuses an already built TMethod binding instead of binding a Callback.
   */
  public TSBZipExtractionFinishedEvent(TMethod tMethod) {
    super(tMethod);
  }

  public interface Callback {
    void tsbZipExtractionFinishedEventCallback(TObject Sender, TElZipArchiveDirectoryEntry Entry);
  }
  public TSBZipExtractionFinishedEvent(Callback callback) {
    // The class array lists TObject and then TElZipArchiveDirectoryEntry, the same order in which
    // invoke packs its arguments.
    FpcBaseProcVarType proc_asBase = new FpcBaseProcVarType(callback, "tsbZipExtractionFinishedEventCallback", new Class[] {org.freepascal.rtl.TObject.class, TElZipArchiveDirectoryEntry.class});
    proc_asBase.method.fpcDeepCopy(method);
  }
  public final void invoke(TObject Sender, TElZipArchiveDirectoryEntry Entry) {
    invokeObjectFunc(new Object[] {Sender, Entry});
  }
}
