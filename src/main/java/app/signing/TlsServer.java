/*
 * Runs a multi-peer secure datagram server: start() builds the certificate store, the peer table,
 * the idle list, the bound socket and two packet queues, then starts an acceptor thread and a
 * dispatch thread, and reset() takes them down again. Peers are DtlsServerConnection entries kept
 * in a sorted, case-insensitive string list keyed "host|port". Public calls find an entry by its
 * numeric connection id. Incoming packets pass through queueMessage and receiveMessage under
 * inboundLock. The outbound queue is used through paired getOutbound/releaseOutbound calls. Events
 * go to an optional SocketDataListener, and detachEntry always takes inboundLock before entryLock.
 */
package app.signing;

import obnorix.Base.ArrayList;
import obnorix.Base.SBStrUtils;
import obnorix.Base.SBUtils;
import obnorix.Base.TElCriticalSection;
import obnorix.Base.TElMemoryCertStorage;
import obnorix.Base.TElSocket;
import obnorix.Base.TElStringList;
import obnorix.Base.TSBInteger;

/**
 * Most data operations first call checkActive, so they throw until start() has bound the socket
 * and again after stop() or a failed start.
 */
public class TlsServer extends BaseSigner {

  /**
   * Shared converter that applySetting and readSetting use to parse and format setting values; the
   * protected constructor leaves the static codec instance as the way to reach it from outside
   * subclasses.
   */
  public static class ValueCodec extends ValueConverter {

    public static final ValueCodec codec = new ValueCodec();

    protected ValueCodec() {
    }
  }

  /**
   * Set only when the constructor's context implements SocketDataListener; while null, every
   * notify method does nothing, validateCert returns false and acceptConnection accepts every
   * peer.
   */
  private SocketDataListener listener;
  private int clientAuth;
  private int datagramSize;
  private boolean dualStack;
  private int verifyMode;
  private int securityLevel;
  private String localAddress;
  private int port;
  private int portRangeFrom;
  private int portRangeTo;
  private int retransmitInterval;
  private boolean splitLongData;
  private String banner;
  private String tlsExtensions;
  private int srtpMasterKeyLen;
  private int srtpMasterSaltLen;
  private FileEntry settings;
  /**
   * Session made by pinClient; the PreSharedIdentityHint setting and setEntryKey with an id of
   * zero or less need it and throw while it is null.
   */
  private SessionInfo pinnedClient;
  /**
   * Cleared whenever a client is pinned or the server is reset, then filled by the pinned entry's
   * createSession.
   */
  private CertificateWrapperList clientConfig;
  private CertificateWrapperList certConfig;
  private ConnectionOptions protocolConfig;
  private ServerConfigurator tlsSettings;
  /**
   * start() sets this back to zero, so connection ids begin at 1 on every activation and can
   * repeat across restarts.
   */
  private long connCounter;
  private DispatchThread worker;
  /**
   * Holds packets handed in by queueMessage until receiveMessage takes them; it is null while
   * inactive, and every access is made under inboundLock.
   */
  private PacketQueue inbound;
  private TElCriticalSection inboundLock;
  /**
   * Read through getOutbound, which returns with outboundLock still held, so each use must end in
   * releaseOutbound.
   */
  private PacketQueue outbound;
  private TElCriticalSection outboundLock;
  protected TElMemoryCertStorage certStorage;
  private TElSocket socket;
  private SocketIoThread acceptor;
  /**
   * Keys are "host|port" strings and the objects are DtlsServerConnection entries; start() makes
   * the list case-insensitive and sorted.
   */
  private TElStringList entryTable;
  private TElCriticalSection entryLock;
  /**
   * Receives entries that detachEntry removes without preserve; they stay here until clearIdle
   * disposes them during reset.
   */
  private ArrayList idleEntries;
  private TElCriticalSection idleLock;

  /**
   * Only sets defaults and builds the configuration objects; sockets, locks, queues and threads
   * are created later by start().
   */
  public TlsServer(Object context, Object worker) {
    super(context, worker);
    if (context instanceof SocketDataListener) {
      listener = (SocketDataListener) context;
    }
    clientAuth = 0;
    datagramSize = 1500;
    dualStack = false;
    verifyMode = 0;
    securityLevel = 1;
    localAddress = "";
    port = 0;
    portRangeFrom = 0;
    portRangeTo = 0;
    retransmitInterval = 0;
    splitLongData = true;
    banner = "";
    tlsExtensions = "";
    srtpMasterKeyLen = 16;
    srtpMasterSaltLen = 14;
    settings = new FileEntry();
    pinnedClient = null;
    clientConfig = new CertificateWrapperList();
    certConfig = new CertificateWrapperList();
    protocolConfig = new ConnectionOptions();
    tlsSettings = new ServerConfigurator();
    // isReady reports true only while this mode stays 4.
    tlsSettings.setTlsMode(4);
    tlsSettings.setRevocationCheck(0);
    tlsSettings.setSessionResume(true);
    connCounter = 0;
    this.worker = null;
    inbound = null;
    inboundLock = null;
    outbound = null;
    outboundLock = null;
    certStorage = null;
    socket = null;
    acceptor = null;
    Registry.getInstance().initialize();
  }

