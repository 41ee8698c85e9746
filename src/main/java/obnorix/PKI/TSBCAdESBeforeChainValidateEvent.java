/*
 * Carries a handler run before a certificate chain is validated for a CAdES signature. Besides the
 * signature and its CAdES type, it passes a timestampChain flag and the last certificate. invoke
 * forwards all five in declared order through invokeObjectFunc.
 */
package obnorix.PKI;

import org.freepascal.rtl.FpcBaseProcVarType;
import org.freepascal.rtl.TMethod;
import org.freepascal.rtl.TObject;

import obnorix.Base.TElX509Certificate;

public final class TSBCAdESBeforeChainValidateEvent extends FpcBaseProcVarType
{
  public TSBCAdESBeforeChainValidateEvent()
  {
    super();
  }
  
  public TSBCAdESBeforeChainValidateEvent(TMethod aMethod)
  {
    super(aMethod);
  }
  
  public TSBCAdESBeforeChainValidateEvent(Object aTarget, String aFunctionName, Class[] aObjectsArray)
  {
    super(aTarget, aFunctionName, aObjectsArray);
  }
  
  public interface Callback
  {
    void tsbcAdESBeforeChainValidateEventCallback(
      TObject sender,
      TElCMSSignature signature,
      TSBCAdESSignatureType cAdESType,
      boolean timestampChain,
      TElX509Certificate lastCert
    );
  }
  
  public TSBCAdESBeforeChainValidateEvent(Callback callback)
  {
    // Boolean.TYPE is the primitive boolean class for timestampChain. Boolean.class would name a
    // different parameter type than the interface declares.
    super(callback, "tsbcAdESBeforeChainValidateEventCallback", new Class[] { TObject.class, TElCMSSignature.class, TSBCAdESSignatureType.class, Boolean.TYPE, TElX509Certificate.class });
  }
  
  public final void invoke(
    TObject sender,
    TElCMSSignature signature,
    TSBCAdESSignatureType cAdESType,
    boolean timestampChain,
    TElX509Certificate lastCert
  )
  {
    invokeObjectFunc(new Object[]{ sender, signature, cAdESType, timestampChain, lastCert });
  }

}
