/*
 * Wraps a handler as a callable procedure value whose call takes a sender, two key-container
 * contexts, public-key bytes, a TSBObject and validation parameters, and returns a boolean. A
 * handler is bound directly, from an existing TMethod, or through the Callback interface. invoke
 * then forwards its six arguments in declared order to invokeObjectFunc and unboxes the result.
 */
package obnorix.Base;

import org.freepascal.rtl.FpcBaseProcVarType;
import org.freepascal.rtl.FpcBaseRecordType;
import org.freepascal.rtl.TMethod;
import org.freepascal.rtl.TObject;

final class TSBBuiltInConditionalListFunc extends FpcBaseProcVarType
{
  public TSBBuiltInConditionalListFunc()
  {
    super();
  }

  public TSBBuiltInConditionalListFunc(Object pHandler, String pMethodAddress, Class[] pParams)
  {
    super(pHandler, pMethodAddress, pParams);
  }

  public TSBBuiltInConditionalListFunc(TMethod pMethod)
  {
    super(pMethod);
  }

  public TSBBuiltInConditionalListFunc(Callback pCallback)
    throws ClassNotFoundException
  {
    // Class.forName("[B") resolves byte[], which is why this constructor declares
    // ClassNotFoundException. The method name and six classes must match the Callback method, and
    // the temporary's bound method is then copied into this object's method field.
    FpcBaseProcVarType tmpCallback = new FpcBaseProcVarType(pCallback,
        "tsbBuiltInConditionalListFuncCallback", new Class[] { TObject.class,
        TElBuiltInCryptoKeyContainerObjectContext.class, Class.forName("[B"),
        TElBuiltInCryptoKeyContainerObjectContext.class, TSBObject.class,
        TElCPParameters.class });
    tmpCallback.method.fpcDeepCopy(method);
  }

  public final boolean invoke(TObject pSender, TElBuiltInCryptoKeyContainerObjectContext pContext,
      byte[] pPubKeyData, TElBuiltInCryptoKeyContainerObjectContext pCurve,
      TSBObject pPublicKey, TElCPParameters pValidationParameters)
  {
    TSBObject tmpPublicKey = new TSBObject();
    // The handler gets a fresh copy of pPublicKey, so changes it makes to that record do not reach
    // the caller's object; a null pPublicKey throws NullPointerException here.
    pPublicKey.fpcDeepCopy((FpcBaseRecordType) tmpPublicKey);
    // A null result makes booleanValue() throw NullPointerException, and a non-Boolean result
    // throws ClassCastException.
    return ((Boolean) invokeObjectFunc(new Object[] { pSender, pContext, pPubKeyData, pCurve,
        tmpPublicKey, pValidationParameters })).booleanValue();
  }

  public interface Callback
  {
    boolean tsbBuiltInConditionalListFuncCallback(TObject pSender,
        TElBuiltInCryptoKeyContainerObjectContext pContext, byte[] pPubKeyData,
        TElBuiltInCryptoKeyContainerObjectContext pCurve, TSBObject pPublicKey,
        TElCPParameters pValidationParameters);
  }
}
