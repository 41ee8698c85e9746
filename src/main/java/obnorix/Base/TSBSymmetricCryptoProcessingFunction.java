/*
 * Holds a callback that is given an input byte array with its length, an array of output byte
 * arrays, an index into that array and an output number, and fires it through invoke in that
 * order.
 */
package obnorix.Base;

import org.freepascal.rtl.FpcBaseProcVarType;
import org.freepascal.rtl.TMethod;

public final class TSBSymmetricCryptoProcessingFunction extends FpcBaseProcVarType {

    public TSBSymmetricCryptoProcessingFunction() {
    }

    public TSBSymmetricCryptoProcessingFunction(Callback callback) throws ClassNotFoundException {
        // "[B" is byte[] and "[[B" is byte[][]; these lookups can throw ClassNotFoundException,
        // which this constructor declares.
        FpcBaseProcVarType bt = new FpcBaseProcVarType(callback, "tsbSymmetricCryptoProcessingFunctionCallback", new Class<?>[] {Class.forName("[B"), Integer.TYPE, Class.forName("[[B"), Integer.TYPE, Integer.TYPE});
        bt.method.fpcDeepCopy(method);
    }

    public TSBSymmetricCryptoProcessingFunction(TMethod method) {
        super(method);
    }

    public TSBSymmetricCryptoProcessingFunction(Object aClass, String methodName, Class<?>[] aArgs) {
        super(aClass, methodName, aArgs);
    }

    public final void invoke(byte[] input, int inputLen, byte[][] outputs, int outputBufferIdx, int outputNo) {
        this.invokeObjectFunc(new Object[] {input, inputLen, outputs, outputBufferIdx, outputNo});
    }

    public static interface Callback {

        void tsbSymmetricCryptoProcessingFunctionCallback(byte[] input, int inputLen, byte[][] outputs, int outputBufferIdx, int outputNo);
    }
}
