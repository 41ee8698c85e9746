/*
 * Connects the time-stamp server's byte-array request and reply handling to streams.
 * loadRequestFromStream reads everything left in the stream into one buffer and hands it to
 * processRequest. saveReplyToStream asks createReply for the encoded reply and writes it only when
 * that call succeeds. Both methods release their temporary buffers and return the inner call's
 * result.
 */
package obnorix.PKI;

import org.freepascal.rtl.system;

import obnorix.Base.SBStreams;
import obnorix.Base.SBUtils;
import obnorix.Base.TElStream;
import obnorix.Base.TSBBaseObject;

public class TElFileTSPServer extends TElCustomTSPServer
{
    
    public final int loadRequestFromStream(TElStream stream)
    {
        int Result = 0;
        {
            byte[] request;
            request = new byte[0];
            // The buffer is sized from streamBytesRemaining, so the request is everything from the
            // stream's current position to its end; an exhausted stream gives an empty request.
            request = (byte[])system.fpc_setlength_dynarr_generic(request, new byte[(int)(SBStreams.streamBytesRemaining(stream))], false, true);
            stream.read(request, 0, (request != null) ? request.length : 0);
            Result = processRequest(request);
            {
                byte[][] requestRef;
                requestRef = new byte[1][];
                system.fpc_initialize_array_dynarr(requestRef, 0);
                requestRef[0] = request;
                SBUtils.releaseArray(requestRef);
                request = requestRef[0];
            }

        }

        return Result;
    }

    public final boolean saveReplyToStream(int pkiFailInfo, int tspFailInfo, TElStream stream)
    {
        boolean Result = false;
        {
            byte[] reply;
            reply = new byte[0];
            {
                byte[][] replyRef;
                replyRef = new byte[1][];
                system.fpc_initialize_array_dynarr(replyRef, 0);
                replyRef[0] = reply;
                Result = createReply(pkiFailInfo, tspFailInfo, replyRef);
                reply = replyRef[0];
                // When createReply fails, nothing is written to the stream, but the reply buffer
                // is still released below and false is returned.
                if (Result)
                {
                    stream.write(reply, 0, (reply != null) ? reply.length : 0);
                }

                {
                    byte[][] releaseRef;
                    releaseRef = new byte[1][];
                    system.fpc_initialize_array_dynarr(releaseRef, 0);
                    releaseRef[0] = reply;
                    SBUtils.releaseArray(releaseRef);
                    reply = releaseRef[0];
                }

            }

        }

        return Result;
    }

    public TElFileTSPServer()
    {
        super();
    }

    public TElFileTSPServer(TSBBaseObject Owner)
    {
        super(Owner);
    }

    public static void fpc_init_typed_consts_helper()
    {
    }

    static {
        fpc_init_typed_consts_helper();
    }

}
