package obnorix.Base;

import java.io.InputStream;
import java.io.OutputStream;
import org.freepascal.rtl.TObject;
import org.freepascal.rtl.system;

public class TElBuiltInSymmetricCrypto extends TObject {
  protected long FAEADASize, FAEADPSize;

  protected long FAssociatedDataSize, FPayloadSize;

  protected byte[] FAEADCtr0;

  protected byte[] FAEADY;

  protected byte[] FTail;

  protected TSBGCMContext FGCMCtx = new TSBGCMContext();

  protected TSBSymmetricCryptoProcessingFunction FInternalDecryptFunction = new TSBSymmetricCryptoProcessingFunction();

  protected TSBBuiltInSymmetricCryptoMode FMode;

  protected int FBlockSize, FTagSize;

  protected TSBBuiltInSymmetricCryptoOperation FOperation;

  protected TSBBuiltInSymmetricCipherPadding FPadding;

  protected byte[] FPadBytes;

  protected byte[] FVector;

  /**
   *  Decrypts data using stream API. 
   */
  public final void decrypt(InputStream source, OutputStream destination, int size) {
    try {
      byte[] incoming = new byte[0];
      byte[] outBuf = new byte[0];
      int readRes;
      int processedTotal = 0;
      // A size of 0 means read until the source is exhausted.
      if (size == 0)
        size = Integer.MAX_VALUE;
      try {
        // Modes 1 and 2 reject a size that is not a whole number of blocks before any data is
        // read. A size of 0 has already been turned into Integer.MAX_VALUE, which fails this check
        // whenever the block size does not divide it.
        if (!getIsStreamCipher() && (size % FBlockSize != 0) && ((FMode.fpcOrdinal() == 1) || (FMode.fpcOrdinal() == 2)))
          throw new EElSymmetricCryptoError(88076, "Invalid symmetric cipher padding");
        incoming = new byte[16384];
        outBuf = new byte[16384];
        initializeDecryption();
        if (!doProgress((long)(size), 0L))
          throw new EElSymmetricCryptoError(88101, "Operation interrupted by user");
        // The loop stops early on the first read that returns nothing, so a short source ends
        // decryption without an error.
        while (size > 0) {
          readRes = (int)(SBUtils.min((long)(16384), (long)(size)));
          readRes = SBStreams.streamReadAvailable(source, incoming, 0, readRes);
          if (readRes > 0) {
            size -= readRes;
            byte[][] outRef = new byte[][]{
              outBuf
            };
            int[] outSize = new int[]{16384};
            decryptUpdate(incoming, 0, readRes, outRef, 0, outSize);
            outBuf = outRef[0];
            SBStreams.streamWrite(destination, outBuf, 0, outSize[0]);
            processedTotal += readRes;
            // The total passed to progress is the remaining plus processed bytes, so it shrinks if
            // the source runs out early.
            if (!doProgress((long)(size + processedTotal), (long)(processedTotal)))
              throw new EElSymmetricCryptoError(88101, "Operation interrupted by user");
          }
           else
            break;
        }
        byte[][] outRef = new byte[][]{
          outBuf
        };
        int[] outSize = new int[]{16384};
        // Any bytes held back for the tail, tag or padding are only written out here. Skipping
        // this call loses the last block and skips tag verification.
        finalizeDecryption(outRef, 0, outSize);
        outBuf = outRef[0];
        if (outSize[0] > 0)
          SBStreams.streamWrite(destination, outBuf, 0, outSize[0]);
        if (!doProgress((long)(processedTotal), (long)(processedTotal)))
          throw new EElSymmetricCryptoError(88101, "Operation interrupted by user");
      }
       finally {
        // Working buffers are released even when decryption throws.
        byte[][] incomingRef = new byte[][]{
          incoming
        };
        SBUtils.releaseArray(incomingRef);
        byte[][] outBufRef = new byte[][]{
          outBuf
        };
        SBUtils.releaseArray(outBufRef);
      }
    } catch (Throwable exception) {
      throw rethrow$(exception);
    }
  }

