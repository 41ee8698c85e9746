package obnorix.Mail;
import org.freepascal.rtl.system;
import obnorix.Base.SBBufferUtils;
import obnorix.Base.SBDumper;
import obnorix.Base.SBStrUtils;
import obnorix.Base.SBStreams;
import obnorix.Base.SBUtils;
import obnorix.Base.TElCriticalSection;
import obnorix.Base.TElDumper;
import obnorix.Base.TElStream;
import obnorix.Base.TSBBoolean;
import obnorix.Base.TSBDumperDetailLevel;
import obnorix.SSLClient.TElCustomSimpleSSLClient;

/**
 * Received bytes not yet consumed are FBuffer[FBufferFirst .. FBufferLast). Readers move
 * FBufferFirst forward, and receivers append at FBufferLast.
 */
public class TElIMAPClient extends TElCustomSimpleSSLClient {
    protected byte[] FBuffer;
    protected int FBufferFirst;
    protected int FBufferLast;
    protected String FLastTag;
    protected TSBIMAPToken FLastToken;
    protected String FServerResponse;
    protected int FTagCounter;
    protected TElCriticalSection FReceiveLock;
    protected TElIMAPParser FParser;
    protected boolean FAuthInProgress;
    protected TElIMAPIdleUpdate FIdleUpdate;

    /**
     * Sends one command line with CRLF added. The wire gets command, but the log only gets
     * logCommand, so the two can differ. Throws if the connection is not active.
     */
    protected final void sendCommand(String command, String logCommand, boolean tagged) {
        if (SBDumper.Dumper != null && SBDumper.Dumper.getLevel().fpcOrdinal() != 0) {
            TElDumper dumper = SBDumper.Dumper;
            TSBDumperDetailLevel ddlDebug = TSBDumperDetailLevel.ddlDebug;
            String internalObjectID = getInternalObjectID();
            String[] message = new String[1];
            system.fpc_initialize_array_unicodestring(message, 0);
            message[0] = "";
            system.fpc_unicodestr_concat(message, "Command: ", command);
            dumper.writeString(ddlDebug, internalObjectID, "Mail", "SBIMAPClient", "TElIMAPClient", "SendCommand", message[0]);
            TElDumper dumper1 = SBDumper.Dumper;
            TSBDumperDetailLevel ddlDebug1 = TSBDumperDetailLevel.ddlDebug;
            String internalObjectID1 = getInternalObjectID();
            String[] message1 = new String[1];
            system.fpc_initialize_array_unicodestring(message1, 0);
            message1[0] = "";
            system.fpc_unicodestr_concat(message1, "LogCommand: ", logCommand);
            dumper1.writeString(ddlDebug1, internalObjectID1, "Mail", "SBIMAPClient", "TElIMAPClient", "SendCommand", message1[0]);
            TElDumper dumper2 = SBDumper.Dumper;
            TSBDumperDetailLevel ddlDebug2 = TSBDumperDetailLevel.ddlDebug;
            String internalObjectID2 = getInternalObjectID();
            String[] message2 = new String[1];
            system.fpc_initialize_array_unicodestring(message2, 0);
            message2[0] = "";
            system.fpc_unicodestr_concat(message2, "Tagged: ", SBUtils.sbBoolToStr(tagged));
            dumper2.writeString(ddlDebug2, internalObjectID2, "Mail", "SBIMAPClient", "TElIMAPClient", "SendCommand", message2[0]);
        }
        if (!getActive()) {
            throw new EElIMAPError(92161, "Cannot perform this operation on closed connection");
        }
        // Untagged lines go out as they are, for example a reply to a server continuation request.
        if (!tagged) {
            String[] message = new String[1];
            system.fpc_initialize_array_unicodestring(message, 0);
            message[0] = "";
            system.fpc_unicodestr_concat(message, command, "\r\n");
            sendText(message[0]);
            doLog(TSBIMAPLogDirection.imapSent, logCommand);
        } else {
            // Tags are the counter value, zero-padded to four digits
            FLastTag = SBStrUtils.intToStrPadLeft(FTagCounter, 4, (char) 48);
            // The counter moves on after each tagged command. FLastTag keeps the tag just sent so
            // the tagged completion can be matched later.
            FTagCounter++;
            String[] message = new String[1];
            system.fpc_initialize_array_unicodestring(message, 0);
            message[0] = "";
            String[] parts = new String[4];
            system.fpc_initialize_array_unicodestring(parts, 0);
            parts[0] = FLastTag;
            parts[1] = " ";
            parts[2] = command;
            parts[3] = "\r\n";
            system.fpc_unicodestr_concat_multi(message, parts);
            sendText(message[0]);
            TSBIMAPLogDirection imapSent = TSBIMAPLogDirection.imapSent;
            String[] logMessage = new String[1];
            system.fpc_initialize_array_unicodestring(logMessage, 0);
            logMessage[0] = "";
            String[] logParts = new String[3];
            system.fpc_initialize_array_unicodestring(logParts, 0);
            logParts[0] = FLastTag;
            logParts[1] = " ";
            logParts[2] = logCommand;
            system.fpc_unicodestr_concat_multi(logMessage, logParts);
            doLog(imapSent, logMessage[0]);
        }
    }

