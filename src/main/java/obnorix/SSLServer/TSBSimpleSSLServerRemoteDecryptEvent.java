/*
 * Binds a handler that receives a sender, a client ID, public key material, a public-key crypto
 * object and a byte array, and returns a byte array; it is called through invoke. The Callback
 * constructor resolves the handler with five parameter types in invoke's order, and rethrows any
 * failure without declaring it.
 */
package obnorix.SSLServer;

import org.freepascal.rtl.FpcBaseProcVarType;
import org.freepascal.rtl.TMethod;
import org.freepascal.rtl.TObject;

import obnorix.Base.TElPublicKeyCrypto;
import obnorix.Base.TElPublicKeyMaterial;

public final class TSBSimpleSSLServerRemoteDecryptEvent extends FpcBaseProcVarType {

  public TSBSimpleSSLServerRemoteDecryptEvent() {
    super();
  }

  public TSBSimpleSSLServerRemoteDecryptEvent(Object target, String methodName, Class [] paramTypes) {
    super(target, methodName, paramTypes);
  }

  public TSBSimpleSSLServerRemoteDecryptEvent(TMethod method) {
    super(method);
  }

  public TSBSimpleSSLServerRemoteDecryptEvent(Callback cb) {
    super();
    try {
      FpcBaseProcVarType procVar = new FpcBaseProcVarType(cb, "tsbSimpleSSLServerRemoteDecryptEventCallback", 
            new Class [] { TObject.class, Long.TYPE, TElPublicKeyMaterial.class, TElPublicKeyCrypto.class, Class.forName("[B") });
      procVar.method.fpcDeepCopy(this.method);
    } catch (Throwable thrown) {
      // The caught Throwable is rethrown unwrapped, so a checked exception reaches the caller
      // without a throws clause.
      throw rethrow(thrown);
    }
  }
  
  public final byte[] invoke(TObject Sender, long ClientID, TElPublicKeyMaterial parameters, TElPublicKeyCrypto remoteSide, byte[] data) {
    // ClientID is boxed for the array, and the result is cast to byte[]: null passes through, and
    // any other type fails with ClassCastException.
    return (byte[]) invokeObjectFunc(new Object [] { Sender, Long.valueOf(ClientID), parameters, remoteSide, data });
  }

  // Rethrows any exception without declaring it
  @SuppressWarnings("unchecked")
  private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
    // T is inferred as RuntimeException at the call site, so the compiler accepts this throw
    // without a declaration.
    throw (T) thrown;
  }

  public static interface Callback {

    public byte[] tsbSimpleSSLServerRemoteDecryptEventCallback(TObject Sender, long ClientID, TElPublicKeyMaterial parameters, TElPublicKeyCrypto remoteSide, byte[] data);

  }
}
