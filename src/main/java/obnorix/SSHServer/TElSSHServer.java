package obnorix.SSHServer;

import obnorix.SSHCommon.SBSSHUtils;
import obnorix.Base.SBBufferUtils;
import org.freepascal.rtl.TObject;

import obnorix.Base.TElBits;
import obnorix.Base.TElStringList;
import obnorix.Base.TSBBoolean;
import obnorix.Base.TSBInteger;
import obnorix.Base.TSBString;
import obnorix.SSHCommon.SBSSHConstants;
import obnorix.SSHCommon.TElCustomSSHTunnel;
import obnorix.SSHCommon.TElCustomSSHTunnelParams;
import obnorix.SSHCommon.TElSSHClass;
import obnorix.SSHCommon.TElSSHCustomKeyStorage;
import obnorix.SSHCommon.TElSSHKey;
import obnorix.SSHCommon.TElSSHTunnelConnection;
import obnorix.SSHCommon.TSBSSHAuthOrder;
import obnorix.SSHCommon.TSSHAuthenticationFailedEvent;
import obnorix.SSHCommon.TSSHAuthenticationSucceededEvent;

/**
 * The SSH-2 server engine. Like the client it owns no socket: the session thread feeds it
 * through OnReceive (dataAvailable) and writes what OnSend gives. It signs the key exchange
 * with a key of its key storage, authenticates users through the OnAuth* events, and serves
 * session channels (shell, exec, subsystem), direct-tcpip and tcpip-forward through the
 * OnBeforeOpen* / OnOpen* events.
 */
public class TElSSHServer extends TElSSHClass
{
  /** True while a key exchange runs; channel data is held back meanwhile. */
  public boolean FNegotiationInProgress;

  /**
   * When set, host keys are looked up only here and not in FKeyStorage.
   */
  protected TElSSHCustomKeyStorage FKexKeyStorage;

  protected TElStringList FAllowedSubsystems = new TElStringList();

  protected TSBSSHAuthOrder FSSHAuthOrder = TSBSSHAuthOrder.aoDefault;

  /**
   * Set by the first userauth request, so the banner is offered once per open().
   */
  protected boolean FBannerSent;

  /**
   * Holds the user from the latest userauth request. It is copied to FUserName on success, and on
   * a failure whose type is nonzero.
   */
  protected String FAuthUser = "";

  /**
   * The keyboard-interactive state is built by the request and kept for the INFO_RESPONSE rounds
   * that follow.
   */
  protected TElStringList FKbdPrompts;

  protected TElBits FKbdEcho;

  protected TSBString FKbdTitle;

  protected TSBString FKbdInstructions;

  protected TElStringList FKbdSubmethods;

  /**
   * Each event starts with no code. code == null means there is no handler, and the call site then
   * keeps its default outcome.
   */
  protected TSSHAuthAttemptEvent FOnAuthAttempt = new TSSHAuthAttemptEvent();
  protected TSSHAuthenticationFailedEvent FOnAuthFailed = new TSSHAuthenticationFailedEvent();
  protected TSSHAuthenticationSucceededEvent FOnAuthSucceeded = new TSSHAuthenticationSucceededEvent();
  protected TSSHAuthPasswordEvent FOnAuthPassword = new TSSHAuthPasswordEvent();
  protected TSSHAuthPublicKeyEvent FOnAuthPublicKey = new TSSHAuthPublicKeyEvent();
  protected TSSHAuthKeyboardEvent FOnAuthKeyboard = new TSSHAuthKeyboardEvent();
  protected TSSHAuthKeyboardResponseEvent FOnAuthKeyboardResponse = new TSSHAuthKeyboardResponseEvent();
  protected TSSHAuthBannerEvent FOnAuthBanner = new TSSHAuthBannerEvent();
  protected TSSHAuthHostbasedEvent FOnAuthHostbased = new TSSHAuthHostbasedEvent();
  protected TSSHAuthPasswordChangeEvent FOnAuthPasswordChange = new TSSHAuthPasswordChangeEvent();
  protected TSSHFurtherAuthNeededEvent FOnFurtherAuthNeeded = new TSSHFurtherAuthNeededEvent();
  protected TSSHOpenShellEvent FOnOpenShell = new TSSHOpenShellEvent();
  protected TSSHOpenCommandEvent FOnOpenCommand = new TSSHOpenCommandEvent();
  protected TSSHOpenSubsystemEvent FOnOpenSubsystem = new TSSHOpenSubsystemEvent();
  protected TSSHBeforeOpenClientForwardingEvent FOnBeforeOpenClientForwarding = new TSSHBeforeOpenClientForwardingEvent();
  protected TSSHOpenClientForwardingEvent FOnOpenClientForwarding = new TSSHOpenClientForwardingEvent();
  protected TSSHOpenServerForwardingEvent FOnOpenServerForwarding = new TSSHOpenServerForwardingEvent();
  protected TSSHServerForwardingFailedEvent FOnServerForwardingFailed = new TSSHServerForwardingFailedEvent();
  protected TSSHServerForwardingRequestEvent FOnServerForwardingRequest = new TSSHServerForwardingRequestEvent();
  protected TSSHServerForwardingCancelEvent FOnServerForwardingCancel = new TSSHServerForwardingCancelEvent();
  protected TSSHBeforeOpenShellEvent FOnBeforeOpenShell = new TSSHBeforeOpenShellEvent();
  protected TSSHBeforeOpenSubsystemEvent FOnBeforeOpenSubsystem = new TSSHBeforeOpenSubsystemEvent();
  protected TSSHBeforeOpenCommandEvent FOnBeforeOpenCommand = new TSSHBeforeOpenCommandEvent();
  protected TSSHOpenSessionEvent FOnOpenSession = new TSSHOpenSessionEvent();
  protected TSSHSpecialMessageEvent FOnSpecialMessageReceived = new TSSHSpecialMessageEvent();
  protected TSSHBeforeOpenSessionEvent FOnBeforeOpenSession = new TSSHBeforeOpenSessionEvent();
  protected TSSHEnvironmentVariableReceivedEvent FOnEnvironmentVariableReceived = new TSSHEnvironmentVariableReceivedEvent();

