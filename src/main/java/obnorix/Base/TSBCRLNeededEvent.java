/*
 * Wraps a handler that takes a sender, a certificate, its issuer certificate and a CRL storage and
 * returns a TElCustomCRLStorage. invoke packs the four arguments into an array in that order,
 * calls invokeObjectFunc and casts the result.
 */
package obnorix.Base;

import org.freepascal.rtl.FpcBaseProcVarType;
import org.freepascal.rtl.TMethod;
import org.freepascal.rtl.TObject;

public final class TSBCRLNeededEvent extends FpcBaseProcVarType
{

  public TSBCRLNeededEvent( )
  {
  }

  public TSBCRLNeededEvent( Object targetObject, String methodName, Class[] parameters )
  {
    super( targetObject, methodName, parameters );
  }

  public TSBCRLNeededEvent( TMethod method )
  {
    super( method );
  }

  public TSBCRLNeededEvent( TSBCRLNeededEvent.Callback callback )
{
    // A temporary wrapper is built from the callback, its method name and its parameter classes,
    // and that wrapper's method is deep-copied into this instance. The string and class list must
    // follow the Callback signature.
    new FpcBaseProcVarType( callback, "tsbcrlNeededEventCallback", new Class[] {TObject.class, TElX509Certificate.class, TElX509Certificate.class, TElCustomCRLStorage.class} ).method.fpcDeepCopy( method );
  }

  public interface Callback
  {
    public TElCustomCRLStorage tsbcrlNeededEventCallback( TObject sender, TElX509Certificate cert, TElX509Certificate issuerCert, TElCustomCRLStorage storage );
  }

  public TElCustomCRLStorage invoke( TObject sender, TElX509Certificate cert, TElX509Certificate issuerCert, TElCustomCRLStorage storage )
  {
    return (TElCustomCRLStorage) invokeObjectFunc( new Object[] {sender, cert, issuerCert, storage} );
  }



}
