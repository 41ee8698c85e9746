/*
 * Models one MIME body part: a header plus a body that is held as decoded bytes, referenced in the
 * stream it was parsed from, or supplied by a caller's stream or text. Parsing records the body's
 * extent in the source stream, up to the next boundary line or the end of the stream, lets
 * registered part handlers observe or take over each stage, and then decodes the body, counts its
 * size or leaves it for later, depending on the option bits. Reading data decodes on demand
 * through the transfer-encoding stream named in the header, converting text to UTF-16 when asked.
 * Assembling writes header and encoded body into a private buffer through two nested helpers that
 * share one MimeVars587 object; the header is rewritten when the chosen encoding or charset
 * changes it, and the buffer reaches the destination only when no error was flagged.
 * createPartForHeader picks the part class to build for a parsed header.
 */
package obnorix.MIME;

import org.freepascal.rtl.AnsistringClass;
import org.freepascal.rtl.FpcBaseProcVarType;
import org.freepascal.rtl.TMethod;
import org.freepascal.rtl.TObject;
import org.freepascal.rtl.system;

import obnorix.Base.SBBaseClasses;
import obnorix.Base.SBBufferUtils;
import obnorix.Base.SBConstants;
import obnorix.Base.SBStrUtils;
import obnorix.Base.SBStreams;
import obnorix.Base.SBUtils;
import obnorix.Base.TByteArrayConst;
import obnorix.Base.TElFileStream;
import obnorix.Base.TElStream;
import obnorix.Base.TSBBaseObject;
import obnorix.Base.TSBBoolean;
import obnorix.Base.TSBInteger;
import obnorix.Base.TSBSeekOrigin;
import obnorix.Base.TSBString;

// 
// MimePart base class
// 

public class TElMessagePart extends TSBBaseObject {
    /* Field declaration section */
    protected TElMessageHeader fHeader;
    /**
     * Source stream the part was parsed from; kept after parsing only when option bit 1 is set,
     * and freed by clear only when FDisposeStream is true.
     */
    protected TElStream fStream;
    /**
     * Offset in fStream where the encoded body begins; -1 when the part has no source position.
     */
    protected int fStreamPosBegin;
    /**
     * Length in bytes of the encoded body in fStream, measured during parsing up to the boundary
     * line or the end of the stream; -1 until parsed.
     */
    protected int fBodyLen;
    /**
     * When true, clear and copyParam free fStream instead of only dropping the reference.
     */
    protected boolean FDisposeStream;
    /**
     * Option bits as this class reads them: 1 keeps fStream after parsing, 2 keeps decoded bytes
     * in FData, 4 asks parsing to count the decoded size, 8 makes handler and file errors
     * propagate as exceptions, 0x10 stores the body undecoded (delayed).
     */
    protected short fOptions;
    /**
     * Decoded size in bytes; -1 means unknown and makes getDataSize decode the body just to
     * measure it, while 0 makes the data getters return empty at once.
     */
    protected int FDataSize;
    /**
     * Decoded body bytes, or UTF-16 bytes after setData(String); the getters drop them after each
     * read unless option bit 2 is set.
     */
    protected byte[] FData;
    /**
     * True when FData holds raw, still-encoded bytes copied from the source; readers then decode
     * again, and assembly writes the bytes unchanged.
     */
    protected boolean fDelayedData;
    /**
     * First non-zero result recorded by parsing or decoding; later results never overwrite it, and
     * the data getters return it.
     */
    protected int fParsingResult;
    /**
     * Caller-supplied stream used as the body after setData with Copy false; FDataSize then says
     * how many bytes assembly reads from its current position.
     */
    protected TElStream fDataStream;
    protected String fDataEncoding;
    protected boolean FDisposeDataStream;
    /**
     * Charsets given to internalParse; fBodyCharset is the fallback for text decoding when the
     * header has no charset, and getCharset returns it, so internalAssemble prefers it over the
     * charset argument.
     */
    protected String fHeaderCharset;
    protected String fBodyCharset;
    /**
     * fIgnoreBodyNativeCharset makes getConvertedData skip the Content-Type charset parameter when
     * decoding text.
     */
    protected boolean fIgnoreHeaderNativeCharset;
    protected boolean fIgnoreBodyNativeCharset;
    /**
     * Owning message and parent part; the message's FExtendedOptions bits drive header line
     * handling, 7-bit passthrough and strict boundary matching.
     */
    protected TElMessage fMessage;
    protected TElMessagePart fParent;
    /**
     * Reset by clear and copied by copyParam; nothing else in this class changes it.
     */
    protected int fConvertResult;
    /**
     * fMessagePartHandler is notified at each parse and assemble stage; fMessageBodyPartHandler is
     * the handler chosen during parsing from the registered list to deal with the body. The part
     * owns both and frees each one when it is replaced or when the part is destroyed.
     */
    protected TElMessagePartHandler fMessagePartHandler;
    protected TElMessagePartHandler fMessageBodyPartHandler;
    protected boolean fIsActivatedMessagePartHandler;

    /* Methods declaration section */
    static {
        fpc_init_typed_consts_helper();
    }
    
    // adds a part with the default parameters
    public final void addPart(TElMessagePart Part) {
        // Delegates to the three-argument overload, which in this class does nothing and returns
        // null.
        addPart(Part, false, -1);
    }

    public int assemble(TElStream Dest, 
            String Charset, 
            TElHeaderEncoding HeaderEncoding, 
            String BodyEncoding, 
            String AttachEncoding, 
            boolean AssembleSource) {
        int result = 0;
        // AText is empty and bDataIsText false, so the body comes from the part's own data, data
        // stream or source stream; AssembleSource true copies the originally parsed bytes instead
        // of re-encoding.
        result = internalAssemble(Dest, Charset, HeaderEncoding, BodyEncoding, AttachEncoding, "", TSBBoolean.assign(false), TSBBoolean.assign(AssembleSource));
        return result;
    }
    
    // the Assign method
    public void assign(TElMessagePart source) {
        // clear runs first so this part's owned streams and handlers are released before copyParam
        // overwrites them; charsets end up empty, since clear resets them and copyParam does not
        // copy them.
        clear();
        source.copyParam(this);
    }

    // Clears all properties
    public void clear() {
        // The header object is kept and only emptied.
        fConvertResult = 0;
        if (fHeader != null) {
            fHeader.clear();
        }
        // fStream is freed only when the part owns it; either way the field is then set to null,
        // so a shared source stream outlives clear.
        if (FDisposeStream) {
            Object[] os = {fStream};
            SBUtils.freeAndNil(os);
            fStream = (TElStream) os[0];
        }
        fStream = null;
        FDisposeStream = false;
        // -1 positions and sizes mean unknown; getDataSize and internalAssemble treat them as
        // nothing recorded.
        fStreamPosBegin = -1;
        fBodyLen = -1;
        fOptions = 0;
        FDataSize = -1;
        FData = new byte[0];
        fParsingResult = 0;
        // The data stream is released only when FDisposeDataStream is set; otherwise the field
        // keeps its reference after clear.
        if (FDisposeDataStream) {
            Object[] os = {fDataStream};
            SBUtils.freeAndNil(os);
            fDataStream = (TElStream) os[0];
        }
        fHeaderCharset = SBStrUtils.EmptyString;
        fBodyCharset = SBStrUtils.EmptyString;
        fIgnoreHeaderNativeCharset = false;
        fIgnoreBodyNativeCharset = false;
    }
    
    public TElMessagePart clone_2() {
        TElMessagePart result = null;
        // The copy gets the same message and parent links; if copyParam fails, which here happens
        // only when the header clone returns null, the new part goes to freeAndNil and whatever
        // the array slot then holds is returned.
        result = new TElMessagePart(fMessage, fParent);
        if (copyParam(result) == false) {
            Object[] os = {result};
            SBUtils.freeAndNil(os);
            result = (TElMessagePart) os[0];
        }
        return result;
    }
    
    /**
     * Copies this part's state into destination. The destination's old header is discarded and
     * replaced by a clone of this header, or left null when this part has none; its stream is
     * freed first if it owned one. Source stream and FData are shared by reference, not
     * duplicated, while handlers are cloned and pointed back at destination. Returns false for a
     * null destination or a failed header clone, in the latter case after the old header was
     * already released.
     */
    protected final boolean copyParam(TElMessagePart destination) {
        boolean result = false;
        TElMessageHeader restHeader = null;
        TElStream restStream = null;
        
        if (destination == null) {
            return result;
        }
            
        restHeader = destination.fHeader;
        destination.fHeader = null;
        Object[] headers = {restHeader};
        SBUtils.freeAndNil(headers);

        // Assignment inside the condition: the clone is stored first, then tested for null.
        if ((fHeader != null) && (destination.fHeader = fHeader.clone_2()) == null) {
            return result;
        }
        
        if (destination.FDisposeStream) {
            restStream = destination.fStream;
            destination.fStream = null;
            Object[] streams = {restStream};
            SBUtils.freeAndNil(streams);
        }
        // From here on both parts reference the same source stream.
        destination.fStream = fStream;

        destination.fStreamPosBegin = fStreamPosBegin;
        destination.fBodyLen = fBodyLen;
        destination.FDataSize = FDataSize;
        destination.FData = FData;
        destination.fDelayedData = fDelayedData;
        destination.fOptions = fOptions;
        destination.fConvertResult = fConvertResult;
        destination.fParsingResult = fParsingResult;
        if (fMessagePartHandler != null) {
            destination.fMessagePartHandler = fMessagePartHandler.cloneHandler();
            destination.fMessagePartHandler.fElMessagePart = destination;
        }
        
        if (fMessageBodyPartHandler != null) {
            destination.fMessageBodyPartHandler = fMessageBodyPartHandler.cloneHandler();
            destination.fMessageBodyPartHandler.fElMessagePart = destination;
        }
        
        result = true;
        
        return result;
    }
    
    // Constructor 
    public TElMessagePart() {
        super();
        fHeader = new TElMessageHeader();
        fStream = null;
        fStreamPosBegin = -1;
        fBodyLen = -1;
        FData = new byte[0];
        fParsingResult = 0;
        FDataSize = -1;
        fDataStream = null;
        
        fMessage = null;
        fParent = null;

        // With no handler yet this leaves fMessagePartHandler null; passing null only releases an
        // existing handler.
        setMessagePartHandler(null);
        // New parts own any data stream later given to them, so clear releases it unless
        // setDisposeDataStream(false) is called.
        FDisposeDataStream = true;
    }

    /**
     * Bit 2 of the message's FExtendedOptions allows long header lines and bit 4 makes parameters
     * combine; both are applied to the header when the part is linked.
     */
    protected final void initMessageAndParent(TElMessage ParentMessage, TElMessagePart ParentPart) {
        fMessage = ParentMessage;
        fParent = ParentPart;

        if ((ParentMessage != null) && (fHeader != null)) {
            fHeader.setAllowLongLines((short) (ParentMessage.FExtendedOptions & 2) == 2);
            fHeader.setCombineParameters((short) (fMessage.FExtendedOptions & 4) == 4);
        }
    }

    public TElMessagePart(TElMessage ParentMessage, TElMessagePart ParentPart) {
        super();
        
        fHeader = new TElMessageHeader();
        fStream = null;
        fStreamPosBegin = -1;
        fBodyLen = -1;
        FData = new byte[0];
        fParsingResult = 0;
        FDataSize = -1;
        fDataStream = null;
        
        initMessageAndParent(ParentMessage, ParentPart);

        setMessagePartHandler(null);
        FDisposeDataStream = true;
        // The Content-Type field is missing at this point, so setContentType creates
        // application/octet-stream and setContentSubtype then rewrites the value with the same
        // subtype.
        setContentType(SBMIME.cwsApplication, true);
        setContentSubtype(SBMIME.cwsOctetStream, true);
    }
    
    // Destructor 
    @Override
    public void Destroy() {
        // clear releases the owned streams first; handlers and header are released afterwards
        // because clear only empties the header.
        clear();
        Object[] handlers = {fMessagePartHandler};
        SBUtils.freeAndNil(handlers);
        fMessagePartHandler = (TElMessagePartHandler) handlers[0];
        Object[] bodyHandlers = {fMessageBodyPartHandler};
        SBUtils.freeAndNil(bodyHandlers);
        fMessageBodyPartHandler = (TElMessagePartHandler) bodyHandlers[0];
        Object[] headers = {fHeader};
        SBUtils.freeAndNil(headers);
        fHeader = (TElMessageHeader) headers[0];
        byte[][] data = new byte[][]{FData};
        SBUtils.releaseArray(data);
        FData = data[0];
        super.Destroy();
    }

