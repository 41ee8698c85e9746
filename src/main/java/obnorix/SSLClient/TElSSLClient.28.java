package obnorix.SSLClient;

import org.freepascal.rtl.system;
import obnorix.Base.SBBufferUtils;
import obnorix.Base.SBDumper;
import obnorix.Base.SBRandom;
import obnorix.Base.SBStrUtils;
import obnorix.Base.SBUtils;
import obnorix.Base.TElAEADChaCha20Poly1305SymmetricCrypto;
import obnorix.Base.TElSymmetricCrypto;
import obnorix.Base.TSBCloseReason;
import obnorix.Base.TSBDumperDetailLevel;
import obnorix.Base.TSBPoly1305Mode;
import obnorix.SSLCommon.TElSSLClass;
import obnorix.SSLCommon.TSBAlertDescription;
import obnorix.SSLCommon.TSBAlertLevel;
import obnorix.SSLCommon.TSBDigestAlgorithm;
import obnorix.SSLCommon.TSSL3ContentType;

public class TElSSLClient extends TElSSLClass
{
  protected TSSL3State FTLS1State;
  protected boolean FNegotiationFailed;
  protected boolean FSecureHandshake;
  protected TSSL3CipherSuite FTLS1CurrentCipherSuite = new TSSL3CipherSuite();
  protected TSSL3CipherSuite FTLS1PrevCipherSuite = new TSSL3CipherSuite();
  protected long FTLS1ClientSeqNum;
  protected long FTLS1PrevClientSeqNum;
  protected int FTLS1ClientEpoch;
  protected TElSymmetricCrypto FOutputCrypto = null;
  protected TElSymmetricCrypto FPrevOutputCrypto = null;
  protected byte[] FDecBuffer;
  protected byte[] FOutBuffer;
  protected int FMaxFragmentLength;

