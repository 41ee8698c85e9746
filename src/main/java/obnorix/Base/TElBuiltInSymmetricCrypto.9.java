package obnorix.Base;

import org.freepascal.rtl.FpcBaseProcVarType;
import org.freepascal.rtl.TMethod;
import org.freepascal.rtl.TObject;
import org.freepascal.rtl.system;

public class TElBuiltInSymmetricCrypto extends TObject {
    protected int FBlockSize;
    protected boolean FCTRLittleEndian;
    protected TSBBuiltInSymmetricCipherPadding FPadding;

    private static final class AlgorithmSupportedProcVar extends FpcBaseProcVarType {
        public AlgorithmSupportedProcVar() {}

        public AlgorithmSupportedProcVar(Object target, String methodName, Class[] parameterTypes) {
            super(target, methodName, parameterTypes);
        }

        public AlgorithmSupportedProcVar(TMethod method) {
            super(method);
        }

        public final boolean invoke(int algorithm) {
            return (Boolean) this.invokeObjectFunc(new Object[]{algorithm});
        }
    }

    private static final class DefaultLengthsProcVar extends FpcBaseProcVarType {
        public DefaultLengthsProcVar() {}

        public DefaultLengthsProcVar(Object target, String methodName, Class[] parameterTypes) {
            super(target, methodName, parameterTypes);
        }

        public DefaultLengthsProcVar(TMethod method) {
            super(method);
        }

        public final void invoke(int algorithm, int[] keyLength, int[] blockLength) {
            this.invokeObjectFunc(new Object[]{algorithm, keyLength, blockLength});
        }
    }

    private static final class DefaultLengthsKeyProcVar extends FpcBaseProcVarType {
        public DefaultLengthsKeyProcVar() {}

        public DefaultLengthsKeyProcVar(Object target, String methodName, Class[] parameterTypes) {
            super(target, methodName, parameterTypes);
        }

        public DefaultLengthsKeyProcVar(TMethod method) {
            super(method);
        }

        public final void invoke(byte[] algorithmId, int[] keyLength, int[] blockLength) {
            this.invokeObjectFunc(new Object[]{algorithmId, keyLength, blockLength});
        }
    }

    private static final class CreateBySizeProcVar extends FpcBaseProcVarType {
        public CreateBySizeProcVar() {}

        public CreateBySizeProcVar(Object target, String methodName, Class[] parameterTypes) {
            super(target, methodName, parameterTypes);
        }

        public CreateBySizeProcVar(TMethod method) {
            super(method);
        }

        public final TElBuiltInSymmetricCrypto invoke(int algorithm,
                TSBBuiltInSymmetricCryptoMode mode) {
            return (TElBuiltInSymmetricCrypto) this.invokeObjectFunc(new Object[]{algorithm, mode});
        }
    }

    private static final class CreateByKeyProcVar extends FpcBaseProcVarType {
        public CreateByKeyProcVar() {}

        public CreateByKeyProcVar(Object target, String methodName, Class[] parameterTypes) {
            super(target, methodName, parameterTypes);
        }

        public CreateByKeyProcVar(TMethod method) {
            super(method);
        }

        public final TElBuiltInSymmetricCrypto invoke(byte[] algorithmId,
                TSBBuiltInSymmetricCryptoMode mode) {
            return (TElBuiltInSymmetricCrypto) this.invokeObjectFunc(new Object[]{algorithmId, mode});
        }
    }

    private static final class CreateByModeProcVar extends FpcBaseProcVarType {
        public CreateByModeProcVar() {}

        public CreateByModeProcVar(Object target, String methodName, Class[] parameterTypes) {
            super(target, methodName, parameterTypes);
        }

        public CreateByModeProcVar(TMethod method) {
            super(method);
        }

        public final TElBuiltInSymmetricCrypto invoke(TSBBuiltInSymmetricCryptoMode mode) {
            return (TElBuiltInSymmetricCrypto) this.invokeObjectFunc(new Object[]{mode});
        }
    }

