package obnorix.SSLServer;
import org.freepascal.rtl.system;
import obnorix.Base.SBBufferUtils;
import obnorix.Base.SBDumper;
import obnorix.Base.SBStrUtils;
import obnorix.Base.SBUtils;
import obnorix.Base.TElHashFunction;
import obnorix.Base.TSBCloseReason;
import obnorix.Base.TSBDumperDetailLevel;
import obnorix.Base.TSBInteger;
import obnorix.SSLCommon.SBSSLCommon;
import obnorix.SSLCommon.TElSSLClass;
import obnorix.SSLCommon.TSBEncryptAlgorithm;

public class TElSSLServer extends TElSSLClass {
  protected byte[] FHandshakeBufferCHSH;
  protected byte[] FHandshakeBufferMK;
  protected long FPrevServerSeqNum;
  protected boolean FRenegotiating;
  protected boolean FSecureHandshake;
  protected long FServerSeqNum;
  protected TSBServerState FServerState;
  protected boolean FStatelessRenegotiating;
  protected int FTLS1ServerEpoch;
  protected TSSL3SecureParams FTLS1SecureParams =
    new TSSL3SecureParams();
  protected boolean FError = false;
  protected byte[] FOutBuffer;
  protected TElHashFunction FHandshakeMD5;
  protected TElHashFunction FHandshakeSHA1;
  protected int FMaxFragmentLength;
  protected byte[] FDecBuffer;
  
