/*
 * Wraps a handler that takes a sender and a TElZipArchiveDirectoryEntry; it is stored through one
 * of four constructors and reached later through invoke.
 */
package obnorix.ZIP;

import org.freepascal.rtl.FpcBaseProcVarType;
import org.freepascal.rtl.TMethod;
import org.freepascal.rtl.TObject;

public final class TSBZipCompressionFinishedEvent extends FpcBaseProcVarType {
  public TSBZipCompressionFinishedEvent() {
  }

  public TSBZipCompressionFinishedEvent(Object _object, String name, Class[] argumentClasses) {
    super(_object, name, argumentClasses);
  }

  public TSBZipCompressionFinishedEvent(TMethod tMethod) {
    super(tMethod);
  }

  public interface Callback {
    void tsbZipCompressionFinishedEventCallback(TObject Sender, TElZipArchiveDirectoryEntry Entry);
  }
  public TSBZipCompressionFinishedEvent(Callback callback) {
    // A temporary base instance does the binding, and only its method field is kept, by copying it
    // into this object's.
    FpcBaseProcVarType proc_asBase = new FpcBaseProcVarType(callback, "tsbZipCompressionFinishedEventCallback", new Class[] {org.freepascal.rtl.TObject.class, TElZipArchiveDirectoryEntry.class});
    proc_asBase.method.fpcDeepCopy(method);
  }
  public final void invoke(TObject Sender, TElZipArchiveDirectoryEntry Entry) {
    // The result of invokeObjectFunc is discarded because the Callback method returns void.
    invokeObjectFunc(new Object[] {Sender, Entry});
  }
}
