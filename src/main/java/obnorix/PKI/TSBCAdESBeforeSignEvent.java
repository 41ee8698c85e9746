/*
 * Holds a handler run before signing, given the signature, the signing certificate and a storage
 * of chain certificates. invoke forwards the four arguments in that order through
 * invokeObjectFunc. The Callback constructor's type list names the same four classes in the same
 * order.
 */
package obnorix.PKI;

import org.freepascal.rtl.FpcBaseProcVarType;
import org.freepascal.rtl.TMethod;
import org.freepascal.rtl.TObject;

import obnorix.Base.TElCustomCertStorage;
import obnorix.Base.TElX509Certificate;

public final class TSBCAdESBeforeSignEvent extends FpcBaseProcVarType
{
  public TSBCAdESBeforeSignEvent()
  {
    super();
  }
  
  public TSBCAdESBeforeSignEvent(TMethod aMethod)
  {
    super(aMethod);
  }
  
  public TSBCAdESBeforeSignEvent(Object aTarget, String aFunctionName, Class[] aObjectsArray)
  {
    super(aTarget, aFunctionName, aObjectsArray);
  }
  
  public interface Callback
  {
    void tsbcAdESBeforeSignEventCallback(
      TObject sender,
      TElCMSSignature signature,
      TElX509Certificate certificate,
      TElCustomCertStorage chainCertificates
    );
  }
  
  public TSBCAdESBeforeSignEvent(Callback callback)
  {
    super(callback, "tsbcAdESBeforeSignEventCallback", new Class[] { TObject.class, TElCMSSignature.class, TElX509Certificate.class, TElCustomCertStorage.class });
  }
  
  /**
   * Returns nothing, so whatever invokeObjectFunc returns is dropped.
   */
  public final void invoke(
    TObject sender,
    TElCMSSignature signature,
    TElX509Certificate certificate,
    TElCustomCertStorage chainCertificates
  )
  {
    invokeObjectFunc(new Object[]{ sender, signature, certificate, chainCertificates });
  }

}
