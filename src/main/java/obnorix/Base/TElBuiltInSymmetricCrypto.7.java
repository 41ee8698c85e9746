package obnorix.Base;
import org.freepascal.rtl.TObject;
import org.freepascal.rtl.system;

/**
 * Block cipher engine with CFB8/CFB16, GCM and CCM decryption paths. FVector carries the feedback
 * or counter state between calls, so calls on one instance must arrive in stream order.
 */
public class TElBuiltInSymmetricCrypto extends TObject {
    protected TSBGCMContext FGCMCtx = new TSBGCMContext();
    protected TSBBuiltInSymmetricCryptoMode FMode;
    protected byte[] FAEADY;
    protected byte[] FVector;
    protected int FBytesLeft;
    protected int FBlockSize;
    protected boolean FAssociatedData;

    /**
     * CFB decryption for 8-byte blocks. It accepts any size and keeps a partial block across calls
     * through FBytesLeft. The output is written through output[0], and FVector must be exactly
     * FBlockSize bytes long.
     */
    protected void internalDecryptCFB88(byte[] input, int inputOffset, byte[][] output, int outputOffset, int size) {
        // U is the ciphertext, C is the plaintext and I is the initialization vector.
        // Decryption is defined as follows:
        //    C(1) = U(1) XOR CIPHER(KEY, I)
        //    C(n) = U(n) XOR CIPHER(KEY, U(n-1)) for n > 1

        if ((FVector == null ? 0 : FVector.length) != FBlockSize) {
            throw new EElSymmetricCryptoError(88070, "Invalid key material");
        }

        // FBytesLeft equals FBlockSize when the previous call ended on a block boundary, so this
        // branch runs only after a tail that did not fill a block.
        if (FBlockSize > FBytesLeft) {
            int bytesToProcess = (int) SBUtils.min((long) FBytesLeft, (long) size);

            int i = -1;
            // Finish a partial block left by the previous call first: the keystream bytes still
            // unused sit at the front of FVector. Example with FBlockSize 8 and FBytesLeft 3: at
            // most 3 input bytes are XORed against FVector[0..2].
            int i1 = bytesToProcess - 1;
            if (i1 >= 0)
                do {
                    i += 1;

                    output[0][outputOffset + i] = (byte) ((byte) ((input[i + inputOffset] & 0xff) ^ (FVector[i] & 0xff)) & 0xff);
                } while (i1 > i);
            i = -1;
            // Shift the unused keystream bytes to the front so the next call starts XORing at
            // index 0.
            i1 = FBlockSize - bytesToProcess - 1;
            if (i1 >= 0)
                do {
                    i += 1;

                    FVector[i] = (byte) (FVector[i + bytesToProcess] & 0xff);
                } while (i1 > i);
            // Append the ciphertext just consumed to the end of FVector. Once the block is
            // complete, FVector holds the full previous ciphertext block, which CFB encrypts next.
            // In this branch the loop starts one index later than its twin in the tail branch,
            // which uses ">=".
            i = FBlockSize - bytesToProcess - 1;
            i1 = -1 + FBlockSize;
            if (i1 > i)
                do {
                    i += 1;

                    FVector[i] = (byte) (input[i + inputOffset + bytesToProcess - FBlockSize] & 0xff);
                } while (i1 > i);
            FBytesLeft = (int) (FBytesLeft - bytesToProcess);
            outputOffset = outputOffset + bytesToProcess;
            inputOffset = inputOffset + bytesToProcess;
            size = (int) (size - bytesToProcess);

            // A completed block resets the counter to a full block, so the bulk loop below starts
            // on a clean boundary.
            if (FBytesLeft == 0)
                FBytesLeft = FBlockSize;
        }

        int[] uint1 = new int[]{0};
        int[] uint0 = new int[]{0};
        // Load FVector as two little-endian 32-bit words, the layout encryptBlock8 takes.
        blockToUInts8(FVector, uint1, uint0);
        int block3uint0 = uint1[0];
        int block3uint1 = uint0[0];

        // Only whole blocks are handled here. The bulk loop advances by 8, which matches
        // FBlockSize only for this 8-byte variant.
        int blocks = (int) (size / FBlockSize);
        int i = -1;
        int i1 = blocks - 1;
        if ((i1) >= 0)
            do {
                i += 1;

                // CIPHER(KEY, I)
                uint1 = new int[]{block3uint0};
                uint0 = new int[]{block3uint1};
                encryptBlock8(uint1, uint0);
                block3uint0 = uint1[0];
                block3uint1 = uint0[0];

                // U(n)
                uint1 = new int[]{((0xff & input[inputOffset + 3]) << 24) | ((0xff & input[inputOffset + 2]) << 16) | ((0xff & input[inputOffset + 1]) << 8) | (0xff & input[inputOffset])};
                uint0 = new int[]{((0xff & input[inputOffset + 7]) << 24) | ((0xff & input[inputOffset + 6]) << 16) | ((0xff & input[inputOffset + 5]) << 8) | (0xff & input[inputOffset + 4])};

                // C(n) = U(n) XOR CIPHER(KEY, I)
                int plain0 = block3uint0 ^ uint1[0];
                int plain1 = block3uint1 ^ uint0[0];

                // Write the result
                output[0][outputOffset + 0] = (byte) (plain0 & 0xff);
                output[0][outputOffset + 1] = (byte) ((plain0 >>> 8) & 0xff);
                output[0][outputOffset + 2] = (byte) ((plain0 >>> 16) & 0xff);
                output[0][outputOffset + 3] = (byte) ((plain0 >>> 24) & 0xff);
                output[0][outputOffset + 4] = (byte) (plain1 & 0xff);
                output[0][outputOffset + 5] = (byte) ((plain1 >>> 8) & 0xff);
                output[0][outputOffset + 6] = (byte) ((plain1 >>> 16) & 0xff);
                output[0][outputOffset + 7] = (byte) ((plain1 >>> 24) & 0xff);

                // the ciphertext block is fed back for the next one
                block3uint0 = uint1[0];
                block3uint1 = uint0[0];

                inputOffset = inputOffset + 8;
                outputOffset = outputOffset + 8;
            } while (i1 > i);
        int recBlocksSize = blocks * FBlockSize;
        int leftBytes = (int) (size - recBlocksSize);

        // With no tail, FVector takes the last ciphertext block, or is left unchanged if no blocks
        // ran. The next call encrypts it.
        if (leftBytes <= 0)
            uIntsToBlock8(block3uint0, block3uint1, FVector);
        else {
            // CIPHER(KEY, I)
            uint1 = new int[]{block3uint0};
            uint0 = new int[]{block3uint1};
            encryptBlock8(uint1, uint0);
            block3uint0 = uint1[0];
            block3uint1 = uint0[0];
            uIntsToBlock8(block3uint0, block3uint1, FVector);

            i = -1;
            i1 = (int) (leftBytes - 1);
            if (i1 >= 0)
                do {
                    i += 1;

                    output[0][outputOffset + i] = (byte) ((byte) ((input[i + inputOffset] & 0xff) ^ (FVector[i] & 0xff)) & 0xff);
                } while (i1 > i);
            i = -1;
            // Same shift-and-append bookkeeping as the leading partial block. Example with
            // FBlockSize 8 and leftBytes 3: FVector[0..4] takes the keystream bytes 3..7, and
            // FVector[5..7] takes the 3 ciphertext bytes.
            i1 = (int) (FBlockSize - leftBytes - 1);
            if (i1 >= 0)
                do {
                    i += 1;

                    FVector[i] = (byte) (FVector[i + leftBytes] & 0xff);
                } while (i1 > i);
            i = (int) (FBlockSize - leftBytes - 1);
            i1 = -1 + FBlockSize;
            if (i1 >= i)
                do {
                    i += 1;

                    FVector[i] = (byte) (input[i + inputOffset + leftBytes - FBlockSize] & 0xff);
                } while (i1 > i);
            // Starting from a full block, FBytesLeft becomes FBlockSize - leftBytes. This is the
            // count of keystream bytes still unused.
            FBytesLeft = FBytesLeft - leftBytes;

            if (FBytesLeft == 0)
                FBytesLeft = FBlockSize;
        }
    }