  public TElSSHServer()
  {
    super();
    FSSH2IsServer = true;
  }

  /** Starts the session: identification string and KEXINIT. */
  public void open()
  {
    // Both are reset for each session, so a reused server sends the banner again and starts with
    // no user.
    FBannerSent = false;
    FAuthUser = "";
    ssh2Start();
  }

  @Override
  public void close(boolean force)
  {
    // A second close does nothing. With force, no DISCONNECT (reason 11, by application) is sent
    // before the connection is dropped.
    if (!FSSH2Closed)
    {
      if (!force)
        ssh2SendDisconnect(11, SBSSHConstants.SDisconnectConnectionClosed);
      ssh2CloseConnection();
    }
  }

  @Override
  protected int[] ssh2HostKeyAlgorithms()
  {
    java.util.ArrayList<Integer> l = new java.util.ArrayList<Integer>();
    // Only algorithms with a matching private host key are offered, in the order ssh2AlgList
    // returns. With no such key the list is empty.
    for (int a : ssh2AlgList(FPublicKeyAlgorithms, FPublicKeyAlgorithmPriorities, SSH2_IMPL_PK))
      if (findHostKey(a) != null)
        l.add(a);
    int[] r = new int[l.size()];
    for (int i = 0; i < r.length; i++)
      r[i] = l.get(i);
    return r;
  }

  /** The host keys come from the kex key storage when it is set, else from the key storage. */
  protected final TElSSHKey findHostKey(int pkAlg)
  {
    // The fallback to FKeyStorage happens only when no kex storage is set. An empty kex storage
    // yields no host key.
    TElSSHCustomKeyStorage keys = FKexKeyStorage != null ? FKexKeyStorage : FKeyStorage;
    if (keys != null)
      for (int i = 0; i < keys.getCount(); i++)
      {
        TElSSHKey k = keys.getKey(i);
        // Public-only keys are skipped because a host key must sign. The first key that supports
        // pkAlg wins.
        if (k.getIsPrivate())
          for (int a : ssh2KeyAlgorithms(k))
            if (a == pkAlg)
              return k;
      }
    return null;
  }

  @Override
  protected TElSSHKey ssh2HostKey()
  {
    return findHostKey(FPublicKeyAlgorithm);
  }

  /** SBSSHServer's bounds narrow the client's min/n/max; G_CustomDHGroupIndex, when set, names the only group offered. */
  @Override
  protected int ssh2GexGroup(int min, int n, int max)
  {
    // The client's range is clamped. For example, a request of 512/2048/16384 becomes
    // 1024/2048/8192.
    min = Math.max(min, SBSSHServer.G_MinDHGroupSize);
    max = Math.min(max, SBSSHServer.G_MaxDHGroupSize);
    int g = SBSSHServer.G_CustomDHGroupIndex;
    if (g < 0)
      return super.ssh2GexGroup(min, n, max);
    // Each hex digit is 4 bits, so a 256-character group is 1024 bits. An index past the table, or
    // a group outside min..max, gives -1.
    if (g >= DH_GEX_GROUPS.length || DH_GEX_GROUPS[g].length() * 4 < min || DH_GEX_GROUPS[g].length() * 4 > max)
      return -1;
    return g;
  }

  @Override
  protected void ssh2KexStarted()
  {
    // Set for every key exchange, re-exchanges included. ssh2KexDone clears it whether or not the
    // exchange was the first.
    FNegotiationInProgress = true;
  }

  @Override
  protected void ssh2KexDone(boolean first)
  {
    FNegotiationInProgress = false;
  }

  @Override
  protected void ssh2SpecialMessage(int msg, byte[] p)
  {
    // With no handler, the message is dropped without a reply.
    if (FOnSpecialMessageReceived.method.code != null)
      FOnSpecialMessageReceived.invoke(this, msg, p, p.length);
  }

  // ----- authentication

  protected final String allowedMethods()
  {
    // The order here is the order announced to the client. For example, publickey plus password
    // gives "publickey,password". With no types set, the list is empty.
    StringBuilder b = new StringBuilder();
    if ((FAuthenticationTypes & SBSSHConstants.SSH_AUTH_TYPE_PUBLICKEY) != 0)
      b.append("publickey,");
    if ((FAuthenticationTypes & SBSSHConstants.SSH_AUTH_TYPE_KEYBOARD) != 0)
      b.append("keyboard-interactive,");
    if ((FAuthenticationTypes & SBSSHConstants.SSH_AUTH_TYPE_PASSWORD) != 0)
      b.append("password,");
    if ((FAuthenticationTypes & SBSSHConstants.SSH_AUTH_TYPE_HOSTBASED) != 0)
      b.append("hostbased,");
    // Removes the trailing comma.
    if (b.length() > 0)
      b.setLength(b.length() - 1);
    return b.toString();
  }

  protected final void authFailure(int type, boolean partial)
  {
    // type 0 marks a failure that is not a failed method: a bad service, an unknown or disabled
    // method, or a request for further authentication. It raises no events.
    if (type != 0)
    {
      FUserName = FAuthUser;
      doAuthenticationFailed(type);
      if (FOnAuthFailed.method.code != null)
        FOnAuthFailed.invoke(this, type);
    }
    // The FAILURE message always lists every enabled method, so the client may go on with any of
    // them.
    ssh2SendPacket(ssh2Cat(ssh2Byte(SBSSHConstants.SSH2_MSG_USERAUTH_FAILURE), ssh2Str(allowedMethods()), SBSSHUtils.writeBoolean(partial)));
  }

