package obnorix.SSHClient;

import obnorix.SSHCommon.SBSSHUtils;
import obnorix.Base.SBBufferUtils;
import org.freepascal.rtl.TObject;

import obnorix.Base.TElStringList;
import obnorix.Base.TSBBoolean;
import obnorix.Base.TSBString;
import obnorix.SSHCommon.SBSSHConstants;
import obnorix.SSHCommon.TElCommandSSHTunnel;
import obnorix.SSHCommon.TElCustomSSHTunnel;
import obnorix.SSHCommon.TElCustomSSHTunnelParams;
import obnorix.SSHCommon.TElInteractiveSSHTunnel;
import obnorix.SSHCommon.TElLocalPortForwardSSHTunnel;
import obnorix.SSHCommon.TElLocalPortForwardSSHTunnelParams;
import obnorix.SSHCommon.TElRemotePortForwardSSHTunnel;
import obnorix.SSHCommon.TElSSHClass;
import obnorix.SSHCommon.TElSSHKey;
import obnorix.SSHCommon.TElSSHTunnelConnection;
import obnorix.SSHCommon.TElShellSSHTunnel;
import obnorix.SSHCommon.TElSubsystemSSHTunnel;
import obnorix.SSHCommon.TElTerminalInfo;
import obnorix.SSHCommon.TElX11ForwardSSHTunnel;
import obnorix.SSHCommon.TSBSSHAuthOrder;
import obnorix.SSHCommon.TSSHCommandExecutionEvent;
import obnorix.SSHCommon.TSSHPasswordChangeRequestEvent;
import obnorix.SSHCommon.TSSHPrivateKeyNeededEvent;

/**
 * The SSH-2 client engine. It owns no socket: the owner hands it received bytes through
 * OnReceive (pulled by dataAvailable) and writes what OnSend gives it. After the version
 * exchange and key exchange it authenticates (publickey, password, keyboard-interactive in the
 * order of the authentication type priorities), becomes active (OnOpenConnection) and opens the
 * tunnels of its tunnel list as channels.
 */
public class TElSSHClient extends TElSSHClass
{
  /**
   * When true, open() sends the identification line at once. When false, it waits until the
   * server's line arrives (ssh2VersionReceived).
   */
  protected boolean FEarlyIdString = true;

  /**
   * This flag keeps the identification line from being sent twice when FEarlyIdString is true.
   */
  protected boolean FIdSent;

  /**
   * A value of 0 means no limit. Otherwise nextAuthentication stops once FAuthAttemptsMade reaches
   * it, and every public key tried counts as one attempt.
   */
  protected int FAuthAttempts = 0;

  protected int FAuthAttemptsMade;

  protected TSBSSHAuthOrder FSSHAuthOrder = TSBSSHAuthOrder.aoDefault;

  protected TSBSSHCertAuthMode FCertAuthMode = TSBSSHCertAuthMode.camAuto;

  protected boolean FRequestPasswordChange;

  protected boolean FAutoAdjustCiphers = true;

  /**
   * This array is indexed by the bit position of an auth type (see authSlot). Types at slot 8 or
   * above read as priority 0 and ignore writes.
   */
  protected int[] FAuthTypePriorities = new int[8];

  protected String FKbdIntName = "";

  protected String FKbdIntInstruction = "";

  /** Authentication types still to try, in order; the head is the one in progress. */
  protected java.util.ArrayList<Integer> FAuthQueue = new java.util.ArrayList<Integer>();

  /** Methods the server named in its last USERAUTH_FAILURE (null before the first). */
  protected String FServerAuthMethods;

  protected int FKeyIndex;

  /** Pending global requests (tcpip-forward, cancel) waiting for REQUEST_SUCCESS / FAILURE. */
  protected java.util.ArrayList<TElCustomSSHTunnel> FGlobalRequests = new java.util.ArrayList<TElCustomSSHTunnel>();

  protected TSSHCommandExecutionEvent FOnSendCommandRequest = new TSSHCommandExecutionEvent();

  protected TSSHPrivateKeyNeededEvent FOnPrivateKeyNeeded = new TSSHPrivateKeyNeededEvent();

  protected TSSHPasswordChangeRequestEvent FOnPasswordChangeRequest = new TSSHPasswordChangeRequestEvent();

  public TElSSHClient()
  {
    super();
    FSSH2IsServer = false;
  }

  /** Starts the session: the identification string and KEXINIT go out at once (or after the server's line). */
  public void open()
  {
    // Every piece of per-session authentication and forwarding state is reset, so a reopened
    // client starts authentication from scratch.
    ssh2ResetTransport();
    FIdSent = false;
    FAuthQueue.clear();
    FGlobalRequests.clear();
    FServerAuthMethods = null;
    FAuthAttemptsMade = 0;
    FKeyIndex = 0;
    if (FEarlyIdString)
      sendIdentification();
  }

  protected final void sendIdentification()
  {
    FIdSent = true;
    ssh2SendIdentification();
  }

