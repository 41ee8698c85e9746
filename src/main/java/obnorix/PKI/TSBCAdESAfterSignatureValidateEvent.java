/*
 * Wraps a handler for the point after a CAdES signature has been validated, passing the CAdES
 * type, a CAdES validity flag and the CMS validity. A handler is bound through one of the
 * constructors. invoke then puts the five arguments into an array in declared order and hands them
 * to the inherited invokeObjectFunc.
 */
package obnorix.PKI;

import org.freepascal.rtl.FpcBaseProcVarType;
import org.freepascal.rtl.TMethod;
import org.freepascal.rtl.TObject;

import obnorix.Base.TSBCMSSignatureValidity;

public final class TSBCAdESAfterSignatureValidateEvent extends FpcBaseProcVarType
{
  public TSBCAdESAfterSignatureValidateEvent()
  {
    super();
  }
  
  public TSBCAdESAfterSignatureValidateEvent(TMethod aMethod)
  {
    super(aMethod);
  }
  
  public TSBCAdESAfterSignatureValidateEvent(Object aTarget, String aFunctionName, Class[] aObjectsArray)
  {
    super(aTarget, aFunctionName, aObjectsArray);
  }
  
  public interface Callback
  {
    void tsbcAdESAfterSignatureValidateEventCallback(
      TObject sender,
      TElCMSSignature signature,
      TSBCAdESSignatureType cAdESType,
      boolean cADESValid,
      TSBCMSSignatureValidity cmsValidity
    );
  }
  
  public TSBCAdESAfterSignatureValidateEvent(Callback callback)
  {
    // The name literal and type list repeat the Callback method's signature, and Boolean.TYPE is
    // primitive boolean to match cADESValid. Changing that parameter needs the same change here.
    super(callback, "tsbcAdESAfterSignatureValidateEventCallback", new Class[] { TObject.class, TElCMSSignature.class, TSBCAdESSignatureType.class, Boolean.TYPE, TSBCMSSignatureValidity.class });
  }
  
  public final void invoke(
    TObject sender,
    TElCMSSignature signature,
    TSBCAdESSignatureType cAdESType,
    boolean cADESValid,
    TSBCMSSignatureValidity cmsValidity
  )
  {
    invokeObjectFunc(new Object[]{ sender, signature, cAdESType, cADESValid, cmsValidity });
  }

}
