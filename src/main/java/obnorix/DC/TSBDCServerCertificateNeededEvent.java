/*
 * Holds one handler that is fired with the sender, a server object typed only as TObject, an array
 * of TElX509Certificate and a TSBBoolean. The handler is bound from a Callback, a TMethod, or an
 * object, method name and type list. invoke forwards the four values in declared order and returns
 * nothing.
 */
package obnorix.DC;

import org.freepascal.rtl.FpcBaseProcVarType;
import org.freepascal.rtl.TMethod;
import org.freepascal.rtl.TObject;

import obnorix.Base.TElX509Certificate;
import obnorix.Base.TSBBoolean;

public final class TSBDCServerCertificateNeededEvent extends FpcBaseProcVarType
{

  public static interface Callback
  {
    void tsbdcServerCertificateNeededEventCallback(TObject sender, TObject dCServer, TElX509Certificate[] localCertificate, TSBBoolean doNotUseCertificate);
  }

  public TSBDCServerCertificateNeededEvent()
  {
    super();
  }

  public TSBDCServerCertificateNeededEvent(Object o, String s, Class[] cs)
  {
    super(o, s, cs);
  }

  public TSBDCServerCertificateNeededEvent(TMethod method)
  {
    super(method);
  }

  /**
   * The third type comes from Class.forName with the JVM name of TElX509Certificate[]. That lookup
   * is why this constructor declares ClassNotFoundException, which the other constructors do not.
   */
  public TSBDCServerCertificateNeededEvent(TSBDCServerCertificateNeededEvent.Callback callback) throws java.lang.ClassNotFoundException
  {
    // bind the callback in a temporary and copy its method into this instance
    FpcBaseProcVarType procVar = new FpcBaseProcVarType(callback, "tsbdcServerCertificateNeededEventCallback", new Class[] {TObject.class, TObject.class, Class.forName("[Lobnorix.Base.TElX509Certificate;"), TSBBoolean.class});
    procVar.method.fpcDeepCopy(method);
  }

  public final void invoke(TObject sender, TObject dCServer, TElX509Certificate[] localCertificate, TSBBoolean doNotUseCertificate)
  {
    // The argument order must match the four Class entries used at binding.
    super.invokeObjectFunc(new Object[] {sender, dCServer, localCertificate, doNotUseCertificate});
  }


}
