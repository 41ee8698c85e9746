/*
 * Wraps a handler that takes a sender, a TElXMLSigner, a TElXAdESSigner and a TElXMLDOMElement in
 * an FPC procedural-variable object, which is built from a Callback, a TMethod or a named method
 * and fired through invoke.
 */
package obnorix.ASiC;

import org.freepascal.rtl.FpcBaseProcVarType;
import org.freepascal.rtl.TMethod;
import org.freepascal.rtl.TObject;

import obnorix.XML.TElXMLDOMElement;
import obnorix.XMLSecurity.TElXAdESSigner;
import obnorix.XMLSecurity.TElXMLSigner;

public final class TSBASiCXAdESExternalSignEvent extends FpcBaseProcVarType {
  public interface Callback {
    void tsbaSiCXAdESExternalSignEventCallback(TObject sender, TElXMLSigner signer, TElXAdESSigner adesSigner, TElXMLDOMElement signatureElement);
  }

  public TSBASiCXAdESExternalSignEvent() {
    super();
  }

  public TSBASiCXAdESExternalSignEvent(Object aInstance, String name, Class[] paramTypes) {
    super(aInstance,name,paramTypes);
  }

  public TSBASiCXAdESExternalSignEvent(TMethod mth) {
    super(mth);
  }

  /**
   * The four classes must match the Callback parameters in type and order, so that the method
   * named by the string is the one that gets bound.
   */
  public TSBASiCXAdESExternalSignEvent(Callback cb) {
    // bind the callback, then copy its method binding into this event
    new FpcBaseProcVarType(cb,"tsbaSiCXAdESExternalSignEventCallback",new Class[] {TObject.class, TElXMLSigner.class, TElXAdESSigner.class, TElXMLDOMElement.class}).method.fpcDeepCopy(method);
  }

  /**
   * The array order mirrors the class list in the constructor.
   */
  public final void invoke(TObject sender, TElXMLSigner signer, TElXAdESSigner adesSigner, TElXMLDOMElement signatureElement) {
    invokeObjectFunc(new Object[] {sender, signer, adesSigner, signatureElement});
  }

}
