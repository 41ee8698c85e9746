/*
 * Holds one handler for a prepared signed CMS message and fires it with the sender and that
 * message. The handler is bound from a Callback, a TMethod, or an object, method name and type
 * list, and invoke hands both arguments to invokeObjectFunc.
 */
package obnorix.DC;

import org.freepascal.rtl.FpcBaseProcVarType;
import org.freepascal.rtl.TMethod;
import org.freepascal.rtl.TObject;

import obnorix.PKI.TElSignedCMSMessage;

public final class TSBDCCMSPreparedEvent extends FpcBaseProcVarType
{

  public static interface Callback
  {
    void tsbdccmsPreparedEventCallback(TObject sender, TElSignedCMSMessage CMS);
  }

  public TSBDCCMSPreparedEvent()
  {
    super();
  }

  public TSBDCCMSPreparedEvent(Object o, String s, Class[] cs)
  {
    super(o, s, cs);
  }

  public TSBDCCMSPreparedEvent(TMethod method)
  {
    super(method);
  }

  /**
   * The two Class entries follow the Callback signature in order.
   */
  public TSBDCCMSPreparedEvent(TSBDCCMSPreparedEvent.Callback callback)
  {
    // bind the callback in a temporary and copy its method into this instance
    FpcBaseProcVarType procVar = new FpcBaseProcVarType(callback, "tsbdccmsPreparedEventCallback", new Class[] {TObject.class, TElSignedCMSMessage.class});
    procVar.method.fpcDeepCopy(method);
  }

  public final void invoke(TObject sender, TElSignedCMSMessage CMS)
  {
    // The arguments go in the same order as the Class list used when binding.
    super.invokeObjectFunc(new Object[] {sender, CMS});
  }


}
