/*
 * Holds one handler that is asked for a timestamping client and fires it with the sender and a
 * TSBDCCMSTSPClientNeededEventParams object. The handler is bound from a Callback, a TMethod, or
 * an object, method name and type list. Because a single parameter object is passed, the handler
 * answers by setting fields on that object rather than through extra arguments.
 */
package obnorix.DC;

import org.freepascal.rtl.FpcBaseProcVarType;
import org.freepascal.rtl.TMethod;
import org.freepascal.rtl.TObject;

public final class TSBDCCMSTSPClientNeededEvent extends FpcBaseProcVarType
{

  public static interface Callback
  {
    void tsbdccmstspClientNeededEventCallback(TObject sender, TSBDCCMSTSPClientNeededEventParams eventParams);
  }

  public TSBDCCMSTSPClientNeededEvent()
  {
    super();
  }

  public TSBDCCMSTSPClientNeededEvent(Object o, String s, Class[] cs)
  {
    super(o, s, cs);
  }

  public TSBDCCMSTSPClientNeededEvent(TMethod method)
  {
    super(method);
  }

  /**
   * The Class list must stay in step with the Callback method's two parameters.
   */
  public TSBDCCMSTSPClientNeededEvent(TSBDCCMSTSPClientNeededEvent.Callback callback)
  {
    // bind the callback in a temporary and copy its method into this instance
    FpcBaseProcVarType procVar = new FpcBaseProcVarType(callback, "tsbdccmstspClientNeededEventCallback", new Class[] {TObject.class, TSBDCCMSTSPClientNeededEventParams.class});
    procVar.method.fpcDeepCopy(method);
  }

  public final void invoke(TObject sender, TSBDCCMSTSPClientNeededEventParams eventParams)
  {
    // The return value is ignored, since any results travel in the fields of eventParams.
    super.invokeObjectFunc(new Object[] {sender, eventParams});
  }


}