  @Override
  protected void ssh2VersionReceived()
  {
    if (!FIdSent)
      sendIdentification();
  }

  @Override
  public void close(boolean force)
  {
    if (!FSSH2Closed)
    {
      // Disconnect reason 11 is SSH_DISCONNECT_BY_APPLICATION in RFC 4253.
      ssh2SendDisconnect(11, SBSSHConstants.SDisconnectConnectionClosed);
      ssh2CloseConnection();
    }
  }

  @Override
  protected void ssh2KexDone(boolean first)
  {
    // Message 5 is SERVICE_REQUEST. It goes out only after the first key exchange, so a re-key
    // does not restart authentication.
    if (first)
      ssh2SendPacket(ssh2Cat(ssh2Byte(5), ssh2Str("ssh-userauth")));
  }

  // ----- authentication (RFC 4252, 4256)

  protected final int authSlot(int authType)
  {
    // This is floor(log2(authType)): 1 gives 0, 2 gives 1, 4 gives 2, 6 gives 2. Zero or negative
    // values give slot 0.
    int slot = 0;
    while (authType > 1)
    {
      authType >>>= 1;
      slot++;
    }
    return slot;
  }

  public int getAuthTypePriority(int authType)
  {
    int slot = authSlot(authType);
    return slot < FAuthTypePriorities.length ? FAuthTypePriorities[slot] : 0;
  }

  public void setAuthTypePriorities(int authType, int value)
  {
    int slot = authSlot(authType);
    if (slot < FAuthTypePriorities.length)
      FAuthTypePriorities[slot] = value;
  }

  protected static String authMethodName(int authType)
  {
    switch (authType)
    {
      case SBSSHConstants.SSH_AUTH_TYPE_PUBLICKEY: return "publickey";
      case SBSSHConstants.SSH_AUTH_TYPE_PASSWORD: return "password";
      case SBSSHConstants.SSH_AUTH_TYPE_KEYBOARD: return "keyboard-interactive";
    }
    return "none";
  }

  /** The enabled types the engine can run, by priority (higher first; ties in mask order). */
  protected final void buildAuthQueue()
  {
    FAuthQueue.clear();
    int[] types = {SBSSHConstants.SSH_AUTH_TYPE_PUBLICKEY, SBSSHConstants.SSH_AUTH_TYPE_PASSWORD, SBSSHConstants.SSH_AUTH_TYPE_KEYBOARD};
    for (int t : types)
      if ((FAuthenticationTypes & t) != 0)
        FAuthQueue.add(t);
    // Collections.sort is stable, so types with equal priority keep the mask order built above.
    java.util.Collections.sort(FAuthQueue, (a, b) -> getAuthTypePriority(b) - getAuthTypePriority(a));
  }

  protected final byte[] userauthHead(String method)
  {
    return ssh2Cat(ssh2Byte(SBSSHConstants.SSH2_MSG_USERAUTH_REQUEST), ssh2Str(FUserName), ssh2Str("ssh-connection"), ssh2Str(method));
  }

  /** Sends the next authentication request the server accepts, or gives up. */
  protected final void nextAuthentication()
  {
    while (!FAuthQueue.isEmpty())
    {
      int type = FAuthQueue.get(0);
      String name = authMethodName(type);
      // Before the first USERAUTH_FAILURE, FServerAuthMethods is null and every queued type is
      // tried. After that, only names listed exactly in the server's comma list are kept.
      if (FServerAuthMethods != null && !java.util.Arrays.asList(FServerAuthMethods.split(",")).contains(name))
      {
        FAuthQueue.remove(0);
        continue;
      }
      // Breaking out here falls through to the "no more methods" failure below.
      if (FAuthAttempts > 0 && FAuthAttemptsMade >= FAuthAttempts)
        break;
      FSSH2LastUserauthMethod = type;
      if (type == SBSSHConstants.SSH_AUTH_TYPE_PUBLICKEY)
      {
        // Publickey stays at the head while keys remain. A failed key advances only FKeyIndex, and
        // this line is reached again for the next key.
        if (sendPublicKeyRequest())
          return;
        FAuthQueue.remove(0);
        FKeyIndex = 0;
        continue;
      }
      FAuthAttemptsMade++;
      doAuthenticationStart(type);
      if (type == SBSSHConstants.SSH_AUTH_TYPE_PASSWORD)
        ssh2SendPacket(ssh2Cat(userauthHead("password"), SBSSHUtils.writeBoolean(false), ssh2Str(FPassword)));
      else
        ssh2SendPacket(ssh2Cat(userauthHead("keyboard-interactive"), ssh2Str(""), ssh2Str("")));
      return;
    }
    // This is reached when the queue is empty or the attempt limit is hit. Code 14 is
    // SSH_DISCONNECT_NO_MORE_AUTH_METHODS_AVAILABLE.
    ssh2Fail(114, 14, SBSSHConstants.SDisconnectNoMoreAuthMethodsAvailable);
  }

