/*
 * Implements an LDAP client on top of the connection inherited from TElSimpleSSLClient: it encodes
 * request messages, sends them, and gathers and decodes the server's replies into TElLDAPResponse
 * lists. Each public operation builds one request tagged with FCurrentMessageID and hands it to
 * sendRequest. Except for unbind, it then reads replies through getResponse and checks their
 * count, type and result code before returning. bind is the call that opens the connection, then
 * runs either a simple bind or a multi-step SASL exchange. Search defaults kept in fields feed the
 * parameterless search, and searchURL runs a whole bind, search and unbind cycle from one URL.
 */
package obnorix.LDAP;

import org.freepascal.rtl.system;

import obnorix.Base.EElLicenseError;
import obnorix.Base.SBBaseClasses;
import obnorix.Base.SBDumper;
import obnorix.Base.SBRandom;
import obnorix.Base.SBSASL;
import obnorix.Base.SBStrUtils;
import obnorix.Base.SBUtils;
import obnorix.Base.TElSASLClient;
import obnorix.Base.TElStringList;
import obnorix.Base.TSBBaseObject;
import obnorix.Base.TSBDumperDetailLevel;
import obnorix.SSLClient.TElSimpleSSLClient;

public class TElLDAPSClient extends TElSimpleSSLClient {
    /**
     * Raw attribute string as last passed to setAttributes; FAttrsList holds the parsed names
     * actually sent by the parameterless search.
     */
    String FAttrs;

    boolean FAttrsOnly;

    /**
     * ID stamped on the next outgoing request; it starts as a random positive number and
     * sendRequest advances it by one after each message goes out.
     */
    int FCurrentMessageID;

    TSBLDAPAuthenticationType FAuthType;

    String FBaseDN;

    String FFilter;

    String FLDAPDN;

    String FPassword;

    /**
     * How long getResponse waits for the first byte of a reply; later messages in the same reply
     * are only awaited for 100.
     */
    int FRecvTimeout;

    String FSASLMechanism;

    TSBLDAPScope FScope;

    /**
     * Handler offered the search message when a search is run without an explicit filter; its
     * method code is null until one is assigned.
     */
    TSBLDAPCustomSearchFilterEvent FOnCustomSearchFilter = new TSBLDAPCustomSearchFilterEvent();

    /**
     * Owned by this client: created in the constructors and freed in Destroy.
     */
    TElStringList FAttrsList;