    /**
     * Reads the stream forward to the next occurrence of the boundary and reports in bl[0] how
     * many bytes the caller must step back from the resulting stream position to reach the
     * boundary line. It returns true only when the closing form, the boundary followed by two
     * dashes, was seen; an ordinary boundary line still sets bl[0] but returns false. Boundaries
     * of four characters or fewer are rejected: the stream is moved to its end and bl[0] stays 0,
     * so the body runs to the end of the stream.
     */
    protected static boolean findBoundaryValue(TElStream stream, String aBoundary, boolean ACRLFDelimitersUsed, int[] bl) {
        boolean result = false;

        byte[] bt = null;
        int filled = 0;
        int j;
        int ind = 0;
        // set when the closing "--" of the boundary has been found
        boolean closing = false;
        int l;
        byte[] buffer = new byte[0];
        // Data is read in packets of up to 64 KiB into one buffer.
        long packetsize = 65536;

        bl[0] = 0;

        if ((aBoundary == null) || (aBoundary.length() <= 4)) {
            SBMIMEStream.seekStreamToEnd(stream);
            return result;
        }

        // bt is the byte pattern searched for, taken from aBoundary through
        // stringSubstring(aBoundary, 2); bl[0] starts as its length.
        bt = SBUtils.bytesOfString(SBStrUtils.stringSubstring(aBoundary, 2));
        bl[0] = (bt == null) ? 0 : bt.length;

        buffer = (byte[]) system.fpc_setlength_dynarr_generic(buffer, new byte[(int) packetsize], false, true);
        // The buffer starts with CR LF so a boundary at the very start of the stream is matched
        // like one that follows a line break; ind 1 starts the search inside that prefix.
        buffer[0] = '\r';
        buffer[1] = '\n';
        filled = 2;
        ind = 1;

        do {
            // Each read appends after the bytes already held; a zero-byte read ends the search.
            l = stream.read(buffer, filled, (int) (packetsize - filled));
            if (l == 0) {
                break;
            }
            filled += l;

            // Search only while more than bl[0] bytes lie beyond ind, so a full pattern can still
            // fit.
            while (filled - bl[0] > ind) {
                // look for "--boundary"
                ind = SBMIME.arrayIndexOf(buffer, bt, ind, filled - ind, ACRLFDelimitersUsed);
                if (ind < 0) {
                    // No match in the held bytes: ind moves to filled - bl[0] + 1, which ends this
                    // inner loop and leaves the tail to be searched again after more data arrives.
                    ind = filled - bl[0] + 1;
                    result = false;
                    continue;
                }
                j = ind + bl[0];

                // Too few bytes after the match to inspect the two that follow; break and read
                // more with ind still on the match.
                if (j + 1 >= filled) {
                    result = false;
                    break;
                }

                // Two dashes right after the pattern mark the closing boundary, and j moves past
                // them.
                if ((buffer[j] & 0xFF) == '-') {
                    if (j + 1 >= filled) {
                        result = false;
                        break;
                    }
                    if ((buffer[j + 1] & 0xFF) == '-') {
                        j += 2;
                        result = true;
                        closing = true;
                    } else {
                        result = false;
                    }
                } else {
                    result = false;
                }

                // skip tabs and white space
                while (j < filled) {
                    int c = buffer[j] & 0xFF;
                    if ((c != '\t') && (c != ' ')) {
                        break;
                    }
                    j++;
                }

                // Example: a match at ind 50 with j at 64 after dashes and blanks gives bl[0] 14,
                // or 15 when byte 49 is a CR.
                if (result && (j == filled)) {
                    // the stream is over, the closing boundary was found;
                    // the preceding CR is counted as well
                    bl[0] = j - ind;
                    if ((ind > 0) && ((buffer[ind - 1] & 0xFF) == '\r')) {
                        bl[0]++;
                    }
                    break;
                }

                int rest = filled - j;
                if (rest < 1) {
                    break;
                }
                if ((buffer[j] & 0xFF) == '\n') {
                    // a bare LF also ends the boundary line
                    bl[0] = j - ind + 1;
                    // Seeking back rest - 1 bytes leaves the stream just after the LF, and the
                    // caller stepping back bl[0] = j - ind + 1 bytes lands on the first matched
                    // byte.
                    stream.seek(-(rest - 1), TSBSeekOrigin.soFromCurrent);
                    return result;
                }
                if ((buffer[j] & 0xFF) == '\r') {
                    if (rest < 2) {
                        break;
                    }
                    if ((buffer[j + 1] & 0xFF) == '\n') {
                        // Example: match at ind 100, pattern length 10, no dashes or blanks, CR LF
                        // at 110 and 111: j is 110 and bl[0] is 13; the stream is moved back rest
                        // - 2 bytes to sit after the LF (buffer index 112), and the caller
                        // stepping back 13 bytes lands on index 99, the byte before the match.
                        bl[0] = j - ind + 3;
                        stream.seek(-(rest - 2), TSBSeekOrigin.soFromCurrent);
                        return result;
                    }
                }
                // The bytes after the pattern do not end a line, so this is no boundary line; the
                // search continues one byte further.
                ind++;
            }

            // Once fewer than 6553 free bytes remain (filled above 58983 in the 65536-byte
            // buffer), the last bl[0] bytes move to the front so a pattern split across reads can
            // still be found.
            if (packetsize - filled < 6553) {
                // keep the tail of the buffer for the next read
                SBBufferUtils.sbMove(buffer, filled - bl[0], buffer, 0, bl[0]);
                filled = bl[0];
                ind = 0;
            }
        } while (true);

        // The stream ran out: without a closing boundary bl[0] is 0 and the caller's position
        // stays at the end of the stream; a closing boundary adds two bytes of step-back.
        if (!result) {
            bl[0] = 0;
        } else if (closing) {
            bl[0] += 2;
        }

        return result;
    }

    /**
     * Charset parameter of the first Content-Type field, or empty when the header or the field is
     * missing.
     */
    protected final String getCharsetContentTypeField() {
        String result = "";
        TElMessageHeaderField hf = null;
        result = "";
        if (fHeader == null) {
            return result;
        }
        
        hf = fHeader.getField(SBMIME.cwsContentType, 0);
        if (hf == null) {
            return result;
        }
        
        result = hf.getParamValue(SBMIME.cwsCharset);
        
        return result;
    }
    
    public final String getContentDescription() {
        String result = "";
        result = getFieldValue(SBMIME.cwsContentDescription);
        return result;
    }
    
    public final String getContentDisposition() {
        String result = "";
        result = getFieldValue(SBMIME.cwsContentDisposition);
        return result;
    }
    
    public final String getContentID() {
        // The value goes through deleteParentheses before it is returned; setContentID adds < and
        // > around values that isInParentheses rejects.
        String[] result = new String[]{getFieldValue(SBMIME.cwsContentID)};
        SBMIME.deleteParentheses(result);
        return result[0];
    }
    
    public String getContentSubtype() {
        String result = "";
        // Splits the full Content-Type value: for text/html this returns html, while
        // getContentType returns text.
        result = SBMIME.getContentSubTypePart(getContentTypeForPart(this));
        return result;
    }
    
    public final String getContentTransferEncoding() {
        String result = "";
        result = getFieldValue(SBMIME.cwsContentTransferEncoding);
        return result;
    }
    
    public String getContentType() {
        String result = "";
        result = SBMIME.getContentTypePart(getContentTypeForPart(this));
        return result;
    }
    
    /**
     * Value of the first Content-Type field of Part, or empty when Part, its header or the field
     * is missing; isAttachment applies it to the parent.
     */
    protected static String getContentTypeForPart(TElMessagePart Part) {
        String result = "";
        if ((Part == null) || (Part.getHeader() == null)) {
            return result;
        }
        
        TElMessageHeaderField hf = Part.getHeader().getField(SBMIME.cwsContentType, 0);
        if (hf != null) {
            return hf.getValue();
        } else {
            return result;
        }
    }
    
    /**
     * Turns the encoded body of Source, DataLen bytes from StreamPos, into decoded bytes appended
     * to Dest, or to a temporary stream when Dest is null. With no Source the held FData is copied
     * as is; with Delayed the raw bytes are copied undecoded; otherwise the
     * Content-Transfer-Encoding of Header picks the decoder, and Encoding[0] receives that name.
     * For text parts, when IncludeTextInEncoding or storeWide is set, the decoded bytes are also
     * converted to UTF-16 into TextResult[0], and storeWide replaces FData with those bytes. The
     * return value is 0.
     */
    protected final int getConvertedData(TElMessageHeader Header, TElStream Source, int StreamPos, int DataLen,
        TElCustomMIMEStream Dest, String[] TextResult, String[] Encoding, boolean IncludeTextInEncoding, boolean storeWide,
        boolean Delayed) {
        String em = "";
        String hcs = "";

        if (Source != null) {
            // Positioning Source here lets the decoder below start at the body.
            Source.setPosition(StreamPos);
            if (Header != null) {
                TElMessageHeaderField field = Header.getField(SBMIME.cwsContentTransferEncoding, 0);
                if (field != null) {
                    em = field.getValue();
                }
            }
        }
        Encoding[0] = em;

        // without a destination the data is decoded into a temporary stream
        TElCustomMIMEStream smInp = (Dest == null) ? new TAnsiStringMIMEStream() : Dest;
        try {
            // outpos marks where this call's output begins in smInp, so text conversion reads only
            // the newly decoded bytes even when Dest already held data.
            int outpos = (int) smInp.getPosition();
            if (Source == null) {
                smInp.reserve(FData != null ? FData.length : 0);
                SBStreams.streamWrite(smInp, FData);
            } else if (!Delayed) {
                // The decoder wraps Source and reads at most DataLen bytes; bit 1 of the message's
                // FExtendedOptions switches a 7-bit decoder to passthrough.
                TElMimeEncodingStream smmimedec = TElMimeEncodingStream.create(getEncodingStreamClass(em), Source,
                    DataLen, 0);
                try {
                    if (smmimedec instanceof TEl7BitStream) {
                        if (fMessage != null) {
                            ((TEl7BitStream) smmimedec).setPassthrough((short) (fMessage.FExtendedOptions & 1) == 1);
                        }
                    }
                    if (DataLen > 0) {
                        // Dest is reserved to the decoded size the decoder predicts for DataLen
                        // input bytes.
                        smInp.reserve(smmimedec.getDecodedSize(DataLen));
                    }
                    smmimedec._CopyTo(smInp, 0L);
                } finally {
                    Object[] os = {smmimedec};
                    SBUtils.freeAndNil(os);
                }
            } else {
                // Delayed data is copied undecoded and fDelayedData is left as it was, so later
                // reads still decode it.
                smInp.copyFrom(Source, DataLen);
            }
            if (!Delayed) {
                // A full decode clears the delayed flag, since output taken from here holds
                // decoded bytes.
                fDelayedData = false;

                if ((IncludeTextInEncoding || storeWide) && (isText() ||
                    SBMIME.wideSameText(getContentType(), SBMIME.cwsText))) {
                    TextResult[0] = "";
                    // Charset order: the Content-Type charset parameter unless ignored, then
                    // fBodyCharset, then us-ascii.
                    if (!fIgnoreBodyNativeCharset) {
                        if (fHeader != null) {
                            TElMessageHeaderField field = fHeader.getField(SBMIME.cwsContentType, 0);
                            if (field != null) {
                                hcs = SBStrUtils.stringTrim(field.getParamValue(SBMIME.cwsCharset));
                            }
                        }
                    }
                    if ((hcs == null ? 0 : hcs.length()) == 0) {
                        if ((fBodyCharset == null ? 0 : fBodyCharset.length()) <= 0) {
                            hcs = "us-ascii"; // Using the safest charset possible
                        } else {
                            hcs = fBodyCharset;
                        }
                    }
                    TElConverter conv = new TElConverter(hcs, "utf-16");
                    TWideStringMIMEStream wsIn = null;
                    try {
                        int ip = (int) smInp.getPosition();
                        smInp.setPosition(outpos);
                        // +1 to keep some reserve
                        long insize = (smInp.getSize() - smInp.getPosition() + 1L) << 1;
                        wsIn = new TWideStringMIMEStream(insize);
                        conv.convertStreams(smInp, wsIn, (short) 0, 0);
                        // The input position is restored, so smInp is left after the decoded data
                        // as it was before the conversion.
                        smInp.setPosition(ip);

                        TextResult[0] = wsIn.getWideData();
                        if (storeWide) {
                            wsIn.squeeze();
                            byte[] memory = wsIn.getMemory();
                            FData = memory;
                            FDataSize = memory != null ? memory.length : 0;
                        }
                    } finally {
                        Object[] convs = {conv};
                        SBUtils.freeAndNil(convs);
                        Object[] streams = {wsIn};
                        SBUtils.freeAndNil(streams);
                    }
                }

                if (fParsingResult == 0) {
                    fParsingResult = 0;
                }
            }
        } finally {
            if (Dest == null) {
                Object[] os = {smInp};
                SBUtils.freeAndNil(os);
            }
        }
        return 0;
    }

    public int getData(TSBString aData) {
        int result = 0;
        // aData is emptied first; internalGetData returns the string through the one-element
        // array.
        TSBString.assign("").fpcDeepCopy(aData);
        String[] bufData = new String[]{aData.value};
        String[] bufStr = new String[]{""};

        result = internalGetData(bufData, bufStr, false);
        aData.value = bufData[0];

        return result;
    }

    protected final int getDataSizePrp() {
        TSBInteger dataSize = new TSBInteger();
        getDataSize(dataSize);
        return TSBInteger.assign(dataSize);
    }

    protected final byte[] getDataPrp() {
        TByteArrayConst data = new TByteArrayConst();
        TSBInteger dataLen = new TSBInteger();
        TSBInteger.assign(0).fpcDeepCopy(dataLen);
        // getData's length output is discarded; only the array is returned.
        getData(data, dataLen);
        return TByteArrayConst.assign(data);
    }

    protected final void setDataPrp(byte[] value) {
        setData(value, 0, value != null ? value.length : 0);
    }

    public int getDataSize(TSBInteger aDataSize) {
        int convResult = 0;
        // Decoding just to measure happens when the size is unknown or the held bytes are still
        // encoded; otherwise the cached FDataSize is reported.
        if (FDataSize < 0 || fDelayedData) {
            // the data is decoded into a null stream just to count its size
            TNullMIMEStream counter = new TNullMIMEStream(0L);
            TElStream source = null;
            try {
                // Without a source stream the held FData is wrapped in a temporary memory stream,
                // which the finally block frees again.
                source = fStream;
                if (source == null) {
                    source = new TElMemoryMIMEStream();
                    SBStreams.streamWrite(source, FData);
                }
                String[] textResult = new String[]{""};
                String[] encoding = new String[]{""};
                // getConvertedData clears fDelayedData on a full decode, but here only a null
                // stream receives the output, so the flag is restored to keep FData marked as
                // still encoded.
                boolean delayed = fDelayedData;
                convResult = getConvertedData(fHeader, source, fStreamPosBegin, fBodyLen, counter, textResult, encoding,
                        false, false, false);
                fDelayedData = delayed;
                // The null stream only counts what is written, so its size is the decoded length.
                FDataSize = (int) counter.getSize();
            } finally {
                Object[] counters = {counter};
                SBUtils.freeAndNil(counters);
                if (fStream == null) {
                    Object[] sources = {source};
                    SBUtils.freeAndNil(sources);
                }
            }
            TSBInteger.assign(FDataSize).fpcDeepCopy(aDataSize);
        } else {
            TSBInteger.assign(FDataSize).fpcDeepCopy(aDataSize);
        }
        // Only the first non-zero result is stored; the return value is that stored result, not
        // this call's.
        if (fParsingResult == 0) {
            fParsingResult = convResult;
        }
        return fParsingResult;
    }