  public int getPortRangeTo() {
    return portRangeTo;
  }

  public CertificateWrapperList getCertConfig() {
    return certConfig;
  }

  public ConnectionOptions getProtocolConfig() {
    return protocolConfig;
  }

  public SslSettings getTlsSettings() {
    return tlsSettings;
  }

  public String getBanner() {
    return banner;
  }

  public boolean isDualStack() {
    return dualStack;
  }

  public int getClientAuth() {
    return clientAuth;
  }

  public String getTlsExtensions() {
    return tlsExtensions;
  }

  public int getSrtpMasterKeyLen() {
    return srtpMasterKeyLen;
  }

  public int getSrtpMasterSaltLen() {
    return srtpMasterSaltLen;
  }

  /**
   * Errors from close are swallowed so that reset can go on releasing the rest of the state; the
   * field is nulled in every case, which makes isActive false.
   */
  void closeSocket() {
    if (socket == null) {
      return;
    }
    try {
      socket.close(true);
    } catch (Throwable ignored) {
    }
    CoreUtils.ignore(socket);
    socket = null;
  }

  void clearEntries() {
    // A null lock means start() never reached this point or reset already ran, so there is nothing
    // to clear.
    if (entryLock == null) {
      return;
    }
    entryLock.acquire();
    Throwable fault = null;
    try {
      int size = entryTable.getCount();
      for (int index = 0; index != size; ++index) {
        DtlsServerConnection entry = ((entryTable.getObject(index) instanceof DtlsServerConnection)
            ? (DtlsServerConnection) entryTable.getObject(index) : null);
        // Each slot is nulled before the entry is disposed, and the list is cleared after the
        // loop; any failure is rethrown only after the lock is released.
        entryTable.setObject(index, null);
        CoreUtils.ignore(entry);
      }
      entryTable.clear();
    } catch (Throwable failure) {
      fault = failure;
    }
    entryLock.release();
    if (fault != null) {
      throw sneakyThrow(fault);
    }
  }

  /**
   * Copies the dual-stack flag, the local address, the port and the port range into the listen
   * binding, then binds; a nonzero bind result becomes an error that carries the code.
   */
  void bindSocket() throws Throwable {
    socket = new TElSocket();
    socket.setSocketType(1);
    socket.getListenBinding().setDualStack(isDualStack());
    socket.getListenBinding().setLocalIntfAddress(getLocalAddress());
    socket.getListenBinding().setPort(getPort());
    socket.getListenBinding().setPortRangeFrom(getPortRangeFrom());
    socket.getListenBinding().setPortRangeTo(getPortRangeTo());
    socket.setUseIPv6(protocolConfig.isUseIPv6());
    try {
      int result = socket.bind(false);
      if (result != 0) {
        CoreUtils.throwFormatted("Socket binding failed with error code %d",
            new Object[]{Integer.valueOf(result)});
      }
    } catch (Exception exception) {
      // On any failure the half-made socket is dropped, so checkActive and isActive keep treating
      // the server as inactive; XmlSecurityException passes through as is and other exceptions are
      // wrapped by StreamUtils.
      CoreUtils.ignore(socket);
      socket = null;
      if (exception instanceof XmlSecurityException) {
        throw exception;
      }
      StreamUtils.wrapAndThrow(exception);
    }
  }

  /**
   * Removes the entry whose connection id matches, using a linear scan because the table is keyed
   * by host and port, not by id. With preserve the removed entry is returned to the caller;
   * without it the entry moves to idleEntries and null is returned. Null is also returned when no
   * id matches.
   */
  protected DtlsServerConnection detachEntry(long entryId, boolean preserve) {
    inboundLock.acquire();
    entryLock.acquire();
    int status = -1;
    DtlsServerConnection found = null;
    Throwable fault = null;
    try {
      int size = entryTable.getCount();
      int index = 0;
      for (; index != size; ++index) {
        found = ((entryTable.getObject(index) instanceof DtlsServerConnection) ? (DtlsServerConnection) entryTable
            .getObject(index) : null);
        if ((found.getConnectionId() == entryId)) {
          entryTable.removeAt(index);
          break;
        }
      }
      // Reaching the end of the scan means no match, so the last entry inspected must not be
      // returned.
      if (index == size) {
        found = null;
      }
      if (found != null) {
        // Drops queued inbound packets from the removed peer; this is why inboundLock is taken
        // before entryLock.
        inbound.removePacketsFor(found.getRemoteHost(), found.getRemotePort());
        if (preserve) {
          status = 0;
        } else {
          idleLock.acquire();
          try {
            idleEntries.add_2(found);
            found = null;
          } catch (Throwable e) {
            fault = e;
          }
          idleLock.release();
          if (fault != null) {
            throw sneakyThrow(fault);
          }
        }
      }
    } catch (Throwable caught) {
      fault = caught;
    }
    entryLock.release();
    inboundLock.release();
    if ((status != 0 && (fault != null))) {
      throw sneakyThrow(fault);
    }
    return found;
  }

