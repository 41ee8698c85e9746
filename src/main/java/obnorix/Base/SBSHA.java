/*
 * Computes SHA-1 digests, either in one call or incrementally through a TSHA1Context. For
 * incremental use, call initializeSHA1, then any number of hashSHA1 updates, then finalizeSHA1.
 * The one-shot hashSHA1 overloads run exactly that sequence. Updates keep partial input in
 * Context.Buffer and pass each full 64-byte block to processBlockSHA1, which folds it into the
 * five chaining words A to E. finalizeSHA1 appends padding and the bit length, compresses the last
 * one or two blocks and returns the words with their bytes swapped; internalSHA1 is a separate
 * compression over a caller-supplied 80-word schedule.
 */
package obnorix.Base;

import org.freepascal.rtl.system;

public final class SBSHA
{

    /**
     * Compresses one 64-byte block starting at SourceOffset into Context.A to E. Context.LChunk
     * serves as the 80-word message schedule and is overwritten on every call, so Source needs at
     * least 64 bytes from SourceOffset.
     */
    static final void processBlockSHA1(byte[] Source, int SourceOffset, TSHA1Context Context)
    {
        int A = 0, B = 0, C = 0, D = 0, E = 0, Temp = 0;


        A = Context.A;
        B = Context.B;
        C = Context.C;
        D = Context.D;
        E = Context.E;

		// Reads the block as 16 big-endian words: bytes 4i to 4i+3 become word i, with the first
		// byte in the high bits.
		for (int i = 0; i< 16; i++)
            Context.LChunk[i] = (Source[(i << 2) + SourceOffset] & 0xFF) << 24 ^ (Source[(i << 2) + 1 + SourceOffset] & 0xFF) << 16 ^ (Source[(i << 2) + 2 + SourceOffset] & 0xFF) << 8 ^ (Source[(i << 2) + 3 + SourceOffset] & 0xFF);


		// Extends the schedule to 80 words; each new word is the XOR of four earlier words,
		// rotated left by one.
		for (int i = 16; i< 80; i++)
        {
            Temp = (Context.LChunk[i - 3] ^ Context.LChunk[i - 8] ^ Context.LChunk[i - 14] ^ Context.LChunk[i - 16]);
            Context.LChunk[i] = (Temp << 1) | (Temp >>> 31);
        }


		// Runs four groups of 20 rounds, each with its own boolean function and additive constant;
		// each round rotates A left by 5, rotates B left by 30 into C and shifts the other words
		// down one place.
		for (int i = 0; i< 20; i++)
        {
            Temp = ((A << 5) | (A >>> 27)) + ((~B & D ) | (B & C)) + E + Context.LChunk[i] + 1518500249;
            E = D;
            D = C;
            C = (B << 30) | (B >>> 2);
            B = A;
            A = Temp;
        }

		for (int i = 0; i< 20; i++)
        {
            Temp = ((A << 5) | (A >>> 27)) + (B ^ C ^ D) + E + Context.LChunk[20 + i] + 1859775393;
            E = D;
            D = C;
            C = (B << 30) | (B >>> 2);
            B = A;
            A = Temp;
        }

		for (int i = 0; i< 20; i++)
        {
            Temp = ((A << 5) | (A >>> 27)) + ((B & C) | (B & D) | (C & D)) + E + Context.LChunk[40 + i] - 1894007588;
            E = D;
            D = C;
            C = (B << 30) | (B >>> 2);
            B = A;
            A = Temp;
        }

		for (int i = 0; i< 20; i++)
        {
            Temp = ((A << 5) | (A >>> 27)) + (B ^ C ^ D) + E + Context.LChunk[60 + i] - 899497514;
            E = D;
            D = C;
            C = (B << 30) | (B >>> 2);
            B = A;
            A = Temp;
        }
        // Adds the working values back into the chaining words, so each block builds on the result
        // of the blocks before it.
        Context.A += A;
        Context.B += B;
        Context.C += C;
        Context.D += D;
        Context.E += E;
    }