    /**
     * Maps a Content-Transfer-Encoding name, compared case-insensitively, to its decoder class:
     * base64, quoted-printable, 7bit and binary have their own classes, while an empty name, 8bit
     * or any unrecognized name falls back to the 8-bit stream.
     */
    protected Class getEncodingStreamClass(String encoding) {
        Class result = TEl8BitStream.class;
        if ((encoding == null ? 0 : encoding.length()) > 0 && !SBMIME.wideSameText(encoding, SBMIME.cws8Bit)) {
            if (SBMIME.wideSameText(encoding, SBMIME.cwsbase64)) {
                result = TElBase64Stream.class;
            } else if (SBMIME.wideSameText(encoding, SBMIME.cwsQuotedPrintable)) {
                result = TElQuotedPrintableStream.class;
            } else if (SBMIME.wideSameText(encoding, SBMIME.cws7Bit)) {
                result = TEl7BitStream.class;
            } else if (SBMIME.wideSameText(encoding, SBMIME.cwsBinary)) {
                result = TElBinaryStream.class;
            }
        }
        return result;
    }

    /**
     * Value of the first field named fieldName, or empty when the header or the field is missing.
     */
    final String getFieldValue(String fieldName) {
        if (fHeader != null) {
            TElMessageHeaderField hf = fHeader.getField(fieldName, 0);
            if (hf != null) {
                return hf.getValue();
            }
        }
        return "";
    }

    /**
     * Picks a file name from the header in this order: the Content-Disposition filename parameter,
     * the Content-Type name parameter, the last segment of Content-Location without its query, and
     * finally Content-Description; the first non-empty one wins.
     */
    public final String getFileName() {
        String result;
        if (fHeader == null) {
            return "";
        }

        TElMessageHeaderField hf = fHeader.getField(SBMIME.cwsContentDisposition, 0);
        if (hf != null) {
            result = hf.getParamValue(SBMIME.cwsFileName);
            if ((result == null ? 0 : result.length()) != 0) {
                return result;
            }
        }
        hf = fHeader.getField(SBMIME.cwsContentType, 0);
        if (hf != null) {
            result = hf.getParamValue(SBMIME.cwsName);
            if ((result == null ? 0 : result.length()) != 0) {
                return result;
            }
        }
        hf = getHeaderContentLocationField();
        if (hf != null) {
            result = hf.getValue();
            if ((result == null ? 0 : result.length()) != 0) {
                // take the last path segment without the query
                int slashPos = SBStrUtils.widePosLast("/", result);
                int backslashPos = SBStrUtils.widePosLast("\\", result);
                // The later of / and \ wins, so backslash-separated paths split the same way.
                if (backslashPos > slashPos) {
                    slashPos = backslashPos;
                }
                // A value without any separator keeps its full text.
                if (slashPos < 1) {
                    slashPos = 1;
                }
                if (slashPos > 1) {
                    int len = result.length();
                    if (len > slashPos) {
                        result = SBStrUtils.stringSubstring(result, slashPos + 1, len - slashPos);
                    }
                }
                int queryPos = SBStrUtils.widePosEx("?", result, 1, -1);
                // No ? at all, or one at the very first position: the segment is returned whole.
                if (queryPos <= 1) {
                    return result;
                }
                return SBStrUtils.stringSubstring(result, 1, queryPos - 1);
            }
        }
        return getContentDescription();
    }

    /**
     * Writes the part header into the shared destination buffer. All inputs come from the
     * MimeVars587 object shared with internalAssemble and assembleBody, and Result[0] carries the
     * running result code. The part handler is told before, and may mark the step handled or stop
     * the whole assembly, and again after. It runs once from internalAssemble and again from
     * assembleBody when the body step changed the header.
     */
    public static final void $internalAssemble$1915$assembleHeader(final MimeVars587 $_fpc_nestedvars, int[] Result) {
        TSBBoolean.assign(false).fpcDeepCopy($_fpc_nestedvars.bIsHandled);
        if ($_fpc_nestedvars.$self.fMessagePartHandler != null) {
            Result[0] = $_fpc_nestedvars.$self.fMessagePartHandler.onAssemble($_fpc_nestedvars.smDestination, $_fpc_nestedvars.ActualCharset, $_fpc_nestedvars.HeaderEncoding, $_fpc_nestedvars.BodyEncoding, $_fpc_nestedvars.AttachEncoding, TElOnAssembleState.astHeaderBefore, -1, SBStrUtils.EmptyString, $_fpc_nestedvars.bIsHandled, $_fpc_nestedvars.bStopAssemble);
            if (TSBBoolean.assign($_fpc_nestedvars.bStopAssemble)) {
                return;
            }
        }
        if (TSBBoolean.not($_fpc_nestedvars.bIsHandled)) {
            // On the first pass the charset parameter and a default transfer encoding are filled
            // in; on the repeat pass bHeaderChanged is set and this block is skipped, so the
            // values assembleBody just chose are not overwritten.
            if (TSBBoolean.not($_fpc_nestedvars.bHeaderChanged)) {
                // A charset is written only when one is known and the part is being re-encoded:
                // non-attachment parts get it as the charset parameter, attachments have that
                // parameter removed.
                if ((($_fpc_nestedvars.ActualCharset == null ? 0 : $_fpc_nestedvars.ActualCharset.length()) > 0) && TSBBoolean.not($_fpc_nestedvars.bAssembleSource)) {
                    TElMessageHeaderField field = $_fpc_nestedvars.$self.getHeader().getField(SBMIME.cwsContentType, 0);
                    if (field != null) {
                        if (!($_fpc_nestedvars.$self.isAttachment())) {
                            field.setParamValue("charset", $_fpc_nestedvars.ActualCharset);
                        } else {
                            field.deleteParam("charset");
                        }
                    }
                }
                $_fpc_nestedvars.sEncoding = $_fpc_nestedvars.$self.getContentTransferEncoding();
                if (SBStrUtils.stringIsEmpty($_fpc_nestedvars.sEncoding)) {
                    $_fpc_nestedvars.sEncoding = $_fpc_nestedvars.BodyEncoding;
                    // Attachments and parts that are neither text nor message take AttachEncoding;
                    // other parts take BodyEncoding. An empty default leaves the header without
                    // the field.
                    if ($_fpc_nestedvars.$self.isAttachment() || !$_fpc_nestedvars.$self.isText() && !$_fpc_nestedvars.$self.isMessage()) {
                        $_fpc_nestedvars.sEncoding = $_fpc_nestedvars.AttachEncoding;
                    }
                    if (($_fpc_nestedvars.sEncoding == null ? 0 : $_fpc_nestedvars.sEncoding.length()) > 0) {
                        $_fpc_nestedvars.$self.setContentTransferEncoding($_fpc_nestedvars.sEncoding, false);
                    }
                }
            }
            $_fpc_nestedvars.sTmp = SBUtils.emptyAnsiString();
            AnsistringClass[] _RefVar0 = new AnsistringClass[]{$_fpc_nestedvars.sTmp};
            $_fpc_nestedvars.rTmp = $_fpc_nestedvars.$self.fHeader.assemble(_RefVar0, $_fpc_nestedvars.ActualCharset, $_fpc_nestedvars.HeaderEncoding, $_fpc_nestedvars.$self.fMessagePartHandler);
            $_fpc_nestedvars.sTmp = _RefVar0[0];
            // A non-zero result already stored by the handler takes precedence over the header's
            // result.
            if (Result[0] == 0) {
                Result[0] = $_fpc_nestedvars.rTmp;
            }
            if (($_fpc_nestedvars.sTmp == null ? 0 : $_fpc_nestedvars.sTmp.length()) > 0) {
                $_fpc_nestedvars.sTmp = SBStrUtils.sbConcatAnsiStrings($_fpc_nestedvars.sTmp, AnsistringClass.CreateFromLiteralStringBytes("\r\n", (short) 0));
            }
            // For re-emitted parts (level 1) the header must end with a blank line, so a second CR
            // LF is added unless the text already ends in CR LF CR LF.
            if ($_fpc_nestedvars.iAssembleLevel != 0) {
                if (!(SBBufferUtils.arrayEndsWith(SBUtils.bytesOfAnsiString($_fpc_nestedvars.sTmp), TByteArrayConst.assign(SBConstants.CRLFCRLFByteArray)))) {
                    $_fpc_nestedvars.sTmp = SBStrUtils.sbConcatAnsiStrings($_fpc_nestedvars.sTmp, AnsistringClass.CreateFromLiteralStringBytes("\r\n", (short) 0));
                }
            }
            SBMIMEStream.writeStringToStream($_fpc_nestedvars.sTmp, $_fpc_nestedvars.smDestination, 1L, -1L);
            AnsistringClass[] _RefVar1 = new AnsistringClass[]{$_fpc_nestedvars.sTmp};
            SBUtils.releaseString(_RefVar1);
            $_fpc_nestedvars.sTmp = _RefVar1[0];
        }
        // The after-header notification's return value overwrites Result[0], including any code
        // stored from header assembly.
        if ($_fpc_nestedvars.$self.fMessagePartHandler != null) {
            TSBBoolean.assign(false).fpcDeepCopy($_fpc_nestedvars.bIsHandled);
            Result[0] = $_fpc_nestedvars.$self.fMessagePartHandler.onAssemble($_fpc_nestedvars.smDestination, $_fpc_nestedvars.ActualCharset, $_fpc_nestedvars.HeaderEncoding, $_fpc_nestedvars.BodyEncoding, $_fpc_nestedvars.AttachEncoding, TElOnAssembleState.astHeaderAfter, -1, "", $_fpc_nestedvars.bIsHandled, $_fpc_nestedvars.bStopAssemble);
        }
    }