  /** Signs with the next private key of the key storage; false when none is left. */
  protected final boolean sendPublicKeyRequest()
  {
    // FKeyIndex also moves past skipped keys, so each key is offered at most once per publickey
    // pass.
    while (FKeyStorage != null && FKeyIndex < FKeyStorage.getCount())
    {
      TElSSHKey key = FKeyStorage.getKey(FKeyIndex++);
      if (!key.getIsPrivate() || ssh2KeyAlgorithms(key).length == 0)
        continue;
      TSBBoolean use = new TSBBoolean();
      // The key is used by default. The OnPrivateKeyNeeded handler can veto it by clearing use.
      TSBBoolean.assign(true).fpcDeepCopy(use);
      if (FOnPrivateKeyNeeded.method.code != null)
        FOnPrivateKeyNeeded.invoke(this, key, use);
      if (!TSBBoolean.assign(use))
        continue;
      // Only the first algorithm the key supports is offered.
      int alg = ssh2KeyAlgorithms(key)[0];
      byte[] blob = ssh2KeyBlob(key);
      byte[] algName = obnorix.Base.SBUtils.bytesOfString(SBSSHConstants.SSH2PublicStrings[alg]);
      byte[] body = ssh2Cat(userauthHead("publickey"), SBSSHUtils.writeBoolean(true), SBSSHUtils.writeString(algName, false), SBSSHUtils.writeString(blob, false));
      // The signature covers the session identifier as an SSH string followed by the exact request
      // body (RFC 4252 section 7). That is why body is built first and sent unchanged, with the
      // signature appended.
      byte[] sig = ssh2Sign(key, alg, ssh2Cat(SBSSHUtils.writeString(FSSH2Params.SessionID, false), body));
      FAuthAttemptsMade++;
      doAuthenticationStart(SBSSHConstants.SSH_AUTH_TYPE_PUBLICKEY);
      doAuthenticationAttempt(SBSSHConstants.SSH_AUTH_TYPE_PUBLICKEY, key);
      ssh2SendPacket(ssh2Cat(body, SBSSHUtils.writeString(sig, false)));
      return true;
    }
    return false;
  }

  protected final void handleUserauthFailure(byte[] p)
  {
    // Offset 1 skips the message number byte. Every handler below starts reading there.
    int[] pos = {1};
    FServerAuthMethods = ssh2ReadText(p, pos);
    boolean partial = ssh2ReadBool(p, pos);
    // A method of 0 is the initial "none" probe. Its expected failure is not reported to the
    // owner.
    if (FSSH2LastUserauthMethod != 0 && !partial)
      doAuthenticationFailed(FSSH2LastUserauthMethod);
    // a method that passed partly, or failed, is done; publickey goes on with the next key
    if (FSSH2LastUserauthMethod != 0 && !FAuthQueue.isEmpty() && (partial || FSSH2LastUserauthMethod != SBSSHConstants.SSH_AUTH_TYPE_PUBLICKEY))
    {
      FAuthQueue.remove(0);
      FKeyIndex = 0;
    }
    nextAuthentication();
  }

  protected final void handleUserauthSuccess()
  {
    // This flag must be set before tunnels open, because ssh2ChannelRemoved only auto-closes an
    // authenticated session.
    FSSH2AuthenticationPassed = true;
    // Delayed compression is switched on before any connection-layer packet below is sent.
    ssh2DelayedCompression();
    FAuthQueue.clear();
    if (FOnAuthenticationSuccess.method.code != null)
      FOnAuthenticationSuccess.invoke(this);
    doOpenConnection();
    if (FTunnelList != null)
      for (int i = 0; i < FTunnelList.getCount(); i++)
      {
        TElCustomSSHTunnel t = FTunnelList.getTunnel(i);
        // Only tunnels marked AutoOpen are started here. Others wait for an explicit connect.
        if (t.getAutoOpen())
          connectTunnel(t, null, null);
      }
  }

