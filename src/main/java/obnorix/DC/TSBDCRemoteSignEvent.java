/*
 * Holds one handler that takes the sender and a hash as a byte array and returns a byte array. The
 * handler is bound from a Callback, a TMethod, or an object, method name and type list. invoke
 * returns the handler's result after a cast.
 */
package obnorix.DC;

import org.freepascal.rtl.FpcBaseProcVarType;
import org.freepascal.rtl.TMethod;
import org.freepascal.rtl.TObject;

public final class TSBDCRemoteSignEvent extends FpcBaseProcVarType
{

  public static interface Callback
  {
    byte[] tsbdcRemoteSignEventCallback(TObject sender, byte[] hash);
  }

  public TSBDCRemoteSignEvent()
  {
    super();
  }

  public TSBDCRemoteSignEvent(Object o, String s, Class[] cs)
  {
    super(o, s, cs);
  }

  public TSBDCRemoteSignEvent(TMethod method)
  {
    super(method);
  }

  /**
   * The Class list matches the two Callback parameters in order.
   */
  public TSBDCRemoteSignEvent(TSBDCRemoteSignEvent.Callback callback)
  {
    // bind the callback in a temporary and copy its method into this instance
    FpcBaseProcVarType procVar = new FpcBaseProcVarType(callback, "tsbdcRemoteSignEventCallback", new Class[] {TObject.class, byte[].class});
    procVar.method.fpcDeepCopy(method);
  }

  public final byte[] invoke(TObject sender, byte[] hash)
  {
    // If the handler returns null, the cast passes it through as null. A result of any other type
    // than byte[] throws ClassCastException here.
    return (byte[])super.invokeObjectFunc(new Object[] {sender, hash});
  }


}
