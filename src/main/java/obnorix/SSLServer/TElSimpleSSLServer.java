/*
 * A TLS server that extends TElTCPServer and keeps the handshake settings: cipher suite on/off
 * flags and priorities, elliptic-curve and point-format choices held in a TElServerSSLExtensions
 * object, compression flags, the certificate store and a set of event handlers.
 * createSessionThread makes each accepted connection a TElSimpleSSLServerThread. sendData,
 * sendKeepAlive and getConnectionInfo find that thread by connection ID while holding the shared
 * FConnectionsAccess read lock, then hand the call to it. setActive(true) first makes sure a
 * certificate exists, and Destroy frees the owned extension, signing-params and array state before
 * the base class teardown.
 */
package obnorix.SSLServer;

import org.freepascal.rtl.system;

import obnorix.Base.SBStrUtils;
import obnorix.Base.SBUtils;
import obnorix.Base.TElCustomCertStorage;
import obnorix.Base.TElKeyMaterialStorage;
import obnorix.Base.TElMemoryCertStorage;
import obnorix.Base.TElRemoteSigningParams;
import obnorix.Base.TElSRPCredentialStore;
import obnorix.Base.TElTCPServer;
import obnorix.Base.TElTCPServerClientThread;
import obnorix.Base.TSBCertificateValidateEvent;
import obnorix.Base.TSBDataEvent;
import obnorix.Base.TSBErrorEvent;
import obnorix.PKI.TElX509CertificateEx;
import obnorix.SSLCommon.TElServerSSLExtensions;
import obnorix.SSLCommon.TSBCiphersNegotiatedEvent;
import obnorix.SSLCommon.TSBExtensionsPreparedEvent;
import obnorix.SSLCommon.TSBExtensionsReceivedEvent;
import obnorix.SSLCommon.TSBRenegotiationAttackPreventionMode;
import obnorix.SSLCommon.TSBRenegotiationStartEvent;
import obnorix.SSLCommon.TSBSSLPredefinedConfiguration;

/*
* A simple TLS server built on top of TElTCPServer.
*/
public class TElSimpleSSLServer extends TElTCPServer {
  /**
   * Plain flag stored and returned by its accessor pair; nothing in this class reads it otherwise.
   */
  protected boolean FAllowPSKOnly;

  /**
   * Each handler field is created once here and never replaced. The event setters deep-copy into
   * these objects and the getters deep-copy out of them, so callers never hold a reference to the
   * stored handler.
   */
  protected TSBErrorEvent FOnSSLError = new TSBErrorEvent();
  protected TSBServerKeyNeededEvent FOnKeyNeeded = new TSBServerKeyNeededEvent();
  protected TSBRenegotiationStartEvent FOnRenegotiationStart = new TSBRenegotiationStartEvent();
  protected TSBCertificateURLsEvent FOnCertificateURLs = new TSBCertificateURLsEvent();
  protected TSBServerSessionReusedEvent FOnSessionReused = new TSBServerSessionReusedEvent();
  protected TSBServerSessionCreatedEvent FOnSessionCreated = new TSBServerSessionCreatedEvent();
  protected TSBDataEvent FOnData = new TSBDataEvent();
  protected TSBCertificateValidateEvent FOnCertificateValidate = new TSBCertificateValidateEvent();
  protected TSBCiphersNegotiatedEvent FOnCiphersNegotiated = new TSBCiphersNegotiatedEvent();
  protected TSBExtensionsReceivedEvent FOnExtensionsReceived = new TSBExtensionsReceivedEvent();
  protected TSBExtensionsPreparedEvent FOnExtensionsPrepared = new TSBExtensionsPreparedEvent();
  protected TSBSimpleSSLServerDataEvent FOnDataFromClient = new TSBSimpleSSLServerDataEvent();
  protected TSBSimpleSSLServerRemoteSignEvent FOnRemoteSign = new TSBSimpleSSLServerRemoteSignEvent();
  protected TSBSimpleSSLServerRemoteDecryptEvent FOnRemoteDecrypt = new TSBSimpleSSLServerRemoteDecryptEvent();
  protected TSBServerSrpDbNeededEvent FSRPDbNeeded = new TSBServerSrpDbNeededEvent();
  /**
   * Used by ensureKeysReady as the name given to a generated sample certificate when TLS is on and
   * the certificate store is empty. Destroy releases it.
   */
  protected String FCommonName = "";
  /**
   * Controls ensureKeysReady: when false, no certificate is generated on activation.
   */
  protected boolean FUseTLS = false;
  /**
   * One enable flag per cipher suite index, 242 entries (0..241). The constructor fills it, and
   * every accessor rejects indexes above 241.
   */
  protected boolean[] FCipherSuites;
  protected TElSessionPool FSessionPool;
  protected TElKeyMaterialStorage FKeyStorage;
  protected int FSessionTicketLifetime;
  protected TElServerSSLExtensions FExtensions;
  /**
   * True while FCertStorage is the memory store created by the constructor. Destroy frees the
   * store only in that case, and setCertStorage clears the flag, so a store the caller passes in
   * is left for the caller to free.
   */
  protected boolean FOwnCertStorage;
  protected TElCustomCertStorage FCertStorage;
  protected TElRemoteSigningParams FRemoteSigningParams;
  /**
   * Array parallel to FCipherSuites with one integer per suite index. It is set independently of
   * the enable flags, so a suite can have a priority and still be disabled.
   */
  protected int[] FCipherSuitePriorities;
  /**
   * The only write paths are the constructor and setECCurveType, and that setter keeps the value
   * in 1..3.
   */
  protected int FECCurveType;
  protected short FVersions;
  protected TElSRPCredentialStore FSRPCredentialStore;
  /**
   * Two entries, index 0 and 1, guarded by the compression accessors.
   */
  protected boolean[] FCompressionAlgorithms;
  protected short FOptions;
  protected TSBRenegotiationAttackPreventionMode FRenegotiationAttackPreventionMode;
  protected TSBSSLPredefinedConfiguration FConfiguration;
  protected boolean FForceCertificateChain;
  protected boolean FForceFullAuthWithPSK;
  protected TElCustomCertStorage FClientCertStorage;
  protected boolean FClientAuthentication;
  protected boolean FOnlyWithExtendedMasterSecret;
  protected boolean FIgnoreServerNameExtension;
  protected TSBAuthenticationLevel FAuthenticationLevel;
  protected short FCompressionAlgorithm;

