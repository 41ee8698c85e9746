/*
 * Wraps a handler with no result that takes a sender and a TElDNSMessage. invoke forwards both, in
 * that order, through invokeObjectFunc.
 */
package obnorix.Base;

import org.freepascal.rtl.FpcBaseProcVarType;
import org.freepascal.rtl.TMethod;
import org.freepascal.rtl.TObject;

public final class TSBDNSClientSendingEvent extends FpcBaseProcVarType
{

  public TSBDNSClientSendingEvent( )
  {
  }

  public TSBDNSClientSendingEvent( Object targetObject, String methodName, Class[] parameters )
  {
    super( targetObject, methodName, parameters );
  }

  public TSBDNSClientSendingEvent( TMethod method )
  {
    super( method );
  }

  public TSBDNSClientSendingEvent( TSBDNSClientSendingEvent.Callback callback )
{
    // Binds by deep-copying the method of a temporary wrapper built from the callback, its method
    // name and the two parameter classes.
    new FpcBaseProcVarType( callback, "tsbdnsClientSendingEventCallback", new Class[] {TObject.class, TElDNSMessage.class} ).method.fpcDeepCopy( method );
  }

  public interface Callback
  {
    public void tsbdnsClientSendingEventCallback( TObject sender, TElDNSMessage message );
  }

  public void invoke( TObject sender, TElDNSMessage message )
  {
    invokeObjectFunc( new Object[] {sender, message} );
  }

}
