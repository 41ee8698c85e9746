/*
 * Adapts a handler for a password request during unprotection into a procedure value with no
 * result. The Callback constructor binds the handler's method by name and five parameter classes,
 * and invoke forwards sender, provider, username, password and handled flag to invokeObjectFunc in
 * that order.
 */
package obnorix.Base;

import org.freepascal.rtl.FpcBaseProcVarType;
import org.freepascal.rtl.TMethod;
import org.freepascal.rtl.TObject;

public final class TSBBuiltInCryptoProvUnprotectionPasswordNeededEvent extends FpcBaseProcVarType
{
  public TSBBuiltInCryptoProvUnprotectionPasswordNeededEvent()
  {
    super();
  }

  public TSBBuiltInCryptoProvUnprotectionPasswordNeededEvent(Object pHandler,
      String pMethodAddress, Class[] pParams)
  {
    super(pHandler, pMethodAddress, pParams);
  }

  public TSBBuiltInCryptoProvUnprotectionPasswordNeededEvent(TMethod pMethod)
  {
    super(pMethod);
  }

  public TSBBuiltInCryptoProvUnprotectionPasswordNeededEvent(Callback pCallback)
  {
    // Unlike TSBBuiltInCryptoProvProtectionPasswordNeededEvent, the third class here is String
    // rather than TSBString, so the Callback signature and this list must both keep that
    // difference.
    FpcBaseProcVarType tmpCallback =
        new FpcBaseProcVarType(pCallback,
            "tsbBuiltInCryptoProvUnprotectionPasswordNeededEventCallback", new Class[] {
            TObject.class, TObject.class, String.class, TSBString.class, TSBBoolean.class });
    tmpCallback.method.fpcDeepCopy(method);
  }

  public final void invoke(TObject pSender, TObject pCryptoProvider, String pUsername,
      TSBString pPassword, TSBBoolean pHandled)
  {
    // pUsername is a java.lang.String and so immutable, while pPassword and pHandled are wrapper
    // objects passed on without copying.
    invokeObjectFunc(new Object[] { pSender, pCryptoProvider, pUsername, pPassword, pHandled });
  }

  public interface Callback
  {
    void tsbBuiltInCryptoProvUnprotectionPasswordNeededEventCallback(TObject pSender,
        TObject pCryptoProvider, String pUsername, TSBString pPassword, TSBBoolean pHandled);
  }
}
