/*
 * Wraps a handler given a received TElSAMLRequestAbstractType and a TSBBoolean named accept, plus
 * the sender. invoke forwards the three values, in order, to invokeObjectFunc and returns nothing.
 */
package obnorix.SAMLCommon;

import org.freepascal.rtl.FpcBaseProcVarType;
import org.freepascal.rtl.TMethod;
import org.freepascal.rtl.TObject;

import obnorix.Base.TSBBoolean;

public final class TSBSAMLRequestReceivedEvent extends FpcBaseProcVarType  {
  public TSBSAMLRequestReceivedEvent() {
    super();
  }
  
  public TSBSAMLRequestReceivedEvent(Object obj, String methodName, Class[] paramTypes) {
    super(obj, methodName, paramTypes);    
  }
  
  public TSBSAMLRequestReceivedEvent(TMethod m) {
    super(m);
  }
  
  /**
   * Binds a temporary instance to the Callback method by its name and its three parameter classes,
   * then runs fpcDeepCopy between that instance's method and this one's.
   */
  public TSBSAMLRequestReceivedEvent(Callback callback) {
    FpcBaseProcVarType self = new FpcBaseProcVarType(callback,
            "tsbsamlRequestReceivedEventCallback",
            new Class[]{TObject.class, TElSAMLRequestAbstractType.class, TSBBoolean.class});
    self.method.fpcDeepCopy(this.method);
  }
      
  public final void invoke(TObject sender, TElSAMLRequestAbstractType request, TSBBoolean accept) {
    // accept is placed in the array as the caller's own TSBBoolean, so the handler works on that
    // same object.
    invokeObjectFunc(new Object[]{sender, request, accept});
  }

  public static interface Callback {
    public abstract void tsbsamlRequestReceivedEventCallback(TObject sender, TElSAMLRequestAbstractType request, TSBBoolean accept);
  }
}
