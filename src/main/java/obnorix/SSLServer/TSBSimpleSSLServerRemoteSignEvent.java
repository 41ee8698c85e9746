/*
 * Binds a handler with the same parameters and byte-array result as the remote-decrypt event, but
 * under its own callback method name, and calls it through invoke. The Callback constructor
 * resolves that method by name and parameter types, then copies the binding into this instance;
 * any failure is rethrown unwrapped and undeclared.
 */
package obnorix.SSLServer;

import org.freepascal.rtl.FpcBaseProcVarType;
import org.freepascal.rtl.TMethod;
import org.freepascal.rtl.TObject;

import obnorix.Base.TElPublicKeyCrypto;
import obnorix.Base.TElPublicKeyMaterial;

public final class TSBSimpleSSLServerRemoteSignEvent extends FpcBaseProcVarType {

  public TSBSimpleSSLServerRemoteSignEvent() {
    super();
  }

  public TSBSimpleSSLServerRemoteSignEvent(Object target, String methodName, Class [] paramTypes) {
    super(target, methodName, paramTypes);
  }

  public TSBSimpleSSLServerRemoteSignEvent(TMethod method) {
    super(method);
  }

  public TSBSimpleSSLServerRemoteSignEvent(Callback cb) {
    super();
    try {
      FpcBaseProcVarType procVar = new FpcBaseProcVarType(cb, "tsbSimpleSSLServerRemoteSignEventCallback", 
            new Class [] { TObject.class, Long.TYPE, TElPublicKeyMaterial.class, TElPublicKeyCrypto.class, Class.forName("[B") });
      procVar.method.fpcDeepCopy(this.method);
    } catch (Throwable thrown) {
      // A lookup failure is thrown to the caller as is, not wrapped in another exception.
      throw rethrow(thrown);
    }
  }
  
  public final byte[] invoke(TObject Sender, long ClientID, TElPublicKeyMaterial parameters, TElPublicKeyCrypto remoteSide, byte[] data) {
    // ClientID is boxed with Long.valueOf; a null handler result comes back as null, and a result
    // that is not a byte[] throws ClassCastException.
    return (byte[]) invokeObjectFunc(new Object [] { Sender, Long.valueOf(ClientID), parameters, remoteSide, data });
  }

  // Rethrows any exception without declaring it
  @SuppressWarnings("unchecked")
  private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
    // Because of the unchecked cast to T, the original exception type reaches the caller.
    throw (T) thrown;
  }

  public static interface Callback {

    public byte[] tsbSimpleSSLServerRemoteSignEventCallback(TObject Sender, long ClientID, TElPublicKeyMaterial parameters, TElPublicKeyCrypto remoteSide, byte[] data);

  }
}
