/*
 * Wraps a handler taking a sender and a TSBBoolean so it can be stored and called later through
 * the FpcBaseProcVarType base: one of the constructors binds the handler, then invoke forwards
 * both arguments to it.
 */
package obnorix.ZIP;

import org.freepascal.rtl.FpcBaseProcVarType;
import org.freepascal.rtl.TMethod;
import org.freepascal.rtl.TObject;

import obnorix.Base.TSBBoolean;

public final class TSBTarUnCompressionTarFromGZipStartEvent extends FpcBaseProcVarType {
  public TSBTarUnCompressionTarFromGZipStartEvent() {
  }

  public TSBTarUnCompressionTarFromGZipStartEvent(Object _object, String name, Class[] argumentClasses) {
    super(_object, name, argumentClasses);
  }

  public TSBTarUnCompressionTarFromGZipStartEvent(TMethod tMethod) {
    super(tMethod);
  }

  public interface Callback {
    void tsbTarUnCompressionTarFromGZipStartEventCallback(TObject Sender, TSBBoolean Cancel);
  }
  public TSBTarUnCompressionTarFromGZipStartEvent(Callback callback) {
    // The method name string and the class array mirror Callback's declaration exactly, so a
    // change to one must be made to the other.
    FpcBaseProcVarType proc_asBase = new FpcBaseProcVarType(callback, "tsbTarUnCompressionTarFromGZipStartEventCallback", new Class[] {org.freepascal.rtl.TObject.class, obnorix.Base.TSBBoolean.class});
    proc_asBase.method.fpcDeepCopy(method);
  }
  public final void invoke(TObject Sender, TSBBoolean Cancel) {
    invokeObjectFunc(new Object[] {Sender, Cancel});
  }
}
