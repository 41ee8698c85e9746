package obnorix.SSLServer;

import org.freepascal.rtl.system;
import obnorix.Base.SBUtils;
import obnorix.Base.TElCustomCertStorage;
import obnorix.Base.TElCustomCryptoProvider;
import obnorix.Base.TElDHKeyMaterial;
import obnorix.Base.TElDSAKeyMaterial;
import obnorix.Base.TElECKeyMaterial;
import obnorix.Base.TElHashFunction;
import obnorix.Base.TElKeyMaterialStorage;
import obnorix.Base.TElMemoryCertStorage;
import obnorix.Base.TElRSAKeyMaterial;
import obnorix.Base.TElSRPCredentialStore;
import obnorix.Base.TElSRPKeyMaterial;
import obnorix.Base.TElSymmetricCrypto;
import obnorix.Base.TElSymmetricKeyMaterial;
import obnorix.Base.TElX509CertificateChain;
import obnorix.Base.TSBCloseConnectionEvent;
import obnorix.Base.TSBDataExEvent;
import obnorix.Base.TZlibContext;
import obnorix.SSLCommon.SBSSLCommon;
import obnorix.SSLCommon.TElClientSSLExtensions;
import obnorix.SSLCommon.TElSSLCertificateType;
import obnorix.SSLCommon.TElSSLClass;
import obnorix.SSLCommon.TElSSLEnvironment;
import obnorix.SSLCommon.TElSSLKeyShare;
import obnorix.SSLCommon.TElSSLKeyShareInfo;
import obnorix.SSLCommon.TElServerSSLExtensions;
import obnorix.SSLCommon.TSBReceiveState;
import obnorix.SSLCommon.TSBRenegotiationStartEvent;
import obnorix.SSLCommon.TSBSSLPredefinedConfiguration;
import obnorix.SSLCommon.TSBSSLRemoteDecryptEvent;

public class TElSSLServer extends TElSSLClass
{

    static byte[] tls1SendServerCertificateRequestSigAlgs = new byte[54];

    static int[] tls13ProcessClientHelloGroupIndices;

    static int tls13SendEncryptedBufferReserved;


    protected long FServerSeqNum;

    protected long FPrevServerSeqNum;

    protected long FClientSeqNum;

    protected byte FRecordContentType;

    protected TSBReceiveState FReceiveState;

    protected TSBServerState FServerState;

    protected TSSL2SecureParams FSSL2SecureParams = new TSSL2SecureParams();

    protected TSSL3SecureParams FSSL3SecureParams = new TSSL3SecureParams();

    protected int FTLS1ClientEpoch;

    protected int FTLS1ServerEpoch;

    protected int FTLS1LastPacketEpoch;

    protected TSSL3SecureParams FTLS1SecureParams = new TSSL3SecureParams();

    protected TElSymmetricCrypto FInputCrypto;

    protected TElSymmetricCrypto FOutputCrypto;

    protected TElSymmetricCrypto FEarlyInputCrypto;

    protected TElSymmetricCrypto FPrevInputCrypto;

    protected TElSymmetricCrypto FPrevOutputCrypto;

    protected TElSymmetricKeyMaterial FInputKeyMaterial;

    protected TElSymmetricKeyMaterial FOutputKeyMaterial;

    protected TElSymmetricKeyMaterial FEarlyInputKeyMaterial;

    protected TElSymmetricKeyMaterial FPrevInputKeyMaterial;

    protected TElSymmetricKeyMaterial FPrevOutputKeyMaterial;

    protected TZlibContext FTLS1ZlibOutputCtx = new TZlibContext();

    protected TZlibContext FTLS1ZlibInputCtx = new TZlibContext();

    protected boolean FTLS1BatchActive;

    protected byte[] FTLS1BatchCache;

    protected boolean FDTLSUseVerificationRequests;

    protected byte[] FDTLSCookie;

    protected byte[] FDTLSHandshakeCache;

    protected boolean FSecureHandshake;

    protected boolean FRenegotiating;

    protected boolean FStatelessRenegotiating;

    protected int FClientCertHashAlgorithm;

    protected int FCertHashAlgorithm;

    protected boolean FAbortOnMissingSRPName;

