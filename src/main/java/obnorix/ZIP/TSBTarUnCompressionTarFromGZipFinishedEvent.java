/*
 * Fires a handler that receives only the sender through invoke and returns nothing.
 */
package obnorix.ZIP;

import org.freepascal.rtl.FpcBaseProcVarType;
import org.freepascal.rtl.TMethod;
import org.freepascal.rtl.TObject;

public final class TSBTarUnCompressionTarFromGZipFinishedEvent extends FpcBaseProcVarType {
  /**
   * Binds nothing itself and leaves the event to whatever the base class's no-argument constructor
   * sets up.
   */
  public TSBTarUnCompressionTarFromGZipFinishedEvent() {
  }
  
  public TSBTarUnCompressionTarFromGZipFinishedEvent(Object target, String methodName, Class[] argTypes) {
    super(target, methodName, argTypes);
  }

  public TSBTarUnCompressionTarFromGZipFinishedEvent(TMethod method) {
    super(method);
  }
  
  public TSBTarUnCompressionTarFromGZipFinishedEvent(Callback cb) {
    // One entry, TObject, for the single sender parameter of the Callback method.
    Class[] par = new Class[] {TObject.class};
    FpcBaseProcVarType tmp0 = new FpcBaseProcVarType(cb, "tsbTarUnCompressionTarFromGZipFinishedEventCallback", par);
    tmp0.method.fpcDeepCopy(method);
  }

  public interface Callback {
    void tsbTarUnCompressionTarFromGZipFinishedEventCallback(TObject sender);
  }  
  
  public final void invoke(TObject sender) {
    invokeObjectFunc(new Object[] {sender});
  }
}
