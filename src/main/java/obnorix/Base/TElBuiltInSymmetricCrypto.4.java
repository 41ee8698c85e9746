package obnorix.Base;

import java.io.InputStream;
import java.io.OutputStream;
import org.freepascal.rtl.TObject;
import org.freepascal.rtl.system;

public class TElBuiltInSymmetricCrypto extends TObject {

  static int CHUNK_SIZE = 65536;

  protected byte[] FAEADY;
  protected byte[] FVector;
  protected TSBGCMContext FGCMCtx = new TSBGCMContext();

  protected TSBBuiltInSymmetricCryptoMode FMode;
  protected TSBBuiltInSymmetricCipherPadding FPadding;
  protected boolean FAssociatedData;
  protected int FBlockSize;
  protected byte[] FTail;
  protected TSBSymmetricCryptoProcessingFunction FInternalEncryptFunction = new TSBSymmetricCryptoProcessingFunction();

  protected long FAEADASize;
  protected long FAEADPSize;

  protected void internalEncryptGCM(byte[] Buffer, int BufferOffset, byte[][] OutData, int OutOffset, int DataLength) {
    {
      int nb;
      byte[] subvec;
      int i, j;
      // Only whole blocks are handled; a shorter remainder is left to the caller.
      nb = DataLength / FBlockSize;
      subvec = new byte[FBlockSize];
      if (!FAssociatedData) {
        for (i = 0; i <= nb - 1; i++) {
          // the counter block is encrypted on copies; the context IV only advances via IV3 below
          int[] v0 = {FGCMCtx.IV0}, v1 = {FGCMCtx.IV1}, v2 = {FGCMCtx.IV2}, v3 = {FGCMCtx.IV3};
          encryptBlock16(v0, v1, v2, v3);
          uIntsToBlock16(v0[0], v1[0], v2[0], v3[0], subvec);
          for (j = 0; j <= FBlockSize - 1; j++) {
            OutData[0][OutOffset + j] = (byte)((byte)(Buffer[BufferOffset + j] ^ (byte)(subvec[j])) & 0xFF);
          }
          // the produced ciphertext block is what gets authenticated
          SBBufferUtils.sbMove(OutData[0], OutOffset, subvec, 0, FBlockSize);
          OutOffset += FBlockSize;
          BufferOffset += FBlockSize;
          // IV3 holds the counter in big-endian order, so it is swapped to native order,
          // incremented and swapped back; only the low 32 bits advance, wrapping within IV3.
          FGCMCtx.IV3 = SBUtils.swapUInt32(SBUtils.swapUInt32(FGCMCtx.IV3) + 1);
          // The hash absorbs the ciphertext that was copied into subvec, never the plaintext, so
          // the copy on the line above must come before this call.
          ghashUpdate(subvec);
        }
      }
      else {
        // Associated data is only hashed here, never encrypted, and no output is written for it.
        for (i = 0; i <= nb - 1; i++) {
          SBBufferUtils.sbMove(Buffer, BufferOffset, subvec, 0, FBlockSize);
          ghashUpdate(subvec);
          BufferOffset += FBlockSize;
        }
      }
      SBUtils.releaseArray(new byte[][]{subvec});
    }
  }

