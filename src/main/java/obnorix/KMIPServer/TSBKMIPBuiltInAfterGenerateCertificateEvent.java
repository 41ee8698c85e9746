/*
 * Wraps a handler that runs after certificate generation as a method reference that can be stored
 * and called later through invoke. It carries a result code, the certificate identifier and the
 * certificate. It can be built empty, from an object with a method name and parameter types, from
 * an existing TMethod, or from a Callback implementation.
 */
package obnorix.KMIPServer;

import org.freepascal.rtl.FpcBaseProcVarType;
import org.freepascal.rtl.TMethod;
import org.freepascal.rtl.TObject;

import obnorix.Base.TElX509Certificate;

public final class TSBKMIPBuiltInAfterGenerateCertificateEvent extends FpcBaseProcVarType
{
  public static abstract interface Callback
  {
    public void tsbkmipBuiltInAfterGenerateCertificateEventCallback(TObject sender, long resultCode, String certId, TElX509Certificate certificate);
  }
  
  public TSBKMIPBuiltInAfterGenerateCertificateEvent()
  {
  }
  
  public TSBKMIPBuiltInAfterGenerateCertificateEvent(Object aobject, String methodName, Class []parameterTypes)
  {
    super(aobject, methodName, parameterTypes);
  }
  
  public TSBKMIPBuiltInAfterGenerateCertificateEvent(TMethod method)
  {
    super(method);
  }
  
  public TSBKMIPBuiltInAfterGenerateCertificateEvent(Callback methodRef)
  {
    // Bind the callback and copy the resulting method into this instance
    FpcBaseProcVarType callbackProc = new FpcBaseProcVarType(methodRef, "tsbkmipBuiltInAfterGenerateCertificateEventCallback", new Class []{TObject.class, long.class, String.class, TElX509Certificate.class});
    // The parameter types include the primitive long class, so the Callback must declare
    // resultCode as long, not Long.
    callbackProc.method.fpcDeepCopy(method);
  }
  
  public final void invoke(TObject sender, long resultCode, String certId, TElX509Certificate certificate)
  {
    // resultCode is boxed to a Long so it fits the Object array; the order follows the Callback's
    // parameters.
    invokeObjectFunc(new Object []{sender, resultCode, certId, certificate});
  }
}
