package app.signing;

import org.freepascal.rtl.TObject;

import obnorix.Base.EElTCPServerError;
import obnorix.Base.EObnoRixError;
import obnorix.Base.SBDateUtils;
import obnorix.Base.SBRandom;
import obnorix.Base.SBStrUtils;
import obnorix.Base.SBStreams;
import obnorix.Base.TElMemoryCertStorage;
import obnorix.Base.TElMemoryStream;
import obnorix.Base.TElSocket;
import obnorix.Base.TElStream;
import obnorix.Base.TElX509Certificate;
import obnorix.Base.TElX509CertificateValidateResult;
import obnorix.Base.TSBBoolean;
import obnorix.Base.TSBCertificateValidity;
import obnorix.Base.TSBCloseReason;
import obnorix.Base.TSBGeneralName;
import obnorix.HTTPCommon.TSBHTTPMethod;
import obnorix.HTTPServer.TElHTTPServerRequestParams;
import obnorix.HTTPServer.TElHTTPServerResponseParams;
import obnorix.HTTPServer.TElSimpleHTTPSServer;
import obnorix.PKI.TElFileTSPServer;
import obnorix.SSLServer.TElSimpleSSLServer;

/**
 * A simple timestamping server.
 *
 */
public class TspSimpleServer extends BaseServer {
  protected TimestampServerEvents timestampListener;
  protected CertificateWrapper signingCert = null;
  protected CertificateWrapperList certList;
  /**
   * certList always holds the one list instance that setCertList copies into; activeCertList is
   * what getCertificates returns and becomes null once a null list is assigned, while certList
   * stays non-null.
   */
  protected CertificateWrapperList activeCertList = certList = new CertificateWrapperList();
  /**
   * Store handed to every per-request TSP server; start() refills it with the signing certificate
   * followed by certList, so changes made after start() are not seen until the next start.
   */
  protected TElMemoryCertStorage certStore = new TElMemoryCertStorage(null);
  protected String requestPath = "/";
  protected String tsaName = "";
  protected String policyOid = "";
  protected long accuracy = 0L;

  /**
   * Creates a HTTP-capable TSP server component instance.
   */
  public TspSimpleServer(Object owner, Object listener) {
    super(owner, listener);
  }

