package obnorix.XMLSecurity;

import org.freepascal.rtl.FpcBaseProcVarType;
import org.freepascal.rtl.TMethod;
import org.freepascal.rtl.TObject;

/**
 * This method is invoked before the TSL signature is applied to the document.
 */
public final class TSBTSLBeforeSignEvent extends FpcBaseProcVarType {

    /**
     * Leaves the event without a bound handler.
     */
    public TSBTSLBeforeSignEvent() {
    }

    /**
     * A callback function interface to be used with <code>TSBTSLBeforeSignEvent</code> type.
     */
    public static interface Callback {

        /**
         * This method is invoked before the TSL signature is applied to the document.
         *
         * @param Sender The Sender class parameter.
         * @param Signer The <code>TElXMLSigner</code> object that is used for signature operation.
         */
        public void tsbtslBeforeSignEventCallback(TObject Sender, TElXMLSigner Signer);
    }

    /**
     * Wraps a Callback so the event can be raised through invoke.
     */
    public TSBTSLBeforeSignEvent(Callback pxt) {
        // Bind the callback on a temporary instance and copy its method into this one
        FpcBaseProcVarType type = new FpcBaseProcVarType(pxt, "tsbtslBeforeSignEventCallback", new Class[]{TObject.class, TElXMLSigner.class});
        // The method name string and the Class array must match the Callback method exactly, or
        // the lookup fails; the bound method is copied into this.method from the temporary
        // instance.
        type.method.fpcDeepCopy(this.method);
    }

    /**
     * This method is invoked before the TSL signature is applied to the document.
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
    public TSBTSLBeforeSignEvent(java.lang.Object target, java.lang.String name, java.lang.Class[] _params) {
        super(target, name, _params);
    }

    /**
     * Builds the event from an already bound method.
     */
    public TSBTSLBeforeSignEvent(TMethod method_Renamed) {
        super(method_Renamed);
    }
}