  /**
   * Protects and sends Length payload bytes held in FOutBuffer from offset 5. The suite, sequence
   * number and cipher depend on FSecureHandshake, the DTLS epoch and the state.
   */
  protected final void tls1SendEncrypted(TSSL3ContentType ContentType, int Length, int Epoch)
  {
    byte[] MACData = new byte[0];
    int MACSize;
    int EncodeSize;
    int I;
    int J;
    byte[] Data = new byte[0];
    TSBDigestAlgorithm DigestAlgorithm;
    boolean AEADCipher;
    byte[] SeqNumBuffer = new byte[0];
    byte[] AEADAdditionalData;
    TElSymmetricCrypto cipher;
    try
    {
      if (SBDumper.Dumper != null)
        {
          if (SBDumper.Dumper.getLevel().fpcOrdinal() != 0)
            SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "SSLClient", "SBSSLClient", "TElSSLClient", "TLS1SendEncrypted", SBStrUtils.intToStr(Length));
        }
      // during a secure handshake only the handshake message of type SSL3HandshakeTypes[9] uses the current suite
      if (FSecureHandshake)
        if (ContentType.equals(TSSL3ContentType.ctHandshake))
          {
            // The payload starts at offset 5, so this tests its first byte, the handshake message
            // type.
            if (FOutBuffer[5] == SBSSLClient.SSL3HandshakeTypes[9])
              {
                DigestAlgorithm = FTLS1CurrentCipherSuite.DigestAlgorithm;
                AEADCipher = FTLS1CurrentCipherSuite.AEADCipher;
              }
            else
              {
                DigestAlgorithm = FTLS1PrevCipherSuite.DigestAlgorithm;
                AEADCipher = FTLS1PrevCipherSuite.AEADCipher;
              }
          }
        else
          {
            DigestAlgorithm = FTLS1PrevCipherSuite.DigestAlgorithm;
            AEADCipher = FTLS1PrevCipherSuite.AEADCipher;
          }
      else
        {
          DigestAlgorithm = FTLS1CurrentCipherSuite.DigestAlgorithm;
          AEADCipher = FTLS1CurrentCipherSuite.AEADCipher;
        }
      // records are protected only in states 8 and 12 or during a secure handshake
      if (FTLS1State.fpcOrdinal() == 12 || FTLS1State.fpcOrdinal() == 8 || FSecureHandshake)
        {
          // A payload longer than the maximum fragment length goes whole to tls1SendFragmented
          // instead of being protected here.
          if (FMaxFragmentLength >= Length)
            {
              // In state 8, handshake payloads enter the handshake hash before compression and
              // MAC, so the hash covers the uncompressed message.
              if (FTLS1State.fpcOrdinal() == 8)
                if ((ContentType.equals(TSSL3ContentType.ctHandshake)))
                  tls1AddToHash(FOutBuffer, 5, Length);
              if (FCompressionAlgorithm == 1)
                {
                  FCompressionResult = new byte[0];
                  // A compression failure is fatal: an alert is sent, negotiation is marked
                  // failed, the connection is closed and the record is never sent.
                  if (!tls1Compress(FOutBuffer, 5, Length))
                    {
                      tls1SendAlert(TSBAlertLevel.alFatal, TSBAlertDescription.adInternalError);
                      FNegotiationFailed = true;
                      doError(73733, true, false);
                      doCloseConnection(TSBCloseReason.crError);
                      return;
                    }
                  // From here on, Length is the compressed size; a null result counts as zero
                  // bytes.
                  Length = FCompressionResult != null ? FCompressionResult.length : 0;
                  SBBufferUtils.sbMove(FCompressionResult, 0, FOutBuffer, 5, Length);
                }
              if ((DigestAlgorithm != TSBDigestAlgorithm.daNULL) && !AEADCipher)
                {
                  long SeqNum;
                  MACSize = SBSSLClient.TLS1MaxDigestSize;
                  // In DTLS, a record for an epoch other than the current client epoch takes the
                  // previous sequence number. The cipher chosen below follows the same rule.
                  if (!FUseDTLS)
                    SeqNum = FTLS1ClientSeqNum;
                  else
                    if (FTLS1ClientEpoch != Epoch)
                      SeqNum = FTLS1PrevClientSeqNum;
                    else
                      SeqNum = FTLS1ClientSeqNum;
                  // MACSize goes in as the buffer size and comes back as the real digest length,
                  // which is what gets appended.
                  MACData = (byte[])system.fpc_setlength_dynarr_generic(MACData, new byte[SBSSLClient.TLS1MaxDigestSize], false, true);
                  byte[][] MACDataRef = new byte[][]{MACData};
                  int[] MACSizeRef = new int[]{MACSize};
                  tls1CalculateMACData(FOutBuffer, 5, Length, ContentType, TSBRole.sClient, MACDataRef, MACSizeRef, Epoch, SeqNum);
                  MACData = MACDataRef[0];
                  MACSize = MACSizeRef[0];
                  // The MAC sits right after the payload, which may be compressed. FOutBuffer
                  // needs room past offset 5 for payload, MAC and up to one block of padding.
                  SBBufferUtils.sbMove(MACData, 0, FOutBuffer, 5 + Length, MACSize);
                }
              else
                MACSize = 0;
              EncodeSize = Length + MACSize;
              if (FUseDTLS)
                if (FTLS1ClientEpoch == Epoch)
                  cipher = FOutputCrypto;
                else
                  cipher = FPrevOutputCrypto;
              else
                cipher = FOutputCrypto;
              // With no output cipher the record is dropped, an error is raised and the connection
              // is closed, with no alert.
              if (cipher != null)
                {
                  if (cipher.getMode().fpcOrdinal() == 7)
                    {
                      // ChaCha20-Poly1305: encrypt, then append the tag
                      byte[] Nonce = tls1BuildChaChaNonce(TSBRole.sClient, Epoch);
                      // The AAD takes EncodeSize, the length before encryption and tag.
                      AEADAdditionalData = tls1GenerateAEADAdditionalData(TSBRole.sClient, ContentType, EncodeSize, Epoch);
                      cipher.setTagSize(16);
                      cipher.setNonce(Nonce);
                      ((TElAEADChaCha20Poly1305SymmetricCrypto)cipher).setAAD(AEADAdditionalData);
                      ((TElAEADChaCha20Poly1305SymmetricCrypto)cipher).setPoly1305Mode(TSBPoly1305Mode.pmDefault);
                      byte[][] OutRef = new byte[][]{FDecBuffer};
                      I = cipher.encryptUpdate(FOutBuffer, 5, EncodeSize, OutRef, 0, EncodeSize);
                      FDecBuffer = OutRef[0];
                      int OutLen = I + cipher.getTagSize();
                      int LastTagIndex = cipher.getTagSize() - 1;
                      for (J = 0; J <= LastTagIndex; J++)
                        FDecBuffer[I + J] = ((TElAEADChaCha20Poly1305SymmetricCrypto)cipher).getTag_2()[J];
                      tls1SendOnRecordLayer(ContentType, FDecBuffer, 0, OutLen, Epoch);
                    }
                  else
                    if (cipher.getMode().fpcOrdinal() == 5)
                      {
                        //make AEAD nonce
                        byte[][] SeqNumRef = new byte[][]{SeqNumBuffer};
                        byte[] Nonce = tls1GenerateAEADNonce(SeqNumRef);
                        byte[] ExplicitNonce = SeqNumRef[0];
                        int ExplicitSize = ExplicitNonce != null ? ExplicitNonce.length : 0;
                        //produce AAD
                        AEADAdditionalData = tls1GenerateAEADAdditionalData(TSBRole.sClient, ContentType, EncodeSize, Epoch);
                        cipher.setTagSize(16);
                        cipher.setNonce(Nonce);
                        I = AEADAdditionalData != null ? AEADAdditionalData.length : 0;
                        // the first call, with zero output size, plus the 16-byte tag gives the output size of the second
                        byte[][] OutRef = new byte[][]{FDecBuffer};
                        J = cipher.encryptAEAD(AEADAdditionalData, 0, I, FOutBuffer, 5, EncodeSize, OutRef, 0, 0);
                        FDecBuffer = OutRef[0];
                        J = J + 16;
                        // the explicit nonce goes in front of the ciphertext
                        SBBufferUtils.sbMove(ExplicitNonce, 0, FDecBuffer, 0, ExplicitSize);
                        OutRef = new byte[][]{FDecBuffer};
                        // Ciphertext and tag are written after the explicit nonce, so the record
                        // is ExplicitSize + J bytes.
                        J = cipher.encryptAEAD(AEADAdditionalData, 0, I, FOutBuffer, 5, EncodeSize, OutRef, ExplicitSize, J);
                        FDecBuffer = OutRef[0];
                        tls1SendOnRecordLayer(ContentType, FDecBuffer, 0, ExplicitSize + J, Epoch);
                      }
                    else
                      {
                        if (!cipher.getIsStreamCipher())
                          {
                            //add padding
                            I = cipher.getBlockSize() - (EncodeSize % cipher.getBlockSize());
                            for (J = 0; J <= I - 1; J++)
                              FOutBuffer[EncodeSize + 5 + J] = (byte)((I - 1) & 0xFF);
                            EncodeSize = EncodeSize + I;
                          }
                        J = 0;
                        if ((FVersion == 8 || FVersion == 16) && !cipher.getIsStreamCipher())
                          {
                            // an encrypted random block goes in front of the record as explicit IV
                            I = cipher.getBlockSize();
                            Data = (byte[])system.fpc_setlength_dynarr_generic(Data, new byte[I], false, true);
                            SBRandom.sbRndGenerate(Data, 0, I);
                            byte[][] IVRef = new byte[][]{FDecBuffer};
                            // J counts the bytes produced from the random block; the record
                            // ciphertext is written from that offset.
                            J = cipher.encryptUpdate(Data, 0, I, IVRef, 0, I);
                            FDecBuffer = IVRef[0];
                          }
                        //encrypt all
                        byte[][] OutRef = new byte[][]{FDecBuffer};
                        I = cipher.encryptUpdate(FOutBuffer, 5, EncodeSize, OutRef, J, EncodeSize);
                        FDecBuffer = OutRef[0];
                        tls1SendOnRecordLayer(ContentType, FDecBuffer, 0, I + J, Epoch);
                      }
                }
              else
                {
                  doError(73734, true, false);
                  doCloseConnection(TSBCloseReason.crError);
                }
            }
          else
          {
            tls1SendFragmented(ContentType, FOutBuffer, 5, Length, SBUtils.emptyArray(), 0, 0, SBUtils.emptyArray(), 0, 0, true, Epoch);
          }
        }
      else
        tls1SendOnRecordLayer(ContentType, FOutBuffer, 5, Length, Epoch);
    }
    finally
    {
      // Runs on every exit, including the early return after a compression failure.
      SBUtils.releaseArray(new byte[][]{MACData});
      SBUtils.releaseArray(new byte[][]{Data});
    }
  }

}
