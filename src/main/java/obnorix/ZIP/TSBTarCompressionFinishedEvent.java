/*
 * Calls a bound handler with a sender and a TElTarArchiveDirectoryEntry through invoke, returning
 * nothing to the caller.
 */
package obnorix.ZIP;

import org.freepascal.rtl.FpcBaseProcVarType;
import org.freepascal.rtl.TMethod;
import org.freepascal.rtl.TObject;

public final class TSBTarCompressionFinishedEvent extends FpcBaseProcVarType {
  public TSBTarCompressionFinishedEvent() {
  }
  
  public TSBTarCompressionFinishedEvent(Object target, String methodName, Class[] argTypes) {
    super(target, methodName, argTypes);
  }

  public TSBTarCompressionFinishedEvent(TMethod method) {
    super(method);
  }
  
  public TSBTarCompressionFinishedEvent(Callback cb) {
    Class[] par = new Class[] {TObject.class,TElTarArchiveDirectoryEntry.class};
    FpcBaseProcVarType tmp0 = new FpcBaseProcVarType(cb, "tsbTarCompressionFinishedEventCallback", par);
    // The temporary only resolves the binding from cb, the method name and par; fpcDeepCopy is
    // then called on its method record with this instance's inherited method field, and the
    // temporary is discarded.
    tmp0.method.fpcDeepCopy(method);
  }

  public interface Callback {
    void tsbTarCompressionFinishedEventCallback(TObject sender, TElTarArchiveDirectoryEntry entry);
  }  
  
  public final void invoke(TObject sender, TElTarArchiveDirectoryEntry entry) {
    invokeObjectFunc(new Object[] {sender, entry});
  }
}