  protected void internalEncryptCCM(byte[] Buffer, int BufferOffset, byte[][] OutData, int OutOffset, int DataLength) {
    {
      int nb, i, count, y0, y1, y2, y3;
      byte[] subvec;
      nb = DataLength / FBlockSize;
      subvec = new byte[FBlockSize];
      {
        int[] u0 = new int[1], u1 = new int[1], u2 = new int[1], u3 = new int[1];
        // FAEADY carries the running CBC-MAC state between calls and is written back after the
        // loop, so each call continues the MAC where the previous one stopped.
        blockToUints16(FAEADY, u0, u1, u2, u3);
        y0 = u0[0];
        y1 = u1[0];
        y2 = u2[0];
        y3 = u3[0];
      }
      // CBC-MAC over the input blocks
      count = 0;
      // The MAC runs over every input block, both associated data and payload; only payload is
      // also encrypted below.
      for (i = 0; i <= nb - 1; i++) {
        // Bytes are packed little-endian into each word, 0..3 into y0 and 4..7 into y1, matching
        // blockToUints16 and uIntsToBlock16.
        y0 ^= (Buffer[BufferOffset + count++] & 0xFF);
        y0 ^= (Buffer[BufferOffset + count++] & 0xFF) << 8;
        y0 ^= (Buffer[BufferOffset + count++] & 0xFF) << 16;
        y0 ^= (Buffer[BufferOffset + count++] & 0xFF) << 24;

        y1 ^= (Buffer[BufferOffset + count++] & 0xFF);
        y1 ^= (Buffer[BufferOffset + count++] & 0xFF) << 8;
        y1 ^= (Buffer[BufferOffset + count++] & 0xFF) << 16;
        y1 ^= (Buffer[BufferOffset + count++] & 0xFF) << 24;

        y2 ^= (Buffer[BufferOffset + count++] & 0xFF);
        y2 ^= (Buffer[BufferOffset + count++] & 0xFF) << 8;
        y2 ^= (Buffer[BufferOffset + count++] & 0xFF) << 16;
        y2 ^= (Buffer[BufferOffset + count++] & 0xFF) << 24;

        y3 ^= (Buffer[BufferOffset + count++] & 0xFF);
        y3 ^= (Buffer[BufferOffset + count++] & 0xFF) << 8;
        y3 ^= (Buffer[BufferOffset + count++] & 0xFF) << 16;
        y3 ^= (Buffer[BufferOffset + count++] & 0xFF) << 24;

        {
          int[] t0 = {y0}, t1 = {y1}, t2 = {y2}, t3 = {y3};
          encryptBlock16(t0, t1, t2, t3);
          y0 = t0[0];
          y1 = t1[0];
          y2 = t2[0];
          y3 = t3[0];
        }
      }
      uIntsToBlock16(y0, y1, y2, y3, FAEADY);

      if (!FAssociatedData) {
        // CTR keystream from the counter block in FVector
        for (i = 0; i <= nb - 1; i++) {
          int k0, k1, k2, k3;
          {
            int[] v0 = new int[1], v1 = new int[1], v2 = new int[1], v3 = new int[1];
            blockToUints16(FVector, v0, v1, v2, v3);
            encryptBlock16(v0, v1, v2, v3);
            k0 = v0[0];
            k1 = v1[0];
            k2 = v2[0];
            k3 = v3[0];
          }
          // The byte offsets and the step of 16 are hard-coded, so this path assumes a 16-byte
          // block whatever FBlockSize is.
          OutData[0][OutOffset] = (byte)(Buffer[BufferOffset] ^ k0);
          OutData[0][OutOffset + 1] = (byte)(Buffer[BufferOffset + 1] ^ k0 >>> 8);
          OutData[0][OutOffset + 2] = (byte)(Buffer[BufferOffset + 2] ^ k0 >>> 16);
          OutData[0][OutOffset + 3] = (byte)(Buffer[BufferOffset + 3] ^ k0 >>> 24);
          OutData[0][OutOffset + 4] = (byte)(Buffer[BufferOffset + 4] ^ k1);
          OutData[0][OutOffset + 5] = (byte)(Buffer[BufferOffset + 5] ^ k1 >>> 8);
          OutData[0][OutOffset + 6] = (byte)(Buffer[BufferOffset + 6] ^ k1 >>> 16);
          OutData[0][OutOffset + 7] = (byte)(Buffer[BufferOffset + 7] ^ k1 >>> 24);
          OutData[0][OutOffset + 8] = (byte)(Buffer[BufferOffset + 8] ^ k2);
          OutData[0][OutOffset + 9] = (byte)(Buffer[BufferOffset + 9] ^ k2 >>> 8);
          OutData[0][OutOffset + 10] = (byte)(Buffer[BufferOffset + 10] ^ k2 >>> 16);
          OutData[0][OutOffset + 11] = (byte)(Buffer[BufferOffset + 11] ^ k2 >>> 24);
          OutData[0][OutOffset + 12] = (byte)(Buffer[BufferOffset + 12] ^ k3);
          OutData[0][OutOffset + 13] = (byte)(Buffer[BufferOffset + 13] ^ k3 >>> 8);
          OutData[0][OutOffset + 14] = (byte)(Buffer[BufferOffset + 14] ^ k3 >>> 16);
          OutData[0][OutOffset + 15] = (byte)(Buffer[BufferOffset + 15] ^ k3 >>> 24);
          OutOffset += 16;
          BufferOffset += 16;
          {
            byte[][] counterIn = {FVector};
            byte[][] counterOut = {FVector};
            // FVector is replaced by the incremented counter, so the next block and the next call
            // continue from it.
            SBCryptoProvBuiltInSym.ccmInc24(counterIn, counterOut);
            FVector = counterOut[0];
          }
        }
      }
      SBUtils.releaseArray(new byte[][]{subvec});
    }
  }

