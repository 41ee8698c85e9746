/*
 * Fires a handler that receives only the sender through invoke; the handler comes from a target
 * and method name, a TMethod, or a Callback.
 */
package obnorix.ZIP;

import org.freepascal.rtl.FpcBaseProcVarType;
import org.freepascal.rtl.TMethod;
import org.freepascal.rtl.TObject;

public final class TSBTarCompressionTarToBZip2FinishedEvent extends FpcBaseProcVarType {
  public TSBTarCompressionTarToBZip2FinishedEvent() {
  }
  
  public TSBTarCompressionTarToBZip2FinishedEvent(Object target, String methodName, Class[] argTypes) {
    super(target, methodName, argTypes);
  }

  public TSBTarCompressionTarToBZip2FinishedEvent(TMethod method) {
    super(method);
  }
  
  public TSBTarCompressionTarToBZip2FinishedEvent(Callback cb) {
    // A one-element type list, matching the single TObject parameter of the Callback method.
    Class[] par = new Class[] {TObject.class};
    FpcBaseProcVarType tmp0 = new FpcBaseProcVarType(cb, "tsbTarCompressionTarToBZip2FinishedEventCallback", par);
    tmp0.method.fpcDeepCopy(method);
  }

  public interface Callback {
    void tsbTarCompressionTarToBZip2FinishedEventCallback(TObject sender);
  }  
  
  public final void invoke(TObject sender) {
    // The lone sender is still wrapped in an Object array, the form invokeObjectFunc takes for
    // every call in these files.
    invokeObjectFunc(new Object[] {sender});
  }
}
