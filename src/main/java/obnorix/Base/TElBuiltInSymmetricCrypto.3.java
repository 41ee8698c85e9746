package obnorix.Base;
import org.freepascal.rtl.TObject;
import org.freepascal.rtl.system;

/**
 * Software CTR and CFB keystream state for 8- and 16-byte block ciphers. FVector holds the counter
 * or feedback register between calls. FTail and FBytesLeft carry unused keystream over, so callers
 * may pass lengths that are not multiples of the block size.
 */
public class TElBuiltInSymmetricCrypto extends TObject {
  protected byte[] FTail;
  /**
   * Count of unused bytes at the end of the current keystream block. A value equal to FBlockSize
   * means nothing is pending, and a new block is generated before any further output.
   */
  protected int FBytesLeft;
  protected byte[] FVector;
  protected boolean FCTRLittleEndian;
  protected int FBlockSize;
  /**
   * CTR for 8-byte blocks. output is a one-element holder array. input and output must hold len
   * bytes from their offsets. Works in three stages: the pending tail from the previous call, then
   * whole blocks, then a final partial block whose keystream is kept in FTail.
   */
  protected void internalEncryptCTR8(byte[] input, int inOff, final byte[][] output, int outOff, int len) {
    int bytesEncrypted = 0;
    // The counter must already be exactly one block long. Every later read and write of FVector
    // assumes this length.
    if ((FVector != null ? FVector.length : 0) != FBlockSize)
      throw new EElSymmetricCryptoError(88070, "Invalid key material");
    int[] blockAsInt1 = new int[1];
    int[] blockAsInt2 = new int[1];
    blockToUInts8(FVector, blockAsInt1, blockAsInt2);
    int TempIntVector1 = blockAsInt1[0];
    int TempIntVector2 = blockAsInt2[0];
    // Consume keystream left over from the previous call first, so that split calls produce the
    // same bytes as one call. FBytesLeft bytes remain, starting at index FBlockSize - FBytesLeft.
    if (FBlockSize > FBytesLeft) {
      for (int I = 0; I <= (int) SBUtils.min((long) FBytesLeft, (long) len) - 1; I++)
        output[0][outOff + I] = (byte) (0xff & ((0xff & FTail[FBlockSize - FBytesLeft + I]) ^ (0xff & input[inOff + I])));
      bytesEncrypted = (int) SBUtils.min((long) FBytesLeft, (long) len);
      FBytesLeft = FBytesLeft - bytesEncrypted;
      outOff += bytesEncrypted;
      inOff += bytesEncrypted;
      len -= bytesEncrypted;
      // The leftover block is now used up. The counter was not advanced when that block was made,
      // so it is advanced here before fresh blocks are generated.
      if (FBytesLeft == 0) {
        // advance the counter: cheap increment unless it would carry, else full increment
        if ((!FCTRLittleEndian) || (TempIntVector1 ^ 0x80000000) >= 0x7fffffff)
          if ((FCTRLittleEndian) || (TempIntVector2 ^ 0x80000000) >= 0x7f000000)
          {
            int[] blockAsInt1ref = new int[]{TempIntVector1};
            int[] blockAsInt2ref = new int[]{TempIntVector2};
            incrementCounter8(blockAsInt1ref, blockAsInt2ref);
            TempIntVector1 = blockAsInt1ref[0];
            TempIntVector2 = blockAsInt2ref[0];
          }
          else
            TempIntVector2 = TempIntVector2 + 0x1000000;
        else
          TempIntVector1++;
        FBytesLeft = FBlockSize;
      }
    }
    int blocks = len / FBlockSize;
    int I;
    for (I = 0; I < blocks; I++) {
      int[] blockAsIntref = new int[]{TempIntVector1};
      int[] blockAsIntref1 = new int[]{TempIntVector2};
      encryptBlock8(blockAsIntref, blockAsIntref1);
      int keyStream1 = blockAsIntref[0];
      int keyStream2 = blockAsIntref1[0];
      // Keystream words are laid out little-endian: the low byte of each word pairs with the
      // lowest input offset. This matches how the vector was unpacked.
      output[0][outOff] = (byte) (((0xff & (input[inOff])) ^ keyStream1) & 0xff);
      output[0][outOff + 1] = (byte) ((0xff & (((0xff & (input[inOff + 1])) ^ keyStream1 >>> 8))) & 0xff);
      output[0][outOff + 2] = (byte) ((0xff & (((0xff & (input[inOff + 2])) ^ keyStream1 >>> 16))) & 0xff);
      output[0][outOff + 3] = (byte) ((0xff & (((0xff & (input[inOff + 3])) ^ keyStream1 >>> 24))) & 0xff);
      output[0][outOff + 4] = (byte) (((0xff & (input[inOff + 4])) ^ keyStream2) & 0xff);
      output[0][outOff + 5] = (byte) ((0xff & (((0xff & (input[inOff + 5])) ^ keyStream2 >>> 8))) & 0xff);
      output[0][outOff + 6] = (byte) ((0xff & (((0xff & (input[inOff + 6])) ^ keyStream2 >>> 16))) & 0xff);
      output[0][outOff + 7] = (byte) ((0xff & (((0xff & (input[inOff + 7])) ^ keyStream2 >>> 24))) & 0xff);
      inOff += 8;
      outOff += 8;
      // Advance the counter once per consumed block, using the same carry rule as above.
      if ((!FCTRLittleEndian) || (TempIntVector1 ^ 0x80000000) >= 0x7fffffff)
        if ((FCTRLittleEndian) || (TempIntVector2 ^ 0x80000000) >= 0x7f000000)
        {
          int[] blockAsInt1ref = new int[]{TempIntVector1};
          int[] blockAsInt2ref = new int[]{TempIntVector2};
          incrementCounter8(blockAsInt1ref, blockAsInt2ref);
          TempIntVector1 = blockAsInt1ref[0];
          TempIntVector2 = blockAsInt2ref[0];
        }
        else
          TempIntVector2 = TempIntVector2 + 0x1000000;
      else
        TempIntVector1++;
    }
    // What remains is fewer than FBlockSize bytes.
    len = len - blocks * FBlockSize;
    if (len > 0) {
      int[] blockAsIntref = new int[]{TempIntVector1};
      int[] blockAsIntref1 = new int[]{TempIntVector2};
      encryptBlock8(blockAsIntref, blockAsIntref1);
      // Generate one more keystream block into FTail. Only len bytes are used now; the rest serve
      // the next call. The counter is not advanced while bytes are still pending.
      uIntsToBlock8(blockAsIntref[0], blockAsIntref1[0], FTail = (byte[]) system.fpc_setlength_dynarr_generic(FTail, new byte[FBlockSize], false, true));
      for (I = 0; I <= len - 1; I++)
        output[0][outOff + I] = (byte) (0xff & ((0xff & input[inOff + I]) ^ (0xff & FTail[I])));
      // Example: with FBlockSize 8 and 3 bytes left over, FBytesLeft becomes 5. The next call then
      // starts at FTail[3].
      FBytesLeft = FBlockSize - len;
      if (FBytesLeft == 0) {
        if ((!FCTRLittleEndian) || (TempIntVector1 ^ 0x80000000) >= 0x7fffffff)
          if ((FCTRLittleEndian) || (TempIntVector2 ^ 0x80000000) >= 0x7f000000)
          {
            int[] blockAsInt1ref = new int[]{TempIntVector1};
            int[] blockAsInt2ref = new int[]{TempIntVector2};
            incrementCounter8(blockAsInt1ref, blockAsInt2ref);
            TempIntVector1 = blockAsInt1ref[0];
            TempIntVector2 = blockAsInt2ref[0];
          }
          else
            TempIntVector2 = TempIntVector2 + 0x1000000;
        else
          TempIntVector1++;
        FBytesLeft = FBlockSize;
      }
    }
    // Store the advanced counter, so the next call continues the same stream.
    uIntsToBlock8(TempIntVector1, TempIntVector2, FVector);
  }
  /**
   * 16-byte variant of the CTR routine. The fast increment uses the first word for little-endian
   * counters and the fourth word for big-endian ones.
   */
  protected void internalEncryptCTR16(byte[] input, int inOff, final byte[][] output, int outOff, int len) {
    int bytesEncrypted = 0;
    if ((FVector != null ? FVector.length : 0) != FBlockSize)
      throw new EElSymmetricCryptoError(88070, "Invalid key material");
    int[] blockAsInt1 = new int[1];
    int[] blockAsInt2 = new int[1];
    int[] blockAsInt3 = new int[1];
    int[] blockAsInt4 = new int[1];
    blockToUints16(FVector, blockAsInt1, blockAsInt2, blockAsInt3, blockAsInt4);
    int TempIntVector1 = blockAsInt1[0];
    int TempIntVector2 = blockAsInt2[0];
    int TempIntVector3 = blockAsInt3[0];
    int TempIntVector4 = blockAsInt4[0];
    if (FBlockSize > FBytesLeft) {
      for (int I = 0; I <= (int) SBUtils.min((long) FBytesLeft, (long) len) - 1; I++)
        output[0][outOff + I] = (byte) (0xff & ((0xff & FTail[FBlockSize - FBytesLeft + I]) ^ (0xff & input[inOff + I])));
      bytesEncrypted = (int) SBUtils.min((long) FBytesLeft, (long) len);
      FBytesLeft = FBytesLeft - bytesEncrypted;
      outOff += bytesEncrypted;
      inOff += bytesEncrypted;
      len -= bytesEncrypted;
      if (FBytesLeft == 0) {
        // advance the counter: cheap increment unless it would carry, else full increment
        if ((!FCTRLittleEndian) || (TempIntVector1 ^ 0x80000000) >= 0x7fffffff)
          if ((FCTRLittleEndian) || (TempIntVector4 ^ 0x80000000) >= 0x7f000000)
          {
            int[] blockAsInt1ref = new int[]{TempIntVector1};
            int[] blockAsInt2ref = new int[]{TempIntVector2};
            int[] blockAsInt3ref = new int[]{TempIntVector3};
            int[] blockAsInt4ref = new int[]{TempIntVector4};
            incrementCounter16(blockAsInt1ref, blockAsInt2ref, blockAsInt3ref, blockAsInt4ref);
            TempIntVector1 = blockAsInt1ref[0];
            TempIntVector2 = blockAsInt2ref[0];
            TempIntVector3 = blockAsInt3ref[0];
            TempIntVector4 = blockAsInt4ref[0];
          }
          else
            TempIntVector4 = TempIntVector4 + 0x1000000;
        else
          TempIntVector1++;
        FBytesLeft = FBlockSize;
      }
    }
    int blocks = len / FBlockSize;
    int I;
    for (I = 0; I < blocks; I++) {
      int[] blockAsIntref = new int[]{TempIntVector1};
      int[] blockAsIntref1 = new int[]{TempIntVector2};
      int[] blockAsIntref2 = new int[]{TempIntVector3};
      int[] blockAsIntref3 = new int[]{TempIntVector4};
      encryptBlock16(blockAsIntref, blockAsIntref1, blockAsIntref2, blockAsIntref3);
      int keyStream1 = blockAsIntref[0];
      int keyStream2 = blockAsIntref1[0];
      int keyStream3 = blockAsIntref2[0];
      int keyStream4 = blockAsIntref3[0];
      output[0][outOff] = (byte) (((0xff & (input[inOff])) ^ keyStream1) & 0xff);
      output[0][outOff + 1] = (byte) ((0xff & (((0xff & (input[inOff + 1])) ^ keyStream1 >>> 8))) & 0xff);
      output[0][outOff + 2] = (byte) ((0xff & (((0xff & (input[inOff + 2])) ^ keyStream1 >>> 16))) & 0xff);
      output[0][outOff + 3] = (byte) ((0xff & (((0xff & (input[inOff + 3])) ^ keyStream1 >>> 24))) & 0xff);
      output[0][outOff + 4] = (byte) (((0xff & (input[inOff + 4])) ^ keyStream2) & 0xff);
      output[0][outOff + 5] = (byte) ((0xff & (((0xff & (input[inOff + 5])) ^ keyStream2 >>> 8))) & 0xff);
      output[0][outOff + 6] = (byte) ((0xff & (((0xff & (input[inOff + 6])) ^ keyStream2 >>> 16))) & 0xff);
      output[0][outOff + 7] = (byte) ((0xff & (((0xff & (input[inOff + 7])) ^ keyStream2 >>> 24))) & 0xff);
      output[0][outOff + 8] = (byte) (((0xff & (input[inOff + 8])) ^ keyStream3) & 0xff);
      output[0][outOff + 9] = (byte) ((0xff & (((0xff & (input[inOff + 9])) ^ keyStream3 >>> 8))) & 0xff);
      output[0][outOff + 10] = (byte) ((0xff & (((0xff & (input[inOff + 10])) ^ keyStream3 >>> 16))) & 0xff);
      output[0][outOff + 11] = (byte) ((0xff & (((0xff & (input[inOff + 11])) ^ keyStream3 >>> 24))) & 0xff);
      output[0][outOff + 12] = (byte) (((0xff & (input[inOff + 12])) ^ keyStream4) & 0xff);
      output[0][outOff + 13] = (byte) ((0xff & (((0xff & (input[inOff + 13])) ^ keyStream4 >>> 8))) & 0xff);
      output[0][outOff + 14] = (byte) ((0xff & (((0xff & (input[inOff + 14])) ^ keyStream4 >>> 16))) & 0xff);
      output[0][outOff + 15] = (byte) ((0xff & (((0xff & (input[inOff + 15])) ^ keyStream4 >>> 24))) & 0xff);
      inOff += 16;
      outOff += 16;
      if ((!FCTRLittleEndian) || (TempIntVector1 ^ 0x80000000) >= 0x7fffffff)
        if ((FCTRLittleEndian) || (TempIntVector4 ^ 0x80000000) >= 0x7f000000)
        {
          int[] blockAsInt1ref = new int[]{TempIntVector1};
          int[] blockAsInt2ref = new int[]{TempIntVector2};
          int[] blockAsInt3ref = new int[]{TempIntVector3};
          int[] blockAsInt4ref = new int[]{TempIntVector4};
          incrementCounter16(blockAsInt1ref, blockAsInt2ref, blockAsInt3ref, blockAsInt4ref);
          TempIntVector1 = blockAsInt1ref[0];
          TempIntVector2 = blockAsInt2ref[0];
          TempIntVector3 = blockAsInt3ref[0];
          TempIntVector4 = blockAsInt4ref[0];
        }
        else
          TempIntVector4 = TempIntVector4 + 0x1000000;
      else
        TempIntVector1++;
    }
    len = len - blocks * FBlockSize;
    if (len > 0) {
      int[] blockAsIntref = new int[]{TempIntVector1};
      int[] blockAsIntref1 = new int[]{TempIntVector2};
      int[] blockAsIntref2 = new int[]{TempIntVector3};
      int[] blockAsIntref3 = new int[]{TempIntVector4};
      encryptBlock16(blockAsIntref, blockAsIntref1, blockAsIntref2, blockAsIntref3);
      uIntsToBlock16(blockAsIntref[0], blockAsIntref1[0], blockAsIntref2[0], blockAsIntref3[0], FTail = (byte[]) system.fpc_setlength_dynarr_generic(FTail, new byte[FBlockSize], false, true));
      for (I = 0; I <= len - 1; I++)
        output[0][outOff + I] = (byte) (0xff & ((0xff & input[inOff + I]) ^ (0xff & FTail[I])));
      // Keep the unused tail of this keystream block for the next call.
      FBytesLeft = FBlockSize - len;
      if (FBytesLeft == 0) {
        if ((!FCTRLittleEndian) || (TempIntVector1 ^ 0x80000000) >= 0x7fffffff)
          if ((FCTRLittleEndian) || (TempIntVector4 ^ 0x80000000) >= 0x7f000000)
          {
            int[] blockAsInt1ref = new int[]{TempIntVector1};
            int[] blockAsInt2ref = new int[]{TempIntVector2};
            int[] blockAsInt3ref = new int[]{TempIntVector3};
            int[] blockAsInt4ref = new int[]{TempIntVector4};
            incrementCounter16(blockAsInt1ref, blockAsInt2ref, blockAsInt3ref, blockAsInt4ref);
            TempIntVector1 = blockAsInt1ref[0];
            TempIntVector2 = blockAsInt2ref[0];
            TempIntVector3 = blockAsInt3ref[0];
            TempIntVector4 = blockAsInt4ref[0];
          }
          else
            TempIntVector4 = TempIntVector4 + 0x1000000;
        else
          TempIntVector1++;
        FBytesLeft = FBlockSize;
      }
    }
    // Write the counter back so state survives across calls.
    uIntsToBlock16(TempIntVector1, TempIntVector2, TempIntVector3, TempIntVector4, FVector);
  }
  /**
   * CFB for 8-byte blocks with full-block feedback. For whole blocks, the ciphertext itself
   * becomes the next register value. For partial data, the register is shifted left by the byte
   * count and the new ciphertext bytes are appended.
   */
  protected void internalEncryptCFB88(byte[] input, int inOff, final byte[][] output, int outOff, int len) {
    int bytesEncrypted = 0;
    if ((FVector != null ? FVector.length : 0) != FBlockSize)
      throw new EElSymmetricCryptoError(88070, "Invalid key material");
    // A pending partial block: FVector already holds the encrypted register from the last call.
    // That is why its first bytes are used as keystream here.
    if (FBlockSize > FBytesLeft) {
      for (int I = 0; I <= (int) SBUtils.min((long) FBytesLeft, (long) len) - 1; I++)
        output[0][outOff + I] = (byte) (0xff & ((0xff & input[inOff + I]) ^ (0xff & FVector[I])));
      // Shift the register left by n = min(FBytesLeft, len). Example: with FBlockSize 8 and n 3,
      // bytes 3..7 move to 0..4, and ciphertext bytes outOff..outOff+2 fill slots 5..7. outOff has
      // not been advanced yet, so the index arithmetic relies on that.
      int ShiftSz = FBlockSize - (int) SBUtils.min((long) FBytesLeft, (long) len) - 1;
      for (int I = 0; I <= ShiftSz; I++)
        FVector[I] = (byte) (0xff & (FVector[I + (int) SBUtils.min((long) FBytesLeft, (long) len)]));
      for (int I = FBlockSize - (int) SBUtils.min((long) FBytesLeft, (long) len); I <= FBlockSize - 1; I++)
        FVector[I] = (byte) (0xff & (output[0][I + outOff - FBlockSize + (int) SBUtils.min((long) FBytesLeft, (long) len)]));
      bytesEncrypted = (int) SBUtils.min((long) FBytesLeft, (long) len);
      FBytesLeft = FBytesLeft - bytesEncrypted;
      outOff += bytesEncrypted;
      inOff += bytesEncrypted;
      len -= bytesEncrypted;
      // A finished partial block resets to "nothing pending", and FVector then acts as the plain
      // feedback register.
      if (FBytesLeft == 0)
        FBytesLeft = FBlockSize;
    }
    int[] blockAsInt1 = new int[1];
    int[] blockAsInt2 = new int[1];
    blockToUInts8(FVector, blockAsInt1, blockAsInt2);
    int TempIntVector1 = blockAsInt1[0];
    int TempIntVector2 = blockAsInt2[0];
    int blocks = len / FBlockSize;
    int I;
    for (I = 0; I < blocks; I++) {
      int[] blockAsIntref = new int[]{TempIntVector1};
      int[] blockAsIntref1 = new int[]{TempIntVector2};
      encryptBlock8(blockAsIntref, blockAsIntref1);
      TempIntVector1 = blockAsIntref[0];
      TempIntVector2 = blockAsIntref1[0];
      // XOR the little-endian packed plaintext into the keystream. The resulting ciphertext stays
      // in TempIntVector1/2 as the next feedback input.
      TempIntVector1 = TempIntVector1 ^ ((0xff & (input[inOff + 3])) << 24 | (0xff & (input[inOff + 2])) << 16 | (0xff & (input[inOff + 1])) << 8 | (0xff & (input[inOff])));
      TempIntVector2 = TempIntVector2 ^ ((0xff & (input[inOff + 7])) << 24 | (0xff & (input[inOff + 6])) << 16 | (0xff & (input[inOff + 5])) << 8 | (0xff & (input[inOff + 4])));
      output[0][outOff] = (byte) (0xff & (TempIntVector1));
      output[0][outOff + 1] = (byte) (0xff & (TempIntVector1 >>> 8));
      output[0][outOff + 2] = (byte) (0xff & (TempIntVector1 >>> 16));
      output[0][outOff + 3] = (byte) (0xff & (TempIntVector1 >>> 24));
      output[0][outOff + 4] = (byte) (0xff & (TempIntVector2));
      output[0][outOff + 5] = (byte) (0xff & (TempIntVector2 >>> 8));
      output[0][outOff + 6] = (byte) (0xff & (TempIntVector2 >>> 16));
      output[0][outOff + 7] = (byte) (0xff & (TempIntVector2 >>> 24));
      inOff += 8;
      outOff += 8;
    }
    len = len - blocks * FBlockSize;
    // A trailing partial block: encrypt the register, use the first len bytes as keystream, and
    // then shift the ciphertext into the register as in the head stage.
    if (len > 0) {
      int[] blockAsIntref = new int[]{TempIntVector1};
      int[] blockAsIntref1 = new int[]{TempIntVector2};
      encryptBlock8(blockAsIntref, blockAsIntref1);
      TempIntVector1 = blockAsIntref[0];
      TempIntVector2 = blockAsIntref1[0];
      uIntsToBlock8(TempIntVector1, TempIntVector2, FVector);
      for (I = 0; I <= len - 1; I++)
        output[0][outOff + I] = (byte) (0xff & ((0xff & FVector[I]) ^ (0xff & input[inOff + I])));
      int ShiftSz = FBlockSize - len - 1;
      for (int I1 = 0; I1 <= ShiftSz; I1++)
        FVector[I1] = (byte) (0xff & (FVector[I1 + len]));
      for (int I2 = FBlockSize - len; I2 <= FBlockSize - 1; I2++)
        FVector[I2] = (byte) (0xff & (output[0][I2 + outOff + len - FBlockSize]));
      FBytesLeft = FBytesLeft - len;
      if (FBytesLeft == 0)
        FBytesLeft = FBlockSize;
    }
    else
      uIntsToBlock8(TempIntVector1, TempIntVector2, FVector);
  }
  /**
   * 16-byte variant of the CFB routine, with four words per block. The rules for the head shift,
   * whole-block feedback and tail are the same.
   */
  protected void internalEncryptCFB816(byte[] input, int inOff, final byte[][] output, int outOff, int len) {
    int bytesEncrypted = 0;
    if ((FVector != null ? FVector.length : 0) != FBlockSize)
      throw new EElSymmetricCryptoError(88070, "Invalid key material");
    // Reuse the keystream left in FVector from the previous partial call before processing whole
    // blocks.
    if (FBlockSize > FBytesLeft) {
      for (int I = 0; I <= (int) SBUtils.min((long) FBytesLeft, (long) len) - 1; I++)
        output[0][outOff + I] = (byte) (0xff & ((0xff & input[inOff + I]) ^ (0xff & FVector[I])));
      int ShiftSz = FBlockSize - (int) SBUtils.min((long) FBytesLeft, (long) len) - 1;
      for (int I = 0; I <= ShiftSz; I++)
        FVector[I] = (byte) (0xff & (FVector[I + (int) SBUtils.min((long) FBytesLeft, (long) len)]));
      for (int I = FBlockSize - (int) SBUtils.min((long) FBytesLeft, (long) len); I <= FBlockSize - 1; I++)
        FVector[I] = (byte) (0xff & (output[0][I + outOff - FBlockSize + (int) SBUtils.min((long) FBytesLeft, (long) len)]));
      bytesEncrypted = (int) SBUtils.min((long) FBytesLeft, (long) len);
      FBytesLeft = FBytesLeft - bytesEncrypted;
      outOff += bytesEncrypted;
      inOff += bytesEncrypted;
      len -= bytesEncrypted;
      if (FBytesLeft == 0)
        FBytesLeft = FBlockSize;
    }
    int[] blockAsInt1 = new int[1];
    int[] blockAsInt2 = new int[1];
    int[] blockAsInt3 = new int[1];
    int[] blockAsInt4 = new int[1];
    blockToUints16(FVector, blockAsInt1, blockAsInt2, blockAsInt3, blockAsInt4);
    int TempIntVector1 = blockAsInt1[0];
    int TempIntVector2 = blockAsInt2[0];
    int TempIntVector3 = blockAsInt3[0];
    int TempIntVector4 = blockAsInt4[0];
    int blocks = len / FBlockSize;
    int I;
    for (I = 0; I < blocks; I++) {
      int[] blockAsIntref = new int[]{TempIntVector1};
      int[] blockAsIntref1 = new int[]{TempIntVector2};
      int[] blockAsIntref2 = new int[]{TempIntVector3};
      int[] blockAsIntref3 = new int[]{TempIntVector4};
      encryptBlock16(blockAsIntref, blockAsIntref1, blockAsIntref2, blockAsIntref3);
      TempIntVector1 = blockAsIntref[0];
      TempIntVector2 = blockAsIntref1[0];
      TempIntVector3 = blockAsIntref2[0];
      TempIntVector4 = blockAsIntref3[0];
      // Each 4-byte group of plaintext is packed little-endian, matching blockToUints16, and XORed
      // into the keystream. The resulting ciphertext feeds the next block.
      TempIntVector1 = TempIntVector1 ^ ((0xff & (input[inOff + 3])) << 24 | (0xff & (input[inOff + 2])) << 16 | (0xff & (input[inOff + 1])) << 8 | (0xff & (input[inOff])));
      TempIntVector2 = TempIntVector2 ^ ((0xff & (input[inOff + 7])) << 24 | (0xff & (input[inOff + 6])) << 16 | (0xff & (input[inOff + 5])) << 8 | (0xff & (input[inOff + 4])));
      TempIntVector3 = TempIntVector3 ^ ((0xff & (input[inOff + 11])) << 24 | (0xff & (input[inOff + 10])) << 16 | (0xff & (input[inOff + 9])) << 8 | (0xff & (input[inOff + 8])));
      TempIntVector4 = TempIntVector4 ^ ((0xff & (input[inOff + 15])) << 24 | (0xff & (input[inOff + 14])) << 16 | (0xff & (input[inOff + 13])) << 8 | (0xff & (input[inOff + 12])));
      output[0][outOff] = (byte) (0xff & (TempIntVector1));
      output[0][outOff + 1] = (byte) (0xff & (TempIntVector1 >>> 8));
      output[0][outOff + 2] = (byte) (0xff & (TempIntVector1 >>> 16));
      output[0][outOff + 3] = (byte) (0xff & (TempIntVector1 >>> 24));
      output[0][outOff + 4] = (byte) (0xff & (TempIntVector2));
      output[0][outOff + 5] = (byte) (0xff & (TempIntVector2 >>> 8));
      output[0][outOff + 6] = (byte) (0xff & (TempIntVector2 >>> 16));
      output[0][outOff + 7] = (byte) (0xff & (TempIntVector2 >>> 24));
      output[0][outOff + 8] = (byte) (0xff & (TempIntVector3));
      output[0][outOff + 9] = (byte) (0xff & (TempIntVector3 >>> 8));
      output[0][outOff + 10] = (byte) (0xff & (TempIntVector3 >>> 16));
      output[0][outOff + 11] = (byte) (0xff & (TempIntVector3 >>> 24));
      output[0][outOff + 12] = (byte) (0xff & (TempIntVector4));
      output[0][outOff + 13] = (byte) (0xff & (TempIntVector4 >>> 8));
      output[0][outOff + 14] = (byte) (0xff & (TempIntVector4 >>> 16));
      output[0][outOff + 15] = (byte) (0xff & (TempIntVector4 >>> 24));
      inOff += 16;
      outOff += 16;
    }
    len = len - blocks * FBlockSize;
    // Partial tail: the keystream is the encrypted register. After output, the register is shifted
    // left by len and the ciphertext bytes are appended at the end.
    if (len > 0) {
      int[] blockAsIntref = new int[]{TempIntVector1};
      int[] blockAsIntref1 = new int[]{TempIntVector2};
      int[] blockAsIntref2 = new int[]{TempIntVector3};
      int[] blockAsIntref3 = new int[]{TempIntVector4};
      encryptBlock16(blockAsIntref, blockAsIntref1, blockAsIntref2, blockAsIntref3);
      TempIntVector1 = blockAsIntref[0];
      TempIntVector2 = blockAsIntref1[0];
      TempIntVector3 = blockAsIntref2[0];
      TempIntVector4 = blockAsIntref3[0];
      uIntsToBlock16(TempIntVector1, TempIntVector2, TempIntVector3, TempIntVector4, FVector);
      for (I = 0; I <= len - 1; I++)
        output[0][outOff + I] = (byte) (0xff & ((0xff & FVector[I]) ^ (0xff & input[inOff + I])));
      int ShiftSz = FBlockSize - len - 1;
      for (int I1 = 0; I1 <= ShiftSz; I1++)
        FVector[I1] = (byte) (0xff & (FVector[I1 + len]));
      for (int I2 = FBlockSize - len; I2 <= FBlockSize - 1; I2++)
        FVector[I2] = (byte) (0xff & (output[0][I2 + outOff - FBlockSize + len]));
      FBytesLeft = FBytesLeft - len;
      if (FBytesLeft == 0)
        FBytesLeft = FBlockSize;
    }
    else
      uIntsToBlock16(TempIntVector1, TempIntVector2, TempIntVector3, TempIntVector4, FVector);
  }
}
