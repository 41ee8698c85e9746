/*
 * Wraps a handler that checks credentials as a method reference that can be stored and called
 * later through invoke. The handler receives a result code and a handled flag object in place of
 * an error flag. It can be built empty, from an object with a method name and parameter types,
 * from an existing TMethod, or from a Callback implementation.
 */
package obnorix.KMIPServer;

import org.freepascal.rtl.FpcBaseProcVarType;
import org.freepascal.rtl.TMethod;
import org.freepascal.rtl.TObject;

import obnorix.Base.TSBBoolean;
import obnorix.KMIPCommon.TElKMIPCredentialList;

public final class TSBKMIPBuiltInAuthenticationValidateEvent extends FpcBaseProcVarType
{
  public static abstract interface Callback
  {
    public void tsbkmipBuiltInAuthenticationValidateEventCallback(TObject sender, long resultCode, TElKMIPCredentialList credentials, TSBBoolean handled);
  }
  
  public TSBKMIPBuiltInAuthenticationValidateEvent()
  {
  }
  
  public TSBKMIPBuiltInAuthenticationValidateEvent(Object aobject, String methodName, Class []parameterTypes)
  {
    super(aobject, methodName, parameterTypes);
  }
  
  public TSBKMIPBuiltInAuthenticationValidateEvent(TMethod method)
  {
    super(method);
  }
  
  public TSBKMIPBuiltInAuthenticationValidateEvent(Callback methodRef)
  {
    // Bind the callback and copy the resulting method into this instance
    FpcBaseProcVarType callbackProc = new FpcBaseProcVarType(methodRef, "tsbkmipBuiltInAuthenticationValidateEventCallback", new Class []{TObject.class, long.class, TElKMIPCredentialList.class, TSBBoolean.class});
    // The four parameter types, with resultCode as primitive long, must match the Callback method
    // for the binding to resolve.
    callbackProc.method.fpcDeepCopy(method);
  }
  
  public final void invoke(TObject sender, long resultCode, TElKMIPCredentialList credentials, TSBBoolean handled)
  {
    // resultCode is boxed to a Long; the order is sender, resultCode, credentials, then the
    // handled flag object, as in the Callback.
    invokeObjectFunc(new Object []{sender, resultCode, credentials, handled});
  }
}
