/*
 * Wraps a handler that takes a sender, a TElCMSSignature, a TElX509Certificate and a
 * TElCustomCertStorage in an FPC procedural-variable object. It can be built from a Callback, a
 * TMethod or an instance with a method name and parameter types, and is then fired through invoke.
 */
package obnorix.ASiC;

import org.freepascal.rtl.FpcBaseProcVarType;
import org.freepascal.rtl.TMethod;
import org.freepascal.rtl.TObject;

import obnorix.Base.TElCustomCertStorage;
import obnorix.Base.TElX509Certificate;
import obnorix.PKI.TElCMSSignature;

public final class TSBASiCCAdESExternalSignEvent extends FpcBaseProcVarType {
  public interface Callback {
    void tsbaSiCCAdESExternalSignEventCallback(TObject sender, TElCMSSignature signature, TElX509Certificate certificate, TElCustomCertStorage certStorage);
  }

  public TSBASiCCAdESExternalSignEvent() {
    super();
  }

  public TSBASiCCAdESExternalSignEvent(Object aInstance, String name, Class[] paramTypes) {
    super(aInstance,name,paramTypes);
  }

  public TSBASiCCAdESExternalSignEvent(TMethod mth) {
    super(mth);
  }

  /**
   * The four classes listed here must match the Callback method's parameters in both type and
   * order.
   */
  public TSBASiCCAdESExternalSignEvent(Callback cb) {
    // bind the callback, then copy its method binding into this event
    new FpcBaseProcVarType(cb,"tsbaSiCCAdESExternalSignEventCallback",new Class[] {TObject.class, TElCMSSignature.class, TElX509Certificate.class, TElCustomCertStorage.class}).method.fpcDeepCopy(method);
  }

  /**
   * The array keeps the declared parameter order, which the bound method expects.
   */
  public final void invoke(TObject sender, TElCMSSignature signature, TElX509Certificate certificate, TElCustomCertStorage certStorage) {
    invokeObjectFunc(new Object[] {sender, signature, certificate, certStorage});
  }

}
