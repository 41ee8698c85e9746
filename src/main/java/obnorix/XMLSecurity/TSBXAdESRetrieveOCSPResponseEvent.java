package obnorix.XMLSecurity;

import org.freepascal.rtl.FpcBaseProcVarType;
import org.freepascal.rtl.TMethod;
import org.freepascal.rtl.TObject;

/**
 * This event is fired when an OCSP response needs to be retrieved.
 */
public final class TSBXAdESRetrieveOCSPResponseEvent extends FpcBaseProcVarType {

    /**
     * Leaves the event without a bound handler.
     */
    public TSBXAdESRetrieveOCSPResponseEvent() {
    }

    /**
     * A callback function interface to be used with <code>TSBXAdESRetrieveOCSPResponseEvent</code> type.
     */
    public static interface Callback {

        /**
         * This event is fired when an OCSP response needs to be retrieved.
         *
         * @param Sender The Sender class parameter.
         * @param URI The URL of the OCSP responder to ask.
         * @param OCSP The OCSP class parameter.
         * @param EventArgs The <code>TElXAdESRetrieveOCSPResponseEventParams</code> object to be filled in with the OCSP response or OCSP stream.
         */
        public void tsbxAdESRetrieveOCSPResponseEventCallback(TObject Sender, java.lang.String URI, TElXMLOCSPRef OCSP, TElXAdESRetrieveOCSPResponseEventParams EventArgs);
    }

    /**
     * Wraps a Callback so the event can be raised through invoke.
     */
    public TSBXAdESRetrieveOCSPResponseEvent(Callback pxt) {
        // Bind the callback on a temporary instance and copy its method into this one
        FpcBaseProcVarType type = new FpcBaseProcVarType(pxt, "tsbxAdESRetrieveOCSPResponseEventCallback", new Class[]{TObject.class, String.class, TElXMLOCSPRef.class, TElXAdESRetrieveOCSPResponseEventParams.class});
        // The four-entry Class array must match the Callback signature in order, or the lookup
        // fails; the result is copied into this.method.
        type.method.fpcDeepCopy(this.method);
    }

    /**
     * This event is fired when an OCSP response needs to be retrieved.
     *
     * @param Sender The Sender class parameter.
     * @param URI The URL of the OCSP responder to ask.
     * @param OCSP The OCSP class parameter.
     * @param EventArgs The <code>TElXAdESRetrieveOCSPResponseEventParams</code> object to be filled in with the OCSP response or OCSP stream.
     */
    public final void invoke(TObject Sender, java.lang.String URI, TElXMLOCSPRef OCSP, TElXAdESRetrieveOCSPResponseEventParams EventArgs) {
        // The handler reports the OCSP response through EventArgs, so the same object is passed
        // through; the order must match the parameter list.
        invokeObjectFunc(new Object[]{Sender, URI, OCSP, EventArgs});
    }

    /**
     * Binds the named method of target by its parameter types; _params must list them in call
     * order.
     */
    public TSBXAdESRetrieveOCSPResponseEvent(java.lang.Object target, java.lang.String name, java.lang.Class[] _params) {
        super(target, name, _params);
    }

    /**
     * Builds the event from an already bound method.
     */
    public TSBXAdESRetrieveOCSPResponseEvent(TMethod method_Renamed) {
        super(method_Renamed);
    }
}