    // Builds the final block from the trailing bytes according to the padding mode.
    protected final byte[] addPadding(byte[] buffer, int offset, int count) {
        byte[] emptyBlock;
        byte[] result = new byte[0];
        // A count equal to the block size is also rejected: both padding modes need at least one
        // byte of room.
        if (this.FBlockSize <= count) {
            throw new EElSymmetricCryptoError(88080, "Buffer too small");
        } else {
            if (this.FPadding.fpcOrdinal() != 0) {
                if (this.FPadding.fpcOrdinal() != 1) {
                    if (this.FPadding.fpcOrdinal() != 2) {
                        throw new EElSymmetricCryptoError(88076, "Unrecognized padding mode");
                    }

                    int lastFillIndex;
                    byte[] newBlock;
                    emptyBlock = result;
                    newBlock = new byte[this.FBlockSize];
                    result = (byte[]) system.fpc_setlength_dynarr_generic(emptyBlock,
                            newBlock, false, true);
                    SBBufferUtils.sbMove(buffer, offset, result, 0, count);
                    // Zero fill stops one byte short of the end so the length byte has its own
                    // slot. For example, block size 8 and count 5 zero indices 5 and 6, then index
                    // 7 gets 5. With count equal to block size minus 1, the loop is skipped.
                    lastFillIndex = this.FBlockSize - 2;
                    if (lastFillIndex >= count) {
                        int index = count - 1;

                        do {
                            ++index;
                            result[index] = 0;
                        } while (lastFillIndex > index);
                    }

                    // the last byte holds the number of data bytes
                    result[this.FBlockSize - 1] = (byte) (count & 255);
                } else {
                    byte[] newBlock;
                    emptyBlock = result;
                    newBlock = new byte[this.FBlockSize];
                    result = (byte[]) system.fpc_setlength_dynarr_generic(emptyBlock,
                            newBlock, false, true);
                    SBBufferUtils.sbMove(buffer, offset, result, 0, count);
                    // For example, block size 8 and count 5 give indices 5 to 7, each set to 3.
                    int lastFillIndex = this.FBlockSize - 1;
                    if (lastFillIndex >= count) {
                        int index = count - 1;

                        // every padding byte holds the padding length
                        do {
                            ++index;
                            result[index] = (byte) (this.FBlockSize - count & 255);
                        } while (lastFillIndex > index);
                    }
                }
            } else {
                // With no padding the result is only count bytes long and may be shorter than a
                // block, or empty when count is 0.
                emptyBlock = result;
                result = (byte[]) system.fpc_setlength_dynarr_generic(emptyBlock,
                        new byte[count], false, true);
                if (count > 0) {
                    SBBufferUtils.sbMove(buffer, offset, result, 0, count);
                }
            }

            return result;
        }
    }

    /**
     * Adds one to the 64-bit counter held as two 32-bit halves. In big-endian mode the halves are
     * laid out with uIntsToBlock8, and byte 7 is treated as the least significant byte. A counter
     * of all 0xFF bytes wraps to zero.
     */
    protected final void incrementCounter8(int[] counterLow, int[] counterHigh) {
        byte[] emptyBlock = new byte[0];
        if (!this.FCTRLittleEndian) {
            int index = 8;
            byte[] block = (byte[]) system.fpc_setlength_dynarr_generic(emptyBlock,
                    new byte[8], false, true);
            this.uIntsToBlock8(counterLow[0], counterHigh[0], block);

            // big-endian increment with carry, starting from the last byte
            do {
                --index;
                if ((block[index] & 255) != 255) {
                    block[index] = (byte) ((block[index] & 255) + 1 & 255);
                    break;
                }

                block[index] = 0;
            } while (index > 0);

            int[] newLow = new int[1];
            int[] newHigh = new int[1];
            this.blockToUInts8(block, newLow, newHigh);
            counterLow[0] = newLow[0];
            counterHigh[0] = newHigh[0];
            // The scratch block is passed to releaseArray through a one-element holder, because
            // that call takes an array of arrays.
            byte[][] blockHolder = new byte[1][];
            system.fpc_initialize_array_dynarr(blockHolder, 0);
            blockHolder[0] = block;
            SBUtils.releaseArray(blockHolder);
        } else if ((-Integer.MIN_VALUE ^ counterLow[0]) >= 2147483647) {
            // the low word is 0xFFFFFFFF, so it wraps and carries into the high word
            counterLow[0] = 0;
            ++counterHigh[0];
        } else {
            ++counterLow[0];
        }
    }