  static {
    // The helper called here has an empty body, so class initialization does nothing beyond the
    // field initializers.
    fpc_init_typed_consts_helper();
  }

  /**
   * Builds the default configuration in a fixed order. The arrays are allocated, every suite is
   * enabled, priorities are assigned in tiers, and chosen suites are then disabled. Curves and
   * points are registered through the public setters, which switch the extensions on, and the
   * extensions are then switched off again. Versions, compression and the renegotiation mode are
   * set last.
   */
  public TElSimpleSSLServer() {
    super();
    // Allocates 242 flags. The index loops below write slots 0 through 241.
    FCipherSuites = (boolean[])system.fpc_setlength_dynarr_generic(FCipherSuites, new boolean [242], false, true);
    FExtensions = new TElServerSSLExtensions();
    // The server extensions start with strict certificate requests turned off.
    FExtensions.setStrictCertRequest(false);
    // The constructor owns the memory certificate store it creates, so Destroy will free it unless
    // setCertStorage replaces it.
    FOwnCertStorage = true;
    FCertStorage =  new TElMemoryCertStorage();
    FRemoteSigningParams = new TElRemoteSigningParams();

    //default cipher suites
    {
      // The do-while starts at -1 and increments before writing, so it covers 0..241 exactly. The
      // exit test i == 241 runs after slot 241 is set, giving 242 writes.
      int i = -1;
      do {
        i++;
        FCipherSuites[i] = true;
      } while (!(i == 241));
    }
    // Same size as FCipherSuites, so one index addresses both arrays.
    FCipherSuitePriorities = (int[])system.fpc_setlength_dynarr_generic(FCipherSuitePriorities, new int [242], false, true);
    {
      // Clears every priority to 0 before the tiered assignments below. Indexes not named below
      // keep priority 0.
      int i = -1;

      do {
        i++;
        FCipherSuitePriorities[i] = 0;
      } while (!(i == 241));
    }
    // First tier: the indexes listed in this block get priority 1. Several of them are also
    // disabled further down, so priority and enablement are independent.
    FCipherSuitePriorities[30] = 1;
    FCipherSuitePriorities[31] = 1;
    FCipherSuitePriorities[32] = 1;
    FCipherSuitePriorities[33] = 1;
    FCipherSuitePriorities[34] = 1;
    FCipherSuitePriorities[35] = 1;
    FCipherSuitePriorities[36] = 1;
    FCipherSuitePriorities[37] = 1;
    FCipherSuitePriorities[38] = 1;
    FCipherSuitePriorities[39] = 1;
    FCipherSuitePriorities[40] = 1;
    FCipherSuitePriorities[41] = 1;
    FCipherSuitePriorities[42] = 1;
    FCipherSuitePriorities[43] = 1;
    FCipherSuitePriorities[73] = 1;
    FCipherSuitePriorities[49] = 1;
    FCipherSuitePriorities[55] = 1;
    FCipherSuitePriorities[104] = 1;
    FCipherSuitePriorities[105] = 1;
    FCipherSuitePriorities[106] = 1;
    FCipherSuitePriorities[107] = 1;
    FCipherSuitePriorities[119] = 1;
    FCipherSuitePriorities[120] = 1;
    FCipherSuitePriorities[131] = 1;
    FCipherSuitePriorities[132] = 1;
    FCipherSuitePriorities[172] = 1;
    FCipherSuitePriorities[197] = 1;
    FCipherSuitePriorities[198] = 1;
    FCipherSuitePriorities[178] = 1;

    // Second tier, priority 2. Indexes 3, 5, 6, 8 and 10 here, and 4, 7, 9 and others in the
    // following groups, are also cleared in FCipherSuites below.
    FCipherSuitePriorities[3] = 2;
    FCipherSuitePriorities[5] = 2;
    FCipherSuitePriorities[6] = 2;
    FCipherSuitePriorities[8] = 2;
    FCipherSuitePriorities[10] = 2;

    FCipherSuitePriorities[7] = 2;
    FCipherSuitePriorities[9] = 2;
    FCipherSuitePriorities[11] = 2;
    FCipherSuitePriorities[14] = 2;
    FCipherSuitePriorities[15] = 2;
    FCipherSuitePriorities[18] = 2;
    FCipherSuitePriorities[19] = 2;
    FCipherSuitePriorities[22] = 2;
    FCipherSuitePriorities[23] = 2;
    FCipherSuitePriorities[26] = 2;
    FCipherSuitePriorities[27] = 2;
    FCipherSuitePriorities[57] = 2;
    FCipherSuitePriorities[61] = 2;
    FCipherSuitePriorities[65] = 2;
    FCipherSuitePriorities[74] = 2;
    FCipherSuitePriorities[75] = 2;
    FCipherSuitePriorities[76] = 2;
    FCipherSuitePriorities[84] = 2;
    FCipherSuitePriorities[89] = 2;
    FCipherSuitePriorities[94] = 2;
    FCipherSuitePriorities[99] = 2;

    FCipherSuitePriorities[4] = 2;
    FCipherSuitePriorities[56] = 2;
    FCipherSuitePriorities[60] = 2;
    FCipherSuitePriorities[64] = 2;

    // Third tier, priority 3, covering the groups from here to index 29.
    FCipherSuitePriorities[44] = 3;
    FCipherSuitePriorities[45] = 3;
    FCipherSuitePriorities[46] = 3;
    FCipherSuitePriorities[47] = 3;
    FCipherSuitePriorities[48] = 3;
    FCipherSuitePriorities[50] = 3;
    FCipherSuitePriorities[51] = 3;
    FCipherSuitePriorities[52] = 3;
    FCipherSuitePriorities[53] = 3;
    FCipherSuitePriorities[54] = 3;
    FCipherSuitePriorities[58] = 3;
    FCipherSuitePriorities[59] = 3;
    FCipherSuitePriorities[62] = 3;
    FCipherSuitePriorities[63] = 3;
    FCipherSuitePriorities[66] = 3;
    FCipherSuitePriorities[67] = 3;
    FCipherSuitePriorities[68] = 3;
    FCipherSuitePriorities[69] = 3;
    FCipherSuitePriorities[70] = 3;
    FCipherSuitePriorities[71] = 3;
    FCipherSuitePriorities[72] = 3;
    FCipherSuitePriorities[77] = 3;
    FCipherSuitePriorities[78] = 3;
    FCipherSuitePriorities[79] = 3;
    FCipherSuitePriorities[80] = 3;
    FCipherSuitePriorities[81] = 3;
    FCipherSuitePriorities[82] = 3;

    FCipherSuitePriorities[16] = 3;
    FCipherSuitePriorities[17] = 3;
    FCipherSuitePriorities[20] = 3;
    FCipherSuitePriorities[21] = 3;
    FCipherSuitePriorities[85] = 3;
    FCipherSuitePriorities[86] = 3;
    FCipherSuitePriorities[87] = 3;
    FCipherSuitePriorities[90] = 3;
    FCipherSuitePriorities[91] = 3;
    FCipherSuitePriorities[92] = 3;
    FCipherSuitePriorities[95] = 3;
    FCipherSuitePriorities[96] = 3;
    FCipherSuitePriorities[97] = 3;
    FCipherSuitePriorities[100] = 3;
    FCipherSuitePriorities[101] = 3;
    FCipherSuitePriorities[102] = 3;

    FCipherSuitePriorities[12] = 3;
    FCipherSuitePriorities[13] = 3;
    FCipherSuitePriorities[24] = 3;
    FCipherSuitePriorities[25] = 3;
    FCipherSuitePriorities[28] = 3;
    FCipherSuitePriorities[29] = 3;

    // Fourth tier, priority 4, covering the groups from here to index 206.
    FCipherSuitePriorities[109] = 4;
    FCipherSuitePriorities[110] = 4;
    FCipherSuitePriorities[111] = 4;
    FCipherSuitePriorities[112] = 4;
    FCipherSuitePriorities[115] = 4;
    FCipherSuitePriorities[116] = 4;
    FCipherSuitePriorities[135] = 4;
    FCipherSuitePriorities[136] = 4;
    FCipherSuitePriorities[139] = 4;
    FCipherSuitePriorities[140] = 4;
    FCipherSuitePriorities[155] = 4;
    FCipherSuitePriorities[156] = 4;
    FCipherSuitePriorities[163] = 4;
    FCipherSuitePriorities[164] = 4;

    FCipherSuitePriorities[121] = 4;
    FCipherSuitePriorities[122] = 4;
    FCipherSuitePriorities[125] = 4;
    FCipherSuitePriorities[126] = 4;
    FCipherSuitePriorities[129] = 4;
    FCipherSuitePriorities[130] = 4;
    FCipherSuitePriorities[143] = 4;
    FCipherSuitePriorities[144] = 4;
    FCipherSuitePriorities[147] = 4;
    FCipherSuitePriorities[148] = 4;
    FCipherSuitePriorities[149] = 4;
    FCipherSuitePriorities[150] = 4;
    FCipherSuitePriorities[153] = 4;
    FCipherSuitePriorities[154] = 4;

    FCipherSuitePriorities[207] = 4;
    FCipherSuitePriorities[208] = 4;
    FCipherSuitePriorities[211] = 4;
    FCipherSuitePriorities[212] = 4;
    FCipherSuitePriorities[213] = 4;
    FCipherSuitePriorities[214] = 4;
    FCipherSuitePriorities[217] = 4;
    FCipherSuitePriorities[218] = 4;
    FCipherSuitePriorities[221] = 4;
    FCipherSuitePriorities[222] = 4;

    FCipherSuitePriorities[223] = 4;
    FCipherSuitePriorities[224] = 4;

    FCipherSuitePriorities[167] = 4;
    FCipherSuitePriorities[168] = 4;
    FCipherSuitePriorities[169] = 4;
    FCipherSuitePriorities[173] = 4;
    FCipherSuitePriorities[174] = 4;
    FCipherSuitePriorities[175] = 4;
    FCipherSuitePriorities[181] = 4;
    FCipherSuitePriorities[182] = 4;
    FCipherSuitePriorities[185] = 4;
    FCipherSuitePriorities[186] = 4;
    FCipherSuitePriorities[187] = 4;
    FCipherSuitePriorities[188] = 4;
    FCipherSuitePriorities[191] = 4;
    FCipherSuitePriorities[192] = 4;
    FCipherSuitePriorities[195] = 4;
    FCipherSuitePriorities[196] = 4;
    FCipherSuitePriorities[201] = 4;
    FCipherSuitePriorities[202] = 4;
    FCipherSuitePriorities[205] = 4;
    FCipherSuitePriorities[206] = 4;

    // Fifth tier, priority 5, the highest value assigned. It ends at index 239, and slots 240 and
    // 241 stay at 0.
    FCipherSuitePriorities[159] = 5;
    FCipherSuitePriorities[160] = 5;
    FCipherSuitePriorities[137] = 5;
    FCipherSuitePriorities[138] = 5;
    FCipherSuitePriorities[133] = 5;
    FCipherSuitePriorities[134] = 5;
    FCipherSuitePriorities[117] = 5;
    FCipherSuitePriorities[118] = 5;
    FCipherSuitePriorities[113] = 5;
    FCipherSuitePriorities[114] = 5;
    FCipherSuitePriorities[123] = 5;
    FCipherSuitePriorities[124] = 5;
    FCipherSuitePriorities[127] = 5;
    FCipherSuitePriorities[128] = 5;
    FCipherSuitePriorities[141] = 5;
    FCipherSuitePriorities[142] = 5;
    FCipherSuitePriorities[145] = 5;
    FCipherSuitePriorities[146] = 5;
    FCipherSuitePriorities[151] = 5;
    FCipherSuitePriorities[152] = 5;
    FCipherSuitePriorities[209] = 5;
    FCipherSuitePriorities[210] = 5;
    FCipherSuitePriorities[215] = 5;
    FCipherSuitePriorities[216] = 5;
    FCipherSuitePriorities[219] = 5;
    FCipherSuitePriorities[220] = 5;
    FCipherSuitePriorities[225] = 5;
    FCipherSuitePriorities[226] = 5;
    FCipherSuitePriorities[170] = 5;
    FCipherSuitePriorities[171] = 5;
    FCipherSuitePriorities[176] = 5;
    FCipherSuitePriorities[177] = 5;
    FCipherSuitePriorities[179] = 5;
    FCipherSuitePriorities[180] = 5;
    FCipherSuitePriorities[183] = 5;
    FCipherSuitePriorities[184] = 5;
    FCipherSuitePriorities[189] = 5;
    FCipherSuitePriorities[190] = 5;
    FCipherSuitePriorities[193] = 5;
    FCipherSuitePriorities[194] = 5;
    FCipherSuitePriorities[199] = 5;
    FCipherSuitePriorities[200] = 5;
    FCipherSuitePriorities[203] = 5;
    FCipherSuitePriorities[204] = 5;
    FCipherSuitePriorities[237] = 5;
    FCipherSuitePriorities[238] = 5;
    FCipherSuitePriorities[239] = 5;

    //suites disabled by default
    FCipherSuites[0] = false;
    FCipherSuites[1] = false;
    FCipherSuites[2] = false;
    FCipherSuites[227] = false;
    FCipherSuites[228] = false;
    FCipherSuites[229] = false;
    FCipherSuites[7] = false;
    FCipherSuites[6] = false;

    // The disable lists run in groups. Because they are plain assignments of false, an index named
    // in more than one group ends up disabled the same as if named once.
    FCipherSuites[56] = false;
    FCipherSuites[57] = false;
    FCipherSuites[58] = false;
    FCipherSuites[59] = false;
    FCipherSuites[60] = false;
    FCipherSuites[61] = false;
    FCipherSuites[62] = false;
    FCipherSuites[63] = false;
    FCipherSuites[64] = false;
    FCipherSuites[65] = false;
    FCipherSuites[66] = false;
    FCipherSuites[67] = false;

    FCipherSuites[149] = false;
    FCipherSuites[150] = false;
    FCipherSuites[151] = false;
    FCipherSuites[152] = false;
    FCipherSuites[153] = false;
    FCipherSuites[154] = false;
    FCipherSuites[155] = false;
    FCipherSuites[156] = false;
    FCipherSuites[159] = false;
    FCipherSuites[160] = false;
    FCipherSuites[163] = false;
    FCipherSuites[164] = false;

    FCipherSuites[207] = false;
    FCipherSuites[208] = false;
    FCipherSuites[209] = false;
    FCipherSuites[210] = false;
    FCipherSuites[211] = false;
    FCipherSuites[212] = false;
    FCipherSuites[213] = false;
    FCipherSuites[214] = false;
    FCipherSuites[215] = false;
    FCipherSuites[216] = false;

    FCipherSuites[217] = false;
    FCipherSuites[218] = false;
    FCipherSuites[219] = false;
    FCipherSuites[220] = false;

    FCipherSuites[221] = false;
    FCipherSuites[222] = false;
    FCipherSuites[223] = false;
    FCipherSuites[224] = false;
    FCipherSuites[225] = false;
    FCipherSuites[226] = false;

    FCipherSuites[68] = false;
    FCipherSuites[69] = false;
    FCipherSuites[70] = false;
    FCipherSuites[71] = false;
    FCipherSuites[72] = false;
    FCipherSuites[73] = false;
    FCipherSuites[74] = false;
    FCipherSuites[75] = false;
    FCipherSuites[76] = false;
    FCipherSuites[77] = false;
    FCipherSuites[78] = false;
    FCipherSuites[79] = false;
    FCipherSuites[80] = false;
    FCipherSuites[81] = false;
    FCipherSuites[82] = false;

    FCipherSuites[14] = false;
    FCipherSuites[16] = false;
    FCipherSuites[17] = false;
    FCipherSuites[30] = false;
    FCipherSuites[31] = false;
    FCipherSuites[32] = false;
    FCipherSuites[33] = false;
    FCipherSuites[34] = false;
    FCipherSuites[42] = false;
    FCipherSuites[43] = false;
    FCipherSuites[45] = false;
    FCipherSuites[46] = false;
    FCipherSuites[49] = false;
    FCipherSuites[51] = false;
    FCipherSuites[52] = false;
    FCipherSuites[55] = false;
    FCipherSuites[83] = false;
    FCipherSuites[88] = false;
    FCipherSuites[93] = false;
    FCipherSuites[98] = false;
    FCipherSuites[103] = false;

    FCipherSuites[104] = false;
    FCipherSuites[105] = false;
    FCipherSuites[106] = false;
    FCipherSuites[107] = false;

    FCipherSuites[172] = false;
    FCipherSuites[197] = false;
    FCipherSuites[198] = false;
    FCipherSuites[178] = false;

    FCipherSuites[4] = false;
    FCipherSuites[99] = false;

    FCipherSuites[3] = false;
    FCipherSuites[36] = false;
    FCipherSuites[37] = false;
    FCipherSuites[5] = false;
    FCipherSuites[8] = false;
    FCipherSuites[10] = false;

    FCipherSuites[9] = false;
    FCipherSuites[18] = false;
    FCipherSuites[22] = false;
    FCipherSuites[26] = false;

    FCipherSuites[35] = false;
    FCipherSuites[38] = false;
    FCipherSuites[39] = false;
    FCipherSuites[40] = false;
    FCipherSuites[41] = false;
    FCipherSuites[42] = false;
    FCipherSuites[43] = false;

    FCipherSuites[108] = false;
    FCipherSuites[119] = false;
    FCipherSuites[120] = false;
    FCipherSuites[131] = false;
    FCipherSuites[132] = false;

    FCipherSuites[157] = false;
    FCipherSuites[158] = false;
    FCipherSuites[165] = false;
    FCipherSuites[166] = false;

    FCipherSuites[161] = false;
    FCipherSuites[162] = false;

    // The whole range 83..107 is cleared here as a block. This overlaps single indexes cleared
    // earlier, such as 83, 88, 93, 98, 99 and 103..107, with no extra effect.
    FCipherSuites[83] = false;
    FCipherSuites[84] = false;
    FCipherSuites[85] = false;
    FCipherSuites[86] = false;
    FCipherSuites[87] = false;
    FCipherSuites[88] = false;
    FCipherSuites[89] = false;
    FCipherSuites[90] = false;
    FCipherSuites[91] = false;
    FCipherSuites[92] = false;
    FCipherSuites[93] = false;
    FCipherSuites[94] = false;
    FCipherSuites[95] = false;
    FCipherSuites[96] = false;
    FCipherSuites[97] = false;
    FCipherSuites[98] = false;
    FCipherSuites[99] = false;
    FCipherSuites[100] = false;
    FCipherSuites[101] = false;
    FCipherSuites[102] = false;
    FCipherSuites[103] = false;
    FCipherSuites[104] = false;
    FCipherSuites[105] = false;
    FCipherSuites[106] = false;
    FCipherSuites[107] = false;

    {
      // Starts at 0 and increments before the call, so curves 1 through 30 are enabled, 30 calls
      // in total. Curve 0 is never set by this loop.
      int i = 0;
      do {
        i++;
        setECCurves(i, true);
      } while (!(i == 30));
    }
    {
      // Enables point formats 0, 1 and 2. Each setECPoints call also switches the point-format
      // extension on.
      int i = -1;

      do {
        i++;
        setECPoints(i, true);
      } while (!(i == 2));
    }
    // 3 is the value setECCurveType also falls back to for out-of-range input.
    FECCurveType = 3;

    // The setters above leave both extensions enabled, so they are switched off here after the
    // curve and point flags are stored. As a result, getECPoints returns false for every format
    // until some setECPoints call turns the extension on again. getECCurves does not check the
    // enabled state, so it still reports the stored per-curve flags.
    FExtensions.getECCurves().setEnabled(false);
    FExtensions.getECPoints().setEnabled(false);


    // Default protocol-version value, stored as given and returned by getVersions.
    FVersions = 48;

    // Two compression slots: index 0 starts enabled and index 1 disabled.
    FCompressionAlgorithms = (boolean[])system.fpc_setlength_dynarr_generic(FCompressionAlgorithms, new boolean [2], false, true);
    FCompressionAlgorithms[0] = true;
    FCompressionAlgorithms[1] = false;

    //default options
    FOptions = 0;

    // Renegotiation defaults to the compatible prevention mode, and the predefined configuration
    // to the default one. configure later overwrites only the configuration field.
    FRenegotiationAttackPreventionMode = TSBRenegotiationAttackPreventionMode.rapmCompatible;
    FConfiguration = TSBSSLPredefinedConfiguration.spcDefault;
  }

