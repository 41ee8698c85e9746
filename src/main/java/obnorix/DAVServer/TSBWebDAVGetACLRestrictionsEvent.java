package obnorix.DAVServer;

import org.freepascal.rtl.TObject;

import obnorix.DAVCommon.TElWebDAVACLRestrictions;

/**
 * Use this event to retrieve the standard ACL rules and restrictions.
 *
 */
public final class TSBWebDAVGetACLRestrictionsEvent extends org.freepascal.rtl.FpcBaseProcVarType
{
  public interface Callback
  {
    /**
     * Result is an existing restrictions object that the handler fills in; nothing is returned.
     */
    void tsbWebDAVGetACLRestrictionsEventCallback(TObject Sender, java.lang.String Resource, TElWebDAVPrincipal Principal, TElWebDAVACLRestrictions Result);
  }

  public TSBWebDAVGetACLRestrictionsEvent()
  {
    super();
  }

  public TSBWebDAVGetACLRestrictionsEvent(java.lang.Object callback, java.lang.String method, java.lang.Class[] args)
  {
    super(callback, method, args);
  }

  public TSBWebDAVGetACLRestrictionsEvent(org.freepascal.rtl.TMethod method)
  {
    super(method);
  }

  public TSBWebDAVGetACLRestrictionsEvent(Callback callback)
  {
    super();
    // bind the callback in a temporary proc var and copy its method into this one
    org.freepascal.rtl.FpcBaseProcVarType  procVar = new org.freepascal.rtl.FpcBaseProcVarType(callback, "tsbWebDAVGetACLRestrictionsEventCallback", new java.lang.Class[] { org.freepascal.rtl.TObject.class, java.lang.String.class, TElWebDAVPrincipal.class, TElWebDAVACLRestrictions.class });
    procVar.method.fpcDeepCopy(this.method);
  }

  /**
   * Use this event to retrieve the standard ACL rules and restrictions.
   * 
   */
  public final void invoke(TObject Sender, java.lang.String Resource, TElWebDAVPrincipal Principal, TElWebDAVACLRestrictions Result)
  {
    // The caller keeps its own reference to Result and reads the restrictions after this returns.
    this.invokeObjectFunc(new java.lang.Object[] { Sender, Resource, Principal, Result });
  }
}