    /**
     * Writes the encoded body after the header, sharing MimeVars587 with internalAssemble and
     * assembleHeader. Re-emitted parts without a transfer encoding are copied byte for byte from
     * the source stream; delayed data is written unchanged; every other body is gathered into
     * smInp, converted from UTF-16 to the target charset when it is text, and pushed through an
     * encoder chosen from the transfer encoding. If that choice changes the header, the buffer is
     * cleared and the header is written again before the body.
     */
    public static final void $internalAssemble$1915$assembleBody(final MimeVars587 $_fpc_nestedvars, int[] Result) {
        TSBString bufStr = new TSBString();
        byte[] textData = new byte[0];
        TSBBoolean.assign(false).fpcDeepCopy($_fpc_nestedvars.bIsHandled);
        if ($_fpc_nestedvars.$self.fMessagePartHandler != null) {
            Result[0] = $_fpc_nestedvars.$self.fMessagePartHandler.onAssemble($_fpc_nestedvars.smDestination, $_fpc_nestedvars.ActualCharset, $_fpc_nestedvars.HeaderEncoding, $_fpc_nestedvars.BodyEncoding, $_fpc_nestedvars.AttachEncoding, TElOnAssembleState.astBodyBefore, -1, SBStrUtils.EmptyString, $_fpc_nestedvars.bIsHandled, $_fpc_nestedvars.bStopAssemble);
            if (TSBBoolean.assign($_fpc_nestedvars.bStopAssemble)) {
                return;
            }
        }
        if (TSBBoolean.not($_fpc_nestedvars.bIsHandled)) {
            writeBody: {
                // Same default as in assembleHeader, repeated because the header step skips that
                // block when the handler handled it.
                $_fpc_nestedvars.sEncoding = $_fpc_nestedvars.$self.getContentTransferEncoding();
                if (SBStrUtils.stringIsEmpty($_fpc_nestedvars.sEncoding)) {
                    $_fpc_nestedvars.sEncoding = $_fpc_nestedvars.BodyEncoding;
                    if ($_fpc_nestedvars.$self.isAttachment() || !$_fpc_nestedvars.$self.isText() && !$_fpc_nestedvars.$self.isMessage()) {
                        $_fpc_nestedvars.sEncoding = $_fpc_nestedvars.AttachEncoding;
                    }
                    if (($_fpc_nestedvars.sEncoding == null ? 0 : $_fpc_nestedvars.sEncoding.length()) > 0) {
                        $_fpc_nestedvars.$self.setContentTransferEncoding($_fpc_nestedvars.sEncoding, false);
                    }
                }
                if ($_fpc_nestedvars.iAssembleLevel != 0) {
                    // Level 1 means the part holds no data of its own; with no encoding to apply,
                    // fBodyLen original encoded bytes are copied back from fStream at
                    // fStreamPosBegin, provided the stream has bytes left.
                    if (!(($_fpc_nestedvars.sEncoding == null ? 0 : $_fpc_nestedvars.sEncoding.length()) > 0)) {
                        // the body is copied from the source stream as is
                        if ($_fpc_nestedvars.$self.fStream != null) {
                            $_fpc_nestedvars.$self.fStream.setPosition($_fpc_nestedvars.$self.fStreamPosBegin);
                            if ($_fpc_nestedvars.$self.fBodyLen > 0) {
                                long _RefVar0 = $_fpc_nestedvars.$self.fStream.getPosition();
                                if ((SBStreams.streamSize($_fpc_nestedvars.$self.fStream) - _RefVar0) > 0L) {
                                    SBMIMEStream.writeStreamToStream($_fpc_nestedvars.$self.fStream, $_fpc_nestedvars.smDestination, $_fpc_nestedvars.$self.fBodyLen);
                                }
                            }
                        }
                        break writeBody;
                    }
                }
                if ($_fpc_nestedvars.iAssembleLevel != 1) {
                    textData = $_fpc_nestedvars.$self.FData;
                } else {
                    // origEncoding, the encoding the source was parsed with, is put back while the
                    // data is decoded so getData and getText read the body with it; the new
                    // encoding is restored afterwards.
                    $_fpc_nestedvars.$self.setContentTransferEncoding($_fpc_nestedvars.origEncoding, false);
                    if (!($_fpc_nestedvars.$self.isText())) {
                        // Non-text parts yield decoded bytes; text parts yield their text as
                        // UTF-16 bytes, and Result[0] takes getText's code.
                        textData = $_fpc_nestedvars.$self.getData();
                    } else {
                        TSBString.assign("").fpcDeepCopy(bufStr);
                        Result[0] = $_fpc_nestedvars.$self.getText(bufStr);
                        textData = SBUtils.wideBytesOf(TSBString.assign(bufStr));
                    }
                    $_fpc_nestedvars.$self.setContentTransferEncoding($_fpc_nestedvars.sEncoding, false);
                }
                // Delayed data is still encoded as in the source and is written without
                // re-encoding.
                if ($_fpc_nestedvars.$self.fDelayedData) {
                    $_fpc_nestedvars.smDestination.write($_fpc_nestedvars.$self.FData, 0, ($_fpc_nestedvars.$self.FData == null ? 0 : $_fpc_nestedvars.$self.FData.length));
                    break writeBody;
                }
                $_fpc_nestedvars.smMimeEnc = null;
                $_fpc_nestedvars.Conv = null;
                $_fpc_nestedvars.smOut = null;
                $_fpc_nestedvars.iDataLen = 0;
                $_fpc_nestedvars.smInp = new TAnsiStringMIMEStream();
                boolean stopped = false;
                try {
                    String charset;
                    // Input selection: text already held (bDataIsText with a known size) is used
                    // as UTF-16; otherwise AText, when given, becomes UTF-16 text; otherwise the
                    // bytes come from textData or, when that is empty, FDataSize bytes of
                    // fDataStream, and are treated as binary.
                    if (!TSBBoolean.and($_fpc_nestedvars.bDataIsText, $_fpc_nestedvars.$self.FDataSize >= 0)) {
                        if (($_fpc_nestedvars.AText == null ? 0 : $_fpc_nestedvars.AText.length()) <= 0) {
                            if ($_fpc_nestedvars.$self.FDataSize > 0) {
                                if ((textData == null ? 0 : textData.length) <= 0) {
                                    // fDataStream is read from its current position and put back
                                    // there afterwards, so repeated assemblies read the same
                                    // bytes.
                                    $_fpc_nestedvars.iPos = (int) $_fpc_nestedvars.$self.fDataStream.getPosition();
                                    try {
                                        $_fpc_nestedvars.smInp.setCapacity($_fpc_nestedvars.$self.FDataSize);
                                        if ($_fpc_nestedvars.$self.FDataSize > 0) {
                                            SBMIMEStream.writeStreamToStream($_fpc_nestedvars.$self.fDataStream, $_fpc_nestedvars.smInp, $_fpc_nestedvars.$self.FDataSize);
                                        }
                                        $_fpc_nestedvars.smInp.setPosition(0L);
                                        $_fpc_nestedvars.iDataLen = (int) $_fpc_nestedvars.smInp.getSize();
                                    } finally {
                                        $_fpc_nestedvars.$self.fDataStream.setPosition($_fpc_nestedvars.iPos);
                                    }
                                    TSBBoolean.assign(false).fpcDeepCopy($_fpc_nestedvars.bDataIsText);
                                } else {
                                    $_fpc_nestedvars.smInp.setMemory(textData);
                                    $_fpc_nestedvars.iDataLen = $_fpc_nestedvars.$self.FDataSize;
                                    TSBBoolean.assign(false).fpcDeepCopy($_fpc_nestedvars.bDataIsText);
                                }
                            } else {
                                $_fpc_nestedvars.iDataLen = 0;
                                TSBBoolean.assign(false).fpcDeepCopy($_fpc_nestedvars.bDataIsText);
                            }
                        } else {
                            TSBBoolean.assign(true).fpcDeepCopy($_fpc_nestedvars.bDataIsText);
                            $_fpc_nestedvars.smInp.setCapacity(($_fpc_nestedvars.AText == null ? 0 : $_fpc_nestedvars.AText.length()) << 1);
                            SBMIMEStream.writeWideStringToStream($_fpc_nestedvars.AText, $_fpc_nestedvars.smInp);
                            $_fpc_nestedvars.smInp.setPosition(0L);
                        }
                    } else {
                        $_fpc_nestedvars.smInp.setMemory(textData);
                        $_fpc_nestedvars.iDataLen = $_fpc_nestedvars.$self.FDataSize;
                    }
                    // Binary input keeps the part's own charset label when the part is text, or
                    // none otherwise, and is encoded as is.
                    if (!(TSBBoolean.assign($_fpc_nestedvars.bDataIsText))) {
                        if (!($_fpc_nestedvars.$self.isText())) {
                            charset = "";
                        } else {
                            charset = $_fpc_nestedvars.$self.getCharsetContentTypeField();
                        }
                        $_fpc_nestedvars.refDataStream = $_fpc_nestedvars.smInp;
                    } else {
                        // text is converted from UTF-16 to the target charset
                        if (!SBStrUtils.stringIsEmpty($_fpc_nestedvars.ActualCharset)) {
                            charset = $_fpc_nestedvars.ActualCharset;
                        } else {
                            charset = "us-ascii";
                        }
                        // The converter targets ActualCharset or us-ascii; output is pre-sized at
                        // half the UTF-16 input, and a failed conversion sets Result[0] to 1 while
                        // encoding goes on with what was produced.
                        $_fpc_nestedvars.Conv = new TElConverter("utf-16", charset);
                        try {
                            $_fpc_nestedvars.smOut = new TAnsiStringMIMEStream($_fpc_nestedvars.smInp.getSize() / 2L);
                            if (!($_fpc_nestedvars.Conv.convertStreams($_fpc_nestedvars.smInp, $_fpc_nestedvars.smOut, (short) 0, 0))) {
                                Result[0] = 1;
                            }
                        } finally {
                            Object[] os = {$_fpc_nestedvars.Conv};
                            SBUtils.freeAndNil(os);
                            $_fpc_nestedvars.Conv = (TElConverter) os[0];
                        }
                        $_fpc_nestedvars.iDataLen = (int) $_fpc_nestedvars.smOut.getSize();
                        $_fpc_nestedvars.smOut.setPosition(0L);
                        $_fpc_nestedvars.refDataStream = $_fpc_nestedvars.smOut;
                    }
                    try {
                        // An explicit encoding name, compared case-insensitively, picks the
                        // encoder directly, and an unknown name is replaced by one autodetected
                        // from the bytes. Without a name, non-text parts get base64 and text parts
                        // autodetect.
                        if (($_fpc_nestedvars.sEncoding == null ? 0 : $_fpc_nestedvars.sEncoding.length()) != 0) {
                            if (SBStrUtils.compareText($_fpc_nestedvars.sEncoding, "base64") != 0) {
                                if (SBStrUtils.compareText($_fpc_nestedvars.sEncoding, "quoted-printable") != 0) {
                                    if (SBStrUtils.compareText($_fpc_nestedvars.sEncoding, "8bit") != 0) {
                                        if (SBStrUtils.compareText($_fpc_nestedvars.sEncoding, "7bit") != 0) {
                                            $_fpc_nestedvars.DataEnc = SBMIME.autodetectEnc($_fpc_nestedvars.refDataStream.getMemory(), $_fpc_nestedvars.iDataLen);
                                        } else {
                                            $_fpc_nestedvars.DataEnc = TElDataEnc.de7Bit;
                                        }
                                    } else {
                                        $_fpc_nestedvars.DataEnc = TElDataEnc.de8Bit;
                                    }
                                } else {
                                    $_fpc_nestedvars.DataEnc = TElDataEnc.deQuotedPrintable;
                                }
                            } else {
                                $_fpc_nestedvars.DataEnc = TElDataEnc.deBase64;
                            }
                        } else {
                            if (!$_fpc_nestedvars.$self.isText() && !SBStrUtils.sameText($_fpc_nestedvars.$self.getContentType(), SBMIME.cwsText)) {
                                $_fpc_nestedvars.DataEnc = TElDataEnc.deBase64;
                            } else {
                                $_fpc_nestedvars.DataEnc = SBMIME.autodetectEnc($_fpc_nestedvars.refDataStream.getMemory(), $_fpc_nestedvars.iDataLen);
                            }
                        }
                        $_fpc_nestedvars.wStr = "";
                        // Ordinal 0 builds a 7-bit encoder (passthrough from bit 1 of the
                        // message's FExtendedOptions), 1 an 8-bit one, 2 base64 and any other
                        // value quoted-printable; each writes straight into smDestination.
                        switch ($_fpc_nestedvars.DataEnc.fpcOrdinal()) {
                            case 0:
                                $_fpc_nestedvars.smMimeEnc = new TEl7BitStream($_fpc_nestedvars.smDestination, -1, 0);
                                if ($_fpc_nestedvars.$self.fMessage != null) {
                                    ((TEl7BitStream) $_fpc_nestedvars.smMimeEnc).setPassthrough((short) ($_fpc_nestedvars.$self.fMessage.FExtendedOptions & 1) == 1);
                                }
                                break;
                            case 1:
                                $_fpc_nestedvars.smMimeEnc = new TEl8BitStream($_fpc_nestedvars.smDestination, -1, 0);
                                break;
                            case 2:
                                $_fpc_nestedvars.smMimeEnc = new TElBase64Stream($_fpc_nestedvars.smDestination, -1, 0);
                                break;
                            default:
                                $_fpc_nestedvars.smMimeEnc = new TElQuotedPrintableStream($_fpc_nestedvars.smDestination, -1, 0);
                                break;
                        }
                        // The header is brought in line with the encoder actually used and with
                        // the charset the text was converted to; either change sets
                        // bHeaderChanged.
                        $_fpc_nestedvars.sEncoding = SBStrUtils.stringToLower(TElMimeEncodingStream.getEncodingName($_fpc_nestedvars.smMimeEnc.getClass()));
                        if (!(SBStrUtils.stringEquals($_fpc_nestedvars.sEncoding, $_fpc_nestedvars.$self.getContentTransferEncoding(), true))) {
                            $_fpc_nestedvars.$self.setContentTransferEncoding($_fpc_nestedvars.sEncoding, false);
                            TSBBoolean.assign(true).fpcDeepCopy($_fpc_nestedvars.bHeaderChanged);
                        }
                        if (($_fpc_nestedvars.$self.isText()) && (system.fpc_unicodestr_compare_equal($_fpc_nestedvars.$self.getCharsetContentTypeField(), charset) != 0)) {
                            $_fpc_nestedvars.$self.setCharsetContentTypeField(charset);
                            TSBBoolean.assign(true).fpcDeepCopy($_fpc_nestedvars.bHeaderChanged);
                        }
                        // The header already in smDestination is now stale, so the buffer is
                        // cleared and assembleHeader runs again, writing the header as adjusted
                        // here; if the handler stops assembly during that pass, the body is not
                        // written.
                        if (TSBBoolean.assign($_fpc_nestedvars.bHeaderChanged)) {
                            // the header has to be written again
                            $_fpc_nestedvars.smDestination.clear($_fpc_nestedvars.smDestination.getCapacity());
                            int[] _RefVar0 = new int[]{Result[0]};
                            $internalAssemble$1915$assembleHeader($_fpc_nestedvars, _RefVar0);
                            Result[0] = _RefVar0[0];
                            if (TSBBoolean.assign($_fpc_nestedvars.bStopAssemble)) {
                                stopped = true;
                            } else {
                                SBStreams.streamWrite($_fpc_nestedvars.smMimeEnc, $_fpc_nestedvars.refDataStream.getMemory(), 0, (int) $_fpc_nestedvars.refDataStream.getSize());
                                $_fpc_nestedvars.smMimeEnc.flush();
                            }
                        } else {
                            // flush pushes any bytes the encoder still holds into smDestination
                            // before it is freed.
                            SBStreams.streamWrite($_fpc_nestedvars.smMimeEnc, $_fpc_nestedvars.refDataStream.getMemory(), 0, (int) $_fpc_nestedvars.refDataStream.getSize());
                            $_fpc_nestedvars.smMimeEnc.flush();
                        }
                    } finally {
                        Object[] os = {$_fpc_nestedvars.smMimeEnc};
                        SBUtils.freeAndNil(os);
                        $_fpc_nestedvars.smMimeEnc = (TElMimeEncodingStream) os[0];
                    }
                    // Base64 output gets a trailing CR LF unless assembly was stopped.
                    if (!stopped && $_fpc_nestedvars.DataEnc.fpcOrdinal() == 2) {
                        SBMIMEStream.writeStringToStream(AnsistringClass.CreateFromLiteralStringBytes("\r\n", (short) 0), $_fpc_nestedvars.smDestination, 1L, -1L);
                    }
                } finally {
                    // The temporary streams, converter and encoder are released here whether or
                    // not an exception occurred.
                    Object[] inputs = {$_fpc_nestedvars.smInp};
                    SBUtils.freeAndNil(inputs);
                    $_fpc_nestedvars.smInp = (TAnsiStringMIMEStream) inputs[0];
                    Object[] outputs = {$_fpc_nestedvars.smOut};
                    SBUtils.freeAndNil(outputs);
                    $_fpc_nestedvars.smOut = (TAnsiStringMIMEStream) outputs[0];
                    Object[] convs = {$_fpc_nestedvars.Conv};
                    SBUtils.freeAndNil(convs);
                    $_fpc_nestedvars.Conv = (TElConverter) convs[0];
                    Object[] encoders = {$_fpc_nestedvars.smMimeEnc};
                    SBUtils.freeAndNil(encoders);
                    $_fpc_nestedvars.smMimeEnc = (TElMimeEncodingStream) encoders[0];
                }
                if (stopped) {
                    return;
                }
            }
            // The body handler chosen at parse time is told after the body; the part handler is
            // then notified at the same stage whether or not the body step was handled, and each
            // call overwrites Result[0].
            if ($_fpc_nestedvars.$self.fMessageBodyPartHandler != null) {
                TSBBoolean.assign(false).fpcDeepCopy($_fpc_nestedvars.bIsHandled);
                Result[0] = $_fpc_nestedvars.$self.fMessageBodyPartHandler.onAssemble($_fpc_nestedvars.smDestination, $_fpc_nestedvars.ActualCharset, $_fpc_nestedvars.HeaderEncoding, $_fpc_nestedvars.BodyEncoding, $_fpc_nestedvars.AttachEncoding, TElOnAssembleState.astBodyAfter, -1, SBStrUtils.EmptyString, $_fpc_nestedvars.bIsHandled, $_fpc_nestedvars.bStopAssemble);
            }
        }
        if ($_fpc_nestedvars.$self.fMessagePartHandler == null) {
            return;
        }
        TSBBoolean.assign(false).fpcDeepCopy($_fpc_nestedvars.bIsHandled);
        Result[0] = $_fpc_nestedvars.$self.fMessagePartHandler.onAssemble($_fpc_nestedvars.smDestination, $_fpc_nestedvars.ActualCharset, $_fpc_nestedvars.HeaderEncoding, $_fpc_nestedvars.BodyEncoding, $_fpc_nestedvars.AttachEncoding, TElOnAssembleState.astBodyAfter, -1, SBStrUtils.EmptyString, $_fpc_nestedvars.bIsHandled, $_fpc_nestedvars.bStopAssemble);
    }