  /**
   * Releases resources in a fixed order: the common name, the extension and signing-params
   * objects, then the three arrays, then the certificate store if this object created it, and only
   * after that the base class teardown. Each SBUtils helper takes a one-element array as a
   * reference slot, and whatever the helper leaves in the slot is written back into the field.
   */
  @Override
  public void Destroy() {
    // The string slot is initialized through the runtime before the field value is placed in it,
    // then handed to releaseString.
    String[] commonNameRef = new String[1];
    system.fpc_initialize_array_unicodestring(commonNameRef, 0);
    commonNameRef[0] = FCommonName;
    SBUtils.releaseString(commonNameRef);
    FCommonName = commonNameRef[0];

    // freeAndNil receives the extensions object inside a holder array, and the field is reassigned
    // from the holder afterwards.
    Object[] extensionsRef = new Object[]{ FExtensions };
    SBUtils.freeAndNil(extensionsRef);
    FExtensions = (TElServerSSLExtensions)extensionsRef[0];

    Object[] signingParamsRef = new Object[]{ FRemoteSigningParams };
    SBUtils.freeAndNil(signingParamsRef);
    FRemoteSigningParams = (TElRemoteSigningParams)signingParamsRef[0];

    // The same holder pattern is used for each dynamic array. The slot is initialized first, then
    // loaded with the field, released, and copied back.
    boolean[][] cipherSuitesRef = new boolean[1][];
    system.fpc_initialize_array_dynarr(cipherSuitesRef, 0);
    cipherSuitesRef[0] = FCipherSuites;
    SBUtils.releaseArray(cipherSuitesRef);
    FCipherSuites = cipherSuitesRef[0];

    boolean[][] compressionRef = new boolean[1][];
    system.fpc_initialize_array_dynarr(compressionRef, 0);
    compressionRef[0] = FCompressionAlgorithms;
    SBUtils.releaseArray(compressionRef);
    FCompressionAlgorithms = compressionRef[0];

    int[][] prioritiesRef = new int[1][];
    system.fpc_initialize_array_dynarr(prioritiesRef, 0);
    prioritiesRef[0] = FCipherSuitePriorities;
    SBUtils.releaseArray(prioritiesRef);
    FCipherSuitePriorities = prioritiesRef[0];

    // Skipped when setCertStorage has supplied an external store, so a store the caller still uses
    // is not freed here.
    if (FOwnCertStorage) {
      Object[] certStorageRef = new Object[]{ FCertStorage };
      SBUtils.freeAndNil(certStorageRef);
      FCertStorage = (TElCustomCertStorage)certStorageRef[0];
    }
    // Runs last, after this class has released its own state.
    super.Destroy();
  }

