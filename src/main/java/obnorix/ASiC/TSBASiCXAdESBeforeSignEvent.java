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

public final class TSBASiCXAdESBeforeSignEvent extends FpcBaseProcVarType {
  public interface Callback {
    void tsbaSiCXAdESBeforeSignEventCallback(TObject sender, TElXMLSigner signer, TElXAdESSigner adesSigner);
  }

  public TSBASiCXAdESBeforeSignEvent() {
    super();
  }

  public TSBASiCXAdESBeforeSignEvent(Object aInstance, String name, Class[] paramTypes) {
    super(aInstance,name,paramTypes);
  }

  public TSBASiCXAdESBeforeSignEvent(TMethod mth) {
    super(mth);
  }

  /**
   * The name and classes must match this class's own Callback, not the after-sign one that has
   * identical parameters.
   */
  public TSBASiCXAdESBeforeSignEvent(Callback cb) {
    // bind the callback, then copy its method binding into this event
    new FpcBaseProcVarType(cb,"tsbaSiCXAdESBeforeSignEventCallback",new Class[] {TObject.class, TElXMLSigner.class, TElXAdESSigner.class}).method.fpcDeepCopy(method);
  }

  /**
   * Argument order follows the class list.
   */
  public final void invoke(TObject sender, TElXMLSigner signer, TElXAdESSigner adesSigner) {
    invokeObjectFunc(new Object[] {sender, signer, adesSigner});
  }

}
