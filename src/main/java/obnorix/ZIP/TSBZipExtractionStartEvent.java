/*
 * Binds and calls a handler that receives a sender, a TElZipArchiveDirectoryEntry and a
 * TSBBoolean; invoke forwards all three unchanged in declared order.
 */
package obnorix.ZIP;

import org.freepascal.rtl.FpcBaseProcVarType;
import org.freepascal.rtl.TMethod;
import org.freepascal.rtl.TObject;

import obnorix.Base.TSBBoolean;

public final class TSBZipExtractionStartEvent extends FpcBaseProcVarType {
  public TSBZipExtractionStartEvent() {
  }

  public TSBZipExtractionStartEvent(Object _object, String name, Class[] argumentClasses) {
    super(_object, name, argumentClasses);
  }

  public TSBZipExtractionStartEvent(TMethod tMethod) {
    super(tMethod);
  }

  public interface Callback {
    void tsbZipExtractionStartEventCallback(TObject Sender, TElZipArchiveDirectoryEntry Entry, TSBBoolean Cancel);
  }
  public TSBZipExtractionStartEvent(Callback callback) {
    // TSBBoolean.class comes last to match Cancel's position, and the name string matches the
    // Callback method exactly.
    FpcBaseProcVarType proc_asBase = new FpcBaseProcVarType(callback, "tsbZipExtractionStartEventCallback", new Class[] {org.freepascal.rtl.TObject.class, TElZipArchiveDirectoryEntry.class, obnorix.Base.TSBBoolean.class});
    proc_asBase.method.fpcDeepCopy(method);
  }
  public final void invoke(TObject Sender, TElZipArchiveDirectoryEntry Entry, TSBBoolean Cancel) {
    // No value comes back, so any outcome has to be read from the objects passed in.
    invokeObjectFunc(new Object[] {Sender, Entry, Cancel});
  }
}
