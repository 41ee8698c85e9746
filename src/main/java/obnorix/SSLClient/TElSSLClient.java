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

  protected TElSSLSessionTicketManager FTLS13SessionTickets;

  protected TElECKeyMaterial FECParams;

  protected byte[] FECKey;

  protected TElStream FEarlyData;

  protected int FECCurve;

  protected TElRSAKeyMaterial FRSAParams;
  protected TElDHKeyMaterial FDHParams;
  protected TElDSAKeyMaterial FDSSParams;

  protected TElSRPKeyMaterial FSRPParams;

  protected String FRemoteHost;

  protected String FRemoteIP;

  protected String FSRPUsername;

  protected String FSRPPassword;
  protected boolean FLateCertExchange;
  protected boolean FAutoValidateCertificates;
  protected boolean FAllowPlainData;

  protected byte[] FSSL3ClientRandom;
  protected byte[] FSSL3ServerRandom;
  protected byte[] FSSL3PreMasterSecret;
  protected byte[] FSSL3MasterSecret;

  protected byte[] FByteBuffer;
  protected byte[] FDecBuffer;
  protected byte[] FOutBuffer;
  protected byte[] FTLS1ClientRandom;
  protected byte[] FTLS1ServerRandom;
  protected byte[] FTLS1PreMasterSecret;
  protected byte[] FTLS1MasterSecret;
  protected byte[] FSSL2InitVector;
  protected byte[] FByteHandshakeBuffer;
  protected byte[] FHandshakeBufferToSecret;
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
    system.fpc_tcon_byte_array_from_string("",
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
        tElSSLClient$ECCurves$public$setter$596(++i, true);
      } while (!(i >= 30));
    // Enable finite field groups 256..260
    if (SBSSLCommon.sslEnvironment().getEnableClientSideFFDHE()) {
      i = 255;
        do {
          tElSSLClient$ECCurves$public$setter$596(++i, true);
        } while (!(i >= 260));
    }
    // Enable point formats 0..2
    i = -1;
        do {
      tElSSLClient$ECPoints$public$setter$600(++i, true);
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

}