    /**
     * Key must already hold 80 expanded schedule words, indices 0 to 79. Element 0 of each of A to
     * E is both the input state and the output, and it is updated in place.
     */
    public static final void internalSHA1(int[] Key, int[] A, int[] B, int[] C, int[] D, int[] E)
    {
        int AA = A[0], BB = B[0], CC = C[0], DD = D[0], EE = E[0], Temp = 0;

		for (int J = 0; J<= 19; J++)
        {
            Temp = ((A[0] << 5) | (A[0] >>> 27)) + E[0] + Key[J] + ((B[0] & C[0]) | (~B[0] & D[0])) + 1518500249;
            E[0] = D[0];
            D[0] = C[0];
            C[0] = (B[0] << 30) | (B[0] >>> 2);
            B[0] = A[0];
            A[0] = Temp;
        }

		for (int J = 20; J<= 39; J++)
        {
            Temp = ((A[0] << 5) | (A[0] >>> 27)) + E[0] + Key[J] + (C[0] ^ B[0] ^ D[0]) + 1859775393;
            E[0] = D[0];
            D[0] = C[0];
            C[0] = (B[0] << 30) | (B[0] >>> 2);
            B[0] = A[0];
            A[0] = Temp;
        }

		for (int J = 40; J<= 59; J++)
        {
            Temp = ((A[0] << 5) | (A[0] >>> 27)) + E[0] + Key[J] + ((C[0] & B[0]) | (B[0] & D[0]) | (C[0] & D[0])) - 1894007588;
            E[0] = D[0];
            D[0] = C[0];
            C[0] = (B[0] << 30) | (B[0] >>> 2);
            B[0] = A[0];
            A[0] = Temp;
        }

		for (int J = 60; J<= 79; J++)
        {
            Temp = ((A[0] << 5) | (A[0] >>> 27)) + E[0] + Key[J] + (C[0] ^ B[0] ^ D[0]) - 899497514;
            E[0] = D[0];
            D[0] = C[0];
            C[0] = (B[0] << 30) | (B[0] >>> 2);
            B[0] = A[0];
            A[0] = Temp;
        }
        // AA to EE keep the starting state so it can be added back once all 80 rounds are done.
        A[0] += AA;
        B[0] += BB;
        C[0] += CC;
        D[0] += DD;
        E[0] += EE;
    }


    public static final TMessageDigest160 hashSHA1(byte[] Data, int DataLen)
    {
        TMessageDigest160 result = new TMessageDigest160();
        TSHA1Context Context = new TSHA1Context();
        initializeSHA1(Context);
        hashSHA1(Context, Data, DataLen);
        finalizeSHA1(Context).fpcDeepCopy(result);
        return result;
    }


    public static final TMessageDigest160 hashSHA1(byte[] Data)
    {
        TMessageDigest160 result = new TMessageDigest160();
        // A null array is hashed as empty input.
        hashSHA1(Data, Data!=null?Data.length:0).fpcDeepCopy(result);
        return result;
    }


    public static final void initializeSHA1(TSHA1Context Context)
    {
        Context.Size = 0L;
        SBBufferUtils.zeroBytes(Context.Buffer);
        Context.BufSize = 0;
        // Standard SHA-1 initial chaining values.
        Context.A = 0x67452301;
        Context.B = 0xefcdab89;
        Context.C = 0x98badcfe;
        Context.D = 0x10325476;
        Context.E = 0xc3d2e1f0;
    }


    public static final void hashSHA1(TSHA1Context Context, byte[] Data, int DataLen)
    {
        hashSHA1(Context, Data, 0, DataLen);
    }


    public static final void hashSHA1(TSHA1Context Context, byte[] Data, int DataOffset, int DataLen)
    {
        int Copied = 0;

        // Empty input changes nothing, including Size.
        if (DataLen == 0) return;
        // Size counts bytes. The mask reads DataLen as an unsigned value.
        Context.Size += (long)DataLen & 0xFFFFFFFFL;

		// For example, with 10 bytes buffered and 100 new bytes, 54 bytes fill the buffer and that
		// block is processed. No full block remains in the other 46 bytes, so they become the new
		// buffer contents.
		if (Context.BufSize > 0)
        {
            // lengths are compared as unsigned values
            if (Integer.compareUnsigned(DataLen, 64 - Context.BufSize) < 0)
            {
                SBBufferUtils.sbMove(Data, DataOffset, Context.Buffer, Context.BufSize, DataLen);
                Context.BufSize += DataLen;
                return;
            }

            // Copied is the room left in the buffer, which is always less than 64 here.
            Copied = 64 - Context.BufSize;
            SBBufferUtils.sbMove(Data, DataOffset, Context.Buffer, Context.BufSize, Copied);
            DataOffset += Copied;
            DataLen -= Copied;

            processBlockSHA1(Context.Buffer, 0, Context);
            Context.BufSize = 0;
        }

        int i = 0;
		// i is the offset within the remaining data, relative to DataOffset. After the loop it
		// points at the leftover tail of fewer than 64 bytes.
		for (; Integer.compareUnsigned(DataLen, 64) >= 0; i += 64, DataLen -= 64)
            processBlockSHA1(Data, i + DataOffset, Context);

		if (DataLen != 0)
        {
            SBBufferUtils.sbMove(Data, i + DataOffset, Context.Buffer, 0, DataLen);
            Context.BufSize = DataLen;
        }
    }


