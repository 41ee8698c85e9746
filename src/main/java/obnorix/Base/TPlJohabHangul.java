/*
 * Converts between Unicode and the two-byte Johab Hangul code, where one 16-bit code packs a set
 * high bit and three 5-bit fields for the initial, medial and final jamo. canConvert and
 * convertFromUCS accept precomposed syllables and three conjoining-jamo blocks. convertFromUCS
 * splits a code point into jamo indexes, packs them and writes two bytes to getBuffer().
 * convertToUCS reads a byte pair from a stream through getBuffer() and pushes bytes back when it
 * fails, while convertBufferToUCS decodes a pair already held in an array. Both decoders share the
 * same unpacking and the same range checks.
 */
package obnorix.Base;

import org.freepascal.rtl.FpcBaseProcVarType;
import org.freepascal.rtl.TMethod;
import org.freepascal.rtl.system;

public class TPlJohabHangul extends TPlCharset
{
    public TPlJohabHangul()
    {
        super();
    }

    public static TPlJohabHangul create__fpcvirtualclassmethod__(Class<? extends TPlCharset> cls)
    {
        return new TPlJohabHangul();
    }

    @Override
    public boolean canConvert(int ucs)
    {

        // unsigned range checks on ucs ^ 0x80000000
        int tmpUcs = ucs ^ 0x80000000;
        // Flipping the sign bit turns unsigned order into signed order, so each bound is its range
        // end minus 2^31; for example, 0xAC00 becomes -2147439616. A negative ucs turns positive
        // and fails every range.
        return (tmpUcs >= -2147439616) && (tmpUcs <= -2147428445)/*0xAC00..0xD7A3 Hangul syllables*/ 
			 || (tmpUcs >= -2147479296) && (tmpUcs <= -2147479278)/*0x1100..0x1112 Hangul Jamo initial consonants*/ 
			 || (tmpUcs >= -2147479200) && (tmpUcs <= -2147479179)/*0x1160..0x1175 Hangul Jamo vowels*/ 
			 || (tmpUcs >= -2147479128) && (tmpUcs <= -2147479102)/*0x11A8..0x11C2 Hangul Jamo final consonants*/
		;

    }

    @Override
    public int convertFromUCS(int ucs)
    {

        int cho,jung,jong;
		int tmpUcs;
		int code;
		// Two-byte scratch array that holds the output pair.
		byte[] bytes = (byte[]) system.fpc_setlength_dynarr_generic(new byte[0], new byte[2], false, true);


        cho = 0;

        jung = 0;

        jong = 0;

        tmpUcs = ucs ^ 0x80000000;
		if ((tmpUcs >= -2147439616) && (tmpUcs <= -2147428445))
        {
            // A syllable is 0xAC00 + (initial*21 + medial)*28 + final, so division and remainders
            // recover the three indexes. Initial and medial get +1 so that 0 can mean an absent
            // jamo; for example, U+AC01 has offset 1, giving cho 1, jung 1 and jong 1.
            cho = (ucs - 0xAC00) / (21 * 28) + 0x01;
			jung = ((ucs - 0xAC00) / 28) % 21 + 0x01;
			jong = (ucs - 0xAC00) % 28;
        }
        else
        {
            if ((tmpUcs >= -2147479296) && (tmpUcs <= -2147479278))
            {
                // A lone jamo fills only its own field and leaves the other two at 0.
                cho = ucs - 0x1100 + 0x01;
            }
            else
            {
                if ((tmpUcs >= -2147479200) && (tmpUcs <= -2147479179))
                {
                    jung = ucs - 0x1161 + 0x01;
                }
                else
                {
                    if ((tmpUcs >= -2147479128) && (tmpUcs <= -2147479102))
                    {
                        // U+11A8 gives jong 1, because subtracting 0x11A7, one below the range,
                        // makes the final index count from 1.
                        jong = ucs - 0x11A7;
                    }
                    else
                    {
                        // Nothing is written to the buffer when the code point is not convertible.
                        return -1;
                    }
                }
            }
        }

        // Johab final codes skip the value 0x12 (the decoder treats 0x12 as "no final"), so finals
        // above 0x10 move up by two instead of one.
        if (jong <= 0x10)
        {
            jong += 1;
        }
        else
        {
            jong += 2;
        }

        // jung%6 + jung/6*8 leaves two unused slots after each group of six medials, so jung 6
        // becomes 8. Adding 0x8440 sets bit 15, adds 1 to the initial field and adds 2 to the
        // medial field. Example: U+AC00 gives cho 1, jung 1 and jong 1, so 0x421 + 0x8440 =
        // 0x8861.
        code = ((jung % 6 + jung / 6 * 8) << 5 | cho << 10 | jong) + 0x8440;

        // Written high byte first: the lead byte lands in bytes[0].
        bytes[0] = (byte)((code & 0xFFFF) >>> 8 & 0xFF);
        bytes[1] = (byte)(code & 0xFF);

        getBuffer().put(bytes, 0, 2);

        // Returns the number of bytes written, which is always 2 on this path.
        return 2;

    }