  /** A method has passed; further authentication may still be asked for by the owner. */
  protected final void authSuccess(int type)
  {
    TSBBoolean further = new TSBBoolean();
    // The default is false, so with no handler one passed method is enough.
    TSBBoolean.assign(false).fpcDeepCopy(further);
    if (FOnFurtherAuthNeeded.method.code != null)
      FOnFurtherAuthNeeded.invoke(this, FAuthUser, further);
    // This is a partial success: FAILURE is sent with partial=true, and authentication stays open
    // for another method.
    if (TSBBoolean.assign(further))
    {
      authFailure(0, true);
      return;
    }
    FUserName = FAuthUser;
    FSSH2AuthenticationPassed = true;
    // Delayed compression is switched on only after USERAUTH_SUCCESS has been sent, as the delayed
    // scheme requires.
    ssh2SendPacket(ssh2Byte(SBSSHConstants.SSH2_MSG_USERAUTH_SUCCESS));
    ssh2DelayedCompression();
    if (FOnAuthSucceeded.method.code != null)
      FOnAuthSucceeded.invoke(this, type);
    if (FOnAuthenticationSuccess.method.code != null)
      FOnAuthenticationSuccess.invoke(this);
    // The connection layer opens only after the success events have run.
    doOpenConnection();
  }

  protected static int methodType(String method)
  {
    // Any other name, for example "none", maps to 0. That request is refused with FAILURE, which
    // lists the enabled methods.
    switch (method)
    {
      case "publickey": return SBSSHConstants.SSH_AUTH_TYPE_PUBLICKEY;
      case "password": return SBSSHConstants.SSH_AUTH_TYPE_PASSWORD;
      case "keyboard-interactive": return SBSSHConstants.SSH_AUTH_TYPE_KEYBOARD;
      case "hostbased": return SBSSHConstants.SSH_AUTH_TYPE_HOSTBASED;
    }
    return 0;
  }

  protected final void handleUserauthRequest(byte[] p)
  {
    // Requests after a successful authentication are ignored without a reply.
    if (FSSH2AuthenticationPassed)
      return;
    // pos starts at 1 to skip the message-type byte. Reads advance pos through the packet.
    int[] pos = {1};
    FAuthUser = ssh2ReadText(p, pos);
    String service = ssh2ReadText(p, pos);
    String method = ssh2ReadText(p, pos);
    int type = methodType(method);
    // The banner is offered once, before the first request is judged, even if that request is then
    // refused.
    if (!FBannerSent)
    {
      FBannerSent = true;
      TSBString banner = new TSBString();
      banner.value = "";
      if (FOnAuthBanner.method.code != null)
        FOnAuthBanner.invoke(this, FAuthUser, type, banner, new byte[0]);
      // An empty or null banner sends nothing. The language tag is always empty.
      if (banner.value != null && banner.value.length() > 0)
        ssh2SendPacket(ssh2Cat(ssh2Byte(SBSSHConstants.SSH2_MSG_USERAUTH_BANNER), ssh2Str(banner.value), ssh2Str("")));
    }
    // Only ssh-connection is served. An unknown or disabled method fails here without events.
    if (!service.equals("ssh-connection") || type == 0 || (FAuthenticationTypes & type) == 0)
    {
      authFailure(0, false);
      return;
    }
    TSBBoolean accept = new TSBBoolean();
    // The attempt defaults to accepted, and OnAuthAttempt may veto it. doAuthenticationAttempt
    // runs either way, after the handler.
    TSBBoolean.assign(true).fpcDeepCopy(accept);
    if (FOnAuthAttempt.method.code != null)
      FOnAuthAttempt.invoke(this, FAuthUser, type, accept);
    doAuthenticationAttempt(type, null);
    if (!TSBBoolean.assign(accept))
    {
      authFailure(type, false);
      return;
    }
    doAuthenticationStart(type);
    if (type == SBSSHConstants.SSH_AUTH_TYPE_PASSWORD)
    {
      // Fields: the change flag, the password, then the new password only when the flag is set.
      boolean change = ssh2ReadBool(p, pos);
      String password = ssh2ReadText(p, pos);
      if (change)
      {
        String newPassword = ssh2ReadText(p, pos);
        // A change is refused unless OnAuthPasswordChange accepts it. If accepted, the user is
        // authenticated.
        TSBBoolean.assign(false).fpcDeepCopy(accept);
        if (FOnAuthPasswordChange.method.code != null)
          FOnAuthPasswordChange.invoke(this, FAuthUser, password, newPassword, accept);
        if (TSBBoolean.assign(accept))
          authSuccess(type);
        else
          authFailure(type, false);
        return;
      }
      TSSHAuthPasswordEventParams params = new TSSHAuthPasswordEventParams();
      params.Accept = false;
      params.ForceChangePassword = false;
      if (FOnAuthPassword.method.code != null)
        FOnAuthPassword.invoke(this, FAuthUser, password, params);
      // Accepted but marked for change: PASSWD_CHANGEREQ asks the client for a new password, and
      // the user is not yet authenticated.
      if (params.Accept && params.ForceChangePassword)
        ssh2SendPacket(ssh2Cat(ssh2Byte(SBSSHConstants.SSH2_MSG_USERAUTH_PASSWD_CHANGEREQ), ssh2Str("New password needed"), ssh2Str("")));
      else if (params.Accept)
        authSuccess(type);
      else
        authFailure(type, false);
    }
    else if (type == SBSSHConstants.SSH_AUTH_TYPE_PUBLICKEY)
      handlePublicKeyRequest(p, pos, type);
    else if (type == SBSSHConstants.SSH_AUTH_TYPE_HOSTBASED)
      handleHostbasedRequest(p, pos, type);
    else if (type == SBSSHConstants.SSH_AUTH_TYPE_KEYBOARD)
    {
      // Skips the language tag.
      ssh2ReadStr(p, pos);
      String submethods = ssh2ReadText(p, pos);
      FKbdSubmethods = new TElStringList();
      // Splitting "" would give one empty entry, so an empty submethods string gives an empty
      // list.
      if (submethods.length() > 0)
        for (String s : submethods.split(","))
          FKbdSubmethods.add(s);
      FKbdTitle = new TSBString();
      FKbdTitle.value = "";
      FKbdInstructions = new TSBString();
      FKbdInstructions.value = "";
      FKbdPrompts = new TElStringList();
      FKbdEcho = new TElBits();
      if (FOnAuthKeyboard.method.code != null)
        FOnAuthKeyboard.invoke(this, FAuthUser, FKbdSubmethods, FKbdTitle, FKbdInstructions, FKbdPrompts, FKbdEcho);
      // With a handler, zero prompts still sends an INFO_REQUEST with no prompts. Without a
      // handler, the method fails.
      if (FKbdPrompts.getCount() == 0 && FOnAuthKeyboard.method.code == null)
      {
        authFailure(type, false);
        return;
      }
      // num-prompts is a 32-bit big-endian count. The third string is the language tag, left
      // empty.
      byte[] req = ssh2Cat(ssh2Byte(SBSSHConstants.SSH2_MSG_USERAUTH_INFO_REQUEST), ssh2Str(FKbdTitle.value), ssh2Str(FKbdInstructions.value),
          ssh2Str(""), SBBufferUtils.getByteArrayFromDWordBE(FKbdPrompts.getCount()));
      // Prompts past FKbdEcho's size are sent with echo off.
      for (int i = 0; i < FKbdPrompts.getCount(); i++)
        req = ssh2Cat(req, ssh2Str(FKbdPrompts.getString(i)), SBSSHUtils.writeBoolean(i < FKbdEcho.getSize() && FKbdEcho.getBits(i)));
      // Recorded so that an INFO_RESPONSE is accepted only after this request.
      FSSH2LastUserauthMethod = type;
      ssh2SendPacket(req);
    }
  }

