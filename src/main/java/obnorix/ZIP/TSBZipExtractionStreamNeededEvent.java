/*
 * Binds and calls a handler that supplies a TElStream for a given sender and
 * TElZipArchiveDirectoryEntry, and invoke returns that stream.
 */
package obnorix.ZIP;

import org.freepascal.rtl.FpcBaseProcVarType;
import org.freepascal.rtl.TMethod;
import org.freepascal.rtl.TObject;

import obnorix.Base.TElStream;

public final class TSBZipExtractionStreamNeededEvent extends FpcBaseProcVarType {
  public TSBZipExtractionStreamNeededEvent() {
  }

  public TSBZipExtractionStreamNeededEvent(Object _object, String name, Class[] argumentClasses) {
    super(_object, name, argumentClasses);
  }

  public TSBZipExtractionStreamNeededEvent(TMethod tMethod) {
    super(tMethod);
  }

  public interface Callback {
    TElStream tsbZipExtractionStreamNeededEventCallback(TObject Sender, TElZipArchiveDirectoryEntry Entry);
  }
  public TSBZipExtractionStreamNeededEvent(Callback callback) {
    // Only the parameter types go into the class array; the TElStream return type is not listed.
    FpcBaseProcVarType proc_asBase = new FpcBaseProcVarType(callback, "tsbZipExtractionStreamNeededEventCallback", new Class[] {org.freepascal.rtl.TObject.class, TElZipArchiveDirectoryEntry.class});
    proc_asBase.method.fpcDeepCopy(method);
  }
  public final TElStream invoke(TObject Sender, TElZipArchiveDirectoryEntry Entry) {
    // invokeObjectFunc yields Object, so this cast is what gives callers a TElStream; a result of
    // another type throws ClassCastException here.
    return (TElStream) invokeObjectFunc(new Object[] {Sender, Entry});
  }
}
