package obnorix.DAVServer;

import org.freepascal.rtl.TObject;

import obnorix.Base.TSBInteger;

/**
 * Use this event to supply the server with the requested resource.
 *
 */
public final class TSBWebDAVDownloadResourceEvent extends org.freepascal.rtl.FpcBaseProcVarType
{
  public interface Callback
  {
    /**
     * Position is a long offset into the resource and is passed by value, so the handler cannot
     * change it.
     */
    void tsbWebDAVDownloadResourceEventCallback(TObject Sender, java.lang.String Resource, long Position, TSBInteger Result);
  }

  public TSBWebDAVDownloadResourceEvent()
  {
    super();
  }

  public TSBWebDAVDownloadResourceEvent(java.lang.Object callback, java.lang.String method, java.lang.Class[] args)
  {
    super(callback, method, args);
  }

  public TSBWebDAVDownloadResourceEvent(org.freepascal.rtl.TMethod method)
  {
    super(method);
  }

  public TSBWebDAVDownloadResourceEvent(Callback callback)
  {
    super();
    // bind the callback in a temporary proc var and copy its method into this one
    org.freepascal.rtl.FpcBaseProcVarType  procVar = new org.freepascal.rtl.FpcBaseProcVarType(callback, "tsbWebDAVDownloadResourceEventCallback", new java.lang.Class[] { org.freepascal.rtl.TObject.class, java.lang.String.class, long.class, TSBInteger.class });
    procVar.method.fpcDeepCopy(this.method);
  }

  /**
   * Use this event to supply the server with the requested resource.
   * 
   */
  public final void invoke(TObject Sender, java.lang.String Resource, long Position, TSBInteger Result)
  {
    // Position is autoboxed to Long for the reflective call.
    this.invokeObjectFunc(new java.lang.Object[] { Sender, Resource, Position, Result });
  }
}
