/*
 * Adapts a Callback that gets a sender, an offset, an input stream, a chunk length, a long array
 * and a TSBBoolean to the base procedure-variable type. The constructor registers the method name
 * and its six parameter types, and invoke forwards all six arguments to invokeObjectFunc.
 */
package obnorix.Cloud;

import org.freepascal.rtl.FpcBaseProcVarType;
import org.freepascal.rtl.TMethod;
import org.freepascal.rtl.TObject;

import obnorix.Base.TElStream;
import obnorix.Base.TSBBoolean;

public final class TSBProtectedObjectStreamReadEvent extends FpcBaseProcVarType {
    public TSBProtectedObjectStreamReadEvent() {}

    public TSBProtectedObjectStreamReadEvent(Object inst, String proc, Class[] args) {
        super(inst, proc, args);
    }

    public TSBProtectedObjectStreamReadEvent(TMethod method) {
        super(method);
    }

    public interface Callback {
        void tsbProtectedObjectStreamReadEventCallback(TObject sender, long offset, TElStream input_, long ChunkLen, long[] processed, TSBBoolean allow);
    }

    public TSBProtectedObjectStreamReadEvent(
        Callback cb
    ) throws ClassNotFoundException {
        // "[J" is long[]. processed is an array and allow is an object, so changes the callback
        // makes to either remain visible to the caller once invoke returns.
        super(
            cb,
            "tsbProtectedObjectStreamReadEventCallback",
            new Class[] { TObject.class, long.class, TElStream.class, long.class, Class.forName("[J"), TSBBoolean.class  }
        );
    }

    /**
     * offset and ChunkLen are boxed to Long when placed in the argument array.
     */
    public final void invoke(TObject sender, long offset, TElStream input_, long ChunkLen, long[] processed, TSBBoolean allow) {
        invokeObjectFunc(new Object[] { sender, offset, input_, ChunkLen, processed, allow });
    }

}