  public final void encryptUpdate(byte[] Data, int Offset, int DataLength, byte[][] OutData, int OutOffset, int[] OutDataLength) {
    {
      if (DataLength != 0) {
        int SValue;

        if (getIsStreamCipher() || FMode.fpcOrdinal() == 4 || FMode.fpcOrdinal() == 3) {
          SValue = DataLength;
        }
        else {
          // In modes 5 and 6, associated data yields no output, so zero output bytes are reported.
          if ((FMode.fpcOrdinal() == 6 || FMode.fpcOrdinal() == 5) && FAssociatedData) {
            SValue = 0;
          }
          else {
            // Output is the whole blocks in tail plus new data. For example, a 5-byte tail plus 30
            // new bytes with 16-byte blocks gives 35, rounded down to 32.
            SValue = DataLength + (FTail != null ? FTail.length : 0);
            SValue -= (SValue % FBlockSize);
          }
        }

        // An empty output array or a zero length is a size query. The required size is returned
        // without processing, and 1 stands in for 0 so the answer is never zero.
        if ((OutData[0] != null ? OutData[0].length : 0) == 0 || OutDataLength[0] == 0) {
          if (!(SValue != 0)) {
            OutDataLength[0] = 1;
          }
          else {
            OutDataLength[0] = SValue;
          }
          return;
        }
        if (OutDataLength[0] < SValue) {
          throw new EElSymmetricCryptoError(88080, "Buffer too small");
        }

        // Payload and associated-data byte totals are kept apart because finalization needs both.
        // Mode 5 keeps them in this object, mode 6 in the GCM context.
        if (FMode.fpcOrdinal() == 5) {
          if (!FAssociatedData) {
            FAEADPSize += (long)(DataLength);
          }
          else {
            FAEADASize += (long)(DataLength);
          }
        }
        else if (FMode.fpcOrdinal() == 6) {
          if (!FAssociatedData) {
            FGCMCtx.PSize += (long)(DataLength);
          }
          else {
            FGCMCtx.ASize += (long)(DataLength);
          }
        }

        if (getIsStreamCipher()) {
          encryptStreamBlock(Data, Offset, OutData, OutOffset, DataLength);
          OutDataLength[0] = DataLength;
        }
        else if (FMode.fpcOrdinal() == 4 || FMode.fpcOrdinal() == 3) {
          {
            TSBSymmetricCryptoProcessingFunction processingFunctionRef = FInternalEncryptFunction;
            processingFunctionRef.invoke(Data, Offset, OutData, OutOffset, DataLength);
          }
          OutDataLength[0] = DataLength;
        }
        else {
          // incomplete trailing input is kept in FTail until the next call
          int fTmp = FTail != null ? FTail.length : 0;
          int nb;
          if (DataLength + fTmp >= FBlockSize) {
            // With no pending tail, the leftover after the whole blocks becomes the new tail.
            // Under associated data, nb counts whole blocks of DataLength, since SValue is 0
            // there.
            if (fTmp <= 0) {
              if (!FAssociatedData) {
                nb = SValue / FBlockSize;
              }
              else {
                nb = DataLength / FBlockSize;
              }
              FTail = (byte[]) system.fpc_setlength_dynarr_generic(FTail, new byte[DataLength % FBlockSize], false, true);
              if ((FTail != null ? FTail.length : 0) > 0) {
                SBBufferUtils.sbMove(Data, Offset + FBlockSize * nb, FTail, 0, FTail.length);
              }
            }
            else {
              // The pending tail is first topped up to one block and processed alone. For example,
              // with a 10-byte tail, 40 new bytes and 16-byte blocks, 6 bytes complete the tail,
              // 34 remain, nb is 2 and the new tail is 2 bytes.
              FTail = (byte[]) system.fpc_setlength_dynarr_generic(FTail, new byte[FBlockSize], false, true);
              SBBufferUtils.sbMove(Data, Offset, FTail, fTmp, FBlockSize - fTmp);
              {
                TSBSymmetricCryptoProcessingFunction processingFunctionRef = FInternalEncryptFunction;
                processingFunctionRef.invoke(FTail, 0, OutData, OutOffset, FBlockSize);
              }
              Offset += FBlockSize - fTmp;
              OutOffset += FBlockSize;
              nb = (DataLength - (FBlockSize - fTmp)) / FBlockSize;
              FTail = (byte[]) system.fpc_setlength_dynarr_generic(FTail, new byte[(DataLength - (FBlockSize - fTmp)) % FBlockSize], false, true);
              if ((FTail != null ? FTail.length : 0) > 0) {
                SBBufferUtils.sbMove(Data, Offset + FBlockSize * nb, FTail, 0, FTail.length);
              }
            }
          }
          else {
            // Too little for a block: the input is only appended to the tail and nothing is
            // output.
            FTail = (byte[]) system.fpc_setlength_dynarr_generic(FTail, new byte[DataLength + fTmp], false, true);
            SBBufferUtils.sbMove(Data, Offset, FTail, fTmp, DataLength);
            nb = 0;
          }
          if (nb > 0) {
            {
              TSBSymmetricCryptoProcessingFunction processingFunctionRef = FInternalEncryptFunction;
              processingFunctionRef.invoke(Data, Offset, OutData, OutOffset, nb * FBlockSize);
            }
          }
          OutDataLength[0] = SValue;
        }
      }
      else {
        OutDataLength[0] = 0;
      }
    }
  }

