/*
 * Wraps a handler with no result that takes a sender, the subject certificate, a
 * TElCustomCertStorage of issuers and a TElCertificateValidationEventParams.
 */
package obnorix.Base;

import org.freepascal.rtl.FpcBaseProcVarType;
import org.freepascal.rtl.TMethod;
import org.freepascal.rtl.TObject;

public final class TSBCertificateValidationEvent extends FpcBaseProcVarType
{

  public TSBCertificateValidationEvent( )
  {
  }

  public TSBCertificateValidationEvent( Object targetObject, String methodName, Class[] parameters )
  {
    super( targetObject, methodName, parameters );
  }

  public TSBCertificateValidationEvent( TMethod method )
  {
    super( method );
  }

  public TSBCertificateValidationEvent( TSBCertificateValidationEvent.Callback callback )
{
    // The name string and the four classes must match tsbCertificateValidationEventCallback
    // exactly. The temporary wrapper's method is then deep-copied into this instance.
    new FpcBaseProcVarType( callback, "tsbCertificateValidationEventCallback", new Class[] {TObject.class, TElX509Certificate.class, TElCustomCertStorage.class, TElCertificateValidationEventParams.class} ).method.fpcDeepCopy( method );
  }

  public interface Callback
  {
    public void tsbCertificateValidationEventCallback( TObject sender, TElX509Certificate subject, TElCustomCertStorage issuerStorage, TElCertificateValidationEventParams params );
  }

  public void invoke( TObject sender, TElX509Certificate subject, TElCustomCertStorage issuerStorage, TElCertificateValidationEventParams params )
  {
    // After sender, the arguments go into the array in the declared order: subject, issuerStorage,
    // params.
    invokeObjectFunc( new Object[] {sender, subject, issuerStorage, params} );
  }



}
