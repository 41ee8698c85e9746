package obnorix.XMLSecurity;

import org.freepascal.rtl.FpcBaseProcVarType;
import org.freepascal.rtl.TMethod;
import org.freepascal.rtl.TObject;

import obnorix.Base.TElStream;

/**
 * This method is invoked to download a TSL from the specified URL.
 */
public final class TSBTSLManagerDownloadTSLEvent extends FpcBaseProcVarType {

    /**
     * Leaves the event without a bound handler.
     */
    public TSBTSLManagerDownloadTSLEvent() {
    }

    /**
     * A callback function interface to be used with <code>TSBTSLManagerDownloadTSLEvent</code> type.
     */
    public static interface Callback {

        /**
         * This method is invoked to download a TSL from the specified URL.
         *
         * @param Sender The Sender class parameter.
         * @param URL The URL that needs to be downloaded.
         * @param outTSL The outTSL class parameter.
         */
        public void tsbtslManagerDownloadTSLEventCallback(TObject Sender, java.lang.String URL, TElStream outTSL);
    }

    /**
     * Wraps a Callback so the event can be raised through invoke.
     */
    public TSBTSLManagerDownloadTSLEvent(Callback pxt) {
        // Bind the callback on a temporary instance and copy its method into this one
        FpcBaseProcVarType type = new FpcBaseProcVarType(pxt, "tsbtslManagerDownloadTSLEventCallback", new Class[]{TObject.class, String.class, TElStream.class});
        // The name string and the three-entry Class array must match the Callback method,
        // including String for URL, or the lookup fails.
        type.method.fpcDeepCopy(this.method);
    }

    /**
     * This method is invoked to download a TSL from the specified URL.
     *
     * @param Sender The Sender class parameter.
     * @param URL The URL that needs to be downloaded.
     * @param outTSL The outTSL class parameter.
     */
    public final void invoke(TObject Sender, java.lang.String URL, TElStream outTSL) {
        // The handler receives outTSL itself, so what it writes there is what the caller reads
        // back.
        invokeObjectFunc(new Object[]{Sender, URL, outTSL});
    }

    /**
     * Binds the named method of target by its parameter types; _params must list them in call
     * order.
     */
    public TSBTSLManagerDownloadTSLEvent(java.lang.Object target, java.lang.String name, java.lang.Class[] _params) {
        super(target, name, _params);
    }

    /**
     * Builds the event from an already bound method.
     */
    public TSBTSLManagerDownloadTSLEvent(TMethod method_Renamed) {
        super(method_Renamed);
    }
}