  /** INFO_REQUEST (keyboard-interactive) or PASSWD_CHANGEREQ (password), both message 60. */
  protected final void handleUserauth60(byte[] p)
  {
    int[] pos = {1};
    // Message 60 means INFO_REQUEST or PASSWD_CHANGEREQ depending on the method last sent, so the
    // branch keys on FSSH2LastUserauthMethod.
    if (FSSH2LastUserauthMethod == SBSSHConstants.SSH_AUTH_TYPE_KEYBOARD)
    {
      FKbdIntName = ssh2ReadText(p, pos);
      FKbdIntInstruction = ssh2ReadText(p, pos);
      // The language tag is read only to advance pos.
      ssh2ReadStr(p, pos);
      int n = ssh2ReadU32(p, pos);
      TElStringList prompts = new TElStringList();
      TElStringList responses = new TElStringList();
      boolean[] echo = new boolean[n];
      for (int i = 0; i < n; i++)
      {
        prompts.add(ssh2ReadText(p, pos));
        echo[i] = ssh2ReadBool(p, pos);
      }
      if (FOnAuthenticationKeyboard.method.code != null)
        FOnAuthenticationKeyboard.invoke(this, prompts, echo, responses);
      // prompts the handler left unanswered get the password
      byte[] answer = ssh2Cat(ssh2Byte(SBSSHConstants.SSH2_MSG_USERAUTH_INFO_RESPONSE), SBBufferUtils.getByteArrayFromDWordBE(n));
      for (int i = 0; i < n; i++)
        answer = ssh2Cat(answer, ssh2Str(i < responses.getCount() ? responses.getString(i) : FPassword));
      ssh2SendPacket(answer);
    }
    else if (FSSH2LastUserauthMethod == SBSSHConstants.SSH_AUTH_TYPE_PASSWORD)
    {
      String prompt = ssh2ReadText(p, pos);
      TSBString newPassword = new TSBString();
      TSBBoolean changed = new TSBBoolean();
      TSBBoolean.assign(false).fpcDeepCopy(changed);
      // without RequestPasswordChange the request fails the password method
      if (FRequestPasswordChange && FOnPasswordChangeRequest.method.code != null)
        FOnPasswordChangeRequest.invoke(this, prompt, newPassword, changed);
      if (TSBBoolean.assign(changed))
      {
        ssh2SendPacket(ssh2Cat(userauthHead("password"), SBSSHUtils.writeBoolean(true), ssh2Str(FPassword), ssh2Str(newPassword.value)));
        // The new password replaces FPassword so that any later password or keyboard-interactive
        // prompt uses it.
        FPassword = newPassword.value;
      }
      else
      {
        doAuthenticationFailed(SBSSHConstants.SSH_AUTH_TYPE_PASSWORD);
        // The password method is finished, so the next queued method is tried.
        FAuthQueue.remove(0);
        nextAuthentication();
      }
    }
  }

  // ----- messages

  @Override
  protected void ssh2HandleMessage(int msg, byte[] p)
  {
    int[] pos = {1};
    switch (msg)
    {
      case 6: // SERVICE_ACCEPT: ask with "none" which methods the server takes
        buildAuthQueue();
        // A value of 0 marks the "none" probe for handleUserauthFailure.
        FSSH2LastUserauthMethod = 0;
        ssh2SendPacket(userauthHead("none"));
        break;
      case SBSSHConstants.SSH2_MSG_USERAUTH_FAILURE:
        handleUserauthFailure(p);
        break;
      case SBSSHConstants.SSH2_MSG_USERAUTH_SUCCESS:
        handleUserauthSuccess();
        break;
      case SBSSHConstants.SSH2_MSG_USERAUTH_BANNER:
      {
        byte[] banner = ssh2ReadStr(p, pos);
        byte[] language = ssh2ReadStr(p, pos);
        if (FOnBanner.method.code != null)
          FOnBanner.invoke(this, banner, language);
        break;
      }
      case 60:
        handleUserauth60(p);
        break;
      case 80: // GLOBAL_REQUEST from the server (hostkeys, keepalive): not supported
      {
        ssh2ReadStr(p, pos);
        // A reply goes back only when the server set want_reply.
        if (ssh2ReadBool(p, pos))
          ssh2SendPacket(ssh2Byte(SBSSHConstants.SSH2_MSG_REQUEST_FAILURE));
        break;
      }
      case SBSSHConstants.SSH2_MSG_REQUEST_SUCCESS:
      case SBSSHConstants.SSH2_MSG_REQUEST_FAILURE:
        handleGlobalReply(msg == SBSSHConstants.SSH2_MSG_REQUEST_SUCCESS, p);
        break;
      case SBSSHConstants.SSH2_MSG_CHANNEL_OPEN:
        handleChannelOpen(p);
        break;
      case 91:
        handleOpenConfirmation(p);
        break;
      case 92:
        handleOpenFailure(p);
        break;
      case SBSSHConstants.SSH2_MSG_CHANNEL_REQUEST:
        handleChannelRequest(p);
        break;
      case SBSSHConstants.SSH2_MSG_CHANNEL_SUCCESS:
      case SBSSHConstants.SSH2_MSG_CHANNEL_FAILURE:
        handleChannelReply(msg == SBSSHConstants.SSH2_MSG_CHANNEL_SUCCESS, p);
        break;
      default:
        super.ssh2HandleMessage(msg, p);
    }
  }

  // ----- tunnels and channels (RFC 4254)

