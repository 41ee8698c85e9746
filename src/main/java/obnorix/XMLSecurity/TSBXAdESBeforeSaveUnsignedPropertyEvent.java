package obnorix.XMLSecurity;

import org.freepascal.rtl.FpcBaseProcVarType;
import org.freepascal.rtl.TMethod;
import org.freepascal.rtl.TObject;

/**
 * This notification is invoked before an unsigned property element is saved.
 */
public final class TSBXAdESBeforeSaveUnsignedPropertyEvent extends FpcBaseProcVarType {

    /**
     * Leaves the event without a bound handler.
     */
    public TSBXAdESBeforeSaveUnsignedPropertyEvent() {
    }

    /**
     * A callback function interface to be used with <code>TSBXAdESBeforeSaveUnsignedPropertyEvent</code> type.
     */
    public static interface Callback {

        /**
         * This notification is invoked before an unsigned property element is saved.
         *
         * @param Sender The Sender class parameter.
         * @param Element The element that is about to be saved.
         */
        public void tsbxAdESBeforeSaveUnsignedPropertyEventCallback(TObject Sender, TElXMLAdESElement Element);
    }

    /**
     * Wraps a Callback so the event can be raised through invoke.
     */
    public TSBXAdESBeforeSaveUnsignedPropertyEvent(Callback pxt) {
        // Bind the callback on a temporary instance and copy its method into this one
        FpcBaseProcVarType type = new FpcBaseProcVarType(pxt, "tsbxAdESBeforeSaveUnsignedPropertyEventCallback", new Class[]{TObject.class, TElXMLAdESElement.class});
        // The method name string and the Class array must match the Callback method exactly, or
        // the lookup fails; the bound method is copied into this.method.
        type.method.fpcDeepCopy(this.method);
    }

    /**
     * This notification is invoked before an unsigned property element is saved.
     *
     * @param Sender The Sender class parameter.
     * @param Element The element that is about to be saved.
     */
    public final void invoke(TObject Sender, TElXMLAdESElement Element) {
        // Arguments are passed in declaration order: Sender first, then Element.
        invokeObjectFunc(new Object[]{Sender, Element});
    }

    /**
     * Binds the named method of target by its parameter types; _params must list them in call
     * order.
     */
    public TSBXAdESBeforeSaveUnsignedPropertyEvent(java.lang.Object target, java.lang.String name, java.lang.Class[] _params) {
        super(target, name, _params);
    }

    /**
     * Builds the event from an already bound method.
     */
    public TSBXAdESBeforeSaveUnsignedPropertyEvent(TMethod method_Renamed) {
        super(method_Renamed);
    }
}
