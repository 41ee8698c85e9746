/*
 * Wraps a method-pointer event that receives a sender, a search message and a constrained ASN.1
 * filter tag, so that a handler can be stored and invoked later through a single object.
 */
package obnorix.LDAP;

import org.freepascal.rtl.FpcBaseProcVarType;
import org.freepascal.rtl.TMethod;
import org.freepascal.rtl.TObject;

import obnorix.Base.TElASN1ConstrainedTag;

public final class TSBLDAPCustomSearchFilterEvent extends FpcBaseProcVarType {

    /**
     * Packs the three arguments into an array, in declaration order, for the base class to
     * dispatch.
     */
    public final void invoke(TObject aSender, TElLDAPSearchMessage aSearchMessage, TElASN1ConstrainedTag aFilterTag) {
        invokeObjectFunc(new Object[]{aSender, aSearchMessage, aFilterTag});
    }

    public interface Callback {

        void tsbldapCustomSearchFilterEventCallback(TObject aSender, TElLDAPSearchMessage aSearchMessage, TElASN1ConstrainedTag aFilterTag);
    }

    public TSBLDAPCustomSearchFilterEvent() {
        super();
    }

    public TSBLDAPCustomSearchFilterEvent(Object aData, String aAddress, Class[] aArgs) {
        super(aData, aAddress, aArgs);
    }

    public TSBLDAPCustomSearchFilterEvent(TMethod method) {
        super(method);
    }

    /**
     * Binds a Callback implementation by its method name and parameter types, which mirror the
     * interface declaration above.
     */
    public TSBLDAPCustomSearchFilterEvent(Callback callback) {
        super(callback, "tsbldapCustomSearchFilterEventCallback", new Class[]{TObject.class, TElLDAPSearchMessage.class, TElASN1ConstrainedTag.class});
    }

}