  /** publickey: a query without signature gets PK_OK when the key is welcome; a signed request is checked. */
  protected final void handlePublicKeyRequest(byte[] p, int[] pos, int type)
  {
    // Fields: the has-signature flag, the algorithm name and the key blob, then the signature if
    // the flag is set.
    boolean hasSig = ssh2ReadBool(p, pos);
    byte[] algName = ssh2ReadStr(p, pos);
    byte[] blob = ssh2ReadStr(p, pos);
    int alg = ssh2PublicKeyIndex(obnorix.Base.SBStrUtils.utf8ToStr(algName));
    TElSSHKey key;
    try
    {
      // A blob that cannot be parsed fails this method without ending the session.
      key = ssh2KeyFromBlob(blob);
    }
    catch (RuntimeException e)
    {
      authFailure(type, false);
      return;
    }
    boolean algOk = false;
    // The named algorithm must be one the key supports. If it is not, OnAuthPublicKey is not asked
    // and the request fails.
    for (int a : ssh2KeyAlgorithms(key))
      algOk |= a == alg;
    TSBBoolean accept = new TSBBoolean();
    TSBBoolean.assign(false).fpcDeepCopy(accept);
    if (algOk && FOnAuthPublicKey.method.code != null)
      FOnAuthPublicKey.invoke(this, FAuthUser, key, accept);
    if (!TSBBoolean.assign(accept))
    {
      authFailure(type, false);
      return;
    }
    // For a query, PK_OK echoes the algorithm name and blob exactly as received.
    if (!hasSig)
    {
      ssh2SendPacket(ssh2Cat(ssh2Byte(SBSSHConstants.SSH2_MSG_USERAUTH_PK_OK), SBSSHUtils.writeString(algName, false), SBSSHUtils.writeString(blob, false)));
      return;
    }
    // The signed data is the session ID as an SSH string, followed by the packet from the message
    // byte through the key blob (RFC 4252 7).
    int signedEnd = pos[0];
    byte[] sig = ssh2ReadStr(p, pos);
    byte[] signed = ssh2Cat(SBSSHUtils.writeString(FSSH2Params.SessionID, false), obnorix.Base.SBBufferUtils.cloneArray(p, 0, signedEnd));
    if (ssh2Verify(key, alg, signed, sig))
      authSuccess(type);
    else
      authFailure(type, false);
  }

  /** hostbased (RFC 4252 9): the client host's key signs the request; OnAuthHostbased decides. */
  protected final void handleHostbasedRequest(byte[] p, int[] pos, int type)
  {
    // An unknown algorithm name gives alg below 0. The request then fails even when the handler
    // accepts it.
    int alg = ssh2PublicKeyIndex(ssh2ReadText(p, pos));
    byte[] blob = ssh2ReadStr(p, pos);
    String clientHost = ssh2ReadText(p, pos);
    String clientUser = ssh2ReadText(p, pos);
    // Everything before the signature, message byte included, is covered by it, prefixed by the
    // session ID.
    int signedEnd = pos[0];
    byte[] sig = ssh2ReadStr(p, pos);
    TElSSHKey key;
    try
    {
      key = ssh2KeyFromBlob(blob);
    }
    catch (RuntimeException e)
    {
      authFailure(type, false);
      return;
    }
    TSBBoolean accept = new TSBBoolean();
    TSBBoolean.assign(false).fpcDeepCopy(accept);
    // The handler is asked before the signature is checked, and both must pass.
    if (FOnAuthHostbased.method.code != null)
      FOnAuthHostbased.invoke(this, FAuthUser, clientHost, clientUser, key, accept);
    byte[] signed = ssh2Cat(SBSSHUtils.writeString(FSSH2Params.SessionID, false), obnorix.Base.SBBufferUtils.cloneArray(p, 0, signedEnd));
    if (TSBBoolean.assign(accept) && alg >= 0 && ssh2Verify(key, alg, signed, sig))
      authSuccess(type);
    else
      authFailure(type, false);
  }

