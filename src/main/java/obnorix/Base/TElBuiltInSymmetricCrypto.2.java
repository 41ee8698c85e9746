package obnorix.Base;

import org.freepascal.rtl.FpcBaseProcVarType;
import org.freepascal.rtl.TObject;
import org.freepascal.rtl.system;

// Built-in implementation of symmetric cipher modes of operation.
public class TElBuiltInSymmetricCrypto extends TObject {
    protected int FBytesLeft;

    protected byte[] FNonce;

    protected byte[] FTail;

    protected byte[] FVector;

    protected TSBGCMContext FGCMCtx = new TSBGCMContext();

    protected TSBSymmetricCryptoProcessingFunction FInternalEncryptFunction = new TSBSymmetricCryptoProcessingFunction();

    protected TSBBuiltInSymmetricCryptoMode FMode;

    protected int FBlockSize;

    protected boolean FAssociatedData;

    protected TElCustomCryptoKey FKeyMaterial;

    protected TSBBuiltInSymmetricCryptoOperation FOperation;

    protected void initializeGCM() {
        byte[] xbuf = new byte[0];
        // GCM is defined only for 16-byte block ciphers. Any other block size is rejected before
        // any state is touched.
        if (FBlockSize != 16)
            throw new EElBuiltInCryptoProviderError(88076, "Invalid cipher mode of operation");
        try {
            FGCMCtx.H0 = 0L;
            FGCMCtx.H1 = 0L;
            FGCMCtx.Y0 = 0L;
            FGCMCtx.Y1 = 0L;
            // Encrypting the all-zero block produces the GHASH key H. encryptBlock works through
            // one-element arrays, so the results are copied back afterwards.
            long[] q = {FGCMCtx.H0};
            long[] r = {FGCMCtx.H1};
            encryptBlock(q, r);
            FGCMCtx.H0 = q[0];
            FGCMCtx.H1 = r[0];
            // H is byte-swapped after encryption, and ghashInit runs only after that, so it sees
            // the final H.
            FGCMCtx.H0 = SBUtils.swapInt64(FGCMCtx.H0);
            FGCMCtx.H1 = SBUtils.swapInt64(FGCMCtx.H1);
            ghashInit();
            if (FNonce == null || ((FNonce != null) ? FNonce.length : 0) != 12) {
                // Nonce other than 96 bits: the initial counter is the GHASH of the
                // zero-padded nonce followed by its length in bits
                int size = ((FNonce != null) ? FNonce.length : 0) + 15;
                // Rounds the nonce length up to a whole number of 16-byte blocks, e.g. a 20-byte
                // nonce gives 20+15=35, which becomes 32; an empty nonce gives 0.
                size = (size >>> 4) << 4;
                // One extra 16-byte block follows the padded nonce, and the nonce bit length is
                // written into its last bytes.
                xbuf = (byte[])system.fpc_setlength_dynarr_generic(xbuf, new byte[size + 16], false, true);
                SBBufferUtils.sbMove(FNonce, 0, xbuf, 0, (FNonce != null) ? FNonce.length : 0);
                int last = size + 15;
                if (last >= ((FNonce != null) ? FNonce.length : 0)) {
                    int index = ((FNonce != null) ? FNonce.length : 0) - 1;
                    do {
                        ++index;
                        xbuf[index] = 0;
                    } while (last > index);
                }
                int pos = ((xbuf != null) ? xbuf.length : 0) - 1;
                // Writes the nonce length in bits big-endian from the final byte backwards, e.g.
                // 20 bytes is 160 bits, so only the last byte becomes 0xA0. A length of 0 writes
                // nothing.
                for (int k = ((FNonce != null) ? FNonce.length : 0) << 3; k > 0; k = k >>> 8) {
                    xbuf[pos] = (byte)(k & 0xFF);
                    pos--;
                }
                // Feeds every 16-byte block of the padded buffer, the length block included, into
                // GHASH. The resulting Y0/Y1 becomes the initial counter.
                for (int u = 0; ((xbuf != null) ? xbuf.length : 0) - 1 > u; u += 16)
                    ghashUpdate(SBBufferUtils.cloneArray(xbuf, u, 16));
                FGCMCtx.Ctr0 = FGCMCtx.Y0;
                FGCMCtx.Ctr1 = FGCMCtx.Y1;
                // Y is cleared after being used as the counter, so associated data and ciphertext
                // start hashing from zero.
                FGCMCtx.Y0 = 0L;
                FGCMCtx.Y1 = 0L;
            } else {
                // 96-bit nonce: the initial counter is the nonce followed by 0x00000001
                FGCMCtx.Ctr0 = SBBufferUtils.getInt64FromByteArrayBE(FNonce, 0);
                // The nonce's last four bytes fill the upper half of Ctr1, and the low 32 bits are
                // set to 1. This keeps big-endian order, matching the read of the first eight
                // bytes.
                FGCMCtx.Ctr1 = ((long)(FNonce[9] & 0xFF) << 48 | (long)(FNonce[8] & 0xFF) << 56 | (long)(FNonce[10] & 0xFF) << 40 | (long)(FNonce[11] & 0xFF) << 32) | 0x1L;
            }
            // IV0..IV3 hold the counter as four byte-swapped 32-bit words.
            FGCMCtx.IV0 = SBUtils.swapUInt32((int)(FGCMCtx.Ctr0 >>> 32L));
            FGCMCtx.IV1 = SBUtils.swapUInt32((int)FGCMCtx.Ctr0);
            FGCMCtx.IV2 = SBUtils.swapUInt32((int)(FGCMCtx.Ctr1 >>> 32L));
            FGCMCtx.IV3 = SBUtils.swapUInt32((int)FGCMCtx.Ctr1);
            // Increments the last word in its big-endian sense (swap, add one, swap back), so the
            // first data block uses counter+1. Ctr0/Ctr1 still keep the initial counter value. The
            // addition wraps within 32 bits.
            FGCMCtx.IV3 = SBUtils.swapUInt32(SBUtils.swapUInt32(FGCMCtx.IV3) + 1);
            FGCMCtx.ASize = 0L;
            FGCMCtx.PSize = 0L;
            // Resets the length counters and marks that associated data may still be supplied
            // before any payload.
            FAssociatedData = true;
        } finally {
            // The scratch buffer is released on both the success path and the exception path.
            byte[][] temp = new byte[1][];
            system.fpc_initialize_array_dynarr(temp, 0);
            temp[0] = xbuf;
            SBUtils.releaseArray(temp);
            xbuf = temp[0];
        }
    }

