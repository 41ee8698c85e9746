package obnorix.XMLSecurity;

import org.freepascal.rtl.FpcBaseProcVarType;
import org.freepascal.rtl.TMethod;
import org.freepascal.rtl.TObject;

import obnorix.Base.TElStream;

/**
 * This method is invoked to store the downloaded TSL in a persistent storage.
 */
public final class TSBTSLManagerStoreTSLEvent extends FpcBaseProcVarType {

    /**
     * Leaves the event without a bound handler.
     */
    public TSBTSLManagerStoreTSLEvent() {
    }

    /**
     * A callback function interface to be used with <code>TSBTSLManagerStoreTSLEvent</code> type.
     */
    public static interface Callback {

        /**
         * This method is invoked to store the downloaded TSL in a persistent storage.
         *
         * @param Sender The Sender class parameter.
         * @param URL The URL where the TSL was downloaded from.
         * @param TSL The TSL class parameter.
         */
        public void tsbtslManagerStoreTSLEventCallback(TObject Sender, String URL, TElStream TSL);
    }

    /**
     * Wraps a Callback so the event can be raised through invoke.
     */
    public TSBTSLManagerStoreTSLEvent(Callback pxt) {
        // Bind the callback on a temporary instance and copy its method into this one
        FpcBaseProcVarType type = new FpcBaseProcVarType(pxt, "tsbtslManagerStoreTSLEventCallback", new Class[]{TObject.class, String.class, TElStream.class});
        // The name string and the Class array must match the Callback method exactly, or the
        // lookup fails; the result is copied into this.method.
        type.method.fpcDeepCopy(this.method);
    }

    /**
     * This method is invoked to store the downloaded TSL in a persistent storage.
     *
     * @param Sender The Sender class parameter.
     * @param URL The URL where the TSL was downloaded from.
     * @param TSL The TSL class parameter.
     */
    public final void invoke(TObject Sender, String URL, TElStream TSL) {
        // Arguments are passed in declaration order; URL and TSL must not swap places.
        invokeObjectFunc(new Object[]{Sender, URL, TSL});
    }

    /**
     * Binds the named method of target by its parameter types; _params must list them in call
     * order.
     */
    public TSBTSLManagerStoreTSLEvent(java.lang.Object target, java.lang.String name, java.lang.Class[] _params) {
        super(target, name, _params);
    }

    /**
     * Builds the event from an already bound method.
     */
    public TSBTSLManagerStoreTSLEvent(TMethod method_Renamed) {
        super(method_Renamed);
    }
}
