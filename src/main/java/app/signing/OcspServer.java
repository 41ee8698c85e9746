/*
 * Answers OCSP requests over HTTPS: each POST to the configured path goes to a new TElOCSPServer
 * responder, which calls tsbCertificateOCSPCheckEventCallback to resolve a queried certificate.
 * That callback checks the revoked list and then the good list, lets the bound
 * ServerStatusListener override the result, and writes it into the responder's parameters. The
 * lists come from the list setters or from loadGoodEntries/loadRevokedEntries, whose entries carry
 * the CA key taken by setCaCert, so setCaCert must run before loading. start() requires a CA
 * certificate and loads the optional signing certificate, and buildResponse runs the same
 * responder without HTTP. The other callbacks pass connection and TLS events to the listener.
 */
package app.signing;

import java.util.Date;

import org.freepascal.rtl.TObject;

import obnorix.Base.EElTCPServerError;
import obnorix.Base.EObnoRixError;
import obnorix.Base.SBBufferUtils;
import obnorix.Base.SBConstants;
import obnorix.Base.SBDateUtils;
import obnorix.Base.SBStrUtils;
import obnorix.Base.TElASN1ConstrainedTag;
import obnorix.Base.TElCertificateOCSPCheckParams;
import obnorix.Base.TElCustomCryptoProvider;
import obnorix.Base.TElHashFunction;
import obnorix.Base.TElMemoryCertStorage;
import obnorix.Base.TElOCSPServerReply;
import obnorix.Base.TElSocket;
import obnorix.Base.TElX509Certificate;
import obnorix.Base.TElX509CertificateValidateResult;
import obnorix.Base.TSBBoolean;
import obnorix.Base.TSBCertificateOCSPCheckEvent;
import obnorix.Base.TSBCertificateValidity;
import obnorix.Base.TSBCloseReason;
import obnorix.Base.TSBInteger;
import obnorix.HTTPCommon.TSBHTTPMethod;
import obnorix.HTTPServer.TElHTTPServerRequestParams;
import obnorix.HTTPServer.TElHTTPServerResponseParams;
import obnorix.HTTPServer.TElSimpleHTTPSServer;
import obnorix.PKI.TElOCSPServer;
import obnorix.SSLServer.TElSimpleSSLServer;

public class OcspServer extends HttpsServerAdapter implements obnorix.Base.TSBCertificateOCSPCheckEvent.Callback {

    /**
     * Holds the server's own wrapper made by setSigningCert. When it is set, start() requires it
     * to have a private key and puts it into signingCertStorage.
     */
    protected CertificateWrapper signingCert = null;

    protected CertificateWrapper caCert = null;

    /**
     * Owned list that setCerts copies into. It never becomes null, so loadGoodEntries and
     * loadRevokedEntries can always iterate it, even when it is empty.
     */
    protected CertificateWrapperList certSource = new CertificateWrapperList();

    /**
     * Public view of the certificate list: it points at certSource, or is null after
     * setCerts(null).
     */
    protected CertificateWrapperList certs = certSource;

    protected TElMemoryCertStorage memoryCerts = new TElMemoryCertStorage(null);

    /**
     * Rebuilt by start(). Responders receive it only when it holds a certificate, so when it is
     * empty they get no signing storage.
     */
    protected TElMemoryCertStorage signingCertStorage = new TElMemoryCertStorage(null);

    /**
     * Entries the status callback reports as revoked. The callback reads this owned list directly,
     * not the revokedEntryList alias.
     */
    protected OcspStatusList revokedEntries = new OcspStatusList();

    /**
     * Same rule as certs: it points at revokedEntries, or is null after setRevokedEntryList(null).
     */
    protected OcspStatusList revokedEntryList = revokedEntries;

    /**
     * Entries reported as good. This list is searched only when no revoked entry matches.
     */
    protected OcspStatusList goodEntries = new OcspStatusList();

    /**
     * Points at goodEntries, or is null after setGoodEntryList(null).
     */
    protected OcspStatusList goodEntryList = goodEntries;

    /**
     * Request URL that a POST must match to be handled as an OCSP request.
     */
    protected String path = "/";