    /**
     * Builds the part's MIME text into data. Output goes to a private smDestination buffer and
     * reaches data only when no error was flagged and the buffer is non-empty, so a failed
     * assembly writes nothing. The part handler is told before and after everything, even when an
     * exception is raised, and a result above 1 from the final call counts as an error. The
     * returned code is the last one stored by the handler calls or by the header and body steps.
     */
    protected final int internalAssemble(TElStream data, 
            String AnyCharset, 
            TElHeaderEncoding HeaderEncoding, 
            String BodyEncoding, 
            String AttachEncoding, 
            String AText, 
            TSBBoolean bDataIsText, 
            TSBBoolean AssembleSource) {
        int result = 0;
        // set when assembling failed or the handler reported an error
        TSBBoolean hasError = new TSBBoolean();
        
        // The nested helpers read and write these shared slots instead of taking parameters, so
        // every input they use is placed here before the first call.
        final MimeVars587 $_fpc_nestedvars = new MimeVars587();
        $_fpc_nestedvars.hiddensTmp = null;
        $_fpc_nestedvars.hiddensEncoding = "";
        $_fpc_nestedvars.hiddenorigEncoding = "";
        $_fpc_nestedvars.hiddenwStr = "";
        $_fpc_nestedvars.hiddenActualCharset = "";
        $_fpc_nestedvars.hiddensmMimeEnc = null;
        $_fpc_nestedvars.hiddensmInp = null;
        $_fpc_nestedvars.hiddensmOut = null;
        $_fpc_nestedvars.hiddenrefDataStream = null;
        $_fpc_nestedvars.hiddeniDataLen = 0;
        $_fpc_nestedvars.hiddeniPos = 0;
        $_fpc_nestedvars.hiddeniAssembleLevel = 0;
        $_fpc_nestedvars.hiddenConv = null;
        $_fpc_nestedvars.hiddenDataEnc = TElDataEnc.de7Bit;
        $_fpc_nestedvars.hiddenrTmp = 0;
        $_fpc_nestedvars.hiddensmDestination = null;
        $_fpc_nestedvars.AText = AText;
        bDataIsText.fpcDeepCopy($_fpc_nestedvars.bDataIsText);
        AssembleSource.fpcDeepCopy($_fpc_nestedvars.bAssembleSource);
        $_fpc_nestedvars.AttachEncoding = AttachEncoding;
        $_fpc_nestedvars.BodyEncoding = BodyEncoding;
        $_fpc_nestedvars.HeaderEncoding = HeaderEncoding;
        $_fpc_nestedvars.$self = this;
        // AssembleSource copies original bytes instead of re-encoding: from the header's recorded
        // start, the header length plus the body length. Example: a header at 120 with fBodyLen
        // 300 and a body of 5000 give 5300 bytes from 120. Without a header position only the body
        // is copied, from fStreamPosBegin. No handler is called on this path.
        if (TSBBoolean.assign($_fpc_nestedvars.bAssembleSource)) {
            if ($_fpc_nestedvars.$self.fStream != null) {
                long HeaderPos = 0;
                long BodyLen = 0;
                if (($_fpc_nestedvars.$self.fHeader != null) && ($_fpc_nestedvars.$self.fHeader.fStreamPosBegin >= 0)) {
                    HeaderPos = $_fpc_nestedvars.$self.fHeader.fStreamPosBegin;
                    BodyLen = $_fpc_nestedvars.$self.fHeader.fBodyLen;
                } else {
                    HeaderPos = -1;
                    BodyLen = 0;
                }

                if (HeaderPos < 0) {
                    HeaderPos = $_fpc_nestedvars.$self.fStreamPosBegin;
                }

                BodyLen += $_fpc_nestedvars.$self.fBodyLen;

                if ((HeaderPos >= 0) && (BodyLen > 0)) {
                    $_fpc_nestedvars.$self.fStream.setPosition(HeaderPos);
                    SBStreams.copyStream($_fpc_nestedvars.$self.fStream, data, HeaderPos, BodyLen, true);
                }
            }

            return result;
        }
        $_fpc_nestedvars.sTmp = SBUtils.emptyAnsiString();
        TSBBoolean.assign(false).fpcDeepCopy(hasError);
        TSBBoolean.assign(false).fpcDeepCopy($_fpc_nestedvars.bStopAssemble);
        TSBBoolean.assign(false).fpcDeepCopy($_fpc_nestedvars.bHeaderChanged);

        // The part's own charset (fBodyCharset, through getCharset) wins over the caller's
        // AnyCharset.
        if (!(SBStrUtils.stringIsEmpty($_fpc_nestedvars.$self.getCharset()))) {
            $_fpc_nestedvars.ActualCharset = $_fpc_nestedvars.$self.getCharset();
        } else {
            $_fpc_nestedvars.ActualCharset = AnyCharset;
        }

        $_fpc_nestedvars.smDestination = new TAnsiStringMIMEStream();
        try {
            try {
                try {
                    boolean stopped = false;
                    if ($_fpc_nestedvars.$self.fMessagePartHandler != null) {
                        TSBBoolean.assign(false).fpcDeepCopy($_fpc_nestedvars.bIsHandled);
                        result = $_fpc_nestedvars.$self.fMessagePartHandler.onAssemble($_fpc_nestedvars.smDestination, $_fpc_nestedvars.ActualCharset, $_fpc_nestedvars.HeaderEncoding, $_fpc_nestedvars.BodyEncoding, $_fpc_nestedvars.AttachEncoding, TElOnAssembleState.astBefore, -1, SBStrUtils.EmptyString, $_fpc_nestedvars.bIsHandled, $_fpc_nestedvars.bStopAssemble);
                        stopped = TSBBoolean.assign($_fpc_nestedvars.bStopAssemble);
                    }

                    if (!stopped) {
                        // Level 0: the part holds data to encode (bytes, text or a sized data
                        // stream). Level 1: nothing is held, so the body is re-emitted from the
                        // parsed source and the encoding it was parsed with is remembered.
                        if ((($_fpc_nestedvars.$self.FData == null ? 0 : $_fpc_nestedvars.$self.FData.length) > 0) ||
                            (($_fpc_nestedvars.AText == null ? 0 : $_fpc_nestedvars.AText.length()) > 0) ||
                            (($_fpc_nestedvars.$self.fDataStream != null) && ($_fpc_nestedvars.$self.FDataSize > 0))) {
                            $_fpc_nestedvars.iAssembleLevel = 0;
                        } else {
                            $_fpc_nestedvars.iAssembleLevel = 1;
                            $_fpc_nestedvars.origEncoding = $_fpc_nestedvars.$self.getContentTransferEncoding();
                        }

                        int[] _RefVar0 = new int[]{result};
                        $internalAssemble$1915$assembleHeader($_fpc_nestedvars, _RefVar0);
                        result = _RefVar0[0];

                        // The body step is skipped when a handler in the header step asked to
                        // stop.
                        if (!TSBBoolean.assign($_fpc_nestedvars.bStopAssemble)) {
                            int[] _RefVar1 = new int[]{result};
                            $internalAssemble$1915$assembleBody($_fpc_nestedvars, _RefVar1);
                            result = _RefVar1[0];
                        }
                    }
                } catch (Throwable e) {
                    // Any failure is flagged and rethrown; the finally blocks below still notify
                    // the handler and withhold output.
                    TSBBoolean.assign(true).fpcDeepCopy(hasError);
                    throw e;
                }
            } finally {
                if ($_fpc_nestedvars.$self.fMessagePartHandler != null) {
                    TSBBoolean.assign(false).fpcDeepCopy($_fpc_nestedvars.bIsHandled);
                    // On error the after-notification arrives with handled and stop already set.
                    if (TSBBoolean.assign(hasError)) {
                        TSBBoolean.assign(true).fpcDeepCopy($_fpc_nestedvars.bIsHandled);
                        TSBBoolean.assign(true).fpcDeepCopy($_fpc_nestedvars.bStopAssemble);
                    }
                    boolean failed;
                    try {
                        result = $_fpc_nestedvars.$self.fMessagePartHandler.onAssemble($_fpc_nestedvars.smDestination, $_fpc_nestedvars.ActualCharset, $_fpc_nestedvars.HeaderEncoding, $_fpc_nestedvars.BodyEncoding, $_fpc_nestedvars.AttachEncoding, TElOnAssembleState.astAfter, -1, SBStrUtils.EmptyString, $_fpc_nestedvars.bIsHandled, $_fpc_nestedvars.bStopAssemble);
                        // A result above 1 from the final notification marks the assembly as
                        // failed, so nothing is written to data.
                        failed = result > 1;
                    } catch (Exception e) {
                        TSBBoolean.assign(true).fpcDeepCopy(hasError);
                        throw e;
                    }
                    if (failed) {
                        TSBBoolean.assign(true).fpcDeepCopy(hasError);
                    }
                }
            }
        } finally {
            // Output is withheld when an error was flagged or nothing was produced; an error with
            // a handler that has no error text yet gets one through setError.
            if (!TSBBoolean.not(hasError) || ($_fpc_nestedvars.smDestination.getSize() <= 0L)) {
                if (TSBBoolean.and(hasError, $_fpc_nestedvars.$self.fMessagePartHandler != null)) {
                    String fErrorText = $_fpc_nestedvars.$self.fMessagePartHandler.fErrorText;
                    if ((fErrorText == null ? 0 : fErrorText.length()) == 0) {
                        $_fpc_nestedvars.$self.fMessagePartHandler.setError();
                    }
                }
            } else {
                // Only smDestination.getSize() bytes of its memory are copied.
                data.write($_fpc_nestedvars.smDestination.getMemory(), 0, (int) $_fpc_nestedvars.smDestination.getSize());
            }

            Object[] os = {$_fpc_nestedvars.smDestination};
            SBUtils.freeAndNil(os);
            $_fpc_nestedvars.smDestination = (TAnsiStringMIMEStream) os[0];
        }
        
        return result;
    }

    /**
     * Returns the decoded body as a string in aData[0], decoding from the source stream first when
     * no bytes are held, when the held bytes are still encoded, or when a wide result is requested
     * for an attachment. With isWide set, getConvertedData also yields UTF-16 text in bufStr[0];
     * when no decode was needed, bufStr[0] receives the same string as aData[0]. The return value
     * is the stored fParsingResult.
     */
    protected final int internalGetData(String[] aData, String[] bufStr, boolean isWide) {
        int result = 0;
        TElMemoryMIMEStream Dest = null;

        aData[0] = "";
        bufStr[0] = "";

        try {
            // FDataSize 0 means the body is known to be empty, so nothing is decoded.
            if ((FDataSize != 0) && (((FData == null ? 0 : FData.length) == 0) || fDelayedData || isWide && isAttachment())) {
                Dest = new TElMemoryMIMEStream();
                TElStream fullstream = fStream;
                try {
                    if (fullstream == null) {
                        fullstream = new TElMemoryMIMEStream();
                        if ((FData == null ? 0 : FData.length) > 0) {
                            SBStreams.streamWrite(fullstream, FData);
                        }
                    }
                    String[] textResult = new String[]{bufStr[0]};
                    String[] encoding = new String[]{""};
                    result = getConvertedData(fHeader, fullstream, fStreamPosBegin, fBodyLen, Dest,
                        textResult, encoding, isWide, false, false);
                    bufStr[0] = textResult[0];
                } finally {
                    if (fStream == null) {
                        Object[] os = {fullstream};
                        SBUtils.freeAndNil(os);
                    }
                }

                // Assignment in the condition: FDataSize takes the decoded size, and FData is
                // replaced only when that size is positive.
                if ((FDataSize = (int) Dest.getSize()) > 0) {
                    Dest.squeeze();
                    FData = Dest.getMemory();
                }
                // After decoding, bufStr already holds the UTF-16 text from getConvertedData, so
                // the copy below is skipped.
                isWide = false;
            }

            if ((FDataSize > 0) && ((FData == null ? 0 : FData.length) > 0)) {
                aData[0] = SBUtils.wideStringOf(FData);

                if (isWide) {
                    bufStr[0] = aData[0];
                }
            }

            if (fParsingResult == 0) {
                fParsingResult = result;
            }

            return fParsingResult;

        } finally {
            Object[] os = {Dest};
            SBUtils.freeAndNil(os);
            
            // This runs after the return value is computed: without option bit 2 the decoded bytes
            // are dropped, so each later call decodes again.
            if ((short) (fOptions & 2) == 0) {
                FData = new byte[0];
            }
        }
    }

    /**
     * In this class the text is always empty and the result 0.
     */
    public int getText(TSBString aData) {
        int result = 0;
        TSBString.assign("").fpcDeepCopy(aData);
        return result;
    }

    public int getData(TByteArrayConst aData, TSBInteger aDataLen) {
        int result = 0;
        final byte[][] bufData = new byte[][]{aData.Data};
        final int[] dataLen = new int[]{aDataLen.value};
        String[] bufStr = new String[]{""};

        result = internalGetData(bufData, dataLen, bufStr, false);
        aData.Data = bufData[0];
        aDataLen.value = dataLen[0];

        return result;
    }