    /**
     * Sends exactly size bytes from stream in chunks, reporting progress after each one. Does
     * nothing if size is zero or negative.
     */
    protected final void sendStream(TElStream stream, int size) {
        TSBBoolean cancel = new TSBBoolean();
        byte[] empty = new byte[0];
        if (SBDumper.Dumper != null && SBDumper.Dumper.getLevel().fpcOrdinal() != 0) {
            if (stream != null) {
                SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlTrace, getInternalObjectID(), "Mail", "SBIMAPClient", "TElIMAPClient", "SendStream", "Stream:");
                SBDumper.Dumper.writeBinary(TSBDumperDetailLevel.ddlTrace, getInternalObjectID(), "Mail", "SBIMAPClient", "TElIMAPClient", "SendStream", stream);
            }
            TElDumper dumper = SBDumper.Dumper;
            TSBDumperDetailLevel ddlDebug = TSBDumperDetailLevel.ddlDebug;
            String internalObjectID = getInternalObjectID();
            String[] message = new String[1];
            system.fpc_initialize_array_unicodestring(message, 0);
            message[0] = "";
            system.fpc_unicodestr_concat(message, "Size: ", SBStrUtils.intToStr(size));
            dumper.writeString(ddlDebug, internalObjectID, "Mail", "SBIMAPClient", "TElIMAPClient", "SendStream", message[0]);
        }
        if (size > 0) {
            // cancel can be set by any doProgress call, and the loop stops after the current
            // chunk.
            TSBBoolean.assign(false).fpcDeepCopy(cancel);
            long total = size;
            doProgress(total, 0L, cancel);
            // The chunk is capped at 64 KiB. For example, size 100000 gives a 65536-byte chunk
            // sent in two reads.
            byte[] chunk = (byte[]) system.fpc_setlength_dynarr_generic(empty, new byte[size < 65536 ? size : 65536], false, true);
            int sent = 0;
            try {
                while (size > sent && TSBBoolean.not(cancel)) {
                    int read = stream.read(chunk, 0, chunk != null ? chunk.length : 0);
                    // Only the bytes actually read are sent, so short reads from the stream are
                    // fine.
                    sendData(chunk, 0, read);
                    sent += read;
                    doProgress(total, sent, cancel);
                }
            } finally {
                byte[][] holder = new byte[1][];
                system.fpc_initialize_array_dynarr(holder, 0);
                holder[0] = chunk;
                // The chunk is released even when reading or sending throws.
                SBUtils.releaseArray(holder);
                byte[] released = holder[0];
            }
            doProgress(total, total, cancel);
            // A cancelled transfer leaves the server waiting for bytes it will never get, so the
            // connection is closed instead of left out of sync.
            if (TSBBoolean.assign(cancel)) {
                close(true);
            }
        }
    }

    // Fills the buffer until it holds count bytes, or a full CRLF-terminated line when count is 0
    protected final int receiveBinary(int count) {
        // The result counts the CRLF in line mode, so callers advance FBufferFirst by exactly this
        // value.
        while (true) {
            if (count != 0) {
                int first = FBufferFirst;
                if (FBufferLast - first >= count) {
                    return count;
                }
            } else {
                int first = FBufferFirst;
                int last = FBufferLast;
                if (last - first >= 2) {
                    int crlfPos = SBIMAPClient.crlfPos(FBuffer, first, last - first);
                    if (crlfPos >= 0) {
                        // crlfPos gives an absolute index into FBuffer, so it is made relative to
                        // FBufferFirst. For example, first 10 and CR at 25 gives 17.
                        count = crlfPos - FBufferFirst + 2;
                        return count;
                    }
                }
            }
            byte[] buffer = FBuffer;
            int bufferLength = buffer != null ? buffer.length : 0;
            int last = FBufferLast;
            // The buffer is full and already starts at 0, so no more room can be made and the line
            // can never complete.
            if (bufferLength <= last && FBufferFirst == 0) {
                throw new EElIMAPError(92170, "Server response contains too long line");
            }
            // When fewer than 10 bytes are free at the end, the unread bytes move to the front.
            // For example, length 100, first 40, last 95: 55 bytes move, first becomes 0 and last
            // becomes 55.
            if (((FBuffer != null ? FBuffer.length : 0) - FBufferLast) < 10) {
                int first = FBufferFirst;
                if (first > 0) {
                    SBBufferUtils.sbMove(FBuffer, first, FBuffer, 0, last - first);
                    int moved = FBufferFirst;
                    FBufferLast -= moved;
                    FBufferFirst = 0;
                }
            }
            byte[] buffer1 = FBuffer;
            int capacity = buffer1 != null ? buffer1.length : 0;
            int last1 = FBufferLast;
            // Blocks until at least some data arrives. Appends after FBufferLast into whatever
            // space is left.
            int receiveData = receiveData(buffer1, last1, capacity - last1, false);
            FBufferLast += receiveData;
        }
    }

    /**
     * Copies exactly size bytes of a literal into stream. Bytes already buffered are used first,
     * then the rest is read from the connection.
     */
    protected final void receiveStream(TElStream stream, int size) {
        TSBBoolean cancel = new TSBBoolean();
        if (SBDumper.Dumper != null && SBDumper.Dumper.getLevel().fpcOrdinal() != 0) {
            if (stream != null) {
                SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlTrace, getInternalObjectID(), "Mail", "SBIMAPClient", "TElIMAPClient", "ReceiveStream", "Stream:");
                SBDumper.Dumper.writeBinary(TSBDumperDetailLevel.ddlTrace, getInternalObjectID(), "Mail", "SBIMAPClient", "TElIMAPClient", "ReceiveStream", stream);
            }
            TElDumper dumper = SBDumper.Dumper;
            TSBDumperDetailLevel ddlDebug = TSBDumperDetailLevel.ddlDebug;
            String internalObjectID = getInternalObjectID();
            String[] message = new String[1];
            system.fpc_initialize_array_unicodestring(message, 0);
            message[0] = "";
            system.fpc_unicodestr_concat(message, "Size: ", SBStrUtils.intToStr(size));
            dumper.writeString(ddlDebug, internalObjectID, "Mail", "SBIMAPClient", "TElIMAPClient", "ReceiveStream", message[0]);
        }
        if (size > 0) {
            TSBBoolean.assign(false).fpcDeepCopy(cancel);
            long total = size;
            doProgress(total, 0L, cancel);
            int remaining = size;
            while (remaining > 0 && TSBBoolean.not(cancel)) {
                int start = FBufferFirst;
                int available = FBufferLast - start;
                if (available > 0) {
                    if (remaining < available) {
                        available = remaining;
                    }
                    SBStreams.streamWrite(stream, FBuffer, start, available);
                    // When the buffer is fully drained, both indices are reset so the whole buffer
                    // is free for the next read.
                    int newFirst = FBufferFirst += available;
                    if (FBufferLast <= newFirst) {
                        FBufferLast = 0;
                        FBufferFirst = 0;
                    }
                    remaining -= available;
                }
                if (remaining <= 0) {
                    break;
                }
                byte[] buffer = FBuffer;
                int capacity = buffer != null ? buffer.length : 0;
                int last = FBufferLast;
                int free = capacity - last;
                // Never reads past the literal's end, so bytes of the next response stay in
                // FBuffer for receiveLine.
                if (remaining < free) {
                    free = remaining;
                }
                int receiveData = receiveData(buffer, last, free, false);
                FBufferLast += receiveData;
                doProgress(total, size - remaining, cancel);
            }
            doProgress(total, total, cancel);
            // A cancelled transfer leaves the rest of the literal unread, so the connection is
            // closed instead of reused.
            if (!TSBBoolean.assign(cancel)) {
                return;
            }
            close(true);
            return;
        }
    }

    /**
     * Consumes exactly count bytes, or one whole line including its CRLF when count is 0. The
     * buffer indices are not reset here, even when the buffer is drained.
     */
    protected final String receiveBuffer(int count) {
        if (SBDumper.Dumper != null && SBDumper.Dumper.getLevel().fpcOrdinal() != 0) {
            TElDumper dumper = SBDumper.Dumper;
            TSBDumperDetailLevel ddlDebug = TSBDumperDetailLevel.ddlDebug;
            String internalObjectID = getInternalObjectID();
            String[] message = new String[1];
            system.fpc_initialize_array_unicodestring(message, 0);
            message[0] = "";
            system.fpc_unicodestr_concat(message, "BufferSize: ", SBStrUtils.intToStr(count));
            dumper.writeString(ddlDebug, internalObjectID, "Mail", "SBIMAPClient", "TElIMAPClient", "ReceiveBuffer", message[0]);
        }
        int received = receiveBinary(count);
        String s = SBUtils.stringOfBytes(FBuffer, FBufferFirst, received);
        doLog(TSBIMAPLogDirection.imapReceived, s);
        FBufferFirst += received;
        if (SBDumper.Dumper != null && SBDumper.Dumper.getLevel().fpcOrdinal() != 0) {
            TElDumper dumper = SBDumper.Dumper;
            TSBDumperDetailLevel ddlDebug = TSBDumperDetailLevel.ddlDebug;
            String internalObjectID = getInternalObjectID();
            String[] message = new String[1];
            system.fpc_initialize_array_unicodestring(message, 0);
            message[0] = "";
            system.fpc_unicodestr_concat(message, "Result: ", s);
            dumper.writeString(ddlDebug, internalObjectID, "Mail", "SBIMAPClient", "TElIMAPClient", "ReceiveBuffer", message[0]);
        }
        return s;
    }

    /**
     * Returns the next line without its CRLF. Waits until a whole line is buffered.
     */
    protected final String receiveLine() {
        int received = receiveBinary(0);
        // The trailing CRLF is not part of the returned line
        String s = SBUtils.stringOfBytes(FBuffer, FBufferFirst, received - 2);
        doLog(TSBIMAPLogDirection.imapReceived, s);
        // Both indices are reset once nothing is left unread, which keeps the free space at the
        // end as large as possible.
        int i = FBufferFirst += received;
        if (FBufferLast == i) {
            FBufferFirst = 0;
            FBufferLast = 0;
        }
        if (SBDumper.Dumper != null && SBDumper.Dumper.getLevel().fpcOrdinal() != 0) {
            TElDumper dumper = SBDumper.Dumper;
            TSBDumperDetailLevel ddlDebug = TSBDumperDetailLevel.ddlDebug;
            String internalObjectID = getInternalObjectID();
            String[] message = new String[1];
            system.fpc_initialize_array_unicodestring(message, 0);
            message[0] = "";
            system.fpc_unicodestr_concat(message, "Result: ", s);
            dumper.writeString(ddlDebug, internalObjectID, "Mail", "SBIMAPClient", "TElIMAPClient", "ReceiveLine", message[0]);
        }
        return s;
    }

    protected final TSBIMAPToken receiveResponse() {
        TSBIMAPToken imapUnknownToken = TSBIMAPToken.imapUnknownToken;
        return receiveResponse(null, false);
    }

    protected final TSBIMAPToken receiveResponse(boolean returnContinue) {
        TSBIMAPToken imapUnknownToken = TSBIMAPToken.imapUnknownToken;
        return receiveResponse(null, returnContinue);
    }

    protected final TSBIMAPToken receiveResponse(TElIMAPIdleUpdate update) {
        TSBIMAPToken imapUnknownToken = TSBIMAPToken.imapUnknownToken;
        return receiveResponse(update, false);
    }

    /**
     * Reads lines until one gives a token this call returns. Other lines are parsed and the loop
     * goes on. Only one thread receives at a time.
     */
    protected final TSBIMAPToken receiveResponse(TElIMAPIdleUpdate update, boolean returnContinue) {
        TSBIMAPToken imapUnknownToken = TSBIMAPToken.imapUnknownToken;
        if (SBDumper.Dumper != null && SBDumper.Dumper.getLevel().fpcOrdinal() != 0) {
            if (update == null) {
                SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "Mail", "SBIMAPClient", "TElIMAPClient", "ReceiveResponse", "Update: NULL");
            } else {
                SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "Mail", "SBIMAPClient", "TElIMAPClient", "ReceiveResponse", "Update: NOT NULL");
            }
            TElDumper dumper = SBDumper.Dumper;
            TSBDumperDetailLevel ddlDebug = TSBDumperDetailLevel.ddlDebug;
            String internalObjectID = getInternalObjectID();
            String[] message = new String[1];
            system.fpc_initialize_array_unicodestring(message, 0);
            message[0] = "";
            system.fpc_unicodestr_concat(message, "ReturnContinue: ", SBUtils.sbBoolToStr(returnContinue));
            dumper.writeString(ddlDebug, internalObjectID, "Mail", "SBIMAPClient", "TElIMAPClient", "ReceiveResponse", message[0]);
        }
        TSBIMAPToken imapUnknownToken1 = TSBIMAPToken.imapUnknownToken;
        FReceiveLock.acquire();
        // FIdleUpdate is only set while this call runs, and it is cleared in the finally block.
        FIdleUpdate = update;
        TSBIMAPToken token;
        try {
            while (true) {
                String s = receiveLine();
                // Rejects empty lines and lines whose first space is missing or too near the
                // start, since a tag or marker must come before it.
                if (SBStrUtils.stringIsEmpty(s) || SBStrUtils.stringIndexOf(s, (char) 32) <= 1) {
                    throw new EElIMAPError(92167, "Invalid format of server reply: %s", s);
                }
                TElIMAPLiteralContext context = null;
                // A line ending with '}' announces a literal that follows on the next lines
                while (s.charAt((s == null ? 0 : s.length()) - 1) == (char) 125) {
                    if (context == null) {
                        context = new TElIMAPLiteralContext(s);
                    }
                    // processLiteral reads the literal data that goes with context. While
                    // getIsLiteral stays true, the next line is joined on and processed again.
                    processLiteral(context);
                    if (context.getIsLiteral()) {
                        String[] message = new String[1];
                        system.fpc_initialize_array_unicodestring(message, 0);
                        message[0] = "";
                        system.fpc_unicodestr_concat(message, context.getLine(), receiveLine());
                        context.setLine(message[0]);
                        continue;
                    }
                    // The fully assembled line replaces s, and the context is freed before
                    // parsing.
                    s = context.getLine();
                    Object[] holder = { context };
                    SBUtils.freeAndNil(holder);
                    TElIMAPLiteralContext context1 = (TElIMAPLiteralContext) holder[0];
                    break;
                }
                FParser.setSource(s);
                // The parser sets FLastToken and FServerResponse. Only the token ordinals named
                // here stop the loop or throw; any other token means the next line is read.
                if ((FLastToken = parseResponse()).fpcOrdinal() == 2) {
                    token = FLastToken;
                    break;
                } else if (!FAuthInProgress || FLastToken.fpcOrdinal() != 9 && FLastToken.fpcOrdinal() != 6 && FLastToken.fpcOrdinal() != 4 && FLastToken.fpcOrdinal() != 8) {
                    // With an idle update object, the listed tokens end the wait so the caller can
                    // deal with them.
                    if (update == null || FLastToken.fpcOrdinal() != 9 && FLastToken.fpcOrdinal() != 19 && FLastToken.fpcOrdinal() != 16 && FLastToken.fpcOrdinal() != 18) {
                        // Ordinal 9 is returned only when the caller asked for it through
                        // returnContinue. Otherwise it falls through to the error checks and the
                        // loop goes on.
                        if (!returnContinue || FLastToken.fpcOrdinal() != 9) {
                            if (FLastToken.fpcOrdinal() == 6) {
                                throw new EElIMAPError(92166, "Server has reported operational error: %s", FServerResponse);
                            }
                            if (FLastToken.fpcOrdinal() == 4 || FLastToken.fpcOrdinal() == 8) {
                                throw new EElIMAPError(92167, "Server has reported the error: %s", FServerResponse);
                            }
                        } else {
                            token = FLastToken;
                            break;
                        }
                    } else {
                        token = FLastToken;
                        break;
                    }
                } else {
                    token = FLastToken;
                    break;
                }
            }
        } finally {
            // These are cleared even when a read or a parse throws, so the lock is never left
            // held.
            FIdleUpdate = null;
            FReceiveLock.release();
        }
        if (SBDumper.Dumper != null && SBDumper.Dumper.getLevel().fpcOrdinal() != 0) {
            TElDumper dumper = SBDumper.Dumper;
            TSBDumperDetailLevel ddlDebug = TSBDumperDetailLevel.ddlDebug;
            String internalObjectID = getInternalObjectID();
            String[] message = new String[1];
            system.fpc_initialize_array_unicodestring(message, 0);
            message[0] = "";
            system.fpc_unicodestr_concat(message, "ReceiveResponse: ", SBStrUtils.intToStr(token.fpcOrdinal()));
            dumper.writeString(ddlDebug, internalObjectID, "Mail", "SBIMAPClient", "TElIMAPClient", "ReceiveLine", message[0]);
        }
        return token;
    }
}