  public void finalizeDecryption(byte[][] buf, int bufOfs, int[] size) {
    try {
      int ptSize, size2;
      byte[] plain = new byte[0];
      byte[] ptTag = new byte[0];
      byte[] tmpBlock = new byte[0];
      byte[] counterBlock;
      int readRes;
      try {
        if (getIsStreamCipher()) {
          size[0] = 0;
          return ;
        }
         else if ((FMode.fpcOrdinal() == 3) || (FMode.fpcOrdinal() == 4)) {
          FTail = new byte[0];
          size[0] = 0;
          return ;
        }
         else if (FMode.fpcOrdinal() == 5) {
          // the tail holds the last ciphertext bytes followed by the tag; the tag is a CBC-MAC over the plaintext
          ptSize = ((FTail != null) ? FTail.length : 0) - FTagSize;
          // Passing an empty buffer or a zero size is a query: the caller gets back the byte count
          // it must provide (1 when there is nothing), and the tag is not checked on that call.
          if ((((buf[0] != null) ? buf[0].length : 0) != 0) && (size[0] != 0)) {
            // The decrypted totals must equal the associated-data and payload sizes declared up
            // front, where the payload total here includes the tag; any mismatch is reported as
            // -1, the same as a bad tag.
            if ((FAssociatedDataSize != FAEADASize) || (FPayloadSize + FTagSize != FAEADPSize))
              size[0] = -1;
             else {
              ptTag = new byte[FTagSize];
              plain = new byte[FBlockSize];
              SBBufferUtils.sbMove(FTail, ptSize, ptTag, 0, FTagSize);
              // Only whole blocks go through the internal decrypt function; with 16-byte blocks
              // and ptSize 37, size2 is 32 and the last 5 bytes are handled in the loop below.
              size2 = ptSize - ptSize % FBlockSize;
              tmpBlock = new byte[ptSize];
              byte[][] tmpRef = new byte[][]{
                tmpBlock
              };
              FInternalDecryptFunction.invoke(FTail, 0, tmpRef, 0, size2);
              tmpBlock = tmpRef[0];
              if (ptSize % FBlockSize > 0) {
                // partial last block: decrypt it with the keystream and feed it into the MAC
                byte[][] plainRef = new byte[][]{
                  plain
                };
                encryptBlockArr(FVector, plainRef);
                plain = plainRef[0];
                for (int i = 0; i < ptSize % FBlockSize; i++)
                  {
                    tmpBlock[size2 + i] = (byte)(FTail[size2 + i] ^ plain[i]);
                    plain[i] = (byte)(FAEADY[i] ^ tmpBlock[size2 + i]);
                  }
                // The bytes of the MAC block past the partial plaintext keep their value from
                // FAEADY, so XORing zero into them leaves them unchanged.
                for (int i = ptSize % FBlockSize; i < FBlockSize; i++)
                  plain[i] = FAEADY[i];
                byte[][] macRef = new byte[][]{
                  FAEADY
                };
                encryptBlockArr(plain, macRef);
                FAEADY = macRef[0];
              }
              byte[][] plainRef = new byte[][]{
                plain
              };
              // The final MAC is encrypted under the first counter block before it is compared
              // with the received tag.
              encryptBlockArr(FAEADCtr0, plainRef);
              plain = plainRef[0];
              for (int i = 0; i < FBlockSize; i++)
                FAEADY[i] = (byte)(FAEADY[i] ^ plain[i]);
              // A tag mismatch never raises an exception; it returns -1 in size and writes no
              // plaintext into the caller's buffer.
              if (!SBBufferUtils.compareMem(FAEADY, 0, ptTag, 0, FTagSize))
                size[0] = -1;
               else {
                SBBufferUtils.sbMove(tmpBlock, 0, buf[0], bufOfs, ptSize);
                size[0] = ptSize;
              }
            }
          }
           else if (ptSize != 0)
            size[0] = ptSize;
           else 
            size[0] = 1;
          return ;
        }
         else if (FMode.fpcOrdinal() == 6) {
          // the tail holds the last ciphertext bytes followed by the GHASH-based tag
          ptSize = ((FTail != null) ? FTail.length : 0) - FTagSize;
          if ((((buf[0] != null) ? buf[0].length : 0) != 0) && (size[0] != 0)) {
            ptTag = new byte[FTagSize];
            plain = new byte[FBlockSize];
            counterBlock = new byte[FBlockSize];
            SBBufferUtils.sbMove(FTail, ptSize, ptTag, 0, FTagSize);
            // The tail is rounded up to whole blocks and zero-filled so it can be decrypted in one
            // pass; with ptSize 20 and 16-byte blocks, size2 is 32. Only ptSize bytes are copied
            // out afterwards.
            size2 = FBlockSize * ((ptSize + FBlockSize - 1) / FBlockSize);
            FTail = (byte[]) system.fpc_setlength_dynarr_generic(FTail, new byte[size2], false, true);
            for (int i = ptSize; i < size2; i++)
              FTail[i] = 0;
            tmpBlock = new byte[size2];
            byte[][] tmpRef = new byte[][]{
              tmpBlock
            };
            FInternalDecryptFunction.invoke(FTail, 0, tmpRef, 0, size2);
            tmpBlock = tmpRef[0];
            // lengths block in bits
            FGCMCtx.ASize = FGCMCtx.ASize << 3;
            FGCMCtx.PSize = (FGCMCtx.PSize - FTagSize) << 3;
            SBBufferUtils.writeInt64ToByteArrayBE(FGCMCtx.ASize, plain, 0);
            SBBufferUtils.writeInt64ToByteArrayBE(FGCMCtx.PSize, plain, 8);
            ghashUpdate(plain);
            SBBufferUtils.writeInt64ToByteArrayBE(FGCMCtx.Ctr0, counterBlock, 0);
            SBBufferUtils.writeInt64ToByteArrayBE(FGCMCtx.Ctr1, counterBlock, 8);
            byte[][] plainRef = new byte[][]{
              plain
            };
            encryptBlockArr(counterBlock, plainRef);
            plain = plainRef[0];
            SBBufferUtils.writeInt64ToByteArrayBE(FGCMCtx.Y0, counterBlock, 0);
            SBBufferUtils.writeInt64ToByteArrayBE(FGCMCtx.Y1, counterBlock, 8);
            // This runs over 16 bytes, not FBlockSize, so this branch assumes a 16-byte block
            // cipher.
            for (int i = 0; i < 16; i++)
              counterBlock[i] = (byte)(plain[i] ^ counterBlock[i]);
            if (!SBBufferUtils.compareMem(counterBlock, 0, ptTag, 0, FTagSize))
              size[0] = -1;
             else {
              SBBufferUtils.sbMove(tmpBlock, 0, buf[0], bufOfs, ptSize);
              size[0] = ptSize;
            }
          }
           else if (ptSize != 0)
            size[0] = ptSize;
           else 
            size[0] = 1;
          return ;
        }
         else if ((FTail != null && FTail.length > 0) && ((FPadding.fpcOrdinal() != 0) || (FMode.fpcOrdinal() == 2) || (FMode.fpcOrdinal() == 1))) {
          // an incomplete block is left over
          ptSize = (FTail != null) ? FTail.length : 0;
          if ((((buf[0] != null) ? buf[0].length : 0) != 0) && (size[0] != 0))
            throw new EElSymmetricCryptoError(88076, "Invalid symmetric cipher padding");
           else if (ptSize != 0)
            size[0] = ptSize;
           else 
            size[0] = 1;
          return ;
        }
         else if (FPadding.fpcOrdinal() == 0) {
          if (((FTail != null) ? FTail.length : 0) > 0) {
            if ((((buf[0] != null) ? buf[0].length : 0) != 0) && (size[0] != 0)) {
              if (((FTail != null) ? FTail.length : 0) > size[0])
                throw new EElSymmetricCryptoError(88080, "Buffer too small");
               else {
                size[0] = (FTail != null) ? FTail.length : 0;
                // A padding-less tail is padded out to one block for the decrypt call, but only
                // its original length is copied to the caller.
                FTail = (byte[]) system.fpc_setlength_dynarr_generic(FTail, new byte[FBlockSize], false, true);
                plain = new byte[FBlockSize];
                byte[][] plainRef = new byte[][]{
                  plain
                };
                FInternalDecryptFunction.invoke(FTail, 0, plainRef, 0, FBlockSize);
                plain = plainRef[0];
                SBBufferUtils.sbMove(plain, 0, buf[0], bufOfs, size[0]);
              }
            }
             else {
              size[0] = (FTail != null) ? FTail.length : 0;
              return ;
            }
          }
           else 
            size[0] = 0;
        }
         else {
          if (((FPadBytes != null) ? FPadBytes.length : 0) > 0) {
            // The kept-back last block decides how many bytes survive. With mode 1 padding, the
            // last byte is the pad length, so a final byte of 4 in an 8-byte block leaves 4 bytes.
            if (FPadding.fpcOrdinal() == 0)
              readRes = FBlockSize;
             else if (FPadding.fpcOrdinal() == 1)
              readRes = FBlockSize - (FPadBytes[FBlockSize - 1] & 0xff);
             else if (FPadding.fpcOrdinal() == 2)
              readRes = FPadBytes[FBlockSize - 1] & 0xff;
             else 
              throw new EElSymmetricCryptoError(88076, "Unrecognized padding mode");
            // The range check keeps the copy inside the pad block when the final byte holds a bad
            // value.
            if ((readRes < 0) || (readRes > FBlockSize))
              throw new EElSymmetricCryptoError(88076, "Invalid symmetric cipher padding");
             else if ((((buf[0] != null) ? buf[0].length : 0) != 0) && (size[0] != 0)) {
              if (size[0] < readRes)
                throw new EElSymmetricCryptoError(88080, "Buffer too small");
               else {
                size[0] = readRes;
                SBBufferUtils.sbMove(FPadBytes, 0, buf[0], bufOfs, readRes);
                FPadBytes = new byte[0];
              }
            }
             else if ((readRes != 0)) {
              size[0] = readRes;
              return ;
            }
             else {
              size[0] = 1;
              return ;
            }
          }
           else 
            size[0] = 0;
        }
        // The operation is only reset after a real finalization. Query calls return earlier, so
        // they leave the state untouched and the call can be repeated with a buffer.
        FOperation = TSBBuiltInSymmetricCryptoOperation.coNone;
      }
       finally {
        byte[][] plainRef = new byte[][]{
          plain
        };
        SBUtils.releaseArray(plainRef);
        byte[][] ptTagRef = new byte[][]{
          ptTag
        };
        SBUtils.releaseArray(ptTagRef);
        byte[][] tmpBlockRef = new byte[][]{
          tmpBlock
        };
        SBUtils.releaseArray(tmpBlockRef);
      }
    } catch (Throwable exception) {
      throw rethrow$(exception);
    }
  }

}
