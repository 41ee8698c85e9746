/*
 * Holds one handler that is fired with the sender, an algorithm name, a TElStringList of encoded
 * values and an array of TElDCServerRequestSignatureHandler. The handler is bound from a Callback,
 * a TMethod, or an object, method name and type list. invoke forwards the four values in declared
 * order and returns nothing.
 */
package obnorix.DC;

import org.freepascal.rtl.FpcBaseProcVarType;
import org.freepascal.rtl.TMethod;
import org.freepascal.rtl.TObject;

import obnorix.Base.TElStringList;

public final class TSBDCServerSignatureHandlerNeededEvent extends FpcBaseProcVarType
{

  public static interface Callback
  {
    void tsbdcServerSignatureHandlerNeededEventCallback(TObject sender, String algorithm, TElStringList encodedValues, TElDCServerRequestSignatureHandler[] signatureHandler);
  }

  public TSBDCServerSignatureHandlerNeededEvent()
  {
    super();
  }

  public TSBDCServerSignatureHandlerNeededEvent(Object o, String s, Class[] cs)
  {
    super(o, s, cs);
  }

  public TSBDCServerSignatureHandlerNeededEvent(TMethod method)
  {
    super(method);
  }

  /**
   * The array type is looked up by its JVM name, here TElDCServerRequestSignatureHandler[] from
   * this same package, so renaming or moving that class requires editing the string. The lookup is
   * why ClassNotFoundException is declared.
   */
  public TSBDCServerSignatureHandlerNeededEvent(TSBDCServerSignatureHandlerNeededEvent.Callback callback) throws java.lang.ClassNotFoundException
  {
    // bind the callback in a temporary and copy its method into this instance
    FpcBaseProcVarType procVar = new FpcBaseProcVarType(callback, "tsbdcServerSignatureHandlerNeededEventCallback", new Class[] {TObject.class, String.class, TElStringList.class, Class.forName("[Lobnorix.DC.TElDCServerRequestSignatureHandler;")});
    procVar.method.fpcDeepCopy(method);
  }

  public final void invoke(TObject sender, String algorithm, TElStringList encodedValues, TElDCServerRequestSignatureHandler[] signatureHandler)
  {
    // The signatureHandler array is placed in the argument array as it is.
    super.invokeObjectFunc(new Object[] {sender, algorithm, encodedValues, signatureHandler});
  }


}
