package obnorix.Mail;
import obnorix.Base.SBDumper;
import obnorix.Base.SBStrUtils;
import obnorix.Base.SBStreams;
import obnorix.Base.SBUtils;
import obnorix.Base.TElStream;
import obnorix.Base.TSBDumperDetailLevel;
import obnorix.SSLClient.TElCustomSimpleSSLClient;

public class TElIMAPClient extends TElCustomSimpleSSLClient {
    protected TElIMAPFetchResponse FFetchResponse;
    protected TElIMAPAppendResult FAppendResult;
    protected TElIMAPCopyResult FCopyResult;

    /**
     * Runs a prepared COPY command against the given mailbox; isUID is used here only for the
     * debug output.
     */
    protected final void internalCopy(String command, boolean isUID, String mailbox, TElIMAPCopyResult copyresult)
    {
        if (SBDumper.Dumper != null && SBDumper.Dumper.getLevel().fpcOrdinal() != 0)
        {
            SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "Mail", "SBIMAPClient", "TElIMAPClient", "InternalCopy", new StringBuilder().append("Command: ").append(command).toString());
            SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "Mail", "SBIMAPClient", "TElIMAPClient", "InternalCopy", new StringBuilder().append("UID: ").append(SBUtils.sbBoolToStr(isUID)).toString());
            SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "Mail", "SBIMAPClient", "TElIMAPClient", "InternalCopy", new StringBuilder().append("MailBox: ").append(toUTF7(mailbox)).toString());
        }

        // The mailbox name is converted to UTF-7 and quoted only when needed before being appended
        // to the prepared COPY command.
        command = new StringBuilder().append(command).append(SBIMAPUtils.quoteStringIfNeed(toUTF7(mailbox))).toString();
        executeQuery(command);

        // FCopyResult is copied out only when the caller passed a result object.
        if (copyresult != null)
        {
            copyresult.copyFrom(FCopyResult);
        }
    }

    public final void copy(int firstMessageIndex, int lastMessageIndex, boolean isUID, String mailbox, TElIMAPCopyResult copyResult) {
        String command = messageRangeToString(this.getClass(), firstMessageIndex, lastMessageIndex, isUID, "COPY", true);
        internalCopy(command, isUID, mailbox, copyResult);
    }

    public final void copy(TElIMAPFetchResponse responseToCopy, String mailbox, TElIMAPCopyResult copyResult) {
        String command = messageSetToString(this.getClass(), responseToCopy, responseToCopy.getUID(), "COPY", true);
        internalCopy(command, responseToCopy.getUID(), mailbox, copyResult);
    }

    /**
     * Maps bits of flags to IMAP system flag names in fixed order: 1 Answered, 2 Flagged, 4
     * Deleted, 8 Seen, 0x10 Draft, 0x20 \*, 0x40 Recent; other bits are ignored.
     */
    protected static String messageFlagsToString(Class<? extends TElIMAPClient> cls, short flags)
    {
        String result = SBStrUtils.EmptyString;

        if ((flags & 1) != 0)
        {
            result = new StringBuilder().append(result).append(" \\Answered").toString();
        }

        if ((flags & 2) != 0)
        {
            result = new StringBuilder().append(result).append(" \\Flagged").toString();
        }

        if ((flags & 4) != 0)
        {
            result = new StringBuilder().append(result).append(" \\Deleted").toString();
        }

        if ((flags & 8) != 0)
        {
            result = new StringBuilder().append(result).append(" \\Seen").toString();
        }

        if ((flags & 0x10) != 0)
        {
            result = new StringBuilder().append(result).append(" \\Draft").toString();
        }

        if ((flags & 0x20) != 0)
        {
            result = new StringBuilder().append(result).append(" \\*").toString();
        }

        if ((flags & 0x40) != 0)
        {
            result = new StringBuilder().append(result).append(" \\Recent").toString();
        }

        // With no bits set the result stays empty and no parentheses are added, which lets callers
        // skip the flag list entirely.
        if (!SBStrUtils.stringIsEmpty(result))
        {
            // Every flag name was appended with a leading space; removing the first character
            // drops the one before the first name, e.g. " \\Seen \\Draft" becomes "(\\Seen
            // \\Draft)".
            String specResult = SBStrUtils.stringRemove(result, 1, 1);
            result = new StringBuilder().append("(").append(specResult).append(")").toString();
        }

        return result;
    }

    /**
     * Builds the FLAGS part of a STORE command on top of the prepared message range and sends it;
     * requires a selected mailbox.
     */
    protected final void internalStore(String command, boolean isUID, TSBIMAPStoreFlagsOperation operation,
                                           short flags, boolean silent, TElIMAPFetchResponse response) {
        if (SBDumper.Dumper != null && SBDumper.Dumper.getLevel().fpcOrdinal() != 0)
        {
            SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "Mail", "SBIMAPClient", "TElIMAPClient", "InternalStore", new StringBuilder().append("Command: ").append(command).toString());
            SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "Mail", "SBIMAPClient", "TElIMAPClient", "InternalStore", new StringBuilder().append("UID: ").append(SBUtils.sbBoolToStr(isUID)).toString());
            SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "Mail", "SBIMAPClient", "TElIMAPClient", "InternalStore", new StringBuilder().append("Operation: ").append(SBStrUtils.intToStr(operation.fpcOrdinal())).toString());
            SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "Mail", "SBIMAPClient", "TElIMAPClient", "InternalStore", new StringBuilder().append("Flags: ").append(messageFlagsToString(getClass(), flags)).toString());
            SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "Mail", "SBIMAPClient", "TElIMAPClient", "InternalStore", new StringBuilder().append("Silent: ").append(SBUtils.sbBoolToStr(silent)).toString());
        }

        checkState(TSBIMAPState.imapSelected);

        // A caller-supplied response is emptied first so it holds only the replies to this STORE.
        if (response != null) {
            response.clear();
        }

        // FFetchResponse is where untagged FETCH replies land while the query runs; it is cleared
        // in finally so later commands never write into the caller's object.
        FFetchResponse = response;
        try {
            // ordinal 1 adds the flags, ordinal 2 removes them, any other replaces them
            if (operation.fpcOrdinal() == 1) {
                command = new StringBuilder().append(command).append("+").toString();
            } else if (operation.fpcOrdinal() == 2) {
                command = new StringBuilder().append(command).append("-").toString();
            }

            command = new StringBuilder().append(command).append("FLAGS").toString();
            if (silent) {
                command = new StringBuilder().append(command).append(".SILENT").toString();
            }

            // With no flags set the flag list is empty, so the command ends in a trailing space
            // and no parenthesised list.
            command = new StringBuilder().append(command).append(" ").append(messageFlagsToString(getClass(), flags)).toString();
            executeQuery(command);
        } finally {
            FFetchResponse = null;
        }

        if ((SBDumper.Dumper != null && SBDumper.Dumper.getLevel().fpcOrdinal() != 0) && (response != null)) {
            SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "Mail", "SBIMAPClient", "TElIMAPClient", "InternalStore", new StringBuilder().append("Response Count: ").append(SBStrUtils.intToStr(response.getCount())).toString());
        }
    }

    public final void store(int firstMessageIndex, int lastMessageIndex, boolean isUID,
                                TSBIMAPStoreFlagsOperation operation, short flags, boolean silent,
                                TElIMAPFetchResponse response) {
        String command = messageRangeToString(this.getClass(), firstMessageIndex, lastMessageIndex, isUID, "STORE", true);
        internalStore(command, isUID, operation, flags, silent, response);
    }

    public final void store(TElIMAPFetchResponse responseToStore, TSBIMAPStoreFlagsOperation operation,
                                short flags, boolean silent, TElIMAPFetchResponse response) {
        String command = messageSetToString(this.getClass(), responseToStore, responseToStore.getUID(), "STORE", true);
        internalStore(command, responseToStore.getUID(), operation, flags, silent, response);
    }

    /**
     * Requires a selected mailbox; the untagged replies gathered during EXPUNGE go into
     * expungeResponse when one is given, which is cleared first.
     */
    public final void expunge(TElIMAPFetchResponse expungeResponse) {
        checkState(TSBIMAPState.imapSelected);
        if (expungeResponse != null) {
            expungeResponse.clear();
        }

        FFetchResponse = expungeResponse;
        try {
            executeQuery("EXPUNGE");
        } finally {
            FFetchResponse = null;
        }
    }

    /**
     * Sends APPEND with optional flags and quoted date-time, then the message from its current
     * stream position as a literal.
     */
    protected final void internalAppend(String mailbox, short flags, String dateTimeStr, TElStream message, TElIMAPAppendResult appendResult) {
        if (SBDumper.Dumper != null && SBDumper.Dumper.getLevel().fpcOrdinal() != 0) {
            SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "Mail", "SBIMAPClient", "TElIMAPClient", "InternalAppend", new StringBuilder().append("MailBox: ").append(toUTF7(mailbox)).toString());
            SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "Mail", "SBIMAPClient", "TElIMAPClient", "InternalAppend", new StringBuilder().append("Flags: ").append(messageFlagsToString(getClass(), flags)).toString());
            SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "Mail", "SBIMAPClient", "TElIMAPClient", "InternalAppend", new StringBuilder().append("DateTimeStr: ").append(dateTimeStr).toString());
            if (message != null) {
                SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlTrace, getInternalObjectID(), "Mail", "SBIMAPClient", "TElIMAPClient", "InternalAppend", "Stream:");
                SBDumper.Dumper.writeBinary(TSBDumperDetailLevel.ddlTrace, getInternalObjectID(), "Mail", "SBIMAPClient", "TElIMAPClient", "InternalAppend", message);
            }
        }

        // Idle is left before the APPEND so its command and literal do not interleave with an idle
        // session; the finally block re-enters it even when sending fails.
        tryIdle(false, true, true);
        try {
            String command = "";
            command = new StringBuilder().append(command).append("APPEND ").append(SBIMAPUtils.quoteStringIfNeed(toUTF7(mailbox))).append(" ").toString();
            String messageFlags = messageFlagsToString(getClass(), flags);
            if (!SBStrUtils.stringIsEmpty(messageFlags)) {
                command = new StringBuilder().append(command).append(messageFlags).append(" ").toString();
            }

            // An empty dateTimeStr omits the date-time argument, leaving the choice to the server.
            if (!SBStrUtils.stringIsEmpty(dateTimeStr)) {
                command = new StringBuilder().append(command).append("\"").append(dateTimeStr).append("\" ").toString();
            }

            long currentPos = SBStreams.streamPosition(message);
            long streamSize = SBStreams.streamSize(message);

            // The literal size is the bytes from the current position to the end, not the whole
            // stream; e.g. size 1000 read to position 200 announces {800}. The cast to int limits
            // the announced length to what an int can hold.
            int sz = (int) (streamSize - currentPos);
            command = new StringBuilder().append(command).append("{").append(SBStrUtils.intToStr(sz)).append("}").toString();
            sendCommand(command, command, true);

            // the server answers a literal announcement with a continuation before the data is sent
            TSBIMAPToken imapToken = receiveResponse(true);
            // Only a continuation (token ordinal 9) lets the data go out; any other answer skips
            // the send, and appendResult is then left untouched.
            if (imapToken.fpcOrdinal() == 9) {
                sendStream(message, sz);
                // The empty command ends the line after the literal data, and the following
                // receiveResponse reads the tagged completion of the APPEND.
                sendCommand(SBStrUtils.EmptyString, SBStrUtils.EmptyString, false);
                receiveResponse();

                if (appendResult != null) {
                    appendResult.copyFrom(FAppendResult);
                }
            }

        } finally {
            tryIdle(true, true, true);
        }

        // Logged only after a successful path, since an exception from the APPEND skips this
        // block.
        if ((SBDumper.Dumper != null && SBDumper.Dumper.getLevel().fpcOrdinal() != 0) && (appendResult != null)) {
            SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, this.getInternalObjectID(), "Mail", "SBIMAPClient", "TElIMAPClient", "InternalAppend", new StringBuilder().append("AppendResult UIDValidity: ").append(SBStrUtils.intToStr(appendResult.getUIDValidity())).toString());
            SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, this.getInternalObjectID(), "Mail", "SBIMAPClient", "TElIMAPClient", "InternalAppend", new StringBuilder().append("AppendResult UIDs Count: ").append(SBStrUtils.intToStr(appendResult.getUIDs().getCount())).toString());
        }
    }

}