    /**
     * Returns the body bytes in data[0] and their count in DataLen[0]. Sources, in order: a decode
     * from the source stream or the held encoded bytes, when nothing decoded is held or the held
     * bytes are delayed and there is no data stream; the held FData; the whole data stream read
     * from position 0, or the memory of a memory data stream. Returns 0 at once when FDataSize is
     * 0, otherwise fParsingResult.
     */
    protected final int internalGetData(byte[][] data, int[] DataLen, String[] bufStr, boolean WithText) {
        int result = 0;
        TElMemoryMIMEStream Dest = null;
        TElStream Source = null;

        byte[] empty = data[0] = new byte[0];
        DataLen[0] = 0;
        if (FDataSize == 0) {
            return result;
        }
        // A data stream takes priority over decoding: when fDataStream is set, the source stream
        // is not consulted.
        if ((((FData == null ? 0 : FData.length) == 0) || fDelayedData) && (fDataStream == null)) {
            Dest = new TElMemoryMIMEStream();
            try {
                Source = fStream;
                if (Source == null) {
                    Source = new TElMemoryMIMEStream();
                    if ((FData == null ? 0 : FData.length) > 0) {
                        SBStreams.streamWrite(Source, FData);
                    }
                }
                int convResult;
                try {
                    String[] textResult = new String[]{bufStr[0]};
                    String[] encoding = new String[]{""};
                    convResult = getConvertedData(fHeader, Source, fStreamPosBegin, fBodyLen, Dest, textResult, encoding, WithText, false, false);
                    bufStr[0] = textResult[0];
                } finally {
                    if (fStream == null) {
                        Object[] os = {Source};
                        SBUtils.freeAndNil(os);
                    }
                }

                if (fParsingResult == 0) {
                    fParsingResult = convResult;
                }

                if ((FDataSize = (int) Dest.getSize()) > 0) {
                    Dest.squeeze();
                    // data[0] keeps a reference to the decoded array, so the caller still gets it
                    // after FData is dropped below.
                    FData = data[0] = Dest.getMemory();
                }
            } finally {
                Object[] os = {Dest};
                SBUtils.freeAndNil(os);
            }
        } else if (fDataStream == null) {
            data[0] = FData;
        } else if (!(fDataStream instanceof TElCustomMemoryMIMEStream)) {
            // Non-memory data streams are copied whole, from position 0 regardless of their
            // current position, into a new array sized to the stream.
            data[0] = (byte[]) system.fpc_setlength_dynarr_generic(empty, new byte[(int) SBStreams.streamSize(fDataStream)], false, true);
            fDataStream.setPosition(0L);
            fDataStream.read(data[0], 0, (int) SBStreams.streamSize(fDataStream));
        } else {
            data[0] = ((TElCustomMemoryMIMEStream) fDataStream).getMemory();
        }
        DataLen[0] = (data[0] == null ? 0 : data[0].length);

        // Without option bit 2 the part drops its FData reference; the array already handed to the
        // caller stays valid.
        if ((short) (fOptions & 2) == 0) {
            FData = new byte[0];
        }

        result = fParsingResult;
        return result;
    }

    /**
     * Returns a new handler for the first registered handler class that accepts this body, or
     * null. The search starts at index 0, or just after Predecessor when one is given: with five
     * registered classes and Predecessor at index 2, classes 3 and 4 are tried. Each test starts
     * with fStream at the same saved position, and the state object a test produced is freed
     * before the next test. fStream must be set before the call.
     */
    protected final TElMessagePartHandler getMessageHandlerForBody(Class<? extends TElMessagePartHandler> Predecessor) {
        TElMessagePartHandler result = null;
        long Pos = 0;

        boolean Supported = false;
        int i = 0;
        Class HandlerClass = null;
        TObject state = null;
        String st = "";

        Pos = fStream.getPosition();

        try {
            if (Predecessor != null) {
                // continue with the handler that follows the predecessor;
                // an unregistered predecessor skips all handlers
                i = SBMIME.RegisteredMessagePartHandlers.getHandlersCount();
                int last = i - 1;
                for (int j = 0; j <= last; j++) {
                    if (Predecessor == SBMIME.RegisteredMessagePartHandlers.getHandlerClass(j)) {
                        i = j + 1;
                        break;
                    }
                }
            }

            int last = SBMIME.RegisteredMessagePartHandlers.getHandlersCount() - 1;
            for (int j = i; j <= last; j++) {
                HandlerClass = SBMIME.RegisteredMessagePartHandlers.getHandlerClass(j);
                fStream.setPosition(Pos);
                if (state != null) {
                    Object[] os = {state};
                    SBUtils.freeAndNil(os);
                    state = (TObject) os[0];
                }

                try {
                    TObject[] _Ref0 = new TObject[]{state};
                    // The test may leave a state object, which a supporting handler receives when
                    // it is created.
                    Supported = TElMessagePartHandler.isSupportedThisBody(HandlerClass, this, _Ref0);
                    state = _Ref0[0];
                    if (Supported) {
                        result = TElMessagePartHandler.create(HandlerClass, state);
                        result.fElMessagePart = this;
                        break;
                    }
                } catch (Exception e) {
                    // A failing test is skipped and the next class tried, unless the default
                    // exception handler rethrows or option bit 8 asks for an
                    // ElMimePartHandlerException naming the handler.
                    if (SBBaseClasses.defaultExceptionHandler(e, getInternalObjectID())) {
                        throw e;
                    }
                    if ((short) (fOptions & 8) == 8) {
                        try {
                            st = TElMessagePartHandler.getDescription(HandlerClass);
                            if (SBStrUtils.stringIsEmpty(st) || system.fpc_unicodestr_compare_equal(st,
                                    TElMessagePartHandler.getDescription__fpcvirtualclassmethod__(TElMessagePartHandler.class)) == 0) {
                                st = HandlerClass.getClass().getName();
                            }
                        } catch (Throwable ee) {
                            st = HandlerClass.getClass().getName();
                        }
                        String[] message = new String[]{""};
                        system.fpc_unicodestr_concat_multi(message, new String[]{"MessagePartHandler \"", st, "\" error: ", e.getMessage()});
                        throw new ElMimePartHandlerException(message[0]);
                    }
                }
            }

            return result;

        } finally {
            // When no handler was found, the stream goes back to where it started so parsing
            // continues from the body start.
            if (result == null) {
                fStream.setPosition(Pos);
            }
        }
    }

    /**
     * Parses the body that starts at Stream's current position and takes Header as this part's
     * header. It stores the body extent, up to the next boundary line or to the end of the stream
     * when Boundary is empty, lets handlers observe each stage, selects a body handler, and then
     * decodes the body into FData, counts its decoded size, or leaves it for later, according to
     * the option bits. Stream is left right after the body. Encoding[0] receives the UTF-16 text
     * getConvertedData produces when IncludeTextInEncoding is set.
     */
    protected final int internalParse(TElMessageHeader Header, 
            TElStream Stream, 
            String Boundary, 
            String HeaderCharset, 
            String BodyCharset, 
            short Options, 
            boolean IgnoreHeaderNativeCharset, 
            boolean IgnoreBodyNativeCharset, 
            String[] Encoding, 
            boolean IncludeTextInEncoding, 
            boolean AcceptInvalidMIME) {
        int result = 0;
        int ParseResult = 0;
        long StreamPos = 0;
        TSBBoolean isHandled = new TSBBoolean();
        TSBBoolean stopParse = new TSBBoolean();
        // indicates if an ElBodyPartHandler wants to do its own decoding
        boolean forceDecode = false;
        // set when the handler was notified before parsing
        boolean notifyAfter;

        // clear resets everything, then setOptions applies the new bits, which may also drop
        // fStream, FData or the known size.
        clear();
        setOptions(Options);

        // The current header is released; Header replaces it below, and the part frees it later in
        // Destroy.
        Object[] headers = {fHeader};
        SBUtils.freeAndNil(headers);
        fHeader = (TElMessageHeader) headers[0];

        fHeaderCharset = HeaderCharset;
        fBodyCharset = BodyCharset;
        fIgnoreHeaderNativeCharset = IgnoreHeaderNativeCharset;
        fIgnoreBodyNativeCharset = IgnoreBodyNativeCharset;

        TSBBoolean.assign(false).fpcDeepCopy(stopParse);

        if (getMessagePartHandler() != null) {
            TSBBoolean.assign(false).fpcDeepCopy(isHandled);
            getMessagePartHandler().onParseSafe(Stream, Boundary, HeaderCharset, BodyCharset, Options, IgnoreHeaderNativeCharset, IgnoreBodyNativeCharset, AcceptInvalidMIME, TElOnParseState.pstBefore, -1, isHandled, stopParse);

            // A handler stop before parsing adopts Header and returns without reading the stream;
            // no after-notification follows.
            if (TSBBoolean.assign(stopParse)) {
                fHeader = Header;
                return 0;
            }
            notifyAfter = true;
        } else {
            notifyAfter = false;
        }

        try {
            fHeader = Header;
            StreamPos = Stream.getPosition();
            fStream = Stream;
            int startPos = (int) StreamPos;
            fStreamPosBegin = startPos;
            fBodyLen = 0;

            if ((Boundary == null ? 0 : Boundary.length()) != 0) {
                int[] bl = new int[1];
                // Without a parent message the boundary search is not strict.
                boolean strictBoundary = (fMessage != null) && ((short) (fMessage.getExtendedOptions() & 8) == 8);
                findBoundaryValue(Stream, Boundary, strictBoundary, bl);
                // Stepping back bl[0] bytes moves the stream before the boundary line. Example:
                // body starting at 500, search ending at 2000 with bl[0] 40, gives position 1960
                // and fBodyLen 1460.
                Stream.setPosition((int) Stream.getPosition() - bl[0]);

                fBodyLen = (int) (Stream.getPosition() - StreamPos);
            } else {
                // Without a boundary the body runs to the end of the stream.
                fBodyLen = (int) Stream.getPosition();
                SBMIMEStream.seekStreamToEnd(Stream);
                fBodyLen = (int) (Stream.getPosition() - fBodyLen);
            }

            TSBBoolean.assign(false).fpcDeepCopy(isHandled);
            if (getMessagePartHandler() != null) {
                getMessagePartHandler().onParseSafe(Stream, Boundary, HeaderCharset, BodyCharset, Options, IgnoreHeaderNativeCharset, IgnoreBodyNativeCharset, AcceptInvalidMIME, TElOnParseState.pstBodyBefore, -1, isHandled, stopParse);
                if (TSBBoolean.assign(stopParse)) {
                    // Stopping here returns 0 and skips decoding; the finally block still sends
                    // the after-notification.
                    return 0;
                }
            }

            TSBBoolean.assign(false).fpcDeepCopy(isHandled);
            // Get best message body handler (one that supports as less as possible)
            setMessageBodyPartHandler(getMessageHandlerForBody(null));

            // Each selected body handler is told about the body with the stream at the body start,
            // and the position is restored afterwards. A handler that clears
            // fMessageBodyPartHandler during that call is followed by the next registered class
            // after it; the loop ends once a handler stays.
            while (fMessageBodyPartHandler != null) {
                // Decoding the body
                Class CurrentHandler = fMessageBodyPartHandler.getClass();
                long CurrentPos = fStream.getPosition();

                fStream.setPosition(StreamPos);
                fMessageBodyPartHandler.onParseSafe(Stream, Boundary, HeaderCharset, BodyCharset, Options, IgnoreHeaderNativeCharset, IgnoreBodyNativeCharset, AcceptInvalidMIME, TElOnParseState.pstBodyBefore, -1, isHandled, stopParse);
                fStream.setPosition(CurrentPos);

                if (fMessageBodyPartHandler == null) {
                    setMessageBodyPartHandler(getMessageHandlerForBody(CurrentHandler));
                } else {
                    break;
                }
            }
            
            // The body is decoded now when the body handler reported it handled or option bit 2
            // asks to keep data; a handled body also turns bit 2 on, so the decoded bytes are
            // kept.
            forceDecode = TSBBoolean.or(isHandled, (short) (fOptions & 2) == 2);

            if (forceDecode) {
                if (TSBBoolean.assign(isHandled)) {
                    fOptions |= 2;
                }

                TElMemoryMIMEStream Dest = new TElMemoryMIMEStream();
                try {
                    // Option bit 0x10 keeps the body as raw encoded bytes (delayed) instead of
                    // decoding it.
                    if ((short) (fOptions & 0x10) != 16) {
                        fDelayedData = false;
                    } else {
                        fDelayedData = true;
                    }

                    if (FDataSize < 0) {
                        // The output buffer grows in steps of the body length, capped at 1,024,000
                        // bytes per step.
                        if (fBodyLen > 1024000) {
                            Dest.setMemoryDelta(1024000);
                        } else {
                            Dest.setMemoryDelta(fBodyLen);
                        }

                        String[] textResult = new String[]{Encoding[0]};
                        String[] dataEncoding = new String[]{fDataEncoding};
                        result = getConvertedData(getHeader(), Stream, startPos, fBodyLen,
                                Dest, textResult, dataEncoding, IncludeTextInEncoding, false, fDelayedData);
                        Encoding[0] = textResult[0];
                        fDataEncoding = dataEncoding[0];
                    } else {
                        if (FData != null && FData.length > 1024000) {
                            Dest.setMemoryDelta(1024000);
                        } else {
                            Dest.setMemoryDelta(FData == null ? 0 : FData.length);
                        }

                        TElMemoryMIMEStream fullstream = new TElMemoryMIMEStream();
                        try {
                            fullstream.setMemory(FData);

                            String[] textResult = new String[]{Encoding[0]};
                            String[] dataEncoding = new String[]{fDataEncoding};
                            result = getConvertedData(getHeader(), fullstream, 0, (int) fullstream.getSize(), Dest, textResult, dataEncoding, IncludeTextInEncoding, false, fDelayedData);
                            Encoding[0] = textResult[0];
                            fDataEncoding = dataEncoding[0];
                        } finally {
                            Object[] os = {fullstream};
                            SBUtils.freeAndNil(os);
                        }
                    }

                    Dest.squeeze();
                    FData = Dest.getMemory();
                    FDataSize = (int) Dest.getSize();
                } finally {
                    Object[] os = {Dest};
                    SBUtils.freeAndNil(os);
                }

            } else {
                result = 0;

                // Without decoding, the decoded size is still counted into a null stream when
                // option bit 4 asks for it and the data is not kept or is delayed.
                if (((short) (fOptions & 4) == 4) && (((short) (fOptions & 2) == 0) || ((short) (fOptions & 0x10) == 16))) {
                    // only the size of the decoded data is counted
                    TNullMIMEStream Dest = new TNullMIMEStream(0L);
                    try {
                        String[] textResult = new String[]{Encoding[0]};
                        String[] dataEncoding = new String[]{""};
                        result = getConvertedData(getHeader(), Stream, startPos,
                            fBodyLen, Dest, textResult, dataEncoding, false, false, fDelayedData);
                        Encoding[0] = textResult[0];

                        FDataSize = (int) Dest.getSize();
                    } finally {
                        Object[] os = {Dest};
                        SBUtils.freeAndNil(os);
                    }
                }
            }

            // The stream is left right after the body, wherever decoding stopped.
            Stream.setPosition(StreamPos + fBodyLen);

            if (fParsingResult == 0) {
                fParsingResult = result;
            }

            if (getMessagePartHandler() != null) {
                TSBBoolean.assign(false).fpcDeepCopy(isHandled);
                getMessagePartHandler().onParseSafe(Stream, Boundary, HeaderCharset, BodyCharset, Options, IgnoreHeaderNativeCharset, IgnoreBodyNativeCharset, AcceptInvalidMIME, TElOnParseState.pstBodyAfter, -1, isHandled, stopParse);
            }

            ParseResult = 0;

        } finally {
            // The after-notification is sent whenever the before-notification was, even after an
            // exception or an early stop.
            if (notifyAfter) {
                TSBBoolean.assign(false).fpcDeepCopy(isHandled);
                getMessagePartHandler().onParseSafe(Stream, Boundary, HeaderCharset, BodyCharset, Options, IgnoreHeaderNativeCharset, IgnoreBodyNativeCharset, AcceptInvalidMIME, TElOnParseState.pstAfter, -1, isHandled, stopParse);
            }
        }
        
        if (ParseResult == 0) {
            // With AcceptInvalidMIME the part handler's decode runs last and its result replaces
            // the return value.
            if ((getMessagePartHandler() != null) && AcceptInvalidMIME) {
                TSBBoolean.assign(false).fpcDeepCopy(isHandled);
                result = getMessagePartHandler().decode(Stream, Boundary, HeaderCharset, BodyCharset,
                    Options, IgnoreHeaderNativeCharset, IgnoreBodyNativeCharset, AcceptInvalidMIME, isHandled, stopParse);
            }

            // Without option bit 1 the part forgets the source stream, so later reads rely on
            // FData alone.
            if ((short) (fOptions & 1) == 0) {
                fStream = null;
                fStreamPosBegin = -1;
            }
        }

        return result;
    }