    /**
     * Copies the IV from the key material, resets the tail buffer, expands the key, and selects
     * the block routine. The operation is recorded as encryption only if all of these steps
     * succeed.
     */
    public void initializeEncryption() {
        byte[] iv = FKeyMaterial.getIV();
        // FVector gets its own copy of the IV, because CBC overwrites FVector with the last cipher
        // block after each call. An absent IV leaves it empty.
        FVector = (byte[])system.fpc_setlength_dynarr_generic(FVector, new byte[(iv != null) ? iv.length : 0], false, true);
        if (((FVector != null) ? FVector.length : 0) > 0)
            SBBufferUtils.sbMove(FKeyMaterial.getIV(), 0, FVector, 0, (FVector != null) ? FVector.length : 0);
        FTail = new byte[0];
        // For modes 3 and 4, FBytesLeft starts at a full block, so the first byte forces a fresh
        // keystream block.
        if (FMode.fpcOrdinal() == 3 || FMode.fpcOrdinal() == 4)
            FBytesLeft = FBlockSize;
        expandKeyForEncryption();
        internalEncryptInit();
        FOperation = TSBBuiltInSymmetricCryptoOperation.coEncryption;
    }

    // Selects the block routine for the current mode and block size
    protected final void internalEncryptInit() {
        try {
            // Stream ciphers need no mode routine, so nothing is selected for them.
            if (!getIsStreamCipher()) {
                if (FMode.fpcOrdinal() == 1 && FBlockSize == 8) {
                    FpcBaseProcVarType public_var;
                    (public_var = new TSBSymmetricCryptoProcessingFunction(this, "internalEncryptECB8", new Class[] { Class.forName("[B"), Integer.TYPE, Class.forName("[[B"), Integer.TYPE, Integer.TYPE })).fpcDeepCopy(FInternalEncryptFunction);
                } else if (FMode.fpcOrdinal() == 1 && FBlockSize == 16) {
                    FpcBaseProcVarType public_var;
                    (public_var = new TSBSymmetricCryptoProcessingFunction(this, "internalEncryptECB16", new Class[] { Class.forName("[B"), Integer.TYPE, Class.forName("[[B"), Integer.TYPE, Integer.TYPE })).fpcDeepCopy(FInternalEncryptFunction);
                } else if (FMode.fpcOrdinal() == 2 && FBlockSize == 8) {
                    FpcBaseProcVarType public_var;
                    (public_var = new TSBSymmetricCryptoProcessingFunction(this, "internalEncryptCBC8", new Class[] { Class.forName("[B"), Integer.TYPE, Class.forName("[[B"), Integer.TYPE, Integer.TYPE })).fpcDeepCopy(FInternalEncryptFunction);
                } else if (FMode.fpcOrdinal() == 2 && FBlockSize == 16) {
                    FpcBaseProcVarType public_var;
                    (public_var = new TSBSymmetricCryptoProcessingFunction(this, "internalEncryptCBC16", new Class[] { Class.forName("[B"), Integer.TYPE, Class.forName("[[B"), Integer.TYPE, Integer.TYPE })).fpcDeepCopy(FInternalEncryptFunction);
                } else if (FMode.fpcOrdinal() == 3 && FBlockSize == 8) {
                    FpcBaseProcVarType public_var;
                    (public_var = new TSBSymmetricCryptoProcessingFunction(this, "internalEncryptCTR8", new Class[] { Class.forName("[B"), Integer.TYPE, Class.forName("[[B"), Integer.TYPE, Integer.TYPE })).fpcDeepCopy(FInternalEncryptFunction);
                } else if (FMode.fpcOrdinal() == 3 && FBlockSize == 16) {
                    FpcBaseProcVarType public_var;
                    (public_var = new TSBSymmetricCryptoProcessingFunction(this, "internalEncryptCTR16", new Class[] { Class.forName("[B"), Integer.TYPE, Class.forName("[[B"), Integer.TYPE, Integer.TYPE })).fpcDeepCopy(FInternalEncryptFunction);
                } else if (FMode.fpcOrdinal() == 4 && FBlockSize == 8) {
                    FpcBaseProcVarType public_var;
                    (public_var = new TSBSymmetricCryptoProcessingFunction(this, "internalEncryptCFB88", new Class[] { Class.forName("[B"), Integer.TYPE, Class.forName("[[B"), Integer.TYPE, Integer.TYPE })).fpcDeepCopy(FInternalEncryptFunction);
                } else if (FMode.fpcOrdinal() == 4 && FBlockSize == 16) {
                    FpcBaseProcVarType public_var;
                    (public_var = new TSBSymmetricCryptoProcessingFunction(this, "internalEncryptCFB816", new Class[] { Class.forName("[B"), Integer.TYPE, Class.forName("[[B"), Integer.TYPE, Integer.TYPE })).fpcDeepCopy(FInternalEncryptFunction);
                } else if (FMode.fpcOrdinal() == 6 && FBlockSize == 16) {
                    FpcBaseProcVarType public_var;
                    (public_var = new TSBSymmetricCryptoProcessingFunction(this, "internalEncryptGCM", new Class[] { Class.forName("[B"), Integer.TYPE, Class.forName("[[B"), Integer.TYPE, Integer.TYPE })).fpcDeepCopy(FInternalEncryptFunction);
                    // For GCM the hash key and counters are set up here, right after the routine
                    // is chosen, so a later block size error surfaces during init.
                    initializeGCM();
                } else if (FMode.fpcOrdinal() == 5) {
                    FpcBaseProcVarType public_var;
                    (public_var = new TSBSymmetricCryptoProcessingFunction(this, "internalEncryptCCM", new Class[] { Class.forName("[B"), Integer.TYPE, Class.forName("[[B"), Integer.TYPE, Integer.TYPE })).fpcDeepCopy(FInternalEncryptFunction);
                    initializeCCM();
                } else if (FMode.fpcOrdinal() != 7) {
                    throw new EElSymmetricCryptoError(88076, "Invalid cipher mode of operation");
                }
            }
        } catch (Throwable thrown) {
            // All failures, including the reflective lookup of a method by name, leave through
            // rethrow$. Renaming any of the named methods breaks this lookup at run time.
            throw rethrow$(thrown);
        }
    }