  @Override
  protected void connectTunnel(TElCustomSSHTunnel tunnel, TObject userData, TElCustomSSHTunnelParams params)
  {
    if (tunnel instanceof TElRemotePortForwardSSHTunnel)
    {
      TElRemotePortForwardSSHTunnel r = (TElRemotePortForwardSSHTunnel)tunnel;
      // An empty address asks the server for its default bind address.
      String host = r.getUseDefaultBindAddress() ? "" : r.getHost();
      // Replies to global requests arrive in the order the requests were sent (RFC 4254).
      // handleGlobalReply therefore pops the head of this queue. cancel-tcpip-forward sends
      // want_reply FALSE and is not queued.
      FGlobalRequests.add(r);
      ssh2SendPacket(ssh2Cat(ssh2Byte(SBSSHConstants.SSH2_MSG_GLOBAL_REQUEST), ssh2Str("tcpip-forward"), SBSSHUtils.writeBoolean(true),
          ssh2Str(host), SBBufferUtils.getByteArrayFromDWordBE(r.getPort())));
      return;
    }
    if (!(tunnel instanceof TElShellSSHTunnel || tunnel instanceof TElCommandSSHTunnel || tunnel instanceof TElSubsystemSSHTunnel
        || tunnel instanceof TElLocalPortForwardSSHTunnel || tunnel instanceof TElX11ForwardSSHTunnel))
    {
      doTunnelError(tunnel, SBSSHConstants.SSH_TUNNEL_ERROR_UNKNOWN_CHANNEL_TYPE, userData);
      return;
    }
    TElSSHTunnelConnection conn = ssh2AddChannel(new TElSSHClientTunnelConnection(), tunnel, userData);
    // The head holds the common CHANNEL_OPEN fields: our channel number, initial window, and
    // maximum packet size.
    byte[] head = ssh2Cat(SBBufferUtils.getByteArrayFromDWordBE(conn.getLocalChannel()), SBBufferUtils.getByteArrayFromDWordBE(conn.getLocalWindowSize()), SBBufferUtils.getByteArrayFromDWordBE(FMaxSSHPacketSize));
    if (tunnel instanceof TElLocalPortForwardSSHTunnel)
    {
      TElLocalPortForwardSSHTunnel l = (TElLocalPortForwardSSHTunnel)tunnel;
      String host = l.getToHost();
      int port = l.getToPort();
      // When the params carry a non-empty OrigHost, it and OrigPort replace ToHost and ToPort as
      // the destination sent.
      if (params instanceof TElLocalPortForwardSSHTunnelParams && ((TElLocalPortForwardSSHTunnelParams)params).getOrigHost() != null
          && ((TElLocalPortForwardSSHTunnelParams)params).getOrigHost().length() > 0)
      {
        host = ((TElLocalPortForwardSSHTunnelParams)params).getOrigHost();
        port = ((TElLocalPortForwardSSHTunnelParams)params).getOrigPort();
      }
      conn.setInternalType(SBSSHConstants.SSH2_CONN_INTERNAL_TYPE_NONE);
      ssh2SendPacket(ssh2Cat(ssh2Byte(SBSSHConstants.SSH2_MSG_CHANNEL_OPEN), ssh2Str("direct-tcpip"), head, ssh2Str(host), SBBufferUtils.getByteArrayFromDWordBE(port),
          ssh2Str(l.getHost() == null ? "" : l.getHost()), SBBufferUtils.getByteArrayFromDWordBE(l.getPort())));
    }
    else
    {
      conn.setInternalType(SBSSHConstants.SSH2_CONN_INTERNAL_TYPE_SESSION);
      ssh2SendPacket(ssh2Cat(ssh2Byte(SBSSHConstants.SSH2_MSG_CHANNEL_OPEN), ssh2Str("session"), head));
    }
  }

  @Override
  protected void cancelTunnel(TElCustomSSHTunnel tunnel)
  {
    if (tunnel instanceof TElRemotePortForwardSSHTunnel)
    {
      TElRemotePortForwardSSHTunnel r = (TElRemotePortForwardSSHTunnel)tunnel;
      ssh2SendPacket(ssh2Cat(ssh2Byte(SBSSHConstants.SSH2_MSG_GLOBAL_REQUEST), ssh2Str("cancel-tcpip-forward"), SBSSHUtils.writeBoolean(false),
          ssh2Str(r.getUseDefaultBindAddress() ? "" : r.getHost()), SBBufferUtils.getByteArrayFromDWordBE(r.getBoundPort() != 0 ? r.getBoundPort() : r.getPort())));
    }
    // Walking from the end keeps the loop valid if closing a channel removes it from FChannels.
    for (int i = FChannels.getCount() - 1; i >= 0; i--)
    {
      TElSSHTunnelConnection c = (TElSSHTunnelConnection)FChannels.getItem(i);
      // A remote channel number of 0 or more means the open was confirmed. Unconfirmed or locally
      // closed channels are skipped.
      if (c.getTunnel() == tunnel && c.getRemoteChannel() >= 0 && !c.getLocalChannelClosed())
        closeTunnel(c, false);
    }
  }

  protected final void handleGlobalReply(boolean success, byte[] p)
  {
    if (FGlobalRequests.isEmpty())
      return;
    TElCustomSSHTunnel t = FGlobalRequests.remove(0);
    if (t instanceof TElRemotePortForwardSSHTunnel)
    {
      TElRemotePortForwardSSHTunnel r = (TElRemotePortForwardSSHTunnel)t;
      if (success)
      {
        // The success reply carries a uint32 port only when port 0 was requested. That needs 5
        // bytes (message byte plus 4); shorter replies keep the requested port.
        r.setBoundPort(p.length >= 5 ? ssh2GetU32(p, 1) : r.getPort());
        r.doSetupSucceeded();
      }
      else
        r.doSetupFailed();
    }
  }

