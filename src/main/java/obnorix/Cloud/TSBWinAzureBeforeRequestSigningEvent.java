/*
 * Adapts a Callback that receives a sender and a TElHTTPSClient to the base procedure-variable
 * type. The constructor records the callback, its method name and parameter types, and invoke
 * passes both arguments as an Object array to invokeObjectFunc.
 */
package obnorix.Cloud;

import org.freepascal.rtl.FpcBaseProcVarType;
import org.freepascal.rtl.TMethod;
import org.freepascal.rtl.TObject;

import obnorix.HTTPClient.TElHTTPSClient;

public final class TSBWinAzureBeforeRequestSigningEvent extends FpcBaseProcVarType {
    public TSBWinAzureBeforeRequestSigningEvent() {}

    public TSBWinAzureBeforeRequestSigningEvent(Object inst, String proc, Class[] args) {
        super(inst, proc, args);
    }

    public TSBWinAzureBeforeRequestSigningEvent(TMethod method) {
        super(method);
    }

    public interface Callback {
        void tsbWinAzureBeforeRequestSigningEventCallback(TObject sender, TElHTTPSClient client);
    }

    public TSBWinAzureBeforeRequestSigningEvent(
        Callback cb
    )  {
        // Both parameter types are class literals, so unlike the byte-array events this
        // constructor declares no ClassNotFoundException.
        super(
            cb,
            "tsbWinAzureBeforeRequestSigningEventCallback",
            new Class[] { TObject.class, TElHTTPSClient.class  }
        );
    }

    public final void invoke(TObject sender, TElHTTPSClient client) {
        invokeObjectFunc(new Object[] { sender, client });
    }

}
