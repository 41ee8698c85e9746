/*
 * Holds a handler for a sender and a TElXMLSOAPMessage as a bound method value. Any of the four
 * constructors sets the target, and invoke forwards both arguments, in that order, through
 * invokeObjectFunc.
 */
package obnorix.SAMLCommon;

import org.freepascal.rtl.FpcBaseProcVarType;
import org.freepascal.rtl.TMethod;
import org.freepascal.rtl.TObject;

import obnorix.XMLSecurity.TElXMLSOAPMessage;

public final class TSBSAMLBeforeSOAPEnvelope extends FpcBaseProcVarType  {
  public TSBSAMLBeforeSOAPEnvelope() {
    super();
  }
  
  public TSBSAMLBeforeSOAPEnvelope(Object obj, String methodName, Class[] paramTypes) {
    super(obj, methodName, paramTypes);    
  }
  
  public TSBSAMLBeforeSOAPEnvelope(TMethod m) {
    super(m);
  }
  
  /**
   * The name string and the two-class array mirror the Callback method's signature, so changing
   * one without the other leaves them out of step. The temporary instance's method is then linked
   * with this one through fpcDeepCopy.
   */
  public TSBSAMLBeforeSOAPEnvelope(Callback callback) {
    FpcBaseProcVarType self = new FpcBaseProcVarType(callback,
          "tsbsamlBeforeSOAPEnvelopeCallback", 
          new Class[]{TObject.class, TElXMLSOAPMessage.class});
    self.method.fpcDeepCopy(this.method);    
  }
  
    
  public final void invoke(TObject sender, TElXMLSOAPMessage SOAPMessage) {
    invokeObjectFunc(new Object[]{sender, SOAPMessage});
  }

  public static interface Callback {
    public abstract void tsbsamlBeforeSOAPEnvelopeCallback(TObject sender, TElXMLSOAPMessage SOAPMessage);
  }

}