  /**
   * Fills the TSP info from the configured TSA name, accuracy, a random serial and the current UTC
   * time, lets the listener accept or reject and adjust the time, then writes the reply. Returns a
   * stream rewound to 0, or null if the reply cannot be saved.
   */
  protected TElStream createResponseStream(long requestId, TElFileTSPServer server, int status, int pkiStatus, boolean signOnly) {
    int nameLength;
    TElMemoryStream stream = new TElMemoryStream();
    String name = this.tsaName;
    nameLength = ((name) != null ? name.length() : 0);
    // failure info used when the listener rejects the request
    int replyInfo = 1;
    if ((nameLength > 0)) {
      server.getTSPInfo().setTSANameSet(true);
      // A name containing "://" is sent as a URI; otherwise it is tried as a distinguished name,
      // and a string that does not parse as a DN falls back to a DNS name.
      if ((CoreUtils.indexOf(this.tsaName, "://") >= CoreUtils.baseIndex())) {
        server.getTSPInfo().getTSAName().setNameType(TSBGeneralName.gnUniformResourceIdentifier);
        server.getTSPInfo().getTSAName().setUniformResourceIdentifier(this.tsaName);
      } else {
        if (server.getTSPInfo().getTSAName().getDirectoryName().loadFromDNString(this.tsaName, true)) {
          server.getTSPInfo().getTSAName().setNameType(TSBGeneralName.gnDirectoryName);
        } else {
          server.getTSPInfo().getTSAName().setNameType(TSBGeneralName.gnDNSName);
          server.getTSPInfo().getTSAName().setDNSName(this.tsaName);
        }
      }
    }
    // accuracy is in microseconds and is split into seconds, milliseconds and microseconds; e.g.
    // 2345678 gives 2 s, 345 ms, 678 us. Zero or negative leaves the accuracy field unset.
    if ((this.accuracy > 0L)) {
      server.getTSPInfo().setAccuracySet(true);
      server.getTSPInfo().setAccuracySec((int) ((this.accuracy / 1000000L)));
      server.getTSPInfo().setAccuracyMilli((int) ((((this.accuracy % 1000000L)) / 1000L)));
      server.getTSPInfo().setAccuracyMicro((int) (((this.accuracy % 1000L))));
    }
    // Serial number is 16 random bytes, generated fresh for each reply.
    byte[] serial = CoreUtils.resizeBytes((byte[]) (null), 16);
    SBRandom.sbRndGenerate(serial, 0, ((serial) != null ? serial.length : 0));
    server.getTSPInfo().setSerialNumber(serial);
    server.getTSPInfo().setTime(SBDateUtils.dateTimeUtcNow());
    boolean[] accepted = CoreUtils.singletonBooleanArray(true);
    // The time is passed to the listener as text and parsed back afterwards, so the listener may
    // replace the timestamp time; the text it returns must stay parseable by CoreUtils.parseDate.
    String[] timeText = CoreUtils.singletonStringArray(CoreUtils.dateToString(server.getTSPInfo().getTime()));
    TimestampServerEvents listener = this.timestampListener;
    if (((listener) != null)) {
      listener.fireTimestampRequest(requestId, HashAlgorithms.hashAlgorithmName(server.getTSPInfo().getHashAlgorithm()), server.getMessageImprint(), timeText, accepted);
      // Rejection overrides the status passed in, even for a request that loaded cleanly.
      if ((!(CoreUtils.unpackBoolean(accepted)))) {
        status = 2;
      } else {
        replyInfo = pkiStatus;
      }
      server.getTSPInfo().setTime(CoreUtils.parseDate(CoreUtils.unpackString(timeText)));
    } else {
      replyInfo = pkiStatus;
    }
    server.setProduceTspTokenOnly(signOnly);
    if ((!(server.saveReplyToStream(status, replyInfo, stream)))) {
      CoreUtils.ignore(stream);
      return null;
    }
    // Rewound so callers can read or send the stream from the beginning.
    SBStreams.setStreamPosition(stream, 0L);
    return stream;
  }

  @Override
  protected TElSimpleSSLServer createServer() {
    TElSimpleHTTPSServer server = new TElSimpleHTTPSServer();
    // httpsServer keeps the HTTPS-typed reference that the request callbacks use for headers, status
    // and request streams.
    httpsServer = (server instanceof TElSimpleHTTPSServer ? server : null);
    httpsServer.setHomePage("/");
    return server;
  }

  /**
   * Assigns the server signing certificate.
   *
   * @param value a {@link CertificateWrapper} object containing a certificate
   * with a private key.
   */
  public void setSigningCertificate(CertificateWrapper value) {
    // The previous certificate is released before the new one is assigned; a non-null value is
    // cloned, so later changes to the caller's object do not affect the server.
    CoreUtils.ignore(this.signingCert);
    this.signingCert = null;
    if ((value != null)) {
      this.signingCert = new CertificateWrapper();
      value.getCertificate().clone(this.signingCert.getCertificate(), true);
    }
    return;
  }

  /**
   * Contains the certificates to be passed in the response.
   */
  public void setCertList(CertificateWrapperList value) {
    // Assigning the list that is already held is a no-op. Otherwise the contents are copied into
    // the internal list, and null clears it.
    if (((value != this.activeCertList) && (value != this.certList))) {
      if ((value != null)) {
        this.certList.copyFrom(value);
        this.activeCertList = this.certList;
      } else {
        this.certList.clear();
        this.activeCertList = (CertificateWrapperList) (null);
      }
    }
  }

  /**
   * Binds the event listener.
   */
  @Override
  protected void bindListener(Object listener, Object obj) {
    if ((listener instanceof TimestampServerEvents)) {
      this.timestampListener = (TimestampServerEvents) (listener);
    }
  }

  @Override
  public void notifyListeningStarted(String address, int port) {
    TimestampServerEvents listener = this.timestampListener;
    if (((listener) != null)) {
      String text = ":";
      if ((address != null)) {
        text = address.concat(":");
      }
      String portText = CoreUtils.intToString(port);
      if ((text == null)) {
        text = portText;
      } else if ((portText != null)) {
        text = text.concat(portText);
      }
      listener.fireNotification("ListeningStarted", text);
    }
  }


