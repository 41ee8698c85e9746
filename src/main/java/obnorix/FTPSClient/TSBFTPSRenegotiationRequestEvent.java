/*
 * Holds a renegotiation-request handler, one taking a sender, an endpoint flag and a TSBBoolean,
 * as a proc-var value. A Callback is bound by its constructor, and invoke hands the three
 * arguments to invokeObjectFunc as an Object array.
 */
package obnorix.FTPSClient;

import org.freepascal.rtl.FpcBaseProcVarType;
import org.freepascal.rtl.TMethod;
import org.freepascal.rtl.TObject;

import obnorix.Base.TSBBoolean;

public final class TSBFTPSRenegotiationRequestEvent extends FpcBaseProcVarType
{
  public interface Callback
  {
    /**
     * Accept is an object reference, so the caller and the callback see the same TSBBoolean
     * instance.
     */
    public void tsbftpsRenegotiationRequestEventCallback(TObject Sender, boolean Endpoint, TSBBoolean Accept);
  }
  public TSBFTPSRenegotiationRequestEvent()
  {
    super();
  }
  public TSBFTPSRenegotiationRequestEvent(Object pSelf, String pName, Class[] pParams)
  {
     super(pSelf, pName, pParams);
  }
  public TSBFTPSRenegotiationRequestEvent(TMethod pValue)
  {
     super(pValue);
  }
  public TSBFTPSRenegotiationRequestEvent(TSBFTPSRenegotiationRequestEvent.Callback pCB)
  {
    // bind the callback in a temporary proc var, then copy its method into this one
    FpcBaseProcVarType procVar = new FpcBaseProcVarType(pCB, "tsbftpsRenegotiationRequestEventCallback", new Class[]{TObject.class,boolean.class,TSBBoolean.class});
    procVar.method.fpcDeepCopy(method);
  }
  public final void invoke(TObject Sender,boolean Endpoint,TSBBoolean Accept)
  {
    invokeObjectFunc(new Object[]{Sender,Endpoint,Accept});
  }
  
};
