package obnorix.PKI;

import org.freepascal.rtl.FpcBaseProcVarType;
import org.freepascal.rtl.TMethod;

/** 
 * Called to ask external party to sign certificate signing request.
 *
 * The external party should digitally sign the supplied input and return the produced digital signature as the function's result.
 *
 * @param sender The event sender.
 * @param Input The data to be signed.
 */
public final class TSBCSRRemoteSignEvent extends FpcBaseProcVarType
{
  public TSBCSRRemoteSignEvent()
  {
  }

  public TSBCSRRemoteSignEvent(Object o, String callbackMethod, Class[] args)
  {
    super(o, callbackMethod, args);
  }

  public TSBCSRRemoteSignEvent(TMethod rec)
  {
    super(rec);
  }

  public TSBCSRRemoteSignEvent(Callback rec)
  {
    try {
      // "[B" names byte[], matching the Input parameter; Class.forName can throw the checked
      // ClassNotFoundException.
      FpcBaseProcVarType procVar = new FpcBaseProcVarType(rec, "tsbcsrRemoteSignEventCallback", new Class[]{org.freepascal.rtl.TObject.class,Class.forName("[B")});
      procVar.method.fpcDeepCopy(method);
    } catch (Throwable error) {
      // Rethrows the original throwable unwrapped, so no checked exception has to appear in the
      // constructor signature.
      throw sneakyThrow(error);
    }
  }

  public final byte[] invoke(org.freepascal.rtl.TObject Sender, byte[] Input)
  {
    // The handler's byte array is returned as is; a null result passes through as null.
    return (byte[]) invokeObjectFunc(new Object[]{Sender,Input});
  }

   public static interface Callback
  {
    public byte[] tsbcsrRemoteSignEventCallback(org.freepascal.rtl.TObject Sender, byte[] Input);
  }

  /**
   * The unchecked cast to T erases at runtime, so e is thrown as-is whatever its type. The
   * RuntimeException return type only lets callers write "throw".
   */
  @SuppressWarnings("unchecked")
  private static <T extends Throwable> RuntimeException sneakyThrow(Throwable e) throws T 
  {
    throw (T)e; 
  }
}
