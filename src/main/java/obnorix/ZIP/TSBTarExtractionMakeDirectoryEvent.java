/*
 * Passes a sender and a TElTarArchiveDirectoryEntry to a bound handler through invoke; the handler
 * is given by target and method name, by TMethod, or by Callback.
 */
package obnorix.ZIP;

import org.freepascal.rtl.FpcBaseProcVarType;
import org.freepascal.rtl.TMethod;
import org.freepascal.rtl.TObject;

public final class TSBTarExtractionMakeDirectoryEvent extends FpcBaseProcVarType {
  public TSBTarExtractionMakeDirectoryEvent() {
  }
  
  public TSBTarExtractionMakeDirectoryEvent(Object target, String methodName, Class[] argTypes) {
    super(target, methodName, argTypes);
  }

  public TSBTarExtractionMakeDirectoryEvent(TMethod method) {
    super(method);
  }
  
  /**
   * Wraps cb in a temporary holder to resolve the binding, then calls fpcDeepCopy on the
   * temporary's method record with this instance's method field, the step that carries the binding
   * over.
   */
  public TSBTarExtractionMakeDirectoryEvent(Callback cb) {
    Class[] par = new Class[] {TObject.class,TElTarArchiveDirectoryEntry.class};
    FpcBaseProcVarType tmp0 = new FpcBaseProcVarType(cb, "tsbTarExtractionMakeDirectoryEventCallback", par);
    tmp0.method.fpcDeepCopy(method);
  }

  public interface Callback {
    void tsbTarExtractionMakeDirectoryEventCallback(TObject sender, TElTarArchiveDirectoryEntry entry);
  }  
  
  public final void invoke(TObject sender, TElTarArchiveDirectoryEntry entry) {
    invokeObjectFunc(new Object[] {sender, entry});
  }
}
