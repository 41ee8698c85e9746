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
import obnorix.Base.TZlibContext;

public abstract class TElSSHClass extends TSBBaseObject implements IElSSHAuthHandlerContainer
{
  protected short FVersions;

  protected final boolean isX509Algorithm(int algorithm)
  {
    return isNewX509Algorithm(algorithm) || algorithm == 2 || algorithm == 3;
  }

  protected abstract void sendTunnelData(int tunnelIndex, byte[] data, int dataOffset, int dataLength);

  protected abstract void sendTunnelEOF(int tunnelID);

  protected abstract void sendTunnelSignal(int tunnelID, byte[] signal);

  protected void sendTerminalResize(int tunnelID, int width, int height, int widthInPixels, int heightInPixels)
  {
  }

  protected abstract void closeTunnel(TElSSHTunnelConnection tunnel, boolean force);

  protected abstract void connectTunnel(TElCustomSSHTunnel tunnel, TObject userData, TElCustomSSHTunnelParams params);

  protected abstract void cancelTunnel(TElCustomSSHTunnel tunnel);

  protected ArrayList FChannels;

  protected ArrayList FAuthHandlers;

  protected int FLastChannelIndex;

  protected int FLastTunnelIndex;

  protected int FCurrentRSAAuth;

  protected boolean FActive;

  protected int FAuthenticationTypes;

  protected boolean FCloseIfNoActiveTunnels;

  protected TElSharedResource FSharedResource;

  protected String FClientHostName;

  protected String FClientUserName;

  protected String FUserName;

  protected String FPassword;

  protected TElSymmetricCrypto FInputCrypto;

  protected TElSymmetricKeyMaterial FInputKeyMaterial;

  protected TElSymmetricCrypto FOutputCrypto;

  protected TElSymmetricKeyMaterial FOutputKeyMaterial;

  protected TElSymmetricCrypto FInputCrypto1;

  protected TElSymmetricKeyMaterial FInputKeyMaterial1;

  protected TElSymmetricCrypto FOutputCrypto1;

  protected TElSymmetricKeyMaterial FOutputKeyMaterial1;

  protected TElSSHCustomKeyStorage FKeyStorage;

  protected TElSSHCustomKeyStorage FTrustedKeys;

  protected boolean FUseUTF8;

  protected String FRemoteCharset;

  protected TPlConverter FRemoteEncodingToLocal;

  protected TPlConverter FRemoteEncodingFromLocal;

  protected TElSSHKey FServerKey;

  protected int FLastError;

  protected int FCompressionLevel;

  protected boolean FUseCompression;

  protected TElSSHTunnelList FTunnelList;

  protected long FTotalBytesSent;

  protected long FTotalBytesReceived;

  protected boolean FKexActive;

  protected boolean FObfuscateHandshake;

  protected boolean FObfuscatePackets;

  /**
   * A password used to derive obfuscation key from.
   */
  protected String FObfuscationPassword;

  protected byte[] FObfuscationSeed;

  protected TElSymmetricCrypto FObfuscationInputCrypto;

  protected TElSymmetricKeyMaterial FObfuscationInputKey;

  protected TElSymmetricCrypto FObfuscationOutputCrypto;

  protected TElSymmetricKeyMaterial FObfuscationOutputKey;

  protected int FMaxPacketBatchSize;

  protected boolean FBatchOpInProgress;