  /**
   * Builds a response to the request.
   */
  public byte[] buildReply(byte[] request, boolean signOnly) {
    byte[] reply = (byte[]) (null);
    TElFileTSPServer server = new TElFileTSPServer();
    try {
      server.setCertificates(this.certStore);
      String policy = this.policyOid;
      // A null or empty policy OID leaves the default policy unset.
      if ((((policy) != null ? policy.length() : 0) > 0)) {
        server.setDefaultPolicy(SBStrUtils.strToOID(this.policyOid));
      }
      TElMemoryStream requestStream = new TElMemoryStream();
      try {
        requestStream.write(request, 0, ((request) != null ? request.length : 0));
        requestStream.setPosition(0L);
        int status = 0;
        int pkiStatus = 0;
        // Any non-zero load result is treated as a failed request, with status and PKI status both
        // set to 2.
        if ((server.loadRequestFromStream(requestStream) != 0)) {
          status = 2;
          pkiStatus = 2;
        }
        // Request id 0 is passed because this path has no HTTP request.
        TElStream responseStream = createResponseStream(0L, server, status, pkiStatus, signOnly);
        try {
          if ((responseStream != null)) {
            reply = CoreUtils.resizeBytes((byte[]) (null), (int) (responseStream.getLength()));
            responseStream.setPosition(0L);
            responseStream.read(reply, 0, ((reply) != null ? reply.length : 0));
          } else {
            reply = CoreUtils.emptyBytes();
          }
        } finally {
          CoreUtils.ignore(responseStream);
        }
      } finally {
        CoreUtils.ignore(requestStream);
      }
    } finally {
      CoreUtils.ignore(server);
    }
    return reply;
  }

  /**
   * Contains the accuracy of the timestamp, in microseconds.
   */
  public void setAccuracy(long value) {
    this.accuracy = value;
  }

  @Override
  public void reportError(Exception e) {
    int errorCode = 0;
    TimestampServerEvents listener = this.timestampListener;
    if (((listener) != null)) {
      if ((e instanceof EElTCPServerError)) {
        // Error codes come from the exception when it is a TCP server error or a ObnoRix
        // error; any other exception is reported with a fixed generic code.
        errorCode = ((e instanceof EElTCPServerError) ? (EElTCPServerError) (e) : null).getErrorCode();
      } else {
        if ((!(e instanceof EObnoRixError))) {
          errorCode = 425721857;
        } else {
          errorCode = ((e instanceof EObnoRixError) ? (EObnoRixError) (e) : null).getErrorCode();
        }
      }
      // -1 marks an error that is not tied to a connection.
      listener.fireError(-1L, errorCode, e.getMessage());
    }
  }

  @Override
  public void notifyListeningStopped(String address, int port) {
    TimestampServerEvents listener = this.timestampListener;
    if (((listener) != null)) {
      String text = ":";
      if ((address != null)) {
        text = address.concat(":");
      }
      String portText = CoreUtils.intToString(port);
      if ((text == null)) {
        text = portText;
      } else if ((portText != null)) {
        text = text.concat(portText);
      }
      listener.fireNotification("ListeningStopped", text);
    }
  }


  public byte[] getTokenBytes(long transactionID) {
    return getRequestBytes(transactionID, "");
  }

  public String getTimestampText(long transactionID) {
    return this.getRequestString(transactionID, "");
  }

  /**
   * A path under which the server responds with timestamps.
   */
  public void setRequestPath(String value) {
    this.requestPath = value;
  }

  /**
   * The default policy OID (in case a request does not specify one).
   */
  public void setPolicyOid(String value) {
    this.policyOid = value;
  }

  /**
   * The name of the TSA to be returned in the response.
   */
  public void setTsaName(String value) {
    this.tsaName = value;
  }

  /**
   * Loads the signing certificate into the certificate storage and starts the server.
   */
  @Override
  public void start() {
    // A signing certificate with a private key is required before anything is loaded into the
    // store or the server starts.
    if ((this.signingCert == null)) {
      CoreUtils.throwIntError(1048578, "No signing certificate is provided");
    }
    if ((!(this.signingCert.getCertificate().getPrivateKeyExists()))) {
      CoreUtils.throwIntError(1048581, "The certificate does not have an associated private key");
    }
    // Store is rebuilt on every start with the signing certificate added first, then the extra
    // certificates.
    this.certStore.clear();
    this.certStore.add(this.signingCert.getCertificate(), true);
    if ((this.certList != null)) {
      PgpStorageUtils.loadCertList(this.certList, this.certStore, false);
    }
    fireIntercept(0, "CTSPServer.BeforeStartServer.TSPServer", this);
    super.start();
  }

