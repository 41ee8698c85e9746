/*
 * Wraps a handler for an archive-object request as a method reference that can be stored and
 * called later through invoke. It can be built empty, from an object with a method name and
 * parameter types, from an existing TMethod, or from a Callback implementation.
 */
package obnorix.KMIPServer;

import org.freepascal.rtl.FpcBaseProcVarType;
import org.freepascal.rtl.TMethod;
import org.freepascal.rtl.TObject;

import obnorix.Base.TSBBoolean;
import obnorix.KMIPCommon.TElKMIPArchiveRequest;

public final class TSBKMIPArchiveObjectEvent extends FpcBaseProcVarType
{
  public static abstract interface Callback
  {
    public void tsbkmipArchiveObjectEventCallback(TObject sender, TElKMIPArchiveRequest request, TSBBoolean errorResponse);
  }
  
  public TSBKMIPArchiveObjectEvent()
  {
  }
  
  public TSBKMIPArchiveObjectEvent(Object aobject, String methodName, Class []parameterTypes)
  {
    super(aobject, methodName, parameterTypes);
  }
  
  public TSBKMIPArchiveObjectEvent(TMethod method)
  {
    super(method);
  }
  
  public TSBKMIPArchiveObjectEvent(Callback methodRef)
  {
    // Bind the callback and copy the resulting method into this instance
    FpcBaseProcVarType callbackProc = new FpcBaseProcVarType(methodRef, "tsbkmipArchiveObjectEventCallback", new Class []{TObject.class, TElKMIPArchiveRequest.class, TSBBoolean.class});
    // Renaming the Callback method or changing its parameters would break this lookup.
    callbackProc.method.fpcDeepCopy(method);
  }
  
  public final void invoke(TObject sender, TElKMIPArchiveRequest request, TSBBoolean errorResponse)
  {
    // Arguments follow the Callback's order: sender, request, then errorResponse.
    invokeObjectFunc(new Object []{sender, request, errorResponse});
  }
}
