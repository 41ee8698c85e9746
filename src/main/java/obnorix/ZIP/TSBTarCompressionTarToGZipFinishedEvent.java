/*
 * Fires a handler that receives only the sender through invoke, returning nothing.
 */
package obnorix.ZIP;

import org.freepascal.rtl.FpcBaseProcVarType;
import org.freepascal.rtl.TMethod;
import org.freepascal.rtl.TObject;

public final class TSBTarCompressionTarToGZipFinishedEvent extends FpcBaseProcVarType {
  public TSBTarCompressionTarToGZipFinishedEvent() {
  }
  
  public TSBTarCompressionTarToGZipFinishedEvent(Object target, String methodName, Class[] argTypes) {
    super(target, methodName, argTypes);
  }

  /**
   * Builds the event from an existing TMethod rather than from a method name and type list.
   */
  public TSBTarCompressionTarToGZipFinishedEvent(TMethod method) {
    super(method);
  }
  
  public TSBTarCompressionTarToGZipFinishedEvent(Callback cb) {
    Class[] par = new Class[] {TObject.class};
    FpcBaseProcVarType tmp0 = new FpcBaseProcVarType(cb, "tsbTarCompressionTarToGZipFinishedEventCallback", par);
    // fpcDeepCopy runs on the temporary's method record with this instance's inherited method
    // field as argument, carrying the binding over; the temporary is then dropped.
    tmp0.method.fpcDeepCopy(method);
  }

  public interface Callback {
    void tsbTarCompressionTarToGZipFinishedEventCallback(TObject sender);
  }  
  
  public final void invoke(TObject sender) {
    invokeObjectFunc(new Object[] {sender});
  }
}
