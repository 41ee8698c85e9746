/*
 * Lets code fire a handler with a sender, a numeric ID, query text and a TSBInteger holder through
 * invoke; the handler comes from a target and method name, a TMethod, or a Callback.
 */
package obnorix.ZIP;

import org.freepascal.rtl.FpcBaseProcVarType;
import org.freepascal.rtl.TMethod;
import org.freepascal.rtl.TObject;

import obnorix.Base.TSBInteger;

public final class TSBGZipUserActionNeededEvent extends FpcBaseProcVarType {
  public TSBGZipUserActionNeededEvent() {
  }
  
  public TSBGZipUserActionNeededEvent(Object target, String methodName, Class[] argTypes) {
    super(target, methodName, argTypes);
  }

  public TSBGZipUserActionNeededEvent(TMethod method) {
    super(method);
  }
  
  public TSBGZipUserActionNeededEvent(Callback cb) {
    // The types must match the Callback method's parameters in order, with int.class for the
    // primitive ID, since the binding is made from the method name and these types.
    Class[] par = new Class[] {TObject.class,int.class,String.class,TSBInteger.class};
    FpcBaseProcVarType tmp0 = new FpcBaseProcVarType(cb, "tsbgZipUserActionNeededEventCallback", par);
    tmp0.method.fpcDeepCopy(method);
  }

  public interface Callback {
    void tsbgZipUserActionNeededEventCallback(TObject sender, int ID, String query, TSBInteger output_query);
  }  
  
  public final void invoke(TObject sender, int ID, String query, TSBInteger output_query) {
    invokeObjectFunc(new Object[] {sender, ID, query, output_query});
  }
}