    /**
     * Seconds between thisUpdate and nextUpdate for entries built by createEntry. The default of
     * 86400 is one day. A change affects only entries created afterwards.
     */
    protected int validityPeriod = 86400;

    /**
     * CA public key blob set by setCaCert. createEntry stores it as each entry's issuer key, and
     * findEntry hashes it for each request.
     */
    protected byte[] responderId;

    /**
     * Set by bindListener. Every event forwarder checks it for null and does nothing without it.
     */
    protected ServerStatusListener statusListener;
    
    public OcspServer(Object owner, Object target)
        {
            super(owner, target);
            
        }

    /**
     * Returns the first entry whose serial number equals serialNumber and whose stored issuer name
     * and issuer key, hashed with the requested algorithm, equal the hashes in the request. It
     * returns null when nothing matches or the list is empty. Entries keep the unhashed values, so
     * one entry can answer requests made with different hash algorithms.
     */
    protected OcspCertStatus findEntry(OcspStatusList list, byte[] hashAlgorithm, byte[] issuerNameHash, byte[] issuerKeyHash, byte[] serialNumber)
        {
            OcspCertStatus result = null;
            int i = 0;
            int ubound = 0;
            ubound = list.count();
            for (i = 0; i <= (ubound - 1); i++)
                {
                    OcspCertStatus entry = null;
                    Object item = list.fetch(i);
                    if (item instanceof OcspCertStatus)
                        {
                            entry = (OcspCertStatus) item;
                        }
                     else
                        {
                            entry = null;
                        }
                    // The serial check comes first, so the two hashes are computed only for
                    // entries with the requested serial.
                    if (!SBBufferUtils.compareContent(serialNumber, entry.getSerialNumber()))
                        continue;
                    // For an entry built by createEntry, these are the hashes of the issuer RDN
                    // encoding and of the CA public key blob.
                    byte[] calcIssuerNameHash = computeHash(entry.getIssuerNameHash(), hashAlgorithm);
                    byte[] calcIssuerKeyHash = computeHash(entry.getIssuerKeyHash(), hashAlgorithm);
                    if (SBBufferUtils.compareContent(calcIssuerNameHash, issuerNameHash) && SBBufferUtils.compareContent(calcIssuerKeyHash, issuerKeyHash))
                        {
                            result = entry;
                            return result;
                        }
                }
            return result;
        }

    /**
     * Builds an entry for cert stamped with the current UTC time. thisUpdate and revocationDate
     * are now, and nextUpdate is now plus validityPeriod seconds, so with the default 86400 an
     * entry made at 10:00 UTC has nextUpdate at 10:00 UTC the next day. Reason 1 and the
     * revocation date are stored even when the entry is placed in the good list. The status
     * callback reads the reason only for a revoked match.
     */
    protected OcspCertStatus createEntry(CertificateWrapper cert)
        {
            OcspCertStatus result = null;
            result = new OcspCertStatus();
            Date now = SBDateUtils.dateTimeUtcNow();
            Date nextUpdate = SBDateUtils.dateTimeAddSeconds(now, validityPeriod);
            result.setThisUpdate(CoreUtils.dateToString(now));
            result.setNextUpdate(CoreUtils.dateToString(nextUpdate));
            result.setRevocationReason(1);
            result.setSerialNumber(cert.getSerialNumber());
            // The issuer key is the CA key blob from setCaCert. It stays null if setCaCert has not
            // yet received a certificate.
            result.setIssuerKeyHash(responderId);
            // Stores the issuer RDN encoding, not a hash. findEntry hashes it with whatever
            // algorithm each request names.
            result.setIssuerNameHash(computeIssuerNameHash(cert));
            result.setRevocationDate(CoreUtils.dateToString(now));
            return result;
        }

    @Override
    protected TElSimpleSSLServer createServer()
        {
            TElSimpleSSLServer result = null;
            
            // httpsServer must point at the same HTTPS server instance, because the request callbacks
            // read headers and write responses through it.
            TElSimpleHTTPSServer res = new TElSimpleHTTPSServer();
            result = res;
            
            {
                Object instance = res;
                httpsServer = instance instanceof TElSimpleHTTPSServer ? (TElSimpleHTTPSServer)instance : null;
            }
            httpsServer.setHomePage("/");
            
            return result;
        }