  public final void encrypt(byte[] Data, int Offset, int DataLength, byte[][] OutData, int OutOffset, int[] OutDataLength) {
    // Modes 1 and 2 without padding accept only lengths that are whole blocks.
    if (!getIsStreamCipher() && (DataLength % FBlockSize != 0) && FPadding.fpcOrdinal() == 0 && (FMode.fpcOrdinal() == 1 || FMode.fpcOrdinal() == 2)) {
      throw new EElSymmetricCryptoError(88076, "Invalid symmetric cipher padding");
    }
    // The size is checked against the whole input, padding included, before any state is touched,
    // so a size query or a too-small buffer leaves the cipher uninitialized.
    int rsiz = estimatedOutputSize(DataLength, true);
    if ((OutData[0] != null ? OutData[0].length : 0) == 0 || OutDataLength[0] == 0) {
      if (!(rsiz != 0)) {
        OutDataLength[0] = 1;
      }
      else {
        OutDataLength[0] = rsiz;
      }
      return;
    }
    if (OutDataLength[0] < rsiz) {
      throw new EElSymmetricCryptoError(88080, "Buffer too small");
    }
    initializeEncryption();
    {
      int inc, offs, sv;
      int[] chunkOut;
      offs = OutOffset;
      sv = DataLength;
      for (; true; ) {
        if (sv <= 0) {
          break;
        }
        // Input is fed in chunks of at most CHUNK_SIZE so doProgress can be called between chunks
        // and the caller can cancel.
        inc = (int) SBUtils.min((long) CHUNK_SIZE, (long) sv);
        sv -= inc;
        chunkOut = new int[]{OutDataLength[0]};
        encryptUpdate(Data, Offset, inc, OutData, offs, chunkOut);
        Offset += inc;
        offs += chunkOut[0];
        // remaining room in the output buffer
        OutDataLength[0] -= chunkOut[0];
        if (!doProgress(DataLength, DataLength - sv)) {
          throw new EElSymmetricCryptoError(88101, "Operation interrupted by user");
        }
      }
      // finalizeEncryption receives only the remaining room and writes its closing bytes after
      // everything already produced.
      finalizeEncryption(OutData, offs, OutDataLength);
      // The reported length is the total written from OutOffset, chunk output plus final output.
      OutDataLength[0] = offs + OutDataLength[0] - OutOffset;
    }
  }

  public final void encrypt(InputStream InputStream, OutputStream OutputStream) {
    try {
    {
      byte[] inBuf, outBuf;
      byte[][] outRef;
      int[] fc;
      int datalen, sv;
      datalen = 0;
      sv = Integer.MAX_VALUE;
      inBuf = new byte[0];
      outBuf = new byte[0];
      // Total length is unknown for a stream, so Integer.MAX_VALUE stands in for it. That value is
      // odd, so with any even block size, unpadded modes 1 and 2 are rejected here.
      if (!getIsStreamCipher() && (Integer.MAX_VALUE % FBlockSize != 0) && FPadding.fpcOrdinal() == 0 && (FMode.fpcOrdinal() == 1 || FMode.fpcOrdinal() == 2)) {
        throw new EElSymmetricCryptoError(88076, "Invalid symmetric cipher padding");
      }
      inBuf = new byte[16384];
      try {
        outBuf = new byte[16384];
        initializeEncryption();
        for (; true; ) {
          if (sv <= 0) {
            break;
          }
          // Reading stops at end of stream, when a read returns 0 or less.
          datalen = SBStreams.streamReadAvailable(InputStream, inBuf, 0, (int) SBUtils.min(16384L, sv));
          if (datalen <= 0) {
            break;
          }
          sv -= datalen;
          outRef = new byte[][]{outBuf};
          // Each update is offered a 16384-byte output room, equal to the read size, and only the
          // fc[0] bytes actually produced are written out.
          fc = new int[]{16384};
          encryptUpdate(inBuf, 0, datalen, outRef, 0, fc);
          outBuf = outRef[0];
          SBStreams.streamWrite(OutputStream, outBuf, 0, fc[0]);
        }
        outRef = new byte[][]{outBuf};
        fc = new int[]{16384};
        finalizeEncryption(outRef, 0, fc);
        outBuf = outRef[0];
        if (fc[0] > 0) {
          SBStreams.streamWrite(OutputStream, outBuf, 0, fc[0]);
        }
      } finally {
        // The work buffers are released even when encryption or stream I/O throws.
        SBUtils.releaseArray(new byte[][]{inBuf});
        SBUtils.releaseArray(new byte[][]{outBuf});
      }
    }
    } catch (Throwable __exception) {
      throw rethrow(__exception);
    }
  }
}
