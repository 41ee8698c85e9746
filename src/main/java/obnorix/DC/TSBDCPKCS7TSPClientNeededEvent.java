/*
 * Holds one handler that is asked for a timestamping client and fires it with the sender, a
 * service ID byte array, an array of TElCustomTSPClient and a TSBBoolean. The handler is bound
 * from a Callback, a TMethod, or an object, method name and type list. invoke forwards all four
 * arguments in declared order.
 */
package obnorix.DC;

import org.freepascal.rtl.FpcBaseProcVarType;
import org.freepascal.rtl.TMethod;
import org.freepascal.rtl.TObject;

import obnorix.Base.TElCustomTSPClient;
import obnorix.Base.TSBBoolean;

public final class TSBDCPKCS7TSPClientNeededEvent extends FpcBaseProcVarType
{

  public static interface Callback
  {
    void tsbdcpkcs7TSPClientNeededEventCallback(TObject sender, byte[] serviceID, TElCustomTSPClient[] tspClient, TSBBoolean success);
  }

  public TSBDCPKCS7TSPClientNeededEvent()
  {
    super();
  }

  public TSBDCPKCS7TSPClientNeededEvent(Object o, String s, Class[] cs)
  {
    super(o, s, cs);
  }

  public TSBDCPKCS7TSPClientNeededEvent(TMethod method)
  {
    super(method);
  }

  /**
   * Class.forName takes the JVM array names: "[B" is byte[] and the other name is
   * TElCustomTSPClient[]. Because forName can fail, ClassNotFoundException is declared here, and
   * callers of this constructor must handle it.
   */
  public TSBDCPKCS7TSPClientNeededEvent(TSBDCPKCS7TSPClientNeededEvent.Callback callback) throws java.lang.ClassNotFoundException
  {
    // bind the callback in a temporary and copy its method into this instance
    FpcBaseProcVarType procVar = new FpcBaseProcVarType(callback, "tsbdcpkcs7TSPClientNeededEventCallback", new Class[] {TObject.class, Class.forName("[B"), Class.forName("[Lobnorix.Base.TElCustomTSPClient;"), TSBBoolean.class});
    procVar.method.fpcDeepCopy(method);
  }

  public final void invoke(TObject sender, byte[] serviceID, TElCustomTSPClient[] tspClient, TSBBoolean success)
  {
    // The tspClient array object is placed in the argument array as it is.
    super.invokeObjectFunc(new Object[] {sender, serviceID, tspClient, success});
  }


}
