/*
 * Holds one handler that is fired with the sender, an algorithm name, a TElStringList of encoded
 * values and a TSBBoolean. The handler is bound from a Callback, a TMethod, or an object, method
 * name and type list. invoke forwards all four in declared order and ignores the result of
 * invokeObjectFunc.
 */
package obnorix.DC;

import org.freepascal.rtl.FpcBaseProcVarType;
import org.freepascal.rtl.TMethod;
import org.freepascal.rtl.TObject;

import obnorix.Base.TElStringList;
import obnorix.Base.TSBBoolean;

public final class TSBDCServerSignatureFoundEvent extends FpcBaseProcVarType
{

  public static interface Callback
  {
    void tsbdcServerSignatureFoundEventCallback(TObject sender, String algorithm, TElStringList encodedValues, TSBBoolean doNotProcess);
  }

  public TSBDCServerSignatureFoundEvent()
  {
    super();
  }

  public TSBDCServerSignatureFoundEvent(Object o, String s, Class[] cs)
  {
    super(o, s, cs);
  }

  public TSBDCServerSignatureFoundEvent(TMethod method)
  {
    super(method);
  }

  /**
   * The four Class entries follow the Callback signature exactly, with String for the algorithm
   * and TSBBoolean last.
   */
  public TSBDCServerSignatureFoundEvent(TSBDCServerSignatureFoundEvent.Callback callback)
  {
    // bind the callback in a temporary and copy its method into this instance
    FpcBaseProcVarType procVar = new FpcBaseProcVarType(callback, "tsbdcServerSignatureFoundEventCallback", new Class[] {TObject.class, String.class, TElStringList.class, TSBBoolean.class});
    procVar.method.fpcDeepCopy(method);
  }

  public final void invoke(TObject sender, String algorithm, TElStringList encodedValues, TSBBoolean doNotProcess)
  {
    // The argument order must equal that Class order.
    super.invokeObjectFunc(new Object[] {sender, algorithm, encodedValues, doNotProcess});
  }


}
