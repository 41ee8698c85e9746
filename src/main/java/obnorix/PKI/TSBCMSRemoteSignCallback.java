package obnorix.PKI;

import org.freepascal.rtl.FpcBaseProcVarType;
import org.freepascal.rtl.TMethod;

/** 
 * This event allows providing a custom implementation of digital signature creation process.
 *
 * Supply an external signing function that returns the signature blob or a set of blobs by filling in the array-of-byte-arrays argument.
 *
 * @param sender The calling object.
 * @param PrivateKey The private key context.
 * @param Input The data to be signed.
 * @param Output The signature(s) - output parameter, to receive the signature data.
 */
public final class TSBCMSRemoteSignCallback extends FpcBaseProcVarType
{
  public TSBCMSRemoteSignCallback()
  {
  }

  public TSBCMSRemoteSignCallback(Object o, String callbackMethod, Class[] args)
  {
    super(o, callbackMethod, args);
  }

  public TSBCMSRemoteSignCallback(TMethod rec)
  {
    super(rec);
  }

  /**
   * Class.forName may throw the checked ClassNotFoundException, which is declared here instead of
   * being rethrown through sneakyThrow as in the sibling events.
   */
  public TSBCMSRemoteSignCallback(Callback rec) throws ClassNotFoundException
  {
    // "[B" names byte[] and "[[B" names byte[][], matching the Input and Output parameters in
    // order.
    FpcBaseProcVarType procVar = new FpcBaseProcVarType(rec, "tsbcmsRemoteSignCallbackCallback", new Class[]{org.freepascal.rtl.TObject.class,org.freepascal.rtl.TObject.class,Class.forName("[B"),Class.forName("[[B")});
    // Only the resolved method record is kept, through fpcDeepCopy with this instance's method.
    procVar.method.fpcDeepCopy(method);
  }

  public final boolean invoke(org.freepascal.rtl.TObject Sender, org.freepascal.rtl.TObject PrivateKey, byte[] Input, byte[][] Output)
  {
    // The Object result is unboxed to boolean, so a handler that yields null makes this throw
    // NullPointerException. Signatures come back in the elements of Output, whose length the
    // caller fixes.
    return (boolean) invokeObjectFunc(new Object[]{Sender,PrivateKey,Input,Output});
  }

   public static interface Callback
  {
    public boolean tsbcmsRemoteSignCallbackCallback(org.freepascal.rtl.TObject Sender, org.freepascal.rtl.TObject PrivateKey, byte[] Input, byte[][] Output);
  }

}
