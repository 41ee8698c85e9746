/*
 * Wraps a handler with no result that takes a sender and an ArrayList of certificate IDs. invoke
 * forwards both, in that order, through invokeObjectFunc.
 */
package obnorix.Base;

import org.freepascal.rtl.FpcBaseProcVarType;
import org.freepascal.rtl.TMethod;
import org.freepascal.rtl.TObject;

public final class TSBCertIDsEvent extends FpcBaseProcVarType
{

  public TSBCertIDsEvent( )
  {
  }

  public TSBCertIDsEvent( Object targetObject, String methodName, Class[] parameters )
  {
    super( targetObject, methodName, parameters );
  }

  public TSBCertIDsEvent( TMethod method )
  {
    super( method );
  }

  public TSBCertIDsEvent( TSBCertIDsEvent.Callback callback )
{
    // The listed classes, TObject and ArrayList, must match the Callback method's parameters in
    // order, because the binding is made from the name and these types.
    new FpcBaseProcVarType( callback, "tsbCertIDsEventCallback", new Class[] {TObject.class, ArrayList.class} ).method.fpcDeepCopy( method );
  }

  public interface Callback
  {
    public void tsbCertIDsEventCallback( TObject sender, ArrayList certIDs );
  }

  public void invoke( TObject sender, ArrayList certIDs )
  {
    invokeObjectFunc( new Object[] {sender, certIDs} );
  }



}
