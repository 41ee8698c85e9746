package obnorix.SSHCommon;

import java.util.Collections;

import org.freepascal.rtl.ShortstringClass;
import org.freepascal.rtl.TObject;
import org.freepascal.rtl.system;

import obnorix.Base.ArrayList;
import obnorix.Base.SBBaseClasses;
import obnorix.Base.SBBufferUtils;
import obnorix.Base.SBCryptoProvManager;
import obnorix.Base.SBDumper;
import obnorix.Base.SBMath;
import obnorix.Base.SBRandom;
import obnorix.Base.SBStrUtils;
import obnorix.Base.SBUtils;
import obnorix.Base.TElCPParameters;
import obnorix.Base.TElCustomCertStorage;
import obnorix.Base.TElCustomCryptoProvider;
import obnorix.Base.TElCustomCryptoProviderManager;
import obnorix.Base.TElHashFunction;
import obnorix.Base.TElOCSPResponseStorage;
import obnorix.Base.TElRC4SymmetricCrypto;
import obnorix.Base.TElSharedResource;
import obnorix.Base.TElSymmetricCrypto;
import obnorix.Base.TElSymmetricCryptoFactory;
import obnorix.Base.TElSymmetricKeyMaterial;
import obnorix.Base.TElX509Certificate;
import obnorix.Base.TLInt;
import obnorix.Base.TNotifyEvent;
import obnorix.Base.TPlConverter;
import obnorix.Base.TSBBaseObject;
import obnorix.Base.TSBBoolean;
import obnorix.Base.TSBDumperDetailLevel;
import obnorix.Base.TSBInteger;
import obnorix.Base.TSBObject;
import obnorix.Base.TSBSymmetricCipherPadding;
import obnorix.Base.TSBSymmetricCryptoMode;
import obnorix.Base.TSBString;
import obnorix.Base.TZlibContext;

/**
 * Abstract base: subclasses supply the tunnel operations declared abstract below and override the
 * empty ssh2 hooks (ssh2VersionReceived, ssh2SpecialMessage, ssh2KexStarted, ssh2KexDone,
 * ssh2HostKey, ssh2ChannelRemoved). As the auth handler container it keeps its handlers in
 * FAuthHandlers and returns itself from getControl.
 */
public abstract class TElSSHClass extends TSBBaseObject implements IElSSHAuthHandlerContainer
{
  /**
   * Starts at 3 in the constructor; in this class only getVersions and setVersions read or write
   * it, while the protocol version actually used is held in FVersion.
   */
  protected short FVersions;

  /**
   * True for every algorithm type isNewX509Algorithm accepts (21 to 36) and also for types 2 and
   * 3.
   */
  protected final boolean isX509Algorithm(int algorithm)
  {
    return isNewX509Algorithm(algorithm) || algorithm == 2 || algorithm == 3;
  }

  /**
   * Subclass hook that sends dataLength bytes of data, starting at dataOffset, on the tunnel with
   * the given index.
   */
  protected abstract void sendTunnelData(int tunnelIndex, byte[] data, int dataOffset, int dataLength);

  protected abstract void sendTunnelEOF(int tunnelID);

  protected abstract void sendTunnelSignal(int tunnelID, byte[] signal);

  /**
   * Does nothing in this class; a subclass that supports terminal size changes overrides it.
   */
  protected void sendTerminalResize(int tunnelID, int width, int height, int widthInPixels, int heightInPixels)
  {
  }

  /**
   * Subclass hook that closes a single channel; force is passed through for the subclass to
   * interpret.
   */
  protected abstract void closeTunnel(TElSSHTunnelConnection tunnel, boolean force);

  protected abstract void connectTunnel(TElCustomSSHTunnel tunnel, TObject userData, TElCustomSSHTunnelParams params);

  protected abstract void cancelTunnel(TElCustomSSHTunnel tunnel);

  /**
   * Live TElSSHTunnelConnection objects: ssh2AddChannel appends, ssh2RemoveChannel and
   * clearChannels take entries out, and ssh2FindChannel and ssh2FindRemoteChannel scan it
   * linearly.
   */
  protected ArrayList FChannels;

  /**
   * Handlers kept without duplicates by addAuthHandler and freed together with the list in
   * Destroy.
   */
  protected ArrayList FAuthHandlers;

  /**
   * Next local channel number: ssh2AddChannel hands it out and then increments it, and
   * ssh2ResetTransport sets it back to 0, so channels of one connection are numbered 0, 1, 2 and
   * so on.
   */
  protected int FLastChannelIndex;

  /**
   * Starts at -1 in the constructor; nothing else in this class changes it.
   */
  protected int FLastTunnelIndex;

  protected int FCurrentRSAAuth;

  /**
   * Set by doOpenConnection and cleared by doCloseConnection; getActive returns it.
   */
  protected boolean FActive;

  /**
   * Starts at 4 in the constructor and is otherwise only read and written through its accessors
   * here.
   */
  protected int FAuthenticationTypes;

  /**
   * True by default; this class only stores it for getCloseIfNoActiveTunnels.
   */
  protected boolean FCloseIfNoActiveTunnels;

  /**
   * Lock taken for writing around ssh2SendPacket, around input parsing in dataAvailable and around
   * the outgoing key switch in ssh2SendNewKeys; each acquire is paired with done in a finally
   * block, so an exception does not leave it held.
   */
  protected TElSharedResource FSharedResource;

  protected String FClientHostName;

  protected String FClientUserName;

  protected String FUserName;

  protected String FPassword;

  /**
   * Cipher for incoming packets; while it is null ssh2ProcessInput copies the bytes unchanged, and
   * ssh2HandleNewKeys fills it from FInputCrypto1.
   */
  protected TElSymmetricCrypto FInputCrypto;

  protected TElSymmetricKeyMaterial FInputKeyMaterial;

  /**
   * Cipher for outgoing packets; while it is null ssh2SendPacket sends plaintext, and
   * ssh2SendNewKeys fills it from FOutputCrypto1.
   */
  protected TElSymmetricCrypto FOutputCrypto;

  protected TElSymmetricKeyMaterial FOutputKeyMaterial;

  /**
   * Pending incoming cipher made by ssh2PrepareKeys; ssh2HandleNewKeys moves it into FInputCrypto
   * and clears it, and a NEWKEYS that arrives while it is null fails the connection.
   */
  protected TElSymmetricCrypto FInputCrypto1;

  protected TElSymmetricKeyMaterial FInputKeyMaterial1;

  /**
   * Pending outgoing cipher made by ssh2PrepareKeys and moved into FOutputCrypto by
   * ssh2SendNewKeys.
   */
  protected TElSymmetricCrypto FOutputCrypto1;

  protected TElSymmetricKeyMaterial FOutputKeyMaterial1;

  protected TElSSHCustomKeyStorage FKeyStorage;

  /**
   * Storage that doKeyValidate checks first with indexOf; a key found there is accepted without
   * asking the OnKeyValidate handler.
   */
  protected TElSSHCustomKeyStorage FTrustedKeys;

  /**
   * Passed to the string encode and decode helpers and copied onto each new channel by
   * ssh2AddChannel.
   */
  protected boolean FUseUTF8;

  /**
   * Empty when no remote charset is set; setRemoteCharset keeps it and the two converters below in
   * step.
   */
  protected String FRemoteCharset;

  /**
   * Exists together with FRemoteEncodingFromLocal: setRemoteCharset creates both or frees both,
   * and Destroy frees both when this one is set.
   */
  protected TPlConverter FRemoteEncodingToLocal;

  protected TPlConverter FRemoteEncodingFromLocal;

  /**
   * Created in the constructor so doKeyValidate always has an object to copy each received host
   * key into; getServerKey returns it.
   */
  protected TElSSHKey FServerKey;

  /**
   * Last code passed to doError; getErrorString turns it into text and ssh2ResetTransport sets it
   * back to 0.
   */
  protected int FLastError;

  /**
   * Level handed to the zlib compressor when outgoing compression starts; 6 unless changed.
   */
  protected int FCompressionLevel;

  protected boolean FUseCompression;

  /**
   * Tunnel list bound through setTunnelList, which points the list's FSSHClass back at this
   * object.
   */
  protected TElSSHTunnelList FTunnelList;

  /**
   * Grows by len on every doSend call, including bytes that still wait in an open batch.
   */
  protected long FTotalBytesSent;

  /**
   * Grows only by positive results of the OnReceive handler; bytes served from FInSpool are not
   * added.
   */
  protected long FTotalBytesReceived;

  /**
   * True from the moment this side sends KEXINIT until the peer's NEWKEYS is handled;
   * renegotiateCiphers does nothing while it is set.
   */
  protected boolean FKexActive;

  protected boolean FObfuscateHandshake;

  /**
   * Turned on once both extra stream ciphers below exist and turned off again when they are freed.
   */
  protected boolean FObfuscatePackets;

  /**
   * A password used to derive obfuscation key from.
   */
  protected String FObfuscationPassword;

  /**
   * Seed both extra keys are derived from: a server fills it with 16 fresh random bytes during
   * setup, while a client uses whatever value it already holds.
   */
  protected byte[] FObfuscationSeed;

  protected TElSymmetricCrypto FObfuscationInputCrypto;

  protected TElSymmetricKeyMaterial FObfuscationInputKey;

  protected TElSymmetricCrypto FObfuscationOutputCrypto;

  protected TElSymmetricKeyMaterial FObfuscationOutputKey;

  /**
   * Zero or negative turns batching off in both doSend and ssh2EndPacketBatch.
   */
  protected int FMaxPacketBatchSize;

  /**
   * True between ssh2BeginPacketBatch and the end or reset of the batch; doCloseConnection also
   * clears it.
   */
  protected boolean FBatchOpInProgress;

  /**
   * Builds an AEAD cipher object for algorithm constant 28708 in ChaCha20-Poly1305 mode with a
   * 16-byte tag and no padding. The factory is freed in every case, and an exception becomes a
   * null result only when the default exception handler declines to rethrow it.
   */
  protected final TElSymmetricCrypto ssh2GetChaCha20SymmetricCrypto()
  {
      // The factory only creates the cipher object, so it can be freed straight after; the object
      // returned does not depend on it staying alive.
      TElSymmetricCryptoFactory factory = new TElSymmetricCryptoFactory();
      TElSymmetricCrypto result;
      try
      {
          factory.setCryptoProviderManager(FCryptoProviderManager);
          try
          {
              result = factory.createInstance(28708, TSBSymmetricCryptoMode.cmAEADChaCha20Poly1305);
              result.setTagSize(16);

              if (result != null)
                  result.setPadding(TSBSymmetricCipherPadding.cpNone);
          }
          finally
          {
              { Object[] __temp_var__ = {factory}; SBUtils.freeAndNil(__temp_var__); factory = (TElSymmetricCryptoFactory) __temp_var__[0]; }
          }
      }
      catch (Exception e)
      {
          // The handler decides the outcome: true rethrows the original exception, false swallows
          // it and the method returns null.
          if (SBBaseClasses.defaultExceptionHandler(e, this.getInternalObjectID()))
              throw e;
          result = null;
      }
      return result;
  }

  /**
   * Turns a negotiated encryption index (0 to 36) into a fresh cipher object. Several indices
   * share one algorithm constant and differ only in mode, which is why 0 and 19, 1 and 20, 5 and
   * 18, 6 and 17, 7 and 16, 12 and 27, and 13 and 28 pair up as CBC and CTR forms, and 2 to 4 and
   * 8 to 10 pair with 21 to 23 and 24 to 26. Index 14 has no case and returns null, as does any
   * value outside the listed cases; ssh2MakeCrypto turns that null into an unsupported-cipher
   * error.
   */
  protected final TElSymmetricCrypto ssh2GetSymmetricCrypto(int algorithmType)
  {
      TElSymmetricCryptoFactory factory = new TElSymmetricCryptoFactory();
      TElSymmetricCrypto result;
      try
      {
          factory.setCryptoProviderManager(FCryptoProviderManager);
          try
          {
              switch (algorithmType)
              {
                  case 0:
                      result = factory.createInstance(28675, TSBSymmetricCryptoMode.cmCBC);
                      break;

                  case 1:
                      result = factory.createInstance(28688, TSBSymmetricCryptoMode.cmCBC);
                      break;

                  case 2:
                  case 3:
                  case 4:
                      result = factory.createInstance(28689, TSBSymmetricCryptoMode.cmCBC);
                      break;

                  case 5:
                      result = factory.createInstance(28679, TSBSymmetricCryptoMode.cmCBC);
                      break;

                  case 6:
                      result = factory.createInstance(28678, TSBSymmetricCryptoMode.cmCBC);
                      break;

                  case 7:
                      result = factory.createInstance(28677, TSBSymmetricCryptoMode.cmCBC);
                      break;

                  case 8:
                  case 9:
                  case 10:
                      result = factory.createInstance(28693, TSBSymmetricCryptoMode.cmCBC);
                      break;

                  // Case 11 creates algorithm constant 28673 in the default mode rather than a
                  // block mode.
                  case 11:
                      result = factory.createInstance(28673, TSBSymmetricCryptoMode.cmDefault);
                      break;

                  case 12:
                      result = factory.createInstance(28692, TSBSymmetricCryptoMode.cmCBC);
                      break;

                  case 13:
                      result = factory.createInstance(28691, TSBSymmetricCryptoMode.cmCBC);
                      break;

                  case 15:
                      result = factory.createInstance(28674, TSBSymmetricCryptoMode.cmCBC);
                      break;

                  case 16:
                      result = factory.createInstance(28677, TSBSymmetricCryptoMode.cmCTR);
                      break;

                  case 17:
                      result = factory.createInstance(28678, TSBSymmetricCryptoMode.cmCTR);
                      break;

                  case 18:
                      result = factory.createInstance(28679, TSBSymmetricCryptoMode.cmCTR);
                      break;

                  case 19:
                      result = factory.createInstance(28675, TSBSymmetricCryptoMode.cmCTR);
                      break;

                  case 20:
                      result = factory.createInstance(28688, TSBSymmetricCryptoMode.cmCTR);
                      break;

                  case 21:
                  case 22:
                  case 23:
                      result = factory.createInstance(28689, TSBSymmetricCryptoMode.cmCTR);
                      break;

                  case 24:
                  case 25:
                  case 26:
                      result = factory.createInstance(28693, TSBSymmetricCryptoMode.cmCTR);
                      break;

                  case 27:
                      result = factory.createInstance(28692, TSBSymmetricCryptoMode.cmCTR);
                      break;

                  case 28:
                      result = factory.createInstance(28691, TSBSymmetricCryptoMode.cmCTR);
                      break;

                  // Cases 29 and 30 build the same constant 28673 through TElRC4SymmetricCrypto
                  // directly, because only that class can be told to throw away the first 1536
                  // keystream bytes before use.
                  case 29:
                  case 30:
                      result = new TElRC4SymmetricCrypto(28673, TSBSymmetricCryptoMode.cmDefault, FCryptoProviderManager, null);
                      ((TElRC4SymmetricCrypto)result).setSkipKeystreamBytes(1536);
                      break;

                  // GCM cases need a 16-byte authentication tag; 31 and 33 share one algorithm
                  // constant, 32 and 34 another, matching the constants of the CBC and CTR pairs
                  // 7/16 and 5/18.
                  case 31:
                  case 33:
                      result = factory.createInstance(28677, TSBSymmetricCryptoMode.cmGCM);
                      result.setTagSize(16);
                      break;

                  case 32:
                  case 34:
                      result = factory.createInstance(28679, TSBSymmetricCryptoMode.cmGCM);
                      result.setTagSize(16);
                      break;

                  // The AEAD cases pass a second constant, 29462, the same value
                  // ssh2GetHMACAlgorithmConstant returns for MAC index 18.
                  case 35:
                  case 36:
                      result = factory.createInstance(28708, 29462, TSBSymmetricCryptoMode.cmAEADChaCha20Poly1305);
                      result.setTagSize(16);
                      break;

                  default:
                      result = null;
                      break;
              }

              // Padding is switched off for every cipher made here because ssh2SendPacket pads
              // each packet to the block size itself.
              if (result != null)
                  result.setPadding(TSBSymmetricCipherPadding.cpNone);
          }
          finally
          {
              { Object[] __temp_var__ = {factory}; SBUtils.freeAndNil(__temp_var__); factory = (TElSymmetricCryptoFactory) __temp_var__[0]; }
          }
      }
      catch (Exception e)
      {
          if (SBBaseClasses.defaultExceptionHandler(e, this.getInternalObjectID()))
              throw e;
          result = null;
      }
      return result;
  }

  /**
   * Passes len bytes of buffer to the OnSend handler, always as a fresh copy so the handler never
   * holds the caller's array. Outside a batch, or with batching off, each call goes out at once;
   * inside a batch the bytes gather in FBatchBuffer until the next piece would reach
   * FMaxPacketBatchSize. Example with a limit of 1000: pieces of 600 then 500 make 1100, so the
   * 600 go out and the 500 start a new batch; a single 1200-byte piece flushes the batch and then
   * goes out alone.
   */
  protected final void doSend(byte[] buffer, int len)
  {
      byte[] buf = new byte[0];
      try
      {
          if (SBDumper.Dumper != null)
              SBDumper.Dumper.getLevel().fpcOrdinal();

          // Sending directly is chosen when no batch is open or when the limit is zero or
          // negative.
          if (!FBatchOpInProgress || FMaxPacketBatchSize <= 0)
          {
              buf = (byte[]) (system.fpc_setlength_dynarr_generic(buf, new byte[len], false, true));
              SBBufferUtils.sbMove(buffer, 0, buf, 0, len);
              if (FOnSend.method.code != null)
                  FOnSend.invoke(this, buf);
          }
          else if (FBatchBufferLen + len >= FMaxPacketBatchSize)	// the packet will exceed the packet batching buffer
          {
              // first, send whatever we have in the buf
              buf = (byte[]) (system.fpc_setlength_dynarr_generic(buf, new byte[FBatchBufferLen], false, true));
              // Only the first FBatchBufferLen bytes of the batch buffer are valid, so only that
              // many are copied out.
              SBBufferUtils.sbMove(FBatchBuffer, 0, buf, 0, FBatchBufferLen);

              if (FOnSend.method.code != null)
                  FOnSend.invoke(this, buf);

              // The old batch is gone now; the incoming piece either goes out alone or becomes the
              // start of the next batch.
              FBatchBufferLen = 0;

              // next, send the packet itself if it is too large for a batch, or start a new batch with it
              if (FMaxPacketBatchSize <= len)
              {
                  buf = (byte[]) (system.fpc_setlength_dynarr_generic(buf, new byte[len], false, true));
                  SBBufferUtils.sbMove(buffer, 0, buf, 0, len);

                  if (FOnSend.method.code != null)
                      FOnSend.invoke(this, buf);
              }
              else
              {
                  // The batch buffer only ever grows here, through the SSH memory manager and with
                  // the buffer's current ownership flag.
                  if ((FBatchBuffer != null ? FBatchBuffer.length : 0) < len)
                  {
                      byte[][] __temp_var__ = {FBatchBuffer};
                      SBSSHCommon.sshMemoryManager().resizeArray(__temp_var__, len, FUseArrayManager);
                      FBatchBuffer = __temp_var__[0];
                  }
                  SBBufferUtils.sbMove(buffer, 0, FBatchBuffer, 0, len);
                  FBatchBufferLen = len;
              }
          }
          else
          {
              // Growing to exactly FBatchBufferLen + len is enough because the buffer is reused
              // for the whole batch.
              if ((FBatchBuffer != null ? FBatchBuffer.length : 0) < FBatchBufferLen + len)  // the existing buf is too small
              {
                  byte[][] __temp_var__ = {FBatchBuffer};
                  SBSSHCommon.sshMemoryManager().resizeArray(__temp_var__, FBatchBufferLen + len, FUseArrayManager);
                  FBatchBuffer = __temp_var__[0];
              }
              SBBufferUtils.sbMove(buffer, 0, FBatchBuffer, FBatchBufferLen, len);
              FBatchBufferLen += len;
          }

          // Counted when the bytes are accepted, so bytes still waiting in a batch are already
          // part of the total.
          FTotalBytesSent += len;

          // The two debug lines are built only when a dumper exists with a nonzero level.
          if (SBDumper.Dumper != null && SBDumper.Dumper.getLevel().fpcOrdinal() != 0)
          {
              String[] tmpS0 = new String[1];
              tmpS0[0] = "";
              system.fpc_unicodestr_concat(tmpS0, "Current bytes sent: ", SBStrUtils.intToStr(len));
              doDebug(tmpS0[0], 3);
              String[] tmpS1 = new String[1];
              tmpS1[0] = "";
              system.fpc_unicodestr_concat(tmpS1, "Total bytes sent since session start: ", SBStrUtils.intToStr(FTotalBytesSent));
              doDebug(tmpS1[0], 3);
          }
      }
      finally
      {
          { byte[][] __temp_var__ = {buf}; SBUtils.releaseArray(__temp_var__); }
      }
  }

  /**
   * Fills buffer[0] with up to count bytes and reports how many in result. Bytes held in FInSpool
   * are served first and the OnReceive handler is not asked at all while any remain. Example: a
   * spool of 10 bytes and count 4 gives result 4; the other 6 bytes slide to the front and the
   * spool shrinks to 6.
   */
  protected final void doReceive(byte[][] buffer, int count, TSBInteger result)
  {
    // Result starts at 0, so a missing OnReceive handler reads as nothing received.
    TSBInteger.assign(0).fpcDeepCopy(result);

    if ((FInSpool != null ? FInSpool.length : 0) <= 0)
    {
      if (FOnReceive.method.code != null)
      {
        FOnReceive.invoke(this, buffer[0], count, result);
        if (TSBInteger.greater(result, 0))
          FTotalBytesReceived = TSBInteger.assign_2(TSBInteger.plus((int)(FTotalBytesReceived), result));
      }
    }
    else
    {
      TSBInteger.assign((int)(SBUtils.min((long)(FInSpool != null ? FInSpool.length : 0), (long)(count)))).fpcDeepCopy(result);
      SBBufferUtils.sbMove(FInSpool, 0, buffer[0], 0, TSBInteger.assign(result));

      // The unread tail must move to the front before the spool is shortened, because setting the
      // length keeps the start of the array and drops its end.
      SBBufferUtils.sbMove(FInSpool, TSBInteger.assign(result), FInSpool, 0, TSBInteger.assign(TSBInteger.minus(FInSpool != null ? FInSpool.length : 0, result)));
      FInSpool = (byte[]) (system.fpc_setlength_dynarr_generic(FInSpool, new byte[TSBInteger.assign(TSBInteger.minus((FInSpool != null ? FInSpool.length : 0), result))], false, true));
    }

    if (SBDumper.Dumper != null)
        SBDumper.Dumper.getLevel().fpcOrdinal();

    if (SBDumper.Dumper != null && SBDumper.Dumper.getLevel().fpcOrdinal() != 0)
    {
        String[] tmpS0 = new String[1];
        tmpS0[0] = "";
        system.fpc_unicodestr_concat(tmpS0, "Current bytes received: ", SBStrUtils.intToStr(result.value));
        doDebug(tmpS0[0], 3);
        String[] tmpS1 = new String[1];
        tmpS1[0] = "";
        system.fpc_unicodestr_concat(tmpS1, "Total bytes received since session start: ", SBStrUtils.intToStr(FTotalBytesReceived));
        doDebug(tmpS1[0], 3);
    }
  }

  protected byte[] FInBufferHeader;

  protected int FInBufferNeeded;

  protected int FInBufferOffset;

  /**
   * Bytes doReceive hands out before it asks the OnReceive handler again; Destroy releases the
   * array.
   */
  protected byte[] FInSpool;

  /**
   * Empties FChannels except for connections with FLockFlag set: unlocked ones are removed,
   * detached from their tunnel and freed, while locked ones stay in the list marked dirty and are
   * only detached from their tunnel. The index moves on only past kept entries, because removeAt
   * shifts the next item into slot i.
   */
  protected final void clearChannels()
  {
    int i = 0;
    while (FChannels.getCount() > i)
    {
      TElSSHTunnelConnection conn = (TElSSHTunnelConnection)FChannels.getItem(i);
      if (conn != null)
      {
        if (!conn.FLockFlag)
        {
          FChannels.removeAt(i);
          if (conn.getTunnel() != null)
            conn.getTunnel().FConnections.remove(conn);

          { Object[] __temp_var__ = {conn}; SBUtils.freeAndNil(__temp_var__); conn = (TElSSHTunnelConnection) __temp_var__[0]; }
        }
        else
        {
          conn.FDirtyFlag = true;

          if (conn.getTunnel() != null)
            conn.getTunnel().FConnections.remove(conn);

          i++;
        }
      }
    }
  }

  /**
   * The force argument is not read; closing goes straight to doCloseConnection.
   */
  public void close(boolean force)
  {
    doCloseConnection();
  }

  /**
   * Ends any batch, marks the object inactive, drops unlocked channels and frees the current and
   * pending ciphers and key materials. OnCloseConnection fires last, so the handler already sees
   * getActive returning false.
   */
  protected void doCloseConnection()
  {
    FBatchOpInProgress = false;
    FActive = false;
    clearChannels();

    if (FInputCrypto != null)
      { Object[] __temp_var__ = {FInputCrypto}; SBUtils.freeAndNil(__temp_var__); FInputCrypto = (TElSymmetricCrypto) __temp_var__[0]; }
    if (FOutputCrypto != null)
      { Object[] __temp_var__ = {FOutputCrypto}; SBUtils.freeAndNil(__temp_var__); FOutputCrypto = (TElSymmetricCrypto) __temp_var__[0]; }
    if (FInputKeyMaterial != null)
      { Object[] __temp_var__ = {FInputKeyMaterial}; SBUtils.freeAndNil(__temp_var__); FInputKeyMaterial = (TElSymmetricKeyMaterial) __temp_var__[0]; }
    if (FOutputKeyMaterial != null)
      { Object[] __temp_var__ = {FOutputKeyMaterial}; SBUtils.freeAndNil(__temp_var__); FOutputKeyMaterial = (TElSymmetricKeyMaterial) __temp_var__[0]; }
    if (FInputCrypto1 != null)
      { Object[] __temp_var__ = {FInputCrypto1}; SBUtils.freeAndNil(__temp_var__); FInputCrypto1 = (TElSymmetricCrypto) __temp_var__[0]; }
    if (FOutputCrypto1 != null)
      { Object[] __temp_var__ = {FOutputCrypto1}; SBUtils.freeAndNil(__temp_var__); FOutputCrypto1 = (TElSymmetricCrypto) __temp_var__[0]; }
    if (FInputKeyMaterial1 != null)
      { Object[] __temp_var__ = {FInputKeyMaterial1}; SBUtils.freeAndNil(__temp_var__); FInputKeyMaterial1 = (TElSymmetricKeyMaterial) __temp_var__[0]; }
    if (FOutputKeyMaterial1 != null)
      { Object[] __temp_var__ = {FOutputKeyMaterial1}; SBUtils.freeAndNil(__temp_var__); FOutputKeyMaterial1 = (TElSymmetricKeyMaterial) __temp_var__[0]; }

    if (FOnCloseConnection.method.code != null)
      FOnCloseConnection.invoke(this);
  }

  /**
   * FActive is set before the handler runs, so OnOpenConnection already sees getActive returning
   * true.
   */
  protected void doOpenConnection()
  {
    FActive = true;
    if (FOnOpenConnection.method.code != null)
      FOnOpenConnection.invoke(this);
  }