  /**
   * Returns with outboundLock held so the caller can work on the queue; sendMessage and
   * takeOutbound release it through releaseOutbound even when their work fails.
   */
  protected PacketQueue getOutbound() {
    if (outbound == null) {
      CoreUtils.throwIntError(1048579, "The server is not active");
    }
    outboundLock.acquire();
    return outbound;
  }

  public void setVerifyMode(int value) {
    verifyMode = value;
  }

  protected void reportError(long entryId, int code, String message) {
    SocketDataListener target = listener;
    if (target != null) {
      target.fireError(entryId, code, message);
    }
  }

  /**
   * Sets the shared state from two flags (escalate gives securityLevel 2, otherwise 1; require
   * gives verifyMode 1, otherwise 0), then fires an error with an empty message. start() sets both
   * values back to their defaults.
   */
  protected void applyErrorState(long entryId, int code, boolean escalate, boolean require) {
    if (escalate) {
      securityLevel = 2;
    } else {
      securityLevel = 1;
    }
    if (require) {
      verifyMode = 1;
    } else {
      verifyMode = 0;
    }
    SocketDataListener target = listener;
    if (target != null) {
      target.fireError(entryId, code, "");
    }
  }

  /**
   * The text is turned into bytes and sent through the entry's sendData; getEntry throws when the
   * id is unknown.
   */
  public void sendText(long entryId, String message) {
    checkActive();
    byte[] payload = SBUtils.bytesOfString(message);
    DtlsServerConnection entry = getEntry(entryId);
    entry.sendData(payload);
  }

  /**
   * Sends the payload as "id|payload"; for example id 7 with payload "ok" gives "7|ok", and a null
   * payload gives "7|".
   */
  protected void notifyEvent(long entryId, String eventName, String payload) {
    SocketDataListener target = listener;
    if (target != null) {
      String uid = CoreUtils.longToString(entryId);
      String prefix = "|";
      if (uid != null) {
        prefix = uid.concat("|");
      }
      String combined = prefix;
      if (combined != null) {
        if (payload == null) {
          combined = prefix;
        } else {
          combined = prefix.concat(payload);
        }
      }
      target.fireNotification(eventName, combined);
    }
  }

  /**
   * The listener answers through the one-element abort array.
   */
  protected void notifyTlsHandshake(long entryId, String hostName, boolean[] abort) {
    SocketDataListener target = listener;
    if (target != null) {
      target.fireTLSHandshake(entryId, hostName, abort);
    }
  }

  protected void notifyData(long entryId, byte[] payload) {
    SocketDataListener target = listener;
    if (target != null) {
      target.fireData(entryId, payload);
    }
  }

  /**
   * Passing the list already held does nothing, and null drops the list so getCertConfig then
   * returns null. Otherwise the contents are loaded into this object's own list through copyFrom,
   * and the caller's reference is not kept.
   */
  public void setCertConfig(CertificateWrapperList value) {
    if ((value == certConfig)) {
      return;
    }
    if (value == null) {
      CoreUtils.ignore(certConfig);
      certConfig = null;
    } else {
      if (certConfig == null) {
        certConfig = new CertificateWrapperList();
      }
      certConfig.copyFrom(value);
    }
  }

  /**
   * Takes the packet out of the outbound queue while the queue is held, releases the queue, and
   * disposes the packet only after that.
   */
  protected void sendMessage(Packet packet) {
    PacketQueue queue = getOutbound();
    Throwable fault = null;
    try {
      queue.remove(packet);
    } catch (Throwable failure) {
      fault = failure;
    }
    releaseOutbound();
    if (fault != null) {
      throw sneakyThrow(fault);
    }
    CoreUtils.ignore(packet);
  }

  public void setLocalAddress(String value) {
    localAddress = value;
  }

  /**
   * Builds a packet from the given slice of data (offset and length) and enqueues it under
   * inboundLock; it throws when the server is not active.
   */
  protected void queueMessage(String host, int port, byte[] data, int offset, int length) {
    if (inbound == null) {
      CoreUtils.throwIntError(1048579, "The server is not active");
    }
    Packet packet = new Packet(host, port, data, offset, length);
    inboundLock.acquire();
    Throwable fault = null;
    try {
      inbound.enqueue(packet);
    } catch (Throwable failure) {
      fault = failure;
    }
    inboundLock.release();
    if (fault != null) {
      throw sneakyThrow(fault);
    }
  }

  /**
   * The decision starts as false, so a certificate is rejected unless the listener sets it to
   * true; with no listener it is always rejected.
   */
  protected boolean validateCert(long certId) {
    if (listener == null) {
      return false;
    }
    boolean[] decision = CoreUtils.singletonBooleanArray(false);
    listener.fireTLSCertValidate(certId, decision);
    return CoreUtils.unpackBoolean(decision);
  }

