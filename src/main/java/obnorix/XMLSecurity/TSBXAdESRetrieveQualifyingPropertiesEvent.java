package obnorix.XMLSecurity;

import org.freepascal.rtl.FpcBaseProcVarType;
import org.freepascal.rtl.TMethod;
import org.freepascal.rtl.TObject;

/**
 * This event is called when the qualifying properties need to be retrieved.
 */
public final class TSBXAdESRetrieveQualifyingPropertiesEvent extends FpcBaseProcVarType {

    /**
     * Leaves the event without a bound handler.
     */
    public TSBXAdESRetrieveQualifyingPropertiesEvent() {
    }

    /**
     * A callback function interface to be used with <code>TSBXAdESRetrieveQualifyingPropertiesEvent</code> type.
     */
    public static interface Callback {

        /**
         * This event is called when the qualifying properties need to be retrieved.
         *
         * @param Sender The Sender class parameter.
         * @param Target The target of the qualifying properties.
         * @param EventParams The EventParams class parameter.
         */
        public void tsbxAdESRetrieveQualifyingPropertiesEventCallback(TObject Sender, java.lang.String Target, TElXAdESRetrieveQualifyingPropertiesEventParams EventParams);
    }

    /**
     * Wraps a Callback so the event can be raised through invoke.
     */
    public TSBXAdESRetrieveQualifyingPropertiesEvent(Callback pxt) {
        // Bind the callback on a temporary instance and copy its method into this one
        FpcBaseProcVarType type = new FpcBaseProcVarType(pxt, "tsbxAdESRetrieveQualifyingPropertiesEventCallback", new Class[]{TObject.class, String.class, TElXAdESRetrieveQualifyingPropertiesEventParams.class});
        // The name string and Class array must match the Callback method exactly, or the lookup
        // fails; the result is copied into this.method.
        type.method.fpcDeepCopy(this.method);
    }

    /**
     * This event is called when the qualifying properties need to be retrieved.
     *
     * @param Sender The Sender class parameter.
     * @param Target The target of the qualifying properties.
     * @param EventParams The EventParams class parameter.
     */
    public final void invoke(TObject Sender, java.lang.String Target, TElXAdESRetrieveQualifyingPropertiesEventParams EventParams) {
        // The handler reports its result through EventParams, so the same object is passed through
        // in declaration order.
        invokeObjectFunc(new Object[]{Sender, Target, EventParams});
    }

    /**
     * Binds the named method of target by its parameter types; _params must list them in call
     * order.
     */
    public TSBXAdESRetrieveQualifyingPropertiesEvent(java.lang.Object target, java.lang.String name, java.lang.Class[] _params) {
        super(target, name, _params);
    }

    /**
     * Builds the event from an already bound method.
     */
    public TSBXAdESRetrieveQualifyingPropertiesEvent(TMethod method_Renamed) {
        super(method_Renamed);
    }
}
