/*
 * Wraps one DTLS server engine for a single remote host and port and turns its callbacks into
 * notifications to the server. receiveData stores a datagram in pendingData and calls
 * dataAvailable until the receive callback has copied all of it into the engine; records the
 * engine emits come back through the send callback and are queued as Packets on the server's
 * outbound queue. On ClientHello the extensions callback reports server names and picks an SRTP
 * profile from the configured extension list, after which SRTP key material is exported and
 * reported when ciphers are negotiated and when the connection opens.
 */
package app.signing;

import org.freepascal.rtl.TObject;

import obnorix.Base.EObnoRixError;
import obnorix.Base.SBBufferUtils;
import obnorix.Base.SBStrUtils;
import obnorix.Base.SBUtils;
import obnorix.Base.TElCriticalSection;
import obnorix.Base.TElX509Certificate;
import obnorix.Base.TElX509CertificateValidateResult;
import obnorix.Base.TSBCertificateValidateEvent;
import obnorix.Base.TSBCertificateValidity;
import obnorix.Base.TSBCloseConnectionEvent;
import obnorix.Base.TSBCloseReason;
import obnorix.Base.TSBDataEvent;
import obnorix.Base.TSBErrorEvent;
import obnorix.Base.TSBInteger;
import obnorix.Base.TSBOpenConnectionEvent;
import obnorix.Base.TSBReceiveEvent;
import obnorix.Base.TSBSendEvent;
import obnorix.SSLCommon.SBSSLCommon;
import obnorix.SSLCommon.TSBCiphersNegotiatedEvent;
import obnorix.SSLCommon.TSBExtensionsReceivedEvent;
import obnorix.SSLCommon.TSBSSLExtensionDisposition;
import obnorix.SSLServer.TElDTLSServer;
import obnorix.SSLServer.TElSimpleSSLServerConnectionInfo;
import obnorix.SSLServer.TSBAuthenticationLevel;
import obnorix.SSLServer.TSBServerKeyNeededEvent;

class DtlsServerConnection extends ManagedBase implements TSBCertificateValidateEvent.Callback, TSBCloseConnectionEvent.Callback, TSBDataEvent.Callback, TSBErrorEvent.Callback, TSBOpenConnectionEvent.Callback, TSBReceiveEvent.Callback, TSBSendEvent.Callback, TSBCiphersNegotiatedEvent.Callback, TSBExtensionsReceivedEvent.Callback, TSBServerKeyNeededEvent.Callback {
  /**
   * Peer address; also the destination of every Packet this connection queues.
   */
  private String remoteHost;

  private int remotePort;

  private TlsServer context;

  /**
   * Taken from the server's counter at construction and passed with every notification and error
   * report.
   */
  private long connectionId;

  private TElDTLSServer dtlsServer;

  /**
   * Current datagram, and how many of its bytes the receive callback has copied so far;
   * receiveData resets both for each datagram.
   */
  private byte[] pendingData;

  private int readOffset;

  /**
   * Set only when the SRTP negotiation in the extensions callback matches a profile; gates key
   * export.
   */
  private boolean srtpEnabled;

  /**
   * Every certificate seen by the validate callback, copied out by createSession.
   */
  private CertificateWrapperList certStore;

  /**
   * Serializes calls into the engine across receiveData, sendData, sendKeepAlive, closeServer and
   * createSession.
   */
  private TElCriticalSection lock;

  static boolean isDtlsHeader(byte[] data) {
    if ((data != null) && (data.length >= 13)) {
      byte firstByte = data[0];
    }
    return false;
  }