  /**
   * Stores the flag for one named curve, then sets the curve extension's type to 10 and enables
   * it. Any call, even with value false, leaves the extension enabled, which is why the
   * constructor disables it again after its setup loop.
   */
  public final void setECCurves(int NamedCurve, boolean value) {
    FExtensions.getECCurves().setCurves(NamedCurve,value);
    FExtensions.getECCurves().setExtensionType(10);
    FExtensions.getECCurves().setEnabled(true);
  }

  /**
   * PointFormat is masked to its low byte before the cast: for example 2 stays 2 and 258 becomes
   * 2. Like setECCurves, every call sets the extension type (here 11) and enables the extension.
   */
  public final void setECPoints(int PointFormat, boolean value) {
    FExtensions.getECPoints().setPointType((byte)(PointFormat & 0xff), value);
    FExtensions.getECPoints().setExtensionType(11);
    FExtensions.getECPoints().setEnabled(true);
  }

  /**
   * Reads the stored curve flag directly. Unlike getECPoints it returns that flag even while the
   * curve extension is disabled.
   */
  public final boolean getECCurves(int NamedCurve) {
    return FExtensions.getECCurves().isCurveEnabled(NamedCurve);
  }

  /**
   * Returns false for every format while the point extension is disabled. Otherwise it returns the
   * stored flag for the low byte of PointFormat, so 258 reads the same slot as 2.
   */
  public final boolean getECPoints(int PointFormat) {
    return !FExtensions.getECPoints().getEnabled()? false : FExtensions.getECPoints().getPointType((byte)(PointFormat & 0xff));
  }

