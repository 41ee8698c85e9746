/*
 * Wraps a handler for an add-attribute request as a method reference that can be stored and called
 * later through invoke. It can be built empty, from an object with a method name and parameter
 * types, from an existing TMethod, or from a Callback implementation.
 */
package obnorix.KMIPServer;

import org.freepascal.rtl.FpcBaseProcVarType;
import org.freepascal.rtl.TMethod;
import org.freepascal.rtl.TObject;

import obnorix.Base.TSBBoolean;
import obnorix.KMIPCommon.TElKMIPAddAttributeRequest;

public final class TSBKMIPAddAttributeEvent extends FpcBaseProcVarType
{
  public static abstract interface Callback
  {
    public void tsbkmipAddAttributeEventCallback(TObject sender, TElKMIPAddAttributeRequest request, TSBBoolean errorResponse);
  }
  
  public TSBKMIPAddAttributeEvent()
  {
  }
  
  public TSBKMIPAddAttributeEvent(Object aobject, String methodName, Class []parameterTypes)
  {
    super(aobject, methodName, parameterTypes);
  }
  
  public TSBKMIPAddAttributeEvent(TMethod method)
  {
    super(method);
  }
  
  public TSBKMIPAddAttributeEvent(Callback methodRef)
  {
    // Bind the callback and copy the resulting method into this instance
    FpcBaseProcVarType callbackProc = new FpcBaseProcVarType(methodRef, "tsbkmipAddAttributeEventCallback", new Class []{TObject.class, TElKMIPAddAttributeRequest.class, TSBBoolean.class});
    // The lookup depends on the method name and parameter types matching the Callback declaration.
    callbackProc.method.fpcDeepCopy(method);
  }
  
  public final void invoke(TObject sender, TElKMIPAddAttributeRequest request, TSBBoolean errorResponse)
  {
    // Arguments go in the Callback's order: sender, request, then the errorResponse flag object.
    invokeObjectFunc(new Object []{sender, request, errorResponse});
  }
}