  /**
   * Wires every engine event to this object and applies the server's settings before calling open,
   * so the engine is configured before it opens.
   */
  public DtlsServerConnection(TlsServer ctx, String remote, int port) {
    super();
    this.context = ctx;
    this.connectionId = ctx.nextConnectionId();
    this.remoteHost = remote;
    this.remotePort = port;
    this.srtpEnabled = false;
    this.lock = new TElCriticalSection();

    this.dtlsServer = new TElDTLSServer();
    this.dtlsServer.setCertStorage(context.certStorage);
    this.dtlsServer.setOnCertificateValidate(new TSBCertificateValidateEvent(this));
    this.dtlsServer.setOnCloseConnection(new TSBCloseConnectionEvent(this));
    this.dtlsServer.setOnData(new TSBDataEvent(this));
    this.dtlsServer.setOnError(new TSBErrorEvent(this));
    this.dtlsServer.setOnExtensionsReceived(new TSBExtensionsReceivedEvent(this));
    this.dtlsServer.setOnKeyNeeded(new TSBServerKeyNeededEvent(this));
    this.dtlsServer.setOnOpenConnection(new TSBOpenConnectionEvent(this));
    this.dtlsServer.setOnReceive(new TSBReceiveEvent(this));
    this.dtlsServer.setOnSend(new TSBSendEvent(this));
    this.dtlsServer.setOnCiphersNegotiated(new TSBCiphersNegotiatedEvent(this));

    Object tlsSettings = context.getTlsSettings();
    ServerConfigurator cfg = (tlsSettings instanceof ServerConfigurator) ? (ServerConfigurator)tlsSettings : null;
    // cfg is null when the tlsSettings object is not a ServerConfigurator, and this call would then
    // throw.
    cfg.configureServer(this.dtlsServer);

    // The engine is enabled only when the server's TLS mode is 0, 3 or 4.
    this.dtlsServer.setEnabled(
        (context.getTlsSettings().getTlsMode() == 0) ||
        (context.getTlsSettings().getTlsMode() == 3) ||
        (context.getTlsSettings().getTlsMode() == 4));

    this.certStore = new CertificateWrapperList();

    // Client auth 0 turns client authentication off, 1 asks for a certificate and any other value
    // requires one.
    if (context.getClientAuth() == 0) {
      this.dtlsServer.setClientAuthentication(false);
    } else {
      this.dtlsServer.setClientAuthentication(true);
      if (context.getClientAuth() == 1) {
        this.dtlsServer.setAuthenticationLevel(TSBAuthenticationLevel.alRequestCert);
      } else {
        this.dtlsServer.setAuthenticationLevel(TSBAuthenticationLevel.alRequireCert);
      }
    }

    this.dtlsServer.setDatagramSize(context.getDatagramSize());
    this.dtlsServer.setSplitLongData(context.isSplitLongData());

    // An interval of 0 disables the retransmission timer rather than setting a zero timer value.
    if (context.getRetransmitInterval() == 0) {
      this.dtlsServer.setUseRetransmissionTimer(false);
    } else {
      this.dtlsServer.setUseRetransmissionTimer(true);
      this.dtlsServer.setTimerValue(context.getRetransmitInterval());
    }

    this.dtlsServer.open();
  }

  public long getConnectionId() {
    return connectionId;
  }

  public String getRemoteHost() {
    return remoteHost;
  }

  public int getRemotePort() {
    return remotePort;
  }

  /**
   * Either runs the datagram through the DTLS engine or, when the server is ready and the bytes
   * are not taken as a DTLS record, forwards them unchanged as plain data.
   */
  public void receiveData(byte[] data) {
    pendingData = data;
    // Resetting the offset here lets the receive callback copy this datagram from its start.
    readOffset = 0;
    if (!context.isReady() || isDtlsHeader(data)) {
      try {
        lock.acquire();
        try {
          // Let the DTLS engine pull from the pending buffer until all of it is consumed.
          while (readOffset < (pendingData != null ? pendingData.length : 0)) {
            // Each call makes the engine request bytes through tsbReceiveEventCallback, which
            // advances readOffset so the loop can end.
            dtlsServer.dataAvailable();
          }
        } finally {
          lock.release();
        }
      } catch (EObnoRixError ex) {
        context.reportError(connectionId, ex.getErrorCode(), ex.getMessage());
      } catch (Exception ex) {
        context.reportError(connectionId, XmlSecurityException.codeOf(ex), XmlSecurityException.messageOf(ex));
      }
    } else {
      context.notifyPlainData(connectionId, data);
    }
  }

  public void sendData(byte[] data) {
    // Taken under the lock so it cannot interleave with a datagram being processed in receiveData.
    lock.acquire();
    try {
      dtlsServer.sendData(data, 0, (data != null ? data.length : 0));
    } finally {
      lock.release();
    }
  }