    /**
     * Serializes the single request held in Request[0] and writes it to the connection. The
     * one-element array is used as a by-reference holder, matching how callers pass and read back
     * their request. Serialization takes two passes through saveToBuffer: the first only reports
     * the needed length. The buffer is then sized to exactly that length and the second pass fills
     * it. The message ID is advanced only after sendData returns, so a failed send leaves the ID
     * unchanged.
     */
    final void sendRequest(TElLDAPMessage[] Request) {
        byte[] Buf = new byte[0];
        int Len = 0;

        // Logging is done only when a dumper exists and its level ordinal is non-zero; the same
        // guard is used before every dump in this class.
        if ((SBDumper.Dumper != null) && (SBDumper.Dumper.getLevel().fpcOrdinal() != 0) && (Request[0] != null)) {
            SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "LDAP", "SBLDAPSClient", "TElLDAPSClient", "SendRequest", "Req Code: " + SBStrUtils.intToStr(Request[0].getCode()));
            SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "LDAP", "SBLDAPSClient", "TElLDAPSClient", "SendRequest", "Req ID: " + SBStrUtils.intToStr(Request[0].getID()));
        }

        // Refuses to send anything when a license key is set but does not include package 23.
        SBUtils.checkLicenseKey();
        if (SBUtils.swSLicenseKeySet() && (!SBUtils.swSPackageIncluded(23))) {
            throw new EElLicenseError("Your ObnoRix license key doesn't enable the requested functionality. Please check if you have a license for the components that you are trying to use.");
        }
        if (1L - (SBUtils.getTimeLen() & 0xffffffffL) != 0L) {
            SBLDAPSClient.tickCounter();
        }

        try {
            Buf = new byte[0];
            // the first call only computes the required buffer length
            byte[][] BufRef = {Buf};
            int[] LenRef = {0};
            Request[0].saveToBuffer(BufRef, 0, LenRef);
            Buf = BufRef[0];
            Len = LenRef[0];
            // Grows the empty buffer to the length just reported, so the second pass has room to
            // write the whole encoded message.
            Buf = (byte[]) system.fpc_setlength_dynarr_generic(Buf, new byte[Len], false, true);
            BufRef = new byte[][]{Buf};
            LenRef = new int[]{Len};
            Request[0].saveToBuffer(BufRef, 0, LenRef);
            Buf = BufRef[0];
            Len = LenRef[0];
            if ((SBDumper.Dumper != null) && (SBDumper.Dumper.getLevel().fpcOrdinal() != 0)) {
                SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlTrace, getInternalObjectID(), "LDAP", "SBLDAPSClient", "TElLDAPSClient", "SendRequest", "Buf:");
                SBDumper.Dumper.writeBinary(TSBDumperDetailLevel.ddlTrace, getInternalObjectID(), "LDAP", "SBLDAPSClient", "TElLDAPSClient", "SendRequest", Buf, 0, Len);
            }
            // Only the first Len bytes are sent, which is the size the second serialization pass
            // reported.
            sendData(Buf, Len);
            FCurrentMessageID = FCurrentMessageID + 1;
        } finally {
            // Runs whether or not sending succeeded, so the encoded request is released on both
            // paths.
            SBUtils.releaseArray(new byte[][]{Buf});
        }
    }

    /**
     * Reads every message the server sends back and appends each decoded one to Response[0]. It
     * first waits up to FRecvTimeout for data. It then loops, and ends only when the connection is
     * no longer active or no new data appears within 100. Each pass reads one whole message: two
     * header bytes, any further length bytes, then the rest of the body. If nothing arrives in the
     * first wait, the response is left untouched and callers see a count of zero.
     */
    final void getResponse(TElLDAPResponse[] Response) {
        byte[] Buf = new byte[0];
        int Offset = 0;
        int MsgValueSize = 0;
        int MsgSize = 0;
        int MsgType = 0;

        TElLDAPMessage Msg = null;

        if (getActive() && canReceive(FRecvTimeout)) {
            try {
                do {
                    // This check is what ends the loop: a pause of more than 100 between messages
                    // is taken as the end of the reply.
                    if ((getActive()) && (canReceive(100))) {
                        // Six bytes hold the two header bytes plus up to four further length bytes
                        // before the real size is known.
                        Buf = (byte[]) system.fpc_setlength_dynarr_generic(Buf, new byte[6], false, true);
                        if ((getActive()) && (canReceive(100))) {
                            receiveData(Buf, 0, 2, true);
                            Offset = 2;
                        } else {
                            Offset = 0;
                        }
                        byte[][] BufRef = {Buf};
                        // The helper's result minus one is the number of further length bytes to
                        // read. For example, a result of 3 means two more bytes are read at offset
                        // 2, leaving Offset at 4.
                        MsgValueSize = SBLDAPSCore.getMessageLenSize(BufRef, Offset) - 1;
                        Buf = BufRef[0];
                        if ((MsgValueSize > 0) && (getActive()) && (canReceive(100))) {
                            receiveData(Buf, Offset, MsgValueSize, true);
                            Offset = Offset + MsgValueSize;
                        }
                        BufRef = new byte[][]{Buf};
                        // Total size of the message, header included, decoded from the bytes read
                        // so far.
                        MsgSize = SBLDAPSCore.getMessageLen(BufRef, Offset);
                        Buf = BufRef[0];

                        // Resizing to the full message size keeps the header bytes already read,
                        // so the body can be read in after them.
                        Buf = (byte[]) system.fpc_setlength_dynarr_generic(Buf, new byte[MsgSize], false, true);
                        if ((getActive()) && (canReceive(100))) {
                            // Reads the rest of the body straight after the header. For example,
                            // with MsgSize 50 and Offset 4, 46 bytes are read and Offset becomes
                            // 50.
                            receiveData(Buf, Offset, MsgSize - Offset, true);
                            Offset = Offset + (MsgSize - Offset);
                        }
                    } else {
                        break;
                    }

                    if ((SBDumper.Dumper != null) && (SBDumper.Dumper.getLevel().fpcOrdinal() != 0)) {
                        SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlTrace, getInternalObjectID(), "LDAP", "SBLDAPSClient", "TElLDAPSClient", "GetResponse", "Buf:");
                        SBDumper.Dumper.writeBinary(TSBDumperDetailLevel.ddlTrace, getInternalObjectID(), "LDAP", "SBLDAPSClient", "TElLDAPSClient", "GetResponse", Buf, 0, Buf != null ? Buf.length : 0);
                        SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "LDAP", "SBLDAPSClient", "TElLDAPSClient", "GetResponse", "Offset: " + SBStrUtils.intToStr(Offset));
                    }

                    byte[][] BufRef = {Buf};
                    // The tag byte selects the message class; any tag below 0x61 is rejected
                    // outright.
                    MsgType = SBLDAPSCore.getMessageType(BufRef, Offset);
                    Buf = BufRef[0];
                    if (MsgType >= 0x61) {
                        BufRef = new byte[][]{Buf};
                        switch (MsgType) {
                            case 0x61:
                                // Each constructor decodes the message from the start of the
                                // buffer across Offset bytes, that is, the whole message just
                                // read.
                                Msg = new TElLDAPBindResponseMessage(BufRef, 0, Offset);
                                break;
                            case 0x64:
                                Msg = new TElLDAPSearchEntryMessage(BufRef, 0, Offset);
                                break;
                            case 0x65:
                            case 0x67:
                            case 0x69:
                            case 0x6B:
                                // These four tags share one class because their replies carry only
                                // a result code and no payload of their own.
                                Msg = new TElLDAPResultMessage(BufRef, 0, Offset);
                                break;

                            case 0x73:
                                Msg = new TElLDAPSearchReferenceMessage(BufRef, 0, Offset);
                                break;

                            default:
                                // An unknown tag aborts the whole read, and messages already added
                                // to Response[0] stay there.
                                throw new EElLDAPSClientError(83, 5, "Wrong server response message");
                        }
                        Buf = BufRef[0];
                    } else {
                        throw new EElLDAPSClientError(83, 5, "Wrong server response message");
                    }

                    // Messages are appended in arrival order, so callers can rely on the last one
                    // being the final reply.
                    Response[0].add(new TElLDAPMessage[]{Msg});
                } while (true);
            } finally {
                // The receive buffer is released even when decoding throws.
                SBUtils.releaseArray(new byte[][]{Buf});
            }

            if ((SBDumper.Dumper != null) && (SBDumper.Dumper.getLevel().fpcOrdinal() != 0) && (Response[0] != null)) {
                SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "LDAP", "SBLDAPSClient", "TElLDAPSClient", "GetResponse", "Resp Count: " + SBStrUtils.intToStr(Response[0].getCount()));
            }
        }
    }

    /**
     * Sends a simple bind with FLDAPDN and FPassword and expects exactly one bind response back. A
     * response that is missing, extra or of another type raises an error. An unsuccessful bind
     * raises an error that carries the server's result code.
     */
    final void bindSimple() {
        if ((SBDumper.Dumper != null) && (SBDumper.Dumper.getLevel().fpcOrdinal() != 0)) {
            SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "LDAP", "SBLDAPSClient", "TElLDAPSClient", "BindSimple", "FCurrentMessageID: " + SBStrUtils.intToStr(FCurrentMessageID));
            SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "LDAP", "SBLDAPSClient", "TElLDAPSClient", "BindSimple", "FLDAPDN: " + FLDAPDN);
            // Only asterisks matching the password's length are logged, never the password itself;
            // a null password logs an empty string.
            SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "LDAP", "SBLDAPSClient", "TElLDAPSClient", "BindSimple", "FPassword: " + SBUtils.stringOfChar('*', FPassword == null ? 0 : FPassword.length()));
        }

        TElLDAPMessage Req = new TElLDAPSimpleBindMessage(FCurrentMessageID, FLDAPDN, FPassword);
        TElLDAPResponse Resp = new TElLDAPResponse();
        try {
            TElLDAPMessage[] ReqRef = {Req};
            sendRequest(ReqRef);
            Req = ReqRef[0];
            TElLDAPResponse[] RespRef = {Resp};
            getResponse(RespRef);
            Resp = RespRef[0];
            // Any count other than one, including zero after a receive timeout, is treated as an
            // invalid reply.
            if (Resp.getCount() != 1) {
                throw new EElLDAPSClientError(83, 1, "Wrong server response message");
            }
            if (!(Resp.getMessage(0) instanceof TElLDAPBindResponseMessage)) {
                throw new EElLDAPSClientError(83, 1, "Wrong server response message");
            }
            TElLDAPBindResponseMessage BindRespMsg = (TElLDAPBindResponseMessage) Resp.getMessage(0);
            if (!BindRespMsg.getSuccess()) {
                throw new EElLDAPSClientError(1, BindRespMsg.getResultCode(), "Server returned error %d", BindRespMsg.getResultCode());
            }
        } finally {
            // Request and response are freed on success and on every error path.
            SBUtils.freeAndNil(new Object[]{Req});
            SBUtils.freeAndNil(new Object[]{Resp});
        }
    }

    /**
     * Runs a SASL bind as a challenge and response exchange. The SASL client first produces an
     * initial response from empty server data, which goes out in the first bind. After each server
     * reply the result code and server credentials are read back. The loop keeps feeding server
     * credentials to the SASL client and sending its answers while the server reports 0 or 14 and
     * the client is not complete. Only a final code of 0 counts as success.
     */
    final void bindSASL() {
        byte[] ServerCreds = new byte[0];
        byte[] ClientCreds = new byte[0];
        TElLDAPMessage Req = null;
        TElLDAPResponse Resp = null;
        int RespCode;

        if ((SBDumper.Dumper != null) && (SBDumper.Dumper.getLevel().fpcOrdinal() != 0)) {
            SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "LDAP", "SBLDAPSClient", "TElLDAPSClient", "BindSASL", "FSASLMechanism: " + FSASLMechanism);
            SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "LDAP", "SBLDAPSClient", "TElLDAPSClient", "BindSASL", "FCurrentMessageID: " + SBStrUtils.intToStr(FCurrentMessageID));
            SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "LDAP", "SBLDAPSClient", "TElLDAPSClient", "BindSASL", "FLDAPDN: " + FLDAPDN);
            SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "LDAP", "SBLDAPSClient", "TElLDAPSClient", "BindSASL", "FPassword: " + SBUtils.stringOfChar('*', FPassword == null ? 0 : FPassword.length()));
        }

        TElSASLClient SASLClient = null;

        try {
            // An unknown or unsupported mechanism name yields null, which is turned into a SASL
            // error before anything is sent.
            SASLClient = SBSASL.createSASLClient(FSASLMechanism);
            if (SASLClient == null) {
                throw new EElLDAPSClientError(86, 6, "SASL error");
            }
            // The bind DN and password are given to the SASL client as its user name and password
            // values.
            SASLClient.setValue("UserName", FLDAPDN);
            SASLClient.setValue("Password", FPassword);
            ServerCreds = new byte[0];
            ClientCreds = new byte[0];
            byte[][] ClientCredsRef = new byte[1][];
            // An empty challenge asks the SASL client for its initial response, which may itself
            // be empty for some mechanisms.
            SASLClient.processChallenge(ServerCreds, ClientCredsRef);
            ClientCreds = ClientCredsRef[0];

            if ((SBDumper.Dumper != null) && (SBDumper.Dumper.getLevel().fpcOrdinal() != 0)) {
                SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlTrace, getInternalObjectID(), "LDAP", "SBLDAPSClient", "TElLDAPSClient", "BindSASL", "Response:");
                SBDumper.Dumper.writeBinary(TSBDumperDetailLevel.ddlTrace, getInternalObjectID(), "LDAP", "SBLDAPSClient", "TElLDAPSClient", "BindSASL", ClientCreds, 0, ClientCreds != null ? ClientCreds.length : 0);
            }

            // FLDAPDN and FPassword are passed to the bind message as well as the mechanism name
            // and the client's credentials.
            Req = new TElLDAPSASLBindMessage(FCurrentMessageID, FLDAPDN, FPassword, FSASLMechanism, ClientCreds, ClientCreds != null ? ClientCreds.length : 0);
            Resp = new TElLDAPResponse();
            try {
                TElLDAPMessage[] ReqRef = {Req};
                sendRequest(ReqRef);
                Req = ReqRef[0];
                TElLDAPResponse[] RespRef = {Resp};
                getResponse(RespRef);
                Resp = RespRef[0];
                // Each round must produce exactly one bind response; the same check is repeated
                // inside the loop below.
                if (Resp.getCount() != 1) {
                    throw new EElLDAPSClientError(83, 1, "Wrong server response message");
                }
                if (!(Resp.getMessage(0) instanceof TElLDAPBindResponseMessage)) {
                    throw new EElLDAPSClientError(83, 1, "Wrong server response message");
                }
                RespCode = ((TElLDAPBindResponseMessage) Resp.getMessage(0)).getResultCode();
                // Server credentials are kept past the freeing of the response, because the loop
                // feeds them to the SASL client.
                ServerCreds = SBUtils.bytesOfString(((TElLDAPBindResponseMessage) Resp.getMessage(0)).getServerSaslCreds());
            } finally {
                SBUtils.freeAndNil(new Object[]{Req});
                SBUtils.freeAndNil(new Object[]{Resp});
            }

            // 0 = success, 14 = SASL bind in progress
            while ((!SASLClient.getComplete()) && ((RespCode == 0) || (RespCode == 0x0E))) {
                try {
                    ClientCredsRef = new byte[1][];
                    SASLClient.processChallenge(ServerCreds, ClientCredsRef);
                    ClientCreds = ClientCredsRef[0];
                } catch (Exception e) {
                    // When the default handler reports the exception as one to rethrow, it
                    // propagates unchanged and no further request is sent.
                    if (SBBaseClasses.defaultExceptionHandler(e, getInternalObjectID())) {
                        throw sneakyThrow(e);
                    }

                    // the challenge could not be processed: send an anonymous PLAIN bind request and stop
                    Req = new TElLDAPSASLBindMessage(FCurrentMessageID, "", "", "PLAIN", null, 0);
                    try {
                        TElLDAPMessage[] ReqRef = {Req};
                        sendRequest(ReqRef);
                        Req = ReqRef[0];
                    } finally {
                        SBUtils.freeAndNil(new Object[]{Req});
                    }

                    // This path always ends the bind with a SASL error once the extra request has
                    // been sent.
                    throw new EElLDAPSClientError(86, 6, "SASL error");
                }
                // A code of 0 inside the loop means the server has already accepted the bind, so
                // the client's final step must produce no more data; any leftover output is an
                // error.
                if (RespCode != 0x0E) {
                    if ((ClientCreds != null ? ClientCreds.length : 0) > 0) {
                        throw new EElLDAPSClientError(86, 6, "SASL error");
                    }
                }
                else {
                    // Code 14 means the server awaits another step, so the client's new output
                    // goes out in a fresh bind request with the same DN, password and mechanism.
                    Req = new TElLDAPSASLBindMessage(FCurrentMessageID, FLDAPDN, FPassword, FSASLMechanism, ClientCreds, ClientCreds != null ? ClientCreds.length : 0);
                    Resp = new TElLDAPResponse();
                    try {

                        if ((SBDumper.Dumper != null) && (SBDumper.Dumper.getLevel().fpcOrdinal() != 0)) {
                            SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlTrace, getInternalObjectID(), "LDAP", "SBLDAPSClient", "TElLDAPSClient", "BindSASL", "Response:");
                            SBDumper.Dumper.writeBinary(TSBDumperDetailLevel.ddlTrace, getInternalObjectID(), "LDAP", "SBLDAPSClient", "TElLDAPSClient", "BindSASL", ClientCreds, 0, ClientCreds != null ? ClientCreds.length : 0);
                        }

                        TElLDAPMessage[] ReqRef = {Req};
                        sendRequest(ReqRef);
                        Req = ReqRef[0];
                        TElLDAPResponse[] RespRef = {Resp};
                        getResponse(RespRef);
                        Resp = RespRef[0];
                        if (Resp.getCount() != 1) {
                            throw new EElLDAPSClientError(83, 1, "Wrong server response message");
                        }
                        if (!(Resp.getMessage(0) instanceof TElLDAPBindResponseMessage)) {
                            throw new EElLDAPSClientError(83, 1, "Wrong server response message");
                        }
                        // The new result code and server credentials decide whether the loop runs
                        // another round.
                        RespCode = ((TElLDAPBindResponseMessage) Resp.getMessage(0)).getResultCode();
                        ServerCreds = SBUtils.bytesOfString(((TElLDAPBindResponseMessage) Resp.getMessage(0)).getServerSaslCreds());
                    } finally {
                        SBUtils.freeAndNil(new Object[]{Req});
                        SBUtils.freeAndNil(new Object[]{Resp});
                    }
                }
            }

            // Reached either when the client completes or when the server returns a code other
            // than 0 or 14; anything but 0 is reported with that code.
            if (RespCode != 0) {
                throw new EElLDAPSClientError(85, RespCode, "Server returned error %d", RespCode);
            }
        } finally {
            // The SASL client and both credential buffers are released however the exchange ends.
            SBUtils.freeAndNil(new Object[]{SASLClient});
            SBUtils.releaseArray(new byte[][]{ServerCreds});
            SBUtils.releaseArray(new byte[][]{ClientCreds});
        }
    }

    /**
     * Sets the defaults: port 389, receive timeout 5000, simple authentication, the CRAM-MD5 SASL
     * mechanism, base scope, empty DN, password, base DN and filter, and an empty attribute list.
     * The starting message ID is drawn at random and redrawn until it is positive.
     */
    public TElLDAPSClient(TSBBaseObject Owner) {

        super();

        setEnabled(false);
        // The empty loop body repeats the draw whenever it yields zero or less, so the first
        // message ID is always at least 1.
        while ((FCurrentMessageID = SBRandom.sbRndGenerate(Integer.MAX_VALUE)) <= 0) {
        }
        setPort(389);
        FLDAPDN = "";
        FPassword = "";
        FRecvTimeout = 5000;
        FAuthType = TSBLDAPAuthenticationType.autSimple;
        FSASLMechanism = "CRAM-MD5";
        FBaseDN = "";
        FScope = TSBLDAPScope.scBase;
        FFilter = "";
        FAttrsList = new TElStringList();
        FAttrsOnly = false;
    }

    /**
     * Uses the same defaults as the constructor above, including a random positive starting
     * message ID.
     */
    public TElLDAPSClient() {

        super();

        setEnabled(false);
        while ((FCurrentMessageID = SBRandom.sbRndGenerate(Integer.MAX_VALUE)) <= 0) {
        }
        setPort(389);
        FLDAPDN = "";
        FPassword = "";
        FRecvTimeout = 5000;
        FAuthType = TSBLDAPAuthenticationType.autSimple;
        FSASLMechanism = "CRAM-MD5";
        FBaseDN = "";
        FScope = TSBLDAPScope.scBase;
        FFilter = "";
        FAttrsList = new TElStringList();
        FAttrsOnly = false;
    }

    /**
     * Frees the attribute list and blanks the DN, password, base DN and filter strings before the
     * parent's cleanup runs.
     */
    @Override
    public void Destroy() {
        Object[] AttrsListRef = {FAttrsList};
        SBUtils.freeAndNil(AttrsListRef);
        FAttrsList = (TElStringList) AttrsListRef[0];
        FLDAPDN = "";
        FPassword = "";
        FBaseDN = "";
        FFilter = "";
        super.Destroy();
    }

    /**
     * Opens the connection and then authenticates according to the authentication type's ordinal.
     * Ordinal 0 runs a simple bind and ordinal 1 runs a SASL bind; any other ordinal leaves the
     * connection open without a bind.
     */
    public final void bind() {
        open();
        switch (getAuthType().fpcOrdinal()) {
            case 0: {
                bindSimple();
                return;
            }

            case 1: {
                bindSASL();
                return;
            }
        }
    }

    /**
     * Sends an unbind request only while the connection is active. No reply is read for it. The
     * connection is closed in every case, even when it was not active.
     */
    public final void unbind() {
        if (getActive()) {
            TElLDAPMessage Req = new TElLDAPUnbindMessage(FCurrentMessageID);
            try {
                TElLDAPMessage[] ReqRef = {Req};
                sendRequest(ReqRef);
                Req = ReqRef[0];
            } finally {
                SBUtils.freeAndNil(new Object[]{Req});
            }
        }
        close(false);
    }

    /**
     * Stores the raw string and rebuilds the attribute list from it. The list is cleared first, so
     * an empty string leaves no attributes; otherwise the string is split at commas by
     * SBLDAPSClient.split, which is also given the space character.
     */
    public final void setAttributes(String Value) {
        FAttrs = Value;
        FAttrsList.clear();
        if (!(SBStrUtils.stringIsEmpty(FAttrs))) {
            TElStringList[] AttrsListRef = {FAttrsList};
            SBLDAPSClient.split(FAttrs, (char) 0x2C, new char[]{(char) 0x20}, AttrsListRef);
            FAttrsList = AttrsListRef[0];
        }
    }

    /**
     * Passes the "---" marker as the filter, which lets the custom search filter handler build the
     * filter instead.
     */
    public TElLDAPResponse search(String BaseDN, TSBLDAPScope Scope, String[] Attrs, boolean AttrsOnly) {
        return search(BaseDN, Scope, "---", Attrs, AttrsOnly);
    }

    /**
     * Sends one search request and returns the entries and references the server sent back. The
     * caller owns the returned response and must free it. A final search-done message (code 0x65)
     * is checked for success and then removed, so only data messages remain. If anything throws,
     * both request and response are freed before the exception is rethrown unchanged.
     */
    public TElLDAPResponse search(String BaseDN, TSBLDAPScope Scope, String Filter, String[] Attrs, boolean AttrsOnly) {
        TElLDAPMessage Req = new TElLDAPSearchMessage(FCurrentMessageID, BaseDN, Scope, Filter, Attrs, AttrsOnly);
        TElLDAPResponse Resp = null;

        try {
            Resp = new TElLDAPResponse();
            // The handler is consulted only for the "---" marker; any other filter string is sent
            // as given.
            if (SBStrUtils.stringEquals(Filter, "---")) {
                if (FOnCustomSearchFilter.method.code != null) {
                    TElLDAPSearchMessage SearchReq = (TElLDAPSearchMessage) Req;
                    // The handler receives the search message itself and its filter tag, so it can
                    // shape the filter before the request is encoded.
                    FOnCustomSearchFilter.invoke(this, SearchReq, SearchReq.getFilterTag());
                }
            }
            TElLDAPMessage[] ReqRef = {Req};
            sendRequest(ReqRef);
            Req = ReqRef[0];
            TElLDAPResponse[] RespRef = {Resp};
            getResponse(RespRef);
            Resp = RespRef[0];

            // An empty reply, which is what a receive timeout leaves, is an error rather than an
            // empty result.
            if (Resp.getCount() == 0) {
                throw new EElLDAPSClientError(83, 2, "Wrong server response message");
            }

            // Only the last message is examined, since getResponse appends replies in arrival
            // order.
            TElLDAPMessage LastMsg = Resp.getMessage(Resp.getCount() - 1);
            if (LastMsg.getCode() == 0x65) {
                TElLDAPResultMessage SearchEnd = (TElLDAPResultMessage) LastMsg;
                if (!SearchEnd.getSuccess()) {
                    throw new EElLDAPSClientError(85, SearchEnd.getResultCode(), "Server returned error %d", SearchEnd.getResultCode());
                }
                // When the last message has another code, the response is returned as received.
                Resp.remove(new TElLDAPMessage[]{LastMsg});
            }
        } catch (Throwable e) {
            SBUtils.freeAndNil(new Object[]{Resp});
            SBUtils.freeAndNil(new Object[]{Req});
            throw sneakyThrow(e);
        }
        // The request is no longer needed once the reply is read; only the response survives to
        // the caller.
        SBUtils.freeAndNil(new Object[]{Req});
        return Resp;
    }

    /**
     * The filter object is turned into its string form and searched like any other filter string.
     */
    public TElLDAPResponse search(String BaseDN, TSBLDAPScope Scope, TElLDAPSSearchFilter Filter, String[] Attrs, boolean AttrsOnly) {
        return search(BaseDN, Scope, Filter.toString(), Attrs, AttrsOnly);
    }

    /**
     * Runs a search with the configured base DN, scope, filter and attributes-only flag. It copies
     * the parsed attribute names into an array for the request; an empty list sends no attribute
     * names.
     */
    public TElLDAPResponse search() {
        String[] aAttrs = new String[0];
        try {
            aAttrs = (String[]) system.fpc_setlength_dynarr_generic(aAttrs, new String[FAttrsList.getCount()], false, true);
            for (int LastIndex = FAttrsList.getCount() - 1, I = 0; I <= LastIndex; I++) {
                aAttrs[I] = FAttrsList.getString(I);
            }
            return search(FBaseDN, FScope, FFilter, aAttrs, FAttrsOnly);
        } finally {
            // The temporary array is released after the search returns or throws; the returned
            // response is unaffected.
            SBUtils.releaseArray(new String[][]{aAttrs});
        }
    }

    /**
     * Runs a complete lookup from one LDAP URL on a fresh client. The URL supplies the host, port,
     * attribute names, DN, scope and filter. The client binds with its defaults: simple
     * authentication with an empty DN and password. It returns null when the bind leaves the
     * connection inactive, and otherwise returns a response the caller must free.
     */
    static public TElLDAPResponse searchURL(Class<? extends TElLDAPSClient> TElLDAPSClient, String URL) {
        String[] aAttrs = new String[0];
        TElLDAPURL URLObj = new TElLDAPURL(URL);
        TElLDAPResponse result = null;

        TElLDAPSClient LDAP = new TElLDAPSClient();

        try {
            LDAP.setAddress(URLObj.getHost());
            // The parsed port is masked to 16 bits before it is set.
            LDAP.setPort(URLObj.getPort() & 0xffff);
            aAttrs = (String[]) system.fpc_setlength_dynarr_generic(aAttrs, new String[URLObj.getAttributes().getCount()], false, true);
            for (int LastIndex = URLObj.getAttributes().getCount() - 1, I = 0; I <= LastIndex; I++) {
                aAttrs[I] = URLObj.getAttributes().getString(I);
            }
            // bind also opens the connection, so it goes before the active check that decides
            // whether to search.
            LDAP.bind();
            try {
                if (!(LDAP.getActive())) {
                    result = null;
                } else {
                    result = LDAP.search(URLObj.getDN(), URLObj.getScope(), URLObj.getFilter(), aAttrs, false);
                }

            } finally {
                // Runs even when the search throws, so the connection is closed before the client
                // is freed.
                LDAP.unbind();
            }

        } finally {
            // The client and parsed URL are freed on every path, while a returned response stays
            // valid because it is a separate object.
            SBUtils.freeAndNil(new Object[]{LDAP});
            SBUtils.freeAndNil(new Object[]{URLObj});
            SBUtils.releaseArray(new String[][]{aAttrs});
        }
        return result;
    }

    /**
     * Sends a delete request for DN and expects exactly one result message. An unsuccessful result
     * is raised with the server's result code. Request and response are freed in every case.
     */
    public void remove(String DN) {
        TElLDAPMessage Req = new TElLDAPDeleteMessage(FCurrentMessageID, DN);
        TElLDAPResponse Resp = new TElLDAPResponse();
        try {
            TElLDAPMessage[] ReqRef = {Req};
            sendRequest(ReqRef);
            Req = ReqRef[0];
            TElLDAPResponse[] RespRef = {Resp};
            getResponse(RespRef);
            Resp = RespRef[0];
            // A missing or extra reply, for example after a receive timeout, is reported as an
            // invalid response.
            if (Resp.getCount() != 1) {
                throw new EElLDAPSClientError(83, 8, "Wrong server response message");
            }
            if (!(Resp.getMessage(0) instanceof TElLDAPResultMessage)) {
                throw new EElLDAPSClientError(83, 8, "Wrong server response message");
            }
            TElLDAPResultMessage ResultMsg = (TElLDAPResultMessage) Resp.getMessage(0);
            if (!ResultMsg.getSuccess()) {
                throw new EElLDAPSClientError(85, ResultMsg.getResultCode(), "Server returned error %d", ResultMsg.getResultCode());
            }
        } finally {
            SBUtils.freeAndNil(new Object[]{Req});
            SBUtils.freeAndNil(new Object[]{Resp});
        }
    }

    /**
     * Sends one request built from DN and the given attributes and expects a single result
     * message. An unsuccessful result raises an error with the server's code. The error codes used
     * here differ from those in modify, so the failing operation can be told apart.
     */
    public final void add(String DN, TElLDAPPartialAttribute[] Attrs) {
        TElLDAPMessage Req = new TElLDAPModifyMessage(FCurrentMessageID, DN, Attrs);
        TElLDAPResponse Resp = new TElLDAPResponse();
        try {
            TElLDAPMessage[] ReqRef = {Req};
            sendRequest(ReqRef);
            Req = ReqRef[0];
            TElLDAPResponse[] RespRef = {Resp};
            getResponse(RespRef);
            Resp = RespRef[0];
            if (Resp.getCount() != 1) {
                throw new EElLDAPSClientError(83, 9, "Wrong server response message");
            }
            if (!(Resp.getMessage(0) instanceof TElLDAPResultMessage)) {
                throw new EElLDAPSClientError(83, 9, "Wrong server response message");
            }
            TElLDAPResultMessage ResultMsg = (TElLDAPResultMessage) Resp.getMessage(0);
            if (!ResultMsg.getSuccess()) {
                throw new EElLDAPSClientError(85, ResultMsg.getResultCode(), "Server returned error %d", ResultMsg.getResultCode());
            }
        } finally {
            SBUtils.freeAndNil(new Object[]{Req});
            SBUtils.freeAndNil(new Object[]{Resp});
        }
    }

    /**
     * Sends a modify request for DN with the given attributes and requires exactly one result
     * message. An unsuccessful result raises an error carrying the server's result code. Request
     * and response are freed on every path.
     */
    public void modify(String DN, TElLDAPPartialAttribute[] Attrs) {
        TElLDAPMessage Req = new TElLDAPModifyMessage(FCurrentMessageID, DN, Attrs);
        TElLDAPResponse Resp = new TElLDAPResponse();
        try {
            TElLDAPMessage[] ReqRef = {Req};
            sendRequest(ReqRef);
            Req = ReqRef[0];
            TElLDAPResponse[] RespRef = {Resp};
            getResponse(RespRef);
            Resp = RespRef[0];
            if (Resp.getCount() != 1) {
                throw new EElLDAPSClientError(83, 10, "Wrong server response message");
            }
            if (!(Resp.getMessage(0) instanceof TElLDAPResultMessage)) {
                throw new EElLDAPSClientError(83, 10, "Wrong server response message");
            }
            TElLDAPResultMessage ResultMsg = (TElLDAPResultMessage) Resp.getMessage(0);
            if (!ResultMsg.getSuccess()) {
                throw new EElLDAPSClientError(85, ResultMsg.getResultCode(), "Server returned error %d", ResultMsg.getResultCode());
            }
        } finally {
            SBUtils.freeAndNil(new Object[]{Req});
            SBUtils.freeAndNil(new Object[]{Resp});
        }
    }

    static {
        fpc_init_typed_consts_helper();
    }

    public static void fpc_init_typed_consts_helper() {
    }

    public String getAttributes() {
        return FAttrs;
    }

    public boolean getAttributesOnly() {
        return FAttrsOnly;
    }

    public TSBLDAPAuthenticationType getAuthType() {
        return FAuthType;
    }

    public String getBaseDN() {
        return FBaseDN;
    }

    public String getFilter() {
        return FFilter;
    }

    public String getLDAPDN() {
        return FLDAPDN;
    }

    /**
     * Returns a new event object filled from the stored handler by fpcDeepCopy, rather than the
     * field itself.
     */
    public TSBLDAPCustomSearchFilterEvent getOnCustomSearchFilter() {
        TSBLDAPCustomSearchFilterEvent temp = new TSBLDAPCustomSearchFilterEvent();
        FOnCustomSearchFilter.fpcDeepCopy(temp);
        return temp;
    }

    public String getPassword() {
        return FPassword;
    }

    public int getReceiveTimeout() {
        return FRecvTimeout;
    }

    public String getSASLMechanism() {
        return FSASLMechanism;
    }

    public TSBLDAPScope getScope() {
        return FScope;
    }

    public void setAttributesOnly(boolean Value) {
        FAttrsOnly = Value;
    }

    public void setAuthType(TSBLDAPAuthenticationType Value) {
        FAuthType = Value;
    }

    public void setBaseDN(String Value) {
        FBaseDN = Value;
    }

    public void setFilter(String Value) {
        FFilter = Value;
    }

    public void setLDAPDN(String Value) {
        FLDAPDN = Value;
    }

    /**
     * Copies the given handler into the stored event object with fpcDeepCopy instead of replacing
     * the field, so the field object stays the same.
     */
    public void setOnCustomSearchFilter(TSBLDAPCustomSearchFilterEvent Value) {
        Value.fpcDeepCopy(FOnCustomSearchFilter);
    }

    public void setPassword(String Value) {
        FPassword = Value;
    }

    public void setReceiveTimeout(int Value) {
        FRecvTimeout = Value;
    }

    public void setSASLMechanism(String Value) {
        FSASLMechanism = Value;
    }

    public void setScope(TSBLDAPScope Value) {
        FScope = Value;
    }

    // Rethrows any throwable without declaring it.
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // The unchecked cast to T lets a checked exception escape without a throws clause. Its
        // RuntimeException return type lets callers write "throw sneakyThrow(e)", so the compiler
        // treats that branch as ending there.
        throw (T) thrown;
    }

}
