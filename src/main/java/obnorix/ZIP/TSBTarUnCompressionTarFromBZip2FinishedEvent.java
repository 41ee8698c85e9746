/*
 * Fires a handler that receives only the sender through invoke, bound from a name and types, a
 * TMethod, or a Callback.
 */
package obnorix.ZIP;

import org.freepascal.rtl.FpcBaseProcVarType;
import org.freepascal.rtl.TMethod;
import org.freepascal.rtl.TObject;

public final class TSBTarUnCompressionTarFromBZip2FinishedEvent extends FpcBaseProcVarType {
  public TSBTarUnCompressionTarFromBZip2FinishedEvent() {
  }
  
  public TSBTarUnCompressionTarFromBZip2FinishedEvent(Object target, String methodName, Class[] argTypes) {
    super(target, methodName, argTypes);
  }

  public TSBTarUnCompressionTarFromBZip2FinishedEvent(TMethod method) {
    super(method);
  }
  
  public TSBTarUnCompressionTarFromBZip2FinishedEvent(Callback cb) {
    // Single type entry for the sender, matching the one-parameter Callback method.
    Class[] par = new Class[] {TObject.class};
    FpcBaseProcVarType tmp0 = new FpcBaseProcVarType(cb, "tsbTarUnCompressionTarFromBZip2FinishedEventCallback", par);
    // The temporary exists only to resolve the binding; fpcDeepCopy is called on its method record
    // with this instance's method field, and the temporary is then dropped.
    tmp0.method.fpcDeepCopy(method);
  }

  public interface Callback {
    void tsbTarUnCompressionTarFromBZip2FinishedEventCallback(TObject sender);
  }  
  
  public final void invoke(TObject sender) {
    invokeObjectFunc(new Object[] {sender});
  }
}
