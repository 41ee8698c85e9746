package obnorix.Base;
import java.net.Socket;
import java.nio.channels.ClosedChannelException;
import java.nio.channels.SelectableChannel;
import java.nio.channels.SelectionKey;
import java.nio.channels.Selector;
import java.util.Set;
import org.freepascal.rtl.system;

public class TElSocket extends TSBBaseObject {
    protected Selector FSelector;
    protected Socket FSocket = null;

        protected final boolean socksSendReceive(int timeout, byte[][] sendBuffers, int sendLength, int[] sendCount, byte[][] recvBuffers, int recvSize, int[] recvCount, boolean untilHeaderEnd) throws ClosedChannelException {
            try{
            boolean result = false;
            byte[] reply = new byte[0];
            int t = 0;
            int ready = 0;
            sendCount[0] = 0;
            recvCount[0] = 0;
        
            sendCount[0] = 0;
        
            t = (int) SBDateUtils.getTickCount();
        
            // now we just have to wait until we can send
            do {
                // Elapsed time is measured from the single start tick, so the write wait, the send
                // and every read wait all share one timeout budget.
                int elapsed = SBDateUtils.tickDiff(t, (int) SBDateUtils.getTickCount());
                // The masked, unsigned comparison keeps a wrapped tick difference from reading as
                // negative; a positive timeout that is used up ends the call with false.
                if (timeout > 0 && timeout <= (elapsed & 0xFFFFFFFFL)) return result;
        
                // Timeout 0 means wait without limit and is passed on as -1; otherwise the
                // remaining budget is scaled by 1000 before being handed to select.
                int readyEv;        
                if (timeout == 0) 
                    readyEv = -1;
                else 
                    readyEv = (timeout - elapsed) * 1000;
                
                // 1 = writable, 0 = not yet, -1 = select failed
                int eventStatus = 0;
                
		try
		{
			SelectableChannel channel = FSocket.getChannel();
    		
			if (channel.isBlocking()) channel.configureBlocking(false);
			channel.register(FSelector, SelectionKey.OP_WRITE);
		
			// Selector.select treats 0 as "block forever", so a remaining budget that scales to 0
			// is raised to 1 to keep the wait bounded.
			if (readyEv == 0) readyEv = 1;
			if (FSelector.select(readyEv) > 0)
			{
				Set<SelectionKey> keys = this.FSelector.selectedKeys();
		
				for (SelectionKey key : keys)
				{
			    	// Selected keys must be removed by hand, or the same key would be reported
			    	// again on the next select.
			    	keys.remove(key);
		
			    	if (key.isValid() && key.isWritable())
			    	{
			    		eventStatus = 1;
			    		break;
			    	}
				}
			}		
		}
		catch (Exception e)
		{
			// The handler decides whether the exception propagates; if it does not, the wait
			// counts as failed and the call returns false.
			if (SBBaseClasses.defaultExceptionHandler(e, this.getInternalObjectID())) throw e;
			eventStatus = -1;
		}
		
			ready = eventStatus;
                if (ready == -1) return result;
            } while (ready == 0);
            
            // OK now we can send
            byte[] buff2 = sendBuffers[0];
            // send reports the byte count through a one-element array, which is copied back into
            // sendCount even when send fails.
            int[] sent = {sendCount[0]};
            // Only sendBuffers[0] is sent, and a single send call is made with no loop over
            // partial writes.
            int ret = send(buff2, 0, sendLength, sent);
            sendCount[0] = sent[0];
            if (ret == -1) return result;
        
            // clear the output buffer
            system.fillchar(recvBuffers[0], recvSize, (byte) 0);
        
            // pos and recvCount advance together, so received chunks are appended to
            // recvBuffers[0] in arrival order.
            recvCount[0] = 0;
            int pos = 0;
			int szi2_ = 0;
        
            do {
                // now let's wait for incoming data...
                int elapsed = SBDateUtils.tickDiff(t, (int) SBDateUtils.getTickCount());
                if (timeout > 0 && timeout <= (elapsed & 0xFFFFFFFFL)) return result;
        
                int readyEv;        
                if (timeout == 0) 
                    readyEv = -1;
                else 
                    readyEv = (timeout - elapsed) * 1000;

                // 1 = readable, 0 = not yet, -1 = select failed
                int eventStatus = 0;
          		try
        		{
          			// The channel is re-registered for reading on the same selector on every pass.
          			SelectableChannel channel = FSocket.getChannel();
              		
        			if (channel.isBlocking()) channel.configureBlocking(false);
        			channel.register(FSelector, SelectionKey.OP_READ);
    		
        			if (readyEv == 0) readyEv = 1;
        			if (FSelector.select(readyEv) > 0)
        			{
        				Set<SelectionKey> keys = this.FSelector.selectedKeys();
    		
        				for (SelectionKey key : keys)
        				{
        			    	keys.remove(key);
    		
        			    	if (key.isValid() && key.isReadable())
        			    	{
        			    		eventStatus = 1;
        			    		break;
        			    	}
        				}
        			}		
        		}
        		catch (Exception e)
        		{
        			if (SBBaseClasses.defaultExceptionHandler(e, this.getInternalObjectID())) throw e;
        			eventStatus = -1;
        		}
	
            	int ret2 = eventStatus;
            	
                // A wait that ends without a readable key goes round again, and the loop exits
                // once the shared timeout runs out.
                if (ret2 == 0) continue;
                if (ret2 == -1) return result;
            
                // resize the temporary receive buffer
                reply = (byte[])system.fpc_setlength_dynarr_generic(reply, new byte[recvSize], false, true);
                byte[][] buff3 = new byte[1][];
                system.fpc_initialize_array_dynarr(buff3, 0);
                buff3[0] = reply;
                int[] received = {szi2_};
                // At most recvSize bytes are asked for, and recvSize shrinks after each chunk, so
                // the output buffer is never overrun.
                int ret3 = receive(buff3, recvSize, received); 
                reply = buff3[0];
                szi2_ = received[0];
                if (ret3 == -1) return result;
            
                // OK, we've received some data, so let's save it in the output buffer then
                SBBufferUtils.sbMove(reply, 0, recvBuffers[0], pos, szi2_);
                pos = pos + szi2_; 
                recvCount[0] = recvCount[0] + szi2_;
                recvSize = recvSize - szi2_;
            
                // Without untilHeaderEnd the first successful read ends the call with true,
                // however short it is.
                if (!untilHeaderEnd) return true;
            
                // and check if the header has been received
                int lastCrlf = recvCount[0] - 4;
                // With fewer than 4 bytes received lastCrlf is negative and the scan is skipped;
                // the same holds for lastLf below 2 bytes.
                for (int idx = 0; idx <= lastCrlf; idx++) {
                    if (SBBufferUtils.compareMem(recvBuffers[0], idx, TByteArrayConst.assign(SBConstants.CRLFCRLFByteArray), 0, SBUtils.constLength(SBConstants.CRLFCRLFByteArray))) return true; 
                }
                int lastLf = recvCount[0] - 2;
                for (int idx = 0; idx <= lastLf; idx++) {
                    if (SBBufferUtils.compareMem(recvBuffers[0], idx, TByteArrayConst.assign(SBConstants.LFLFByteArray), 0, SBUtils.constLength(SBConstants.LFLFByteArray))) return true; 
                }
            } while (true);
            }catch(Throwable thrown){ throw rethrow$(thrown);}
    }

