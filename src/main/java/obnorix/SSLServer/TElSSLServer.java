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
import obnorix.Base.EElLicenseError;
import obnorix.Base.SBBufferUtils;
import obnorix.Base.SBDumper;
import obnorix.Base.SBRandom;
import obnorix.Base.SBStrUtils;
import obnorix.Base.TSBCloseReason;
import obnorix.Base.TSBDumperDetailLevel;
import obnorix.Base.TSBInteger;
import obnorix.SSLCommon.EElSSLError;
import obnorix.SSLCommon.EElSecureServerError;
import obnorix.SSLCommon.TSBAlertDescription;
import obnorix.Base.TElPublicKeyCrypto;
import obnorix.Base.TElPublicKeyMaterial;
import obnorix.Base.TElX509Certificate;
import obnorix.Base.TElX509CertificateValidateResult;
import obnorix.Base.TSBBoolean;
import obnorix.Base.TSBCertificateValidity;
import org.freepascal.rtl.TObject;
import obnorix.SSLCommon.TSBKeyExchangeAlgorithm;
import obnorix.SSLCommon.TSBSignatureAlgorithm;
import obnorix.Base.SBBaseClasses;
import obnorix.Base.TElRSAPublicKeyCrypto;
import obnorix.Base.TElSymmetricCryptoFactory;
import obnorix.Base.TSBSymmetricCipherPadding;
import obnorix.Base.TSBSymmetricCryptoMode;
import obnorix.SSLCommon.TSBEncryptAlgorithm;
import obnorix.Base.SBConstants;
import obnorix.Base.TElDHPublicKeyCrypto;
import obnorix.Base.TSBDHPublicKeyCryptoType;
import obnorix.Base.TElDSAPublicKeyCrypto;
import obnorix.Base.TSBRSAPublicKeyCryptoType;
import obnorix.Base.ArrayList;
import obnorix.SSLCommon.TSBDigestAlgorithm;
import obnorix.Base.TByteArrayConst;
import obnorix.SSLCommon.SBSSLConstants;
import obnorix.SSLCommon.TElDTLSFlightItem;
import obnorix.SSLCommon.TSSL3ContentType;
import obnorix.SSLCommon.TSBTLS13SecrecyLevel;
import obnorix.Base.TElECDSAPublicKeyCrypto;
import obnorix.Base.TElEdDSAKeyMaterial;
import obnorix.Base.TElEdDSAPublicKeyCrypto;
import obnorix.Base.TElHMACKeyMaterial;
import obnorix.SSLCommon.TSBSSLExtensionDisposition;
import obnorix.Base.TElAESSymmetricCrypto;
import obnorix.SSLCommon.TElServerNameSSLExtension;
import obnorix.Base.SBEdMath;
import obnorix.SSLCommon.TElSSLPSKIdentity;
import obnorix.SSLCommon.TSSLVersion;
import org.freepascal.rtl.FpcBaseProcVarType;
import obnorix.SSLCommon.TElSSLCertificateTypeHandler;
import obnorix.SSLCommon.TElSSLRawKeyCertificateTypeHandler;
import obnorix.SSLCommon.TElSSLX509CertificateTypeHandler;
import obnorix.Base.TElECDHPublicKeyCrypto;
import obnorix.Base.TElKeyMaterial;
import obnorix.Base.TElSRPPublicKeyCrypto;
import obnorix.Base.TElASN1ConstrainedTag;
import obnorix.Base.TElASN1SimpleTag;
import obnorix.Base.TElAlgorithmIdentifier;
import obnorix.SSLCommon.TSBCertChainType;
import obnorix.Base.SBSRP;
import obnorix.Base.TElAEADChaCha20Poly1305SymmetricCrypto;
import obnorix.Base.TSBPoly1305Mode;
import obnorix.SSLCommon.TElCustomSSLExtension;
import obnorix.Base.SBZlib;
import obnorix.Base.SBDateUtils;
import obnorix.Base.SBPunycode;
import obnorix.Base.TElAlternativeNameExtension;
import obnorix.Base.TElCertificateValidityInfo;
import obnorix.Base.TElECAlgorithmIdentifier;
import obnorix.Base.TElECDSAAlgorithmIdentifier;
import obnorix.Base.TElEdDSAAlgorithmIdentifier;
import obnorix.Base.TElRSAAlgorithmIdentifier;
import obnorix.Base.TName;
import obnorix.Base.TSBGeneralName;
import obnorix.Base.TSBZLibOutputFunc;
import obnorix.Base.TSBSendEvent;
import obnorix.SSLCommon.TElSessionTicketSSLExtension;
import obnorix.Base.EConvertError;
import obnorix.SSLCommon.TElSSLConnectionInfo;

public class TElSSLServer extends TElSSLClass
{

    static byte[] tls1SendServerCertificateRequestSigAlgs = new byte[54];

    static int[] tls13ProcessClientHelloGroupIndices;

    /**
     * Extra room reserved in each outgoing fragment beyond the data itself.
     */
    static int tls13SendEncryptedBufferReserved;


    /**
     * Server sequence number.
     */
    protected long FServerSeqNum;

    protected long FPrevServerSeqNum;

    /**
     * Client sequence number.
     */
    protected long FClientSeqNum;

    protected byte FRecordContentType;

    protected TSBReceiveState FReceiveState;

    protected TSBServerState FServerState;

    /**
     * SSL 2.0 secure parameters.
     */
    protected TSSL2SecureParams FSSL2SecureParams = new TSSL2SecureParams();

    /**
     * Contains negotiated cipher suite attributes.
     */
	// Session-specific secure parameters: server random, session ID and cipher suite.
    protected TSSL3SecureParams FSSL3SecureParams = new TSSL3SecureParams();

    protected int FTLS1ClientEpoch;

    protected int FTLS1ServerEpoch;

    protected int FTLS1LastPacketEpoch;

  // TLS 1.0 internal variables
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

    // dtls
    protected byte[] FDTLSCookie;

    protected byte[] FDTLSHandshakeCache;

    /**
     * Secure handshake mode.
     */
    protected boolean FSecureHandshake;

    /**
     * Indicates that the session is renegotiated.
     */
    protected boolean FRenegotiating;

    protected boolean FStatelessRenegotiating;

    /**
     * Algorithm used to make client certificate hash.
     */
    protected int FClientCertHashAlgorithm;

    protected int FCertHashAlgorithm;

    protected boolean FAbortOnMissingSRPName;

    protected boolean FIgnoreServerNameExtension;

    protected TSBCloseConnectionEvent FOnCloseConnection = new TSBCloseConnectionEvent();

    protected TSBServerKeyNeededEvent FOnKeyNeeded = new TSBServerKeyNeededEvent();

    protected TSBRenegotiationStartEvent FOnRenegotiationStart = new TSBRenegotiationStartEvent();

    protected TSBCertificateURLsEvent FOnCertificateURLs = new TSBCertificateURLsEvent();

    protected TSBServerSessionReusedEvent FOnSessionReused = new TSBServerSessionReusedEvent();

    /**
     * Occurs when a new session is created.
     */
    protected TSBServerSessionCreatedEvent FOnSessionCreated = new TSBServerSessionCreatedEvent();

    protected TSBDataExEvent FOnEarlyData = new TSBDataExEvent();

    protected TSBSSLRemoteDecryptEvent FOnRemoteDecrypt = new TSBSSLRemoteDecryptEvent();

    protected TSBServerSrpDbNeededEvent FSrpDbNeeded = new TSBServerSrpDbNeededEvent();

    /**
     * Reports whether an error happened during the handshake.
     */
    protected boolean FError = false;

    protected byte[] FOutBuffer;

    protected byte[] FDecBuffer;

    protected byte[] FRecvBuffer;

    protected byte[] FHandshakeSpool;

    protected byte[] FLastClientVerify;

    protected byte[] FLastServerVerify;

    /**
     * Handshake hash function.
     */
    protected TElHashFunction FHandshakeMD5;

    /**
     * Handshake hash function.
     */
    protected TElHashFunction FHandshakeSHA1;

    protected int FInBufferIndex;

  /// <summary>buffer used for handshake message hash calculation.</summary>
    /**
     * Full handshake transcript; FHandshakeBufferMK receives only the parts added with bodyOnly
     * set.
     */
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

    /**
     * The storage the server's certificates are taken from.
     */
	/**
	 * Storage holding the server certificates. It can also hold a chain of server certificates.
	 */
    protected TElCustomCertStorage FCertStorage;

    protected TElKeyMaterialStorage FKeyStorage;

    /**
     * Certificate index.
     */
    protected int FCertificateIndex;

    protected boolean FForceCertificateChain;

    protected boolean FForceFullAuthWithPSK;

    protected int FSessionTicketLifetime;

    protected TElSessionPool FSessionPool;

    protected TElSRPCredentialStore FSRPCredentialStore;

    protected TSBAuthenticationLevel FAuthenticationLevel;

	// Private and protected members.
    protected boolean FClientAuthentication;

    protected TElCustomCertStorage FClientCertStorage;

    /**
     * Indicates the client certificate received during a handshake.
     */
    protected boolean FClientCertReceived;

    protected boolean FZlibInitialized;

    protected TElServerSSLExtensions FExtensions;

	// Hold peer details for convenience
    protected TElClientSSLExtensions FPeerExtensions;

    /**
     * Upper bound on the payload size of each record sent by tls1SendFragmented.
     */
    protected int FMaxFragmentLength;

    /**
     * Client RSA parameters.
     */
    // Client public keys used to check the CertificateVerify signature
    protected TElRSAKeyMaterial FClientRSAParams;

    /**
     * Client DSS parameters.
     */
    protected TElDSAKeyMaterial FClientDSSParams;

    protected TElECKeyMaterial FClientECParams;

    protected TElDSAKeyMaterial FDSSParams;

    protected TElDHKeyMaterial FDHParams;

    protected TElECKeyMaterial FECParams;

    /**
     * DH parameters used for the key exchange.
     */
    protected TElDHKeyMaterial FKeyExchangeDHParams;

    protected TElSRPKeyMaterial FSRPParams;

    protected TElDHKeyMaterial FCertDHParams;

    protected byte[] FSessionTicket;

    /**
     * List of certificates received from the client.
     */
    protected TElCustomCertStorage FClientCerts;

    /**
     * Built certificate chain.
     */
    protected TElX509CertificateChain FChain;

    protected TSBSSLCertReqResult FCertReqResult;

    protected boolean FCertReqSent;

    /**
     * Client certificate type.
     */
    protected int FClientCertificateType;

    protected int FECCurveType;

    protected byte[] FCertReqCtx;

    protected TElSSLCertificateType FSelectedServerCertificateType;

    protected TElSSLCertificateType FSelectedClientCertificateType;

    /**
     * The last certificate chain.
     */
    protected TElMemoryCertStorage FLastChain;

    protected boolean FUseNewCertificateTypeExtension;

    protected boolean FOnlyWithExtendedMasterSecret;

    protected int FMinDHKeyLength;

    protected boolean FUseUniqueDHKeys;

    protected TElSSLKeyShare FTLS13ClientKeyShare;

    protected TElSSLKeyShareInfo FTLS13ServerKeyShare;

	//TLS 1.3 related vars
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

@Override public void open()
	{
		if (SBDumper.Dumper != null && SBDumper.Dumper.getLevel().fpcOrdinal() != 0) {
			SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, this.getInternalObjectID(), "SSLServer", "SBSSLServer", "TElSSLServer", "Open", "Start");
		}
		SBUtils.checkLicenseKey();
		if (SBUtils.swSLicenseKeySet() && !SBUtils.swSPackageIncluded(8))
			throw new EElLicenseError("Your ObnoRix license key doesn't enable the requested functionality. Please check if you have a license for the components that you are trying to use.");
		if ((1L - (SBUtils.getTimeLen() & 0xFFFFFFFFL) != 0L) && FEnabled) {
			SBSSLServer.tickCounter();
		}
		SBRandom.sbRndSeed(SBUtils.emptyArray());
        
		enterCS();
		try {
			FTotalBytesSent = 0;
			FTotalBytesReceived = 0;
			Object[] tempVar = new Object[] {FChain};
			SBUtils.freeAndNil(tempVar);
			FChain = (TElX509CertificateChain) tempVar[0];
			FInBufferIndex = 0;
			// A new connection starts by reading two bytes, which is enough for sslAnalyzeBuffer
			// to tell SSL2 from SSL3/TLS.
			FInBufferNeeded = 2;
			FServerState = TSBServerState.ssBeforeNegotiation;
			FReceiveState = TSBReceiveState.rsRecordHeaderWanted;
      
			FCertHashAlgorithm = 0x7FFF;
      
			if (!FUseDTLS) {
				// A version of 0.0 makes analyzeBuffer sniff the protocol from the first record.
				FSSLVersion.Major = 0;
				FSSLVersion.Minor = 0;
			} else {
				FVersion = 8; // DTLS 1.0
				FDTLSHandshakeMessageSeq = 0;
				FDTLSIncomingHandshakeMessageSeq = -1;
        
				// The DTLS version is chosen from the options and FVersions, and the initial
				// record version follows it: 1.0, 254.255 or 254.253.
				if ((getOptions() & 2) == 2) {
					FSSLVersion.Major = 1;
					FSSLVersion.Minor = 0;
				} else if ((FVersions & 0x10) != 0x10) {
					FSSLVersion.Major = -2;
					FSSLVersion.Minor = -1;
        
				} else {
					FVersion = 16; // DTLS 1.2
					FSSLVersion.Major = -2;
					FSSLVersion.Minor = -3;
        
				}
			}
      
			FHandshakeSHA1.reset();
			FHandshakeMD5.reset();
			initHandshakeBuffer();
			FServerSeqNum = 0;
			FClientSeqNum = 0;
			FPrevServerSeqNum = 0;
			FRenegotiating = false;
			FTLS13SessionReused = false;
			FStatelessRenegotiating = false;
			FClientCertReceived = false;
			FCompressionAlgorithm = 0;
			FCertificateIndex = -1;
			FHandshakeSpool = new byte[0];
      
			FLastClientVerify = SBUtils.emptyArray();
			FLastServerVerify = SBUtils.emptyArray();
      
			resetCryptos();
      
			if (FZlibInitialized) {
				finalizeZlib();
			}
      
			FError = false;
			FTLS1ServerEpoch = 0;
			FTLS1ClientEpoch = 0;
			FClientHelloReceived = false;
      
			// Certificates and the chain from a previous connection are dropped so they cannot
			// carry over into this one.
			FClientCerts.clear();
			FLastChain.clear();
      
			if (FUseDTLS) {
				FDTLSCookie = new byte[0];
				dtlsResetPacketWindow();
				dtlsResetPrevPacketWindow();
			}
      
			FTLS13ClientKeyShare.reset();
			FTLS13ServerKeyShare.reset();
			FTLS13PSKSecret = new byte[0];
			FTLS13DHESecret = new byte[0];
			FTLS13ClientTrafficSecret = new byte[0];
			FTLS13ServerTrafficSecret = new byte[0];
			FTLS13ResMasterSecret = new byte[0];
			FTLS13ExporterMasterSecret = new byte[0];
      
			FCertReqSent = false;
			FCertReqCtx = SBUtils.emptyArray();
			FCertReqResult = TSBSSLCertReqResult.crrCertNotReceived;
			// Some version combinations are rejected: SSL2 together with any TLS version unless
			// SSL3 is also enabled, and SSL3 with TLS 1.1 but without TLS 1.0.
			if (((FVersions & 1) == 1) && (((FVersions & 4) == 4) || 
				((FVersions & 8) == 8) || ((FVersions & 0x10) == 0x10)) && 
				((FVersions & 2) == 0)) {
				throw new EElSecureServerError("Invalid SSL version. Please check Versions property.");
        
			}
			if (((FVersions & 2) == 2) && ((FVersions & 8) == 8) && ((FVersions & 4) == 0)) {
				throw new EElSecureServerError("Invalid SSL version. Please check Versions property.");
        
			}
			FSecureHandshake = false;
			FSelectedServerCertificateType = TElSSLCertificateType.ctX509;
			FSelectedClientCertificateType = TElSSLCertificateType.ctX509;
			FPeerExtensions.clear();
			FPeerExtensions.disableAll();
			FMaxFragmentLength = 0x2EE0;
			FTLS1BatchActive = false;
			FTLS1BatchCache = new byte[0];
      
			// When the connection is not enabled, it is reported open right away, since no
			// handshake will take place.
			if (!FEnabled) {
				FConnectionInfo.initializeNonSecure();
				doOpenConnection();
			}
		} finally {
			leaveCS();
		}
	}

	@Override public void close(boolean silent)
	{
		if (SBDumper.Dumper != null && SBDumper.Dumper.getLevel().fpcOrdinal() != 0) {
			SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, this.getInternalObjectID(), "SSLServer", "SBSSLServer", "TElSSLServer", "Close", "Start");
		}
      
		enterCS();
		try {
			try {
				if (FEnabled && !silent) {
					if (FVersion == 2) {
						// Level 1 with description 0 is the warning-level close_notify alert. An
						// SSL3 or TLS alert is sent only for a known, enabled version.
						ssl3SendServerAlert(1, 0);
					} else if ((FVersion == 4) || (FVersion == 8) || (FVersion == 16) || (FVersion == 32)) {
						tls1SendServerAlert(1, 0);
					}
				}
			} finally {
				// The connection is closed in finally, so it is torn down even if sending the
				// alert throws.
				doCloseConnection(TSBCloseReason.crClose);
			} 
		} finally {
			leaveCS();
		}
	}

	public static final void setupDefaultParameters(ConfigureVars vars)
	{
		int i;
		// Enable elliptic curves 1 to 30.
		for (i = 1; i < 31; i++) {
			vars.self.setECCurves(i, true);
		}
		for (i = 0; i < 3; i++) {
			vars.self.setECPoints(i, true);
		}
		// Curve and point-format extensions start disabled even though the curves and formats
		// themselves are enabled.
		vars.self.FECCurveType = 3;
		vars.self.FECParams.setCurve(25101);
		vars.self.FExtensions.getECCurves().setEnabled(false);
		vars.self.FExtensions.getECPoints().setEnabled(false);
		vars.self.FSelectedServerCertificateType = TElSSLCertificateType.ctX509;
		vars.self.FSelectedClientCertificateType = TElSSLCertificateType.ctX509;
		vars.self.FUseNewCertificateTypeExtension = false;
		vars.self.FOnlyWithExtendedMasterSecret = false;
		vars.self.FMinDHKeyLength = 0;
	}

	public static final void setupHighlySecureParameters(ConfigureVars vars)
	{
		// The highly secure profile requires DH keys of at least 2048 bits and fresh DH keys for
		// each connection.
		vars.self.FMinDHKeyLength = 2048;
		vars.self.FUseUniqueDHKeys = true;
	}

	@Override public void configure(TSBSSLPredefinedConfiguration config)
	{
			final ConfigureVars vars = new ConfigureVars();
			vars.self = this;
			// Defaults are set before the base configuration so that the base can override them.
			// The highly secure settings come last so that they win.
			setupDefaultParameters(vars);
			super.configure(config);
			if (config.fpcOrdinal() == 3) {
				setupHighlySecureParameters(vars);
			}
			return;
	}

	protected final void analyzeBuffer()
	{
		if (!FUseDTLS) {
			// A major version of 0 means no record has fixed the version yet, so the first bytes
			// are sniffed to decide.
			if ((FSSLVersion.Major & 0xFF) == 0) {
				sslAnalyzeBuffer();
			} else if ((FSSLVersion.Major & 0xFF) == 2 && (FSSLVersion.Minor & 0xFF) == 0) {
				ssl2AnalyzeBuffer();
			} else if ((FSSLVersion.Major & 0xFF) == 3 && (FSSLVersion.Minor & 0xFF) == 0) {
				ssl3AnalyzeBuffer();
			} else if ((FSSLVersion.Major & 0xFF) == 3 && (FSSLVersion.Minor & 0xFF) >= 1 && (FSSLVersion.Minor & 0xFF) <= 3 && FVersion != 32) {
				tls1AnalyzeBuffer();
			} else if (((FSSLVersion.Major & 0xFF) == 3 && (FSSLVersion.Minor & 0xFF) == 4) || (((FSSLVersion.Major & 0xFF) == 3) && ((FSSLVersion.Minor & 0xFF) == 3) && (FVersion == 32)) || ((FSSLVersion.Major & 0xFF) == 3 && (FSSLVersion.Minor & 0xFF) == 4)) {
				tls13AnalyzeBuffer();
			}
		} else {
			dtlsAnalyzeBuffer();
		}
	}

	protected final void sslAnalyzeBuffer()
	{
		if (FReceiveState.fpcOrdinal() == 0) {
			if ((FInBuffer[0] & 0xFF) == 0x16 && (FInBuffer[1] & 0xFF) == 0x03) {
				// open() asks for only two bytes first, which is enough to tell SSL2 from
				// SSL3/TLS. With just those two bytes in hand, three more are requested to
				// complete the five-byte SSL3/TLS header before the version and length are read.
				if (FInBufferIndex != 2) {
					// SSL3/TLS
					FSSLVersion.Major = 0x03;
					FSSLVersion.Minor = (byte)(FInBuffer[2] & 0xFF);
					// Minor versions above 4 are answered with a fatal protocol_version alert
					// (level 2, description 0x46) and the connection is closed.
					if ((FSSLVersion.Minor & 0xFF) <= 0x04) {
						FReceiveState = TSBReceiveState.rsRecordWanted;
						// The record body length comes from header bytes 3 and 4, big-endian. For
						// example, 0x01 0x00 means 256 bytes.
						FInBufferNeeded = (FInBuffer[3] & 0xFF) << 8 | FInBuffer[4] & 0xFF;
						// The body is collected from offset 0, replacing the header bytes in the
						// buffer.
						FInBufferIndex = 0;
						adjustInBufferSize();
						FRecordContentType = (byte)(FInBuffer[0] & 0xFF);
					} else {
						// unsupported version
						tls1SendServerAlert(2, 0x46);
						doError(SBSSLCommon.convertAlertDescriptionToErrorCode(TSBAlertDescription.adProtocolVersion), true, false);
						doCloseConnection(TSBCloseReason.crError);
					}
				} else {
					FReceiveState = TSBReceiveState.rsRecordHeaderWanted;
					FInBufferNeeded = 3;
				}
			} else {
				FReceiveState = TSBReceiveState.rsRecordWanted;
				FInBufferIndex = 0;
				// An SSL2 header carries a 15-bit length: the top bit of the first byte is masked
				// off. For example, bytes 0x80 0x2E give 0x002E, so 46 record bytes are still
				// needed.
				FInBufferNeeded = (short)((short)(FInBuffer[0] & 0xFF) & (short)0x7F) << 8 | FInBuffer[1] & 0xFF;
				FSSLVersion.Major = 2;
				FSSLVersion.Minor = 0;
				// Before negotiation, an SSL2 record longer than 4096 bytes is refused.
				// FInBufferNeeded is zeroed so no further bytes are waited for, and FError marks
				// the connection failed.
				if (FServerState.fpcOrdinal() == 0 && FInBufferNeeded > 4096) {
					FError = true;
					FInBufferNeeded = 0;
					tls1SendServerAlert(2, 0x47);
					doError(SBSSLCommon.convertAlertDescriptionToErrorCode(TSBAlertDescription.adInsufficientSecurity), true, false);
					doCloseConnection(TSBCloseReason.crError);
				}
			}
		}
	}

	protected final void adjustInBufferSize()
	{
		if ((FInBuffer != null ? FInBuffer.length : 0) >= FInBufferNeeded) {
			// If the buffer is already big enough, its size is reset to the larger of the need and
			// 16384. A larger buffer shrinks back, and it never drops below 16384.
			int newLen = (int)SBUtils.max(FInBufferNeeded, 16384L);
			if ((FInBuffer != null ? FInBuffer.length : 0) != newLen) {
				FInBuffer = (byte[]) system.fpc_setlength_dynarr_generic(FInBuffer, new byte[newLen], false, true);
			}
		} else if (FInBufferNeeded <= 32768) {
			FInBuffer = (byte[]) system.fpc_setlength_dynarr_generic(FInBuffer, new byte[FInBufferNeeded], false, true);
		} else {
			close(false);
		}
	}

	@Override public void dataAvailable()
	{
		TSBInteger bytesRead = new TSBInteger();
		// When the connection is not enabled, data bypasses record parsing and is handed straight
		// to doData.
		if (!FEnabled) {
			FInBufferIndex = 0;
			FInBufferNeeded = 0x2EE0;
		}
		// A stream read asks for at most 32768 bytes and never more than the current record still
		// lacks, so bytes of the next record are not consumed.
		int bytesToRead = (int)SBUtils.min(32768L, FInBufferNeeded);
		if (!FUseDTLS) {
			byte[][] buffer1 = new byte[1][];
			system.fpc_initialize_array_dynarr(buffer1, 0);
			buffer1[0] = FRecvBuffer;
			doReceive(buffer1, bytesToRead, bytesRead);
			FRecvBuffer = buffer1[0];
			if (TSBInteger.greater(bytesRead, 0)) {
				// Stream bytes are appended at FInBufferIndex so that a record can arrive over
				// several reads.
				SBBufferUtils.sbMove(FRecvBuffer, 0, FInBuffer, FInBufferIndex, TSBInteger.assign(bytesRead));
			}
			if (TSBInteger.lower_or_equal(bytesRead, 0)) {
				return;
			}
			if (!FEnabled) {
				doData(FRecvBuffer, 0, TSBInteger.assign(bytesRead));
			} else {
				FInBufferIndex = TSBInteger.assign(TSBInteger.plus(FInBufferIndex, bytesRead));
				FInBufferNeeded = TSBInteger.assign(TSBInteger.minus(FInBufferNeeded, bytesRead));
				// The buffer is analyzed only once the header or record is complete. Partial data
				// just waits for the next call.
				if (FInBufferNeeded <= 0) {
					analyzeBuffer();
				}
			}
		} else {
			// DTLS treats each read as one whole datagram. It is copied to offset 0 and analyzed
			// at once, under the lock.
			enterCS();
			try {
				FInBufferNeeded = 0x2EE0;
				byte[][] buffer1 = new byte[1][];
				system.fpc_initialize_array_dynarr(buffer1, 0);
				buffer1[0] = FRecvBuffer;
				doReceive(buffer1, FInBufferNeeded, bytesRead);
				FRecvBuffer = buffer1[0];
				if (TSBInteger.greater(bytesRead, 0)) {
					SBBufferUtils.sbMove(FRecvBuffer, 0, FInBuffer, 0, TSBInteger.assign(bytesRead));
				}
				if (TSBInteger.lower_or_equal(bytesRead, 0)) {
					return;
				}
				if (!FEnabled) {
					doData(FRecvBuffer, 0, TSBInteger.assign(bytesRead));
				} else {
					FInBufferIndex = TSBInteger.assign(bytesRead);
					analyzeBuffer();
				}
			} finally {
				leaveCS();
			}
		}
	}

	protected final void sendBlock(byte[] buffer, int offset, int size)
	{
		java.lang.String[] tmpStr = new java.lang.String[1];
		if (SBDumper.Dumper != null && SBDumper.Dumper.getLevel().fpcOrdinal() != 0) {
			system.fpc_initialize_array_unicodestring(tmpStr, 0);
			tmpStr[0] = "";
			system.fpc_unicodestr_concat(tmpStr, "Size: ", SBStrUtils.intToStr(size));
			SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, this.getInternalObjectID(), "SSLServer", "SBSSLServer", "TElSSLServer", "SendBlock", tmpStr[0]);
		}
		if (!FEnabled) {
			doSend(buffer, offset, size);
		} else if ((FSSLVersion.Major & 0xFF) == 3 && (FSSLVersion.Minor & 0xFF) == 0) {
			// 23 is the application_data content type. Every branch below encrypts the block as
			// application data.
			ssl3SendEncrypted((byte)23, buffer, offset, size);
		} else if (((FSSLVersion.Major & 0xFF) == 3 && (FSSLVersion.Minor & 0xFF) >= 1 && (FSSLVersion.Minor & 0xFF) <= 3 && FVersion != 32) || (FUseDTLS && ((FSSLVersion.Major & 0xFF) == 1) && ((FSSLVersion.Minor & 0xFF) == 0) && ((getOptions() & 2) == 2))) {
			tls1SendEncrypted((byte)23, buffer, offset, size, FTLS1ClientEpoch);
		} else if (FUseDTLS && ((FSSLVersion.Major & 0xFF) == 254) && (((FSSLVersion.Minor & 0xFF) == 0xFD) || ((FSSLVersion.Minor & 0xFF) == 0xFF))) {
			tls1SendEncrypted((byte)23, buffer, offset, size, FTLS1ClientEpoch);
		} else if (((FSSLVersion.Major & 0xFF) == 3 && (FSSLVersion.Minor & 0xFF) == 4) || 
			(((FSSLVersion.Major & 0xFF) == 3) && ((FSSLVersion.Minor & 0xFF) == 3) && (FVersion == 32)) || 
			((FSSLVersion.Major & 0xFF) == 3 && (FSSLVersion.Minor & 0xFF) == 4)) {
			tls13SendEncrypted(23, buffer, offset, size);
		} else if ((FSSLVersion.Major & 0xFF) == 2 && (FSSLVersion.Minor & 0xFF) == 0) {
			ssl2SendEncrypted(buffer, offset, size);
		}
	}

	public final void sendData(byte[] buffer, int offset, int size)
	{
		java.lang.String[] tmpStr = new java.lang.String[1];
		int processed = 0;
		int toProcess = 0;
		final int maxPartSize;
		if (SBDumper.Dumper != null && SBDumper.Dumper.getLevel().fpcOrdinal() != 0) {
			system.fpc_initialize_array_unicodestring(tmpStr, 0);
			tmpStr[0] = "";
			system.fpc_unicodestr_concat(tmpStr, "Size: ", SBStrUtils.intToStr(size));
			SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, this.getInternalObjectID(), "SSLServer", "SBSSLServer", "TElSSLServer", "SendData", tmpStr[0]);
		}
		enterCS();
		try {
			if (!FUseDTLS) {
				// Outside DTLS, data is split into parts of 0x2EE0 (12000) bytes. For example,
				// 30000 bytes go out as 12000, 12000 and 6000.
				maxPartSize = 0x2EE0;
			} else {
				// In DTLS, a record cannot be split without SplitLongData, so oversized data is
				// rejected before anything is sent.
				if (!getSplitLongData()) {
					if (getMaxDataSize() < size) {
						throw new EElSSLError("Data too long");
					}
				}
				maxPartSize = getMaxDataSize();
			}
			// Sending stops early if the connection becomes inactive partway through, leaving the
			// rest of the data unsent.
			while (getActive() && size > 0) {
				toProcess = (int)SBUtils.min((long)maxPartSize, (long)size);
				sendBlock(buffer, offset + processed, toProcess);
				processed = processed + toProcess;
				size = size - toProcess;
			}
		} finally {
			leaveCS();
		}
	}

	public final void sendData(byte[] buffer)
	{
		// A null buffer gives a size of 0, so nothing is sent.
		sendData(buffer, 0, buffer != null ? buffer.length : 0);
	}

    public final short getCipherSuite() {
        return getActiveCipherSuite();
    }

    protected final short getActiveCipherSuite() {
        short result = 0;
        // FVersion is a single-bit flag: 1 SSL2, 2 SSL3, 4/8/16/32 for TLS 1.0 through 1.3. Any
        // other value returns 0. The index is masked with 0xffff so it is read as unsigned when
        // indexing the suite table.
        switch (FVersion) {
            case 1:
                result = SBSSLServer.SSL2Suites[FSSL2SecureParams.CipherSuite.Index & 0xffff];
                break;
            case 2:
                result = SBSSLServer.SSL3Suites[FSSL3SecureParams.CipherSuite.Index & 0xffff];
                break;
            case 4:
            case 8:
            case 16:
            case 32:
                result = SBSSLServer.TLS1Suites[FTLS1SecureParams.CipherSuite.Index & 0xffff];
                break;
            
        }
        return result;
    }

    /**
     * Fails when no OnRemoteSign handler is set, and also when the handler returns null or an
     * empty array. Callers never receive an empty signature.
     */
    protected final byte[] signRemote(TElPublicKeyMaterial key, TElPublicKeyCrypto crypto, byte[] data) {
        byte[] result = SBUtils.emptyArray();
        if (FOnRemoteSign.method.code != null) {
            result = FOnRemoteSign.invoke(this, key, crypto, data);
        }
        if (((result != null) ? result.length : 0) == 0) {
            throw new EElSSLServerError(73742, "Remote signing failed");
        }
        return result;
    }

    /**
     * Same rule as signRemote. A missing handler, or a null or empty result, raises error 73745.
     */
    protected final byte[] decryptRemote(TElPublicKeyMaterial key, TElPublicKeyCrypto crypto, byte[] data) {
        byte[] result = SBUtils.emptyArray();
        if (FOnRemoteDecrypt.method.code != null) {
            result = FOnRemoteDecrypt.invoke(this, key, crypto, data);
        }
        if (((result != null) ? result.length : 0) == 0) {
            throw new EElSSLServerError(73745, "Remote decryption failed");
        }
        return result;
    }

    protected final void raiseInternalException() {
        throw new EElSSLServerError(75797, "Internal error");
    }

    /**
     * With no OnReceive handler, received is forced to 0. The byte total only grows by positive
     * counts, so zero or negative results leave it unchanged.
     */
    protected final void doReceive(byte[][] buffer, int offset, TSBInteger received) {
        if (FOnReceive.method.code == null) {
            TSBInteger.assign(0).fpcDeepCopy(received);
        }
        else {
            FOnReceive.invoke(this, buffer[0], offset, received);
        }
        if (TSBInteger.greater(received, 0)) {
            FTotalBytesReceived = TSBInteger.assign_2(TSBInteger.plus((int) FTotalBytesReceived, received));
        }
    }

    /**
     * Zero or negative sizes are dropped. While a TLS batch is active, data is only queued and is
     * not yet added to FTotalBytesSent. OnSendEx takes priority over OnSend.
     */
    protected final void doSend(byte[] buffer, int offset, int size) {
        if (size > 0) {
            if (!FTLS1BatchActive) {
                if (FOnSendEx.method.code == null) {
                    if (FOnSend.method.code != null) {
                        // OnSend takes a whole array, so a slice is copied unless it already
                        // covers the full buffer from offset 0.
                        if ((offset != 0) || (((buffer != null) ? buffer.length : 0) != size)) {
                            FOnSend.invoke(this, SBBufferUtils.cloneArray(buffer, offset, size));
                        }
                        else {
                            FOnSend.invoke(this, buffer);
                        }
                    }
                }
                else {
                    FOnSendEx.invoke(this, buffer, offset, size);
                }
                FTotalBytesSent += (buffer != null) ? size : 0;
            }
            else {
                tls1ScheduleBatchElement(buffer, offset, size);
            }
        }
    }

    /**
     * OnDataEx takes priority. OnData gets a copy only when the slice is not the whole buffer, as
     * in doSend.
     */
    protected final void doData(byte[] buffer, int offset, int size) {
        if (size > 0) {
            if (FOnDataEx.method.code == null) {
                if (FOnData.method.code != null) {
                    if ((offset != 0) || (((buffer != null) ? buffer.length : 0) != size)) {
                        FOnData.invoke(this, SBBufferUtils.cloneArray(buffer, offset, size));
                    }
                    else {
                        FOnData.invoke(this, buffer);
                    }
                }
            }
            else {
                FOnDataEx.invoke(this, buffer, offset, size);
            }
        }
    }

    protected final void doEarlyData(byte[] buffer, int offset, int size) {
        if (size > 0) {
            if (FOnEarlyData.method.code != null) {
                FOnEarlyData.invoke(this, buffer, offset, size);
            }
        }
    }

    /**
     * FActive is set before the handler runs. When FSecureHandshake is set, OnCiphersNegotiated
     * fires instead of OnOpenConnection. The state moves to application data only after the
     * handler returns.
     */
    protected final void doOpenConnection() {
        FActive = true;
        if (!FSecureHandshake) {
            if (FOnOpenConnection.method.code != null) {
                FOnOpenConnection.invoke(this);
            }
        }
        else {
            if (FOnCiphersNegotiated.method.code != null) {
                FOnCiphersNegotiated.invoke(this);
            }
        }
        FServerState = TSBServerState.ssApplicationDataTransfer;
        if ((SBDumper.Dumper != null) && (SBDumper.Dumper.getLevel().fpcOrdinal() != 0)) {
            SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "SSLServer", "SBSSLServer", "TElSSLServer", "DoOpenConnection", "Start");
            switch (FVersion) {
                case 1:
                    SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "SSLServer", "SBSSLServer", "TElSSLServer", "DoOpenConnection", "Version: SSL2");
                    break;
                case 2:
                    SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "SSLServer", "SBSSLServer", "TElSSLServer", "DoOpenConnection", "Version: SSL3");
                    break;
                case 4:
                    SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "SSLServer", "SBSSLServer", "TElSSLServer", "DoOpenConnection", "Version: TLS1");
                    break;
                case 8:
                    SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "SSLServer", "SBSSLServer", "TElSSLServer", "DoOpenConnection", "Version: TLS1.1");
                    break;
                case 16:
                    SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "SSLServer", "SBSSLServer", "TElSSLServer", "DoOpenConnection", "Version: TLS1.2");
                    break;
                case 32:
                    SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "SSLServer", "SBSSLServer", "TElSSLServer", "DoOpenConnection", "Version: TLS1.3");
                    break;
                default:
                    SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "SSLServer", "SBSSLServer", "TElSSLServer", "DoOpenConnection", "Version: Unknown");
                    break;
            }
            SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "SSLServer", "SBSSLServer", "TElSSLServer", "DoOpenConnection", "Ciphersuite: " + SBStrUtils.intToStr((int) getCipherSuite()));
        }
    }

    /**
     * All connection state is cleared before OnCloseConnection fires, so the handler sees a reset
     * object.
     */
    protected final void doCloseConnection(TSBCloseReason closeReason) {
        if ((SBDumper.Dumper != null) && (SBDumper.Dumper.getLevel().fpcOrdinal() != 0)) {
            SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "SSLServer", "SBSSLServer", "TElSSLServer", "DoCloseConnection", "Start");
        }
        dtlsStopRetransmissionTimer();
        FActive = false;
        FInBufferIndex = 0;
        // A new connection starts by reading a 2-byte header.
        FInBufferNeeded = 2;
        FServerState = TSBServerState.ssBeforeNegotiation;
        FReceiveState = TSBReceiveState.rsRecordHeaderWanted;
        FSSLVersion.Major = 0;
        FSSLVersion.Minor = 0;
        FHandshakeSHA1.reset();
        FHandshakeMD5.reset();
        initHandshakeBuffer();
        FServerSeqNum = 0L;
        FClientSeqNum = 0L;
        FPrevServerSeqNum = 0L;
        FRenegotiating = false;
        FTLS13SessionReused = false;
        FStatelessRenegotiating = false;
        FClientCertReceived = false;
        if (FOnCloseConnection.method.code != null) {
            FOnCloseConnection.invoke(this, closeReason);
        }
    }

    /**
     * The result is preset to invalid with reason 0, so a handler that leaves it untouched rejects
     * the certificate. With no handler, validation fails with an exception instead of passing.
     */
    protected final void doCertificateValidate(TElX509Certificate certificate, TElX509CertificateValidateResult result) {
        result.Validity = TSBCertificateValidity.cvInvalid;
        result.Reason = 0;
        if (FOnCertificateValidate.method.code == null) {
            throw new EElSecureServerError(73740, "Certificate validation handler is not assigned. Please handle the OnCertificateValidate event and implement proper certificate validation code there.");
        }
        else {
            FOnCertificateValidate.invoke(this, certificate, result);
        }
    }

    /**
     * validated starts as false, and a missing handler throws. Raw keys reuse the
     * certificate-validation error code and message.
     */
    protected final void doRawPublicKeyValidate(TElPublicKeyMaterial key, TSBBoolean validated) {
        TSBBoolean.assign(false).fpcDeepCopy(validated);
        if (FOnRawPublicKeyValidate.method.code == null) {
            throw new EElSecureServerError(73740, "Certificate validation handler is not assigned. Please handle the OnCertificateValidate event and implement proper certificate validation code there.");
        }
        else {
            FOnRawPublicKeyValidate.invoke(this, key, validated);
        }
    }

    /**
     * The error is logged first, then passed to OnError, if one is set, with the fired and warning
     * flags unchanged.
     */
    protected final void doError(int exceptionCode, boolean errorFired, boolean warning) {
        if ((SBDumper.Dumper != null) && (SBDumper.Dumper.getLevel().fpcOrdinal() != 0)) {
            SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "SSLServer", "SBSSLServer", "TElSSLServer", "DoError", "Error code: " + SBStrUtils.intToStr(exceptionCode));
        }
        if (FOnError.method.code != null) {
            FOnError.invoke(this, exceptionCode, errorFired, warning);
        }
    }

    protected final void ssl2AnalyzeBuffer() {
        switch (FReceiveState.fpcOrdinal()) {
            default: {
                FReceiveState = TSBReceiveState.rsRecordHeaderWanted;
                ssl2ParseOnRecordLayer(FInBuffer, FInBufferIndex);
                // Once a record is complete, the next header size follows the negotiated major
                // version: 5 bytes when it is 3 (SSL3/TLS framing), otherwise the 2-byte SSL2
                // header.
                if ((FSSLVersion.Major & 0xFF) != 3) {
                    FInBufferNeeded = 2;
                }
                else {
                    FInBufferNeeded = 5;
                }
                // Index goes back to 0 so the next header is read from the start of FInBuffer.
                FInBufferIndex = 0;
                break;
            }
            case 0: {
                FReceiveState = TSBReceiveState.rsRecordWanted;
                FInBufferIndex = 0;
                // SSL2 record header: a set high bit means a 2-byte header without padding,
                // otherwise a padding byte follows
                FInBufferNeeded = (FInBuffer[1] & 0xFF) | (((short) (((short) FInBuffer[0] & 0x7F) << 8)));
                if (((FInBuffer[0] & 0xFF) & (int) (short) 0x80) != 0) {
                    FSSL2PaddingUsed = false;
                }
                else {
                    FInBufferNeeded++;
                    FSSL2PaddingUsed = true;
                }
                // A zero-length record has no body to wait for, so the receiver returns to header
                // reading with the same 2- or 5-byte rule. Otherwise adjustInBufferSize is called
                // with FInBufferNeeded, so the buffer can hold the body first.
                if (FInBufferNeeded <= 0) {
                    FReceiveState = TSBReceiveState.rsRecordHeaderWanted;
                    if ((FSSLVersion.Major & 0xFF) != 3) {
                        FInBufferNeeded = 2;
                    }
                    else {
                        FInBufferNeeded = 5;
                    }
                }
                else {
                    adjustInBufferSize();
                }
                break;
            }
            
        }
    }

    protected final void ssl2ParseOnRecordLayer(byte[] data, int length) {
        byte[] plaintext = new byte[0];
        byte[] data0 = new byte[0];
        byte[] decData0 = new byte[0];
        if (SBDumper.Dumper != null && SBDumper.Dumper.getLevel().fpcOrdinal() != 0) {
            SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "SSLServer", "SBSSLServer", "TElSSLServer", "SSL2ParseOnRecordLayer", "Buffer: ");
            SBDumper.Dumper.writeBinary(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "SSLServer", "SBSSLServer", "TElSSLServer", "SSL2ParseOnRecordLayer", data, 0, length);
        }
        try {
            if ((FServerState.fpcOrdinal() == 10) || (FServerState.fpcOrdinal() == 9)) {
                // all records are encrypted
                decData0 = new byte[length];
                SBBufferUtils.sbMove(data, 0, decData0, 0, length);
                byte[][] decHolder = new byte[][]{decData0};
                ssl2Decrypt(decHolder);
                decData0 = decHolder[0];
                byte[] buf = decData0;

                int padSize = 1;
                if ((FSSL2SecureParams.CipherSuite.EncryptAlgorithm.fpcOrdinal() == 1) || !FSSL2PaddingUsed)
                    padSize = 0;
                if ((padSize + 16) > length) {
                    doError(SBSSLCommon.convertAlertDescriptionToErrorCode(TSBAlertDescription.adBadRecordMac), true, false);
                    doCloseConnection(TSBCloseReason.crError);
                    FError = true;
                    return;
                }

                if (!ssl2VerifyMAC(buf, padSize + 16, length - 16 - padSize, buf, padSize, 16)) {
                    doError(SBSSLCommon.convertAlertDescriptionToErrorCode(TSBAlertDescription.adBadRecordMac), true, false);
                    doCloseConnection(TSBCloseReason.crError);
                    FError = true;
                    return;
                }
                else {
                    if ((FSSL2SecureParams.CipherSuite.EncryptAlgorithm.fpcOrdinal() == 1) || !FSSL2PaddingUsed) {
                        plaintext = SBStrUtils.copy(buf, 16, length - 16);
                    }
                    else {
                        int dataLen = length - (buf[0] & 0xff) - 17;
                        if (dataLen < 0) {
                            doError(SBSSLCommon.convertAlertDescriptionToErrorCode(TSBAlertDescription.adBadRecordMac), true, false);
                            doCloseConnection(TSBCloseReason.crError);
                            FError = true;
                            return;
                        }
                        length = dataLen;
                        plaintext = SBStrUtils.copy(buf, 17, dataLen);
                    }
                }
            }
            else
                plaintext = SBStrUtils.copy(data, 0, length);

            FClientSeqNum ++;

            if (FServerState.fpcOrdinal() == 9)
                doData(plaintext, 0, length);
            else if (plaintext.length == 0) {
                ssl2SendServerAlert(1);
                doError(SBSSLCommon.convertAlertDescriptionToErrorCode(TSBAlertDescription.adUnexpectedMessage), true, false);
                doCloseConnection(TSBCloseReason.crError);
                FError = true;
            }
            else {
                switch (plaintext[0] & 0xff) {
                    case 0/* msg.SSL2_MT_ERROR */:
                        ssl2ParseClientAlert(plaintext);
                        break;
                    case 1/* msg.SSL2_MT_CLIENT_HELLO */:
                        ssl2ParseClientHello(plaintext);
                        break;
                    case 2/* msg.SSL2_MT_CLIENT_MASTER_KEY */:
                        ssl2ParseClientMasterKey(plaintext);
                        break;
                    case 3/* msg.SSL2_MT_CLIENT_FINISHED */:
                        ssl2ParseClientFinished(plaintext);
                        break;
                    case 8/* msg.SSL2_MT_CLIENT_CERTIFICATE */:
                        ssl2ParseClientCertificate(plaintext);
                        break;
                    default: {
                        ssl2SendServerAlert(1);
                        doError(SBSSLCommon.convertAlertDescriptionToErrorCode(TSBAlertDescription.adUnexpectedMessage), true, false);
                        doCloseConnection(TSBCloseReason.crError);
                        FError = true;
                    }
                }
            }
        }
        finally {
            SBUtils.releaseArray(new byte[][]{plaintext});
            SBUtils.releaseArray(new byte[][]{data0});
            SBUtils.releaseArray(new byte[][]{decData0});
        }
    }

    // Parses an SSL 2.0 compatible client hello and continues the handshake
    // with SSL 2.0, SSL 3.0 or TLS depending on what the client offers.
    protected final void ssl2ParseClientHello(byte[] buf)
    {
        TSSLCipherSuite[] cses = new TSSLCipherSuite[0]; system.fpc_initialize_array_record(cses, 0, new TSSLCipherSuite());

        if ((SBDumper.Dumper != null) && (SBDumper.Dumper.getLevel().fpcOrdinal() != 0))
            SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "SSLServer", "SBSSLServer", "TElSSLServer", "SSL2ParseClientHello", "Start");

        try
        {
            // fill versions
            FClientMaxVersion.Major = (byte) ((((buf[1]) & 0xFF) & 0xFF & 0xFF) & 0xFF);
            FClientMaxVersion.Minor = (byte) ((((buf[2]) & 0xFF) & 0xFF & 0xFF) & 0xFF);
            int len = buf != null ? buf.length : 0;
            if (len < 9)
            {
                doError(SBSSLCommon.convertAlertDescriptionToErrorCode(TSBAlertDescription.adHandshakeFailure), true, false);
                doCloseConnection(TSBCloseReason.crError);
                FError = true;
                return;
            }
            int cs_length = ((((buf[3]) & 0xFF) & 0xFF & 0xFF) & 0xFF) * 256 + ((((buf[4]) & 0xFF) & 0xFF & 0xFF) & 0xFF);
            int session_id_length = ((((buf[5]) & 0xFF) & 0xFF & 0xFF) & 0xFF) * 256 + ((((buf[6]) & 0xFF) & 0xFF & 0xFF) & 0xFF);
            int random_length = ((((buf[7]) & 0xFF) & 0xFF & 0xFF) & 0xFF) * 256 + ((((buf[8]) & 0xFF) & 0xFF & 0xFF) & 0xFF);
            // the session id follows the cipher specs
            int pos = 9 + cs_length;
            if (pos + session_id_length + random_length > len)
            {
                doError(SBSSLCommon.convertAlertDescriptionToErrorCode(TSBAlertDescription.adHandshakeFailure), true, false);
                doCloseConnection(TSBCloseReason.crError);
                FError = true;
                return;
            }

            // clear the SSL 2.0 cipher suite
            FSSL2SecureParams.CipherSuite.first = 0;
            FSSL2SecureParams.CipherSuite.second = 0;
            FSSL2SecureParams.CipherSuite.third = 0;
            int i = 0;
            if (((((buf[1]) & 0xFF) == 0) && (((buf[2]) & 0xFF) == 2)) || (FVersions == 1))
            {
                int cs_count = cs_length / 3 - 1;
                if (cs_count >= 0)
                {
                    i = -1;
                    do
                    {
                        i++;
                        TSSLCipherSuite toCopy = ssl2GetCipherSuite((byte) ((buf[9 + 3 * i]) & 0xFF),
                            (byte) ((buf[10 + 3 * i]) & 0xFF),
                            (byte) ((buf[11 + 3 * i]) & 0xFF));
                        toCopy.fpcDeepCopy(FSSL2SecureParams.CipherSuite);
                    }
                    while (((((FSSL2SecureParams.CipherSuite.first) & 0xFF) == 0) && (((FSSL2SecureParams.CipherSuite.second) & 0xFF) == 0) && (((FSSL2SecureParams.CipherSuite.third) & 0xFF) == 0) || !FCipherSuites[SBSSLServer.SSL2Suites[(FSSL2SecureParams.CipherSuite.Index) & 0xFFFF]]) && (cs_count > i));
                }

                if (((((FSSL2SecureParams.CipherSuite.first) & 0xFF) == 0) && (((FSSL2SecureParams.CipherSuite.second) & 0xFF) == 0) && (((FSSL2SecureParams.CipherSuite.third) & 0xFF) == 0)) || (!FCipherSuites[SBSSLServer.SSL2Suites[(FSSL2SecureParams.CipherSuite.Index) & 0xFFFF]]) || !checkForCertificatePresense(TSBKeyExchangeAlgorithm.kaRSA, TSBSignatureAlgorithm.saNull, null))
                {
                    ssl2SendServerAlert(1);
                    doError(SBSSLCommon.convertAlertDescriptionToErrorCode(TSBAlertDescription.adHandshakeFailure), true, false);
                    doCloseConnection(TSBCloseReason.crError);
                    FError = true;
                    return;
                }
            }

            if (session_id_length > 0)
            {

                if (session_id_length > 16)
                {
                    ssl2SendServerAlert(1);
                    doError(SBSSLCommon.convertAlertDescriptionToErrorCode(TSBAlertDescription.adHandshakeFailure), true, false);
                    doCloseConnection(TSBCloseReason.crError);
                    FError = true;
                    return;
                }

                if (FSessionPool != null)
                {
                    FSSL2SecureParams.SessionID = (byte[]) system.fpc_setlength_dynarr_generic(FSSL2SecureParams.SessionID, new byte[session_id_length], false, true);
                    SBBufferUtils.sbMove(buf, pos, FSSL2SecureParams.SessionID, 0, session_id_length);

                    TObject context = FSessionPool.getContext(FSSL2SecureParams.SessionID);
                    if (context != null)
                    {
                        TSBSessionContext session = (TSBSessionContext)(context);
                        if (FOnSessionReused.method.code != null)
                            FOnSessionReused.invoke(this, FSSL2SecureParams.SessionID, session.SessionInfo);
                            
                        FRenegotiating = true;
                        byte[] smth;
                        smth = SBBufferUtils.cloneArray(session.MasterKey);
                        FSSL2SecureParams.MasterKey = smth;
                    }
                }
            }

            if (random_length > 32 || (cs_length % 3) != 0)
            {
                ssl2SendServerAlert(1);
                doError(SBSSLCommon.convertAlertDescriptionToErrorCode(TSBAlertDescription.adHandshakeFailure), true, false);
                doCloseConnection(TSBCloseReason.crError);
                FError = true;
                return;
            }

            FSSL2SecureParams.Challenge = (byte[]) system.fpc_setlength_dynarr_generic(FSSL2SecureParams.Challenge, new byte[random_length], false, true);
            SBBufferUtils.sbMove(buf, pos + session_id_length, FSSL2SecureParams.Challenge, 0, random_length);

            // choose the protocol: 3 = SSL 3.0, 2 = TLS, 1 = SSL 2.0, 0 = none enabled
            boolean ssl3Hello = ((buf[1]) & 0xFF) == 3;
            int minor = (buf[2]) & 0xFF;
            if ((ssl3Hello && minor == 0 && (short) (FVersions & 2) == 2)
                || (ssl3Hello && minor >= 1 && minor <= 3 && (short) (FVersions & 2) == 2 && (short) (FVersions & 4) != 4))
                i = 3;
            else if ((ssl3Hello && minor == 1 && (short) (FVersions & 4) == 4)
                || (ssl3Hello && minor == 2 && ((short) (FVersions & 8) == 8 || (short) (FVersions & 4) == 4))
                || (ssl3Hello && minor == 3 && ((short) (FVersions & 0x10) == 16 || (short) (FVersions & 8) == 8 || (short) (FVersions & 4) == 4)))
                i = 2;
            else if ((short) (FVersions & 1) != 0)
                i = 1;
            else
                i = 0;

            switch (i)
            {
                case 2:
                {
                    FRenegotiating = false;
                    FHandshakeSHA1.update(buf);
                    FHandshakeMD5.update(buf);
                    addToHandshakeBuffer(buf, 0, buf != null ? buf.length : 0, true);
                    SBBufferUtils.zeroBytes(FTLS1SecureParams.ClientRandom);
                    SBBufferUtils.sbMove(FSSL2SecureParams.Challenge, 0, FTLS1SecureParams.ClientRandom, 32 - random_length, random_length);
                    
                    TSSLCipherSuite[] toFill = new TSSLCipherSuite[1];
                    system.fpc_initialize_array_record(toFill, 0, new TSSLCipherSuite());
                    TSSLCipherSuite[] filteredSuites = (TSSLCipherSuite[])(system.fpc_setlength_dynarr_jrecord(cses, toFill, false));
                    int csCount = 0;

                    int count = cs_length / 3 - 1;
                    if (count >= 0)
                    {
                        i = -1;
                        do
                        {
                            i++;
                            /* Copy only 0x00 ciphers */
                            if (((buf[9 + i * 3]) & 0xFF) == 0)
                            {
                                tls1GetCipherSuite((buf[10 + i * 3]) & 0xFF, (buf[11 + i * 3]) & 0xFF).fpcDeepCopy(filteredSuites[csCount]);
                                if ((((buf[10 + i * 3]) & 0xFF) == ((filteredSuites[csCount].first) & 0xFF)) && (((buf[11 + i * 3]) & 0xFF) == ((filteredSuites[csCount].second) & 0xFF)))
                                    if (FCipherSuites[SBSSLServer.TLS1Suites[(filteredSuites[csCount].Index) & 0xFFFF]] && (SBSSLServer.TLS1SuitesExchanges[(filteredSuites[csCount].Index) & 0xFFFF].fpcOrdinal() != 8) && checkForCertificatePresense(SBSSLServer.TLS1SuitesExchanges[(filteredSuites[csCount].Index) & 0xFFFF], SBSSLServer.TLS1SuitesSignatures[(filteredSuites[csCount].Index) & 0xFFFF], null) && (!isTLS13CipherSuite(SBSSLServer.TLS1Suites[(filteredSuites[csCount].Index) & 0xFFFF]) || versionEnabled((short) 32)))
                                    {
                                        ++csCount;
                                        TSSLCipherSuite[] toFill2 = new TSSLCipherSuite[csCount + 1];
                                        system.fpc_initialize_array_record(toFill2, 0, new TSSLCipherSuite());
                                        filteredSuites = (TSSLCipherSuite[])(system.fpc_setlength_dynarr_jrecord(filteredSuites, toFill2, false));
                                    }
                            }
                        }
                        while (count > i);
                    }
                    

                    // pick the cipher
                    boolean picked = false;
                    TSSLCipherSuite[] filteredSuites2 = new TSSLCipherSuite[csCount];
                    system.fpc_initialize_array_record(filteredSuites2, 0, new TSSLCipherSuite());
                    filteredSuites = (TSSLCipherSuite[])(system.fpc_setlength_dynarr_jrecord(filteredSuites, filteredSuites2, false));

                    int cur = -1, suiteIdx;
                    int prevPriority = -1;
                    for (cur = (filteredSuites == null ? 0 : filteredSuites.length) - 1, suiteIdx = -1; cur >= 0;)
                    {
                        suiteIdx++;
                        if (getCipherSuitePriority(SBSSLServer.TLS1Suites[(filteredSuites[suiteIdx].Index) & 0xFFFF]) > prevPriority)
                        {
                            filteredSuites[suiteIdx].fpcDeepCopy(FTLS1SecureParams.CipherSuite);
                            prevPriority = getCipherSuitePriority(SBSSLServer.TLS1Suites[(filteredSuites[suiteIdx].Index) & 0xFFFF]);
                            picked = true;
                        }

                        cur--;
                    }

                    if (!picked)
                    {
                        tls1SendServerAlert(2, 40); // handshake failure
                        doError(SBSSLCommon.convertAlertDescriptionToErrorCode(TSBAlertDescription.adHandshakeFailure), true, false);
                        doCloseConnection(TSBCloseReason.crError);
                        FError = true;
                        return;
                    }

                    checkForCertificatePresense(SBSSLServer.TLS1SuitesExchanges[(FTLS1SecureParams.CipherSuite.Index) & 0xFFFF], SBSSLServer.TLS1SuitesSignatures[(FTLS1SecureParams.CipherSuite.Index) & 0xFFFF], null);

                    FSSLVersion.Major = 3;
                    boolean version_ok = false;
                    if (minor == 3)
                    {
                        if ((short) (FVersions & 0x10) == 16)
                        {
                            FSSLVersion.Minor = 3;
                            version_ok = true;
                        }
                        else if ((short) (FVersions & 8) == 8)
                        {
                            FSSLVersion.Minor = 2;
                            version_ok = true;
                        }
                        else if ((short) (FVersions & 4) == 4)
                        {
                            FSSLVersion.Minor = 1;
                            version_ok = true;
                        }
                    }
                    else if (minor == 2)
                    {
                        if ((short) (FVersions & 8) == 8)
                        {
                            FSSLVersion.Minor = 2;
                            version_ok = true;
                        }
                        else if ((short) (FVersions & 4) == 4)
                        {
                            FSSLVersion.Minor = 1;
                            version_ok = true;
                        }
                    }
                    else if ((short) (FVersions & 4) == 4)
                    {
                        FSSLVersion.Minor = 1;
                        version_ok = true;
                    }

                    if (!version_ok)
                    {
                        tls1SendServerAlert(2, 40); // handshake failure
                        doError(SBSSLCommon.convertAlertDescriptionToErrorCode(TSBAlertDescription.adHandshakeFailure), true, false);
                        doCloseConnection(TSBCloseReason.crError);
                        FError = true;
                        return;
                    }

                    tls1SendServerHello();
                    if (FError)
                        return;

                    switch (FTLS1SecureParams.CipherSuite.KeyExchangeAlgorithm.fpcOrdinal())
                    {
                        case 0:
                        case 4:
                        case 5:
                        case 6:
                        case 14:
                            break;
                        default:
                            if (FCertificateIndex < 0)
                            {
                                tls1SendServerAlert(2, 40); // handshake failure
                                doError(SBSSLCommon.convertAlertDescriptionToErrorCode(TSBAlertDescription.adHandshakeFailure), true, false);
                                doCloseConnection(TSBCloseReason.crError);
                                FError = true;
                                return;
                            }
                            tls1SendServerCertificate();

                            break;
                    }

                    if (FError)
                        return;

                    if ((FTLS1SecureParams.CipherSuite.KeyExchangeAlgorithm.fpcOrdinal() == 10) ||
                        (FTLS1SecureParams.CipherSuite.KeyExchangeAlgorithm.fpcOrdinal() == 12) ||
                        (FTLS1SecureParams.CipherSuite.KeyExchangeAlgorithm.fpcOrdinal() == 13) ||
                        (FTLS1SecureParams.CipherSuite.KeyExchangeAlgorithm.fpcOrdinal() == 9) ||
                        (FTLS1SecureParams.CipherSuite.KeyExchangeAlgorithm.fpcOrdinal() == 14) ||
                        (FTLS1SecureParams.CipherSuite.KeyExchangeAlgorithm.fpcOrdinal() == 11))
                        if (!FECParams.getSecretKey())
                            FECParams.generate();

                    if ((FTLS1SecureParams.CipherSuite.KeyExchangeAlgorithm.fpcOrdinal() == 3) ||
                        (FTLS1SecureParams.CipherSuite.KeyExchangeAlgorithm.fpcOrdinal() == 4) ||
                        (FTLS1SecureParams.CipherSuite.KeyExchangeAlgorithm.fpcOrdinal() == 5) ||
                        (FTLS1SecureParams.CipherSuite.KeyExchangeAlgorithm.fpcOrdinal() == 6) ||
                        (FTLS1SecureParams.CipherSuite.KeyExchangeAlgorithm.fpcOrdinal() == 14) ||
                        (FTLS1SecureParams.CipherSuite.KeyExchangeAlgorithm.fpcOrdinal() == 7) ||
                        (FTLS1SecureParams.CipherSuite.KeyExchangeAlgorithm.fpcOrdinal() == 10) ||
                        (FTLS1SecureParams.CipherSuite.KeyExchangeAlgorithm.fpcOrdinal() == 12) ||
                        (FTLS1SecureParams.CipherSuite.KeyExchangeAlgorithm.fpcOrdinal() == 13))
                    {
                        tls1SendServerKeyExchange();
                        if (FError)
                            return;
                    }
                    

                    if (FClientAuthentication)
                    {
                        switch (FTLS1SecureParams.CipherSuite.KeyExchangeAlgorithm.fpcOrdinal())
                        {
                            case 0:
                            case 4:
                            case 5:
                            case 6:
                            case 14:
                                break;
                            default:
                                tls1SendServerCertificateRequest();
                                break;
                        }

                        if (FError)
                            return;

                    }
                    

                    tls1SendServerHelloDone();
                    if (FError)
                        return;

                    break;
                }
                case 3:
                {
                    FRenegotiating = false;
                    FHandshakeSHA1.update(buf);
                    FHandshakeMD5.update(buf);
                    addToHandshakeBuffer(buf, 0, buf != null ? buf.length : 0, true);
                    SBBufferUtils.zeroBytes(FSSL3SecureParams.ClientRandom);
                    SBBufferUtils.sbMove(FSSL2SecureParams.Challenge, 0, FSSL3SecureParams.ClientRandom, 32 - random_length, random_length);
                    
                    TSSLCipherSuite[] toFill2 = new TSSLCipherSuite[1];
                    system.fpc_initialize_array_record(toFill2, 0, new TSSLCipherSuite());
                    TSSLCipherSuite[] filteredSuites4 = (TSSLCipherSuite[])(system.fpc_setlength_dynarr_jrecord(cses, toFill2, false));
                    int csCount = 0;

                    int count = cs_length / 3 - 1;
                    if (count >= 0)
                    {
                        i = -1;
                        do
                        {
                            i++;
                            /* Copy only 0x00 ciphers */
                            if (((buf[9 + i * 3]) & 0xFF) == 0)
                            {
                                ssl3GetCipherSuite((buf[10 + i * 3]) & 0xFF, (buf[11 + i * 3]) & 0xFF).fpcDeepCopy(filteredSuites4[csCount]);
                                if ((((buf[10 + i * 3]) & 0xFF) == ((filteredSuites4[csCount].first) & 0xFF)) && (((buf[11 + i * 3]) & 0xFF) == ((filteredSuites4[csCount].second) & 0xFF)))
                                    if (FCipherSuites[SBSSLServer.SSL3Suites[(filteredSuites4[csCount].Index) & 0xFFFF]] && checkForCertificatePresense(SBSSLServer.SSL3SuitesExchanges[(filteredSuites4[csCount].Index) & 0xFFFF], SBSSLServer.SSL3SuitesSignatures[(filteredSuites4[csCount].Index) & 0xFFFF], null)) 
                                    {
                                        ++csCount;
                                        TSSLCipherSuite[] toFill3 = new TSSLCipherSuite[csCount + 1];
                                        system.fpc_initialize_array_record(toFill3, 0, new TSSLCipherSuite());
                                        filteredSuites4 = (TSSLCipherSuite[])(system.fpc_setlength_dynarr_jrecord(filteredSuites4, toFill3, false));
                                    }
                            }
                        }
                        while (count > i);
                    }
                    

                    // pick the cipher
                    boolean picked2 = false;
                    TSSLCipherSuite[] filteredSuites3 = new TSSLCipherSuite[csCount];
                    system.fpc_initialize_array_record(filteredSuites3, 0, new TSSLCipherSuite());
                    filteredSuites3 = (TSSLCipherSuite[])system.fpc_setlength_dynarr_jrecord(filteredSuites4, filteredSuites3, false);

                    int cur2 = -1, suiteIdx2;
                    int prevPriority2 = -1;
                    for (cur2 = (filteredSuites3 == null ? 0 : filteredSuites3.length) - 1, suiteIdx2 = -1; cur2 >= 0; )
                    {
                        suiteIdx2++;
                        if (getCipherSuitePriority(SBSSLServer.SSL3Suites[(filteredSuites3[suiteIdx2].Index) & 0xFFFF]) > prevPriority2)
                        {
                            filteredSuites3[suiteIdx2].fpcDeepCopy(FSSL3SecureParams.CipherSuite);
                            prevPriority2 = getCipherSuitePriority(SBSSLServer.SSL3Suites[(filteredSuites3[suiteIdx2].Index) & 0xFFFF]);
                            picked2 = true;
                        }

                        cur2--;
                    }

                    if (!picked2)
                    {
                        ssl3SendServerAlert(2, 40); // handshake failure
                        doError(SBSSLCommon.convertAlertDescriptionToErrorCode(TSBAlertDescription.adHandshakeFailure), true, false);
                        doCloseConnection(TSBCloseReason.crError);
                        FError = true;
                        return;
                    }

                    checkForCertificatePresense(SBSSLServer.SSL3SuitesExchanges[(FSSL3SecureParams.CipherSuite.Index) & 0xFFFF], SBSSLServer.SSL3SuitesSignatures[(FSSL3SecureParams.CipherSuite.Index) & 0xFFFF], null);
                    FSSLVersion.Major = 3;
                    FSSLVersion.Minor = 0;

                    ssl3SendServerHello();
                    if (FError)
                        return;

                    switch (FSSL3SecureParams.CipherSuite.KeyExchangeAlgorithm.fpcOrdinal())
                    {
                        case 0:
                        case 4:
                            break;
                        default:
                            if (FCertificateIndex < 0)
                            {
                                ssl3SendServerAlert(2, 40); // handshake failure
                                doError(SBSSLCommon.convertAlertDescriptionToErrorCode(TSBAlertDescription.adHandshakeFailure), true, false);
                                doCloseConnection(TSBCloseReason.crError);
                                FError = true;
                                return;
                            }

                            ssl3SendServerCertificate();
                            break;
                    }

                    if (FError)
                        return;

                    switch (FSSL3SecureParams.CipherSuite.KeyExchangeAlgorithm.fpcOrdinal())
                    {
                        case 3:
                        case 4:
                            ssl3SendServerKeyExchange();
                            break;
                    }

                    if (FError)
                        return;

                    
                    if (FClientAuthentication)
                    {
                        switch (FSSL3SecureParams.CipherSuite.KeyExchangeAlgorithm.fpcOrdinal())
                        {
                            case 0:
                            case 4:
                                break;
                            default:
                                ssl3SendServerCertificateRequest();
                                break;
                        }

                    }
                    
                    if (FError)
                        return;

                    ssl3SendServerHelloDone();
                    if (FError)
                        return;

                    break;
                }
                case 0:
                    FError = true;
                    doError(SBSSLCommon.convertAlertDescriptionToErrorCode(TSBAlertDescription.adProtocolVersion), true, false);
                    doCloseConnection(TSBCloseReason.crError);
                    return;
                default:
                    if (!FError)
                        ssl2SendServerHello();

                    return;
            } // switch
        }
        finally
        {
            TSSLCipherSuite[] _arr_cs = new TSSLCipherSuite[0];
            system.fpc_initialize_array_record(_arr_cs, 0, new TSSLCipherSuite());
        }
    }

    protected final void ssl2ParseClientMasterKey(byte[] data) {
        byte[] outKey = new byte[0];
        byte[] encKey = new byte[0];

        int fl;
        int el;
        int kl;

        boolean result = false;
        int outKeyLen = 0;

        if (SBDumper.Dumper != null && SBDumper.Dumper.getLevel().fpcOrdinal() != 0) {
            SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "SSLServer", "SBSSLServer",  "TElSSLServer", "SSL2ParseClientMasterKey", "Start");
        };
        try {
            if ((data != null ? data.length : 0) < 10) {
                doError(SBSSLCommon.convertAlertDescriptionToErrorCode(TSBAlertDescription.adHandshakeFailure), true, false);
                doCloseConnection(TSBCloseReason.crError);
                FError = true;
                return;
            };

            if (((FSSL2SecureParams.CipherSuite.first&0xFF) != (data[1]&0xFF))
                    || ((FSSL2SecureParams.CipherSuite.second&0xFF) != (data[2]&0xFF))
                    || ((FSSL2SecureParams.CipherSuite.third&0xFF) != (data[3]&0xFF))) {
                ssl2SendServerAlert(1);
                doError(SBSSLCommon.convertAlertDescriptionToErrorCode(TSBAlertDescription.adHandshakeFailure), true, false);
                doCloseConnection(TSBCloseReason.crError);
                FError = true;
                return;
            };
            kl = data[4]&0xFF;
            kl = kl << 8;
            kl += data[5]&0xFF; // clear key length

            el = data[6]&0xFF;
            el = el << 8;
            el += data[7]&0xFF; // encrypted key length

            fl = data[8]&0xFF; fl = fl << 8;
            fl += data[9]&0xFF; // key arg length

            if ((kl + el + fl + 10) > (data != null ? data.length : 0)) {
                doError(SBSSLCommon.convertAlertDescriptionToErrorCode(TSBAlertDescription.adHandshakeFailure), true, false);
                doCloseConnection(TSBCloseReason.crError);
                FError = true;
                return;
            };

            // Preparing the master key; the clear key bytes go first
            FSSL2SecureParams.MasterKey = new byte[FSSL2SecureParams.CipherSuite.KeySize&0xFF];

            if (FSSL2SecureParams.CipherSuite.Exportable)
            {
            	FSSL2SecureParams.MasterKey = new byte[16];
            }

            if (kl > FSSL2SecureParams.MasterKey.length) {
                ssl2SendServerAlert(1);
                doError(SBSSLCommon.convertAlertDescriptionToErrorCode(TSBAlertDescription.adHandshakeFailure), true, false);
                doCloseConnection(TSBCloseReason.crError);
                FError = true;
                return;
            };

            SBBufferUtils.sbMove(data, 10, FSSL2SecureParams.MasterKey, 0, kl);

            FSSL2SecureParams.ClientWriteIV = new byte[fl];
            FSSL2SecureParams.ServerWriteIV = new byte[fl];

            SBBufferUtils.sbMove(data, 10 + kl + el, FSSL2SecureParams.ClientWriteIV, 0, fl);
            SBBufferUtils.sbMove(data, 10 + kl + el, FSSL2SecureParams.ServerWriteIV, 0, fl);

            // Decrypting the secret key
            outKey = new byte[(FCertStorage.getCertificate(FCertificateIndex).getPublicKeySize() >>> 3) + 2];

            encKey = new byte[el];

            SBBufferUtils.sbMove(data, 10 + kl, encKey, 0, el);

            byte[][] outKeyRef1 = new byte[][]{outKey};
            int[] outKeyLenRef1 = new int[]{outKey.length};
            result = decryptRSA(FCertStorage.getCertificate(FCertificateIndex), encKey, 0, (encKey != null ? encKey.length : 0), outKeyRef1, 0, outKeyLenRef1);
            outKey = outKeyRef1[0];
            outKeyLen = outKeyLenRef1[0];

            if (result == false) {
                ssl2SendServerAlert(1);
                doError(SBSSLCommon.convertAlertDescriptionToErrorCode(TSBAlertDescription.adHandshakeFailure), true, false);
                doCloseConnection(TSBCloseReason.crError);
                FError = true;
                return;
            };

            // Checking the key length specification
            if (outKeyLen + 1 + kl - 1 != (((FSSL2SecureParams.CipherSuite.KeySize&0xFF) != 5) ? (FSSL2SecureParams.CipherSuite.KeySize&0xFF) : 16)) {
                ssl2SendServerAlert(1);
                doError(SBSSLCommon.convertAlertDescriptionToErrorCode(TSBAlertDescription.adHandshakeFailure), true, false);
                doCloseConnection(TSBCloseReason.crError);
                FError = true;
                return;
            };

            SBBufferUtils.sbMove(outKey, 0, FSSL2SecureParams.MasterKey, kl, outKeyLen);

            // Calculating keys
            ssl2CalculateKeys();
            ssl2InitializeEncryption();

            FServerState = TSBServerState.ssClientMasterKeyReceived;

            if (!FError) {
                ssl2SendServerVerify();
            };

            if (FClientAuthentication && !FError) {
                ssl2SendCertificateRequest();
            };
        }
        finally {
            SBUtils.releaseArray(new byte[][]{outKey});
            SBUtils.releaseArray(new byte[][]{encKey});
        };
    }

    protected final void ssl2ParseClientCertificate(byte[] data) {
        TSBBoolean valid = new TSBBoolean();
        TSBAlertDescription alert = TSBAlertDescription.adCloseNotify;

        TElX509Certificate cert = null;
        TElX509Certificate serverCert = null;
        TElX509CertificateValidateResult res = new TElX509CertificateValidateResult();
        byte[] hash = new byte[0];
        TElHashFunction hFunc = null;
        TElRSAPublicKeyCrypto rsa = null;
        int certLen; int keyLen; int pos;

        if (SBDumper.Dumper != null && SBDumper.Dumper.getLevel().fpcOrdinal() != 0) {
            SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "SSLServer", "SBSSLServer",  "TElSSLServer", "SSL2ParseClientCertificate", "Start");
        };

        if ((data != null ? data.length : 0) < 6) {
            doError(SBSSLCommon.convertAlertDescriptionToErrorCode(TSBAlertDescription.adHandshakeFailure), true, false);
            doCloseConnection(TSBCloseReason.crError);
            FError = true;
            return;
        };

        // Only X.509 certificates (type 1) are accepted
        if ((data[1]&0xFF) != 1) {
            ssl2SendServerAlert(1);
            doError(SBSSLCommon.convertAlertDescriptionToErrorCode(TSBAlertDescription.adHandshakeFailure), true, false);
            doCloseConnection(TSBCloseReason.crError);
            FError = true;
            return;
        };

        certLen = data[2]&0xFF; certLen = certLen << 8;
        certLen += data[3]&0xFF;

        keyLen = data[4]&0xFF; keyLen = keyLen << 8;
        keyLen += data[5]&0xFF;

        if ((data != null ? data.length : 0) - 6 < certLen + keyLen) {
            doError(SBSSLCommon.convertAlertDescriptionToErrorCode(TSBAlertDescription.adHandshakeFailure), true, false);
            doCloseConnection(TSBCloseReason.crError);
            FError = true;
            return;
        };

        cert = new TElX509Certificate(null);

        boolean loadFailed = false;
        try {
            cert.loadFromBuffer(SBStrUtils.copy(data, 6, certLen));
        } catch (Exception e) { if (SBBaseClasses.defaultExceptionHandler(e, getInternalObjectID())) throw e;
            loadFailed = true;
        }

        if (!(((cert.getPublicKeyAlgorithm() == 0)
                || (cert.getPublicKeyAlgorithm() == 1)
                || (cert.getPublicKeyAlgorithm() == 2)
                || (cert.getPublicKeyAlgorithm() == 3))
                && !loadFailed)) {
            Object[] unsupportedCertRef = {cert};
            SBUtils.freeAndNil(unsupportedCertRef);
            cert = (TElX509Certificate) unsupportedCertRef[0];
            ssl2SendServerAlert(6);
            FError = true;
            doError(SBSSLCommon.convertAlertDescriptionToErrorCode(TSBAlertDescription.adUnsupportedCertificate), true, false);
            doCloseConnection(TSBCloseReason.crError);
            return;
        };

        if (FChain != null) {
            Object[] chainRef = {FChain};
            SBUtils.freeAndNil(chainRef);
            FChain = (TElX509CertificateChain) chainRef[0];
        };

        FChain = new TElX509CertificateChain(null);
        FChain.add(cert);

        res.Validity = TSBCertificateValidity.cvInvalid;
        res.Reason = 0;

        doCertificateValidate(cert, res);

        if (res.Validity.fpcOrdinal() != 0) {
            alert = SBSSLCommon.getAlertDescriptionFromValidityReason(res.Reason);

            Object[] invalidCertRef = {cert};
            SBUtils.freeAndNil(invalidCertRef);
            cert = (TElX509Certificate) invalidCertRef[0];
            ssl2SendServerAlert(4);
            doError(SBSSLCommon.convertAlertDescriptionToErrorCode(alert), true, false);
            doCloseConnection(TSBCloseReason.crError);
            FError = true;
            return;
        };

        // Checking signature
        pos = 6 + certLen;

        serverCert = FCertStorage.getCertificate(FCertificateIndex);
        hFunc = new TElHashFunction(28930, (TElCustomCryptoProvider)null);

        try {
            hFunc.update(FSSL2SecureParams.ServerWriteKey);
            hFunc.update(FSSL2SecureParams.ClientWriteKey);
            hFunc.update(FSSL2SecureParams.CertificateChallenge);
            hFunc.update(serverCert.getCertificateBinary());
            hash = hFunc.finish();
        } finally {
            Object[] hFuncRef = {hFunc};
            SBUtils.freeAndNil(hFuncRef);
            hFunc = (TElHashFunction) hFuncRef[0];
        };

        try {
            FClientRSAParams.assign(cert.getKeyMaterial());
            rsa = new TElRSAPublicKeyCrypto();

            try {
                rsa.setKeyMaterial(FClientRSAParams);
                rsa.setInputIsHash(true);
                rsa.setUseAlgorithmPrefix(true);

                if (rsa.verifyDetached(hash, 0, (hash != null ? hash.length : 0), data, pos, keyLen).fpcOrdinal() == 0) {
                    FError = false;
                }
                else {
                    FError = true;
                };
            } finally {
                Object[] rsaRef = {rsa};
                SBUtils.freeAndNil(rsaRef);
                rsa = (TElRSAPublicKeyCrypto) rsaRef[0];
            };
        } catch (Exception e) { if (SBBaseClasses.defaultExceptionHandler(e, getInternalObjectID())) throw e;
            Object[] failedCertRef = {cert};
            SBUtils.freeAndNil(failedCertRef);
            cert = (TElX509Certificate) failedCertRef[0];
            ssl2SendServerAlert(4);
            doError(SBSSLCommon.convertAlertDescriptionToErrorCode(TSBAlertDescription.adBadCertificate), true, false);
            doCloseConnection(TSBCloseReason.crError);
            FError = true;
            return;
        };

        Object[] certRef = {cert};
        SBUtils.freeAndNil(certRef);
        cert = (TElX509Certificate) certRef[0];

        if (FError) {
            ssl2SendServerAlert(4);
            doError(SBSSLCommon.convertAlertDescriptionToErrorCode(TSBAlertDescription.adBadCertificate), true, false);
            doCloseConnection(TSBCloseReason.crError);
            FError = true;
            return;
        };

        ssl2SendServerFinished();

        // If everything was okay - creating a new session
        TSBBoolean.assign(false).fpcDeepCopy(valid);

        TObject sessionData;
        if (FOnSessionCreated.method.code == null) {
            sessionData = null;
        } else {
            TObject[] sessionDataRef = {null};
            FOnSessionCreated.invoke(this, FSSL2SecureParams.SessionID, sessionDataRef, valid);
            sessionData = sessionDataRef[0];
            if (TSBBoolean.and(valid, FSessionPool == null))
                throw new EElSecureServerError("Session pool is not available, can't store session information");
        };

        if (FSessionPool != null) FSessionPool.add(this, 0, FSSL2SecureParams.MasterKey, FSSL2SecureParams.SessionID, true, sessionData, valid);
        FConnectionInfo.initialize((short) 1, SBSSLServer.SSL2Suites[FSSL2SecureParams.CipherSuite.Index & 0xFFFF], FLastChain, FClientCerts, getSessionID(), FRenegotiating);

        doOpenConnection();
    }

    protected final void ssl2ParseClientFinished(byte[] data) {
        TSBBoolean valid = new TSBBoolean();

        if (SBDumper.Dumper != null && SBDumper.Dumper.getLevel().fpcOrdinal() != 0) {
            SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "SSLServer", "SBSSLServer",  "TElSSLServer", "SSL2ParseClientFinished", "Start");
        };

        if ((data == null) || ((data != null ? data.length : 0) < 1) ||
                !SBBufferUtils.compareMem(data, 1, FSSL2SecureParams.ConnectionID, 0, (data != null ? data.length : 0) - 1)) {
            ssl2SendServerAlert(1);
            doError(SBSSLCommon.convertAlertDescriptionToErrorCode(TSBAlertDescription.adHandshakeFailure), true, false);
            doCloseConnection(TSBCloseReason.crError);
            FError = true;
            return;
        };

        if (!FClientAuthentication && !FError) {
            if (FRenegotiating) {
                ssl2SendServerVerify();
            };
            ssl2SendServerFinished();

            // If everything was okay - creating a new session
            TSBBoolean.assign(false).fpcDeepCopy(valid);

            TObject sessionData;
            if (FOnSessionCreated.method.code == null) {
                sessionData = null;
            } else {
                TObject[] sessionDataRef = {null};
                FOnSessionCreated.invoke(this, FSSL2SecureParams.SessionID, sessionDataRef, valid);
                sessionData = sessionDataRef[0];
                if (TSBBoolean.and(valid, FSessionPool == null))
                    throw new EElSecureServerError("Session pool is not available, can't store session information");
            };

            if (FSessionPool != null) FSessionPool.add(this,0,FSSL2SecureParams.MasterKey, FSSL2SecureParams.SessionID,false,sessionData,valid);
            FConnectionInfo.initialize((short) 1,SBSSLServer.SSL2Suites[FSSL2SecureParams.CipherSuite.Index & 0xFFFF],FLastChain,FClientCerts,getSessionID(),FRenegotiating);

            doOpenConnection();
        };
    }

    protected final void ssl2ParseClientAlert(byte[] data) {
        if (SBDumper.Dumper != null && SBDumper.Dumper.getLevel().fpcOrdinal() != 0) {
            SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "SSLServer", "SBSSLServer",  "TElSSLServer", "SSL2ParseClientAlert", "Buffer: ");
            SBDumper.Dumper.writeBinary(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "SSLServer", "SBSSLServer",  "TElSSLServer", "SSL2ParseClientAlert",  data, 0, (data != null ? data.length : 0));
        };

        FError = true;

        doError(75801, true, true);
        doCloseConnection(TSBCloseReason.crError);
    }

	protected final void ssl2SendOnRecordLayer(byte[] buffer, int offset, int size) {
		byte[] data = new byte[0];

		data = (byte[])system.fpc_setlength_dynarr_generic(data, new byte[2], false, true);
		FServerSeqNum++;
		data[0] = (byte)(((size >>> 8) & 0x7F) | 0x80);
		data[1] = (byte)(size & 0xff);
		
		if (SBDumper.Dumper != null && SBDumper.Dumper.getLevel().fpcOrdinal() != 0) {
			SBDumper.Dumper.writeString(obnorix.Base.TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "SSLServer", "SBSSLServer", "TElSSLServer", "SSL2SendOnRecordLayer", "[1]");
			SBDumper.Dumper.writeBinary(obnorix.Base.TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "SSLServer", "SBSSLServer", "TElSSLServer", "SSL2SendOnRecordLayer", data, 0, 2);
			SBDumper.Dumper.writeBinary(obnorix.Base.TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "SSLServer", "SBSSLServer", "TElSSLServer", "SSL2SendOnRecordLayer", buffer, offset, size);
		}
		
		doSend(data, 0, 2);
		doSend(buffer, offset, size);
		byte[][] refArray1 = new byte[1][];
		system.fpc_initialize_array_dynarr(refArray1, 0);
		refArray1[0] = data;
		SBUtils.releaseArray(refArray1);
		data = refArray1[0];
	}

	protected final void ssl2SendOnRecordLayer(byte[] buffer, int offset, int size, int pad) {
		byte[] data = new byte[0];

		data = (byte[])system.fpc_setlength_dynarr_generic(data, new byte[3], false, true);
		FServerSeqNum++;
		data[0] = (byte)((size >>> 8) & 0x7F);
		data[1] = (byte)(size & 0xff);
		data[2] = (byte)(pad & 0xff);
		
		if (SBDumper.Dumper != null && SBDumper.Dumper.getLevel().fpcOrdinal() != 0) {
			SBDumper.Dumper.writeString(obnorix.Base.TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "SSLServer", "SBSSLServer", "TElSSLServer", "SSL2SendOnRecordLayer", "[2]");
			SBDumper.Dumper.writeBinary(obnorix.Base.TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "SSLServer", "SBSSLServer", "TElSSLServer", "SSL2SendOnRecordLayer", data, 0, 3);
			SBDumper.Dumper.writeBinary(obnorix.Base.TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "SSLServer", "SBSSLServer", "TElSSLServer", "SSL2SendOnRecordLayer", buffer, offset, size);
		}
		
		doSend(data, 0, 3);
		doSend(buffer, offset, size);
		byte[][] refArray1 = new byte[1][];
		system.fpc_initialize_array_dynarr(refArray1, 0);
		refArray1[0] = data;
		SBUtils.releaseArray(refArray1);
		data = refArray1[0];
	}

	protected final void ssl2SendServerHello() {
		int cslen = 0;
		int specLen = 3;
		int i = 0;

		if (SBDumper.Dumper != null && SBDumper.Dumper.getLevel().fpcOrdinal() != 0) {
			SBDumper.Dumper.writeString(obnorix.Base.TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "SSLServer", "SBSSLServer", "TElSSLServer", "SSL2SendServerHello", "Start");
		}

		FVersion = 1;

		if (FCertificateIndex >= 0) {
			// building and sending server hello
			cslen = (int)SBUtils.min((long)getCertStorage().getCertificate(FCertificateIndex).getCertificateSize(), (long)16352);

			saveCertificate(getCertStorage().getCertificate(FCertificateIndex));

			// message type + basic fields
			FOutBuffer[0] = 4;
			if (!FRenegotiating) {
				FOutBuffer[1] = (byte)0;
				FOutBuffer[2] = (byte)1;
			} else {
				FOutBuffer[1] = (byte)1;
				FOutBuffer[2] = (byte)0;
			}
			FOutBuffer[3] = (byte)0;
			FOutBuffer[4] = (byte)2;
			if (!FRenegotiating) {
				// writing cert length
				FOutBuffer[5] = (byte)((cslen >>> 8) & 0xff);
				FOutBuffer[6] = (byte)(cslen & 0xff);
				FOutBuffer[7] = (byte)0;
				FOutBuffer[8] = (byte)3;
				// writing cert doc
				SBBufferUtils.sbMove(getCertStorage().getCertificate(FCertificateIndex).getCertificateBinary(), 0, FOutBuffer, 11, cslen);

				// writing cipher spec
				FOutBuffer[cslen + 11] = (byte)(FSSL2SecureParams.CipherSuite.first & 0xff);
				FOutBuffer[cslen + 12] = (byte)(FSSL2SecureParams.CipherSuite.second & 0xff);
				FOutBuffer[cslen + 13] = (byte)(FSSL2SecureParams.CipherSuite.third & 0xff);
			} else {
				// cert length
				FOutBuffer[5] = (byte)0;
				FOutBuffer[6] = (byte)0;
				// CS length
				FOutBuffer[7] = (byte)0;
				FOutBuffer[8] = (byte)0;
				cslen = 0;
				specLen = 0;
			}
			// CID length
			FOutBuffer[9] = (byte)0;
			FOutBuffer[10] = (byte)16;
			// CID
			FSSL2SecureParams.ConnectionID = (byte[])system.fpc_setlength_dynarr_generic(FSSL2SecureParams.ConnectionID, new byte[16], false, true);
			i = -1;
			do {
				i++;
				FSSL2SecureParams.ConnectionID[i] = (byte)(SBRandom.sbRndGenerate(256) & 0xff);
				FOutBuffer[specLen + 11 + cslen + i] = (byte)(FSSL2SecureParams.ConnectionID[i] & 0xff);
			} while (!(i >= 15));
			ssl2SendOnRecordLayer(FOutBuffer, 0, 27 + specLen + cslen);
			if (FRenegotiating) {
				FServerState = TSBServerState.ssClientMasterKeyReceived;
				ssl2CalculateKeys();
				ssl2InitializeEncryption();
			}
		} else {
			ssl2SendServerAlert(2);
			doError(SBSSLCommon.convertAlertDescriptionToErrorCode(TSBAlertDescription.adNoCertificate), true, false);
			doCloseConnection( TSBCloseReason.crError);
		}
	}

	protected final void ssl2SendServerVerify() {
		byte[] buffer = new byte[0];

		if (SBDumper.Dumper != null && SBDumper.Dumper.getLevel().fpcOrdinal() != 0) {
			SBDumper.Dumper.writeString(obnorix.Base.TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "SSLServer", "SBSSLServer", "TElSSLServer", "SSL2SendServerVerify", "Start");
		}

		buffer = (byte[])system.fpc_setlength_dynarr_generic(buffer, new byte[1 + (FSSL2SecureParams.Challenge != null ? FSSL2SecureParams.Challenge.length : 0)], false, true);
		buffer[0] = (byte)5;
		SBBufferUtils.sbMove(FSSL2SecureParams.Challenge, 0, buffer, 1, FSSL2SecureParams.Challenge != null ? FSSL2SecureParams.Challenge.length : 0);
		ssl2SendEncrypted(buffer, 0, (buffer != null ? buffer.length : 0));
		byte[][] refArray1 = new byte[1][];
		system.fpc_initialize_array_dynarr(refArray1, 0);
		refArray1[0] = buffer;
		SBUtils.releaseArray(refArray1);
		buffer = refArray1[0];
	}

	protected final void ssl2SendServerFinished() {
		byte[] buffer = new byte[0];
		int i = 0;

		if (SBDumper.Dumper != null && SBDumper.Dumper.getLevel().fpcOrdinal() != 0) {
			SBDumper.Dumper.writeString(obnorix.Base.TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "SSLServer", "SBSSLServer", "TElSSLServer", "SSL2SendServerFinished", "Start");
		}

		// forming server-finished message
		buffer = (byte[])system.fpc_setlength_dynarr_generic(buffer, new byte[33], false, true);
		buffer[0] = 6;
		if (!FRenegotiating) {
			i = 0;
			do {
				i++;
				buffer[i] = (byte)(SBRandom.sbRndGenerate(256) & 0xff);
			} while (!(i >= 16));
			FSSL2SecureParams.SessionID = (byte[])system.fpc_setlength_dynarr_generic(FSSL2SecureParams.SessionID, new byte[16], false, true);
			SBBufferUtils.sbMove(buffer, 1, FSSL2SecureParams.SessionID, 0, 16);
		} else {
			SBBufferUtils.sbMove(FSSL2SecureParams.SessionID, 0, buffer, 1, 16);
		}

		FServerState = TSBServerState.ssApplicationDataTransfer;
		ssl2SendEncrypted(buffer, 0, 17);
		byte[][] refArray1 = new byte[1][];
		system.fpc_initialize_array_dynarr(refArray1, 0);
		refArray1[0] = buffer;
		SBUtils.releaseArray(refArray1);
		buffer = refArray1[0];
	}

	protected final void ssl2SendEncrypted(byte[] buffer, int offset, int size) {
		byte[] mac = new byte[0];
		TSBInteger w = new TSBInteger();
		byte[] padding = new byte[0];
		int pad = 0;

		if (SBDumper.Dumper != null && SBDumper.Dumper.getLevel().fpcOrdinal() != 0) {
			SBDumper.Dumper.writeString(obnorix.Base.TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "SSLServer", "SBSSLServer", "TElSSLServer", "SSL2SendEncrypted", "Start");
		}

		TSBInteger.assign(0).fpcDeepCopy(w);

		padding = (byte[])system.fpc_setlength_dynarr_generic(padding, new byte[8], false, true);
		mac = (byte[])system.fpc_setlength_dynarr_generic(mac, new byte[16], false, true);

		// padding if necessary
		if (FSSL2SecureParams.CipherSuite.EncryptAlgorithm.fpcOrdinal() != 1) {
			pad = 8 - (size + (FSSL2SecureParams.CipherSuite.HashSize & 0xff)) % 8;
		} else {
			pad = 0;
		}

		for (int i = 0; i < pad; i++) {
			padding[i] = (byte)(SBRandom.sbRndGenerate(256) & 0xff);
		}

		byte[][] refMac = new byte[1][];
		system.fpc_initialize_array_dynarr(refMac, 0);
		refMac[0] = mac;
		ssl2CalculateMAC(buffer, offset, size, padding, pad, TSBEndPoint.epServer, refMac);
		mac = refMac[0];

		byte[][] refArray1 = new byte[1][];
		system.fpc_initialize_array_dynarr(refArray1, 0);
		refArray1[0] = FOutBuffer;
		ssl2Encrypt(buffer, offset, size, mac, padding, pad, refArray1, 0, w);
		FOutBuffer = refArray1[0];
		
		if (pad != 0) {
			ssl2SendOnRecordLayer(FOutBuffer, 0, TSBInteger.assign(w), pad);
		} else {
			ssl2SendOnRecordLayer(FOutBuffer, 0, TSBInteger.assign(w));
		}

		byte[][] refArray2 = new byte[1][];
		system.fpc_initialize_array_dynarr(refArray2, 0);
		refArray2[0] = mac;
		SBUtils.releaseArray(refArray2);
		mac = refArray2[0];
		
		byte[][] refArray3 = new byte[1][];
		system.fpc_initialize_array_dynarr(refArray3, 0);
		refArray3[0] = padding;
		SBUtils.releaseArray(refArray3);
		padding = refArray3[0];
	}

	protected final void ssl2SendCertificateRequest() {
		byte[] outBuffer = new byte[0];
		int i = 0;

		if (SBDumper.Dumper != null && SBDumper.Dumper.getLevel().fpcOrdinal() != 0) {
			SBDumper.Dumper.writeString(obnorix.Base.TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "SSLServer", "SBSSLServer", "TElSSLServer", "SSL2SendCertificateRequest", "Start");
		}

		outBuffer = (byte[])system.fpc_setlength_dynarr_generic(outBuffer, new byte[18], false, true);
		outBuffer[0] = 7;
		outBuffer[1] = 1;
		FSSL2SecureParams.CertificateChallenge = (byte[])system.fpc_setlength_dynarr_generic(FSSL2SecureParams.CertificateChallenge, new byte[16], false, true);
		i = 1;
		do {
			i++;
			outBuffer[i] = (byte)(SBRandom.sbRndGenerate(256) & 0xff);
			FSSL2SecureParams.CertificateChallenge[i - 2] = (byte)(outBuffer[i] & 0xff);
		} while (!(i >= 17));
		ssl2SendEncrypted(outBuffer, 0, (outBuffer != null ? outBuffer.length : 0));
		byte[][] refArray1 = new byte[1][];
		system.fpc_initialize_array_dynarr(refArray1, 0);
		refArray1[0] = outBuffer;
		SBUtils.releaseArray(refArray1);
		outBuffer = refArray1[0];
	}

	protected final void ssl2SendServerAlert(int error) {
		byte[] alert = new byte[0];

		if (SBDumper.Dumper != null && SBDumper.Dumper.getLevel().fpcOrdinal() != 0) {
			SBDumper.Dumper.writeString(obnorix.Base.TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "SSLServer", "SBSSLServer", "TElSSLServer", "SSL2SendServerAlert", "Alert: " + SBStrUtils.intToStr(error));
		}

		alert = (byte[])system.fpc_setlength_dynarr_generic(alert, new byte[3], false, true);

		alert[0] = 0;
		alert[1] = (byte)((error >>> 8) & 0xff);
		alert[2] = (byte)(error & 0xff);

		if (FServerState.fpcOrdinal() == 9 || FServerState.fpcOrdinal() == 8 || FServerState.fpcOrdinal() == 10) {
			ssl2SendEncrypted(alert, 0, (alert != null ? alert.length : 0));
		} else {
			ssl2SendOnRecordLayer(alert, 0, (alert != null ? alert.length : 0));
		}
		byte[][] refArray1 = new byte[1][];
		system.fpc_initialize_array_dynarr(refArray1, 0);
		refArray1[0] = alert;
		SBUtils.releaseArray(refArray1);
		alert = refArray1[0];
	}

	protected final void ssl2CalculateKeys() {
		byte[] c = new byte[0];
		TElHashFunction h = null;

		if (SBDumper.Dumper != null && SBDumper.Dumper.getLevel().fpcOrdinal() != 0) {
			SBDumper.Dumper.writeString(obnorix.Base.TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "SSLServer", "SBSSLServer", "TElSSLServer", "SSL2CalculateKeys", "Start");
		}

		c = (byte[])system.fpc_setlength_dynarr_generic(c, new byte[1], false, true);

		if (FSSL2SecureParams.CipherSuite.EncryptAlgorithm.fpcOrdinal() == 1 || FSSL2SecureParams.CipherSuite.EncryptAlgorithm.fpcOrdinal() == 2 || FSSL2SecureParams.CipherSuite.EncryptAlgorithm.fpcOrdinal() == 5) {
			h = new TElHashFunction(28930, (TElCustomCryptoProvider) null);
			try {
				c[0] = 48;
				h.update(FSSL2SecureParams.MasterKey);
				h.update(c);
				h.update(FSSL2SecureParams.Challenge);
				h.update(FSSL2SecureParams.ConnectionID);
				FSSL2SecureParams.ServerWriteKey = h.finish();
				h.reset();

				c[0] = 49;
				h.update(FSSL2SecureParams.MasterKey);
				h.update(c);
				h.update(FSSL2SecureParams.Challenge);
				h.update(FSSL2SecureParams.ConnectionID);
				FSSL2SecureParams.ClientWriteKey = h.finish();
			} finally {
				Object[] refHash = {h};
				SBUtils.freeAndNil(refHash);
				h = (TElHashFunction) refHash[0];
			}
		} else {
			if (FSSL2SecureParams.CipherSuite.EncryptAlgorithm.fpcOrdinal() == 3) {
				h = new TElHashFunction(28930, (TElCustomCryptoProvider) null);
				byte[] key;
				try {
					c[0] = 48;
					h.update(FSSL2SecureParams.MasterKey);
					h.update(c);
					h.update(FSSL2SecureParams.Challenge);
					h.update(FSSL2SecureParams.ConnectionID);
					key = h.finish();
				} finally {
					Object[] refHash = {h};
					SBUtils.freeAndNil(refHash);
					h = (TElHashFunction) refHash[0];
				}

				FSSL2SecureParams.ServerWriteKey = (byte[])system.fpc_setlength_dynarr_generic(FSSL2SecureParams.ServerWriteKey, new byte[8], false, true);
				SBBufferUtils.sbMove(key, 0, FSSL2SecureParams.ServerWriteKey, 0, 8);

				FSSL2SecureParams.ClientWriteKey = (byte[])system.fpc_setlength_dynarr_generic(FSSL2SecureParams.ClientWriteKey, new byte[8], false, true);
				SBBufferUtils.sbMove(key, 8, FSSL2SecureParams.ClientWriteKey, 0, 8);

				byte[][] refKey = new byte[1][];
				system.fpc_initialize_array_dynarr(refKey, 0);
				refKey[0] = key;
				SBUtils.releaseArray(refKey);
				key = refKey[0];

			} else if (FSSL2SecureParams.CipherSuite.EncryptAlgorithm.fpcOrdinal() == 4) {
				FSSL2SecureParams.ClientWriteKey = (byte[])system.fpc_setlength_dynarr_generic(FSSL2SecureParams.ClientWriteKey, new byte[24], false, true);
				FSSL2SecureParams.ServerWriteKey = (byte[])system.fpc_setlength_dynarr_generic(FSSL2SecureParams.ServerWriteKey, new byte[24], false, true);
				h = new TElHashFunction(28930, (TElCustomCryptoProvider) null);
				try {
					c[0] = 48;
					h.update(FSSL2SecureParams.MasterKey);
					h.update(c);
					h.update(FSSL2SecureParams.Challenge);
					h.update(FSSL2SecureParams.ConnectionID);
					byte[] key1 = h.finish();

					SBBufferUtils.sbMove(key1, 0, FSSL2SecureParams.ServerWriteKey, 0, 16);

					h.reset();
					c[0] = 49;
					h.update(FSSL2SecureParams.MasterKey);
					h.update(c);
					h.update(FSSL2SecureParams.Challenge);
					h.update(FSSL2SecureParams.ConnectionID);
					key1 = h.finish();

					SBBufferUtils.sbMove(key1, 0, FSSL2SecureParams.ServerWriteKey, 16, 8);
					SBBufferUtils.sbMove(key1, 8, FSSL2SecureParams.ClientWriteKey, 0, 8);

					byte[][] refKey1 = new byte[1][];
					system.fpc_initialize_array_dynarr(refKey1, 0);
					refKey1[0] = key1;
					SBUtils.releaseArray(refKey1);
					key1 = refKey1[0];

					h.reset();
					c[0] = 50;
					h.update(FSSL2SecureParams.MasterKey);
					h.update(c);
					h.update(FSSL2SecureParams.Challenge);
					h.update(FSSL2SecureParams.ConnectionID);
					key1 = h.finish();

					SBBufferUtils.sbMove(key1, 0, FSSL2SecureParams.ClientWriteKey, 8, 16);
					byte[][] refKey2 = new byte[1][];
					system.fpc_initialize_array_dynarr(refKey2, 0);
					refKey2[0] = key1;
					SBUtils.releaseArray(refKey2);
					key1 = refKey2[0];
				} finally {
					Object[] refHash = {h};
					SBUtils.freeAndNil(refHash);
					h = (TElHashFunction) refHash[0];
				}
			}
		}
		byte[][] refArray1 = new byte[1][];
		system.fpc_initialize_array_dynarr(refArray1, 0);
		refArray1[0] = c;
		SBUtils.releaseArray(refArray1);
		c = refArray1[0];
	}

    protected final void ssl2InitializeEncryption()
    {
        if (SBDumper.Dumper != null
                && SBDumper.Dumper.getLevel().fpcOrdinal() != 0) SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "SSLServer", "SBSSLServer", "TElSSLServer", "SSL2InitializeEncryption", "Start");
        int algCode;

        // map the SSL2 encryption algorithm to a symmetric crypto algorithm code
        switch (FSSL2SecureParams.CipherSuite.EncryptAlgorithm.fpcOrdinal()) {
            case 1:
                algCode = 28673; break;
            case 2:
                algCode = 28676; break;
            case 3:
                algCode = 28674; break;
            case 4:
                algCode = 28675; break;
            case 5:
                algCode = 28692; break;
            default:
                algCode = 32767; break;
        }

        resetCryptos();
        try
        {
            TElSymmetricCryptoFactory factory = new TElSymmetricCryptoFactory();
            try
            {
                FOutputCrypto = factory.createInstance(algCode, TSBSymmetricCryptoMode.cmDefault);
                FInputCrypto = factory.createInstance(algCode, TSBSymmetricCryptoMode.cmDefault);
            } finally {
            	Object[] m = {factory};
            	SBUtils.freeAndNil(m);
            	factory = (TElSymmetricCryptoFactory)m[0];
            }
        }
        catch (Exception E)
        {
            if (SBBaseClasses.defaultExceptionHandler(E, getInternalObjectID()))
                throw E;
        }

        if (FOutputCrypto == null || FInputCrypto == null)
        {
            doError(SBSSLCommon.convertAlertDescriptionToErrorCode(TSBAlertDescription.adIllegalParameter), true, false);
            doCloseConnection(TSBCloseReason.crError);
            FError = true;
            return;
        }
        else {
            FOutputKeyMaterial = new TElSymmetricKeyMaterial(null);
            FOutputKeyMaterial.setKey(FSSL2SecureParams.ServerWriteKey);
            FOutputKeyMaterial.setIV(FSSL2SecureParams.ServerWriteIV);

            FInputKeyMaterial = new TElSymmetricKeyMaterial(null);
            FInputKeyMaterial.setKey(FSSL2SecureParams.ClientWriteKey);
            FInputKeyMaterial.setIV(FSSL2SecureParams.ClientWriteIV);

            FInputCrypto.setKeyMaterial(FInputKeyMaterial);
            FInputCrypto.setPadding(TSBSymmetricCipherPadding.cpNone);

            FOutputCrypto.setKeyMaterial(FOutputKeyMaterial);
            FOutputCrypto.setPadding(TSBSymmetricCipherPadding.cpNone);

            FInputCrypto.initializeDecryption();
            FOutputCrypto.initializeEncryption();
        }
    }

    protected final void ssl2CalculateMAC(byte[] Data, int Index, int Size, byte[] Secret, int SecretLen, TSBEndPoint EndPoint, byte[][] Result)
    {
        byte[] seqn = new byte[0];
        long seqnv;
        if (SBDumper.Dumper != null
                && SBDumper.Dumper.getLevel().fpcOrdinal() != 0) SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "SSLServer", "SBSSLServer", "TElSSLServer", "SSL2CalculateMAC", "Start");
        seqn = (byte[])system.fpc_setlength_dynarr_generic(seqn, new byte[4], false, true);
        TElHashFunction hash = new TElHashFunction(28930, (TElCustomCryptoProvider)null);
        try {
            if (EndPoint.fpcOrdinal() != 1) {
                hash.update(FSSL2SecureParams.ClientWriteKey);
            }
            else {
                hash.update(FSSL2SecureParams.ServerWriteKey);
            };
            hash.update(Data, Index, Size);

            if ((Secret != null? Secret.length : 0) != 0 && SecretLen != 0) hash.update(Secret, 0, SecretLen);
            if (EndPoint.fpcOrdinal() != 1) {
                seqnv = FClientSeqNum;
            }
            else {
                seqnv = FServerSeqNum;
            };
            seqn[0] = (byte)Long.valueOf((seqnv >>> 24)).intValue();
            seqn[1] = (byte)Long.valueOf((seqnv >>> 16)).intValue();
            seqn[2] = (byte)Long.valueOf((seqnv >>> 8)).intValue();
            seqn[3] = (byte)Long.valueOf((seqnv)).intValue();
            hash.update(seqn);
            byte[][] seqnm = new byte[1][];
            system.fpc_initialize_array_dynarr(seqnm, 0);
            seqnm[0] = seqn;
            SBUtils.releaseArray(seqnm);
            seqn = seqnm[0];
            Result[0] = hash.finish();
        } finally {
        	Object[] m = {hash};
        	SBUtils.freeAndNil(m);
        	hash = (TElHashFunction)m[0];
        }
    }

    protected final boolean ssl2VerifyMAC(byte[] Data, int Index, int Size, byte[] MAC, int MACIndex, int MACSize)
    {
        byte[] hash = new byte[0];
        if (SBDumper.Dumper != null
                && SBDumper.Dumper.getLevel().fpcOrdinal() != 0) SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "SSLServer", "SBSSLServer", "TElSSLServer", "SSL2VerifyMAC", "Start");
        hash = (byte[])system.fpc_setlength_dynarr_generic(hash, new byte[16], false, true);
        byte[] EmptySecret = SBUtils.emptyArray();
        TSBEndPoint endPoints = TSBEndPoint.epClient;
        byte[][] hashm = new byte[1][];
        system.fpc_initialize_array_dynarr(hashm, 0);
        hashm[0] = hash;
        ssl2CalculateMAC(
                Data, Index, Size, EmptySecret, 0, endPoints, hashm);
        hash = hashm[0];
        boolean result = MACSize == 16 && SBBufferUtils.compareMem(hash, 0, MAC, MACIndex, 16);
        byte[][] hashmm = new byte[1][];
        system.fpc_initialize_array_dynarr(hashmm, 0);
        hashmm[0] = hash;
        SBUtils.releaseArray(hashmm);
        hash = hashmm[0];

        return result;
    }

    protected final void ssl2Decrypt(byte[][] Data)
    {
        byte[] outbuf = new byte[0];
        int index = 0;

        byte[] d1 = Data[0];
        int len = (d1 != null? d1.length : 0);


        if (!FInputCrypto.getIsStreamCipher()
                && FSSL2PaddingUsed) {
            len -= 1;
            index = 1;
        }

        outbuf = (byte[])system.fpc_setlength_dynarr_generic(outbuf, new byte[len], false, true);

        // decrypt the whole record in a single decryptUpdate call
        byte[][] outbufm = new byte[1][];
        system.fpc_initialize_array_dynarr(outbufm, 0);
        outbufm[0] = outbuf;
        int outputLen = FInputCrypto.decryptUpdate(Data[0], index, len, outbufm, 0, len);
        outbuf = outbufm[0];
        if (SBDumper.Dumper != null
                && SBDumper.Dumper.getLevel().fpcOrdinal() != 0) {
            SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "SSLServer", "SBSSLServer", "TElSSLServer", "SSL2Decrypt", "Start");
            SBDumper.Dumper.writeBinary(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "SSLServer", "SBSSLServer", "TElSSLServer", "SSL2Decrypt", Data[0], index, outputLen);
            SBDumper.Dumper.writeBinary(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "SSLServer", "SBSSLServer", "TElSSLServer", "SSL2Decrypt", outbuf, 0, outputLen);
        }

        SBBufferUtils.sbMove(outbuf, 0, Data[0], index, outputLen);

        byte[][] outbufmm = new byte[1][];
        system.fpc_initialize_array_dynarr(outbufmm, 0);
        outbufmm[0] = outbuf;
        SBUtils.releaseArray(outbufmm);
        outbuf = outbufmm[0];
    }

    protected final void ssl2Encrypt(byte[] Data, int Index, int Size, byte[] Addendum, byte[] Mac, int MacSize, byte[][] Result, int ResultOffset, TSBInteger ResultSize)
    {
        if (SBDumper.Dumper != null
                && SBDumper.Dumper.getLevel().fpcOrdinal() != 0) {
            SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "SSLServer", "SBSSLServer", "TElSSLServer", "SSL2Encrypt", "Start");
            SBDumper.Dumper.writeBinary(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "SSLServer", "SBSSLServer", "TElSSLServer", "SSL2Encrypt", Data, 0, (Data != null? Data.length : 0));
            SBDumper.Dumper.writeBinary(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "SSLServer", "SBSSLServer", "TElSSLServer", "SSL2Encrypt", Addendum, 0, (Addendum != null? Addendum.length : 0));
            SBDumper.Dumper.writeBinary(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "SSLServer", "SBSSLServer", "TElSSLServer", "SSL2Encrypt", Mac, 0, (Mac != null? Mac.length : 0));
        }

        int l1 = (Addendum != null? Addendum.length : 0);
        TSBInteger.assign(Size + l1 + MacSize + FOutputCrypto.getBlockSize()).fpcDeepCopy(ResultSize);

        byte[][] resultm = new byte[1][];
        system.fpc_initialize_array_dynarr(resultm, 0);
        resultm[0] = Result[0];
        int outputLen = FOutputCrypto.encryptUpdate(Addendum, 0, l1, resultm, ResultOffset, l1 + FOutputCrypto.getBlockSize());
        Result[0] = resultm[0];
        resultm = new byte[1][];
        system.fpc_initialize_array_dynarr(resultm, 0);
        resultm[0] = Result[0];
        int l2 = FOutputCrypto.encryptUpdate(Data, Index, Size, resultm, ResultOffset + outputLen, Size + FOutputCrypto.getBlockSize());
        Result[0] = resultm[0];
        outputLen += l2;
        resultm = new byte[1][];
        system.fpc_initialize_array_dynarr(resultm, 0);
        resultm[0] = Result[0];
        l2 = FOutputCrypto.encryptUpdate(Mac, 0, MacSize, resultm, ResultOffset + outputLen, MacSize + FOutputCrypto.getBlockSize());
        Result[0] = resultm[0];
        outputLen += l2;
        TSBInteger.assign(outputLen).fpcDeepCopy(ResultSize);
        if (SBDumper.Dumper != null
                && SBDumper.Dumper.getLevel().fpcOrdinal() != 0) SBDumper.Dumper.writeBinary(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "SSLServer", "SBSSLServer", "TElSSLServer", "SSL2Encrypt", Result[0], 0, TSBInteger.assign(ResultSize));
    }

    protected final TSSLCipherSuite ssl2GetCipherSuite(byte b1, byte b2, byte b3)
    {
        TSSLCipherSuite result = new TSSLCipherSuite();
        int value1 = b1 & 0xFF;
        int value2 = b2 & 0xFF;
        int value3 = b3 & 0xFF;
        int index = -1;
        int i = -1;
        boolean found = false;

        // entries 0..6 are searched; an unknown suite falls back to entry 0
        while (i < 6 && !found) {
            i++;
            if (value1 == (SBSSLServer.SSL2SuitesFirsts[i] & 0xFF)
                    && value2 == (SBSSLServer.SSL2SuitesSeconds[i] & 0xFF)
                    && value3 == (SBSSLServer.SSL2SuitesThirds[i] & 0xFF)) {
                found = true;
                index = i;
            }
        }
        if (index == -1) {
            index = 0;
        }
        result.Index = (short)index;
        result.first = (byte)(SBSSLServer.SSL2SuitesFirsts[index] & 0xFF);
        result.second = (byte)(SBSSLServer.SSL2SuitesSeconds[index] & 0xFF);
        result.third = (byte)(SBSSLServer.SSL2SuitesThirds[index] & 0xFF);
        result.Exportable = SBSSLServer.SSL2SuitesExportables[index];
        result.EncryptAlgorithm = SBSSLServer.SSL2SuitesEncryptions[index];
        result.DigestAlgorithm = SBSSLServer.SSL2SuitesDigests[index];
        result.HashSize = (byte)(SBSSLServer.SSL2SuitesHashSizes[index] & 0xFF);
        result.KeySize = (byte)(SBSSLServer.SSL2SuitesKeySizes[index] & 0xFF);
        result.IVSize = (byte)(SBSSLServer.SSL2SuitesIVSizes[index] & 0xFF);
        result.BlockSize = (byte)(SBSSLServer.SSL2SuitesIVSizes[index] & 0xFF);
        return result;
    }

    protected final void ssl3AnalyzeBuffer()
    {
        byte[] b = FInBuffer;

        if (FReceiveState.fpcOrdinal() != 0) {
            FReceiveState = TSBReceiveState.rsRecordHeaderWanted;
            byte[][] bm = new byte[1][];
            system.fpc_initialize_array_dynarr(bm, 0);
            bm[0] = FInBuffer;
            ssl3ParseOnRecordLayer(bm, 0, FInBufferIndex);
            FInBuffer = bm[0];
            FInBufferIndex = 0;
            FInBufferNeeded = 5;
        }
        else if ((b[0] & 0xFF) < 20 || (b[0] & 0xFF) > 23 || (b[1] & 0xFF) != 3 || (b[2] & 0xFF) != 0) {
            ssl3SendServerAlert(2, 10);
            doError(SBSSLCommon.convertAlertDescriptionToErrorCode(TSBAlertDescription.adUnexpectedMessage), true, false);
            doCloseConnection(TSBCloseReason.crError);
            FError = true;
        }
        else {
            FInBufferNeeded = ((b[3] & 0xFF) << 8) | (b[4] & 0xFF);
            FInBufferIndex = 0;
            if (FInBufferNeeded <= 0) {
                FReceiveState = TSBReceiveState.rsRecordHeaderWanted;
                FInBufferNeeded = 5;
            }
            else {
                FReceiveState = TSBReceiveState.rsRecordWanted;
                FRecordContentType = (byte)(b[0] & 0xFF);
                adjustInBufferSize();
            }
        }
    }

    protected final void ssl3ParseOnRecordLayer(byte[][] Buffer, int Index, int Size)
    {
        TSBEncryptAlgorithm alg = TSBEncryptAlgorithm.eaNULL;
        int HashSize;
        int IVSize;
        int paddingLen = 0;

        if (SBDumper.Dumper != null
                && SBDumper.Dumper.getLevel().fpcOrdinal() != 0) {
            SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "SSLServer", "SBSSLServer", "TElSSLServer", "SSL3ParseOnRecordLayer", "Buffer: ");
            SBDumper.Dumper.writeBinary(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "SSLServer", "SBSSLServer", "TElSSLServer", "SSL3ParseOnRecordLayer", Buffer[0], 0, Size);
        }

        if (FSecureHandshake
                && !(FServerState.fpcOrdinal() == 7)) {
            alg = FSSL3SecureParams.PrevCipherSuite.EncryptAlgorithm;
            HashSize = FSSL3SecureParams.PrevCipherSuite.HashSize & 0xFF;
            IVSize = FSSL3SecureParams.PrevCipherSuite.IVSize & 0xFF;
        }
        else {
            alg = FSSL3SecureParams.CipherSuite.EncryptAlgorithm;
            HashSize = FSSL3SecureParams.CipherSuite.HashSize & 0xFF;
            IVSize = FSSL3SecureParams.CipherSuite.IVSize & 0xFF;
        }

        if (FServerState.fpcOrdinal() == 7
                || FServerState.fpcOrdinal() == 9
                || FSecureHandshake) {
            if (alg.fpcOrdinal() != 0) {
                byte[][] bufferm = new byte[1][];
                system.fpc_initialize_array_dynarr(bufferm, 0);
                bufferm[0] = Buffer[0];
                ssl3Decrypt(bufferm, Index, Size);
                Buffer[0] = bufferm[0];
            }
            boolean macOk = ssl3VerifyMAC(Buffer[0], Index, Size, (byte)(FRecordContentType & 0xFF));
            boolean paddingOk = true;

            if (!(alg.fpcOrdinal() == 1
                    || alg.fpcOrdinal() == 0)) {
                paddingLen = ((int)Buffer[0][Index+Size-1] & 0xFF) + 1;
                paddingOk = IVSize>=paddingLen;
            };
            Size -= HashSize + paddingLen;
            if (!paddingOk
                    || !macOk
                    || Size<0) {
                ssl3SendServerAlert(2, 20);
                doError(SBSSLCommon.convertAlertDescriptionToErrorCode(TSBAlertDescription.adBadRecordMac), true, false);
                doCloseConnection(TSBCloseReason.crError);
                FError = true;
                return;
            }
        }

        switch (FRecordContentType & 0xFF) {
            case 20:
                ssl3ParseOnChangeCipherSpecLayer();
                break;
            case 21:
                ssl3ParseOnAlertLayer(Buffer[0], Index, Size);
                break;
            case 22:
                ssl3ParseOnHandshakeLayer(Buffer[0], Index, Size);
                break;
            case 23:
                ssl3ParseOnApplicationDataLayer(Buffer[0], Index, Size);
                break;
        }

        FClientSeqNum++;
    }

	/**
	 * A server-side TLS/SSL component.
	 *  TElSSLServer implements TLS and SSL secure server.
	 */
	protected final void ssl3ParseOnHandshakeLayer(byte[] buffer, int offset, int len)
	{
		boolean updateBuffer;
		int Index, Length, bodyLength, msgType;
		if (SBDumper.Dumper != null && SBDumper.Dumper.getLevel().fpcOrdinal() != 0)
		  SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, this.getInternalObjectID(), "SSLServer", 
			"SBSSLServer", "TElSSLServer", "SSL3ParseOnHandshakeLayer", "Start");
		// A handshake message received in server state 9 starts a renegotiation
		if (FServerState.fpcOrdinal() == 9)
		{
			if (doRenegotiationStart(false))
			{
				// On renegotiation the hashes and the handshake buffer start empty, so the new
				// handshake's transcript does not include the earlier one.
				FSecureHandshake = true;
				FHandshakeSHA1.reset();
				FHandshakeMD5.reset();
				initHandshakeBuffer();
				FServerState = TSBServerState.ssBeforeNegotiation;				
			}
			else
			{
				// This sends a warning-level no_renegotiation alert and stops processing this
				// record.
				ssl3SendServerAlert(1, 100);
				doError(SBSSLCommon.convertAlertDescriptionToErrorCode(TSBAlertDescription.adNoRenegotiation), false, false);
				return;
			}
		}			
		Index = 0;
		Length = len;
		// Retrieving the handshake messages one by one
		while (Length > 0)
		{
			// Fewer than 4 remaining bytes cannot hold a message header, so this is treated as a
			// corrupt record.
			if (Length < 4)
			{
				doError(SBSSLCommon.convertAlertDescriptionToErrorCode(TSBAlertDescription.adBadRecordMac), true, false);
				doCloseConnection(TSBCloseReason.crError);
				FError = true;
				return;
			}            
			// 24-bit length of the message body
			bodyLength = ((buffer[offset + Index + 1] & 0xFF) << 16) | ((buffer[offset + Index + 2] & 0xFF) << 8) | (buffer[offset + Index + 3] & 0xFF);
			// This rejects a message whose declared body runs past the received data, so the
			// parsers below never read beyond len.
			if (4 + bodyLength > Length)
			{
				doError(SBSSLCommon.convertAlertDescriptionToErrorCode(TSBAlertDescription.adBadRecordMac), true, false);
				doCloseConnection(TSBCloseReason.crError);
				FError = true;
				return;
			}
			msgType = buffer[offset + Index] & 0xFF;
			// Message types 15 and 20 are not added to the handshake hashes here
			updateBuffer = (msgType != 15) && (msgType != 20);
			// Only the messages that pass this test are fed to the MD5/SHA1 hashes and the
			// handshake buffer here. Types 15 and 20 go to their parsers unhashed.
			if (updateBuffer)
			{
				FHandshakeMD5.update(buffer, Index + offset, 4 + bodyLength);
				FHandshakeSHA1.update(buffer, Index + offset, 4 + bodyLength);
				addToHandshakeBuffer(buffer, Index + offset, 4 + bodyLength, true);
				if (SBDumper.Dumper != null && SBDumper.Dumper.getLevel().fpcOrdinal() != 0)
				  SBDumper.Dumper.writeBinary(TSBDumperDetailLevel.ddlDebug, this.getInternalObjectID(), "SSLServer", 
					"SBSSLServer", "TElSSLServer", "SSL3ParseOnHandshakeLayer", buffer, Index + offset, 4 + bodyLength);
			}
			switch (msgType)
			{
				// Each parser gets the body only: its offset skips the 4-byte header and its
				// length excludes it.
				case 1: ssl3ParseClientHello(buffer, Index + offset + 4, bodyLength); break;
				case 11: ssl3ParseClientCertificate(buffer, Index + offset + 4, bodyLength); break;
				case 15: ssl3ParseCertificateVerify(buffer, Index + offset + 4, bodyLength); break;
				case 16: ssl3ParseClientKeyExchange(buffer, Index + offset + 4, bodyLength); break;
				case 20: ssl3ParseClientFinished(buffer, Index + offset + 4, bodyLength); break;
				default :
					// This sends a fatal handshake_failure alert for any message type the server
					// does not expect from a client.
					ssl3SendServerAlert(2, 40);
					doError(SBSSLCommon.convertAlertDescriptionToErrorCode(TSBAlertDescription.adHandshakeFailure), true, false);
					doCloseConnection(TSBCloseReason.crError);
					FError = true;
					break;
			}
			Length = Length - (4 + bodyLength);
			Index = Index + 4 + bodyLength;
		}
	}

	protected final void ssl3ParseOnChangeCipherSpecLayer()
	{
		if (SBDumper.Dumper != null && SBDumper.Dumper.getLevel().fpcOrdinal() != 0)
		  SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, this.getInternalObjectID(), "SSLServer", 
			"SBSSLServer", "TElSSLServer", "SSL3ParseOnChangeCipherSpecLayer", "Start");
		if (FSecureHandshake)
		{
			// Saying to client that we calculating symmetrical keys
			ssl3SendServerChangeCipherSpec();
			// Calculating symmetrical keys
			ssl3CalculateKeys();
		}
		if (!FRenegotiating)
		{
			// Keys are derived again if either write key is still empty. Otherwise the existing
			// keys are only initialized.
			if ((FSSL3SecureParams.ClientWriteKey != null ? FSSL3SecureParams.ClientWriteKey.length : 0) == 0)
			{
				ssl3CalculateKeys();
			}
			else
			{
				if ((FSSL3SecureParams.ServerWriteKey != null ? FSSL3SecureParams.ServerWriteKey.length : 0) == 0)
				{
					ssl3CalculateKeys();
				}
			}
			ssl3InitializeKeys();
		}
		// Turn on encrypted transmission
		FClientSeqNum = -1;
		// Both sequence numbers are reset on every ChangeCipherSpec. Records after it are counted
		// from the new starting values.
		FServerSeqNum = 0;
		FServerState = TSBServerState.ssClientChangeCipherSpecReceived;
	}

	protected final void ssl3ParseOnAlertLayer(byte[] buffer, int offset, int len)
	{
		if (SBDumper.Dumper != null && SBDumper.Dumper.getLevel().fpcOrdinal() != 0)
		{
		  SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, this.getInternalObjectID(), "SSLServer", 
			"SBSSLServer", "TElSSLServer", "SSL3ParseOnAlertLayer", "Buffer: ");
		  SBDumper.Dumper.writeBinary(TSBDumperDetailLevel.ddlDebug, this.getInternalObjectID(), "SSLServer", 
			"SBSSLServer", "TElSSLServer", "SSL3ParseOnAlertLayer", buffer, offset, len);
		}
		// An alert shorter than two bytes is an error
		if (len < 2)
		{
			doCloseConnection(TSBCloseReason.crError);
			FError = true;
			return;
		}
		// Warning level
		if ((buffer[offset] & 0xFF) == 1)
		{
			// ...if it is "close notify"
			if ((buffer[offset + 1] & 0xFF) != 0)
			{
				// "no certificate" while the client certificate is required
				if ((buffer[offset + 1] & 0xFF) == 41)
				{
					// A no_certificate warning is fatal only at this authentication level. At
					// other levels it is ignored and the handshake continues.
					if (FAuthenticationLevel.fpcOrdinal() == 1)
					{
						ssl3SendServerAlert(2, 40);
						doError(SBSSLCommon.convertAlertDescriptionToErrorCode(TSBAlertDescription.adNoCertificate), true, false);
						doCloseConnection(TSBCloseReason.crError);
						FError = true;
					}
				}
			}
			else
				doCloseConnection(TSBCloseReason.crClose);
		}
		else
		{
			// Any non-warning alert ends the connection, and its description byte is mapped to an
			// error code.
			doError(SBSSLCommon.convertAlertDescriptionToErrorCode(SBSSLCommon.convertSSLError((byte)(buffer[offset + 1] & 0xFF))), true, true);
			doCloseConnection(TSBCloseReason.crError);
			FError = true;
		}
	}

	protected final void ssl3ParseOnApplicationDataLayer(byte[] buffer, int offset, int len)
	{
		if (SBDumper.Dumper != null && SBDumper.Dumper.getLevel().fpcOrdinal() != 0)
		  SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, this.getInternalObjectID(), "SSLServer", 
			"SBSSLServer", "TElSSLServer", "SSL3ParseOnAppDataLayer", "Start");
		doData(buffer, offset, len);
	}

	/**
	 * The inner implementation of parsing ClientHello request.
	 */
	protected final void ssl3ParseClientHello(byte[] buffer, int ofs, int len)
	{
		TSSLCipherSuite[] Suites = new TSSLCipherSuite[0];
		system.fpc_initialize_array_record(Suites, 0, new TSSLCipherSuite());
		if (SBDumper.Dumper != null && SBDumper.Dumper.getLevel().fpcOrdinal() != 0)
		  SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, this.getInternalObjectID(), "SSLServer", 
			"SBSSLServer", "TElSSLServer", "SSL3ParseClientHello", "Start");
		// 35 bytes is the fixed prefix: 2 version bytes, 32 random bytes and 1 session-ID length
		// byte.
		if (len < 35)
		{
			doError(SBSSLCommon.convertAlertDescriptionToErrorCode(TSBAlertDescription.adHandshakeFailure), true, false);
			doCloseConnection(TSBCloseReason.crError);
			FError = true;
		}
		else
		{
			// At least one of the SSL 3.0 / TLS versions must be enabled
			if ((FVersions & 0x1E) != 0)
			{
				// So far so good. Lets rearrange.
				FClientMaxVersion.Major = (byte)(buffer[ofs] & 0xFF);
				FClientMaxVersion.Minor = (byte)(buffer[ofs + 1] & 0xFF);
				// A 3.1–3.3 version offered while any TLS bit is enabled is handed to the TLS
				// parser. Everything below this point handles SSL 3.0 only.
				if (((buffer[ofs] & 0xFF) == 3) && ((buffer[ofs + 1] & 0xFF) >= 1) && ((buffer[ofs + 1] & 0xFF) <= 3))
				{
					if (((FVersions & 4) == 4) || ((FVersions & 8) == 8) || ((FVersions & 0x10) == 0x10))
					{
						FSSLVersion.Major = (byte)0x03;
						FSSLVersion.Minor = (byte)(buffer[ofs + 1] & 0xFF);
						tls1ParseClientHello(buffer, ofs, len);
						return;
					}
				}
				// Reaching here without major version 3 and the SSL 3.0 bit means no common
				// version exists.
				if (((buffer[ofs] & 0xFF) != 0x03) || ((FVersions & 2) != 2))
				{
					// No suitable protocol version is enabled, so fail the handshake.
					ssl3SendServerAlert(2, 40);
					doError(SBSSLCommon.convertAlertDescriptionToErrorCode(TSBAlertDescription.adHandshakeFailure), true, false);
					doCloseConnection(TSBCloseReason.crError);
					FError = true;
					return;
				}
			}
			else
			{
				FError = true;
				doError(SBSSLCommon.convertAlertDescriptionToErrorCode(TSBAlertDescription.adHandshakeFailure), true, false);
				doCloseConnection(TSBCloseReason.crError);
				return;
			}
			// Ok, the protocol version is SSL3.0 - lets continue.
			// Retrieving client random seed
			SBBufferUtils.sbMove(buffer, 2 + ofs, FSSL3SecureParams.ClientRandom, 0, 32);
			int sessionIdLength = buffer[ofs + 34] & 0xFF;
			// Retrieving the session ID
			if (37 + sessionIdLength <= len)
			{
				FSSL3SecureParams.SessionID = (byte[])system.fpc_setlength_dynarr_generic(FSSL3SecureParams.SessionID, (new byte[sessionIdLength]), 
					false, true);
				SBBufferUtils.sbMove(buffer, 35 + ofs, FSSL3SecureParams.SessionID, 0, sessionIdLength);
				// Retrieving cipher suites
				int suitesLength = ((buffer[ofs + 35 + sessionIdLength] & 0xFF) << 8) | (buffer[ofs + 36 + sessionIdLength] & 0xFF);
				if (37 + sessionIdLength + suitesLength <= len)
				{
					// Each suite is two bytes, so an odd length is malformed.
					if (suitesLength % 2 == 0)
					{
						if (FSecureHandshake)
							FSSL3SecureParams.CipherSuite.fpcDeepCopy(FSSL3SecureParams.PrevCipherSuite);
						int i, j, actualCount, lastIndex;
						TSSLCipherSuite[] tmp1 = new TSSLCipherSuite[1];
						system.fpc_initialize_array_record(tmp1, 0, new TSSLCipherSuite());
						// Suites always holds one spare slot at index actualCount. Each candidate
						// is written there and kept only by growing the array.
						Suites = (TSSLCipherSuite[])system.fpc_setlength_dynarr_jrecord(Suites, tmp1, false);
						actualCount = 0;
						// For example, suitesLength 6 means 3 suites, so lastIndex is 2.
						lastIndex = (suitesLength >>> 1) - 1;
						for (i = 0; i <= lastIndex; i++)
						{
							int first = buffer[37 + sessionIdLength + (i << 1) + ofs] & 0xFF;
							int second = buffer[38 + sessionIdLength + (i << 1) + ofs] & 0xFF;
							ssl3GetCipherSuite(first, second).fpcDeepCopy(Suites[actualCount]);
							// Keeping only known and enabled suites for which a certificate is present
							if ((first == (Suites[actualCount].first & 0xFF)) && (second == (Suites[actualCount].second & 0xFF))
								&& FCipherSuites[SBSSLServer.SSL3Suites[Suites[actualCount].Index & 0xFFFF]]
								&& checkForCertificatePresense(SBSSLServer.SSL3SuitesExchanges[Suites[actualCount].Index & 0xFFFF], SBSSLServer.SSL3SuitesSignatures[Suites[actualCount].Index & 0xFFFF], null))
							{
								actualCount++;
								tmp1 = new TSSLCipherSuite[actualCount + 1];
								system.fpc_initialize_array_record(tmp1, 0, new TSSLCipherSuite());
								Suites = (TSSLCipherSuite[])system.fpc_setlength_dynarr_jrecord(Suites, tmp1, false);
							}
							// Checking for TLS_FALLBACK_SCSV cipher suite
							if (!FSecureHandshake)
								if ((first == 0x56) && (second == 0))
								{
									// The client signals a fallback while offering less than our highest supported version.
									// This is an indication of a protocol downgrade attack.
									if (!isHighestSupportedVersion((byte)(FClientMaxVersion.Major & 0xFF), (byte)(FClientMaxVersion.Minor & 0xFF)))
									{
										ssl3SendServerAlert(2, 86);
										doError(SBSSLCommon.convertAlertDescriptionToErrorCode(TSBAlertDescription.adInappropriateFallback), true, false);
										doCloseConnection(TSBCloseReason.crError);
										FError = true;
										return;
									}
								}
						}
						// This trims the spare slot, leaving exactly the accepted suites, possibly
						// none.
						tmp1 = new TSSLCipherSuite[actualCount];
						system.fpc_initialize_array_record(tmp1, 0, new TSSLCipherSuite());
						Suites = (TSSLCipherSuite[])system.fpc_setlength_dynarr_jrecord(Suites, tmp1, false);
						// Choosing the accepted suite with the highest priority
						i = (Suites != null ? Suites.length : 0) - 1;
						boolean tmpValidCipherSuiteGot = false;
						if (i >= 0)
						{
							int maxPriorityIndex = -1;
							j = -1;
							do
							{
								j++;
								// The comparison is strict, so among equal priorities the suite
								// listed first by the client wins.
								if (getCipherSuitePriority(SBSSLServer.SSL3Suites[Suites[j].Index & 0xFFFF]) > maxPriorityIndex)
								{
									Suites[j].fpcDeepCopy(FSSL3SecureParams.CipherSuite);
									maxPriorityIndex = getCipherSuitePriority(SBSSLServer.SSL3Suites[Suites[j].Index & 0xFFFF]);
									tmpValidCipherSuiteGot = true;
								}
							}
							while (!(i <= j));
						}
						// This branch runs when the client offered no suite the server accepts.
						if (!tmpValidCipherSuiteGot)
						{
							ssl3SendServerAlert(2, 47);
							doError(SBSSLCommon.convertAlertDescriptionToErrorCode(TSBAlertDescription.adIllegalParameter), true, false);
							doCloseConnection(TSBCloseReason.crError);
							FError = true;
							return;
						}
						// The check is repeated for the chosen suite. A failure here sets FError,
						// which the next line checks.
						checkForCertificatePresense(SBSSLServer.SSL3SuitesExchanges[FSSL3SecureParams.CipherSuite.Index & 0xFFFF],
							SBSSLServer.SSL3SuitesSignatures[FSSL3SecureParams.CipherSuite.Index & 0xFFFF], null);
						if (FError)
							return;
					}
					else
					{
						ssl3SendServerAlert(2, 47);
						doError(SBSSLCommon.convertAlertDescriptionToErrorCode(TSBAlertDescription.adIllegalParameter), true, false);
						doCloseConnection(TSBCloseReason.crError);
						FError = true;
						return;
					}
				}
				else
				{
					doError(SBSSLCommon.convertAlertDescriptionToErrorCode(TSBAlertDescription.adHandshakeFailure), true, false);
					doCloseConnection(TSBCloseReason.crError);
					FError = true;
					return;
				}
			}
			else
			{
				doError(SBSSLCommon.convertAlertDescriptionToErrorCode(TSBAlertDescription.adHandshakeFailure), true, false);
				doCloseConnection(TSBCloseReason.crError);
				FError = true;
				return;
			}
			TSBSessionContext TempContext;
			boolean AuthDone;
			// Here we must process the different session reusage scenarios that are possible here:
			// Maybe the client is trying to reuse a session?
			// Maybe we have this session in our session cache?
			// In any case, the session cache should be assigned
			if ((sessionIdLength > 0) && (FSSL3SecureParams.CipherSuite.KeyExchangeAlgorithm.fpcOrdinal() != 0) && (FSessionPool != null)
				&& ((TempContext = (TSBSessionContext)FSessionPool.getContext(FSSL3SecureParams.SessionID)) != null))
			{
				// Yes, we have this session in our session cache.
				// Informing the application about this session
				if (FOnSessionReused.method.code != null)
					FOnSessionReused.invoke(this, FSSL3SecureParams.SessionID, TempContext.SessionInfo);
				// On this path FRenegotiating marks an abbreviated handshake, so certificate and
				// key-exchange messages are skipped below and no new keys are negotiated.
				FRenegotiating = true;
				// The stored ID is copied so that later changes to the session parameters do not
				// alter the pooled context.
				FSSL3SecureParams.SessionID = SBBufferUtils.cloneArray(TempContext.SessionID);
				AuthDone = TempContext.AuthDone;
			}
			else
			{
				AuthDone = false;
			}
			// Sending Server Hello message
			ssl3SendServerHello();
			if (!FError)
			{
				if (!FRenegotiating)
				{
					// If the key exchange of the Cipher Suite
					// requires server to send its certificate then send it
					if ((FSSL3SecureParams.CipherSuite.KeyExchangeAlgorithm.fpcOrdinal() != 0) && (FSSL3SecureParams.CipherSuite.KeyExchangeAlgorithm.fpcOrdinal() != 4))
					{
						// Sending Server Certificate message
						ssl3SendServerCertificate();
					}
					if (!FError)
					{
						if ((FSSL3SecureParams.CipherSuite.KeyExchangeAlgorithm.fpcOrdinal() == 3) || (FSSL3SecureParams.CipherSuite.KeyExchangeAlgorithm.fpcOrdinal() == 4))
						{
							// Sending Server Key Exchange message if needed
							ssl3SendServerKeyExchange();
						}
						if (!FError)
						{
							if (FClientAuthentication)
							{
								// Sending Certificate Request message
								if ((FSSL3SecureParams.CipherSuite.KeyExchangeAlgorithm.fpcOrdinal() != 0) && (FSSL3SecureParams.CipherSuite.KeyExchangeAlgorithm.fpcOrdinal() != 4))
								{
									ssl3SendServerCertificateRequest();
								}
							}
							if (!FError)
								// Finally, sending Server Hello Done message
								ssl3SendServerHelloDone();
						}
					}
				}
				else
				{
					// On resumption, client authentication is taken from the cached session
					// instead of from a new Certificate message.
					FClientCertReceived = AuthDone;
					// On resumption the server sends ChangeCipherSpec and Finished right after
					// ServerHello. Sequence numbers restart at 0, and keys come from the resumed
					// session's parameters.
					ssl3SendServerChangeCipherSpec();
					FServerSeqNum = 0;
					FClientSeqNum = 0;
					ssl3CalculateKeys();
					ssl3InitializeKeys();
					ssl3SendServerFinished();
				}
			}
		}
	}

    /**
     * Server-side endpoint of the SSL/TLS protocols: it accepts incoming connections
     * and performs the server part of the handshake.
     */
    /**
     * Parses the client-sent message containing client key exchange. This message
     * contains RSA or DH specific data, which is used to calculate the master secret.
     *
     * @param data              Data received.
     * @param offset            Offset to read data.
     * @param len          Length of data to be parsed.
     */
    protected final void ssl3ParseClientKeyExchange(byte[] data, int offset, int len) {
        try {
            byte[] /*Unsigned8Array*/ requestedMethod = new byte[0];
            byte[] /*Unsigned8Array*/ DHPublic = new byte[0];
            int MethodSize = 0, bytesProcessed = 0, DHPublicLen = 0;
            TElDHPublicKeyCrypto dhPubKeyCrypto = null;

            if (SBDumper.Dumper != null && SBDumper.Dumper.getLevel().fpcOrdinal() != 0) {
                SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "SSLServer",
                        "SBSSLServer", "TElSSLServer", "SSL3ParseClientKeyExchange", "Start");
            }

            switch (FSSL3SecureParams.CipherSuite.KeyExchangeAlgorithm.fpcOrdinal()) {
                // DH key exchange
                case 3:
                case 4:

                    // big-endian 16-bit length of the client's DH public value
                    if (len >= 2) {
                        DHPublicLen = data[offset + 1] & 0xff | (data[offset] & 0xff) << 8;
                    }
                    if (len < 2 || len - 2 < DHPublicLen) {
                        // fatal alert, illegal parameter
                        ssl3SendServerAlert(2, 47);
                        doError(SBSSLCommon.convertAlertDescriptionToErrorCode(TSBAlertDescription.adIllegalParameter),
                                true, false);
                        doCloseConnection(TSBCloseReason.crError);
                        FError = true;
                        return;
                    }

                    try {
                        dhPubKeyCrypto = new TElDHPublicKeyCrypto();
                        try {
                            TElDHKeyMaterial tmpKeyMaterial = new TElDHKeyMaterial(null);
                            try {
                                tmpKeyMaterial.assign(FKeyExchangeDHParams);
                                tmpKeyMaterial.loadPeerY(data, offset + 2, DHPublicLen);
                                dhPubKeyCrypto.setKeyMaterial(tmpKeyMaterial);
                                dhPubKeyCrypto.setCryptoType(TSBDHPublicKeyCryptoType.dhpktRaw);
                                bytesProcessed = dhPubKeyCrypto.decrypt(null, 0, 0, DHPublic, 0, 0);
                                DHPublic = (byte[]) system.fpc_setlength_dynarr_generic(DHPublic,
                                        new byte[bytesProcessed], false, true);
                                bytesProcessed = dhPubKeyCrypto.decrypt(null, 0, 0, DHPublic, 0, DHPublic.length);
                                DHPublic = (byte[]) system.fpc_setlength_dynarr_generic(DHPublic,
                                        new byte[bytesProcessed], false, true);
                                DHPublic = SBBufferUtils.trimLeadingZeros(DHPublic);
                            } finally {
                                Object[] tempObjArray0 = new Object[]{tmpKeyMaterial};
                                SBUtils.freeAndNil(tempObjArray0);
                                tmpKeyMaterial = (TElDHKeyMaterial) tempObjArray0[0];
                            }
                        } finally {
                            Object[] tempObjArray1 = new Object[]{dhPubKeyCrypto};
                            SBUtils.freeAndNil(tempObjArray1);
                            dhPubKeyCrypto = (TElDHPublicKeyCrypto) tempObjArray1[0];
                        }
                    } catch (Exception tempObject0) {
                        if (SBBaseClasses.defaultExceptionHandler(tempObject0, getInternalObjectID()))
                            throw tempObject0;
                        // a handled failure leaves the premaster secret released
                        byte[][] releaseBuffer = new byte[][]{DHPublic};
                        SBUtils.releaseArray(releaseBuffer);
                        DHPublic = releaseBuffer[0];
                    }
                    break;

                // RSA key exchange
                case 1:

                    int[] tmpSize = new int[1];

                    MethodSize = (FCertStorage.getCertificate(FCertificateIndex).getPublicKeySize() >>> 3) + 1;
                    requestedMethod = (byte[]) system.fpc_setlength_dynarr_generic(requestedMethod,
                            new byte[MethodSize], false, true);
                    byte[][] outputBuffer = new byte[][]{requestedMethod};
                    tmpSize[0] = MethodSize;

                    boolean success = decryptRSA(FCertStorage.getCertificate(FCertificateIndex), data, offset, len, outputBuffer, 0, tmpSize);
                    requestedMethod = outputBuffer[0];
                    MethodSize = tmpSize[0];
                    if (!success) {
                        ssl3SendServerAlert(2, 47);
                        doError(SBSSLCommon.convertAlertDescriptionToErrorCode(TSBAlertDescription.adIllegalParameter),
                                true, false);
                        doCloseConnection(TSBCloseReason.crError);
                        FError = true;
                        return;
                    } else {
                        // the premaster secret is 48 bytes and starts with the client's maximal version
                        if (MethodSize != 48 || (FClientMaxVersion.Major & 0xff) != (requestedMethod[0] & 0xff)
                                || (FClientMaxVersion.Minor & 0xff) != (requestedMethod[1] & 0xff)) {
                            ssl3SendServerAlert(2, 47);
                            doError(SBSSLCommon.convertAlertDescriptionToErrorCode(TSBAlertDescription.adIllegalParameter),
                                    true, false);
                            doCloseConnection(TSBCloseReason.crError);
                            FError = true;
                            return;
                        }

                        MethodSize = 48;
                        DHPublic = (byte[]) system.fpc_setlength_dynarr_generic(DHPublic, new byte[MethodSize], false,
                                true);
                        SBBufferUtils.sbMove(requestedMethod, 0, DHPublic, 0, MethodSize);

                        byte[][] releaseBuffer = new byte[][]{requestedMethod};
                        SBUtils.releaseArray(releaseBuffer);
                        requestedMethod = releaseBuffer[0];
                    }
                    break;

                default:
                    break;
            }

            // calculating master secret and keys
            ssl3CalculateMasterSecret(DHPublic);
            if (!FSecureHandshake) {
                ssl3CalculateKeys();
            }
        } catch (Throwable thrown) {
            throw rethrow$(thrown);
        }
    }

    /**
     * Verifies the client finished message. Unless a renegotiation is in progress,
     * the server answers with its own change cipher spec and finished messages.
     *
     * @param data              Data received.
     * @param offset            Offset to read data.
     * @param len          Length of data to be parsed.
     */
    protected final void ssl3ParseClientFinished(byte[] data, int offset, int len) {
        byte[] /* _ssl3_finished */ finished = new byte[0];
        byte[] /*Unsigned8Array*/ PRFMD5Hash = new byte[0];

        if (SBDumper.Dumper != null && SBDumper.Dumper.getLevel().fpcOrdinal() != 0) {
            SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "SSLServer",
                    "SBSSLServer", "TElSSLServer", "SSL3ParseClientFinished", "Start");
        }

        finished = (byte[]) system.fpc_setlength_dynarr_generic(finished, new byte[4], false, true);
        PRFMD5Hash = (byte[]) system.fpc_setlength_dynarr_generic(PRFMD5Hash, new byte[36], false, true);

        try {
            if (len >= 36) {
                byte[][] hashBuffer = new byte[][]{PRFMD5Hash};
                ssl3CalculateFinishedDigest(TSBEndPoint.epClient, hashBuffer);
                PRFMD5Hash = hashBuffer[0];
                if (!SBBufferUtils.compareMem(PRFMD5Hash, 0, data, offset, 36)) {
                    // fatal alert, illegal parameter
                    ssl3SendServerAlert(2, 47);
                    doError(SBSSLCommon.convertAlertDescriptionToErrorCode(TSBAlertDescription.adIllegalParameter),
                            true, false);
                    doCloseConnection(TSBCloseReason.crError);
                    FError = true;
                } else {
                    // finished handshake message header
                    finished[0] = 20;
                    finished[1] = 0;
                    finished[2] = 0;
                    finished[3] = (byte) 36;

                    FHandshakeMD5.update(finished);
                    FHandshakeSHA1.update(finished);
                    addToHandshakeBuffer(finished, 0, 4, true);

                    FHandshakeMD5.update(data, offset, len);
                    FHandshakeSHA1.update(data, offset, len);
                    addToHandshakeBuffer(data, offset, len, true);

                    if (FError) {
                        return;
                    }

                    if (FRenegotiating) {
                        // a client certificate is required but was not received
                        if (getClientAuthentication() && (getAuthenticationLevel().fpcOrdinal() == 1) && (!FClientCertReceived)) {
                            doError(SBSSLCommon.convertAlertDescriptionToErrorCode(TSBAlertDescription.adHandshakeFailure),
                                    true, false);
                            doCloseConnection(TSBCloseReason.crError);
                            FError = true;
                            return;
                        }
                    }

                    // Indicate that the server is ready for data interchange
                    if (!FRenegotiating) {
                        if (!FSecureHandshake) {
                            ssl3SendServerChangeCipherSpec();
                        }

                        if (FError) {
                            return;
                        }

                        ssl3SendServerFinished();
                    } else { // a renegotiation is in progress
                        // do not send CCS nor Finished here.
                        if (!FSecureHandshake) {
                            FClientSeqNum = 0L;
                            FServerSeqNum = 1L;
                        }

                        // updating the current connection info
                        FConnectionInfo.initialize((short) 2, SBSSLServer.SSL3Suites[FSSL3SecureParams.CipherSuite.Index & 0xffff],
                                FLastChain, FClientCerts, getSessionID(), FRenegotiating);

                        doOpenConnection();
                    }
                }
            } else {
                doError(SBSSLCommon.convertAlertDescriptionToErrorCode(TSBAlertDescription.adHandshakeFailure), true,
                        false);
                doCloseConnection(TSBCloseReason.crError);
                FError = true;
            }
        } finally {
            byte[][] hashBuffer = new byte[][]{finished};
            SBUtils.releaseArray(hashBuffer);
            finished = hashBuffer[0];

            hashBuffer = new byte[][]{PRFMD5Hash};
            SBUtils.releaseArray(hashBuffer);
            PRFMD5Hash = hashBuffer[0];
        }
    }

    /**
     * Parses the client certificate list, validates the resulting chain and keeps
     * the key material of the client certificate.
     *
     * @param data              Data received.
     * @param offset            Offset to read data.
     * @param len          Length of data to be parsed.
     */
    protected final void ssl3ParseClientCertificate(byte[] data, int offset, int len) {
        TSBAlertDescription errorInfo = TSBAlertDescription.adCloseNotify;

        if (SBDumper.Dumper != null && SBDumper.Dumper.getLevel().fpcOrdinal() != 0) {
            SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "SSLServer",
                    "SBSSLServer", "TElSSLServer", "SSL3ParseClientCertificate", "Start");
        }

        int dataLen = 0;
        if (len >= 6) {
            dataLen = (data[offset + 4] & 0xff) << 8 |
                    data[offset + 5] & 255;
        }

        if ((len < 6) || ((len - 6) < dataLen)) {
            doError(SBSSLCommon.convertAlertDescriptionToErrorCode(TSBAlertDescription.adBadCertificate), true, false);
            doCloseConnection(TSBCloseReason.crError);
            FError = true;
            return;
        }

        TElX509Certificate cert = new TElX509Certificate(null);
        boolean error = false;
        try {
            cert.loadFromBuffer(data, offset + 6, dataLen);
        } catch (Exception tempObject3) {
            if (SBBaseClasses.defaultExceptionHandler(tempObject3, getInternalObjectID()))
                throw tempObject3;
            doError(SBSSLCommon.convertAlertDescriptionToErrorCode(TSBAlertDescription.adBadCertificate), true,
                    false);
            doCloseConnection(TSBCloseReason.crError);
            FError = true;
            Object[] tempObjArray0 = new Object[]{cert};
            SBUtils.freeAndNil(tempObjArray0);
            cert = (TElX509Certificate) tempObjArray0[0];
            return;
        }

        TElMemoryCertStorage tmpCertStorage = new TElMemoryCertStorage(null);
        try {
            tmpCertStorage.add(cert, true);
            int i = offset + dataLen + 6;
            int certListLen = len - 6 - dataLen;
            if (certListLen >= 3) {
                TElX509Certificate anotherCert = new TElX509Certificate(null);
                try {
                    while (true) {

                        if (certListLen < 3) {
                            break;
                        }

                        dataLen = (data[i + 1] & 0xff) << 8 | data[i + 2] & 255;
                        i += 3;
                        if (certListLen - 3 >= dataLen) {
                            try {
                                anotherCert.loadFromBuffer(data, i, dataLen);
                                tmpCertStorage.add(anotherCert, true);
                            } catch (Exception tempObject4) {
                                if (SBBaseClasses.defaultExceptionHandler(tempObject4, getInternalObjectID()))
                                    throw tempObject4;
                                doError(SBSSLCommon.convertAlertDescriptionToErrorCode(TSBAlertDescription.adHandshakeFailure),
                                        true, false);
                                doCloseConnection(TSBCloseReason.crError);
                                FError = true;
                                break;
                            }
                        } else {
                            doError(SBSSLCommon.convertAlertDescriptionToErrorCode(TSBAlertDescription.adHandshakeFailure),
                                    true, false);
                            doCloseConnection(TSBCloseReason.crError);
                            FError = true;
                            break;
                        }
                        certListLen -= dataLen + 3;
                        i += dataLen;
                    }
                } finally {
                    Object[] tempObjArray6 = new Object[]{anotherCert};
                    SBUtils.freeAndNil(tempObjArray6);
                    anotherCert = (TElX509Certificate) tempObjArray6[0];
                }
            }

            if (FChain != null) {
                Object[] tempObjArray7 = new Object[]{FChain};
                SBUtils.freeAndNil(tempObjArray7);
                FChain = (TElX509CertificateChain) tempObjArray7[0];
            }

            // building the certificate chain
            FChain = tmpCertStorage.buildChain(0);

            TElX509CertificateValidateResult info = new TElX509CertificateValidateResult();
            for (i = getChain().getCount() - 1; i >= 0; i--) {
                info.Validity = TSBCertificateValidity.cvInvalid;
                info.Reason = 0;
                doCertificateValidate(getChain().getCertificate(i), info);
                if (info.Validity.fpcOrdinal() != 0) {
                    errorInfo = SBSSLCommon.getAlertDescriptionFromValidityReason(info.Reason);
                    ssl3SendServerAlert(2,
                            SBSSLCommon.convertAlertDescriptionToSSLError(errorInfo));
                    FError = true;
                    doError(SBSSLCommon.convertAlertDescriptionToErrorCode(errorInfo), true, false);
                    doCloseConnection(TSBCloseReason.crError);
                    break;
                }
            }

            if (FError) {
                Object[] tempObjArray9 = new Object[]{cert};
                SBUtils.freeAndNil(tempObjArray9);
                cert = (TElX509Certificate) tempObjArray9[0];
                error = true;
            }
        } finally {
            Object[] tempObjArray8 = new Object[]{tmpCertStorage};
            SBUtils.freeAndNil(tempObjArray8);
            tmpCertStorage = (TElMemoryCertStorage) tempObjArray8[0];
        }

        if (!error) {
            FClientCertificateType = cert.getPublicKeyAlgorithm();
            FClientCertHashAlgorithm = SBConstants.getHashAlgorithmBySigAlgorithm(cert.getSignatureAlgorithm());

            if (cert.getPublicKeyAlgorithm() == 0) {
                FClientRSAParams.assign(cert.getKeyMaterial());
                FClientCertReceived = true;
            } else if ((cert.getPublicKeyAlgorithm() == 4) ||
                    (cert.getPublicKeyAlgorithm() == 5)) {
                FClientDSSParams.assign(cert.getKeyMaterial());
                FClientCertReceived = true;
            } else {
                // fatal alert, bad certificate
                ssl3SendServerAlert(2, 42);
                FError = true;
                doError(SBSSLCommon.convertAlertDescriptionToErrorCode(TSBAlertDescription.adBadCertificate), true,
                        false);
                doCloseConnection(TSBCloseReason.crError);
            }

            Object[] tempObjArray10 = new Object[]{cert};
            SBUtils.freeAndNil(tempObjArray10);
            cert = (TElX509Certificate) tempObjArray10[0];
        }
    }

    /**
     * A component implementing the TLS server.
     */
    /**
     * Parses the client's CertificateVerify message and checks its signature.
     *
     * @param data Buffer holding the message body.
     * @param offset Offset for data
     * @param len Data len
     */
    protected final void ssl3ParseCertificateVerify(byte[] data, int offset, int len) {
        try {
            byte[] digest = new byte[0];
            byte[] handshakeHeader = new byte[0];
            if (SBDumper.Dumper != null && SBDumper.Dumper.getLevel().fpcOrdinal() != 0) SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "SSLServer", "SBSSLServer", "TElSSLServer", "SSL3ParseCertificateVerify", "Start");
            // 36 bytes hold the SSL 3.0 client verify digest: 16 bytes of MD5 followed by 20 bytes
            // of SHA-1, so offsets 0..15 are MD5 and 16..35 are SHA-1.
            digest = (byte[])(system.fpc_setlength_dynarr_generic(digest, new byte[36], false, true));
            handshakeHeader = (byte[])(system.fpc_setlength_dynarr_generic(handshakeHeader, new byte[4], false, true));
            try {
                parse:
                do {
                    // Fewer than two bytes cannot hold the length prefix; reading data[offset + 1]
                    // below would go past the message.
                    if (len < 2) {
                        doError(SBSSLCommon.convertAlertDescriptionToErrorCode(TSBAlertDescription.adHandshakeFailure), true, false);
                        doCloseConnection(TSBCloseReason.crError);
                        FError = true;
                        break;
                    }
                    try {
                        switch (FClientCertificateType) {
                            // RSA signature
                            case 0 :
                            {
                                // The signature length is a big-endian 16-bit prefix; a prefix
                                // larger than the remaining bytes fails the handshake before any
                                // key material is touched.
                                if (len - 2 < ((data[(offset) + 1] & 0xff | (data[offset] & 0xff) << 8) & 0xffffffffL)) {
                                    doError(SBSSLCommon.convertAlertDescriptionToErrorCode(TSBAlertDescription.adHandshakeFailure), true, false);
                                    doCloseConnection(TSBCloseReason.crError);
                                    FError = true;
                                    break parse;
                                }
                                final byte[][] digestRef = new byte[1][];
                                system.fpc_initialize_array_dynarr(digestRef, 0);
                                digestRef[0] = digest;
                                ssl3CalculateClientVerify(digestRef);
                                digest = digestRef[0];
                                TElRSAPublicKeyCrypto RSACrypto = null;
                                try {
                                    RSACrypto = new TElRSAPublicKeyCrypto();
                                    RSACrypto.setKeyMaterial(FClientRSAParams);
                                    RSACrypto.setInputIsHash(true);
                                    RSACrypto.setUseAlgorithmPrefix(false);
                                    RSACrypto.setCryptoType(TSBRSAPublicKeyCryptoType.rsapktSSL3);
                                    // ordinal 0 means the signature is valid
                                    if (RSACrypto.verifyDetached(digest, 0, 36, data, offset + 2, (data[(offset) + 1] & 0xff | (data[offset] & 0xff) << 8)).fpcOrdinal() == 0) FError = false;
                                    else FError = true;
                                } finally {
                                    final Object[] freeList = new Object[]{RSACrypto};
                                    SBUtils.freeAndNil(freeList);
                                    RSACrypto = (TElRSAPublicKeyCrypto)(freeList[0]);
                                }
                                break;
                            }

                            // DSS signature
                            case 4 :
                            case 5 :
                            {
                                int signatureLen = data[(offset) + 1] & 0xff | (data[offset] & 0xff) << 8;
                                // Unlike the RSA branch this only sets FError, so the shared
                                // failure path below sends the alert and closes the connection.
                                if (len - 2 < signatureLen) {
                                    FError = true;
                                    break;
                                }
                                final byte[][] digestRef = new byte[1][];
                                system.fpc_initialize_array_dynarr(digestRef, 0);
                                digestRef[0] = digest;
                                ssl3CalculateClientVerify(digestRef);
                                digest = digestRef[0];
                                TElDSAPublicKeyCrypto DSACrypto = null;
                                try {
                                    DSACrypto = new TElDSAPublicKeyCrypto();
                                    DSACrypto.setKeyMaterial(FClientDSSParams);
                                    DSACrypto.setInputIsHash(true);
                                    // only the SHA-1 part of the digest is signed
                                    if (DSACrypto.verifyDetached(digest, 16, 20, data, offset + 2, signatureLen).fpcOrdinal() == 0) FError = false;
                                    else FError = true;
                                } finally {
                                    final Object[] freeList = new Object[]{DSACrypto};
                                    SBUtils.freeAndNil(freeList);
                                    DSACrypto = (TElDSAPublicKeyCrypto)(freeList[0]);
                                }
                                break;
                            }

                            // Any other client certificate type cannot be verified here and is
                            // treated as a failed signature.
                            default :
                            {
                                FError = true;
                                break;
                            }

                        }
                    } catch (java.lang.Exception e) {
                        // Exceptions that the default handler does not claim are turned into a
                        // verification failure rather than escaping.
                        if (SBBaseClasses.defaultExceptionHandler(e, getInternalObjectID())) throw e;
                        FError = true;
                    }
                    // The message enters the running hashes only after it verifies, because the
                    // client signed the hashes as they stood before this message; hashing earlier
                    // would change the digest computed above.
                    if (!FError) {
                        // CertificateVerify message type
                        handshakeHeader[0] = (byte)(15);
                        handshakeHeader[1] = (byte)(0);
                        // The handshake length field is 24 bits; the top byte stays zero because
                        // len comes from a record and is far below 2^16.
                        handshakeHeader[2] = (byte)(len >>> 8 & 0xff);
                        handshakeHeader[3] = (byte)(len & 0xff);
                        FHandshakeMD5.update(handshakeHeader);
                        FHandshakeMD5.update(data, offset, len);
                        FHandshakeSHA1.update(handshakeHeader);
                        FHandshakeSHA1.update(data, offset, len);
                        addToHandshakeBuffer(handshakeHeader, 0, 4, true);
                        addToHandshakeBuffer(data, offset, len, true);
                    } else {
                        // Alert level 2 is fatal and 47 is illegal_parameter, matching the error
                        // code reported just after.
                        ssl3SendServerAlert(2, 47);
                        doError(SBSSLCommon.convertAlertDescriptionToErrorCode(TSBAlertDescription.adIllegalParameter), true, false);
                        doCloseConnection(TSBCloseReason.crError);
                    }
                    break;
                } while (true);
            } finally {
                // The digest and header are released in finally so they are cleared even when
                // verification throws.
                final byte[][] digestRef = new byte[1][];
                system.fpc_initialize_array_dynarr(digestRef, 0);
                digestRef[0] = digest;
                SBUtils.releaseArray(digestRef);
                digest = digestRef[0];
                final byte[][] headerRef = new byte[1][];
                system.fpc_initialize_array_dynarr(headerRef, 0);
                headerRef[0] = handshakeHeader;
                SBUtils.releaseArray(headerRef);
                handshakeHeader = headerRef[0];
            }
        } catch (Throwable thrown) {
            throw rethrow$(thrown);
        }
    }

    /**
     * Sends a record: an SSL 3.0 record header followed by the data.
     *
     * @param recordType Type of the record to send.
     * @param In Pointer to the record.
     * @param in_ofs Offset for in
     * @param len Length of the record to send.
     */
    protected final void ssl3SendOnRecordLayer(int recordType, byte[] In, int in_ofs, int len) {
        byte[] result = new byte[0];
        if (!FError) {
            // Five-byte record header: type, version 3.0 as bytes 3 and 0, then a 16-bit
            // big-endian length.
            result = (byte[])(system.fpc_setlength_dynarr_generic(result, new byte[5], false, true));
            result[0] = (byte)(recordType & 0xff);
            result[1] = (byte)(3);
            result[2] = (byte)(0);
            result[3] = (byte)(len >>> 8 & 0xff);
            result[4] = (byte)(len & 0xff);
            if (SBDumper.Dumper != null && SBDumper.Dumper.getLevel().fpcOrdinal() != 0) {
                SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "SSLServer", "SBSSLServer", "TElSSLServer", "SSL3SendOnRecordLayer", "[1]" );
                SBDumper.Dumper.writeBinary(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "SSLServer", "SBSSLServer", "TElSSLServer", "SSL3SendOnRecordLayer", result, 0, result != null ? result.length : 0);
                SBDumper.Dumper.writeBinary(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "SSLServer", "SBSSLServer", "TElSSLServer", "SSL3SendOnRecordLayer", In, in_ofs, len );
            }
            doSend(result, 0, result != null ? result.length : 0);
            doSend(In, in_ofs, len);
            // The sequence number counts every record sent, and the MAC of later records depends
            // on it, so it must advance once per record.
            FServerSeqNum++ ;
            final byte[][] resultRef = new byte[1][];
            system.fpc_initialize_array_dynarr(resultRef, 0);
            resultRef[0] = result;
            SBUtils.releaseArray(resultRef);
            result = resultRef[0];
        }
    }

    /**
     * Sends a record made of two buffers: an SSL 3.0 record header whose length covers both,
     * then the data and then the payload.
     *
     * @param recordType Type of the record to send.
     * @param In Pointer to the record.
     * @param in_ofs Offset for in
     * @param len Length of the record to send.
     * @param payload Data sent after In.
     * @param payload_ofs Offset for payload
     * @param payloadSize Length of the payload.
     */
    protected final void ssl3SendOnRecordLayer(int recordType, byte[] In, int in_ofs, int len, byte[] payload, int payload_ofs, int payloadSize) {
        byte[] handshakeHeader = new byte[0];
        if (!FError) {
            handshakeHeader = (byte[])(system.fpc_setlength_dynarr_generic(handshakeHeader, new byte[5], false, true));
            handshakeHeader[0] = (byte)(recordType & 0xff);
            handshakeHeader[1] = (byte)(3);
            handshakeHeader[2] = (byte)(0);
            // The header length covers both buffers, so the two sends that follow form a single
            // record on the wire.
            handshakeHeader[3] = (byte)((len + payloadSize) >>> 8 & 0xff);
            handshakeHeader[4] = (byte)((len + payloadSize) & 0xff);
            if (SBDumper.Dumper != null && SBDumper.Dumper.getLevel().fpcOrdinal() != 0) {
                SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "SSLServer", "SBSSLServer", "TElSSLServer", "SSL3SendOnRecordLayer", "[2]" );
                SBDumper.Dumper.writeBinary(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "SSLServer", "SBSSLServer", "TElSSLServer", "SSL3SendOnRecordLayer", handshakeHeader, 0, handshakeHeader != null ? handshakeHeader.length : 0);
                SBDumper.Dumper.writeBinary(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "SSLServer", "SBSSLServer", "TElSSLServer", "SSL3SendOnRecordLayer", In, in_ofs, len );
                SBDumper.Dumper.writeBinary(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "SSLServer", "SBSSLServer", "TElSSLServer", "SSL3SendOnRecordLayer", payload, payload_ofs, payloadSize );
            }
            doSend(handshakeHeader, 0, handshakeHeader != null ? handshakeHeader.length : 0);
            doSend(In, in_ofs, len);
            doSend(payload, payload_ofs, payloadSize);
            // Three separate sends make one record, so the sequence number advances only once.
            FServerSeqNum++ ;
            final byte[][] headerRef = new byte[1][];
            system.fpc_initialize_array_dynarr(headerRef, 0);
            headerRef[0] = handshakeHeader;
            SBUtils.releaseArray(headerRef);
            handshakeHeader = headerRef[0];
        }
    }

    protected final void ssl3SendOnHandshakeLayer(int messageType, byte[] handshakeBody, int body_ofs, int bodyLen) {
        byte[] result = new byte[0];
        byte[] finishedBuffer = new byte[0];
        if (SBDumper.Dumper != null && SBDumper.Dumper.getLevel().fpcOrdinal() != 0) SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "SSLServer", "SBSSLServer", "TElSSLServer", "SSL3SendOnHandshakeLayer", "Start");
        result = (byte[])(system.fpc_setlength_dynarr_generic(result, new byte[4], false, true));
        finishedBuffer = (byte[])(system.fpc_setlength_dynarr_generic(finishedBuffer, new byte[40], false, true));
        // 20 is the Finished message
        if (messageType != 20) {
            result[0] = (byte)(messageType & 0xff);
            // The handshake header carries a 24-bit big-endian body length after the one-byte
            // message type.
            result[1] = (byte)(bodyLen >>> 16 & 0xff);
            result[2] = (byte)(bodyLen >>> 8 & 0xff);
            result[3] = (byte)(bodyLen & 0xff);
            // HelloRequest (0) is not part of the handshake hashes
            if (messageType != 0) {
                FHandshakeMD5.update(result);
                FHandshakeMD5.update(handshakeBody, body_ofs, bodyLen);
                FHandshakeSHA1.update(result);
                FHandshakeSHA1.update(handshakeBody, body_ofs, bodyLen);
                addToHandshakeBuffer(result, 0, 4, true);
                addToHandshakeBuffer(handshakeBody, body_ofs, bodyLen, true);
            }
            // 22 is the handshake record type
            if (!FSecureHandshake) ssl3SendOnRecordLayer(22, result, 0, 4, handshakeBody, body_ofs, bodyLen);
            else ssl3SendEncrypted((byte)(22), result, 0, 4, handshakeBody, body_ofs, bodyLen);
        } else {
            finishedBuffer[0] = (byte)(messageType & 0xff);
            finishedBuffer[1] = (byte)(bodyLen >>> 16 & 0xff);
            finishedBuffer[2] = (byte)(bodyLen >>> 8 & 0xff);
            finishedBuffer[3] = (byte)(bodyLen & 0xff);
            SBBufferUtils.sbMove(handshakeBody, body_ofs, finishedBuffer, 4, 36);
            // The server's Finished enters the hashes only during renegotiation, where the order
            // of Finished messages makes it part of what the other side verifies.
            if (FRenegotiating) {
                FHandshakeMD5.update(finishedBuffer);
                FHandshakeSHA1.update(finishedBuffer);
                addToHandshakeBuffer(finishedBuffer, 0, 40, true);
            }
            // Finished is always sent encrypted, since it follows ChangeCipherSpec.
            ssl3SendEncrypted((byte)(22), finishedBuffer, 0, 40);
        }
        final byte[][] resultRef = new byte[1][];
        system.fpc_initialize_array_dynarr(resultRef, 0);
        resultRef[0] = result;
        SBUtils.releaseArray(resultRef);
        result = resultRef[0];
        final byte[][] finishedRef = new byte[1][];
        system.fpc_initialize_array_dynarr(finishedRef, 0);
        finishedRef[0] = finishedBuffer;
        SBUtils.releaseArray(finishedRef);
        finishedBuffer = finishedRef[0];
    }

    protected final void ssl3SendEncrypted(byte recordType, byte[] data, int offset, int dataLen) {
        TSBInteger len = new TSBInteger();
        TSBInteger outLen = new TSBInteger();
        int rt = recordType & 0xff;
        byte[] mac = new byte[0];
        TSBEncryptAlgorithm encryptAlgorithm = TSBEncryptAlgorithm.eaNULL;
        if (SBDumper.Dumper != null && SBDumper.Dumper.getLevel().fpcOrdinal() != 0) {
            SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "SSLServer", "SBSSLServer", "TElSSLServer", "SSL3SendEncrypted", "[1], CT=" + SBStrUtils.intToStr(rt));
            SBDumper.Dumper.writeBinary(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "SSLServer", "SBSSLServer", "TElSSLServer", "SSL3SendEncrypted", data, 0, data != null ? data.length : 0);
        }
        TSBInteger.assign(0).fpcDeepCopy(outLen);
        // While a secure handshake is renegotiating, the previous cipher suite still protects
        // outgoing records until the new one takes effect.
        if (!FSecureHandshake) encryptAlgorithm = FSSL3SecureParams.CipherSuite.EncryptAlgorithm;
        else encryptAlgorithm = FSSL3SecureParams.PrevCipherSuite.EncryptAlgorithm;
        // The MAC is taken as 20 bytes, the SHA-1 size; len can be changed by ssl3CalculateMAC to
        // the real MAC length, which is then used below.
        TSBInteger.assign(20).fpcDeepCopy(len);
        mac = (byte[])(system.fpc_setlength_dynarr_generic(mac, new byte[20], false, true));
        final byte[][] macDummy = new byte[1][];
        system.fpc_initialize_array_dynarr(macDummy, 0);
        macDummy[0] = mac;
        ssl3CalculateMAC(data, offset, dataLen, (byte)(rt), TSBEndPoint.epServer, macDummy, 0, len);
        mac = macDummy[0];
        // With the NULL cipher the data and MAC are sent in plaintext as one record; otherwise
        // both are encrypted into FOutBuffer and sent together.
        if (encryptAlgorithm.fpcOrdinal() == 0) ssl3SendOnRecordLayer(rt, data, offset, dataLen, mac, 0, TSBInteger.assign(len));
        else {
            int targetLen = TSBInteger.assign(len);
            byte[][] FOutBufferDummy = new byte[1][];
            system.fpc_initialize_array_dynarr(FOutBufferDummy, 0);
            FOutBufferDummy[0] = FOutBuffer;
            ssl3Encrypt(data, offset, dataLen, mac, 0, targetLen, FOutBufferDummy, 0, outLen);
            FOutBuffer = FOutBufferDummy[0];
            // FOutBuffer is reused between calls, and only its first outLen bytes are valid for
            // this record.
            ssl3SendOnRecordLayer(rt, FOutBuffer, 0, TSBInteger.assign(outLen));
        }
        final byte[][] macRef = new byte[1][];
        system.fpc_initialize_array_dynarr(macRef, 0);
        macRef[0] = mac;
        SBUtils.releaseArray(macRef);
        mac = macRef[0];
    }

	/**
	 * SSL Server
	 */
	protected final void ssl3SendEncrypted(byte contentType, byte[] header, int headerOffset, int headerLen, byte[] body, int bodyOffset, int bodyLen) 
	{
		int ct;
		ct = (contentType) & 0xff;
		if ((SBDumper.Dumper != null) && (SBDumper.Dumper.getLevel().fpcOrdinal() != 0)) {
			SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "SSLServer", "SBSSLServer", "TElSSLServer", "SSL3SendEncrypted", "[2], CT=" + SBStrUtils.intToStr(ct));
			SBDumper.Dumper.writeBinary(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "SSLServer", "SBSSLServer", "TElSSLServer", "SSL3SendEncrypted", header, 0, headerLen);
			SBDumper.Dumper.writeBinary(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "SSLServer", "SBSSLServer", "TElSSLServer", "SSL3SendEncrypted", body, 0, bodyLen);
		}
		if (((headerLen + bodyLen) > FMaxFragmentLength) || ((headerLen + bodyLen) > ((FDecBuffer != null) ? FDecBuffer.length : 0))) {
			ssl3SendEncrypted((byte)ct, header, headerOffset, headerLen);
			ssl3SendEncrypted((byte)ct, body, bodyOffset, bodyLen);
		} else {
			SBBufferUtils.sbMove(header, headerOffset, FDecBuffer, 0, headerLen);
			SBBufferUtils.sbMove(body, bodyOffset, FDecBuffer, headerLen, bodyLen);
			ssl3SendEncrypted((byte)ct, FDecBuffer, 0, headerLen + bodyLen);
		}
	}

	protected final void ssl3SendServerHello() 
	{
		int i;
		int sidLen;
		if ((SBDumper.Dumper != null) && (SBDumper.Dumper.getLevel().fpcOrdinal() != 0)) {
			SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "SSLServer", "SBSSLServer", "TElSSLServer", "SSL3SendServerHello", "Start");
		}

		FVersion = 2;
		FOutBuffer[0] = 3;
		FOutBuffer[1] = 0;
		for (i = 0;i <= 31; i++) {
			FSSL3SecureParams.ServerRandom[i] = (byte)(SBRandom.sbRndGenerate(256) & 0xff);
			FOutBuffer[2 + i] = (byte)(FSSL3SecureParams.ServerRandom[i] & 0xff);
		}

		if (!FRenegotiating) {
			FSSL3SecureParams.SessionID = (byte[])system.fpc_setlength_dynarr_generic(FSSL3SecureParams.SessionID, new byte[32], false, true);
			FOutBuffer[34] = (byte)32;
			for (i = 0;i <= 31; i++) {
				FSSL3SecureParams.SessionID[i] = (byte)(SBRandom.sbRndGenerate(256) & 0xff);
			}
			sidLen = 32;
		} else {
			sidLen = (FSSL3SecureParams.SessionID != null) ? FSSL3SecureParams.SessionID.length : 0;
			FOutBuffer[34] = (byte)(sidLen & 0xff);
		}

		SBBufferUtils.sbMove(FSSL3SecureParams.SessionID, 0, FOutBuffer, 35, sidLen);
		FOutBuffer[35 + sidLen] = (byte)(FSSL3SecureParams.CipherSuite.first & 0xff);
		FOutBuffer[36 + sidLen] = (byte)(FSSL3SecureParams.CipherSuite.second & 0xff);
		FOutBuffer[37 + sidLen] = 0;

		ssl3SendOnHandshakeLayer(2, FOutBuffer, 0, 38 + sidLen);
		if ((FSSL3SecureParams.CipherSuite.KeyExchangeAlgorithm.fpcOrdinal() == 4) || (FSSL3SecureParams.CipherSuite.KeyExchangeAlgorithm.fpcOrdinal() == 3)) {
			SBSSLServer.prepareSSLServerEnvironment();
		}
	}

	protected final void ssl3SendServerCertificate() 
	{
		int i;
		int len;
		int certLen;
		int lLen;
		int pos;
		ArrayList certs = null;
		if ((SBDumper.Dumper != null) && (SBDumper.Dumper.getLevel().fpcOrdinal() != 0)) {
			SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "SSLServer", "SBSSLServer", "TElSSLServer", "SSL3SendServerCertificate", "Start");
		}

		if (!FForceCertificateChain)
		{
			// saving the server certificate
			saveCertificate(FCertStorage.getCertificate(FCertificateIndex));

			certLen = FCertStorage.getCertificate(FCertificateIndex).getCertificateSize();
			len = certLen + 3;
			FOutBuffer[0] = (byte)((len >>> 16) & 0xff);
			FOutBuffer[1] = (byte)((len >>> 8) & 0xff);
			FOutBuffer[2] = (byte)(len & 0xff);
			FOutBuffer[3] = (byte)((certLen >>> 16) & 0xff);
			FOutBuffer[4] = (byte)((certLen >>> 8) & 0xff);
			FOutBuffer[5] = (byte)(certLen & 0xff);
			SBBufferUtils.sbMove(FCertStorage.getCertificate(FCertificateIndex).getCertificateBinary(), 0, FOutBuffer, 6, certLen);
			ssl3SendOnHandshakeLayer(11, FOutBuffer, 0, certLen + 6);
		}
		else
		{
			certs = new ArrayList();
			try
			{
				getCertificateChain(certs);

				// saving certificate chain
				saveCertificateChain(certs);

				len = 0;
				lLen = certs.getCount() - 1;
				if (lLen >= 0)
				{
					for (i = 0; i <= lLen; i++)
					{
						len += 3 + ((TElX509Certificate)(certs.getItem(i))).getCertificateSize();
					}
				}

				FOutBuffer[0] = (byte)((len >>> 16) & 0xff);
				FOutBuffer[1] = (byte)((len >>> 8) & 0xff);
				FOutBuffer[2] = (byte)(len & 0xff);
				lLen = certs.getCount() - 1;
				if (lLen >= 0)
				{
					pos = 3;
					for (i = 0; i <= lLen; i++)
					{
						certLen = ((TElX509Certificate)(certs.getItem(i))).getCertificateSize();
						FOutBuffer[pos] = (byte)((certLen >>> 16) & 0xff);
						FOutBuffer[pos + 1] = (byte)((certLen >>> 8) & 0xff);
						FOutBuffer[pos + 2] = (byte)(certLen & 0xff);
						pos += 3;
						SBBufferUtils.sbMove(((TElX509Certificate)(certs.getItem(i))).getCertificateBinary(), 0, FOutBuffer, pos, certLen);
						pos += certLen;
					}
				}
			}
			finally
			{
				Object[] freeRef = new Object[]{certs};
				SBUtils.freeAndNil(freeRef);
				certs = (ArrayList)freeRef[0];
			}

			ssl3SendOnHandshakeLayer(11, FOutBuffer, 0, len + 3);
		}
	}

  /**
   * Builds and sends the server key exchange handshake message: the length-prefixed DH values p, g
   * and the public value, then a signature over both randoms and those values when the cipher
   * suite's signature algorithm calls for one.
   */
  protected final void ssl3SendServerKeyExchange()
  {
    byte[] certData = new byte[0];
    byte[] signature = new byte[0];

    if (SBDumper.Dumper != null && SBDumper.Dumper.getLevel().fpcOrdinal() != 0)
    {
      SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "SSLServer", "SBSSLServer", "TElSSLServer", "SSL3SendServerKeyExchange", "Start");
    }

    try
    {
      int pLen;
      int gLen;
      int keyLen;
      boolean isDH;
      byte[] p;
      byte[] g;
      byte[] y;

      TElDHKeyMaterial dh = new TElDHKeyMaterial(null);
      try
      {
        // Read the shared DH parameters only while holding the shared read lock, and release it in
        // every case.
        SBSSLServer.sslServerEnvironment().FSharedResource.waitToRead();
        try
        {
          // A zero FMinDHKeyLength disables the size check; otherwise the parameters are
          // regenerated before being copied if they are shorter than the minimum.
          if (FMinDHKeyLength != 0 && SBSSLServer.sslServerEnvironment().FBits < FMinDHKeyLength)
          {
            SBSSLServer.sslServerEnvironment().regenerateDH(FMinDHKeyLength);
          }

          dh.assign(SBSSLServer.sslServerEnvironment().FDHParams);
          // A fresh private and public value is made when either the environment or this server
          // asks for unique keys; otherwise the copied public value is used as it is.
          isDH = SBSSLServer.sslServerEnvironment().getUseUniqueDHKeys() || FUseUniqueDHKeys;
        }
        finally
        {
          SBSSLServer.sslServerEnvironment().FSharedResource.done();
        }

        p = dh.getP();
        g = dh.getG();

        // A null p or g is treated as length zero, so the message then carries an empty field.
        pLen = (p == null) ? 0 : p.length;
        gLen = (g == null) ? 0 : g.length;
        if (isDH)
        {
          generateDHPrivateAndPublicValues(dh, SBSSLServer.sslServerEnvironment().getBits());
        }
        y = dh.getY();
        keyLen = (y == null) ? 0 : y.length;

        // The key material actually sent is kept so the premaster secret can later be derived from
        // the same values.
        FKeyExchangeDHParams.assign(dh);

        // Each value is placed after room for its own 2-byte length. For pLen=128 and gLen=1, g
        // starts at 132 and the public value at 135.
        SBBufferUtils.sbMove(p, 0, FOutBuffer, 2, pLen);
        SBBufferUtils.sbMove(g, 0, FOutBuffer, 2 + pLen + 2, gLen);
        SBBufferUtils.sbMove(y, 0, FOutBuffer, 2 + pLen + 2 + gLen + 2, keyLen);
      }
      finally
      {
        SBUtils.freeAndNil(new Object[]{dh});
      }

      // big-endian 16-bit length prefixes of p, g and the public value
      FOutBuffer[0] = (byte)((pLen >>> 8) & 255);
      FOutBuffer[1] = (byte)(pLen & 255);
      FOutBuffer[2 + pLen] = (byte)((gLen >>> 8) & 255);
      FOutBuffer[2 + pLen + 1] = (byte)(gLen & 255);
      FOutBuffer[2 + pLen + 2 + gLen] = (byte)((keyLen >>> 8) & 255);
      FOutBuffer[2 + pLen + 2 + gLen + 1] = (byte)(keyLen & 255);
      // The offset marks the end of the parameters. It is both the length of the signed data and
      // the position of the signature's 2-byte length.
      int offset = 2 + pLen + 2 + gLen + 2 + keyLen;
      int certLen;

      if (FSSL3SecureParams.CipherSuite.SignatureAlgorithm.fpcOrdinal() == 1)
      {
        // The buffer holds exactly 36 bytes, matching the two digests written below.
        certData = (byte[])system.fpc_setlength_dynarr_generic(certData, new byte[36], false, true);

        // the signed data is a 16-byte digest followed by a 20-byte digest
        TElHashFunction hash = new TElHashFunction(28930, (TElCustomCryptoProvider) null);
        try
        {
          hash.update(FSSL3SecureParams.ClientRandom, 0, 32);
          hash.update(FSSL3SecureParams.ServerRandom, 0, 32);
          hash.update(FOutBuffer, 0, offset);
          byte[] digest = hash.finish();
          SBBufferUtils.sbMove(digest, 0, certData, 0, 16);
          byte[][] digestHolder = new byte[1][];
          system.fpc_initialize_array_dynarr(digestHolder, 0);
          digestHolder[0] = digest;
          SBUtils.releaseArray(digestHolder);
        }
        finally
        {
          SBUtils.freeAndNil(new Object[]{hash});
        }

        hash = new TElHashFunction(28929, (TElCustomCryptoProvider) null);
        try
        {
          hash.update(FSSL3SecureParams.ClientRandom, 0, 32);
          hash.update(FSSL3SecureParams.ServerRandom, 0, 32);
          hash.update(FOutBuffer, 0, offset);
          byte[] digest = hash.finish();
          SBBufferUtils.sbMove(digest, 0, certData, 16, 20);
          byte[][] digestHolder = new byte[1][];
          system.fpc_initialize_array_dynarr(digestHolder, 0);
          digestHolder[0] = digest;
          SBUtils.releaseArray(digestHolder);
        }
        finally
        {
          SBUtils.freeAndNil(new Object[]{hash});
        }

        // Starts as the key size in bytes plus 2. signRSA may change it through certLenRef, and it
        // is replaced by the length actually written.
        certLen = (FCertStorage.getCertificate(FCertificateIndex).getPublicKeySize() >>> 3) + 2;

        TElX509Certificate cert = FCertStorage.getCertificate(FCertificateIndex);

        int sz_cert_data = (certData != null) ? certData.length : 0;

        byte[][] outHolder = new byte[1][];
        system.fpc_initialize_array_dynarr(outHolder, 0);
        outHolder[0] = FOutBuffer;
        int[] certLenRef = {certLen};

        // The signature goes after its 2-byte length. signRSA may swap in a new buffer, so
        // FOutBuffer is taken back from the holder.
        boolean signres = signRSA(cert, certData, 0, sz_cert_data, outHolder, offset + 2, certLenRef);
        FOutBuffer = outHolder[0];
        certLen = certLenRef[0];
        // Signing failure sends a fatal alert, reports the error and closes the connection without
        // sending the message.
        if (!signres)
        {
          FError = true;
          ssl3SendServerAlert(2, 80);
          doError(73735, true, false);
          doCloseConnection(TSBCloseReason.crError);
          return;
        }

        FOutBuffer[offset] = (byte)((certLen >>> 8) & 255);
        FOutBuffer[offset + 1] = (byte)(certLen & 255);
      }
      else if (FSSL3SecureParams.CipherSuite.SignatureAlgorithm.fpcOrdinal() == 2)
      {
        byte[] digest;
        TElHashFunction hash = new TElHashFunction(28929, (TElCustomCryptoProvider) null);
        try
        {
          hash.update(FSSL3SecureParams.ClientRandom, 0, 32);
          hash.update(FSSL3SecureParams.ServerRandom, 0, 32);
          hash.update(FOutBuffer, 0, offset);
          digest = hash.finish();
        }
        finally
        {
          SBUtils.freeAndNil(new Object[]{hash});
        }

        try
        {
          TElPublicKeyCrypto cr = new TElDSAPublicKeyCrypto();
          try
          {
            cr.setKeyMaterial(FDSSParams);
            cr.setInputIsHash(true);
            // Signing is passed to the remote-sign handler only when it is set and the remote
            // parameters name the same certificate index; otherwise it is done locally with
            // FDSSParams.
            if (FRemoteSigningParams.getCertificateIndex() == FCertificateIndex && FOnRemoteSign.method.code != null)
            {
              signature = signRemote(FDSSParams, cr, digest);
              int remSigLen = (signature != null) ? signature.length : 0;
              // a remote signature must be non-empty and fit into the output buffer
              if (remSigLen == 0)
              {
                raiseInternalException();
              }
              else if (remSigLen > 17408 - pLen - gLen - keyLen - 512)
              {
                raiseInternalException();
              }
              certLen = (signature != null) ? signature.length : 0;
            }
            else
            {
              // The first call with zero space returns the size needed. The second call signs into
              // a buffer of that size and returns the real length.
              int sigLen = cr.signDetached(digest, 0, 20, signature, 0, 0);
              signature = (byte[])system.fpc_setlength_dynarr_generic(signature, new byte[sigLen], false, true);
              certLen = cr.signDetached(digest, 0, 20, signature, 0, sigLen);
            }
          }
          finally
          {
            SBUtils.freeAndNil(new Object[]{cr});
          }
        }
        catch (Exception e)
        {
          // Exceptions the default handler claims are rethrown. Any other one ends the handshake
          // with an alert, an error and a closed connection.
          if (SBBaseClasses.defaultExceptionHandler(e, getInternalObjectID()))
          {
            throw rethrow$(e);
          }
          FError = true;
          ssl3SendServerAlert(2, 80);
          doError(73735, true, false);
          doCloseConnection(TSBCloseReason.crError);
          return;
        }

        FOutBuffer[offset] = (byte)((certLen >>> 8) & 255);
        FOutBuffer[offset + 1] = (byte)(certLen & 255);
        SBBufferUtils.sbMove(signature, 0, FOutBuffer, offset + 2, certLen);
      }
      else
      {
        // no signature is sent
        certLen = -2;
      }

      ssl3SendOnHandshakeLayer(12, FOutBuffer, 0, offset + 2 + certLen);
    }
    finally
    {
      // Both temporary arrays are released on every exit path, including the early returns on
      // signing failure.
      byte[][] certDataHolder = new byte[1][];
      system.fpc_initialize_array_dynarr(certDataHolder, 0);
      certDataHolder[0] = certData;
      SBUtils.releaseArray(certDataHolder);
      byte[][] signatureHolder = new byte[1][];
      system.fpc_initialize_array_dynarr(signatureHolder, 0);
      signatureHolder[0] = signature;
      SBUtils.releaseArray(signatureHolder);
    }
  }

  /**
   * Sends the certificate request handshake message. Six certificate types are listed, followed by
   * a list of CA names.
   */
  protected final void ssl3SendServerCertificateRequest()
  {
    if (SBDumper.Dumper != null && SBDumper.Dumper.getLevel().fpcOrdinal() != 0)
    {
      SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "SSLServer", "SBSSLServer", "TElSSLServer", "SSL3SendServerCertificateRequest", "Start");
    }

    // count of certificate types, followed by the types themselves
    FOutBuffer[0] = 6;
    FOutBuffer[1] = 3;
    FOutBuffer[2] = 4;
    FOutBuffer[3] = 5;
    FOutBuffer[4] = 6;
    FOutBuffer[5] = 1;
    FOutBuffer[6] = 2;
    int currentSize;
    // Without strict mode the CA list is sent empty. In strict mode the names are written at index
    // 7 with up to 16128 bytes available, and the size actually used is read back.
    if (!FExtensions.getStrictCertRequest())
    {
      // empty list of certificate authorities
      FOutBuffer[7] = 0;
      FOutBuffer[8] = 0;
      currentSize = 2;
    }
    else
    {
      byte[][] outHolder = new byte[1][];
      system.fpc_initialize_array_dynarr(outHolder, 0);
      outHolder[0] = FOutBuffer;
      int[] sizeRef = {16128};
      saveCANames(outHolder, 7, sizeRef);
      FOutBuffer = outHolder[0];
      currentSize = sizeRef[0];
    }

    // The 7 covers the type count and the six type bytes ahead of the CA list.
    ssl3SendOnHandshakeLayer(13, FOutBuffer, 0, currentSize + 7);
  }

  protected final void ssl3SendServerHelloDone()
  {
    if (SBDumper.Dumper != null && SBDumper.Dumper.getLevel().fpcOrdinal() != 0)
    {
      SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "SSLServer", "SBSSLServer", "TElSSLServer", "SSL3SendServerHelloDone", "Start");
    }

    // Server hello done has an empty body.
    ssl3SendOnHandshakeLayer(14, SBUtils.emptyArray(), 0, 0);
  }

  protected final void ssl3SendServerChangeCipherSpec()
  {
    if (SBDumper.Dumper != null && SBDumper.Dumper.getLevel().fpcOrdinal() != 0)
    {
      SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "SSLServer", "SBSSLServer", "TElSSLServer", "SSL3SendServerChangeCipherSpec", "Start");
    }

    // Before a secure handshake the change cipher spec is sent in plain form; during one it goes
    // through the current encryption.
    if (!FSecureHandshake)
    {
      // The sequence number is set to -1 here, whereas the encrypted path resets both numbers to 0
      // after sending.
      FServerSeqNum = -1L;
      byte[] tmp0 = SBBufferUtils.getByteArrayFromByte((byte)1);
      ssl3SendOnRecordLayer(20, tmp0, 0, 1);
    }
    else
    {
      byte[] tmp1 = SBBufferUtils.getByteArrayFromByte((byte)1);
      ssl3SendEncrypted((byte)20, tmp1, 0, 1);
      // Both sequence numbers restart at zero after the change cipher spec has been sent under the
      // old keys.
      FClientSeqNum = 0L;
      FServerSeqNum = 0L;
    }
  }

	protected final void ssl3SendServerFinished()
	{
		TSBBoolean store = new TSBBoolean();

		byte[] finished = new byte[0];
		if ((SBDumper.Dumper != null) && (SBDumper.Dumper.getLevel().fpcOrdinal() != 0))
		{
			SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(),"SSLServer","SBSSLServer","TElSSLServer","SSL3SendServerFinished","Start");
		}

		//Send finished
		finished = (byte[]) system.fpc_setlength_dynarr_generic(finished, new byte[36], false, true);
		{
			byte[][] finishedRef = new byte[][] {finished};
			ssl3CalculateFinishedDigest(TSBEndPoint.epServer, finishedRef);
			finished = finishedRef[0];
		}

		ssl3SendOnHandshakeLayer(20 /*ctFinished*/, finished, 0, ((finished != null)?finished.length:0));
		{
			byte[][] finishedRef = new byte[][] {finished};
			SBUtils.releaseArray(finishedRef);
			finished = finishedRef[0];
		}

		if (!FRenegotiating)
		{
			if (!getClientAuthentication() || !(getAuthenticationLevel().fpcOrdinal() == 1) || (FClientCertReceived))
			{
				TObject sessionData = null;

				//Assign a false value to the "Store" variable
				TSBBoolean.assign(false).fpcDeepCopy(store);

				if (FOnSessionCreated.method.code != null)
				{
					TObject[] sessionDataRef = new TObject[] {null};
					FOnSessionCreated.invoke(this, FSSL3SecureParams.SessionID, sessionDataRef, store);
					sessionData = sessionDataRef[0];

					if (TSBBoolean.and(store, FSessionPool == null))
						throw  new EElSecureServerError("Session pool is not available, can't store session information");
				}

				if (FSessionPool != null)
					FSessionPool.add(this, 1, FSSL3SecureParams.MasterSecret, FSSL3SecureParams.SessionID, FClientCertReceived, sessionData, store);

				if (!FSecureHandshake)
					FClientSeqNum = 0;

				FConnectionInfo.initialize( (short) 2, SBSSLServer.SSL3Suites[FSSL3SecureParams.CipherSuite.Index & 0xFFFF], FLastChain, FClientCerts, getSessionID(), FRenegotiating);
				doOpenConnection();
			}
			else
			{
				doError(SBSSLCommon.convertAlertDescriptionToErrorCode(TSBAlertDescription.adHandshakeFailure), true, false);
				doCloseConnection(TSBCloseReason.crError);
				FError = true;
			}
		}


	}

	protected final void ssl3SendServerAlert(int level, int description)
	{
		byte[] alert = new byte[0];
		if ((SBDumper.Dumper != null) && (SBDumper.Dumper.getLevel().fpcOrdinal() != 0))
		{
			SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(),"SSLServer","SBSSLServer","TElSSLServer","SSL3SendServerAlert",""+"Input: "+SBStrUtils.intToStr(level)+", "+SBStrUtils.intToStr(description)+")");
		}

		//Send alert
		alert = (byte[]) system.fpc_setlength_dynarr_generic(alert, new byte[2], false, true);
		alert[0] = (byte) (level & 255);
		alert[1] = (byte) (description & 255);

		if ((FServerState.fpcOrdinal() != 9) && !FSecureHandshake)
			ssl3SendOnRecordLayer(21 /*ctAlert*/, alert, 0, 2);
		else
			ssl3SendEncrypted((byte) (21 /*ctAlert*/), alert, 0, 2);

		{
			byte[][] alertRef = new byte[][] {alert};
			SBUtils.releaseArray(alertRef);
			alert = alertRef[0];
		}
	}

	protected final void ssl3SendServerHelloRequest()
	{
		if ((SBDumper.Dumper != null) && (SBDumper.Dumper.getLevel().fpcOrdinal() != 0))
		{
			SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(),"SSLServer","SBSSLServer","TElSSLServer","SSL3SendServerHelloRequest","Start");
		}

		ssl3SendOnHandshakeLayer(0 /*ctHelloRequest*/, SBUtils.emptyArray(), 0, 0);
	}

	protected final void ssl3CalculateMasterSecret(byte[] preMasterSecret)
	{
		int i, masterPos;
		TElHashFunction hashSHA, hashMD5;
		byte[] shaHash = new byte[0];
		masterPos = 0;

		//A too short pre-master secret yields a random master secret
		if (preMasterSecret == null || preMasterSecret.length < 8)
		{
			SBRandom.sbRndGenerate(FSSL3SecureParams.MasterSecret, 0, FSSL3SecureParams.MasterSecret != null ? FSSL3SecureParams.MasterSecret.length : 0);

			return;
		}

		hashMD5 = new TElHashFunction(28930, (TElCustomCryptoProvider) null);
		hashSHA = new TElHashFunction(28929, (TElCustomCryptoProvider) null);

		try
		{
			for (i = 0; i <= 2; i++)
			{
				hashSHA.update(SBSSLCommon.SingleKeys3[i],0,i + 1);
				hashSHA.update(preMasterSecret,0,preMasterSecret != null?preMasterSecret.length:0);
				hashSHA.update(FSSL3SecureParams.ClientRandom,0,32);
				hashSHA.update(FSSL3SecureParams.ServerRandom,0,32);

				{
					byte[][] shaHashRef = new byte[][] {shaHash};
					shaHashRef[0] = hashSHA.finish();
					shaHash = shaHashRef[0];
				}
				hashMD5.update(preMasterSecret);
				hashMD5.update(shaHash);
				{
					byte[][] shaHashRef = new byte[][] {shaHash};
					SBUtils.releaseArray(shaHashRef);
					shaHash = shaHashRef[0];
				}

				{
					byte[] md5Hash = hashMD5.finish();
					SBBufferUtils.sbMove(md5Hash,0,FSSL3SecureParams.MasterSecret,masterPos,md5Hash != null?md5Hash.length:0);
					byte[][] md5HashRef = new byte[][] {md5Hash};
					SBUtils.releaseArray(md5HashRef);
				}
				masterPos += 16;
				hashMD5.reset();
				hashSHA.reset();
			}
		}

		finally
		{
			{
				Object[] hashHolder = new Object[] {hashMD5};
				SBUtils.freeAndNil(hashHolder);
				hashMD5 = (TElHashFunction) hashHolder[0];
			}

			{
				Object[] hashHolder = new Object[] {hashSHA};
				SBUtils.freeAndNil(hashHolder);
				hashSHA = (TElHashFunction) hashHolder[0];
			}
		}
	}

	protected final void ssl3CalculateSingleKeyBlock(byte[] singleKey, byte[][] keyBlockPtr)
	{
		byte[] shaHash = new byte[0];
		TElHashFunction hashSHA, hashMD5;

		//calculate SHA hash
		hashSHA = new TElHashFunction(28929, (TElCustomCryptoProvider) null);

		try
		{
			hashSHA.update(singleKey,0,singleKey != null?singleKey.length:0);
			hashSHA.update(FSSL3SecureParams.MasterSecret,0,48);
			hashSHA.update(FSSL3SecureParams.ServerRandom,0,32);
			hashSHA.update(FSSL3SecureParams.ClientRandom,0,32);

			{
				byte[][] shaHashRef = new byte[][] {shaHash};
				shaHashRef[0] = hashSHA.finish();
				shaHash = shaHashRef[0];
			}
		}

		finally
		{
			{
				Object[] hashHolder = new Object[] {hashSHA};
				SBUtils.freeAndNil(hashHolder);
				hashSHA = (TElHashFunction) hashHolder[0];
			}
		}

		//calculate MD5 hash
		hashMD5 = new TElHashFunction(28930, (TElCustomCryptoProvider) null);

		try
		{
			hashMD5.update(FSSL3SecureParams.MasterSecret,0,48);
			hashMD5.update(shaHash);

			{
				byte[][] shaHashRef = new byte[][] {shaHash};
				SBUtils.releaseArray(shaHashRef);
				shaHash = shaHashRef[0];
			}

			keyBlockPtr[0] = hashMD5.finish();
		}

		finally
		{
			{
				Object[] hashHolder = new Object[] {hashMD5};
				SBUtils.freeAndNil(hashHolder);
				hashMD5 = (TElHashFunction) hashHolder[0];
			}
		}
	}

	//Calculates the key block and splits it into MAC secrets, keys and IVs.
	protected final void ssl3CalculateKeys()
	{
		int i, count;
		byte[] keyblock = new byte[0], md5Hash = new byte[0];
		if ((SBDumper.Dumper != null) && (SBDumper.Dumper.getLevel().fpcOrdinal() != 0))
		{
			SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(),"SSLServer","SBSSLServer","TElSSLServer","SSL3CalculateKeys","Start");
		}

		if (FSSL3SecureParams.CipherSuite.EncryptAlgorithm.fpcOrdinal() == 7)
		{
			count = 8;
		}
		else
		{
			count = 6;
		}

		keyblock = (byte[]) system.fpc_setlength_dynarr_generic(keyblock, new byte[144], false, true);

		//Calculate keys for each 16 byte block in keyblock
		for (i = 0; i <= count; i++)
		{
			byte[] key = new byte[0];
			key = (byte[]) system.fpc_setlength_dynarr_generic(key, new byte[i + 1], false, true);
			SBBufferUtils.sbMove(SBSSLCommon.SingleKeys[i], 0, key, 0, key != null ? key.length : 0);
			{
				byte[][] md5HashRef = new byte[][] {md5Hash};
				ssl3CalculateSingleKeyBlock(key, md5HashRef);
				md5Hash = md5HashRef[0];
			}

			SBBufferUtils.sbMove(md5Hash,0,keyblock,i << 4,md5Hash != null?md5Hash.length:0);
			{
				byte[][] md5HashRef = new byte[][] {md5Hash};
				SBUtils.releaseArray(md5HashRef);
				md5Hash = md5HashRef[0];
			}
		}

		FSSL3SecureParams.ClientWriteMACSecret = (byte[]) system.fpc_setlength_dynarr_generic(FSSL3SecureParams.ClientWriteMACSecret, new byte[FSSL3SecureParams.CipherSuite.HashSize & 255], false, true);

		FSSL3SecureParams.ServerWriteMACSecret = (byte[]) system.fpc_setlength_dynarr_generic(FSSL3SecureParams.ServerWriteMACSecret, new byte[FSSL3SecureParams.CipherSuite.HashSize & 255], false, true);

		FSSL3SecureParams.ClientWriteKey = (byte[]) system.fpc_setlength_dynarr_generic(FSSL3SecureParams.ClientWriteKey, new byte[FSSL3SecureParams.CipherSuite.KeySize & 255], false, true);

		FSSL3SecureParams.ServerWriteKey = (byte[]) system.fpc_setlength_dynarr_generic(FSSL3SecureParams.ServerWriteKey, new byte[FSSL3SecureParams.CipherSuite.KeySize & 255], false, true);

		FSSL3SecureParams.ClientWriteIV = (byte[]) system.fpc_setlength_dynarr_generic(FSSL3SecureParams.ClientWriteIV, new byte[FSSL3SecureParams.CipherSuite.IVSize & 255], false, true);

		FSSL3SecureParams.ServerWriteIV = (byte[]) system.fpc_setlength_dynarr_generic(FSSL3SecureParams.ServerWriteIV, new byte[FSSL3SecureParams.CipherSuite.IVSize & 255], false, true);

		//Now the keyblock is calculated and we only copy the appropriate bytes
		SBBufferUtils.sbMove(keyblock,0,FSSL3SecureParams.ClientWriteMACSecret,0,FSSL3SecureParams.CipherSuite.HashSize & 255);

		SBBufferUtils.sbMove(keyblock, FSSL3SecureParams.CipherSuite.HashSize & 255, FSSL3SecureParams.ServerWriteMACSecret, 0, FSSL3SecureParams.CipherSuite.HashSize & 255);

		SBBufferUtils.sbMove(keyblock, (FSSL3SecureParams.CipherSuite.HashSize & 255) << 1, FSSL3SecureParams.ClientWriteKey, 0, FSSL3SecureParams.CipherSuite.KeySize & 255);

		SBBufferUtils.sbMove(keyblock, ((FSSL3SecureParams.CipherSuite.HashSize & 255) << 1) + (FSSL3SecureParams.CipherSuite.KeySize & 255), FSSL3SecureParams.ServerWriteKey, 0, FSSL3SecureParams.CipherSuite.KeySize & 255);

		SBBufferUtils.sbMove(keyblock, ((FSSL3SecureParams.CipherSuite.HashSize & 255) << 1) + ((FSSL3SecureParams.CipherSuite.KeySize & 255) << 1), FSSL3SecureParams.ClientWriteIV, 0, FSSL3SecureParams.CipherSuite.IVSize & 255);

		SBBufferUtils.sbMove(keyblock, ((FSSL3SecureParams.CipherSuite.HashSize & 255) << 1) + ((FSSL3SecureParams.CipherSuite.KeySize & 255) << 1) + (FSSL3SecureParams.CipherSuite.IVSize & 255), FSSL3SecureParams.ServerWriteIV, 0, FSSL3SecureParams.CipherSuite.IVSize & 255);

		{
			byte[][] keyblockRef = new byte[][] {keyblock};
			SBUtils.releaseArray(keyblockRef);
			keyblock = keyblockRef[0];
		}

		//Now the IVs and Keys are calculated for Exportable ciphers
		if (FSSL3SecureParams.CipherSuite.Exportable)
		{
			TElHashFunction hash = null;
			int exportKeySize = 0;
			byte[] key = new byte[0];

			if (FSSL3SecureParams.CipherSuite.EncryptAlgorithm.fpcOrdinal() != 3)
			{
				exportKeySize = 16;
			}
			else
			{
				exportKeySize = 8;
			}

			hash = new TElHashFunction(28930, (TElCustomCryptoProvider) null);
			try
			{
				hash.update(FSSL3SecureParams.ClientWriteKey,0,FSSL3SecureParams.CipherSuite.KeySize & 255);
				hash.update(FSSL3SecureParams.ClientRandom,0,32);
				hash.update(FSSL3SecureParams.ServerRandom,0,32);

				{
					byte[][] keyRef = new byte[][] {key};
					keyRef[0] = hash.finish();
					key = keyRef[0];
				}
				FSSL3SecureParams.ClientWriteKey = (byte[]) system.fpc_setlength_dynarr_generic(FSSL3SecureParams.ClientWriteKey, new byte[exportKeySize], false, true);
				//Truncate array
				SBBufferUtils.sbMove(key,0,FSSL3SecureParams.ClientWriteKey,0,exportKeySize);
				{
					byte[][] keyRef = new byte[][] {key};
					SBUtils.releaseArray(keyRef);
					key = keyRef[0];
				}
				hash.reset();

				hash.update(FSSL3SecureParams.ServerWriteKey,0,FSSL3SecureParams.CipherSuite.KeySize & 255);
				hash.update(FSSL3SecureParams.ServerRandom,0,32);
				hash.update(FSSL3SecureParams.ClientRandom,0,32);

				{
					byte[][] keyRef = new byte[][] {key};
					keyRef[0] = hash.finish();
					key = keyRef[0];
				}
				FSSL3SecureParams.ServerWriteKey = (byte[]) system.fpc_setlength_dynarr_generic(FSSL3SecureParams.ServerWriteKey, new byte[exportKeySize], false, true);

				//Truncate array
				SBBufferUtils.sbMove(key,0,FSSL3SecureParams.ServerWriteKey,0,exportKeySize);
				{
					byte[][] keyRef = new byte[][] {key};
					SBUtils.releaseArray(keyRef);
					key = keyRef[0];
				}
				hash.reset();

				hash.update(FSSL3SecureParams.ClientRandom,0,32);
				hash.update(FSSL3SecureParams.ServerRandom,0,32);

				{
					byte[][] keyRef = new byte[][] {key};
					keyRef[0] = hash.finish();
					key = keyRef[0];
				}
				FSSL3SecureParams.ClientWriteIV = (byte[]) system.fpc_setlength_dynarr_generic(FSSL3SecureParams.ClientWriteIV, new byte[8], false, true);

				//Truncate array
				SBBufferUtils.sbMove(key,0,FSSL3SecureParams.ClientWriteIV,0,8);
				{
					byte[][] keyRef = new byte[][] {key};
					SBUtils.releaseArray(keyRef);
					key = keyRef[0];
				}
				hash.reset();

				hash.update(FSSL3SecureParams.ServerRandom,0,32);
				hash.update(FSSL3SecureParams.ClientRandom,0,32);

				{
					byte[][] keyRef = new byte[][] {key};
					keyRef[0] = hash.finish();
					key = keyRef[0];
				}
				FSSL3SecureParams.ServerWriteIV = (byte[]) system.fpc_setlength_dynarr_generic(FSSL3SecureParams.ServerWriteIV, new byte[8], false, true);

				//Truncate array
				SBBufferUtils.sbMove(key,0,FSSL3SecureParams.ServerWriteIV,0,8);
				{
					byte[][] keyRef = new byte[][] {key};
					SBUtils.releaseArray(keyRef);
					key = keyRef[0];
				}
			}

			finally
			{
				{
					Object[] hashHolder = new Object[] {hash};
					SBUtils.freeAndNil(hashHolder);
					hash = (TElHashFunction) hashHolder[0];
				}
			}

			FSSL3SecureParams.CipherSuite.KeySize = (byte) exportKeySize;
		}
	}

    // SSL 3.0 record layer: decrypting and encrypting records, setting up the cipher keys,
    // and calculating record MACs.
    protected final void ssl3Decrypt(byte[][] buf, int start, int len) {
		int bytes;
		byte[] tmpBuf;

		tmpBuf = new byte[]{};

		if ((!(SBDumper.Dumper == null))) {
			if (SBDumper.Dumper.getLevel().fpcOrdinal() != 0) {
				SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(),
						"SSLServer", "SBSSLServer", "TElSSLServer", "SSL3Decrypt", ("Buffer: "));
				SBDumper.Dumper.writeBinary(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(),
						"SSLServer", "SBSSLServer", "TElSSLServer", "SSL3Decrypt", buf[0], start, len);
			}
		}

		if (((FDecBuffer == null ? 0 : FDecBuffer.length) < len + FInputCrypto.getBlockSize())) {

			tmpBuf = (byte[]) system.fpc_setlength_dynarr_generic(tmpBuf, new byte[len + FInputCrypto.getBlockSize()],
					false, true);
			try {
				byte[][] tempTernaryArray;
				tempTernaryArray = new byte[1][];
				system.fpc_initialize_array_dynarr(tempTernaryArray, 0);
				tempTernaryArray[0] = tmpBuf;
				bytes = FInputCrypto.decryptUpdate(buf[0], start, len, tempTernaryArray, 0,
						len + FInputCrypto.getBlockSize());
				tmpBuf = tempTernaryArray[0];
				SBBufferUtils.sbMove(tmpBuf, 0, buf[0], start, bytes);
			} finally {
				// release the temporary buffer
				byte[][] tempLocal0 = new byte[1][];
				system.fpc_initialize_array_dynarr(tempLocal0, 0);
				tempLocal0[0] = tmpBuf;
				SBUtils.releaseArray(tempLocal0);
				tmpBuf = tempLocal0[0];
			}
		} else {
			byte[][] tempTernaryArray;
			tempTernaryArray = new byte[1][];
			system.fpc_initialize_array_dynarr(tempTernaryArray, 0);
			tempTernaryArray[0] = FDecBuffer;
			bytes = FInputCrypto.decryptUpdate(buf[0], start, len, tempTernaryArray, 0,
					len + FInputCrypto.getBlockSize());
			FDecBuffer = tempTernaryArray[0];
			SBBufferUtils.sbMove(FDecBuffer, 0, buf[0], start, bytes);
		}

		if ((!(SBDumper.Dumper == null))) {
			if (SBDumper.Dumper.getLevel().fpcOrdinal() != 0) {
				SBDumper.Dumper.writeBinary(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(),
						"SSLServer", "SBSSLServer", "TElSSLServer", "SSL3Decrypt", buf[0], start,
						bytes);
			}
		}
	}

    protected final void ssl3InitializeKeys() {
		int algorithm;

		if ((!(SBDumper.Dumper == null))) {
			if (SBDumper.Dumper.getLevel().fpcOrdinal() != 0) {
				SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(),
						"SSLServer", "SBSSLServer", "TElSSLServer", "SSL3InitializeKeys", ("Start"));
			}
		}

		// map the suite's bulk cipher to the crypto factory's algorithm id
		switch (FSSL3SecureParams.CipherSuite.EncryptAlgorithm.fpcOrdinal()) {
		case 0:
			algorithm = 28682;
			break;
		case 1:
			algorithm = 28673;
			break;
		case 2:
			algorithm = 28676;
			break;
		case 3:
			algorithm = 28674;
			break;
		case 4:
			algorithm = 28675;
			break;
		case 5:
			algorithm = 28692;
			break;
		case 6:
			algorithm = 28677;
			break;
		case 7:
			algorithm = 28679;
			break;
		case 10:
			algorithm = 28704;
			break;
		default:
			algorithm = 32767;
			break;
		}

		resetCryptos();

		try {
			TElSymmetricCryptoFactory scf = new TElSymmetricCryptoFactory();
			try {
				FInputCrypto = scf.createInstance(algorithm, TSBSymmetricCryptoMode.cmDefault);
				FOutputCrypto = scf.createInstance(algorithm, TSBSymmetricCryptoMode.cmDefault);
			} finally {
				Object[] scfHolder = {scf};
				SBUtils.freeAndNil(scfHolder);
				scf = (TElSymmetricCryptoFactory) scfHolder[0];
			}
		} catch (Exception e) {
			if (SBBaseClasses.defaultExceptionHandler(e, getInternalObjectID())) {
				throw e;
			}
		}

		if ((FInputCrypto == null) || (FOutputCrypto == null)) {
			doError(SBSSLCommon.convertAlertDescriptionToErrorCode(TSBAlertDescription.adIllegalParameter), true,
					false);
			doCloseConnection(TSBCloseReason.crError);
			FError = true;
			return;
		}

		try {
			FInputKeyMaterial = new TElSymmetricKeyMaterial(null);
			FInputKeyMaterial.setKey(FSSL3SecureParams.ClientWriteKey);
			FInputKeyMaterial.setIV(FSSL3SecureParams.ClientWriteIV);

			FOutputKeyMaterial = new TElSymmetricKeyMaterial(null);
			FOutputKeyMaterial.setKey(FSSL3SecureParams.ServerWriteKey);
			FOutputKeyMaterial.setIV(FSSL3SecureParams.ServerWriteIV);

			FInputCrypto.setKeyMaterial(FInputKeyMaterial);
			FInputCrypto.setPadding(TSBSymmetricCipherPadding.cpNone);
			FOutputCrypto.setKeyMaterial(FOutputKeyMaterial);
			FOutputCrypto.setPadding(TSBSymmetricCipherPadding.cpNone);
			FInputCrypto.initializeDecryption();
			FOutputCrypto.initializeEncryption();

			FSSL3SecureParams.CipherSuite.fpcDeepCopy(FSSL3SecureParams.PrevCipherSuite);
		} catch (Exception E) {
			if (SBBaseClasses.defaultExceptionHandler(E, getInternalObjectID())) {
				throw E;
			}
			doError(SBSSLCommon.convertAlertDescriptionToErrorCode(TSBAlertDescription.adIllegalParameter), true,
					false);
			doCloseConnection(TSBCloseReason.crError);
			FError = true;
		}

	}

    protected final void ssl3Encrypt(byte[] buf, int start, int len, byte[] MAC, int macStart, int macLen, byte[][] outBuf, int outStart, TSBInteger outLen) {
		byte[] pad;
		byte[][] tempTernaryArray = null;
		byte[][] tempTernaryArray2 = null;
		byte[][] tempTernaryArray3 = null;
		int inSz;
		int macOutSz;
		int padOutSz;
		int tmpLen1;
		int tmpLen2;
		int tmpLen3;
		int tmpLen4;
		int padSz;
		int i;

		pad = new byte[]{};

		if ((!(SBDumper.Dumper == null))) {
			if (SBDumper.Dumper.getLevel().fpcOrdinal() != 0) {
				SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(),
						"SSLServer", "SBSSLServer", "TElSSLServer", "SSL3Encrypt", ("Input: "));
				SBDumper.Dumper.writeBinary(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(),
						"SSLServer", "SBSSLServer", "TElSSLServer", "SSL3Encrypt", buf, 0, len);
				SBDumper.Dumper.writeBinary(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(),
						"SSLServer", "SBSSLServer", "TElSSLServer", "SSL3Encrypt", MAC, 0, macLen);
			}
		}

		if (!FOutputCrypto.getIsStreamCipher()) {
			padSz = (len + macLen) % FOutputCrypto.getBlockSize();
			padSz = FOutputCrypto.getBlockSize() - padSz;
		} else {
			padSz = 0;
		}

		// each padding byte holds the padding length minus one
		pad = (byte[]) system.fpc_setlength_dynarr_generic(pad, new byte[padSz], false, true);
		for (i = 0; i <= padSz - 1; i++) {
			pad[i] = (byte) ((padSz - 1) & 255);
		}

		inSz = len + FOutputCrypto.getBlockSize();
		macOutSz = macLen + FOutputCrypto.getBlockSize();
		padOutSz = padSz + FOutputCrypto.getBlockSize();

		tempTernaryArray = new byte[1][];
		system.fpc_initialize_array_dynarr(tempTernaryArray, 0);
		tempTernaryArray[0] = outBuf[0];
		tmpLen1 = FOutputCrypto.encryptUpdate(buf, start, len, tempTernaryArray, outStart, inSz);
		outBuf[0] = tempTernaryArray[0];
		tempTernaryArray2 = new byte[1][];
		system.fpc_initialize_array_dynarr(tempTernaryArray2, 0);
		tempTernaryArray2[0] = outBuf[0];
		tmpLen2 = FOutputCrypto.encryptUpdate(MAC, macStart, macLen, tempTernaryArray2, outStart + tmpLen1,
				macOutSz);
		outBuf[0] = tempTernaryArray2[0];
		tmpLen3 = tmpLen1 + tmpLen2;
		tempTernaryArray3 = new byte[1][];
		system.fpc_initialize_array_dynarr(tempTernaryArray3, 0);
		tempTernaryArray3[0] = outBuf[0];
		tmpLen4 = FOutputCrypto.encryptUpdate(pad, 0, padSz, tempTernaryArray3, outStart + tmpLen3, padOutSz);
		outBuf[0] = tempTernaryArray3[0];
		tmpLen3 += tmpLen4;
		TSBInteger.assign(tmpLen3).fpcDeepCopy(outLen);

		if ((!(SBDumper.Dumper == null))) {
			if (SBDumper.Dumper.getLevel().fpcOrdinal() != 0) {
				SBDumper.Dumper.writeBinary(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(),
						"SSLServer", "SBSSLServer", "TElSSLServer", "SSL3Encrypt", outBuf[0], 0,
						TSBInteger.assign(outLen));
			}
		}

		byte[][] tempTernaryArray4;
		tempTernaryArray4 = new byte[1][];
		system.fpc_initialize_array_dynarr(tempTernaryArray4, 0);
		tempTernaryArray4[0] = pad;
		SBUtils.releaseArray(tempTernaryArray4);
		pad = tempTernaryArray4[0];
	}

    // SSL 3.0 MAC: hash(secret + pad2 + hash(secret + pad1 + seq_num + type + length + data))
    protected final void ssl3CalculateMAC(byte[] buf, int start, int len, byte recType, TSBEndPoint ep, byte[][] MAC, int macStart, TSBInteger macLen) {
		int recType2;
		byte[] padBuf;
		TElHashFunction hf;
		TSBDigestAlgorithm algorithm;
		long q;
		int i;
		byte[] hashVal;
		byte[] seqNumBuf;
		byte[] recLenBuf;
		Object[] tempArray2;
		Object[] tempArray3;

		recType2 = recType & 255;
		padBuf = new byte[]{};
		seqNumBuf = new byte[]{};
		recLenBuf = new byte[]{};
		algorithm = TSBDigestAlgorithm.daNULL;

		if ((!(SBDumper.Dumper == null))) {
			if (SBDumper.Dumper.getLevel().fpcOrdinal() != 0) {
				SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(),
						"SSLServer", "SBSSLServer", "TElSSLServer", "SSL3CalculateMAC", ("Start"));
			}
		}

		padBuf = (byte[]) system.fpc_setlength_dynarr_generic(padBuf, new byte[48], false, true);
		seqNumBuf = (byte[]) system.fpc_setlength_dynarr_generic(seqNumBuf, new byte[8], false, true);
		recLenBuf = (byte[]) system.fpc_setlength_dynarr_generic(recLenBuf, new byte[2], false, true);

		if (!FSecureHandshake) {
			algorithm = FSSL3SecureParams.CipherSuite.DigestAlgorithm;
		} else {
			algorithm = FSSL3SecureParams.PrevCipherSuite.DigestAlgorithm;
		}

		switch (algorithm.fpcOrdinal()) {
		case 2:
			for (i = 0; i <= 39; i++) {
				padBuf[i] = 0x36;
			}

			hf = new TElHashFunction(28929, (TElCustomCryptoProvider) null);
			try {
				if (ep.fpcOrdinal() != 1) {
					hf.update(FSSL3SecureParams.ClientWriteMACSecret, 0, 20);
				} else {
					hf.update(FSSL3SecureParams.ServerWriteMACSecret, 0, 20);
				}

				hf.update(padBuf, 0, 40);

				if (ep.fpcOrdinal() != 1) {
					q = FClientSeqNum;
				} else {
					q = FServerSeqNum;
				}

				seqNumBuf[0] = (byte) ((q >>> 56) & 0xFF);
				seqNumBuf[1] = (byte) ((q >>> 48) & 0xFF);
				seqNumBuf[2] = (byte) ((q >>> 40) & 0xFF);
				seqNumBuf[3] = (byte) ((q >>> 32) & 0xFF);
				seqNumBuf[4] = (byte) ((q >>> 24) & 0xFF);
				seqNumBuf[5] = (byte) ((q >>> 16) & 0xFF);
				seqNumBuf[6] = (byte) ((q >>> 8) & 0xFF);
				seqNumBuf[7] = (byte) (q & 0xFF);

				hf.update(seqNumBuf);
				hf.update(SBBufferUtils.getByteArrayFromByte(((byte) (recType2))));

				recLenBuf[0] = (byte) ((len >>> 8) & 0xFF);
				recLenBuf[1] = (byte) (len & 0xff);

				hf.update(recLenBuf);
				hf.update(buf, start, len);

				hashVal = hf.finish();

				hf.reset();

				if (ep.fpcOrdinal() != 1) {
					hf.update(FSSL3SecureParams.ClientWriteMACSecret, 0, 20);
				} else {
					hf.update(FSSL3SecureParams.ServerWriteMACSecret, 0, 20);
				}

				for (i = 0; i <= 39; i++) {
					padBuf[i] = 0x5c;
				}

				hf.update(padBuf, 0, 40);
				hf.update(hashVal);
				byte[][] tempTernaryArray2;
				tempTernaryArray2 = new byte[1][];
				system.fpc_initialize_array_dynarr(tempTernaryArray2, 0);
				tempTernaryArray2[0] = hashVal;
				SBUtils.releaseArray(tempTernaryArray2);
				hashVal = tempTernaryArray2[0];
				hashVal = hf.finish();
				TSBInteger.assign(hashVal == null ? 0 : hashVal.length).fpcDeepCopy(macLen);
				SBBufferUtils.sbMove(hashVal, 0, MAC[0], macStart, TSBInteger.assign(macLen));
				byte[][] tempTernaryArray3;
				tempTernaryArray3 = new byte[1][];
				system.fpc_initialize_array_dynarr(tempTernaryArray3, 0);
				tempTernaryArray3[0] = hashVal;
				SBUtils.releaseArray(tempTernaryArray3);
				hashVal = tempTernaryArray3[0];
			} finally {
				tempArray2 = new Object[1];
				tempArray2[0] = hf;
				SBUtils.freeAndNil(tempArray2);
				hf = (TElHashFunction) tempArray2[0];
			}

			break;
		case 1:
			for (i = 0; i <= 47; i++) {
				padBuf[i] = 0x36;
			}

			hf = new TElHashFunction(28930, (TElCustomCryptoProvider) null);
			try {
				if (ep.fpcOrdinal() != 1) {
					hf.update(FSSL3SecureParams.ClientWriteMACSecret, 0, 16);
				} else {
					hf.update(FSSL3SecureParams.ServerWriteMACSecret, 0, 16);
				}

				hf.update(padBuf);

				if (ep.fpcOrdinal() != 1) {
					q = FClientSeqNum;
				} else {
					q = FServerSeqNum;
				}

				seqNumBuf[0] = (byte) ((q >>> 56) & 0xFF);
				seqNumBuf[1] = (byte) ((q >>> 48) & 0xFF);
				seqNumBuf[2] = (byte) ((q >>> 40) & 0xFF);
				seqNumBuf[3] = (byte) ((q >>> 32) & 0xFF);
				seqNumBuf[4] = (byte) ((q >>> 24) & 0xFF);
				seqNumBuf[5] = (byte) ((q >>> 16) & 0xFF);
				seqNumBuf[6] = (byte) ((q >>> 8) & 0xFF);
				seqNumBuf[7] = (byte) (q & 0xFF);

				hf.update(seqNumBuf);
				hf.update(SBBufferUtils.getByteArrayFromByte(((byte) (recType2))));

				recLenBuf[0] = (byte) ((len >>> 8) & 0xFF);
				recLenBuf[1] = (byte) (len & 0xff);

				hf.update(recLenBuf);
				hf.update(buf, start, len);

				hashVal = hf.finish();

				hf.reset();

				if (ep.fpcOrdinal() != 1) {
					hf.update(FSSL3SecureParams.ClientWriteMACSecret, 0, 16);
				} else {
					hf.update(FSSL3SecureParams.ServerWriteMACSecret, 0, 16);
				}

				for (i = 0; i <= 47; i++) {
					padBuf[i] = 0x5c;
				}

				hf.update(padBuf);
				hf.update(hashVal);

				byte[][] tempTernaryArray4;
				tempTernaryArray4 = new byte[1][];
				system.fpc_initialize_array_dynarr(tempTernaryArray4, 0);
				tempTernaryArray4[0] = hashVal;
				SBUtils.releaseArray(tempTernaryArray4);
				hashVal = tempTernaryArray4[0];
				hashVal = hf.finish();

				TSBInteger.assign(hashVal == null ? 0 : hashVal.length).fpcDeepCopy(macLen);
				SBBufferUtils.sbMove(hashVal, 0, MAC[0], macStart, TSBInteger.assign(macLen));
				byte[][] tempTernaryArray5;
				tempTernaryArray5 = new byte[1][];
				system.fpc_initialize_array_dynarr(tempTernaryArray5, 0);
				tempTernaryArray5[0] = hashVal;
				SBUtils.releaseArray(tempTernaryArray5);
				hashVal = tempTernaryArray5[0];
			} finally {
				tempArray3 = new Object[1];
				tempArray3[0] = hf;
				SBUtils.freeAndNil(tempArray3);
				hf = (TElHashFunction) tempArray3[0];
			}

			break;
		default:
			TSBInteger.assign(0).fpcDeepCopy(macLen);
			break;
		}

		byte[][] tempTernaryArray6;
		tempTernaryArray6 = new byte[1][];
		system.fpc_initialize_array_dynarr(tempTernaryArray6, 0);
		tempTernaryArray6[0] = padBuf;
		SBUtils.releaseArray(tempTernaryArray6);
		padBuf = tempTernaryArray6[0];
		byte[][] tempTernaryArray7;
		tempTernaryArray7 = new byte[1][];
		system.fpc_initialize_array_dynarr(tempTernaryArray7, 0);
		tempTernaryArray7[0] = seqNumBuf;
		SBUtils.releaseArray(tempTernaryArray7);
		seqNumBuf = tempTernaryArray7[0];
		byte[][] tempTernaryArray8;
		tempTernaryArray8 = new byte[1][];
		system.fpc_initialize_array_dynarr(tempTernaryArray8, 0);
		tempTernaryArray8[0] = recLenBuf;
		SBUtils.releaseArray(tempTernaryArray8);
		recLenBuf = tempTernaryArray8[0];

	}

  protected final void ssl3CalculateFinishedDigest(TSBEndPoint AEndPoint, byte[][] AData)
  {
    if (SBDumper.Dumper != null && SBDumper.Dumper.getLevel().fpcOrdinal() != 0)
    	SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "SSLServer", "SBSSLServer", "TElSSLServer", "SSL3CalculateFinishedDigest", "Start");
    byte[] buffer = new byte[0];
    TElHashFunction mac1 = null;
    TElHashFunction mac2 = null;
    {{
    buffer = (byte[])system.fpc_setlength_dynarr_generic(buffer, new byte[48], false, true);
    byte[] sender = new byte[0];
    if (AEndPoint.fpcOrdinal() != 0) sender = TByteArrayConst.assign(SBSSLConstants.SB_SSL_SRVR);
    else  sender = TByteArrayConst.assign(SBSSLConstants.SB_SSL_CLNT);


      mac1 = (TElHashFunction)FHandshakeMD5.clone();
      mac2 = (TElHashFunction)FHandshakeSHA1.clone();
      mac1.update(sender);
      mac2.update(sender);

    if (FSSL3SecureParams.CipherSuite.KeyExchangeAlgorithm.fpcOrdinal() != 0)
    	{
      mac1.update(FSSL3SecureParams.MasterSecret, 0, 48);
      mac2.update(FSSL3SecureParams.MasterSecret, 0, 48);
    }

      byte[][] smem0 = new byte[1][];
      system.fpc_initialize_array_dynarr(smem0, 0);
      smem0[0] = sender;
      SBUtils.releaseArray(smem0);
      sender = smem0[0];


      // SSL 3.0 inner padding (pad_1)
      int i = -1;
      do
      { i++;

      buffer[i] = (byte) 0x36;
    }
  while ((!( i >=  48 - 1)));
      mac1.update(buffer, 0, 48);
      mac2.update(buffer, 0, 40);
      byte[] secondPass1 = mac1.finish();
      byte[] secondPass2 = mac2.finish();
      mac1.reset();
      mac2.reset();
    if (FSSL3SecureParams.CipherSuite.KeyExchangeAlgorithm.fpcOrdinal() != 0)
    	{
      mac1.update(FSSL3SecureParams.MasterSecret, 0, 48);
      mac2.update(FSSL3SecureParams.MasterSecret, 0, 48);
    }

      // SSL 3.0 outer padding (pad_2)
      i = -1;
      do
      { i++;

      buffer[i] = (byte) 0x5C;
    }
  while ((!( i >=  48 - 1)));
      mac1.update(buffer, 0, 48);
      mac2.update(buffer, 0, 40);
      mac1.update(secondPass1);
      byte[][] smem1 = new byte[1][];
      system.fpc_initialize_array_dynarr(smem1, 0);
      smem1[0] = secondPass1;
      SBUtils.releaseArray(smem1);
      secondPass1 = smem1[0];


      mac2.update(secondPass2);
      byte[][] smem2 = new byte[1][];
      system.fpc_initialize_array_dynarr(smem2, 0);
      smem2[0] = secondPass2;
      SBUtils.releaseArray(smem2);
      secondPass2 = smem2[0];


      byte[] buffer1 = mac1.finish();
      byte[] buffer2 = mac2.finish();
      AData[0] = (byte[])system.fpc_setlength_dynarr_generic(AData[0], new byte[36], false, true);
      SBBufferUtils.sbMove(buffer1, 0, AData[0], 0, 16);
      SBBufferUtils.sbMove(buffer2, 0, AData[0], 16, 20);



      byte[][] smem3 = new byte[1][];
      system.fpc_initialize_array_dynarr(smem3, 0);
      smem3[0] = buffer1;
      SBUtils.releaseArray(smem3);
      buffer1 = smem3[0];


      byte[][] smem4 = new byte[1][];
      system.fpc_initialize_array_dynarr(smem4, 0);
      smem4[0] = buffer2;
      SBUtils.releaseArray(smem4);
      buffer2 = smem4[0];


      byte[][] smem5 = new byte[1][];
      system.fpc_initialize_array_dynarr(smem5, 0);
      smem5[0] = buffer;
      SBUtils.releaseArray(smem5);
      buffer = smem5[0];


  }}
  }

  protected final boolean ssl3VerifyMAC(byte[] ABuffer, int AOffset, int ABufferSize, byte AContentType)
  {
    boolean ssl3VerifyMAC = true;
      TSBInteger macSize = new TSBInteger();
      byte[] MAC = new byte[0];
      byte[] buffer = new byte[0];
      int amc, rcp, psl;
      TSBDigestAlgorithm CurrentDigest = TSBDigestAlgorithm.daNULL;
      TSBEncryptAlgorithm CurrentCipher = TSBEncryptAlgorithm.eaNULL;

    if (SBDumper.Dumper != null && SBDumper.Dumper.getLevel().fpcOrdinal() != 0)
    	SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "SSLServer", "SBSSLServer", "TElSSLServer", "SSL3VerifyMAC", "Start");
    if (!FSecureHandshake)
    	{
      CurrentDigest = FSSL3SecureParams.CipherSuite.DigestAlgorithm;
      CurrentCipher = FSSL3SecureParams.CipherSuite.EncryptAlgorithm;
    }
    else  
  	{
      CurrentDigest = FSSL3SecureParams.PrevCipherSuite.DigestAlgorithm;
      CurrentCipher = FSSL3SecureParams.PrevCipherSuite.EncryptAlgorithm;
    }

    MAC = (byte[])system.fpc_setlength_dynarr_generic(MAC, new byte[20], false, true);
    // stream and null ciphers carry no padding
    if ((CurrentCipher.fpcOrdinal() == 1) || (CurrentCipher.fpcOrdinal() == 0)) psl = -1;
    else  
  	if (ABufferSize < 1) psl = 0;
    else  
  	psl = ABuffer[AOffset + ABufferSize - 1] & 0xff;
    if ((CurrentDigest.fpcOrdinal() == 1)) {
      TSBInteger.assign(20).fpcDeepCopy(macSize);
		amc = ABufferSize - 16 - (psl + 1);
      if (amc < 0) {
				int imc = ABufferSize - 16;
				byte[][] smem0 = new byte[1][];
				system.fpc_initialize_array_dynarr(smem0, 0);
				smem0[0] = MAC;
				ssl3CalculateMAC(ABuffer, AOffset, (int)(SBUtils.max(imc, 0L)), AContentType, TSBEndPoint.epClient, smem0, 0, macSize);
				MAC = smem0[0];


        // the result of this comparison is ignored
        SBBufferUtils.compareMem(MAC, 0, MAC, 0, 16);
				ssl3VerifyMAC = false;
      }
        else {
				byte[][] smem1 = new byte[1][];
				system.fpc_initialize_array_dynarr(smem1, 0);
				smem1[0] = MAC;
				ssl3CalculateMAC(ABuffer, AOffset, amc, AContentType, TSBEndPoint.epClient, smem1, 0, macSize);
				MAC = smem1[0];


        if (TSBInteger.greater_or_equal(macSize, 16)) {
				rcp = 16;
				ssl3VerifyMAC = SBBufferUtils.compareMem(MAC, 0, ABuffer, AOffset + ABufferSize - rcp - (psl + 1), rcp);
        }
        else {
				ssl3VerifyMAC = false;
        }
      }
    }
    else  
  	if ((CurrentDigest.fpcOrdinal() == 2)) {
      TSBInteger.assign(20).fpcDeepCopy(macSize);

		amc = ABufferSize - 20 - (psl + 1);
      if (amc < 0) {
				int imc = ABufferSize - 20;
				byte[][] smem2 = new byte[1][];
				system.fpc_initialize_array_dynarr(smem2, 0);
				smem2[0] = MAC;
				ssl3CalculateMAC(ABuffer, AOffset, (int)(SBUtils.max(imc, 0L)), AContentType, TSBEndPoint.epClient, smem2, 0, macSize);
				MAC = smem2[0];


        // the result of this comparison is ignored
        SBBufferUtils.compareMem(MAC, 0, MAC, 0, 20);
				ssl3VerifyMAC = false;
      }
        else {
				byte[][] smem3 = new byte[1][];
				system.fpc_initialize_array_dynarr(smem3, 0);
				smem3[0] = MAC;
				ssl3CalculateMAC(ABuffer, AOffset, amc, AContentType, TSBEndPoint.epClient, smem3, 0, macSize);
				MAC = smem3[0];


        if (TSBInteger.greater_or_equal(macSize, 20)) {
				rcp = 20;
				ssl3VerifyMAC = SBBufferUtils.compareMem(MAC, 0, ABuffer, AOffset + ABufferSize - rcp - (psl + 1), rcp);
        }
        else {
				ssl3VerifyMAC = false;
        }
      }
    }
    else  
  	ssl3VerifyMAC = true;

      byte[][] smem4 = new byte[1][];
      system.fpc_initialize_array_dynarr(smem4, 0);
      smem4[0] = MAC;
      SBUtils.releaseArray(smem4);
      MAC = smem4[0];


      byte[][] smem5 = new byte[1][];
      system.fpc_initialize_array_dynarr(smem5, 0);
      smem5[0] = buffer;
      SBUtils.releaseArray(smem5);
      buffer = smem5[0];


    return ssl3VerifyMAC;
  }

  protected final void ssl3CalculateClientVerify(byte[][] AData)
  {
    byte[] buffer = new byte[0];
    TElHashFunction mac1 = null;
    TElHashFunction mac2 = null;
    {{
    buffer = (byte[])system.fpc_setlength_dynarr_generic(buffer, new byte[48], false, true);


      mac1 = (TElHashFunction)FHandshakeMD5.clone();
      mac2 = (TElHashFunction)FHandshakeSHA1.clone();

    mac1.update(FSSL3SecureParams.MasterSecret, 0, 48);
    mac2.update(FSSL3SecureParams.MasterSecret, 0, 48);

      // SSL 3.0 inner padding (pad_1)
      int i = -1;
      do
      { i++;

      buffer[i] = (byte) 0x36;
    }
  while ((!( i >=  48 - 1)));
      mac1.update(buffer, 0, 48);
      mac2.update(buffer, 0, 40);
      byte[] secondPass1 = mac1.finish();
      byte[] secondPass2 = mac2.finish();
      mac1.reset();
      mac2.reset();

    mac1.update(FSSL3SecureParams.MasterSecret, 0, 48);
    mac2.update(FSSL3SecureParams.MasterSecret, 0, 48);

      // SSL 3.0 outer padding (pad_2)
      i = -1;
      do
      { i++;

      buffer[i] = (byte) 0x5C;
    }
  while ((!( i >=  48 - 1)));
      mac1.update(buffer, 0, 48);
      mac2.update(buffer, 0, 40);
      mac1.update(secondPass1);
      byte[][] smem0 = new byte[1][];
      system.fpc_initialize_array_dynarr(smem0, 0);
      smem0[0] = secondPass1;
      SBUtils.releaseArray(smem0);
      secondPass1 = smem0[0];


      mac2.update(secondPass2);
      byte[][] smem1 = new byte[1][];
      system.fpc_initialize_array_dynarr(smem1, 0);
      smem1[0] = secondPass2;
      SBUtils.releaseArray(smem1);
      secondPass2 = smem1[0];


      byte[] buffer1 = mac1.finish();
      byte[] buffer2 = mac2.finish();
      SBBufferUtils.sbMove(buffer1, 0, AData[0], 0, 16);
      SBBufferUtils.sbMove(buffer2, 0, AData[0], 16, 20);


      byte[][] smem2 = new byte[1][];
      system.fpc_initialize_array_dynarr(smem2, 0);
      smem2[0] = buffer1;
      SBUtils.releaseArray(smem2);
      buffer1 = smem2[0];


      byte[][] smem3 = new byte[1][];
      system.fpc_initialize_array_dynarr(smem3, 0);
      smem3[0] = buffer2;
      SBUtils.releaseArray(smem3);
      buffer2 = smem3[0];


      byte[][] smem4 = new byte[1][];
      system.fpc_initialize_array_dynarr(smem4, 0);
      smem4[0] = buffer;
      SBUtils.releaseArray(smem4);
      buffer = smem4[0];


  }}
  }

  protected final TSSLCipherSuite ssl3GetCipherSuite(int AIndex)
  {
    TSSLCipherSuite ssl3GetCipherSuite = new TSSLCipherSuite();
      int i;

	  int smem0 = -1;
      do
      { smem0++;
	  i = smem0;


    }
  while (!((SBSSLServer.SSL3Suites[smem0] == AIndex) || (smem0 >=  45)));
    if (i >=  45 && SBSSLServer.SSL3Suites[i] != AIndex) i = 0;
    ssl3GetCipherSuite.Index = (short)AIndex;
    ssl3GetCipherSuite.first = (byte) (SBSSLServer.SSL3SuitesFirsts[i] & 0xff);
    ssl3GetCipherSuite.second = (byte) (SBSSLServer.SSL3SuitesSeconds[i] & 0xff);
    ssl3GetCipherSuite.third = (byte) 0;
    ssl3GetCipherSuite.Exportable = SBSSLServer.SSL3SuitesExportables[i];
    ssl3GetCipherSuite.EncryptAlgorithm = SBSSLServer.SSL3SuitesEncryptions[i];
    ssl3GetCipherSuite.DigestAlgorithm = SBSSLServer.SSL3SuitesDigests[i];
    ssl3GetCipherSuite.KeyExchangeAlgorithm = SBSSLServer.SSL3SuitesExchanges[i];
    ssl3GetCipherSuite.HashSize = (byte) (SBSSLServer.SSL3SuitesHashSizes[i] & 0xff);
    ssl3GetCipherSuite.KeySize = (byte) (SBSSLServer.SSL3SuitesKeySizes[i] & 0xff);
    ssl3GetCipherSuite.IVSize = (byte) (SBSSLServer.SSL3SuitesIVSizes[i] & 0xff);
    ssl3GetCipherSuite.BlockSize = (byte) (SBSSLServer.SSL3SuitesIVSizes[i] & 0xff);
    ssl3GetCipherSuite.SignatureAlgorithm = SBSSLServer.SSL3SuitesSignatures[i];
    ssl3GetCipherSuite.KeyExchangeBits = 0;
    ssl3GetCipherSuite.PublicKeyBits = 0;
    ssl3GetCipherSuite.KeyExchangeGroup = 0;
    return ssl3GetCipherSuite;
  }

  protected final TSSLCipherSuite ssl3GetCipherSuite(int AFirst, int ASecond)
  {
    TSSLCipherSuite ssl3GetCipherSuite = new TSSLCipherSuite();
      int i;

	  int smem0 = -1;
      do
      { smem0++;
	  i = smem0;


    }
  while (!((((SBSSLServer.SSL3SuitesFirsts[smem0] & 0xff) == AFirst) && ((SBSSLServer.SSL3SuitesSeconds[smem0] & 0xff) == ASecond)) || (smem0 >=  45)));
    if (i >=  45 && !(((SBSSLServer.SSL3SuitesFirsts[i] & 0xff) == AFirst) && ((SBSSLServer.SSL3SuitesSeconds[i] & 0xff) == ASecond))) i = 0;
    ssl3GetCipherSuite.Index = (short)i;
    ssl3GetCipherSuite.first = (byte) (SBSSLServer.SSL3SuitesFirsts[i] & 0xff);
    ssl3GetCipherSuite.second = (byte) (SBSSLServer.SSL3SuitesSeconds[i] & 0xff);
    ssl3GetCipherSuite.third = (byte) 0;
    ssl3GetCipherSuite.Exportable = SBSSLServer.SSL3SuitesExportables[i];
    ssl3GetCipherSuite.EncryptAlgorithm = SBSSLServer.SSL3SuitesEncryptions[i];
    ssl3GetCipherSuite.DigestAlgorithm = SBSSLServer.SSL3SuitesDigests[i];
    ssl3GetCipherSuite.KeyExchangeAlgorithm = SBSSLServer.SSL3SuitesExchanges[i];
    ssl3GetCipherSuite.HashSize = (byte) (SBSSLServer.SSL3SuitesHashSizes[i] & 0xff);
    ssl3GetCipherSuite.KeySize = (byte) (SBSSLServer.SSL3SuitesKeySizes[i] & 0xff);
    ssl3GetCipherSuite.IVSize = (byte) (SBSSLServer.SSL3SuitesIVSizes[i] & 0xff);
    ssl3GetCipherSuite.BlockSize = (byte) (SBSSLServer.SSL3SuitesIVSizes[i] & 0xff);
    ssl3GetCipherSuite.SignatureAlgorithm = SBSSLServer.SSL3SuitesSignatures[i];
    ssl3GetCipherSuite.KeyExchangeBits = 0;
    ssl3GetCipherSuite.PublicKeyBits = 0;
    ssl3GetCipherSuite.KeyExchangeGroup = 0;
    return ssl3GetCipherSuite;
  }

  protected final void tls1AnalyzeBuffer()
  {
    if (FReceiveState.fpcOrdinal() != 0) {
      FReceiveState = TSBReceiveState.rsRecordHeaderWanted;
      byte[][] smem0 = new byte[1][];
      system.fpc_initialize_array_dynarr(smem0, 0);
      smem0[0] = FInBuffer;
      tls1ParseOnRecordLayer(smem0, 0, FInBufferIndex, 0, 0L);
      FInBuffer = smem0[0];
      FInBufferIndex = 0;
      FInBufferNeeded = 5;
    }
    else  
  	if ((FInBuffer[0] & 0xff) >= 20 && (FInBuffer[0] & 0xff) <= 24 && (FInBuffer[1] & 0xff) == 3 && (FInBuffer[2] & 0xff) >= 1 && (FInBuffer[2] & 0xff) <= 3) {
      FInBufferNeeded = ( /*Integer*/((FInBuffer[3] & 0xff)&0xFF) <<8) | (FInBuffer[4] & 0xff);
      FInBufferIndex = 0;
      if (FInBufferNeeded <= 0) {
        FReceiveState = TSBReceiveState.rsRecordHeaderWanted;
        FInBufferNeeded = 5;
      }
      else  
      	{
        FReceiveState = TSBReceiveState.rsRecordWanted;
        FRecordContentType = (byte) (FInBuffer[0] & 0xff);
        adjustInBufferSize();
      }
    }
    else  
  	{


      tls1SendServerAlert(2, 10);
      doError(SBSSLCommon.convertAlertDescriptionToErrorCode(TSBAlertDescription.adUnexpectedMessage), true, false);
      doCloseConnection(TSBCloseReason.crError);
      FError = true;
    }
  }

  protected final void tls13AnalyzeBuffer()
  {
    if (FReceiveState.fpcOrdinal() != 0) {
      FReceiveState = TSBReceiveState.rsRecordHeaderWanted;
      byte[][] smem0 = new byte[1][];
      system.fpc_initialize_array_dynarr(smem0, 0);
      smem0[0] = FInBuffer;
      tls13ParseOnRecordLayer(smem0, 0, FInBufferIndex);
      FInBuffer = smem0[0];
      FInBufferIndex = 0;
      FInBufferNeeded = 5;
    }
      else {
      if ((FInBuffer[0] & 0xff) >= 20 && (FInBuffer[0] & 0xff) <= 24 && (FInBuffer[1] & 0xff) == 3 && (FInBuffer[2] & 0xff) == 3) {
        FReceiveState = TSBReceiveState.rsRecordWanted;
        FInBufferIndex = 0;
        FInBufferNeeded = ( /*Integer*/((FInBuffer[3] & 0xff)&0xFF) <<8) | (FInBuffer[4] & 0xff);
        FRecordContentType = (byte) (FInBuffer[0] & 0xff);
        adjustInBufferSize();
      }
      else  
    	{


        sslSendAlertAndClose(2, 10, true, false, true);
      }
    }
  }

  protected final void dtlsAnalyzeBuffer()
  {
    FRecordContentType = (byte) (FInBuffer[0] & 0xff);
    if (((byte) (FInBuffer[0] & 0xff) < 20) || ((byte) (FInBuffer[0] & 0xff) > 24) || (FInBufferIndex < 13)) {
      tls1SendServerAlert(2, 10);
      doError(SBSSLCommon.convertAlertDescriptionToErrorCode(TSBAlertDescription.adUnexpectedMessage), true, false);
      doCloseConnection(TSBCloseReason.crError);
      FError = true;
    }

    else  
  	{
      byte[][] smem0 = new byte[1][];
      system.fpc_initialize_array_dynarr(smem0, 0);
      smem0[0] = FInBuffer;
      dtlsParseOnRecordLayer(smem0, 0, FInBufferIndex);
      FInBuffer = smem0[0];
    }
  }

    protected final void dtlsScheduleHandshakeMessage(int messageType, byte[] message, int index, int size)
    {


        byte[] header;
        int msgOffset;
        int remaining;
        int fragmentSize;
        int keysOffset;
        TElDTLSFlightItem flightItem;
        int maxPayload;

        maxPayload = FDatagramSize - 25;

        // Finished (20) and secured messages leave room for the MAC and block cipher overhead
        if ((this.FSecureHandshake) || (messageType == 20))
        {
            keysOffset = 2 * (FTLS1SecureParams.CipherSuite.BlockSize & 0xff);

            maxPayload -= ((FTLS1SecureParams.CipherSuite.HashSize & 0xff)) + keysOffset;
        }


        header = new byte[12];


        header[0] = (byte)(messageType & 0xff);

        header[1] = (byte)((size >>> 16) & 0xff);
        header[2] = (byte)((size >>> 8) & 0xff);
        header[3] = (byte)(size & 0xff);

        if (((short)(getOptions() & 2) == 2) && (SBSSLServer.SSL3HandshakeTypes[9] & 0xff) == (header[0] & 0xff))
                    FDTLSHandshakeMessageSeq++;

        header[4] = (byte)((FDTLSHandshakeMessageSeq >>> 8) & 0xff);
        header[5] = (byte)(FDTLSHandshakeMessageSeq & 0xff);



        remaining = size;
        msgOffset = 0;
        while (remaining >= 0)
        {
            fragmentSize = SBUtils.min(maxPayload, remaining);

            header[ 6] = (byte)((msgOffset >>> 16) & 0xff);
            header[ 7] = (byte)((msgOffset >>> 8) & 0xff);
            header[ 8] = (byte)(msgOffset & 0xff);

            header[ 9] = (byte)((fragmentSize >>> 16) & 0xff);
            header[10] = (byte)((fragmentSize >>> 8) & 0xff);
            header[11] = (byte)(fragmentSize & 0xff);

            flightItem = new TElDTLSFlightItem(TSSL3ContentType.ctHandshake, header, 0, 12,
                message, index + msgOffset, fragmentSize, FTLS1ServerEpoch);
            FDTLSFlight.add_2(flightItem);

            remaining -= fragmentSize;
            msgOffset += fragmentSize;

            if (remaining == 0)
                break;
        }

        header[6] = 0;
        header[7] = 0;
        header[8] = 0;
        header[9] = (byte)((size >>> 16) & 0xff);
        header[10] = (byte)((size >>> 8) & 0xff);
        header[11] = (byte)(size & 0xff);

        // HelloRequest (0) is never hashed, HelloVerifyRequest (3) only with option 2 set
        if ((messageType != 0) && ((messageType != 3) || ((short)(getOptions() & 2) == 2)))
        {
            if ((short)(getOptions() & 2) == 0)
            {
                FHandshakeMD5.update(header, 0, 12);
                FHandshakeSHA1.update(header, 0, 12);

                addToHandshakeBuffer(header, 0, 12, true);
            }

            FHandshakeMD5.update(message, index, size);
            FHandshakeSHA1.update(message, index, size);
            addToHandshakeBuffer(message, index, size, true);
        }

        FDTLSHandshakeMessageSeq++;

        {
            byte[][] headerHolder = new byte[1][];system.fpc_initialize_array_dynarr(headerHolder, 0);
            headerHolder[0] = header;
            SBUtils.releaseArray(headerHolder);header = headerHolder[0];}
    }

    protected final void dtlsScheduleChangeCipherSpecMessage(byte[] message, int index, int size)
    {
        TElDTLSFlightItem flightItem;


        if ((short)(getOptions() & 2) == 2)
        {
            message[1] = (byte)((FDTLSHandshakeMessageSeq >>> 8) & 0xff);
            message[2] = (byte)(FDTLSHandshakeMessageSeq & 0xff);
        }

        flightItem = new TElDTLSFlightItem(TSSL3ContentType.ctChangeCipherSpec,
            SBUtils.emptyArray(), 0, 0, message, index, size, FTLS1ServerEpoch);
        FDTLSFlight.add_2(flightItem);

        FTLS1ServerEpoch++;
        dtlsResetSequenceNumber(true);
    }

    protected final void dtlsParseOnRecordLayer(byte[][] buffer, int bufferOffset, int size)
    {
        int length;


        while (size >= 13)
        {
            // stop at the first record whose version does not match
            if (((buffer[0][bufferOffset + 1] & 0xff) != (FSSLVersion.Major & 0xff)) || (((buffer[0][bufferOffset + 2] & 0xff) != (FSSLVersion.Minor & 0xff)) && ((buffer[0][bufferOffset + 2] & 0xff) != 0xfd) && ((buffer[0][bufferOffset + 2] & 0xff) != 0xff)) )
                break;

            FRecordContentType = (byte)(buffer[0][bufferOffset] & 0xff);

            int recordEpoch = (buffer[0][bufferOffset + 3] & 0xff)
            << 8 | (buffer[0][bufferOffset + 4] & 0xff);

            long recordSeq = (long)(buffer[0][bufferOffset + 5] & 0xff)
            << 40 | ((buffer[0][bufferOffset + 6] & 0xff) & 0xFFFFFFFFL)
            | (((buffer[0][bufferOffset + 7] & 0xff) << 24) & 0xFFFFFFFFL)
            | (((buffer[0][bufferOffset + 8] & 0xff) << 16) & 0xFFFFFFFFL)
            | (((buffer[0][bufferOffset + 9] & 0xff) << 8) & 0xFFFFFFFFL)
            | (buffer[0][bufferOffset + 10] & 0xff);


            length = (buffer[0][bufferOffset + 11] & 0xff) << 8 | (buffer[0][bufferOffset + 12] & 0xff);


            if (((recordEpoch == FTLS1ClientEpoch) || (recordEpoch == FTLS1ClientEpoch - 1)) &&
                (!dtlsIsPacketReceived(recordSeq, recordEpoch == FTLS1ClientEpoch - 1) ))
            {
                FTLS1LastPacketEpoch = recordEpoch;

                if (length + 13 <= size)
                {
                    if ((recordEpoch == FTLS1ClientEpoch) || (recordEpoch == FTLS1ClientEpoch - 1))
                        tls1ParseOnRecordLayer(buffer, bufferOffset + 13, length, recordEpoch, recordSeq);
                }
            }

            size -= 13 + length;
            bufferOffset += 13 + length;
        }
    }

    protected final void dtlsParseOnHandshakeLayer(byte[] buffer, int bufferOffset, int size)
    {
        int length;
        int messageType;
        int messageSeq;
        int fragmentOffset;
        int fragmentLen;

        while ((size >= 12))
        {
            messageType = (buffer[bufferOffset] & 0xff);
            length = (((buffer[bufferOffset + 1] & 0xff) << 16 | (buffer[bufferOffset + 2] & 0xff) << 8 | (buffer[bufferOffset + 3] & 0xff)));
            messageSeq = (((buffer[bufferOffset + 4] & 0xff) << 8 | (buffer[bufferOffset + 5] & 0xff) << 0));

            // a new ClientHello restarts the incoming message sequence
            if ((FServerState.fpcOrdinal() == 9) && (messageType == 1))
                FDTLSIncomingHandshakeMessageSeq = -1;

            fragmentOffset = (((buffer[bufferOffset + 6] & 0xff) << 16 | (buffer[bufferOffset + 7] & 0xff) << 8 | (buffer[bufferOffset + 8] & 0xff)));
            fragmentLen = (((buffer[bufferOffset + 9] & 0xff) << 16 | (buffer[bufferOffset + 10] & 0xff) << 8 | (buffer[bufferOffset + 11] & 0xff)));

            if (FDTLSIncomingHandshakeMessageSeq < messageSeq)
            {
                if (fragmentLen + 12 <= size)
                    FDTLSIncomingFlight.add_2(new TElDTLSFlightItem(messageType, length,
                        messageSeq, fragmentOffset, fragmentLen, buffer, bufferOffset + 12));
            }

            size -= 12 + fragmentLen;
            bufferOffset += 12 + fragmentLen;
        }

        dtlsAttemptProcessFlight();
    }

    protected final void dtlsParseOnChangeCipherSpecLayer(byte[] buffer, int bufferOffset, int size)
    {


        dtlsSavePacketWindow();
        dtlsResetPacketWindow();

        FDTLSIncomingFlight.add_2(new TElDTLSFlightItem(TSSL3ContentType.ctChangeCipherSpec));

        dtlsAttemptProcessFlight();
    }

    protected final void dtlsAttemptProcessFlight()
    {
        byte[] packetBuf;

        packetBuf = new byte[0];

        if (dtlsHandshakePacketPresent(1))  // ClientHello
        {
            if (dtlsHandshakePacketCompleted(1))
            {
                packetBuf = dtlsAssembleCanonicalPacket(1);

                if ((!FClientHelloReceived) && FDTLSUseVerificationRequests)
                {
                    FClientHelloCache = SBBufferUtils.cloneArray(packetBuf);
                    FClientHelloReceived = true;

                    if ((short)(getOptions() & 2) == 2)
                    {

                        FHandshakeMD5.update(FClientHelloCache, 12, ((FClientHelloCache != null) ? FClientHelloCache.length : 0) - 12);
                        FHandshakeSHA1.update(FClientHelloCache, 12, ((FClientHelloCache != null) ? FClientHelloCache.length : 0) - 12);

                        addToHandshakeBuffer(FClientHelloCache, 12, ((FClientHelloCache != null) ? FClientHelloCache.length : 0) - 12, true);
                    }

                    dtlsInitFlight();

                    try
                    {
                        dtlsSendHelloVerifyRequest();
                    }
                    finally
                    {
                        dtlsFlushFlight();
                    }

                }
                else
                {
                    if (FDTLSUseVerificationRequests && ((short)(getOptions() & 2) == 0))
                    {
                        if (((FClientHelloCache != null) ? FClientHelloCache.length : 0) == ((packetBuf != null) ? packetBuf.length : 0))
                        {
                            SBBufferUtils.compareMem(FClientHelloCache, 0, packetBuf, 0, (packetBuf != null) ? packetBuf.length : 0);
                        }
                    }


                    dtlsInitFlight();

                    try
                    {
                        tls1ParseOnHandshakeLayer(packetBuf, 0, (packetBuf != null) ? packetBuf.length : 0);
                    }
                    finally
                    {
                        dtlsFlushFlight();
                    }
                }

                dtlsCompleteFlight();
            }
        }

        else if (dtlsHandshakePacketPresent(16))  // ClientKeyExchange
        {
            if (FServerState.fpcOrdinal() == 7)
            {
                if (dtlsHandshakePacketPresent(20) && dtlsHandshakePacketCompleted(20))  // Finished
                {
                    try
                    {
                        try
                        {
                            packetBuf = dtlsAssembleCanonicalPacket(20);

                            tls1ParseOnHandshakeLayer(packetBuf, 0, (packetBuf != null) ? packetBuf.length : 0);
                        }
                        finally
                        {
                            dtlsCompleteFlight();
                        }
                    }
                    finally
                    {
                        dtlsFlushFlight();
                    }
                }
            }
            else
            {
                boolean cliCertPresent;
                int certSeq;
                int cvSeq;
                boolean cliCertAndCVSPresent;

                // Certificate (11) and CertificateVerify (15)
                cliCertPresent = ((dtlsHandshakePacketPresent(11)) && (dtlsHandshakePacketPresent(15)));

                cliCertAndCVSPresent = (FClientAuthentication &&
                    (getAuthenticationLevel().fpcOrdinal() == 1) &&
                    (!cliCertPresent) );



                if (cliCertAndCVSPresent)
                    return;

                if (!cliCertPresent)
                {
                    cvSeq = dtlsGetHandshakePacketSeq(16);
                    certSeq = cvSeq;
                    if (dtlsHandshakePacketPresent(11))
                        certSeq = dtlsGetHandshakePacketSeq(11);
                }
                else
                {
                    certSeq = dtlsGetHandshakePacketSeq(11);
                    cvSeq = dtlsGetHandshakePacketSeq(15);
                }


                if (dtlsHandshakePacketRangeCompleted(certSeq, cvSeq, true))
                {
                    dtlsInitFlight();

                    for (int seq = certSeq - 1 , lastSeq = cvSeq ; ++seq <= lastSeq;)
                    {
                        packetBuf = dtlsAssembleCanonicalPacket(dtlsGetHandshakePacketBySeq(seq));
                        tls1ParseOnHandshakeLayer(packetBuf, 0, (packetBuf != null) ? packetBuf.length : 0);
                    }

                    tls1ParseOnChangeCipherSpecLayer();
                }
            }
        }


        else if (FRenegotiating && dtlsHandshakePacketRangeCompleted(0, -1, true))
        {
            try{
                tls1ParseOnChangeCipherSpecLayer();
            }
            finally
            {
                dtlsCompleteFlight();
            }
        }

        else if (FRenegotiating && dtlsHandshakePacketPresent(20) && dtlsHandshakePacketCompleted(20))
        {
            dtlsInitFlight();

            try
            {
                try
                {
                    int finishedSeq = dtlsGetHandshakePacketSeq(20);

                    for (int seq = finishedSeq - 1 , lastSeq = finishedSeq ; ++seq <= lastSeq;)
                    {
                        packetBuf = dtlsAssembleCanonicalPacket(dtlsGetHandshakePacketBySeq(seq));
                        tls1ParseOnHandshakeLayer(packetBuf, 0, (packetBuf != null) ? packetBuf.length : 0);
                    }
                }
                finally
                {
                    dtlsCompleteFlight();
                }
            }
            finally
            {
                dtlsFlushFlight();
            }
        }

        {
            byte[][] packetHolder = new byte[1][];system.fpc_initialize_array_dynarr(packetHolder, 0);
            packetHolder[0] = packetBuf;
            SBUtils.releaseArray(packetHolder);packetBuf = packetHolder[0];}

    }

    protected final void dtlsSendHelloVerifyRequest()
    {


        byte[] packet;
        byte[] cookie;
        int helloSize;

        packet = new byte[0];
        cookie = generateCookie();

        FDTLSCookie = SBBufferUtils.cloneArray(cookie);

        helloSize = ((cookie != null) ? cookie.length : 0) + 3;


        packet = (byte[]) system.fpc_setlength_dynarr_generic(packet, new byte[helloSize], false, true);

        packet[0] = (byte)(FSSLVersion.Major & 0xff);
        packet[1] = (byte)(FSSLVersion.Minor & 0xff);
        packet[2] = (byte)(((cookie != null) ? cookie.length : 0) & 0xff);

        SBBufferUtils.sbMove(cookie, 0, packet, 3, (cookie != null) ? cookie.length : 0);


        // HelloVerifyRequest
        tls1SendOnHandshakeLayer(3, packet, 0, (packet != null) ? packet.length : 0);


        {
            byte[][] packetHolder = new byte[1][];system.fpc_initialize_array_dynarr(packetHolder, 0);
            packetHolder[0] = packet;
            SBUtils.releaseArray(packetHolder);packet = packetHolder[0];}
        {
            byte[][] cookieHolder = new byte[1][];system.fpc_initialize_array_dynarr(cookieHolder, 0);
            cookieHolder[0] = cookie;
            SBUtils.releaseArray(cookieHolder);cookie = cookieHolder[0];}
    }

	protected final void tls1ParseOnRecordLayer(byte[][] buffer, int offset, int len, int epoch, long seqNum)
	{
		int padLength;
		boolean macOk;
		boolean padOk;
		boolean decryptOk;
		TSBEncryptAlgorithm decAlgorithm;
		int hashSize;
		int blockSize;
		boolean aead;
		byte[] data;
		int decLength;
		int dataOffset;
		int i, pl;

		decAlgorithm = TSBEncryptAlgorithm.eaNULL;
		decryptOk = true;
		if (SBDumper.Dumper != null)
		{
			if (SBDumper.Dumper.getLevel().fpcOrdinal() != 0)
			{
				SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "SSLServer", "SBSSLServer", "TElSSLServer", "TLS1ParseOnRecordLayer", "Buffer: ");
				SBDumper.Dumper.writeBinary(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "SSLServer", "SBSSLServer", "TElSSLServer", "TLS1ParseOnRecordLayer", buffer[0], 0, len);
			}
		}
		// Records read while the handshake is still being secured are processed with the previous
		// cipher suite. Only state 7 or a handshake that is not secured uses the current suite.
		if (!FSecureHandshake || (FServerState.fpcOrdinal() == 7))
		{
			decAlgorithm = FTLS1SecureParams.CipherSuite.EncryptAlgorithm;
			hashSize = (FTLS1SecureParams.CipherSuite.RealHashSize) & 0xff;
			blockSize = (FTLS1SecureParams.CipherSuite.BlockSize) & 0xff;
			aead = FTLS1SecureParams.CipherSuite.AEADCipher;
		}
		else
		{
			decAlgorithm = FTLS1SecureParams.PrevCipherSuite.EncryptAlgorithm;
			hashSize = (FTLS1SecureParams.PrevCipherSuite.RealHashSize) & 0xff;
			blockSize = (FTLS1SecureParams.PrevCipherSuite.BlockSize) & 0xff;
			aead = FTLS1SecureParams.PrevCipherSuite.AEADCipher;
		}

		data = buffer[0];
		macOk = true;
		padOk = true;
		// ciphers without padding have no padding length byte either
		padLength = -1;
		// DTLS epoch 0 records are always plaintext, even when the state would otherwise call for
		// decryption.
		if (((FServerState.fpcOrdinal() == 7) || (FServerState.fpcOrdinal() == 9) || FSecureHandshake) && (!FUseDTLS || (epoch != 0)))
		{
			if (decAlgorithm.fpcOrdinal() == 0)
			{
				decLength = len;
				decryptOk = true;
			}
			else
			{
				byte[][] buffer1 = new byte[1][];
				system.fpc_initialize_array_dynarr(buffer1, 0);
				buffer1[0] = buffer[0];
				int[] len1 = new int[] {len};
				decryptOk = tls1Decrypt((byte)(FRecordContentType & 0xff), buffer1, offset, len1, FUseDTLS && (FTLS1ClientEpoch != epoch), epoch, seqNum);
				buffer[0] = buffer1[0];
				len = len1[0];
				decLength = len;
			}
			dataOffset = offset;
			// Versions 8 and 16 carry an explicit IV in front of each non-AEAD record. A decrypted
			// record shorter than one block leaves nothing to parse.
			if ((FVersion == 8 || FVersion == 16) && !aead)
			{
				// skip the explicit IV
				if (decLength >= blockSize)
				{
					dataOffset = offset + blockSize;
					len = decLength - blockSize;
				}
				else
				{
					len = 0;
				}
			}
			else
			{
				len = decLength;
			}
			if (!aead)
			{
				macOk = tls1VerifyMAC(buffer[0], dataOffset, len, (byte)(FRecordContentType & 0xff), epoch, seqNum);
				if (FUseDTLS && macOk)
				{
					// The DTLS replay window only moves forward for records whose MAC checks out.
					// The flag tells it the record belongs to the epoch before the current one.
					dtlsUpdatePacketWindow(seqNum, (FTLS1ClientEpoch - 1) == epoch);
				}
				if (decAlgorithm.fpcOrdinal() != 1 && decAlgorithm.fpcOrdinal() != 0)
				{
					pl = (buffer[0][offset + decLength - 1]) & 0xff;
					// The pad byte must be smaller than the decrypted length; otherwise the
					// padding check below would read before the start of the record.
					padOk = !((decLength <= pl));

					if (padOk)
					{
						for (i = 0; i <= pl - 1; i++)
						{
							// Every padding byte must equal the pad length. The loop runs over all
							// pl bytes and does not stop at the first mismatch.
							padOk = padOk && ((buffer[0][offset + decLength - i - 2]) & 0xff) == pl;
						}
					}
					padLength = pl;
				}
				else
				{
					padOk = true;
				}
				// When there is no padding, padLength stays -1, so the -1 cancels and only the MAC
				// is removed.
				len = decLength - hashSize - padLength - 1;
				// Explicit-IV versions also subtract one block, because len here is measured from
				// the record offset, not from dataOffset. Example: 64 decrypted bytes, 16-byte
				// block, 20-byte MAC and a pad byte of 10 give 64-20-10-1-16 = 17 bytes of
				// content.
				if (FVersion == 8 || FVersion == 16)
				{
					len -= blockSize;
				}

				if (len < 0)
					len = 0;

			}
			else if (FUseDTLS)
			{
				dtlsUpdatePacketWindow(seqNum, (FTLS1ClientEpoch - 1) == epoch);
			}

			// MAC, padding and decryption failures all produce one bad_record_mac alert, so the
			// three cases cannot be told apart. Under DTLS the record is dropped silently and the
			// connection stays up.
			if (!decryptOk || !macOk || !padOk)
			{
				if (!FUseDTLS)
				{
					tls1SendServerAlert(2, 20);
					doError(SBSSLCommon.convertAlertDescriptionToErrorCode(TSBAlertDescription.adBadRecordMac), true, false);
					doCloseConnection(TSBCloseReason.crError);
					FError = true;
				}
				return;
			}

			if (FCompressionAlgorithm != 1)
			{
				data = buffer[0];
			}
			else
			{
				FDecompressionResult = new byte[0];
				// FDecompressionResult is cleared first, so a result left over from the previous
				// record is never passed on.
				if (!tls1Decompress(buffer[0], dataOffset, len))
				{
					tls1SendServerAlert(2, 30);
					doError(SBSSLCommon.convertAlertDescriptionToErrorCode(TSBAlertDescription.adDecompressionFailure), true, false);
					doCloseConnection(TSBCloseReason.crError);
					FError = true;
					return;
				}
				data = FDecompressionResult;
				dataOffset = 0;
				if (FDecompressionResult != null)
					len = FDecompressionResult.length;
				else
					len = 0;

			}
			offset = dataOffset;
		}
		else if (FUseDTLS)
		{
			dtlsUpdatePacketWindow(seqNum, (FTLS1ClientEpoch - 1) == epoch);
		}
		// The content type is rebased so that ChangeCipherSpec (20) becomes case 0, and so on up
		// to heartbeat (24). Any other type is ignored without an error.
		switch ((FRecordContentType & 0xff) - 20 & 0xff)
		{
			case 0:
				if (!FUseDTLS)
				{
					tls1ParseOnChangeCipherSpecLayer();
				}
				else
				{
					// A DTLS ChangeCipherSpec is only acted on when it arrives in the client's
					// current epoch.
					if (FTLS1ClientEpoch == epoch)
					{
						dtlsParseOnChangeCipherSpecLayer(data, offset, len);
					}
				}
				break;
			case 1:
				tls1ParseOnAlertLayer(data, offset, len);
				break;
			case 2:
				if (!FUseDTLS)
				{
					tls1ParseOnHandshakeLayer(data, offset, len);
				}
				else
				{
					dtlsParseOnHandshakeLayer(data, offset, len);
				}
				break;
			case 3:
				if (FUseDTLS)
				{
					dtlsStopRetransmissionTimer();
				}
				tls1ParseOnApplicationDataLayer(data, offset, len);
				break;
			case 4:
				if (!FUseDTLS)
				{
					tls1ParseOnHeartbeatLayer(data, offset, len);
				}
				else
				{
					dtlsParseOnHeartbeatLayer(data, offset, len);
				}
				break;
		}
		// The sequence number goes up once per record, including records that failed. Version 32
		// does not take part in this counter.
		if (FVersion != 32)
		{
			FClientSeqNum++;
		}
	}

	protected final void tls13ParseOnRecordLayer(byte[][] buffer, int offset, int len)
	{
		TSBInteger decLength = new TSBInteger();
		TSBInteger decType = new TSBInteger();
		TSBEncryptAlgorithm decAlgorithm = TSBEncryptAlgorithm.eaNULL;
		boolean isEarly;

		if (SBDumper.Dumper != null)
		{
			if (SBDumper.Dumper.getLevel().fpcOrdinal() != 0)
			{
				SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "SSLServer", "SBSSLServer", "TElSSLServer", "TLS13ParseOnRecordLayer", "Buffer: ");
				SBDumper.Dumper.writeBinary(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "SSLServer", "SBSSLServer", "TElSSLServer", "TLS13ParseOnRecordLayer", buffer[0], 0, len);
			}
		}
		// ChangeCipherSpec records (type 20) are skipped without any action.
		if ((FRecordContentType & 0xff) != 20)
		{
			isEarly = false;
			// In state 0 nothing is protected yet, so the record's own type and length are used
			// directly.
			if (FServerState.fpcOrdinal() == 0)
			{
				TSBInteger.assign(len).fpcDeepCopy(decLength);
				TSBInteger.assign((FRecordContentType & 0xff)).fpcDeepCopy(decType);
			}
			else
			{
				if ((FRecordContentType & 0xff) != 23)
				{
					doError(SBSSLCommon.convertAlertDescriptionToErrorCode(TSBAlertDescription.adUnexpectedMessage), true, false);
					doCloseConnection(TSBCloseReason.crError);
					return;
				}

				if (FExtensions.getEarlyData() && FServerState.fpcOrdinal() == 2)
				{
					isEarly = true;
				}
				TSBInteger.assign((FRecordContentType & 0xff)).fpcDeepCopy(decType);

				byte[][] buffer1 = new byte[1][];
				system.fpc_initialize_array_dynarr(buffer1, 0);
				buffer1[0] = buffer[0];
				boolean decryptOk = tls13DecryptRecord(buffer1, offset, len, decType, decLength);
				buffer[0] = buffer1[0];
				// early data the server did not accept is skipped, keeping the consequent read keys unchanged
				if (!decryptOk)
				{
					// A decryption failure while the server is in the early-data state, after the
					// client offered early data the server declined, discards the record and keeps
					// the connection open.
					if ((FServerState.fpcOrdinal() == 2) && FPeerExtensions.getEarlyData() && (!FExtensions.getEarlyData()))
					{
						return;
					}
				}

				// while accepted early data is being received, only application data and a non-empty EndOfEarlyData message may arrive
				if (isEarly)
				{
					if (!TSBInteger.equal(decType, 23))
					{
						// Byte 5 is the EndOfEarlyData message type; a handshake record that is
						// empty is rejected as well.
						if (!TSBInteger.equal(decType, 22) || !TSBInteger.greater(decLength, 0) || ((buffer[0][offset]) & 0xff) != 5)
						{
							sslSendAlertAndClose(2, 20, true, false, true);
							return;
						}
					}
				}

				if (!decryptOk)
				{
					sslSendAlertAndClose(2, 20, true, false, true);
					return;
				}
			}

			switch (decType.value - 20)
			{
				case 1:
					tls1ParseOnAlertLayer(buffer[0], offset, TSBInteger.assign(decLength));
					break;
				case 2:
					tls13ParseOnHandshakeLayer(buffer[0], offset, TSBInteger.assign(decLength));
					break;
				case 3:
					if (!isEarly)
					{
						doData(buffer[0], offset, TSBInteger.assign(decLength));
					}
					else
					{
						doEarlyData(buffer[0], offset, TSBInteger.assign(decLength));
					}
					break;
				case 4:
					tls1ParseOnHeartbeatLayer(buffer[0], offset, TSBInteger.assign(decLength));
					break;

				default:
					tls1SendServerAlert(2, 10);
					doError(SBSSLCommon.convertAlertDescriptionToErrorCode(TSBAlertDescription.adUnexpectedMessage), true, false);
					doCloseConnection(TSBCloseReason.crError);
					FError = true;
					break;
			}
		}
	}

	protected final void tls13RegisterNewSession()
	{
		TSBBoolean sessionCacheable;
		byte[] ticketKey;
		int ticketID;
		byte[] ticketNonce;
		int digestAlgorithm;
		byte[] resumptionSecret;
		String sname;
		TObject somo;
		byte[] emptyArray;

		emptyArray = new byte[0];
		sessionCacheable = new TSBBoolean();
		TSBBoolean.assign(false).fpcDeepCopy(sessionCacheable);
		somo = null;

		digestAlgorithm = SBSSLCommon.convertSSLDigestAlgorithm(FTLS1SecureParams.CipherSuite.DigestAlgorithm);
		// The digest size is converted from bits to bytes and used as the length of the derived
		// resumption secret.
		int sl = (TElHashFunction.getDigestSizeBits(TElHashFunction.class, digestAlgorithm,null)) >>> 3;
		ticketKey = (byte[])system.fpc_setlength_dynarr_generic(emptyArray, new byte[32], false, true);
		SBRandom.sbRndGenerate(ticketKey, 0, ticketKey != null ? ticketKey.length : 0);

		ticketNonce = (byte[])system.fpc_setlength_dynarr_generic(emptyArray, new byte[32], false, true);

		SBRandom.sbRndGenerate(ticketNonce, 0, ticketNonce != null ? ticketNonce.length : 0);
		resumptionSecret = hkdfExpandLabel(digestAlgorithm, FTLS13ResMasterSecret, SBStrUtils.strToUTF8("resumption"), ticketKey, sl);
		sname = "";
		if (FPeerExtensions.getServerName().getCount() > 0)
		{
			sname = FPeerExtensions.getServerName().getName(0).getName();
		}
		// The random ticket nonce also becomes the session ID that the session-created handler
		// receives.
		FTLS1SecureParams.SessionID = SBBufferUtils.cloneArray(ticketNonce);

		if (FOnSessionCreated.method.code != null)
		{
			TObject[] somoptr = new TObject[] {somo};
			FOnSessionCreated.invoke(this, ticketNonce, somoptr, sessionCacheable);
			somo = somoptr[0];
			// If the handler asks for the session to be cached but no pool exists, an exception is
			// raised. Without a pool, no ticket is sent at all.
			if (TSBBoolean.and(sessionCacheable, FSessionPool == null))
				throw new EElSecureServerError("Session pool is not available, can't store session information");

		}
		if (FSessionPool != null)
		{
			ticketID = SBRandom.sbRndGenerate(0);
			FSessionPool.addTLS13Session(this, FSessionTicketLifetime, ticketID, ticketKey, ticketNonce, resumptionSecret, digestAlgorithm, FTLS1SecureParams.CipherSuite.Index, sname, somo, sessionCacheable);
			tls13SendNewSessionTicket(FSessionTicketLifetime, ticketID, ticketKey, ticketNonce);
		}
	}

	protected final void tls13ParseOnHandshakeLayer(byte[] data, int offset, int len)
	{
		int bodyLength;
		int hashType, hashHsSz;
		boolean stop, cCorrect;
		byte[] nspool;

		if (SBDumper.Dumper != null)
		{
			if (SBDumper.Dumper.getLevel().fpcOrdinal() != 0)
				SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "SSLServer", "SBSSLServer", "TElSSLServer", "TLS13ParseOnHandshakeLayer", "Start");

		}
		stop = false;
		nspool = FHandshakeSpool;
		int spoolSize = FHandshakeSpool != null ? FHandshakeSpool.length : 0;
		nspool = (byte[])system.fpc_setlength_dynarr_generic(nspool, new byte[spoolSize + len], false, true);
		FHandshakeSpool = nspool;
		SBBufferUtils.sbMove(data, (offset), nspool, spoolSize, (len));
		do
		{
			if (FHandshakeSpool == null || (FHandshakeSpool.length < 4))
			{
				return;
			}
			cCorrect = true;
			spoolSize = FHandshakeSpool != null ? FHandshakeSpool.length : 0;
			// 24-bit big-endian body length after the one-byte message type
			bodyLength = (((FHandshakeSpool[3]) & 0xff)) | (((((FHandshakeSpool[1]) & 0xff)) << 16) & 0xff0000) | (((((FHandshakeSpool[2]) & 0xff)) << 8) & 0xff00);
			hashHsSz = 4 + bodyLength;
			
			// Nothing is removed from the spool until this loop sees a whole message: fewer than 4
			// header bytes, or a body longer than what has arrived, returns and leaves the bytes
			// for the next record.
			if (hashHsSz > spoolSize)
			{
				return;
			}
			hashType = (FHandshakeSpool[0] & 0xff);
			// Finished (20) and CertificateVerify (15) are added to the transcript only after they
			// have been verified below. That way each is checked against the transcript as it
			// stood before that message.
			if (hashType != 20 && hashType != 15)
			{
				hashType = (FHandshakeSpool[0] & 0xff);
				// Client Certificate (11) and EndOfEarlyData (5) are added with the flag set to
				// false, the same value used for verified CertificateVerify and Finished messages.
				addToHandshakeBuffer(FHandshakeSpool, 0, hashHsSz, (hashType != 11 && hashType != 5));
			}

			switch (FHandshakeSpool[0] & 0xff)
			{
				case 1:
					tls1ParseClientHello(FHandshakeSpool, 4, bodyLength);
					break;
				case 5:
					// EndOfEarlyData is only valid with an empty body, after early data was
					// accepted and while in state 2. It switches the read keys to the handshake
					// level.
					if (FExtensions.getEarlyData() && (FServerState.fpcOrdinal() == 2) && (bodyLength == 0))
					{
						tls13CalculateEncryptionKeys(TSBTLS13SecrecyLevel.slHandshake, true, false);
						FServerState = TSBServerState.ssClientEOEDReceived;
					}
					else
					{
						cCorrect = false;
						stop = true;
					}

					break;
				case 11:
					tls13ParseClientCertificate(FHandshakeSpool, 4, bodyLength);
					break;
				case 15:
					if (!tls13ParseCertificateVerify(FHandshakeSpool, 4, bodyLength))
					{
						cCorrect = false;
						stop = true;
					}
					else
					{
						addToHandshakeBuffer(FHandshakeSpool, 0, hashHsSz, false);
					}
					break;
				case 20:

					// If a certificate request was sent, Finished is only accepted when that
					// request ended with result 1 or 3.
					cCorrect = !FCertReqSent || (FCertReqResult.fpcOrdinal() == 1) || (FCertReqResult.fpcOrdinal() == 3);

					if (cCorrect && tls13ParseClientFinished(FHandshakeSpool, 4, bodyLength))
					{

						addToHandshakeBuffer(FHandshakeSpool, 0, hashHsSz, false);
						tls13CalculateEncryptionKeys(TSBTLS13SecrecyLevel.slMaster, true, false);
						// A ticket is only issued when the client advertised a PSK mode and there
						// is a handler or a pool to record the session.
						if (FPeerExtensions.getPSKExchangeModes().getEnabled() && (FPeerExtensions.getPSKExchangeModes().getPSKOnly() || FPeerExtensions.getPSKExchangeModes().getPSKWithDHE()))
						{
							if (FOnSessionCreated.method.code != null || FSessionPool != null)
								tls13RegisterNewSession();

						}
						FServerState = TSBServerState.ssApplicationDataTransfer;
						FActive = true;
						((TElServerSSLConnectionInfo)FConnectionInfo).initialize3((short) 32,
						SBSSLServer.TLS1Suites[FTLS1SecureParams.CipherSuite.Index & 0xffff], FLastChain, FClientCerts, getSessionID(),
						FTLS13SessionReused, FTLS1SecureParams.CipherSuite.KeyExchangeGroup,
						FTLS1SecureParams.CipherSuite.KeyExchangeAlgorithm,
						FTLS1SecureParams.CipherSuite.KeyExchangeBits,
						FTLS1SecureParams.CipherSuite.SignatureAlgorithm,
						FTLS1SecureParams.CipherSuite.PublicKeyBits);
						
						doOpenConnection();
					}
					else
					{
						cCorrect = false;
						stop = true;
					}

					break;
				case 21:
					// A handshake message of type 21 is consumed without being processed.
					break;
				case 24:
					tls13ParseKeyUpdateRequest(FHandshakeSpool, 4, bodyLength);
					break;

				default:
					cCorrect = false;
					stop = true;
					break;
			}

			if (cCorrect)
			{
				nspool = FHandshakeSpool;
				// The processed message is moved out of the spool, and the loop continues with any
				// bytes that follow it.
				int newBufLen = spoolSize - bodyLength - 4;
				SBBufferUtils.sbMove(nspool, hashHsSz, nspool, 0, newBufLen);


				nspool = (byte[])system.fpc_setlength_dynarr_generic(nspool, new byte[newBufLen], false, true);
				FHandshakeSpool = nspool;
			}
		}
		while (!(stop));

		// Any rejected message stops the loop with the message still in the spool, and the peer
		// receives a handshake_failure alert.
		if (!cCorrect)
			sslSendAlertAndClose(2, 40, true, false, true);
	}

	protected final void tls13ParseClientCertificate(byte[] buf, int offset, int len) 
	{
		byte[] certContext;
		int authenticatorLen;
		TElMemoryCertStorage certStorage;
		int certLen;
		TElX509Certificate currCert;
		TElX509CertificateValidateResult  s;
		
		boolean error = false;
		certContext = new byte[0];
		certStorage = null;
		
		// The certificate is only accepted after this server has sent a CertificateRequest, and
		// the body must hold at least the one-byte request-context length.
		if (FCertReqSent == false || len < 1) 
		{
			authenticatorLen = 0;
			error = true;
		}
		else 
		{
			authenticatorLen = (int)buf[offset] & 255;
			offset++;
			len--;
		}
		if ((!error) && (len >= authenticatorLen)) 
		{
			certContext = SBBufferUtils.cloneArrayPtr(buf, offset, authenticatorLen);
			offset += authenticatorLen;
			len -= authenticatorLen;
		}
		else 
			error = true;
		if (!error) 
		{
			// The echoed request context must match the one sent in CertificateRequest byte for
			// byte; a mismatch is treated as a bad certificate.
			if (!(SBBufferUtils.compareContent(FCertReqCtx, certContext))) 
				error = true;
		}
		if ((!error) && (len >= 3)) 
		{
			// The certificate_list length is a 24-bit big-endian value, so bytes 0x00 0x01 0x2C
			// give 300; authenticatorLen is reused here and from now on counts the bytes of the
			// list still to be read.
			authenticatorLen = (((int)buf[offset + 1] & 255) << 8) | (((int)buf[offset] & 255) << 16) | ((int)buf[offset + 2] & 255);
			offset += 3;
			len -= 3;
		}
		else 
		{
			authenticatorLen = 0;
			error = true;
		}
		if ((!error) && (len >= authenticatorLen)) 
		{
			if (authenticatorLen != 0) 
			{
				certStorage = new TElMemoryCertStorage(null);
				try 
				{
					while (authenticatorLen > 0) 
					{
						if (authenticatorLen >= 3) 
						{
							certLen = (((int)buf[offset + 1] & 255) << 8) | (((int)buf[offset] & 255) << 16) | ((int)buf[offset + 2] & 255);
							offset += 3;
							authenticatorLen -= 3;
							if (certLen <= authenticatorLen) 
							{
								currCert = null;
								try 
								{
									currCert = new TElX509Certificate(null);
									try 
									{
										// Each certificate is parsed into its own object and added
										// to the storage, and that object is freed afterwards. A
										// parse exception only sets the error flag, so the loop
										// stops after the offsets are advanced.
										currCert.loadFromBuffer(buf, offset, certLen);
										certStorage.add(currCert, false);
									}
									finally 
									{
										Object[] refToObj = {currCert};
										SBUtils.freeAndNil(refToObj);
										currCert = (TElX509Certificate) refToObj[0];
									}
								}
								catch (Exception ex) 
								{
									if ((SBDumper.Dumper != null) && (SBDumper.Dumper.getLevel().fpcOrdinal() != 0)) 
										SBDumper.Dumper.writeException(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "SSLServer", "SBSSLServer", "TElSSLServer", "TLS13ParseClientCertificate", ex);
									error = true;
								}
								offset += certLen;
								authenticatorLen -= certLen;
							}
							else 
								error = true;
						}
						else 
							error = true;
						// per-certificate extensions block
						if ((!error) && (authenticatorLen >= 2)) 
						{
							// The extensions length is a 16-bit field, and the 2 added covers that
							// field itself, so the whole block is consumed; an empty block (0x00
							// 0x00) still advances by 2.
							certLen = ((((int)buf[offset] & 255) << 8) | ((int)buf[offset + 1] & 255)) + 2;
							if (certLen > authenticatorLen) 
								error = true;
							else 
							{
								tls1ParseExtensions(buf, offset, certLen, TSBSSLExtensionDisposition.tedCertificate);
								offset += certLen;
								authenticatorLen -= certLen;
							}
						}
						if (error) 
							break;
					}
					if (certStorage.getCount() < 1) 
						error = true;
					if (!error) 
					{
						try 
						{
							certLen = certStorage.getCount() - 1;
							if (certLen >= 0) 
							{
								authenticatorLen = -1;
								do 
								{
									// The certificates are appended to FClientCerts in the order
									// they were received, so index 0 is the end-entity certificate
									// used below to pick the client key type.
									FClientCerts.add(certStorage.getCertificate(++authenticatorLen), true);
								} while (!(certLen <= authenticatorLen));
							}
							if (FChain != null) 
							{
								Object[] refToObj = {FChain};
								SBUtils.freeAndNil(refToObj);
								FChain = (TElX509CertificateChain) refToObj[0];
							}
							// Any chain left from an earlier certificate is freed first, and the
							// new chain is built from the first certificate received.
							FChain = certStorage.buildChain(0);
							s = new TElX509CertificateValidateResult();
							certLen = getChain().getCount();
							if (certLen - 1 >= 0) 
							{
								// Validation walks the chain from its last entry down to index 0,
								// and stops at the first certificate whose validity ordinal is not
								// 0.
								do 
								{
									--certLen;
									s.Validity = TSBCertificateValidity.cvInvalid;
									s.Reason = 0;
									doCertificateValidate(getChain().getCertificate(certLen), s);
									if (s.Validity.fpcOrdinal() != 0) 
									{
										error = true;
										break;
									}
								} while (certLen > 0);
							}
							if (!error) 
							{
								currCert = FClientCerts.getCertificate(0);
								FClientCertificateType = currCert.getPublicKeyAlgorithm();
								FClientCertHashAlgorithm = SBConstants.getHashAlgorithmBySigAlgorithm(currCert.getSignatureAlgorithm());
								// Only RSA, DSA, EC and EdDSA keys are accepted. EdDSA keys are
								// not copied into a parameter holder, and any other key type is
								// rejected as a bad certificate.
								if (currCert.getKeyMaterial() instanceof TElRSAKeyMaterial) 
								{
									FClientRSAParams.assign(currCert.getKeyMaterial());
									FClientCertReceived = true;
								}
								else if (currCert.getKeyMaterial() instanceof TElDSAKeyMaterial) 
								{
									FClientDSSParams.assign(currCert.getKeyMaterial());
									FClientCertReceived = true;
								}
								else if (currCert.getKeyMaterial() instanceof TElECKeyMaterial) 
								{
									FClientECParams.assign(currCert.getKeyMaterial());
									FClientCertReceived = true;
								}
								else if (currCert.getKeyMaterial() instanceof TElEdDSAKeyMaterial) 
									FClientCertReceived = true;
								else 
									error = true;
							}
						}
						catch (Exception ex) 
						{
							if ((SBDumper.Dumper != null) && (SBDumper.Dumper.getLevel().fpcOrdinal() != 0)) 
								SBDumper.Dumper.writeException(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "SSLServer", "SBSSLServer", "TElSSLServer", "TLS13ParseClientCertificate", ex);
							error = true;
						}
					}
					// This is set whenever at least one certificate was present, even if parsing,
					// chain validation or the key type check failed; in that case the error flag
					// still sends the alert below.
					FCertReqResult = TSBSSLCertReqResult.crrCertReceived;
				}
				finally 
				{
					Object[] refToObj = {certStorage};
					SBUtils.freeAndNil(refToObj);
					certStorage = (TElMemoryCertStorage) refToObj[0];
				}
			}
			else 
			{
				// An empty certificate_list is only fatal when the authentication level ordinal is
				// 1; at any other level the handshake goes on without a client certificate.
				FCertReqResult = TSBSSLCertReqResult.crrEmptyCertReceived;
				if (FAuthenticationLevel.fpcOrdinal() == 1) 
					error = true;
			}
		}
		// fatal alert, bad_certificate
		if (error) 
			sslSendAlertAndClose(2, 42, true, false, true);
		return;
	}

	protected final boolean tls13ParseCertificateVerify(byte[] buf, int offset, int len) 
	{
		boolean result;
		TElX509Certificate cert;
		int sigScheme;
		int sigLen;
		TSBInteger hashAlgorithm;
		TSBInteger signatureAlgorithm;
		TSBBoolean signatureIsPSS;
		TSBInteger keyAlgorithm;
		
		result = false;
		cert = null;
		hashAlgorithm = new TSBInteger();
		signatureAlgorithm = new TSBInteger();
		signatureIsPSS = new TSBBoolean();
		keyAlgorithm = new TSBInteger();
		// With no client chain there is nothing to verify against, so the message is rejected with
		// an unexpected_message alert.
		if (getChain().getCount() != 0) 
		{
			cert = getChain().getCertificate(0);
			if (len >= 4) 
			{
				// The signature scheme and the signature length are each a 16-bit big-endian
				// value; the 4 bytes of header are included in the bound check that follows.
				sigScheme = (((int)(buf[offset + 1]) & 255) | ((int)(buf[offset]) & 255)<< 8);
				offset += 2;
				sigLen = (((int)(buf[offset + 1]) & 255) | ((int)(buf[offset]) & 255)<< 8);
				offset += 2;
				if (sigLen + 4 <= len) 
				{
					// A scheme that does not fit the certificate key falls through to a
					// decrypt_error alert rather than being tried.
					if (sigSchemeMatchesKey(sigScheme, cert.getKeyMaterial(), true)) 
					{
						extractAlgsFromSigScheme(sigScheme, hashAlgorithm, signatureAlgorithm, signatureIsPSS, keyAlgorithm);
						int digestAlgorithm = SBSSLCommon.convertSSLDigestAlgorithm(FTLS1SecureParams.CipherSuite.DigestAlgorithm);
						byte[] handshakeData = FHandshakeBuffer;
						// The transcript hash uses the digest of the negotiated cipher suite over
						// everything in FHandshakeBuffer, so the buffer must end just before this
						// CertificateVerify message.
						byte[] hash = TElHashFunction.hash(TElHashFunction.class, digestAlgorithm, handshakeData, 0, handshakeData != null ? handshakeData.length : 0);
						// signed content: 64 spaces, the context string, a zero byte and the transcript hash
						byte[] pstr = new byte[64];
						SBBufferUtils.fillChar(pstr, pstr != null ? pstr.length : 0, (byte)32, 0);
						pstr = SBBufferUtils.sbConcatArrays(SBBufferUtils.sbConcatArrays(SBBufferUtils.sbConcatArrays(pstr, SBStrUtils.strToUTF8("TLS 1.3, client CertificateVerify")), (byte)0), hash);
						// verifyDetached reports success with ordinal 0
						boolean failed;
						try 
						{
							try 
							{
								if (TSBInteger.equal(signatureAlgorithm, 29697)) 
								{
									TElRSAPublicKeyCrypto rcrypto = new TElRSAPublicKeyCrypto();
									try 
									{
										rcrypto.setKeyMaterial(cert.getKeyMaterial());
										if (!TSBBoolean.assign(signatureIsPSS)) 
											rcrypto.setCryptoType(TSBRSAPublicKeyCryptoType.rsapktPKCS1);
										else 
										{
											rcrypto.setCryptoType(TSBRSAPublicKeyCryptoType.rsapktPSS);
											rcrypto.setMGFAlgorithm(SBConstants.mgf1AlgorithmByHash(TSBInteger.assign(hashAlgorithm)));
											// For PSS the salt length is set equal to the digest
											// size, for example 32 bytes for SHA-256.
											rcrypto.setSaltSize(SBUtils.getDigestSizeBytes(TSBInteger.assign(hashAlgorithm)));
										}
										rcrypto.setUseAlgorithmPrefix(true);
										rcrypto.setHashAlgorithm(TSBInteger.assign(hashAlgorithm));
										rcrypto.setInputIsHash(false);
										failed = (rcrypto.verifyDetached(pstr, 0, 0 + (pstr != null ? pstr.length : 0), buf, offset, sigLen).fpcOrdinal() != 0);
									}
									finally 
									{
										Object[] refToObj = {rcrypto};
										SBUtils.freeAndNil(refToObj);
										rcrypto = (TElRSAPublicKeyCrypto) refToObj[0];
									}
								}
								else if (TSBInteger.equal(signatureAlgorithm, 29702)) 
								{
									TElPublicKeyCrypto crypto = new TElECDSAPublicKeyCrypto();
									try 
									{
										crypto.setKeyMaterial(cert.getKeyMaterial());
										crypto.setInputIsHash(false);
										crypto.setHashAlgorithm(TSBInteger.assign(hashAlgorithm));
										failed = (crypto.verifyDetached(pstr, 0, 0 + (pstr != null ? pstr.length : 0), buf, offset, sigLen).fpcOrdinal() != 0);
									}
									finally 
									{
										Object[] refToObj = {crypto};
										SBUtils.freeAndNil(refToObj);
										crypto = (TElPublicKeyCrypto) refToObj[0];
									}
								}
								else if (TSBInteger.equal(signatureAlgorithm, 29707)) 
								{
									TElPublicKeyCrypto crypto = new TElEdDSAPublicKeyCrypto();
									try 
									{
										crypto.setKeyMaterial(cert.getKeyMaterial());
										crypto.setInputIsHash(false);
										crypto.setHashAlgorithm(TSBInteger.assign(hashAlgorithm));
										failed = (crypto.verifyDetached(pstr, 0, 0 + (pstr != null ? pstr.length : 0), buf, offset, sigLen).fpcOrdinal() != 0);
									}
									finally 
									{
										Object[] refToObj = {crypto};
										SBUtils.freeAndNil(refToObj);
										crypto = (TElPublicKeyCrypto) refToObj[0];
									}
								}
								else 
									failed = true;
							}
							catch (Exception ex) 
							{
								// When the default handler returns true, the exception is
								// rethrown; otherwise a crypto exception counts as a failed
								// verification.
								if (SBBaseClasses.defaultExceptionHandler(ex, getInternalObjectID()))
									throw ex;
								failed = true;
							}
							result = !failed;
							if (result) 
								FCertReqResult = TSBSSLCertReqResult.crrCertAndVerifyReceived;
						}
						finally 
						{
							byte[][] pstrRef = new byte[][] { pstr };
							// The signed content is released in a finally block, on both success
							// and failure.
							SBUtils.releaseArray(pstrRef);
							pstr = pstrRef[0];
						}
						return result;
					}
					// fatal alert, decrypt_error
					sslSendAlertAndClose(2, 51, true, false, true);
				}
				else 
					sslSendAlertAndClose(2, 40, true, false, true);
			}
			else 
				sslSendAlertAndClose(2, 40, true, false, true);
		}
		else 
			sslSendAlertAndClose(2, 10, true, false, true);
		return result;
	}

	protected final boolean tls13ParseClientFinished(byte[] buf, int offset, int len) 
	{
		int digestAlgorithm;
		byte[] tHash;
		int hashSize;
		byte[] finKey;
		byte[] sFinished;
		
		// The digest size in bits is shifted right by 3 to give bytes, so SHA-384 gives 384 >>> 3
		// = 48 bytes.
		hashSize = TElHashFunction.getDigestSizeBits(TElHashFunction.class, SBSSLCommon.convertSSLDigestAlgorithm(FTLS1SecureParams.CipherSuite.DigestAlgorithm), null);
		hashSize >>>= 3;
		digestAlgorithm = SBSSLCommon.convertSSLDigestAlgorithm(FTLS1SecureParams.CipherSuite.DigestAlgorithm);
		byte[] handshakeData = FHandshakeBuffer;
		tHash = TElHashFunction.hash(TElHashFunction.class, digestAlgorithm, handshakeData, 0, handshakeData != null ? handshakeData.length : 0);
		sFinished = null;
		finKey = null;
		// A Finished message whose length differs from the hash size is rejected before any key
		// derivation takes place.
		if (hashSize != len) 
			return false;
		// The finished key comes from the client traffic secret with the label "finished" and an
		// empty context, and its length equals the hash size.
		finKey = hkdfExpandLabel(digestAlgorithm, FTLS13ClientTrafficSecret, SBStrUtils.strToUTF8("finished"), SBUtils.emptyArray(), hashSize);
		TElHMACKeyMaterial keyMaterial = new TElHMACKeyMaterial(null);
		try 
		{
			keyMaterial.setKey(finKey);
			TElHashFunction hmac = new TElHashFunction(SBConstants.getHMACAlgorithmByHashAlgorithm(digestAlgorithm), keyMaterial);
			try 
			{
				hmac.update(tHash, 0, tHash != null ? tHash.length : 0);
				sFinished = hmac.finish();
			}
			finally 
			{
				Object[] refToObj = {hmac};
				SBUtils.freeAndNil(refToObj);
				hmac = (TElHashFunction) refToObj[0];
			}
		}
		finally 
		{
			Object[] refToObj = {keyMaterial};
			SBUtils.freeAndNil(refToObj);
			keyMaterial = (TElHMACKeyMaterial) refToObj[0];
		}
		if ((sFinished != null ? sFinished.length : 0) != len) 
			return false;
		// The received verify_data is compared with the locally computed HMAC over the transcript
		// hash.
		return SBBufferUtils.compareMem(buf, offset, sFinished, 0, len);
	}

	protected final void tls13ParseKeyUpdateRequest(byte[] buf, int offset, int length) 
	{
		boolean hr;
		
		hr = false;
		// A KeyUpdate is only accepted in server state ordinal 9 and with a body of exactly one
		// byte; anything else gets an unexpected_message alert.
		if ((FServerState.fpcOrdinal() == 9) && (length == 1)) 
			// 0: update not requested, 1: update requested
			if (((int)(buf[offset]) & 255) == 0 || ((int)(buf[offset]) & 255) == 1) 
			{
				hr = true;
				// Inbound keys are always rolled forward. When the peer asks for an update, our
				// own KeyUpdate goes out before the outbound keys change, so that message is still
				// protected by the old keys.
				tls13UpdateInboundKeys();
				if (((int)(buf[offset]) & 255) == 1) 
				{
					tls13SendKeyUpdateRequest(false);
					tls13UpdateOutboundKeys();
				}
				if (FOnCiphersNegotiated.method.code != null)
					FOnCiphersNegotiated.invoke(this);
			}
		// fatal alert, unexpected_message
		if (!hr) 
			sslSendAlertAndClose(2, 10, true, false, true);
	}

    /*
     * Handles incoming TLS records by layer: heartbeat, handshake, change cipher spec,
     * alert and application data.
     */
    protected final void tls1ParseOnHeartbeatLayer(byte[] data, int offset, int length) {
	    byte[] payload ={};
	    // 19 bytes is the smallest heartbeat message: 1 type byte, 2 length bytes and 16 bytes of
	    // padding. Shorter records are rejected as a decode error.
	    if (length >= 19) {
		    int hbType = data[offset] & 0xFF;
		    if (hbType == 1 || hbType == 2) {
			    /* Heartbeat request from the peer: answer it */
			    if (FHeartbeatAllowResponse && ((byte) (data[offset] & 0xFF)) == (byte) 1) {
				    // Big-endian 16-bit payload length from bytes 1 and 2, e.g. 0x01 0x00 gives
				    // 256; it is always in 0..65535.
				    int payloadLength = ((((data[offset + 1] & 0xFF) << 8) | (data[offset + 2] & 0xFF)) & 0xFFFF);
				    // The declared payload must fit in the bytes after the 3-byte header, and must
				    // not exceed 16365. A failed check drops the message silently, with no alert.
				    if (payloadLength > 16365 || length - 3 < payloadLength) {
					    /* Payload too long or not contained in the record */
					    return;
				    }
			  
				    payload = (byte[]) system.fpc_setlength_dynarr_generic(payload,
						    new byte[payloadLength], false, true);

				    SBBufferUtils.sbMove(data, offset + 3, payload, 0, payloadLength);
				    byte[] payload1 ={};
				    payload1 = createHeartbeatResponse(payload);
				    /* 24 is the heartbeat content type */
				    tls1SendEncrypted((byte) 24,
						    payload1, 0,
						    (payload1 != null) ? payload1.length : 0,
						    FTLS1ClientEpoch);

				    // Temporary buffers are released through a one-element array, and the result
				    // is written back to the local.
				    byte[][] TempObjects = {payload};
				    SBUtils.releaseArray(TempObjects);
				    payload = TempObjects[0];
				    byte[][] TempObjects1 = {payload1};
				    SBUtils.releaseArray(TempObjects1);
				    payload1 = TempObjects1[0];
			    } else if (FHeartbeatAllowRequest && ((byte) (data[offset] & 0xFF)) == (byte) 2) {
				    int responsePayloadLength = (((data[offset + 1] & 0xFF) << 8) | (data[offset + 2] & 0xFF)) & 0xFFFF;
				    // A response counts only if its length and bytes both equal the last request
				    // payload; anything else is ignored.
				    if ((FHeartbeatPayload != null? FHeartbeatPayload.length : 0) == responsePayloadLength && SBBufferUtils.compareMem(data, offset + 3, FHeartbeatPayload, 0, responsePayloadLength)) {
					    if (FOnKeepAliveResponse.method.code != null) {
						    FOnKeepAliveResponse.invoke(this);
					    }
				    }
			    }
		    } else {
			    /* Unknown heartbeat message */
			    tls1SendServerAlert(2, 50);
			    doError(SBSSLCommon.convertAlertDescriptionToErrorCode(TSBAlertDescription.adDecodeError), true, false);
			    doCloseConnection(TSBCloseReason.crError);
			    FError = true;
		    }
	    } else {
		    tls1SendServerAlert(2, 50);
		    doError(SBSSLCommon.convertAlertDescriptionToErrorCode(TSBAlertDescription.adDecodeError), true, false);
		    doCloseConnection(TSBCloseReason.crError);
		    FError = true;
	    }
    }

    protected final void dtlsParseOnHeartbeatLayer(byte[] data, int offset, int length) {
	    tls1ParseOnHeartbeatLayer(data, offset, length);
    }

    /**
     * The result only reports whether requests are allowed, not whether the send succeeded. The
     * send runs under the critical section.
     */
    public final boolean sendKeepAlive() {
	    boolean  result = false;
	    result = FHeartbeatAllowRequest;
	    if (FHeartbeatAllowRequest) {
		    enterCS();
		    try {
			    byte[] payload = {};
			    payload = createHeartbeatRequest();
			    // Requests go out under the server epoch, while responses to the peer use the
			    // client epoch.
			    tls1SendEncrypted((byte) 24, payload, 0, (payload != null) ? payload.length : 0, FTLS1ServerEpoch);

			    byte[][] TempObjects = {payload};
			    SBUtils.releaseArray(TempObjects);
			    payload = TempObjects[0];
		    }
		    finally {
			    leaveCS();
		    }
	    }
	    return result;
    }

	protected final void tls1ParseOnHandshakeLayer(byte[] data, int offset, int length) {
		int recordLen = 0;
		int headerLen = 0;
		int spoolLen = 0;
		int remaining = 0;

		if (SBDumper.Dumper != null && SBDumper.Dumper.getLevel().fpcOrdinal() != 0) {
			SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "SSLServer", "SBSSLServer", "TElSSLServer", "TLS1ParseOnHandshakeLayer", "Start");
		}

		if (!FUseDTLS) {
			headerLen = 4;
		} else {
			headerLen = 12;
		}

		/* Put received data to spool */
		
		FHandshakeSpool = (byte[]) system.fpc_setlength_dynarr_generic(FHandshakeSpool,
				new byte[((FHandshakeSpool != null? FHandshakeSpool.length : 0) + length)], false, true);

        // The spool was just grown by length, so the new bytes go into its last length positions,
        // after any partial message left from earlier calls.
        SBBufferUtils.sbMove(data, offset, FHandshakeSpool, ((FHandshakeSpool!= null? FHandshakeSpool.length : 0) - length), length);

		/* Initialize message digest if needed */
		if (FServerState.fpcOrdinal() == 9) {
			FSecureHandshake = true;
			FHandshakeMD5.reset();
			FHandshakeSHA1.reset();
			
			initHandshakeBuffer();
			
			FServerState = TSBServerState.ssBeforeNegotiation;
		}

		// A message may arrive split over several records, so each full message is consumed from
		// the front of the spool. A partial tail stays for the next call.
		while ((FHandshakeSpool != null? FHandshakeSpool.length : 0) >= headerLen) {
			spoolLen = FHandshakeSpool != null? FHandshakeSpool.length : 0;

			/* Obtain expected and received length */
			recordLen = headerLen + ((((FHandshakeSpool[2] & 0xFF) << 8) | (FHandshakeSpool[1] & 0xFF) << 16) | (FHandshakeSpool[3] & 0xFF));

			if (recordLen > spoolLen) {
				return;
			}
			
			// Finished and CertificateVerify carry values computed over the earlier messages, so
			// they are left out of the digests until they have been checked.
			if (!FUseDTLS) {
				/* Finished (20) and CertificateVerify (15) messages are not hashed here */
				if ((FHandshakeSpool[0] & 0xFF) != 20 && 
					(FHandshakeSpool[0] & 0xFF) != 15) {
					FHandshakeMD5.update(FHandshakeSpool, 0, recordLen);
					FHandshakeSHA1.update(FHandshakeSpool, 0, recordLen);

					addToHandshakeBuffer(FHandshakeSpool, 0, recordLen, true);
				}
			} else {
				if ((FHandshakeSpool[0] & 0xFF) == 20 ||
					(FHandshakeSpool[0] & 0xFF) == 15) {
					// In DTLS these two messages are kept whole in a separate cache instead of
					// being hashed here.
					FDTLSHandshakeCache = (byte[]) system.fpc_setlength_dynarr_generic(FDTLSHandshakeCache,
							new byte[recordLen], false, true);

					SBBufferUtils.sbMove(FHandshakeSpool, 0, FDTLSHandshakeCache, 0, FDTLSHandshakeCache != null? FDTLSHandshakeCache.length : 0);
				} else if ((getOptions() & 2) != 2) {
					FHandshakeMD5.update(FHandshakeSpool, 0, recordLen);
					FHandshakeSHA1.update(FHandshakeSpool, 0, recordLen);

					addToHandshakeBuffer(FHandshakeSpool, 0, recordLen, true);
				} else {
					FHandshakeMD5.update(FHandshakeSpool, headerLen, recordLen - headerLen);
					FHandshakeSHA1.update(FHandshakeSpool, headerLen, recordLen - headerLen);

					addToHandshakeBuffer(FHandshakeSpool, headerLen, recordLen - headerLen, true);
				}
			}

			/* Process handshake layer message */
			switch (FHandshakeSpool[0] & 0xFF) {
				case 1:
					/* Client Hello */
					tls1ParseClientHello(FHandshakeSpool, headerLen, recordLen - headerLen);
					break;
				case 11:
					/* Client Certificate */
					tls1ParseClientCertificate(FHandshakeSpool, headerLen, recordLen - headerLen);
					break;
				case 15:
					/* Certificate Verify */
					tls1ParseCertificateVerify(FHandshakeSpool, headerLen, recordLen - headerLen);
					break;
				case 16:
					/* Client Key Exchange */
					tls1ParseClientKeyExchange(FHandshakeSpool, headerLen, recordLen - headerLen);
					break;
				case 20:
					/* Client Finished */
					tls1ParseClientFinished(FHandshakeSpool, headerLen, recordLen - headerLen);
					break;
				case 21:
					/* Client certificate URL */
					tls1ParseClientCertificateURL(FHandshakeSpool, headerLen, recordLen - headerLen);
					break;
				// An unexpected handshake type is fatal: a handshake_failure alert is sent and the
				// connection is closed.
				default:
					tls1SendServerAlert(2, 40);
					doError(SBSSLCommon.convertAlertDescriptionToErrorCode(TSBAlertDescription.adHandshakeFailure), true, false);
					doCloseConnection(TSBCloseReason.crError);
					FError = true;
					break;
			}

			/* Delete processed record */
			remaining = spoolLen - recordLen;

			// The processed message is shifted out, leaving only unread bytes at the front of the
			// spool.
			SBBufferUtils.sbMove(FHandshakeSpool, recordLen, FHandshakeSpool, 0, remaining);

			FHandshakeSpool = (byte[]) system.fpc_setlength_dynarr_generic(FHandshakeSpool,
					new byte[remaining], false, true);
		}
	}

	protected final void tls1ParseOnChangeCipherSpecLayer() {
		if (SBDumper.Dumper != null && SBDumper.Dumper.getLevel().fpcOrdinal() != 0) {
			SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "SSLServer", "SBSSLServer", "TElSSLServer", "TLS1ParseOnChangeCipherSpecLayer", "Start");
		}

		if (FUseDTLS) {
			dtlsSavePacketWindow();
			dtlsResetPacketWindow();

			// In DTLS the client epoch advances on ChangeCipherSpec, after the replay window for
			// the old epoch is saved and reset.
			FTLS1ClientEpoch += 1;
		}

		if (FSecureHandshake) {
			tls1SendServerChangeCipherSpec();
			tls1CalculateKeys();
		}
		// Keys and sequence numbers are reset only outside renegotiation. In DTLS the server
		// sequence number is left alone.
		if (!FRenegotiating && !FStatelessRenegotiating) {
			tls1InitializeKeys();
			FClientSeqNum = -1;
			if (!FUseDTLS) {
				FServerSeqNum = 0;
			}
		}

		FServerState = TSBServerState.ssClientChangeCipherSpecReceived;
	}

	protected final void tls1ParseOnAlertLayer(byte[] data, int offset, int length) {
		if (SBDumper.Dumper != null && SBDumper.Dumper.getLevel().fpcOrdinal() != 0) {
			SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "SSLServer", "SBSSLServer", "TElSSLServer", "TLS1ParseOnAlertLayer", "Buffer: ");
			SBDumper.Dumper.writeBinary(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "SSLServer", "SBSSLServer", "TElSSLServer", "TLS1ParseOnAlertLayer", data, offset, length);
		}

		if (length >= 2) {
			/* Check the alert level: 2 is fatal, anything else is a warning */
			if ((data[(offset + 0)] & 0xFF) != 2) {
				/* Warning - close notify shuts the connection down, other alerts are reported */
				if ((data[(offset + 1)] & 0xFF) != 0) {
					doError(SBSSLCommon.convertAlertDescriptionToErrorCode(SBSSLCommon.convertSSLError((byte) (data[(offset + 1)] & 0xFF))), false, true);
				} else {
					doCloseConnection(TSBCloseReason.crClose);
				}
			} else {
				doError(SBSSLCommon.convertAlertDescriptionToErrorCode(SBSSLCommon.convertSSLError((byte) (data[(offset + 1)] & 0xFF))), true, true);
				doCloseConnection(TSBCloseReason.crError);

				FError = true;
			}
		} else {
			doError(SBSSLCommon.convertAlertDescriptionToErrorCode(TSBAlertDescription.adBadRecordMac), true, false);
			doCloseConnection(TSBCloseReason.crError);
			FError = true;
		}
	}

	protected final void tls1ParseOnApplicationDataLayer(byte[] data, int offset, int length) {
		if (SBDumper.Dumper != null && SBDumper.Dumper.getLevel().fpcOrdinal() != 0) {
			SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "SSLServer", "SBSSLServer", "TElSSLServer", "TLS1ParseOnAppDataLayer", "Start");
		}

		/* Pass data to user */
		doData(data, offset, length);
	}

	protected final boolean tls1ProcessClientTicket(TSBBoolean ticket)
	{
		boolean result = false;
		byte[] aeskey = new byte [0];
		byte[] aesiv = new byte [0];
		byte[] temp = new byte [0];
		byte[] mv = new byte [0];
		byte[] mac = new byte [0];
		int tempsz = 0;
		int i = 0;
		int epoch_and_secs = 0;
		TElSymmetricCrypto aes = null;
		TElHashFunction mac_obj = null;
		TElHMACKeyMaterial hmack = null;
		TElSymmetricKeyMaterial aesk = null;
		// ticket is cleared first, so every early return reports false.
		TSBBoolean.assign(false).fpcDeepCopy(ticket);
		result = false;
		if(FSessionTicket == null)
		{
			return result;
		}
		// The first 32 bytes are two 16-byte fields; the second is the CBC IV. Both are also fed
		// into the MAC.
		if(FSessionTicket.length < 32)
		{
			return result;
		}
		try 
		{
			aeskey = (byte[])system.fpc_setlength_dynarr_generic(aeskey, new byte[15 + 1], false, true);
			aesiv = (byte[])system.fpc_setlength_dynarr_generic(aesiv, new byte[15 + 1], false, true);
			SBBufferUtils.sbMove(FSessionTicket, 0, aeskey, 0, 15 + 1);
			SBBufferUtils.sbMove(FSessionTicket, 15 + 1, aesiv, 0, 15 + 1);
			temp = (byte[])system.fpc_setlength_dynarr_generic(temp, new byte[(FSessionTicket != null ? FSessionTicket.length : 0) - 32], false, true);
			SBBufferUtils.sbMove(FSessionTicket, 32, temp, 0, (temp != null ? temp.length : 0) - 0);
			try 
			{
				aesk = new TElSymmetricKeyMaterial(null);
				try 
				{
					// Decryption uses the pool's stateless key, not the first 16 ticket bytes.
					aesk.setKey(FSessionPool.getStatelessSymmetricKey());
					aesk.setIV(aesiv);
					aes = new TElAESSymmetricCrypto(28677, TSBSymmetricCryptoMode.cmCBC, null);
					try 
					{
						aes.setPadding(TSBSymmetricCipherPadding.cpPKCS5);
						aes.setKeyMaterial(aesk);
						// first pass obtains the output size, second pass decrypts into a buffer of that size
						tempsz = (temp != null ? temp.length : 0) - 0;
						byte[][] sizePass = new byte[1][];
						system.fpc_initialize_array_dynarr(sizePass, 0);
						sizePass[0] = mv;
						tempsz = aes.decrypt(temp, 0, tempsz, sizePass, 0, 0);
						mv = sizePass[0];
						mv = (byte[])system.fpc_setlength_dynarr_generic(mv, new byte[tempsz - 0], false, true);
						byte[][] decryptPass = new byte[1][];
						system.fpc_initialize_array_dynarr(decryptPass, 0);
						decryptPass[0] = mv;
						// The second call writes into a buffer sized by the first. The returned
						// length trims off the padding.
						tempsz = aes.decrypt(temp, 0, (temp != null ? temp.length : 0) - 0, decryptPass, 0, tempsz);
						mv = decryptPass[0];
						mv = (byte[])system.fpc_setlength_dynarr_generic(mv, new byte[tempsz - 0], false, true);
					}
					finally
					{
						Object [] aesRef = new Object[1];
						aesRef[0] = aes;
						SBUtils.freeAndNil(aesRef);
						aes = (TElAESSymmetricCrypto)aesRef[0];
					}
				}
				finally
				{
					Object [] aeskRef = new Object[1];
					aeskRef[0] = aesk;
					SBUtils.freeAndNil(aeskRef);
					aesk = (TElSymmetricKeyMaterial)aeskRef[0];
				}
			}
			catch (Exception e)
			{
				if (SBBaseClasses.defaultExceptionHandler(e, getInternalObjectID()))
					throw e;
				return false;
			}
			// Fewer than 20 bytes cannot hold the trailing MAC.
			if(tempsz < 20)
			{
				return result;
			}
			try 
			{
				hmack = new TElHMACKeyMaterial(null);
				try 
				{
					hmack.setKey(FSessionPool.getStatelessHMACKey());
					mac_obj = new TElHashFunction(29441, hmack);
					try 
					{
						mac_obj.update(aeskey, 0, aeskey != null ? aeskey.length : 0);
						mac_obj.update(aesiv, 0, aesiv != null ? aesiv.length : 0);
						mac_obj.update(mv, 0, (mv != null ? mv.length : 0) - 20);
						mac = mac_obj.finish();
						// The last 20 bytes of the plaintext hold the MAC over aeskey, aesiv and
						// the plaintext without those 20 bytes. Any mismatch rejects the ticket
						// before it is parsed.
						result = SBBufferUtils.compareMem(mac, 0, mv, (mv != null ? mv.length : 0) - 20, mac != null ? mac.length : 0);
					}
					finally
					{
						Object [] macObjRef = new Object[1];
						macObjRef[0] = mac_obj;
						SBUtils.freeAndNil(macObjRef);
						mac_obj = (TElHashFunction)macObjRef[0];
					}
				}
				finally
				{
					Object [] hmackRef = new Object[1];
					hmackRef[0] = hmack;
					SBUtils.freeAndNil(hmackRef);
					hmack = (TElHMACKeyMaterial)hmackRef[0];
				}
			}
			catch (Exception e)
			{
				if (SBBaseClasses.defaultExceptionHandler(e, getInternalObjectID()))
					throw e;
				return false;
			}
			if(result)
			{
				result = false;
				if(mv == null)
				{
					return result;
				}
				if(mv.length <= 0)
				{
					return result;
				}
				i = 1;
				i += mv[0] & 0xff;
				// The plaintext starts with a length byte L and L bytes, then 5 more bytes, then
				// the 48-byte master secret. For mv[0] = 2, i is 3 and the secret occupies bytes
				// 8..55.
				if(((mv != null ? mv.length : 0) <= (i + 5)) || (((mv != null ? mv.length : 0) - (i + 5)) < 48))
				{
					return result;
				}
				SBBufferUtils.sbMove(mv, i + 5, FTLS1SecureParams.MasterSecret, 0, 48);
				if((mv != null ? mv.length : 0) <= (i + 5 + 48))
				{
					return result;
				}
				// The byte right after the master secret sets ticket; any nonzero value means
				// true.
				TSBBoolean.assign(((int)mv[i + 5 + 48] & 0xff) != 0).fpcDeepCopy(ticket);
				i += 5 + 48;
				// This is the same byte that set ticket. When it equals 1, i advances by one plus
				// the 24-bit big-endian value in the next three bytes.
				if(((int)mv[i] & 0xff) == 1)
				{
					if(i + 4 >= (mv != null ? mv.length : 0))
					{
						return result;
					}
					// skip the block announced by the 24-bit length that follows
					i += 1 + (((((int)mv[i + 1] & 0xff) << 16) | ((int)mv[(i + 1) + 1] & 0xff) << 8) | ((int)mv[((i + 1) + 1) + 1] & 0xff));
				}
				else
				{
					i++;
				}
				// The 4-byte big-endian issue time must fit before the end; if it does not, result
				// stays false.
				if(i + 4 < (mv != null ? mv.length : 0))
				{
					epoch_and_secs = (((((int)mv[i] & 0xff) << 24) | ((int)mv[i + 1] & 0xff) << 16) | ((int)mv[i + 2] & 0xff) << 8) | ((int)mv[i + 3] & 0xff);
					// seconds are compared as unsigned values
					if((FSessionPool.getTimeout() <= 0) || (((epoch_and_secs + (FSessionPool.getTimeout() / 1000)) ^ 0x80000000) >= (SBSSLCommon.getSecondsCount() ^ 0x80000000)))
					{
						result = true;
					}
				}
			}
		}
		catch (Throwable e)
		{
			throw rethrow$(e);
		}
		finally
		{
			// Every buffer is released here, on both success and failure paths.
			byte[][] aeskeyRef = new byte[1][];
			system.fpc_initialize_array_dynarr(aeskeyRef, 0);
			aeskeyRef[0] = aeskey;
			SBUtils.releaseArray(aeskeyRef);
			aeskey = aeskeyRef[0];
			byte[][] aesivRef = new byte[1][];
			system.fpc_initialize_array_dynarr(aesivRef, 0);
			aesivRef[0] = aesiv;
			SBUtils.releaseArray(aesivRef);
			aesiv = aesivRef[0];
			byte[][] mvRef = new byte[1][];
			system.fpc_initialize_array_dynarr(mvRef, 0);
			mvRef[0] = mv;
			SBUtils.releaseArray(mvRef);
			mv = mvRef[0];
			byte[][] tempRef = new byte[1][];
			system.fpc_initialize_array_dynarr(tempRef, 0);
			tempRef[0] = temp;
			SBUtils.releaseArray(tempRef);
			temp = tempRef[0];
			byte[][] macRef = new byte[1][];
			system.fpc_initialize_array_dynarr(macRef, 0);
			macRef[0] = mac;
			SBUtils.releaseArray(macRef);
			mac = macRef[0];
		}
		return result;
	}
	protected final byte[] tls1GenerateAEADNonce(byte[][] enonce)
	{
		byte[] result = new byte [0];
		// The 8 random bytes are the explicit nonce returned to the caller. The full 12-byte nonce
		// is 4 implicit bytes from ServerWriteIV plus these 8.
		enonce[0] = (byte[])system.fpc_setlength_dynarr_generic(enonce[0], new byte[7 + 1], false, true);
		SBRandom.sbRndGenerate(enonce[0], 0, enonce[0] != null ? enonce[0].length : 0);
		result = (byte[])system.fpc_setlength_dynarr_generic(result, new byte[12], false, true);
		SBBufferUtils.sbMove(FTLS1SecureParams.ServerWriteIV, 0, result, 0, 4);
		SBBufferUtils.sbMove(enonce[0], 0, result, 4, 8);
		return result;
	}
	protected final byte[] tls1BuildRemoteAEADNonce(byte[] remoteNonce, int offset, int size)
	{
		byte[] result = new byte [0];
		// Mirrors the local nonce: 4 implicit bytes from ClientWriteIV, then size bytes taken from
		// the record at offset.
		result = (byte[])system.fpc_setlength_dynarr_generic(result, new byte[4 + size], false, true);
		SBBufferUtils.sbMove(FTLS1SecureParams.ClientWriteIV, 0, result, 0, 4);
		SBBufferUtils.sbMove(remoteNonce, offset, result, 4, size);
		return result;
	}
	protected final byte[] tls1BuildChaChaNonce(TSBEndPoint endpoint, int epoch, long localSeqNum)
	{
		byte[] result = new byte [0];
		long safeSeqNum = 0;
		int i = 0;
		if(endpoint.fpcOrdinal() != 0x1)
		{
			if(!FUseDTLS)
			{
				safeSeqNum = FClientSeqNum;
			}
			else
			{
				// For client-side records under DTLS, the caller's sequence number is used rather
				// than FClientSeqNum.
				safeSeqNum = (localSeqNum) | (((long)epoch) << 48);
			}
		}
		else
		{
			if(!FUseDTLS)
			{
				safeSeqNum = FServerSeqNum;
			}
			else
			{
				// A record from a different epoch than the current client epoch uses the previous
				// server sequence number.
				safeSeqNum = (((FTLS1ClientEpoch != epoch)) ? (FPrevServerSeqNum) : (FServerSeqNum));
				safeSeqNum = (safeSeqNum) | (((long)epoch) << 48);
			}
		}
		result = (byte[])system.fpc_setlength_dynarr_generic(result, new byte[12], false, true);
		for(i = -1 + 1; i <= 3; i++)
		{
			result[i] = 0;
		}
		for(i = 0 + 1; i <= 8; i++)
		{
			// Writes the 64-bit sequence number big-endian into bytes 4..11. Under DTLS the epoch
			// fills the top 16 bits.
			result[i + 3] = (byte)((safeSeqNum >>> ((8 - i) << 3)) & 0xff);
		}
		// The IV is XORed in only when it is exactly 12 bytes. Otherwise the nonce is four zero
		// bytes followed by the sequence number.
		if((endpoint.fpcOrdinal() == 0x0) && ((FTLS1SecureParams.ClientWriteIV != null) && (FTLS1SecureParams.ClientWriteIV.length == 12)))
		{
			for(i = -1 + 1; i <= 11; i++)
			{
				result[i] = (byte)(((int)FTLS1SecureParams.ClientWriteIV[i] & 0xff) ^ ((int)result[i] & 0xff)  & 0xff);
			}
		}
		else if((endpoint.fpcOrdinal() == 0x1) && ((FTLS1SecureParams.ServerWriteIV != null) && (FTLS1SecureParams.ServerWriteIV.length == 12)))
		{
			for(i = -1 + 1; i <= 11; i++)
			{
				result[i] = (byte)(((int)FTLS1SecureParams.ServerWriteIV[i] & 0xff) ^ ((int)result[i] & 0xff)  & 0xff);
			}
		}
		return result;
	}
	protected final byte[] tls1GenerateAEADAdditionalData(TSBEndPoint endpoint, byte contentType, int msgsize, int epoch, long localSeqNum)
	{
		byte[] result = new byte [0];
		long safeSeqNum = 0;
		int i = 0;
		if(endpoint.fpcOrdinal() != 0x1)
		{
			if(!FUseDTLS)
			{
				safeSeqNum = FClientSeqNum;
			}
			else
			{
				safeSeqNum = (localSeqNum) | (((long)epoch) << 48);
			}
		}
		else
		{
			if(!FUseDTLS)
			{
				safeSeqNum = FServerSeqNum;
			}
			else
			{
				safeSeqNum = (((FTLS1ClientEpoch != epoch)) ? (FPrevServerSeqNum) : (FServerSeqNum));
				safeSeqNum = (safeSeqNum) | (((long)epoch) << 48);
			}
		}
		// The 13-byte additional data is an 8-byte sequence, a content type, a 2-byte version and
		// a 2-byte big-endian length.
		result = (byte[])system.fpc_setlength_dynarr_generic(result, new byte[13], false, true);
		for(i = 0 + 1; i <= 8; i++)
		{
			result[i - 1] = (byte)((safeSeqNum >>> ((8 - i) << 3)) & 0xff);
		}
		result[0x8] = (byte)((int)contentType & 0xff);
		// Under DTLS with option bit 0x2 set, the version bytes are fixed to 3,1 instead of the
		// negotiated version.
		if((FUseDTLS) && ((short)((int)getOptions() & 0x2) == 0x2))
		{
			result[0x9] = 0x3;
			result[0xa] = 0x1;
		}
		else
		{
			result[0x9] = (byte)((int)(FSSLVersion.Major) & 0xff);
			result[0xa] = (byte)((int)(FSSLVersion.Minor) & 0xff);
		}
		// Only the low 16 bits of msgsize are kept. For example, 300 gives bytes 0x01, 0x2C.
		result[0xb] = (byte)((msgsize >>> 8) & 0xff);
		result[0xc] = (byte)(msgsize & 0xff);
		return result;
	}

	static int[] tls13ProcessClientHelloParamsGroupIndices;

	protected final int tls13ProcessClientHelloParams() {
		int result;
		boolean[] uniqueGroups = new boolean[10];

		TElServerNameSSLExtension tempServerName;
		// A null server name passes no name to the certificate lookup, so SNI is ignored when
		// disabled by either side.
		if (!FIgnoreServerNameExtension
				&& (FPeerExtensions.getServerName().getEnabled())) {
			tempServerName = FPeerExtensions.getServerName();
		} else {
			tempServerName = null;
		}

		// A ClientHello without signature_algorithms is rejected with 109 before any certificate
		// search.
		if (!FPeerExtensions.getSignatureAlgorithms().getEnabled()) {
			return 109;
		}

		result = 0;

		// first, searching for the certificate to use
		FCertificateIndex = -1;

		boolean tls13SigAlgFound = false;
		// The client's signature algorithms are tried in its order, and the first one with a
		// matching certificate wins.
		for (int m = 0, stop = FPeerExtensions.getSignatureAlgorithms().getCount() - 1; m <= stop; m++) {
			if (this.checkForCertificatePresence13(tempServerName, FPeerExtensions.getSignatureAlgorithms()
					.getTLS13Algorithm(m))) {
				tls13SigAlgFound = true;
				break;
			}
		}

		if (!tls13SigAlgFound && (FCertStorage != null)) {
			// With a remote signer and an index, the storage scan is skipped; an index at or
			// beyond the storage count leaves FCertificateIndex at -1.
			if ((FRemoteSigningParams.getCertificateIndex() >= 0) && FOnRemoteSign.method.code != null) {
				// remote signing: use the configured certificate only if it exists
				if (FRemoteSigningParams.getCertificateIndex() >= 0 && FOnRemoteSign.method.code != null
						&& (FCertStorage.getCount() > FRemoteSigningParams.getCertificateIndex())) {
					FCertificateIndex = FRemoteSigningParams.getCertificateIndex();
				}
			} else {
				// Fallback: the first stored certificate that has a private key, whatever
				// signature algorithms the client offered.
				for (int m = 0, stop = FCertStorage.getCount() - 1; m <= stop; m++) {
					if (FCertStorage.getCertificate(m).getPrivateKeyExists()) {
						FCertificateIndex = m;
						break;
					}
				}
			}
		}

		// No usable certificate: return 40 before any key-exchange state is changed.
		if (FCertificateIndex < 0) {
			result = 40;
			return result;
		}

		if (FPeerExtensions.getKeyShare().getEnabled()) {
			boolean dheKeyExchange;
			if (FExtensions.getPreSharedKey().getEnabled()) {
				// have exchange, have psk
				boolean pskdhe = FPeerExtensions.getPSKExchangeModes().getEnabled() && FPeerExtensions
						.getPSKExchangeModes().getPSKWithDHE();

				// Without a PSK-with-DHE mode, the server key share is turned off so that no key
				// share is answered alongside a pure PSK.
				if (!pskdhe) {
					FTLS1SecureParams.CipherSuite.KeyExchangeAlgorithm = TSBKeyExchangeAlgorithm.kaPSK;
				} else {
					FTLS1SecureParams.CipherSuite.KeyExchangeAlgorithm = TSBKeyExchangeAlgorithm.kaDHEPSK;
				}

				if (!pskdhe) {
					FExtensions.getKeyShare().setEnabled(false);
				}

				dheKeyExchange = pskdhe;
			} else {
				// have exchange, no psk
				FTLS1SecureParams.CipherSuite.KeyExchangeAlgorithm = TSBKeyExchangeAlgorithm.kaDHE;
				dheKeyExchange = true;
			}

			// Shares are validated only when DHE is actually used and the client sent at least
			// one; an empty share list skips validation and group selection.
			if (dheKeyExchange && FPeerExtensions.getKeyShare().getCount() != 0) {
				if (!FPeerExtensions.getECCurves().getEnabled()) {
					// key shares without a supported groups extension are an illegal parameter
					result = 47;
					return result;
				}

				// The flags must be cleared before scanning, because the duplicate check relies on
				// each slot starting false.
				for (int i = 0, stop = 9; i <= stop; i++) {
					uniqueGroups[i] = false;
				}

				for (int m = 0, stop = FPeerExtensions.getKeyShare().getCount() - 1; m <= stop; m++) {
					// each key share must belong to a group offered in the supported groups extension
					if (!FPeerExtensions.getECCurves().isCurveEnabled(FPeerExtensions.getKeyShare().getShares(m)
							.getNamedGroup())) {
						result = 47;
						return result;
					}

					// reject more than one key share for the same group
					for (int i = 0, stop2 = 9; i <= stop2; i++) {
						// Groups not listed in tls13ProcessClientHelloParamsGroupIndices are never
						// checked for duplicates; result is set here and returned after the inner
						// loop breaks.
						if (FPeerExtensions.getKeyShare().getShares(m).getNamedGroup() == tls13ProcessClientHelloParamsGroupIndices [i]) {
							if (!uniqueGroups[i]) {
								uniqueGroups[i] = true;
							} else {
								result = 47;
								// there was a key_share with this id previously
							}
							break;
						} // if
					} // for

					if (result != 0) {
						return result;
					}

				}

				// The first client share, in the client's order, whose group the provider both
				// supports and has enabled is used; if none qualifies, no server share is set and
				// the method still returns 0.
				for (int m = 0, stop = FPeerExtensions.getKeyShare().getCount() - 1; m <= stop; m++) {
					if (SBSSLCommon.sslEnvironment().getKeyShareProvider().isGroupSupported(FPeerExtensions.getKeyShare()
							.getShares(m).getNamedGroup()) && SBSSLCommon.sslEnvironment().getKeyShareProvider()
							.isGroupEnabled(FPeerExtensions.getKeyShare().getShares(m).getNamedGroup())) {
						TElSSLKeyShareInfo keyShareInfo = SBSSLCommon.sslEnvironment().getKeyShareProvider()
								.getNextKeyShare(FPeerExtensions.getKeyShare().getShares(m).getNamedGroup());
						try {
							FTLS13ServerKeyShare.assign(keyShareInfo);
							FTLS13ClientKeyShare.assign(FPeerExtensions.getKeyShare().getShares(m));

							FExtensions.getKeyShare().setEnabled(true);
							FExtensions.getKeyShare().getShare().setNamedGroup(keyShareInfo.getKexAlgorithm());
							FExtensions.getKeyShare().getShare().setShare(keyShareInfo.getPublicValue());
						} finally {
							// keyShareInfo is freed even if an assign throws; FTLS13ServerKeyShare
							// keeps its own copy, which is why it is read after the free.
							Object[] os = {keyShareInfo};
							SBUtils.freeAndNil(os);
							keyShareInfo = (TElSSLKeyShareInfo) os[0];
						}

						// Groups numbered 1 to 30 are treated as elliptic-curve groups; any other
						// group still sets KeyExchangeBits from the group, but the algorithm
						// chosen above stays as it is.
						if ((FTLS13ServerKeyShare.getKexAlgorithm() >= 1) && (FTLS13ServerKeyShare.getKexAlgorithm() <= 30)) {
							// elliptic curve groups
							if (FTLS1SecureParams.CipherSuite.KeyExchangeAlgorithm.fpcOrdinal() != 6) {
								FTLS1SecureParams.CipherSuite.KeyExchangeAlgorithm = TSBKeyExchangeAlgorithm.kaECDHE_ECDSA;
							} else {
								FTLS1SecureParams.CipherSuite.KeyExchangeAlgorithm = TSBKeyExchangeAlgorithm.kaECDHE_PSK;
							}

							FTLS1SecureParams.CipherSuite.KeyExchangeBits = SBSSLCommon.getKeyExchangeNamedGroupBits(
									FTLS13ServerKeyShare.getKexAlgorithm());
						} else {
							FTLS1SecureParams.CipherSuite.KeyExchangeBits = SBSSLCommon.getKeyExchangeNamedGroupBits(
									FTLS13ServerKeyShare.getKexAlgorithm());
						}

						FTLS1SecureParams.CipherSuite.KeyExchangeGroup = FTLS13ServerKeyShare.getKexAlgorithm();
						break;
					}

				}
			}
		} else {
			if (FExtensions.getPreSharedKey().getEnabled()) {
				FTLS1SecureParams.CipherSuite.KeyExchangeAlgorithm = TSBKeyExchangeAlgorithm.kaPSK;
			} else {
				FTLS1SecureParams.CipherSuite.KeyExchangeAlgorithm = TSBKeyExchangeAlgorithm.kaNULL;
			}

		}

		// set up EarlyData here
		if (FPeerExtensions.getEarlyData() && FExtensions.getPreSharedKey().getEnabled() && FAllowEarlyData) {
			FExtensions.setEarlyData(true);
		}

		return result;
	}

	protected final void tls13CalculateEncryptionKeys(TSBTLS13SecrecyLevel secrecyLevel, boolean calculateClientKey,
													  boolean calculateServerKey) {
		byte[] client_key = new byte[0], server_key = new byte[0];

		byte[] PSKSecret = FTLS13PSKSecret;
		// Any level with a non-zero ordinal computes the DHE secret once and caches it; level 0
		// uses only whatever is already stored.
		if (secrecyLevel.fpcOrdinal() != 0) {
			if (FTLS13DHESecret == null || (FTLS13DHESecret.length == 0)) {
				byte[] DHESecret = this.tls13CalculateSharedDHESecret();
				this.FTLS13DHESecret = DHESecret;
			}
		}
		byte[] DHESecret = this.FTLS13DHESecret;

		int DigestAlgorithm = SBSSLCommon.convertSSLDigestAlgorithm(this.FTLS1SecureParams.CipherSuite.DigestAlgorithm);

		byte[] FinishedSecret = tls13DerivePrincipalSecret(secrecyLevel, DigestAlgorithm,
				PSKSecret, // (can be undefined)
				DHESecret // (can be undefined)
		);

		if (secrecyLevel.fpcOrdinal() == 1) {
			byte[] HDS = this.FHandshakeBufferCHSH;
			// The CH..SH transcript is copied, so the derivations below cannot change the stored
			// buffer.
			byte[] TmpBuf = SBBufferUtils.cloneArray(HDS, 0, HDS != null ? HDS.length : 0);
			if (calculateClientKey) {
				client_key = this.tls13DeriveSecret(DigestAlgorithm, FinishedSecret,
						SBStrUtils.strToUTF8("c hs traffic"), TmpBuf);
			}

			if (calculateServerKey) {
				server_key = this.tls13DeriveSecret(DigestAlgorithm, FinishedSecret,
						SBStrUtils.strToUTF8("s hs traffic"), TmpBuf);
			}
		} else if (secrecyLevel.fpcOrdinal() == 2) {
			byte[] TmpBuf = SBBufferUtils.cloneArray(this.FHandshakeBufferMK);
			if (calculateClientKey) {
				client_key = this.tls13DeriveSecret(DigestAlgorithm, FinishedSecret,
						SBStrUtils.strToUTF8("c ap traffic"), TmpBuf);
			}

			if (calculateServerKey) {
				server_key = this.tls13DeriveSecret(DigestAlgorithm, FinishedSecret,
						SBStrUtils.strToUTF8("s ap traffic"), TmpBuf);
			}

			// The resumption secret uses the full FHandshakeBuffer, while the exporter and traffic
			// secrets use the FHandshakeBufferMK copy.
			this.FTLS13ResMasterSecret = this.tls13DeriveSecret(DigestAlgorithm, FinishedSecret,
					SBStrUtils.strToUTF8("res master"), this.FHandshakeBuffer);
			this.FTLS13ExporterMasterSecret = this.tls13DeriveSecret(DigestAlgorithm, FinishedSecret,
					SBStrUtils.strToUTF8("exp master"), TmpBuf);
		} else if (secrecyLevel.fpcOrdinal() == 0) {
			byte[] TmpBuf = SBBufferUtils.cloneArray(this.FHandshakeBufferMK);
			client_key = this.tls13DeriveSecret(DigestAlgorithm, FinishedSecret,
					SBStrUtils.strToUTF8("c e traffic"), TmpBuf);
			// we also need exp master secret here
			this.FTLS13ExporterMasterSecret = this.tls13DeriveSecret(DigestAlgorithm, FinishedSecret,
					SBStrUtils.strToUTF8("e exp master"), TmpBuf);
		} else {
			// For other levels, keys are random and digest-sized; for example a 256-bit digest
			// gives 32 bytes.
			int KeyLength = (TElHashFunction.getDigestSizeBits(TElHashFunction.class, DigestAlgorithm,
					null) >>> 3);
			if (calculateClientKey) {
				client_key = (byte[]) system.fpc_setlength_dynarr_generic(client_key, new byte[KeyLength], false,
						true);
				SBRandom.sbRndGenerate(client_key, 0, client_key != null ? client_key.length : 0);
			}
			if (calculateServerKey) {
				server_key = (byte[]) system.fpc_setlength_dynarr_generic(server_key, new byte[KeyLength], false,
						true);
				SBRandom.sbRndGenerate(server_key, 0, server_key != null ? server_key.length : 0);
			}
		}

		// Only requested secrets overwrite the stored ones; the others keep their earlier values.
		if (calculateClientKey) {
			this.FTLS13ClientTrafficSecret = client_key;
		}
		if (calculateServerKey) {
			this.FTLS13ServerTrafficSecret = server_key;
		}

		tls13DeriveApplyEncryptionKeys(DigestAlgorithm, client_key, server_key, calculateClientKey,
				calculateServerKey);
	}

	protected final byte[] tls13CalculateSharedDHESecret() {
		byte[] uncompressedpt;

		// DHE exchange
		if (FTLS13ServerKeyShare.isUndefined()) {
			return SBUtils.emptyArray();
		}
		uncompressedpt = SBUtils.emptyArray();

		// Groups outside 1 to 30 and 256 to 260 yield an empty secret.
		if (FTLS13ServerKeyShare.getKexAlgorithm() >= 1 && FTLS13ServerKeyShare.getKexAlgorithm() <= 30) {
			// ECDHE
			uncompressedpt = tls13CalculateSharedECDHESecret(FTLS13ServerKeyShare, FTLS13ClientKeyShare);
		} else if (FTLS13ServerKeyShare.getKexAlgorithm() >= 256 && FTLS13ServerKeyShare.getKexAlgorithm() <= 260) {
			// DHE
			uncompressedpt = tls13CalculateSharedFFDHESecret(FTLS13ServerKeyShare, FTLS13ClientKeyShare);
		}

		return uncompressedpt;
	}

  /**
   * Derives and installs TLS 1.3 record keys from the given handshake traffic secrets, separately
   * for the client-to-server (Input) and server-to-client (Output) directions. A direction whose
   * flag is false keeps its current key, IV and cipher objects.
   */
  protected final void tls13DeriveApplyEncryptionKeys(int HashAlgorithm, byte[] ClientHandshakeTrafficSecret, byte[] ServerHandshakeTrafficSecret, boolean Input, boolean Output)
  {
    byte[] AEAD;
    int AuthTagSize;
    TSBSymmetricCryptoMode Mode;
    int SBAlg;
    int SBMode;

    AEAD = new byte[0];
    Mode = TSBSymmetricCryptoMode.cmDefault;
    AuthTagSize = 0;
    SBAlg = 0;
    SBMode = 0;
    if (Input)
    {
      // Generating input key & iv.
      FTLS1SecureParams.ClientWriteKey = hkdfExpandLabel(HashAlgorithm, ClientHandshakeTrafficSecret, SBStrUtils.strToUTF8("key"), SBUtils.emptyArray(), FTLS1SecureParams.CipherSuite.KeySize & 0xFF);
      FTLS1SecureParams.ClientWriteIV = hkdfExpandLabel(HashAlgorithm, ClientHandshakeTrafficSecret, SBStrUtils.strToUTF8("iv"), SBUtils.emptyArray(), FTLS1SecureParams.CipherSuite.IVSize & 0xFF);
    }
    if (Output)
    {
      // Generating output key & iv.
      FTLS1SecureParams.ServerWriteKey = hkdfExpandLabel(HashAlgorithm, ServerHandshakeTrafficSecret, SBStrUtils.strToUTF8("key"), SBUtils.emptyArray(), FTLS1SecureParams.CipherSuite.KeySize & 0xFF);
      FTLS1SecureParams.ServerWriteIV = hkdfExpandLabel(HashAlgorithm, ServerHandshakeTrafficSecret, SBStrUtils.strToUTF8("iv"), SBUtils.emptyArray(), FTLS1SecureParams.CipherSuite.IVSize & 0xFF);
    }
    // Selecting the algorithm and mode from the cipher suite's encryption algorithm
    switch (FTLS1SecureParams.CipherSuite.EncryptAlgorithm.fpcOrdinal())
    {
      case 11:
      {
        SBAlg = 28677;
        Mode = TSBSymmetricCryptoMode.cmGCM;
        break;
      }
      case 12:
      {
        SBAlg = 28679;
        Mode = TSBSymmetricCryptoMode.cmGCM;
        break;
      }
      case 16:
      case 17:
      {
        // CCM: zero nonce of the IV size, tag size depends on the algorithm
        SBAlg = 28677;
        Mode = TSBSymmetricCryptoMode.cmCCM;
        // For CCM the nonce passed to the cipher is a zero-filled array of IV size bytes. The
        // per-record nonce is handled elsewhere.
        AEAD = (byte [])system.fpc_setlength_dynarr_generic(AEAD, new byte[FTLS1SecureParams.CipherSuite.IVSize & 0xFF], false, true);
        
        // Ordinal 17 selects an 8-byte authentication tag and ordinal 16 a 16-byte tag.
        AuthTagSize = FTLS1SecureParams.CipherSuite.EncryptAlgorithm.fpcOrdinal() == 17 ? 8 : 16;
        		
        break;
      }
      case 15:
      {
        SBAlg = 28708;
        SBMode = 29462;
        Mode = TSBSymmetricCryptoMode.cmAEADChaCha20Poly1305;
        break;
      }
      default:
      {
        // An unrecognised algorithm is mapped to this value. The factory may then return null,
        // which is handled below as an illegal-parameter error.
        SBAlg = 32767;
        Mode = TSBSymmetricCryptoMode.cmDefault;
      }
    }
    // Releasing the previous cipher objects
    if (Input)
    {
      // The previous cipher and key material must be released before replacement, or they would be
      // overwritten while still allocated. freeAndNil returns the reference as null through the
      // array.
      if (FInputCrypto != null)
      {
        Object[] ref = {FInputCrypto};
        SBUtils.freeAndNil(ref);
        FInputCrypto = (TElSymmetricCrypto)ref[0];
      }
      if (FInputKeyMaterial != null)
      {
        Object[] ref = {FInputKeyMaterial};
        SBUtils.freeAndNil(ref);
        FInputKeyMaterial = (TElSymmetricKeyMaterial)ref[0];
      }
    }
    if (Output)
    {
      if (FOutputCrypto != null)
      {
        Object[] ref = {FOutputCrypto};
        SBUtils.freeAndNil(ref);
        FOutputCrypto = (TElSymmetricCrypto)ref[0];
      }
      if (FOutputKeyMaterial != null)
      {
        Object[] ref = {FOutputKeyMaterial};
        SBUtils.freeAndNil(ref);
        FOutputKeyMaterial = (TElSymmetricKeyMaterial)ref[0];
      }
    }
    // Initiating Encryption
    TElSymmetricCryptoFactory cbcCryptoFactory = new TElSymmetricCryptoFactory();
    try
    {
      if (Output)
      {
        FOutputKeyMaterial = new TElSymmetricKeyMaterial(FCryptoProviderManager, null);
        cbcCryptoFactory.setCryptoProviderManager(FCryptoProviderManager);
        // Mode ordinal 7 (ChaCha20-Poly1305) needs the extra SBMode argument. Every other mode
        // uses the two-argument factory call.
        if (Mode.fpcOrdinal() != 7)
        {
          FOutputCrypto = cbcCryptoFactory.createInstance(SBAlg, Mode);
        }
        else
        {
          FOutputCrypto = cbcCryptoFactory.createInstance(SBAlg, SBMode, TSBSymmetricCryptoMode.cmAEADChaCha20Poly1305);
        }
        // On failure an alert is raised and the connection is closed. If Output fails here, the
        // Input keys are left as they were.
        if (FOutputCrypto == null)
        {
          doError(SBSSLCommon.convertAlertDescriptionToErrorCode(TSBAlertDescription.adIllegalParameter), true, false);
          doCloseConnection(TSBCloseReason.crError);
          return;
        }
        else
        {
          // The key material is attached first and then keyed, so the cipher always sees the
          // object that later receives ServerWriteKey.
          FOutputCrypto.setKeyMaterial(FOutputKeyMaterial);
        }
        FOutputKeyMaterial.setKey(FTLS1SecureParams.ServerWriteKey);
        FOutputCrypto.setPadding(TSBSymmetricCipherPadding.cpNone);
        // Only CCM (ordinal 6) needs an explicit nonce and tag size before initialisation.
        if (Mode.fpcOrdinal() == 6)
        {
          FOutputCrypto.setNonce(AEAD);
          FOutputCrypto.setTagSize(AuthTagSize);
        }
        FOutputCrypto.initializeEncryption();
        // Each new key starts its own record sequence at zero. Reusing an old counter would give
        // wrong nonces.
        FServerSeqNum = 0;
      }
      if (Input)
      {
        FInputKeyMaterial = new TElSymmetricKeyMaterial(FCryptoProviderManager, null);
        if (Mode.fpcOrdinal() != 7)
        {
          FInputCrypto = cbcCryptoFactory.createInstance(SBAlg, Mode);
        }
        else
        {
          FInputCrypto = cbcCryptoFactory.createInstance(SBAlg, SBMode, TSBSymmetricCryptoMode.cmAEADChaCha20Poly1305);
        }
        if (FInputCrypto != null)
        {
          FInputCrypto.setKeyMaterial(FInputKeyMaterial);
        }
        else
        {
          doError(SBSSLCommon.convertAlertDescriptionToErrorCode(TSBAlertDescription.adIllegalParameter), true, false);
          doCloseConnection(TSBCloseReason.crError);
          return;
        }
        FInputKeyMaterial.setKey(FTLS1SecureParams.ClientWriteKey);
        FInputCrypto.setPadding(TSBSymmetricCipherPadding.cpNone);
        if (Mode.fpcOrdinal() == 6)
        {
          FInputCrypto.setNonce(AEAD);
          FInputCrypto.setTagSize(AuthTagSize);
        }
        FInputCrypto.initializeDecryption();
        // The suite is recorded as previous only once the inbound keys have been switched.
        FTLS1SecureParams.CipherSuite.fpcDeepCopy(FTLS1SecureParams.PrevCipherSuite);
        FClientSeqNum = 0;
      }
    }
    finally
    {
      Object[] ref = {cbcCryptoFactory};
      SBUtils.freeAndNil(ref);
    }
  }

  /**
   * Checks a TLS 1.3 PSK binder. It hashes a handshake header for the full ClientHello length plus
   * Size bytes of Content. It then computes an HMAC of that hash with the "finished" key derived
   * from the binder secret, and compares the result with the identity's binder.
   */
  protected final boolean tls13VerifyPSKBinder(byte[] Content, int Offset, int Size, int ClientHelloSize, TElSSLPSKIdentity Identity)
  {
    boolean Result;

    byte[] HandshakeContext;
    byte[] ExpectedFinishedHash;
    byte[] BaseKey;
    byte[] PreSharedKey;
    int DigestLen;

    TElHashFunction H;
    TElHMACKeyMaterial FinishedKey;
    TElHashFunction HMAC;

    Result = false;
    HandshakeContext = (byte [])system.fpc_setlength_dynarr_generic(new byte[0], new byte[4], false, true);
    HandshakeContext[0] = (byte)(SBSSLServer.SSL3HandshakeTypes[1] & 0xFF);
    // The 24-bit big-endian length is taken from ClientHelloSize, not Size. For example, 0x012345
    // gives the bytes 01 23 45.
    HandshakeContext[1] = (byte)(ClientHelloSize >>> 16 & 0xFF);
    HandshakeContext[2] = (byte)(ClientHelloSize >>> 8 & 0xFF);
    HandshakeContext[3] = (byte)(ClientHelloSize & 0xFF);
    H = new TElHashFunction(Identity.getHashAlgorithm(), (TElCustomCryptoProvider)null);
    try
    {
      H.update(HandshakeContext, 0, HandshakeContext != null ? HandshakeContext.length : 0);
      H.update(Content, Offset, Size);
      HandshakeContext = H.finish();
    }
    finally
    {
      Object[] ref = {H};
      SBUtils.freeAndNil(ref);
    }
    BaseKey = tls13DerivePrincipalSecret(TSBTLS13SecrecyLevel.slEarly, Identity.getHashAlgorithm(), Identity.getPreSharedKey(), SBUtils.emptyArray());
    // The label depends on whether the PSK came from resumption or was configured externally. A
    // mismatch makes every binder fail.
    PreSharedKey = tls13DeriveSecret(Identity.getHashAlgorithm(), BaseKey, SBStrUtils.strToUTF8(Identity.getResumptionPSK() ? "res binder" : "ext binder"), SBUtils.emptyArray());
    // The size in bits is converted to bytes. For example, 256 bits gives 32.
    DigestLen = TElHashFunction.getDigestSizeBits(TElHashFunction.class, Identity.getHashAlgorithm(), null) >>> 3;
    ExpectedFinishedHash = hkdfExpandLabel(Identity.getHashAlgorithm(), PreSharedKey, SBStrUtils.strToUTF8("finished"), SBUtils.emptyArray(), DigestLen);
    FinishedKey = new TElHMACKeyMaterial(null);
    try
    {
      FinishedKey.setKey(ExpectedFinishedHash);
      HMAC = new TElHashFunction(SBConstants.getHMACAlgorithmByHashAlgorithm(Identity.getHashAlgorithm()), FinishedKey);
      try
      {
        HMAC.update(HandshakeContext, 0, HandshakeContext != null ? HandshakeContext.length : 0);
        ExpectedFinishedHash = HMAC.finish();
      }
      finally
      {
        Object[] ref = {HMAC};
        SBUtils.freeAndNil(ref);
      }
    }
    finally
    {
      Object[] ref = {FinishedKey};
      SBUtils.freeAndNil(ref);
    }
    Result = SBBufferUtils.compareContent(ExpectedFinishedHash, Identity.getBinder());
    return Result;
  }

  /**
   * Returns true only when Major.Minor equals the highest version enabled in FVersions. The flags
   * are tested from 0x10 down to 0x01. It returns false when no flag is set.
   */
  protected final boolean isHighestSupportedVersion(byte Major, byte Minor)
  {
    boolean result;
    TSSLVersion HighestVersion = new TSSLVersion();
    result = false;
    if ((short)(FVersions & 0x10) == 0x10)
    {
      HighestVersion.Major = 0x03;
      HighestVersion.Minor = 0x03;
    }
    else
    {
      if ((short)(FVersions & 0x08) == 0x08)
      {
        HighestVersion.Major = 0x03;
        HighestVersion.Minor = 0x02;
      }
      else
      {
        if ((short)(FVersions & 0x04) == 0x04)
        {
          HighestVersion.Major = 0x03;
          HighestVersion.Minor = 0x01;
        }
        else
        {
          if ((short)(FVersions & 0x02) == 0x02)
          {
            HighestVersion.Major = 0x03;
            HighestVersion.Minor = 0x00;
          }
          else
          {
            if ((short)(FVersions & 0x01) == 0x01)
            {
              HighestVersion.Major = 0x02;
              HighestVersion.Minor = 0x00;
            }
            else
            {
              return result;
            }
          }
        }
      }
    }
    result = (HighestVersion.Major & 0xFF) == (Major & 0xFF) && (HighestVersion.Minor & 0xFF) == (Minor & 0xFF);
    return result;
  }

  /**
   * Fills x with a random 32-byte private scalar (X) and its public value (Y), computed by scalar
   * multiplication of the base point.
   */
  protected final void tls1GenerateEd25519(TElECKeyMaterial x)
  {
    byte[] p;
    byte[] s;
    byte[] q;
    int i;

    p = new byte[0];
    s = new byte[0];
    q = new byte[0];
    q = (byte [])system.fpc_setlength_dynarr_generic(q, new byte[32], false, true);
    for (i = 0; i <= 31; i++)
    {
      q[i] = (byte)(SBRandom.sbRndGenerate(256) & 0xFF);
    }

    // Clamping the private scalar
    q[0] = (byte)(q[0] & 0xF8);
    // Clamping clears the low three bits of the first byte, clears the top bit and sets the
    // second-highest bit. The scalar is therefore a multiple of 8 with a fixed top bit.
    q[31] = (byte)((q[31] & 0x7f) & 0xFF);
    q[31] = (byte)((q[31] | 0x40) & 0xFF);    
    try
    {
      p = (byte [])system.fpc_setlength_dynarr_generic(p, new byte[32], false, true);
      // This is the little-endian 32-byte encoding of the base coordinate 9.
      p[0] = 9;
      for (i = 1; i <= 31; i++)
      {
        p[i] = 0;
      }

      s = (byte [])system.fpc_setlength_dynarr_generic(s, new byte[32], false, true);
      SBEdMath.cryptoScalarMult25519(q, p, s);
      x.setX(q);
      x.setY(s);
    }
    finally
    {
      byte[][] ref = new byte[][] {p};
      SBUtils.releaseArray(ref);
      p = ref[0];
    }
  }

  /**
   * Fills x with a random 56-byte private scalar (X) and the result of multiplying it with base
   * coordinate 5 (Y).
   */
  protected final void tls1GenerateEd448(TElECKeyMaterial x)
  {
    byte[] p;
    byte[] s;
    byte[] q;
    int i;
    p = new byte[0];
    s = new byte[0];
    q = new byte[0];
    q = (byte [])system.fpc_setlength_dynarr_generic(q, new byte[56], false, true);
    for (i = 0; i <= 55; i++)
    {
      q[i] = (byte)(SBRandom.sbRndGenerate(256) & 0xFF);
    }
    try
    {    
      p = (byte [])system.fpc_setlength_dynarr_generic(p, new byte[56], false, true);
      // This is the little-endian 56-byte encoding of the base coordinate 5.
      p[0] = 5;
      for (i = 1; i <= 55; i++)
      {
        p[i] = 0;
      }

      s = (byte [])system.fpc_setlength_dynarr_generic(s, new byte[56], false, true);
      SBEdMath.cryptoScalarMult448(q, p, s);
      x.setX(q);
      x.setY(s);
    }
    finally
    {
      byte[][] ref = new byte[][] {p};
      SBUtils.releaseArray(ref);
      p = ref[0];
    }
  }

    /* Version bits:
       4 - TLS1.0
       8 - TLS1.1
       16 - TLS1.2
       32 - TLS1.3 */
    protected final void tls1ParseClientHello(byte[] Msg, int Offset, int Length) {
        try {
            TSBBoolean newParams = new TSBBoolean();
            byte[] clientSID = new byte[0];
            TSSLCipherSuite[] cs = new TSSLCipherSuite[0];
            system.fpc_initialize_array_record(cs, 0, new TSSLCipherSuite());
            TSBDigestAlgorithm clientDigestAlgorithm = TSBDigestAlgorithm.daNULL;
            if ((SBDumper.Dumper != null) && (SBDumper.Dumper.getLevel().fpcOrdinal() != 0)) {
                SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "SSLServer",
                        "SBSSLServer", "TElSSLServer", "TLS1ParseClientHello", "Start");
            }
            byte[] renInfo = SBUtils.emptyArray();
            // session ID, client random sent unencrypted,
            // check message length - must contain enough data
            if (Length >= 35) {
                // the cookie and renegotiation info buffers are released unless the hello was processed to the end
                boolean processed = false;
                try {
                    parse: {
                        // get version
                        if (((FVersions & 4) == 0) && ((FVersions & 8) == 0) && ((FVersions & 0x10) == 0)
                                && ((FVersions & 0x20) == 0)) {
                            // not connect - not suitable protocol version
                            FError = true;
                            doError(SBSSLCommon.convertAlertDescriptionToErrorCode(TSBAlertDescription.adHandshakeFailure), true,
                                    false);
                            doCloseConnection(TSBCloseReason.crError);
                            break parse;
                        }
                        if (FUseDTLS) {
                            byte major = Msg[Offset];
                            byte minor = Msg[Offset + 1];
                            if ((FSSLVersion.Major & 0xff) != (major & 0xff)) {
                                FError = true;
                                doError(SBSSLCommon.convertAlertDescriptionToErrorCode(TSBAlertDescription.adHandshakeFailure), true,
                                        false);
                                doCloseConnection(TSBCloseReason.crError);
                                break parse;
                            }
                            // DTLS 1.0 has minor version 255, DTLS 1.2 has 253
                            if (((minor & 0xff) != 255) || ((FVersions & 0xc) <= 0)) {
                                if (((minor & 0xff) != 253) || ((FVersions & 0x10) != 16)) {
                                    FError = true;
                                    doError(SBSSLCommon.convertAlertDescriptionToErrorCode(TSBAlertDescription.adHandshakeFailure), true,
                                            false);
                                    doCloseConnection(TSBCloseReason.crError);
                                    break parse;
                                }
                            }
                            FClientMaxVersion.Major = (byte) (Msg[Offset] & 0xff);
                            FClientMaxVersion.Minor = (byte) (Msg[Offset + 1] & 0xff);
                            FSSLVersion.Major = major;
                            FSSLVersion.Minor = minor;
                            if ((FSSLVersion.Minor & 0xff) != 255) {
                                FVersion = 16;
                            } else {
                                FVersion = 8;
                            }
                        } else {
                            FClientMaxVersion.Major = (byte) (Msg[Offset] & 0xff);
                            FClientMaxVersion.Minor = (byte) (Msg[Offset + 1] & 0xff);
                            int major = Msg[Offset] & 0xff;
                            int minor = Msg[Offset + 1] & 0xff;
                            short options = getOptions();
                            // take the highest enabled version which the client can support
                            boolean versionSelected = false;
                            if (((options & 0x80) != 0x80 || (major == 3 && minor >= 1 && minor <= 3))
                                    && major >= 3 && (major != 3 || minor != 0)) {
                                if (minor < 3 && major <= 3) {
                                    if (minor == 2 && (FVersions & 8) == 8) {
                                        FVersion = 8;
                                        FSSLVersion.Major = 3;
                                        FSSLVersion.Minor = 2;
                                        versionSelected = true;
                                    } else if ((minor == 2 || minor == 1) && (FVersions & 4) == 4) {
                                        FVersion = 4;
                                        FSSLVersion.Major = 3;
                                        FSSLVersion.Minor = 1;
                                        versionSelected = true;
                                    }
                                } else if ((FVersions & 0x10) == 16 || (FVersions & 0x20) == 32) {
                                    FVersion = 16;
                                    FSSLVersion.Major = 3;
                                    FSSLVersion.Minor = 3;
                                    versionSelected = true;
                                } else if ((FVersions & 8) == 8) {
                                    FVersion = 8;
                                    FSSLVersion.Major = 3;
                                    FSSLVersion.Minor = 2;
                                    versionSelected = true;
                                } else if ((FVersions & 4) == 4) {
                                    FVersion = 4;
                                    FSSLVersion.Major = 3;
                                    FSSLVersion.Minor = 1;
                                    versionSelected = true;
                                }
                            }
                            if (!versionSelected) {
                                FError = true;
                                doError(SBSSLCommon.convertAlertDescriptionToErrorCode(TSBAlertDescription.adHandshakeFailure), true,
                                        false);
                                doCloseConnection(TSBCloseReason.crError);
                                break parse;
                            }
                        }
                        // copy client random to session protected parameters
                        SBBufferUtils.sbMove(Msg, Offset + 2, FTLS1SecureParams.ClientRandom, 0, 32);
                        // get client session ID from client hello
                        int sidLen = Msg[Offset + 34] & 0xff;
                        int sidEnd = sidLen + 37;
                        // check for presence of compressions and cipher suites list
                        if (sidEnd > Length) {
                            doError(SBSSLCommon.convertAlertDescriptionToErrorCode(TSBAlertDescription.adHandshakeFailure), true, false);
                            doCloseConnection(TSBCloseReason.crError);
                            FError = true;
                            break parse;
                        }
                        // allocate buffer for client session ID
                        FTLS1SecureParams.SessionID = (byte[]) system.fpc_setlength_dynarr_generic(FTLS1SecureParams.SessionID,
                                new byte[sidLen], false, true);
                        int sidPos = Offset + 35;
                        // copy client session ID
                        SBBufferUtils.sbMove(Msg, sidPos, FTLS1SecureParams.SessionID, 0, sidLen);
                        int cookieFieldLen;
                        if (!FUseDTLS) {
                            cookieFieldLen = 0;
                        } else {
                            int dtlsCookieLen = Msg[sidLen + sidPos] & 0xff;
                            if (Length - 36 - sidLen < dtlsCookieLen) {
                                clientSID = new byte[0];
                            } else {
                                clientSID = (byte[]) system.fpc_setlength_dynarr_generic(clientSID,
                                        new byte[dtlsCookieLen], false, true);
                                SBBufferUtils.sbMove(Msg, Offset + 36 + sidLen, clientSID, 0, dtlsCookieLen);
                            }
                            if (!SBBufferUtils.compareMem(clientSID, FDTLSCookie)) {
                                doError(SBSSLCommon.convertAlertDescriptionToErrorCode(TSBAlertDescription.adHandshakeFailure), true,
                                        false);
                                doCloseConnection(TSBCloseReason.crError);
                                FError = true;
                                break parse;
                            }
                            FDTLSCookie = new byte[0];
                            cookieFieldLen = dtlsCookieLen + 1;
                        }
                        // check for presence of cipher suites length after the cookie
                        if (sidEnd + cookieFieldLen > Length) {
                            doError(SBSSLCommon.convertAlertDescriptionToErrorCode(TSBAlertDescription.adHandshakeFailure), true, false);
                            doCloseConnection(TSBCloseReason.crError);
                            FError = true;
                            break parse;
                        }
                        // session ID processed, get cipher suites
                        int suitesLenPos = sidPos + sidLen + cookieFieldLen;
                        int suitesLenLowPos = Offset + 36 + sidLen + cookieFieldLen;
                        int r = ((Msg[suitesLenPos] & 0xff) << 8) | (Msg[suitesLenLowPos] & 0xff);
                        int compressionPos = r + sidEnd + cookieFieldLen;
                        // check for length
                        if (compressionPos >= Length) {
                            // session/cipher suites/compression algorithms lists overflowed
                            doError(SBSSLCommon.convertAlertDescriptionToErrorCode(TSBAlertDescription.adHandshakeFailure), true, false);
                            doCloseConnection(TSBCloseReason.crError);
                            FError = true;
                            break parse;
                        }
                        if (r % 2 != 0) {
                            tls1SendServerAlert(2, 47);
                            doError(SBSSLCommon.convertAlertDescriptionToErrorCode(TSBAlertDescription.adIllegalParameter), true, false);
                            doCloseConnection(TSBCloseReason.crError);
                            FError = true;
                            break parse;
                        }
                        if (FSecureHandshake) {
                            FTLS1SecureParams.CipherSuite.fpcDeepCopy(FTLS1SecureParams.PrevCipherSuite);
                        }
                        FRenegotiating = false;
                        FStatelessRenegotiating = false;
                        TSSLCipherSuite[] firstSuite = new TSSLCipherSuite[1];
                        system.fpc_initialize_array_record(firstSuite, 0, new TSSLCipherSuite());
                        cs = (TSSLCipherSuite[]) system.fpc_setlength_dynarr_jrecord(cs, firstSuite, false);
                        int nonSupportedSuites = 0;
                        for (int q = 0; q <= (r >>> 1) - 1; q++) {
                            int firstPos = cookieFieldLen + (sidLen + (Offset + 37 + (q << 1)));
                            int secondPos = cookieFieldLen + (sidLen + (Offset + 38 + (q << 1)));
                            tls1GetCipherSuite(Msg[firstPos] & 0xff, Msg[secondPos] & 0xff).fpcDeepCopy(cs[nonSupportedSuites]);
                            if ((Msg[firstPos] & 0xff) == (cs[nonSupportedSuites].first & 0xff)
                                    && ((Msg[secondPos] & 0xff) == (cs[nonSupportedSuites].second & 0xff))
                                    && (FCipherSuites[SBSSLServer.TLS1Suites[cs[nonSupportedSuites].Index & 0xffff]])) {
                                if (isTLS13CipherSuite(SBSSLServer.TLS1Suites[cs[nonSupportedSuites].Index & 0xffff])
                                        && !versionEnabled((short) 32)) {
                                    continue;
                                }
                                TSSLCipherSuite[] grown = new TSSLCipherSuite[nonSupportedSuites + 2];
                                TSSLCipherSuite emptySuite = new TSSLCipherSuite();
                                nonSupportedSuites++;
                                system.fpc_initialize_array_record(grown, 0, emptySuite);
                                cs = (TSSLCipherSuite[]) system.fpc_setlength_dynarr_jrecord(cs, grown, false);
                            }
                            // renegotiation info signalling suite
                            if (((Msg[firstPos] & 0xff) == 0) && ((Msg[secondPos] & 0xff) == 255)) {
                                FPeerExtensions.getRenegotiationInfo().setServer(false);
                                FPeerExtensions.getRenegotiationInfo().setExtensionData(SBUtils.emptyArray());
                                FPeerExtensions.getRenegotiationInfo().setEnabled(true);
                            }
                            // TLS_FALLBACK_SCSV
                            if ((!FSecureHandshake) && ((Msg[firstPos] & 0xff) == 0x56) && ((Msg[secondPos] & 0xff) == 0)
                                    && (!isHighestSupportedVersion(FClientMaxVersion.Major, FClientMaxVersion.Minor))) {
                                tls1SendServerAlert(2, 86);
                                doError(SBSSLCommon.convertAlertDescriptionToErrorCode(TSBAlertDescription.adInappropriateFallback), true, false);
                                doCloseConnection(TSBCloseReason.crError);
                                FError = true;
                                break parse;
                            }
                        }
                        // check for compression methods
                        int compressionCount;
                        int extPos;
                        if (!FCompressionAlgorithms[0]) {
                            compressionCount = Msg[Offset + compressionPos] & 0xff;
                            for (extPos = compressionPos + 1; Length > extPos && compressionCount > 0; extPos++, compressionCount--) {
                                if ((Msg[Offset + extPos] & 0xff) == 1) {
                                    FCompressionAlgorithm = 1;
                                    break;
                                }
                            }
                        } else {
                            compressionCount = Msg[Offset + compressionPos] & 0xff;
                            extPos = compressionPos + (compressionCount + 1);
                        }
                        if (Length > extPos) {
                            tls1ParseExtensions(Msg, Offset + extPos, Length - extPos, TSBSSLExtensionDisposition.tedClientHello);
                        }
                        // switch to TLS1.3 when both sides support it
                        if ((FPeerExtensions.getSupportedVersions().getEnabled())) {
                            if (FVersion == 16) {
                                if ((versionIncluded((short) 32,
                                        FPeerExtensions.getSupportedVersions().getVersions())) && (versionIncluded((short) 32, FVersions))) {
                                    if (!FSecureHandshake) {
                                        FVersion = 32;
                                        FClientMaxVersion.Major = 3;
                                        FClientMaxVersion.Minor = 3;
                                        FSSLVersion.Major = 3;
                                        FSSLVersion.Minor = 3;
                                    }
                                }
                            }
                        }
                        // Checking whether TLS1.3 is to be run
                        if (FVersion == 32) {
                            boolean eliptic = false;
                            if ((compressionCount > 1) || (FCompressionAlgorithm != 0)) {
                                eliptic = true;
                            }
                            if ((FPeerExtensions.getPreSharedKey().getEnabled())
                                    && (!FPeerExtensions.getPSKExchangeModes().getEnabled())) {
                                eliptic = true;
                            }
                            int alert;
                            // Select ciphersuite
                            if (!eliptic) {
                                boolean skipECCheck = false;
                                alert = 0;
                                // check for session
                                if ((FPeerExtensions.getPreSharedKey().getEnabled())) {
                                    for (int i = 0; i <= FPeerExtensions.getPreSharedKey().getCount() - 1; i++) {
                                        byte[] masterSecret = FPeerExtensions.getPreSharedKey().getIdentities(i).getPreSharedKey();
                                        if ((masterSecret != null ? masterSecret.length : 0) == 0) continue;
                                        clientDigestAlgorithm = SBSSLCommon.convertSSLDigestAlgorithmBack(FPeerExtensions.getPreSharedKey().getIdentities(i).getHashAlgorithm());
                                        int i1 = -1;
                                        int t = -1;
                                        for (int q = 0; q <= (cs != null ? cs.length : 0) - 1; q++) {
                                            if (SBSSLServer.TLS1SuitesTLS13Compatibles[cs[q].Index & 0xffff]
                                                    && clientDigestAlgorithm.fpcOrdinal() == SBSSLServer.TLS1SuitesDigests[cs[q].Index & 0xffff].fpcOrdinal()
                                                    && getCipherSuitePriority(SBSSLServer.TLS1Suites[cs[q].Index & 0xffff]) > i1) {
                                                i1 = getCipherSuitePriority(SBSSLServer.TLS1Suites[cs[q].Index & 0xffff]);
                                                t = q;
                                            }
                                        }
                                        if (t >= 0) {
                                            // Found ciphersuite suitable
                                            // Check PSK gets right
                                            int identitiesSectionLength = FPeerExtensions.getPreSharedKey().getIdentitiesSectionLength();
                                            if (!tls13VerifyPSKBinder(Msg, Offset, extPos + FPeerExtensions
                                                    .getPreSharedKey().getExtensionDataOffset()
                                                    + identitiesSectionLength,
                                                Length, FPeerExtensions.getPreSharedKey().getIdentities(i))) {
                                                alert = 51;
                                                eliptic = true;
                                            } else {
                                                cs[t].fpcDeepCopy(FTLS1SecureParams.CipherSuite);
                                                FTLS13PSKSecret = FPeerExtensions.getPreSharedKey().getIdentities(i).getPreSharedKey();
                                                FExtensions.getPreSharedKey().setEnabled(true);
                                                FExtensions.getPreSharedKey().setSelectedIdentity(i);
                                                FTLS13SessionReused = FPeerExtensions.getPreSharedKey().getIdentities(i).getResumptionPSK();
                                                if (FTLS13SessionReused) {
                                                    FpcBaseProcVarType handler = FOnSessionReused;
                                                    if (handler.method.code != null) {
                                                        FOnSessionReused.invoke(this,
                                                                FPeerExtensions.getPreSharedKey().getIdentities(i).getIdentity(),
                                                                FPeerExtensions.getPreSharedKey().getIdentities(i).getSessionInfo());
                                                    }
                                                }
                                                alert = 0;
                                            }
                                            skipECCheck = true;
                                            break;
                                        }
                                    }
                                }
                                if (!skipECCheck && !eliptic) {
                                    FExtensions.getPreSharedKey().setEnabled(false);
                                    int i1 = -1;
                                    for (int q = 0; q <= (cs != null ? cs.length : 0) - 1; q++) {
                                        if (!SBSSLServer.TLS1SuitesTLS13Compatibles[cs[q].Index & 0xffff]) continue;
                                        if (getCipherSuitePriority(SBSSLServer.TLS1Suites[cs[q].Index & 0xffff]) <= i1) continue;
                                        cs[q].fpcDeepCopy(FTLS1SecureParams.CipherSuite);
                                        i1 = getCipherSuitePriority(SBSSLServer.TLS1Suites[cs[q].Index & 0xffff]);
                                        skipECCheck = true;
                                    }
                                }
                                if (!skipECCheck) {
                                    eliptic = true;
                                }
                            } else {
                                alert = 0;
                            }
                            if (!eliptic) {
                                alert = tls13ProcessClientHelloParams();
                                if (alert != 0) {
                                    eliptic = true;
                                } else {
                                    FExtensions.getSupportedVersions().setEnabled(true);
                                    FExtensions.getSupportedVersions().setVersions((short) 32);
                                    // Now calculating early keys
                                    if (FExtensions.getEarlyData()) {
                                        tls13CalculateEncryptionKeys(TSBTLS13SecrecyLevel.slEarly, true, false);
                                    }
                                    // start messages batching
                                    if ((FOptions & 0x400) == 0x400) {
                                        tls1StartRecordLayerBatch();
                                    }
                                    tls13SendServerHello();
                                    if (!FExtensions.getEarlyData()) {
                                        tls13CalculateEncryptionKeys(TSBTLS13SecrecyLevel.slHandshake, true, true);
                                    } else {
                                        tls13CalculateEncryptionKeys(TSBTLS13SecrecyLevel.slHandshake, false, true);
                                    }
                                    tls13SendEncryptedExtensions();
                                    // Certificate
                                    if (!FExtensions.getPreSharedKey().getEnabled() || FForceFullAuthWithPSK) {
                                        if (FClientAuthentication) tls13SendCertificateRequest();
                                        tls13SendCertificateAndVerify();
                                    }
                                    tls13SendFinished();
                                    if ((FOptions & 0x400) == 0x400) {
                                        if (!FError) {
                                            tls1CompleteRecordLayerBatch();
                                        } else {
                                            tls1ScrapRecordLayerBatch();
                                        }
                                    }
                                    tls13CalculateEncryptionKeys(TSBTLS13SecrecyLevel.slMaster, false, true);
                                }
                            }
                            if (eliptic) // unable to use TLS1.3
                            {
                                sslSendAlertAndClose(2, alert != 0 ? alert : 40, true, false, true);
                            }
                            processed = true;
                            break parse;
                        }
                        if (((getOptions() & 0x200) == 0x200) && (!versionIncluded(FVersion, FVersions))) {
                            tls1SendServerAlert(2, 70);
                            doError(SBSSLCommon.convertAlertDescriptionToErrorCode(TSBAlertDescription.adProtocolVersion), true, false);
                            doCloseConnection(TSBCloseReason.crError);
                            FError = true;
                            break parse;
                        }
                        if ((FExtensions.getHeartbeat().getEnabled()) && ((FPeerExtensions.getHeartbeat().getEnabled())
                                && ((FPeerExtensions.getHeartbeat().getMode() & 0xff) != 1)
                                && ((FPeerExtensions.getHeartbeat().getMode() & 0xff) != 2))) {
                            tls1SendServerAlert(2, 47);
                            doError(SBSSLCommon.convertAlertDescriptionToErrorCode(TSBAlertDescription.adIllegalParameter), true, false);
                            doCloseConnection(TSBCloseReason.crError);
                            FError = true;
                            break parse;
                        }
                        if ((FOnlyWithExtendedMasterSecret) && (!FPeerExtensions.getExtendedMasterSecret()
                                .getEnabled())) {
                            tls1SendServerAlert(2, 47);
                            doError(SBSSLCommon.convertAlertDescriptionToErrorCode(TSBAlertDescription.adIllegalParameter), true, false);
                            doCloseConnection(TSBCloseReason.crError);
                            FError = true;
                            break parse;
                        }
                        boolean skipHashAlgCheck = FPeerExtensions.getSRP().getEnabled();
                        FExtensions.getECCurves().setEnabled(false);
                        FExtensions.getECPoints().setEnabled(FPeerExtensions.getECPoints().getEnabled());
                        if (FExtensions.getECPoints().getEnabled())
                            FExtensions.getECPoints().setPointType((byte) 0, true);
                        TSSLCipherSuite[] shrunk = new TSSLCipherSuite[nonSupportedSuites];
                        system.fpc_initialize_array_record(shrunk, 0, new TSSLCipherSuite());
                        cs = (TSSLCipherSuite[]) system.fpc_setlength_dynarr_jrecord(cs, shrunk, false);
                        // when the client offers SRP and lists an SRP suite, only SRP suites are chosen
                        boolean useECC = false;
                        if (skipHashAlgCheck) {
                            for (int i1 = 0; i1 <= (cs != null ? cs.length : 0) - 1; i1++) {
                                if (SBSSLServer.TLS1SuitesExchanges[cs[i1].Index & 0xffff].fpcOrdinal() == 8) {
                                    useECC = true;
                                    break;
                                }
                            }
                        }
                        boolean selectedCurveFound = true;
                        if (FPeerExtensions.getECCurves().getEnabled()) {
                            selectedCurveFound = false;
                            for (int i1 = 0; i1 <= FPeerExtensions.getECCurves().getCurveCount() - 1; i1++) {
                                if (FExtensions.getECCurves().isCurveEnabled(FPeerExtensions.getECCurves().getCurve(i1))) {
                                    FECParams.setCurve(SBSSLCommon.getCurveByTlsCurve(FPeerExtensions.getECCurves().getCurve(i1)));
                                    selectedCurveFound = true;
                                    break;
                                }
                            }
                        } else {
                            FECParams.setCurve(25102);
                        }
                        TElServerNameSSLExtension nameExt = null;
                        if ((!FIgnoreServerNameExtension) && (FPeerExtensions.getServerName().getEnabled())) {
                            nameExt = FPeerExtensions.getServerName();
                        }
                        boolean isCompatible = false;
                        int t = -1;
                        for (int i1 = 0; i1 <= (cs != null ? cs.length : 0) - 1; i1++) {
                            if (((!useECC)
                                    || (SBSSLServer.TLS1SuitesExchanges[cs[i1].Index & 0xffff].fpcOrdinal() == 8))
                                && (!SBSSLServer.TLS1SuitesTLS13Compatibles[cs[i1].Index & 0xffff])) {
                                int exchange = SBSSLServer.TLS1SuitesExchanges[cs[i1].Index & 0xffff].fpcOrdinal();
                                // elliptic curve suites need a common curve
                                if ((!selectedCurveFound) && (exchange >= 9) && (exchange <= 14)) {
                                    continue;
                                }
                                if ((getCipherSuitePriority(SBSSLServer.TLS1Suites[cs[i1].Index & 0xffff])) > t
                                        && checkForCertificatePresense(SBSSLServer.TLS1SuitesExchanges[cs[i1].Index & 0xffff],
                                        SBSSLServer.TLS1SuitesSignatures[cs[i1].Index & 0xffff], nameExt)) {
                                    cs[i1].fpcDeepCopy(FTLS1SecureParams.CipherSuite);
                                    t = getCipherSuitePriority(SBSSLServer.TLS1Suites[cs[i1].Index & 0xffff]);
                                    isCompatible = true;
                                }
                            }
                        }
                        if (!isCompatible) {
                            tls1SendServerAlert(2, 71);
                            doError(75803, true, false);
                            doCloseConnection(TSBCloseReason.crError);
                            FError = true;
                            break parse;
                        }
                        checkForCertificatePresense(SBSSLServer.TLS1SuitesExchanges[(FTLS1SecureParams.CipherSuite.Index & 0xffff)], SBSSLServer.TLS1SuitesSignatures[(FTLS1SecureParams.CipherSuite.Index & 0xffff)], nameExt);
                        if (FError) {
                            break parse;
                        }
                        boolean resumed;
                        // completing handshake if session is reused
                        TElSessionPool pool;
                        TObject context;
                        if ((sidLen > 0) && (FTLS1SecureParams.CipherSuite.KeyExchangeAlgorithm.fpcOrdinal() != 0)
                                && ((pool = FSessionPool) != null)
                                && ((context = pool.getContext(FTLS1SecureParams.SessionID)) != null)) {
                            TSBSessionContext sessionContext = (TSBSessionContext) context;
                            FpcBaseProcVarType handler = FOnSessionReused;
                            if (handler.method.code != null) {
                                FOnSessionReused.invoke(this, FTLS1SecureParams.SessionID, sessionContext.SessionInfo);
                            }
                            FRenegotiating = true;
                            // copy session ID
                            FTLS1SecureParams.SessionID = SBBufferUtils.cloneArray(sessionContext.SessionID);
                            // copy master secret
                            SBBufferUtils.sbMove(sessionContext.MasterKey, 0, FTLS1SecureParams.MasterSecret, 0, 48);
                            resumed = sessionContext.AuthDone;
                        } else {
                            resumed = false;
                        }
                        if (FTLS1SecureParams.CipherSuite.KeyExchangeAlgorithm.fpcOrdinal() == 8) {
                            if (!FPeerExtensions.getSRP().getEnabled()) {
                                FError = true;
                                tls1SendServerAlert(2, 115);
                                break parse;
                            }
                            tls1PrepareServerSRPValues(FPeerExtensions.getSRP().getName());
                        }
                        FSelectedServerCertificateType = TElSSLCertificateType.ctX509;
                        if (FPeerExtensions.getServerCertificateType().getEnabled()) {
                            int i;
                            for (i = 1; FPeerExtensions.getServerCertificateType().getCertTypesCount() >= i; i++) {
                                if (getCertTypeHandler(FPeerExtensions.getServerCertificateType().getCertType(i - 1)) != null)
                                    break;
                            }
                            if (FPeerExtensions.getServerCertificateType().getCertTypesCount() >= i) {
                                FSelectedServerCertificateType = FPeerExtensions.getServerCertificateType().getCertType(i - 1);
                                FExtensions.getServerCertificateType().setEnabled(true);
                                FExtensions.getServerCertificateType().setCertType(FSelectedServerCertificateType);
                                FExtensions.getServerCertificateType().setExtensionType(FPeerExtensions.getServerCertificateType().getExtensionType());
                                TElSSLCertificateTypeHandler CertType = getCertTypeHandler(FExtensions.getServerCertificateType().getCertType());
                                if (CertType == null) {
                                    tls1SendServerAlert(2, 41);
                                    doError(SBSSLCommon.convertAlertDescriptionToErrorCode(TSBAlertDescription.adNoCertificate), true, false);
                                    doCloseConnection(TSBCloseReason.crError);
                                    break parse;
                                }
                                if (!(CertType instanceof TElSSLX509CertificateTypeHandler)) {
                                    // select the cipher suite again, for the negotiated certificate type
                                    r = ((Msg[suitesLenPos] & 0xff) << 8) | (Msg[suitesLenLowPos] & 0xff);
                                    if (FSecureHandshake) {
                                        FTLS1SecureParams.CipherSuite.fpcDeepCopy(FTLS1SecureParams.PrevCipherSuite);
                                    }
                                    FRenegotiating = false;
                                    TSSLCipherSuite[] restart = new TSSLCipherSuite[1];
                                    system.fpc_initialize_array_record(restart, 0, new TSSLCipherSuite());
                                    cs = (TSSLCipherSuite[]) system.fpc_setlength_dynarr_jrecord(cs, restart, false);
                                    nonSupportedSuites = 0;
                                    for (int q = 0; q <= (r >>> 1) - 1; q++) {
                                        int firstPos = Offset + 37 + (q << 1) + sidLen + cookieFieldLen;
                                        int secondPos = cookieFieldLen + (sidLen + (Offset + 38 + (q << 1)));
                                        tls1GetCipherSuite(Msg[firstPos] & 0xff, Msg[secondPos] & 0xff).fpcDeepCopy(cs[nonSupportedSuites]);
                                        if (!(CertType instanceof TElSSLRawKeyCertificateTypeHandler)) {
                                            if ((Msg[firstPos] & 0xff) != (cs[nonSupportedSuites].first & 0xff)) {
                                                continue;
                                            }
                                            if ((Msg[secondPos] & 0xff) != (cs[nonSupportedSuites].second & 0xff)) {
                                                continue;
                                            }
                                            // check whether this suite is supported
                                            if (!FCipherSuites[SBSSLServer.TLS1Suites[cs[nonSupportedSuites].Index & 0xffff]]) {
                                                continue;
                                            }
                                            if (!checkForHandlerCertificatePresense(CertType, cs[nonSupportedSuites].KeyExchangeAlgorithm, cs[nonSupportedSuites].SignatureAlgorithm)) {
                                                continue;
                                            }
                                            nonSupportedSuites++;
                                            TSSLCipherSuite[] grown = new TSSLCipherSuite[nonSupportedSuites + 1];
                                            system.fpc_initialize_array_record(grown, 0, new TSSLCipherSuite());
                                            cs = (TSSLCipherSuite[]) system.fpc_setlength_dynarr_jrecord(cs, grown, false);
                                        } else {
                                            if ((Msg[firstPos] & 0xff) != (cs[nonSupportedSuites].first & 0xff)) {
                                                continue;
                                            }
                                            if ((Msg[secondPos] & 0xff) != (cs[nonSupportedSuites].second & 0xff)) {
                                                continue;
                                            }
                                            // check whether this suite is supported
                                            if (!FCipherSuites[SBSSLServer.TLS1Suites[cs[nonSupportedSuites].Index & 0xffff]]) {
                                                continue;
                                            }
                                            if (!checkForRawKeyCertificatePresense(cs[nonSupportedSuites].KeyExchangeAlgorithm, cs[nonSupportedSuites].SignatureAlgorithm)) {
                                                continue;
                                            }
                                            nonSupportedSuites++;
                                            TSSLCipherSuite[] grown = new TSSLCipherSuite[nonSupportedSuites + 1];
                                            system.fpc_initialize_array_record(grown, 0, new TSSLCipherSuite());
                                            cs = (TSSLCipherSuite[]) system.fpc_setlength_dynarr_jrecord(cs, grown, false);
                                        }
                                    }
                                    TSSLCipherSuite[] accepted = new TSSLCipherSuite[nonSupportedSuites];
                                    system.fpc_initialize_array_record(accepted, 0, new TSSLCipherSuite());
                                    cs = (TSSLCipherSuite[]) system.fpc_setlength_dynarr_jrecord(cs, accepted, false);
                                    t = -1;
                                    isCompatible = false;
                                    for (int i1 = 0; i1 <= (cs != null ? cs.length : 0) - 1; i1++) {
                                        if (getCipherSuitePriority(SBSSLServer.TLS1Suites[cs[i1].Index & 0xffff]) > t) {
                                            cs[i1].fpcDeepCopy(FTLS1SecureParams.CipherSuite);
                                            t = getCipherSuitePriority(SBSSLServer.TLS1Suites[cs[i1].Index & 0xffff]);
                                            isCompatible = true;
                                        }
                                    }
                                    if (!isCompatible) {
                                        tls1SendServerAlert(2, 71);
                                        doError(75803, true, false);
                                        doCloseConnection(TSBCloseReason.crError);
                                        FError = true;
                                        break parse;
                                    }
                                    if (!(CertType instanceof TElSSLRawKeyCertificateTypeHandler)) {
                                        checkForHandlerCertificatePresense(CertType,
                                            SBSSLServer.TLS1SuitesExchanges[FTLS1SecureParams.CipherSuite.Index & 0xffff],
                                            SBSSLServer.TLS1SuitesSignatures[FTLS1SecureParams.CipherSuite.Index & 0xffff]);
                                    } else {
                                        checkForRawKeyCertificatePresense(SBSSLServer.TLS1SuitesExchanges[FTLS1SecureParams.CipherSuite.Index & 0xffff], SBSSLServer.TLS1SuitesSignatures[FTLS1SecureParams.CipherSuite.Index & 0xffff]);
                                    }
                                    if (FError) {
                                        break parse;
                                    }
                                    int i1 = cookieFieldLen + (r + sidEnd);
                                    // completing handshake if session is reused
                                    TElSessionPool pool1;
                                    TObject context1;
                                    if (sidLen > 0 && FTLS1SecureParams.CipherSuite.KeyExchangeAlgorithm.fpcOrdinal() != 0
                                            && (pool1 = FSessionPool) != null
                                            && (context1 = pool1.getContext(FTLS1SecureParams.SessionID)) != null) {
                                        TSBSessionContext sessionContext = (TSBSessionContext) context1;
                                        FpcBaseProcVarType handler = FOnSessionReused;
                                        if (handler.method.code != null) {
                                            FOnSessionReused.invoke(this, FTLS1SecureParams.SessionID, sessionContext.SessionInfo);
                                        }
                                        FRenegotiating = true;
                                        // copy session ID
                                        FTLS1SecureParams.SessionID = SBBufferUtils.cloneArray(sessionContext.SessionID);
                                        resumed = sessionContext.AuthDone;
                                    }
                                    // compression methods
                                    if (!FCompressionAlgorithms[0]) {
                                        int methodCount = Msg[Offset + i1] & 0xff;
                                        for (int q = i1 + 1; (Length > q) && (methodCount > 0); q++, methodCount--) {
                                            if ((Msg[Offset + q] & 0xff) == 1) {
                                                FCompressionAlgorithm = 1;
                                                break;
                                            }
                                        }
                                    }
                                }
                            } else {
                                if (!FPeerExtensions.getServerCertificateType().checkCertType(TElSSLCertificateType.ctX509)) {
                                    FError = true;
                                    tls1SendServerAlert(2, 43);
                                    break parse;
                                }
                                FExtensions.getServerCertificateType().setEnabled(false);
                            }
                        } else {
                            FExtensions.getServerCertificateType().setEnabled(false);
                        }
                        if (!FClientAuthentication) {
                            FExtensions.getClientCertificateType().setEnabled(false);
                        } else {
                            FSelectedClientCertificateType = TElSSLCertificateType.ctX509;
                            if (FPeerExtensions.getClientCertificateType().getEnabled()) {
                                int i;
                                for (i = 1; FPeerExtensions.getClientCertificateType().getCertTypesCount() >= i; i++) {
                                    if (getCertTypeHandler(FPeerExtensions.getClientCertificateType().getCertType(i - 1)) != null)
                                        break;
                                }
                                if (FPeerExtensions.getClientCertificateType().getCertTypesCount() >= i) {
                                    FSelectedClientCertificateType = FPeerExtensions.getClientCertificateType().getCertType(i - 1);
                                    FExtensions.getClientCertificateType().setEnabled(true);
                                    FExtensions.getClientCertificateType().setCertType(FSelectedClientCertificateType);
                                    // client_certificate_type extension
                                    FExtensions.getClientCertificateType().setExtensionType(19);
                                    if (getCertTypeHandler(FExtensions.getClientCertificateType().getCertType()) == null) {
                                        tls1SendServerAlert(2, 41);
                                        doError(SBSSLCommon.convertAlertDescriptionToErrorCode(TSBAlertDescription.adNoCertificate), true, false);
                                        doCloseConnection(TSBCloseReason.crError);
                                        break parse;
                                    }
                                } else {
                                    if (!FPeerExtensions.getClientCertificateType().checkCertType(TElSSLCertificateType.ctX509)) {
                                        FError = true;
                                        tls1SendServerAlert(2, 43);
                                        break parse;
                                    }
                                }
                            }
                        }
                        FExtensions.getExtendedMasterSecret().setEnabled(FPeerExtensions.getExtendedMasterSecret().getEnabled());
                        if ((FPeerExtensions.getStatelessTLS()) && (FExtensions.getStatelessTLS())
                            && (FSessionPool != null)) {
                            TSBBoolean.assign(resumed).fpcDeepCopy(newParams);
                            FStatelessRenegotiating = tls1ProcessClientTicket(newParams);
                            resumed = TSBBoolean.assign(newParams);
                        }
                        if (FSecureHandshake) {
                            if ((FRenegotiationAttackPreventionMode.fpcOrdinal() == 1)
                                    && (!FPeerExtensions.getRenegotiationInfo()
                                            .getEnabled())) {
                                FServerState = TSBServerState.ssApplicationDataTransfer;
                                FSecureHandshake = false;
                                tls1SendServerAlert(1, 100);
                                doError(SBSSLCommon.convertAlertDescriptionToErrorCode(TSBAlertDescription.adNoRenegotiation), false,
                                        false);
                                break parse;
                            }
                            boolean secureRenegotiation = false;
                            if (FPeerExtensions.getRenegotiationInfo()
                                    .getEnabled()) {
                                renInfo = FPeerExtensions.getRenegotiationInfo().getInfo();
                                if ((renInfo != null)
                                        && (renInfo.length == 12)
                                        && (FLastClientVerify != null)
                                        && (FLastClientVerify.length == 12)
                                        && (SBBufferUtils.compareMem(renInfo, 0, FLastClientVerify, 0, 12))) {
                                    secureRenegotiation = true;
                                } else {
                                    tls1SendServerAlert(2, 40);
                                    doError(SBSSLCommon.convertAlertDescriptionToErrorCode(TSBAlertDescription.adHandshakeFailure), true, false);
                                    doCloseConnection(TSBCloseReason.crError);
                                    FError = true;
                                    break parse;
                                }
                            }
                            if (!doRenegotiationStart(secureRenegotiation)) {
                                FServerState = TSBServerState.ssApplicationDataTransfer;
                                FSecureHandshake = false;
                                tls1SendServerAlert(1, 100);
                                doError(SBSSLCommon.convertAlertDescriptionToErrorCode(TSBAlertDescription.adNoRenegotiation), false,
                                        false);
                                break parse;
                            }
                        }
                        // start messages batching
                        if ((FOptions & 0x400) == 0x400) {
                            tls1StartRecordLayerBatch();
                        }
                        try {
                            tls1SendServerHello();
                            if (!FError) {
                                if (!FRenegotiating && !FStatelessRenegotiating) {
                                    if (system.fpc_enumset_from_string(TSBKeyExchangeAlgorithm.kaNULL,
                                            "\u8e82").contains(FTLS1SecureParams.CipherSuite.KeyExchangeAlgorithm)) {
                                        if ((FTLS1SecureParams.CipherSuite.KeyExchangeAlgorithm.fpcOrdinal() == 8)
                                                && (FTLS1SecureParams.CipherSuite.SignatureAlgorithm.fpcOrdinal() != 4)) {
                                            tls1SendServerCertificate();
                                        }
                                    } else {
                                        tls1SendServerCertificate();
                                    }
                                    if (!FError) {
                                        int keyExchange = FTLS1SecureParams.CipherSuite.KeyExchangeAlgorithm.fpcOrdinal();
                                        if ((keyExchange == 10
                                                || keyExchange == 12
                                                || keyExchange == 13
                                                || keyExchange == 9
                                                || keyExchange == 14
                                                || keyExchange == 11) && !FECParams.getSecretKey()) {
                                            // generating server EC key if needed
                                            if ((FECParams.getCurve() != 25167) && (FECParams.getCurve() != 25168)) {
                                                FECParams.generate();
                                            } else if (FECParams.getCurve() == 25168) {
                                                tls1GenerateEd448(FECParams);
                                            } else {
                                                tls1GenerateEd25519(FECParams);
                                            }
                                        }
                                        /** Now we formatting server key exchange data **/
                                        if (keyExchange == 3
                                                || keyExchange == 5
                                                || keyExchange == 6
                                                || keyExchange == 14
                                                || keyExchange == 7
                                                || keyExchange == 8
                                                || keyExchange == 4
                                                || keyExchange == 10
                                                || keyExchange == 12
                                                || keyExchange == 13) {
                                            tls1SendServerKeyExchange();
                                        }
                                        if (!FError) {
                                            if (FClientAuthentication) {
                                                if (!system.fpc_enumset_from_string(TSBKeyExchangeAlgorithm.kaNULL,
                                                        "\u8e82").contains(FTLS1SecureParams.CipherSuite.KeyExchangeAlgorithm)) {
                                                    // request a client certificate
                                                    tls1SendServerCertificateRequest();
                                                }
                                            }
                                            if (!FError) {
                                                tls1SendServerHelloDone();
                                            }
                                        }
                                    }
                                } else {
                                    if (FStatelessRenegotiating) {
                                        tls1SendNewSessionTicket();
                                    }
                                    FClientCertReceived = resumed;
                                    tls1SendServerChangeCipherSpec();
                                    tls1CalculateKeys();
                                    tls1InitializeKeys();
                                    FServerSeqNum = 0L;
                                    FClientSeqNum = -2L;
                                    tls1SendServerFinished();
                                }
                            }
                        } finally {
                            if ((FOptions & 0x400) == 0x400) {
                                if (!FError) {
                                    tls1CompleteRecordLayerBatch();
                                } else {
                                    tls1ScrapRecordLayerBatch();
                                }
                            }
                        }
                        processed = true;
                    }
                } finally {
                    if (!processed) {
                        byte[][] cookieHolder = new byte[1][];
                        system.fpc_initialize_array_dynarr(cookieHolder, 0);
                        cookieHolder[0] = clientSID;
                        SBUtils.releaseArray(cookieHolder);
                        byte[][] renInfoHolder = new byte[1][];
                        system.fpc_initialize_array_dynarr(renInfoHolder, 0);
                        renInfoHolder[0] = renInfo;
                        SBUtils.releaseArray(renInfoHolder);
                        system.fpc_initialize_array_record(new TSSLCipherSuite[0], 0, new TSSLCipherSuite());
                    }
                }
            } else {
                // length of client hello less than minimal
                doError(SBSSLCommon.convertAlertDescriptionToErrorCode(TSBAlertDescription.adHandshakeFailure), true, false);
                doCloseConnection(TSBCloseReason.crError);
                FError = true;
            }
        } catch (Throwable error) {
            throw rethrow$(error);
        }
    }

	protected final void tls1ParseClientKeyExchange(byte[] buf, int pos, int len)
	{
		try
		{
			TSBInteger outLen = new TSBInteger();
			byte[] secret = new byte[0];
			byte[] kb = new byte[0];
			byte[] kb1 = new byte[0];
			byte[] kb2 = new byte[0];
			byte[] clientKeyValue = new byte[0];
			byte[] tt = new byte[0];
			byte[] nwtmp = new byte[0];
			int ln;
			boolean suc;
			if ((SBDumper.Dumper != null) && (SBDumper.Dumper.getLevel().fpcOrdinal() != 0))
			{
				SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "SSLServer", "SBSSLServer", "TElSSLServer", "TLS1ParseClientKeyExchange", "Start");
			}
			FHandshakeBufferToSecret = (byte[]) system.fpc_setlength_dynarr_generic(FHandshakeBufferToSecret, new byte[FHandshakeBuffer != null ? FHandshakeBuffer.length : 0], false, true);
			SBBufferUtils.sbMove(FHandshakeBuffer,0,FHandshakeBufferToSecret,0,FHandshakeBufferToSecret != null ? FHandshakeBufferToSecret.length : 0);
			try
			{
				if (len < 2)
				{
					int keyExchange = FTLS1SecureParams.CipherSuite.KeyExchangeAlgorithm.fpcOrdinal();
					// short messages are accepted for the EC key exchanges only
					if (keyExchange < 9 || keyExchange > 13)
					{
						doError(SBSSLCommon.convertAlertDescriptionToErrorCode(TSBAlertDescription.adHandshakeFailure), true, false);
						doCloseConnection(TSBCloseReason.crError);
						FError = true;
						return;
					}
				}

				if (FTLS1SecureParams.CipherSuite.KeyExchangeAlgorithm.fpcOrdinal() == 1)
				{
					// RSA encrypted pre master secret
					int encLen = ((buf[pos]&0xff) << 8) | (buf[pos + 1]&0xff);
					int size = encLen + 2;
					if (size > len)
					{
						doError(SBSSLCommon.convertAlertDescriptionToErrorCode(TSBAlertDescription.adHandshakeFailure), true, false);
						doCloseConnection(TSBCloseReason.crError);
						FError = true;
						return;
					}
					secret = (byte[]) system.fpc_setlength_dynarr_generic(secret, new byte[size], false, true);
					// random secret used instead of failing when decryption or version check does not pass
					byte[] randomSecret = (byte[]) system.fpc_setlength_dynarr_generic(kb2, new byte[48], false, true);
					randomSecret[0] = (byte)(FClientMaxVersion.Major&0xff);
					randomSecret[1] = (byte)(FClientMaxVersion.Minor&0xff);
					SBRandom.sbRndGenerate(randomSecret, 2, 46);
					if (FSelectedServerCertificateType.fpcOrdinal() == 0)
					{
						TElX509Certificate certificate = FCertStorage.getCertificate(FCertificateIndex);
						byte[][] secretRef = { secret };
						int[] sizeRef = { size };
						suc = decryptRSA(certificate, buf, pos + 2, encLen, secretRef, 0, sizeRef);
						secret = secretRef[0];
						size = sizeRef[0];
					}
					else if (FSelectedServerCertificateType.fpcOrdinal() != 2)
					{
						TElSSLCertificateTypeHandler tmpHandler = getCertTypeHandler(FSelectedServerCertificateType);
						if (tmpHandler == null)
						{
							tls1SendServerAlert(2, 41);
							doError(SBSSLCommon.convertAlertDescriptionToErrorCode(TSBAlertDescription.adNoCertificate), true, false);
							doCloseConnection(TSBCloseReason.crError);
							return;
						}
						TElKeyMaterial keyMaterial = tmpHandler.getKeyMaterial();
						byte[][] secretRef = { secret };
						int[] sizeRef = { size };
						suc = decryptRSAKey(keyMaterial, buf, pos + 2, encLen, secretRef, 0, sizeRef);
						secret = secretRef[0];
						size = sizeRef[0];
					}
					else
					{
						TElKeyMaterial keys = FKeyStorage.getKeys(FCertificateIndex);
						byte[][] secretRef = { secret };
						int[] sizeRef = { size };
						suc = decryptRSAKey(keys, buf, pos + 2, encLen, secretRef, 0, sizeRef);
						secret = secretRef[0];
						size = sizeRef[0];
					}
					kb = (byte[]) system.fpc_setlength_dynarr_generic(kb, new byte[48], false, true);
					if (suc && size == 48 && ((FClientMaxVersion.Major&0xff) == (secret[0]&0xff)) && ((FClientMaxVersion.Minor&0xff) == (secret[1]&0xff)))
						SBBufferUtils.sbMove(secret,0,kb,0,48);
					else
						SBBufferUtils.sbMove(randomSecret,0,kb,0,48);
				}
				else if (FTLS1SecureParams.CipherSuite.KeyExchangeAlgorithm.fpcOrdinal() == 3 || FTLS1SecureParams.CipherSuite.KeyExchangeAlgorithm.fpcOrdinal() == 4)
				{
					// ephemeral DH: client Y against the server's key exchange parameters
					int yLen = (buf[pos + 1]&0xff) | ((buf[pos]&0xff) << 8);
					if (len - 2 < yLen)
					{
						tls1SendServerAlert(2, 47);
						doError(SBSSLCommon.convertAlertDescriptionToErrorCode(TSBAlertDescription.adIllegalParameter), true, false);
						doCloseConnection(TSBCloseReason.crError);
						FError = true;
						return;
					}
					try
					{
						TElDHPublicKeyCrypto k = new TElDHPublicKeyCrypto();
						try
						{
							TElDHKeyMaterial material = new TElDHKeyMaterial(null);
							try
							{
								material.assign(FKeyExchangeDHParams);
								material.loadPeerY(buf, pos + 2, yLen);
								k.setKeyMaterial(material);
								k.setCryptoType(TSBDHPublicKeyCryptoType.dhpktRaw);
								int size = k.decrypt(null, 0, 0, kb, 0, 0); // get size
								kb = (byte[]) system.fpc_setlength_dynarr_generic(kb, new byte[size], false, true);
								kb = (byte[]) system.fpc_setlength_dynarr_generic(kb, new byte[k.decrypt(null, 0, 0, kb, 0, size)], false, true); // get value
								kb = SBBufferUtils.trimLeadingZeros(kb);
							}
							finally
							{
								SBUtils.freeAndNil(new Object[] { material });
							}
						}
						finally
						{
							SBUtils.freeAndNil(new Object[] { k });
						}
					}
					catch (Exception ex)
					{
						if (SBBaseClasses.defaultExceptionHandler(ex, getInternalObjectID()))
							throw ex;
						kb = new byte[0];
					}
				}
				else if (FTLS1SecureParams.CipherSuite.KeyExchangeAlgorithm.fpcOrdinal() == 2)
				{
					// static DH: client Y against the certificate's DH parameters
					int yLen = (buf[pos + 1]&0xff) | ((buf[pos]&0xff) << 8);
					if (len - 2 < yLen)
					{
						kb = new byte[0];
					}
					else
					{
						FCertDHParams.loadPeerY(buf, pos + 2, yLen);
						try
						{
							TElDHPublicKeyCrypto k = new TElDHPublicKeyCrypto();
							int size;
							try
							{
								k.setKeyMaterial(FCertDHParams);
								k.setCryptoType(TSBDHPublicKeyCryptoType.dhpktRaw);
								size = k.decrypt(null, 0, 0, secret, 0, 0); // get size
								secret = (byte[]) system.fpc_setlength_dynarr_generic(secret, new byte[size], false, true);
								size = k.decrypt(null, 0, 0, secret, 0, size); // get value
							}
							finally
							{
								SBUtils.freeAndNil(new Object[] { k });
							}
							kb = (byte[]) system.fpc_setlength_dynarr_generic(kb, new byte[size], false, true);
							SBBufferUtils.sbMove(secret,0,kb,0,size);
							kb = SBBufferUtils.trimLeadingZeros(kb);
						}
						catch (Exception ex)
						{
							if (SBBaseClasses.defaultExceptionHandler(ex, getInternalObjectID()))
								throw ex;
							kb = new byte[0];
						}
					}
				}
				else if (FTLS1SecureParams.CipherSuite.KeyExchangeAlgorithm.fpcOrdinal() == 13 || FTLS1SecureParams.CipherSuite.KeyExchangeAlgorithm.fpcOrdinal() == 10 || FTLS1SecureParams.CipherSuite.KeyExchangeAlgorithm.fpcOrdinal() == 12 || FTLS1SecureParams.CipherSuite.KeyExchangeAlgorithm.fpcOrdinal() == 11 || FTLS1SecureParams.CipherSuite.KeyExchangeAlgorithm.fpcOrdinal() == 9)
				{
					// Saving client's public key
					int pointLen = buf[pos]&0xff;
					if (FClientCertReceived && (len == 0))
					{
						kb = new byte[0];
					}
					else if (FECParams.getCurve() == 25167)
					{
						byte[] peerKey = (byte[]) system.fpc_setlength_dynarr_generic(nwtmp, new byte[32], false, true);
						if (pointLen == 32)
							SBBufferUtils.sbMove(buf,pos + 1,peerKey,0,pointLen);
						kb = (byte[]) system.fpc_setlength_dynarr_generic(kb, new byte[32], false, true);
						SBEdMath.cryptoScalarMult25519(FECParams.getX(), peerKey, kb);
						secret = kb;
					}
					else if (FECParams.getCurve() == 25168)
					{
						byte[] peerKey = (byte[]) system.fpc_setlength_dynarr_generic(nwtmp, new byte[56], false, true);
						if (pointLen == 56)
							SBBufferUtils.sbMove(buf,pos + 1,peerKey,0,pointLen);
						kb = (byte[]) system.fpc_setlength_dynarr_generic(kb, new byte[56], false, true);
						SBEdMath.cryptoScalarMult448(FECParams.getX(), peerKey, kb);
						secret = kb;
					}
					else
					{
						boolean invalid = false;
						TElPublicKeyCrypto k = new TElECDHPublicKeyCrypto();
						try
						{
							k.setKeyMaterial(new TElECKeyMaterial());
							try
							{
								((TElECKeyMaterial) k.getKeyMaterial()).assign(FECParams);
								int size = k.decrypt(buf, pos + 1, pointLen, kb, 0, 0);
								kb = (byte[]) system.fpc_setlength_dynarr_generic(kb, new byte[size], false, true);
								k.decrypt(buf, pos + 1, pointLen, kb, 0, size);
								((TElECKeyMaterial) k.getKeyMaterial()).loadPublic(buf, pos + 1, pointLen);
								if (!((TElECKeyMaterial) k.getKeyMaterial()).getCryptoKey().getIsValid())
								{
									tls1SendServerAlert(2, 47);
									doError(SBSSLCommon.convertAlertDescriptionToErrorCode(TSBAlertDescription.adIllegalParameter), true, false);
									doCloseConnection(TSBCloseReason.crError);
									FError = true;
									invalid = true;
								}
							}
							finally
							{
								k.getKeyMaterial().Free();
							}
						}
						finally
						{
							SBUtils.freeAndNil(new Object[] { k });
						}
						secret = kb;
						if (invalid)
							return;
					}
				}
				else if ((FTLS1SecureParams.CipherSuite.KeyExchangeAlgorithm.fpcOrdinal() >= 5 && FTLS1SecureParams.CipherSuite.KeyExchangeAlgorithm.fpcOrdinal() <= 7) || FTLS1SecureParams.CipherSuite.KeyExchangeAlgorithm.fpcOrdinal() == 14)
				{
					// PSK identity sent by the client
					int idLen = (buf[pos + 1]&0xff) | ((buf[pos]&0xff) << 8);
					if (idLen + 2 > len)
					{
						doError(SBSSLCommon.convertAlertDescriptionToErrorCode(TSBAlertDescription.adHandshakeFailure), true, false);
						doCloseConnection(TSBCloseReason.crError);
						FError = true;
						return;
					}
					clientKeyValue = (byte[]) system.fpc_setlength_dynarr_generic(clientKeyValue, new byte[idLen], false, true);
					SBBufferUtils.sbMove(buf,pos + 2,clientKeyValue,0,clientKeyValue != null ? clientKeyValue.length : 0);
					TSBInteger.assign(0).fpcDeepCopy(outLen);
					tt = requestKey(clientKeyValue, outLen);
					ln = tt != null ? tt.length : 0;
					if (FTLS1SecureParams.CipherSuite.KeyExchangeAlgorithm.fpcOrdinal() == 5)
					{
						// zero-filled other secret followed by the pre-shared key
						kb = (byte[]) system.fpc_setlength_dynarr_generic(kb, new byte[(ln << 1) + 4], false, true);
						byte data1 = (byte)((ln >>> 8)&0xff);
						kb[0] = data1;
						kb[1] = (byte)(ln&0xff);
						kb[ln + 2] = (byte)(data1&0xff);
						kb[ln + 3] = (byte)(kb[1]&0xff);
						SBBufferUtils.sbMove(tt,0,kb,ln + 4,ln);
						SBBufferUtils.fillChar(kb, ln, (byte)0x0, 2);
					}
					else if (FTLS1SecureParams.CipherSuite.KeyExchangeAlgorithm.fpcOrdinal() == 6)
					{
						// DH public value follows the identity
						int dhPos = pos + idLen;
						int dhLen = ((buf[dhPos + 2]&0xff) << 8) | (buf[dhPos + 3]&0xff);
						if (idLen + 4 + dhLen > len)
						{
							doError(SBSSLCommon.convertAlertDescriptionToErrorCode(TSBAlertDescription.adHandshakeFailure), true, false);
							doCloseConnection(TSBCloseReason.crError);
							FError = true;
							return;
						}
						int size;
						try
						{
							TElDHKeyMaterial material = new TElDHKeyMaterial(null);
							try
							{
								material.assign(FKeyExchangeDHParams);
								material.loadPeerY(buf, dhPos + 4, dhLen);
								TElDHPublicKeyCrypto k = new TElDHPublicKeyCrypto();
								try
								{
									k.setKeyMaterial(material);
									k.setCryptoType(TSBDHPublicKeyCryptoType.dhpktRaw);
									size = k.decrypt(null, 0, 0, secret, 0, 0); // get size
									secret = (byte[]) system.fpc_setlength_dynarr_generic(secret, new byte[size], false, true);
									size = k.decrypt(null, 0, 0, secret, 0, size); // get value
									secret = (byte[]) system.fpc_setlength_dynarr_generic(secret, new byte[size], false, true);
								}
								finally
								{
									SBUtils.freeAndNil(new Object[] { k });
								}
							}
							finally
							{
								SBUtils.freeAndNil(new Object[] { material });
							}
						}
						catch (Exception ex)
						{
							if (SBBaseClasses.defaultExceptionHandler(ex, getInternalObjectID()))
								throw ex;
							kb = new byte[0];
							size = 0;
						}
						if (size > 0)
						{
							int j = 0;
							while (j < size && (secret[j]&0xff) == 0)
								j++;
							int n = size - j;
							kb = (byte[]) system.fpc_setlength_dynarr_generic(kb, new byte[n + ln + 4], false, true);
							kb[0] = (byte)((n >>> 8)&0xff);
							kb[1] = (byte)(n&0xff);
							SBBufferUtils.sbMove(secret,j,kb,2,n);
							kb[n + 2] = (byte)((ln >>> 8)&0xff);
							kb[n + 3] = (byte)(ln&0xff);
							SBBufferUtils.sbMove(tt,0,kb,n + 4,ln);
						}
					}
					else if (FTLS1SecureParams.CipherSuite.KeyExchangeAlgorithm.fpcOrdinal() == 14)
					{
						// EC point follows the identity
						int pointPos = pos + idLen;
						int pointLen = buf[pointPos + 2]&0xff;
						if (idLen + 3 + pointLen > len)
						{
							doError(SBSSLCommon.convertAlertDescriptionToErrorCode(TSBAlertDescription.adHandshakeFailure), true, false);
							doCloseConnection(TSBCloseReason.crError);
							FError = true;
							return;
						}
						if (FECParams.getCurve() == 25167)
						{
							byte[] peerKey = (byte[]) system.fpc_setlength_dynarr_generic(nwtmp, new byte[32], false, true);
							if (pointLen == 32)
								SBBufferUtils.sbMove(buf,pointPos + 3,peerKey,0,pointLen);
							kb = (byte[]) system.fpc_setlength_dynarr_generic(kb, new byte[32], false, true);
							SBEdMath.cryptoScalarMult25519(FECParams.getX(), peerKey, kb);
							secret = kb;
						}
						else if (FECParams.getCurve() == 25168)
						{
							byte[] peerKey = (byte[]) system.fpc_setlength_dynarr_generic(nwtmp, new byte[56], false, true);
							if (pointLen == 56)
								SBBufferUtils.sbMove(buf,pointPos + 3,peerKey,0,pointLen);
							kb = (byte[]) system.fpc_setlength_dynarr_generic(kb, new byte[56], false, true);
							SBEdMath.cryptoScalarMult448(FECParams.getX(), peerKey, kb);
							secret = kb;
						}
						else
						{
							boolean invalid = false;
							TElPublicKeyCrypto k = new TElECDHPublicKeyCrypto();
							try
							{
								k.setKeyMaterial(new TElECKeyMaterial());
								try
								{
									((TElECKeyMaterial) k.getKeyMaterial()).assign(FECParams);
									int size = k.decrypt(buf, pointPos + 3, pointLen, kb, 0, 0);
									kb = (byte[]) system.fpc_setlength_dynarr_generic(kb, new byte[size], false, true);
									k.decrypt(buf, pointPos + 3, pointLen, kb, 0, size);
									((TElECKeyMaterial) k.getKeyMaterial()).loadPublic(buf, pointPos + 3, pointLen);
									if (!((TElECKeyMaterial) k.getKeyMaterial()).getCryptoKey().getIsValid())
									{
										tls1SendServerAlert(2, 47);
										doError(SBSSLCommon.convertAlertDescriptionToErrorCode(TSBAlertDescription.adIllegalParameter), true, false);
										doCloseConnection(TSBCloseReason.crError);
										FError = true;
										invalid = true;
									}
								}
								finally
								{
									k.getKeyMaterial().Free();
								}
							}
							finally
							{
								SBUtils.freeAndNil(new Object[] { k });
							}
							secret = kb;
							if (invalid)
								return;
						}
						int total = secret != null ? secret.length : 0;
						if (total <= 0)
						{
							kb = secret;
						}
						else
						{
							int j = 0;
							while (j < total && (secret[j]&0xff) == 0)
								j++;
							int n = total - j;
							kb = (byte[]) system.fpc_setlength_dynarr_generic(secret, new byte[n + ln + 4], false, true);
							kb[0] = (byte)((n >>> 8)&0xff);
							kb[1] = (byte)(n&0xff);
							SBBufferUtils.sbMove(secret,j,kb,2,n);
							kb[n + 2] = (byte)((ln >>> 8)&0xff);
							kb[n + 3] = (byte)(ln&0xff);
							SBBufferUtils.sbMove(tt,0,kb,n + 4,ln);
						}
					}
					else if (FTLS1SecureParams.CipherSuite.KeyExchangeAlgorithm.fpcOrdinal() == 7)
					{
						// RSA encrypted secret follows the identity
						int encPos = pos + idLen;
						int encLen = ((buf[encPos + 2]&0xff) << 8) | (buf[encPos + 3]&0xff);
						if (idLen + 4 + encLen > len)
						{
							doError(SBSSLCommon.convertAlertDescriptionToErrorCode(TSBAlertDescription.adHandshakeFailure), true, false);
							doCloseConnection(TSBCloseReason.crError);
							FError = true;
							return;
						}
						int size = encLen + 2;
						secret = (byte[]) system.fpc_setlength_dynarr_generic(secret, new byte[size], false, true);
						if (FSelectedServerCertificateType.fpcOrdinal() == 0)
						{
							TElX509Certificate certificate = FCertStorage.getCertificate(FCertificateIndex);
							byte[][] secretRef = { secret };
							int[] sizeRef = { size };
							suc = decryptRSA(certificate, buf, encPos + 4, encLen, secretRef, 0, sizeRef);
							secret = secretRef[0];
							size = sizeRef[0];
						}
						else if (FSelectedServerCertificateType.fpcOrdinal() == 2)
						{
							TElKeyMaterial keys = FKeyStorage.getKeys(FCertificateIndex);
							byte[][] secretRef = { secret };
							int[] sizeRef = { size };
							suc = decryptRSAKey(keys, buf, encPos + 4, encLen, secretRef, 0, sizeRef);
							secret = secretRef[0];
							size = sizeRef[0];
						}
						else
						{
							TElSSLCertificateTypeHandler tmpHandler = getCertTypeHandler(FSelectedServerCertificateType);
							if (tmpHandler == null)
							{
								tls1SendServerAlert(2, 41);
								doError(SBSSLCommon.convertAlertDescriptionToErrorCode(TSBAlertDescription.adNoCertificate), true, false);
								doCloseConnection(TSBCloseReason.crError);
								return;
							}
							TElKeyMaterial keyMaterial = tmpHandler.getKeyMaterial();
							byte[][] secretRef = { secret };
							int[] sizeRef = { size };
							suc = decryptRSAKey(keyMaterial, buf, encPos + 4, encLen, secretRef, 0, sizeRef);
							secret = secretRef[0];
							size = sizeRef[0];
						}
						if (suc && ((FSSLVersion.Major&0xff) == (secret[0]&0xff)) && ((FSSLVersion.Minor&0xff) == (secret[1]&0xff)) && size == 48)
						{
							kb = (byte[]) system.fpc_setlength_dynarr_generic(kb, new byte[ln + 52], false, true);
							kb[0] = 0;
							kb[1] = 48;
							SBBufferUtils.sbMove(secret,0,kb,2,48);
							kb[50] = (byte)((ln >>> 8)&0xff);
							kb[51] = (byte)(ln&0xff);
							SBBufferUtils.sbMove(tt,0,kb,52,ln);
						}
						else
						{
							tls1SendServerAlert(2, 47);
							doError(SBSSLCommon.convertAlertDescriptionToErrorCode(TSBAlertDescription.adIllegalParameter), true, false);
							doCloseConnection(TSBCloseReason.crError);
							FError = true;
							return;
						}
					}
				}

				if (FTLS1SecureParams.CipherSuite.KeyExchangeAlgorithm.fpcOrdinal() == 8)
				{
					// SRP: client public value
					int srpLen = (buf[pos + 1]&0xff) | ((buf[pos]&0xff) << 8);
					if (srpLen + 2 > len)
					{
						doError(SBSSLCommon.convertAlertDescriptionToErrorCode(TSBAlertDescription.adHandshakeFailure), true, false);
						doCloseConnection(TSBCloseReason.crError);
						FError = true;
						return;
					}
					try
					{
						TElSRPPublicKeyCrypto k = new TElSRPPublicKeyCrypto();
						try
						{
							FSRPParams.loadClientPublicValue(SBBufferUtils.cloneArrayPtr(buf, pos + 2, srpLen));
							k.setKeyMaterial(FSRPParams);
							byte[][] kbRef = { kb };
							k.getServerKey(kbRef);
							kb = kbRef[0];
						}
						finally
						{
							SBUtils.freeAndNil(new Object[] { k });
						}
					}
					catch (Exception ex)
					{
						if (SBBaseClasses.defaultExceptionHandler(ex, getInternalObjectID()))
							throw ex;
						kb = new byte[0];
					}
				}
				tls1CalculateMasterSecret(kb);
				if (!FSecureHandshake)
					tls1CalculateKeys();
			}
			finally
			{
				SBUtils.releaseArray(new byte[][] { secret });
				SBUtils.releaseArray(new byte[][] { kb });
				SBUtils.releaseArray(new byte[][] { kb1 });
				SBUtils.releaseArray(new byte[][] { clientKeyValue });
				SBUtils.releaseArray(new byte[][] { tt });
			}
		}
		catch (Throwable thrown)
		{
			throw rethrow$(thrown);
		}
	}

    protected final void tls1ParseClientFinished(byte[] data, int dindex, int size) {
        byte[] VerifyData = new byte[0];
        int offset;
        byte[] FinishedBuf;
        
        if ((SBDumper.Dumper != null) && (SBDumper.Dumper.getLevel().fpcOrdinal() != 0)) {
            SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "SSLServer", "SBSSLServer", "TElSSLServer", "TLS1ParseClientFinished", "Start");
        }
        // Four bytes hold the handshake message header that is rebuilt below for the client
        // Finished message.
        FinishedBuf = (byte[])system.fpc_setlength_dynarr_generic(new byte[0], new byte[4], false, true);
        try {
            //check if the client has sent enough data
            if (size < 12) {
                {
                    doError(SBSSLCommon.convertAlertDescriptionToErrorCode(TSBAlertDescription.adHandshakeFailure), true, false);
                    doCloseConnection(TSBCloseReason.crError);
                    FError = true;
                }
                return;
            }
            
            //check if the data that the client has sent is indeed what was expected
            VerifyData = tls1CalculateFinishedDigest(TSBEndPoint.epClient);
            // Only the first 12 bytes are compared. Any bytes past them are not checked here.
            if (!SBBufferUtils.compareMem(VerifyData, 0, data, dindex, 12)) {
                // Level 2 marks a fatal alert, and 47 is the TLS illegal_parameter code, which
                // matches the error code reported next.
                tls1SendServerAlert(2, 47);
                doError(SBSSLCommon.convertAlertDescriptionToErrorCode(TSBAlertDescription.adIllegalParameter), true, false);
                doCloseConnection(TSBCloseReason.crError);
                return;
            }
            // The digest is kept only after it has matched what the client sent.
            FLastClientVerify = VerifyData;
            if (FRenegotiating || FStatelessRenegotiating) {
                // During renegotiation, an authentication level with ordinal 1 requires a client
                // certificate to have been received. Without one, the handshake fails.
                if (getClientAuthentication() && (getAuthenticationLevel().fpcOrdinal() == 1) && !FClientCertReceived) {
                    {
                        doError(SBSSLCommon.convertAlertDescriptionToErrorCode(TSBAlertDescription.adHandshakeFailure), true, false);
                        doCloseConnection(TSBCloseReason.crError);
                        FError = true;
                    }
                    return;
                }
                
                //renegotiation successful
                byte protocol;
                // The connection info takes a protocol value derived from the minor version: 3
                // gives 16, 2 gives 8, and any other value gives 4.
                switch (FSSLVersion.Minor & 255) {
                    case 3 :
                        protocol = 16;
                        break;
                    case 2 :
                        protocol = 8;
                        break;
                    default :
                        protocol = 4;
                        break;
                }
                ((TElServerSSLConnectionInfo)FConnectionInfo).initialize2((short)protocol,
                        SBSSLServer.TLS1Suites[FTLS1SecureParams.CipherSuite.Index & 65535],
                        FLastChain, FClientCerts, getSessionID(), FRenegotiating,
                        FECParams.getCurve());
                
                //report the connection as open
                doOpenConnection();
            } else {
                //connection being established for the first time
                if (!FUseDTLS) {
                    // This builds the header type 20 with a 24-bit length of 12, which is the
                    // Finished header that precedes the 12-byte body.
                    FinishedBuf[0] = (byte)20;
                    FinishedBuf[1] = (byte)0;
                    FinishedBuf[2] = (byte)0;
                    FinishedBuf[3] = (byte)12;
                    
                    //update Handshake hashes
                    FHandshakeMD5.update(FinishedBuf);
                    FHandshakeSHA1.update(FinishedBuf);
                    FHandshakeMD5.update(data, dindex, size);
                    FHandshakeSHA1.update(data, dindex, size);
                    
                    //add Handshake Finished message to handshake buffer
                    addToHandshakeBuffer(FinishedBuf, 0, 4, true);
                    addToHandshakeBuffer(data, dindex, size, true);
                } else {
                    //with option bit 2 set, the first 12 bytes of the cache are skipped
                    offset = ((short)(getOptions() & 2) == 2) ? 12 : 0;
                    //update Handshake hashes
                    FHandshakeMD5.update(FDTLSHandshakeCache, offset, (FDTLSHandshakeCache != null ? FDTLSHandshakeCache.length : 0) - offset);
                    FHandshakeSHA1.update(FDTLSHandshakeCache, offset, (FDTLSHandshakeCache != null ? FDTLSHandshakeCache.length : 0) - offset);
                    
                    //add cached handshake data to handshake buffer
                    addToHandshakeBuffer(FDTLSHandshakeCache, offset, (FDTLSHandshakeCache != null ? FDTLSHandshakeCache.length : 0) -offset, true);
                }
                
                // FError may have been set while processing earlier messages. In that case,
                // nothing further is sent.
                if (!FError) {
                    //if all previous messages were processed successfully,
                    //send a SessionTicket when stateless TLS is in use
                    if (FExtensions.getStatelessTLS() && FPeerExtensions.getStatelessTLS() && (FSessionPool != null)) {
                        // The session ticket has to go out before ChangeCipherSpec, so this call
                        // must stay ahead of it.
                        tls1SendNewSessionTicket();
                    }
                    
                    
                    //send Change Cipher Spec
                    if (!FSecureHandshake) {
                        tls1SendServerChangeCipherSpec();
                    }
                    
                    //send Finished
                    if (!FError) {
                        tls1SendServerFinished();
                    }
                }
            }
        } finally {
            // This runs on every exit, including the early returns, and releases both FinishedBuf
            // and VerifyData.
            byte[][] finishedBufHolder = new byte[1][];
            system.fpc_initialize_array_dynarr(finishedBufHolder, 0);
            finishedBufHolder[0] = FinishedBuf;
            SBUtils.releaseArray(finishedBufHolder);
            FinishedBuf = finishedBufHolder[0];
            byte[][] verifyDataHolder = new byte[1][];
            system.fpc_initialize_array_dynarr(verifyDataHolder, 0);
            verifyDataHolder[0] = VerifyData;
            SBUtils.releaseArray(verifyDataHolder);
            VerifyData = verifyDataHolder[0];
        }
    }

	protected final void tls1ParseClientCertificate(byte[] Buf, int Offset, int Size)
	{
		TElX509Certificate tempCert = null;
		TElMemoryCertStorage TempStorage = null;
		int Len = 0;
		boolean ChainError = false;
		TElX509Certificate tempcert = null;
		TElX509CertificateValidateResult validateResult = null;
		int i = 0;
		TElSSLCertificateTypeHandler certTypeHandler = null;
		int certType = 0;
		TElASN1ConstrainedTag xTag = null;
		TElASN1ConstrainedTag spkiTag = null;
		TElAlgorithmIdentifier algId = null;
		byte[] algIdBuf = new byte[0];
		byte[] keyBuf = new byte[0];
		int algIdBufSize = 0;
		int keyBufSize = 0;
		int pkAlg = 0;
		boolean err2 = false;
		int newAlertDescription = 0;
		TSBAlertDescription tempAlert = null;
		int errorCode = 0;
		TElRSAKeyMaterial RSAKeyMaterial = null;
		TElDSAKeyMaterial DSAKeyMaterial = null;
		TElECKeyMaterial ECKeyMaterial = null;
		TSBBoolean isKeyValid = new TSBBoolean();
		TElKeyMaterial keyMaterial = null;
		int certLen = 0;
		byte[] certBuf = new byte[0];
		int certKeyType = 0;
		// Parses the client Certificate message. Size counts from Offset. The method covers three
		// certificate types: X.509, raw public key, and handler-defined types. On every failure
		// path it sends a fatal alert (level 2), raises an error and closes the connection. FError
		// records the failure for the caller.
		if (SBDumper.Dumper != null && SBDumper.Dumper.getLevel().fpcOrdinal() != 0)
			SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug,getInternalObjectID(),"SSLServer","SBSSLServer","TElSSLServer","TLS1ParseClientCertificate","Start");
		// A body of 3 bytes or less cannot hold any certificate entry and is treated as an empty
		// certificate list.
		if (Size > 3)
		{
			if (FSelectedClientCertificateType.fpcOrdinal() == 0)
			{
				// Bytes 0..2 are the 24-bit length of the whole list and byte 3 is the high byte
				// of the first entry's length. Only bytes 4 and 5 are read here, so the first
				// certificate must be shorter than 65536 bytes. Example: 00 02 10 gives Len 528.
				if (Size >= 6)
					Len = (((int) Buf[Offset + 4]) & 255) * 256 + (((int) Buf[Offset + 5]) & 255);
				// Len is still 0 when Size is 4 or 5, so the Size >= 6 test must come first.
				// Otherwise a short message could pass the length test with an empty certificate.
				if ((Size >= 6) && (Size - 6 >= Len))
				{
					tempCert = new TElX509Certificate(null);
					try
					{
						// try to load first certificate in chain
						try
						{
							tempCert.loadFromBuffer(Buf,Offset + 6,Len);
						}
						catch (Exception tempException)
						{
							// Exceptions the default handler asks to re-raise are thrown before
							// the alert, so no alert is sent for them.
							if (SBBaseClasses.defaultExceptionHandler(tempException,getInternalObjectID()))
								throw tempException;
							Object[] tempCertRef = {tempCert};
							SBUtils.freeAndNil(tempCertRef);
							tempCert = (TElX509Certificate) tempCertRef[0];
							// notify the client about the error
							tls1SendServerAlert(2,40);
							FError = true;
							doError(SBSSLCommon.convertAlertDescriptionToErrorCode(TSBAlertDescription.adHandshakeFailure),true,false);
							doCloseConnection(TSBCloseReason.crError);
							return;
						}
						TempStorage = new TElMemoryCertStorage(null);
						try
						{
							// The first certificate is loaded separately because its length is
							// read at a different offset from the ones that follow.
							TempStorage.add(tempCert,true);
							Offset += (Len + 6);
							Size -= (Len + 6);
							if (Size >= 3)
							{
								// one temporary certificate object is reused for every further certificate
								tempcert = new TElX509Certificate(null);
								try
								{
									while (Size >= 3)
									{
										// Each further entry carries a 3-byte length, but only the
										// low two bytes (Offset+1, Offset+2) are read, so a
										// certificate of 65536 bytes or more is measured wrongly.
										// Example: bytes 00 01 F4 give Len 500, and the entry uses
										// 503 bytes.
										Len = (((int) Buf[Offset + 1]) & 255) * 256 + (((int) Buf[Offset + 2]) & 255);
										if (Size - 3 >= Len)
										{
											try
											{
												tempcert.loadFromBuffer(Buf,Offset + 3,Len);
											}
											catch (Exception tempException)
											{
												if (SBBaseClasses.defaultExceptionHandler(tempException,getInternalObjectID()))
													throw tempException;
												FError = true;
												break;
											}
											// tempcert is reused for every entry. The true flag
											// asks the storage to keep its own copy, since
											// tempcert is reloaded on the next pass.
											TempStorage.add(tempcert,true);
											Offset += (Len + 3);
											Size -= (Len + 3);
										}
										else
										{
											FError = true;
											break;
										}
									}
								}
								finally
								{
									Object[] tempcertRef = {tempcert};
									SBUtils.freeAndNil(tempcertRef);
									tempcert = (TElX509Certificate) tempcertRef[0];
								}
							}
							// Certificates reach FClientCerts only if every entry in the list
							// parsed. A single bad entry rejects the whole message with
							// bad_certificate (42).
							if (!FError)
							{
								// add all temporary certificates to client storage
								i = 0;
								for (int stop = TempStorage.getCount() - 1; i <= stop; i++)
								{
									FClientCerts.add(TempStorage.getCertificate(i),true);
								}
								// add all certificates to chain
								if (FChain != null)
								{
									Object[] chainRef = {FChain};
									SBUtils.freeAndNil(chainRef);
									FChain = (TElX509CertificateChain) chainRef[0];
								}
								// The chain is built from index 0, so the first certificate sent
								// is treated as the client's own certificate.
								FChain = TempStorage.buildChain(0);
								// chain is built now we need validate it
								validateResult = new TElX509CertificateValidateResult();
								// Validation runs from the last chain element back to the first,
								// so the certificate nearest the root is checked first. Validity
								// starts as invalid, so a handler that does not set it rejects the
								// chain. Any ordinal other than 0 counts as a failure.
								for (i = getChain().getCount() - 1; i >= 0; i--)
								{
									// we need validate certificate
									validateResult.Validity = TSBCertificateValidity.cvInvalid;
									validateResult.Reason = 0;
									doCertificateValidate(getChain().getCertificate(i),validateResult);
									if (validateResult.Validity.fpcOrdinal() != 0)
									{
										ChainError = true;
										// chain not valid, need send error
										tempAlert = SBSSLCommon.getAlertDescriptionFromValidityReason(validateResult.Reason);
										newAlertDescription = SBSSLCommon.convertAlertDescriptionToSSLError(tempAlert);
										tls1SendServerAlert(2,newAlertDescription);
										doError(SBSSLCommon.convertAlertDescriptionToErrorCode(tempAlert),true,false);
										doCloseConnection(TSBCloseReason.crError);
										FError = true;
										break;
									}
								}
							}
							else
							{
								ChainError = true;
								tls1SendServerAlert(2,42);
								doError(SBSSLCommon.convertAlertDescriptionToErrorCode(TSBAlertDescription.adBadCertificate),true,false);
								doCloseConnection(TSBCloseReason.crError);
							}
						}
						finally
						{
							Object[] tempStorageRef = {TempStorage};
							SBUtils.freeAndNil(tempStorageRef);
							TempStorage = (TElMemoryCertStorage) tempStorageRef[0];
						}
						// Key parameters come from the leaf certificate, tempCert, only after the
						// chain has been accepted. tempCert is still alive here because it is
						// freed only in the outer finally block.
						if (!ChainError)
						{
							FClientCertificateType = tempCert.getPublicKeyAlgorithm();
							FClientCertHashAlgorithm = SBConstants.getHashAlgorithmBySigAlgorithm(tempCert.getSignatureAlgorithm());
							// taking client key parameters from the certificate (0: RSA, 4 and 5: DSA, 21: EC)
							if (tempCert.getPublicKeyAlgorithm() != 0)
							{
								// Algorithms 4 and 5 both load DSS parameters. Any algorithm other
								// than 0, 4, 5 or 21 is rejected even though its chain was valid.
								if ((tempCert.getPublicKeyAlgorithm() == 4) || 
									(tempCert.getPublicKeyAlgorithm() == 5))
								{
									FClientDSSParams.assign(tempCert.getKeyMaterial());
									FClientCertReceived = true;
								}
								else
								{
									if (tempCert.getPublicKeyAlgorithm() == 21)
									{
										FClientECParams.assign(tempCert.getKeyMaterial());
										FClientCertReceived = true;
									}
									else
									{
										FError = true;
										// type of client certificate public key algorithm is not supported
										tls1SendServerAlert(2,42);
										doError(SBSSLCommon.convertAlertDescriptionToErrorCode(TSBAlertDescription.adBadCertificate),true,false);
										doCloseConnection(TSBCloseReason.crError);
										return;
									}
								}
							}
							else
							{
								FClientRSAParams.assign(tempCert.getKeyMaterial());
								FClientCertReceived = true;
							}
						}
					}
					finally
					{
						Object[] tempCertRef = {tempCert};
						SBUtils.freeAndNil(tempCertRef);
						tempCert = (TElX509Certificate) tempCertRef[0];
					}
				}
				else
				{
					// certificate not received
					tls1SendServerAlert(2,40);
					FError = true;
					doError(SBSSLCommon.convertAlertDescriptionToErrorCode(TSBAlertDescription.adHandshakeFailure),true,false);
					doCloseConnection(TSBCloseReason.crError);
					return;
				}
			}
			else
				if (FSelectedClientCertificateType.fpcOrdinal() != 2)
				{
					try
					{
						certTypeHandler = getCertTypeHandler(FSelectedClientCertificateType);
						if (certTypeHandler == null)
						{
							// client certificate type is not supported
							FError = true;
							tls1SendServerAlert(2,42);
							doError(SBSSLCommon.convertAlertDescriptionToErrorCode(TSBAlertDescription.adBadCertificate),true,false);
							doCloseConnection(TSBCloseReason.crError);
							return;
						}
						
						if (Size < 7)
						{
							// invalid client certificate message size
							FError = true;
							tls1SendServerAlert(2,42);
							doError(SBSSLCommon.convertAlertDescriptionToErrorCode(TSBAlertDescription.adBadCertificate),true,false);
							doCloseConnection(TSBCloseReason.crError);
							return;
						}
						
						// Byte 3 holds the certificate type and bytes 4..6 hold a 24-bit length.
						// Bytes 0..2 are not checked. Example: 00 01 00 gives certLen 256, so at
						// least 263 bytes are needed.
						certType = ((int) Buf[Offset + 3]) & 255;
						certLen = ((((int) Buf[Offset + 4]) & 255) << 16) | ((((int) Buf[Offset + 5]) & 255) << 8) | 
						(((int) Buf[Offset + 6]) & 255);
						// This test runs before certBuf is allocated, so a bad length can never
						// cause an out-of-range copy.
						if ((certLen + 7) > Size)
						{
							// invalid client certificate message size
							FError = true;
							tls1SendServerAlert(2,42);
							doError(SBSSLCommon.convertAlertDescriptionToErrorCode(TSBAlertDescription.adBadCertificate),true,false);
							doCloseConnection(TSBCloseReason.crError);
							return;
						}
						
						// If validateRemoteCert fails, the connection is closed. If the key
						// material is null or has an unlisted key type, no client parameters are
						// set and FClientCertReceived stays false, but no error is raised.
						certBuf = new byte[certLen];
						SBBufferUtils.sbMove(Buf, Offset + 7, certBuf, 0, certLen);
						if (certTypeHandler.validateRemoteCert(certBuf,certType))
						{
							int[] certKeyTypeRef = {0};
							int[] certKeyFlagsRef = {0};
							TElKeyMaterial[] keyMaterialRef = {null};
							certTypeHandler.getRemoteKeyMaterial(certBuf,certType,certKeyTypeRef,certKeyFlagsRef,keyMaterialRef);
							certKeyType = certKeyTypeRef[0];
							keyMaterial = keyMaterialRef[0];
							if (keyMaterial != null)
							{
								switch (certKeyType)
								{
									case 29697 :
										FClientRSAParams.assign(keyMaterial);
										break;
									case 29698 :
										FClientDSSParams.assign(keyMaterial);
										break;
									case 29701 :
										FClientECParams.assign(keyMaterial);
										break;
									default :
								}
							}
						}
						else
						{
							FError = true;
							tls1SendServerAlert(2,42);
							doError(SBSSLCommon.convertAlertDescriptionToErrorCode(TSBAlertDescription.adBadCertificate),true,false);
							doCloseConnection(TSBCloseReason.crError);
						}
					}
					finally
					{
						byte[][] certBufRef = {certBuf};
						SBUtils.releaseArray(certBufRef);
						certBuf = certBufRef[0];
					}
				}
				else
				{
					try
					{
						// Raw public key layout: bytes 0..2 hold the list length and bytes 3..5
						// hold the SubjectPublicKeyInfo length. Both lengths, plus their 3 or 6
						// header bytes, must fit within Size before any parsing starts.
						if ((Size >= 6) && (Size >= (0 + (((int) Buf[Offset + 0]) & 255) * 65536 + (((int) Buf[Offset + 1]) & 255) * 256 + 
						(((int) Buf[Offset + 2]) & 255) + 3)) && (Size >= ((((int) Buf[Offset + 3]) & 255) * 65536 + 
						(((int) Buf[Offset + 4]) & 255) * 256 + (((int) Buf[Offset + 5]) & 255) + 6)))
						{
							xTag = TElASN1ConstrainedTag.createInstance();
							try
							{
								// parse the SubjectPublicKeyInfo part and load key parameters
								if (xTag.loadFromBuffer(Buf,Offset + 6,(((int) Buf[Offset + 3]) & 255) * 65536 + 
									(((int) Buf[Offset + 4]) & 255) * 256 + (((int) Buf[Offset + 5]) & 255)))
								{
									// The parsed data must be exactly one SEQUENCE (tag 48)
									// holding an AlgorithmIdentifier SEQUENCE and a BIT STRING
									// (tag 3). Any other shape sets err2.
									if (xTag.getCount() == 1)
									{
										if (xTag.getField(0).checkType((byte)48,true))
										{
											spkiTag = (TElASN1ConstrainedTag) xTag.getField(0);
											if ((spkiTag.getCount() == 2) && spkiTag.getField(0).checkType((byte)48,true) && 
												spkiTag.getField(1).checkType((byte)3,false))
											{
												// If the first field of the AlgorithmIdentifier is
												// not an OID (tag 6), err2 is set to false and no
												// key is loaded. No error is raised, and
												// FClientCertReceived stays false.
												if (((TElASN1ConstrainedTag) spkiTag.getField(0)).getField(0).checkType((byte)6,false))
												{
													pkAlg = SBConstants.getPKAlgorithmByOID(((TElASN1SimpleTag)((TElASN1ConstrainedTag) spkiTag.getField(0)).getField(0)).getContent());
													// 32767 marks an unrecognized OID. algId stays null,
													// and the switch below turns it into errorCode 1.
													if (pkAlg == 32767)
														algId = null;
													else
													{
														algId = TElAlgorithmIdentifier.createByAlgorithm(TElAlgorithmIdentifier.class, pkAlg);
														// first call only reports the needed buffer size
														byte[][] algIdBufRef = {algIdBuf};
														int[] algIdBufSizeRef = {0};
														((TElASN1ConstrainedTag) spkiTag.getField(0)).saveToBuffer(algIdBufRef,0,algIdBufSizeRef);
														algIdBufSize = algIdBufSizeRef[0];
														algIdBuf = (byte[]) system.fpc_setlength_dynarr_generic(algIdBufRef[0], new byte[algIdBufSize], false, true);
														algIdBufRef[0] = algIdBuf;
														algIdBufSizeRef[0] = algIdBufSize;
														((TElASN1ConstrainedTag) spkiTag.getField(0)).saveToBuffer(algIdBufRef,0,algIdBufSizeRef);
														algIdBufSize = algIdBufSizeRef[0];
														algIdBuf = (byte[]) system.fpc_setlength_dynarr_generic(algIdBufRef[0], new byte[algIdBufSize], false, true);
														algId.loadFromBuffer(algIdBuf);
													}
													keyBuf = ((TElASN1SimpleTag) spkiTag.getField(1)).getContent();
													keyBufSize = (keyBuf != null ? keyBuf.length : 0);
													// This drops the leading BIT STRING byte that counts
													// unused bits, leaving only the key bytes. Example:
													// 271 content bytes give a 270-byte key.
													keyBuf = SBStrUtils.copy(keyBuf,1,keyBufSize - 1);
													keyBufSize = (keyBuf != null ? keyBuf.length : 0);
													FClientCertificateType = pkAlg;
													TSBBoolean.assign(true).fpcDeepCopy(isKeyValid);
													// pkAlg values other than 0, 4, 21 and 32767 reach
													// the default branch with errorCode 0. In that case
													// no key is stored and no error is raised.
													if (pkAlg >= 0)
													{
														try
														{
															switch (pkAlg)
															{
																case 0 :
																	RSAKeyMaterial = new TElRSAKeyMaterial(null);
																	// setRawPublicKey is applied only to RSA. This makes
																	// loadPublic read the bare key instead of a
																	// certificate.
																	RSAKeyMaterial.setRawPublicKey(true);
																	RSAKeyMaterial.loadParameters(algId);
																	RSAKeyMaterial.loadPublic(keyBuf,0,keyBufSize);
																	doRawPublicKeyValidate(RSAKeyMaterial,isKeyValid);
																	errorCode = 0;
																	// isKeyValid starts as true, so the key is accepted
																	// unless doRawPublicKeyValidate clears it.
																	if (!TSBBoolean.not(isKeyValid))
																	{
																		FClientRSAParams.assign(RSAKeyMaterial);
																		FClientCertReceived = true;
																	}
																	else
																	{
																		errorCode = 1;
																	}
																	Object[] rsaRef = {RSAKeyMaterial};
																	SBUtils.freeAndNil(rsaRef);
																	RSAKeyMaterial = (TElRSAKeyMaterial) rsaRef[0];
																	break;
																case 4 :
																	DSAKeyMaterial = new TElDSAKeyMaterial(null);
																	DSAKeyMaterial.loadParameters(algId);
																	DSAKeyMaterial.loadPublic(keyBuf,0,keyBufSize);
																	doRawPublicKeyValidate(DSAKeyMaterial,isKeyValid);
																	errorCode = 0;
																	if (!TSBBoolean.not(isKeyValid))
																	{
																		FClientDSSParams.assign(DSAKeyMaterial);
																		FClientCertReceived = true;
																	}
																	else
																	{
																		errorCode = 1;
																	}
																	Object[] dsaRef = {DSAKeyMaterial};
																	SBUtils.freeAndNil(dsaRef);
																	DSAKeyMaterial = (TElDSAKeyMaterial) dsaRef[0];
																	break;
																case 21 :
																	ECKeyMaterial = new TElECKeyMaterial(null);
																	ECKeyMaterial.loadParameters(algId);
																	ECKeyMaterial.loadPublic(keyBuf,0,keyBufSize);
																	doRawPublicKeyValidate(ECKeyMaterial,isKeyValid);
																	errorCode = 0;
																	if (!TSBBoolean.not(isKeyValid))
																	{
																		FClientECParams.assign(ECKeyMaterial);
																		FClientCertReceived = true;
																	}
																	else
																	{
																		errorCode = 1;
																	}
																	Object[] ecRef = {ECKeyMaterial};
																	SBUtils.freeAndNil(ecRef);
																	ECKeyMaterial = (TElECKeyMaterial) ecRef[0];
																	break;
																case 32767 :
																	// the algorithm OID was not recognized
																	errorCode = 1;
																	break;
																default :
															}
														}
														catch (Exception tempException)
														{
															if (SBBaseClasses.defaultExceptionHandler(tempException,getInternalObjectID()))
																throw tempException;
															FError = true;
															tls1SendServerAlert(2,42);
															doError(SBSSLCommon.convertAlertDescriptionToErrorCode(TSBAlertDescription.adBadCertificate),true,false);
															doCloseConnection(TSBCloseReason.crError);
															return;
														}
													}
													err2 = false;
												}
												else
													err2 = false;
											}
											else
												err2 = true;
										}
										else
											err2 = true;
									}
									else
										err2 = true;
								}
								else
									err2 = true;
							}
							finally
							{
								Object[] xTagRef = {xTag};
								SBUtils.freeAndNil(xTagRef);
								xTag = (TElASN1ConstrainedTag) xTagRef[0];
							}
							// The finally block above has already freed xTag, so the alert and
							// close happen after the parse buffers are released.
							if (err2 || (errorCode != 0))
							{
								FError = true;
								tls1SendServerAlert(2,42);
								doError(SBSSLCommon.convertAlertDescriptionToErrorCode(TSBAlertDescription.adBadCertificate),true,false);
								doCloseConnection(TSBCloseReason.crError);
							}
						}
						else
						{
							tls1SendServerAlert(2,40);
							FError = true;
							doError(SBSSLCommon.convertAlertDescriptionToErrorCode(TSBAlertDescription.adHandshakeFailure),true,false);
							doCloseConnection(TSBCloseReason.crError);
						}
					}
					finally
					{
						// algIdBuf and keyBuf are released on every path, including the early
						// returns and any re-thrown exceptions.
						byte[][] algIdBufRef = {algIdBuf};
						SBUtils.releaseArray(algIdBufRef);
						algIdBuf = algIdBufRef[0];
						byte[][] keyBufRef = {keyBuf};
						SBUtils.releaseArray(keyBufRef);
						keyBuf = keyBufRef[0];
					}
				}
		}
		else
		{
			// certificate not received
			if (FAuthenticationLevel.fpcOrdinal() == 1)
			{
				tls1SendServerAlert(2,40);
				FError = true;
				doError(SBSSLCommon.convertAlertDescriptionToErrorCode(TSBAlertDescription.adNoCertificate),true,false);
				doCloseConnection(TSBCloseReason.crError);
			}
		}
	}

    // Reads the URL list of a client certificate URL message, then lets the URL event fill a
    // certificate storage and passes the collected certificates on as a certificate message.
    protected final void tls1ParseClientCertificateURL(byte[] data, int offset, int length) {
        try {
            byte[] urlBytes = new byte[0];
            byte[] urlHash = new byte[0];
            byte[] certEntry = new byte[0];
            byte[] certList = new byte[0];
            byte[] certDer = new byte[0];
            // Parsing happens only when both sides enabled client certificate URLs and the body
            // holds at least the 1-byte chain type plus the 2-byte URL list length.
            if (FExtensions.getClientCertURLs().getEnabled() && FPeerExtensions.getClientCertURLs().getEnabled()
                    && length >= 3) {
                // Any URLs from an earlier message are dropped, so the list reflects only this
                // message.
                FPeerExtensions.getClientCertURLs().clear();
                byte firstByte = data[offset];
                // A chain type of 0 means individual certificates and 1 means a PKIPath chain; any
                // other value ends parsing with the URL list left empty.
                if ((firstByte & 0xff) != 0) {
                    if ((firstByte & 0xff) != 1) {
                        return;
                    }
                    FPeerExtensions.getClientCertURLs().setChainType(TSBCertChainType.cctPKIPath);
                } else {
                    FPeerExtensions.getClientCertURLs().setChainType(TSBCertChainType.cctIndividualCerts);
                }
                // Big-endian 16-bit length of the URL list; bytes 0x01 0x2C give 300.
                int urlsLength = (data[offset + 1] & 0xff) << 8 | data[offset + 2] & 0xff;
                // If the declared list does not fit in the body, nothing is parsed and the event
                // is not raised.
                if (urlsLength + 3 <= length) {
                    int pos = 3;
                    // Each entry needs at least a 2-byte URL length and a 1-byte hash flag, so
                    // fewer than 3 remaining bytes ends the loop.
                    while (urlsLength >= 3) {
                        int entryStart = offset + pos;
                        int urlLenLow = data[entryStart + 1] & 0xff;
                        int urlLen = (data[entryStart] & 0xff) << 8 | urlLenLow;
                        int afterLen = pos + 2;
                        // The URL length field is counted out of the remaining budget before the
                        // URL itself is checked against it.
                        urlsLength -= 2;
                        // A URL longer than the remaining list aborts the whole message without
                        // raising the event.
                        if (urlLen > urlsLength) {
                            return;
                        }
                        byte[] urlData = (byte[]) system.fpc_setlength_dynarr_generic(urlBytes, new byte[urlLen], false, true);
                        SBBufferUtils.sbMove(data, offset + afterLen, urlData, 0, urlLen);
                        pos = afterLen + urlLen;
                        urlsLength -= urlLen;
                        // The hash flag byte must still be present after the URL.
                        if (urlsLength < 1) {
                            return;
                        }
                        // a flag of 1 means a 20-byte hash follows the URL
                        int hashFlag = data[offset + pos] & 0xff;
                        int afterFlag = pos + 1;
                        int remaining = urlsLength - 1;
                        if (hashFlag != 1) {
                            urlHash = SBUtils.emptyArray();
                            pos = afterFlag;
                            urlsLength = remaining;
                        } else {
                            // A flag of 1 with fewer than 20 bytes left aborts parsing.
                            if (remaining < 20) {
                                return;
                            }
                            urlHash = (byte[]) system.fpc_setlength_dynarr_generic(urlHash, new byte[20], false, true);
                            SBBufferUtils.sbMove(data, afterFlag + offset, urlHash, 0, 20);
                            // 21 covers the flag byte plus the 20-byte hash.
                            pos += 21;
                            urlsLength -= 21;
                        }
                        // The entry is added only after both the URL and the optional hash were
                        // read, so a truncated entry never appears in the list.
                        int add = FPeerExtensions.getClientCertURLs().add();
                        FPeerExtensions.getClientCertURLs().getURL(add).setURL(SBUtils.stringOfBytes(urlData));
                        FPeerExtensions.getClientCertURLs().getURL(add).setHash(urlHash);
                        byte[][] urlHolder = new byte[1][];
                        system.fpc_initialize_array_dynarr(urlHolder, 0);
                        urlHolder[0] = urlData;
                        SBUtils.releaseArray(urlHolder);
                        urlBytes = urlHolder[0];
                    }
                    FpcBaseProcVarType eventType;
                    FpcBaseProcVarType eventType1 = eventType = FOnCertificateURLs;
                    TSBCertificateURLsEvent event = (TSBCertificateURLsEvent) eventType;
                    // Without an assigned handler the parsed URLs stay in the peer extensions and
                    // no certificate message is built.
                    if (eventType1.method.code == null) {
                        return;
                    }
                    // The storage is created here and freed on both the normal and the failing
                    // path below.
                    TElMemoryCertStorage storage = new TElMemoryCertStorage(null);
                    Throwable failure;
                    outerBlock: {
                        innerBlock: {
                            int count;
                            try {
                                TSBCertificateURLsEvent event1;
                                TSBCertificateURLsEvent event2 = event1 = FOnCertificateURLs;
                                TSBCertificateURLsEvent event3 = event1;
                                event2.invoke(this, FPeerExtensions.getClientCertURLs(), storage);
                                // The first 3 bytes of the list are reserved for its total length,
                                // filled in after all entries are appended.
                                certList = (byte[]) system.fpc_setlength_dynarr_generic(certList, new byte[3], false, true);
                                count = storage.getCount();
                            } catch (Throwable ex) {
                                failure = ex;
                                break innerBlock;
                            }
                            int lastIndex = count - 1;
                            int certListLength;
                            if (lastIndex >= 0) {
                                int index = -1;
                                certListLength = 0;
                                do {
                                    index++;
                                    int derLength;
                                    try {
                                        // first call only asks for the encoded size
                                        TElX509Certificate certificate = storage.getCertificate(index);
                                        byte[][] derHolder = new byte[1][];
                                        system.fpc_initialize_array_dynarr(derHolder, 0);
                                        derHolder[0] = certDer;
                                        int[] sizeRef = {0};
                                        // With a size of 0 the call reports the encoded size in
                                        // sizeRef.
                                        certificate.saveToBuffer(derHolder, sizeRef);
                                        certDer = derHolder[0];
                                        derLength = sizeRef[0];
                                        certEntry = (byte[]) system.fpc_setlength_dynarr_generic(certEntry, new byte[derLength + 3], false,
                                                true);
                                    } catch (Throwable ex) {
                                        failure = ex;
                                        break innerBlock;
                                    }
                                    int derSize;
                                    int entrySize;
                                    byte sizeHigh;
                                    try {
                                        certDer = (byte[]) system.fpc_setlength_dynarr_generic(certDer, new byte[derLength], false,
                                                true);
                                        TElX509Certificate certificate = storage.getCertificate(index);
                                        byte[][] derHolder = new byte[1][];
                                        system.fpc_initialize_array_dynarr(derHolder, 0);
                                        derHolder[0] = certDer;
                                        // The second call passes the buffer sized from the first
                                        // call, so the DER bytes are written into it.
                                        int[] sizeRef = {derLength};
                                        certificate.saveToBuffer(derHolder, sizeRef);
                                        certDer = derHolder[0];
                                        derSize = sizeRef[0];
                                        // Each entry is the 3-byte length prefix followed by the
                                        // DER bytes, so the DER data starts at index 3.
                                        SBBufferUtils.sbMove(certDer, 0, certEntry, 3, derSize);
                                        entrySize = derSize + 3;
                                        certEntry = (byte[]) system.fpc_setlength_dynarr_generic(certEntry, new byte[entrySize], false,
                                                true);
                                        sizeHigh = (byte) (derSize >>> 16 & 0xff);
                                    } catch (Throwable ex) {
                                        failure = ex;
                                        break outerBlock;
                                    }
                                    try {
                                        // 3-byte length prefix of each certificate entry
                                        certEntry[0] = sizeHigh;
                                        certEntry[1] = (byte) (derSize >>> 8 & 0xff);
                                        certEntry[2] = (byte) (derSize & 0xff);
                                        // Entries are appended after the 3-byte header; a first
                                        // certificate of 500 bytes gives a 503-byte entry at
                                        // offset 3 and a list of 506 bytes.
                                        int listOffset = certListLength + 3;
                                        certList = (byte[]) system.fpc_setlength_dynarr_generic(certList, new byte[derSize + listOffset + 3],
                                                false, true);
                                        SBBufferUtils.sbMove(certEntry, 0, certList, listOffset, entrySize);
                                    } catch (Throwable ex) {
                                        failure = ex;
                                        break outerBlock;
                                    }
                                    certListLength += entrySize;
                                } while (lastIndex > index);
                            } else {
                                certListLength = 0;
                            }
                            // The total written into the header excludes the header itself; 503
                            // bytes of entries encode as 0x00 0x01 0xF7.
                            byte sizeHighByte = (byte) (certListLength >>> 16 & 0xff);
                            try {
                                certList[0] = sizeHighByte;
                                certList[1] = (byte) (certListLength >>> 8 & 0xff);
                                certList[2] = (byte) (certListLength & 0xff);
                                // The assembled list is handed to the client certificate parser as
                                // if the peer had sent a regular certificate message, so an empty
                                // storage yields a list of only the 3-byte header with length 0.
                                tls1ParseClientCertificate(certList, 0, certList != null ? certList.length : 0);
                            } catch (Throwable ex) {
                                failure = ex;
                                break innerBlock;
                            }
                            // Normal completion frees the storage and releases the working buffers
                            // before returning.
                            Object[] storageHolder = {storage};
                            SBUtils.freeAndNil(storageHolder);
                            TElMemoryCertStorage storage1 = (TElMemoryCertStorage) storageHolder[0];
                            byte[][] derRelease = new byte[1][];
                            system.fpc_initialize_array_dynarr(derRelease, 0);
                            derRelease[0] = certDer;
                            SBUtils.releaseArray(derRelease);
                            byte[] derOut = derRelease[0];
                            byte[][] listRelease = new byte[1][];
                            system.fpc_initialize_array_dynarr(listRelease, 0);
                            listRelease[0] = certList;
                            SBUtils.releaseArray(listRelease);
                            byte[] listOut = listRelease[0];
                            byte[][] entryRelease = new byte[1][];
                            system.fpc_initialize_array_dynarr(entryRelease, 0);
                            entryRelease[0] = certEntry;
                            SBUtils.releaseArray(entryRelease);
                            byte[] entryOut = entryRelease[0];
                            return;
                        }
                    }
                    // Both break labels land here, so any failure after the storage was created
                    // frees it and releases the buffers before the failure is rethrown.
                    Object[] storageHolder = {storage};
                    SBUtils.freeAndNil(storageHolder);
                    TElMemoryCertStorage storage1 = (TElMemoryCertStorage) storageHolder[0];
                    byte[][] derRelease = new byte[1][];
                    system.fpc_initialize_array_dynarr(derRelease, 0);
                    derRelease[0] = certDer;
                    SBUtils.releaseArray(derRelease);
                    byte[] derOut = derRelease[0];
                    byte[][] listRelease = new byte[1][];
                    system.fpc_initialize_array_dynarr(listRelease, 0);
                    listRelease[0] = certList;
                    SBUtils.releaseArray(listRelease);
                    byte[] listOut = listRelease[0];
                    byte[][] entryRelease = new byte[1][];
                    system.fpc_initialize_array_dynarr(entryRelease, 0);
                    entryRelease[0] = certEntry;
                    SBUtils.releaseArray(entryRelease);
                    byte[] entryOut = entryRelease[0];
                    throw failure;
                }
            }
        } catch (Throwable t) {
            // Every failure, including those from the handler or the certificate parser, leaves
            // the method through this rethrow.
            throw rethrow$(t);
        }
    }

    protected final void tls1ParseCertificateVerify(final byte[] buffer, int offset, int size) {
        CertificateVerifyNestedVars l_nested_frame = new CertificateVerifyNestedVars();
        int hash_algorithm;
        int hash_id;
        int sig_alg;
        int psigparams;
        int signaturelen = 0;
        // start of the hash part checked by DSA/ECDSA; 0 for TLS 1.2
        int hash_offset = 16;
        TElPublicKeyCrypto crypto = null;
        byte[] p_hash = new byte[0];
        byte[] int_bytes = new byte[4];
        if (SBDumper.Dumper != null && SBDumper.Dumper.getLevel().fpcOrdinal() != 0) SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, this.getInternalObjectID(), "SSLServer", "SBSSLServer", "TElSSLServer", "TLS1ParseCertificateVerify", "Start");
        try {
            try {
                hash_algorithm = (short) (32767);
                hash_id = 0;
                sig_alg = 0;
                psigparams = 0;
                // TLS 1.2 puts a hash/signature algorithm pair before the signature
                if (FVersion == 16) {
                    // A TLS 1.2 message shorter than the 2-byte algorithm pair is rejected right
                    // away, without the alert sent at the end.
                    if (size < 2) {
                        doError(SBSSLCommon.convertAlertDescriptionToErrorCode(TSBAlertDescription.adHandshakeFailure), true, false);
                        doCloseConnection(TSBCloseReason.crError);
                        FError = true;
                        return;
                    }
                    // Byte 0 is the hash identifier and byte 1 the signature identifier. The
                    // signature check below accepts only 1 for RSA, 2 for DSS and 3 for ECDSA.
                    hash_id = buffer[offset] & 0xff;
                    sig_alg = buffer[offset + 1] & 0xff;
                    hash_algorithm = translateHashAlgorithm(l_nested_frame, (byte) (hash_id));
                    psigparams = 2;
                }
                // 0: RSA, 4 and 5: DSS, 21: ECDSA
                switch (FClientCertificateType) {
                    case 0:
                        if (FVersion == 16) {
                            if (sig_alg != 1) {
                                doError(SBSSLCommon.convertAlertDescriptionToErrorCode(TSBAlertDescription.adHandshakeFailure), true, false);
                                doCloseConnection(TSBCloseReason.crError);
                                FError = true;
                                return;
                            }
                        }
                        // With fewer than 2 bytes there is no length field, so the length counts
                        // as 0. Verification then runs on an empty signature instead of the
                        // message being rejected here.
                        if (size - psigparams < 2) {
                            signaturelen = 0;
                        } else {
                            // Reads the 2-byte big-endian signature length that follows any
                            // algorithm pair. For example, bytes 0x01 0x00 give 256, and the check
                            // below then needs at least 258 bytes after psigparams.
                            signaturelen = (buffer[offset + psigparams + 1] & 0xFF | ((buffer[offset + psigparams] & 0xFF) << 8));
                        }
                        // Makes sure the whole signature lies inside the message before it is used
                        // as the verify input.
                        if (2 + signaturelen > size - psigparams) {
                            doError(SBSSLCommon.convertAlertDescriptionToErrorCode(TSBAlertDescription.adHandshakeFailure), true, false);
                            doCloseConnection(TSBCloseReason.crError);
                            FError = true;
                            return;
                        }
                        // The expected hash is computed from the handshake data received before
                        // this message. That is why this message is added to the handshake hashes
                        // only after verification.
                        p_hash = tls1CalculateClientVerify(hash_algorithm);
                        crypto = new TElRSAPublicKeyCrypto();
                        break;
                    case 4:
                    case 5:
                        if (FVersion == 16) {
                            if (sig_alg != 2) {
                                doError(SBSSLCommon.convertAlertDescriptionToErrorCode(TSBAlertDescription.adHandshakeFailure), true, false);
                                doCloseConnection(TSBCloseReason.crError);
                                FError = true;
                                return;
                            }
                        }
                        if (size - psigparams < 2) {
                            signaturelen = 0;
                        } else {
                            signaturelen = (buffer[offset + psigparams + 1] & 0xFF | ((buffer[offset + psigparams] & 0xFF) << 8));
                        }
                        // Unlike the RSA branch, a length overrun here only sets FError and leaves
                        // crypto null. The failure path after the switch then sends the alert and
                        // closes the connection.
                        if (2 + signaturelen > size - psigparams) {
                            FError = true;
                            break;
                        }
                        p_hash = tls1CalculateClientVerify(hash_algorithm);
                        crypto = new TElDSAPublicKeyCrypto();
                        break;
                    case 21:
                        if (FVersion == 16) {
                            if (sig_alg != 3) {
                                doError(SBSSLCommon.convertAlertDescriptionToErrorCode(TSBAlertDescription.adHandshakeFailure), true, false);
                                doCloseConnection(TSBCloseReason.crError);
                                FError = true;
                                return;
                            }
                        }
                        if (size - psigparams < 2) {
                            signaturelen = 0;
                        } else {
                            signaturelen = (buffer[offset + psigparams + 1] & 0xFF | ((buffer[offset + psigparams] & 0xFF) << 8));
                        }
                        if (2 + signaturelen > size - psigparams) {
                            FError = true;
                            break;
                        }
                        p_hash = tls1CalculateClientVerify(hash_algorithm);
                        crypto = new TElECDSAPublicKeyCrypto();
                        break;
                    default:
                        FError = true;
                        break;
                }
                if (crypto != null) {
                    switch (FClientCertificateType) {
                        case 0:
                            try {
                                ((TElRSAPublicKeyCrypto) (crypto)).setKeyMaterial(FClientRSAParams);
                                // Before TLS 1.2, RSA uses the SSL3 signature form without an
                                // algorithm prefix. TLS 1.2 uses PKCS#1 with the prefix for the
                                // hash that the client named.
                                if (FVersion != 16) {
                                    ((TElRSAPublicKeyCrypto) (crypto)).setCryptoType(TSBRSAPublicKeyCryptoType.rsapktSSL3);
                                    ((TElRSAPublicKeyCrypto) (crypto)).setUseAlgorithmPrefix(false);
                                } else {
                                    ((TElRSAPublicKeyCrypto) (crypto)).setCryptoType(TSBRSAPublicKeyCryptoType.rsapktPKCS1);
                                    ((TElRSAPublicKeyCrypto) (crypto)).setUseAlgorithmPrefix(true);
                                    ((TElRSAPublicKeyCrypto) (crypto)).setHashAlgorithm(translateHashAlgorithm(l_nested_frame, (byte) (hash_id)));
                                }
                                ((TElRSAPublicKeyCrypto) (crypto)).setInputIsHash(true);
                                int hash_len = p_hash != null ? p_hash.length : 0;
                                if (crypto.verifyDetached(p_hash, 0, hash_len, buffer, offset + psigparams + 2, signaturelen).fpcOrdinal() == 0) {
                                    FError = false;
                                } else {
                                    FError = true;
                                }
                            } finally {
                                // freeAndNil works through a one-element array, so the nulled
                                // reference is copied back into crypto.
                                Object[] crypto_ref = {crypto};
                                SBUtils.freeAndNil(crypto_ref);
                                crypto = (TElPublicKeyCrypto) crypto_ref[0];
                            }
                            break;
                        case 4:
                        case 5:
                            try {
                                ((TElDSAPublicKeyCrypto) (crypto)).setKeyMaterial(FClientDSSParams);
                                ((TElDSAPublicKeyCrypto) (crypto)).setInputIsHash(true);
                                if (FVersion == 16) {
                                    hash_offset = 0;
                                }
                                // Before TLS 1.2 this checks the 20 bytes of p_hash starting at
                                // byte 16 (bytes 16 to 35); with TLS 1.2 it checks the first 20
                                // bytes.
                                if (crypto.verifyDetached(p_hash, hash_offset, 20, buffer, offset + psigparams + 2, signaturelen).fpcOrdinal() == 0) {
                                    FError = false;
                                } else {
                                    FError = true;
                                }
                            } finally {
                                Object[] crypto_ref = {crypto};
                                SBUtils.freeAndNil(crypto_ref);
                                crypto = (TElPublicKeyCrypto) crypto_ref[0];
                            }
                            break;
                        case 21:
                            try {
                                ((TElECDSAPublicKeyCrypto) (crypto)).setKeyMaterial(FClientECParams);
                                ((TElECDSAPublicKeyCrypto) (crypto)).setInputIsHash(true);
                                ((TElECDSAPublicKeyCrypto) (crypto)).setHashAlgorithm(hash_algorithm);
                                int hash_len;
                                if (FVersion == 16) {
                                    hash_len = p_hash != null ? p_hash.length : 0;
                                    hash_offset = 0;
                                } else {
                                    // Before TLS 1.2 only 20 bytes from hash_offset 16 are
                                    // checked, the same slice as DSS; TLS 1.2 checks the whole
                                    // p_hash from offset 0.
                                    hash_len = 20;
                                }
                                if (crypto.verifyDetached(p_hash, hash_offset, hash_len, buffer, offset + psigparams + 2, signaturelen).fpcOrdinal() == 0) {
                                    FError = false;
                                } else {
                                    FError = true;
                                }
                            } finally {
                                Object[] crypto_ref = {crypto};
                                SBUtils.freeAndNil(crypto_ref);
                                crypto = (TElPublicKeyCrypto) crypto_ref[0];
                            }
                            break;
                    }
                }
            } catch (final Exception e) {
                // An exception the default handler does not rethrow counts as a verification
                // failure and goes down the alert path.
                if (SBBaseClasses.defaultExceptionHandler(e, getInternalObjectID())) {
                    throw e;
                } else {
                    FError = true;
                }
            }
            // The message is added to the running handshake hashes and buffer only after it has
            // verified, so a rejected CertificateVerify never changes later Finished computations.
            if (!FError) {
                if (!FUseDTLS) {
                    // Rebuilds the 4-byte handshake header: type 15, then a 3-byte big-endian
                    // length whose top byte is always 0. For example, size 300 gives 15, 0, 1, 44.
                    int_bytes[0] = (byte) (15);
                    int_bytes[1] = (byte) (0);
                    // The length field keeps only the low 16 bits of size, so a body of 65536
                    // bytes or more would hash with a wrong header.
                    int_bytes[2] = (byte) ((((short) ((size >>> 8) & 0xff))));
                    int_bytes[3] = (byte) ((((short) (size & 0xff))));
                    FHandshakeMD5.update(int_bytes);
                    FHandshakeSHA1.update(int_bytes);
                    FHandshakeMD5.update(buffer, offset, size);
                    FHandshakeSHA1.update(buffer, offset, size);
                    addToHandshakeBuffer(int_bytes, 0, 4, true);
                    addToHandshakeBuffer(buffer, offset, size, true);
                } else {
                    int cache_offset;
                    // With option bit 2 set, the first 12 bytes of the cached DTLS message are
                    // left out of the hashes and the handshake buffer.
                    if ((getOptions() & 2) == 2) {
                        cache_offset = 12;
                    } else {
                        cache_offset = 0;
                    }
                    // A null cache counts as length 0, so the hashes receive a count of minus
                    // cache_offset.
                    FHandshakeMD5.update(FDTLSHandshakeCache, cache_offset, (FDTLSHandshakeCache != null ? FDTLSHandshakeCache.length : 0) - cache_offset);
                    FHandshakeSHA1.update(FDTLSHandshakeCache, cache_offset, (FDTLSHandshakeCache != null ? FDTLSHandshakeCache.length : 0) - cache_offset);
                    addToHandshakeBuffer(FDTLSHandshakeCache, cache_offset, (FDTLSHandshakeCache != null ? FDTLSHandshakeCache.length : 0) - cache_offset, true);
                }
            } else {
                // Every failure that reaches this branch gets a fatal alert (level 2, code 40)
                // before the error is reported. The early returns above close the connection
                // without sending this alert.
                tls1SendServerAlert(2, 40);
                doError(SBSSLCommon.convertAlertDescriptionToErrorCode(TSBAlertDescription.adHandshakeFailure), true, false);
                doCloseConnection(TSBCloseReason.crError);
            }
        } finally {
            // The temporary hash and header buffers are released on every exit path, including the
            // early returns.
            SBUtils.releaseArray(new byte[][] {p_hash});
            SBUtils.releaseArray(new byte[][] {int_bytes});
        }
    }
    /**
     * Opens a batch. Records scheduled until it is completed or scrapped are collected in one
     * buffer, so they go out in a single send. Batches cannot be nested.
     */
    protected final void tls1StartRecordLayerBatch() {
        if (FTLS1BatchActive) throw new EElSSLServerError(75797, "The record layer batch is already open");
        FTLS1BatchCache = new byte[0];
        FTLS1BatchActive = true;
    }
    /**
     * Sends everything collected in one doSend call. An empty batch sends nothing.
     */
    protected final void tls1CompleteRecordLayerBatch() {
        if (!FTLS1BatchActive) throw new EElSSLServerError(75797, "The record layer batch has not been opened");
        FTLS1BatchActive = false;
        if (((FTLS1BatchCache != null ? FTLS1BatchCache.length : 0)) > 0) {
            doSend(FTLS1BatchCache, 0, FTLS1BatchCache != null ? FTLS1BatchCache.length : 0);
            FTLS1BatchCache = new byte[0];
        }
    }
    /**
     * Drops everything collected without sending it.
     */
    protected final void tls1ScrapRecordLayerBatch() {
        if (!FTLS1BatchActive) throw new EElSSLServerError(75797, "The record layer batch has not been opened");
        FTLS1BatchActive = false;
        FTLS1BatchCache = new byte[0];
    }
    /**
     * Appends a copy of the data to the batch buffer by growing it. A size of 0 or less is
     * ignored.
     */
    protected final void tls1ScheduleBatchElement(byte[] data, int offset, int size) {
        if (!FTLS1BatchActive) throw new EElSSLServerError(75797, "The record layer batch has not been opened");
        if (size > 0) {
            int prev_len = (FTLS1BatchCache != null ? FTLS1BatchCache.length : 0);
            int add_len = size;
            FTLS1BatchCache = (byte[]) system.fpc_setlength_dynarr_generic(FTLS1BatchCache, new byte[prev_len + add_len], false, true);
            SBBufferUtils.sbMove(data, offset, FTLS1BatchCache, prev_len, add_len);
        }
    }
    @Override
    protected void tls1SendDataOnRecordLayer(TSSL3ContentType dataType, byte[] data, int offset, int size, int flags, boolean protect) {
        // When protect is false, the record goes out in plaintext; otherwise it goes through the
        // encrypting path. The content type is mapped through the SSL3ContentTypes table in both
        // cases.
        if (protect == false) this.tls1SendOnRecordLayer(SBSSLServer.SSL3ContentTypes[dataType.fpcOrdinal()] & 0xFF, data, offset, size, flags);
        else this.tls1SendEncrypted((byte) (SBSSLServer.SSL3ContentTypes[dataType.fpcOrdinal()] & 0xFF), data, offset, size, flags);
    }

  protected final void tls1SendOnRecordLayer(int contentType, byte[] buffer, 
      int index, int length, int epoch) {
    // Fragmentation applies only to plaintext records that exceed FMaxFragmentLength and only
    // outside states 7 and 9; otherwise the whole buffer is framed as one record, so the caller
    // must keep it within FOutBuffer.
    if ((FServerState.fpcOrdinal() != 7)
        && (FServerState.fpcOrdinal() != 9) 
        && 
      ((FMaxFragmentLength < length) 
        && (!FSecureHandshake))) 
      tls1SendFragmented((byte)(contentType & 0xff),
          buffer, index, length, SBUtils.emptyArray(), 0, 0, false);
    else {
      long sn;
      
      if (!FUseDTLS) {
        // TLS record header: type, version, length
        SBBufferUtils.sbMove(buffer, index, FOutBuffer, 5, length);
        FOutBuffer[0] = (byte)(contentType & 0xff);
        FOutBuffer[1] = 3;
        FOutBuffer[2] = (byte)((FSSLVersion.Minor) & 0xff);
        FOutBuffer[3] = (byte)((length >>> 8) & 0xff);
        FOutBuffer[4] = (byte)(length & 0xff);
        doSend(FOutBuffer, 0, 5 + length);
        if ((SBDumper.Dumper != null)
            && (SBDumper.Dumper.getLevel().fpcOrdinal() != 0)) {
          SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, 
              getInternalObjectID(), "SSLServer", "SBSSLServer", "TElSSLServer",
              "TLS1SendOnRecordLayer", "[1]");
          SBDumper.Dumper.writeBinary(TSBDumperDetailLevel.ddlDebug, 
              getInternalObjectID(), "SSLServer", "SBSSLServer", "TElSSLServer",
              "TLS1SendOnRecordLayer", buffer, index, length);
        }
      }
      else {
        // DTLS record header: type, version, epoch, 48-bit sequence number, length
        if (FTLS1ServerEpoch != epoch) 
          sn = FPrevServerSeqNum;
        else 
          sn = FServerSeqNum;
        SBBufferUtils.sbMove(buffer, index, FOutBuffer, 13, length);
        FOutBuffer[0] = (byte)(contentType & 0xff);
        FOutBuffer[1] = (byte)((FSSLVersion.Major) & 0xff);
        FOutBuffer[2] = (byte)((FSSLVersion.Minor) & 0xff);
        FOutBuffer[3] = (byte)((epoch >>> 8) & 0xff);
        FOutBuffer[4] = (byte)(epoch & 0xff);
        // Only the low 48 bits of sn are written; a larger value would be silently truncated in
        // the header.
        FOutBuffer[5] = (byte)((sn >>> 40) & 0xff);
        FOutBuffer[6] = (byte)((sn >>> 32) & 0xff);
        FOutBuffer[7] = (byte)((sn >>> 24) & 0xff);
        FOutBuffer[8] = (byte)((sn >>> 16) & 0xff);
        FOutBuffer[9] = (byte)((sn >>> 8) & 0xff);
        FOutBuffer[10] = (byte)(sn & 0xff);
        FOutBuffer[11] = (byte)((length >>> 8) & 0xff);
        FOutBuffer[12] = (byte)(length & 0xff);
        doSend(FOutBuffer, 0, 13 + length);
      }
      // Only the counter of the epoch actually used advances; under DTLS a record sent in an older
      // epoch consumes the previous epoch's sequence number, so the current epoch's numbering
      // stays gapless.
      if (!FUseDTLS) 
        FServerSeqNum++;
      else 
        if (FTLS1ServerEpoch != epoch) 
          FPrevServerSeqNum++;
        else 
          FServerSeqNum++;
    }
  }

  protected final void tls1SendOnRecordLayer(int contentType, byte[] buffer, 
      int index, int length, byte[] buffer2, int index2, int length2, int epoch) {
    byte[] FFragment;
    
    FFragment = SBUtils.emptyArray();
    // After a fatal compression failure no further records are emitted.
    if (FError) 
      return;
    // Same fragmentation rule as the single-buffer overload, but the limit is checked against the
    // combined length of both parts.
    if ((FServerState.fpcOrdinal() != 7)
        && (FServerState.fpcOrdinal() != 9) 
        && 
      (length + length2 > FMaxFragmentLength) 
        && (!FSecureHandshake)) {
      // Without greedy fragmentation the two parts are handed to the fragmenter separately; with
      // it they are first joined so fragments are filled across the boundary between header and
      // body.
      if (!SBSSLCommon.sslEnvironment().getGreedyHandshakeFragmentation()) {
        tls1SendFragmented((byte)(contentType & 0xff),
            buffer, index, length, buffer2, index2, length2, false);
        return;
      }
      // join both parts and fragment them as one
      FFragment = 
        (byte[]) system.fpc_setlength_dynarr_generic(FFragment, new byte[length + 
        length2], false, true);
      SBBufferUtils.sbMove(buffer, index, FFragment, 0, length);
      SBBufferUtils.sbMove(buffer2, index2, FFragment, length, length2);
      tls1SendFragmented((byte)(contentType & 0xff),
          FFragment, 0, FFragment != null? FFragment.length : 0, FFragment,
          0, 0, false);
      return;
    }
    // The second part is moved first into its final offset after the first part; both land after
    // the 5-byte header, so the record body is buffer followed by buffer2.
    SBBufferUtils.sbMove(buffer2, index2, FOutBuffer, 5 + length, length2);
    SBBufferUtils.sbMove(buffer, index, FOutBuffer, 5, length);
    FOutBuffer[0] = (byte)(contentType & 0xff);
    FOutBuffer[1] = 3;
    FOutBuffer[2] = (byte)((FSSLVersion.Minor) & 0xff);
    FOutBuffer[3] = (byte)(((length + length2) >>> 8) & 0xff);
    FOutBuffer[4] = (byte)((length + length2) & 0xff);
    doSend(FOutBuffer, 0, 5 + length + length2);
    // This overload always writes a 5-byte TLS header even when FUseDTLS is set, yet still
    // advances the DTLS counters by epoch.
    if (!FUseDTLS) 
      FServerSeqNum++;
    else 
      if (FTLS1ServerEpoch != epoch) 
        FPrevServerSeqNum++;
      else 
        FServerSeqNum++;
  }

  protected final void tls1SendOnHandshakeLayer(int msgType, byte[] buf, 
      int index, int length) {
    byte[] msgWrapH, msgWrap;
    byte[][] tmppointer = new byte[1][];
    
    msgWrapH = SBUtils.emptyArray();
    msgWrap = SBUtils.emptyArray();
    if ((SBDumper.Dumper != null)
        && (SBDumper.Dumper.getLevel().fpcOrdinal() != 0))
      SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, 
          getInternalObjectID(), "SSLServer", "SBSSLServer", "TElSSLServer",
          "TLS1SendOnHandshakeLayer", "Start");
    if (!FUseDTLS) {
      if (FVersion == 32) {
        msgWrap = (byte[]) system.fpc_setlength_dynarr_generic(msgWrap,
            new byte[length + 4], false, true);
        msgWrap[0] = (byte)(msgType & 0xff);
        msgWrap[1] = (byte)((length >>> 16) & 0xff);
        msgWrap[2] = (byte)((length >>> 8) & 0xff);
        msgWrap[3] = (byte)(length & 0xff);
        addToHandshakeBuffer(msgWrap, 0, 4, true);
        addToHandshakeBuffer(buf, index, length, true);
        // ServerHello (type 2) goes out in plaintext, and the transcript up to this point is
        // snapshotted into FHandshakeBufferCHSH before sending; every other message in this branch
        // is sent encrypted.
        if (msgType != 2) {
          SBBufferUtils.sbMove(buf, index, msgWrap, 4, length);
          tls13SendEncrypted(22, msgWrap, 0, msgWrap != null? msgWrap.length : 0);
        }
        else {
          // The snapshot must be taken after the ServerHello bytes are appended above, so it
          // covers ClientHello plus ServerHello.
          FHandshakeBufferCHSH = SBBufferUtils.cloneArray(FHandshakeBufferMK);
          tls1SendOnRecordLayer(22,
              msgWrap, 0, 4, buf, index, length, 0);
        }
      }
      else {
        // Finished (type 20) is handled separately because it is always sent encrypted and has a
        // fixed 16-byte size.
        if (msgType != 20) {
          msgWrapH = (byte[]) system.fpc_setlength_dynarr_generic(
                msgWrapH, new byte[4], false, true);
          msgWrapH[0] = (byte)(msgType & 0xff);
          msgWrapH[1] = (byte)((length >>> 16) & 0xff);
          msgWrapH[2] = (byte)((length >>> 8) & 0xff);
          msgWrapH[3] = (byte)(length & 0xff);
          // HelloRequest (type 0) is sent but kept out of both transcript hashes and the handshake
          // buffer.
          if (msgType != 0) {
            FHandshakeMD5.update(msgWrapH);
            FHandshakeSHA1.update(msgWrapH);
            FHandshakeMD5.update(buf, index, length);
            FHandshakeSHA1.update(buf, index, length);
            addToHandshakeBuffer(msgWrapH, 0, 4, true);
            addToHandshakeBuffer(buf, index, length, true);
          }
          // Before the handshake is secured, messages go out as plaintext records; afterwards the
          // same header and body are encrypted.
          if (!FSecureHandshake) 
            tls1SendOnRecordLayer(22,
                msgWrapH, 0, 4, buf, index, length, 0);
          else 
            tls1SendEncrypted((byte)22,
                msgWrapH, 0, 4, buf, index, length, 0);
        }
        else {
          // Finished message: 4-byte header plus 12 bytes of verify data
          msgWrapH = (byte[]) system.fpc_setlength_dynarr_generic(
                msgWrapH, new byte[16], false, true);
          msgWrapH[0] = (byte)(msgType & 0xff);
          msgWrapH[1] = (byte)((length >>> 16) & 0xff);
          msgWrapH[2] = (byte)((length >>> 8) & 0xff);
          msgWrapH[3] = (byte)(length & 0xff);
          SBBufferUtils.sbMove(buf,
              index, msgWrapH, 4, 16 - 4);
          // The server Finished is hashed into the transcript only during renegotiation, where the
          // handshake continues after it.
          if ((FRenegotiating) || (FStatelessRenegotiating)) {
            FHandshakeMD5.update(msgWrapH, 0, 16);
            FHandshakeSHA1.update(msgWrapH, 0, 16);
            addToHandshakeBuffer(msgWrapH, 0, 16, true);
          }
          tls1SendEncrypted((byte)22,
              msgWrapH, 0, 16, 0);
        }
      }
    // Both temporary arrays are released on every non-DTLS path, including those where one was
    // never allocated.
    tmppointer[0] = msgWrapH;
    SBUtils.releaseArray(tmppointer);
    msgWrapH = tmppointer[0];
    tmppointer[0] = msgWrap;
    SBUtils.releaseArray(tmppointer);
    msgWrap = tmppointer[0];
    }
    else 
      dtlsScheduleHandshakeMessage(msgType, buf, index, length);
  }

  protected final void tls1SendEncrypted(byte contentType, byte[] buffer, 
      int index, int length, int epoch) {
    TSBInteger distance;
    int c;
    TSBEncryptAlgorithm encAlgo;
    boolean AEADCipher;
    long sn;
    boolean releaseEpoch;
    byte[] mac;
    int macSize;
    byte[][] tmppointer1 = new byte[1][];

    distance = new TSBInteger();
    c = contentType & 0xff;
    encAlgo = TSBEncryptAlgorithm.eaNULL;
    if (SBDumper.Dumper != null
        && SBDumper.Dumper.getLevel().fpcOrdinal() != 0) {
      String[] tmpstr = new String[1];
      tmpstr[0] = "";
      system.fpc_unicodestr_concat(tmpstr, 
          "[1], CT=", SBStrUtils.intToStr(c));
      SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, 
          getInternalObjectID(), "SSLServer", "SBSSLServer", "TElSSLServer",
          "TLS1SendEncrypted", tmpstr[0]);
      SBDumper.Dumper.writeBinary(TSBDumperDetailLevel.ddlDebug, 
          getInternalObjectID(), "SSLServer", "SBSSLServer", "TElSSLServer",
          "TLS1SendEncrypted", buffer, 0, buffer != null? buffer.length
          : 0);
    }
    TSBInteger.assign(0).fpcDeepCopy(distance);
    // While FSecureHandshake is set, the previous cipher suite is still the active one for
    // outgoing records, so its algorithm and AEAD flag are used.
    if (!FSecureHandshake) {
      encAlgo = FTLS1SecureParams.CipherSuite.EncryptAlgorithm;
      AEADCipher = FTLS1SecureParams.CipherSuite.AEADCipher;
    }
    else {
      encAlgo = FTLS1SecureParams.PrevCipherSuite.EncryptAlgorithm;
      AEADCipher = FTLS1SecureParams.PrevCipherSuite.AEADCipher;
    }
    // Oversized input is fragmented first; each fragment then comes back through this method to be
    // compressed, MACed and encrypted.
    if (FMaxFragmentLength < length) 
      tls1SendFragmented((byte)c,
          buffer, index, length, SBUtils.emptyArray(), 0, 0, true);
    else {
      if (FCompressionAlgorithm == 1) {
        FCompressionResult = SBUtils.emptyArray();
        // A compression failure is fatal: a fatal internal_error alert (level 2, description 80)
        // is sent, the connection is closed and FError blocks further sends.
        if (!tls1Compress(buffer, index, length)) {
          tls1SendServerAlert(2, 80);
          doError(73733, true, false);
          doCloseConnection(TSBCloseReason.crError);
          FError = true;
          return;
        }
        // From here on the MAC and encryption cover the compressed bytes, not the caller's buffer.
        buffer = FCompressionResult;
        index = 0;
        length = buffer != null? buffer.length : 0;
      }
      if (!FUseDTLS) 
        sn = FServerSeqNum;
      else 
        if (FTLS1ServerEpoch != epoch) 
          sn = FPrevServerSeqNum;
        else 
          sn = FServerSeqNum;
      // The encryptor is told when the record belongs to a non-current DTLS epoch, so it can use
      // that epoch's keys.
      releaseEpoch = FUseDTLS && (FTLS1ServerEpoch != epoch);
      // AEAD suites carry no separate MAC; for others a 64-byte buffer is the upper bound and
      // tls1CalculateMAC may resize it.
      if (!AEADCipher) {
        mac = SBUtils.emptyArray();
        mac = (byte[]) system.fpc_setlength_dynarr_generic(mac,
            new byte[64], false, true);
        macSize = 64;
        tmppointer1[0] = mac;
        tls1CalculateMAC(buffer, 
            index, length, (byte)c, 
            TSBEndPoint.epServer, tmppointer1, 
            new int[]{macSize}, epoch, sn);
        mac = tmppointer1[0];
      }
      else 
        mac = SBUtils.emptyArray();
      // With the NULL cipher the MAC is appended as the second part of a plaintext record.
      if (encAlgo.fpcOrdinal() == 0) 
        tls1SendOnRecordLayer(c, 
            buffer, index, length, mac, 0, mac != null? mac.length
            : 0, epoch);
      else {
        // tls1Encrypt writes the ciphertext into FOutBuffer and reports its size through distance;
        // the record layer then copies it to offset 5 or 13 of the same buffer.
        tmppointer1[0] = FOutBuffer;
        tls1Encrypt((byte)c, buffer, 
            index, length, mac, tmppointer1, 0, 
            distance, releaseEpoch, epoch);
        FOutBuffer = tmppointer1[0];
        tls1SendOnRecordLayer(c, 
            FOutBuffer, 0, TSBInteger.assign(distance), epoch);
      }
    }
  }

  protected final void tls1SendEncrypted(byte contentType, byte[] buffer, 
      int index, int length, byte[] buffer2, int index2, int length2, 
      int epoch) {
    int c;

    c = contentType & 0xff;
    if (SBDumper.Dumper != null
        && SBDumper.Dumper.getLevel().fpcOrdinal() != 0) {
      String[] tmpstr = new String[1];
      tmpstr[0] = "";
      system.fpc_unicodestr_concat(tmpstr, 
          "[2], CT=", SBStrUtils.intToStr(c));
      SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, 
          getInternalObjectID(), "SSLServer", "SBSSLServer", "TElSSLServer",
          "TLS1SendEncrypted", tmpstr[0]);
      SBDumper.Dumper.writeBinary(TSBDumperDetailLevel.ddlDebug, 
          getInternalObjectID(), "SSLServer", "SBSSLServer", "TElSSLServer",
          "TLS1SendEncrypted", buffer, 0, length);
      SBDumper.Dumper.writeBinary(TSBDumperDetailLevel.ddlDebug, 
          getInternalObjectID(), "SSLServer", "SBSSLServer", "TElSSLServer",
          "TLS1SendEncrypted", buffer2, 0, length2);
    }
    // If the two parts together exceed the fragment limit, each is sent as its own encrypted
    // record or records instead of being joined.
    if (length + length2 > FMaxFragmentLength) {
      tls1SendEncrypted((byte)c, buffer, 
          index, length, epoch);
      tls1SendEncrypted((byte)c, buffer2, 
          index2, length2, epoch);
    }
    else {
      // FDecBuffer is used as scratch space to join both parts, so it must hold length plus
      // length2 bytes.
      SBBufferUtils.sbMove(buffer, index, FDecBuffer, 0, length);
      SBBufferUtils.sbMove(buffer2, index2, FDecBuffer, length, length2);
      tls1SendEncrypted((byte)c, FDecBuffer, 
          0, length + length2, epoch);
    }
  }

	protected final void tls1SendServerHello() {
		if (SBDumper.Dumper != null &&
			SBDumper.Dumper.getLevel().fpcOrdinal() != 0) {
			SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug,
				getInternalObjectID(), "SSLServer", "SBSSLServer", "TElSSLServer", "TLS1SendServerHello", "Start");
		}
		if (!FUseDTLS) {
			switch (FSSLVersion.Minor & 0xFF) {
				case 1:
					FVersion = 4;
					break;
				case 2:
					FVersion = 8;
					break;
				case 3:
					FVersion = 0x10;
					break;
			}
			FOutBuffer[0] = 3;
			FOutBuffer[1] = (byte)(FSSLVersion.Minor & 0xFF);
		}
		else {
			FOutBuffer[0] = (byte)(FSSLVersion.Major & 0xFF);
			FOutBuffer[1] = (byte)(FSSLVersion.Minor & 0xFF);
		}
		int i, j, SessionIDLength;
		// the server random follows the two version bytes
		for (i = 0; i <= 31; i++) {
			FTLS1SecureParams.ServerRandom[i] = (byte)((SBRandom.sbRndGenerate(0xFF) + 1) & 0xFF);
			FOutBuffer[2 + i] = (byte)(FTLS1SecureParams.ServerRandom[i] & 0xFF);
		}
		// A session ID is issued unless stateless TLS is enabled on both sides and a session pool
		// exists; with stateless resumption the ID stays empty and the ticket carries the state.
		if (!FExtensions.getStatelessTLS() ||
			!FPeerExtensions.getStatelessTLS() ||
			FSessionPool == null) {
			// A fresh 32-byte ID is generated only on the first handshake; during renegotiation
			// the existing ID is reused, whatever its length.
			if (!FRenegotiating) {
				int SessionIDSize = 32;
				FTLS1SecureParams.SessionID = (byte[])system.fpc_setlength_dynarr_generic(FTLS1SecureParams.SessionID, new byte[SessionIDSize], false, true);
				SessionIDLength = 32;
				FOutBuffer[34] = (byte)(32 & 0xFF);
				for (i = 0; i <= 31; i++) {
					FTLS1SecureParams.SessionID[i] = (byte)((SBRandom.sbRndGenerate(0xFF) + 1) & 0xFF);
				}
			}
			else {
				SessionIDLength = FTLS1SecureParams.SessionID != null ? FTLS1SecureParams.SessionID.length : 0;
				FOutBuffer[34] = (byte)(SessionIDLength & 0xFF);
			}
		}
		else {
			// In stateless mode an ID is echoed only when a ticket is held and a stateless
			// renegotiation is under way; otherwise the length byte is 0 and nothing is copied.
			if ((FSessionTicket != null ? FSessionTicket.length : 0) == 0 || !FStatelessRenegotiating) {
				FOutBuffer[34] = (byte)(0 & 0xFF);
				SessionIDLength = 0;
			}
			else {
				SessionIDLength = FTLS1SecureParams.SessionID != null ? FTLS1SecureParams.SessionID.length : 0;
				FOutBuffer[34] = (byte)(SessionIDLength & 0xFF);
			}
		}
		// Layout so far: 2 version bytes, 32 random bytes at offset 2, ID length at 34, ID at 35.
		// With a 32-byte ID the cipher suite lands at j = 67.
		SBBufferUtils.sbMove(FTLS1SecureParams.SessionID, 0, FOutBuffer, 35, SessionIDLength);
		j = 35 + SessionIDLength;
		FOutBuffer[j] = (byte)(FTLS1SecureParams.CipherSuite.first & 0xFF);
		FOutBuffer[j + 1] = (byte)(FTLS1SecureParams.CipherSuite.second & 0xFF);
		// Only compression algorithm 1 is announced as method 1; every other value is sent as
		// method 0.
		if (FCompressionAlgorithm != 1) {
			FOutBuffer[j + 2] = 0;
		}
		else {
			FOutBuffer[j + 2] = 1;
		}
		// The renegotiation info extension is answered only when the client sent it. It is empty
		// on the first handshake and carries both previous verify data (client then server) on a
		// secured renegotiation.
		if (FPeerExtensions.getRenegotiationInfo().getEnabled()) {
			FExtensions.getRenegotiationInfo().setEnabled(true);
			if (!FSecureHandshake) {
				FExtensions.getRenegotiationInfo().setInfo(SBUtils.emptyArray());
			}
			else {
				FExtensions.getRenegotiationInfo().setInfo(SBBufferUtils.sbConcatArrays(FLastClientVerify, FLastServerVerify));
			}
		}
		else {
			FExtensions.getRenegotiationInfo().setEnabled(false);
		}
		// Extensions must be finalised before serialisation, so this hook runs before
		// tls1WriteExtensions; the block is copied right after the compression byte at j + 3.
		doExtensionsPrepared(TSBSSLExtensionDisposition.tedServerHello);
		byte[] ExtensionData = new byte[0];
		byte[][] ExtensionHolder = new byte[][]{ ExtensionData };
		tls1WriteExtensions(ExtensionHolder);
		ExtensionData = ExtensionHolder[0];
		int ExtensionDataLength = 0;
		if (ExtensionData != null) {
			ExtensionDataLength = ExtensionData.length;
		}
		SBBufferUtils.sbMove(ExtensionData, 0, FOutBuffer, j + 3, ExtensionDataLength);
		byte[][] ReleaseHolder = new byte[][]{ ExtensionData };
		SBUtils.releaseArray(ReleaseHolder);
		ExtensionData = ReleaseHolder[0];
		// Handshake type 2 is ServerHello; the length covers the fixed part, the ID and the
		// extensions.
		tls1SendOnHandshakeLayer(2, FOutBuffer, 0, j + 3 + ExtensionDataLength);
		// For these key exchange ordinals the server environment is prepared right after the hello
		// goes out.
		if (FTLS1SecureParams.CipherSuite.KeyExchangeAlgorithm.fpcOrdinal() == 4 ||
			FTLS1SecureParams.CipherSuite.KeyExchangeAlgorithm.fpcOrdinal() == 3 ||
			FTLS1SecureParams.CipherSuite.KeyExchangeAlgorithm.fpcOrdinal() == 6 ||
			FTLS1SecureParams.CipherSuite.KeyExchangeAlgorithm.fpcOrdinal() == 14) {
			SBSSLServer.prepareSSLServerEnvironment();
		}
	}

	protected final void tls1SendServerCertificate() {
		if (SBDumper.Dumper != null &&
			SBDumper.Dumper.getLevel().fpcOrdinal() != 0) {
			SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug,
				getInternalObjectID(), "SSLServer", "SBSSLServer", "TElSSLServer", "TLS1SendServerCertificate", "Start");
		}
		byte[] Spki = new byte[0];
		byte[] Buf = new byte[0];
		try {
			int len, I, p, q, r;
			// Ordinal 0 sends the X.509 certificate, ordinal 2 a raw SubjectPublicKeyInfo, and any
			// other type goes through a registered handler.
			if (FSelectedServerCertificateType.fpcOrdinal() == 0) {
				if (!FForceCertificateChain) {
					FCertHashAlgorithm = SBConstants.getHashAlgorithmBySigAlgorithm(FCertStorage.getCertificate(FCertificateIndex).getSignatureAlgorithm());
					saveCertificate(FCertStorage.getCertificate(FCertificateIndex));
					q = FCertStorage.getCertificate(FCertificateIndex).getCertificateSize();
					// The single-certificate message has a 3-byte list length, which is the
					// certificate size plus its own 3-byte length. A 1000-byte certificate gives r
					// = 1003 and a total of 1006 bytes.
					r = q + 3;
					FOutBuffer[0] = (byte)((r >>> 16) & 0xFF);
					FOutBuffer[1] = (byte)((r >>> 8) & 0xFF);
					FOutBuffer[2] = (byte)(r & 0xFF);
					FOutBuffer[3] = (byte)((q >>> 16) & 0xFF);
					FOutBuffer[4] = (byte)((q >>> 8) & 0xFF);
					FOutBuffer[5] = (byte)(q & 0xFF);
					SBBufferUtils.sbMove(FCertStorage.getCertificate(FCertificateIndex).getCertificateBinary(), 0, FOutBuffer, 6, q);
					tls1SendOnHandshakeLayer(11, FOutBuffer, 0, 6 + q);
				}
				else {
					ArrayList Certs = new ArrayList();
					try {
						getCertificateChain(Certs);
						saveCertificateChain(Certs);
						len = 0;
						// The total list length is needed for the header, so sizes are summed in a
						// first pass before any certificate is written. Each entry counts its
						// 3-byte prefix.
						for (r = 0; r <= Certs.getCount() - 1; r++) {
							len += 3 + ((TElX509Certificate)Certs.getItem(r)).getCertificateSize();
						}
						FOutBuffer[0] = (byte)((len >>> 16) & 0xFF);
						FOutBuffer[1] = (byte)((len >>> 8) & 0xFF);
						FOutBuffer[2] = (byte)(len & 0xFF);
						p = 3;
						for (r = 0; r <= Certs.getCount() - 1; r++) {
							// The hash algorithm comes from the first certificate in the chain, as
							// in the single-certificate path.
							if (r == 0) {
								FCertHashAlgorithm = SBConstants.getHashAlgorithmBySigAlgorithm(((TElX509Certificate)Certs.getItem(r)).getSignatureAlgorithm());
							}
							I = ((TElX509Certificate)Certs.getItem(r)).getCertificateSize();
							FOutBuffer[p] = (byte)((I >>> 16) & 0xFF);
							FOutBuffer[p + 1] = (byte)((I >>> 8) & 0xFF);
							FOutBuffer[p + 2] = (byte)(I & 0xFF);
							p += 3;
							SBBufferUtils.sbMove(((TElX509Certificate)Certs.getItem(r)).getCertificateBinary(), 0, FOutBuffer, p, I);
							p += I;
						}
					}
					finally
					{
						// Certs is freed in finally, so a failure while encoding still releases
						// the list; the send below happens after that.
						Object[] tempObject = { Certs };
						SBUtils.freeAndNil(tempObject);
						Certs = (ArrayList)tempObject[0];
					}
					tls1SendOnHandshakeLayer(11, FOutBuffer, 0, 3 + len);
				}
			}
			else if (FSelectedServerCertificateType.fpcOrdinal() == 2) {
				Spki = writeSubjectPublicKeyInfo((TElPublicKeyMaterial) FKeyStorage.getKeys(FCertificateIndex));
				len = Spki != null ? Spki.length : 0;
				Buf = (byte[])system.fpc_setlength_dynarr_generic(Buf, new byte[6 + len], false, true);
				// Raw key layout: list length = len + 3, then the key length, then the key bytes,
				// 6 + len bytes in all.
				Buf[0] = (byte)(((len + 3) >>> 16) & 0xFF);
				Buf[1] = (byte)(((len + 3) >>> 8) & 0xFF);
				Buf[2] = (byte)((len + 3) & 0xFF);
				Buf[3] = (byte)((len >>> 16) & 0xFF);
				Buf[4] = (byte)((len >>> 8) & 0xFF);
				Buf[5] = (byte)(len & 0xFF);
				SBBufferUtils.sbMove(Spki, 0, Buf, 6, len);
				tls1SendOnHandshakeLayer(11, Buf, 0, Buf != null ? Buf.length : 0);
			}
			else {
				TElSSLCertificateTypeHandler CertHandler;
				CertHandler = getCertTypeHandler(FExtensions.getServerCertificateType().getCertType());
				// With no handler for the negotiated type, or no data from it (index -1), the
				// server sends a fatal alert 41 and closes the connection.
				if (CertHandler == null) {
					tls1SendServerAlert(2, 41);
					doError(SBSSLCommon.convertAlertDescriptionToErrorCode(TSBAlertDescription.adNoCertificate), true, false);
					doCloseConnection(TSBCloseReason.crError);
					return;
				}
				byte[][] SpkiHolder = new byte[][]{ Spki };
				FCertificateIndex = CertHandler.getDataForRemote(FTLS1SecureParams.CipherSuite.Index, FTLS1SecureParams.CipherSuite.KeyExchangeAlgorithm, SpkiHolder, 0);
				Spki = SpkiHolder[0];
				if (FCertificateIndex ==  - 1) {
					tls1SendServerAlert(2, 41);
					doError(SBSSLCommon.convertAlertDescriptionToErrorCode(TSBAlertDescription.adNoCertificate), true, false);
					doCloseConnection(TSBCloseReason.crError);
					return;
				}
				len = Spki != null ? Spki.length : 0;
				Buf = (byte[])system.fpc_setlength_dynarr_generic(Buf, new byte[7 + len], false, true);
				// Handler output gets one extra byte (value 1) before its 3-byte length, so the
				// outer length is len + 4 and the buffer is 7 + len.
				Buf[0] = (byte)(((len + 4) >>> 16) & 0xFF);
				Buf[1] = (byte)(((len + 4) >>> 8) & 0xFF);
				Buf[2] = (byte)((len + 4) & 0xFF);
				Buf[3] = (byte)1;
				Buf[4] = (byte)((len >>> 16) & 0xFF);
				Buf[5] = (byte)((len >>> 8) & 0xFF);
				Buf[6] = (byte)(len & 0xFF);
				SBBufferUtils.sbMove(Spki, 0, Buf, 7, len);
				tls1SendOnHandshakeLayer(11, Buf, 0, Buf != null ? Buf.length : 0);
			}
			// The status message follows the certificate only when both sides enabled certificate
			// status.
			if (FExtensions.getCertificateStatus().getEnabled() &&
				FPeerExtensions.getCertificateStatus().getEnabled()) {
				tls1SendServerCertificateStatus();
			}
		}
		finally
		{
			byte[][] BufHolder = new byte[][]{ Buf };
			SBUtils.releaseArray(BufHolder);
			Buf = BufHolder[0];
			byte[][] SpkiHolder = new byte[][]{ Spki };
			SBUtils.releaseArray(SpkiHolder);
			Spki = SpkiHolder[0];
		}
	}

	protected final void tls1SendServerCertificateStatus() {
		int len, p;
		byte[] Buf = new byte[0];
		if (FExtensions.getCertificateStatus().getStatusType().fpcOrdinal() == 0 ||
			FExtensions.getCertificateStatus().getStatusType().fpcOrdinal() == 1) {
			// With at most one response a single status message is sent: byte 1, a 3-byte length,
			// then the response. With no response it is sent with length 0.
			if (FExtensions.getCertificateStatus().getOCSPResponseCount() <= 1) {
				len = FExtensions.getCertificateStatus().getOCSPResponse() != null ? FExtensions.getCertificateStatus().getOCSPResponse().length : 0;
				Buf = (byte[])system.fpc_setlength_dynarr_generic(Buf, new byte[4 + len], false, true);
				Buf[0] = (byte)1;
				Buf[1] = (byte)((len >>> 16) & 0xFF);
				Buf[2] = (byte)((len >>> 8) & 0xFF);
				Buf[3] = (byte)(len & 0xFF);
				SBBufferUtils.sbMove(FExtensions.getCertificateStatus().getOCSPResponse(), 0, Buf, 4, len);
				tls1SendOnHandshakeLayer(22, Buf, 0, Buf != null ? Buf.length : 0);
			}
			else {
				// With several responses byte 0 is 2, and the 3-byte total length is filled in
				// after the loop. The buffer grows for each entry: a 3-byte length, then the
				// response.
				Buf = (byte[])system.fpc_setlength_dynarr_generic(Buf, new byte[4], false, true);
				Buf[0] = (byte)2;
				p = 4;
				for (int LastIndex = FExtensions.getCertificateStatus().getOCSPResponseCount() - 1, Index = 0; Index <= LastIndex; Index++) {
					byte[] RespArr = FExtensions.getCertificateStatus().getOCSPResponses(Index);
					len = RespArr != null ? RespArr.length : 0;
					Buf = (byte[])system.fpc_setlength_dynarr_generic(Buf, new byte[p + 3 + len], false, true);
					Buf[p] = (byte)((len >>> 16) & 0xFF);
					Buf[p + 1] = (byte)((len >>> 8) & 0xFF);
					Buf[p + 2] = (byte)(len & 0xFF);
					SBBufferUtils.sbMove(FExtensions.getCertificateStatus().getOCSPResponses(Index), 0, Buf, p + 3, len);
					p += 3 + len;
				}
				// The total excludes the 4-byte header; two responses of 100 and 200 bytes give p
				// = 306.
				p = (Buf != null ? Buf.length : 0) - 4;
				Buf[1] = (byte)((p >>> 16) & 0xFF);
				Buf[2] = (byte)((p >>> 8) & 0xFF);
				Buf[3] = (byte)(p & 0xFF);
				tls1SendOnHandshakeLayer(22, Buf, 0, Buf != null ? Buf.length : 0);
			}
			// Buf is released only for status types 0 and 1; for other types nothing is built or
			// sent.
			byte[][] BufHolder = new byte[][]{ Buf };
			SBUtils.releaseArray(BufHolder);
			Buf = BufHolder[0];
		}
	}

	protected final void tls1PrepareServerSRPValues(String Username) {
		boolean found;
		int i;
		byte[] s, v;
		found = false;
		// The first credential whose username matches exactly is used.
		if (FSRPCredentialStore != null) {
			for (i = 0; i <= FSRPCredentialStore.getCount() - 1; i++) {
				if (SBStrUtils.stringEquals(FSRPCredentialStore.getCredentials(i).getUsername(), Username)) {
					FSRPParams.loadVerifier(FSRPCredentialStore.getCredentials(i).getPrime(), FSRPCredentialStore.getCredentials(i).getGenerator(), FSRPCredentialStore.getCredentials(i).getSalt(), FSRPCredentialStore.getCredentials(i).getVerifier());
					found = true;
					break;
				}
			}
		}
		if (!found) {
			// unknown user: derive salt and verifier deterministically so the user cannot be told apart
			byte[] tmp;
			// 212 bytes of tls1PSHA output are split into a 20-byte salt and a 192-byte verifier,
			// paired with the 192-byte (1536-bit) prime and generator 2, so the same name always
			// gives the same values.
			tmp = tls1PSHA(SBStrUtils.strToUTF8(SBUtils.getCompanyName()), SBStrUtils.strToUTF8(Username), 212);
			s = SBBufferUtils.cloneArray(tmp, 0, 20);
			v = SBBufferUtils.cloneArray(tmp, 20, (tmp != null ? tmp.length : 0) - 20);
			FSRPParams.loadVerifier(SBBufferUtils.cloneArray(SBSRP.TSRPPrimes_1536, 0, 192), SBBufferUtils.getByteArrayFromByte((byte)2), s, v);
		}
		// Runs for both known and unknown users, so the server key parameter is always derived
		// from whichever verifier was loaded.
		FSRPParams.prepareServerKeyParam();
	}

   // Builds the ServerKeyExchange message for the negotiated key exchange
   // (PSK identity hint, ECDH, DH or SRP parameters), signs it and sends it.
   protected final void tls1SendServerKeyExchange() {
      try {
         TSBInteger outSize = new TSBInteger();
         ServerKeyExchangeVars vars = new ServerKeyExchangeVars();
         byte[] hash = new byte[0];
         byte[] sigBuf = new byte[0];
         byte[] tmpBuf = new byte[0];
         if ((SBDumper.Dumper != null) && SBDumper.Dumper.getLevel().fpcOrdinal() != 0) {
            SBDumper.Dumper.writeString(
               TSBDumperDetailLevel.ddlDebug,
               getInternalObjectID(),
               "SSLServer",
               "SBSSLServer",
               "TElSSLServer",
               "TLS1SendServerKeyExchange",
               "Start"
            );
         }

         byte[] pubKey = new byte[0];

         try {
            tmpBuf = new byte[0];

            // PSK suites start the message with the identity hint
            int offset = 0;
            int keyExchange = FTLS1SecureParams.CipherSuite.KeyExchangeAlgorithm.fpcOrdinal();
            // Ordinal 14 appears in both the PSK test and the ECDH test, so that suite gets a hint
            // prefix and then ECDH parameters.
            if ((keyExchange >= 5 && keyExchange <= 7) || keyExchange == 14) {
               sigBuf = SBStrUtils.strToUTF8(FExtensions.getPSKIdentityHint());
               int hintLen = sigBuf != null ? sigBuf.length : 0;
               // The suite with ordinal 5 sends no ServerKeyExchange at all when the identity hint
               // is empty. The other PSK suites still send a zero-length hint in front of their
               // parameters.
               if (hintLen == 0 && FTLS1SecureParams.CipherSuite.KeyExchangeAlgorithm.fpcOrdinal() == 5) {
                  return;
               }
               // The identity hint is written as a two-byte big-endian length followed by its
               // UTF-8 bytes, so offset becomes hintLen + 2. Every later field is placed relative
               // to offset.
               FOutBuffer[0] = (byte) (hintLen >>> 8 & 0xff);
               FOutBuffer[1] = (byte) (hintLen & 0xff);
               SBBufferUtils.sbMove(sigBuf, 0, FOutBuffer, 2, hintLen);
               offset = hintLen + 2;
            }

            // The ordinal is read again here because the PSK block above may have returned early.
            // The three groups below share the prefix that starts at offset.
            keyExchange = FTLS1SecureParams.CipherSuite.KeyExchangeAlgorithm.fpcOrdinal();
            if (keyExchange == 10 || (keyExchange >= 12 && keyExchange <= 14)) {
               // ECDH parameters
               int curveType = FECCurveType;
               // The first byte is the curve type. Type 3 writes a two-byte curve id. Type 1
               // writes explicit prime-field parameters. Any other type writes explicit
               // characteristic-2 parameters.
               FOutBuffer[offset] = (byte) (curveType & 0xff);
               int pos;
               if (curveType != 3) {
                  int paramPos;
                  if (curveType != 1) {
                     // explicit characteristic-2 curve
                     FOutBuffer[offset + 1] = 2;
                     FOutBuffer[offset + 2] = (byte) (FECParams.getM() >>> 8 & 0xff);
                     FOutBuffer[offset + 3] = (byte) (FECParams.getM() & 0xff);
                     FOutBuffer[offset + 4] = 2;
                     FOutBuffer[offset + 5] = 2;
                     FOutBuffer[offset + 6] = (byte) (FECParams.getK1() >>> 8 & 0xff);
                     FOutBuffer[offset + 7] = (byte) (FECParams.getK1() & 0xff);
                     FOutBuffer[offset + 8] = 2;
                     FOutBuffer[offset + 9] = (byte) (FECParams.getK2() >>> 8 & 0xff);
                     FOutBuffer[offset + 10] = (byte) (FECParams.getK2() & 0xff);
                     FOutBuffer[offset + 11] = 2;
                     FOutBuffer[offset + 12] = (byte) (FECParams.getK3() >>> 8 & 0xff);
                     FOutBuffer[offset + 13] = (byte) (FECParams.getK3() & 0xff);
                     paramPos = offset + 14;
                  } else {
                     // explicit prime curve
                     byte[] p = FECParams.getP();
                     int pLen = p != null ? p.length : 0;
                     FOutBuffer[offset + 1] = (byte) (pLen >>> 8 & 0xff);
                     FOutBuffer[offset + 2] = (byte) (pLen & 0xff);
                     SBBufferUtils.sbMove(p, 0, FOutBuffer, offset + 3, pLen);
                     paramPos = offset + (pLen + 3);
                  }
                  // The curve coefficients a and b and the base point each go out as a two-byte
                  // length plus their bytes. A null value is written with length zero.
                  byte[] a = FECParams.getA();
                  int aLen = a != null ? a.length : 0;
                  FOutBuffer[paramPos] = (byte) (aLen >>> 8 & 0xff);
                  FOutBuffer[paramPos + 1] = (byte) (aLen & 0xff);
                  paramPos += 2;
                  SBBufferUtils.sbMove(a, 0, FOutBuffer, paramPos, aLen);
                  paramPos += aLen;
                  byte[] b = FECParams.getB();
                  int bLen = b != null ? b.length : 0;
                  FOutBuffer[paramPos] = (byte) (bLen >>> 8 & 0xff);
                  FOutBuffer[paramPos + 1] = (byte) (bLen & 0xff);
                  paramPos += 2;
                  SBBufferUtils.sbMove(b, 0, FOutBuffer, paramPos, bLen);
                  paramPos += bLen;
                  byte[] base = FECParams.getBase();
                  int baseLen = base != null ? base.length : 0;
                  FOutBuffer[paramPos] = (byte) (baseLen >>> 8 & 0xff);
                  FOutBuffer[paramPos + 1] = (byte) (baseLen & 0xff);
                  paramPos += 2;
                  SBBufferUtils.sbMove(base, 0, FOutBuffer, paramPos, baseLen);
                  paramPos += baseLen;
                  // pubKey is used here to hold the group order from getN(). Later, for most
                  // curves, savePublic overwrites it with the public point.
                  pubKey = FECParams.getN();
                  int nLen = pubKey != null ? pubKey.length : 0;
                  FOutBuffer[paramPos] = (byte) (nLen >>> 8 & 0xff);
                  FOutBuffer[paramPos + 1] = (byte) (nLen & 0xff);
                  paramPos += 2;
                  SBBufferUtils.sbMove(pubKey, 0, FOutBuffer, paramPos, nLen);
                  paramPos += nLen;
                  // The cofactor h is written as a one-byte marker followed by its low 16 bits.
                  FOutBuffer[paramPos] = 2;
                  FOutBuffer[paramPos + 1] = (byte) (FECParams.getH() >>> 8 & 0xff);
                  FOutBuffer[paramPos + 2] = (byte) (FECParams.getH() & 0xff);
                  pos = paramPos + 3;
               } else {
                  // named curve
                  int tlsCurve = SBSSLCommon.getTlsCurveByCurve(FECParams.getCurve());
                  // A curve that getTlsCurveByCurve maps to 25088 cannot be written as a named
                  // curve. The handshake is aborted with a fatal illegal_parameter alert, then an
                  // error and a close, and nothing is sent.
                  if (tlsCurve == 25088) {
                     tls1SendServerAlert(2, 47);
                     doError(
                        SBSSLCommon.convertAlertDescriptionToErrorCode(TSBAlertDescription.adIllegalParameter),
                        true,
                        false
                     );
                     doCloseConnection(TSBCloseReason.crError);
                     return;
                  }
                  FOutBuffer[offset + 1] = (byte) (tlsCurve >>> 8 & 0xff);
                  FOutBuffer[offset + 2] = (byte) (tlsCurve & 0xff);
                  pos = offset + 3;
               }

               int pointLen;
               // For the two curves tested here the public point is copied straight from getY()
               // rather than produced by savePublic.
               if (FECParams.getCurve() != 25167 && FECParams.getCurve() != 25168) {
                  FECParams.savePublic(pubKey, 0, outSize);
                  // savePublic runs twice: the first call only reports the encoded point size in
                  // outSize, pubKey is then resized to exactly that many bytes, and the second
                  // call fills it.
                  pubKey = (byte[]) system.fpc_setlength_dynarr_generic(pubKey,
                        new byte[TSBInteger.assign(outSize)], false, true);
                  FECParams.savePublic(pubKey, 0, outSize);
                  // The encoded point gets a one-byte length prefix, so only point encodings up to
                  // 255 bytes fit; outSize is truncated to its low byte.
                  FOutBuffer[pos] = (byte) (outSize.value & 0xff);
                  SBBufferUtils.sbMove(pubKey, 0, FOutBuffer, pos + 1, TSBInteger.assign(outSize));
                  pointLen = TSBInteger.assign(outSize);
               } else {
                  // these curves keep the public value in Y
                  byte[] y = FECParams.getY();
                  pointLen = y != null ? y.length : 0;
                  FOutBuffer[pos] = (byte) (pointLen & 0xff);
                  SBBufferUtils.sbMove(FECParams.getY(), 0, FOutBuffer, pos + 1, pointLen);
               }
               // pos now points just past the point. For example, with a named curve and no PSK
               // hint, pos was 3, and a 65-byte point moves it to 3 + 1 + 65 = 69. Everything in
               // FOutBuffer[0, pos) is the params block that gets hashed and signed.
               pos = pointLen + (pos + 1);

               int sigLen;
               int sigAlg = FTLS1SecureParams.CipherSuite.SignatureAlgorithm.fpcOrdinal();
               if (sigAlg == 1) {
                  // When FVersion is 16, a single digest of ClientRandom, ServerRandom and the
                  // params is taken with FCertHashAlgorithm. Two bytes are then written in front
                  // of the signature: the translated hash id, and 1 as the signature id.
                  if (FVersion == 16) {
                     TElHashFunction hashFunc = new TElHashFunction(FCertHashAlgorithm, (TElCustomCryptoProvider) null);
                     try {
                        hashFunc.update(FTLS1SecureParams.ClientRandom, 0, 32);
                        hashFunc.update(FTLS1SecureParams.ServerRandom, 0, 32);
                        hashFunc.update(FOutBuffer, 0, pos);
                        hash = hashFunc.finish();
                     } finally {
                        Object[] funcRef = {hashFunc};
                        SBUtils.freeAndNil(funcRef);
                     }
                     FOutBuffer[pos] = (byte) (translateHashAlgorithm(vars, FCertHashAlgorithm) & 0xff);
                     FOutBuffer[pos + 1] = 1;
                     pos += 2;
                  } else {
                     // MD5 and SHA-1 digests side by side
                     hash = (byte[]) system.fpc_setlength_dynarr_generic(hash, new byte[36], false, true);
                     TElHashFunction md5 = new TElHashFunction(28930, (TElCustomCryptoProvider) null);
                     byte[] md5Digest;
                     try {
                        md5.update(FTLS1SecureParams.ClientRandom, 0, 32);
                        md5.update(FTLS1SecureParams.ServerRandom, 0, 32);
                        md5.update(FOutBuffer, 0, pos);
                        md5Digest = md5.finish();
                     } finally {
                        Object[] funcRef = {md5};
                        SBUtils.freeAndNil(funcRef);
                     }
                     SBBufferUtils.sbMove(md5Digest, 0, hash, 0, 16);
                     byte[][] md5Ref = new byte[1][];
                     system.fpc_initialize_array_dynarr(md5Ref, 0);
                     md5Ref[0] = md5Digest;
                     SBUtils.releaseArray(md5Ref);
                     TElHashFunction sha1 = new TElHashFunction(28929, (TElCustomCryptoProvider) null);
                     byte[] sha1Digest;
                     try {
                        sha1.update(FTLS1SecureParams.ClientRandom, 0, 32);
                        sha1.update(FTLS1SecureParams.ServerRandom, 0, 32);
                        sha1.update(FOutBuffer, 0, pos);
                        sha1Digest = sha1.finish();
                     } finally {
                        Object[] funcRef = {sha1};
                        SBUtils.freeAndNil(funcRef);
                     }
                     SBBufferUtils.sbMove(sha1Digest, 0, hash, 16, 20);
                     byte[][] sha1Ref = new byte[1][];
                     system.fpc_initialize_array_dynarr(sha1Ref, 0);
                     sha1Ref[0] = sha1Digest;
                     SBUtils.releaseArray(sha1Ref);
                  }

                  boolean signed;
                  // Ordinal 0 signs with the X.509 certificate at FCertificateIndex. Ordinal 2
                  // signs with the raw key at the same index in FKeyStorage. Any other type goes
                  // through the negotiated certificate-type handler.
                  if (FSelectedServerCertificateType.fpcOrdinal() == 0) {
                     // The signature size passed in is the key size plus 16 bytes of slack.
                     // signRSA writes the signature at pos + 2 and returns the actual length
                     // through sizeRef.
                     int keySize = FCertStorage.getCertificate(FCertificateIndex).getPublicKeySize() + 16;
                     TElX509Certificate certificate = FCertStorage.getCertificate(FCertificateIndex);
                     int hashLen = hash != null ? hash.length : 0;
                     byte[][] outRef = new byte[1][];
                     system.fpc_initialize_array_dynarr(outRef, 0);
                     outRef[0] = FOutBuffer;
                     int[] sizeRef = {keySize};
                     signed = signRSA(certificate, hash, 0, hashLen, outRef, pos + 2, sizeRef);
                     // The signer may replace the buffer, so FOutBuffer is reassigned from outRef.
                     // Code after this point must not keep the old array.
                     FOutBuffer = outRef[0];
                     sigLen = sizeRef[0];
                  } else if (FSelectedServerCertificateType.fpcOrdinal() != 2) {
                     TElSSLCertificateTypeHandler certTypeHandler = getCertTypeHandler(
                        FExtensions.getServerCertificateType().getCertType());
                     // If no handler is registered for the negotiated server certificate type, the
                     // handshake fails with a fatal no_certificate alert.
                     if (certTypeHandler == null) {
                        tls1SendServerAlert(2, 41);
                        doError(
                           SBSSLCommon.convertAlertDescriptionToErrorCode(TSBAlertDescription.adNoCertificate),
                           true,
                           false
                        );
                        doCloseConnection(TSBCloseReason.crError);
                        return;
                     }
                     int keySize = certTypeHandler.getPublicKeySize() + 16;
                     TElKeyMaterial keyMaterial = certTypeHandler.getKeyMaterial();
                     int hashLen = hash != null ? hash.length : 0;
                     byte[][] outRef = new byte[1][];
                     system.fpc_initialize_array_dynarr(outRef, 0);
                     outRef[0] = FOutBuffer;
                     int[] sizeRef = {keySize};
                     signed = signRSAKey(keyMaterial, hash, 0, hashLen, outRef, pos + 2, sizeRef);
                     FOutBuffer = outRef[0];
                     sigLen = sizeRef[0];
                  } else {
                     int keySize = FKeyStorage.getKeys(FCertificateIndex).getBits() + 16;
                     TElKeyMaterial keys = FKeyStorage.getKeys(FCertificateIndex);
                     int hashLen = hash != null ? hash.length : 0;
                     byte[][] outRef = new byte[1][];
                     system.fpc_initialize_array_dynarr(outRef, 0);
                     outRef[0] = FOutBuffer;
                     int[] sizeRef = {keySize};
                     signed = signRSAKey(keys, hash, 0, hashLen, outRef, pos + 2, sizeRef);
                     FOutBuffer = outRef[0];
                     sigLen = sizeRef[0];
                  }
                  // The two-byte signature length goes in front of the signature that signRSA
                  // already wrote at pos + 2. A failed signature sends a fatal alert, raises error
                  // 73735, closes the connection and sets FError.
                  if (signed) {
                     FOutBuffer[pos] = (byte) (sigLen >>> 8 & 0xff);
                     FOutBuffer[pos + 1] = (byte) (sigLen & 0xff);
                  } else {
                     tls1SendServerAlert(2, 80);
                     doError(73735, true, false);
                     doCloseConnection(TSBCloseReason.crError);
                     FError = true;
                     return;
                  }
               } else if (sigAlg == 2) {
                  TElHashFunction sha1 = new TElHashFunction(28929, (TElCustomCryptoProvider) null);
                  byte[] digest;
                  try {
                     sha1.update(FTLS1SecureParams.ClientRandom, 0, 32);
                     sha1.update(FTLS1SecureParams.ServerRandom, 0, 32);
                     sha1.update(FOutBuffer, 0, pos);
                     digest = sha1.finish();
                  } finally {
                     Object[] funcRef = {sha1};
                     SBUtils.freeAndNil(funcRef);
                  }
                  try {
                     TElPublicKeyCrypto crypto = new TElDSAPublicKeyCrypto();
                     try {
                        crypto.setKeyMaterial(FDSSParams);
                        crypto.setInputIsHash(true);
                        // A remote signer is used only when it is bound to the current certificate
                        // index and an OnRemoteSign handler is set. An empty remote signature
                        // raises an exception, and so does one longer than 16896 - pos bytes.
                        if (FRemoteSigningParams.getCertificateIndex() == FCertificateIndex
                              && FOnRemoteSign.method.code != null) {
                           sigBuf = signRemote(FDSSParams, crypto, digest);
                           int remoteLen = sigBuf != null ? sigBuf.length : 0;
                           if (remoteLen != 0) {
                              if (remoteLen > 16896 - pos) {
                                 raiseInternalException();
                              }
                           } else {
                              raiseInternalException();
                           }
                           sigLen = sigBuf != null ? sigBuf.length : 0;
                        } else {
                           // signDetached is called twice: once with a zero-size output to learn
                           // the signature size, and again to fill a buffer of that size. The
                           // digest length is fixed at 20, the SHA-1 size.
                           int sigSize = crypto.signDetached(digest, 0, 20, sigBuf, 0, 0);
                           sigBuf = (byte[]) system.fpc_setlength_dynarr_generic(sigBuf, new byte[sigSize], false, true);
                           sigLen = crypto.signDetached(digest, 0, 20, sigBuf, 0, sigSize);
                        }
                     } finally {
                        byte[][] digestRef = new byte[1][];
                        system.fpc_initialize_array_dynarr(digestRef, 0);
                        digestRef[0] = digest;
                        SBUtils.releaseArray(digestRef);
                        Object[] cryptoRef = {crypto};
                        SBUtils.freeAndNil(cryptoRef);
                     }
                  } catch (Exception ex) {
                     if (SBBaseClasses.defaultExceptionHandler(ex, getInternalObjectID())) {
                        throw ex;
                     }
                     sigLen = 0;
                  }
                  if (FVersion == 16) {
                     FOutBuffer[pos] = (byte) (translateHashAlgorithm(vars, 28929) & 0xff);
                     FOutBuffer[pos + 1] = 2;
                     pos += 2;
                  }
                  FOutBuffer[pos] = (byte) (sigLen >>> 8 & 0xff);
                  FOutBuffer[pos + 1] = (byte) (sigLen & 0xff);
                  SBBufferUtils.sbMove(sigBuf, 0, FOutBuffer, pos + 2, sigLen);
               } else if (sigAlg == 3) {
                  int hashAlgorithm = 28929;
                  // With FVersion 16 and a signature_algorithms extension from the peer, the first
                  // peer entry that has signature id 3 and a hash id from 3 to 6 picks the ECDSA
                  // hash. Otherwise the hash stays at the 28929 algorithm.
                  if (FVersion == 16 && FPeerExtensions.getSignatureAlgorithms().getEnabled()) {
                     // first ECDSA entry of the peer's list with a SHA-224..SHA-512 hash
                     int last = FPeerExtensions.getSignatureAlgorithms().getCount() - 1;
                     for (int k = 0; k <= last; k++) {
                        if (FPeerExtensions.getSignatureAlgorithms().getSigAlgorithm(k) == 3) {
                           int peerHash = FPeerExtensions.getSignatureAlgorithms().getHashAlgorithm(k);
                           if (peerHash >= 3 && peerHash <= 6) {
                              hashAlgorithm = translateHashAlgorithmBack(vars,
                                    FPeerExtensions.getSignatureAlgorithms().getHashAlgorithm(k));
                              break;
                           }
                        }
                     }
                  }
                  TElHashFunction hashFunc = new TElHashFunction(hashAlgorithm, (TElCustomCryptoProvider) null);
                  byte[] digest;
                  try {
                     hashFunc.update(FTLS1SecureParams.ClientRandom, 0, 32);
                     hashFunc.update(FTLS1SecureParams.ServerRandom, 0, 32);
                     hashFunc.update(FOutBuffer, 0, pos);
                     digest = hashFunc.finish();
                  } finally {
                     Object[] funcRef = {hashFunc};
                     SBUtils.freeAndNil(funcRef);
                  }
                  try {
                     TElPublicKeyCrypto crypto = new TElECDSAPublicKeyCrypto();
                     try {
                        crypto.setKeyMaterial(FECParams);
                        crypto.setInputIsHash(true);
                        if (FRemoteSigningParams.getCertificateIndex() == FCertificateIndex
                              && FOnRemoteSign.method.code != null) {
                           sigBuf = signRemote(FECParams, crypto, digest);
                           int remoteLen = sigBuf != null ? sigBuf.length : 0;
                           if (remoteLen != 0) {
                              if (remoteLen > 16896 - pos) {
                                 raiseInternalException();
                              }
                           } else {
                              raiseInternalException();
                           }
                           sigLen = sigBuf != null ? sigBuf.length : 0;
                        } else {
                           // The ECDSA digest length comes from the actual digest, because the
                           // chosen hash varies, unlike the fixed 20 bytes on the DSA path.
                           int digestLen = digest != null ? digest.length : 0;
                           int sigSize = crypto.signDetached(digest, 0, digestLen, sigBuf, 0, 0);
                           sigBuf = (byte[]) system.fpc_setlength_dynarr_generic(sigBuf, new byte[sigSize], false, true);
                           sigLen = crypto.signDetached(digest, 0, digestLen, sigBuf, 0, sigSize);
                        }
                     } finally {
                        byte[][] digestRef = new byte[1][];
                        system.fpc_initialize_array_dynarr(digestRef, 0);
                        digestRef[0] = digest;
                        SBUtils.releaseArray(digestRef);
                        Object[] cryptoRef = {crypto};
                        SBUtils.freeAndNil(cryptoRef);
                     }
                  } catch (Exception ex) {
                     if (SBBaseClasses.defaultExceptionHandler(ex, getInternalObjectID())) {
                        throw ex;
                     }
                     sigLen = 0;
                  }
                  if (FVersion == 16) {
                     FOutBuffer[pos] = (byte) (translateHashAlgorithm(vars, hashAlgorithm) & 0xff);
                     FOutBuffer[pos + 1] = 3;
                     pos += 2;
                  }
                  FOutBuffer[pos] = (byte) (sigLen >>> 8 & 0xff);
                  FOutBuffer[pos + 1] = (byte) (sigLen & 0xff);
                  SBBufferUtils.sbMove(sigBuf, 0, FOutBuffer, pos + 2, sigLen);
               } else {
                  // If no signature algorithm matches, sigLen = -2 cancels the +2 in the send
                  // length, so exactly pos bytes go out, which is the parameters with no
                  // signature.
                  sigLen = -2;
               }
               // Handshake type 12 is sent with length pos + sigLen + 2, which covers the params,
               // any algorithm prefix, the length field and the signature.
               tls1SendOnHandshakeLayer(12, FOutBuffer, 0, pos + sigLen + 2);
            } else if (keyExchange == 3 || keyExchange == 4 || keyExchange == 6) {
               // DH parameters
               TElDHKeyMaterial material = new TElDHKeyMaterial(null);
               byte[] p;
               byte[] g;
               byte[] y;
               int pLen;
               int gLen;
               int yLen;
               int yPos;
               try {
                  // The shared DH parameters are read under the environment's read lock. If
                  // FMinDHKeyLength is nonzero and the shared group is smaller, the group is
                  // regenerated first. The lock is released before any per-connection key
                  // generation.
                  SBSSLServer.sslServerEnvironment().FSharedResource.waitToRead();
                  boolean uniqueKeys;
                  try {
                     if (FMinDHKeyLength != 0 && SBSSLServer.sslServerEnvironment().FBits < FMinDHKeyLength) {
                        SBSSLServer.sslServerEnvironment().regenerateDH(FMinDHKeyLength);
                     }
                     material.assign(SBSSLServer.sslServerEnvironment().FDHParams);
                     // Unique keys are used if either the environment or this server asks for
                     // them. In that case a fresh private/public pair is generated on the local
                     // copy, so the shared material is never altered.
                     uniqueKeys = SBSSLServer.sslServerEnvironment().getUseUniqueDHKeys() || FUseUniqueDHKeys;
                  } finally {
                     SBSSLServer.sslServerEnvironment().FSharedResource.done();
                  }
                  p = material.getP();
                  g = material.getG();
                  pLen = p != null ? p.length : 0;
                  gLen = g != null ? g.length : 0;
                  if (uniqueKeys) {
                     generateDHPrivateAndPublicValues(material, SBSSLServer.sslServerEnvironment().getBits());
                  }
                  y = material.getY();
                  yLen = y != null ? y.length : 0;
                  // FKeyExchangeDHParams keeps the values actually sent, so the later key
                  // computation matches what the client received.
                  FKeyExchangeDHParams.assign(material);
                  int pPos = offset + 2;
                  // p, g and Ys are copied in first, each leaving two bytes free in front. Their
                  // big-endian lengths are filled in after the material is freed, using the
                  // lengths captured before that.
                  SBBufferUtils.sbMove(p, 0, FOutBuffer, pPos, pLen);
                  int gPos = pPos + pLen + 2;
                  SBBufferUtils.sbMove(g, 0, FOutBuffer, gPos, gLen);
                  yPos = gPos + gLen + 2;
                  SBBufferUtils.sbMove(y, 0, FOutBuffer, yPos, yLen);
               } finally {
                  Object[] materialRef = {material};
                  SBUtils.freeAndNil(materialRef);
               }
               FOutBuffer[offset] = (byte) (pLen >>> 8 & 0xff);
               FOutBuffer[offset + 1] = (byte) (pLen & 0xff);
               FOutBuffer[pLen + 2 + offset] = (byte) (gLen >>> 8 & 0xff);
               FOutBuffer[pLen + 3 + offset] = (byte) (gLen & 0xff);
               // yLenPos is relative to offset. For example, with pLen 256, gLen 1 and no hint,
               // Ys's length goes at 256 + 4 + 1 = 261 and Ys starts at 263.
               int yLenPos = pLen + 4 + gLen;
               FOutBuffer[offset + yLenPos] = (byte) (yLen >>> 8 & 0xff);
               FOutBuffer[yLenPos + 1 + offset] = (byte) (yLen & 0xff);
               int pos = yPos + yLen;
               // paramsLen is the three values plus three two-byte length fields. For example, 256
               // + 1 + 256 + 6 = 519.
               int paramsLen = yLen + (pLen + gLen) + 6;

               int sigLen;
               int sigAlg = FTLS1SecureParams.CipherSuite.SignatureAlgorithm.fpcOrdinal();
               if (sigAlg == 1) {
                  if (FVersion == 16) {
                     TElHashFunction hashFunc = new TElHashFunction(FCertHashAlgorithm, (TElCustomCryptoProvider) null);
                     try {
                        hashFunc.update(FTLS1SecureParams.ClientRandom, 0, 32);
                        hashFunc.update(FTLS1SecureParams.ServerRandom, 0, 32);
                        hashFunc.update(FOutBuffer, 0, paramsLen);
                        hash = hashFunc.finish();
                        FOutBuffer[pos] = (byte) (translateHashAlgorithm(vars, FCertHashAlgorithm) & 0xff);
                        FOutBuffer[pos + 1] = 1;
                        pos += 2;
                     } finally {
                        Object[] funcRef = {hashFunc};
                        SBUtils.freeAndNil(funcRef);
                     }
                  } else {
                     // MD5 and SHA-1 digests side by side
                     hash = (byte[]) system.fpc_setlength_dynarr_generic(hash, new byte[36], false, true);
                     TElHashFunction md5 = new TElHashFunction(28930, (TElCustomCryptoProvider) null);
                     byte[] md5Digest;
                     try {
                        md5.update(FTLS1SecureParams.ClientRandom, 0, 32);
                        md5.update(FTLS1SecureParams.ServerRandom, 0, 32);
                        md5.update(FOutBuffer, 0, paramsLen);
                        md5Digest = md5.finish();
                     } finally {
                        Object[] funcRef = {md5};
                        SBUtils.freeAndNil(funcRef);
                     }
                     SBBufferUtils.sbMove(md5Digest, 0, hash, 0, 16);
                     byte[][] md5Ref = new byte[1][];
                     system.fpc_initialize_array_dynarr(md5Ref, 0);
                     md5Ref[0] = md5Digest;
                     SBUtils.releaseArray(md5Ref);
                     TElHashFunction sha1 = new TElHashFunction(28929, (TElCustomCryptoProvider) null);
                     byte[] sha1Digest;
                     try {
                        sha1.update(FTLS1SecureParams.ClientRandom, 0, 32);
                        sha1.update(FTLS1SecureParams.ServerRandom, 0, 32);
                        sha1.update(FOutBuffer, 0, paramsLen);
                        sha1Digest = sha1.finish();
                     } finally {
                        Object[] funcRef = {sha1};
                        SBUtils.freeAndNil(funcRef);
                     }
                     SBBufferUtils.sbMove(sha1Digest, 0, hash, 16, 20);
                  }

                  boolean signed;
                  if (FSelectedServerCertificateType.fpcOrdinal() == 0) {
                     int keySize = FCertStorage.getCertificate(FCertificateIndex).getPublicKeySize() + 16;
                     TElX509Certificate certificate = FCertStorage.getCertificate(FCertificateIndex);
                     int hashLen = hash != null ? hash.length : 0;
                     byte[][] outRef = new byte[1][];
                     system.fpc_initialize_array_dynarr(outRef, 0);
                     outRef[0] = FOutBuffer;
                     int[] sizeRef = {keySize};
                     signed = signRSA(certificate, hash, 0, hashLen, outRef, pos + 2, sizeRef);
                     FOutBuffer = outRef[0];
                     sigLen = sizeRef[0];
                  } else if (FSelectedServerCertificateType.fpcOrdinal() != 2) {
                     TElSSLCertificateTypeHandler certTypeHandler = getCertTypeHandler(
                        FExtensions.getServerCertificateType().getCertType());
                     if (certTypeHandler == null) {
                        tls1SendServerAlert(2, 41);
                        doError(
                           SBSSLCommon.convertAlertDescriptionToErrorCode(TSBAlertDescription.adNoCertificate),
                           true,
                           false
                        );
                        doCloseConnection(TSBCloseReason.crError);
                        return;
                     }
                     int keySize = certTypeHandler.getPublicKeySize() + 16;
                     TElKeyMaterial keyMaterial = certTypeHandler.getKeyMaterial();
                     int hashLen = hash != null ? hash.length : 0;
                     byte[][] outRef = new byte[1][];
                     system.fpc_initialize_array_dynarr(outRef, 0);
                     outRef[0] = FOutBuffer;
                     int[] sizeRef = {keySize};
                     signed = signRSAKey(keyMaterial, hash, 0, hashLen, outRef, pos + 2, sizeRef);
                     FOutBuffer = outRef[0];
                     sigLen = sizeRef[0];
                  } else {
                     int keySize = FKeyStorage.getKeys(FCertificateIndex).getBits() + 16;
                     TElKeyMaterial keys = FKeyStorage.getKeys(FCertificateIndex);
                     int hashLen = hash != null ? hash.length : 0;
                     byte[][] outRef = new byte[1][];
                     system.fpc_initialize_array_dynarr(outRef, 0);
                     outRef[0] = FOutBuffer;
                     int[] sizeRef = {keySize};
                     signed = signRSAKey(keys, hash, 0, hashLen, outRef, pos + 2, sizeRef);
                     FOutBuffer = outRef[0];
                     sigLen = sizeRef[0];
                  }
                  if (signed) {
                     FOutBuffer[pos] = (byte) (sigLen >>> 8 & 0xff);
                     FOutBuffer[pos + 1] = (byte) (sigLen & 0xff);
                  } else {
                     tls1SendServerAlert(2, 80);
                     doError(73735, true, false);
                     doCloseConnection(TSBCloseReason.crError);
                     FError = true;
                     return;
                  }
               } else if (sigAlg == 2) {
                  TElHashFunction sha1 = new TElHashFunction(28929, (TElCustomCryptoProvider) null);
                  byte[] digest;
                  try {
                     sha1.update(FTLS1SecureParams.ClientRandom, 0, 32);
                     sha1.update(FTLS1SecureParams.ServerRandom, 0, 32);
                     // The DSA path recomputes pos from the lengths before hashing, so the hashed
                     // range is exactly the three length-prefixed values.
                     pos = pLen + gLen + yLen + 6;
                     sha1.update(FOutBuffer, 0, pos);
                     digest = sha1.finish();
                  } finally {
                     Object[] funcRef = {sha1};
                     SBUtils.freeAndNil(funcRef);
                  }
                  try {
                     TElPublicKeyCrypto crypto = new TElDSAPublicKeyCrypto();
                     try {
                        crypto.setKeyMaterial(FDSSParams);
                        crypto.setInputIsHash(true);
                        if (FRemoteSigningParams.getCertificateIndex() == FCertificateIndex
                              && FOnRemoteSign.method.code != null) {
                           sigBuf = signRemote(FDSSParams, crypto, digest);
                           int remoteLen = sigBuf != null ? sigBuf.length : 0;
                           if (remoteLen != 0) {
                              // A remote DSA signature must fit in the room that 17408 leaves
                              // after the DH values and a 512-byte reserve. It must also be
                              // non-empty.
                              if (remoteLen > 17408 - pLen - gLen - yLen - 512) {
                                 raiseInternalException();
                              }
                           } else {
                              raiseInternalException();
                           }
                           sigLen = sigBuf != null ? sigBuf.length : 0;
                        } else {
                           int sigSize = crypto.signDetached(digest, 0, 20, sigBuf, 0, 0);
                           sigBuf = (byte[]) system.fpc_setlength_dynarr_generic(sigBuf, new byte[sigSize], false, true);
                           sigLen = crypto.signDetached(digest, 0, 20, sigBuf, 0, sigSize);
                        }
                     } finally {
                        Object[] cryptoRef = {crypto};
                        SBUtils.freeAndNil(cryptoRef);
                     }
                  } catch (Exception ex) {
                     if (SBBaseClasses.defaultExceptionHandler(ex, getInternalObjectID())) {
                        throw ex;
                     }
                     sigLen = 0;
                  }
                  if (FVersion == 16) {
                     FOutBuffer[pos] = (byte) (translateHashAlgorithm(vars, 28929) & 0xff);
                     FOutBuffer[pos + 1] = 2;
                     pos += 2;
                  }
                  FOutBuffer[pos] = (byte) (sigLen >>> 8 & 0xff);
                  FOutBuffer[pos + 1] = (byte) (sigLen & 0xff);
                  SBBufferUtils.sbMove(sigBuf, 0, FOutBuffer, pos + 2, sigLen);
               } else {
                  sigLen = -2;
               }
               tls1SendOnHandshakeLayer(12, FOutBuffer, 0, pos + sigLen + 2);
            } else {
               // The PSK suites with ordinals 5 and 7 carry only the identity hint, so just offset
               // bytes are sent.
               if (keyExchange == 5 || keyExchange == 7) {
                  tls1SendOnHandshakeLayer(12, FOutBuffer, 0, offset);
               }
            }

            // SRP is checked separately from the chain above. It writes N, g, salt and B, and then
            // signs them.
            if (FTLS1SecureParams.CipherSuite.KeyExchangeAlgorithm.fpcOrdinal() == 8) {
               // SRP parameters: N, g, salt, B
               int sigLen = -2;
               byte[] salt = FSRPParams.getSalt();
               int saltLen = salt != null ? salt.length : 0;
               byte[] g = FSRPParams.getG();
               int gLen = g != null ? g.length : 0;
               byte[] n = FSRPParams.getN();
               int nLen = n != null ? n.length : 0;
               byte[] b = FSRPParams.getB();
               int bLen = b != null ? b.length : 0;
               int nPos = offset + 2;
               SBBufferUtils.sbMove(n, 0, FOutBuffer, nPos, nLen);
               int gLenPos = nPos + nLen;
               int gPos = gLenPos + 2;
               SBBufferUtils.sbMove(g, 0, FOutBuffer, gPos, gLen);
               int saltLenPos = gPos + gLen;
               int saltPos = saltLenPos + 1;
               SBBufferUtils.sbMove(salt, 0, FOutBuffer, saltPos, saltLen);
               int bLenPos = saltPos + saltLen;
               SBBufferUtils.sbMove(b, 0, FOutBuffer, bLenPos + 2, bLen);
               FOutBuffer[offset] = (byte) (nLen >>> 8 & 0xff);
               FOutBuffer[offset + 1] = (byte) (nLen & 0xff);
               FOutBuffer[gLenPos] = (byte) (gLen >>> 8 & 0xff);
               FOutBuffer[gLenPos + 1] = (byte) (gLen & 0xff);
               // The salt has a one-byte length, while N, g and B have two-byte lengths, which
               // gives 7 bytes of length fields in all. Salts longer than 255 bytes are truncated
               // in the length field.
               FOutBuffer[saltLenPos] = (byte) (saltLen & 0xff);
               FOutBuffer[bLenPos] = (byte) (bLen >>> 8 & 0xff);
               FOutBuffer[bLenPos + 1] = (byte) (bLen & 0xff);
               // For example, with a 1024-bit N of 128 bytes, a one-byte g, a 16-byte salt, a
               // 128-byte B and no hint: 16 + 1 + 128 + 128 + 7 = 280.
               int pos = offset + saltLen + gLen + nLen + bLen + 7;
               int paramsLen = bLen + (nLen + (saltLen + gLen)) + 7;

               int sigAlg = FTLS1SecureParams.CipherSuite.SignatureAlgorithm.fpcOrdinal();
               if (sigAlg == 1) {
                  if (FVersion == 16) {
                     TElHashFunction hashFunc = new TElHashFunction(FCertHashAlgorithm, (TElCustomCryptoProvider) null);
                     try {
                        hashFunc.update(FTLS1SecureParams.ClientRandom, 0, 32);
                        hashFunc.update(FTLS1SecureParams.ServerRandom, 0, 32);
                        hashFunc.update(FOutBuffer, offset, paramsLen);
                        hash = hashFunc.finish();
                     } finally {
                        Object[] funcRef = {hashFunc};
                        SBUtils.freeAndNil(funcRef);
                     }
                     FOutBuffer[pos] = (byte) (translateHashAlgorithm(vars, FCertHashAlgorithm) & 0xff);
                     FOutBuffer[pos + 1] = 1;
                     pos += 2;
                  } else {
                     // MD5 and SHA-1 digests side by side
                     hash = (byte[]) system.fpc_setlength_dynarr_generic(hash, new byte[36], false, true);
                     TElHashFunction md5 = new TElHashFunction(28930, (TElCustomCryptoProvider) null);
                     byte[] md5Digest;
                     try {
                        md5.update(FTLS1SecureParams.ClientRandom, 0, 32);
                        md5.update(FTLS1SecureParams.ServerRandom, 0, 32);
                        md5.update(FOutBuffer, offset, paramsLen);
                        md5Digest = md5.finish();
                     } finally {
                        Object[] funcRef = {md5};
                        SBUtils.freeAndNil(funcRef);
                     }
                     SBBufferUtils.sbMove(md5Digest, 0, hash, 0, 16);
                     byte[][] md5Ref = new byte[1][];
                     system.fpc_initialize_array_dynarr(md5Ref, 0);
                     md5Ref[0] = md5Digest;
                     SBUtils.releaseArray(md5Ref);
                     TElHashFunction sha1 = new TElHashFunction(28929, (TElCustomCryptoProvider) null);
                     byte[] sha1Digest;
                     try {
                        sha1.update(FTLS1SecureParams.ClientRandom, 0, 32);
                        sha1.update(FTLS1SecureParams.ServerRandom, 0, 32);
                        sha1.update(FOutBuffer, offset, paramsLen);
                        sha1Digest = sha1.finish();
                     } finally {
                        Object[] funcRef = {sha1};
                        SBUtils.freeAndNil(funcRef);
                     }
                     SBBufferUtils.sbMove(sha1Digest, 0, hash, 16, 20);
                     byte[][] sha1Ref = new byte[1][];
                     system.fpc_initialize_array_dynarr(sha1Ref, 0);
                     sha1Ref[0] = sha1Digest;
                     SBUtils.releaseArray(sha1Ref);
                  }

                  boolean signed;
                  if (FSelectedServerCertificateType.fpcOrdinal() == 0) {
                     int keySize = FCertStorage.getCertificate(FCertificateIndex).getPublicKeySize() + 16;
                     TElX509Certificate certificate = FCertStorage.getCertificate(FCertificateIndex);
                     int hashLen = hash != null ? hash.length : 0;
                     byte[][] outRef = new byte[1][];
                     system.fpc_initialize_array_dynarr(outRef, 0);
                     outRef[0] = FOutBuffer;
                     int[] sizeRef = {keySize};
                     signed = signRSA(certificate, hash, 0, hashLen, outRef, pos + 2, sizeRef);
                     FOutBuffer = outRef[0];
                     sigLen = sizeRef[0];
                  } else if (FSelectedServerCertificateType.fpcOrdinal() != 2) {
                     TElSSLCertificateTypeHandler certTypeHandler = getCertTypeHandler(
                        FExtensions.getServerCertificateType().getCertType());
                     if (certTypeHandler == null) {
                        tls1SendServerAlert(2, 41);
                        doError(
                           SBSSLCommon.convertAlertDescriptionToErrorCode(TSBAlertDescription.adNoCertificate),
                           true,
                           false
                        );
                        doCloseConnection(TSBCloseReason.crError);
                        return;
                     }
                     int keySize = certTypeHandler.getPublicKeySize() + 16;
                     TElKeyMaterial keyMaterial = certTypeHandler.getKeyMaterial();
                     int hashLen = hash != null ? hash.length : 0;
                     byte[][] outRef = new byte[1][];
                     system.fpc_initialize_array_dynarr(outRef, 0);
                     outRef[0] = FOutBuffer;
                     int[] sizeRef = {keySize};
                     signed = signRSAKey(keyMaterial, hash, 0, hashLen, outRef, pos + 2, sizeRef);
                     FOutBuffer = outRef[0];
                     sigLen = sizeRef[0];
                  } else {
                     int keySize = FKeyStorage.getKeys(FCertificateIndex).getBits() + 16;
                     TElKeyMaterial keys = FKeyStorage.getKeys(FCertificateIndex);
                     int hashLen = hash != null ? hash.length : 0;
                     byte[][] outRef = new byte[1][];
                     system.fpc_initialize_array_dynarr(outRef, 0);
                     outRef[0] = FOutBuffer;
                     int[] sizeRef = {keySize};
                     signed = signRSAKey(keys, hash, 0, hashLen, outRef, pos + 2, sizeRef);
                     FOutBuffer = outRef[0];
                     sigLen = sizeRef[0];
                  }
                  if (signed) {
                     FOutBuffer[pos] = (byte) (sigLen >>> 8 & 0xff);
                     FOutBuffer[pos + 1] = (byte) (sigLen & 0xff);
                  } else {
                     tls1SendServerAlert(2, 80);
                     doError(73735, true, false);
                     doCloseConnection(TSBCloseReason.crError);
                     FError = true;
                     return;
                  }
               } else if (sigAlg == 2) {
                  TElHashFunction sha1 = new TElHashFunction(28929, (TElCustomCryptoProvider) null);
                  byte[] digest;
                  try {
                     sha1.update(FTLS1SecureParams.ClientRandom, 0, 32);
                     sha1.update(FTLS1SecureParams.ServerRandom, 0, 32);
                     pos = saltLen + gLen + nLen + bLen + 7;
                     sha1.update(FOutBuffer, 0, pos);
                     digest = sha1.finish();
                  } finally {
                     Object[] funcRef = {sha1};
                     SBUtils.freeAndNil(funcRef);
                  }
                  try {
                     TElPublicKeyCrypto crypto = new TElDSAPublicKeyCrypto();
                     try {
                        crypto.setKeyMaterial(FDSSParams);
                        crypto.setInputIsHash(true);
                        if (FRemoteSigningParams.getCertificateIndex() == FCertificateIndex
                              && FOnRemoteSign.method.code != null) {
                           sigBuf = signRemote(FDSSParams, crypto, digest);
                           int remoteLen = sigBuf != null ? sigBuf.length : 0;
                           if (remoteLen != 0) {
                              // A remote signature must fit in the space 17408 leaves after the
                              // SRP values and a 519-byte reserve.
                              if (remoteLen > 17408 - saltLen - gLen - nLen - bLen - 519) {
                                 raiseInternalException();
                              }
                           } else {
                              raiseInternalException();
                           }
                           sigLen = sigBuf != null ? sigBuf.length : 0;
                        } else {
                           int sigSize = crypto.signDetached(digest, 0, 20, sigBuf, 0, 0);
                           sigBuf = (byte[]) system.fpc_setlength_dynarr_generic(sigBuf, new byte[sigSize], false, true);
                           sigLen = crypto.signDetached(digest, 0, 20, sigBuf, 0, sigSize);
                        }
                     } finally {
                        byte[][] digestRef = new byte[1][];
                        system.fpc_initialize_array_dynarr(digestRef, 0);
                        digestRef[0] = digest;
                        SBUtils.releaseArray(digestRef);
                        Object[] cryptoRef = {crypto};
                        SBUtils.freeAndNil(cryptoRef);
                     }
                  } catch (Exception ex) {
                     if (SBBaseClasses.defaultExceptionHandler(ex, getInternalObjectID())) {
                        throw ex;
                     }
                     sigLen = 0;
                  }
                  if (FVersion == 16) {
                     FOutBuffer[pos] = (byte) (translateHashAlgorithm(vars, 28929) & 0xff);
                     FOutBuffer[pos + 1] = 2;
                     pos += 2;
                  }
                  FOutBuffer[pos] = (byte) (sigLen >>> 8 & 0xff);
                  FOutBuffer[pos + 1] = (byte) (sigLen & 0xff);
                  SBBufferUtils.sbMove(sigBuf, 0, FOutBuffer, pos + 2, sigLen);
               }
               // The send length adds offset to pos + sigLen + 2 to cover the PSK hint prefix.
               tls1SendOnHandshakeLayer(12, FOutBuffer, 0, offset + (sigLen + (pos + 2)));
            }
         } finally {
            // The hash, signature and scratch buffers are released on every path, including the
            // early returns.
            byte[][] hashRef = new byte[1][];
            system.fpc_initialize_array_dynarr(hashRef, 0);
            hashRef[0] = hash;
            SBUtils.releaseArray(hashRef);
            byte[][] sigRef = new byte[1][];
            system.fpc_initialize_array_dynarr(sigRef, 0);
            sigRef[0] = sigBuf;
            SBUtils.releaseArray(sigRef);
            byte[][] tmpRef = new byte[1][];
            system.fpc_initialize_array_dynarr(tmpRef, 0);
            tmpRef[0] = tmpBuf;
            SBUtils.releaseArray(tmpRef);
         }
      } catch (Throwable ex) {
         // Every failure goes through rethrow, so callers see one exception type whichever branch
         // failed.
         throw rethrow$(ex);
      }
   }

    /*
     * Server-side TLS 1.x handshake message senders: hello done, change cipher
     * spec, certificate request, finished, alert and hello request.
     */
    // default TLS 1.2 signature algorithms block (54 bytes)
    static byte[] tls1SendServerCertificateRequest$$321$TLS12_SIGALGS = new byte[54];

    protected final void tls1SendServerHelloDone()
    {
	if (SBDumper.Dumper != null && SBDumper.Dumper.getLevel().fpcOrdinal() != 0)
	{
	    SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(),
		    "SSLServer", "SBSSLServer", "TElSSLServer", "TLS1SendServerHelloDone", "Start");
	}
	tls1SendOnHandshakeLayer(14, SBUtils.emptyArray(), 0, 0);
    }

    protected final void tls1SendServerChangeCipherSpec()
    {
	byte[] ccsMessage = new byte[0];
	if (SBDumper.Dumper != null && SBDumper.Dumper.getLevel().fpcOrdinal() != 0)
	{
	    SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(),
		    "SSLServer", "SBSSLServer", "TElSSLServer", "TLS1SendServerChangeCipherSpec", "Start");
	}
	if (!FUseDTLS)
	{
	    // ccs
	    if ( !FSecureHandshake )
	    {
		// Unencrypted path: the sequence is set to -1 before the record is sent, which suggests
		// the send increments it so the first protected record after the change cipher spec goes
		// out as 0.
		FServerSeqNum = -1;
		tls1SendOnRecordLayer(20, SBBufferUtils.getByteArrayFromByte((byte)1), 0, 1, 0);
	    }
	    else
	    {
		// During a secure (renegotiated) handshake the change cipher spec itself travels under the
		// current keys, and only afterwards are both counters reset for the new keys.
		tls1SendEncrypted((byte)20, SBBufferUtils.getByteArrayFromByte((byte)1), 0, 1, 0);
		FClientSeqNum = 0;
		FServerSeqNum = 0;
	    }
	}
	else
	{
	    // Option bit 2 selects a three-byte DTLS change cipher spec body instead of the single
	    // byte 1.
	    boolean extendedMessage = (short) (getOptions() & 2) == 2;
	    if (!extendedMessage)
	    {
		ccsMessage = (byte[]) system.fpc_setlength_dynarr_generic(ccsMessage, new byte[1], false, true);
		ccsMessage[0] = 1;
	    }
	    else
	    {
		ccsMessage = (byte[]) system.fpc_setlength_dynarr_generic(ccsMessage, new byte[3], false, true);
		ccsMessage[0] = 1;
		ccsMessage[1] = 0;
		ccsMessage[2] = 0;
	    }
	    dtlsScheduleChangeCipherSpecMessage(ccsMessage, 0, ccsMessage != null ? ccsMessage.length : 0);
	    byte[][] ccsMessageRef = new byte[1][];
	    system.fpc_initialize_array_dynarr(ccsMessageRef, 0);
	    ccsMessageRef[0] = ccsMessage;
	    SBUtils.releaseArray(ccsMessageRef);
	}
    }

    protected final void tls1SendServerCertificateRequest()
    {
	byte[] issNames = new byte[0];
	if (SBDumper.Dumper != null && SBDumper.Dumper.getLevel().fpcOrdinal() != 0)
	{
	    SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(),
		    "SSLServer", "SBSSLServer", "TElSSLServer", "TLS1SendServerCertificateRequest", "Start");
	}
        // certificate_types: count followed by the types
        FOutBuffer[0] = 6;
        FOutBuffer[1] = 3;
        FOutBuffer[2] = 4;
        FOutBuffer[3] = 5;
        FOutBuffer[4] = 6;
        FOutBuffer[5] = 1;
        FOutBuffer[6] = 2;
        int pos = 7;
        // The 0x10 version code selects the TLS 1.2 layout, which inserts a two-byte-length
        // signature algorithms list between certificate_types and the issuer names; other versions
        // go straight to the issuers.
        if (FVersion == (short) 0x10)
        {
	    if (!FExtensions.getSignatureAlgorithms().getEnabled())
	    {
		// The static default block is copied in whole, so it must already carry its own two-byte
		// length prefix; the code adds none here.
		SBBufferUtils.sbMove(tls1SendServerCertificateRequest$$321$TLS12_SIGALGS, 0, FOutBuffer, 7, tls1SendServerCertificateRequest$$321$TLS12_SIGALGS.length);
		pos += tls1SendServerCertificateRequest$$321$TLS12_SIGALGS.length;
	    }
	    else
	    {
		// Each entry is a hash byte plus a signature byte, so the length is count times two; for
		// example 5 entries give a 10-byte list written as 0x00 0x0A.
		int algorithmsLength = FExtensions.getSignatureAlgorithms().getCount() << 1;
		FOutBuffer[7] = (byte)((algorithmsLength >>> 8) & 0xFF);
		FOutBuffer[8] = (byte)(algorithmsLength & 0xFF);
		pos += 2;
		for (int i = 0; i <= FExtensions.getSignatureAlgorithms().getCount() - 1; i++)
		{
		    int hashAlgorithm = FExtensions.getSignatureAlgorithms().getHashAlgorithm(i) & 0xFF;
		    FOutBuffer[pos] = (byte)hashAlgorithm;
		    int sigAlgorithm = FExtensions.getSignatureAlgorithms().getSigAlgorithm(i) & 0xFF;
		    FOutBuffer[pos + 1] = (byte)sigAlgorithm;
		    pos += 2;
		}
	    }
        }
        // Without strict requests the issuer list is sent empty as a zero two-byte length.
        if (!FExtensions.getStrictCertRequest())
        {
            // no issuers
            FOutBuffer[pos] = 0;
            FOutBuffer[pos + 1] = 0;
            pos += 2;
        }
        else
        {
	    // The buffer is capped at 16128 bytes; saveCANames gets the capacity through the size
	    // reference and returns the number of bytes it actually wrote, which is the only amount
	    // copied out.
	    issNames = (byte[]) system.fpc_setlength_dynarr_generic(issNames, new byte[16128], false, true);
	    byte[][] issNamesRef = new byte[1][];
	    system.fpc_initialize_array_dynarr(issNamesRef, 0); issNamesRef[0] = issNames;
	    int[] issNamesSizeRef = {16128};
	    saveCANames(issNamesRef, 0, issNamesSizeRef);
	    issNames = issNamesRef[0];
	    int issNamesSize = issNamesSizeRef[0];
	    SBBufferUtils.sbMove(issNames, 0, FOutBuffer, pos, issNamesSize);
	    pos += issNamesSize;
        }
        tls1SendOnHandshakeLayer(13, FOutBuffer, 0, pos);
    }

    protected final void tls1SendServerFinished()
    {
	TSBBoolean bcontinue = new TSBBoolean();
	if (SBDumper.Dumper != null && SBDumper.Dumper.getLevel().fpcOrdinal() != 0)
	{
	    SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(),
		    "SSLServer", "SBSSLServer", "TElSSLServer", "TLS1SendServerFinished", "Start");
	}
	byte[] digest = tls1CalculateFinishedDigest(TSBEndPoint.epServer);
	FLastServerVerify =  SBBufferUtils.cloneArray(digest);
	// Only the first 12 bytes of the digest are sent as verify_data, while the full digest is kept
	// in FLastServerVerify.
	tls1SendOnHandshakeLayer(20, digest, 0, (int)SBUtils.min(digest != null ? digest.length : 0, 12L));
	byte[][] digestRef = new byte[1][];
	system.fpc_initialize_array_dynarr(digestRef, 0);
	digestRef[0] = digest;
	SBUtils.releaseArray(digestRef);
	FDTLSHandshakeMessageSeq = 0;
	// Renegotiation ends here: the session is not stored again and the connection is not reopened.
	if ( FRenegotiating || FStatelessRenegotiating )
	{
	    return;
	}

	// Required client authentication (level 1) without a received certificate aborts with a
	// handshake_failure alert after the finished message has been sent.
	if ( (getClientAuthentication() && (getAuthenticationLevel().fpcOrdinal() == 1)) && !FClientCertReceived )
	{
	    doError(SBSSLCommon.convertAlertDescriptionToErrorCode(TSBAlertDescription.adHandshakeFailure), true, false);
	    doCloseConnection(TSBCloseReason.crError);
	    FError = true;
	    return;
        }

	TSBBoolean.assign(false).fpcDeepCopy(bcontinue);
	TObject sessionData = null;
	if (FOnSessionCreated.method.code != null)
	{
	    TObject[] sessionDataRef = {null};
	    FOnSessionCreated.invoke(this, FTLS1SecureParams.SessionID, sessionDataRef, bcontinue);
	    sessionData = sessionDataRef[0];
	    // A handler that asks to continue while no pool exists is treated as a configuration error
	    // rather than silently dropping the session.
	    if (TSBBoolean.and(bcontinue, (FSessionPool == null)))
		throw new EElSecureServerError("Session pool is not available, can't store session information");
	}
	else
	    sessionData = null;
	if ( FSessionPool != null )
	{
	    FSessionPool.add(this, 1, FTLS1SecureParams.MasterSecret, FTLS1SecureParams.SessionID, FClientCertReceived, sessionData, bcontinue);
	}

        short conn_ver;
	// Minor versions 1, 2 and 3 map to the connection-info codes 4, 8 and 16; any other minor
	// falls back to 4, except that the DTLS minors 0xFF and 0xFD map to 8 and 16.
	switch (FSSLVersion.Minor & 0xFF)
	{
	    case 1:
		conn_ver = 4;
		break;

	    case 2:
		conn_ver = 8;
		break;

	    case 3:
		conn_ver = 16;
		break;

	    default:
		conn_ver = 4;
		if (FUseDTLS)
		{
		    switch (FSSLVersion.Minor & 0xFF)
		    {
			case 0xFF:
			    conn_ver = 8;
			    break;

			case 0xFD:
			    conn_ver = 16;
			    break;
		    }
		}
		break;
	}

	((TElServerSSLConnectionInfo)FConnectionInfo).initialize2(
	        conn_ver,
		SBSSLServer.TLS1Suites[FTLS1SecureParams.CipherSuite.Index & 0xFFFF],
		FLastChain, FClientCerts, getSessionID(), FRenegotiating, FECParams.getCurve());
	// The connection is reported open only after the session is stored and the connection info is
	// filled.
	doOpenConnection();
	
    }

    protected final void tls1SendServerAlert(int level, int desc)
    {
	byte[] alertMessage = new byte[0];
	if (SBDumper.Dumper != null && SBDumper.Dumper.getLevel().fpcOrdinal() != 0)
	{
	    SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(),
		    "SSLServer", "SBSSLServer", "TElSSLServer", "TLS1SendServerAlert", ("" + ("Input: " + (SBStrUtils.intToStr(level) + (", " + (SBStrUtils.intToStr(desc)))))));
	}

	alertMessage = (byte[]) system.fpc_setlength_dynarr_generic(alertMessage, new byte[2], false, true);
	alertMessage[0] = (byte)(level & 0xFF);
	alertMessage[1] = (byte)(desc & 0xFF);

	// Check the handshake phase and send corresponding alert
	if ( ((FVersion == (short) 0x20) ? (FServerState.fpcOrdinal() ^ 0x80000000) >= -2147483646 : (FServerState.fpcOrdinal() == 9) || FSecureHandshake) )
	{
	    // Handshake is over, let's go encrypted
	    if ( FVersion != (short) 0x20 )
		tls1SendEncrypted((byte)21, alertMessage, 0, 2, FTLS1ServerEpoch);
            else
		tls13SendEncrypted(21, alertMessage, 0, 2);
	}
	else
	{
	    // Before keys are active the alert goes out in plaintext on the record layer.
	    tls1SendOnRecordLayer(21, alertMessage, 0, 2, FTLS1ServerEpoch);
	}
    }

    protected final void tls1SendServerHelloRequest()
    {
	if (SBDumper.Dumper != null && SBDumper.Dumper.getLevel().fpcOrdinal() != 0)
	{
	    SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(),
		    "SSLServer", "SBSSLServer", "TElSSLServer", "TLS1SendServerHelloRequest", "Start");
	}
	tls1SendOnHandshakeLayer(0, SBUtils.emptyArray(), 0, 0);
    }

	protected final void tls1SendNewSessionTicket() {
		byte[] bcert = new byte[0];
		byte[] rnd = new byte[0];
		byte[] encrypted = new byte[0];
		byte[] ivArr = new byte[0];
		byte[] pt = new byte[0];
		int i, i2;
		int ts = 0;
		int nst = 0;
		// The random pad length is 0..127 and is stored in its own first byte, so the pad and its
		// length prefix together take i + 1 bytes.
		i = SBRandom.sbRndGenerate(128);
		rnd = (byte[])system.fpc_setlength_dynarr_generic(rnd, new byte[i + 1], false, true);
		rnd[0] = (byte)(((byte)(i)) & 0xFF);
		SBRandom.sbRndGenerate(rnd, 1, i);
		
		// Server Version
		byte[] outArr = (byte[])system.fpc_setlength_dynarr_generic(rnd, new byte[i + 6], false, true);
		outArr[i + 1] = (byte)(FSSLVersion.Major & 0xFF);
		outArr[i + 2] = (byte)(FSSLVersion.Minor & 0xFF);
		// Cipher Suite
		outArr[i + 3] = (byte)(FTLS1SecureParams.CipherSuite.first & 0xFF);
		outArr[i + 4] = (byte)(FTLS1SecureParams.CipherSuite.second & 0xFF);
		// Compression Algorithm
		outArr[i + 5] = (byte)(((byte)(FCompressionAlgorithm)) & 0xFF);
		// Master Secret
		outArr = (byte[])system.fpc_setlength_dynarr_generic(outArr, new byte[i + 54], false, true);
		SBBufferUtils.sbMove(FTLS1SecureParams.MasterSecret, 0, outArr, i + 6, 48);
		
		// Certificates
		nst = i + 55;
		outArr = (byte[])system.fpc_setlength_dynarr_generic(outArr, new byte[nst], false, true);
		// One flag byte tells whether a client certificate list follows, so an empty store adds
		// only that byte.
		if (FClientCerts.getCount() == 0)
			outArr[i + 54] = ((byte)(0)); // no client certificates
		else {
			outArr[i + 54] = ((byte)(1)); // client certificate list follows
			int icstart;
			icstart = 0;
			i2 = FClientCerts.getCount() - 1;
			if (i2 >= 0) {
				i = -1;
				do {
					i++;
					// the first call, with a zero size, only reports the size needed
					int[] certSize = {0};
					byte[][] certHolder = {pt};
					FClientCerts.getCertificate(i).saveToBuffer(certHolder, certSize);
					// Each certificate is written with a 3-byte big-endian length, and icstart
					// moves past length and body, e.g. a 1000-byte certificate moves it by 1003.
					bcert = (byte[])system.fpc_setlength_dynarr_generic(bcert, new byte[certSize[0] + icstart + 3], false, true);
					pt = (byte[])system.fpc_setlength_dynarr_generic(certHolder[0], new byte[certSize[0]], false, true);
					certHolder = new byte[][] {pt};
					FClientCerts.getCertificate(i).saveToBuffer(certHolder, certSize);
					pt = certHolder[0];
					bcert = (byte[])system.fpc_setlength_dynarr_generic(bcert, new byte[certSize[0] + icstart + 3], false, true);
					// length of the certificate
					bcert[icstart] = (byte)((((byte)(certSize[0] >>> 16)) & 0xFF));
					bcert[icstart + 1] = (byte)((((byte)(certSize[0] >>> 8)) & 0xFF));
					bcert[icstart + 2] = (byte)((((byte)(certSize[0])) & 0xFF));
					// the certificate itself
					SBBufferUtils.sbMove(pt, 0, bcert, icstart + 3, certSize[0]);
					icstart += 3 + certSize[0];
				} while(!(i2 <= i));
			}
			
			// client certificate list length
			outArr = (byte[])system.fpc_setlength_dynarr_generic(outArr, new byte[nst + 3 + bcert.length], false, true);
			// The whole certificate list also gets a 3-byte big-endian length ahead of it.
			outArr[nst] = (byte)((((byte)(bcert.length >>> 16)) & 0xFF));
			outArr[nst + 1] = (byte)((((byte)(bcert.length >>> 8)) & 0xFF));
			outArr[nst + 2] = (byte)(((byte)(bcert.length)) & 0xFF);
			// copy the client certificate list
			SBBufferUtils.sbMove(bcert, 0, outArr, nst + 3, bcert.length);
			nst += 3 + bcert.length;
		}
		// timestamp
		i = SBSSLCommon.getSecondsCount() ;
		outArr = (byte[])system.fpc_setlength_dynarr_generic(outArr, new byte[nst + 4], false, true);
		outArr[nst] = (byte)((((byte)(i >>> 24)) & 0xFF));
		outArr[nst + 1] = (byte)((((byte)(i >>> 16)) & 0xFF));
		outArr[nst + 2] = (byte)((((byte)(i >>> 8)) & 0xFF));
		outArr[nst + 3] = (byte)(((byte)(i)) & 0xFF);
		nst += 4;
		
		// A second random pad, again 0..127 bytes with a 1-byte length prefix, ends the plaintext
		// before the MAC.
		ts = SBRandom.sbRndGenerate(128);
		outArr = (byte[])system.fpc_setlength_dynarr_generic(outArr, new byte[nst + ts + 1], false, true);
		outArr[nst] = (byte)(((byte)(ts)) & 0xFF);
		SBRandom.sbRndGenerate(outArr, nst + 1, ts);
		nst += ts + 1;
		
		// The ticket starts as 32 random bytes; bytes 16..31 serve as the CBC IV, and the whole 32
		// bytes are fed into the MAC before the plaintext.
		SBRandom.sbRndGenerate(FSessionTicket = (byte[])system.fpc_setlength_dynarr_generic(FSessionTicket, new byte[32], false, true), 0, 32);
		
		byte[] iv = (byte[])system.fpc_setlength_dynarr_generic(ivArr, new byte[16], false, true);
		SBBufferUtils.sbMove(FSessionTicket, 16, iv, 0, 16);
		
		byte[] mac;
		TElHMACKeyMaterial material = new TElHMACKeyMaterial(null);
		try {
			material.setKey(FSessionPool.getStatelessHMACKey());
			TElHashFunction func = new TElHashFunction(29441, material);
			try {
				func.update(FSessionTicket, 0, FSessionTicket != null ? FSessionTicket.length : 0);
				func.update(outArr, 0, outArr != null ? outArr.length : 0);
				mac = func.finish();
			}
			finally{
				SBUtils.freeAndNil(new Object[] {func});
			}
		}
		finally{
			SBUtils.freeAndNil(new Object[] {material});
		}
		
		// Only the first 20 bytes of the HMAC are appended to the plaintext, so the pool's HMAC
		// must give at least 20 bytes.
		outArr = (byte[])system.fpc_setlength_dynarr_generic(outArr, new byte[nst + 20], false, true);
		SBBufferUtils.sbMove(mac, 0, outArr, nst, 20);
		
		int encLen;
		TElSymmetricKeyMaterial encKey = new TElSymmetricKeyMaterial(null);
		try {
			encKey.setKey(FSessionPool.getStatelessSymmetricKey());
			encKey.setIV(iv);
			TElAESSymmetricCrypto enc = new TElAESSymmetricCrypto(28677, TSBSymmetricCryptoMode.cmCBC, null);
			try {
				enc.setKeyMaterial(encKey);
				enc.setPadding(TSBSymmetricCipherPadding.cpPKCS5);
				i = outArr != null ? outArr.length : 0;
				// the first call, with a zero size, only reports the size needed
				byte[][] encHolder = {encrypted};
				// With PKCS5 padding the ciphertext grows to the next full 16-byte block, so its
				// size is taken from the first call, not from the plaintext length.
				int encSize = enc.encrypt(outArr, 0, i, encHolder, 0, 0);
				encHolder[0] = (byte[])system.fpc_setlength_dynarr_generic(encHolder[0], new byte[encSize], false, true);
				encLen = enc.encrypt(outArr, 0, i, encHolder, 0, encSize);
				encrypted = (byte[])system.fpc_setlength_dynarr_generic(encHolder[0], new byte[encLen], false, true);
			}
			finally{
				SBUtils.freeAndNil(new Object[] {enc});
			}
		}
		finally{
			SBUtils.freeAndNil(new Object[] {encKey});
		}
		
		int ticketLen = FSessionTicket != null ? FSessionTicket.length : 0;
		// The final ticket is the 32 random bytes followed by the ciphertext.
		SBBufferUtils.sbMove(encrypted, 0, FSessionTicket = (byte[])system.fpc_setlength_dynarr_generic(FSessionTicket, new byte[ticketLen + encLen], false, true), ticketLen, encLen);
		
		// The message body is a 4-byte field left as zero, a 2-byte ticket length, and then the
		// ticket, so a ticket over 65535 bytes would have its length cut short.
		byte[] msg = (byte[])system.fpc_setlength_dynarr_generic(bcert, new byte[6 + (FSessionTicket != null ? FSessionTicket.length : 0)], false, true);
		
		// four zero bytes, then the 2-byte ticket length
		msg[0] = 0;
		msg[1] = 0;
		msg[2] = 0;
		msg[3] = 0;
		msg[4] = (byte)(((byte)((FSessionTicket != null ? FSessionTicket.length : 0) >>> 8)) & 0xFF);
		msg[5] = (byte)(((byte)(FSessionTicket != null ? FSessionTicket.length : 0)) & 0xFF);
		int _toff = 6;
		int _tlen = (FSessionTicket != null ? FSessionTicket.length : 0);
		for (int _i = 0; _i < _tlen; _i++)
		{
			msg[_toff + _i] = FSessionTicket[_i];
		}
		// Handshake type 4 carries the new session ticket.
		tls1SendOnHandshakeLayer(4, msg, 0, msg != null ? msg.length : 0);
		SBUtils.releaseArray(new byte[][] {msg});
		SBUtils.releaseArray(new byte[][] {outArr});
		SBUtils.releaseArray(new byte[][] {encrypted});
		SBUtils.releaseArray(new byte[][] {mac});
		SBUtils.releaseArray(new byte[][] {iv});
		SBUtils.releaseArray(new byte[][] {pt});
	}

	protected final void sslSendAlertAndClose(int fatal, int descriptor, boolean iserror, boolean iscritical, boolean raiseev)
	{
		tls1SendServerAlert(fatal, descriptor);
		// The alert is sent before the error is reported, so the peer gets it before the
		// connection is closed.
		doError(SBSSLServer.convertAlertDescriptionToErrorCode2(descriptor), iserror, iscritical);
		// A non-error close only raises the close event when raiseev is set; an error always
		// closes with crError and sets FError.
		if (!iserror) {
			if (raiseev)
				doCloseConnection(TSBCloseReason.crClose);
		}
		else {
			doCloseConnection(TSBCloseReason.crError);
			FError = true;
		}
	}

	protected final byte[] tls13PrepareAEADNonce(long seqNum, byte[] IV) 
	{
		byte[] result = new byte[0];
		
		// An IV shorter than 8 bytes cannot hold the sequence number, and an IV whose length
		// differs from the suite's IV size cannot be XORed byte for byte, so both cases yield an
		// empty nonce.
		if (((FTLS1SecureParams.CipherSuite.IVSize & 0xFF) < 8) || 
				((IV != null ? IV.length : 0) != (FTLS1SecureParams.CipherSuite.IVSize & 0xFF)))
			return SBUtils.emptyArray();
		
		result = (byte[])system.fpc_setlength_dynarr_generic(result, new byte[FTLS1SecureParams.CipherSuite.IVSize & 0xFF], false, true);
		SBBufferUtils.fillChar(result, result != null ? result.length : 0, (byte)0, 0);
		
		// The 64-bit sequence number fills the last 8 bytes big-endian; with a 12-byte IV the
		// first 4 bytes stay zero before the XOR, so sequence 1 gives an IV whose last byte is
		// flipped.
		result[(FTLS1SecureParams.CipherSuite.IVSize & 0xFF) - 1] = (byte)(((byte)seqNum) & 0xFF);
		result[(FTLS1SecureParams.CipherSuite.IVSize & 0xFF) - 2] = (byte)((((byte)(seqNum >>> 8)) & 0xFF));
		result[(FTLS1SecureParams.CipherSuite.IVSize & 0xFF) - 3] = (byte)((((byte)(seqNum >>> 16)) & 0xFF));
		result[(FTLS1SecureParams.CipherSuite.IVSize & 0xFF) - 4] = (byte)((((byte)(seqNum >>> 24)) & 0xFF));
		result[(FTLS1SecureParams.CipherSuite.IVSize & 0xFF) - 5] = (byte)((((byte)(seqNum >>> 32)) & 0xFF));
		result[(FTLS1SecureParams.CipherSuite.IVSize & 0xFF) - 6] = (byte)((((byte)(seqNum >>> 40)) & 0xFF));
		result[(FTLS1SecureParams.CipherSuite.IVSize & 0xFF) - 7] = (byte)((((byte)(seqNum >>> 48)) & 0xFF));
		result[(FTLS1SecureParams.CipherSuite.IVSize & 0xFF) - 8] = (byte)((((byte)(seqNum >>> 56)) & 0xFF));
		
		for (int i = 0; i <= (FTLS1SecureParams.CipherSuite.IVSize & 0xFF) - 1; i++)
			result[i] = (byte)(((byte)(result[i] ^ IV[i])) & 0xFF);
		
		return result;
	}

	protected final void tls13UpdateInboundKeys()
	{
		int digest = SBSSLCommon.convertSSLDigestAlgorithm(FTLS1SecureParams.CipherSuite.DigestAlgorithm);
		// The client traffic secret is replaced by one derived from itself, so a second update
		// derives from the first, and the new secret has the digest's length in bytes.
		FTLS13ClientTrafficSecret = hkdfExpandLabel(digest, FTLS13ClientTrafficSecret, SBStrUtils.strToUTF8("traffic upd"), 
				SBUtils.emptyArray(), // context
				TElHashFunction.getDigestSizeBits(TElHashFunction.class, digest, null) >>> 3);
		
		// Only inbound keys change here; the empty server secret and the flags leave the outbound
		// direction unchanged.
		tls13DeriveApplyEncryptionKeys(digest, 
				FTLS13ClientTrafficSecret, // client key
				SBUtils.emptyArray(), 
				true, false);
	}

	protected final void tls13UpdateOutboundKeys()
	{
		int digest = SBSSLCommon.convertSSLDigestAlgorithm(FTLS1SecureParams.CipherSuite.DigestAlgorithm);
		FTLS13ServerTrafficSecret = hkdfExpandLabel(digest, FTLS13ServerTrafficSecret, SBStrUtils.strToUTF8("traffic upd"), 
				SBUtils.emptyArray(), // context
				TElHashFunction.getDigestSizeBits(TElHashFunction.class, digest, null) >>> 3);
		
		// Only outbound keys change here; the inbound direction keeps its keys.
		tls13DeriveApplyEncryptionKeys(digest, 
				SBUtils.emptyArray(), // client key
				FTLS13ServerTrafficSecret, false, true);
	}

	protected final void tls13EncryptRecord(byte[] srcBuf, int srcOffset, int srcSize, byte[][] dstBuf, 
			int dstOffset, TSBInteger dstSize)
	{
		int outputLen = 0;
		// Additional data is the 5-byte record header: outer type 23, version bytes 3,3 and the
		// ciphertext length including the tag, e.g. 100 plaintext bytes with a 16-byte tag give
		// 0x00 0x74.
		byte[] ad = (byte[])system.fpc_setlength_dynarr_generic(new byte[0], new byte[5], false, true);
		ad[0] = 23; // type
		ad[1] = 3; // version is always 0x0303
		ad[2] = 3;
		ad[3] = 0;
		ad[4] = 0; // 2-bytes length
		// With no output cipher the record cannot be sealed, so the connection is closed as an
		// error instead.
		if (FOutputCrypto == null)
		{
			doError(73734, true, false);
			doCloseConnection(TSBCloseReason.crError);
			return;
		}
		// Mode ordinal 7 takes the ChaCha20-Poly1305 path, where the cast to the ChaCha20-Poly1305
		// class relies on this check.
		if (FOutputCrypto.getMode().fpcOrdinal() == 7) // ChaCha20-Poly1305
		{
			// The header length must count the tag, because the tag is written after the
			// ciphertext and sent in the same record.
			outputLen = srcSize + 16;
			ad[3] = (byte)(((byte)(outputLen >>> 8)) & 0xFF); // 2-bytes length
			ad[4] = (byte)(((byte)(outputLen)) & 0xFF);
			
			byte[] nonce = tls13PrepareAEADNonce(FServerSeqNum, FTLS1SecureParams.ServerWriteIV);
			
			FOutputCrypto.setTagSize(16);
			FOutputCrypto.setNonce(nonce);
			TElAEADChaCha20Poly1305SymmetricCrypto crypt = (TElAEADChaCha20Poly1305SymmetricCrypto)FOutputCrypto;
			crypt.setAAD(ad);
			crypt.setPoly1305Mode(TSBPoly1305Mode.pmDefault);
			
			// dstSize is seeded with srcSize as the room given to encryptUpdate, then holds the
			// bytes written, and the tag goes right after them.
			TSBInteger.assign(srcSize).fpcDeepCopy(dstSize);
			TSBInteger.assign(FOutputCrypto.encryptUpdate(srcBuf, srcOffset, srcSize, dstBuf, dstOffset, TSBInteger.assign(dstSize))).fpcDeepCopy(dstSize);
			// append the tag after the ciphertext
			for (int i = 0; i <= FOutputCrypto.getTagSize() - 1; i++)
				dstBuf[0][dstOffset + dstSize.value + i] = (byte)(crypt.getTag_2()[i] & 0xFF);
			TSBInteger.plus(dstSize, FOutputCrypto.getTagSize()).fpcDeepCopy(dstSize);
		}
		else
		{
			// Encrypt algorithm ordinal 17 uses an 8-byte tag; the tag size is set before
			// outputLen, so the header length matches the tag that is produced.
			if (FTLS1SecureParams.CipherSuite.EncryptAlgorithm.fpcOrdinal() == 17) // 8-byte tag
				FOutputCrypto.setTagSize(8);
			else
				FOutputCrypto.setTagSize(16);
			
			outputLen = srcSize + FOutputCrypto.getTagSize();
			ad[3] = (byte)(((byte)(outputLen >>> 8)) & 0xFF); // 2-bytes length
			ad[4] = (byte)(((byte)(outputLen)) & 0xFF);
			byte[] nonce = tls13PrepareAEADNonce(FServerSeqNum, FTLS1SecureParams.ServerWriteIV);
			
			FOutputCrypto.setNonce(nonce);
			
			// first pass with a zero output size at offset 0, then the real pass at dstOffset
			TSBInteger.assign(0).fpcDeepCopy(dstSize);
			TSBInteger.assign(FOutputCrypto.encryptAEAD(
					ad, 0, ad != null ? ad.length : 0, 
					srcBuf, srcOffset, srcSize,
					dstBuf, 0, TSBInteger.assign(dstSize))).fpcDeepCopy(dstSize);
			TSBInteger.assign(FOutputCrypto.encryptAEAD(
					ad, 0, ad != null ? ad.length : 0, 
					srcBuf, srcOffset, srcSize,
					dstBuf, dstOffset, TSBInteger.assign(dstSize))).fpcDeepCopy(dstSize);
		}
		// The sequence number advances only after a record is encrypted, so every record gets a
		// fresh nonce; the early return for a missing cipher leaves it unchanged.
		FServerSeqNum++;
	}

    protected final boolean tls13DecryptRecord(byte[][] buffer, int offset, int length, TSBInteger contentType, TSBInteger originalLen)
    {
		boolean result;
		byte[] hdr = new byte[0];
		int toDecrypt = 0;
		boolean decStatus = false;
		
		{
			byte[] tag = new byte[16];

			// initializing result params
			result = false;
			// originalLen is cleared up front so every early return leaves it at zero.
			TSBInteger.assign(0).fpcDeepCopy(originalLen);

			// record header, used as additional authenticated data
			hdr = (byte[])system.fpc_setlength_dynarr_generic(hdr, new byte[5], false, true);
			// The outer header is always written as application data, version 3.3, matching what
			// the sender puts on every encrypted record.
			hdr[0] = 0x17/*application data*/;
			hdr[1] = 3;
			hdr[2] = 3;
			// The length in the additional data is the ciphertext length including the tag, e.g.
			// 300 gives hdr[3] = 1 and hdr[4] = 44.
			hdr[3] = (byte)((length >>> 8) & 255);
			hdr[4] = (byte)(length & 255);
			
			if ((SBDumper.Dumper != null) && (SBDumper.Dumper.getLevel().fpcOrdinal() != 0))
			{
				String[] lenMsg = new String[1];
				system.fpc_initialize_array_unicodestring(lenMsg, 0);
				lenMsg[0] = "";
				system.fpc_unicodestr_concat(lenMsg, "Len: ", SBStrUtils.intToStr(length));
				SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "SSLServer", 
					"SBSSLServer", "TElSSLServer", "TLS13DecryptRecord", lenMsg[0]);
			}
			
			TElSymmetricCrypto crypto = FInputCrypto;
			long sqNum = FClientSeqNum;
			byte[] clientIV = FTLS1SecureParams.ClientWriteIV;

			if (crypto != null)
			{
				try
				{
					// Mode 7 is handled by the ChaCha20 Poly1305 branch below; every other mode
					// goes through decryptAEAD.
					if (crypto.getMode().fpcOrdinal() != 7)
					{
						// AEAD cipher; algorithm 17 uses an 8-byte tag, the others a 16-byte one
						
						if ((FTLS1SecureParams.CipherSuite.EncryptAlgorithm.fpcOrdinal() == 17) && (length < 8))
							return true; // no data to decrypt - ignore error
					
						if ((FTLS1SecureParams.CipherSuite.EncryptAlgorithm.fpcOrdinal() != 17) && (length < 16))
							return true; // no data to decrypt - ignore error

						byte[] nonce = tls13PrepareAEADNonce(sqNum, clientIV);
							
						if (FTLS1SecureParams.CipherSuite.EncryptAlgorithm.fpcOrdinal() == 17)
							crypto.setTagSize(8);
						else
							crypto.setTagSize(16);

						crypto.setNonce(nonce);

						// the first call only reports the output size needed
						int outSize;
						{
							byte[][] tmpRef1;
							tmpRef1 = new byte[1][];
							system.fpc_initialize_array_dynarr(tmpRef1, 0);
							tmpRef1[0] = FDecBuffer;
							// With an output size of zero this call only reports how large the
							// output must be; the second call below performs the decryption into
							// FDecBuffer.
							outSize = crypto.decryptAEAD(hdr, 0, hdr != null ? hdr.length : 0, buffer[0], offset, length,
								tmpRef1, 0, 0);
							FDecBuffer = tmpRef1[0];
						}
						{
							byte[][] tmpRef2;
							tmpRef2 = new byte[1][];
							system.fpc_initialize_array_dynarr(tmpRef2, 0);
							tmpRef2[0] = FDecBuffer;
							toDecrypt = crypto.decryptAEAD(hdr, 0, hdr != null ? hdr.length : 0, buffer[0], offset, length,
								tmpRef2, 0, outSize);
							FDecBuffer = tmpRef2[0];
						}
						// A negative return from the crypto object marks a failed decryption or
						// tag check.
						decStatus = toDecrypt >= 0;
					}
					else
					{
						// ChaCha20 Poly1305 algorythm
						
						if (length < 16)
							return true;// no data to decrypt - ignore error
						
						// The final 16 octets of the ciphertext are the Poly1305 tag, so only
						// length - 16 octets are decrypted.
						toDecrypt = length - 16;
					
						byte[] nonce = tls13PrepareAEADNonce(sqNum, clientIV);
						
						crypto.setTagSize(16);
						crypto.setNonce(nonce);
                    
						((TElAEADChaCha20Poly1305SymmetricCrypto)crypto).setAAD(hdr);					
                    
						// The tag is copied out before decryption so it can be handed to the
						// crypto object separately from the ciphertext.
						SBBufferUtils.sbMove(buffer[0], offset + toDecrypt, tag, 0, 16);
                     
						((TElAEADChaCha20Poly1305SymmetricCrypto)crypto).setTag(tag);

						((TElAEADChaCha20Poly1305SymmetricCrypto)crypto).setPoly1305Mode(TSBPoly1305Mode.pmDefault);

						{
							byte[][] tmpRef3;
							tmpRef3 = new byte[1][];
							system.fpc_initialize_array_dynarr(tmpRef3, 0);
							tmpRef3[0] = FDecBuffer;
							toDecrypt = crypto.decryptUpdate(buffer[0], offset, toDecrypt, tmpRef3, 0, toDecrypt);
							FDecBuffer = tmpRef3[0];
						}
						decStatus = toDecrypt >= 0;
					}
				}
				catch (Exception ex)
				{
					if ((SBDumper.Dumper != null) && (SBDumper.Dumper.getLevel().fpcOrdinal() != 0))
						SBDumper.Dumper.writeException(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "SSLServer", 
							"SBSSLServer", "TElSSLServer", "TLS13DecryptRecord", ex);
					decStatus = false;
				}
					
				if (decStatus)
				{
					// data was decrypted successfully - remove padding and empty records
					
					// Each record starts with a content type octect. Some can be empty records,
					// meaning we have to remove the last zero octects to get the real content
					// type.
                    
                    int i = toDecrypt;
                    
                    // Scan back from the end of the plaintext past zero padding; if every octet is
                    // zero, i reaches 0 and the record is not accepted.
                    while ((i >= 1))
					{
						if ((FDecBuffer[i - 1] & 0xFF) != 0)
							break;
						i--;                               
                    }
					
					toDecrypt = i;
					if (toDecrypt >= 1)
					{
						// After stripping trailing zero padding, the last nonzero octet is the
						// real content type and everything before it is the payload, so the
						// payload length is one less than the unpadded length.
						TSBInteger.assign(FDecBuffer[toDecrypt - 1] & 0xFF).fpcDeepCopy(contentType);
						SBBufferUtils.sbMove(FDecBuffer, 0, buffer[0], offset, toDecrypt - 1);
						TSBInteger.assign(toDecrypt - 1).fpcDeepCopy(originalLen);
						result = true;
					}
				}
			}
			else
			{
				// With no input crypto set, the error is reported and the connection closed; the
				// method still returns true, so the caller does not treat the record as a plain
				// decryption failure.
				doError(73734, true, false);
				doCloseConnection(TSBCloseReason.crError);
				return true;
			}
			
			// The client sequence number advances only for a record that decrypted and yielded a
			// content type, so a rejected record does not change the nonce of the next one.
			if (result)
				FClientSeqNum++;
		}
		
		return result;
	}

    protected final void tls13SendKeyUpdateRequest(boolean ur)
	{
		// One octet body: 1 asks the peer to update its keys as well, 0 does not.
		if (!ur)
			FOutBuffer[0] = 0;
		else
			FOutBuffer[0] = 1;
		
		tls1SendOnHandshakeLayer(24/*key_update*/, FOutBuffer, 0, 1);
	}

    protected final void tls13SendEncrypted(int contentType, byte[] buffer, int offset, int length)
	{
		TSBInteger outSize = new TSBInteger();
		byte[] fragment = new byte[0];
		int sent = 0;
		int toSend = 0;
		
		while (length > 0)
		{
			// Data longer than FMaxFragmentLength is split into several records, each with its own
			// content type octet and header.
			toSend = (int)SBUtils.min((long)FMaxFragmentLength, (long)length);
			// The fragment gets tls13SendEncryptedBufferReserved extra octets, of which at least
			// one holds the content type appended right after the data.
			fragment = (byte[])system.fpc_setlength_dynarr_generic(fragment, new byte[tls13SendEncryptedBufferReserved + toSend], false, true);
			
			SBBufferUtils.sbMove(buffer, offset + sent, fragment, 0, toSend);
			fragment[toSend] = (byte)(contentType & 255);
			
			TSBInteger.assign(0).fpcDeepCopy(outSize);
			
			{
				byte[][] tmpRef;
				tmpRef = new byte[1][];
				system.fpc_initialize_array_dynarr(tmpRef, 0);
				tmpRef[0] = FOutBuffer;

				// The encrypted record is written at offset 5 so the five-octet record header can
				// be filled in afterwards, once outSize is known.
				tls13EncryptRecord(fragment, 0, toSend+1, tmpRef, 5, outSize);
                FOutBuffer = tmpRef[0];
			}
			FOutBuffer[0] = 0x17;
			FOutBuffer[1] = 3;
			FOutBuffer[2] = 3;
			// The header length is the encrypted size without the header, e.g. outSize 517 gives 2
			// and 5; the send length adds the 5 header octets.
			FOutBuffer[3] = (byte)(TSBInteger.assign(TSBInteger.and(TSBInteger.shr(outSize, 8), 255)) & 255);
			FOutBuffer[4] = (byte)(TSBInteger.assign(TSBInteger.and(outSize, 255)) & 255);
			doSend(FOutBuffer, 0, TSBInteger.assign(TSBInteger.plus(outSize, 5)));
		
			sent = sent + toSend;
			length = length - toSend;
		}
	}

    protected final void tls13SendServerHello()
	{
		int szWOSID = 0;
		int extLen = 0;
		
		if ((SBDumper.Dumper != null) && (SBDumper.Dumper.getLevel().fpcOrdinal() != 0))
		{
			SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "SSLServer", 
				"SBSSLServer", "TElSSLServer", "TLS13SendServerHello", "Start");
		}
		
		// Protocol version
		FOutBuffer[0] = 3;
		FOutBuffer[1] = 3;
		
		// Server's random
		for (int n = 0; n <= 31; n++)
		{
			// Each random octet is drawn from 1 to 256 and truncated to a byte, so 256 becomes 0.
			FTLS1SecureParams.ServerRandom[n] = (byte)((SBRandom.sbRndGenerate(255) + 1) & 255);
			FOutBuffer[n + 2] = (byte)(FTLS1SecureParams.ServerRandom[n] & 255);
		}
		
		// Session ID
		FOutBuffer[34] = (byte)(((FTLS1SecureParams.SessionID != null) ? FTLS1SecureParams.SessionID.length : 0) & 255);
		{
			int sidLen = ((FTLS1SecureParams.SessionID != null) ? FTLS1SecureParams.SessionID.length : 0);
			
			for (int i = 0; i < sidLen; i++)
				FOutBuffer[35 + i] = (byte)(FTLS1SecureParams.SessionID[i] & 255);
		}
		
		// Cipher suite
		FOutBuffer[35 + ((FTLS1SecureParams.SessionID != null) ? FTLS1SecureParams.SessionID.length : 0) + 0] = (byte)(FTLS1SecureParams.CipherSuite.first & 255);
		FOutBuffer[35 + ((FTLS1SecureParams.SessionID != null) ? FTLS1SecureParams.SessionID.length : 0) + 1] = (byte)(FTLS1SecureParams.CipherSuite.second & 255);
		// Compression method
		FOutBuffer[35 + ((FTLS1SecureParams.SessionID != null) ? FTLS1SecureParams.SessionID.length : 0) + 2] = 0;
		// szWOSID is the body size before the extensions: 2 version, 32 random, 1 length octet,
		// the session ID, 2 cipher suite and 1 compression octet.
		szWOSID = 35 + ((FTLS1SecureParams.SessionID != null) ? FTLS1SecureParams.SessionID.length : 0) + 3;
		
		// Extensions are written only after the prepared event has run.
		doExtensionsPrepared(TSBSSLExtensionDisposition.tedServerHello);
		byte[] tmpExt = tls13WriteExtensions(TSBSSLExtensionDisposition.tedServerHello);
		extLen = (tmpExt != null) ? tmpExt.length : 0;
		
		if (extLen == 0)
		{
			// An empty extension block is sent as a zero two-octet length.
			tmpExt = SBBufferUtils.getByteArrayFromBytes((byte)0, (byte)0);
			extLen = (tmpExt != null) ? tmpExt.length : 0;
		}
		
		SBBufferUtils.sbMove(tmpExt, 0, FOutBuffer, szWOSID, extLen);
		
		tls1SendOnHandshakeLayer(2/*server_hello*/, FOutBuffer, 0, szWOSID + extLen);
		FServerState = TSBServerState.ssServerHelloSent;
    }

    protected final void tls13SendEncryptedExtensions()
	{
		int extensionsLen = 0;
		
		byte[] extensionsBuffer = tls13WriteExtensions(TSBSSLExtensionDisposition.tedEncryptedExtensions);
		
		{
			extensionsLen = (extensionsBuffer != null) ? extensionsBuffer.length : 0;
			
			// an empty extension list is sent as a zero length
			if (extensionsLen == 0)
			{
				extensionsLen = 2;
				extensionsBuffer = (byte[])system.fpc_setlength_dynarr_generic(extensionsBuffer, new byte[extensionsLen], false, true);
				
				extensionsBuffer[0] = 0;
				extensionsBuffer[1] = 0;
			}
		}
		
		SBBufferUtils.sbMove(extensionsBuffer, 0, FOutBuffer, 0, extensionsLen);
		tls1SendOnHandshakeLayer(8/*encrypted_extensions*/, FOutBuffer, 0, extensionsLen);
    }

    protected final void tls13SendCertificateRequest()
	{
		int extLen = 0;
		
		if ((SBDumper.Dumper != null) && (SBDumper.Dumper.getLevel().fpcOrdinal() != 0))
		{
			SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "SSLServer", 
				"SBSSLServer", "TElSSLServer", "TLS13SendCertificateRequest", "Start");
		}
		
		// All supported signature algorithms are enabled before the extensions are written, so the
		// request always carries them.
		FExtensions.getSignatureAlgorithms().enableAllSupported(true);
		FExtensions.getSignatureAlgorithms().setEnabled(true);
		
		FCertReqCtx = SBUtils.emptyArray();
		
		// empty request context
		FOutBuffer[0] = 0;
		
		doExtensionsPrepared(TSBSSLExtensionDisposition.tedCertificateRequest);
		byte[] tmpExt = tls13WriteExtensions(TSBSSLExtensionDisposition.tedCertificateRequest);
		extLen = (tmpExt != null) ? tmpExt.length : 0;
		
		SBBufferUtils.sbMove(tmpExt, 0, FOutBuffer, 1, extLen);
		// The flag is set before sending.
		FCertReqSent = true;
		
		tls1SendOnHandshakeLayer(13/*certificate_request*/, FOutBuffer, 0, 1 + extLen);
	}

    protected final void tls13SendCertificateAndVerify()
	{
		tls13SendCertificate();
		tls13SendCertificateVerify();
	}

    protected final void tls13SendCertificate()
	{
		int fullLen = 0;
		int currCertSz = 0;
		// Positions 0 to 3 hold the request context length and the three-octet list length, so
		// entries start at 4.
		int currPos = 4;
		
		ArrayList chainToSend = null;
		
		if ((SBDumper.Dumper != null) && (SBDumper.Dumper.getLevel().fpcOrdinal() != 0))
		{
			SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "SSLServer", 
				"SBSSLServer", "TElSSLServer", "TLS13SendCertificateAndVerify", "Start");
		}
		
		// Sending certificate(s)
		if (!FForceCertificateChain)
			saveCertificate(FCertStorage.getCertificate(FCertificateIndex));
		else
		{
			chainToSend = new ArrayList();
			try
			{
				getCertificateChain(chainToSend);
				saveCertificateChain(chainToSend);
			}
			finally
			{
				// The temporary list is freed in any case; the certificates to send have by then
				// been copied into FLastChain.
				Object[] tmpRef = {chainToSend};
				SBUtils.freeAndNil(tmpRef);
				chainToSend = (ArrayList)tmpRef[0];
			}
		}
		
		// No request context
		FOutBuffer[0] = 0;
		
		// FLastChain is filled by saveCertificate or saveCertificateChain above, so this loop must
		// run after them.
		for (int i = 0; i <= FLastChain.getCount() - 1; i++)
		{
			currCertSz = FLastChain.getCertificate(i).getCertificateSize();
			
			FOutBuffer[0 + currPos] = (byte)((currCertSz >>> 16) & 255);
			FOutBuffer[0 + currPos + 1] = (byte)((currCertSz >>> 8) & 255);
			FOutBuffer[0 + currPos + 2] = (byte)(currCertSz & 255);
			
			SBBufferUtils.sbMove(FLastChain.getCertificate(i).getCertificateBinary(), 0, FOutBuffer, currPos + 3, currCertSz);
			
			// empty extension list of the entry
			FOutBuffer[currPos + 3 + currCertSz] = 0;
			FOutBuffer[currPos + 3 + currCertSz + 1] = 0;
			
			// Each entry takes three length octets, the DER certificate, and two octets of empty
			// extension list; fullLen is the list length without the four leading octets.
			fullLen += 3 + currCertSz + 2;
			currPos += 3 + currCertSz + 2;
		}
		
		FOutBuffer[1] = (byte)(((fullLen) >>> 16) & 255);
		FOutBuffer[2] = (byte)(((fullLen) >>> 8) & 255);
		FOutBuffer[3] = (byte)((fullLen) & 255);
		
		// fullLen + 4 adds the context octet and the three list length octets.
		tls1SendOnHandshakeLayer(11/*certificate*/, FOutBuffer, 0, fullLen + 4);
	}

    public static final boolean tls13SendCertificateVerify_clientSupportsSigAlgorithm(TLS13CertificateVerifyVars nestedVars, int algorithm)
    {
        // Returns false when the peer sent no enabled signature algorithm list, even if the
        // algorithm would otherwise be usable.
        if (nestedVars.self.FPeerExtensions.getSignatureAlgorithms().getEnabled())
        {
            int count = nestedVars.self.FPeerExtensions.getSignatureAlgorithms().getCount();
            for (int i = 0; i < count; i++)
            {
                if (nestedVars.self.FPeerExtensions.getSignatureAlgorithms().getTLS13Algorithm(i) == algorithm)
                    return true;
            }
        }
        return false;
    }

  /**
   *
   * Implements server-side SSL session.
   * 
   */
  /// <summary>Determines signing algorithm to use with TLS 1.3 CertificateVerify.
  /// Returns the TLS signature scheme code, or -1 when the key type is not supported.</summary>
  public static final int tls13SendCertificateVerify_pickSignatureAlgorithm(final TLS13CertificateVerifyVars vars, final TSBInteger sigPKAlg, final TSBInteger sigHashAlg, final TSBBoolean rsaPss, final TSBInteger sigInfo) 
  {
    // Every output is reset first, so callers never see values from an earlier call. An
    // unsupported key leaves sigInfo at 0 and rsaPss at false.
    int Result = 2052;
    TSBBoolean.assign(false).fpcDeepCopy(rsaPss);
    TSBInteger.assign(32767).fpcDeepCopy(sigHashAlg);
    TSBInteger.assign(32767).fpcDeepCopy(sigPKAlg);
    TSBInteger.assign(0).fpcDeepCopy(sigInfo);
    if (vars.Cert.getPublicKeyAlgorithm() == 0) {
      // The RSA candidates are tried from the strongest PSS scheme down to PKCS#1 ones. The first
      // scheme the client advertised wins.
      if (tls13SendCertificateVerify_clientSupportsSigAlgorithm(vars, 2054)) {
        TSBInteger.assign(28934).fpcDeepCopy(sigHashAlg);
        TSBInteger.assign(29697).fpcDeepCopy(sigPKAlg);
        TSBBoolean.assign(true).fpcDeepCopy(rsaPss);
        Result = 2054;
      }
      else if (tls13SendCertificateVerify_clientSupportsSigAlgorithm(vars, 2053)) {
        TSBInteger.assign(28933).fpcDeepCopy(sigHashAlg);
        TSBInteger.assign(29697).fpcDeepCopy(sigPKAlg);
        TSBBoolean.assign(true).fpcDeepCopy(rsaPss);
        Result = 2053;
      }
      else if (tls13SendCertificateVerify_clientSupportsSigAlgorithm(vars, 2052)) {
        TSBInteger.assign(28932).fpcDeepCopy(sigHashAlg);
        TSBInteger.assign(29697).fpcDeepCopy(sigPKAlg);
        TSBBoolean.assign(true).fpcDeepCopy(rsaPss);
        Result = 2052;
      }
      else if (tls13SendCertificateVerify_clientSupportsSigAlgorithm(vars, 1537)) {
        TSBInteger.assign(28934).fpcDeepCopy(sigHashAlg);
        TSBInteger.assign(29697).fpcDeepCopy(sigPKAlg);
        Result = 1537;
      }
      else if (tls13SendCertificateVerify_clientSupportsSigAlgorithm(vars, 1281)) {
        TSBInteger.assign(28933).fpcDeepCopy(sigHashAlg);
        TSBInteger.assign(29697).fpcDeepCopy(sigPKAlg);
        Result = 1281;
      }
      else if (tls13SendCertificateVerify_clientSupportsSigAlgorithm(vars, 1025)) {
        TSBInteger.assign(28932).fpcDeepCopy(sigHashAlg);
        TSBInteger.assign(29697).fpcDeepCopy(sigPKAlg);
        Result = 1025;
      }
      else if (tls13SendCertificateVerify_clientSupportsSigAlgorithm(vars, 513)) {
        TSBInteger.assign(28929).fpcDeepCopy(sigHashAlg);
        TSBInteger.assign(29697).fpcDeepCopy(sigPKAlg);
        Result = 513;
      }
      else {
        TSBInteger.assign(28932).fpcDeepCopy(sigHashAlg);
        TSBInteger.assign(29697).fpcDeepCopy(sigPKAlg);
        Result = 1025;
      }

      vars.self.FTLS1SecureParams.CipherSuite.SignatureAlgorithm = TSBSignatureAlgorithm.saRSA;
    } else if (vars.Cert.getPublicKeyAlgorithm() == 11) {
      if (tls13SendCertificateVerify_clientSupportsSigAlgorithm(vars, 2065)) {
        TSBInteger.assign(28934).fpcDeepCopy(sigHashAlg);
        TSBInteger.assign(29697).fpcDeepCopy(sigPKAlg);
        TSBBoolean.assign(true).fpcDeepCopy(rsaPss);
        Result = 2065;
      }
      else if (tls13SendCertificateVerify_clientSupportsSigAlgorithm(vars, 2064)) {
        TSBInteger.assign(28933).fpcDeepCopy(sigHashAlg);
        TSBInteger.assign(29697).fpcDeepCopy(sigPKAlg);
        TSBBoolean.assign(true).fpcDeepCopy(rsaPss);
        Result = 2064;
      }
      else if (tls13SendCertificateVerify_clientSupportsSigAlgorithm(vars, 2057)) {
        TSBInteger.assign(28932).fpcDeepCopy(sigHashAlg);
        TSBInteger.assign(29697).fpcDeepCopy(sigPKAlg);
        TSBBoolean.assign(true).fpcDeepCopy(rsaPss);
        Result = 2057;
      }
      else {
        TSBInteger.assign(28932).fpcDeepCopy(sigHashAlg);
        TSBInteger.assign(29697).fpcDeepCopy(sigPKAlg);
        TSBBoolean.assign(true).fpcDeepCopy(rsaPss);
      }

      vars.self.FTLS1SecureParams.CipherSuite.SignatureAlgorithm = TSBSignatureAlgorithm.saRSA;
    } else {
      // From here on, only EC and EdDSA key material can yield a scheme. If a curve or algorithm
      // is not matched, Result stays -1 while the cipher-suite signature algorithm is still set.
      Result = -1;
      if (vars.Cert.getKeyMaterial() instanceof TElECKeyMaterial) {
        // For EC keys the curve alone fixes both the hash and the scheme. The client's advertised
        // list is not consulted in this branch.
        if (((TElECKeyMaterial) (vars.Cert.getKeyMaterial())).getCurve() == 25101) {
          TSBInteger.assign(29702).fpcDeepCopy(sigPKAlg);
          TSBInteger.assign(28932).fpcDeepCopy(sigHashAlg);
          TSBInteger.assign(25101).fpcDeepCopy(sigInfo);
          Result = 1027;
        }
        else if (((TElECKeyMaterial) (vars.Cert.getKeyMaterial())).getCurve() == 25102) {
          TSBInteger.assign(29702).fpcDeepCopy(sigPKAlg);
          TSBInteger.assign(28933).fpcDeepCopy(sigHashAlg);
          TSBInteger.assign(25102).fpcDeepCopy(sigInfo);
          Result = 1283;
        }
        else if (((TElECKeyMaterial) (vars.Cert.getKeyMaterial())).getCurve() == 25103) {
          TSBInteger.assign(29702).fpcDeepCopy(sigPKAlg);
          TSBInteger.assign(28934).fpcDeepCopy(sigHashAlg);
          TSBInteger.assign(25103).fpcDeepCopy(sigInfo);
          Result = 1539;
        }
        vars.self.FTLS1SecureParams.CipherSuite.SignatureAlgorithm = TSBSignatureAlgorithm.saECDSA;
      }
      else if (vars.Cert.getKeyMaterial() instanceof TElEdDSAKeyMaterial) {
        if (vars.Cert.getPublicKeyAlgorithm() == 88) {
          TSBInteger.assign(29707).fpcDeepCopy(sigPKAlg);
          TSBInteger.assign(28934).fpcDeepCopy(sigHashAlg);
          TSBInteger.assign(25167).fpcDeepCopy(sigInfo);
          Result = 2055;
        }
        else if (vars.Cert.getPublicKeyAlgorithm() == 89) {
          TSBInteger.assign(29707).fpcDeepCopy(sigPKAlg);
          TSBInteger.assign(28934).fpcDeepCopy(sigHashAlg);
          TSBInteger.assign(25168).fpcDeepCopy(sigInfo);
          Result = 2056;
        }
        vars.self.FTLS1SecureParams.CipherSuite.SignatureAlgorithm = TSBSignatureAlgorithm.saECDSA;
      }
    }

    return Result;
  }

  /**
   * Returns the signature bytes, or an empty array when signing fails and the exception handler
   * does not rethrow. The caller treats empty as failure.
   */
  public static final byte[] tls13SendCertificateVerify_signString(TLS13CertificateVerifyVars vars, byte[] buf, int sigPKAlg, int sigHashAlg, int sigInfo, boolean rsaPss) 
  {
    TSBInteger SigLen = new TSBInteger();
    byte[] Result = new byte[0];
    try {
      if (sigPKAlg == 29697) {
        {
          TElRSAPublicKeyCrypto Crypto = new TElRSAPublicKeyCrypto();
          try {
            Crypto.setKeyMaterial(vars.Cert.getKeyMaterial());
            if (!rsaPss) {
              Crypto.setCryptoType(TSBRSAPublicKeyCryptoType.rsapktPKCS1);
            }
            else {
              Crypto.setCryptoType(TSBRSAPublicKeyCryptoType.rsapktPSS);
              // For PSS, MGF1 uses the same hash as the signature, and the salt length equals that
              // hash's digest size. For example, a 32-byte digest gives a 32-byte salt.
              Crypto.setMGFAlgorithm(SBConstants.mgf1AlgorithmByHash(TSBInteger.assign(vars.SigHashAlg)));
              Crypto.setSaltSize(SBUtils.getDigestSizeBytes(TSBInteger.assign(vars.SigHashAlg)));
            }
            Crypto.setUseAlgorithmPrefix(true);
            Crypto.setHashAlgorithm(TSBInteger.assign(vars.SigHashAlg));
            Crypto.setInputIsHash(false);            
            // Remote signing is used only when the remote-signing certificate index matches the
            // active certificate and a handler is assigned. Otherwise the local key signs.
            if ((vars.self.FRemoteSigningParams.getCertificateIndex() == vars.self.FCertificateIndex) && (vars.self.FOnRemoteSign.method.code != null)) {
              Result = vars.self.signRemote(Crypto.getKeyMaterial(), Crypto, buf);
            }
            else {
              TSBInteger.assign(0).fpcDeepCopy(SigLen);
              // Two-pass signing: the first call, with an empty output, reports the required size
              // in SigLen. The array is then sized, the second call writes the signature, and the
              // final resize trims it to the actual length.
              TSBInteger.assign(Crypto.signDetached(buf, 0, ((buf != null)?buf.length:0), Result, 0, TSBInteger.assign(SigLen))).fpcDeepCopy(SigLen);
              Result = (byte[]) system.fpc_setlength_dynarr_generic(Result, new byte[TSBInteger.assign(SigLen)], false, true);
              TSBInteger.assign(Crypto.signDetached(buf, 0, ((buf != null)?buf.length:0), Result, 0, TSBInteger.assign(SigLen))).fpcDeepCopy(SigLen);
              Result = (byte[]) system.fpc_setlength_dynarr_generic(Result, new byte[TSBInteger.assign(SigLen)], false, true);
            }
          } finally {
            SBUtils.freeAndNil(new Object[] {Crypto});
          }
        }
      } else if (TSBInteger.equal(vars.SigPKAlg, 29702)) {
        {
          TElECDSAPublicKeyCrypto Crypto = new TElECDSAPublicKeyCrypto();
          try {
            Crypto.setKeyMaterial(vars.Cert.getKeyMaterial());
            Crypto.setInputIsHash(false);
            Crypto.setHashAlgorithm(TSBInteger.assign(vars.SigHashAlg));
            if ((vars.self.FRemoteSigningParams.getCertificateIndex() == vars.self.FCertificateIndex) && (vars.self.FOnRemoteSign.method.code != null)) {
              Result = vars.self.signRemote(Crypto.getKeyMaterial(), Crypto, buf);
            }
            else {
              TSBInteger.assign(0).fpcDeepCopy(SigLen);
              TSBInteger.assign(Crypto.signDetached(buf, 0, ((buf != null)?buf.length:0), Result, 0, TSBInteger.assign(SigLen))).fpcDeepCopy(SigLen);
              Result = (byte[]) system.fpc_setlength_dynarr_generic(Result, new byte[TSBInteger.assign(SigLen)], false, true);
              TSBInteger.assign(Crypto.signDetached(buf, 0, ((buf != null)?buf.length:0), Result, 0, TSBInteger.assign(SigLen))).fpcDeepCopy(SigLen);
              Result = (byte[]) system.fpc_setlength_dynarr_generic(Result, new byte[TSBInteger.assign(SigLen)], false, true);
            }
          } finally {
            SBUtils.freeAndNil(new Object[] {Crypto});
          }
        }
      } else if (TSBInteger.equal(vars.SigPKAlg, 29707)) {
        {
          TElEdDSAPublicKeyCrypto Crypto = new TElEdDSAPublicKeyCrypto();
          try {
            Crypto.setKeyMaterial(vars.Cert.getKeyMaterial());
            Crypto.setInputIsHash(false);
            Crypto.setHashAlgorithm(TSBInteger.assign(vars.SigHashAlg));
            if ((vars.self.FRemoteSigningParams.getCertificateIndex() == vars.self.FCertificateIndex) && (vars.self.FOnRemoteSign.method.code != null)) {
              Result = vars.self.signRemote(Crypto.getKeyMaterial(), Crypto, buf);
            }
            else {
              TSBInteger.assign(0).fpcDeepCopy(SigLen);
              TSBInteger.assign(Crypto.signDetached(buf, 0, ((buf != null)?buf.length:0), Result, 0, TSBInteger.assign(SigLen))).fpcDeepCopy(SigLen);
              Result = (byte[]) system.fpc_setlength_dynarr_generic(Result, new byte[TSBInteger.assign(SigLen)], false, true);
              TSBInteger.assign(Crypto.signDetached(buf, 0, ((buf != null)?buf.length:0), Result, 0, TSBInteger.assign(SigLen))).fpcDeepCopy(SigLen);
              Result = (byte[]) system.fpc_setlength_dynarr_generic(Result, new byte[TSBInteger.assign(SigLen)], false, true);
            }
          } finally {
            SBUtils.freeAndNil(new Object[] {Crypto});
          }
        }
      }
    } catch (Exception E) {
      // When the handler returns true the exception propagates. Otherwise it is swallowed and an
      // empty result signals failure.
      if (SBBaseClasses.defaultExceptionHandler(E, vars.self.getInternalObjectID())) throw E;
      Result = new byte[0];
    }

    return Result;
  }

  protected final void tls13SendCertificateVerify() 
  {
    TSBInteger SigPKAlg = new TSBInteger(); 
    TSBInteger SigHashAlg = new TSBInteger(); 
    TSBInteger SigInfo = new TSBInteger();
    TSBBoolean rsaPss = new TSBBoolean();
    TLS13CertificateVerifyVars vars = new TLS13CertificateVerifyVars();
    byte[] Brace = new byte[0];
    int Digest;
    byte[] DigestHashValue;
    byte[] Tmp;
    byte[] Tmp2;
    byte[] Tmp3;
    byte[] Tmp4;
    int SigAlg;

    vars.hiddenCert = null;
    vars.self = this;
    if (vars.self.FLastChain.getCount() != 0) {
      vars.Cert = vars.self.FLastChain.getCertificate(0);
      // Picks the signature scheme from the leaf certificate only; index 0 of the last chain is
      // taken as the server's own certificate.
      SigAlg = tls13SendCertificateVerify_pickSignatureAlgorithm(vars, vars.SigPKAlg, vars.SigHashAlg, rsaPss, SigInfo);
      // A negative result means the key type has no supported scheme, so the handshake is aborted
      // with alert level 2, code 43, instead of sending an unsigned message.
      if (SigAlg < 0) {
        vars.self.sslSendAlertAndClose(2, 43, true, false, true);
        return;
      }


      Digest = SBSSLCommon.convertSSLDigestAlgorithm(vars.self.FTLS1SecureParams.CipherSuite.DigestAlgorithm);
      // The transcript hash covers every handshake message buffered so far, so this must run
      // before CertificateVerify itself is added to FHandshakeBuffer.
      DigestHashValue = TElHashFunction.hash(TElHashFunction.class, Digest, vars.self.FHandshakeBuffer, 0, ((vars.self.FHandshakeBuffer != null)?vars.self.FHandshakeBuffer.length:0));

      // 64 spaces, context string, zero separator, transcript hash
      Tmp = (byte[]) system.fpc_setlength_dynarr_generic(Brace, new byte[64], false, true);
      // The prefix must be exactly 64 bytes of 0x20. The peer rebuilds the same string, so any
      // change in padding, context text or separator makes the signature fail to verify.
      SBBufferUtils.fillChar(Tmp, ((Tmp != null)?Tmp.length:0), (byte) 32, 0);
      // The context string names the server side. A client-side signature would use a different
      // string, which stops a signature from one role being reused in the other.
      Tmp2 = SBBufferUtils.sbConcatArrays(Tmp, SBStrUtils.strToUTF8("TLS 1.3, server CertificateVerify"));
      Tmp3 = SBBufferUtils.sbConcatArrays(Tmp2, (byte) 0);
      Tmp3 = SBBufferUtils.sbConcatArrays(Tmp3, DigestHashValue);

      Tmp4 = tls13SendCertificateVerify_signString(vars, Tmp3, TSBInteger.assign(vars.SigPKAlg), TSBInteger.assign(vars.SigHashAlg), TSBInteger.assign(SigInfo), TSBBoolean.assign(rsaPss));
      // Empty output means signing failed, since errors are caught and turned into an empty array.
      // 0x4200 (16896) is the largest signature accepted into the output buffer with its 4-byte
      // header.
      if ((((Tmp4 != null)?Tmp4.length:0) == 0) || (((Tmp4 != null)?Tmp4.length:0) > 0x4200)) {
        vars.self.sslSendAlertAndClose(2, 43, true, false, true);
      }
      else {
        // Message body: a 2-byte signature scheme, then a 2-byte signature length, then the
        // signature, all big-endian. For example, a 256-byte RSA signature gives the header bytes
        // 01 00 and a body of 260 bytes.
        vars.self.FOutBuffer[0] = (byte) ((SigAlg >>> 8) & 0xff);
        vars.self.FOutBuffer[1] = (byte) (SigAlg & 0xff);
        vars.self.FOutBuffer[2] = (byte) ((((Tmp4 != null)?Tmp4.length:0) >>> 8) & 0xff);
        vars.self.FOutBuffer[3] = (byte) (((Tmp4 != null)?Tmp4.length:0) & 0xff);
        SBBufferUtils.sbMove(Tmp4, 0, vars.self.FOutBuffer, 4, ((Tmp4 != null)?Tmp4.length:0));
        vars.self.tls1SendOnHandshakeLayer(15, vars.self.FOutBuffer, 0, ((Tmp4 != null)?Tmp4.length:0) + 4);
      }
    }
  }

  /**
   * Builds the server Finished message as an HMAC over the current transcript hash.
   */
  protected final void tls13SendFinished() 
  {
    int Digest;
    int DigestLen;
    byte[] Verifier;
    byte[] HashValue;
    byte[] FinishedKey;
    TElHMACKeyMaterial Mac;
    TElHashFunction Hash;

    Digest = SBSSLCommon.convertSSLDigestAlgorithm(FTLS1SecureParams.CipherSuite.DigestAlgorithm);
    // The digest size is in bits, so it is shifted to bytes. For example, 256 bits gives a 32-byte
    // key and verifier.
    DigestLen = TElHashFunction.getDigestSizeBits(TElHashFunction.class, Digest,  null)>>>3;
    HashValue = TElHashFunction.hash(TElHashFunction.class, Digest,  FHandshakeBuffer, 0, ((FHandshakeBuffer != null)?FHandshakeBuffer.length:0));
    // The finished key is derived with HKDF-Expand-Label from the server traffic secret, the label
    // "finished" and an empty context. It has the digest length.
    FinishedKey = hkdfExpandLabel(Digest, FTLS13ServerTrafficSecret, SBStrUtils.strToUTF8("finished"), SBUtils.emptyArray(), DigestLen);
    Mac = new TElHMACKeyMaterial(null);

    try {
      Mac.setKey(FinishedKey);
      Hash = new TElHashFunction(SBConstants.getHMACAlgorithmByHashAlgorithm(Digest), Mac);
      try {
        Hash.update(HashValue, 0, ((HashValue != null)?HashValue.length:0));

        Verifier = Hash.finish();
      } finally {
        SBUtils.freeAndNil(new Object[] {Hash});
      }

    } finally {
      SBUtils.freeAndNil(new Object[] {Mac});
    }

    tls1SendOnHandshakeLayer(20, Verifier, 0, ((Verifier != null)?Verifier.length:0));
  }

  /**
   * Sends a NewSessionTicket. The body is lifetime(4), age_add(4), nonce length(1), nonce, ticket
   * length(2), ticket, then extensions length(2).
   */
  protected final void tls13SendNewSessionTicket(int defaultValue, int ageAdd, byte[] nonce, byte[] value)
  {
    byte[] Buffer = new byte[0];
    int NonceLen;
    int ValueLen;

    NonceLen = ((nonce != null)?nonce.length:0);
    ValueLen = ((value != null)?value.length:0);

    // Both lengths are capped at 255, so each length fits in one byte and the high byte of the
    // 2-byte ticket length is always zero.
    if ((ValueLen > 255) || (NonceLen > 255))
      throw new EElSSLServerError(75797, "Internal error");

    // The 13 fixed bytes are 4 + 4 + 1 + 2 + 2. For example, an 8-byte nonce and a 32-byte ticket
    // give a 53-byte body.
    Buffer = (byte[]) system.fpc_setlength_dynarr_generic(Buffer, new byte[ValueLen + 13 + NonceLen], false, true);
    SBBufferUtils.fillChar(Buffer, ((Buffer != null)?Buffer.length:0), (byte) 0, 0);

    Buffer[0] = (byte) ((defaultValue>>>24) & 0xff);
    Buffer[1] = (byte) ((defaultValue>>>16) & 0xff);
    Buffer[2] = (byte) ((defaultValue>>>8) & 0xff);
    Buffer[3] = (byte) ((defaultValue) & 0xff);

    Buffer[4] = (byte) ((ageAdd>>>24) & 0xff);
    Buffer[5] = (byte) ((ageAdd>>>16) & 0xff);
    Buffer[6] = (byte) ((ageAdd>>>8) & 0xff);
    Buffer[7] = (byte) ((ageAdd) & 0xff);

    Buffer[8] = (byte) (NonceLen & 0xff);
    SBBufferUtils.sbMove(nonce, 0, Buffer, 9, NonceLen);
    // This is the high byte of the ticket length, which is always 0 under the 255 cap.
    Buffer[9 + NonceLen] = 0;

    Buffer[10 + NonceLen] = (byte) (ValueLen & 0xff);
    SBBufferUtils.sbMove(value, 0, Buffer, 11 + NonceLen, ValueLen);
    // A zero extensions length means no extensions are sent with the ticket.
    Buffer[11 + NonceLen + ValueLen] = 0;
    Buffer[12 + NonceLen + ValueLen] = 0;

    tls1SendOnHandshakeLayer(4, Buffer, 0, ((Buffer != null)?Buffer.length:0));
  }

	/**
	 * Serializes one extension as type (2 bytes, big‑endian), length (2 bytes, big‑endian), then
	 * the body. A null body gives a 4-byte header with length 0. Bodies over 65535 bytes would
	 * have their length truncated to the low 16 bits. The extension is marked server-side before
	 * its data is read.
	 */
	public static final byte[] saveExtension(ServerNestedVars vars, TElCustomSSLExtension extension)
	{
		byte[] ExtData = new byte[0];
		extension.setServer(true);
		byte[] buf = extension.getExtensionData();
		int Len = 0;
		int Type = extension.getExtensionType();

		if(buf != null)
			Len = buf.length;

		// two bytes of type, two bytes of length, then the extension body
		ExtData = (byte[])system.fpc_setlength_dynarr_generic(ExtData, new byte[Len + 4], false, true);
		ExtData[0] =(byte)((Type >>> 8) & 0xFF);
		ExtData[1] =(byte)(Type & 0xFF);
		ExtData[2] =(byte)((Len >>> 8) & 0xFF);
		ExtData[3] =(byte)(Len & 0xFF);
		SBBufferUtils.sbMove(buf, 0, ExtData, 4, Len);

		return ExtData;
	}

	/**
	 * Writes only the 4-byte header with a zero length, for extensions that carry no body.
	 */
	public static final byte[] saveBlankExtension(ServerNestedVars vars, int extType)
	{
		byte[] ExtData = new byte[0];
		ExtData = (byte[])system.fpc_setlength_dynarr_generic(ExtData, new byte[4], false, true);

		ExtData[0] =(byte)((extType >>> 8) & 0xFF);
		ExtData[1] =(byte)(extType & 0xFF);
		ExtData[2] = 0;
		ExtData[3] = 0;

		return ExtData;
	}

	/**
	 * Appends extData to the end of vars.Extensions, growing the array. Null extData adds nothing.
	 */
	public static final void addExtension(ServerNestedVars vars, byte[] extData)
	{
		int i;

		i = 0;
		if(vars.Extensions != null)
		  i = vars.Extensions.length;

		vars.Extensions = (byte[])system.fpc_setlength_dynarr_generic(vars.Extensions, new byte[i + ((extData != null) ? extData.length : 0)], false, true);
		SBBufferUtils.sbMove(extData, 0, vars.Extensions, i, (extData != null) ? extData.length : 0);
	}

	/**
	 * Builds the TLS 1.3 extension block for one message kind. Disposition ordinals 1, 2 and 4
	 * each select a fixed set of built-in extensions. Other extensions are added in any of the
	 * cases whose own disposition matches.
	 */
	protected final byte[] tls13WriteExtensions(TSBSSLExtensionDisposition disposition)
	{
		byte[] result = new byte[0];
		int i;
		ServerNestedVars vars = new ServerNestedVars();
		vars.hiddenExtensions = new byte[0];

		// the first two bytes are reserved for the total length of the extension block
		vars.Extensions = (byte[])system.fpc_setlength_dynarr_generic(vars.Extensions, new byte[2], false, true);
		switch (disposition.fpcOrdinal())
		{
			case 1 : 
				if(FExtensions.getSupportedVersions().getEnabled())
					addExtension(vars, saveExtension(vars, FExtensions.getSupportedVersions()));
				if(FExtensions.getKeyShare().getEnabled())
					addExtension(vars, saveExtension(vars, FExtensions.getKeyShare()));
				if(FExtensions.getPreSharedKey().getEnabled())
					addExtension(vars, saveExtension(vars, FExtensions.getPreSharedKey()));
				break;
			case 2 : 
				if(FExtensions.getEarlyData())
					addExtension(vars, saveBlankExtension(vars, 42));
				if(FExtensions.getAppLayerProtocolNegotiation().getEnabled())
					addExtension(vars, saveExtension(vars, FExtensions.getAppLayerProtocolNegotiation()));
				break;
			case 4 : 
				if(FExtensions.getClientAuthStatusRequest().getEnabled())
					addExtension(vars, saveExtension(vars, FExtensions.getClientAuthStatusRequest()));
				if(FExtensions.getSignatureAlgorithms().getEnabled())
					addExtension(vars, saveExtension(vars, FExtensions.getSignatureAlgorithms()));
				if(FExtensions.getOIDFilters().getEnabled())
					addExtension(vars, saveExtension(vars, FExtensions.getOIDFilters()));
				if(FExtensions.getCertificateAuthorities().getEnabled())
					addExtension(vars, saveExtension(vars, FExtensions.getCertificateAuthorities()));
				break;
		}

		// Custom extensions always come after the built-in ones, in index order.
		for (i = 0; i <= FExtensions.getOtherCount() - 1; i++)
			if(FExtensions.getOtherExtension(i).getEnabled() && (disposition.fpcOrdinal() == FExtensions.getOtherExtension(i).getTLS13Disposition().fpcOrdinal()))
				addExtension(vars, saveExtension(vars, FExtensions.getOtherExtension(i)));

		// If nothing but the 2-byte length prefix was written, an empty array is returned rather
		// than a block with a zero length. The caller can then leave the block out entirely.
		i = ((vars.Extensions != null) ? vars.Extensions.length : 0) - 2;
		if(i <= 0)
		  result = SBUtils.emptyArray();
		else
		{

			// The total length excludes the 2-byte prefix itself. For example, one 8-byte
			// extension gives a 10-byte array with prefix 0x00 0x08.
			vars.Extensions[0] =(byte)((i >>> 8) & 0xFF);
			vars.Extensions[1] =(byte)(i & 0xFF);
			result = vars.Extensions;
		}

		return result;
	}

	protected final void tls1CalculateMasterSecret(byte[] preMasterSecret)
	{
		byte[] localLabel = new byte[0];
		byte[] localSeed = new byte[0];
		byte[] preMaster = new byte[0];
		byte[] result = new byte[0];
		TElHashFunction hash = null;
		TElHashFunction hash2 = null;

		// A premaster secret that is null or shorter than 8 bytes takes the random branch below.
		// The handshake then goes on with a master secret the client cannot match, and no error is
		// raised here.
		if((preMasterSecret != null) && (preMasterSecret.length >= 8))
		{
			// The extended form is used only when both this side and the peer have the extension
			// enabled. Otherwise the classic label with a 64-byte client‑then‑server random seed
			// is used.
			if(!FExtensions.getExtendedMasterSecret().getEnabled() || !FPeerExtensions.getExtendedMasterSecret().getEnabled())
			{
				localLabel = TByteArrayConst.assign(SBSSLConstants.SB_SSL_MASTER_SECRET);
				localSeed = (byte[])system.fpc_setlength_dynarr_generic(localSeed, new byte[64], false, true);
				SBBufferUtils.sbMove(FTLS1SecureParams.ClientRandom, 0, localSeed, 0, 32);
				SBBufferUtils.sbMove(FTLS1SecureParams.ServerRandom, 0, localSeed, 32, 32);
			}
			else
			{
				// extended master secret: the seed is the hash of the handshake messages
				localLabel = TByteArrayConst.assign(SBSSLConstants.SB_SSL_EXTENDED_MASTER_SECRET);
				// For this version value, the seed is a single hash using the suite's PRF hash.
				// Other versions use the concatenated 36-byte digest built below.
				if(FVersion == 16)
				{
					hash = new TElHashFunction(FTLS1SecureParams.CipherSuite.PRFHashAlgorithm, (TElCustomCryptoProvider)null);
					try 
					{
						hash.update(FHandshakeBufferToSecret, 0, (FHandshakeBufferToSecret != null) ? FHandshakeBufferToSecret.length : 0);
						localSeed = hash.finish();
					}
					finally
					{
            // freeAndNil takes an array slot, so the hash is wrapped and read back to pick up the
            // nil.
            Object[] tempObject = {hash};
						SBUtils.freeAndNil(tempObject);
            hash = (TElHashFunction)tempObject[0];
					}
				}
				else
				{
					// MD5 (16 bytes) followed by SHA-1 (20 bytes)
					hash = new TElHashFunction(28930, (TElCustomCryptoProvider)null);
					hash2 = new TElHashFunction(28929, (TElCustomCryptoProvider)null);
					try 
					{
						hash.update(FHandshakeBufferToSecret, 0, (FHandshakeBufferToSecret != null) ? FHandshakeBufferToSecret.length : 0);
						hash2.update(FHandshakeBufferToSecret, 0, (FHandshakeBufferToSecret != null) ? FHandshakeBufferToSecret.length : 0);
						preMaster = hash.finish();
						result = hash2.finish();
					}
					finally
					{
            Object[] tempObject2 = {hash};
						SBUtils.freeAndNil(tempObject2);
            hash = (TElHashFunction)tempObject2[0];
            Object[] tempObject3 = {hash2};
						SBUtils.freeAndNil(tempObject3);
            hash2 = (TElHashFunction)tempObject3[0];
					}

					localSeed = (byte[])system.fpc_setlength_dynarr_generic(localSeed, new byte[36], false, true);
					SBBufferUtils.sbMove(preMaster, 0, localSeed, 0, 16);
					SBBufferUtils.sbMove(result, 0, localSeed, 16, 20);
				}
			}

			// The PRF gets its own copy of the premaster secret, so wiping preMaster afterwards
			// leaves the caller's array untouched.
			preMaster = SBBufferUtils.cloneArray(preMasterSecret);
			result = tls1PRF(preMaster, localLabel, localSeed, 48);
			// Only the first 48 bytes are copied. MasterSecret must already be at least 48 bytes
			// long.
			SBBufferUtils.sbMove(result, 0, FTLS1SecureParams.MasterSecret, 0, 48);
			// Intermediate secrets are released right after use rather than left for collection.
			byte[][] tempObject4 = {localLabel};
			SBUtils.releaseArray(tempObject4);
      localLabel = tempObject4[0];
			byte[][] tempObject5 = {preMaster};
			SBUtils.releaseArray(tempObject5);
      preMaster = tempObject5[0];
			byte[][] tempObject6 = {localSeed};
			SBUtils.releaseArray(tempObject6);
      localSeed = tempObject6[0];
			byte[][] tempObject7 = {result};
			SBUtils.releaseArray(tempObject7);
      result = tempObject7[0];
		}
		else
		{
			// too short a premaster secret: fill the master secret with random bytes
			SBRandom.sbRndGenerate(FTLS1SecureParams.MasterSecret, 0, ((FTLS1SecureParams.MasterSecret != null) ? FTLS1SecureParams.MasterSecret.length : 0));
		}
	}

	protected final void tls1CalculateKeys()
	{
		byte[] localLabel = new byte[0];
		byte[] localSeed = new byte[0];
		byte[] preMaster = new byte[0];
		byte[] result = new byte[0];
		int i = 0;

		if(SBDumper.Dumper != null && SBDumper.Dumper.getLevel().fpcOrdinal() != 0)
			SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "SSLServer", "SBSSLServer", "TElSSLServer", "TLS1CalculateKeys", "Start");

		preMaster = (byte[])system.fpc_setlength_dynarr_generic(preMaster, new byte[48], false, true);
		SBBufferUtils.sbMove(FTLS1SecureParams.MasterSecret, 0, preMaster, 0, 48);
		localSeed = (byte[])system.fpc_setlength_dynarr_generic(localSeed, new byte[64], false, true);
		// Key expansion seeds with server random then client random. The master secret seed in
		// tls1CalculateMasterSecret uses the reverse order, and the two must not be swapped.
		SBBufferUtils.sbMove(FTLS1SecureParams.ServerRandom, 0, localSeed, 0, 32);
		SBBufferUtils.sbMove(FTLS1SecureParams.ClientRandom, 0, localSeed, 32, 32);
		localLabel = TByteArrayConst.assign(SBSSLConstants.SB_SSL_KEY_EXPANSION);
		// Key block size is twice the sum of IV, MAC and key sizes, one of each per direction. For
		// example, IV 16, MAC 20 and key 16 give 2*16 + 2*20 + 2*16 = 104 bytes. The & 0xff turns
		// each signed byte size into 0..255.
		i = ((FTLS1SecureParams.CipherSuite.IVSize & 0xff) << 1) +
		  ((FTLS1SecureParams.CipherSuite.HashSize & 0xff) << 1) + ((FTLS1SecureParams.CipherSuite.KeySize & 0xff) << 1);
		result = tls1PRF(preMaster, localLabel, localSeed, i);
		byte[][] tempObject = {localLabel};
		SBUtils.releaseArray(tempObject);
    localLabel = tempObject[0];

		// For DTLS, the old MAC secrets are kept before new keys replace them. Records from the
		// previous epoch can still be checked.
		if(FUseDTLS)
		{
			FTLS1SecureParams.PrevServerWriteMACSecret = SBBufferUtils.cloneArray(FTLS1SecureParams.ServerWriteMACSecret);
			FTLS1SecureParams.PrevClientWriteMACSecret = SBBufferUtils.cloneArray(FTLS1SecureParams.ClientWriteMACSecret);
		}

		FTLS1SecureParams.ClientWriteKey = (byte[])system.fpc_setlength_dynarr_generic(FTLS1SecureParams.ClientWriteKey, new byte[FTLS1SecureParams.CipherSuite.KeySize & 0xff], false, true);
		FTLS1SecureParams.ServerWriteKey = (byte[])system.fpc_setlength_dynarr_generic(FTLS1SecureParams.ServerWriteKey, new byte[FTLS1SecureParams.CipherSuite.KeySize & 0xff], false, true);
		FTLS1SecureParams.ClientWriteMACSecret = (byte[])system.fpc_setlength_dynarr_generic(FTLS1SecureParams.ClientWriteMACSecret, new byte[FTLS1SecureParams.CipherSuite.HashSize & 0xff], false, true);
		FTLS1SecureParams.ServerWriteMACSecret = (byte[])system.fpc_setlength_dynarr_generic(FTLS1SecureParams.ServerWriteMACSecret, new byte[FTLS1SecureParams.CipherSuite.HashSize & 0xff], false, true);
		FTLS1SecureParams.ClientWriteIV = (byte[])system.fpc_setlength_dynarr_generic(FTLS1SecureParams.ClientWriteIV, new byte[FTLS1SecureParams.CipherSuite.IVSize & 0xff], false, true);
		FTLS1SecureParams.ServerWriteIV = (byte[])system.fpc_setlength_dynarr_generic(FTLS1SecureParams.ServerWriteIV, new byte[FTLS1SecureParams.CipherSuite.IVSize & 0xff], false, true);

		// key block layout: client MAC, server MAC, client key, server key, client IV, server IV
		SBBufferUtils.sbMove(result, 0, FTLS1SecureParams.ClientWriteMACSecret, 0, FTLS1SecureParams.CipherSuite.HashSize & 0xff);
		SBBufferUtils.sbMove(result, FTLS1SecureParams.CipherSuite.HashSize & 0xff, FTLS1SecureParams.ServerWriteMACSecret, 0, FTLS1SecureParams.CipherSuite.HashSize & 0xff);
		SBBufferUtils.sbMove(result, (FTLS1SecureParams.CipherSuite.HashSize & 0xff) << 1, FTLS1SecureParams.ClientWriteKey, 0, FTLS1SecureParams.CipherSuite.KeySize & 0xff);
		SBBufferUtils.sbMove(result, ((FTLS1SecureParams.CipherSuite.HashSize & 0xff) << 1) + (FTLS1SecureParams.CipherSuite.KeySize & 0xff), FTLS1SecureParams.ServerWriteKey, 0, FTLS1SecureParams.CipherSuite.KeySize & 0xff);
		SBBufferUtils.sbMove(result, ((FTLS1SecureParams.CipherSuite.KeySize & 0xff) << 1) + ((FTLS1SecureParams.CipherSuite.HashSize & 0xff) << 1), FTLS1SecureParams.ClientWriteIV, 0, FTLS1SecureParams.CipherSuite.IVSize & 0xff);
		SBBufferUtils.sbMove(result, ((FTLS1SecureParams.CipherSuite.KeySize & 0xff) << 1) + ((FTLS1SecureParams.CipherSuite.HashSize & 0xff) << 1) + (FTLS1SecureParams.CipherSuite.IVSize & 0xff), FTLS1SecureParams.ServerWriteIV, 0, FTLS1SecureParams.CipherSuite.IVSize & 0xff);

		// Exportable suites replace the write keys and IVs taken from the key block with further
		// PRF outputs. The block values only serve as input to this step.
		if(FTLS1SecureParams.CipherSuite.Exportable)
		{
			// The final key length depends on the cipher: 8 bytes for ordinal 3, otherwise 16. The
			// same value becomes the new KeySize.
			if(FTLS1SecureParams.CipherSuite.EncryptAlgorithm.fpcOrdinal() == 3)
				i = 8;
			else
			  i = 16;

			preMaster = (byte[])system.fpc_setlength_dynarr_generic(preMaster, new byte[FTLS1SecureParams.CipherSuite.KeySize & 0xff], false, true);
			SBBufferUtils.sbMove(FTLS1SecureParams.ClientWriteKey, 0, preMaster, 0, FTLS1SecureParams.CipherSuite.KeySize & 0xff);
			localSeed = (byte[])system.fpc_setlength_dynarr_generic(localSeed, new byte[64], false, true);
			SBBufferUtils.sbMove(FTLS1SecureParams.ClientRandom, 0, localSeed, 0, 32);
			SBBufferUtils.sbMove(FTLS1SecureParams.ServerRandom, 0, localSeed, 32, 32);
			localLabel = TByteArrayConst.assign(SBSSLConstants.SB_SSL_CLIENT_WRITE_KEY);
			result = tls1PRF(preMaster, localLabel, localSeed, i);
			FTLS1SecureParams.ClientWriteKey = (byte[])system.fpc_setlength_dynarr_generic(FTLS1SecureParams.ClientWriteKey, new byte[i], false, true);
			byte[][] tempObject2 = {localLabel};
			SBUtils.releaseArray(tempObject2);
      localLabel = tempObject2[0];
			localLabel = TByteArrayConst.assign(SBSSLConstants.SB_SSL_SERVER_WRITE_KEY);

			SBBufferUtils.sbMove(result, 0, FTLS1SecureParams.ClientWriteKey, 0, i);
			// The buffer is reused for the server key. It must be overwritten only after the
			// client key has been copied out of result. This still works because preMaster keeps
			// its KeySize length from above and both keys share that length.
			SBBufferUtils.sbMove(FTLS1SecureParams.ServerWriteKey, 0, preMaster, 0, FTLS1SecureParams.CipherSuite.KeySize & 0xff);

			result = tls1PRF(preMaster, localLabel, localSeed, i);
			byte[][] tempObject3 = {localLabel};
			SBUtils.releaseArray(tempObject3);
      localLabel = tempObject3[0];
			FTLS1SecureParams.ServerWriteKey = (byte[])system.fpc_setlength_dynarr_generic(FTLS1SecureParams.ServerWriteKey, new byte[i], false, true);
 			SBBufferUtils.sbMove(result, 0, FTLS1SecureParams.ServerWriteKey, 0, i);
			// KeySize is overwritten here, so the exportable block must run only once per
			// derivation. The IV step below reads IVSize, not KeySize.
			FTLS1SecureParams.CipherSuite.KeySize = (byte)i;

			localLabel = TByteArrayConst.assign(SBSSLConstants.SB_SSL_IV_BLOCK);
			// Export IVs are drawn from an empty secret and the randoms alone. One call yields
			// both IVs: client first, then server.
			result = tls1PRF(SBUtils.emptyArray(), localLabel, localSeed, (FTLS1SecureParams.CipherSuite.IVSize & 0xff) << 1);
			byte[][] tempObject4 = {localLabel};
			SBUtils.releaseArray(tempObject4);
      localLabel = tempObject4[0];

			FTLS1SecureParams.ServerWriteIV = (byte[])system.fpc_setlength_dynarr_generic(FTLS1SecureParams.ServerWriteIV, new byte[FTLS1SecureParams.CipherSuite.IVSize & 0xff], false, true);
			FTLS1SecureParams.ClientWriteIV = (byte[])system.fpc_setlength_dynarr_generic(FTLS1SecureParams.ClientWriteIV, new byte[FTLS1SecureParams.CipherSuite.IVSize & 0xff], false, true);

			SBBufferUtils.sbMove(result, 0, FTLS1SecureParams.ClientWriteIV, 0, FTLS1SecureParams.CipherSuite.IVSize & 0xff);
			SBBufferUtils.sbMove(result, FTLS1SecureParams.CipherSuite.IVSize & 0xff, FTLS1SecureParams.ServerWriteIV, 0, FTLS1SecureParams.CipherSuite.IVSize & 0xff);
		}

		byte[][] tempObject2 = {result};
		SBUtils.releaseArray(tempObject2);
    result = tempObject2[0];
		byte[][] tempObject3 = {localSeed};
		SBUtils.releaseArray(tempObject3);
    localSeed = tempObject3[0];
		byte[][] tempObject4 = {preMaster};
		SBUtils.releaseArray(tempObject4);
    preMaster = tempObject4[0];
	}

  protected final void tls1InitializeKeys()
  {
    int algorithm = 32767;
    int macAlgorithm = 32767;
    TSBSymmetricCryptoMode kryptoMode = TSBSymmetricCryptoMode.cmDefault;
    
    if (SBDumper.Dumper != null && SBDumper.Dumper.getLevel().fpcOrdinal() != 0) SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "SSLServer","SBSSLServer","TElSSLServer", "TLS1InitializeKeys", "Start");
    
    // symmetric algorithm constant and crypto mode by the cipher suite's encryption algorithm
    switch (FTLS1SecureParams.CipherSuite.EncryptAlgorithm.fpcOrdinal())
    {
      case 0 : algorithm = 28682; break;
      case 1 : algorithm = 28673; break;
      case 2 : algorithm = 28676; break;
      case 3 : algorithm = 28674; break;
      case 4 : algorithm = 28675; break;
      case 5 : algorithm = 28692; break;
      case 6 : algorithm = 28677; break;
      case 7 : algorithm = 28679; break;
      case 8 :
      case 9 : algorithm = 28690; break;
      case 10 : algorithm = 28704; break;
      case 11 : algorithm = 28677; kryptoMode = TSBSymmetricCryptoMode.cmGCM; break;
      case 12 : algorithm = 28679; kryptoMode = TSBSymmetricCryptoMode.cmGCM; break;
      case 13 :
      case 14 : algorithm = 28690; kryptoMode = TSBSymmetricCryptoMode.cmGCM; break;
      case 15 : algorithm = 28708; macAlgorithm = 29462; kryptoMode = TSBSymmetricCryptoMode.cmAEADChaCha20Poly1305; break;
      default : break;
    }
    
    
    // deflate compression
    if (FCompressionAlgorithm == 1)
    {
      // Compression contexts are finalized before being set up again, so a renegotiation does not
      // initialize them twice.
      if (FZlibInitialized)
        finalizeZlib();
      
      // Level 9 is the strongest zlib compression level.
      SBZlib.initializeCompression(FTLS1ZlibOutputCtx, 9);
      SBZlib.initializeDecompression(FTLS1ZlibInputCtx);
      
      FZlibInitialized = true;
    }
    
    
    // Without DTLS the old cryptos are dropped; with DTLS they are kept as the previous set,
    // because records of the old epoch may still arrive.
    if (!FUseDTLS)
      resetCryptos();
    else
    {
      resetPrevCryptos();
      saveCryptos();
    }
    
    try
    {
      TElSymmetricCryptoFactory factory = new TElSymmetricCryptoFactory();
      try
      {
        FInputCrypto = factory.createInstance(algorithm, macAlgorithm, kryptoMode);
        FOutputCrypto = factory.createInstance(algorithm, macAlgorithm, kryptoMode);
      }
      finally
      {
        // The factory is released in finally, so it is freed even when createInstance throws.
        Object [] tempObject = new Object[] {factory};
        SBUtils.freeAndNil(tempObject); factory = (TElSymmetricCryptoFactory) tempObject[0];
      }
    }
    catch (Exception E)
    {
      // The exception is thrown again only when the default handler asks for it; otherwise a null
      // crypto leads to the error branch below.
      if (SBBaseClasses.defaultExceptionHandler(E, getInternalObjectID()))
        throw E;
    }
    
    
    if ((FInputCrypto != null) && (FOutputCrypto != null))
    {
      
      try
      {
        FInputKeyMaterial = new TElSymmetricKeyMaterial(null);
        FInputKeyMaterial.setKey(FTLS1SecureParams.ClientWriteKey);
        // AEAD suites set no fixed IV, because their nonces are set for each record.
        if (!FTLS1SecureParams.CipherSuite.AEADCipher)
          FInputKeyMaterial.setIV(FTLS1SecureParams.ClientWriteIV);
        FOutputKeyMaterial = new TElSymmetricKeyMaterial(null);
        FOutputKeyMaterial.setKey(FTLS1SecureParams.ServerWriteKey);
        
        if (!FTLS1SecureParams.CipherSuite.AEADCipher)
          FOutputKeyMaterial.setIV(FTLS1SecureParams.ServerWriteIV);
        
        FInputCrypto.setKeyMaterial(FInputKeyMaterial);
        FInputCrypto.setPadding(TSBSymmetricCipherPadding.cpNone);
        FOutputCrypto.setKeyMaterial(FOutputKeyMaterial);
        FOutputCrypto.setPadding(TSBSymmetricCipherPadding.cpNone);
        
        FInputCrypto.initializeDecryption();
        FOutputCrypto.initializeEncryption();
        
        // The cipher suite is copied to PrevCipherSuite only after both cryptos are initialized.
        FTLS1SecureParams.CipherSuite.fpcDeepCopy(FTLS1SecureParams.PrevCipherSuite);
      }
      catch (Exception E)
      {
        if (SBBaseClasses.defaultExceptionHandler(E, getInternalObjectID()))
          throw E;
        doError(SBSSLCommon.convertAlertDescriptionToErrorCode(TSBAlertDescription.adIllegalParameter), true, false);
        doCloseConnection(TSBCloseReason.crError);
        // FError stays set after the connection is closed because of an alert, so later processing
        // can tell that key setup failed.
        FError = true;
      }
    }
    else
    {
      doError(SBSSLCommon.convertAlertDescriptionToErrorCode(TSBAlertDescription.adIllegalParameter), true, false);
      doCloseConnection(TSBCloseReason.crError);
      FError = true;
    }
  }

  protected final boolean tls1Decrypt(byte recordType, byte[][] buffer, int offset, int[] size, boolean prevDecryption, int version, long sequenceNum)
  {
    boolean Result = true;
    final byte[] Tag = new byte[16];


    final int contentType = recordType & 0xFF;
    
    byte[] authData = new byte[0];
    byte[] nonce = new byte[0];
    try
    {
      
      if (SBDumper.Dumper != null && SBDumper.Dumper.getLevel().fpcOrdinal() != 0)
      {
        SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "SSLServer","SBSSLServer","TElSSLServer", "TLS1Decrypt", "Buffer: ");
        SBDumper.Dumper.writeBinary(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "SSLServer","SBSSLServer","TElSSLServer",  "TLS1Decrypt", buffer[0], 0, size[0]);
      }

      int processed = 0; byte[] ref0[];
      TElSymmetricCrypto crypto;
      int explicitIVSize;
      if (prevDecryption)
      {
        // prevDecryption selects the crypto and IV size of the previous cipher suite, so records
        // sent before a key change can still be read.
        crypto = FPrevInputCrypto;
        explicitIVSize = FTLS1SecureParams.PrevCipherSuite.IVSize & 0xFF;
      }
      else
      {
        crypto = FInputCrypto;
        explicitIVSize = FTLS1SecureParams.CipherSuite.IVSize & 0xFF;
      }
      if (crypto != null)
      {
        // ChaCha20-Poly1305 AEAD
        if (crypto.getMode().fpcOrdinal() == 7)
        {
          if (size[0] >= 16)
          {
            // Nonce and additional data are built from the client endpoint because this server
            // decrypts what the client wrote, keyed by the last packet epoch and the record
            // sequence number.
            nonce = tls1BuildChaChaNonce(TSBEndPoint.epClient, FTLS1LastPacketEpoch, sequenceNum);
            authData = tls1GenerateAEADAdditionalData(TSBEndPoint.epClient, (byte)contentType, size[0] - 16, version, sequenceNum);
            crypto.setTagSize(16);
            crypto.setNonce(nonce);
            ((TElAEADChaCha20Poly1305SymmetricCrypto)crypto).setAAD(authData);
            // The 16-byte Poly1305 tag is excluded from the ciphertext length, so a 40-byte record
            // yields 24 bytes of plaintext; records shorter than 16 bytes are left as they are and
            // still return true.
            int newSize = size[0] - 16;
            // the tag is the last 16 bytes of the record
            SBBufferUtils.sbMove(buffer[0], offset + newSize, Tag, 0, 16);
            
            ((TElAEADChaCha20Poly1305SymmetricCrypto)(crypto)).setTag(Tag);
            ((TElAEADChaCha20Poly1305SymmetricCrypto)(crypto)).setPoly1305Mode(TSBPoly1305Mode.pmDefault);
            processed = newSize;
            try
            {
              ref0 = new byte[][] { FDecBuffer }; 
              processed = crypto.decryptUpdate(buffer[0], offset, newSize, ref0, 0, newSize);
              FDecBuffer = ref0[0];
              SBBufferUtils.sbMove(FDecBuffer, 0, buffer[0], offset, processed);
              size[0] = processed;  
            }
            catch (Exception E)
            {
              if (SBDumper.Dumper != null && SBDumper.Dumper.getLevel().fpcOrdinal() != 0) SBDumper.Dumper.writeException(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(),"SSLServer", "SBSSLServer","TElSSLServer", "TLS1Decrypt", E);
              // On a failed decryption size becomes the full ciphertext length without the tag, so
              // callers must check the false result rather than the size.
              size[0] = processed;
              Result = false;
            }
          }
        }
        else if (crypto.getMode().fpcOrdinal() != 5)
        {
          ref0 = new byte[][] { FDecBuffer };
          // The output limit adds the explicit IV size to the record size, and size is not updated
          // on this path.
          processed = crypto.decryptUpdate(buffer[0], offset, size[0], ref0, 0, explicitIVSize + size[0]);
          FDecBuffer = ref0[0];
          SBBufferUtils.sbMove(FDecBuffer, 0, buffer[0], offset, processed);
          if (SBDumper.Dumper != null && SBDumper.Dumper.getLevel().fpcOrdinal() != 0) SBDumper.Dumper.writeBinary(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "SSLServer","SBSSLServer","TElSSLServer",  "TLS1Decrypt", buffer[0], offset, processed);
        }
        // AEAD mode with an explicit 8-byte nonce
        else if (size[0] >= 8)
        {
          nonce = tls1BuildRemoteAEADNonce(buffer[0], offset, 8);
          // neither the explicit nonce (8) nor the tag (16) counts as plaintext
          authData = tls1GenerateAEADAdditionalData(TSBEndPoint.epClient, (byte)contentType, size[0] - 24, version, sequenceNum);
          crypto.setTagSize(16);
          crypto.setNonce(nonce);
          int aadLength = (authData != null ? authData.length : 0);
          // the first call only queries the output size
          ref0 = new byte[][] { new byte[0] };
          // The second call writes into FDecBuffer using the size returned by the first one, so
          // the order of these two calls matters.
          processed = crypto.decryptAEAD(authData, 0, aadLength, buffer[0], offset + 8, size[0] - 8, ref0, 0, 0);

          ref0 = new byte[][] { FDecBuffer };
          processed = crypto.decryptAEAD(authData, 0, aadLength, buffer[0], offset + 8, size[0] - 8, ref0, 0, processed);
          FDecBuffer = ref0[0];

          // A negative result from decryptAEAD is taken as an authentication failure; the record
          // is left untouched and size is not updated.
          if (processed < 0)
          {
            Result = false;
            return Result;
          }
          // Plaintext is copied back to the start of the record, over the explicit nonce, so
          // callers read it from offset.
          SBBufferUtils.sbMove(FDecBuffer, 0, buffer[0], offset, processed);
          
          size[0] = processed;
        }
      }
      
      return Result;
      
    }
    finally
    {
      // The additional data is released in finally, on both the normal and the early return path.
      byte[][] tempArray9 = new byte[][] {authData};
      SBUtils.releaseArray(tempArray9); authData = tempArray9[0];
    }
  }

  protected final void tls1Encrypt(byte ContentType, byte[] Buf, int BufOffset, int Size, byte[] ExtraBuffer, byte[][] OutBuffer, int OutBufferOffset, TSBInteger OutSize, boolean Prev, int RecordIndex)
  {
    byte[] padding = new byte[0];
    byte[] iv = new byte[0];
    byte[] tagBuffer = new byte[0];
    byte[] explicitNonce = new byte[0];
    byte[] aad = new byte[0];
    byte[] nonce;
    int prefixLength = ExtraBuffer != null ? ExtraBuffer.length : 0;
    // A dumper level ordinal of 0 turns off the input dump. The check comes first, so the binary
    // dumps cost nothing when logging is off.
    if(SBDumper.Dumper != null && SBDumper.Dumper.getLevel().fpcOrdinal() != 0)
    {
      SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "SSLServer", "SBSSLServer", "TElSSLServer", "TLS1Encrypt", "Input: ");
      SBDumper.Dumper.writeBinary(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "SSLServer", "SBSSLServer", "TElSSLServer", "TLS1Encrypt", Buf, 0, Size);
      SBDumper.Dumper.writeBinary(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "SSLServer", "SBSSLServer", "TElSSLServer", "TLS1Encrypt", ExtraBuffer, 0, prefixLength);
    }
    // When Prev is set, FPrevOutputCrypto is used instead of FOutputCrypto. Every later call in
    // this method goes through ACrypto.
    TElSymmetricCrypto ACrypto = !Prev ? FOutputCrypto : FPrevOutputCrypto;
    // mode 7: ChaCha20-Poly1305
    if (ACrypto.getMode().fpcOrdinal() == 7)
    {
      // The ChaCha20 nonce comes from the record index alone. No nonce bytes go into the output,
      // which holds only the ciphertext followed by the tag.
      nonce = tls1BuildChaChaNonce(TSBEndPoint.epServer, RecordIndex, 0L);
      aad = tls1GenerateAEADAdditionalData(TSBEndPoint.epServer, ContentType, Size, RecordIndex, 0L);
      ACrypto.setTagSize(16);
      ACrypto.setNonce(nonce);
      TElAEADChaCha20Poly1305SymmetricCrypto AEADACrypto = (TElAEADChaCha20Poly1305SymmetricCrypto)ACrypto;
      AEADACrypto.setAAD(aad);
      AEADACrypto.setPoly1305Mode(TSBPoly1305Mode.pmDefault);
      byte[][] decBufferRef = new byte[1][];
      system.fpc_initialize_array_dynarr(decBufferRef, 0);
      decBufferRef[0] = FDecBuffer;
      // The callee may reallocate FDecBuffer, so the reference is read back before the ciphertext
      // is copied into OutBuffer.
      int encryptedSize = ACrypto.encryptUpdate(Buf, BufOffset, Size, decBufferRef, 0, Size);
      FDecBuffer = decBufferRef[0];
      SBBufferUtils.sbMove(FDecBuffer, 0, OutBuffer[0], OutBufferOffset, encryptedSize);
      tagBuffer = (byte[])system.fpc_setlength_dynarr_generic(tagBuffer, new byte[ACrypto.getTagSize()], false, true);
      for(int i = 0; i <= ACrypto.getTagSize() - 1; i++)
      {
        // The tag is copied byte by byte from the AEAD object, and then placed right after the
        // ciphertext.
        tagBuffer[i] = (byte)(AEADACrypto.getTag_2()[i] & 0xff);
      }
      SBBufferUtils.sbMove(tagBuffer, 0, OutBuffer[0], OutBufferOffset + encryptedSize, ACrypto.getTagSize());
      // The reported size is the ciphertext length plus the 16-byte tag.
      TSBInteger.assign(encryptedSize + ACrypto.getTagSize()).fpcDeepCopy(OutSize);
    }
    // mode 5: other AEAD ciphers with an explicit nonce
    else if (ACrypto.getMode().fpcOrdinal() == 5)
    {
      byte[][] explicitNonceRef = new byte[1][];
      system.fpc_initialize_array_dynarr(explicitNonceRef, 0);
      explicitNonceRef[0] = explicitNonce;
      // The explicit nonce is returned through the reference and is written in front of the
      // ciphertext. The layout is explicit nonce, then ciphertext and tag.
      nonce = tls1GenerateAEADNonce(explicitNonceRef);
      explicitNonce = explicitNonceRef[0];
      int explicitNonceLength = explicitNonce != null ? explicitNonce.length : 0;
      aad = tls1GenerateAEADAdditionalData(TSBEndPoint.epServer, ContentType, Size, RecordIndex, 0L);
      ACrypto.setTagSize(16);
      ACrypto.setNonce(nonce);
      // output capacity passed to the AEAD encryption
      TSBInteger.assign(15360).fpcDeepCopy(OutSize);
      SBBufferUtils.sbMove(explicitNonce, 0, OutBuffer[0], OutBufferOffset, explicitNonceLength);
      int aadLength = aad != null ? aad.length : 0;
      byte[][] outBufferRef = new byte[1][];
      system.fpc_initialize_array_dynarr(outBufferRef, 0);
      outBufferRef[0] = OutBuffer[0];
      // OutSize goes in as the capacity and is then overwritten with the encrypted length, plus
      // the explicit nonce length.
      int encryptedSize = ACrypto.encryptAEAD(aad, 0, aadLength, Buf, BufOffset, Size, outBufferRef, OutBufferOffset + explicitNonceLength, TSBInteger.assign(OutSize));
      OutBuffer[0] = outBufferRef[0];
      TSBInteger.assign(encryptedSize).fpcDeepCopy(OutSize);
      TSBInteger.plus(OutSize, explicitNonceLength).fpcDeepCopy(OutSize);
    }
    else
    {
      int IVLength;
      int paddingLength;
      // Stream ciphers use neither padding nor an explicit IV, so both lengths are 0.
      if(!ACrypto.getIsStreamCipher())
      {
        // an explicit IV is sent only for protocol versions 8 and 16
        short version = FVersion;
        if(version != 8 && version != 16)
        {
          IVLength = 0;
        }
        else
        {
          IVLength = ACrypto.getBlockSize();
        }
        // Padding always fills up to the next block boundary, so it is never zero. For example,
        // with a block size of 16, Size 20, a prefix of 20 and an IV of 16, the total is 56, 56 %
        // 16 = 8, and the padding is 8. An input that is already aligned gets a full block of 16.
        paddingLength = ACrypto.getBlockSize() - ((Size + prefixLength + IVLength) % ACrypto.getBlockSize());
      }
      else
      {
        paddingLength = 0;
        IVLength = 0;
      }
      // This is only an upper bound on the output size. It is replaced by the real byte count once
      // all the encryptUpdate calls have run.
      TSBInteger.assign(Size + prefixLength + paddingLength + IVLength + ACrypto.getBlockSize()).fpcDeepCopy(OutSize);
      iv = (byte[])system.fpc_setlength_dynarr_generic(iv, new byte[IVLength], false, true);
      // A fresh random IV is made for each record. When IVLength is 0, nothing is generated and
      // nothing is written.
      SBRandom.sbRndGenerate(iv, 0, IVLength);
      padding = (byte[])system.fpc_setlength_dynarr_generic(padding, new byte[paddingLength], false, true);
      for(int i = 0; i <= paddingLength - 1; i++)
      {
        // Every padding byte holds paddingLength - 1, so the last byte tells the receiver how many
        // padding bytes come before it. Its value runs from 0 to blockSize - 1.
        padding[i] = (byte)((paddingLength - 1) & 0xff);
      }
      // encrypt IV
      int written;
      if(IVLength <= 0)
      {
        written = 0;
      }
      else
      {
        byte[][] ivOutRef = new byte[1][];
        system.fpc_initialize_array_dynarr(ivOutRef, 0);
        ivOutRef[0] = OutBuffer[0];
        written = ACrypto.encryptUpdate(iv, 0, IVLength, ivOutRef, OutBufferOffset, ACrypto.getBlockSize() + IVLength);
        OutBuffer[0] = ivOutRef[0];
      }
      // encrypt data
      byte[][] dataOutRef = new byte[1][];
      system.fpc_initialize_array_dynarr(dataOutRef, 0);
      dataOutRef[0] = OutBuffer[0];
      int dataWritten = ACrypto.encryptUpdate(Buf, BufOffset, Size, dataOutRef, OutBufferOffset + written, Size + ACrypto.getBlockSize());
      OutBuffer[0] = dataOutRef[0];
      written += dataWritten;
      // encrypt extra buffer
      byte[][] extraOutRef = new byte[1][];
      system.fpc_initialize_array_dynarr(extraOutRef, 0);
      extraOutRef[0] = OutBuffer[0];
      int extraWritten = ACrypto.encryptUpdate(ExtraBuffer, 0, prefixLength, extraOutRef, OutBufferOffset + written, prefixLength + FOutputCrypto.getBlockSize());
      OutBuffer[0] = extraOutRef[0];
      written += extraWritten;
      // encrypt padding
      if(paddingLength > 0)
      {
        byte[][] paddingOutRef = new byte[1][];
        system.fpc_initialize_array_dynarr(paddingOutRef, 0);
        paddingOutRef[0] = OutBuffer[0];
        int paddingWritten = ACrypto.encryptUpdate(padding, 0, paddingLength, paddingOutRef, OutBufferOffset + written, ACrypto.getBlockSize() + paddingLength);
        OutBuffer[0] = paddingOutRef[0];
        written += paddingWritten;
      }
      TSBInteger.assign(written).fpcDeepCopy(OutSize);
      if(SBDumper.Dumper != null && SBDumper.Dumper.getLevel().fpcOrdinal() != 0)
      {
        SBDumper.Dumper.writeBinary(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "SSLServer", "SBSSLServer", "TElSSLServer", "TLS1Encrypt", OutBuffer[0], OutBufferOffset, TSBInteger.assign(OutSize));
      }
    }
    // The temporary arrays are released on every path. In branches that never set them, they are
    // still the empty arrays allocated at the start.
    byte[][] outPaddingRef = new byte[1][];
    system.fpc_initialize_array_dynarr(outPaddingRef, 0);
    outPaddingRef[0] = padding;
    SBUtils.releaseArray(outPaddingRef);
    padding = outPaddingRef[0];
    byte[][] outIVRef = new byte[1][];
    system.fpc_initialize_array_dynarr(outIVRef, 0);
    outIVRef[0] = iv;
    SBUtils.releaseArray(outIVRef);
    iv = outIVRef[0];
    byte[][] outExplicitNonceRef = new byte[1][];
    system.fpc_initialize_array_dynarr(outExplicitNonceRef, 0);
    outExplicitNonceRef[0] = explicitNonce;
    SBUtils.releaseArray(outExplicitNonceRef);
    explicitNonce = outExplicitNonceRef[0];
    byte[][] outAadRef = new byte[1][];
    system.fpc_initialize_array_dynarr(outAadRef, 0);
    outAadRef[0] = aad;
    SBUtils.releaseArray(outAadRef);
    aad = outAadRef[0];
  }

	  /**
	   * Computes the record MAC over seq number (8 bytes), type (1), version (2), length (2) and
	   * the data, keyed with the write MAC secret of endPoint; result goes to output[0] and its
	   * length to outputLength[0]. The epoch and seqnum arguments are used only under DTLS; plain
	   * TLS takes the stored per-side counter instead.
	   */
	  protected final void tls1CalculateMAC(byte[] data, int offset, int length, byte type, TSBEndPoint endPoint, final byte[][] output, final int[] outputLength, int epoch, long seqnum)
	  {
		int typecodeatype = type & 0xff;

		byte[] macsecret = new byte[0];
		byte[] mac = new byte[0];
		byte[] numstream = new byte[0];
		byte[] version = new byte[0];
		byte[] lenstream = new byte[0];
		byte[] typestream = new byte[0];
		  
		TSBDigestAlgorithm dalgo = TSBDigestAlgorithm.daNULL;
		if (((obnorix.Base.SBDumper.Dumper != null) && (obnorix.Base.SBDumper.Dumper.getLevel().fpcOrdinal() != 0)))
			obnorix.Base.SBDumper.Dumper.writeString(obnorix.Base.TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "SSLServer", "SBSSLServer", "TElSSLServer", "TLS1CalculateMAC", "Start");

		numstream = (byte[])system.fpc_setlength_dynarr_generic(numstream, new byte[8], false, true);
		version = (byte[])system.fpc_setlength_dynarr_generic(version, new byte[2], false, true);
		lenstream = (byte[])system.fpc_setlength_dynarr_generic(lenstream, new byte[2], false, true);
		typestream = (byte[])system.fpc_setlength_dynarr_generic(typestream, new byte[1], false, true);
		int keysize;
		int hsize;
		// While FSecureHandshake is set the previous cipher suite's digest and key sizes are used,
		// so records of a renegotiation keep the MAC of the suite still active on the wire.
		if (!FSecureHandshake)
		{
		  dalgo = FTLS1SecureParams.CipherSuite.DigestAlgorithm;

		  keysize = FTLS1SecureParams.CipherSuite.HashSize & 0xff;
		  hsize = FTLS1SecureParams.CipherSuite.RealHashSize & 0xff;
		}
		else
		{
		  dalgo = FTLS1SecureParams.PrevCipherSuite.DigestAlgorithm;

		  keysize = FTLS1SecureParams.PrevCipherSuite.HashSize & 0xff;
		  hsize = FTLS1SecureParams.PrevCipherSuite.RealHashSize & 0xff;
		}
		int realhashid;

		// Ordinal 1 takes the 16-byte branch and ordinal 2 the 20-byte branch; ordinals 3 to 5
		// give 32, 48 and 64 bytes, and any other ordinal yields an empty output with length 0.
		if (dalgo.fpcOrdinal() != 1)
		{
			if (dalgo.fpcOrdinal() != 2)
			{
				// MAC length and HMAC algorithm follow the digest algorithm; 32767 means unsupported
				if (dalgo.fpcOrdinal() != 3)
				{
					if (dalgo.fpcOrdinal() != 4)
					{
						if (dalgo.fpcOrdinal() != 5)
						{
							output[0] = obnorix.Base.SBUtils.emptyArray();
							outputLength[0] = 0;
							realhashid = 32767;
						}
						else
						{
							outputLength[0] = 64;
							realhashid = 29445;
						}
					}
					else
					{
						outputLength[0] = 48;
						realhashid = 29444;
					}
				}
				else
				{
					outputLength[0] = 32;
					realhashid = 29443;
				}
				// Only a known digest reaches the HMAC; the unsupported case has already set an
				// empty output and skips the rest.
				if (realhashid != 32767)
				{
					// The MAC key is keysize (HashSize) bytes, which may differ from the truncated
					// output size hsize used at the end.
					macsecret = (byte[])system.fpc_setlength_dynarr_generic(macsecret, new byte[keysize], false, true);
					if (endPoint.fpcOrdinal() != 1)
					{
					  // Under DTLS a record from an older epoch must be checked with the previous
					  // key, so the current key is used only when the epoch matches the one stored
					  // for that side.
					  if ((!FUseDTLS) || (FTLS1ClientEpoch == epoch))
					    obnorix.Base.SBBufferUtils.sbMove(FTLS1SecureParams.ClientWriteMACSecret, 0, macsecret, 0, keysize);
					  else
					    obnorix.Base.SBBufferUtils.sbMove(FTLS1SecureParams.PrevClientWriteMACSecret, 0, macsecret, 0, keysize);
					}
					else if ((!FUseDTLS) || (FTLS1ServerEpoch == epoch))
					  obnorix.Base.SBBufferUtils.sbMove(FTLS1SecureParams.ServerWriteMACSecret, 0, macsecret, 0, keysize);
					else
					  obnorix.Base.SBBufferUtils.sbMove(FTLS1SecureParams.PrevServerWriteMACSecret, 0, macsecret, 0, keysize);

					// For plain TLS the caller's seqnum is ignored and replaced by the counter
					// kept for the side that sent the record.
					if (!FUseDTLS)
					{
						if (endPoint.fpcOrdinal() != 1)
							seqnum = FClientSeqNum;
						else
							seqnum = FServerSeqNum;
					}
					else
					{
						// DTLS: the epoch goes into the upper 16 bits of the sequence number
						if ((short)(getOptions() & 2) == 0)
							seqnum = seqnum | (long)(epoch) << 48;
					}
					// Sequence number is written big-endian into 8 bytes as the MAC input expects.
					numstream[0] = (byte)(((int)(seqnum >>> 56)) & 0xff);
					numstream[1] = (byte)(((int)(seqnum >>> 48)) & 0xff);
					numstream[2] = (byte)(((int)(seqnum >>> 40)) & 0xff);
					numstream[3] = (byte)(((int)(seqnum >>> 32)) & 0xff);
					numstream[4] = (byte)(((int)(seqnum >>> 24)) & 0xff);
					numstream[5] = (byte)(((int)(seqnum >>> 16)) & 0xff);
					numstream[6] = (byte)(((int)(seqnum >>> 8)) & 0xff);
					numstream[7] = (byte)(((int)(seqnum)) & 0xff);

					// With DTLS and option bit 2 the version bytes are fixed at 3.1 instead of the
					// negotiated FSSLVersion.
					if ((!FUseDTLS) || ((short)(getOptions() & 2) != 2))
					{
					  version[0] = (byte)(FSSLVersion.Major & 0xff);
					  version[1] = (byte)(FSSLVersion.Minor & 0xff);
					}
					else
					{
					  version[0] = 3;
					  version[1] = 1;
					}
					// Length goes out as 16 bits big-endian, so only the low 16 bits of length
					// count; the HMAC still reads all length bytes of data.
					lenstream[0] = (byte)(length >>> 8 & 0xff);
					lenstream[1] = (byte)(length & 0xff);
					typestream[0] = (byte)typecodeatype;
					obnorix.Base.TElHMACKeyMaterial hmkeymaterial = new obnorix.Base.TElHMACKeyMaterial(null);
					hmkeymaterial.setKey(macsecret);
					obnorix.Base.TElHashFunction hf = new obnorix.Base.TElHashFunction(realhashid, hmkeymaterial);
					hf.update(numstream, 0, 8);
					hf.update(typestream, 0, 1);
					hf.update(version, 0, 2);
					hf.update(lenstream, 0, 2);
					hf.update(data, offset, length);
					// The order of the five updates is part of the MAC format; reordering them
					// changes every MAC and breaks interoperation.
					mac = hf.finish();

					java.lang.Object[] tempObjects = { hf };
					obnorix.Base.SBUtils.freeAndNil(tempObjects);
					hf = (obnorix.Base.TElHashFunction)tempObjects[0];

					java.lang.Object[] tempObjects2 = { hmkeymaterial };
					obnorix.Base.SBUtils.freeAndNil(tempObjects2);
					hmkeymaterial = (obnorix.Base.TElHMACKeyMaterial)tempObjects2[0];

					// Copies into output[0] as the caller gave it, so output[0] must already hold
					// at least outputLength[0] bytes; it is resized only after the copy.
					obnorix.Base.SBBufferUtils.sbMove(mac, 0, output[0], 0, outputLength[0]);
				}
			}
			else
			{
				macsecret = (byte[])system.fpc_setlength_dynarr_generic(macsecret, new byte[keysize], false, true);
				if (endPoint.fpcOrdinal() != 1)
				{
				  if ((!FUseDTLS) || (FTLS1ClientEpoch == epoch))
				    obnorix.Base.SBBufferUtils.sbMove(FTLS1SecureParams.ClientWriteMACSecret, 0, macsecret, 0, keysize);
				  else
				    obnorix.Base.SBBufferUtils.sbMove(FTLS1SecureParams.PrevClientWriteMACSecret, 0, macsecret, 0, keysize);
				}
				else if ((!FUseDTLS) || (FTLS1ServerEpoch == epoch))
				  obnorix.Base.SBBufferUtils.sbMove(FTLS1SecureParams.ServerWriteMACSecret, 0, macsecret, 0, keysize);
				else
				  obnorix.Base.SBBufferUtils.sbMove(FTLS1SecureParams.PrevServerWriteMACSecret, 0, macsecret, 0, keysize);

				if (!FUseDTLS)
				{
					if (endPoint.fpcOrdinal() != 1)
						seqnum = FClientSeqNum;
					else
						seqnum = FServerSeqNum;
				}
				else
				{
					if ((short)(getOptions() & 2) == 0)
						seqnum = seqnum | (long)(epoch) << 48;
				}
				numstream[0] = (byte)(((int)(seqnum >>> 56)) & 0xff);
				numstream[1] = (byte)(((int)(seqnum >>> 48)) & 0xff);
				numstream[2] = (byte)(((int)(seqnum >>> 40)) & 0xff);
				numstream[3] = (byte)(((int)(seqnum >>> 32)) & 0xff);
				numstream[4] = (byte)(((int)(seqnum >>> 24)) & 0xff);
				numstream[5] = (byte)(((int)(seqnum >>> 16)) & 0xff);
				numstream[6] = (byte)(((int)(seqnum >>> 8)) & 0xff);
				numstream[7] = (byte)(((int)(seqnum)) & 0xff);

				if ((!FUseDTLS) || ((short)(getOptions() & 2) != 2))
				{
				  version[0] = (byte)(FSSLVersion.Major & 0xff);
				  version[1] = (byte)(FSSLVersion.Minor & 0xff);
				}
				else
				{
				  version[0] = 3;
				  version[1] = 1;
				}
				lenstream[0] = (byte)(length >>> 8 & 0xff);
				lenstream[1] = (byte)(length & 0xff);
				typestream[0] = (byte)typecodeatype;
				obnorix.Base.TElHMACKeyMaterial hmkeymaterial = new obnorix.Base.TElHMACKeyMaterial(null);
				hmkeymaterial.setKey(macsecret);
				obnorix.Base.TElHashFunction hf = new obnorix.Base.TElHashFunction(29441, hmkeymaterial);
				hf.update(numstream, 0, 8);
				hf.update(typestream, 0, 1);
				hf.update(version, 0, 2);
				hf.update(lenstream, 0, 2);
				hf.update(data, offset, length);
				mac = hf.finish();

				java.lang.Object[] tempObjects = { hf };
				obnorix.Base.SBUtils.freeAndNil(tempObjects);
				hf = (obnorix.Base.TElHashFunction)tempObjects[0];
	
				java.lang.Object[] tempObjects2 = { hmkeymaterial };
				obnorix.Base.SBUtils.freeAndNil(tempObjects2);
				hmkeymaterial = (obnorix.Base.TElHMACKeyMaterial)tempObjects2[0];

				obnorix.Base.SBBufferUtils.sbMove(mac, 0, output[0], 0, 20);
				outputLength[0] = 20;
			}
		}
		else
		{
			macsecret = (byte[])system.fpc_setlength_dynarr_generic(macsecret, new byte[keysize], false, true);
			if (endPoint.fpcOrdinal() != 1)
			{
			  if ((!FUseDTLS) || (FTLS1ClientEpoch == epoch))
			    obnorix.Base.SBBufferUtils.sbMove(FTLS1SecureParams.ClientWriteMACSecret, 0, macsecret, 0, keysize);
			  else
			    obnorix.Base.SBBufferUtils.sbMove(FTLS1SecureParams.PrevClientWriteMACSecret, 0, macsecret, 0, keysize);
			}
			else if ((!FUseDTLS) || (FTLS1ServerEpoch == epoch))
			  obnorix.Base.SBBufferUtils.sbMove(FTLS1SecureParams.ServerWriteMACSecret, 0, macsecret, 0, keysize);
			else
			  obnorix.Base.SBBufferUtils.sbMove(FTLS1SecureParams.PrevServerWriteMACSecret, 0, macsecret, 0, keysize);
			if (!FUseDTLS)
			{
				if (endPoint.fpcOrdinal() != 1)
					seqnum = FClientSeqNum;
				else
					seqnum = FServerSeqNum;
			}
			else
			{
				// Same epoch prefix rule as in the other branches, again suppressed by option bit
				// 2.
				if ((short)(getOptions() & 2) == 0)
					seqnum = seqnum | (long)(epoch) << 48;
			}
			numstream[0] = (byte)(((int)(seqnum >>> 56)) & 0xff);
			numstream[1] = (byte)(((int)(seqnum >>> 48)) & 0xff);
			numstream[2] = (byte)(((int)(seqnum >>> 40)) & 0xff);
			numstream[3] = (byte)(((int)(seqnum >>> 32)) & 0xff);
			numstream[4] = (byte)(((int)(seqnum >>> 24)) & 0xff);
			numstream[5] = (byte)(((int)(seqnum >>> 16)) & 0xff);
			numstream[6] = (byte)(((int)(seqnum >>> 8)) & 0xff);
			numstream[7] = (byte)(((int)(seqnum)) & 0xff);

			// This branch always uses the negotiated version, without the DTLS fixed-version
			// option of the other branches.
			version[0] = (byte)(FSSLVersion.Major & 0xff);
			version[1] = (byte)(FSSLVersion.Minor & 0xff);
			lenstream[0] = (byte)(length >>> 8 & 0xff);
			lenstream[1] = (byte)(length & 0xff);
			typestream[0] = (byte)typecodeatype;
			obnorix.Base.TElHMACKeyMaterial hmkeymaterial = new obnorix.Base.TElHMACKeyMaterial(null);
			hmkeymaterial.setKey(macsecret);
			obnorix.Base.TElHashFunction hf = new obnorix.Base.TElHashFunction(29446, hmkeymaterial);
			hf.update(numstream, 0, 8);
			hf.update(typestream, 0, 1);
			hf.update(version, 0, 2);
			hf.update(lenstream, 0, 2);
			hf.update(data, offset, length);
			mac = hf.finish();

			java.lang.Object[] tempObjects = { hf };
			obnorix.Base.SBUtils.freeAndNil(tempObjects);
			hf = (obnorix.Base.TElHashFunction)tempObjects[0];

			java.lang.Object[] tempObjects2 = { hmkeymaterial };
			obnorix.Base.SBUtils.freeAndNil(tempObjects2);
			hmkeymaterial = (obnorix.Base.TElHMACKeyMaterial)tempObjects2[0];

			obnorix.Base.SBBufferUtils.sbMove(mac, 0, output[0], 0, 16);
			outputLength[0] = 16;
		}
		// Trims the MAC to RealHashSize when that is shorter, e.g. 20 bytes down to 10 for a
		// truncated-HMAC suite; the empty unsupported result is left untouched.
		if (outputLength[0] > 0)
		{
			outputLength[0] = obnorix.Base.SBUtils.min(outputLength[0], hsize);
			output[0] = (byte[])system.fpc_setlength_dynarr_generic(output[0], new byte[outputLength[0]], false, true);
		}
		// The temporary key and header buffers are released once the MAC is out so the MAC secret
		// copy does not linger.
		byte[][] tempArray = new byte[1][];
		system.fpc_initialize_array_dynarr(tempArray, 0);
		tempArray[0] = macsecret;
		obnorix.Base.SBUtils.releaseArray(tempArray);
		macsecret = tempArray[0];
		byte[][] tempArray2 = new byte[1][];
		system.fpc_initialize_array_dynarr(tempArray2, 0);
		tempArray2[0] = mac;
		obnorix.Base.SBUtils.releaseArray(tempArray2);
		mac = tempArray2[0];
		byte[][] tempArray3 = new byte[1][];
		system.fpc_initialize_array_dynarr(tempArray3, 0);
		tempArray3[0] = numstream;
		obnorix.Base.SBUtils.releaseArray(tempArray3);
		numstream = tempArray3[0];
		byte[][] tempArray4 = new byte[1][];
		system.fpc_initialize_array_dynarr(tempArray4, 0);
		tempArray4[0] = version;
		obnorix.Base.SBUtils.releaseArray(tempArray4);
		version = tempArray4[0];
		byte[][] tempArray5 = new byte[1][];
		system.fpc_initialize_array_dynarr(tempArray5, 0);
		tempArray5[0] = lenstream;
		obnorix.Base.SBUtils.releaseArray(tempArray5);
		lenstream = tempArray5[0];
		byte[][] tempArray6 = new byte[1][];
		system.fpc_initialize_array_dynarr(tempArray6, 0);
		tempArray6[0] = typestream;
		obnorix.Base.SBUtils.releaseArray(tempArray6);
		typestream = tempArray6[0];
	  }

	  /**
	   * Builds the 12-byte Finished verify data for the given side: PRF over the master secret,
	   * the side's label and the hash of the handshake messages so far.
	   */
	  protected final byte[] tls1CalculateFinishedDigest(TSBEndPoint source)
	  {
	    byte[] secret = new byte[0];
	    // Ordinal 0 key exchange runs the PRF with an empty secret instead of the master secret.
	    if (FTLS1SecureParams.CipherSuite.KeyExchangeAlgorithm.fpcOrdinal() == 0)
	    {
	      secret = new byte[0];
	    }
	    else
	    {
	      // The master secret is always 48 bytes.
	      secret = (byte[])system.fpc_setlength_dynarr_generic(secret, new byte[48], false, true);
	      obnorix.Base.SBBufferUtils.sbMove(FTLS1SecureParams.MasterSecret, 0, secret, 0, 48);
	    }
	    byte[] b1;
	    // Version value 16 hashes the whole buffered handshake with the suite's PRF hash; all
	    // other versions join the running MD5 and SHA-1 digests.
	    if (FVersion == 16)
	    {
	      try
	      {
	        obnorix.Base.TElCustomCryptoProvider nullParameter = null;
	        obnorix.Base.TElHashFunction md = new obnorix.Base.TElHashFunction(FTLS1SecureParams.CipherSuite.PRFHashAlgorithm, nullParameter);
	        try
	        {
	        	// A null buffer is passed with length 0 so the hash of an empty handshake is still
	        	// produced.
	        	if (FHandshakeBuffer != null)
	        		md.update(FHandshakeBuffer, 0, FHandshakeBuffer.length);
	        	else
	        		md.update(FHandshakeBuffer, 0, 0);
	        	b1 = md.finish();
	        }
	        finally
	        {
	          java.lang.Object[] tempObjects = { md };
	          obnorix.Base.SBUtils.freeAndNil(tempObjects);
	          md = (obnorix.Base.TElHashFunction)tempObjects[0];
	        }
	      }
	      catch (java.lang.Exception E)
	      {
	        // If the handler does not ask to rethrow, b1 becomes empty and the PRF still runs with
	        // an empty seed.
	        boolean tempBoolean = obnorix.Base.SBBaseClasses.defaultExceptionHandler(E, getInternalObjectID());
	        if (tempBoolean)
	        {
	          throw E;
	        }
	        b1 = obnorix.Base.SBUtils.emptyArray();
	      }
	    }
	    else
	    {
	      // 36 bytes are 16 of MD5 followed by 20 of SHA-1.
	      b1 = new byte[36];
	      // The running digests are cloned before finishing so FHandshakeMD5 and FHandshakeSHA1
	      // stay open for later handshake messages.
	      obnorix.Base.TElHashFunction hash = (obnorix.Base.TElHashFunction)FHandshakeMD5.clone();
	      byte[] tempArray;
	      try
	      {
	        tempArray = hash.finish();
	      }
	      finally
	      {
	        java.lang.Object[] tempObjects2 = { hash };
	        obnorix.Base.SBUtils.freeAndNil(tempObjects2);
	        hash = (obnorix.Base.TElHashFunction)tempObjects2[0];
	      }
	      byte[] b0 = tempArray;
	      obnorix.Base.SBBufferUtils.sbMove(b0, 0, b1, 0, 16);
	      byte[][] tempArray3 = new byte[1][];
	      system.fpc_initialize_array_dynarr(tempArray3, 0);
	      tempArray3[0] = b0;
	      obnorix.Base.SBUtils.releaseArray(tempArray3);
	      b0 = tempArray3[0];
	      hash = (obnorix.Base.TElHashFunction)FHandshakeSHA1.clone();
	      byte[] tempArray2;
	      try
	      {
	        tempArray2 = hash.finish();
	      }
	      finally
	      {
	        java.lang.Object[] tempObjects3 = { hash };
	        obnorix.Base.SBUtils.freeAndNil(tempObjects3);
	        hash = (obnorix.Base.TElHashFunction)tempObjects3[0];
	      }
	      b0 = tempArray2;
	      obnorix.Base.SBBufferUtils.sbMove(b0, 0, b1, 16, 20);
	      byte[][] tempArray4 = new byte[1][];
	      system.fpc_initialize_array_dynarr(tempArray4, 0);
	      tempArray4[0] = b0;
	      obnorix.Base.SBUtils.releaseArray(tempArray4);
	      b0 = tempArray4[0];
	    }
	    byte[] b2;
	    // The label follows the side that sends the Finished message, so client and server compute
	    // different values from the same transcript.
	    if (source.fpcOrdinal() != 1)
	    {
	      b2 = obnorix.Base.TByteArrayConst.assign(obnorix.SSLCommon.SBSSLConstants.SB_SSL_CLIENT_FINISHED);
	    }
	    else
	    {
	      b2 = obnorix.Base.TByteArrayConst.assign(obnorix.SSLCommon.SBSSLConstants.SB_SSL_SERVER_FINISHED);
	    }
	    // 12 is the verify data length the PRF is asked for.
	    byte[] b0 = tls1PRF(secret, b2, b1, 12);
	    byte[][] tempArray7 = new byte[1][];
	    system.fpc_initialize_array_dynarr(tempArray7, 0);
	    tempArray7[0] = secret;
	    obnorix.Base.SBUtils.releaseArray(tempArray7);
	    secret = tempArray7[0];
	    byte[][] tempArray6 = new byte[1][];
	    system.fpc_initialize_array_dynarr(tempArray6, 0);
	    tempArray6[0] = b2;
	    obnorix.Base.SBUtils.releaseArray(tempArray6);
	    b2 = tempArray6[0];
	    byte[][] tempArray5 = new byte[1][];
	    system.fpc_initialize_array_dynarr(tempArray5, 0);
	    tempArray5[0] = b1;
	    obnorix.Base.SBUtils.releaseArray(tempArray5);
	    b1 = tempArray5[0];
	    return b0;
	  }

	/**
	 * Checks the MAC, and for padded ciphers the padding, of a decrypted record. Every path
	 * computes a MAC so that rejected records take roughly as long as accepted ones.
	 */
	protected final boolean tls1VerifyMAC(byte[] buf, int offset, int length, byte type, int seqNumbers, long seqNumbera)
    {
        int RealHashSize;
        int PaddedLength;
        TSBDigestAlgorithm tmpDigestAlgorithm;
        TSBEncryptAlgorithm tmpEncryptAlgorithm;
        byte[] macBuf;
        boolean result;
        int byteType = type & 0xff;
        macBuf = new byte[0];

        tmpDigestAlgorithm = TSBDigestAlgorithm.daNULL;
        tmpEncryptAlgorithm = TSBEncryptAlgorithm.eaNULL;

        if (SBDumper.Dumper != null && SBDumper.Dumper.getLevel().fpcOrdinal() != 0)
            SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, this.getInternalObjectID(), "SSLServer",
                "SBSSLServer", "TElSSLServer", "TLS1VerifyMAC", "Start");

        // Once FSecureHandshake is set, records are still checked with PrevCipherSuite, the suite
        // in force before the switch.
        if (!FSecureHandshake)
        {
            tmpDigestAlgorithm = FTLS1SecureParams.CipherSuite.DigestAlgorithm;
            tmpEncryptAlgorithm = FTLS1SecureParams.CipherSuite.EncryptAlgorithm;
            RealHashSize = FTLS1SecureParams.CipherSuite.RealHashSize & 0xff;
        }
        else
        {
            tmpDigestAlgorithm = FTLS1SecureParams.PrevCipherSuite.DigestAlgorithm;
            tmpEncryptAlgorithm = FTLS1SecureParams.PrevCipherSuite.EncryptAlgorithm;
            RealHashSize = FTLS1SecureParams.PrevCipherSuite.RealHashSize & 0xff;
        }

        // This is a 64-byte scratch buffer for the computed MAC. tls1CalculateMAC reports the
        // length it actually wrote.
        macBuf = (byte[])system.fpc_setlength_dynarr_generic(macBuf, new byte[64], false, true);

        // the last byte holds the padding length, except for ciphers without padding
        if (tmpEncryptAlgorithm.fpcOrdinal() != 1 && tmpEncryptAlgorithm.fpcOrdinal() != 0)
            PaddedLength = (length < 1) ? 0 : buf[offset + length - 1] & 0xff;
        else
            PaddedLength = -1;

        // Digest ordinals 0 and 1 are handled below. Any other digest uses RealHashSize from the
        // suite.
        if (tmpDigestAlgorithm.fpcOrdinal() != 1 && tmpDigestAlgorithm.fpcOrdinal() != 0)
        {
            // The record is too short to hold MAC plus padding. Example: length 20, RealHashSize
            // 20, PaddedLength 3 gives -4, so the record is rejected.
            if ((length - RealHashSize - (PaddedLength + 1) < 0) || (buf != null ? buf.length : 0) < (length - RealHashSize - (PaddedLength + 1)))
            {
                TSBEndPoint endPointTemp = TSBEndPoint.epClient;
                byte[][] macBufSplittedTmp = new byte[1][];
                system.fpc_initialize_array_dynarr(macBufSplittedTmp, 0);
                macBufSplittedTmp[0] = macBuf;
				int[] refMacBufSize = new int[1];
                refMacBufSize[0] = 64;
                // The MAC is computed over whatever data is present only to match the timing of a
                // real check. Its result is ignored.
                tls1CalculateMAC(buf, offset, (int) SBUtils.max(length - RealHashSize, 0L), (byte) byteType, endPointTemp, macBufSplittedTmp, refMacBufSize, seqNumbers, seqNumbera);
				macBuf = macBufSplittedTmp[0];

                // dummy comparison to keep the timing uniform
                SBBufferUtils.compareMem(macBuf, 0, macBuf, 0, RealHashSize);
                // A record this short is always rejected.
                result = false;
            }
            else
            {
                TSBEndPoint endPointTemp2 = TSBEndPoint.epClient;
                byte[][] macBufSplittedTmp = new byte[1][];
                system.fpc_initialize_array_dynarr(macBufSplittedTmp, 0);
                macBufSplittedTmp[0] = macBuf;
				int[] refMacBufSizeTmp = new int[1];
                refMacBufSizeTmp[0] = 64;
                // The MAC input is the record minus the trailing MAC and padding. Example: length
                // 64, RealHashSize 20, PaddedLength 11 leaves 32 bytes.
                tls1CalculateMAC(buf, offset, length - RealHashSize - (PaddedLength + 1), (byte) byteType, endPointTemp2, macBufSplittedTmp, refMacBufSizeTmp, seqNumbers, seqNumbera);
				macBuf = macBufSplittedTmp[0];
				int macBufSize = refMacBufSizeTmp[0];
                // The padding is checked before the MAC comparison and is combined with it only at
                // the end, so a bad pad and a bad MAC fail along the same path.
                boolean paddingOk = tls1CheckPadding(buf, offset, length, PaddedLength);
                // The length reported by tls1CalculateMAC must equal RealHashSize, or the record
                // fails even if the bytes match.
                if ((RealHashSize == macBufSize) &&
                    SBBufferUtils.compareMem(macBuf, 0,
                        buf, offset + length - RealHashSize - (PaddedLength + 1), RealHashSize) &&
                    paddingOk)
                    result = true;
                else
                    result = false;
            }
        }
        else if (tmpDigestAlgorithm.fpcOrdinal() == 1)
        {
            // For digest ordinal 1 the minimum size is tested with a fixed 16 bytes, while the MAC
            // size passed in is 20.
            if (length - 16 - (PaddedLength + 1) < 0)
            {
                TSBEndPoint endPointTemp3 = TSBEndPoint.epClient;
				byte[][] macBufSplittedTmp4 = new byte[1][];
                system.fpc_initialize_array_dynarr(macBufSplittedTmp4, 0);
                macBufSplittedTmp4[0] = macBuf;
				int[] refMacBufSizeTmp5 = new int[1];
                refMacBufSizeTmp5[0] = 20;
                tls1CalculateMAC(buf, offset, (int) SBUtils.max(length - RealHashSize, 0L), (byte) byteType, endPointTemp3, macBufSplittedTmp4, refMacBufSizeTmp5, seqNumbers, seqNumbera);
				macBuf = macBufSplittedTmp4[0];

                // dummy comparison to keep the timing uniform
                SBBufferUtils.compareMem(macBuf, 0, macBuf, 0, RealHashSize);
                // A record this short is always rejected.
                result = false;
            }
            else
            {
                TSBEndPoint endPointTemp = TSBEndPoint.epClient;
				byte[][] macBufSplittedTmp2 = new byte[1][];
                system.fpc_initialize_array_dynarr(macBufSplittedTmp2, 0);
                macBufSplittedTmp2[0] = macBuf;
				int[] refMacBufSizeTmp2 = new int[1];
                refMacBufSizeTmp2[0] = 20;
                tls1CalculateMAC(buf, offset, length - RealHashSize - (PaddedLength + 1), (byte) byteType, endPointTemp, macBufSplittedTmp2, refMacBufSizeTmp2, seqNumbers, seqNumbera);
				macBuf = macBufSplittedTmp2[0];
				int macBufSize = refMacBufSizeTmp2[0];
                boolean paddingOk = tls1CheckPadding(buf, offset, length, PaddedLength);
                if ((RealHashSize == macBufSize) && SBBufferUtils.compareMem(macBuf, 0, buf, offset + length - RealHashSize - (PaddedLength + 1), RealHashSize) && paddingOk)
                    result = true;
                else
                    result = false;
            }
        }
        else
        {
            // Digest ordinal 0 has no MAC, so every record passes.
            result = true;
        }

        byte[][] temp3 = new byte[1][];
        system.fpc_initialize_array_dynarr(temp3, 0);
        temp3[0] = macBuf;
        // The scratch MAC is released on every path before returning.
        SBUtils.releaseArray(temp3);
		macBuf = temp3[0];

        return result;
    }

    // every padding byte, including the length byte, must hold the padding length
    private static boolean tls1CheckPadding(byte[] buf, int offset, int length, int paddedLength)
    {
        // Differences are OR-ed together instead of returning at the first mismatch, so the loop
        // always runs paddedLength + 1 times. Example: paddedLength 3 requires the last 4 bytes to
        // be 3 each. With paddedLength -1 the loop does not run and the result is true.
        int diff = 0;
        for (int j = 0; j <= paddedLength; j++)
            diff |= (buf[offset + length - 1 - j] & 0xff) ^ paddedLength;
        return diff == 0;
    }

    /**
     * Builds the hash input for the client's Finished or verify check.
     */
    protected final byte[] tls1CalculateClientVerify (int usedHash)
    {
        byte[] ver;
        TElHashFunction hMD5, hSHA1;
        byte[] tempArray;

        ver = new byte[0];

		// In TLS 1.2 the hash function for the client verify data is the negotiated one.
        if ( FVersion == 16 /* TLS 1.2 */ ) {
            hMD5 = new TElHashFunction(usedHash, (TElCustomCryptoProvider) null);

            try {
                tempArray = FHandshakeBuffer;
                hMD5.update(tempArray, 0, tempArray != null ? tempArray.length : 0);
                ver = hMD5.finish();
            }
            finally {
                Object[] temp = {hMD5};
                SBUtils.freeAndNil(temp);
				hMD5 = (TElHashFunction)temp[0];
            }
            return ver;
        }

        // Before TLS 1.2 the result is 36 bytes: a 16-byte MD5 digest followed by a 20-byte SHA-1
        // digest.
        ver = (byte[])system.fpc_setlength_dynarr_generic(ver, new byte[36], false, true);

        // The running handshake hashes are cloned so that finishing them here leaves the originals
        // open for later messages.
        hMD5 = (TElHashFunction)FHandshakeMD5.clone();
        try
        {
            tempArray = hMD5.finish();
        }
        finally
        {
            Object[] temp3 = {hMD5};
            SBUtils.freeAndNil(temp3);
			hMD5 = (TElHashFunction)temp3[0];
        }
        
		SBBufferUtils.sbMove(tempArray, 0, ver, 0, 16);

		byte[][] temp5 = new byte[1][];
        system.fpc_initialize_array_dynarr(temp5, 0);
        temp5[0] = tempArray;
        SBUtils.releaseArray(temp5);
		tempArray = temp5[0];

        hSHA1 = (TElHashFunction)FHandshakeSHA1.clone();
        try
        {
            tempArray = hSHA1.finish();
        }
        finally
        {
            Object[] temp7 = {hSHA1};
            SBUtils.freeAndNil(temp7);
			hSHA1 = (TElHashFunction)temp7[0];
        }

        SBBufferUtils.sbMove(tempArray, 0, ver, 16, 20);

		byte[][] temp9 = new byte[1][];
        system.fpc_initialize_array_dynarr(temp9, 0);
        temp9[0] = tempArray;
        SBUtils.releaseArray(temp9);
		tempArray = temp9[0];
        return ver;
    }

	/**
	 * Looks up a suite by its code in TLS1Suites and copies that entry's table row. Index keeps
	 * the requested code, not the table position.
	 */
	protected final TSSLCipherSuite tls1GetCipherSuite(int cipherSuite)
    {
        int i;

        TSSLCipherSuite result;

        result = new TSSLCipherSuite();

        // falls back to the first suite when nothing matches
        i = -1;
        do
        {
            i++;
        }
        while (!(SBSSLServer.TLS1Suites[i] == cipherSuite) && (i < 237));
        if (SBSSLServer.TLS1Suites[i] != cipherSuite)
            i = 0;

        result.Index = (short) cipherSuite;
        result.first = (byte) (SBSSLServer.TLS1SuitesFirsts[i] & 0xff);
        result.second = (byte) (SBSSLServer.TLS1SuitesSeconds[i] & 0xff);
        result.third = 0;
		
        result.Exportable = SBSSLServer.TLS1SuitesExportables[i];
        result.EncryptAlgorithm = SBSSLServer.TLS1SuitesEncryptions[i];
        result.DigestAlgorithm = SBSSLServer.TLS1SuitesDigests[i];
        result.KeyExchangeAlgorithm = SBSSLServer.TLS1SuitesExchanges[i];
        result.HashSize = (byte) (SBSSLServer.TLS1SuitesHashSizes[i] & 0xff);
        result.RealHashSize = (byte) (result.HashSize & 0xff);
        result.KeySize = (byte) (SBSSLServer.TLS1SuitesKeySizes[i] & 0xff);
        result.IVSize = (byte) (SBSSLServer.TLS1SuitesIVSizes[i] & 0xff);
        result.BlockSize = (byte) (SBSSLServer.TLS1SuitesIVSizes[i] & 0xff);
        result.SignatureAlgorithm = SBSSLServer.TLS1SuitesSignatures[i];
		result.PRFHashAlgorithm = SBSSLServer.TLS1SuitesPRFs[i];

        // Encryption ordinals 11 through 17 are treated as AEAD ciphers.
        switch (result.EncryptAlgorithm.fpcOrdinal() ) {
            case 11:
            case 12:
            case 13:
            case 14:
            case 15:
            case 16:
            case 17: {
                result.AEADCipher = true;
                break;
            }
            default : 
            {
                result.AEADCipher = false;
                break;
            }
        }

        // The key exchange sizes and group are left at 0 here.
        result.KeyExchangeBits = 0;
        result.PublicKeyBits = 0;
        result.KeyExchangeGroup = 0;

        return result;
    }

	/**
	 * Looks up a suite by its two identifier bytes. Here Index holds the table position, and it is
	 * 0 when nothing matches.
	 */
	protected final TSSLCipherSuite tls1GetCipherSuite(int hash, int encAlg)
    {
        int i;
        TSSLCipherSuite result;

        result = new TSSLCipherSuite();

        // falls back to the first suite when nothing matches
        i = -1;
        do
        {
            i++;
        }
        while (!((SBSSLServer.TLS1SuitesFirsts[i] & 0xff) == hash && (SBSSLServer.TLS1SuitesSeconds[i] & 0xff) == encAlg) && (i < 237));
        if (!((SBSSLServer.TLS1SuitesFirsts[i] & 0xff) == hash && (SBSSLServer.TLS1SuitesSeconds[i] & 0xff) == encAlg))
            i = 0;

        result.Index = (short) i;
        result.first = (byte) (SBSSLServer.TLS1SuitesFirsts[i] & 0xff);
        result.second = (byte) (SBSSLServer.TLS1SuitesSeconds[i] & 0xff);
        result.third = 0;

        result.Exportable = SBSSLServer.TLS1SuitesExportables[i];
        result.EncryptAlgorithm = SBSSLServer.TLS1SuitesEncryptions[i];
        result.DigestAlgorithm = SBSSLServer.TLS1SuitesDigests[i];
        result.KeyExchangeAlgorithm = SBSSLServer.TLS1SuitesExchanges[i];
        result.HashSize = (byte) (SBSSLServer.TLS1SuitesHashSizes[i] & 0xff);
        result.RealHashSize = (byte) (result.HashSize & 0xff);
        result.KeySize = (byte) (SBSSLServer.TLS1SuitesKeySizes[i] & 0xff);
        result.IVSize = (byte) (SBSSLServer.TLS1SuitesIVSizes[i] & 0xff);
        result.BlockSize = (byte) (SBSSLServer.TLS1SuitesIVSizes[i] & 0xff);
        result.SignatureAlgorithm = SBSSLServer.TLS1SuitesSignatures[i];
        result.PRFHashAlgorithm = SBSSLServer.TLS1SuitesPRFs[i];

        switch (result.EncryptAlgorithm.fpcOrdinal() ) {
            case 11:
            case 12:
            case 13:
            case 14:
            case 15:
            case 16:
            case 17: {
                result.AEADCipher = true;
                break;
            }
            default : 
            {
                result.AEADCipher = false;
                break;
            }
        }

        result.KeyExchangeBits = 0;
        result.PublicKeyBits = 0;
        result.KeyExchangeGroup = 0;

        return result;
    }

	/**
	 * This is P_MD5. It produces output in whole 16-byte blocks, so the result can exceed length.
	 * Example: length 40 gives it = 2, so 3 blocks and 48 bytes.
	 */
	protected final byte[] tls1PMD5(byte[] secret, byte[] seed, int length)
    {
        byte[] a, result, buf;
        int i, it;
        TElHMACKeyMaterial keyMaterial;
        TElHashFunction HMAC;

        result = new byte[0];
        buf = new byte[0];

        it = (length - 1) >>> 4;

        result = (byte[])system.fpc_setlength_dynarr_generic(result, new byte[(it + 1) << 4], false, true);

        // prepare master key
        keyMaterial = new TElHMACKeyMaterial(null);
        keyMaterial.setKey(secret);

        // HMAC-MD5 is keyed with secret. The first finish over the seed gives A(1).
        HMAC = new TElHashFunction(29446 /* HMAC-MD5 */, keyMaterial);
        HMAC.update(seed, 0, seed != null ? seed.length : 0);
        a = HMAC.finish();

        // Each round emits HMAC(A(i) + seed) and then replaces A with HMAC(A(i)).
        for(i = 0; i <= it; i++)
        {
            // first HMAC() call
            // A(1)
            HMAC.reset();

            // add A(i)
            HMAC.update(a, 0, a != null ? a.length : 0);
            // add seed
            HMAC.update(seed, 0, seed != null ? seed.length : 0);

            buf = HMAC.finish();

            // add to result
            SBBufferUtils.sbMove(buf, 0, result, i << 4, 16);

            // calculate next A
            HMAC.reset();
            HMAC.update(a, 0, a != null ? a.length : 0);
            a = HMAC.finish();
        }

        // release hmac
        Object[] temp = {HMAC};
        SBUtils.freeAndNil(temp);
		HMAC = (TElHashFunction)temp[0];

        // release keyMaterial
        temp = new Object[]{keyMaterial};
        SBUtils.freeAndNil(temp);
		keyMaterial = (TElHMACKeyMaterial)temp[0];

		byte[][] temp2 = new byte[1][];
        system.fpc_initialize_array_dynarr(temp2, 0);
        temp2[0] = a;
        SBUtils.releaseArray(temp2);
		a = temp2[0];

		byte[][] temp3 = new byte[1][];
        system.fpc_initialize_array_dynarr(temp3, 0);
        temp3[0] = buf;
        SBUtils.releaseArray(temp3);
		buf = temp3[0];

        return result;
    }

	/**
	 * This is P_SHA1. It works like tls1PMD5 but with 20-byte blocks. Example: length 48 gives it
	 * = 2, so 60 bytes.
	 */
	protected final byte[] tls1PSHA(byte[] secret, byte[] seed, int length)
    {
        byte[] a, result, buf;
        TElHashFunction  HMAC;
        TElHMACKeyMaterial keyMaterial;
        int i, it;

        result = new byte[0];
        buf = new byte[0];
        it = (length - 1) / 20;
        result = (byte[])system.fpc_setlength_dynarr_generic(result, new byte[ (it + 1) * 20 /*SHA1_DIGEST_SIZE*/], false, true);

        // prepare master key
        keyMaterial = new TElHMACKeyMaterial(null);
        keyMaterial.setKey(secret);

        HMAC = new TElHashFunction(29441 /* HMAC-SHA1 */, keyMaterial);
        HMAC.update(seed, 0, (seed == null) ? 0 : seed.length);
        a = HMAC.finish();

        for(i = 0; i <= it; i++)
        {
            // first HMAC() call
            // A(1)
            HMAC.reset();

            // add A(i)
            HMAC.update(a, 0, (a == null) ? 0 : a.length);
            // add seed
            HMAC.update(seed, 0, (seed == null) ? 0 : seed.length);

            buf = HMAC.finish();

            // add to result
            SBBufferUtils.sbMove(buf, 0, result, i * 20 /*SHA1_DIGEST_SIZE*/, 20 /*SHA1_DIGEST_SIZE*/);

            // calculate next A
            HMAC.reset();
            HMAC.update(a, 0, (a == null) ? 0 : a.length);
            a = HMAC.finish();
        }

        // release hmac
		Object[] temp = {HMAC};
        SBUtils.freeAndNil(temp);
		HMAC = (TElHashFunction)temp[0];

        // release keyMaterial
        temp = new Object[]{keyMaterial};
        SBUtils.freeAndNil(temp);
		keyMaterial = (TElHMACKeyMaterial)temp[0];

		byte[][] temp2 = new byte[1][];
        system.fpc_initialize_array_dynarr(temp2, 0);
        temp2[0] = a;
        SBUtils.releaseArray(temp2);
		a = temp2[0];

		byte[][] temp3 = new byte[1][];
        system.fpc_initialize_array_dynarr(temp3, 0);
        temp3[0] = buf;
        SBUtils.releaseArray(temp3);
		buf = temp3[0];
        
        return result;
    }

	/**
	 * This is P_hash for any hash with an HMAC form. The block size comes from the digest size.
	 * Example: a 256-bit hash gives 32-byte blocks, and length 48 yields 64 bytes.
	 */
	protected final byte[] tls1PHash(int hashAlgorithm, byte[] secret, byte[] seed, int length)
    {
        int hmacAlgorithm, it, i, hashSize;
        byte[] a, result, buf;
        TElHMACKeyMaterial keyMaterial;
        TElHashFunction HMAC;
		result = new byte[0];
        buf = new byte[0];
		hmacAlgorithm = SBConstants.getHMACAlgorithmByHashAlgorithm(hashAlgorithm);
        // 32767 means there is no HMAC for this hash algorithm
        if (hmacAlgorithm != 32767)
        {

            // getDigestSizeBits returns bits, so shifting right by 3 converts it to bytes.
            hashSize = TElHashFunction.getDigestSizeBits(TElHashFunction.class, hashAlgorithm, null) >>> 3;

            it = (length - 1) / hashSize;

            result = (byte[])system.fpc_setlength_dynarr_generic(result, new byte[(it + 1) * hashSize], false, true);

            // prepare master key
            keyMaterial = new TElHMACKeyMaterial(null);
            keyMaterial.setKey(secret);

            HMAC = new TElHashFunction(hmacAlgorithm, keyMaterial);
            HMAC.update(seed, 0, (seed == null) ? 0 : seed.length);
            a = HMAC.finish();

            for(i = 0; i <= it; i++)
            {
                // first HMAC() call
                // A(1)
                HMAC.reset();

                // add A(i)
                HMAC.update(a, 0, (a == null) ? 0 : a.length);
                // add seed
                HMAC.update(seed, 0, (seed == null) ? 0 : seed.length);

                buf = HMAC.finish();

                // add to result
                SBBufferUtils.sbMove(buf, 0, result, i * hashSize, hashSize);

                // calculate next A
                HMAC.reset();
                HMAC.update(a, 0, (a == null) ? 0 : a.length);
                a = HMAC.finish();
            }

            // release hmac
            Object[] temp = {HMAC};
            SBUtils.freeAndNil(temp);
			HMAC = (TElHashFunction)temp[0];

            // release keyMaterial
            temp = new Object[]{keyMaterial};
            SBUtils.freeAndNil(temp);
			keyMaterial = (TElHMACKeyMaterial)temp[0];

    		byte[][] temp2 = new byte[1][];
            system.fpc_initialize_array_dynarr(temp2, 0);
            temp2[0] = a;
            SBUtils.releaseArray(temp2);
			a = temp2[0];

    		byte[][] temp3 = new byte[1][];
            system.fpc_initialize_array_dynarr(temp3, 0);
            temp3[0] = buf;
            SBUtils.releaseArray(temp3);
			buf = temp3[0];
        }
        else
        {
            // With no matching HMAC the connection is closed, and the empty result is returned.
            doError(73731, true, false);
            doCloseConnection(TSBCloseReason.crError);
        }

        return result;
    }

	/**
	 * This is the TLS PRF over label + seed. A length of 0 returns an empty array without hashing.
	 */
	protected final byte[] tls1PRF(byte[] secret, byte[] label, byte[] seed, int length)
    {
        byte[] s1, s2, r1, r2, result, seedBuf;
        int i, ls;
		result = new byte[0];
		s1 = new byte[0];
        s2 = new byte[0];
        r1 = new byte[0];
        r2 = new byte[0];

        if (length == 0)
            return SBUtils.emptyArray();

        if (FVersion == 16 /* TLS 1.2 */)    
        {
            seedBuf = SBBufferUtils.sbConcatArrays(label, seed);
			// In TLS 1.2 a single P_hash uses the suite's PRF hash, trimmed to exactly length
			// bytes.
			result = SBBufferUtils.cloneArray(tls1PHash(FTLS1SecureParams.CipherSuite.PRFHashAlgorithm, secret, seedBuf, length), 0, length);
        }
        else        
        {
			// Before TLS 1.2 the secret is split into halves of ceil(len / 2) bytes. Example: a
			// 5-byte secret gives ls = 3, so s1 holds bytes 0 to 2 and s2 holds bytes 2 to 4,
			// sharing the middle byte.
			ls = new Float(Math.ceil((secret == null ? 0 : secret.length) * 0.5F)).intValue();
            // join label and seed
            seedBuf = SBBufferUtils.sbConcatArrays(label, seed);

            // split secret to s1 and s2
            s1 = (byte[])system.fpc_setlength_dynarr_generic(s1, new byte[ls], false, true);
            SBBufferUtils.sbMove(secret, 0, s1, 0, ls);
			
            s2 = (byte[])system.fpc_setlength_dynarr_generic(s2, new byte[ls], false, true);
            SBBufferUtils.sbMove(secret, (secret == null ? 0 : secret.length) - ls, s2, 0, ls);

            // Both streams are at least length bytes long because each is rounded up to whole
            // blocks, so the XOR loop stays in range.
            r1 = tls1PMD5(s1, seedBuf, length);
            r2 = tls1PSHA(s2, seedBuf, length);

            // fill the result
			result = (byte[])system.fpc_setlength_dynarr_generic(result, new byte[length], false, true);
            for(i = 0; i <= length - 1; i++)
            {
                result[i] = (byte) (((r2[i] & 0xff) ^ (r1[i] & 0xff)) & 0xff);
            }
        }
		
        // release temp values
		byte[][] temp1 = new byte[1][];
        system.fpc_initialize_array_dynarr(temp1, 0);
        temp1[0] = seedBuf;
        SBUtils.releaseArray(temp1);
		seedBuf = temp1[0];

        byte[][] temp2 = new byte[1][];
        system.fpc_initialize_array_dynarr(temp2, 0);
        temp2[0] = s1;
        SBUtils.releaseArray(temp2);
		s1 = temp2[0];

        byte[][] temp3 = new byte[1][];
        system.fpc_initialize_array_dynarr(temp3, 0);
        temp3[0] = s2;
        SBUtils.releaseArray(temp3);
		s2 = temp3[0];

        byte[][] temp4 = new byte[1][];
        system.fpc_initialize_array_dynarr(temp4, 0);
        temp4[0] = r1;
        SBUtils.releaseArray(temp4);
		r1 = temp4[0];

        byte[][] temp5 = new byte[1][];
        system.fpc_initialize_array_dynarr(temp5, 0);
        temp5[0] = r2;
        SBUtils.releaseArray(temp5);
		r2 = temp5[0];
		
        return result;
    }

	protected final boolean tls1Compress(byte[] input, int inputOffset, int inputLength)
	{
		boolean lResult = false;
		int prevLength;
		if (FCompressionResult != null)
			prevLength = FCompressionResult.length;
		else
			prevLength = 0;
		int[] outLength = new int[1];
		// Room for one compressed block. It is the input size plus 0.01% plus 12 bytes, so 1000
		// input bytes reserve round(1000.1) + 12 = 1012.
		int reservedLength = (int)(system.fpc_round_real(inputLength * 1.0001) + 12L);
		outLength[0] = reservedLength;
		// The result grows and is never cleared here. The new block is written after the
		// prevLength bytes already held, so successive calls append to FCompressionResult.
		FCompressionResult = (byte[]) system.fpc_setlength_dynarr_generic(FCompressionResult, new byte[prevLength + reservedLength], false, true);
		try
		{
			byte[][] output = new byte[1][];
			system.fpc_initialize_array_dynarr(output, 0);
			output[0] = FCompressionResult;
			// The output starts at offset prevLength. On return, outLength[0] holds the bytes
			// actually written, not the reserved size.
			SBZlib.compress(FTLS1ZlibOutputCtx, input, inputOffset, inputLength, output, prevLength, outLength);
			FCompressionResult = output[0];
			// shrink the buffer to the bytes actually produced
			FCompressionResult = (byte[]) system.fpc_setlength_dynarr_generic(FCompressionResult, new byte[prevLength + outLength[0]], false, true);
			lResult = true;
		}
		catch (java.lang.Exception e)
		{
			// A failure is rethrown only if the default handler asks for it. Otherwise the method
			// returns false, and FCompressionResult may still hold the enlarged, unshrunk buffer.
			if (SBBaseClasses.defaultExceptionHandler(e, getInternalObjectID())) throw e;
		}
		return lResult;
	}

	protected final boolean tls1Decompress(byte[] input, int inputOffset, int inputLength)
	{
		try
		{
			boolean res = false;
			try
			{
				// decompressed data is delivered through zlibOutputFunc
				TSBZLibOutputFunc outputFunc = new TSBZLibOutputFunc(this, "zlibOutputFunc",
						new Class[]{Class.forName("[B"), int.class, TObject.class});
				// The same input context is used on every call, so decompression state carries
				// over between records.
				SBZlib.decompressEx(FTLS1ZlibInputCtx, input, inputOffset, inputLength, outputFunc, null);
				res = true;
			}
			catch (java.lang.Exception e)
			{
				if (SBBaseClasses.defaultExceptionHandler(e, getInternalObjectID())) throw e;
			}
			return res;
		}
		catch (Throwable thrown)
		{
			throw rethrow$(thrown);
		}
	}

	/**
	 * May be called several times for one decompress. Each chunk of size bytes is appended after
	 * what FDecompressionResult already holds.
	 */
	protected final boolean zlibOutputFunc(byte[] data, int size, TObject obj)
	{
		int prevLength;
		if (FDecompressionResult != null)
			prevLength = FDecompressionResult.length;
		else
			prevLength = 0;
		FDecompressionResult = (byte[]) system.fpc_setlength_dynarr_generic(FDecompressionResult, new byte[prevLength + size], false, true);
		SBBufferUtils.sbMove(data, 0, FDecompressionResult, prevLength, size);
		return true;
	}

	/**
	 * Returns true when the extension holds no non-empty DNS-type name (type ordinal 0). Otherwise
	 * it returns true only if one of those names matches the certificate's SAN DNS names or its
	 * subject common name.
	 */
	protected final boolean certMatchesServerName(TElX509Certificate certificate, TElServerNameSSLExtension nameExtension)
	{
		boolean result = false;
		boolean hasDnsName = false;
		int val = nameExtension.getCount() - 1;
		if (val >= 0)
		{
			int i = -1;
			do
			{
				i++;
				if (nameExtension.getName(i).getNameType().fpcOrdinal() == 0)
				{
					String temp = SBStrUtils.stringTrim(nameExtension.getName(i).getName());
					if ((temp == null ? 0 : temp.length()) != 0) // get DNS name
					{
						hasDnsName = true;
						// Each requested name is tried in two forms: its Punycode ASCII form and
						// its lowercased form. This lets an internationalized name match either
						// way the certificate spells it.
						String name = SBPunycode.toASCII(SBStrUtils.stringTrim(nameExtension.getName(i).getName()));
						String nameLower = SBStrUtils.stringToLower(SBStrUtils.stringTrim(nameExtension.getName(i).getName()));
						// compare name with certificate san's
						if ((certificate.getExtensions().getIncluded() & 64) == 64)
						{
							TElAlternativeNameExtension san = certificate.getExtensions().getSubjectAlternativeName();
							if (san.getContent().getCount() > 0)
							{
								int count = 0;
								do
								{
									// findNameByType searches from index count onward and returns
									// -1 when nothing more is found. The count++ below moves past
									// the current entry so the search never repeats it.
									count = san.getContent().findNameByType(TSBGeneralName.gnDNSName, count);
									if (count != -1)
									{
										String dnsName = SBStrUtils.stringToLower(SBStrUtils.stringTrim(san.getContent().getName(count).getDNSName()));
										if (SBStrUtils.domainNameMatchesCertSN(nameLower, dnsName, null) ||
											SBStrUtils.domainNameMatchesCertSN(name, dnsName, null))
										{
											result = true;
											break;
										}
										count++;
									}
								}
								while (!(count == -1));
							}
						}
						// The common name is consulted only when no SAN DNS name matched.
						if (!result) // compare name with certificate common name
						{
							TName dn = new TName();
							certificate.getSubjectName().fpcDeepCopy(dn);
							String cn = SBStrUtils.stringToLower(SBStrUtils.stringTrim(dn.CommonName));
							result = SBStrUtils.domainNameMatchesCertSN(nameLower, cn, null) ||
								SBStrUtils.domainNameMatchesCertSN(name, cn, null);
						}
						if (result)
							return true;
					}
				}
			}
			while (!(val <= i));
		}
		return !hasDnsName;
	}

	public static final boolean isRSASignedCertificate(SSLServerNestedVars nestedVars, TElX509Certificate cert)
	{
		return (cert.getSignatureAlgorithmIdentifier() instanceof TElRSAAlgorithmIdentifier);
	}

	public static final boolean isECDSASignedCertificate(SSLServerNestedVars nestedVars, TElX509Certificate cert)
	{
		return (cert.getSignatureAlgorithmIdentifier() instanceof TElECDSAAlgorithmIdentifier);
	}

	/**
	 * Outer gate: with client authentication on, key exchange ordinals 4 to 6 and 14 are refused
	 * at once. For every other ordinal, or when client authentication is off, the storage is
	 * searched.
	 */
	protected final boolean checkForCertificatePresense(TSBKeyExchangeAlgorithm aKeyExchangeAlgorithm, TSBSignatureAlgorithm aSignatureAlgorithm, TElServerNameSSLExtension lastServerName)
	{
		SSLServerNestedVars nestedVars = new SSLServerNestedVars();
		int kexOffset = aKeyExchangeAlgorithm.fpcOrdinal() - 4;
		// (x ^ 0x80000000) >= -2147483645 tests x as unsigned >= 3, i.e. the ordinal is not in 4..6
		if (((kexOffset ^ 0x80000000) >= -2147483645 && kexOffset != 10) || !FClientAuthentication)
		{
			int kex = aKeyExchangeAlgorithm.fpcOrdinal();
			// Ordinal 0 and ordinals 4 to 6 need no server certificate. FCertificateIndex is set
			// to -1 and the result is true.
			if (kex != 0 && (kex - 4 ^ 0x80000000) >= -2147483645)
			{
				// ordinal not in 13..14
				if ((kex - 13 ^ 0x80000000) >= -2147483646
					&& (aKeyExchangeAlgorithm.fpcOrdinal() != 8 || aSignatureAlgorithm.fpcOrdinal() != 4))
				{
					if (FCertStorage != null)
					{
						int lastIndex = FCertStorage.getCount() - 1;
						if (lastIndex >= 0)
						{
							int j = -1;
							boolean checkCP = false;
							do
							{
								j++;
								TElX509Certificate cert = FCertStorage.getCertificate(j);
								// A certificate qualifies without a local private key when it is
								// the one chosen for remote signing.
								if ((cert.getPrivateKeyExists()) || (FRemoteSigningParams.getCertificateIndex() == j))
								{
									if ((cert.getPublicKeyAlgorithm() == 0) &&
										((aKeyExchangeAlgorithm.fpcOrdinal() == 1) || (aKeyExchangeAlgorithm.fpcOrdinal() == 7) ||
										((aSignatureAlgorithm.fpcOrdinal() == 1) &&
										((aKeyExchangeAlgorithm.fpcOrdinal() == 3) || (aKeyExchangeAlgorithm.fpcOrdinal() == 8) || (aKeyExchangeAlgorithm.fpcOrdinal() == 12)))))
									{
										checkCP = true;
									}
									else
									if (((cert.getPublicKeyAlgorithm() == 4) && (aSignatureAlgorithm.fpcOrdinal() == 2) && (aKeyExchangeAlgorithm.fpcOrdinal() != 2)) ||
										((cert.getPublicKeyAlgorithm() == 6) && (aKeyExchangeAlgorithm.fpcOrdinal() == 2)) ||
										((cert.getPublicKeyAlgorithm() == 21) && ((aKeyExchangeAlgorithm.fpcOrdinal() - 9 ^ 0x80000000) < -2147483646) && (isECDSASignedCertificate(nestedVars, cert))) ||
										((cert.getPublicKeyAlgorithm() == 21) && (aKeyExchangeAlgorithm.fpcOrdinal() == 11) && (isRSASignedCertificate(nestedVars, cert))) ||
										((cert.getPublicKeyAlgorithm() == 0) && (aKeyExchangeAlgorithm.fpcOrdinal() == 12) && (isRSASignedCertificate(nestedVars, cert))))
									{
										checkCP = true;
									}
									else
									{
										checkCP = false;
									}
									if (((checkCP) || (j == -1))
										&& ((lastServerName == null) || (certMatchesServerName(cert, lastServerName)))
										&& ((checkCP) || (j == -1)))
									{
										// FCertificateIndex is set before the server name is known
										// to lead to a return, so a later candidate can overwrite
										// it.
										FCertificateIndex = j;
										if ((aKeyExchangeAlgorithm.fpcOrdinal() == 2) && (cert.getPublicKeyAlgorithm() == 6))
										{
											FDHParams.assign(cert.getKeyMaterial());
											if (checkCP)
												return checkCP;
										}
										else
										if ((aSignatureAlgorithm.fpcOrdinal() == 2) && (cert.getPublicKeyAlgorithm() == 4))
										{
											FDSSParams.assign(cert.getKeyMaterial());
											if (checkCP)
												return checkCP;
										}
										else
										if ((cert.getPublicKeyAlgorithm() == 21) && ((aKeyExchangeAlgorithm.fpcOrdinal() - 9 ^ 0x80000000) < -2147483643))
										{
											FECParams.assign(cert.getKeyMaterial());
											if (checkCP)
												return checkCP;
										}
										else
										if ((system.fpc_enumset_from_string(TSBKeyExchangeAlgorithm.kaNULL, "\u5188")).contains(aKeyExchangeAlgorithm)
											&& (aSignatureAlgorithm.fpcOrdinal() != 2) && (checkCP))
										{
											return checkCP;
										}
									}
								}
							}
							while (lastIndex > j);
							// After the loop, the result is the flag computed for the last
							// certificate that had a usable key.
							return checkCP;
						}
					}
					return false;
				}
			}
			FCertificateIndex = -1;
			return true;
		}
		return false;
	}

	protected final boolean checkForHandlerCertificatePresense(TElSSLCertificateTypeHandler aHandler, TSBKeyExchangeAlgorithm aKeyExchangeAlgorithm, TSBSignatureAlgorithm aSignatureAlgorithm)
	{
		int kexOffset = aKeyExchangeAlgorithm.fpcOrdinal() - 4;
		boolean checkCP = false;
		if (((kexOffset ^ 0x80000000) >= -2147483645 && kexOffset != 10) || !FClientAuthentication)
		{
			// Key exchange algorithms in this set skip the handler search. They succeed with
			// FCertificateIndex -1.
			if (!(system.fpc_enumset_from_string(TSBKeyExchangeAlgorithm.kaNULL, "\u8e82")).contains(aKeyExchangeAlgorithm))
			{
				if (aHandler != null)
				{
					// The handler's current key index is changed while scanning. It is restored
					// before every return, so callers see it unchanged.
					int initialKeyIndex = aHandler.getKeyIndex();
					int lastIndex = aHandler.getKeyCount() - 1;
					if (lastIndex >= 0)
					{
						int j = -1;
						do
						{
							j++;
							aHandler.setKeyIndex(j);
							if ((aHandler.getPublicKeyAlgorithm() == 0) &&
								((aKeyExchangeAlgorithm.fpcOrdinal() == 1) || (aKeyExchangeAlgorithm.fpcOrdinal() == 7) || (aSignatureAlgorithm.fpcOrdinal() == 1)))
							{
								checkCP = true;
							}
							else
							if (((aHandler.getPublicKeyAlgorithm() == 4) && (aSignatureAlgorithm.fpcOrdinal() == 2)) ||
								((aHandler.getPublicKeyAlgorithm() == 6) && (aKeyExchangeAlgorithm.fpcOrdinal() == 2)))
							{
								checkCP = true;
							}
							else
							{
								checkCP = false;
							}
							if (checkCP)
							{
								FCertificateIndex = j;
								if ((aKeyExchangeAlgorithm.fpcOrdinal() == 2) && (aHandler.getPublicKeyAlgorithm() == 6))
								{
									FDHParams.assign(aHandler.getKeyMaterial());
									aHandler.setKeyIndex(initialKeyIndex);
								}
								else
								if ((aSignatureAlgorithm.fpcOrdinal() == 2) && (aHandler.getPublicKeyAlgorithm() == 4))
								{
									FDSSParams.assign(aHandler.getKeyMaterial());
									aHandler.setKeyIndex(initialKeyIndex);
								}
								else
								{
									int kex = aKeyExchangeAlgorithm.fpcOrdinal();
									// ordinal other than 1, 3, 7 and 8
									if (kex != 1 && kex != 3 && (kex - 7 ^ 0x80000000) >= -2147483646)
									{
										continue;
									}
									if (aSignatureAlgorithm.fpcOrdinal() == 2)
									{
										continue;
									}
									aHandler.setKeyIndex(initialKeyIndex);
								}
								return checkCP;
							}
						}
						while (lastIndex > j);
					}
					aHandler.setKeyIndex(initialKeyIndex);
				}
			}
			else
			{
				FCertificateIndex = -1;
				checkCP = true;
			}
		}
		return checkCP;
	}

	protected final boolean checkForRawKeyCertificatePresense(TSBKeyExchangeAlgorithm aKeyExchangeAlgorithm, TSBSignatureAlgorithm aSignatureAlgorithm)
	{
		int kexOffset = aKeyExchangeAlgorithm.fpcOrdinal() - 4;
		boolean checkCP = false;
		if (((kexOffset ^ 0x80000000) >= -2147483645 && kexOffset != 10) || !FClientAuthentication)
		{
			int kex = aKeyExchangeAlgorithm.fpcOrdinal();
			// j starts at -1 so the first increment reads key 0.
			int j = -1;
			if (kex != 0 && (kex - 4 ^ 0x80000000) >= -2147483645)
			{
				if ((kex - 13 ^ 0x80000000) >= -2147483646
					&& (aKeyExchangeAlgorithm.fpcOrdinal() != 8 || aSignatureAlgorithm.fpcOrdinal() != 4))
				{
					if (FKeyStorage != null)
					{
						int lastIndex = FKeyStorage.getCount() - 1;
						if (lastIndex >= 0)
						{
							checkCP = false;
							do
							{
								j++;
								TElKeyMaterial key = FKeyStorage.getKeys(j);
								// Only public-key RSA, DSA or EC materials are considered. Any
								// other key type is skipped without changing checkCP.
								if (((key instanceof TElRSAKeyMaterial) || (key instanceof TElDSAKeyMaterial) || (key instanceof TElECKeyMaterial)) && ((TElPublicKeyMaterial)key).getPublicKey())
								{
									if ((key.getAlgorithm() == 29697) &&
										((aKeyExchangeAlgorithm.fpcOrdinal() == 1) || (aKeyExchangeAlgorithm.fpcOrdinal() == 7) || (aSignatureAlgorithm.fpcOrdinal() == 1)))
									{
										checkCP = true;
									}
									else
									if (((key.getAlgorithm() == 29698) && (aSignatureAlgorithm.fpcOrdinal() == 2)) ||
										(((key.getAlgorithm() == 29701) || (key.getAlgorithm() == 29702)) && ((aKeyExchangeAlgorithm.fpcOrdinal() - 9 ^ 0x80000000) < -2147483646)))
									{
										checkCP = true;
									}
									else
									{
										checkCP = false;
									}
									if (checkCP)
									{
										FCertificateIndex = j;
										if ((aKeyExchangeAlgorithm.fpcOrdinal() == 2) && (key.getAlgorithm() == 29703))
										{
											FDHParams.assign(key);
										}
										else
										if ((aSignatureAlgorithm.fpcOrdinal() == 2) && (key.getAlgorithm() == 29698))
										{
											FDSSParams.assign(key);
										}
										else
										if ((key.getAlgorithm() == 21) && ((aKeyExchangeAlgorithm.fpcOrdinal() - 9 ^ 0x80000000) < -2147483643))
										{
											FECParams.assign(key);
										}
										return checkCP;
									}
								}
							}
							while (lastIndex > j);
							return checkCP;
						}
					}
					return checkCP;
				}
			}
			FCertificateIndex = -1;
			checkCP = true;
		}
		return checkCP;
	}

	/**
	 * TLS 1.3 selection. sigAndHash is a two-byte signature scheme code from the peer, and the
	 * first certificate with a usable key, a matching scheme and a matching server name wins.
	 */
	protected final boolean checkForCertificatePresence13(TElServerNameSSLExtension lastServerName, int sigAndHash)
	{
		TElX509Certificate cert;
		int i_checkForCertificatePresence13_2;
		if (FCertStorage != null)
		{
			i_checkForCertificatePresence13_2 = FCertStorage.getCount() - 1;
			if (i_checkForCertificatePresence13_2 >= 0)
			{
				int j_checkForCertificatePresense13_2 = -1;
				do
				{
					j_checkForCertificatePresense13_2++;
					cert = FCertStorage.getCertificate(j_checkForCertificatePresense13_2);
					boolean checkCP13;
					if ((cert.getPrivateKeyExists()) || (FRemoteSigningParams.getCertificateIndex() == j_checkForCertificatePresense13_2))
					{
						checkCP13 = false;
						if (cert.getPublicKeyAlgorithm() == 0)
						{
							switch (sigAndHash)
							{
								// Public key algorithm 0 accepts these scheme codes; 0x0804 to
								// 0x0806 are the TLS 1.3 RSA-PSS schemes with an RSAE key.
								case 0x0201:
								case 0x0401:
								case 0x0501:
								case 0x0601:
								case 0x0804:
								case 0x0805:
								case 0x0806:
									checkCP13 = true;
									break;
								default:
									checkCP13 = false;
									break;
							}
						}
						if (!checkCP13 && cert.getPublicKeyAlgorithm() == 11)
						{
							switch (sigAndHash)
							{
								case 0x809:
								case 0x810:
								case 0x811:
									checkCP13 = true;
									break;
								default:
									checkCP13 = false;
									break;
							}
						}
						if (!checkCP13 && cert.getPublicKeyAlgorithmIdentifier() instanceof TElECAlgorithmIdentifier)
						{
							switch (sigAndHash)
							{
								// For ECDSA schemes the certificate curve must match the curve
								// fixed by the scheme: P-256 for 0x0403, P-384 for 0x0503, P-521
								// for 0x0603.
								case 0x0403:
									if ((SBBufferUtils.compareContent(((TElECAlgorithmIdentifier)cert.getPublicKeyAlgorithmIdentifier()).getCurve(), SBConstants.SB_OID_EC_SECP256R1)))
										checkCP13 = true;
									else checkCP13 = false;
									break;
								case 0x0503:
									if (SBBufferUtils.compareContent(((TElECAlgorithmIdentifier)cert.getPublicKeyAlgorithmIdentifier()).getCurve(), SBConstants.SB_OID_EC_SECP384R1))
										checkCP13 = true;
									else checkCP13 = false;
									break;
								case 0x0603:
									if (SBBufferUtils.compareContent(((TElECAlgorithmIdentifier)cert.getPublicKeyAlgorithmIdentifier()).getCurve(), SBConstants.SB_OID_EC_SECP521R1))
										checkCP13 = true;
									else checkCP13 = false;
									break;
								default:
									checkCP13 = false;
									break;
							}
						}
						if (!checkCP13 && cert.getPublicKeyAlgorithmIdentifier() instanceof TElEdDSAAlgorithmIdentifier)
						{
							switch (sigAndHash)
							{
								// EdDSA schemes are told apart by the certificate's public key
								// algorithm value, not by its identifier class.
								case 0x0807:
									checkCP13 = (cert.getPublicKeyAlgorithm() == 88);
									break;
								case 0x0808:
									checkCP13 = (cert.getPublicKeyAlgorithm() == 89);
									break;
								default:
									checkCP13 = false;
									break;
							}
						}
						if ((checkCP13) && ((lastServerName == null) || (certMatchesServerName(cert, lastServerName))) )
						{
								FCertificateIndex = j_checkForCertificatePresense13_2;
								break;
						}
					}

				}
				while (i_checkForCertificatePresence13_2 > j_checkForCertificatePresense13_2);
			}
			// Success is read from FCertificateIndex, which this method sets only on a match.
			return FCertificateIndex >= 0;
		}
		else
			return false;
	}

	/**
	 * Results come back through validity[0] and reason[0]. The work runs inside the object's
	 * critical section, and leaveCS runs even on an early return.
	 */
	public final void internalValidate(TSBCertificateValidity[] validity, int[] reason)
	{
		TElCertificateValidityInfo info = new TElCertificateValidityInfo();
		enterCS();
		try
		{
			// Without a client storage or a non-empty chain, the result is cvStorageError and
			// reason is left untouched.
			if ((FClientCertStorage == null) || (FChain == null) || (FChain.getCount() <= 0))
			{
				validity[0] = TSBCertificateValidity.cvStorageError;
			}
			else
			{
				// A zero OLE date is passed as the validation time. The chain is checked first,
				// and any nonzero validity stops before the storage check.
				validity[0] = FChain.validate(reason, SBDateUtils.dateTimeFromOADate((double)(0)));
				if (validity[0].fpcOrdinal() != 0)
					return;
				// Only the last certificate of the chain is validated against the client
				// certificate storage. Its validity and reason replace those from the chain check.
				FClientCertStorage.validate(FChain.getCertificate(FChain.getCount() - 1), SBDateUtils.dateTimeFromOADate((double)(0))).fpcDeepCopy(info);
				validity[0] = info.Validity;
				reason[0] = info.Reason;
			}
		}
		finally
		{
			leaveCS();
		}
	}

	public final void setEnabled(boolean value) {
        TSBSendEvent prev_on_send = new TSBSendEvent();
        TSBCloseConnectionEvent prev_on_close_connection = new TSBCloseConnectionEvent();
		if (FEnabled != value) {
			FEnabled = value;
			if (FActive) {
				if (value) {
					open();
				} else if (!value) {
                    // the handlers are replaced with empty ones while the connection is closed
                    FOnSend.fpcDeepCopy(prev_on_send);
                    FOnCloseConnection.fpcDeepCopy(prev_on_close_connection);
					close(false);
                    // Restoring after close keeps the caller's handlers in place, so a later
                    // open() sees the same send and close callbacks as before the disable.
                    prev_on_send.fpcDeepCopy(FOnSend);
                    prev_on_close_connection.fpcDeepCopy(FOnCloseConnection);
				}
			}
		}
	}

	protected final boolean getCertificateChain(ArrayList AChain) {
		boolean result;
		int I;
		int localCertIndex;
		int issuerIndex;
		ArrayList Certs;
		TElX509Certificate cert;

		I =  FCertStorage.getCertificate(FCertificateIndex).getPublicKeyAlgorithm();

		Certs = new ArrayList();

		try {
			// mapping every certificate to its issuer so the chain can be traversed upwards
			I =  FCertStorage.getCount() - 1;
			if (I >= 0) {
				localCertIndex = -1;
				do {
					localCertIndex++;
					issuerIndex = FCertStorage.getIssuerCertificate(FCertStorage.getCertificate(localCertIndex));
					if (issuerIndex < 0)
						Certs.add_2(null);
					else
						Certs.add_2(FCertStorage.getCertificate(issuerIndex));
				} while (I > localCertIndex);
			}

			I = FCertificateIndex;
			result = I != -1;
			if (result) {
				AChain.clear();
				AChain.add_2(FCertStorage.getCertificate(I));
				localCertIndex = I;
				// Walks upward from the chosen certificate and stops at the first null entry. For
				// example, with issuers 0->2->1->null, starting at 0 gives the chain [0, 2, 1].
				do {
					cert = (TElX509Certificate)Certs.getItem(localCertIndex);
					if (cert == null) {
						localCertIndex = -1;
					} else {
						AChain.add_2(cert);
						localCertIndex = FCertStorage.indexOf(cert);
					}
				} while (!(cert == null));
				FCertificateIndex = I;
				// The public key algorithm value picks which parameter holder is refreshed from
				// the certificate. Values other than 4, 5 and 6 leave both holders unchanged.
				localCertIndex = FCertStorage.getCertificate(I).getPublicKeyAlgorithm();
				if (localCertIndex >= 0) {
					switch (localCertIndex) {
						case 4:
						case 5: {
							TElX509Certificate certificate = FCertStorage.getCertificate(FCertificateIndex);
							FDSSParams.assign(certificate.getKeyMaterial());
							break;
						}
						case 6: {
							TElX509Certificate certificate = FCertStorage.getCertificate(FCertificateIndex);
							FCertDHParams.assign(certificate.getKeyMaterial());
							break;
						}
					}
					result = true;
				}
			}
		}
		finally {
			// The issuer map is freed on every path, including when a lookup throws. The
			// certificates it holds still belong to FCertStorage.
			SBUtils.freeAndNil(new Object[] {Certs});
		}
		return result;
	}

	protected final void saveCertificateChain(ArrayList chain) {
		FLastChain.clear();
		int intVar = 0;
		int intVar_last = chain.getCount() - 1;
		if (intVar <= intVar_last) {
			do {
				// Only the first certificate is added with the true flag. The rest of the chain
				// follows in the same order as in the list.
				FLastChain.add((TElX509Certificate)chain.getItem(intVar), intVar == 0);
				intVar++;
			} while (intVar != intVar_last + 1);
		}
	}

	protected final void saveCertificate(TElX509Certificate certificate) {
		FLastChain.clear();
		FLastChain.add(certificate, true);
	}

	protected final boolean decryptRSA(TElX509Certificate certificate, byte[] Source, int offset, int size, byte[][] Dest, int destOffset, int[] Lim) {
		TElRSAPublicKeyCrypto RSACrypto;
		TElRSAKeyMaterial rsaKey;
		boolean result;

		result = false;
		if (certificate != null) {
			try {
				rsaKey = new TElRSAKeyMaterial(null);

				try {
					rsaKey.assign(certificate.getKeyMaterial());

					RSACrypto = new TElRSAPublicKeyCrypto();
					try {
						RSACrypto.setKeyMaterial(rsaKey);
						// Remote decryption is used only when the remote signing parameters refer
						// to the certificate currently selected. Any other index goes straight to
						// local decryption.
						if (FRemoteSigningParams.getCertificateIndex() == FCertificateIndex) {
							// the remote signing handler is assigned
							if (FOnRemoteSign.method.code != null) {
								byte[] dec = decryptRemote(rsaKey, RSACrypto, SBBufferUtils.cloneArrayPtr(Source, offset, size));

								// A remote result is accepted only if it is non-empty and fits
								// within the capacity passed in Lim[0]. Otherwise the call fails
								// and Dest stays untouched.
								if ((((dec != null) ? dec.length : 0) > 0) && (((dec != null) ? dec.length : 0) <= Lim[0])) {
									Lim[0] = (dec != null) ? dec.length : 0;
									SBBufferUtils.sbMove(dec, 0, Dest[0], destOffset, Lim[0]);
									result = true;
								} else
									result = false;
							} else {
								// With no remote handler assigned, decryption falls back to the
								// local key even though remote signing was configured.
								Lim[0] = RSACrypto.decrypt(Source, offset, size, Dest[0], destOffset, Lim[0]);
								result = true;
							}
						 } else {
							Lim[0] = RSACrypto.decrypt(Source, offset, size, Dest[0], destOffset, Lim[0]);
							result = true;
						}
					} finally {
						SBUtils.freeAndNil(new Object[] {RSACrypto});
					}
				} finally {
					SBUtils.freeAndNil(new Object[] {rsaKey});
				}
			}
			catch (java.lang.Exception error) {
				result = false;
				if (SBBaseClasses.defaultExceptionHandler(error, getInternalObjectID()))
					throw rethrow$(error);
			}
		 } else {
			// A null certificate reports zero output length and false.
			Lim[0] = 0;
		}

		return result;
	}

	protected final boolean decryptRSAKey(TElKeyMaterial keyMaterial, byte[] Source, int offset, int size, byte[][] Dest, int destOffset, int[] Lim) {
		TElRSAKeyMaterial rsaKey;
		TElRSAPublicKeyCrypto RSACrypto;
		boolean result;

		result = false;
		if (keyMaterial != null) {
			try {
				rsaKey = new TElRSAKeyMaterial(null);

				try {
					rsaKey.assign(keyMaterial);
					RSACrypto = new TElRSAPublicKeyCrypto();
					try {
						RSACrypto.setKeyMaterial(rsaKey);
						Lim[0] = RSACrypto.decrypt(Source, offset, size, Dest[0], destOffset, Lim[0]);
						result = true;
					} finally {
						SBUtils.freeAndNil(new Object[] {RSACrypto});
					}
				} finally {
					SBUtils.freeAndNil(new Object[] {rsaKey});
				}
			}
			catch (java.lang.Exception error) {
				result = false;
				if (SBBaseClasses.defaultExceptionHandler(error, getInternalObjectID()))
					throw rethrow$(error);
			}
		 } else {
			Lim[0] = 0;
		}

		return result;
	}

	protected final boolean signRSA(TElX509Certificate certificate, byte[] Source, int offset, int size, byte[][] Dest, int destOffset, int[] Lim) {
		TElRSAKeyMaterial rsaKey;
		TElRSAPublicKeyCrypto RSACrypto;
		boolean result;

		result = false;

		try {
			rsaKey = new TElRSAKeyMaterial(null);

			try {
				rsaKey.assign(certificate.getKeyMaterial());
				RSACrypto = new TElRSAPublicKeyCrypto();

				try {
					RSACrypto.setKeyMaterial(rsaKey);
					RSACrypto.setInputIsHash(true);

					// Under version value 16 the signature uses PKCS#1 with an algorithm prefix
					// and the certificate hash algorithm. Every other version uses the SSL3 form
					// without a prefix.
					if (FVersion == 16) {
						RSACrypto.setUseAlgorithmPrefix(true);
						RSACrypto.setCryptoType(TSBRSAPublicKeyCryptoType.rsapktPKCS1);
						RSACrypto.setHashAlgorithm(FCertHashAlgorithm);
					 } else {
						RSACrypto.setUseAlgorithmPrefix(false);
						RSACrypto.setCryptoType(TSBRSAPublicKeyCryptoType.rsapktSSL3);
					}

					// Unlike decryptRSA, remote signing is chosen here whenever any remote
					// certificate index is set, not only the selected one.
					if (FRemoteSigningParams.getCertificateIndex() >= 0) {
						// the remote signing handler is assigned
						if (FOnRemoteSign.method.code != null) {
							byte[] sgn = signRemote(rsaKey, RSACrypto, SBBufferUtils.cloneArrayPtr(Source, offset, size));
							// A remote signature must be non-empty and no longer than the caller's
							// capacity in Lim[0]. On success Lim[0] becomes its actual length.
							if ((((sgn != null) ? sgn.length : 0) <= Lim[0]) && (((sgn != null) ? sgn.length : 0) != 0)) {
								Lim[0] = (sgn != null) ? sgn.length : 0;
								SBBufferUtils.sbMove(sgn, 0, Dest[0], destOffset, Lim[0]);
								result = true;
							 } else {
								result = false;
							}
						 } else {
							Lim[0] = RSACrypto.signDetached(Source, offset, size, Dest[0], destOffset, Lim[0]);
							result = true;
						}
					 } else {
						Lim[0] = RSACrypto.signDetached(Source, offset, size, Dest[0], destOffset, Lim[0]);
						result = true;
					}
				} finally {
					SBUtils.freeAndNil(new Object[] {RSACrypto});
				}
			} finally {
				SBUtils.freeAndNil(new Object[] {rsaKey});
			}
		}
		catch (java.lang.Exception error) {
			result = false;
			if (SBBaseClasses.defaultExceptionHandler(error, getInternalObjectID()))
				throw rethrow$(error);
		}

		return result;
	}

	/**
	 * This is the same signing as signRSA, but from raw key material and always local, with no
	 * remote path.
	 */
	protected final boolean signRSAKey(TElKeyMaterial keyMaterial, byte[] Source, int offset, int size, byte[][] Dest, int destOffset, int[] Lim) {
		TElRSAKeyMaterial rsaKey;
		TElRSAPublicKeyCrypto RSACrypto;
		boolean result;

		result = false;
		try {
			rsaKey = new TElRSAKeyMaterial();

			try {
				rsaKey.assign(keyMaterial);
				RSACrypto = new TElRSAPublicKeyCrypto();
				try {
					RSACrypto.setKeyMaterial(rsaKey);
					RSACrypto.setInputIsHash(true);
					RSACrypto.setHashAlgorithm(FCertHashAlgorithm);
					if (FVersion == 16) {
						RSACrypto.setUseAlgorithmPrefix(true);
						RSACrypto.setCryptoType(TSBRSAPublicKeyCryptoType.rsapktPKCS1);
						RSACrypto.setHashAlgorithm(FCertHashAlgorithm);
						} else {
						RSACrypto.setUseAlgorithmPrefix(false);
						RSACrypto.setCryptoType(TSBRSAPublicKeyCryptoType.rsapktSSL3);
					}

					Lim[0] = RSACrypto.signDetached(Source, offset, size, Dest[0], destOffset, Lim[0]);
					result = true;
				} finally {
					SBUtils.freeAndNil(new Object[] {RSACrypto});
				}
			} finally {
				SBUtils.freeAndNil(new Object[] {rsaKey});
			}
		}
		catch (java.lang.Exception error) {
			result = false;
			if (SBBaseClasses.defaultExceptionHandler(error, getInternalObjectID()))
				throw rethrow$(error);
		}

		return result;
	}

	protected final void generateDHPrivateAndPublicValues(TElDHKeyMaterial keyMaterial, int bits) {
		// Group parameters are preserved so that generate() produces new values within the
		// existing group.
		keyMaterial.setPreserveGroupParameters(true);
		keyMaterial.generate(bits);
	}

	public final void renegotiateCiphers() {
		if (SBDumper.Dumper != null && SBDumper.Dumper.getLevel().fpcOrdinal() != 0)
			SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "SSLServer", "SBSSLServer",
				"TElSSLServer", "RenegotiateCiphers", "Start");
		// Renegotiation needs an active session and is refused for version value 1.
		if (!FActive)
			throw new EElSecureServerError("Session closed, cannot renegotiate");

		if (FVersion == 1)
			throw new EElSecureServerError("Unsupported by protocol version");

		// The critical section spans the state reset and the outgoing message, so no other thread
		// sees a half-reset handshake.
		enterCS();

		try {
			// A full handshake restart is used when the connection is disabled or the version is
			// anything other than 32.
			if (!getEnabled() || (FVersion != 32)) {
				FServerState = TSBServerState.ssBeforeNegotiation;
				// The handshake hashes and buffers are cleared before any new message is sent, so
				// the next transcript starts empty.
				FHandshakeMD5.reset();
				FHandshakeSHA1.reset();
				initHandshakeBuffer();
				FRenegotiating = false;
				FStatelessRenegotiating = false;
				FClientCertReceived = false;

				// Version bit combinations that skip a middle bit are rejected. For example, bits
				// 1 and 4 without bit 2 throw, and so do bits 2 and 8 without bit 4.
				short v = FVersions;
				if ((short)(v & 1) == 1 && ((short)(v & 4) == 4 || (short)(v & 8) == 8) &&
					(short)(v & 2) == 0 ) {
					throw new EElSecureServerError("Invalid SSL version. Please check Versions property.");
				}

				v = FVersions;
				if ((short)(v & 2) == 2 && (short)(v & 8) == 8 && (short)(v & 4) == 0) {
					throw new EElSecureServerError("Invalid SSL version. Please check Versions property.");
				}

				FSecureHandshake = true;
				FHandshakeSpool = new byte[0];
				FPeerExtensions.clear();
				// The DTLS incoming sequence starts at -1 so that the first message received is
				// taken as number 0.
				FDTLSIncomingHandshakeMessageSeq = -1;
				FDTLSHandshakeMessageSeq = 0;
				FDTLSCookie = new byte[0];

				// When disabled, no hello request is sent. The connection is reopened as
				// non-secure instead.
				if (!FEnabled) {
					FConnectionInfo.initializeNonSecure();
					doOpenConnection();
				} else {
					switch (FVersion) {
						case 2:
							ssl3SendServerHelloRequest();
							break;
						case 4:
						case 8:
						case 16:
							// For DTLS the hello request is built inside its own flight and
							// flushed at once.
							if (FUseDTLS)
								dtlsInitFlight();
							tls1SendServerHelloRequest();
							if (FUseDTLS)
								dtlsFlushFlight();
							break;
					}
				}
			 } else {
				/* version 32: instead of a new handshake, a key update is requested
				and the outbound keys are updated. */
				if (FServerState.fpcOrdinal() != 9) {
					throw new EElSecureServerError("Invalid protocol state");
				}
				
				// The request is sent before the outbound keys change, so that it still goes out
				// under the old keys.
				tls13SendKeyUpdateRequest(true);
				tls13UpdateOutboundKeys();
			}
		} finally {
			leaveCS();
		}
	}

  /**
   * Writes a 2-byte big-endian total length at offset, then each CA subject name as a 2-byte
   * big-endian length plus its encoding; len holds the capacity on entry and the bytes written on
   * exit.
   */
  protected final void saveCANames(byte[][] buff, int offset, int[] len )
  {
    int CertCount = 0;
    int Position = 0;
    int tmpLen = 0;
    TElASN1ConstrainedTag Tag = null;
    int i = 0;
    byte[] tmpBuf = new byte[0];
    
    // With under 2 bytes of room nothing is written and len is left as passed.
    if (len[0] < 2)
      return;
    if (FClientCertStorage == null)
    {
      //no CA list
      buff[0][offset] = 0;
      buff[0][offset + 1] = 0;
      len[0] = 2;
      return;
    };
    Position = offset + 2;
    int stop2 = FClientCertStorage.getCount() - 1;
    if (stop2 >= 0)
      for (i = 0; i <= stop2; i++)
      {
        Tag = TElASN1ConstrainedTag.createInstance();
        try
        {
          FClientCertStorage.getCertificate(i).getSubjectRDN().saveToTag(Tag);
          // first pass with an empty buffer only yields the required size
          {byte[][] stub = new byte[1][]; system.fpc_initialize_array_dynarr(stub,0); {int[] lenStub = new int[]{0}; stub[0] = tmpBuf;Tag.saveToBuffer(stub,lenStub); tmpBuf = stub[0]; tmpLen = lenStub[0];}; }
          // Size check counts the 2-byte length prefix of this entry against the bytes left after
          // what is already written, including the 2-byte total prefix.
          if (tmpLen + 2 <= len[0] - (Position - offset))
          {
            tmpBuf = (byte[])(system.fpc_setlength_dynarr_generic(tmpBuf, new byte[tmpLen], false, true));
            {byte[][] stub = new byte[1][]; system.fpc_initialize_array_dynarr(stub,0); {int[] lenStub = new int[]{tmpLen}; stub[0] = tmpBuf;Tag.saveToBuffer(stub,lenStub); tmpBuf = stub[0]; tmpLen = lenStub[0];}; }
            SBBufferUtils.sbMove(tmpBuf, 0,  buff[0], Position + 2, tmpLen);
          }
          else
            return;
        }
        finally
        {
          {
            {Object[] stub = new Object[]{Tag}; SBUtils.freeAndNil(stub); Tag = (TElASN1ConstrainedTag)stub[0];};
            {byte[][] stub = new byte[1][]; system.fpc_initialize_array_dynarr(stub,0); {stub[0] = tmpBuf;SBUtils.releaseArray(stub); tmpBuf = stub[0];}};
          };
          
        };
        // Each entry prefix goes before its data, which was copied at Position + 2; a 300-byte
        // name gives 0x01, 0x2C.
        buff[0][Position] = (byte)((tmpLen >>> 8) & 255);
        buff[0][Position + 1] = (byte)(tmpLen & 255);
        Position = Position + tmpLen + 2;
        CertCount = CertCount + tmpLen + 2;
      };

    buff[0][offset] = (byte)((CertCount >>> 8) & 255);
    buff[0][offset + 1] = (byte)(CertCount & 255);
    // Total includes its own two prefix bytes, so three 10-byte names give 36 + 2 = 38.
    len[0] = CertCount + 2;

  }

  protected final boolean doRenegotiationStart( boolean empty )
  {
    TSBBoolean OK = new TSBBoolean();
    boolean result = false;
    // Renegotiation is allowed by default when no handler is assigned.
    TSBBoolean.assign(true).fpcDeepCopy(OK);
    {TSBRenegotiationStartEvent stub = FOnRenegotiationStart; if (stub.method.code != null) stub.invoke(this, empty, OK);};
    result = TSBBoolean.assign(OK);
    return result;
  }

  protected final int tls1GetHashAlgorithmFromCipherSuite( short cs)
  {
    int result = 0;
    int i = 0;
    {
      i = -1;
      while (true)
      {
        i = i + 1;
        if (!(SBSSLServer.TLS1Suites[i] != cs))
          break;
        // Stops after index 237, so the table is assumed to hold at least 238 entries.
        if (!(i < 237))
          break;
        
      };
      if (SBSSLServer.TLS1Suites[i] == cs)
        result = SBSSLCommon.convertSSLDigestAlgorithm(SBSSLServer.TLS1SuitesDigests[i]);
      else
        result = 32767;
    };
    return result;
  }

  protected final byte[] requestKey( byte[] Hash,  TSBInteger Signing)
  {
    byte[] result = new byte[0];
    byte[] privKey = new byte[0];
    
    {TSBServerKeyNeededEvent stub = FOnKeyNeeded; if (stub.method.code != null) privKey = stub.invoke(this, Hash, Signing);};
    // A null or empty key from the handler yields an empty array, never null.
    if ((privKey!= null ? privKey.length : 0) > 0)
    {
      result = (byte[])(system.fpc_setlength_dynarr_generic(result, new byte[privKey!= null ? privKey.length : 0], false, true));
      SBBufferUtils.sbMove(privKey, 0,  result, 0, result!= null ? result.length : 0);
    }
    else
      result = new byte[0];
    
    return result;
  }

    /**
     * Parses the extensions block of a received hello into FPeerExtensions. The block starts with
     * a 2-byte big-endian total length, followed by records that each hold a 2-byte type, a 2-byte
     * length and the data. If the block is malformed, parsing stops early but the records already
     * read are kept. Afterwards the extensions-received handler is invoked, the outcome is
     * negotiated when the disposition ordinal is 0, and pre-shared key identities are resolved.
     */
    protected final void tls1ParseExtensions(byte[] p, int offset, int size, TSBSSLExtensionDisposition disposition)
    {
        TSBInteger key_len = new TSBInteger();
        int i;
        int len;
        int cur_size;
        int ext_type;
        byte[] buf = new byte[0];
        int curpos;
        /* the pre-shared key extension is only honoured when it is the last one */
        boolean psk_ext_found = false;

        // Fewer than 2 bytes cannot hold the length prefix. Return before any state, including
        // FUseNewCertificateTypeExtension, is touched.
        if (size < 2)
            return;

        cur_size = (p[offset] & 0xff) << 8 | (p[offset + 1] & 0xff);
        // A declared total that runs past size ends parsing with nothing read. For example, size
        // 10 with a declared total of 9 needs 11 bytes, so it is rejected.
        if (cur_size + 2 > size)
            return;

        // Reset here so that a type 20 record seen earlier in this same block can block a later
        // type 9 record. No value carries over from an earlier hello.
        FUseNewCertificateTypeExtension = false;

        // curpos is relative to offset and skips the 2-byte total length.
        curpos = 2;
        while (cur_size > 0)
        {
            // A tail shorter than a record header stops parsing. Clearing the flag disables any
            // pre-shared key that was found, because the block did not end cleanly.
            if (cur_size < 4)
            {
                psk_ext_found = false;
                break;
            }

            ext_type = ((p[curpos + offset] & 0xFF) << 8) | (p[curpos + offset + 1] & 0xFF);
            len = ((p[curpos + offset + 2] & 0xFF) << 8) | (p[curpos + offset + 3] & 0xFF);
            cur_size = cur_size - 4;
            curpos = curpos + 4;

            // A record length longer than the bytes left ends parsing with the same pre-shared key
            // rule as above.
            if (len > cur_size)
            {
                psk_ext_found = false;
                break;
            }

            // A fresh buffer sized to this record is made for each record. Extensions given buf
            // can keep a reference to it without it being overwritten by the next record.
            buf = (byte[]) org.freepascal.rtl.system.fpc_setlength_dynarr_generic(buf, new byte [len], false, true);
            obnorix.Base.SBBufferUtils.sbMove(p, curpos + offset, buf, 0, len);
            // Cleared before every record so the flag stays true only when the pre-shared key
            // record (type 41) is the last one read.
            psk_ext_found = false;
            // Case labels are TLS extension type numbers. Each known type fills the matching slot
            // in FPeerExtensions and marks it enabled. A repeated type overwrites the earlier
            // data.
            switch (ext_type)
            {
                case 0:
                {
                    FPeerExtensions.getServerName().setServer(false);
                    FPeerExtensions.getServerName().setExtensionData(buf);
                    FPeerExtensions.getServerName().setEnabled(true);
                    break;
                }

                case 1:
                {
                    FPeerExtensions.getMaxFragmentLength().setServer(false);
                    FPeerExtensions.getMaxFragmentLength().setExtensionData(buf);
                    FPeerExtensions.getMaxFragmentLength().setEnabled(true);
                    break;
                }

                case 2:
                {
                    FPeerExtensions.getClientCertURLs().setServer(false);
                    FPeerExtensions.getClientCertURLs().setExtensionData(buf);
                    FPeerExtensions.getClientCertURLs().setEnabled(true);
                    break;
                }

                case 3:
                {
                    FPeerExtensions.getTrustedCAs().setServer(false);
                    FPeerExtensions.getTrustedCAs().setExtensionData(buf);
                    FPeerExtensions.getTrustedCAs().setEnabled(true);
                    break;
                }

                case 4:
                {
                    FPeerExtensions.getTruncatedHMAC().setServer(false);
                    FPeerExtensions.getTruncatedHMAC().setExtensionData(buf);
                    FPeerExtensions.getTruncatedHMAC().setEnabled(true);
                    break;
                }

                // Types 5 and 17 share the certificate status slot and differ only in status type.
                // Whichever comes last wins.
                case 5:
                {
                    FPeerExtensions.getCertificateStatus().setStatusType(obnorix.SSLCommon.TSBCertificateStatusType.cstOCSP);
                    FPeerExtensions.getCertificateStatus().setServer(false);
                    FPeerExtensions.getCertificateStatus().setExtensionData(buf);
                    FPeerExtensions.getCertificateStatus().setEnabled(true);
                    break;
                }

                case 6:
                {
                    FPeerExtensions.getUserName().setServer(false);
                    FPeerExtensions.getUserName().setExtensionData(buf);
                    FPeerExtensions.getUserName().setEnabled(true);
                    break;
                }

                case 9:
                {
                    // Type 9 fills the server certificate type slot only if no type 20 record has
                    // come before it in this block. A type 20 record that comes later still
                    // overwrites it.
                    if (!FUseNewCertificateTypeExtension)
                    {
                        FPeerExtensions.getServerCertificateType().setServer(true);
                        FPeerExtensions.getServerCertificateType().setExtensionData(buf);
                        FPeerExtensions.getServerCertificateType().setEnabled(true);
                        FPeerExtensions.getServerCertificateType().setExtensionType(9);
                    }
                    break;
                }

                case 10:
                {
                    FPeerExtensions.getECCurves().setServer(true);
                    FPeerExtensions.getECCurves().setExtensionData(buf);
                    FPeerExtensions.getECCurves().setEnabled(true);
                    break;
                }

                case 11:
                {
                    FPeerExtensions.getECPoints().setServer(true);
                    FPeerExtensions.getECPoints().setExtensionData(buf);
                    FPeerExtensions.getECPoints().setEnabled(true);
                    break;
                }

                case 12:
                {
                    FPeerExtensions.getSRP().setServer(false);
                    FPeerExtensions.getSRP().setExtensionData(buf);
                    FPeerExtensions.getSRP().setEnabled(true);
                    break;
                }

                case 13:
                {
                    FPeerExtensions.getSignatureAlgorithms().setServer(false);
                    FPeerExtensions.getSignatureAlgorithms().setExtensionData(buf);
                    FPeerExtensions.getSignatureAlgorithms().setEnabled(true);
                    break;
                }

                case 14:
                {
                    FPeerExtensions.getUseSRTP().setServer(false);
                    FPeerExtensions.getUseSRTP().setExtensionData(buf);
                    FPeerExtensions.getUseSRTP().setEnabled(true);
                    break;
                }

                case 15:
                {
                    FPeerExtensions.getHeartbeat().setServer(false);
                    FPeerExtensions.getHeartbeat().setExtensionData(buf);
                    FPeerExtensions.getHeartbeat().setEnabled(true);
                    break;
                }

                case 16:
                {
                    FPeerExtensions.getAppLayerProtocolNegotiation().setServer(false);
                    FPeerExtensions.getAppLayerProtocolNegotiation().setExtensionData(buf);
                    FPeerExtensions.getAppLayerProtocolNegotiation().setEnabled(true);
                    break;
                }

                case 17:
                {
                    FPeerExtensions.getCertificateStatus().setStatusType(obnorix.SSLCommon.TSBCertificateStatusType.cstMultiOCSP);
                    FPeerExtensions.getCertificateStatus().setServer(false);
                    FPeerExtensions.getCertificateStatus().setExtensionData(buf);
                    FPeerExtensions.getCertificateStatus().setEnabled(true);
                    break;
                }

                case 19:
                {
                    FPeerExtensions.getClientCertificateType().setServer(true);
                    FPeerExtensions.getClientCertificateType().setExtensionData(buf);
                    FPeerExtensions.getClientCertificateType().setEnabled(true);
                    break;
                }

                case 20:
                {
                    FPeerExtensions.getServerCertificateType().setServer(true);
                    FPeerExtensions.getServerCertificateType().setExtensionData(buf);
                    FPeerExtensions.getServerCertificateType().setEnabled(true);
                    FPeerExtensions.getServerCertificateType().setExtensionType(20);
                    // Records that type 20 was used, so a type 9 record read after it is ignored.
                    FUseNewCertificateTypeExtension = true;
                    break;
                }

                // The extension carries no data, so only the enabled flag is set.
                case 23:
                {
                    FPeerExtensions.getExtendedMasterSecret().setServer(false);
                    FPeerExtensions.getExtendedMasterSecret().setEnabled(true);
                    break;
                }

                case 35:
                {
                    // A session ticket record turns on stateless mode even if it is empty. The
                    // ticket bytes are cloned so they remain valid after the temporary extension
                    // object is freed.
                    FPeerExtensions.setStatelessTLS(true);
                    TElSessionTicketSSLExtension ext = new TElSessionTicketSSLExtension();
                    try
                    {
                        ext.setExtensionData(buf);
                        FSessionTicket = obnorix.Base.SBBufferUtils.cloneArray(ext.getTicket());
                    }
                    finally
                    {
                        Object[] ext__ref = {ext};
                        obnorix.Base.SBUtils.freeAndNil(ext__ref);
                        ext = (TElSessionTicketSSLExtension) ext__ref[0];
                    }

                    break;
                }

                case 41:
                {
                    FPeerExtensions.getPreSharedKey().setServer(false);
                    FPeerExtensions.getPreSharedKey().setExtensionData(buf);
                    FPeerExtensions.getPreSharedKey().setEnabled(true);
                    // Stores the position of the record data relative to offset. This is kept in
                    // addition to the data itself.
                    FPeerExtensions.getPreSharedKey().setExtensionDataOffset(curpos);
                    psk_ext_found = true;
                    break;
                }

                case 42:
                {
                    // Early data only sets a flag. Its payload is not stored.
                    FPeerExtensions.setEarlyData(true);
                    break;
                }

                case 43:
                {
                    FPeerExtensions.getSupportedVersions().setServer(false);
                    FPeerExtensions.getSupportedVersions().setExtensionData(buf);
                    FPeerExtensions.getSupportedVersions().setEnabled(true);
                    break;
                }

                case 44:
                {
                    FPeerExtensions.getCookie().setServer(false);
                    FPeerExtensions.getCookie().setExtensionData(buf);
                    FPeerExtensions.getCookie().setEnabled(true);
                    break;
                }

                case 45:
                {
                    FPeerExtensions.getPSKExchangeModes().setServer(false);
                    FPeerExtensions.getPSKExchangeModes().setExtensionData(buf);
                    FPeerExtensions.getPSKExchangeModes().setEnabled(true);
                    break;
                }

                case 47:
                {
                    FPeerExtensions.getCertificateAuthorities().setServer(false);
                    FPeerExtensions.getCertificateAuthorities().setExtensionData(buf);
                    FPeerExtensions.getCertificateAuthorities().setEnabled(true);
                    break;
                }

                case 51:
                {
                    FPeerExtensions.getKeyShare().setServer(false);
                    FPeerExtensions.getKeyShare().setExtensionData(buf);
                    FPeerExtensions.getKeyShare().setEnabled(true);
                    break;
                }

                case 1000:
                {
                    FPeerExtensions.getCertHashTypes().setServer(false);
                    FPeerExtensions.getCertHashTypes().setExtensionData(buf);
                    FPeerExtensions.getCertHashTypes().setEnabled(true);
                    break;
                }

                case 65281:
                {
                    FPeerExtensions.getRenegotiationInfo().setServer(false);
                    FPeerExtensions.getRenegotiationInfo().setExtensionData(buf);
                    FPeerExtensions.getRenegotiationInfo().setEnabled(true);
                    break;
                }

                default:
                {
                    // Unknown types are appended to the list of other extensions in the order they
                    // arrive, with their raw data and type kept.
                    i = FPeerExtensions.getOtherCount();
                    FPeerExtensions.setOtherCount(i + 1);
                    FPeerExtensions.getOtherExtension(i).setExtensionData(buf);
                    FPeerExtensions.getOtherExtension(i).setExtensionType(ext_type);
                    psk_ext_found = false;
                    break;
                }
            }

            // Moves past the data of this record. A length of 0 still consumes the 4-byte header,
            // so the loop always ends.
            curpos = curpos + len;
            cur_size = cur_size - len;
        }

        // The handler runs after all records are stored and may change disposition. Negotiation
        // below only happens when the ordinal is 0.
        if (FOnExtensionsReceived.method.code != null)
            FOnExtensionsReceived.invoke(this, disposition);

        if (disposition.fpcOrdinal() == 0)
        {
            // Truncated HMAC needs both sides to have it enabled and a cipher suite with a nonzero
            // hash size. The MAC is then cut to 10 bytes.
            if (FPeerExtensions.getTruncatedHMAC().getEnabled()  &&
                    ((FExtensions.getTruncatedHMAC().getEnabled()  &&
                    ((FTLS1SecureParams.CipherSuite.HashSize & 0xff) > 0))))
                FTLS1SecureParams.CipherSuite.RealHashSize = 10;

            if ((FExtensions.getMaxFragmentLength().getEnabled())  &&
                    (FPeerExtensions.getMaxFragmentLength().getEnabled()))
            {
                int mfl_to_int, femfl_to_int;
                // Maps the peer's max length ordinal to bytes. Ordinals 0 to 3 give 512, 1024,
                // 2048 and 4096. Any other ordinal falls back to 12000.
                switch (FPeerExtensions.getMaxFragmentLength().getMaxLength().fpcOrdinal())
                {
                    case 0:
                    {
                        mfl_to_int = 512;
                        break;
                    }

                    case 1:
                    {
                        mfl_to_int = 1024;
                        break;
                    }

                    case 2:
                    {
                        mfl_to_int = 2048;
                        break;
                    }

                    case 3:
                    {
                        mfl_to_int = 4096;
                        break;
                    }

                    default:
                    {
                        mfl_to_int = 12000;
                        break;
                    }
                }
                switch (FExtensions.getMaxFragmentLength().getMaxLength().fpcOrdinal())
                {
                    case 0:
                    {
                        femfl_to_int = 512;
                        break;
                    }

                    case 1:
                    {
                        femfl_to_int = 1024;
                        break;
                    }

                    case 2:
                    {
                        femfl_to_int = 2048;
                        break;
                    }

                    case 3:
                    {
                        femfl_to_int = 4096;
                        break;
                    }

                    default:
                    {
                        femfl_to_int = 12000;
                        break;
                    }
                }
                // The smaller of the two limits is used. For example, local 4096 and peer 1024
                // give 1024. The local extension then echoes the peer's value.
                FMaxFragmentLength = (int) obnorix.Base.SBUtils.min((long)femfl_to_int, (long)mfl_to_int);
                FExtensions.getMaxFragmentLength().setMaxLength(FPeerExtensions.getMaxFragmentLength().getMaxLength());
            }

            // A mode of 0x01 on one side permits the other side to send heartbeat requests. The
            // local mode decides whether responses are allowed, and the peer mode decides whether
            // requests may be sent. Both flags are cleared unless both sides have the extension
            // enabled.
            if ((FExtensions.getHeartbeat().getEnabled())  &&
                    (FPeerExtensions.getHeartbeat().getEnabled())  &&
                    ((FExtensions.getHeartbeat().getMode() & 0xff) == 0x01))
            {
                FHeartbeatAllowResponse = true;
            }
            else
            {
                FHeartbeatAllowResponse = false;
            }
            if ((FExtensions.getHeartbeat().getEnabled())  &&
                    (FPeerExtensions.getHeartbeat().getEnabled())  &&
                    ((FPeerExtensions.getHeartbeat().getMode() & 0xff) == 0x01))
            {
                FHeartbeatAllowRequest = true;
            }
            else
            {
                FHeartbeatAllowRequest = false;
            }
        }

        // Pre-shared key handling runs only when version bit 0x20 is enabled.
        if ((short)(getVersions() & 0x20) != 0x20)
            return;

        // A pre-shared key record that was not the last one read is discarded here.
        if ((FPeerExtensions.getPreSharedKey().getEnabled())  &&  (!psk_ext_found))
            FPeerExtensions.getPreSharedKey().setEnabled(false);

        // A handler that set a non-zero disposition also skips key lookup.
        if ((!FPeerExtensions.getPreSharedKey().getEnabled())  ||  (disposition.fpcOrdinal() != 0))
            return;

        short cs = 0;
        int hs = 0;
        TObject sinfo = null;
        for (i = 0; i <= FPeerExtensions.getPreSharedKey().getCount() - 1; i++)
        {
            boolean found = false;
            if (FPeerExtensions.getPreSharedKey().getIdentities(i).getObfuscatedTicketAge() != 0)
            {
                if (FSessionPool != null)
                {
                    byte[] scid = FPeerExtensions.getPreSharedKey().getIdentities(i).getIdentity();
                    // Single-element arrays act as out-parameters. The values left from the
                    // previous identity are passed back in.
                    int[] hs__ref = {hs};
                    short[] cs__ref = {cs};
                    TObject[] sinfo__ref = {sinfo};
                    byte [] key = FSessionPool.getTLS13Session(scid, FPeerExtensions.getPreSharedKey().getIdentities(i).getObfuscatedTicketAge(), hs__ref, cs__ref, sinfo__ref);
                    hs = hs__ref[0];
                    cs = cs__ref[0];
                    sinfo = sinfo__ref[0];
                    if ((key != null ? key.length : 0) > 0)
                    {
                        FPeerExtensions.getPreSharedKey().getIdentities(i).setPreSharedKey(key);
                        FPeerExtensions.getPreSharedKey().getIdentities(i).setResumptionPSK(true);
                        FPeerExtensions.getPreSharedKey().getIdentities(i).setHashAlgorithm(hs);
                        FPeerExtensions.getPreSharedKey().getIdentities(i).setCipherSuite(cs);
                        FPeerExtensions.getPreSharedKey().getIdentities(i).setSessionInfo(sinfo);
                        found = true;
                    }
                }
            }

            // Identities that are not resolved from the pool, or that have a zero age, are passed
            // to requestKey. key_len is reset to 0 first, and its value afterwards is read as a
            // cipher suite.
            if (!found)
            {
                TSBInteger.assign(0).fpcDeepCopy(key_len);
                byte[] key = requestKey(FPeerExtensions.getPreSharedKey().getIdentities(i).getIdentity(), key_len);
                if ((key != null ? key.length : 0) > 0)
                {
                    FPeerExtensions.getPreSharedKey().getIdentities(i).setPreSharedKey(key);
                    FPeerExtensions.getPreSharedKey().getIdentities(i).setResumptionPSK(false);
                    int mh = tls1GetHashAlgorithmFromCipherSuite((short)key_len.value);
                    // If the cipher suite gives no hash (0x7FFF), the hash is taken from the
                    // binder length: 48 bytes gives 0x7105, 32 bytes gives 0x7104, and any other
                    // length leaves 0x7FFF.
                    if (mh != 0x7FFF)
                        FPeerExtensions.getPreSharedKey().getIdentities(i).setHashAlgorithm(mh);
                    else
                    {
                        /* try to detect hmac, just by binder size */
                        byte[] binder = FPeerExtensions.getPreSharedKey().getIdentities(i).getBinder();
                        if (binder != null && binder.length == 48)
                            FPeerExtensions.getPreSharedKey().getIdentities(i).setHashAlgorithm(0x7105);
                        else
                        {
                            binder = FPeerExtensions.getPreSharedKey().getIdentities(i).getBinder();
                            if (binder != null && binder.length == 32)
                                FPeerExtensions.getPreSharedKey().getIdentities(i).setHashAlgorithm(0x7104);
                            else
                                FPeerExtensions.getPreSharedKey().getIdentities(i).setHashAlgorithm(0x7FFF);
                        }
                    }
                }
            }
        }
    }

    /* encodes one extension as type, length and data */
    public static final byte[] saveExtension(ExtensionWriteState nestedVars, TElCustomSSLExtension ext)
    {
        byte[] p = new byte[0];
        byte[] data;
        int length, extension_type;

        // Marks the extension as server-side before its data is read.
        ext.setServer(true);
        data = ext.getExtensionData();
        extension_type = ext.getExtensionType();

        // A null data array encodes as a 4-byte header with length 0. The type and length are
        // written big-endian in 16 bits each, so lengths above 65535 are cut.
        length = data != null ? data.length : 0;
        p = (byte[]) org.freepascal.rtl.system.fpc_setlength_dynarr_generic(p, new byte [length + 4], false, true);
        p[0] = (byte)((extension_type >> 8) & 0xFF);
        p[1] = (byte)(extension_type & 0xFF);
        p[2] = (byte)((length >> 8) & 0xFF);
        p[3] = (byte)(length & 0xFF);
        obnorix.Base.SBBufferUtils.sbMove(data, 0, p, 4, length);
        return p;
    }

    /* appends an encoded extension to the shared extensions buffer */
    public static final void addExtension(ExtensionWriteState nestedVars, byte[] ext)
    {
        // Appends ext to the end of the buffer. A null buffer or a null ext counts as length 0.
        int oldLength = nestedVars.Extensions != null ? nestedVars.Extensions.length : 0;
        nestedVars.Extensions = (byte[]) org.freepascal.rtl.system.fpc_setlength_dynarr_generic(nestedVars.Extensions, new byte [oldLength + (ext != null ? ext.length : 0)], false, true);
        obnorix.Base.SBBufferUtils.sbMove(ext, 0, nestedVars.Extensions, oldLength, ext != null ? ext.length : 0);
    }

    /**
     * Builds the server extensions block into args[0]: a two-byte big-endian total length followed
     * by each enabled extension in a fixed order. If nothing is enabled, args[0] is an empty array
     * rather than a bare zero-length prefix.
     */
    protected final void tls1WriteExtensions(byte[][] args) {
        int Len = 0;

        ExtensionWriteState state = new ExtensionWriteState();

        // the first two bytes are reserved for the total extensions length
        state.hiddenExtensions = new byte[0];
        state.Extensions = (byte[]) system.fpc_setlength_dynarr_generic(state.Extensions, new byte[2], false, true);

        if (FExtensions.getServerName().getEnabled())
            addExtension(state, saveExtension(state, FExtensions.getServerName()));

        if (FExtensions.getMaxFragmentLength().getEnabled())
            addExtension(state, saveExtension(state, FExtensions.getMaxFragmentLength()));

        if (FExtensions.getTrustedCAs().getEnabled())
            addExtension(state, saveExtension(state, FExtensions.getTrustedCAs()));

        if (FExtensions.getTruncatedHMAC().getEnabled())
            addExtension(state, saveExtension(state, FExtensions.getTruncatedHMAC()));

        if (FExtensions.getClientCertURLs().getEnabled())
            addExtension(state, saveExtension(state, FExtensions.getClientCertURLs()));

        if (FExtensions.getCertificateStatus().getEnabled())
            addExtension(state, saveExtension(state, FExtensions.getCertificateStatus()));

        if (FExtensions.getUserName().getEnabled())
            addExtension(state, saveExtension(state, FExtensions.getUserName()));

        if (FExtensions.getServerCertificateType().getEnabled())
            addExtension(state, saveExtension(state, FExtensions.getServerCertificateType()));

        if (FExtensions.getClientCertificateType().getEnabled())
            addExtension(state, saveExtension(state, FExtensions.getClientCertificateType()));

        if (FExtensions.getECCurves().getEnabled())
            addExtension(state, saveExtension(state, FExtensions.getECCurves()));

        if (FExtensions.getECPoints().getEnabled())
            addExtension(state, saveExtension(state, FExtensions.getECPoints()));

        // A session ticket is offered only when both sides enabled stateless TLS and a session
        // pool exists to issue tickets from. The extension is sent empty and is a temporary object
        // freed right after saving.
        if (FExtensions.getStatelessTLS() && FPeerExtensions.getStatelessTLS() && FSessionPool != null) {
            TElSessionTicketSSLExtension ext = new TElSessionTicketSSLExtension();
            try {
                ext.setTicket(SBUtils.emptyArray());
                addExtension(state, saveExtension(state, ext));
            } finally {
                Object[] caTemp7 = {ext};
                SBUtils.freeAndNil(caTemp7);
                ext = (TElSessionTicketSSLExtension) (caTemp7[0]);
            }
        }

        if (FExtensions.getRenegotiationInfo().getEnabled())
            addExtension(state, saveExtension(state, FExtensions.getRenegotiationInfo()));

        if (FExtensions.getHeartbeat().getEnabled())
            addExtension(state, saveExtension(state, FExtensions.getHeartbeat()));

        if (FExtensions.getExtendedMasterSecret().getEnabled())
            addExtension(state, saveExtension(state, FExtensions.getExtendedMasterSecret()));

        if (FExtensions.getAppLayerProtocolNegotiation().getEnabled())
            addExtension(state, saveExtension(state, FExtensions.getAppLayerProtocolNegotiation()));

        if (FExtensions.getUseSRTP().getEnabled())
            addExtension(state, saveExtension(state, FExtensions.getUseSRTP()));

        // Other
        int I = FExtensions.getOtherCount() - 1;
        if (I >= 0) {
            int i = -1;
            do {
                i++;
                if (FExtensions.getOtherExtension(i).getEnabled())
                    addExtension(state, saveExtension(state, FExtensions.getOtherExtension(i)));
            } while (I > i);
        }

        // Length excludes the two reserved prefix bytes; for example, 300 bytes of extensions give
        // Extensions.length 302 and a prefix of 0x01 0x2C.
        Len = (state.Extensions != null ? state.Extensions.length : 0) - 2;
        if (Len <= 0) {
            args[0] = SBUtils.emptyArray();
        } else {
            state.Extensions[0] = (byte) (Len >>> 8 & 0xFF);
            state.Extensions[1] = (byte) (Len & 0xFF);
            args[0] = SBBufferUtils.cloneArray(state.Extensions);
        }

        byte[][] caTemp8 = {state.Extensions};
        SBUtils.releaseArray(caTemp8);
        state.Extensions = caTemp8[0];
    }

    /**
     * Sends buffer followed by extendedBuffer as records of the given type. When their combined
     * size exceeds FMaxFragmentLength, each part is split separately into chunks of at most
     * FMaxFragmentLength, so a record never spans both parts.
     */
    protected final void tls1SendFragmented(byte type, byte[] buffer, int offset, int count, byte[] extendedBuffer, int extendedOffset, int extendedCount, boolean encrypted) {
        int fragType = type & 0x00FF;
        int i = 0;
        byte[] tmpBuffer = new byte[0];

        if (count + extendedCount > FMaxFragmentLength) {
            // extendedBuffer is copied first so that its contents are held in a local array before
            // the first part goes out; the second loop reads only from that copy.
            tmpBuffer = new byte[extendedCount];
            SBBufferUtils.sbMove(extendedBuffer, extendedOffset, tmpBuffer, 0, extendedCount);

            i = 0;

            while (count > i) {
                // For example, count 5000 with FMaxFragmentLength 2048 sends 2048, 2048 and 904
                // bytes.
                int fragSize = (int) SBUtils.min((long) (count - i), (long) FMaxFragmentLength);
                if (!encrypted)
                    tls1SendOnRecordLayer(fragType, buffer, offset + i, fragSize, FTLS1ServerEpoch);
                else
                    tls1SendEncrypted((byte) fragType, buffer, offset + i, fragSize, FTLS1ServerEpoch);
                i += fragSize;
            }

            i = 0;
            extendedBuffer = tmpBuffer;
            extendedOffset = 0;

            while (extendedCount > i) {
                int fragSize = (int) SBUtils.min((long) (extendedCount - i), (long) FMaxFragmentLength);
                if (!encrypted)
                    tls1SendOnRecordLayer(fragType, extendedBuffer, extendedOffset + i, fragSize, FTLS1ServerEpoch);
                else
                    tls1SendEncrypted((byte) fragType, extendedBuffer, extendedOffset + i, fragSize, FTLS1ServerEpoch);
                i += fragSize;
            }
        } else {
            // When the data fits, plaintext is sent as a single record holding both parts, while
            // encrypted data is sent as up to two records, skipping any part that is empty.
            if (!encrypted) {
                if (extendedCount != 0)
                    tls1SendOnRecordLayer(fragType, buffer, offset, count, extendedBuffer, extendedOffset, extendedCount, FTLS1ServerEpoch);
                else
                    tls1SendOnRecordLayer(fragType, buffer, offset, count, FTLS1ServerEpoch);
            } else {
                if (count > 0)
                    tls1SendEncrypted((byte) fragType, buffer, offset, count, FTLS1ServerEpoch);

                if (extendedCount > 0)
                    tls1SendEncrypted((byte) fragType, extendedBuffer, extendedOffset, extendedCount, FTLS1ServerEpoch);
            }
        }
    }

    /**
     * Frees the current and early-input ciphers and their key materials and leaves each field
     * null; fields that are already null are skipped.
     */
    protected final void resetCryptos() {
        if ((SBDumper.Dumper != null) && (SBDumper.Dumper.getLevel().fpcOrdinal() != 0))
            SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "SSLServer", "SBSSLServer", "TElSSLServer", "ResetCryptos", "Start");

        if (FInputCrypto != null) {
            Object[] caTemp1 = {FInputCrypto};
            SBUtils.freeAndNil(caTemp1);
            FInputCrypto = (TElSymmetricCrypto) (caTemp1[0]);
        }

        if (FEarlyInputCrypto != null) {
            Object[] caTemp2 = {FEarlyInputCrypto};
            SBUtils.freeAndNil(caTemp2);
            FEarlyInputCrypto = (TElSymmetricCrypto) (caTemp2[0]);
        }

        if (FOutputCrypto != null) {
            Object[] caTemp3 = {FOutputCrypto};
            SBUtils.freeAndNil(caTemp3);
            FOutputCrypto = (TElSymmetricCrypto) (caTemp3[0]);
        }

        if (FInputKeyMaterial != null) {
            Object[] caTemp4 = {FInputKeyMaterial};
            SBUtils.freeAndNil(caTemp4);
            FInputKeyMaterial = (TElSymmetricKeyMaterial) (caTemp4[0]);
        }

        if (FEarlyInputKeyMaterial != null) {
            Object[] caTemp5 = {FEarlyInputKeyMaterial};
            SBUtils.freeAndNil(caTemp5);
            FEarlyInputKeyMaterial = (TElSymmetricKeyMaterial) (caTemp5[0]);
        }

        if (FOutputKeyMaterial != null) {
            Object[] caTemp6 = {FOutputKeyMaterial};
            SBUtils.freeAndNil(caTemp6);
            FOutputKeyMaterial = (TElSymmetricKeyMaterial) (caTemp6[0]);
        }
    }

    /**
     * Frees the ciphers and key materials kept by saveCryptos and leaves those fields null.
     */
    protected final void resetPrevCryptos() {
        if ((SBDumper.Dumper != null) && (SBDumper.Dumper.getLevel().fpcOrdinal() != 0))
            SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "SSLServer", "SBSSLServer", "TElSSLServer", "ResetPrevCryptos", "Start");

        if (FPrevInputCrypto != null) {
            Object[] caTemp1 = {FPrevInputCrypto};
            SBUtils.freeAndNil(caTemp1);
            FPrevInputCrypto = (TElSymmetricCrypto) (caTemp1[0]);
        }

        if (FPrevOutputCrypto != null) {
            Object[] caTemp2 = {FPrevOutputCrypto};
            SBUtils.freeAndNil(caTemp2);
            FPrevOutputCrypto = (TElSymmetricCrypto) (caTemp2[0]);
        }

        if (FPrevInputKeyMaterial != null) {
            Object[] caTemp3 = {FPrevInputKeyMaterial};
            SBUtils.freeAndNil(caTemp3);
            FPrevInputKeyMaterial = (TElSymmetricKeyMaterial) (caTemp3[0]);
        }

        if (FPrevOutputKeyMaterial != null) {
            Object[] caTemp4 = {FPrevOutputKeyMaterial};
            SBUtils.freeAndNil(caTemp4);
            FPrevOutputKeyMaterial = (TElSymmetricKeyMaterial) (caTemp4[0]);
        }
    }

    /**
     * Moves the current ciphers into the Prev fields and nulls the current fields, so that a later
     * resetCryptos does not free them. A direction is moved only when both its cipher and its key
     * material are present. Any existing Prev objects are overwritten without being freed, so
     * resetPrevCryptos must run first.
     */
    protected final void saveCryptos() {
        if ((SBDumper.Dumper != null) && (SBDumper.Dumper.getLevel().fpcOrdinal() != 0))
            SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "SSLServer", "SBSSLServer", "TElSSLServer", "SaveCryptos", "Start");

        if (FInputCrypto != null && FInputKeyMaterial != null) {
            FPrevInputCrypto = FInputCrypto;
            FPrevInputKeyMaterial = FInputKeyMaterial;
            FInputCrypto = null;
            FInputKeyMaterial = null;
        }

        if (FOutputCrypto != null && FOutputKeyMaterial != null) {
            FPrevOutputCrypto = FOutputCrypto;
            FPrevOutputKeyMaterial = FOutputKeyMaterial;
            FOutputCrypto = null;
            FOutputKeyMaterial = null;
        }
    }

    @Override
    protected int getMaxDataSize() {
        int result;
        if (!FUseDTLS) {
            result = 0;
        } else {
            result = ((FTLS1SecureParams.CipherSuite.BlockSize & 0x00FF) << 1) + 13 /*dtls header*/ + (FTLS1SecureParams.CipherSuite.HashSize & 0x00FF);
            result = FDatagramSize - result;
        }

        return result;
    }

    /**
     * Returns an empty cookie; subclasses may override it to supply a DTLS cookie.
     */
    protected byte[] generateCookie() {
        return SBUtils.emptyArray();
    }

    @Override
    protected void dtlsIncHandshakeMessageSeq() {
        super.dtlsIncHandshakeMessageSeq();
    }

    /**
     * Appends count bytes from source to the handshake transcript. When bodyOnly is set, the same
     * bytes are also appended to FHandshakeBufferMK. A null buffer is treated as empty.
     */
    protected final void addToHandshakeBuffer(byte[] source, int start, int count, boolean bodyOnly) {
        int l;
        if (FHandshakeBuffer != null)
            l = FHandshakeBuffer.length;
        else
            l = 0;

        SBBufferUtils.sbMove(source, start, FHandshakeBuffer = (byte[]) system.fpc_setlength_dynarr_generic(FHandshakeBuffer, new byte[l + count], false, true), l, count);
        if (bodyOnly) {
            if (FHandshakeBufferMK != null)
                l = FHandshakeBufferMK.length;
            else
                l = 0;

            SBBufferUtils.sbMove(source, start, FHandshakeBufferMK = (byte[]) system.fpc_setlength_dynarr_generic(FHandshakeBufferMK, new byte[l + count], false, true), l, count);
        }
    }

    /**
     * Picks the session ID from the parameter set that matches the negotiated version flag.
     * Unknown versions return an empty array.
     */
    public final byte[] getSessionID() {
        switch (FVersion) {
            case 1:
                return FSSL2SecureParams.SessionID;
            case 2:
                return FSSL3SecureParams.SessionID;
            case 4:
            case 8:
            case 16:
            case 32:
                return FTLS1SecureParams.SessionID;
        }

        return new byte[0];
    }

    /**
     * Flushes the outgoing compressor into a 64 KiB scratch buffer and closes the decompressor.
     * The finally block clears FZlibInitialized even if either call throws, so this runs at most
     * once per initialization.
     */
    protected final void finalizeZlib() {
        byte[] tempBuffer = new byte[0];
        int tempLen;
        if (FZlibInitialized) {
            try {
                tempBuffer = (byte[]) system.fpc_setlength_dynarr_generic(tempBuffer, new byte[65536], false, true);

                tempLen = 65536;
                byte[][] bufferRef = {tempBuffer};
                int[] lenRef = {tempLen};
                SBZlib.finalizeCompressionEx(FTLS1ZlibOutputCtx, bufferRef, lenRef);
                tempBuffer = bufferRef[0];
                SBZlib.finalizeDecompressionEx(FTLS1ZlibInputCtx);
            } finally {
                FZlibInitialized = false;
                byte[][] releaseRef = {tempBuffer};
                SBUtils.releaseArray(releaseRef);
                tempBuffer = releaseRef[0];
            }
        }
    }

    @Override
    protected TElSSLConnectionInfo createConnectionInfo() {
        return new TElServerSSLConnectionInfo(this);
    }

    /**
     * Copies configuration from another server, which must be a TElSSLServer or an
     * EElSecureServerError is thrown. Stores, session pool and SRP store are shared by reference
     * through the setters.
     */
    @Override
    public void assignFromTemplate(TElSSLClass source) throws EConvertError {
        if (!(source instanceof TElSSLServer))
            throw new EElSecureServerError("Invalid object type");

        super.assignFromTemplate(source);
        TElSSLServer temp = (TElSSLServer) source;
        setClientAuthentication(temp.getClientAuthentication());
        setAuthenticationLevel(temp.getAuthenticationLevel());
        setForceCertificateChain(temp.getForceCertificateChain());
        setCertStorage(temp.getCertStorage());
        setKeyStorage(temp.getKeyStorage());
        setSessionPool(temp.getSessionPool());
        setClientCertStorage(temp.getClientCertStorage());
        getExtensions().assign(temp.getExtensions());
        setOnlyWithExtendedMasterSecret(temp.getOnlyWithExtendedMasterSecret());
        setSRPCredentialStore(temp.getSRPCredentialStore());

        // Curve flags are copied for indices 1 to 30, and point-format flags for indices 0 to 2.
        int i = 0;
        do {
            i++;
            setECCurves(i, temp.getECCurves(i));
        } while (i < 30);

        i = -1;
        do {
            i++;
            setECPoints(i, temp.getECPoints(i));
        } while (i < 2);

        FECCurveType = temp.FECCurveType;
        FECParams.setCurve(temp.FECParams.getCurve());

        FMinDHKeyLength = temp.FMinDHKeyLength;
        FUseUniqueDHKeys = temp.FUseUniqueDHKeys;

        FRemoteSigningParams.assign(temp.getRemoteSigningParams());
    }

    /**
     * Returns the server to its defaults after the base reset. Both local and peer extensions are
     * disabled and cleared, and the cached handshake data and verify values are emptied.
     */
    @Override
    public void reset() {
        super.reset();
        FRecordContentType = 0;
        FDHParams.clear();
        FCertDHParams.clear();
        FDSSParams.clear();
        FKeyExchangeDHParams.clear();
        FSRPParams.clear();
        FECParams.clear();

        // default curve type and curve
        FECCurveType = 3;
        FECParams.setCurve(25101);

        FClientRSAParams.clear();
        FClientDSSParams.clear();
        FClientECParams.clear();
        // 32767 is the same initial value used for FCertHashAlgorithm.
        FClientCertHashAlgorithm = 32767;
        FClientCertReceived = false;

        // Extensions are disabled before being cleared, so a later write produces no extensions
        // until they are set up again.
        FExtensions.disableAll();
        FExtensions.clear();
        FPeerExtensions.disableAll();
        FPeerExtensions.clear();

        FClientHelloCache = new byte[0];
        FDTLSHandshakeCache = new byte[0];
        FCertHashAlgorithm = 32767;
        FLastClientVerify = new byte[0];
        FLastServerVerify = new byte[0];
    }

    @Override
	public byte[] generateExporter(byte[] selectorLabel, byte[] applicationContext, int length)
	{
		byte[] result;
		boolean isBlank;
		byte[] seed;
		int dgsz;
		byte[] derivedSecret;
		byte[] contextHash;

		result = SBUtils.emptyArray();
		isBlank = true;
		if (applicationContext != null)
			isBlank = applicationContext.length == 0;

        // 32 is TLS 1.3; 4, 8 and 16 are TLS 1.0, 1.1 and 1.2
        if (FVersion == 32)
        {
            // TLS 1.3 exporter: derive a secret from the exporter master secret under the label
            // with an empty context, then expand it with the label "exporter" over the hash of the
            // context.
            dgsz = SBSSLCommon.convertSSLDigestAlgorithm(FTLS1SecureParams.CipherSuite.DigestAlgorithm);
            derivedSecret = tls13DeriveSecret(dgsz, FTLS13ExporterMasterSecret, selectorLabel, SBUtils.emptyArray());
            // A null context is hashed exactly like an empty one, so both produce the same
            // exporter output here.
            int contextLen = applicationContext != null ? applicationContext.length : 0;
            contextHash = TElHashFunction.hash(TElHashFunction.class, dgsz, applicationContext, 0, contextLen);
            result = hkdfExpandLabel(dgsz, derivedSecret, SBStrUtils.strToUTF8("exporter"), contextHash, length);
        }
        else if ((FVersion == 4) || (FVersion == 8) || (FVersion == 16))
        {
            // For TLS 1.0 to 1.2, a null or zero-length context leaves the context and its length
            // out of the seed altogether. That differs from an empty context given with its
            // length, so callers must keep the two cases apart.
            if (isBlank)
            {
                // Seed is client random (32 bytes) followed by server random (32 bytes), 64 bytes
                // in all. Both randoms must be at least 32 bytes long.
                seed = new byte[64];
                SBBufferUtils.sbMove(FTLS1SecureParams.ClientRandom, 0, seed, 0, 32);
                SBBufferUtils.sbMove(FTLS1SecureParams.ServerRandom, 0, seed, 32, 32);
                // The master secret passes through cloneArray before reaching the PRF. A null
                // master secret becomes a zero-length input.
                result = tls1PRF(SBBufferUtils.cloneArray(FTLS1SecureParams.MasterSecret, 0,
                    FTLS1SecureParams.MasterSecret != null ? FTLS1SecureParams.MasterSecret.length : 0), selectorLabel, 
                    seed, length);
            }
            else
            {
                // Two extra bytes after the randoms carry the context length, big-endian, before
                // the context itself is appended.
                seed = new byte[66];
                SBBufferUtils.sbMove(FTLS1SecureParams.ClientRandom, 0, seed, 0, 32);
                SBBufferUtils.sbMove(FTLS1SecureParams.ServerRandom, 0, seed, 32, 32);
                int tmpPForSeedLen2 = applicationContext.length;
                // For example, a 300-byte context gives seed[64] = 0x01 and seed[65] = 0x2C. Only
                // the low 16 bits are kept, so contexts longer than 65535 bytes get a wrapped
                // length.
                seed[64] = (byte) ((tmpPForSeedLen2 >>> 8) & 0xFF);
                seed[65] = (byte) (tmpPForSeedLen2 & 0xFF); 
                result = tls1PRF(SBBufferUtils.cloneArray(FTLS1SecureParams.MasterSecret, 0,
                    FTLS1SecureParams.MasterSecret != null ? FTLS1SecureParams.MasterSecret.length : 0), selectorLabel, 
                    SBBufferUtils.sbConcatArrays(seed, applicationContext), length);
            } 
        } 
        return result;
    }

    // Maps a TLS HashAlgorithm code (1..6) to the library's hash algorithm id; 32767 when unknown
    public static final int translateHashAlgorithm(
    		CertificateVerifyNestedVars __frame, byte value)
    {
    	int result = 32767;
    	// Masking keeps byte values of 0x80 and above positive, so they fall through to 32767
    	// instead of going negative.
    	int val = value & 0xFF;
    	if (val >= 1) {
    		int v3 = val;
    		if (v3 == 1)
    			result = 28930;
    		else
    		{
    			// Each step decrements and tests for 1, so codes 1 to 6 are checked in order. Code
    			// 0, and anything above 6, yields 32767.
    			v3 = (v3 - 1) & 0xFF;
    			if (v3 == 1)
    				result = 28929;
    			else
    			{
    				v3 = (v3 - 1) & 0xFF;
    				if (v3 == 1)
    					result = 28935;
    				else
    				{
    					v3 = (v3 - 1) & 0xFF;
    					if (v3 == 1)
    						result = 28932;
    					else
    					{
    						v3 = (v3 - 1) & 0xFF;
    						if (v3 == 1)
    							result = 28933;
    						else
    						{
    							v3 = (v3 - 1) & 0xFF;
    							if (v3 == 1)
    								result = 28934;
    							else
    								result = 32767;
    						}
    					}
    				}
    			}
    		}
    	}
    	return result;
    }

    // Maps the library's hash algorithm id to a TLS HashAlgorithm code; 0 when unknown
    public static final byte translateHashAlgorithm(
    		ServerKeyExchangeVars __frame, int value)
    {
    	byte result = 0;
		// This is the inverse of tls1SendServerKeyExchangeTranslateHashAlgorithmBack for the six
		// ids it produces. Any other id, such as 28931, stays 0.
		if (value >= 28929) {
			int v3 = value - 28929;
			if (value == 28929)
				result = 2;
			else
			{
				if (v3 == 1)
					result = 1;
				else
				{
					// v3 == 2 here means value is 28932. Each following branch rebases v3 on the
					// previous id and tests for the next one.
					v3 = value - 28930;
					if (v3 == 2)
						result = 4;
					else
					{
						v3 = value - 28932;
						if (v3 == 1)
							result = 5;
						else
						{
							v3 = value - 28933;
							if (v3 == 1)
								result = 6;
							else
							{
								v3 = value - 28934;
								if (v3 == 1)
									result = 3;
							}
						}
					}
				}
			}
		}
		return result;
	}

    // Maps a TLS HashAlgorithm code (1..6) to the library's hash algorithm id; 32767 when unknown
    public static final int translateHashAlgorithmBack(
    		ServerKeyExchangeVars __frame, int value)
    {
    	int result;
		// Codes below 1 take the else branch and yield 32767, just as codes above 6 do.
		if (value >= 1) {
			int v3 = value - 1;
			if (value == 1)
				result = 28930;
			else
			{
				if (v3 == 1)
					result = 28929;
				else
				{
					v3 = value - 2;
					if (v3 == 1)
						result = 28935;
					else
					{
						v3 = value - 3;
						if (v3 == 1)
							result = 28932;
						else
						{
							v3 = value - 4;
							if (v3 == 1)
								result = 28933;
							else
							{
								v3 = value - 5;
								if (v3 == 1)
									result = 28934;
								else
									result = 32767;
							}
						}
					}
				}
			}
		} else
			result = 32767;
        return result;
    }

	public static void fpc_init_typed_consts_helper()
	{
	}

    @Override
    protected void dtlsResetSequenceNumber(boolean FPeer)
    {
    	// A false FPeer resets only the client counter. A true FPeer saves the current server
    	// counter in FPrevServerSeqNum before zeroing it, so the old value stays readable after
    	// the reset.
    	if (!FPeer)
			FClientSeqNum = 0L;
		else
		{
			FPrevServerSeqNum = FServerSeqNum;
			FServerSeqNum = 0L;
		}
    }

    protected final void fSetECCurveType(int value)		
	{
    	// Out-of-range values are not rejected: 0 or 4, for example, both store 3.
    	if ((value < 1) || (value > 3))
    		FECCurveType = 3;
    	else
    		FECCurveType = value;
	}

    public boolean getAllowEarlyData()
	{
        return FAllowEarlyData;
    }

    public boolean getAllowPSKOnly()
	{
        return FAllowPSKOnly;
    }

    public TSBAuthenticationLevel getAuthenticationLevel()
	{
        return FAuthenticationLevel;
    }

    public TElCustomCertStorage getCertStorage()
	{
        return FCertStorage;
    }

    protected TElX509CertificateChain getChain()
	{
        return FChain;
    }

    public boolean getClientAuthentication()
	{
        return FClientAuthentication;
    }

    public TElCustomCertStorage getClientCertStorage()
	{
        return FClientCertStorage;
    }

    public int getECCurveType()
	{
        return FECCurveType;
    }

    public boolean getEnabled()
	{
        return FEnabled;
    }

    public TElServerSSLExtensions getExtensions()
	{
        return FExtensions;
    }

    public boolean getForceCertificateChain()
	{
        return FForceCertificateChain;
    }

    public boolean getForceFullAuthWithPSK()
	{
        return FForceFullAuthWithPSK;
    }

    public boolean getIgnoreServerNameExtension()
	{
        return FIgnoreServerNameExtension;
    }

    public TElKeyMaterialStorage getKeyStorage()
	{
        return FKeyStorage;
    }

    public TSBCertificateURLsEvent getOnCertificateURLs()
	{
        // Returns a copy of the handler, so changing the returned object does not change the
        // handler the server holds. Set it again with setOnCertificateURLs.
        TSBCertificateURLsEvent event = new TSBCertificateURLsEvent();
        FOnCertificateURLs.fpcDeepCopy(event);
        return event;
    }

    public TSBCloseConnectionEvent getOnCloseConnection()
	{
        TSBCloseConnectionEvent event = new TSBCloseConnectionEvent();
        FOnCloseConnection.fpcDeepCopy(event);
        return event;
    }

    public TSBDataExEvent getOnEarlyData()
	{
        TSBDataExEvent event = new TSBDataExEvent();
        FOnEarlyData.fpcDeepCopy(event);
        return event;
    }

    public TSBServerSrpDbNeededEvent getOnGetSrpDb()
	{
        TSBServerSrpDbNeededEvent event = new TSBServerSrpDbNeededEvent();
        FSrpDbNeeded.fpcDeepCopy(event);
        return event;
    }

    public TSBServerKeyNeededEvent getOnKeyNeeded()
	{
        TSBServerKeyNeededEvent event = new TSBServerKeyNeededEvent();
        FOnKeyNeeded.fpcDeepCopy(event);
        return event;
    }

    public TSBSSLRemoteDecryptEvent getOnRemoteDecrypt()
	{
        TSBSSLRemoteDecryptEvent event = new TSBSSLRemoteDecryptEvent();
        FOnRemoteDecrypt.fpcDeepCopy(event);
        return event;
    }

    public TSBRenegotiationStartEvent getOnRenegotiationStart()
	{
        TSBRenegotiationStartEvent event = new TSBRenegotiationStartEvent();
        FOnRenegotiationStart.fpcDeepCopy(event);
        return event;
    }

    public TSBServerSessionCreatedEvent getOnSessionCreated()
	{
        TSBServerSessionCreatedEvent event = new TSBServerSessionCreatedEvent();
        FOnSessionCreated.fpcDeepCopy(event);
        return event;
    }

    public TSBServerSessionReusedEvent getOnSessionReused()
	{
        TSBServerSessionReusedEvent event = new TSBServerSessionReusedEvent();
        FOnSessionReused.fpcDeepCopy(event);
        return event;
    }

    public boolean getOnlyWithExtendedMasterSecret()
	{
        return FOnlyWithExtendedMasterSecret;
    }

    public TElClientSSLExtensions getPeerExtensions()
	{
        return FPeerExtensions;
    }

    public TElSRPCredentialStore getSRPCredentialStore()
	{
        return FSRPCredentialStore;
    }

    public TSBServerState getServerState()
	{
        return FServerState;
    }

    public TElSessionPool getSessionPool()
	{
        return FSessionPool;
    }

    public int getSessionTicketLifetime()
	{
        return FSessionTicketLifetime;
    }

    protected boolean getUseClientVerification()
	{
        return FDTLSUseVerificationRequests;
    }

	protected final void initHandshakeBuffer()
	{
		// Starts all four buffers as empty arrays rather than null, so later appends and length
		// checks need no null test.
		FHandshakeBuffer = new byte[0];
		FHandshakeBufferMK = new byte[0];
		FHandshakeBufferRes = new byte[0];
		FHandshakeBufferCHSH = new byte[0];
	}

    public void setAllowEarlyData(boolean value)
	{
        FAllowEarlyData = value;
    }

    public void setAllowPSKOnly(boolean value)
	{
        FAllowPSKOnly = value;
    }

    public void setAuthenticationLevel(TSBAuthenticationLevel value)
	{
        FAuthenticationLevel = value;
    }

    public final void setCertStorage(TElCustomCertStorage value)
	{
        FCertStorage = value;
    }

    public void setClientAuthentication(boolean value)
	{
        FClientAuthentication = value;
    }

    public final void setClientCertStorage(TElCustomCertStorage value)
	{
		FClientCertStorage = value;
    }

    public final void setECCurveType(int value)
	{
        // Goes through fSetECCurveType, so out-of-range values are stored as 3.
        fSetECCurveType(value);
    }

    public final void setECCurves(int index, boolean value)
	{
        fSetECCurves(index, value);
    }

    public final void setECPoints(int index, boolean value)
	{
        fSetECPoints(index, value);
    }

    public void setForceCertificateChain(boolean value)
	{
        FForceCertificateChain = value;
    }

    public void setForceFullAuthWithPSK(boolean value)
	{
        FForceFullAuthWithPSK = value;
    }

    public void setIgnoreServerNameExtension(boolean value)
	{
        FIgnoreServerNameExtension = value;
    }

    public final void setKeyStorage(TElKeyMaterialStorage value)
	{
		FKeyStorage = value;
    }

    public void setOnCertificateURLs(TSBCertificateURLsEvent value) {
      // The argument's contents are copied into the held handler. The same holds for the other
      // event setters: later changes to the argument have no effect, and a null argument throws.
      value.fpcDeepCopy(FOnCertificateURLs);

   }
    public void setOnCloseConnection(TSBCloseConnectionEvent value) {
      value.fpcDeepCopy(FOnCloseConnection);

   }
    public void setOnEarlyData(TSBDataExEvent value)
	{
      value.fpcDeepCopy(FOnEarlyData);

   }
    public void setOnGetSrpDb(TSBServerSrpDbNeededEvent value)
	{
		value.fpcDeepCopy(FSrpDbNeeded);
    }

    public void setOnKeyNeeded(TSBServerKeyNeededEvent value) {
      value.fpcDeepCopy(FOnKeyNeeded);

   }
    public void setOnRemoteDecrypt(TSBSSLRemoteDecryptEvent value)
	{
		value.fpcDeepCopy(FOnRemoteDecrypt);
    }

    public void setOnRenegotiationStart(TSBRenegotiationStartEvent value) {
      value.fpcDeepCopy(FOnRenegotiationStart);

   }
    public void setOnSessionCreated(TSBServerSessionCreatedEvent value) {
      value.fpcDeepCopy(FOnSessionCreated);

   }
    public void setOnSessionReused(TSBServerSessionReusedEvent value) {
      value.fpcDeepCopy(FOnSessionReused);

   }
    public void setOnlyWithExtendedMasterSecret(boolean value)
	{
		FOnlyWithExtendedMasterSecret = value;
    }

    public final void setSRPCredentialStore(TElSRPCredentialStore value)
	{
		FSRPCredentialStore = value;
    }

    public final void setSessionPool(TElSessionPool value)
	{
		FSessionPool = value;
    }

    public void setSessionTicketLifetime(int value)
	{
		FSessionTicketLifetime = value;
    }

    protected void setUseClientVerification(boolean value)

	{
        FDTLSUseVerificationRequests = value;
    }

    public final boolean getECCurves(int index)
	{
        return fGetECCurves(index);
    }

    public final boolean getECPoints(int index)
	{
        return fGetECPoints(index);
    }

	@SuppressWarnings("unchecked")
	private static <T extends Throwable> RuntimeException rethrow$(Throwable thrown) throws T
	{
		throw (T) thrown;
	}

}