    /**
     * Encrypts cbSize/FBlockSize whole 8-byte blocks. Any remainder below a block is ignored, and
     * a cbSize smaller than a block does nothing. Each block is read as two little-endian words
     * and written back the same way. The result goes into ppbCipher[0], which must have room from
     * cbStart onwards.
     */
    protected void internalEncryptECB8(byte[] plain, int pbStart, byte[][] ppbCipher, int cbStart, int cbSize) {
        int j = 0, j1 = cbSize / FBlockSize - 1;
        if (j1 >= j)
            do {
                int[] apStart = new int[1];
                apStart[0] = 0;
                // Assembles bytes 0..3 as a little-endian word. The OR order does not matter.
                apStart[0] = apStart[0] | (plain[pbStart + 1] & 0xFF) << 8;
                apStart[0] = apStart[0] | plain[pbStart] & 0xFF;
                apStart[0] = apStart[0] | (plain[pbStart + 2] & 0xFF) << 16;
                apStart[0] = apStart[0] | (plain[pbStart + 3] & 0xFF) << 24;
                int[] bpStart = new int[1];
                bpStart[0] = 0;
                bpStart[0] = bpStart[0] | (plain[pbStart + 5] & 0xFF) << 8;
                bpStart[0] = bpStart[0] | plain[pbStart + 4] & 0xFF;
                bpStart[0] = bpStart[0] | (plain[pbStart + 6] & 0xFF) << 16;
                bpStart[0] = bpStart[0] | (plain[pbStart + 7] & 0xFF) << 24;
                pbStart += 8;
                encryptBlock8(apStart, bpStart);
                int word0 = apStart[0];
                int word1 = bpStart[0];
                ((byte[])ppbCipher[0])[cbStart] = (byte)(word0 & 0xFF);
                int blockStart = cbStart;
                ++cbStart;
                ((byte[])ppbCipher[0])[cbStart] = (byte)(word0 >>> 8 & 0xFF);
                ((byte[])ppbCipher[0])[cbStart + 1] = (byte)(word0 >>> 16 & 0xFF);
                ((byte[])ppbCipher[0])[cbStart + 2] = (byte)(word0 >>> 24 & 0xFF);
                // Moves cbStart to the second word of the block regardless of the earlier
                // increment.
                cbStart = blockStart + 4;
                ((byte[])ppbCipher[0])[cbStart] = (byte)(word1 & 0xFF);
                ((byte[])ppbCipher[0])[cbStart + 1] = (byte)(word1 >>> 8 & 0xFF);
                ((byte[])ppbCipher[0])[cbStart + 2] = (byte)(word1 >>> 16 & 0xFF);
                ((byte[])ppbCipher[0])[cbStart + 3] = (byte)(word1 >>> 24 & 0xFF);
                cbStart += 4;
                j++;
            } while (j1 >= j);
    }

