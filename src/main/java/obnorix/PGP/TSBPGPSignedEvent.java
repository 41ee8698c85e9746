package obnorix.PGP;

import org.freepascal.rtl.FpcBaseProcVarType;
import org.freepascal.rtl.TMethod;
import org.freepascal.rtl.TObject;

/**
 * Method-pointer type of the PGP signed event.
 */
public final class TSBPGPSignedEvent extends FpcBaseProcVarType {
    public TSBPGPSignedEvent() {
    }

    public TSBPGPSignedEvent(Object target, String methodName, Class[] pt) {
        super(target, methodName, pt);
    }

    public TSBPGPSignedEvent(TMethod m) {
        super(m);
    }

    /**
     * Binds the callback's tsbpgpSignedEventCallback method by name and parameter types, so
     * renaming it or changing its signature breaks binding at run time, not at compile time.
     */
    public TSBPGPSignedEvent(Callback callback) {
        try {
            FpcBaseProcVarType tmp = new FpcBaseProcVarType(
                    callback, "tsbpgpSignedEventCallback", new Class[]{TObject.class, Class.forName("[[B"), TSBPGPSignatureType.class}
            );
            // The bound method is copied into this instance's own method field; the temporary
            // wrapper is then dropped.
            tmp.method.fpcDeepCopy(method);
        } catch (Throwable t) {
            // Class.forName may throw a checked exception, which is rethrown as is so this
            // constructor need not declare it.
            throw rethrowUnchecked(t);
        }
    }

    /**
     * Arguments are passed in declared order; their order must match the parameter types given at
     * binding.
     */
    public final void invoke(TObject Sender, byte[][] Info, TSBPGPSignatureType SignatureType) {
        Object[] args = {Sender, Info, SignatureType};
        invokeObjectFunc(args);
    }

    // Rethrows any throwable without wrapping it or declaring it
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException rethrowUnchecked(Throwable thrown) throws T {
        throw (T) thrown;
    }

    public interface Callback {
        /**
         * Callback method of TSBPGPSignedEvent
         *
         * @param Sender        The object firing the event.
         * @param Info          Signature information.
         * @param SignatureType Type of the signature.
         */
        void tsbpgpSignedEventCallback(TObject Sender, byte[][] Info,
                                       TSBPGPSignatureType SignatureType);
    }
}