    /**
     * 16-byte counterpart of internalDecryptCFB88, with the same state rules. It uses four
     * little-endian words per block and encryptBlock16.
     */
    protected void internalDecryptCFB816(byte[] input, int inputOffset, byte[][] output, int outputOffset, int size) {
        // U is the ciphertext, C is the plaintext and I is the initialization vector.
        // Decryption is defined as follows:
        //    C(1) = U(1) XOR CIPHER(KEY, I)
        //    C(n) = U(n) XOR CIPHER(KEY, U(n-1)) for n > 1

        if ((FVector == null ? 0 : FVector.length) != FBlockSize) {
            throw new EElSymmetricCryptoError(88070, "Invalid key material");
        }

        if (FBlockSize > FBytesLeft) {
            int bytesToProcess = (int) SBUtils.min((long) FBytesLeft, (long) size);

            int i = -1;
            int i1 = bytesToProcess - 1;
            if (i1 >= 0)
                do {
                    i += 1;

                    output[0][outputOffset + i] = (byte) ((byte) ((input[i + inputOffset] & 0xff) ^ (FVector[i] & 0xff)) & 0xff);
                } while (i1 > i);
            i = -1;
            i1 = FBlockSize - bytesToProcess - 1;
            if (i1 >= 0)
                do {
                    i += 1;

                    FVector[i] = (byte) (FVector[i + bytesToProcess] & 0xff);
                } while (i1 > i);
            i = FBlockSize - bytesToProcess - 1;
            i1 = -1 + FBlockSize;
            if (i1 > i)
                do {
                    i += 1;

                    FVector[i] = (byte) (input[i + inputOffset + bytesToProcess - FBlockSize] & 0xff);
                } while (i1 > i);
            FBytesLeft = (int) (FBytesLeft - bytesToProcess);
            outputOffset = outputOffset + bytesToProcess;
            inputOffset = inputOffset + bytesToProcess;
            size = (int) (size - bytesToProcess);

            if (FBytesLeft == 0)
                FBytesLeft = FBlockSize;
        }

        int[] uint1 = new int[]{0};
        int[] uint0 = new int[]{0};
        int[] uint3 = new int[]{0};
        int[] uint2 = new int[]{0};
        blockToUints16(FVector, uint1, uint0, uint3, uint2);
        int block3uint0 = uint1[0];
        int block3uint1 = uint0[0];
        int block3uint2 = uint3[0];
        int block3uint3 = uint2[0];

        // The bulk loop advances by 16, so FBlockSize must be 16 here.
        int blocks = (int) (size / FBlockSize);
        int i = -1;
        int i1 = blocks - 1;
        if ((i1) >= 0)
            do {
                i += 1;

                // CIPHER(KEY, I)
                uint1 = new int[]{block3uint0};
                uint0 = new int[]{block3uint1};
                uint3 = new int[]{block3uint2};
                uint2 = new int[]{block3uint3};
                encryptBlock16(uint1, uint0, uint3, uint2);
                block3uint0 = uint1[0];
                block3uint1 = uint0[0];
                block3uint2 = uint3[0];
                block3uint3 = uint2[0];

                // U(n)
                uint1 = new int[]{((0xff & input[inputOffset + 3]) << 24) | ((0xff & input[inputOffset + 2]) << 16) | ((0xff & input[inputOffset + 1]) << 8) | (0xff & input[inputOffset])};
                uint0 = new int[]{((0xff & input[inputOffset + 7]) << 24) | ((0xff & input[inputOffset + 6]) << 16) | ((0xff & input[inputOffset + 5]) << 8) | (0xff & input[inputOffset + 4])};
                uint3 = new int[]{((0xff & input[inputOffset + 11]) << 24) | ((0xff & input[inputOffset + 10]) << 16) | ((0xff & input[inputOffset + 9]) << 8) | (0xff & input[inputOffset + 8])};
                uint2 = new int[]{((0xff & input[inputOffset + 15]) << 24) | ((0xff & input[inputOffset + 14]) << 16) | ((0xff & input[inputOffset + 13]) << 8) | (0xff & input[inputOffset + 12])};

                // C(n) = U(n) XOR CIPHER(KEY, I)
                int plain0 = block3uint0 ^ uint1[0];
                int plain1 = block3uint1 ^ uint0[0];
                int plain2 = block3uint2 ^ uint3[0];
                int plain3 = block3uint3 ^ uint2[0];

                // Write the result
                output[0][outputOffset + 0] = (byte) (plain0 & 0xff);
                output[0][outputOffset + 1] = (byte) ((plain0 >>> 8) & 0xff);
                output[0][outputOffset + 2] = (byte) ((plain0 >>> 16) & 0xff);
                output[0][outputOffset + 3] = (byte) ((plain0 >>> 24) & 0xff);
                output[0][outputOffset + 4] = (byte) (plain1 & 0xff);
                output[0][outputOffset + 5] = (byte) ((plain1 >>> 8) & 0xff);
                output[0][outputOffset + 6] = (byte) ((plain1 >>> 16) & 0xff);
                output[0][outputOffset + 7] = (byte) ((plain1 >>> 24) & 0xff);
                output[0][outputOffset + 8] = (byte) (plain2 & 0xff);
                output[0][outputOffset + 9] = (byte) ((plain2 >>> 8) & 0xff);
                output[0][outputOffset + 10] = (byte) ((plain2 >>> 16) & 0xff);
                output[0][outputOffset + 11] = (byte) ((plain2 >>> 24) & 0xff);
                output[0][outputOffset + 12] = (byte) (plain3 & 0xff);
                output[0][outputOffset + 13] = (byte) ((plain3 >>> 8) & 0xff);
                output[0][outputOffset + 14] = (byte) ((plain3 >>> 16) & 0xff);
                output[0][outputOffset + 15] = (byte) ((plain3 >>> 24) & 0xff);

                // the ciphertext block is fed back for the next one
                block3uint0 = uint1[0];
                block3uint1 = uint0[0];
                block3uint2 = uint3[0];
                block3uint3 = uint2[0];

                inputOffset = inputOffset + 16;
                outputOffset = outputOffset + 16;
            } while (i1 > i);
        int recBlocksSize = blocks * FBlockSize;
        int leftBytes = (int) (size - recBlocksSize);

        if (leftBytes <= 0)
            uIntsToBlock16(block3uint0, block3uint1, block3uint2, block3uint3, FVector);
        else {
            // CIPHER(KEY, I)
            uint1 = new int[]{block3uint0};
            uint0 = new int[]{block3uint1};
            uint3 = new int[]{block3uint2};
            uint2 = new int[]{block3uint3};
            encryptBlock16(uint1, uint0, uint3, uint2);
            block3uint0 = uint1[0];
            block3uint1 = uint0[0];
            block3uint2 = uint3[0];
            block3uint3 = uint2[0];
            uIntsToBlock16(block3uint0, block3uint1, block3uint2, block3uint3, FVector);

            i = -1;
            i1 = (int) (leftBytes - 1);
            if (i1 >= 0)
                do {
                    i += 1;

                    output[0][outputOffset + i] = (byte) ((byte) ((input[i + inputOffset] & 0xff) ^ (FVector[i] & 0xff)) & 0xff);
                } while (i1 > i);
            i = -1;
            i1 = (int) (FBlockSize - leftBytes - 1);
            if (i1 >= 0)
                do {
                    i += 1;

                    FVector[i] = (byte) (FVector[i + leftBytes] & 0xff);
                } while (i1 > i);
            i = (int) (FBlockSize - leftBytes - 1);
            i1 = -1 + FBlockSize;
            if (i1 >= i)
                do {
                    i += 1;

                    FVector[i] = (byte) (input[i + inputOffset + leftBytes - FBlockSize] & 0xff);
                } while (i1 > i);
            FBytesLeft = FBytesLeft - leftBytes;

            if (FBytesLeft == 0)
                FBytesLeft = FBlockSize;
        }
    }

