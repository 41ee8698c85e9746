/*
 * Wraps a handler with no result that takes a sender and a TSBBoolean named ok2Continue. invoke
 * forwards both through invokeObjectFunc.
 */
package obnorix.Base;

import org.freepascal.rtl.FpcBaseProcVarType;
import org.freepascal.rtl.TMethod;
import org.freepascal.rtl.TObject;

public final class TSBDNSClientTimeoutEvent extends FpcBaseProcVarType
{

  public TSBDNSClientTimeoutEvent( )
  {
  }

  public TSBDNSClientTimeoutEvent( Object targetObject, String methodName, Class[] parameters )
  {
    super( targetObject, methodName, parameters );
  }

  public TSBDNSClientTimeoutEvent( TMethod method )
  {
    super( method );
  }

  public TSBDNSClientTimeoutEvent( TSBDNSClientTimeoutEvent.Callback callback )
{
    // The class list, TObject then TSBBoolean, must match tsbdnsClientTimeoutEventCallback's
    // parameters in order.
    new FpcBaseProcVarType( callback, "tsbdnsClientTimeoutEventCallback", new Class[] {TObject.class, TSBBoolean.class} ).method.fpcDeepCopy( method );
  }

  public interface Callback
  {
    public void tsbdnsClientTimeoutEventCallback( TObject sender, TSBBoolean ok2Continue );
  }

  public void invoke( TObject sender, TSBBoolean ok2Continue )
  {
    // ok2Continue goes into the array as the caller's own TSBBoolean object, so the handler works
    // on that same instance.
    invokeObjectFunc( new Object[] {sender, ok2Continue} );
  }



}
