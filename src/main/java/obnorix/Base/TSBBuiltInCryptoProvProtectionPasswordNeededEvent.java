/*
 * Adapts a handler for a password-needed notification into a procedure value that returns nothing.
 * The Callback constructor binds the handler's method by name and parameter types, and invoke
 * packs sender, provider, username, hint and handled flag into an Object array for
 * invokeObjectFunc.
 */
package obnorix.Base;

import org.freepascal.rtl.FpcBaseProcVarType;
import org.freepascal.rtl.TMethod;
import org.freepascal.rtl.TObject;

public final class TSBBuiltInCryptoProvProtectionPasswordNeededEvent extends FpcBaseProcVarType
{
  public TSBBuiltInCryptoProvProtectionPasswordNeededEvent()
  {
    super();
  }

  public TSBBuiltInCryptoProvProtectionPasswordNeededEvent(Object pHandler, String pMethodAddress,
      Class[] pParams)
  {
    super(pHandler, pMethodAddress, pParams);
  }

  public TSBBuiltInCryptoProvProtectionPasswordNeededEvent(TMethod pMethod)
  {
    super(pMethod);
  }

  public TSBBuiltInCryptoProvProtectionPasswordNeededEvent(Callback pCallback)
  {
    // The five classes must stay in the order of both the Callback method's parameters and the
    // array built in invoke; the binding is then copied into this object's method field.
    FpcBaseProcVarType tmpCallback =
        new FpcBaseProcVarType(pCallback,
            "tsbBuiltInCryptoProvProtectionPasswordNeededEventCallback", new Class[] {
            TObject.class, TObject.class, TSBString.class, TSBString.class, TSBBoolean.class });
    tmpCallback.method.fpcDeepCopy(method);
  }

  public final void invoke(TObject pSender, TObject pCryptoProvider, TSBString pUsername,
      TSBString pPasswordHint, TSBBoolean pHandled)
  {
    // The references go in unchanged, with no copy taken, so the handler sees the very TSBString
    // and TSBBoolean objects the caller holds.
    invokeObjectFunc(new Object[] { pSender, pCryptoProvider, pUsername, pPasswordHint, pHandled });
  }

  public interface Callback
  {
    void tsbBuiltInCryptoProvProtectionPasswordNeededEventCallback(TObject pSender,
        TObject pCryptoProvider, TSBString pUsername, TSBString pPasswordHint, TSBBoolean pHandled);
  }
}
