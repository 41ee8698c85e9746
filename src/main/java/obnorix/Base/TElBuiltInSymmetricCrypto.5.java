package obnorix.Base;

import org.freepascal.rtl.TObject;
import org.freepascal.rtl.system;

// Built-in block/stream cipher engine: finishing encryption and preparing decryption.
public class TElBuiltInSymmetricCrypto extends TObject {
    protected TSBGCMContext FGCMCtx = new TSBGCMContext();
    protected TSBSymmetricCryptoProcessingFunction FInternalEncryptFunction = new TSBSymmetricCryptoProcessingFunction();
    protected TSBSymmetricCryptoProcessingFunction FInternalDecryptFunction = new TSBSymmetricCryptoProcessingFunction();
    protected TSBBuiltInSymmetricCryptoOperation FOperation;
    protected TSBBuiltInSymmetricCryptoMode FMode;
    protected TSBBuiltInSymmetricCipherPadding FPadding;
    protected int FBlockSize;
    protected byte[] FVector;
    protected boolean FAssociatedData;
    protected int FBytesLeft;
    protected long FAssociatedDataSize;
    protected long FPayloadSize;
    protected long FAEADASize;
    protected long FAEADPSize;
    protected int FTagSize;
    protected byte[] FAEADY;
    protected byte[] FAEADCtr0;
    protected TElCustomCryptoKey FKeyMaterial;
    protected byte[] FTail;
    protected byte[] FPadBytes;