    public boolean isAttachment() {
        boolean result = false;
        TElMessageHeaderField hf = null;

        if (fHeader != null) {
            hf = fHeader.getField(SBMIME.cwsContentDisposition, 0);
            if (hf != null) {
                // Operator precedence groups this as: disposition is attachment, or (disposition
                // value empty and the parent's Content-Type equals cwsMultipartRelated).
                result = SBMIME.wideSameText(hf.getValue(), SBMIME.cwsAttachment) ||
                    (hf.getValue() == null ? 0 : hf.getValue().length()) == 0 &&
                    (getParent() != null) && SBMIME.wideSameText(getContentTypeForPart(getParent()), SBMIME.cwsMultipartRelated);
            }
        }

        return result;
    }

    public boolean isAudio() {
        boolean result = false;
        String ct = "";
        ct = getContentType();
        result = ((ct == null ? 0 : ct.length()) != 0) && SBMIME.wideSameText(ct, SBMIME.cwsAudio);
        return result;
    }

    public boolean isImage() {
        boolean result = false;
        String ct = "";
        ct = getContentType();
        result = ((ct == null ? 0 : ct.length()) != 0) && SBMIME.wideSameText(ct, SBMIME.cwsImage);
        return result;
    }

    public boolean isInline() {
        boolean result = false;
        result = !(isAttachment());
        return result;
    }

    public boolean isMessage() {
        boolean result = false;
        String ct = "";
        ct = getContentType();
        // An empty content type also counts as a message, which steers the encoding default during
        // assembly.
        result = ((ct == null ? 0 : ct.length()) == 0) || SBMIME.wideSameText(ct, SBMIME.cwsMessage);
        return result;
    }

    public boolean isMultipart() { return false; }

    public boolean isText() {
        boolean result = false;
        String ct = "";

        if (isMultipart()) {
            result = false;
        } else {

            ct = getContentType();
            result = ((ct == null ? 0 : ct.length()) != 0) && SBMIME.wideSameText(ct, SBMIME.cwsText);

            // When the type is not text, the part handler's class may still classify the
            // Content-Type field as text.
            if (!(result) && (getMessagePartHandler() != null)) {
                TElMessageHeaderField hf = getHeader().getField(SBMIME.cwsContentType, 0);
                if (hf != null) {
                    result = TElMessagePartHandler.isText(getMessagePartHandler().getClass(), hf.getValue(), hf, getHeader());
                } else {
                    result = false;
                }
            }

        }

        return result;
    }

    public boolean isTextPlain() {
        boolean result = false;
        String st = "";

        if (isMultipart()) {
            result = false;
        } else {
            result = isText();
            if (!(result)) {
                return result;
            }

            st = getContentSubtype();
            // A text part whose subtype matches cwsPlain, compared case-insensitively.
            result = ((st == null ? 0 : st.length()) != 0) && SBMIME.wideSameText(st, SBMIME.cwsPlain);

        }

        return result;
    }

    public boolean isTextHtml() {
        boolean result = false;
        String st = "";

        if (isMultipart()) {
            result = false;
        } else {
            result = isText();
            if (!(result)) {
                return result;
            }

            st = getContentSubtype();
            result = ((st == null ? 0 : st.length()) != 0) && SBMIME.wideSameText(st, SBMIME.cwsHtml);

        }

        return result;
    }

    public boolean isApplication() {
        boolean result = false;
        String ct = "";

        if (isMultipart()) {
            result = false;
        } else {
            ct = getContentType();
            result = ((ct == null ? 0 : ct.length()) > 0) && SBMIME.wideSameText(ct, SBMIME.cwsApplication);

        }

        return result;
    }

    /**
     * Releases the current handler, then takes Value and points it back at this part; null only
     * releases.
     */
    public final void setMessagePartHandler(TElMessagePartHandler Value) {
        Object[] os = {fMessagePartHandler};
        SBUtils.freeAndNil(os);
        fMessagePartHandler = (TElMessagePartHandler) os[0];

        if (Value != null) {
            fMessagePartHandler = Value;
            Value.fElMessagePart = this;
        }
    }

    /**
     * Same ownership rule as setMessagePartHandler, for the body handler chosen during parsing.
     */
    public final void setMessageBodyPartHandler(TElMessagePartHandler Value) {
        Object[] os = {fMessageBodyPartHandler};
        SBUtils.freeAndNil(os);
        fMessageBodyPartHandler = (TElMessagePartHandler) os[0];

        if (Value != null) {
            fMessageBodyPartHandler = Value;
            Value.fElMessagePart = this;
        }
    }    

    public boolean isVideo() {
        boolean result = false;
        String ct = "";
        ct = getContentType();
        result = ((ct == null ? 0 : ct.length()) != 0) && SBMIME.wideSameText(ct, SBMIME.cwsVideo);
        return result;
    }

    /**
     * Public parse entry: no text is collected, since IncludeTextInEncoding is false and the text
     * slot is discarded.
     */
    public int parse(TElMessageHeader Header, TElStream Stream, String Boundary, String HeaderCharset, String BodyCharset,
            short Options, boolean IgnoreHeaderNativeCharset, boolean IgnoreBodyNativeCharset, boolean AcceptInvalidMIME) {
        String[] textResult = new String[]{""};
        return internalParse(Header, Stream, Boundary, HeaderCharset, BodyCharset, Options, IgnoreHeaderNativeCharset,
                IgnoreBodyNativeCharset, textResult, false, AcceptInvalidMIME);
    }

    /**
     * Picks and builds the part class for a parsed header, TElMultiPartList, TElPlainTextPart,
     * TElXmlPart or the base TElMessagePart, linked to Message and Parent. With a Content-Type
     * field, the first registered handler supporting it decides between multipart, plain text and
     * other, and is attached to the new part. Returns null when building fails and neither the
     * exception handler nor option bit 8 of Parent or Message makes the exception propagate.
     */
    public static TElMessagePart createPartForHeader(TElMessageHeader Header,
            TElMessage Message, TElMessagePart Parent) {
        TElMessagePart result = null;
        TElMessageHeaderField hf = null;
        String ct = "";
        TElMessagePartHandler foundHandler = null;
        int l = 0;
        String st = "";
        Class HandlerClass = null;

        try {

            hf = Header.getField(SBMIME.cwsContentType, 0);

            if (hf == null) {
                // Without a Content-Type field the message's default content type is used, or
                // cwsDefaultContentType when there is no message.
                if (Message == null) {
                    ct = SBMIME.cwsDefaultContentType;
                } else {
                    ct = Message.FDefaultContentType;
                }

                // An attachment header gives the base part type here, whatever the content type.
                if (SBMIME.isAttachmentHeader(Header)) {
                    result = new TElMessagePart(Message, Parent);
                } else if (SBMIME.wideSameText(ct, SBMIME.cwsTextPlain)) {
                    result = new TElPlainTextPart(Message, Parent);
                } else if (SBMIME.wideSameText(ct, SBMIME.cwsTextXml) ||
                    SBMIME.wideSameText(ct, SBMIME.cwsApplicationXml) ||
                    SBMIME.wideSameText(ct, SBMIME.cwsTextExternalXml) ||
                    SBMIME.wideSameText(ct, SBMIME.cwsApplicationExternalXml)) {
                    result = new TElXmlPart(Message, Parent);
                } else {
                    result = new TElMessagePart(Message, Parent);
                }
            } else {
                ct = hf.getValue();

                l = SBMIME.RegisteredMessagePartHandlers.getHandlersCount() - 1;

                for (int i = 0; i <= l; i++) {
                    HandlerClass = SBMIME.RegisteredMessagePartHandlers.getHandlerClass(i);

                    if (TElMessagePartHandler.isSupportedThisContentType(HandlerClass, ct, hf, Header)) {
                        foundHandler = TElMessagePartHandler.create(HandlerClass, null);
                        break;
                    }
                }

                if (foundHandler == null) {
                    result = null;
                } else {
                    // Attachments and anything the handler does not classify as plain text get the
                    // base part.
                    if (TElMessagePartHandler.isMultipart(foundHandler.getClass(), ct, hf, Header)) {
                        result = new TElMultiPartList(Message, Parent);    
                    } else if (!(TElMessagePartHandler.isTextPlain(foundHandler.getClass(), ct, hf,
                        Header)) || (SBMIME.isAttachmentHeader(Header))) {
                        result = new TElMessagePart(Message, Parent);
                    } else {
                        result = new TElPlainTextPart(Message, Parent);
                    }

                    foundHandler.fElMessagePart = result;
                }

                // No handler accepted the type: non-multipart types are classified by their value,
                // XML kinds matched on the full value, and a multipart type becomes a list only
                // when the header carries a boundary.
                if (result == null) {
                    String contentTypePart = SBMIME.getContentTypePart(hf.getValue());
                    if (!(SBMIME.wideSameText(contentTypePart, SBMIME.cwsMultipart))) {
                        if (SBMIME.isAttachmentHeader(Header)) {
                            result = new TElMessagePart(Message, Parent);
                        } else if (SBMIME.wideSameText(hf.getValue(), SBMIME.cwsTextXml) ||
                            SBMIME.wideSameText(hf.getValue(), SBMIME.cwsApplicationXml) ||
                            SBMIME.wideSameText(hf.getValue(), SBMIME.cwsTextExternalXml) ||
                            SBMIME.wideSameText(hf.getValue(), SBMIME.cwsApplicationExternalXml)) {
                            result = new TElXmlPart(Message, Parent);
                        } else if (!SBMIME.wideSameText(contentTypePart, SBMIME.cwsText)) {
                            result = new TElMessagePart(Message, Parent);
                        } else {
                            result = new TElPlainTextPart(Message, Parent);
                        }
                    } else {
                        st = SBMIME.getBoundaryFromHeader(Header);

                        if ((st == null ? 0 : st.length()) != 0) {
                            result = new TElMultiPartList(Message, Parent);
                        } else {
                            result = new TElMessagePart(Message, Parent);
                        }
                    }
                }
                if (foundHandler != null) {
                    // The handler is stored directly, bypassing setMessagePartHandler; the new
                    // part has no handler of its own to release.
                    result.fMessagePartHandler = foundHandler;
                }

            }

            foundHandler = null;

            return result;

        } catch (Exception e) {
            if (SBBaseClasses.defaultExceptionHandler(e, "")) {
                throw e;
            }

            // The handler built for a failed part is released before deciding whether to rethrow.
            Object[] os = {foundHandler};
            SBUtils.freeAndNil(os);

            if (Parent != null && (short) (Parent.fOptions & 8) == 8) {
                throw e;
            }
            if (Message != null && (short) (Message.fOptions & 8) == 8) {
                throw e;
            }

            return null;
        }
    }

    /**
     * Returns 4 for an empty name or a file that cannot be opened, unless that exception is
     * rethrown; otherwise the result of saveDataToStream, with the file stream released
     * afterwards.
     */
    public int saveDataToFile(String fileName) {
        if ((fileName == null ? 0 : fileName.length()) == 0) {
            return 4;
        }
        TElFileStream stream;
        try {
            stream = new TElFileStream(fileName, "rw", false);
        } catch (Exception e) {
            if (SBBaseClasses.defaultExceptionHandler(e, getInternalObjectID())) {
                throw e;
            }
            if ((short) (fOptions & 8) == 8) {
                throw e;
            }
            return 4;
        }
        try {
            return saveDataToStream(stream);
        } finally {
            Object[] os = {stream};
            SBUtils.freeAndNil(os);
        }
    }

    /**
     * Writes the decoded body to stream. Returns 3 for a null stream; otherwise getData's code, or
     * 1 when the bytes written, measured by the stream position, differ from the data length.
     */
    public int saveDataToStream(TElStream stream) {
        TSBInteger dataLen = new TSBInteger();
        TByteArrayConst data = new TByteArrayConst();
        int result;
        try {
            if (stream != null) {
                result = 1;
                // Option bit 2 is forced on so the decoded bytes stay held during the call;
                // afterwards the bit and the bytes are dropped again unless the part already kept
                // data.
                boolean keepData = (short) (fOptions & 2) == 2;
                fOptions = (short) (fOptions | 2);
                try {
                    TSBInteger.assign(0).fpcDeepCopy(dataLen);
                    int getResult = getData(data, dataLen);
                    byte[] bytes = data.Data;
                    if (getResult == 0 && (bytes == null ? 0 : bytes.length) > 0) {
                        TSBInteger.assign((int) stream.getPosition()).fpcDeepCopy(dataLen);
                        stream.write(bytes, 0, bytes.length);
                        // Example: position 100 before and 350 after a 250-byte write gives 250,
                        // equal to the length, so the result becomes getData's code.
                        TSBInteger.minus((int) stream.getPosition(), dataLen).fpcDeepCopy(dataLen);
                        if (!TSBInteger.not_equal(TSBInteger.assign(bytes.length), dataLen)) {
                            result = getResult;
                        }
                    } else {
                        result = getResult;
                    }
                } finally {
                    if (!keepData) {
                        fOptions &= ~2;
                        FData = new byte[0];
                    }
                }
            } else {
                result = 3;
            }
        } finally {
            TByteArrayConst.assign((byte[]) null).fpcDeepCopy(data);
        }
        return result;
    }