  /**
   * The label is encoded as UTF-8 before being passed to the engine's exporter; length is the
   * number of bytes wanted.
   */
  public byte[] exportKeyingMaterial(String label, byte[] context, int length) {
    return dtlsServer.generateExporter(SBStrUtils.strToUTF8(label), context, length);
  }

  public boolean sendKeepAlive() {
    boolean result = false;
    lock.acquire();
    try {
      result = dtlsServer.sendKeepAlive();
    } finally {
      lock.release();
    }
    return result;
  }

  public void closeServer(boolean blocking) {
    lock.acquire();
    try {
      dtlsServer.close(blocking);
    } finally {
      lock.release();
    }
  }

  /**
   * Copies the bytes into a new Packet addressed to this peer and queues it; releaseOutbound runs
   * in finally so it pairs with getOutbound even if enqueue throws.
   */
  public void enqueueOutgoing(byte[] data) {
    Packet packet = new Packet(remoteHost, remotePort, data, 0, (data != null ? data.length : 0));
    PacketQueue outbound = context.getOutbound();
    try {
      outbound.enqueue(packet);
    } finally {
      context.releaseOutbound();
    }
  }

  /**
   * Asks for the key and salt lengths doubled: with a 16-byte master key and 14-byte salt that is
   * (16 + 14) * 2 = 60 bytes, using an empty exporter context.
   */
  private byte[] exportSrtpKeys() {
    int len = (context.getSrtpMasterKeyLen() + context.getSrtpMasterSaltLen()) * 2;
    byte[] label = SBStrUtils.strToUTF8("EXTRACTOR-dtls_srtp");
    return dtlsServer.generateExporter(label, SBUtils.emptyArray(), len);
  }

  /**
   * Builds a SessionInfo from a copy of the engine's connection info, taken under the lock, and
   * optionally fills outCertificates with the certificates collected during validation.
   */
  public SessionInfo createSession(CertificateWrapperList outCertificates) {
    TElSimpleSSLServerConnectionInfo connectionInfo = new TElSimpleSSLServerConnectionInfo();
    try {
      SessionInfo session = null;
      lock.acquire();
      try {
        connectionInfo.getConnectionInfo().assign(dtlsServer.getConnectionInfo());
        if (outCertificates != null) {
          outCertificates.copyFrom(certStore);
        }
      } finally {
        lock.release();
      }
      session = new SessionInfo(connectionId, remoteHost, remotePort);
      session.setConnectionInfo(connectionInfo);
      return session;
    } finally {
      CoreUtils.ignore(connectionInfo);
    }
  }

  /**
   * Returns an empty string instead of failing when the engine or its extensions are absent.
   */
  public String getPskIdentityHint() {
    if ((dtlsServer == null) || (dtlsServer.getExtensions() == null)) {
      return CoreUtils.emptyString();
    }
    return dtlsServer.getExtensions().getPSKIdentityHint();
  }

  /**
   * Does nothing when there is no engine or extensions object.
   */
  public void setPskIdentityHint(String pskIdentityHint) {
    if ((dtlsServer != null) && (dtlsServer.getExtensions() != null)) {
      dtlsServer.getExtensions().setPSKIdentityHint(pskIdentityHint);
    }
  }

  @Override
  public final void tsbCiphersNegotiatedEventCallback(TObject Sender) {
    if (srtpEnabled && (context != null)) {
      byte[] keyMaterial = exportSrtpKeys();
      context.notifyEvent(connectionId, "SRTPKeyMaterial", CoreUtils.bytesToHex(keyMaterial, 0, (keyMaterial != null ? keyMaterial.length : 0)));
    }
  }

  @Override
  public final void tsbCertificateValidateEventCallback(TObject Sender, TElX509Certificate Certificate, TElX509CertificateValidateResult Result) {
    // Each certificate's encoded bytes are kept in certStore whatever the outcome, so
    // createSession can return them.
    byte[] data = Certificate.saveToBuffer("", 1);
    CertificateWrapper cert = new CertificateWrapper(data, 0, (data != null ? data.length : 0));
    certStore.add(cert);
    // Only certificates without a chain, or heading their own chain, are passed to the server for a decision.
    boolean eligibleForRequest = (Certificate.getChain() == null) || Certificate.getChain().getCertificate(0).equals(Certificate);
    // Certificates further down a chain are accepted here without asking the server.
    Result.Validity = ((eligibleForRequest && !context.validateCert(connectionId)) ? TSBCertificateValidity.cvInvalid : TSBCertificateValidity.cvOk);
  }

