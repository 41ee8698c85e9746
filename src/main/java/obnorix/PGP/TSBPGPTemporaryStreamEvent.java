package obnorix.PGP;

import org.freepascal.rtl.FpcBaseProcVarType;
import org.freepascal.rtl.TMethod;
import org.freepascal.rtl.TObject;

/**
 * Method-pointer type of the PGP temporary stream event.
 */
public final class TSBPGPTemporaryStreamEvent extends FpcBaseProcVarType {
    public TSBPGPTemporaryStreamEvent() {
    }

    public TSBPGPTemporaryStreamEvent(Object target, String methodName, Class[] pt) {
        super(target, methodName, pt);
    }

    public TSBPGPTemporaryStreamEvent(TMethod m) {
        super(m);
    }

    /**
     * Binds tsbpgpTemporaryStreamEventCallback by name with the parameter types (TObject,
     * TElPGPCreateStreamEventParams); a mismatch fails only at run time.
     */
    public TSBPGPTemporaryStreamEvent(Callback callback) {
        FpcBaseProcVarType tmp = new FpcBaseProcVarType(
                callback, "tsbpgpTemporaryStreamEventCallback", new Class[]{TObject.class, TElPGPCreateStreamEventParams.class}
        );
        // Copies the bound method into this instance; the temporary wrapper is discarded.
        tmp.method.fpcDeepCopy(method);
    }

    public final void invoke(TObject Sender, TElPGPCreateStreamEventParams Params) {
        Object[] args = {Sender, Params};
        invokeObjectFunc(args);
    }

    public interface Callback {
        /**
         * Callback method of TSBPGPTemporaryStreamEvent
         *
         * @param Sender The object instance that fires the event handler.
         * @param Params The TElPGPCreateStreamEventParams of the event.
         */
        void tsbpgpTemporaryStreamEventCallback(TObject Sender, TElPGPCreateStreamEventParams Params);
    }
}
