/*
 * Wraps a method reference taking a sender, a byte buffer, an int MaxSize and a TSBInteger. It can
 * be built from a TMethod, from raw target data or from a Callback, and it is called through
 * invoke.
 */
package obnorix.SSHCommon;

import org.freepascal.rtl.FpcBaseProcVarType;
import org.freepascal.rtl.TMethod;
import org.freepascal.rtl.TObject;

import obnorix.Base.TSBInteger;

public final class TSSHReceiveEvent extends FpcBaseProcVarType
  {
  public TSSHReceiveEvent()
    {
    }
  public TSSHReceiveEvent(TMethod method)
    {
    super(method);
    }
  public TSSHReceiveEvent(Object i_data, String i_tpinf, java.lang.Class[] i_tpctx)
    {
    super(i_data, i_tpinf, i_tpctx);
    }
  
  public static interface Callback
    {
    public void tsshReceiveEventCallback(TObject Sender, byte[] Buffer, int MaxSize, TSBInteger Received);
    }
  /**
   * "[B" is the JVM class name for byte[], and Class.forName can throw ClassNotFoundException, so
   * this constructor declares it. Integer.TYPE is the primitive int, which matches MaxSize.
   */
  public TSSHReceiveEvent(TSSHReceiveEvent.Callback cb) throws ClassNotFoundException
    {
    FpcBaseProcVarType callbackProc = new FpcBaseProcVarType(cb, "tsshReceiveEventCallback", new java.lang.Class[] { TObject.class, Class.forName("[B"), Integer.TYPE, TSBInteger.class});
    callbackProc.method.fpcDeepCopy(method);
    }
  /**
   * MaxSize is autoboxed to Integer when it is placed in the Object array.
   */
  public final void invoke(TObject Sender, byte[] Buffer, int MaxSize, TSBInteger Received)
    {
    invokeObjectFunc(new Object[] { Sender, Buffer, MaxSize, Received});
    }
  }
