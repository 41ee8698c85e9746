/*
 * Wraps a callback taking a sender, a SAML SP session and a name ID policy element in an
 * FpcBaseProcVarType, so holders fire it through invoke, which hands over its three arguments in
 * the callback's declared order.
 */
package obnorix.SAMLSP;

import org.freepascal.rtl.FpcBaseProcVarType;
import org.freepascal.rtl.TMethod;
import org.freepascal.rtl.TObject;

import obnorix.SAMLCommon.TElSAMLNameIDPolicyElement;

public final class TSBSAMLChooseNameIDPolicyEvent extends FpcBaseProcVarType
{
  public TSBSAMLChooseNameIDPolicyEvent()
  {
  }

  public TSBSAMLChooseNameIDPolicyEvent(Object aInstance, String aProcName, Class[] aArgTypes)
  {
    super(aInstance, aProcName, aArgTypes);
  }

  public TSBSAMLChooseNameIDPolicyEvent(TMethod aMethod)
  {
    super(aMethod);
  }

  public interface Callback
  {
    void tsbsamlChooseNameIDPolicyEventCallback(TObject sender, TElSAMLSPSession session, TElSAMLNameIDPolicyElement nameIDPolicy);
  }

  public TSBSAMLChooseNameIDPolicyEvent(Callback aData)
  {
    // The method name and Class array here repeat the Callback signature, so any rename or
    // parameter change must be made in both places.
    FpcBaseProcVarType procVar = new FpcBaseProcVarType(aData, "tsbsamlChooseNameIDPolicyEventCallback", new Class[]{TObject.class, TElSAMLSPSession.class, TElSAMLNameIDPolicyElement.class});
    /* Perform deep copy */
    procVar.method.fpcDeepCopy(method);
  }

  public final void invoke(TObject sender, TElSAMLSPSession session, TElSAMLNameIDPolicyElement nameIDPolicy)
  {
    invokeObjectFunc(new Object [] {sender, session, nameIDPolicy});
  }
}
