/*
 * Turns an address-book handler into an FpcBaseProcVarType callable through invoke. The handler is
 * given Sender, a path, a TElWebDAVPrincipal and a TSBBoolean named IsAddressBook. Its Class array
 * is identical to the calendar wrapper's; only the method name string differs.
 */
package obnorix.DAVServer;

import org.freepascal.rtl.FpcBaseProcVarType;
import org.freepascal.rtl.TMethod;
import org.freepascal.rtl.TObject;

import obnorix.Base.TSBBoolean;

public final  class TSBWebDAVSetAsAddressBookEvent extends FpcBaseProcVarType
{
    @FunctionalInterface
    public interface Callback
    {
        void tsbWebDAVSetAsAddressBookEventCallback(TObject Sender, String Path, TElWebDAVPrincipal PrivilegeParams, TSBBoolean IsAddressBook );
    }

    public TSBWebDAVSetAsAddressBookEvent() {
    }

    public TSBWebDAVSetAsAddressBookEvent(Object methodClass, String className, Class[] argClasses) {
        super(methodClass, className, argClasses);
    }

    public TSBWebDAVSetAsAddressBookEvent(TMethod m) {
        super(m);
    }

    public TSBWebDAVSetAsAddressBookEvent(TSBWebDAVSetAsAddressBookEvent.Callback cb) {
        // The name string must equal the Callback method's name, because the parameter types alone
        // match the calendar callback too. The wrapper's method then goes into this object through
        // fpcDeepCopy.
        FpcBaseProcVarType callbackWrapper = new FpcBaseProcVarType(cb, "tsbWebDAVSetAsAddressBookEventCallback", new Class[] { TObject.class, String.class,  TElWebDAVPrincipal.class,  TSBBoolean.class});
        callbackWrapper.method.fpcDeepCopy(method);
    }

    public final void invoke(TObject Sender, String Path, TElWebDAVPrincipal PrivilegeParams,
                             TSBBoolean IsAddressBook)
    {
        // Forwards the four references unchanged, in the order of the Class array.
        invokeObjectFunc(new Object[] {  Sender,  Path,  PrivilegeParams,  IsAddressBook });
    }
}