    @Override
    public int convertToUCS(obnorix.Base.TElStream Src,  int[] ucs)
    {

        int c1, c2;
		// res carries the success flag of each getByte call, and later the result of the range
		// check.
		TSBBoolean res = new TSBBoolean();

        ucs[0] = 0;

        TSBBoolean.assign(false).fpcDeepCopy(res);

        c1 = getBuffer().getByte(Src, res) & 0xFF;
        boolean leadRead = TSBBoolean.assign(res);

        if (TSBBoolean.assign(res))
        {
			c2 = getBuffer().getByte(Src, res) & 0xFF;
        }
        else
        {
            c2 = 0;
        }

        // When the second byte is missing, only the first is pushed back (nothing when no byte
        // was read); when both were read but fail the range check, both are returned.
        if (!TSBBoolean.assign(res))
        {
            if (leadRead)
                getBuffer().returnByte();
            return 0;
        }
        else
        {
			// The lead byte must be 0x84..0xD3 and the trail byte 0x40..0xFD; a pair outside these
			// ranges is pushed back below.
			TSBBoolean.assign(((c1 >= 0x84) && (c1 <= 0xD3)) && ((c2 >= 0x40) && (c2 <= 0xFD))).fpcDeepCopy(res);
        }

        if (!TSBBoolean.assign(res))
        {
            getBuffer().returnBytes(2);
        }
        else
        {
			// Subtracting from each byte separately undoes the encoder's 0x8440 offset: 0x88 0x61
			// gives 0x421, and so cho 1, jung 1 and jong 1.
			int code = (c1 - 0x84) << 8 | (c2 - 0x40);
            int cho = code >>> 10 & 0x1F;
			int jung = code >>> 5 & 0x1F;
			int jong = code & 0x1F;

            int column = jung % 8;
            // Columns 6 and 7 of each group of eight are the unused slots and read as no medial;
            // otherwise the group number times 6 is added back, so 8 becomes 6.
            jung = (column >= 6) ? 0 : column + (jung >>> 3) * 6;
            // Finals 0 and 0x12 mean "none"; above 0x12 the skipped code shifts them down by two,
            // undoing the encoder.
            jong = (jong != 0) && (jong != 0x12) ? (jong <= 0x11) ? jong - 1 : jong - 2 : 0;

            // All-zero fields, or indexes above 19 initials, 21 medials or 27 finals, decode to
            // U+FFFD, yet still count as two bytes consumed.
            if ((cho == 0) && (jung == 0) && (jong == 0) || (cho > 0x13) || (jung > 0x15) || (jong > 0x1B))
            {
                ucs[0] = 0xFFFD;
            }
            else
            {
                if ((cho != 0) || (jung != 0))
                {
                    if (cho != 0)
                    {
                        if (jung != 0)
                        {
                            // Recomposes the syllable: for 0x8861, cho 1, jung 1 and jong 0 give
                            // 0xAC00.
                            ucs[0] = 0xAC00 + jong + (jung - 1 + (cho - 1) * 21) * 28;
                        }
                        else
                        {
                            ucs[0] = 0x1100 + cho - 1;
                        }
                    }
                    else
                    {
                        ucs[0] = 0x1161 + jung - 1;
                    }
                }
                else
                {
                    // Only a final is present, so it maps into the trailing-consonant block, where
                    // index 1 is U+11A8.
                    ucs[0] = jong + 0x11A7;
                }
            }

            // Two bytes are consumed. The method returns 0 only when a byte was missing or the
            // pair was out of range, and then ucs stays 0.
            return 2;
        }

        return 0;

    }

