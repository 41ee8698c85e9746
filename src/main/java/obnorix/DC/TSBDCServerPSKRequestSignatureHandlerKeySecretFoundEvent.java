/*
 * Holds one handler that is fired with the sender and a key identity string. The handler is bound
 * from a Callback, a TMethod, or an object, method name and type list. invoke forwards both values
 * to invokeObjectFunc and returns nothing, so the handler has no argument through which to answer.
 */
package obnorix.DC;

import org.freepascal.rtl.FpcBaseProcVarType;
import org.freepascal.rtl.TMethod;
import org.freepascal.rtl.TObject;

public final class TSBDCServerPSKRequestSignatureHandlerKeySecretFoundEvent extends FpcBaseProcVarType
{

  public static interface Callback
  {
    void tsbdcServerPSKRequestSignatureHandlerKeySecretFoundEventCallback(TObject sender, String keyIdentity);
  }

  public TSBDCServerPSKRequestSignatureHandlerKeySecretFoundEvent()
  {
    super();
  }

  public TSBDCServerPSKRequestSignatureHandlerKeySecretFoundEvent(Object o, String s, Class[] cs)
  {
    super(o, s, cs);
  }

  public TSBDCServerPSKRequestSignatureHandlerKeySecretFoundEvent(TMethod method)
  {
    super(method);
  }

  /**
   * String.class here matches the plain String keyIdentity parameter of the Callback method.
   */
  public TSBDCServerPSKRequestSignatureHandlerKeySecretFoundEvent(TSBDCServerPSKRequestSignatureHandlerKeySecretFoundEvent.Callback callback)
  {
    // bind the callback in a temporary and copy its method into this instance
    FpcBaseProcVarType procVar = new FpcBaseProcVarType(callback, "tsbdcServerPSKRequestSignatureHandlerKeySecretFoundEventCallback", new Class[] {TObject.class, String.class});
    procVar.method.fpcDeepCopy(method);
  }

  public final void invoke(TObject sender, String keyIdentity)
  {
    // The result is discarded.
    super.invokeObjectFunc(new Object[] {sender, keyIdentity});
  }


}