  @Override
  public final void tsbCloseConnectionEventCallback(TObject Sender, TSBCloseReason Reason) {
    context.notifyShutdown(connectionId);
  }

  @Override
  public final void tsbDataEventCallback(TObject Sender, byte[] Buffer) {
    // Application data from the engine goes straight to the server with this connection id.
    context.notifyData(connectionId, Buffer);
  }

  @Override
  public final void tsbErrorEventCallback(TObject Sender, int ErrorCode, boolean Fatal, boolean Remote) {
    context.applyErrorState(connectionId, ErrorCode, Fatal, Remote);
  }

  @Override
  public final void tsbExtensionsReceivedEventCallback(TObject Sender, TSBSSLExtensionDisposition Disposition) {
    // Only the ClientHello's extensions are handled; other dispositions are ignored.
    if (Disposition == TSBSSLExtensionDisposition.tedClientHello) {
      if (dtlsServer.getPeerExtensions().getServerName().getEnabled()) {
        String serverName = CoreUtils.emptyString();
        int cnt = dtlsServer.getPeerExtensions().getServerName().getCount();
        int i = 0;
        // Joins all requested names with single spaces, so names a and b become "a b".
        while (i < cnt) {
          if (CoreUtils.isNullOrEmpty(serverName)) {
            serverName = dtlsServer.getPeerExtensions().getServerName().getName(i).getName();
          } else {
            String localResult = " ";
            if (serverName != null) {
              localResult = serverName.concat(" ");
            }
            String otherValue = dtlsServer.getPeerExtensions().getServerName().getName(i).getName();
            if (localResult == null) {
              localResult = otherValue;
            } else {
              localResult = ((otherValue == null) ? localResult : localResult.concat(otherValue));
            }
            serverName = localResult;
          }
          i = i + 1;
        }
        // Nothing is reported when the client sent no usable name.
        if (!CoreUtils.isNullOrEmpty(serverName)) {
          context.notifyEvent(connectionId, "TLSExtensions.ServerName", serverName);
          boolean[] allowed = CoreUtils.newBooleanRef(false);
          context.notifyTlsHandshake(connectionId, serverName, allowed);
        }
      }

      if (context != null) {
        // Entries look like "+name(args)", "-name" or "*name"; the first character selects the mode.
        String extensionList = context.getTlsExtensions();
        // Commas and semicolons both separate entries.
        extensionList = SBStrUtils.stringReplace(extensionList, ",", ";");
        String[] extsClient = SBStrUtils.stringSplit(extensionList, ';', true);
        int clientCnt = (extsClient != null ? extsClient.length : 0);
        int i = 0;
        while (i < clientCnt) {
          String ext = extsClient[i];
          int extMode;
          if (ext.charAt(CoreUtils.baseIndex()) == '-') {
            extMode = -1;
          } else if (ext.charAt(CoreUtils.baseIndex()) == '+') {
            extMode = 1;
          } else if (ext.charAt(CoreUtils.baseIndex()) == '*') {
            extMode = 0;
          } else {
            // Entries without a mode character are skipped.
            i = i + 1;
            continue;
          }
          // Strips the mode character; for "+srtp(x:y)" the name becomes srtp and args becomes
          // x:y.
          ext = SBStrUtils.stringSubstring(ext, 2);
          int pos = SBStrUtils.stringIndexOf(ext, '(');
          String args = "";
          if (pos >= 1) {
            args = SBStrUtils.stringSubstring(ext, pos);
            if (SBStrUtils.stringStartsWith(args, "(")) {
              args = SBStrUtils.stringSubstring(args, 2);
            }
            if (SBStrUtils.stringEndsWith(args, ")")) {
              args = SBStrUtils.stringSubstring(args, 1, ((args != null ? args.length() : 0) - 1));
            }
            ext = SBStrUtils.stringSubstring(ext, 1, (pos - 1));
          }
          String lowerExt = SBStrUtils.stringToLower(ext);
          // Only an entry named srtp, in any case, has an effect; other names are parsed and
          // ignored.
          if (SBStrUtils.stringEquals(lowerExt, "srtp")) {
            // The server answers use_srtp only if the client offered it, and starts with it off,
            // so '-' and '*' entries leave SRTP disabled.
            if (dtlsServer.getPeerExtensions().getUseSRTP().getEnabled()) {
              dtlsServer.getExtensions().getUseSRTP().setEnabled(false);
              if (extMode == 1) {
                String[] profiles = SBStrUtils.stringSplit(args, ':', false);
                int profCnt = (profiles != null ? profiles.length : 0);
                int p = 0;
                // Profiles are tried in the configured order, by name or else as a number, and the
                // first that the client also lists is the only one added.
                while (p < profCnt) {
                  int profile = SBSSLCommon.getSRTPProfileIDByName(profiles[p]);
                  if (profile == -1) {
                    profile = SBStrUtils.strToIntDef(profiles[p], -1);
                  }
                  if (profile != -1) {
                    int[] clientSrtpProtectionProfiles = dtlsServer.getPeerExtensions().getUseSRTP().getSrtpProtectionProfiles();
                    int clientProfilesCount = (clientSrtpProtectionProfiles != null ? clientSrtpProtectionProfiles.length : 0);
                    int prof = 0;
                    while (prof < clientProfilesCount) {
                      if (dtlsServer.getPeerExtensions().getUseSRTP().getSrtpProtectionProfiles()[prof] == profile) {
                        srtpEnabled = true;
                        dtlsServer.getExtensions().getUseSRTP().setEnabled(true);
                        dtlsServer.getExtensions().getUseSRTP().addProfile(profile);
                        context.notifyEvent(connectionId, "TLSExtensions.SRTP", SBSSLCommon.getSRTPProfileNameByID(profile));
                        break;
                      }
                      prof = prof + 1;
                    }
                    if (dtlsServer.getExtensions().getUseSRTP().getEnabled()) {
                      break;
                    }
                  }
                  p = p + 1;
                }
              }
            }
          }
          i = i + 1;
        }
      }
    }
  }

