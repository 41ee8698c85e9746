/*
 * Wraps a handler with no result that takes a sender, a certificate, a TSBRevocationInfoSource, an
 * int status, a short reason and a java.util.Date.
 */
package obnorix.Base;

import java.util.Date;

import org.freepascal.rtl.FpcBaseProcVarType;
import org.freepascal.rtl.TMethod;
import org.freepascal.rtl.TObject;

public final class TSBCertificateRevocationInfoEvent extends FpcBaseProcVarType
{

  public TSBCertificateRevocationInfoEvent( )
  {
  }

  public TSBCertificateRevocationInfoEvent( Object targetObject, String methodName, Class[] parameters )
  {
    super( targetObject, methodName, parameters );
  }

  public TSBCertificateRevocationInfoEvent( TMethod method )
  {
    super( method );
  }

  public TSBCertificateRevocationInfoEvent( TSBCertificateRevocationInfoEvent.Callback callback )
{
    // int.class and short.class stand for the primitive parameters of the Callback method, in the
    // same positions.
    new FpcBaseProcVarType( callback, "tsbCertificateRevocationInfoEventCallback", new Class[] {TObject.class, TElX509Certificate.class, TSBRevocationInfoSource.class, int.class, short.class, Date.class} ).method.fpcDeepCopy( method );
  }

  public interface Callback
  {
    public void tsbCertificateRevocationInfoEventCallback( TObject sender, TElX509Certificate cert, TSBRevocationInfoSource source, int revocationStatus, short revocationReason, Date revocationDateTime );
  }

  public void invoke( TObject sender, TElX509Certificate cert, TSBRevocationInfoSource source, int revocationStatus, short revocationReason, Date revocationDateTime )
  {
    // revocationStatus and revocationReason are autoboxed to Integer and Short when placed in the
    // argument array.
    invokeObjectFunc( new Object[] {sender, cert, source, revocationStatus, revocationReason, revocationDateTime} );
  }



}
