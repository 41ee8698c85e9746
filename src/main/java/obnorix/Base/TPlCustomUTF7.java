/*
 * Encodes 16-bit code units into a UTF-7 style byte stream and decodes them back. Subclasses
 * supply the Base64 alphabet and the direct set. Encoding and both decoders share one mode in
 * fState, which switches between direct bytes and Base64 runs opened by fShiftIn and closed by
 * fShiftOut. They also carry leftover bits between code units in fTail and fTailBits. writeLineEnd
 * flushes those bits and closes an open run, and convertFromUCS calls it itself when a direct
 * character follows Base64 data. initOnCreate has to run first so that the mode starts as direct.
 */
package obnorix.Base;

import org.freepascal.rtl.FpcBaseProcVarType;
import org.freepascal.rtl.TMethod;

/* UTF-7 style charset; subclasses supply the Base64 alphabet and the set of
  directly encoded characters. */
public abstract class TPlCustomUTF7 extends TPlCharset {
    /**
     * Byte that opens a Base64 run; every comparison and write reads it unsigned through & 255.
     */
    protected byte fShiftIn;
    /**
     * Byte that closes a Base64 run; it is also written right after fShiftIn to stand for a
     * literal fShiftIn character.
     */
    protected byte fShiftOut;
    /**
     * Current mode, shared by encoding and decoding: usDirect, usShift (fShiftIn just read while
     * decoding) or usBase64.
     */
    TPlUTF7State fState;
    /**
     * Bits not yet emitted or not yet returned. Only the low fTailBits bits are ever read, because
     * every extraction masks its group.
     */
    int fTail;
    /**
     * Count of pending bits in fTail. After each completed code unit it is 0, 2 or 4 in either
     * direction.
     */
    int fTailBits;

    static {
        fpc_init_typed_consts_helper();
    }