  @Override
  public void setActive(boolean value) {
    // Keys are prepared before the base class activates, so with TLS on and an empty store a
    // certificate exists before the server starts. Deactivation goes straight to the base class.
    if (value) {
      ensureKeysReady();
    }
    super.setActive(value);
  }

  /**
   * Indexes above 241 raise EElSimpleSSLServerError with the index in the message. Otherwise the
   * flag at that index is returned.
   */
  public final boolean getCipherSuite(short index) {
    if (index > 241) {
      throw new EElSimpleSSLServerError("Invalid cipher suite index [%d]", new Object [] {Integer.valueOf(index)});
    }
    else {
      return FCipherSuites[index];
    }
  }

  /**
   * Only indexes 0 and 1 are accepted. Anything else raises EElSimpleSSLServerError, for example
   * -1 or 2.
   */
  public final boolean getCompressionAlgorithm(short index) {
    if ((index < 0) || (index > 1)) {
      throw new EElSimpleSSLServerError("Invalid compression algorithm index [%d]", new Object [] {Integer.valueOf(index)});
    }
    else {
      return FCompressionAlgorithms[index];
    }
  }

  /**
   * Uses the same upper bound as getCipherSuite and changes only the enable flag. The priority at
   * that index is left untouched.
   */
  public final void setCipherSuite(short index, boolean enabled) {
    if (index > 241) {
      throw new EElSimpleSSLServerError("Invalid cipher suite index [%d]", new Object [] {Integer.valueOf(index)});
    }
    FCipherSuites[index] = enabled;
  }