    /**
     * This is the 16-byte form of incrementCounter8. In little-endian mode counter0 is the least
     * significant word, and a carry moves to the next word only when the word before it wraps to
     * 0.
     */
    protected final void incrementCounter16(int[] counter0, int[] counter1, int[] counter2,
            int[] counter3) {
        byte[] emptyBlock = new byte[0];
        if (!this.FCTRLittleEndian) {
            int index = 16;
            byte[] block = (byte[]) system.fpc_setlength_dynarr_generic(emptyBlock,
                    new byte[16], false, true);
            this.uIntsToBlock16(counter0[0], counter1[0], counter2[0], counter3[0], block);

            // big-endian increment with carry, starting from the last byte
            do {
                --index;
                if ((block[index] & 255) != 255) {
                    block[index] = (byte) ((block[index] & 255) + 1 & 255);
                    break;
                }

                block[index] = 0;
            } while (index > 0);

            int[] new0 = new int[1];
            int[] new1 = new int[1];
            int[] new2 = new int[1];
            int[] new3 = new int[1];
            this.blockToUints16(block, new0, new1, new2, new3);
            counter0[0] = new0[0];
            counter1[0] = new1[0];
            counter2[0] = new2[0];
            counter3[0] = new3[0];
            byte[][] blockHolder = new byte[1][];
            system.fpc_initialize_array_dynarr(blockHolder, 0);
            blockHolder[0] = block;
            SBUtils.releaseArray(blockHolder);
        } else {
            ++counter0[0];
            if (counter0[0] == 0) {
                ++counter1[0];
                if (counter1[0] == 0) {
                    ++counter2[0];
                    if (counter2[0] == 0) {
                        ++counter3[0];
                    }
                }
            }
        }
    }

    /**
     * Reads bytes 0 to 3 as the low word and 4 to 7 as the high word, each little-endian. This is
     * the inverse of uIntsToBlock8. The block needs at least 8 bytes.
     */
    protected final void blockToUInts8(byte[] block, int[] low, int[] high) {
        low[0] = 0;
        high[0] = 0;
        low[0] = (block[1] & 255) << 8
                | block[0] & 255
                | (block[2] & 255) << 16
                | (block[3] & 255) << 24;
        high[0] = (block[7] & 255) << 24
                | (block[6] & 255) << 16
                | ((block[5] & 255) << 8
                | block[4] & 255);
    }

    /**
     * Reads four little-endian words from consecutive 4-byte groups. This is the inverse of
     * uIntsToBlock16, and the block needs at least 16 bytes.
     */
    protected final void blockToUints16(byte[] block, int[] word0, int[] word1, int[] word2,
            int[] word3) {
        word0[0] = 0;
        word1[0] = 0;
        word2[0] = 0;
        word3[0] = 0;
        word0[0] = (block[1] & 255) << 8
                | block[0] & 255
                | (block[2] & 255) << 16
                | (block[3] & 255) << 24;
        word1[0] = (block[5] & 255) << 8
                | block[4] & 255
                | (block[6] & 255) << 16
                | (block[7] & 255) << 24;
        word2[0] = (block[9] & 255) << 8
                | block[8] & 255
                | (block[10] & 255) << 16
                | (block[11] & 255) << 24;
        word3[0] = (block[15] & 255) << 24
                | (block[14] & 255) << 16
                | ((block[13] & 255) << 8
                | block[12] & 255);
    }

    /**
     * Writes each word least significant byte first into a block the caller has already allocated.
     */
    protected final void uIntsToBlock8(int low, int high, byte[] block) {
        block[0] = (byte) (low & 255);
        block[1] = (byte) (low >>> 8 & 255);
        block[2] = (byte) (low >>> 16 & 255);
        block[3] = (byte) (low >>> 24 & 255);
        block[4] = (byte) (high & 255);
        block[5] = (byte) (high >>> 8 & 255);
        block[6] = (byte) (high >>> 16 & 255);
        block[7] = (byte) (high >>> 24 & 255);
    }

    protected final void uIntsToBlock16(int word0, int word1, int word2, int word3,
            byte[] block) {
        block[0] = (byte) (word0 & 255);
        block[1] = (byte) (word0 >>> 8 & 255);
        block[2] = (byte) (word0 >>> 16 & 255);
        block[3] = (byte) (word0 >>> 24 & 255);
        block[4] = (byte) (word1 & 255);
        block[5] = (byte) (word1 >>> 8 & 255);
        block[6] = (byte) (word1 >>> 16 & 255);
        block[7] = (byte) (word1 >>> 24 & 255);
        block[8] = (byte) (word2 & 255);
        block[9] = (byte) (word2 >>> 8 & 255);
        block[10] = (byte) (word2 >>> 16 & 255);
        block[11] = (byte) (word2 >>> 24 & 255);
        block[12] = (byte) (word3 & 255);
        block[13] = (byte) (word3 >>> 8 & 255);
        block[14] = (byte) (word3 >>> 16 & 255);
        block[15] = (byte) (word3 >>> 24 & 255);
    }