    /**
     * Copies value into the owned certSource instead of keeping the caller's list. Passing the
     * current list or certSource itself does nothing. Passing null empties certSource and makes
     * getCerts return null.
     */
    public void setCerts(CertificateWrapperList value)
        {
            if (( value == this.certs ) || ( value == this.certSource ))
                {
                    return ;
                }
            if (value != null)
                {
                    this.certSource.copyFrom(value);
                    this.certs = this.certSource;
                }
             else
                {
                    this.certSource.clear();
                    this.certs = null;
                }
        }

    public CertificateWrapperList getCerts()
        {
            return certs;
        }

    /**
     * Same pattern as setCerts: the contents are copied into goodEntries. Passing null clears the
     * list, so the status callback then finds no good entries.
     */
    public void setGoodEntryList(OcspStatusList value)
        {
            if (( value == this.goodEntryList ) || ( value == this.goodEntries ))
                {
                    return ;
                }
            if (value != null)
                {
                    this.goodEntries.copyFrom(value);
                    this.goodEntryList = this.goodEntries;
                }
             else
                {
                    this.goodEntries.clear();
                    this.goodEntryList = null;
                }
        }

    public OcspStatusList getGoodEntryList()
        {
            return goodEntryList;
        }

    /**
     * Same pattern for the revoked list. After null, the status callback can no longer report any
     * certificate as revoked.
     */
    public void setRevokedEntryList(OcspStatusList value)
        {
            if (( value == this.revokedEntryList ) || ( value == this.revokedEntries ))
                {
                    return ;
                }
            if (value != null)
                {
                    this.revokedEntries.copyFrom(value);
                    this.revokedEntryList = this.revokedEntries;
                }
             else
                {
                    this.revokedEntries.clear();
                    this.revokedEntryList = null;
                }
        }

    public OcspStatusList getRevokedEntryList()
        {
            return revokedEntryList;
        }

    public void setValidityPeriod(int value)
        {
            validityPeriod = value;
        }

    public int getValidityPeriod()
        {
            return validityPeriod;
        }

    /**
     * Only a ServerStatusListener is kept. Any other object is ignored and the previous listener
     * stays bound.
     */
    @Override
    protected void bindListener(Object listener, Object context)
        {
            if (listener instanceof ServerStatusListener)
                this.statusListener = (ServerStatusListener) listener;
        }

    /**
     * Drops the current signing certificate and, for a non-null value, stores a new wrapper filled
     * by cloning value's certificate into it. Responders see the change only after the next
     * start(), which rebuilds signingCertStorage.
     */
    public void setSigningCert(CertificateWrapper value)
        {
            CoreUtils.ignore(this.signingCert);
            this.signingCert = null;
            if (value != null)
                {
                    this.signingCert = new CertificateWrapper();
                    value.getCertificate().clone(this.signingCert.getCertificate(), true);
                }
        }

    public CertificateWrapper getSigningCert()
        {
            return signingCert;
        }

    /**
     * Works like setSigningCert and also captures the CA public key blob into responderId, which
     * createEntry uses as the issuer key. Passing null clears caCert, so start() then fails, but
     * responderId keeps its last value.
     */
    public void setCaCert(CertificateWrapper value)
        {
            CoreUtils.ignore(this.caCert);
            this.caCert = null;
            if (value != null)
                {
                    this.caCert = new CertificateWrapper();
                    value.getCertificate().clone(this.caCert.getCertificate(), true);
                    this.responderId = this.caCert.getPublicKeyBlob();
                }
        }

    public CertificateWrapper getCaCert()
        {
            return caCert;
        }

    public void setPath(String value)
        {
            path = value;
        }

    public String getPath()
        {
            return path;
        }

    @Override
    public void notifyListeningStarted(String address, int port)
        {
            if (statusListener != null)
                {
                    String str = ":";
                    if (address != null)
                        {
                            str = address.concat(":");
                        }
                    String portText = CoreUtils.intToString(port);
                    if (str == null)
                        {
                            str = portText;
                        }
                     else if (portText != null)
                        {
                            str = str.concat(portText);
                        }
                    statusListener.fireNotification("ListeningStarted", str);
                }
        }

