package obnorix.PKI;

import org.freepascal.rtl.FpcBaseProcVarType;
import org.freepascal.rtl.TMethod;

/** 
 * This event allows providing a custom implementation of digital signature creation process
 *
 * Supply an external signing function that returns the signature as the function's result.
 *
 * @param sender The calling object.
 * @param Input The data to be signed.
 */
public final class TSBCertRemoteSignEvent extends FpcBaseProcVarType
{
  public TSBCertRemoteSignEvent()
  {
  }

  public TSBCertRemoteSignEvent(Object o, String callbackMethod, Class[] args)
  {
    super(o, callbackMethod, args);
  }

  public TSBCertRemoteSignEvent(TMethod rec)
  {
    super(rec);
  }

  public TSBCertRemoteSignEvent(Callback rec)
  {
    try {
      // "[B" names byte[], matching Input; ClassNotFoundException from Class.forName is routed
      // through sneakyThrow.
      FpcBaseProcVarType procVar = new FpcBaseProcVarType(rec, "tsbCertRemoteSignEventCallback", new Class[]{org.freepascal.rtl.TObject.class,Class.forName("[B")});
      procVar.method.fpcDeepCopy(method);
    } catch (Throwable error) {
      // Rethrows the original throwable unwrapped, so the constructor declares no checked
      // exception.
      throw sneakyThrow(error);
    }
  }

  public final byte[] invoke(org.freepascal.rtl.TObject Sender, byte[] Input)
  {
    // The handler's byte array is returned unchanged; a null result is passed on as null.
    return (byte[]) invokeObjectFunc(new Object[]{Sender,Input});
  }

   public static interface Callback
  {
    public byte[] tsbCertRemoteSignEventCallback(org.freepascal.rtl.TObject Sender, byte[] Input);
  }

  /**
   * The cast to T is unchecked and erased, so any throwable escapes as-is. The return type exists
   * only so callers can write "throw".
   */
  @SuppressWarnings("unchecked")
  private static <T extends Throwable> RuntimeException sneakyThrow(Throwable e) throws T 
  {
    throw (T)e; 
  }
}