    /**
     * GCM decryption of whole blocks only. Any size remainder past a multiple of FBlockSize is
     * ignored and its bytes are not written. When FAssociatedData is set, input is only hashed,
     * nothing is written to output, and the counter does not move.
     */
    protected void internalDecryptGCM(byte[] input, int inputOffset, byte[][] output, int outputOffset, int size) {
        byte[] block = new byte[]{};

        int block0Size = FBlockSize;
        int blocks = size / block0Size;

        block = (byte[]) system.fpc_setlength_dynarr_generic(block, new byte[block0Size], false, true);

        if (!FAssociatedData) {
            int i = -1;
            int i1 = blocks - 1;
            if ((i1) >= 0)
                do {
                    i += 1;

                    // GHASH is fed the ciphertext before decryption, as GCM authenticates
                    // ciphertext.
                    SBBufferUtils.sbMove(input, inputOffset, block, 0, FBlockSize);
                    ghashUpdate(block);

                    // The keystream is the encrypted counter block IV0..IV3, and the counter stays
                    // unencrypted in FGCMCtx.
                    int[] A = new int[]{FGCMCtx.IV0};
                    int[] B = new int[]{FGCMCtx.IV1};
                    int[] C = new int[]{FGCMCtx.IV2};
                    int[] D = new int[]{FGCMCtx.IV3};
                    encryptBlock16(A, B, C, D);
                    uIntsToBlock16(A[0], B[0], C[0], D[0], block);
                    int k = -1;
                    int k1 = FBlockSize - 1;
                    if (k1 >= 0)
                        do {
                            k += 1;

                            output[0][outputOffset + k] = (byte) ((byte) ((input[inputOffset + k] & 0xff) ^ (block[k] & 0xff)) & 0xff);
                        } while (k1 > k);
                    outputOffset = outputOffset + FBlockSize;
                    inputOffset = inputOffset + FBlockSize;

                    // increase the counter
                    FGCMCtx.IV3 = SBUtils.swapUInt32(SBUtils.swapUInt32(FGCMCtx.IV3) + 1);
                } while (i1 > i);
        } else {
            int i = -1;
            int i1 = blocks - 1;
            if (i1 >= 0)
                do {
                    i += 1;
                    SBBufferUtils.sbMove(input, inputOffset, block, 0, FBlockSize);
                    ghashUpdate(block);
                    // This branch steps by a fixed 16 rather than by FBlockSize.
                    inputOffset = inputOffset + 16;
                } while (i1 > i);
        }

        // The temporary keystream buffer is handed to releaseArray once processing ends.
        byte[][] releasedBlock = new byte[][]{block};
        SBUtils.releaseArray(releasedBlock);
    }