  @Override
  protected void applySetting(String key, String value) {
    if (CoreUtils.equalsIgnoreCaseNullable(key, "ClientAuth")) {
      clientAuth = ValueCodec.codec.validateInt(value);
    } else {
      if (CoreUtils.equalsIgnoreCaseNullable(key, "DualStack")) {
        dualStack = ValueCodec.codec.validateBoolean(value);
      } else {
        if (CoreUtils.equalsIgnoreCaseNullable(key, "DatagramSize")) {
          datagramSize = ValueCodec.codec.validateInt(value);
        } else {
          if (CoreUtils.equalsIgnoreCaseNullable(key, "SplitLongData")) {
            splitLongData = ValueCodec.codec.validateBoolean(value);
          } else {
            if (CoreUtils.equalsIgnoreCaseNullable(key, "RetransmissionInterval")) {
              retransmitInterval = ValueCodec.codec.validateInt(value);
            } else {
              if (CoreUtils.equalsIgnoreCaseNullable(key, "PreSharedIdentityHint")) {
                if (pinnedClient == null) {
                  CoreUtils.throwIntError(1048579,
                      "This operation requires a client entry to be pinned");
                }
                entryLock.acquire();
                Throwable fault = null;
                try {
                  DtlsServerConnection entry = getEntry(pinnedClient.getConnectionId());
                  entry.setPskIdentityHint(ValueCodec.codec.asText(value));
                } catch (Throwable failure) {
                  fault = failure;
                }
                entryLock.release();
                if (fault != null) {
                  throw sneakyThrow(fault);
                }
              } else {
                if (CoreUtils.equalsIgnoreCaseNullable(key, "TLSExtensions")) {
                  tlsExtensions = ValueCodec.codec.asText(value);
                } else {
                  if (CoreUtils.equalsIgnoreCaseNullable(key, "SrtpMasterKeyLen")) {
                    srtpMasterKeyLen = ValueCodec.codec.validateInt(value);
                  } else {
                    if (CoreUtils.equalsIgnoreCaseNullable(key, "SrtpMasterSaltLen")) {
                      srtpMasterSaltLen = ValueCodec.codec.validateInt(value);
                    } else {
                      super.applySetting(key, value);
                    }
                  }
                }
              }
            }
          }
        }
      }
    }
  }

  @Override
  protected String readSetting(String key) {
    long numeric = 0;
    if (CoreUtils.equalsIgnoreCaseNullable(key, "ClientAuth")) {
      numeric = clientAuth;
    } else {
      if (CoreUtils.equalsIgnoreCaseNullable(key, "DualStack")) {
        return ValueCodec.codec.formatBoolean(dualStack);
      } else {
        if (CoreUtils.equalsIgnoreCaseNullable(key, "DatagramSize")) {
          numeric = datagramSize;
        } else {
          if (CoreUtils.equalsIgnoreCaseNullable(key, "MaxDataSize")) {
            numeric = 0;
          } else {
            if (CoreUtils.equalsIgnoreCaseNullable(key, "SplitLongData")) {
              return ValueCodec.codec.formatBoolean(splitLongData);
            } else {
              if (CoreUtils.equalsIgnoreCaseNullable(key, "RetransmissionInterval")) {
                numeric = retransmitInterval;
              } else {
                if (CoreUtils.equalsIgnoreCaseNullable(key, "PreSharedIdentityHint")) {
                  if (pinnedClient == null) {
                    CoreUtils.throwIntError(1048579,
                        "This operation requires a client entry to be pinned");
                  }
                  entryLock.acquire();
                  String result = null;
                  Throwable fault = null;
                  try {
                    DtlsServerConnection entry = getEntry(pinnedClient.getConnectionId());
                    result = ValueCodec.codec.asIs(entry.getPskIdentityHint());
                  } catch (Throwable failure) {
                    fault = failure;
                  }
                  entryLock.release();
                  if (fault != null) {
                    throw sneakyThrow(fault);
                  }
                  return result;
                } else {
                  if (CoreUtils.equalsIgnoreCaseNullable(key, "BoundPort")) {
                    numeric = getBoundPort();
                  } else {
                    if (CoreUtils.equalsIgnoreCaseNullable(key, "BoundAddress")) {
                      return ValueCodec.codec.asIs(getBoundAddress());
                    } else {
                      if (CoreUtils.equalsIgnoreCaseNullable(key, "TLSExtensions")) {
                        return ValueCodec.codec.asIs(tlsExtensions);
                      } else {
                        if (CoreUtils.equalsIgnoreCaseNullable(key, "SrtpMasterKeyLen")) {
                          numeric = srtpMasterKeyLen;
                        } else {
                          if (CoreUtils.equalsIgnoreCaseNullable(key, "SrtpMasterSaltLen")) {
                            numeric = srtpMasterSaltLen;
                          } else {
                            return super.readSetting(key);
                          }
                        }
                      }
                    }
                  }
                }
              }
            }
          }
        }
      }
    }
    return ValueCodec.codec.formatLong(numeric);
  }

  /**
   * Takes the head of the inbound queue under inboundLock; it throws when the server is not
   * active.
   */
  protected Packet receiveMessage() {
    if (inbound == null) {
      CoreUtils.throwIntError(1048579, "The server is not active");
    }
    Packet received = null;
    inboundLock.acquire();
    Throwable fault = null;
    try {
      received = inbound.dequeue();
    } catch (Throwable failure) {
      fault = failure;
    }
    inboundLock.release();
    if (fault != null) {
      throw sneakyThrow(fault);
    }
    return received;
  }

