/*
 * Wraps a Callback that receives a sender and an object name as a procedure-variable value. The
 * Callback constructor hands the base class the callback object, its method name and its parameter
 * types, and invoke packs both arguments into an Object array for invokeObjectFunc.
 */
package obnorix.Cloud;

import org.freepascal.rtl.FpcBaseProcVarType;
import org.freepascal.rtl.TMethod;
import org.freepascal.rtl.TObject;

public final class TSBProtectedObjectMetadataObjectNameReceivedEvent extends FpcBaseProcVarType {
    public TSBProtectedObjectMetadataObjectNameReceivedEvent() {}

    public TSBProtectedObjectMetadataObjectNameReceivedEvent(Object inst, String proc, Class[] args) {
        super(inst, proc, args);
    }

    public TSBProtectedObjectMetadataObjectNameReceivedEvent(TMethod method) {
        super(method);
    }

    public interface Callback {
        void tsbProtectedObjectMetadataObjectNameReceivedEventCallback(TObject sender, String objectName);
    }

    public TSBProtectedObjectMetadataObjectNameReceivedEvent(
        Callback cb
    ) {
        // The string spells the Callback method's name, and the array lists its two parameter
        // types in declaration order.
        super(
            cb,
            "tsbProtectedObjectMetadataObjectNameReceivedEventCallback",
            new Class[] { TObject.class, String.class  }
        );
    }

    public final void invoke(TObject sender, String objectName) {
        invokeObjectFunc(new Object[] { sender, objectName });
    }

}
