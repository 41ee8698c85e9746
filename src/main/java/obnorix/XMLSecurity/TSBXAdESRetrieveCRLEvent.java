package obnorix.XMLSecurity;

import org.freepascal.rtl.FpcBaseProcVarType;
import org.freepascal.rtl.TMethod;
import org.freepascal.rtl.TObject;

/**
 * This event is fired when a CRL needs to be retrieved.
 */
public final class TSBXAdESRetrieveCRLEvent extends FpcBaseProcVarType {

    /**
     * Leaves the event without a bound handler.
     */
    public TSBXAdESRetrieveCRLEvent() {
    }

    /**
     * A callback function interface to be used with <code>TSBXAdESRetrieveCRLEvent</code> type.
     */
    public static interface Callback {

        /**
         * This event is fired when a CRL needs to be retrieved.
         *
         * @param Sender The Sender class parameter.
         * @param URL The URL to retrieve the CRL from.
         * @param CRL The CRL reference.
         * @param EventArgs The <code>TElXAdESRetrieveCRLEventParams</code> object to be filled in with the CRL or CRL stream.
         */
        public void tsbxAdESRetrieveCRLEventCallback(TObject Sender, java.lang.String URL, TElXMLCRLRef CRL, TElXAdESRetrieveCRLEventParams EventArgs);
    }

    /**
     * Wraps a Callback so the event can be raised through invoke.
     */
    public TSBXAdESRetrieveCRLEvent(Callback pxt) {
        // Bind the callback on a temporary instance and copy its method into this one
        FpcBaseProcVarType type = new FpcBaseProcVarType(pxt, "tsbxAdESRetrieveCRLEventCallback", new Class[]{TObject.class, String.class, TElXMLCRLRef.class, TElXAdESRetrieveCRLEventParams.class});
        // The four-entry Class array must match the Callback signature in order, or the lookup
        // fails; the result is copied into this.method.
        type.method.fpcDeepCopy(this.method);
    }

    /**
     * This event is fired when a CRL needs to be retrieved.
     *
     * @param Sender The Sender class parameter.
     * @param URL The URL to retrieve the CRL from.
     * @param CRL The CRL reference.
     * @param EventArgs The <code>TElXAdESRetrieveCRLEventParams</code> object to be filled in with the CRL or CRL stream.
     */
    public final void invoke(TObject Sender, java.lang.String URL, TElXMLCRLRef CRL, TElXAdESRetrieveCRLEventParams EventArgs) {
        // The handler reports its result by filling EventArgs, so the same object must be passed
        // through rather than a copy.
        invokeObjectFunc(new Object[]{Sender, URL, CRL, EventArgs});
    }

    /**
     * Binds the named method of target by its parameter types; _params must list them in call
     * order.
     */
    public TSBXAdESRetrieveCRLEvent(java.lang.Object target, java.lang.String name, java.lang.Class[] _params) {
        super(target, name, _params);
    }

    /**
     * Builds the event from an already bound method.
     */
    public TSBXAdESRetrieveCRLEvent(TMethod method_Renamed) {
        super(method_Renamed);
    }
}
