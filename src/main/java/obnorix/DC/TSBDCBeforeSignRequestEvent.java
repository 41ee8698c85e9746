/*
 * Holds one before-sign-request handler as a procedure variable and fires it with nine values: the
 * sender, two byte arrays, a certificates option, four distinguished-name objects and a boolean
 * wrapper. The handler can be bound in three ways: from a Callback implementation, from an
 * existing TMethod, or from a target object with a method name and parameter type list. invoke
 * packs its arguments in declared order and passes them to invokeObjectFunc.
 */
package obnorix.DC;

import org.freepascal.rtl.FpcBaseProcVarType;
import org.freepascal.rtl.TMethod;
import org.freepascal.rtl.TObject;

import obnorix.Base.TElRelativeDistinguishedName;
import obnorix.Base.TSBBoolean;
import obnorix.Base.TSBDCRequestedCertificatesOption;

public final class TSBDCBeforeSignRequestEvent extends FpcBaseProcVarType
{

  public static interface Callback
  {
    void tsbdcBeforeSignRequestEventCallback(TObject sender, byte[] root, byte[] keyHash, TSBDCRequestedCertificatesOption requestedCertificates, TElRelativeDistinguishedName subject, TElRelativeDistinguishedName attrName, TElRelativeDistinguishedName attrTitle, TElRelativeDistinguishedName attrAddinfo, TSBBoolean needToSetIP);
  }

  public TSBDCBeforeSignRequestEvent()
  {
    super();
  }

  public TSBDCBeforeSignRequestEvent(Object o, String s, Class[] cs)
  {
    super(o, s, cs);
  }

  public TSBDCBeforeSignRequestEvent(TMethod method)
  {
    super(method);
  }

  /**
   * The name string and the Class list repeat the Callback method's name and its nine parameter
   * types in declaration order, so they must change together with the interface.
   */
  public TSBDCBeforeSignRequestEvent(TSBDCBeforeSignRequestEvent.Callback callback)
  {
    // bind the callback in a temporary and copy its method into this instance
    FpcBaseProcVarType procVar = new FpcBaseProcVarType(callback, "tsbdcBeforeSignRequestEventCallback", new Class[] {TObject.class, byte[].class, byte[].class, TSBDCRequestedCertificatesOption.class, TElRelativeDistinguishedName.class, TElRelativeDistinguishedName.class, TElRelativeDistinguishedName.class, TElRelativeDistinguishedName.class, TSBBoolean.class});
    // This runs after the implicit no-argument super(), so the copied method replaces whatever
    // that constructor left in this instance.
    procVar.method.fpcDeepCopy(method);
  }

  public final void invoke(TObject sender, byte[] root, byte[] keyHash, TSBDCRequestedCertificatesOption requestedCertificates, TElRelativeDistinguishedName subject, TElRelativeDistinguishedName attrName, TElRelativeDistinguishedName attrTitle, TElRelativeDistinguishedName attrAddinfo, TSBBoolean needToSetIP)
  {
    // The array order must match the Class list given at binding, and the result of
    // invokeObjectFunc is dropped because the event returns nothing.
    super.invokeObjectFunc(new Object[] {sender, root, keyHash, requestedCertificates, subject, attrName, attrTitle, attrAddinfo, needToSetIP});
  }


}