    /**
     * Ends an encryption pass and writes the final bytes at outOffset. If output is empty or
     * outLength[0] is 0, nothing is written and outLength[0] is set to the size needed instead.
     * Every path that produces output resets FOperation to coNone.
     */
    public void finalizeEncryption(byte[][] output, int outOffset, int[] outLength) {
        try {
            byte[] block = new byte[0];
            int xorIndex;
            byte[] tag = new byte[0];
            int tailOffset;
            try {
                SBUtils.emptyArray();
                if (getIsStreamCipher()) {
                    outLength[0] = 0;
                    return;
                }
                // Modes 3 and 4 have no final block, so any buffered tail is dropped and nothing
                // is written.
                if (FMode.fpcOrdinal() == 3 || FMode.fpcOrdinal() == 4) {
                    FTail = new byte[0];
                    outLength[0] = 0;
                    return;
                }
                // Mode 6 (used only with 16-byte blocks) emits the pending tail, XORed with one
                // more keystream block, followed by FTagSize tag bytes.
                if (FMode.fpcOrdinal() == 6) {
                    // Size query: the tag is always needed, and the tail counts only when payload
                    // is being processed (not associated data). With 5 tail bytes and a 16-byte
                    // tag the answer is 21.
                    tailOffset = FTagSize;
                    if (!FAssociatedData) {
                        tailOffset += FTail != null ? FTail.length : 0;
                    }
                    if ((output[0] != null ? output[0].length : 0) == 0 || outLength[0] == 0) {
                        if (tailOffset != 0) {
                            outLength[0] = tailOffset;
                            return;
                        } else {
                            // Reports 1 rather than 0 when nothing is needed, so a zero answer is
                            // never given to a size query.
                            outLength[0] = 1;
                            return;
                        }
                    }
                    if ((FTail != null ? FTail.length : 0) <= 0) {
                        tailOffset = 0;
                    } else {
                        tailOffset = FTail != null ? FTail.length : 0;
                        FTail = (byte[]) system.fpc_setlength_dynarr_generic(FTail, new byte[16], false, true);
                        block = (byte[]) system.fpc_setlength_dynarr_generic(block, new byte[16], false, true);
                        // Zero-pads the tail to 16 bytes so it can be hashed as a whole block.
                        if (tailOffset <= 15) {
                            xorIndex = tailOffset - 1;
                            do {
                                FTail[++xorIndex] = 0;
                            } while (xorIndex < 15);
                        }
                        // For payload, the keystream block comes from the current counter words.
                        // Only the first tailOffset bytes are XORed and written out.
                        if (!FAssociatedData) {
                            int w0 = FGCMCtx.IV0;
                            int w1 = FGCMCtx.IV1;
                            int w2 = FGCMCtx.IV2;
                            int w3 = FGCMCtx.IV3;
                            int[] outW0 = new int[] {w0};
                            int[] outW1 = new int[] {w1};
                            int[] outW2 = new int[] {w2};
                            int[] outW3 = new int[] {w3};
                            encryptBlock16(outW0, outW1, outW2, outW3);
                            uIntsToBlock16(outW0[0], outW1[0], outW2[0], outW3[0], block);
                            for (xorIndex = 0; xorIndex <= tailOffset - 1; xorIndex++) {
                                FTail[xorIndex] = (byte) ((block[xorIndex] ^ FTail[xorIndex]) & 255);
                            }
                            SBBufferUtils.sbMove(FTail, 0, output[0], outOffset, tailOffset);
                            // Bytes past the real tail are cleared again after the XOR, so the
                            // hash covers the output bytes padded with zeros and not keystream
                            // bytes.
                            if (tailOffset <= 15) {
                                for (xorIndex = tailOffset; xorIndex <= 15; xorIndex++) {
                                    FTail[xorIndex] = 0;
                                }
                            }
                            ghashUpdate(FTail);
                        } else {
                            // An associated-data tail is only hashed; it produces no output, so
                            // nothing is written ahead of the tag.
                            ghashUpdate(FTail);
                            tailOffset = 0;
                        }
                    }
                    block = (byte[]) system.fpc_setlength_dynarr_generic(block, new byte[16], false, true);
                    tag = (byte[]) system.fpc_setlength_dynarr_generic(tag, new byte[16], false, true);
                    // GHASH length block holds the bit lengths of associated data and payload
                    FGCMCtx.ASize = FGCMCtx.ASize << 3;
                    FGCMCtx.PSize = FGCMCtx.PSize << 3;
                    SBBufferUtils.writeInt64ToByteArrayBE(FGCMCtx.ASize, block, 0);
                    SBBufferUtils.writeInt64ToByteArrayBE(FGCMCtx.PSize, block, 8);
                    ghashUpdate(block);
                    // The tag is made by encrypting the block built from Ctr0/Ctr1 and XORing the
                    // result with the GHASH state Y0/Y1. The result is then truncated to FTagSize
                    // bytes.
                    SBBufferUtils.writeInt64ToByteArrayBE(FGCMCtx.Ctr0, tag, 0);
                    SBBufferUtils.writeInt64ToByteArrayBE(FGCMCtx.Ctr1, tag, 8);
                    byte[][] gcmBlockHolder = new byte[1][];
                    system.fpc_initialize_array_dynarr(gcmBlockHolder, 0);
                    gcmBlockHolder[0] = block;
                    // This call overwrites block with the encrypted counter, so the length block
                    // is no longer needed after ghashUpdate above.
                    encryptBlockArr(tag, gcmBlockHolder);
                    block = gcmBlockHolder[0];
                    SBBufferUtils.writeInt64ToByteArrayBE(FGCMCtx.Y0, tag, 0);
                    SBBufferUtils.writeInt64ToByteArrayBE(FGCMCtx.Y1, tag, 8);
                    for (xorIndex = 0; xorIndex <= 15; xorIndex++) {
                        tag[xorIndex] = (byte) ((tag[xorIndex] ^ block[xorIndex]) & 255);
                    }
                    // The tag is placed right after any tail bytes written above.
                    SBBufferUtils.sbMove(tag, 0, output[0], outOffset + tailOffset, FTagSize);
                    outLength[0] = tailOffset + FTagSize;
                    FOperation = TSBBuiltInSymmetricCryptoOperation.coNone;
                    return;
                } else {
                    // Mode 5 requires the associated-data and payload totals to match the sizes
                    // declared in advance. Any other totals are rejected before any output is
                    // written.
                    if (FMode.fpcOrdinal() == 5) {
                        if (FAssociatedDataSize != FAEADASize || FPayloadSize != FAEADPSize) {
                            throw new EElBuiltInCryptoProviderError(88100, "Invalid input block size");
                        }
                        tailOffset = FTagSize;
                        if (!FAssociatedData) {
                            tailOffset += FTail != null ? FTail.length : 0;
                        }
                        if ((output[0] != null ? output[0].length : 0) == 0 || outLength[0] == 0) {
                            if (tailOffset != 0) {
                                outLength[0] = tailOffset;
                                return;
                            } else {
                                outLength[0] = 1;
                                return;
                            }
                        }
                        // From here on, tailOffset counts only the bytes actually written before
                        // the tag.
                        tailOffset = 0;
                        if ((FTail != null ? FTail.length : 0) > 0) {
                            tailOffset = FTail != null ? FTail.length : 0;
                            FTail = (byte[]) system.fpc_setlength_dynarr_generic(FTail, new byte[16], false, true);
                            block = (byte[]) system.fpc_setlength_dynarr_generic(block, new byte[16], false, true);
                            // The tail is zero-padded up to FBlockSize and run through the
                            // internal encrypt function. This processes the final partial block.
                            for (xorIndex = tailOffset; xorIndex <= FBlockSize - 1; xorIndex++) {
                                FTail[xorIndex] = 0;
                            }
                            TSBSymmetricCryptoProcessingFunction encryptFunction = FInternalEncryptFunction;
                            byte[] tailBuffer = FTail;
                            byte[][] tailBlockHolder = new byte[1][];
                            system.fpc_initialize_array_dynarr(tailBlockHolder, 0);
                            tailBlockHolder[0] = block;
                            encryptFunction.invoke(tailBuffer, 0, tailBlockHolder, 0, FBlockSize);
                            block = tailBlockHolder[0];
                            // Only a payload tail produces output. An associated-data tail is
                            // processed, but nothing is written.
                            if (!FAssociatedData) {
                                SBBufferUtils.sbMove(block, 0, output[0], outOffset, tailOffset);
                            } else {
                                tailOffset = 0;
                            }
                        }
                        block = (byte[]) system.fpc_setlength_dynarr_generic(block, new byte[16], false, true);
                        byte[] ctr0Buffer = FAEADCtr0;
                        byte[][] ctrBlockHolder = new byte[1][];
                        system.fpc_initialize_array_dynarr(ctrBlockHolder, 0);
                        ctrBlockHolder[0] = block;
                        // The tag is the running value FAEADY XORed with the encryption of the
                        // first counter block FAEADCtr0, then cut to FTagSize bytes.
                        encryptBlockArr(ctr0Buffer, ctrBlockHolder);
                        block = ctrBlockHolder[0];
                        for (xorIndex = 0; xorIndex <= 15; xorIndex++) {
                            FAEADY[xorIndex] = (byte) ((FAEADY[xorIndex] ^ block[xorIndex]) & 255);
                        }
                        SBBufferUtils.sbMove(FAEADY, 0, output[0], outOffset + tailOffset, FTagSize);
                        outLength[0] = tailOffset + FTagSize;
                        FOperation = TSBBuiltInSymmetricCryptoOperation.coNone;
                        return;
                    }
                    // Padding kinds 1 and 2 always add a final block. The size query therefore
                    // answers with one block size.
                    if (FPadding.fpcOrdinal() == 1 || FPadding.fpcOrdinal() == 2) {
                        if ((output[0] != null ? output[0].length : 0) == 0 || outLength[0] == 0) {
                            outLength[0] = getBlockSize();
                            return;
                        }
                        // FTail is cleared before encryptUpdate so the padded bytes are not
                        // buffered a second time.
                        byte[] paddedData = addPadding(FTail, 0, (FTail != null ? FTail.length : 0));
                        FTail = new byte[0];
                        int paddedLength = paddedData != null ? paddedData.length : 0;
                        byte[][] outBufferWrapper = new byte[1][];
                        system.fpc_initialize_array_dynarr(outBufferWrapper, 0);
                        outBufferWrapper[0] = output[0];
                        final int[] outLengthWrapper = new int[] {outLength[0]};
                        encryptUpdate(paddedData, 0, paddedLength, outBufferWrapper, outOffset, outLengthWrapper);
                        output[0] = outBufferWrapper[0];
                        outLength[0] = outLengthWrapper[0];
                    } else if ((FTail != null ? FTail.length : 0) != 0) {
                        throw new EElSymmetricCryptoError(88076, "Invalid symmetric cipher padding");
                    } else {
                        outLength[0] = 0;
                    }
                }
                FOperation = TSBBuiltInSymmetricCryptoOperation.coNone;
            } finally {
                // The temporary block and tag buffers are released on every exit path, including
                // early returns and exceptions.
                byte[][] blockHolder = new byte[1][];
                system.fpc_initialize_array_dynarr(blockHolder, 0);
                blockHolder[0] = block;
                SBUtils.releaseArray(blockHolder);
                block = blockHolder[0];
                byte[][] tagHolder = new byte[1][];
                system.fpc_initialize_array_dynarr(tagHolder, 0);
                tagHolder[0] = tag;
                SBUtils.releaseArray(tagHolder);
                tag = tagHolder[0];
            }
        } catch (Throwable ex) {
            throw rethrow$(ex);
        }
    }

