package obnorix.PDF;

import org.freepascal.rtl.AnsistringClass;
import org.freepascal.rtl.TObject;
import org.freepascal.rtl.system;
import obnorix.Base.SBBaseClasses;
import obnorix.Base.SBBufferUtils;
import obnorix.Base.SBStreams;
import obnorix.Base.SBUtils;
import obnorix.Base.TElStream;

public class TElPDFFile extends TObject {


    protected final TElPDFObject read1Obj(
            TElStream _f
    )
    {
        try
        {
            ParseState state = new ParseState();

            TElPDFObject result;

            long pstart = 0;
            TElPDFObject obj = null;
            result = null;
            state.hiddenBuf = new byte [0];
            byte [] data = new byte [0];
            byte [] tmpArr = new byte [0];
            state.hiddenEof = false;
            state.owner = this;
            state.f = _f;
            state.eof = false;

            // An empty stream, or one already at its end, returns null rather than raising an
            // error.
            if (SBStreams.streamSize(state.f) <= state.f.getPosition())
                return result;

            state.c = (byte [])system.fpc_setlength_dynarr_generic(state.c, new byte [] {(byte)(0)}, false, true);

            try
            {
                if (!readNextChar(state))
                    return result;

                // skip byte order mark
                if (((int)((state.c[0] & 0xFF)) == 0xEF) || ((int)((state.c[0] & 0xFF)) == 0xFE) || ((int)((state.c[0] & 0xFF)) == 0xFF))
                {
                    // A byte order mark is consumed, and the file is flagged for reassembly,
                    // because a PDF body is not expected to carry one.
                    readBOM(state, (byte)(state.c[0] & 0xFF));
                    state.owner.FPromptReassemble = true;

                    if (!readNextChar(state))
                    {
                        result = null;
                        return result;
                    }
                }

                // Leading whitespace is skipped. If only whitespace remains, the result is null.
                getWhile(state, new fcnd(SBPDFCore.class, "cndSps", new Class [] {Byte.TYPE}), false, null);
                if (state.eof)
                    return result;

                // the first non-space character has already been read, so the object starts one byte back
                pstart = state.f.getPosition() - 1;
                tmpArr = (byte [])system.fpc_setlength_dynarr_generic(tmpArr, new byte [128], false, true);

                data = new byte [0];
                if (((int)((state.c[0] & 0xFF)) == (int)(0x2F /* '/' */)))
                {
                    byte [][] tmpRef = new byte [][] {tmpArr};
                    int [] idxRef = new int [] {0};
                    SBPDFCore.addB(tmpRef, idxRef, (byte)(state.c[0] & 0xFF));
                    tmpArr = tmpRef[0];
                    if (state.eof)
                        throw new EElPDFParseError(720911, "Unexpected EOF");

                    readNextChar(state);

                    SBPDFCore.addB(tmpRef, idxRef, getWhile(state, new fcnd(SBPDFCore.class, "cndNsps", new Class [] {Byte.TYPE}), true, null));
                    tmpArr = tmpRef[0];

                    obj = new TElPDFName(state.owner);
                    ((TElPDFName)obj).setAfter(getWhile(state, new fcnd(SBPDFCore.class, "cndSps", new Class [] {Byte.TYPE}), true, null));
                    byte [] name = SBPDFCore.normB(tmpRef, idxRef[0]);
                    tmpArr = tmpRef[0];
                    ((TElPDFName)obj).setData(name);
                } else if (((int)((state.c[0] & 0xFF)) == (int)(0x25 /* '%' */)))
                {
                    byte [][] tmpRef = new byte [][] {tmpArr};
                    int [] idxRef = new int [] {0};
                    SBPDFCore.addB(tmpRef, idxRef, (byte)(state.c[0] & 0xFF));
                    tmpArr = tmpRef[0];

                    if (state.eof)
                        throw new EElPDFParseError(720911, "Unexpected EOF");

                    readNextChar(state);

                    SBPDFCore.addB(tmpRef, idxRef, getWhile(state, new fcnd(SBPDFCore.class, "cndNeol", new Class [] {Byte.TYPE}), true, null));
                    tmpArr = tmpRef[0];

                    int b = state.c[0] & 0xFF;
                    SBPDFCore.addB(tmpRef, idxRef, (byte)b);
                    tmpArr = tmpRef[0];

                    if (!state.eof)
                    {
                        readNextChar(state);
                        // a CR followed by LF is kept as one line break
                        if ((b == 0xD) && !state.eof && ((int)((state.c[0] & 0xFF)) == (int)(0xA /* #$A */)))
                        {
                            SBPDFCore.addB(tmpRef, idxRef, (byte)(state.c[0] & 0xFF));
                            tmpArr = tmpRef[0];
                            if (!state.eof)
                                readNextChar(state);
                        }
                    }

                    obj = new TElPDFComment(state.owner);
                    ((TElPDFComment)obj).setAfter(getWhile(state, new fcnd(SBPDFCore.class, "cndSps", new Class [] {Byte.TYPE}), true, null));
                    byte [] comment = SBPDFCore.normB(tmpRef, idxRef[0]);
                    tmpArr = tmpRef[0];
                    ((TElPDFComment)obj).setData(comment);
                } else if (((int)((state.c[0] & 0xFF)) == 0x2B /* '+' */) || ((int)((state.c[0] & 0xFF)) == 0x2D /* '-' */) || ((int)((state.c[0] & 0xFF)) == 0x2E /* '.' */) || (((int)((state.c[0] & 0xFF)) - 0x30 /* '0' */ >= 0) && ((int)((state.c[0] & 0xFF)) - 0x39 /* '9' */ <= 0)))
                {
                    obj = new TElPDFReal(state.owner);
                    ((TElPDFReal)obj).setData(getWhile(state, new fcnd(SBPDFCore.class, "cndNsps", new Class [] {Byte.TYPE}), true, null));
                    ((TElPDFReal)obj).setAfter(getWhile(state, new fcnd(SBPDFCore.class, "cndSps", new Class [] {Byte.TYPE}), true, null));
                } else if (((int)((state.c[0] & 0xFF)) == 0x28 /* '(' */))
                {
                    obj = new TElPDFString(state.owner);
                    ((TElPDFString)obj).setData(getString(state));

                    ((TElPDFString)obj).setAfter(getWhile(state, new fcnd(SBPDFCore.class, "cndSps", new Class [] {Byte.TYPE}), true, null));
                } else if (((int)((state.c[0] & 0xFF)) == 0x3C /* '<' */ - ((0x3C /* '<' */ / (int)255) * 255)))
                {
                    if (state.eof)
                        throw new EElPDFParseError(720911, "Unexpected EOF");

                    readNextChar(state);
                    if (((int)((state.c[0] & 0xFF)) == 0x3C /* '<' */ - ((0x3C /* '<' */ / (int)255) * 255)))
                    {
                        if (state.eof)
                            throw new EElPDFParseError(720911, "Unexpected EOF");

                        readNextChar(state);
                        data = getWhile(state, new fcnd(SBPDFCore.class, "cndSps", new Class [] {Byte.TYPE}), true, null);
                        // readDict and readArray start by reading a character, so the byte already
                        // consumed is given back first unless the stream has ended.
                        if (!state.eof)
                            state.f.setPosition(state.f.getPosition() - 1);
                        obj = readDict(state, data);
                    } else
                    {
                        // hexadecimal string
                        byte [][] tmpRef = new byte [][] {tmpArr};
                        int [] idxRef = new int [] {0};
                        SBPDFCore.addB(tmpRef, idxRef, (byte)(60 /* '<' */));
                        tmpArr = tmpRef[0];
                        // Only hexadecimal digits are kept until the closing '>'. The buffer is
                        // then cut to the bytes actually written.
                        SBPDFCore.addB(tmpRef, idxRef, getWhile(state, new fcnd(SBPDFCore.class, "cndNaBr", new Class [] {Byte.TYPE}), true, new fcnd(SBPDFCore.class, "fltHex", new Class [] {Byte.TYPE})));
                        tmpArr = tmpRef[0];
                        SBPDFCore.addB(tmpRef, idxRef, (byte)(state.c[0] & 0xFF));
                        tmpArr = tmpRef[0];
                        tmpArr = (byte [])system.fpc_setlength_dynarr_generic(tmpArr, new byte [idxRef[0]], false, true);

                        if (state.eof)
                            throw new EElPDFParseError(720911, "Unexpected EOF");

                        readNextChar(state);
                        data = getWhile(state, new fcnd(SBPDFCore.class, "cndSps", new Class [] {Byte.TYPE}), true, null);
                        obj = new TElPDFString(state.owner);
                        ((TElPDFString)obj).setData(tmpArr);
                        ((TElPDFString)obj).setAfter(data);
                    }

                } else if (((int)((state.c[0] & 0xFF)) == 0x5B /* '[' */ - ((0x5B /* '[' */ / (int)255) * 255)))
                {
                    if (state.eof)
                        throw new EElPDFParseError(720911, "Unexpected EOF");

                    readNextChar(state);
                    data = getWhile(state, new fcnd(SBPDFCore.class, "cndSps", new Class [] {Byte.TYPE}), true, null);
                    if (!state.eof)
                        state.f.setPosition(state.f.getPosition() - 1);

                    obj = readArray(state, data);
                } else if (((int)((state.c[0] & 0xFF)) == 0x5D /* ']' */ - ((0x5D /* ']' */ / (int)255) * 255)))
                {
                    // A closing ']' is returned as a marker object for readArray. A closing '>>'
                    // is handled the same way for readDict.
                    if (!state.eof)
                        readNextChar(state);

                    obj = new TPDFEndA(state.owner);
                } else if (((int)((state.c[0] & 0xFF)) == 0x3E /* '>' */ - ((0x3E /* '>' */ / (int)255) * 255)))
                {
                    if (state.eof)
                        throw new EElPDFParseError(720911, "Unexpected EOF");

                    readNextChar(state);
                    // A single '>' outside a hex string is not valid.
                    if ((int)((state.c[0] & 0xFF)) != 0x3E /* '>' */)
                        throw new EElPDFParseError(720909, "Bad object");

                    if (!state.eof)
                        readNextChar(state);

                    obj = new TPDFEndD(state.owner);
                } else
                {
                    data = getWhile(state, new fcnd(SBPDFCore.class, "cndNsps", new Class [] {Byte.TYPE}), true, null);

                    byte [][] dataRef = new byte [][] {data};
                    SBPDFUtils.trimArray(dataRef);
                    data = dataRef[0];

                    // The keyword run is trimmed before it is compared, so the exact words obj, R,
                    // null, true, false, xref, trailer and endobj are matched. Any other word
                    // raises "Unexpected character".
                    if (SBBufferUtils.compareMem(data, SBUtils.bytesOfString("obj")))
                    {
                        tmpArr = getWhile(state, new fcnd(SBPDFCore.class, "cndSps", new Class [] {Byte.TYPE}), true, null);
                        // the object body has to start on a new line
                        if ((tmpArr == null) || (tmpArr.length == 0) || (((tmpArr[0] & 0xFF) != 0xA) && ((tmpArr[0] & 0xFF) != 0xD)))
                        {
                            tmpArr = SBUtils.bytesOfString(state.owner.FNewLine);
                            state.owner.FPromptReassemble = true;
                        }

                        // Each recursive read1Obj call expects the stream to point at the first
                        // byte to read. The reader stays one byte ahead, so it steps back before
                        // each call.
                        if (!state.eof)
                            state.f.setPosition(state.f.getPosition() - 1);

                        // The nested object is read by a fresh call with its own state. After it
                        // returns, this state must read a character to resynchronise.
                        obj = state.owner.read1Obj(state.f);

                        if (!readNextChar(state))
                            throw new EElPDFParseError(720911, "Unexpected EOF");

                        // Comments between "obj" and the body are skipped. Only the first
                        // non-comment object becomes the indirect object's value.
                        while (obj instanceof TElPDFComment)
                        {
                            tmpArr = getWhile(state, new fcnd(SBPDFCore.class, "cndSps", new Class [] {Byte.TYPE}), true, null);

                            if (!state.eof)
                                state.f.setPosition(state.f.getPosition() - 1);

                            obj = state.owner.read1Obj(state.f);

                            if (!readNextChar(state))
                                throw new EElPDFParseError(720911, "Unexpected EOF");
                        }

                        // an empty object body is read as null
                        if (obj instanceof TPDFEndObj)
                        {
                            // A bare endobj right after "obj" means the body is empty. Go back to
                            // the endobj so that the endobj check below still finds it, and return
                            // a null object in its place.
                            state.f.setPosition(obj.getOrigOffset());
                            obj = new TElPDFNull(state.owner);
                            if (!readNextChar(state))
                                throw new EElPDFParseError(720911, "Unexpected EOF");
                        }

                        long objPos = state.f.getPosition();

                        data = getWhile(state, new fcnd(SBPDFCore.class, "cndNsps", new Class [] {Byte.TYPE}), true, null);
                        dataRef = new byte [][] {data};
                        SBPDFUtils.trimArray(dataRef);
                        data = dataRef[0];

                        if (SBBufferUtils.compareMem(data, SBUtils.bytesOfString("stream")))
                        {
                            // Only a dictionary may precede the stream keyword. Anything else ends
                            // the parse.
                            if (!(obj instanceof TElPDFDictionary))
                                throw new EElPDFParseError(720914, "Illegal stream dictionary");

                            obj = readStream(state, (TElPDFDictionary)obj);
                            // After the stream body, the endobj search restarts at the new
                            // position, and the rewind target moves with it.
                            objPos = state.f.getPosition();
                            data = getWhile(state, new fcnd(SBPDFCore.class, "cndNsps", new Class [] {Byte.TYPE}), true, null);
                        }
                        dataRef = new byte [][] {data};
                        SBPDFUtils.trimArray(dataRef);
                        data = dataRef[0];
                        // The length must be over 6. An exact "endobj" needs no rewind and falls
                        // through to the check below.
                        if ((data != null) && (data.length > 6) && SBBufferUtils.compareMem(data, 0, SBUtils.bytesOfString("endobj"), 0, 6))
                        {
                            // endobj is directly followed by other text: step back to just after endobj
                            state.f.setPosition(state.f.getPosition() - ((data != null) ? data.length : 0) + 5);
                            readNextChar(state);
                            data = (byte [])system.fpc_setlength_dynarr_generic(data, new byte [6], false, true);
                        }

                        if (!SBBufferUtils.compareMem(data, SBUtils.bytesOfString("endobj")))
                        {
                            if (SBBufferUtils.compareMem(data, SBUtils.bytesOfString("enbobj")))
                            {
                                // The spelling enbobj is accepted as the end marker, but the file
                                // is flagged for reassembly.
                                state.owner.FPromptReassemble = true;
                            } else
                            {
                                // endobj is missing: decide from what follows whether the object may end here
                                state.f.setPosition(objPos - 1);
                                TElPDFObject next;
                                boolean ok;
                                try
                                {
                                    next = read1Obj(state.f);
                                    while (next instanceof TElPDFComment)
                                    {
                                        tmpArr = getWhile(state, new fcnd(SBPDFCore.class, "cndSps", new Class [] {Byte.TYPE}), true, null);

                                        if (!state.eof)
                                            state.f.setPosition(state.f.getPosition() - 1);

                                        next = read1Obj(state.f);

                                        if (!readNextChar(state))
                                            throw new EElPDFParseError(720911, "Unexpected EOF");
                                    }
                                    // When the trial read succeeds, acceptance rests only on the
                                    // kind of the next object checked below. A failed read is
                                    // accepted only if the token was startxref.
                                    ok = false;
                                }
                                catch (Exception e)
                                {
                                    // Exceptions the default handler claims are rethrown. Any
                                    // other parse failure is treated as "no next object".
                                    if (SBBaseClasses.defaultExceptionHandler(e, ""))
                                        throw e;
                                    ok = SBBufferUtils.compareMem(data, SBPDFCore.PDF_CONST_ARR_STARTXREF);
                                    next = null;
                                }

                                if (next instanceof TPDFEndObj)
                                {
                                    // A bare endobj found by the trial read counts as the real
                                    // terminator. The reader is resynchronised to its original
                                    // offset.
                                    state.f.setPosition(next.getOrigOffset());
                                    if (!readNextChar(state))
                                        throw new EElPDFParseError(720911, "Unexpected EOF");
                                } else
                                {
                                    if (next instanceof TElPDFReal)
                                    {
                                        // Two more reads that yield a number and then an indirect
                                        // object match the start of the next "N G obj" block, so
                                        // the current object may end here without endobj. The two
                                        // calls run in this order.
                                        if ((state.owner.read1Obj(state.f) instanceof TElPDFReal) && (state.owner.read1Obj(state.f) instanceof TElPDFIndirect))
                                            ok = true;
                                    } else if (next instanceof TElPDFXRef)
                                        ok = true;
                                    else if (next instanceof TPDFEndD)
                                    {
                                        // A stray ">>" is allowed only when endobj follows it.
                                        // objPos is then moved past that endobj, so the rewind
                                        // below lands after it.
                                        readNextChar(state);
                                        getWhile(state, new fcnd(SBPDFCore.class, "cndSps", new Class [] {Byte.TYPE}), true, null);
                                        data = getWhile(state, new fcnd(SBPDFCore.class, "cndNsps", new Class [] {Byte.TYPE}), true, null);
                                        if (SBBufferUtils.compareMem(data, SBUtils.bytesOfString("endobj")))
                                        {
                                            ok = true;
                                            objPos = state.f.getPosition() + 1;
                                        }
                                    }
                                    // Every tolerated path leaves the stream just before objPos
                                    // and flags the file for reassembly, because its layout
                                    // differs from the standard.
                                    state.f.setPosition(objPos - 1);
                                    if (!ok)
                                        throw new EElPDFParseError(720909, "Bad object");
                                    state.owner.FPromptReassemble = true;
                                }
                            }
                        }
                        data = getWhile(state, new fcnd(SBPDFCore.class, "cndSps", new Class [] {Byte.TYPE}), true, null);

                        TElPDFIndirect i = new TElPDFIndirect(state.owner);
                        i.setAfter(data);
                        i.setBefore(tmpArr);
                        i.setObj(obj);
                        obj = i;
                    } else if (SBBufferUtils.compareMem(data, SBUtils.bytesOfString(AnsistringClass.CreateFromLiteralStringBytes("R", (short) 0))))
                    {
                        obj = new TElPDFRef(state.owner);
                        obj.setAfter(getWhile(state, new fcnd(SBPDFCore.class, "cndSps", new Class [] {Byte.TYPE}), true, null));
                        obj.setData(data);
                    } else if (SBBufferUtils.compareMem(data, SBUtils.bytesOfString("null")))
                    {
                        obj = new TElPDFNull(state.owner);
                        obj.setAfter(getWhile(state, new fcnd(SBPDFCore.class, "cndSps", new Class [] {Byte.TYPE}), true, null));
                        obj.setData(data);
                    } else if ((SBBufferUtils.compareMem(data, SBUtils.bytesOfString("true"))) || (SBBufferUtils.compareMem(data, SBUtils.bytesOfString("false"))))
                    {
                        obj = new TElPDFBoolean(state.owner);
                        obj.setAfter(getWhile(state, new fcnd(SBPDFCore.class, "cndSps", new Class [] {Byte.TYPE}), true, null));
                        obj.setData(data);
                    } else if (SBBufferUtils.compareMem(data, SBUtils.bytesOfString("xref")))
                        obj = readXref(state, true);
                    else if (SBBufferUtils.compareMem(data, SBUtils.bytesOfString("trailer")))
                        obj = readXref(state, false);
                    else if (SBBufferUtils.compareMem(data, SBUtils.bytesOfString("endobj")))
                        obj = new TPDFEndObj(state.owner);
                    else
                        throw new EElPDFParseError(720912, (int) state.f.getPosition(), "Unexpected character");
                }
                // The reader is always one byte ahead, so the stream is moved back to leave the
                // position at the first byte after this object for the next call.
                if (!state.eof)
                    state.f.setPosition(state.f.getPosition() - 1);

                if (obj != null)
                {
                    obj.FFile = state.owner;
                    obj.FOrigOffset = pstart;
                    // A stream not yet loaded has no body in FData, so its size adds the declared
                    // stream size and the end-marker bytes. For example, with FStreamSize 100, 40
                    // header bytes and 9 end bytes, FSize is 149.
                    if (obj instanceof TElPDFStream)
                    {
                        if (!((TElPDFStream)obj).FStreamLoaded)
                        {
                            long endDataLen = (((TElPDFStream)obj).FEndData != null) ? (long)((TElPDFStream)obj).FEndData.length : 0;
                            obj.FSize = ((TElPDFStream)obj).FStreamSize + ((obj.FData != null) ? (long)obj.FData.length : 0) + endDataLen;
                        } else
                            obj.FSize = (obj.FData != null) ? (long)obj.FData.length : 0;
                    } else
                        obj.FSize = (obj.FData != null) ? (long)obj.FData.length : 0;
                }
                result = obj;

                return result;
            }
            finally
            {
                // The temporary buffers and the one-byte character buffer are released on every
                // exit, including error exits.
                byte [][] releaseRef = new byte [][] {data};
                SBUtils.releaseArray(releaseRef);
                releaseRef = new byte [][] {tmpArr};
                SBUtils.releaseArray(releaseRef);
                releaseRef = new byte [][] {state.c};
                SBUtils.releaseArray(releaseRef);
                state.c = releaseRef[0];
            }
        }
        catch (Throwable e)
        {
            // Checked exceptions are rethrown unchanged, so callers see the original
            // EElPDFParseError or I/O failure.
            throw rethrow(e);
        }
    }
}
