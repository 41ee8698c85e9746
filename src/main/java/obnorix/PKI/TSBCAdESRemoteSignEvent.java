/*
 * Binds a handler that takes a processed digest and returns a byte array. invoke casts that array
 * back from invokeObjectFunc's Object result.
 */
package obnorix.PKI;

import org.freepascal.rtl.FpcBaseProcVarType;
import org.freepascal.rtl.TMethod;
import org.freepascal.rtl.TObject;

public final class TSBCAdESRemoteSignEvent extends FpcBaseProcVarType
{
  public TSBCAdESRemoteSignEvent()
  {
    super();
  }
  
  public TSBCAdESRemoteSignEvent(TMethod aMethod)
  {
    super(aMethod);
  }
  
  public TSBCAdESRemoteSignEvent(Object aTarget, String aFunctionName, Class[] aObjectsArray)
  {
    super(aTarget, aFunctionName, aObjectsArray);
  }
  
  public interface Callback
  {
    byte[] tsbcAdESRemoteSignEventCallback(
      TObject sender,
      byte[] processedDigest
    );
  }
  
  public TSBCAdESRemoteSignEvent(Callback callback)
  {
    super(callback, "tsbcAdESRemoteSignEventCallback", new Class[] { TObject.class, byte[].class });
  }
  
  public final byte[] invoke(
    TObject sender,
    byte[] processedDigest
  )
  {
    // A null result passes the cast, while a result that is not a byte array throws
    // ClassCastException.
    return (byte[]) ( invokeObjectFunc(new Object[]{ sender, processedDigest }) );
  }

}
