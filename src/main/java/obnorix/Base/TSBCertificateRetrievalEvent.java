/*
 * Wraps a handler that takes a sender, a certificate, a TSBGeneralName and an issuer DN string and
 * returns a TElX509Certificate, cast from whatever invokeObjectFunc gives back.
 */
package obnorix.Base;

import org.freepascal.rtl.FpcBaseProcVarType;
import org.freepascal.rtl.TMethod;
import org.freepascal.rtl.TObject;

public final class TSBCertificateRetrievalEvent extends FpcBaseProcVarType
{

  public TSBCertificateRetrievalEvent( )
  {
  }

  public TSBCertificateRetrievalEvent( Object targetObject, String methodName, Class[] parameters )
  {
    super( targetObject, methodName, parameters );
  }

  public TSBCertificateRetrievalEvent( TMethod method )
  {
    super( method );
  }

  public TSBCertificateRetrievalEvent( TSBCertificateRetrievalEvent.Callback callback )
{
    // The method of a temporary wrapper built from the callback is deep-copied into this instance.
    // The four classes must follow the Callback parameter order.
    new FpcBaseProcVarType( callback, "tsbCertificateRetrievalEventCallback", new Class[] {TObject.class, TElX509Certificate.class, TSBGeneralName.class, String.class} ).method.fpcDeepCopy( method );
  }

  public interface Callback
  {
    public TElX509Certificate tsbCertificateRetrievalEventCallback( TObject sender, TElX509Certificate ref_rawCertificate, TSBGeneralName name, String issuerDN );
  }

  public TElX509Certificate invoke( TObject sender, TElX509Certificate ref_rawCertificate, TSBGeneralName name, String issuerDN )
  {
    // If invokeObjectFunc returns an object of another type, the cast throws ClassCastException. A
    // null result passes through as null.
    return (TElX509Certificate) invokeObjectFunc( new Object[] {sender, ref_rawCertificate, name, issuerDN} );
  }


}