    /**
     * Uses the same formatting as notifyListeningStarted, under the ListeningStopped event.
     */
    @Override
    public void notifyListeningStopped(String address, int port)
        {
            if (statusListener != null)
                {
                    String str = ":";
                    if (address != null)
                        {
                            str = address.concat(":");
                        }
                    String portText = CoreUtils.intToString(port);
                    if (str == null)
                        {
                            str = portText;
                        }
                     else if (portText != null)
                        {
                            str = str.concat(portText);
                        }
                    statusListener.fireNotification("ListeningStopped", str);
                }
        }

    /**
     * Checks run before the base server starts: a CA certificate is required, and a signing
     * certificate, if set, must carry a private key. The intercept hook fires after
     * signingCertStorage is rebuilt and before super.start().
     */
    @Override
    public void start()
        {
            if (caCert == null)
                CoreUtils.throwIntError(1048578, "No CA certificate provided");
            if ((( this.signingCert != null ) && !( this.signingCert.getCertificate().getPrivateKeyExists() )))
                CoreUtils.throwIntError(1048581, "The certificate does not have an associated private key");
            // The storage is cleared first, so a certificate removed by setSigningCert(null) does
            // not stay in it.
            signingCertStorage.clear();
            if (signingCert != null)
                signingCertStorage.add(signingCert.getCertificate(), true);
            fireIntercept(0, "COCSPServer.BeforeStartServer.OCSPServer", owner);
            super.start();
        }

    @Override
    public void stop()
        {
            fireIntercept(0, "COCSPServer.BeforeStopServer.OCSPServer", owner);
            super.stop();
        }

    /**
     * Resolves one status query using the codes 2 for revoked, 1 for good and 0 for unknown.
     * revokedEntries is searched first, so a certificate present in both lists is reported as
     * revoked, and only a revoked match supplies a reason. The listener receives the status,
     * reason and three time strings in one-element holders and may replace any of them. The
     * resulting values are mapped through HashAlgorithms.fromOneBasedCode and bitToFlag and parsed
     * into params. With no matching entry and no listener, status 0 and empty time strings are
     * passed on.
     */
    @Override
    public final void tsbCertificateOCSPCheckEventCallback(TObject sender, byte[] hashAlgorithm, byte[] issuerNameHash, byte[] issuerKeyHash, byte[] serialNumber, TElCertificateOCSPCheckParams params)
        {
            OcspCertStatus item = null;
            int certStatus = 0;
            int reason = 0;
            item = findEntry(revokedEntries, hashAlgorithm, issuerNameHash, issuerKeyHash, serialNumber);
            if (item != null)
                {
                    certStatus = 2;
                    reason = item.getRevocationReason();
                }
             else
                {
                    item = findEntry(goodEntries, hashAlgorithm, issuerNameHash, issuerKeyHash, serialNumber);
                    if (item != null)
                        certStatus = 1;
                     else
                        certStatus = 0;
                }
            // Empty strings stand for unset times when no entry matched.
            String revocationTime = "";
            String thisUpdate = "";
            String nextUpdate = "";
            if (item != null)
                {
                    revocationTime = item.getRevocationDate();
                    thisUpdate = item.getThisUpdate();
                    nextUpdate = item.getNextUpdate();
                }
            String[] revocationTimes = CoreUtils.singletonStringArray(revocationTime);
            String[] thisUpdates = CoreUtils.singletonStringArray(thisUpdate);
            String[] nextUpdates = CoreUtils.singletonStringArray(nextUpdate);
            if (statusListener != null)
                {
                    
                    int[] statusHolder = CoreUtils.singletonIntArray(certStatus);
                    int[] reasonHolder = CoreUtils.singletonIntArray(reason);
                    String algorithmName = "";
                    int certAlgorithm = SBConstants.getHashAlgorithmByOID(hashAlgorithm);
                    // an algorithm that is not recognised is reported by its OID instead
                    if (certAlgorithm != SBConstants.SB_ALGORITHM_UNKNOWN)
                        {
                            algorithmName = HashAlgorithms.hashAlgorithmName(certAlgorithm);
                        }
                     else
                        {
                            algorithmName = SBStrUtils.oidToStr(hashAlgorithm);
                        }
                    // The sender's tag identifies the request: the HTTP handler sets it to the
                    // request id, and buildResponse sets it to 0.
                    statusListener.fireStatusRequest((Long) (sender instanceof TElOCSPServer ? (TElOCSPServer)(sender) : null).getTag(), algorithmName, issuerNameHash, issuerKeyHash, serialNumber, statusHolder, reasonHolder, revocationTimes, thisUpdates, nextUpdates);
                    certStatus = CoreUtils.unpackInt(statusHolder);
                    reason = CoreUtils.unpackInt(reasonHolder);
                }
            params.CertStatus = (short) HashAlgorithms.fromOneBasedCode(certStatus);
            params.Reason = HashAlgorithms.bitToFlag(reason);
            params.RevocationTime = CoreUtils.parseDate(CoreUtils.unpackString(revocationTimes));
            params.ThisUpdate = CoreUtils.parseDate(CoreUtils.unpackString(thisUpdates));
            params.NextUpdate = CoreUtils.parseDate(CoreUtils.unpackString(nextUpdates));
        }

