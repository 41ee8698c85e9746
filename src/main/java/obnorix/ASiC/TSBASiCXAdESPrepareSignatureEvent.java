/*
 * Wraps a handler that takes a sender, a TElXMLSigner and a TElXAdESSigner in an FPC
 * procedural-variable object, which is built from a Callback, a TMethod or a named method and
 * fired through invoke.
 */
package obnorix.ASiC;

import org.freepascal.rtl.FpcBaseProcVarType;
import org.freepascal.rtl.TMethod;
import org.freepascal.rtl.TObject;

import obnorix.XMLSecurity.TElXAdESSigner;
import obnorix.XMLSecurity.TElXMLSigner;

public final class TSBASiCXAdESPrepareSignatureEvent extends FpcBaseProcVarType {
  public interface Callback {
    void tsbaSiCXAdESPrepareSignatureEventCallback(TObject sender, TElXMLSigner signer, TElXAdESSigner adesSigner);
  }

  public TSBASiCXAdESPrepareSignatureEvent() {
    super();
  }

  public TSBASiCXAdESPrepareSignatureEvent(Object aInstance, String name, Class[] paramTypes) {
    super(aInstance,name,paramTypes);
  }

  public TSBASiCXAdESPrepareSignatureEvent(TMethod mth) {
    super(mth);
  }

  /**
   * The name string must equal the Callback method name, because the parameter list alone cannot
   * tell this event from the before-sign and after-sign events.
   */
  public TSBASiCXAdESPrepareSignatureEvent(Callback cb) {
    // bind the callback, then copy its method binding into this event
    new FpcBaseProcVarType(cb,"tsbaSiCXAdESPrepareSignatureEventCallback",new Class[] {TObject.class, TElXMLSigner.class, TElXAdESSigner.class}).method.fpcDeepCopy(method);
  }

  /**
   * Argument order follows the class list.
   */
  public final void invoke(TObject sender, TElXMLSigner signer, TElXAdESSigner adesSigner) {
    invokeObjectFunc(new Object[] {sender, signer, adesSigner});
  }

}