  /** forwarded-tcpip channels for remote port forwarding; other types are refused. */
  protected final void handleChannelOpen(byte[] p)
  {
    int[] pos = {1};
    String type = ssh2ReadText(p, pos);
    int sender = ssh2ReadU32(p, pos);
    int window = ssh2ReadU32(p, pos);
    int maxPacket = ssh2ReadU32(p, pos);
    TElRemotePortForwardSSHTunnel tunnel = null;
    if (type.equals("forwarded-tcpip") && FTunnelList != null)
    {
      ssh2ReadText(p, pos); // bound address; tunnels are matched by port
      int port = ssh2ReadU32(p, pos);
      for (int i = 0; i < FTunnelList.getCount() && tunnel == null; i++)
        if (FTunnelList.getTunnel(i) instanceof TElRemotePortForwardSSHTunnel)
        {
          TElRemotePortForwardSSHTunnel r = (TElRemotePortForwardSSHTunnel)FTunnelList.getTunnel(i);
          // A tunnel matches on its requested or its bound port, and the first match wins.
          if (r.getPort() == port || r.getBoundPort() == port)
            tunnel = r;
        }
    }
    if (tunnel == null)
    {
      // Reason 1 is SSH_OPEN_ADMINISTRATIVELY_PROHIBITED. It is followed by the description and an
      // empty language tag.
      ssh2SendPacket(ssh2Cat(ssh2Byte(92), SBBufferUtils.getByteArrayFromDWordBE(sender), SBBufferUtils.getByteArrayFromDWordBE(1), ssh2Str("Administratively prohibited"), ssh2Str("")));
      return;
    }
    TElSSHTunnelConnection conn = ssh2AddChannel(new TElSSHClientTunnelConnection(), tunnel, null);
    conn.setRemoteChannel(sender);
    conn.setWindowSize(window);
    conn.setMaxPacketSize(maxPacket);
    // The confirmation names the peer's channel first, then ours, our window, and our maximum
    // packet size.
    ssh2SendPacket(ssh2Cat(ssh2Byte(91), SBBufferUtils.getByteArrayFromDWordBE(sender), SBBufferUtils.getByteArrayFromDWordBE(conn.getLocalChannel()), SBBufferUtils.getByteArrayFromDWordBE(conn.getLocalWindowSize()),
        SBBufferUtils.getByteArrayFromDWordBE(FMaxSSHPacketSize)));
    tunnel.addConnection(conn);
    tunnel.doOpen(conn);
  }

  /** The channel is up; a session channel gets its requests, the last one wanting a reply. */
  protected final void handleOpenConfirmation(byte[] p)
  {
    int[] pos = {1};
    TElSSHTunnelConnection conn = ssh2FindChannel(ssh2ReadU32(p, pos));
    if (conn == null)
      return;
    ssh2SetRemote(conn, p, pos);
    TElCustomSSHTunnel tunnel = conn.getTunnel();
    int rc = conn.getRemoteChannel();
    // direct-tcpip channels need no requests and are usable as soon as they are confirmed.
    if (conn.getInternalType() != SBSSHConstants.SSH2_CONN_INTERNAL_TYPE_SESSION)
    {
      tunnel.addConnection(conn);
      tunnel.doOpen(conn);
      return;
    }
    TElStringList env = null;
    TElTerminalInfo term = null;
    boolean pty = false;
    if (tunnel instanceof TElInteractiveSSHTunnel)
    {
      env = ((TElInteractiveSSHTunnel)tunnel).getEnvironment();
      term = ((TElInteractiveSSHTunnel)tunnel).getTerminalInfo();
      pty = ((TElInteractiveSSHTunnel)tunnel).getRequestTerminal();
    }
    else if (tunnel instanceof TElSubsystemSSHTunnel)
      env = ((TElSubsystemSSHTunnel)tunnel).getEnvironment();
    // The order matters: pty-req and env must reach the server before shell, exec or subsystem
    // starts the program.
    if (pty)
    {
      String termType = term != null ? term.getTerminalType() : "vt100";
      ssh2SendChannelRequest(rc, "pty-req", false, ssh2Cat(ssh2Str(termType == null ? "vt100" : termType),
          SBBufferUtils.getByteArrayFromDWordBE(term != null ? term.getCols() : 80), SBBufferUtils.getByteArrayFromDWordBE(term != null ? term.getRows() : 25),
          SBBufferUtils.getByteArrayFromDWordBE(term != null ? term.getWidth() : 0), SBBufferUtils.getByteArrayFromDWordBE(term != null ? term.getHeight() : 0), SBSSHUtils.writeString(new byte[] {0}, false)));
    }
    if (env != null)
      for (int i = 0; i < env.getCount(); i++)
      {
        String line = env.getString(i);
        int eq = line.indexOf('=');
        // Lines without '=' or starting with '=' are skipped. The value may be empty.
        if (eq > 0)
          ssh2SendChannelRequest(rc, "env", false, ssh2Cat(ssh2Str(line.substring(0, eq)), ssh2Str(line.substring(eq + 1))));
      }
    if (tunnel instanceof TElSubsystemSSHTunnel)
    {
      conn.setInternalState(SBSSHConstants.SSH2_CONN_INTERNAL_STATE_SUBSYSTEM_REQUEST_SENT);
      ssh2SendChannelRequest(rc, "subsystem", true, ssh2Str(((TElSubsystemSSHTunnel)tunnel).getSubsystem()));
    }
    else if (tunnel instanceof TElCommandSSHTunnel)
    {
      String command = ((TElCommandSSHTunnel)tunnel).getCommand();
      if (FOnSendCommandRequest.method.code != null)
        FOnSendCommandRequest.invoke(this, command, conn.getLocalChannel());
      conn.setInternalState(SBSSHConstants.SSH2_CONN_INTERNAL_STATE_EXEC_REQUEST_SENT);
      ssh2SendChannelRequest(rc, "exec", true, ssh2Str(command));
    }
    else
    {
      conn.setInternalState(SBSSHConstants.SSH2_CONN_INTERNAL_STATE_SHELL_REQUEST_SENT);
      ssh2SendChannelRequest(rc, "shell", true, new byte[0]);
    }
  }