  /**
   * True for 21 to 36 inclusive: the three values listed first and the range 24 to 36 together
   * form one run.
   */
  protected final boolean isNewX509Algorithm(int algorithmType)
  {
    return (algorithmType == 21) ||
      (algorithmType == 22) ||
      (algorithmType == 23) ||
      ((algorithmType >= 24) &&
      (algorithmType <= 36));
  }

  /**
   * True for algorithm types 17 to 21 inclusive.
   */
  protected final boolean ecdsaCheckAlgorithm(int algorithmType)
  {
    return algorithmType == 21 || algorithmType == 17 ||
        algorithmType == 18 || algorithmType == 19 ||
        algorithmType == 20;
  }

  /**
   * Example: curve ID 0 gives 24 and curve ID 12 gives 36; any other ID, negative ones included,
   * throws.
   */
  protected final int sshCurveIDToAlgID(int curveId)
  {
    // curve IDs 0..12 map onto algorithm IDs 24..36
    if (curveId >= 0 && curveId <= 12)
        return curveId + 24;

    throw new EElSSHError("Unsupported ECDSA curve");
  }

  /**
   * Serialises a certificate chain and OCSP responses: a big-endian 32-bit certificate count, the
   * key's own certificate and then each certificate of the cert storage as SSH strings, then a
   * 32-bit OCSP response count and each response as an SSH string. Example: a storage with 2
   * certificates and no OCSP storage gives count 3, three strings, then count 0.
   * key.getCertificate() is dereferenced, so the key must carry a certificate.
   */
  protected final byte[] saveCertsAndOCSPs(TElSSHKey key)
  {
      TSBInteger len = new TSBInteger();
      byte[] buf = new byte[0];

      // The count includes the key's own certificate, so a missing storage still gives 1.
      byte[] result = (getCertStorage() == null) ? SBBufferUtils.getByteArrayFromDWordBE(1) : SBBufferUtils.getByteArrayFromDWordBE(getCertStorage().getCount() + 1);
      byte[] tmp = SBSSHUtils.writeString(key.getCertificate().getCertificateBinary(), false);
      result = SBBufferUtils.sbConcatArrays(result, tmp);
      { byte[][] __temp_var__ = {tmp}; SBUtils.releaseArray(__temp_var__); }

      if (getCertStorage() != null)
      {
          for (int i = 0, stop = getCertStorage().getCount()-1; i <= stop; i++)
          {
              tmp = SBSSHUtils.writeString(getCertStorage().getCertificate(i).getCertificateBinary(), false);
              result = SBBufferUtils.sbConcatArrays(result, tmp);
              { byte[][] __temp_var__ = {tmp}; SBUtils.releaseArray(__temp_var__); }
          }
      }

      if (getOCSPStorage() == null)
          tmp = SBBufferUtils.getByteArrayFromDWordBE(0);
      else
          tmp = SBBufferUtils.getByteArrayFromDWordBE(getOCSPStorage().getCount());

      result = SBBufferUtils.sbConcatArrays(result, tmp);
      { byte[][] __temp_var__ = {tmp}; SBUtils.releaseArray(__temp_var__); }

      if (getOCSPStorage() != null)
      {
          for (int i = 0, stop = getOCSPStorage().getCount()-1; i <= stop; i++)
          {
              // the first save call only reports the required size
              TSBInteger.assign(0).fpcDeepCopy(len);
              tmp = (byte[]) (system.fpc_setlength_dynarr_generic(buf, new byte[TSBInteger.assign(len)], false, true));
              getOCSPStorage().getResponse(i).save(tmp, 0, len);

              tmp = (byte[]) (system.fpc_setlength_dynarr_generic(tmp, new byte[TSBInteger.assign(len)], false, true));
              // The second save writes the response into an array of the size the first call
              // reported; the array is then cut to the final len before being framed as an SSH
              // string.
              getOCSPStorage().getResponse(i).save(tmp, 0, len);

              tmp = (byte[]) (system.fpc_setlength_dynarr_generic(tmp, new byte[TSBInteger.assign(len)], false, true));

              byte[] resp = SBSSHUtils.writeString(tmp, false);

              result = SBBufferUtils.sbConcatArrays(result, resp);
              byte[][] respRef = {resp};
              byte[][] tmpRef = {tmp};
              SBUtils.releaseArrays(respRef, tmpRef);
              buf = tmpRef[0];
          }
      }

      return result;
  }

  /**
   * Passes raw data to the OnDataDebug handler when one is set.
   */
  protected final void doDataDebug(byte[] pData)
  {
      if (FOnDataDebug.method.code != null)
          FOnDataDebug.invoke(this, pData);
  }

  /**
   * Empty hook for subclasses that react to a tunnel connection opening.
   */
  protected void doTunnelOpen(TElSSHTunnelConnection pTunnel)
  {
  }

  /**
   * Forwards the error to the tunnel so that the tunnel's own error handling runs.
   */
  protected void doTunnelError(TElCustomSSHTunnel pTunnel, int errorCode, TObject errorData)
  {
      pTunnel.doError(errorCode, errorData);
  }

  /**
   * The code is stored before OnError fires, so the handler can already read it through
   * getErrorString.
   */
  protected final void doError(int errorCode)
  {
      FLastError = errorCode;
      if (FOnError.method.code != null)
          FOnError.invoke(this, errorCode);
  }

  protected final void doAuthenticationFailed(int authenticationType)
  {
      if (FOnAuthenticationFailed.method.code != null)
          FOnAuthenticationFailed.invoke(this, authenticationType);
  }

  protected final void doAuthenticationStart(int authenticationType)
  {
      if (FOnAuthenticationStart.method.code != null)
          FOnAuthenticationStart.invoke(this, authenticationType);
  }

  protected final void doAuthenticationAttempt(int authenticationType, TObject state)
  {
      if (FOnAuthenticationAttempt.method.code != null)
          FOnAuthenticationAttempt.invoke(this, authenticationType, state);
  }

  /**
   * Decides whether a server host key is acceptable and reports it through valid. The key is first
   * copied into FServerKey, so getServerKey shows it even when it is rejected. A match in
   * FTrustedKeys sets valid to true and ends the check; otherwise OnKeyValidate decides, starting
   * from whatever valid held on entry (ssh2HandleKex passes true). With neither a handler nor a
   * trusted-key storage an EElSSHError is thrown; with a storage but no handler, a key not found
   * leaves valid false.
   */
  protected final void doKeyValidate(TElSSHKey pNewServerKey, TSBBoolean valid)
  {
    {
        // copy writes through a reference holder, so the copied key is read back from the holder
        // instead of from FServerKey.
        TSBObject __temp_var__ = new TSBObject();
        TSBObject.assign((Object)(FServerKey)).fpcDeepCopy(__temp_var__);
        pNewServerKey.copy(__temp_var__);
        FServerKey = (TElSSHKey)__temp_var__.value;
    }
    if (FTrustedKeys != null)
    {
        TSBBoolean.assign((FTrustedKeys.indexOf(pNewServerKey) >= 0)).fpcDeepCopy(valid);
        if (TSBBoolean.assign(valid))
          return;
    }

    if (FOnKeyValidate.method.code != null)
    {
        FOnKeyValidate.invoke(this, pNewServerKey, valid);
    }
    else
    {
      if (FTrustedKeys == null)
        throw new EElSSHError("Key validation handler is not assigned. Please handle the OnKeyValidate event and implement proper key validation code there.");
    }
  }

