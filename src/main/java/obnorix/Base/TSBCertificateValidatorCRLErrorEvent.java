/*
 * Wraps a handler with no result that takes a sender, a certificate, a CRL distribution point
 * string, the TElCustomCRLRetriever used and an int error code.
 */
package obnorix.Base;

import org.freepascal.rtl.FpcBaseProcVarType;
import org.freepascal.rtl.TMethod;
import org.freepascal.rtl.TObject;

public final class TSBCertificateValidatorCRLErrorEvent extends FpcBaseProcVarType
{

  public TSBCertificateValidatorCRLErrorEvent( )
  {
  }

  public TSBCertificateValidatorCRLErrorEvent( Object targetObject, String methodName, Class[] parameters )
  {
    super( targetObject, methodName, parameters );
  }

  public TSBCertificateValidatorCRLErrorEvent( TMethod method )
  {
    super( method );
  }

  public TSBCertificateValidatorCRLErrorEvent( TSBCertificateValidatorCRLErrorEvent.Callback callback )
{
    // int.class matches the primitive error parameter. The bound method is deep-copied from a
    // temporary wrapper built from the callback.
    new FpcBaseProcVarType( callback, "tsbCertificateValidatorCRLErrorEventCallback", new Class[] {TObject.class, TElX509Certificate.class, String.class, TElCustomCRLRetriever.class, int.class} ).method.fpcDeepCopy( method );
  }

  public interface Callback
  {
    public void tsbCertificateValidatorCRLErrorEventCallback( TObject sender, TElX509Certificate cert, String crlDistributionPoint, TElCustomCRLRetriever retriever, int error );
  }

  public void invoke( TObject sender, TElX509Certificate cert, String crlDistributionPoint, TElCustomCRLRetriever retriever, int error )
  {
    // error is autoboxed to Integer in the argument array.
    invokeObjectFunc( new Object[] {sender, cert, crlDistributionPoint, retriever, error} );
  }



}
