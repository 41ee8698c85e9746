package obnorix.SSLClient;

import org.freepascal.rtl.system;
import obnorix.Base.EElLicenseError;
import obnorix.Base.SBBufferUtils;
import obnorix.Base.SBStrUtils;
import obnorix.Base.SBUtils;
import obnorix.Base.TElDHKeyMaterial;
import obnorix.Base.TElDSAKeyMaterial;
import obnorix.Base.TElECKeyMaterial;
import obnorix.Base.TElKeyMaterialStorage;
import obnorix.Base.TElMemoryCertStorage;
import obnorix.Base.TElRSAKeyMaterial;
import obnorix.Base.TElSRPKeyMaterial;
import obnorix.SSLCommon.EElSecureClientError;
import obnorix.SSLCommon.TElClientSSLExtensions;
import obnorix.SSLCommon.TElSSLClass;
import obnorix.SSLCommon.TElSSLSessionTicketManager;
import obnorix.SSLCommon.TElServerSSLExtensions;
import obnorix.SSLCommon.TSBSignatureAlgorithm;

// Session resumption, joining another client's session state, cipher renegotiation
// and resetting of the client state.
public class TElSSLClient extends TElSSLClass {
  protected TSBSSLInitSessionEvent FOnInitSession = new TSBSSLInitSessionEvent();
  protected TSBSSLOpenSessionEvent FOnOpenSession = new TSBSSLOpenSessionEvent();
  protected boolean FConnectionOpened;
  protected boolean FIsShuttingDown;
  protected TElRSAKeyMaterial FRSAParams;
  protected TElDHKeyMaterial FDHParams;
  protected TElDSAKeyMaterial FDSSParams;
  protected TElSRPKeyMaterial FSRPParams;
  protected TElECKeyMaterial FECParams;
  protected byte[] FECKey;
  protected int FECCurve;
  protected boolean FCertificateRequestReceived;
  protected byte[] FSSL2Challenge;
  protected byte[] FSSL2ClientReadKey;
  protected int FSSL2ClientSequenceNumber;
  protected byte[] FSSL2ClientWriteKey;
  protected byte[] FSSL2ConnectionID;
  protected byte[] FSSL2MasterKey;
  protected byte[] FSSL2ServerCertificate;
  protected byte[] FSSL2CertificateChallengeData;
  protected byte FSSL2PaddingLength;
  protected byte[] FSSL2SessionID;
  protected TSSL2CipherSuite FSSL2CurrentCipherSuite = new TSSL2CipherSuite();
  protected byte[] FInputGCMNonce;
  protected byte[] FSSL3DHPreMasterSecret;
  protected byte[] FSSL3EncryptedPreMasterSecret;
  protected byte[] FSSL3MasterSecret;
  protected byte[] FSSL3SessionID;
  protected byte[] FSSL3ClientWriteMACSecret;
  protected byte[] FSSL3ServerWriteMACSecret;
  protected byte[] FSSL3TempServerWriteMACSecret;
  protected byte[] FSSL3ClientWriteKey;
  protected byte[] FSSL3ServerWriteKey;
  protected byte[] FSSL3ClientWriteIV;
  protected byte[] FSSL3ServerWriteIV;
  protected TSSL3CipherSuite FSSL3CurrentCipherSuite = new TSSL3CipherSuite();
  protected TSSL3State FTLS1State;
  protected byte[] FTLS1SessionID;
  protected byte[] FTLS1MasterSecret;
  protected byte[] FTLS1DHPreMasterSecret;
  protected byte[] FTLS1ECPreMasterSecret;
  protected byte[] FTLS1PSKPreMasterSecret;
  protected byte[] FTLS1ClientWriteMACSecret;
  protected byte[] FTLS1ClientWriteKey;
  protected byte[] FTLS1ClientWriteIV;
  protected TSSL3CipherSuite FTLS1CurrentCipherSuite = new TSSL3CipherSuite();
  protected long FTLS1ClientSeqNum;
  protected long FTLS1ServerSeqNum;
  protected long FTLS1PrevClientSeqNum;
  protected int FTLS1ClientEpoch;
  protected int FTLS1ServerEpoch;
  protected boolean FKeyAvailable;
  protected boolean FRenegotiating;
  protected boolean FNegotiationFailed;
  protected boolean FSessionClosed;
  protected int FByteHandshakeBufferIndex;
  protected TElClientSSLExtensions FExtensions;
  protected TElServerSSLExtensions FPeerExtensions;
  protected int FMaxFragmentLength;
  protected byte[] FHandshakeSpool;
  protected int FHandshakeBufferCHSHIndex;
  protected byte[] FPSKIdentityHint;
  protected boolean FSecureHandshake;
  protected byte[] FDTLSCookie;
  protected byte[] FDTLSHandshakeCache;
  protected boolean FDTLSHelloVerifyRequestReceived;
  protected byte[] FClientHelloCache;
  protected int FCertHashAlgorithm;
  protected int FClientCertHashAlgorithm;
  protected TSBSignatureAlgorithm FClientCertSigAlgorithm;
  protected byte[] FTLS13ExporterMasterSecret;
  protected byte[] FTLS13ResMasterSecret;
  protected byte[] FTLS13CertVerifyHandshakeHash;
  protected byte[] FTLS13FinishedHandshakeHash;
  protected byte[] FTLS13CertReqCtx;
  protected byte[] FTLS13PSKSecret;
  protected byte[] FTLS13DHESecret;
  protected byte[] FSessionTicket;
  protected TElSSLSessionTicketManager FTLS13SessionTickets;
  protected byte[] FTLS13MasterKeyHandshakeHash;
  protected byte[] FTLS13MasterKeyHandshakeMsgs;
  protected byte[] FTLS13ResMasterHandshakeMsgs;
  protected boolean FEarlyDataDelivered;
  protected byte[] FLastClientVerify;
  protected byte[] FLastServerVerify;
  protected byte[] FTLS13ClientTrafficSecret;
  protected byte[] FTLS13ServerTrafficSecret;
  
  protected TElMemoryCertStorage FClientCertificates;
  protected TElKeyMaterialStorage FClientRawKeys;
  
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
    FCertHashAlgorithm = (int) 32767;
    FClientCertHashAlgorithm = (int) 32767;
    FClientCertSigAlgorithm = TSBSignatureAlgorithm.saAnonymous;
    FSessionTicket = new byte[0];
    FLastClientVerify = new byte[0];
    FLastServerVerify = new byte[0];
  }
}
