/*
 * Holds one handler that is fired with the sender and a prepared TElMessageSigner, so the handler
 * receives the signer object itself. The handler is bound from a Callback, a TMethod, or an
 * object, method name and type list, and invoke forwards both values to invokeObjectFunc.
 */
package obnorix.DC;

import org.freepascal.rtl.FpcBaseProcVarType;
import org.freepascal.rtl.TMethod;
import org.freepascal.rtl.TObject;

import obnorix.Base.TElMessageSigner;

public final class TSBDCPKCS7SignerPreparedEvent extends FpcBaseProcVarType
{

  public static interface Callback
  {
    void tsbdcpkcs7SignerPreparedEventCallback(TObject sender, TElMessageSigner signer);
  }

  public TSBDCPKCS7SignerPreparedEvent()
  {
    super();
  }

  public TSBDCPKCS7SignerPreparedEvent(Object o, String s, Class[] cs)
  {
    super(o, s, cs);
  }

  public TSBDCPKCS7SignerPreparedEvent(TMethod method)
  {
    super(method);
  }

  /**
   * The name string must equal the Callback method name, and the types must match its two
   * parameters.
   */
  public TSBDCPKCS7SignerPreparedEvent(TSBDCPKCS7SignerPreparedEvent.Callback callback)
  {
    // bind the callback in a temporary and copy its method into this instance
    FpcBaseProcVarType procVar = new FpcBaseProcVarType(callback, "tsbdcpkcs7SignerPreparedEventCallback", new Class[] {TObject.class, TElMessageSigner.class});
    procVar.method.fpcDeepCopy(method);
  }

  public final void invoke(TObject sender, TElMessageSigner signer)
  {
    // Any result of invokeObjectFunc is discarded.
    super.invokeObjectFunc(new Object[] {sender, signer});
  }


}