    /**
     * Splits the 64-bit value so that its low 32 bits become the low word. The 4294967295L mask
     * keeps a negative int from sign-extending into the high half when the value is joined again.
     */
    protected final void encryptBlock(long[] block) {
        int[] high = new int[1];
        int[] low = new int[1];
        long value = block[0];
        low[0] = (int) value;
        high[0] = (int) (value >>> 32);
        this.encryptBlock8(low, high);
        block[0] = 4294967295L & (long) low[0]
                | (4294967295L & (long) high[0]) << 32;
    }

    /**
     * blockLow supplies words 0 and 1 and blockHigh supplies words 2 and 3, with the low 32 bits
     * of each long coming first.
     */
    protected final void encryptBlock(long[] blockLow, long[] blockHigh) {
        int[] word1 = new int[1];
        int[] word0 = new int[1];
        long lowValue = blockLow[0];
        word0[0] = (int) lowValue;
        long highValue = blockHigh[0];
        word1[0] = (int) (lowValue >>> 32);
        int[] word2 = new int[]{(int) highValue};
        int[] word3 = new int[]{(int) (highValue >>> 32)};
        this.encryptBlock16(word0, word1, word2, word3);
        lowValue = 4294967295L & (long) word0[0]
                | (4294967295L & (long) word1[0]) << 32;
        long newHighValue = 4294967295L & (long) word2[0]
                | (4294967295L & (long) word3[0]) << 32;
        blockLow[0] = lowValue;
        blockHigh[0] = newHighValue;
    }

    /**
     * output[0] must already be allocated at the block size. For block sizes other than 8 or 16,
     * nothing is written.
     */
    protected final void encryptBlockArr(byte[] input, byte[][] output) {
        int[] word0;
        int[] word1;
        int[] word2;
        int[] word3;
        switch (this.getBlockSize()) {
            case 8:
                word0 = new int[1];
                word1 = new int[1];
                this.blockToUInts8(input, word0, word1);
                this.encryptBlock8(word0, word1);
                this.uIntsToBlock8(word0[0], word1[0], output[0]);
                break;
            case 16:
                word0 = new int[1];
                word1 = new int[1];
                word2 = new int[1];
                word3 = new int[1];
                this.blockToUints16(input, word0, word1, word2, word3);
                this.encryptBlock16(word0, word1, word2, word3);
                this.uIntsToBlock16(word0[0], word1[0], word2[0], word3[0], output[0]);
        }

    }

    /**
     * The base class reports 0 for both lengths. Subclasses are reached through the reflective
     * getDefaultKeyAndBlockLengths.
     */
    protected static void getDefaultKeyAndBlockLengths__fpcvirtualclassmethod__(
            Class<? extends TElBuiltInSymmetricCrypto> cryptoClass, int algorithm, int[] keyLength,
            int[] blockLength) {
        keyLength[0] = 0;
        blockLength[0] = 0;
    }

    protected static void getDefaultKeyAndBlockLengths__fpcvirtualclassmethod__(
            Class<? extends TElBuiltInSymmetricCrypto> cryptoClass, byte[] algorithmId, int[] keyLength,
            int[] blockLength) {
        keyLength[0] = 0;
        blockLength[0] = 0;
    }

    public TElBuiltInSymmetricCrypto() {
    }

    // The create overloads dispatch by reflection to the matching
    // create__fpcvirtualclassmethod__ of the given class.
    public static TElBuiltInSymmetricCrypto create(Class<? extends TElBuiltInSymmetricCrypto> cryptoClass,
            int algorithm, TSBBuiltInSymmetricCryptoMode mode) {
        CreateBySizeProcVar procVar = new CreateBySizeProcVar();
        FpcBaseProcVarType method = new CreateBySizeProcVar(
                cryptoClass, "create__fpcvirtualclassmethod__",
                new Class[]{Class.class, Integer.TYPE, TSBBuiltInSymmetricCryptoMode.class});
        method.fpcDeepCopy(procVar);
        return procVar.invoke(algorithm, mode);
    }

    public static TElBuiltInSymmetricCrypto create(Class<? extends TElBuiltInSymmetricCrypto> cryptoClass,
            TSBBuiltInSymmetricCryptoMode mode) {
        CreateByModeProcVar procVar = new CreateByModeProcVar();
        FpcBaseProcVarType method = new CreateByModeProcVar(
                cryptoClass, "create__fpcvirtualclassmethod__",
                new Class[]{Class.class, TSBBuiltInSymmetricCryptoMode.class});
        method.fpcDeepCopy(procVar);
        return procVar.invoke(mode);
    }