  /**
   * Returns the stored priority, which is 0 for indexes the constructor did not assign.
   */
  public final int getCipherSuitePriority(short index) {
    if (index > 241) {
      throw new EElSimpleSSLServerError("Invalid cipher suite index [%d]", new Object [] {Integer.valueOf(index)});
    }

    return FCipherSuitePriorities[index];
  }

  /**
   * Any int is stored as given, with no range check on the value itself.
   */
  public final void setCipherSuitePriority(short index, int value) {
    if (index > 241) {
      throw new EElSimpleSSLServerError("Invalid cipher suite index [%d]", new Object [] {Integer.valueOf(index)});
    }

    FCipherSuitePriorities[index] = value;
  }

  /**
   * Has the same 0..1 bound as getCompressionAlgorithm. The flag for the other slot is not
   * changed.
   */
  public final void setCompressionAlgorithm(short index, boolean enabled) {
    if ((index < 0) || (index > 1)) {
      throw new EElSimpleSSLServerError("Invalid compression algorithm index [%d]", new Object [] {Integer.valueOf(index)});
    }
    FCompressionAlgorithms[index] = enabled;
  }

  /**
   * Every client thread the base server creates is a TElSimpleSSLServerThread. The send and info
   * methods below rely on this when they cast the looked-up thread.
   */
  @Override
  protected TElTCPServerClientThread createSessionThread() {
    return new TElSimpleSSLServerThread();
  }

  /**
   * Called from setActive(true). It acts only when TLS is on, a store is set, and that store holds
   * no certificates. A store that already holds certificates, or a null store, is left as is.
   */
  protected void ensureKeysReady() {
    if (getUseTLS() && (FCertStorage != null) && (FCertStorage.getCount() == 0)) {
      TElX509CertificateEx cert = new TElX509CertificateEx(null);
      try {
        // The sample certificate is generated for the current FCommonName, so setCommonName must
        // be called before activation for the name to take effect.
        cert.generateSampleForTLSServer(FCommonName);
        FCertStorage.add(cert, true);
      }
      finally {
        // The local certificate object is freed in finally, whether generation or the add
        // succeeded or threw.
        Object[] certRef = new Object[]{ cert };
        SBUtils.freeAndNil(certRef);
        cert = (TElX509CertificateEx)certRef[0];
      }
    }
  }

  /**
   * Converts the text to UTF-8 bytes and sends them through sendData. For example "abc" becomes 3
   * bytes. The byte array is released only after sendData returns.
   */
  public final void sendText(int id, String text) {
    byte[] data = SBStrUtils.strToUTF8(text);
    sendData(id, data);
    // The temporary byte array goes through the same one-element holder used in Destroy before
    // releaseArray.
    byte[][] dataRef = new byte[1][];
    system.fpc_initialize_array_dynarr(dataRef, 0);
    dataRef[0] = data;
    SBUtils.releaseArray(dataRef);
    byte[] data0 = dataRef[0];
  }

  /**
   * A null array is sent as count 0 instead of being dereferenced for its length.
   */
  public final void sendData(int id, byte[] data) {
    sendData(id, data, 0, data != null?data.length : 0);
  }

  /**
   * Sends a slice of data, starting at offset and count bytes long, to one connection. The shared
   * read lock is held across both the lookup and the send.
   */
  public final void sendData(int id, byte[] data, int offset, int count) {
    FConnectionsAccess.waitToRead();
    try {
      // The NoLock lookup variant is used because this method already holds FConnectionsAccess.
      TElSimpleSSLServerThread ss = (TElSimpleSSLServerThread)getClientThreadByIDNoLock(id);
      // An unknown or already closed ID yields null here and raises EElSimpleSSLServerError. The
      // finally block still releases the lock.
      if (ss == null) {
        throw new EElSimpleSSLServerError("Wrong connection ID");
      }
      ss.sendData(data, offset, count);
    }
    finally {
      // The lock is released on every path, including the exception paths from the lookup and from
      // the thread's send.
      FConnectionsAccess.done();
    }
  }

