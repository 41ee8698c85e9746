/*
 * Turns a calendar handler into an FpcBaseProcVarType fired through invoke. The handler takes
 * Sender, a path, a TElWebDAVPrincipal and a TSBBoolean named IsCalendar. A lambda binds through
 * the Callback constructor, and the other three constructors delegate to the base class.
 */
package obnorix.DAVServer;

import org.freepascal.rtl.FpcBaseProcVarType;
import org.freepascal.rtl.TMethod;
import org.freepascal.rtl.TObject;

import obnorix.Base.TSBBoolean;

public final  class TSBWebDAVSetAsCalendarEvent extends FpcBaseProcVarType
{
    @FunctionalInterface
    public interface Callback
    {
        void tsbWebDAVSetAsCalendarEventCallback(TObject Sender, String Path, TElWebDAVPrincipal PrivilegeParams, TSBBoolean IsCalendar );
    }

    public TSBWebDAVSetAsCalendarEvent() {
    }

    public TSBWebDAVSetAsCalendarEvent(Object methodClass, String className, Class[] argClasses) {
        super(methodClass, className, argClasses);
    }

    public TSBWebDAVSetAsCalendarEvent(TMethod m) {
        super(m);
    }

    public TSBWebDAVSetAsCalendarEvent(TSBWebDAVSetAsCalendarEvent.Callback cb) {
        // The types match the address-book wrapper exactly, so tsbWebDAVSetAsCalendarEventCallback
        // is what identifies the target. The local wrapper lives on only through fpcDeepCopy into
        // method.
        FpcBaseProcVarType callbackWrapper = new FpcBaseProcVarType(cb, "tsbWebDAVSetAsCalendarEventCallback", new Class[] { TObject.class, String.class,  TElWebDAVPrincipal.class,  TSBBoolean.class});
        callbackWrapper.method.fpcDeepCopy(method);
    }

    public final void invoke(TObject Sender, String Path, TElWebDAVPrincipal PrivilegeParams,
                             TSBBoolean IsCalendar)
    {
        // Passes Sender, Path, PrivilegeParams and IsCalendar by reference, keeping the
        // Class-array order.
        invokeObjectFunc(new Object[] {  Sender,  Path,  PrivilegeParams,  IsCalendar });
    }
}
