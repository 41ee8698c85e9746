/*
 * Wraps a handler with no result that takes a sender and a second TObject passed as cryptoKey.
 * invoke forwards both through invokeObjectFunc.
 */
package obnorix.Base;

import org.freepascal.rtl.FpcBaseProcVarType;
import org.freepascal.rtl.TMethod;
import org.freepascal.rtl.TObject;

public final class TSBCryptoProviderObjectEvent extends FpcBaseProcVarType
{

  public TSBCryptoProviderObjectEvent( )
  {
  }

  public TSBCryptoProviderObjectEvent( Object targetObject, String methodName, Class[] parameters )
  {
    super( targetObject, methodName, parameters );
  }

  public TSBCryptoProviderObjectEvent( TMethod method )
  {
    super( method );
  }

  public TSBCryptoProviderObjectEvent( TSBCryptoProviderObjectEvent.Callback callback )
{
    // Both parameters are registered as TObject.class, so the handler's second parameter is
    // declared as TObject rather than a narrower type.
    new FpcBaseProcVarType( callback, "tsbCryptoProviderObjectEventCallback", new Class[] {TObject.class, TObject.class} ).method.fpcDeepCopy( method );
  }

  public interface Callback
  {
    public void tsbCryptoProviderObjectEventCallback( TObject sender, TObject cryptoKey );
  }

  public void invoke( TObject sender, TObject cryptoKey )
  {
    invokeObjectFunc( new Object[] {sender, cryptoKey} );
  }



}