    /**
     * This always throws, so callers never go on after reporting a negotiation error.
     */
    public static final void socksReportError(SocksState state, int error) {
        throw new EElSocketError(error, "Socks negotiation failed with error %d", error);
    }

    /**
     * Reads exactly length bytes in a loop and returns the whole buffer, with unfilled bytes left
     * at zero when it stops early; errorCode holds 0 on success.
     */
    public static final byte[] socksReadNBytes(SocksState state, int length, int[] errorCode, boolean reportErrors, int forcedError) {
        byte[] result = new byte[0];
        byte[] temp = new byte[0];
        try {
            int readCount = 0;
            int ioError = 0;
            errorCode[0] = 0;

            // A state timeout of 0 is turned into -1 before being passed to canReceive and
            // canSend.
            int timeout = -1;
            if (state.Timeout != 0) timeout = state.Timeout;

            byte[] dataBuffer = (byte[]) system.fpc_setlength_dynarr_generic(result, new byte[length], false, true);
            result = dataBuffer;

            int receivedCount = 0;
            int remaining = length;
            while (remaining > 0) {
                if (state.socket.canReceive(timeout)) {
                    temp = (byte[]) system.fpc_setlength_dynarr_generic(temp, new byte[remaining], false, true);
                    byte[][] args_temp_ = new byte[1][];
                    system.fpc_initialize_array_dynarr(args_temp_, 0);
                    args_temp_[0] = temp;
                    int[] countRef = {readCount};
                    ioError = state.socket.receive(args_temp_, remaining, countRef);
                    temp = args_temp_[0];
                    readCount = countRef[0];
                    errorCode[0] = ioError;
                    // A chunk is copied only when the receive reports no error, at the current
                    // fill offset.
                    if (ioError == 0) SBBufferUtils.sbMove(temp, 0, result, receivedCount, readCount);
                } else {
                    errorCode[0] = 10060; // WSAETIMEDOUT
                }

                if (errorCode[0] != 0) break;

                // A successful read of zero bytes means the peer closed the connection, and it is
                // reported as WSAECONNRESET.
                if (readCount == 0) {
                    errorCode[0] = 10054; // WSAECONNRESET
                    break;
                }

                receivedCount += readCount;
                remaining -= readCount;
            }

            if (errorCode[0] != 0 && reportErrors) {
                // forcedError, when non-zero, replaces the low-level code in the raised error.
                if (forcedError == 0) forcedError = errorCode[0];
                socksReportError(state, forcedError);
            }

            return result;
        } finally {
            byte[][] ref = new byte[1][];
            system.fpc_initialize_array_dynarr(ref, 0);
            ref[0] = temp;
            SBUtils.releaseArray(ref);
            temp = ref[0];
        }
    }