  protected final void handleInfoResponse(byte[] p)
  {
    int type = SBSSHConstants.SSH_AUTH_TYPE_KEYBOARD;
    // An INFO_RESPONSE outside a keyboard-interactive exchange fails without events.
    if (FSSH2LastUserauthMethod != type || FKbdPrompts == null)
    {
      authFailure(0, false);
      return;
    }
    int[] pos = {1};
    int n = ssh2ReadU32(p, pos);
    TElStringList responses = new TElStringList();
    for (int i = 0; i < n; i++)
      responses.add(ssh2ReadText(p, pos));
    TSBBoolean accept = new TSBBoolean();
    TSBBoolean.assign(false).fpcDeepCopy(accept);
    // Prompts are cleared first. The handler adds prompts only to ask another round. If they stay
    // empty, an accepted response completes the method.
    FKbdPrompts.clear();
    if (FOnAuthKeyboardResponse.method.code != null)
      FOnAuthKeyboardResponse.invoke(this, FKbdPrompts, responses, FKbdTitle, FKbdInstructions, FKbdSubmethods, FKbdEcho, accept);
    if (!TSBBoolean.assign(accept))
      authFailure(type, false);
    else if (FKbdPrompts.getCount() > 0)
    {
      // another round of questions
      byte[] req = ssh2Cat(ssh2Byte(SBSSHConstants.SSH2_MSG_USERAUTH_INFO_REQUEST), ssh2Str(FKbdTitle.value), ssh2Str(FKbdInstructions.value),
          ssh2Str(""), SBBufferUtils.getByteArrayFromDWordBE(FKbdPrompts.getCount()));
      for (int i = 0; i < FKbdPrompts.getCount(); i++)
        req = ssh2Cat(req, ssh2Str(FKbdPrompts.getString(i)), SBSSHUtils.writeBoolean(i < FKbdEcho.getSize() && FKbdEcho.getBits(i)));
      ssh2SendPacket(req);
    }
    else
      authSuccess(type);
  }

  // ----- messages

  @Override
  protected void ssh2HandleMessage(int msg, byte[] p)
  {
    int[] pos = {1};
    switch (msg)
    {
      // Only ssh-userauth is accepted. Any other service ends the session with reason 7 (service
      // not available).
      case 5: // SERVICE_REQUEST
      {
        String service = ssh2ReadText(p, pos);
        if (service.equals("ssh-userauth"))
          ssh2SendPacket(ssh2Cat(ssh2Byte(SBSSHConstants.SSH2_MSG_SERVICE_ACCEPT), ssh2Str(service)));
        else
          ssh2Fail(107, 7, SBSSHConstants.SDisconnectBadService);
        return;
      }
      case SBSSHConstants.SSH2_MSG_USERAUTH_REQUEST:
        handleUserauthRequest(p);
        return;
      case SBSSHConstants.SSH2_MSG_USERAUTH_INFO_RESPONSE:
        handleInfoResponse(p);
        return;
    }
    // Any other message reaching this point before authentication ends the session with reason 2
    // (protocol error).
    if (!FSSH2AuthenticationPassed)
    {
      ssh2Fail(102, 2, SBSSHConstants.SDisconnectInvalidPacketType);
      return;
    }
    switch (msg)
    {
      case SBSSHConstants.SSH2_MSG_GLOBAL_REQUEST:
        handleGlobalRequest(p);
        break;
      case SBSSHConstants.SSH2_MSG_CHANNEL_OPEN:
        handleChannelOpen(p);
        break;
      // 91 is CHANNEL_OPEN_CONFIRMATION. The peer's channel fields are stored before
      // OnOpenServerForwarding runs.
      case 91:
      {
        TElSSHTunnelConnection conn = ssh2FindChannel(ssh2ReadU32(p, pos));
        if (conn != null)
        {
          ssh2SetRemote(conn, p, pos);
          if (FOnOpenServerForwarding.method.code != null)
            FOnOpenServerForwarding.invoke(this, conn);
        }
        break;
      }
      // 92 is CHANNEL_OPEN_FAILURE. The channel is dropped, and the data given to
      // openServerForwarding goes to the event.
      case 92:
      {
        TElSSHTunnelConnection conn = ssh2FindChannel(ssh2ReadU32(p, pos));
        if (conn != null)
        {
          FChannels.remove(conn);
          if (FOnServerForwardingFailed.method.code != null)
            FOnServerForwardingFailed.invoke(this, conn.getData());
        }
        break;
      }
      case SBSSHConstants.SSH2_MSG_CHANNEL_REQUEST:
        handleChannelRequest(p);
        break;
      // Replies to requests are not tracked, so these are ignored.
      case SBSSHConstants.SSH2_MSG_REQUEST_SUCCESS:
      case SBSSHConstants.SSH2_MSG_REQUEST_FAILURE:
      case SBSSHConstants.SSH2_MSG_CHANNEL_SUCCESS:
      case SBSSHConstants.SSH2_MSG_CHANNEL_FAILURE:
        break;
      default:
        super.ssh2HandleMessage(msg, p);
    }
  }

