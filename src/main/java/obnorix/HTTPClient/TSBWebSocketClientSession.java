/*
 * Record that pairs a TElWebSocketClient with a TElSocket, and copies both fields when
 * deep-copied.
 */
package obnorix.HTTPClient;

import org.freepascal.rtl.FpcBaseRecordType;

import obnorix.Base.TElSocket;

public final class TSBWebSocketClientSession extends FpcBaseRecordType
{
    public TSBWebSocketClientSession()
    {
    }

    public TElWebSocketClient WSClient;
    public TElSocket Socket;

    public static void fpc_init_typed_consts_helper()
    {
    }

    @Override
    public final void fpcDeepCopy(FpcBaseRecordType dest)
    {
        TSBWebSocketClientSession dest1 = (TSBWebSocketClientSession) dest;
        // Copies references only, so both records share the same client and socket objects.
        dest1.WSClient = WSClient;
        dest1.Socket = Socket;
    }

    static
    {
        fpc_init_typed_consts_helper();
    }
}
