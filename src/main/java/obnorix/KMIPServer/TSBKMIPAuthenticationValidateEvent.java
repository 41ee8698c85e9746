/*
 * Wraps a handler that checks the credentials sent with a request as a method reference that can
 * be stored and called later through invoke. It can be built empty, from an object with a method
 * name and parameter types, from an existing TMethod, or from a Callback implementation.
 */
package obnorix.KMIPServer;

import org.freepascal.rtl.FpcBaseProcVarType;
import org.freepascal.rtl.TMethod;
import org.freepascal.rtl.TObject;

import obnorix.Base.TSBBoolean;
import obnorix.KMIPCommon.TElKMIPCredentialList;

public final class TSBKMIPAuthenticationValidateEvent extends FpcBaseProcVarType
{
  public static abstract interface Callback
  {
    public void tsbkmipAuthenticationValidateEventCallback(TObject sender, TElKMIPCredentialList credentials, TSBBoolean errorResponse);
  }
  
  public TSBKMIPAuthenticationValidateEvent()
  {
  }
  
  public TSBKMIPAuthenticationValidateEvent(Object aobject, String methodName, Class []parameterTypes)
  {
    super(aobject, methodName, parameterTypes);
  }
  
  public TSBKMIPAuthenticationValidateEvent(TMethod method)
  {
    super(method);
  }
  
  public TSBKMIPAuthenticationValidateEvent(Callback methodRef)
  {
    // Bind the callback and copy the resulting method into this instance
    FpcBaseProcVarType callbackProc = new FpcBaseProcVarType(methodRef, "tsbkmipAuthenticationValidateEventCallback", new Class []{TObject.class, TElKMIPCredentialList.class, TSBBoolean.class});
    // The name and the three parameter types given above must match the Callback method for the
    // binding to resolve.
    callbackProc.method.fpcDeepCopy(method);
  }
  
  public final void invoke(TObject sender, TElKMIPCredentialList credentials, TSBBoolean errorResponse)
  {
    // The order matches the Callback: sender, the credential list, then the errorResponse flag
    // object.
    invokeObjectFunc(new Object []{sender, credentials, errorResponse});
  }
}