    /**
     * Prepares a decryption pass. It copies the key's IV into FVector, resets the buffered tail
     * and pad bytes, expands the key, and selects the per-mode decrypt routine.
     */
    public void initializeDecryption() {
        byte[] fVector = FVector;
        byte[] iV = FKeyMaterial.getIV();
        // FVector is resized to exactly the IV length. An empty IV leaves it empty, and the copy
        // is skipped.
        fVector = (byte[]) system.fpc_setlength_dynarr_generic(fVector, new byte[iV != null ? iV.length : 0], false, true);
        FVector = fVector;
        if ((FVector != null ? FVector.length : 0) > 0) {
            SBBufferUtils.sbMove(FKeyMaterial.getIV(), 0, FVector, 0, (FVector != null ? FVector.length : 0));
        }
        if (FMode.fpcOrdinal() == 3 || FMode.fpcOrdinal() == 4) {
            // Modes 3 and 4 start with a full block's worth of keystream bytes marked as used. The
            // first input byte therefore causes a fresh block to be generated.
            FBytesLeft = FBlockSize;
        }
        FTail = new byte[0];
        FPadBytes = new byte[0];
        // Only modes 1 and 2 run the cipher in the decrypt direction. All other modes build
        // keystream with the encrypt key schedule, even when decrypting.
        if (FMode.fpcOrdinal() == 2 || FMode.fpcOrdinal() == 1) {
            expandKeyForDecryption();
        } else {
            expandKeyForEncryption();
        }
        internalDecryptInit();
        FOperation = TSBBuiltInSymmetricCryptoOperation.coDecryption;
    }

