package obnorix.SSLClient;
import org.freepascal.rtl.TObject;
import org.freepascal.rtl.system;
import obnorix.Base.SBBaseClasses;
import obnorix.Base.SBDateUtils;
import obnorix.Base.TElDHKeyMaterial;
import obnorix.Base.TElDSAKeyMaterial;
import obnorix.Base.TElECKeyMaterial;
import obnorix.Base.TElKeyMaterialStorage;
import obnorix.Base.TElMemoryCertStorage;
import obnorix.Base.TElRSAKeyMaterial;
import obnorix.Base.TElSRPKeyMaterial;
import obnorix.Base.TElStream;
import obnorix.SSLCommon.SBSSLCommon;
import obnorix.SSLCommon.TElClientSSLExtensions;
import obnorix.SSLCommon.TElSSLClass;
import obnorix.SSLCommon.TElSSLSessionTicketManager;
import obnorix.SSLCommon.TElServerSSLExtensions;
import obnorix.SSLCommon.TSBCertificateTypeExtension;
import obnorix.SSLCommon.TSBDigestAlgorithm;
import obnorix.SSLCommon.TSBEncryptAlgorithm;
import obnorix.SSLCommon.TSBKeyExchangeAlgorithm;
import obnorix.SSLCommon.TSBRenegotiationAttackPreventionMode;
import obnorix.SSLCommon.TSBSignatureAlgorithm;
import obnorix.Base.SBUtils;
import obnorix.Base.TElX509CertificateChain;
import obnorix.SSLCommon.TElSSLEnvironment;
import java.util.Date;
import obnorix.Base.SBBufferUtils;
import obnorix.Base.TElSymmetricCrypto;
import obnorix.Base.TElSymmetricKeyMaterial;
import obnorix.Base.TElX509Certificate;
import obnorix.Base.TElX509CertificateValidateResult;
import obnorix.Base.TElX509CertificateValidator;
import obnorix.Base.TSBBoolean;
import obnorix.Base.TSBCloseReason;
import obnorix.Base.TSBHostRole;
import obnorix.Base.TSBX509RevocationCheckPreference;
import obnorix.SSLCommon.EElSecureClientError;
import obnorix.SSLCommon.TElSSLCertificateType;
import obnorix.SSLCommon.TElSSLConnectionInfo;
import obnorix.SSLCommon.TSBAlertDescription;
import obnorix.SSLCommon.TSBAlertLevel;
import obnorix.SSLCommon.TSBSSLPredefinedConfiguration;
import obnorix.SSLCommon.TSSL3ContentType;
import obnorix.SSLCommon.TSBReceiveState;
import obnorix.SSLCommon.TSSLVersion;
import obnorix.Base.SBConstants;
import obnorix.Base.SBX509;
import obnorix.Base.TElByteArrayManager;
import obnorix.Base.TElEdDSAKeyMaterial;
import obnorix.Base.TElPublicKeyCrypto;
import obnorix.Base.TElPublicKeyMaterial;
import obnorix.Base.TSBCertificateValidity;
import obnorix.Base.TSBInteger;
import obnorix.SSLCommon.EElSSLClientError;
import obnorix.SSLCommon.EElSSLError;
import obnorix.Base.TElCustomCryptoProvider;
import obnorix.Base.TElDSAPublicKeyCrypto;
import obnorix.Base.TElECDSAPublicKeyCrypto;
import obnorix.Base.TElHashFunction;
import obnorix.Base.TElRSAPublicKeyCrypto;
import obnorix.Base.TMessageDigest160;
import obnorix.Base.TSBRSAPublicKeyCryptoType;
import obnorix.Base.EObnoRixError;
import obnorix.Base.TElSRPPublicKeyCrypto;
import obnorix.Base.SBRandom;
import obnorix.Base.TByteArrayConst;
import obnorix.Base.SBStrUtils;
import obnorix.Base.TElCustomCertStorage;
import obnorix.Base.TElSymmetricCryptoFactory;
import obnorix.Base.TSBSymmetricCipherPadding;
import obnorix.Base.TSBSymmetricCryptoMode;
import java.util.Collections;
import obnorix.Base.ArrayList;
import obnorix.Base.SBCryptoProvManager;
import obnorix.SSLCommon.TSSL3HandshakeType;
import obnorix.Base.TElDHPublicKeyCrypto;
import obnorix.Base.TSBDHPublicKeyCryptoType;
import obnorix.Base.SBDumper;
import obnorix.Base.TSBDumperDetailLevel;
import obnorix.SSLCommon.SBSSLConstants;
import obnorix.SSLCommon.TElDTLSFlightItem;
import obnorix.SSLCommon.TSBSSLExtensionDisposition;
import obnorix.SSLCommon.TElSSLCertificateTypeHandler;
import obnorix.Base.TElKeyMaterial;
import obnorix.Base.SBEdMath;
import obnorix.Base.TElECDHPublicKeyCrypto;
import org.freepascal.rtl.FpcBaseProcVarType;
import obnorix.Base.TElEdDSAPublicKeyCrypto;
import obnorix.Base.TElHMACKeyMaterial;
import obnorix.SSLCommon.TSBSSLRemoteSignEvent;
import obnorix.SSLCommon.TSBTLS13SecrecyLevel;
import obnorix.Base.TElAEADChaCha20Poly1305SymmetricCrypto;
import obnorix.Base.TSBPoly1305Mode;
import obnorix.Base.TNotifyEvent;
import obnorix.Base.TElASN1ConstrainedTag;
import obnorix.Base.TElASN1SimpleTag;
import obnorix.Base.TElAlgorithmIdentifier;
import obnorix.Base.TElOCSPResponse;
import obnorix.SSLCommon.TSBCertificateStatusType;
import obnorix.Base.SBZlib;
import obnorix.Base.TZlibContext;
import obnorix.Base.TSBCloseConnectionEvent;
import obnorix.Base.TSBZLibOutputFunc;
import obnorix.Base.EElLicenseError;
import obnorix.Base.TElCertificateValidityInfo;
import obnorix.Base.TElRelativeDistinguishedName;
import obnorix.SSLCommon.TElSSLKeyShareInfo;
import obnorix.SSLCommon.TSBRenegotiationRequestEvent;
import obnorix.SSLCommon.TElCustomSSLExtension;
import obnorix.SSLCommon.TElSessionTicketSSLExtension;

public class TElSSLClient extends TElSSLClass {
  static TSBDigestAlgorithm[] isCipherSuiteSupportedByCryptoProvider$$327$SBSSLDigestAlgorithms;
  static int[] isCipherSuiteSupportedByCryptoProvider$$327$SBSBBDigestAlgorithms;
  static TSBEncryptAlgorithm[] isCipherSuiteSupportedByCryptoProvider$$327$SBSSLEncryptionAlgorithms;
  static int[] isCipherSuiteSupportedByCryptoProvider$$327$SBSBBEncryptionAlgorithms;
  static int[] isCipherSuiteSupportedByCryptoProvider$$327$SBSBBEncryptionAlgorithmModes;
  static TSBKeyExchangeAlgorithm[] isCipherSuiteSupportedByCryptoProvider$$327$SBSSLKeyExchangeAlgorithms;
  static int[] isCipherSuiteSupportedByCryptoProvider$$327$SBSBBKeyExchangeAlgorithms;
  static TSBSignatureAlgorithm[] isCipherSuiteSupportedByCryptoProvider$$327$SBSSLSignatureAlgorithms;
  static int[] isCipherSuiteSupportedByCryptoProvider$$327$SBSBBSignatureAlgorithms;
  static byte[] tls1ParseServerHello$$442$SB_HRR_RANDOM;
  static int tls13SendEncrypted$$434$SB_BUFFER_RESERVED;

  protected TElMemoryCertStorage FClientCertificates;

  protected TSBCertificateTypeExtension FUsedCertificateTypeExtension;

  protected TElKeyMaterialStorage FClientRawKeys;

  protected TElClientSSLExtensions FExtensions;

  protected TElServerSSLExtensions FPeerExtensions;

    /**
     * This is an owned object rather than an array, so Destroy frees it with freeAndNil along with
     * the extension objects.
     */
  protected TElSSLSessionTicketManager FTLS13SessionTickets;

  protected TElECKeyMaterial FECParams;

  protected byte[] FECKey;

  //*
  //*  protected fields
  //
  protected TElStream FEarlyData;

  protected int FECCurve;

  protected TElRSAKeyMaterial FRSAParams;
  protected TElDHKeyMaterial FDHParams;
  protected TElDSAKeyMaterial FDSSParams;

  protected TElSRPKeyMaterial FSRPParams;

  protected String FRemoteHost;

  protected String FRemoteIP;

  protected String FSRPUsername;

    /**
     * Held as a plain string, so Destroy can only drop the reference, not wipe the contents.
     */
  protected String FSRPPassword;
  protected boolean FLateCertExchange;
  protected boolean FAutoValidateCertificates;
  protected boolean FAllowPlainData;

    /**
     * Which pair of randoms is hashed depends on FVersion: value 2 uses the SSL3 pair, any other
     * value uses the TLS1 pair.
     */
  protected byte[] FSSL3ClientRandom;
  protected byte[] FSSL3ServerRandom;
  protected byte[] FSSL3PreMasterSecret;
  protected byte[] FSSL3MasterSecret;

    /**
     * Working buffer. Destroy returns it, like FDecBuffer, FOutBuffer, FByteHandshakeBuffer,
     * FHandshakeBufferToSecret and FTmpBuffer, through TElSSLEnvironment.releaseArray and not
     * SBUtils.releaseArray.
     */
  protected byte[] FByteBuffer;
  protected byte[] FDecBuffer;
	/**
	 * Bytes 0 and 1 hold the SSL2 record header; the handshake message starts at byte 2.
	 */
  protected byte[] FOutBuffer;
  protected byte[] FTLS1ClientRandom;
  protected byte[] FTLS1ServerRandom;
  protected byte[] FTLS1PreMasterSecret;
  protected byte[] FTLS1MasterSecret;
  protected byte[] FSSL2InitVector;
  protected byte[] FByteHandshakeBuffer;
  protected byte[] FHandshakeBufferToSecret;
  /**
   * Sent in a session ticket extension when stateless TLS is on.
   */
  protected byte[] FSessionTicket;
  protected byte[] FTmpBuffer;

  protected int FCertHashAlgorithm;
  protected int FClientCertHashAlgorithm;
  protected int FLastKeyUpdateTick;
  protected int FMaxFragmentLength;
  protected boolean FUseExtendedMasterSecret;
  protected boolean FZlibInputInitialized;
  protected boolean FZlibOutputInitialized;

  // Typed constants used by the cipher suite, server hello and TLS 1.3 send routines
  static {
    TSBDigestAlgorithm[] algorithms = new TSBDigestAlgorithm[6];
    system.fpc_initialize_array_object(algorithms, 0, TSBDigestAlgorithm.daNULL);
    isCipherSuiteSupportedByCryptoProvider$$327$SBSSLDigestAlgorithms = algorithms;
    isCipherSuiteSupportedByCryptoProvider$$327$SBSBBDigestAlgorithms = new int[6];
    TSBEncryptAlgorithm[] algorithms1 = new TSBEncryptAlgorithm[18];
    system.fpc_initialize_array_object(algorithms1, 0, TSBEncryptAlgorithm.eaNULL);
    isCipherSuiteSupportedByCryptoProvider$$327$SBSSLEncryptionAlgorithms = algorithms1;
    isCipherSuiteSupportedByCryptoProvider$$327$SBSBBEncryptionAlgorithms = new int[18];
    isCipherSuiteSupportedByCryptoProvider$$327$SBSBBEncryptionAlgorithmModes = new int[18];
    TSBKeyExchangeAlgorithm[] algorithms2 = new TSBKeyExchangeAlgorithm[15];
    system.fpc_initialize_array_object(algorithms2, 0, TSBKeyExchangeAlgorithm.kaNULL);
    isCipherSuiteSupportedByCryptoProvider$$327$SBSSLKeyExchangeAlgorithms = algorithms2;
    isCipherSuiteSupportedByCryptoProvider$$327$SBSBBKeyExchangeAlgorithms = new int[15];
    TSBSignatureAlgorithm[] algorithms3 = new TSBSignatureAlgorithm[5];
    system.fpc_initialize_array_object(algorithms3, 0, TSBSignatureAlgorithm.saAnonymous);
    isCipherSuiteSupportedByCryptoProvider$$327$SBSSLSignatureAlgorithms = algorithms3;
    isCipherSuiteSupportedByCryptoProvider$$327$SBSBBSignatureAlgorithms = new int[5];
    tls1ParseServerHello$$442$SB_HRR_RANDOM = new byte[32];
    isCipherSuiteSupportedByCryptoProvider$$327$SBSSLDigestAlgorithms[0] = TSBDigestAlgorithm.daNULL;
    isCipherSuiteSupportedByCryptoProvider$$327$SBSSLDigestAlgorithms[1] = TSBDigestAlgorithm.daMD5;
    isCipherSuiteSupportedByCryptoProvider$$327$SBSSLDigestAlgorithms[2] = TSBDigestAlgorithm.daSHA;
    isCipherSuiteSupportedByCryptoProvider$$327$SBSSLDigestAlgorithms[3] = TSBDigestAlgorithm.daSHA256;
    isCipherSuiteSupportedByCryptoProvider$$327$SBSSLDigestAlgorithms[4] = TSBDigestAlgorithm.daSHA384;
    isCipherSuiteSupportedByCryptoProvider$$327$SBSSLDigestAlgorithms[5] = TSBDigestAlgorithm.daSHA512;
    system.fpc_tcon_longint_array_from_string("",
        isCipherSuiteSupportedByCryptoProvider$$327$SBSBBDigestAlgorithms, 0, 6);
    isCipherSuiteSupportedByCryptoProvider$$327$SBSSLEncryptionAlgorithms[0] = TSBEncryptAlgorithm.eaNULL;
    isCipherSuiteSupportedByCryptoProvider$$327$SBSSLEncryptionAlgorithms[1] = TSBEncryptAlgorithm.eaRC4;
    isCipherSuiteSupportedByCryptoProvider$$327$SBSSLEncryptionAlgorithms[2] = TSBEncryptAlgorithm.eaRC2;
    isCipherSuiteSupportedByCryptoProvider$$327$SBSSLEncryptionAlgorithms[3] = TSBEncryptAlgorithm.eaDES;
    isCipherSuiteSupportedByCryptoProvider$$327$SBSSLEncryptionAlgorithms[4] = TSBEncryptAlgorithm.ea3DES;
    isCipherSuiteSupportedByCryptoProvider$$327$SBSSLEncryptionAlgorithms[5] = TSBEncryptAlgorithm.eaIDEA;
    isCipherSuiteSupportedByCryptoProvider$$327$SBSSLEncryptionAlgorithms[6] = TSBEncryptAlgorithm.eaAES128;
    isCipherSuiteSupportedByCryptoProvider$$327$SBSSLEncryptionAlgorithms[7] = TSBEncryptAlgorithm.eaAES256;
    isCipherSuiteSupportedByCryptoProvider$$327$SBSSLEncryptionAlgorithms[8] = TSBEncryptAlgorithm.eaCamellia128;
    isCipherSuiteSupportedByCryptoProvider$$327$SBSSLEncryptionAlgorithms[9] = TSBEncryptAlgorithm.eaCamellia256;
    isCipherSuiteSupportedByCryptoProvider$$327$SBSSLEncryptionAlgorithms[10] = TSBEncryptAlgorithm.eaSeed;
    isCipherSuiteSupportedByCryptoProvider$$327$SBSSLEncryptionAlgorithms[11] = TSBEncryptAlgorithm.eaAES128GCM;
    isCipherSuiteSupportedByCryptoProvider$$327$SBSSLEncryptionAlgorithms[12] = TSBEncryptAlgorithm.eaAES256GCM;
    isCipherSuiteSupportedByCryptoProvider$$327$SBSSLEncryptionAlgorithms[13] = TSBEncryptAlgorithm.eaCamellia128GCM;
    isCipherSuiteSupportedByCryptoProvider$$327$SBSSLEncryptionAlgorithms[14] = TSBEncryptAlgorithm.eaCamellia256GCM;
    isCipherSuiteSupportedByCryptoProvider$$327$SBSSLEncryptionAlgorithms[15] = TSBEncryptAlgorithm.eaAES128CCM;
    isCipherSuiteSupportedByCryptoProvider$$327$SBSSLEncryptionAlgorithms[16] = TSBEncryptAlgorithm.eaAES128CCM8;
    isCipherSuiteSupportedByCryptoProvider$$327$SBSSLEncryptionAlgorithms[17] = TSBEncryptAlgorithm.eaChaCha20Poly1305;
    system.fpc_tcon_longint_array_from_string("",
        isCipherSuiteSupportedByCryptoProvider$$327$SBSBBEncryptionAlgorithms, 0, 18);
    system.fpc_tcon_longint_array_from_string("",
        isCipherSuiteSupportedByCryptoProvider$$327$SBSBBEncryptionAlgorithmModes, 0, 18);
    isCipherSuiteSupportedByCryptoProvider$$327$SBSSLKeyExchangeAlgorithms[0] = TSBKeyExchangeAlgorithm.kaNULL;
    isCipherSuiteSupportedByCryptoProvider$$327$SBSSLKeyExchangeAlgorithms[1] = TSBKeyExchangeAlgorithm.kaRSA;
    isCipherSuiteSupportedByCryptoProvider$$327$SBSSLKeyExchangeAlgorithms[2] = TSBKeyExchangeAlgorithm.kaDH;
    isCipherSuiteSupportedByCryptoProvider$$327$SBSSLKeyExchangeAlgorithms[3] = TSBKeyExchangeAlgorithm.kaDHE;
    isCipherSuiteSupportedByCryptoProvider$$327$SBSSLKeyExchangeAlgorithms[4] = TSBKeyExchangeAlgorithm.kaDHanon;
    isCipherSuiteSupportedByCryptoProvider$$327$SBSSLKeyExchangeAlgorithms[5] = TSBKeyExchangeAlgorithm.kaPSK;
    isCipherSuiteSupportedByCryptoProvider$$327$SBSSLKeyExchangeAlgorithms[6] = TSBKeyExchangeAlgorithm.kaDHEPSK;
    isCipherSuiteSupportedByCryptoProvider$$327$SBSSLKeyExchangeAlgorithms[7] = TSBKeyExchangeAlgorithm.kaRSAPSK;
    isCipherSuiteSupportedByCryptoProvider$$327$SBSSLKeyExchangeAlgorithms[8] = TSBKeyExchangeAlgorithm.kaSRP;
    isCipherSuiteSupportedByCryptoProvider$$327$SBSSLKeyExchangeAlgorithms[9] = TSBKeyExchangeAlgorithm.kaECDH_ECDSA;
    isCipherSuiteSupportedByCryptoProvider$$327$SBSSLKeyExchangeAlgorithms[10] = TSBKeyExchangeAlgorithm.kaECDHE_ECDSA;
    isCipherSuiteSupportedByCryptoProvider$$327$SBSSLKeyExchangeAlgorithms[11] = TSBKeyExchangeAlgorithm.kaECDH_RSA;
    isCipherSuiteSupportedByCryptoProvider$$327$SBSSLKeyExchangeAlgorithms[12] = TSBKeyExchangeAlgorithm.kaECDHE_RSA;
    isCipherSuiteSupportedByCryptoProvider$$327$SBSSLKeyExchangeAlgorithms[13] = TSBKeyExchangeAlgorithm.kaECDH_anon;
    isCipherSuiteSupportedByCryptoProvider$$327$SBSSLKeyExchangeAlgorithms[14] = TSBKeyExchangeAlgorithm.kaECDHE_PSK;
    system.fpc_tcon_longint_array_from_string("",
        isCipherSuiteSupportedByCryptoProvider$$327$SBSBBKeyExchangeAlgorithms, 0, 15);
    isCipherSuiteSupportedByCryptoProvider$$327$SBSSLSignatureAlgorithms[0] = TSBSignatureAlgorithm.saAnonymous;
    isCipherSuiteSupportedByCryptoProvider$$327$SBSSLSignatureAlgorithms[1] = TSBSignatureAlgorithm.saRSA;
    isCipherSuiteSupportedByCryptoProvider$$327$SBSSLSignatureAlgorithms[2] = TSBSignatureAlgorithm.saDSA;
    isCipherSuiteSupportedByCryptoProvider$$327$SBSSLSignatureAlgorithms[3] = TSBSignatureAlgorithm.saECDSA;
    isCipherSuiteSupportedByCryptoProvider$$327$SBSSLSignatureAlgorithms[4] = TSBSignatureAlgorithm.saNull;
    system.fpc_tcon_longint_array_from_string("",
        isCipherSuiteSupportedByCryptoProvider$$327$SBSBBSignatureAlgorithms, 0, 5);
    tls13SendEncrypted$$434$SB_BUFFER_RESERVED = 256;
    system.fpc_tcon_byte_array_from_string("\ucf21\uad74\ue59a\u6111\ube1d\u8c02\u1e65\ub891\uc2a2\u1116\u7abb\u8c5e\u079e\u09e2\uc8a8\u339c",
        tls1ParseServerHello$$442$SB_HRR_RANDOM, 0, 32);
    fpc_init_typed_consts_helper();
  }

  public TElSSLClient(TObject owner) {
    init();
  }

  public TElSSLClient() {
    init();
  }

  protected final void init() {
    FByteBuffer = SBSSLCommon.sslEnvironment().getMemoryManager().getArray(17408);
    FDecBuffer = SBSSLCommon.sslEnvironment().getMemoryManager().getArray(17408);
    FOutBuffer = SBSSLCommon.sslEnvironment().getMemoryManager().getArray(17408);
    FByteHandshakeBuffer = SBSSLCommon.sslEnvironment().getMemoryManager().getArray(17408);
    FHandshakeBufferToSecret = SBSSLCommon.sslEnvironment().getMemoryManager().getArray(17408);
    FSSL3ClientRandom = (byte[]) system.fpc_setlength_dynarr_generic(FSSL3ClientRandom, new byte[32], false, true);
    FSSL3ServerRandom = (byte[]) system.fpc_setlength_dynarr_generic(FSSL3ServerRandom, new byte[32], false, true);
    FSSL3PreMasterSecret = (byte[]) system.fpc_setlength_dynarr_generic(FSSL3PreMasterSecret, new byte[48], false, true);
    FSSL3MasterSecret = (byte[]) system.fpc_setlength_dynarr_generic(FSSL3MasterSecret, new byte[48], false, true);
    FTLS1ClientRandom = (byte[]) system.fpc_setlength_dynarr_generic(FTLS1ClientRandom, new byte[32], false, true);
    FTLS1ServerRandom = (byte[]) system.fpc_setlength_dynarr_generic(FTLS1ServerRandom, new byte[32], false, true);
    FTLS1PreMasterSecret = (byte[]) system.fpc_setlength_dynarr_generic(FTLS1PreMasterSecret, new byte[48], false, true);
    FTLS1MasterSecret = (byte[]) system.fpc_setlength_dynarr_generic(FTLS1MasterSecret, new byte[48], false, true);
    FSSL2InitVector = (byte[]) system.fpc_setlength_dynarr_generic(FSSL2InitVector, new byte[8], false, true);
    FUsedCertificateTypeExtension = TSBCertificateTypeExtension.cteAuto;
    FRSAParams = new TElRSAKeyMaterial();
    try {
      FDHParams = new TElDHKeyMaterial();
    } catch (Exception tmpException) {
      if (SBBaseClasses.defaultExceptionHandler(tmpException, getInternalObjectID())) {
        throw tmpException;
      }
    }
    FDSSParams = new TElDSAKeyMaterial();
    try {
      FECParams = new TElECKeyMaterial();
    } catch (Exception tmpException) {
      if (SBBaseClasses.defaultExceptionHandler(tmpException, getInternalObjectID())) {
        throw tmpException;
      }
    }
    FECKey = new byte[0];
    FECCurve = 25088;
    FSRPParams = new TElSRPKeyMaterial();
    FEnabled = true;
    FZlibInputInitialized = false;
    FZlibOutputInitialized = false;
    FClientCertificates = new TElMemoryCertStorage(null);
    FClientRawKeys = new TElKeyMaterialStorage(null);
    FExtensions = new TElClientSSLExtensions();
    FPeerExtensions = new TElServerSSLExtensions();
    FTLS13SessionTickets = new TElSSLSessionTicketManager();
    FMaxFragmentLength = 2048;
    FSRPUsername = "";
    FSRPPassword = "";
    resetCryptos();
    FCertHashAlgorithm = 32767;
    FClientCertHashAlgorithm = 32767;
    FSessionTicket = new byte[0];
    // Enable elliptic curves 1..30
    int i = 0;
      do {
        setECCurves(++i, true);
      } while (!(i >= 30));
    // Enable finite field groups 256..260
    if (SBSSLCommon.sslEnvironment().getEnableClientSideFFDHE()) {
      i = 255;
        do {
          setECCurves(++i, true);
        } while (!(i >= 260));
    }
    // Enable point formats 0..2
    i = -1;
        do {
      setECPoints(++i, true);
        } while (!(i >= 2));
    FRenegotiationAttackPreventionMode = TSBRenegotiationAttackPreventionMode.rapmAuto;
    FOptions |= 0x10;
    FVersions = 60;
    FTmpBuffer = SBSSLCommon.sslEnvironment().getMemoryManager().getArray(17408);
    FUseExtendedMasterSecret = false;
    FLastKeyUpdateTick = (int) SBDateUtils.getTickCount();
    FEarlyData = null;
    FRemoteHost = "";
    FRemoteIP = "";
    FAutoValidateCertificates = true;
    FLateCertExchange = true;
    FAllowPlainData = false;
  }

    /**
     * Client-side state for the SSL 2, SSL 3, TLS 1.x and TLS 1.3 handshakes and record layer.
     * Per-version fields are kept apart by their SSL2, SSL3, TLS1 and TLS13 prefixes. This class owns
     * all of them and releases each one in Destroy.
     */
    protected TElX509CertificateChain FChain;
    protected byte[] FClientHelloCache;
    protected byte[] FDTLSCookie;
    protected byte[] FDTLSHandshakeCache;
    protected byte[] FHandshakeSpool;
    protected byte[] FInputGCMNonce;
    protected byte[] FLastClientVerify;
    protected byte[] FLastServerVerify;
    protected byte[] FPSKIdentityHint;
    protected byte[] FSSL2CertificateChallengeData;
	/**
	 * SSL2 challenge.
	 */
    protected byte[] FSSL2Challenge;
    /**
     * Cipher suite lists are arrays of records. Destroy replaces each with an empty array instead
     * of releasing elements one by one.
     */
    protected TSSL2CipherSuite[] FSSL2ClientCipherSuites;
	/**
	 * Client read key (for SSL2).
	 */
    protected byte[] FSSL2ClientReadKey;
	/**
	 * Client write key (for SSL2).
	 */
    protected byte[] FSSL2ClientWriteKey;
	/**
	 * SSL2 connection ID.
	 */
    protected byte[] FSSL2ConnectionID;
    protected byte[] FSSL2ServerCertificate;
    protected TSSL2CipherSuite[] FSSL2ServerCipherSuites;
    protected byte[] FSSL2SessionID;
    protected TSSL3CipherSuite[] FSSL3CipherSuites;
    protected byte[] FSSL3ClientWriteIV;
    protected byte[] FSSL3ClientWriteKey;
    protected byte[] FSSL3ClientWriteMACSecret;
    /**
     * Pre-master secrets are kept in a separate array per key exchange kind, and each has its own
     * release block in Destroy.
     */
    protected byte[] FSSL3DHPreMasterSecret;
    protected byte[] FSSL3EncryptedPreMasterSecret;
    protected byte[] FSSL3ServerWriteIV;
    protected byte[] FSSL3ServerWriteKey;
    protected byte[] FSSL3ServerWriteMACSecret;
    protected byte[] FSSL3TempServerWriteMACSecret;
    /**
     * TLS 1.3 traffic, resumption and exporter secrets are raw byte arrays. Each is released on
     * its own in Destroy, the same way as the older-version secrets.
     */
    protected byte[] FTLS13ClientTrafficSecret;
    protected byte[] FTLS13ExporterMasterSecret;
    protected byte[] FTLS13ResMasterSecret;
    protected byte[] FTLS13ServerTrafficSecret;
    protected TSSL3CipherSuite[] FTLS1CipherSuites;
    protected byte[] FTLS1ClientWriteIV;
    protected byte[] FTLS1ClientWriteKey;
    protected byte[] FTLS1ClientWriteMACSecret;
    protected byte[] FTLS1DHPreMasterSecret;
    protected byte[] FTLS1ECPreMasterSecret;
    protected byte[] FTLS1PSKPreMasterSecret;
    /**
     * The previous-epoch MAC secrets are separate arrays from the current ones, and Destroy
     * releases both sets.
     */
    protected byte[] FTLS1PrevClientWriteMACSecret;
    protected byte[] FTLS1PrevServerWriteMACSecret;
    protected byte[] FTLS1ServerWriteIV;
    protected byte[] FTLS1ServerWriteKey;
    protected byte[] FTLS1ServerWriteMACSecret;
    protected byte[] FTLS1TempServerWriteMACSecret;

    /**
     * Releases every owned object and byte array, then hands over to the base class. Byte arrays
     * take two routes. The working buffers FByteBuffer, FDecBuffer, FOutBuffer,
     * FByteHandshakeBuffer, FHandshakeBufferToSecret and FTmpBuffer go back through
     * TElSSLEnvironment.releaseArray. Keys, randoms, secrets, identifiers and caches go through
     * SBUtils.releaseArray. A new byte-array field needs its own release block here, on the same
     * route as others of its kind.
     */
    @Override
    public void Destroy() {
        // Crypto state is reset before any key-material object or secret array below is released,
        // so resetCryptos still finds them in place.
        resetCryptos();
        // freeAndNil and releaseArray take a one-element holder and clear the reference in it
        {Object[] o = {FRSAParams}; SBUtils.freeAndNil(o); FRSAParams = (TElRSAKeyMaterial) o[0];}
        {Object[] o = {FDHParams}; SBUtils.freeAndNil(o); FDHParams = (TElDHKeyMaterial) o[0];}
        {Object[] o = {FDSSParams}; SBUtils.freeAndNil(o); FDSSParams = (TElDSAKeyMaterial) o[0];}
        {Object[] o = {FECParams}; SBUtils.freeAndNil(o); FECParams = (TElECKeyMaterial) o[0];}
        {Object[] o = {FSRPParams}; SBUtils.freeAndNil(o); FSRPParams = (TElSRPKeyMaterial) o[0];}
        {Object[] o = {FChain}; SBUtils.freeAndNil(o); FChain = (TElX509CertificateChain) o[0];}
        // The certificate storage is detached through its setter, not freed here. The chain, key
        // material and client certificate objects around it are freed outright instead.
        setCertStorage(null);

        finalizeZlib();
        {Object[] o = {FClientCertificates}; SBUtils.freeAndNil(o); FClientCertificates = (TElMemoryCertStorage) o[0];}
        {Object[] o = {FClientRawKeys}; SBUtils.freeAndNil(o); FClientRawKeys = (TElKeyMaterialStorage) o[0];}
        {Object[] o = {FExtensions}; SBUtils.freeAndNil(o); FExtensions = (TElClientSSLExtensions) o[0];}
        {Object[] o = {FPeerExtensions}; SBUtils.freeAndNil(o); FPeerExtensions = (TElServerSSLExtensions) o[0];}
        {Object[] o = {FTLS13SessionTickets}; SBUtils.freeAndNil(o); FTLS13SessionTickets = (TElSSLSessionTicketManager) o[0];}
        {byte[][] b = new byte[1][]; system.fpc_initialize_array_dynarr(b, 0); b[0] = FByteBuffer; TElSSLEnvironment.releaseArray(TElSSLEnvironment.class, b); FByteBuffer = b[0];}
        {byte[][] b = new byte[1][]; system.fpc_initialize_array_dynarr(b, 0); b[0] = FDecBuffer; TElSSLEnvironment.releaseArray(TElSSLEnvironment.class, b); FDecBuffer = b[0];}
        {byte[][] b = new byte[1][]; system.fpc_initialize_array_dynarr(b, 0); b[0] = FECKey; SBUtils.releaseArray(b); FECKey = b[0];}
        {byte[][] b = new byte[1][]; system.fpc_initialize_array_dynarr(b, 0); b[0] = FOutBuffer; TElSSLEnvironment.releaseArray(TElSSLEnvironment.class, b); FOutBuffer = b[0];}
        {byte[][] b = new byte[1][]; system.fpc_initialize_array_dynarr(b, 0); b[0] = FByteHandshakeBuffer; TElSSLEnvironment.releaseArray(TElSSLEnvironment.class, b); FByteHandshakeBuffer = b[0];}
        {byte[][] b = new byte[1][]; system.fpc_initialize_array_dynarr(b, 0); b[0] = FHandshakeBufferToSecret; TElSSLEnvironment.releaseArray(TElSSLEnvironment.class, b); FHandshakeBufferToSecret = b[0];}
        {byte[][] b = new byte[1][]; system.fpc_initialize_array_dynarr(b, 0); b[0] = FSSL2Challenge; SBUtils.releaseArray(b); FSSL2Challenge = b[0];}
        {byte[][] b = new byte[1][]; system.fpc_initialize_array_dynarr(b, 0); b[0] = FSSL2ClientReadKey; SBUtils.releaseArray(b); FSSL2ClientReadKey = b[0];}
        {byte[][] b = new byte[1][]; system.fpc_initialize_array_dynarr(b, 0); b[0] = FSSL2ClientWriteKey; SBUtils.releaseArray(b); FSSL2ClientWriteKey = b[0];}
        {byte[][] b = new byte[1][]; system.fpc_initialize_array_dynarr(b, 0); b[0] = FSSL2ConnectionID; SBUtils.releaseArray(b); FSSL2ConnectionID = b[0];}
        {byte[][] b = new byte[1][]; system.fpc_initialize_array_dynarr(b, 0); b[0] = FSSL2InitVector; SBUtils.releaseArray(b); FSSL2InitVector = b[0];}
        {byte[][] b = new byte[1][]; system.fpc_initialize_array_dynarr(b, 0); b[0] = FSSL2ServerCertificate; SBUtils.releaseArray(b); FSSL2ServerCertificate = b[0];}
        {byte[][] b = new byte[1][]; system.fpc_initialize_array_dynarr(b, 0); b[0] = FSSL2CertificateChallengeData; SBUtils.releaseArray(b); FSSL2CertificateChallengeData = b[0];}
        {byte[][] b = new byte[1][]; system.fpc_initialize_array_dynarr(b, 0); b[0] = FSSL2SessionID; SBUtils.releaseArray(b); FSSL2SessionID = b[0];}
        {byte[][] b = new byte[1][]; system.fpc_initialize_array_dynarr(b, 0); b[0] = FInputGCMNonce; SBUtils.releaseArray(b); FInputGCMNonce = b[0];}
        {byte[][] b = new byte[1][]; system.fpc_initialize_array_dynarr(b, 0); b[0] = FSSL3ClientRandom; SBUtils.releaseArray(b); FSSL3ClientRandom = b[0];}
        {byte[][] b = new byte[1][]; system.fpc_initialize_array_dynarr(b, 0); b[0] = FSSL3ServerRandom; SBUtils.releaseArray(b); FSSL3ServerRandom = b[0];}
        {byte[][] b = new byte[1][]; system.fpc_initialize_array_dynarr(b, 0); b[0] = FSSL3DHPreMasterSecret; SBUtils.releaseArray(b); FSSL3DHPreMasterSecret = b[0];}
        {byte[][] b = new byte[1][]; system.fpc_initialize_array_dynarr(b, 0); b[0] = FSSL3PreMasterSecret; SBUtils.releaseArray(b); FSSL3PreMasterSecret = b[0];}
        {byte[][] b = new byte[1][]; system.fpc_initialize_array_dynarr(b, 0); b[0] = FSSL3EncryptedPreMasterSecret; SBUtils.releaseArray(b); FSSL3EncryptedPreMasterSecret = b[0];}
        {byte[][] b = new byte[1][]; system.fpc_initialize_array_dynarr(b, 0); b[0] = FSSL3MasterSecret; SBUtils.releaseArray(b); FSSL3MasterSecret = b[0];}
        {byte[][] b = new byte[1][]; system.fpc_initialize_array_dynarr(b, 0); b[0] = FSSL3ClientWriteMACSecret; SBUtils.releaseArray(b); FSSL3ClientWriteMACSecret = b[0];}
        {byte[][] b = new byte[1][]; system.fpc_initialize_array_dynarr(b, 0); b[0] = FSSL3ServerWriteMACSecret; SBUtils.releaseArray(b); FSSL3ServerWriteMACSecret = b[0];}
        {byte[][] b = new byte[1][]; system.fpc_initialize_array_dynarr(b, 0); b[0] = FSSL3TempServerWriteMACSecret; SBUtils.releaseArray(b); FSSL3TempServerWriteMACSecret = b[0];}
        {byte[][] b = new byte[1][]; system.fpc_initialize_array_dynarr(b, 0); b[0] = FSSL3ClientWriteKey; SBUtils.releaseArray(b); FSSL3ClientWriteKey = b[0];}
        {byte[][] b = new byte[1][]; system.fpc_initialize_array_dynarr(b, 0); b[0] = FSSL3ServerWriteKey; SBUtils.releaseArray(b); FSSL3ServerWriteKey = b[0];}
        {byte[][] b = new byte[1][]; system.fpc_initialize_array_dynarr(b, 0); b[0] = FSSL3ClientWriteIV; SBUtils.releaseArray(b); FSSL3ClientWriteIV = b[0];}
        {byte[][] b = new byte[1][]; system.fpc_initialize_array_dynarr(b, 0); b[0] = FSSL3ServerWriteIV; SBUtils.releaseArray(b); FSSL3ServerWriteIV = b[0];}
        {byte[][] b = new byte[1][]; system.fpc_initialize_array_dynarr(b, 0); b[0] = FTLS1ClientRandom; SBUtils.releaseArray(b); FTLS1ClientRandom = b[0];}
        {byte[][] b = new byte[1][]; system.fpc_initialize_array_dynarr(b, 0); b[0] = FTLS1ServerRandom; SBUtils.releaseArray(b); FTLS1ServerRandom = b[0];}
        {byte[][] b = new byte[1][]; system.fpc_initialize_array_dynarr(b, 0); b[0] = FTLS1PreMasterSecret; SBUtils.releaseArray(b); FTLS1PreMasterSecret = b[0];}
        {byte[][] b = new byte[1][]; system.fpc_initialize_array_dynarr(b, 0); b[0] = FTLS1DHPreMasterSecret; SBUtils.releaseArray(b); FTLS1DHPreMasterSecret = b[0];}
        {byte[][] b = new byte[1][]; system.fpc_initialize_array_dynarr(b, 0); b[0] = FTLS1ECPreMasterSecret; SBUtils.releaseArray(b); FTLS1ECPreMasterSecret = b[0];}
        {byte[][] b = new byte[1][]; system.fpc_initialize_array_dynarr(b, 0); b[0] = FTLS1PSKPreMasterSecret; SBUtils.releaseArray(b); FTLS1PSKPreMasterSecret = b[0];}
        {byte[][] b = new byte[1][]; system.fpc_initialize_array_dynarr(b, 0); b[0] = FTLS1MasterSecret; SBUtils.releaseArray(b); FTLS1MasterSecret = b[0];}
        {byte[][] b = new byte[1][]; system.fpc_initialize_array_dynarr(b, 0); b[0] = FTLS1ClientWriteMACSecret; SBUtils.releaseArray(b); FTLS1ClientWriteMACSecret = b[0];}
        {byte[][] b = new byte[1][]; system.fpc_initialize_array_dynarr(b, 0); b[0] = FTLS1ServerWriteMACSecret; SBUtils.releaseArray(b); FTLS1ServerWriteMACSecret = b[0];}
        {byte[][] b = new byte[1][]; system.fpc_initialize_array_dynarr(b, 0); b[0] = FTLS1TempServerWriteMACSecret; SBUtils.releaseArray(b); FTLS1TempServerWriteMACSecret = b[0];}
        {byte[][] b = new byte[1][]; system.fpc_initialize_array_dynarr(b, 0); b[0] = FTLS1PrevClientWriteMACSecret; SBUtils.releaseArray(b); FTLS1PrevClientWriteMACSecret = b[0];}
        {byte[][] b = new byte[1][]; system.fpc_initialize_array_dynarr(b, 0); b[0] = FTLS1PrevServerWriteMACSecret; SBUtils.releaseArray(b); FTLS1PrevServerWriteMACSecret = b[0];}
        {byte[][] b = new byte[1][]; system.fpc_initialize_array_dynarr(b, 0); b[0] = FTLS1ClientWriteKey; SBUtils.releaseArray(b); FTLS1ClientWriteKey = b[0];}
        {byte[][] b = new byte[1][]; system.fpc_initialize_array_dynarr(b, 0); b[0] = FTLS1ServerWriteKey; SBUtils.releaseArray(b); FTLS1ServerWriteKey = b[0];}
        {byte[][] b = new byte[1][]; system.fpc_initialize_array_dynarr(b, 0); b[0] = FTLS1ClientWriteIV; SBUtils.releaseArray(b); FTLS1ClientWriteIV = b[0];}
        {byte[][] b = new byte[1][]; system.fpc_initialize_array_dynarr(b, 0); b[0] = FTLS1ServerWriteIV; SBUtils.releaseArray(b); FTLS1ServerWriteIV = b[0];}
        {byte[][] b = new byte[1][]; system.fpc_initialize_array_dynarr(b, 0); b[0] = FTLS13ClientTrafficSecret; SBUtils.releaseArray(b); FTLS13ClientTrafficSecret = b[0];}
        {byte[][] b = new byte[1][]; system.fpc_initialize_array_dynarr(b, 0); b[0] = FTLS13ServerTrafficSecret; SBUtils.releaseArray(b); FTLS13ServerTrafficSecret = b[0];}
        {byte[][] b = new byte[1][]; system.fpc_initialize_array_dynarr(b, 0); b[0] = FTLS13ResMasterSecret; SBUtils.releaseArray(b); FTLS13ResMasterSecret = b[0];}
        {byte[][] b = new byte[1][]; system.fpc_initialize_array_dynarr(b, 0); b[0] = FTLS13ExporterMasterSecret; SBUtils.releaseArray(b); FTLS13ExporterMasterSecret = b[0];}
        {byte[][] b = new byte[1][]; system.fpc_initialize_array_dynarr(b, 0); b[0] = FPSKIdentityHint; SBUtils.releaseArray(b); FPSKIdentityHint = b[0];}
        {byte[][] b = new byte[1][]; system.fpc_initialize_array_dynarr(b, 0); b[0] = FHandshakeSpool; SBUtils.releaseArray(b); FHandshakeSpool = b[0];}
        {byte[][] b = new byte[1][]; system.fpc_initialize_array_dynarr(b, 0); b[0] = FDTLSCookie; SBUtils.releaseArray(b); FDTLSCookie = b[0];}
        {byte[][] b = new byte[1][]; system.fpc_initialize_array_dynarr(b, 0); b[0] = FDTLSHandshakeCache; SBUtils.releaseArray(b); FDTLSHandshakeCache = b[0];}
        {byte[][] b = new byte[1][]; system.fpc_initialize_array_dynarr(b, 0); b[0] = FClientHelloCache; SBUtils.releaseArray(b); FClientHelloCache = b[0];}
        {byte[][] b = new byte[1][]; system.fpc_initialize_array_dynarr(b, 0); b[0] = FLastClientVerify; SBUtils.releaseArray(b); FLastClientVerify = b[0];}
        {byte[][] b = new byte[1][]; system.fpc_initialize_array_dynarr(b, 0); b[0] = FLastServerVerify; SBUtils.releaseArray(b); FLastServerVerify = b[0];}
        {byte[][] b = new byte[1][]; system.fpc_initialize_array_dynarr(b, 0); b[0] = FSessionTicket; SBUtils.releaseArray(b); FSessionTicket = b[0];}
        {byte[][] b = new byte[1][]; system.fpc_initialize_array_dynarr(b, 0); b[0] = FTmpBuffer; TElSSLEnvironment.releaseArray(TElSSLEnvironment.class, b); FTmpBuffer = b[0];}
        // Java strings cannot be overwritten in place. Clearing the SRP username and password only
        // drops these references, and the characters stay in memory until collected.
        FSRPUsername = "";
        FSRPPassword = "";

        // The cipher suite lists become zero-length arrays, not null. Code that reads their length
        // after destruction then gets 0 instead of a NullPointerException.
        FSSL2ClientCipherSuites = new TSSL2CipherSuite[0];
        system.fpc_initialize_array_record(FSSL2ClientCipherSuites, 0, new TSSL2CipherSuite());

        FSSL2ClientCipherSuites = new TSSL2CipherSuite[0];
        system.fpc_initialize_array_record(FSSL2ClientCipherSuites, 0, new TSSL2CipherSuite());

        FSSL3CipherSuites = new TSSL3CipherSuite[0];
        system.fpc_initialize_array_record(FSSL3CipherSuites, 0, new TSSL3CipherSuite());

        FSSL3CipherSuites = new TSSL3CipherSuite[0];
        system.fpc_initialize_array_record(FSSL3CipherSuites, 0, new TSSL3CipherSuite());

        FSSL2ServerCipherSuites = new TSSL2CipherSuite[0];
        system.fpc_initialize_array_record(FSSL2ServerCipherSuites, 0, new TSSL2CipherSuite());

        FSSL2ServerCipherSuites = new TSSL2CipherSuite[0];
        system.fpc_initialize_array_record(FSSL2ServerCipherSuites, 0, new TSSL2CipherSuite());

        FTLS1CipherSuites = new TSSL3CipherSuite[0];
        system.fpc_initialize_array_record(FTLS1CipherSuites, 0, new TSSL3CipherSuite());

        FTLS1CipherSuites = new TSSL3CipherSuite[0];
        system.fpc_initialize_array_record(FTLS1CipherSuites, 0, new TSSL3CipherSuite());
        // super.Destroy() must stay the last call. Every member above belongs to this class and is
        // released while the inherited state is still intact. Calling it earlier would tear down
        // the base object while this one still holds its buffers, secrets and key material.
        super.Destroy();
    }

	protected byte[] FSSL3SessionID;
	protected byte[] FTLS1SessionID;
	protected boolean FIsShuttingDown;
// Current DTLS epoch for client
	protected int FTLS1ClientEpoch;

	@Override
	public void configure(TSBSSLPredefinedConfiguration config)
	{
		// Defaults go in first so that any curve or point settings made by super.configure are
		// applied on top of them instead of being overwritten.
		setupDefaultParameters(this);
		super.configure(config);
	}

	@Override protected TElSSLConnectionInfo createConnectionInfo()
	{
		return new TElClientSSLConnectionInfo(this);
	}

	/**
	 * Returns a copy of the session ID for the negotiated version, so callers cannot change the
	 * stored ID. An unknown version value gives an empty array, not null.
	 */
	public final byte[] getSessionID()
	{
		// 1 = SSL 2.0, 2 = SSL 3.0, higher flags are TLS versions
		if (FVersion == 1)
			return SBBufferUtils.cloneArray(FSSL2SessionID);
		else if (FVersion == 2)
			return SBBufferUtils.cloneArray(FSSL3SessionID);
		else if (FVersion == 4 || FVersion == 8 || FVersion == 16 || FVersion == 32)
			return SBBufferUtils.cloneArray(FTLS1SessionID);
		return SBUtils.emptyArray();
	}
	/**
	 * The do-while loops increment before use. They enable curve indices 1 to 30 and point types 0
	 * to 2, and indices 256 to 260 only when client-side FFDHE is enabled. Both extensions are
	 * switched on at the end, even if a loop left them disabled.
	 */
	public static final void setupDefaultParameters(TElSSLClient self)
	{
		int i = 0;
		do
		{
			i = i + 1;
			self.setECCurves(i, true);
		}
		while (i < 30);

		int i2 = -1;
		do
		{
			i2 = i2 + 1;
			self.setECPoints(i2, true);
		}
		while (i2 < 2);

		self.FECParams.setCurve(25101);

		if (SBSSLCommon.sslEnvironment().getEnableClientSideFFDHE())
		{
			int i3 = 255;
			do
			{
				i3 = i3 + 1;
				self.setECCurves(i3, true);
			}
			while (i3 < 260);
		}
		self.FExtensions.getECCurves().setEnabled(true);
		self.FExtensions.getECPoints().setEnabled(true);
	}

	/**
	 * Checks the server chain against certificate 0, the leaf, using the remote host and IP. No
	 * single revocation source is mandatory, but some revocation check must succeed.
	 */
	protected final void validateServerChain(TElX509CertificateChain certChain, TElX509CertificateValidateResult validateResult)
	{
		TSBBoolean handled = new TSBBoolean();
		TSBBoolean.assign(true).fpcDeepCopy(handled);

		TElX509CertificateValidator cval = new TElX509CertificateValidator();
		try
		{
			cval.setCheckCRL(true);
			cval.setCheckOCSP(true);
			cval.setCheckValidityPeriodForTrusted(true);
			cval.setIgnoreCAKeyUsage(false);
			cval.setMandatoryCRLCheck(false);
			cval.setMandatoryOCSPCheck(false);
			cval.setMandatoryRevocationCheck(true);
			cval.setValidateInvalidCertificates(false);
			cval.setRevocationCheckPreference(TSBX509RevocationCheckPreference.rcpPreferOCSP);
			cval.setForceCompleteChainValidationForTrusted(false);

			TElX509CertificateValidator[] lvalidator = { cval };

			// The callback may set handled or replace the validator through the array slot, so
			// cval is read back afterwards.
			this.doCertValidatorPrepared(lvalidator, certChain.getCertificate(0), handled);

			cval = lvalidator[0];

			TElX509Certificate certificate = certChain.getCertificate(0);
			String remoteHost = this.FRemoteHost;
			String remoteIP = this.FRemoteIP;
			TSBHostRole hostRole = TSBHostRole.hrServer;
			Date dateTimeUtcNow = SBDateUtils.dateTimeUtcNow();

			cval.validateForSSL(certificate, remoteHost, remoteIP, hostRole,
				null, true, dateTimeUtcNow,
				validateResult);
		}
		finally
		{
			// This runs even when validation throws, so the log and the finished callback are
			// always delivered.
			this.FConnectionInfo.setValidationLog(cval.getInternalLogger().getLog().getText());

			this.doCertValidatorFinished(cval, certChain.getCertificate(0), validateResult);
			// The validator is freed here only if handled is still true after the prepared
			// callback.
			if (TSBBoolean.assign(handled))
			{
				Object[] os = { cval };
				SBUtils.freeAndNil(os);
				cval = (TElX509CertificateValidator) os[0];
			}
		}
	}

	/**
	 * Input cipher.
	 */
	/**
	 * Output cipher.
	 */
	protected TElSymmetricCrypto FInputCrypto, FOutputCrypto;

	/**
	 * Input key material.
	 */
	/**
	 * Output key material.
	 */
	protected TElSymmetricKeyMaterial FInputKeyMaterial, FOutputKeyMaterial;

	protected TElSymmetricCrypto FPrevInputCrypto, FPrevOutputCrypto;

	protected TElSymmetricKeyMaterial FPrevInputKeyMaterial,  FPrevOutputKeyMaterial;

	/**
	 * Every list change also enables the extension and sets its type code, so it is sent from then
	 * on. The client-side variants below do the same with code 19.
	 */
	public final void addCertificateType(TElSSLCertificateType item)
	{
		FExtensions.getServerCertificateType().setEnabled(true);
		FExtensions.getServerCertificateType().addCertType(item);
		FExtensions.getServerCertificateType().setExtensionType(9);
	}

	public final void delCertificateType(TElSSLCertificateType item)
	{
		FExtensions.getServerCertificateType().setEnabled(true);
		FExtensions.getServerCertificateType().delCertType(item);
		FExtensions.getServerCertificateType().setExtensionType(9);
	}

	public final void clearCertificateType()
	{
		FExtensions.getServerCertificateType().setEnabled(true);
		FExtensions.getServerCertificateType().clearCertTypes();
		FExtensions.getServerCertificateType().setExtensionType(9);
	}

	public final void addClientCertificateType(TElSSLCertificateType item)
	{
		FExtensions.getClientCertificateType().setEnabled(true);
		FExtensions.getClientCertificateType().addCertType(item);
		FExtensions.getClientCertificateType().setExtensionType(19);
	}

	public final void delClientCertificateType(TElSSLCertificateType item)
	{
		FExtensions.getClientCertificateType().setEnabled(true);
		FExtensions.getClientCertificateType().delCertType(item);
		FExtensions.getClientCertificateType().setExtensionType(19);
	}

	public final void clearClientCertificateType()
	{
		FExtensions.getClientCertificateType().setEnabled(true);
		FExtensions.getClientCertificateType().clearCertTypes();
		FExtensions.getClientCertificateType().setExtensionType(19);
	}

	public final TElSSLCertificateType getCertType(int Index)
	{
		TElSSLCertificateType result = TElSSLCertificateType.ctX509;
		result = fGetCertType(Index);
		return result;
	}

	public final void setCertType(int Index, TElSSLCertificateType NewValue)
	{
		fSetCertType(Index, NewValue);
	}

	public final TElSSLCertificateType getClientCertType(int Index)
	{
		TElSSLCertificateType result = TElSSLCertificateType.ctX509;
		result = fGetClientCertType(Index);
		return result;
	}

	public final void setClientCertType(int Index, TElSSLCertificateType NewValue)
	{
		fSetClientCertType(Index, NewValue);
	}

	public final void setECCurves(int Index, boolean NewValue)
	{
		fSetECCurves(Index, NewValue);
	}

	public final void setECPoints(int Index, boolean NewValue)
	{
		fSetECPoints(Index, NewValue);
	}

	protected final void fSetCertType(int Index, TElSSLCertificateType NewValue)
	{
		FExtensions.getServerCertificateType().setEnabled(true);
		FExtensions.getServerCertificateType().setCertType(Index, NewValue);
		FExtensions.getServerCertificateType().setExtensionType(9);
	}

	/**
	 * Even a read switches the server certificate type extension on and resets its type code, so
	 * calling this changes what is sent.
	 */
	protected final TElSSLCertificateType fGetCertType(int Index)
	{
		TElSSLCertificateType result = TElSSLCertificateType.ctX509;
		FExtensions.getServerCertificateType().setEnabled(true);
		result = FExtensions.getServerCertificateType().getCertType(Index);
		FExtensions.getServerCertificateType().setExtensionType(9);
		return result;
	}

	public final int getCertTypesCount()
	{
		int result = 0;
		result = FExtensions.getServerCertificateType().getCertTypesCount();
		return result;
	}

	protected final void fSetClientCertType(int Index, TElSSLCertificateType NewValue)
	{
		FExtensions.getClientCertificateType().setEnabled(true);
		FExtensions.getClientCertificateType().setCertType(Index, NewValue);
		FExtensions.getClientCertificateType().setExtensionType(9);
	}

	protected final TElSSLCertificateType fGetClientCertType(int Index)
	{
		TElSSLCertificateType result = TElSSLCertificateType.ctX509;
		FExtensions.getClientCertificateType().setEnabled(true);

		result = FExtensions.getClientCertificateType().getCertType(Index);


		FExtensions.getClientCertificateType().setExtensionType(9);
		return result;
	}

	public final int getClientCertTypesCount()
	{
		int result = 0;
		result = FExtensions.getClientCertificateType().getCertTypesCount();
		return result;
	}

	protected final void fSetECCurves(int Index, boolean Value)
	{
		FExtensions.getECCurves().setCurves(Index, Value);
		FExtensions.getECCurves().setExtensionType(10);
		FExtensions.getECCurves().setEnabled(true);
	}

	protected final void fSetECPoints(int Index, boolean Value)
	{
		// Only the low byte of the index is used. For example, 257 and 1 address the same point
		// type.
		FExtensions.getECPoints().setPointType((byte)(Index & 0xff), Value);
		FExtensions.getECPoints().setExtensionType(11);
		FExtensions.getECPoints().setEnabled(true);
	}

	/**
	 * Reports false for every curve while the extension is disabled, whatever flags are stored.
	 */
	protected final boolean fGetECCurves(int Index)
	{
		boolean result = false;
		if (FExtensions.getECCurves().getEnabled())
			result = FExtensions.getECCurves().isCurveEnabled(Index);
		else
			result = false;
		return result;
	}

	protected final boolean fGetECPoints(int Index)
	{
		boolean result = false;
		if (FExtensions.getECPoints().getEnabled())
			result = FExtensions.getECPoints().getPointType((byte)(Index & 0xff));
		else
			result = false;
		return result;
	}

	/**
	 * Frees the current and previous cipher objects and key material, and leaves each field null.
	 * A second call finds only nulls and does nothing.
	 */
	protected final void resetCryptos()
	{
		if (FInputCrypto != null)
		{
			Object[] os = { FInputCrypto };
			SBUtils.freeAndNil(os);
			FInputCrypto = (TElSymmetricCrypto) os[0];
		}
		if (FOutputCrypto != null)
		{
			Object[] os = { FOutputCrypto };
			SBUtils.freeAndNil(os);
			FOutputCrypto = (TElSymmetricCrypto) os[0];
		}
		if (FInputKeyMaterial != null)
		{
			Object[] os = { FInputKeyMaterial };
			SBUtils.freeAndNil(os);
			FInputKeyMaterial = (TElSymmetricKeyMaterial) os[0];
		}
		if (FOutputKeyMaterial != null)
		{
			Object[] os = { FOutputKeyMaterial };
			SBUtils.freeAndNil(os);
			FOutputKeyMaterial = (TElSymmetricKeyMaterial) os[0];
		}
		if (FPrevInputCrypto != null)
		{
			Object[] os = { FPrevInputCrypto };
			SBUtils.freeAndNil(os);
			FPrevInputCrypto = (TElSymmetricCrypto) os[0];
		}
		if (FPrevInputKeyMaterial != null)
		{
			Object[] os = { FPrevInputKeyMaterial };
			SBUtils.freeAndNil(os);
			FPrevInputKeyMaterial = (TElSymmetricKeyMaterial) os[0];
		}
		if (FPrevOutputCrypto != null)
		{
			Object[] os = { FPrevOutputCrypto };
			SBUtils.freeAndNil(os);
			FPrevOutputCrypto = (TElSymmetricCrypto) os[0];
		}
		if (FPrevOutputKeyMaterial != null)
		{
			Object[] os = { FPrevOutputKeyMaterial };
			SBUtils.freeAndNil(os);
			FPrevOutputKeyMaterial = (TElSymmetricKeyMaterial) os[0];
		}
	}

	protected final void sslSendAlert(TSBAlertLevel level, TSBAlertDescription description)
	{
		boolean tls1Used = ((FSSLVersion.Major & 0xff) == 3);
		// TLS 1.x, or DTLS versions that are handled by the TLS code
		if ((tls1Used && (FSSLVersion.Minor & 0xff) >= 1 && (FSSLVersion.Minor & 0xff) <= 4) || (tls1Used && (FSSLVersion.Minor & 0xff) == 4) || (FUseDTLS &&
			((short)(getOptions() & 2) == 2) &&
			(FSSLVersion.Major & 0xff) == 1 &&
			(FSSLVersion.Minor & 0xff) == 0) ||
			(FUseDTLS && (FSSLVersion.Major & 0xff) == 254 &&
			(FSSLVersion.Minor & 0xff) == 255))
			this.tls1SendAlert(level, description);
		else
		{
			// SSL 3.0 and SSL 2 use their own alert formats. Any other version sends no alert at
			// all.
			if ((FSSLVersion.Major & 0xff) == 3 && (FSSLVersion.Minor & 0xff) == 0)
				this.ssl3SendAlert(level, description);
			else if ((FSSLVersion.Major & 0xff) == 2)
				this.ssl2SendAlert(description);
		}
	}
	/**
	 * The alert goes out before the error is reported and the connection is closed, so it can
	 * still reach the peer.
	 */
	protected final void sslSendAlertAndClose(TSBAlertLevel level, TSBAlertDescription description,
		boolean isLocal, boolean isFatal)
	{
		this.sslSendAlert(level, description);
		this.doError(SBSSLCommon.convertAlertDescriptionToErrorCode(description),
			isLocal, isFatal);
		doCloseConnection(TSBCloseReason.crError);
	}

	/**
	 * Returns false without sending anything when heartbeat requests are not allowed. Otherwise it
	 * returns true, and an exception from sending propagates. The request is sent under the
	 * critical section using the client epoch.
	 */
	public final boolean sendKeepAlive()
	{
		boolean result = false;
		byte[] buf = new byte[0];
		if (!FHeartbeatAllowRequest)
			return result;

		result = FHeartbeatAllowRequest;

		//enter cs
		enterCS();
		try
		{
			buf = this.createHeartbeatRequest();
			this.tls1SendEncrypted(TSSL3ContentType.ctHeartbeat, buf, 0,
				(buf != null) ? buf.length : 0, FTLS1ClientEpoch);

		}
		finally
		{
			leaveCS();
			byte[][] ab = new byte[1][];
			system.fpc_initialize_array_dynarr(ab, 0);
			ab[0] = buf;
			SBUtils.releaseArray(ab/*var*/);
			buf = ab[0];
		}
		return result;
	}

	/**
	 * Does nothing when the connection is already in the requested state. FVersions must have at
	 * least one version bit set.
	 */
	protected final void sslNegotiate(boolean active)
	{
		if (FActive != active)
		{
			if (FVersions == 0)
				throw new EElSecureClientError("Invalid SSL version");

			// Ordinal 1 of the certificate type extension cannot carry raw public keys, so
			// enabling raw keys with it is rejected before anything is sent.
			if (FUsedCertificateTypeExtension.fpcOrdinal() == 1)
			{
				if (FExtensions.getServerCertificateType().checkCertType(TElSSLCertificateType.ctRawKey))
				{
					throw new EElSecureClientError(
						"Old style certificate type extension does not support raw public keys");
				}
			}

			if (!active)
			{
				// The flag is true only while the version-specific teardown runs. It is cleared
				// even if teardown throws.
				FIsShuttingDown = true;
				try
				{
					switch (FVersion)
					{
						case 1:
							this.ssl2Finalize();
							break;
						case 2:
							this.ssl3DeInit();
							break;
						case 4:
						case 8:
						case 16:
						case 32:
							this.tls1DeInit();
							break;
						default:
							break;
					}
				}
				finally
				{
					FIsShuttingDown = false;
					// When option bit 1 is set, FActive stays true after teardown.
					if ((short)(getOptions() & 1) == 0)
						FActive = false;
				}
			}
			else
			{
				// These checks reject version sets with a gap between enabled versions, and TLS
				// 1.3 combined with either SSL version.
				if (versionEnabled((short)1) &&
					(versionEnabled((short)4) || versionEnabled((short)8) || versionEnabled((short)16) || versionEnabled((short)32)) &&
					(!versionEnabled((short)2)))
					throw new EElSecureClientError(73736, "Cannot support SSL 2.0 and TLS 1.0 and not support SSL 3.0");


				if (versionEnabled((short)2) &&
					versionEnabled((short)8) &&
					(!versionEnabled((short)4)))
					throw new EElSecureClientError(73736, "Cannot support SSL 3.0 and TLS 1.1 and not support TLS 1.0");

				if ((versionEnabled((short)32)) && (
					(versionEnabled((short)1)) || (versionEnabled((short)2))))
					throw new EElSecureClientError(73736, "Cannot support TLS 1.3 and SSL 2.0 or SSL 3.0 at the same time");

				// Any index of 1 or more is rejected.
				if ((FRemoteSigningParams.getCertificateIndex() >= 0) && (FRemoteSigningParams.getCertificateIndex() != 0))
					throw new EElSecureClientError(73741, "Certificate index in remote signing params can only be set to " +
						"-1 (remote signing off) or 0 (remote signing on)");

				if (!FUseDTLS)
				{
					// The lowest enabled version picks the handshake path: SSL 2.0, then SSL 3.0,
					// then TLS. If none of these bits is set, no handshake starts.
					if (versionEnabled((short)1))
					{
						this.ssl2Initialize();
						this.ssl2Negotiate();
					}
					else if (versionEnabled((short)2))
					{
						this.ssl3Init();
						this.ssl3Negotiate();
					}
					else if (versionEnabled((short)4) || versionEnabled((short)8) || versionEnabled((short)16) || versionEnabled((short)32))
					{
						this.tls1Init();
						this.tls1Negotiate();
					}
				}
				else
				{
					// DTLS always uses the TLS handshake, whatever versions are enabled.
					this.tls1Init();
					this.tls1Negotiate();
				}
			}
		}
	}

	/**
	 * Client side of the record layer: gathers each record header and body into FByteBuffer and passes
	 * finished records to the parser for the active protocol version.
	 */
	protected int FByteBufferIndex;
	protected int FByteBufferNeeded;
	protected boolean FRenegotiating;
	/**
	 * Record padding length (for SSL2).
	 */
	protected byte FSSL2PaddingLength;
	protected TSBReceiveState FSSL2ReceiveState;
	protected short FSSL2RecordLength;
	protected TSBReceiveState FSSL3ReceiveState;
	protected short FSSL3RecordLength;
	protected TSSL3ContentType FSSL3RecordType;
	protected boolean FConnectionOpened;
	protected TSSL3CipherSuite FTLS1CurrentCipherSuite = new TSSL3CipherSuite();
	protected TSBReceiveState FTLS1ReceiveState;
	protected short FTLS1RecordLength;
	protected TSSL3ContentType FTLS1RecordType;
	protected TSSLVersion FDTLSVersionID = new TSSLVersion();

	// Version flags used here: 1 = SSL 2.0, 2 = SSL 3.0, 4 = TLS 1.0, 8 = TLS 1.1, 16 = TLS 1.2, 32 = TLS 1.3.
	// Minor versions 30, 31 and 11 are detection states that are resolved from the first bytes received.
	protected final void analyzeBuffer(  )
	{
// Each branch handles the bytes gathered in FByteBuffer, then sets FByteBufferNeeded and
// FByteBufferIndex for the next read. Error paths return early and skip the connection-opened step
// at the end.
int stateOrdinal;
int Idx;

		if ( (((FSSLVersion.Major&0xff) == 2)) && (((FSSLVersion.Minor&0xff) == 30)) )
		{
			// SSL 2.0 records have the high bit of the first byte set
			if ( ((FByteBuffer[0] & 0xff) >>> 7) != 1 )
			{
				FSSLVersion.Major =  (byte)(3);
				FSSLVersion.Minor =  (byte)(0);
				FSSL3ReceiveState = TSBReceiveState.rsRecordHeaderWanted;
				// The first byte is already stored at index 0, so four more bytes complete the
				// five-byte record header.
				FByteBufferNeeded = 4;
				FByteBufferIndex = 1;
			}
			else
			{
				FSSLVersion.Major =  (byte)(2);
				FSSLVersion.Minor =  (byte)(0);
				FSSL2ReceiveState = TSBReceiveState.rsRecordHeaderWanted;
				// One more byte completes the two-byte SSL 2.0 header.
				FByteBufferNeeded = 1;
				FByteBufferIndex = 1;
				FVersion = 1;
			}
		}
		else
		if ( (((FSSLVersion.Major&0xff) == 2)) && (((FSSLVersion.Minor&0xff) == 31)) )
		{
			if ( ((FByteBuffer[0] & 0xff) >>> 7) != 1 )
			{
				FSSLVersion.Major =  (byte)(3);
				FSSLVersion.Minor =  (byte)(1);
				FTLS1ReceiveState = TSBReceiveState.rsRecordHeaderWanted;
				// When SSL 3.0 is enabled together with TLS 1.0 or TLS 1.2, the version stays open
				// as 3.11. Both receive states are primed, and the next record header decides
				// between them.
				if ((short)(FVersions & 2) == 2 && ((short)(FVersions & 4) == 4 || (short)(FVersions & 16) == 16))
				{
					FSSLVersion.Minor =  (byte)(11);
					FSSL3ReceiveState = TSBReceiveState.rsRecordHeaderWanted;
					ssl3CopyHandshakeParameters();
				}
				FByteBufferNeeded = 4;
				FByteBufferIndex = 1;
			}
			else
			{
				FSSLVersion.Major =  (byte)(2);
				FSSLVersion.Minor =  (byte)(0);
				FSSL2ReceiveState = TSBReceiveState.rsRecordHeaderWanted;
				FByteBufferNeeded = 1;
				FByteBufferIndex = 1;
				FVersion = 1;
			}
		}
		else
		if ( (((FSSLVersion.Major&0xff) == 3)) && (((FSSLVersion.Minor&0xff) == 11)) )
		{
			// the record header's protocol version selects the actual version
			if ( ((FByteBuffer[1] & 0xff) == 3) && ((FByteBuffer[2] & 0xff) == 0) )
			{
				FSSLVersion.Major =  (byte)(3);
				FSSLVersion.Minor =  (byte)(0);
				FSSL3ReceiveState = TSBReceiveState.rsRecordHeaderWanted;
				FVersion = 2;
				FByteBufferNeeded = 0;
				FByteBufferIndex = 0;
			}
			else
			if ( ((FByteBuffer[1] & 0xff) == 3) && ((FByteBuffer[2] & 0xff) == 1) )
			{
				FSSLVersion.Major =  (byte)(3);
				FSSLVersion.Minor =  (byte)(1);
				FTLS1ReceiveState = TSBReceiveState.rsRecordHeaderWanted;
				FVersion = 4;
				FByteBufferNeeded = 0;
				FByteBufferIndex = 0;
			}
			else
			if ( (((FByteBuffer[1] & 0xff) == 3) && ((FByteBuffer[2] & 0xff) == 2)) || (FUseDTLS) )
			{
				FSSLVersion.Major =  (byte)(3);
				FSSLVersion.Minor =  (byte)(2);
				FTLS1ReceiveState = TSBReceiveState.rsRecordHeaderWanted;
				FVersion = 8;
				FByteBufferNeeded = 0;
				FByteBufferIndex = 0;
			}
			else
			{
				FSSLVersion.Major =  (byte)(3);
				FSSLVersion.Minor =  (byte)(3);
				FTLS1ReceiveState = TSBReceiveState.rsRecordHeaderWanted;
				FVersion = 16;
				FByteBufferNeeded = 0;
				FByteBufferIndex = 0;
			}
			// Runs again with the resolved version so its header branch handles the five header
			// bytes already buffered. The zeroed count and index are then overwritten by that
			// branch.
			analyzeBuffer();
		}
		else
		if ( (((FSSLVersion.Major&0xff) == 3)) && (((FSSLVersion.Minor&0xff) == 0)) )
		{
			stateOrdinal = FSSL3ReceiveState.fpcOrdinal();
			if (stateOrdinal >= 0)
			{
				if (stateOrdinal == 0)
				{
					FSSL3ReceiveState = TSBReceiveState.rsRecordWanted;
					// Big-endian 16-bit body length from header bytes 3 and 4. For example, 0x01
					// and 0x00 give 256, so 0 to 65535 bytes follow.
					FSSL3RecordLength = (short)(((((FByteBuffer[3] & 0xff) << 8) | (FByteBuffer[4] & 0xff))&0xffff));
					switch ( FByteBuffer[0] & 0xff )
					{
						case 20:
							FSSL3RecordType = TSSL3ContentType.ctChangeCipherSpec;
						break;
						case 21:
							FSSL3RecordType = TSSL3ContentType.ctAlert;
						break;
						case 22:
							FSSL3RecordType = TSSL3ContentType.ctHandshake;
						break;
						case 23:
							FSSL3RecordType = TSSL3ContentType.ctApplicationData;
						break;
						case 24:
							FSSL3RecordType = TSSL3ContentType.ctHeartbeat;
						break;
						default:
							FSSL3RecordType = TSSL3ContentType.ctUnknown;
							// An unknown content type is fatal. The length is cleared, an alert is
							// sent, and the connection is closed before any body is read.
							FSSL3RecordLength = 0;
							ssl3SendAlert(TSBAlertLevel.alFatal, TSBAlertDescription.adUnexpectedMessage);
							doError(SBSSLCommon.convertAlertDescriptionToErrorCode(TSBAlertDescription.adUnexpectedMessage), true, false);
							doCloseConnection(TSBCloseReason.crError);
							return;
					}
					FByteBufferNeeded =  (int)FSSL3RecordLength&0xffff;
					FByteBufferIndex = 0;
				}
				else
				if (stateOrdinal == 1)
				{
					FSSL3ReceiveState = TSBReceiveState.rsRecordHeaderWanted;
					// State and count are set before parsing, so anything the parser changes in
					// them stays in effect. Only the index is reset afterwards.
					FByteBufferNeeded = 5;
					ssl3ParseOnRecordLayer(FByteBuffer, (int)FSSL3RecordLength&0xffff, FSSL3RecordType);
					FByteBufferIndex = 0;
				}
			}
		}
		else
		if ( (((FSSLVersion.Major&0xff) == 2)) && (((FSSLVersion.Minor&0xff) == 0)) )
		{
			stateOrdinal = FSSL2ReceiveState.fpcOrdinal();
			if (stateOrdinal >= 0)
			{
				if (stateOrdinal != 0)
				{
					Idx = stateOrdinal - 1;
					if (stateOrdinal != 1)
					{
						if (Idx == 1)
						{
							// three-byte header: the third byte is the padding length
							FByteBufferIndex = 0;
							FSSL2PaddingLength =  (byte)(FByteBuffer[2] & 0xff);
							// In a three-byte header the top two bits are flags, leaving a 14-bit
							// length. For example, 0x01 and 0x00 give 256.
							FSSL2RecordLength = (short)(((((FByteBuffer[0] & 0x3f) << 8) | (FByteBuffer[1] & 0xff))&0xffff));
							FSSL2ReceiveState = TSBReceiveState.rsRecordWanted;
							FByteBufferNeeded =  (int)FSSL2RecordLength&0xffff;
						}
					}
					else
					{
						FSSL2ReceiveState = TSBReceiveState.rsRecordHeaderWanted;
						// The next SSL 2.0 header starts with two bytes, and a third may be
						// requested later.
						FByteBufferNeeded = 2;
						ssl2ParseOnRecordLayer(FByteBuffer, (int)FSSL2RecordLength&0xffff);
						FByteBufferIndex = 0;
					}
				}
				else
				{
					// In a two-byte header the top bit is the flag, leaving a 15-bit length. For
					// example, 0x80 and 0x10 give 16.
					FSSL2RecordLength = (short)(((((FByteBuffer[0] & 0x7f) << 8) | (FByteBuffer[1] & 0xff))&0xffff));
					FSSL2ReceiveState = TSBReceiveState.rsRecordWanted;
					// a set high bit means a two-byte header without padding
					if ((FByteBuffer[0] & 0x80) != 0)
					{
						FByteBufferNeeded =  (int)FSSL2RecordLength&0xffff;
						FByteBufferIndex = 0;
						FSSL2PaddingLength = 0;
					}
					else
					{
						FByteBufferNeeded = 1;
						// Index 2 places the padding-length byte after the two header bytes
						// already read.
						FByteBufferIndex = 2;
						FSSL2ReceiveState = TSBReceiveState.rsOneByteWanted;
					}
				}
			}
		}
		else
		if ( (((FSSLVersion.Major&0xff) == 3)) && ((((FSSLVersion.Minor&0xff) == 1) || ((FSSLVersion.Minor&0xff) == 2) || ((FSSLVersion.Minor&0xff) == 3)) && (FVersion != 32)) )
		{
			stateOrdinal = FTLS1ReceiveState.fpcOrdinal();
			if (stateOrdinal >= 0)
			{
				if (stateOrdinal == 0)
				{
					FTLS1ReceiveState = TSBReceiveState.rsRecordWanted;
					FTLS1RecordLength = (short)(((((FByteBuffer[3] & 0xff) << 8) | (FByteBuffer[4] & 0xff))&0xffff));
					switch ( FByteBuffer[0] & 0xff )
					{
						case 20:
							FTLS1RecordType = TSSL3ContentType.ctChangeCipherSpec;
						break;
						case 21:
							FTLS1RecordType = TSSL3ContentType.ctAlert;
						break;
						case 22:
							FTLS1RecordType = TSSL3ContentType.ctHandshake;
						break;
						case 23:
							FTLS1RecordType = TSSL3ContentType.ctApplicationData;
						break;
						case 24:
							FTLS1RecordType = TSSL3ContentType.ctHeartbeat;
						break;
						default:
							FTLS1RecordType = TSSL3ContentType.ctUnknown;
							FTLS1RecordLength = 0;
							tls1SendAlert(TSBAlertLevel.alFatal, TSBAlertDescription.adUnexpectedMessage);
							doError(SBSSLCommon.convertAlertDescriptionToErrorCode(TSBAlertDescription.adUnexpectedMessage), true, false);
							doCloseConnection(TSBCloseReason.crError);
							return;
					}
					FByteBufferNeeded =  (int)FTLS1RecordLength&0xffff;
					FByteBufferIndex = 0;
				}
				else
				if (stateOrdinal == 1)
				{
					FTLS1ReceiveState = TSBReceiveState.rsRecordHeaderWanted;
					FByteBufferNeeded = 5;
// The one-element array lets the parser replace the buffer. Whatever it leaves there is copied
// back into FByteBuffer.
byte[][] bufferRef = new byte[1][];
system.fpc_initialize_array_dynarr(bufferRef, 0);
bufferRef[0] = FByteBuffer;
tls1ParseOnRecordLayer(bufferRef, 0, (int)FTLS1RecordLength&0xffff, FTLS1RecordType, 0, 0L );
FByteBuffer = bufferRef[0];
					FByteBufferIndex = 0;
				}
			}
		}
		else
		if ( (((FSSLVersion.Major&0xff) == 3)) && ((((FSSLVersion.Minor&0xff) == 4)) || ((((FSSLVersion.Minor&0xff) == 3)) && (FVersion == 32))) )
		{
			stateOrdinal = FTLS1ReceiveState.fpcOrdinal();
			if (stateOrdinal >= 0)
			{
				if (stateOrdinal == 0)
				{
					FTLS1ReceiveState = TSBReceiveState.rsRecordWanted;
					FTLS1RecordLength = (short)(((((FByteBuffer[3] & 0xff) << 8) | (FByteBuffer[4] & 0xff))&0xffff));
					switch ( FByteBuffer[0] & 0xff )
					{
						case 20:
							FTLS1RecordType = TSSL3ContentType.ctChangeCipherSpec;
						break;
						case 21:
							FTLS1RecordType = TSSL3ContentType.ctAlert;
						break;
						case 22:
							FTLS1RecordType = TSSL3ContentType.ctHandshake;
						break;
						case 23:
							FTLS1RecordType = TSSL3ContentType.ctApplicationData;
						break;
						case 24:
							FTLS1RecordType = TSSL3ContentType.ctHeartbeat;
						break;
						default:
							FTLS1RecordType = TSSL3ContentType.ctUnknown;
							FTLS1RecordLength = 0;
							tls1SendAlert(TSBAlertLevel.alFatal, TSBAlertDescription.adUnexpectedMessage);
							doError(SBSSLCommon.convertAlertDescriptionToErrorCode(TSBAlertDescription.adUnexpectedMessage), true, false);
							doCloseConnection(TSBCloseReason.crError);
							return;
					}
					FByteBufferNeeded =  (int)FTLS1RecordLength&0xffff;
					FByteBufferIndex = 0;
				}
				else
				if (stateOrdinal == 1)
				{
					FTLS1ReceiveState = TSBReceiveState.rsRecordHeaderWanted;
					FByteBufferNeeded = 5;
byte[][] bufferRef = new byte[1][];
system.fpc_initialize_array_dynarr(bufferRef, 0);
bufferRef[0] = FByteBuffer;
tls13ParseOnRecordLayer(bufferRef, 0, (int)FTLS1RecordLength&0xffff, FTLS1RecordType, 0, 0L );
FByteBuffer = bufferRef[0];
					FByteBufferIndex = 0;
				}
			}
		}
		else
		if (FUseDTLS)
		{
			// Records are parsed only when the DTLS version matches the negotiated one. This path
			// passes FByteBufferIndex as the length and does not reset the index or the receive
			// state.
			if ( ((FDTLSVersionID.Major&0xff) == (FSSLVersion.Major&0xff)) && ((FDTLSVersionID.Minor&0xff) == (FSSLVersion.Minor&0xff)) )
			{
				switch ( FByteBuffer[0] & 0xff )
				{
					case 20:
						FTLS1RecordType = TSSL3ContentType.ctChangeCipherSpec;
					break;
					case 21:
						FTLS1RecordType = TSSL3ContentType.ctAlert;
					break;
					case 22:
						FTLS1RecordType = TSSL3ContentType.ctHandshake;
					break;
					case 23:
						FTLS1RecordType = TSSL3ContentType.ctApplicationData;
					break;
					case 24:
						FTLS1RecordType = TSSL3ContentType.ctHeartbeat;
					break;
					default:
						tls1SendAlert(TSBAlertLevel.alFatal, TSBAlertDescription.adUnexpectedMessage);
						doError(SBSSLCommon.convertAlertDescriptionToErrorCode(TSBAlertDescription.adUnexpectedMessage), true, false);
						doCloseConnection(TSBCloseReason.crError);
						return;
				}
byte[][] bufferRef = new byte[1][];
system.fpc_initialize_array_dynarr(bufferRef, 0);
bufferRef[0] = FByteBuffer;
dtlsParseOnRecordLayer(bufferRef, 0, FByteBufferIndex, FTLS1RecordType);
FByteBuffer = bufferRef[0];
			}
		}
		// The flag is cleared before connection info is filled and doOpenConnection runs, so the
		// open event fires once per set flag.
		if (FConnectionOpened)
		{
			FConnectionOpened = false;
			// TLS 1.3 records key exchange group and signature details. Earlier versions record
			// the elliptic curve instead.
			if (FVersion == 32)
				((TElClientSSLConnectionInfo)FConnectionInfo).initialize3((short)32, getActiveCipherSuite(), FChain, FClientCertificates, getSessionID(), FRenegotiating, FTLS1CurrentCipherSuite.KeyExchangeGroup, FTLS1CurrentCipherSuite.KeyExchangeAlgorithm, FTLS1CurrentCipherSuite.KeyExchangeBits, FTLS1CurrentCipherSuite.SignatureAlgorithm, FTLS1CurrentCipherSuite.PublicKeyBits);
			else
				((TElClientSSLConnectionInfo)FConnectionInfo).initialize2(FVersion, getActiveCipherSuite(), FChain, FClientCertificates, getSessionID(), FRenegotiating, FECCurve);
			doOpenConnection();
		}
	}

	protected boolean FKeyAvailable;
	/**
	 * SSL2 connection state.
	 */
	protected TSSL2State FSSL2State;
	protected TSBPlainDataEvent FOnPlainData = new TSBPlainDataEvent();

	// Loads the public key of the given certificate into the matching key parameters.
	// When validate is set, the certificate is also put into a new chain and validated;
	// a failed validation sends a fatal alert and closes the connection.
	protected final void getKeyFromCertificate(byte[] certBytes, boolean validate) {
		TSBInteger size = new TSBInteger();
		TElX509Certificate cert;
		TElX509CertificateValidateResult validateResult;
		TSBAlertDescription alertDescription = TSBAlertDescription.adCloseNotify;
		try {
			cert = SBX509.certificateFromBuffer(certBytes);
		} catch (Exception e){
			// When the default handler returns true the exception propagates; otherwise a parse
			// failure is answered with bad_certificate.
			if (SBBaseClasses.defaultExceptionHandler(e, getInternalObjectID())) throw e;
			alertDescription = TSBAlertDescription.adBadCertificate;
			sslSendAlert(TSBAlertLevel.alFatal, alertDescription);
			alertDescription = TSBAlertDescription.adBadCertificate;
			doError(SBSSLCommon.convertAlertDescriptionToErrorCode(alertDescription), true, false);
			return;
		}

		FCertHashAlgorithm = SBConstants.getHashAlgorithmBySigAlgorithm(cert.getSignatureAlgorithm());
		if (validate) {
			if (FChain != null) {
				// freeAndNil takes a one-element array so it can clear the reference; FChain is
				// read back from it afterwards.
				Object[] chainRef = new Object[1];
				chainRef[0] = FChain;
				SBUtils.freeAndNil(chainRef);
				FChain = (TElX509CertificateChain)chainRef[0];
			}
			FChain = new TElX509CertificateChain(null);
			FChain.add(cert);
			validateResult = new TElX509CertificateValidateResult();
			// The result starts as cvInvalid with reason 0. Only an ordinal of 0 after
			// doCertificateValidate lets the handshake go on.
			validateResult.Validity = TSBCertificateValidity.cvInvalid;
			validateResult.Reason = 0;
			doCertificateValidate(cert, validateResult);
			if (validateResult.Validity.fpcOrdinal() != 0){
				alertDescription = SBSSLCommon.getAlertDescriptionFromValidityReason(validateResult.Reason);
				sslSendAlert(TSBAlertLevel.alFatal, alertDescription);
				doError(SBSSLCommon.convertAlertDescriptionToErrorCode(alertDescription), true, false);
				// The alert and the error are raised before the close so the peer still receives
				// the alert.
				doCloseConnection(TSBCloseReason.crError);
				return;
			}
		}
		
		if (cert.getSignatureAlgorithm() == 15 || cert.getSignatureAlgorithm() == 16 || cert.getSignatureAlgorithm() == 17 || cert.getSignatureAlgorithm() == 18 || cert.getSignatureAlgorithm() == 17 || cert.getSignatureAlgorithm() == 19 || cert.getSignatureAlgorithm() == 20 || cert.getPublicKeyAlgorithm() == 21) {
			FECParams.assign(cert.getKeyMaterial());
			// first call only queries the size of the public key
			TSBInteger.assign(0).fpcDeepCopy(size);
			FECParams.savePublic(FECKey, 0, size);
			// The buffer is sized to what the first call reported, so the second call can write
			// the whole key.
			FECKey = (byte[])system.fpc_setlength_dynarr_generic(FECKey, new byte[TSBInteger.assign(size)], false, true);
			FECParams.savePublic(FECKey, 0, size);
			FECCurve = FECParams.getCurve();
			FKeyAvailable = true;
		}
		else if (cert.getSignatureAlgorithm() == 1 || cert.getSignatureAlgorithm() == 2 || cert.getSignatureAlgorithm() == 3 || cert.getPublicKeyAlgorithm() == 0) {
			// RSA parameters are taken only while no key is loaded yet, so a later certificate
			// does not replace them. The EC branch above overwrites unconditionally.
			if (!FKeyAvailable) {
				FRSAParams.assign(cert.getKeyMaterial());
				FKeyAvailable = true;
			}
		}
		else if (cert.getPublicKeyAlgorithm() == 4){
			FDSSParams.assign(cert.getKeyMaterial());
		}
		else if (cert.getPublicKeyAlgorithm() == 6){
			FDHParams.assign(cert.getKeyMaterial());
		}
	}

	// Picks the first advertised TLS 1.3 signature scheme that fits the certificate's key.
	protected final boolean getSigSchemeFromCert(TElX509Certificate cert, boolean useRsa,
		TSBInteger scheme) {
		boolean result;
		int idx, alen;

		result = false;
		idx = -1;
		// The scheme stays -1 whenever no entry matches.
		TSBInteger.assign(-1).fpcDeepCopy(scheme);

		// alen is the last index, so an empty list returns false at once.
		alen = FExtensions.getSignatureAlgorithms().getCount() - 1;
		if (alen < 0) return result;

		// Entries are tried in list order, and the first one that fits wins.
		do {
			idx++;

			if (cert.getKeyMaterial() instanceof TElRSAKeyMaterial){
				if (cert.getPublicKeyAlgorithm() == 11) {
					result = FExtensions.getSignatureAlgorithms().getTLS13Algorithm(idx) == 2057 || FExtensions.getSignatureAlgorithms().getTLS13Algorithm(idx) == 2064 || FExtensions.getSignatureAlgorithms().getTLS13Algorithm(idx) == 2065;
				}
				else if (!useRsa) {
					result = FExtensions.getSignatureAlgorithms().getTLS13Algorithm(idx) == 513 || FExtensions.getSignatureAlgorithms().getTLS13Algorithm(idx) == 1025 || FExtensions.getSignatureAlgorithms().getTLS13Algorithm(idx) == 1281 || FExtensions.getSignatureAlgorithms().getTLS13Algorithm(idx) == 1537 || FExtensions.getSignatureAlgorithms().getTLS13Algorithm(idx) == 2052 || FExtensions.getSignatureAlgorithms().getTLS13Algorithm(idx) == 2053 || FExtensions.getSignatureAlgorithms().getTLS13Algorithm(idx) == 2054;
				}
				else {
					result = FExtensions.getSignatureAlgorithms().getTLS13Algorithm(idx) == 2052 || FExtensions.getSignatureAlgorithms().getTLS13Algorithm(idx) == 2053 || FExtensions.getSignatureAlgorithms().getTLS13Algorithm(idx) == 2054;
				}
			}
			else if (cert.getKeyMaterial() instanceof TElECKeyMaterial){
				result = FExtensions.getSignatureAlgorithms().getTLS13Algorithm(idx) == 1027 || FExtensions.getSignatureAlgorithms().getTLS13Algorithm(idx) == 1027 || FExtensions.getSignatureAlgorithms().getTLS13Algorithm(idx) == 1027;
			}
			else if (cert.getKeyMaterial() instanceof TElEdDSAKeyMaterial){
				result = (FExtensions.getSignatureAlgorithms().getTLS13Algorithm(idx) == 2055 && cert.getPublicKeyAlgorithm() == 88) || (FExtensions.getSignatureAlgorithms().getTLS13Algorithm(idx) == 2056 && cert.getPublicKeyAlgorithm() == 89);
			}

			if (result) {
				TSBInteger.assign(FExtensions.getSignatureAlgorithms().getTLS13Algorithm(idx)).fpcDeepCopy(scheme);
				return result;
			}
		
		} while (!(alen <= idx));

		return result;
	}

	protected final void adjustTemporaryBuffer(int newSize)
	{
		// The temporary buffer only ever grows. The old array goes back to the memory manager
		// before a new one of newSize is taken, so its contents are not kept across growth.
		if (((FTmpBuffer != null) ? FTmpBuffer.length : 0) < newSize)
		{
			TElByteArrayManager memoryManager = SBSSLCommon.sslEnvironment().getMemoryManager();
			byte [][]bufferRef = new byte[1][];
			system.fpc_initialize_array_dynarr(bufferRef, 0);
			bufferRef[0] = FTmpBuffer;
			memoryManager.releaseArray(bufferRef);
			FTmpBuffer = bufferRef[0];
			FTmpBuffer = SBSSLCommon.sslEnvironment().getMemoryManager().getArray(newSize);
		}
	}

	protected final byte[] signRemote(TElPublicKeyMaterial signKey, TElPublicKeyCrypto crypter,
		byte[] data) {
		byte[] result = SBUtils.emptyArray();
		
		if (FOnRemoteSign.method.code != null) {
			result = FOnRemoteSign.invoke(this, signKey, crypter, data);
		}
		
		// A null or empty result, including when no OnRemoteSign handler is set, raises error
		// 73742.
		if ((result != null ? result.length : 0) == 0) throw new EElSSLClientError(73742, "Remote signing failed");
		return result;
	}

	protected final void raiseInternalException(){
		throw new EElSSLClientError(75797, "Internal error");
	}

	@Override
	public void dataAvailable() {
		int avail;
		TSBInteger size = new TSBInteger();

		// When not enabled, up to 8192 received bytes go straight to doData with no record
		// processing.
		if (!FEnabled) {
			adjustTemporaryBuffer(8192);
			{
				byte [][]bufferRef = new byte[1][];
				system.fpc_initialize_array_dynarr(bufferRef, 0);
				bufferRef[0] = FTmpBuffer;
				doReceive(bufferRef, 8192, size);
				FTmpBuffer = bufferRef[0];
			}

			if (TSBInteger.greater(size, 0))
				doData(SBBufferUtils.cloneArray(FTmpBuffer, 0, TSBInteger.assign(size)));
		}
		else {
			TSBInteger.assign(0).fpcDeepCopy(size);

			if (!FUseDTLS) {
				// In stream mode FByteBufferNeeded counts the bytes still missing and
				// FByteBufferIndex is where the next ones go. For example, index 5 with 100 needed
				// makes avail 105.
				if (FByteBufferNeeded > 0) {
					avail = FByteBufferIndex + FByteBufferNeeded;

					// The total is checked against 32768 before the buffer grows, so an oversized
					// length is answered with a fatal record_overflow alert and the connection
					// closes without any allocation.
					if (avail > 32768) {
						sslSendAlert(TSBAlertLevel.alFatal, TSBAlertDescription.adRecordOverflow);
						doError(SBSSLCommon.convertAlertDescriptionToErrorCode(TSBAlertDescription.adRecordOverflow), true, false);
						doCloseConnection(TSBCloseReason.crError);
						return;
					}

					if ((FByteBuffer != null ? FByteBuffer.length : 0) < avail)
					{
						TElByteArrayManager memoryManager = SBSSLCommon.sslEnvironment().getMemoryManager();
						byte [][]byteBufferRef = new byte[1][];
						system.fpc_initialize_array_dynarr(byteBufferRef, 0);
						byteBufferRef[0] = FByteBuffer;
						// resizeArray keeps the bytes already collected at the front, unlike
						// adjustTemporaryBuffer, which drops them.
						memoryManager.resizeArray(byteBufferRef, avail);
						FByteBuffer = byteBufferRef[0];
					}

					adjustTemporaryBuffer(FByteBufferNeeded);

					{
						byte [][]bufferRef = new byte[1][];
						system.fpc_initialize_array_dynarr(bufferRef, 0);
						bufferRef[0] = FTmpBuffer;
						doReceive(bufferRef, FByteBufferNeeded, size);
						FTmpBuffer = bufferRef[0];
					}

					if (TSBInteger.greater(size, 0)) {
						SBBufferUtils.sbMove(FTmpBuffer, 0, FByteBuffer, FByteBufferIndex, TSBInteger.assign(size));
					}

					// A negative size returns with the counters untouched. A zero size falls
					// through and leaves them unchanged too.
					if (TSBInteger.lower(size, 0)) return;

					FByteBufferIndex = TSBInteger.assign(TSBInteger.plus(FByteBufferIndex, size));
					FByteBufferNeeded = TSBInteger.assign(TSBInteger.minus(FByteBufferNeeded, size));
					// analyzeBuffer runs only once every missing byte has arrived; a partial read
					// waits for the next dataAvailable call.
					if (FByteBufferNeeded == 0) {
						analyzeBuffer();
						return;
					}
				}
			}
			else
			{
				// In DTLS mode each read is one datagram of up to 17408 bytes, always copied to
				// the start of FByteBuffer while the critical section is held.
				enterCS(); 
				try {
					FByteBufferNeeded = 17408;
					adjustTemporaryBuffer(17408);
					{
						byte [][]bufferRef = new byte[1][];
						system.fpc_initialize_array_dynarr(bufferRef, 0);
						bufferRef[0] = FTmpBuffer;
						doReceive(bufferRef, FByteBufferNeeded, size);
						FTmpBuffer = bufferRef[0];
					}

					if (TSBInteger.greater(size, 0))
					{
						SBBufferUtils.sbMove(FTmpBuffer, 0, FByteBuffer, 0, TSBInteger.assign(size));
					}

					if (TSBInteger.greater(size, 0))
					{
						// With FAllowPlainData set, a datagram that does not look like DTLS goes
						// to OnPlainData and is dropped from the buffer by resetting the index.
						if (FAllowPlainData && !SBSSLClient.looksLikeDTLSPacket(FByteBuffer, 0, TSBInteger.assign(size)))
						{
							if (FOnPlainData.method.code != null) {
								FOnPlainData.invoke(this, SBBufferUtils.cloneArray(FByteBuffer, 0, TSBInteger.assign(size)));
							}
							FByteBufferIndex = 0;
						}
						else {
							FByteBufferIndex = TSBInteger.assign(size);
							analyzeBuffer();
							return;
						}
					}
				}
				finally {
					leaveCS();
				}
			}
		}
	}

	// Sends the alert as an SSL2 error message; the error code is picked by the alert's ordinal.
	protected final void ssl2SendAlert(TSBAlertDescription aDesc) {
		byte[] msg = (byte[])system.fpc_setlength_dynarr_generic(new byte[0], new byte[2], false, true);
		// The first byte is always 0. Alert ordinals not listed below fall back to code 0.
		msg[0] = 0;
		
		switch(aDesc.fpcOrdinal()) {
			case 1: case 2: case 3: msg[1] = 1;break;
			case 6: msg[1] = 1;break;
			case 7: msg[1] = 2;break;
			case 8: msg[1] = 4;break;
			case 9: msg[1] = 6;break;
			case 11: case 12: msg[1] = 4;break;
			case 20: msg[1] = 71;break;
			default:msg[1] = 0;
		}

		// The error message is encrypted only in SSL2 state ordinal 7; in any other state it goes
		// out plain on the record layer.
		if (FSSL2State.fpcOrdinal() != 7)
			ssl2SendOnRecordLayer(msg, SBUtils.emptyArray());
		else
			ssl2SendEncrypted(msg, 0, 2);
	}

	public final void sendData(byte[] ABuf, int APos, int ASize) {
		enterCS();
		try {
			int abs;
			// TLS and SSL split data into 2048-byte records, so 5000 bytes go out as 2048, 2048
			// and 904. DTLS uses getMaxDataSize and throws instead when the data is longer and
			// splitting is off.
			if (!FUseDTLS) 
				abs = 2 * 1024;
			else
			{
				if ((!getSplitLongData()) && (getMaxDataSize() < ASize)) 
					throw new EElSSLError("Data too long");
				abs = getMaxDataSize();
			}

			if (!FEnabled)
			{
				doSend(ABuf, APos, ASize);
			}
			else
			{
				int len;
				while (ASize > 0) {
					len = SBUtils.min(abs, ASize);

					// Versions 3.1 to 3.3 use the TLS1 path unless FVersion is 32. Version 3.4, or
					// 3.3 with FVersion 32, uses the TLS 1.3 path. DTLS uses the TLS1 path for 1.0
					// when options bit 2 is set, and always for 254.255.
					if (((FSSLVersion.Major & 0xff) == 3 && (FSSLVersion.Minor & 0xff) >= 1 && (FSSLVersion.Minor & 0xff) <= 3 && FVersion != 32) || (FUseDTLS && ((getOptions() & 2) == 2) && ((FSSLVersion.Major & 0xff) == 1) && ((FSSLVersion.Minor & 0xff) == 0)) || (FUseDTLS && ((FSSLVersion.Major & 0xff) == 254) && ((FSSLVersion.Minor & 0xff) == 255)))
						tls1SendEncrypted(TSSL3ContentType.ctApplicationData, ABuf, APos, len, FTLS1ClientEpoch);
					else if 
					(
						((FSSLVersion.Major & 0xff) == 3) && (((FSSLVersion.Minor & 0xff) == 4) || ((FSSLVersion.Minor & 0xff) == 3) && (FVersion == 32))
					)
						tls13SendEncrypted(TSSL3ContentType.ctApplicationData, ABuf, APos, len);
					else if (((FSSLVersion.Major & 0xff) == 3) && ((FSSLVersion.Minor & 0xff) == 0))
						ssl3SendEncrypted(TSSL3ContentType.ctApplicationData, ABuf, APos, len);
					else if (((FSSLVersion.Major & 0xff) == 2) && ((FSSLVersion.Minor & 0xff) == 0))
						ssl2SendEncrypted(ABuf, APos, len);

					APos += len;
					ASize -= len;
				}
			}
		}
		finally {
			leaveCS();
		}
	}

	public final void sendData(byte[] ABuf) {
		int aSize;
		// A null buffer sends zero bytes; when enabled, the send loop then does not run at all.
		aSize = ((ABuf != null) ? ABuf.length : 0);
		sendData(ABuf, 0, aSize);
	}

	public final void sendEmptyDataPacket() {
		enterCS(); 
		try {
			// When not enabled an empty array goes to doSend. Otherwise a zero-length application
			// data record is sent through the same version dispatch as sendData.
			if (!FEnabled) doSend(SBUtils.emptyArray());
			else {
				if (((FSSLVersion.Major & 0xff) == 3 && (FSSLVersion.Minor & 0xff) >= 1 && (FSSLVersion.Minor & 0xff) <= 3 && FVersion != 32) || (FUseDTLS && ((getOptions() & 2) == 2) && ((FSSLVersion.Major & 0xff) == 1) && ((FSSLVersion.Minor & 0xff) == 0)) || (FUseDTLS && ((FSSLVersion.Major & 0xff) == 254) && ((FSSLVersion.Minor & 0xff) == 255)))
					tls1SendEncrypted(TSSL3ContentType.ctApplicationData, SBUtils.emptyArray(), 0, 0, FTLS1ClientEpoch);
				else if (((FSSLVersion.Major & 0xff) == 3) && (((FSSLVersion.Minor & 0xff) == 4) || ((FSSLVersion.Minor & 0xff) == 3) && (FVersion == 32)))
					tls13SendEncrypted(TSSL3ContentType.ctApplicationData, SBUtils.emptyArray(), 0, 0);
				else if (((FSSLVersion.Major & 0xff) == 3) && ((FSSLVersion.Minor & 0xff) == 0))
					ssl3SendEncrypted(TSSL3ContentType.ctApplicationData, SBUtils.emptyArray(), 0, 0);
				else if (((FSSLVersion.Major & 0xff) == 2) && ((FSSLVersion.Minor & 0xff) == 0))
					ssl2SendEncrypted(SBUtils.emptyArray(), 0, 0);
			}
		}
		finally {
			leaveCS();
		}
	}

    /**
     * Client end of the connection. It holds the server's key-exchange parameters and both sets of
     * hello randoms, which are hashed into the checked signature.
     */
    protected TSSL3CipherSuite FSSL3CurrentCipherSuite = new TSSL3CipherSuite();

    /**
     * Checks the server's signature over a key-exchange block: the client random, then the server
     * random, then szData bytes of Data, hashed in that order. It returns false on a short or
     * malformed signature, or on a verification failure the default exception handler absorbs.
     */
    protected final boolean ssl3ValidateKeyExchangeSignature(byte[] Data, int offsetData, int szData, byte[] Signature, int offsetSignature, int szSignature)
    {
        boolean Result = false;
        TElHashFunction SaltHash;
        TMessageDigest160 SignatureHash = new TMessageDigest160();
        SBSSLClientNestedVars NestedVars = new SBSSLClientNestedVars();
        byte[] SignatureMD5 = new byte[0];
        byte[] SignatureSHA1 = new byte[0];
        TSBSignatureAlgorithm SignatureAlgorithm;
        byte[] Salt = new byte[0];
        int TempHash;
        int PSSMode;
        int SignatureOffset;
        int SignatureSize;
        SignatureAlgorithm = TSBSignatureAlgorithm.saAnonymous;
        try  {
            // 32767 stands for an unknown hash algorithm
            TempHash = 32767;
            PSSMode = 0;
            SignatureOffset = 0;
            if (FVersion == 16)
            {
                // An ordinal of 0 skips hashing and parsing here, and the check below then returns
                // true without looking at Signature.
                if (FTLS1CurrentCipherSuite.SignatureAlgorithm.fpcOrdinal() == 0)
                {
                    SignatureAlgorithm = FTLS1CurrentCipherSuite.SignatureAlgorithm;
                }
                else
                {
                    // This branch needs a two-byte prefix (hash id, then algorithm id) before the
                    // length-prefixed signature. For example "hh aa 01 00" followed by 256
                    // signature bytes gives SignatureOffset 2 and SignatureSize 256, so
                    // szSignature must be at least 260.
                    if (szSignature < 2)
                    {
                        return Result;
                    }
                    
                    // The signature starts with the hash and signature algorithm bytes
                    int HashByte = Signature[offsetSignature] & 0xFF;
                    int AlgByte = Signature[offsetSignature + 1] & 0xFF;
                    // The algorithm always comes from the negotiated suite. AlgByte is used only
                    // to look up a PSS hash.
                    SignatureAlgorithm = FTLS1CurrentCipherSuite.SignatureAlgorithm;
                    TempHash = HashByte;
                    TempHash = ssl3TranslateHashAlgorithm(NestedVars, ((byte)TempHash));
                    
                    PSSMode = 0;
                    // Only the RSA path retries an unrecognised hash byte as a PSS hash/algorithm
                    // pair. If that lookup also fails, TempHash stays 32767 and PSSMode stays 0.
                    if ((TempHash == 32767) && (SignatureAlgorithm.fpcOrdinal() == 1))
                    {
                        TempHash = HashByte;
                        TempHash = ssl3TranslatePSSHashAlgorithm(NestedVars, ((byte)TempHash), ((byte)AlgByte));
                        if (TempHash != 32767)
                        {
                            PSSMode = 1;
                        }
                    }
                    
                    SaltHash = new TElHashFunction(TempHash, (TElCustomCryptoProvider) null);
                    try 
                    {
                        SaltHash.update(FTLS1ClientRandom, 0, (FTLS1ClientRandom != null) ? FTLS1ClientRandom.length : 0);
                        SaltHash.update(FTLS1ServerRandom, 0, (FTLS1ServerRandom != null) ? FTLS1ServerRandom.length : 0);
                        SaltHash.update(Data, offsetData, szData);
                        Salt = SaltHash.finish();
                        // For ordinals 2 and 3 the digest is also copied into the 160-bit
                        // SignatureHash, which the DSS path verifies.
                        if ((SignatureAlgorithm.fpcOrdinal() == 2) || (SignatureAlgorithm.fpcOrdinal() == 3))
                        {
                            SBBufferUtils.byteArrayToDigest160(Salt, 0, SignatureHash);
                        }
                    } 
                    finally 
                    {
                        // The one-element array lets freeAndNil clear the reference; reading it
                        // back keeps the local in step.
                        Object[] SaltHashRef = new Object[] {SaltHash
                                };
                        SBUtils.freeAndNil(SaltHashRef);
                        SaltHash = ((TElHashFunction) SaltHashRef[0]);
                    }
                    SignatureOffset = 2;
                }
            }
            else
            {
                // Preparing hash context
                TElHashFunction SaltMD5Hash;
                TElHashFunction SaltSHA1Hash;
                // Two digests are computed over the same input, and their outputs are concatenated
                // into Salt below.
                SaltMD5Hash = new TElHashFunction(28930, (TElCustomCryptoProvider) null);
                SaltSHA1Hash = new TElHashFunction(28929, (TElCustomCryptoProvider) null);
                try 
                {
                    if (FVersion != 2)
                    {
                        SaltMD5Hash.update(FTLS1ClientRandom, 0, (FTLS1ClientRandom != null) ? FTLS1ClientRandom.length : 0);
                        SaltSHA1Hash.update(FTLS1ClientRandom, 0, (FTLS1ClientRandom != null) ? FTLS1ClientRandom.length : 0);
                        SaltMD5Hash.update(FTLS1ServerRandom, 0, (FTLS1ServerRandom != null) ? FTLS1ServerRandom.length : 0);
                        SaltSHA1Hash.update(FTLS1ServerRandom, 0, (FTLS1ServerRandom != null) ? FTLS1ServerRandom.length : 0);
                        SignatureAlgorithm = FTLS1CurrentCipherSuite.SignatureAlgorithm;
                    }
                    else
                    {
                        SaltMD5Hash.update(FSSL3ClientRandom, 0, (FSSL3ClientRandom != null) ? FSSL3ClientRandom.length : 0);
                        SaltSHA1Hash.update(FSSL3ClientRandom, 0, (FSSL3ClientRandom != null) ? FSSL3ClientRandom.length : 0);
                        SaltMD5Hash.update(FSSL3ServerRandom, 0, (FSSL3ServerRandom != null) ? FSSL3ServerRandom.length : 0);
                        SaltSHA1Hash.update(FSSL3ServerRandom, 0, (FSSL3ServerRandom != null) ? FSSL3ServerRandom.length : 0);
                        SignatureAlgorithm = FSSL3CurrentCipherSuite.SignatureAlgorithm;
                    }
                    
                    SaltMD5Hash.update(Data, offsetData, szData);
                    SaltSHA1Hash.update(Data, offsetData, szData);
                    SignatureMD5 = SaltMD5Hash.finish();
                    SignatureSHA1 = SaltSHA1Hash.finish();
                } 
                finally 
                {
                    Object[] MD5Ref = new Object[] {SaltMD5Hash
                            };
                    SBUtils.freeAndNil(MD5Ref);
                    SaltMD5Hash = ((TElHashFunction) MD5Ref[0]);
                    Object[] SHA1Ref = new Object[] {SaltSHA1Hash
                            };
                    SBUtils.freeAndNil(SHA1Ref);
                    SaltSHA1Hash = ((TElHashFunction) SHA1Ref[0]);
                }
                
                // Salt becomes 16 bytes of the first digest plus 20 bytes of the second, 36 bytes
                // in all. This is the input the SSL3-style RSA check expects.
                Salt = (byte[]) system.fpc_setlength_dynarr_generic(Salt, new byte[36], false, true);
                SBBufferUtils.sbMove(SignatureMD5, 0, Salt, 0, 16);
                SBBufferUtils.sbMove(SignatureSHA1, 0, Salt, 16, 20);
                if ((SignatureAlgorithm.fpcOrdinal() == 2) || (SignatureAlgorithm.fpcOrdinal() == 3))
                {
                    SBBufferUtils.byteArrayToDigest160(SignatureSHA1, 0, SignatureHash);
                }
            }
            
            try 
            {
                if (SignatureAlgorithm.fpcOrdinal() == 0)
                {
                    Result = true;
                }
                else
                {
                    // If the two length bytes are missing, SignatureSize 0 together with the check
                    // below rejects the signature. For example, szSignature - SignatureOffset = 1
                    // gives -1 < 0.
                    if ((szSignature - SignatureOffset) < 2)
                    {
                        SignatureSize = 0;
                    }
                    else
                    {
                        int lenVar1 = offsetSignature + SignatureOffset;
                        SignatureSize = (Signature[(lenVar1)] & 0xFF) << 8 | (Signature[(lenVar1) + 1] & 0xFF);
                    }
                    
                    // The declared length must fit in the bytes that remain. Bytes past it are
                    // ignored rather than rejected.
                    if ((szSignature - 2 - SignatureOffset) < (SignatureSize))
                    {
                        return Result;
                    }
                    
                    if (SignatureAlgorithm.fpcOrdinal() == 1)
                    {
                        TElRSAPublicKeyCrypto RSA = new TElRSAPublicKeyCrypto(null);
                        try 
                        {
                            RSA.setKeyMaterial(FRSAParams);
                            if (FVersion == 16)
                            {
                                if (PSSMode == 0)
                                {
                                    RSA.setCryptoType(TSBRSAPublicKeyCryptoType.rsapktPKCS1);
                                }
                                else
                                {
                                    RSA.setCryptoType(TSBRSAPublicKeyCryptoType.rsapktPSS);
                                    RSA.setMGFAlgorithm(513);
                                    // The PSS salt length equals the digest length in bytes. A
                                    // 256-bit digest gives a 32-byte salt.
                                    RSA.setSaltSize(TElHashFunction.getDigestSizeBits(TElHashFunction.class, TempHash, null) >>> 3);
                                }
                                
                                RSA.setUseAlgorithmPrefix(true);
                                RSA.setHashAlgorithm(TempHash);
                            }
                            else
                            {
                                // Without FVersion 16, the RSA check runs over the raw 36-byte
                                // Salt with no algorithm prefix and no hash id.
                                RSA.setCryptoType(TSBRSAPublicKeyCryptoType.rsapktSSL3);
                                RSA.setUseAlgorithmPrefix(false);
                            }
                            
                            RSA.setInputIsHash(true);
                            Result = RSA.verifyDetached(Salt, 0, (Salt != null) ? Salt.length : 0, Signature, offsetSignature + SignatureOffset + 2, SignatureSize).fpcOrdinal() == 0;
                        } 
                        finally 
                        {
                            Object[] RSARef = new Object[] {RSA
                                    };
                            SBUtils.freeAndNil(RSARef);
                            RSA = ((TElRSAPublicKeyCrypto) RSARef[0]);
                        }
                        
                    }
                    else
                    {
                        if (SignatureAlgorithm.fpcOrdinal() == 3)
                        {
                            TElPublicKeyCrypto ECDSA = new TElECDSAPublicKeyCrypto(null);
                            try 
                            {
                                ECDSA.setKeyMaterial(FECParams);
                                // ECDSA takes its hash algorithm from the key material, not from
                                // the hash byte in the signature.
                                ECDSA.setHashAlgorithm(FECParams.getHashAlgorithm());
                                ECDSA.setInputIsHash(true);
                                Result = ECDSA.verifyDetached(Salt, 0, (Salt != null) ? Salt.length : 0, Signature, offsetSignature + SignatureOffset + 2, SignatureSize).fpcOrdinal() == 0;
                            } 
                            finally 
                            {
                                Object[] ECDSARef = new Object[] {ECDSA
                                        };
                                SBUtils.freeAndNil(ECDSARef);
                                ECDSA = ((TElECDSAPublicKeyCrypto) ECDSARef[0]);
                            }
                            
                        }
                        else
                        {
                            TElPublicKeyCrypto DSS = new TElDSAPublicKeyCrypto(null);
                            try 
                            {
                                DSS.setKeyMaterial(FDSSParams);
                                DSS.setInputIsHash(true);
                                // DSS verifies only the 20-byte SignatureHash, not the full Salt.
                                Result = DSS.verifyDetached(SBBufferUtils.digestToByteArray160(SignatureHash), 0, 20, Signature, offsetSignature + SignatureOffset + 2, SignatureSize).fpcOrdinal() == 0;
                            } 
                            finally 
                            {
                                Object[] DSSRef = new Object[] {DSS
                                        };
                                SBUtils.freeAndNil(DSSRef);
                                DSS = ((TElDSAPublicKeyCrypto) DSSRef[0]);
                            }
                            
                        }
                    }
                }
                
            } 
            catch (Exception E1) 
            {
                // Only exceptions raised during verification land here. When the handler returns
                // true the exception propagates; otherwise the result is false.
                if (SBBaseClasses.defaultExceptionHandler(E1, getInternalObjectID()))
                {
                    throw E1;
                }
                Result = false;
            } 
        } 
        finally 
        {
            // The one-element holders let releaseArray clear each buffer, including on early
            // returns.
            byte[][] MD5Holder = new byte[1][];
            system.fpc_initialize_array_dynarr(MD5Holder, 0);
            MD5Holder[0] = SignatureMD5;
            SBUtils.releaseArray(MD5Holder);
            SignatureMD5 = MD5Holder[0];
            byte[][] SHA1Holder = new byte[1][];
            system.fpc_initialize_array_dynarr(SHA1Holder, 0);
            SHA1Holder[0] = SignatureSHA1;
            SBUtils.releaseArray(SHA1Holder);
            SignatureSHA1 = SHA1Holder[0];
            byte[][] SaltHolder = new byte[1][];
            system.fpc_initialize_array_dynarr(SaltHolder, 0);
            SaltHolder[0] = Salt;
            SBUtils.releaseArray(SaltHolder);
            Salt = SaltHolder[0];
        } 
        return Result;
    }

    /**
     * Parses server DH parameters laid out as [len][P][len][G][len][Y] followed by the signature,
     * each len being two bytes, big-endian. For example P 128 bytes, G 1 byte and Y 128 bytes give
     * 6 + 257 = 263 signed bytes, and the signature starts at offset + 263.
     */
    protected final void sslParseDHEKeyExchange(byte[] Buffer, int offset, int Length)
    {
        byte[] P = new byte[0];
        byte[] G = new byte[0];
        byte[] Y = new byte[0];
        int L;
        
        try  {
            if (Length < 2)
            {
                L = 0;
            }
            else
            {
                L = Buffer[offset + 1] & 0xFF;
                L = L | (Buffer[offset] & 0xFF) << 8;
            }
            // A length prefix longer than the remaining bytes leaves that field empty instead of
            // reading past Length.
            if ((Length - 2) < L)
            {
                L = 0;
            }
            else
            {
                P = (byte[]) system.fpc_setlength_dynarr_generic(P, new byte[L], false, true);
                SBBufferUtils.sbMove(Buffer, offset + 2, P, 0, L);
            }
            
            // At least two bytes must follow P for G's length prefix. L still equals P.length
            // here, or 0 when P was left empty, so the offset below stays consistent.
            if ((Length - 4 - P.length) < 0)
            {
                L = 0;
            }
            else
            {
                int lenVar1 = offset + 2 + L;
                L = (Buffer[(lenVar1)] & 0xFF) << 8 | (Buffer[(lenVar1) + 1] & 0xFF);
            }
            if ((Length - 4 - P.length) < L)
            {
                L = 0;
            }
            else
            {
                G = (byte[]) system.fpc_setlength_dynarr_generic(G, new byte[L], false, true);
                SBBufferUtils.sbMove(Buffer, offset + 4 + P.length, G, 0, L);
            }
            
            // The same rule applies to Y's prefix, which must lie after the 4 + P.length +
            // G.length bytes already consumed.
            if ((Length - 6 - G.length - P.length) < 0)
            {
                L = 0;
            }
            else
            {
                int lenVar2 = offset + 4 + L + P.length;
                L = (Buffer[(lenVar2)] & 0xFF) << 8 | (Buffer[(lenVar2) + 1] & 0xFF);
            }
            if ((Length - 6 - G.length - P.length) < L)
            {
                L = 0;
            }
            else
            {
                Y = (byte[]) system.fpc_setlength_dynarr_generic(Y, new byte[L], false, true);
                SBBufferUtils.sbMove(Buffer, offset + 6 + P.length + G.length, Y, 0, L);
            }
            
            // We have all the parameters, now let's use them
            FDHParams.loadPublic(P, 0, (P != null) ? P.length : 0, G, 0, (G != null) ? G.length : 0, Y, 0, (Y != null) ? Y.length : 0);
            
            // The signed data is everything from offset through Y. The signature block is whatever
            // remains of Length.
            if (!ssl3ValidateKeyExchangeSignature(Buffer, offset, 6 + P.length + G.length + Y.length, Buffer, offset + 6 + P.length + G.length + Y.length, Length - (6 + P.length + G.length + Y.length)))
            {
                sslSendAlert(TSBAlertLevel.alFatal, TSBAlertDescription.adHandshakeFailure);
                doError(SBSSLCommon.convertAlertDescriptionToErrorCode(TSBAlertDescription.adHandshakeFailure), true, false);
                doCloseConnection(TSBCloseReason.crError);
            }
            
            // P and Y must each be at least 128 bytes; a 1024-bit value is exactly 128 bytes.
            if ((P.length < 128) || (Y.length < 128))
            {
                sslSendAlert(TSBAlertLevel.alFatal, TSBAlertDescription.adHandshakeFailure);
                doError(SBSSLCommon.convertAlertDescriptionToErrorCode(TSBAlertDescription.adHandshakeFailure), true, false);
                doCloseConnection(TSBCloseReason.crError);
            }
        } 
        finally 
        {
            byte[][] PHolder = new byte[1][];
            system.fpc_initialize_array_dynarr(PHolder, 0);
            PHolder[0] = P;
            SBUtils.releaseArray(PHolder);
            P = PHolder[0];
            byte[][] GHolder = new byte[1][];
            system.fpc_initialize_array_dynarr(GHolder, 0);
            GHolder[0] = G;
            SBUtils.releaseArray(GHolder);
            G = GHolder[0];
            byte[][] YHolder = new byte[1][];
            system.fpc_initialize_array_dynarr(YHolder, 0);
            YHolder[0] = Y;
            SBUtils.releaseArray(YHolder);
            Y = YHolder[0];
        } 
    }

    protected final void sslParseRSAKeyExchange(byte[] inputBuffer, int inputPtr, int size) {
        byte[] modulus;
        byte[] exp;
        int modlen;
        int explen;

        modulus = new byte[0];
        exp = new byte[0];
        try {
            // lengths are 16-bit big-endian values
            modlen = ((inputBuffer[inputPtr] & 0xff) << 8 | (inputBuffer[inputPtr + 1] & 0xff));
            if ((size - 2) < modlen) {
                modlen = 0;
            } else {
                modulus = (byte[]) system.fpc_setlength_dynarr_generic(modulus, new byte[modlen], false, true);
                SBBufferUtils.sbMove(inputBuffer, inputPtr + 2, modulus, 0, modlen);
            }

            explen = ((inputBuffer[inputPtr + 2 + modlen] & 0xff) << 8 | (inputBuffer[inputPtr + 3 + modlen] & 0xff));
            if ((size - modlen - 4) < explen) {
                explen = 0;
            } else {
                exp = (byte[]) system.fpc_setlength_dynarr_generic(exp, new byte[explen], false, true);
                SBBufferUtils.sbMove(inputBuffer, inputPtr + 4 + modlen, exp, 0, explen);
            }

            try {
                FRSAParams.loadPublic(modulus, 0, modlen, exp, 0, explen);
                if (!ssl3ValidateKeyExchangeSignature(inputBuffer, inputPtr, 4 + modlen + explen, inputBuffer, inputPtr + 4 + modlen + explen, size - 4 - modlen - explen)) {
                    throw new EObnoRixError(73737, "Failed to verify signature during key exchange");
                }
            } catch (java.lang.Exception e) {
                if (SBBaseClasses.defaultExceptionHandler(e, getInternalObjectID())) {
                   throw e;
                }

                sslSendAlert(TSBAlertLevel.alFatal, TSBAlertDescription.adHandshakeFailure);
                doError(SBSSLCommon.convertAlertDescriptionToErrorCode(TSBAlertDescription.adHandshakeFailure), true, false);
                doCloseConnection(TSBCloseReason.crError);
            }
        } finally {
            
            
            if (true) {
                byte[][] tempBuf = new byte[1][];
                system.fpc_initialize_array_dynarr(tempBuf, 0);
                tempBuf[0] = modulus; SBUtils.releaseArray(tempBuf); modulus = tempBuf[0]; 
            } 
            
            
            if (true) {
                byte[][] tempBuf = new byte[1][];
                system.fpc_initialize_array_dynarr(tempBuf, 0);
                tempBuf[0] = exp; SBUtils.releaseArray(tempBuf); exp = tempBuf[0]; 
            } 
        } 
    }

    protected final boolean isTrustedSRPPrime(byte[] prime) {
        boolean result = TElSRPPublicKeyCrypto.isTrustedPrime(TElSRPPublicKeyCrypto.class, prime);
        return result;
    }

    protected final void sslParseSRPKeyExchange(byte[] inputBuffer, int inputPtr, int size) {
        // declarations
        byte[] prime;
        byte[] g;
        byte[] salt;
        byte[] b;
        int p = 0;
        boolean inputIsValid;
        
        prime = new byte[0];
        g = new byte[0];
        salt = new byte[0];
        b = new byte[0];
        
        // parsing SRP params
        try {
            int[] primeLen = new int[1];
            primeLen[0] = p;
            prime = SBSSLCommon.readLengthPrefixedArray(inputBuffer, inputPtr, size, 2, primeLen);
            p = primeLen[0];

            if ((prime == null) || (prime.length < 128)) {
                throw new EObnoRixError("SRP prime is too short");
            }

            // option 0x20 restricts the prime to the trusted ones
            if ((getOptions() & 0x20) == 0x20 &&
            isTrustedSRPPrime(prime) == false) {
                throw new EObnoRixError("SRP prime is not trusted");
            }

            // each read reports the number of bytes it consumed
            int[] gLen = new int[1];
            gLen[0] = p;
            g = SBSSLCommon.readLengthPrefixedArray(inputBuffer, inputPtr + p, size - p, 2, gLen);
            p = p + gLen[0];
            int[] saltLen = new int[1];
            saltLen[0] = gLen[0];
            salt = SBSSLCommon.readLengthPrefixedArray(inputBuffer, inputPtr + p, size - p, 1, saltLen);
            p = p + saltLen[0];
            int[] bLen = new int[1];
            bLen[0] = saltLen[0];
            b = SBSSLCommon.readLengthPrefixedArray(inputBuffer, inputPtr + p, size - p, 2, bLen);
            p = p + bLen[0];

            inputIsValid = true;
        } catch (java.lang.Exception e) {
            if (SBBaseClasses.defaultExceptionHandler(e, getInternalObjectID())) {
               throw e;
            }

            inputIsValid = false;
        }  // try
        
        if (inputIsValid == false) {
            sslSendAlert(TSBAlertLevel.alFatal, TSBAlertDescription.adInsufficientSecurity);
            doError(SBSSLCommon.convertAlertDescriptionToErrorCode(TSBAlertDescription.adInsufficientSecurity), true, false);
            doCloseConnection(TSBCloseReason.crError);
            return;
        }
        
        // validate server signature
        if (!ssl3ValidateKeyExchangeSignature(inputBuffer, inputPtr, p, inputBuffer, inputPtr + p, size - p)) {
            sslSendAlert(TSBAlertLevel.alFatal, TSBAlertDescription.adHandshakeFailure);
            doError(SBSSLCommon.convertAlertDescriptionToErrorCode(TSBAlertDescription.adHandshakeFailure), true, false);
            doCloseConnection(TSBCloseReason.crError);
            return;
        }

        // create SRP parameters representation
        FSRPParams.loadPublicValues(prime, g, salt, b);
    }

    protected final void sslParsePSKKeyExchange(byte[] inputBuffer, int inputPtr, int size) {
        int l;
        boolean CertificateIsValid;                   

        CertificateIsValid = true;
        if (size >= 2) {
            l = ((inputBuffer[inputPtr] & 0xff) << 8 | (inputBuffer[inputPtr + 1] & 0xff));
            if ((size - 2) < l) {
                CertificateIsValid = false;
            } else {
                FPSKIdentityHint = (byte[]) system.fpc_setlength_dynarr_generic(FPSKIdentityHint, new byte[l], false, true);
                SBBufferUtils.sbMove(inputBuffer, inputPtr + 2, FPSKIdentityHint, 0, (FPSKIdentityHint != null?FPSKIdentityHint.length:0));
            }
        } else {
            CertificateIsValid = false;
        }

        if (CertificateIsValid == false) {
            sslSendAlert(TSBAlertLevel.alFatal, TSBAlertDescription.adHandshakeFailure);
            doError(SBSSLCommon.convertAlertDescriptionToErrorCode(TSBAlertDescription.adHandshakeFailure), true, false);
            doCloseConnection(TSBCloseReason.crError);
        }
    }

    protected final void sslParseDHEPSKKeyExchange(byte[] inputBuffer, int inputPtr, int size) {
        // declarations
        byte[] p;
        byte[] g;
        byte[] y;
        int l;
        int s = 0;
        boolean CertificateIsValid;                   

        g = new byte[0];
        
        p = new byte[0];
        
        y = new byte[0];
        
        try {
            CertificateIsValid = true;
            if (size >= 2) {
                l = ((inputBuffer[inputPtr] & 0xff) << 8 | (inputBuffer[inputPtr + 1] & 0xff));
                
                if ((size - 2) >= l) {
                    FPSKIdentityHint = (byte[]) system.fpc_setlength_dynarr_generic(FPSKIdentityHint, new byte[l], false, true);
                    SBBufferUtils.sbMove(inputBuffer, inputPtr + 2, FPSKIdentityHint, 0, (FPSKIdentityHint != null?FPSKIdentityHint.length:0));
                    s = s + 2 + l;
                    CertificateIsValid = true;
                }
                else {
                    CertificateIsValid = false;
                }
            }
            else {
                CertificateIsValid = false;
            }
            if (CertificateIsValid) {
                l = ((inputBuffer[inputPtr + s] & 0xff) << 8 | (inputBuffer[inputPtr + 1 + s] & 0xff));
                if ((size - 2 - s) < l) {
                    CertificateIsValid = false;
                    l = 0;
                } else {
                    p = (byte[]) system.fpc_setlength_dynarr_generic(p, new byte[l], false, true);
                    SBBufferUtils.sbMove(inputBuffer, inputPtr + 2 + s, p, 0, l);
                }

                l = ((inputBuffer[inputPtr + 2 + p.length + s] & 0xff) << 8 | (inputBuffer[inputPtr + 3 + p.length + s] & 0xff));
                if (((size - 4 - p.length - s) < l) ||
                (CertificateIsValid == false)) {
                    CertificateIsValid = false;
                    l = 0;
                } else {
                    g = (byte[]) system.fpc_setlength_dynarr_generic(g, new byte[l], false, true);

                    SBBufferUtils.sbMove(inputBuffer, inputPtr + 4 + p.length + s, g, 0, l);
                }

                l = ((inputBuffer[inputPtr + 4 + p.length + g.length + s] & 0xff) << 8 | (inputBuffer[inputPtr + 5 + p.length + g.length + s] & 0xff));
                if (((size - 6 - g.length - p.length - s) < l) ||
                (CertificateIsValid == false)) {
                    CertificateIsValid = false;
                    l = 0;
                } else {
                    y = (byte[]) system.fpc_setlength_dynarr_generic(y, new byte[l], false, true);
                    
                    SBBufferUtils.sbMove(inputBuffer, inputPtr + 6 + p.length + g.length + s, y, 0, l);
                }
            }

            if (CertificateIsValid == false) {
                sslSendAlert(TSBAlertLevel.alFatal, TSBAlertDescription.adHandshakeFailure);
                doError(SBSSLCommon.convertAlertDescriptionToErrorCode(TSBAlertDescription.adHandshakeFailure), true, false);
                doCloseConnection(TSBCloseReason.crError);
                return;
            } else {
                FDHParams.loadPublic(p, 0, p.length, g, 0, g.length, y, 0, y.length);
                return;
            }
        } finally {
            
            
            if (true) {
                byte[][] tempBuf = new byte[1][];
                system.fpc_initialize_array_dynarr(tempBuf, 0);
                tempBuf[0] = p; SBUtils.releaseArray(tempBuf); p = tempBuf[0]; 
            } 
            
            
            if (true) {
                byte[][] tempBuf = new byte[1][];
                system.fpc_initialize_array_dynarr(tempBuf, 0);
                tempBuf[0] = g; SBUtils.releaseArray(tempBuf); g = tempBuf[0]; 
            } 
            
            
            if (true) {
                byte[][] tempBuf = new byte[1][];
                system.fpc_initialize_array_dynarr(tempBuf, 0);
                tempBuf[0] = y; SBUtils.releaseArray(tempBuf); y = tempBuf[0]; 
            } 
        } 
    }

    protected final void sslParseECDHEPSKKeyExchange(byte[] inputBuffer, int inputPtr, int size) {
        int l;
        int s = 0;
        int i;
        boolean CertificateIsValid;

        CertificateIsValid = true;
        if (size >= 2) {
            l = ((inputBuffer[inputPtr] & 0xff) << 8 | (inputBuffer[inputPtr + 1] & 0xff));
            if (((size - 2) < l) ||
            (CertificateIsValid == false)) {
                CertificateIsValid = false;
            } else {
                FPSKIdentityHint = (byte[]) system.fpc_setlength_dynarr_generic(FPSKIdentityHint, new byte[l], false, true);
                SBBufferUtils.sbMove(inputBuffer, inputPtr + 2, FPSKIdentityHint, 0, (FPSKIdentityHint != null?FPSKIdentityHint.length:0));
                s = 2 + l;
            }
        } else {
            CertificateIsValid = false;
        }
        if (CertificateIsValid == false) {
            sslSendAlert(TSBAlertLevel.alFatal, TSBAlertDescription.adHandshakeFailure);
            doError(SBSSLCommon.convertAlertDescriptionToErrorCode(TSBAlertDescription.adHandshakeFailure), true, false);
            doCloseConnection(TSBCloseReason.crError);
            
            return;
        } else {
            i = sslParseECKeyExchange(TSBKeyExchangeAlgorithm.kaECDHE_PSK, inputBuffer, inputPtr + s, size - s, false);
            if (i != 0 && ssl3ValidateKeyExchangeSignature(inputBuffer, inputPtr, s + i, inputBuffer, inputPtr + s + i, (size - s) - i) == false) {
                sslSendAlert(TSBAlertLevel.alFatal, TSBAlertDescription.adHandshakeFailure);
                doError(SBSSLCommon.convertAlertDescriptionToErrorCode(TSBAlertDescription.adHandshakeFailure), true, false);
                doCloseConnection(TSBCloseReason.crError);
                return;
            }
        }
    }

    protected final int sslParseECKeyExchange(TSBKeyExchangeAlgorithm keyExchangeAlgorithm,byte[] buffer,int start,int size, boolean EC_ONLY)
    {
        byte[] PParams;
        byte[] basePoint;
        byte[] BasePointOrder = null;
        byte[] CoFactor = new byte[0];
        int Index;
        byte[] FValidationBuffer ;
        int sign;
        int basisType;
        int localValue;

        Index = 0;
        // now, let's go with the available key exchange methods.

        if (size <3)
            return 0;

        FValidationBuffer = new byte[size];
        int copyStart = start;
        int copyLength = size;

        try
        {
            SBBufferUtils.sbMove(buffer,copyStart,FValidationBuffer,0,copyLength);

            try
            {
                switch (FValidationBuffer[Index] & 255)
                {
                    case 1: /* PRIME FIELD curves */ case 2: /* CHAR2 FIELD curves */ {
                        if (FValidationBuffer[Index] == 1)
                        {

                            sign = FValidationBuffer[Index + 1] & 255;
                            if (Index + 1 + sign > size)
                                throw new EElSSLClientError(0x1200A,"Failed to parse data in EC key exchange");
                            PParams = new byte[sign];
                            SBBufferUtils.sbMove(FValidationBuffer,Index + 2,PParams,0,sign);
                            FECParams.setP(PParams);
                            Index += 2 + sign;
                        }
                        else
                            if (FValidationBuffer[Index] == 2)
                            {
                                FECParams.setM(((FValidationBuffer[Index + 2] & 255) << 8) | (FValidationBuffer[Index + 1] & 255));
                                basisType = FValidationBuffer[Index + 3] & 255;
                                sign = (FValidationBuffer[Index + 4] & 255);
                                if (Index + 4 + sign > size)
                                    throw new EElSSLClientError(0x1200A,"Failed to parse data in EC key exchange");
                                PParams = new byte[sign];
                                SBBufferUtils.sbMove(FValidationBuffer,Index + 5,PParams,0,sign);

                                // the value has to fit in 32 bits
                                if (SBBufferUtils.bufferBitCount(PParams, 0,sign) > 31)
                                    throw new EElSSLClientError(0x1200A,"Failed to parse data in EC key exchange");

                                localValue = 0;
                                for (int i = 0; i <= ((PParams == null? 0 : PParams.length) - 1); i++)
                                {
                                    localValue = (localValue << 8) | (PParams[i] & 255);
                                }

                                // K1 takes the basis type byte
                                FECParams.setK1(basisType);
                                Index += 5 + sign;
                                FECParams.setK2(0);
                                FECParams.setK3(0);


                                if (basisType == 2)
                                {

                                    sign = FValidationBuffer[Index] & 255;
                                    if (Index + sign + 1 > size)
                                    {
                                        throw new EElSSLClientError(0x1200A,"Failed to parse data in EC key exchange");
                                    }
                                    PParams = new byte[sign];
                                    SBBufferUtils.sbMove(FValidationBuffer,Index + 1,PParams,0,sign);

                                    // validating k2
                                    if (SBBufferUtils.bufferBitCount(PParams, 0,sign) > 31)
                                    {
                                        throw new EElSSLClientError(0x1200A,"Failed to parse data in EC key exchange");
                                    }

                                    localValue = 0;
                                    for (int i = 0; i <= ((PParams == null? 0 : PParams.length) - 1); i++)
                                    {
                                        localValue = (localValue << 8) | (PParams[i] & 255);
                                    }
                                    FECParams.setK2(localValue);

                                    Index += 1 + sign;
                                    sign = (int)FValidationBuffer[Index] & 255;
                                    PParams = new byte[sign];
                                    if (Index + 1 + sign > size)
                                    {
                                        throw new EElSSLClientError(0x1200A,"Failed to parse data in EC key exchange");
                                    }
                                    SBBufferUtils.sbMove(FValidationBuffer,Index + 1,PParams,0,sign);

                                    // validating k3
                                    if (SBBufferUtils.bufferBitCount(PParams, 0, sign) > 31)
                                    {
                                        throw new EObnoRixError(0x1200A,"Failed to parse data in EC key exchange");
                                    }

                                    localValue = 0;
                                    for (int i = 0; i <= ((PParams == null? 0 : PParams.length) - 1); i++)
                                    {
                                        localValue = (localValue << 8) | (PParams[i] & 255);
                                    }

                                    FECParams.setK3(localValue);
                                    Index += 1 + sign;

                                }
                            }


                        sign = FValidationBuffer[Index] & 255;
                        if (Index + sign + 1 > size)
                        {
                            throw new EObnoRixError(0x1200A,"Failed to parse data in EC key exchange");
                        }
                        PParams = new byte[sign];
                        SBBufferUtils.sbMove(FValidationBuffer,Index + 1,PParams,0, sign);
                        FECParams.setA(PParams);
                        Index += 1 + sign;


                        sign = FValidationBuffer[Index] & 255;
                        if (Index + sign + 1 > size)
                        {
                            throw new EObnoRixError(0x1200A,"Failed to parse data in EC key exchange");
                        }
                        PParams = new byte[sign];
                        SBBufferUtils.sbMove(FValidationBuffer, Index + 1, PParams,0,sign);
                        FECParams.setB(PParams);
                        Index += 1 + sign;


                        sign = FValidationBuffer[Index] & 255;
                        if (Index + sign + 1 > size)
                        {
                            throw new EObnoRixError(0x1200A,"Failed to parse data in EC key exchange");
                        }
                        basePoint = new byte[sign];
                        SBBufferUtils.sbMove(FValidationBuffer, Index + 1, basePoint,0, sign);
                        FECParams.setBase(basePoint);
                        Index += 1 + sign;

                        sign = FValidationBuffer[Index] & 255;
                        if (Index + sign + 1 > size)
                        {
                            throw new EObnoRixError(0x1200A,"Failed to parse data in EC key exchange");
                        }
                        BasePointOrder = new byte[sign];
                        SBBufferUtils.sbMove(FValidationBuffer, Index + 1, BasePointOrder,0, sign);

                        FECParams.setN(BasePointOrder);
                        Index += 1 + sign;

                        sign = FValidationBuffer[Index] & 255;
                        if (Index + sign + 1 > size)
                        {
                            throw new EObnoRixError(0x1200A,"Failed to parse data in EC key exchange");
                        }
                        CoFactor = new byte[sign];
                        SBBufferUtils.sbMove(FValidationBuffer, Index + 1, CoFactor,0, sign);

                        // validating cofactor
                        if (SBBufferUtils.bufferBitCount(CoFactor, 0, sign) > 31)
                        {
                            throw new EObnoRixError(0x1200A,"Failed to parse data in EC key exchange");
                        }

                        localValue = 0;
                        for (int i = 0; i <= ((CoFactor == null ? 0 : CoFactor.length) - 1); i++)
                        {
                            localValue = (localValue << 8) | (CoFactor[i] & 255);
                        }
                        FECParams.setH(localValue);
                        Index += 1 + sign;

                    }
                    break;
                    case 3:
                    {
                        // reading curve
                        FECCurve = SBSSLCommon.getCurveByTlsCurve(((FValidationBuffer[Index + 1] & 255) << 8) | (FValidationBuffer[Index + 2] & 255));
                        Index = 2;

                    }
                    default: {
                        Index++;
                    }
                    break;
                }

                // storing the ECKey

                sign = FValidationBuffer[Index] & 255;
                if (Index + sign + 1 > size)
                {
                    throw new EObnoRixError(0x1200A,"Failed to parse data in EC key exchange");
                }
                FECKey = new byte[sign];
                SBBufferUtils.sbMove(FValidationBuffer,1 + Index,FECKey,0,sign);

                Index += 1 + sign;

                // validating the signature over the parsed data
                if (EC_ONLY)
                {
                    if (!ssl3ValidateKeyExchangeSignature(FValidationBuffer, 0, Index, FValidationBuffer, Index,size - Index))
                    {
                        throw new EObnoRixError(0x1200A, "Failed to parse data in EC key exchange");
                    }
                }
            }
            catch (Exception e)
            {
                if ((SBBaseClasses.defaultExceptionHandler(e, getInternalObjectID())))
                    throw rethrow$(e);
                else
                {
                    sslSendAlert(TSBAlertLevel.alFatal, TSBAlertDescription.adHandshakeFailure);
                    doError(SBSSLCommon.convertAlertDescriptionToErrorCode(TSBAlertDescription.adHandshakeFailure),true, false);
                    doCloseConnection(TSBCloseReason.crError);
                    return 0;
                }
            } //Exception
        }
        finally{
            {
                byte[][] validationBufferRef = new byte[][] { FValidationBuffer };
                SBUtils.releaseArray(validationBufferRef);
                byte[][] coFactorRef = new byte[][] { CoFactor };
                SBUtils.releaseArray(coFactorRef);
            }
        }

        return Index;
    }

	/**
	 * Client Record Sequence Number (for SSL2).
	 */
	protected int FSSL2ClientSequenceNumber;
	/**
	 * Server Record Sequence Number (for SSL2).
	 */
	protected int FSSL2ServerSequenceNumber;
	protected TSSL3State FSSL3State;
	protected TSSL3State FTLS1State;
	protected boolean FSessionClosed;

	/**
	 * Builds an SSL2-format hello that also lists SSL3/TLS suites. FOutBuffer must hold 27 + 3
	 * bytes per listed suite.
	 */
	protected final void ssl23SendClientHello()
	{
		// the buffer is taken before the protocol init runs
		byte[] outBuffer = FOutBuffer;
		int ssl2SpecLen;
		int ssl3SpecLen;
		int recordLen;
		ssl3SpecLen = 0;
		if (versionEnabled((short) 4))
		{
			tls1Init();
			outBuffer[2] = 1;
			outBuffer[3] = 3;
			if (versionEnabled((short) 16))
			{
				outBuffer[4] = 3;
			}
			else
			{
				if (versionEnabled((short) 8))
				{
					outBuffer[4] = 2;
				}
				else
				{
					outBuffer[4] = 1;
				}
			}
			ssl3SpecLen = (FTLS1CipherSuites != null ? FTLS1CipherSuites.length : 0);
		}
		else
		{
			if ((versionEnabled((short) 2)) && (!(versionEnabled((short) 4))))
			{
				ssl3Init();
				outBuffer[2] = 1;
				outBuffer[3] = 3;
				outBuffer[4] = 0;
				ssl3SpecLen = (FSSL3CipherSuites != null ? FSSL3CipherSuites.length : 0);
			}
		}
		FClientMaxVersion.Major = (byte)((short)(outBuffer[3] & 255));
		FClientMaxVersion.Minor = (byte)((short)(outBuffer[4] & 255));
		ssl2SpecLen = (FSSL2ClientCipherSuites != null ? FSSL2ClientCipherSuites.length : 0);
		// Every spec takes 3 bytes; SSL3/TLS suites get a leading zero byte. Example: 2 SSL2 and 3
		// TLS suites give 15, sent as 0x00 0x0F.
		recordLen = (ssl2SpecLen + ssl3SpecLen) * 3;
		// cipher specs length
		outBuffer[5] = (byte)((short)(recordLen >>> 8 & 255));
		outBuffer[6] = (byte)((short)(recordLen & 255));
		// session id length
		outBuffer[7] = 0;
		outBuffer[8] = 0;
		// challenge length
		outBuffer[9] = 0;
		outBuffer[10] = 16;
		for (int i = 0,
		stop = ssl2SpecLen - 1;
		i <= stop; i++)
		{
			outBuffer[11 + (i * 3)] = (byte)((short)(FSSL2ClientCipherSuites[i].First & 255));
			outBuffer[12 + (i * 3)] = (byte)((short)(FSSL2ClientCipherSuites[i].Second & 255));
			outBuffer[13 + (i * 3)] = (byte)((short)(FSSL2ClientCipherSuites[i].Third & 255));
		}
		if (versionEnabled((short) 4))
		{
			for (int i = 0,
			stop = ssl3SpecLen - 1;
			i <= stop; i++)
			{
				outBuffer[11 + (ssl2SpecLen * 3) + (i * 3)] = 0;
				outBuffer[12 + (ssl2SpecLen * 3) + (i * 3)] = (byte)(((short)(FTLS1CipherSuites[i].First & 255)));
				outBuffer[13 + (ssl2SpecLen * 3) + (i * 3)] = (byte)(((short)(FTLS1CipherSuites[i].Second & 255)));
			}
			FSSL2Challenge = (byte[])system.fpc_setlength_dynarr_generic(FSSL2Challenge, new byte[16], false, true);
			// the challenge goes right-aligned into the 32-byte client random
			for (int i = 0,
			stop = 15; i <= stop; i++)
			{
				FSSL2Challenge[i] = (byte)((short)(SBRandom.sbRndGenerate(256) & 255));
				// The session id is empty, so the challenge follows the specs at 2 record-header
				// bytes plus 9 header bytes.
				outBuffer[recordLen + 11 + i] = (byte)((short)(FSSL2Challenge[i] & 255));
				// FTLS1ClientRandom must already hold at least 32 bytes.
				FTLS1ClientRandom[i] = 0;
				FTLS1ClientRandom[i + 16] = (byte)((short)(FSSL2Challenge[i] & 255));
			}
		}
		else
		{
			if ((versionEnabled((short) 2)) && (!(versionEnabled((short) 4))))
			{
				for (int i = 0,
				stop = ssl3SpecLen - 1;
				i <= stop; i++)
				{
					outBuffer[11 + (ssl2SpecLen * 3) + (i * 3)] = 0;
					outBuffer[12 + (ssl2SpecLen * 3) + (i * 3)] = (byte)(((short)(FSSL3CipherSuites[i].First & 255)));
					outBuffer[13 + (ssl2SpecLen * 3) + (i * 3)] = (byte)(((short)(FSSL3CipherSuites[i].Second & 255)));
				}
				FSSL2Challenge = (byte[])system.fpc_setlength_dynarr_generic(FSSL2Challenge, new byte[16], false, true);
				for (int i = 0,
				stop = 15; i <= stop; i++)
				{
					FSSL2Challenge[i] = (byte)((short)(SBRandom.sbRndGenerate(256) & 255));
					outBuffer[recordLen + 11 + i] = (byte)((short)(FSSL2Challenge[i] & 255));
					FSSL3ClientRandom[i] = 0;
					FSSL3ClientRandom[i + 16] = (byte)((short)(FSSL2Challenge[i] & 255));
				}
			}
		}
		FSSL2State = TSSL2State.stClientHelloSent;
		// 9 header bytes plus the 16-byte challenge
		recordLen += 25;
		ssl2SendOnRecordLayer(recordLen);
		if (versionEnabled((short) 4))
		{
			// The hash covers only the message, from byte 2, never the record header.
			tls1AddToHash(outBuffer, 2, recordLen);
			FSSLVersion.Major = 2;
			FSSLVersion.Minor = 31;
			FTLS1ReceiveState = TSBReceiveState.rsOneByteWanted;
		}
		else
		{
			if ((versionEnabled((short) 2)) && (!(versionEnabled((short) 4))))
			{
				ssl3AddToHash(outBuffer, 2, recordLen);
				FSSLVersion.Major = 2;
				FSSLVersion.Minor = 30;
				FSSL3ReceiveState = TSBReceiveState.rsOneByteWanted;
			}
		}
		// Reading restarts one byte at a time for the server's reply.
		FByteBufferIndex = 0;
		FByteBufferNeeded = 1;
	}

	protected final void ssl2Initialize()
	{
		FSSLVersion.Major = 2;
		FSSLVersion.Minor = 0;
		FSSL2ClientSequenceNumber = 0;
		FSSL2ReceiveState = TSBReceiveState.rsRecordHeaderWanted;
		FSSL2ServerSequenceNumber = 0;
		FSSL2State = TSSL2State.stAlone;
		FSSL3State = TSSL3State.st3Alone;
		FTLS1State = TSSL3State.st3Alone;
		ssl2GetCipherSuites();
		FByteBufferIndex = 0;
		// The two-byte record header is the first thing read.
		FByteBufferNeeded = 2;
		FVersion = 1;
		FKeyAvailable = false;
	}

	protected final void ssl2Finalize()
	{
		// The flag is set before the close callback runs.
		FSessionClosed = true;
		doCloseConnection(TSBCloseReason.crClose);
	}

	protected final void ssl2Negotiate()
	{
		// With neither bit 2 nor 4 of FVersions set, only SSL2 is offered. Otherwise the SSL3 and
		// TLS suite lists are loaded first, since the combined hello reads their lengths.
		if ((short)(FVersions & 6) == 0)
		{
			ssl2SendClientHello();
		}
		else
		{
			ssl3GetCipherSuites();
			tls1GetCipherSuites();
			ssl23SendClientHello();
		}
	}

	protected final void ssl2SendOnRecordLayer(int dataLen)
	{
		// The high bit marks a two-byte header, so the length keeps only 15 bits; anything above
		// 32767 loses its top bit.
		FOutBuffer[0] = (byte)((dataLen >>> 8 & 127 | 128) & 255);
		FOutBuffer[1] = (byte)(dataLen & 255);
		// The sequence number rises once per record, before it is sent.
		FSSL2ClientSequenceNumber += 1;
		doSend(FOutBuffer, 0, dataLen + 2);
	}

	protected final void ssl2SendOnRecordLayer(byte[] data, byte[] pubKey)
	{
		byte[] header = new byte[0];
		try
		{
			// Null parts count as zero length.
			int dataLen = (data != null ? data.length : 0) + (pubKey != null ? pubKey.length : 0);
			FSSL2ClientSequenceNumber += 1;
			header = (byte[])system.fpc_setlength_dynarr_generic(header, new byte[2], false, true);
			header[0] = (byte)((dataLen >>> 8 & 127 | 128) & 255);
			header[1] = (byte)(dataLen & 255);
			doSend(header);
			doSend(data);
			doSend(pubKey);
		}
		finally
		{
			// The header is released even when a send throws.
			byte[][] releaseList = new byte[1][];
			system.fpc_initialize_array_dynarr(releaseList, 0);
			releaseList[0] = header;
			SBUtils.releaseArray(releaseList);
			header = releaseList[0];
		}
	}

	protected final void ssl2SendOnRecordLayer(byte[] data, byte[] eData, byte[] pubKey, byte padding)
	{
		int dataLen;
		byte[] header = new byte[0];
		int iter;
		try
		{
			dataLen = (data != null ? data.length : 0);
			// Null or empty parts add nothing to the length and are not sent.
			if ((eData != null ? eData.length : 0) != 0)
			{
				dataLen = dataLen + eData.length;
			}
			if ((pubKey != null ? pubKey.length : 0) != 0)
			{
				dataLen = dataLen + pubKey.length;
			}
			iter = padding & 255;
			FSSL2ClientSequenceNumber += 1;
			// three-byte header: length without the high bit, then padding
			header = (byte[])system.fpc_setlength_dynarr_generic(header, new byte[3], false, true);
			// Without the high bit this is the three-byte form, whose third byte is the padding
			// count.
			header[0] = (byte)(dataLen >>> 8 & 127);
			header[1] = (byte)(dataLen & 255);
			header[2] = (byte)(iter);
			doSend(header);
			if ((data != null ? data.length : 0) != 0)
			{
				doSend(data);
			}
			if ((eData != null ? eData.length : 0) != 0)
			{
				doSend(eData);
			}
			if ((pubKey != null ? pubKey.length : 0) != 0)
			{
				doSend(pubKey);
			}
		}
		finally
		{
			byte[][] releaseList = new byte[1][];
			system.fpc_initialize_array_dynarr(releaseList, 0);
			releaseList[0] = header;
			SBUtils.releaseArray(releaseList);
			header = releaseList[0];
		}
	}

	protected final void ssl2SendClientHello()
	{
		int ssl2SpecLen;
		int iter;
		int recordLen;
		FOutBuffer[2] = 1;
		FOutBuffer[3] = 0;
		FOutBuffer[4] = 2;
		ssl2SpecLen = (FSSL2ClientCipherSuites != null ? FSSL2ClientCipherSuites.length : 0);
		// cipher specs length
		FOutBuffer[5] = (byte)((short)((ssl2SpecLen * 3) >>> 8 & 255));
		FOutBuffer[6] = (byte)((short)((ssl2SpecLen * 3) & 255));
		// session id length
		if (!(FRenegotiating))
		{
			FOutBuffer[7] = 0;
			FOutBuffer[8] = 0;
			recordLen = 0;
		}
		else
		{
			recordLen = (FSSL2SessionID != null ? FSSL2SessionID.length : 0);
			FOutBuffer[7] = (byte)((short)(recordLen >>> 8 & 255));
			FOutBuffer[8] = (byte)((short)(recordLen & 255));
		}
		// challenge length
		FOutBuffer[9] = 0;
		FOutBuffer[10] = 16;
		for (int i = 0,
		stop = ssl2SpecLen - 1;
		i <= stop; i++)
		{
			iter = (11 + (i * 3));
			FOutBuffer[iter + 0] = (byte)((short)(FSSL2ClientCipherSuites[i].First & 255));
			FOutBuffer[iter + 1] = (byte)((short)(FSSL2ClientCipherSuites[i].Second & 255));
			FOutBuffer[iter + 2] = (byte)((short)(FSSL2ClientCipherSuites[i].Third & 255));
		}
		if (FRenegotiating)
		{
			for (int i = 0,
			stop = recordLen - 1;
			i <= stop; i++)
			{
				// The resent id sits between the specs and the challenge, shifting the challenge
				// by its length.
				FOutBuffer[11 + (ssl2SpecLen * 3) + i] = (byte)((short)(FSSL2SessionID[i] & 255));
			}
		}
		FSSL2Challenge = (byte[])system.fpc_setlength_dynarr_generic(FSSL2Challenge, new byte[16], false, true);
		for (int i = 0,
		stop = 15; i <= stop; i++)
		{
			FSSL2Challenge[i] = (byte)((short)(SBRandom.sbRndGenerate(256) & 255));
		}
		SBBufferUtils.sbMove(FSSL2Challenge, 0, FOutBuffer, 11 + (ssl2SpecLen * 3) + recordLen, 16);
		FSSL2State = TSSL2State.stClientHelloSent;
		// recordLen already holds the session id length. Example: 4 suites and a 16-byte id give
		// 16 + 9 + 12 + 16 = 53.
		recordLen += 9 + (ssl2SpecLen * 3) + 16;
		ssl2SendOnRecordLayer(recordLen);
	}

	// SSL 2.0 states for the client

	/**
	 * Master key (for SSL2).
	 */
	protected byte[] FSSL2MasterKey;

	/**
	 * Current cipher suite for SSL 2.
	 */
	protected TSSL2CipherSuite FSSL2CurrentCipherSuite = new TSSL2CipherSuite();

	protected final void ssl2SendClientMasterKey(){
		byte[] outkey = new byte[0];
		try	{
			// masterKeyLen: master key bytes sent in clear; importKeyLen: bytes sent RSA-encrypted
			int masterKeyLen = 0;
			int importKeyLen = 0;
			switch (FSSL2CurrentCipherSuite.EncryptAlgorithm.fpcOrdinal()){
			case 1:
				FSSL2MasterKey = (byte[]) system.fpc_setlength_dynarr_generic(FSSL2MasterKey, new byte[16], false, true);
				break;
			case 4:
				FSSL2MasterKey = (byte[]) system.fpc_setlength_dynarr_generic(FSSL2MasterKey, new byte[24], false, true);
				break;
			case 3:
				FSSL2MasterKey = (byte[]) system.fpc_setlength_dynarr_generic(FSSL2MasterKey, new byte[8], false, true);
				break;
			case 5:
				FSSL2MasterKey = (byte[]) system.fpc_setlength_dynarr_generic(FSSL2MasterKey, new byte[16], false, true);
				break;
			case 2:
				FSSL2MasterKey = (byte[]) system.fpc_setlength_dynarr_generic(FSSL2MasterKey, new byte[16], false, true);
				break;
			}
			int tempForVar2 = (FSSL2MasterKey != null) ? FSSL2MasterKey.length : 0;
			if (tempForVar2 >= 1) {
				for (int i = 0; i <= tempForVar2-1; i++ ){
					FSSL2MasterKey[i] = (byte) ((1 + (SBRandom.sbRndGenerate(254))) & 255);
				}
			}
			try	{
				ssl2GenerateKeys();
			}
			catch (Exception e){
				if (SBBaseClasses.defaultExceptionHandler(e, getInternalObjectID())){
					throw e;
				}
				
				ssl2SendAlert(TSBAlertDescription.adHandshakeFailure);
				doError(SBSSLCommon.convertAlertDescriptionToErrorCode(TSBAlertDescription.adHandshakeFailure), true, false);
				doCloseConnection(TSBCloseReason.crError);
				return;
			}
			int offset = 0;
			if (!FSSL2CurrentCipherSuite.Exportable)
			{
				masterKeyLen = 0;
				importKeyLen = (FSSL2MasterKey != null) ? FSSL2MasterKey.length : 0;
			}
			else
			{
				// exportable suites encrypt only the last 5 bytes of the master key
				offset = ((FSSL2MasterKey != null) ? FSSL2MasterKey.length : 0) - 5;
				importKeyLen = 5;
				masterKeyLen = 11;
			}
			int encryptedLen = 0;
			try	{
				TElRSAPublicKeyCrypto pkem = new TElRSAPublicKeyCrypto();
				TElPublicKeyCrypto pkemFinal = pkem;
				try	{
					pkem.setKeyMaterial(FRSAParams);
					pkem.setCryptoType(TSBRSAPublicKeyCryptoType.rsapktPKCS1);
					int masterKeyPkemOutLen = pkem.encrypt(FSSL2MasterKey, offset, importKeyLen, outkey, 0	, 0);
					outkey = (byte[]) system.fpc_setlength_dynarr_generic(outkey, new byte[masterKeyPkemOutLen], false, true);
					encryptedLen = pkemFinal.encrypt(FSSL2MasterKey, offset, importKeyLen, outkey,0, masterKeyPkemOutLen);
				}
				finally {
					Object[] tempArray2 = new Object[] {  pkemFinal };
					obnorix.Base.SBUtils.freeAndNil(tempArray2);
					pkem = (TElRSAPublicKeyCrypto) tempArray2[0];
				}
			}
			catch (Exception e){
				if (SBBaseClasses.defaultExceptionHandler(e, getInternalObjectID())){
					throw e;
				}
				
				ssl2SendAlert(TSBAlertDescription.adHandshakeFailure);
				doError(SBSSLCommon.convertAlertDescriptionToErrorCode(TSBAlertDescription.adHandshakeFailure), true, false);
				doCloseConnection(TSBCloseReason.crError);
				return;
			}
			FOutBuffer[2] = (byte) 2;
			FOutBuffer[3] = (byte) (FSSL2ServerCipherSuites[0].First & 255);
			FOutBuffer[4] = (byte) (FSSL2ServerCipherSuites[0].Second & 255);
			FOutBuffer[5] = (byte) (FSSL2ServerCipherSuites[0].Third & 255);
			int offsetvar2 = 12;
			FOutBuffer[6]= (byte)( (masterKeyLen >>> 8) & 255);
			FOutBuffer[7] = (byte)(masterKeyLen & 255);
			FOutBuffer[8]= (byte)( (encryptedLen >>> 8) & 255);
			FOutBuffer[9] = (byte)(encryptedLen & 255);
			int ivl = 0; // init vector length
			switch (FSSL2CurrentCipherSuite.EncryptAlgorithm.fpcOrdinal()){
			case 2:

			case 5:

			case 4:

			case 3:ivl = 8 ;

			break;
			case 1:

			case 0:ivl = 0 ;
			break;
			}
			FOutBuffer[10] = (byte) ((ivl >>> 8) & 255);
			FOutBuffer[11] = (byte) (ivl & 255);
			SBBufferUtils.sbMove(FSSL2MasterKey, 0, FOutBuffer, offsetvar2, masterKeyLen);
			offsetvar2 += masterKeyLen;
			SBBufferUtils.sbMove(outkey, 0, FOutBuffer, offsetvar2, encryptedLen);
			offsetvar2 += encryptedLen;
			if (ivl > 0)
			{
				SBBufferUtils.sbMove(FSSL2InitVector, 0, FOutBuffer, offsetvar2, ivl);
			}
			FSSL2State = TSSL2State.stClientMasterKeySent;

			ssl2SendOnRecordLayer(offsetvar2 - 2 + ivl);
		}
		finally{
			byte[][] tempArray = new byte[][] { outkey };
			SBUtils.releaseArray(tempArray);
			outkey = tempArray[0];
			
		}
	}

	protected final void ssl2SendClientFinish(){
		FSSL2State = TSSL2State.stClientFinishedSent;
		FOutBuffer[0] = 3;
		SBBufferUtils.sbMove(FSSL2ConnectionID, 0, FOutBuffer, 1, (FSSL2ConnectionID != null) ? FSSL2ConnectionID.length : 0);
		ssl2SendEncrypted(FOutBuffer, 0 , 1 + ((FSSL2ConnectionID != null) ? FSSL2ConnectionID.length : 0));
	}

	protected final void ssl2SendClientCertificate() {
		byte[] s = new byte[0];
		byte[] hash = new byte[0];
		byte[] signature = new byte[0];
		try	{
			s = SBBufferUtils.sbConcatArrays(FSSL2ClientReadKey, FSSL2ClientWriteKey);
			int offset = (s != null) ? s.length : 0;
			int hashLen;
			s = (byte[]) system.fpc_setlength_dynarr_generic(s, new byte[offset + ((FSSL2CertificateChallengeData != null) ? FSSL2CertificateChallengeData.length : 0) + ((FSSL2ServerCertificate != null) ? FSSL2ServerCertificate.length : 0)], false, true);
			SBBufferUtils.sbMove(FSSL2CertificateChallengeData, 0, s, offset, ((FSSL2CertificateChallengeData != null) ? FSSL2CertificateChallengeData.length : 0));
			offset = offset + ((FSSL2CertificateChallengeData != null) ? FSSL2CertificateChallengeData.length : 0);
			SBBufferUtils.sbMove(FSSL2ServerCertificate, 0, s, offset, ((FSSL2ServerCertificate != null) ? FSSL2ServerCertificate.length : 0));
			TElHashFunction hHF = new TElHashFunction(28930, (TElCustomCryptoProvider) null);
			try {
				hHF.update(s, 0, (s != null) ? s.length : 0);
				hash = hHF.finish();
			}
			finally {
				Object[] tempArray2 = new Object[] {  hHF };
				obnorix.Base.SBUtils.freeAndNil(tempArray2);
				hHF = (TElHashFunction) tempArray2[0];
			}
			TElX509Certificate cert = FClientCertificates.getCertificate(0);
			TElPublicKeyCrypto decryptFinal;
			int decryptedLen;
			try {
				TElRSAKeyMaterial keyMaterial = new TElRSAKeyMaterial();
				try {
					keyMaterial.assign(cert.getKeyMaterial());
					TElRSAPublicKeyCrypto decrypt = new TElRSAPublicKeyCrypto(TByteArrayConst.assign(SBConstants.SB_OID_MD5_RSAENCRYPTION), null);
					decryptFinal = decrypt;
					try	{
						decrypt.setKeyMaterial(keyMaterial);
						decrypt.setInputIsHash(true);
						decrypt.setUseAlgorithmPrefix(true);
						decrypt.setCryptoType(TSBRSAPublicKeyCryptoType.rsapktPKCS1);
						if (FRemoteSigningParams.getCertificateIndex() >= 0 && FOnRemoteSign.method.code != null){
							signature = signRemote(keyMaterial, decrypt, hash);
							if ((signature != null) && (signature.length > 1920)){
								raiseInternalException();
							}
							decryptedLen = (signature != null) ? signature.length : 0;
						}
						else{
							decryptedLen = decrypt.signDetached(hash, 0, (hash != null) ? hash.length : 0, signature, 0, 0);
							signature = (byte[]) system.fpc_setlength_dynarr_generic(signature, new byte[decryptedLen], false, true);
							hashLen = (hash != null) ? hash.length : 0;
							decryptedLen = decrypt.signDetached(hash, 0, hashLen, signature, 0, decryptedLen);
							signature = (byte[]) system.fpc_setlength_dynarr_generic(signature, new byte[decryptedLen], false, true);
						}

					}
					finally {
						Object[] tempArray3 = new Object[] {  decryptFinal };
						obnorix.Base.SBUtils.freeAndNil(tempArray3);
						decryptFinal = (TElPublicKeyCrypto) tempArray3[0];
					}
				}
				finally {
					Object[] tempArray2 = new Object[] {  keyMaterial };
					obnorix.Base.SBUtils.freeAndNil(tempArray2);
					keyMaterial = (TElRSAKeyMaterial) tempArray2[0];
				}
			}
			catch (Exception e){
				if (SBBaseClasses.defaultExceptionHandler(e, getInternalObjectID())){
					throw e;
				}
				
				decryptedLen = 0;
			}
			int certLen = (int) SBUtils.min((long) cert.getCertificateSize(), (long) (17402 - ((signature != null) ? signature.length : 0)));
			FOutBuffer[0] = 8;
			FOutBuffer[1] = 1;
			FOutBuffer[2] = (byte) ((certLen >>> 8) & 255);
			FOutBuffer[3] = (byte) (certLen & 255);
			FOutBuffer[4] = (byte) ((decryptedLen >>> 8) & 255);
			FOutBuffer[5] = (byte) (decryptedLen & 255);

			SBBufferUtils.sbMove(cert.getCertificateBinary(), 0, FOutBuffer, 6, certLen); 
			SBBufferUtils.sbMove(signature, 0, FOutBuffer, 6 + certLen, (signature != null) ? signature.length : 0);

			ssl2SendEncrypted(FOutBuffer, 0, 6 + certLen + ((signature != null) ? signature.length : 0));
		}finally {
			byte[][] tempArray = new byte[][] { s };
			SBUtils.releaseArray(tempArray);
			s = tempArray[0];
			byte[][] tempArray4 = new byte[][] { hash };
			SBUtils.releaseArray(tempArray4);
			hash = tempArray4[0];
			byte[][] tempArray5 = new byte[][] { signature };
			SBUtils.releaseArray(tempArray5);
			signature = tempArray5[0];
			
		}
	}

	/**
	 * <p>The <b>TElSSLClient</b> class provides methods to build client SSL/TLS
	 * connections.</p>
	 */
	protected TElCustomCertStorage FClientCertStorage;

	protected boolean FCertificateRequestReceived;

	protected boolean FNegotiationFailed;

	protected TSSLVersion FSSLServerVersion = new TSSLVersion();

    /**
     * Handler asked for a client certificate chain when the server requests one.
     */
	protected TSBCertificateNeededExEvent FOnCertificateNeededEx = new TSBCertificateNeededExEvent();

	protected final void ssl2SendEncrypted(byte[] data, int pdu_off, int pdu_len)
	{
		int len;
		int offset;
		
		byte[] pdu = new byte[0];
		byte[] mac = new byte[0];
		byte[] tmpBuf = new byte[0];
		try
		{
			// block ciphers need the data padded with random bytes
			if (!FOutputCrypto.getIsStreamCipher())
			{
				len = pdu_len % FOutputCrypto.getBlockSize();
				offset = FOutputCrypto.getBlockSize() - len;
			}
			
			else
			{
				offset = 0;
			}
			
			len = pdu_len + offset;
			pdu = (byte[]) (system.fpc_setlength_dynarr_generic(pdu, new byte[len], false, true));
			SBBufferUtils.sbMove(data, pdu_off, pdu, 0, pdu_len);
			SBRandom.sbRndGenerate(pdu, pdu_len, offset);
			
			mac = (byte[]) (system.fpc_setlength_dynarr_generic(mac, new byte[16], false, true));
			TSSL2SequenceNumberOwner owner = TSSL2SequenceNumberOwner.snClient;
			byte[][] macRef = new byte[][]{mac};

			ssl2CalcMACData(pdu, 0, len, owner, macRef);
			mac = macRef[0];
			int macLen = (mac != null) ? mac.length : 0;
			
			tmpBuf = (byte[]) (system.fpc_setlength_dynarr_generic(tmpBuf, new byte[len + macLen], false, true));
			byte[][] macOutRef = new byte[][]{tmpBuf};

			int bufLen = FOutputCrypto.encryptUpdate(mac, 0, macLen, macOutRef, 0, macLen);
			tmpBuf = macOutRef[0];
			byte[][] dataOutRef = new byte[][]{tmpBuf};

			int dataLen = FOutputCrypto.encryptUpdate(pdu, 0, len, dataOutRef, bufLen, len);
			tmpBuf = dataOutRef[0];
			if (offset == 0)
			{
				ssl2SendOnRecordLayer(SBBufferUtils.cloneArray(tmpBuf, 0, bufLen), SBBufferUtils.cloneArray(tmpBuf, bufLen, dataLen));
			}
			
			else
			{
				ssl2SendOnRecordLayer(SBBufferUtils.cloneArray(tmpBuf, 0, bufLen), SBBufferUtils.cloneArray(tmpBuf, bufLen, dataLen), SBUtils.emptyArray(), (byte) (offset & 0xff));
			}
		}
		finally
		{
			byte[][] pduRef = new byte[][]{pdu};

			SBUtils.releaseArray(pduRef);
			pdu = pduRef[0];
			byte[][] macReleaseRef = new byte[][]{mac};

			SBUtils.releaseArray(macReleaseRef);
			mac = macReleaseRef[0];
			byte[][] bufReleaseRef = new byte[][]{tmpBuf};

			SBUtils.releaseArray(bufReleaseRef);
			tmpBuf = bufReleaseRef[0];
		}
	}

	protected final void ssl2ParseOnRecordLayer(byte[] buf, int bufLen)
	{
		byte[] tmp = new byte[0];
		FSSL2ServerSequenceNumber++;
		try
		{
			// state 1 awaits the server hello, which arrives unencrypted
			if (FSSL2State.fpcOrdinal() != 1)
			{
				tmp = SBStrUtils.copy(buf, 0, bufLen);
				byte[][] tmpRef = new byte[][]{tmp};

				ssl2DecryptRecord(tmpRef);
				tmp = tmpRef[0];
				int padLen = FSSL2PaddingLength & 0xff;
				bufLen = bufLen - (FSSL2CurrentCipherSuite.HashSize & 0xff) - padLen;
				if (bufLen < 0)
				{
					ssl2Error(TSBAlertDescription.adHandshakeFailure, false);
					return;
				}
				SBBufferUtils.sbMove(tmp, FSSL2CurrentCipherSuite.HashSize & 0xff, tmp, 0, bufLen);
				tmp = (byte[]) (system.fpc_setlength_dynarr_generic(tmp, new byte[bufLen], false, true));
				ssl2ParseRecord(tmp);
			}
			
			else
			{
				ssl2ParseRecord(SBStrUtils.copy(buf, 0, bufLen));
			}
		}
		finally
		{
			byte[][] releaseRef = new byte[][]{tmp};

			SBUtils.releaseArray(releaseRef);
			tmp = releaseRef[0];
		}
	}

	protected final void ssl2ParseRecord(byte[] rec)
	{
		if (FSSL2State.fpcOrdinal() == 7)
			return;
		
		switch (rec[0] & 0xff)
		{
			case 0:
				ssl2ParseError(rec);
				break;
				
			case 4 :
				if (FSSL2State.fpcOrdinal() != 1)
				{
					ssl2Error(TSBAlertDescription.adUnexpectedMessage, false);
				}
				
				else
				{
					ssl2ParseServerHello(rec);
				}
				break;
				
			case 5 :
				if (FSSL2State.fpcOrdinal() != 3 && FSSL2State.fpcOrdinal() != 5)
				{
					ssl2Error(TSBAlertDescription.adUnexpectedMessage, false);
				}
				
				else
				{
					ssl2ParseServerVerify(rec);
				}
				break;
				
			case 6 :
				if (FSSL2State.fpcOrdinal() != 5 && FSSL2State.fpcOrdinal() != 4)
				{
					ssl2Error(TSBAlertDescription.adUnexpectedMessage, false);
				}
				
				else
				{
					ssl2ParseServerFinished(rec);
				}
				break;
				
			case 7 :
				if (FSSL2State.fpcOrdinal() != 4 && FSSL2State.fpcOrdinal() != 5)
				{
					if (FSSL2State.fpcOrdinal() != 7)
					{
						ssl2Error(TSBAlertDescription.adUnexpectedMessage, false);
					}
				}
				
				else
				{
					ssl2ParseRequestCertificate(rec);
				}
				break;
				
			
		}
	}
	protected final void ssl2ParseServerHello(byte[] rec)
	{
		if ((rec[0] & 0xff) != 4)
		{
			ssl2Error(TSBAlertDescription.adHandshakeFailure, false);
			return;
		}
		
		if ((rec[1] & 0xff) == 0 && FRenegotiating)
		{
			FRenegotiating = false;
		}
		
		FSSLServerVersion.Major = (byte) (rec[4] & 0xff);
		FSSLServerVersion.Minor = (byte) (rec[3] & 0xff);
		int certLen = (rec[5] & 0xff) << 8 | (rec[6] & 0xff);
		int csLen = (rec[7] & 0xff) << 8 | (rec[8] & 0xff);
		int cidLen = (rec[9] & 0xff) << 8 | (rec[10] & 0xff);
		if ((FSSLServerVersion.Major & 0xff) == 1 && (FSSLServerVersion.Minor & 0xff) == 0)
		{
			ssl2SendAlert(TSBAlertDescription.adInsufficientSecurity);
			doError(SBSSLCommon.convertAlertDescriptionToErrorCode(TSBAlertDescription.adInsufficientSecurity), true, false);
			doCloseConnection(TSBCloseReason.crError);
			return;
		}
		
		if ((FRenegotiating && (certLen != 0 || csLen != 0)) || (rec != null ? rec.length : 0) != certLen + csLen + cidLen + 11)
		{
			FNegotiationFailed = true;
			ssl2SendAlert(TSBAlertDescription.adHandshakeFailure);
			doError(SBSSLCommon.convertAlertDescriptionToErrorCode(TSBAlertDescription.adHandshakeFailure), true, false);
			doCloseConnection(TSBCloseReason.crError);
			return;
		}
		
		if (!FRenegotiating)
		{
			FSSL2ServerCertificate = (byte[]) (system.fpc_setlength_dynarr_generic(FSSL2ServerCertificate, new byte[certLen], false, true));
			SBBufferUtils.sbMove(rec, 11, FSSL2ServerCertificate, 0, certLen);
			getKeyFromCertificate(FSSL2ServerCertificate, true);
			TSSL2CipherSuite[] oldSuites = FSSL2ServerCipherSuites;
			TSSL2CipherSuite[] newSuites = new TSSL2CipherSuite[csLen];
			system.fpc_initialize_array_record(newSuites, 0, new TSSL2CipherSuite());
			FSSL2ServerCipherSuites = (TSSL2CipherSuite[]) (system.fpc_setlength_dynarr_jrecord(oldSuites, newSuites, false));
			for (int i = 0, stop = csLen / 3 - 1; i <= stop; i++)
			{
				FSSL2ServerCipherSuites[i].First = (byte) (rec[i * 3 + certLen + 11] & 0xff);
				FSSL2ServerCipherSuites[i].Second = (byte) (rec[i * 3 + certLen + 12] & 0xff);
				FSSL2ServerCipherSuites[i].Third = (byte) (rec[i * 3 + certLen + 13] & 0xff);
			} // end of for
			ssl2ChooseCipherSuite();
		} // end of if
		
		FSSL2ConnectionID = (byte[]) (system.fpc_setlength_dynarr_generic(FSSL2ConnectionID, new byte[cidLen], false, true));
		if (cidLen > 0)
		{
			SBBufferUtils.sbMove(rec, certLen + csLen + 11, FSSL2ConnectionID, 0, cidLen);
		} // end of if
		
		FSSL2State = TSSL2State.stServerHelloReceived;
		if (FNegotiationFailed)
			return;
		
		if (!FRenegotiating)
		{
			ssl2SendClientMasterKey();
		} // end of if
		
		else
		{
			ssl2GenerateKeys();
			ssl2SendClientFinish();
		} // end of if
	}

	protected final void ssl2ParseServerVerify(byte[] rec)
	{
	 
		if ((rec != null ? rec.length : 0) != ((FSSL2Challenge != null) ? FSSL2Challenge.length : 0) + 1)
		{
			ssl2Error(TSBAlertDescription.adHandshakeFailure, false);
			return;
		}
		
		if (!SBBufferUtils.compareMem(rec, 1, FSSL2Challenge, 0))
		{
			ssl2Error(TSBAlertDescription.adHandshakeFailure, false);
		}
		
		else if (!FRenegotiating)
		{
			ssl2SendClientFinish();
		}
	}

	protected final void ssl2ParseRequestCertificate(byte[] rec)
	{
		byte[] cert = new byte[0];
		byte[] key = new byte[0];
		int certLen;
		int keyLen;
		
		try
		{
			if ((rec[1] & 0xff) != 1)
			{
				ssl2SendAlert(TSBAlertDescription.adHandshakeFailure);
			}
			
			FSSL2CertificateChallengeData = (byte[]) (system.fpc_setlength_dynarr_generic(FSSL2CertificateChallengeData, new byte[(rec != null ? rec.length : 0) - 2], false, true));
			SBBufferUtils.sbMove(rec, 2, FSSL2CertificateChallengeData, 0, (rec != null ? rec.length : 0) - 2);
			FCertificateRequestReceived = true;
			FConnectionInfo.setClientAuthRequested(true);
			if (FClientCertStorage != null && FClientCertStorage.getCount() > 0)
			{
				copyClientCertificates();
			}
			
			else if (FOnCertificateNeededEx.method.code != null)
			{
				requestCertificateChain();
				if (FClientCertificates.getCount() > 0)
				{
					ssl2SendClientCertificate();
				}
				
				else
				{
					doError(SBSSLCommon.convertAlertDescriptionToErrorCode(TSBAlertDescription.adNoCertificate), true, false);
					doCloseConnection(TSBCloseReason.crError);
					return ;
				}
			}
			
			else
			{
				cert = (byte[]) (system.fpc_setlength_dynarr_generic(cert, new byte[4096], false, true));
				certLen = 4096;
				key = (byte[]) (system.fpc_setlength_dynarr_generic(key, new byte[4096], false, true));
				keyLen = 4096;
				byte[][] certRef = new byte[][]{cert};
				int[] certLenRef = new int[]{certLen};
				byte[][] keyRef = new byte[][]{key};
				int[] keyLenRef = new int[]{keyLen};
				doCertificateNeeded(certRef, certLenRef, keyRef, keyLenRef, TClientCertificateType.ccRSA);
				cert = certRef[0];
				certLen = certLenRef[0];
				key = keyRef[0];
				keyLen = keyLenRef[0];
				if (certLen > 0 && keyLen > 0)
				{
					TElX509Certificate lx509 = SBX509.certificateFromBuffer(cert);
					lx509.loadKeyFromBuffer(key);
					FClientCertificates.add(lx509, true);
					ssl2SendClientCertificate();
				}
				
				else
				{
					doError(SBSSLCommon.convertAlertDescriptionToErrorCode(TSBAlertDescription.adBadCertificate), true, false);
					doCloseConnection(TSBCloseReason.crError);
				}
			}
		}
		finally
		{
			byte[][] certReleaseRef = new byte[][]{cert};

			SBUtils.releaseArray(certReleaseRef);
			cert = certReleaseRef[0];
			byte[][] keyReleaseRef = new byte[][]{key};

			SBUtils.releaseArray(keyReleaseRef);
			key = keyReleaseRef[0];
		}
	}

	protected final void ssl2ParseServerFinished(byte[] rec)
	{
		if ((rec != null ? rec.length : 0) > 0)
		{
			FSSL2SessionID = (byte[]) (system.fpc_setlength_dynarr_generic(FSSL2SessionID, new byte[(rec != null ? rec.length : 0) - 1], false, true));
			if ((rec != null ? rec.length : 0) > 0)
			{
				SBBufferUtils.sbMove(rec, 1, FSSL2SessionID, 0, (rec != null ? rec.length : 0) - 1);
			}
		}
		
		FSSL2State = TSSL2State.stEncryptedDataTransfer;
		FActive = true;
		doOpenConnectionInternal();
	}

	protected final void ssl2ParseError(byte[] rec)
	{
		TSBAlertDescription ad = TSBAlertDescription.adHandshakeFailure;
		int code = 256 * (rec[1] & 0xff) | (rec[2] & 0xff);
		int errorCode = code;
		switch (errorCode)
		{
			case 0:
				ad = TSBAlertDescription.adIllegalParameter;
				break;
				
			case 1 :
				ad = TSBAlertDescription.adHandshakeFailure;
				break;
				
			case 2 :
				ad = TSBAlertDescription.adNoCertificate;
				break;
				
			case 4 :
				ad = TSBAlertDescription.adBadCertificate;
				break;
				
			case 6 :
				ad = TSBAlertDescription.adUnsupportedCertificate;
				break;
				
			default:
				ad = TSBAlertDescription.adUnexpectedMessage;
				break;
				
		}

		ssl2Error(ad, true);
	}

	/**
	 * Decrypts an SSL2 record in place, checks its MAC and passes the payload on.
	 */
	protected final void ssl2DecryptRecord(byte[][] rec)
	{
    byte[] mac1 = new byte[0];
    byte[] mac2 = new byte[0];
    int dec_len = 0;
    int data_len = 0;

    {boolean tempvar = false;
    try 
    {
    data_len = rec[0] != null ? rec[0].length : 0;

    (mac2)= (byte[])(system.fpc_setlength_dynarr_generic((mac2), new byte[16], false, true));
    (mac1)= (byte[])(system.fpc_setlength_dynarr_generic((mac1), new byte[data_len], false, true));
    byte[][] decHolder = new byte[][]{ mac1 };
    dec_len = FInputCrypto.decryptUpdate(rec[0], 0, data_len, decHolder, 0, data_len);
    mac1 = decHolder[0];
    SBBufferUtils.sbMove(mac1, 0, rec[0], 0, dec_len);
    if ((FSSL2CurrentCipherSuite.HashSize & 0xff) != 16)
    {
      ssl2Error(TSBAlertDescription.adBadRecordMac, false);
      doCloseConnection(TSBCloseReason.crError);
    }
    else if ((FSSL2PaddingLength & 0xff) + (FSSL2CurrentCipherSuite.HashSize & 0xff) > dec_len)
    {
      ssl2Error(TSBAlertDescription.adBadRecordMac, false);
      doCloseConnection(TSBCloseReason.crError);
    }
    else
    {
	      byte[][] macHolder = new byte[][]{ mac2 };
	      ssl2CalcMACData(rec[0], (FSSL2CurrentCipherSuite.HashSize & 0xff), data_len - (FSSL2CurrentCipherSuite.HashSize & 0xff), 
	      TSSL2SequenceNumberOwner.snServer, macHolder);
	      mac2 = macHolder[0];
	      if (!SBBufferUtils.compareMem(rec[0], 0, mac2, 0, 16))
	      {
	        ssl2Error(TSBAlertDescription.adBadRecordMac, false);
	        doCloseConnection(TSBCloseReason.crError);
	      }
	      else if (FSSL2State.fpcOrdinal() == 7)
	      {
          doData(rec[0], (FSSL2CurrentCipherSuite.HashSize & 0xff), data_len - (FSSL2PaddingLength & 0xff) - (FSSL2CurrentCipherSuite.HashSize & 0xff));
	      }
    }
    tempvar = true;
	} finally {
	    if (!tempvar) {
	      byte[][] holder1 = new byte[][]{ mac1 };
	      SBUtils.releaseArray(holder1);
	      mac1 = holder1[0];
	      byte[][] holder2 = new byte[][]{ mac2 };
	      SBUtils.releaseArray(holder2);
	      mac2 = holder2[0];
	    }
	}}

    byte[][] holder1 = new byte[][]{ mac1 };
    SBUtils.releaseArray(holder1);
    mac1 = holder1[0];
    byte[][] holder2 = new byte[][]{ mac2 };
    SBUtils.releaseArray(holder2);
    mac2 = holder2[0];
	}

	/**
	 * Derives the SSL2 client read and write keys and sets up the record ciphers.
	 * Each key block is hashed from the master key, a '0'/'1'/'2' counter byte,
	 * the challenge and the connection ID.
	 */
	protected final void ssl2GenerateKeys()
	{
	    byte[] hash = new byte[0];
	    byte[] hash2 = new byte[0];
	    byte[] iv = new byte[0];

	{boolean tempvar2 = false;
	try 
	{
	  if (FSSL2CurrentCipherSuite.EncryptAlgorithm.fpcOrdinal() == 1)
	  {
	    iv = SBUtils.emptyArray();
	  }
	  else
	  {
	    (iv)= (byte[])(system.fpc_setlength_dynarr_generic((iv), new byte[8], false, true));
	    system.fillchar(iv, iv != null ? iv.length : 0, (byte) 0);
	  }

    TElSymmetricCryptoFactory fact = new TElSymmetricCryptoFactory();
    try 
    {

    fact.setCryptoProviderManager(FCryptoProviderManager);

    {
    	switch (FSSL2CurrentCipherSuite.EncryptAlgorithm.fpcOrdinal())
	    	{
    	case 4:   // 24-byte keys from three hash blocks
            {
          (FSSL2ClientReadKey)= (byte[])(system.fpc_setlength_dynarr_generic((FSSL2ClientReadKey), new byte[24], false, true));
          (FSSL2ClientWriteKey)= (byte[])(system.fpc_setlength_dynarr_generic((FSSL2ClientWriteKey), new byte[24], false, true));
          {
            TElHashFunction argHashFunc = new TElHashFunction(28930, (TElCustomCryptoProvider)(null));
            try
	            {
            	  argHashFunc.update(FSSL2MasterKey, 0, FSSL2MasterKey != null ? FSSL2MasterKey.length : 0);
            	  argHashFunc.update(SBBufferUtils.getByteArrayFromByte((byte) 48), 0, 1);
            	  argHashFunc.update(FSSL2Challenge, 0, FSSL2Challenge != null ? FSSL2Challenge.length : 0);
            	  argHashFunc.update(FSSL2ConnectionID, 0, FSSL2ConnectionID != null ? FSSL2ConnectionID.length : 0);
            	  hash = argHashFunc.finish();
	            }
	          finally
	          	{
	          	SBUtils.freeAndNil(new Object[] { (Object)(argHashFunc) });
	          	}
          }
          SBBufferUtils.sbMove(hash, 0, FSSL2ClientReadKey, 0, 16);
          {
            TElHashFunction argHashFunc2 = new TElHashFunction(28930, (TElCustomCryptoProvider)(null));
            try
	            {
            	argHashFunc2.update(FSSL2MasterKey, 0, FSSL2MasterKey != null ? FSSL2MasterKey.length : 0);
		        argHashFunc2.update(SBBufferUtils.getByteArrayFromByte((byte) 49), 0, 1);
		        argHashFunc2.update(FSSL2Challenge, 0, FSSL2Challenge != null ? FSSL2Challenge.length : 0);
		        argHashFunc2.update(FSSL2ConnectionID, 0, FSSL2ConnectionID != null ? FSSL2ConnectionID.length : 0);
                hash = argHashFunc2.finish();
          	}
          finally
        	{
              SBUtils.freeAndNil(new Object[] { (Object)(argHashFunc2) });
        	}
        }
          SBBufferUtils.sbMove(hash, 0, FSSL2ClientReadKey, 16, 8);
          SBBufferUtils.sbMove(hash, 8, FSSL2ClientWriteKey, 0, 8);
          {
            TElHashFunction argHashFunc3 = new TElHashFunction(28930, (TElCustomCryptoProvider)(null));
            try
            	{
                argHashFunc3.update(FSSL2MasterKey, 0, FSSL2MasterKey != null ? FSSL2MasterKey.length : 0);
                argHashFunc3.update(SBBufferUtils.getByteArrayFromByte((byte) 50), 0, 1);
                argHashFunc3.update(FSSL2Challenge, 0, FSSL2Challenge != null ? FSSL2Challenge.length : 0);
                argHashFunc3.update(FSSL2ConnectionID, 0, FSSL2ConnectionID != null ? FSSL2ConnectionID.length : 0);
                hash = argHashFunc3.finish();
            	}
            finally
            	{
                SBUtils.freeAndNil(new Object[] { (Object)(argHashFunc3) });
            	}
          }
          SBBufferUtils.sbMove(hash, 0, FSSL2ClientWriteKey, 8, 16);
	      FOutputKeyMaterial = new TElSymmetricKeyMaterial(FCryptoProviderManager, null);
	      FOutputKeyMaterial.setKey(FSSL2ClientWriteKey);
	      FOutputKeyMaterial.setIV(iv);
	      FInputKeyMaterial = new TElSymmetricKeyMaterial(FCryptoProviderManager, null);
	      FInputKeyMaterial.setKey(FSSL2ClientReadKey);
	      FInputKeyMaterial.setIV(iv);
          FOutputCrypto = fact.createInstance(28675, TSBSymmetricCryptoMode.cmCBC);
	      FOutputCrypto.setKeyMaterial(FOutputKeyMaterial);
          FInputCrypto = fact.createInstance(28675, TSBSymmetricCryptoMode.cmCBC);
	      FInputCrypto.setKeyMaterial(FInputKeyMaterial);
          break;
        }
      case 3:  // 8-byte keys from one hash block
        {
          (FSSL2ClientReadKey)= (byte[])(system.fpc_setlength_dynarr_generic((FSSL2ClientReadKey), new byte[8], false, true));
          (FSSL2ClientWriteKey)= (byte[])(system.fpc_setlength_dynarr_generic((FSSL2ClientWriteKey), new byte[8], false, true));
          {
            TElHashFunction argHashFunc4 = new TElHashFunction(28930, (TElCustomCryptoProvider)(null));
            try
            	{
                argHashFunc4.update(FSSL2MasterKey, 0, FSSL2MasterKey != null ? FSSL2MasterKey.length : 0);
                argHashFunc4.update(SBBufferUtils.getByteArrayFromByte((byte) 48), 0, 1);
                argHashFunc4.update(FSSL2Challenge, 0, FSSL2Challenge != null ? FSSL2Challenge.length : 0);
                argHashFunc4.update(FSSL2ConnectionID, 0, FSSL2ConnectionID != null ? FSSL2ConnectionID.length : 0);
                hash = argHashFunc4.finish();
            	}
            finally
            	{
                SBUtils.freeAndNil(new Object[] { (Object)(argHashFunc4) });
            	}
          }
          SBBufferUtils.sbMove(hash, 0, FSSL2ClientReadKey, 0, 8);
          SBBufferUtils.sbMove(hash, 8, FSSL2ClientWriteKey, 0, 8);
	      FOutputKeyMaterial = new TElSymmetricKeyMaterial(FCryptoProviderManager, null);
	      FOutputKeyMaterial.setKey(FSSL2ClientWriteKey);
	      FOutputKeyMaterial.setIV(iv);
	      FInputKeyMaterial = new TElSymmetricKeyMaterial(FCryptoProviderManager, null);
	      FInputKeyMaterial.setKey(FSSL2ClientReadKey);
	      FInputKeyMaterial.setIV(iv);
          FOutputCrypto = fact.createInstance(28674, TSBSymmetricCryptoMode.cmCBC);
	      FOutputCrypto.setKeyMaterial(FOutputKeyMaterial);
          FInputCrypto = fact.createInstance(28674, TSBSymmetricCryptoMode.cmCBC);
	      FInputCrypto.setKeyMaterial(FInputKeyMaterial);
          break;
        }
      case 1:
      case 2:
      case 5:  // keys of full hash length
        {
          {
            TElHashFunction argHashFunc6 = new TElHashFunction(28930, (TElCustomCryptoProvider)(null));
            try
            	{
                argHashFunc6.update(FSSL2MasterKey, 0, FSSL2MasterKey != null ? FSSL2MasterKey.length : 0);
                argHashFunc6.update(SBBufferUtils.getByteArrayFromByte((byte) 48), 0, 1);
                argHashFunc6.update(FSSL2Challenge, 0, FSSL2Challenge != null ? FSSL2Challenge.length : 0);
                argHashFunc6.update(FSSL2ConnectionID, 0, FSSL2ConnectionID != null ? FSSL2ConnectionID.length : 0);
                hash = argHashFunc6.finish();
            	}
            finally
            	{
                SBUtils.freeAndNil(new Object[] { (Object)(argHashFunc6) });
            	}
          }
          (FSSL2ClientReadKey)= (byte[])(system.fpc_setlength_dynarr_generic((FSSL2ClientReadKey), new byte[hash != null ? hash.length : 0], false, true));
          SBBufferUtils.sbMove(hash, 0, FSSL2ClientReadKey, 0, hash != null ? hash.length : 0);
          {
            TElHashFunction argHashFunc7 = new TElHashFunction(28930, (TElCustomCryptoProvider)(null));
            try
            	{
                argHashFunc7.update(FSSL2MasterKey, 0, FSSL2MasterKey != null ? FSSL2MasterKey.length : 0);
                argHashFunc7.update(SBBufferUtils.getByteArrayFromByte((byte) 49), 0, 1);
                argHashFunc7.update(FSSL2Challenge, 0, FSSL2Challenge != null ? FSSL2Challenge.length : 0);
                argHashFunc7.update(FSSL2ConnectionID, 0, FSSL2ConnectionID != null ? FSSL2ConnectionID.length : 0);
	            hash = argHashFunc7.finish();
            	}
            finally
            	{
                SBUtils.freeAndNil(new Object[] { (Object)(argHashFunc7) });
            	}
          }
	      (FSSL2ClientWriteKey)= (byte[])(system.fpc_setlength_dynarr_generic((FSSL2ClientWriteKey), new byte[hash != null ? hash.length : 0], false, true));
	      SBBufferUtils.sbMove(hash, 0, FSSL2ClientWriteKey, 0, hash != null ? hash.length : 0);
	      FOutputKeyMaterial = new TElSymmetricKeyMaterial(FCryptoProviderManager, null);
	      FOutputKeyMaterial.setKey(FSSL2ClientWriteKey);
	      FOutputKeyMaterial.setIV(iv);
	      FInputKeyMaterial = new TElSymmetricKeyMaterial(FCryptoProviderManager, null);
	      FInputKeyMaterial.setKey(FSSL2ClientReadKey);
	      FInputKeyMaterial.setIV(iv);
          switch (FSSL2CurrentCipherSuite.EncryptAlgorithm.fpcOrdinal())
          {
            case 1:
            {
              FOutputCrypto = fact.createInstance(28673, TSBSymmetricCryptoMode.cmDefault);
	          FOutputCrypto.setKeyMaterial(FOutputKeyMaterial);
              FInputCrypto = fact.createInstance(28673, TSBSymmetricCryptoMode.cmDefault);
	          FInputCrypto.setKeyMaterial(FInputKeyMaterial);
              break; 
            }
            case 2:
            {
              FOutputCrypto = fact.createInstance(28676, TSBSymmetricCryptoMode.cmCBC);
	          FOutputCrypto.setKeyMaterial(FOutputKeyMaterial);
              FInputCrypto = fact.createInstance(28676, TSBSymmetricCryptoMode.cmCBC);
	          FInputCrypto.setKeyMaterial(FInputKeyMaterial);
              break; 
            }
            case 5:
            {
              FOutputCrypto = fact.createInstance(28692, TSBSymmetricCryptoMode.cmCBC);
	          FOutputCrypto.setKeyMaterial(FOutputKeyMaterial);
              FInputCrypto = fact.createInstance(28692, TSBSymmetricCryptoMode.cmCBC);
	          FInputCrypto.setKeyMaterial(FInputKeyMaterial);
              break; 
            }
          }
          break;
        }
      }
    }
	}
	finally {
	     SBUtils.freeAndNil(new Object[] { (Object)(fact) });
	}

      if (FOutputCrypto != null)
      {
        FOutputCrypto.initializeEncryption();
        FOutputCrypto.setPadding(TSBSymmetricCipherPadding.cpNone);
      }
      if (FInputCrypto != null)
      {
        FInputCrypto.initializeDecryption();
        FInputCrypto.setPadding(TSBSymmetricCipherPadding.cpNone);
      }

        FSSL2ServerSequenceNumber = 0;
        FSSL2ClientSequenceNumber = 1;
    tempvar2 = true;
	} finally {
	    if (!tempvar2) {
	    byte[][] hashHolder = new byte[][]{hash};
	    SBUtils.releaseArray(hashHolder);
	    hash = hashHolder[0];
	    byte[][] hash2Holder = new byte[][]{hash2};
	    SBUtils.releaseArray(hash2Holder);
	    hash2 = hash2Holder[0];
	    byte[][] ivHolder = new byte[][]{iv};
	    SBUtils.releaseArray(ivHolder);
	    iv = ivHolder[0];
	    }
	}}
	    byte[][] hashHolder = new byte[][]{hash};
	    SBUtils.releaseArray(hashHolder);
	    hash = hashHolder[0];
	    byte[][] hash2Holder = new byte[][]{hash2};
	    SBUtils.releaseArray(hash2Holder);
	    hash2 = hash2Holder[0];
	    byte[][] ivHolder = new byte[][]{iv};
	    SBUtils.releaseArray(ivHolder);
	    iv = ivHolder[0];
	}

	protected long FSSL3ClientSeqNum;
	protected boolean FSecureHandshake;
    protected int FByteHandshakeBufferIndex;
    protected int FHandshakeBufferCHSHIndex;
    protected int FHandshakeBufferToSecretIndex;
	protected long FSSL3ServerSeqNum;

	protected final void ssl2CalcMACData(byte[] message, int messageOffset, int len, TSSL2SequenceNumberOwner owner, byte[][] dst ) {
		byte[] localResult;

		TElHashFunction hash;
		byte[] tmpKey, seqNum;

		seqNum = new byte[0]; localResult = new byte[0];
		try
		{
			hash = new TElHashFunction(28930, (TElCustomCryptoProvider) null);
			try
			{
				if (owner.fpcOrdinal() != 0)
				{
					{
						tmpKey = FSSL2ClientWriteKey;
						hash.update(tmpKey, 0,(tmpKey != null ? tmpKey.length : 0));
					}
				}
				else
				{
					{
						tmpKey = FSSL2ClientReadKey;
						hash.update(tmpKey, 0, (tmpKey != null ? tmpKey.length : 0));
					}
				}
				hash.update(message, messageOffset, len);
				if (owner.fpcOrdinal() != 0)
				{
					seqNum = SBBufferUtils.getByteArrayFromDWordLE(SBUtils.swapInt32(FSSL2ClientSequenceNumber));
				}
				else
				{
					seqNum = SBBufferUtils.getByteArrayFromDWordLE(SBUtils.swapInt32(FSSL2ServerSequenceNumber));
				}
				hash.update(seqNum, 0, (seqNum != null ? seqNum.length : 0));
				localResult = hash.finish();
			}
			finally
			{
				Object[] hashHolder = new Object[1];
				hashHolder[0] = hash;
				SBUtils.freeAndNil(hashHolder);
				hash = (TElHashFunction)hashHolder[0];
			}
			SBBufferUtils.sbMove(localResult, 0, dst[0], 0, (localResult != null ? localResult.length : 0));
		}
		finally
		{
			byte[][] resultHolder = new byte[1][];
			system.fpc_initialize_array_dynarr(resultHolder, 0);
			resultHolder[0] = localResult;
			SBUtils.releaseArray(resultHolder);
			localResult = resultHolder[0];
			byte[][] seqNumHolder = new byte[1][];
			system.fpc_initialize_array_dynarr(seqNumHolder, 0);
			seqNumHolder[0] = seqNum;
			SBUtils.releaseArray(seqNumHolder);
			seqNum = seqNumHolder[0];
		}
	}

	protected final void ssl2Error(TSBAlertDescription error, boolean sendAlert) {
		int errCode;

		errCode = SBSSLCommon.convertAlertDescriptionToErrorCode(error);
		doError(errCode, true, sendAlert);
	}

	protected final void ssl2ChooseCipherSuite() {
		int i, cs;

		cs = -1;
		if ((FSSL2ServerCipherSuites == null) || (FSSL2ServerCipherSuites.length < 1))
		{
			FNegotiationFailed = true;
			ssl2Error(TSBAlertDescription.adHandshakeFailure, false);
			doCloseConnection(TSBCloseReason.crError);
			return;
		}
		// check only the first one
		i = -1;
		do {
			i++;
			if ((FSSL2ServerCipherSuites[0].First & 0xff) == (SBSSLClient.SSL2SuitesFirsts[i] & 0xff))
			{
				if ((FSSL2ServerCipherSuites[0].Second & 0xff) == (SBSSLClient.SSL2SuitesSeconds[i] & 0xff))
				{
					if ((FSSL2ServerCipherSuites[0].Third & 0xff) == (SBSSLClient.SSL2SuitesThirds[i] & 0xff))
					{
						cs = i;
						break;
					}
				}
			}
		} while (!(i >= 6));
		if (cs >= 0)
		{
			FSSL2CurrentCipherSuite.First = SBSSLClient.SSL2SuitesFirsts[cs];
			FSSL2CurrentCipherSuite.Second = SBSSLClient.SSL2SuitesSeconds[cs];
			FSSL2CurrentCipherSuite.Third = SBSSLClient.SSL2SuitesThirds[cs];
			FSSL2CurrentCipherSuite.EncryptAlgorithm = SBSSLClient.SSL2SuitesEncryptions[cs];
			FSSL2CurrentCipherSuite.Exportable = SBSSLClient.SSL2SuitesExportables[cs];
			FSSL2CurrentCipherSuite.HashSize = SBSSLClient.SSL2SuitesHashSizes[cs];
			FSSL2CurrentCipherSuite.Index = SBSSLClient.SSL2Suites[cs];
		}
		else
		{
			ssl2Error(TSBAlertDescription.adHandshakeFailure, false);
			doCloseConnection(TSBCloseReason.crError);
		}
	}

	protected final boolean isCipherSuiteSupportedByCryptoProvider(TSBEncryptAlgorithm encryptionAlgorithm, TSBDigestAlgorithm digestAlgorithm, TSBKeyExchangeAlgorithm keyExchangeAlgorithm, TSBSignatureAlgorithm signatureAlgorithm) {
		boolean result;
		int i;
		int digest;
		int enc;
		int kex;
		int sig;
		int mode;
		result = true;
		digest = 32767;
		enc = 32767;
		sig = 32767;
		kex = 32767;
		mode = 0;
		//find out what needs to be checked
		i = -1;
		do {
			i++;
			if (digestAlgorithm.fpcOrdinal() == digestAlgorithms[i].fpcOrdinal())
			{
				digest = digestCodes[i];
				break;
			}
		} while (!(i >= 5));
		i = -1;
		do {
			i++;
			if (encryptionAlgorithm.fpcOrdinal() == encryptionAlgorithms[i].fpcOrdinal())
			{
				enc = encryptionCodes[i];
				mode = encryptionModes[i];
				break;
			}
		} while (!(i >= 17));
		i = -1;
		do {
			i++;
			if (keyExchangeAlgorithm.fpcOrdinal() == keyExchangeAlgorithms[i].fpcOrdinal())
			{
				kex = keyExchangeCodes[i];
				break;
			}
		} while (!(i >= 14));
		i = -1;
		do {
			i++;
			if (signatureAlgorithm.fpcOrdinal() == signatureAlgorithms[i].fpcOrdinal())
			{
				sig = signatureCodes[i];
				break;
			}
		} while (!(i >= 4));
		if ((digest != 0) && !(SBCryptoProvManager.defaultCryptoProviderManager().isAlgorithmSupported(digest, 0)))
		{
			result = false;
		}
		else
		{
			if ((enc != 0) && !(SBCryptoProvManager.defaultCryptoProviderManager().isAlgorithmSupported(enc, mode)))
			{
				result = false;
			}
			else
			{
				// an unsupported key exchange 29704 is tolerated unless the engine type ordinal is 1
				if ((kex != 0) && !(SBCryptoProvManager.defaultCryptoProviderManager().isAlgorithmSupported(kex, 0))
						&& (kex != 29704 || ((obnorix.Base.TElBuiltInCryptoProviderManager)SBCryptoProvManager.defaultCryptoProviderManager()).getEngineType().fpcOrdinal() == 1))
				{
					result = false;
				}
				else
				{
					if ((sig != 0) && !(SBCryptoProvManager.defaultCryptoProviderManager().isAlgorithmSupported(sig, 0)))
					{
						result = false;
					}
				}
			}
		}
		return result;
	}

	protected final void ssl2GetCipherSuites() {
		int cur, total;
		int j;
		ArrayList list;
		total = 0;
		cur = -1;
		do {
			cur++;
			if (getCipherSuite(SBSSLClient.SSL2Suites[cur]))
			{
				total++;
			}
		} while (!(cur >= 6));
		TSSL2CipherSuite[] newSuites = new TSSL2CipherSuite[total];
		system.fpc_initialize_array_record(newSuites, 0, new TSSL2CipherSuite());
		FSSL2ClientCipherSuites = (TSSL2CipherSuite[])system.fpc_setlength_dynarr_jrecord(FSSL2ClientCipherSuites, newSuites, false);
		if (total > 0)
		{
			list = new ArrayList();
			try
			{
				cur = -1;
				do {
					cur++;
					if (getCipherSuite(SBSSLClient.SSL2Suites[cur]))
					{
						if (isCipherSuiteSupportedByCryptoProvider(SBSSLClient.SSL2SuitesEncryptions[cur], TSBDigestAlgorithm.daMD5, TSBKeyExchangeAlgorithm.kaNULL, TSBSignatureAlgorithm.saRSA))
						{
							list.add_2(new TElCipherSuiteSortHelper(SBSSLClient.SSL2Suites[cur], cur, this));
						}
					}
				} while (!(cur >= 6));
				Collections.sort(list, new TCipherSuiteSortFuncClass());
				j = -1;
				if (list.getCount() - 1 >= 0)
				{
					do {
						j++;
						{
							FSSL2ClientCipherSuites[j].First = SBSSLClient.SSL2SuitesFirsts[((TElCipherSuiteSortHelper)list.getItem(j)).FPrivateIndex];
							FSSL2ClientCipherSuites[j].Second = SBSSLClient.SSL2SuitesSeconds[((TElCipherSuiteSortHelper)list.getItem(j)).FPrivateIndex];
							FSSL2ClientCipherSuites[j].Third = SBSSLClient.SSL2SuitesThirds[((TElCipherSuiteSortHelper)list.getItem(j)).FPrivateIndex];
						}
					} while (!((list.getCount() - 1) <= j));
				}
				TSSL2CipherSuite[] resizedSuites = new TSSL2CipherSuite[list.getCount()];
				system.fpc_initialize_array_record(resizedSuites, 0, new TSSL2CipherSuite());
				FSSL2ClientCipherSuites = (TSSL2CipherSuite[])system.fpc_setlength_dynarr_jrecord(FSSL2ClientCipherSuites, resizedSuites, false);
			}
			finally
			{
				Object[] listHolder = new Object[1];
				listHolder[0] = list;
				SBUtils.freeAndNil(listHolder);
				list = (ArrayList)listHolder[0];
			}
		}
	}

	protected final void ssl3TLS1SendClientHello() {
		int len, i;
		FOutBuffer[(5)+4] = 3;
		//Check what our maximum version is
		if ((short)(FVersions & 16) == 16)
		{
			FOutBuffer[(5)+4 + 1] = 3;
		}
		else if ((short)(FVersions & 8) == 8)
		{
			FOutBuffer[(5)+4 + 1] = 2;
		}
		else
		{
			FOutBuffer[(5)+4 + 1] = 1;
		}
		FClientMaxVersion.Major = 3;
		FClientMaxVersion.Minor = FOutBuffer[(5)+4 + 1];
		i = -1;
		do {
			i++;
			FSSL3ClientRandom[i] = (byte)(SBRandom.sbRndGenerate(0) & 0xff);
			FOutBuffer[(5)+4 + 2 + i] = FSSL3ClientRandom[i];
			FTLS1ClientRandom[i] = FSSL3ClientRandom[i];
		} while (!(i >= 31));
		FOutBuffer[(5)+4 + 2 + 32] = 0;
		//session has 0 length
		len = 0xffff & ((FTLS1CipherSuites != null ? FTLS1CipherSuites.length : 0) * 2);
		FOutBuffer[(5)+4 + 2 + 33] = (byte)((0xffff & len) >>> 8 & 0xff);
		FOutBuffer[(5)+4 + 2 + 34] = (byte)(len & 0xff);
		for (int j = 0, limit = len >>> 1; j < limit; j++) 
		{
			FOutBuffer[(5)+4 + 2 + 35 + j * 2] = (byte)(FTLS1CipherSuites[j].First & 0xff);
			FOutBuffer[(5)+4 + 2 + 35 + j * 2 + 1] = (byte)(FTLS1CipherSuites[j].Second & 0xff);
		}
		FOutBuffer[(5)+4 + 2 + 35 + len] = 1;
		FOutBuffer[(5)+4 + 2 + 35 + len + 1] = 0;
		tls1Init();
		FSSL3State = TSSL3State.st3ClientHelloSent;
		FTLS1State = TSSL3State.st3ClientHelloSent;
		FSSLVersion.Major = 3;
		FSSLVersion.Minor = 11;
		ssl3SendOnHandshakeLayer(TSSL3HandshakeType.htClientHello, FOutBuffer, 5 + 4, 39 + len);
	}

	protected final void ssl3Init() {
		FSSLVersion.Major = 3;
		FSSLVersion.Minor = 0;
		ssl3GetCipherSuites();
		if ((FVersions & 4) == 4)
		{
			tls1GetCipherSuites();
		}
		FSSL3State = TSSL3State.st3Alone;
		FTLS1State = TSSL3State.st3Alone;
		FSSL3ClientSeqNum = 0;
		FSSL3ServerSeqNum = 0;
		FByteHandshakeBufferIndex = 0;
		FHandshakeBufferToSecretIndex = 0;
		FHandshakeBufferCHSHIndex = 0;
		FByteBufferIndex = 0;
		FByteBufferNeeded = 5;
		FSSL3ReceiveState = TSBReceiveState.rsRecordHeaderWanted;
		FVersion = 2;
		FKeyAvailable = false;
	}

	protected final void ssl3DeInit() {
		FSessionClosed = true;
		ssl3SendAlert(TSBAlertLevel.alWarning, TSBAlertDescription.adCloseNotify);
	}

	protected final void ssl3AddToHash(byte[] block, int blockOffset, int info_len) {
		SBBufferUtils.sbMove(block, blockOffset, FByteHandshakeBuffer, FByteHandshakeBufferIndex, info_len);
		FByteHandshakeBufferIndex += info_len;
	}

	protected final void ssl3SendOnRecordLayer(TSSL3ContentType rec_type, byte[] buf, int bufOffset, int len) {
		SBBufferUtils.sbMove(buf, bufOffset, FOutBuffer, 5, len);
		FOutBuffer[0] = (byte)(SBSSLClient.SSL3ContentTypes[rec_type.fpcOrdinal()] & 0xff);
		FOutBuffer[1] = 3;
		FOutBuffer[2] = 0;
		FOutBuffer[3] = (byte)((0xffff & len) >>> 8 & 0xff);
		FOutBuffer[4] = (byte)(len & 0xff);
		doSend(FOutBuffer, 0, 5 + len);
		FSSL3ClientSeqNum++;
	}

	protected final void ssl3SendOnRecordLayer(TSSL3ContentType rec_type, byte[] header, int headerOffset, int len1, byte[] buf, int bufOffset, int len2) {
		FSSL3ClientSeqNum++;
		/// create a header
		SBBufferUtils.sbMove(header, headerOffset, FOutBuffer, 5, len1);
		SBBufferUtils.sbMove(buf, bufOffset, FOutBuffer, 5 + len1, len2);
		FOutBuffer[0] = (byte)(SBSSLClient.SSL3ContentTypes[rec_type.fpcOrdinal()] & 0xff);
		FOutBuffer[1] = 3;
		FOutBuffer[2] = 0;
		FOutBuffer[3] = (byte)((0xffff & (len1 + len2)) >>> 8 & 0xff);
		FOutBuffer[4] = (byte)((len1 + len2) & 0xff);
		doSend(FOutBuffer, 0, 5 + len1 + len2);
	}

	protected final void ssl3SendOnChangeCipherSpecLayer() {
		FSSL3State = TSSL3State.st3ClientChangeCipherSpecSent;
		if (!FSecureHandshake)
		{
			FSSL3ClientSeqNum = 0;
		}
		if (FRenegotiating)
		{
			FSSL3ClientSeqNum = -1L;
		}
		//sequence number for client is
		//inc as long as we sent CC
		FOutBuffer[5] = 1;
		if (!FSecureHandshake)
		{
			ssl3SendOnRecordLayer(TSSL3ContentType.ctChangeCipherSpec, FOutBuffer, 5, 1);
		}
		else
		{
			ssl3SendEncrypted(TSSL3ContentType.ctChangeCipherSpec, 1);
		}
	}

	protected final void ssl3SendOnHandshakeLayer(TSSL3HandshakeType handshake_type, byte[] buf, int bufOffset, int len) {
		FOutBuffer[5] = (byte)(SBSSLClient.SSL3HandshakeTypes[handshake_type.fpcOrdinal()] & 0xff);
		FOutBuffer[5 + 1] = (byte)((len >>> 16) & 0xff);
		FOutBuffer[5 + 2] = (byte)((0xffff & len) >>> 8 & 0xff);
		FOutBuffer[5 + 3] = (byte)(len & 0xff);
		ssl3AddToHash(FOutBuffer, 5, 4);
		ssl3AddToHash(buf, bufOffset, len);
		if (handshake_type.fpcOrdinal() != 9)
		{
			if (!FSecureHandshake)
			{
				ssl3SendOnRecordLayer(TSSL3ContentType.ctHandshake, FOutBuffer, 5, 4, buf, bufOffset, len);
			}
			else
			{
				ssl3SendEncryptedHandshake(FOutBuffer, 5, 4, buf, bufOffset, len);
			}
		}
		else
		{
			SBBufferUtils.sbMove(buf, bufOffset, FOutBuffer, 5 + 4, len);
			ssl3SendEncrypted(TSSL3ContentType.ctHandshake, 4 + len);
		}
	}

	static TSBDigestAlgorithm[] digestAlgorithms;
	static int[] digestCodes;
	static TSBEncryptAlgorithm[] encryptionAlgorithms;
	static int[] encryptionCodes;
	static int[] encryptionModes;
	static TSBKeyExchangeAlgorithm[] keyExchangeAlgorithms;
	static int[] keyExchangeCodes;
	static TSBSignatureAlgorithm[] signatureAlgorithms;
	static int[] signatureCodes;

	protected TSSL3CipherSuite FSSL3PrevCipherSuite = new TSSL3CipherSuite();

	protected final void ssl3SendClientHello() {
		boolean sendFallbackSCSV;

		// TLS_FALLBACK_SCSV is added only on a fallback connection that is not a secure handshake.
		if (!FSecureHandshake && FExtensions.getFallbackConnection())
			sendFallbackSCSV = true;
		else
			sendFallbackSCSV = false;

		FOutBuffer[9] = (byte)(FSSLVersion.Major & 0xFF);
		FOutBuffer[10] = (byte)(FSSLVersion.Minor & 0xFF);

		FClientMaxVersion.Major = FSSLVersion.Major;
		FClientMaxVersion.Minor = FSSLVersion.Minor;

		int i;
		int j = 0;
		// The random is kept in FSSL3ClientRandom as well as written at offsets 11..42, because
		// the same bytes are needed later.
		for (i = 0; i < 32; i++) {
			j = i;
			FSSL3ClientRandom[i] = (byte)(SBRandom.sbRndGenerate(0) & 0xFF);
			FOutBuffer[j + 12 - 1] = (byte)(FSSL3ClientRandom[i] & 0xFF);
		}

		int L;
		if (!FRenegotiating) {
			FOutBuffer[43] = 0;
			L = 0;
		} else {
			// The session ID is sent only when renegotiating. A first handshake always offers an
			// empty one (length byte 0, L = 0).
			FOutBuffer[43] = (byte)((FSSL3SessionID != null ? FSSL3SessionID.length : 0) & 0xFF);
			for (i = 0; i <= (FSSL3SessionID != null ? FSSL3SessionID.length : 0) - 1; i++)
				FOutBuffer[i + 45 - 1] = (byte)(FSSL3SessionID[i] & 0xFF);
			L = FSSL3SessionID != null ? FSSL3SessionID.length : 0;
		}

		int L2;
		if (FSSL3CipherSuites != null)
			L2 = FSSL3CipherSuites.length;
		else
			L2 = 0;
		// Each suite takes two bytes on the wire, so L2 is the byte length of the list.
		L2 = (L2 << 1) & 0xFFFF;

		// This adds two bytes to the list length when the SCSV is appended after the real suites.
		int renegIndex = sendFallbackSCSV ? 2 : 0;
		// length of the cipher suite list in bytes
		j = renegIndex + L2;
		FOutBuffer[45 - 1 + L] = (byte)((j >>> (8)) & 0xFF);
		FOutBuffer[46 - 1 + L] = (byte)(j & 0xFF);

		for (i = 0; i <= (L2 >>> (1)) - 1; i++) {
			FOutBuffer[47 - 1 + L + (i << 1)] = (byte)(FSSL3CipherSuites[i].First & 0xFF);
			FOutBuffer[48 - 1 + L + (i << 1)] = (byte)(FSSL3CipherSuites[i].Second & 0xFF);
		}
		if (sendFallbackSCSV) {
			// TLS_FALLBACK_SCSV
			FOutBuffer[47 - 1 + L + L2] = 0x56;
			FOutBuffer[48 - 1 + L + L2] = 0;
		}
		// From here on, j is the byte length of the whole suite list, SCSV included. It positions
		// the compression fields.
		j = (L2 + renegIndex) & 0xFFFF;

		// one compression method: null
		FOutBuffer[47 - 1 + L + j] = 1;
		FOutBuffer[48 - 1 + L + j] = 0;

		FSSL3State = TSSL3State.st3ClientHelloSent;

		if (FSecureHandshake)
			FSSL3CurrentCipherSuite.fpcDeepCopy(FSSL3PrevCipherSuite);

		// The body starts at offset 9 and is 2 version + 32 random + 1 session ID length + L + 2
		// suite list length + j + 2 compression = 39 + j + L bytes. For example, 10 suites with no
		// session ID and no SCSV give j = 20 and 59 bytes.
		ssl3SendOnHandshakeLayer(TSSL3HandshakeType.htClientHello, FOutBuffer, 9, 39 + j + L);
	}

	protected final void ssl3SendClientCertificate() {
		int i;
		int j;
		int L;
		int certSize;
		byte[] Bin;
		// With no client certificate, this sends a warning no_certificate alert instead of an
		// empty Certificate message.
		if (FClientCertificates.getCount() <= 0) {
			ssl3SendAlert(TSBAlertLevel.alWarning, TSBAlertDescription.adNoCertificate);
		} else {
			L = 0;
			// Each entry takes its size plus a 3-byte length prefix. For certificates of 1000 and
			// 500 bytes, L = 1506 and the body is 3 + 1506 = 1509 bytes.
			for (i = 0; i <= FClientCertificates.getCount() - 1; i++)
				L += (FClientCertificates.getCertificate(i).getCertificateSize() + 3);

			FOutBuffer[9] = (byte)((L >>> (16)) & 0xFF);
			FOutBuffer[10] = (byte)((L >>> (8)) & 0xFF);
			FOutBuffer[11] = (byte)(L & 0xFF);

			j = 3;
			for (i = 0; i <= FClientCertificates.getCount() - 1; i++) {
				certSize = FClientCertificates.getCertificate(i).getCertificateSize();

				FOutBuffer[9 + j] = (byte)((certSize >>> (16)) & 0xFF);
				FOutBuffer[10 + j] = (byte)((certSize >>> (8)) & 0xFF);
				FOutBuffer[11 + j] = (byte)(certSize & 0xFF);
				j += 3;

				Bin = FClientCertificates.getCertificate(i).getCertificateBinary();
				SBBufferUtils.sbMove(Bin, 0, FOutBuffer, 9 + j, certSize);
				j += certSize;
			}

			ssl3SendOnHandshakeLayer(TSSL3HandshakeType.htCertificate, FOutBuffer, 9, 3 + L);
		}
	}

	protected final void ssl3SendCertificateVerify() {
		byte[] buf = new byte[] { };
		byte[] dgstMD5 = new byte[] { };
		byte[] dgstSHA1 = new byte[] { };
		byte[] MasterSecret = new byte[] { };
		try {
			MasterSecret = (byte[]) system.fpc_setlength_dynarr_generic(MasterSecret, new byte[48], false, true);
			buf = (byte[]) system.fpc_setlength_dynarr_generic(buf, new byte[36], false, true);
			ssl3PreCalculateKeys();
			TElHashFunction HashMD5 = new TElHashFunction(28930, (TElCustomCryptoProvider)null);
			TElHashFunction HashSHA1 = new TElHashFunction(28929, (TElCustomCryptoProvider)null);

			try {
				HashMD5.update(FByteHandshakeBuffer, 0, FByteHandshakeBufferIndex);
				HashMD5.update(FSSL3MasterSecret, 0, 48);

				HashSHA1.update(FByteHandshakeBuffer, 0, FByteHandshakeBufferIndex);
				HashSHA1.update(FSSL3MasterSecret, 0, 48);

				// This is the inner hash: handshake messages, master secret, then 0x36 padding. It
				// uses 48 pad bytes for HashMD5 and 40 for HashSHA1.
				for (int n = 0; n <= 47; n++) {
					MasterSecret[n] = 0x36;
				}
				HashMD5.update(MasterSecret, 0, 48);
				HashSHA1.update(MasterSecret, 0, 40);

				dgstMD5 = HashMD5.finish();
				dgstSHA1 = HashSHA1.finish();

				HashMD5.reset();
				HashSHA1.reset();

				// This is the outer hash: master secret, 0x5c padding of the same lengths, then
				// the inner digest.
				HashMD5.update(FSSL3MasterSecret, 0, 48);
				HashSHA1.update(FSSL3MasterSecret, 0, 48);

				for (int n = 0; n <= 47; n++) {
					MasterSecret[n] = 0x5c;
				}
				HashMD5.update(MasterSecret, 0, 48);
				HashSHA1.update(MasterSecret, 0, 40);

				HashMD5.update(dgstMD5, 0, (dgstMD5 != null ? dgstMD5.length : 0));
				HashSHA1.update(dgstSHA1, 0, (dgstSHA1 != null ? dgstSHA1.length : 0));

				dgstMD5 = HashMD5.finish();
				dgstSHA1 = HashSHA1.finish();

			} finally {
				{Object[] ref = new Object[] {HashMD5}; SBUtils.freeAndNil(ref); HashMD5 = (TElHashFunction)ref[0]; }
				{Object[] ref = new Object[] {HashSHA1}; SBUtils.freeAndNil(ref); HashSHA1 = (TElHashFunction)ref[0]; }
			}
			// buf holds 36 bytes: 16 from HashMD5 followed by 20 from HashSHA1.
			SBBufferUtils.sbMove(dgstMD5, 0, buf, 0, 16);
			SBBufferUtils.sbMove(dgstSHA1, 0, buf, 16, 20);
			int l = 0;

			// Only the first certificate in FClientCertificates provides the signing key.
			TElX509Certificate cert = FClientCertificates.getCertificate(0);
			try {
				if (cert.getKeyMaterial() instanceof TElRSAKeyMaterial) {
					
					TElRSAKeyMaterial km = new TElRSAKeyMaterial(null);
					try {
						km.assign(cert.getKeyMaterial());
						TElRSAPublicKeyCrypto crypto = new TElRSAPublicKeyCrypto();
						try {
							// The SSL3 crypto type, with no algorithm prefix, signs the raw
							// 36-byte buffer as a hash rather than a DigestInfo structure.
							crypto.setCryptoType(TSBRSAPublicKeyCryptoType.rsapktSSL3);
							crypto.setInputIsHash(true);
							crypto.setKeyMaterial(km);
							crypto.setUseAlgorithmPrefix(false);

							// Remote signing is used only when a certificate index is set and a
							// handler is assigned. A signature longer than the 17397-byte limit
							// used for local signing is rejected.
							if (FRemoteSigningParams.getCertificateIndex() >= 0 
									&& FOnRemoteSign.method.code != null) {
								byte[] remoteSig = signRemote(km, crypto, SBBufferUtils.cloneArrayPtr(buf, 0, 36));
								if (remoteSig != null && remoteSig.length > 17397)
									raiseInternalException();
								SBBufferUtils.sbMove(remoteSig, 0, FOutBuffer, 12 - 1, (remoteSig != null ? remoteSig.length : 0));

								l = (remoteSig != null ? remoteSig.length : 0);
							} else
								l = crypto.signDetached(buf, 0, 36, FOutBuffer, 12 - 1, 17397);

							// The signature starts at offset 11, after its 2-byte big-endian
							// length at offsets 9 and 10.
							FOutBuffer[9] = (byte)((((l) >>> (8)) & 0xFF) & 0xFF);
							FOutBuffer[10] = (byte)(l);
						} finally {
							{Object[] ref = new Object[] {crypto}; SBUtils.freeAndNil(ref); crypto = (TElRSAPublicKeyCrypto)ref[0]; }
						}
					} finally {
						{Object[] ref = new Object[] {km}; SBUtils.freeAndNil(ref); km = (TElRSAKeyMaterial)ref[0]; }
					}
				} else if (cert.getKeyMaterial() instanceof TElDSAKeyMaterial) {
					TElDSAKeyMaterial km = new TElDSAKeyMaterial(null);
					try {
						km.assign(cert.getKeyMaterial());
						
						TElDSAPublicKeyCrypto crypto = new TElDSAPublicKeyCrypto();
						
						try {
							crypto.setKeyMaterial(km);
							crypto.setInputIsHash(true);
							
							if (FRemoteSigningParams.getCertificateIndex() >= 0 
									&& FOnRemoteSign.method.code != null) {
								// DSA signs only the 20 bytes from HashSHA1, at offsets 16..35 of
								// buf.
								byte[] remoteSig = signRemote(km, crypto, SBBufferUtils.cloneArrayPtr(buf, 16, 20));
								if (remoteSig != null && remoteSig.length > 17397)
									raiseInternalException();
								
								SBBufferUtils.sbMove(remoteSig, 0, FOutBuffer, 12 - 1, (remoteSig != null ? remoteSig.length : 0));
							
								l = (remoteSig != null ? remoteSig.length : 0);
							} else
								l = crypto.signDetached(buf, 16, 20, FOutBuffer, 12 - 1, 17397);
							
							FOutBuffer[9] = (byte)((((l) >>> (8)) & 0xFF) & 0xFF);
							FOutBuffer[10] = (byte)(l);
							
						} finally {
							{Object[] ref = new Object[] {crypto}; SBUtils.freeAndNil(ref); crypto = (TElDSAPublicKeyCrypto)ref[0]; }
						}							
					} finally {
						{Object[] ref = new Object[] {km}; SBUtils.freeAndNil(ref); km = (TElDSAKeyMaterial)ref[0]; }
					}
				} else {
					l = 0;
				}
			} catch (java.lang.Exception e) {
				// When the handler does not ask for a rethrow, the message still goes out with a
				// zero-length signature.
				if (SBBaseClasses.defaultExceptionHandler(e, getInternalObjectID()))
					throw e;
				FOutBuffer[9] = 0;
				FOutBuffer[10] = 0;
				l = 0;
			}

			ssl3SendOnHandshakeLayer(TSSL3HandshakeType.htCertificateVerify, FOutBuffer, 9, l + 2);

		} finally {
			{byte[][] ref = new byte[][] {buf}; SBUtils.releaseArray(ref); buf = ref[0]; }
			{byte[][] ref = new byte[][] {dgstMD5}; SBUtils.releaseArray(ref); dgstMD5 = ref[0]; }
			{byte[][] ref = new byte[][] {dgstSHA1}; SBUtils.releaseArray(ref); dgstSHA1 = ref[0]; }
		}
	}

    protected final void ssl3SendClientKeyExchange() {
        byte[] encrypted = new byte[]{};
        byte[] decrypted = new byte[]{};
        try {
            int enclen = 0;
            int declen = 0;
            TElRSAPublicKeyCrypto RSA;
            TElDHPublicKeyCrypto DH;
            int i = 0;
            if (FSSL3CurrentCipherSuite.KeyExchangeAlgorithm.fpcOrdinal() == 1) {
                //fill up parmaster secret
                FSSL3PreMasterSecret[0] = (byte) (FClientMaxVersion.Major & 0xff);
                FSSL3PreMasterSecret[1] = (byte) (FClientMaxVersion.Minor & 0xff);
                //fill in remaining random data
                for (i = 2; i <= 47; i++) {
                    // Bytes 2 to 47 are random. Each is the generator result plus one, masked to a
                    // byte. Bytes 0 and 1 keep the client's highest version.
                    FSSL3PreMasterSecret[i] = (byte) (SBRandom.sbRndGenerate(0xff) + 1 & 0xff);
                }
                try {
                    RSA = new TElRSAPublicKeyCrypto();
                    try {
                        RSA.setKeyMaterial(FRSAParams);
                        RSA.setCryptoType(TSBRSAPublicKeyCryptoType.rsapktPKCS1);
                        // The first encrypt call passes a zero-size output only to learn the
                        // ciphertext length. The buffer is then sized to that length and the
                        // second call does the real encryption.
                        enclen = RSA.encrypt(FSSL3PreMasterSecret, 0, 48, encrypted, 0, 0);
                        encrypted = (byte []) system.fpc_setlength_dynarr_generic(encrypted, new byte[enclen], false, true);
                        enclen = RSA.encrypt(FSSL3PreMasterSecret, 0, 48, encrypted, 0, enclen);
                        // option bit 4 sends the encrypted value without padding it to the modulus size
                        if ((short)(FOptions & 4) == 0) {
                            //make sure that RSA encrypted value is padded up to the modulus size
                            byte[] pubModulus = FRSAParams.getPublicModulus();
                            int modLength = 0;
                            if (pubModulus != null) {
                                modLength = pubModulus.length;
                            }
                            // The shorter ciphertext is shifted right and the gap in front is
                            // zeroed. For example, a 256-byte modulus with 255 bytes of output
                            // gives i = 1, so one leading zero byte is added and enclen becomes
                            // 256.
                            if (modLength > enclen) {
                                encrypted = (byte[]) system.fpc_setlength_dynarr_generic(encrypted, new byte[modLength], false, true);
                                i = modLength - enclen;
                                SBBufferUtils.sbMove(encrypted, 0, encrypted, i, enclen);
                                SBBufferUtils.fillChar(encrypted, i, (byte) 0, 0);
                                enclen = modLength;
                            }
                        }
                    } finally {
                        Object[] o_RSA = {RSA};
                        SBUtils.freeAndNil(o_RSA);
                         RSA = (TElRSAPublicKeyCrypto) o_RSA[0];
                    }
                } catch (Exception E) {
                    // If the handler does not rethrow, enclen drops to 0 and an empty
                    // ClientKeyExchange body is still sent.
                    if (SBBaseClasses.defaultExceptionHandler(E, getInternalObjectID()))
                        throw E;
                    enclen = 0;
                }
                // The RSA body goes straight after the 9 header bytes with no length prefix of its
                // own.
                SBBufferUtils.sbMove(encrypted, 0, FOutBuffer, 9, enclen);
                ssl3SendOnHandshakeLayer(TSSL3HandshakeType.htClientKeyExchange, FOutBuffer, 9, enclen);
            } else if ((FSSL3CurrentCipherSuite.KeyExchangeAlgorithm.fpcOrdinal() == 3)
                    || (FSSL3CurrentCipherSuite.KeyExchangeAlgorithm.fpcOrdinal() == 2)
                    || (FSSL3CurrentCipherSuite.KeyExchangeAlgorithm.fpcOrdinal() == 4)) {
                for (i = 0; i <= 47; i++) {
                    FSSL3PreMasterSecret[i] = (byte) (SBRandom.sbRndGenerate(0xff) + 1 & 0xff);
                }
                try {
                    DH = new TElDHPublicKeyCrypto();
                    try {
                        DH.setKeyMaterial(FDHParams);
                        DH.setCryptoType(TSBDHPublicKeyCryptoType.dhpktRaw);
                        // The encrypted output is the value sent to the server. The decrypted
                        // output becomes FSSL3DHPreMasterSecret and is never transmitted.
                        enclen = DH.encrypt(FSSL3PreMasterSecret, 0, 48, encrypted, 0, 0);
                        encrypted = (byte []) system.fpc_setlength_dynarr_generic(encrypted, new byte[enclen], false, true);
                        enclen = DH.encrypt(FSSL3PreMasterSecret, 0, 48, encrypted, 0, enclen);
                        declen = DH.decrypt(FSSL3PreMasterSecret, 0, 48, decrypted, 0, 0);
                        decrypted = (byte []) system.fpc_setlength_dynarr_generic(decrypted, new byte[declen], false, true);
                        declen = DH.decrypt(FSSL3PreMasterSecret, 0, 48, decrypted, 0, declen);
                        //cut leading zeros
                        FSSL3DHPreMasterSecret = (byte []) system.fpc_setlength_dynarr_generic(FSSL3DHPreMasterSecret, new byte[declen], false, true);
                        SBBufferUtils.sbMove(decrypted, 0, FSSL3DHPreMasterSecret, 0, declen);
                        // Leading zero bytes of the DH shared value are stripped, as TLS requires
                        // for a DH premaster secret. Its length can therefore be less than declen.
                        FSSL3DHPreMasterSecret = SBBufferUtils.trimLeadingZeros(FSSL3DHPreMasterSecret);
                     } finally {
                        Object[] o_DH = {DH};
                        SBUtils.freeAndNil(o_DH);
                         DH = (TElDHPublicKeyCrypto) o_DH[0];
                     }
                } catch (Exception E) {
                    if (SBBaseClasses.defaultExceptionHandler(E, getInternalObjectID()))
                        throw E;
                    // As in the RSA branch, a handled failure sends only the 2-byte zero length.
                    enclen = 0;
                }
                // The DH value gets a 2-byte big-endian length prefix. For example, enclen 128 is
                // written as 0x00 0x80 with the value at offset 11, and enclen + 2 bytes are sent.
                FOutBuffer[9] = (byte) ((enclen >>> 8) & 0xff);
                FOutBuffer[10] = (byte) (enclen & 0xff);
                SBBufferUtils.sbMove(encrypted, 0, FOutBuffer, 11, enclen);
                ssl3SendOnHandshakeLayer(TSSL3HandshakeType.htClientKeyExchange, FOutBuffer, 9, enclen + 2);
            }
        } finally {
            // Both temporary buffers are released on every path, including after a rethrown
            // exception.
            byte[][] o_encrypted = {encrypted};
            SBUtils.releaseArray(o_encrypted);
            encrypted = o_encrypted[0];
            byte[][] o_decrypted = {decrypted};
            SBUtils.releaseArray(o_decrypted);
            decrypted = o_decrypted[0];
        }
    }

    protected final void ssl3SendChangeCipherSpec() {
        ssl3SendOnChangeCipherSpecLayer();
    }

    protected final void ssl3SendClientFinished() {
        // calculate keys
        if (!FRenegotiating)
            ssl3CalculateKeys();
        byte[][] outBuffer = {FOutBuffer};
        ssl3CalculateFinishedDigest(TSBRole.sClient, outBuffer, 9);
        FOutBuffer = outBuffer[0];
        // send data
        ssl3SendOnHandshakeLayer(TSSL3HandshakeType.htFinished, FOutBuffer, 9, 36);
        FSSL3State = TSSL3State.st3FinishedSent;
        if (FRenegotiating)
            FSSL3State = TSSL3State.st3EncryptedDataTransfer;
    }

    protected final void ssl3SendEncrypted(TSSL3ContentType contentType, int len) {
        int contentLength = len;
        int macOffset = 0;
        int paddingLength = 0;
        int blockPaddingLength = 0;

        // calculate data mac
        TSBDigestAlgorithm digestAlgorithm = TSBDigestAlgorithm.daNULL;
        // During a secure handshake, records still use the previous suite's MAC. The exception is
        // a handshake record whose type byte equals SSL3HandshakeTypes[9], which uses the new
        // suite.
        if (FSecureHandshake) {
            if (contentType.fpcOrdinal() == 2) {
                if ((FOutBuffer[5] & 0xff) == (SBSSLClient.SSL3HandshakeTypes[9] & 0xff))
                    digestAlgorithm = FSSL3CurrentCipherSuite.DigestAlgorithm;
                else
                    digestAlgorithm = FSSL3PrevCipherSuite.DigestAlgorithm;
            } else
                digestAlgorithm = FSSL3PrevCipherSuite.DigestAlgorithm;
        } else
            digestAlgorithm = FSSL3CurrentCipherSuite.DigestAlgorithm;
        if (digestAlgorithm != TSBDigestAlgorithm.daNULL) {
            // On input this is the MAC capacity, 20 bytes. On output it is the MAC length actually
            // written. The MAC follows the content at offset 5 + contentLength.
            int[] dammy = {20};
            byte[][] outBuffer = {FOutBuffer};
            ssl3CalculateMACData(FOutBuffer, 5, contentLength, contentType, TSBRole.sClient, outBuffer, contentLength + 5, dammy);
            FOutBuffer = outBuffer[0];
            macOffset = dammy[0];
        }

        // calculate padding
        if (!FOutputCrypto.getIsStreamCipher()) {
            // Block ciphers always get 1 to blockSize padding bytes, each equal to paddingLength -
            // 1. For example, 30 content bytes plus a 20-byte MAC with 16-byte blocks gives 50 %
            // 16 = 2, so 14 bytes of value 13 are added for 64 in total. Aligned input gets a full
            // extra block.
            blockPaddingLength = (contentLength + macOffset) % FOutputCrypto.getBlockSize();
            blockPaddingLength = FOutputCrypto.getBlockSize() - blockPaddingLength;
            paddingLength = blockPaddingLength;
            for (int i = paddingLength - 1; i >= 0; i--)
                FOutBuffer[5 + contentLength + macOffset + i] = (byte) ((paddingLength - 1) & 0xff);
            // From here on macOffset covers both MAC and padding, so the whole record is encrypted
            // in one call.
            macOffset += paddingLength;
        }

        // encrypt
        byte[][] decBuffer = {FDecBuffer};
        int encryptedLength = FOutputCrypto.encryptUpdate(FOutBuffer, 5, contentLength + macOffset, decBuffer, 0, contentLength + macOffset);
        FDecBuffer = decBuffer[0];
        ssl3SendOnRecordLayer(contentType, FDecBuffer, 0, encryptedLength);
    }

    protected final void ssl3SendEncrypted(TSSL3ContentType contentType, byte[] body, int progress, int len) {
        byte[] data = new byte[]{};
        byte[] padding = new byte[]{};

        try {
            int contentLength = len;
            int macOffset = 0;
            int paddingLength = 0;
            int blockPaddingLength = 0;

            int f = 0;
            // calculate data mac
            TSBDigestAlgorithm digestAlgorithm = TSBDigestAlgorithm.daNULL;
            // The MAC goes into this separate 20-byte buffer instead of after the body. The dammy
            // capacity must not exceed its size.
            data = (byte []) system.fpc_setlength_dynarr_generic(data, new byte[20], false, true);
            if (FSecureHandshake) {
                if (contentType.fpcOrdinal() == 2) {
                    if ((FOutBuffer[5] & 0xff) == (SBSSLClient.SSL3HandshakeTypes[9] & 0xff))
                        digestAlgorithm = FSSL3CurrentCipherSuite.DigestAlgorithm;
                    else
                        digestAlgorithm = FSSL3PrevCipherSuite.DigestAlgorithm;
                } else
                    digestAlgorithm = FSSL3PrevCipherSuite.DigestAlgorithm;
            } else {
                digestAlgorithm = FSSL3CurrentCipherSuite.DigestAlgorithm;
            }

            if (digestAlgorithm != TSBDigestAlgorithm.daNULL) {
                int[] dammy = {20};
                byte[][] macData = {data};
                ssl3CalculateMACData(body, progress, contentLength, contentType, TSBRole.sClient, macData, 0, dammy);
                data = macData[0];
                macOffset = dammy[0];
            }
            // calculate padding
            blockPaddingLength = 0;
            if (!FOutputCrypto.getIsStreamCipher()) {
                blockPaddingLength = (contentLength + macOffset) % FOutputCrypto.getBlockSize();
                blockPaddingLength = FOutputCrypto.getBlockSize() - blockPaddingLength;
                paddingLength = blockPaddingLength;
            }
            // For a stream cipher paddingLength stays 0, so the padding array is empty and the
            // last encryptUpdate adds nothing.
            padding = (byte []) system.fpc_setlength_dynarr_generic(padding, new byte[paddingLength], false, true);
            for (int i = paddingLength - 1; i >= 0; i--) {
                padding[i] = (byte) ((paddingLength - 1) & 0xff);
            }
            // encrypt
            f = 0;
            int rl = 0;
            byte[][] decBuffer = {FDecBuffer};
            // encrypt data
            f = FOutputCrypto.encryptUpdate(body, progress, contentLength, decBuffer, 0, contentLength + FOutputCrypto.getBlockSize());
            FDecBuffer = decBuffer[0];
            // encrypt mac
            rl = FOutputCrypto.encryptUpdate(data, 0, macOffset, decBuffer, f, macOffset + FOutputCrypto.getBlockSize());
            FDecBuffer = decBuffer[0];
            f += rl;
            rl = FOutputCrypto.encryptUpdate(padding, 0, paddingLength, decBuffer, f, FOutputCrypto.getBlockSize() + paddingLength);
            FDecBuffer = decBuffer[0];
            f += rl;
            // send data
            ssl3SendOnRecordLayer(contentType, FDecBuffer, 0, f);
        } finally {
            byte[][] o_data = {data};
            SBUtils.releaseArray(o_data);
            data = o_data[0];
            byte[][] o_padding = {padding};
            SBUtils.releaseArray(o_padding);
            padding = o_padding[0];
        }
    }

    protected final void ssl3SendEncryptedHandshake(byte[] body1, int offset1, int len1, byte[] body2, int offset2, int len2) {
        // The two pieces are joined after the 5-byte record header, so len1 + len2 must fit in
        // FOutBuffer together with the MAC and padding.
        SBBufferUtils.sbMove(body1, offset1, FOutBuffer, 5, len1);
        SBBufferUtils.sbMove(body2, offset2, FOutBuffer, 5 + len1, len2);
        ssl3SendEncrypted(TSSL3ContentType.ctHandshake, len1 + len2);
    }

    protected final void ssl3SendAlert(TSBAlertLevel alertLevel, TSBAlertDescription alertCode) {
        // Level ordinal 0 is sent as 1 (warning). Any other level is sent as 2.
        if (alertLevel.fpcOrdinal() == 0)
            FOutBuffer[5] = 1;
        else
            FOutBuffer[5] = 2; // fatal error
        // alert codes by description ordinal; other descriptions leave the code byte unchanged
        switch (alertCode.fpcOrdinal()) {
            case 0: {
                FOutBuffer[6] = 0;
                break;
            }
            case 1: {
                FOutBuffer[6] = 10;
                break;
            }
            case 2: {
                FOutBuffer[6] = 20;
                break;
            }
            case 5: {
                FOutBuffer[6] = 30;
                break;
            }
            case 6: {
                FOutBuffer[6] = 40;
                break;
            }
            case 7: {
                FOutBuffer[6] = 41;
                break;
            }
            case 8: {
                FOutBuffer[6] = 42;
                break;
            }
            case 9: {
                FOutBuffer[6] = 43;
                break;
            }
            case 10: {
                FOutBuffer[6] = 44;
                break;
            }
            case 11: {
                FOutBuffer[6] = 45;
                break;
            }
            case 12: {
                FOutBuffer[6] = 46;
                break;
            }
            case 13: {
                FOutBuffer[6] = 47;
                break;
            }
            case 20: {
                FOutBuffer[6] = 71;
                break;
            }
        }
        // send the alert, encrypted in states 9 to 12
        int stateOrdinal = FSSL3State.fpcOrdinal();
        // In these states the alert passes through the record MAC and cipher. Otherwise its 2
        // bytes are sent in the clear.
        if (stateOrdinal >= 9 && stateOrdinal <= 12)
            ssl3SendEncrypted(TSSL3ContentType.ctAlert, 2);
        else
            ssl3SendOnRecordLayer(TSSL3ContentType.ctAlert, FOutBuffer, 5, 2);
        // Only a warning with description code 0 (close notify) closes the connection here. Fatal
        // alerts leave closing to the caller.
        if ((alertLevel.fpcOrdinal() == 0) && (alertCode.fpcOrdinal() == 0))
            doCloseConnection(TSBCloseReason.crClose);
    }

	protected final void ssl3ParseOnRecordLayer(byte[] data, int size, TSSL3ContentType contentType)
	{
		byte[] aData = new byte[0];
		
		if (!FNegotiationFailed && contentType.fpcOrdinal() != 5)
		{
			try
			{
				aData = (byte[])system.fpc_setlength_dynarr_generic(aData, new byte[size], false, true);
				SBBufferUtils.sbMove(data, 0, aData, 0, size);
				
				if (FSSL3State.fpcOrdinal() == 12 || FSSL3State.fpcOrdinal() == 10 || FSecureHandshake)
				{ 
					TSBEncryptAlgorithm encryptAlgorithm;
					int ivSize, hashSize;
					
					if (!FSecureHandshake)
					{
						encryptAlgorithm = FSSL3CurrentCipherSuite.EncryptAlgorithm;
						ivSize = FSSL3CurrentCipherSuite.IVSize & 255;
						hashSize = FSSL3CurrentCipherSuite.HashSize & 255;
					}
					else
					{
						encryptAlgorithm = FSSL3PrevCipherSuite.EncryptAlgorithm;
						ivSize = FSSL3PrevCipherSuite.IVSize & 255;
						hashSize = FSSL3PrevCipherSuite.HashSize & 255;
					}
					
					if (encryptAlgorithm.fpcOrdinal() != 0)
					{
						byte[][] aDataRef = new byte[1][];
						system.fpc_initialize_array_dynarr(aDataRef, 0);
						aDataRef[0] = aData;
						ssl3DecryptRecord(aData, aDataRef);
						aData = aDataRef[0];
					}
					
					boolean macValid = ssl3VerifyMAC(aData, contentType);
					
					// block ciphers carry a padding length byte at the end of the record
					int paddingLen;
					boolean paddingValid;
					if (ivSize <= 0)
					{
						paddingLen = -1;
						paddingValid = true;
					}
					else
					{
						paddingLen = aData[size - 1] & 255;
						paddingValid = ivSize - 1 >= paddingLen;
					}
					
					int contentLen = size - hashSize - paddingLen - 1;
					if (!paddingValid || !macValid || contentLen < 0)
					{
						ssl3SendAlert(TSBAlertLevel.alFatal, TSBAlertDescription.adBadRecordMac);
						doError(SBSSLCommon.convertAlertDescriptionToErrorCode(TSBAlertDescription.adBadRecordMac), true, false);
						doCloseConnection(TSBCloseReason.crError);
						return;
					}
					
					aData = (byte[])system.fpc_setlength_dynarr_generic(aData, new byte[contentLen], false, true);
				}
				
				int typeOrdinal = contentType.fpcOrdinal();
				if (typeOrdinal == 0)
				{
					ssl3ParseOnChangeCipherSpecLayer();
				}
				else if (typeOrdinal == 1)
				{
					if (aData != null && aData.length >= 2)
					{
						TSBAlertDescription tempAlertDesc = SBSSLCommon.convertSSLError((byte)(aData[1] & 255));
						
						if ((aData[0] & 255) != 1 || tempAlertDesc.fpcOrdinal() != 0)
						{
							doError(SBSSLCommon.convertAlertDescriptionToErrorCode(tempAlertDesc), (aData[0] & 255) == 2, true);
							doCloseConnection(TSBCloseReason.crError);
						}
						else
						{
							doCloseConnection(TSBCloseReason.crClose);
							FSessionClosed = true;
						}
					}
					else
					{
						doCloseConnection(TSBCloseReason.crError);
					}
				}
				else if (typeOrdinal == 2)
				{
					ssl3ParseOnHandshakeLayer(aData);
				}
				else if (typeOrdinal == 3)
				{
					ssl3ParseApplicationData(aData);
				}
				
				FSSL3ServerSeqNum++;
			}
			finally
			{
				byte[][] aDataRef = new byte[1][];
				system.fpc_initialize_array_dynarr(aDataRef, 0);
				aDataRef[0] = aData;
				SBUtils.releaseArray(aDataRef);
			}
		}
		else
		{
			doError(SBSSLCommon.convertAlertDescriptionToErrorCode(TSBAlertDescription.adHandshakeFailure), true, false);
			doCloseConnection(TSBCloseReason.crError);
		}
	}

	protected final void ssl3ParseOnHandshakeLayer(byte[] data)
	{
		byte[] aData = new byte[0];
		
		try
		{
			int len = (data != null) ? data.length : 0;
			if (len >= 4)
			{
				int msgLen = ((data[1] & 255) << 16) | ((data[2] & 255) << 8) | (data[3] & 255);
				int recLen = msgLen + 4;
				
				if (recLen <= len)
				{
					if ((data[0] & 255) != 20)
					{
						tls1AddToHash(data, 0, recLen);
					}
					
					int hsType = data[0] & 255;
					byte[] body = (byte[])system.fpc_setlength_dynarr_generic(data, new byte[msgLen], false, true);
					SBBufferUtils.sbMove(data, 4, body, 0, (body != null) ? body.length : 0);
					
					switch (hsType) 
					{
					case 0:
						ssl3ParseServerHelloRequest();
						break;
						
					case 2:
						ssl3ParseServerHello(body);
						break;
						
					case 11:
						ssl3ParseCertificate(body);
						break;
						
					case 12:
						ssl3ParseServerKeyExchange(body);
						break;
						
					case 13:
						ssl3ParseCertificateRequest(body);
						break;
						
					case 14:
						ssl3ParseServerHelloDone();
						break;
						
					case 20:
						ssl3ParseServerFinished(body);
						break;
						
					default:
						ssl3SendAlert(TSBAlertLevel.alFatal, TSBAlertDescription.adHandshakeFailure);
						doError(SBSSLCommon.convertAlertDescriptionToErrorCode(TSBAlertDescription.adHandshakeFailure), true, false);
						doCloseConnection(TSBCloseReason.crError);
						break;
					}
					
					// further handshake messages may follow in the same record
					if (recLen < len)
					{
						int restLen = len - msgLen - 4;
						byte[] rest = (byte[])system.fpc_setlength_dynarr_generic(body, new byte[restLen], false, true);
						SBBufferUtils.sbMove(data, recLen, rest, 0, restLen);
						
						ssl3ParseOnHandshakeLayer(rest);
					}
				}
				else
				{
					ssl3SendAlert(TSBAlertLevel.alFatal, TSBAlertDescription.adHandshakeFailure);
					doError(SBSSLCommon.convertAlertDescriptionToErrorCode(TSBAlertDescription.adHandshakeFailure), true, false);
					doCloseConnection(TSBCloseReason.crError);
				}
			}
			else
			{
				ssl3SendAlert(TSBAlertLevel.alFatal, TSBAlertDescription.adHandshakeFailure);
				doError(SBSSLCommon.convertAlertDescriptionToErrorCode(TSBAlertDescription.adHandshakeFailure), true, false);
				doCloseConnection(TSBCloseReason.crError);
			}
		}
		finally
		{
			byte[][] aDataRef = new byte[1][];
			system.fpc_initialize_array_dynarr(aDataRef, 0);
			aDataRef[0] = aData;
			SBUtils.releaseArray(aDataRef);
		}
	}

	protected final void ssl3ParseOnChangeCipherSpecLayer()
	{
		FSSL3State = TSSL3State.st3ServerChangeCipherSpecReceived;
		
		if (!FRenegotiating)
		{		
			if (FSecureHandshake)
			{
				ssl3SetInputKeys();
			}
			FSSL3ServerSeqNum = -1;
		}
		else
		{
			ssl3CalculateKeys();
			FSSL3ServerSeqNum = -1;
		}
	}

	protected final void ssl3ParseServerHello(byte[] data)
	{
		if (data != null && data.length >= 2)
		{
			byte major = data[0];
			if ((major & 255) == 2 && (data[1] & 255) == 0)
			{
				ssl3SendAlert(TSBAlertLevel.alFatal, TSBAlertDescription.adInsufficientSecurity);
				doError(SBSSLCommon.convertAlertDescriptionToErrorCode(TSBAlertDescription.adInsufficientSecurity), true, false);
				doCloseConnection(TSBCloseReason.crError);
			}
			else if ((major & 255) == 3 && (data[1] & 255) == 0)
			{
				FVersion = 2;
				if (data.length >= 35)
				{
					SBBufferUtils.sbMove(data, 2, FSSL3ServerRandom, 0, 32);
					int sessionIdLen = data[34] & 255;
					if (sessionIdLen <= 32 && sessionIdLen + 37 <= data.length)
					{
						// a different session ID means the server does not resume the session
						if (FRenegotiating && !SBBufferUtils.compareMem(FSSL3SessionID, 0, data, 35, sessionIdLen))
						{
							FRenegotiating = false;
							FKeyAvailable = false;
						}
						FSSL3SessionID = (byte[])system.fpc_setlength_dynarr_generic(FSSL3SessionID, new byte[sessionIdLen], false, true);
						SBBufferUtils.sbMove(data, 35, FSSL3SessionID, 0, sessionIdLen);
						FSSL3CurrentCipherSuite.First = (byte)(data[sessionIdLen + 35] & 255);
						FSSL3CurrentCipherSuite.Second = (byte)(data[sessionIdLen + 36] & 255);
						ssl3GetCipherSuite((byte)(FSSL3CurrentCipherSuite.First & 255), (byte)(FSSL3CurrentCipherSuite.Second & 255));
						if (!getCipherSuite(FSSL3CurrentCipherSuite.Index))
						{
							ssl3SendAlert(TSBAlertLevel.alFatal, TSBAlertDescription.adIllegalParameter);
							doError(SBSSLCommon.convertAlertDescriptionToErrorCode(TSBAlertDescription.adIllegalParameter), true, false);
							doCloseConnection(TSBCloseReason.crError);
						}
						else
						{
							FSSL3State = TSSL3State.st3ServerHelloReceived;
						}
					}
					else
					{
						ssl3SendAlert(TSBAlertLevel.alFatal, TSBAlertDescription.adIllegalParameter);
						doError(SBSSLCommon.convertAlertDescriptionToErrorCode(TSBAlertDescription.adIllegalParameter), true, false);
						doCloseConnection(TSBCloseReason.crError);
					}
				}
				else
				{
					ssl3SendAlert(TSBAlertLevel.alFatal, TSBAlertDescription.adIllegalParameter);
					doError(SBSSLCommon.convertAlertDescriptionToErrorCode(TSBAlertDescription.adIllegalParameter), true, false);
					doCloseConnection(TSBCloseReason.crError);
				}
			}
			else
			{
				ssl3SendAlert(TSBAlertLevel.alFatal, TSBAlertDescription.adIllegalParameter);
				doError(SBSSLCommon.convertAlertDescriptionToErrorCode(TSBAlertDescription.adIllegalParameter), true, false);
				doCloseConnection(TSBCloseReason.crError);
			}
		}
		else
		{
			ssl3SendAlert(TSBAlertLevel.alFatal, TSBAlertDescription.adIllegalParameter);
			doError(SBSSLCommon.convertAlertDescriptionToErrorCode(TSBAlertDescription.adIllegalParameter), true, false);
			doCloseConnection(TSBCloseReason.crError);
		}
	}

	protected final void ssl3ParseCertificate(byte[] data)
	{
		try
		{
			byte[] tempData = new byte[0];
			try
			{
				FSSL3State = TSSL3State.st3CertificateReceived;
				if (data != null && data.length >= 3)
				{
					int len = data.length;
					TElMemoryCertStorage storage = new TElMemoryCertStorage(null);
					try
					{
						int totalLen = ((data[0] & 255) << 16) | ((data[1] & 255) << 8) | (data[2] & 255);
						int processed = 0;
						int pos = 3;
						
						while (processed < totalLen)
						{
							if (len < pos + 3)
							{
								sslSendAlert(TSBAlertLevel.alFatal, TSBAlertDescription.adBadCertificate);
								doError(SBSSLCommon.convertAlertDescriptionToErrorCode(TSBAlertDescription.adBadCertificate), true, false);
								doCloseConnection(TSBCloseReason.crError);
								return;
							}
							int certLen = ((data[pos] & 255) << 16) | ((data[pos + 1] & 255) << 8) | (data[pos + 2] & 255);
							int certStart = pos + 3;
							if (len < certLen + certStart)
							{
								sslSendAlert(TSBAlertLevel.alFatal, TSBAlertDescription.adBadCertificate);
								doError(SBSSLCommon.convertAlertDescriptionToErrorCode(TSBAlertDescription.adBadCertificate), true, false);
								doCloseConnection(TSBCloseReason.crError);
								return;
							}
							
							try
							{
								tempData = (byte[])system.fpc_setlength_dynarr_generic(tempData, new byte[certLen], false, true);
								SBBufferUtils.sbMove(data, certStart, tempData, 0, certLen);
								TElX509Certificate tempCert = SBX509.certificateFromBuffer(tempData);
								storage.add(tempCert, true);
							}
							catch (Exception e)
							{
								if (SBBaseClasses.defaultExceptionHandler(e, getInternalObjectID()))
								{
									throw e;
								}
								sslSendAlert(TSBAlertLevel.alFatal, TSBAlertDescription.adBadCertificate);
								doError(SBSSLCommon.convertAlertDescriptionToErrorCode(TSBAlertDescription.adBadCertificate), true, false);
								doCloseConnection(TSBCloseReason.crError);
								return;
							}
							
							pos += certLen + 3;
							processed += certLen + 3;
						}
						
						if (FChain != null)
						{
							Object[] chainRef = {FChain};
							SBUtils.freeAndNil(chainRef);
							FChain = (TElX509CertificateChain)chainRef[0];
						}
						FChain = storage.buildChain(0, false);
						
						if (getChain() != null)
						{
							TElX509CertificateValidateResult VR = new TElX509CertificateValidateResult();
							if (!FAutoValidateCertificates && FOnCertificateValidate.method.code != null)
							{
								// validate each certificate from the end of the chain until one fails
								int count = getChain().getCount();
								if (count - 1 >= 0)
								{
									do
									{
										count--;
										VR.Validity = TSBCertificateValidity.cvInvalid;
										VR.Reason = 0;
										doCertificateValidate(getChain().getCertificate(count), VR);
									}
									while (VR.Validity.fpcOrdinal() == 0 && count > 0);
								}
							}
							else
							{
								VR.Validity = TSBCertificateValidity.cvInvalid;
								VR.Reason = 0;
								validateServerChain(getChain(), VR);
							}
							
							if (VR.Validity.fpcOrdinal() == 0)
							{
								getKeyFromCertificate(getChain().getCertificate(0).getCertificateBinary(), false);
							}
							else
							{
								TSBAlertDescription desc = SBSSLCommon.getAlertDescriptionFromValidityReason(VR.Reason);
								sslSendAlert(TSBAlertLevel.alFatal, desc);
								FNegotiationFailed = true;
								doError(SBSSLCommon.convertAlertDescriptionToErrorCode(desc), true, false);
								doCloseConnection(TSBCloseReason.crError);
							}
						}
					}
					finally
					{
						Object[] storageRef = {storage};
						SBUtils.freeAndNil(storageRef);
					}
				}
				else
				{
					ssl3SendAlert(TSBAlertLevel.alFatal, TSBAlertDescription.adIllegalParameter);
					doError(SBSSLCommon.convertAlertDescriptionToErrorCode(TSBAlertDescription.adIllegalParameter), true, false);
					doCloseConnection(TSBCloseReason.crError);
				}
			}
			finally
			{
				byte[][] tempDataRef = new byte[1][];
				system.fpc_initialize_array_dynarr(tempDataRef, 0);
				tempDataRef[0] = tempData;
				SBUtils.releaseArray(tempDataRef);
			}
		}
		catch (Throwable e)
		{
			throw rethrow$(e);
		}
	}

	protected final void ssl3ParseCertificateRequest(byte[] buf)
	{
		TClientCertificateType CertificateType;
		int Index;
		int CertificateLength;
		int PrivateKeyLength;
		
		CertificateType = TClientCertificateType.ccRSA;

		// buf[0] counts the certificate types listed after it, so buf needs buf[0] + 1 bytes. With
		// buf[0] = 2, the types are bytes 1..2 and the CA list starts at offset 3.
		if ((buf == null) || (buf.length < 1) || (((buf == null) ? 0 : buf.length) < (((buf[0]) & 0xff) + 1)))
		{
			sslSendAlert(TSBAlertLevel.alFatal, TSBAlertDescription.adHandshakeFailure);
			this.doError(SBSSLCommon.convertAlertDescriptionToErrorCode(TSBAlertDescription.adHandshakeFailure), true, false);
			doCloseConnection(TSBCloseReason.crError);
			return;
		}

		if (!processAcceptableCAs(buf, ((buf[0]) & 0xff) + 1, ((buf == null) ? 0 : buf.length) - (((buf[0]) & 0xff) + 1)))
		{
			sslSendAlert(TSBAlertLevel.alFatal, TSBAlertDescription.adHandshakeFailure);
			this.doError(SBSSLCommon.convertAlertDescriptionToErrorCode(TSBAlertDescription.adHandshakeFailure), true, false);
			doCloseConnection(TSBCloseReason.crError);
			return;
		}
		FCertificateRequestReceived = true;
		FConnectionInfo.setClientAuthRequested(true);
		
		// A non-empty certificate storage wins over both callbacks; the plain callback is used
		// only when no extended handler is set.
		if ((FClientCertStorage != null) && (FClientCertStorage.getCount() > 0))
		{
			copyClientCertificates();
		}
		else 
		{
			// without an extended handler the certificate is asked for through doCertificateNeeded
			if (FOnCertificateNeededEx.method.code == null)
			{
				byte[] Certificate;
				byte[] PrivateKey;
				Certificate = new byte[0];
				PrivateKey = new byte[0];
				try 
				{
					// Calculating certificate type.
					CertificateType = TClientCertificateType.ccRSA;
					// Each listed type overwrites the previous one, so only the last listed type
					// is passed on; unknown codes fall back to ccRSA.
					for (Index = 0; Index <= (buf[0] & 0xff) - 1; Index++)
					{
						if ((buf[Index + 1] & 0xff) == 1)
						CertificateType = TClientCertificateType.ccRSA;
						else 
						if ((buf[Index + 1] & 0xff) == 2)
						CertificateType = TClientCertificateType.ccDSS;
						else 
						if ((buf[Index + 1] & 0xff) == 3)
						CertificateType = TClientCertificateType.ccRSADH;
						else 
						if ((buf[Index + 1] & 0xff) == 4)
						CertificateType = TClientCertificateType.ccDSSDH;
						else 
						CertificateType = TClientCertificateType.ccRSA;
					}
					// The callback gets 4096-byte buffers and reports back how many bytes it
					// filled.
					Certificate = (byte[])system.fpc_setlength_dynarr_generic(Certificate, new byte[4096], false, true);
					CertificateLength = Certificate.length;
					PrivateKey = (byte[])system.fpc_setlength_dynarr_generic(PrivateKey, new byte[4096], false, true);
					PrivateKeyLength = PrivateKey.length;
					{
						byte[][]  tmp3 = new byte[1][];
						system.fpc_initialize_array_dynarr(tmp3, 0);
						tmp3[0] = Certificate;
						byte[][]  tmp4 = new byte[1][];
						system.fpc_initialize_array_dynarr(tmp4, 0);
						tmp4[0] = PrivateKey;
						int[]  tmp5 = new int[]{CertificateLength};
						int[]  tmp6 = new int[]{PrivateKeyLength};
						doCertificateNeeded(tmp3, tmp5, tmp4, tmp6, CertificateType);
						Certificate = tmp3[0];
						CertificateLength = tmp5[0];
						PrivateKey = tmp4[0];
						PrivateKeyLength = tmp6[0];
					}
					if (CertificateLength <= 0)
					{
						// an empty certificate is ignored
					}
					else
					{
						// A certificate without its private key cannot be used for
						// CertificateVerify, so the connection is closed.
						if (PrivateKeyLength <= 0)
						{
							this.doError(SBSSLCommon.convertAlertDescriptionToErrorCode(TSBAlertDescription.adBadCertificate), true, false);
							doCloseConnection(TSBCloseReason.crError);
							return;
						}

						try
						{
							TElX509Certificate lCert = SBX509.certificateFromBuffer(Certificate);
							lCert.loadKeyFromBuffer(PrivateKey);
							FClientCertificates.add(lCert, true);
						}
						catch (Exception E)
						{
							// Invalid certificate received
							if (SBBaseClasses.defaultExceptionHandler(E, getInternalObjectID()))
								throw E;
						}
					}
				}
				finally 
				{
					{
						byte[][] tmp7 = new byte[1][];
						system.fpc_initialize_array_dynarr(tmp7, 0);
						tmp7[0] = Certificate;
						SBUtils.releaseArray(tmp7);
						Certificate = tmp7[0];
					}
					{
						byte[][] tmp8 = new byte[1][];
						system.fpc_initialize_array_dynarr(tmp8, 0);
						tmp8[0] = PrivateKey;
						SBUtils.releaseArray(tmp8);
						PrivateKey = tmp8[0];
					}
				}
			}
			else
			{
				requestCertificateChain();
			}
		}
	}

	protected final void ssl3ParseServerKeyExchange(byte[] buf)
	{
		// Any other key exchange ordinal advances the state without parsing buf.
		if (((FSSL3CurrentCipherSuite.KeyExchangeAlgorithm.fpcOrdinal()) == 3) || ((FSSL3CurrentCipherSuite.KeyExchangeAlgorithm.fpcOrdinal()) == 4))
		{
			sslParseDHEKeyExchange(buf, 0, (buf == null) ? 0 : buf.length);
		}
		else if ((FSSL3CurrentCipherSuite.KeyExchangeAlgorithm.fpcOrdinal()) == 1)
		{
			sslParseRSAKeyExchange(buf, 0, (buf == null) ? 0 : buf.length);
		}

		FSSL3State = TSSL3State.st3ServerKeyExchangeReceived;
	}

	protected final void ssl3ParseServerHelloDone()
	{
		FSSL3State = TSSL3State.st3ServerHelloDoneReceived;
		// Messages go out in handshake order: Certificate, ClientKeyExchange, CertificateVerify,
		// ChangeCipherSpec, Finished.
		if (FCertificateRequestReceived)
		{
			if (((FSSL3CurrentCipherSuite.KeyExchangeAlgorithm.fpcOrdinal()) != 0) && ((FSSL3CurrentCipherSuite.KeyExchangeAlgorithm.fpcOrdinal()) != 4))
			ssl3SendClientCertificate();
		}
		
		if ((FSSL3CurrentCipherSuite.KeyExchangeAlgorithm.fpcOrdinal()) != 0)
			ssl3SendClientKeyExchange();
			
		// CertificateVerify is sent only when a certificate was actually loaded, because it is
		// signed with that certificate's key.
		if (FCertificateRequestReceived && (FClientCertificates.getCount() > 0))
		{
			if (((FSSL3CurrentCipherSuite.KeyExchangeAlgorithm.fpcOrdinal()) != 0) && ((FSSL3CurrentCipherSuite.KeyExchangeAlgorithm.fpcOrdinal()) != 4))
				ssl3SendCertificateVerify();
		}
		
		ssl3SendChangeCipherSpec();
		ssl3SendClientFinished();
	}

	protected final void ssl3ParseServerHelloRequest()
	{
		if (!doRenegotiationRequest())
		{
			// A refused renegotiation sends only a warning, and the error is reported as
			// non-fatal, so the connection stays open.
			ssl3SendAlert(TSBAlertLevel.alWarning, TSBAlertDescription.adNoRenegotiation);
			this.doError(SBSSLCommon.convertAlertDescriptionToErrorCode(TSBAlertDescription.adNoRenegotiation), false, false);
		}
		else
		{
			// Marks that records keep using the previous cipher suite until the new one takes
			// over.
			FSecureHandshake = true;
			FByteHandshakeBufferIndex = 0;
			ssl3SendClientHello();
		}
	}

	protected final void ssl3ParseServerFinished(byte[] buf)
	{
		byte[] hash = new byte[0];
		byte[] ssl3Hdr = new byte[0];
		try 
		{
			
			// The 36-byte Finished digest is the SSL 3.0 MD5 (16) plus SHA-1 (20) digest over the
			// handshake so far, computed before buf itself is hashed.
			ssl3Hdr = (byte[])system.fpc_setlength_dynarr_generic(ssl3Hdr, new byte[4], false, true);
			hash = (byte[])system.fpc_setlength_dynarr_generic(hash, new byte[36], false, true);
			{
				byte[][]  tmp9 = new byte[1][];
				system.fpc_initialize_array_dynarr(tmp9, 0);
				tmp9[0] = hash;
				ssl3CalculateFinishedDigest(TSBRole.sServer, tmp9, 0);
				hash = tmp9[0];
			}
			
			if ((buf == null) || (((buf == null) ? 0 : buf.length) != 36) || !SBBufferUtils.compareMem(hash, 0, buf, 0, 36))
			{
				ssl3SendAlert(TSBAlertLevel.alFatal, TSBAlertDescription.adHandshakeFailure);
				this.doError(SBSSLCommon.convertAlertDescriptionToErrorCode(TSBAlertDescription.adHandshakeFailure), true, false);
				doCloseConnection(TSBCloseReason.crError);
				return;
			}
			
			// Only the last state survives; the connection goes straight to data transfer.
			FSSL3State = TSSL3State.st3ServerFinishedReceived;
			FSSL3State = TSSL3State.st3EncryptedDataTransfer;
			
			// FActive is set before the open notification so handlers see an active connection.
			FActive = true;
			
			if (!FRenegotiating)
			{
				doOpenConnectionInternal();
			}
			else
			{
				// refreshing hash with a server Finished message content...
				ssl3Hdr[0] = 0x14;
				ssl3Hdr[1] = 0;
				ssl3Hdr[2] = 0;
				ssl3Hdr[3] = (byte)(((buf == null) ? 0 : buf.length) & 0xff);
				ssl3AddToHash(ssl3Hdr, 0, 4);
				ssl3AddToHash(buf, 0, (buf == null) ? 0 : buf.length);
				
				// now we're ready to send out response messages...
				ssl3SendChangeCipherSpec();
				ssl3SendClientFinished();
				
				// renegotiation complete.
				doOpenConnectionInternal();
			}
		}
		finally 
		{
			{
				byte[][] tmp10 = new byte[1][];
				system.fpc_initialize_array_dynarr(tmp10, 0);
				tmp10[0] = hash;
				SBUtils.releaseArray(tmp10);
				hash = tmp10[0];
			}
		}
	}

	protected final void ssl3ParseApplicationData(byte[] buf)
	{
		doData(buf);
	}

	protected final void ssl3DecryptRecord(byte[] buf, byte[][] outbuf)
	{
		int len = (buf == null) ? 0 : buf.length;
		int outsize = len;

		byte[][] decBuf = new byte[1][];
		system.fpc_initialize_array_dynarr(decBuf, 0);
		decBuf[0] = FDecBuffer;
		// FDecBuffer is reused across records and may be replaced by decryptUpdate. outbuf[0] must
		// already have room for outsize bytes.
		outsize = FInputCrypto.decryptUpdate(buf, 0, len, decBuf, 0, outsize);
		FDecBuffer = decBuf[0];

		SBBufferUtils.sbMove(FDecBuffer, 0, outbuf[0], 0, outsize);
	}

	protected final boolean ssl3VerifyMAC(byte[] buf, TSSL3ContentType ContentType)
	{
		byte[] mac;
		boolean result;
		int PaddingLength;
		int dataLength;
		TSBDigestAlgorithm da;
		TSBEncryptAlgorithm ea;
		int hs;
		
		PaddingLength = 0;
		mac = new byte[0];
		da = TSBDigestAlgorithm.daNULL;
		ea = TSBEncryptAlgorithm.eaNULL;
		
		try 
		{
			result = false;

			// During a renegotiation handshake, incoming records are still protected by the
			// previous suite, so their MAC is checked with its parameters.
			if (!FSecureHandshake)
			{
				da = FSSL3CurrentCipherSuite.DigestAlgorithm;
				ea = FSSL3CurrentCipherSuite.EncryptAlgorithm;
				hs = FSSL3CurrentCipherSuite.HashSize & 0xff;
			}
			else
			{
				da = FSSL3PrevCipherSuite.DigestAlgorithm;
				ea = FSSL3PrevCipherSuite.EncryptAlgorithm;
				hs = FSSL3PrevCipherSuite.HashSize & 0xff;
			}

			if (da.fpcOrdinal() == 0)
			{
				result = true;
			}
			else
			{
				// Records that cannot hold even the padding-length byte are rejected before any
				// index into buf.
				if ((buf == null) || (buf.length < 1)) return result;
				
				if ((ea.fpcOrdinal() != 1) && (ea.fpcOrdinal() != 0))
				{
					// block padding exists
					PaddingLength = (buf[buf.length - 1] & 0xff) + 1;
				}

				mac = (byte[])system.fpc_setlength_dynarr_generic(mac, new byte[20], false, true);
				
				// The MAC sits just before the padding. With 64 bytes, hs 20 and a last byte of 11
				// (padding 12), dataLength is 32 and the MAC is bytes 32..51.
				dataLength = buf.length - hs - PaddingLength;
				if ((dataLength >= 0) && (buf.length > dataLength))
				{
					byte[][] tmp11 = new byte[1][];
					system.fpc_initialize_array_dynarr(tmp11, 0);
					tmp11[0] = mac;
					int[] tmp12 = new int[]{mac.length};
					ssl3CalculateMACData(buf, 0, dataLength, ContentType, TSBRole.sServer, tmp11, 0, tmp12);
					mac = tmp11[0];

					// A MAC whose computed length differs from the suite's hash size never
					// matches.
					if (tmp12[0] != hs)
					{
						result = false;
					}
					else
					{
						result = SBBufferUtils.compareMem(buf, dataLength, mac, 0, tmp12[0]);
					}
				}
				else
				{
					// bad padding: the MAC is still calculated and compared, but the record is rejected
					dataLength = (int)SBUtils.max(buf.length - hs, 0L);
					byte[][] tmp11 = new byte[1][];
					system.fpc_initialize_array_dynarr(tmp11, 0);
					tmp11[0] = mac;
					int[] tmp12 = new int[]{mac.length};
					ssl3CalculateMACData(buf, 0, dataLength, ContentType, TSBRole.sServer, tmp11, 0, tmp12);
					mac = tmp11[0];
					SBBufferUtils.compareMem(mac, 0, mac, 0, tmp12[0]);
					result = false;
				}
			}
		}
		finally 
		{
			{
				byte[][] tmp13 = new byte[1][];
				system.fpc_initialize_array_dynarr(tmp13, 0);
				tmp13[0] = mac;
				SBUtils.releaseArray(tmp13);
				mac = tmp13[0];
			}
		}
		return result;
	}

	protected final void ssl3CalculateSingleKeyBlock(byte[] Prefix, byte[][] KeyBlock)
	{
		byte[] sha1Hash;
		byte[] md5Hash;
		
		sha1Hash = new byte[0];
		md5Hash = new byte[0];
		
		try
		{
			TElHashFunction sha1 = new TElHashFunction( 28929, (TElCustomCryptoProvider) null );
			TElHashFunction md5 = new TElHashFunction( 28930, (TElCustomCryptoProvider) null );
        
			try{
			    sha1.update( Prefix, 0, Prefix==null?0:Prefix.length);
			    sha1.update( FSSL3MasterSecret, 0, 48);
			    sha1.update( FSSL3ServerRandom, 0, 32);
			    sha1.update( FSSL3ClientRandom, 0, 32);

			    sha1Hash = sha1.finish();
        
			    md5.update( FSSL3MasterSecret, 0, 48);
			    md5.update( sha1Hash, 0, 20);

			    md5Hash = md5.finish();
			} finally {
			    Object[] tmp14 = {sha1};
			    SBUtils.freeAndNil(tmp14);
			    sha1 = (TElHashFunction) tmp14[0];
			    Object[] tmp15 = {md5};
			    SBUtils.freeAndNil(tmp15);
			    md5 = (TElHashFunction) tmp15[0];
			}

			// filling first (and the only in this case) part of the key block...
			KeyBlock[0] = (byte[])system.fpc_setlength_dynarr_generic(KeyBlock[0], new byte[16], false, true);
			SBBufferUtils.sbMove(md5Hash, 0, KeyBlock[0], 0, 16);
		}
		finally
		{
			{
				byte[][] tmp16 = new byte[1][];
				system.fpc_initialize_array_dynarr(tmp16, 0);
				tmp16[0] = sha1Hash;
				SBUtils.releaseArray(tmp16);
				sha1Hash = tmp16[0];
			}
			{
				byte[][] tmp17 = new byte[1][];
				system.fpc_initialize_array_dynarr(tmp17, 0);
				tmp17[0] = md5Hash;
				SBUtils.releaseArray(tmp17);
				md5Hash = tmp17[0];
			}
		}
	}

	/**
	 * Represents the SSL client transport.
	 */
	protected final void ssl3CalculateKeys()		
	{
		byte[][] sub_keys;
		byte[] sub_key;
		byte[] key_block;
		byte[] md5Hash;
		byte[] shaHash;
		TElHashFunction md5;
		TElHashFunction sha_1;
		byte[] prefix;
		int md5_mark;
		int pre_master_len;
		int i;
		int key_block_count;
		byte[] pre_master_secret;
		int cipher_alg;

		md5Hash = new byte[0];
		shaHash = new byte[0];
		md5 = null;
		sha_1 = null;
		sub_key = new byte[0];
		key_block = new byte[144];
		prefix = new byte[0];
		pre_master_secret = new byte[0];

		try
		{
			prefix = (byte[])system.fpc_setlength_dynarr_generic(prefix, new byte[3], false, true);

			if (!FRenegotiating)
			{
				if (FSSL3CurrentCipherSuite.KeyExchangeAlgorithm.fpcOrdinal() == 1)
				{
					pre_master_secret = FSSL3PreMasterSecret;
					pre_master_len = 48;
				}
				else
				{
					if (FSSL3CurrentCipherSuite.KeyExchangeAlgorithm.fpcOrdinal() == 3 || FSSL3CurrentCipherSuite.KeyExchangeAlgorithm.fpcOrdinal() == 4 || FSSL3CurrentCipherSuite.KeyExchangeAlgorithm.fpcOrdinal() == 2)
					{
						pre_master_secret = FSSL3DHPreMasterSecret;
						pre_master_len = (pre_master_secret != null) ? (pre_master_secret.length) : 0;
					}
					else
					{
						pre_master_secret = FSSL3PreMasterSecret;
						pre_master_len = 0;
					}
				}
				
				sha_1 = new TElHashFunction(28929, (TElCustomCryptoProvider) null);
				md5 = new TElHashFunction(28930, (TElCustomCryptoProvider) null);
				try
				{
					SBBufferUtils.sbMove(SBSSLCommon.SingleKeys[0], 0, prefix, 0, 1);
					sha_1.update(prefix, 0, 1);
					sha_1.update(pre_master_secret, 0, pre_master_len);
					sha_1.update(FSSL3ClientRandom, 0, 32);
					sha_1.update(FSSL3ServerRandom, 0, 32);
					md5.update(pre_master_secret, 0, pre_master_len);
					shaHash = sha_1.finish();
					md5.update(shaHash, 0, (byte) 20);
					md5Hash = md5.finish();
					SBBufferUtils.sbMove(md5Hash, 0, FSSL3MasterSecret, 0, 16);
					sha_1.reset();
					SBBufferUtils.sbMove(SBSSLCommon.SingleKeys[1], 0, prefix, 0, 2);
					sha_1.update(prefix, 0, 2);
					sha_1.update(pre_master_secret, 0, pre_master_len);
					sha_1.update(FSSL3ClientRandom, 0, 32);
					sha_1.update(FSSL3ServerRandom, 0, 32);
					md5.reset();
					md5.update(pre_master_secret, 0, pre_master_len);
					shaHash = sha_1.finish();
					md5.update(shaHash, 0, (byte) 20);
					md5Hash = md5.finish();
					SBBufferUtils.sbMove(md5Hash, 0, FSSL3MasterSecret, 16, 16);
					sha_1.reset();
					SBBufferUtils.sbMove(SBSSLCommon.SingleKeys[2], 0, prefix, 0, 3);
					sha_1.update(prefix, 0, 3);
					sha_1.update(pre_master_secret, 0, pre_master_len);
					sha_1.update(FSSL3ClientRandom, 0, 32);
					sha_1.update(FSSL3ServerRandom, 0, 32);
					md5.reset();
					md5.update(pre_master_secret, 0, pre_master_len);
					shaHash = sha_1.finish();
					md5.update(shaHash, 0, (byte) 20);
					md5Hash = md5.finish();
					SBBufferUtils.sbMove(md5Hash, 0, FSSL3MasterSecret, 32, 16);
				}
				finally
				{
					{
						Object[] tempObj = {sha_1};
						SBUtils.freeAndNil(tempObj);
						sha_1 = (TElHashFunction)tempObj[0];
					}

					{
						Object[] tempObj1 = {md5};
						SBUtils.freeAndNil(tempObj1);
						md5 = (TElHashFunction)tempObj1[0];
					}

				}
			}


			if (FSSL3CurrentCipherSuite.EncryptAlgorithm.fpcOrdinal() == 7)
				key_block_count = 9;
			else
				key_block_count = 7;

			// the key block is assembled from 16-byte blocks
			for (i = 0; i <= key_block_count - 1; i++)
			{
				sub_key = (byte[])system.fpc_setlength_dynarr_generic(sub_key, new byte[i + 1], false, true);
				SBBufferUtils.sbMove(SBSSLCommon.SingleKeys[i], 0, sub_key, 0, sub_key != null ? sub_key.length : 0);
				sub_keys = new byte[][]{ sub_key };
				ssl3CalculateSingleKeyBlock(sub_key, sub_keys);
				sub_key = sub_keys[0];
				SBBufferUtils.sbMove(sub_key, 0, key_block, (i << 4), sub_key != null ? sub_key.length : 0);
			}

			FSSL3ClientWriteMACSecret = (byte[])system.fpc_setlength_dynarr_generic(FSSL3ClientWriteMACSecret, new byte[FSSL3CurrentCipherSuite.HashSize & 0xFF], false, true);
			SBBufferUtils.sbMove(key_block, 0, FSSL3ClientWriteMACSecret, 0, FSSL3CurrentCipherSuite.HashSize & 0xFF);

			md5_mark = (FSSL3CurrentCipherSuite.HashSize & 0xFF);
			if (!FSecureHandshake)
			{
				FSSL3ServerWriteMACSecret = (byte[])system.fpc_setlength_dynarr_generic(FSSL3ServerWriteMACSecret, new byte[FSSL3CurrentCipherSuite.HashSize & 0xFF], false, true);
				SBBufferUtils.sbMove(key_block, md5_mark, FSSL3ServerWriteMACSecret, 0, FSSL3CurrentCipherSuite.HashSize & 0xFF);
			}
			else
			{
				FSSL3TempServerWriteMACSecret = (byte[])system.fpc_setlength_dynarr_generic(FSSL3TempServerWriteMACSecret, new byte[FSSL3CurrentCipherSuite.HashSize & 0xFF], false, true);
				SBBufferUtils.sbMove(key_block, md5_mark, FSSL3TempServerWriteMACSecret, 0, FSSL3CurrentCipherSuite.HashSize & 0xFF);
			}

			md5_mark += (FSSL3CurrentCipherSuite.HashSize & 0xFF);
			FSSL3ClientWriteKey = (byte[])system.fpc_setlength_dynarr_generic(FSSL3ClientWriteKey, new byte[FSSL3CurrentCipherSuite.KeySize & 0xFF], false, true);
			FSSL3ServerWriteKey = (byte[])system.fpc_setlength_dynarr_generic(FSSL3ServerWriteKey, new byte[FSSL3CurrentCipherSuite.KeySize & 0xFF], false, true);
			SBBufferUtils.sbMove(key_block, md5_mark, FSSL3ClientWriteKey, 0, FSSL3CurrentCipherSuite.KeySize & 0xFF);
			md5_mark += (FSSL3CurrentCipherSuite.KeySize & 0xFF);
			SBBufferUtils.sbMove(key_block, md5_mark, FSSL3ServerWriteKey, 0, FSSL3CurrentCipherSuite.KeySize & 0xFF);
			md5_mark += (FSSL3CurrentCipherSuite.KeySize & 0xFF);
			FSSL3ClientWriteIV = (byte[])system.fpc_setlength_dynarr_generic(FSSL3ClientWriteIV, new byte[FSSL3CurrentCipherSuite.IVSize & 0xFF], false, true);
			FSSL3ServerWriteIV = (byte[])system.fpc_setlength_dynarr_generic(FSSL3ServerWriteIV, new byte[FSSL3CurrentCipherSuite.IVSize & 0xFF], false, true);
			SBBufferUtils.sbMove(key_block, md5_mark, FSSL3ClientWriteIV, 0, FSSL3CurrentCipherSuite.IVSize & 0xFF);
			md5_mark += (FSSL3CurrentCipherSuite.IVSize & 0xFF);
			SBBufferUtils.sbMove(key_block, md5_mark, FSSL3ServerWriteIV, 0, FSSL3CurrentCipherSuite.IVSize & 0xFF);

			if (FSSL3CurrentCipherSuite.Exportable)
			{
				md5 = new TElHashFunction(28930, (TElCustomCryptoProvider) null);
				try
				{
					md5.update(FSSL3ClientWriteKey, 0, FSSL3ClientWriteKey != null ? FSSL3ClientWriteKey.length : 0);
					md5.update(FSSL3ClientRandom, 0, 32);
					md5.update(FSSL3ServerRandom, 0, 32);
					md5Hash = md5.finish();
					FSSL3ClientWriteKey = (byte[])system.fpc_setlength_dynarr_generic(FSSL3ClientWriteKey, new byte[16], false, true);
					SBBufferUtils.sbMove(md5Hash, 0, FSSL3ClientWriteKey, 0, FSSL3ClientWriteKey != null ? FSSL3ClientWriteKey.length : 0);
					md5.reset();
					md5.update(FSSL3ServerWriteKey, 0, FSSL3ServerWriteKey != null ? FSSL3ServerWriteKey.length : 0);
					md5.update(FSSL3ServerRandom, 0, 32);
					md5.update(FSSL3ClientRandom, 0, 32);
					md5Hash = md5.finish();
					FSSL3ServerWriteKey = (byte[])system.fpc_setlength_dynarr_generic(FSSL3ServerWriteKey, new byte[16], false, true);
					SBBufferUtils.sbMove(md5Hash, 0, FSSL3ServerWriteKey, 0, FSSL3ServerWriteKey != null ? FSSL3ServerWriteKey.length : 0);
					if (FSSL3CurrentCipherSuite.EncryptAlgorithm.fpcOrdinal() == 3)
					{
						FSSL3ClientWriteKey = (byte[])system.fpc_setlength_dynarr_generic(FSSL3ClientWriteKey, new byte[8], false, true);
						FSSL3ServerWriteKey = (byte[])system.fpc_setlength_dynarr_generic(FSSL3ServerWriteKey, new byte[8], false, true);
					}

					md5.reset();
					md5.update(FSSL3ClientRandom, 0, 32);
					md5.update(FSSL3ServerRandom, 0, 32);
					md5Hash = md5.finish();
					FSSL3ClientWriteIV = (byte[])system.fpc_setlength_dynarr_generic(FSSL3ClientWriteIV, new byte[8], false, true);
					SBBufferUtils.sbMove(md5Hash, 0, FSSL3ClientWriteIV, 0, (byte) 8);
					md5.reset();
					md5.update(FSSL3ServerRandom, 0, 32);
					md5.update(FSSL3ClientRandom, 0, 32);
					md5Hash = md5.finish();
				}
				finally
				{
					{
						Object[] tempObj2 = {md5};
						SBUtils.freeAndNil(tempObj2);
						md5 = (TElHashFunction)tempObj2[0];
					}

				}
				FSSL3ServerWriteIV = (byte[])system.fpc_setlength_dynarr_generic(FSSL3ServerWriteIV, new byte[8], false, true);
				SBBufferUtils.sbMove(md5Hash, 0, FSSL3ServerWriteIV, 0, (byte) 8);
			}

			FSSL3ClientSeqNum = 0;

			if (FSSL3CurrentCipherSuite.EncryptAlgorithm.fpcOrdinal() == 1)
				cipher_alg = 28673;
			else
			{
				if (FSSL3CurrentCipherSuite.EncryptAlgorithm.fpcOrdinal() == 5)
					cipher_alg = 28692;
				else
				{
					if (FSSL3CurrentCipherSuite.EncryptAlgorithm.fpcOrdinal() == 2)
						cipher_alg = 28676;
					else
					{
						if (FSSL3CurrentCipherSuite.EncryptAlgorithm.fpcOrdinal() == 10)
							cipher_alg = 28704;
						else
						{
							if (FSSL3CurrentCipherSuite.EncryptAlgorithm.fpcOrdinal() == 3)
								cipher_alg = 28674;
							else
							{
								if (FSSL3CurrentCipherSuite.EncryptAlgorithm.fpcOrdinal() == 4)
									cipher_alg = 28675;
								else
								{
									if (FSSL3CurrentCipherSuite.EncryptAlgorithm.fpcOrdinal() == 6)
										cipher_alg = 28677;
									else
									{
										if (FSSL3CurrentCipherSuite.EncryptAlgorithm.fpcOrdinal() == 7)
											cipher_alg = 28679;
										else
											cipher_alg = 28682;

									}

								}

							}

						}

					}

				}

			}


			if (FOutputCrypto != null)
			{
				Object[] tempObj3 = {FOutputCrypto};
				SBUtils.freeAndNil(tempObj3);
				FOutputCrypto = (TElSymmetricCrypto)tempObj3[0];
			}
			if (FOutputKeyMaterial != null)
			{
				Object[] tempObj4 = {FOutputKeyMaterial};
				SBUtils.freeAndNil(tempObj4);
				FOutputKeyMaterial = (TElSymmetricKeyMaterial)tempObj4[0];
			}

			FOutputKeyMaterial = new TElSymmetricKeyMaterial(FCryptoProviderManager, null);
			TElSymmetricCryptoFactory tempFactory = new TElSymmetricCryptoFactory();
			try
			{
				tempFactory.setCryptoProviderManager(FCryptoProviderManager);
				FOutputCrypto = tempFactory.createInstance(cipher_alg, TSBSymmetricCryptoMode.cmDefault);
				if (FOutputCrypto == null)
				{
					doError(SBSSLCommon.convertAlertDescriptionToErrorCode(TSBAlertDescription.adIllegalParameter), true, false);
					doCloseConnection(TSBCloseReason.crError);
					return;
				}

				FOutputCrypto.setKeyMaterial(FOutputKeyMaterial);
				FOutputKeyMaterial.setKey(FSSL3ClientWriteKey);
				if (!FOutputCrypto.getIsStreamCipher())
					FOutputKeyMaterial.setIV(FSSL3ClientWriteIV);
				FOutputCrypto.setPadding(TSBSymmetricCipherPadding.cpNone);
				FOutputCrypto.initializeEncryption();

				if (!FSecureHandshake)
				{
					if (FInputCrypto != null)
					{
						Object[] tempObj5 = {FInputCrypto};
						SBUtils.freeAndNil(tempObj5);
						FInputCrypto = (TElSymmetricCrypto)tempObj5[0];
					}
					if (FInputKeyMaterial != null)
					{
						Object[] tempObj7 = {FInputKeyMaterial};
						SBUtils.freeAndNil(tempObj7);
						FInputKeyMaterial = (TElSymmetricKeyMaterial)tempObj7[0];
					}

					FInputKeyMaterial = new TElSymmetricKeyMaterial(FCryptoProviderManager, null);
					FInputCrypto = tempFactory.createInstance(cipher_alg, TSBSymmetricCryptoMode.cmDefault);
					if (FInputCrypto == null)
					{
						doError(SBSSLCommon.convertAlertDescriptionToErrorCode(TSBAlertDescription.adIllegalParameter), true, false);
						doCloseConnection(TSBCloseReason.crError);
						return;
					}

					FInputCrypto.setKeyMaterial(FInputKeyMaterial);
					FInputKeyMaterial.setKey(FSSL3ServerWriteKey);
					if (!FInputCrypto.getIsStreamCipher())
						FInputKeyMaterial.setIV(FSSL3ServerWriteIV);
					FInputCrypto.setPadding(TSBSymmetricCipherPadding.cpNone);
					FInputCrypto.initializeDecryption();
					FSSL3CurrentCipherSuite.fpcDeepCopy(FSSL3PrevCipherSuite);
				}
			}
			finally
			{
				{
					Object[] tempObj6 = {tempFactory};
					SBUtils.freeAndNil(tempObj6);
					tempFactory = (TElSymmetricCryptoFactory)tempObj6[0];
				}

			}
		}
		finally
		{
			{
				byte[][] tempArrHlp = new byte[][]{md5Hash};
				SBUtils.releaseArray(tempArrHlp);
				md5Hash = tempArrHlp[0];
			}

			{
				byte[][] tempArrHlp2 = new byte[][]{shaHash};
				SBUtils.releaseArray(tempArrHlp2);
				shaHash = tempArrHlp2[0];
			}

			{
				byte[][] tempArrHlp5 = new byte[][]{pre_master_secret};
				SBUtils.releaseArray(tempArrHlp5);
				pre_master_secret = tempArrHlp5[0];
			}

			{
				byte[][] tempArrHlp6 = new byte[][]{sub_key};
				SBUtils.releaseArray(tempArrHlp6);
				sub_key = tempArrHlp6[0];
			}

		}
	}

	protected final void ssl3PreCalculateKeys()
	{
		int i;
		byte[] preMasterSecret = null;

		int preMasterSecretSize = 0;

		TElHashFunction MD5;
		TElHashFunction SHA1;
		byte[] digest = new byte[0];
		byte[] hash = new byte[0];
		byte[] AChar = new byte[0];
		try 
		{
			AChar = (byte[])system.fpc_setlength_dynarr_generic(AChar, new byte[3], false, true);
			if (FSSL3CurrentCipherSuite.KeyExchangeAlgorithm.fpcOrdinal() == 1)
			{
				preMasterSecret = FSSL3PreMasterSecret;
				preMasterSecretSize = 48;
			}
			else
			{
				// key exchange ordinals 2..4 use the DH pre-master secret
				if (FSSL3CurrentCipherSuite.KeyExchangeAlgorithm.fpcOrdinal() == 3 ||
			   		FSSL3CurrentCipherSuite.KeyExchangeAlgorithm.fpcOrdinal() == 4 ||
					FSSL3CurrentCipherSuite.KeyExchangeAlgorithm.fpcOrdinal() == 2)
				{
					preMasterSecret = FSSL3DHPreMasterSecret;
					preMasterSecretSize = (preMasterSecret != null) ? preMasterSecret.length : 0;
				}
				else
				{
					preMasterSecret = FSSL3PreMasterSecret;
					preMasterSecretSize = 0;
				}
			}

			SHA1 = new TElHashFunction(28929, (TElCustomCryptoProvider)null);
			MD5 = new TElHashFunction(28930, (TElCustomCryptoProvider)null);
			try
			{
				for (i = 0; i <= 2; i++)
				{
					// master secret block i: MD5(pre-master + SHA1(label + pre-master + client random + server random))
					if (i > 0)
						SHA1.reset();
					SBBufferUtils.sbMove(SBSSLCommon.SingleKeys3[i], 0, AChar, 0, i + 1);
					SHA1.update(AChar, 0, i + 1);
					SHA1.update(preMasterSecret, 0, preMasterSecretSize);
					SHA1.update(FSSL3ClientRandom, 0, 32);
					SHA1.update(FSSL3ServerRandom, 0, 32);
					if (i > 0)
						MD5.reset();
					MD5.update(preMasterSecret, 0, preMasterSecretSize);
					digest = SHA1.finish();
					MD5.update(digest, 0, 20);
					hash = MD5.finish();
					SBBufferUtils.sbMove(hash, 0, FSSL3MasterSecret, i * 16, 16);
				}
			}
			finally
			{
				Object[] tmpRefParam = {SHA1};
				SBUtils.freeAndNil(tmpRefParam);
				SHA1 = (TElHashFunction)tmpRefParam[0];
				Object[] tmpRefParam2 = {MD5};
				SBUtils.freeAndNil(tmpRefParam2);
				MD5 = (TElHashFunction)tmpRefParam2[0];
			}
		}
        finally
        {
            byte[][] tmpRefParam3 = {digest};
            SBUtils.releaseArray(tmpRefParam3);
            digest = tmpRefParam3[0];
            byte[][] tmpRefParam4 = {hash};
            SBUtils.releaseArray(tmpRefParam4);
            hash = tmpRefParam4[0];
            byte[][] tmpRefParam5 = {AChar};
            SBUtils.releaseArray(tmpRefParam5);
            AChar = tmpRefParam5[0];
        }
	}

	protected final void ssl3SetInputKeys()
	{
		TElSymmetricCryptoFactory F;
		int alg;
		int prevKeySize;
		FSSL3ServerWriteMACSecret = (byte[])system.fpc_setlength_dynarr_generic(FSSL3ServerWriteMACSecret, new byte[FSSL3CurrentCipherSuite.HashSize & 0xFF], false, true);
		prevKeySize = FSSL3CurrentCipherSuite.HashSize & 0xFF;
		if ((FSSL3TempServerWriteMACSecret != null ? FSSL3TempServerWriteMACSecret.length : 0) < prevKeySize)
			SBRandom.sbRndGenerate(FSSL3ServerWriteMACSecret, 0, FSSL3CurrentCipherSuite.HashSize & 0xFF);
		else
			SBBufferUtils.sbMove(FSSL3TempServerWriteMACSecret, 0, FSSL3ServerWriteMACSecret, 0, FSSL3CurrentCipherSuite.HashSize & 0xFF);

		if (!FSecureHandshake)
			return;

		// map the bulk cipher ordinal to the symmetric algorithm id
		if (FSSL3CurrentCipherSuite.EncryptAlgorithm.fpcOrdinal() == 1)
			alg = 28673;
		else if (FSSL3CurrentCipherSuite.EncryptAlgorithm.fpcOrdinal() == 5)
			alg = 28692;
		else if (FSSL3CurrentCipherSuite.EncryptAlgorithm.fpcOrdinal() == 3)
			alg = 28674;
		else if (FSSL3CurrentCipherSuite.EncryptAlgorithm.fpcOrdinal() == 4)
			alg = 28675;
		else if (FSSL3CurrentCipherSuite.EncryptAlgorithm.fpcOrdinal() == 2)
			alg = 28676;
		else if (FSSL3CurrentCipherSuite.EncryptAlgorithm.fpcOrdinal() == 6)
			alg = 28677;
		else if (FSSL3CurrentCipherSuite.EncryptAlgorithm.fpcOrdinal() == 7)
			alg = 28679;
		else if (FSSL3CurrentCipherSuite.EncryptAlgorithm.fpcOrdinal() == 10)
			alg = 28704;
		else
			alg = 28682;
		if (FInputCrypto != null)
		{
			Object[] tmpRefParam6 = {FInputCrypto};
			SBUtils.freeAndNil(tmpRefParam6);
			FInputCrypto = (TElSymmetricCrypto)tmpRefParam6[0];
		}
		if (FInputKeyMaterial != null)
		{
			Object[] tmpRefParam7 = {FInputKeyMaterial};
			SBUtils.freeAndNil(tmpRefParam7);
			FInputKeyMaterial = (TElSymmetricKeyMaterial)tmpRefParam7[0];
		}
		F = new TElSymmetricCryptoFactory();
		try
		{
			F.setCryptoProviderManager(FCryptoProviderManager);
			FInputCrypto = F.createInstance(alg, TSBSymmetricCryptoMode.cmDefault);
			if (FInputCrypto != null)
			{
				FInputKeyMaterial = new TElSymmetricKeyMaterial(FCryptoProviderManager, null);
				FInputKeyMaterial.setKey(FSSL3ServerWriteKey);
				if (!FInputCrypto.getIsStreamCipher())
				{
					FInputKeyMaterial.setIV(FSSL3ServerWriteIV);
				}
				FInputCrypto.setKeyMaterial(FInputKeyMaterial);
				FInputCrypto.setPadding(TSBSymmetricCipherPadding.cpNone);
				FInputCrypto.initializeDecryption();

				FSSL3CurrentCipherSuite.fpcDeepCopy(FSSL3PrevCipherSuite);
			}
			else
			{
				doError(SBSSLCommon.convertAlertDescriptionToErrorCode(TSBAlertDescription.adIllegalParameter), true, false);
				doCloseConnection(TSBCloseReason.crError);
			}
		}
		finally
		{
			Object[] tmpRefParam8 = {F};
			SBUtils.freeAndNil(tmpRefParam8);
			F = (TElSymmetricCryptoFactory)tmpRefParam8[0];
		}
	}

	protected final void ssl3CalculateMACData(byte[] DataBuffer, int DataOffset, int DataLength, TSSL3ContentType AType, TSBRole EncryptMode, byte[][] OutArray, int OutOffset, int[] MacAdj)
	{
		TElHashFunction H;
		TSBDigestAlgorithm H_algHash;
		byte[] data1 = new byte[0];
		byte[] PBA = new byte[0];
		byte[] SBA = new byte[0];
		byte[] PadB = new byte[0];
		byte[] Seq = new byte[0];
		byte[] SeqLE = new byte[0];
		int loopValue = 0;
		// MacAdj: room available in OutArray on entry, MAC length on return
		if (MacAdj[0] < 20)
		{
			MacAdj[0] = 0;
			return;
		}

		try
		{
			data1 = (byte[])system.fpc_setlength_dynarr_generic(data1, new byte[1], false, true);
			PadB = (byte[])system.fpc_setlength_dynarr_generic(PadB, new byte[48], false, true);
			Seq = (byte[])system.fpc_setlength_dynarr_generic(Seq, new byte[8], false, true);

			// pick the cipher suite whose MAC parameters apply to this record
			if (!FSecureHandshake || ((AType.fpcOrdinal() == 2) && ((DataBuffer[DataOffset] & 0xFF) == 20) && (EncryptMode.fpcOrdinal() == 0)))
			{
				H_algHash = FSSL3CurrentCipherSuite.DigestAlgorithm;
				loopValue = FSSL3CurrentCipherSuite.HashSize & 0xFF;
			}
			else
			{
				H_algHash = FSSL3PrevCipherSuite.DigestAlgorithm;
				loopValue = FSSL3PrevCipherSuite.HashSize & 0xFF;
			}

			if (H_algHash.fpcOrdinal() == 1)
			{
				H = new TElHashFunction(28930, (TElCustomCryptoProvider)null);
				try
				{
					if (EncryptMode.fpcOrdinal() != 0)
						H.update(FSSL3ServerWriteMACSecret, 0, loopValue);
					else
						H.update(FSSL3ClientWriteMACSecret, 0, loopValue);
					for (int i = 0; i <= 47; i++)
						PadB[i+0] = 0x36;
					H.update(PadB, 0, 48);

					if (EncryptMode.fpcOrdinal() != 1)
						SeqLE = SBBufferUtils.getByteArrayFromInt64LE(FSSL3ClientSeqNum);
					else
						SeqLE = SBBufferUtils.getByteArrayFromInt64LE(FSSL3ServerSeqNum);
					// sequence number in big-endian order
					for (int i = 0; i <= 7; i++)
						Seq[i + 0] = (byte)(SeqLE[7 - i] & 0xFF);
					H.update(Seq, 0, (Seq != null ? Seq.length : 0));

					// record content type byte
					switch (AType.fpcOrdinal())
					{
						case 0:
							data1[0] = 20;
							break;
						case 1:
							data1[0] = 21;
							break;
						case 2:
							data1[0] = 22;
							break;
						case 3:
							data1[0] = 23;
							break;
						case 4:
							data1[0] = 24;
							break;
					}
					H.update(data1, 0, 1);
					data1[0] = (byte)((DataLength >>> 8) & 0xFF);
					H.update(data1, 0, 1);
					data1[0] = (byte)(DataLength & 0xFF);
					H.update(data1, 0, 1);
					H.update(DataBuffer, DataOffset, DataLength);
					PBA = H.finish();
					H.reset();

					if (EncryptMode.fpcOrdinal() != 0)
						H.update(FSSL3ServerWriteMACSecret, 0, loopValue);
					else
						H.update(FSSL3ClientWriteMACSecret, 0, loopValue);

					for (int i = 0; i <= 47; i++)
						PadB[i + 0] = 0x5C;
					H.update(PadB, 0, 48);

					H.update(PBA, 0, (PBA != null ? PBA.length : 0));
					PBA = H.finish();

					SBBufferUtils.sbMove(PBA, 0, OutArray[0], OutOffset, (PBA != null ? PBA.length : 0));
					MacAdj[0] = (PBA != null ? PBA.length : 0);
				}
				finally
				{
					Object[] tmpRefParam10 = {H};
					SBUtils.freeAndNil(tmpRefParam10);
					H = (TElHashFunction)tmpRefParam10[0];
				}
			}
			else
			{
				if (H_algHash.fpcOrdinal() == 2)
				{
					H = new TElHashFunction(28929, (TElCustomCryptoProvider)null);
					try
					{
						if (EncryptMode.fpcOrdinal() != 0)
							H.update(FSSL3ServerWriteMACSecret, 0, loopValue);
						else
							H.update(FSSL3ClientWriteMACSecret, 0, loopValue);

						// inner hash
						for (int i = 0; i <= 39; i++)
							PadB[i + 0] = 0x36;
						H.update(PadB, 0, 40);

						if (EncryptMode.fpcOrdinal() != 1)
							SeqLE = SBBufferUtils.getByteArrayFromInt64LE(FSSL3ClientSeqNum);
						else
							SeqLE = SBBufferUtils.getByteArrayFromInt64LE(FSSL3ServerSeqNum);

						// sequence number in big-endian order
						for (int i = 0; i <= 7; i++)
							Seq[i + 0] = (byte)(SeqLE[7 - i] & 0xFF);
						H.update(Seq, 0, (Seq != null ? Seq.length : 0));

						// record content type byte
						switch (AType.fpcOrdinal())
						{
							case 0:
								data1[0] = 20;
								break;
							case 1:
								data1[0] = 21;
								break;
							case 2:
								data1[0] = 22;
								break;
							case 3:
								data1[0] = 23;
								break;
							case 4:
								data1[0] = 24;
								break;
						}

						H.update(data1, 0, 1);
						data1[0] = (byte)((DataLength >>> 8) & 0xFF);
						H.update(data1, 0, 1);
						data1[0] = (byte)(DataLength & 0xFF);
						H.update(data1, 0, 1);
						H.update(DataBuffer, DataOffset, DataLength);
						SBA = H.finish();
						H.reset();

						// outer hash
						if (EncryptMode.fpcOrdinal() != 0)
							H.update(FSSL3ServerWriteMACSecret, 0, loopValue);
						else
							H.update(FSSL3ClientWriteMACSecret, 0, loopValue);

						for (int i = 0; i <= 39; i++)
							PadB[i+0] = 0x5C;
						H.update(PadB, 0, 40);
						H.update(SBA, 0, (SBA != null ? SBA.length : 0));
						SBA = H.finish();
						SBBufferUtils.sbMove(SBA, 0, OutArray[0], OutOffset, (SBA != null ? SBA.length : 0));
						MacAdj[0] = (SBA != null ? SBA.length : 0);
					}
                    finally
                    {
                        Object[] tmpRefParam11 = {H};
                        SBUtils.freeAndNil(tmpRefParam11);
                        H = (TElHashFunction)tmpRefParam11[0];
                    }
				}
				else
					MacAdj[0] = 0;
			}
		}
		finally
		{
			byte[][] tmpRefParam12 = {PBA};
			SBUtils.releaseArray(tmpRefParam12);
			PBA = tmpRefParam12[0];
			byte[][] tmpRefParam13 = {SBA};
			SBUtils.releaseArray(tmpRefParam13);
			SBA = tmpRefParam13[0];
			byte[][] tmpRefParam14 = {SeqLE};
			SBUtils.releaseArray(tmpRefParam14);
			SeqLE = tmpRefParam14[0];
		}
	}

	protected boolean FDTLSHelloVerifyRequestReceived;
	protected long FTLS1ClientSeqNum;
	protected long FTLS1PrevClientSeqNum;
// Current DTLS epoch for server
	protected int FTLS1ServerEpoch;
  /* MAC data */
	protected long FTLS1ServerSeqNum;

	/**
	 * Builds the SSL 3.0 Finished value: two hashes, each an inner pass over the handshake bytes,
	 * the sender label, the master secret and a 0x36 pad, then an outer pass over the master
	 * secret, a 0x5C pad and the inner digest. Result[0] needs 36 bytes from ResultOffset: 16 from
	 * Hash1, then 20 from Hash2.
	 */
	protected final void ssl3CalculateFinishedDigest(TSBRole Peer, byte[][]/* var */ Result, int ResultOffset)
	{
		byte[] S = new byte[0], TempBuf1 = new byte[0], Hash1 = new byte[0], Hash2 = new byte[0];
		try
		{
		
			TempBuf1 = new byte[48];
			TElHashFunction Hash1Preserve = 

			new TElHashFunction(28930, (TElCustomCryptoProvider) null);

			TElHashFunction Hash2Preserve = 

			new TElHashFunction(28929, (TElCustomCryptoProvider) null);

			try
			{
				// ssl3 (not tls)
				// calculate hash on all handshake messages
				Hash1Preserve.update(FByteHandshakeBuffer, 0, FByteHandshakeBufferIndex);
				Hash2Preserve.update(FByteHandshakeBuffer, 0, FByteHandshakeBufferIndex);

				// send the sender
				if (Peer.fpcOrdinal() != 0)
				{
					S = TByteArrayConst.assign(SBSSLConstants.SB_SSL_SRVR);
				}
				else
				{
					S = TByteArrayConst.assign(SBSSLConstants.SB_SSL_CLNT);
				}

				Hash1Preserve.update(S, 0, 4);
				// The master secret goes into both passes only when the key exchange algorithm's
				// ordinal is nonzero.
				if (FSSL3CurrentCipherSuite.KeyExchangeAlgorithm.fpcOrdinal() != 0)
				{
					Hash1Preserve.update(FSSL3MasterSecret, 0, 48);
				}
				Hash2Preserve.update(S, 0, 4);
				if (FSSL3CurrentCipherSuite.KeyExchangeAlgorithm.fpcOrdinal() != 0)
				{
					Hash2Preserve.update(FSSL3MasterSecret, 0, 48);
				}

				for (int i = 0; i <= 47; i ++ )
				{
					TempBuf1[i] = 0x36;
				}

				// The two hashes take pads of different lengths, 48 bytes for the first and 40 for
				// the second, here and in the outer pass.
				Hash1Preserve.update(TempBuf1, 0, 48);
				Hash2Preserve.update(TempBuf1, 0, 40);

				Hash1 = Hash1Preserve.finish();

				for (int i = 0; i <= 47; i ++ )
				{
					TempBuf1[i] = 0x5C;
				}
				// The object must be reset after finish before it takes the outer pass; the inner
				// digest is held in Hash1.
				Hash1Preserve.reset();

				if (FSSL3CurrentCipherSuite.KeyExchangeAlgorithm.fpcOrdinal() != 0)
				{
					Hash1Preserve.update(FSSL3MasterSecret, 0, 48);
				}
				Hash1Preserve.update(TempBuf1, 0, 48);
				Hash1Preserve.update(Hash1, 0, (Hash1!=null ? Hash1.length : 0));

				// Hash2 took its 0x36 pad before TempBuf1 was refilled, so finishing it here still
				// gives the inner digest.
				Hash2 = Hash2Preserve.finish();
				Hash2Preserve.reset();
				if (FSSL3CurrentCipherSuite.KeyExchangeAlgorithm.fpcOrdinal() != 0)
				{
					Hash2Preserve.update(FSSL3MasterSecret, 0, 48);
				}

				Hash2Preserve.update(TempBuf1, 0, 40);
				Hash2Preserve.update(Hash2, 0, (Hash2!=null ? Hash2.length : 0));

				Hash1 = Hash1Preserve.finish();
				Hash2 = Hash2Preserve.finish();
			}
			finally
			{
				// The hash objects are freed even when hashing throws.
				Object[] os = {Hash1Preserve};
				SBUtils.freeAndNil(os);
				Hash1Preserve = (TElHashFunction) os[0];
				Object[] os1 = {Hash2Preserve};
				SBUtils.freeAndNil(os1);
				Hash2Preserve = (TElHashFunction) os1[0];
			}

			SBBufferUtils.sbMove(Hash1, 0, Result[0], ResultOffset, 16);
			SBBufferUtils.sbMove(Hash2, 0, Result[0], ResultOffset + 16, 20);
		}
		finally
		{
			byte[][] _PrepareArgs = new byte[1][];
			system.fpc_initialize_array_dynarr(_PrepareArgs,  0);
			_PrepareArgs[0] = S;
			SBUtils.releaseArray(_PrepareArgs);
			S = _PrepareArgs[0];
			_PrepareArgs = new byte[1][];
			system.fpc_initialize_array_dynarr(_PrepareArgs,  0);
			_PrepareArgs[0] = Hash1;
			SBUtils.releaseArray(_PrepareArgs);
			Hash1 = _PrepareArgs[0];
			_PrepareArgs = new byte[1][];
			system.fpc_initialize_array_dynarr(_PrepareArgs,  0);
			_PrepareArgs[0] = Hash2;
			SBUtils.releaseArray(_PrepareArgs);
			Hash2 = _PrepareArgs[0];
		}
	}

	/**
	 * Sends the SSL 3.0 hello unless the TLS1 bit (4) is set in FVersions.
	 */
	protected final void ssl3Negotiate()
	{
		//here we should choose protocol
		if ((short)(FVersions & 4) != 4/*TLS1*/)
		{
			ssl3SendClientHello();
		}
		else
		{
			ssl3TLS1SendClientHello();
		}
	}

	/**
	 * Linear search of the 46-entry suite tables by the two wire bytes. On a match it also
	 * overwrites FSSL3CurrentCipherSuite and returns a deep copy of it. With no match it reports
	 * illegal parameter, closes the connection and returns a default suite.
	 */
	protected final TSSL3CipherSuite ssl3GetCipherSuite(byte first, byte second)
	{
		TSSL3CipherSuite result = new TSSL3CipherSuite();
		int index, iFirst, iSecond;

		iFirst = (int)first & 255;
		iSecond = (int)second & 255;
		index = -1;
		for (int i = 0; i <= 45; i ++ )
		{
			if ((iFirst == (SBSSLClient.SSL3SuitesFirsts[i] & 255)) && 
			(iSecond == (SBSSLClient.SSL3SuitesSeconds[i] & 255)))
			{
				index = i;
				break;
			}
		}
		if (index >= 0)
		{
			FSSL3CurrentCipherSuite.First = (byte)(SBSSLClient.SSL3SuitesFirsts[index] & 255);
			FSSL3CurrentCipherSuite.Second = (byte)(SBSSLClient.SSL3SuitesSeconds[index] & 255);
			FSSL3CurrentCipherSuite.EncryptAlgorithm = SBSSLClient.SSL3SuitesEncryptions[index];
			FSSL3CurrentCipherSuite.DigestAlgorithm = SBSSLClient.SSL3SuitesDigests[index];
			FSSL3CurrentCipherSuite.KeyExchangeAlgorithm = SBSSLClient.SSL3SuitesExchanges[index];
			FSSL3CurrentCipherSuite.Exportable = SBSSLClient.SSL3SuitesExportables[index];
			FSSL3CurrentCipherSuite.HashSize = (byte)(SBSSLClient.SSL3SuitesHashSizes[index] & 255);
			FSSL3CurrentCipherSuite.KeySize = (byte)(SBSSLClient.SSL3SuitesKeySizes[index] & 255);
			FSSL3CurrentCipherSuite.IVSize = (byte)(SBSSLClient.SSL3SuitesIVSizes[index] & 255);
			FSSL3CurrentCipherSuite.Index = SBSSLClient.SSL3Suites[index];
			FSSL3CurrentCipherSuite.SignatureAlgorithm = SBSSLClient.SSL3SuitesSignatures[index];
			// Key exchange group and bit counts are cleared so nothing from an earlier suite
			// carries over.
			FSSL3CurrentCipherSuite.KeyExchangeGroup = 0;
			FSSL3CurrentCipherSuite.KeyExchangeBits = 0;
			FSSL3CurrentCipherSuite.PublicKeyBits = 0;
			FSSL3CurrentCipherSuite.fpcDeepCopy(result);
		}
		else
		{
			doError(SBSSLCommon.convertAlertDescriptionToErrorCode(TSBAlertDescription.adIllegalParameter), true, false);
			doCloseConnection(TSBCloseReason.crError);
		}
		return result;
	}

	/**
	 * The first pass sizes the list to the enabled suites. Only those the crypto provider also
	 * supports are kept, in sorted order, and the array is then cut to that count. With nothing
	 * enabled the array ends up empty.
	 */
	protected final void ssl3GetCipherSuites()
	{
		ArrayList sorted = null;
		int count = 0;
		int counter;
		counter = 0;
		for (int i = 0; i <= 45; i ++ )
		{
			if (getCipherSuite(SBSSLClient.SSL3Suites[i]))
			{
				counter = counter + 1;
			}
		}
		// resizing keeps the existing entries
		TSSL3CipherSuite[] resized = new TSSL3CipherSuite[counter];
		system.fpc_initialize_array_record(resized, 0, new TSSL3CipherSuite());
		FSSL3CipherSuites = (TSSL3CipherSuite[]) system.fpc_setlength_dynarr_jrecord(FSSL3CipherSuites, resized, false);
		if (counter > 0)
			{
			sorted = new ArrayList();
			try
			{
				for (int i = 0; i <= 45; i ++ )
				{
					if (getCipherSuite(SBSSLClient.SSL3Suites[i]))
					{
						if (isCipherSuiteSupportedByCryptoProvider(SBSSLClient.SSL3SuitesEncryptions[i],
						SBSSLClient.SSL3SuitesDigests[i],
						SBSSLClient.SSL3SuitesExchanges[i], SBSSLClient.SSL3SuitesSignatures[i]))
						{
							sorted.add_2(new TElCipherSuiteSortHelper(SBSSLClient.SSL3Suites[i], i, this));
						}
					}
				}

				Collections.sort(sorted, new TCipherSuiteSortFuncClass());

				count = sorted.getCount() - 1;
				if (count >= 0)
				{
					for (int i = 0; i <= count; i ++ )
					{
						// Only First and Second are filled; the other record fields stay at their
						// defaults.
						FSSL3CipherSuites[i].First = (byte)(SBSSLClient.SSL3SuitesFirsts[((TElCipherSuiteSortHelper)(sorted.getItem(i))).FPrivateIndex] & 255);
						FSSL3CipherSuites[i].Second = (byte)(SBSSLClient.SSL3SuitesSeconds[((TElCipherSuiteSortHelper)(sorted.getItem(i))).FPrivateIndex] & 255);
					}
				}

				resized = new TSSL3CipherSuite[sorted.getCount()];
				system.fpc_initialize_array_record(resized, 0, new TSSL3CipherSuite());
				FSSL3CipherSuites = (TSSL3CipherSuite[]) system.fpc_setlength_dynarr_jrecord(FSSL3CipherSuites, resized, false);
			}
			finally
			{
				Object[] os = {sorted};
				SBUtils.freeAndNil(os);
				sorted = (ArrayList) os[0];
			}
		}
   }

	/**
	 * Both random arrays must hold at least 32 bytes.
	 */
	protected final void ssl3CopyHandshakeParameters()
	{
		SBBufferUtils.sbMove(FTLS1ClientRandom, 0, FSSL3ClientRandom, 0, 32);
		SBBufferUtils.sbMove(FTLS1ServerRandom, 0, FSSL3ServerRandom, 0, 32);
		FSSL3ClientSeqNum = FTLS1ClientSeqNum;
		FSSL3ServerSeqNum = FTLS1ServerSeqNum;
	}

	protected final void tls1Init()
	{
		// Picks the highest enabled version bit: 32 gives 3.4, 16 gives 3.3, 8 gives 3.2,
		// otherwise 3.1.
		if (!FUseDTLS)
		{
			if ((short)(FVersions & 32) != 32/*fv13*/)
			{
				if ((short)(FVersions & 16) != 16/*TLS12*/)
				{
					if ((short)(FVersions & 8) != 8/*TLS11*/)
					{
						FSSLVersion.Major = 3;
						FSSLVersion.Minor = 1;
						FVersion = 4;
					}
					else
					{
						FSSLVersion.Major = 3;
						FSSLVersion.Minor = 2;
						FVersion = 8;
					}
				}
				else
				{
					FSSLVersion.Major = 3;
					FSSLVersion.Minor = 3;
					FVersion = 16;
				}
			}
			else
			{
				FSSLVersion.Major = 3;
				FSSLVersion.Minor = 4;
				FVersion = 32;
			}
		}
		else
		{
			// DTLS uses 254.255 on the wire unless option bit 2 is set, in which case it uses 1.0.
			// The chosen value is also kept in FDTLSVersionID.
			if ((short)(getOptions() & 2) != 2)
			{
				FSSLVersion.Major = (byte)(254 & 255);
				FSSLVersion.Minor = (byte)(255 & 255);
			}
			else
			{
				FSSLVersion.Major = 1;
				FSSLVersion.Minor = 0;
			}
			FSSLVersion.fpcDeepCopy(FDTLSVersionID);
			FVersion = 8;
			FDTLSHelloVerifyRequestReceived = false;
		}

		tls1GetCipherSuites();

		FTLS1State = TSSL3State.st3Alone;
		FSSL3State = TSSL3State.st3Alone;
		FTLS1ClientSeqNum = 0;
		FTLS1ServerSeqNum = 0;
		FTLS1PrevClientSeqNum = 0;
		FByteHandshakeBufferIndex = 0;
		FHandshakeBufferToSecretIndex = 0;
		FHandshakeBufferCHSHIndex = 0;
		FByteBufferIndex = 0;
		// Reception starts by waiting for a 5-byte record header.
		FByteBufferNeeded = 5;
		FKeyAvailable = false;
		FDTLSCookie = new byte[0];
		FTLS1ClientEpoch = 0;
		FTLS1ServerEpoch = 0;
		FTLS1ReceiveState = TSBReceiveState.rsRecordHeaderWanted;
		FDTLSHandshakeMessageSeq = 0;
		FDTLSIncomingHandshakeMessageSeq = -1;
		clearKeyShareInfos();
	}

	protected final void tls1DeInit()
	{
		// The session is marked closed before the close_notify warning is sent.
		FSessionClosed = true;

		tls1SendAlert(TSBAlertLevel.alWarning, TSBAlertDescription.adCloseNotify);
	}

	/**
	 * The header bytes are copied in ahead of the body. When the buffer lacks room, nothing is
	 * copied.
	 */
	protected final void tls1AddToHash(byte[] HeaderHashValue, byte[] BodyHashValue)
	{
		if ((! (SBDumper.Dumper == null)) && (SBDumper.Dumper.getLevel().fpcOrdinal() != 0))
		{
			SBDumper.Dumper.writeString(
				TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "SSLClient", "SBSSLClient", "TElSSLClient", "TLS1AddToHash", SBStrUtils.intToStr(0) + ", " + SBStrUtils.intToStr(0));
		}

		int headerLength = (HeaderHashValue != null ? HeaderHashValue.length : 0);
		int bodyLength = (BodyHashValue != null ? BodyHashValue.length : 0);
		if ((FByteHandshakeBuffer!=null ? FByteHandshakeBuffer.length : 0) >= FByteHandshakeBufferIndex + bodyLength + headerLength)
		{
			for (int i = 0; i <= headerLength - 1; i ++ )
			{
				FByteHandshakeBuffer[FByteHandshakeBufferIndex + i] = (byte)(HeaderHashValue[i] & 255);
			}
			for (int i = 0; i <= bodyLength - 1; i ++ )
			{
				FByteHandshakeBuffer[FByteHandshakeBufferIndex + i + headerLength] = (byte)(BodyHashValue[i] & 255);
			}
			FByteHandshakeBufferIndex = FByteHandshakeBufferIndex + bodyLength;
		}
	}

	/**
	 * When FByteHandshakeBuffer cannot take Len more bytes, nothing is appended and the index
	 * stays as it was.
	 */
	protected final void tls1AddToHash(byte[] Buf, int Offset, int Len)
	{
		if ((FByteHandshakeBuffer!=null ? FByteHandshakeBuffer.length : 0) >= FByteHandshakeBufferIndex + Len)
		{
			SBBufferUtils.sbMove(Buf, Offset, FByteHandshakeBuffer, FByteHandshakeBufferIndex, Len);
			FByteHandshakeBufferIndex = FByteHandshakeBufferIndex + Len;
		}
	}

	@Override
	protected void tls1SendDataOnRecordLayer( 
		TSSL3ContentType ContentType,
		byte[] Buf, 
		int Offset,
		int Len,
		int Epoch,
		boolean Encrypted)
	{
		if ((! (SBDumper.Dumper == null)) && (SBDumper.Dumper.getLevel().fpcOrdinal() != 0))
		{
			SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "SSLClient",
			"SBSSLClient", "TElSSLClient", "TLS1SendDataOnRecordLayer", SBStrUtils.intToStr(Len));
		}

		if (!Encrypted)
		{
			tls1SendOnRecordLayer(ContentType, Buf, Offset, Len, Epoch);
		}
		else
		{
			tls1SendEncrypted(ContentType, Buf, Offset, Len, Epoch);
		}
	}

	protected final int pickMinorVersionNumberForTLS13() {
		/* Minor version for the record header: while TLS 1.3 is enabled and not renegotiating,
		 * the lowest enabled older version number is sent instead of the TLS 1.3 one. */
		byte minorVersion = (byte) 3;
		if (!FUseDTLS && versionEnabled((short) 32) /*fv13*/) {
			if (!FRenegotiating && FVersion == 32 /*fv13*/) {
				if (!versionEnabled((short) 4 /*TLS1*/)) {
					if (!versionEnabled((short) 8 /*TLS11*/)) {
						versionEnabled((short) 16 /*TLS12*/);
						minorVersion = (byte) 3;
					} else {
						minorVersion = (byte) 2;
					}
				} else {
					minorVersion = (byte) 1;
				}
			} else {
				minorVersion = FSSLVersion.Minor;
			}
		} else {
			minorVersion = FSSLVersion.Minor;
		}

		return minorVersion & 0xff;
	}

	protected final void tls1SendOnRecordLayer(
		TSSL3ContentType ContentType,
		byte[] Buf,
		int Offset,
		int Len,
		int Epoch)
	{
		if ((! (SBDumper.Dumper == null)) && (SBDumper.Dumper.getLevel().fpcOrdinal() != 0))
		{
			SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "SSLClient",
				"SBSSLClient", "TElSSLClient", "TLS1SendDataOnRecordLayer", SBStrUtils.intToStr((Buf!=null ? Buf.length : 0)));
		}

		// A record is sent whole in state ordinals 8 and 12, during a secure handshake, or when
		// Len fits FMaxFragmentLength. FOutBuffer must then hold Len plus the header (5 or 13
		// bytes).
		if ((FTLS1State.fpcOrdinal() == 8) ||
			(FTLS1State.fpcOrdinal() == 12) || (Len <= FMaxFragmentLength) ||
			(FSecureHandshake))
		{
			//do not fragment handshakes even when send directly on record layer
			if (!FUseDTLS)
			{
				SBBufferUtils.sbMove(Buf, Offset, FOutBuffer, 5, Len);

				// TLS header: content type, major, minor, then a big-endian length; for example
				// Len 300 gives 0x01 0x2C.
				FOutBuffer[0] = (byte)(SBSSLClient.SSL3ContentTypes[ContentType.fpcOrdinal()] & 255);
				FOutBuffer[1] = (byte)(FSSLVersion.Major & 255);
				FOutBuffer[2] = (byte)(pickMinorVersionNumberForTLS13() & 255);
				FOutBuffer[3] = (byte)((Len >>> 8) & 255);
				FOutBuffer[4] = (byte)((Len) & 255);

				doSend(FOutBuffer, 0, Len + 5);
			}
			else
			{
				long Seq = 0;
				// A record for an epoch other than the current client epoch takes its number from
				// the previous-epoch counter.
				if (FTLS1ClientEpoch != Epoch)
				{
					Seq = FTLS1PrevClientSeqNum;
				}
				else
				{
					Seq = FTLS1ClientSeqNum;
				}

				// DTLS header is 13 bytes: type, version, 2-byte epoch, 48-bit sequence number,
				// 2-byte length. Sequence bits above 47 are dropped.
				SBBufferUtils.sbMove(Buf, Offset, FOutBuffer, 13, Len);

				FOutBuffer[0] = (byte)(SBSSLClient.SSL3ContentTypes[ContentType.fpcOrdinal()] & 255);
				FOutBuffer[1] = (byte)(FSSLVersion.Major & 255);
				FOutBuffer[2] = (byte)(FSSLVersion.Minor & 255);
				FOutBuffer[3] = (byte)((Epoch >>> 8) & 255);
				FOutBuffer[4] = (byte)((Epoch) & 255);
				FOutBuffer[5] = (byte)((Seq >>> 40) & 255);
				FOutBuffer[6] = (byte)((Seq >>> 32) & 255);
				FOutBuffer[7] = (byte)((Seq >>> 24) & 255);
				FOutBuffer[8] = (byte)((Seq >>> 16) & 255);
				FOutBuffer[9] = (byte)((Seq >>> 8) & 255);
				FOutBuffer[10] = (byte)(Seq & 255);

				FOutBuffer[11] = (byte)((Len >>> 8) & 255);
				FOutBuffer[12] = (byte)((Len) & 255);
				doSend(FOutBuffer, 0, Len + 13);
			}

			// The counter used for the header is advanced only after the send.
			if (!FUseDTLS)
			{
				FTLS1ClientSeqNum = FTLS1ClientSeqNum + 1;
			}
			else if (FTLS1ClientEpoch != Epoch)
				{
					FTLS1PrevClientSeqNum = FTLS1PrevClientSeqNum + 1;
				}
				else
				{
					FTLS1ClientSeqNum = FTLS1ClientSeqNum + 1;
				}
		}
		else // records longer than the maximum fragment length are split
		{
			tls1SendFragmented(
				ContentType,
				Buf, 
				Offset, 
				Len, 
				SBUtils.emptyArray(), 
				0, 
				0, 
				SBUtils.emptyArray(), 
				0, 
				0, 
				false, 0);
		}
	}

    /**
     * Client side of the SSL/TLS/DTLS record and handshake layers; every outgoing record is assembled
     * in FOutBuffer, header first and payload after it.
     */
    protected byte[] FTLS13ResMasterHandshakeMsgs;

    /**
     * Sends one record made of two slices laid end to end, or passes them to tls1SendFragmented
     * when they exceed FMaxFragmentLength.
     */
    protected final void tls1SendOnRecordLayer(TSSL3ContentType aContentType, byte[] aBuffer, int aOffset, int aCount, byte[] aSecondBuf, int aSecondOffset, int aSecondCount, int aEpoch)
    {
        if (SBDumper.Dumper != null && SBDumper.Dumper.getLevel().fpcOrdinal() != 0) {
            SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, this.getInternalObjectID(), "SSLClient", "SBSSLClient", "TElSSLClient", "TLS1SendOnRecordLayer", (SBStrUtils.intToStr(aCount) + ", " + SBStrUtils.intToStr(aSecondCount)));
        }
        final int aState = this.FTLS1State.fpcOrdinal();
        // A single record is built if the state ordinal is 8 or 12, if the secure handshake is on,
        // or if the total fits FMaxFragmentLength; in any other case the payload is fragmented.
        if (aState == 8 || aState == 12 || !(aCount + aSecondCount > this.FMaxFragmentLength) || this.FSecureHandshake) 
        {
            int aHeaderLength;
            if (!this.FUseDTLS) 
            {
                // TLS header: type, two version bytes, two length bytes.
                aHeaderLength = 5;
            }
            else 
            {
                // DTLS header adds a 2-byte epoch and a 6-byte sequence number: 5 + 2 + 6 = 13.
                aHeaderLength = 13;
            }
            // Payload is copied before the header is written because callers pass slices of
            // FOutBuffer itself, such as the change cipher spec byte at offset 0, which the header
            // bytes would overwrite.
            SBBufferUtils.sbMove(aSecondBuf, aSecondOffset, this.FOutBuffer, aHeaderLength + aCount, aSecondCount);
            SBBufferUtils.sbMove(aBuffer, aOffset, this.FOutBuffer, aHeaderLength, aCount);
            if (!this.FUseDTLS) 
            {
                this.FOutBuffer[0] = (byte)((SBSSLClient.SSL3ContentTypes[aContentType.fpcOrdinal()] & 0xFF));
                this.FOutBuffer[1] = (byte)((this.FSSLVersion.Major & 0xFF));
                this.FOutBuffer[2] = (byte)((this.pickMinorVersionNumberForTLS13() & 0xFF));
                // Big-endian 16-bit length of both slices together; 300 bytes give 0x01, 0x2C.
                this.FOutBuffer[3] = (byte)((aCount + aSecondCount >>> 8) & 0xFF);
                this.FOutBuffer[4] = (byte)((aCount + aSecondCount) & 0xFF);
            }
            else 
            {
                long aSeqNum;
                // A record for an older epoch, such as a resent flight item, takes its number from
                // the previous-epoch counter.
                if (this.FTLS1ClientEpoch != aEpoch) 
                {
                    aSeqNum = this.FTLS1PrevClientSeqNum;
                }
                else 
                {
                    aSeqNum = this.FTLS1ClientSeqNum;
                }
                this.FOutBuffer[0] = (byte)((SBSSLClient.SSL3ContentTypes[aContentType.fpcOrdinal()] & 0xFF));
                this.FOutBuffer[1] = (byte)((this.FSSLVersion.Major & 0xFF));
                this.FOutBuffer[2] = (byte)((this.FSSLVersion.Minor & 0xFF));
                this.FOutBuffer[3] = (byte)((aEpoch >>> 8) & 0xFF);
                this.FOutBuffer[4] = (byte)(aEpoch & 0xFF);
                // Only the low 48 bits of the sequence number go on the wire.
                this.FOutBuffer[5] = (byte)((aSeqNum >>> 40) & 0xFF);
                this.FOutBuffer[6] = (byte)((aSeqNum >>> 32) & 0xFF);
                this.FOutBuffer[7] = (byte)((aSeqNum >>> 24) & 0xFF);
                this.FOutBuffer[8] = (byte)((aSeqNum >>> 16) & 0xFF);
                this.FOutBuffer[9] = (byte)((aSeqNum >>> 8) & 0xFF);
                this.FOutBuffer[10] = (byte)(aSeqNum & 0xFF);
                this.FOutBuffer[11] = (byte)((aCount + aSecondCount >>> 8) & 0xFF);
                this.FOutBuffer[12] = (byte)((aCount + aSecondCount) & 0xFF);
            }
            // The counter advances before doSend, so a send that fails still uses up its sequence
            // number.
            if (!this.FUseDTLS) 
            {
                this.FTLS1ClientSeqNum++;
            }
            else if (this.FTLS1ClientEpoch != aEpoch) 
            {
                this.FTLS1PrevClientSeqNum++;
            }
            else 
            {
                this.FTLS1ClientSeqNum++;
            }
            this.doSend(this.FOutBuffer, 0, aHeaderLength + aCount + aSecondCount);
        }
        else 
        {
            // The record is fragmented, with an empty third slice.
            tls1SendFragmented(aContentType, aBuffer, aOffset, aCount, aSecondBuf, aSecondOffset, aSecondCount, SBUtils.emptyArray(), 0, 0, false, aEpoch);
        }
    }

    /**
     * Same as the two-slice overload, with a third slice placed after the second.
     */
    protected final void tls1SendOnRecordLayer(TSSL3ContentType aContentType, byte[] aBuffer, int aOffset, int aCount, byte[] aSecondBuf, int aSecondOffset, int aSecondCount, byte[] aThirdBuf, int aThirdOffset, int aThirdCount, int aEpoch)
    {
        if (SBDumper.Dumper != null && SBDumper.Dumper.getLevel().fpcOrdinal() != 0) {
            SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, this.getInternalObjectID(), "SSLClient", "SBSSLClient", "TElSSLClient", "TLS1SendOnRecordLayer", (SBStrUtils.intToStr(aCount) + ", " + SBStrUtils.intToStr(aSecondCount) + ", " + SBStrUtils.intToStr(aThirdCount)));
        }
        final int aState = this.FTLS1State.fpcOrdinal();
        if (aState == 8 || aState == 12 || !(aCount + aSecondCount + aThirdCount > this.FMaxFragmentLength) || this.FSecureHandshake) 
        {
            int aHeaderLength;
            if (!this.FUseDTLS) 
            {
                aHeaderLength = 5;
            }
            else 
            {
                aHeaderLength = 13;
            }
            // All slices are moved before the header is written, for the same overlap reason as
            // above.
            SBBufferUtils.sbMove(aSecondBuf, aSecondOffset, this.FOutBuffer, aHeaderLength + aCount, aSecondCount);
            SBBufferUtils.sbMove(aThirdBuf, aThirdOffset, this.FOutBuffer, aHeaderLength + aCount + aSecondCount, aThirdCount);
            SBBufferUtils.sbMove(aBuffer, aOffset, this.FOutBuffer, aHeaderLength, aCount);
            if (!this.FUseDTLS) 
            {
                this.FOutBuffer[0] = (byte)((SBSSLClient.SSL3ContentTypes[aContentType.fpcOrdinal()] & 0xFF));
                this.FOutBuffer[1] = (byte)((this.FSSLVersion.Major & 0xFF));
                this.FOutBuffer[2] = (byte)((this.pickMinorVersionNumberForTLS13() & 0xFF));
                this.FOutBuffer[3] = (byte)((aCount + aSecondCount + aThirdCount >>> 8) & 0xFF);
                this.FOutBuffer[4] = (byte)((aCount + aSecondCount + aThirdCount) & 0xFF);
            }
            else 
            {
                long aSeqNum;
                if (this.FTLS1ClientEpoch != aEpoch) 
                {
                    aSeqNum = this.FTLS1PrevClientSeqNum;
                }
                else 
                {
                    aSeqNum = this.FTLS1ClientSeqNum;
                }
                this.FOutBuffer[0] = (byte)((SBSSLClient.SSL3ContentTypes[aContentType.fpcOrdinal()] & 0xFF));
                this.FOutBuffer[1] = (byte)((this.FSSLVersion.Major & 0xFF));
                this.FOutBuffer[2] = (byte)((this.FSSLVersion.Minor & 0xFF));
                this.FOutBuffer[3] = (byte)((aEpoch >>> 8) & 0xFF);
                this.FOutBuffer[4] = (byte)(aEpoch & 0xFF);
                this.FOutBuffer[5] = (byte)((aSeqNum >>> 40) & 0xFF);
                this.FOutBuffer[6] = (byte)((aSeqNum >>> 32) & 0xFF);
                this.FOutBuffer[7] = (byte)((aSeqNum >>> 24) & 0xFF);
                this.FOutBuffer[8] = (byte)((aSeqNum >>> 16) & 0xFF);
                this.FOutBuffer[9] = (byte)((aSeqNum >>> 8) & 0xFF);
                this.FOutBuffer[10] = (byte)(aSeqNum & 0xFF);
                this.FOutBuffer[11] = (byte)((aCount + aSecondCount + aThirdCount >>> 8) & 0xFF);
                this.FOutBuffer[12] = (byte)((aCount + aSecondCount + aThirdCount) & 0xFF);
            }
            if (!this.FUseDTLS) 
            {
                this.FTLS1ClientSeqNum++;
            }
            else if (this.FTLS1ClientEpoch != aEpoch) 
            {
                this.FTLS1PrevClientSeqNum++;
            }
            else 
            {
                this.FTLS1ClientSeqNum++;
            }
            this.doSend(this.FOutBuffer, 0, aHeaderLength + aCount + aSecondCount + aThirdCount);
        }
        else 
        {
            tls1SendFragmented(aContentType, aBuffer, aOffset, aCount, aSecondBuf, aSecondOffset, aSecondCount, aThirdBuf, aThirdOffset, aThirdCount, false, aEpoch);
        }
    }

    /**
     * Frames a handshake message behind a 4-byte header (type, 24-bit length) at FOutBuffer[5..8];
     * under DTLS the message is queued on the flight instead.
     */
    protected final void tls1SendOnHandshakeLayer(TSSL3HandshakeType aHandshakeType, byte[] aBuffer, int aOffset, int aCount)
    {
        if (!this.FUseDTLS) 
        {
            if (SBDumper.Dumper != null && SBDumper.Dumper.getLevel().fpcOrdinal() != 0) {
                SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, this.getInternalObjectID(), "SSLClient", "SBSSLClient", "TElSSLClient", "TLS1SendOnHandshakeLayer", SBStrUtils.intToStr(aCount));
            }
            this.FOutBuffer[5] = (byte)((SBSSLClient.SSL3HandshakeTypes[aHandshakeType.fpcOrdinal()] & 0xFF));
            this.FOutBuffer[6] = (byte)((aCount >>> 16) & 0xFF);
            this.FOutBuffer[7] = (byte)((aCount >>> 8) & 0xFF);
            this.FOutBuffer[8] = (byte)(aCount & 0xFF);
            if (this.FVersion == 32) 
            {
                // The header is hashed before the body, in the same order as on the wire.
                this.tls1AddToHash(this.FOutBuffer, 5, 4);
                this.tls1AddToHash(aBuffer, aOffset, aCount);
                // The snapshot is taken after both hash calls, so it is refreshed for every
                // message sent in this branch.
                this.FTLS13ResMasterHandshakeMsgs = SBBufferUtils.cloneArray(this.FByteHandshakeBuffer, 0, this.FByteHandshakeBufferIndex);
                if (aHandshakeType.fpcOrdinal() != 1) 
                {
                    // The body goes right after the header at offset 9, so header and body form
                    // one contiguous span of aCount + 4 bytes.
                    SBBufferUtils.sbMove(aBuffer, aOffset, this.FOutBuffer, 9, aCount);
                    this.tls13SendEncrypted(TSSL3ContentType.ctHandshake, this.FOutBuffer, 5, aCount + 4);
                }
                else 
                {
                    // Handshake type ordinal 1 goes out as a plain record in epoch 0.
                    this.tls1SendOnRecordLayer(TSSL3ContentType.ctHandshake, this.FOutBuffer, 5, 4, aBuffer, aOffset, aCount, 0);
                }
            }
            else if (aHandshakeType.fpcOrdinal() != 9) 
            {
                if ((aHandshakeType.fpcOrdinal() == 1 && this.FUseDTLS)) 
                {
                    if ((this.FDTLSCookie != null ? this.FDTLSCookie.length : 0) == 0) 
                    {
                        SBBufferUtils.sbMove(aBuffer, 0, this.FClientHelloCache = (byte[])system.fpc_setlength_dynarr_generic(this.FClientHelloCache, new byte[aCount], false, true), 0, aCount);
                    }
                    else 
                    {
                        this.tls1AddToHash(this.FOutBuffer, 5, 4);
                        this.tls1AddToHash(aBuffer, aOffset, aCount);
                    }
                }
                else 
                {
                    this.tls1AddToHash(this.FOutBuffer, 5, 4);
                    this.tls1AddToHash(aBuffer, aOffset, aCount);
                }
                if (!this.FSecureHandshake) 
                {
                    this.tls1SendOnRecordLayer(TSSL3ContentType.ctHandshake, this.FOutBuffer, 5, 4, aBuffer, aOffset, aCount, 0);
                }
                else 
                {
                    this.tls1SendEncryptedHandshake(this.FOutBuffer, 5, 4, aBuffer, aOffset, aCount, 0);
                }
            }
            else 
            {
                this.tls1SendEncrypted(TSSL3ContentType.ctHandshake, aCount + 4, 0);
            }
        }
        else 
        {
            this.dtlsScheduleHandshakeMessage(aHandshakeType, aBuffer, aOffset, aCount);
        }
    }

    /**
     * Splits a handshake message into DTLS fragments of at most aBlockSize bytes, each behind a
     * 12-byte header, and queues them all under one message sequence number.
     */
    protected final void dtlsScheduleHandshakeMessage(TSSL3HandshakeType aHandshakeType, byte[] aBuffer, int aOffset, int aCount)
    {
        TElDTLSFlightItem aFlightItem;
        int aBlockSize;
        byte[] aFragmentHeader = new byte[0];
        int aFragOffset;
        int aFragLength;
        int aRemaining;

        try 
        {
            // 25 bytes are reserved out of FDatagramSize; a datagram size of 1400 leaves 1375.
            aBlockSize = this.FDatagramSize - (8 + 1 + 1 + 2 + 8 + 2 + 3);
            if ((this.FSecureHandshake || aHandshakeType.fpcOrdinal() == 9)) 
            {
                // Room is also kept for two IVs and a MAC; an IV size of 16 and a hash size of 20
                // take off 52 more.
                aBlockSize -= (this.FTLS1CurrentCipherSuite.IVSize & 0xFF) * 2 + (this.FTLS1CurrentCipherSuite.HashSize & 0xFF);
            }
            aFragmentHeader = (byte[])system.fpc_setlength_dynarr_generic(aFragmentHeader, new byte[12], false, true);
            aFragmentHeader[0] = (byte)((SBSSLClient.SSL3HandshakeTypes[aHandshakeType.fpcOrdinal()] & 0xFF));
            aFragmentHeader[1] = (byte)((aCount >>> 16) & 0xFF);
            aFragmentHeader[2] = (byte)((aCount >>> 8) & 0xFF);
            aFragmentHeader[3] = (byte)(aCount & 0xFF);
            // With option bit 2 set, this message type advances the message sequence here as well
            // as at the end, so its sequence goes up by two in all.
            if (((short)(this.getOptions() & 2) == 2) && ((SBSSLClient.SSL3HandshakeTypes[9] & 0xFF) == (aFragmentHeader[0] & 0xFF))) 
            {
                this.FDTLSHandshakeMessageSeq++;
            }
            aFragmentHeader[4] = (byte)((this.FDTLSHandshakeMessageSeq >>> 8) & 0xFF);
            aFragmentHeader[5] = (byte)(this.FDTLSHandshakeMessageSeq & 0xFF);
            aFragOffset = 0;
            aRemaining = aCount;
            // A zero-length message still yields one empty fragment, because the exit test comes
            // after the first item is queued.
            while (aRemaining >= 0)
            {
                // With a block of 1000 and 2500 bytes, fragments are (offset 0, 1000), (1000,
                // 1000), (2000, 500).
                aFragLength = (int)SBUtils.min((long)aBlockSize, (long)aRemaining);
                aFragmentHeader[6] = (byte)((aFragOffset >>> 16) & 0xFF);
                aFragmentHeader[7] = (byte)((aFragOffset >>> 8) & 0xFF);
                aFragmentHeader[8] = (byte)(aFragOffset & 0xFF);
                aFragmentHeader[9] = (byte)((aFragLength >>> 16) & 0xFF);
                aFragmentHeader[10] = (byte)((aFragLength >>> 8) & 0xFF);
                aFragmentHeader[11] = (byte)(aFragLength & 0xFF);
                aFlightItem = new TElDTLSFlightItem(TSSL3ContentType.ctHandshake, aFragmentHeader, 0, 12, aBuffer, aOffset + aFragOffset, aFragLength, this.FTLS1ClientEpoch);
                this.FDTLSFlight.add_2(aFlightItem);
                aRemaining -= aFragLength;
                aFragOffset += aFragLength;
                if (aRemaining == 0) 
                {
                    break;
                }
            }
            // The header is rewritten as if the message were one unfragmented piece (offset 0,
            // fragment length = total length) before it is hashed, as DTLS requires.
            aFragmentHeader[6] = 0;
            aFragmentHeader[7] = 0;
            aFragmentHeader[8] = 0;
            aFragmentHeader[9] = aFragmentHeader[1];
            aFragmentHeader[10] = aFragmentHeader[2];
            aFragmentHeader[11] = aFragmentHeader[3];
            // Type ordinal 1, sent before any HelloVerifyRequest and with option bit 2 clear, is
            // stored in FClientHelloCache with its header and is not hashed.
            if ((aHandshakeType.fpcOrdinal() == 1 && !this.FDTLSHelloVerifyRequestReceived) && ((short)(this.getOptions() & 2) != 2)) 
            {
                SBBufferUtils.sbMove(aFragmentHeader, 0, this.FClientHelloCache = (byte[])system.fpc_setlength_dynarr_generic(this.FClientHelloCache, new byte[12 + aCount], false, true), 0, 12);
                SBBufferUtils.sbMove(aBuffer, aOffset, this.FClientHelloCache, 12, aCount);
            }
            else 
            {
                // With option bit 2 set only the body is hashed.
                if ((short)(this.getOptions() & 2) == 0) 
                {
                    this.tls1AddToHash(aFragmentHeader, 0, 12);
                }
                this.tls1AddToHash(aBuffer, aOffset, aCount);
            }
            // All fragments share one sequence number; the next message gets the next one.
            this.FDTLSHandshakeMessageSeq++;
        }
        finally 
        {
            // the fragment header buffer is released on every exit path
            byte[][] aHolder = new byte[1][];
            system.fpc_initialize_array_dynarr(aHolder, 0);
            aHolder[0] = aFragmentHeader;
            SBUtils.releaseArray(aHolder);
        }
    }

    /**
     * Queues the change cipher spec under the current epoch, then moves the client to the next
     * epoch so that later items use it.
     */
    protected final void dtlsScheduleChangeCipherSpecMessage(byte[] aBuffer, int aOffset, int aCount)
    {
        TElDTLSFlightItem aFlightItem = new TElDTLSFlightItem(TSSL3ContentType.ctChangeCipherSpec, SBUtils.emptyArray(), 0, 0, aBuffer, aOffset, aCount, this.FTLS1ClientEpoch);
        this.FDTLSFlight.add_2(aFlightItem);
        this.FTLS1ClientEpoch++;
        this.dtlsResetSequenceNumber(true);
    }

    /**
     * Sends change cipher spec; on plain TLS it goes out at once, on DTLS it is queued on the
     * flight.
     */
    protected final void tls1SendOnChangeCipherSpecLayer()
    {
        int aHeaderLength;
        if (SBDumper.Dumper != null && SBDumper.Dumper.getLevel().fpcOrdinal() != 0) {
            SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, this.getInternalObjectID(), "SSLClient", "SBSSLClient", "TElSSLClient", "TLS1SendOnChangeCipherSpecLayer", "Start");
        }
        if (!this.FUseDTLS) 
        {
            aHeaderLength = 5;
        }
        else 
        {
            aHeaderLength = 13;
        }
        this.FTLS1State = TSSL3State.st3ClientChangeCipherSpecSent;
        if ((!this.FSecureHandshake && !this.FUseDTLS)) 
        {
            // The record-layer send bumps this to 0, so the first record after change cipher spec
            // carries sequence number 0.
            this.FTLS1ClientSeqNum = -1L;
        }
        this.FOutBuffer[0] = 0x01;
        if (!this.FUseDTLS) 
        {
            if (!this.FSecureHandshake) 
            {
                this.tls1SendOnRecordLayer(TSSL3ContentType.ctChangeCipherSpec, this.FOutBuffer, 0, 1, 0);
            }
            else 
            {
                // tls1SendEncrypted takes only a length, so the payload byte must already be in
                // place after the header.
                this.FOutBuffer[aHeaderLength] = (byte)((this.FOutBuffer[0] & 0xFF));
                this.tls1SendEncrypted(TSSL3ContentType.ctChangeCipherSpec, 1, 0);
            }
        }
        else 
        {
            int aChangeCipherSpecHeaderLength = 1;
            // With option bit 2 the payload becomes three bytes: 0x01, 0 and the low byte of the
            // handshake message sequence.
            if (((short)(this.getOptions() & 2) == 2)) 
            {
                this.FOutBuffer[1] = 0;
                this.FOutBuffer[2] = (byte)(this.FDTLSHandshakeMessageSeq & 0xFF);
                aChangeCipherSpecHeaderLength = 3;
            }
            this.dtlsScheduleChangeCipherSpecMessage(this.FOutBuffer, 0, aChangeCipherSpecHeaderLength);
        }
    }

	// This file shows part of the TElSSLClient class. This part builds the TLS client hello
	// message and sends it on the handshake layer. Members used here and declared in other parts:
	//   protected final void tls1SendOnHandshakeLayer(TSSL3HandshakeType type, byte[] bs, int i, int i1)
	//   protected final void tls13SendEarlyData()
	//   public final short getCipherSuite()
	//   protected final void tls13UpdatePSKBinders(byte[][] bs, int i, int i1)
	//   protected final void tls1PrepareExtensions()
	//   protected final void tls1WriteExtensions(byte[][] bs, int i, TSBInteger integer, TSBSSLExtensionDisposition disposition)
	protected TSSL3CipherSuite FTLS1PrevCipherSuite = new TSSL3CipherSuite();

	/**
	 * Writes the client hello body into FOutBuffer starting at offset and sends it. With
	 * reuseRandom, the existing client random is sent again instead of a new one.
	 */
	protected final void tls1SendClientHello(boolean reuseRandom) {
		boolean tls13Supported;
		TSBInteger ext;
		int exLen;
		int secondsCount;
		int i;
		int cnt;
		int cnt1;
		int cookieLen;
		byte[] cookie;
		ext = new TSBInteger();

		// The renegotiation info is only touched when neither SSL 2 nor SSL 3 is enabled;
		// it is used for prevention modes 1 and 2 only
		boolean sendSCSV = false;
		if (!versionEnabled((short) (1)) && !versionEnabled((short) (2))) {
			int preventionMode = FRenegotiationAttackPreventionMode.fpcOrdinal();
			if (preventionMode < 1 || preventionMode > 2) {
				FExtensions.getRenegotiationInfo().setEnabled(false);
			} else {
				FExtensions.getRenegotiationInfo().setEnabled(true);
				if (!FSecureHandshake) {
					FExtensions.getRenegotiationInfo().setInfo(SBUtils.emptyArray());
					sendSCSV = FExtensions.getRenegotiationInfo().getUseSignalingCipherSuite();
				} else {
					FExtensions.getRenegotiationInfo().setInfo(FLastClientVerify);
				}
			}
		}

		if ((!versionEnabled((short) (1)) && ((versionEnabled((short) (8))) || (versionEnabled((short) (16))) || (versionEnabled((short) (32)))))) {
			// When option bit 0x40 is set, the signature algorithms extension is left as
			// configured.
			if ((short) (getOptions() & 0x40) != 64) {
				FExtensions.getSignatureAlgorithms().enableAllSupported(versionEnabled((short) (32)));
				FExtensions.getSignatureAlgorithms().setEnabled(true);
			}
		}

		boolean fallbackScsv = FExtensions.getFallbackConnection();

		// A null or empty SRP username disables the SRP extension.
		if ((FSRPUsername == null ? 0 : FSRPUsername.length()) > 0) {
			FExtensions.getSRP().setEnabled(true);
			FExtensions.getSRP().setName(FSRPUsername);
		} else {
			FExtensions.getSRP().setEnabled(false);
		}

		// The curve and point format extensions stay on with TLS 1.3, or when an enabled
		// suite uses one of the key exchanges with ordinals 9 to 14
		tls13Supported = versionEnabled((short) (32));
		boolean ecSuiteEnabled = tls13Supported;
		if (!tls13Supported) {
			i = -1;
			do {
				i++;
				// The loop checks indices 0 to 237 and stops at the first enabled suite in that
				// exchange range.
				if (getCipherSuite(SBSSLClient.TLS1Suites[i])
						&& SBSSLClient.TLS1SuitesExchanges[i].fpcOrdinal() >= 9
						&& SBSSLClient.TLS1SuitesExchanges[i].fpcOrdinal() <= 14) {
					ecSuiteEnabled = true;
					break;
				}
			} while (i < 237);
		}
		if (!ecSuiteEnabled) {
			FExtensions.getECCurves().setEnabled(false);
			FExtensions.getECPoints().setEnabled(false);
		}

		if (versionEnabled((short) (32))) {
			FExtensions.getSupportedVersions().setEnabled(true);
			FExtensions.getSupportedVersions().setVersions(FVersions);
		}

		// On a secure handshake, the current suite is copied into FTLS1PrevCipherSuite.
		if (FSecureHandshake) {
			FTLS1CurrentCipherSuite.fpcDeepCopy(FTLS1PrevCipherSuite);
		}

		// The hello body starts at offset, and DTLS keeps 8 more bytes in front of it than TLS.
		int offset = FUseDTLS ? 17 : 9;
		if ((SBDumper.Dumper != null) && (SBDumper.Dumper.getLevel().fpcOrdinal() != 0)) {
			SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "SSLClient", "SBSSLClient", "TElSSLClient", "TLS1SendClientHello", "Start");
		}
		// For version 32 over TLS, the legacy version field is fixed at 3.3. The offered versions
		// travel in the supported versions extension.
		if (((FVersion != (short) (32))) || FUseDTLS) {
			FOutBuffer[offset] = (byte) ((FSSLVersion.Major & 255));
			FOutBuffer[offset + 1] = (byte) ((FSSLVersion.Minor & 255));
		} else {
			FOutBuffer[offset] = 3;
			FOutBuffer[offset + 1] = 3;
		}
		FClientMaxVersion.Major = FSSLVersion.Major;
		FClientMaxVersion.Minor = FSSLVersion.Minor;
		// Below TLS 1.3, bytes 0 to 3 of the random hold a big-endian seconds count and bytes 4 to
		// 31 are random. For example, 0x5F000000 seconds gives 5F 00 00 00.
		if (!reuseRandom) {
			if (!versionEnabled((short) (32))) {
				i = 3;
				do {
					i++;
					FTLS1ClientRandom[i] = (byte) (SBRandom.sbRndGenerate(0) & 255);
					FOutBuffer[i + offset + 2] = (byte) (FTLS1ClientRandom[i] & 255);
				} while (i < 31 ? 0 == 0 : false);
				secondsCount = (SBSSLCommon.getSecondsCount());
				FTLS1ClientRandom[0] = (byte) (((secondsCount >>> 24) & 255));
				FTLS1ClientRandom[1] = (byte) (((secondsCount >>> 16) & 255));
				FTLS1ClientRandom[2] = (byte) (((secondsCount >>> 8) & 255));
				FTLS1ClientRandom[3] = (byte) ((secondsCount & 255));
				SBBufferUtils.sbMove(FTLS1ClientRandom, 0, FOutBuffer, offset + 2, 4);
			} else {
				SBRandom.sbRndGenerate(FTLS1ClientRandom, 0, FTLS1ClientRandom != null ? FTLS1ClientRandom.length : 0);
				SBBufferUtils.sbMove(FTLS1ClientRandom, 0, FOutBuffer, offset + 2, FTLS1ClientRandom != null ? FTLS1ClientRandom.length : 0);
			}
		} else {
			// Reuse copies exactly 32 bytes, so FTLS1ClientRandom must already hold a full random.
			SBBufferUtils.sbMove(FTLS1ClientRandom, 0, FOutBuffer, offset + 2, 32);
		}

		int sessionIdLen = 0;
		// A session ID is sent only when renegotiating below version 32. Its length is stored in
		// the single byte at offset + 34.
		if (FRenegotiating && ((FVersion != (short) (32)))) {
			sessionIdLen = FTLS1SessionID != null ? FTLS1SessionID.length : 0;
			FOutBuffer[offset + 34] = (byte) ((sessionIdLen & 255));
			i = sessionIdLen - 1;
			if (i >= 0) {
				cnt = i;
				cnt1 = 0;
				while (true) {
					FOutBuffer[cnt1 + offset + 35] = (byte) (FTLS1SessionID[cnt1] & 255);
					if (cnt1 != cnt) {
						cnt1++;
					} else {
						break;
					}
				}
			}
		} else {
			FOutBuffer[offset + 34] = 0;
		}

		FClientHelloCache = new byte[0];
		cookieLen = 0;
		if (FUseDTLS) {
			cookie = FDTLSCookie;
			cookieLen = cookie != null ? cookie.length : 0;
			FOutBuffer[offset + 35 + sessionIdLen] = (byte) (cookieLen & 255);
			SBBufferUtils.sbMove(cookie, 0, FOutBuffer, offset + 36 + sessionIdLen, cookieLen);
			// From here on, cookieLen counts the cookie plus its length byte. Without DTLS it
			// stays 0 and no cookie field is written.
			cookieLen++;
		}

		int suitesLen = (FTLS1CipherSuites != null ? FTLS1CipherSuites.length : 0) << 1;
		exLen = 0;
		if (sendSCSV) {
			exLen += 2;
		}
		if (fallbackScsv) {
			exLen += 2;
		}
		exLen += suitesLen;
		FOutBuffer[offset + 35 + sessionIdLen + cookieLen] = (byte) ((exLen >>> 8) & 255);
		FOutBuffer[offset + 36 + sessionIdLen + cookieLen] = (byte) ((exLen) & 255);
		i = (FTLS1CipherSuites != null ? FTLS1CipherSuites.length : 0) - 1;
		if (i >= 0) {
			cnt = i;
			cnt1 = 0;
			while (true) {
				FOutBuffer[offset + 37 + (cnt1 << 1) + sessionIdLen + cookieLen] = (byte) ((FTLS1CipherSuites[cnt1].First) & 255);
				FOutBuffer[offset + 37 + (cnt1 << 1) + 1 + sessionIdLen + cookieLen] = (byte) ((FTLS1CipherSuites[cnt1].Second) & 255);
				if (cnt1 != cnt) {
					cnt1++;
				} else {
					break;
				}
			}
		}

		int extLen = 0;
		// TLS_EMPTY_RENEGOTIATION_INFO_SCSV (0x00FF)
		if (sendSCSV) {
			// extLen counts only the signaling suites appended after the configured ones.
			FOutBuffer[offset + 37 + suitesLen + sessionIdLen + cookieLen] = 0;
			FOutBuffer[offset + 38 + suitesLen + sessionIdLen + cookieLen] = (byte) (255);
			extLen += 2;
		}

		// TLS_FALLBACK_SCSV (0x5600)
		if (fallbackScsv) {
			FOutBuffer[offset + 37 + suitesLen + extLen + sessionIdLen + cookieLen] = 86;
			FOutBuffer[offset + 38 + suitesLen + extLen + sessionIdLen + cookieLen] = 0;
			extLen += 2;
		}

		int compLen;
		// Methods 1 and then 0 are listed only when flag 0 is off and the version is not 32.
		// compLen includes the count byte.
		if ((!FCompressionAlgorithms[0] && (FVersion != (short) (32)))) {
			FOutBuffer[offset + 37 + suitesLen + extLen + sessionIdLen + cookieLen] = 2;
			FOutBuffer[offset + 37 + suitesLen + extLen + sessionIdLen + cookieLen + 1] = 1;
			FOutBuffer[offset + 37 + suitesLen + extLen + sessionIdLen + cookieLen + 2] = 0;
			compLen = 3;
		} else {
			FOutBuffer[offset + 37 + suitesLen + extLen + sessionIdLen + cookieLen] = 1;
			FOutBuffer[offset + 37 + suitesLen + extLen + sessionIdLen + cookieLen + 1] = 0;
			compLen = 2;
		}

		// While SSL 2 or SSL 3 is allowed over TLS, no extension block is written and ext stays 0.
		// The final value of ext is added to the body length.
		if (((((short) (getVersions() & 1)) == 1) || (((short) (getVersions() & 2)) == 2)) && !FUseDTLS) {
			TSBInteger.assign(0).fpcDeepCopy(ext);
		} else {
			TSBInteger.assign(15360).fpcDeepCopy(ext);
			// When the signaling suite is sent, the renegotiation info extension is left out of
			// this hello so the two are never offered together. It is switched back on after the
			// extensions are written.
			if (sendSCSV) {
				FExtensions.getRenegotiationInfo().setEnabled(false);
			}
			if (FUseExtendedMasterSecret) {
				FExtensions.getExtendedMasterSecret().setEnabled(true);
			}
			tls1PrepareExtensions();
			doExtensionsPrepared(TSBSSLExtensionDisposition.tedClientHello);
			// The buffer is passed by reference and read back afterwards, so a buffer replaced
			// during the write is kept.
			byte[][] bufferRef = new byte[1][];
			system.fpc_initialize_array_dynarr(bufferRef, 0);
			bufferRef[0] = FOutBuffer;
			tls1WriteExtensions(bufferRef, offset + 37 + suitesLen + extLen + compLen + sessionIdLen + cookieLen, ext, TSBSSLExtensionDisposition.tedClientHello);
			FOutBuffer = bufferRef[0];
			if (sendSCSV) {
				FExtensions.getRenegotiationInfo().setEnabled(true);
			}
			// PSK binders are filled in only after every extension is written, because they cover
			// the finished hello.
			if (versionEnabled((short) (32)) && (FExtensions.getPreSharedKey().getEnabled())) {
				byte[][] binderBufferRef = new byte[1][];
				system.fpc_initialize_array_dynarr(binderBufferRef, 0);
				binderBufferRef[0] = FOutBuffer;
				tls13UpdatePSKBinders(binderBufferRef, offset, TSBInteger.assign(TSBInteger.plus(37 + suitesLen + extLen + compLen + sessionIdLen + cookieLen, ext)));
				FOutBuffer = binderBufferRef[0];
			}
		}

		FTLS1State = TSSL3State.st3ClientHelloSent;
		if (FSecureHandshake) {
			FTLS1CurrentCipherSuite.fpcDeepCopy(FTLS1PrevCipherSuite);
		}
		// The 37 is 2 version bytes, 32 random bytes, 1 session ID length byte and 2 suite-list
		// length bytes. For example, no session, 10 suites, no SCSV, 2 compression bytes and no
		// extensions gives 37 + 20 + 2 = 59.
		tls1SendOnHandshakeLayer(TSSL3HandshakeType.htClientHello, FOutBuffer, offset, TSBInteger.assign(TSBInteger.plus(37 + suitesLen + extLen + compLen + sessionIdLen + cookieLen, ext)));

		// Early data follows the hello only for version 32 with the early data flag set.
		if ((FVersion == (short) (32))) {
			if (FExtensions.getEarlyData()) {
				tls13SendEarlyData();
			}
		}
	}

	protected TSBSignatureAlgorithm FClientCertSigAlgorithm;
	protected int FClientRawKeyIndex;

	/**
	 * Builds and sends the client's Certificate handshake message in one of three forms, chosen by
	 * the negotiated client certificate type.
	 */
	protected final void tls1SendClientCertificate()
	{
		int offset;
		byte[] certBin = new byte[0];
		byte[][] tempData = new byte[1][];
		// The body is written from this offset, leaving room in front of it; DTLS keeps 8 more
		// bytes than TLS (17 against 9).
		if ( !FUseDTLS )
			offset = 9;
		else
			offset = 17;
		try
		{
			if ( (SBDumper.Dumper != null) && (SBDumper.Dumper.getLevel()
					.fpcOrdinal() != 0) )
				SBDumper.Dumper.writeString( TSBDumperDetailLevel
						.ddlDebug, getInternalObjectID(), "SSLClient",
						"SBSSLClient", "TElSSLClient",
						"TLS1SendClientCertificate", "Start" );
			// A disabled extension or a type with ordinal 0 sends a certificate chain; ordinal 2
			// sends a raw key; any other type goes through its handler.
			if ( !FPeerExtensions.getClientCertificateType()
					.getEnabled() ||
					( FPeerExtensions.getClientCertificateType()
							.getCertType().fpcOrdinal() == 0 ) )
			{
				// With no certificate request from the server, the message still goes out, as a
				// 3-byte zero list length and no certificates.
				if ( !FCertificateRequestReceived )
				{
					FOutBuffer[offset] = 0;
					FOutBuffer[offset + 1] = 0;
					FOutBuffer[offset + 2] = 0;
					tls1SendOnHandshakeLayer( TSSL3HandshakeType.
							htCertificate, FOutBuffer, offset, 3 );
				}
				else
				{
					int count = 0;
					if ( FClientCertificates.getCount() > 0 )
					{
						// Only the first certificate sets the hash and signature algorithms:
						// public key algorithm 0 gives RSA, 4 gives DSA, any other gives
						// anonymous.
						FClientCertHashAlgorithm = SBConstants.
								getHashAlgorithmBySigAlgorithm( FClientCertificates.
										getCertificate( 0 ).getSignatureAlgorithm() );
						if ( FClientCertificates.getCertificate( 0 )
								.getPublicKeyAlgorithm() !=
								(0) )
						{
							if ( FClientCertificates.getCertificate( 0 )
									.getPublicKeyAlgorithm() != (4) )
								FClientCertSigAlgorithm =
										TSBSignatureAlgorithm.saAnonymous;
							else
								FClientCertSigAlgorithm = TSBSignatureAlgorithm.saDSA;
						}
						else
							FClientCertSigAlgorithm = TSBSignatureAlgorithm.saRSA;
					}
					// Each entry adds a 3-byte length prefix. For certificates of 1000 and 500
					// bytes, count is 1506 and the body sent is 1509 bytes. An empty storage gives
					// count 0.
					for ( int i = 0, stop_1 = FClientCertificates.getCount() - 1; i <= stop_1;
							i++ )
						count += FClientCertificates.getCertificate( i ).getCertificateSize() + 3;
					FOutBuffer[offset] = (byte)((count >>> 16) & 0xFF);
					FOutBuffer[offset + 1] = (byte)((count >>> 8) & 0xFF);
					FOutBuffer[offset + 2] = (byte)(count & 0xFF);
					int offs = 3;
					for ( int i = 0, stop_2 = FClientCertificates.getCount() - 1; i <= stop_2;
							i++ )
					{
						int sz = FClientCertificates.getCertificate( i )
								.getCertificateSize();
						FOutBuffer[offset + offs] = (byte)((sz >>> 16) & 0xFF);
						FOutBuffer[offset + offs + 1] = (byte)((sz >>> 8) & 0xFF);
						FOutBuffer[offset + offs + 2] = (byte)(sz & 0xFF);
						offs += 3;
						SBBufferUtils.sbMove( FClientCertificates.getCertificate(
								i ).getCertificateBinary(), 0, FOutBuffer, offset + offs, sz );
						offs += sz;
					}
					tls1SendOnHandshakeLayer( TSSL3HandshakeType.htCertificate,
							FOutBuffer, offset, count + 3 );
				}
			}
			else if ( FPeerExtensions.getClientCertificateType()
					.getCertType().fpcOrdinal() != 2 )
			{
				TElSSLCertificateTypeHandler handler = getCertTypeHandler(
						FPeerExtensions.getClientCertificateType().getCertType() );
				if ( handler != null )
				{
					// The handler returns its data through a one-slot array. A return of -1 means
					// failure and ends the connection.
					tempData[0] = certBin;
					int cnt = handler.getDataForRemote( FTLS1CurrentCipherSuite.Index,
							FTLS1CurrentCipherSuite.KeyExchangeAlgorithm, tempData, 0 );
					certBin = tempData[0];
					if ( cnt != -1 )
					{
						int binSize = certBin != null ? certBin.length : 0;
						// The outer length covers the 4 bytes that follow it plus the data. For
						// 100 bytes of data, it holds 104 and 107 bytes are sent.
						FOutBuffer[offset] = (byte)((((binSize + 4)) >>> 16) & 0xFF);
						FOutBuffer[offset + 1] = (byte)((((binSize + 4)) >>> 8) & 0xFF);
						FOutBuffer[offset + 2] = (byte)(((binSize + 4)) & 0xFF);
						FOutBuffer[offset + 3] = 1;
						FOutBuffer[offset + 4] = (byte)((binSize >>> 16) & 0xFF);
						FOutBuffer[offset + 5] = (byte)((binSize >>> 8) & 0xFF);
						FOutBuffer[offset + 6] = (byte)(binSize & 0xFF);
						SBBufferUtils.sbMove( certBin, 0, FOutBuffer, offset + 7, binSize );
						tls1SendOnHandshakeLayer( TSSL3HandshakeType.htCertificate,
								FOutBuffer, offset, binSize + 7 );
					}
					else
					{
						// Each failure path does the same three steps in the same order: a fatal
						// bad_certificate alert, the error report, then the close.
						sslSendAlert( TSBAlertLevel.alFatal, TSBAlertDescription.
								adBadCertificate );
						doError( SBSSLCommon.convertAlertDescriptionToErrorCode(
								TSBAlertDescription.adBadCertificate ), true, false );
						doCloseConnection( TSBCloseReason.crError );
					}
				}
				else
				{
					sslSendAlert( TSBAlertLevel.alFatal, TSBAlertDescription.
							adBadCertificate );
					doError( SBSSLCommon.convertAlertDescriptionToErrorCode(
							TSBAlertDescription.adBadCertificate ), true, false );
					doCloseConnection( TSBCloseReason.crError );
				}
			}
			else
			{
				boolean found = false;
				// The index is reset first, so it stays -1 when no key matches.
				FClientRawKeyIndex = -1;
				// Only key material flagged as public whose algorithm suits the current cipher
				// suite is used. The first match is sent and the loop stops.
				for ( int i = 0, stop_4 = FClientRawKeys.getCount() - 1; i <= stop_4; i++ )
					if ( ( FClientRawKeys.getKeys( i ) instanceof TElRSAKeyMaterial ) ||
							( FClientRawKeys.getKeys( i ) instanceof TElDSAKeyMaterial ) ||
							( FClientRawKeys.getKeys( i ) instanceof TElECKeyMaterial ) )
						if ( ( (TElPublicKeyMaterial)FClientRawKeys.getKeys( i ) ).
								getPublicKey() )
							if ( (FClientRawKeys.getKeys( i ).getAlgorithm() == 29697) &&
									( (FTLS1CurrentCipherSuite.KeyExchangeAlgorithm.fpcOrdinal() == 1) ||
											(FTLS1CurrentCipherSuite.KeyExchangeAlgorithm.fpcOrdinal() == 7)
											||
											( FTLS1CurrentCipherSuite.SignatureAlgorithm.
													fpcOrdinal() == 1 ) ) ||
									( (FClientRawKeys.getKeys( i ).getAlgorithm() == 29698) &&
											( FTLS1CurrentCipherSuite.SignatureAlgorithm.fpcOrdinal() == 2 ) ) ||
									( ( (FClientRawKeys.getKeys( i ).getAlgorithm() == 29701) ||
											(FClientRawKeys.getKeys( i ).getAlgorithm() == 29702) ) &&
											( (FTLS1CurrentCipherSuite.KeyExchangeAlgorithm.fpcOrdinal() == 9) ||
													(FTLS1CurrentCipherSuite.KeyExchangeAlgorithm.fpcOrdinal() == 10) ) ) )
							{
								FClientRawKeyIndex = i;
								found = true;
								certBin = writeSubjectPublicKeyInfo( (TElPublicKeyMaterial)
										FClientRawKeys.getKeys( FClientRawKeyIndex ) );
								int binSize = certBin != null ? certBin.length : 0;
								// This form has no extra byte after the outer length. For 91 bytes
								// of key info, it holds 94 and 97 bytes are sent.
								FOutBuffer[offset] = (byte)((((binSize + 3)) >>> 16) & 0xFF);
								FOutBuffer[offset + 1] = (byte)((((binSize + 3)) >>> 8) & 0xFF);
								FOutBuffer[offset + 2] = (byte)(((binSize + 3)) & 0xFF);
								FOutBuffer[offset + 3] = (byte)((binSize >>> 16) & 0xFF);
								FOutBuffer[offset + 4] = (byte)((binSize >>> 8) & 0xFF);
								FOutBuffer[offset + 5] = (byte)(binSize & 0xFF);
								SBBufferUtils.sbMove( certBin, 0, FOutBuffer, offset + 6, binSize );
								tls1SendOnHandshakeLayer( TSSL3HandshakeType.htCertificate,
										FOutBuffer, offset, binSize + 6 );
								break;
							}
				if ( !found )
				{
					sslSendAlert( TSBAlertLevel.alFatal, TSBAlertDescription.
							adBadCertificate );
					doError( SBSSLCommon.convertAlertDescriptionToErrorCode(
							TSBAlertDescription.adBadCertificate ), true, false );
					doCloseConnection( TSBCloseReason.crError );
				}
			}
		}
		finally
		{
			// Release goes through the one-slot array, so certBin picks up whatever releaseArray
			// leaves in the slot.
			tempData[0] = certBin;
			SBUtils.releaseArray(tempData);
			certBin = tempData[0];
		}
	}

	// Maps the cipher suite's digest to a hash algorithm constant; 32767 when there is no match.
	public
	static final int $tls1SendCertificateVerify$1756$translateHashAlgorithmRev(SignatureState nestedVars, TSBDigestAlgorithm alg)
	{
		switch ( alg.fpcOrdinal() )
		{
		case 1:
			return 28930;
		case 2:
			return 28929;
		case 3:
			return 28932;
		case 4:
			return 28933;
		case 5:
			return 28934;
		}
		return 32767;
	}

	/**
	 * Picks the hash for CertificateVerify, starting from the caller's value.
	 */
	public static final int chooseHashAlgorithm(SignatureState nestedVars, int hashAlgorithm) 
	{
		// With option bit 8 set, the caller's hash is kept unchanged.
		if ( ((short)(nestedVars.owner.getOptions() & 8) == 8) ) 
		return hashAlgorithm;
		// With option bit 256 set and a non-empty signature algorithm list from the peer, the
		// peer's first listed hash is used.
		if ( (((short)(nestedVars.owner.getOptions() & 256) == 256) && nestedVars.owner.FPeerExtensions.getSignatureAlgorithms().getEnabled()) && (nestedVars.owner.FPeerExtensions.getSignatureAlgorithms().getCount() > 0) )
		{
			hashAlgorithm = tls1SendCertificateVerifyTranslateHashAlgorithmIntRev(nestedVars, nestedVars.owner.FPeerExtensions.getSignatureAlgorithms().getHashAlgorithm(0));
		}
		else
		{
			int tmp = $tls1SendCertificateVerify$1756$translateHashAlgorithmRev(nestedVars, nestedVars.owner.FTLS1CurrentCipherSuite.DigestAlgorithm);
			// Otherwise the cipher suite's digest replaces the hash only when its digest size is
			// larger, so the hash is never downgraded.
			if ( SBUtils.getDigestSizeBits(hashAlgorithm) < SBUtils.getDigestSizeBits(tmp) )
			hashAlgorithm = tmp;
		}
		return hashAlgorithm;
	}

    // Builds the CertificateVerify handshake message in FOutBuffer and sends it.
    protected final void tls1SendCertificateVerify()
    {
        try
        {
            // Every field access below goes through state.owner, which is always this instance;
            // the state object is also handed to chooseHashAlgorithm and translateHashAlgorithm.
            SignatureState state = new SignatureState();
            byte[] hash = new byte[0];
            byte[] md5Hash = new byte[0];
            byte[] shaHash = new byte[0];
            state.owner = this;
            // Debug tracing runs only when a dumper is installed and its level ordinal is
            // non-zero.
            if (SBDumper.Dumper != null && SBDumper.Dumper.getLevel().fpcOrdinal() != 0)
                SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, state.owner.getInternalObjectID(), "SSLClient", "SBSSLClient", "TElSSLClient", "TLS1SendCertificateVerify", "Start");
            try
            {
                int hashAlgorithm = 0;
                byte[] signature = SBUtils.emptyArray();
                // offset of the SHA-1 part within the combined MD5/SHA-1 hash
                int index = 16;
                // In the FVersion == 16 path, bytes 9 and 10 of FOutBuffer carry the hash and
                // signature algorithm IDs. outIndex becomes 2 and the length field and signature
                // shift right by two bytes.
                if (state.owner.FVersion == 16)
                {
                    // TLS 1.2 - calculate a hash of handshake messages
                    if (state.owner.FClientCertSigAlgorithm.fpcOrdinal() != 2)
                        hashAlgorithm = chooseHashAlgorithm(state, state.owner.FClientCertHashAlgorithm);
                    else
                        hashAlgorithm = 28929;

                    try
                    {
                        TElHashFunction hashFunction = new TElHashFunction(hashAlgorithm, (TElCustomCryptoProvider)null);
                        try
                        {
                            // Only the first FByteHandshakeBufferIndex bytes of the handshake
                            // buffer are hashed, so the digest covers exactly the messages
                            // recorded so far.
                            hashFunction.update(state.owner.FByteHandshakeBuffer, 0, state.owner.FByteHandshakeBufferIndex);
                            hash = hashFunction.finish();
                        }
                        finally
                        {
                            SBUtils.freeAndNil(new Object[] {hashFunction});
                        }
                    }
                    catch (Exception e)
                    {
                        // A true result from defaultExceptionHandler rethrows the error. Otherwise
                        // the handshake is aborted: alert first, then error report, then close.
                        // Nothing is sent as CertificateVerify.
                        if (SBBaseClasses.defaultExceptionHandler(e, state.owner.getInternalObjectID()))
                            throw e;
                        state.owner.sslSendAlert(TSBAlertLevel.alFatal, TSBAlertDescription.adHandshakeFailure);
                        state.owner.doError(SBSSLCommon.convertAlertDescriptionToErrorCode(TSBAlertDescription.adHandshakeFailure), true, false);
                        state.owner.doCloseConnection(TSBCloseReason.crError);
                        return;
                    }
                }
                else
                {
                    // 16 + 20 = 36 bytes. The first digest fills bytes 0..15 and the second fills
                    // bytes 16..35.
                    hash = new byte[16 + 20];
                    // old client/server
                    TElHashFunction hashFunction1 = new TElHashFunction(28930, (TElCustomCryptoProvider)null);
                    try
                    {
                        hashFunction1.update(state.owner.FByteHandshakeBuffer, 0, state.owner.FByteHandshakeBufferIndex);
                        md5Hash = hashFunction1.finish();
                    }
                    finally
                    {
                        SBUtils.freeAndNil(new Object[] {hashFunction1});
                    }
                    TElHashFunction hashFunction2 = new TElHashFunction(28929, (TElCustomCryptoProvider)null);
                    try
                    {
                        hashFunction2.update(state.owner.FByteHandshakeBuffer, 0, state.owner.FByteHandshakeBufferIndex);
                        shaHash = hashFunction2.finish();
                    }
                    finally
                    {
                        SBUtils.freeAndNil(new Object[] {hashFunction2});
                    }
                    SBBufferUtils.sbMove(md5Hash, 0, hash, 0, 16);
                    SBBufferUtils.sbMove(shaHash, 0, hash, 16, 20);
                    // In this path, hashAlgorithm is used only by the ECDSA branch, which passes
                    // it to setHashAlgorithm.
                    hashAlgorithm = 32767;
                }
                // URL mode needs the feature enabled both locally and in the peer's extensions.
                // When it is on, certificate, privateKey and handler stay null, and only the
                // useURL branch below reads key material.
                boolean useURL = state.owner.FExtensions.getClientCertURLs().getEnabled() && state.owner.FPeerExtensions.getClientCertURLs().getEnabled();
                // X.509 is assumed when the peer sent no certificate-type extension or chose type
                // ordinal 0. Ordinal 2 selects raw keys, and any other type goes through a
                // registered handler.
                boolean typeX509 = !state.owner.FPeerExtensions.getClientCertificateType().getEnabled() || (state.owner.FPeerExtensions.getClientCertificateType().getCertType().fpcOrdinal() == 0);
                boolean typeRaw = state.owner.FPeerExtensions.getClientCertificateType().getEnabled() && (state.owner.FPeerExtensions.getClientCertificateType().getCertType().fpcOrdinal() == 2);
                TElSSLCertificateTypeHandler handler = null;
                TElKeyMaterial privateKey = null;
                TElX509Certificate certificate = null;
                if (!useURL)
                {
                    if (typeX509)
                    {
                        // The key for the X.509 case always comes from the first client
                        // certificate.
                        certificate = state.owner.FClientCertificates.getCertificate(0);
                    }
                    else if (typeRaw)
                    {
                        // -1 means no raw key was selected. The connection is closed with a
                        // bad_certificate alert instead of signing.
                        if (state.owner.FClientRawKeyIndex == -1)
                        {
                            state.owner.sslSendAlert(TSBAlertLevel.alFatal, TSBAlertDescription.adBadCertificate);
                            state.owner.doError(SBSSLCommon.convertAlertDescriptionToErrorCode(TSBAlertDescription.adBadCertificate), true, false);
                            state.owner.doCloseConnection(TSBCloseReason.crError);
                            return;
                        }
                        privateKey = state.owner.FClientRawKeys.getKeys(state.owner.FClientRawKeyIndex);
                    }
                    else
                    {
                        // cert types
                        handler = state.owner.getCertTypeHandler(state.owner.FPeerExtensions.getClientCertificateType().getCertType());
                        // A certificate type with no registered handler cannot be signed for. The
                        // same alert, error and close sequence as the raw-key case applies.
                        if (handler == null)
                        {
                            state.owner.sslSendAlert(TSBAlertLevel.alFatal, TSBAlertDescription.adBadCertificate);
                            state.owner.doError(SBSSLCommon.convertAlertDescriptionToErrorCode(TSBAlertDescription.adBadCertificate), true, false);
                            state.owner.doCloseConnection(TSBCloseReason.crError);
                            return;
                        }
                    }
                }
                // Layout of the body in FOutBuffer, which starts at offset 9: optional 2 algorithm
                // bytes, a 2-byte big-endian length at 9 + outIndex, then the signature at 11 +
                // outIndex.
                int outIndex = 0;
                int messageLength;
                if (useURL)
                {
                    // URL mode signs only when the first URL entry carries secret RSA key
                    // material. Otherwise it sends an empty body.
                    if ((state.owner.FExtensions.getClientCertURLs().getCount() > 0) && (state.owner.FExtensions.getClientCertURLs().getURL(0).getPrivateKey().getSecretKey() && (state.owner.FExtensions.getClientCertURLs().getURL(0).getPrivateKey() instanceof TElRSAKeyMaterial)))
                    {
                        int signatureSize;
                        try
                        {
                            if (state.owner.FExtensions.getClientCertURLs().getURL(0).getPrivateKey() instanceof TElRSAKeyMaterial)
                            {
                                //rsa
                                TElRSAPublicKeyCrypto rsa = new TElRSAPublicKeyCrypto();
                                try
                                {
                                    rsa.setKeyMaterial(state.owner.FExtensions.getClientCertURLs().getURL(0).getPrivateKey());
                                    rsa.setInputIsHash(true);
                                    if (state.owner.FVersion == 16)
                                    {
                                        rsa.setUseAlgorithmPrefix(true);
                                        rsa.setCryptoType(TSBRSAPublicKeyCryptoType.rsapktPKCS1);
                                        rsa.setHashAlgorithm(hashAlgorithm);
                                        // store hash algorithm ID
                                        int opId = translateHashAlgorithm(state, hashAlgorithm) & 0xFF;
                                        state.owner.FOutBuffer[9] = (byte)(opId);
                                        // set signature algorithm
                                        state.owner.FOutBuffer[10] = 1;
                                        outIndex = 2;
                                    }
                                    else
                                    {
                                        rsa.setUseAlgorithmPrefix(false);
                                        rsa.setCryptoType(TSBRSAPublicKeyCryptoType.rsapktSSL3);
                                        outIndex = 0;
                                    }
                                    // Remote signing applies only when a certificate index is set
                                    // and an OnRemoteSign handler is assigned. An oversized result
                                    // raises an internal exception, which lands in the catch
                                    // below.
                                    if (state.owner.FRemoteSigningParams.getCertificateIndex() >= 0 && state.owner.FOnRemoteSign.method.code != null)
                                    {
                                        signature = state.owner.signRemote(rsa.getKeyMaterial(), rsa, hash);
                                        if ((signature != null ? signature.length : 0) > 17397 - outIndex)
                                            state.owner.raiseInternalException();
                                        signatureSize = signature != null ? signature.length : 0;
                                    }
                                    else
                                    {
                                        // first call only determines the required signature size
                                        int requiredSize = rsa.signDetached(hash, 0, hash != null ? hash.length : 0, signature, 0, 0);
                                        // The buffer is resized to the size reported by the first
                                        // call, and the second call does the actual signing.
                                        signature = (byte[])system.fpc_setlength_dynarr_generic(signature, new byte[requiredSize], false, true);
                                        signatureSize = rsa.signDetached(hash, 0, hash != null ? hash.length : 0, signature, 0, requiredSize);
                                    }
                                }
                                finally
                                {
                                    SBUtils.freeAndNil(new Object[] {rsa});
                                }
                            }
                            else if (state.owner.FExtensions.getClientCertURLs().getURL(0).getPrivateKey() instanceof TElDSAKeyMaterial)
                            {
                                //dsa
                                if (state.owner.FVersion == 16)
                                {
                                    // store hash algorithm ID (DSA is used with SHA-1 only)
                                    int opId = translateHashAlgorithm(state, 28929) & 0xFF;
                                    state.owner.FOutBuffer[9] = (byte)(opId);
                                    // set signature algorithm
                                    state.owner.FOutBuffer[10] = 2;
                                    outIndex = 2;
                                }
                                TElDSAKeyMaterial key = new TElDSAKeyMaterial(null);
                                try
                                {
                                    key.assign(state.owner.FExtensions.getClientCertURLs().getURL(0).getPrivateKey());
                                    TElDSAPublicKeyCrypto dsa = new TElDSAPublicKeyCrypto();
                                    try
                                    {
                                        dsa.setInputIsHash(true);
                                        dsa.setKeyMaterial(key);
                                        int len = 17397 - outIndex;
                                        if (state.owner.FVersion == 16)
                                            index = 0;
                                        if (state.owner.FRemoteSigningParams.getCertificateIndex() >= 0 && state.owner.FOnRemoteSign.method.code != null)
                                        {
                                            signature = state.owner.signRemote(key, dsa, SBBufferUtils.cloneArrayPtr(hash, index, 20));
                                            if ((signature != null ? signature.length : 0) > len)
                                                state.owner.raiseInternalException();
                                            signatureSize = signature != null ? signature.length : 0;
                                        }
                                        else
                                        {
                                            signature = (byte[])system.fpc_setlength_dynarr_generic(signature, new byte[len], false, true);
                                            signatureSize = dsa.signDetached(hash, index, 20, signature, 0, len);
                                        }
                                    }
                                    finally
                                    {
                                        SBUtils.freeAndNil(new Object[] {dsa});
                                    }
                                }
                                finally
                                {
                                    SBUtils.freeAndNil(new Object[] {key});
                                }
                            }
                            else
                            {
                                signatureSize = 0;
                            }
                        }
                        catch (Exception e)
                        {
                            if (SBBaseClasses.defaultExceptionHandler(e, state.owner.getInternalObjectID()))
                                throw e;
                            // Any non-rethrown failure while signing still sends the message, with
                            // a zero signature length.
                            signatureSize = 0;
                        }
                        // Example: signatureSize 256 with outIndex 2 writes 0x01 at byte 11 and
                        // 0x00 at byte 12, copies the signature to bytes 13..268, and gives
                        // messageLength 260.
                        state.owner.FOutBuffer[9 + outIndex] = (byte)((signatureSize >>> 8) & 0xFF);
                        state.owner.FOutBuffer[10 + outIndex] = (byte)(signatureSize & 0xFF);
                        SBBufferUtils.sbMove(signature, 0, state.owner.FOutBuffer, 11 + outIndex, signatureSize);
                        // The two length bytes plus the optional algorithm bytes plus the
                        // signature.
                        messageLength = signatureSize + outIndex + 2;
                    }
                    else
                    {
                        // no usable private key: send zero-length data
                        messageLength = 0;
                    }
                }
                else
                {
                    int sz;
                    try
                    {
                        // The key class decides the branch. For X.509 the certificate's key is
                        // checked, for raw keys the selected private key, and otherwise the
                        // handler's key.
                        if ((typeX509 && (certificate.getKeyMaterial() instanceof TElRSAKeyMaterial)) || (typeRaw && (privateKey instanceof TElRSAKeyMaterial)) || ((!typeX509 && !typeRaw) && handler.getKeyMaterial() instanceof TElRSAKeyMaterial))
                        {
                            //RSA
                            outIndex = 0;
                            // Key material is copied into a local object, and the local object is
                            // freed in finally after signing.
                            TElRSAKeyMaterial caKey = new TElRSAKeyMaterial(null);
                            try
                            {
                                if (typeX509)
                                    caKey.assign(certificate.getKeyMaterial());
                                else if (typeRaw)
                                    caKey.assign(privateKey);
                                else
                                    caKey.assign(handler.getKeyMaterial());
                                TElRSAPublicKeyCrypto rsa = new TElRSAPublicKeyCrypto();
                                try
                                {
                                    if (state.owner.FVersion == 16)
                                    {
                                        rsa.setCryptoType(TSBRSAPublicKeyCryptoType.rsapktPKCS1);
                                        rsa.setUseAlgorithmPrefix(true);
                                        rsa.setHashAlgorithm(hashAlgorithm);
                                        outIndex = 2;
                                        // store hash algorithm ID
                                        int opId = translateHashAlgorithm(state, hashAlgorithm) & 0xFF;
                                        // opId is masked to one byte because the algorithm ID
                                        // occupies a single byte on the wire.
                                        state.owner.FOutBuffer[9] = (byte)(opId);
                                        // set signature algorithm
                                        state.owner.FOutBuffer[10] = 1;
                                    }
                                    else
                                    {
                                        rsa.setCryptoType(TSBRSAPublicKeyCryptoType.rsapktSSL3);
                                        rsa.setUseAlgorithmPrefix(false);
                                        outIndex = 0;
                                    }
                                    rsa.setInputIsHash(true);
                                    rsa.setKeyMaterial(caKey);
                                    // Every local signature is capped at 17397 minus the algorithm
                                    // bytes. This keeps sz below 65536, so the two length bytes at
                                    // 9 + outIndex hold it exactly.
                                    int maxLen = 17397 - outIndex;
                                    if (state.owner.FRemoteSigningParams.getCertificateIndex() >= 0 && state.owner.FOnRemoteSign.method.code != null)
                                    {
                                        byte[] remSig = state.owner.signRemote(caKey, rsa, hash);
                                        if ((remSig != null ? remSig.length : 0) > maxLen)
                                            state.owner.raiseInternalException();
                                        sz = remSig != null ? remSig.length : 0;
                                        // Only sz bytes are copied. Any remote result longer than
                                        // maxLen has already raised an exception.
                                        SBBufferUtils.sbMove(remSig, 0, state.owner.FOutBuffer, 11 + outIndex, sz);
                                    }
                                    else
                                    {
                                        signature = (byte[])system.fpc_setlength_dynarr_generic(signature, new byte[maxLen], false, true);
                                        // signDetached gets the full capped buffer and returns the
                                        // number of bytes it actually wrote.
                                        sz = rsa.signDetached(hash, 0, hash != null ? hash.length : 0, signature, 0, maxLen);
                                        SBBufferUtils.sbMove(signature, 0, state.owner.FOutBuffer, 11 + outIndex, sz);
                                    }
                                    // The length is written after the signature, but at the fixed
                                    // offset 9 + outIndex that precedes it.
                                    state.owner.FOutBuffer[9 + outIndex] = (byte)((sz >>> 8) & 0xFF);
                                    state.owner.FOutBuffer[10 + outIndex] = (byte)(sz & 0xFF);
                                }
                                finally
                                {
                                    SBUtils.freeAndNil(new Object[] {rsa});
                                }
                            }
                            finally
                            {
                                SBUtils.freeAndNil(new Object[] {caKey});
                            }
                        }
                        else if ((typeX509 && (certificate.getKeyMaterial() instanceof TElDSAKeyMaterial)) || (typeRaw && (privateKey instanceof TElDSAKeyMaterial)) || ((!typeX509 && !typeRaw) && (handler.getKeyMaterial() instanceof TElDSAKeyMaterial)))
                        {
                            //DSA
                            int signatureLen = 17397;
                            outIndex = 0;
                            TElDSAKeyMaterial caKey = new TElDSAKeyMaterial(null);
                            try
                            {
                                if (typeX509)
                                    caKey.assign(certificate.getKeyMaterial());
                                else if (typeRaw)
                                    caKey.assign(privateKey);
                                else
                                    caKey.assign(handler.getKeyMaterial());
                                if (state.owner.FVersion == 16)
                                {
                                    // store hash algorithm ID (DSA is used with SHA-1 only)
                                    outIndex = 2;
                                    int opId = translateHashAlgorithm(state, 28929) & 0xFF;
                                    state.owner.FOutBuffer[9] = (byte)(opId);
                                    // set signature algorithm
                                    state.owner.FOutBuffer[10] = 2;
                                }
                                TElPublicKeyCrypto dsa = new TElDSAPublicKeyCrypto();
                                try
                                {
                                    dsa.setInputIsHash(true);
                                    dsa.setKeyMaterial(caKey);
                                    // The signing limit shrinks by the two algorithm bytes when
                                    // they are present.
                                    int len = signatureLen - outIndex;
                                    if (state.owner.FVersion == 16)
                                        index = 0;
                                    if (state.owner.FRemoteSigningParams.getCertificateIndex() >= 0 && state.owner.FOnRemoteSign.method.code != null)
                                    {
                                        byte[] remSig = state.owner.signRemote(caKey, dsa, SBBufferUtils.cloneArrayPtr(hash, index, 20));
                                        if ((remSig != null ? remSig.length : 0) > len)
                                            state.owner.raiseInternalException();
                                        sz = remSig != null ? remSig.length : 0;
                                        SBBufferUtils.sbMove(remSig, 0, state.owner.FOutBuffer, 11 + outIndex, sz);
                                    }
                                    else
                                    {
                                        signature = (byte[])system.fpc_setlength_dynarr_generic(signature, new byte[len], false, true);
                                        sz = dsa.signDetached(hash, index, 20, signature, 0, len);
                                        SBBufferUtils.sbMove(signature, 0, state.owner.FOutBuffer, 11 + outIndex, sz);
                                    }
                                    state.owner.FOutBuffer[9 + outIndex] = (byte)((sz >>> 8) & 0xFF);
                                    state.owner.FOutBuffer[10 + outIndex] = (byte)(sz & 0xFF);
                                }
                                finally
                                {
                                    SBUtils.freeAndNil(new Object[] {dsa});
                                }
                            }
                            finally
                            {
                                SBUtils.freeAndNil(new Object[] {caKey});
                            }
                        }
                        else if ((typeX509 && (certificate.getKeyMaterial() instanceof TElECKeyMaterial)) || (typeRaw && (privateKey instanceof TElECKeyMaterial)) || ((!typeX509 && !typeRaw) && (handler.getKeyMaterial() instanceof TElECKeyMaterial)))
                        {
                            // ECDSA
                            int signatureLen = 17397;
                            outIndex = 0;
                            TElECKeyMaterial caKey1 = new TElECKeyMaterial(null);
                            try
                            {
                                if (typeX509)
                                    caKey1.assign(certificate.getKeyMaterial());
                                else if (typeRaw)
                                    caKey1.assign(privateKey);
                                else
                                    caKey1.assign(handler.getKeyMaterial());
                                if (state.owner.FVersion == 16)
                                {
                                    outIndex = 2;
                                    // store hash algorithm ID
                                    int opId = translateHashAlgorithm(state, hashAlgorithm) & 0xFF;
                                    state.owner.FOutBuffer[9] = (byte)(opId);
                                    // set signature algorithm
                                    state.owner.FOutBuffer[10] = 3;
                                }
                                TElPublicKeyCrypto dsa = new TElECDSAPublicKeyCrypto();
                                try
                                {
                                    dsa.setInputIsHash(true);
                                    dsa.setKeyMaterial(caKey1);
                                    dsa.setHashAlgorithm(hashAlgorithm);
                                    int len = signatureLen - outIndex;
                                    // In the older path, ECDSA signs the same 20-byte slice at
                                    // offset 16 as DSA.
                                    int hashSz = 20;
                                    if (state.owner.FVersion == 16)
                                    {
                                        // TLS 1.2 signs the whole hash
                                        hashSz = hash != null ? hash.length : 0;
                                        index = 0;
                                    }
                                    if (state.owner.FRemoteSigningParams.getCertificateIndex() >= 0 && state.owner.FOnRemoteSign.method.code != null)
                                    {
                                        byte[] remSig = state.owner.signRemote(caKey1, dsa, SBBufferUtils.cloneArrayPtr(hash, index, hashSz));
                                        if ((remSig != null ? remSig.length : 0) > len)
                                            state.owner.raiseInternalException();
                                        sz = remSig != null ? remSig.length : 0;
                                        SBBufferUtils.sbMove(remSig, 0, state.owner.FOutBuffer, 11 + outIndex, sz);
                                    }
                                    else
                                    {
                                        signature = (byte[])system.fpc_setlength_dynarr_generic(signature, new byte[len], false, true);
                                        sz = dsa.signDetached(hash, index, hashSz, signature, 0, len);
                                        SBBufferUtils.sbMove(signature, 0, state.owner.FOutBuffer, 11 + outIndex, sz);
                                    }
                                    state.owner.FOutBuffer[9 + outIndex] = (byte)((sz >>> 8) & 0xFF);
                                    state.owner.FOutBuffer[10 + outIndex] = (byte)(sz & 0xFF);
                                }
                                finally
                                {
                                    SBUtils.freeAndNil(new Object[] {dsa});
                                }
                            }
                            finally
                            {
                                SBUtils.freeAndNil(new Object[] {caKey1});
                            }
                        }
                        else
                        {
                            // An unsupported key type sends only a zero length field, so
                            // messageLength is 2.
                            outIndex = 0;
                            sz = 0;
                        }
                    }
                    catch (Exception e)
                    {
                        if (SBBaseClasses.defaultExceptionHandler(e, state.owner.getInternalObjectID()))
                            throw e;
                        // After a non-rethrown failure, bytes 9 and 10 are zeroed and sz is 0.
                        // outIndex keeps whatever value it reached before the failure, so
                        // messageLength is 2 or 4.
                        state.owner.FOutBuffer[9] = 0;
                        state.owner.FOutBuffer[10] = 0;
                        sz = 0;
                    }
                    // Same sum as in the URL branch: two length bytes, the optional algorithm
                    // bytes and the signature.
                    messageLength = 2 + (sz + outIndex);
                }
                // The body always starts at offset 9 of FOutBuffer, so the header area before it
                // is left to the handshake layer.
                state.owner.tls1SendOnHandshakeLayer(TSSL3HandshakeType.htCertificateVerify, state.owner.FOutBuffer, 9, messageLength);
            }
            finally
            {
                // The hash buffers are released on every exit, including the early returns after
                // an alert.
                SBUtils.releaseArray(new byte[][] {hash});
                SBUtils.releaseArray(new byte[][] {md5Hash});
                SBUtils.releaseArray(new byte[][] {shaHash});
            }
        }
        catch (Throwable thrown)
        {
            // rethrow$ rethrows checked exceptions unchanged without declaring them on this
            // method.
            throw rethrow$(thrown);
        }
    }

	/// <summary>
	/// Sends ClientKeyExchange message for TLS1 server.
	/// </summary>
	protected final void tls1SendClientKeyExchange() {
		// Every branch builds the message body in FOutBuffer from offset 9 onward and passes
		// offset 9 to tls1SendOnHandshakeLayer, so FOutBuffer must hold 9 bytes plus the longest
		// body a branch can write. The premaster secret fields are kept for later use, while the
		// local temporaries are wiped in the finally block even when an exception is thrown.
		try {
			TSBInteger keyLength = new TSBInteger();
			TSBInteger KeyLen = new TSBInteger();
			byte[] PrivateKey = new byte[0];
			byte[] BasePoint = new byte[0];
			byte[] TempKey = new byte[0];
			byte[] ID = new byte[0];
			byte[] NewKey = new byte[0];
			byte[] DHPreMasterSecret = new byte[0];
			try
			{
				if (SBDumper.Dumper != null && SBDumper.Dumper.getLevel().fpcOrdinal() != 0) {
					SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "SSLClient", "SBSSLClient", "TElSSLClient", "TLS1SendClientKeyExchange", "Start");
				}
				try {
					int keyExchange = FTLS1CurrentCipherSuite.KeyExchangeAlgorithm.fpcOrdinal();
					// ordinals 5, 6, 7 and 14 are the PSK based key exchanges
					boolean isPSK = keyExchange == 5 || keyExchange == 6 || keyExchange == 7 || keyExchange == 14;
					if (keyExchange == 8) {
						// SRP
						TElSRPPublicKeyCrypto srp = new TElSRPPublicKeyCrypto();
						int NewKeyLen;
						try
						{
							srp.setKeyMaterial(FSRPParams);
							byte[][] temp1 = new byte[][]{NewKey};
							srp.getClientKeyParam(FSRPUsername, FSRPPassword, temp1);
							NewKey = temp1[0];
							NewKeyLen = NewKey != null ? NewKey.length : 0;
						}
						finally
						{
							SBUtils.freeAndNil(new Object[]{srp});
						}
						FOutBuffer[9 + 0] = (byte) ((NewKeyLen >>> 8) & 0xff);
						FOutBuffer[9 + 1] = (byte) (NewKeyLen & 0xff);
						SBBufferUtils.sbMove(NewKey, 0, FOutBuffer, 9 + 2, NewKeyLen);
						tls1SendOnHandshakeLayer(TSSL3HandshakeType.htClientKeyExchange, FOutBuffer, 9, NewKeyLen + 2);
					} else if (!isPSK) {
						// preparing premaster secret
						FTLS1PreMasterSecret[0] = (byte) (FSSLVersion.Major & 0xff);
						FTLS1PreMasterSecret[1] = (byte) (FSSLVersion.Minor & 0xff);
						// The 48-byte secret is the version in bytes 0 and 1, followed by 46
						// random bytes in 2..47.
						for (int i = 2; i <= 47; i++) {
							FTLS1PreMasterSecret[i] = (byte) ((SBRandom.sbRndGenerate(254) + 1) & 0xff);
						}
						int NewKeyLen;
						if (keyExchange == 1) {
							// RSA
							TElRSAPublicKeyCrypto rsa = new TElRSAPublicKeyCrypto();
							try
							{
								rsa.setKeyMaterial(FRSAParams);
								rsa.setCryptoType(TSBRSAPublicKeyCryptoType.rsapktPKCS1);
								// The first call, with an output size of 0, only reports the size
								// needed. The second call writes into the buffer allocated to that
								// size and returns the length actually written, which can be
								// shorter.
								int EncryptedLen = rsa.encrypt(FTLS1PreMasterSecret, 0, 48, NewKey, 0, 0);
								NewKey = (byte[]) system.fpc_setlength_dynarr_generic(NewKey, new byte[EncryptedLen], false, true);
								NewKeyLen = rsa.encrypt(FTLS1PreMasterSecret, 0, 48, NewKey, 0, EncryptedLen);
								// unless option bit 4 is set, the encrypted key is left-padded with zeros to the modulus length
								if (((short) (FOptions & 4)) == 0) {
									byte[] Modulus = FRSAParams.getPublicModulus();
									int ModulusLen = Modulus != null ? Modulus.length : 0;
									if (ModulusLen > NewKeyLen) {
										NewKey = (byte[]) system.fpc_setlength_dynarr_generic(NewKey, new byte[ModulusLen], false, true);
										// The move goes right to left within the same array before
										// the zero fill. For a 256-byte modulus and 255 encrypted
										// bytes, the data moves to 1..255 and byte 0 becomes 0.
										SBBufferUtils.sbMove(NewKey, 0, NewKey, (ModulusLen - NewKeyLen), NewKeyLen);
										SBBufferUtils.fillChar(NewKey, (ModulusLen - NewKeyLen), (byte) (0), 0);
										NewKeyLen = ModulusLen;
									}
								}
							}
							finally
							{
								SBUtils.freeAndNil(new Object[]{rsa});
							}
						} else if (keyExchange == 3 || keyExchange == 2 || keyExchange == 4) {
							// DH
							TElDHPublicKeyCrypto dhc = new TElDHPublicKeyCrypto();
							try
							{
								dhc.setKeyMaterial(FDHParams);
								dhc.setCryptoType(TSBDHPublicKeyCryptoType.dhpktRaw);
								// The same 48 bytes feed both encrypt (the public value that is
								// sent) and decrypt (the shared secret), so the two results match
								// only while this buffer stays unchanged between the calls.
								int EncryptedLen = dhc.encrypt(FTLS1PreMasterSecret, 0, 0x30, NewKey, 0, 0);
								NewKey = (byte[]) system.fpc_setlength_dynarr_generic(NewKey, new byte[EncryptedLen], false, true);
								NewKeyLen = dhc.encrypt(FTLS1PreMasterSecret, 0, 0x30, NewKey, 0, EncryptedLen);
								int SharedLen = dhc.decrypt(FTLS1PreMasterSecret, 0, 0x30, DHPreMasterSecret, 0, 0);
								DHPreMasterSecret = (byte[]) system.fpc_setlength_dynarr_generic(DHPreMasterSecret, new byte[SharedLen], false, true);
								SharedLen = dhc.decrypt(FTLS1PreMasterSecret, 0, 0x30, DHPreMasterSecret, 0, SharedLen);
								FTLS1DHPreMasterSecret = (byte[]) system.fpc_setlength_dynarr_generic(FTLS1DHPreMasterSecret, new byte[SharedLen], false, true);
								SBBufferUtils.sbMove(DHPreMasterSecret, 0, FTLS1DHPreMasterSecret, 0, SharedLen);
								// Leading zero bytes are stripped from the DH shared secret before
								// it is stored as the premaster secret.
								FTLS1DHPreMasterSecret = SBBufferUtils.trimLeadingZeros(FTLS1DHPreMasterSecret);
							}
							finally
							{
								SBUtils.freeAndNil(new Object[]{dhc});
							}
						} else if (keyExchange == 13 || keyExchange == 10 || keyExchange == 12 || keyExchange == 11 || keyExchange == 9) {
							// ECDH; the public key is sent with a one byte length
							int KeySize;
							if (FECCurve == 25167) {
								// X25519
								KeySize = 32;
								PrivateKey = (byte[]) system.fpc_setlength_dynarr_generic(PrivateKey, new byte[32], false, true);
								for (int i = 0; i <= 31; i++) {
									PrivateKey[i] = (byte) (SBRandom.sbRndGenerate(256) & 0xff);
								}
								// X25519 scalar clamping: clear the low 3 bits of byte 0, clear
								// the top bit of byte 31, and set bit 6 of byte 31.
								PrivateKey[0] &= 0xf8;
								PrivateKey[31] = (byte) (((PrivateKey[31] & 0x7f) | 0x40) & 0xff);
								try {
									BasePoint = (byte[]) system.fpc_setlength_dynarr_generic(BasePoint, new byte[32], false, true);
									// The little-endian u-coordinate 9 is the X25519 base point,
									// so NewKey becomes the public key that is sent.
									BasePoint[0] = 9;
									for (int i = 1; i <= 31; i++) {
										BasePoint[i] = 0;
									}
									NewKey = (byte[]) system.fpc_setlength_dynarr_generic(NewKey, new byte[32], false, true);
									NewKey = (byte[]) system.fpc_setlength_dynarr_generic(NewKey, new byte[32], false, true);
									SBEdMath.cryptoScalarMult25519(PrivateKey, BasePoint, NewKey);
								} finally {
									SBUtils.releaseArray(new byte[][]{BasePoint});
								}
								FTLS1ECPreMasterSecret = (byte[]) system.fpc_setlength_dynarr_generic(FTLS1ECPreMasterSecret, new byte[32], false, true);
								// FECKey is the peer's public value here, and the product is the
								// 32-byte shared secret.
								SBEdMath.cryptoScalarMult25519(PrivateKey, FECKey, FTLS1ECPreMasterSecret);
							} else if (FECCurve == 25168) {
								// X448
								KeySize = 56;
								PrivateKey = (byte[]) system.fpc_setlength_dynarr_generic(PrivateKey, new byte[56], false, true);
								for (int i = 0; i <= 55; i++) {
									PrivateKey[i] = (byte) (SBRandom.sbRndGenerate(256) & 0xff);
								}
								try {
									BasePoint = (byte[]) system.fpc_setlength_dynarr_generic(BasePoint, new byte[56], false, true);
									// The little-endian u-coordinate 5 is the X448 base point.
									BasePoint[0] = 5;
									for (int i = 1; i <= 55; i++) {
										BasePoint[i] = 0;
									}
									NewKey = (byte[]) system.fpc_setlength_dynarr_generic(NewKey, new byte[56], false, true);
									NewKey = (byte[]) system.fpc_setlength_dynarr_generic(NewKey, new byte[56], false, true);
									SBEdMath.cryptoScalarMult448(PrivateKey, BasePoint, NewKey);
								} finally {
									SBUtils.releaseArray(new byte[][]{BasePoint});
								}
								FTLS1ECPreMasterSecret = (byte[]) system.fpc_setlength_dynarr_generic(FTLS1ECPreMasterSecret, new byte[56], false, true);
								SBEdMath.cryptoScalarMult448(PrivateKey, FECKey, FTLS1ECPreMasterSecret);
							} else {
								TElECDHPublicKeyCrypto ecdh = new TElECDHPublicKeyCrypto();
								try
								{
									TElECKeyMaterial material = new TElECKeyMaterial();
									ecdh.setKeyMaterial(material);
									try {
										((TElECKeyMaterial) ecdh.getKeyMaterial()).assign(FECParams);
										((TElECKeyMaterial) ecdh.getKeyMaterial()).setCurve(FECCurve);
										((TElECKeyMaterial) ecdh.getKeyMaterial()).generate();
										// Same two-step sizing as above: the first decrypt only
										// reports the shared secret size.
										int SharedSize = ecdh.decrypt(FECKey, 0, FECKey != null ? FECKey.length : 0, FTLS1ECPreMasterSecret, 0, 0);
										FTLS1ECPreMasterSecret = (byte[]) system.fpc_setlength_dynarr_generic(FTLS1ECPreMasterSecret, new byte[SharedSize], false, true);
										ecdh.decrypt(FECKey, 0, FECKey != null ? FECKey.length : 0, FTLS1ECPreMasterSecret, 0, SharedSize);
										// keyLength must be 0 before the first savePublic so that
										// the call only reports the size; the second call fills
										// the buffer.
										TSBInteger.assign(0).fpcDeepCopy(keyLength);
										ecdh.getKeyMaterial().savePublic(NewKey, 0, keyLength);
										NewKey = (byte[]) system.fpc_setlength_dynarr_generic(NewKey, new byte[TSBInteger.assign(keyLength)], false, true);
										ecdh.getKeyMaterial().savePublic(NewKey, 0, keyLength);
										KeySize = TSBInteger.assign(keyLength);
									} finally {
										SBUtils.freeAndNil(new Object[]{material});
									}
								}
								finally {
									SBUtils.freeAndNil(new Object[]{ecdh});
								}
							}
							int LengthSize;
							// With a nonpositive size, no length byte is written and nothing but
							// an empty body is sent. Otherwise the EC public key gets a one-byte
							// length, unlike the two-byte lengths used by RSA, DH and SRP.
							if (KeySize <= 0) {
								LengthSize = 0;
							} else {
								FOutBuffer[9] = (byte) (KeySize & 0xff);
								LengthSize = 1;
							}
							SBBufferUtils.sbMove(NewKey, 0, FOutBuffer, 9 + LengthSize, KeySize);
							tls1SendOnHandshakeLayer(TSSL3HandshakeType.htClientKeyExchange, FOutBuffer, 9, LengthSize + KeySize);
							// This return skips the handshake buffer copy after the catch block.
							// The finally block still runs.
							return;
						} else {
							// Any other key exchange sends only a two-byte zero length.
							NewKeyLen = 0;
						}
						FOutBuffer[9 + 0] = (byte) ((NewKeyLen >>> 8) & 0xff);
						FOutBuffer[9 + 1] = (byte) (NewKeyLen & 0xff);
						SBBufferUtils.sbMove(NewKey, 0, FOutBuffer, 9 + 2, NewKeyLen);
						tls1SendOnHandshakeLayer(TSSL3HandshakeType.htClientKeyExchange, FOutBuffer, 9, NewKeyLen + 2);
					} else {
						// PSK key exchanges; the identity is returned in ID
						byte[][] IdentityRef = new byte[][]{ID};
						TempKey = requestKey(FPSKIdentityHint, IdentityRef, KeyLen);
						ID = IdentityRef[0];
						if ((TempKey != null ? TempKey.length : 0) != 0) {
							if (keyExchange == 5) {
								// plain PSK
								FTLS1PSKPreMasterSecret = (byte[]) system.fpc_setlength_dynarr_generic(FTLS1PSKPreMasterSecret, new byte[((TempKey != null ? TempKey.length : 0) << 1) + 4], false, true);
								FTLS1PSKPreMasterSecret[0] = (byte) (((TempKey != null ? TempKey.length : 0) >>> 8) & 0xff);
								FTLS1PSKPreMasterSecret[1] = (byte) ((TempKey != null ? TempKey.length : 0) & 0xff);
								SBBufferUtils.fillChar(FTLS1PSKPreMasterSecret, (TempKey != null ? TempKey.length : 0), (byte) (0), 2);
								FTLS1PSKPreMasterSecret[(TempKey != null ? TempKey.length : 0) + 2] = (byte) (FTLS1PSKPreMasterSecret[0] & 0xff);
								FTLS1PSKPreMasterSecret[(TempKey != null ? TempKey.length : 0) + 3] = (byte) (FTLS1PSKPreMasterSecret[1] & 0xff);
								SBBufferUtils.sbMove(TempKey, 0, FTLS1PSKPreMasterSecret, (TempKey != null ? TempKey.length : 0) + 4, (TempKey != null ? TempKey.length : 0));
								int IDLen = ID != null ? ID.length : 0;
								FOutBuffer[9 + 0] = (byte) ((IDLen >>> 8) & 0xff);
								FOutBuffer[9 + 1] = (byte) (IDLen & 0xff);
								SBBufferUtils.sbMove(ID, 0, FOutBuffer, 9 + 2, IDLen);
								// The message carries only the uint16 identity length and the
								// identity. For a 5-byte identity the body is 7 bytes.
								tls1SendOnHandshakeLayer(TSSL3HandshakeType.htClientKeyExchange, FOutBuffer, 9, 2 + IDLen);
							} else if (keyExchange == 6) {
								// DHE_PSK
								PrivateKey = (byte[]) system.fpc_setlength_dynarr_generic(PrivateKey, new byte[48], false, true);
								// The 48 random bytes are the input to both DH calls below, so the
								// sent public value and the shared secret come from the same
								// input.
								SBRandom.sbRndGenerate(PrivateKey, 0, PrivateKey != null ? PrivateKey.length : 0);
								TElDHPublicKeyCrypto dhc = new TElDHPublicKeyCrypto();
								int NewKeyLen;
								int SharedLen;
								try {
									dhc.setKeyMaterial(FDHParams);
									dhc.setCryptoType(TSBDHPublicKeyCryptoType.dhpktRaw);

									int EncryptedLen = dhc.encrypt(PrivateKey, 0, PrivateKey != null ? PrivateKey.length : 0, NewKey, 0, 0);
									NewKey = (byte[]) system.fpc_setlength_dynarr_generic(NewKey, new byte[EncryptedLen], false, true);
									NewKeyLen = dhc.encrypt(PrivateKey, 0, PrivateKey != null ? PrivateKey.length : 0, NewKey, 0, EncryptedLen);

									SharedLen = dhc.decrypt(PrivateKey, 0, PrivateKey != null ? PrivateKey.length : 0, DHPreMasterSecret, 0, 0);
									DHPreMasterSecret = (byte[]) system.fpc_setlength_dynarr_generic(DHPreMasterSecret, new byte[SharedLen], false, true);
									SharedLen = dhc.decrypt(PrivateKey, 0, PrivateKey != null ? PrivateKey.length : 0, DHPreMasterSecret, 0, SharedLen);
								}
								finally {
									SBUtils.freeAndNil(new Object[]{dhc});
								}

								// skip the leading zeros of the shared secret
								int Offset = 0;
								while ((DHPreMasterSecret[Offset] & 0xff) == 0 && Offset < SharedLen) {
									Offset++;
								}
								// SecretLen excludes the stripped leading zeros. Premaster layout:
								// uint16 SecretLen, secret, uint16 PSKLen, PSK.
								int SecretLen = SharedLen - Offset;
								int PSKLen = TempKey != null ? TempKey.length : 0;
								FTLS1PSKPreMasterSecret = (byte[]) system.fpc_setlength_dynarr_generic(FTLS1PSKPreMasterSecret, new byte[PSKLen + (SecretLen + 4)], false, true);
								FTLS1PSKPreMasterSecret[0] = (byte) ((SecretLen >>> 8) & 0xff);
								FTLS1PSKPreMasterSecret[1] = (byte) (SecretLen & 0xff);
								SBBufferUtils.sbMove(DHPreMasterSecret, Offset, FTLS1PSKPreMasterSecret, 2, SecretLen);
								FTLS1PSKPreMasterSecret[SecretLen + 2] = (byte) ((PSKLen >>> 8) & 0xff);
								FTLS1PSKPreMasterSecret[SecretLen + 3] = (byte) (PSKLen & 0xff);
								SBBufferUtils.sbMove(TempKey, 0, FTLS1PSKPreMasterSecret, SecretLen + 4, PSKLen);

								int IDLen = ID != null ? ID.length : 0;
								FOutBuffer[9 + 0] = (byte) ((IDLen >>> 8) & 0xff);
								FOutBuffer[9 + 1] = (byte) (IDLen & 0xff);
								SBBufferUtils.sbMove(ID, 0, FOutBuffer, 9 + 2, IDLen);
								// IDLen + 11 is 9 + 2 + IDLen, the first byte after the identity.
								// With a 5-byte identity and a 256-byte DH value, the body is 256
								// + 5 + 4 = 265 bytes.
								FOutBuffer[IDLen + 11] = (byte) ((NewKeyLen >>> 8) & 0xff);
								FOutBuffer[IDLen + 12] = (byte) (NewKeyLen & 0xff);
								SBBufferUtils.sbMove(NewKey, 0, FOutBuffer, IDLen + 13, NewKeyLen);

								tls1SendOnHandshakeLayer(TSSL3HandshakeType.htClientKeyExchange, FOutBuffer, 9, NewKeyLen + (IDLen + 4));
							} else if (keyExchange == 7) {
								// RSA_PSK
								FTLS1PreMasterSecret[0] = (byte) (FSSLVersion.Major & 0xff);
								FTLS1PreMasterSecret[1] = (byte) (FSSLVersion.Minor & 0xff);
								for (int i = 2; i <= 47; i++) {
									FTLS1PreMasterSecret[i] = (byte) ((SBRandom.sbRndGenerate(255) + 0x01) & 0xff);
								}
								int PSKLen = TempKey != null ? TempKey.length : 0;
								TElRSAPublicKeyCrypto rsa = new TElRSAPublicKeyCrypto();
								int NewKeyLen;
								try {
									rsa.setKeyMaterial(FRSAParams);
									rsa.setCryptoType(TSBRSAPublicKeyCryptoType.rsapktPKCS1);

									int EncryptedLen = rsa.encrypt(FTLS1PreMasterSecret, 0, 0x30, NewKey, 0, 0);
									NewKey = (byte[]) system.fpc_setlength_dynarr_generic(NewKey, new byte[EncryptedLen], false, true);
									NewKeyLen = rsa.encrypt(FTLS1PreMasterSecret, 0, 0x30, NewKey, 0, EncryptedLen);
								}
								finally {
									SBUtils.freeAndNil(new Object[]{rsa});
								}

								// RSA_PSK premaster layout: bytes 0 and 1 hold the length 48,
								// bytes 2..49 the RSA-encrypted secret, 50 and 51 the PSK length,
								// and the PSK from 52. A 16-byte PSK gives 68 bytes.
								FTLS1PSKPreMasterSecret = (byte[]) system.fpc_setlength_dynarr_generic(FTLS1PSKPreMasterSecret, new byte[PSKLen + 52], false, true);
								FTLS1PSKPreMasterSecret[0] = 0;
								FTLS1PSKPreMasterSecret[1] = 48;
								SBBufferUtils.sbMove(FTLS1PreMasterSecret, 0, FTLS1PSKPreMasterSecret, 2, 48);
								FTLS1PSKPreMasterSecret[50] = (byte) ((PSKLen >>> 8) & 0xff);
								FTLS1PSKPreMasterSecret[51] = (byte) (PSKLen & 0xff);
								SBBufferUtils.sbMove(TempKey, 0, FTLS1PSKPreMasterSecret, 52, PSKLen);

								int IDLen = ID != null ? ID.length : 0;
								FOutBuffer[9 + 0] = (byte) ((IDLen >>> 8) & 0xff);
								FOutBuffer[9 + 1] = (byte) (IDLen & 0xff);
								SBBufferUtils.sbMove(ID, 0, FOutBuffer, 9 + 2, IDLen);
								// Only the encrypted value is sent after the identity; the plain
								// 48 bytes stay local to the premaster secret.
								FOutBuffer[IDLen + 11] = (byte) ((NewKeyLen >>> 8) & 0xff);
								FOutBuffer[IDLen + 12] = (byte) (NewKeyLen & 0xff);
								SBBufferUtils.sbMove(NewKey, 0, FOutBuffer, IDLen + 13, NewKeyLen);

								tls1SendOnHandshakeLayer(TSSL3HandshakeType.htClientKeyExchange, FOutBuffer, 9, NewKeyLen + (IDLen + 4));
							} else if (keyExchange == 14) {
								// ECDHE_PSK
								TElECDHPublicKeyCrypto ecdh = new TElECDHPublicKeyCrypto();
								int SharedLen;
								int NewKeyLen;
								try {
									TElECKeyMaterial material = new TElECKeyMaterial();
									ecdh.setKeyMaterial(material);
									try {
										((TElECKeyMaterial) ecdh.getKeyMaterial()).assign(FECParams);
										((TElECKeyMaterial) ecdh.getKeyMaterial()).setCurve(FECCurve);
										((TElECKeyMaterial) ecdh.getKeyMaterial()).generate();

										int SharedSize = ecdh.decrypt(FECKey, 0, FECKey != null ? FECKey.length : 0, FTLS1ECPreMasterSecret, 0, 0);
										FTLS1ECPreMasterSecret = (byte[]) system.fpc_setlength_dynarr_generic(FTLS1ECPreMasterSecret, new byte[SharedSize], false, true);
										SharedLen = ecdh.decrypt(FECKey, 0, FECKey != null ? FECKey.length : 0, FTLS1ECPreMasterSecret, 0, SharedSize);

										TSBInteger.assign(0).fpcDeepCopy(keyLength);
										ecdh.getKeyMaterial().savePublic(NewKey, 0, keyLength);
										NewKey = (byte[]) system.fpc_setlength_dynarr_generic(NewKey, new byte[TSBInteger.assign(keyLength)], false, true);
										ecdh.getKeyMaterial().savePublic(NewKey, 0, keyLength);
										NewKeyLen = TSBInteger.assign(keyLength);
									} finally {
										SBUtils.freeAndNil(new Object[]{material});
									}
								}
								finally {
									SBUtils.freeAndNil(new Object[]{ecdh});
								}

								// The EC shared secret is copied so that the zero stripping below
								// works on a separate array, not on FTLS1ECPreMasterSecret.
								DHPreMasterSecret = SBBufferUtils.cloneArray(FTLS1ECPreMasterSecret);

								// skip the leading zeros of the shared secret
								int Offset = 0;
								while ((DHPreMasterSecret[Offset] & 0xff) == 0 && Offset < SharedLen) {
									Offset++;
								}
								int SecretLen = SharedLen - Offset;
								int PSKLen = TempKey != null ? TempKey.length : 0;

								FTLS1PSKPreMasterSecret = (byte[]) system.fpc_setlength_dynarr_generic(FTLS1PSKPreMasterSecret, new byte[PSKLen + (SecretLen + 4)], false, true);
								FTLS1PSKPreMasterSecret[0] = (byte) (((SecretLen >>> 8) & 0xff));
								FTLS1PSKPreMasterSecret[1] = (byte) ((SecretLen & 0xff));
								SBBufferUtils.sbMove(DHPreMasterSecret, Offset, FTLS1PSKPreMasterSecret, 2, SecretLen);
								FTLS1PSKPreMasterSecret[SecretLen + 2] = (byte) ((PSKLen >>> 8) & 0xff);
								FTLS1PSKPreMasterSecret[SecretLen + 3] = (byte) (PSKLen & 0xff);
								SBBufferUtils.sbMove(TempKey, 0, FTLS1PSKPreMasterSecret, SecretLen + 4, PSKLen);

								int IDLen = ID != null ? ID.length : 0;
								FOutBuffer[9 + 0] = (byte) ((IDLen >>> 8) & 0xff);
								FOutBuffer[9 + 1] = (byte) (IDLen & 0xff);
								SBBufferUtils.sbMove(ID, 0, FOutBuffer, 9 + 2, IDLen);
								// The EC point uses a one-byte length here, so the body is IDLen +
								// 3 + NewKeyLen. NewKeyLen above 255 would not fit that byte.
								FOutBuffer[IDLen + 11] = (byte) (NewKeyLen & 0xff);
								SBBufferUtils.sbMove(NewKey, 0, FOutBuffer, IDLen + 12, NewKeyLen);

								tls1SendOnHandshakeLayer(TSSL3HandshakeType.htClientKeyExchange, FOutBuffer, 9, NewKeyLen + (IDLen + 3));
							}
						} else {
							// An empty key from requestKey ends the handshake with a fatal
							// handshake_failure alert and closes the connection. The return skips
							// the handshake buffer copy.
							tls1SendAlert(TSBAlertLevel.alFatal, TSBAlertDescription.adHandshakeFailure);
							doError(SBSSLCommon.convertAlertDescriptionToErrorCode(TSBAlertDescription.adHandshakeFailure), true, false);

							doCloseConnection(TSBCloseReason.crError);
							return;
						}
					}
				} catch (Exception eL) {
					// When the default handler returns true, the exception propagates unchanged.
					// Otherwise the failure becomes a fatal internal_error alert, error 73732 and
					// a closed connection, and execution continues to the copy below.
					if (SBBaseClasses.defaultExceptionHandler(eL, getInternalObjectID()))
						throw eL;
					tls1SendAlert(TSBAlertLevel.alFatal, TSBAlertDescription.adInternalError);
					doError(73732, true, false);
					doCloseConnection(TSBCloseReason.crError);
				}
				// copy the collected handshake messages for the secret computation
				FHandshakeBufferToSecretIndex = FByteHandshakeBufferIndex;
				for (int i = 0; i <= FByteHandshakeBufferIndex - 1; i++) {
					FHandshakeBufferToSecret[i] = (byte) (FByteHandshakeBuffer[i] & 0xff);
				}
			} finally {
				SBUtils.releaseArray(new byte[][]{TempKey});
				SBUtils.releaseArray(new byte[][]{ID});
				SBUtils.releaseArray(new byte[][]{NewKey});
				SBUtils.releaseArray(new byte[][]{DHPreMasterSecret});
				SBUtils.releaseArray(new byte[][]{PrivateKey});
			}
		} catch (Throwable undeclared$) {
			// Checked exceptions are passed on through rethrow$ because the method declares no
			// throws clause.
			throw rethrow$(undeclared$);
		}
	}

    /**
     * Client side of the SSL/TLS handshake. These methods build the client's Finished, the TLS 1.3
     * Certificate, the CertificateVerify and the TLS 1.3 Finished, and hand each one to the handshake
     * layer.
     */
    protected byte[] FTLS13CertReqCtx;

    /**
     * Sends ChangeCipherSpec on its own layer. The debug trace is written only when a dumper
     * exists and its level is not zero.
     */
    protected final void tls1SendChangeCipherSpec() {
        if (SBDumper.Dumper != null && SBDumper.Dumper.getLevel().fpcOrdinal() != 0) {
            SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "SSLClient",
                    "SBSSLClient", "TElSSLClient", "TLS1SendChangeCipherSpec", "Start");
        }
        tls1SendOnChangeCipherSpecLayer();
    }

    protected final void tls1SendClientFinished() {
        if (SBDumper.Dumper != null && SBDumper.Dumper.getLevel().fpcOrdinal() != 0) {
            SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "SSLClient",
                    "SBSSLClient", "TElSSLClient", "TLS1SendClientFinished", "Start");
        }
        // When FSecureHandshake is set, the client sequence counter restarts at zero here.
        // Finished is the first record sent after ChangeCipherSpec, so it is numbered from zero.
        if (FSecureHandshake) {
            FTLS1ClientSeqNum = 0L;
        }
        // Keys are derived before the Finished digest is computed and sent. During renegotiation
        // they are not recalculated here.
        if (!FRenegotiating) {
            tls1CalculateKeys();
        }
        // The full client digest is kept in FLastClientVerify. Only its first 12 bytes go into
        // FOutBuffer, starting at offset 9, and those 12 bytes become the Finished body.
        SBBufferUtils.sbMove(FLastClientVerify = tls1CalculateFinishedDigest(TSBRole.sClient), 0, FOutBuffer, 9, 12);
        tls1SendOnHandshakeLayer(TSSL3HandshakeType.htFinished, FOutBuffer, 9, 12);
        FTLS1State = TSSL3State.st3FinishedSent;
        // A renegotiation returns straight to data transfer. A first handshake stops in
        // st3FinishedSent and waits for the server.
        if (FRenegotiating) {
            FTLS1State = TSSL3State.st3EncryptedDataTransfer;
        }
        // The DTLS message sequence restarts after Finished, so the next flight is numbered from
        // zero.
        FDTLSHandshakeMessageSeq = 0;
    }

    /**
     * Builds the TLS 1.3 Certificate body in FOutBuffer, starting at offset 9. The layout is a
     * 1-byte context length, the context, a 3-byte list length, and then one entry per
     * certificate. Each entry is a 3-byte size, the certificate bytes and a 2-byte extensions
     * length that is always zero. FOutBuffer must hold 13 + context length + the sum of (size + 5)
     * over all certificates.
     */
    protected final void tls13SendClientCertificate() {
        byte[] certReqCtx = FTLS13CertReqCtx;
        int entriesLength = 0;
        int ctxLength;
        // A null request context is sent as an empty context, with length byte 0.
        if (certReqCtx != null) {
            ctxLength = certReqCtx.length;
        } else {
            ctxLength = 0;
        }
        byte[] out = FOutBuffer;
        out[9] = (byte) (ctxLength & 0xff);
        if (ctxLength > 0) {
            SBBufferUtils.sbMove(certReqCtx, 0, out, 10, ctxLength);
        }
        int listLenPos = ctxLength + 10;
        // The first entry starts 3 bytes after the list length field, which is reserved at
        // listLenPos and filled in after the loop.
        int certPos = ctxLength + 13;
        // Certificates go out in storage order, so index 0 comes first. Index 0 is also the
        // certificate that CertificateVerify signs with. With no certificates the loop is skipped
        // and an empty list, with length 0, is sent.
        int lastIndex = FClientCertificates.getCount() - 1;
        if (lastIndex >= 0) {
            int index = -1;
            entriesLength = 0;
            do {
                index++;
                int certSize = FClientCertificates.getCertificate(index).getCertificateSize();
                byte[] entryOut = FOutBuffer;
                entryOut[certPos] = (byte) (certSize >>> 16 & 0xff);
                entryOut[certPos + 1] = (byte) (certSize >>> 8 & 0xff);
                entryOut[certPos + 2] = (byte) (certSize & 0xff);
                byte[] certBinary = FClientCertificates.getCertificate(index).getCertificateBinary();
                byte[] dataOut = FOutBuffer;
                int dataPos = certPos + 3;
                SBBufferUtils.sbMove(certBinary, 0, dataOut, dataPos, certSize);
                byte[] extOut = FOutBuffer;
                int endPos = dataPos + certSize;
                extOut[endPos] = 0;
                extOut[endPos + 1] = 0;
                // Each entry takes certSize + 5 bytes: 3 for the size and 2 for the empty
                // extensions. With an empty context and one 1000-byte certificate, certPos moves
                // from 13 to 1018.
                int entryLen = certSize + 5;
                certPos += entryLen;
                entriesLength += entryLen;
            } while (lastIndex > index);
        }
        byte[] entryOut = FOutBuffer;
        entryOut[listLenPos] = (byte) (entriesLength >>> 16 & 0xff);
        // From here on ctxLength holds a buffer position, not the context length. The three
        // list-length bytes sit at context length + 10, + 11 and + 12.
        entryOut[ctxLength + 11] = (byte) (entriesLength >>> 8 & 0xff);
        ctxLength += 12;
        entryOut[ctxLength] = (byte) (entriesLength & 0xff);
        // The sent length counts from offset 9. In the example above it is 1018 - 9 = 1009, which
        // is 1 + 3 + 1005.
        tls1SendOnHandshakeLayer(TSSL3HandshakeType.htCertificate, FOutBuffer, 9, certPos - 9);
    }

    // Copies the signature behind four zero bytes kept free for the scheme and length header.
    public static final byte[] formatCertVerifySig(NestedVars vars, byte[] sig) {
        // A null sig gives a 4-byte array. The caller then sends a header that reports length 0.
        byte[] formatted = (byte[]) system.fpc_setlength_dynarr_generic(new byte[0],
                new byte[(sig != null ? sig.length : 0) + 4], false, true);
        formatted[0] = 0;
        formatted[1] = 0;
        formatted[2] = 0;
        formatted[3] = 0;
        SBBufferUtils.sbMove(sig, 0, formatted, 4, sig != null ? sig.length : 0);
        return formatted;
    }

    /**
     * Sends CertificateVerify for the first client certificate. Nothing is sent when there is no
     * certificate, when the certificate has no private key and no remote signing index is set,
     * when no signature scheme can be derived, or when the algorithm is not one of the three
     * handled below.
     */
    protected final void tls13SendCertificateVerify() {
        try {
            TSBInteger sigScheme = new TSBInteger();
            TSBInteger hashAlg = new TSBInteger();
            TSBInteger sigAlg = new TSBInteger();
            TSBBoolean isPss = new TSBBoolean();
            TSBInteger algParam = new TSBInteger();
            TSBInteger sigLength = new TSBInteger();
            NestedVars vars = new NestedVars();
            byte[] emptyBytes = new byte[0];
            byte[] sigOut = new byte[0];
            // Remote signing can stand in for a missing private key, but only certificate 0 is
            // ever checked and used.
            if (FClientCertificates.getCount() != 0 && (FClientCertificates.getCertificate(0).getPrivateKeyExists()
                    || FRemoteSigningParams.getCertificateIndex() >= 0)) {
                TElX509Certificate certificate = FClientCertificates.getCertificate(0);
                if (getSigSchemeFromCert(certificate, true, sigScheme)
                        && extractAlgsFromSigScheme(TSBInteger.assign(sigScheme), hashAlg, sigAlg, isPss, algParam)) {
                    // Signed content: 64 spaces, the context string, a zero byte and the transcript hash
                    byte[] paddedHeader = (byte[]) system.fpc_setlength_dynarr_generic(emptyBytes, new byte[64], false,
                            true);
                    SBBufferUtils.fillChar(paddedHeader, paddedHeader != null ? paddedHeader.length : 0, (byte) 32, 0);
                    byte[] signedContent = SBBufferUtils.sbConcatArrays(SBBufferUtils.sbConcatArrays(
                            SBBufferUtils.sbConcatArrays(paddedHeader,
                                    SBStrUtils.strToUTF8("TLS 1.3, client CertificateVerify")), (byte) 0),
                            TElHashFunction.hash(TElHashFunction.class,
                                    SBSSLCommon.convertSSLDigestAlgorithm(FTLS1CurrentCipherSuite.DigestAlgorithm),
                                    FByteHandshakeBuffer, 0, FByteHandshakeBufferIndex));
                    int i;
                    sigDone: {
                        Throwable fatal;
                        errored: {
                            unsupported: {
                                Exception exc;
                                createFailed: {
                                    cryptoFailed: {
                                        disposed: {
                                            TElPublicKeyCrypto edCrypto;
                                            edBranch: {
                                                TElPublicKeyCrypto ecdsaCrypto;
                                                ecdsaBranch: {
                                                    TElRSAPublicKeyCrypto rsaCrypto;
                                                    try {
                                                        try {
                                                            // Only these three sigAlg values get a signer, in
                                                            // order RSA, ECDSA and EdDSA. Any other value leaves
                                                            // through the unsupported path, and no message is
                                                            // sent.
                                                            if (!TSBInteger.equal(sigAlg, 29697)) {
                                                                if (!TSBInteger.equal(sigAlg, 29702)) {
                                                                    if (!TSBInteger.equal(sigAlg, 29707)) {
                                                                        break unsupported;
                                                                    }
                                                                    edCrypto = new TElEdDSAPublicKeyCrypto();
                                                                    break edBranch;
                                                                }
                                                                ecdsaCrypto = new TElECDSAPublicKeyCrypto();
                                                                break ecdsaBranch;
                                                            }
                                                            rsaCrypto = new TElRSAPublicKeyCrypto();
                                                        } catch (Exception err) {
                                                            exc = err;
                                                            break createFailed;
                                                        }
                                                    } catch (Throwable err) {
                                                        fatal = err;
                                                        break errored;
                                                    }
                                                    rsaSigned: {
                                                        try {
                                                            rsaCrypto.setKeyMaterial(certificate.getKeyMaterial());
                                                            // With PSS, the MGF follows the scheme's hash and
                                                            // the salt is as long as that digest. Otherwise
                                                            // PKCS#1 padding is used.
                                                            if (!TSBBoolean.assign(isPss)) {
                                                                rsaCrypto.setCryptoType(TSBRSAPublicKeyCryptoType.rsapktPKCS1);
                                                            } else {
                                                                rsaCrypto.setCryptoType(TSBRSAPublicKeyCryptoType.rsapktPSS);
                                                                rsaCrypto.setMGFAlgorithm(SBConstants.mgf1AlgorithmByHash(TSBInteger.assign(hashAlg)));
                                                                rsaCrypto.setSaltSize(SBUtils.getDigestSizeBytes(TSBInteger.assign(hashAlg)));
                                                            }
                                                            rsaCrypto.setUseAlgorithmPrefix(true);
                                                            rsaCrypto.setHashAlgorithm(TSBInteger.assign(hashAlg));
                                                            // The signer hashes signedContent itself with
                                                            // hashAlg, so the full content is passed, not a
                                                            // digest.
                                                            rsaCrypto.setInputIsHash(false);
                                                            if (FRemoteSigningParams.getCertificateIndex() >= 0) {
                                                                FpcBaseProcVarType type;
                                                                FpcBaseProcVarType type1 = type = FOnRemoteSign;
                                                                TSBSSLRemoteSignEvent event = (TSBSSLRemoteSignEvent) type;
                                                                // The remote signer is used only when an
                                                                // OnRemoteSign handler is assigned. If the index is
                                                                // set but no handler is assigned, the local key of
                                                                // certificate 0 signs instead.
                                                                if (type1.method.code != null) {
                                                                    sigOut = signRemote(rsaCrypto.getKeyMaterial(), rsaCrypto,
                                                                            signedContent);
                                                                    int length;
                                                                    if (sigOut != null) {
                                                                        length = sigOut.length;
                                                                    } else {
                                                                        length = 0;
                                                                    }
                                                                    // sigLength holds the raw remote signature length
                                                                    // before formatCertVerifySig puts the 4-byte header
                                                                    // in front.
                                                                    TSBInteger.assign(length).fpcDeepCopy(sigLength);
                                                                    sigOut = formatCertVerifySig(vars, sigOut);
                                                                    break rsaSigned;
                                                                }
                                                            }
                                                            // sigLength is cleared so that the first
                                                            // signDetached call sees a buffer with no capacity.
                                                            TSBInteger.assign(0).fpcDeepCopy(sigLength);
                                                            // The first call writes into the empty sigOut. The
                                                            // value it returns is stored in sigLength and used
                                                            // to size the buffer as sigLength + 4.
                                                            TSBInteger.assign(rsaCrypto.signDetached(signedContent, 0,
                                                                    signedContent != null ? signedContent.length : 0, sigOut, 0,
                                                                    TSBInteger.assign(sigLength))).fpcDeepCopy(sigLength);
                                                            sigOut = (byte[]) system.fpc_setlength_dynarr_generic(sigOut,
                                                                    new byte[TSBInteger.assign(TSBInteger.plus(sigLength, 4))], false, true);
                                                            int length;
                                                            if (signedContent != null) {
                                                                length = signedContent.length;
                                                            } else {
                                                                length = 0;
                                                            }
                                                            // The second call writes the signature after the 4
                                                            // header bytes. sigLength is updated to the length
                                                            // it reports.
                                                            TSBInteger.assign(rsaCrypto.signDetached(signedContent, 0, length, sigOut,
                                                                    4, TSBInteger.assign(sigLength))).fpcDeepCopy(sigLength);
                                                        } catch (Throwable err) {
                                                            // On any failure while signing, the crypto object is
                                                            // freed first and the error is raised again. An
                                                            // Exception then goes to the default exception
                                                            // handler, and any other Throwable goes to the
                                                            // errored path.
                                                            try {
                                                                try {
                                                                    Object[] wrapper = {rsaCrypto};
                                                                    SBUtils.freeAndNil(wrapper);
                                                                    TElRSAPublicKeyCrypto rsaRef = (TElRSAPublicKeyCrypto) wrapper[0];
                                                                    throw err;
                                                                } catch (Exception err2) {
                                                                    exc = err2;
                                                                    break cryptoFailed;
                                                                }
                                                            } catch (Throwable err2) {
                                                                fatal = err2;
                                                                break errored;
                                                            }
                                                        }
                                                    }
                                                    // On success the RSA object is freed before the send
                                                    // is flagged.
                                                    try {
                                                        try {
                                                            Object[] wrapper = {rsaCrypto};
                                                            SBUtils.freeAndNil(wrapper);
                                                            TElRSAPublicKeyCrypto rsaRef = (TElRSAPublicKeyCrypto) wrapper[0];
                                                            break disposed;
                                                        } catch (Exception err) {
                                                            exc = err;
                                                            break cryptoFailed;
                                                        }
                                                    } catch (Throwable err) {
                                                        fatal = err;
                                                        break errored;
                                                    }
                                                }
                                                ecdsaSigned: {
                                                    try {
                                                        ecdsaCrypto.setKeyMaterial(certificate.getKeyMaterial());
                                                        ecdsaCrypto.setInputIsHash(false);
                                                        ecdsaCrypto.setHashAlgorithm(TSBInteger.assign(hashAlg));
                                                        if (FRemoteSigningParams.getCertificateIndex() >= 0) {
                                                            FpcBaseProcVarType type;
                                                            FpcBaseProcVarType type1 = type = FOnRemoteSign;
                                                            TSBSSLRemoteSignEvent event = (TSBSSLRemoteSignEvent) type;
                                                            if (type1.method.code != null) {
                                                                sigOut = signRemote(ecdsaCrypto.getKeyMaterial(), ecdsaCrypto,
                                                                        signedContent);
                                                                int length;
                                                                if (sigOut != null) {
                                                                    length = sigOut.length;
                                                                } else {
                                                                    length = 0;
                                                                }
                                                                TSBInteger.assign(length).fpcDeepCopy(sigLength);
                                                                sigOut = formatCertVerifySig(vars, sigOut);
                                                                break ecdsaSigned;
                                                            }
                                                        }
                                                        TSBInteger.assign(ecdsaCrypto.signDetached(signedContent, 0,
                                                                signedContent != null ? signedContent.length : 0, sigOut, 0,
                                                                TSBInteger.assign(sigLength))).fpcDeepCopy(sigLength);
                                                        sigOut = (byte[]) system.fpc_setlength_dynarr_generic(sigOut,
                                                                new byte[TSBInteger.assign(TSBInteger.plus(sigLength, 4))],
                                                                false, true);
                                                        int length;
                                                        if (signedContent != null) {
                                                            length = signedContent.length;
                                                        } else {
                                                            length = 0;
                                                        }
                                                        TSBInteger.assign(ecdsaCrypto.signDetached(signedContent, 0, length, sigOut, 4,
                                                                TSBInteger.assign(sigLength))).fpcDeepCopy(sigLength);
                                                    } catch (Throwable err) {
                                                        try {
                                                            try {
                                                                Object[] wrapper = {ecdsaCrypto};
                                                                SBUtils.freeAndNil(wrapper);
                                                                TElECDSAPublicKeyCrypto ecdsaRef = (TElECDSAPublicKeyCrypto) wrapper[0];
                                                                throw err;
                                                            } catch (Exception err2) {
                                                                exc = err2;
                                                                break cryptoFailed;
                                                            }
                                                        } catch (Throwable err2) {
                                                            fatal = err2;
                                                            break errored;
                                                        }
                                                    }
                                                }
                                                // On success the ECDSA object is freed before the
                                                // send is flagged.
                                                try {
                                                    try {
                                                        Object[] wrapper = {ecdsaCrypto};
                                                        SBUtils.freeAndNil(wrapper);
                                                        TElECDSAPublicKeyCrypto ecdsaRef = (TElECDSAPublicKeyCrypto) wrapper[0];
                                                        break disposed;
                                                    } catch (Exception err) {
                                                        exc = err;
                                                        break cryptoFailed;
                                                    }
                                                } catch (Throwable err) {
                                                    fatal = err;
                                                    break errored;
                                                }
                                            }
                                            edSigned: {
                                                try {
                                                    edCrypto.setKeyMaterial(certificate.getKeyMaterial());
                                                    edCrypto.setInputIsHash(false);
                                                    edCrypto.setHashAlgorithm(TSBInteger.assign(hashAlg));
                                                    if (FRemoteSigningParams.getCertificateIndex() >= 0) {
                                                        FpcBaseProcVarType type;
                                                        FpcBaseProcVarType type1 = type = FOnRemoteSign;
                                                        TSBSSLRemoteSignEvent event = (TSBSSLRemoteSignEvent) type;
                                                        if (type1.method.code != null) {
                                                            sigOut = signRemote(edCrypto.getKeyMaterial(), edCrypto, signedContent);
                                                            int length;
                                                            if (sigOut != null) {
                                                                length = sigOut.length;
                                                            } else {
                                                                length = 0;
                                                            }
                                                            TSBInteger.assign(length).fpcDeepCopy(sigLength);
                                                            sigOut = formatCertVerifySig(vars, sigOut);
                                                            break edSigned;
                                                        }
                                                    }
                                                    TSBInteger.assign(edCrypto.signDetached(signedContent, 0,
                                                            signedContent != null ? signedContent.length : 0, sigOut, 0,
                                                            TSBInteger.assign(sigLength))).fpcDeepCopy(sigLength);
                                                    sigOut = (byte[]) system.fpc_setlength_dynarr_generic(sigOut,
                                                            new byte[TSBInteger.assign(TSBInteger.plus(sigLength, 4))], false, true);
                                                    int length;
                                                    if (signedContent != null) {
                                                        length = signedContent.length;
                                                    } else {
                                                        length = 0;
                                                    }
                                                    TSBInteger.assign(edCrypto.signDetached(signedContent, 0, length, sigOut, 4,
                                                            TSBInteger.assign(sigLength))).fpcDeepCopy(sigLength);
                                                } catch (Throwable err) {
                                                    try {
                                                        try {
                                                            Object[] wrapper = {edCrypto};
                                                            SBUtils.freeAndNil(wrapper);
                                                            TElEdDSAPublicKeyCrypto edRef = (TElEdDSAPublicKeyCrypto) wrapper[0];
                                                            throw err;
                                                        } catch (Exception err2) {
                                                            exc = err2;
                                                            break cryptoFailed;
                                                        }
                                                    } catch (Throwable err2) {
                                                        fatal = err2;
                                                        break errored;
                                                    }
                                                }
                                            }
                                            // On success the EdDSA object is freed before the send
                                            // is flagged.
                                            try {
                                                try {
                                                    Object[] wrapper = {edCrypto};
                                                    SBUtils.freeAndNil(wrapper);
                                                    TElEdDSAPublicKeyCrypto edRef = (TElEdDSAPublicKeyCrypto) wrapper[0];
                                                } catch (Exception err) {
                                                    exc = err;
                                                    break cryptoFailed;
                                                }
                                            } catch (Throwable err) {
                                                fatal = err;
                                                break errored;
                                            }
                                        }
                                        try {
                                            try {
                                                // i = 0 means sigOut holds the 4 free header bytes
                                                // followed by the signature, and the message will be
                                                // sent.
                                                i = 0;
                                                break sigDone;
                                            } catch (Exception err) {
                                                exc = err;
                                            }
                                        } catch (Throwable err) {
                                            fatal = err;
                                            break errored;
                                        }
                                    }
                                }
                                try {
                                    // If the default handler returns true, the exception is raised
                                    // again, after signedContent has been released on the errored
                                    // path. If it returns false, the exception is dropped and
                                    // nothing is sent.
                                    if (SBBaseClasses.defaultExceptionHandler(exc, getInternalObjectID())) {
                                        throw exc;
                                    }
                                } catch (Throwable err) {
                                    fatal = err;
                                    break errored;
                                }
                            }
                            try {
                                // i = 1 covers an unsupported algorithm and a dropped exception.
                                // Both skip the send without raising an error.
                                i = 1;
                                break sigDone;
                            } catch (Throwable exc1) {
                                fatal = exc1;
                            }
                        }
                        // signedContent is released before the Throwable propagates, the same as
                        // on the normal path.
                        byte[][] holder = new byte[1][];
                        system.fpc_initialize_array_dynarr(holder, 0);
                        holder[0] = signedContent;
                        SBUtils.releaseArray(holder);
                        byte[] releasedArr = holder[0];
                        throw fatal;
                    }
                    byte[][] holder = new byte[1][];
                    system.fpc_initialize_array_dynarr(holder, 0);
                    holder[0] = signedContent;
                    SBUtils.releaseArray(holder);
                    byte[] releasedArr = holder[0];
                    // Only a finished signature is sent.
                    if (i == 0) {
                        // Scheme and length take two bytes each, high byte first. For example,
                        // sigLength 256 gives the bytes 1 and 0.
                        sigOut[0] = (byte) (TSBInteger.assign(TSBInteger.and(TSBInteger.shr(sigScheme, 8), 255)) & 0xff);
                        sigOut[1] = (byte) (TSBInteger.assign(TSBInteger.and(sigScheme, 255)) & 0xff);
                        sigOut[2] = (byte) (TSBInteger.assign(TSBInteger.and(TSBInteger.shr(sigLength, 8), 255)) & 0xff);
                        sigOut[3] = (byte) (TSBInteger.assign(TSBInteger.and(sigLength, 255)) & 0xff);
                        tls1SendOnHandshakeLayer(TSSL3HandshakeType.htCertificateVerify, sigOut, 0,
                                TSBInteger.assign(TSBInteger.plus(sigLength, 4)));
                    }
                }
            }
        } catch (Throwable undeclared) {
            throw rethrow$(undeclared);
        }
    }

    /**
     * Sends the TLS 1.3 client Finished. Its body is the HMAC of the current transcript hash,
     * keyed with the "finished" key expanded from FTLS13ClientTrafficSecret. It must run after
     * CertificateVerify has entered the transcript.
     */
    protected final void tls13SendClientFinished() {
        Class<TElHashFunction> hashClass = TElHashFunction.class;
        int digestAlg = SBSSLCommon.convertSSLDigestAlgorithm(FTLS1CurrentCipherSuite.DigestAlgorithm);
        // The digest size is converted from bits to bytes: 256 bits gives 32. That size sets the
        // length of the finished key.
        int digestSize = TElHashFunction.getDigestSizeBits(hashClass, digestAlg, null) >>> 3;
        byte[] transcriptHash = TElHashFunction.hash(TElHashFunction.class, digestAlg, FByteHandshakeBuffer, 0,
                FByteHandshakeBufferIndex);
        byte[] finishedKey = hkdfExpandLabel(digestAlg, FTLS13ClientTrafficSecret,
                SBStrUtils.strToUTF8("finished"), SBUtils.emptyArray(), digestSize);
        TElHMACKeyMaterial hmacKey = new TElHMACKeyMaterial(null);
        byte[] verifyData;
        try {
            hmacKey.setKey(finishedKey);
            TElHashFunction hmac = new TElHashFunction(SBConstants.getHMACAlgorithmByHashAlgorithm(digestAlg), hmacKey);
            try {
                hmac.update(transcriptHash, 0, transcriptHash != null ? transcriptHash.length : 0);
                verifyData = hmac.finish();
            } finally {
                // The HMAC object is freed before the key material it uses, and the key material
                // is freed even if creating the HMAC fails.
                Object[] wrapper = {hmac};
                SBUtils.freeAndNil(wrapper);
                TElHashFunction hmacRef = (TElHashFunction) wrapper[0];
            }
        } finally {
            Object[] wrapper = {hmacKey};
            SBUtils.freeAndNil(wrapper);
            TElHMACKeyMaterial keyRef = (TElHMACKeyMaterial) wrapper[0];
        }
        tls1SendOnHandshakeLayer(TSSL3HandshakeType.htFinished, verifyData, 0,
                verifyData != null ? verifyData.length : 0);
    }

	protected boolean FEarlyDataDelivered;
	protected byte[] FTLS13PSKSecret;

	protected final void tls13SendKeyUpdateRequest(boolean multicast) {
		if (!multicast) {
			FOutBuffer[9] = (byte) 0;
		} else {
			FOutBuffer[9] = (byte) 1;
		}
		tls1SendOnHandshakeLayer(TSSL3HandshakeType.htKeyUpdateRequest, FOutBuffer, 9, 1);
	}

	protected final void tls13SendEarlyData() {
		if ((FEarlyData != null) && (FExtensions.getPreSharedKey().getEnabled()) && (FExtensions.getPreSharedKey().getCount() >= 1)) {
			FTLS13PSKSecret = SBBufferUtils.cloneArray(FExtensions.getPreSharedKey().getIdentities(0).getPreSharedKey());
			tls1GetCipherSuite(FExtensions.getPreSharedKey().getIdentities(0).getCipherSuite());
			tls13CalculateEncryptionKeys(TSBTLS13SecrecyLevel.slEarly, true, false);
			// The chunk size is 16384 + 1024 bytes. Reading stops at the first read that returns
			// zero or less.
			byte[] buf = SBSSLCommon.sslEnvironment().getMemoryManager().getArray(16384 + 1024);
			try {
				int lBytes = 0;

				do {
					lBytes = FEarlyData.read(buf, 0, (buf != null) ? buf.length : 0);
					if (lBytes > 0) tls13SendEncrypted(TSSL3ContentType.ctApplicationData, buf, 0, lBytes);
				} while (lBytes > 0);
			} finally {
				// The pooled buffer goes back to the memory manager even if sending throws.
				byte[][] p = new byte[][]{buf};
				SBSSLCommon.sslEnvironment().getMemoryManager().releaseArray(p);
				buf = p[0];
			}
		}
	}

	protected final void tls13SendEndOfEarlyData() {
		tls1SendOnHandshakeLayer(TSSL3HandshakeType.htEndOfEarlyData, SBUtils.emptyArray(), 0, 0);
		FEarlyDataDelivered = true;
		// The handshake keys are computed only after End-of-Early-Data has been sent. TLS 1.3
		// requires that message to travel under the early keys.
		tls13CalculateEncryptionKeys(TSBTLS13SecrecyLevel.slHandshake, true, false);
	}

	/**
	 * Builds a 12-byte nonce from the first 4 bytes of the client write IV and 8 fresh random
	 * bytes. The random part is also returned through incCnt[0]. An IV shorter than 4 bytes leaves
	 * the prefix zero.
	 */
	protected final byte[] tls1GenerateAEADNonce(final byte[][] incCnt) {
		byte[] bytes = new byte[0];
		incCnt[0] = (byte[]) system.fpc_setlength_dynarr_generic(incCnt[0], new byte[8], false, true);
		SBRandom.sbRndGenerate(incCnt[0], 0, (incCnt[0] != null) ? incCnt[0].length : 0);
		bytes = (byte[]) system.fpc_setlength_dynarr_generic(bytes, new byte[12], false, true);
		if ((FTLS1ClientWriteIV != null) && (FTLS1ClientWriteIV.length >= 4)) {
			SBBufferUtils.sbMove(FTLS1ClientWriteIV, 0, bytes, 0, 4);
		}
		SBBufferUtils.sbMove(incCnt[0], 0, bytes, 4, 8);
		return bytes;
	}

	protected final byte[] tls1BuildRemoteAEADNonce(byte[] nonce, int value, int len) {
		byte[] result = new byte[0];
		result = (byte[]) system.fpc_setlength_dynarr_generic(result, new byte[len + 4], false, true);
		if ((FInputGCMNonce != null) && (FInputGCMNonce.length >= 4)) {
			SBBufferUtils.sbMove(FInputGCMNonce, 0, result, 0, 4);
		}
		SBBufferUtils.sbMove(nonce, value, result, 4, len);
		return result;
	}

	// Builds the 12-byte nonce: four zero bytes and the 64-bit sequence number, XORed with a 12-byte IV
	protected final byte[] tls1BuildChaChaNonce(TSBRole localRole, int epoch) {
		byte[] result = new byte[0];
		int i = 0;
		long seqNum = 0L;
		if (localRole.fpcOrdinal() != 0) {
			seqNum = FTLS1ServerSeqNum;
		} else {
			if (!FUseDTLS) {
				seqNum = FTLS1ClientSeqNum;
			} else {
				// A DTLS record from an older epoch is numbered with the sequence counter saved
				// from that epoch.
				seqNum = (FTLS1ClientEpoch != epoch) ? (FTLS1PrevClientSeqNum) : (FTLS1ClientSeqNum);
			}
		}
		result = (byte[]) system.fpc_setlength_dynarr_generic(result, new byte[12], false, true);
		for (i = 0; i <= 3; i++) {
			result[i] = (byte) 0;
		}
		for (i = 1; i <= 8; i++) {
			// The sequence number is stored big-endian in bytes 4..11, so seqNum 1 gives
			// result[11] = 1.
			result[i + 3] = (byte) ((int) (seqNum >>> ((8 - i) * 8)) & 0xff);
		}
		// The XOR is applied only with an exactly 12-byte IV. Otherwise the bare counter is
		// returned.
		if ((localRole.fpcOrdinal() == 0) && (FTLS1ClientWriteIV != null) && (FTLS1ClientWriteIV.length == 12)) {
			int e = 11;
			for (i = 0; i <= e; i++) {
				result[i] = (byte) (((result[i] & 0xff) ^ (FTLS1ClientWriteIV[i] & 0xff)) & 0xff);
			}
		} else if (localRole.fpcOrdinal() == 1) {
			// The input nonce takes precedence over the server write IV.
			if ((FInputGCMNonce != null) && (FInputGCMNonce.length == 12)) {
				int e = 11;
				for (i = 0; i <= e; i++) {
					result[i] = (byte) (((result[i] & 0xff) ^ (FInputGCMNonce[i] & 0xff)) & 0xff);
				}
			} else if ((FTLS1ServerWriteIV != null) && (FTLS1ServerWriteIV.length == 12)) {
				int e = 11;
				for (i = 0; i <= e; i++) {
					result[i] = (byte) (((result[i] & 0xff) ^ (FTLS1ServerWriteIV[i] & 0xff)) & 0xff);
				}
			}
		}
		return result;
	}

	// Additional data: sequence number, content type, protocol version and record length
	protected final byte[] tls1GenerateAEADAdditionalData(TSBRole localRole, TSSL3ContentType contentType, int recordLen, int epoch) {
		byte[] result = new byte[0];
		long seqNum = 0L;
		if (localRole.fpcOrdinal() != 0) {
			seqNum = FTLS1ServerSeqNum;
		} else {
			if (!FUseDTLS) {
				seqNum = FTLS1ClientSeqNum;
			} else {
				seqNum = (FTLS1ClientEpoch != epoch) ? (FTLS1PrevClientSeqNum) : (FTLS1ClientSeqNum);
			}
		}
		result = (byte[]) system.fpc_setlength_dynarr_generic(result, new byte[13], false, true);
		for (int i = 1; i <= 8; i++) {
			result[i - 1] = (byte) ((int) (seqNum >>> ((8 - i) * 8)) & 0xff);
		}
		// Ordinals 0..4 map to record types 20..24. Any other ordinal leaves byte 8 zero.
		switch (contentType.fpcOrdinal()) {
			case 0:
				result[8] = (byte) 20;
				break;
			case 1:
				result[8] = (byte) 21;
				break;
			case 2:
				result[8] = (byte) 22;
				break;
			case 3:
				result[8] = (byte) 23;
				break;
			case 4:
				result[8] = (byte) 24;
				break;
		}
		if ((!FUseDTLS) || (((getOptions() & (2)) & 0xFFFF) != (2))) {
			result[9] = (byte) (FSSLVersion.Major & 0xff);
			result[10] = (byte) (FSSLVersion.Minor & 0xff);
		} else {
			result[9] = (byte) 3;
			result[10] = (byte) 1;
		}
		// The length is stored big-endian, so 1000 gives 0x03, 0xE8.
		result[11] = (byte) (((recordLen) >> (8)) & 0xff);
		result[12] = (byte) ((recordLen) & 0xff);
		return result;
	}

  /**
   * Protects and sends Length payload bytes held in FOutBuffer from offset 5. The suite, sequence
   * number and cipher depend on FSecureHandshake, the DTLS epoch and the state.
   */
  protected final void tls1SendEncrypted(TSSL3ContentType ContentType, int Length, int Epoch)
  {
    byte[] MACData = new byte[0];
    int MACSize;
    int EncodeSize;
    int I;
    int J;
    byte[] Data = new byte[0];
    TSBDigestAlgorithm DigestAlgorithm;
    boolean AEADCipher;
    byte[] SeqNumBuffer = new byte[0];
    byte[] AEADAdditionalData;
    TElSymmetricCrypto cipher;
    try
    {
      if (SBDumper.Dumper != null)
        {
          if (SBDumper.Dumper.getLevel().fpcOrdinal() != 0)
            SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "SSLClient", "SBSSLClient", "TElSSLClient", "TLS1SendEncrypted", SBStrUtils.intToStr(Length));
        }
      // during a secure handshake only the handshake message of type SSL3HandshakeTypes[9] uses the current suite
      if (FSecureHandshake)
        if (ContentType.equals(TSSL3ContentType.ctHandshake))
          {
            // The payload starts at offset 5, so this tests its first byte, the handshake message
            // type.
            if (FOutBuffer[5] == SBSSLClient.SSL3HandshakeTypes[9])
              {
                DigestAlgorithm = FTLS1CurrentCipherSuite.DigestAlgorithm;
                AEADCipher = FTLS1CurrentCipherSuite.AEADCipher;
              }
            else
              {
                DigestAlgorithm = FTLS1PrevCipherSuite.DigestAlgorithm;
                AEADCipher = FTLS1PrevCipherSuite.AEADCipher;
              }
          }
        else
          {
            DigestAlgorithm = FTLS1PrevCipherSuite.DigestAlgorithm;
            AEADCipher = FTLS1PrevCipherSuite.AEADCipher;
          }
      else
        {
          DigestAlgorithm = FTLS1CurrentCipherSuite.DigestAlgorithm;
          AEADCipher = FTLS1CurrentCipherSuite.AEADCipher;
        }
      // records are protected only in states 8 and 12 or during a secure handshake
      if (FTLS1State.fpcOrdinal() == 12 || FTLS1State.fpcOrdinal() == 8 || FSecureHandshake)
        {
          // A payload longer than the maximum fragment length goes whole to tls1SendFragmented
          // instead of being protected here.
          if (FMaxFragmentLength >= Length)
            {
              // In state 8, handshake payloads enter the handshake hash before compression and
              // MAC, so the hash covers the uncompressed message.
              if (FTLS1State.fpcOrdinal() == 8)
                if ((ContentType.equals(TSSL3ContentType.ctHandshake)))
                  tls1AddToHash(FOutBuffer, 5, Length);
              if (FCompressionAlgorithm == 1)
                {
                  FCompressionResult = new byte[0];
                  // A compression failure is fatal: an alert is sent, negotiation is marked
                  // failed, the connection is closed and the record is never sent.
                  if (!tls1Compress(FOutBuffer, 5, Length))
                    {
                      tls1SendAlert(TSBAlertLevel.alFatal, TSBAlertDescription.adInternalError);
                      FNegotiationFailed = true;
                      doError(73733, true, false);
                      doCloseConnection(TSBCloseReason.crError);
                      return;
                    }
                  // From here on, Length is the compressed size; a null result counts as zero
                  // bytes.
                  Length = FCompressionResult != null ? FCompressionResult.length : 0;
                  SBBufferUtils.sbMove(FCompressionResult, 0, FOutBuffer, 5, Length);
                }
              if ((DigestAlgorithm != TSBDigestAlgorithm.daNULL) && !AEADCipher)
                {
                  long SeqNum;
                  MACSize = SBSSLClient.TLS1MaxDigestSize;
                  // In DTLS, a record for an epoch other than the current client epoch takes the
                  // previous sequence number. The cipher chosen below follows the same rule.
                  if (!FUseDTLS)
                    SeqNum = FTLS1ClientSeqNum;
                  else
                    if (FTLS1ClientEpoch != Epoch)
                      SeqNum = FTLS1PrevClientSeqNum;
                    else
                      SeqNum = FTLS1ClientSeqNum;
                  // MACSize goes in as the buffer size and comes back as the real digest length,
                  // which is what gets appended.
                  MACData = (byte[])system.fpc_setlength_dynarr_generic(MACData, new byte[SBSSLClient.TLS1MaxDigestSize], false, true);
                  byte[][] MACDataRef = new byte[][]{MACData};
                  int[] MACSizeRef = new int[]{MACSize};
                  tls1CalculateMACData(FOutBuffer, 5, Length, ContentType, TSBRole.sClient, MACDataRef, MACSizeRef, Epoch, SeqNum);
                  MACData = MACDataRef[0];
                  MACSize = MACSizeRef[0];
                  // The MAC sits right after the payload, which may be compressed. FOutBuffer
                  // needs room past offset 5 for payload, MAC and up to one block of padding.
                  SBBufferUtils.sbMove(MACData, 0, FOutBuffer, 5 + Length, MACSize);
                }
              else
                MACSize = 0;
              EncodeSize = Length + MACSize;
              if (FUseDTLS)
                if (FTLS1ClientEpoch == Epoch)
                  cipher = FOutputCrypto;
                else
                  cipher = FPrevOutputCrypto;
              else
                cipher = FOutputCrypto;
              // With no output cipher the record is dropped, an error is raised and the connection
              // is closed, with no alert.
              if (cipher != null)
                {
                  if (cipher.getMode().fpcOrdinal() == 7)
                    {
                      // ChaCha20-Poly1305: encrypt, then append the tag
                      byte[] Nonce = tls1BuildChaChaNonce(TSBRole.sClient, Epoch);
                      // The AAD takes EncodeSize, the length before encryption and tag.
                      AEADAdditionalData = tls1GenerateAEADAdditionalData(TSBRole.sClient, ContentType, EncodeSize, Epoch);
                      cipher.setTagSize(16);
                      cipher.setNonce(Nonce);
                      ((TElAEADChaCha20Poly1305SymmetricCrypto)cipher).setAAD(AEADAdditionalData);
                      ((TElAEADChaCha20Poly1305SymmetricCrypto)cipher).setPoly1305Mode(TSBPoly1305Mode.pmDefault);
                      byte[][] OutRef = new byte[][]{FDecBuffer};
                      I = cipher.encryptUpdate(FOutBuffer, 5, EncodeSize, OutRef, 0, EncodeSize);
                      FDecBuffer = OutRef[0];
                      int OutLen = I + cipher.getTagSize();
                      int LastTagIndex = cipher.getTagSize() - 1;
                      for (J = 0; J <= LastTagIndex; J++)
                        FDecBuffer[I + J] = ((TElAEADChaCha20Poly1305SymmetricCrypto)cipher).getTag_2()[J];
                      tls1SendOnRecordLayer(ContentType, FDecBuffer, 0, OutLen, Epoch);
                    }
                  else
                    if (cipher.getMode().fpcOrdinal() == 5)
                      {
                        //make AEAD nonce
                        byte[][] SeqNumRef = new byte[][]{SeqNumBuffer};
                        byte[] Nonce = tls1GenerateAEADNonce(SeqNumRef);
                        byte[] ExplicitNonce = SeqNumRef[0];
                        int ExplicitSize = ExplicitNonce != null ? ExplicitNonce.length : 0;
                        //produce AAD
                        AEADAdditionalData = tls1GenerateAEADAdditionalData(TSBRole.sClient, ContentType, EncodeSize, Epoch);
                        cipher.setTagSize(16);
                        cipher.setNonce(Nonce);
                        I = AEADAdditionalData != null ? AEADAdditionalData.length : 0;
                        // the first call, with zero output size, plus the 16-byte tag gives the output size of the second
                        byte[][] OutRef = new byte[][]{FDecBuffer};
                        J = cipher.encryptAEAD(AEADAdditionalData, 0, I, FOutBuffer, 5, EncodeSize, OutRef, 0, 0);
                        FDecBuffer = OutRef[0];
                        J = J + 16;
                        // the explicit nonce goes in front of the ciphertext
                        SBBufferUtils.sbMove(ExplicitNonce, 0, FDecBuffer, 0, ExplicitSize);
                        OutRef = new byte[][]{FDecBuffer};
                        // Ciphertext and tag are written after the explicit nonce, so the record
                        // is ExplicitSize + J bytes.
                        J = cipher.encryptAEAD(AEADAdditionalData, 0, I, FOutBuffer, 5, EncodeSize, OutRef, ExplicitSize, J);
                        FDecBuffer = OutRef[0];
                        tls1SendOnRecordLayer(ContentType, FDecBuffer, 0, ExplicitSize + J, Epoch);
                      }
                    else
                      {
                        if (!cipher.getIsStreamCipher())
                          {
                            //add padding
                            I = cipher.getBlockSize() - (EncodeSize % cipher.getBlockSize());
                            for (J = 0; J <= I - 1; J++)
                              FOutBuffer[EncodeSize + 5 + J] = (byte)((I - 1) & 0xFF);
                            EncodeSize = EncodeSize + I;
                          }
                        J = 0;
                        if ((FVersion == 8 || FVersion == 16) && !cipher.getIsStreamCipher())
                          {
                            // an encrypted random block goes in front of the record as explicit IV
                            I = cipher.getBlockSize();
                            Data = (byte[])system.fpc_setlength_dynarr_generic(Data, new byte[I], false, true);
                            SBRandom.sbRndGenerate(Data, 0, I);
                            byte[][] IVRef = new byte[][]{FDecBuffer};
                            // J counts the bytes produced from the random block; the record
                            // ciphertext is written from that offset.
                            J = cipher.encryptUpdate(Data, 0, I, IVRef, 0, I);
                            FDecBuffer = IVRef[0];
                          }
                        //encrypt all
                        byte[][] OutRef = new byte[][]{FDecBuffer};
                        I = cipher.encryptUpdate(FOutBuffer, 5, EncodeSize, OutRef, J, EncodeSize);
                        FDecBuffer = OutRef[0];
                        tls1SendOnRecordLayer(ContentType, FDecBuffer, 0, I + J, Epoch);
                      }
                }
              else
                {
                  doError(73734, true, false);
                  doCloseConnection(TSBCloseReason.crError);
                }
            }
          else
          {
            tls1SendFragmented(ContentType, FOutBuffer, 5, Length, SBUtils.emptyArray(), 0, 0, SBUtils.emptyArray(), 0, 0, true, Epoch);
          }
        }
      else
        tls1SendOnRecordLayer(ContentType, FOutBuffer, 5, Length, Epoch);
    }
    finally
    {
      // Runs on every exit, including the early return after a compression failure.
      SBUtils.releaseArray(new byte[][]{MACData});
      SBUtils.releaseArray(new byte[][]{Data});
    }
  }

// Epoch for last received packet
protected int FTLS1LastPacketEpoch;

protected final void tls1SendEncrypted(TSSL3ContentType contentType, byte[] buffer, int offset, int length, int epoch) {
	byte[] mac = new byte[0];
	byte[] IV = new byte[0];
	byte[] padding = new byte[0];
	int macSize = 0;
	int totalSize = 0;
	long currentSeqNum = 0;
	TElSymmetricCrypto currentOutputCrypto = null;
	TSBDigestAlgorithm digestAlgorithm = TSBDigestAlgorithm.daNULL;
	boolean aeadCipher = false;
	try {
	
	if (SBDumper.Dumper != null && (SBDumper.Dumper.getLevel().fpcOrdinal() != 0)) {
		SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "SSLClient", "SBSSLClient", "TElSSLClient", "TLS1SendEncrypted", SBStrUtils.intToStr(length));
	}
	
	// While FSecureHandshake is set, only the handshake message whose type byte at FOutBuffer[5]
	// matches SSL3HandshakeTypes[9] goes under the new suite; everything else still uses the
	// previous suite.
	if (FSecureHandshake) {
		// using cipher suite corresponding to the sending data
		if (contentType.fpcOrdinal() == 2) {
			if ((FOutBuffer[5] & 0xFF) == (SBSSLClient.SSL3HandshakeTypes[9] & 0xFF)) {
				digestAlgorithm = FTLS1CurrentCipherSuite.DigestAlgorithm;
				aeadCipher = FTLS1CurrentCipherSuite.AEADCipher;
			}
			else {
				digestAlgorithm = FTLS1PrevCipherSuite.DigestAlgorithm;
				aeadCipher = FTLS1PrevCipherSuite.AEADCipher;
			}
		}
		else {
			digestAlgorithm = FTLS1PrevCipherSuite.DigestAlgorithm;
			aeadCipher = FTLS1PrevCipherSuite.AEADCipher;
		}
	}
	else {
		digestAlgorithm = FTLS1CurrentCipherSuite.DigestAlgorithm;
		aeadCipher = FTLS1CurrentCipherSuite.AEADCipher;
	}
	
	// The buffer is sized for the largest digest; tls1CalculateMACData reports the real size
	// through macSize.
	mac = new byte[SBSSLClient.TLS1MaxDigestSize];
	macSize = SBSSLClient.TLS1MaxDigestSize;
	
	// plain sending only outside of the protected states and not over DTLS
	if (!((FTLS1State.fpcOrdinal() == 12) || (FTLS1State.fpcOrdinal() == 8) || (FSecureHandshake)) && !(FUseDTLS)) {
		tls1SendOnRecordLayer(contentType, buffer, offset, length, epoch);
	}
	else {
		// The size check uses the uncompressed length. Larger payloads are handed to
		// tls1SendFragmented instead.
		if (FMaxFragmentLength >= length) {
			if (FCompressionAlgorithm == 1) {
				FCompressionResult = new byte[0];
				// On failure a fatal alert is sent and the connection closed; nothing of this
				// payload is sent.
				if (!tls1Compress(buffer, offset, length)) {
					tls1SendAlert(TSBAlertLevel.alFatal, TSBAlertDescription.adInternalError);
					FNegotiationFailed = true;
					doError(73733, true, false);
					doCloseConnection(TSBCloseReason.crError);
					
					return;
				}
				// A null compression result is sent as an empty record.
				if (FCompressionResult != null) {
					length = FCompressionResult.length;
				}
				else {
					length = 0;
				}
				
				buffer = FCompressionResult;
				offset = 0;
			}
			
			// AEAD suites authenticate through the tag, so no separate MAC is added and macSize
			// stays 0.
			if ((digestAlgorithm.fpcOrdinal() != 0) && !(aeadCipher)) {
				if (!FUseDTLS) {
					currentSeqNum = FTLS1ClientSeqNum;
				}
				else {
					// In DTLS, a record for an epoch other than the current client epoch uses the
					// previous sequence number. It also uses FPrevOutputCrypto, selected below.
					if (FTLS1ClientEpoch != epoch) {
						currentSeqNum = FTLS1PrevClientSeqNum;
					}
					else {
						currentSeqNum = FTLS1ClientSeqNum;
					}
				}
				macSize = SBSSLClient.TLS1MaxDigestSize;
				{
					final byte[][] b_ref = new byte[1][];
					b_ref[0] = mac;
					final int[] n_ref = new int[1];
					n_ref[0] = macSize;
					tls1CalculateMACData(buffer, offset, length, contentType, TSBRole.sClient, b_ref, n_ref, epoch, currentSeqNum);
					mac = b_ref[0];
					macSize = n_ref[0];
				}
			}
			else {
				macSize = 0;
			}
			
			if (!FUseDTLS) {
				currentOutputCrypto = FOutputCrypto;
			}
			else if (FTLS1ClientEpoch == epoch) {
				currentOutputCrypto = FOutputCrypto;
			}
			else {
				currentOutputCrypto = FPrevOutputCrypto;
			}
			
			// With no cipher for this epoch, the error is raised and the connection closed without
			// sending.
			if (currentOutputCrypto == null) {
				doError(73734, true, false);
				doCloseConnection(TSBCloseReason.crError);
				
				return;
			}
			
			if (currentOutputCrypto.getMode().fpcOrdinal() == 7) {
				byte[] nonce = tls1BuildChaChaNonce(TSBRole.sClient, epoch);
				byte[] add = tls1GenerateAEADAdditionalData(TSBRole.sClient, contentType, length, epoch);
				currentOutputCrypto.setTagSize(16);
				currentOutputCrypto.setNonce(nonce);
				{
					((TElAEADChaCha20Poly1305SymmetricCrypto)currentOutputCrypto).setAAD(add);
				}
				
				{
					((TElAEADChaCha20Poly1305SymmetricCrypto)currentOutputCrypto).setPoly1305Mode(TSBPoly1305Mode.pmDefault);
				}
				
				{
					final byte[][] b_ref = new byte[1][];
					b_ref[0] = FDecBuffer;
					// FDecBuffer must hold length plus the 16-byte tag; for example, a 100-byte
					// payload becomes a 116-byte record body.
					totalSize = currentOutputCrypto.encryptUpdate(buffer, offset, length, b_ref, 0, length);
					FDecBuffer = b_ref[0];
				}
				// the tag is appended right after the ciphertext
				int i = 0;
				int iMax = currentOutputCrypto.getTagSize() - 1;
				if (iMax >= i) {
					do {
						FDecBuffer[totalSize + i] = (byte)(((TElAEADChaCha20Poly1305SymmetricCrypto)(currentOutputCrypto)).getTag_2()[(i)] & 0xFF);
						i++;
					}
					while (i <= iMax);
				}
				
				tls1SendOnRecordLayer(contentType, FDecBuffer, 0, totalSize + currentOutputCrypto.getTagSize(), epoch);
			}
			else {
				if (currentOutputCrypto.getMode().fpcOrdinal() != 5) {
					if (!(currentOutputCrypto.getIsStreamCipher())) {
						// The pad count is blockSize - (length + macSize) % blockSize, so it is
						// always 1..blockSize. Each pad byte holds count - 1. For example, block
						// 16, length 100 and MAC 20 give 120 % 16 = 8, so 8 bytes of value 7 and
						// 128 bytes in total.
						int i = (length + macSize) % currentOutputCrypto.getBlockSize();
						totalSize = currentOutputCrypto.getBlockSize() - i;
					}
					else {
						totalSize = 0;
					}
					
					padding = (byte[])system.fpc_setlength_dynarr_generic(padding, new byte[totalSize], false, true);
					for (int iMax = totalSize - 1, i = 0; i <= iMax; i++) padding[i] = (byte)(totalSize - 1 & 0xFF);
					
					totalSize = 0;
					
					// explicit random IV for block ciphers
					int ivSize;
					// For these versions a fresh random block is encrypted ahead of the data, so
					// each record starts with an unpredictable ciphertext block.
					if (((FVersion == 8) || (FVersion == 16)) && !(currentOutputCrypto.getIsStreamCipher())) {
						ivSize = currentOutputCrypto.getBlockSize();
						IV = (byte[])system.fpc_setlength_dynarr_generic(IV, new byte[ivSize], false, true);
						SBRandom.sbRndGenerate(IV, 0, ivSize);
					}
					else {
						ivSize = 0;
					}
					
					if (ivSize > 0) {
						final byte[][] b_ref = new byte[1][];
						b_ref[0] = FDecBuffer;
						totalSize = currentOutputCrypto.encryptUpdate(IV, 0, ivSize, b_ref, totalSize, ivSize + currentOutputCrypto.getBlockSize());
						FDecBuffer = b_ref[0];
					}
					
					{
						final byte[][] b_ref = new byte[1][];
						b_ref[0] = FDecBuffer;
						// Data, MAC and padding must be encrypted in this order, since the padding
						// has to end the record.
						totalSize += currentOutputCrypto.encryptUpdate(buffer, offset, length, b_ref, totalSize, length + currentOutputCrypto.getBlockSize());
						FDecBuffer = b_ref[0];
					}
					{
						final byte[][] b_ref = new byte[1][];
						b_ref[0] = FDecBuffer;
						totalSize += currentOutputCrypto.encryptUpdate(mac, 0, macSize, b_ref, totalSize, macSize + currentOutputCrypto.getBlockSize());
						FDecBuffer = b_ref[0];
					}
					{
						final byte[][] b_ref = new byte[1][];
						b_ref[0] = FDecBuffer;
						totalSize += currentOutputCrypto.encryptUpdate(padding, 0, padding.length, b_ref, totalSize, padding.length + currentOutputCrypto.getBlockSize());
						FDecBuffer = b_ref[0];
					}
					tls1SendOnRecordLayer(contentType, FDecBuffer, 0, totalSize, epoch);
				}
				else {
					byte[] nonce = null;
					byte[] additionalData = null;
					byte[] explicitNonce = new byte[0];
					int explicitNonceLen = 0;
					int additionalDataLen = 0;
					int tmpi = 0;
					{
						final byte[][] b_ref = new byte[1][];
						b_ref[0] = explicitNonce;
						nonce = tls1GenerateAEADNonce(b_ref);
						explicitNonce = b_ref[0];
					}
					explicitNonceLen = explicitNonce != null ? explicitNonce.length : 0;
					additionalData = tls1GenerateAEADAdditionalData(TSBRole.sClient, contentType, length, epoch);
					currentOutputCrypto.setTagSize(16);
					currentOutputCrypto.setNonce(nonce);
					additionalDataLen = additionalData != null ? additionalData.length : 0;
					{
						final byte[][] b_ref = new byte[1][];
						b_ref[0] = FDecBuffer;
						// The first call passes zero output capacity and yields the size in tmpi;
						// the second call writes with that size.
						tmpi = currentOutputCrypto.encryptAEAD(additionalData, 0, additionalDataLen, buffer, offset, length, b_ref, 0, 0);
						FDecBuffer = b_ref[0];
					}
					// The record body is the explicit nonce followed by ciphertext and tag, so the
					// nonce goes first and encryption writes after it.
					SBBufferUtils.sbMove(explicitNonce, 0, FDecBuffer, 0, explicitNonceLen);
					additionalDataLen = additionalData != null ? additionalData.length : 0;
					{
						final byte[][] b_ref = new byte[1][];
						b_ref[0] = FDecBuffer;
						totalSize = currentOutputCrypto.encryptAEAD(additionalData, 0, additionalDataLen, buffer, offset, length, b_ref, explicitNonceLen, tmpi);
						FDecBuffer = b_ref[0];
					}
					tls1SendOnRecordLayer(contentType, FDecBuffer, 0, totalSize + explicitNonceLen, epoch);
				}
			}
		}
		else {
			tls1SendFragmented(contentType, buffer, offset, length, SBUtils.emptyArray(), 0, 0, SBUtils.emptyArray(), 0, 0, true, 0);
		}
	}
} finally {
	{
		// mac, IV and padding are released on every path, including the early returns.
		final byte[][] b_ref = new byte[1][];
		b_ref[0] = mac;
		SBUtils.releaseArray(b_ref);
		mac = b_ref[0];
	}
	{
		final byte[][] b_ref = new byte[1][];
		b_ref[0] = IV;
		SBUtils.releaseArray(b_ref);
		IV = b_ref[0];
	}
	{
		final byte[][] b_ref = new byte[1][];
		b_ref[0] = padding;
		SBUtils.releaseArray(b_ref);
		padding = b_ref[0];
	}
}
}

protected final void tls1SendEncryptedHandshake(byte[] buffer1, int offset1, int length1, byte[] buffer2, int offset2, int length2, int epoch) 
{
    SBBufferUtils.sbMove(buffer1, offset1, FOutBuffer, 5, length1);
    SBBufferUtils.sbMove(buffer2, offset2, FOutBuffer, length1 + 5, length2);
	tls1SendEncrypted(TSSL3ContentType.ctHandshake, length1 + length2, 0);
}

protected final void tls13SendEncrypted(TSSL3ContentType contentType, byte[] buffer, int offset, int length) {
	TSBInteger tmpi = new TSBInteger();
	int curlen = 0;
	int curoffset = 0;
	
	// A zero length sends nothing. Each pass sends at most FMaxFragmentLength bytes of payload.
	while (length > 0) {
		curlen = (int)(SBUtils.min((long)FMaxFragmentLength, (long)length));
		SBBufferUtils.sbMove(buffer, offset + curoffset, FDecBuffer, 0, curlen);
		// The real content type is appended after the plaintext, so FDecBuffer needs
		// FMaxFragmentLength + 1 bytes.
		FDecBuffer[curlen] = SBSSLClient.SSL3ContentTypes[contentType.fpcOrdinal()];
		TSBInteger.assign(0).fpcDeepCopy(tmpi);
		{
			final byte[][] b_ref = new byte[1][];
			b_ref[0] = FOutBuffer;
			tls13EncryptRecord(FDecBuffer, 0, curlen + 1 , b_ref, 5, tmpi);
			FOutBuffer = b_ref[0];
		}
		
		// The outer header always carries type 23 and version 3.3; the true type travels inside
		// the encrypted part.
		FOutBuffer[0] = (byte)23;
		FOutBuffer[1] = (byte)3;
		FOutBuffer[2] = (byte)3;
		// tmpi holds the encrypted length, written big-endian; for example, 0x0123 gives bytes
		// 0x01, 0x23.
		FOutBuffer[3] = (byte)(TSBInteger.assign(TSBInteger.and(TSBInteger.shr(tmpi, 8), 0xFF)) & 0xFF);
		FOutBuffer[4] = (byte)(TSBInteger.assign(TSBInteger.and(tmpi, 0xFF)) & 0xFF);
		
		// The 5-byte header plus the encrypted record are sent together.
		doSend(FOutBuffer, 0, TSBInteger.assign(TSBInteger.plus(tmpi, 5)));
		length -= curlen;
		curoffset += curlen;
	}
}

protected final void dtlsParseOnRecordLayer(final byte[][] buffer, int offset, int count, TSSL3ContentType contentType)
{
    int len = 0;
    int realOffset = 0;
    int realCount = 0;
    long seqNum = 0;

    // A DTLS record header is 13 bytes, so a remainder shorter than that is left unparsed.
    while (count >= 13)
    {
        // Parsing stops at the first record whose version bytes differ from FSSLVersion, and
        // everything after it is dropped.
        if ((buffer[0][offset+1] & 0xFF) != (FSSLVersion.Major & 0xFF))
            break;
        if ((buffer[0][offset+2] & 0xFF) != (FSSLVersion.Minor & 0xFF))
            break;

        // An unrecognised type byte leaves FTLS1RecordType as it was for the previous record.
        switch (buffer[0][offset] & 0xFF)
        {
            case 20:
                FTLS1RecordType = TSSL3ContentType.ctChangeCipherSpec;
                break;
            case 21:
                FTLS1RecordType = TSSL3ContentType.ctAlert;
                break;
            case 22:
                FTLS1RecordType = TSSL3ContentType.ctHandshake;
                break;
            case 23:
                FTLS1RecordType = TSSL3ContentType.ctApplicationData;
                break;
            case 24:
                FTLS1RecordType = TSSL3ContentType.ctHeartbeat;
                break;
        }

        contentType = FTLS1RecordType;
        // Epoch is big-endian in header bytes 3-4; for example 0x00 0x02 gives epoch 2.
        int epoch = (((buffer[0][offset+3] & 0xFF) << 8) | (buffer[0][offset+4] & 0xFF));
        seqNum = ((long)(buffer[0][offset+6] & 0xFF) & 0xFFFFFFFFL) |
                ((long)(buffer[0][offset+5] & 0xFF) << (8 + 8 + 8 + 8 + 8)) |
                (((long)((buffer[0][offset+7] & 0xFF) << (8 + 8 + 8))) & 0xFFFFFFFFL) |
                (((long)((buffer[0][offset+8] & 0xFF) << (8 + 8))) & 0xFFFFFFFFL) |
                (((long)((buffer[0][offset+9] & 0xFF) << 8)) & 0xFFFFFFFFL) |
                ((long)(buffer[0][offset+10] & 0xFF));
        // Record body length is big-endian in bytes 11-12; for example 0x01 0x10 gives 272.
        int len2 = (((buffer[0][offset+11] & 0xFF) << 8) | (buffer[0][offset+12] & 0xFF));

        len = 13;
        realOffset = offset + len;
        realCount = len2;

        // only records of the current or the previous epoch that were not received yet
        if (((epoch == FTLS1ServerEpoch) || (epoch == FTLS1ServerEpoch - 1))
                && !dtlsIsPacketReceived(seqNum, FTLS1ServerEpoch - 1 == epoch))
        {
            FTLS1LastPacketEpoch = epoch;

            // Previous-epoch records only update FTLS1LastPacketEpoch and are not parsed. A record
            // whose stated length runs past count is skipped.
            if ((realCount + len <= count) && (FTLS1ServerEpoch == epoch))
            {
				{
					final byte[][] b_ref = new byte[1][];
					b_ref[0] = buffer[0];
					tls1ParseOnRecordLayer(b_ref, realOffset, realCount, contentType, epoch, seqNum);
					buffer[0] = b_ref[0];
				}
            }
        }

        // The offset always advances past header and body, even for skipped records. An oversized
        // length drives count negative and ends the loop.
        count -= (realCount + len);
        offset += (realCount + len);
    }
}

    protected final void dtlsParseOnHandshakeLayer(byte[] buffer, int bufferOffset, int buflen)
    {
        int i;
        int msgLen;
        int fragmentLength;
        int fragmentOffset;
        int fragmentSeq;
        int messageSeq;
        int len = 0;
        int bufOffset = bufferOffset;
        i = buflen;
        /* each DTLS handshake record starts with a 12-byte header */
        while (i >= 12) {
            /* parse out the information for the handshake record */
            len = buffer[bufOffset] & 0xFF;
            // The 12-byte header is type (1 byte), message length (3), message_seq (2), fragment
            // offset (3) and fragment length (3). For example, bytes 02 00 00 26 00 01 00 00 00 00
            // 00 26 give a type 2 message of 38 bytes with seq 1, sent whole at offset 0.
            msgLen = (buffer[bufOffset + 1] & 0xFF) << 16 | (buffer[bufOffset + 2] & 0xFF) << 8 | buffer[bufOffset + 3] & 0xFF;
            messageSeq = (buffer[bufOffset + 4] & 0xFF) << 8 | buffer[bufOffset + 5] & 0xFF;
            fragmentOffset = (buffer[bufOffset + 6] & 0xFF) << 16 | (buffer[bufOffset + 7] & 0xFF) << 8 | buffer[bufOffset + 8] & 0xFF;
            fragmentLength = (buffer[bufOffset + 9] & 0xFF) << 16 | (buffer[bufOffset + 10] & 0xFF) << 8 | buffer[bufOffset + 11] & 0xFF;

            /* create a fragment */
            if ((FDTLSIncomingHandshakeMessageSeq < messageSeq) && (i >= fragmentLength + 12))
            {
                FDTLSIncomingFlight.add_2(new TElDTLSFlightItem(len, msgLen, messageSeq, fragmentOffset, fragmentLength, buffer, bufOffset + 12));
            }

            // A fragment length larger than what is left drives i negative, which ends the loop.
            i -= (fragmentLength + 12);
            bufOffset += (fragmentLength + 12);
        }

        dtlsAttemptProcessFlight();
    }

    protected final void dtlsParseOnChangeCipherSpecLayer(byte[] buffer, int bufferOffset, int buflen)
    {
        // A ChangeCipherSpec starts a new server epoch. The replay window of the old epoch is
        // saved before a fresh one is started.
        FTLS1ServerEpoch++;
        dtlsSavePacketWindow();
        dtlsResetPacketWindow();
        /* insert flight mark for CCS */
        FDTLSIncomingFlight.add_2(new TElDTLSFlightItem(TSSL3ContentType.ctChangeCipherSpec));
        FTLS1State = TSSL3State.st3ServerChangeCipherSpecReceived;
        // Input keys are installed only for a secure handshake on first negotiation. A
        // renegotiation recalculates keys instead.
        if (!FRenegotiating)
        {
            if (FSecureHandshake)
            {
                tls1SetInputKeys();
            }

            FTLS1ServerSeqNum = -1;
        } else
        {
            tls1CalculateKeys();
            FTLS1ServerSeqNum = -1;
        }
    }

    /* checks whether the ServerHello carries the session ID of the session being resumed */
    public static final boolean $dtlsAttemptProcessFlight$2044$serverHelloContainsOriginalSessionID($SBSSLClient$$_fpc_nestedvars$484 $nestedvars, byte[] buffer, int bufferOffset, int len)
    {
        boolean $result = false;
        byte[] id = new byte[0];

        try
        {
            if (len >= 47)
            {
                // The assembled packet keeps its 12-byte header, so 12 + 2 version bytes + 32
                // random bytes puts the session ID length at offset 46 and the ID at 47.
                int k = buffer[bufferOffset + 46] & 0xFF;
                // A declared ID running past the packet counts as no match.
                if ((k + 47) > len)
                    return $result;

                id = SBBufferUtils.cloneArray(buffer, bufferOffset + 47, k);
                $result = SBBufferUtils.compareContent($nestedvars.$self.FTLS1SessionID, id);
            }
            return $result;
        }
        finally
        {
            // The temporary ID array is released on every exit path, including the early return.
            byte[][] DynArrayTmp0 = new byte[1][];
            system.fpc_initialize_array_dynarr( DynArrayTmp0, 0 );
            DynArrayTmp0[0] = id;
            SBUtils.releaseArray(DynArrayTmp0);
            id = DynArrayTmp0[0];
        }
    }

    /* copies the 32-byte server random out of the ServerHello */
    public static final void $dtlsAttemptProcessFlight$2044$extractServerRandom($SBSSLClient$$_fpc_nestedvars$484 $nestedvars, byte[] buffer, int bufferOffset, int len)
    {
        // The random starts after the 12-byte header and 2 version bytes, at offset 14. It needs
        // 14 + 32 = 46 bytes.
        if (len >= 46)
            SBBufferUtils.sbMove(buffer, bufferOffset + 14, $nestedvars.$self.FTLS1ServerRandom, 0, 32);
    }

    protected final void dtlsAttemptProcessFlight()
    {
        final $SBSSLClient$$_fpc_nestedvars$484 $nestedvars = new $SBSSLClient$$_fpc_nestedvars$484();
        byte[] helloPacket;
        int cip;
        int hhi;
        int si;

        /* process the received flight once all of its handshake messages are present */
        helloPacket = new byte[0];
        $nestedvars.$self = this;
        try
        {
            /* HelloVerifyRequest (type 3) */
            if (dtlsHandshakePacketPresent(3))
            {
                if (dtlsHandshakePacketCompleted(3))
                {
                    // The cache is cleared so the ClientHello sent without a cookie is never added
                    // to the hash at 226 or 276.
                    FClientHelloCache = new byte[0];
                    helloPacket = dtlsAssembleCanonicalPacket(3);
                    tls1ParseOnHandshakeLayer(helloPacket, 0, (helloPacket != null) ? helloPacket.length : 0);
                    dtlsCompleteFlight();
                }
                return;
            }

            /* HelloRequest (type 0) */
            if (dtlsHandshakePacketPresent(0))
            {
                if (dtlsHandshakePacketCompleted(0))
                {
                    FClientHelloCache = new byte[0];
                    helloPacket = dtlsAssembleCanonicalPacket(0);
                    tls1ParseOnHandshakeLayer(helloPacket, 0, (helloPacket != null) ? helloPacket.length : 0);
                    dtlsCompleteFlight();
                }
                return;
            }

            /* no ServerHello (type 2): only a Finished (type 20) flight is processed */
            if (!dtlsHandshakePacketPresent(2))
            {
                if (dtlsHandshakePacketPresent(20))
                {
                    int chi;
                    chi = dtlsGetHandshakePacketSeq(20);
                    if (dtlsHandshakePacketRangeCompleted(chi, chi, true))
                    {
                        dtlsInitFlight();
                        try
                        {
                            try
                            {
                                for (hhi = chi - 1; ; )
                                {
                                    hhi++;
                                    helloPacket = dtlsAssembleCanonicalPacket(dtlsGetHandshakePacketBySeq(hhi));
                                    tls1ParseOnHandshakeLayer(helloPacket, 0, (helloPacket != null) ? helloPacket.length : 0);
                                    if (chi <= hhi)
                                        break;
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

                        // With -1, the check at 48 accepts a following handshake again from
                        // message_seq 0.
                        FDTLSIncomingHandshakeMessageSeq = -1;
                    }
                }
                return;
            }

            if (FRenegotiating && dtlsHandshakePacketCompleted(2))
            {
                helloPacket = dtlsAssembleCanonicalPacket(2);
                // A renegotiation whose ServerHello does not echo the saved session ID is demoted
                // to a full handshake. Clearing FRenegotiating sends it into the
                // ServerHello..ServerHelloDone branch below.
                if (!$dtlsAttemptProcessFlight$2044$serverHelloContainsOriginalSessionID($nestedvars, helloPacket, 0, (helloPacket != null) ? helloPacket.length : 0))
                {
                    /* Resumption failed ! */

                    FRenegotiating = false;
                    FKeyAvailable = false;
                } else
                {
                    /* obtain the server random from the server hello */

                    $dtlsAttemptProcessFlight$2044$extractServerRandom($nestedvars, helloPacket, 0, (helloPacket != null) ? helloPacket.length : 0);
                }
            }

            /* full handshake: ServerHello (type 2) through ServerHelloDone (type 14) */
            if (!FRenegotiating && dtlsHandshakePacketPresent(14))
            {
                int shi;
                int shdi;
                shi = dtlsGetHandshakePacketSeq(2);
                shdi = dtlsGetHandshakePacketSeq(14);
                // Returning leaves the queued fragments in place, so a later record can complete
                // the range.
                if (!dtlsHandshakePacketRangeCompleted(shi, shdi, false))
                    return;

                // The cached ClientHello must be hashed before any server message is parsed.
                // Parsing at 244 relies on that order.
                if ((2 & getOptions()) == 0)
                {
                    tls1AddToHash(FClientHelloCache, 0, (FClientHelloCache != null) ? FClientHelloCache.length : 0);
                }

                /* here, we have all handshake messages present, let's process the handshake */
                /* set the flight pointer to the whole list of handshake packets received */
                dtlsInitFlight();
                /* parse out all the messages, starting from ServerHello */

                try
                {
                    try
                    {
                        if (shdi >= shi)
                        {
                            // The loop runs from shi to shdi inclusive and parses every message of
                            // the flight in sequence order.
                            for (cip = shi - 1; ; )
                            {
                                cip++;
                                helloPacket = dtlsAssembleCanonicalPacket(dtlsGetHandshakePacketBySeq(cip));
                                tls1ParseOnHandshakeLayer(helloPacket, 0, (helloPacket != null) ? helloPacket.length : 0);
                                if (shdi <= cip)
                                    break;
                            }
                        }
                    }
                    finally
                    {
                        // The flight is completed and flushed even when parsing throws, so the
                        // flight state is not left half-open.
                        dtlsCompleteFlight();
                    }
                }
                finally
                {
                    dtlsFlushFlight();
                }
            } else
            {
                /* resumed handshake: ServerHello (type 2) through Finished (type 20) */
                if (!FRenegotiating)
                    return;

                if (!dtlsHandshakePacketPresent(20))
                    return;

                int chi;
                chi = dtlsGetHandshakePacketSeq(2);
                hhi = dtlsGetHandshakePacketSeq(20);
                if (!dtlsHandshakePacketRangeCompleted(chi, hhi, true))
                    return;

                if ((2 & getOptions()) == 0)
                {
                    tls1AddToHash(FClientHelloCache, 0, (FClientHelloCache != null) ? FClientHelloCache.length : 0);
                }

                /* set the flight pointer to the whole list of handshake packets received */
                dtlsInitFlight();
                /* parse out all the messages, starting from ServerHello */

                try
                {
                    try
                    {
                        if (hhi >= chi)
                        {
                            for (si = chi - 1; ; )
                            {
                                si++;
                                helloPacket = dtlsAssembleCanonicalPacket(dtlsGetHandshakePacketBySeq(si));
                                tls1ParseOnHandshakeLayer(helloPacket, 0, (helloPacket != null) ? helloPacket.length : 0);
                                if (hhi <= si)
                                    break;
                            }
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

                FDTLSIncomingHandshakeMessageSeq = -1;
            }
        }
        finally
        {
            // The assembled packet is released whichever branch returned.
            byte[][] DynArrayTmp1 = new byte[1][];
            system.fpc_initialize_array_dynarr( DynArrayTmp1, 0 );
            DynArrayTmp1[0] = helloPacket;
            SBUtils.releaseArray(DynArrayTmp1);
            helloPacket = DynArrayTmp1[0];
        }
    }

    protected final void dtlsParseHelloVerifyRequest(byte[] buffer, int bufferOffset, int len)
    {
        boolean error;
        int cookieLen;
        FDTLSHelloVerifyRequestReceived = true;
        error = false;

        // The body is the 2-byte server version followed by a 1-byte cookie length. The version
        // must equal the one already in use.
        if ((len < 3) || ((FSSLVersion.Major & 0xFF) != (buffer[bufferOffset] & 0xFF)) || ((FSSLVersion.Minor & 0xFF) != (buffer[bufferOffset + 1] & 0xFF)))
            error = true;
        else
        {
            cookieLen = buffer[bufferOffset + 2] & 0xFF;
            // The cookie may not run past the message. A zero length yields an empty cookie.
            if ((len - 3) >= cookieLen)
            {
                FDTLSCookie = (byte[]) system.fpc_setlength_dynarr_generic(FDTLSCookie, new byte[cookieLen], false, true);
                SBBufferUtils.sbMove(buffer, bufferOffset + 3, FDTLSCookie, 0, cookieLen);
            } else
                error = true;
        }

        if (!error)
        {
            /* here we create special flight that consists of ClientHello message and pass it through to SendClientHello method */

            dtlsInitFlight();

            // The ClientHello is resent inside its own flight, which is flushed right away.
            tls1SendClientHello(true);

            dtlsFlushFlight();
        } else
        {
            // Any malformed HelloVerifyRequest fails negotiation with unexpected_message and
            // closes the connection.
            FNegotiationFailed = true;

            doError(SBSSLCommon.convertAlertDescriptionToErrorCode(TSBAlertDescription.adUnexpectedMessage), true, false);
            doCloseConnection(TSBCloseReason.crError);
        }
    }

	protected byte[] FTLS13FinishedHandshakeHash;

	/**
	 * Handles one TLS 1.2-or-older or DTLS record: decrypts, checks MAC and padding, decompresses,
	 * then dispatches by content type. Buffer is a one-element holder because decryption may
	 * replace the array.
	 */
	protected final void tls1ParseOnRecordLayer(byte[][] Buffer, int offset, int length, TSSL3ContentType contentType, int epoch, long SeqNum)
	{
		if (SBDumper.Dumper != null && SBDumper.Dumper.getLevel().fpcOrdinal() != 0)
		{
			SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "SSLClient", "SBSSLClient", "TElSSLClient", "TLS1ParseOnRecordLayer", SBStrUtils.intToStr(length));
		}

		// Records of content type 5, or any record after negotiation has failed, close the
		// connection without dispatch.
		if (!FNegotiationFailed && contentType.fpcOrdinal() != 5)
		{
			byte[] Data;
			// The record is taken as plaintext unless the state is 10 or 12 or FSecureHandshake is
			// set. DTLS epoch 0 is always plaintext.
			if ((FTLS1State.fpcOrdinal() != 12 && FTLS1State.fpcOrdinal() != 10 && !FSecureHandshake) || (FUseDTLS && epoch == 0))
			{
				// record is not protected
				if (FUseDTLS)
				{
					dtlsUpdatePacketWindow(SeqNum, FTLS1ServerEpoch - 1 == epoch);
				}
				Data = Buffer[0];
			}
			else
			{
				TSBEncryptAlgorithm encAlg;
				int IVSize;
				int HashSize;
				boolean isAEAD;
				// While FSecureHandshake is set, records are opened with the previous cipher
				// suite, not the current one.
				if (!FSecureHandshake)
				{
					encAlg = FTLS1CurrentCipherSuite.EncryptAlgorithm;
					IVSize = FTLS1CurrentCipherSuite.IVSize & 0xff;
					HashSize = FTLS1CurrentCipherSuite.HashSize & 0xff;
					isAEAD = FTLS1CurrentCipherSuite.AEADCipher;
				}
				else
				{	
					encAlg = FTLS1PrevCipherSuite.EncryptAlgorithm;
					IVSize = FTLS1PrevCipherSuite.IVSize & 0xff;
					HashSize = FTLS1PrevCipherSuite.HashSize & 0xff;
					isAEAD = FTLS1PrevCipherSuite.AEADCipher;
				}

				boolean fine;
				if (encAlg.fpcOrdinal() == 0)
				{
					fine = true;
				}
				else
				{
					byte[] encrypted = Buffer[0];
					// Single-element arrays act as out-parameters, since tls1DecryptRecord may
					// return a new buffer and a shorter length.
					byte[][] decrypted = { Buffer[0] };
					int[] lengthRef = { length };
					fine = tls1DecryptRecord(contentType, encrypted, offset, decrypted, offset, lengthRef);
					Buffer[0] = decrypted[0];
					length = lengthRef[0];
				}

				boolean padok;
				boolean macok;
				int src_offs;
				int V;
				// For versions 8 and 16 a non-AEAD record starts with an explicit IV of IVSize
				// bytes. Any other version apart from 4 leaves no payload and fails the MAC and
				// padding checks.
				if (FVersion != 4)
				{
					if (FVersion != 8 && FVersion != 16)
					{
						padok = false;
						macok = false;
						src_offs = 0;
						V = 0;
					}
					else if (!isAEAD && length >= IVSize)
					{
						// skip the explicit IV
						src_offs = offset + IVSize;
						V = length - IVSize;
						macok = false;
						padok = false;
					}
					else if (isAEAD)
					{
						src_offs = offset;
						V = length;
						macok = true;
						padok = true;
					}
					else
					{
						src_offs = 0;
						V = 0;
						macok = false;
						padok = false;
					}
				}
				else
				{
					src_offs = offset;
					V = length;
					padok = isAEAD;
					macok = padok;
				}
				if (SBDumper.Dumper != null && SBDumper.Dumper.getLevel().fpcOrdinal() != 0)
				{
					SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "SSLClient", "SBSSLClient", "TElSSLClient", "TLS1ParseOnRecordLayer", "decrypted data:");
				}

				if (!isAEAD)
				{
					macok = tls1VerifyMAC(Buffer[0], src_offs, V, contentType, epoch, SeqNum);
					// For non-AEAD suites the DTLS replay window moves only after the MAC
					// verifies.
					if (FUseDTLS && macok)
					{
						dtlsUpdatePacketWindow(SeqNum, FTLS1ServerEpoch - 1 == epoch);
					}
					// Now peeling off the padding and hashing itself (if any)
					int V1 = -1;
					if ((IVSize <= 0) || (length <= 0))
					{
						padok = true;
					}
					else
					{
						int end = offset + length;
						// The last byte gives the padding length, and each of the padValue bytes
						// before it must repeat that value. A padValue of at least length fails.
						int padValue = Buffer[0][end - 1] & 0xff;
						if (length <= padValue)
						{
							padok = false;
						}
						else
						{
							padok = true;
							for (int I = 0; I < padValue; I++)
							{
								if ((Buffer[0][end - I - 2] & 0xff) != padValue)
								{
									padok = false;
								}
							}
						}
						V1 = padValue;
					}
					// Example: length 48, HashSize 20, padValue 3 gives 24. With a 16-byte
					// explicit IV (versions 8 and 16) that leaves 8. Negative results are clamped
					// to 0.
					V = length - HashSize - V1 - 1;
					if (FVersion != 4)
					{
						if (FVersion != 8 && FVersion != 16)
						{
							V = 0;
						}
						else
						{
							V -= IVSize;
						}
					}
					if (V < 0)
					{
						V = 0;
					}
				}
				else if (FUseDTLS)
				{
					dtlsUpdatePacketWindow(SeqNum, FTLS1ServerEpoch - 1 == epoch);
				}
				length = V;

				// Over TLS a bad record is fatal. Over DTLS it is dropped silently and the
				// sequence number is not advanced.
				if (!fine || !macok || !padok)
				{
					if (!FUseDTLS)
					{
						tls1SendAlert(TSBAlertLevel.alFatal, TSBAlertDescription.adBadRecordMac);
						doError(SBSSLCommon.convertAlertDescriptionToErrorCode(TSBAlertDescription.adBadRecordMac), true, false);
						doCloseConnection(TSBCloseReason.crError);
					}
					return;
				}

				// perform decompression (if required)
				if (FCompressionAlgorithm != 1)
				{
					Data = Buffer[0];
				}
				else
				{
					// Decompressed output replaces Data, so the offset resets to 0 and the length
					// comes from the result.
					FDecompressionResult = new byte[0];
					if (!tls1Decompress(Buffer[0], src_offs, length))
					{
						tls1SendAlert(TSBAlertLevel.alFatal, TSBAlertDescription.adDecompressionFailure);
						FNegotiationFailed = true;
						doError(SBSSLCommon.convertAlertDescriptionToErrorCode(TSBAlertDescription.adDecompressionFailure), true, false);
						doCloseConnection(TSBCloseReason.crError);
						return;
					}
					Data = FDecompressionResult;
					length = (FDecompressionResult != null) ? FDecompressionResult.length : 0;
					src_offs = 0;
				}
				offset = src_offs;
			}
	
			// Data handling, by content type ordinal
			switch (contentType.fpcOrdinal())
			{
				case 0:
				{
					// change cipher spec
					if (!FUseDTLS)
					{
						tls1ParseOnChangeCipherSpecLayer();
					}
					else
					{
						// Over DTLS, change cipher spec counts only when it arrives in the current
						// server epoch.
						if (FTLS1ServerEpoch == epoch)
						{
							dtlsParseOnChangeCipherSpecLayer(Data, offset, length);
						}
					}
					break;
				}
				case 1:
				{
					tls1ParseOnAlertLayer(Data, offset, length);
					break;
				}
				case 2:
				{
					if (!FUseDTLS)
					{
						tls1ParseOnHandshakeLayer(Data, offset, length);
					}
					else
					{
						dtlsParseOnHandshakeLayer(Data, offset, length);
					}
					break;
				}
				case 3:
				{
					if (FUseDTLS)
					{
						dtlsStopRetransmissionTimer();
					}
	
					doData(Data, offset, length);
					break;
				}
				case 4:
				{
					if (!FUseDTLS)
					{
						tls1ParseOnHeartbeatLayer(Data, offset, length);
					}
					else
					{
						dtlsParseOnHeartbeatLayer(Data, offset, length);
					}
					break;
				}
				case 5:
				{
					tls1SendAlert(TSBAlertLevel.alFatal, TSBAlertDescription.adUnexpectedMessage);
					doError(SBSSLCommon.convertAlertDescriptionToErrorCode(TSBAlertDescription.adUnexpectedMessage), true, false);
					doCloseConnection(TSBCloseReason.crError);
					break;
				}
			}
			
			// Advances only for records that reached dispatch, not on the early returns above.
			FTLS1ServerSeqNum++;
		}
		else
		{
			doError(SBSSLCommon.convertAlertDescriptionToErrorCode(TSBAlertDescription.adUnexpectedMessage), true, false);
			doCloseConnection(TSBCloseReason.crError);
		}
	}

	/**
	 * TLS 1.3 record handling. Tag carries the plaintext length that is passed to the handlers.
	 */
	protected final void tls13ParseOnRecordLayer(byte[][] Buffer, int offset, int length, TSSL3ContentType contentType, int epoch, long SeqNum)
	{
		TSBInteger Tag = new TSBInteger();
		
		if (SBDumper.Dumper != null && SBDumper.Dumper.getLevel().fpcOrdinal() != 0)
		{
			SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "SSLClient", "SBSSLClient", "TElSSLClient", "TLS13ParseOnRecordLayer", SBStrUtils.intToStr(length));
		}
	
		boolean fine = true;
	
		if (FNegotiationFailed || (contentType.fpcOrdinal() == 5))
		{
			doError(SBSSLCommon.convertAlertDescriptionToErrorCode(TSBAlertDescription.adUnexpectedMessage), true, false);
			doCloseConnection(TSBCloseReason.crError);
			return;
		}
	
		// change cipher spec records are ignored
		if (contentType.fpcOrdinal() != 0)
		{
			// In state 1 records are not decrypted, so the record length is used as is.
			if (FTLS1State.fpcOrdinal() == 1)
			{
				TSBInteger.assign(length).fpcDeepCopy(Tag);
			}
			else
			{
				// After state 1 only protected application-data records are accepted. Decryption
				// swaps in the inner content type.
				if (contentType.fpcOrdinal() == 3)
				{
					byte[][] decrypted = { Buffer[0] };
					TSSL3ContentType[] typeRef = { contentType };
					fine = tls13DecryptRecord(decrypted, offset, length, typeRef, Tag);
					Buffer[0] = decrypted[0];
					contentType = typeRef[0];
				}
				else
				{
					doError(SBSSLCommon.convertAlertDescriptionToErrorCode(TSBAlertDescription.adUnexpectedMessage), true, false);
					doCloseConnection(TSBCloseReason.crError);
					return;
				}
			}
	
			if (fine)
			{	
				// Data handling, by content type ordinal
				switch (contentType.fpcOrdinal())
				{
					case 1:
					{
						tls1ParseOnAlertLayer(Buffer[0], offset, TSBInteger.assign(Tag));
						break;
					}
					case 2:
					{
						tls13ParseOnHandshakeLayer(Buffer[0], offset, TSBInteger.assign(Tag));
						break;
					}
					case 3:
					{
						doData(Buffer[0], offset, TSBInteger.assign(Tag));
						break;
					}
					case 4:
					{
						tls1ParseOnHeartbeatLayer(Buffer[0], offset, TSBInteger.assign(Tag));
						break;
					}
					case 5:
					{
						tls1SendAlert(TSBAlertLevel.alFatal, TSBAlertDescription.adUnexpectedMessage);
						doError(SBSSLCommon.convertAlertDescriptionToErrorCode(TSBAlertDescription.adUnexpectedMessage), true, false);
						doCloseConnection(TSBCloseReason.crError);
						break;
					}
				}
			}
			else
			{
				tls1SendAlert(TSBAlertLevel.alFatal, TSBAlertDescription.adBadRecordMac);
				doError(SBSSLCommon.convertAlertDescriptionToErrorCode(TSBAlertDescription.adBadRecordMac), true, false);
				doCloseConnection(TSBCloseReason.crError);
			}
		}
	}

	/**
	 * Type 1 (request) is echoed back only if FHeartbeatAllowResponse is set. Type 2 (response) is
	 * matched only if FHeartbeatAllowRequest is set. Types 1 and 2 are otherwise ignored. Any
	 * other type, or a record shorter than 19 bytes, is a fatal decode error.
	 */
	protected final void tls1ParseOnHeartbeatLayer(byte[] Data, int offset, int length)
	{
		byte[] payload = new byte[0];
		byte[] response = SBUtils.emptyArray();
		try
		{
			if (length >= 19)
			{
				int msgType = Data[offset] & 0xff;
				if (msgType == 1 || msgType == 2)
				{
					if (!FHeartbeatAllowResponse || (Data[offset] & 0xff) != 1)
					{
						if (!FHeartbeatAllowRequest || (Data[offset] & 0xff) != 2)
						{
							return;
						}
						// heartbeat response: compare with the payload we sent
						int payloadLen = ((Data[offset + 1] & 0xff) << 8 | Data[offset + 2] & 0xff) & 0xffff;
						byte[] sent = FHeartbeatPayload;
						// The keep-alive event fires only when both the length and the bytes equal
						// the stored FHeartbeatPayload.
						if ((sent != null ? sent.length : 0) == payloadLen
								&& SBBufferUtils.compareMem(Data, offset + 3, FHeartbeatPayload, 0, payloadLen))
						{
							TNotifyEvent handler = FOnKeepAliveResponse;
							if (handler.method.code == null)
							{
								return;
							}
							handler.invoke(this);
						}
						return;
					}
					// heartbeat request: echo the payload back
					int payloadLen = ((Data[offset + 1] & 0xff) << 8 | Data[offset + 2] & 0xff) & 0xffff;
					// A request is answered only if its declared payload is at most 16365 bytes
					// and fits in the record after the 3-byte header. Otherwise it is dropped
					// without an alert.
					if (payloadLen <= 16365 && length - 3 >= payloadLen)
					{
						payload = (byte[]) system.fpc_setlength_dynarr_generic(payload, new byte[payloadLen], false, true);
						SBBufferUtils.sbMove(Data, offset + 3, payload, 0, payloadLen);
						response = createHeartbeatResponse(payload);
						tls1SendEncrypted(TSSL3ContentType.ctHeartbeat, response, 0, response != null ? response.length : 0,
								FTLS1ServerEpoch);
					}
					return;
				}
			}
			sslSendAlert(TSBAlertLevel.alFatal, TSBAlertDescription.adDecodeError);
			doError(SBSSLCommon.convertAlertDescriptionToErrorCode(TSBAlertDescription.adDecodeError), true, false);
			doCloseConnection(TSBCloseReason.crError);
		}
		finally
		{
			// Both scratch arrays are released on every exit path, including the early returns.
			byte[][] payloadRef = { payload };
			SBUtils.releaseArray(payloadRef);
			byte[][] responseRef = { response };
			SBUtils.releaseArray(responseRef);
		}
	}

	protected final void dtlsParseOnHeartbeatLayer(byte[] Data, int offset, int length)
	{
		tls1ParseOnHeartbeatLayer(Data, offset, length);
	}

	/**
	 * Handshake bytes are buffered in FHandshakeSpool, so messages split across records are parsed
	 * once complete. A partial tail stays for the next call.
	 */
	protected final void tls1ParseOnHandshakeLayer(byte[] Data, int offset, int length)
	{
		if (SBDumper.Dumper != null && SBDumper.Dumper.getLevel().fpcOrdinal() != 0)
		{
			SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "SSLClient", "SBSSLClient", "TElSSLClient", "TLS1ParseOnHandshakeLayer", SBStrUtils.intToStr(length));
		}
		int headerSize;
		if (!FUseDTLS)
		{
			headerSize = 4;
		}
		else
		{
			headerSize = 12;
		}
		byte[] oldSpool = FHandshakeSpool;
		int oldLength;
		if (oldSpool != null)
		{
			oldLength = oldSpool.length;
		}
		else
		{
			oldLength = 0;
		}
		int total = oldLength + length;
		FHandshakeSpool = (byte[]) system.fpc_setlength_dynarr_generic(oldSpool, new byte[total], false, true);
		SBBufferUtils.sbMove(Data, offset, FHandshakeSpool, oldLength, length);
		while (headerSize <= total)
		{
			byte[] spool = FHandshakeSpool;
			// Body length is the 24-bit big-endian value in bytes 1..3. For example, 00 01 02
			// means 258, giving a message of 262 bytes over TLS.
			int bodyLength = spool[3] & 0xff | (spool[2] & 0xff) << 8 | (spool[1] & 0xff) << 16;
			int messageLength = bodyLength + headerSize;
			if (messageLength > total)
			{
				// message is not complete yet
				break;
			}
			if (!FUseDTLS)
			{
				// Over TLS, Finished (type 20) is not added to the transcript hash here.
				if ((FHandshakeSpool[0] & 0xff) != 20)
				{
					tls1AddToHash(FHandshakeSpool, 0, messageLength);
				}
			}
			else
			{
				int hashStart;
				if ((getOptions() & 2) != 2)
				{
					hashStart = 0;
				}
				else
				{
					// When option bit 2 is set, the 12-byte DTLS header is excluded from the hash.
					hashStart = headerSize;
				}
				int firstByte = FHandshakeSpool[0] & 0xff;
				if (firstByte == 20 || firstByte == 3 && (getOptions() & 2) != 2)
				{
					// Finished, and HelloVerifyRequest unless option bit 2 is set, are kept in
					// FDTLSHandshakeCache instead of being hashed. Each one overwrites the
					// previous cached message.
					FDTLSHandshakeCache = (byte[]) system.fpc_setlength_dynarr_generic(FDTLSHandshakeCache, new byte[messageLength], false, true);
					SBBufferUtils.sbMove(FHandshakeSpool, 0, FDTLSHandshakeCache, 0, FDTLSHandshakeCache != null ? FDTLSHandshakeCache.length : 0);
				}
				else
				{
					tls1AddToHash(FHandshakeSpool, hashStart, messageLength - hashStart);
				}
			}
			byte[] message = FHandshakeSpool;
			int messageType = message[0] & 0xff;
			switch (messageType)
			{
				case 0:
				{
					tls1ParseServerHelloRequest();
					break;
				}
				case 2:
				{
					tls1ParseServerHello(message, headerSize, bodyLength);
					break;
				}
				case 3:
				{
					dtlsParseHelloVerifyRequest(message, headerSize, bodyLength);
					break;
				}
				case 4:
				{
					tls1ParseNewSessionTicket(message, headerSize, bodyLength);
					break;
				}
				case 11:
				{
					tls1ParseCertificate(message, headerSize, bodyLength);
					break;
				}
				case 12:
				{
					tls1ParseServerKeyExchange(message, headerSize, bodyLength);
					break;
				}
				case 13:
				{
					tls1ParseCertificateRequest(message, headerSize, bodyLength);
					break;
				}
				case 14:
				{
					tls1ParseServerHelloDone();
					break;
				}
				case 20:
				{
					tls1ParseServerFinished(message, headerSize, bodyLength);
					break;
				}
				case 22:
				{
					tls1ParseCertificateStatus(message, headerSize, bodyLength);
					break;
				}
				default:
				{
					tls1SendAlert(TSBAlertLevel.alFatal, TSBAlertDescription.adUnexpectedMessage);
					doError(SBSSLCommon.convertAlertDescriptionToErrorCode(TSBAlertDescription.adUnexpectedMessage), true, false);
					doCloseConnection(TSBCloseReason.crError);
					return;
				}
			}
			// drop the handled message from the spool
			byte[] rest = FHandshakeSpool;
			// Moves the bytes after the handled message to the front. The count equals total -
			// messageLength.
			SBBufferUtils.sbMove(rest, messageLength, rest, 0, total - bodyLength - headerSize);
			total -= messageLength;
			if (FNegotiationFailed)
			{
				return;
			}
			// Parsing stops after Finished. Any bytes after it stay in the spool.
			if (messageType == 20)
			{
				break;
			}
		}
		// Shrinks the spool to the unparsed remainder. This is skipped on the early returns above.
		FHandshakeSpool = (byte[]) system.fpc_setlength_dynarr_generic(FHandshakeSpool, new byte[total], false, true);
	}

	/**
	 * Hashes the first FByteHandshakeBufferIndex bytes with the current suite's digest.
	 */
	protected final void tls13UpdateFinishedHash()
	{
		FTLS13FinishedHandshakeHash = TElHashFunction.hash(TElHashFunction.class, SBSSLCommon.convertSSLDigestAlgorithm(FTLS1CurrentCipherSuite.DigestAlgorithm), FByteHandshakeBuffer, 0, FByteHandshakeBufferIndex);
	}

    protected TSSLVersion FTLS1ServerVersion = new TSSLVersion();

    /**
     * Collects TLS handshake bytes that may arrive split across records or packed several to a
     * record, and handles each complete message in arrival order. FVersion 32 is the value set for
     * server version 3.4.
     */
    protected final void tls13ParseOnHandshakeLayer(byte[] buffer, int offset, int size) {
        if ((SBDumper.Dumper != null) && (SBDumper.Dumper.getLevel().fpcOrdinal() != 0))
            SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(),  "SSLClient", "SBSSLClient", "TElSSLClient", "TLS13ParseOnHandshakeLayer",  SBStrUtils.intToStr(size));

        int currInputIndex = 0;
        if (FHandshakeSpool != null)
        {
            currInputIndex = FHandshakeSpool.length;
        }
        // Grows the spool by size bytes, so bytes left over from an earlier call stay in front of
        // the new ones.
        FHandshakeSpool = (byte[]) system.fpc_setlength_dynarr_generic(FHandshakeSpool, new byte[currInputIndex + size], false, true);
        SBBufferUtils.sbMove(buffer, offset, FHandshakeSpool, currInputIndex, size);
        // Four bytes are the smallest header, one type byte plus a 24-bit length, so a shorter
        // spool waits for more input.
        while ((FHandshakeSpool != null) && (FHandshakeSpool.length >= 4)) {
            // msgSize is the whole spool length, not one message. The size parameter is reused
            // from here on for the current message body length.
            int msgSize = FHandshakeSpool.length;
            byte msgType = FHandshakeSpool[0];
            // 24-bit big-endian body length follows the message type byte
            size = ((int)FHandshakeSpool[2] & 0xFF) << 8 | ((int)FHandshakeSpool[1] & 0xFF) << 16 | ((int)FHandshakeSpool[3] & 0xFF);
            // For example, header bytes 02 00 01 2C give a body of 300, so 304 spooled bytes are
            // needed. With fewer, the loop stops and the partial message stays for the next call.
            if ((size + 4) <= msgSize) {
                // The message, header included, goes into the handshake hash before its parser
                // runs, so the parser sees a transcript that already covers it.
                tls1AddToHash(FHandshakeSpool, 0, size + 4);
                msgType = FHandshakeSpool[0];
                boolean recognized;
                recognized = true;
                switch (msgType) {
                    case 2:
                        FHandshakeBufferCHSHIndex = FByteHandshakeBufferIndex;
                        tls1ParseServerHello(FHandshakeSpool, 4, size);
                        break;
                    case 4:
                        if (FVersion != 32) {
                            tls1ParseNewSessionTicket(FHandshakeSpool, 4, size);
                        }
                        else {
                            tls13ParseNewSessionTicket(FHandshakeSpool, 4, size);
                        }
                        break;
                    case 6:
                        // Type 6 is handled by the ServerHello parser only when FVersion is 32.
                        if (FVersion == 32) {
                            tls1ParseServerHello(FHandshakeSpool, 4, size);
                        }
                        else {
                            recognized = false;
                        }
                        break;
                    case 8:
                        if (FVersion == 32) {
                            tls1ParseExtensions(FHandshakeSpool, 4, size, TSBSSLExtensionDisposition.tedEncryptedExtensions);
                            // Handshake keys are derived here unless both sides enabled early
                            // data.
                            if (!FExtensions.getEarlyData() || !FPeerExtensions.getEarlyData()) {
                                tls13CalculateEncryptionKeys(TSBTLS13SecrecyLevel.slHandshake, true, false);
                            }                            
                        }
                        else {
                            recognized = false;
                        }
                        break;
                    case 11:
                        if (FVersion != 32) {
                            tls1ParseCertificate(FHandshakeSpool, 4, size);
                        }
                        else {
                            tls1ParseCertificate(FHandshakeSpool, 4, size);
                        }
                        break;
                    case 12:
                        if (FVersion != 32) {
                            tls1ParseServerKeyExchange(FHandshakeSpool, 4, size);
                        }
                        else {
                            recognized = false;
                        }
                        break;
                    case 13:
                        if (FVersion != 32) {
                            tls1ParseCertificateRequest(FHandshakeSpool, 4, size);
                        }
                        else {
                            tls13ParseCertificateRequest(FHandshakeSpool, 4, size);
                        }
                        break;
                    case 14:
                        if (FVersion != 32) {
                            tls1ParseServerHelloDone();
                        }
                        else {
                            recognized = false;
                        }
                        break;
                    case 15:
                        if (FVersion != 32) {
                            recognized = false;
                        }
                        else {
                            tls13ParseCertificateVerify(FHandshakeSpool, 4, size);
                        }
                        break;
                    case 20:
                        if (FVersion != 32) {
                            tls1ParseServerFinished(FHandshakeSpool, 4, size);
                        }
                        else {
                            tls13ParseServerFinished(FHandshakeSpool, 4, size);
                        }
                        break;
                    case 24:
                        if (FVersion == 32) {
                            tls13ParseKeyUpdateRequest(FHandshakeSpool, 4, size);
                        }
                        else {
                            recognized = false;
                        }
                        break;
                    default:
                        recognized = false;
                        break;
                }
                // A type the current version does not allow ends the connection with
                // unexpected_message. The spool is left untouched on return.
                if (!recognized) {
                    tls1SendAlert(TSBAlertLevel.alFatal, TSBAlertDescription.adUnexpectedMessage);
                    doError(SBSSLCommon.convertAlertDescriptionToErrorCode(TSBAlertDescription.adUnexpectedMessage), true, false);
                    doCloseConnection(TSBCloseReason.crError);
                    return;
                }
                else {
                    // Runs after the message is parsed and before it is dropped from the spool.
                    tls13UpdateFinishedHash();
                    // Shifts any bytes after this message to the front and trims the spool to that
                    // remainder.
                    SBBufferUtils.sbMove(FHandshakeSpool, size + 4, FHandshakeSpool, 0, msgSize - size - 4);
                    FHandshakeSpool = (byte[]) system.fpc_setlength_dynarr_generic(FHandshakeSpool, new byte[msgSize - size - 4], false, true);
                    if (FNegotiationFailed) {
                        break;
                    }
                }                
                // Nothing after a Finished message is parsed in this call. The remaining bytes
                // stay spooled.
                if (msgType == 20) {
                    break;
                }
            }
            else {
                break;
            }
        }
    }

    protected final void tls1ParseOnChangeCipherSpecLayer() {
        if ((SBDumper.Dumper != null) && (SBDumper.Dumper.getLevel().fpcOrdinal() != 0))
            SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(),  "SSLClient", "SBSSLClient", "TElSSLClient", "TLS1ParseOnChangeCipherSpecLayer", "Start");

        // Both branches reset the server sequence counter to -1. Input keys are set here only for
        // the first handshake with FSecureHandshake on, and keys are recalculated while
        // renegotiating.
        FTLS1State = TSSL3State.st3ServerChangeCipherSpecReceived;
        if (!FRenegotiating) {
            if (FSecureHandshake) {
                tls1SetInputKeys();
            }
            FTLS1ServerSeqNum = -1;
        }
        else {
            tls1CalculateKeys();
            FTLS1ServerSeqNum = -1;
        }
    }

    protected final void tls1ParseOnAlertLayer(byte[] buffer, int offset, int size) {
        if ((SBDumper.Dumper != null) && (SBDumper.Dumper.getLevel().fpcOrdinal() != 0)) {
            int bufferLen = 0;
            if (buffer != null)
            {
                bufferLen = buffer.length;
            }
            SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(),  "SSLClient", "SBSSLClient", "TElSSLClient", "TLS1ParseOnAlertLayer",  SBStrUtils.intToStr(bufferLen));
        }

        // An alert body is one level byte and one description byte. A shorter alert is reported as
        // bad_record_mac and closes the connection.
        if (size < 2) {
            doError(SBSSLCommon.convertAlertDescriptionToErrorCode(TSBAlertDescription.adBadRecordMac), true, false);
            doCloseConnection(TSBCloseReason.crError);
        }
        else {
            // Any level other than 1 (warning) is treated as fatal.
            if ((int)buffer[offset] != 1) {
                doError(SBSSLCommon.convertAlertDescriptionToErrorCode(SBSSLCommon.convertSSLError(buffer[offset + 1])), true, true);
                doCloseConnection(TSBCloseReason.crError);
            }
            else {
                // A warning with description 0 (close_notify) closes normally and marks the
                // session closed. Other warnings are reported without closing.
                if (buffer[offset + 1] != 0) {
                    doError(SBSSLCommon.convertAlertDescriptionToErrorCode(SBSSLCommon.convertSSLError(buffer[offset + 1])), false, true);
                }
                else {
                    doCloseConnection(TSBCloseReason.crClose);
                    FSessionClosed = true;
                }
            }
        }
    }

    /**
     * Reads version(2), random(32) at +2, then for pre-3.4 servers session ID length at +34, the
     * ID, a 2-byte cipher suite and a compression byte. That makes 38 + ID length bytes.
     */
    protected final void tls1ParseServerHello(byte[] buffer, int offset, int size) {
        if ((SBDumper.Dumper != null) && (SBDumper.Dumper.getLevel().fpcOrdinal() != 0)) {
            int bufferLen = 0;
            if (buffer != null)
            {
                bufferLen = buffer.length;
            }
            SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(),  "SSLClient", "SBSSLClient", "TElSSLClient", "TLS1ParseServerHello",  SBStrUtils.intToStr(bufferLen));
        }

        boolean legacyVersion;
        boolean wasRenegotiating = false;
        if (size < 2) {
            tls1SendAlert(TSBAlertLevel.alFatal, TSBAlertDescription.adIllegalParameter);
            FNegotiationFailed = true;
            doError(SBSSLCommon.convertAlertDescriptionToErrorCode(TSBAlertDescription.adIllegalParameter), true, false);
            doCloseConnection(TSBCloseReason.crError);
            return;
        }
        FTLS1ServerVersion.Major = (byte)((int)buffer[offset] & 0xFF);
        FTLS1ServerVersion.Minor = (byte)((int)buffer[offset + 1] & 0xFF);
        // SSL 3.0 is refused with insufficient_security before the general version range check.
        if ((((int)FTLS1ServerVersion.Major & 0xFF) == 3) && (((int)FTLS1ServerVersion.Minor & 0xFF) == 0)) {
            tls1SendAlert(TSBAlertLevel.alFatal, TSBAlertDescription.adInsufficientSecurity);
            FNegotiationFailed = true;
            doError(SBSSLCommon.convertAlertDescriptionToErrorCode(TSBAlertDescription.adInsufficientSecurity), true, false);
            doCloseConnection(TSBCloseReason.crError);
            return;                
        }
        // TLS accepts 3.1 to 3.4; DTLS requires the version that was offered
        if ((!FUseDTLS && ((((int)FTLS1ServerVersion.Major & 0xFF) != 3) ||
                (((int)FTLS1ServerVersion.Minor & 0xFF) < 1) || (((int)FTLS1ServerVersion.Minor & 0xFF) > 4))) ||
            (FUseDTLS && ((((int)FDTLSVersionID.Major & 0xFF) != ((int)FTLS1ServerVersion.Major & 0xFF)) ||
                (((int)FDTLSVersionID.Minor & 0xFF) != ((int)FTLS1ServerVersion.Minor & 0xFF))))) {
            tls1SendAlert(TSBAlertLevel.alFatal, TSBAlertDescription.adIllegalParameter);
            FNegotiationFailed = true;
            doError(SBSSLCommon.convertAlertDescriptionToErrorCode(TSBAlertDescription.adIllegalParameter), true, false);
            doCloseConnection(TSBCloseReason.crError);
            return;
        }
        FSSLVersion.Major = (byte)((int)FTLS1ServerVersion.Major & 0xFF);
        FSSLVersion.Minor = (byte)((int)FTLS1ServerVersion.Minor & 0xFF);        
        // Minor 1, 2, 3 and 4 map to FVersion 4, 8, 16 and 32, each only if enabled.
        if (((int)FTLS1ServerVersion.Minor & 0xFF) == 1 && versionEnabled((short) 4)) {
            FVersion = 4;
        }
        else {
            // Under DTLS, FVersion is always 8 whatever the minor, because the version already had
            // to equal FDTLSVersionID.
            if (((int)FTLS1ServerVersion.Minor & 0xFF) == 2 && versionEnabled((short) 8) ||
                FUseDTLS) {
                FVersion = 8;
            }
            else {
                // Minor 3 is accepted when 32 alone is enabled. FVersion may be raised to 32 later
                // by the supported_versions extension.
                if (((int)FTLS1ServerVersion.Minor & 0xFF) == 3 && (versionEnabled((short) 16) || versionEnabled((short) 32))) {
                    FVersion = 16;
                }
                else {
                    if (((int)FTLS1ServerVersion.Major & 0xFF) == 3 && ((int)FTLS1ServerVersion.Minor & 0xFF) == 4 && versionEnabled((short) 32)) {
                        FVersion = 32;

                    }
                    else {
                        tls1SendAlert(TSBAlertLevel.alFatal, TSBAlertDescription.adProtocolVersion);
                        FNegotiationFailed = true;
                        doError(SBSSLCommon.convertAlertDescriptionToErrorCode(TSBAlertDescription.adProtocolVersion), true, false);
                        doCloseConnection(TSBCloseReason.crError);
                        return;
                    }
                }
            }
        }
        // Decided by the version field alone. A 3.3 hello is parsed in the legacy layout even if
        // its extensions later switch FVersion to 32.
        legacyVersion = !((FVersion == 32));
        if (38 <= size) {
            SBBufferUtils.sbMove(buffer, offset + 2, FTLS1ServerRandom, 0, 32);
            if (legacyVersion) {
                int sesIDLen = (int)buffer[offset + 34] & 0xFF;
                // The ID may be at most 32 bytes and must fit: an ID of 32 needs a size of at
                // least 70.
                if ((sesIDLen > 32) || (38 + sesIDLen) > size) {
                    tls1SendAlert(TSBAlertLevel.alFatal, TSBAlertDescription.adIllegalParameter);
                    FNegotiationFailed = true;
                    doError(SBSSLCommon.convertAlertDescriptionToErrorCode(TSBAlertDescription.adIllegalParameter), true, false);
                    doCloseConnection(TSBCloseReason.crError);
                    return;                    
                }
                // Saved before the mismatch check below may clear FRenegotiating, so it can be
                // restored when both sides use StatelessTLS.
                wasRenegotiating = FRenegotiating;
                // A session ID different from the stored one drops the available key and ends
                // renegotiation.
                if (FRenegotiating &&
                    !SBBufferUtils.compareMem(buffer, offset + 35, FTLS1SessionID, 0, sesIDLen)) {
                    FKeyAvailable = false;
                    FRenegotiating = false;
                }
                FTLS1SessionID = (byte[]) system.fpc_setlength_dynarr_generic(FTLS1SessionID, new byte[sesIDLen], false, true);
                SBBufferUtils.sbMove(buffer, offset + 35, FTLS1SessionID, 0, sesIDLen);
                tls1GetCipherSuite((byte)((int)buffer[offset + 35 + sesIDLen] & 0xFF), 
                    (byte)((int)buffer[offset + 36 + sesIDLen] & 0xFF));
                if ((int)buffer[offset + 37 + sesIDLen] == 1) {
                    FCompressionAlgorithm = 1;
                }
                offset += 38 + sesIDLen;
                size -= 38 + sesIDLen;
            }
            else {
                FCompressionAlgorithm = 0;
                // The 3.4 layout has no session ID here: the cipher suite sits at +34 and its
                // bytes end at +36.
                tls1GetCipherSuite((byte)((int)buffer[offset + 34] & 0xFF), (byte)((int)buffer[offset + 35] & 0xFF));
                if (!getCipherSuite(FTLS1CurrentCipherSuite.Index)) {
                    tls1SendAlert(TSBAlertLevel.alFatal, TSBAlertDescription.adIllegalParameter);
                    FNegotiationFailed = true;
                    doError(SBSSLCommon.convertAlertDescriptionToErrorCode(TSBAlertDescription.adIllegalParameter), true, false);
                    doCloseConnection(TSBCloseReason.crError);
                    return;
                }
                offset += 36;
                size -= 36;
            }
            // Extensions are parsed only when neither version 1 nor version 2 is enabled.
            if (!versionEnabled((short) 1) && 
                !versionEnabled((short) 2)) {
                tls1ParseExtensions(buffer, offset, size, TSBSSLExtensionDisposition.tedServerHello);
            }
            // A supported_versions choice of 32 overrides the version field.
            if (FPeerExtensions.getSupportedVersions().getEnabled() && (FPeerExtensions.getSupportedVersions().getPreferredVersion() == 32)) {
                FVersion = 32;
            }            
            if ((FVersion == 4) || (FVersion == 8) || (FVersion == 16)) {
                if (FExtensions.getStatelessTLS() && FPeerExtensions.getStatelessTLS()) {
                    FRenegotiating = wasRenegotiating;
                }
                else {
                    // With a StatelessTLS offer the server ignored and an empty session ID, the
                    // handshake does not continue as renegotiation.
                    if (FExtensions.getStatelessTLS() && FRenegotiating && !FPeerExtensions.getStatelessTLS() && ((FTLS1SessionID != null) ? FTLS1SessionID.length : 0) == 0) {
                        FRenegotiating = false;
                    }
                }
                if (!FRenegotiating) {
                    FKeyAvailable = false;
                }
                // Mode ordinal 2 accepts a missing renegotiation_info extension, and ordinal 1
                // rejects it.
                if ((FRenegotiationAttackPreventionMode.fpcOrdinal() == 1) || (FRenegotiationAttackPreventionMode.fpcOrdinal() == 2)) {
                    boolean foundRIE = false;
                    if (!FPeerExtensions.getRenegotiationInfo().getEnabled()) {
                        if (FRenegotiationAttackPreventionMode.fpcOrdinal() == 2) {
                            foundRIE = true;
                        }
                        else {
                            foundRIE = false;
                        }
                    }
                    else {
                        // renegotiated_connection must hold the client and the server verify data of the previous handshake
                        byte[] data = FPeerExtensions.getRenegotiationInfo().getInfo();
                        if (!FSecureHandshake) {
                            // Before a secure handshake the extension must be empty.
                            foundRIE = ((data != null) ? data.length : 0) == 0;
                        }
                        else {
                            // 24 bytes are the 12-byte client verify data followed by the 12-byte
                            // server verify data.
                            if (data == null || data.length != 24)
                                foundRIE = false;
                            else {
                                if (FLastClientVerify == null || FLastClientVerify.length != 12)
                                    foundRIE = false;
                                else {
                                    if (FLastServerVerify == null || FLastServerVerify.length != 12)
                                        foundRIE = false;
                                    else {
                                        foundRIE = (SBBufferUtils.compareMem(data, 0, FLastClientVerify, 0, 12) && 
                                            SBBufferUtils.compareMem(data, 12, FLastServerVerify, 0, 12));
                                    }
                                }
                            }
                        }
                    }
                    if (!foundRIE) {
                        tls1SendAlert(TSBAlertLevel.alFatal, TSBAlertDescription.adHandshakeFailure);
                        FNegotiationFailed = true;
                        doError(SBSSLCommon.convertAlertDescriptionToErrorCode(TSBAlertDescription.adHandshakeFailure), true, false);
                        doCloseConnection(TSBCloseReason.crError);
                        return;
                    }
                }
            }
            // The TLS 1.3 handshake keys are derived right after ServerHello, before the state
            // advances.
            if (FVersion == 32) {
                tls13CalculateEncryptionKeys(TSBTLS13SecrecyLevel.slHandshake, false, true);                
            }
            FTLS1State = TSSL3State.st3ServerHelloReceived;
        }
        else {
            tls1SendAlert(TSBAlertLevel.alFatal, TSBAlertDescription.adIllegalParameter);
            FNegotiationFailed = true;
            doError(SBSSLCommon.convertAlertDescriptionToErrorCode(TSBAlertDescription.adIllegalParameter), true, false);
            doCloseConnection(TSBCloseReason.crError);
        }
    }

    protected final void tls1ParseServerHelloRequest() {
        // A refused request gets a warning-level no_renegotiation and a non-fatal error, and the
        // connection stays open.
        if (!doRenegotiationRequest()) {
            tls1SendAlert(TSBAlertLevel.alWarning, TSBAlertDescription.adNoRenegotiation);
            doError(SBSSLCommon.convertAlertDescriptionToErrorCode(TSBAlertDescription.adNoRenegotiation), false, false);
        }
        else {
            // Resets the handshake counters so the new ClientHello starts a fresh exchange.
            FSecureHandshake = true;
            FByteHandshakeBufferIndex = 0;
            FRenegotiating = false;
            FDTLSHandshakeMessageSeq = 0;
            if (FUseDTLS) {
                if (FDTLSRetransmissionTimer != null) {
                    FDTLSRetransmissionTimer.setInterval(getTimerValue());
                }
                // The DTLS flight is opened before the ClientHello and flushed after it, so the
                // hello goes out as one flight.
                dtlsInitFlight();
            }
            tls1SendClientHello(false);
            if (FUseDTLS) {
                dtlsFlushFlight();
            }
       }
    }

    protected final void processServerChain(TElX509CertificateChain chain, TElX509CertificateValidateResult result)
        {
            // Built-in validation is used when it is switched on or no handler is assigned.
            // Validity starts as cvInvalid and Reason as 0.
            if (FAutoValidateCertificates || FOnCertificateValidate.method.code == null)
            {
                result.Validity = TSBCertificateValidity.cvInvalid;
                result.Reason = 0;
                validateServerChain(chain, result);
            } else
            {
                // walk the chain from its last certificate to the first, stopping at the first one not accepted
                int i = chain.getCount();
                // Each certificate gets a freshly reset result before the handler call. An empty
                // chain makes no call and leaves result as the caller passed it.
                while (i-- > 0)
                {
                    result.Validity = TSBCertificateValidity.cvInvalid;
                    result.Reason = 0;
                    doCertificateValidate(chain.getCertificate(i), result);
                    if (result.Validity.fpcOrdinal() != 0)
                        break;
                }
            }
        }

	/**
	 * This is the client side of the connection. Its fields hold handshake state such as the server
	 * chain and the key material taken from it.
	 */
	protected byte[] FTLS13CertVerifyHandshakeHash;

	// Handles a received Certificate message: checks its layout, builds the server chain
	// or loads the raw public key, and stores the resulting key material.
	protected final void tls1ParseCertificate(byte[] data, int offset, int length) {
		byte[] key = new byte[0];
		TSBBoolean bRaw = new TSBBoolean();
		TSBAlertDescription desc = TSBAlertDescription.adCloseNotify;
		int i;
		int keyalg = 0;
		int keylen;
		int msglen = 0;
		TElSSLCertificateTypeHandler handler;
		int type;
		int aligData = 0;
		TElMemoryCertStorage store = null;

		try {
			if (SBDumper.Dumper != null && SBDumper.Dumper.getLevel().fpcOrdinal() != 0) {
				SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "SSLClient", "SBSSLClient", "TElSSLClient", "TLS1ParseCertificate", SBStrUtils.intToStr((data != null ? data.length : 0)));
			}
			// A renegotiation marks the key as unavailable until a new one is loaded from this
			// message.
			if (FRenegotiating) {
				FRenegotiating = false;
				FKeyAvailable = false;
			}
			// 32: TLS 1.3
			if (FVersion == 32) {
				// TLS 1.3 needs a 1-byte request context length plus the 3-byte list length.
				if (length < 4) {
					sslSendAlertAndClose(TSBAlertLevel.alFatal, TSBAlertDescription.adIllegalParameter, true, false);
					return;
				}
			}
			if (length < 3) {
				sslSendAlertAndClose(TSBAlertLevel.alFatal, TSBAlertDescription.adIllegalParameter, true, false);
				return;
			}
			if (FVersion == 32) {
				// The transcript hash is taken with the suite's digest over the
				// FByteHandshakeBufferIndex bytes buffered so far. It is computed before any
				// parsing, so a later early return still leaves it set.
				FTLS13CertVerifyHandshakeHash = TElHashFunction.hash(TElHashFunction.class, SBSSLCommon.convertSSLDigestAlgorithm(FTLS1CurrentCipherSuite.DigestAlgorithm), FByteHandshakeBuffer, 0, FByteHandshakeBufferIndex);
			}
			if (FVersion == 32) {
				int reqContextLength = data[offset] & 0xFF;
				// The context bytes and the 3-byte list length must both fit. With length 10, a
				// context of 6 passes, because 1+6+3 = 10. A context of 7 is rejected.
				if ((length - 4) < reqContextLength) {
					sslSendAlertAndClose(TSBAlertLevel.alFatal, TSBAlertDescription.adIllegalParameter, true, false);
					return;
				}
				// This skips the request context so the rest of the code sees the same layout as
				// older versions.
				offset += reqContextLength + 1;
				length -= reqContextLength + 1;
			}
			if (!FPeerExtensions.getServerCertificateType().getEnabled() || FPeerExtensions.getServerCertificateType().getCertType().fpcOrdinal() == 0) {
				FTLS1State = TSSL3State.st3CertificateReceived;
				store = new TElMemoryCertStorage(null);
				// 24-bit big-endian length: bytes 00 01 2C give 300.
				msglen = ((data[offset + 1] & 0xFF) << 8);
				msglen |= ((data[offset] & 0xFF) << 16);
				msglen |= data[offset + 2] & 0xFF;
				i = 0;
				// The list plus its own 3-byte length must fit in the message. A msglen of 300
				// needs length ≥ 303.
				if (msglen + 3 > length) {
					sslSendAlertAndClose(TSBAlertLevel.alFatal, TSBAlertDescription.adIllegalParameter, true, false);
					return;
				}
				// i counts the bytes of the certificate list consumed so far, after its 3-byte length
				while (msglen > i) {
					if (msglen - i < 3) {
						sslSendAlertAndClose(TSBAlertLevel.alFatal, TSBAlertDescription.adBadCertificate, true, false);
						return;
					}
					keylen = ((data[offset + 3 + i + 1] & 0xFF) << 8);
					keylen |= ((data[offset + 3 + i] & 0xFF) << 16);
					keylen |= data[offset + 3 + i + 2] & 0xFF;
					aligData = (FVersion == 32 ? 2 : 0);
					// In TLS 1.3 each entry must also leave room for its 2-byte extensions length,
					// so the extlen read further down stays inside the list. For example, with
					// msglen 100, i 0 and keylen 95, the total is 95+0+3+2 = 100, which passes.
					if (keylen + i + 3 + aligData > msglen) {
						sslSendAlertAndClose(TSBAlertLevel.alFatal, TSBAlertDescription.adBadCertificate, true, false);
						return;
					}
					try {
						store.add(SBX509.certificateFromBuffer(SBBufferUtils.cloneArray(data, offset + 3 + i + 3, keylen)), true);
					}
					catch (Exception e) {
						// Exceptions the default handler claims are rethrown. All others become a
						// bad_certificate alert.
						if (SBBaseClasses.defaultExceptionHandler(e, getInternalObjectID()))
							throw e;
						else {
							sslSendAlertAndClose(TSBAlertLevel.alFatal, TSBAlertDescription.adBadCertificate, true, false);
							return;
						}
					}
					i += keylen + 3;
					if (FVersion == 32) {
						int extlen = (data[offset + 3 + i + 1] & 0xFF);
						extlen |= ((data[offset + 3 + i] & 0xFF) << 8);
						if (extlen + 2 + i > msglen) {
							sslSendAlertAndClose(TSBAlertLevel.alFatal, TSBAlertDescription.adBadCertificate, true, false);
							return;
						}
						else {
							i += extlen + 2;
						}
					}
				}
				// The previous chain is freed before being replaced, so a repeated Certificate
				// message does not leave the old chain behind.
				if (FChain != null) {
					Object[] tempData = new Object[] {FChain};
					SBUtils.freeAndNil(tempData);
					FChain = (TElX509CertificateChain) tempData[0];
				}
				FChain = store.buildChain(0, FLateCertExchange);
				if (getChain() != null) {
					// With late certificate exchange, chain validation is not done here. The key
					// is still taken from the first certificate.
					if (!FLateCertExchange) {
						TElX509CertificateValidateResult result = new TElX509CertificateValidateResult();
						processServerChain(getChain(), result);
						if (result.Validity.fpcOrdinal() != 0) {
							FNegotiationFailed = true;
							desc = SBSSLCommon.getAlertDescriptionFromValidityReason(result.Reason);
							sslSendAlertAndClose(TSBAlertLevel.alFatal, desc, true, false);
							return;
						}
					}
					getKeyFromCertificate(getChain().getCertificate(0).getCertificateBinary(), false);
					if (FVersion == 32) {
						if (getChain().getCertificate(0).getKeyMaterial() instanceof TElRSAKeyMaterial) {
							FTLS1CurrentCipherSuite.SignatureAlgorithm = TSBSignatureAlgorithm.saRSA;
						}
						else if (getChain().getCertificate(0).getKeyMaterial() instanceof TElECKeyMaterial || getChain().getCertificate(0).getKeyMaterial() instanceof TElEdDSAKeyMaterial) {
							FTLS1CurrentCipherSuite.SignatureAlgorithm = TSBSignatureAlgorithm.saECDSA;
						}
						else {
							FTLS1CurrentCipherSuite.SignatureAlgorithm = TSBSignatureAlgorithm.saNull;
						}
						int PublicKeyBits = getChain().getCertificate(0).getPublicKeySize();
						FTLS1CurrentCipherSuite.PublicKeyBits = PublicKeyBits;
					}
				}
			}
			// raw public key
			else if (FPeerExtensions.getServerCertificateType().getCertType().fpcOrdinal() == 2) {
				msglen = ((data[offset + 1] & 0xFF) << 8);
				msglen |= ((data[offset] & 0xFF) << 16);
				msglen |= data[offset + 2] & 0xFF;
				if (msglen + 3 > length) {
					sslSendAlertAndClose(TSBAlertLevel.alFatal, TSBAlertDescription.adIllegalParameter, true, false);
					return;
				}
				// At least the 3-byte key length must follow the total length.
				if (msglen < 3) {
					sslSendAlertAndClose(TSBAlertLevel.alFatal, TSBAlertDescription.adBadCertificate, true, false);
					return;
				}
				keylen = ((data[offset + 4] & 0xFF) << 8);
				keylen |= ((data[offset + 3] & 0xFF) << 16);
				keylen |= data[offset + 5] & 0xFF;
				if (keylen + 3 > msglen) {
					sslSendAlertAndClose(TSBAlertLevel.alFatal, TSBAlertDescription.adBadCertificate, true, false);
					return;
				}
				TElASN1ConstrainedTag keyInfo = TElASN1ConstrainedTag.createInstance();
				TElAlgorithmIdentifier parameters = null;
				try {
					// 48: SEQUENCE, 3: BIT STRING, 6: OBJECT IDENTIFIER
					if (!keyInfo.loadFromBuffer(data, offset + 6, keylen) || keyInfo.getCount() != 1 || !keyInfo.getField(0).checkType((byte) 48, true)) {
						sslSendAlertAndClose(TSBAlertLevel.alFatal, TSBAlertDescription.adBadCertificate, true, false);
						return;
					}
					TElASN1ConstrainedTag tmpTag = (TElASN1ConstrainedTag) keyInfo.getField(0);
					if (tmpTag.getCount() != 2 || !tmpTag.getField(0).checkType((byte) 48, true) || !tmpTag.getField(1).checkType((byte) 3, false)) {
						sslSendAlertAndClose(TSBAlertLevel.alFatal, TSBAlertDescription.adBadCertificate, true, false);
						return;
					}
					if (((TElASN1ConstrainedTag) tmpTag.getField(0)).getField(0).checkType((byte) 6, false)) {
						keyalg = SBConstants.getPKAlgorithmByOID(((TElASN1SimpleTag) ((TElASN1ConstrainedTag) tmpTag.getField(0)).getField(0)).getContent());
						if (keyalg != 32767) {
							parameters = TElAlgorithmIdentifier.createByAlgorithm(TElAlgorithmIdentifier.class, keyalg);
							// first call only reports the needed size
							byte[][] tmp = new byte[][] {key};
							int[] tmpSize = new int[] {0};
							((TElASN1ConstrainedTag) tmpTag.getField(0)).saveToBuffer(tmp, 0, tmpSize);
							// The array is trimmed to the size the save reported. The second save
							// below writes into a buffer of exactly that size.
							key = (byte[]) system.fpc_setlength_dynarr_generic(tmp[0], new byte[tmpSize[0]], false, true);
							tmp[0] = key;
							((TElASN1ConstrainedTag) tmpTag.getField(0)).saveToBuffer(tmp, 0, tmpSize);
							key = (byte[]) system.fpc_setlength_dynarr_generic(tmp[0], new byte[tmpSize[0]], false, true);
							parameters.loadFromBuffer(key);
						}
					}
					else {
						return;
					}
					key = ((TElASN1SimpleTag) tmpTag.getField(1)).getContent();
					// This drops the leading unused-bits byte of the DER BIT STRING content,
					// leaving only the key bytes.
					key = SBStrUtils.copy(key, 1, ((key != null ? key.length : 0) - 1));
					// bRaw starts true. doRawPublicKeyValidate may clear it, and a cleared value
					// aborts with bad_certificate.
					TSBBoolean.assign(true).fpcDeepCopy(bRaw);
					if (keyalg < 0) {
						return;
					}
					else if (keyalg == 32767) {
						desc = TSBAlertDescription.adBadCertificate;
						sslSendAlertAndClose(TSBAlertLevel.alFatal, desc, true, false);
						return;
					}
					try {
						switch (keyalg) {
							case 0:
								TElRSAKeyMaterial rsaParms = null;
								try {
									rsaParms = new TElRSAKeyMaterial(null);
									rsaParms.setRawPublicKey(true);
									rsaParms.loadParameters(parameters);
									rsaParms.loadPublic(key, 0, (key != null ? key.length : 0));
									doRawPublicKeyValidate(rsaParms, bRaw);
									if (TSBBoolean.not(bRaw)) {
										FNegotiationFailed = true;
										desc = TSBAlertDescription.adBadCertificate;
										sslSendAlertAndClose(TSBAlertLevel.alFatal, desc, true, false);
										return;
									}
									// rsaParms is freed in the finally block on every path,
									// including the rejection return above.
									FRSAParams.assign(rsaParms);
								}
								finally {
									Object[] tempData = new Object[] {rsaParms};
									SBUtils.freeAndNil(tempData);
									rsaParms = (TElRSAKeyMaterial) tempData[0];
								}
								break;
							case 4:
								TElDSAKeyMaterial dsaParms = null;
								try {
									dsaParms = new TElDSAKeyMaterial(null);
									dsaParms.loadParameters(parameters);
									dsaParms.loadPublic(key, 0, (key != null ? key.length : 0));
									doRawPublicKeyValidate(dsaParms, bRaw);
									if (TSBBoolean.not(bRaw)) {
										FNegotiationFailed = true;
										desc = TSBAlertDescription.adBadCertificate;
										sslSendAlertAndClose(TSBAlertLevel.alFatal, desc, true, false);
										return;
									}
									FDSSParams.assign(dsaParms);
								}
								finally {
									Object[] tempData = new Object[] {dsaParms};
									SBUtils.freeAndNil(tempData);
									dsaParms = (TElDSAKeyMaterial) tempData[0];
								}
								break;
							case 6:
								TElDHKeyMaterial dhParms = null;
								try {
									dhParms = new TElDHKeyMaterial(null);
									dhParms.loadParameters(parameters);
									dhParms.loadPublic(key, 0, (key != null ? key.length : 0));
									doRawPublicKeyValidate(dhParms, bRaw);
									if (TSBBoolean.not(bRaw)) {
										FNegotiationFailed = true;
										desc = TSBAlertDescription.adBadCertificate;
										sslSendAlertAndClose(TSBAlertLevel.alFatal, desc, true, false);
										return;
									}
									FDHParams.assign(dhParms);
								}
								finally {
									Object[] tempData = new Object[] {dhParms};
									SBUtils.freeAndNil(tempData);
									dhParms = (TElDHKeyMaterial) tempData[0];
								}
								break;
							case 21:
								TElECKeyMaterial ecParms = null;
								try {
									ecParms = new TElECKeyMaterial(null);
									ecParms.loadParameters(parameters);
									ecParms.loadPublic(key, 0, (key != null ? key.length : 0));
									doRawPublicKeyValidate(ecParms, bRaw);
									if (TSBBoolean.not(bRaw)) {
										FNegotiationFailed = true;
										desc = TSBAlertDescription.adBadCertificate;
										sslSendAlertAndClose(TSBAlertLevel.alFatal, desc, true, false);
										return;
									}
									FECParams.assign(ecParms);
								}
								finally {
									Object[] tempData = new Object[] {ecParms};
									SBUtils.freeAndNil(tempData);
									ecParms = (TElECKeyMaterial) tempData[0];
								}
								break;
							default:
								return;
						}
					}
					catch (Exception e) {
						if (SBBaseClasses.defaultExceptionHandler(e, getInternalObjectID()))
							throw e;
						else {
							sslSendAlertAndClose(TSBAlertLevel.alFatal, TSBAlertDescription.adBadCertificate, true, false);
							return;
						}
					}
				}
				finally {
					Object[] tempData = new Object[] {keyInfo};
					SBUtils.freeAndNil(tempData);
					keyInfo = (TElASN1ConstrainedTag) tempData[0];
				}
			}
			else {
				handler = getCertTypeHandler(FPeerExtensions.getServerCertificateType().getCertType());
				if (handler == null) {
					sslSendAlertAndClose(TSBAlertLevel.alFatal, TSBAlertDescription.adBadCertificate, true, false);
					return;
				}
				// Layout: 3-byte length, 1-byte type, 3-byte data length, then the data. That
				// makes 7 bytes the minimum.
				if (length < 7) {
					sslSendAlertAndClose(TSBAlertLevel.alFatal, TSBAlertDescription.adBadCertificate, true, false);
					return;
				}
				type = data[offset + 3] & 0xFF;
				msglen = ((data[offset + 5] & 0xFF) << 8);
				msglen |= ((data[offset + 4] & 0xFF) << 16);
				msglen |= data[offset + 6] & 0xFF;
				// The data starts at offset 7, so msglen + 7 must fit in length.
				if (msglen + 7 > length) {
					sslSendAlertAndClose(TSBAlertLevel.alFatal, TSBAlertDescription.adBadCertificate, true, false);
					return;
				}
				key = new byte[msglen];
				SBBufferUtils.sbMove(data, offset + 7, key, 0, msglen);
				if (!handler.validateRemoteCert(key, type)) {
					sslSendAlertAndClose(TSBAlertLevel.alFatal, TSBAlertDescription.adBadCertificate, true, false);
				}
				else {
					int[] temp1 = new int[] {keyalg};
					int[] temp2 = new int[] {0};
					TElKeyMaterial[] temp3 = new TElKeyMaterial[] {null};
					handler.getRemoteKeyMaterial(key, type, temp1, temp2, temp3);
					keyalg = temp1[0];
					keylen = temp2[0];
					TElKeyMaterial km = temp3[0];
					if (km != null) {
						// The handler reports algorithms offset by 29697. Offsets 0 and 1 fill the
						// RSA and DSS fields. Offset 6 (the kValue - 1 == 5 branch) fills the DH
						// field, so keyalg 29703 lands there. Any other value leaves every key
						// field unchanged.
						if (keyalg >= 29697) {
							assign: {
								int kValue = keyalg - 29697;
								switch (kValue) {
									case 0:
										FRSAParams.assign(km);
										break assign;
									case 1:
										FDSSParams.assign(km);
										break assign;
								}
								switch (kValue - 1) {
									case 5:
										FDHParams.assign(km);
										break assign;
								}
							}
						}
					}
				}
			}
		}
		finally {
			// This runs on every return, including each alert path, and releases the store and the
			// key bytes.
			if (store != null) {
				Object[] tempStore = new Object[] {store};
				SBUtils.freeAndNil(tempStore);
				store = (TElMemoryCertStorage) tempStore[0];
			}
			byte[][] tempData = new byte[][] {key};
			SBUtils.releaseArray(tempData);
			key = tempData[0];
		}
	}

	protected byte[] FTLS13MasterKeyHandshakeHash;
	protected byte[] FTLS13MasterKeyHandshakeMsgs;

	protected final void tls13ParseCertificateVerify(byte[] buffer, int offset, int length) {
		try {
			byte[] emptyArr;
			byte[] concatArr;
			byte[] hash;

			TElRSAPublicKeyCrypto rsaPKey;
			TElECDSAPublicKeyCrypto ecdsaPKey;
			TElEdDSAPublicKeyCrypto dsaPKey;
			TSBInteger hashAlg = new TSBInteger();
			TSBInteger sigAlg = new TSBInteger();
			TSBBoolean usePSS = new TSBBoolean();
			TSBInteger kty = new TSBInteger();
			boolean clientOK;
			int sigSchemeIdentifier;
			int sigLength;
			sigSchemeIdentifier = 0;
			if (SBDumper.Dumper != null && SBDumper.Dumper.getLevel().fpcOrdinal() != 0) {
				SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "SSLClient", "SBSSLClient", "TElSSLClient", "TLS13ParseCertificateVerify", "Start");
			}
			// An empty chain means no server Certificate preceded this message, so there is no key
			// to check the signature against.
			if (getChain().getCount() == 0)
			{
				sslSendAlertAndClose(TSBAlertLevel.alFatal, TSBAlertDescription.adUnexpectedMessage, true, false);
				return;
			}
			if (length >= 4) {
				sigSchemeIdentifier = (buffer[offset] & 0xff) << 8 | buffer[offset + 1] & 0xff;
				sigLength = (buffer[offset + 2] & 0xff) << 8 | buffer[offset + 3] & 0xff;

				// The two-byte signature length must fit in the message. For example, length 10
				// with sigLength 8 fails because 4 + 8 > 10. Bytes after the signature are not
				// checked.
				if (4 + sigLength > length)
				{
					sslSendAlertAndClose(TSBAlertLevel.alFatal, TSBAlertDescription.adHandshakeFailure, true, false);
					return;
				}
			} else
			{
				sslSendAlertAndClose(TSBAlertLevel.alFatal, TSBAlertDescription.adHandshakeFailure, true, false);
				return;
			}
			clientOK = false;
			TElX509Certificate srvCert;
			srvCert = getChain().getCertificate(0);
			// A scheme that does not fit the server key leaves clientOK false, which ends in the
			// decrypt_error alert below. An unrecognised sigAlg has the same result.
			if (sigSchemeMatchesKey(sigSchemeIdentifier, srvCert.getKeyMaterial(), false)) {
				extractAlgsFromSigScheme(sigSchemeIdentifier, hashAlg, sigAlg, usePSS, kty);
				emptyArr  = new byte[0];
				// prepare signed message 
				// constant indent of 64 spaces 
				concatArr = (byte[]) system.fpc_setlength_dynarr_generic(emptyArr, new byte[64], false, true);
				SBBufferUtils.fillChar(concatArr, (concatArr != null ? concatArr.length : 0), (byte) 32, 0);
				concatArr = SBBufferUtils.sbConcatArrays(concatArr, SBStrUtils.strToUTF8("TLS 1.3, server CertificateVerify"));
				concatArr = SBBufferUtils.sbConcatArrays(concatArr, (byte) 0);
				hash = SBBufferUtils.sbConcatArrays(concatArr, FTLS13CertVerifyHandshakeHash);
				try  {
					if (TSBInteger.equal(sigAlg, 29697))
					{
						rsaPKey = new TElRSAPublicKeyCrypto();
						try  {
							rsaPKey.setKeyMaterial(srvCert.getKeyMaterial());
							if (!TSBBoolean.assign(usePSS)) {
								rsaPKey.setCryptoType(TSBRSAPublicKeyCryptoType.rsapktPKCS1);
							} else
							{
								rsaPKey.setCryptoType(TSBRSAPublicKeyCryptoType.rsapktPSS);
								rsaPKey.setMGFAlgorithm(obnorix.Base.SBConstants.mgf1AlgorithmByHash(TSBInteger.assign(hashAlg)));
								rsaPKey.setSaltSize(SBUtils.getDigestSizeBytes(TSBInteger.assign(hashAlg)));
							}
							// The verifier gets the whole signed content, not a digest, and hashes
							// it with hashAlg itself.
							rsaPKey.setUseAlgorithmPrefix(true);
							rsaPKey.setHashAlgorithm(TSBInteger.assign(hashAlg));
							rsaPKey.setInputIsHash(false);
							// The signature starts after the 4-byte scheme/length header, and
							// ordinal 0 means it verified.
							clientOK = (rsaPKey.verifyDetached(hash, 0, (hash != null ? hash.length : 0), buffer, offset + 4, sigLength)).fpcOrdinal() == 0;
						} finally {
							Object[] o = {rsaPKey};
							SBUtils.freeAndNil(o);
							rsaPKey = (TElRSAPublicKeyCrypto) o[0];
						}

					} else {

						if (TSBInteger.equal(sigAlg, 29702))
						{
							ecdsaPKey  = new TElECDSAPublicKeyCrypto();
							try  {
								ecdsaPKey.setKeyMaterial(srvCert.getKeyMaterial());
								ecdsaPKey.setInputIsHash(false);
								ecdsaPKey.setHashAlgorithm(TSBInteger.assign(hashAlg));
								clientOK = (ecdsaPKey.verifyDetached(hash, 0, (hash != null ? hash.length : 0), buffer, offset + 4, sigLength)).fpcOrdinal() == 0;
							} finally {
								Object[] o = {ecdsaPKey};
								SBUtils.freeAndNil(o);
								ecdsaPKey = (TElECDSAPublicKeyCrypto) o[0];
							}
						} else {
							if (TSBInteger.equal(sigAlg, 29707))
							{
								dsaPKey = new TElEdDSAPublicKeyCrypto();
								try  {
									dsaPKey.setKeyMaterial(srvCert.getKeyMaterial());
									dsaPKey.setInputIsHash(false);
									dsaPKey.setHashAlgorithm(TSBInteger.assign(hashAlg));
									clientOK = (dsaPKey.verifyDetached(hash, 0, (hash != null ? hash.length : 0), buffer, offset + 4, sigLength)).fpcOrdinal() == 0;
								} finally {
									Object[] o = {dsaPKey};
									SBUtils.freeAndNil(o);
									dsaPKey = (TElEdDSAPublicKeyCrypto) o[0];
								}
							}
						}
					}
				}  catch (java.lang.Exception e) {
					Exception E;
					E = e;
					// the default handler decides whether the exception is rethrown
					if (SBBaseClasses.defaultExceptionHandler(E, getInternalObjectID())) {
						throw E;
					}
					clientOK = false;
				}
				finally {
					byte[][] o = new byte[1][];
					system.fpc_initialize_array_dynarr (o, 0);
					o[0] = hash;

					SBUtils.releaseArray(o);
					hash = o[0];
				}
			}
			if (!clientOK)
			{
				sslSendAlertAndClose(TSBAlertLevel.alFatal, TSBAlertDescription.adDecryptError, true, false);
			}
		} catch (Throwable undeclared$) {
			throw rethrow$(undeclared$);
		}
	}

	protected final void tls13ParseServerFinished(byte[] buffer, int offset, int length) {
		boolean dataOK;
		TSBAlertDescription alertCode = TSBAlertDescription.adCloseNotify;
		TElX509CertificateValidateResult cRes = null;
		TElHashFunction hash;
		int hmacAlgorithm;
		int digestSizeBytes;
		TElHMACKeyMaterial hmacKeyMaterial;
		byte[] serverVerify;
		hmacAlgorithm = SBSSLCommon.convertSSLDigestAlgorithm(FTLS1CurrentCipherSuite.DigestAlgorithm);
		// Bits become bytes here, for example 256 >>> 3 = 32.
		digestSizeBytes = TElHashFunction.getDigestSizeBits(
                        TElHashFunction.class,
                        hmacAlgorithm,
                        null) >>>
                        3;
		// This transcript snapshot is taken before any client Certificate, CertificateVerify or
		// Finished is sent below.
		FTLS13MasterKeyHandshakeHash = 
                        TElHashFunction.hash(
                        TElHashFunction.class,
                        hmacAlgorithm,
                        FByteHandshakeBuffer,
                        0,
                        FByteHandshakeBufferIndex);
		FTLS13MasterKeyHandshakeMsgs = SBBufferUtils.cloneArray(FByteHandshakeBuffer, 0, 
			FByteHandshakeBufferIndex);
		dataOK = false;
		// A Finished whose length differs from the digest size is rejected without computing
		// anything.
		if (digestSizeBytes == length)
		{
			// The finished key is expanded from the server traffic secret with the "finished"
			// label and an empty context. The expected value is that key's HMAC over
			// FTLS13FinishedHandshakeHash.
			serverVerify = hkdfExpandLabel(hmacAlgorithm, FTLS13ServerTrafficSecret, 
				SBStrUtils.strToUTF8("finished"), SBUtils.emptyArray(), digestSizeBytes);
			hmacKeyMaterial = new TElHMACKeyMaterial(null);
			try  {
				hmacKeyMaterial.setKey(serverVerify);
				hash = new TElHashFunction(SBConstants.getHMACAlgorithmByHashAlgorithm(hmacAlgorithm), hmacKeyMaterial);
				try  {
					byte[] __tmpArr1 = FTLS13FinishedHandshakeHash;
					hash.update(__tmpArr1, 0, (__tmpArr1 != null ? __tmpArr1.length : 0));
					serverVerify = hash.finish();
				} finally {
					Object[] o = {hash};
					SBUtils.freeAndNil(o);
					hash = (TElHashFunction) o[0];
				}
			} finally {
				Object[] o = {hmacKeyMaterial};
				SBUtils.freeAndNil(o);
				hmacKeyMaterial = (TElHMACKeyMaterial) o[0];
			}

			if ((serverVerify != null ? serverVerify.length : 0) == length) {
				dataOK = SBBufferUtils.compareMem(buffer, offset, serverVerify, 0, length);
			}
		}
		if (!dataOK)
		{
			sslSendAlertAndClose(TSBAlertLevel.alFatal, TSBAlertDescription.adDecryptError, true, false);
			return;
		}
		// With late certificate exchange, the server chain is validated only after its Finished
		// has been verified.
		if (FLateCertExchange)
		{
			if (getChain() != null) {
				cRes = new TElX509CertificateValidateResult();
				processServerChain(getChain(), cRes);
				// Any non-zero validity counts as a failure, and the alert is derived from the
				// reason.
				if (cRes.Validity.fpcOrdinal() != 0) {
					FNegotiationFailed = true;
					alertCode = SBSSLCommon.getAlertDescriptionFromValidityReason(cRes.Reason);
					sslSendAlertAndClose(TSBAlertLevel.alFatal, alertCode, true, false);
					return;
				}
			}
			// A preset certificate storage is preferred over the certificate-needed event. Without
			// late exchange, this choice was already made in tls13ParseCertificateRequest.
			if (FCertificateRequestReceived)
			{
				if (FClientCertStorage != null && FClientCertStorage.getCount() > 0) {
					copyClientCertificates();
				} else {
					if (FOnCertificateNeededEx.method.code != null) {
						requestCertificateChain();
					}
				}
			}
		}
		if (FCertificateRequestReceived)
		{
			// The Certificate message is sent even when empty, and CertificateVerify only when
			// there is a certificate to sign with.
			tls13SendClientCertificate();
			if (FClientCertificates.getCount() > 0)
			{
				tls13SendCertificateVerify();
			}
		}
		// EndOfEarlyData is sent only when both sides negotiated early data.
		if (FExtensions.getEarlyData() && FPeerExtensions.getEarlyData()) {
			tls13SendEndOfEarlyData();
		}
		// The client Finished must go out before the switch to master-level keys. Reversing these
		// two calls would protect Finished with the wrong keys.
		tls13SendClientFinished();
		tls13CalculateEncryptionKeys(TSBTLS13SecrecyLevel.slMaster, true, true);
		FTLS1State = TSSL3State.st3EncryptedDataTransfer;
		FActive = true;
		doOpenConnectionInternal();
	}

	protected final void tls13ParseNewSessionTicket(byte[] buffer, int offset, int length) {
		int pos;
		int noncelen;
		int ticketlen;
		int lifetime;
		int ageadd;
		byte[] nonce;
		byte[] ticket;
		byte[] psk;
		int pskHashAlgorithm;
		int pskSize;
		String serverName;
		nonce = new byte[0];
		ticket = new byte[0];
		// Tickets are accepted only in this state. 13 is the smallest well-formed body: 4 lifetime
		// + 4 age-add + 1 nonce length + 2 ticket length + 2 extensions length.
		if (FTLS1State.fpcOrdinal() != 12 || length < 13) {
			return;
		}
		// This is a big-endian 32-bit read, and values with the top bit set become negative ints.
		lifetime = (buffer[offset] & 0xff) << 24 | (buffer[offset + 1] & 0xff) << 16
				| (buffer[offset + 2] & 0xff) << 8 | buffer[offset + 3] & 0xff;
		ageadd = (buffer[offset + 4] & 0xff) << 24 | (buffer[offset + 5] & 0xff) << 16
				| (buffer[offset + 6] & 0xff) << 8 | buffer[offset + 7] & 0xff;
		pos = 8;
		noncelen = buffer[offset + pos] & 0xff;
		// The nonce must fit after its own length byte. With length 13, at most 4 nonce bytes can
		// follow.
		if (length - 1 - pos < noncelen) {
			return;
		}
		nonce = (byte[]) system.fpc_setlength_dynarr_generic(nonce, new byte[noncelen], false, true);
		SBBufferUtils.sbMove(buffer, offset + pos + 1, nonce, 0, noncelen);
		pos += noncelen + 1;
		ticketlen = (buffer[offset + pos] & 0xff) << 8 | buffer[offset + pos + 1] & 0xff;
		pos += 2;
		// Malformed tickets are dropped without an alert.
		if (length - pos < ticketlen) {
			return;
		}
		// a lifetime of 0 means the ticket is not stored
		if (lifetime == 0) {
			ticket = SBUtils.emptyArray();
			pos = pos + ticketlen;
		} else {
			ticket = (byte[]) system.fpc_setlength_dynarr_generic(ticket, new byte[ticketlen], false, true);
			SBBufferUtils.sbMove(buffer, offset + pos, ticket, 0, ticketlen);
			pos = pos + ticketlen;
		}
		// Extensions are parsed even when the ticket itself was not kept.
		tls1ParseExtensions(buffer, offset + pos, length - pos, TSBSSLExtensionDisposition.tedTicket);
		if ((ticket != null ? ticket.length : 0) > 0)
		{
			psk = null;
			pskHashAlgorithm = SBSSLCommon.convertSSLDigestAlgorithm(FTLS1CurrentCipherSuite.DigestAlgorithm);
			pskSize = TElHashFunction.getDigestSizeBits(
                        TElHashFunction.class,
                        pskHashAlgorithm,
                        null) >>>
                        3;
			// The resumption PSK is expanded from the resumption master secret with the ticket
			// nonce, and its size equals the suite's digest size.
			psk = hkdfExpandLabel(SBSSLCommon.convertSSLDigestAlgorithm(FTLS1CurrentCipherSuite.DigestAlgorithm), 
				FTLS13ResMasterSecret, SBStrUtils.strToUTF8("resumption"), nonce, pskSize);
			// The ticket is stored under the first SNI name, or under an empty name when none was
			// sent.
			if (FExtensions.getServerName().getCount() <= 0) {
				serverName = "";
			} else {
				serverName = FExtensions.getServerName().getName(0).getName();
			}
			FTLS13SessionTickets.addTicket(lifetime, ageadd, nonce, ticket, psk, pskHashAlgorithm, 
				FTLS1CurrentCipherSuite.Index, serverName);
			FTLS1SessionID = SBBufferUtils.cloneArray(ticket);
			FConnectionOpened = true;
		}
	}

	protected final void tls13ParseCertificateRequest(byte[] buffer, int offset, int length) {
		int pos;
		boolean dataOK;
		pos = 0;
		// The context length byte, the context and the 2-byte extensions length must all fit. An
		// empty context needs at least 3 bytes.
		dataOK = (length >= 3) && (pos + (buffer[offset + pos] & 0xff) + 3 <= length);
		if (dataOK)
		{
			FTLS13CertReqCtx = (byte[]) system.fpc_setlength_dynarr_generic(FTLS13CertReqCtx, new byte[buffer[offset + pos] & 0xff], false, true);
			SBBufferUtils.sbMove(buffer, offset + pos + 1, FTLS13CertReqCtx, 0, buffer[offset + pos] & 0xff);
			pos += 1 + (buffer[offset + pos] & 0xff);
			tls1ParseExtensions(buffer, offset + pos, length - pos, TSBSSLExtensionDisposition.tedCertificateRequest);
			// Without late exchange, client certificates are chosen now. A preset storage wins
			// over the event.
			if (!FLateCertExchange) {
				if (FClientCertStorage == null || FClientCertStorage.getCount() <= 0) {
					if (FOnCertificateNeededEx.method.code != null) {
						requestCertificateChain();
					}
				} else {
					copyClientCertificates();
				}
			}
			// These flags are set even if no certificate was found, so an empty Certificate is
			// still sent after the server Finished.
			FCertificateRequestReceived = true;
			FConnectionInfo.setClientAuthRequested(true);
		}
		if (!dataOK)
		{
			sslSendAlertAndClose(TSBAlertLevel.alFatal, TSBAlertDescription.adHandshakeFailure, true, false);
		}
	}

	protected final void tls13ParseKeyUpdateRequest(byte[] buffer, int offset, int length) {
		// KeyUpdate is accepted only in this state, with a one-byte body of 0 or 1. Anything else
		// is fatal.
		if (FTLS1State.fpcOrdinal() != 12 || length != 1 || buffer[offset] != 0 && buffer[offset] != 1) {
			sslSendAlertAndClose(TSBAlertLevel.alFatal, TSBAlertDescription.adUnexpectedMessage, true, false);
			return;
		}
		// update server->client traffic keys
		tls13UpdateInboundKeys();
		// A value of 1 asks the client to update too. The reply is sent under the old outbound
		// keys before they change, and it carries false so the server does not answer again.
		if (buffer[offset] == 1) {
			// the server asked for our key update
			tls13SendKeyUpdateRequest(false);
			// update client->server traffic keys
			tls13UpdateOutboundKeys();
		}
		// Handlers are notified only after the keys have changed.
		if (FOnCiphersNegotiated.method.code != null) {
			FOnCiphersNegotiated.invoke(this);
		}
	}

	protected TElKeyMaterialStorage FClientRawKeyStorage;
	protected TSBRawPublicKeyNeededEvent FOnRawPublicKeyNeeded = new TSBRawPublicKeyNeededEvent();
	protected TSBCertificateStatusEvent FOnCertificateStatus = new TSBCertificateStatusEvent();

	protected final void tls1ParseCertificateRequest(byte[] buffer, int offset, int size) {
		try
		{
			// This is a sort of legacy code. We assume that a single client
			// certificate will be available. But just in case, 4K for the buffer.
			byte[] certBuf = new byte[0]; byte[] keyBuf = new byte[0];
			int requestedCertificateSizes;
			int requestedKeySizes;
			final String lSRV = "SSLClient";
			int i;
			int outpos;
			int inpos;
			int sigAlgsLen;
			try
			{
				if (!(SBDumper.Dumper == null) && SBDumper.Dumper.getLevel().fpcOrdinal() != 0)
					SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), lSRV, "SBSSLClient", "TElSSLClient", "TLS1ParseCertificateRequest", SBStrUtils.intToStr((buffer != null?buffer.length:0)));
				// The first byte is the certificate type count, and an empty message cannot hold
				// it.
				if (size < 1)
				{
					sslSendAlert(TSBAlertLevel.alFatal, TSBAlertDescription.adHandshakeFailure);
					doError(SBSSLCommon.convertAlertDescriptionToErrorCode(TSBAlertDescription.adHandshakeFailure), true, false);
					doCloseConnection(TSBCloseReason.crError);
					//exit from try block
					return;
				}
				inpos = buffer[offset] & 0xFF;
				outpos = inpos + 1;

				// only this protocol version carries a list of signature algorithms
				if (FVersion == 16)
				{
					if (size - 1 > outpos)
					{
						// Parsing advanced signature algorithms here
						FPeerExtensions.getSignatureAlgorithms().clear();

						// The two-byte big-endian list length sits right after the cert types.
						// With two types, outpos is 3, the length is read from bytes 3 and 4, and
						// the first hash/signature pair starts at byte 5.
						sigAlgsLen = ((buffer[offset + outpos + 1] & 0xFF) | ((buffer[offset + outpos] & 0xFF) << 8));
						// inpos still holds the type count, so adding 3 skips the count byte and
						// the two length bytes.
						inpos += 3;
						outpos = inpos;
						// Each entry is one hash byte then one signature byte. The loop stops at
						// the declared length or when fewer than two bytes remain, so outpos ends
						// just past the last pair read, where the CA list starts.
						while ((size - 1 > outpos) && (sigAlgsLen > 0))
						{
							FPeerExtensions.getSignatureAlgorithms().setCount(FPeerExtensions.getSignatureAlgorithms().getCount() + 1);
							FPeerExtensions.getSignatureAlgorithms().setHashAlgorithm(FPeerExtensions.getSignatureAlgorithms().getCount() - 1, buffer[offset + outpos] & 0xFF);
							FPeerExtensions.getSignatureAlgorithms().setSigAlgorithm(FPeerExtensions.getSignatureAlgorithms().getCount() - 1, buffer[offset + outpos + 1] & 0xFF);
							outpos += 2;
							sigAlgsLen -= 2;
						}
						FPeerExtensions.getSignatureAlgorithms().setEnabled(true);
						FPeerExtensions.getSignatureAlgorithms().setServer(true);
					}
					else
					{
						outpos = inpos + 2;
					}
				}
				// This rejects a message whose type and signature-algorithm sections run past its
				// end before the CA list is read.
				if (size < outpos)
				{
					sslSendAlert(TSBAlertLevel.alFatal, TSBAlertDescription.adHandshakeFailure);
					doError(SBSSLCommon.convertAlertDescriptionToErrorCode(TSBAlertDescription.adHandshakeFailure), true, false);
					doCloseConnection(TSBCloseReason.crError);
					//exit from try block
					return;
				}
				if (!processAcceptableCAs(buffer, offset + outpos, size - outpos))
				{
					sslSendAlert(TSBAlertLevel.alFatal, TSBAlertDescription.adHandshakeFailure);
					doError(SBSSLCommon.convertAlertDescriptionToErrorCode(TSBAlertDescription.adHandshakeFailure), true, false);
					doCloseConnection(TSBCloseReason.crError);
					//exit from try block
					return;
				}

				// DoCertificateRequest
				FCertificateRequestReceived = true;
				// This is only reached once the CA list has been accepted, so a malformed request
				// never marks client authentication as requested.
				FConnectionInfo.setClientAuthRequested(true);
				// Certificates and raw keys are gathered now only when client certificate URLs are
				// not enabled on both sides and the exchange is not deferred.
				if (((!FExtensions.getClientCertURLs().getEnabled() || !FPeerExtensions.getClientCertURLs().getEnabled())) && (!FLateCertExchange))
				{
					if (FClientCertStorage == null || FClientCertStorage.getCount() <= 0)
					{
						if (FOnCertificateNeededEx.method.code == null)
						{
							// we are dealing with old classic client cert request
							if (1 + (buffer[offset] & 0xFF) > size)
							{
								sslSendAlert(TSBAlertLevel.alFatal, TSBAlertDescription.adHandshakeFailure);
								doError(SBSSLCommon.convertAlertDescriptionToErrorCode(TSBAlertDescription.adHandshakeFailure), true, false);
								doCloseConnection(TSBCloseReason.crError);
								//exit from try block
								return;
							}

							// parsing cert types here; each listed type overrides the previous one
							int typeCount = buffer[offset] & 0xFF;
							int inputAsInt1;
							TClientCertificateType requestedCertType = TClientCertificateType.ccRSA;
							// Every listed type overwrites the result, so only the last one
							// counts, and an unknown code resets it to RSA. Types 64 then 1 give
							// ccRSA, and 1 then 99 also give ccRSA.
							for (i = 0; i <= typeCount - 1; i++)
							{
								inputAsInt1 = buffer[offset + i + 1] & 0xFF;
								if (inputAsInt1 == 1)
									requestedCertType = TClientCertificateType.ccRSA;
								else if (inputAsInt1 == 2)
									requestedCertType = TClientCertificateType.ccDSS;
								else if (inputAsInt1 == 3)
									requestedCertType = TClientCertificateType.ccRSADH;
								else if (inputAsInt1 == 4)
									requestedCertType = TClientCertificateType.ccDSSDH;
								else if (inputAsInt1 == 64)
									requestedCertType = TClientCertificateType.ccECDSA;
								else if (inputAsInt1 == 65)
									requestedCertType = TClientCertificateType.ccRSA_ECDH;
								else if (inputAsInt1 == 66)
									requestedCertType = TClientCertificateType.ccECDSA_ECDH;
								else
									requestedCertType = TClientCertificateType.ccRSA;
							}

							// The handler fills these 4096-byte buffers and reports the used sizes
							// through crs and krs. It may also swap in other arrays, so ca[0] and
							// ka[0] are read back afterwards.
							certBuf = (byte[])system.fpc_setlength_dynarr_generic(certBuf, new byte[4096], false, true);
							keyBuf = (byte[])system.fpc_setlength_dynarr_generic(keyBuf, new byte[4096], false, true);

							{
								byte[][] ca = new byte[1][];
								system.fpc_initialize_array_dynarr(ca, 0);
								ca[0] = certBuf;
								int[] crs = new int[] { 4096 };

								byte[][] ka = new byte[1][];
								system.fpc_initialize_array_dynarr(ka, 0);
								ka[0] = keyBuf;
								int[] krs = new int[] { 4096 };

								doCertificateNeeded(ca, crs, ka, krs, requestedCertType);
								certBuf = ca[0];
								requestedCertificateSizes = crs[0];
								keyBuf = ka[0];
								requestedKeySizes = krs[0];
							}
							if (requestedCertificateSizes > 0)
							{
								TElX509Certificate newCert;

								// A certificate with no key is refused with a bad-certificate
								// error, but unlike the other failures here no alert is sent
								// first.
								if (requestedKeySizes <= 0)
								{
									doError(SBSSLCommon.convertAlertDescriptionToErrorCode(TSBAlertDescription.adBadCertificate), true, false);
									doCloseConnection(TSBCloseReason.crError);
									//exit from try block
									return;
								}
								newCert = SBX509.certificateFromBuffer(certBuf);
								newCert.loadKeyFromBuffer(keyBuf);
								FClientCertificates.add(newCert, true);
							}
						}
						else
							requestCertificateChain();
					}
					else
						copyClientCertificates();

					// Raw keys are gathered whatever happened on the certificate path above.
					if (FClientRawKeyStorage == null || FClientRawKeyStorage.getCount() <= 0)
					{
						if (FOnRawPublicKeyNeeded.method.code != null)
							requestRawKeyStorage();
					}
					else
						copyClientRawKeys();
				}
			}
			finally
			{
				{
					// Both buffers are released here on every exit path, including early returns
					// and exceptions.
					byte[][] pcp_certBuf = new byte[1][];
					system.fpc_initialize_array_dynarr(pcp_certBuf, 0);
					pcp_certBuf[0] = certBuf;
					SBUtils.releaseArray(pcp_certBuf);
					certBuf = pcp_certBuf[0];
				}
				{
					byte[][] pcp_keyBuf = new byte[1][];
					system.fpc_initialize_array_dynarr(pcp_keyBuf, 0);
					pcp_keyBuf[0] = keyBuf;
					SBUtils.releaseArray(pcp_keyBuf);
					keyBuf = pcp_keyBuf[0];
				}
			}
		}
		catch (Throwable undeclared$)
		{
			throw rethrow$(undeclared$);
		}
	}

	protected final void tls1ParseCertificateStatus(byte[] buffer, int offset, int size) {
		try
		{
			byte[] certBuf;

			certBuf = new byte[0];
			int pos, length;
			TElOCSPResponse resp = null;
			int t;
			ArrayList certStatusList;
			try
			{
				// A status message is only accepted when both sides enabled the certificate status
				// extension.
				if (!FExtensions.getCertificateStatus().getEnabled() || !FPeerExtensions.getCertificateStatus().getEnabled())
				{
					sslSendAlert(TSBAlertLevel.alFatal, TSBAlertDescription.adHandshakeFailure);
					doError(SBSSLCommon.convertAlertDescriptionToErrorCode(TSBAlertDescription.adHandshakeFailure), true, false);
					doCloseConnection(TSBCloseReason.crError);
					//exit from try block
					return;
				}

				// Too short for the type byte plus the three-byte length. The message is ignored
				// without an alert.
				if (size < 4)
				{
					//exit from try block
					return;
				}

				try
				{
					certStatusList = new ArrayList();
					try
					{
						switch ((buffer[offset] & 0xFF))
						{
							case 1:
								{
									// This is a three-byte big-endian length after the type byte.
									// Bytes 01 00 01 2C give 300, so size must be at least 304.
									length = ((buffer[offset + 3] & 0xFF) | ((buffer[offset + 2] & 0xFF) << 8) | ((buffer[offset + 1] & 0xFF) << 16));
									if ((size - 4) < length)
									{
										//exit from try block
										return;
									}

									certBuf = (byte[])system.fpc_setlength_dynarr_generic(certBuf, new byte[length], false, true);
									SBBufferUtils.sbMove(buffer, offset + 4, certBuf, 0, length);

									resp = new TElOCSPResponse();
									try
									{
										resp.load(certBuf, 0, (certBuf != null?certBuf.length:0));
									}
									catch (Throwable e)
									{
										// A response that fails to load is freed before
										// rethrowing. The outer catch then sends a fatal alert and
										// closes the connection.
										Object[] pcp_resp = new Object[] { resp };
										SBUtils.freeAndNil(pcp_resp);
										resp = (TElOCSPResponse) pcp_resp[0];
										throw e;
									}
									certStatusList.add_2(resp);

									if (FOnCertificateStatus.method.code != null)
										FOnCertificateStatus.invoke(this, TSBCertificateStatusType.cstOCSP, certStatusList);
								}
								break;
							case 2:
								{
									pos = 4;
									length = ((buffer[offset + 3] & 0xFF) | ((buffer[offset + 2] & 0xFF) << 8) | ((buffer[offset + 1] & 0xFF) << 16));
									while (true)
									{
										// Entries run from byte 4 up to the declared list length
										// plus the 4 header bytes. The handler is called only once
										// the whole list has been consumed.
										if (length + 4 <= pos)
										{
											if (FOnCertificateStatus.method.code != null)
												FOnCertificateStatus.invoke(this, TSBCertificateStatusType.cstOCSP, certStatusList);
											return;
										}

										// A truncated entry ends parsing without an alert and
										// without calling the handler, so responses already loaded
										// are never reported.
										if ((size - pos) < 3)
										{
											return;
										}

										int inputAsInt2;
										inputAsInt2 = offset + pos;
										// Each entry has its own three-byte big-endian length.
										// Bytes 00 01 00 give 256, which needs size - pos to be at
										// least 259.
										t = ((buffer[inputAsInt2 + 2] & 0xFF) | ((buffer[inputAsInt2 + 1] & 0xFF) << 8) | ((buffer[inputAsInt2] & 0xFF) << 16));
										if ((size - pos - 3) < t)
										{
											return;
										}

										certBuf = (byte[])system.fpc_setlength_dynarr_generic(certBuf, new byte[t], false, true);
										SBBufferUtils.sbMove(buffer, offset + pos + 3, certBuf, 0, t);

										resp = new TElOCSPResponse();
										try
										{
											resp.load(certBuf, 0, (certBuf != null?certBuf.length:0));
										}
										catch (Throwable e)
										{
											Object[] pcp_resp = new Object[] { resp };
											SBUtils.freeAndNil(pcp_resp);
											resp = (TElOCSPResponse) pcp_resp[0];
											throw e;
										}
										certStatusList.add_2(resp);

										pos += 3;
										pos += t;
									}
								}

							// Unknown status types are ignored. Case 2 never falls through to here
							// because its loop only exits by return.
							default:
								return;
						}
					}
					finally
					{
						// The list is freed here after the handler returns, so a handler must not
						// keep a reference to it.
						Object[] certStatusList1 = new Object[] { certStatusList };
						SBUtils.freeAndNil( certStatusList1 );
						certStatusList = (ArrayList) certStatusList1[ 0 ];
					}
				}
				catch (java.lang.Exception e)
				{
					if (!(SBDumper.Dumper == null) && SBDumper.Dumper.getLevel().fpcOrdinal() != 0)
						SBDumper.Dumper.writeException(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "SSLClient", "SBSSLClient", "TElSSLClient", "TLS1ParseCertificateStatus", e);

					sslSendAlert(TSBAlertLevel.alFatal, TSBAlertDescription.adHandshakeFailure);
					doError(SBSSLCommon.convertAlertDescriptionToErrorCode(TSBAlertDescription.adHandshakeFailure), true, false);
					doCloseConnection(TSBCloseReason.crError);
				}
			}
			finally
			{
				{
					byte[][] pcp_certBuf = new byte[1][];
					system.fpc_initialize_array_dynarr(pcp_certBuf, 0);
					pcp_certBuf[0] = certBuf;
					SBUtils.releaseArray(pcp_certBuf);
					certBuf = pcp_certBuf[0];
				}
			}
		}
		catch (Throwable undeclared$)
		{
			throw rethrow$(undeclared$);
		}
	}

	protected final void tls1ParseNewSessionTicket(byte[] buffer, int offset, int size) {
		// Message which contains a resumable session ticket.
		// Ignore if the size is too low.
		int ticketWordSize;
		// Cleared first so that any early return leaves an empty ticket, not one kept from an
		// earlier message.
		FSessionTicket = new byte[0];
		if (size < 6)
			return;

		// The ticket length follows the 4-byte lifetime field.
		ticketWordSize = ((buffer[offset + 5] & 0xFF) | ((buffer[offset + 4] & 0xFF) << 8));

		if ((size - 6) < ticketWordSize)
		{
			// decoding error
			return;
		}

		FSessionTicket = (byte[])system.fpc_setlength_dynarr_generic(FSessionTicket, new byte[ticketWordSize], false, true);
		SBBufferUtils.sbMove(buffer, offset + 6, FSessionTicket, 0, ticketWordSize);
	}

    /**
     * Client side of the SSL/TLS/DTLS handshake and record layer. FTLS1ServerEpoch is the server's
     * current epoch, and FTLS1LastPacketEpoch is the epoch of the record being decrypted.
     */
    /**
     * Dispatches on the ordinal of the negotiated key exchange algorithm. An ordinal not listed
     * here leaves the message unparsed without an error. Suites with ordinal 1 are parsed only
     * when marked exportable.
     */
    protected final void tls1ParseServerKeyExchange(byte[] buffer, int offset, int length) {
        // The debug line logs the length of the whole buffer. length is restored straight
        // afterwards, so parsing still uses the message length.
        if (SBDumper.Dumper != null && (SBDumper.Dumper.getLevel().fpcOrdinal() != 0)) { int _tempVar_1 = length; length = (buffer != null ? buffer.length : 0); SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "SSLClient", "SBSSLClient", "TElSSLClient", "TLS1ParseServerKeyExchange", SBStrUtils.intToStr(length)); length = _tempVar_1; } int _tempVar_2 = FTLS1CurrentCipherSuite.KeyExchangeAlgorithm.fpcOrdinal()
                ; if (_tempVar_2 == 3 || _tempVar_2 == 4) {
            sslParseDHEKeyExchange(buffer, offset, length);
        }
        else if (FTLS1CurrentCipherSuite.KeyExchangeAlgorithm.fpcOrdinal() == 1 && FTLS1CurrentCipherSuite.Exportable) {
            sslParseRSAKeyExchange(buffer, offset, length);
        }
        else if ( (FTLS1CurrentCipherSuite.KeyExchangeAlgorithm.fpcOrdinal() == 5) || (FTLS1CurrentCipherSuite.KeyExchangeAlgorithm.fpcOrdinal() == 7) ) {
            sslParsePSKKeyExchange(buffer, offset, length);
        }
        else if (FTLS1CurrentCipherSuite.KeyExchangeAlgorithm.fpcOrdinal() == 6) {
            sslParseDHEPSKKeyExchange(buffer, offset, length);
        }
        else if (FTLS1CurrentCipherSuite.KeyExchangeAlgorithm.fpcOrdinal() == 14) {
            sslParseECDHEPSKKeyExchange(buffer, offset, length);
        }
        else if (FTLS1CurrentCipherSuite.KeyExchangeAlgorithm.fpcOrdinal() == 8) {
            sslParseSRPKeyExchange(buffer, offset, length);
        }
        else if ( (FTLS1CurrentCipherSuite.KeyExchangeAlgorithm.fpcOrdinal() == 9) || (FTLS1CurrentCipherSuite.KeyExchangeAlgorithm.fpcOrdinal() == 10)
                || (FTLS1CurrentCipherSuite.KeyExchangeAlgorithm.fpcOrdinal() == 11) || (FTLS1CurrentCipherSuite.KeyExchangeAlgorithm.fpcOrdinal() == 12)
                || (FTLS1CurrentCipherSuite.KeyExchangeAlgorithm.fpcOrdinal() == 13) ) {
            sslParseECKeyExchange(FTLS1CurrentCipherSuite.KeyExchangeAlgorithm, buffer, offset, length, true);
        }

    }

    protected final void tls1ParseServerHelloDone() {
        TSBAlertDescription description = TSBAlertDescription.adCloseNotify;
        boolean urls = false;
        if (SBDumper.Dumper != null && (SBDumper.Dumper.getLevel().fpcOrdinal() != 0)) { SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "SSLClient", "SBSSLClient", "TElSSLClient", "TLS1ParseServerHelloDone", "Start"); }
        FTLS1State = TSSL3State.st3ServerHelloDoneReceived;
        if (FExtensions.getClientCertURLs().getEnabled() && FPeerExtensions.getClientCertURLs().getEnabled()) { urls = true; }
        else { urls = false; }
        // When both sides enabled stateless TLS, the renegotiation flag is cleared here.
        // tls1ParseServerFinished then takes the first-handshake path and only opens the
        // connection.
        if (FRenegotiating) {
            if (FExtensions.getStatelessTLS() && FPeerExtensions.getStatelessTLS()) {
                FRenegotiating = false;
                FKeyAvailable = false;
            }
        }
        // With late certificate exchange, the server chain is validated only now. A failure sends
        // a fatal alert mapped from the validation reason and returns before any client message is
        // sent.
        if (FLateCertExchange) {
            if (getChain() != null) {
                TElX509CertificateValidateResult result = new TElX509CertificateValidateResult();
                processServerChain(getChain(), result);
                if (result.Validity.fpcOrdinal() != 0) {
                    FNegotiationFailed = true;
                    TSBAlertDescription desc = TSBAlertDescription.adCloseNotify;
                    desc = SBSSLCommon.getAlertDescriptionFromValidityReason(result.Reason);
                    sslSendAlertAndClose(TSBAlertLevel.alFatal, desc, true, false);
                    return;
                }
            }
            // Certificates already in FClientCertStorage take precedence. The event is used only
            // when the storage is null or empty and a handler is assigned.
            if (FCertificateRequestReceived) {
                if (FClientCertStorage != null && FClientCertStorage.getCount() > 0) {
                    copyClientCertificates();
                }
                else if (FOnCertificateNeededEx.method.code != null) {
                    requestCertificateChain();
                }
            }
        }
        // The client messages go out in a fixed order: certificate, key exchange, certificate
        // verify, change cipher spec and finished. Moving any of them changes what the peer
        // receives and hashes.
        if (FCertificateRequestReceived) {
            int caseValue_1 = FTLS1CurrentCipherSuite.KeyExchangeAlgorithm.fpcOrdinal();
            // For key exchange ordinals 0, 4 and 8 no client certificate is sent, and the same
            // ordinals skip certificate verify further down.
            if (caseValue_1 == 0 || caseValue_1 == 4 || caseValue_1 == 8) {
            }
            else if ((urls))
          tls1SendClientCertificateURLs();
             else tls1SendClientCertificate(); 
        }
        // Key exchange ordinal 0 sends no client key exchange message.
        if (FTLS1CurrentCipherSuite.KeyExchangeAlgorithm.fpcOrdinal() != 0) {
            tls1SendClientKeyExchange();
        }
        if (FCertificateRequestReceived) {
            // Certificate verify is sent only when something was offered in place of an empty
            // certificate: loaded certificates, certificate URLs, or a negotiated non-default
            // client certificate type.
            if (FClientCertificates.getCount() > 0 || urls || FPeerExtensions.getClientCertificateType().getEnabled() && FPeerExtensions.getClientCertificateType().getCertType().fpcOrdinal() != 0 ) {
                int caseValue_2 = FTLS1CurrentCipherSuite.KeyExchangeAlgorithm.fpcOrdinal();
                if (caseValue_2 == 0 || caseValue_2 == 4 || caseValue_2 == 8) {
                }
                else
                  tls1SendCertificateVerify();
            }
        }
        tls1SendChangeCipherSpec();
        tls1SendClientFinished();

    }

    protected final void tls1ParseServerFinished(byte[] buffer, int offset, int length) {
        byte[] lastVerification = new byte[0];
        byte[] header = new byte[0];
        try {
            header = (byte[]) system.fpc_setlength_dynarr_generic(header, new byte[4], false, true);
            if (SBDumper.Dumper != null && (SBDumper.Dumper.getLevel().fpcOrdinal() != 0)) { int _tempVar_1 = length; length = (buffer != null ? buffer.length : 0); SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "SSLClient", "SBSSLClient", "TElSSLClient", "TLS1ParseServerFinished", SBStrUtils.intToStr(length)); length = _tempVar_1; } lastVerification = tls1CalculateFinishedDigest(TSBRole.sServer);
            // The expected verify data is computed before this message is added to the hash, so
            // the server's Finished is not part of its own digest. A length mismatch is rejected
            // before any bytes are compared.
            if ((lastVerification != null ? lastVerification.length : 0) != length || !SBBufferUtils.compareMem(lastVerification, 0, buffer, offset, lastVerification != null ? lastVerification.length : 0)) {
                tls1SendAlert(TSBAlertLevel.alFatal, TSBAlertDescription.adDecryptError);
                doError(SBSSLCommon.convertAlertDescriptionToErrorCode(TSBAlertDescription.adDecryptError), true, false);
                doCloseConnection(TSBCloseReason.crError);
            } else {
                FLastServerVerify = SBBufferUtils.cloneArray(lastVerification);
                FTLS1State = TSSL3State.st3ServerFinishedReceived;
                FTLS1State = TSSL3State.st3EncryptedDataTransfer;
                FActive = true;
                // Only a first handshake opens the connection directly. A renegotiation must first
                // send the client's own closing messages.
                if (!FRenegotiating) { doOpenConnectionInternal();
                }
                else {
                    // In this branch the client sends its Finished after the server's. The server
                    // Finished must therefore be in the handshake hash before
                    // tls1SendClientFinished runs. The 4-byte header is a type byte 20 followed by
                    // a 3-byte big-endian length of 12.
                    if (! FUseDTLS) {
                        header[0] = (byte) 20;
                        header[1] = (byte) 0;
                        header[2] = (byte) 0;
                        header[3] = (byte) 12;
                        tls1AddToHash(header, 0, 4);
                        tls1AddToHash(buffer, offset, length);
                    }
                    else {
                        short i = 0;
                        // With option bit 2 set, the first 12 bytes of the cached DTLS handshake
                        // message are left out of the hash.
                        if (((short)(getOptions() & 2)) == 2) { i = 12;
                        }
                        tls1AddToHash(FDTLSHandshakeCache, i, (FDTLSHandshakeCache != null ? FDTLSHandshakeCache.length : 0) - i);
                    }
                    tls1SendChangeCipherSpec();
                    tls1SendClientFinished();
                    doOpenConnectionInternal();
                }
                if (FUseDTLS) {
                    if (FDTLSRetransmissionTimer != null) {
                        FDTLSRetransmissionTimer.setInterval(10000);
                    }
                }
            }
        } finally {
            byte[][] _acTempVar_2_lastVerification = new byte[1][];
            system.fpc_initialize_array_dynarr(_acTempVar_2_lastVerification, 0);
            _acTempVar_2_lastVerification[0] = lastVerification;
            SBUtils.releaseArray(_acTempVar_2_lastVerification);
            lastVerification = _acTempVar_2_lastVerification[0];
            byte[][] _acTempVar_3_header = new byte[1][];
            system.fpc_initialize_array_dynarr(_acTempVar_3_header, 0);
            _acTempVar_3_header[0] = header;
            SBUtils.releaseArray(_acTempVar_3_header);
            header = _acTempVar_3_header[0];
        }

    }

    /**
     * On entry outputOffset[0] holds the number of ciphertext bytes at buffer[offset]. On return
     * it holds the plaintext length written to outBuffer[0] at outOffset. FDecBuffer is reused as
     * scratch space between calls.
     */
    protected final boolean tls1DecryptRecord(TSSL3ContentType contentType, byte[] buffer, int offset, byte[][] outBuffer, int outOffset, int[] outputOffset) {
        byte[] tagBuffer = new byte[16];
        boolean result = false;
        TElSymmetricCrypto crypto = null;
        if (SBDumper.Dumper != null && (SBDumper.Dumper.getLevel().fpcOrdinal() != 0)) { SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "SSLClient", "SBSSLClient", "TElSSLClient", "TLS1DecryptRecord", SBStrUtils.intToStr(outputOffset[0])); }
        if (! FUseDTLS) {
            crypto = FInputCrypto;
        } else {
            // In DTLS, records can arrive out of order across a key change. Only the current
            // server epoch and the one just before it can be decrypted; any other epoch leaves
            // crypto null and the connection is closed.
            if (FTLS1ServerEpoch == FTLS1LastPacketEpoch) {
                crypto = FInputCrypto;
            } else if (FTLS1ServerEpoch - 1 == FTLS1LastPacketEpoch) {
                crypto = FPrevInputCrypto;
            } else {
                crypto = null;
            }
        }
        if (crypto != null) {
            if (crypto.getMode().fpcOrdinal() == 7) {
                if (outputOffset[0] >= 16) {
                    // The last 16 bytes of the record are the Poly1305 tag, split off here. For
                    // example, 100 input bytes give msgLen 84, with the tag at offset + 84.
                    int msgLen = outputOffset[0] - 16;
                    byte[] nonce = tls1BuildChaChaNonce(TSBRole.sServer, FTLS1LastPacketEpoch);
                    byte[] aad = tls1GenerateAEADAdditionalData(TSBRole.sServer, contentType, msgLen, FTLS1LastPacketEpoch);
                    crypto.setTagSize(16);
                    crypto.setNonce(nonce);
                    TElAEADChaCha20Poly1305SymmetricCrypto aeadCrypto = (TElAEADChaCha20Poly1305SymmetricCrypto)(crypto);
                    aeadCrypto.setAAD(aad);
                    SBBufferUtils.sbMove(buffer, offset + msgLen, tagBuffer, 0, 16);
                    aeadCrypto.setTag(tagBuffer);
                    aeadCrypto.setPoly1305Mode(TSBPoly1305Mode.pmDefault);
                    try {
                        int decLen = msgLen;
                        byte[][] _acTempVar_1_FDecBuffer = new byte[1][];
                        system.fpc_initialize_array_dynarr(_acTempVar_1_FDecBuffer, 0);
                        _acTempVar_1_FDecBuffer[0] = FDecBuffer;
                        decLen = crypto.decryptUpdate(buffer, offset, msgLen, _acTempVar_1_FDecBuffer, 0, decLen);
                        FDecBuffer = _acTempVar_1_FDecBuffer[0];
                        SBBufferUtils.sbMove(FDecBuffer, 0, outBuffer[0], outOffset, decLen);
                        outputOffset[0] = decLen;
                    } catch (Exception ex) {
                        if (SBDumper.Dumper != null && (SBDumper.Dumper.getLevel().fpcOrdinal() != 0)) SBDumper.Dumper.writeException(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "SSLClient", "SBSSLClient", "TElSSLClient", "TLS1DecryptRecord", ex);
                        // A failed decryption reports zero plaintext bytes and returns false, so
                        // the caller cannot use partial output.
                        outputOffset[0] = 0;
                        return result;
                    }
                }
            } else if (crypto.getMode().fpcOrdinal() == 5) {
                if (outputOffset[0] >= 8) {
                    // txtSize excludes the 8-byte explicit nonce that precedes the ciphertext. It
                    // still includes the tag.
                    int txtSize = outputOffset[0] - 8;
                    // the additional data covers the plaintext only, without the 16-byte tag
                    int plainSize = outputOffset[0] - 8 - 16;
                    byte[] nonce = tls1BuildRemoteAEADNonce(buffer, offset, 8);
                    byte[] aad = tls1GenerateAEADAdditionalData(TSBRole.sServer, contentType, plainSize, FTLS1LastPacketEpoch);
                    crypto.setTagSize(16);
                    crypto.setNonce(nonce);
                    byte[][] _acTempVar_5_FDecBuffer = new byte[1][];
                    system.fpc_initialize_array_dynarr(_acTempVar_5_FDecBuffer, 0);
                    _acTempVar_5_FDecBuffer[0] = FDecBuffer;
                    // The first call passes an output size of 0 to learn how large the plaintext
                    // will be. The second call decrypts into a buffer of that size. A negative
                    // result from the second call means the tag check failed, and the method
                    // returns false without copying anything.
                    int neededOutputSize = crypto.decryptAEAD(aad, 0, (aad != null ? aad.length : 0), buffer, offset + 8, txtSize, _acTempVar_5_FDecBuffer, 0, 0);
                    FDecBuffer = _acTempVar_5_FDecBuffer[0];
                    byte[][] _acTempVar_6_FDecBuffer = new byte[1][];
                    system.fpc_initialize_array_dynarr(_acTempVar_6_FDecBuffer, 0);
                    _acTempVar_6_FDecBuffer[0] = FDecBuffer;
                    neededOutputSize = crypto.decryptAEAD(aad, 0, (aad != null ? aad.length : 0), buffer, offset + 8, txtSize, _acTempVar_6_FDecBuffer, 0, neededOutputSize);
                    FDecBuffer = _acTempVar_6_FDecBuffer[0];
                    if (neededOutputSize < 0) {
                        return result;
                    }
                    SBBufferUtils.sbMove(FDecBuffer, 0, outBuffer[0], outOffset, neededOutputSize);
                    outputOffset[0] = neededOutputSize;
                }
            } else {
                int inCount = outputOffset[0];
                byte[][] _acTempVar_7_FDecBuffer = new byte[1][];
                system.fpc_initialize_array_dynarr(_acTempVar_7_FDecBuffer, 0);
                _acTempVar_7_FDecBuffer[0] = FDecBuffer;
                int __tempVar_3__ = crypto.decryptUpdate(buffer, offset, inCount, _acTempVar_7_FDecBuffer, 0, outputOffset[0])
                        ; FDecBuffer = _acTempVar_7_FDecBuffer[0]; outputOffset[0] = __tempVar_3__; ;
                SBBufferUtils.sbMove(FDecBuffer, 0, outBuffer[0], outOffset, outputOffset[0]);
            }
        } else {
            doError(73734, true, false);
            doCloseConnection(TSBCloseReason.crError);
        }

        result = true;
        return result;
    }

    /**
     * The sequence number is written big-endian into the last 8 bytes of a zeroed block of IVSize
     * bytes, and that block is XORed with iv. For example, with IVSize 12 and sequence 1, bytes 0
     * to 10 are zero and byte 11 is 1, so the result is iv with its last byte XORed with 1.
     */
    protected final byte[] tls13PrepareAEADNonce(long sequenceNumber, byte[] iv) {
        byte[] result = new byte[0];
        // IVSize is read as an unsigned byte. It must be at least 8 so the 64-bit sequence number
        // fits, and iv must be exactly that long. Otherwise an empty array is returned.
        if ((short)(FTLS1CurrentCipherSuite.IVSize & 0xff) >= 8 && (iv != null ? iv.length : 0) == (short)(FTLS1CurrentCipherSuite.IVSize & 0xff)) {
            result = (byte[]) system.fpc_setlength_dynarr_generic(result, new byte[(short)(FTLS1CurrentCipherSuite.IVSize & 0xff)], false, true);
            SBBufferUtils.fillChar(result, result != null ? result.length : 0, (byte) 0, 0);
            result[(short)(FTLS1CurrentCipherSuite.IVSize & 0xff) - 1] = (byte) (( sequenceNumber & 0xFF));
            result[(short)(FTLS1CurrentCipherSuite.IVSize & 0xff) - 2] = (byte) (( (sequenceNumber >>> 8) & 0xFF));
            result[(short)(FTLS1CurrentCipherSuite.IVSize & 0xff) - 3] = (byte) (( (sequenceNumber >>> 16) & 0xFF));
            result[(short)(FTLS1CurrentCipherSuite.IVSize & 0xff) - 4] = (byte) (( (sequenceNumber >>> 24) & 0xFF));
            result[(short)(FTLS1CurrentCipherSuite.IVSize & 0xff) - 5] = (byte) (( (sequenceNumber >>> 32) & 0xFF));
            result[(short)(FTLS1CurrentCipherSuite.IVSize & 0xff) - 6] = (byte) (( (sequenceNumber >>> 40) & 0xFF));
            result[(short)(FTLS1CurrentCipherSuite.IVSize & 0xff) - 7] = (byte) (( (sequenceNumber >>> 48) & 0xFF));
            result[(short)(FTLS1CurrentCipherSuite.IVSize & 0xff) - 8] = (byte) (( (sequenceNumber >>> 56) & 0xFF));
            for (int i = 0; i <= (short)(FTLS1CurrentCipherSuite.IVSize & 0xff) - 1; i++) {
                result[i] = (byte) (result[i] ^ iv[i]);
            }
        } else {
            result = SBUtils.emptyArray();
        }

        return result;
    }

	protected final boolean tls13DecryptRecord(byte[][] data, int offset, int len, TSSL3ContentType[] contentType, TSBInteger bytesCopied)
	{
		byte[] tag = new byte[16];
		byte[] header = new byte[0];
		byte[] buf = new byte[0];
		boolean result, success;
		int resp, bufLen;
		
		result = false;
		TSBInteger.assign(0).fpcDeepCopy(bytesCopied);
		header = (byte[])system.fpc_setlength_dynarr_generic(header, new byte[5], false, true);

		// TLS 1.3 record header used as additional authenticated data
		header[0] = 23;
		header[1] = 3;
		header[2] = 3;
		header[3] = (byte)((len >>> 8) & 0xff);
		header[4] = (byte)(len & 0xff);

		if ((obnorix.Base.SBDumper.Dumper != null) && (obnorix.Base.SBDumper.Dumper.getLevel().fpcOrdinal() != 0))
			obnorix.Base.SBDumper.Dumper.writeString(obnorix.Base.TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "SSLClient", "SBSSLClient", "TElSSLClient", "TLS13DecryptRecord", obnorix.Base.SBStrUtils.intToStr(len));

		if (FInputCrypto == null)
		{
			doError(73734, true, false);
			doCloseConnection(obnorix.Base.TSBCloseReason.crError);
			return true;
		}

		success = false;
		resp = 0;
		try
		{
			if (FInputCrypto.getMode().fpcOrdinal() == 5)
			{
				if (len < 16)
					return true;
				
				buf = tls13PrepareAEADNonce(FTLS1ServerSeqNum, FTLS1ServerWriteIV);
				FInputCrypto.setTagSize(16);
				FInputCrypto.setNonce(buf);
				success = true;
			}
			else if (FInputCrypto.getMode().fpcOrdinal() == 6)
			{
				if ((FTLS1CurrentCipherSuite.EncryptAlgorithm.fpcOrdinal() == 17) && (len < 8) || (FTLS1CurrentCipherSuite.EncryptAlgorithm.fpcOrdinal() == 16) && (len < 16))
					return true;
				
				buf = tls13PrepareAEADNonce(FTLS1ServerSeqNum, FTLS1ServerWriteIV);
				if (FTLS1CurrentCipherSuite.EncryptAlgorithm.fpcOrdinal() != 17)
					FInputCrypto.setTagSize(16);
				else
					FInputCrypto.setTagSize(8);
				
				FInputCrypto.setNonce(buf);
				success = true;
			}
			else if (FInputCrypto.getMode().fpcOrdinal() == 7)
			{
				if (len < 16)
					return true;
				
				buf = tls13PrepareAEADNonce(FTLS1ServerSeqNum, FTLS1ServerWriteIV);
				FInputCrypto.setTagSize(16);
				FInputCrypto.setNonce(buf);
				((obnorix.Base.TElAEADChaCha20Poly1305SymmetricCrypto)(FInputCrypto)).setAAD(header);
				// the last 16 bytes of the record hold the Poly1305 tag
				obnorix.Base.SBBufferUtils.sbMove(data[0], offset + len - 16, tag, 0, 16);
				((obnorix.Base.TElAEADChaCha20Poly1305SymmetricCrypto)(FInputCrypto)).setTag(tag);
				((obnorix.Base.TElAEADChaCha20Poly1305SymmetricCrypto)(FInputCrypto)).setPoly1305Mode(obnorix.Base.TSBPoly1305Mode.pmDefault);
				success = true;
			}
		}
		catch (java.lang.Exception __ex)
		{
			success = false;
			if ((obnorix.Base.SBDumper.Dumper != null) && (obnorix.Base.SBDumper.Dumper.getLevel().fpcOrdinal() != 0))
				obnorix.Base.SBDumper.Dumper.writeException(obnorix.Base.TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "SSLClient", "SBSSLClient", "TElSSLClient", "TLS13DecryptRecord", __ex);
		}

		resp = 0;
		try
		{		
			int tempp;
			if (success)
			{
				if (FInputCrypto.getMode().fpcOrdinal() == 5 || FInputCrypto.getMode().fpcOrdinal() == 6)
				{
					tempp = header == null ? 0 : header.length;
					byte[][] decBuf = new byte[][] { FDecBuffer };
					resp = FInputCrypto.decryptAEAD(header, 0, tempp, data[0], offset, len, decBuf, 0, resp);
					FDecBuffer = decBuf[0];

					tempp = header == null ? 0 : header.length;
					decBuf = new byte[][] { FDecBuffer };
					resp = FInputCrypto.decryptAEAD(header, 0, tempp, data[0], offset, len, decBuf, 0, resp);
					FDecBuffer = decBuf[0];
				}
				else if (FInputCrypto.getMode().fpcOrdinal() == 7)
				{
					byte[][] decBuf = new byte[][] { FDecBuffer };
					resp = FInputCrypto.decryptUpdate(data[0], offset, len - 16, decBuf, 0, len - 16);
					FDecBuffer = decBuf[0];
				}
			}
		}
		catch (java.lang.Exception __ex)
		{
			success = false;
			if ((obnorix.Base.SBDumper.Dumper != null) && (obnorix.Base.SBDumper.Dumper.getLevel().fpcOrdinal() != 0))
				obnorix.Base.SBDumper.Dumper.writeException(obnorix.Base.TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "SSLClient", "SBSSLClient", "TElSSLClient", "TLS13DecryptRecord", __ex);
		}

		if (success)
		{
			bufLen = resp;
			if (bufLen >= 0)
			{
				// strip the zero padding; the last non-zero byte is the real content type
				while (bufLen > 0 && (FDecBuffer[bufLen - 1] & 0xff) == 0)
					bufLen--;
				
				if (bufLen >= 1)
				{
					contentType[0] = SBSSLClient.convertTLS13ContentType((byte)( FDecBuffer[bufLen - 1] & 0xff ));
					obnorix.Base.SBBufferUtils.sbMove(FDecBuffer, 0, data[0], offset, bufLen - 1);
					TSBInteger.assign(bufLen - 1).fpcDeepCopy(bytesCopied);
					result = true;
				}
				else
					result = false;
			}
			else
				result = false;
		}
		else
			result = false;

		if (result)
			FTLS1ServerSeqNum = FTLS1ServerSeqNum + 1;
		
		return result;
	}

	protected final void tls13EncryptRecord(byte[] data, int offset, int len, byte[][] result, int resultOffset, TSBInteger bytesCopied)
	{
		byte[] buf = new byte[0];
		byte[] header = new byte[0];
		int l, l1;
		
		// TLS 1.3 record header used as additional authenticated data
		header = (byte[])system.fpc_setlength_dynarr_generic(header, new byte[5], false, true);
		header[0] = 23;
		header[1] = 3;
		header[2] = 3;
		header[3] = 0;
		header[4] = 0;

		if (FOutputCrypto == null)
		{
			doError(73734, true, false);
			doCloseConnection(obnorix.Base.TSBCloseReason.crError);
			return;
		}

		if ((FOutputCrypto.getMode().fpcOrdinal() == 5) || (FOutputCrypto.getMode().fpcOrdinal() == 6))
		{
			buf = tls13PrepareAEADNonce(FTLS1ClientSeqNum, FTLS1ClientWriteIV);
			
			if (FTLS1CurrentCipherSuite.EncryptAlgorithm.fpcOrdinal() != 17)
				FOutputCrypto.setTagSize(16);
			else
				FOutputCrypto.setTagSize(8);
			
			l = len + FOutputCrypto.getTagSize();
			header[3] = (byte)((l >>> 8) & 0xff);
			header[4] = (byte)(l & 0xff);
			FOutputCrypto.setNonce(buf);
			TSBInteger.assign(0).fpcDeepCopy(bytesCopied);
			l = header == null ? 0 : header.length;
			l1 = FOutputCrypto.encryptAEAD(header, 0, l, data, offset, len, result, 0, TSBInteger.assign(bytesCopied));
			TSBInteger.assign(l1).fpcDeepCopy(bytesCopied);
			l = header == null ? 0 : header.length;
			l1 = FOutputCrypto.encryptAEAD(header, 0, l, data, offset, len, result, resultOffset, TSBInteger.assign(bytesCopied));
			TSBInteger.assign(l1).fpcDeepCopy(bytesCopied);
		}
		else if (FOutputCrypto.getMode().fpcOrdinal() == 7)
		{
			len = len + 16;
			header[3] = (byte)((len >>> 8) & 0xff);
			header[4] = (byte)(len & 0xff);
			byte[] nonce = tls13PrepareAEADNonce(FTLS1ClientSeqNum, FTLS1ClientWriteIV);
			FOutputCrypto.setTagSize(16);
			FOutputCrypto.setNonce(nonce);
			((obnorix.Base.TElAEADChaCha20Poly1305SymmetricCrypto)(FOutputCrypto)).setAAD(header);
			((obnorix.Base.TElAEADChaCha20Poly1305SymmetricCrypto)(FOutputCrypto)).setPoly1305Mode(obnorix.Base.TSBPoly1305Mode.pmDefault);
			TSBInteger.assign(len - 16).fpcDeepCopy(bytesCopied);
			l1 = FOutputCrypto.encryptUpdate(data, offset, len - 16, result, resultOffset, TSBInteger.assign(bytesCopied));
			TSBInteger.assign(l1).fpcDeepCopy(bytesCopied);
			// append the Poly1305 tag after the ciphertext
			for (l = 0; l < FOutputCrypto.getTagSize(); l++)
			{
				result[0][resultOffset + bytesCopied.value + l] = (byte)(((obnorix.Base.TElAEADChaCha20Poly1305SymmetricCrypto)(FOutputCrypto)).getTag_2()[l] & 0xff);
			}
			
			TSBInteger.plus(bytesCopied, FOutputCrypto.getTagSize()).fpcDeepCopy(bytesCopied);
		}
		FTLS1ClientSeqNum = FTLS1ClientSeqNum + 1;
	}

	protected TZlibContext FTLS1ZlibInputCtx = new TZlibContext();

	protected TZlibContext FTLS1ZlibOutputCtx = new TZlibContext();

	/**
	 * Derives the master secret (unless renegotiating), expands it into MAC secrets, keys and IVs,
	 * and rebuilds the cipher objects for the new keys. When FSecureHandshake is set, only the
	 * outgoing side is switched: the server MAC secret goes to a temporary field, and the input
	 * zlib and input cipher are left as they are.
	 */
	protected final void tls1CalculateKeys() {
		try {
			byte[] PreMaster = new byte[0];
			byte[] Master = new byte[0];
			byte[] Seed = new byte[0];
			byte[] KeyBlock = new byte[0];
			byte[] ExportKey = new byte[0];
			byte[] label = null;
			try {
				if (SBDumper.Dumper != null && SBDumper.Dumper.getLevel().fpcOrdinal() != 0) {
					SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "SSLClient", "SBSSLClient", "TElSSLClient", "TLS1CalculateKeys", "Secret: ");
				}

				// A renegotiation reuses the existing master secret and only re-expands it with
				// the current randoms.
				if (!FRenegotiating) {
					Seed = new byte[0];
					// the pre-master secret source depends on the key exchange algorithm
					if (FTLS1CurrentCipherSuite.KeyExchangeAlgorithm.fpcOrdinal() == 1) {
						// Ordinal 1 always uses exactly 48 bytes of FTLS1PreMasterSecret. The
						// other branches take the full length of their own secret, and any
						// unlisted exchange gets an empty pre-master.
						PreMaster = (byte[]) system.fpc_setlength_dynarr_generic(PreMaster, new byte[48], false, true);
						SBBufferUtils.sbMove(FTLS1PreMasterSecret, 0, PreMaster, 0, 48);
					}
					else if (FTLS1CurrentCipherSuite.KeyExchangeAlgorithm.fpcOrdinal() == 8) {
						PreMaster = SBBufferUtils.cloneArray(FSRPParams.getS());
					}
					else if (FTLS1CurrentCipherSuite.KeyExchangeAlgorithm.fpcOrdinal() == 3 || FTLS1CurrentCipherSuite.KeyExchangeAlgorithm.fpcOrdinal() == 4 || FTLS1CurrentCipherSuite.KeyExchangeAlgorithm.fpcOrdinal() == 2) {
						PreMaster = (byte[]) system.fpc_setlength_dynarr_generic(PreMaster, new byte[FTLS1DHPreMasterSecret != null ? FTLS1DHPreMasterSecret.length : 0], false, true);
						SBBufferUtils.sbMove(FTLS1DHPreMasterSecret, 0, PreMaster, 0, FTLS1DHPreMasterSecret != null ? FTLS1DHPreMasterSecret.length : 0);
					}
					else if (FTLS1CurrentCipherSuite.KeyExchangeAlgorithm.fpcOrdinal() == 5 || FTLS1CurrentCipherSuite.KeyExchangeAlgorithm.fpcOrdinal() == 6 || FTLS1CurrentCipherSuite.KeyExchangeAlgorithm.fpcOrdinal() == 7 || FTLS1CurrentCipherSuite.KeyExchangeAlgorithm.fpcOrdinal() == 14) {
						PreMaster = (byte[]) system.fpc_setlength_dynarr_generic(PreMaster, new byte[FTLS1PSKPreMasterSecret != null ? FTLS1PSKPreMasterSecret.length : 0], false, true);
						SBBufferUtils.sbMove(FTLS1PSKPreMasterSecret, 0, PreMaster, 0, PreMaster != null ? PreMaster.length : 0);
					}
					else if (FTLS1CurrentCipherSuite.KeyExchangeAlgorithm.fpcOrdinal() == 13 || FTLS1CurrentCipherSuite.KeyExchangeAlgorithm.fpcOrdinal() == 10 || FTLS1CurrentCipherSuite.KeyExchangeAlgorithm.fpcOrdinal() == 12 || FTLS1CurrentCipherSuite.KeyExchangeAlgorithm.fpcOrdinal() == 11 || FTLS1CurrentCipherSuite.KeyExchangeAlgorithm.fpcOrdinal() == 9) {
						PreMaster = (byte[]) system.fpc_setlength_dynarr_generic(PreMaster, new byte[FTLS1ECPreMasterSecret != null ? FTLS1ECPreMasterSecret.length : 0], false, true);
						SBBufferUtils.sbMove(FTLS1ECPreMasterSecret, 0, PreMaster, 0, PreMaster != null ? PreMaster.length : 0);
					}
					else {
						PreMaster = new byte[0];
					}

					// The extended form is used only when both our extensions and the peer's have
					// it enabled. Otherwise the seed is client random followed by server random,
					// 64 bytes.
					if (!FExtensions.getExtendedMasterSecret().getEnabled() || !FPeerExtensions.getExtendedMasterSecret().getEnabled()) {
						label = TByteArrayConst.assign(SBSSLConstants.SB_SSL_MASTER_SECRET);
						Seed = (byte[]) system.fpc_setlength_dynarr_generic(Seed, new byte[64], false, true);
						SBBufferUtils.sbMove(FTLS1ClientRandom, 0, Seed, 0, 32);
						SBBufferUtils.sbMove(FTLS1ServerRandom, 0, Seed, 32, 32);
					}
					else {
						// extended master secret: the seed is the hash of the handshake messages
						label = TByteArrayConst.assign(SBSSLConstants.SB_SSL_EXTENDED_MASTER_SECRET);
						// With FVersion 16 the seed is one digest made with the suite's PRF hash.
						// Otherwise it is md5hash (16 bytes) followed by sha1hash (20 bytes), 36
						// bytes in all. Only the first FHandshakeBufferToSecretIndex bytes of the
						// buffer are hashed.
						if (FVersion == 16) {
							TElHashFunction hash = new TElHashFunction(FTLS1CurrentCipherSuite.PRFHashAlgorithm, (TElCustomCryptoProvider) null);
							try {
								hash.update(FHandshakeBufferToSecret, 0, FHandshakeBufferToSecretIndex);
								Seed = hash.finish();
							}
							finally {
								Object[] os = { hash };
								SBUtils.freeAndNil(os);
							}
						}
						else {
							byte[] hash1;
							byte[] hash2;
							TElHashFunction md5hash = new TElHashFunction(28930, (TElCustomCryptoProvider) null);
							TElHashFunction sha1hash = new TElHashFunction(28929, (TElCustomCryptoProvider) null);
							try {
								md5hash.update(FHandshakeBufferToSecret, 0, FHandshakeBufferToSecretIndex);
								sha1hash.update(FHandshakeBufferToSecret, 0, FHandshakeBufferToSecretIndex);
								hash1 = md5hash.finish();
								hash2 = sha1hash.finish();
							}
							finally {
								Object[] os = { md5hash };
								SBUtils.freeAndNil(os);
								Object[] os1 = { sha1hash };
								SBUtils.freeAndNil(os1);
							}
							Seed = (byte[]) system.fpc_setlength_dynarr_generic(Seed, new byte[36], false, true);
							SBBufferUtils.sbMove(hash1, 0, Seed, 0, 16);
							SBBufferUtils.sbMove(hash2, 0, Seed, 16, 20);
						}
					}

					Master = tls1PRF(PreMaster, label, Seed, 48);
					// FTLS1MasterSecret must already hold at least 48 bytes, because this copies
					// into it rather than replacing it.
					SBBufferUtils.sbMove(Master, 0, FTLS1MasterSecret, 0, 48);
					SBUtils.releaseArray(new byte[][] { label });
				}
				else {
					Master = SBBufferUtils.cloneArray(FTLS1MasterSecret);
				}

				// Key expansion puts the server random first, the reverse of the master secret
				// seed. Swapping the order yields different keys than the peer's.
				Seed = (byte[]) system.fpc_setlength_dynarr_generic(Seed, new byte[64], false, true);
				label = TByteArrayConst.assign(SBSSLConstants.SB_SSL_KEY_EXPANSION);
				SBBufferUtils.sbMove(FTLS1ServerRandom, 0, Seed, 0, 32);
				SBBufferUtils.sbMove(FTLS1ClientRandom, 0, Seed, 32, 32);
				// key block: client MAC, server MAC, client key, server key, client IV, server IV
				KeyBlock = tls1PRF(Master, label, Seed, 2 * (FTLS1CurrentCipherSuite.KeySize & 255) + 2 * (FTLS1CurrentCipherSuite.HashSize & 255) + 2 * (FTLS1CurrentCipherSuite.IVSize & 255));
				SBUtils.releaseArray(new byte[][] { label });
				// For DTLS the old MAC secrets are kept, and they must be cloned before the lines
				// below overwrite the fields.
				if (FUseDTLS) {
					FTLS1PrevClientWriteMACSecret = SBBufferUtils.cloneArray(FTLS1ClientWriteMACSecret);
					FTLS1PrevServerWriteMACSecret = SBBufferUtils.cloneArray(FTLS1ServerWriteMACSecret);
				}

				FTLS1ClientWriteMACSecret = (byte[]) system.fpc_setlength_dynarr_generic(FTLS1ClientWriteMACSecret, new byte[FTLS1CurrentCipherSuite.HashSize & 255], false, true);
				FTLS1ServerWriteMACSecret = (byte[]) system.fpc_setlength_dynarr_generic(FTLS1ServerWriteMACSecret, new byte[FTLS1CurrentCipherSuite.HashSize & 255], false, true);
				SBBufferUtils.sbMove(KeyBlock, 0, FTLS1ClientWriteMACSecret, 0, FTLS1CurrentCipherSuite.HashSize & 255);
				// During a secure handshake the server MAC secret is parked in
				// FTLS1TempServerWriteMACSecret, so the secret used on incoming records does not
				// change yet.
				if (!FSecureHandshake) {
					SBBufferUtils.sbMove(KeyBlock, FTLS1CurrentCipherSuite.HashSize & 255, FTLS1ServerWriteMACSecret, 0, FTLS1CurrentCipherSuite.HashSize & 255);
				}
				else {
					FTLS1TempServerWriteMACSecret = (byte[]) system.fpc_setlength_dynarr_generic(FTLS1TempServerWriteMACSecret, new byte[FTLS1CurrentCipherSuite.HashSize & 255], false, true);
					SBBufferUtils.sbMove(KeyBlock, FTLS1CurrentCipherSuite.HashSize & 255, FTLS1TempServerWriteMACSecret, 0, FTLS1CurrentCipherSuite.HashSize & 255);
				}

				FTLS1ClientWriteKey = (byte[]) system.fpc_setlength_dynarr_generic(FTLS1ClientWriteKey, new byte[FTLS1CurrentCipherSuite.KeySize & 255], false, true);
				FTLS1ServerWriteKey = (byte[]) system.fpc_setlength_dynarr_generic(FTLS1ServerWriteKey, new byte[FTLS1CurrentCipherSuite.KeySize & 255], false, true);
				SBBufferUtils.sbMove(KeyBlock, 2 * (FTLS1CurrentCipherSuite.HashSize & 255), FTLS1ClientWriteKey, 0, FTLS1CurrentCipherSuite.KeySize & 255);
				SBBufferUtils.sbMove(KeyBlock, 2 * (FTLS1CurrentCipherSuite.HashSize & 255) + (FTLS1CurrentCipherSuite.KeySize & 255), FTLS1ServerWriteKey, 0, FTLS1CurrentCipherSuite.KeySize & 255);
				FTLS1ClientWriteIV = (byte[]) system.fpc_setlength_dynarr_generic(FTLS1ClientWriteIV, new byte[FTLS1CurrentCipherSuite.IVSize & 255], false, true);
				FTLS1ServerWriteIV = (byte[]) system.fpc_setlength_dynarr_generic(FTLS1ServerWriteIV, new byte[FTLS1CurrentCipherSuite.IVSize & 255], false, true);
				SBBufferUtils.sbMove(KeyBlock, 2 * ((FTLS1CurrentCipherSuite.KeySize & 255) + (FTLS1CurrentCipherSuite.HashSize & 255)), FTLS1ClientWriteIV, 0, FTLS1CurrentCipherSuite.IVSize & 255);
				SBBufferUtils.sbMove(KeyBlock, 2 * (FTLS1CurrentCipherSuite.KeySize & 255) + 2 * (FTLS1CurrentCipherSuite.HashSize & 255) + (FTLS1CurrentCipherSuite.IVSize & 255), FTLS1ServerWriteIV, 0, FTLS1CurrentCipherSuite.IVSize & 255);
				// The truncated keys are stretched through the PRF with the client and server
				// randoms, and the IVs come from the PRF over an empty secret.
				if (FTLS1CurrentCipherSuite.Exportable) {
					// exportable suites derive the final keys and IVs from the shortened key material
					ExportKey = (byte[]) system.fpc_setlength_dynarr_generic(ExportKey, new byte[FTLS1CurrentCipherSuite.KeySize & 255], false, true);
					Seed = (byte[]) system.fpc_setlength_dynarr_generic(Seed, new byte[64], false, true);
					label = TByteArrayConst.assign(SBSSLConstants.SB_SSL_CLIENT_WRITE_KEY);
					SBBufferUtils.sbMove(FTLS1ClientWriteKey, 0, ExportKey, 0, FTLS1CurrentCipherSuite.KeySize & 255);
					SBBufferUtils.sbMove(FTLS1ClientRandom, 0, Seed, 0, 32);
					SBBufferUtils.sbMove(FTLS1ServerRandom, 0, Seed, 32, 32);
					KeyBlock = tls1PRF(ExportKey, label, Seed, 16);
					SBUtils.releaseArray(new byte[][] { label });
					// This changes KeySize on the current suite itself: 16 unless the cipher
					// ordinal is 3, then 8. Everything after this point, including the cipher
					// setup, uses the expanded size.
					if (FTLS1CurrentCipherSuite.EncryptAlgorithm.fpcOrdinal() != 3) {
						FTLS1CurrentCipherSuite.KeySize = 16;
					}
					else {
						FTLS1CurrentCipherSuite.KeySize = 8;
					}

					FTLS1ClientWriteKey = (byte[]) system.fpc_setlength_dynarr_generic(FTLS1ClientWriteKey, new byte[FTLS1CurrentCipherSuite.KeySize & 255], false, true);
					label = TByteArrayConst.assign(SBSSLConstants.SB_SSL_SERVER_WRITE_KEY);
					SBBufferUtils.sbMove(KeyBlock, 0, FTLS1ClientWriteKey, 0, FTLS1CurrentCipherSuite.KeySize & 255);
					// ExportKey keeps its original pre-export length, so the server key is
					// stretched from the same number of bytes as the client key.
					SBBufferUtils.sbMove(FTLS1ServerWriteKey, 0, ExportKey, 0, ExportKey != null ? ExportKey.length : 0);
					KeyBlock = tls1PRF(ExportKey, label, Seed, 16);
					SBUtils.releaseArray(new byte[][] { label });
					FTLS1ServerWriteKey = (byte[]) system.fpc_setlength_dynarr_generic(FTLS1ServerWriteKey, new byte[FTLS1CurrentCipherSuite.KeySize & 255], false, true);
					label = TByteArrayConst.assign(SBSSLConstants.SB_SSL_IV_BLOCK);
					SBBufferUtils.sbMove(KeyBlock, 0, FTLS1ServerWriteKey, 0, FTLS1CurrentCipherSuite.KeySize & 255);
					// Seed still holds client random then server random from the export step
					// above.
					KeyBlock = tls1PRF(SBUtils.emptyArray(), label, Seed, 2 * (FTLS1CurrentCipherSuite.IVSize & 255));
					SBBufferUtils.sbMove(KeyBlock, 0, FTLS1ClientWriteIV, 0, FTLS1CurrentCipherSuite.IVSize & 255);
					SBBufferUtils.sbMove(KeyBlock, FTLS1CurrentCipherSuite.IVSize & 255, FTLS1ServerWriteIV, 0, FTLS1CurrentCipherSuite.IVSize & 255);
					SBUtils.releaseArray(new byte[][] { label });
				}

				// maps the suite's cipher to a symmetric algorithm id and mode
				boolean useGCM = false;
				boolean useChaCha = false;
				int algID = 0;
				// This default MAC id is passed to the factory only on the ChaCha path.
				int macAlgID = 32767;
				if (FTLS1CurrentCipherSuite.EncryptAlgorithm.fpcOrdinal() == 1) {
					algID = 28673;
				}
				else if (FTLS1CurrentCipherSuite.EncryptAlgorithm.fpcOrdinal() == 5) {
					algID = 28692;
				}
				else if (FTLS1CurrentCipherSuite.EncryptAlgorithm.fpcOrdinal() == 3) {
					algID = 28674;
				}
				else if (FTLS1CurrentCipherSuite.EncryptAlgorithm.fpcOrdinal() == 4) {
					algID = 28675;
				}
				else if (FTLS1CurrentCipherSuite.EncryptAlgorithm.fpcOrdinal() == 2) {
					algID = 28676;
				}
				else if (FTLS1CurrentCipherSuite.EncryptAlgorithm.fpcOrdinal() == 10) {
					algID = 28704;
				}
				else if (FTLS1CurrentCipherSuite.EncryptAlgorithm.fpcOrdinal() == 6) {
					algID = 28677;
				}
				else if (FTLS1CurrentCipherSuite.EncryptAlgorithm.fpcOrdinal() == 7) {
					algID = 28679;
				}
				else if (FTLS1CurrentCipherSuite.EncryptAlgorithm.fpcOrdinal() == 11) {
					algID = 28677;
					useGCM = true;
				}
				else if (FTLS1CurrentCipherSuite.EncryptAlgorithm.fpcOrdinal() == 12) {
					algID = 28679;
					useGCM = true;
				}
				else if (FTLS1CurrentCipherSuite.EncryptAlgorithm.fpcOrdinal() == 15) {
					algID = 28708;
					macAlgID = 29462;
					useChaCha = true;
				}
				else if (FTLS1CurrentCipherSuite.EncryptAlgorithm.fpcOrdinal() == 8 || FTLS1CurrentCipherSuite.EncryptAlgorithm.fpcOrdinal() == 9) {
					algID = 28690;
				}
				else if (FTLS1CurrentCipherSuite.EncryptAlgorithm.fpcOrdinal() == 13 || FTLS1CurrentCipherSuite.EncryptAlgorithm.fpcOrdinal() == 14) {
					algID = 28690;
					useGCM = true;
				}
				else {
					algID = 28682;
				}

				// Any existing zlib contexts are finished before new ones start, so compression
				// state never carries across a key change. The input side is restarted only when
				// the incoming direction switches now.
				if (FCompressionAlgorithm == 1) {
					if (FZlibInputInitialized || FZlibOutputInitialized) {
						finalizeZlib();
					}

					SBZlib.initializeCompression(FTLS1ZlibOutputCtx, 9);
					FZlibOutputInitialized = true;
					if (!FSecureHandshake) {
						SBZlib.initializeDecompression(FTLS1ZlibInputCtx);
						FZlibInputInitialized = true;
					}
				}

				// Over DTLS the old output cipher is saved instead of freed, as records under the
				// previous keys may still need handling.
				if (!FUseDTLS) {
					if (FOutputCrypto != null) {
						Object[] os = { FOutputCrypto };
						SBUtils.freeAndNil(os);
						FOutputCrypto = (TElSymmetricCrypto) os[0];
					}
					if (FOutputKeyMaterial != null) {
						Object[] os = { FOutputKeyMaterial };
						SBUtils.freeAndNil(os);
						FOutputKeyMaterial = (TElSymmetricKeyMaterial) os[0];
					}
				}
				else {
					saveOutputCrypto();
				}

				// Each key change gets fresh key material. The cipher is attached to it before the
				// key and IV are set.
				FOutputKeyMaterial = new TElSymmetricKeyMaterial(FCryptoProviderManager, null);
				TElSymmetricCryptoFactory factory = new TElSymmetricCryptoFactory();
				try {
					factory.setCryptoProviderManager(FCryptoProviderManager);
					if (!useChaCha) {
						if (!useGCM) {
							FOutputCrypto = factory.createInstance(algID, TSBSymmetricCryptoMode.cmDefault);
						}
						else {
							FOutputCrypto = factory.createInstance(algID, TSBSymmetricCryptoMode.cmGCM);
						}
					}
					else {
						FOutputCrypto = factory.createInstance(algID, macAlgID, TSBSymmetricCryptoMode.cmAEADChaCha20Poly1305);
					}

					if (FOutputCrypto != null) {
						FOutputCrypto.setKeyMaterial(FOutputKeyMaterial);
						FOutputKeyMaterial.setKey(FTLS1ClientWriteKey);
						// Stream ciphers and GCM get no IV here. For GCM the IV is kept separately
						// as FInputGCMNonce on the input side.
						if (!FOutputCrypto.getIsStreamCipher() && !useGCM) {
							FOutputKeyMaterial.setIV(FTLS1ClientWriteIV);
						}

						FOutputCrypto.setPadding(TSBSymmetricCipherPadding.cpNone);
						FOutputCrypto.initializeEncryption();
						// The input cipher is replaced only when this is not a secure handshake.
						// In that case the incoming side keeps its current keys.
						if (!FSecureHandshake) {
							if (!FUseDTLS) {
								if (FInputCrypto != null) {
									Object[] os = { FInputCrypto };
									SBUtils.freeAndNil(os);
									FInputCrypto = (TElSymmetricCrypto) os[0];
								}
								if (FInputKeyMaterial != null) {
									Object[] os = { FInputKeyMaterial };
									SBUtils.freeAndNil(os);
									FInputKeyMaterial = (TElSymmetricKeyMaterial) os[0];
								}
							}
							else {
								saveInputCrypto();
							}

							FInputKeyMaterial = new TElSymmetricKeyMaterial(FCryptoProviderManager, null);
							if (!useChaCha) {
								if (!useGCM) {
									FInputCrypto = factory.createInstance(algID, TSBSymmetricCryptoMode.cmDefault);
								}
								else {
									FInputCrypto = factory.createInstance(algID, TSBSymmetricCryptoMode.cmGCM);
								}
							}
							else {
								FInputCrypto = factory.createInstance(algID, macAlgID, TSBSymmetricCryptoMode.cmAEADChaCha20Poly1305);
							}

							if (FInputCrypto != null) {
								FInputCrypto.setKeyMaterial(FInputKeyMaterial);
								FInputKeyMaterial.setKey(FTLS1ServerWriteKey);
								if (!FInputCrypto.getIsStreamCipher() && !useGCM) {
									FInputKeyMaterial.setIV(FTLS1ServerWriteIV);
								}

								FInputCrypto.setPadding(TSBSymmetricCipherPadding.cpNone);
								FInputCrypto.initializeDecryption();
								// This is a copy, so later nonce changes do not alter
								// FTLS1ServerWriteIV.
								FInputGCMNonce = SBBufferUtils.cloneArray(FTLS1ServerWriteIV);
								// The previous suite is recorded only once both directions use the
								// new keys.
								FTLS1CurrentCipherSuite.fpcDeepCopy(FTLS1PrevCipherSuite);
							}
							else {
								// If the factory cannot build a cipher for the suite, the
								// connection is failed with an illegal-parameter alert and closed.
								doError(SBSSLCommon.convertAlertDescriptionToErrorCode(TSBAlertDescription.adIllegalParameter), true, false);
								doCloseConnection(TSBCloseReason.crError);
							}
						}
					}
					else {
						doError(SBSSLCommon.convertAlertDescriptionToErrorCode(TSBAlertDescription.adIllegalParameter), true, false);
						doCloseConnection(TSBCloseReason.crError);
					}
				}
				finally {
					Object[] os = { factory };
					SBUtils.freeAndNil(os);
				}
			}
			finally {
				// The buffers holding secrets are released even when an exception escapes.
				SBUtils.releaseArray(new byte[][] { PreMaster });
				SBUtils.releaseArray(new byte[][] { Master });
				SBUtils.releaseArray(new byte[][] { Seed });
				SBUtils.releaseArray(new byte[][] { KeyBlock });
				SBUtils.releaseArray(new byte[][] { ExportKey });
			}
		}
		catch (Throwable e) {
			// Any throwable, checked or not, leaves through rethrow$.
			throw rethrow$(e);
		}
	}

	/**
	 * This component implements client SSL/TLS connection.
	 */
	protected final void tls1SetInputKeys() {
		int alg = 0;
		int macAlg = 32767;
		boolean chacha20Poly1305 = false;
		boolean gcm = false;
		boolean err = false;
		
		if (SBDumper.Dumper != null && SBDumper.Dumper.getLevel().fpcOrdinal() != 0) {
			SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "SSLClient", "SBSSLClient", "TElSSLClient", "TLS1SetInputKeys", "Start");
		}
		FTLS1ServerWriteMACSecret = new byte[FTLS1CurrentCipherSuite.HashSize & 0xff];
		// The MAC secret is always sized to the suite's HashSize; the stored temporary secret is
		// copied only when it is at least that long.
		if (((FTLS1TempServerWriteMACSecret == null) ? 0 : FTLS1TempServerWriteMACSecret.length) < (FTLS1CurrentCipherSuite.HashSize & 0xff)) {
			SBRandom.sbRndGenerate(FTLS1ServerWriteMACSecret, 0, FTLS1CurrentCipherSuite.HashSize & 0xff);
		}
		else {
			SBBufferUtils.sbMove(FTLS1TempServerWriteMACSecret, 0, FTLS1ServerWriteMACSecret, 0, FTLS1CurrentCipherSuite.HashSize & 0xff);
		}
		
		// Without a secure handshake no cipher is built and err stays set, so decompression is not
		// started either.
		if (FSecureHandshake) {
			// map the suite's encryption algorithm to a symmetric algorithm ID and mode
			switch (FTLS1CurrentCipherSuite.EncryptAlgorithm.fpcOrdinal()) {
				// Cases 8 and 9, and likewise 13 and 14, map to the same algorithm; unlisted
				// values fall to the default.
				case 1: 
					alg = 28673;
					break;
				case 2: 
					alg = 28676;
					break;
				case 3: 
					alg = 28674;
					break;
				case 4: 
					alg = 28675;
					break;
				case 5: 
					alg = 28692;
					break;
				case 6: 
					alg = 28677;
					break;
				case 7: 
					alg = 28679;
					break;
				case 8: 
				case 9: 
					alg = 28690;
					break;
				case 10: 
					alg = 28704;
					break;
				case 11: 
					alg = 28677;
					gcm = true;
					break;
				case 12: 
					alg = 28679;
					gcm = true;
					break;
				case 13: 
				case 14: 
					alg = 28690;
					gcm = true;
					break;
				case 15: 
					alg = 28708;
					// macAlg is used only on the ChaCha20-Poly1305 path; the other modes ignore
					// it.
					macAlg = 29462;
					chacha20Poly1305 = true;
					break;
				
				default:
					alg = 28682;
			}
			
			// Outside DTLS the old decryptor and key are freed; under DTLS they are handed to
			// saveInputCrypto instead.
			if (!FUseDTLS) {
				if (FInputCrypto != null) {
					Object[] holder = {FInputCrypto};
					SBUtils.freeAndNil(holder);
					FInputCrypto = (TElSymmetricCrypto) holder[0];
				}
				
				if (FInputKeyMaterial != null) {
					Object[] holder = {FInputKeyMaterial};
					SBUtils.freeAndNil(holder);
					FInputKeyMaterial = (TElSymmetricKeyMaterial) holder[0];
				}
			}
			else {
				saveInputCrypto();
			}
			
			TElSymmetricCryptoFactory cf = new TElSymmetricCryptoFactory();
			try {
				cf.setCryptoProviderManager(FCryptoProviderManager);
				if (!chacha20Poly1305) {
					if (!gcm) {
						FInputCrypto = cf.createInstance(alg, TSBSymmetricCryptoMode.cmDefault);
					}
					else {
						FInputCrypto = cf.createInstance(alg, TSBSymmetricCryptoMode.cmGCM);
					}
				}
				else {
					FInputCrypto = cf.createInstance(alg, macAlg, TSBSymmetricCryptoMode.cmAEADChaCha20Poly1305);
				}
				
				if (FInputCrypto != null) {
					FInputKeyMaterial = new TElSymmetricKeyMaterial(FCryptoProviderManager, null);
					FInputKeyMaterial.setKey(FTLS1ServerWriteKey);
					// AEAD suites and stream ciphers get no IV in the key material; for them the
					// write IV serves only as the nonce base copied below.
					if ((!FInputCrypto.getIsStreamCipher()) && (!FTLS1CurrentCipherSuite.AEADCipher)) {
						FInputKeyMaterial.setIV(FTLS1ServerWriteIV);
					}
					
					FInputGCMNonce = SBBufferUtils.cloneArray(FTLS1ServerWriteIV);
					
					FInputCrypto.setKeyMaterial(FInputKeyMaterial);
					FInputCrypto.setPadding(TSBSymmetricCipherPadding.cpNone);
					FInputCrypto.initializeDecryption();
					// The deep copy between the current and previous suite runs only after the
					// decryptor has been initialized.
					FTLS1CurrentCipherSuite.fpcDeepCopy(FTLS1PrevCipherSuite);
				}
				else {
					doError(SBSSLCommon.convertAlertDescriptionToErrorCode(TSBAlertDescription.adIllegalParameter), true, false);
					doCloseConnection(TSBCloseReason.crError);
					err = true;
				}
			}
			finally {
				// The factory is freed even when creating or initializing the cipher throws.
				Object[] holder = {cf};
				SBUtils.freeAndNil(holder);
			}
		}
		else {
			err = true;
		}
		
		// Decompression state is reset only after keys were installed without error and only for
		// compression algorithm 1.
		if ((!err) && (FCompressionAlgorithm == 1)) {
			SBZlib.initializeDecompression(FTLS1ZlibInputCtx);
		}
	}

	protected final byte[] tls1PMD5(byte[] secret, byte[] seed, int toLen) {
		byte[] res = new byte[0];
		int i;

		byte[] a = new byte[0];
		byte[] b = new byte[0];
		
		int n = 0;
		int iter = 0;
		
		try {
			n = toLen - 1;
			// Output grows in 16-byte blocks: toLen 48 gives n = 47, iter = 2 and 48 bytes; toLen
			// 50 gives iter = 3 and 64 bytes.
			iter = n >>> 4;
			res = new byte[((iter + 1) << 4) - 1 + 1];
			TElHMACKeyMaterial key = new TElHMACKeyMaterial(null);
			key.setKey(secret);
			TElHashFunction hmac = new TElHashFunction(29446, key);
			hmac.update(seed);
			a = hmac.finish();
		
			for (i = 0; i <= iter; ++i) {
				hmac.reset();
				hmac.update(a);
				hmac.update(seed);
				b = hmac.finish();
				SBBufferUtils.sbMove(b, 0, res, i << 4, 16);
				hmac.reset();
				hmac.update(a);
				a = hmac.finish();
			}
			
			Object[] hmacHolder = {hmac};
			SBUtils.freeAndNil(hmacHolder);
			Object[] keyHolder = {key};
			SBUtils.freeAndNil(keyHolder);
		}
		finally {
			byte[][] aHolder = new byte[1][];
			system.fpc_initialize_array_dynarr(aHolder, 0);
			aHolder[0] = a;
			SBUtils.releaseArray(aHolder);
			a = aHolder[0];
		
			byte[][] bHolder = new byte[1][];
			system.fpc_initialize_array_dynarr(bHolder, 0);
			bHolder[0] = b;
			SBUtils.releaseArray(bHolder);
			b = bHolder[0];
		}
		
		return res;
	}

	protected final byte[] tls1PSHA(byte[] Secret, byte[] Seed, int toLen) {
		byte[] res = new byte[0];
		int i;
		
		byte[] a = new byte[0];
		byte[] b = new byte[0];
		
		int iter = 0;
		
		try {
			// Output grows in 20-byte blocks: toLen 48 gives iter = 2 and a 60-byte result, of
			// which the caller uses 48.
			iter = (toLen - 1) / 20; // Number of iterations
			res = new byte[(iter + 1) * 20];
			
			TElHMACKeyMaterial key = new TElHMACKeyMaterial(null);
			key.setKey(Secret);

			TElHashFunction hmac = new TElHashFunction(29441, key);
			hmac.update(Seed);
			a = hmac.finish();
		
			for (i = 0; i <= iter; ++i) {
				hmac.reset();
				hmac.update(a);
				hmac.update(Seed);
				b = hmac.finish();
				SBBufferUtils.sbMove(b, 0, res, i * 20, 20);
			
				hmac.reset();
				hmac.update(a);
				a = hmac.finish();
			}
			
			Object[] hmacHolder = {hmac};
			SBUtils.freeAndNil(hmacHolder);
			Object[] keyHolder = {key};
			SBUtils.freeAndNil(keyHolder);
		}
		finally {
			byte[][] aHolder = new byte[1][];
			system.fpc_initialize_array_dynarr(aHolder, 0);
			aHolder[0] = a;
			SBUtils.releaseArray(aHolder);
			a = aHolder[0];
		
			byte[][] bHolder = new byte[1][];
			system.fpc_initialize_array_dynarr(bHolder, 0);
			bHolder[0] = b;
			SBUtils.releaseArray(bHolder);
			b = bHolder[0];
		}
		
		return res;
	}

	protected final byte[] tls1PHash(int hashAlgorithm, byte[] secret, byte[] seed, int toLen) {
		int i;
		byte[] res = new byte[0];
		byte[] a = new byte[0];
		byte[] b = new byte[0];
		int iter = 0;
		int HashSize = 0;
		int hmacAlgorithm = 0;
		
		try {
			hmacAlgorithm = SBConstants.getHMACAlgorithmByHashAlgorithm(hashAlgorithm);
			// When no HMAC matches the hash, the error is raised, the connection is closed and an
			// empty array is returned.
			if (hmacAlgorithm != 32767) {
				HashSize = (TElHashFunction.getDigestSizeBits(TElHashFunction.class, hashAlgorithm, null)) >>> 3;
				// Rounds up to whole digests: with a 32-byte digest and toLen 48, iter = 1 and res
				// holds 64 bytes.
				iter = ((toLen - 1) / HashSize); // Number of iterations
				res = new byte[(iter + 1) * HashSize];
				
				TElHMACKeyMaterial key = new TElHMACKeyMaterial(null);
				key.setKey(secret);
				TElHashFunction hmac = new TElHashFunction(hmacAlgorithm, key);
				hmac.update(seed);
				a = hmac.finish();
			
				// Each output block is HMAC(secret, A(i) || seed), then A(i+1) = HMAC(secret,
				// A(i)); A(1) is HMAC(secret, seed) from above.
				for (i = 0; i <= iter; ++i) {
					hmac.reset();
					hmac.update(a);
					hmac.update(seed);
					b = hmac.finish();
					SBBufferUtils.sbMove(b, 0, res, i * HashSize, HashSize);
					hmac.reset();
					hmac.update(a);
					a = hmac.finish();
				}
				
				Object[] hmacHolder = {hmac};
				SBUtils.freeAndNil(hmacHolder);
				Object[] keyHolder = {key};
				SBUtils.freeAndNil(keyHolder);
			}
			else {
				doError(73731, true, false);
				doCloseConnection(TSBCloseReason.crError);
			}
		}
		finally {
			byte[][] aHolder = new byte[1][];
			system.fpc_initialize_array_dynarr(aHolder, 0);
			aHolder[0] = a;
			SBUtils.releaseArray(aHolder);
			a = aHolder[0];
		
			byte[][] bHolder = new byte[1][];
			system.fpc_initialize_array_dynarr(bHolder, 0);
			bHolder[0] = b;
			SBUtils.releaseArray(bHolder);
			b = bHolder[0];
		}
		
		return res;
	}

	protected final byte[] tls1PRF(byte[] Secret, byte[] label, byte[] seed, int toLen) {
		byte[] res;
		int i;

		byte[] s1 = new byte[0];
		byte[] s2 = new byte[0];
		byte[] a1 = new byte[0];
		byte[] a2 = new byte[0];
		
		byte[] labelSeed = new byte[0];
		
		int sz = 0;
		try {
			// The P_ helpers assume toLen of at least 1; a zero request returns before any of them
			// run.
			if (toLen == 0) {
				return SBUtils.emptyArray();
			}
			if (FVersion == 16) {
				labelSeed = SBBufferUtils.sbConcatArrays(label, seed);
				// tls1PHash rounds up to whole digests, so only the first toLen bytes are kept.
				res = SBBufferUtils.cloneArray(tls1PHash(FTLS1CurrentCipherSuite.PRFHashAlgorithm, Secret, labelSeed, toLen), 0, toLen);
			}
			else {
				// Ceil-split of the secret: a 48-byte secret gives two 24-byte halves; a 47-byte
				// one gives sz = 24, and s2 starts at offset 23, so both halves share the middle
				// byte.
				sz = new Double(Math.ceil(((Secret == null) ? 0 : Secret.length) * 0.5f)).intValue(); // 0.5 = 1/2
				s1 = new byte[sz];
				SBBufferUtils.sbMove(Secret, 0, s1, 0, sz);
				s2 = new byte[sz];
				SBBufferUtils.sbMove(Secret, ((Secret == null) ? 0 : Secret.length) - sz, s2, 0, sz);
				labelSeed = SBBufferUtils.sbConcatArrays(label, seed);
				a1 = tls1PMD5(s1, labelSeed, toLen);
				a2 = tls1PSHA(s2, labelSeed, toLen);
				res = new byte[toLen];
				// Both streams are at least toLen long, since each helper rounds up to whole
				// blocks, so indexing a1 and a2 up to toLen - 1 stays in range.
				for (i = 0; i <= toLen - 1; ++i) {
					res[i] = (byte) ((a1[i] & 0xff) ^ (a2[i] & 0xff));
				}
			}
		}
		finally {
			byte[][] s1Holder = new byte[1][];
			system.fpc_initialize_array_dynarr(s1Holder, 0);
			s1Holder[0] = s1;
			SBUtils.releaseArray(s1Holder);
			s1 = s1Holder[0];
			byte[][] s2Holder = new byte[1][];
			system.fpc_initialize_array_dynarr(s2Holder, 0);
			s2Holder[0] = s2;
			SBUtils.releaseArray(s2Holder);
			s2 = s2Holder[0];
			byte[][] a1Holder = new byte[1][];
			system.fpc_initialize_array_dynarr(a1Holder, 0);
			a1Holder[0] = a1;
			SBUtils.releaseArray(a1Holder);
			a1 = a1Holder[0];
			byte[][] a2Holder = new byte[1][];
			system.fpc_initialize_array_dynarr(a2Holder, 0);
			a2Holder[0] = a2;
			SBUtils.releaseArray(a2Holder);
			a2 = a2Holder[0];
			byte[][] labelSeedHolder = new byte[1][];
			system.fpc_initialize_array_dynarr(labelSeedHolder, 0);
			labelSeedHolder[0] = labelSeed;
			SBUtils.releaseArray(labelSeedHolder);
			labelSeed = labelSeedHolder[0];
		}
		
		return res;
	}

  /**
   * Returns the 12-byte Finished verify data for the given role; a non-zero role ordinal takes the
   * server label. In the FVersion 16 path, an exception the handler does not rethrow yields an
   * empty array.
   */
  protected final byte[] tls1CalculateFinishedDigest(TSBRole role) {
    byte[] result = SBUtils.emptyArray();
    byte[] premasterCopy = SBUtils.emptyArray();
    byte[] buf = SBUtils.emptyArray();
    byte[] md5hash = SBUtils.emptyArray();
    byte[] sha1hash = SBUtils.emptyArray();
    
    try {
      if ((SBDumper.Dumper != null) && (SBDumper.Dumper.getLevel().fpcOrdinal() != 0)) 
        SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(),  "SSLClient", "SBSSLClient", "TElSSLClient", "TLS1CalculateFinishedDigest", "Start");

      byte[] senderTag;  
      if (role.fpcOrdinal() != 0)
        senderTag = TByteArrayConst.assign(SBSSLConstants.SB_SSL_SERVER_FINISHED);
      else
        senderTag = TByteArrayConst.assign(SBSSLConstants.SB_SSL_CLIENT_FINISHED);

      // PRF over a single hash of the handshake messages, taken with the suite's PRF algorithm
      if (FVersion == 16) {
        if (FTLS1CurrentCipherSuite.KeyExchangeAlgorithm.fpcOrdinal() == 0)
          premasterCopy = SBUtils.emptyArray();
        else {
          // Only the first 48 bytes of the master secret are used, so it must hold at least 48.
          // Key exchange ordinal 0 uses an empty secret instead.
          premasterCopy = new byte[48];
          SBBufferUtils.sbMove(FTLS1MasterSecret,0,premasterCopy,0,premasterCopy.length);
        }

        try
        {
          TElHashFunction hash = new TElHashFunction(FTLS1CurrentCipherSuite.PRFHashAlgorithm, (TElCustomCryptoProvider) null);
          try
          {
            // Only the first FByteHandshakeBufferIndex bytes are filled, and only these are
            // hashed.
            hash.update(FByteHandshakeBuffer, 0, FByteHandshakeBufferIndex);
            md5hash = hash.finish();
          }
          finally
          {
            SBUtils.freeAndNil(new Object[] {hash});
          }

          result = tls1PRF(premasterCopy, senderTag, md5hash, 12);
        }
        catch (Exception e)
        {
          if (SBBaseClasses.defaultExceptionHandler(e, getInternalObjectID()))
            throw e;
          result = SBUtils.emptyArray();
        }
        return result;
      }
      
      // MD5 and SHA-1 of the handshake messages, concatenated
      TElHashFunction hash = new TElHashFunction(28930, (TElCustomCryptoProvider) null);
      try
      {
        hash.update(FByteHandshakeBuffer, 0, FByteHandshakeBufferIndex);
        md5hash = hash.finish();
      }
      finally
      {
        SBUtils.freeAndNil(new Object[] {hash});
      }

      hash = new TElHashFunction(28929, (TElCustomCryptoProvider) null);
      try
      {
        hash.update(FByteHandshakeBuffer, 0, FByteHandshakeBufferIndex);
        sha1hash = hash.finish();
      }
      finally
      {
        SBUtils.freeAndNil(new Object[] {hash});
      }

      // 16 bytes of the first hash followed by 20 of the second make 36.
      buf = new byte[36];
      SBBufferUtils.sbMove(md5hash, 0, buf, 0, 16);
      SBBufferUtils.sbMove(sha1hash, 0, buf, 16, 20);

      if (FTLS1CurrentCipherSuite.KeyExchangeAlgorithm.fpcOrdinal() == 0)
        premasterCopy = SBUtils.emptyArray();
      else {
        premasterCopy = new byte[48];
        SBBufferUtils.sbMove(FTLS1MasterSecret,0,premasterCopy,0,premasterCopy.length);
      }

      result = tls1PRF(premasterCopy, senderTag, buf, 12);
      return result;
    }    finally 
    { 
      // Every temporary buffer, the secret copy included, is released on every exit, including the
      // early return and exceptions.
      byte[][] tmp;
      tmp = new byte[1][];
      tmp[0] = buf;
      SBUtils.releaseArray(tmp);
      buf = tmp[0];
      tmp = new byte[1][];
      tmp[0] = md5hash;
      SBUtils.releaseArray(tmp);
      md5hash = tmp[0];
      tmp = new byte[1][];
      tmp[0] = premasterCopy;
      SBUtils.releaseArray(tmp);
      premasterCopy = tmp[0];
      tmp = new byte[1][];
      tmp[0] = sha1hash;
      SBUtils.releaseArray(tmp);
      sha1hash = tmp[0];
    }
  }

  /**
   * Writes the record MAC into result[0] and its length into resultSize[0]. resultSize[0] is 0
   * when the digest algorithm has no HMAC case below. When FSecureHandshake is set and contentType
   * ordinal is 2, data[offset] is read, so dataSize must be at least 1.
   */
  protected final void tls1CalculateMACData(byte[] data, int offset, int dataSize, TSSL3ContentType
          contentType, TSBRole role, byte[][] result, int[] resultSize, int epoch, long seqNum) {
    byte[] header = SBUtils.emptyArray();
    byte[] hmac = SBUtils.emptyArray();
    byte[] dig = SBUtils.emptyArray();
    TSBDigestAlgorithm digestAlg = TSBDigestAlgorithm.daNULL;

    try {
      if ((SBDumper.Dumper != null) && (SBDumper.Dumper.getLevel().fpcOrdinal() != 0)) 
        SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(),  "SSLClient", "SBSSLClient", "TElSSLClient", "TLS1CalculateMACData", "Start");
      
      int digSize, realDigSize;
      // a Finished handshake message (type 20) of this role is MACed with the current suite
      if (!FSecureHandshake || ((contentType.fpcOrdinal() == 2) && ((data[offset] & 0xff) == 20) && (role.fpcOrdinal() == 0))) {
        digestAlg = FTLS1CurrentCipherSuite.DigestAlgorithm;
        digSize = (FTLS1CurrentCipherSuite.HashSize & 0xff);
        realDigSize = (FTLS1CurrentCipherSuite.RealHashSize & 0xff);
      } else {
        digestAlg = FTLS1PrevCipherSuite.DigestAlgorithm;
        digSize = (FTLS1PrevCipherSuite.HashSize & 0xff);
        realDigSize = (FTLS1PrevCipherSuite.RealHashSize & 0xff);
      }

      // The MAC key is the first digSize bytes of the write secret, so each secret must be at
      // least that long.
      dig = new byte[digSize];

      long sh;
      if (role.fpcOrdinal() != 0) {
        // In DTLS, a record whose epoch differs from the current one uses the previous MAC secret.
        if (!FUseDTLS || (FTLS1ServerEpoch == epoch))
          SBBufferUtils.sbMove(FTLS1ServerWriteMACSecret, 0, dig, 0, digSize);
        else
          SBBufferUtils.sbMove(FTLS1PrevServerWriteMACSecret, 0, dig, 0, digSize);
        // Outside DTLS the stored per-side sequence number is used and seqNum is ignored.
        sh = FTLS1ServerSeqNum;
      } else {
        if (!FUseDTLS || (FTLS1ClientEpoch == epoch))
          SBBufferUtils.sbMove(FTLS1ClientWriteMACSecret, 0, dig, 0, digSize);
        else
          SBBufferUtils.sbMove(FTLS1PrevClientWriteMACSecret, 0, dig, 0, digSize);
        sh = FTLS1ClientSeqNum;
      }

      // DTLS takes the record's own sequence number, with the epoch in the top 16 bits unless option 2 is set
      if (FUseDTLS) {
        if ((short)(getOptions() & 2) != 0)
          sh = seqNum;
        else
          sh = (seqNum | ((long)epoch << 48));
      }

      // The header is 13 bytes: 8 of sequence number, 1 of content type, 2 of version and 2 of
      // length.
      header = new byte[13];

      int b = 0;

      // Writes big-endian: b = 1 takes the top byte (shift 56) and b = 8 the low byte (shift 0).
      while (b < 8)
      {
        b++;
        header[b - 1] = (byte)((sh >>> (8 - b) * 8) & 0xff);
      }

      // Content-type ordinals 0..4 map to 20..24; any other ordinal leaves the byte at 0.
      switch (contentType.fpcOrdinal()) {
        case 0:
          header[8] = 20;
          break;
        case 1:
          header[8] = 21;
          break;
        case 2:
          header[8] = 22;
          break;
        case 3:
          header[8] = 23;
          break;
        case 4:
          header[8] = 24;
          break;
      }

      if (!FUseDTLS || ((short)(getOptions() & 2) != 2)) {
        header[9] = (byte)(FSSLVersion.Major & 0xff);
        header[10] = (byte)(FSSLVersion.Minor & 0xff);
      } else {
        header[9] = 3;
        header[10] = 1;
      }

      // Only the low 16 bits of dataSize enter the header.
      header[11] = (byte)(((dataSize) >>> 8) & 0xff);
      header[12] = (byte)(((dataSize) >>> 0) & 0xff);

      TElHMACKeyMaterial keymat = new TElHMACKeyMaterial(null);
      keymat.setKey(SBBufferUtils.cloneArray(dig));

      TElHashFunction hash = null;

      // HMAC algorithm chosen by the suite's digest algorithm
      switch (digestAlg.fpcOrdinal()) {
        case 1:
          hash = new TElHashFunction(29446, keymat);
          break;
        case 2:
          hash = new TElHashFunction(29441, keymat);
          break;
        case 3:
          hash = new TElHashFunction(29443, keymat);
          break;
        case 4:
          hash = new TElHashFunction(29444, keymat);
          break;
        case 5:
          hash = new TElHashFunction(29445, keymat);
          break;
        default:
          // No HMAC takes keymat here, so it is freed directly.
          SBUtils.freeAndNil(new Object[] {keymat});
          keymat = null;

          resultSize[0] = 0;
          return;

      }
      try
      {
        hash.update(header, 0, header != null ? header.length : 0);
        hash.update(data, offset, dataSize);
        hmac = hash.finish();
        resultSize[0] = hmac != null ? hmac.length : 0;
        // The whole HMAC is copied before the size is cut, so result[0] must hold the full HMAC.
        // Only the size reported back shrinks to realDigSize; for example, a 20-byte HMAC with
        // realDigSize 10 reports 10.
        SBBufferUtils.sbMove(hmac, 0, result[0], 0, resultSize[0]);
        resultSize[0] = SBUtils.min(resultSize[0], realDigSize);
      }
      finally
      {
        SBUtils.freeAndNil(new Object[] {hash});
        SBUtils.freeAndNil(new Object[] {keymat});
      }
    } finally
    {
      byte[][] tmp;
      tmp = new byte[1][];
      tmp[0] = hmac;
      SBUtils.releaseArray(tmp);
      hmac = tmp[0];
      tmp = new byte[1][];
      tmp[0] = header;
      SBUtils.releaseArray(tmp);
      header = tmp[0];
      tmp = new byte[1][];
      tmp[0] = dig;
      SBUtils.releaseArray(tmp);
      dig = tmp[0];
    }
  }

  /**
   * Checks a record laid out as content, MAC, then padding, where padding exists only when ivSize
   * > 0. Returns true when there is no digest and false for empty data. Records are MACed with the
   * server role because they arrive from the server.
   */
  protected final boolean tls1VerifyMAC(byte[] data, int offset, int dataSize, TSSL3ContentType
          contentType, int epoch, long seqNum) {
    boolean result = false;
    byte[][] calculatedRef = new byte[1][];
    byte[] calculated =  SBUtils.emptyArray();
    int[] calculatedSize = new int[1];
    int realHashSize, ivSize, paddingLen, expectedSize;
    TSBDigestAlgorithm digestAlg = TSBDigestAlgorithm.daNULL;

    try {
      if ((SBDumper.Dumper != null) && (SBDumper.Dumper.getLevel().fpcOrdinal() != 0)) 
        SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(),  "SSLClient", "SBSSLClient", "TElSSLClient", "TLS1VerifyMAC", "Start");

      if (!FSecureHandshake) {
        digestAlg = FTLS1CurrentCipherSuite.DigestAlgorithm;
        realHashSize = (FTLS1CurrentCipherSuite.RealHashSize & 0xff);
        ivSize = (FTLS1CurrentCipherSuite.IVSize & 0xff);
      } else {
        digestAlg = FTLS1PrevCipherSuite.DigestAlgorithm;
        realHashSize = (FTLS1PrevCipherSuite.RealHashSize & 0xff);
        ivSize = (FTLS1PrevCipherSuite.IVSize & 0xff);
      }

      if (digestAlg.fpcOrdinal() == 0) {
        result = true;
        return result;
      }

      if (dataSize == 0)
        return result;

      if (ivSize > 0) {
        /* Get tail of data and determine padding length */
        if (dataSize > 0)
          paddingLen = ((data[offset + dataSize - 1] & 0xff) + 1) & 0xff;
        else
          return result;
      } else
        paddingLen = 0;

      // Sized for the largest digest so any HMAC fits.
      int len = SBSSLClient.TLS1MaxDigestSize;

      calculated = new byte[len];
      if (dataSize - realHashSize - paddingLen < 0) { // The padding data length is more than the record length
        // We still have to perform some computations - just not let attacker know the padding is not valid.
        calculatedRef[0] = calculated;
        calculatedSize[0] = len;
        // The MAC is still computed, over the whole record, so this path does the same work. An
        // expectedSize of 0 makes the size check below fail unless the MAC has no length.
        tls1CalculateMACData(data, offset, dataSize, contentType, TSBRole.sServer, calculatedRef, calculatedSize, epoch, seqNum);
        calculated = calculatedRef[0];
        expectedSize = 0;
        paddingLen = 0;
      } else {
        calculatedRef[0] = calculated;
        calculatedSize[0] = len;
        tls1CalculateMACData(data, offset, dataSize - realHashSize - paddingLen, contentType, TSBRole.sServer, calculatedRef, calculatedSize, epoch, seqNum);
        calculated = calculatedRef[0];
        expectedSize = realHashSize;
      }

      // On a size mismatch a comparison still runs, of the data against itself, and its outcome is
      // discarded; the result stays false.
      if (calculatedSize[0] != expectedSize) {
        SBBufferUtils.compareMem(data, offset, data, offset, SBUtils.min(dataSize, calculatedSize[0]));
        result = false;
      } else
        result = SBBufferUtils.compareMem(data, offset + dataSize - realHashSize - paddingLen, calculated, 0, calculatedSize[0]);
      return result;
    }    finally {
      byte[][] tmp;
      tmp = new byte[1][];
      tmp[0] = calculated;
      SBUtils.releaseArray(tmp);
      calculated = tmp[0];
    }
  }

  /**
   * Fills FTLS1CurrentCipherSuite from the suite tables at index, and fills the returned suite
   * from it through fpcDeepCopy. Out of range, it raises illegal-parameter, closes the connection
   * and returns a default suite.
   */
  protected final TSSL3CipherSuite tls1GetCipherSuiteInternal(int index) {
    TSSL3CipherSuite result = new TSSL3CipherSuite();

    // Every suite table must have at least 238 entries.
    if ((index < 0) || (index > 237))
    {
      doError(SBSSLCommon.convertAlertDescriptionToErrorCode(TSBAlertDescription.adIllegalParameter),true,false);
      doCloseConnection(TSBCloseReason.crError);
      return result;
    }
    
    FTLS1CurrentCipherSuite.First = (byte)(SBSSLClient.TLS1SuitesFirsts[index] & 0xff);
    FTLS1CurrentCipherSuite.Second = (byte)(SBSSLClient.TLS1SuitesSeconds[index] & 0xff);
    FTLS1CurrentCipherSuite.EncryptAlgorithm = SBSSLClient.TLS1SuitesEncryptions[index];
    FTLS1CurrentCipherSuite.DigestAlgorithm = SBSSLClient.TLS1SuitesDigests[index];
    FTLS1CurrentCipherSuite.KeyExchangeAlgorithm = SBSSLClient.TLS1SuitesExchanges[index];
    FTLS1CurrentCipherSuite.Exportable = SBSSLClient.TLS1SuitesExportables[index];
    FTLS1CurrentCipherSuite.HashSize = (byte)(SBSSLClient.TLS1SuitesHashSizes[index] & 0xff);
    // RealHashSize starts equal to HashSize.
    FTLS1CurrentCipherSuite.RealHashSize = (byte)(FTLS1CurrentCipherSuite.HashSize & 0xff);
    FTLS1CurrentCipherSuite.KeySize = (byte)(SBSSLClient.TLS1SuitesKeySizes[index] & 0xff);
    FTLS1CurrentCipherSuite.IVSize = (byte)(SBSSLClient.TLS1SuitesIVSizes[index] & 0xff);
    FTLS1CurrentCipherSuite.Index = SBSSLClient.TLS1Suites[index];
    FTLS1CurrentCipherSuite.SignatureAlgorithm = SBSSLClient.TLS1SuitesSignatures[index];
    FTLS1CurrentCipherSuite.PRFHashAlgorithm = SBSSLClient.TLS1SuitesPRFs[index];
    // encryption algorithms 11..15 are AEAD ciphers
    int encryptOrdinal = FTLS1CurrentCipherSuite.EncryptAlgorithm.fpcOrdinal();
    FTLS1CurrentCipherSuite.AEADCipher = (encryptOrdinal >= 11) && (encryptOrdinal <= 15);
    // These are reset so no values from an earlier suite remain.
    FTLS1CurrentCipherSuite.KeyExchangeGroup = 0;
    FTLS1CurrentCipherSuite.KeyExchangeBits = 0;
    FTLS1CurrentCipherSuite.PublicKeyBits = 0;
    FTLS1CurrentCipherSuite.fpcDeepCopy(result);
    return result;
  }

	// events
	protected TSBCloseConnectionEvent FOnCloseConnection = new TSBCloseConnectionEvent();
	protected TSBSSLCloseSessionEvent FOnCloseSession = new TSBSSLCloseSessionEvent();

	/**
	 * Linear scan of the 238-entry suite tables (indices 0 to 237); a match at index 237 wins
	 * because the match test runs before the bound check.
	 */
	protected final TSSL3CipherSuite tls1GetCipherSuite(byte oc1, byte oc2)
	{
		TSSL3CipherSuite cs1 = new TSSL3CipherSuite();
		int i = -1;
		byte b1 = oc1;
		byte b2 = oc2;
		// Bytes are signed in Java, so both sides are widened to 0..255 before comparing;
		// (byte)0xC0 becomes 192, not -64.
		int oc1i = b1 < 0 ? (b1 + 256) : (int)b1;
		int oc2i = b2 < 0 ? (b2 + 256) : (int)b2;
		while (true)
		{
			i++;

			byte b3 = SBSSLClient.TLS1SuitesFirsts[i];
			int sbs3 = b3 < 0 ? (b3 + 256) : (int)b3;
			byte b4 = SBSSLClient.TLS1SuitesSeconds[i];
			int sbs4 = b4 < 0 ? (b4 + 256) : (int)b4;

			if (oc1i == sbs3 && oc2i == sbs4)
				break;
			if (i >= 237)
			{
				// With no match, index -1 is passed on to tls1GetCipherSuiteInternal.
				i = -1;
				break;
			}
		}
		// The caller gets a deep copy, so changing it leaves the internal entry untouched.
		tls1GetCipherSuiteInternal(i).fpcDeepCopy(cs1);
		return cs1;
	}

	protected final TSSL3CipherSuite tls1GetCipherSuite(short oc) {
		TSSL3CipherSuite cs1 = new TSSL3CipherSuite();
		int i = -1;
		while (true)
		{
			i++;
			if (SBSSLClient.TLS1Suites[i] == oc)
				break;
			if (i >= 237)
			{
				i = -1;
				break;
			}
		}
		tls1GetCipherSuiteInternal(i).fpcDeepCopy(cs1);
		return cs1;
	}

	/**
	 * Rebuilds FTLS1CipherSuites from the enabled suites, keeping only those the crypto provider
	 * supports, in sorted order.
	 */
	protected final void tls1GetCipherSuites() {
		int i = -1;
		int count = 0;

		while (true)
		{
			i++;
			if (getCipherSuite(SBSSLClient.TLS1Suites[i]))
				count++;

			if (i >= 237)
				break;
		}

		TSSL3CipherSuite[] newSuites = new TSSL3CipherSuite[count];
		system.fpc_initialize_array_record(newSuites, 0, new TSSL3CipherSuite());
		// The first pass counts enabled suites only, so this size is an upper bound; it is trimmed
		// once the provider check has run.
		FTLS1CipherSuites = (TSSL3CipherSuite[]) system.fpc_setlength_dynarr_jrecord(FTLS1CipherSuites, newSuites, false);

		if (count > 0)
		{
			i = -1;
			// Starts at -1 because the fill loop pre-increments, so the first write goes to slot
			// 0.
			count = -1;

			ArrayList tmplist = new ArrayList();
			try
			{
				while (true)
				{
					i++;

					// Both tests must pass, so tmplist can hold fewer entries than count.
					if ((getCipherSuite(SBSSLClient.TLS1Suites[i])) && (isCipherSuiteSupportedByCryptoProvider(SBSSLClient.TLS1SuitesEncryptions[i], SBSSLClient.TLS1SuitesDigests[i], SBSSLClient.TLS1SuitesExchanges[i], SBSSLClient.TLS1SuitesSignatures[i])))
						tmplist.add_2(new TElCipherSuiteSortHelper(SBSSLClient.TLS1Suites[i], i, this));

					if (i >= 237)
						break;
				}


				Collections.sort(tmplist, new TCipherSuiteSortFuncClass());

				// i is the last tmplist index; the do-while fills slots 0..i, and the guard skips
				// it when nothing passed the provider check.
				i = tmplist.getCount() - 1;

				if (i >= 0)
					do
					{
						count++;
						// FPrivateIndex maps a sorted entry back to its row in the suite tables.
						FTLS1CipherSuites[count].First = (byte)(SBSSLClient.TLS1SuitesFirsts[((TElCipherSuiteSortHelper)(tmplist.getItem(count))).FPrivateIndex] & 0xFF);
						FTLS1CipherSuites[count].Second = (byte)(SBSSLClient.TLS1SuitesSeconds[((TElCipherSuiteSortHelper)(tmplist.getItem(count))).FPrivateIndex] & 0xFF);
					}
					while (i > count);

				TSSL3CipherSuite[] sortedSuites = new TSSL3CipherSuite[tmplist.getCount()];
				system.fpc_initialize_array_record(sortedSuites, 0, new TSSL3CipherSuite());
				// Trims the array to the number of suites that survived both filters.
				FTLS1CipherSuites = (TSSL3CipherSuite[]) system.fpc_setlength_dynarr_jrecord(FTLS1CipherSuites, sortedSuites, false);
			}
			finally
			{
				{
					Object[] listHolder = new Object[] {tmplist};
					// The list is freed even if sorting or filling throws.
					SBUtils.freeAndNil(listHolder);
					tmplist = (ArrayList) listHolder[0];
				}
			}
		}


	}

	protected final void tls1Negotiate() {
		// Under DTLS the ClientHello goes out as part of a flight, which must be opened before
		// sending and flushed after.
		if (FUseDTLS)
			dtlsInitFlight();

		tls1SendClientHello(false);

		if (FUseDTLS)
			dtlsFlushFlight();
	}

	protected final void tls1SendAlert(TSBAlertLevel level, TSBAlertDescription description) {
		if ((SBDumper.Dumper != null) && SBDumper.Dumper.getLevel().fpcOrdinal() != 0)
			SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "SSLClient", "SBSSLClient", "TElSSLClient", "TLS1SendAlert", "Start");

		// the alert body (level byte, description byte) starts at offset 5 of the output buffer
		if (level.fpcOrdinal() != 0)
			FOutBuffer[5] = 2;
		else
			FOutBuffer[5] = 1;

		// map the description to its wire code
		switch (description.fpcOrdinal())
		{
			case 0:
			{
				FOutBuffer[6] = 0;
				break;
			}
			case 1:
			{
				FOutBuffer[6] = 10;
				break;
			}
			case 2:
			{
				FOutBuffer[6] = 20;
				break;
			}
			case 3:
			{
				FOutBuffer[6] = 21;
				break;
			}
			case 4:
			{
				FOutBuffer[6] = 22;
				break;
			}
			case 5:
			{
				FOutBuffer[6] = 30;
				break;
			}
			case 6:
			{
				FOutBuffer[6] = 40;
				break;
			}
			case 7:
			{
				FOutBuffer[6] = 41;
				break;
			}
			case 8:
			{
				FOutBuffer[6] = 42;
				break;
			}
			case 9:
			{
				FOutBuffer[6] = 43;
				break;
			}
			case 10:
			{
				FOutBuffer[6] = 44;
				break;
			}
			case 11:
			{
				FOutBuffer[6] = 45;
				break;
			}
			case 12:
			{
				FOutBuffer[6] = 46;
				break;
			}
			case 13:
			{
				FOutBuffer[6] = 47;
				break;
			}
			case 14:
			{
				FOutBuffer[6] = 48;
				break;
			}
			case 15:
			{
				FOutBuffer[6] = 49;
				break;
			}
			case 16:
			{
				FOutBuffer[6] = 50;
				break;
			}
			case 17:
			{
				FOutBuffer[6] = 51;
				break;
			}
			case 18:
			{
				FOutBuffer[6] = 60;
				break;
			}
			case 19:
			{
				FOutBuffer[6] = 70;
				break;
			}
			case 20:
			{
				FOutBuffer[6] = 71;
				break;
			}
			case 21:
			{
				FOutBuffer[6] = 80;
				break;
			}
			case 22:
			{
				FOutBuffer[6] = 90;
				break;
			}
			case 23:
			{
				FOutBuffer[6] = 100;
				break;
			}
			case 24:
			{
				FOutBuffer[6] = 110;
				break;
			}
			case 26:
			{
				FOutBuffer[6] = 86;
				break;
			}
			// Ordinal 25 and any ordinal above 26 fall through to 80, the same code ordinal 21
			// gets.
			default:
			{
				FOutBuffer[6] = 80;
				break;
			}
		}

		// version 32 takes the TLS 1.3 record path
		if (FVersion != 32)
			tls1SendEncrypted(TSSL3ContentType.ctAlert, 2, FTLS1ClientEpoch);
		else
			tls13SendEncrypted(TSSL3ContentType.ctAlert, FOutBuffer, 5, 2);


		// a warning-level close_notify closes the connection unless option bit 1 is set
		if (((short)(getOptions() & 1)) == 0 && level.fpcOrdinal() == 0 && description.fpcOrdinal() == 0)
			doCloseConnection(TSBCloseReason.crClose);
	}

	/**
	 * Appends the compressed form of buffer[offset..offset+size) to FCompressionResult. It returns
	 * false on failure unless the exception handler asks for a rethrow.
	 */
	protected final boolean tls1Compress(byte[] buffer, int offset, int size) {	
		if ((SBDumper.Dumper != null) && SBDumper.Dumper.getLevel().fpcOrdinal() != 0)
			SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "SSLClient", "SBSSLClient", "TElSSLClient", "TLS1Compress", "Start");

		boolean result = false;
		int oldSize = FCompressionResult != null ? FCompressionResult.length : 0;

		// outLen carries the reserved capacity in and the compressed size out
		int[] outLen = new int[1];
		// This reserves slack for data that will not shrink: size 1000 gives round(1000.1) + 12 =
		// 1012 bytes.
		int len = (int)(system.fpc_round_real(1.0001 * (double)(size)) + 12);
		outLen[0] = len;
		FCompressionResult = (byte[]) system.fpc_setlength_dynarr_generic(FCompressionResult, new byte[oldSize + len], false, true);


		try
		{
			byte[][] resultHolder = new byte[1][];
			system.fpc_initialize_array_dynarr(resultHolder, 0);
			resultHolder[0] = FCompressionResult;
			SBZlib.compress(FTLS1ZlibOutputCtx, buffer, offset, size, resultHolder, oldSize, outLen);
			FCompressionResult = resultHolder[0];
			len = outLen[0];
			// Shrinks the buffer to the bytes actually produced, keeping earlier content at
			// 0..oldSize.
			FCompressionResult = (byte[]) system.fpc_setlength_dynarr_generic(FCompressionResult, new byte[oldSize + len], false, true);
			result = true;
		}
		catch (java.lang.Exception e)
		{
			if (SBBaseClasses.defaultExceptionHandler(e, getInternalObjectID()))
				throw e;
		}
		return result;
	}

	protected final boolean tls1Decompress(byte[] buffer, int offset, int size)
	{
		try
		{
			if ((SBDumper.Dumper != null) && SBDumper.Dumper.getLevel().fpcOrdinal() != 0)
				SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "SSLClient", "SBSSLClient", "TElSSLClient", "TLS1Decompress", "Start");

			boolean result = false;
			try
			{
				// Each decompressed chunk arrives through zlibOutputFunc, which appends it to
				// FDecompressionResult.
				TSBZLibOutputFunc outputFunc = new TSBZLibOutputFunc(this, "zlibOutputFunc", new Class[] {Class.forName("[B"), int.class, TObject.class});
				SBZlib.decompressEx(FTLS1ZlibInputCtx, buffer, offset, size, outputFunc, null);
				result = true;
			}
			catch (java.lang.Exception e)
			{
				if (SBBaseClasses.defaultExceptionHandler(e, getInternalObjectID()))
					throw e;
			}
			return result;
		}
		catch (Throwable t)
		{
			throw rethrow$(t);
		}
	}

	/**
	 * Grows FDecompressionResult by size and copies the chunk to its end, so output accumulates
	 * across calls. It always returns true.
	 */
	protected final boolean zlibOutputFunc(byte[] buffer, int size, TObject userData)
	{
		boolean result = false;
		int oldsize = FDecompressionResult != null ? FDecompressionResult.length : 0;

		FDecompressionResult = (byte[]) system.fpc_setlength_dynarr_generic(FDecompressionResult, new byte[oldsize + size], false, true);
		SBBufferUtils.sbMove(buffer, 0, FDecompressionResult, oldsize, size);

		result = true;
		return result;
	}

	protected void doReceive(byte[][] buffer, int offset, TSBInteger bytesNeeded)
	{
		// Reset first, so the result is 0 when no handler is set; only positive counts add to the
		// total.
		TSBInteger.assign(0).fpcDeepCopy(bytesNeeded);

		if (FOnReceive.method.code != null)
		{
			FOnReceive.invoke(this, buffer[0], offset, bytesNeeded);

			if (TSBInteger.greater(bytesNeeded, 0))
				FTotalBytesReceived = TSBInteger.assign_2(TSBInteger.plus((int) FTotalBytesReceived, bytesNeeded));
		}
	}

	protected void doSend(byte[] buffer)
	{
		// An empty or null buffer is not passed to the handler, though the byte total is still
		// updated.
		if ((FOnSend.method.code != null) && (buffer != null ? buffer.length : 0) > 0)
		{
			FOnSend.invoke(this, buffer);
		}
		FTotalBytesSent += (buffer != null ? buffer.length : 0);
	}

	protected void doSend(byte[] buffer, int offset, int size)
	{
		if (size > 0)
			if (FOnSendEx.method.code != null)
			{
				FOnSendEx.invoke(this, buffer, offset, size);
			}
			else if (FOnSend.method.code != null)
			{
				if (offset != 0 || (buffer != null ? buffer.length : 0) != size)
				{
					FOnSend.invoke(this, SBBufferUtils.cloneArray(buffer, offset, size));
				}
				else
				{
					FOnSend.invoke(this, buffer);
				}
			}

		FTotalBytesSent += size;
	}

	protected void doData(byte[] buffer)
	{
		if ((SBDumper.Dumper != null) && SBDumper.Dumper.getLevel().fpcOrdinal() != 0)
		{
			SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "SSLClient", "SBSSLClient", "TElSSLClient", "DoData", "Raw application layer data output:");
		}

		if (FOnData.method.code != null)
		{
			FOnData.invoke(this, buffer);
		}
	}

	protected void doData(byte[] buffer, int offset, int size)
	{
		if (size > 0)
			if (FOnDataEx.method.code != null)
			{
				FOnDataEx.invoke(this, buffer, offset, size);
			}

			else if (FOnData.method.code != null)
				if (offset != 0 || (buffer != null ? buffer.length : 0) != size)
				{
					FOnData.invoke(this, SBBufferUtils.cloneArray(buffer, offset, size));
				}
				else
				{
					FOnData.invoke(this, buffer);
				}
	}

	protected void doCloseConnection(TSBCloseReason reason)
	{
		// FActive is cleared before the handler runs, so the handler sees the connection as
		// inactive.
		dtlsStopRetransmissionTimer();

		FActive = false;
		if (FOnCloseConnection.method.code != null)
		{
			FOnCloseConnection.invoke(this, reason);
		}
		// The session event fires only for close reason ordinal 1, and FEnabled is always true at
		// that point.
		if (FEnabled && (reason.fpcOrdinal() == 1) && FOnCloseSession.method.code != null)
		{
			FOnCloseSession.invoke(this, FEnabled);
		}
	}

    protected TElCustomCertStorage FCertStorage;
    protected byte[] FTLS13DHESecret;
    protected TSBChooseCertificateEvent FOnCertificateChoose = new TSBChooseCertificateEvent();
    protected TSBCertificateNeededEvent FOnCertificateNeeded = new TSBCertificateNeededEvent();
    protected TSBSSLCertValidatorPreparedEvent FOnCertValidatorPrepared = new TSBSSLCertValidatorPreparedEvent();
    protected TSBSSLCertValidatorFinishedEvent FOnCertValidatorFinished = new TSBSSLCertValidatorFinishedEvent();
    protected TSBSSLInitSessionEvent FOnInitSession = new TSBSSLInitSessionEvent();
    protected TSBSSLOpenSessionEvent FOnOpenSession = new TSBSSLOpenSessionEvent();

    protected void doOpenConnection() {
        FByteBufferIndex = 0;
        // open resets FSecureHandshake to false, so the first call raises OnOpenConnection. Later
        // calls with it set raise OnCiphersNegotiated.
        if (!FSecureHandshake) {
            if (FOnOpenConnection.method.code != null) {
                FOnOpenConnection.invoke(this);
            }
        } else {
            if (FOnCiphersNegotiated.method.code != null) {
                FOnCiphersNegotiated.invoke(this);
            }
        }
    }

    protected final void doOpenConnectionInternal() {
        FConnectionOpened = true;
        if (FOnOpenSession.method.code != null) {
            FOnOpenSession.invoke(this, FEnabled);
        }
    }

    protected void doCertificateValidate(TElX509Certificate Certificate, TElX509CertificateValidateResult Result) {
        // Start from cvInvalid with reason 0, so a handler that leaves Result untouched rejects
        // the certificate.
        Result.Validity = TSBCertificateValidity.cvInvalid;
        Result.Reason = 0;
        // With no handler this throws error 73740 instead of letting the certificate through
        // unchecked.
        if (FOnCertificateValidate.method.code == null) {
            throw new EElSecureClientError(73740, "Certificate validation handler is not assigned. Please handle the OnCertificateValidateEx or OnCertificateValidate event and implement proper certificate validation code there.");
        }
        FOnCertificateValidate.invoke(this, Certificate, Result);
    }

    protected void doRawPublicKeyValidate(TElPublicKeyMaterial PublicKey, TSBBoolean Accepted) {
        // Accepted defaults to false, so a handler that does not set it rejects the key.
        TSBBoolean.assign(false).fpcDeepCopy(Accepted);
        // With no handler this throws instead of accepting the key unchecked.
        if (FOnRawPublicKeyValidate.method.code == null) {
            throw new EElSecureClientError("Raw Public Key validation handler is not assigned. Please handle the OnRawPublicKeyValidate event and implement proper certificate validation code there.");
        }
        FOnRawPublicKeyValidate.invoke(this, PublicKey, Accepted);
    }

    protected void doCertificateChoose(TElX509Certificate[] CertArray, int[] Index) {
        // -1 means no certificate was chosen; it stays so when no handler is assigned.
        Index[0] = -1;
        if (FOnCertificateChoose.method.code != null) {
            // Index is an out parameter
            int[] chosenIndex = {Index[0]};
            FOnCertificateChoose.invoke(this, CertArray, chosenIndex);
            Index[0] = chosenIndex[0];
        }
    }

    protected void doCertificateNeeded(byte[][] Certificate, int[] CertificateSize, byte[][] PrivateKey, int[] PrivateKeySize, TClientCertificateType CertType) {
        // With no handler, the certificate and key are empty arrays with zero sizes.
        if (FOnCertificateNeeded.method.code == null) {
            CertificateSize[0] = 0;
            PrivateKeySize[0] = 0;
            Certificate[0] = new byte[0];
            PrivateKey[0] = new byte[0];
        } else {
            TElCertificateNeededEventParams Params = new TElCertificateNeededEventParams();
            FOnCertificateNeeded.invoke(this, Params, CertType);
            Certificate[0] = (byte[]) system.fpc_setlength_dynarr_generic(Certificate[0], new byte[Params.CertificateSize], false, true);
            PrivateKey[0] = (byte[]) system.fpc_setlength_dynarr_generic(PrivateKey[0], new byte[Params.PrivateKeySize], false, true);
            SBBufferUtils.sbMove(Params.CertificateBuffer, 0, Certificate[0], 0, CertificateSize[0]);
            SBBufferUtils.sbMove(Params.PrivateKeyBuffer, 0, PrivateKey[0], 0, PrivateKeySize[0]);
            Params.CertificateBuffer = new byte[0];
            Params.PrivateKeyBuffer = new byte[0];
            Params.CertificateBuffer = new byte[0];
            Params.PrivateKeyBuffer = new byte[0];
        }
    }

    protected void doCertificateNeededEx(TElX509Certificate[] Certificate) {
        if (FOnCertificateNeededEx.method.code != null) {
            Certificate[0] = FOnCertificateNeededEx.invoke(this);
        }
    }

    protected void doRawPublicKeyNeeded(TElPublicKeyMaterial[] Key) {
        if (FOnRawPublicKeyNeeded.method.code != null) {
            Key[0] = FOnRawPublicKeyNeeded.invoke(this);
        }
    }

    protected final void doCertValidatorPrepared(TElX509CertificateValidator[] CertValidator, TElX509Certificate Certificate, TSBBoolean DefaultValidation) {
        // Built-in validation stays on unless the handler returns a validator other than the
        // prepared one.
        TSBBoolean.assign(true).fpcDeepCopy(DefaultValidation);
        TElX509CertificateValidator Validator = CertValidator[0];
        if (FOnCertValidatorPrepared.method.code != null) {
            TElX509CertificateValidator newValidator = FOnCertValidatorPrepared.invoke(this, Validator, Certificate);
            TElX509CertificateValidator oldValidator = CertValidator[0];
            // A different validator replaces the prepared one, which is freed, and
            // DefaultValidation becomes false.
            if (oldValidator != newValidator) {
                // the handler supplied its own validator: release the prepared one
                Object[] holder = {oldValidator};
                SBUtils.freeAndNil(holder);
                CertValidator[0] = (TElX509CertificateValidator) holder[0];
                CertValidator[0] = newValidator;
                TSBBoolean.assign(false).fpcDeepCopy(DefaultValidation);
            }
        }
    }

    protected final void doCertValidatorFinished(TElX509CertificateValidator CertValidator, TElX509Certificate Certificate, TElX509CertificateValidateResult Result) {
        if (FOnCertValidatorFinished.method.code != null) {
            FOnCertValidatorFinished.invoke(this, CertValidator, Certificate, Result);
        }
    }

    protected final void doError(int ErrorCode, boolean Remote, boolean Fatal) {
        // A debug line is written only when a dumper exists and its level is non-zero.
        if (SBDumper.Dumper != null && SBDumper.Dumper.getLevel().fpcOrdinal() != 0) {
            SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "SSLClient", "SBSSLClient", "TElSSLClient", "DoError", "Error: " + SBStrUtils.intToStr(ErrorCode));
        }
        if (FOnError.method.code != null) {
            FOnError.invoke(this, ErrorCode, Remote, Fatal);
        }
    }

    /**
     * Closes the connection.
     */
    @Override
    public void close(boolean Silent) {
        enterCS();
        try {
            // A non-silent close of an enabled connection goes through sslNegotiate(false).
            // Otherwise the connection is closed at once.
            if (!Silent) {
                if (!FEnabled) {
                    doCloseConnection(TSBCloseReason.crClose);
                } else {
                    sslNegotiate(false);
                }
            } else {
                FSessionClosed = true;
                doCloseConnection(TSBCloseReason.crClose);
            }
            // The peer chain is freed on both paths while the lock is held, so internalValidate
            // never sees a half-freed chain.
            TElX509CertificateChain chain = FChain;
            if (chain != null) {
                Object[] holder = {chain};
                SBUtils.freeAndNil(holder);
                FChain = (TElX509CertificateChain) holder[0];
            }
        } finally {
            leaveCS();
        }
    }

    /**
     * Opens the SSL/TLS connection.
     */
    @Override
    public void open() {
        if (SBDumper.Dumper != null) {
            SBDumper.Dumper.getLevel().fpcOrdinal();
        }
        // The license check runs before the lock is taken. When a key is set, package 7 or 8 must
        // be included.
        SBUtils.checkLicenseKey();
        if (SBUtils.swSLicenseKeySet() && !SBUtils.swSPackageIncluded(7) && !SBUtils.swSPackageIncluded(8)) {
            throw new EElLicenseError("Your ObnoRix license key doesn't enable the requested functionality. Please check if you have a license for the components that you are trying to use.");
        }
        if (1L - (SBUtils.getTimeLen() & 0xffffffffL) != 0L && FEnabled) {
            SBSSLClient.tickCounter();
        }
        SBRandom.sbRndSeed(SBUtils.emptyArray());
        enterCS();
        try {
            // Every per-connection field is reset here, so a reused client never carries over
            // secrets, hashes, tickets or the peer chain from an earlier session.
            FConnectionInfo.reset();
            FTotalBytesSent = 0L;
            FTotalBytesReceived = 0L;
            FSecureHandshake = false;
            FConnectionOpened = false;
            FRenegotiating = false;
            FCertificateRequestReceived = false;
            FCompressionAlgorithm = 0;
            // Both hash algorithm fields go back to the same 32767 value before each handshake.
            FCertHashAlgorithm = 32767;
            FClientCertHashAlgorithm = 32767;
            FLastClientVerify = SBUtils.emptyArray();
            FLastServerVerify = SBUtils.emptyArray();
            FTLS13CertVerifyHandshakeHash = SBUtils.emptyArray();
            FTLS13FinishedHandshakeHash = SBUtils.emptyArray();
            FTLS13CertReqCtx = SBUtils.emptyArray();
            FTLS13PSKSecret = SBUtils.emptyArray();
            FTLS13DHESecret = SBUtils.emptyArray();
            Object[] holder = {FChain};
            SBUtils.freeAndNil(holder);
            FChain = (TElX509CertificateChain) holder[0];
            FClientCertificates.clear();
            FClientRawKeys.clear();
            FTLS13SessionTickets.clear();
            // Clearing and then disabling all peer extensions means none from an earlier session
            // still counts as received.
            FPeerExtensions.clear();
            FPeerExtensions.disableAll();
            FExtensions.clearAcceptableCAs();
            FPSKIdentityHint = new byte[0];
            FHandshakeSpool = new byte[0];
            resetCryptos();
            finalizeZlib();
            FSessionTicket = new byte[0];
            FEarlyDataDelivered = false;
            // OnInitSession fires after the reset and before any negotiation starts.
            if (FOnInitSession.method.code != null) {
                FOnInitSession.invoke(this, FEnabled);
            }
            // Plaintext mode is active and open at once. FSecureHandshake is false here, so
            // doOpenConnection raises OnOpenConnection, and then OnOpenSession gets false.
            if (!FEnabled) {
                FActive = true;
                FConnectionOpened = true;
                FConnectionInfo.initializeNonSecure();
                doOpenConnection();
                if (FOnOpenSession.method.code != null) {
                    FOnOpenSession.invoke(this, false);
                }
            } else {
                FNegotiationFailed = false;
                // The maximum fragment length is reset to 2048 on every secure open.
                FMaxFragmentLength = 2048;
                if (FUseDTLS) {
                    // Bit 0x10 is removed from the enabled versions whenever DTLS is used, so it
                    // is never offered over DTLS.
                    FVersions &= ~0x10;
                    if (FDTLSRetransmissionTimer != null) {
                        FDTLSRetransmissionTimer.setInterval(getTimerValue());
                    }
                    // Both DTLS packet windows are reset so a new handshake does not reuse replay
                    // state from the previous one.
                    dtlsResetPacketWindow();
                    dtlsResetPrevPacketWindow();
                }
                sslNegotiate(true);
            }
        } finally {
            leaveCS();
        }
    }

    /**
     * The cipher suite currently active in the connection.
     */
    protected final short getActiveCipherSuite() {
        // Version 1 reads the SSL2 suite and version 2 the SSL3 suite. Any other version with none
        // of bits 0x3c set yields 0.
        if (FVersion == 1) {
            return FSSL2CurrentCipherSuite.Index;
        } else if (FVersion == 2) {
            return FSSL3CurrentCipherSuite.Index;
        } else if ((FVersion & 0x3c) == 0) {
            return (short) 0;
        } else {
            return FTLS1CurrentCipherSuite.Index;
        }
    }

    public final short getCipherSuite() { return getActiveCipherSuite(); }

    /**
     * Indicates whether the connection can be resumed.
     */
    public final boolean getCanResume() {
        // For any version except 32, resumability is the FSessionClosed flag, and close sets it
        // only on the silent path. For version 32 it depends on held session tickets, which open
        // clears.
        if (FVersion != 32) {
            return FSessionClosed;
        } else {
            return FTLS13SessionTickets.getCount() > 0;
        }
    }

    /**
     * Validates the certificate chain.
     * @param Status Upon return, contains the status of the validation process.
     * @param FailureIndex Upon return, contains the index of the certificate which failed validation.
     */
    public final void internalValidate(TSBCertificateValidity[] Status, int[] FailureIndex) {
        TElCertificateValidityInfo info = new TElCertificateValidityInfo();
        // The lock is held during the whole validation because close and open free FChain.
        enterCS();
        try {
            if (FCertStorage != null) {
                TElX509CertificateChain chain = FChain;
                // A missing storage or an empty chain falls through to cvStorageError, and
                // FailureIndex is then left unchanged.
                if (chain != null && chain.getCount() > 0) {
                    int[] failureIndex = {FailureIndex[0]};
                    TSBCertificateValidity validity = FChain.validate(failureIndex, SBDateUtils.dateTimeFromOADate(0.0));
                    FailureIndex[0] = failureIndex[0];
                    Status[0] = validity;
                    // A chain result with a non-zero ordinal is returned as it is, with the
                    // chain's own failure index.
                    if (validity.fpcOrdinal() != 0) {
                        return;
                    }
                    // the chain's root is then checked against the trusted storage
                    FCertStorage.validate(FChain.getCertificate(FChain.getCount() - 1), SBDateUtils.dateTimeFromOADate(0.0))
                            .fpcDeepCopy(info);
                    // After the storage check, FailureIndex holds the storage's Reason value, not
                    // a certificate index.
                    Status[0] = info.Validity;
                    FailureIndex[0] = info.Reason;
                    return;
                }
            }
            Status[0] = TSBCertificateValidity.cvStorageError;
        } finally {
            leaveCS();
        }
    }

  // Session resumption, joining another client's session state, cipher renegotiation
  // and resetting of the client state.
  /**
   * Restarts the handshake on a connection that already has state. Counters, client certificates,
   * the handshake spool and all TLS 1.3 secrets are cleared first, so nothing from the previous
   * exchange is carried into the new hello.
   */
  public final void resume() {
    SBUtils.checkLicenseKey();
if (SBUtils.swSLicenseKeySet()) if ((!SBUtils.swSPackageIncluded(7)) &&  (!SBUtils.swSPackageIncluded(8)))
      throw new EElLicenseError("Your ObnoRix license key doesn't enable the requested functionality. Please check if you have a license for the components that you are trying to use.");
    
    if (1L - (SBUtils.getTimeLen() & 0xffffffffL) != 0L && FEnabled) {
      SBSSLClient.tickCounter();
    }
    
    // The lock is released in finally, so it is also freed when "Cannot renegotiate" is thrown
    // below.
    enterCS();
    try {
      FTotalBytesSent = 0;
      FTotalBytesReceived = 0;
      FConnectionOpened = false;
      FSecureHandshake = false;

      FClientCertificates.clear();
      FClientRawKeys.clear();
      FExtensions.clearAcceptableCAs();
      FPSKIdentityHint = new byte[0];
      
      FHandshakeSpool = new byte[0];
      
      FTLS13CertVerifyHandshakeHash = SBUtils.emptyArray();
      FTLS13FinishedHandshakeHash = SBUtils.emptyArray();
      FTLS13CertReqCtx = SBUtils.emptyArray();
      FTLS13PSKSecret = SBUtils.emptyArray();
      FTLS13DHESecret = SBUtils.emptyArray();
      FTLS13MasterKeyHandshakeHash = SBUtils.emptyArray();
      FTLS13MasterKeyHandshakeMsgs = SBUtils.emptyArray();
      FTLS13ResMasterHandshakeMsgs = SBUtils.emptyArray();
      FTLS13ClientTrafficSecret = SBUtils.emptyArray();
      FTLS13ServerTrafficSecret = SBUtils.emptyArray();
      FTLS13ExporterMasterSecret = SBUtils.emptyArray();
      FTLS13ResMasterSecret = SBUtils.emptyArray();
      FTLS13CertReqCtx = SBUtils.emptyArray();
      FEarlyDataDelivered = false;
      
      // For version 32, peer extensions and any earlier certificate request are forgotten, and the
      // record version is set back to 3.3 before the new hello goes out.
      if (FVersion == 32) {
        FPeerExtensions.clear();
        FPeerExtensions.disableAll();
        FSSLVersion.Major = 3;
        FSSLVersion.Minor = 3;
        FCertificateRequestReceived = false;
        FConnectionInfo.setClientAuthRequested(false);
      }
      
      if (FUseDTLS) {
        FTLS1ClientSeqNum = 0;
        FTLS1ServerSeqNum = 0;
        FTLS1PrevClientSeqNum = 0;
        FDTLSCookie = new byte[0];
        FTLS1ClientEpoch = 0;
        FTLS1ServerEpoch = 0;
        FDTLSHandshakeMessageSeq = 0;
        // -1 means no incoming handshake message has been seen yet, while the outgoing sequence
        // starts again at 0.
        FDTLSIncomingHandshakeMessageSeq = -1;
        FDTLSHelloVerifyRequestReceived = false;
        
        // The timer may not exist yet. When it does, its interval is set back to getTimerValue()
        // so retransmission starts from the base delay.
        if (FDTLSRetransmissionTimer != null) {
          FDTLSRetransmissionTimer.setInterval(getTimerValue());
        }
      }
      
      if (FUseDTLS) {
        dtlsResetPacketWindow();
        dtlsResetPrevPacketWindow();
      }
      
      // Fires after the reset and before the enabled check, so the handler always sees cleared
      // state and the current FEnabled value.
      TSBSSLInitSessionEvent event;
      event = FOnInitSession;
      if (event.method.code != null) {
        event.invoke(this, FEnabled);
      }
      
      // With encryption disabled there is no handshake: the connection is marked open straight
      // away and the open-session event fires immediately.
      if (!FEnabled) {
        FActive = true;
        FConnectionOpened = true;
        FConnectionInfo.initializeNonSecure();
        doOpenConnection();
        
        TSBSSLOpenSessionEvent event1;
        event1 = FOnOpenSession;
        if (event1.method.code != null) {
          event1.invoke(this, FEnabled);
        }
      } else {
        // Only version 32 or a session marked closed may be resumed. join sets FSessionClosed, so
        // a joined client always passes this check.
        if (!((FVersion == 32) || FSessionClosed)) {
  			throw new EElSecureClientError("Cannot renegotiate");
  		    }
  		    
        // The handshake buffer indices go back to 0 so the new hello is buffered from the start.
        FRenegotiating = true;
        FByteHandshakeBufferIndex = 0;
        FHandshakeBufferCHSHIndex = 0;
        
        switch (FVersion) {
          case 1:
            ssl2SendClientHello();
            break;
          case 2:
            ssl3SendClientHello();
            break;
          case 4:
          case 8:
          case 16:
            // For these versions over DTLS, the hello is collected in a flight and flushed as one.
            // Version 32 sends it without a flight. Any other version value sends nothing, but
            // still leaves FRenegotiating set.
            if (FUseDTLS) {
              dtlsInitFlight();
            }
            tls1SendClientHello(false);
            if (FUseDTLS) {
              dtlsFlushFlight();
            }
            break;
          case 32:
            tls1SendClientHello(false);
            break;
          default:
            break;
        }
      }
    } finally {
      leaveCS();
    }
    }

  /**
   * Copies session parameters from source so that a later resume can reuse its session. Only this
   * client's lock is taken, so source must not change while join runs.
   */
  public final void join(TElSSLClient source) {
    SBUtils.checkLicenseKey();
if (SBUtils.swSLicenseKeySet()) if ((!SBUtils.swSPackageIncluded(7)) &&  (!SBUtils.swSPackageIncluded(8)))
      throw new EElLicenseError("Your ObnoRix license key doesn't enable the requested functionality. Please check if you have a license for the components that you are trying to use.");
    
    enterCS();
    try {
      FVersion = source.getCurrentVersion();
      FVersions = source.getVersions();
      source.FSSLVersion.fpcDeepCopy(FSSLVersion);
      FSessionClosed = true;
      FSessionTicket = SBBufferUtils.cloneArray(source.FSessionTicket);
      // Stateless mode and server name are copied only when source has them enabled. Otherwise
      // this client's own settings stay.
      if (source.getExtensions().getStatelessTLS()) {
        getExtensions().setStatelessTLS(true);
      }
      
      if (source.getExtensions().getServerName().getEnabled()) {
        getExtensions().getServerName().assign(source.getExtensions().getServerName());
      }
      
      // Copies all 242 cipher suite entries, indices 0 through 241.
      for (int i = 0; i <= 241; i++) {
        setCipherSuite((short) i, source.getCipherSuite((short) i));
      }
      
      FTLS13SessionTickets.assign(source.FTLS13SessionTickets);
      FExtensions.getPSKExchangeModes().assign(source.getExtensions().getPSKExchangeModes());
      
      if (source.getCurrentVersion() == 1) {
        ssl2Initialize();
        // A null source array copies as zero length.
        FSSL2SessionID = SBStrUtils.copy(source.FSSL2SessionID, 0, source.FSSL2SessionID != null ? source.FSSL2SessionID.length : 0);
        FSSL2MasterKey = SBStrUtils.copy(source.FSSL2MasterKey, 0, source.FSSL2MasterKey != null ? source.FSSL2MasterKey.length : 0);
        
        source.FSSL2CurrentCipherSuite.fpcDeepCopy(FSSL2CurrentCipherSuite);
      } else {
        switch (FVersion) {
          case 2:
            // The destination is resized to the source ID length (0 when null) before the bytes
            // are moved.
            FSSL3SessionID = (byte[]) system.fpc_setlength_dynarr_generic(FSSL3SessionID, new byte[source.FSSL3SessionID != null ? source.FSSL3SessionID.length : 0], false, true);
            SBBufferUtils.sbMove(source.FSSL3SessionID, 0, FSSL3SessionID, 0, (FSSL3SessionID != null ? FSSL3SessionID.length : 0));
            // Moves exactly 48 bytes, so both master secret buffers must already hold at least 48.
            // reset does not touch these buffers.
            SBBufferUtils.sbMove(source.FSSL3MasterSecret, 0, FSSL3MasterSecret, 0, 48);
            source.FSSL3CurrentCipherSuite.fpcDeepCopy(FSSL3CurrentCipherSuite);
            ssl3Init();
            break;
          case 4:
          case 8:
          case 16:
          case 32:
            FTLS1SessionID = (byte[]) system.fpc_setlength_dynarr_generic(FTLS1SessionID, new byte[source.FTLS1SessionID != null ? source.FTLS1SessionID.length : 0], false, true);
            SBBufferUtils.sbMove(source.FTLS1SessionID, 0, FTLS1SessionID, 0, (FTLS1SessionID != null ? FTLS1SessionID.length : 0));
            SBBufferUtils.sbMove(source.FTLS1MasterSecret, 0, FTLS1MasterSecret, 0, 48);
            source.FTLS1CurrentCipherSuite.fpcDeepCopy(FTLS1CurrentCipherSuite);
            FMaxFragmentLength = source.FMaxFragmentLength;
            // Replaces the version set copied from source.getVersions() with the current version
            // alone.
            this.FVersions = this.FVersion;
            tls1Init();
            break;
            
        }
        
      }
      
    } finally {
      leaveCS();
    }
    return;
  }

  /**
   * Requires an active session and any version other than 1.
   */
  public final void renegotiateCiphers() {
    if (!getActive())
      throw new EElSecureClientError("Session closed, ciphers cannot be renegotiated");
    
    if (FVersion == 1)
      throw new EElSecureClientError("Action is unsupported by current protocol version");
    
    enterCS();
    try {    
      // On the version 32 path with encryption on, this is a key update, not a new hello. It
      // returns before any handshake state is cleared.
      if (getEnabled() && (FVersion == 32))
      {
      if (FTLS1State.fpcOrdinal() != 12)
        throw new EElSecureClientError("Invalid protocol state");
  
        // The request goes out before the outbound keys change, so it is sent under the keys the
        // peer still expects.
        tls13SendKeyUpdateRequest(true);
        tls13UpdateOutboundKeys();
        return;
      }
      
      FClientCertificates.clear();
      FClientRawKeys.clear();
      FExtensions.clearAcceptableCAs();
      FPSKIdentityHint = new byte[0];
      FHandshakeSpool = new byte[0];
      FPeerExtensions.clear();
      FPeerExtensions.disableAll();
      FDTLSHandshakeMessageSeq = 0;
      FDTLSCookie = new byte[0];
      // Unlike resume, this marks the handshake as secure and clears FRenegotiating.
      FSecureHandshake = true;
      FByteHandshakeBufferIndex = 0;
      FRenegotiating = false;
      
      if (!FEnabled) {
        FActive = true;
        FConnectionOpened = true;
        FConnectionInfo.initializeNonSecure();
        doOpenConnection();
      } else {
        switch (FVersion) {
          case 2:
            ssl3GetCipherSuites();
            ssl3SendClientHello();
            break;
          case 4:
          case 8:
          case 16:
          {
      		// When the real and nominal hash sizes match (compared as unsigned bytes), the current
      		// suite does not truncate its MAC. Truncated HMAC is then no longer offered.
      		if ((FTLS1CurrentCipherSuite.RealHashSize & 0xff) == (FTLS1CurrentCipherSuite.HashSize & 0xff)) {
      		  FExtensions.getTruncatedHMAC().setEnabled(false);
      			}
      		    
      		tls1GetCipherSuites();
            
            if (FUseDTLS) {
              if (FDTLSRetransmissionTimer != null) {
                FDTLSRetransmissionTimer.setInterval(getTimerValue());
              }
              
              dtlsInitFlight();
            }
            // Version 2 and 4/8/16 send a new hello. Other values, including version 32 with
            // encryption off, reach only the non-secure branch or nothing.
            tls1SendClientHello(false);
            if (FUseDTLS) {
              dtlsFlushFlight();
            }
            break;
          }
          default:
            break;
        }
      }
    } finally {
      leaveCS();
    }
  }

  /**
   * Runs the base reset first, then clears every per-connection secret and cache. Key material
   * objects are cleared in place rather than replaced.
   */
  @Override
  public void reset() {
    super.reset();
    
    FSSLServerVersion.Major = 0;
    FSSLServerVersion.Minor = 0;
    FConnectionOpened = false;
    FIsShuttingDown = false;
    FRSAParams.clear();
    FDHParams.clear();
    FDSSParams.clear();
    FSRPParams.clear();
    FECParams.clear();
    FECKey = new byte[0];
    FECCurve = 25088;
    FCertificateRequestReceived = false;
    FSSL2Challenge = new byte[0];
    FSSL2ClientReadKey = new byte[0];
    FSSL2ClientSequenceNumber = 0;
    FSSL2ClientWriteKey = new byte[0];
    FSSL2ConnectionID = new byte[0];
    FSSL2MasterKey = new byte[0];
    FSSL2ServerCertificate = new byte[0];
    FSSL2CertificateChallengeData = new byte[0];
    FSSL2PaddingLength = 0;
    FSSL2SessionID = new byte[0];
    FInputGCMNonce = new byte[0];
    FSSL3DHPreMasterSecret = new byte[0];
    FSSL3EncryptedPreMasterSecret = new byte[0];
    FSSL3ClientWriteMACSecret = new byte[0];
    FSSL3ServerWriteMACSecret = new byte[0];
    FSSL3TempServerWriteMACSecret = new byte[0];
    FSSL3ClientWriteKey = new byte[0];
    FSSL3ServerWriteKey = new byte[0];
    FSSL3ClientWriteIV = new byte[0];
    FSSL3ServerWriteIV = new byte[0];
    FTLS1SessionID = new byte[0];
    FTLS1DHPreMasterSecret = new byte[0];
    FTLS1ECPreMasterSecret = new byte[0];
    FTLS1PSKPreMasterSecret = new byte[0];
    FTLS1ClientWriteMACSecret = new byte[0];
    FTLS1ServerWriteMACSecret = new byte[0];
    FTLS1TempServerWriteMACSecret = new byte[0];
    FTLS1PrevClientWriteMACSecret = new byte[0];
    FTLS1PrevServerWriteMACSecret = new byte[0];
    FTLS1ClientWriteKey = new byte[0];
    FTLS1ServerWriteKey = new byte[0];
    FTLS1ClientWriteIV = new byte[0];
    FTLS1ServerWriteIV = new byte[0];
    FKeyAvailable = false;
    FNegotiationFailed = false;
    FExtensions.clear();
    FExtensions.disableAll();
    FPeerExtensions.clear();
    FPeerExtensions.disableAll();
    FHandshakeSpool = new byte[0];
    FDTLSCookie = new byte[0];
    FDTLSHandshakeCache = new byte[0];
    FClientHelloCache = new byte[0];
    FCertHashAlgorithm = 32767;
    FClientCertHashAlgorithm = 32767;
    FClientCertSigAlgorithm = TSBSignatureAlgorithm.saAnonymous;
    FSessionTicket = new byte[0];
    FLastClientVerify = new byte[0];
    FLastServerVerify = new byte[0];
  }

    @Override
    public byte[] generateExporter(byte[] label, byte[] context, int outputSize)
    {
        byte[] result;
        // The TLS 1.3 exporter uses the exporter master secret and the hash of the context.
        // Versions other than 32, 4, 8 and 16 return an empty array.
        if (FVersion == 32) {
            // TLS 1.3 exporter
        	int digest = SBSSLCommon.convertSSLDigestAlgorithm(FTLS1CurrentCipherSuite.DigestAlgorithm);
            byte[] derivedSecret = tls13DeriveSecret(digest, FTLS13ExporterMasterSecret, label, SBUtils.emptyArray());
            // A null context is hashed as zero bytes.
            result = hkdfExpandLabel(digest, derivedSecret, SBStrUtils.strToUTF8("exporter"),
                    TElHashFunction.hash(TElHashFunction.class, digest, context, 0, (context != null) ? context.length : 0), outputSize);
        }
        else if ((FVersion != 4) && (FVersion != 8) && (FVersion != 16))
            result = SBUtils.emptyArray();
        else
        {
            int contextLength = (context != null) ? context.length : 0;
            // Null and zero-length context are treated alike: the seed is just the two randoms,
            // with no length field.
            if (contextLength <= 0) {
                byte[] seed = new byte[64];
                SBBufferUtils.sbMove(FTLS1ClientRandom, 0, seed, 0, 32);
                SBBufferUtils.sbMove(FTLS1ServerRandom, 0, seed, 32, 32);

                result = tls1PRF(SBBufferUtils.cloneArrayPtr(FTLS1MasterSecret, 0,
                        (FTLS1MasterSecret != null) ? FTLS1MasterSecret.length : 0), label, seed, outputSize);
            }
            else
            {
                // client random, server random and the 16-bit context length
                byte[] seed = new byte[66];
                SBBufferUtils.sbMove(FTLS1ClientRandom, 0, seed, 0, 32);
                SBBufferUtils.sbMove(FTLS1ServerRandom, 0, seed, 32, 32);
                // The context length is written big-endian. For 300 bytes, seed[64] = 0x01 and
                // seed[65] = 0x2C.
                seed[64] = (byte)((contextLength >>> 8) & 0xff);
                seed[65] = (byte)(contextLength & 0xff);
                result = tls1PRF(SBBufferUtils.cloneArrayPtr(FTLS1MasterSecret, 0,
                        (FTLS1MasterSecret != null) ? FTLS1MasterSecret.length : 0), label,
                        SBBufferUtils.sbConcatArrays(seed, context), outputSize);
            }
        }
        return result;
    }

	protected final void copyClientCertificates() {
		FClientCertificates.clear();
		if (FClientCertStorage.getChainCount() > 0) {
			// Only the first chain in the storage is used. The built chain is freed once its
			// certificates are imported.
			TElX509CertificateChain vChain = FClientCertStorage.buildChain(0);
			FClientCertificates.importFrom(vChain);
			Object[] chainHolder = new Object[]{ vChain };
			SBUtils.freeAndNil(chainHolder);
		}
        // The same private-key rule as requestCertificateChain applies.
        if (FClientCertificates.getCount() > 0 &&
            !FClientCertificates.getCertificate(0).getPrivateKeyExists() &&
                FRemoteSigningParams.getCertificateIndex() < 0)
            FClientCertificates.clear();
	}

	protected final void copyClientRawKeys() {
        FClientRawKeys.clear();
        if (FClientRawKeyStorage.getCount() > 0)
            FClientRawKeys.importFrom(FClientRawKeyStorage);
    	
	}

    protected final int requestCertificateChain() {
        TElX509Certificate cert = null;

        FClientCertificates.clear();
        
        TElX509Certificate[] certHolder = new TElX509Certificate[]{ cert };
        doCertificateNeededEx(certHolder);
        cert = certHolder[0];

        if ((cert != null) && (cert.getChain() != null))
        {
            // A certificate with a chain supplies the whole list, and the callback is not asked
            // again.
            FClientCertificates.importFrom(cert.getChain());
            cert = null;
        }

        // Otherwise the callback is repeated, one certificate per call, until it returns null.
        while (cert != null)
        {
            FClientCertificates.add(cert, true);


            certHolder = new TElX509Certificate[]{ null };
            doCertificateNeededEx(certHolder);
            cert = certHolder[0];
        }

        // A leaf without a private key is kept only when remote signing has a certificate index of
        // 0 or more. Otherwise the list is emptied and 0 is returned.
        if ((FClientCertificates.getCount() > 0) &&
            !FClientCertificates.getCertificate(0).getPrivateKeyExists() &&
                (FRemoteSigningParams.getCertificateIndex() < 0))
            FClientCertificates.clear();

        return FClientCertificates.getCount();
    }

	protected final int requestRawKeyStorage() {
		TElPublicKeyMaterial pkm = null;
		FClientRawKeys.clear();
		TElPublicKeyMaterial[] pkmHolder = new TElPublicKeyMaterial[]{ pkm };
		doRawPublicKeyNeeded(pkmHolder);
		pkm = pkmHolder[0];
		
		if (pkm != null) {
			FClientRawKeys.add(pkm);
			pkm = null;			
		}
		
		while (pkm != null)
		{
			FClientRawKeys.add(pkm);

			pkm = null;
			pkmHolder = new TElPublicKeyMaterial[]{ pkm };
			doRawPublicKeyNeeded(pkmHolder);
			pkm = pkmHolder[0];
		}

		return FClientRawKeys.getCount();
	}

	protected final boolean processAcceptableCAs(byte[] buffer, int start, int length) {
		int len2 = 0;
		byte status = 0;
		boolean result = false;
		// The list is a 2-byte total length followed by entries, each a 2-byte length and an
		// encoded name. The declared total must fit inside length, which keeps every index read
		// below in bounds.
		if (((length >= 2)) && (2 + (((((buffer[start + 0] & 0xFF) << 8)) | ((buffer[start + 1] & 0xFF) & 0xFF))) <= length))
		{
			int tlen = (((((buffer[start + 0] & 0xFF) << 8)) | ((buffer[start + 1] & 0xFF) & 0xFF)));
			int index = 2;
			while (tlen > 0)
			{
				if (tlen < 2) {
					return result;
				}
				len2 = (((((buffer[start + index + 0] & 0xFF) << 8)) | ((buffer[start + index + 1] & 0xFF) & 0xFF)));
				index = index + 2;
				tlen = tlen - 2;

				if (tlen < len2) {
					return result;
				}
				TElRelativeDistinguishedName name = new TElRelativeDistinguishedName();
				// The name is added before it is parsed. A name that fails to parse stays in the
				// list when false is returned.
				FExtensions.addAcceptableCAs(name);
				TElASN1ConstrainedTag tag = TElASN1ConstrainedTag.createInstance();
				try
				{
					if (tag.loadFromBuffer(buffer, start + index, len2)) {
						if (tag.getField(0).getIsConstrained() && name.loadFromTag((TElASN1ConstrainedTag)(tag.getField(0)), false)) {
							status = 0;
						}
						else {
							status = 2;
						}
					}
					else {
						status = 2;
					}
				}
				finally
				{
					Object[] tagHolder = new Object[]{ tag };
					SBUtils.freeAndNil(tagHolder);
				}

				if (status != 0) {
					return result;
				}

				index = index + len2;
				tlen = tlen - len2;
			}

			// An empty list (total length 0) also returns true.
			return true;
		}

		return result;
	}

	protected final byte[] requestKey(byte[] context, byte[][] crl, TSBInteger ok) {
		byte[] result;
		byte[] res = new byte[0];
		try
		{
			res = new byte[0];
			if (FOnKeyNeeded.method.code != null) {
				res = FOnKeyNeeded.invoke(this, SBStrUtils.utf8ToStr(context), crl, ok);
			}

			if (((res != null) ? res.length : 0) <= 0) {
				result = SBUtils.emptyArray();
			}
			else {								
				// The key is copied into a new array because res is released in the finally block.
				// No handler, or a null or empty handler result, gives an empty array.
				result = new byte[(res != null) ? res.length : 0];
				SBBufferUtils.sbMove(res, 0, result, 0, ((result != null) ? result.length : 0));
			}
		}
		finally
		{
			byte[][] resHolder = new byte[][]{ res };
			SBUtils.releaseArray(resHolder);
		}

		return result;
	}

	protected final boolean doRenegotiationRequest() {
        TSBBoolean result = new TSBBoolean();
        // With no handler attached, renegotiation is accepted.
        TSBBoolean.assign(true).fpcDeepCopy(result);
        if (FOnRenegotiationRequest.method.code != null) {
        	FOnRenegotiationRequest.invoke(this, result);
        }
        return TSBBoolean.assign(result);
	}

    protected final byte[] tls13CalculateSharedDHESecret()
    {
        TElSSLKeyShareInfo kshare;
        byte[] result = SBUtils.emptyArray();

        // Both sides must have the key share extension enabled; otherwise no secret is produced.
        if (!FPeerExtensions.getKeyShare().getEnabled() || !FExtensions.getKeyShare().getEnabled())
            return result;

        int i = 0;
        kshare = null;

        // keep only the first key share matching the server's group, release the rest
        while (FKeyShareInfos.getCount() > i)
        {
            // Entries are removed in place, so i advances only when an entry is kept. The first
            // share matching the server's group is kept; every other share, including later ones
            // for the same group, is released and removed.
            if ((kshare != null) || (FPeerExtensions.getKeyShare().getShare().getNamedGroup() != ((TElSSLKeyShareInfo)FKeyShareInfos.getItem(i)).getKexAlgorithm()))
            {
                SBSSLCommon.sslEnvironment().getKeyShareProvider().releaseKeyShare(((TElSSLKeyShareInfo)FKeyShareInfos.getItem(i)));
                FKeyShareInfos.removeAt(i);
                continue;
            }
            else
            {
                kshare = ((TElSSLKeyShareInfo)FKeyShareInfos.getItem(i));
            }
            i++;
        }

        if (kshare == null)
            return result;

        // Groups 1..30 take the ECDHE path and 256..260 the FFDHE path. A suite whose key exchange
        // ordinal is 5 becomes the PSK variant of each.
        if ((kshare.getKexAlgorithm() >= 1) && (kshare.getKexAlgorithm() <= 30))
        {
            result = tls13CalculateSharedECDHESecret(kshare, FPeerExtensions.getKeyShare().getShare());
            FTLS1CurrentCipherSuite.KeyExchangeGroup = kshare.getKexAlgorithm();
            if (FTLS1CurrentCipherSuite.KeyExchangeAlgorithm.fpcOrdinal() != 5)
                FTLS1CurrentCipherSuite.KeyExchangeAlgorithm = TSBKeyExchangeAlgorithm.kaECDHE_ECDSA;
            else
                FTLS1CurrentCipherSuite.KeyExchangeAlgorithm = TSBKeyExchangeAlgorithm.kaECDHE_PSK;
        }
        else if ((kshare.getKexAlgorithm() >= 256) && (kshare.getKexAlgorithm() <= 260))
        {
            result = tls13CalculateSharedFFDHESecret(kshare, FPeerExtensions.getKeyShare().getShare());
            FTLS1CurrentCipherSuite.KeyExchangeGroup = kshare.getKexAlgorithm();
            if (FTLS1CurrentCipherSuite.KeyExchangeAlgorithm.fpcOrdinal() != 5)
                FTLS1CurrentCipherSuite.KeyExchangeAlgorithm = TSBKeyExchangeAlgorithm.kaDHE;
            else
                FTLS1CurrentCipherSuite.KeyExchangeAlgorithm = TSBKeyExchangeAlgorithm.kaDHEPSK;
        }
        else
        {
            // Any other group leaves the result empty, so the bits below are looked up for group
            // 0.
            FTLS1CurrentCipherSuite.KeyExchangeGroup = 0;
        }

        FTLS1CurrentCipherSuite.KeyExchangeBits =
            SBSSLCommon.getKeyExchangeNamedGroupBits(FTLS1CurrentCipherSuite.KeyExchangeGroup);

        return result;
    }

    protected final void tls13CalculateEncryptionKeys(TSBTLS13SecrecyLevel secrecyLevel,
        boolean clientSide, boolean serverSide)
    {
        byte[] clientTrafficSecret, serverTrafficSecret;
        clientTrafficSecret = new byte[0];
        serverTrafficSecret = new byte[0];

        byte[] psk = FTLS13PSKSecret;
        byte[] dhSecret;
        // The shared secret is computed once and cached. If it comes back empty (no matching key
        // share), it is computed again on each later call.
        if (((FTLS13DHESecret != null) ? FTLS13DHESecret.length : 0) == 0)
            FTLS13DHESecret = tls13CalculateSharedDHESecret();
        dhSecret = FTLS13DHESecret;
        int digest = SBSSLCommon.convertSSLDigestAlgorithm(FTLS1CurrentCipherSuite.DigestAlgorithm);
        byte[] principalSecret = tls13DerivePrincipalSecret(secrecyLevel, digest, psk, dhSecret);

        byte[] chHash;
        switch (secrecyLevel.fpcOrdinal())
        {
            // Handshake secrets use the transcript only up to FHandshakeBufferCHSHIndex, not the
            // whole buffer.
            case 1:
                // handshake traffic secrets
                chHash = SBBufferUtils.cloneArray(FByteHandshakeBuffer, 0, FHandshakeBufferCHSHIndex);
                if (clientSide)
                {
                    clientTrafficSecret = tls13DeriveSecret(digest, principalSecret,
                        SBStrUtils.strToUTF8("c hs traffic"), chHash);
                }

                if (serverSide)
                {
                    serverTrafficSecret = tls13DeriveSecret(digest, principalSecret,
                        SBStrUtils.strToUTF8("s hs traffic"), chHash);
                }

                break;
            case 2:
            {
                // application traffic secrets
                chHash = SBBufferUtils.cloneArray(FTLS13MasterKeyHandshakeMsgs);
                if (clientSide)
                {
                    clientTrafficSecret = tls13DeriveSecret(digest, principalSecret,
                        SBStrUtils.strToUTF8("c ap traffic"), chHash);
                }

                if (serverSide)
                {
                    serverTrafficSecret = tls13DeriveSecret(digest, principalSecret,
                        SBStrUtils.strToUTF8("s ap traffic"), chHash);
                }

                // The resumption secret uses its own transcript field, not chHash.
                FTLS13ResMasterSecret = tls13DeriveSecret(digest, principalSecret,
                    SBStrUtils.strToUTF8("res master"), FTLS13ResMasterHandshakeMsgs);
                FTLS13ExporterMasterSecret = tls13DeriveSecret(digest, principalSecret,
                    SBStrUtils.strToUTF8("exp master"), chHash);
                break;
            }
            case 0:
            {
                // early data secrets
                chHash = SBBufferUtils.cloneArrayPtr(FByteHandshakeBuffer, 0, FByteHandshakeBufferIndex);

                // The client secret is derived even when clientSide is false, but it is stored and
                // applied only when clientSide is true.
                clientTrafficSecret = tls13DeriveSecret(digest, principalSecret,
                    SBStrUtils.strToUTF8("c e traffic"), chHash);
                // This early exporter secret is overwritten when level 2 runs.
                FTLS13ExporterMasterSecret = tls13DeriveSecret(digest, principalSecret,
                    SBStrUtils.strToUTF8("e exp master"), chHash);
                break;
            }
            default:
                // With no schedule for this level, random secrets of digest size are used. For a
                // 256-bit digest, 256 >>> 3 gives 32 bytes.
                int trafficSecretLength = TElHashFunction.getDigestSizeBits(TElHashFunction.class, digest, null) >>> 3;
                if (clientSide)
                {
                    clientTrafficSecret = new byte[trafficSecretLength];
                    SBRandom.sbRndGenerate(clientTrafficSecret, 0, clientTrafficSecret.length);
                }
                if (serverSide)
                {
                    serverTrafficSecret = new byte[trafficSecretLength];
                    SBRandom.sbRndGenerate(serverTrafficSecret, 0, serverTrafficSecret.length);
                }
                break;
        }

        // Only the requested sides are updated; the other side keeps its previous secret. Each
        // secret is stored before its keys are applied.
        if (clientSide)
            FTLS13ClientTrafficSecret = clientTrafficSecret;
        if (serverSide)
            FTLS13ServerTrafficSecret = serverTrafficSecret;

        if (clientSide)
            tls13DeriveApplyClientEncryptionKeys(digest, clientTrafficSecret);
        if (serverSide)
            tls13DeriveApplyServerEncryptionKeys(digest, serverTrafficSecret);
    }

    protected TSBClientKeyNeededEvent FOnKeyNeeded = new TSBClientKeyNeededEvent();

    /**
     * Both event holders are created up front so the setters below always have a non-null field to
     * pass to fpcDeepCopy.
     */
    protected TSBRenegotiationRequestEvent FOnRenegotiationRequest = new TSBRenegotiationRequestEvent();

    /**
     * Client side of the TLS record layer: one cipher object and key material for each direction, plus
     * the traffic secrets that TLS 1.3 key updates build on.
     */
    /**
     * Derives the client write key and IV from the client traffic secret with HKDF-Expand-Label
     * (labels "key" and "iv", empty context) and installs them on the outbound cipher. It replaces
     * any previous outbound cipher and restarts the client sequence number at 0.
     */
    protected final void tls13DeriveApplyClientEncryptionKeys(int dgstAlgorithm, byte[] clientTrafficSecret)
    {
        byte[] AD = new byte[0];
        int AADSize = 0;
        int cipherAlgorithm = 28677;
        int macAlgorithm = 32767;
        TSBSymmetricCryptoMode cipherMode;

        byte[][] keyArgs = new byte[][]{ clientTrafficSecret, SBStrUtils.strToUTF8("key"), SBUtils.emptyArray() };
        // The & 255 reads the suite's size field as unsigned, so lengths range from 0 to 255
        // bytes.
        FTLS1ClientWriteKey = hkdfExpandLabel(dgstAlgorithm, keyArgs[0], keyArgs[1], keyArgs[2], FTLS1CurrentCipherSuite.KeySize & 255);
        byte[][] ivArgs = new byte[][]{ clientTrafficSecret, SBStrUtils.strToUTF8("iv"), SBUtils.emptyArray() };
        FTLS1ClientWriteIV = hkdfExpandLabel(dgstAlgorithm, ivArgs[0], ivArgs[1], ivArgs[2], FTLS1CurrentCipherSuite.IVSize & 255);
        // cipher, mode and tag size follow the ordinal of the suite's bulk cipher
        switch (FTLS1CurrentCipherSuite.EncryptAlgorithm.fpcOrdinal())
        {
            case 11:
                cipherMode = TSBSymmetricCryptoMode.cmGCM;
                break;
            case 12:
                cipherAlgorithm = 28679;
                cipherMode = TSBSymmetricCryptoMode.cmGCM;
                break;
            case 15:
                cipherAlgorithm = 28708;
                macAlgorithm = 29462;
                cipherMode = TSBSymmetricCryptoMode.cmAEADChaCha20Poly1305;
                break;
            case 16:
            case 17:
                // CCM suites get a nonce of IV length; ordinal 17 uses an 8-byte tag
                cipherMode = TSBSymmetricCryptoMode.cmCCM;
                AADSize = FTLS1CurrentCipherSuite.EncryptAlgorithm.fpcOrdinal() == 17 ? 8 : 16;
                AD = (byte[]) system.fpc_setlength_dynarr_generic(AD, new byte[FTLS1CurrentCipherSuite.IVSize & 255], false, true);
                break;
            default:
                cipherAlgorithm = 32767;
                cipherMode = TSBSymmetricCryptoMode.cmDefault;
                break;
        }
        if (FOutputCrypto != null)
        {
            Object[] ref = { FOutputCrypto };
            SBUtils.freeAndNil(ref);
            FOutputCrypto = (TElSymmetricCrypto) ref[0];
        }
        if (FOutputKeyMaterial != null)
        {
            Object[] ref = { FOutputKeyMaterial };
            SBUtils.freeAndNil(ref);
            FOutputKeyMaterial = (TElSymmetricKeyMaterial) ref[0];
        }
        FOutputKeyMaterial = new TElSymmetricKeyMaterial(FCryptoProviderManager, null);
        TElSymmetricCryptoFactory factory = new TElSymmetricCryptoFactory();
        try
        {
            factory.setCryptoProviderManager(FCryptoProviderManager);
            switch (cipherMode.fpcOrdinal())
            {
                // Ordinal 7 uses the overload that also takes macAlgorithm, which only the ordinal
                // 15 branch sets to something other than 32767.
                case 7:
                    FOutputCrypto = factory.createInstance(cipherAlgorithm, macAlgorithm, TSBSymmetricCryptoMode.cmAEADChaCha20Poly1305);
                    break;
                default:
                    FOutputCrypto = factory.createInstance(cipherAlgorithm, cipherMode);
                    break;
            }
            if (FOutputCrypto != null)
            {
                FOutputCrypto.setKeyMaterial(FOutputKeyMaterial);
                FOutputKeyMaterial.setKey(FTLS1ClientWriteKey);
                FOutputCrypto.setPadding(TSBSymmetricCipherPadding.cpNone);
                // Only the CCM branch fills AADSize and AD; every other mode skips this step, so
                // it never sees a zero tag size or an empty nonce.
                if (cipherMode.fpcOrdinal() == 6)
                {
                    FOutputCrypto.setTagSize(AADSize);
                    FOutputCrypto.setNonce(AD);
                }
                FOutputCrypto.initializeEncryption();
                // Each new key starts a fresh record counter, so the sequence number must go back
                // to 0 here and nowhere else.
                FTLS1ClientSeqNum = 0;
            }
            else
            {
                // When no cipher can be built, the error is reported and the connection closed.
                // FOutputCrypto stays null and the sequence number is not reset.
                doError(SBSSLCommon.convertAlertDescriptionToErrorCode(TSBAlertDescription.adIllegalParameter), true, false);
                doCloseConnection(TSBCloseReason.crError);
            }
        }
        finally
        {
            // The factory is freed even if createInstance throws.
            Object[] ref = { factory };
            SBUtils.freeAndNil(ref);
        }
    }

    /**
     * Mirror of the client method for the other direction: the server traffic secret drives the
     * inbound cipher, which is set up for decryption, and the server sequence number is reset.
     */
    protected final void tls13DeriveApplyServerEncryptionKeys(int dgstAlgorithm, byte[] serverTrafficSecret)
    {
        byte[] AD = new byte[0];
        int AADSize = 0;
        int cipherAlgorithm = 28677;
        int macAlgorithm = 32767;
        TSBSymmetricCryptoMode cipherMode;

        byte[][] keyArgs = new byte[][]{ serverTrafficSecret, SBStrUtils.strToUTF8("key"), SBUtils.emptyArray() };
        FTLS1ServerWriteKey = hkdfExpandLabel(dgstAlgorithm, keyArgs[0], keyArgs[1], keyArgs[2], FTLS1CurrentCipherSuite.KeySize & 255);
        byte[][] ivArgs = new byte[][]{ serverTrafficSecret, SBStrUtils.strToUTF8("iv"), SBUtils.emptyArray() };
        FTLS1ServerWriteIV = hkdfExpandLabel(dgstAlgorithm, ivArgs[0], ivArgs[1], ivArgs[2], FTLS1CurrentCipherSuite.IVSize & 255);
        // cipher, mode and tag size follow the ordinal of the suite's bulk cipher
        switch (FTLS1CurrentCipherSuite.EncryptAlgorithm.fpcOrdinal())
        {
            case 11:
                cipherMode = TSBSymmetricCryptoMode.cmGCM;
                break;
            case 12:
                cipherAlgorithm = 28679;
                cipherMode = TSBSymmetricCryptoMode.cmGCM;
                break;
            case 15:
                cipherAlgorithm = 28708;
                macAlgorithm = 29462;
                cipherMode = TSBSymmetricCryptoMode.cmAEADChaCha20Poly1305;
                break;
            case 16:
            case 17:
                // CCM suites get a nonce of IV length; ordinal 17 uses an 8-byte tag
                cipherMode = TSBSymmetricCryptoMode.cmCCM;
                AADSize = FTLS1CurrentCipherSuite.EncryptAlgorithm.fpcOrdinal() == 17 ? 8 : 16;
                AD = (byte[]) system.fpc_setlength_dynarr_generic(AD, new byte[FTLS1CurrentCipherSuite.IVSize & 255], false, true);
                break;
            default:
                cipherAlgorithm = 32767;
                cipherMode = TSBSymmetricCryptoMode.cmDefault;
                break;
        }
        if (FInputCrypto != null)
        {
            Object[] ref = { FInputCrypto };
            SBUtils.freeAndNil(ref);
            FInputCrypto = (TElSymmetricCrypto) ref[0];
        }
        if (FInputKeyMaterial != null)
        {
            Object[] ref = { FInputKeyMaterial };
            SBUtils.freeAndNil(ref);
            FInputKeyMaterial = (TElSymmetricKeyMaterial) ref[0];
        }
        TElSymmetricCryptoFactory factory = new TElSymmetricCryptoFactory();
        try
        {
            FInputKeyMaterial = new TElSymmetricKeyMaterial(FCryptoProviderManager, null);
            switch (cipherMode.fpcOrdinal())
            {
                case 7:
                    FInputCrypto = factory.createInstance(cipherAlgorithm, macAlgorithm, TSBSymmetricCryptoMode.cmAEADChaCha20Poly1305);
                    break;
                default:
                    FInputCrypto = factory.createInstance(cipherAlgorithm, cipherMode);
                    break;
            }
            if (FInputCrypto != null)
            {
                FInputCrypto.setKeyMaterial(FInputKeyMaterial);
                FInputKeyMaterial.setKey(FTLS1ServerWriteKey);
                FInputCrypto.setPadding(TSBSymmetricCipherPadding.cpNone);
                if (cipherMode.fpcOrdinal() == 6)
                {
                    FInputCrypto.setTagSize(AADSize);
                    FInputCrypto.setNonce(AD);
                }
                FInputCrypto.initializeDecryption();
                FTLS1ServerSeqNum = 0;
            }
            else
            {
                doError(SBSSLCommon.convertAlertDescriptionToErrorCode(TSBAlertDescription.adIllegalParameter), true, false);
                doCloseConnection(TSBCloseReason.crError);
            }
        }
        finally
        {
            Object[] ref = { factory };
            SBUtils.freeAndNil(ref);
        }
    }

    /**
     * TLS 1.3 key update for received records. The next secret is HKDF-Expand-Label(secret,
     * "traffic upd", "", hash length), and it overwrites the stored one. Example: a 256-bit digest
     * gives 256 >>> 3 = 32 bytes.
     */
    protected final void tls13UpdateInboundKeys()
    {
        final int dgst = SBSSLCommon.convertSSLDigestAlgorithm(FTLS1CurrentCipherSuite.DigestAlgorithm);
        int digestSize = TElHashFunction.getDigestSizeBits(TElHashFunction.class, dgst, null) >>> 3;
        byte[][] updateArgs = new byte[][]{ FTLS13ServerTrafficSecret, SBStrUtils.strToUTF8("traffic upd"), SBUtils.emptyArray() };
        FTLS13ServerTrafficSecret = hkdfExpandLabel(dgst, updateArgs[0], updateArgs[1], updateArgs[2], digestSize);
        tls13DeriveApplyServerEncryptionKeys(dgst, FTLS13ServerTrafficSecret);
    }

    /**
     * Same key update for sent records, chained from the stored client traffic secret.
     */
    protected final void tls13UpdateOutboundKeys()
    {
        final int dgst = SBSSLCommon.convertSSLDigestAlgorithm(FTLS1CurrentCipherSuite.DigestAlgorithm);
        int digestSize = TElHashFunction.getDigestSizeBits(TElHashFunction.class, dgst, null) >>> 3;
        byte[][] updateArgs = new byte[][]{ FTLS13ClientTrafficSecret, SBStrUtils.strToUTF8("traffic upd"), SBUtils.emptyArray() };
        FTLS13ClientTrafficSecret = hkdfExpandLabel(dgst, updateArgs[0], updateArgs[1], updateArgs[2], digestSize);
        tls13DeriveApplyClientEncryptionKeys(dgst, FTLS13ClientTrafficSecret);
    }

    /**
     * Rebuilds the key share list from scratch. Shares are added in a fixed order for whichever
     * groups are enabled: five ECDHE groups, then FFDHE groups 256 to 260 inclusive.
     */
    protected final void tls13GenerateKeyShares()
    {
        // Clearing first keeps repeated calls from adding duplicate shares.
        clearKeyShareInfos();
        if (FExtensions.getECCurves().isCurveEnabled(23))
        {
            FKeyShareInfos.add(SBSSLCommon.sslEnvironment().getKeyShareProvider().getNextECDHEKeyShare(23));
        }
        if (FExtensions.getECCurves().isCurveEnabled(24))
        {
            FKeyShareInfos.add(SBSSLCommon.sslEnvironment().getKeyShareProvider().getNextECDHEKeyShare(24));
        }
        if (FExtensions.getECCurves().isCurveEnabled(25))
        {
            FKeyShareInfos.add(SBSSLCommon.sslEnvironment().getKeyShareProvider().getNextECDHEKeyShare(25));
        }
        if (FExtensions.getECCurves().isCurveEnabled(29))
        {
            FKeyShareInfos.add(SBSSLCommon.sslEnvironment().getKeyShareProvider().getNextECDHEKeyShare(29));
        }
        if (FExtensions.getECCurves().isCurveEnabled(30))
        {
            FKeyShareInfos.add(SBSSLCommon.sslEnvironment().getKeyShareProvider().getNextECDHEKeyShare(30));
        }
        for (int i = 256; i <= 260; i++)
        {
            if (FExtensions.getECCurves().isCurveEnabled(i))
            {
                FKeyShareInfos.add(SBSSLCommon.sslEnvironment().getKeyShareProvider().getNextFFDHEKeyShare(i));
            }
        }
    }

    /**
     * Copies each generated share whose group is still enabled into the extension. If none
     * qualifies, the extension is disabled rather than sent empty.
     */
    protected final void tls13PrepareKeyShareExtension()
    {
        int n = 0;

        FExtensions.getKeyShare().clearShares();

        for (int i = 0, stop_1 = FKeyShareInfos.getCount() - 1; i <= stop_1; i++)
        {
            if (FExtensions.getECCurves().isCurveEnabled(((TElSSLKeyShareInfo) FKeyShareInfos.getItem(i)).getKexAlgorithm()))
            {
                n = FExtensions.getKeyShare().addShare();
                FExtensions.getKeyShare().getShares(n).setNamedGroup(((TElSSLKeyShareInfo) FKeyShareInfos.getItem(i)).getKexAlgorithm());
                FExtensions.getKeyShare().getShares(n).setShare(((TElSSLKeyShareInfo) FKeyShareInfos.getItem(i)).getPublicValue());
            }
        }

        FExtensions.getKeyShare().setEnabled(FExtensions.getKeyShare().getCount() > 0);
    }

    /**
     * Linear search over the first 238 suite entries, using the matching index in
     * TLS1SuitesDigests. It returns 32767 when the suite is not listed.
     */
    protected final int tls1GetHashAlgorithmFromCipherSuite(short cipherSuite)
    {
        int result = 32767;
        for (int i = 0; i <= 237; i++)
        {
            if (SBSSLClient.TLS1Suites[i] == cipherSuite)
            {
                result = SBSSLCommon.convertSSLDigestAlgorithm(SBSSLClient.TLS1SuitesDigests[i]);
                return result;
            }
        }

        return result;
    }

    /**
     * Fills the pre-shared-key extension. External keys come first, asked from the handler one by
     * one. At most one session ticket follows, the youngest unexpired one.
     */
    protected final void tls13PreparePSKs()
    {
        TSBInteger usedCS = new TSBInteger();

        FExtensions.getPreSharedKey().clear();

        if (FOnKeyNeeded.method.code != null)
        {
            for ( ; ;)
            {
                byte[] hint = SBUtils.emptyArray();
                byte[] key = SBUtils.emptyArray();
                // usedCS is reset before every call, so a handler that does not set it leaves
                // suite 0.
                TSBInteger.assign(0).fpcDeepCopy(usedCS);
                byte[][] keyRef = new byte[][]{ key };
                hint = FOnKeyNeeded.invoke(this, "", keyRef, usedCS);
                key = keyRef[0];
                // This is the loop's only exit. The handler must eventually return an empty key or
                // a suite that getCipherSuite rejects.
                if ((key != null ? key.length : 0) > 0 && getCipherSuite((short)usedCS.value))
                {
                    FExtensions.getPreSharedKey().setEnabled(true);
                    int hashAlgorithm = tls1GetHashAlgorithmFromCipherSuite((short)usedCS.value);
                    // A suite missing from the table falls back to hash 28932 rather than 32767.
                    if (hashAlgorithm == 32767)
                    {
                        hashAlgorithm = 28932;
                    }
                    // External keys are added with age 0 and the last flag false; ticket
                    // identities below use true.
                    FExtensions.getPreSharedKey().addIdentity(key, hint, SBUtils.emptyArray(), 0, hashAlgorithm, (short)usedCS.value, false);
                }
                else
                {
                    break;
                }
            }

        }

        int index = -1;
        int minAge = Integer.MAX_VALUE;
        // The count is read again on every pass because removals shrink the list. Ties in age keep
        // the earlier ticket.
        for (int i = 0; i < FTLS13SessionTickets.getCount(); i++)
        {
            if (FTLS13SessionTickets.getTickets(i).getExpired())
            {
                // the next ticket moves into slot i, so look at the same index again
                FTLS13SessionTickets.removeTicket(i);
                i--;
                continue;
            }

            if (FTLS13SessionTickets.getTickets(i).getAge() < minAge)
            {
                index = i;
                minAge = FTLS13SessionTickets.getTickets(i).getAge();
            }
        }

        if (index >= 0)
        {
            FExtensions.getPreSharedKey().setEnabled(true);
            FExtensions.getPreSharedKey().addIdentity(FTLS13SessionTickets.getTickets(index).getTicket(), FTLS13SessionTickets.getTickets(index).getKey(), SBUtils.emptyArray(), FTLS13SessionTickets.getTickets(index).getObfuscatedAge(), FTLS13SessionTickets.getTickets(index).getHashAlgorithm(), FTLS13SessionTickets.getTickets(index).getCipherSuite(), true);
            // The offered ticket is removed, so each ticket is offered at most once.
            FTLS13SessionTickets.removeTicket(index);
        }
    }

  //*
  //*  protected methods
  //
  
  protected final void tls13UpdatePSKBinders(byte[][] buffer, int offset, int size) {
    int i = 0;
    int k = 0;
    int digestSize = 0;
    byte[] hash = new byte[0];
    int hpos = 0;

    byte[] hdr = new byte[0];
    byte[] tmp1 = new byte[0];
    byte[] tmp2 = new byte[0];
    byte[] key = new byte[0];
    byte[] newBinder = new byte[0];

    int identityOverhead = 0;

    TElHMACKeyMaterial mkm = null;
    TElHashFunction hash1 = null;

    if (!FExtensions.getPreSharedKey().getEnabled())
      return;

    identityOverhead = 0;
    k = FExtensions.getPreSharedKey().getCount() - 1;
    if (k >= 0) {
      i = -1;
      do {
        ++i;
        // Each identity adds its digest size in bytes plus one length byte. With no identities the
        // loop is skipped and the overhead stays 0.
        identityOverhead += (TElHashFunction.getDigestSizeBits(TElHashFunction.class, FExtensions.getPreSharedKey().getIdentities(i).getHashAlgorithm(), null) >>> 3) + 1 /* binder len 1 byte +*/;
      } while (!(k <= i));
    }

    // The 4-byte handshake header carries the full message size, binders included, though the
    // hashed body stops before them.
    tmp1 = new byte[4];

    tmp1[0] = (byte)(SBSSLClient.SSL3HandshakeTypes[1] & 0xFF);
    tmp1[1] = (byte)((size >>> 16) & 0xFF);
    tmp1[2] = (byte)((size >>> 8) & 0xFF);
    tmp1[3] = (byte)(size & 0xFF);

    // The transcript hash for binders covers the message cut before the binders: all per-identity
    // binders plus their 2-byte list length are dropped. Two identities with 32-byte digests give
    // 2*(32+1)+2 = 68 trailing bytes removed.
    tmp2 = SBBufferUtils.cloneArray(buffer[0], offset, size - identityOverhead - 2 /* PSK len 2 bytes*/);

    // prepend a handshake header to the message without binders to calculate the transcript hash
    hdr = SBBufferUtils.sbConcatArrays(tmp1, tmp2);

    // setting initial position to the beginning of binders
    hpos = offset + size - identityOverhead - 2 /* PSK len 2 bytes*/ + 2 /* PSK len 2 bytes*/;

    k = FExtensions.getPreSharedKey().getCount() - 1;
    if (k >= 0) {
      i = -1;
      do {
        ++i;

        digestSize = (TElHashFunction.getDigestSizeBits(TElHashFunction.class, FExtensions.getPreSharedKey().getIdentities(i).getHashAlgorithm(), null) >>> 3);

        // the binder should be of correct length
        if (((buffer[0][hpos] & (0xFF)) != ((digestSize))) || (hpos - offset + 1 + digestSize > size) ||
          (FExtensions.getPreSharedKey().getIdentities(i).getBinder() == null ? 0 : FExtensions.getPreSharedKey().getIdentities(i).getBinder().length) != ((digestSize)) ||
          !SBBufferUtils.compareMem(buffer[0],(hpos + 1),FExtensions.getPreSharedKey().getIdentities(i).getBinder(),0,(FExtensions.getPreSharedKey().getIdentities(i).getBinder() == null ? 0 : FExtensions.getPreSharedKey().getIdentities(i).getBinder().length))
          )
          throw new EElSSLClientError(75797, "PSK binder malformed");

        hash = TElHashFunction.hash(TElHashFunction.class, FExtensions.getPreSharedKey().getIdentities(i).getHashAlgorithm(), hdr, 0, hdr == null ? 0 : hdr.length);

        // calculating the new binder
        tmp1 = tls13DerivePrincipalSecret(
          TSBTLS13SecrecyLevel.slEarly, 
          FExtensions.getPreSharedKey().getIdentities(i).getHashAlgorithm(), 
          FExtensions.getPreSharedKey().getIdentities(i).getPreSharedKey(), 
          SBUtils.emptyArray());
        tmp2 = tls13DeriveSecret(
          FExtensions.getPreSharedKey().getIdentities(i).getHashAlgorithm(), 
          tmp1, 
          SBStrUtils.strToUTF8(FExtensions.getPreSharedKey().getIdentities(i).getResumptionPSK() ? ("res binder") : ("ext binder")), 
          SBUtils.emptyArray());

        key = hkdfExpandLabel(
          FExtensions.getPreSharedKey().getIdentities(i).getHashAlgorithm(),
          tmp2, 
          SBStrUtils.strToUTF8("finished"), 
          SBUtils.emptyArray(), 
          digestSize);

        mkm = new TElHMACKeyMaterial(null);
        try {
          mkm.setKey(key);

          hash1 = new TElHashFunction(SBConstants.getHMACAlgorithmByHashAlgorithm(FExtensions.getPreSharedKey().getIdentities(i).getHashAlgorithm()), mkm);
          try {
            hash1.update(hash, 0, hash == null ? 0 : hash.length);
            newBinder = hash1.finish();
          } finally {
            Object[] tempObj7 = new Object[] { hash1 };
            SBUtils.freeAndNil(tempObj7);
            hash1 = (TElHashFunction)(tempObj7[0]);
          }
        } finally {
          Object[] tempObj8 = new Object[] { mkm };
          SBUtils.freeAndNil(tempObj8);
          mkm = (TElHMACKeyMaterial)(tempObj8[0]);
        }

        // injecting the new binder
        SBBufferUtils.sbMove(newBinder,
          0, 
          buffer[0],
          (hpos + 1),
          digestSize);

        // Step past this binder's length byte and body to the next binder.
        hpos += digestSize + 1;
      } while (!(k <= i));
    }
  }

  public static final void deactivateExtension(ExtensionDeactivateScope __scope, TElCustomSSLExtension ext, short ver) {
    // Version 32 is the TLS 1.3 case here; every other version is checked against TLS 1.0 support.
    // The extension is only ever disabled, never re-enabled.
    if (ext.getEnabled() && ((ver == 32 && (!ext.getSupportedByTLS13())) || (ver != 32 && (!ext.getSupportedByTLS10()))))
      ext.setEnabled(false);
  }

  protected final void tls1PrepareExtensions() {
    ExtensionDeactivateScope __scope = new ExtensionDeactivateScope();

    deactivateExtension(__scope, (TElCustomSSLExtension)FExtensions.getCertificateStatus(), FVersion);
    deactivateExtension(__scope, (TElCustomSSLExtension)FExtensions.getClientCertURLs(), FVersion);
    deactivateExtension(__scope, (TElCustomSSLExtension)FExtensions.getMaxFragmentLength(), FVersion);
    deactivateExtension(__scope, (TElCustomSSLExtension)FExtensions.getServerName(), FVersion);
    deactivateExtension(__scope, (TElCustomSSLExtension)FExtensions.getTruncatedHMAC(), FVersion);
    deactivateExtension(__scope, (TElCustomSSLExtension)FExtensions.getTrustedCAs(), FVersion);
    deactivateExtension(__scope, (TElCustomSSLExtension)FExtensions.getUserName(), FVersion);
    deactivateExtension(__scope, (TElCustomSSLExtension)FExtensions.getECCurves(), FVersion);
    deactivateExtension(__scope, (TElCustomSSLExtension)FExtensions.getECPoints(), FVersion);
    deactivateExtension(__scope, (TElCustomSSLExtension)FExtensions.getCertHashTypes(), FVersion);
    deactivateExtension(__scope, (TElCustomSSLExtension)FExtensions.getRenegotiationInfo(), FVersion);
    deactivateExtension(__scope, (TElCustomSSLExtension)FExtensions.getHeartbeat(), FVersion);
    deactivateExtension(__scope, (TElCustomSSLExtension)FExtensions.getSignatureAlgorithms(), FVersion);
    deactivateExtension(__scope, (TElCustomSSLExtension)FExtensions.getSRP(), FVersion);
    deactivateExtension(__scope, (TElCustomSSLExtension)FExtensions.getExtendedMasterSecret(), FVersion);
    deactivateExtension(__scope, (TElCustomSSLExtension)FExtensions.getSupportedVersions(), FVersion);
    deactivateExtension(__scope, (TElCustomSSLExtension)FExtensions.getCookie(), FVersion);
    deactivateExtension(__scope, (TElCustomSSLExtension)FExtensions.getKeyShare(), FVersion);
    deactivateExtension(__scope, (TElCustomSSLExtension)FExtensions.getPreSharedKey(), FVersion);

    // Early data is reset on every call. It is set again only for version 32, when FEarlyData is
    // assigned and the PSK extension stayed enabled.
    FExtensions.setEarlyData(false);

    if (FVersion == 32) {
      tls13GenerateKeyShares();
      tls13PrepareKeyShareExtension();

      // PSK exchange modes get enabled only if at least one mode is chosen. This method never
      // disables them.
      if (FExtensions.getPSKExchangeModes().getPSKOnly() || FExtensions.getPSKExchangeModes().getPSKWithDHE())
        FExtensions.getPSKExchangeModes().setEnabled(true);

      // PSKs are prepared before the early-data check, because that check reads the PSK
      // extension's enabled state.
      tls13PreparePSKs();

      if ((FEarlyData != null) && FExtensions.getPreSharedKey().getEnabled())
        FExtensions.setEarlyData(true);
    }
  }

  public static final byte[] saveExtension(ExtensionWriteScope __scope, TElCustomSSLExtension ext) {
    byte[] result = new byte[0];
    byte[] buf = new byte[0];
    int v = 0;
    int len = 0;

    // Serialize in client form. The result is a 2-byte type, a 2-byte length, then the data; null
    // data gives a 4-byte entry with length 0.
    ext.setServer(false);
    buf = ext.getExtensionData();
    v = ext.getExtensionType();

    if (buf != null)
      len = buf.length;
    else
      len = 0;

    result = new byte[len + 4];

    result[0] = (byte)((v >>> 8) & 0xFF);
    result[1] = (byte)(v & 0xFF);
    result[2] = (byte)((len >>> 8) & 0xFF);
    result[3] = (byte)(len & 0xFF);
    SBBufferUtils.sbMove(buf, 0, result, 4, len);
    return result;
  }

  public static final byte[] saveBlankExtension(ExtensionWriteScope __scope, int v) {
    byte[] result = new byte[0];

    // Header only, type v with zero length, for extensions that carry no body.
    result = new byte[4];
    result[0] = (byte)((v >>> 8) & 0xFF);
    result[1] = (byte)(v & 0xFF);
    result[2] = (byte)(0 >>> 8);
    result[3] = (byte)(0 & 0xFF);
    return result;
  }

  public static final void addExtension(ExtensionWriteScope __scope, byte[] ext) {
    int size = 0;

    // Appends ext to the scope buffer; a null ext appends nothing.
    size = __scope.Extensions != null ? __scope.Extensions.length : 0;
    __scope.Extensions = (byte[])system.fpc_setlength_dynarr_generic(__scope.Extensions, new byte[size + (ext == null ? 0 : ext.length)], false, true);
    SBBufferUtils.sbMove(ext, 0, __scope.Extensions, size, (ext == null ? 0 : ext.length));
  }

  protected final void tls1WriteExtensions(byte[][] buffer, int offset, TSBInteger size, TSBSSLExtensionDisposition disposition) {
    ExtensionWriteScope __scope = new ExtensionWriteScope();
    __scope.hiddenExtensions = new byte[0];

    TElSessionTicketSSLExtension ste = null;

    try {
      // reserve two bytes for the total length, then write the extensions, starting with SNI
      __scope.Extensions = (byte[])system.fpc_setlength_dynarr_generic(__scope.Extensions, new byte[2], false, true);

      if (FExtensions.getServerName().getEnabled()) {
        if (FExtensions.getServerName().getCount() > 0)
          addExtension(__scope, saveExtension(__scope, (TElCustomSSLExtension)FExtensions.getServerName()));
      }
      if (FExtensions.getMaxFragmentLength().getEnabled())
        addExtension(__scope, saveExtension(__scope, (TElCustomSSLExtension)FExtensions.getMaxFragmentLength()));

      if (FExtensions.getTrustedCAs().getEnabled())
        addExtension(__scope, saveExtension(__scope, (TElCustomSSLExtension)FExtensions.getTrustedCAs()));

      if (FExtensions.getTruncatedHMAC().getEnabled()) {
        addExtension(__scope, saveExtension(__scope, (TElCustomSSLExtension)FExtensions.getTruncatedHMAC()));
      }
      if (FExtensions.getClientCertURLs().getEnabled())
        addExtension(__scope, saveExtension(__scope, (TElCustomSSLExtension)FExtensions.getClientCertURLs()));
      if (FExtensions.getCertificateStatus().getEnabled())
        addExtension(__scope, saveExtension(__scope, (TElCustomSSLExtension)FExtensions.getCertificateStatus()));
      if (FExtensions.getUserName().getEnabled())
        addExtension(__scope, saveExtension(__scope, (TElCustomSSLExtension)FExtensions.getUserName()));
      if (FExtensions.getCertHashTypes().getEnabled())
        addExtension(__scope, saveExtension(__scope, (TElCustomSSLExtension)FExtensions.getCertHashTypes()));
      if (FExtensions.getECCurves().getEnabled())
        addExtension(__scope, saveExtension(__scope, (TElCustomSSLExtension)FExtensions.getECCurves()));
      if (FExtensions.getECPoints().getEnabled())
        addExtension(__scope, saveExtension(__scope, (TElCustomSSLExtension)FExtensions.getECPoints()));

      // server certificate type extension
      if (FExtensions.getServerCertificateType().getEnabled()) {
        if ((FExtensions.getServerCertificateType().getCertTypesCount() != 0) &&
          ((FExtensions.getServerCertificateType().getCertTypesCount() != 1) || (!FExtensions.getServerCertificateType().checkCertType(TElSSLCertificateType.ctX509)))
          ) {
          // Ordinal 0 uses type 9 unless raw keys are in the list, then 20. Ordinal 1 forces 9 and
          // ordinal 2 forces 20.
          switch (FUsedCertificateTypeExtension.fpcOrdinal()) { case 0: if (!FExtensions.getServerCertificateType().checkCertType(TElSSLCertificateType.ctRawKey))
              FExtensions.getServerCertificateType().setExtensionType((short)9);
            else
              FExtensions.getServerCertificateType().setExtensionType((short)20);
            break;
          case 1: FExtensions.getServerCertificateType().setExtensionType((short)9);
            break;
          case 2: FExtensions.getServerCertificateType().setExtensionType((short)20);
            break; }
          addExtension(__scope, saveExtension(__scope, (TElCustomSSLExtension)FExtensions.getServerCertificateType()));
        }
        else {
          FExtensions.getServerCertificateType().setEnabled(false);
          FExtensions.getServerCertificateType().clearCertTypes();
        }
      }

      // add client certificate type extension
      if (FExtensions.getClientCertificateType().getEnabled()) {
        if ((FExtensions.getClientCertificateType().getCertTypesCount() != 0) &&
          ((FExtensions.getClientCertificateType().getCertTypesCount() != 1) || (!FExtensions.getClientCertificateType().checkCertType(TElSSLCertificateType.ctX509)))
          ) {
          FExtensions.getClientCertificateType().setExtensionType((short)19);
          addExtension(__scope, saveExtension(__scope, (TElCustomSSLExtension)FExtensions.getClientCertificateType()));
        }
        else {
          FExtensions.getClientCertificateType().setEnabled(false);
          FExtensions.getClientCertificateType().clearCertTypes();
        }
      }

      if (FExtensions.getStatelessTLS()) {
        // A temporary ticket extension carries FSessionTicket. It is freed right after
        // serializing, even when writing throws.
        ste = new TElSessionTicketSSLExtension();
        try {
          ste.setTicket(FSessionTicket);
          addExtension(__scope, saveExtension(__scope, (TElCustomSSLExtension)ste));
        } finally {
          Object[] tempObj9 = new Object[] { ste };
          SBUtils.freeAndNil(tempObj9);
          ste = (TElSessionTicketSSLExtension)(tempObj9[0]);
        }
      }

      if (FExtensions.getRenegotiationInfo().getEnabled())
        addExtension(__scope, saveExtension(__scope, (TElCustomSSLExtension)FExtensions.getRenegotiationInfo()));
      if (FExtensions.getHeartbeat().getEnabled())
        addExtension(__scope, saveExtension(__scope, (TElCustomSSLExtension)FExtensions.getHeartbeat()));
      if (FExtensions.getSignatureAlgorithms().getEnabled())
        addExtension(__scope, saveExtension(__scope, (TElCustomSSLExtension)FExtensions.getSignatureAlgorithms()));
      if (FExtensions.getSRP().getEnabled())
        addExtension(__scope, saveExtension(__scope, (TElCustomSSLExtension)FExtensions.getSRP()));
      if (FExtensions.getExtendedMasterSecret().getEnabled())
        addExtension(__scope, saveExtension(__scope, (TElCustomSSLExtension)FExtensions.getExtendedMasterSecret()));
      if (FExtensions.getAppLayerProtocolNegotiation().getEnabled())
        addExtension(__scope, saveExtension(__scope, (TElCustomSSLExtension)FExtensions.getAppLayerProtocolNegotiation()));
      if (FExtensions.getUseSRTP().getEnabled())
        addExtension(__scope, saveExtension(__scope, (TElCustomSSLExtension)FExtensions.getUseSRTP()));

      // These extensions go out only for version 32 and disposition ordinal 0.
      if ((FVersion == 32) && (disposition.fpcOrdinal() == 0)) {
        if (FExtensions.getSupportedVersions().getEnabled())
          addExtension(__scope, saveExtension(__scope, (TElCustomSSLExtension)FExtensions.getSupportedVersions()));
        if (FExtensions.getCookie().getEnabled())
          addExtension(__scope, saveExtension(__scope, (TElCustomSSLExtension)FExtensions.getCookie()));
        if (FExtensions.getKeyShare().getEnabled())
          addExtension(__scope, saveExtension(__scope, (TElCustomSSLExtension)FExtensions.getKeyShare()));
        if (FExtensions.getPSKExchangeModes().getEnabled())
          addExtension(__scope, saveExtension(__scope, (TElCustomSSLExtension)FExtensions.getPSKExchangeModes()));
        if (FExtensions.getEarlyData())
          addExtension(__scope, saveBlankExtension(__scope, 42));
        if (FExtensions.getCertificateAuthorities().getEnabled())
          addExtension(__scope, saveExtension(__scope, (TElCustomSSLExtension)FExtensions.getCertificateAuthorities()));
      }

      // write the custom extensions
      for (int idx = 0, last = FExtensions.getOtherCount() - 1; idx <= last; idx++) {
        if (FExtensions.getOtherExtension(idx).getEnabled())
          addExtension(__scope, saveExtension(__scope, FExtensions.getOtherExtension(idx)));
      }

      // write the PSK extension last
      if (FExtensions.getPreSharedKey().getEnabled())
        addExtension(__scope, saveExtension(__scope, (TElCustomSSLExtension)FExtensions.getPreSharedKey()));

      // extLen excludes the 2 reserved length bytes. One extension with 3 data bytes gives 9
      // buffered bytes, extLen 7, and size 9.
      int extLen = (__scope.Extensions == null ? 0 : __scope.Extensions.length) - 2;
      // With no extensions, size becomes 0 and nothing is written, not even the 2-byte length.
      if (extLen <= 0)
        TSBInteger.assign(0).fpcDeepCopy(size);
      else {
        __scope.Extensions[0] = (byte)((extLen >>> 8) & 0xFF);
        __scope.Extensions[1] = (byte)(extLen & 0xFF);

        // size is in/out. On entry it is the space available at offset; on exit it is the byte
        // count copied, at most the space given.
        TSBInteger.assign((int)(SBUtils.min(
          TSBInteger.assign_2(size),
          __scope.Extensions == null ? 0 : __scope.Extensions.length))).fpcDeepCopy(size);

        SBBufferUtils.sbMove(__scope.Extensions, 0, buffer[0], offset, TSBInteger.assign(size));
      }
    } finally {
      // The scope buffer is released whether or not writing succeeded.
      byte[][] tempObj10 = new byte[1][];
      system.fpc_initialize_array_dynarr(tempObj10, 0);
      tempObj10[0] = __scope.Extensions;
      SBUtils.releaseArray(tempObj10);
      __scope.Extensions = tempObj10[0];
    }
  }

	/**
	 * Client side of the TLS handshake: it reads the server's extensions, settles which negotiated
	 * features take effect, and splits outgoing data into records.
	 */
	protected boolean FUseNewClientCertificateTypeExtension;
	protected boolean FUseNewServerCertificateTypeExtension;
	protected TSBClientKeySelectedEvent FOnKeySelected = new TSBClientKeySelectedEvent();

	// Parses the extensions block sent by the server and applies what was negotiated.
	protected final void tls1ParseExtensions(byte[] buf, int offset, int size, TSBSSLExtensionDisposition disposition) {
		int number;
		byte[] extData = new byte[0];

		try {
			// Fewer than two bytes cannot hold the block length, so nothing is parsed and no state
			// changes, not even the certificate-type flags below.
			if (size < 2) {
				return;
			}

			number = (buf[offset] & 0xff) << 8 | (buf[offset + 1] & 0xff);
			// If the declared length runs past the buffer, the whole block is ignored rather than
			// partly parsed.
			if (number + 2 > size) {
				return;
			}

			// These flags are reset for each block because cases 0x13 and 0x14 set them and case
			// 0x9 reads them. If 0x9 comes after 0x13 or 0x14, it does not overwrite them. If 0x9
			// comes first, the later extension overwrites it anyway.
			FUseNewClientCertificateTypeExtension = false;
			FUseNewServerCertificateTypeExtension = false;

			offset += 2;
			while (number > 0) {
				// Fewer than four bytes cannot hold a type and size header, so trailing bytes are
				// dropped.
				if (number < 4) {
					break;
				}

				int extType;
				int extSize;

				extType = (buf[offset] & 0xff) << 8 | (buf[offset + 1] & 0xff);
				extSize = (buf[offset + 2] & 0xff) << 8 | (buf[offset + 3] & 0xff);
				number -= 4;
				offset += 4;

				// An extension that claims more bytes than remain stops the loop. Extensions
				// already applied stay applied.
				if (extSize > number) {
					break;
				}

				extData = (byte[]) system.fpc_setlength_dynarr_generic(extData, new byte[extSize], false, true);

				SBBufferUtils.sbMove(buf, offset, extData, 0, extSize);

				if (extType >= 0) {
					switch (extType) {
					case 0: {
						FPeerExtensions.getServerName().setServer(true);
						FPeerExtensions.getServerName().setExtensionData(extData);
						FPeerExtensions.getServerName().setEnabled(true);
						break;
					}
					case (0x1): {
						FPeerExtensions.getMaxFragmentLength().setServer(true);
						FPeerExtensions.getMaxFragmentLength().setExtensionData(extData);
						FPeerExtensions.getMaxFragmentLength().setEnabled(true);
						break;
					}
					case (0x2): {
						FPeerExtensions.getClientCertURLs().setServer(true);
						FPeerExtensions.getClientCertURLs().setExtensionData(extData);
						FPeerExtensions.getClientCertURLs().setEnabled(true);
						break;
					}
					case (0x3): {
						FPeerExtensions.getTrustedCAs().setServer(true);
						FPeerExtensions.getTrustedCAs().setExtensionData(extData);
						FPeerExtensions.getTrustedCAs().setEnabled(true);
						break;
					}
					case (0x4): {
						FPeerExtensions.getTruncatedHMAC().setServer(true);
						FPeerExtensions.getTruncatedHMAC().setExtensionData(extData);
						FPeerExtensions.getTruncatedHMAC().setEnabled(true);
						break;
					}
					case (0x5): {
						FPeerExtensions.getCertificateStatus().setStatusType(TSBCertificateStatusType.cstOCSP);
						FPeerExtensions.getCertificateStatus().setServer(true);
						FPeerExtensions.getCertificateStatus().setExtensionData(extData);
						FPeerExtensions.getCertificateStatus().setEnabled(true);
						break;
					}
					case (0x6): {
						FPeerExtensions.getUserName().setServer(true);
						FPeerExtensions.getUserName().setExtensionData(extData);
						FPeerExtensions.getUserName().setEnabled(true);
						break;
					}
					case (0x9): {
						if (!FUseNewServerCertificateTypeExtension) {
							FPeerExtensions.getServerCertificateType().setServer(true);
							FPeerExtensions.getServerCertificateType().setExtensionData(extData);
							FPeerExtensions.getServerCertificateType().setEnabled(true);
						}

						if (!FUseNewClientCertificateTypeExtension) {
							FPeerExtensions.getClientCertificateType().setServer(true);
							FPeerExtensions.getClientCertificateType().setExtensionData(extData);
							FPeerExtensions.getClientCertificateType().setEnabled(true);
						}
						break;
					}
					case (0xa): {
						FPeerExtensions.getECCurves().setServer(true);
						FPeerExtensions.getECCurves().setExtensionData(extData);
						FPeerExtensions.getECCurves().setEnabled(true);
						break;
					}
					case (0xb): {
						FPeerExtensions.getECPoints().setServer(true);
						FPeerExtensions.getECPoints().setExtensionData(extData);
						FPeerExtensions.getECPoints().setEnabled(true);
						break;
					}
					case (0xd): {
						FPeerExtensions.getSignatureAlgorithms().setServer(true);
						FPeerExtensions.getSignatureAlgorithms().setExtensionData(extData);
						FPeerExtensions.getSignatureAlgorithms().setEnabled(true);
						break;
					}
					case (0xe): {
						FPeerExtensions.getUseSRTP().setServer(true);
						FPeerExtensions.getUseSRTP().setExtensionData(extData);
						FPeerExtensions.getUseSRTP().setEnabled(true);
						break;
					}
					case (0xf): {
						FPeerExtensions.getHeartbeat().setServer(true);
						FPeerExtensions.getHeartbeat().setExtensionData(extData);
						FPeerExtensions.getHeartbeat().setEnabled(true);
						break;
					}
					case (0x10): {
						FPeerExtensions.getAppLayerProtocolNegotiation().setServer(true);
						FPeerExtensions.getAppLayerProtocolNegotiation().setExtensionData(extData);
						FPeerExtensions.getAppLayerProtocolNegotiation().setEnabled(true);
						break;
					}
					case (0x11): {
						FPeerExtensions.getCertificateStatus().setStatusType(TSBCertificateStatusType.cstMultiOCSP);
						FPeerExtensions.getCertificateStatus().setServer(true);
						FPeerExtensions.getCertificateStatus().setExtensionData(extData);
						FPeerExtensions.getCertificateStatus().setEnabled(true);
						break;
					}
					case (0x13): {
						FPeerExtensions.getClientCertificateType().setServer(true);
						FPeerExtensions.getClientCertificateType().setExtensionData(extData);
						FPeerExtensions.getClientCertificateType().setEnabled(true);
						FUseNewClientCertificateTypeExtension = true;
						break;
					}
					case (0x14): {
						FPeerExtensions.getServerCertificateType().setServer(true);
						FPeerExtensions.getServerCertificateType().setExtensionData(extData);
						FPeerExtensions.getServerCertificateType().setEnabled(true);
						FUseNewServerCertificateTypeExtension = true;
						break;
					}
					case (0x17): {
						// Only presence matters here, so no data is stored.
						FPeerExtensions.getExtendedMasterSecret().setServer(true);
						FPeerExtensions.getExtendedMasterSecret().setEnabled(true);
						break;
					}
					case (0x23): {
						FPeerExtensions.setStatelessTLS(true);
						TElSessionTicketSSLExtension extension = new TElSessionTicketSSLExtension();
						try {
							extension.setExtensionData(extData);
							// The ticket is copied before the temporary extension object is freed
							// below.
							FSessionTicket = SBBufferUtils.cloneArray(extension.getTicket());
						} finally {
							Object[] os = {extension};
							SBUtils.freeAndNil(os);
							extension = (TElSessionTicketSSLExtension) os[0];
						}

						break;
					}
					case (0x29): {
						FPeerExtensions.getPreSharedKey().setServer(true);
						FPeerExtensions.getPreSharedKey().setExtensionData(extData);
						FPeerExtensions.getPreSharedKey().setEnabled(true);
						break;
					}
					case (0x2a): {
						// Early data is recorded only for the disposition with ordinal 2. Under
						// any other disposition this extension is skipped.
						switch (disposition.fpcOrdinal()) {
						case 2:{
							FPeerExtensions.setEarlyData(true);
							break;

						}default:{
							break;

						}}

						break;
					}
					case (0x2b): {
						FPeerExtensions.getSupportedVersions().setServer(true);
						FPeerExtensions.getSupportedVersions().setExtensionData(extData);
						FPeerExtensions.getSupportedVersions().setEnabled(true);
						break;
					}
					case (0x2f): {
						// Certificate authorities (and OID filters below) are taken only under the
						// disposition with ordinal 4.
						switch (disposition.fpcOrdinal()) {
						case 4:{
							FPeerExtensions.getCertificateAuthorities().setServer(true);
							FPeerExtensions.getCertificateAuthorities().setExtensionData(extData);
							FPeerExtensions.getCertificateAuthorities().setEnabled(true);
							break;

						}default:{
							break;

						}}

						break;
					}
					case (0x30): {
						switch (disposition.fpcOrdinal()) {
						case 4:{
							FPeerExtensions.getOIDFilters().setServer(true);
							FPeerExtensions.getOIDFilters().setExtensionData(extData);
							FPeerExtensions.getOIDFilters().setEnabled(true);
							break;

						}default:{
							break;

						}}

						break;
					}
					case (0x33): {
						FPeerExtensions.getKeyShare().setServer(true);
						FPeerExtensions.getKeyShare().setExtensionData(extData);
						FPeerExtensions.getKeyShare().setEnabled(true);
						break;
					}
					case (0xff01): {
						FPeerExtensions.getRenegotiationInfo().setServer(true);
						FPeerExtensions.getRenegotiationInfo().setExtensionData(extData);
						FPeerExtensions.getRenegotiationInfo().setEnabled(true);
						break;
					}
					default: {
						// Unrecognised types are appended, so repeated types each get their own
						// slot.
						int n = FPeerExtensions.getOtherCount();
						FPeerExtensions.setOtherCount(n + 1);
						FPeerExtensions.getOtherExtension(n).setExtensionData(extData);
						FPeerExtensions.getOtherExtension(n).setExtensionType(extType);
						break;
					}
					}
				}
				else {
					int n = FPeerExtensions.getOtherCount();
					FPeerExtensions.setOtherCount(n + 1);
					FPeerExtensions.getOtherExtension(n).setExtensionData(extData);
					FPeerExtensions.getOtherExtension(n).setExtensionType(extType);
				}

				offset = offset + extSize;
				number -= extSize;
			}

			// Truncation needs both sides to enable it, a version other than 32, and a suite with
			// a nonzero MAC size. The MAC is then cut to 10 bytes.
			if (FVersion != 32 && FExtensions.getTruncatedHMAC().getEnabled() && FPeerExtensions.getTruncatedHMAC().getEnabled() && ((FTLS1CurrentCipherSuite.HashSize & 0xff) > 0)) {
				FTLS1CurrentCipherSuite.RealHashSize = 10;
			}

			// The limit applies only when the server echoes the same value we asked for; otherwise
			// FMaxFragmentLength keeps its previous value. Ordinals 0 to 3 map to 2^(9+n), for
			// example 2 gives 2048.
			if (FExtensions.getMaxFragmentLength().getEnabled() && FPeerExtensions.getMaxFragmentLength().getEnabled() && (FPeerExtensions.getMaxFragmentLength().getMaxLength().fpcOrdinal() == FExtensions.getMaxFragmentLength().getMaxLength().fpcOrdinal())) {
				switch (FExtensions.getMaxFragmentLength().getMaxLength().fpcOrdinal()) {
				case 0:{
					FMaxFragmentLength = 512;
					break;

				}case 1:{
					FMaxFragmentLength = 1024;
					break;

				}case 2:{
					FMaxFragmentLength = 2048;
					break;

				}case 3:{
					FMaxFragmentLength = 4096;
					break;

				}default:{
					FMaxFragmentLength = 2048;
					break;

				}}


			}

			// Whether we may answer heartbeats depends on our own mode. Both flags are recomputed
			// on every call, so they drop back to false when either side omits the extension.
			if (FExtensions.getHeartbeat().getEnabled() && FPeerExtensions.getHeartbeat().getEnabled() && (((FExtensions.getHeartbeat().getMode()) & 0xff) == 1)) {
				FHeartbeatAllowResponse = true;
			}
			else {
				FHeartbeatAllowResponse = false;
			}

			// Whether we may send heartbeats depends on the mode the server announced.
			if (FExtensions.getHeartbeat().getEnabled() && FPeerExtensions.getHeartbeat().getEnabled() && (((FPeerExtensions.getHeartbeat().getMode()) & 0xff) == 1)) {
				FHeartbeatAllowRequest = true;
			}
			else {
				FHeartbeatAllowRequest = false;
			}

			// A PSK is taken only under the disposition with ordinal 1 and only when both sides
			// enabled the extension.
			if (FExtensions.getPreSharedKey().getEnabled() && FPeerExtensions.getPreSharedKey().getEnabled() && (disposition.fpcOrdinal() == 1)) {
				// The server has selected one of our identities. Use the PSK matching the identity.
				if ((FPeerExtensions.getPreSharedKey().getSelectedIdentity() >= 0) && 
				(FExtensions.getPreSharedKey().getCount() > FPeerExtensions.getPreSharedKey().getSelectedIdentity())) {
					// The selected index has already been checked to lie in [0, count). The
					// callback runs before the secret and key exchange are switched.
					if (FOnKeySelected.method.code != null) {
						FOnKeySelected.invoke(this, FExtensions.getPreSharedKey().getIdentities(FPeerExtensions.getPreSharedKey().getSelectedIdentity()).getIdentity());
					}

					FTLS13PSKSecret = FExtensions.getPreSharedKey().getIdentities(FPeerExtensions.getPreSharedKey().getSelectedIdentity()).getPreSharedKey();
					FRenegotiating = FExtensions.getPreSharedKey().getIdentities(FPeerExtensions.getPreSharedKey().getSelectedIdentity()).getResumptionPSK();
					FTLS1CurrentCipherSuite.KeyExchangeAlgorithm = TSBKeyExchangeAlgorithm.kaPSK;
				}
				else {
					// The server has selected an invalid / nonexistent identity. Generate a fake PSK.
					FTLS13PSKSecret = (byte[]) system.fpc_setlength_dynarr_generic(FTLS13PSKSecret, new byte[32], false, true);
					// In this branch the key exchange algorithm and FRenegotiating are left
					// unchanged.
					SBRandom.sbRndGenerate(FTLS13PSKSecret, 0, FTLS13PSKSecret != null ? ((FTLS13PSKSecret).length) : 0);
				}
			}
			else {
				// Clear the secret only when the server sent no PSK extension. If the server sent
				// one that we did not enable, the old secret is kept.
				if ((disposition.fpcOrdinal() == 1) && !FPeerExtensions.getPreSharedKey().getEnabled()) {
					FTLS13PSKSecret = new byte[0];
				}
			}

			// The callback runs last, so it sees every flag and limit set above.
			if (FOnExtensionsReceived.method.code != null) {
				FOnExtensionsReceived.invoke(this, disposition);
			}
		} finally {
// Release extData on every exit, including the early returns and exceptions.
byte[][] tempHolder_0 = new byte[1][]; 
system.fpc_initialize_array_dynarr(tempHolder_0, 0); 
tempHolder_0[0] = extData;
SBUtils.releaseArray(tempHolder_0);
extData = tempHolder_0[0];
		}
	}

	// Sends a buffer as records no larger than the owner's FMaxFragmentLength.
	public static final void sendBufferFragmented(SendFragmentedState state, byte[] buf, int offset, int size) {
		int count;
		int n;

		count = 0;
		// A size of 0 sends nothing. For example, 5000 bytes with a limit of 2048 go out as 2048,
		// 2048 and 904.
		while (size > count) {
			n = SBUtils.min((size - count), state.owner.FMaxFragmentLength);

			if (!state.Encrypted) {
				state.owner.tls1SendOnRecordLayer(state.ContentType, buf, offset + count, n, state.Epoch);
			}
			else {
				state.owner.tls1SendEncrypted(state.ContentType, buf, offset + count, n, state.Epoch);
			}

			count += n;
		}
	}

	/**
	 * Sends up to three buffers as one logical message with a single content type and epoch,
	 * staying within FMaxFragmentLength.
	 */
	protected final void tls1SendFragmented(TSSL3ContentType contentType, byte[] buf1, int offset1, int size1, byte[] buf2, int offset2, int size2, byte[] buf3, int offset3, int size3, boolean encrypted, int epoch) {
		SendFragmentedState state = new SendFragmentedState();
		state.Epoch = epoch;
		state.ContentType = contentType;
		state.Encrypted = encrypted;
		state.owner = this;
		// The combined size decides the path. When it is over the limit, each buffer is split on
		// its own, so no record spans two buffers. For example, 1500 + 1500 with a 2048 limit
		// gives two records of 1500.
		if ((size1 + size2 + size3) > state.owner.FMaxFragmentLength) {
			if (size1 > 0) {
				sendBufferFragmented(state, buf1, offset1, size1);
			}

			if (size2 > 0) {
				sendBufferFragmented(state, buf2, offset2, size2);
			}

			if (size3 > 0) {
				sendBufferFragmented(state, buf3, offset3, size3);
			}
		}
		else {
			// Plaintext that fits is packed into one record. The overload is chosen by the last
			// nonzero size, so an empty buf2 is still passed when size3 is nonzero. If all sizes
			// are 0, a single call with size1 is still made.
			if (!state.Encrypted) {
				if (size3 != 0) {
					state.owner.tls1SendOnRecordLayer(state.ContentType, buf1, offset1, size1, buf2, offset2, size2, buf3, offset3, size3, state.Epoch);
				}
				else {
					if (size2 != 0) {
						state.owner.tls1SendOnRecordLayer(state.ContentType, buf1, offset1, size1, buf2, offset2, size2, state.Epoch);
					}
					else {
						state.owner.tls1SendOnRecordLayer(state.ContentType, buf1, offset1, size1, state.Epoch);
					}
				}
			}
			else {
				// Encrypted data always goes as one record per nonempty buffer, even when the
				// total would fit in one.
				if (size1 > 0) {
					state.owner.tls1SendEncrypted(state.ContentType, buf1, offset1, size1, state.Epoch);
				}

				if (size2 > 0) {
					state.owner.tls1SendEncrypted(state.ContentType, buf2, offset2, size2, state.Epoch);
				}

				if (size3 > 0) {
					state.owner.tls1SendEncrypted(state.ContentType, buf3, offset3, size3, state.Epoch);
				}
			}
		}
	}

	// Sending client certificate URLs, saving and rotating symmetric crypto state,
	// zlib finalization, the hash algorithm translation helpers, sequence number reset,
	// and the property accessors and setters for the client settings and event handlers.
	// Members used here but declared elsewhere:
	//   protected final void tls1SendOnHandshakeLayer(TSSL3HandshakeType type, byte[] bs, int i, int i1)
	/**
	 * Builds and sends the CertificateURL handshake message. The body is one chain-type byte, a
	 * two-byte big-endian length of the URL list, and then one entry per URL from
	 * FExtensions.getClientCertURLs().
	 */
	protected final void tls1SendClientCertificateURLs()
	{
		byte[] data = new byte[0];
		byte[] URLData = new byte[0];
		byte[] urlData = new byte[0];
		try{
		int cnt = 0;
		byte[] hash = new byte[0];
		int newTotalSize;
		// The three header bytes are reserved first so the URL entries can be appended starting at
		// offset 3.
		data = (byte[]) system.fpc_setlength_dynarr_generic(data, new byte [3], false, true);
		switch (FExtensions.getClientCertURLs().getChainType().fpcOrdinal())
		{
			case 0:
				data[0] = (byte)(0);
				break;
			case 1:
				data[0] = (byte)(1);
				break;
			// A chain type other than ordinal 0 or 1 sends nothing at all. The finally block still
			// releases the buffers on this early return.
			default:
				return;
		}
		cnt = 0;
		// With no URLs the loop is skipped, and the message is just the chain-type byte followed
		// by a zero length.
		int lastIndex = FExtensions.getClientCertURLs().getCount() - 1;
		for (int i = 0; i <= lastIndex; i++)
		{
			urlData = SBUtils.bytesOfString(FExtensions.getClientCertURLs().getURL(i).getURL());
			// Each entry holds a two-byte big-endian URL length, the URL bytes, and a one-byte
			// hash-present flag. This size covers an entry without a hash.
			newTotalSize = (urlData != null ? urlData.length : 0) + 3;
			URLData = (byte[]) system.fpc_setlength_dynarr_generic(URLData, new byte [newTotalSize], false, true);
			URLData[0] = (byte)((urlData != null ? urlData.length : 0) >>> 8 & 0xff);
			URLData[1] = (byte)((urlData != null ? urlData.length : 0) & 0xff);
			SBBufferUtils.sbMove(urlData, 0, URLData, 2, urlData != null ? urlData.length : 0);
			hash = FExtensions.getClientCertURLs().getURL(i).getHash();
			// A hash is sent only when it is exactly 20 bytes long. A null hash, or one of any
			// other length, is sent as flag 0 with no hash bytes.
			if ((hash != null) && (hash.length == 20))
			{
				// The entry grows by the 20 hash bytes. For a 10-byte URL, an entry with a hash is
				// 33 bytes and one without is 13 bytes.
				newTotalSize = (urlData != null ? urlData.length : 0) + 23;
				URLData = (byte[]) system.fpc_setlength_dynarr_generic(URLData, new byte [newTotalSize], false, true);
				URLData[(urlData != null ? urlData.length : 0) + 2] = (byte)(1);
				// The hash is written right after the flag byte, at 2 + URL length + 1.
				SBBufferUtils.sbMove(FExtensions.getClientCertURLs().getURL(i).getHash(), 0, URLData, 3 + (urlData != null ? urlData.length : 0), 20);
			}
			else
			{
				URLData[(urlData != null ? urlData.length : 0) + 2] = (byte)(0);
			}
			// cnt is the total length of the entries written so far, so the next entry starts at
			// cnt + 3, just past the header.
			newTotalSize = cnt + 3;
			data = (byte[]) system.fpc_setlength_dynarr_generic(data, new byte [(URLData != null ? URLData.length : 0) + newTotalSize], false, true);
			SBBufferUtils.sbMove(URLData, 0, data, newTotalSize, URLData != null ? URLData.length : 0);
			cnt = cnt + (URLData != null ? URLData.length : 0);
		}
		// Only the low 16 bits of cnt are written. The same holds for each URL length at the top
		// of the loop.
		data[1] = (byte)(cnt >>> 8 & 0xff);
		data[2] = (byte)(cnt & 0xff);
		tls1SendOnHandshakeLayer(TSSL3HandshakeType.htCertificateURL, data, 0, data != null ? data.length : 0);
		}
		finally{
			// Every temporary buffer is released here, whether the message was sent, skipped, or
			// an exception was thrown.
			byte[][] tempRef_data = {data};
			SBUtils.releaseArray(tempRef_data);
			data = tempRef_data[0];
			byte[][] tempRef_URLData = {URLData};
			SBUtils.releaseArray(tempRef_URLData);
			URLData = tempRef_URLData[0];
			byte[][] tempRef_urlData = {urlData};
			SBUtils.releaseArray(tempRef_urlData);
			urlData = tempRef_urlData[0];
		}
	}

	/**
	 * Frees the previously saved input cipher and key material, then moves the current pair into
	 * the saved slots. Afterwards the current slots are null, and a new pair must be installed
	 * before input can be decrypted again.
	 */
	protected final void saveInputCrypto()
	{
		if (FPrevInputCrypto != null)
		{
			Object[] tempRef_FPrevInputCrypto = {FPrevInputCrypto};
			SBUtils.freeAndNil(tempRef_FPrevInputCrypto);
			FPrevInputCrypto = (TElSymmetricCrypto) tempRef_FPrevInputCrypto[0];
		}
		if (FPrevInputKeyMaterial != null)
		{
			Object[] tempRef_FPrevInputKeyMaterial = {FPrevInputKeyMaterial};
			SBUtils.freeAndNil(tempRef_FPrevInputKeyMaterial);
			FPrevInputKeyMaterial = (TElSymmetricKeyMaterial) tempRef_FPrevInputKeyMaterial[0];
		}
		// The pair is moved only when both parts are present. If either one is null, the current
		// fields stay as they are and the saved slots end up null.
		if ((FInputCrypto) != (null) && (FInputKeyMaterial) != (null))
		{
			// The saved slots now own these objects, and they are freed on the next call.
			FPrevInputCrypto = FInputCrypto;
			FPrevInputKeyMaterial = FInputKeyMaterial;
			FInputCrypto = null;
			FInputKeyMaterial = null;
		}
	}

	/**
	 * Same rotation as saveInputCrypto, applied to the output cipher and key material.
	 */
	protected final void saveOutputCrypto()
	{
		if (FPrevOutputCrypto != null)
		{
			Object[] tempRef_FPrevOutputCrypto = {FPrevOutputCrypto};
			SBUtils.freeAndNil(tempRef_FPrevOutputCrypto);
			FPrevOutputCrypto = (TElSymmetricCrypto) tempRef_FPrevOutputCrypto[0];
		}
		if (FPrevOutputKeyMaterial != null)
		{
			Object[] tempRef_FPrevOutputKeyMaterial = {FPrevOutputKeyMaterial};
			SBUtils.freeAndNil(tempRef_FPrevOutputKeyMaterial);
			FPrevOutputKeyMaterial = (TElSymmetricKeyMaterial) tempRef_FPrevOutputKeyMaterial[0];
		}
		if ((FOutputCrypto) != (null) && (FOutputKeyMaterial) != (null))
		{
			FPrevOutputCrypto = FOutputCrypto;
			FPrevOutputKeyMaterial = FOutputKeyMaterial;
			FOutputCrypto = null;
			FOutputKeyMaterial = null;
		}
	}

	/**
	 * Gives the largest payload that fits in one datagram. Outside DTLS this is always 0.
	 */
	@Override
	protected int getMaxDataSize()
	{
		int result;
		result = 0;
		if (!(FUseDTLS))
		{
			return result;
		}
		// The 13-byte DTLS record header, twice the IV size, and the MAC size are subtracted. The
		// & 0xff reads the size bytes as unsigned. Example: datagram 1400, IV 16, hash 20 gives
		// 1400 - 13 - 32 - 20 = 1335.
		result = FDatagramSize - 13 - (((FTLS1CurrentCipherSuite.IVSize & 0xff) << 1)) - (FTLS1CurrentCipherSuite.HashSize & 0xff);
		return result;
	}

	/**
	 * Finalizes the output compressor before the input decompressor, and only the ones marked as
	 * initialized.
	 */
	protected final void finalizeZlib()
	{
		byte[] buf = new byte[0];
		int res = 0;
		try{
		if (FZlibOutputInitialized)
		{
			// The output context is finalized into a 65536-byte scratch buffer.
			buf = (byte[]) system.fpc_setlength_dynarr_generic(buf, new byte [65536], false, true);
			byte[][] tempRef_buf = {buf};
			int[] tempRef_res = {65536};
			SBZlib.finalizeCompressionEx(FTLS1ZlibOutputCtx, tempRef_buf, tempRef_res);
			buf = tempRef_buf[0];
			res = tempRef_res[0];
		}
		if (FZlibInputInitialized)
		{
			SBZlib.finalizeDecompressionEx(FTLS1ZlibInputCtx);
		}
		}
		finally{
			// The flags are cleared in finally, so a context whose finalization throws is not
			// finalized a second time.
			FZlibOutputInitialized = false;
			FZlibInputInitialized = false;
			byte[][] tempRef_buf2 = {buf};
			SBUtils.releaseArray(tempRef_buf2);
			buf = tempRef_buf2[0];
		}
	}

	/**
	 * FVersion 1 always reports stUnknown and FVersion 2 reports FSSL3State. Every other value
	 * reports FTLS1State.
	 */
	public final TSSL3State getClientState()
	{
		TSSL3State result = TSSL3State.st3Alone;
		switch (FVersion)
		{
			case 1: 
				result = TSSL3State.stUnknown;
				return result;
			case 2: 
				result = FSSL3State;
				return result;
			default:
				result = FTLS1State;
				return result;
		}
	}

	/**
	 * Maps a hash algorithm byte from a key exchange signature to an internal id, returning 32767
	 * for any byte outside 1..6. This table must match
	 * tls1SendCertificateVerifyTranslateHashAlgorithmIntRev and stay the inverse of
	 * tls1SendCertificateVerifyTranslateHashAlgorithm.
	 */
	public static final int ssl3TranslateHashAlgorithm(SBSSLClientNestedVars _frame, byte Value)
	{
		int result = 0;
		switch (Value)
		{
			case 1: 
				result = 28930;
				return result;
			case 2: 
				result = 28929;
				return result;
			case 3: 
				result = 28935;
				return result;
			case 4: 
				result = 28932;
				return result;
			case 5: 
				result = 28933;
				return result;
			case 6: 
				result = 28934;
				return result;
			default:
				result = 32767;
				return result;
		}
	}

	/**
	 * Accepts only algorithm byte 8. Hash bytes 4, 5 and 6 give the same ids as the plain
	 * translation; everything else gives 32767.
	 */
	public static final int ssl3TranslatePSSHashAlgorithm(SBSSLClientNestedVars _frame, byte A, byte H)
	{
		int result = 0;
		if (A != ((byte)8))
		{
			result = 32767;
			return result;
		}
		switch (H)
		{
			case 4: 
				result = 28932;
				return result;
			case 5: 
				result = 28933;
				return result;
			case 6: 
				result = 28934;
				return result;
			default:
				result = 32767;
				return result;
		}
	}

	/**
	 * Inverse of the tables above, from internal id back to the wire byte. An unmapped id gives 0,
	 * not 32767.
	 */
	public static final byte translateHashAlgorithm(SignatureState _frame, int Value)
	{
		byte result = 0;
		switch (Value)
		{
			case 28929: 
				result = (byte)(2);
				return result;
			case 28930: 
				result = (byte)(1);
				return result;
			case 28932: 
				result = (byte)(4);
				return result;
			case 28933: 
				result = (byte)(5);
				return result;
			case 28934: 
				result = (byte)(6);
				return result;
			case 28935: 
				result = (byte)(3);
				return result;
			default:
				result = (byte)0;
				return result;
		}
	}

	/**
	 * Same pairs as ssl3ValidateKeyExchangeSignatureTranslateHashAlgorithm, but taking an int
	 * value.
	 */
	public static final int tls1SendCertificateVerifyTranslateHashAlgorithmIntRev(SignatureState _frame, int Value)
	{
		int result = 0;
		switch (Value)
		{
			case 1: 
				result = 28930;
				return result;
			case 2: 
				result = 28929;
				return result;
			case 3: 
				result = 28935;
				return result;
			case 4: 
				result = 28932;
				return result;
			case 5: 
				result = 28933;
				return result;
			case 6: 
				result = 28934;
				return result;
			default:
				result = 32767;
				return result;
		}
	}

	public static void fpc_init_typed_consts_helper()
	{
	}

	/**
	 * input == false zeroes the server sequence number. input == true zeroes the client sequence
	 * number after saving it.
	 */
	@Override
	protected void dtlsResetSequenceNumber(boolean input)
	{
		if (!input)
		{
			FTLS1ServerSeqNum = 0;
		}
		else
		{
			// The save must come before the reset, or the previous value is lost.
			FTLS1PrevClientSeqNum = FTLS1ClientSeqNum;
			FTLS1ClientSeqNum = 0;
		}
	}

	public boolean getAutoValidateCertificates()
	{
		return FAutoValidateCertificates;
	}

	public TElCustomCertStorage getCertStorage()
	{
		return FCertStorage;
	}

	protected TElX509CertificateChain getChain()
	{
		return FChain;
	}

	public TElCustomCertStorage getClientCertStorage()
	{
		return FClientCertStorage;
	}

	public TElKeyMaterialStorage getClientRawKeyStorage()
	{
		return FClientRawKeyStorage;
	}

	public TElStream getEarlyData()
	{
		return FEarlyData;
	}

	public boolean getEarlyDataDelivered()
	{
		return FEarlyDataDelivered;
	}

	public boolean getEnabled()
	{
		return FEnabled;
	}

	public TElClientSSLExtensions getExtensions()
	{
		return FExtensions;
	}

	public boolean getLateCertExchange()
	{
		return FLateCertExchange;
	}

	/**
	 * Every event getter returns a new object filled from the stored handler, not the field
	 * itself.
	 */
	public TSBSSLCertValidatorFinishedEvent getOnCertValidatorFinished()
	{
		TSBSSLCertValidatorFinishedEvent tmp = new TSBSSLCertValidatorFinishedEvent();
		FOnCertValidatorFinished.fpcDeepCopy(tmp);
		return tmp;
	}

	public TSBSSLCertValidatorPreparedEvent getOnCertValidatorPrepared()
	{
		TSBSSLCertValidatorPreparedEvent tmp = new TSBSSLCertValidatorPreparedEvent();
		FOnCertValidatorPrepared.fpcDeepCopy(tmp);
		return tmp;
	}
	/**
	 Fires when client certificate is generally needed by the server. 
	*/

	public TSBChooseCertificateEvent getOnCertificateChoose()
	{
		TSBChooseCertificateEvent tmp = new TSBChooseCertificateEvent();
		FOnCertificateChoose.fpcDeepCopy(tmp);
		return tmp;
	}

	public TSBCertificateNeededEvent getOnCertificateNeeded()
	{
		TSBCertificateNeededEvent tmp = new TSBCertificateNeededEvent();
		FOnCertificateNeeded.fpcDeepCopy(tmp);
		return tmp;
	}

	public TSBCertificateNeededExEvent getOnCertificateNeededEx()
	{
		TSBCertificateNeededExEvent tmp = new TSBCertificateNeededExEvent();
		FOnCertificateNeededEx.fpcDeepCopy(tmp);
		return tmp;
	}

	public TSBCertificateStatusEvent getOnCertificateStatus()
	{
		TSBCertificateStatusEvent tmp = new TSBCertificateStatusEvent();
		FOnCertificateStatus.fpcDeepCopy(tmp);
		return tmp;
	}

	public TSBCloseConnectionEvent getOnCloseConnection()
	{
		TSBCloseConnectionEvent tmp = new TSBCloseConnectionEvent();
		FOnCloseConnection.fpcDeepCopy(tmp);
		return tmp;
	}
	/**
	 Fires when SSL/TLS session is being closed and the security context is unloaded. 
	*/

	public TSBSSLCloseSessionEvent getOnCloseSession()
	{
		TSBSSLCloseSessionEvent tmp = new TSBSSLCloseSessionEvent();
		FOnCloseSession.fpcDeepCopy(tmp);
		return tmp;
	}
	/**
	 Fires when SSL/TLS session is being loaded. 
	*/

	public TSBSSLInitSessionEvent getOnInitSession()
	{
		TSBSSLInitSessionEvent tmp = new TSBSSLInitSessionEvent();
		FOnInitSession.fpcDeepCopy(tmp);
		return tmp;
	}
	/**
	 Fires when the client is required to choose a client key, producing a
	 signature for the CertificateVerify message. 
	*/

	public TSBClientKeyNeededEvent getOnKeyNeeded()
	{
		TSBClientKeyNeededEvent tmp = new TSBClientKeyNeededEvent();
		FOnKeyNeeded.fpcDeepCopy(tmp);
		return tmp;
	}
	/**
	 Fires to report the client key selected for the CertificateVerify message. 
	*/

	public TSBClientKeySelectedEvent getOnKeySelected()
	{
		TSBClientKeySelectedEvent tmp = new TSBClientKeySelectedEvent();
		FOnKeySelected.fpcDeepCopy(tmp);
		return tmp;
	}
	/**
	 Fires when SSL/TLS session is being opened. 
	*/

	public TSBSSLOpenSessionEvent getOnOpenSession()
	{
		TSBSSLOpenSessionEvent tmp = new TSBSSLOpenSessionEvent();
		FOnOpenSession.fpcDeepCopy(tmp);
		return tmp;
	}

	public TSBPlainDataEvent getOnPlainData()
	{
		TSBPlainDataEvent tmp = new TSBPlainDataEvent();
		FOnPlainData.fpcDeepCopy(tmp);
		return tmp;
	}

	public TSBRenegotiationRequestEvent getOnRenegotiationRequest()
	{
		TSBRenegotiationRequestEvent tmp = new TSBRenegotiationRequestEvent();
		FOnRenegotiationRequest.fpcDeepCopy(tmp);
		return tmp;
	}

	public TElServerSSLExtensions getPeerExtensions()
	{
		return FPeerExtensions;
	}

	public String getRemoteHost()
	{
		return FRemoteHost;
	}

	public String getRemoteIP()
	{
		return FRemoteIP;
	}

	public String getSRPPassword()
	{
		return FSRPPassword;
	}

	public String getSRPUsername()
	{
		return FSRPUsername;
	}

	public boolean getUseExtendedMasterSecret()
	{
		return FUseExtendedMasterSecret;
	}
	/**
	 Reports the actual certificate type extension being used in the connection. 
	*/

	public TSBCertificateTypeExtension getUsedCertificateTypeExtension()
	{
		return FUsedCertificateTypeExtension;
	}

	public void setAutoValidateCertificates(boolean value)
	{
		FAutoValidateCertificates = value;
	}

	/**
	 * The storage, chain and stream setters keep the given reference as is; unlike the event
	 * setters they do not fill a held instance.
	 */
	public final void setCertStorage(TElCustomCertStorage value)
	{
		FCertStorage = value;
	}

	protected void setChain(TElX509CertificateChain value)
	{
		FChain = value;
	}

	public final void setClientCertStorage(TElCustomCertStorage value)
	{
		FClientCertStorage = value;
	}

	public final void setClientRawKeyStorage(TElKeyMaterialStorage value)
	{
		FClientRawKeyStorage = value;
	}

	public void setEarlyData(TElStream value)
	{
		FEarlyData = value;
	}

	public void setEnabled(boolean value)
	{
		FEnabled = value;
	}
	/**
	 Set this property to true to allow late certificate exchange with the SSL server. 
	*/

	public void setLateCertExchange(boolean value)
	{
		FLateCertExchange = value;
	}
	/**
	 Fires when certificate validation is done. 
	*/

	public void setOnCertValidatorFinished(TSBSSLCertValidatorFinishedEvent value)
	{
		// Every event setter fills the handler object that the field already holds. The field is
		// never replaced, and a null value throws NullPointerException.
		value.fpcDeepCopy(FOnCertValidatorFinished);
	}
	/**
	 Fires when the certificate is being prepared for validation. 
	*/

	public void setOnCertValidatorPrepared(TSBSSLCertValidatorPreparedEvent value)
	{
		value.fpcDeepCopy(FOnCertValidatorPrepared);
	}

	public void setOnCertificateChoose(TSBChooseCertificateEvent value)
	{
		value.fpcDeepCopy(FOnCertificateChoose);
	}
	/**
	 Fires when client certificate is needed by the server. 
	*/

	public void setOnCertificateNeeded(TSBCertificateNeededEvent value)
	{
		value.fpcDeepCopy(FOnCertificateNeeded);
	}
	/**
	 Fires when client certificate is more specifically needed by the server. 
	*/

	public void setOnCertificateNeededEx(TSBCertificateNeededExEvent value)
	{
		value.fpcDeepCopy(FOnCertificateNeededEx);
	}
	/**
	 Fires when the server sends back an OCSP or CRL response. 
	*/

	public void setOnCertificateStatus(TSBCertificateStatusEvent value)
	{
		value.fpcDeepCopy(FOnCertificateStatus);
	}
	/**
	 Fires when SSL/TLS server closes connection. 
	*/

	public void setOnCloseConnection(TSBCloseConnectionEvent value)
	{
		value.fpcDeepCopy(FOnCloseConnection);
	}
	/**
	 Fires when SSL/TLS session is being closed and the security context is
	 unloaded. 
	*/

	public void setOnCloseSession(TSBSSLCloseSessionEvent value)
	{
		value.fpcDeepCopy(FOnCloseSession);
	}
	/**
	 Fires when SSL/TLS session is being loaded. 
	*/

	public void setOnInitSession(TSBSSLInitSessionEvent value)
	{
		value.fpcDeepCopy(FOnInitSession);
	}
	/**
	 Fires when the client is required to choose a client key, producing a
	 signature for the CertificateVerify message. 
	*/

	public void setOnKeyNeeded(TSBClientKeyNeededEvent value)
	{
		value.fpcDeepCopy(FOnKeyNeeded);
	}
	/**
	 Fires when the client has chosen a key to use for its CertificateVerify
	 message. 
	*/

	public void setOnKeySelected(TSBClientKeySelectedEvent value)
	{
		value.fpcDeepCopy(FOnKeySelected);
	}
	/**
	 Fires when SSL/TLS session is being opened. 
	*/

	public void setOnOpenSession(TSBSSLOpenSessionEvent value)
	{
		value.fpcDeepCopy(FOnOpenSession);
	}

    // Holds the client's remote host, SRP credentials and certificate-type settings,
    // together with their accessors. The indexed property accessors delegate to
    // fGetCertType/fSetCertType, fGetClientCertType/fSetClientCertType,
    // fGetECCurves/fSetECCurves and fGetECPoints/fSetECPoints.
    /**
     * The field is never reassigned; value.fpcDeepCopy is handed the existing FOnPlainData
     * instance, and a null value throws NullPointerException.
     */
    public void setOnPlainData(TSBPlainDataEvent value) { value.fpcDeepCopy(FOnPlainData); }
    /**
     * Same pattern as setOnPlainData: the FOnRenegotiationRequest instance stays the same, and a
     * null value throws NullPointerException.
     */
    public void setOnRenegotiationRequest(TSBRenegotiationRequestEvent value) { value.fpcDeepCopy(FOnRenegotiationRequest); }
    /**
     * Host, IP and SRP credentials are stored as given, with no check for null or empty strings.
     */
    public void setRemoteHost(String value) { FRemoteHost = value; }
    public void setRemoteIP(String value) { FRemoteIP = value; }
    public void setSRPPassword(String value) { FSRPPassword=value; }
    public final void setSRPUsername(String value) { FSRPUsername=value; }
    public void setUseExtendedMasterSecret(boolean value) { FUseExtendedMasterSecret=value; }
    public void setUsedCertificateTypeExtension(TSBCertificateTypeExtension value) { FUsedCertificateTypeExtension=value; }

	public final TElSSLCertificateType getCertTypes(int index) 
	/* property CertTypes */
	{
		TElSSLCertificateType result = TElSSLCertificateType.ctX509;
	    result = fGetCertType(index);
		return result;
	}

	public final void setCertTypes(int index, TElSSLCertificateType value) /* property CertTypes */ {
	    fSetCertType(index, value);
	}

	public final TElSSLCertificateType getClientCertTypes(int index) 
	/* property ClientCertTypes */
	{
		TElSSLCertificateType result = TElSSLCertificateType.ctX509;
	    result = fGetClientCertType(index);
		return result;
	}

	public final void setClientCertTypes(int index, TElSSLCertificateType value)
	/* property ClientCertTypes */	{
	    fSetClientCertType(index, value);
	}

	/**
	 * The curve index goes to fGetECCurves unchanged, with no range check here.
	 */
	public final boolean getECCurves(int curve) 
	/* property ECCurves */
	{
		boolean result;
	    result = fGetECCurves(curve);
		return result;
	}

	public final boolean getECPoints(int format) 
	/* property ECPoints */
	{
		boolean result;
	    result = fGetECPoints(format);
		return result;
	}

	@SuppressWarnings("unchecked")
	private static <T extends Throwable> RuntimeException rethrow$(Throwable thrown) throws T
	{
		throw (T) thrown;
	}

}
