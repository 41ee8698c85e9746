/*
 * Wraps a callback taking a sender, a SAML SP session and a stage in an FpcBaseProcVarType, so
 * holders can fire it through invoke, which passes its three arguments in the order the callback
 * declares.
 */
package obnorix.SAMLSP;

import org.freepascal.rtl.FpcBaseProcVarType;
import org.freepascal.rtl.TMethod;
import org.freepascal.rtl.TObject;

public final class TSBSAMLChangeSPSessionStageEvent extends FpcBaseProcVarType
{
  public TSBSAMLChangeSPSessionStageEvent()
  {
  }

  public TSBSAMLChangeSPSessionStageEvent(Object aInstance, String aProcName, Class[] aArgTypes)
  {
    super(aInstance, aProcName, aArgTypes);
  }

  public TSBSAMLChangeSPSessionStageEvent(TMethod aMethod)
  {
    super(aMethod);
  }

  public interface Callback
  {
    void tsbsamlChangeSPSessionStageEventCallback(TObject sender, TElSAMLSPSession session, TSBSAMLSPStage stage);
  }

  public TSBSAMLChangeSPSessionStageEvent(Callback aData)
  {
    // The name string and Class array repeat the Callback method's signature, so renaming or
    // retyping that method means changing both here.
    FpcBaseProcVarType procVar = new FpcBaseProcVarType(aData, "tsbsamlChangeSPSessionStageEventCallback", new Class[]{TObject.class, TElSAMLSPSession.class, TSBSAMLSPStage.class});
    /* Perform deep copy */
    procVar.method.fpcDeepCopy(method);
  }

  public final void invoke(TObject sender, TElSAMLSPSession session, TSBSAMLSPStage stage)
  {
    invokeObjectFunc(new Object [] {sender, session, stage});
  }
}