  /**
   * Stops the server.
   */
  @Override
  public void stop() {
    fireIntercept(0, "CTSPServer.BeforeStopServer.TSPServer", this);
    super.stop();
  }

  /**
   * The server signing certificate.
   */
  public CertificateWrapper getSigningCertificate() {
    return this.signingCert;
  }

  /**
   * Contains the certificates to be passed in the response.
   */
  public CertificateWrapperList getCertificates() {
    return this.activeCertList;
  }

  /**
   * A path under which the server responds with timestamps.
   */
  public String getRequestPath() {
    return this.requestPath;
  }

  /**
   * The default policy OID (in case a request does not specify one).
   */
  public String getPolicyOid() {
    return this.policyOid;
  }

  /**
   * The name of the TSA to be returned in the response.
   */
  public String getTsaName() {
    return this.tsaName;
  }

  /**
   * Contains the accuracy of the timestamp, in microseconds.
   */
  public long getAccuracy() {
    return this.accuracy;
  }

  /**
   * Lets the listener validate the peer's leaf certificate; other chain certificates are accepted.
   */
  @Override
  public void tsbCertificateValidateEventCallback(TObject sender, TElX509Certificate certificate, TElX509CertificateValidateResult validationResult) {
    TSBCertificateValidity validity = TSBCertificateValidity.cvInvalid;
    // Only the leaf is sent to the listener: the certificate is the leaf when it has no chain or
    // is the chain's first entry. The leaf is rejected unless the listener accepts it, so with no
    // listener bound every client leaf certificate fails.
    if ((certificate.getChain() == null || certificate.getChain().getCertificate(0).equals(certificate))) {
      boolean[] accepted = CoreUtils.singletonBooleanArray(false);
      TimestampServerEvents listener = this.timestampListener;
      if (((listener) != null)) {
        listener.fireTLSCertValidate(toConnectionId(sender), accepted);
      }
      if ((!(!(CoreUtils.unpackBoolean(accepted))))) {
        validity = TSBCertificateValidity.cvOk;
      }
    } else {
      validity = TSBCertificateValidity.cvOk;
    }
    validationResult.Validity = validity;
  }

  /**
   * Occurs when a client closes its connection with the server.
   */
  @Override
  public void tsbCloseConnectionEventCallback(TObject sender, TSBCloseReason reason) {
    TimestampServerEvents listener = this.timestampListener;
    if (((listener) != null)) {
      listener.fireTLSShutdown(toConnectionId(sender));
    }
  }

  /**
   * Records the error details and reports a TLS error for the connection.
   */
  @Override
  public void tsbErrorEventCallback(TObject sender, int errorCode, boolean fatal, boolean remote) {
    // Saves severity (2 fatal, 1 non-fatal) and whether the alert came from the peer in shared
    // state before notifying the listener.
    if ((fatal)) {
      errorSeverity = 2;
    } else {
      errorSeverity = 1;
    }
    if ((remote)) {
      errorOrigin = 1;
    } else {
      errorOrigin = 0;
    }
    TimestampServerEvents listener = this.timestampListener;
    if (((listener) != null)) {
      listener.fireError(toConnectionId(sender), errorCode, "");
    }
  }

  /**
   * Notifies about a new client connection.
   */
  @Override
  public void tsbOpenConnectionEventCallback(TObject sender) {
    TimestampServerEvents listener = this.timestampListener;
    if (((listener) != null)) {
      listener.fireTLSEstablished(toConnectionId(sender));
    }
  }

  /**
   * Fires when a client attempts an authenticated connection, enabling manual evaluation of the credentials (username/password/etc)
   */
  @Override
  public void tsbSimpleHTTPSServerAuthAttemptEventCallback(TObject sender, long requestID, String userName, String realm, String nonce, String cNonce, String response, TSBBoolean isAccepted) {
    boolean[] accepted = CoreUtils.singletonBooleanArray(isAccepted.value);
    TimestampServerEvents listener = this.timestampListener;
    if (((listener) != null)) {
      listener.fireAuthAttempt(requestID, userName, realm, nonce, cNonce, response, accepted);
    }
    isAccepted.value = CoreUtils.unpackBoolean(accepted);
  }