    @Override
    public void tsbCloseConnectionEventCallback(TObject sender, TSBCloseReason why)
        {
            if (statusListener != null)
                {
                    statusListener.fireTLSShutdown(toConnectionId(sender));
                }
        }

    @Override
    public void tsbErrorEventCallback(TObject sender, int errorCode, boolean fatal, boolean remote)
        {
            // errorSeverity becomes 2 when the error is fatal, and 1 otherwise.
            if (fatal)
                errorSeverity = 2;
             else
                errorSeverity = 1;
            // errorOrigin records 1 for an error raised by the remote side and 0 for a local one.
            // The listener then receives the code with an empty message.
            if (remote)
                errorOrigin = 1;
             else
                errorOrigin = 0;
            if (statusListener != null)
                {
                    statusListener.fireError(toConnectionId(sender), errorCode, "");
                }
        }

    @Override
    public void tsbOpenConnectionEventCallback(TObject sender)
        {
            if (statusListener != null)
                {
                    statusListener.fireTLSEstablished(toConnectionId(sender));
                }
        }

    /**
     * Only a certificate with no chain, or the first one in its chain, is put to the listener. It
     * starts out rejected, so with no listener, or a listener that leaves it unchanged, the result
     * is cvInvalid. Any other certificate in a chain is accepted without asking.
     */
    @Override
    public void tsbCertificateValidateEventCallback(TObject sender, TElX509Certificate certificate, TElX509CertificateValidateResult result)
        {
            boolean chainValidated = false;
            if ((certificate.getChain() == null) || certificate.getChain().getCertificate(0).equals(certificate))
                {
                    boolean[] accepted = CoreUtils.singletonBooleanArray(false);
                    if (statusListener != null)
                        statusListener.fireTLSCertValidate(toConnectionId(sender), accepted);
                    if (!( CoreUtils.unpackBoolean(accepted) ))
                        chainValidated = false;
                     else
                        chainValidated = true;
                }
             else
                chainValidated = true;
            TSBCertificateValidity validity = TSBCertificateValidity.cvOk;
            if (!chainValidated)
                validity = TSBCertificateValidity.cvInvalid;
             else
                validity = TSBCertificateValidity.cvOk;
            result.Validity = validity;
        }

    @Override
    public void tsbSimpleSSLServerDataEventCallback(TObject sender, long requestId, byte[] data)
        {
        }