  protected final void handleGlobalRequest(byte[] p)
  {
    int[] pos = {1};
    String type = ssh2ReadText(p, pos);
    boolean wantReply = ssh2ReadBool(p, pos);
    // Unknown request types and refused forwards get REQUEST_FAILURE when a reply is wanted.
    byte[] reply = ssh2Byte(SBSSHConstants.SSH2_MSG_REQUEST_FAILURE);
    if (type.equals("tcpip-forward"))
    {
      String address = ssh2ReadText(p, pos);
      int port = ssh2ReadU32(p, pos);
      TSBBoolean accept = new TSBBoolean();
      TSBBoolean.assign(false).fpcDeepCopy(accept);
      TSBInteger allocated = new TSBInteger();
      TSBInteger.assign(port).fpcDeepCopy(allocated);
      if (FOnServerForwardingRequest.method.code != null)
        FOnServerForwardingRequest.invoke(this, address, port, accept, allocated);
      // Port 0 asks the server to choose a port (RFC 4254 7.1). Only then does SUCCESS carry the
      // allocated port, which starts out equal to port.
      if (TSBBoolean.assign(accept))
        reply = port == 0 ? ssh2Cat(ssh2Byte(SBSSHConstants.SSH2_MSG_REQUEST_SUCCESS), SBBufferUtils.getByteArrayFromDWordBE(allocated.value))
            : ssh2Byte(SBSSHConstants.SSH2_MSG_REQUEST_SUCCESS);
    }
    else if (type.equals("cancel-tcpip-forward"))
    {
      String address = ssh2ReadText(p, pos);
      int port = ssh2ReadU32(p, pos);
      if (FOnServerForwardingCancel.method.code != null)
        FOnServerForwardingCancel.invoke(this, address, port);
      // A cancel always reports success, whatever the handler does.
      reply = ssh2Byte(SBSSHConstants.SSH2_MSG_REQUEST_SUCCESS);
    }
    if (wantReply)
      ssh2SendPacket(reply);
  }

  protected final void openFailure(int sender, int reason, String text)
  {
    // Fields: the recipient channel, the reason code, a description and an empty language tag.
    ssh2SendPacket(ssh2Cat(ssh2Byte(92), SBBufferUtils.getByteArrayFromDWordBE(sender), SBBufferUtils.getByteArrayFromDWordBE(reason), ssh2Str(text), ssh2Str("")));
  }

  protected final void handleChannelOpen(byte[] p)
  {
    int[] pos = {1};
    String type = ssh2ReadText(p, pos);
    // start marks the sender channel, so confirmChannel can reread the sender channel, window and
    // packet size.
    int start = pos[0];
    int sender = ssh2ReadU32(p, pos);
    // Skips the initial window and the maximum packet size, 4 bytes each, to reach the
    // type-specific fields.
    pos[0] += 8;
    TSBBoolean accept = new TSBBoolean();
    // Sessions default to accepted. direct-tcpip is reset to refused below unless
    // OnBeforeOpenClientForwarding accepts it.
    TSBBoolean.assign(true).fpcDeepCopy(accept);
    if (type.equals("session"))
    {
      if (FOnBeforeOpenSession.method.code != null)
        FOnBeforeOpenSession.invoke(this, accept);
      if (!TSBBoolean.assign(accept))
      {
        // Reason 1 is "administratively prohibited".
        openFailure(sender, 1, "Session refused");
        return;
      }
      TElSSHTunnelConnection conn = confirmChannel(p, start, SBSSHConstants.SSH2_CONN_INTERNAL_TYPE_SESSION);
      if (FOnOpenSession.method.code != null)
        FOnOpenSession.invoke(this, conn);
    }
    else if (type.equals("direct-tcpip"))
    {
      String host = ssh2ReadText(p, pos);
      int port = ssh2ReadU32(p, pos);
      String origHost = ssh2ReadText(p, pos);
      int origPort = ssh2ReadU32(p, pos);
      TSBBoolean.assign(false).fpcDeepCopy(accept);
      if (FOnBeforeOpenClientForwarding.method.code != null)
        FOnBeforeOpenClientForwarding.invoke(this, host, port, origHost, origPort, accept);
      if (!TSBBoolean.assign(accept))
      {
        openFailure(sender, 1, "Forwarding refused");
        return;
      }
      TElSSHTunnelConnection conn = confirmChannel(p, start, SBSSHConstants.SSH2_CONN_INTERNAL_TYPE_NONE);
      if (FOnOpenClientForwarding.method.code != null)
        FOnOpenClientForwarding.invoke(this, conn, host, port, origHost, origPort);
    }
    else
      openFailure(sender, SBSSHConstants.SSH_TUNNEL_ERROR_UNKNOWN_CHANNEL_TYPE, "Unknown channel type");
  }

  protected final TElSSHTunnelConnection confirmChannel(byte[] p, int start, int internalType)
  {
    TElSSHServerTunnelConnection conn = (TElSSHServerTunnelConnection)ssh2AddChannel(new TElSSHServerTunnelConnection(), null, null);
    int[] pos = {start};
    ssh2SetRemote(conn, p, pos);
    conn.setInternalType(internalType);
    conn.setDefaultWindowSize(FDefaultWindowSize);
    conn.setMinWindowSize(FMinWindowSize);
    // Fields: the recipient (the peer's channel), the sender (ours), our window and our maximum
    // packet size.
    ssh2SendPacket(ssh2Cat(ssh2Byte(91), SBBufferUtils.getByteArrayFromDWordBE(conn.getRemoteChannel()), SBBufferUtils.getByteArrayFromDWordBE(conn.getLocalChannel()),
        SBBufferUtils.getByteArrayFromDWordBE(conn.getLocalWindowSize()), SBBufferUtils.getByteArrayFromDWordBE(FMaxSSHPacketSize)));
    return conn;
  }