    protected boolean FIgnoreServerNameExtension;

    protected TSBCloseConnectionEvent FOnCloseConnection = new TSBCloseConnectionEvent();

    protected TSBServerKeyNeededEvent FOnKeyNeeded = new TSBServerKeyNeededEvent();

    protected TSBRenegotiationStartEvent FOnRenegotiationStart = new TSBRenegotiationStartEvent();

    protected TSBCertificateURLsEvent FOnCertificateURLs = new TSBCertificateURLsEvent();

    protected TSBServerSessionReusedEvent FOnSessionReused = new TSBServerSessionReusedEvent();

    protected TSBServerSessionCreatedEvent FOnSessionCreated = new TSBServerSessionCreatedEvent();

    protected TSBDataExEvent FOnEarlyData = new TSBDataExEvent();

    protected TSBSSLRemoteDecryptEvent FOnRemoteDecrypt = new TSBSSLRemoteDecryptEvent();

    protected TSBServerSrpDbNeededEvent FSrpDbNeeded = new TSBServerSrpDbNeededEvent();

    protected boolean FError = false;

    protected byte[] FOutBuffer;

    protected byte[] FDecBuffer;

    protected byte[] FRecvBuffer;

    protected byte[] FHandshakeSpool;

    protected byte[] FLastClientVerify;

    protected byte[] FLastServerVerify;

    protected TElHashFunction FHandshakeMD5;

    protected TElHashFunction FHandshakeSHA1;

    protected int FInBufferIndex;

    protected byte[] FHandshakeBuffer;

    protected byte[] FHandshakeBufferToSecret;

    protected byte[] FHandshakeBufferMK;

    protected byte[] FHandshakeBufferCHSH;

    protected byte[] FHandshakeBufferRes;

    protected byte[] FClientHelloCache;

    protected boolean FClientHelloReceived;

    protected boolean FAllowPSKOnly;

    protected boolean FAllowEarlyData;

    protected boolean FTLS13SessionReused;

    protected boolean FSSL2PaddingUsed;

    protected int FInBufferNeeded;

    protected byte[] FInBuffer;

    protected TElCustomCertStorage FCertStorage;

    protected TElKeyMaterialStorage FKeyStorage;

    protected int FCertificateIndex;

    protected boolean FForceCertificateChain;

    protected boolean FForceFullAuthWithPSK;

    protected int FSessionTicketLifetime;

    protected TElSessionPool FSessionPool;

    protected TElSRPCredentialStore FSRPCredentialStore;

    protected TSBAuthenticationLevel FAuthenticationLevel;

    protected boolean FClientAuthentication;

    protected TElCustomCertStorage FClientCertStorage;

    protected boolean FClientCertReceived;

    protected boolean FZlibInitialized;

    protected TElServerSSLExtensions FExtensions;

    protected TElClientSSLExtensions FPeerExtensions;

    protected int FMaxFragmentLength;

    protected TElRSAKeyMaterial FClientRSAParams;

    protected TElDSAKeyMaterial FClientDSSParams;

    protected TElECKeyMaterial FClientECParams;

    protected TElDSAKeyMaterial FDSSParams;

    protected TElDHKeyMaterial FDHParams;

    protected TElECKeyMaterial FECParams;

    protected TElDHKeyMaterial FKeyExchangeDHParams;

    protected TElSRPKeyMaterial FSRPParams;

    protected TElDHKeyMaterial FCertDHParams;

    protected byte[] FSessionTicket;

    protected TElCustomCertStorage FClientCerts;

    protected TElX509CertificateChain FChain;

    protected TSBSSLCertReqResult FCertReqResult;

    protected boolean FCertReqSent;

    protected int FClientCertificateType;

    protected int FECCurveType;

    protected byte[] FCertReqCtx;

    protected TElSSLCertificateType FSelectedServerCertificateType;

    protected TElSSLCertificateType FSelectedClientCertificateType;

    protected TElMemoryCertStorage FLastChain;

    protected boolean FUseNewCertificateTypeExtension;

    protected boolean FOnlyWithExtendedMasterSecret;

    protected int FMinDHKeyLength;

    protected boolean FUseUniqueDHKeys;