    /**
     * Reads single bytes until a zero byte; the zero itself is not stored, and the line holds at
     * most 256 bytes.
     */
    public static final byte[] socksReadUntilNull(SocksState state, int[] errorCode, boolean reportErrors, int forcedError) {
        byte[] temp = new byte[0];

        byte[] line = (byte[]) system.fpc_setlength_dynarr_generic(temp, new byte[256], false, true);
        int pos = 0;
        do {
            temp = socksReadNBytes(state, 1, errorCode, false, 0);
            if (errorCode[0] != 0) break;
            if ((temp[0] & 0xFF) == 0) break;
            line[pos] = (byte) (temp[0] & 0xFF);
            pos++;
            if (pos >= 256) {
                // Hitting the limit sets state.Err to -1 but leaves errorCode untouched, so the
                // full 256 bytes are returned.
                state.Err = -1;
                break;
            }
        } while (true);

        if (errorCode[0] != 0) {
            if (reportErrors) {
                if (forcedError == 0) forcedError = errorCode[0];
                socksReportError(state, forcedError);
            }
        } else {
            // The line is trimmed to the bytes actually read only on success; on an unreported
            // error the full 256-byte buffer comes back.
            line = (byte[]) system.fpc_setlength_dynarr_generic(line, new byte[pos], false, true);
        }

        byte[][] ref = new byte[1][];
        system.fpc_initialize_array_dynarr(ref, 0);
        ref[0] = temp;
        SBUtils.releaseArray(ref);
        temp = ref[0];
        return line;
    }

    /**
     * Returns 0 once all length bytes have been sent; otherwise it returns the first non-zero send
     * result or the timeout code.
     */
    public static final int socksSendNBytes(SocksState state, byte[] buffer, int length, boolean reportErrors, int forcedError) {
        int result = 0;
        int sendCount = 0;
        int timeout = -1;
        if (state.Timeout != 0) timeout = state.Timeout;

        int pos = 0;

        int remaining = length;
        while (remaining > 0) {
            if (state.socket.canSend(timeout)) {
                int[] countRef = {sendCount};
                result = state.socket.send(buffer, pos, remaining, countRef);
                sendCount = countRef[0];
            } else {
                result = 10060; // WSAETIMEDOUT
            }

            if (result != 0) break;

            pos += sendCount;
            remaining -= sendCount;
        }

        if (result != 0 && reportErrors) {
            if (forcedError == 0) forcedError = result;
            socksReportError(state, forcedError);
        }

        return result;
    }

    public static final void socksSendV4Status(SocksState state, boolean accepted) {
        byte[] packet = new byte[0];
        byte[] ref = (byte[]) system.fpc_setlength_dynarr_generic(packet, new byte[8], false, true);
        packet = ref;
        // The fill covers the whole packet with zeros.
        SBBufferUtils.fillChar(packet, 0, (byte) ((packet != null ? packet.length : 0) & 0xFF), 0);
        // The second byte is the status code; every other field of the 8-byte reply stays zero.
        if (!accepted) packet[1] = (byte) 0x5B;
        else packet[1] = (byte) 0x5A;

        socksSendNBytes(state, packet, packet != null ? packet.length : 0, true, 96264);
        byte[][] args_packet_ = new byte[1][];
        system.fpc_initialize_array_dynarr(args_packet_, 0);
        args_packet_[0] = packet;
        SBUtils.releaseArray(args_packet_);
        packet = args_packet_[0];
    }

    public static final void socksSendV5Error(SocksState state, byte error) {
        int code = error & 0xFF;
        byte[] reply = new byte[0];
        byte[] ref = (byte[]) system.fpc_setlength_dynarr_generic(reply, new byte[10], false, true);
        reply = ref;
        SBBufferUtils.fillChar(reply, 0, (byte) ((reply != null ? reply.length : 0) & 0xFF), 0);
        // Reply layout: byte 0 is the version, byte 1 the error code, byte 3 the address type; the
        // address and port bytes stay zero.
        reply[0] = (byte) 0x5;
        reply[1] = (byte) code;
        reply[3] = (byte) 0x1;

        socksSendNBytes(state, reply, reply != null ? reply.length : 0, true, 96264);
        byte[][] args_reply_ = new byte[1][];
        system.fpc_initialize_array_dynarr(args_reply_, 0);
        args_reply_[0] = reply;
        SBUtils.releaseArray(args_reply_);
        reply = args_reply_[0];
    }

    public static final void socksAddAuthMethod(SocksState state, int method) {
        int len = 0;
        if (state.AuthMethods != null) len = state.AuthMethods.length;
        // The method list grows by one and keeps earlier entries, and duplicates are not filtered
        // out.
        state.AuthMethods = (int[]) system.fpc_setlength_dynarr_generic(state.AuthMethods, new int[len + 1], false, true);
        state.AuthMethods[len] = method;
    }
}