    @Override
    public int convertBufferToUCS(byte[] Buf, int index,  int count, boolean needCheckBOM, int[] ucs)
    {

        int c1, c2;

        ucs[0] = 0;

        // A single remaining byte cannot form a pair, so it yields U+FFFD with 0 bytes consumed.
        if (count <= 1)
        {
            ucs[0] = 0xFFFD;
            return 0;
        }

        c1 = 0xFF & Buf[index];

        c2 = 0xFF & Buf[index + 1];

        if (!(((c1 >= 0x84) && (c1 <= 0xD3)) && ((c2 >= 0x40) && (c2 <= 0xFD))))
        {
            // Unlike convertToUCS, an out-of-range pair sets ucs to U+FFFD here, while the method
            // still returns 0.
            ucs[0] = 0xFFFD;

        }
        else
        {
			int code = (c1 - 0x84) << 8 | (c2 - 0x40);
            int cho = code >>> 10 & 0x1F;
			int jung = code >>> 5 & 0x1F;
			int jong = code & 0x1F;

            int column = jung % 8;
            jung = (column >= 6) ? 0 : column + (jung >>> 3) * 6;
            // This is the same final-index mapping as in convertToUCS, with the zero test written
            // first; 0 and 0x12 both give no final.
            jong = (jong == 0) || (jong == 0x12) ? 0 : (jong <= 0x11) ? jong - 1 : jong - 2;

            if ((cho == 0) && (jung == 0) && (jong == 0) || (cho > 0x13) || (jung > 0x15) || (jong > 0x1B))
            {
                ucs[0] = 0xFFFD;
            }
            else
            {
                if ((cho != 0) || (jung != 0))
                {
                    if (cho != 0)
                    {
                        if (jung != 0)
                        {
                            ucs[0] = 0xAC00 + jong + (jung - 1 + (cho - 1) * 21) * 28;
                        }
                        else
                        {
                            ucs[0] = 0x1100 + cho - 1;
                        }
                    }
                    else
                    {
                        ucs[0] = 0x1161 + jung - 1;
                    }
                }
                else
                {
                    ucs[0] = jong + 0x11A7;
                }
            }

            return 2;
        }

        return 0;

    }

    protected static boolean allowSerializationData(Class<? extends TPlCharset> cls)
    {
        // Both serialization hooks only forward to the TPlCharset versions.
        return obnorix.Base.TPlCharset.allowSerializationData(cls);
    }

    protected static boolean allowSerializationData__fpcvirtualclassmethod__(Class<? extends TPlCharset> cls)
    {
        return obnorix.Base.TPlCharset.allowSerializationData__fpcvirtualclassmethod__(cls);
    }

    public static TPlJohabHangul create(final Class<? extends TPlCharset> cls)
    {
        // dispatches to create__fpcvirtualclassmethod__ of the given class
        VirtualClassMethodRef ref = new VirtualClassMethodRef();
        new VirtualClassMethodRef(cls, "create__fpcvirtualclassmethod__", new Class[]{Class.class}).fpcDeepCopy(ref);
        // invoke casts the result to TPlJohabHangul, so cls must produce that type.
        return ref.invoke();
    }

        private static final class VirtualClassMethodRef extends FpcBaseProcVarType
        {
            public VirtualClassMethodRef()
            {
            }

            public VirtualClassMethodRef(Object data, String name, Class[] argTypes)
            {
                super(data, name, argTypes);
            }

            public VirtualClassMethodRef(TMethod m)
            {
                super(m);
            }

            public final TPlJohabHangul invoke()
            {
                    return (TPlJohabHangul)this.invokeObjectFunc(new Object[0]);
            }
        }

    @Override
    public String getClassNameStr()
    {
        return "TPlJohabHangul";
    }

    public static void fpc_init_typed_consts_helper()
    {
    }


    static
    {
        fpc_init_typed_consts_helper();
    }
}
