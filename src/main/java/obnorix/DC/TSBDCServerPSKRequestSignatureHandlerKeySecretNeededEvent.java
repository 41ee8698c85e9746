/*
 * Holds one handler that is fired with the sender, a key identity string and a TSBString. The
 * handler is bound from a Callback, a TMethod, or an object, method name and type list. invoke
 * forwards the three values in declared order to invokeObjectFunc and returns nothing.
 */
package obnorix.DC;

import org.freepascal.rtl.FpcBaseProcVarType;
import org.freepascal.rtl.TMethod;
import org.freepascal.rtl.TObject;

import obnorix.Base.TSBString;

public final class TSBDCServerPSKRequestSignatureHandlerKeySecretNeededEvent extends FpcBaseProcVarType
{

  public static interface Callback
  {
    void tsbdcServerPSKRequestSignatureHandlerKeySecretNeededEventCallback(TObject sender, String keyIdentity, TSBString secret);
  }

  public TSBDCServerPSKRequestSignatureHandlerKeySecretNeededEvent()
  {
    super();
  }

  public TSBDCServerPSKRequestSignatureHandlerKeySecretNeededEvent(Object o, String s, Class[] cs)
  {
    super(o, s, cs);
  }

  public TSBDCServerPSKRequestSignatureHandlerKeySecretNeededEvent(TMethod method)
  {
    super(method);
  }

  /**
   * The second entry is String.class and the third is TSBString.class, matching the Callback
   * order. Swapping them would no longer describe the interface method.
   */
  public TSBDCServerPSKRequestSignatureHandlerKeySecretNeededEvent(TSBDCServerPSKRequestSignatureHandlerKeySecretNeededEvent.Callback callback)
  {
    // bind the callback in a temporary and copy its method into this instance
    FpcBaseProcVarType procVar = new FpcBaseProcVarType(callback, "tsbdcServerPSKRequestSignatureHandlerKeySecretNeededEventCallback", new Class[] {TObject.class, String.class, TSBString.class});
    procVar.method.fpcDeepCopy(method);
  }

  public final void invoke(TObject sender, String keyIdentity, TSBString secret)
  {
    // The secret object is passed along unchanged in the argument array.
    super.invokeObjectFunc(new Object[] {sender, keyIdentity, secret});
  }


}
