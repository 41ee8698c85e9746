/*
 * Holds a handler run before a timestamp is added to a CMS signature, passing the signature and
 * the TSP client to use. invoke forwards its three arguments in order through the inherited
 * invokeObjectFunc and returns nothing.
 */
package obnorix.PKI;

import org.freepascal.rtl.FpcBaseProcVarType;
import org.freepascal.rtl.TMethod;
import org.freepascal.rtl.TObject;

import obnorix.Base.TElCustomTSPClient;

public final class TSBCAdESBeforeAddTimestampEvent extends FpcBaseProcVarType
{
  public TSBCAdESBeforeAddTimestampEvent()
  {
    super();
  }
  
  public TSBCAdESBeforeAddTimestampEvent(TMethod aMethod)
  {
    super(aMethod);
  }
  
  public TSBCAdESBeforeAddTimestampEvent(Object aTarget, String aFunctionName, Class[] aObjectsArray)
  {
    super(aTarget, aFunctionName, aObjectsArray);
  }
  
  public interface Callback
  {
    void tsbcAdESBeforeAddTimestampEventCallback(
      TObject sender,
      TElCMSSignature signature,
      TElCustomTSPClient tspClient
    );
  }
  
  public TSBCAdESBeforeAddTimestampEvent(Callback callback)
  {
    // Name and types must match the Callback method exactly, with three classes for its three
    // parameters.
    super(callback, "tsbcAdESBeforeAddTimestampEventCallback", new Class[] { TObject.class, TElCMSSignature.class, TElCustomTSPClient.class });
  }
  
  public final void invoke(
    TObject sender,
    TElCMSSignature signature,
    TElCustomTSPClient tspClient
  )
  {
    invokeObjectFunc(new Object[]{ sender, signature, tspClient });
  }

}