  protected final void handleOpenFailure(byte[] p)
  {
    int[] pos = {1};
    TElSSHTunnelConnection conn = ssh2FindChannel(ssh2ReadU32(p, pos));
    if (conn == null)
      return;
    int reason = ssh2ReadU32(p, pos);
    FChannels.remove(conn);
    doTunnelError(conn.getTunnel(), reason, conn.getData());
  }

  protected final void handleChannelReply(boolean success, byte[] p)
  {
    // The recipient channel is the uint32 at offset 1.
    TElSSHTunnelConnection conn = ssh2FindChannel(ssh2GetU32(p, 1));
    if (conn == null)
      return;
    int state = conn.getInternalState();
    // Only the start request asks for a reply. Any other CHANNEL_SUCCESS or FAILURE on the channel
    // is dropped here.
    if (state != SBSSHConstants.SSH2_CONN_INTERNAL_STATE_SHELL_REQUEST_SENT && state != SBSSHConstants.SSH2_CONN_INTERNAL_STATE_EXEC_REQUEST_SENT
        && state != SBSSHConstants.SSH2_CONN_INTERNAL_STATE_SUBSYSTEM_REQUEST_SENT)
      return; // a reply to a keep-alive
    // The state moves on for both outcomes, so later replies fall into the branch above.
    conn.setInternalState(SBSSHConstants.SSH2_CONN_INTERNAL_STATE_SHELL_STARTED);
    if (success)
    {
      conn.getTunnel().addConnection(conn);
      conn.getTunnel().doOpen(conn);
    }
    else
    {
      doTunnelError(conn.getTunnel(), SBSSHConstants.SSH_TUNNEL_ERROR_CONNECT_FAILED, conn.getData());
      closeTunnel(conn, false);
    }
  }

  /** exit-status and exit-signal are kept on the channel; other requests are refused. */
  protected final void handleChannelRequest(byte[] p)
  {
    int[] pos = {1};
    TElSSHTunnelConnection conn = ssh2FindChannel(ssh2ReadU32(p, pos));
    String type = ssh2ReadText(p, pos);
    boolean wantReply = ssh2ReadBool(p, pos);
    boolean ok = false;
    // For an unknown channel, no reply is sent even when want_reply is set.
    if (conn != null && type.equals("exit-status"))
    {
      conn.setExitStatus(ssh2ReadU32(p, pos));
      ok = true;
    }
    else if (conn != null && type.equals("exit-signal"))
    {
      conn.setExitSignal(ssh2ReadText(p, pos));
      // The core-dumped flag is read and dropped.
      ssh2ReadBool(p, pos);
      conn.setExitMessage(ssh2ReadText(p, pos));
      ok = true;
    }
    if (wantReply && conn != null)
      ssh2SendPacket(ssh2Cat(ssh2Byte(ok ? SBSSHConstants.SSH2_MSG_CHANNEL_SUCCESS : SBSSHConstants.SSH2_MSG_CHANNEL_FAILURE),
          SBBufferUtils.getByteArrayFromDWordBE(conn.getRemoteChannel())));
  }

  @Override
  protected void ssh2ChannelRemoved(TElSSHTunnelConnection conn)
  {
    // The session closes only after authentication, so channels failing during setup never end it
    // early.
    if (FCloseIfNoActiveTunnels && FChannels.getCount() == 0 && FSSH2AuthenticationPassed)
      close(false);
  }

  @Override
  protected void sendTunnelData(int tunnelIndex, byte[] data, int dataOffset, int dataLength)
  {
    ssh2SendChannelData(tunnelIndex, -1, data, dataOffset, dataLength);
  }