    /**
     * Returns the 6-bit value of an alphabet byte, or a negative value, which both decoders treat
     * as the end of a Base64 run.
     */
    protected abstract int getBase64(byte ch);
    /**
     * Maps a 6-bit value (callers mask with 0x3F or 63) to its alphabet byte.
     */
    protected abstract byte getBase64Char(int ucs);
    /**
     * Whether a code unit may be written as one direct byte; convertFromUCS asks only for values
     * up to 122.
     */
    protected abstract boolean isInDirectSet(int ucs);
    public void initOnCreate(int request){
        super.initOnCreate(request);
        // Both directions start outside any Base64 run.
        this.fState = TPlUTF7State.usDirect;
    }
    /**
     * Writes the bytes for one code unit to getBuffer() and returns how many were written,
     * counting shift and termination bytes, or -1 for a value outside 0..0xFFFF.
     */
    public int convertFromUCS(int ucs0) {
        int ucs = ucs0;
        int result = 0;
        // only 16-bit code units can be encoded
        if (ucs < 0 || ucs > 0xFFFF) {
            return -1;
        }
        // Values above 122 always go through Base64 without consulting the subclass.
        boolean IsDirect = ucs > 122 ? false : isInDirectSet(ucs);
        if (fState == TPlUTF7State.usDirect && !IsDirect) {
            getBuffer().putByte((byte)(fShiftIn & 255));
            result = 1;
            // Any other character opens a Base64 run, which stays open across later non-direct
            // code units.
            if ((fShiftIn & 255) != ucs) {
                fState = TPlUTF7State.usBase64;
            } else {
                // the shift character itself is written as shift-in followed by shift-out
                ucs= fShiftOut & 255;
            }
        } else if (fState == TPlUTF7State.usBase64 && IsDirect) {
            // Leaving Base64 flushes pending bits and writes the terminator; that byte count seeds
            // result before the direct byte is added.
            result = writeLineEnd();
            fState = TPlUTF7State.usDirect;
        }
        if (fState == TPlUTF7State.usBase64) {
            // pending bits of the previous code unit go above the current 16 bits
            ucs |= fTail << 16;
            // a is the bit position of the next 6-bit group. From fTailBits 0, groups at 10 and 4
            // are emitted, a ends at -2 and 4 bits remain. From 4, groups at 14, 8 and 2 leave 2.
            // From 2, groups at 12, 6 and 0 leave 0, so three code units take eight characters.
            int a = 10 + fTailBits;
            while (a >= 0) {
                getBuffer().putByte((byte)(getBase64Char((ucs >>> a) & 0x3F) & 255));
                result++;
                a -= 6;
            }
            // The whole value is kept; a + 6 counts the low bits below the last emitted group.
            fTail = ucs;
            fTailBits = a + 6;
        } else {
            // The low byte is the whole value here, both for a direct character and for the
            // substituted fShiftOut.
            getBuffer().putByte((byte)(ucs & 255));
            result++;
        }
        return result;
    }
    /**
     * Reads one code unit from inStream through getBuffer(), stores it in outValue[0] and returns
     * the bytes consumed. outValue[0] stays 0xFFFD unless a branch sets it.
     */
    public int convertToUCS(TElStream inStream, int[] outValue) {
        TSBBoolean eof = new TSBBoolean();
        outValue[0] = 0;
        // Copies false into eof before the first read.
        TSBBoolean.assign(false).fpcDeepCopy(eof);
        int result = 0;
        int pos = 0;
        boolean ignoreCharacter = false;
        outValue[0] = 0xFFFD;
        // Work on copies so that fTail and fTailBits change only when the result is committed
        // after the loop.
        int tail = fTail;
        int tailBits = fTailBits;
        while (true) {
            int b = (0
                 | (getBuffer().getByte(inStream, eof) & 255)
            );
            // A byte is handled only while TSBBoolean.not(eof) is false; otherwise the loop stops
            // with the bytes read so far.
            if (!TSBBoolean.not(eof)) {
                result++;
                // A nonzero pos marks that the latest byte was a closing fShiftOut; any later byte
                // clears it.
                pos = 0;
                switch (fState) {
                    case usDirect: {
                        if ((fShiftIn & 255) == b) {
                            // The shift byte yields nothing yet; the next byte decides between an
                            // escaped fShiftIn and Base64 data.
                            fState = TPlUTF7State.usShift;
                        } else {
                            outValue[0] = b;
                            break;
                        }
                        continue;
                    }
                    case usShift: {
                        if ((fShiftOut & 255) == b) {
                            outValue[0] = fShiftIn & 255;
                            fState = TPlUTF7State.usDirect;
                            break;
                        }
                        fState = TPlUTF7State.usBase64;
                        // no break - intentionally
                    }
                    case usBase64: {
                        int a = getBase64((byte)b);
                        if (a < 0) {
                            // A non-alphabet byte ends the run. fShiftOut is consumed and sets
                            // 0xFFFF, while any other byte is pushed back. Reading then goes on in
                            // direct mode, so 0xFFFF is returned only when input ends right after
                            // fShiftOut.
                            if ((fShiftOut & 255) == b)
                              {
                                outValue[0] = 0xFFFF;
                                pos = result;
                              }
                            else
                              {
                                // the byte is read again in direct mode
                                getBuffer().returnByte();
                                result--;
                              }
                            fState = TPlUTF7State.usDirect;
                            ignoreCharacter = true;
                            tail = 0;
                            tailBits = 0;
                            break;
                        }
                        // Example from tailBits 0: three characters give 18 bits, the top 16
                        // become the code unit and 2 remain. The next unit takes three more (20
                        // bits, 4 remain) and the third only two (16 bits, 0 remain).
                        tail = (tail<<6) | a;
                        tailBits = tailBits + 6;
                        if (tailBits < 16) {
                            ignoreCharacter = true;
                        } else {
                            tailBits = tailBits - 16;
                            outValue[0] = (tail >>> tailBits) & 65535;
                        }
                        break;
                    }
                    default:
                }
                if (ignoreCharacter)
                  {
                    ignoreCharacter = false;
                    continue;
                  }
            }
            break;
        }
        // At end of input with no closing fShiftOut just consumed, the bytes read are pushed back
        // and 0 is returned, so fTail and fTailBits keep their old values; otherwise the local bit
        // state is committed.
        if (TSBBoolean.not(eof) && !(pos != 0)) {
            if (result > 0) {
                getBuffer().returnBytes(result);
            }
            result = 0;
        } else {
            fTail = tail;
            fTailBits = tailBits;
        }
        return result;
    }
    /**
     * Decodes one code unit from buffer, scanning at most length bytes from pos, and returns the
     * bytes consumed. Unlike convertToUCS it returns at the first event, giving 0xFFFF for any run
     * end, and it returns 0 when no code unit completes within length bytes.
     */
    public int convertBufferToUCS(byte[] buffer, int pos, int length, boolean eof, int[] outValue) {
        int result = 0;
        outValue[0] = 0;
        int tail = fTail;
        int tailBits = fTailBits;
        outValue[0] = 0xFFFD;
        for (int i = 0; i < length; i++) {
            int b = buffer[pos] & 255;
            pos++;
            result++;
            switch (fState) {
                case usDirect: {
                    if ((fShiftIn & 255) == b) {
                        fState = TPlUTF7State.usShift;
                    } else {
                        outValue[0] = b;
                        return result;
                    }
                    continue;
                }
                case usShift: {
                    if ((fShiftOut & 255) == b) {
                        outValue[0] = fShiftIn & 255;
                        fState = TPlUTF7State.usDirect;
                        return result;
                    }
                    fState = TPlUTF7State.usBase64;
                    // no break - intentionally
                }
                case usBase64: {
                    int a = getBase64((byte)b);
                    if (!(a < 0)) {
                        tail = (tail<<6) | a;
                        tailBits = tailBits + 6;
                        if (tailBits < 16) {
                            continue;
                        }
                        tailBits = tailBits - 16;
                        outValue[0] = (tail >>> tailBits) & 65535;
                        // Bit state is committed only when a full code unit is returned.
                        fTail = tail;
                        fTailBits = tailBits;
                        return result;
                    }
                    // a byte other than shift-out is left unconsumed
                    if ((fShiftOut & 255) != b) {
                        result--;
                    }
                    fState = TPlUTF7State.usDirect;
                    // A run end discards the pending bits.
                    fTail = 0;
                    fTailBits = 0;
                    outValue[0] = 0xFFFF;
                    return result;
                }
                default:
            }
        }
        // The bits gathered in the locals are dropped, and fTail and fTailBits keep their values.
        return 0;
    }
    /**
     * Closes an open Base64 run and returns the bytes written. Pending bits, if any, go
     * left-aligned and zero-padded into one last character, then byte 45 ends the run. In direct
     * mode it writes nothing and returns 0.
     */
    public int writeLineEnd() {
        int result = 0;
        if (fState == TPlUTF7State.usBase64) {
            if (fTailBits > 0) {
                // Example: with 4 pending bits, fTail << 2 moves them to the top of a 6-bit group,
                // and & 63 keeps just that group.
                getBuffer().putByte((byte)(getBase64Char((fTail << (6 - fTailBits)) & 63) & 255));
                fTailBits = 0;
                result++;
            }
            getBuffer().putByte((byte)(45 & 255)); // termination char
            result++;
        }
        // Set in both branches, so the next code unit starts in direct mode.
        fState = TPlUTF7State.usDirect;
        return result;
    }

