/*
 * Wraps a handler with no result that takes a sender, a certificate and a
 * TElX509CertificateValidateResult. invoke forwards the three, in that order, through
 * invokeObjectFunc.
 */
package obnorix.Base;

import org.freepascal.rtl.FpcBaseProcVarType;
import org.freepascal.rtl.TMethod;
import org.freepascal.rtl.TObject;

public final class TSBCertificateValidateEvent extends FpcBaseProcVarType
{

  public TSBCertificateValidateEvent( )
  {
  }

  public TSBCertificateValidateEvent( Object targetObject, String methodName, Class[] parameters )
  {
    super( targetObject, methodName, parameters );
  }

  public TSBCertificateValidateEvent( TMethod method )
  {
    super( method );
  }

  public TSBCertificateValidateEvent( TSBCertificateValidateEvent.Callback callback )
{
    // Binds by deep-copying the method of a temporary wrapper built from the callback, its method
    // name and the three parameter classes.
    new FpcBaseProcVarType( callback, "tsbCertificateValidateEventCallback", new Class[] {TObject.class, TElX509Certificate.class, TElX509CertificateValidateResult.class} ).method.fpcDeepCopy( method );
  }

  public interface Callback
  {
    public void tsbCertificateValidateEventCallback( TObject sender, TElX509Certificate certificate, TElX509CertificateValidateResult result );
  }

  public void invoke( TObject sender, TElX509Certificate certificate, TElX509CertificateValidateResult result )
  {
    invokeObjectFunc( new Object[] {sender, certificate, result} );
  }



}
