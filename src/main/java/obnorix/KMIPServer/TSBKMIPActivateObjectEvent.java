/*
 * Wraps a handler for an activate-object request as a method reference that can be stored and
 * called later through invoke. It can be built empty, from an object with a method name and
 * parameter types, from an existing TMethod, or from a Callback implementation.
 */
package obnorix.KMIPServer;

import org.freepascal.rtl.FpcBaseProcVarType;
import org.freepascal.rtl.TMethod;
import org.freepascal.rtl.TObject;

import obnorix.Base.TSBBoolean;
import obnorix.KMIPCommon.TElKMIPActivateRequest;

public final class TSBKMIPActivateObjectEvent extends FpcBaseProcVarType
{
  public static abstract interface Callback
  {
    public void tsbkmipActivateObjectEventCallback(TObject sender, TElKMIPActivateRequest request, TSBBoolean errorResponse);
  }
  
  public TSBKMIPActivateObjectEvent()
  {
  }
  
  public TSBKMIPActivateObjectEvent(Object aobject, String methodName, Class []parameterTypes)
  {
    super(aobject, methodName, parameterTypes);
  }
  
  public TSBKMIPActivateObjectEvent(TMethod method)
  {
    super(method);
  }
  
  public TSBKMIPActivateObjectEvent(Callback methodRef)
  {
    // Bind the callback and copy the resulting method into this instance
    FpcBaseProcVarType callbackProc = new FpcBaseProcVarType(methodRef, "tsbkmipActivateObjectEventCallback", new Class []{TObject.class, TElKMIPActivateRequest.class, TSBBoolean.class});
    // The lookup relies on the name and the three parameter types matching the Callback method
    // exactly.
    callbackProc.method.fpcDeepCopy(method);
  }
  
  public final void invoke(TObject sender, TElKMIPActivateRequest request, TSBBoolean errorResponse)
  {
    // The array order follows the Callback's parameters: sender, request, then the errorResponse
    // flag object.
    invokeObjectFunc(new Object []{sender, request, errorResponse});
  }
}