  /**
   * Reports whether a peer may talk to the server. A peer already in the table is accepted without
   * asking the listener, and an unknown peer is put to acceptConnection. No entry is created here;
   * that is left to obtainEntry.
   */
  protected boolean containsEntry(String host, int port) {
    if (entryTable == null) {
      return false;
    }
    // Entries are keyed as "host|port".
    String key = "|";
    if (host != null) {
      key = host.concat("|");
    }
    String suffix = CoreUtils.intToString(port);
    String compound = key;
    if (compound != null) {
      if (suffix == null) {
        compound = key;
      } else {
        compound = key.concat(suffix);
      }
    }
    boolean visible = false;
    entryLock.acquire();
    Throwable fault = null;
    try {
      if ((entryTable.indexOf(compound) >= 0)) {
        visible = true;
      }
    } catch (Throwable failure) {
      fault = failure;
    }
    entryLock.release();
    if (fault != null) {
      throw sneakyThrow(fault);
    }
    if (visible) {
      return visible;
    }
    visible = acceptConnection(host, port);
    return visible;
  }

  /**
   * Finds or creates the entry for a peer under entryLock, using the same "host|port" key as
   * containsEntry; it returns null before start() has built the table.
   */
  protected DtlsServerConnection obtainEntry(String host, int port) {
    if (entryTable == null) {
      return null;
    }
    String key = "|";
    if (host != null) {
      key = host.concat("|");
    }
    String suffix = CoreUtils.intToString(port);
    String compound = key;
    if (compound != null) {
      if (suffix == null) {
        compound = key;
      } else {
        compound = key.concat(suffix);
      }
    }
    entryLock.acquire();
    DtlsServerConnection entry = null;
    Throwable fault = null;
    try {
      int position = entryTable.indexOf(compound);
      if (position >= 0) {
        entry = ((entryTable.getObject(position) instanceof DtlsServerConnection)
            ? (DtlsServerConnection) entryTable.getObject(position) : null);
      } else {
        // A new entry is added to the table before the lock is released, so two lookups for the
        // same peer cannot both create one.
        entry = new DtlsServerConnection(this, host, port);
        entryTable.addObject(compound, entry);
      }
    } catch (Throwable failure) {
      fault = failure;
    }
    entryLock.release();
    if (fault != null) {
      throw sneakyThrow(fault);
    }
    return entry;
  }

  /**
   * Accepts 0 through 65535; for example 65536 or -1 throws "Invalid port".
   */
  public void setPort(int value) {
    if ((value < 0) || (value > 65535)) {
      CoreUtils.throwIntError(1048580, "Invalid port");
    }
    port = value;
  }

  /**
   * Hands the label, the material and the requested length to the entry's exportKeyingMaterial; an
   * unknown id throws in getEntry.
   */
  public byte[] exportKeyMaterial(long entryId, String label, byte[] material, int length) {
    checkActive();
    DtlsServerConnection entry = getEntry(entryId);
    return entry.exportKeyingMaterial(label, material, length);
  }

  /**
   * The listener gets the identity decoded as UTF-8 and the offered suite name, and it can replace
   * both through the one-element arrays. The key string is decoded by decodeBytes and the name is
   * mapped back to a suite value. Any failure there yields an empty key and suite 0; with no
   * listener the method returns null and leaves the suite as it was.
   */
  protected byte[] requestPsk(long entryId, byte[] identity, TSBInteger cipherSuite) {
    if (listener == null) {
      return null;
    }
    String[] pskKey = CoreUtils.singletonStringArray("");
    String[] suiteName = CoreUtils.singletonStringArray(ClientConfigurator.cipherSuiteName(cipherSuite.value));
    listener.fireTLSPSK(entryId, SBStrUtils.utf8ToStr(identity), pskKey, suiteName);
    byte[] key;
    try {
      key = CoreUtils.decodeBytes(CoreUtils.unpackString(pskKey));
      cipherSuite.value = ClientConfigurator.findCipherSuite(CoreUtils.unpackString(suiteName));
    } catch (Throwable failure) {
      key = SBUtils.emptyArray();
      cipherSuite.value = 0;
    }
    return key;
  }

  /**
   * A non-null socket is the only test of activity; start() sets it in bindSocket and reset()
   * clears it.
   */
  protected void checkActive() {
    if (socket == null) {
      CoreUtils.throwIntError(1048579, "The server is not active");
    }
  }

  public void setSecurityLevel(int value) {
    securityLevel = value;
  }

  public void setPortRangeFrom(int value) {
    if ((value < 0) || (value > 65535)) {
      CoreUtils.throwIntError(1048580, "Invalid port");
    }
    portRangeFrom = value;
  }

  public void setPortRangeTo(int value) {
    if ((value < 0) || (value > 65535)) {
      CoreUtils.throwIntError(1048580, "Invalid port");
    }
    portRangeTo = value;
  }

