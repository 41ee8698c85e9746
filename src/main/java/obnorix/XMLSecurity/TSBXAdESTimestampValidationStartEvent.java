/*
 * Wraps a callback with no result that is fired when a timestamp's validation begins, passing the
 * sender, the timestamp info, its index and an event-parameters object. It can be stored as a
 * procedure variable and run through invoke, and the Callback constructor binds by method name and
 * parameter types.
 */
package obnorix.XMLSecurity;

import org.freepascal.rtl.FpcBaseProcVarType;
import org.freepascal.rtl.TMethod;
import org.freepascal.rtl.TObject;

import obnorix.Base.TElClientTSPInfo;

public final class TSBXAdESTimestampValidationStartEvent extends FpcBaseProcVarType
{
  public TSBXAdESTimestampValidationStartEvent()
  {
  }

  public TSBXAdESTimestampValidationStartEvent(Object target, String method, Class[] parameterTypes)
  {
    super(target, method, parameterTypes);
  }

  public TSBXAdESTimestampValidationStartEvent(TMethod method)
  {
    super(method);
  }

  public static interface Callback
  {
    void tsbxAdESTimestampValidationStartEventCallback(TObject Sender, TElClientTSPInfo Info, int TimestampIndex, TElXAdESTimestampValidationStartEventParams params);
  }

  public TSBXAdESTimestampValidationStartEvent(TSBXAdESTimestampValidationStartEvent.Callback callback)
  {
    // Integer.TYPE matches the primitive int index, and the order of the class array must match
    // the Callback method's parameters.
    FpcBaseProcVarType procVar = new FpcBaseProcVarType(callback, "tsbxAdESTimestampValidationStartEventCallback", new Class[] { TObject.class, TElClientTSPInfo.class, Integer.TYPE, TElXAdESTimestampValidationStartEventParams.class });
    // Copies the binding from the temporary wrapper into this object's inherited method field.
    procVar.method.fpcDeepCopy(method);
  }

  public final void invoke(TObject Sender, TElClientTSPInfo Info, int TimestampIndex, TElXAdESTimestampValidationStartEventParams params)
  {
    // The index is boxed for the Object array, and the params object is passed through unchanged
    // as the same reference.
    invokeObjectFunc(new Object[] { Sender, Info, Integer.valueOf(TimestampIndex), params });
  }
}
