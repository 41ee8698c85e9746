/*
 * Wraps a handler with no result that takes a sender, a certificate, a TSBCertificateValidity, an
 * int reason and a TSBBoolean.
 */
package obnorix.Base;

import org.freepascal.rtl.FpcBaseProcVarType;
import org.freepascal.rtl.TMethod;
import org.freepascal.rtl.TObject;

public final class TSBCertificateFoundInCacheEvent extends FpcBaseProcVarType
{

  public TSBCertificateFoundInCacheEvent( )
  {
  }

  public TSBCertificateFoundInCacheEvent( Object targetObject, String methodName, Class[] parameters )
  {
    super( targetObject, methodName, parameters );
  }

  public TSBCertificateFoundInCacheEvent( TMethod method )
  {
    super( method );
  }

  public TSBCertificateFoundInCacheEvent( TSBCertificateFoundInCacheEvent.Callback callback )
{
    // int.class here matches the primitive int reason in the Callback signature.
    new FpcBaseProcVarType( callback, "tsbCertificateFoundInCacheEventCallback", new Class[] {TObject.class, TElX509Certificate.class, TSBCertificateValidity.class, int.class, TSBBoolean.class} ).method.fpcDeepCopy( method );
  }

  public interface Callback
  {
    public void tsbCertificateFoundInCacheEventCallback( TObject sender, TElX509Certificate certificate, TSBCertificateValidity validity, int reason, TSBBoolean ok2Use );
  }

  public void invoke( TObject sender, TElX509Certificate certificate, TSBCertificateValidity validity, int reason, TSBBoolean ok2Use )
  {
    // reason is autoboxed to Integer in the argument array. ok2Use goes in as the same TSBBoolean
    // object the caller passed, so the handler sees that instance.
    invokeObjectFunc( new Object[] {sender, certificate, validity, reason, ok2Use} );
  }

}
