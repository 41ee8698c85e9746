package obnorix.SSLServer;

import org.freepascal.rtl.system;
import obnorix.Base.SBBufferUtils;
import obnorix.Base.SBDumper;
import obnorix.Base.SBRandom;
import obnorix.Base.SBUtils;
import obnorix.Base.TElAEADChaCha20Poly1305SymmetricCrypto;
import obnorix.Base.TElSymmetricCrypto;
import obnorix.Base.TSBDumperDetailLevel;
import obnorix.Base.TSBInteger;
import obnorix.Base.TSBPoly1305Mode;
import obnorix.SSLCommon.TElSSLClass;

public class TElSSLServer extends TElSSLClass
{
  protected TElSymmetricCrypto FOutputCrypto;
  protected TElSymmetricCrypto FPrevOutputCrypto;
  protected byte[] FDecBuffer;

  protected final void tls1Encrypt(byte ContentType, byte[] Buf, int BufOffset, int Size, byte[] ExtraBuffer, byte[][] OutBuffer, int OutBufferOffset, TSBInteger OutSize, boolean Prev, int RecordIndex)
  {
    byte[] padding = new byte[0];
    byte[] iv = new byte[0];
    byte[] tagBuffer = new byte[0];
    byte[] explicitNonce = new byte[0];
    byte[] aad = new byte[0];
    byte[] nonce;
    int prefixLength = ExtraBuffer != null ? ExtraBuffer.length : 0;
    // A dumper level ordinal of 0 turns off the input dump. The check comes first, so the binary
    // dumps cost nothing when logging is off.
    if(SBDumper.Dumper != null && SBDumper.Dumper.getLevel().fpcOrdinal() != 0)
    {
      SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "SSLServer", "SBSSLServer", "TElSSLServer", "TLS1Encrypt", "Input: ");
      SBDumper.Dumper.writeBinary(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "SSLServer", "SBSSLServer", "TElSSLServer", "TLS1Encrypt", Buf, 0, Size);
      SBDumper.Dumper.writeBinary(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "SSLServer", "SBSSLServer", "TElSSLServer", "TLS1Encrypt", ExtraBuffer, 0, prefixLength);
    }
    // When Prev is set, FPrevOutputCrypto is used instead of FOutputCrypto. Every later call in
    // this method goes through ACrypto.
    TElSymmetricCrypto ACrypto = !Prev ? FOutputCrypto : FPrevOutputCrypto;
    // mode 7: ChaCha20-Poly1305
    if (ACrypto.getMode().fpcOrdinal() == 7)
    {
      // The ChaCha20 nonce comes from the record index alone. No nonce bytes go into the output,
      // which holds only the ciphertext followed by the tag.
      nonce = tls1BuildChaChaNonce(TSBEndPoint.epServer, RecordIndex, 0L);
      aad = tls1GenerateAEADAdditionalData(TSBEndPoint.epServer, ContentType, Size, RecordIndex, 0L);
      ACrypto.setTagSize(16);
      ACrypto.setNonce(nonce);
      TElAEADChaCha20Poly1305SymmetricCrypto AEADACrypto = (TElAEADChaCha20Poly1305SymmetricCrypto)ACrypto;
      AEADACrypto.setAAD(aad);
      AEADACrypto.setPoly1305Mode(TSBPoly1305Mode.pmDefault);
      byte[][] decBufferRef = new byte[1][];
      system.fpc_initialize_array_dynarr(decBufferRef, 0);
      decBufferRef[0] = FDecBuffer;
      // The callee may reallocate FDecBuffer, so the reference is read back before the ciphertext
      // is copied into OutBuffer.
      int encryptedSize = ACrypto.encryptUpdate(Buf, BufOffset, Size, decBufferRef, 0, Size);
      FDecBuffer = decBufferRef[0];
      SBBufferUtils.sbMove(FDecBuffer, 0, OutBuffer[0], OutBufferOffset, encryptedSize);
      tagBuffer = (byte[])system.fpc_setlength_dynarr_generic(tagBuffer, new byte[ACrypto.getTagSize()], false, true);
      for(int i = 0; i <= ACrypto.getTagSize() - 1; i++)
      {
        // The tag is copied byte by byte from the AEAD object, and then placed right after the
        // ciphertext.
        tagBuffer[i] = (byte)(AEADACrypto.getTag_2()[i] & 0xff);
      }
      SBBufferUtils.sbMove(tagBuffer, 0, OutBuffer[0], OutBufferOffset + encryptedSize, ACrypto.getTagSize());
      // The reported size is the ciphertext length plus the 16-byte tag.
      TSBInteger.assign(encryptedSize + ACrypto.getTagSize()).fpcDeepCopy(OutSize);
    }
    // mode 5: other AEAD ciphers with an explicit nonce
    else if (ACrypto.getMode().fpcOrdinal() == 5)
    {
      byte[][] explicitNonceRef = new byte[1][];
      system.fpc_initialize_array_dynarr(explicitNonceRef, 0);
      explicitNonceRef[0] = explicitNonce;
      // The explicit nonce is returned through the reference and is written in front of the
      // ciphertext. The layout is explicit nonce, then ciphertext and tag.
      nonce = tls1GenerateAEADNonce(explicitNonceRef);
      explicitNonce = explicitNonceRef[0];
      int explicitNonceLength = explicitNonce != null ? explicitNonce.length : 0;
      aad = tls1GenerateAEADAdditionalData(TSBEndPoint.epServer, ContentType, Size, RecordIndex, 0L);
      ACrypto.setTagSize(16);
      ACrypto.setNonce(nonce);
      // output capacity passed to the AEAD encryption
      TSBInteger.assign(15360).fpcDeepCopy(OutSize);
      SBBufferUtils.sbMove(explicitNonce, 0, OutBuffer[0], OutBufferOffset, explicitNonceLength);
      int aadLength = aad != null ? aad.length : 0;
      byte[][] outBufferRef = new byte[1][];
      system.fpc_initialize_array_dynarr(outBufferRef, 0);
      outBufferRef[0] = OutBuffer[0];
      // OutSize goes in as the capacity and is then overwritten with the encrypted length, plus
      // the explicit nonce length.
      int encryptedSize = ACrypto.encryptAEAD(aad, 0, aadLength, Buf, BufOffset, Size, outBufferRef, OutBufferOffset + explicitNonceLength, TSBInteger.assign(OutSize));
      OutBuffer[0] = outBufferRef[0];
      TSBInteger.assign(encryptedSize).fpcDeepCopy(OutSize);
      TSBInteger.plus(OutSize, explicitNonceLength).fpcDeepCopy(OutSize);
    }
    else
    {
      int IVLength;
      int paddingLength;
      // Stream ciphers use neither padding nor an explicit IV, so both lengths are 0.
      if(!ACrypto.getIsStreamCipher())
      {
        // an explicit IV is sent only for protocol versions 8 and 16
        short version = FVersion;
        if(version != 8 && version != 16)
        {
          IVLength = 0;
        }
        else
        {
          IVLength = ACrypto.getBlockSize();
        }
        // Padding always fills up to the next block boundary, so it is never zero. For example,
        // with a block size of 16, Size 20, a prefix of 20 and an IV of 16, the total is 56, 56 %
        // 16 = 8, and the padding is 8. An input that is already aligned gets a full block of 16.
        paddingLength = ACrypto.getBlockSize() - ((Size + prefixLength + IVLength) % ACrypto.getBlockSize());
      }
      else
      {
        paddingLength = 0;
        IVLength = 0;
      }
      // This is only an upper bound on the output size. It is replaced by the real byte count once
      // all the encryptUpdate calls have run.
      TSBInteger.assign(Size + prefixLength + paddingLength + IVLength + ACrypto.getBlockSize()).fpcDeepCopy(OutSize);
      iv = (byte[])system.fpc_setlength_dynarr_generic(iv, new byte[IVLength], false, true);
      // A fresh random IV is made for each record. When IVLength is 0, nothing is generated and
      // nothing is written.
      SBRandom.sbRndGenerate(iv, 0, IVLength);
      padding = (byte[])system.fpc_setlength_dynarr_generic(padding, new byte[paddingLength], false, true);
      for(int i = 0; i <= paddingLength - 1; i++)
      {
        // Every padding byte holds paddingLength - 1, so the last byte tells the receiver how many
        // padding bytes come before it. Its value runs from 0 to blockSize - 1.
        padding[i] = (byte)((paddingLength - 1) & 0xff);
      }
      // encrypt IV
      int written;
      if(IVLength <= 0)
      {
        written = 0;
      }
      else
      {
        byte[][] ivOutRef = new byte[1][];
        system.fpc_initialize_array_dynarr(ivOutRef, 0);
        ivOutRef[0] = OutBuffer[0];
        written = ACrypto.encryptUpdate(iv, 0, IVLength, ivOutRef, OutBufferOffset, ACrypto.getBlockSize() + IVLength);
        OutBuffer[0] = ivOutRef[0];
      }
      // encrypt data
      byte[][] dataOutRef = new byte[1][];
      system.fpc_initialize_array_dynarr(dataOutRef, 0);
      dataOutRef[0] = OutBuffer[0];
      int dataWritten = ACrypto.encryptUpdate(Buf, BufOffset, Size, dataOutRef, OutBufferOffset + written, Size + ACrypto.getBlockSize());
      OutBuffer[0] = dataOutRef[0];
      written += dataWritten;
      // encrypt extra buffer
      byte[][] extraOutRef = new byte[1][];
      system.fpc_initialize_array_dynarr(extraOutRef, 0);
      extraOutRef[0] = OutBuffer[0];
      int extraWritten = ACrypto.encryptUpdate(ExtraBuffer, 0, prefixLength, extraOutRef, OutBufferOffset + written, prefixLength + FOutputCrypto.getBlockSize());
      OutBuffer[0] = extraOutRef[0];
      written += extraWritten;
      // encrypt padding
      if(paddingLength > 0)
      {
        byte[][] paddingOutRef = new byte[1][];
        system.fpc_initialize_array_dynarr(paddingOutRef, 0);
        paddingOutRef[0] = OutBuffer[0];
        int paddingWritten = ACrypto.encryptUpdate(padding, 0, paddingLength, paddingOutRef, OutBufferOffset + written, ACrypto.getBlockSize() + paddingLength);
        OutBuffer[0] = paddingOutRef[0];
        written += paddingWritten;
      }
      TSBInteger.assign(written).fpcDeepCopy(OutSize);
      if(SBDumper.Dumper != null && SBDumper.Dumper.getLevel().fpcOrdinal() != 0)
      {
        SBDumper.Dumper.writeBinary(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "SSLServer", "SBSSLServer", "TElSSLServer", "TLS1Encrypt", OutBuffer[0], OutBufferOffset, TSBInteger.assign(OutSize));
      }
    }
    // The temporary arrays are released on every path. In branches that never set them, they are
    // still the empty arrays allocated at the start.
    byte[][] outPaddingRef = new byte[1][];
    system.fpc_initialize_array_dynarr(outPaddingRef, 0);
    outPaddingRef[0] = padding;
    SBUtils.releaseArray(outPaddingRef);
    padding = outPaddingRef[0];
    byte[][] outIVRef = new byte[1][];
    system.fpc_initialize_array_dynarr(outIVRef, 0);
    outIVRef[0] = iv;
    SBUtils.releaseArray(outIVRef);
    iv = outIVRef[0];
    byte[][] outExplicitNonceRef = new byte[1][];
    system.fpc_initialize_array_dynarr(outExplicitNonceRef, 0);
    outExplicitNonceRef[0] = explicitNonce;
    SBUtils.releaseArray(outExplicitNonceRef);
    explicitNonce = outExplicitNonceRef[0];
    byte[][] outAadRef = new byte[1][];
    system.fpc_initialize_array_dynarr(outAadRef, 0);
    outAadRef[0] = aad;
    SBUtils.releaseArray(outAadRef);
    aad = outAadRef[0];
  }
}