    protected TElSSLKeyShare FTLS13ClientKeyShare;

    protected TElSSLKeyShareInfo FTLS13ServerKeyShare;

    protected byte[] FTLS13PSKSecret;

    protected byte[] FTLS13DHESecret;

    protected byte[] FTLS13ClientTrafficSecret;

    protected byte[] FTLS13ServerTrafficSecret;

    protected byte[] FTLS13ResMasterSecret;

    protected byte[] FTLS13ExporterMasterSecret;


    static
    {
        system.fpc_tcon_longint_array_from_string("",
                tls13ProcessClientHelloGroupIndices = new int[10], 0, 10);
        system.fpc_tcon_byte_array_from_string("",
                tls1SendServerCertificateRequestSigAlgs, 0, 54);
        tls13SendEncryptedBufferReserved = 256;
        fpc_init_typed_consts_helper();
    }


    public TElSSLServer()
    {
        FOutBuffer = (byte[]) system.fpc_setlength_dynarr_generic(FOutBuffer, new byte[16384], false, true);
        TSSL3SecureParams ssl3Params = FSSL3SecureParams;
        ssl3Params.ClientRandom = (byte[]) system.fpc_setlength_dynarr_generic(ssl3Params.ClientRandom, new byte[32], false,
                true);
        TSSL3SecureParams ssl3Params1 = FSSL3SecureParams;
        ssl3Params1.ServerRandom = (byte[]) system.fpc_setlength_dynarr_generic(ssl3Params1.ServerRandom, new byte[32], false,
                true);
        TSSL3SecureParams ssl3Params2 = FSSL3SecureParams;
        ssl3Params2.MasterSecret = (byte[]) system.fpc_setlength_dynarr_generic(ssl3Params2.MasterSecret, new byte[48], false,
                true);
        TSSL3SecureParams tls1Params = FTLS1SecureParams;
        tls1Params.ClientRandom = (byte[]) system.fpc_setlength_dynarr_generic(tls1Params.ClientRandom, new byte[32], false,
                true);
        TSSL3SecureParams tls1Params1 = FTLS1SecureParams;
        tls1Params1.ServerRandom = (byte[]) system.fpc_setlength_dynarr_generic(tls1Params1.ServerRandom, new byte[32], false,
                true);
        TSSL3SecureParams tls1Params2 = FTLS1SecureParams;
        tls1Params2.MasterSecret = (byte[]) system.fpc_setlength_dynarr_generic(tls1Params2.MasterSecret, new byte[48], false,
                true);
        FHandshakeMD5 = new TElHashFunction(28930, (TElCustomCryptoProvider) null);
        FHandshakeSHA1 = new TElHashFunction(28929, (TElCustomCryptoProvider) null);
        FInBuffer = (byte[]) system.fpc_setlength_dynarr_generic(FInBuffer, new byte[16384], false, true);
        FCertStorage = null;
        FKeyStorage = null;
        int pointFormat = -1;
        FCertificateIndex = -1;
        FForceCertificateChain = false;
        FForceFullAuthWithPSK = false;
        FSessionTicketLifetime = 600;
        FEnabled = true;
        FAuthenticationLevel = TSBAuthenticationLevel.alRequireCert;
        FClientCertReceived = false;
        FZlibInitialized = false;
        (FExtensions = new TElServerSSLExtensions()).setStrictCertRequest(false);
        FPeerExtensions = new TElClientSSLExtensions();
        FMaxFragmentLength = 12000;
        FClientRSAParams = new TElRSAKeyMaterial();
        FClientDSSParams = new TElDSAKeyMaterial();
        FClientECParams = new TElECKeyMaterial();
        FDSSParams = new TElDSAKeyMaterial();
        FDHParams = new TElDHKeyMaterial();
        FECParams = new TElECKeyMaterial();
        FKeyExchangeDHParams = new TElDHKeyMaterial();
        FSRPParams = new TElSRPKeyMaterial();
        FCertDHParams = new TElDHKeyMaterial();
        FDTLSUseVerificationRequests = true;
        FClientCerts = new TElMemoryCertStorage(null);
        FChain = null;
        // enable curves 1..30 and point formats 0..2
        int curve = 0;
        do
        {
            curve++;
            setECCurves(curve, true);
        } while (curve < 30);
        do
        {
            pointFormat++;
            setECPoints(pointFormat, true);
        } while (pointFormat < 2);
        FECCurveType = 3;
        FECParams.setCurve(25101);
        FExtensions.getECCurves().setEnabled(false);
        FExtensions.getECPoints().setEnabled(false);
        FSelectedServerCertificateType = TElSSLCertificateType.ctX509;
        FSelectedClientCertificateType = TElSSLCertificateType.ctX509;
        FVersions = 48;
        FLastChain = new TElMemoryCertStorage(null);
        FUseNewCertificateTypeExtension = false;
        FOnlyWithExtendedMasterSecret = false;
        FMinDHKeyLength = 0;
        FUseUniqueDHKeys = false;
        FTLS13ClientKeyShare = new TElSSLKeyShare();
        FTLS13ServerKeyShare = new TElSSLKeyShareInfo();
        FTLS13PSKSecret = new byte[0];
        FTLS13DHESecret = new byte[0];
        FTLS13ClientTrafficSecret = new byte[0];
        FTLS13ServerTrafficSecret = new byte[0];
        FTLS13ResMasterSecret = new byte[0];
        FTLS13ExporterMasterSecret = new byte[0];
        FAllowPSKOnly = true;
        FAllowEarlyData = false;
        FTLS1BatchActive = false;
        FTLS1BatchCache = new byte[0];
        FDecBuffer = SBSSLCommon.sslEnvironment().getMemoryManager().getArray(17408);
        FRecvBuffer = SBSSLCommon.sslEnvironment().getMemoryManager().getArray(32768);
        configure(TSBSSLPredefinedConfiguration.spcDefault);
    }