    /**
     * Handles only POSTs whose URL equals path. Every other request gets status 405 set before the
     * base handler runs.
     */
    @Override
    public void tsbSimpleHTTPSServerRequestEventCallback(TObject sender, long requestId, TElHTTPServerRequestParams request, TElHTTPServerResponseParams response, TSBBoolean handled)
        {
            if ((request.getMethod() == TSBHTTPMethod.hmPost) && SBStrUtils.stringEquals(request.getURL(), path))
                {
                    handled.value = true;
                    // A request whose Content-Type is not application/ocsp-request is answered
                    // with 415 and is not passed to a responder.
                    if (!( SBStrUtils.stringEquals(httpsServer.getRequestHeader(requestId, "Content-Type"), "application/ocsp-request") ))
                        {
                            httpsServer.setResponseStatus(requestId, 415);
                            return ;
                        }
                    TElOCSPServer responder = null;
                    // A new responder is made for each request, so the sender tag the status
                    // callback sees belongs to this request only.
                    responder = new TElOCSPServer();
                    try
                        {
                            responder.setOnCertificateCheck(new TSBCertificateOCSPCheckEvent(this));
                            // The status callback reads this tag back and passes it to the
                            // listener as the request id.
                            responder.setTag((int) requestId);
                            if (signingCertStorage.getCount() > 0)
                                responder.setSigningCertStorage(signingCertStorage);
                            byte[] buffer = null;
                            int res = 0;
                            
                            buffer = httpsServer.getRequestBytes(requestId);
                            TElOCSPServerReply reply = new TElOCSPServerReply();
                            res = responder.processRequest(buffer, reply);
                            buffer = reply.Value;
                            // A non-zero result from processRequest becomes a 500 whose text ends
                            // with the code, for example "Internal server error: 5" for 5. The
                            // reply bytes are then not sent.
                            if (res != 0)
                                {
                                    httpsServer.setResponseStatus(requestId, 500);
                                    String message = "Internal server error: ";
                                    String code = CoreUtils.intToString(res);
                                    if (code != null)
                                        message = message.concat(code);
                                    httpsServer.setResponseString(requestId, message);
                                    return ;
                                }
                             else
                                {
                                    httpsServer.setResponseStatus(requestId, 200);
                                    httpsServer.setResponseHeader(requestId, "Content-Type", "application/ocsp-response");
                                    httpsServer.setResponseBytes(requestId, buffer);
                                }
                        }
                    finally
                        {
                            CoreUtils.ignore(responder);
                        }
                }
             else
                {
                    httpsServer.setResponseStatus(requestId, 405);
                    super.tsbSimpleHTTPSServerRequestEventCallback(sender, requestId, request, response, handled);
                }
        }

    @Override
    public void tsbSimpleHTTPSServerFileErrorEventCallback(TObject sender, long requestId, String path, int error)
        {
        }

    /**
     * The listener may change the acceptance. Without a listener, the incoming value is written
     * back unchanged.
     */
    @Override
    public void tsbSimpleHTTPSServerAuthAttemptEventCallback(TObject sender, long requestId, String login, String realm, String response, String method, String uri, TSBBoolean accepted)
        {
            boolean[] acceptedHolder = CoreUtils.singletonBooleanArray(accepted.value);
            if (statusListener != null)
                {
                    statusListener.fireAuthAttempt(requestId, login, realm, response, method, uri, acceptedHolder);
                }
            accepted.value = CoreUtils.unpackBoolean(acceptedHolder);
        }

    @Override
    public void tsbtcpServerConnectEventCallback(TObject sender, long requestId, TElSocket socket)
        {
            if (statusListener != null)
                {
                    statusListener.fireConnect(requestId, socket.getRemoteIPAddress(), socket.getPort());
                }
        }

    /**
     * Acceptance can change only when a listener is bound; otherwise the incoming value stands.
     */
    @Override
    public void tsbtcpServerAcceptEventCallback(TObject sender, TElSocket socket, TSBBoolean accepted)
        {
            if (statusListener != null)
                {
                    boolean[] acceptedHolder = CoreUtils.singletonBooleanArray(accepted.value);
                    statusListener.fireAccept(socket.getRemoteIPAddress(), socket.getPort(), acceptedHolder);
                    accepted.value = CoreUtils.unpackBoolean(acceptedHolder);
                }
        }

    @Override
    public void tsbtcpServerDisconnectEventCallback(TObject sender)
        {
            if (statusListener != null)
                {
                    statusListener.fireDisconnect(toConnectionId(sender));
                }
        }

    /**
     * Reports an exception that is not tied to a connection, hence connection id -1. The code
     * comes from a TCP server error or library error when the exception is one of those, and is a
     * fixed default otherwise.
     */
    @Override
    public void reportError(Exception e)
        {
            if (statusListener != null)
                {
                    int errorCode = 0;
                    if (e instanceof EElTCPServerError)
                        errorCode = (e instanceof EElTCPServerError ? (EElTCPServerError)(e) : null).getErrorCode();
                     else if (e instanceof EObnoRixError)
                        errorCode = (e instanceof EObnoRixError ? (EObnoRixError)(e) : null).getErrorCode();
                     else
                        errorCode = 425721857;
                    statusListener.fireError( -1, errorCode, e.getMessage());
                }
        }