  protected final void tls1SendOnRecordLayer(int contentType, byte[] buffer, 
      int index, int length, int epoch) {
    // Fragmentation applies only to plaintext records that exceed FMaxFragmentLength and only
    // outside states 7 and 9; otherwise the whole buffer is framed as one record, so the caller
    // must keep it within FOutBuffer.
    if ((FServerState.fpcOrdinal() != 7)
        && (FServerState.fpcOrdinal() != 9) 
        && 
      ((FMaxFragmentLength < length) 
        && (!FSecureHandshake))) 
      tls1SendFragmented((byte)(contentType & 0xff),
          buffer, index, length, SBUtils.emptyArray(), 0, 0, false);
    else {
      long sn;
      
      if (!FUseDTLS) {
        // TLS record header: type, version, length
        SBBufferUtils.sbMove(buffer, index, FOutBuffer, 5, length);
        FOutBuffer[0] = (byte)(contentType & 0xff);
        FOutBuffer[1] = 3;
        FOutBuffer[2] = (byte)((FSSLVersion.Minor) & 0xff);
        FOutBuffer[3] = (byte)((length >>> 8) & 0xff);
        FOutBuffer[4] = (byte)(length & 0xff);
        doSend(FOutBuffer, 0, 5 + length);
        if ((SBDumper.Dumper != null)
            && (SBDumper.Dumper.getLevel().fpcOrdinal() != 0)) {
          SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, 
              getInternalObjectID(), "SSLServer", "SBSSLServer", "TElSSLServer",
              "TLS1SendOnRecordLayer", "[1]");
          SBDumper.Dumper.writeBinary(TSBDumperDetailLevel.ddlDebug, 
              getInternalObjectID(), "SSLServer", "SBSSLServer", "TElSSLServer",
              "TLS1SendOnRecordLayer", buffer, index, length);
        }
      }
      else {
        // DTLS record header: type, version, epoch, 48-bit sequence number, length
        if (FTLS1ServerEpoch != epoch) 
          sn = FPrevServerSeqNum;
        else 
          sn = FServerSeqNum;
        SBBufferUtils.sbMove(buffer, index, FOutBuffer, 13, length);
        FOutBuffer[0] = (byte)(contentType & 0xff);
        FOutBuffer[1] = (byte)((FSSLVersion.Major) & 0xff);
        FOutBuffer[2] = (byte)((FSSLVersion.Minor) & 0xff);
        FOutBuffer[3] = (byte)((epoch >>> 8) & 0xff);
        FOutBuffer[4] = (byte)(epoch & 0xff);
        // Only the low 48 bits of sn are written; a larger value would be silently truncated in
        // the header.
        FOutBuffer[5] = (byte)((sn >>> 40) & 0xff);
        FOutBuffer[6] = (byte)((sn >>> 32) & 0xff);
        FOutBuffer[7] = (byte)((sn >>> 24) & 0xff);
        FOutBuffer[8] = (byte)((sn >>> 16) & 0xff);
        FOutBuffer[9] = (byte)((sn >>> 8) & 0xff);
        FOutBuffer[10] = (byte)(sn & 0xff);
        FOutBuffer[11] = (byte)((length >>> 8) & 0xff);
        FOutBuffer[12] = (byte)(length & 0xff);
        doSend(FOutBuffer, 0, 13 + length);
      }
      // Only the counter of the epoch actually used advances; under DTLS a record sent in an older
      // epoch consumes the previous epoch's sequence number, so the current epoch's numbering
      // stays gapless.
      if (!FUseDTLS) 
        FServerSeqNum++;
      else 
        if (FTLS1ServerEpoch != epoch) 
          FPrevServerSeqNum++;
        else 
          FServerSeqNum++;
    }
  }

  protected final void tls1SendOnRecordLayer(int contentType, byte[] buffer, 
      int index, int length, byte[] buffer2, int index2, int length2, int epoch) {
    byte[] FFragment;
    
    FFragment = SBUtils.emptyArray();
    // After a fatal compression failure no further records are emitted.
    if (FError) 
      return;
    // Same fragmentation rule as the single-buffer overload, but the limit is checked against the
    // combined length of both parts.
    if ((FServerState.fpcOrdinal() != 7)
        && (FServerState.fpcOrdinal() != 9) 
        && 
      (length + length2 > FMaxFragmentLength) 
        && (!FSecureHandshake)) {
      // Without greedy fragmentation the two parts are handed to the fragmenter separately; with
      // it they are first joined so fragments are filled across the boundary between header and
      // body.
      if (!SBSSLCommon.sslEnvironment().getGreedyHandshakeFragmentation()) {
        tls1SendFragmented((byte)(contentType & 0xff),
            buffer, index, length, buffer2, index2, length2, false);
        return;
      }
      // join both parts and fragment them as one
      FFragment = 
        (byte[]) system.fpc_setlength_dynarr_generic(FFragment, new byte[length + 
        length2], false, true);
      SBBufferUtils.sbMove(buffer, index, FFragment, 0, length);
      SBBufferUtils.sbMove(buffer2, index2, FFragment, length, length2);
      tls1SendFragmented((byte)(contentType & 0xff),
          FFragment, 0, FFragment != null? FFragment.length : 0, FFragment,
          0, 0, false);
      return;
    }
    // The second part is moved first into its final offset after the first part; both land after
    // the 5-byte header, so the record body is buffer followed by buffer2.
    SBBufferUtils.sbMove(buffer2, index2, FOutBuffer, 5 + length, length2);
    SBBufferUtils.sbMove(buffer, index, FOutBuffer, 5, length);
    FOutBuffer[0] = (byte)(contentType & 0xff);
    FOutBuffer[1] = 3;
    FOutBuffer[2] = (byte)((FSSLVersion.Minor) & 0xff);
    FOutBuffer[3] = (byte)(((length + length2) >>> 8) & 0xff);
    FOutBuffer[4] = (byte)((length + length2) & 0xff);
    doSend(FOutBuffer, 0, 5 + length + length2);
    // This overload always writes a 5-byte TLS header even when FUseDTLS is set, yet still
    // advances the DTLS counters by epoch.
    if (!FUseDTLS) 
      FServerSeqNum++;
    else 
      if (FTLS1ServerEpoch != epoch) 
        FPrevServerSeqNum++;
      else 
        FServerSeqNum++;
  }

  protected final void tls1SendOnHandshakeLayer(int msgType, byte[] buf, 
      int index, int length) {
    byte[] msgWrapH, msgWrap;
    byte[][] tmppointer = new byte[1][];
    
    msgWrapH = SBUtils.emptyArray();
    msgWrap = SBUtils.emptyArray();
    if ((SBDumper.Dumper != null)
        && (SBDumper.Dumper.getLevel().fpcOrdinal() != 0))
      SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, 
          getInternalObjectID(), "SSLServer", "SBSSLServer", "TElSSLServer",
          "TLS1SendOnHandshakeLayer", "Start");
    if (!FUseDTLS) {
      if (FVersion == 32) {
        msgWrap = (byte[]) system.fpc_setlength_dynarr_generic(msgWrap,
            new byte[length + 4], false, true);
        msgWrap[0] = (byte)(msgType & 0xff);
        msgWrap[1] = (byte)((length >>> 16) & 0xff);
        msgWrap[2] = (byte)((length >>> 8) & 0xff);
        msgWrap[3] = (byte)(length & 0xff);
        addToHandshakeBuffer(msgWrap, 0, 4, true);
        addToHandshakeBuffer(buf, index, length, true);
        // ServerHello (type 2) goes out in plaintext, and the transcript up to this point is
        // snapshotted into FHandshakeBufferCHSH before sending; every other message in this branch
        // is sent encrypted.
        if (msgType != 2) {
          SBBufferUtils.sbMove(buf, index, msgWrap, 4, length);
          tls13SendEncrypted(22, msgWrap, 0, msgWrap != null? msgWrap.length : 0);
        }
        else {
          // The snapshot must be taken after the ServerHello bytes are appended above, so it
          // covers ClientHello plus ServerHello.
          FHandshakeBufferCHSH = SBBufferUtils.cloneArray(FHandshakeBufferMK);
          tls1SendOnRecordLayer(22,
              msgWrap, 0, 4, buf, index, length, 0);
        }
      }
      else {
        // Finished (type 20) is handled separately because it is always sent encrypted and has a
        // fixed 16-byte size.
        if (msgType != 20) {
          msgWrapH = (byte[]) system.fpc_setlength_dynarr_generic(
                msgWrapH, new byte[4], false, true);
          msgWrapH[0] = (byte)(msgType & 0xff);
          msgWrapH[1] = (byte)((length >>> 16) & 0xff);
          msgWrapH[2] = (byte)((length >>> 8) & 0xff);
          msgWrapH[3] = (byte)(length & 0xff);
          // HelloRequest (type 0) is sent but kept out of both transcript hashes and the handshake
          // buffer.
          if (msgType != 0) {
            FHandshakeMD5.update(msgWrapH);
            FHandshakeSHA1.update(msgWrapH);
            FHandshakeMD5.update(buf, index, length);
            FHandshakeSHA1.update(buf, index, length);
            addToHandshakeBuffer(msgWrapH, 0, 4, true);
            addToHandshakeBuffer(buf, index, length, true);
          }
          // Before the handshake is secured, messages go out as plaintext records; afterwards the
          // same header and body are encrypted.
          if (!FSecureHandshake) 
            tls1SendOnRecordLayer(22,
                msgWrapH, 0, 4, buf, index, length, 0);
          else 
            tls1SendEncrypted((byte)22,
                msgWrapH, 0, 4, buf, index, length, 0);
        }
        else {
          // Finished message: 4-byte header plus 12 bytes of verify data
          msgWrapH = (byte[]) system.fpc_setlength_dynarr_generic(
                msgWrapH, new byte[16], false, true);
          msgWrapH[0] = (byte)(msgType & 0xff);
          msgWrapH[1] = (byte)((length >>> 16) & 0xff);
          msgWrapH[2] = (byte)((length >>> 8) & 0xff);
          msgWrapH[3] = (byte)(length & 0xff);
          SBBufferUtils.sbMove(buf,
              index, msgWrapH, 4, 16 - 4);
          // The server Finished is hashed into the transcript only during renegotiation, where the
          // handshake continues after it.
          if ((FRenegotiating) || (FStatelessRenegotiating)) {
            FHandshakeMD5.update(msgWrapH, 0, 16);
            FHandshakeSHA1.update(msgWrapH, 0, 16);
            addToHandshakeBuffer(msgWrapH, 0, 16, true);
          }
          tls1SendEncrypted((byte)22,
              msgWrapH, 0, 16, 0);
        }
      }
    // Both temporary arrays are released on every non-DTLS path, including those where one was
    // never allocated.
    tmppointer[0] = msgWrapH;
    SBUtils.releaseArray(tmppointer);
    msgWrapH = tmppointer[0];
    tmppointer[0] = msgWrap;
    SBUtils.releaseArray(tmppointer);
    msgWrap = tmppointer[0];
    }
    else 
      dtlsScheduleHandshakeMessage(msgType, buf, index, length);
  }

  protected final void tls1SendEncrypted(byte contentType, byte[] buffer, 
      int index, int length, int epoch) {
    TSBInteger distance;
    int c;
    TSBEncryptAlgorithm encAlgo;
    boolean AEADCipher;
    long sn;
    boolean releaseEpoch;
    byte[] mac;
    int macSize;
    byte[][] tmppointer1 = new byte[1][];

    distance = new TSBInteger();
    c = contentType & 0xff;
    encAlgo = TSBEncryptAlgorithm.eaNULL;
    if (SBDumper.Dumper != null
        && SBDumper.Dumper.getLevel().fpcOrdinal() != 0) {
      String[] tmpstr = new String[1];
      tmpstr[0] = "";
      system.fpc_unicodestr_concat(tmpstr, 
          "[1], CT=", SBStrUtils.intToStr(c));
      SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, 
          getInternalObjectID(), "SSLServer", "SBSSLServer", "TElSSLServer",
          "TLS1SendEncrypted", tmpstr[0]);
      SBDumper.Dumper.writeBinary(TSBDumperDetailLevel.ddlDebug, 
          getInternalObjectID(), "SSLServer", "SBSSLServer", "TElSSLServer",
          "TLS1SendEncrypted", buffer, 0, buffer != null? buffer.length
          : 0);
    }
    TSBInteger.assign(0).fpcDeepCopy(distance);
    // While FSecureHandshake is set, the previous cipher suite is still the active one for
    // outgoing records, so its algorithm and AEAD flag are used.
    if (!FSecureHandshake) {
      encAlgo = FTLS1SecureParams.CipherSuite.EncryptAlgorithm;
      AEADCipher = FTLS1SecureParams.CipherSuite.AEADCipher;
    }
    else {
      encAlgo = FTLS1SecureParams.PrevCipherSuite.EncryptAlgorithm;
      AEADCipher = FTLS1SecureParams.PrevCipherSuite.AEADCipher;
    }
    // Oversized input is fragmented first; each fragment then comes back through this method to be
    // compressed, MACed and encrypted.
    if (FMaxFragmentLength < length) 
      tls1SendFragmented((byte)c,
          buffer, index, length, SBUtils.emptyArray(), 0, 0, true);
    else {
      if (FCompressionAlgorithm == 1) {
        FCompressionResult = SBUtils.emptyArray();
        // A compression failure is fatal: a fatal internal_error alert (level 2, description 80)
        // is sent, the connection is closed and FError blocks further sends.
        if (!tls1Compress(buffer, index, length)) {
          tls1SendServerAlert(2, 80);
          doError(73733, true, false);
          doCloseConnection(TSBCloseReason.crError);
          FError = true;
          return;
        }
        // From here on the MAC and encryption cover the compressed bytes, not the caller's buffer.
        buffer = FCompressionResult;
        index = 0;
        length = buffer != null? buffer.length : 0;
      }
      if (!FUseDTLS) 
        sn = FServerSeqNum;
      else 
        if (FTLS1ServerEpoch != epoch) 
          sn = FPrevServerSeqNum;
        else 
          sn = FServerSeqNum;
      // The encryptor is told when the record belongs to a non-current DTLS epoch, so it can use
      // that epoch's keys.
      releaseEpoch = FUseDTLS && (FTLS1ServerEpoch != epoch);
      // AEAD suites carry no separate MAC; for others a 64-byte buffer is the upper bound and
      // tls1CalculateMAC may resize it.
      if (!AEADCipher) {
        mac = SBUtils.emptyArray();
        mac = (byte[]) system.fpc_setlength_dynarr_generic(mac,
            new byte[64], false, true);
        macSize = 64;
        tmppointer1[0] = mac;
        tls1CalculateMAC(buffer, 
            index, length, (byte)c, 
            TSBEndPoint.epServer, tmppointer1, 
            new int[]{macSize}, epoch, sn);
        mac = tmppointer1[0];
      }
      else 
        mac = SBUtils.emptyArray();
      // With the NULL cipher the MAC is appended as the second part of a plaintext record.
      if (encAlgo.fpcOrdinal() == 0) 
        tls1SendOnRecordLayer(c, 
            buffer, index, length, mac, 0, mac != null? mac.length
            : 0, epoch);
      else {
        // tls1Encrypt writes the ciphertext into FOutBuffer and reports its size through distance;
        // the record layer then copies it to offset 5 or 13 of the same buffer.
        tmppointer1[0] = FOutBuffer;
        tls1Encrypt((byte)c, buffer, 
            index, length, mac, tmppointer1, 0, 
            distance, releaseEpoch, epoch);
        FOutBuffer = tmppointer1[0];
        tls1SendOnRecordLayer(c, 
            FOutBuffer, 0, TSBInteger.assign(distance), epoch);
      }
    }
  }

  protected final void tls1SendEncrypted(byte contentType, byte[] buffer, 
      int index, int length, byte[] buffer2, int index2, int length2, 
      int epoch) {
    int c;

    c = contentType & 0xff;
    if (SBDumper.Dumper != null
        && SBDumper.Dumper.getLevel().fpcOrdinal() != 0) {
      String[] tmpstr = new String[1];
      tmpstr[0] = "";
      system.fpc_unicodestr_concat(tmpstr, 
          "[2], CT=", SBStrUtils.intToStr(c));
      SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, 
          getInternalObjectID(), "SSLServer", "SBSSLServer", "TElSSLServer",
          "TLS1SendEncrypted", tmpstr[0]);
      SBDumper.Dumper.writeBinary(TSBDumperDetailLevel.ddlDebug, 
          getInternalObjectID(), "SSLServer", "SBSSLServer", "TElSSLServer",
          "TLS1SendEncrypted", buffer, 0, length);
      SBDumper.Dumper.writeBinary(TSBDumperDetailLevel.ddlDebug, 
          getInternalObjectID(), "SSLServer", "SBSSLServer", "TElSSLServer",
          "TLS1SendEncrypted", buffer2, 0, length2);
    }
    // If the two parts together exceed the fragment limit, each is sent as its own encrypted
    // record or records instead of being joined.
    if (length + length2 > FMaxFragmentLength) {
      tls1SendEncrypted((byte)c, buffer, 
          index, length, epoch);
      tls1SendEncrypted((byte)c, buffer2, 
          index2, length2, epoch);
    }
    else {
      // FDecBuffer is used as scratch space to join both parts, so it must hold length plus
      // length2 bytes.
      SBBufferUtils.sbMove(buffer, index, FDecBuffer, 0, length);
      SBBufferUtils.sbMove(buffer2, index2, FDecBuffer, length, length2);
      tls1SendEncrypted((byte)c, FDecBuffer, 
          0, length + length2, epoch);
    }
  }
}
