/*
 * Adapts a handler for an invalid-password notification into a procedure value with no result. A
 * Callback is bound by its method name and three parameter classes, and invoke forwards sender,
 * provider and a TSBBoolean through invokeObjectFunc in that same order.
 */
package obnorix.Base;

import org.freepascal.rtl.FpcBaseProcVarType;
import org.freepascal.rtl.TMethod;
import org.freepascal.rtl.TObject;

public final class TSBBuiltInCryptoProvUnprotectionPasswordInvalidEvent extends
    FpcBaseProcVarType
{
  public TSBBuiltInCryptoProvUnprotectionPasswordInvalidEvent()
  {
    super();
  }

  public TSBBuiltInCryptoProvUnprotectionPasswordInvalidEvent(Object pHandler,
      String pMethodAddress, Class[] pParams)
  {
    super(pHandler, pMethodAddress, pParams);
  }

  public TSBBuiltInCryptoProvUnprotectionPasswordInvalidEvent(TMethod pMethod)
  {
    super(pMethod);
  }

  public TSBBuiltInCryptoProvUnprotectionPasswordInvalidEvent(Callback pCallback)
  {
    // The type list is the handler's signature; if the Callback method changes without this list
    // changing too, the name and types fall out of step.
    FpcBaseProcVarType tmpCallback =
        new FpcBaseProcVarType(pCallback,
            "tsbBuiltInCryptoProvUnprotectionPasswordInvalidEventCallback", new Class[] {
            TObject.class, TObject.class, TSBBoolean.class });
    tmpCallback.method.fpcDeepCopy(method);
  }

  public final void invoke(TObject pSender, TObject pCryptoProvider, TSBBoolean pUnknownID)
  {
    // pUnknownID is handed over as the caller's own object rather than a copy, so the handler
    // works on the same TSBBoolean.
    invokeObjectFunc(new Object[] { pSender, pCryptoProvider, pUnknownID });
  }

  public interface Callback
  {
    void tsbBuiltInCryptoProvUnprotectionPasswordInvalidEventCallback(TObject pSender,
        TObject pCryptoProvider, TSBBoolean pUnknownID);
  }
}