    /**
     * CCM decryption of whole blocks only. FVector is the counter block and FAEADY is the running
     * CBC-MAC value, and both persist across calls. In associated-data mode, input only updates
     * the MAC.
     */
    protected void internalDecryptCCM(byte[] input, int inputOffset, byte[][] output, int outputOffset, int size) {
        byte[] block = new byte[]{};

        int block0Size = FBlockSize;
        int blocks = size / block0Size;

        block = (byte[]) system.fpc_setlength_dynarr_generic(block, new byte[block0Size], false, true);

        if (!FAssociatedData) {
            int i = -1;
            int i1 = blocks - 1;
            if ((i1) >= 0)
                do {
                    i += 1;

                    int[] A = new int[]{0};
                    int[] B = new int[]{0};
                    int[] C = new int[]{0};
                    int[] D = new int[]{0};
                    blockToUints16(FVector, A, B, C, D);

                    // CIPHER(KEY, I)
                    int[] A1 = new int[]{A[0]};
                    int[] B1 = new int[]{B[0]};
                    int[] C1 = new int[]{C[0]};
                    int[] D1 = new int[]{D[0]};
                    encryptBlock16(A1, B1, C1, D1);
                    uIntsToBlock16(A1[0], B1[0], C1[0], D1[0], block);
                    int k = -1;
                    int k1 = FBlockSize - 1;
                    if (k1 >= 0)
                        do {
                            k += 1;

                            // The plaintext must be written before MAC input is formed, because
                            // CCM authenticates plaintext. Each plaintext byte is XORed into the
                            // MAC state.
                            output[0][outputOffset + k] = (byte) ((byte) ((byte) ((input[inputOffset + k] & 0xff) ^ (block[k] & 0xff)) & 0xff));
                            block[k] = (byte) ((byte) ((output[0][outputOffset + k] & 0xff) ^ (FAEADY[k] & 0xff)) & 0xff);
                        } while (k1 > k);
                    inputOffset = inputOffset + FBlockSize;
                    outputOffset = outputOffset + FBlockSize;

                    int[] uint1 = new int[]{0};
                    int[] uint0 = new int[]{0};
                    int[] uint3 = new int[]{0};
                    int[] uint2 = new int[]{0};
                    blockToUints16(block, uint1, uint0, uint3, uint2);
                    int block3uint0 = uint1[0];
                    int block3uint1 = uint0[0];
                    int block3uint2 = uint3[0];
                    int block3uint3 = uint2[0];

                    // CIPHER(KEY, data block xor processed output)
                    int[] A2 = new int[]{block3uint0};
                    int[] B2 = new int[]{block3uint1};
                    int[] C2 = new int[]{block3uint2};
                    int[] D2 = new int[]{block3uint3};
                    encryptBlock16(A2, B2, C2, D2);
                    // The encrypted MAC state replaces FAEADY for the next block.
                    uIntsToBlock16(A2[0], B2[0], C2[0], D2[0], FAEADY);

                    // increase the counter
                    byte[][] ccm = new byte[][]{FVector};
                    byte[][] ccmOut = new byte[][]{FVector};
                    // Advance the CCM counter. The name suggests a 24-bit counter field, and it
                    // must happen after the keystream for this block is used.
                    SBCryptoProvBuiltInSym.ccmInc24(ccm, ccmOut);
                    FVector = ccmOut[0];
                } while (i1 > i);
        } else {
            int i = -1;
            int i1 = blocks - 1;
            if (i1 >= 0)
                do {
                    i += 1;
                    int k = -1;
                    int k1 = FBlockSize - 1;
                    if (k1 >= 0)
                        do {
                            k += 1;

                            block[k] = (byte) ((byte) ((input[inputOffset + k] & 0xff) ^ (FAEADY[k] & 0xff)) & 0xff);
                        } while (k1 > k);

                    int[] uint1 = new int[]{0};
                    int[] uint0 = new int[]{0};
                    int[] uint3 = new int[]{0};
                    int[] uint2 = new int[]{0};
                    blockToUints16(block, uint1, uint0, uint3, uint2);
                    int block3uint0 = uint1[0];
                    int block3uint1 = uint0[0];
                    int block3uint2 = uint3[0];
                    int block3uint3 = uint2[0];
                    inputOffset = inputOffset + FBlockSize;

                    // CIPHER(KEY, processed input)
                    int[] A2 = new int[]{block3uint0};
                    int[] B2 = new int[]{block3uint1};
                    int[] C2 = new int[]{block3uint2};
                    int[] D2 = new int[]{block3uint3};
                    encryptBlock16(A2, B2, C2, D2);
                    uIntsToBlock16(A2[0], B2[0], C2[0], D2[0], FAEADY);
                } while (i1 > i);
        }

        byte[][] releasedBlock = new byte[][]{block};
        SBUtils.releaseArray(releasedBlock);
    }

