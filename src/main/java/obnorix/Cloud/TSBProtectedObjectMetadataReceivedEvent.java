/*
 * Adapts a Callback that takes a sender and a metadata byte array to the base procedure-variable
 * type. The constructor records the callback, its method name and its parameter types, and invoke
 * forwards both arguments as an Object array to invokeObjectFunc.
 */
package obnorix.Cloud;

import org.freepascal.rtl.FpcBaseProcVarType;
import org.freepascal.rtl.TMethod;
import org.freepascal.rtl.TObject;

public final class TSBProtectedObjectMetadataReceivedEvent extends FpcBaseProcVarType {
    public TSBProtectedObjectMetadataReceivedEvent() {}

    public TSBProtectedObjectMetadataReceivedEvent(Object inst, String proc, Class[] args) {
        super(inst, proc, args);
    }

    public TSBProtectedObjectMetadataReceivedEvent(TMethod method) {
        super(method);
    }

    public interface Callback {
        void tsbProtectedObjectMetadataReceivedEventCallback(TObject sender, byte[] meta);
    }

    public TSBProtectedObjectMetadataReceivedEvent(
        Callback cb
    ) throws ClassNotFoundException {
        // Class.forName("[B") yields the byte[] class; its checked ClassNotFoundException is why
        // this constructor declares throws.
        super(
            cb,
            "tsbProtectedObjectMetadataReceivedEventCallback",
            new Class[] { TObject.class, Class.forName("[B")  }
        );
    }

    public final void invoke(TObject sender, byte[] meta) {
        invokeObjectFunc(new Object[] { sender, meta });
    }

}
