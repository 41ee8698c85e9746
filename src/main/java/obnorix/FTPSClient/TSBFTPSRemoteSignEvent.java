/*
 * Wraps a remote-signing handler, one that takes a sender, an endpoint flag, key material, a
 * crypto object and a context byte array and returns bytes, as a proc-var value. A Callback is
 * bound through the constructor that takes it, and invoke packs the five arguments into an Object
 * array for invokeObjectFunc and casts the result back to byte[].
 */
package obnorix.FTPSClient;

import org.freepascal.rtl.FpcBaseProcVarType;
import org.freepascal.rtl.TMethod;
import org.freepascal.rtl.TObject;

import obnorix.Base.TElPublicKeyCrypto;
import obnorix.Base.TElPublicKeyMaterial;

public final class TSBFTPSRemoteSignEvent extends FpcBaseProcVarType
{
  public interface Callback
  {
    public byte [] tsbftpsRemoteSignEventCallback(TObject Sender, boolean Endpoint, TElPublicKeyMaterial Certificate, TElPublicKeyCrypto Crypto, byte [] Context);
  }
  public TSBFTPSRemoteSignEvent()
  {
    super();
  }
  public TSBFTPSRemoteSignEvent(Object pSelf, String pName, Class[] pParams)
  {
     super(pSelf, pName, pParams);
  }
  public TSBFTPSRemoteSignEvent(TMethod pValue)
  {
     super(pValue);
  }
  public TSBFTPSRemoteSignEvent(TSBFTPSRemoteSignEvent.Callback pCB)
  {
    // bind the callback in a temporary proc var, then copy its method into this one
    FpcBaseProcVarType procVar = new FpcBaseProcVarType(pCB, "tsbftpsRemoteSignEventCallback", new Class[]{TObject.class,boolean.class,TElPublicKeyMaterial.class,TElPublicKeyCrypto.class,byte [].class});
    procVar.method.fpcDeepCopy(method);
  }
  public final byte [] invoke(TObject Sender,boolean Endpoint,TElPublicKeyMaterial Certificate,TElPublicKeyCrypto Crypto,byte [] Context)
  {
    // A result that is neither null nor a byte array fails this cast with ClassCastException.
    return (byte [])invokeObjectFunc(new Object[]{Sender,Endpoint,Certificate,Crypto,Context});
  }
  
};