  /**
   * Writes msg at trace level to the global dumper when one exists with a nonzero level; varLevel
   * is not used.
   */
  protected final void doDebug(String msg, int varLevel)
  {
      if (SBDumper.Dumper != null && SBDumper.Dumper.getLevel().fpcOrdinal() != 0)
          SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlTrace, this.getInternalObjectID(), "SSH", "", "", "DoDebug", msg);
  }

  /**
   * valid is set to true before the handler runs, so without a handler every certificate set is
   * accepted and with one the handler's answer stands.
   */
  protected final void doCertificateValidate(TElCustomCertStorage certStorage, TElOCSPResponseStorage ocspStorage, TSBBoolean valid)
  {
      TSBBoolean.assign(true).fpcDeepCopy(valid);

      if (FOnCertificateValidate.method.code != null)
          FOnCertificateValidate.invoke(this, certStorage, ocspStorage, valid);
  }

  /**
   * Allocated as 16 bytes in the constructor; ssh2SendKexInit draws its own cookie and does not
   * read this.
   */
  protected byte[] FClientCookie;

  protected byte[] FServerCookie;

  /**
   * Enabled flag per encryption index, 37 entries (0 to 36); ssh2SendKexInit and
   * sortAlgorithmsByPriority read it.
   */
  protected boolean[] FEncryptionAlgorithms;

  /**
   * Enabled flag per compression index, 3 entries (0 to 2).
   */
  protected boolean[] FCompressionAlgorithms;

  /**
   * Enabled flag per MAC index, 21 entries (0 to 20).
   */
  protected boolean[] FMACAlgorithms;

  /**
   * Negotiated key exchange index set by ssh2HandleKexInit; it selects the hash, the key pair and
   * the shared secret paths of the exchange.
   */
  protected short FKexAlgorithm;

  /**
   * Enabled flag per key exchange index, 29 entries (0 to 28).
   */
  protected boolean[] FKexAlgorithms;

  /**
   * Negotiated host key algorithm index set by ssh2HandleKexInit; it decides which signature
   * ssh2Sign makes and ssh2Verify expects.
   */
  protected short FPublicKeyAlgorithm;

  /**
   * Enabled flag per public key index, 41 entries (0 to 40).
   */
  protected boolean[] FPublicKeyAlgorithms;

  /**
   * Priority per encryption index; in ssh2AlgList a higher value sorts earlier in the KEXINIT
   * lists.
   */
  protected int[] FEncryptionAlgorithmPriorities;

  protected int[] FCompressionAlgorithmPriorities;

  protected int[] FMACAlgorithmPriorities;

  protected int[] FKexAlgorithmPriorities;

  protected int[] FPublicKeyAlgorithmPriorities;

  /**
   * CS fields hold the client-to-server choice and SC fields the server-to-client one; each side
   * reads the pair matching its role through FSSH2IsServer.
   */
  protected short FCompressionAlgorithmCS;

  protected short FCompressionAlgorithmSC;

  protected short FEncryptionAlgorithmCS;

  protected short FEncryptionAlgorithmSC;

  protected short FMacAlgorithmCS;

  protected short FMacAlgorithmSC;

  protected byte[] FPreDecryptedBuf;

  /**
   * Tells whether the five large buffers are owned by the SSH memory manager; setUseArrayManager
   * moves them when it changes and Destroy releases them with the same flag.
   */
  protected boolean FUseArrayManager;

  protected byte[] FOutBuffer;

  /**
   * 263168 bytes from the constructor, released in Destroy through the memory manager.
   */
  protected byte[] FInBuffer;

  /**
   * dataAvailable passes this array and its full length to doReceive, so one read takes at most
   * 263168 bytes.
   */
  protected byte[] FRecvBuffer;

  protected byte[] FTmpBuffer;

  protected int FInBufferIndex;

  protected int FInBufferDeobfuscatedBytes;

  /**
   * Holds the open batch; only its first FBatchBufferLen bytes are meaningful and the rest is left
   * over from earlier batches.
   */
  protected byte[] FBatchBuffer;

  protected int FBatchBufferLen;

  protected TDHParams FDHParams;

  protected TECDHParams FECDHParams;

  protected TC25519Params FC25519Params;

  protected TC448Params FC448Params;

  protected THandshakeParams FHandshakeParams;

  protected TSSH2Params FSSH2Params;

  /**
   * When true, ssh2SendKexInit moves a leading "none" compression entry to the end of the list so
   * a compressing method is offered first.
   */
  protected boolean FRequestCompression;

  /**
   * Text placed after "SSH-2.0-" in the identification line; null or empty falls back to a
   * built-in name.
   */
  protected String FSoftwareName;

  protected int FPaddingSize;

  protected int FSSH2ServerLastMessage;

  protected int FSSH2ClientLastMessage;

  /**
   * Sequence number of packets the server side sends: a server increments it in ssh2SendPacket, a
   * client increments it for each packet read, and it feeds the MAC. Both counters wrap as Java
   * ints.
   */
  protected int FSSH2ServerSequenceNumber;

  protected int FSSH2ClientSequenceNumber;

  protected int FSSH2LastKeyIndex;

  protected int FSSH2EnabledAuthTypes;

  protected int FSSH2LastUserauthMethod;

  protected byte[] FSSH2UserauthAlgName;

  protected byte[] FSSH2UserauthKeyBlob;

  protected byte[] FSSH2UserauthServerAlgs;

  protected TSSHReceiveState FReceiveState;

  protected TSSH1State FSSH2State;

  /**
   * Read when a NEWKEYS decides whether delayed zlib starts, and when ssh2HandleNewKeys decides
   * whether this exchange was the first; ssh2ResetTransport sets it to false.
   */
  protected boolean FSSH2AuthenticationPassed;

  /**
   * Replaced by a fresh context in ssh2ResetTransport and initialised only when outgoing
   * compression starts.
   */
  protected TZlibContext FSSH2CompressionCtx;

  protected TZlibContext FSSH2DecompressionCtx;

  /**
   * Enabled compression algorithms sorted by priority.
   */
  protected int[] FSortedCompressionAlgorithms;

  /**
   * sortAlgorithmsByPriority fills it with exactly the same order as FSortedCompressionAlgorithms.
   */
  protected int[] FSortedRevCompressionAlgorithms;

  /**
   * Enabled encryption algorithms sorted by priority.
   */
  protected int[] FSortedEncryptionAlgorithms;

  /**
   * sortAlgorithmsByPriority fills it with exactly the same order as FSortedEncryptionAlgorithms.
   */
  protected int[] FSortedRevEncryptionAlgorithms;

  /**
   * Enabled MAC algorithms sorted by priority.
   */
  protected int[] FSortedMacAlgorithms;

  /**
   * sortAlgorithmsByPriority fills it with exactly the same order as FSortedMacAlgorithms.
   */
  protected int[] FSortedRevMacAlgorithms;

  /**
   * Enabled key exchange indices in the order sortAlgorithmsByPriority gives; these are not
   * checked against the crypto provider.
   */
  protected int[] FSortedKexAlgorithms;

  protected int[] FSortedPublicKeyAlgorithms;

  /**
   * ssh2ResetTransport sets it to 2.
   */
  protected short FVersion;

  protected int FLastAuthMask;

  protected int FLastKeyIndex;

  /**
   * Size of the agreed exchange in bits: 256 for X25519, the curve's field size for ECDH, 1024 for
   * the fixed group constant SSH_KEX_DH_GROUP and 2048 for other groups, replaced by the chosen
   * group's size in a group exchange.
   */
  protected int FKexBits;

  protected byte[] FServerNewLine;

  /**
   * Only stored; debug output here is gated by the dumper's own level, not by this value.
   */
  protected int FDebugLevel;

  protected TElCustomCertStorage FCertStorage;

  protected TElOCSPResponseStorage FOCSPStorage;

  protected TElCustomCryptoProviderManager FCryptoProviderManager;

  protected TElX509Certificate FPeerCert;

  /**
   * Default compression order: a permutation of 0 to 2 built by defaultPriorityOrder, most
   * preferred first.
   */
  static int[] defaultCaPriorities = new int[3];

  /**
   * Default encryption order over all 37 indices.
   */
  static int[] defaultEaPriorities = new int[37];

  /**
   * Default key exchange order over all 29 indices.
   */
  static int[] defaultKexPriorities = new int[29];

  /**
   * Default MAC order over all 21 indices.
   */
  static int[] defaultMaPriorities = new int[21];

  /**
   * Default public key order over all 41 indices.
   */
  static int[] defaultPkPriorities = new int[41];

  /**
   * Base that adjustAlgorithmPriorities adds to; initTypedConsts sets it to 10, so the last entry
   * of each default list gets 10.
   */
  static int lowestDefinitePriority;

  /**
   * Handler invoked with the data the component sends.
   */
  protected TSSHSendEvent FOnSend;

  /**
   * Handler invoked when the component needs to read data; the number of bytes read
   * is returned in the Result parameter.
   */
  protected TSSHReceiveEvent FOnReceive;

  /**
   * Handler invoked when the connection becomes active.
   */
  protected TSSHOpenConnectionEvent FOnOpenConnection;

  /**
   * Handler invoked when the connection is closed.
   */
  protected TSSHCloseConnectionEvent FOnCloseConnection;

  /**
   * Handler that receives raw data chunks for debugging.
   */
  protected TSSHDataEvent FOnDataDebug;

  /**
   * Handler invoked when a protocol-level error happens.
   */
  protected TSSHErrorEvent FOnError;

  /**
   * Handler invoked to validate the server key when the key is not found among the trusted keys.
   */
  protected TSSHKeyValidateEvent FOnKeyValidate;

  /**
   * This class only stores and hands out this handler; nothing here fires it.
   */
  protected TNotifyEvent FOnAuthenticationSuccess;

  protected TSSHAuthenticationFailedEvent FOnAuthenticationFailed;

  protected TSSHAuthenticationKeyboardEvent FOnAuthenticationKeyboard;

  protected TSSHAuthenticationStartEvent FOnAuthenticationStart;

  protected TSSHAuthenticationAttemptEvent FOnAuthenticationAttempt;

  /**
   * Handler invoked to validate received certificates and OCSP responses.
   */
  protected TSSHCertificateValidateEvent FOnCertificateValidate;

  protected TSSHBannerEvent FOnBanner;

  protected TNotifyEvent FOnCiphersNegotiated;

  /**
   * Invoked by ssh2HandleKexInit with the peer's ten name-lists in a string list.
   */
  protected TSSHKexInitReceivedEvent FOnKexInitReceived;

  protected TSSHDebugEvent FOnDebug;

  public void setDebugLevel(int level)
  {
      FDebugLevel = level;
  }

  public int getDebugLevel()
  {
      return FDebugLevel;
  }

  public final TElCustomCertStorage getCertStorage()
  {
      return FCertStorage;
  }

  public final void setCertStorage(TElCustomCertStorage value)
  {
      FCertStorage = value;
  }

  public final TElOCSPResponseStorage getOCSPStorage()
  {
      return FOCSPStorage;
  }

  public final void setOCSPStorage(TElOCSPResponseStorage value)
  {
      FOCSPStorage = value;
  }

  /**
   * Contains the object's enabled authentication types.
   */
  public void setAuthenticationTypes(int value)
  {
      FAuthenticationTypes = value;
  }

  public int getAuthenticationTypes()
  {
      return FAuthenticationTypes;
  }

  /**
   * Determines whether the connection should be closed if no active tunnels exist.
   */
  public void setCloseIfNoActiveTunnels(boolean value)
  {
      FCloseIfNoActiveTunnels = value;
  }

  public boolean getCloseIfNoActiveTunnels()
  {
      return FCloseIfNoActiveTunnels;
  }

  public final void setCryptoProviderManager(TElCustomCryptoProviderManager value)
  {
      FCryptoProviderManager = value;
  }

  /**
   * Contains the object's assigned cryptographic provider manager. If it is not
   * assigned, the default manager is used.
   */
  public TElCustomCryptoProviderManager getCryptoProviderManager()
  {
      return FCryptoProviderManager;
  }

  public final short getKexAlgorithmValue()
  {
      return FKexAlgorithm;
  }

  public final short getPublicKeyAlgorithmValue()
  {
      return FPublicKeyAlgorithm;
  }

  /**
   * Indicates whether the connection is active.
   */
  public boolean getActive()
  {
      return FActive;
  }

  public final TElSSHCustomKeyStorage getKeyStorage()
  {
      return FKeyStorage;
  }

  public final void setKeyStorage(TElSSHCustomKeyStorage value)
  {
      FKeyStorage = value;
  }

  /**
   * Storage of trusted keys. A key found in it is accepted without
   * invoking the OnKeyValidate handler.
   */
  public void setTrustedKeys(TElSSHCustomKeyStorage value)
  {
      if (FTrustedKeys != value)
          FTrustedKeys = value;
  }

  public TElSSHCustomKeyStorage getTrustedKeys()
  {
      return FTrustedKeys;
  }

  /**
   * Enables obfuscation of the handshake. Disabled by default.
   */
  public void setObfuscateHandshake(boolean value)
  {
      FObfuscateHandshake = value;
  }

  public boolean getObfuscateHandshake()
  {
      return FObfuscateHandshake;
  }

  public void setObfuscationPassword(String value)
  {
      FObfuscationPassword = value;
  }

  public String getObfuscationPassword()
  {
      return FObfuscationPassword;
  }

  /**
   * Specifies the maximum size of data collected between ssh2BeginPacketBatch and
   * ssh2EndPacketBatch before it is passed to the OnSend handler.
   * 0 (the default) disables batching.
   */
  public void setMaxPacketBatchSize(int value)
  {
      if (FMaxPacketBatchSize != value)
          FMaxPacketBatchSize = value;
  }

  public int getMaxPacketBatchSize()
  {
      return FMaxPacketBatchSize;
  }

  /**
   * The negotiated key exchange algorithm.
   */
  public final short getKexAlgorithm()
  {
      // Returns the negotiated value; the overload that takes a short reads an enabled flag
      // instead.
      return getKexAlgorithmValue();
  }

  /**
   * The negotiated public key algorithm.
   */
  public final short getPublicKeyAlgorithm()
  {
      // Returns the negotiated value; the overload that takes a short reads an enabled flag
      // instead.
      return getPublicKeyAlgorithmValue();
  }

  public short getEncryptionAlgorithmClientToServer()
  {
      return FEncryptionAlgorithmCS;
  }

  public short getEncryptionAlgorithmServerToClient()
  {
      return FEncryptionAlgorithmSC;
  }

  public short getCompressionAlgorithmClientToServer()
  {
      return FCompressionAlgorithmCS;
  }

  public short getCompressionAlgorithmServerToClient()
  {
      return FCompressionAlgorithmSC;
  }

  public short getMacAlgorithmClientToServer()
  {
      return FMacAlgorithmCS;
  }

  public short getMacAlgorithmServerToClient()
  {
      return FMacAlgorithmSC;
  }

  /**
   * Whether the given encryption algorithm is enabled.
   */
  public final boolean getEncryptionAlgorithm(short algorithm)
  {
      // Indexes straight into the array, so values outside 0 to 36 throw
      // ArrayIndexOutOfBoundsException.
      return FEncryptionAlgorithms[algorithm];
  }

  /**
   * Whether the given compression algorithm is enabled.
   */
  public final boolean getCompressionAlgorithm(short algorithm)
  {
      // Valid indices are 0 to 2; others throw ArrayIndexOutOfBoundsException.
      return FCompressionAlgorithms[algorithm];
  }

  /**
   * Whether the given MAC algorithm is enabled.
   */
  public final boolean getMACAlgorithm(short algorithm)
  {
      // Valid indices are 0 to 20; others throw ArrayIndexOutOfBoundsException.
      return FMACAlgorithms[algorithm];
  }

  /**
   * Takes effect with the next KEXINIT this side builds, because ssh2SendKexInit reads the flags
   * at that moment.
   */
  public final void setEncryptionAlgorithm(short algorithm, boolean value)
  {
      FEncryptionAlgorithms[algorithm] = value;
  }

  public final void setCompressionAlgorithm(short algorithm, boolean value)
  {
      FCompressionAlgorithms[algorithm] = value;
  }

  public final void setMACAlgorithm(short algorithm, boolean value)
  {
      FMACAlgorithms[algorithm] = value;
  }

  /**
   * Whether the given key exchange algorithm is enabled.
   */
  public final boolean getKexAlgorithm(short algorithm)
  {
      // Valid indices are 0 to 28; others throw ArrayIndexOutOfBoundsException.
      return FKexAlgorithms[algorithm];
  }

  public final void setKexAlgorithm(short algorithm, boolean value)
  {
      FKexAlgorithms[algorithm] = value;
  }

  /**
   * Whether the given public key algorithm is enabled.
   */
  public final boolean getPublicKeyAlgorithm(short algorithm)
  {
      // Valid indices are 0 to 40; others throw ArrayIndexOutOfBoundsException.
      return FPublicKeyAlgorithms[algorithm];
  }

  public final void setPublicKeyAlgorithm(short algorithm, boolean value)
  {
      FPublicKeyAlgorithms[algorithm] = value;
  }

  /**
   * The plural-named priority accessors only forward to the singular ones and read and write the
   * same arrays.
   */
  public final int getEncryptionAlgorithmPriorities(short algorithm)
  {
      return getEncryptionAlgorithmPriority(algorithm);
  }

  public final int getCompressionAlgorithmPriorities(short algorithm)
  {
      return getCompressionAlgorithmPriority(algorithm);
  }

  public final int getMacAlgorithmPriorities(short algorithm)
  {
      return getMACAlgorithmPriority(algorithm);
  }

  public final int getEncryptionAlgorithmPriority(short algorithm)
  {
      return FEncryptionAlgorithmPriorities[algorithm];
  }

  public final int getCompressionAlgorithmPriority(short algorithm)
  {
      return FCompressionAlgorithmPriorities[algorithm];
  }

  public final int getMACAlgorithmPriority(short algorithm)
  {
      return FMACAlgorithmPriorities[algorithm];
  }

  public final void setEncryptionAlgorithmPriorities(short algorithm, int value)
  {
      setEncryptionAlgorithmPriority(algorithm, value);
  }

  public final void setCompressionAlgorithmPriorities(short algorithm, int value)
  {
      setCompressionAlgorithmPriority(algorithm, value);
  }

  public final void setMacAlgorithmPriorities(short algorithm, int value)
  {
      setMACAlgorithmPriority(algorithm, value);
  }

  /**
   * A higher value moves the algorithm earlier in the KEXINIT list, and equal values keep the
   * order of the implemented list.
   */
  public final void setEncryptionAlgorithmPriority(short algorithm, int value)
  {
      FEncryptionAlgorithmPriorities[algorithm] = value;
  }

  public final void setCompressionAlgorithmPriority(short algorithm, int value)
  {
      FCompressionAlgorithmPriorities[algorithm] = value;
  }

  public final void setMACAlgorithmPriority(short algorithm, int value)
  {
      FMACAlgorithmPriorities[algorithm] = value;
  }

  public final int getKexAlgorithmPriorities(short algorithm)
  {
      return getKexAlgorithmPriority(algorithm);
  }

  public final void setKexAlgorithmPriorities(short algorithm, int value)
  {
      setKexAlgorithmPriority(algorithm, value);
  }

  public final int getPublicKeyAlgorithmPriorities(short algorithm)
  {
      return getPublicKeyAlgorithmPriority(algorithm);
  }

  public final void setPublicKeyAlgorithmPriorities(short algorithm, int value)
  {
      setPublicKeyAlgorithmPriority(algorithm, value);
  }

  public final int getKexAlgorithmPriority(short algorithm)
  {
      return FKexAlgorithmPriorities[algorithm];
  }

  public final void setKexAlgorithmPriority(short algorithm, int value)
  {
      FKexAlgorithmPriorities[algorithm] = value;
  }

  public final int getPublicKeyAlgorithmPriority(short algorithm)
  {
      return FPublicKeyAlgorithmPriorities[algorithm];
  }

  public final void setPublicKeyAlgorithmPriority(short algorithm, int value)
  {
      FPublicKeyAlgorithmPriorities[algorithm] = value;
  }

  /**
   * Asks the owner's crypto provider manager, or the global default manager when none is assigned,
   * whether algID is available in the given mode.
   */
  public static final boolean isSortAlgorithmSupported($SBSSHCommon$$_fpc_nestedvars$842 sortRef, int algID, int mode)
  {
      if (sortRef.owner.FCryptoProviderManager != null)
      return sortRef.owner.FCryptoProviderManager.isAlgorithmSupported(algID, mode);
      else
      return SBCryptoProvManager.defaultCryptoProviderManager().isAlgorithmSupported(algID, mode);
  }

  /**
   * Rebuilds the sorted index arrays of every algorithm family. An index is kept when it is
   * enabled and, for ciphers, MACs and public keys, when the provider supports the algorithm its
   * conversion table maps it to; compression and key exchange entries only need to be enabled. The
   * order is whatever TSSHCipherSortFuncClass gives for the stored priorities, and each helper
   * object is freed once its index is copied.
   */
  protected final void sortAlgorithmsByPriority()
  {
      $SBSSHCommon$$_fpc_nestedvars$842 sortRef = new $SBSSHCommon$$_fpc_nestedvars$842();
      sortRef.owner = this;

      ArrayList lst = new ArrayList();

      try
      {
          // Ciphers are checked with the mode from the mode conversion table, so a CBC entry and a
          // CTR entry of one algorithm can be kept or dropped independently.
          for (int i = 0; i <= 36; i++)
              if (sortRef.owner.getEncryptionAlgorithm((short)i) && isSortAlgorithmSupported(sortRef, SBSSHConstants.SSH2CipherConversionTable[i], SBSSHConstants.SSH2CipherModeConversionTable[i]))
                  lst.add_2(new TElSSHCipherSortHelper(i, sortRef.owner.FEncryptionAlgorithmPriorities[i]));
          Collections.sort(lst, new TSSHCipherSortFuncClass());
          // The length expression reduces to the number of kept entries; with none kept the arrays
          // become empty.
          sortRef.owner.FSortedEncryptionAlgorithms = (int[]) (system.fpc_setlength_dynarr_generic(sortRef.owner.FSortedEncryptionAlgorithms, new int[( ((lst.getCount() - 1)-(0)+1))], false, true));
          sortRef.owner.FSortedRevEncryptionAlgorithms = (int[]) (system.fpc_setlength_dynarr_generic(sortRef.owner.FSortedRevEncryptionAlgorithms, new int[( ((lst.getCount() - 1)-(0)+1))], false, true));

          for (int i = 0, stop = lst.getCount()-1; i <= stop; i++)
          {
              sortRef.owner.FSortedEncryptionAlgorithms[i] = ((TElSSHCipherSortHelper)lst.getItem(i)).FIndex;
              sortRef.owner.FSortedRevEncryptionAlgorithms[i] = ((TElSSHCipherSortHelper)lst.getItem(i)).FIndex;
              ((TElSSHCipherSortHelper)lst.getItem(i)).Free();
          }
          // One list serves every family, so it is cleared once its helpers are freed and before
          // the next family is collected.
          lst.clear();

          // MACs and public keys are checked with mode 0.
          for (int i = 0; i <= 20; i++)
              if (sortRef.owner.getMACAlgorithm((short)i) && isSortAlgorithmSupported(sortRef, SBSSHConstants.SSH2MacConversionTable[i], 0))
                  lst.add_2(new TElSSHCipherSortHelper(i, sortRef.owner.FMACAlgorithmPriorities[i]));
          Collections.sort(lst, new TSSHCipherSortFuncClass());
          sortRef.owner.FSortedMacAlgorithms = (int[]) (system.fpc_setlength_dynarr_generic(sortRef.owner.FSortedMacAlgorithms, new int[( ((lst.getCount() - 1)-(0)+1))], false, true));
          sortRef.owner.FSortedRevMacAlgorithms = (int[]) (system.fpc_setlength_dynarr_generic(sortRef.owner.FSortedRevMacAlgorithms, new int[( ((lst.getCount() - 1)-(0)+1))], false, true));

          for (int i = 0, stop = lst.getCount()-1; i <= stop; i++)
          {
              sortRef.owner.FSortedMacAlgorithms[i] = ((TElSSHCipherSortHelper)lst.getItem(i)).FIndex;
              sortRef.owner.FSortedRevMacAlgorithms[i] = ((TElSSHCipherSortHelper)lst.getItem(i)).FIndex;
              ((TElSSHCipherSortHelper)lst.getItem(i)).Free();
          }
          lst.clear();

          for (int i = 0; i <= 2; i++)
              if (sortRef.owner.getCompressionAlgorithm((short)i))
                  lst.add_2(new TElSSHCipherSortHelper(i, sortRef.owner.FCompressionAlgorithmPriorities[i]));
          Collections.sort(lst, new TSSHCipherSortFuncClass());
          sortRef.owner.FSortedCompressionAlgorithms = (int[]) (system.fpc_setlength_dynarr_generic(sortRef.owner.FSortedCompressionAlgorithms, new int[( ((lst.getCount() - 1)-(0)+1))], false, true));
          sortRef.owner.FSortedRevCompressionAlgorithms = (int[]) (system.fpc_setlength_dynarr_generic(sortRef.owner.FSortedRevCompressionAlgorithms, new int[( ((lst.getCount() - 1)-(0)+1))], false, true));

          for (int i = 0, stop = lst.getCount()-1; i <= stop; i++)
          {
              sortRef.owner.FSortedCompressionAlgorithms[i] = ((TElSSHCipherSortHelper)lst.getItem(i)).FIndex;
              sortRef.owner.FSortedRevCompressionAlgorithms[i] = ((TElSSHCipherSortHelper)lst.getItem(i)).FIndex;
              ((TElSSHCipherSortHelper)lst.getItem(i)).Free();
          }
          lst.clear();

          // Key exchange entries are not checked against the provider, so any enabled one is kept.
          for (int i = 0; i <= 28; i++)
              if (sortRef.owner.getKexAlgorithm((short)i))
                  lst.add_2(new TElSSHCipherSortHelper(i, sortRef.owner.FKexAlgorithmPriorities[i]));
          Collections.sort(lst, new TSSHCipherSortFuncClass());
          sortRef.owner.FSortedKexAlgorithms = (int[]) (system.fpc_setlength_dynarr_generic(sortRef.owner.FSortedKexAlgorithms, new int[( ((lst.getCount() - 1)-(0)+1))], false, true));
          for (int i = 0, stop = lst.getCount()-1; i <= stop; i++)
          {
              sortRef.owner.FSortedKexAlgorithms[i] = ((TElSSHCipherSortHelper)lst.getItem(i)).FIndex;
              ((TElSSHCipherSortHelper)lst.getItem(i)).Free();
          }
          lst.clear();

          for (int i = 0; i <= 40; i++)
              if (sortRef.owner.getPublicKeyAlgorithm((short)i) && isSortAlgorithmSupported(sortRef, SBSSHConstants.SSH2PublicKeyConversionTable[i], 0))
                  lst.add_2(new TElSSHCipherSortHelper(i, sortRef.owner.FPublicKeyAlgorithmPriorities[i]));
          Collections.sort(lst, new TSSHCipherSortFuncClass());
          sortRef.owner.FSortedPublicKeyAlgorithms = (int[]) (system.fpc_setlength_dynarr_generic(sortRef.owner.FSortedPublicKeyAlgorithms, new int[( ((lst.getCount() - 1)-(0)+1))], false, true));

          for (int i = 0, stop = lst.getCount()-1; i <= stop; i++)
          {
              sortRef.owner.FSortedPublicKeyAlgorithms[i] = ((TElSSHCipherSortHelper)lst.getItem(i)).FIndex;
              ((TElSSHCipherSortHelper)lst.getItem(i)).Free();
          }
          lst.clear();
      }
      finally
      {
          { Object[] __temp_var__ = {lst}; SBUtils.freeAndNil(__temp_var__); lst = (ArrayList) __temp_var__[0]; }
      }
  }

  /**
   * Opens a batch for doSend. A second begin while one is open is refused with an internal error,
   * so each begin must be ended by ssh2EndPacketBatch or ssh2ResetPacketBatch before the next.
   */
  protected final void ssh2BeginPacketBatch()
  {
      if (FBatchOpInProgress)
          throw new EElSSHError("Internal error");
      FBatchBufferLen = 0;
      FBatchOpInProgress = true;
  }

  /**
   * Flushes the open batch through OnSend: in one call when batching is off or the limit exceeds
   * the collected bytes, otherwise cut into limit-sized pieces. Example: limit 1000 with 2500
   * bytes pending gives calls of 1000, 1000 and 500. Without an open batch the call does nothing.
   */
  protected final void ssh2EndPacketBatch()
  {
      byte[] buf = new byte[0];

      if (FBatchOpInProgress)
      {
          if (FBatchBufferLen > 0)
          {
              if ((FMaxPacketBatchSize <= 0) || (FMaxPacketBatchSize > FBatchBufferLen))
              {
                  buf = (byte[]) (system.fpc_setlength_dynarr_generic(buf, new byte[FBatchBufferLen], false, true));
                  SBBufferUtils.sbMove(FBatchBuffer, 0, buf, 0, FBatchBufferLen);
                  if (FOnSend.method.code != null)
                      FOnSend.invoke(this, buf);
                  FBatchBufferLen = 0;
              }
              else
              {
                  int offset = 0;
                  while (FBatchBufferLen > offset)
                  {
                      // The last piece is whatever remains, hence the smaller of the limit and the
                      // remaining length.
                      int packetSize = (int)(SBUtils.min((long)FMaxPacketBatchSize, (long)(FBatchBufferLen - offset)));

                      buf = (byte[]) (system.fpc_setlength_dynarr_generic(buf, new byte[packetSize], false, true));
                      SBBufferUtils.sbMove(FBatchBuffer, offset, buf, 0, packetSize);

                      if (FOnSend.method.code != null)
                          FOnSend.invoke(this, buf);

                      offset += packetSize;
                  }

                  FBatchBufferLen = 0;
              }

              // Both paths close the batch: ssh2ResetPacketBatch after a flush, a plain flag clear
              // when nothing had been collected.
              ssh2ResetPacketBatch();
          }
          else
              FBatchOpInProgress = false;
      }
  }

  /**
   * Drops collected but unsent bytes and closes the batch without calling OnSend.
   */
  protected final void ssh2ResetPacketBatch()
  {
      FBatchOpInProgress = false;
      FBatchBufferLen = 0;
  }

  /**
   * Renders bufferSize bytes as lowercase hex pairs, each followed by a colon, three characters
   * per byte. Example: bytes 0x0A and 0xFF give "0a:ff:", the trailing colon included.
   */
  protected final String formatBuf(byte[] buffer, int bufferSize)
  {
      String[] s = new String[1]; s[0] = "";
      system.fpc_unicodestr_setlength(s, bufferSize * 3);
      for (int i = 0, stop = bufferSize-1; i <= stop; i++)
      {
          // Masking with 0xff first removes Java's sign, so byte 0xFF becomes 255 and its high
          // nibble is 15; the low nibble is selected the same way on the next line.
          s[0] = system.fpc_unicodestr_setchar(s[0], i * 3, system.fpc_char_to_uchar((byte) (ShortstringClass.CreateFromLiteralStringBytes("0123456789abcdef").charAt((buffer[i] & 0xff) >>> 4) & 0xff)));
          s[0] = system.fpc_unicodestr_setchar(s[0], i * 3 + 1, system.fpc_char_to_uchar((byte) (ShortstringClass.CreateFromLiteralStringBytes("0123456789abcdef").charAt(buffer[i] & 0x0f) & 0xff)));
          s[0] = system.fpc_unicodestr_setchar(s[0], i * 3 + 2, ':');
      }

      return s[0];
  }

  @Override
  public final void addAuthHandler(TElSSHAuthHandler handler)
  {
      // A handler already listed is ignored, so each handler appears at most once.
      if (FAuthHandlers.indexOf(handler) == -1)
          FAuthHandlers.add_2(handler);
  }

  @Override
  public final void removeAuthHandler(TElSSHAuthHandler handler)
  {
      FAuthHandlers.remove(handler);
  }

  /**
   * Indices at or past the end return null; a negative index goes to getItem unchecked.
   */
  @Override
  public final TElSSHAuthHandler getAuthHandler(int index)
  {
      if (FAuthHandlers.getCount() <= index)
          return null;
      return (TElSSHAuthHandler) FAuthHandlers.getItem(index);
  }

  @Override
  public final TElSSHClass getControl()
  {
      return this;
  }

  /**
   * Maps an SSH disconnect reason to the component's error code by adding 100 for the listed
   * reasons; 4, 10 and any other value, 0 and values above 15 included, become 110. Example:
   * reason 2 gives 102 and reason 4 gives 110.
   */
  protected final int translateDisconnectReasonCodeToErrorCode(int reason)
  {
      switch (reason)
      {
        case 1:
            return 101;
        case 2:
            return 102;
        case 3:
            return 103;
        case 5:
            return 105;
        case 6:
            return 106;
        case 7:
            return 107;
        case 8:
            return 108;
        case 9:
            return 109;
        case 11:
            return 111;
        case 12:
            return 112;
        case 13:
            return 113;
        case 14:
            return 114;
        case 15:
            return 115;
        }

      return 110;
  }

  public String getSoftwareName()
  {
      return FSoftwareName;
  }

  public void setSoftwareName(String value)
  {
      FSoftwareName = value;
  }

  public int getKexBits()
  {
      return FKexBits;
  }

  /**
   * Specifies the compression level used for the SSH compression algorithms.
   */
  public int getCompressionLevel()
  {
      return FCompressionLevel;
  }

  public void setCompressionLevel(int value)
  {
      FCompressionLevel = value;
  }

  public String getUserName()
  {
      return FUserName;
  }

  public void setUserName(String value)
  {
      FUserName = value;
  }

  public String getPassword()
  {
      return FPassword;
  }

  public void setPassword(String value)
  {
      FPassword = value;
  }

  public boolean getForceCompression()
  {
      return FRequestCompression;
  }

  public void setForceCompression(boolean value)
  {
      FRequestCompression = value;
  }

  /**
   * Assigns the tunnel list and binds it to this object.
   */
  public void setTunnelList(TElSSHTunnelList value)
  {
      FTunnelList = value;
      if (value != null)
          value.FSSHClass = this;
  }

  public TElSSHTunnelList getTunnelList()
  {
      return FTunnelList;
  }

  /**
   * Disables all algorithms and then enables the set (with priorities) that belongs
   * to the given predefined configuration.
   */
  public final void configure(TSBSSHPredefinedConfiguration configuration)
  {
      for (int i = 0; i <= 36; i++)
      {
          FEncryptionAlgorithms[i] = false;
          FEncryptionAlgorithmPriorities[i] = 0;
      }
      for (int i = 0; i <= 2; i++)
      {
          FCompressionAlgorithms[i] = false;
          FCompressionAlgorithmPriorities[i] = 0;
      }
      for (int i = 0; i <= 20; i++)
      {
          FMACAlgorithms[i] = false;
          FMACAlgorithmPriorities[i] = 0;
      }
      for (int i = 0; i <= 40; i++)
      {
          FPublicKeyAlgorithms[i] = false;
          FPublicKeyAlgorithmPriorities[i] = 0;
      }
      for (int i = 0; i <= 28; i++)
      {
          FKexAlgorithms[i] = false;
          FKexAlgorithmPriorities[i] = 0;
      }

      // Ordinals 0 to 3 select a configuration; any other ordinal leaves every algorithm disabled
      // with priority 0.
      switch (configuration.fpcOrdinal())
      {
          // Priorities in these sets range from 0 to 3; equal values keep the implemented-list
          // order when ssh2AlgList builds the KEXINIT.
          case 0:
              FEncryptionAlgorithms[0] = true; FEncryptionAlgorithmPriorities[0] = 0;
              FEncryptionAlgorithms[5] = true; FEncryptionAlgorithmPriorities[5] = 1;
              FEncryptionAlgorithms[6] = true; FEncryptionAlgorithmPriorities[6] = 1;
              FEncryptionAlgorithms[7] = true; FEncryptionAlgorithmPriorities[7] = 1;
              FEncryptionAlgorithms[16] = true; FEncryptionAlgorithmPriorities[16] = 2;
              FEncryptionAlgorithms[17] = true; FEncryptionAlgorithmPriorities[17] = 2;
              FEncryptionAlgorithms[18] = true; FEncryptionAlgorithmPriorities[18] = 2;
              FEncryptionAlgorithms[31] = true; FEncryptionAlgorithmPriorities[31] = 3;
              FEncryptionAlgorithms[32] = true; FEncryptionAlgorithmPriorities[32] = 3;
              FEncryptionAlgorithms[33] = true; FEncryptionAlgorithmPriorities[33] = 3;
              FEncryptionAlgorithms[34] = true; FEncryptionAlgorithmPriorities[34] = 3;
              FEncryptionAlgorithms[35] = true; FEncryptionAlgorithmPriorities[35] = 3;
              FEncryptionAlgorithms[36] = true; FEncryptionAlgorithmPriorities[36] = 3;

              FCompressionAlgorithms[0] = true; FCompressionAlgorithmPriorities[0] = 1;
              FCompressionAlgorithms[1] = true; FCompressionAlgorithmPriorities[1] = 0;

              FMACAlgorithms[0] = true; FMACAlgorithmPriorities[0] = 0;
              FMACAlgorithms[8] = true; FMACAlgorithmPriorities[8] = 2;
              FMACAlgorithms[9] = true; FMACAlgorithmPriorities[9] = 2;
              FMACAlgorithms[10] = true; FMACAlgorithmPriorities[10] = 1;
              FMACAlgorithms[11] = true; FMACAlgorithmPriorities[11] = 1;
              FMACAlgorithms[14] = true; FMACAlgorithmPriorities[14] = 2;
              FMACAlgorithms[15] = true; FMACAlgorithmPriorities[15] = 2;
              FMACAlgorithms[16] = true; FMACAlgorithmPriorities[16] = 2;
              FMACAlgorithms[17] = true; FMACAlgorithmPriorities[17] = 2;
              FMACAlgorithms[18] = true; FMACAlgorithmPriorities[18] = 2;
              FMACAlgorithms[19] = true; FMACAlgorithmPriorities[19] = 2;
              FMACAlgorithms[20] = true; FMACAlgorithmPriorities[20] = 2;

              FKexAlgorithms[1] = true; FKexAlgorithmPriorities[1] = 0;
              FKexAlgorithms[0] = true; FKexAlgorithmPriorities[0] = 0;
              FKexAlgorithms[2] = true; FKexAlgorithmPriorities[2] = 1;
              FKexAlgorithms[3] = true; FKexAlgorithmPriorities[3] = 1;
              FKexAlgorithms[4] = true; FKexAlgorithmPriorities[4] = 0;
              FKexAlgorithms[5] = true; FKexAlgorithmPriorities[5] = 1;
              FKexAlgorithms[6] = true; FKexAlgorithmPriorities[6] = 2;
              FKexAlgorithms[7] = true; FKexAlgorithmPriorities[7] = 2;
              FKexAlgorithms[8] = true; FKexAlgorithmPriorities[8] = 2;
              FKexAlgorithms[18] = true; FKexAlgorithmPriorities[18] = 2;
              FKexAlgorithms[19] = true; FKexAlgorithmPriorities[19] = 2;
              FKexAlgorithms[20] = true; FKexAlgorithmPriorities[20] = 2;
              FKexAlgorithms[24] = true; FKexAlgorithmPriorities[24] = 2;
              FKexAlgorithms[25] = true; FKexAlgorithmPriorities[25] = 2;
              FKexAlgorithms[26] = true; FKexAlgorithmPriorities[26] = 2;
              FKexAlgorithms[27] = true; FKexAlgorithmPriorities[27] = 2;
              FKexAlgorithms[28] = true; FKexAlgorithmPriorities[28] = 2;

              FPublicKeyAlgorithms[1] = true; FPublicKeyAlgorithmPriorities[1] = 1;
              FPublicKeyAlgorithms[8] = true; FPublicKeyAlgorithmPriorities[8] = 1;
              FPublicKeyAlgorithms[9] = true; FPublicKeyAlgorithmPriorities[9] = 1;
              FPublicKeyAlgorithms[10] = true; FPublicKeyAlgorithmPriorities[10] = 1;
              FPublicKeyAlgorithms[20] = true; FPublicKeyAlgorithmPriorities[20] = 1;
              FPublicKeyAlgorithms[24] = true; FPublicKeyAlgorithmPriorities[24] = 0;
              FPublicKeyAlgorithms[25] = true; FPublicKeyAlgorithmPriorities[25] = 0;
              FPublicKeyAlgorithms[26] = true; FPublicKeyAlgorithmPriorities[26] = 0;
              FPublicKeyAlgorithms[36] = true; FPublicKeyAlgorithmPriorities[36] = 0;
              FPublicKeyAlgorithms[37] = true; FPublicKeyAlgorithmPriorities[37] = 1;
              FPublicKeyAlgorithms[38] = true; FPublicKeyAlgorithmPriorities[38] = 1;
              FPublicKeyAlgorithms[39] = true; FPublicKeyAlgorithmPriorities[39] = 1;
              FPublicKeyAlgorithms[40] = true; FPublicKeyAlgorithmPriorities[40] = 1;
              break;

          case 1:
              FEncryptionAlgorithms[0] = true; FEncryptionAlgorithmPriorities[0] = 0;
              FEncryptionAlgorithms[1] = true; FEncryptionAlgorithmPriorities[1] = 1;
              FEncryptionAlgorithms[4] = true; FEncryptionAlgorithmPriorities[4] = 1;
              FEncryptionAlgorithms[5] = true; FEncryptionAlgorithmPriorities[5] = 2;
              FEncryptionAlgorithms[6] = true; FEncryptionAlgorithmPriorities[6] = 2;
              FEncryptionAlgorithms[7] = true; FEncryptionAlgorithmPriorities[7] = 2;
              FEncryptionAlgorithms[11] = true; FEncryptionAlgorithmPriorities[11] = 1;
              FEncryptionAlgorithms[13] = true; FEncryptionAlgorithmPriorities[13] = 1;
              FEncryptionAlgorithms[29] = true; FEncryptionAlgorithmPriorities[29] = 1;
              FEncryptionAlgorithms[31] = true; FEncryptionAlgorithmPriorities[31] = 2;
              FEncryptionAlgorithms[32] = true; FEncryptionAlgorithmPriorities[32] = 2;
              FEncryptionAlgorithms[33] = true; FEncryptionAlgorithmPriorities[33] = 2;
              FEncryptionAlgorithms[34] = true; FEncryptionAlgorithmPriorities[34] = 2;

              FCompressionAlgorithms[0] = true; FCompressionAlgorithmPriorities[0] = 1;
              FCompressionAlgorithms[1] = true; FCompressionAlgorithmPriorities[1] = 0;

              FMACAlgorithms[0] = true; FMACAlgorithmPriorities[0] = 1;
              FMACAlgorithms[1] = true; FMACAlgorithmPriorities[1] = 1;
              FMACAlgorithms[2] = true; FMACAlgorithmPriorities[2] = 0;
              FMACAlgorithms[3] = true; FMACAlgorithmPriorities[3] = 0;
              FMACAlgorithms[5] = true; FMACAlgorithmPriorities[5] = 1;
              FMACAlgorithms[8] = true; FMACAlgorithmPriorities[8] = 2;
              FMACAlgorithms[16] = true; FMACAlgorithmPriorities[16] = 2;
              FMACAlgorithms[17] = true; FMACAlgorithmPriorities[17] = 2;

              FKexAlgorithms[1] = true; FKexAlgorithmPriorities[1] = 0;
              FKexAlgorithms[0] = true; FKexAlgorithmPriorities[0] = 1;
              FKexAlgorithms[2] = true; FKexAlgorithmPriorities[2] = 1;
              FKexAlgorithms[3] = true; FKexAlgorithmPriorities[3] = 1;
              FKexAlgorithms[4] = true; FKexAlgorithmPriorities[4] = 0;
              FKexAlgorithms[5] = true; FKexAlgorithmPriorities[5] = 1;
              FKexAlgorithms[6] = true; FKexAlgorithmPriorities[6] = 1;

              FPublicKeyAlgorithms[0] = true; FPublicKeyAlgorithmPriorities[0] = 0;
              FPublicKeyAlgorithms[1] = true; FPublicKeyAlgorithmPriorities[1] = 1;
              FPublicKeyAlgorithms[8] = true; FPublicKeyAlgorithmPriorities[8] = 1;
              break;

          // Enables everything except encryption 14, MAC 4, key exchanges 21 to 23 and public keys
          // 2 to 7, leaving all priorities at 0.
          case 2:
              for (int i = 0; i <= 36; i++)
                  if (i != 14)
                      FEncryptionAlgorithms[i] = true;
              for (int i = 0; i <= 2; i++)
                  FCompressionAlgorithms[i] = true;
              for (int i = 0; i <= 20; i++)
                  if (i != 4)
                      FMACAlgorithms[i] = true;
              for (int i = 0; i <= 28; i++)
                  if (i < 21 || i > 23)
                      FKexAlgorithms[i] = true;
              for (int i = 0; i <= 40; i++)
                  if (i < 2 || i > 7)
                      FPublicKeyAlgorithms[i] = true;
              break;

          // Enables only encryption indices 31 to 36, which ssh2GetSymmetricCrypto builds in GCM
          // or ChaCha20-Poly1305 mode, with a restricted MAC, key exchange and public key set.
          case 3:
              FEncryptionAlgorithms[31] = true; FEncryptionAlgorithmPriorities[31] = 1;
              FEncryptionAlgorithms[32] = true; FEncryptionAlgorithmPriorities[32] = 1;
              FEncryptionAlgorithms[33] = true; FEncryptionAlgorithmPriorities[33] = 1;
              FEncryptionAlgorithms[34] = true; FEncryptionAlgorithmPriorities[34] = 1;
              FEncryptionAlgorithms[35] = true; FEncryptionAlgorithmPriorities[35] = 1;
              FEncryptionAlgorithms[36] = true; FEncryptionAlgorithmPriorities[36] = 1;

              FCompressionAlgorithms[0] = true; FCompressionAlgorithmPriorities[0] = 1;
              FCompressionAlgorithms[1] = true; FCompressionAlgorithmPriorities[1] = 0;

              FMACAlgorithms[8] = true; FMACAlgorithmPriorities[8] = 1;
              FMACAlgorithms[14] = true; FMACAlgorithmPriorities[14] = 1;
              FMACAlgorithms[15] = true; FMACAlgorithmPriorities[15] = 1;
              FMACAlgorithms[16] = true; FMACAlgorithmPriorities[16] = 1;
              FMACAlgorithms[17] = true; FMACAlgorithmPriorities[17] = 1;
              FMACAlgorithms[18] = true; FMACAlgorithmPriorities[18] = 1;
              FMACAlgorithms[19] = true; FMACAlgorithmPriorities[19] = 1;
              FMACAlgorithms[20] = true; FMACAlgorithmPriorities[20] = 1;

              FKexAlgorithms[3] = true; FKexAlgorithmPriorities[3] = 0;
              FKexAlgorithms[5] = true; FKexAlgorithmPriorities[5] = 1;
              FKexAlgorithms[6] = true; FKexAlgorithmPriorities[6] = 1;
              FKexAlgorithms[7] = true; FKexAlgorithmPriorities[7] = 1;
              FKexAlgorithms[8] = true; FKexAlgorithmPriorities[8] = 1;
              FKexAlgorithms[18] = true; FKexAlgorithmPriorities[18] = 1;
              FKexAlgorithms[19] = true; FKexAlgorithmPriorities[19] = 1;
              FKexAlgorithms[20] = true; FKexAlgorithmPriorities[20] = 1;
              FKexAlgorithms[24] = true; FKexAlgorithmPriorities[24] = 1;
              FKexAlgorithms[25] = true; FKexAlgorithmPriorities[25] = 1;
              FKexAlgorithms[26] = true; FKexAlgorithmPriorities[26] = 1;
              FKexAlgorithms[27] = true; FKexAlgorithmPriorities[27] = 1;
              FKexAlgorithms[28] = true; FKexAlgorithmPriorities[28] = 1;

              FPublicKeyAlgorithms[1] = true; FPublicKeyAlgorithmPriorities[1] = 0;
              FPublicKeyAlgorithms[8] = true; FPublicKeyAlgorithmPriorities[8] = 1;
              FPublicKeyAlgorithms[9] = true; FPublicKeyAlgorithmPriorities[9] = 1;
              FPublicKeyAlgorithms[10] = true; FPublicKeyAlgorithmPriorities[10] = 1;
              FPublicKeyAlgorithms[20] = true; FPublicKeyAlgorithmPriorities[20] = 1;
              FPublicKeyAlgorithms[23] = true; FPublicKeyAlgorithmPriorities[23] = 1;
              FPublicKeyAlgorithms[24] = true; FPublicKeyAlgorithmPriorities[24] = 1;
              FPublicKeyAlgorithms[25] = true; FPublicKeyAlgorithmPriorities[25] = 1;
              FPublicKeyAlgorithms[26] = true; FPublicKeyAlgorithmPriorities[26] = 1;
              FPublicKeyAlgorithms[36] = true; FPublicKeyAlgorithmPriorities[36] = 1;
              FPublicKeyAlgorithms[37] = true; FPublicKeyAlgorithmPriorities[37] = 1;
              FPublicKeyAlgorithms[38] = true; FPublicKeyAlgorithmPriorities[38] = 1;
              FPublicKeyAlgorithms[39] = true; FPublicKeyAlgorithmPriorities[39] = 1;
              FPublicKeyAlgorithms[40] = true; FPublicKeyAlgorithmPriorities[40] = 1;
              break;
      }
  }

  /**
   * Charset used to convert strings exchanged with the remote side.
   * An empty value disables the conversion.
   */
  public String getRemoteCharset()
  {
      return FRemoteCharset;
  }

  /**
   * A non-empty name creates the converter pair on first use, one converting from the remote
   * charset to unicode and one back, then points both at the new name; an empty or null name frees
   * both and stores an empty string.
   */
  public final void setRemoteCharset(String value)
  {
      if ((value == null ? 0 : value.length()) != 0)
      {
          if (FRemoteEncodingToLocal == null)
          {
              FRemoteEncodingToLocal = new TPlConverter();
              FRemoteEncodingFromLocal = new TPlConverter();
              FRemoteEncodingToLocal.setDstCharsetName("unicode");
              FRemoteEncodingFromLocal.setSrcCharsetName("unicode");
          }
          FRemoteCharset = value;
          FRemoteEncodingToLocal.setSrcCharsetName(value);
          FRemoteEncodingFromLocal.setDstCharsetName(value);
      }
      else
      {
          if (FRemoteEncodingToLocal != null)
          {
              { Object[] __temp_var__ = {FRemoteEncodingToLocal}; SBUtils.freeAndNil(__temp_var__); FRemoteEncodingToLocal = (TPlConverter) __temp_var__[0]; }
              { Object[] __temp_var__ = {FRemoteEncodingFromLocal}; SBUtils.freeAndNil(__temp_var__); FRemoteEncodingFromLocal = (TPlConverter) __temp_var__[0]; }
          }
          FRemoteCharset = "";
      }
  }

  /**
   * Whether UTF-8 encoding is used when exchanging SSH strings. True by default.
   */
  public void setUseUTF8(boolean value)
  {
      FUseUTF8 = value;
  }

  public boolean getUseUTF8()
  {
      return FUseUTF8;
  }

  /**
   * Uses the local-to-remote converter, which is null while no remote charset is set.
   */
  protected final byte[] encodeString(String value)
  {
      return SBSSHCommon.sshEncodeString(value, FUseUTF8, FRemoteEncodingFromLocal);
  }

  protected final String decodeString(byte[] value)
  {
      return SBSSHCommon.sshDecodeString(value, FUseUTF8, FRemoteEncodingToLocal);
  }

  public boolean getUseArrayManager()
  {
      return FUseArrayManager;
  }

  /**
   * The ownership of all five large buffers is moved before the flag is stored, so Destroy later
   * releases them under the setting they were last moved to.
   */
  public final void setUseArrayManager(boolean value)
  {
      if (FUseArrayManager != value)
      {
          { byte[][] __temp_var__ = {FOutBuffer}; SBSSHCommon.sshMemoryManager().changeArrayOwnership(__temp_var__, value); FOutBuffer = __temp_var__[0]; }
          { byte[][] __temp_var__ = {FInBuffer}; SBSSHCommon.sshMemoryManager().changeArrayOwnership(__temp_var__, value); FInBuffer = __temp_var__[0]; }
          { byte[][] __temp_var__ = {FRecvBuffer}; SBSSHCommon.sshMemoryManager().changeArrayOwnership(__temp_var__, value); FRecvBuffer = __temp_var__[0]; }
          { byte[][] __temp_var__ = {FTmpBuffer}; SBSSHCommon.sshMemoryManager().changeArrayOwnership(__temp_var__, value); FTmpBuffer = __temp_var__[0]; }
          { byte[][] __temp_var__ = {FBatchBuffer}; SBSSHCommon.sshMemoryManager().changeArrayOwnership(__temp_var__, value); FBatchBuffer = __temp_var__[0]; }
          FUseArrayManager = value;
      }
  }

  /**
   * Fires when the connection becomes active.
   */
  public TSSHOpenConnectionEvent getOnOpenConnection()
  {
      // Event accessors copy the handler in both directions, so changing a returned object does
      // not change the installed handler, and later changes to a passed object are not seen
      // either.
      TSSHOpenConnectionEvent result = new TSSHOpenConnectionEvent();
      FOnOpenConnection.fpcDeepCopy(result);
      return result;
  }

  public void setOnOpenConnection(TSSHOpenConnectionEvent value)
  {
      value.fpcDeepCopy(FOnOpenConnection);
  }

  /**
   * Fires when the connection is closed.
   */
  public TSSHCloseConnectionEvent getOnCloseConnection()
  {
      TSSHCloseConnectionEvent result = new TSSHCloseConnectionEvent();
      FOnCloseConnection.fpcDeepCopy(result);
      return result;
  }

  public void setOnCloseConnection(TSSHCloseConnectionEvent value)
  {
      value.fpcDeepCopy(FOnCloseConnection);
  }

  /**
   * Handler that receives raw data chunks for debugging.
   */
  public TSSHDataEvent getOnDebugData()
  {
      TSSHDataEvent result = new TSSHDataEvent();
      FOnDataDebug.fpcDeepCopy(result);
      return result;
  }

  public void setOnDebugData(TSSHDataEvent value)
  {
      value.fpcDeepCopy(FOnDataDebug);
  }

  /**
   * Fires when the authentication has failed.
   */
  public TSSHAuthenticationFailedEvent getOnAuthenticationFailed()
  {
      TSSHAuthenticationFailedEvent result = new TSSHAuthenticationFailedEvent();
      FOnAuthenticationFailed.fpcDeepCopy(result);
      return result;
  }

  public void setOnAuthenticationFailed(TSSHAuthenticationFailedEvent value)
  {
      value.fpcDeepCopy(FOnAuthenticationFailed);
  }

  /**
   * Fires when the server has sent a keyboard-interactive authentication request.
   */
  public TSSHAuthenticationKeyboardEvent getOnAuthenticationKeyboard()
  {
      TSSHAuthenticationKeyboardEvent result = new TSSHAuthenticationKeyboardEvent();
      FOnAuthenticationKeyboard.fpcDeepCopy(result);
      return result;
  }

  public void setOnAuthenticationKeyboard(TSSHAuthenticationKeyboardEvent value)
  {
      value.fpcDeepCopy(FOnAuthenticationKeyboard);
  }

  /**
   * Fires when a specific authentication type is about to run.
   */
  public TSSHAuthenticationStartEvent getOnAuthenticationStart()
  {
      TSSHAuthenticationStartEvent result = new TSSHAuthenticationStartEvent();
      FOnAuthenticationStart.fpcDeepCopy(result);
      return result;
  }

  public void setOnAuthenticationStart(TSSHAuthenticationStartEvent value)
  {
      value.fpcDeepCopy(FOnAuthenticationStart);
  }

  /**
   * Fires on each authentication attempt.
   */
  public TSSHAuthenticationAttemptEvent getOnAuthenticationAttempt()
  {
      TSSHAuthenticationAttemptEvent result = new TSSHAuthenticationAttemptEvent();
      FOnAuthenticationAttempt.fpcDeepCopy(result);
      return result;
  }

  public void setOnAuthenticationAttempt(TSSHAuthenticationAttemptEvent value)
  {
      value.fpcDeepCopy(FOnAuthenticationAttempt);
  }

  /**
   * Fires when a specific authentication type succeeds.
   */
  public TNotifyEvent getOnAuthenticationSuccess()
  {
      TNotifyEvent result = new TNotifyEvent();
      FOnAuthenticationSuccess.fpcDeepCopy(result);
      return result;
  }

  public void setOnAuthenticationSuccess(TNotifyEvent value)
  {
      value.fpcDeepCopy(FOnAuthenticationSuccess);
  }

  /**
   * Used to verify the server's host key when it is not found among the trusted keys.
   * If neither the handler nor the trusted keys are assigned, key validation fails with an error.
   */
  public TSSHKeyValidateEvent getOnKeyValidate()
  {
      TSSHKeyValidateEvent result = new TSSHKeyValidateEvent();
      FOnKeyValidate.fpcDeepCopy(result);
      return result;
  }

  public void setOnKeyValidate(TSSHKeyValidateEvent value)
  {
      value.fpcDeepCopy(FOnKeyValidate);
  }

  /**
   * Fires when a protocol error occurs.
   */
  public TSSHErrorEvent getOnError()
  {
      TSSHErrorEvent result = new TSSHErrorEvent();
      FOnError.fpcDeepCopy(result);
      return result;
  }

  public void setOnError(TSSHErrorEvent value)
  {
      value.fpcDeepCopy(FOnError);
  }

  /**
   * Fires when KEXINIT is received from the remote side.
   */
  public TSSHKexInitReceivedEvent getOnKexInitReceived()
  {
      TSSHKexInitReceivedEvent result = new TSSHKexInitReceivedEvent();
      FOnKexInitReceived.fpcDeepCopy(result);
      return result;
  }

  public void setOnKexInitReceived(TSSHKexInitReceivedEvent value)
  {
      value.fpcDeepCopy(FOnKexInitReceived);
  }

  /**
   * Fires when the cipher negotiation is completed.
   */
  public TNotifyEvent getOnCiphersNegotiated()
  {
      TNotifyEvent result = new TNotifyEvent();
      FOnCiphersNegotiated.fpcDeepCopy(result);
      return result;
  }

  public void setOnCiphersNegotiated(TNotifyEvent value)
  {
      value.fpcDeepCopy(FOnCiphersNegotiated);
  }

  protected final void doCiphersNegotiated()
  {
      if (FOnCiphersNegotiated.method.code != null)
          FOnCiphersNegotiated.invoke(this);
  }

  /**
   * Replaces the stored peer certificate with a clone of the first certificate in peerCerts; an
   * empty storage leaves no certificate stored.
   */
  protected final void savePeerCertificate(TElCustomCertStorage peerCerts)
  {
      if (FPeerCert != null)
          { Object[] __temp_var__ = {FPeerCert}; SBUtils.freeAndNil(__temp_var__); FPeerCert = (TElX509Certificate) __temp_var__[0]; }
      if (peerCerts.getCount() > 0)
      {
          FPeerCert = new TElX509Certificate(null);
          peerCerts.getCertificate(0).clone(FPeerCert, true);
      }
  }

  /**
   * Derives a 16-byte key: hashes the first 32 bytes of seed with algorithm constant 28929,
   * rehashes the digest repeatedly, and keeps the first 16 bytes of the last digest. seed must
   * hold at least 32 bytes.
   */
  protected final byte[] generateObfuscationKey(byte[] seed)
  {
      byte[] result = new byte[0];
      TElHashFunction hash = new TElHashFunction(28929, (TElCPParameters)(null), FCryptoProviderManager, (TElCustomCryptoProvider)(null));

      byte[] tmp;
      try
      {
          hash.update(seed, 0, 32);
          tmp = hash.finish();
          // The loop runs for i = 0 to 5999, so 6000 rehashes follow the first hash.
          for (int i = 0; i <= 5999; i++)
          {
              hash.reset();
              hash.update(tmp);
              tmp = hash.finish();
          }
      }
      finally
      {
          { Object[] __temp_var__ = {hash}; SBUtils.freeAndNil(__temp_var__); hash = (TElHashFunction) __temp_var__[0]; }
      }
      result = (byte[]) (system.fpc_setlength_dynarr_generic(result, new byte[16], false, true));
      SBBufferUtils.sbMove(tmp, 0, result, 0, 16);

      return result;
  }

  /**
   * Sets up an extra stream cipher layer for both directions. A server draws a fresh 16-byte seed;
   * a client uses the one it holds. The seed, followed by the UTF-8 password when one is set, gets
   * a 16-byte direction label appended, and each label yields one key. A server reads with the
   * "server_to_client" key and writes with the "client_to_server" key, a client the other way
   * round, so each writer's key matches the other side's reader.
   */
  protected final void initializeObfuscation(boolean client)
  {
      if (!client)
      {
          FObfuscationSeed = (byte[]) (system.fpc_setlength_dynarr_generic(FObfuscationSeed, new byte[16], false, true));
          SBRandom.sbRndGenerate(FObfuscationSeed, 16);
      }

      byte[] seed = SBBufferUtils.cloneArray(FObfuscationSeed);

      // The password is appended only when it is non-empty, so an empty password derives the same
      // keys as no password.
      if ((FObfuscationPassword == null ? 0 : FObfuscationPassword.length()) > 0)
      {
          byte[] tmp_pwd = SBStrUtils.strToUTF8(FObfuscationPassword);
          int seed_len = (seed != null ? seed.length : 0);
          seed = (byte[]) (system.fpc_setlength_dynarr_generic(seed, new byte[((tmp_pwd != null ? tmp_pwd.length : 0)) + seed_len], false, true));
          SBBufferUtils.sbMove(tmp_pwd, 0, seed, seed_len, (tmp_pwd != null ? tmp_pwd.length : 0));
      }

      byte[] client_key = SBUtils.bytesOfString("client_to_server");
      int seed_cnt = (seed != null ? seed.length : 0);

      seed = (byte[]) (system.fpc_setlength_dynarr_generic(seed, new byte[(client_key != null ? client_key.length : 0) + seed_cnt], false, true));
      SBBufferUtils.sbMove(client_key, 0, seed, seed_cnt, (client_key != null ? client_key.length : 0));
      client_key = generateObfuscationKey(seed);

      byte[] server_key = SBUtils.bytesOfString("server_to_client");
      // The second label overwrites the first in place; both labels are 16 characters, so the
      // buffer keeps its length.
      SBBufferUtils.sbMove(server_key, 0, seed, seed_cnt, (server_key != null ? server_key.length : 0));
      server_key = generateObfuscationKey(seed);

      FObfuscationInputKey = new TElSymmetricKeyMaterial(null);
      FObfuscationOutputKey = new TElSymmetricKeyMaterial(null);
      if (!client)
      {
          FObfuscationInputKey.setKey(server_key);
          FObfuscationOutputKey.setKey(client_key);
      }
      else
      {
          FObfuscationInputKey.setKey(client_key);
          FObfuscationOutputKey.setKey(server_key);
      }

      TElSymmetricCryptoFactory factory = new TElSymmetricCryptoFactory();
      try
      {
          factory.setCryptoProviderManager(FCryptoProviderManager);
          // Both directions use algorithm constant 28673 in the default mode, the constant that
          // cases 11, 29 and 30 of ssh2GetSymmetricCrypto also use; input is set up for decryption
          // and output for encryption.
          FObfuscationInputCrypto = factory.createInstance(28673, TSBSymmetricCryptoMode.cmDefault);
          FObfuscationOutputCrypto = factory.createInstance(28673, TSBSymmetricCryptoMode.cmDefault);
          FObfuscationInputCrypto.setKeyMaterial(FObfuscationInputKey);
          FObfuscationOutputCrypto.setKeyMaterial(FObfuscationOutputKey);
          FObfuscationInputCrypto.initializeDecryption();
          FObfuscationOutputCrypto.initializeEncryption();
      }
      finally
      {
          { Object[] __temp_var__ = {factory}; SBUtils.freeAndNil(__temp_var__); factory = (TElSymmetricCryptoFactory) __temp_var__[0]; }
      }

      FObfuscatePackets = true;
  }

  /**
   * Decrypts len bytes of buffer in place, starting at offset size, through a temporary array;
   * each call continues the cipher stream, so bytes must pass through in the order they arrived.
   */
  protected final void deobfuscateInput(byte[] buffer, int size, int len)
  {
      byte[] tmp = new byte[0];

      tmp = (byte[]) (system.fpc_setlength_dynarr_generic(tmp, new byte[len], false, true));
      byte[][] tmpRef = {tmp};
      FObfuscationInputCrypto.decryptUpdate(buffer, size, len, tmpRef, 0, len);
      SBBufferUtils.sbMove(tmpRef[0], 0, buffer, size, len);
  }

  /**
   * Encrypts bufferSize bytes of buffer in place from bufferOffset; like the input side, the
   * stream continues from call to call, so output must pass through in sending order.
   */
  protected final void obfuscateOutput(byte[] buffer, int bufferOffset, int bufferSize)
  {
      byte[] obfuscated_buf = new byte[0];

      obfuscated_buf = (byte[]) (system.fpc_setlength_dynarr_generic(obfuscated_buf, new byte[bufferSize], false, true));
      byte[][] obfuscatedRef = {obfuscated_buf};
      FObfuscationOutputCrypto.encryptUpdate(buffer, bufferOffset, bufferSize, obfuscatedRef, 0, bufferSize);
      SBBufferUtils.sbMove(obfuscatedRef[0], 0, buffer, bufferOffset, bufferSize);
  }

  /**
   * Frees each direction's cipher together with its key, but only where the cipher exists, then
   * clears the packet flag.
   */
  protected final void finalizeObfuscation()
  {
      if (FObfuscationInputCrypto != null)
      {
          { Object[] __temp_var__ = {FObfuscationInputCrypto}; SBUtils.freeAndNil(__temp_var__); FObfuscationInputCrypto = (TElSymmetricCrypto) __temp_var__[0]; }
          { Object[] __temp_var__ = {FObfuscationInputKey}; SBUtils.freeAndNil(__temp_var__); FObfuscationInputKey = (TElSymmetricKeyMaterial) __temp_var__[0]; }
      }

      if (FObfuscationOutputCrypto != null)
      {
          { Object[] __temp_var__ = {FObfuscationOutputCrypto}; SBUtils.freeAndNil(__temp_var__); FObfuscationOutputCrypto = (TElSymmetricCrypto) __temp_var__[0]; }
          { Object[] __temp_var__ = {FObfuscationOutputKey}; SBUtils.freeAndNil(__temp_var__); FObfuscationOutputKey = (TElSymmetricKeyMaterial) __temp_var__[0]; }
      }

      FObfuscatePackets = false;
  }

  /**
   * Templates 0 and 1 give each entry of a default order list lowestDefinitePriority plus its
   * distance from the end of the list: with base 10, the first of the 3 compression entries gets
   * 12 and the last gets 10. Template 2 sets every priority to 0. Enabled flags are not touched.
   */
  public void adjustAlgorithmPriorities(TSSHStandardAlgorithmPriorityTemplate atp)
  {
      switch (atp.fpcOrdinal())
      {
          case 0:
          case 1:
              // the first entry of each default list gets the highest priority
              for (int i = defaultCaPriorities.length - 1; i >= 0; i--)
                  setCompressionAlgorithmPriorities((short)(defaultCaPriorities[i]), lowestDefinitePriority + (TElSSHClass.defaultCaPriorities.length - 1 - i));

              for (int i = defaultEaPriorities.length - 1; i >= 0; i--)
                  setEncryptionAlgorithmPriorities((short)(defaultEaPriorities[i]), lowestDefinitePriority + (TElSSHClass.defaultEaPriorities.length - 1 - i));

              for (int i = defaultMaPriorities.length - 1; i >= 0; i--)
                  setMacAlgorithmPriorities((short)(defaultMaPriorities[i]), lowestDefinitePriority + (TElSSHClass.defaultMaPriorities.length - 1 - i));

              for (int i = defaultPkPriorities.length - 1; i >= 0; i--)
                  setPublicKeyAlgorithmPriorities((short)(defaultPkPriorities[i]), lowestDefinitePriority + (TElSSHClass.defaultPkPriorities.length - 1 - i));

              for (int i = defaultKexPriorities.length - 1; i >= 0; i--)
                  setKexAlgorithmPriorities((short)(defaultKexPriorities[i]), lowestDefinitePriority + (TElSSHClass.defaultKexPriorities.length - 1 - i));
              break;

          case 2:
              for (int i = 0; i <= 2; i++)
                  setCompressionAlgorithmPriorities((short)i, 0);
              for (int i = 0; i <= 36; i++)
                  setEncryptionAlgorithmPriorities((short)i, 0);
              for (int i = 0; i <= 20; i++)
                  setMacAlgorithmPriorities((short)i, 0);
              for (int i = 0; i <= 40; i++)
                  setPublicKeyAlgorithmPriorities((short)i, 0);
              for (int i = 0; i <= 28; i++)
                  setKexAlgorithmPriorities((short)i, 0);
              break;
      }
  }

  /**
   * Runs once from the static initializer, so the default lists exist before any constructor calls
   * adjustAlgorithmPriorities.
   */
  static void initTypedConsts()
  {
      // each list is a permutation of the algorithm indices, most preferred first
      defaultPriorityOrder(defaultCaPriorities, 0, 2, 1);
      defaultPriorityOrder(defaultEaPriorities, 16, 18, 17, 33, 34, 35, 36, 31, 32, 7, 5, 6);
      defaultPriorityOrder(defaultKexPriorities, 19, 18, 24, 26, 28, 6, 7, 8, 3, 2, 0, 1);
      defaultPriorityOrder(defaultMaPriorities, 14, 15, 19, 20, 0);
      defaultPriorityOrder(defaultPkPriorities, 37, 8, 9, 10, 39, 40, 1);

      lowestDefinitePriority = 10;
      fpc_init_typed_consts_helper();
  }

  public static void fpc_init_typed_consts_helper()
  {
  }

  /**
   * Writes the preferred indices first, then every index not yet used in ascending order. Example:
   * an array of size 3 with preferred 0 and 2 gives 0, 2, 1. The preferred values must be distinct
   * and below order.length.
   */
  static void defaultPriorityOrder(int[] order, int... preferred)
  {
      boolean[] used = new boolean[order.length];
      int n = 0;
      for (int p : preferred)
      {
          order[n++] = p;
          used[p] = true;
      }
      for (int i = 0; i < order.length; i++)
          if (!used[i])
              order[n++] = i;
  }

  public TElSSHKey getServerKey()
  {
      return FServerKey;
  }

  public long getTotalBytesSent()
  {
      return FTotalBytesSent;
  }

  public long getTotalBytesReceived()
  {
      return FTotalBytesReceived;
  }

  /**
   * Maps a MAC index to a provider algorithm constant; several indices share a constant, and the
   * unlisted indices 4, 16 and 17 get 0x7FFF.
   */
  protected final int ssh2GetHMACAlgorithmConstant(int algID)
  {
      switch (algID)
      {
          case 0:
          case 1:
              return 29441;
          case 2:
          case 3:
              return 29446;
          case 5:
          case 6:
          case 7:
              return 29447;
          case 8:
          case 9:
          case 14:
          case 19:
              return 29443;
          case 10:
              return 29456;
          case 11:
              return 29457;
          case 12:
              return 29458;
          case 13:
              return 29459;
          case 15:
          case 20:
              return 29445;
          case 18:
              return 29462;
      }

      return 0x7FFF;
  }

  /** Starts a new key exchange on the running connection; OnCiphersNegotiated tells when it is done. */
  public void renegotiateCiphers()
  {
      // Starts only after the identification exchange, on an open transport, with no exchange in
      // progress and a session ID from a first exchange; in any other state the call does nothing.
      if (FSSH2VersionDone && !FSSH2Closed && !FKexActive && FSSH2Params.SessionID != null)
          ssh2SendKexInit();
  }

  static
  {
      initTypedConsts();
  }

  /**
   * Creates the handler objects, algorithm tables, parameter objects and buffers, then enables
   * every encryption, compression, MAC and public key algorithm and a subset of key exchanges, all
   * at priority 0, before the global default template sets the priorities.
   */
  public TElSSHClass()
  {
    FOnSend = new TSSHSendEvent();
    FOnReceive = new TSSHReceiveEvent();
    FOnOpenConnection = new TSSHOpenConnectionEvent();
    FOnCloseConnection = new TSSHCloseConnectionEvent();
    FOnDataDebug = new TSSHDataEvent();
    FOnError = new TSSHErrorEvent();
    FOnKeyValidate = new TSSHKeyValidateEvent();
    FOnAuthenticationSuccess = new TNotifyEvent();
    FOnAuthenticationFailed = new TSSHAuthenticationFailedEvent();
    FOnAuthenticationKeyboard = new TSSHAuthenticationKeyboardEvent();
    FOnAuthenticationStart = new TSSHAuthenticationStartEvent();
    FOnAuthenticationAttempt = new TSSHAuthenticationAttemptEvent();
    FOnCertificateValidate = new TSSHCertificateValidateEvent();
    FOnBanner = new TSSHBannerEvent();
    FOnCiphersNegotiated = new TNotifyEvent();
    FOnKexInitReceived = new TSSHKexInitReceivedEvent();
    FOnDebug = new TSSHDebugEvent();

    FClientCookie = new byte[16];
    FServerCookie = new byte[16];

    FEncryptionAlgorithms = new boolean[37];
    FCompressionAlgorithms = new boolean[3];
    FMACAlgorithms = new boolean[21];
    FKexAlgorithms = new boolean[29];
    FPublicKeyAlgorithms = new boolean[41];

    FEncryptionAlgorithmPriorities = new int[37];
    FCompressionAlgorithmPriorities = new int[3];
    FMACAlgorithmPriorities = new int[21];
    FKexAlgorithmPriorities = new int[29];
    FPublicKeyAlgorithmPriorities = new int[41];

    this.FDHParams = new TDHParams();
    this.FECDHParams = new TECDHParams();
    this.FC25519Params = new TC25519Params();
    this.FC448Params = new TC448Params();
    this.FHandshakeParams = new THandshakeParams();
    this.FSSH2Params = new TSSH2Params();
    this.FSSH2CompressionCtx = new TZlibContext();
    this.FSSH2DecompressionCtx = new TZlibContext();

    FUseArrayManager = SBSSHCommon.sshMemoryManager().getEnabled();

    // Input-side buffers are 263168 bytes and output-side ones 132072, all taken from the SSH
    // memory manager under its current enabled setting.
    FInBuffer = SBSSHCommon.sshMemoryManager().getArray(263168, FUseArrayManager);
    FRecvBuffer = SBSSHCommon.sshMemoryManager().getArray(263168, FUseArrayManager);
    FTmpBuffer = SBSSHCommon.sshMemoryManager().getArray(263168, FUseArrayManager);
    FOutBuffer = SBSSHCommon.sshMemoryManager().getArray(132072, FUseArrayManager);

    FInBufferIndex = 0;

    FBatchBuffer = SBSSHCommon.sshMemoryManager().getArray(132072, FUseArrayManager);
    FBatchBufferLen = 0;

    this.FSoftwareName = "ObnoRix 20.0.8385.0";

    { TLInt[] __temp_var__ = new TLInt[1]; SBMath.lCreate(__temp_var__); FDHParams.P = __temp_var__[0]; }
    { TLInt[] __temp_var__ = new TLInt[1]; SBMath.lCreate(__temp_var__); FDHParams.G = __temp_var__[0]; }
    { TLInt[] __temp_var__ = new TLInt[1]; SBMath.lCreate(__temp_var__); FDHParams.X = __temp_var__[0]; }
    { TLInt[] __temp_var__ = new TLInt[1]; SBMath.lCreate(__temp_var__); FDHParams.E = __temp_var__[0]; }
    { TLInt[] __temp_var__ = new TLInt[1]; SBMath.lCreate(__temp_var__); FDHParams.Q = __temp_var__[0]; }
    { TLInt[] __temp_var__ = new TLInt[1]; SBMath.lCreate(__temp_var__); FDHParams.K = __temp_var__[0]; }

    for (int i = 0; i <= 36; i++)
    {
      FEncryptionAlgorithms[i] = true;
      FEncryptionAlgorithmPriorities[i] = 0;
    }
    for (int i = 0; i <= 2; i++)
    {
      FCompressionAlgorithms[i] = true;
      FCompressionAlgorithmPriorities[i] = 0;
    }
    for (int i = 0; i <= 20; i++)
    {
      FMACAlgorithms[i] = true;
      FMACAlgorithmPriorities[i] = 0;
    }
    for (int i = 0; i <= 40; i++)
    {
      FPublicKeyAlgorithms[i] = true;
      FPublicKeyAlgorithmPriorities[i] = 0;
    }
    // Only key exchanges 0 to 3 come from this loop; the lines after enable the remaining defaults
    // by named constant.
    for (int i = 0; i <= 3; i++)
    {
      FKexAlgorithms[i] = true;
      FKexAlgorithmPriorities[i] = 0;
    }
    // curve25519-sha256 (and its libssh.org name), ecdh-sha2-nistp256/384/521 and
    // diffie-hellman-group14-sha256 are on as well
    for (int i = SBSSHConstants.SSH_KEX_ECDH_NIST_P256; i <= SBSSHConstants.SSH_KEX_ECDH_NIST_P521; i++)
      FKexAlgorithms[i] = true;
    FKexAlgorithms[SBSSHConstants.SSH_KEX_ECDH_CURVE25519] = true;
    FKexAlgorithms[SBSSHConstants.SSH_KEX_CURVE25519] = true;
    FKexAlgorithms[SBSSHConstants.SSH_KEX_DH_GROUP_14_SHA256] = true;

    FCompressionLevel = 6;

    FUseCompression = false;

    FTunnelList = null;

    FVersions = 3;

    FChannels = new ArrayList();
    FAuthHandlers = new ArrayList();

    FLastChannelIndex = 0;
    FLastTunnelIndex = -1;

    FCurrentRSAAuth = 0;

    FActive = false;

    FAuthenticationTypes = 4;

    FCloseIfNoActiveTunnels = true;

    FSharedResource = new TElSharedResource();

    FClientHostName = "";

    FClientUserName = "";

    FPassword = "";

    FUserName = "";

    FInputCrypto = null;

    FInputKeyMaterial = null;
    FOutputCrypto = null;
    FOutputKeyMaterial = null;

    FInputCrypto1 = null;
    FInputKeyMaterial1 = null;
    FOutputCrypto1 = null;
    FOutputKeyMaterial1 = null;

    FUseUTF8 = true;
    FRemoteCharset = "";
    FRemoteEncodingToLocal = null;
    FRemoteEncodingFromLocal = null;

    FServerKey = new TElSSHKey();

    FTotalBytesSent = 0;
    FTotalBytesReceived = 0;

    FKexActive = false;

    FObfuscateHandshake = false;
    FObfuscatePackets = false;
    FObfuscationPassword = "";
    FObfuscationInputCrypto = null;
    FObfuscationInputKey = null;
    FObfuscationOutputCrypto = null;
    FObfuscationOutputKey = null;

    // Priorities are applied last so the template overrides the zeros written above.
    adjustAlgorithmPriorities(SBSSHCommon.G_DefaultAlgorithmPriorityTemplate);

    FMaxPacketBatchSize = 0;
    FBatchOpInProgress = false;
  }

  @Override
  public void Destroy()
  {
      { Object[] __temp_var__ = {FServerKey}; SBUtils.freeAndNil(__temp_var__); FServerKey = (TElSSHKey) __temp_var__[0]; }
      // Runs while FChannels still exists, since clearChannels walks that list before it is freed.
      clearChannels();

      { Object[] __temp_var__ = {FChannels}; SBUtils.freeAndNil(__temp_var__); FChannels = (ArrayList) __temp_var__[0]; }

      { Object[] __temp_var__ = {FSharedResource}; SBUtils.freeAndNil(__temp_var__); FSharedResource = (TElSharedResource) __temp_var__[0]; }

      if (FInputCrypto != null)
          { Object[] __temp_var__ = {FInputCrypto}; SBUtils.freeAndNil(__temp_var__); FInputCrypto = (TElSymmetricCrypto) __temp_var__[0]; }
      if (FInputKeyMaterial != null)
          { Object[] __temp_var__ = {FInputKeyMaterial}; SBUtils.freeAndNil(__temp_var__); FInputKeyMaterial = (TElSymmetricKeyMaterial) __temp_var__[0]; }
      if (FOutputCrypto != null)
          { Object[] __temp_var__ = {FOutputCrypto}; SBUtils.freeAndNil(__temp_var__); FOutputCrypto = (TElSymmetricCrypto) __temp_var__[0]; }
      if (FOutputKeyMaterial != null)
          { Object[] __temp_var__ = {FOutputKeyMaterial}; SBUtils.freeAndNil(__temp_var__); FOutputKeyMaterial = (TElSymmetricKeyMaterial) __temp_var__[0]; }
      if (FInputCrypto1 != null)
          { Object[] __temp_var__ = {FInputCrypto1}; SBUtils.freeAndNil(__temp_var__); FInputCrypto1 = (TElSymmetricCrypto) __temp_var__[0]; }
      if (FInputKeyMaterial1 != null)
          { Object[] __temp_var__ = {FInputKeyMaterial1}; SBUtils.freeAndNil(__temp_var__); FInputKeyMaterial1 = (TElSymmetricKeyMaterial) __temp_var__[0]; }
      if (FOutputCrypto1 != null)
          { Object[] __temp_var__ = {FOutputCrypto1}; SBUtils.freeAndNil(__temp_var__); FOutputCrypto1 = (TElSymmetricCrypto) __temp_var__[0]; }
      if (FOutputKeyMaterial1 != null)
          { Object[] __temp_var__ = {FOutputKeyMaterial1}; SBUtils.freeAndNil(__temp_var__); FOutputKeyMaterial1 = (TElSymmetricKeyMaterial) __temp_var__[0]; }

      if (FObfuscationInputCrypto != null)
          { Object[] __temp_var__ = {FObfuscationInputCrypto}; SBUtils.freeAndNil(__temp_var__); FObfuscationInputCrypto = (TElSymmetricCrypto) __temp_var__[0]; }
      if (FObfuscationInputKey != null)
          { Object[] __temp_var__ = {FObfuscationInputKey}; SBUtils.freeAndNil(__temp_var__); FObfuscationInputKey = (TElSymmetricKeyMaterial) __temp_var__[0]; }
      if (FObfuscationOutputCrypto != null)
          { Object[] __temp_var__ = {FObfuscationOutputCrypto}; SBUtils.freeAndNil(__temp_var__); FObfuscationOutputCrypto = (TElSymmetricCrypto) __temp_var__[0]; }
      if (FObfuscationOutputKey != null)
          { Object[] __temp_var__ = {FObfuscationOutputKey}; SBUtils.freeAndNil(__temp_var__); FObfuscationOutputKey = (TElSymmetricKeyMaterial) __temp_var__[0]; }

      if (FPeerCert != null)
          { Object[] __temp_var__ = {FPeerCert}; SBUtils.freeAndNil(__temp_var__); FPeerCert = (TElX509Certificate) __temp_var__[0]; }

      if (FRemoteEncodingToLocal != null)
      {
          { Object[] __temp_var__ = {FRemoteEncodingToLocal}; SBUtils.freeAndNil(__temp_var__); FRemoteEncodingToLocal = (TPlConverter) __temp_var__[0]; }
          { Object[] __temp_var__ = {FRemoteEncodingFromLocal}; SBUtils.freeAndNil(__temp_var__); FRemoteEncodingFromLocal = (TPlConverter) __temp_var__[0]; }
      }

      { Object[] __temp_var__ = {FAuthHandlers}; SBUtils.freeAndNil(__temp_var__); FAuthHandlers = (ArrayList) __temp_var__[0]; }

      {
          { TLInt[] __temp_var__ = {FDHParams.P}; SBMath.lDestroy(__temp_var__); FDHParams.P = __temp_var__[0]; }
          { TLInt[] __temp_var__ = {FDHParams.G}; SBMath.lDestroy(__temp_var__); FDHParams.G = __temp_var__[0]; }
          { TLInt[] __temp_var__ = {FDHParams.X}; SBMath.lDestroy(__temp_var__); FDHParams.X = __temp_var__[0]; }
          { TLInt[] __temp_var__ = {FDHParams.E}; SBMath.lDestroy(__temp_var__); FDHParams.E = __temp_var__[0]; }
          { TLInt[] __temp_var__ = {FDHParams.Q}; SBMath.lDestroy(__temp_var__); FDHParams.Q = __temp_var__[0]; }
          { TLInt[] __temp_var__ = {FDHParams.K}; SBMath.lDestroy(__temp_var__); FDHParams.K = __temp_var__[0]; }
      }
      { byte[][] __temp_var__ = {FOutBuffer}; SBSSHCommon.sshMemoryManager().releaseArray(__temp_var__, FUseArrayManager); FOutBuffer = __temp_var__[0]; }
      { byte[][] __temp_var__ = {FInBuffer}; SBSSHCommon.sshMemoryManager().releaseArray(__temp_var__, FUseArrayManager); FInBuffer = __temp_var__[0]; }
      { byte[][] __temp_var__ = {FRecvBuffer}; SBSSHCommon.sshMemoryManager().releaseArray(__temp_var__, FUseArrayManager); FRecvBuffer = __temp_var__[0]; }
      { byte[][] __temp_var__ = {FTmpBuffer}; SBSSHCommon.sshMemoryManager().releaseArray(__temp_var__, FUseArrayManager); FTmpBuffer = __temp_var__[0]; }
      { byte[][] __temp_var__ = {FBatchBuffer}; SBSSHCommon.sshMemoryManager().releaseArray(__temp_var__, FUseArrayManager); FBatchBuffer = __temp_var__[0]; }

      { String[] __temp_var__ = {FSoftwareName}; SBUtils.releaseString(__temp_var__); FSoftwareName = __temp_var__[0]; }

      { String[] __temp_var__ = {FUserName}; SBUtils.releaseString(__temp_var__); FUserName = __temp_var__[0]; }

      { String[] __temp_var__ = {FClientUserName}; SBUtils.releaseString(__temp_var__); FClientUserName = __temp_var__[0]; }

      { String[] __temp_var__ = {FClientHostName}; SBUtils.releaseString(__temp_var__); FClientHostName = __temp_var__[0]; }

      { String[] __temp_var__ = {FPassword}; SBUtils.releaseString(__temp_var__); FPassword = __temp_var__[0]; }

      { byte[][] __temp_var__ = {FInBufferHeader}; SBUtils.releaseArray(__temp_var__); FInBufferHeader = __temp_var__[0]; }
      { byte[][] __temp_var__ = {FInSpool}; SBUtils.releaseArray(__temp_var__); FInSpool = __temp_var__[0]; }
      { byte[][] __temp_var__ = {FServerNewLine}; SBUtils.releaseArray(__temp_var__); FServerNewLine = __temp_var__[0]; }
      { int[][] __temp_var__ = {FSortedEncryptionAlgorithms}; SBUtils.releaseArray(__temp_var__); FSortedEncryptionAlgorithms = __temp_var__[0]; }
      { int[][] __temp_var__ = {FSortedRevEncryptionAlgorithms}; SBUtils.releaseArray(__temp_var__); FSortedRevEncryptionAlgorithms = __temp_var__[0]; }
      { int[][] __temp_var__ = {FSortedCompressionAlgorithms}; SBUtils.releaseArray(__temp_var__); FSortedCompressionAlgorithms = __temp_var__[0]; }
      { int[][] __temp_var__ = {FSortedRevCompressionAlgorithms}; SBUtils.releaseArray(__temp_var__); FSortedRevCompressionAlgorithms = __temp_var__[0]; }
      { int[][] __temp_var__ = {FSortedMacAlgorithms}; SBUtils.releaseArray(__temp_var__); FSortedMacAlgorithms = __temp_var__[0]; }
      { int[][] __temp_var__ = {FSortedRevMacAlgorithms}; SBUtils.releaseArray(__temp_var__); FSortedRevMacAlgorithms = __temp_var__[0]; }
      { int[][] __temp_var__ = {FSortedKexAlgorithms}; SBUtils.releaseArray(__temp_var__); FSortedKexAlgorithms = __temp_var__[0]; }
      { int[][] __temp_var__ = {FSortedPublicKeyAlgorithms}; SBUtils.releaseArray(__temp_var__); FSortedPublicKeyAlgorithms = __temp_var__[0]; }
      { byte[][] __temp_var__ = {FHandshakeParams.ClientVersionString}; SBUtils.releaseArray(__temp_var__); FHandshakeParams.ClientVersionString = __temp_var__[0]; }
      { byte[][] __temp_var__ = {FHandshakeParams.ServerVersionString}; SBUtils.releaseArray(__temp_var__); FHandshakeParams.ServerVersionString = __temp_var__[0]; }
      { byte[][] __temp_var__ = {FHandshakeParams.ClientKexInit}; SBUtils.releaseArray(__temp_var__); FHandshakeParams.ClientKexInit = __temp_var__[0]; }
      { byte[][] __temp_var__ = {FHandshakeParams.ServerKexInit}; SBUtils.releaseArray(__temp_var__); FHandshakeParams.ServerKexInit = __temp_var__[0]; }
      { byte[][] __temp_var__ = {FHandshakeParams.PubHostKey}; SBUtils.releaseArray(__temp_var__); FHandshakeParams.PubHostKey = __temp_var__[0]; }
      { byte[][] __temp_var__ = {FHandshakeParams.Min}; SBUtils.releaseArray(__temp_var__); FHandshakeParams.Min = __temp_var__[0]; }
      { byte[][] __temp_var__ = {FHandshakeParams.Max}; SBUtils.releaseArray(__temp_var__); FHandshakeParams.Max = __temp_var__[0]; }
      { byte[][] __temp_var__ = {FHandshakeParams.N}; SBUtils.releaseArray(__temp_var__); FHandshakeParams.N = __temp_var__[0]; }
      { byte[][] __temp_var__ = {FHandshakeParams.P}; SBUtils.releaseArray(__temp_var__); FHandshakeParams.P = __temp_var__[0]; }
      { byte[][] __temp_var__ = {FHandshakeParams.G}; SBUtils.releaseArray(__temp_var__); FHandshakeParams.G = __temp_var__[0]; }
      { byte[][] __temp_var__ = {FHandshakeParams.E}; SBUtils.releaseArray(__temp_var__); FHandshakeParams.E = __temp_var__[0]; }
      { byte[][] __temp_var__ = {FHandshakeParams.F}; SBUtils.releaseArray(__temp_var__); FHandshakeParams.F = __temp_var__[0]; }
      { byte[][] __temp_var__ = {FSSH2Params.SessionID}; SBUtils.releaseArray(__temp_var__); FSSH2Params.SessionID = __temp_var__[0]; }
      { byte[][] __temp_var__ = {FSSH2UserauthAlgName}; SBUtils.releaseArray(__temp_var__); FSSH2UserauthAlgName = __temp_var__[0]; }
      { byte[][] __temp_var__ = {FSSH2UserauthKeyBlob}; SBUtils.releaseArray(__temp_var__); FSSH2UserauthKeyBlob = __temp_var__[0]; }
      { byte[][] __temp_var__ = {FSSH2UserauthServerAlgs}; SBUtils.releaseArray(__temp_var__); FSSH2UserauthServerAlgs = __temp_var__[0]; }
      super.Destroy();
  }

  /**
   * Handler invoked with the data the component sends.
   */
  public TSSHSendEvent getOnSend()
  {
      TSSHSendEvent result = new TSSHSendEvent();
      FOnSend.fpcDeepCopy(result);
      return result;
  }

  public void setOnSend(TSSHSendEvent value)
  {
      value.fpcDeepCopy(FOnSend);
  }

  /**
   * Handler invoked each time the component needs to read data.
   */
  public TSSHReceiveEvent getOnReceive()
  {
      TSSHReceiveEvent result = new TSSHReceiveEvent();
      FOnReceive.fpcDeepCopy(result);
      return result;
  }

  public void setOnReceive(TSSHReceiveEvent value)
  {
      value.fpcDeepCopy(FOnReceive);
  }

  /**
   * Fires when the authentication banner is received.
   */
  public TSSHBannerEvent getOnBanner()
  {
      TSSHBannerEvent result = new TSSHBannerEvent();
      FOnBanner.fpcDeepCopy(result);
      return result;
  }

  public void setOnBanner(TSSHBannerEvent value)
  {
      value.fpcDeepCopy(FOnBanner);
  }

  /**
   * Validates the received certificates and OCSP responses. They are treated as valid
   * unless the handler reports otherwise.
   */
  public TSSHCertificateValidateEvent getOnCertificateValidate()
  {
      TSSHCertificateValidateEvent result = new TSSHCertificateValidateEvent();
      FOnCertificateValidate.fpcDeepCopy(result);
      return result;
  }

  public void setOnCertificateValidate(TSSHCertificateValidateEvent value)
  {
      value.fpcDeepCopy(FOnCertificateValidate);
  }

  public TSSHDebugEvent getOnDebug()
  {
      TSSHDebugEvent result = new TSSHDebugEvent();
      FOnDebug.fpcDeepCopy(result);
      return result;
  }

  public void setOnDebug(TSSHDebugEvent value)
  {
      value.fpcDeepCopy(FOnDebug);
  }

  // ---------------------------------------------------------------------------------------------
  // SSH-2 transport (RFC 4253), key exchange (RFC 4253 8, RFC 8268, RFC 8731), host key
  // signatures (RFC 8332, RFC 8709) and the channel messages (RFC 4254 5) that TElSSHClient and
  // TElSSHServer share. FSSH2IsServer tells the two roles apart.

  protected boolean FSSH2IsServer;

  /**
   * Accumulates received bytes; only the first FSSH2AccLen are valid. dataAvailable grows it and
   * ssh2ProcessInput shifts consumed bytes out of the front.
   */
  protected byte[] FSSH2Acc = new byte[0];

  protected int FSSH2AccLen;

  /**
   * First block of the packet being read, already decrypted. It is kept across calls so that block
   * passes through the cipher only once while the rest of the packet is still on the way.
   */
  protected byte[] FSSH2InHead;

  /**
   * Set once the peer's identification line is parsed; until then ssh2ProcessInput looks for lines
   * instead of packets.
   */
  protected boolean FSSH2VersionDone;

  /**
   * Prevents a second KEXINIT within one exchange; ssh2HandleNewKeys clears it.
   */
  protected boolean FSSH2KexInitSent;

  /**
   * Once set, ssh2SendPacket drops packets, dataAvailable stops reading, and ssh2Fail and
   * ssh2CloseConnection return at once.
   */
  protected boolean FSSH2Closed;

  /**
   * Ensures at most one DISCONNECT per transport.
   */
  protected boolean FSSH2DisconnectSent;

  /**
   * True once outgoing zlib has started; ssh2StartCompression checks it so a stream is never
   * initialised twice.
   */
  protected boolean FSSH2OutZlib;

  /** The client's KEXINIT named ext-info-c (RFC 8308). */
  protected boolean FSSH2ClientExtInfo;

  /**
   * True once incoming zlib has started; ssh2ProcessInput then inflates every non-empty payload.
   */
  protected boolean FSSH2InZlib;

  protected String FSSH2PeerSoftwareName = "";

  protected String FSSH2CloseReason = "";

  /**
   * The peer's name-lists, each followed by CRLF, from the latest KEXINIT.
   */
  protected String FSSH2KexLines = "";

  /**
   * Cipher block size for incoming packets: 8 before any keys, then the agreed cipher's block
   * size; packet framing checks use it.
   */
  protected int FSSH2InBlock = 8;

  protected int FSSH2OutBlock = 8;

  /**
   * -1 means incoming packets carry no MAC; otherwise it indexes the MAC tables.
   */
  protected int FSSH2InMac = -1;

  protected int FSSH2OutMac = -1;

  protected byte[] FSSH2InMacKey;

  protected byte[] FSSH2OutMacKey;

  /**
   * This side's secret exponent in finite-field exchanges; ssh2KexSecret raises the peer's value
   * to it.
   */
  protected java.math.BigInteger FSSH2DHX;

  protected byte[] FSSH2ExchangeHash;

  protected byte[] FSSH2SharedSecret;

  /**
   * Window granted to each new channel and restored when the remaining window drops below
   * FMinWindowSize.
   */
  protected int FDefaultWindowSize = 2097152;

  /**
   * Threshold below which incoming data triggers a WINDOW_ADJUST back up to FDefaultWindowSize.
   */
  protected int FMinWindowSize = 1048576;

  /**
   * Requested chunk size for channel data; ssh2SendChannelData clamps it to the range 1024 to
   * 32768.
   */
  protected int FMaxSSHPacketSize = 32768;

  /**
   * Prime of the fixed exchange selected by SSH_KEX_DH_GROUP, written as hex; ssh2DHPrime parses
   * it in base 16.
   */
  static final String DH_GROUP1_P = "FFFFFFFFFFFFFFFFC90FDAA22168C234C4C6628B80DC1CD129024E088A67CC74020BBEA63B139B22514A08798E3404DDEF9519B3CD3A431B302B0A6DF25F14374FE1356D6D51C245E485B576625E7EC6F44C42E9A637ED6B0BFF5CB6F406B7EDEE386BFB5A899FA5AE9F24117C4B1FE649286651ECE65381FFFFFFFFFFFFFFFF";

  /**
   * Prime used for the other fixed groups and as the larger group-exchange choice.
   */
  static final String DH_GROUP14_P = "FFFFFFFFFFFFFFFFC90FDAA22168C234C4C6628B80DC1CD129024E088A67CC74020BBEA63B139B22514A08798E3404DDEF9519B3CD3A431B302B0A6DF25F14374FE1356D6D51C245E485B576625E7EC6F44C42E9A637ED6B0BFF5CB6F406B7EDEE386BFB5A899FA5AE9F24117C4B1FE649286651ECE45B3DC2007CB8A163BF0598DA48361C55D39A69163FA8FD24CF5F83655D23DCA3AD961C62F356208552BB9ED529077096966D670C354E4ABC9804F1746C08CA18217C32905E462E36CE3BE39E772C180E86039B2783A2EC07A28FB5C55DF06F4C52C9DE2BCBF6955817183995497CEA956AE515D2261898FA051015728E5A8AACAA68FFFFFFFFFFFFFFFF";

  // algorithms the engine runs, most wanted first among equal priorities
  protected static final int[] SSH2_IMPL_KEX = {19, 18, 24, 6, 7, 8, 3, 2, 0, 1};
  protected static final int[] SSH2_IMPL_ENC = {16, 18, 17, 7, 5, 6, 0};
  protected static final int[] SSH2_IMPL_MAC = {14, 15, 0};
  protected static final int[] SSH2_IMPL_COMP = {0, 1, 2};
  protected static final int[] SSH2_IMPL_PK = {37, 8, 9, 10, 39, 40, 1, 0};

  /** The groups a group exchange (RFC 4419) offers, smallest first: RFC 2409 group 2, RFC 3526 group 14. */
  protected static final String[] DH_GEX_GROUPS = {DH_GROUP1_P, DH_GROUP14_P};

  /** The client's min, n and max of KEX_DH_GEX_REQUEST, as they enter the exchange hash. */
  protected byte[] FSSH2GexRequest;

  public int getDefaultWindowSize()
  {
      return FDefaultWindowSize;
  }

  public void setDefaultWindowSize(int value)
  {
      FDefaultWindowSize = value;
  }

  public int getMinWindowSize()
  {
      return FMinWindowSize;
  }

  public void setMinWindowSize(int value)
  {
      FMinWindowSize = value;
  }

  public int getMaxSSHPacketSize()
  {
      return FMaxSSHPacketSize;
  }

  public void setMaxSSHPacketSize(int value)
  {
      FMaxSSHPacketSize = value;
  }

  public final TElSharedResource getSharedResource()
  {
      return FSharedResource;
  }

  public final boolean getIsKexActive()
  {
      return FKexActive;
  }

  public short getVersion()
  {
      return FVersion;
  }

  public short getVersions()
  {
      return FVersions;
  }

  public void setVersions(short value)
  {
      FVersions = value;
  }

  /** The text of the last error code, as translateDisconnectReasonCodeToErrorCode gives them. */
  public String getErrorString()
  {
      switch (FLastError)
      {
          case 0: return "";
          case 101: return "Host not allowed to connect";
          case 102: return "Protocol error";
          case 103: return SBSSHConstants.SDisconnectKeyExchangeFailed;
          case 105: return SBSSHConstants.SDisconnectInvalidMAC;
          case 106: return "Compression error";
          case 107: return "Service not available";
          case 108: return "Protocol version not supported";
          case 109: return SBSSHConstants.SDisconnectHostKeyNotVerifiable;
          case 110: return SBSSHConstants.SDisconnectConnectionClosed;
          case 111: return "Connection lost";
          case 112: return "By application";
          case 113: return "Too many connections";
          case 114: return SBSSHConstants.SDisconnectAuthenticationFailed;
          case 115: return SBSSHConstants.SDisconnectNoMoreAuthMethodsAvailable;
      }
      // Codes without a text fall back to the stored close reason, and without one to "Error "
      // followed by the number.
      return FSSH2CloseReason.length() > 0 ? FSSH2CloseReason : "Error " + FLastError;
  }

  // ----- byte helpers

  protected static byte[] ssh2Cat(byte[]... parts)
  {
      // Two passes: lengths are summed, then each part is copied in order; a null part throws
      // NullPointerException.
      int n = 0;
      for (byte[] p : parts)
          n += p.length;
      byte[] r = new byte[n];
      n = 0;
      for (byte[] p : parts)
      {
          System.arraycopy(p, 0, r, n, p.length);
          n += p.length;
      }
      return r;
  }

  protected static byte[] ssh2Hex(String hex)
  {
      // Two hex digits make one byte; an odd trailing digit is ignored, since the length halves
      // rounding down.
      byte[] r = new byte[hex.length() / 2];
      for (int i = 0; i < r.length; i++)
          r[i] = (byte)Integer.parseInt(hex.substring(2 * i, 2 * i + 2), 16);
      return r;
  }

  protected static byte[] ssh2Byte(int v)
  {
      return new byte[] {(byte)v};
  }

  /**
   * Null becomes an empty SSH string; otherwise the text is encoded as UTF-8 before framing.
   */
  protected final byte[] ssh2Str(String v)
  {
      return SBSSHUtils.writeString(v == null ? new byte[0] : SBStrUtils.strToUTF8(v), false);
  }

  /** mpint from an unsigned big-endian number */
  protected static byte[] ssh2MPInt(byte[] v)
  {
      // Leading zero bytes are stripped, then one zero is put back when the first kept byte has
      // its top bit set, so the value stays positive. Example: 00 00 80 01 gives body 00 80 01,
      // and all zeros give an empty body, the encoding of zero.
      int i = 0;
      while (i < v.length && v[i] == 0)
          i++;
      byte[] body = new byte[v.length - i + ((i < v.length && (v[i] & 0x80) != 0) ? 1 : 0)];
      System.arraycopy(v, i, body, body.length - (v.length - i), v.length - i);
      return SBSSHUtils.writeString(body, false);
  }

  protected static int ssh2GetU32(byte[] b, int off)
  {
      // Reads a big-endian 32-bit value; values of 2^31 and up come out negative.
      return ((b[off] & 0xff) << 24) | ((b[off + 1] & 0xff) << 16) | ((b[off + 2] & 0xff) << 8) | (b[off + 3] & 0xff);
  }

  /** Reads a string at pos[0] and moves pos[0] past it. */
  protected static byte[] ssh2ReadStr(byte[] p, int[] pos)
  {
      int len = ssh2GetU32(p, pos[0]);
      // A negative len catches lengths of 2^31 and up, and the sum check keeps the copy inside p.
      if (len < 0 || pos[0] + 4 + len > p.length)
          throw new EElSSHError(SBSSHConstants.SDisconnectInvalidPacket);
      byte[] r = new byte[len];
      System.arraycopy(p, pos[0] + 4, r, 0, len);
      pos[0] += 4 + len;
      return r;
  }

  protected static String ssh2ReadText(byte[] p, int[] pos)
  {
      return SBStrUtils.utf8ToStr(ssh2ReadStr(p, pos));
  }

  protected static int ssh2ReadU32(byte[] p, int[] pos)
  {
      int r = ssh2GetU32(p, pos[0]);
      pos[0] += 4;
      return r;
  }

  protected static boolean ssh2ReadBool(byte[] p, int[] pos)
  {
      // Any nonzero byte counts as true.
      return p[pos[0]++] != 0;
  }

  // ----- hashes and MACs

  protected static byte[] ssh2Hash(int kex, byte[] data)
  {
      // Key exchange indices up to the group-14 constant hash with SHA-1; the P-384 and P-521
      // exchanges reuse the curve hash by shifting into the public key numbering, which gives
      // SHA-384 and SHA-512; every other exchange uses SHA-256.
      if (kex <= SBSSHConstants.SSH_KEX_DH_GROUP_14)
          return SBBufferUtils.digestToByteArray160(obnorix.Base.SBSHA.hashSHA1(data, data.length));
      if (kex == SBSSHConstants.SSH_KEX_ECDH_NIST_P384 || kex == SBSSHConstants.SSH_KEX_ECDH_NIST_P521)
          return ssh2CurveHash(SBSSHConstants.SSH_PK_ECDSA_NIST_P256 + kex - SBSSHConstants.SSH_KEX_ECDH_NIST_P256, data);
      return SBBufferUtils.digestToByteArray256(obnorix.Base.SBSHA2.hashSHA256(data, 0, data.length));
  }

  /**
   * HMAC over the 4-byte big-endian sequence number followed by the packet bytes: index 0 uses
   * SHA-1, 15 uses SHA-512, every other index SHA-256. The whole digest is returned;
   * ssh2SendPacket appends all of it, while ssh2ProcessInput compares the first macLen bytes.
   */
  protected static byte[] ssh2Mac(int alg, byte[] key, int seq, byte[] data, int off, int len)
  {
      byte[] s = SBBufferUtils.getByteArrayFromDWordBE(seq);
      switch (alg)
      {
          case 0:
          {
              obnorix.Base.TMACSHA1Context c = new obnorix.Base.TMACSHA1Context();
              obnorix.Base.SBHMAC.initializeMACSHA1(c, key);
              obnorix.Base.SBHMAC.hashMACSHA1(c, s, 0, 4);
              obnorix.Base.SBHMAC.hashMACSHA1(c, data, off, len);
              return SBBufferUtils.digestToByteArray160(obnorix.Base.SBHMAC.finalizeMACSHA1(c));
          }
          case 15:
          {
              obnorix.Base.TMACSHA512Context c = new obnorix.Base.TMACSHA512Context();
              obnorix.Base.SBHMAC.initializeMACSHA512(c, key);
              obnorix.Base.SBHMAC.hashMACSHA512(c, s, 0, 4);
              obnorix.Base.SBHMAC.hashMACSHA512(c, data, off, len);
              return SBBufferUtils.digestToByteArray512(obnorix.Base.SBHMAC.finalizeMACSHA512(c));
          }
          default:
          {
              obnorix.Base.TMACSHA256Context c = new obnorix.Base.TMACSHA256Context();
              obnorix.Base.SBHMAC.initializeMACSHA256(c, key);
              obnorix.Base.SBHMAC.hashMACSHA256(c, s, 0, 4);
              obnorix.Base.SBHMAC.hashMACSHA256(c, data, off, len);
              return SBBufferUtils.digestToByteArray256(obnorix.Base.SBHMAC.finalizeMACSHA256(c));
          }
      }
  }

  /**
   * Zero length returns an empty array without touching the cipher; the decryption call is used
   * only for incoming CBC, matching how ssh2MakeCrypto initialised the cipher.
   */
  protected static byte[] ssh2Crypt(TElSymmetricCrypto crypto, byte[] data, int off, int len, boolean in)
  {
      byte[][] out = {new byte[len]};
      if (len > 0 && in && crypto.getMode() == TSBSymmetricCryptoMode.cmCBC)
          crypto.decryptUpdate(data, off, len, out, 0, len); // CBC: the IV runs on from packet to packet
      else if (len > 0)
          crypto.encryptUpdate(data, off, len, out, 0, len); // counter mode: one keystream both ways
      return out[0];
  }

  // ----- host and user key signatures

  /** The digest info prefix of PKCS#1 v1.5 for SHA-1, SHA-256 and SHA-512. */
  protected static byte[] ssh2DigestInfo(int pkAlg, byte[] data)
  {
      // Any algorithm other than the two SHA-2 RSA ones falls back to the SHA-1 form; each prefix
      // is followed by the raw digest of data.
      if (pkAlg == SBSSHConstants.SSH_PK_RSA_SHA512)
          return ssh2Cat(ssh2Hex("3051300d060960864801650304020305000440"),
              SBBufferUtils.digestToByteArray512(obnorix.Base.SBSHA2.hashSHA512(data, 0, data.length)));
      if (pkAlg == SBSSHConstants.SSH_PK_RSA_SHA256)
          return ssh2Cat(ssh2Hex("3031300d060960864801650304020105000420"),
              SBBufferUtils.digestToByteArray256(obnorix.Base.SBSHA2.hashSHA256(data, 0, data.length)));
      return ssh2Cat(ssh2Hex("3021300906052b0e03021a05000414"),
          SBBufferUtils.digestToByteArray160(obnorix.Base.SBSHA.hashSHA1(data, data.length)));
  }

  /** The public key algorithms a key can sign with, in the order of preference. */
  protected static int[] ssh2KeyAlgorithms(TElSSHKey key)
  {
      // RSA keys offer the SHA-256 form before SHA-512 and the plain form; ECDSA keys qualify only
      // with curve IDs 0 to 2, mapped onto consecutive public key indices; any other key gives an
      // empty array.
      if (key.getAlgorithm() == SBSSHKeyStorage.ALGORITHM_RSA)
          return new int[] {SBSSHConstants.SSH_PK_RSA_SHA256, SBSSHConstants.SSH_PK_RSA_SHA512, SBSSHConstants.SSH_PK_RSA};
      if (key.getAlgorithm() == SBSSHKeyStorage.ALGORITHM_EDDSA)
          return new int[] {SBSSHConstants.SSH_PK_ED25519};
      if (key.getAlgorithm() == SBSSHKeyStorage.ALGORITHM_DSS)
          return new int[] {SBSSHConstants.SSH_PK_DSS};
      if (key.getAlgorithm() == SBSSHKeyStorage.ALGORITHM_ECDSA && key.getCurveID() >= 0 && key.getCurveID() <= 2)
          return new int[] {SBSSHConstants.SSH_PK_ECDSA_NIST_P256 + key.getCurveID()};
      return new int[0];
  }

  /** ECDSA on NIST P-256/384/521 (RFC 5656 3.1): the curve and the SHA-2 digest of pkAlg. */
  protected static obnorix.Base.TElECDomainParameters ssh2Curve(int pkAlg)
  {
      // Algorithms other than the P-384 and P-521 ones fall back to the 256-bit curve.
      obnorix.Base.TElECDomainParameters dp = new obnorix.Base.TElECDomainParameters();
      dp.setCurve(pkAlg == SBSSHConstants.SSH_PK_ECDSA_NIST_P384 ? obnorix.Base.SBConstants.SB_EC_SECP384R1
          : pkAlg == SBSSHConstants.SSH_PK_ECDSA_NIST_P521 ? obnorix.Base.SBConstants.SB_EC_SECP521R1 : obnorix.Base.SBConstants.SB_EC_SECP256R1);
      return dp;
  }

  /**
   * The digest size follows the curve: SHA-384 for P-384, SHA-512 for P-521, SHA-256 otherwise.
   */
  protected static byte[] ssh2CurveHash(int pkAlg, byte[] data)
  {
      if (pkAlg == SBSSHConstants.SSH_PK_ECDSA_NIST_P384)
          return SBBufferUtils.digestToByteArray384(obnorix.Base.SBSHA2.hashSHA384(data, 0, data.length));
      if (pkAlg == SBSSHConstants.SSH_PK_ECDSA_NIST_P521)
          return SBBufferUtils.digestToByteArray512(obnorix.Base.SBSHA2.hashSHA512(data, 0, data.length));
      return SBBufferUtils.digestToByteArray256(obnorix.Base.SBSHA2.hashSHA256(data, 0, data.length));
  }

  protected static boolean ssh2IsEcdsa(int pkAlg)
  {
      // Relies on the three ECDSA public key constants being consecutive.
      return pkAlg >= SBSSHConstants.SSH_PK_ECDSA_NIST_P256 && pkAlg <= SBSSHConstants.SSH_PK_ECDSA_NIST_P521;
  }

  /** Signs data with key under the public key algorithm pkAlg: the SSH signature blob. */
  protected static byte[] ssh2Sign(TElSSHKey key, int pkAlg, byte[] data)
  {
      // Builds string(algorithm name) followed by string(signature). Ed25519 signs with the first
      // 32 bytes of the private key into 64 bytes; ECDSA encodes r and s as two mpints; DSS packs
      // r and s into 20 bytes each; anything else is treated as RSA. A failing sign call throws
      // EElSSHError.
      byte[] sig;
      if (pkAlg == SBSSHConstants.SSH_PK_ED25519)
      {
          byte[] priv = SBBufferUtils.cloneArray(key.getEdPrivate(), 0, 32);
          sig = new byte[64];
          obnorix.Base.SBEdDSA.ed25519_Sign(data, 0, data.length, key.getEdPublic(), priv, sig);
      }
      else if (ssh2IsEcdsa(pkAlg))
      {
          obnorix.Base.TElECDomainParameters dp = ssh2Curve(pkAlg);
          // r and s buffers are sized to the curve order and cut to rLen and sLen after signing.
          int n = dp.getN().length;
          byte[][] r = {new byte[n]}, sv = {new byte[n]};
          int[] rLen = {n}, sLen = {n};
          if (!obnorix.Base.SBECDSA.signEx(ssh2CurveHash(pkAlg, data), key.getECCD(), dp.getA(), dp.getB(), dp.getX(), dp.getY(), dp.getN(),
              dp.getP(), dp.getFieldType(), 0, 0, r, rLen, sv, sLen))
              throw new EElSSHError("Signing failed");
          sig = ssh2Cat(ssh2MPInt(SBBufferUtils.cloneArray(r[0], 0, rLen[0])), ssh2MPInt(SBBufferUtils.cloneArray(sv[0], 0, sLen[0])));
      }
      else if (pkAlg == SBSSHConstants.SSH_PK_DSS)
      {
          // RFC 4253 6.6: r and s, 160 bits each, over the SHA-1 of the data
          byte[] hash = SBBufferUtils.digestToByteArray160(obnorix.Base.SBSHA.hashSHA1(data, data.length));
          byte[] p = key.getDSSP(), q = key.getDSSQ(), g = key.getDSSG(), x = key.getDSSX();
          byte[][] r = {new byte[q.length]}, sv = {new byte[q.length]};
          int[] rLen = {q.length}, sLen = {q.length};
          if (!obnorix.Base.SBDSA.sign(hash, p, p.length, q, q.length, g, g.length, x, x.length, r, rLen, sv, sLen))
              throw new EElSSHError("Signing failed");
          sig = new byte[40];
          // Each value is right-aligned in its 20-byte half: a 19-byte r starts at offset 1, and a
          // value longer than 20 bytes keeps its last 20.
          System.arraycopy(r[0], Math.max(0, rLen[0] - 20), sig, 20 - Math.min(20, rLen[0]), Math.min(20, rLen[0]));
          System.arraycopy(sv[0], Math.max(0, sLen[0] - 20), sig, 40 - Math.min(20, sLen[0]), Math.min(20, sLen[0]));
      }
      else
      {
          byte[] n = key.getRSAPublicModulus();
          byte[][] out = {new byte[n.length]};
          int[] outLen = {n.length};
          if (!obnorix.Base.SBRSA.sign(ssh2DigestInfo(pkAlg, data), n, key.getRSAPrivateExponent(), out, outLen, null))
              throw new EElSSHError("Signing failed");
          // k is the modulus length without leading zero bytes, and the signature is left-padded
          // with zeros to that length. Example: a 257-byte modulus with one leading zero gives k =
          // 256, and a 255-byte result gets one zero in front.
          int k = n.length;
          while (k > 0 && n[n.length - k] == 0)
              k--;
          sig = new byte[k];
          System.arraycopy(out[0], 0, sig, k - outLen[0], outLen[0]);
      }
      // The name comes from SSH2PublicStrings at pkAlg, not from the key, so the caller's choice
      // of RSA hash is what the blob states.
      return ssh2Cat(SBSSHUtils.writeString(SBUtils.bytesOfString(SBSSHConstants.SSH2PublicStrings[pkAlg]), false), SBSSHUtils.writeString(sig, false));
  }

  /** Checks an SSH signature blob over data against key; pkAlg is the algorithm that was agreed. */
  protected static boolean ssh2Verify(TElSSHKey key, int pkAlg, byte[] data, byte[] sigBlob)
  {
      // Returns false on any mismatch: a name other than pkAlg's, a key of another type or curve,
      // a wrong signature length, a malformed blob or a failing check. Runtime exceptions from
      // parsing or the math are turned into false as well.
      try
      {
          int[] pos = {0};
          String alg = ssh2ReadText(sigBlob, pos);
          byte[] sig = ssh2ReadStr(sigBlob, pos);
          if (!alg.equals(SBSSHConstants.SSH2PublicStrings[pkAlg]))
              return false;
          if (pkAlg == SBSSHConstants.SSH_PK_ED25519)
              return key.getAlgorithm() == SBSSHKeyStorage.ALGORITHM_EDDSA && sig.length == 64 &&
                  obnorix.Base.SBEdDSA.ed25519_Verify(data, 0, data.length, key.getEdPublic(), sig);
          if (ssh2IsEcdsa(pkAlg))
          {
              if (key.getAlgorithm() != SBSSHKeyStorage.ALGORITHM_ECDSA || SBSSHConstants.SSH_PK_ECDSA_NIST_P256 + key.getCurveID() != pkAlg)
                  return false;
              int[] sp = {0};
              // r and s are parsed from their mpint strings as signed values and passed on in
              // BigInteger's byte form.
              byte[] r = new java.math.BigInteger(ssh2ReadStr(sig, sp)).toByteArray();
              byte[] sv = new java.math.BigInteger(ssh2ReadStr(sig, sp)).toByteArray();
              obnorix.Base.TElECDomainParameters dp = ssh2Curve(pkAlg);
              return obnorix.Base.SBECDSA.verifyEx(ssh2CurveHash(pkAlg, data), key.getECCQX(), key.getECCQY(), r, sv, dp.getA(), dp.getB(),
                  dp.getX(), dp.getY(), dp.getN(), dp.getP(), dp.getFieldType(), 0, 0);
          }
          // A DSS signature must be exactly 40 bytes, split into 20-byte r and s.
          if (pkAlg == SBSSHConstants.SSH_PK_DSS)
              return key.getAlgorithm() == SBSSHKeyStorage.ALGORITHM_DSS && sig.length == 40 &&
                  obnorix.Base.SBDSA.validateSignature(SBBufferUtils.digestToByteArray160(obnorix.Base.SBSHA.hashSHA1(data, data.length)),
                      key.getDSSP(), key.getDSSQ(), key.getDSSG(), key.getDSSY(), SBBufferUtils.cloneArray(sig, 0, 20), SBBufferUtils.cloneArray(sig, 20, 20));
          if (key.getAlgorithm() != SBSSHKeyStorage.ALGORITHM_RSA)
              return false;
          // RSA recovers the signed block with the public key and compares it byte for byte with
          // the digest info expected for pkAlg, so a signature made with another hash fails.
          byte[] signed = obnorix.Base.SBRSA.extractSignedData(key.getRSAPublicModulus(), key.getRSAPublicExponent(), sig);
          return signed != null && java.util.Arrays.equals(signed, ssh2DigestInfo(pkAlg, data));
      }
      catch (RuntimeException e)
      {
          return false;
      }
  }

  /** The SSH public key algorithm index for a name sent by the peer, or -1. */
  protected static int ssh2PublicKeyIndex(String name)
  {
      // Linear search; the first equal name wins.
      for (int i = 0; i < SBSSHConstants.SSH2PublicStrings.length; i++)
          if (name.equals(SBSSHConstants.SSH2PublicStrings[i]))
              return i;
      return -1;
  }

  protected static TElSSHKey ssh2KeyFromBlob(byte[] blob)
  {
      TElSSHKey key = new TElSSHKey();
      // Any nonzero load result is treated as an unverifiable host key.
      if (key.loadPublicKeyFromBlob("", blob, 0, blob.length) != 0)
          throw new EElSSHError(SBSSHConstants.SDisconnectHostKeyNotVerifiable);
      return key;
  }

  protected static byte[] ssh2KeyBlob(TElSSHKey key)
  {
      TSBString name = new TSBString();
      TSBInteger size = new TSBInteger();
      // The first call with a null buffer only reports the size; the second writes the blob, which
      // is then cut to the final size.
      key.savePublicKeyToBlob(name, null, 0, size);
      byte[] blob = new byte[size.value];
      key.savePublicKeyToBlob(name, blob, 0, size);
      return SBBufferUtils.cloneArray(blob, 0, size.value);
  }

  // ----- packets

  protected final void ssh2ResetTransport()
  {
      // Returns every transport field to its state before a handshake: no ciphers, no MACs, 8-byte
      // blocks, zeroed sequence numbers, no session ID and fresh zlib contexts.
      FSSH2AccLen = 0;
      FSSH2InHead = null;
      FSSH2VersionDone = false;
      FSSH2KexInitSent = false;
      FSSH2Closed = false;
      FSSH2DisconnectSent = false;
      FSSH2OutZlib = false;
      FSSH2InZlib = false;
      FSSH2CompressionCtx = new TZlibContext();
      FSSH2DecompressionCtx = new TZlibContext();
      FKexActive = false;
      FSSH2ClientSequenceNumber = 0;
      FSSH2ServerSequenceNumber = 0;
      FInputCrypto = null;
      FOutputCrypto = null;
      FInputCrypto1 = null;
      FOutputCrypto1 = null;
      FSSH2InMac = -1;
      FSSH2OutMac = -1;
      FSSH2InBlock = 8;
      FSSH2OutBlock = 8;
      FSSH2Params.SessionID = null;
      FSSH2AuthenticationPassed = false;
      FSSH2CloseReason = "";
      FSSH2PeerSoftwareName = "";
      FLastError = 0;
      // The protocol version is set to 2 here.
      FVersion = 2;
      FLastChannelIndex = 0;
  }

  /** Sends the identification string, then the first KEXINIT. */
  protected final void ssh2Start()
  {
      ssh2ResetTransport();
      ssh2SendIdentification();
  }

  protected final void ssh2SendIdentification()
  {
      // A null or empty software name falls back to a built-in name.
      String sw = FSoftwareName == null || FSoftwareName.length() == 0 ? "ObnoRix" : FSoftwareName;
      byte[] id = SBUtils.bytesOfString("SSH-2.0-" + sw);
      // The line is stored without CRLF because the exchange hash includes exactly that form.
      if (FSSH2IsServer)
          FHandshakeParams.ServerVersionString = id;
      else
          FHandshakeParams.ClientVersionString = id;
      byte[] line = ssh2Cat(id, new byte[] {13, 10});
      doSend(line, line.length);
      // KEXINIT follows straight away, without waiting for the peer's line.
      ssh2SendKexInit();
  }

  protected final void ssh2SendPacket(byte[] payload)
  {
      // After close, packets are dropped without any error.
      if (FSSH2Closed)
          return;
      FSharedResource.waitToWrite();
      try
      {
          if (FSSH2OutZlib)
          {
              // The compressor gets room for the payload plus 1% plus 64 bytes.
              byte[][] z = {new byte[payload.length + payload.length / 100 + 64]};
              int[] zLen = {0};
              obnorix.Base.SBZlib.compress(FSSH2CompressionCtx, payload, payload.length, z, zLen);
              payload = SBBufferUtils.cloneArray(z[0], 0, zLen[0]);
          }
          int bs = FSSH2OutBlock;
          // Pads the packet (4-byte length, 1-byte pad length, payload, padding) to a multiple of
          // the block size with at least 4 pad bytes. Example: block 8, payload 10: 15 % 8 = 7, so
          // pad is 1, below 4, so 9; the packet is 24 bytes, three blocks.
          int pad = bs - ((5 + payload.length) % bs);
          if (pad < 4)
              pad += bs;
          byte[] pkt = new byte[5 + payload.length + pad];
          // The length field counts everything after itself, hence the packet length minus 4.
          System.arraycopy(SBBufferUtils.getByteArrayFromDWordBE(pkt.length - 4), 0, pkt, 0, 4);
          pkt[4] = (byte)pad;
          System.arraycopy(payload, 0, pkt, 5, payload.length);
          SBRandom.sbRndGenerate(pkt, 5 + payload.length, pad);
          // Every packet sent uses up one sequence number, and the MAC is computed over the
          // plaintext packet.
          int seq = FSSH2IsServer ? FSSH2ServerSequenceNumber++ : FSSH2ClientSequenceNumber++;
          byte[] mac = FSSH2OutMac >= 0 ? ssh2Mac(FSSH2OutMac, FSSH2OutMacKey, seq, pkt, 0, pkt.length) : new byte[0];
          // The wire form is the encrypted packet followed by the MAC, which stays unencrypted.
          byte[] wire = ssh2Cat(FOutputCrypto != null ? ssh2Crypt(FOutputCrypto, pkt, 0, pkt.length, false) : pkt, mac);
          doSend(wire, wire.length);
      }
      finally
      {
          FSharedResource.done();
      }
  }

  protected final void ssh2SendDisconnect(int reason, String text)
  {
      // Sent at most once per transport, only after the identification lines and only while the
      // transport is open.
      if (FSSH2Closed || !FSSH2VersionDone || FSSH2DisconnectSent)
          return;
      FSSH2DisconnectSent = true;
      try
      {
          // DISCONNECT carries the reason code, the text and an empty language tag.
          ssh2SendPacket(ssh2Cat(ssh2Byte(SBSSHConstants.SSH2_MSG_DISCONNECT), SBBufferUtils.getByteArrayFromDWordBE(reason), ssh2Str(text), ssh2Str("")));
      }
      catch (RuntimeException e)
      {
          // the peer or the socket may already be gone; the connection closes either way
      }
  }

  /** Reports errorCode, sends DISCONNECT with reason (when known) and closes the connection. */
  protected final void ssh2Fail(int errorCode, int reason, String text)
  {
      // Does nothing once closed. A reason of 0 or less skips DISCONNECT, while the error code
      // still reaches OnError before the connection closes.
      if (FSSH2Closed)
          return;
      FSSH2CloseReason = text;
      if (reason > 0)
          ssh2SendDisconnect(reason, text);
      doError(errorCode);
      ssh2CloseConnection();
  }

  /**
   * Sets FSSH2Closed first, so anything a channel's close handler tries to send is dropped by
   * ssh2SendPacket; then each channel not yet closed locally is marked closed and told, and
   * doCloseConnection finishes.
   */
  protected final void ssh2CloseConnection()
  {
      if (FSSH2Closed)
          return;
      FSSH2Closed = true;
      // channels still open learn that the connection went (a server's subsystem handler stops)
      for (int i = FChannels.getCount() - 1; i >= 0; i--)
      {
          // Channels are visited from the end of the list, so indices still to be visited stay
          // valid if a close handler removes its own entry.
          TElSSHTunnelConnection conn = (TElSSHTunnelConnection)FChannels.getItem(i);
          if (conn != null && !conn.getLocalChannelClosed())
          {
              conn.setLocalChannelClosed(true);
              ssh2ChannelClosed(conn, TSSHCloseType.ctReturn);
          }
      }
      doCloseConnection();
  }

  /** Reads what the owner has for us and handles every complete packet. */
  public void dataAvailable()
  {
      // Nothing is read once the transport is closed.
      if (FSSH2Closed)
          return;
      TSBInteger got = new TSBInteger();
      byte[][] buf = {FRecvBuffer};
      // One read takes at most the full receive buffer.
      doReceive(buf, FRecvBuffer.length, got);
      int n = got.value;
      if (n > 0)
      {
          // Capacity at least doubles when it grows, so many small reads cost only amortised
          // linear copying.
          if (FSSH2Acc.length < FSSH2AccLen + n)
              FSSH2Acc = java.util.Arrays.copyOf(FSSH2Acc, Math.max(FSSH2AccLen + n, FSSH2Acc.length * 2));
          System.arraycopy(buf[0], 0, FSSH2Acc, FSSH2AccLen, n);
          FSSH2AccLen += n;
      }
      // Parsing holds the write lock, like ssh2SendPacket, so input handling and sending from
      // another thread do not interleave.
      FSharedResource.waitToWrite();
      try
      {
          ssh2ProcessInput();
      }
      catch (EElSSHError | IndexOutOfBoundsException e)
      {
          // a malformed or truncated message
          ssh2Fail(102, 2, e.getMessage());
      }
      finally
      {
          FSharedResource.done();
      }
  }

  protected final void ssh2ProcessInput()
  {
      // Consumes as many complete units from FSSH2Acc as possible, starting at its front: lines
      // until the peer's SSH- identification, then binary packets. A packet is taken in two steps:
      // the first block is decrypted to read the length, then the rest once 4 + length + MAC bytes
      // are present. An incomplete unit ends the loop, and consumed bytes are shifted out at the
      // end so the next call starts at the front again.
      int pos = 0;
      while (!FSSH2Closed)
      {
          if (!FSSH2VersionDone)
          {
              int nl = -1;
              for (int i = pos; i < FSSH2AccLen; i++)
                  if (FSSH2Acc[i] == 10)
                  {
                      nl = i;
                      break;
                  }
              if (nl < 0)
                  break;
              // Lines may end in LF or CRLF; the CR is dropped.
              int end = (nl > pos && FSSH2Acc[nl - 1] == 13) ? nl - 1 : nl;
              byte[] line = SBBufferUtils.cloneArray(FSSH2Acc, pos, end - pos);
              pos = nl + 1;
              String text = SBUtils.stringOfBytes(line);
              // Lines before the identification that do not start with "SSH-" are skipped.
              if (!text.startsWith("SSH-"))
                  continue;
              // "SSH-1.99-" is accepted as well as "SSH-2.0-".
              if (!text.startsWith("SSH-2.0-") && !text.startsWith("SSH-1.99-"))
              {
                  ssh2Fail(108, 8, "Protocol version not supported");
                  break;
              }
              // The software name is everything after the second dash. Example: "SSH-2.0-Foo_1.0
              // x" gives "Foo_1.0 x".
              FSSH2PeerSoftwareName = text.substring(text.indexOf('-', 4) + 1);
              if (FSSH2IsServer)
                  FHandshakeParams.ClientVersionString = line;
              else
                  FHandshakeParams.ServerVersionString = line;
              FSSH2VersionDone = true;
              ssh2VersionReceived();
              continue;
          }
          int avail = FSSH2AccLen - pos;
          if (FSSH2InHead == null)
          {
              // Waits for a full first block, because decrypting fewer bytes would move the cipher
              // state on by a partial block.
              if (avail < FSSH2InBlock)
                  break;
              FSSH2InHead = FInputCrypto != null ? ssh2Crypt(FInputCrypto, FSSH2Acc, pos, FSSH2InBlock, true)
                  : SBBufferUtils.cloneArray(FSSH2Acc, pos, FSSH2InBlock);
          }
          int packetLen = ssh2GetU32(FSSH2InHead, 0);
          // The length must be 5 to 262144 and, with its own 4 bytes, a multiple of the block
          // size. Example: block 16 and length 28 give 32, accepted; length 30 is refused.
          if (packetLen < 5 || packetLen > 262144 || (packetLen + 4) % FSSH2InBlock != 0)
          {
              ssh2Fail(102, 2, SBSSHConstants.SDisconnectInvalidPacketSize);
              break;
          }
          int macLen = FSSH2InMac >= 0 ? SBSSHConstants.SSH2MacDigestSizes[FSSH2InMac] : 0;
          // The rest of the packet or its MAC has not arrived; FSSH2InHead keeps the decrypted
          // first block for the next call.
          if (avail < 4 + packetLen + macLen)
              break;
          byte[] pkt = new byte[4 + packetLen];
          System.arraycopy(FSSH2InHead, 0, pkt, 0, FSSH2InBlock);
          int rest = pkt.length - FSSH2InBlock;
          byte[] tail = FInputCrypto != null ? ssh2Crypt(FInputCrypto, FSSH2Acc, pos + FSSH2InBlock, rest, true)
              : SBBufferUtils.cloneArray(FSSH2Acc, pos + FSSH2InBlock, rest);
          System.arraycopy(tail, 0, pkt, FSSH2InBlock, rest);
          // The peer's sequence number advances before the MAC check, so it counts every packet
          // read.
          int seq = FSSH2IsServer ? FSSH2ClientSequenceNumber++ : FSSH2ServerSequenceNumber++;
          if (macLen > 0)
          {
              byte[] mac = ssh2Mac(FSSH2InMac, FSSH2InMacKey, seq, pkt, 0, pkt.length);
              // Compares the first macLen bytes of the computed digest with the received ones; any
              // difference fails the connection with code 105.
              for (int i = 0; i < macLen; i++)
                  if (mac[i] != FSSH2Acc[pos + pkt.length + i])
                  {
                      ssh2Fail(105, 5, SBSSHConstants.SDisconnectInvalidMAC);
                      return;
                  }
          }
          // Moves past the packet and its MAC and clears the head, so the next packet decrypts a
          // new first block.
          pos += pkt.length + macLen;
          FSSH2InHead = null;
          int padLen = pkt[4] & 0xff;
          // The padding must leave the payload length packetLen - 1 - padLen at zero or above.
          if (padLen > packetLen - 1)
          {
              ssh2Fail(102, 2, SBSSHConstants.SDisconnectInvalidPacket);
              break;
          }
          byte[] payload = SBBufferUtils.cloneArray(pkt, 5, packetLen - 1 - padLen);
          if (FSSH2InZlib && payload.length > 0)
          {
              // Inflated payloads are limited by a 262144-byte output buffer.
              byte[][] z = {new byte[262144]};
              int[] zLen = {z[0].length};
              obnorix.Base.SBZlib.decompress(FSSH2DecompressionCtx, payload, payload.length, z, zLen);
              payload = SBBufferUtils.cloneArray(z[0], 0, zLen[0]);
          }
          // Empty payloads are skipped.
          if (payload.length > 0)
              ssh2HandlePayload(payload);
      }
      // Compaction is skipped after close, since the accumulator is no longer read then.
      if (pos > 0 && !FSSH2Closed)
      {
          System.arraycopy(FSSH2Acc, pos, FSSH2Acc, 0, FSSH2AccLen - pos);
          FSSH2AccLen -= pos;
      }
  }

  protected final void ssh2HandlePayload(byte[] p)
  {
      // The first byte picks the handler: DISCONNECT closes; 2, 3, DEBUG and EXT_INFO go to
      // ssh2SpecialMessage; KEXINIT, 21 (NEWKEYS), 30 to 49 key exchange and 93 to 97 channel
      // traffic each have their own handler; anything else goes to ssh2HandleMessage.
      int msg = p[0] & 0xff;
      if (msg == SBSSHConstants.SSH2_MSG_DISCONNECT)
      {
          int[] pos = {1};
          int reason = ssh2ReadU32(p, pos);
          FSSH2CloseReason = ssh2ReadText(p, pos);
          // A peer DISCONNECT with reason 11 closes without calling doError; other reasons are
          // reported through translateDisconnectReasonCodeToErrorCode first.
          if (reason != 11)
              doError(translateDisconnectReasonCodeToErrorCode(reason));
          ssh2CloseConnection();
      }
      else if (msg == 2 || msg == 3 || msg == SBSSHConstants.SSH2_MSG_DEBUG || msg == SBSSHConstants.SSH2_MSG_EXT_INFO)
          ssh2SpecialMessage(msg, p);
      else if (msg == SBSSHConstants.SSH2_MSG_KEXINIT)
          ssh2HandleKexInit(p);
      else if (msg == 21)
          ssh2HandleNewKeys();
      else if (msg >= 30 && msg <= 49)
          ssh2HandleKex(msg, p);
      else if (msg >= 93 && msg <= 97)
          ssh2HandleChannelMessage(msg, p);
      else
          ssh2HandleMessage(msg, p);
  }

  /** The peer's identification line has arrived. */
  protected void ssh2VersionReceived()
  {
  }

  /** IGNORE, UNIMPLEMENTED, DEBUG and EXT_INFO: the server reports them, the client drops them. */
  protected void ssh2SpecialMessage(int msg, byte[] p)
  {
  }

  /** Every message past the transport layer: authentication, channels, global requests. */
  protected void ssh2HandleMessage(int msg, byte[] p)
  {
      // Default reply is UNIMPLEMENTED (message 3) with the sequence number of the packet just
      // read, one below the peer's counter since ssh2ProcessInput already advanced it.
      ssh2SendPacket(ssh2Cat(ssh2Byte(3), SBBufferUtils.getByteArrayFromDWordBE(FSSH2IsServer ? FSSH2ClientSequenceNumber - 1 : FSSH2ServerSequenceNumber - 1)));
  }

  /** Called when this side has sent its KEXINIT. */
  protected void ssh2KexStarted()
  {
  }

  /** Called when a key exchange has finished (first = the one that made the session ID). */
  protected void ssh2KexDone(boolean first)
  {
  }

  // ----- algorithm negotiation

  /** The enabled algorithms that the engine runs, highest priority first. */
  protected final int[] ssh2AlgList(boolean[] enabled, int[] priorities, int[] implemented)
  {
      // Keeps the implemented indices that are enabled and sorts them by priority, highest first.
      // The sort is stable, so equal priorities keep the implemented order. Example: implemented
      // 14, 15, 0 with priorities 0, 5, 5 give 15, 0, 14.
      java.util.ArrayList<Integer> l = new java.util.ArrayList<Integer>();
      for (int a : implemented)
          if (enabled[a])
              l.add(a);
      java.util.Collections.sort(l, (x, y) -> priorities[y] - priorities[x]);
      int[] r = new int[l.size()];
      for (int i = 0; i < r.length; i++)
          r[i] = l.get(i);
      return r;
  }

  protected static String ssh2NameList(int[] algs, String[] names)
  {
      // Comma-joined names of the given indices with no spaces; an empty array gives an empty
      // string.
      StringBuilder b = new StringBuilder();
      for (int a : algs)
      {
          if (b.length() > 0)
              b.append(',');
          b.append(names[a]);
      }
      return b.toString();
  }

  /** Host key algorithms for the KEXINIT: the client's enabled ones, the server's own keys. */
  protected int[] ssh2HostKeyAlgorithms()
  {
      return ssh2AlgList(FPublicKeyAlgorithms, FPublicKeyAlgorithmPriorities, SSH2_IMPL_PK);
  }

  protected final void ssh2SendKexInit()
  {
      // A call while a KEXINIT is outstanding is ignored, which lets ssh2HandleKexInit call this
      // unconditionally when the peer opens an exchange.
      if (FSSH2KexInitSent)
          return;
      // Each KEXINIT gets a fresh random 16-byte cookie.
      byte[] cookie = new byte[16];
      SBRandom.sbRndGenerate(cookie, 0, 16);
      String enc = ssh2NameList(ssh2AlgList(FEncryptionAlgorithms, FEncryptionAlgorithmPriorities, SSH2_IMPL_ENC), SBSSHConstants.SSH2CipherStrings);
      String mac = ssh2NameList(ssh2AlgList(FMACAlgorithms, FMACAlgorithmPriorities, SSH2_IMPL_MAC), SBSSHConstants.SSH2MacStrings);
      int[] compAlgs = ssh2AlgList(FCompressionAlgorithms, FCompressionAlgorithmPriorities, SSH2_IMPL_COMP);
      // Example with forced compression: 0, 1, 2 becomes 1, 2, 0.
      if (FRequestCompression && compAlgs.length > 1 && compAlgs[0] == SBSSHConstants.SSH_CA_NONE)
      {
          System.arraycopy(compAlgs, 1, compAlgs, 0, compAlgs.length - 1);
          compAlgs[compAlgs.length - 1] = SBSSHConstants.SSH_CA_NONE;
      }
      String comp = ssh2NameList(compAlgs, SBSSHConstants.SSH2CompStrings);
      // Ten name-lists in fixed order: key exchange, host key, cipher and MAC and compression each
      // for both directions with the same list, then two empty language lists, the
      // first-packet-follows flag false and a reserved zero.
      byte[] payload = ssh2Cat(ssh2Byte(SBSSHConstants.SSH2_MSG_KEXINIT), cookie,
          ssh2Str(ssh2NameList(ssh2AlgList(FKexAlgorithms, FKexAlgorithmPriorities, SSH2_IMPL_KEX), SBSSHConstants.SSH2KexStrings)),
          ssh2Str(ssh2NameList(ssh2HostKeyAlgorithms(), SBSSHConstants.SSH2PublicStrings)),
          ssh2Str(enc), ssh2Str(enc), ssh2Str(mac), ssh2Str(mac), ssh2Str(comp), ssh2Str(comp),
          ssh2Str(""), ssh2Str(""), SBSSHUtils.writeBoolean(false), SBBufferUtils.getByteArrayFromDWordBE(0));
      // The exact payload is kept because the exchange hash covers both sides' KEXINITs.
      if (FSSH2IsServer)
          FHandshakeParams.ServerKexInit = payload;
      else
          FHandshakeParams.ClientKexInit = payload;
      FKexActive = true;
      FSSH2KexInitSent = true;
      // The hook runs before the packet goes out.
      ssh2KexStarted();
      ssh2SendPacket(payload);
  }

  /** The first of the client's names that the server also has, as an index into names; -1 if none. */
  protected static int ssh2Choose(String client, String server, String[] names)
  {
      // Walks the client's list in order and takes the first name the server also lists and that
      // appears in names. Example: client "a,b" and server "b,a" give the index of "a".
      java.util.List<String> s = java.util.Arrays.asList(server.split(","));
      for (String c : client.split(","))
          if (s.contains(c))
              for (int i = 0; i < names.length; i++)
                  if (c.equals(names[i]))
                      return i;
      return -1;
  }

  protected final void ssh2HandleKexInit(byte[] p)
  {
      // The peer's KEXINIT is stored first, then ours is sent if not sent yet, so both stored
      // payloads exist before the name-lists are read.
      if (FSSH2IsServer)
          FHandshakeParams.ClientKexInit = p;
      else
          FHandshakeParams.ServerKexInit = p;
      ssh2SendKexInit();
      String[][] lists = new String[2][10];
      byte[][] both = {FHandshakeParams.ClientKexInit, FHandshakeParams.ServerKexInit};
      for (int k = 0; k < 2; k++)
      {
          // Lists start at offset 17, after the message byte and the 16-byte cookie.
          int[] pos = {17};
          for (int i = 0; i < 10; i++)
              lists[k][i] = ssh2ReadText(both[k], pos);
      }
      // Only the peer's lists go to OnKexInitReceived and FSSH2KexLines.
      String[] peer = lists[FSSH2IsServer ? 0 : 1];
      obnorix.Base.TElStringList algs = new obnorix.Base.TElStringList();
      StringBuilder kexLines = new StringBuilder();
      for (String l : peer)
      {
          algs.add(l);
          kexLines.append(l).append("\r\n");
      }
      FSSH2KexLines = kexLines.toString();
      if (FOnKexInitReceived.method.code != null)
          FOnKexInitReceived.invoke(this, algs);
      // Negotiation always matches the client's lists against the server's, whichever role this
      // side plays.
      String[] c = lists[0], s = lists[1];
      // The client's support for extension info is seen only as a name in its key exchange list.
      FSSH2ClientExtInfo = java.util.Arrays.asList(c[0].split(",")).contains("ext-info-c");
      int kex = ssh2Choose(c[0], s[0], SBSSHConstants.SSH2KexStrings);
      int pk = ssh2Choose(c[1], s[1], SBSSHConstants.SSH2PublicStrings);
      int encCS = ssh2Choose(c[2], s[2], SBSSHConstants.SSH2CipherStrings);
      int encSC = ssh2Choose(c[3], s[3], SBSSHConstants.SSH2CipherStrings);
      int macCS = ssh2Choose(c[4], s[4], SBSSHConstants.SSH2MacStrings);
      int macSC = ssh2Choose(c[5], s[5], SBSSHConstants.SSH2MacStrings);
      int compCS = ssh2Choose(c[6], s[6], SBSSHConstants.SSH2CompStrings);
      int compSC = ssh2Choose(c[7], s[7], SBSSHConstants.SSH2CompStrings);
      // A family without a common algorithm aborts with key exchange failed (code 103, reason 3).
      if (kex < 0 || pk < 0 || encCS < 0 || encSC < 0 || macCS < 0 || macSC < 0 || compCS < 0 || compSC < 0)
      {
          ssh2Fail(103, 3, SBSSHConstants.SDisconnectKeyExchangeFailed);
          return;
      }
      FKexAlgorithm = (short)kex;
      FPublicKeyAlgorithm = (short)pk;
      FEncryptionAlgorithmCS = (short)encCS;
      FEncryptionAlgorithmSC = (short)encSC;
      FMacAlgorithmCS = (short)macCS;
      FMacAlgorithmSC = (short)macSC;
      FCompressionAlgorithmCS = (short)compCS;
      FCompressionAlgorithmSC = (short)compSC;
      FKexBits = ssh2IsCurve25519(kex) ? 256 : ssh2IsEcdh(kex) ? ssh2KexCurve().getFieldBits() : (kex == SBSSHConstants.SSH_KEX_DH_GROUP ? 1024 : 2048);
      if (!FSSH2IsServer && ssh2IsGex(kex))
      {
          // RFC 4419 3: min, preferred and max size of the group; the server picks it
          FSSH2GexRequest = ssh2Cat(SBBufferUtils.getByteArrayFromDWordBE(1024), SBBufferUtils.getByteArrayFromDWordBE(2048), SBBufferUtils.getByteArrayFromDWordBE(8192));
          // The request goes out as message 34; its 12 bytes stay in FSSH2GexRequest for the
          // exchange hash.
          ssh2SendPacket(ssh2Cat(ssh2Byte(34), FSSH2GexRequest));
      }
      else if (!FSSH2IsServer)
      {
          // For fixed groups and curves the client sends its public value at once in message 30:
          // wrapped as a string for curve exchanges, and as the already framed mpint string for
          // finite-field groups.
          byte[] mine = ssh2KexKeyPair();
          FHandshakeParams.E = mine;
          ssh2SendPacket(ssh2Cat(ssh2Byte(30), ssh2IsEcKex(kex) ? SBSSHUtils.writeString(mine, false) : mine));
      }
  }

  protected static boolean ssh2IsCurve25519(int kex)
  {
      return kex == SBSSHConstants.SSH_KEX_CURVE25519 || kex == SBSSHConstants.SSH_KEX_ECDH_CURVE25519;
  }

  protected static boolean ssh2IsEcdh(int kex)
  {
      // Relies on the ECDH key exchange constants being consecutive from P-256 to P-521.
      return kex >= SBSSHConstants.SSH_KEX_ECDH_NIST_P256 && kex <= SBSSHConstants.SSH_KEX_ECDH_NIST_P521;
  }

  /** Exchanges whose public values travel as strings (X25519, RFC 5656 points), not as mpints. */
  protected static boolean ssh2IsEcKex(int kex)
  {
      return ssh2IsCurve25519(kex) || ssh2IsEcdh(kex);
  }

  protected static boolean ssh2IsGex(int kex)
  {
      return kex == SBSSHConstants.SSH_KEX_DH_GROUP_EXCHANGE || kex == SBSSHConstants.SSH_KEX_DH_GROUP_EXCHANGE256;
  }

  /** The NIST curve of the agreed ecdh-sha2-* exchange (the one of the ECDSA host key of that name). */
  protected final obnorix.Base.TElECDomainParameters ssh2KexCurve()
  {
      return ssh2Curve(SBSSHConstants.SSH_PK_ECDSA_NIST_P256 + FKexAlgorithm - SBSSHConstants.SSH_KEX_ECDH_NIST_P256);
  }

  /**
   * Allocates a big integer and loads the bytes of v into it.
   */
  protected static TLInt ssh2LInt(byte[] v)
  {
      TLInt[] t = new TLInt[1];
      SBMath.lCreate(t);
      SBMath.pointerToLInt(t, v);
      return t[0];
  }

  /** a as len big-endian bytes. */
  protected static byte[] ssh2LIntBytes(TLInt a, int len)
  {
      byte[][] b = {null};
      SBMath.lIntToPointer(a, b);
      byte[] r = new byte[len];
      // Left-pads with zeros when the value is shorter than len and keeps the low len bytes when
      // longer. Example: value bytes 01 02 with len 4 give 00 00 01 02.
      int n = Math.min(len, b[0].length);
      System.arraycopy(b[0], b[0].length - n, r, len - n, n);
      return r;
  }

  /** d times the point (x, y) of the prime curve dp (SBECMath); x and y of the result at field size. */
  protected static byte[][] ssh2EcMul(obnorix.Base.TElECDomainParameters dp, byte[] x, byte[] y, byte[] d)
  {
      TLInt[] rx = {ssh2LInt(null)}, ry = {ssh2LInt(null)};
      obnorix.Base.SBECMath.ecpFpExpJA(ssh2LInt(x), ssh2LInt(y), ssh2LInt(dp.getP()), ssh2LInt(dp.getA()), ssh2LInt(d), rx, ry, dp.getField());
      // Coordinates are padded to the field size in bytes, e.g. 66 bytes for a 521-bit field.
      int fl = (dp.getFieldBits() + 7) >> 3;
      return new byte[][] {ssh2LIntBytes(rx[0], fl), ssh2LIntBytes(ry[0], fl)};
  }

  /** A fresh key pair of the agreed exchange: the public value, raw for X25519 and ECDH, an mpint for DH. */
  protected final byte[] ssh2KexKeyPair()
  {
      // The secret stays in the parameter object of the agreed family, where ssh2KexSecret later
      // combines it with the peer's value.
      if (ssh2IsEcdh(FKexAlgorithm))
      {
          // RFC 5656 4: d in [1, n-1], Q = dG as an uncompressed point
          obnorix.Base.TElECDomainParameters dp = ssh2KexCurve();
          java.math.BigInteger n = new java.math.BigInteger(1, dp.getN());
          // Eight extra random bytes keep the modulo bias small; reducing mod n-1 and adding 1
          // places the secret in 1 to n-1.
          byte[] r = new byte[dp.getN().length + 8];
          SBRandom.sbRndGenerate(r, 0, r.length);
          FECDHParams.D = new java.math.BigInteger(1, r).mod(n.subtract(java.math.BigInteger.ONE)).add(java.math.BigInteger.ONE).toByteArray();
          byte[][] q = ssh2EcMul(dp, dp.getX(), dp.getY(), FECDHParams.D);
          FECDHParams.CurveID = dp.getCurve();
          FECDHParams.QX = q[0];
          FECDHParams.QY = q[1];
          // Uncompressed point: byte 4, then x and y at field size.
          FECDHParams.Q = ssh2Cat(ssh2Byte(4), q[0], q[1]);
          return FECDHParams.Q;
      }
      if (ssh2IsCurve25519(FKexAlgorithm))
      {
          FC25519Params.PrivateKey = new byte[32];
          SBRandom.sbRndGenerate(FC25519Params.PrivateKey, 0, 32);
          byte[] base = new byte[32];
          // The base point value 9 as 32 little-endian bytes.
          base[0] = 9;
          FC25519Params.PublicKey = new byte[32];
          obnorix.Base.SBEdMath.cryptoScalarMult25519(FC25519Params.PrivateKey, base, FC25519Params.PublicKey);
          return FC25519Params.PublicKey;
      }
      java.math.BigInteger prime = ssh2DHPrime();
      // The secret exponent has 32 random bytes for the SSH_KEX_DH_GROUP exchange and 64 for every
      // other finite-field exchange.
      byte[] x = new byte[FKexAlgorithm == SBSSHConstants.SSH_KEX_DH_GROUP ? 32 : 64];
      SBRandom.sbRndGenerate(x, 0, x.length);
      FSSH2DHX = new java.math.BigInteger(1, x);
      // The generator is 2 for fixed groups, or the stored one after a group exchange.
      java.math.BigInteger g = ssh2IsGex(FKexAlgorithm) ? new java.math.BigInteger(1, ssh2LIntBytes(FDHParams.G, FDHParams.G.Length * 4)) : java.math.BigInteger.valueOf(2);
      // The public value is returned already framed as a string; toByteArray adds a zero sign byte
      // where the top bit is set.
      return SBSSHUtils.writeString(g.modPow(FSSH2DHX, prime).toByteArray(), false);
  }

  /** The prime of the group: fixed by name, or the one a group exchange put in FDHParams. */
  protected final java.math.BigInteger ssh2DHPrime()
  {
      if (ssh2IsGex(FKexAlgorithm))
          return new java.math.BigInteger(1, ssh2LIntBytes(FDHParams.P, FDHParams.P.Length * 4));
      // Fixed groups parse their hex constant in base 16.
      return new java.math.BigInteger(FKexAlgorithm == SBSSHConstants.SSH_KEX_DH_GROUP ? DH_GROUP1_P : DH_GROUP14_P, 16);
  }

  /** RFC 4419 3: of DH_GEX_GROUPS, the largest within min..max not above n, else the smallest within; -1 if none. */
  protected int ssh2GexGroup(int min, int n, int max)
  {
      // Example if the groups were 1024 and 2048 bits: min 1024, n 2048, max 8192 gives 2048; min
      // 1024, n 1536, max 8192 gives 1024; min 3072 gives -1.
      int r = -1;
      for (int i = 0; i < DH_GEX_GROUPS.length; i++)
      {
          int bits = DH_GEX_GROUPS[i].length() * 4;
          if (bits >= min && bits <= max && (r < 0 || bits <= n))
              r = i;
      }
      return r;
  }

  /** The shared secret K as an mpint, from the peer's public value (raw X25519 or an mpint string). */
  protected final byte[] ssh2KexSecret(byte[] peer)
  {
      if (ssh2IsEcdh(FKexAlgorithm))
      {
          // RFC 5656 4: the peer's point must lie on the curve; K is the x of dQ
          obnorix.Base.TElECDomainParameters dp = ssh2KexCurve();
          int fl = (dp.getFieldBits() + 7) >> 3;
          // Only uncompressed points of exactly 1 + 2 × field bytes are accepted.
          if (peer.length != 1 + 2 * fl || peer[0] != 4)
              throw new EElSSHError(SBSSHConstants.SDisconnectKeyExchangeFailed);
          byte[] qx = SBBufferUtils.cloneArray(peer, 1, fl), qy = SBBufferUtils.cloneArray(peer, 1 + fl, fl);
          java.math.BigInteger p = new java.math.BigInteger(1, dp.getP()), x = new java.math.BigInteger(1, qx), y = new java.math.BigInteger(1, qy);
          // Coordinates must be below p and satisfy y² = x³ + ax + b mod p, so a point off the
          // curve is refused before it meets the secret.
          if (x.compareTo(p) >= 0 || y.compareTo(p) >= 0 || y.pow(2).subtract(x.pow(3)).subtract(new java.math.BigInteger(1, dp.getA()).multiply(x))
              .subtract(new java.math.BigInteger(1, dp.getB())).mod(p).signum() != 0)
              throw new EElSSHError(SBSSHConstants.SDisconnectKeyExchangeFailed);
          // K is the x coordinate of the secret times the peer's point.
          FECDHParams.K = ssh2EcMul(dp, qx, qy, FECDHParams.D)[0];
          return ssh2MPInt(FECDHParams.K);
      }
      if (ssh2IsCurve25519(FKexAlgorithm))
      {
          byte[] k = new byte[32];
          // X25519 peer values must be exactly 32 bytes.
          if (peer.length != 32)
              throw new EElSSHError(SBSSHConstants.SDisconnectKeyExchangeFailed);
          obnorix.Base.SBEdMath.cryptoScalarMult25519(FC25519Params.PrivateKey, peer, k);
          FC25519Params.K = k;
          return ssh2MPInt(k);
      }
      java.math.BigInteger prime = ssh2DHPrime();
      int[] pos = {0};
      // The peer's mpint is parsed as signed and must lie in 1 to p-2.
      java.math.BigInteger f = new java.math.BigInteger(ssh2ReadStr(peer, pos));
      if (f.signum() <= 0 || f.compareTo(prime.subtract(java.math.BigInteger.ONE)) >= 0)
          throw new EElSSHError(SBSSHConstants.SDisconnectKeyExchangeFailed);
      // K is returned framed as a string, like the other branches' mpints.
      return SBSSHUtils.writeString(f.modPow(FSSH2DHX, prime).toByteArray(), false);
  }

  /** H of RFC 4253 8 / RFC 4419 3 / RFC 5656 4; e and f as they travel (strings for X25519 and ECDH, mpints for DH). */
  protected final byte[] ssh2ExchangeHash(byte[] hostKey, byte[] e, byte[] f, byte[] k)
  {
      // Curve exchanges wrap e and f as strings here, while finite-field values already arrive
      // framed, so they are concatenated unchanged.
      boolean c = ssh2IsEcKex(FKexAlgorithm);
      // RFC 4419 3: a group exchange also hashes min || n || max || p || g
      byte[] gex = ssh2IsGex(FKexAlgorithm) ? ssh2Cat(FSSH2GexRequest, ssh2MPInt(ssh2LIntBytes(FDHParams.P, FDHParams.P.Length * 4)),
          ssh2MPInt(ssh2LIntBytes(FDHParams.G, FDHParams.G.Length * 4))) : new byte[0];
      // Hash input order: both version lines, both KEXINITs, the host key blob, the group-exchange
      // fields if any, then e, f and K.
      return ssh2Hash(FKexAlgorithm, ssh2Cat(SBSSHUtils.writeString(FHandshakeParams.ClientVersionString, false), SBSSHUtils.writeString(FHandshakeParams.ServerVersionString, false),
          SBSSHUtils.writeString(FHandshakeParams.ClientKexInit, false), SBSSHUtils.writeString(FHandshakeParams.ServerKexInit, false), SBSSHUtils.writeString(hostKey, false), gex,
          c ? SBSSHUtils.writeString(e, false) : e, c ? SBSSHUtils.writeString(f, false) : f, k));
  }

  /**
   * The first block hashes K, H, the letter and the session ID; each further block hashes K, H and
   * everything so far and is appended until need bytes exist. Example: 32 bytes with SHA-1's
   * 20-byte digest need two blocks, 40 bytes, cut to 32.
   */
  protected final byte[] ssh2DeriveKey(byte[] k, byte[] h, char letter, int need)
  {
      byte[] r = ssh2Hash(FKexAlgorithm, ssh2Cat(k, h, new byte[] {(byte)letter}, FSSH2Params.SessionID));
      while (r.length < need)
          r = ssh2Cat(r, ssh2Hash(FKexAlgorithm, ssh2Cat(k, h, r)));
      return SBBufferUtils.cloneArray(r, 0, need);
  }

  /** Makes the keys of both directions; they take effect at NEWKEYS. */
  protected final void ssh2PrepareKeys(byte[] k, byte[] h)
  {
      // The first exchange's H becomes the session ID and stays for every later exchange.
      if (FSSH2Params.SessionID == null)
          FSSH2Params.SessionID = h;
      FSSH2ExchangeHash = h;
      FSSH2SharedSecret = k;
      int outEnc = FSSH2IsServer ? FEncryptionAlgorithmSC : FEncryptionAlgorithmCS;
      int inEnc = FSSH2IsServer ? FEncryptionAlgorithmCS : FEncryptionAlgorithmSC;
      // Letters A and B give the IVs of the two directions, C and D the keys (IV letter + 2), E
      // and F the MAC keys; each side picks by which direction it sends.
      char outIV = FSSH2IsServer ? 'B' : 'A', inIV = FSSH2IsServer ? 'A' : 'B';
      // New ciphers go to the pending slots, so the current keys stay in use until NEWKEYS.
      FOutputCrypto1 = ssh2MakeCrypto(outEnc, ssh2DeriveKey(k, h, (char)(outIV + 2), SBSSHConstants.SSH2CipherKeyLengths[outEnc]),
          ssh2DeriveKey(k, h, outIV, SBSSHConstants.SSH2CipherBlockSizes[outEnc]), false);
      FInputCrypto1 = ssh2MakeCrypto(inEnc, ssh2DeriveKey(k, h, (char)(inIV + 2), SBSSHConstants.SSH2CipherKeyLengths[inEnc]),
          ssh2DeriveKey(k, h, inIV, SBSSHConstants.SSH2CipherBlockSizes[inEnc]), true);
      // MAC keys wait in FSSH2Params until each direction switches.
      FSSH2Params.MacKeyCS = ssh2DeriveKey(k, h, 'E', SBSSHConstants.SSH2MacKeySizes[FMacAlgorithmCS]);
      FSSH2Params.MacKeySC = ssh2DeriveKey(k, h, 'F', SBSSHConstants.SSH2MacKeySizes[FMacAlgorithmSC]);
  }

  protected final TElSymmetricCrypto ssh2MakeCrypto(int alg, byte[] key, byte[] iv, boolean in)
  {
      TElSymmetricCrypto c = ssh2GetSymmetricCrypto(alg);
      if (c == null)
          throw new EElSSHError(SBSSHConstants.SDisconnectUnsupportedCipher);
      TElSymmetricKeyMaterial km = new TElSymmetricKeyMaterial((obnorix.Base.TElCustomCryptoProvider)null);
      km.setKey(key);
      km.setIV(iv);
      c.setKeyMaterial(km);
      c.setPadding(TSBSymmetricCipherPadding.cpNone);
      // Only incoming CBC ciphers are set up for decryption; every other cipher, incoming ones
      // included, is set up for encryption, matching ssh2Crypt.
      if (in && c.getMode() == TSBSymmetricCryptoMode.cmCBC)
          c.initializeDecryption();
      else
          c.initializeEncryption();
      return c;
  }

  /** zlib (RFC 4253 6.2) for one direction; the stream runs on from packet to packet. */
  protected final void ssh2StartCompression(boolean out)
  {
      // Each direction starts at most once per transport, since its stream continues across
      // packets.
      if (out && !FSSH2OutZlib)
      {
          obnorix.Base.SBZlib.initializeCompression(FSSH2CompressionCtx, FCompressionLevel);
          FSSH2OutZlib = true;
      }
      else if (!out && !FSSH2InZlib)
      {
          obnorix.Base.SBZlib.initializeDecompression(FSSH2DecompressionCtx);
          FSSH2InZlib = true;
      }
  }

  /** zlib@openssh.com starts in both directions once USERAUTH_SUCCESS has passed. */
  protected final void ssh2DelayedCompression()
  {
      // A server's outgoing direction is the SC choice and a client's is the CS choice.
      if ((FSSH2IsServer ? FCompressionAlgorithmSC : FCompressionAlgorithmCS) == SBSSHConstants.SSH_CA_ZLIB_DELAYED)
          ssh2StartCompression(true);
      if ((FSSH2IsServer ? FCompressionAlgorithmCS : FCompressionAlgorithmSC) == SBSSHConstants.SSH_CA_ZLIB_DELAYED)
          ssh2StartCompression(false);
  }

  /** Sends NEWKEYS and switches the outgoing direction to the new keys. */
  protected final void ssh2SendNewKeys()
  {
      // NEWKEYS goes out under the old keys, and only then is the outgoing side switched.
      ssh2SendPacket(ssh2Byte(21));
      FSharedResource.waitToWrite();
      try
      {
          int enc = FSSH2IsServer ? FEncryptionAlgorithmSC : FEncryptionAlgorithmCS;
          FOutputCrypto = FOutputCrypto1;
          FOutputCrypto1 = null;
          FSSH2OutBlock = SBSSHConstants.SSH2CipherBlockSizes[enc];
          FSSH2OutMac = FSSH2IsServer ? FMacAlgorithmSC : FMacAlgorithmCS;
          FSSH2OutMacKey = FSSH2IsServer ? FSSH2Params.MacKeySC : FSSH2Params.MacKeyCS;
          int comp = FSSH2IsServer ? FCompressionAlgorithmSC : FCompressionAlgorithmCS;
          // Plain zlib starts now; delayed zlib starts here only if authentication has already
          // passed, otherwise ssh2DelayedCompression starts it later.
          if (comp == SBSSHConstants.SSH_CA_ZLIB || (comp == SBSSHConstants.SSH_CA_ZLIB_DELAYED && FSSH2AuthenticationPassed))
              ssh2StartCompression(true);
      }
      finally
      {
          FSharedResource.done();
      }
  }

  protected final void ssh2HandleNewKeys()
  {
      // A NEWKEYS before this side has prepared keys is a protocol error.
      if (FInputCrypto1 == null)
      {
          ssh2Fail(102, 2, SBSSHConstants.SDisconnectKeyExchangeFailed);
          return;
      }
      int enc = FSSH2IsServer ? FEncryptionAlgorithmCS : FEncryptionAlgorithmSC;
      FInputCrypto = FInputCrypto1;
      FInputCrypto1 = null;
      FSSH2InBlock = SBSSHConstants.SSH2CipherBlockSizes[enc];
      FSSH2InMac = FSSH2IsServer ? FMacAlgorithmCS : FMacAlgorithmSC;
      FSSH2InMacKey = FSSH2IsServer ? FSSH2Params.MacKeyCS : FSSH2Params.MacKeySC;
      int comp = FSSH2IsServer ? FCompressionAlgorithmCS : FCompressionAlgorithmSC;
      if (comp == SBSSHConstants.SSH_CA_ZLIB || (comp == SBSSHConstants.SSH_CA_ZLIB_DELAYED && FSSH2AuthenticationPassed))
          ssh2StartCompression(false);
      // The exchange counts as first when authentication has not passed and its H is the very
      // array stored as session ID.
      boolean first = !FSSH2AuthenticationPassed && FSSH2ExchangeHash == FSSH2Params.SessionID;
      FKexActive = false;
      FSSH2KexInitSent = false;
      doCiphersNegotiated();
      ssh2KexDone(first);
      // data held back during the exchange goes out now
      for (int i = 0; i < FChannels.getCount(); i++)
          ((TElSSHTunnelConnection)FChannels.getItem(i)).sendData(new byte[0], 0, 0);
  }

  /** KEXDH_INIT / KEX_ECDH_INIT (or the group exchange's REQUEST and INIT) on the server, the replies on the client. */
  protected final void ssh2HandleKex(int msg, byte[] p)
  {
      // The branch depends on role, on whether a group exchange was agreed and on msg; any other
      // combination fails with invalid packet type.
      int[] pos = {1};
      boolean gex = ssh2IsGex(FKexAlgorithm);
      if (FSSH2IsServer && gex && msg == 34)
      {
          // KEX_DH_GEX_REQUEST: min, n, max; answer with the group (KEX_DH_GEX_GROUP)
          FSSH2GexRequest = SBBufferUtils.cloneArray(p, 1, 12);
          // The three values are read from the same 12 bytes just kept raw for the hash.
          int[] r = {ssh2ReadU32(p, pos), ssh2ReadU32(p, pos), ssh2ReadU32(p, pos)};
          int g = ssh2GexGroup(r[0], r[1], r[2]);
          if (g < 0)
          {
              ssh2Fail(103, 3, SBSSHConstants.SDisconnectKeyExchangeFailed);
              return;
          }
          // toByteArray may add a leading zero byte; ssh2MPInt strips and re-adds it as needed.
          byte[] prime = new java.math.BigInteger(DH_GEX_GROUPS[g], 16).toByteArray();
          FDHParams.P = ssh2LInt(prime);
          FDHParams.G = ssh2LInt(ssh2Byte(2));
          // FKexBits takes the chosen group's size.
          FKexBits = DH_GEX_GROUPS[g].length() * 4;
          ssh2SendPacket(ssh2Cat(ssh2Byte(31), ssh2MPInt(prime), ssh2MPInt(ssh2Byte(2))));
      }
      else if (!FSSH2IsServer && gex && msg == 31)
      {
          // KEX_DH_GEX_GROUP: p and g, then our e in KEX_DH_GEX_INIT
          byte[] prime = ssh2ReadStr(p, pos), g = ssh2ReadStr(p, pos);
          // The group size comes from the prime's bit length and must fall within the requested
          // 1024 to 8192.
          FKexBits = new java.math.BigInteger(prime).bitLength();
          if (FKexBits < 1024 || FKexBits > 8192) // the min and max of our request
          {
              ssh2Fail(103, 3, SBSSHConstants.SDisconnectKeyExchangeFailed);
              return;
          }
          FDHParams.P = ssh2LInt(prime);
          FDHParams.G = ssh2LInt(g);
          byte[] mine = ssh2KexKeyPair();
          FHandshakeParams.E = mine;
          ssh2SendPacket(ssh2Cat(ssh2Byte(32), mine));
      }
      else if (FSSH2IsServer && msg == (gex ? 32 : 30))
      {
          TElSSHKey key = ssh2HostKey();
          if (key == null)
          {
              ssh2Fail(103, 3, SBSSHConstants.SDisconnectKeyExchangeFailed);
              return;
          }
          // For finite-field groups, e stays as its framed mpint string, everything after the
          // message byte.
          byte[] e = ssh2IsEcKex(FKexAlgorithm) ? ssh2ReadStr(p, pos) : SBBufferUtils.cloneArray(p, 1, p.length - 1);
          byte[] f = ssh2KexKeyPair();
          // f must be made before K, because ssh2KexSecret uses the secret that ssh2KexKeyPair
          // just stored.
          byte[] k = ssh2KexSecret(e);
          byte[] blob = ssh2KeyBlob(key);
          FHandshakeParams.PubHostKey = blob;
          FHandshakeParams.E = e;
          FHandshakeParams.F = f;
          byte[] h = ssh2ExchangeHash(blob, e, f, k);
          ssh2PrepareKeys(k, h);
          // The reply is 33 for group exchange and 31 otherwise: the host key blob, f, then the
          // signature over H as a string.
          ssh2SendPacket(ssh2Cat(ssh2Byte(gex ? 33 : 31), SBSSHUtils.writeString(blob, false), ssh2IsEcKex(FKexAlgorithm) ? SBSSHUtils.writeString(f, false) : f,
              SBSSHUtils.writeString(ssh2Sign(key, FPublicKeyAlgorithm, h), false)));
          // The server switches its outgoing keys right after the reply; its incoming keys switch
          // when the client's NEWKEYS arrives.
          ssh2SendNewKeys();
          // RFC 8308: tell the client which signature algorithms publickey authentication takes
          if (FSSH2ClientExtInfo && FSSH2Params.SessionID == h)
              ssh2SendPacket(ssh2Cat(ssh2Byte(SBSSHConstants.SSH2_MSG_EXT_INFO), SBBufferUtils.getByteArrayFromDWordBE(1), ssh2Str("server-sig-algs"),
                  ssh2Str(ssh2NameList(SSH2_IMPL_PK, SBSSHConstants.SSH2PublicStrings))));
      }
      else if (!FSSH2IsServer && msg == (gex ? 33 : 31))
      {
          byte[] blob = ssh2ReadStr(p, pos);
          byte[] f;
          // Curve values are unwrapped, while finite-field f is kept with its length prefix,
          // matching how e is held.
          if (ssh2IsEcKex(FKexAlgorithm))
              f = ssh2ReadStr(p, pos);
          else
          {
              int start = pos[0];
              ssh2ReadStr(p, pos);
              f = SBBufferUtils.cloneArray(p, start, pos[0] - start);
          }
          byte[] sig = ssh2ReadStr(p, pos);
          byte[] k = ssh2KexSecret(f);
          byte[] h = ssh2ExchangeHash(blob, FHandshakeParams.E, f, k);
          FHandshakeParams.PubHostKey = blob;
          FHandshakeParams.F = f;
          TElSSHKey key = ssh2KeyFromBlob(blob);
          TSBBoolean valid = new TSBBoolean();
          TSBBoolean.assign(false).fpcDeepCopy(valid);
          // The signature is checked first, and only a valid one reaches doKeyValidate, whose
          // verdict then decides.
          if (ssh2Verify(key, FPublicKeyAlgorithm, h, sig))
          {
              TSBBoolean.assign(true).fpcDeepCopy(valid);
              doKeyValidate(key, valid);
          }
          if (!TSBBoolean.assign(valid))
          {
              // A bad signature and a rejected key both fail with code 109 and reason 9.
              ssh2Fail(109, 9, SBSSHConstants.SDisconnectHostKeyNotVerifiable);
              return;
          }
          // The client prepares keys and sends NEWKEYS only after the host key is accepted.
          ssh2PrepareKeys(k, h);
          ssh2SendNewKeys();
      }
      else
          ssh2Fail(102, 2, SBSSHConstants.SDisconnectInvalidPacketType);
  }

  /** The server's key for the agreed host key algorithm; the client has none. */
  protected TElSSHKey ssh2HostKey()
  {
      return null;
  }

  // ----- channels

  protected final TElSSHTunnelConnection ssh2FindChannel(int local)
  {
      // Matches the local number whether or not either side has closed.
      for (int i = 0; i < FChannels.getCount(); i++)
      {
          TElSSHTunnelConnection c = (TElSSHTunnelConnection)FChannels.getItem(i);
          if (c != null && c.getLocalChannel() == local)
              return c;
      }
      return null;
  }

  protected final TElSSHTunnelConnection ssh2FindRemoteChannel(int remote)
  {
      for (int i = 0; i < FChannels.getCount(); i++)
      {
          TElSSHTunnelConnection c = (TElSSHTunnelConnection)FChannels.getItem(i);
          // Channels the peer already closed are skipped, so only a channel still open on the
          // peer's side is matched.
          if (c != null && c.getRemoteChannel() == remote && !c.getRemoteChannelClosed())
              return c;
      }
      return null;
  }

  /** A new channel object with our side of it filled in and listed in FChannels. */
  protected final TElSSHTunnelConnection ssh2AddChannel(TElSSHTunnelConnection conn, TElCustomSSHTunnel tunnel, TObject data)
  {
      conn.setParent(this);
      conn.setTunnel(tunnel);
      conn.setData(data);
      conn.setUseUTF8(FUseUTF8);
      // Local numbers come from the per-connection counter starting at 0.
      conn.setLocalChannel(FLastChannelIndex++);
      conn.setLocalWindowSize(FDefaultWindowSize);
      FChannels.add_2(conn);
      return conn;
  }

  /** Takes the peer's side of a channel from an OPEN or OPEN_CONFIRMATION: id, window, packet size. */
  protected static void ssh2SetRemote(TElSSHTunnelConnection conn, byte[] p, int[] pos)
  {
      // Reads three consecutive 32-bit values in this order, advancing pos.
      conn.setRemoteChannel(ssh2ReadU32(p, pos));
      conn.setWindowSize(ssh2ReadU32(p, pos));
      conn.setMaxPacketSize(ssh2ReadU32(p, pos));
  }

  protected final void ssh2SendChannelData(int remoteChannel, int extType, byte[] data, int offset, int length)
  {
      // The chunk size is FMaxSSHPacketSize clamped to 1024 to 32768, then lowered to the peer's
      // maximum packet size when the channel is known and reports one. Example: 65536 configured
      // and peer maximum 16384 give 16384-byte chunks, so 40000 bytes go as 16384, 16384 and 7232.
      int maxChunk = Math.max(1024, Math.min(FMaxSSHPacketSize, 32768));
      TElSSHTunnelConnection conn = ssh2FindRemoteChannel(remoteChannel);
      if (conn != null && conn.getMaxPacketSize() > 0)
          maxChunk = Math.min(maxChunk, conn.getMaxPacketSize());
      while (length > 0)
      {
          int n = Math.min(length, maxChunk);
          byte[] chunk = SBBufferUtils.cloneArray(data, offset, n);
          // A negative extType sends plain DATA (94); otherwise EXTENDED_DATA (95) with the type
          // code.
          if (extType < 0)
              ssh2SendPacket(ssh2Cat(ssh2Byte(94), SBBufferUtils.getByteArrayFromDWordBE(remoteChannel), SBSSHUtils.writeString(chunk, false)));
          else
              ssh2SendPacket(ssh2Cat(ssh2Byte(95), SBBufferUtils.getByteArrayFromDWordBE(remoteChannel), SBBufferUtils.getByteArrayFromDWordBE(extType), SBSSHUtils.writeString(chunk, false)));
          offset += n;
          length -= n;
      }
  }

  public final void ssh2SendChannelWindowAdjust(int remoteChannel, int bytesToAdd)
  {
      ssh2SendPacket(ssh2Cat(ssh2Byte(SBSSHConstants.SSH2_MSG_CHANNEL_WINDOW_ADJUST), SBBufferUtils.getByteArrayFromDWordBE(remoteChannel), SBBufferUtils.getByteArrayFromDWordBE(bytesToAdd)));
  }

  protected final void ssh2SendChannelRequest(int remoteChannel, String type, boolean wantReply, byte[] data)
  {
      // data is appended raw after want_reply; callers frame the request-specific fields
      // themselves.
      ssh2SendPacket(ssh2Cat(ssh2Byte(SBSSHConstants.SSH2_MSG_CHANNEL_REQUEST), SBBufferUtils.getByteArrayFromDWordBE(remoteChannel), ssh2Str(type), SBSSHUtils.writeBoolean(wantReply), data));
  }

  /** Closes our side: exit status or signal first when they are to be reported, then EOF and CLOSE. */
  protected final void ssh2CloseChannel(TElSSHTunnelConnection conn, boolean afterDataSent)
  {
      // With afterDataSent and data still buffered, the close is deferred: the connection is
      // flagged and the method returns.
      if (afterDataSent && (conn.getWindowBufferLength() > 0 || conn.getExtWindowBufferLength() > 0))
      {
          conn.setCloseWhenDataIsSent(true);
          return;
      }
      // Our close is sent once: exit status and exit signal requests when enabled, EOF unless
      // already sent, then CLOSE; nothing goes out if the peer has already closed.
      if (!conn.getLocalChannelClosed())
      {
          conn.setLocalChannelClosed(true);
          if (!conn.getRemoteChannelClosed())
          {
              int rc = conn.getRemoteChannel();
              if (conn.getReturnExitStatus())
                  ssh2SendChannelRequest(rc, "exit-status", false, SBBufferUtils.getByteArrayFromDWordBE(conn.getExitStatus()));
              if (conn.getReturnExitSignal())
                  ssh2SendChannelRequest(rc, "exit-signal", false, ssh2Cat(ssh2Str(conn.getExitSignal()), SBSSHUtils.writeBoolean(false),
                      ssh2Str(conn.getExitMessage()), ssh2Str("")));
              if (!conn.getEOFSent())
              {
                  conn.FEOFSent = true;
                  ssh2SendPacket(ssh2Cat(ssh2Byte(96), SBBufferUtils.getByteArrayFromDWordBE(rc)));
              }
              ssh2SendPacket(ssh2Cat(ssh2Byte(97), SBBufferUtils.getByteArrayFromDWordBE(rc)));
          }
      }
      // The object is removed only when both sides have closed; otherwise it waits for the peer's
      // CLOSE.
      if (conn.getRemoteChannelClosed())
          ssh2RemoveChannel(conn);
  }

  protected final void ssh2RemoveChannel(TElSSHTunnelConnection conn)
  {
      // Detaches from the list and the tunnel before the hook runs.
      FChannels.remove(conn);
      if (conn.getTunnel() != null)
          conn.getTunnel().removeConnection(conn);
      ssh2ChannelRemoved(conn);
  }

  /** Called after a channel has closed on both sides. */
  protected void ssh2ChannelRemoved(TElSSHTunnelConnection conn)
  {
  }

  /** The channel is told it closed (its tunnel and OnClose handler run). */
  protected final void ssh2ChannelClosed(TElSSHTunnelConnection conn, TSSHCloseType type)
  {
      conn.doClose(type);
  }

  protected final void ssh2ChannelWindowChanged(TElSSHTunnelConnection conn, int w, int h, int pw, int ph)
  {
      conn.doWindowChanged(w, h, pw, ph);
  }

  /** WINDOW_ADJUST, DATA, EXTENDED_DATA, EOF and CLOSE. */
  protected final void ssh2HandleChannelMessage(int msg, byte[] p)
  {
      int[] pos = {1};
      // The recipient number is our local channel number; unknown numbers are ignored.
      TElSSHTunnelConnection conn = ssh2FindChannel(ssh2ReadU32(p, pos));
      if (conn == null)
          return;
      switch (msg)
      {
          case 93:
              // The peer grants more window; an empty sendData call gives the connection the
              // chance to send what it has buffered.
              conn.setWindowSize(conn.getWindowSize() + ssh2ReadU32(p, pos));
              conn.sendData(new byte[0], 0, 0);
              break;
          case 94:
          case 95:
          {
              // The extended data type code is read and discarded.
              if (msg == 95)
                  ssh2ReadU32(p, pos);
              byte[] data = ssh2ReadStr(p, pos);
              // Our window shrinks by the length of each payload received.
              conn.setLocalWindowSize(conn.getLocalWindowSize() - data.length);
              if (msg == 94)
                  conn.doData(data);
              else
                  conn.doExtendedData(data);
              // Refills to FDefaultWindowSize once the window falls below FMinWindowSize, unless
              // the application manages windows itself or the peer has closed. Example with the
              // defaults: 1000000 remaining sends an adjust of 1097152.
              if (!conn.getExternalDataWindowMgmt() && !conn.getRemoteChannelClosed() && conn.getLocalWindowSize() < FMinWindowSize)
              {
                  int add = FDefaultWindowSize - conn.getLocalWindowSize();
                  conn.setLocalWindowSize(FDefaultWindowSize);
                  ssh2SendChannelWindowAdjust(conn.getRemoteChannel(), add);
              }
              break;
          }
          case 96:
          {
              TSBBoolean handled = new TSBBoolean();
              // handled starts false, so an EOF leaves the channel open unless a handler sets it.
              TSBBoolean.assign(false).fpcDeepCopy(handled);
              conn.doEOF(handled);
              // A true answer (a subsystem handler's connEOF gives it unless its OnEOF clears it) closes the channel.
              if (TSBBoolean.assign(handled))
                  conn.close(true);
              break;
          }
          case 97:
          {
              // On the peer's CLOSE, our own CLOSE is sent and doClose fires only if we had not
              // closed yet; the channel is removed in both cases.
              conn.setRemoteChannelClosed(true);
              if (!conn.getLocalChannelClosed())
              {
                  conn.setLocalChannelClosed(true);
                  ssh2SendPacket(ssh2Cat(ssh2Byte(97), SBBufferUtils.getByteArrayFromDWordBE(conn.getRemoteChannel())));
                  conn.doClose(TSSHCloseType.ctReturn);
              }
              ssh2RemoveChannel(conn);
              break;
          }
      }
  }
}
