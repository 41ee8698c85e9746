package obnorix.XMLSecurity;

import org.freepascal.rtl.FpcBaseProcVarType;
import org.freepascal.rtl.TMethod;
import org.freepascal.rtl.TObject;

/**
 * This method is invoked when the signature has been prepared but not applied to the document.
 */
public final class TSBTSLPrepareSignatureEvent extends FpcBaseProcVarType {

    /**
     * Leaves the event without a bound handler.
     */
    public TSBTSLPrepareSignatureEvent() {
    }

    /**
     * A callback function interface to be used with <code>TSBTSLPrepareSignatureEvent</code> type.
     */
    public static interface Callback {

        /**
         * This method is invoked when the signature has been prepared but not applied to the document.
         *
         * @param Sender The Sender class parameter.
         * @param Signer The <code>TElXMLSigner</code> object that is used for signature operation.
         */
        public void tsbtslPrepareSignatureEventCallback(TObject Sender, TElXMLSigner Signer);
    }

    /**
     * Wraps a Callback so the event can be raised through invoke.
     */
    public TSBTSLPrepareSignatureEvent(Callback pxt) {
        // Bind the callback on a temporary instance and copy its method into this one
        FpcBaseProcVarType type = new FpcBaseProcVarType(pxt, "tsbtslPrepareSignatureEventCallback", new Class[]{TObject.class, TElXMLSigner.class});
        // The method name string and the Class array must match the Callback method exactly, or
        // the lookup fails; the bound method is copied into this.method.
        type.method.fpcDeepCopy(this.method);
    }

    /**
     * This method is invoked when the signature has been prepared but not applied to the document.
     *
     * @param Sender The Sender class parameter.
     * @param Signer The <code>TElXMLSigner</code> object that is used for signature operation.
     */
    public final void invoke(TObject Sender, TElXMLSigner Signer) {
        // Arguments are passed in declaration order; reordering this array would misbind Sender
        // and Signer.
        invokeObjectFunc(new Object[]{Sender, Signer});
    }

    /**
     * Binds the named method of target by its parameter types; _params must list them in call
     * order.
     */
    public TSBTSLPrepareSignatureEvent(java.lang.Object target, java.lang.String name, java.lang.Class[] _params) {
        super(target, name, _params);
    }

    /**
     * Builds the event from an already bound method.
     */
    public TSBTSLPrepareSignatureEvent(TMethod method_Renamed) {
        super(method_Renamed);
    }
}