    /**
     * Same as the 8-byte ECB routine, but with four little-endian words per 16-byte block.
     */
    protected void internalEncryptECB16(byte[] plain, int pbStart, byte[][] ppbCipher, int cbStart, int cbSize) {
        int j = 0, j1 = cbSize / FBlockSize - 1;
        if (j1 >= j)
            do {
                int[] apStart = new int[1];
                apStart[0] = 0;
                apStart[0] = apStart[0] | (plain[pbStart + 1] & 0xFF) << 8;
                apStart[0] = apStart[0] | plain[pbStart] & 0xFF;
                apStart[0] = apStart[0] | (plain[pbStart + 2] & 0xFF) << 16;
                apStart[0] = apStart[0] | (plain[pbStart + 3] & 0xFF) << 24;
                int[] bpStart = new int[1];
                bpStart[0] = 0;
                bpStart[0] = bpStart[0] | (plain[pbStart + 5] & 0xFF) << 8;
                bpStart[0] = bpStart[0] | plain[pbStart + 4] & 0xFF;
                bpStart[0] = bpStart[0] | (plain[pbStart + 6] & 0xFF) << 16;
                bpStart[0] = bpStart[0] | (plain[pbStart + 7] & 0xFF) << 24;
                int[] pCipher0 = new int[1];
                pCipher0[0] = 0;
                pCipher0[0] = pCipher0[0] | (plain[pbStart + 9] & 0xFF) << 8;
                pCipher0[0] = pCipher0[0] | plain[pbStart + 8] & 0xFF;
                pCipher0[0] = pCipher0[0] | (plain[pbStart + 10] & 0xFF) << 16;
                pCipher0[0] = pCipher0[0] | (plain[pbStart + 11] & 0xFF) << 24;
                int[] pCipher1 = new int[1];
                pCipher1[0] = 0;
                pCipher1[0] = pCipher1[0] | (plain[pbStart + 13] & 0xFF) << 8;
                pCipher1[0] = pCipher1[0] | plain[pbStart + 12] & 0xFF;
                pCipher1[0] = pCipher1[0] | (plain[pbStart + 14] & 0xFF) << 16;
                pCipher1[0] = pCipher1[0] | (plain[pbStart + 15] & 0xFF) << 24;
                pbStart += 16;
                encryptBlock16(apStart, bpStart, pCipher0, pCipher1);
                int word0 = apStart[0];
                int word1 = bpStart[0];
                int word2 = pCipher0[0];
                int pCipher3 = pCipher1[0];
                ((byte[])ppbCipher[0])[cbStart] = (byte)(word0 & 0xFF);
                int blockStart = cbStart;
                ++cbStart;
                ((byte[])ppbCipher[0])[cbStart] = (byte)(word0 >>> 8 & 0xFF);
                ((byte[])ppbCipher[0])[cbStart + 1] = (byte)(word0 >>> 16 & 0xFF);
                ((byte[])ppbCipher[0])[cbStart + 2] = (byte)(word0 >>> 24 & 0xFF);
                cbStart = blockStart + 4;
                ((byte[])ppbCipher[0])[cbStart] = (byte)(word1 & 0xFF);
                ((byte[])ppbCipher[0])[cbStart + 1] = (byte)(word1 >>> 8 & 0xFF);
                ((byte[])ppbCipher[0])[cbStart + 2] = (byte)(word1 >>> 16 & 0xFF);
                ((byte[])ppbCipher[0])[cbStart + 3] = (byte)(word1 >>> 24 & 0xFF);
                ((byte[])ppbCipher[0])[cbStart + 4] = (byte)(word2 & 0xFF);
                cbStart += 4;
                ((byte[])ppbCipher[0])[cbStart + 1] = (byte)(word2 >>> 8 & 0xFF);
                ((byte[])ppbCipher[0])[cbStart + 2] = (byte)(word2 >>> 16 & 0xFF);
                ((byte[])ppbCipher[0])[cbStart + 3] = (byte)(word2 >>> 24 & 0xFF);
                cbStart += 4;
                ((byte[])ppbCipher[0])[cbStart] = (byte)(pCipher3 & 0xFF);
                ((byte[])ppbCipher[0])[cbStart + 1] = (byte)(pCipher3 >>> 8 & 0xFF);
                ((byte[])ppbCipher[0])[cbStart + 2] = (byte)(pCipher3 >>> 16 & 0xFF);
                ((byte[])ppbCipher[0])[cbStart + 3] = (byte)(pCipher3 >>> 24 & 0xFF);
                cbStart += 4;
                j++;
            } while (j1 >= j);
    }

