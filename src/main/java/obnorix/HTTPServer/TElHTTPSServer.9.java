package obnorix.HTTPServer;

import org.freepascal.rtl.FpcBaseProcVarType;
import org.freepascal.rtl.TObject;
import org.freepascal.rtl.system;

import obnorix.Base.EConvertError;
import obnorix.Base.SBBufferUtils;
import obnorix.Base.SBDateUtils;
import obnorix.Base.SBDumper;
import obnorix.Base.SBEncoding;
import obnorix.Base.SBStrUtils;
import obnorix.Base.SBUtils;
import obnorix.Base.TElCustomCertStorage;
import obnorix.Base.TElSRPCredentialStore;
import obnorix.Base.TElStringList;
import obnorix.Base.TElTransportControlBase;
import obnorix.Base.TSBDumperDetailLevel;
import obnorix.Base.TSBErrorEvent;
import obnorix.Base.TSBInteger;
import obnorix.Base.TSBReceiveEvent;
import obnorix.Base.TSBSendEvent;
import obnorix.SSLCommon.IElSSLCertificateHandlerContainer;
import obnorix.SSLCommon.TElCustomSSLExtensions;
import obnorix.SSLCommon.TElSSLCertificateType;
import obnorix.SSLCommon.TElSSLCertificateTypeHandler;
import obnorix.SSLCommon.TElSSLConnectionInfo;
import obnorix.SSLCommon.TElServerSSLExtensions;
import obnorix.SSLCommon.TSBRenegotiationAttackPreventionMode;
import obnorix.SSLCommon.TSBSSLPredefinedConfiguration;
import obnorix.SSLServer.TElSSLServer;
import obnorix.SSLServer.TElSessionPool;
import obnorix.SSLServer.TSBAuthenticationLevel;

public class TElHTTPSServer extends TElTransportControlBase implements IElSSLCertificateHandlerContainer {
    /**
     * The underlying ObnoRix wrapped raw SSL connection.
     */
    protected TElSSLServer FServer;

    protected TSBReceiveEvent FOnReceive = new TSBReceiveEvent();
    protected TSBSendEvent FOnSend = new TSBSendEvent();
    protected TSBErrorEvent FOnSSLError = new TSBErrorEvent();
    protected byte[] FInBuffer; // incoming data not processed yet


    protected TSBHTTPServerConnStage FConnStage;

    protected TElHTTPServerRequestParams FCurrentRequestParams;


