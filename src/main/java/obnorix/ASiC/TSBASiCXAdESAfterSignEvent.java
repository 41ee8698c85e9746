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

public final class TSBASiCXAdESAfterSignEvent extends FpcBaseProcVarType {
  public interface Callback {
    void tsbaSiCXAdESAfterSignEventCallback(TObject sender, TElXMLSigner signer, TElXAdESSigner adesSigner);
  }

  public TSBASiCXAdESAfterSignEvent() {
    super();
  }

  public TSBASiCXAdESAfterSignEvent(Object aInstance, String name, Class[] paramTypes) {
    super(aInstance,name,paramTypes);
  }

  public TSBASiCXAdESAfterSignEvent(TMethod mth) {
    super(mth);
  }

  /**
   * This has the same parameter list as the before-sign event but a different Callback method
   * name, so the two classes are not interchangeable.
   */
  public TSBASiCXAdESAfterSignEvent(Callback cb) {
    // bind the callback, then copy its method binding into this event
    new FpcBaseProcVarType(cb,"tsbaSiCXAdESAfterSignEventCallback",new Class[] {TObject.class, TElXMLSigner.class, TElXAdESSigner.class}).method.fpcDeepCopy(method);
  }

  public final void invoke(TObject sender, TElXMLSigner signer, TElXAdESSigner adesSigner) {
    invokeObjectFunc(new Object[] {sender, signer, adesSigner});
  }

}
