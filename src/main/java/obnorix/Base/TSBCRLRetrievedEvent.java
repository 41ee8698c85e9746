/*
 * Wraps a handler with no result that takes a sender, a certificate, its issuer certificate, a
 * TSBGeneralName, a location string and a TElAbstractCRL.
 */
package obnorix.Base;

import org.freepascal.rtl.FpcBaseProcVarType;
import org.freepascal.rtl.TMethod;
import org.freepascal.rtl.TObject;

public final class TSBCRLRetrievedEvent extends FpcBaseProcVarType
{

  public TSBCRLRetrievedEvent( )
  {
  }

  public TSBCRLRetrievedEvent( Object targetObject, String methodName, Class[] parameters )
  {
    super( targetObject, methodName, parameters );
  }

  public TSBCRLRetrievedEvent( TMethod method )
  {
    super( method );
  }

  public TSBCRLRetrievedEvent( TSBCRLRetrievedEvent.Callback callback )
{
    // Binds by copying the method of a temporary wrapper built from the callback. The six classes
    // listed must stay in the order of tsbcrlRetrievedEventCallback's parameters.
    new FpcBaseProcVarType( callback, "tsbcrlRetrievedEventCallback", new Class[] {TObject.class, TElX509Certificate.class, TElX509Certificate.class, TSBGeneralName.class, String.class, TElAbstractCRL.class} ).method.fpcDeepCopy( method );
  }

  public interface Callback
  {
    public void tsbcrlRetrievedEventCallback( TObject sender, TElX509Certificate cert, TElX509Certificate issuerCert, TSBGeneralName uri, String crlLocation, TElAbstractCRL crl );
  }

  public void invoke( TObject sender, TElX509Certificate cert, TElX509Certificate issuerCert, TSBGeneralName uri, String crlLocation, TElAbstractCRL crl )
  {
    // The value from invokeObjectFunc is dropped because the handler type returns void.
    invokeObjectFunc( new Object[] {sender, cert, issuerCert, uri, crlLocation, crl} );
  }



}