  /**
   * Uses the same lock-lookup-delegate pattern as sendData. The boolean comes from the connection
   * thread's own sendKeepAlive, and result is only read after the lock is released.
   */
  public final boolean sendKeepAlive(int id) {
    boolean result;
    FConnectionsAccess.waitToRead();
    try {
      TElSimpleSSLServerThread ss = (TElSimpleSSLServerThread)getClientThreadByIDNoLock(id);
      if (ss == null) {
        throw new EElSimpleSSLServerError("Wrong connection ID");
      }
      result = ss.sendKeepAlive();
    }
    finally {
      FConnectionsAccess.done();
    }

    return result;
  }

  /**
   * Fills the caller's connInfo and certStorage from the connection's thread while the read lock
   * is held. An unknown ID raises EElSimpleSSLServerError.
   */
  public final void getConnectionInfo(int id, TElSimpleSSLServerConnectionInfo connInfo, TElMemoryCertStorage certStorage) {
    FConnectionsAccess.waitToRead();
    try {
      TElSimpleSSLServerThread ss = (TElSimpleSSLServerThread)getClientThreadByIDNoLock(id);
      if (ss == null) {
        throw new EElSimpleSSLServerError("Wrong connection ID");
      }
      ss.getConnectionInfo(connInfo, certStorage);
    }
    finally {
      FConnectionsAccess.done();
    }
  }

  /**
   * Called once from the static initializer. Its body is empty.
   */
  public static void fpc_init_typed_consts_helper() {
  }

  /**
   * Only records the chosen predefined configuration. It does not touch cipher suites, versions or
   * any other field set in the constructor.
   */
  public final void configure(TSBSSLPredefinedConfiguration value) {
    FConfiguration = value;
  }

  public boolean getAllowPSKOnly() {
    return FAllowPSKOnly;
  }

  public TSBAuthenticationLevel getAuthenticationLevel() {
    return FAuthenticationLevel;
  }

  public TElCustomCertStorage getCertStorage() {
    return FCertStorage;
  }

  public boolean getClientAuthentication() {
    return FClientAuthentication;
  }

  public TElCustomCertStorage getClientCertStorage() {
    return FClientCertStorage;
  }

  public String getCommonName() {
    return FCommonName;
  }

  public TSBSSLPredefinedConfiguration getConfiguration() {
    return FConfiguration;
  }

  public TElServerSSLExtensions getExtensions() {
    return FExtensions;
  }

  public boolean getForceCertificateChain() {
    return FForceCertificateChain;
  }

  public boolean getForceFullAuthWithPSK() {
    return FForceFullAuthWithPSK;
  }

  public boolean getIgnoreServerNameExtension() {
    return FIgnoreServerNameExtension;
  }

  public TElKeyMaterialStorage getKeyStorage() {
    return FKeyStorage;
  }

  /**
   * Each event getter from here to getOnSessionReused builds a fresh handler object and
   * deep-copies the stored one into it. Changing the returned object therefore does not change the
   * handler the server holds.
   */
  public TSBCertificateURLsEvent getOnCertificateURLs() {
    TSBCertificateURLsEvent result = new TSBCertificateURLsEvent();
    FOnCertificateURLs.fpcDeepCopy(result);
    return result;
  }

  public TSBCertificateValidateEvent getOnCertificateValidate() {
    TSBCertificateValidateEvent result = new TSBCertificateValidateEvent();
    FOnCertificateValidate.fpcDeepCopy(result);
    return result;
  }

  public TSBCiphersNegotiatedEvent getOnCiphersNegotiated() {
    TSBCiphersNegotiatedEvent result = new TSBCiphersNegotiatedEvent();
    FOnCiphersNegotiated.fpcDeepCopy(result);
    return result;
  }

  public TSBDataEvent getOnData() {
    TSBDataEvent result = new TSBDataEvent();
    FOnData.fpcDeepCopy(result);
    return result;
  }

  public TSBSimpleSSLServerDataEvent getOnDataFromClient() {
    TSBSimpleSSLServerDataEvent result = new TSBSimpleSSLServerDataEvent();
    FOnDataFromClient.fpcDeepCopy(result);
    return result;
  }

  public TSBExtensionsPreparedEvent getOnExtensionsPrepared() {
    TSBExtensionsPreparedEvent result = new TSBExtensionsPreparedEvent();
    FOnExtensionsPrepared.fpcDeepCopy(result);
    return result;
  }

  public TSBExtensionsReceivedEvent getOnExtensionsReceived() {
    TSBExtensionsReceivedEvent result = new TSBExtensionsReceivedEvent();
    FOnExtensionsReceived.fpcDeepCopy(result);
    return result;
  }

  public TSBServerSrpDbNeededEvent getOnGetSrpDb() {
    TSBServerSrpDbNeededEvent result = new TSBServerSrpDbNeededEvent();
    FSRPDbNeeded.fpcDeepCopy(result);
    return result;
  }

  public TSBServerKeyNeededEvent getOnKeyNeeded() {
    TSBServerKeyNeededEvent result = new TSBServerKeyNeededEvent();
    FOnKeyNeeded.fpcDeepCopy(result);
    return result;
  }

  public TSBSimpleSSLServerRemoteDecryptEvent getOnRemoteDecrypt() {
    TSBSimpleSSLServerRemoteDecryptEvent result = new TSBSimpleSSLServerRemoteDecryptEvent();
    FOnRemoteDecrypt.fpcDeepCopy(result);
    return result;
  }

  public TSBSimpleSSLServerRemoteSignEvent getOnRemoteSign() {
    TSBSimpleSSLServerRemoteSignEvent result = new TSBSimpleSSLServerRemoteSignEvent();
    FOnRemoteSign.fpcDeepCopy(result);
    return result;
  }

  public TSBRenegotiationStartEvent getOnRenegotiationStart() {
    TSBRenegotiationStartEvent result = new TSBRenegotiationStartEvent();
    FOnRenegotiationStart.fpcDeepCopy(result);
    return result;
  }

  public TSBErrorEvent getOnSSLError() {
    TSBErrorEvent result = new TSBErrorEvent();
    FOnSSLError.fpcDeepCopy(result);
    return result;
  }