    /**
     * CBC needs an IV of exactly one block. Each plaintext block is XORed into the previous cipher
     * block before encryption.
     */
    protected void internalEncryptCBC8(byte[] plain, int pbStart, byte[][] pCipher, int cbStart, int cbSize) {
        if (((FVector != null) ? FVector.length : 0) != FBlockSize)
            throw new EElSymmetricCryptoError(88070, "Invalid key material");
        int blocks = cbSize / FBlockSize, j = 0, j1 = blocks - 1;
        int[] w1 = new int[1];
        int[] w2 = new int[1];
        blockToUInts8(FVector, w1, w2);
        int uv1 = w1[0];
        int uv2 = w2[0];
        // With zero whole blocks, FVector is rewritten unchanged.
        if (j1 >= j)
            do {
                int[] apStart = new int[1];
                apStart[0] = uv1;
                apStart[0] = apStart[0] ^ (plain[pbStart + 1] & 0xFF) << 8;
                apStart[0] = apStart[0] ^ plain[pbStart] & 0xFF;
                apStart[0] = apStart[0] ^ (plain[pbStart + 2] & 0xFF) << 16;
                apStart[0] = apStart[0] ^ (plain[pbStart + 3] & 0xFF) << 24;
                int[] pv2 = new int[1];
                pv2[0] = uv2;
                pv2[0] = pv2[0] ^ (plain[pbStart + 5] & 0xFF) << 8;
                pv2[0] = pv2[0] ^ plain[pbStart + 4] & 0xFF;
                pv2[0] = pv2[0] ^ (plain[pbStart + 6] & 0xFF) << 16;
                pv2[0] = pv2[0] ^ (plain[pbStart + 7] & 0xFF) << 24;
                pbStart += 8;
                encryptBlock8(apStart, pv2);
                uv1 = apStart[0];
                uv2 = pv2[0];
                ((byte[])pCipher[0])[cbStart] = (byte)(uv1 & 0xFF);
                int blockStart = cbStart;
                ++cbStart;
                ((byte[])pCipher[0])[cbStart] = (byte)(uv1 >>> 8 & 0xFF);
                ((byte[])pCipher[0])[cbStart + 1] = (byte)(uv1 >>> 16 & 0xFF);
                ((byte[])pCipher[0])[cbStart + 2] = (byte)(uv1 >>> 24 & 0xFF);
                cbStart = blockStart + 4;
                ((byte[])pCipher[0])[cbStart] = (byte)(uv2 & 0xFF);
                ((byte[])pCipher[0])[cbStart + 1] = (byte)(uv2 >>> 8 & 0xFF);
                ((byte[])pCipher[0])[cbStart + 2] = (byte)(uv2 >>> 16 & 0xFF);
                ((byte[])pCipher[0])[cbStart + 3] = (byte)(uv2 >>> 24 & 0xFF);
                cbStart += 4;
                j++;
            } while (j1 >= j);
        // Saves the last cipher block as the chaining vector, so the next call continues the same
        // CBC stream.
        uIntsToBlock8(uv1, uv2, FVector);
    }

