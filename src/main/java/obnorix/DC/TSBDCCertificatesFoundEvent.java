/*
 * Holds one handler that is fired with the sender, a found certificate and the certificate storage
 * it came from. The handler is bound from a Callback, a TMethod, or an object, method name and
 * type list. invoke forwards its three arguments, in declared order, to invokeObjectFunc and
 * returns nothing.
 */
package obnorix.DC;

import org.freepascal.rtl.FpcBaseProcVarType;
import org.freepascal.rtl.TMethod;
import org.freepascal.rtl.TObject;

import obnorix.Base.TElCustomCertStorage;
import obnorix.Base.TElX509Certificate;

public final class TSBDCCertificatesFoundEvent extends FpcBaseProcVarType
{

  public static interface Callback
  {
    void tsbdcCertificatesFoundEventCallback(TObject sender, TElX509Certificate certificate, TElCustomCertStorage source);
  }

  public TSBDCCertificatesFoundEvent()
  {
    super();
  }

  public TSBDCCertificatesFoundEvent(Object o, String s, Class[] cs)
  {
    super(o, s, cs);
  }

  public TSBDCCertificatesFoundEvent(TMethod method)
  {
    super(method);
  }

  /**
   * The three Class entries mirror the Callback parameters in the same order, so adding or
   * reordering a parameter means editing this list too.
   */
  public TSBDCCertificatesFoundEvent(TSBDCCertificatesFoundEvent.Callback callback)
  {
    // bind the callback in a temporary and copy its method into this instance
    FpcBaseProcVarType procVar = new FpcBaseProcVarType(callback, "tsbdcCertificatesFoundEventCallback", new Class[] {TObject.class, TElX509Certificate.class, TElCustomCertStorage.class});
    procVar.method.fpcDeepCopy(method);
  }

  public final void invoke(TObject sender, TElX509Certificate certificate, TElCustomCertStorage source)
  {
    // The order of the array must match that list.
    super.invokeObjectFunc(new Object[] {sender, certificate, source});
  }


}