  public void setBanner(String value) {
    banner = value;
  }

  /**
   * Searches by connection id under entryLock. When no id matches it throws "Cannot find a
   * connection"; any failure during the scan is rethrown instead.
   */
  protected DtlsServerConnection getEntry(long entryId) {
    entryLock.acquire();
    DtlsServerConnection found = null;
    Throwable fault = null;
    int status = -1;
    try {
      int size = entryTable.getCount();
      for (int index = 0; index != size; ++index) {
        found = ((entryTable.getObject(index) instanceof DtlsServerConnection) ? (DtlsServerConnection) entryTable
            .getObject(index) : null);
        if ((found.getConnectionId() == entryId)) {
          status = 0;
          break;
        }
      }
    } catch (Throwable failure) {
      fault = failure;
    }
    entryLock.release();
    if (status != 0) {
      if (fault != null) {
        throw sneakyThrow(fault);
      }
      CoreUtils.throwError("Cannot find a connection with the specified connectionID");
    }
    return found;
  }

  public void sendData(long entryId, byte[] data) {
    checkActive();
    DtlsServerConnection entry = getEntry(entryId);
    // Goes through enqueueOutgoing, whereas sendText and sendToEntry call the entry's sendData.
    entry.enqueueOutgoing(data);
  }

  /**
   * Sends to every entry except the one whose id equals skipId, with the whole loop under
   * entryLock. The first failure stops the loop, so later entries get nothing, and it is rethrown
   * after the lock is released.
   */
  public void broadcastData(long skipId, byte[] data) {
    checkActive();
    entryLock.acquire();
    Throwable fault = null;
    try {
      int size = entryTable.getCount();
      for (int index = 0; index != size; ++index) {
        DtlsServerConnection entry = ((entryTable.getObject(index) instanceof DtlsServerConnection)
            ? (DtlsServerConnection) entryTable.getObject(index) : null);
        if ((entry.getConnectionId() != skipId)) {
          entry.sendData(data);
        }
      }
    } catch (Throwable failure) {
      fault = failure;
    }
    entryLock.release();
    if (fault != null) {
      throw sneakyThrow(fault);
    }
  }

  /**
   * The previous pinned session is disposed and clientConfig is cleared first, so when
   * createSession fails pinnedClient stays null and nothing is left pinned.
   */
  public void pinClient(long entryId) {
    checkActive();
    CoreUtils.ignore(pinnedClient);
    pinnedClient = null;
    clientConfig.clear();
    entryLock.acquire();
    Throwable fault = null;
    try {
      DtlsServerConnection entry = getEntry(entryId);
      pinnedClient = entry.createSession(clientConfig);
    } catch (Throwable failure) {
      fault = failure;
    }
    entryLock.release();
    if (fault != null) {
      throw sneakyThrow(fault);
    }
  }

  /**
   * An id of zero or less means the pinned client; the bytes are handed to that entry's
   * receiveData under entryLock.
   */
  public void setEntryKey(long entryId, byte[] packet) {
    long target = entryId;
    if (target <= 0) {
      if (pinnedClient == null) {
        CoreUtils.throwIntError(1048579, "This operation requires a client entry to be pinned");
      }
      target = pinnedClient.getConnectionId();
    }
    entryLock.acquire();
    Throwable fault = null;
    try {
      DtlsServerConnection entry = getEntry(target);
      entry.receiveData(packet);
    } catch (Throwable failure) {
      fault = failure;
    }
    entryLock.release();
    if (fault != null) {
      throw sneakyThrow(fault);
    }
  }

  /**
   * Reads the head of the outbound queue without removing it; sendMessage is what takes a packet
   * out of the queue.
   */
  protected Packet takeOutbound() {
    PacketQueue queue = getOutbound();
    Packet packet = null;
    Throwable fault = null;
    try {
      packet = queue.getHead();
    } catch (Throwable failure) {
      fault = failure;
    }
    releaseOutbound();
    if (fault != null) {
      throw sneakyThrow(fault);
    }
    return packet;
  }

  public void broadcastText(long skipId, String message) {
    checkActive();
    byte[] payload = SBUtils.bytesOfString(message);
    entryLock.acquire();
    Throwable fault = null;
    try {
      int size = entryTable.getCount();
      for (int index = 0; index != size; ++index) {
        DtlsServerConnection entry = ((entryTable.getObject(index) instanceof DtlsServerConnection)
            ? (DtlsServerConnection) entryTable.getObject(index) : null);
        if ((entry.getConnectionId() != skipId)) {
          entry.sendData(payload);
        }
      }
    } catch (Throwable failure) {
      fault = failure;
    }
    entryLock.release();
    if (fault != null) {
      throw sneakyThrow(fault);
    }
  }