  /**
   * Fires when an error occurs while reading the file.
   */
  @Override
  public void tsbSimpleHTTPSServerFileErrorEventCallback(TObject sender, long requestID, String filePath, int errorCode) {

  }

  /**
   * Fires when a new client request arrives.
   */
  @Override
  public void tsbSimpleHTTPSServerRequestEventCallback(TObject sender, long requestID, TElHTTPServerRequestParams requestParams, TElHTTPServerResponseParams responseParams, TSBBoolean processed) {
    // Anything other than a POST to exactly requestPath gets 405 and is passed to the base
    // handler.
    if (((requestParams.getMethod() != TSBHTTPMethod.hmPost) || (!(SBStrUtils.stringEquals(requestParams.getURL(), this.requestPath))))) {
      httpsServer.setResponseStatus(requestID, 405);
      super.tsbSimpleHTTPSServerRequestEventCallback(sender, requestID, requestParams, responseParams, processed);
      return;
    }
    processed.value = true;
    String contentType = httpsServer.getRequestHeader(requestID, "Content-Type");
    // The Content-Type must equal application/timestamp-query exactly, so a value with parameters
    // appended gets 415.
    if ((!(SBStrUtils.stringEquals(contentType, "application/timestamp-query")))) {
      httpsServer.setResponseStatus(requestID, 415);
      return;
    }
    TElFileTSPServer server = new TElFileTSPServer();
    try {
      server.setCertificates(this.certStore);
      String policy = this.policyOid;
      if ((((policy) != null ? policy.length() : 0) > 0)) {
        server.setDefaultPolicy(SBStrUtils.strToOID(this.policyOid));
      }
      int status = 0;
      int pkiStatus = 0;
      if ((server.loadRequestFromStream(httpsServer.getRequestStream(requestID)) != 0)) {
        status = 2;
        pkiStatus = 2;
      }
      TElStream responseStream = createResponseStream(requestID, server, status, pkiStatus, false);
      if ((responseStream != null)) {
        httpsServer.setResponseStatus(requestID, 200);
        httpsServer.setResponseHeader(requestID, "Content-Type", "application/timestamp-response");
        // The response stream is handed to the HTTP server along with the final flag, so it is not
        // released here.
        httpsServer.setResponseStream(requestID, responseStream, true);
      } else {
        // A null response stream means the reply could not be written, which is reported as 500.
        httpsServer.setResponseStatus(requestID, 500);
      }
    } finally {
      CoreUtils.ignore(server);
    }
  }

  /**
   * Raw connection data is not handled.
   */
  @Override
  public void tsbSimpleSSLServerDataEventCallback(TObject sender, long requestID, byte[] data) {

  }

  /**
   * Occurs when a connection request comes from a client.
   */
  @Override
  public void tsbtcpServerAcceptEventCallback(TObject sender, TElSocket socket, TSBBoolean accept) {
    TimestampServerEvents listener = this.timestampListener;
    if (((listener) != null)) {
      boolean[] accepted = CoreUtils.singletonBooleanArray(accept.value);
      listener.fireAccept(socket.getRemoteIPAddress(), socket.getPort(), accepted);
      accept.value = CoreUtils.unpackBoolean(accepted);
    }
  }

  /**
   * Occurs when a client connects to the server.
   */
  @Override
  public void tsbtcpServerConnectEventCallback(TObject sender, long connectionID, TElSocket socket) {
    TimestampServerEvents listener = this.timestampListener;
    if (((listener) != null)) {
      listener.fireConnect(connectionID, socket.getRemoteIPAddress(), socket.getPort());
    }
  }

  /**
   * Occurs when a client disconnects from the server.
   */
  @Override
  public void tsbtcpServerDisconnectEventCallback(TObject sender) {
    TimestampServerEvents listener = this.timestampListener;
    if (((listener) != null)) {
      listener.fireDisconnect(toConnectionId(sender));
    }
  }
}