  public TSBServerSessionCreatedEvent getOnSessionCreated() {
    TSBServerSessionCreatedEvent result = new TSBServerSessionCreatedEvent();
    FOnSessionCreated.fpcDeepCopy(result);
    return result;
  }

  public TSBServerSessionReusedEvent getOnSessionReused() {
    TSBServerSessionReusedEvent result = new TSBServerSessionReusedEvent();
    FOnSessionReused.fpcDeepCopy(result);
    return result;
  }

  public boolean getOnlyWithExtendedMasterSecret() {
    return FOnlyWithExtendedMasterSecret;
  }

  public short getOptions() {
    return FOptions;
  }

  public TElRemoteSigningParams getRemoteSigningParams() {
    return FRemoteSigningParams;
  }

  public TSBRenegotiationAttackPreventionMode getRenegotiationAttackPreventionMode() {
    return FRenegotiationAttackPreventionMode;
  }

  public TElSRPCredentialStore getSRPCredentialStore() {
    return FSRPCredentialStore;
  }

  public TElSessionPool getSessionPool() {
    return FSessionPool;
  }

  public int getSessionTicketLifetime() {
    return FSessionTicketLifetime;
  }

  public boolean getUseTLS() {
    return FUseTLS;
  }

  public short getVersions() {
    return FVersions;
  }

  public void setAllowPSKOnly(boolean value) {
    FAllowPSKOnly = value;
  }

  public void setAuthenticationLevel(TSBAuthenticationLevel value) {
    FAuthenticationLevel = value;
  }

  /**
   * Replaces the store reference and marks it as caller-owned, so Destroy will not free it. The
   * constructor's memory store is not freed here.
   */
  public final void setCertStorage(TElCustomCertStorage value) {
    FCertStorage = value;
    FOwnCertStorage = false;
  }

  public void setClientAuthentication(boolean value) {
    FClientAuthentication = value;
  }

  public final void setClientCertStorage(TElCustomCertStorage value) {
    FClientCertStorage = value;
  }

  public void setCommonName(String value) {
    FCommonName = value;
  }

  /**
   * Keeps values 1 through 3 and maps anything else to 3, so 0 becomes 3 and 5 becomes 3.
   */
  public final void setECCurveType(int value) {
    if ((value >= 1) && (value <= 3)) {
      FECCurveType = value;
    }
    else {
      FECCurveType = 3;
    }
  }

  public void setForceCertificateChain(boolean value) {
    FForceCertificateChain = value;
  }

  public void setForceFullAuthWithPSK(boolean value) {
    FForceFullAuthWithPSK = value;
  }

  public void setIgnoreServerNameExtension(boolean value) {
    FIgnoreServerNameExtension = value;
  }

  public final void setKeyStorage(TElKeyMaterialStorage value) {
    FKeyStorage = value;
  }

  /**
   * Each event setter from here on copies the given handler into the existing field object instead
   * of storing the reference. Since value.fpcDeepCopy is called on the argument, passing null
   * throws NullPointerException.
   */
  public void setOnCertificateURLs(TSBCertificateURLsEvent value) {
    value.fpcDeepCopy(FOnCertificateURLs);
  }

  public void setOnCertificateValidate(TSBCertificateValidateEvent value) {
    value.fpcDeepCopy(FOnCertificateValidate);
  }

  public void setOnCiphersNegotiated(TSBCiphersNegotiatedEvent value) {
    value.fpcDeepCopy(FOnCiphersNegotiated);
  }

  public void setOnData(TSBDataEvent value) {
    value.fpcDeepCopy(FOnData);
  }

  public void setOnDataFromClient(TSBSimpleSSLServerDataEvent value) {
    value.fpcDeepCopy(FOnDataFromClient);
  }

  public void setOnExtensionsPrepared(TSBExtensionsPreparedEvent value) {
    value.fpcDeepCopy(FOnExtensionsPrepared);
  }

  public void setOnExtensionsReceived(TSBExtensionsReceivedEvent value) {
    value.fpcDeepCopy(FOnExtensionsReceived);
  }

  public void setOnGetSrpDb(TSBServerSrpDbNeededEvent value) {
    value.fpcDeepCopy(FSRPDbNeeded);
  }

  public void setOnKeyNeeded(TSBServerKeyNeededEvent value) {
    value.fpcDeepCopy(FOnKeyNeeded);
  }

  public void setOnRemoteDecrypt(TSBSimpleSSLServerRemoteDecryptEvent value) {
    value.fpcDeepCopy(FOnRemoteDecrypt);
  }

  public void setOnRemoteSign(TSBSimpleSSLServerRemoteSignEvent value) {
    value.fpcDeepCopy(FOnRemoteSign);
  }

  public void setOnRenegotiationStart(TSBRenegotiationStartEvent value) {
    value.fpcDeepCopy(FOnRenegotiationStart);
  }

  public void setOnSSLError(TSBErrorEvent value) {
    value.fpcDeepCopy(FOnSSLError);
  }

  public void setOnSessionCreated(TSBServerSessionCreatedEvent value) {
    value.fpcDeepCopy(FOnSessionCreated);
  }

  public void setOnSessionReused(TSBServerSessionReusedEvent value) {
    value.fpcDeepCopy(FOnSessionReused);
  }

  public void setOnlyWithExtendedMasterSecret(boolean value) {
    FOnlyWithExtendedMasterSecret = value;
  }

  public void setOptions(short value) {
    FOptions = value;
  }

  public void setRenegotiationAttackPreventionMode(TSBRenegotiationAttackPreventionMode value) {
    FRenegotiationAttackPreventionMode = value;
  }

  public final void setSRPCredentialStore(TElSRPCredentialStore value) {
    FSRPCredentialStore = value;
  }

  public final void setSessionPool(TElSessionPool value) {
    FSessionPool = value;
  }

  public void setSessionTicketLifetime(int value) {
    FSessionTicketLifetime = value;
  }

  public void setUseTLS(boolean value) {
    FUseTLS = value;
  }

  public void setVersions(short value) {
    FVersions = value;
  }

  /**
   * Returns FECCurveType, whose value the constructor and setECCurveType keep within 1..3.
   */
  public final int tElSimpleSSLServer$ECCurveType$public$getter$682() {
    return FECCurveType;
  }

}
