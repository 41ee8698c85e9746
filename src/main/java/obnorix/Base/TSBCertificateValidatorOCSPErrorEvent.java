/*
 * Wraps a handler with no result that takes a sender, a certificate, an OCSP location string, the
 * TElOCSPClient involved and an int error code.
 */
package obnorix.Base;

import org.freepascal.rtl.FpcBaseProcVarType;
import org.freepascal.rtl.TMethod;
import org.freepascal.rtl.TObject;

public final class TSBCertificateValidatorOCSPErrorEvent extends FpcBaseProcVarType
{

  public TSBCertificateValidatorOCSPErrorEvent( )
  {
  }

  public TSBCertificateValidatorOCSPErrorEvent( Object targetObject, String methodName, Class[] parameters )
  {
    super( targetObject, methodName, parameters );
  }

  public TSBCertificateValidatorOCSPErrorEvent( TMethod method )
  {
    super( method );
  }

  public TSBCertificateValidatorOCSPErrorEvent( TSBCertificateValidatorOCSPErrorEvent.Callback callback )
{
    // The class list mirrors tsbCertificateValidatorOCSPErrorEventCallback, with int.class for the
    // primitive error. The temporary wrapper's method is deep-copied into this instance.
    new FpcBaseProcVarType( callback, "tsbCertificateValidatorOCSPErrorEventCallback", new Class[] {TObject.class, TElX509Certificate.class, String.class, TElOCSPClient.class, int.class} ).method.fpcDeepCopy( method );
  }

  public interface Callback
  {
    public void tsbCertificateValidatorOCSPErrorEventCallback( TObject sender, TElX509Certificate cert, String ocspLocation, TElOCSPClient client, int error );
  }

  public void invoke( TObject sender, TElX509Certificate cert, String ocspLocation, TElOCSPClient client, int error )
  {
    // error is autoboxed to Integer. The void handler leaves nothing to return.
    invokeObjectFunc( new Object[] {sender, cert, ocspLocation, client, error} );
  }

}