  protected final void handleChannelRequest(byte[] p)
  {
    int[] pos = {1};
    TElSSHTunnelConnection conn = ssh2FindChannel(ssh2ReadU32(p, pos));
    // Requests for an unknown channel are dropped without a reply.
    if (conn == null)
      return;
    String type = ssh2ReadText(p, pos);
    boolean wantReply = ssh2ReadBool(p, pos);
    TSBBoolean accept = new TSBBoolean();
    // The default is refused, so unknown request types get CHANNEL_FAILURE.
    TSBBoolean.assign(false).fpcDeepCopy(accept);
    Runnable after = null;
    switch (type)
    {
      case "pty-req":
      case "x11-req":
        // These are accepted without reading their fields or raising events.
        TSBBoolean.assign(true).fpcDeepCopy(accept);
        break;
      case "env":
      {
        String name = ssh2ReadText(p, pos);
        String value = ssh2ReadText(p, pos);
        if (FOnEnvironmentVariableReceived.method.code != null)
          FOnEnvironmentVariableReceived.invoke(this, conn, name, value);
        TSBBoolean.assign(true).fpcDeepCopy(accept);
        break;
      }
      case "window-change":
        // Java evaluates arguments left to right, so these are columns, rows, width and height in
        // pixels, in wire order.
        ssh2ChannelWindowChanged(conn, ssh2ReadU32(p, pos), ssh2ReadU32(p, pos), ssh2ReadU32(p, pos), ssh2ReadU32(p, pos));
        TSBBoolean.assign(true).fpcDeepCopy(accept);
        break;
      // shell and exec stay refused unless an OnBefore handler accepts them.
      case "shell":
        if (FOnBeforeOpenShell.method.code != null)
          FOnBeforeOpenShell.invoke(this, conn, accept);
        if (FOnOpenShell.method.code != null)
          after = () -> FOnOpenShell.invoke(this, conn);
        break;
      case "exec":
      {
        String command = ssh2ReadText(p, pos);
        if (FOnBeforeOpenCommand.method.code != null)
          FOnBeforeOpenCommand.invoke(this, conn, command, accept);
        if (FOnOpenCommand.method.code != null)
          after = () -> FOnOpenCommand.invoke(this, conn, command);
        break;
      }
      case "subsystem":
      {
        String name = ssh2ReadText(p, pos);
        // A subsystem must be in AllowedSubsystems unless OnBeforeOpenSubsystem decides otherwise.
        TSBBoolean.assign(FAllowedSubsystems.indexOf(name) >= 0).fpcDeepCopy(accept);
        if (FOnBeforeOpenSubsystem.method.code != null)
          FOnBeforeOpenSubsystem.invoke(this, name, conn, accept);
        if (FOnOpenSubsystem.method.code != null)
          after = () -> {
            try
            {
              FOnOpenSubsystem.invoke(this, conn, name);
            }
            catch (RuntimeException e)
            {
              closeTunnel(conn, false);
            }
          };
        break;
      }
    }
    boolean ok = TSBBoolean.assign(accept);
    if (wantReply && !conn.getLocalChannelClosed())
      ssh2SendPacket(ssh2Cat(ssh2Byte(ok ? SBSSHConstants.SSH2_MSG_CHANNEL_SUCCESS : SBSSHConstants.SSH2_MSG_CHANNEL_FAILURE),
          SBBufferUtils.getByteArrayFromDWordBE(conn.getRemoteChannel())));
    if (ok)
    {
      // The state is set before the OnOpen* handler runs.
      if (type.equals("shell") || type.equals("exec") || type.equals("subsystem"))
        conn.setInternalState(SBSSHConstants.SSH2_CONN_INTERNAL_STATE_SHELL_STARTED);
      if (after != null)
        after.run();
    }
  }

  /** Opens a forwarded-tcpip channel to the client for a connection accepted on a forwarded port. */
  public final void openServerForwarding(String boundAddress, int boundPort, String originAddress, int originPort, TObject data)
  {
    // The write lock covers both adding the channel and sending the open request.
    FSharedResource.waitToWrite();
    try
    {
      TElSSHTunnelConnection conn = ssh2AddChannel(new TElSSHServerTunnelConnection(), null, data);
      conn.setInternalType(SBSSHConstants.SSH2_CONN_INTERNAL_TYPE_NONE);
      // Our window and packet size go out now. The peer's values arrive with message 91.
      ssh2SendPacket(ssh2Cat(ssh2Byte(SBSSHConstants.SSH2_MSG_CHANNEL_OPEN), ssh2Str("forwarded-tcpip"), SBBufferUtils.getByteArrayFromDWordBE(conn.getLocalChannel()),
          SBBufferUtils.getByteArrayFromDWordBE(conn.getLocalWindowSize()), SBBufferUtils.getByteArrayFromDWordBE(FMaxSSHPacketSize), ssh2Str(boundAddress), SBBufferUtils.getByteArrayFromDWordBE(boundPort),
          ssh2Str(originAddress), SBBufferUtils.getByteArrayFromDWordBE(originPort)));
    }
    finally
    {
      FSharedResource.done();
    }
  }

  // ----- channel output

  @Override
  protected void sendTunnelData(int tunnelIndex, byte[] data, int dataOffset, int dataLength)
  {
    // -1 means plain CHANNEL_DATA. The 1 below is extended data type 1, stderr.
    ssh2SendChannelData(tunnelIndex, -1, data, dataOffset, dataLength);
  }

  public final void sendTunnelExtendedData(int tunnelIndex, byte[] data, int dataOffset, int dataLength)
  {
    ssh2SendChannelData(tunnelIndex, 1, data, dataOffset, dataLength);
  }

  @Override
  protected void sendTunnelEOF(int tunnelID)
  {
    // 96 is CHANNEL_EOF.
    ssh2SendPacket(ssh2Cat(ssh2Byte(96), SBBufferUtils.getByteArrayFromDWordBE(tunnelID)));
  }

  @Override
  protected void sendTunnelSignal(int tunnelID, byte[] signal)
  {
    // A signal request with want-reply set to false.
    ssh2SendChannelRequest(tunnelID, "signal", false, SBSSHUtils.writeString(signal, false));
  }

  @Override
  protected void closeTunnel(TElSSHTunnelConnection tunnel, boolean force)
  {
    ssh2CloseChannel(tunnel, force);
  }

