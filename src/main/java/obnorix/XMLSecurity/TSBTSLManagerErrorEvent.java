package obnorix.XMLSecurity;

import org.freepascal.rtl.FpcBaseProcVarType;
import org.freepascal.rtl.TMethod;
import org.freepascal.rtl.TObject;

/**
 * This method is invoked when an error occurs during the TSL retrieval.
 */
public final class TSBTSLManagerErrorEvent extends FpcBaseProcVarType {

    /**
     * Leaves the event without a bound handler.
     */
    public TSBTSLManagerErrorEvent() {
    }

    /**
     * A callback function interface to be used with <code>TSBTSLManagerErrorEvent</code> type.
     */
    public static interface Callback {

        /**
         * This method is invoked when an error occurs during the TSL retrieval.
         *
         * @param Sender The Sender class parameter.
         * @param ErrorCode The code of the error that happened during the operation.
         * @param Details Error details.
         */
        public void tsbtslManagerErrorEventCallback(TObject Sender, int ErrorCode, java.lang.String Details);
    }

    /**
     * Wraps a Callback so the event can be raised through invoke.
     */
    public TSBTSLManagerErrorEvent(Callback pxt) {
        // Bind the callback on a temporary instance and copy its method into this one
        FpcBaseProcVarType type = new FpcBaseProcVarType(pxt, "tsbtslManagerErrorEventCallback", new Class[]{TObject.class, int.class, String.class});
        // The Class array uses int.class, not Integer.class, so the lookup matches the primitive
        // parameter of the Callback method.
        type.method.fpcDeepCopy(this.method);
    }

    /**
     * This method is invoked when an error occurs during the TSL retrieval.
     *
     * @param Sender The Sender class parameter.
     * @param ErrorCode The code of the error that happened during the operation.
     * @param Details Error details.
     */
    public final void invoke(TObject Sender, int ErrorCode, java.lang.String Details) {
        // ErrorCode is autoboxed to Integer to fit the Object array; order must stay Sender,
        // ErrorCode, Details.
        invokeObjectFunc(new Object[]{Sender, ErrorCode, Details});
    }

    /**
     * Binds the named method of target by its parameter types; _params must list them in call
     * order.
     */
    public TSBTSLManagerErrorEvent(java.lang.Object target, java.lang.String name, java.lang.Class[] _params) {
        super(target, name, _params);
    }

    /**
     * Builds the event from an already bound method.
     */
    public TSBTSLManagerErrorEvent(TMethod method_Renamed) {
        super(method_Renamed);
    }
}