    public static final void hashSHA1(TSHA1Context Context, byte[] Data)
    {
        hashSHA1(Context, Data, Data!=null?Data.length:0);
    }

    
    public static final TMessageDigest160 finalizeSHA1(TSHA1Context Context)
    {
        TMessageDigest160 result = new TMessageDigest160();

        // Two blocks of space, because the padding and the 8-byte length can spill into a second
        // block.
        byte[] LBuffer = (byte[]) system.fpc_setlength_dynarr_generic(new byte[0], new byte[128], false, true);
        SBBufferUtils.zeroBytes(LBuffer);
        long LSize = 0;
        int LPresize = 0, LExtrasize = 0;


        // The length is stored in bits, so the byte count is multiplied by 8.
        LSize = Context.Size << 3;
        LPresize = 56 - Context.BufSize;

		// The bit length must end a block. With 20 bytes buffered, it goes at offsets 56 to 63 and
		// one block is used. With 60 bytes buffered, there is no room before offset 56, so it goes
		// at offsets 120 to 127 and two blocks are used.
		if (0 < LPresize)
            LExtrasize = 56 - Context.BufSize;
        else
            LExtrasize = 120 - Context.BufSize;

		if (Context.BufSize > 0)
            SBBufferUtils.sbMove(Context.Buffer, 0, LBuffer, 0, Context.BufSize);

		// Bit length, big-endian
		LBuffer[Context.BufSize + LExtrasize] = (byte)((LSize >>> 32) >>> 24);
        LBuffer[Context.BufSize + LExtrasize + 1] = (byte)((LSize >>> 32) >>> 16);
        LBuffer[Context.BufSize + LExtrasize + 2] = (byte)((LSize >>> 32) >>> 8);
        LBuffer[Context.BufSize + LExtrasize + 3] = (byte)(LSize >>> 32);
        LBuffer[Context.BufSize + LExtrasize + 4] = (byte)(LSize >>> 24);
        LBuffer[Context.BufSize + LExtrasize + 5] = (byte)(LSize >>> 16);
        LBuffer[Context.BufSize + LExtrasize + 6] = (byte)(LSize >>> 8);
        LBuffer[Context.BufSize + LExtrasize + 7] = (byte)LSize;

		// Padding
		LBuffer[Context.BufSize] = (byte)0x80;
        processBlockSHA1(LBuffer, 0, Context);
        // Recomputed as the total padded length, 64 or 128, to decide whether the second block is
        // needed.
        LPresize = LExtrasize + Context.BufSize + 8;

		if (LPresize > 64)
            processBlockSHA1(LBuffer, 64, Context);

		// Swap byte order of each state word
		result.A = (Context.A & 0xFF000000) >>> 24 | (Context.A & 0x00FF0000) >>> 8 | (Context.A & 0x0000FF00) << 8 | (Context.A & 0x000000FF) << 24;
        result.B = (Context.B & 0xFF000000) >>> 24 | (Context.B & 0x00FF0000) >>> 8 | (Context.B & 0x0000FF00) << 8 | (Context.B & 0x000000FF) << 24;
        result.C = (Context.C & 0xFF000000) >>> 24 | (Context.C & 0x00FF0000) >>> 8 | (Context.C & 0x0000FF00) << 8 | (Context.C & 0x000000FF) << 24;
        result.D = (Context.D & 0xFF000000) >>> 24 | (Context.D & 0x00FF0000) >>> 8 | (Context.D & 0x0000FF00) << 8 | (Context.D & 0x000000FF) << 24;
        result.E = (Context.E & 0xFF000000) >>> 24 | (Context.E & 0x00FF0000) >>> 8 | (Context.E & 0x0000FF00) << 8 | (Context.E & 0x000000FF) << 24;

        // Context is not reset; call initializeSHA1 before hashing new data with it.
        return result;
    }
}
