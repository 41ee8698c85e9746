/*
 * Adapts a Callback that takes a sender and a TElStream array to the base procedure-variable type.
 * The constructor records the callback, its method name and its parameter types, and invoke passes
 * both arguments through invokeObjectFunc.
 */
package obnorix.Cloud;

import org.freepascal.rtl.FpcBaseProcVarType;
import org.freepascal.rtl.TMethod;
import org.freepascal.rtl.TObject;

import obnorix.Base.TElStream;

public final class TSBProtectedObjectOutputStreamNeededEvent extends FpcBaseProcVarType {
    public TSBProtectedObjectOutputStreamNeededEvent() {}

    public TSBProtectedObjectOutputStreamNeededEvent(Object inst, String proc, Class[] args) {
        super(inst, proc, args);
    }

    public TSBProtectedObjectOutputStreamNeededEvent(TMethod method) {
        super(method);
    }

    public interface Callback {
        void tsbProtectedObjectOutputStreamNeededEventCallback(TObject sender, TElStream[] s);
    }

    public TSBProtectedObjectOutputStreamNeededEvent(
        Callback cb
    ) throws ClassNotFoundException {
        // "[Lobnorix.Base.TElStream;" is the JVM name of TElStream[]. An array is passed by
        // reference, so a stream the callback stores in it is visible to the caller after invoke
        // returns.
        super(
            cb,
            "tsbProtectedObjectOutputStreamNeededEventCallback",
            new Class[] { TObject.class, Class.forName("[Lobnorix.Base.TElStream;")  }
        );
    }

    public final void invoke(TObject sender, TElStream[] s) {
        invokeObjectFunc(new Object[] { sender, s });
    }

}