  @Override
  protected void connectTunnel(TElCustomSSHTunnel tunnel, TObject userData, TElCustomSSHTunnelParams params)
  {
    // The server does not open tunnels of this kind, so each request ends in an
    // unknown-channel-type error.
    doTunnelError(tunnel, SBSSHConstants.SSH_TUNNEL_ERROR_UNKNOWN_CHANNEL_TYPE, userData);
  }

  @Override
  protected void cancelTunnel(TElCustomSSHTunnel tunnel)
  {
    doTunnelError(tunnel, SBSSHConstants.SSH_TUNNEL_ERROR_UNKNOWN_CHANNEL_TYPE, null);
  }

  @Override
  protected void ssh2ChannelRemoved(TElSSHTunnelConnection conn)
  {
    // The session closes after its last channel goes, but only once authenticated and only if
    // FCloseIfNoActiveTunnels is set.
    if (FCloseIfNoActiveTunnels && FChannels.getCount() == 0 && FSSH2AuthenticationPassed && !FSSH2Closed)
      close(false);
  }

  // ----- properties

  public String getClientSoftwareName()
  {
    return FSSH2PeerSoftwareName;
  }

  public String getKexLines()
  {
    return FSSH2KexLines;
  }

  public TElStringList getAllowedSubsystems()
  {
    return FAllowedSubsystems;
  }

  public TElSSHCustomKeyStorage getKexKeyStorage()
  {
    return FKexKeyStorage;
  }

  public void setKexKeyStorage(TElSSHCustomKeyStorage value)
  {
    FKexKeyStorage = value;
  }

  public TSBSSHAuthOrder getSSHAuthOrder()
  {
    return FSSHAuthOrder;
  }

  public void setSSHAuthOrder(TSBSSHAuthOrder value)
  {
    FSSHAuthOrder = value;
  }

  public void setOnAuthAttempt(TSSHAuthAttemptEvent value) { value.fpcDeepCopy(FOnAuthAttempt); }
  public void setOnAuthFailed(TSSHAuthenticationFailedEvent value) { value.fpcDeepCopy(FOnAuthFailed); }
  public void setOnAuthSucceeded(TSSHAuthenticationSucceededEvent value) { value.fpcDeepCopy(FOnAuthSucceeded); }
  public void setOnAuthPassword(TSSHAuthPasswordEvent value) { value.fpcDeepCopy(FOnAuthPassword); }
  public void setOnAuthPublicKey(TSSHAuthPublicKeyEvent value) { value.fpcDeepCopy(FOnAuthPublicKey); }
  public void setOnAuthKeyboard(TSSHAuthKeyboardEvent value) { value.fpcDeepCopy(FOnAuthKeyboard); }
  public void setOnAuthKeyboardResponse(TSSHAuthKeyboardResponseEvent value) { value.fpcDeepCopy(FOnAuthKeyboardResponse); }
  public void setOnAuthBanner(TSSHAuthBannerEvent value) { value.fpcDeepCopy(FOnAuthBanner); }
  public void setOnAuthHostbased(TSSHAuthHostbasedEvent value) { value.fpcDeepCopy(FOnAuthHostbased); }
  public void setOnAuthPasswordChange(TSSHAuthPasswordChangeEvent value) { value.fpcDeepCopy(FOnAuthPasswordChange); }
  public void setOnFurtherAuthNeeded(TSSHFurtherAuthNeededEvent value) { value.fpcDeepCopy(FOnFurtherAuthNeeded); }
  public void setOnOpenShell(TSSHOpenShellEvent value) { value.fpcDeepCopy(FOnOpenShell); }
  public void setOnOpenCommand(TSSHOpenCommandEvent value) { value.fpcDeepCopy(FOnOpenCommand); }
  public void setOnOpenSubsystem(TSSHOpenSubsystemEvent value) { value.fpcDeepCopy(FOnOpenSubsystem); }
  public void setOnBeforeOpenClientForwarding(TSSHBeforeOpenClientForwardingEvent value) { value.fpcDeepCopy(FOnBeforeOpenClientForwarding); }
  public void setOnOpenClientForwarding(TSSHOpenClientForwardingEvent value) { value.fpcDeepCopy(FOnOpenClientForwarding); }
  public void setOnOpenServerForwarding(TSSHOpenServerForwardingEvent value) { value.fpcDeepCopy(FOnOpenServerForwarding); }
  public void setOnServerForwardingFailed(TSSHServerForwardingFailedEvent value) { value.fpcDeepCopy(FOnServerForwardingFailed); }
  public void setOnServerForwardingRequest(TSSHServerForwardingRequestEvent value) { value.fpcDeepCopy(FOnServerForwardingRequest); }
  public void setOnServerForwardingCancel(TSSHServerForwardingCancelEvent value) { value.fpcDeepCopy(FOnServerForwardingCancel); }
  public void setOnBeforeOpenShell(TSSHBeforeOpenShellEvent value) { value.fpcDeepCopy(FOnBeforeOpenShell); }
  public void setOnBeforeOpenSubsystem(TSSHBeforeOpenSubsystemEvent value) { value.fpcDeepCopy(FOnBeforeOpenSubsystem); }
  public void setOnBeforeOpenCommand(TSSHBeforeOpenCommandEvent value) { value.fpcDeepCopy(FOnBeforeOpenCommand); }
  public void setOnOpenSession(TSSHOpenSessionEvent value) { value.fpcDeepCopy(FOnOpenSession); }
  public void setOnSpecialMessageReceived(TSSHSpecialMessageEvent value) { value.fpcDeepCopy(FOnSpecialMessageReceived); }
  public void setOnBeforeOpenSession(TSSHBeforeOpenSessionEvent value) { value.fpcDeepCopy(FOnBeforeOpenSession); }
  public void setOnEnvironmentVariableReceived(TSSHEnvironmentVariableReceivedEvent value) { value.fpcDeepCopy(FOnEnvironmentVariableReceived); }
}