  /**
   * Disposes every entry that detachEntry parked, in the same way clearEntries does; a null lock
   * means there is nothing to do.
   */
  protected void clearIdle() {
    if (idleLock == null) {
      return;
    }
    idleLock.acquire();
    Throwable fault = null;
    try {
      int size = idleEntries.getCount();
      for (int index = 0; index != size; ++index) {
        DtlsServerConnection entry = ((idleEntries.getItem(index) instanceof DtlsServerConnection)
            ? (DtlsServerConnection) idleEntries.getItem(index) : null);
        idleEntries.setItem(index, null);
        CoreUtils.ignore(entry);
      }
      idleEntries.clear();
    } catch (Throwable failure) {
      fault = failure;
    }
    idleLock.release();
    if (fault != null) {
      throw sneakyThrow(fault);
    }
  }

  /**
   * Must follow each getOutbound; it throws when reset has already dropped the queue.
   */
  protected void releaseOutbound() {
    if (outbound == null) {
      CoreUtils.throwIntError(1048579, "The server is not active");
    }
    outboundLock.release();
  }

  protected int getDatagramSize() {
    return datagramSize;
  }

  protected boolean isSplitLongData() {
    return splitLongData;
  }

  protected int getRetransmitInterval() {
    return retransmitInterval;
  }

  /**
   * Builds one line per entry as "id|host|port" followed by CRLF, in table order, which is the
   * sorted key order. For example id 3, host "a" and port 5 add "3|a|5\r\n"; with no entries the
   * result is the empty string from CoreUtils.emptyString().
   */
  public String buildStatus() {
    checkActive();
    String listing = CoreUtils.emptyString();
    entryLock.acquire();
    Throwable fault = null;
    try {
      int size = entryTable.getCount();
      for (int index = 0; index != size; ++index) {
        DtlsServerConnection entry = ((entryTable.getObject(index) instanceof DtlsServerConnection)
            ? (DtlsServerConnection) entryTable.getObject(index) : null);
        String entryId = CoreUtils.longToString(entry.getConnectionId());
        String prefix = entryId;
        if (listing != null) {
          if (entryId == null) {
            prefix = listing;
          } else {
            prefix = listing.concat(entryId);
          }
        }
        if (prefix == null) {
          prefix = "|";
        } else {
          prefix = prefix.concat("|");
        }
        String remoteHost = entry.getRemoteHost();
        String entryLabel = prefix;
        if (entryLabel != null) {
          if (remoteHost == null) {
            entryLabel = prefix;
          } else {
            entryLabel = prefix.concat(remoteHost);
          }
        }
        if (entryLabel == null) {
          entryLabel = "|";
        } else {
          entryLabel = entryLabel.concat("|");
        }
        String portValue = CoreUtils.intToString(entry.getRemotePort());
        String endpoint = entryLabel;
        if (endpoint != null) {
          if (portValue == null) {
            endpoint = entryLabel;
          } else {
            endpoint = entryLabel.concat(portValue);
          }
        }
        if (endpoint == null) {
          endpoint = "\r\n";
        } else {
          endpoint = endpoint.concat("\r\n");
        }
        listing = endpoint;
      }
    } catch (Throwable failure) {
      fault = failure;
    }
    entryLock.release();
    if (fault != null) {
      throw sneakyThrow(fault);
    }
    return listing;
  }

  protected void notifyEstablished(long certId) {
    SocketDataListener target = listener;
    if (target != null) {
      target.fireTLSEstablished(certId);
    }
  }

  protected void notifyPlainData(long certId, byte[] payload) {
    SocketDataListener target = listener;
    if (target != null) {
      target.firePlainData(certId, payload);
    }
  }

  /**
   * Fires the listener first, then detaches the entry without preserve, which moves it to
   * idleEntries.
   */
  protected void notifyShutdown(long certId) {
    SocketDataListener target = listener;
    if (target != null) {
      target.fireTLSShutdown(certId);
    }
    detachEntry(certId, false);
  }

  public int getPortRangeFrom() {
    return portRangeFrom;
  }

  /**
   * The result is whatever the entry's sendKeepAlive returns.
   */
  public boolean isEntryConnected(long entryId) {
    checkActive();
    DtlsServerConnection entry = getEntry(entryId);
    return entry.sendKeepAlive();
  }

  public void sendToEntry(long entryId, byte[] payload) {
    checkActive();
    DtlsServerConnection entry = getEntry(entryId);
    entry.sendData(payload);
  }

  /**
   * Detaches with preserve so the entry comes back to the caller, then closes it with the given
   * flag and disposes it; it returns false when no entry has that id.
   */
  public boolean setEntryFlag(long entryId, boolean shutdown) {
    checkActive();
    boolean removed = true;
    DtlsServerConnection detached = detachEntry(entryId, true);
    if (detached != null) {
      removed = true;
    } else {
      removed = false;
    }
    if (removed) {
      detached.closeServer(shutdown);
      CoreUtils.ignore(detached);
    }
    return removed;
  }

  /**
   * Increments before returning, so the first id after start() is 1.
   */
  protected long nextConnectionId() {
    connCounter += 1;
    return connCounter;
  }