    protected void intDoData(TObject Sender, byte[] Buffer) throws Exception {
        final IntDoDataNestedVars vars = new IntDoDataNestedVars();
        vars.self = TElHTTPSServer.this;
        if ((SBDumper.Dumper != null) && ((SBDumper.Dumper.getLevel().fpcOrdinal()) != 0)) {
            SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlTrace, vars.self.getInternalObjectID(), "HTTPServer",
                                        "SBHTTPSServer", "TElHTTPSServer", "IntDoData", "Buffer:");
            SBDumper.Dumper.writeBinary(TSBDumperDetailLevel.ddlTrace, vars.self.getInternalObjectID(), "HTTPServer",
                                        "SBHTTPSServer", "TElHTTPSServer", "IntDoData", Buffer, 0,
                                        (Buffer != null) ? (Buffer.length) : (0));
        }
        /* we may have some data buffered already, so we need to use temp array that contains it */
        byte[] ProcBuffer = Buffer;
        int ProcBufferSize;
        /* now we can start state machine */
        int ConsumedBytes;
        int procBufferFrom = 0;
        // When earlier calls left unprocessed bytes in FInBuffer, the new chunk is appended to
        // them so the parser sees one contiguous run. Otherwise the caller's Buffer is parsed in
        // place and nothing is copied unless a tail is left over.
        if ((((vars.self.FInBuffer != null) ? (vars.self.FInBuffer.length) : (0))) > (0)) {
            byte[] lcTemp = SBBufferUtils.sbConcatArrays(vars.self.FInBuffer, Buffer);
            vars.self.FInBuffer = lcTemp;
            ProcBuffer = vars.self.FInBuffer;
            ProcBufferSize = ((vars.self.FInBuffer != null) ? (vars.self.FInBuffer.length) : (0));
        } else {
            ProcBufferSize = (Buffer != null) ? (Buffer.length) : (0);
        }
        while (true) {
            // processRawData is fed the unconsumed window starting at procBufferFrom with
            // ProcBufferSize bytes remaining. It returns how many of those bytes it used, and zero
            // means it needs more input before it can move on.
            ConsumedBytes = processRawData(vars, ProcBuffer, procBufferFrom, ProcBufferSize);
            // A body is complete only when a non-negative content length has been announced and
            // exactly that many bytes were counted as received. A negative length never finishes
            // here.
            if ((vars.self.FConnStage.fpcOrdinal()) == 1) {

                /* process request body */
                if ((vars.self.FCurrentRequestParams.getContentLength() >= 0)
                            && (vars.self.FCurrentRequestParams.getContentLength() == vars.self.FCurrentRequestParams.FContentReceived)) {
                    // The body callback runs before the params object is freed, so handlers can
                    // still read it. Afterwards the field is nil and the stage goes back to
                    // csHeader, ready for the next request on the same connection.
                    vars.self.doRequestBodyReceived(vars.self.FCurrentRequestParams);

                    Object[] ref = {vars.self.FCurrentRequestParams};
                    SBUtils.freeAndNil(ref);
                    vars.self.FCurrentRequestParams = ((TElHTTPServerRequestParams) (ref[0]));
                    vars.self.FConnStage = TSBHTTPServerConnStage.csHeader;
                }
            }
            /* update buffers */
            ProcBufferSize = ProcBufferSize - ConsumedBytes;
            // Everything was consumed. If we were parsing FInBuffer it is emptied rather than
            // kept, so stale bytes are not prepended to the next chunk. When parsing the caller's
            // Buffer nothing needs to be kept.
            if (ProcBufferSize <= 0) {
                if (vars.self.FInBuffer == ProcBuffer) {
                    vars.self.FInBuffer = new byte[0];
                }
                return;
            }
            // Zero consumed with bytes still left means the parser is waiting for more data.
            // Breaking here instead of looping avoids spinning forever on the same incomplete
            // bytes.
            if (ConsumedBytes == 0) {
                break;
            }
            /* process next block in sequence */
            procBufferFrom = procBufferFrom + ConsumedBytes;
        }
        /* leftover data will be handled later */
        if (Buffer != ProcBuffer) {
            // The leftover bytes are the last ProcBufferSize bytes of FInBuffer. For example, with
            // 100 buffered and 30 left, bytes 70 to 99 move to the front before the array is
            // shrunk to 30. The move has to come before the resize, or the tail would be cut off.
            SBBufferUtils.sbMove(vars.self.FInBuffer, ((vars.self.FInBuffer != null) ? (vars.self.FInBuffer.length) : (0))
                                         - ProcBufferSize, vars.self.FInBuffer, 0, ProcBufferSize);
            vars.self.FInBuffer = ((byte[]) (system.fpc_setlength_dynarr_generic(vars.self.FInBuffer, new byte[ProcBufferSize],
                                                                                false, true)));
        } else {
            // Here the leftover is in the caller's Buffer, which must not be kept. FInBuffer is
            // first sized to the remainder and the tail is then copied in, so the data outlives
            // this call.
            vars.self.FInBuffer = ((byte[]) (system.fpc_setlength_dynarr_generic(vars.self.FInBuffer, new byte[ProcBufferSize],
                                                                                false, true)));
            SBBufferUtils.sbMove(Buffer, ((Buffer != null) ? (Buffer.length) : (0)) - ProcBufferSize, vars.self.FInBuffer, 0,
                                 ProcBufferSize);
        }
    }

    
    /**
     * Written is reset to 0 before the handler runs, so with no OnReceive handler assigned the
     * caller sees that nothing was read. The trace logging happens after the handler, so it logs
     * the value the handler set.
     */
    protected final void doReceive(TObject Sender, byte[] Buffer, int Offset, TSBInteger Written) {


        TSBInteger.assign(0).fpcDeepCopy(Written);
        if (((FpcBaseProcVarType) (FOnReceive)).method.code != null) {
            ((TSBReceiveEvent) (FOnReceive)).invoke(this, Buffer, Offset, Written);
        }

        if ((SBDumper.Dumper != null) && ((SBDumper.Dumper.getLevel().fpcOrdinal()) != 0)) {
            SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlTrace, getInternalObjectID(), "HTTPServer", "SBHTTPSServer",
                                        "TElHTTPSServer", "DoReceive", "Buffer:");
            SBDumper.Dumper.writeBinary(TSBDumperDetailLevel.ddlTrace, getInternalObjectID(), "HTTPServer", "SBHTTPSServer",
                                        "TElHTTPSServer", "DoReceive", Buffer, 0, (Buffer != null) ? (Buffer.length) : (0));
            SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "HTTPServer", "SBHTTPSServer",
                                        "TElHTTPSServer", "DoReceive", "Written: " + SBStrUtils.intToStr(Written.value));
        }
    }

    
    /**
     * Outgoing bytes are traced before being handed to OnSend. When no handler is assigned the
     * data is only logged and goes nowhere.
     */
    protected final void doSend(TObject Sender, byte[] Buffer) {


        if ((SBDumper.Dumper != null) && ((SBDumper.Dumper.getLevel().fpcOrdinal()) != 0)) {
            SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlTrace, getInternalObjectID(), "HTTPServer", "SBHTTPSServer",
                                        "TElHTTPSServer", "DoSend", "Buffer:");
            SBDumper.Dumper.writeBinary(TSBDumperDetailLevel.ddlTrace, getInternalObjectID(), "HTTPServer", "SBHTTPSServer",
                                        "TElHTTPSServer", "DoSend", Buffer, 0, (Buffer != null) ? (Buffer.length) : (0));
        }

        if (((FpcBaseProcVarType) (FOnSend)).method.code != null) {
            ((TSBSendEvent) (FOnSend)).invoke(this, Buffer);
        }
    }

    /**
     * SSL errors are logged at debug level before the OnSSLError handler is called. ErrorCode,
     * Fatal and Remote are passed through unchanged.
     */
    protected void doSSLError(TObject Sender, int ErrorCode, boolean Fatal, boolean Remote) {



        if ((SBDumper.Dumper != null) && ((SBDumper.Dumper.getLevel().fpcOrdinal()) != 0)) {
            SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "HTTPServer", "SBHTTPSServer",
                                        "TElHTTPSServer", "DoSSLError",
                                        "ErrorCode: " + SBStrUtils.intToStr(ErrorCode));
            SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "HTTPServer", "SBHTTPSServer",
                                        "TElHTTPSServer", "DoSSLError", "Fatal: " + SBUtils.sbBoolToStr(Fatal));
            SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "HTTPServer", "SBHTTPSServer",
                                        "TElHTTPSServer", "DoSSLError", "Remote: " + SBUtils.sbBoolToStr(Remote));
        }

        if (((FpcBaseProcVarType) (FOnSSLError)).method.code != null) {
            ((TSBErrorEvent) (FOnSSLError)).invoke(this, ErrorCode, Fatal, Remote);
        }
    }

    /**
     * The local default is overwritten at once; the value always comes from FServer. Every
     * property accessor below likewise just forwards to the wrapped FServer, so FServer must be
     * assigned before any of them is used.
     */
    protected final TSBAuthenticationLevel getAuthenticationLevel() {
        TSBAuthenticationLevel Result = TSBAuthenticationLevel.alRequestCert;
        Result = FServer.getAuthenticationLevel();
        return Result;
    }

    /**
     * This is the certificate storage containing server's private key.
     */
    public final TElCustomCertStorage getCertStorage()
    {
        TElCustomCertStorage Result ;
        Result = FServer.getCertStorage();
        return Result;
    }

    protected final boolean getClientAuthentication() {
        boolean Result = false;
        Result = FServer.getClientAuthentication();
        return Result;
    }

    /**
     * This property is used to access the certificate storage that will be used to verify client certificates.
     */
    public final TElCustomCertStorage getClientCertStorage()
    {
        TElCustomCertStorage Result ;
        Result = FServer.getClientCertStorage();
        return Result;
    }

    protected final boolean getForceCertificateChain() {
        boolean Result = false;
        Result = FServer.getForceCertificateChain();
        return Result;
    }

    /**
     * This property allows to access the collection of SSL Server extensions used.
     */
    public final TElServerSSLExtensions getSSLExtensions()
    {
        TElServerSSLExtensions Result ;
        Result = FServer.getExtensions();
        return Result;
    }

    /**
     * This property allows to query extensions received from the client.
     */
    public final TElCustomSSLExtensions getSSLPeerExtensions()
    {
        TElCustomSSLExtensions Result ;
        Result = FServer.getPeerExtensions();
        return Result;
    }

    /**
     * This property contains session pool associated with the SSL server.
     */
    public final TElSessionPool getSSLSessionPool()
    {
        TElSessionPool Result ;
        Result = FServer.getSessionPool();
        return Result;
    }

    /**
     * This property is used to specify SSL versions supported (and preferred) by the server.
     */
    public final short getSSLVersions()
    {
        short Result ;
        Result = FServer.getVersions();
        return Result;
    }

    protected final void setAuthenticationLevel(TSBAuthenticationLevel value) {

        FServer.setAuthenticationLevel(value);
    }

    
    public final void setSSLVersions(short value)
    {


        FServer.setVersions(value);
    }

    
    public final void setCertStorage( TElCustomCertStorage Value)
    {


        FServer.setCertStorage(Value);
    }

    protected final void setClientAuthentication(boolean value) {
        FServer.setClientAuthentication(value);
    }

    
    public final void setSSLSessionPool( TElSessionPool Value)
    {


        FServer.setSessionPool(Value);
    }

    
    public final void setClientCertStorage( TElCustomCertStorage Value)
    {


        FServer.setClientCertStorage(Value);
    }

    protected final void setForceCertificateChain(boolean value) {

        FServer.setForceCertificateChain(value);
    }

    
    /**
     * The index selects a cipher suite in FServer. The boolean says whether that suite is enabled.
     */
    public final boolean getSSLCipherSuite(short index)
    {
        boolean Result ;
        Result = FServer.getCipherSuite(index);
        return Result;
    }

    
    public final void setSSLCipherSuite(short index, boolean value)
    {


        FServer.setCipherSuite(index, value);
    }

    
    /**
     * The priority for the suite at the given index is read from FServer, which decides how it
     * affects the order of choice.
     */
    public final int getSSLCipherSuitePriority(short index)
    {
        int Result ;
        Result = FServer.getCipherSuitePriority(index);
        return Result;
    }

    
    public final void setSSLCipherSuitePriority(short index, int value)
    {


        FServer.setCipherSuitePriority(index, value);
    }

    

    /**
     * The index selects a compression algorithm in FServer. The boolean says whether it is
     * enabled.
     */
    public final boolean getSSLCompressionAlgorithm(short index)
    {
        boolean Result ;
        Result = FServer.getCompressionAlgorithm(index);
        return Result;
    }

    
    public final void setSSLCompressionAlgorithm(short index, boolean value)
    {


        FServer.setCompressionAlgorithm(index, value);
    }

    
    public final short getCurrentSSLCompressionAlgorithm()
    {
        short Result ;
        Result = FServer.getCurrentCompressionAlgorithm();
        return Result;
    }

    
    /**
     * This returns the cipher suite in use on the current connection, unlike the indexed
     * getSSLCipherSuite, which reads a configuration flag.
     */
    public final short getCurrentSSLCipherSuite()
    {
        short Result ;
        Result = FServer.getCipherSuite();
        return Result;
    }

    
    public final short getSSLVersion()
    {
        short Result ;
        Result = FServer.getCurrentVersion();
        return Result;
    }

    
    public final TElSSLConnectionInfo getSSLConnectionInfo()
    {
        TElSSLConnectionInfo Result ;
        Result = FServer.getConnectionInfo();
        return Result;
    }

    
    public final short getSSLOptions()
    {
        short Result ;
        Result = FServer.getOptions();
        return Result;
    }

    
    public final void setSSLOptions(short value)
    {


        FServer.setOptions(value);
    }

    
    public final TSBRenegotiationAttackPreventionMode getSSLRenegotiationAttackPreventionMode() {
        TSBRenegotiationAttackPreventionMode Result = TSBRenegotiationAttackPreventionMode.rapmCompatible;
        Result = FServer.getRenegotiationAttackPreventionMode();
        return Result;
    }

    public final void setSSLRenegotiationAttackPreventionMode(TSBRenegotiationAttackPreventionMode value) {
        FServer.setRenegotiationAttackPreventionMode(value);
    }

    
    public final TElSRPCredentialStore getSRPCredentialStore()
    {
        TElSRPCredentialStore Result ;
        Result = FServer.getSRPCredentialStore();
        return Result;
    }

    
    public final void setSRPCredentialStore( TElSRPCredentialStore Value)
    {


        FServer.setSRPCredentialStore(Value);
    }

    
    protected final void addAuthHeaders(TElStringList Headers, boolean stale) {
        if (getAuthBasic()) {
            String[] ref = new String[1];
            system.fpc_initialize_array_unicodestring(ref, 0);
            ref[0] = "";
            // Basic challenge: a single header carrying the configured realm in quotes.
            system.fpc_unicodestr_concat_multi(ref, new String[] {"WWW-Authenticate: Basic realm=\"", getAuthRealm(), "\""});
            Headers.add(ref[0]);
        }
        if (getAuthDigest()) {
            String Keyword;
            String[] ref_1 = new String[1];
            system.fpc_initialize_array_unicodestring(ref_1, 0);
            ref_1[0] = "";
            // Digest challenge advertising qop "auth". Nonce and opaque are appended in the steps
            // below, so the header is built up in pieces and added to Headers only once.
            system.fpc_unicodestr_concat_multi(ref_1, new String[] {"WWW-Authenticate: Digest realm=\"", getAuthRealm(), "\", qop=\"auth\", nonce=\""});
            Keyword = ref_1[0];
            byte[] RandomData = SBHTTPSServer.generateRandomArray(5);
            String RandomStr = SBStrUtils.lowerCase(SBBufferUtils.binaryToString(RandomData));
            // The nonce is the current UTC time, base64-encoded, followed by the text of 5 random
            // bytes. That text is padded on the right with '0' up to 10 characters, and if it is
            // already 10 or longer the pad count is zero or negative. This ties each nonce to the
            // moment it was issued.
            String Nonce = (SBEncoding.base64EncodeString(SBDateUtils
                                                                  .dateTimeToUTCTime(SBDateUtils.dateTimeUtcNow(), false),
                                                          true) + SBStrUtils.suffixString(RandomStr, 10 - ((RandomStr != null) ? (RandomStr.length()) : (0)), ((char) (48))));

            String[] ref_2 = new String[1];
            system.fpc_initialize_array_unicodestring(ref_2, 0);
            ref_2[0] = Keyword;
            system.fpc_unicodestr_concat_multi(ref_2, new String[] {Keyword, Nonce, "\", opaque=\""});
            Keyword = ref_2[0];
            byte[][] ref_3 = new byte[1][];
            system.fpc_initialize_array_dynarr(ref_3, 0);
            ref_3[0] = RandomData;
            // Once the random bytes and the nonce string are in the header text they are released
            // through SBUtils helpers.
            SBUtils.releaseArray(ref_3);
            RandomData = ref_3[0];

            String[] ref_4 = new String[1];
            system.fpc_initialize_array_unicodestring(ref_4, 0);
            ref_4[0] = Nonce;
            SBUtils.releaseString(ref_4);
            Nonce = ref_4[0];

            // Opaque is built from 16 random bytes. Their text is padded on the left with '0' up
            // to 32 characters, for example 30 characters gain two leading zeros.
            byte[] Opaque = SBHTTPSServer.generateRandomArray(16);
            String OpaqueStr = SBStrUtils.lowerCase(SBBufferUtils.binaryToString(Opaque));
            String Opaque_2 = SBStrUtils
                                      .prefixString(OpaqueStr, 32 - ((OpaqueStr != null) ? (OpaqueStr.length()) : (0)), ((char) (48)));

            String[] ref_5 = new String[1];
            system.fpc_initialize_array_unicodestring(ref_5, 0);
            ref_5[0] = Keyword;
            system.fpc_unicodestr_concat_multi(ref_5, new String[] {Keyword, Opaque_2, "\""});
            Keyword = ref_5[0];
            // stale=TRUE is added only when the caller asks for it. It marks the challenge as a
            // reissue after an expired nonce rather than a plain credential failure.
            if (stale) {
                String[] ref_6 = new String[1];
                system.fpc_initialize_array_unicodestring(ref_6, 0);
                ref_6[0] = Keyword;
                system.fpc_unicodestr_concat(ref_6, Keyword, ", stale=TRUE");
                Keyword = ref_6[0];
            }
            Headers.add(Keyword);

            byte[][] ref_7 = new byte[1][];
            system.fpc_initialize_array_dynarr(ref_7, 0);
            ref_7[0] = Opaque;
            SBUtils.releaseArray(ref_7);
            Opaque = ref_7[0];

            String[] ref_8 = new String[1];
            system.fpc_initialize_array_unicodestring(ref_8, 0);
            ref_8[0] = Opaque_2;
            SBUtils.releaseString(ref_8);
            Opaque_2 = ref_8[0];
        }
    }

    
    /**
     * Certificate type handlers are forwarded through FServer's own container interface, so
     * handlers registered here apply to the wrapped SSL server.
     */
    @Override
    public final void addCertTypeHandler( TElSSLCertificateTypeHandler Handler)
    {
        ((IElSSLCertificateHandlerContainer) (FServer)).addCertTypeHandler(Handler);
    }

    
    @Override
    public final void removeCertTypeHandler( TElSSLCertificateTypeHandler Handler)
    {
        ((IElSSLCertificateHandlerContainer) (FServer)).removeCertTypeHandler(Handler);
    }

    
    @Override
    public final TElSSLCertificateTypeHandler getCertTypeHandler( TElSSLCertificateType CertType)
    {
        TElSSLCertificateTypeHandler Result ;
        Result = ((IElSSLCertificateHandlerContainer) (FServer)).getCertTypeHandler(CertType);
        return Result;
    }

    
    /**
     * This copies TLS settings from another TElSSLServer into FServer. An EConvertError raised by
     * FServer passes through to the caller.
     */
    public final void assignTLSParamsFromTemplate( TElSSLServer Template) throws EConvertError {
        FServer.assignFromTemplate(Template);
    }

    
    public final void configureTLS( TSBSSLPredefinedConfiguration Config) {
        FServer.configure(Config);
    }

    
    /**
     * SSL mode maps to FServer's enabled flag.
     */
    public final boolean getSSLMode()
    {
        boolean Result ;
        Result = FServer.getEnabled();
        return Result;
    }

    
    public final void setSSLMode(boolean value)
    {


        FServer.setEnabled(value);
    }


}
