/*
 * Holds one SSH server connection's id, address and port, plus its negotiated algorithms and
 * traffic details, which sit in an owned SshAlgorithmSettings object rather than in fields of
 * their own. loadFrom fills everything except the id from a live server connection record and
 * turns numeric algorithm codes into names through the library's constant tables. The getters read
 * those values back from the settings. copyFrom duplicates another record of the same type, and
 * newInstance supplies the empty copy target.
 */
package app.signing;

import obnorix.SSHCommon.SBSSHConstants;
import obnorix.SSHServer.TElSimpleSSHServerConnectionInfo;

public class SSHSessionInfo extends Item {
  /**
   * The no-argument constructor creates this object, and the other constructor chains to it, so
   * loadFrom and copyFrom can write into it without a null check.
   */
  protected SshAlgorithmSettings settings;
  protected long id;
  protected String address;
  protected int port;

  public SSHSessionInfo() {
    settings = new SshAlgorithmSettings();
  }

  /**
   * Chains to the no-argument constructor first, so the settings object exists before the identity
   * fields are set.
   */
  public SSHSessionInfo(long id, String address, int port) {
    this();
    this.id = id;
    this.address = address;
    this.port = port;
  }

  public String getAddress() {
    return address;
  }

  @Override
  public void copyFrom(Item source) {
    boolean sourceOk = source instanceof SSHSessionInfo;
    if (!sourceOk)
      CoreUtils.throwInvalidObjectType();
    id = (!sourceOk) ? (null) : ((SSHSessionInfo) source).id;
    address = (!sourceOk) ? (null) : ((SSHSessionInfo) source).address;
    port = (!sourceOk) ? (null) : ((SSHSessionInfo) source).port;
    settings.copyFrom((sourceOk) ? ((SSHSessionInfo) source).settings : null);
  }

  /**
   * Each algorithm code becomes a name only when it lies inside the range checked for its table;
   * otherwise the name is an empty string. For example, a server-to-client cipher code of -1 or 37
   * gives "", while 0 gives the first entry of SSH2CipherStrings. The SC codes fill the client*
   * fields and the CS codes fill the server* fields, and the id is left as it was.
   */
  public void loadFrom(TElSimpleSSHServerConnectionInfo info) {
    address = info.getAddress();
    port = info.getPort();
    if ((info.getEncryptionAlgorithmSC() < 0) || (info.getEncryptionAlgorithmSC() > 36))
      settings.clientCipher = "";
    else
      settings.clientCipher = SBSSHConstants.SSH2CipherStrings[info.getEncryptionAlgorithmSC()];
    if ((info.getEncryptionAlgorithmCS() < 0) || (info.getEncryptionAlgorithmCS() > 36))
      settings.serverCipher = "";
    else
      settings.serverCipher = SBSSHConstants.SSH2CipherStrings[info.getEncryptionAlgorithmCS()];
    settings.clientKeySize = info.getEncryptionKeyBitsSC();
    settings.serverKeySize = info.getEncryptionKeyBitsCS();
    if ((info.getMacAlgorithmSC() < 0) || (info.getMacAlgorithmSC() > 36))
      settings.clientMac = "";
    else
      settings.clientMac = SBSSHConstants.SSH2MacStrings[info.getMacAlgorithmSC()];
    // The client-to-server MAC code is accepted only up to 20, while the other MAC direction
    // accepts codes up to 36.
    if ((info.getMacAlgorithmCS() < 0) || (info.getMacAlgorithmCS() > 20))
      settings.serverMac = "";
    else
      settings.serverMac = SBSSHConstants.SSH2MacStrings[info.getMacAlgorithmCS()];
    if ((info.getKexAlgorithm() < 0) || (info.getKexAlgorithm() > 28))
      settings.keyExchange = "";
    else
      settings.keyExchange = SBSSHConstants.SSH2KexStrings[info.getKexAlgorithm()];
    // The key-exchange bit count is stored in maxPacketSize.
    settings.maxPacketSize = info.getKexBits();
    if ((info.getPublicKeyAlgorithm() < 0) || (info.getPublicKeyAlgorithm() > 40))
      settings.publicKeyAlgorithm = "";
    else
      settings.publicKeyAlgorithm = SBSSHConstants.SSH2PublicStrings[info.getPublicKeyAlgorithm()];
    if ((info.getCompressionAlgorithmSC() < 0) || (info.getCompressionAlgorithmSC() > 2))
      settings.clientCompression = "";
    else
      settings.clientCompression = SBSSHConstants.SSH2CompStrings[info.getCompressionAlgorithmSC()];
    if ((info.getCompressionAlgorithmCS() < 0) || (info.getCompressionAlgorithmCS() > 2))
      settings.serverCompression = "";
    else
      settings.serverCompression = SBSSHConstants.SSH2CompStrings[info.getCompressionAlgorithmCS()];
    // The remaining details reuse general-purpose settings fields: the version goes in
    // protocolVersion, the client software name in comment, the sent and received byte totals in
    // startTime and endTime, the key-exchange lines in description and the close reason in
    // hostName.
    settings.protocolVersion = info.getVersion();
    settings.comment = info.getClientSoftwareName();
    settings.startTime = info.getTotalBytesSent();
    settings.endTime = info.getTotalBytesReceived();
    settings.description = info.getKexLines();
    settings.hostName = info.getCloseReason();
  }

  @Override
  public SSHSessionInfo newInstance() {
    return new SSHSessionInfo();
  }

  public long getId() {
    return id;
  }

  public int getPort() {
    return port;
  }

  public String getCipherSC() {
    return settings.getClientCipher();
  }

  public String getCipherCS() {
    return settings.getServerCipher();
  }

  public int getKeyBitsSC() {
    return settings.getClientKeySize();
  }

  public int getKeyBitsCS() {
    return settings.getServerKeySize();
  }

  public String getMacSC() {
    return settings.getClientMac();
  }

  public String getMacCS() {
    return settings.getServerMac();
  }

  public String getKexInfo() {
    return settings.getHostKey();
  }

  public String getAlgorithmInfo() {
    return settings.getUsername();
  }

  public String getKexAlgorithm() {
    return settings.getPassword();
  }

  public int getKexBits() {
    return settings.getRetryCount();
  }

  public String getPublicKeyAlgorithm() {
    return settings.getKeyExchange();
  }

  public int getCompressionSC() {
    return settings.getMaxPacketSize();
  }

  public String getCompressionCS() {
    return settings.getPublicKeyAlgorithm();
  }

  public int getVersion() {
    return settings.getTimeout();
  }

  public String getClientSoftwareName() {
    return settings.getClientCompression();
  }

  public String getBytesSentInfo() {
    return settings.getServerCompression();
  }

  public int getBytesReceived() {
    return settings.getProtocolVersion();
  }

  public String getBytesSent() {
    return settings.getComment();
  }

  /**
   * Reads back the sent-byte total that loadFrom stored as the settings' start time;
   * getBytesReceivedTotal does the same for the received total stored as the end time.
   */
  public long getBytesSentTotal() {
    return settings.getStartTime();
  }

  public long getBytesReceivedTotal() {
    return settings.getEndTime();
  }

  public String getKexLines() {
    return settings.getDescription();
  }

  public String getCloseReason() {
    return settings.getHostName();
  }
}
