package obnorix.PDF;
import org.freepascal.rtl.TObject;
import org.freepascal.rtl.system;
import obnorix.Base.SBBufferUtils;
import obnorix.Base.SBStreams;
import obnorix.Base.SBUtils;

/**
 * Parses PDF file structure; readStream records where a stream's raw bytes sit in the file without
 * loading them (FStreamLoaded stays false).
 */
public class TElPDFFile  extends TObject  {
    /**
     * Reads the body of a stream object that follows the given dictionary.
     * 
     * @param State parser state
     * @param Dict the stream dictionary
     * @return the stream object
     */
    public static final TElPDFStream 
        readStream(ParseState State, 
        TElPDFDictionary Dict) {
        byte[] b = new byte[0];
        byte[] ob = new byte[0];
        byte[] cndEOL = new byte[0];
        TElPDFStream Result;
        Result = new TElPDFStream(State.pdfFile);
        if (State.eof)
            throw new EElPDFParseError(720911,"Unexpected EOF");
        /* eat spaces till EOL */
        cndEOL = (byte[]) system.fpc_setlength_dynarr_generic(cndEOL,
            new byte[2], false, true);
        try
        {
            // Spaces (0x20) between "stream" and its EOL are skipped and not stored.
            while (!State.eof && (State.c[0] & 0xff) == 32) {
                readNextChar(State);
            }
            /* EOL */
            if (State.eof)
                throw new EElPDFParseError(720911,"Unexpected EOF");
            int CEOL = 0;
            // Only CR, LF or CR LF is accepted after "stream", in that order; cndEOL was sized to
            // two bytes for the CR LF case and is trimmed to CEOL afterwards.
            if ((State.c[0] & 0xff) == 13)
            {
                byte[][] __r0 = new byte[1][];
                system.fpc_initialize_array_dynarr(__r0, 0);
                try {
                    __r0[0] = cndEOL;
                    int[] _T = new int[1];
                    _T[0] = CEOL;
                    SBPDFCore.addB(__r0, _T, (byte)(State.c[0] & 0xff));
                    cndEOL = __r0[0];
                    CEOL = _T[0];
                } finally {
                    __r0[0] = null;
                }
                
                readNextChar(State);
            }
            if (State.eof)
                throw new EElPDFParseError(720911,"Unexpected EOF");
            if ((State.c[0] & 0xff) == 10)
            {
                byte[][] __r1 = new byte[1][];
                system.fpc_initialize_array_dynarr(__r1, 0);
                try {
                    __r1[0] = cndEOL;
                    int[] _T = new int[1];
                    _T[0] = CEOL;
                    SBPDFCore.addB(__r1, _T, (byte)(State.c[0] & 0xff));
                    cndEOL = __r1[0];
                    CEOL = _T[0];
                } finally {
                    __r1[0] = null;
                }
                
                readNextChar(State);
            }
            cndEOL = (byte[]) system.fpc_setlength_dynarr_generic(cndEOL,
                new byte[CEOL], false, true);
            // Read the length of the stream
            boolean lengthUnknown;
            TElPDFObject Length = Dict.getItemByName("Length");
            // An indirect Length is resolved at once. If that object cannot be loaded, the length
            // counts as unknown and is not an error.
            if (Length instanceof TElPDFRef) {
                TElPDFIndirect t = State.pdfFile.loadObjByRef(State.f,
                    ((TElPDFRef)(Length)).getObjNumber(), ((TElPDFRef)(Length)).getGenNumber());
                if (t != null) {
                    Length = t.getObj();
                    lengthUnknown = false;
                }
                else
                    lengthUnknown = true;
            }
            else {
                lengthUnknown = Length == null;
            }
            // A Length present but not an integer number is rejected; a missing length falls back
            // to searching for endstream.
            if (!(Length instanceof TElPDFReal && ((TElPDFReal)(Length)).getIsInt()) && !lengthUnknown)
                throw new EElPDFParseError(720914,"Illegal stream dictionary");
            /* stream */
            b = (byte[]) system.fpc_setlength_dynarr_generic(b,
                new byte[(cndEOL == null ? 0 : cndEOL.length) + 6], false, true);
            int bLen = 0;
            byte[][] __r2 = new byte[1][];
            system.fpc_initialize_array_dynarr(__r2, 0);
            try {
                int[] _T = new int[1];
                _T[0] = 0;
                __r2[0] = b;
                SBPDFCore.addB(__r2, _T, SBUtils.bytesOfString("stream"));
                b = __r2[0];
                bLen = _T[0];
            } finally {
                __r2[0] = null;
            }
            
            byte[][] __r3 = new byte[1][];
            system.fpc_initialize_array_dynarr(__r3, 0);
            try {
                int[] _T = new int[1];
                _T[0] = bLen;
                __r3[0] = b;
                SBPDFCore.addB(__r3, _T, cndEOL);
                b = __r3[0];
            } finally {
                __r3[0] = null;
            }
            
            Result.FData = b;
            Result.FStreamLoaded = false;
            if (!lengthUnknown) {
                Result.FStreamSize = ((TElPDFReal)(Length)).getIntValue();
            }
            else {
                Result.FStreamSize = 0l;
            }
            // The data starts one byte before the current position, because readNextChar has
            // already moved past the first data byte into State.c.
            Result.FStreamOffset = State.f.getPosition() - 1l;
            long S = SBStreams.streamSize(State.f);
            bLen = 0;
            // When the declared length plus the current position reaches or passes the file size,
            // the length is distrusted: size drops to 0 and the endstream search below runs over
            // the rest of the file.
            if (Result.FStreamSize + State.f.getPosition() >= S) {
                // declared length runs past the end of the file
                b = new byte[0];
                Result.FStreamSize = 0l;
                bLen = 0;
                lengthUnknown = true;
            } else {
                // Jump straight to the declared end of the data; the read that follows loads the
                // first byte after it into State.c.
                State.f.setPosition(Result.FStreamOffset + Result.FStreamSize);
                b = new byte[0];
                b = (byte[]) system.fpc_setlength_dynarr_generic(b,
                    new byte[16], false, true);
                readNextChar(State);
                // Keep the exact EOL bytes that followed "stream", so the stream header can be
                // written back byte for byte.
                Result.setBefore(cndEOL);
                cndEOL = getWhile(State,
                    new fcnd(SBPDFCore.class, "cndSps", new Class[]{byte.class}),
                    true, null);
                // An empty run of whitespace after the data is replaced by the file's default EOL,
                // so CR2 is never empty here.
                if ((cndEOL == null ? 0 : cndEOL.length) == 0)
                    cndEOL = State.pdfFile.pdf_eol();
                Result.setCR2(cndEOL);
                byte[][] __r4 = new byte[1][];
                system.fpc_initialize_array_dynarr(__r4, 0);
                try {
                    int[] _T = new int[1];
                    _T[0] = 0;
                    __r4[0] = b;
                    SBPDFCore.addB(__r4, _T, cndEOL);
                    b = __r4[0];
                    bLen = _T[0];
                } finally {
                    __r4[0] = null;
                }
                
                /* endstream */
                ob = getWhile(State,
                    new fcnd(SBPDFCore.class, "cndNsps", new Class[]{byte.class}),
                    true, null);
                byte[][] __r5 = new byte[1][];
                system.fpc_initialize_array_dynarr(__r5, 0);
                try {
                    __r5[0] = ob;
                    // Surrounding whitespace is trimmed so the token compares exactly against
                    // "endstream" or "endobj".
                    SBPDFUtils.trimArray(__r5);
                    ob = __r5[0];
                } finally {
                    __r5[0] = null;
                }
            }
            if (!SBBufferUtils.compareMem(ob, SBUtils.bytesOfString("endstream"))) // length is wrong or unknown: search for 'endstream'
            {
                long endPos = -1L;
                // When the token after the data is "endobj", the keyword was left out, so the
                // search is held to the declared size instead of running past it into the next
                // object.
                if (!SBBufferUtils.compareMem(ob, SBUtils.bytesOfString("endobj"))) {
                    // A declared length is tried first within a window of 1000 bytes either side,
                    // then the whole remainder of the file is searched; 10 bytes are kept back
                    // from the end. For example, a length of 5000 searches offsets 4000 to 6000
                    // from the data start.
                    if (!lengthUnknown)
                        endPos = searchForEndStream(State,
                            Result.FStreamOffset, Result.FStreamSize -
                            1000L, Result.FStreamSize + 1000L);
                    if (endPos < 0L)
                        endPos = searchForEndStream(State,
                            Result.FStreamOffset, 0L, SBStreams.streamSize(State.f)
                            - Result.FStreamOffset - 10L);
                    if (endPos < 0L)
                        throw new EElPDFParseError(720898,"Invalid stream data");
                } else {
                    if (!lengthUnknown)
                        endPos = searchForEndStream(State,
                            Result.FStreamOffset, Result.FStreamSize - 1000L,
                            Result.FStreamSize);
                    if (endPos < 0L)
                        endPos = searchForEndStream(State,
                            Result.FStreamOffset, 0L, Result.FStreamSize);
                }
                // With no endstream found and only endobj present, the declared size is kept and
                // default EOL bytes plus "endstream" are used, so the closing bytes are rebuilt in
                // standard form.
                if (endPos < 0L) {
                    State.f.setPosition(Result.FStreamOffset + Result.FStreamSize);
                    b = new byte[0];
                    b = (byte[]) system.fpc_setlength_dynarr_generic(b,
                        new byte[16], false, true);
                    readNextChar(State);
                    Result.setBefore(State.pdfFile.pdf_eol());
                    Result.setCR2(State.pdfFile.pdf_eol());
                    byte[][] __r6 = new byte[1][];
                    system.fpc_initialize_array_dynarr(__r6, 0);
                    try {
                        int[] _T = new int[1];
                        _T[0] = 0;
                        __r6[0] = b;
                        SBPDFCore.addB(__r6, _T, State.pdfFile.pdf_eol());
                        b = __r6[0];
                        bLen = _T[0];
                    } finally {
                        __r6[0] = null;
                    }
                    
                    ob = SBUtils.bytesOfString("endstream");
                } else {
                    // The offset found by the search becomes the stream size, and the token after
                    // it must now be "endstream" or parsing fails.
                    Result.FStreamSize = endPos;
                    State.f.setPosition(Result.FStreamOffset + Result.FStreamSize);
                    b = new byte[0];
                    b = (byte[]) system.fpc_setlength_dynarr_generic(b,
                        new byte[16], false, true);
                    readNextChar(State);
                    cndEOL = getWhile(State,
                        new fcnd(SBPDFCore.class, "cndSps", new Class[]{byte.class}),
                        true, null);
                    if ((cndEOL == null ? 0 : cndEOL.length) == 0)
                        cndEOL = State.pdfFile.pdf_eol();
                    Result.setCR2(cndEOL);
                    byte[][] __r7 = new byte[1][];
                    system.fpc_initialize_array_dynarr(__r7, 0);
                    try {
                        int[] _T = new int[1];
                        _T[0] = 0;
                        __r7[0] = b;
                        SBPDFCore.addB(__r7, _T, cndEOL);
                        b = __r7[0];
                        bLen = _T[0];
                    } finally {
                        __r7[0] = null;
                    }
                    
                    ob = getWhile(State,
                        new fcnd(SBPDFCore.class, "cndNsps", new Class[]{byte.class}),
                        true, null);
                    byte[][] __r9 = new byte[1][];
                    system.fpc_initialize_array_dynarr(__r9, 0);
                    try {
                        __r9[0] = ob;
                        SBPDFUtils.trimArray(__r9);
                        ob = __r9[0];
                    } finally {
                        __r9[0] = null;
                    }
                    
                    if (!SBBufferUtils.compareMem(ob, SBUtils.bytesOfString("endstream")))
                        throw new EElPDFParseError(720898,"Invalid stream data");
                }
            }
            /* Now we constructed the stream */
            byte[][] __r8 = new byte[1][];
            system.fpc_initialize_array_dynarr(__r8, 0);
            try {
                int[] _T = new int[1];
                _T[0] = bLen;
                __r8[0] = b;
                SBPDFCore.addB(__r8, _T, ob);
                b = __r8[0];
                bLen = _T[0];
            } finally {
                __r8[0] = null;
            }
            
            byte[][] __r10 = new byte[1][];
            system.fpc_initialize_array_dynarr(__r10, 0);
            try {
                __r10[0] = b;
                // normB is expected to cut the buffer to the bLen bytes actually used, since b was
                // allocated with 16 bytes.
                b = SBPDFCore.normB(__r10, bLen);
                b = __r10[0];
            } finally {
                __r10[0] = null;
            }
            
            // FEndData holds the whitespace after the data plus the keyword, ready for writing the
            // stream back.
            Result.FEndData = b;
            Result.setAfter(getWhile(State,
                new fcnd(SBPDFCore.class, "cndSps", new Class[]{byte.class}),
                true, null));
            Result.setDict(Dict);
            // The dictionary and the stream are linked in both directions, and the source stream
            // is kept so the data can be loaded later.
            Dict.FParent = Result;
            Result.svf = State.f;
        }
        finally
        {
            // The temporary buffers are released on every exit path, including parse errors.
            // Result.FData still holds its own reference to the header bytes.
            byte[][] __r11 = new byte[1][];
            system.fpc_initialize_array_dynarr(__r11, 0);
            try {
                __r11[0] = b;
                SBUtils.releaseArray(__r11);
                b = __r11[0];
            } finally {
                __r11[0] = null;
            }
            
            byte[][] __r12 = new byte[1][];
            system.fpc_initialize_array_dynarr(__r12, 0);
            try {
                __r12[0] = ob;
                SBUtils.releaseArray(__r12);
                ob = __r12[0];
            } finally {
                __r12[0] = null;
            }
            
            byte[][] __r13 = new byte[1][];
            system.fpc_initialize_array_dynarr(__r13, 0);
            try {
                __r13[0] = cndEOL;
                SBUtils.releaseArray(__r13);
                cndEOL = __r13[0];
            } finally {
                __r13[0] = null;
            }
            
        }
        return Result;
    }
}
