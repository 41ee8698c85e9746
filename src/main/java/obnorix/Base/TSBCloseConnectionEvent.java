/*
 * Wraps a handler with no result that takes a sender and a TSBCloseReason. invoke forwards both,
 * in that order, through invokeObjectFunc.
 */
package obnorix.Base;

import org.freepascal.rtl.FpcBaseProcVarType;
import org.freepascal.rtl.TMethod;
import org.freepascal.rtl.TObject;

public final class TSBCloseConnectionEvent extends FpcBaseProcVarType
{

  public TSBCloseConnectionEvent( )
  {
  }

  public TSBCloseConnectionEvent( Object targetObject, String methodName, Class[] parameters )
  {
    super( targetObject, methodName, parameters );
  }

  public TSBCloseConnectionEvent( TMethod method )
  {
    super( method );
  }

  public TSBCloseConnectionEvent( TSBCloseConnectionEvent.Callback callback )
{
    // Binds by deep-copying the method of a temporary wrapper built from the callback, its method
    // name and the two parameter classes.
    new FpcBaseProcVarType( callback, "tsbCloseConnectionEventCallback", new Class[] {TObject.class, TSBCloseReason.class} ).method.fpcDeepCopy( method );
  }

  public interface Callback
  {
    public void tsbCloseConnectionEventCallback( TObject sender, TSBCloseReason closeReason );
  }

  public void invoke( TObject sender, TSBCloseReason closeReason )
  {
    invokeObjectFunc( new Object[] {sender, closeReason} );
  }



}
