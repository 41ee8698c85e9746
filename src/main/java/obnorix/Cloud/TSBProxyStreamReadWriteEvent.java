/*
 * Wraps a Callback that receives a sender and a count of processed bytes as a procedure-variable
 * value. The constructor registers the method name and parameter types, and invoke forwards both
 * arguments to invokeObjectFunc.
 */
package obnorix.Cloud;

import org.freepascal.rtl.FpcBaseProcVarType;
import org.freepascal.rtl.TMethod;
import org.freepascal.rtl.TObject;

public final class TSBProxyStreamReadWriteEvent extends FpcBaseProcVarType {
    public TSBProxyStreamReadWriteEvent() {}

    public TSBProxyStreamReadWriteEvent(Object inst, String proc, Class[] args) {
        super(inst, proc, args);
    }

    public TSBProxyStreamReadWriteEvent(TMethod method) {
        super(method);
    }

    public interface Callback {
        void tsbProxyStreamReadWriteEventCallback(TObject sender, long bytesProcessed);
    }

    public TSBProxyStreamReadWriteEvent(
        Callback cb
    )  {
        // All parameter types are class literals with no Class.forName lookup, so this constructor
        // declares no checked exception.
        super(
            cb,
            "tsbProxyStreamReadWriteEventCallback",
            new Class[] { TObject.class, long.class  }
        );
    }

    public final void invoke(TObject sender, long bytesProcessed) {
        invokeObjectFunc(new Object[] { sender, bytesProcessed });
    }

}
