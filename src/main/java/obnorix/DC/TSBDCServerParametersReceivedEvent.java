/*
 * Holds one handler that is fired with the sender and a TElRelativeDistinguishedName of requested
 * parameters. The handler is bound from a Callback, a TMethod, or an object, method name and type
 * list. invoke forwards both values to invokeObjectFunc and returns nothing.
 */
package obnorix.DC;

import org.freepascal.rtl.FpcBaseProcVarType;
import org.freepascal.rtl.TMethod;
import org.freepascal.rtl.TObject;

import obnorix.Base.TElRelativeDistinguishedName;

public final class TSBDCServerParametersReceivedEvent extends FpcBaseProcVarType
{

  public static interface Callback
  {
    void tsbdcServerParametersReceivedEventCallback(TObject sender, TElRelativeDistinguishedName requestedParams);
  }

  public TSBDCServerParametersReceivedEvent()
  {
    super();
  }

  public TSBDCServerParametersReceivedEvent(Object o, String s, Class[] cs)
  {
    super(o, s, cs);
  }

  public TSBDCServerParametersReceivedEvent(TMethod method)
  {
    super(method);
  }

  /**
   * The Class list must match the two Callback parameters in order.
   */
  public TSBDCServerParametersReceivedEvent(TSBDCServerParametersReceivedEvent.Callback callback)
  {
    // bind the callback in a temporary and copy its method into this instance
    FpcBaseProcVarType procVar = new FpcBaseProcVarType(callback, "tsbdcServerParametersReceivedEventCallback", new Class[] {TObject.class, TElRelativeDistinguishedName.class});
    procVar.method.fpcDeepCopy(method);
  }

  public final void invoke(TObject sender, TElRelativeDistinguishedName requestedParams)
  {
    // The requestedParams object itself is placed in the argument array.
    super.invokeObjectFunc(new Object[] {sender, requestedParams});
  }


}