  public void sendTunnelData2(int tunnelIndex, byte[] data, int offset, int length, byte[] data2, int offset2, int length2)
  {
    // Both slices are copied into one buffer so they go out in a single data call.
    byte[] both = ssh2Cat(obnorix.Base.SBBufferUtils.cloneArray(data, offset, length), obnorix.Base.SBBufferUtils.cloneArray(data2, offset2, length2));
    ssh2SendChannelData(tunnelIndex, -1, both, 0, both.length);
  }

  @Override
  protected void sendTunnelEOF(int tunnelID)
  {
    // Message 96 is CHANNEL_EOF. tunnelID is written as the recipient, so it must be the peer's
    // channel number, as for the requests below.
    ssh2SendPacket(ssh2Cat(ssh2Byte(96), SBBufferUtils.getByteArrayFromDWordBE(tunnelID)));
  }

  @Override
  protected void sendTunnelSignal(int tunnelID, byte[] signal)
  {
    ssh2SendChannelRequest(tunnelID, "signal", false, SBSSHUtils.writeString(signal, false));
  }

  @Override
  protected void sendTerminalResize(int tunnelID, int width, int height, int widthInPixels, int heightInPixels)
  {
    // RFC 4254 field order: columns, rows, width in pixels, height in pixels.
    ssh2SendChannelRequest(tunnelID, "window-change", false, ssh2Cat(SBBufferUtils.getByteArrayFromDWordBE(width), SBBufferUtils.getByteArrayFromDWordBE(height), SBBufferUtils.getByteArrayFromDWordBE(widthInPixels),
        SBBufferUtils.getByteArrayFromDWordBE(heightInPixels)));
  }

  @Override
  protected void closeTunnel(TElSSHTunnelConnection tunnel, boolean force)
  {
    ssh2CloseChannel(tunnel, force);
  }

  /** keepalive@openssh.com on the channel; the reply is only read as a sign of life. */
  public final void sendKeepAlive(TElSSHTunnelConnection conn)
  {
    // The request is sent only while neither side has closed the channel.
    if (conn != null && !conn.getLocalChannelClosed() && !conn.getRemoteChannelClosed())
      ssh2SendChannelRequest(conn.getRemoteChannel(), "keepalive@openssh.com", true, new byte[0]);
  }

  public final void sendIgnore(byte[] data)
  {
    // Message 2 is SSH_MSG_IGNORE. The peer discards it, but it still carries traffic over the
    // connection.
    ssh2SendPacket(ssh2Cat(ssh2Byte(2), SBSSHUtils.writeString(data, false)));
  }

  // ----- properties

  public String getServerSoftwareName()
  {
    return FSSH2PeerSoftwareName;
  }

  public String getServerCloseReason()
  {
    return FSSH2CloseReason;
  }

  public String getClientHostName()
  {
    return FClientHostName;
  }

  public void setClientHostName(String value)
  {
    FClientHostName = value;
  }

  public String getClientUserName()
  {
    return FClientUserName;
  }

  public void setClientUserName(String value)
  {
    FClientUserName = value;
  }

  public int getAuthAttempts()
  {
    return FAuthAttempts;
  }

  public void setAuthAttempts(int value)
  {
    FAuthAttempts = value;
  }

  public TSBSSHAuthOrder getSSHAuthOrder()
  {
    return FSSHAuthOrder;
  }

  public void setSSHAuthOrder(TSBSSHAuthOrder value)
  {
    FSSHAuthOrder = value;
  }

  public TSBSSHCertAuthMode getCertAuthMode()
  {
    return FCertAuthMode;
  }

  public void setCertAuthMode(TSBSSHCertAuthMode value)
  {
    FCertAuthMode = value;
  }

  public boolean getRequestPasswordChange()
  {
    return FRequestPasswordChange;
  }

  public void setRequestPasswordChange(boolean value)
  {
    FRequestPasswordChange = value;
  }

  public boolean getAutoAdjustCiphers()
  {
    return FAutoAdjustCiphers;
  }

  public void setAutoAdjustCiphers(boolean value)
  {
    FAutoAdjustCiphers = value;
  }

  public boolean getEarlyIdString()
  {
    return FEarlyIdString;
  }

  public void setEarlyIdString(boolean value)
  {
    FEarlyIdString = value;
  }

  public String getKbdIntName()
  {
    return FKbdIntName;
  }

  public String getKbdIntInstruction()
  {
    return FKbdIntInstruction;
  }

  public void setOnSendCommandRequest(TSSHCommandExecutionEvent value)
  {
    value.fpcDeepCopy(FOnSendCommandRequest);
  }

  public TSSHCommandExecutionEvent getOnSendCommandRequest()
  {
    TSSHCommandExecutionEvent result = new TSSHCommandExecutionEvent();
    FOnSendCommandRequest.fpcDeepCopy(result);
    return result;
  }

  public void setOnPrivateKeyNeeded(TSSHPrivateKeyNeededEvent value)
  {
    value.fpcDeepCopy(FOnPrivateKeyNeeded);
  }

  public void setOnPasswordChangeRequest(TSSHPasswordChangeRequestEvent value)
  {
    value.fpcDeepCopy(FOnPasswordChangeRequest);
  }
}