    /**
     * Binds FInternalDecryptFunction to a routine chosen by mode and block size. An unsupported
     * pair throws, except that stream ciphers, mode 7 and mode 0 with a stream cipher bind nothing
     * here.
     */
    protected final void internalDecryptInit() {
        try {
            if (getIsStreamCipher()) {
                return;
            }
            if (!(FMode.fpcOrdinal() == 1 && FBlockSize == 8)) {
                if (!(FMode.fpcOrdinal() == 1 && FBlockSize == 16)) {
                    if (!(FMode.fpcOrdinal() == 2 && FBlockSize == 8)) {
                        if (!(FMode.fpcOrdinal() == 2 && FBlockSize == 16)) {
                            if (!(FMode.fpcOrdinal() == 3 && FBlockSize == 8)) {
                                if (!(FMode.fpcOrdinal() == 3 && FBlockSize == 16)) {
                                    if (!(FMode.fpcOrdinal() == 4 && FBlockSize == 8)) {
                                        if (!(FMode.fpcOrdinal() == 4 && FBlockSize == 16)) {
                                            if (!(FMode.fpcOrdinal() == 6 && FBlockSize == 16)) {
                                                if (!(FMode.fpcOrdinal() == 5)) {
                                                    if (!(FMode.fpcOrdinal() == 7)) {
                                                        if (FMode.fpcOrdinal() != 0 || !getIsStreamCipher()) {
                                                            throw new EElSymmetricCryptoError(88076, "Invalid cipher mode of operation");
                                                        }
                                                        new TSBSymmetricCryptoProcessingFunction().fpcDeepCopy(FInternalDecryptFunction);
                                                        return;
                                                    } else {
                                                        return;
                                                    }
                                                } else {
                                                    // For mode 5 and mode 6, the authentication state is
                                                    // set up right after the routine is bound. This is
                                                    // why the IV must already be in FVector.
                                                    new TSBSymmetricCryptoProcessingFunction(this, "internalDecryptCCM", new Class[] {Class.forName("[B"), Integer.TYPE, Class.forName("[[B"), Integer.TYPE, Integer.TYPE}).fpcDeepCopy(FInternalDecryptFunction);
                                                    initializeCCM();
                                                    return;
                                                }
                                            } else {
                                                new TSBSymmetricCryptoProcessingFunction(this, "internalDecryptGCM", new Class[] {Class.forName("[B"), Integer.TYPE, Class.forName("[[B"), Integer.TYPE, Integer.TYPE}).fpcDeepCopy(FInternalDecryptFunction);
                                                initializeGCM();
                                                return;
                                            }
                                        } else {
                                            new TSBSymmetricCryptoProcessingFunction(this, "internalDecryptCFB816", new Class[] {Class.forName("[B"), Integer.TYPE, Class.forName("[[B"), Integer.TYPE, Integer.TYPE}).fpcDeepCopy(FInternalDecryptFunction);
                                            return;
                                        }
                                    } else {
                                        new TSBSymmetricCryptoProcessingFunction(this, "internalDecryptCFB88", new Class[] {Class.forName("[B"), Integer.TYPE, Class.forName("[[B"), Integer.TYPE, Integer.TYPE}).fpcDeepCopy(FInternalDecryptFunction);
                                        return;
                                    }
                                } else {
                                    // Mode 3 decrypts with the same routine it uses to encrypt,
                                    // because XOR with the keystream undoes itself.
                                    new TSBSymmetricCryptoProcessingFunction(this, "internalEncryptCTR16", new Class[] {Class.forName("[B"), Integer.TYPE, Class.forName("[[B"), Integer.TYPE, Integer.TYPE}).fpcDeepCopy(FInternalDecryptFunction);
                                    return;
                                }
                            } else {
                                new TSBSymmetricCryptoProcessingFunction(this, "internalEncryptCTR8", new Class[] {Class.forName("[B"), Integer.TYPE, Class.forName("[[B"), Integer.TYPE, Integer.TYPE}).fpcDeepCopy(FInternalDecryptFunction);
                                return;
                            }
                        } else {
                            new TSBSymmetricCryptoProcessingFunction(this, "internalDecryptCBC16", new Class[] {Class.forName("[B"), Integer.TYPE, Class.forName("[[B"), Integer.TYPE, Integer.TYPE}).fpcDeepCopy(FInternalDecryptFunction);
                            return;
                        }
                    } else {
                        new TSBSymmetricCryptoProcessingFunction(this, "internalDecryptCBC8", new Class[] {Class.forName("[B"), Integer.TYPE, Class.forName("[[B"), Integer.TYPE, Integer.TYPE}).fpcDeepCopy(FInternalDecryptFunction);
                        return;
                    }
                } else {
                    new TSBSymmetricCryptoProcessingFunction(this, "internalDecryptECB16", new Class[] {Class.forName("[B"), Integer.TYPE, Class.forName("[[B"), Integer.TYPE, Integer.TYPE}).fpcDeepCopy(FInternalDecryptFunction);
                    return;
                }
            } else {
                new TSBSymmetricCryptoProcessingFunction(this, "internalDecryptECB8", new Class[] {Class.forName("[B"), Integer.TYPE, Class.forName("[[B"), Integer.TYPE, Integer.TYPE}).fpcDeepCopy(FInternalDecryptFunction);
                return;
            }
        } catch (Throwable ex) {
            throw rethrow$(ex);
        }
    }

}
