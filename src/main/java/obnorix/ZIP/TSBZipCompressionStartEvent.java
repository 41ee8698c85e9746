/*
 * Binds and calls a handler that receives a sender, a TElZipArchiveDirectoryEntry and a
 * TSBBoolean, passed to invokeObjectFunc as one Object array in that order.
 */
package obnorix.ZIP;

import org.freepascal.rtl.FpcBaseProcVarType;
import org.freepascal.rtl.TMethod;
import org.freepascal.rtl.TObject;

import obnorix.Base.TSBBoolean;

public final class TSBZipCompressionStartEvent extends FpcBaseProcVarType {
  public TSBZipCompressionStartEvent() {
  }

  public TSBZipCompressionStartEvent(Object _object, String name, Class[] argumentClasses) {
    super(_object, name, argumentClasses);
  }

  public TSBZipCompressionStartEvent(TMethod tMethod) {
    super(tMethod);
  }

  public interface Callback {
    void tsbZipCompressionStartEventCallback(TObject Sender, TElZipArchiveDirectoryEntry Entry, TSBBoolean Cancel);
  }
  public TSBZipCompressionStartEvent(Callback callback) {
    FpcBaseProcVarType proc_asBase = new FpcBaseProcVarType(callback, "tsbZipCompressionStartEventCallback", new Class[] {org.freepascal.rtl.TObject.class, TElZipArchiveDirectoryEntry.class, obnorix.Base.TSBBoolean.class});
    proc_asBase.method.fpcDeepCopy(method);
  }
  public final void invoke(TObject Sender, TElZipArchiveDirectoryEntry Entry, TSBBoolean Cancel) {
    // Cancel is passed as the caller's own instance, so whatever the handler does to that object
    // is visible to the caller after invoke returns.
    invokeObjectFunc(new Object[] {Sender, Entry, Cancel});
  }
}
