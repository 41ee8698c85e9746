/*
 * Fires a handler with a sender and a TSBBoolean through invoke; handlers come from a target and
 * method name, a TMethod, or a Callback.
 */
package obnorix.ZIP;

import org.freepascal.rtl.FpcBaseProcVarType;
import org.freepascal.rtl.TMethod;
import org.freepascal.rtl.TObject;

import obnorix.Base.TSBBoolean;

public final class TSBTarUnCompressionTarFromBZip2StartEvent extends FpcBaseProcVarType {
  public TSBTarUnCompressionTarFromBZip2StartEvent() {
  }
  
  public TSBTarUnCompressionTarFromBZip2StartEvent(Object target, String methodName, Class[] argTypes) {
    super(target, methodName, argTypes);
  }

  public TSBTarUnCompressionTarFromBZip2StartEvent(TMethod method) {
    super(method);
  }
  
  /**
   * Resolves cb's method by name against par, which must stay in step with the Callback interface:
   * sender first, then the TSBBoolean holder.
   */
  public TSBTarUnCompressionTarFromBZip2StartEvent(Callback cb) {
    Class[] par = new Class[] {TObject.class,TSBBoolean.class};
    FpcBaseProcVarType tmp0 = new FpcBaseProcVarType(cb, "tsbTarUnCompressionTarFromBZip2StartEventCallback", par);
    tmp0.method.fpcDeepCopy(method);
  }

  public interface Callback {
    void tsbTarUnCompressionTarFromBZip2StartEventCallback(TObject sender, TSBBoolean retain);
  }  
  
  public final void invoke(TObject sender, TSBBoolean retain) {
    // retain is the same object the caller passed, so its state after invoke returns reflects any
    // change the handler made.
    invokeObjectFunc(new Object[] {sender, retain});
  }
}