    @Override
    public void Destroy()
    {
        Object[] clientKeyShareRef = {FTLS13ClientKeyShare};
        SBUtils.freeAndNil(clientKeyShareRef);
        FTLS13ClientKeyShare = (TElSSLKeyShare) clientKeyShareRef[0];
        Object[] serverKeyShareRef = {FTLS13ServerKeyShare};
        SBUtils.freeAndNil(serverKeyShareRef);
        FTLS13ServerKeyShare = (TElSSLKeyShareInfo) serverKeyShareRef[0];
        Object[] clientCertsRef = {FClientCerts};
        SBUtils.freeAndNil(clientCertsRef);
        FClientCerts = (TElCustomCertStorage) clientCertsRef[0];
        Object[] clientRSAParamsRef = {FClientRSAParams};
        SBUtils.freeAndNil(clientRSAParamsRef);
        FClientRSAParams = (TElRSAKeyMaterial) clientRSAParamsRef[0];
        Object[] clientECParamsRef = {FClientECParams};
        SBUtils.freeAndNil(clientECParamsRef);
        FClientECParams = (TElECKeyMaterial) clientECParamsRef[0];
        Object[] dssParamsRef = {FDSSParams};
        SBUtils.freeAndNil(dssParamsRef);
        FDSSParams = (TElDSAKeyMaterial) dssParamsRef[0];
        Object[] clientDSSParamsRef = {FClientDSSParams};
        SBUtils.freeAndNil(clientDSSParamsRef);
        FClientDSSParams = (TElDSAKeyMaterial) clientDSSParamsRef[0];
        Object[] dhParamsRef = {FDHParams};
        SBUtils.freeAndNil(dhParamsRef);
        FDHParams = (TElDHKeyMaterial) dhParamsRef[0];
        Object[] keyExchangeDHParamsRef = {FKeyExchangeDHParams};
        SBUtils.freeAndNil(keyExchangeDHParamsRef);
        FKeyExchangeDHParams = (TElDHKeyMaterial) keyExchangeDHParamsRef[0];
        Object[] handshakeSHA1Ref = {FHandshakeSHA1};
        SBUtils.freeAndNil(handshakeSHA1Ref);
        FHandshakeSHA1 = (TElHashFunction) handshakeSHA1Ref[0];
        Object[] handshakeMD5Ref = {FHandshakeMD5};
        SBUtils.freeAndNil(handshakeMD5Ref);
        FHandshakeMD5 = (TElHashFunction) handshakeMD5Ref[0];
        Object[] ecParamsRef = {FECParams};
        SBUtils.freeAndNil(ecParamsRef);
        FECParams = (TElECKeyMaterial) ecParamsRef[0];
        Object[] srpParamsRef = {FSRPParams};
        SBUtils.freeAndNil(srpParamsRef);
        FSRPParams = (TElSRPKeyMaterial) srpParamsRef[0];
        Object[] certDHParamsRef = {FCertDHParams};
        SBUtils.freeAndNil(certDHParamsRef);
        FCertDHParams = (TElDHKeyMaterial) certDHParamsRef[0];
        Object[] chainRef = {FChain};
        SBUtils.freeAndNil(chainRef);
        FChain = (TElX509CertificateChain) chainRef[0];
        setSessionPool(null);
        Object[] extensionsRef = {FExtensions};
        SBUtils.freeAndNil(extensionsRef);
        FExtensions = (TElServerSSLExtensions) extensionsRef[0];
        Object[] peerExtensionsRef = {FPeerExtensions};
        SBUtils.freeAndNil(peerExtensionsRef);
        FPeerExtensions = (TElClientSSLExtensions) peerExtensionsRef[0];
        Object[] lastChainRef = {FLastChain};
        SBUtils.freeAndNil(lastChainRef);
        FLastChain = (TElMemoryCertStorage) lastChainRef[0];
        resetCryptos();
        resetPrevCryptos();
        finalizeZlib();
        byte[][] decBufferRef = new byte[1][];
        system.fpc_initialize_array_dynarr(decBufferRef, 0);
        Class<TElSSLEnvironment> decEnvClass = TElSSLEnvironment.class;
        decBufferRef[0] = FDecBuffer;
        TElSSLEnvironment.releaseArray(decEnvClass, decBufferRef);
        FDecBuffer = decBufferRef[0];
        byte[][] recvBufferRef = new byte[1][];
        system.fpc_initialize_array_dynarr(recvBufferRef, 0);
        Class<TElSSLEnvironment> recvEnvClass = TElSSLEnvironment.class;
        recvBufferRef[0] = FRecvBuffer;
        TElSSLEnvironment.releaseArray(recvEnvClass, recvBufferRef);
        FRecvBuffer = recvBufferRef[0];
        byte[][] inBufferRef = new byte[1][];
        system.fpc_initialize_array_dynarr(inBufferRef, 0);
        inBufferRef[0] = FInBuffer;
        SBUtils.releaseArray(inBufferRef);
        FInBuffer = inBufferRef[0];
        byte[][] outBufferRef = new byte[1][];
        system.fpc_initialize_array_dynarr(outBufferRef, 0);
        outBufferRef[0] = FOutBuffer;
        SBUtils.releaseArray(outBufferRef);
        FOutBuffer = outBufferRef[0];
        byte[][] handshakeBufferRef = new byte[1][];
        system.fpc_initialize_array_dynarr(handshakeBufferRef, 0);
        handshakeBufferRef[0] = FHandshakeBuffer;
        SBUtils.releaseArray(handshakeBufferRef);
        FHandshakeBuffer = handshakeBufferRef[0];
        byte[][] handshakeBufferToSecretRef = new byte[1][];
        system.fpc_initialize_array_dynarr(handshakeBufferToSecretRef, 0);
        handshakeBufferToSecretRef[0] = FHandshakeBufferToSecret;
        SBUtils.releaseArray(handshakeBufferToSecretRef);
        FHandshakeBufferToSecret = handshakeBufferToSecretRef[0];
        byte[][] handshakeBufferMKRef = new byte[1][];
        system.fpc_initialize_array_dynarr(handshakeBufferMKRef, 0);
        handshakeBufferMKRef[0] = FHandshakeBufferMK;
        SBUtils.releaseArray(handshakeBufferMKRef);
        FHandshakeBufferMK = handshakeBufferMKRef[0];
        byte[][] handshakeBufferCHSHRef = new byte[1][];
        system.fpc_initialize_array_dynarr(handshakeBufferCHSHRef, 0);
        handshakeBufferCHSHRef[0] = FHandshakeBufferCHSH;
        SBUtils.releaseArray(handshakeBufferCHSHRef);
        FHandshakeBufferCHSH = handshakeBufferCHSHRef[0];
        byte[][] handshakeBufferResRef = new byte[1][];
        system.fpc_initialize_array_dynarr(handshakeBufferResRef, 0);
        handshakeBufferResRef[0] = FHandshakeBufferRes;
        SBUtils.releaseArray(handshakeBufferResRef);
        FHandshakeBufferRes = handshakeBufferResRef[0];
        byte[][] handshakeSpoolRef = new byte[1][];
        system.fpc_initialize_array_dynarr(handshakeSpoolRef, 0);
        handshakeSpoolRef[0] = FHandshakeSpool;
        SBUtils.releaseArray(handshakeSpoolRef);
        FHandshakeSpool = handshakeSpoolRef[0];
        byte[][] clientHelloCacheRef = new byte[1][];
        system.fpc_initialize_array_dynarr(clientHelloCacheRef, 0);
        clientHelloCacheRef[0] = FClientHelloCache;
        SBUtils.releaseArray(clientHelloCacheRef);
        FClientHelloCache = clientHelloCacheRef[0];
        byte[][] dtlsHandshakeCacheRef = new byte[1][];
        system.fpc_initialize_array_dynarr(dtlsHandshakeCacheRef, 0);
        dtlsHandshakeCacheRef[0] = FDTLSHandshakeCache;
        SBUtils.releaseArray(dtlsHandshakeCacheRef);
        FDTLSHandshakeCache = dtlsHandshakeCacheRef[0];
        byte[][] sessionTicketRef = new byte[1][];
        system.fpc_initialize_array_dynarr(sessionTicketRef, 0);
        sessionTicketRef[0] = FSessionTicket;
        SBUtils.releaseArray(sessionTicketRef);
        FSessionTicket = sessionTicketRef[0];
        byte[][] lastClientVerifyRef = new byte[1][];
        system.fpc_initialize_array_dynarr(lastClientVerifyRef, 0);
        lastClientVerifyRef[0] = FLastClientVerify;
        SBUtils.releaseArray(lastClientVerifyRef);
        FLastClientVerify = lastClientVerifyRef[0];
        byte[][] lastServerVerifyRef = new byte[1][];
        system.fpc_initialize_array_dynarr(lastServerVerifyRef, 0);
        lastServerVerifyRef[0] = FLastServerVerify;
        SBUtils.releaseArray(lastServerVerifyRef);
        FLastServerVerify = lastServerVerifyRef[0];
        byte[][] dtlsCookieRef = new byte[1][];
        system.fpc_initialize_array_dynarr(dtlsCookieRef, 0);
        dtlsCookieRef[0] = FDTLSCookie;
        SBUtils.releaseArray(dtlsCookieRef);
        FDTLSCookie = dtlsCookieRef[0];
        FSSL2SecureParams.cleanup();
        FSSL3SecureParams.cleanup();
        FTLS1SecureParams.cleanup();
        super.Destroy();
    }


    protected final void fSetECCurves(int i, boolean z)
    {
        FExtensions.getECCurves().setCurves(i, z);
        FExtensions.getECCurves().setExtensionType(10);
        FExtensions.getECCurves().setEnabled(true);
    }


    protected final void fSetECPoints(int i, boolean z)
    {
        FExtensions.getECPoints().setPointType((byte) (i & 0xff), z);
        FExtensions.getECPoints().setExtensionType(11);
        FExtensions.getECPoints().setEnabled(true);
    }


    protected final boolean fGetECCurves(int i)
    {
        return FExtensions.getECCurves().isCurveEnabled(i);
    }


    protected final boolean fGetECPoints(int i)
    {
        return !FExtensions.getECPoints().getEnabled() ? false
                : FExtensions.getECPoints().getPointType((byte) (i & 0xff));
    }


    public final void setECCurve(int i, boolean z)
    {
        fSetECCurves(i, z);
    }


    public final void setECPoint(int i, boolean z)
    {
        fSetECPoints(i, z);
    }

}
