package obnorix.PGP;

import org.freepascal.rtl.FpcBaseProcVarType;
import org.freepascal.rtl.TMethod;
import org.freepascal.rtl.TObject;

/**
 * Method-pointer type of the PGP write event.
 */
public final class TSBPGPWriteEvent extends FpcBaseProcVarType {
    public TSBPGPWriteEvent() {
    }

    public TSBPGPWriteEvent(Object target, String methodName, Class[] pt) {
        super(target, methodName, pt);
    }

    public TSBPGPWriteEvent(TMethod m) {
        super(m);
    }

    /**
     * Unlike the signed event, the ClassNotFoundException from Class.forName is declared here
     * rather than rethrown unchecked.
     */
    public TSBPGPWriteEvent(Callback callback)
            throws ClassNotFoundException {
        FpcBaseProcVarType tmp = new FpcBaseProcVarType(
                callback, "tsbpgpWriteEventCallback",
                new Class[]{TObject.class, TObject.class, Class.forName("[B"), int.class, int.class}
        );
        tmp.method.fpcDeepCopy(method);
    }

    /**
     * Index and Count are passed through unchanged; no range check against Data is made here.
     */
    public final void invoke(TObject Sender, TObject Destination, byte[] Data, int Index, int Count) {
        Object[] args = {Sender, Destination, Data, Index, Count};
        invokeObjectFunc(args);
    }

    public interface Callback {
        /**
         * Callback method of TSBPGPWriteEvent
         *
         * @param Sender      The object instance that fires the event handler.
         * @param Destination The destination object.
         * @param Data        The raw buffer.
         * @param Index       Starting position in the raw buffer.
         * @param Count       Number of bytes in the raw buffer.
         */
        void tsbpgpWriteEventCallback(TObject Sender, TObject Destination, byte[] Data, int Index, int Count);
    }
}
