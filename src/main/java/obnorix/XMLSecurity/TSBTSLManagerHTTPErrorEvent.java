package obnorix.XMLSecurity;

import org.freepascal.rtl.FpcBaseProcVarType;
import org.freepascal.rtl.TMethod;
import org.freepascal.rtl.TObject;

/**
 * This method is invoked upon a HTTP error.
 */
public final class TSBTSLManagerHTTPErrorEvent extends FpcBaseProcVarType {

    /**
     * Leaves the event without a bound handler.
     */
    public TSBTSLManagerHTTPErrorEvent() {
    }

    /**
     * A callback function interface to be used with <code>TSBTSLManagerHTTPErrorEvent</code> type.
     */
    public static interface Callback {

        /**
         * This method is invoked upon a HTTP error.
         *
         * @param Sender The Sender class parameter.
         * @param StatusCode The HTTP status code returned by the response.
         */
        public void tsbtslManagerHTTPErrorEventCallback(TObject Sender, int StatusCode);
    }

    /**
     * Wraps a Callback so the event can be raised through invoke.
     */
    public TSBTSLManagerHTTPErrorEvent(Callback pxt) {
        // Bind the callback on a temporary instance and copy its method into this one
        FpcBaseProcVarType type = new FpcBaseProcVarType(pxt, "tsbtslManagerHTTPErrorEventCallback", new Class[]{TObject.class, int.class});
        // The Class array uses int.class so the lookup matches the primitive StatusCode parameter.
        type.method.fpcDeepCopy(this.method);
    }

    /**
     * This method is invoked upon a HTTP error.
     *
     * @param Sender The Sender class parameter.
     * @param StatusCode The HTTP status code returned by the response.
     */
    public final void invoke(TObject Sender, int StatusCode) {
        // StatusCode is autoboxed to Integer to fit the Object array.
        invokeObjectFunc(new Object[]{Sender, StatusCode});
    }

    /**
     * Binds the named method of target by its parameter types; _params must list them in call
     * order.
     */
    public TSBTSLManagerHTTPErrorEvent(java.lang.Object target, java.lang.String name, java.lang.Class[] _params) {
        super(target, name, _params);
    }

    /**
     * Builds the event from an already bound method.
     */
    public TSBTSLManagerHTTPErrorEvent(TMethod method_Renamed) {
        super(method_Renamed);
    }
}