  public void start() {
    // A bound socket means the server is already running; reset() must clear it before start() can
    // succeed again.
    if (socket != null) {
      CoreUtils.throwIntError(1048579, "The server is already in active state");
    }
    connCounter = 0;
    verifyMode = 0;
    securityLevel = 1;
    try {
      // The order matters: the certificate store, the table and the idle list exist before
      // bindSocket, and both queues exist before the threads start, because the threads use them.
      certStorage = new TElMemoryCertStorage();
      PgpStorageUtils.loadCertList(certConfig, certStorage, true);
      entryLock = new TElCriticalSection();
      entryTable = new TElStringList();
      entryTable.setCaseSensitive(false);
      entryTable.setSorted(true);
      idleLock = new TElCriticalSection();
      idleEntries = new ArrayList();
      bindSocket();
      inboundLock = new TElCriticalSection();
      inbound = new PacketQueue();
      outboundLock = new TElCriticalSection();
      outbound = new PacketQueue();
      acceptor = new SocketIoThread(this, socket);
      acceptor.resume();
      acceptor.signal();
      worker = new DispatchThread(this);
      worker.resume();
      worker.signal();
      SocketDataListener target = listener;
      if (target != null) {
        String bound = socket.getBoundAddress();
        String detail = ":";
        if (bound != null) {
          detail = bound.concat(":");
        }
        String portValue = CoreUtils.intToString(socket.getBoundPort());
        String message = detail;
        if (message != null) {
          if (portValue == null) {
            message = detail;
          } else {
            message = detail.concat(portValue);
          }
        }
        target.fireNotification("ListeningStarted", message);
      }
    } catch (Exception exception) {
      reset();
      throw sneakyThrow(exception);
    } catch (Throwable failure) {
      throw sneakyThrow(failure);
    }
  }

  public void stop() {
    // The bound endpoint is read before reset closes the socket; an inactive server leaves payload
    // empty and then throws in checkActive.
    String payload = "";
    if (socket != null) {
      String bound = socket.getBoundAddress();
      String detail = ":";
      if (bound != null) {
        detail = bound.concat(":");
      }
      String portValue = CoreUtils.intToString(socket.getBoundPort());
      if (detail == null) {
        payload = portValue;
      } else {
        payload = detail;
        if (portValue != null) {
          payload = detail.concat(portValue);
        }
      }
    }
    checkActive();
    // Teardown runs before ListeningStopped is sent, so listeners see the server as already
    // inactive.
    reset();
    if (listener != null) {
      listener.fireNotification("ListeningStopped", payload);
    }
  }

  /**
   * Stops the dispatch and acceptor threads and waits for them before dropping the queues, the
   * socket and the entry lists they use. Each step allows null fields, so a start that failed
   * partway can still be reset.
   */
  protected void reset() {
    CoreUtils.ignore(pinnedClient);
    pinnedClient = null;
    clientConfig.clear();
    if (worker != null) {
      worker.terminateAndWait();
      CoreUtils.ignore(worker);
      worker = null;
    }
    if (acceptor != null) {
      acceptor.terminateAndWait();
      CoreUtils.ignore(acceptor);
      acceptor = null;
    }
    CoreUtils.ignore(outbound);
    CoreUtils.ignore(outboundLock);
    outbound = null;
    outboundLock = null;
    CoreUtils.ignore(inbound);
    CoreUtils.ignore(inboundLock);
    inbound = null;
    inboundLock = null;
    closeSocket();
    // clearIdle and clearEntries check their locks, so they must run before those locks are nulled
    // below.
    clearIdle();
    CoreUtils.ignore(idleEntries);
    CoreUtils.ignore(idleLock);
    idleEntries = null;
    idleLock = null;
    clearEntries();
    CoreUtils.ignore(entryTable);
    CoreUtils.ignore(entryLock);
    entryTable = null;
    entryLock = null;
    CoreUtils.ignore(certStorage);
    certStorage = null;
  }

  public boolean isActive() {
    return socket != null;
  }

  public int getBoundPort() {
    checkActive();
    return socket.getBoundPort();
  }

  public String getBoundAddress() {
    checkActive();
    return socket.getBoundAddress();
  }

  public int getVerifyMode() {
    return verifyMode;
  }

  public int getSecurityLevel() {
    return securityLevel;
  }

  /**
   * True only while the TLS mode set in the constructor is still 4.
   */
  protected boolean isReady() {
    return (tlsSettings.getTlsMode() == 4);
  }

  public FileEntry getSettings() {
    return settings;
  }

  public String getLocalAddress() {
    return localAddress;
  }

  public SessionInfo getPinnedClient() {
    return pinnedClient;
  }

  public CertificateWrapperList getClientConfig() {
    return clientConfig;
  }

  public int getPort() {
    return port;
  }

  /**
   * The decision starts as true, so a peer is accepted unless the listener sets it to false; with
   * no listener every peer is accepted.
   */
  boolean acceptConnection(String host, int port) {
    if (listener == null) {
      return true;
    }
    boolean[] decision = CoreUtils.singletonBooleanArray(true);
    listener.fireAccept(host, port, decision);
    return CoreUtils.unpackBoolean(decision);
  }

  // Rethrows any throwable unchanged without declaring it.
  @SuppressWarnings("unchecked")
  private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
    throw (T) thrown;
  }
}