    public TPlCustomUTF7() { }

    protected static boolean allowSerializationData(Class clazz) {
        return TPlCharset.allowSerializationData(clazz);
    }

    protected static boolean allowSerializationData__fpcvirtualclassmethod__(Class clazz) {
        return TPlCharset.allowSerializationData__fpcvirtualclassmethod__(clazz);
    }

    /**
     * Looks up the static method create__fpcvirtualclassmethod__ on clazz by name through
     * FpcBaseProcVarType and invokes it, so the class passed in selects which factory builds the
     * object.
     */
    public static TPlCustomUTF7 create(Class clazz) {
        final class VirtualClassMethodRef
                extends
                    FpcBaseProcVarType
        {
            public VirtualClassMethodRef() {
            }
            public VirtualClassMethodRef(Object aSelfObject, String aInvokeMethodName, Class[] aMethodParamTypes) {
                super(aSelfObject, aInvokeMethodName, aMethodParamTypes);
            }

            public VirtualClassMethodRef(TMethod aTMethod) {
                super(aTMethod);
            }

            public final TPlCustomUTF7 invoke() {
                return (TPlCustomUTF7)invokeObjectFunc(new Object[]{});
            }

        }

        // fpcDeepCopy copies the configured reference into m before it is invoked.
        VirtualClassMethodRef m = new VirtualClassMethodRef();
        new VirtualClassMethodRef(clazz, "create__fpcvirtualclassmethod__", new Class[]{Class.class}).fpcDeepCopy(m);
        return m.invoke();
    }

    /**
     * Returns null instead of an instance, as this class is abstract.
     */
    public static TPlCustomUTF7 create__fpcvirtualclassmethod__(Class clazz) {
        return null;
    }

    /**
     * Empty; the static initializer calls it.
     */
    public static void fpc_init_typed_consts_helper(){

    }

    @Override
    public String getClassNameStr() {
        return "TPlCustomUTF7";
    }
}
