/*
 * Wraps a handler that signs for the redirect binding. Given the sender, an algorithm string and a
 * URL, it returns a byte array, which invoke casts from invokeObjectFunc's result.
 */
package obnorix.SAMLCommon;

import org.freepascal.rtl.FpcBaseProcVarType;
import org.freepascal.rtl.TMethod;
import org.freepascal.rtl.TObject;

public final class TSBSAMLRedirectBinderSign extends FpcBaseProcVarType  {
  public TSBSAMLRedirectBinderSign() {
    super();
  }
  
  public TSBSAMLRedirectBinderSign(Object obj, String methodName, Class[] paramTypes) {
    super(obj, methodName, paramTypes);    
  }
  
  public TSBSAMLRedirectBinderSign(TMethod m) {
    super(m);
  }
  
  /**
   * Binds a temporary instance to the Callback method by its name and its TObject, String and
   * String parameters, then runs fpcDeepCopy between the two method records.
   */
  public TSBSAMLRedirectBinderSign(Callback callback) {
    FpcBaseProcVarType self = new FpcBaseProcVarType(callback,
            "tsbsamlRedirectBinderSignCallback", 
            new Class[]{TObject.class, String.class, String.class});
    self.method.fpcDeepCopy(this.method);
  }
  
  
  public final byte[] invoke(TObject sender, String algorithm, String url) {
    // A null result stays null after the cast, and any result that is not a byte array throws
    // ClassCastException.
    return (byte[]) invokeObjectFunc(new Object[]{sender, algorithm, url});
  }

  public static interface Callback {
    public abstract byte[] tsbsamlRedirectBinderSignCallback(TObject sender, String algorithm, String url);
  }
}
