/*
 * Wraps a handler that runs after key generation as a method reference that can be stored and
 * called later through invoke. It carries a result code, the key identifier and the public key
 * material. It can be built empty, from an object with a method name and parameter types, from an
 * existing TMethod, or from a Callback implementation.
 */
package obnorix.KMIPServer;

import org.freepascal.rtl.FpcBaseProcVarType;
import org.freepascal.rtl.TMethod;
import org.freepascal.rtl.TObject;

import obnorix.Base.TElPublicKeyMaterial;

public final class TSBKMIPBuiltInAfterGenerateKeyEvent extends FpcBaseProcVarType
{
  public static abstract interface Callback
  {
    public void tsbkmipBuiltInAfterGenerateKeyEventCallback(TObject sender, long resultCode, String keyId, TElPublicKeyMaterial publicKey);
  }
  
  public TSBKMIPBuiltInAfterGenerateKeyEvent()
  {
  }
  
  public TSBKMIPBuiltInAfterGenerateKeyEvent(Object aobject, String methodName, Class []parameterTypes)
  {
    super(aobject, methodName, parameterTypes);
  }
  
  public TSBKMIPBuiltInAfterGenerateKeyEvent(TMethod method)
  {
    super(method);
  }
  
  public TSBKMIPBuiltInAfterGenerateKeyEvent(Callback methodRef)
  {
    // Bind the callback and copy the resulting method into this instance
    FpcBaseProcVarType callbackProc = new FpcBaseProcVarType(methodRef, "tsbkmipBuiltInAfterGenerateKeyEventCallback", new Class []{TObject.class, long.class, String.class, TElPublicKeyMaterial.class});
    // The parameter types list uses long.class, so the Callback must declare resultCode as a
    // primitive long.
    callbackProc.method.fpcDeepCopy(method);
  }
  
  public final void invoke(TObject sender, long resultCode, String keyId, TElPublicKeyMaterial publicKey)
  {
    // resultCode is boxed to a Long for the Object array; the arguments keep the Callback's order.
    invokeObjectFunc(new Object []{sender, resultCode, keyId, publicKey});
  }
}