    public static TElBuiltInSymmetricCrypto create(Class<? extends TElBuiltInSymmetricCrypto> cryptoClass,
            byte[] algorithmId, TSBBuiltInSymmetricCryptoMode mode) {
        try {
            CreateByKeyProcVar procVar = new CreateByKeyProcVar();
            FpcBaseProcVarType method = new CreateByKeyProcVar(
                    cryptoClass, "create__fpcvirtualclassmethod__",
                    new Class[]{Class.class, Class.forName("[B"), TSBBuiltInSymmetricCryptoMode.class});
            method.fpcDeepCopy(procVar);
            return procVar.invoke(algorithmId, mode);
        } catch (Throwable thrown) {
            throw rethrow$(thrown);
        }
    }

    public static TElBuiltInSymmetricCrypto create__fpcvirtualclassmethod__(
            Class<? extends TElBuiltInSymmetricCrypto> cryptoClass, int algorithm,
            TSBBuiltInSymmetricCryptoMode mode) {
        return new TElBuiltInSymmetricCrypto(algorithm, mode);
    }

    public static TElBuiltInSymmetricCrypto create__fpcvirtualclassmethod__(
            Class<? extends TElBuiltInSymmetricCrypto> cryptoClass,
            TSBBuiltInSymmetricCryptoMode mode) {
        return new TElBuiltInSymmetricCrypto(mode);
    }

    public static TElBuiltInSymmetricCrypto create__fpcvirtualclassmethod__(
            Class<? extends TElBuiltInSymmetricCrypto> cryptoClass, byte[] algorithmId,
            TSBBuiltInSymmetricCryptoMode mode) {
        return new TElBuiltInSymmetricCrypto(algorithmId, mode);
    }

    public static void fpc_init_typed_consts_helper() {
    }

    protected static void getDefaultKeyAndBlockLengths(Class<? extends TElBuiltInSymmetricCrypto> cryptoClass,
            int algorithm, int[] keyLength, int[] blockLength) {
        try {
            DefaultLengthsProcVar procVar = new DefaultLengthsProcVar();
            FpcBaseProcVarType method = new DefaultLengthsProcVar(
                    cryptoClass, "getDefaultKeyAndBlockLengths__fpcvirtualclassmethod__",
                    new Class[]{Class.class, Integer.TYPE, Class.forName("[I"), Class.forName("[I")});
            method.fpcDeepCopy(procVar);
            // The callee gets fresh one-element arrays seeded with the current values, and its
            // results are copied back only after it returns normally. If it throws, the caller's
            // arrays keep their old values.
            int[] keyLengthOut = new int[]{keyLength[0]};
            int[] blockLengthOut = new int[]{blockLength[0]};
            procVar.invoke(algorithm, keyLengthOut, blockLengthOut);
            keyLength[0] = keyLengthOut[0];
            blockLength[0] = blockLengthOut[0];
        } catch (Throwable thrown) {
            throw rethrow$(thrown);
        }
    }

    /**
     * Unlike the int overload, this one lets ClassNotFoundException reach the caller as a declared
     * exception.
     */
    protected static void getDefaultKeyAndBlockLengths(Class<? extends TElBuiltInSymmetricCrypto> cryptoClass,
            byte[] algorithmId, int[] keyLength, int[] blockLength) throws ClassNotFoundException {
        DefaultLengthsKeyProcVar procVar = new DefaultLengthsKeyProcVar();
        FpcBaseProcVarType method = new DefaultLengthsKeyProcVar(
                cryptoClass, "getDefaultKeyAndBlockLengths__fpcvirtualclassmethod__",
                new Class[]{Class.class, Class.forName("[B"), Class.forName("[I"), Class.forName("[I")});
        method.fpcDeepCopy(procVar);
        int[] keyLengthOut = new int[]{keyLength[0]};
        int[] blockLengthOut = new int[]{blockLength[0]};
        procVar.invoke(algorithmId, keyLengthOut, blockLengthOut);
        keyLength[0] = keyLengthOut[0];
        blockLength[0] = blockLengthOut[0];
    }

    /**
     * This looks up isAlgorithmSupported__fpcvirtualclassmethod__ on cryptoClass. The result is
     * cast to Boolean, so the bound method must return a boolean.
     */
    protected static boolean isAlgorithmSupported(Class<? extends TElBuiltInSymmetricCrypto> cryptoClass,
            int algorithm) {
        AlgorithmSupportedProcVar procVar = new AlgorithmSupportedProcVar();
        FpcBaseProcVarType method = new AlgorithmSupportedProcVar(
                cryptoClass, "isAlgorithmSupported__fpcvirtualclassmethod__",
                new Class[]{Class.class, Integer.TYPE});
        method.fpcDeepCopy(procVar);
        return procVar.invoke(algorithm);
    }
}