    /**
     * 16-byte CBC works like the 8-byte version, with four words per block. The chaining state is
     * kept in uv1..uv4 between blocks.
     */
    protected void internalEncryptCBC16(byte[] plain, int pbStart, byte[][] pCipher, int cbStart, int cbSize) {
        if (((FVector != null) ? FVector.length : 0) != FBlockSize)
            throw new EElSymmetricCryptoError(88070, "Invalid key material");
        int blocks = cbSize / FBlockSize, j = 0, j1 = blocks - 1;
        int[] w1 = new int[1];
        int[] w2 = new int[1];
        int[] w3 = new int[1];
        int[] w4 = new int[1];
        blockToUints16(FVector, w1, w2, w3, w4);
        int uv1 = w1[0];
        int uv2 = w2[0];
        int uv3 = w3[0];
        int uv4 = w4[0];
        if (j1 >= j)
            do {
                int[] apStart = new int[1];
                apStart[0] = uv1;
                apStart[0] = apStart[0] ^ (plain[pbStart + 1] & 0xFF) << 8;
                apStart[0] = apStart[0] ^ plain[pbStart] & 0xFF;
                apStart[0] = apStart[0] ^ (plain[pbStart + 2] & 0xFF) << 16;
                apStart[0] = apStart[0] ^ (plain[pbStart + 3] & 0xFF) << 24;
                int[] pv2 = new int[1];
                pv2[0] = uv2;
                pv2[0] = pv2[0] ^ (plain[pbStart + 5] & 0xFF) << 8;
                pv2[0] = pv2[0] ^ plain[pbStart + 4] & 0xFF;
                pv2[0] = pv2[0] ^ (plain[pbStart + 6] & 0xFF) << 16;
                pv2[0] = pv2[0] ^ (plain[pbStart + 7] & 0xFF) << 24;
                int[] pv3 = new int[1];
                pv3[0] = uv3;
                pv3[0] = pv3[0] ^ (plain[pbStart + 9] & 0xFF) << 8;
                pv3[0] = pv3[0] ^ plain[pbStart + 8] & 0xFF;
                pv3[0] = pv3[0] ^ (plain[pbStart + 10] & 0xFF) << 16;
                pv3[0] = pv3[0] ^ (plain[pbStart + 11] & 0xFF) << 24;
                int[] pv4 = new int[1];
                pv4[0] = uv4;
                pv4[0] = pv4[0] ^ (plain[pbStart + 13] & 0xFF) << 8;
                pv4[0] = pv4[0] ^ plain[pbStart + 12] & 0xFF;
                pv4[0] = pv4[0] ^ (plain[pbStart + 14] & 0xFF) << 16;
                pv4[0] = pv4[0] ^ (plain[pbStart + 15] & 0xFF) << 24;
                pbStart += 16;
                encryptBlock16(apStart, pv2, pv3, pv4);
                uv1 = apStart[0];
                uv2 = pv2[0];
                uv3 = pv3[0];
                uv4 = pv4[0];
                ((byte[])pCipher[0])[cbStart] = (byte)(uv1 & 0xFF);
                int blockStart = cbStart;
                ++cbStart;
                ((byte[])pCipher[0])[cbStart] = (byte)(uv1 >>> 8 & 0xFF);
                ((byte[])pCipher[0])[cbStart + 1] = (byte)(uv1 >>> 16 & 0xFF);
                ((byte[])pCipher[0])[cbStart + 2] = (byte)(uv1 >>> 24 & 0xFF);
                cbStart = blockStart + 4;
                ((byte[])pCipher[0])[cbStart] = (byte)(uv2 & 0xFF);
                ((byte[])pCipher[0])[cbStart + 1] = (byte)(uv2 >>> 8 & 0xFF);
                ((byte[])pCipher[0])[cbStart + 2] = (byte)(uv2 >>> 16 & 0xFF);
                ((byte[])pCipher[0])[cbStart + 3] = (byte)(uv2 >>> 24 & 0xFF);
                // Offsets are taken from the block start, so each word lands at +0, +4, +8 and
                // +12.
                cbStart = blockStart + 8;
                ((byte[])pCipher[0])[cbStart] = (byte)(uv3 & 0xFF);
                ((byte[])pCipher[0])[cbStart + 1] = (byte)(uv3 >>> 8 & 0xFF);
                ((byte[])pCipher[0])[cbStart + 2] = (byte)(uv3 >>> 16 & 0xFF);
                ((byte[])pCipher[0])[cbStart + 3] = (byte)(uv3 >>> 24 & 0xFF);
                cbStart = blockStart + 12;
                ((byte[])pCipher[0])[cbStart] = (byte)(uv4 & 0xFF);
                ((byte[])pCipher[0])[cbStart + 1] = (byte)(uv4 >>> 8 & 0xFF);
                ((byte[])pCipher[0])[cbStart + 2] = (byte)(uv4 >>> 16 & 0xFF);
                ((byte[])pCipher[0])[cbStart + 3] = (byte)(uv4 >>> 24 & 0xFF);
                cbStart += 4;
                j++;
            } while (j1 >= j);
        // Saves the final cipher block, or the unchanged IV when no whole block was processed, for
        // the next call.
        uIntsToBlock16(uv1, uv2, uv3, uv4, FVector);
    }
}
