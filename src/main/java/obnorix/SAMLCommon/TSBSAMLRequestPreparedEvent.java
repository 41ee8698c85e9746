/*
 * Wraps a handler notified with the sender and a prepared TElSAMLRequestAbstractType. Constructors
 * bind the target, and invoke forwards the two values to invokeObjectFunc and ignores any result.
 */
package obnorix.SAMLCommon;

import org.freepascal.rtl.FpcBaseProcVarType;
import org.freepascal.rtl.TMethod;
import org.freepascal.rtl.TObject;

public final class TSBSAMLRequestPreparedEvent extends FpcBaseProcVarType {
  public TSBSAMLRequestPreparedEvent() {
    super();
  }
  
  public TSBSAMLRequestPreparedEvent(Object obj, String methodName, Class[] paramTypes) {
    super(obj, methodName, paramTypes);    
  }
  
  public TSBSAMLRequestPreparedEvent(TMethod m) {
    super(m);
  }
  
  /**
   * The method name and the two parameter classes must match the Callback method. The temporary
   * instance built from them is linked to this one through fpcDeepCopy.
   */
  public TSBSAMLRequestPreparedEvent(Callback callback) {
    FpcBaseProcVarType self = new FpcBaseProcVarType(callback,
              "tsbsamlRequestPreparedEventCallback", 
              new Class[]{TObject.class, TElSAMLRequestAbstractType.class});
    self.method.fpcDeepCopy(this.method);
  }
      
  public final void invoke(TObject sender, TElSAMLRequestAbstractType request) {
    invokeObjectFunc(new Object[]{sender, request});
  }

  public static interface Callback {
    public abstract void tsbsamlRequestPreparedEventCallback(TObject sender, TElSAMLRequestAbstractType request);
  }
}