    public final void decrypt(byte[] input, int inputOffset, int size, byte[][] output, int outputOffset,
                              int[] outUsed) {
        // Only modes with ordinal 1 or 2 demand whole blocks. Other modes and stream ciphers
        // accept any length.
        if ((!getIsStreamCipher()) && (size % FBlockSize) != 0
                && ((FMode.fpcOrdinal() == 1)
                || (FMode.fpcOrdinal() == 2)))
            throw new EElSymmetricCryptoError(88100, "Invalid input block size");

        int outputSize = estimatedOutputSize(size, false);
        byte[] outputLength0 = output[0];
        // Size query: with an empty output buffer or outUsed 0, only the needed size is reported
        // and nothing is decrypted. It is never 0, so a caller can tell that a query was answered.
        if ((outputLength0 == null ? 0 : outputLength0.length) == 0 || outUsed[0] == 0) {
            if (outputSize != 0)
                outUsed[0] = outputSize;
            else
                outUsed[0] = 1;
        } else {
            if (outUsed[0] < outputSize)
                throw new EElSymmetricCryptoError(88080, "Buffer too small");

            // Each call is a complete one-shot operation: initialise, update, then finalise.
            initializeDecryption();
            int[] outputUsedUInt = new int[]{outUsed[0]};
            byte[][] local = new byte[][]{output[0]};
            decryptUpdate(input, inputOffset, size, local, outputOffset, outputUsedUInt);
            output[0] = local[0];
            outputSize = outputUsedUInt[0];
            // outUsed temporarily holds the remaining space, which becomes the limit passed to
            // finalizeDecryption.
            outUsed[0] -= outputSize;
            local = new byte[][]{output[0]};
            outputUsedUInt = new int[]{outUsed[0]};
            finalizeDecryption(local, outputOffset + outputSize, outputUsedUInt);
            output[0] = local[0];
            outUsed[0] = outputUsedUInt[0];
            // On return, outUsed is the total number of bytes written by the update and final
            // steps together.
            outUsed[0] = outUsed[0] + outputSize;
        }
    }
}
