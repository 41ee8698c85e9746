/*
 * Adapts a Callback that gets a sender, a byte buffer, a data offset, a byte count and a
 * TSBBoolean to the base procedure-variable type. The constructor records the method name and its
 * five parameter types, and invoke passes the arguments through invokeObjectFunc.
 */
package obnorix.Cloud;

import org.freepascal.rtl.FpcBaseProcVarType;
import org.freepascal.rtl.TMethod;
import org.freepascal.rtl.TObject;

import obnorix.Base.TSBBoolean;

public final class TSBProxyStreamBeforeWriteEvent extends FpcBaseProcVarType {
    public TSBProxyStreamBeforeWriteEvent() {}

    public TSBProxyStreamBeforeWriteEvent(Object inst, String proc, Class[] args) {
        super(inst, proc, args);
    }

    public TSBProxyStreamBeforeWriteEvent(TMethod method) {
        super(method);
    }

    public interface Callback {
        void tsbProxyStreamBeforeWriteEventCallback(TObject sender, byte[] Buffer, int dataOffset, int bytesToProcess, TSBBoolean allow);
    }

    public TSBProxyStreamBeforeWriteEvent(
        Callback cb
    ) throws ClassNotFoundException {
        // The array lists the parameter types in the Callback's order, with "[B" giving the byte[]
        // class.
        super(
            cb,
            "tsbProxyStreamBeforeWriteEventCallback",
            new Class[] { TObject.class, Class.forName("[B"), int.class, int.class, TSBBoolean.class  }
        );
    }

    /**
     * allow is passed as an object, so a value the callback sets on it can be read by the caller
     * after this returns.
     */
    public final void invoke(TObject sender, byte[] Buffer, int dataOffset, int bytesToProcess, TSBBoolean allow) {
        invokeObjectFunc(new Object[] { sender, Buffer, dataOffset, bytesToProcess, allow });
    }

}
