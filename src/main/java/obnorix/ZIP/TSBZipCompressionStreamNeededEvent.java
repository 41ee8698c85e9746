/*
 * Binds and calls a handler that, given a sender and a TElZipArchiveDirectoryEntry, returns a
 * TElStream; invoke hands that stream back.
 */
package obnorix.ZIP;

import org.freepascal.rtl.FpcBaseProcVarType;
import org.freepascal.rtl.TMethod;
import org.freepascal.rtl.TObject;

import obnorix.Base.TElStream;

public final class TSBZipCompressionStreamNeededEvent extends FpcBaseProcVarType {
  public TSBZipCompressionStreamNeededEvent() {
  }

  public TSBZipCompressionStreamNeededEvent(Object _object, String name, Class[] argumentClasses) {
    super(_object, name, argumentClasses);
  }

  public TSBZipCompressionStreamNeededEvent(TMethod tMethod) {
    super(tMethod);
  }

  public interface Callback {
    TElStream tsbZipCompressionStreamNeededEventCallback(TObject Sender, TElZipArchiveDirectoryEntry Entry);
  }
  public TSBZipCompressionStreamNeededEvent(Callback callback) {
    // Callback declares a return type, but the class array lists only the two parameter types.
    FpcBaseProcVarType proc_asBase = new FpcBaseProcVarType(callback, "tsbZipCompressionStreamNeededEventCallback", new Class[] {org.freepascal.rtl.TObject.class, TElZipArchiveDirectoryEntry.class});
    proc_asBase.method.fpcDeepCopy(method);
  }
  public final TElStream invoke(TObject Sender, TElZipArchiveDirectoryEntry Entry) {
    // The untyped result of invokeObjectFunc is cast to TElStream; a null result stays null, and a
    // result of any other type throws ClassCastException.
    return (TElStream) invokeObjectFunc(new Object[] {Sender, Entry});
  }
}
