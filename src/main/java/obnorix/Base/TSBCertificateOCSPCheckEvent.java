/*
 * Wraps a handler with no result that takes a sender, four byte arrays and a
 * TElCertificateOCSPCheckParams. The callback constructor does its binding inside a try and passes
 * any throwable on unchanged through rethrow.
 */
package obnorix.Base;

import org.freepascal.rtl.FpcBaseProcVarType;
import org.freepascal.rtl.TMethod;
import org.freepascal.rtl.TObject;

public final class TSBCertificateOCSPCheckEvent extends FpcBaseProcVarType
{

  public TSBCertificateOCSPCheckEvent( )
  {
  }

  public TSBCertificateOCSPCheckEvent( Object targetObject, String methodName, Class[] parameters )
  {
    super( targetObject, methodName, parameters );
  }

  public TSBCertificateOCSPCheckEvent( TMethod method )
  {
    super( method );
  }

  public TSBCertificateOCSPCheckEvent( TSBCertificateOCSPCheckEvent.Callback callback )
{
    try
    {
      // Class.forName("[B") yields byte[].class. It declares the checked ClassNotFoundException,
      // so the call has to sit in a try.
      new FpcBaseProcVarType( callback, "tsbCertificateOCSPCheckEventCallback", new Class[] {TObject.class, Class.forName("[B"), Class.forName("[B"), Class.forName("[B"), Class.forName("[B"), TElCertificateOCSPCheckParams.class} ).method.fpcDeepCopy( method );
    }
    catch (Throwable e)
    {
      throw rethrow(e);
    }
  }

  public interface Callback
  {
    public void tsbCertificateOCSPCheckEventCallback( TObject sender, byte[] requestBytes, byte[] rawCertBytes, byte[] iPrivKeyBytes, byte[] iPubKeyBytes, TElCertificateOCSPCheckParams key );
  }

  public void invoke( TObject sender, byte[] requestBytes, byte[] rawCertBytes, byte[] iPrivKeyBytes, byte[] iPubKeyBytes, TElCertificateOCSPCheckParams key )
  {
    invokeObjectFunc( new Object[] {sender, requestBytes, rawCertBytes, iPrivKeyBytes, iPubKeyBytes, key} );
  }

  /**
   * An unchecked cast to T lets a checked throwable escape without a throws clause. The
   * RuntimeException return type only lets callers write throw rethrow(e); the method never
   * returns normally.
   */
  private static <T extends Throwable> RuntimeException rethrow(Throwable ex) throws T
  {
    throw (T) ex;
  }

}
