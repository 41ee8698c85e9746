/*
 * Wraps a handler that checks a redirect-binding signature. It gets the sender, the algorithm, the
 * URL and the signature bytes and returns a boolean, which invoke unboxes from invokeObjectFunc's
 * result.
 */
package obnorix.SAMLCommon;

import org.freepascal.rtl.FpcBaseProcVarType;
import org.freepascal.rtl.TMethod;
import org.freepascal.rtl.TObject;

public final class TSBSAMLRedirectBinderVerify extends FpcBaseProcVarType {
  public TSBSAMLRedirectBinderVerify() {
    super();
  }
  
  public TSBSAMLRedirectBinderVerify(Object obj, String methodName, Class[] paramTypes) {
    super(obj, methodName, paramTypes);    
  }
  
  public TSBSAMLRedirectBinderVerify(TMethod m) {
    super(m);
  }
  
  /**
   * Class.forName("[B") yields byte[].class. That checked lookup is why this constructor, unlike
   * the others, declares ClassNotFoundException.
   */
  public TSBSAMLRedirectBinderVerify(Callback callback) throws ClassNotFoundException {
    FpcBaseProcVarType self = new FpcBaseProcVarType(
             callback,
             "tsbsamlRedirectBinderVerifyCallback", 
             new Class[]{TObject.class, String.class, 
                        String.class, Class.forName("[B")});
    self.method.fpcDeepCopy(this.method);
  }
    
  public final boolean invoke(TObject sender, String algorithm, String url, byte[] signature) {
    // The cast to Boolean and the auto-unboxing mean that a null result throws
    // NullPointerException and a non-Boolean result throws ClassCastException.
    return (Boolean) invokeObjectFunc(new Object[]{sender, algorithm, url, signature});
  }

  public static interface Callback {
    public abstract boolean tsbsamlRedirectBinderVerifyCallback(TObject sender, String algorithm, String url, byte[] signature);
  }
}