  @Override
  public final void tsbOpenConnectionEventCallback(TObject Sender) {
    // The server hears of the open connection before the SRTP key event.
    context.notifyEstablished(connectionId);
    if (srtpEnabled && (context != null)) {
      byte[] keyMaterial = exportSrtpKeys();
      context.notifyEvent(connectionId, "SRTPKeyMaterial", CoreUtils.bytesToHex(keyMaterial, 0, (keyMaterial != null ? keyMaterial.length : 0)));
    }
  }

  @Override
  public final void tsbReceiveEventCallback(TObject Sender, byte[] Buffer, int MaxSize, TSBInteger Received) {
    // Hands the engine the rest of the datagram, capped at MaxSize: with 100 pending bytes and
    // MaxSize 64 it copies 64, then 36 on the next call, leaving readOffset at 100.
    Received.value = (pendingData != null ? pendingData.length : 0) - readOffset;
    if (Received.value > MaxSize) {
      Received.value = MaxSize;
    }
    SBBufferUtils.sbMove(pendingData, readOffset, Buffer, 0, Received.value);
    readOffset = readOffset + Received.value;
  }

  @Override
  public final void tsbSendEventCallback(TObject Sender, byte[] Buffer) {
    // Each engine record is copied into its own Packet for this peer and queued on the server's
    // outbound queue for sending.
    Packet packet = new Packet(remoteHost, remotePort, Buffer, 0, (Buffer != null ? Buffer.length : 0));
    PacketQueue outbound = context.getOutbound();
    try {
      outbound.enqueue(packet);
    } finally {
      context.releaseOutbound();
    }
  }

  @Override
  public final byte[] tsbServerKeyNeededEventCallback(TObject Sender, byte[] Identity, TSBInteger PSKLen) {
    // The pre-shared key for the given identity comes from the server, which receives PSKLen as
    // well.
    return context.requestPsk(connectionId, Identity, PSKLen);
  }
}