  protected final TElSymmetricCrypto ssh2GetChaCha20SymmetricCrypto()
  {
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
          if (SBBaseClasses.defaultExceptionHandler(e, this.getInternalObjectID()))
              throw e;
          result = null;
      }
      return result;
  }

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

                  case 29:
                  case 30:
                      result = new TElRC4SymmetricCrypto(28673, TSBSymmetricCryptoMode.cmDefault, FCryptoProviderManager, null);
                      ((TElRC4SymmetricCrypto)result).setSkipKeystreamBytes(1536);
                      break;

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

                  case 35:
                  case 36:
                      result = factory.createInstance(28708, 29462, TSBSymmetricCryptoMode.cmAEADChaCha20Poly1305);
                      result.setTagSize(16);
                      break;

                  default:
                      result = null;
                      break;
              }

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

  protected final void doSend(byte[] buffer, int len)
  {
      byte[] buf = new byte[0];
      try
      {
          if (SBDumper.Dumper != null)
              SBDumper.Dumper.getLevel().fpcOrdinal();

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
              SBBufferUtils.sbMove(FBatchBuffer, 0, buf, 0, FBatchBufferLen);

              if (FOnSend.method.code != null)
                  FOnSend.invoke(this, buf);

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
              if ((FBatchBuffer != null ? FBatchBuffer.length : 0) < FBatchBufferLen + len)  // the existing buf is too small
              {
                  byte[][] __temp_var__ = {FBatchBuffer};
                  SBSSHCommon.sshMemoryManager().resizeArray(__temp_var__, FBatchBufferLen + len, FUseArrayManager);
                  FBatchBuffer = __temp_var__[0];
              }
              SBBufferUtils.sbMove(buffer, 0, FBatchBuffer, FBatchBufferLen, len);
              FBatchBufferLen += len;
          }

          FTotalBytesSent += len;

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

  protected final void doReceive(byte[][] buffer, int count, TSBInteger result)
  {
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

  protected byte[] FInSpool;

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

  public void close(boolean force)
  {
    doCloseConnection();
  }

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

  protected void doOpenConnection()
  {
    FActive = true;
    if (FOnOpenConnection.method.code != null)
      FOnOpenConnection.invoke(this);
  }

  protected final boolean isNewX509Algorithm(int algorithmType)
  {
    return (algorithmType == 21) ||
      (algorithmType == 22) ||
      (algorithmType == 23) ||
      ((algorithmType >= 24) &&
      (algorithmType <= 36));
  }

  protected final boolean ecdsaCheckAlgorithm(int algorithmType)
  {
    return algorithmType == 21 || algorithmType == 17 ||
        algorithmType == 18 || algorithmType == 19 ||
        algorithmType == 20;
  }

  protected final int sshCurveIDToAlgID(int curveId)
  {
    // curve IDs 0..12 map onto algorithm IDs 24..36
    if (curveId >= 0 && curveId <= 12)
        return curveId + 24;

    throw new EElSSHError("Unsupported ECDSA curve");
  }

  protected final byte[] saveCertsAndOCSPs(TElSSHKey key)
  {
      TSBInteger len = new TSBInteger();
      byte[] buf = new byte[0];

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

  protected final void doDataDebug(byte[] pData)
  {
      if (FOnDataDebug.method.code != null)
          FOnDataDebug.invoke(this, pData);
  }

  protected void doTunnelOpen(TElSSHTunnelConnection pTunnel)
  {
  }

  protected void doTunnelError(TElCustomSSHTunnel pTunnel, int errorCode, TObject errorData)
  {
      pTunnel.doError(errorCode, errorData);
  }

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

  protected final void doKeyValidate(TElSSHKey pNewServerKey, TSBBoolean valid)
  {
    {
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

  protected final void doDebug(String msg, int varLevel)
  {
      if (SBDumper.Dumper != null && SBDumper.Dumper.getLevel().fpcOrdinal() != 0)
          SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlTrace, this.getInternalObjectID(), "SSH", "", "", "DoDebug", msg);
  }

  protected final void doCertificateValidate(TElCustomCertStorage certStorage, TElOCSPResponseStorage ocspStorage, TSBBoolean valid)
  {
      TSBBoolean.assign(true).fpcDeepCopy(valid);

      if (FOnCertificateValidate.method.code != null)
          FOnCertificateValidate.invoke(this, certStorage, ocspStorage, valid);
  }

  protected byte[] FClientCookie;

  protected byte[] FServerCookie;

  protected boolean[] FEncryptionAlgorithms;

  protected boolean[] FCompressionAlgorithms;

  protected boolean[] FMACAlgorithms;

  protected short FKexAlgorithm;

  protected boolean[] FKexAlgorithms;

  protected short FPublicKeyAlgorithm;

  protected boolean[] FPublicKeyAlgorithms;

  protected int[] FEncryptionAlgorithmPriorities;

  protected int[] FCompressionAlgorithmPriorities;

  protected int[] FMACAlgorithmPriorities;

  protected int[] FKexAlgorithmPriorities;

  protected int[] FPublicKeyAlgorithmPriorities;

  protected short FCompressionAlgorithmCS;

  protected short FCompressionAlgorithmSC;

  protected short FEncryptionAlgorithmCS;

  protected short FEncryptionAlgorithmSC;

  protected short FMacAlgorithmCS;

  protected short FMacAlgorithmSC;

  protected byte[] FPreDecryptedBuf;

  protected boolean FUseArrayManager;

  protected byte[] FOutBuffer;

  protected byte[] FInBuffer;

  protected byte[] FRecvBuffer;

  protected byte[] FTmpBuffer;

  protected int FInBufferIndex;

  protected int FInBufferDeobfuscatedBytes;

  protected byte[] FBatchBuffer;

  protected int FBatchBufferLen;

  protected TDHParams FDHParams;

  protected TECDHParams FECDHParams;

  protected TC25519Params FC25519Params;

  protected TC448Params FC448Params;

  protected THandshakeParams FHandshakeParams;

  protected TSSH2Params FSSH2Params;

  protected boolean FRequestCompression;

  protected String FSoftwareName;

  protected int FPaddingSize;

  protected int FSSH2ServerLastMessage;

  protected int FSSH2ClientLastMessage;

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

  protected boolean FSSH2AuthenticationPassed;

  protected TZlibContext FSSH2CompressionCtx;

  protected TZlibContext FSSH2DecompressionCtx;

  /**
   * Enabled compression algorithms sorted by priority.
   */
  protected int[] FSortedCompressionAlgorithms;

  protected int[] FSortedRevCompressionAlgorithms;

  /**
   * Enabled encryption algorithms sorted by priority.
   */
  protected int[] FSortedEncryptionAlgorithms;

  protected int[] FSortedRevEncryptionAlgorithms;

  /**
   * Enabled MAC algorithms sorted by priority.
   */
  protected int[] FSortedMacAlgorithms;

  protected int[] FSortedRevMacAlgorithms;

  protected int[] FSortedKexAlgorithms;

  protected int[] FSortedPublicKeyAlgorithms;

  protected short FVersion;

  protected int FLastAuthMask;

  protected int FLastKeyIndex;

  protected int FKexBits;

  protected byte[] FServerNewLine;

  protected int FDebugLevel;

  protected TElCustomCertStorage FCertStorage;

  protected TElOCSPResponseStorage FOCSPStorage;

  protected TElCustomCryptoProviderManager FCryptoProviderManager;

  protected TElX509Certificate FPeerCert;

  static int[] defaultCaPriorities = new int[3];

  static int[] defaultEaPriorities = new int[37];

  static int[] defaultKexPriorities = new int[29];

  static int[] defaultMaPriorities = new int[21];

  static int[] defaultPkPriorities = new int[41];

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
      return getKexAlgorithmValue();
  }

  /**
   * The negotiated public key algorithm.
   */
  public final short getPublicKeyAlgorithm()
  {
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
      return FEncryptionAlgorithms[algorithm];
  }

  /**
   * Whether the given compression algorithm is enabled.
   */
  public final boolean getCompressionAlgorithm(short algorithm)
  {
      return FCompressionAlgorithms[algorithm];
  }

  /**
   * Whether the given MAC algorithm is enabled.
   */
  public final boolean getMACAlgorithm(short algorithm)
  {
      return FMACAlgorithms[algorithm];
  }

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
      return FPublicKeyAlgorithms[algorithm];
  }

  public final void setPublicKeyAlgorithm(short algorithm, boolean value)
  {
      FPublicKeyAlgorithms[algorithm] = value;
  }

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

  public static final boolean isSortAlgorithmSupported($SBSSHCommon$$_fpc_nestedvars$842 sortRef, int algID, int mode)
  {
      if (sortRef.owner.FCryptoProviderManager != null)
      return sortRef.owner.FCryptoProviderManager.isAlgorithmSupported(algID, mode);
      else
      return SBCryptoProvManager.defaultCryptoProviderManager().isAlgorithmSupported(algID, mode);
  }

  protected final void sortAlgorithmsByPriority()
  {
      $SBSSHCommon$$_fpc_nestedvars$842 sortRef = new $SBSSHCommon$$_fpc_nestedvars$842();
      sortRef.owner = this;

      ArrayList lst = new ArrayList();

      try
      {
          for (int i = 0; i <= 36; i++)
              if (sortRef.owner.getEncryptionAlgorithm((short)i) && isSortAlgorithmSupported(sortRef, SBSSHConstants.SSH2CipherConversionTable[i], SBSSHConstants.SSH2CipherModeConversionTable[i]))
                  lst.add_2(new TElSSHCipherSortHelper(i, sortRef.owner.FEncryptionAlgorithmPriorities[i]));
          Collections.sort(lst, new TSSHCipherSortFuncClass());
          sortRef.owner.FSortedEncryptionAlgorithms = (int[]) (system.fpc_setlength_dynarr_generic(sortRef.owner.FSortedEncryptionAlgorithms, new int[( ((lst.getCount() - 1)-(0)+1))], false, true));
          sortRef.owner.FSortedRevEncryptionAlgorithms = (int[]) (system.fpc_setlength_dynarr_generic(sortRef.owner.FSortedRevEncryptionAlgorithms, new int[( ((lst.getCount() - 1)-(0)+1))], false, true));

          for (int i = 0, stop = lst.getCount()-1; i <= stop; i++)
          {
              sortRef.owner.FSortedEncryptionAlgorithms[i] = ((TElSSHCipherSortHelper)lst.getItem(i)).FIndex;
              sortRef.owner.FSortedRevEncryptionAlgorithms[i] = ((TElSSHCipherSortHelper)lst.getItem(i)).FIndex;
              ((TElSSHCipherSortHelper)lst.getItem(i)).Free();
          }
          lst.clear();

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

  protected final void ssh2BeginPacketBatch()
  {
      if (FBatchOpInProgress)
          throw new EElSSHError("Internal error");
      FBatchBufferLen = 0;
      FBatchOpInProgress = true;
  }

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
                      int packetSize = (int)(SBUtils.min((long)FMaxPacketBatchSize, (long)(FBatchBufferLen - offset)));

                      buf = (byte[]) (system.fpc_setlength_dynarr_generic(buf, new byte[packetSize], false, true));
                      SBBufferUtils.sbMove(FBatchBuffer, offset, buf, 0, packetSize);

                      if (FOnSend.method.code != null)
                          FOnSend.invoke(this, buf);

                      offset += packetSize;
                  }

                  FBatchBufferLen = 0;
              }

              ssh2ResetPacketBatch();
          }
          else
              FBatchOpInProgress = false;
      }
  }

  protected final void ssh2ResetPacketBatch()
  {
      FBatchOpInProgress = false;
      FBatchBufferLen = 0;
  }

  protected final String formatBuf(byte[] buffer, int bufferSize)
  {
      String[] s = new String[1]; s[0] = "";
      system.fpc_unicodestr_setlength(s, bufferSize * 3);
      for (int i = 0, stop = bufferSize-1; i <= stop; i++)
      {
          s[0] = system.fpc_unicodestr_setchar(s[0], i * 3, system.fpc_char_to_uchar((byte) (ShortstringClass.CreateFromLiteralStringBytes("0123456789abcdef").charAt((buffer[i] & 0xff) >>> 4) & 0xff)));
          s[0] = system.fpc_unicodestr_setchar(s[0], i * 3 + 1, system.fpc_char_to_uchar((byte) (ShortstringClass.CreateFromLiteralStringBytes("0123456789abcdef").charAt(buffer[i] & 0x0f) & 0xff)));
          s[0] = system.fpc_unicodestr_setchar(s[0], i * 3 + 2, ':');
      }

      return s[0];
  }

  @Override
  public final void addAuthHandler(TElSSHAuthHandler handler)
  {
      if (FAuthHandlers.indexOf(handler) == -1)
          FAuthHandlers.add_2(handler);
  }

  @Override
  public final void removeAuthHandler(TElSSHAuthHandler handler)
  {
      FAuthHandlers.remove(handler);
  }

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

      switch (configuration.fpcOrdinal())
      {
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

  protected final byte[] generateObfuscationKey(byte[] seed)
  {
      byte[] result = new byte[0];
      TElHashFunction hash = new TElHashFunction(28929, (TElCPParameters)(null), FCryptoProviderManager, (TElCustomCryptoProvider)(null));

      byte[] tmp;
      try
      {
          hash.update(seed, 0, 32);
          tmp = hash.finish();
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

  protected final void initializeObfuscation(boolean client)
  {
      if (!client)
      {
          FObfuscationSeed = (byte[]) (system.fpc_setlength_dynarr_generic(FObfuscationSeed, new byte[16], false, true));
          SBRandom.sbRndGenerate(FObfuscationSeed, 16);
      }

      byte[] seed = SBBufferUtils.cloneArray(FObfuscationSeed);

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

  protected final void deobfuscateInput(byte[] buffer, int size, int len)
  {
      byte[] tmp = new byte[0];

      tmp = (byte[]) (system.fpc_setlength_dynarr_generic(tmp, new byte[len], false, true));
      byte[][] tmpRef = {tmp};
      FObfuscationInputCrypto.decryptUpdate(buffer, size, len, tmpRef, 0, len);
      SBBufferUtils.sbMove(tmpRef[0], 0, buffer, size, len);
  }

  protected final void obfuscateOutput(byte[] buffer, int bufferOffset, int bufferSize)
  {
      byte[] obfuscated_buf = new byte[0];

      obfuscated_buf = (byte[]) (system.fpc_setlength_dynarr_generic(obfuscated_buf, new byte[bufferSize], false, true));
      byte[][] obfuscatedRef = {obfuscated_buf};
      FObfuscationOutputCrypto.encryptUpdate(buffer, bufferOffset, bufferSize, obfuscatedRef, 0, bufferSize);
      SBBufferUtils.sbMove(obfuscatedRef[0], 0, buffer, bufferOffset, bufferSize);
  }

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

  static void initTypedConsts()
  {
      system.fpc_tcon_longint_array_from_string("", defaultCaPriorities, 0, 3);
      system.fpc_tcon_longint_array_from_string("", defaultEaPriorities, 0, 37);
      system.fpc_tcon_longint_array_from_string("", defaultKexPriorities, 0, 29);
      system.fpc_tcon_longint_array_from_string("", defaultMaPriorities, 0, 21);
      system.fpc_tcon_longint_array_from_string("", defaultPkPriorities, 0, 41);

      lowestDefinitePriority = 10;
      fpc_init_typed_consts_helper();
  }

  public static void fpc_init_typed_consts_helper()
  {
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

  public void renegotiateCiphers()
  {
  }

  static
  {
      initTypedConsts();
  }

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
    for (int i = 0; i <= 3; i++)
    {
      FKexAlgorithms[i] = true;
      FKexAlgorithmPriorities[i] = 0;
    }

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

    adjustAlgorithmPriorities(SBSSHCommon.G_DefaultAlgorithmPriorityTemplate);

    FMaxPacketBatchSize = 0;
    FBatchOpInProgress = false;
  }

  @Override
  public void Destroy()
  {
      { Object[] __temp_var__ = {FServerKey}; SBUtils.freeAndNil(__temp_var__); FServerKey = (TElSSHKey) __temp_var__[0]; }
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
}