    /**
     * Returns the encoding of the certificate's issuer RDN, not a hash; findEntry applies the
     * hash. The buffer is sized by a first saveToBuffer call, allocated, filled by a second call
     * and trimmed to the size that call reports.
     */
    protected byte[] computeIssuerNameHash(CertificateWrapper cert)
        {
            byte[] result = null;
            TElASN1ConstrainedTag rdn = TElASN1ConstrainedTag.createInstance();
            try
                {
                    cert.getCertificate().getIssuerRDN().saveToTag(rdn);
                    TSBInteger size = new TSBInteger();
                    rdn.saveToBuffer(null, size);
                    result = CoreUtils.resizeBytes(null, size.value);
                    rdn.saveToBuffer(result, size);
                    result = CoreUtils.resizeBytes(result, size.value);
                }
            finally
                {
                    CoreUtils.ignore(rdn);
                }
            return result;
        }

    /**
     * Hashes value with the algorithm named by the hashAlgorithm bytes. A null value is hashed as
     * zero-length input.
     */
    protected byte[] computeHash(byte[] value, byte[] hashAlgorithm)
        {
            byte[] result = null;
            TElHashFunction hashFunction = new TElHashFunction(hashAlgorithm, (TElCustomCryptoProvider)null);
            try
                {
                    hashFunction.update(value, 0, value != null ? value.length : 0);
                    result = hashFunction.finish();
                }
            finally
                {
                    CoreUtils.ignore(hashFunction);
                }
            return result;
        }

    /**
     * Processes one OCSP request outside HTTP and returns the encoded reply. The tag is 0, so the
     * listener sees request id 0. basicRespOnly is passed to setProduceBasicRespOnly. A non-zero
     * processRequest result raises XmlSecurityException carrying that code instead of returning
     * bytes.
     */
    public byte[] buildResponse(byte[] request, boolean basicRespOnly)
        {
            byte[] result = null;
            TElOCSPServer responder = null;
            responder = new TElOCSPServer();
            int res = 0;
            try
                {
                    responder.setOnCertificateCheck(new TSBCertificateOCSPCheckEvent(this));
                    responder.setTag(0);
                    if (signingCertStorage.getCount() > 0)
                        responder.setSigningCertStorage(signingCertStorage);
                    responder.setProduceBasicRespOnly(basicRespOnly);
                    byte[] buffer = null;
                    
                    TElOCSPServerReply reply = new TElOCSPServerReply();
                    res = responder.processRequest(request, reply);
                    buffer = reply.Value;
                    if (res != 0)
                        throw new XmlSecurityException(res, "Failed to create a response");
                    result = buffer;
                }
            finally
                {
                    CoreUtils.ignore(responder);
                }
            return result;
        }

    public String fetchString(long tag)
        {
            return getRequestString(tag, "");
        }

    public byte[] fetchBytes(long tag)
        {
            return getRequestBytes(tag, "");
        }

    /**
     * Rebuilds goodEntries from certSource with fresh timestamps and discards the previous
     * entries. The guard skips the loop for an empty list. The post-increment test runs the body
     * count times: with count 3 it visits 0, 1 and 2 and stops once i was 2.
     */
    public void loadGoodEntries()
        {
            goodEntries.clear();
            int count = certSource.count();
            if (count - 1 >= 0)
                {
                    int i = 0;
                    do
                        {
                            goodEntries.add(createEntry(certSource.getCertificateAt(i)));
                        }
                     while (!( i++ == count - 1 ));
                }
        }

    /**
     * Builds revoked entries from the same certSource. If both loaders are called, every
     * certificate ends up in both lists, and the status callback then reports each one as revoked.
     * The loop works like the one in loadGoodEntries.
     */
    public void loadRevokedEntries()
        {
            revokedEntries.clear();
            int count = certSource.count();
            if (count - 1 >= 0)
                {
                    int i = 0;
                    do
                        {
                            revokedEntries.add(createEntry(certSource.getCertificateAt(i)));
                        }
                     while (!( i++ == count - 1 ));
                }
        }

}