    /**
     * Replaces the charset parameter of the Content-Type field with the trimmed value; without
     * that field nothing changes.
     */
    protected final void setCharsetContentTypeField(String charset) {
        TElMessageHeaderField hf = fHeader.getField(SBMIME.cwsContentType, 0);
        if (hf != null) {
            hf.deleteParam(SBMIME.cwsCharset);
            hf.addParam(SBMIME.cwsCharset, SBStrUtils.stringTrim(charset));
        }
    }

    public final void setContentDescription(String value, boolean clearParams) {
        setFieldValue(SBMIME.cwsContentDescription, value, clearParams);
    }

    public final void setContentDisposition(String value, boolean clearParams) {
        setFieldValue(SBMIME.cwsContentDisposition, value, clearParams);
    }

    public final void setContentID(String value, boolean clearParams) {
        // Values not already enclosed are wrapped, so abc becomes <abc>.
        if (!(SBMIME.isInParentheses(value))) {
            String[] id = new String[]{""};
            system.fpc_unicodestr_concat_multi(id, new String[]{"<", value, ">"});
            setFieldValue(SBMIME.cwsContentID, id[0], clearParams);
        } else {
            setFieldValue(SBMIME.cwsContentID, value, clearParams);
        }
    }

    public final void setContentSubtype(String subtype, boolean clearParams) {
        TElMessageHeaderField hf = null;

        // Without a Content-Type field one is created as application/subtype; otherwise the
        // current type is kept and only the subtype replaced, so text/plain with html gives
        // text/html.
        hf = fHeader.getField(SBMIME.cwsContentType, 0);
        String[] value = new String[]{""};
        if (hf == null) {
            system.fpc_unicodestr_concat_multi(value, new String[]{SBMIME.cwsApplication, "/", subtype});
            fHeader.setField(SBMIME.cwsContentType, value[0], 0, false);
        } else {
            system.fpc_unicodestr_concat_multi(value, new String[]{getContentType(), "/", subtype});
            hf.setValue(value[0]);
            if (clearParams) {
                hf.clearParams();
            }
        }

    }

    public final void setContentTransferEncoding(String value, boolean clearParams) {
        setFieldValue(SBMIME.cwsContentTransferEncoding, value, clearParams);
    }

    public final void setContentType(String type, boolean clearParams) {
        TElMessageHeaderField hf = null;

        // Mirror of setContentSubtype: a missing field becomes type/octet-stream, and an existing
        // one keeps its subtype, so text/plain with image gives image/plain.
        hf = fHeader.getField(SBMIME.cwsContentType, 0);
        String[] value = new String[]{""};
        if (hf == null) {
            system.fpc_unicodestr_concat_multi(value, new String[]{type, "/", SBMIME.cwsOctetStream});
            fHeader.setField(SBMIME.cwsContentType, value[0], 0, false);
        } else {
            system.fpc_unicodestr_concat_multi(value, new String[]{type, "/", getContentSubtype()});
            hf.setValue(value[0]);
            if (clearParams) {
                hf.clearParams();
            }
        }

    }

    /**
     * Sets the body from a stream and marks it as kept (option bit 2). A negative length means the
     * rest of the stream from its current position, 800 for a 1000-byte stream at 200. With Copy
     * false the stream itself is referenced and read only during assembly; with Copy true up to
     * length bytes are read now, and FDataSize becomes how far the position actually advanced.
     */
    public void setData(TElStream value, int length, boolean Copy) {
        FData = new byte[0];
        FDataSize = 0;
        fDelayedData = false;
        fOptions = (short) (fOptions | 2);
        if (value != null) {
            if (length < 0) {
                long oldpos = SBStreams.streamPosition(value);
                length = (int) (SBStreams.streamSize(value) - oldpos);
            }

            if (!(Copy)) {
                fDataStream = value;
                FDataSize = length;
            } else if (length > 0) {
                FData = (byte[]) system.fpc_setlength_dynarr_generic(FData, new byte[length], false, true);
                FDataSize = (int) value.getPosition();
                value.read(FData, 0, length);
                FDataSize = (int) (value.getPosition() - FDataSize);
            }

        }

    }

    /**
     * Stores the text as UTF-16 bytes through wideBytesOf and marks them as kept.
     */
    public void setData(String aData) {
        fOptions = (short) (fOptions | 2);
        FData = SBUtils.wideBytesOf(aData);
        FDataSize = (FData == null ? 0 : FData.length);
        fDelayedData = false;
    }

    public void setData(byte[] value, int offset, int length) {
        
        fOptions = (short) (fOptions | 2);
        FData = new byte[0];
        FDataSize = 0;
        fDelayedData = false;

        // A zero length or a range beyond the array leaves the part empty: with 10 bytes, offset 5
        // and length 6 need 11 and are rejected, while offset 4 and length 6 are copied.
        if ((length == 0) || ((value == null ? 0 : value.length) < offset + length)) {
            return;
        }
        
        // The whole array is shared, not copied, when the range covers it exactly.
        if ((offset == 0) && ((value == null ? 0 : value.length) == length)) {
            FData = value;
        }
        else {
            FData = SBStrUtils.copy(value, offset, length);
        }
        
        FDataSize = (FData == null ? 0 : FData.length);

    }

    /**
     * Updates the first field named fieldName, or adds one when missing; clearParams only affects
     * an existing field.
     */
    public final void setFieldValue(String fieldName, String value, boolean clearParams) {
        TElMessageHeaderField hf = null;

        hf = fHeader.getField(fieldName, 0);
        if (hf == null) {
            fHeader.setField(fieldName, value, 0, false);
        } else {
            hf.setValue(value);
            if (clearParams) {
                hf.clearParams();
            }
        }

    }

    final TElMessageHeaderField getHeaderField(String fieldName) {
        TElMessageHeaderField result = null;
        if (fHeader == null) {
            result = null;
        } else 
            result = fHeader.getField(fieldName, 0);
        return result;
    }

    public final TElMessageHeaderField getHeaderFields(String fieldName) {
        TElMessageHeaderField result = null;
        result = getHeaderField(fieldName);
        return result;
    }

    public final TElMessageHeaderField getHeaderContentTypeField() {
        TElMessageHeaderField result = null;
        result = getHeaderFields(SBMIME.cwsContentType);
        return result;
    }

    public final TElMessageHeaderField getHeaderContentDispositionField() {
        TElMessageHeaderField result = null;
        result = getHeaderFields(SBMIME.cwsContentDisposition);
        return result;
    }

    public final TElMessageHeaderField getHeaderContentTransferEncodingField() {
        TElMessageHeaderField result = null;
        result = getHeaderFields(SBMIME.cwsContentTransferEncoding);
        return result;
    }

    public final TElMessageHeaderField getHeaderContentLocationField() {
        TElMessageHeaderField result = null;
        result = getHeaderFields(SBMIME.cwsContentLocation);
        return result;
    }

    /**
     * Sets the filename parameter of Content-Disposition. A missing field is created as attachment
     * only for a non-empty name; an existing field always gets the new value, even an empty one.
     */
    public final void setFileName(String fileName) {
        TElMessageHeaderField hf = null;
        if (fHeader != null) {
            hf = fHeader.getField(SBMIME.cwsContentDisposition, 0);
            if (hf == null) {
                if (!(SBStrUtils.stringIsEmpty(fileName))) {
                    hf = fHeader.setField(SBMIME.cwsContentDisposition, SBMIME.cwsAttachment, 0, false);
                } else {
                    return;
                }
                
            } else {
                hf.deleteParam(SBMIME.cwsFileName);
            }
            hf.addParam(SBMIME.cwsFileName, fileName);
        }
    }

    /**
     * Links Value as a child of this part: its parent becomes this part and it shares this part's
     * message.
     */
    protected final void setParent(TElMessagePart Value) {
        if (Value != null) {
            Value.fParent = this;
            Value.fMessage = fMessage;
        }
    }

    // virtual
    public TElMessagePart addPart(TElMessagePart Part, boolean copyPart, int position) { return null; }
    
    /**
     * Container members: in this class a part has no children, so counts are 0, lookups return
     * null and deletions do nothing.
     */
    public int getAttachmentsCount() { return 0; }

    public TElMessagePart getAttachment(int Index) { return null; }

    // virtual
    public void deletePart(int Index, boolean Dispose) { }

    public void deletePart(TElMessagePart Part, boolean Dispose) { }

    public int getPartsCount() { return 0; }

    public TElMessagePart getPart(int Index) { return null; }

    public String getBodyCharset() { return fBodyCharset; }

    public int getBodyLen() { return fBodyLen; }

    /**
     * Same field as getBodyCharset; internalAssemble uses it ahead of the requested charset.
     */
    public String getCharset() { return fBodyCharset; }
    
    public final byte[] getData() { return getDataPrp(); }

    public final int getDataSize() { return getDataSizePrp(); }

    public TElStream getDataStream() { return fDataStream; }

    public boolean getDisposeDataStream() { return FDisposeDataStream; }

    public boolean getDisposeStream() { return FDisposeStream; }

    public TElMessageHeader getHeader() { return fHeader; }

    public TElMessagePartHandler getMessagePartHandler() { return fMessagePartHandler; }
    
    public String getHeaderCharset() { return fHeaderCharset; }

    public boolean getIsActivatedMessagePartHandler() { return fIsActivatedMessagePartHandler; }

    public TElMessagePartHandler getMessageBodyPartHandler() {
        return fMessageBodyPartHandler;
    }

    public short getOptions() { return fOptions; }

    public TElMessagePart getParent() { return fParent; }

    public TElMessage getParentMessage() { return fMessage; }

    public TElStream getStream() { return fStream; }

    public int getStreamPosBegin() { return fStreamPosBegin; }

    public void setCharset(String value) { fBodyCharset = value; }

    public final void setData(byte[] value) { setDataPrp(value); }

    // virtual
    public void setDataSize(int DataSize) { FDataSize = DataSize; }

    /**
     * Replaces the data stream reference without touching FDataSize or releasing the previous
     * stream.
     */
    public void setDataStream(TElStream value) { fDataStream = value; }

    public void setDisposeDataStream(boolean value) { FDisposeDataStream = value; }

    public void setDisposeStream(boolean value) { FDisposeStream = value; }

    // virtual
    public void setText(String aText) { }

    // virtual
    public void setOptions(short value) {
        // Applies the option bits and discards what they no longer allow: bit 1 clear drops
        // fStream, bit 2 clear drops FData, bit 4 clear marks the size unknown.
        fOptions = value;
        if ((short) (fOptions & 1) == 0) {
            fStream = null;
        }

        if ((short) (fOptions & 2) == 0) {
            FData = new byte[0];
        }

        if ((short) (fOptions & 4) == 0) {
            FDataSize = -1;
        }
    }

    public static void fpc_init_typed_consts_helper() {
    }

    /**
     * Invocation wrapper for create(cls): calls the named class method through FpcBaseProcVarType
     * with no extra arguments and casts the result.
     */
    private static final class ProcVarCreate extends FpcBaseProcVarType
    {
        public ProcVarCreate()
        {
            super();
        }
        
        public ProcVarCreate(Object pobject, String pchar, Class[] pctxparams)
        {
            super(pobject, pchar, pctxparams);
        }
        
        public ProcVarCreate(TMethod m)
        {
            super(m);
        }
        
        public final TElMessagePart invoke()
        {
            TElMessagePart result;
            result = (TElMessagePart) ( invokeObjectFunc( new Object[]{} ) );
            return result;
        }
        
    }

    /**
     * Same as ProcVarCreate, passing Message and Parent as arguments.
     */
    private static final class ProcVarCreateWithArgs extends FpcBaseProcVarType
    {
        public ProcVarCreateWithArgs()
        {
            super();
        }
        
        public ProcVarCreateWithArgs(Object pobject, String pchar, Class[] pctxparams)
        {
            super(pobject, pchar, pctxparams);
        }
        
        public ProcVarCreateWithArgs(TMethod m)
        {
            super(m);
        }
        
        public final TElMessagePart invoke(TElMessage Message, TElMessagePart Parent)
        {
            TElMessagePart result;
            result = (TElMessagePart) ( invokeObjectFunc( new Object[]{Message, Parent} ) );
            return result;
        }
        
    }

    /**
     * Ignores cls and builds a base TElMessagePart with no message or parent.
     */
    public static TElMessagePart create__fpcvirtualclassmethod__( Class<? extends TElMessagePart> cls)
    {
        TElMessagePart result;
        result = new TElMessagePart();
        return result;
    }
    
    /**
     * Ignores cls and builds a base TElMessagePart linked to Message and Parent.
     */
    public static TElMessagePart create__fpcvirtualclassmethod__( Class<? extends TElMessagePart> cls,TElMessage Message, TElMessagePart Parent)
    {
        TElMessagePart result;
        result = new TElMessagePart(Message, Parent);
        return result;
    }
    
    /**
     * Looks up create__fpcvirtualclassmethod__ for cls by name with a Class parameter and invokes
     * it, so the method found for cls decides the part type.
     */
    public static TElMessagePart create(Class<? extends TElMessagePart> cls)
    {
        ProcVarCreate procVar = new ProcVarCreate();
        new ProcVarCreate(cls,"create__fpcvirtualclassmethod__",new Class[]{Class.class}).fpcDeepCopy(procVar);
        return procVar.invoke();
    }
    
    public static TElMessagePart create(Class<? extends TElMessagePart> cls,TElMessage Message, TElMessagePart Parent)
    {
        ProcVarCreateWithArgs procVar = new ProcVarCreateWithArgs();
        new ProcVarCreateWithArgs(cls,"create__fpcvirtualclassmethod__",new Class[]{Class.class,TElMessage.class, TElMessagePart.class}).fpcDeepCopy(procVar);
        return procVar.invoke(Message, Parent);
    }

}
