/*
 * Verifies clear-text signed PGP messages as input arrives in blocks. processBlock appends each
 * block to FBuffer, parses the marker line and header lines, picks hash algorithms from the
 * headers, then rebuilds the text in canonical form, hashing it into two pools and writing it to
 * the output. A line starting with "--" switches to a dearmoring stream, which pulls the remaining
 * input through onDearmoringStreamRead and pushes decoded bytes into FSignatures through
 * onDearmoringStreamWrite. When dearmoring finishes, checkSignatures parses FSignatures with a
 * stream processor, checks each signature against the keyring and reports through the key ID,
 * signatures and finish events. Inputs in encodings other than 2 are converted to UTF-8 first, and
 * unconverted leftovers are held in FUnicodeSpool.
 */
package obnorix.PGP;

import java.lang.reflect.Array;

import org.freepascal.rtl.TObject;
import org.freepascal.rtl.system;

import obnorix.Base.ArrayList;
import obnorix.Base.SBBaseClasses;
import obnorix.Base.SBBufferUtils;
import obnorix.Base.SBStrUtils;
import obnorix.Base.SBUtils;
import obnorix.Base.TByteArrayConst;
import obnorix.Base.TElHashFunction;
import obnorix.Base.TElStringList;
import obnorix.Base.TNotifyEvent;
import obnorix.Base.TSBBoolean;

/**
 * FState drives the work: 0 expects the marker line, 1 collects header lines, 2 hashes text, and 3
 * hands off to the dearmoring stream. dataAvailable accepts end of input without error only in
 * state 3 or 255.
 */
public class TElPGPClearTextVerifyingStream extends TElPGPStream {
    /**
     * Stays true until the first LF-terminated text line has been consumed, which suppresses the
     * CRLF separator before the first line, so separators are placed only between lines.
     */
    boolean FFirstLine;

    TElPGPKeyring FKeyring;

    /**
     * True when the next byte in FBuffer starts a line. It persists across blocks because a line
     * can be split between two reads, and both the "--" check and the dash-escape check depend on
     * it.
     */
    boolean FLineBeginning;

    /**
     * Set by onProcessorFinish; checkSignatures keeps calling the processor's dataAvailable until
     * this becomes true.
     */
    boolean FProcessorFinished;

    /**
     * Dearmored signature bytes: onDearmoringStreamWrite appends to the end and onProcessorRead
     * drains from the front.
     */
    byte[] FSignatures;

    /**
     * Raw input bytes in a non-2 encoding that the last UTF-8 conversion did not consume, kept so
     * they are prefixed to the next read.
     */
    byte[] FUnicodeSpool;

    TSBPGPKeyIDsEvent FOnKeyIDs = new obnorix.PGP.TSBPGPKeyIDsEvent();
    TSBPGPSignaturesEvent FOnSignatures = new obnorix.PGP.TSBPGPSignaturesEvent();

    /**
     * Header lines after the marker line, decoded from UTF-8 and read by createHashContexts.
     */
    TElStringList FHeaders = new obnorix.Base.TElStringList();

    /**
     * Owns the TElPGPSignatureEntity objects created in onProcessorPacket until
     * destroySignatureEntities frees them.
     */
    ArrayList FSignatureEntities = new ArrayList();

    /**
     * Receives the canonical text exactly as written to the output, in one update per flush of the
     * spool.
     */
    TElPGPHashingPool FHashingPool = new obnorix.PGP.TElPGPHashingPool();
    /**
     * Receives the same separators and line content as FHashingPool, updated piece by piece, plus
     * the trailing tabs stripped from each terminated line.
     */
    TElPGPHashingPool FBuggyHashingPool = new obnorix.PGP.TElPGPHashingPool();

    TElPGPDearmoringStream FDearmoringStream = new obnorix.PGP.TElPGPDearmoringStream();

    // encoding 2 is processed directly, any other one is converted to UTF-8 first
    int FInputEncoding = 2;

    /**
     * Bytes per character of the input encoding, used to turn counts of UTF-8 ASCII bytes back
     * into input bytes for FProcessedLength.
     */
    int FASCIICharSize = 1;

    /**
     * The signature entities are freed before the list that holds them. The keyring reference is
     * only cleared, not freed.
     */
    @Override
    public void Destroy() {
        TElPGPClearTextVerifyingStream self = this;
        self.destroySignatureEntities();
        // freeAndNil takes a one-element array in place of a by-reference parameter, and the
        // result is read back into the field.
        Object[] entitiesRef = {self.FSignatureEntities};
        SBUtils.freeAndNil(entitiesRef);
        self.FSignatureEntities = (ArrayList) entitiesRef[0];
        Object[] dearmoringRef = {self.FDearmoringStream};
        SBUtils.freeAndNil(dearmoringRef);
        self.FDearmoringStream = (TElPGPDearmoringStream) dearmoringRef[0];
        Object[] hashingRef = {self.FHashingPool};
        SBUtils.freeAndNil(hashingRef);
        self.FHashingPool = (TElPGPHashingPool) hashingRef[0];
        Object[] buggyHashingRef = {self.FBuggyHashingPool};
        SBUtils.freeAndNil(buggyHashingRef);
        self.FBuggyHashingPool = (TElPGPHashingPool) buggyHashingRef[0];
        Object[] headersRef = {self.FHeaders};
        SBUtils.freeAndNil(headersRef);
        self.FHeaders = (TElStringList) headersRef[0];
        byte[][] spoolRef = {self.FUnicodeSpool};
        SBUtils.releaseArray(spoolRef);
        self.FUnicodeSpool = spoolRef[0];
        byte[][] signaturesRef = {self.FSignatures};
        SBUtils.releaseArray(signaturesRef);
        self.FSignatures = signaturesRef[0];
        self.FKeyring = null;
        super.Destroy();
    }

    /**
     * Resets per-run state and wires the dearmoring callbacks. FInputEncoding is not reset, so it
     * must be set before this runs for FASCIICharSize to match it.
     */
    @Override
    protected void initialize() throws java.lang.ClassNotFoundException {
        TElPGPClearTextVerifyingStream self = this;
        self.FHeaders.clear();
        self.FHashingPool.clear();
        self.FBuggyHashingPool.clear();
        self.FFirstLine = true;
        self.FLineBeginning = true;
        self.FSignatures = new byte[0];
        // The Class array lists the parameter types of the handler found by reflection and must
        // match onDearmoringStreamRead exactly; "[[B" is byte[][] and "[I" is int[].
        self.FDearmoringStream.setOnRead(new obnorix.PGP.TSBPGPReadEvent(this,
                    "onDearmoringStreamRead",
                    new Class[] {TObject.class, TObject.class, Class.forName("[[B"), int.class,
                      Class.forName("[I"), obnorix.Base.TSBBoolean.class}));
        self.FDearmoringStream.setOnWrite(new obnorix.PGP.TSBPGPWriteEvent(this,
                    "onDearmoringStreamWrite",
                    new Class[] {TObject.class, TObject.class, Class.forName("[B"), int.class,
                      int.class}));
        self.FDearmoringStream.setOnFinish(new obnorix.Base.TNotifyEvent(this,
                    "onDearmoringStreamFinish",
                    new Class[] {TObject.class}));
        // The dearmoring stream is always told encoding 2 because onDearmoringStreamRead hands it
        // bytes that are already UTF-8.
        self.FDearmoringStream.setInputEncoding(2);
        self.FState = 0;
        self.FProcessedLength = 0L;
        self.FUnicodeSpool = new byte[0];
        self.FASCIICharSize = SBPGPUtils.bytesInEncoding(self.FInputEncoding);
    }

    /**
     * Returns true only once the empty line ending the headers has been consumed; false means more
     * data is needed, and FBuffer keeps the unconsumed bytes. State 0 checks the marker line and
     * state 1 then runs in the same call. The nested frame only carries the stream instance into
     * this static helper.
     */
    public static final boolean processHeaders(
        ClearTextFrameA nestedVars) {
        TElPGPClearTextVerifyingStream self = nestedVars.$self;
        byte[] line = new byte[0];
        try {
            int i = 0;
            int maxLineLength = 0;
            int markerLength = 0;
            if (self.FBuffer != null) {
                maxLineLength = self.FBuffer.length;
            }
            else {
                maxLineLength = 0;
            }
            if (self.FState == 0) {
                // skip leading CR, LF, space and tab characters
                i = 0;
                while (i < maxLineLength) {
                    int c = self.FBuffer[i] & 0xFF;
                    if (c != 0x0D && c != 0x0A && c != 0x20 && c != 0x09) break;
                    i++;
                }
                markerLength = SBUtils.constLength(SBPGPConstants.CLEARTEXT_ID);
                // Not enough bytes yet to compare the marker. FBuffer is left intact, so the next
                // block is appended and the leading whitespace is skipped again.
                if (maxLineLength - i < markerLength) return false;
                if (!SBBufferUtils.compareMem(self.FBuffer, i, SBPGPConstants.CLEARTEXT_ID, 0, markerLength))
                    throw new obnorix.PGP.EElPGPVerifyingStreamException("Invalid header line");
                i += markerLength;
                // the marker may be followed by up to three CR characters before the LF
                int lineEnd = i;
                // The LF must come within four bytes of the marker. For example, marker + "\r\r\n"
                // stops at i+2 and passes the CR check, while marker + "\r\r\r\r\n" reaches i+4
                // and is rejected below.
                while (lineEnd < maxLineLength && lineEnd < i + 4 && (self.FBuffer[lineEnd] & 0xFF) != 0x0A)
                    lineEnd++;
                // Input ran out before an LF or the four-byte limit was reached, so wait for more
                // data.
                if (lineEnd == maxLineLength && lineEnd < i + 4) return false;
                if (i + 4 == lineEnd)
                    throw new obnorix.PGP.EElPGPVerifyingStreamException("Invalid header line");
                for (int j = i; j <= lineEnd - 1; j++) {
                    if ((self.FBuffer[j] & 0xFF) != 0x0D)
                        throw new obnorix.PGP.EElPGPVerifyingStreamException("Invalid header line");
                }
                // Drops the marker line, including its LF, from the front of FBuffer.
                if (maxLineLength - 1 > lineEnd) SBBufferUtils.sbMove(self.FBuffer,
                lineEnd + 1, self.FBuffer, 0,
                maxLineLength - lineEnd - 1);
                maxLineLength = maxLineLength - lineEnd - 1;
                self.FBuffer = ((byte[])system.fpc_setlength_dynarr_generic(self.FBuffer,
                new byte[maxLineLength], false, true));
                // lineEnd + 1 ASCII bytes were consumed; multiplying by the character size gives
                // their length in the input encoding.
                self.FProcessedLength += (lineEnd + 1) * self.FASCIICharSize;
                self.FState = 1;
            }
            if (self.FState == 1) {
                boolean headersComplete;
                int lineStart = 0;
                int lineEnd;
                while (true) {
                    for (lineEnd = lineStart;
                        lineEnd < maxLineLength && (self.FBuffer[lineEnd] & 0xFF) != 0x0A;
                        lineEnd++) ;
                    // No LF remains, so the last line is incomplete. The 1024 limit is checked
                    // against the whole unconsumed buffer, including header lines already stored
                    // in this call.
                    if (maxLineLength == lineEnd) {
                        if (maxLineLength > 1024)
                            throw new obnorix.PGP.EElPGPVerifyingStreamException("Invalid header line");
                        // keep the incomplete line for the next block
                        lineEnd = lineStart;
                        headersComplete = false;
                        break;
                    }
                    int contentEnd;
                    // Backs over trailing CRs. A line made only of CRs ends with contentEnd below
                    // lineStart and counts as empty.
                    for (contentEnd = lineEnd - 1;
                        contentEnd >= lineStart && (self.FBuffer[contentEnd] & 0xFF) == 0x0D;
                        contentEnd--) ;
                    // Moves past the LF so the consumed range includes the terminator, and for the
                    // blank line this consumes the blank line too.
                    lineEnd++;
                    // an empty line terminates the header block
                    if (lineStart > contentEnd) {
                        headersComplete = true;
                        break;
                    }
                    int lineLength = contentEnd - lineStart + 1;
                    line = ((byte[])system.fpc_setlength_dynarr_generic(line,
                    new byte[lineLength], false, true));
                    SBBufferUtils.sbMove(self.FBuffer, lineStart, line, 0, lineLength);
                    self.FHeaders.add(SBStrUtils.utf8ToStr(line));
                    lineStart = lineEnd;
                }
                self.FProcessedLength
                += SBPGPUtils.sizeOfMessageInEncoding(self.FInputEncoding,
                self.FBuffer, 0, lineEnd);
                // Whatever follows the headers is text, left at the front of FBuffer for
                // processTextBlock.
                SBBufferUtils.sbMove(self.FBuffer, lineEnd,
                self.FBuffer, 0,
                maxLineLength - lineEnd);
                self.FBuffer = ((byte[])system.fpc_setlength_dynarr_generic(self.FBuffer,
                new byte[maxLineLength - lineEnd], false, true));
                return headersComplete;
            }
            return false;
        }
        finally {
            byte[][] lineRef = {line};
            SBUtils.releaseArray(lineRef);
        }
    }

    /**
     * Walks FBuffer line by line, building canonical text in spool: CRLF between lines, trailing
     * CR, space and tab removed, dash-escape prefix removed. For example, "a \r\nb" on the first
     * line yields "a" then "\r\nb". The unterminated "b" ends the block, spool "a\r\nb" goes to
     * FHashingPool and the output, and FBuffer becomes empty. k is the fill level of spool.
     */
    public static final void processTextBlock(
        ClearTextFrameA nestedVars) {
        TElPGPClearTextVerifyingStream self = nestedVars.$self;
        byte[] spool = new byte[0];
        byte[] spaces = new byte[0];
        try {
            boolean lineTerminatorFound = false;
            int i = 0;
            int maxLineLength = 0;
            int spoolSize = 0;
            int j = 0;
            int k = 0;
            int m = 0;
            if (self.FBuffer != null) {
                maxLineLength = self.FBuffer.length;
            }
            else {
                maxLineLength = 0;
            }
            // Stripping only shrinks lines, so the initial size plus the growth check below always
            // leaves room for a line and its two separator bytes.
            spoolSize = maxLineLength + 2;
            spool = ((byte[])system.fpc_setlength_dynarr_generic(spool,
            new byte[spoolSize], false, true));
            i = 0;
            while (true) {
                // a line starting with "--" begins the armored signature block
                if (self.FLineBeginning &&
                maxLineLength - i >= 2 &&
                (self.FBuffer[i] & 0xFF) == 0x2D &&
                (self.FBuffer[i + 1] & 0xFF) == 0x2D) {
                    // Text gathered earlier in this call is flushed before the switch, so both
                    // pools and the output end exactly before the signature block.
                    if (k > 0) {
                        self.FHashingPool.update(spool,
                        0, k);
                        self.writeToOutput(spool, 0,
                        k);
                    }
                    // Only the bytes before the "--" line are counted here; the rest stays in
                    // FBuffer for the dearmoring stream, whose length is added in
                    // onDearmoringStreamFinish.
                    self.FProcessedLength
                    += SBPGPUtils.sizeOfMessageInEncoding(
                    self.FInputEncoding, self.FBuffer, 0,
                    i);
                    SBBufferUtils.sbMove(self.FBuffer, i, self.FBuffer, 0,
                    maxLineLength - i);
                    self.FBuffer = ((byte[])system.fpc_setlength_dynarr_generic(self.FBuffer,
                    new byte[maxLineLength - i], false, true));
                    self.FState = 3;
                    // With no streams given, the dearmoring stream reads through the OnRead
                    // handler set in initialize, which drains FBuffer first.
                    self.FDearmoringStream.process(null, null);
                    return;
                }
                for (j = i;
                    (j < maxLineLength) &&
                    (self.FBuffer[j] & 0xFF) != 0x0A;
                    j++) ;
                lineTerminatorFound = !(maxLineLength == j);
                // j now points past the LF, at the start of the next line, and m starts at the
                // byte before the LF.
                m = j - 1;
                j++;
                // strip trailing CR characters
                for (;
                    (m >= i) &&
                    (self.FBuffer[m] & 0xFF) == 0x0D;
                    m--) ;
                // strip trailing spaces and tabs; the tabs are collected for the alternative hash
                spaces = new byte[0];
                while (m >= i) {
                    int c = self.FBuffer[m] & 0xFF;
                    if (c != 0x20 && c != 0x09) break;
                    if (c == 0x09) {
                        spaces = ((byte[])system.fpc_setlength_dynarr_generic(spaces,
                        new byte[spaces.length + 1], false, true));
                        // Tabs are found scanning backwards, so each is inserted at the front to
                        // keep their original order; for "x\t \t" spaces becomes two tabs and the
                        // space is dropped.
                        for (int n = spaces.length - 1; n >= 1; n--) {
                            spaces[n] = spaces[n - 1];
                        }
                        spaces[0] = self.FBuffer[m];
                    }
                    m--;
                }
                // A line needs at most m-i+1 content bytes plus 2 separator bytes.
                if ((spoolSize - k) < (m + 3) - i) {
                    spoolSize = spoolSize + 3;
                    spoolSize = spoolSize + (m - i);
                    spool = ((byte[])system.fpc_setlength_dynarr_generic(spool,
                    new byte[spoolSize], false, true));
                }
                // The i < maxLineLength test holds back the separator when the buffer ends exactly
                // at a line start; it is written once the next line's data arrives.
                if (self.FLineBeginning && !self.FFirstLine && i < maxLineLength) {
                    spool[k] = 0x0D;
                    spool[k + 1] = 0x0A;
                    self.FBuggyHashingPool.update(spool,
                    k, 2);
                    k += 2;
                }
                // dash-escaped line
                if ((self.FLineBeginning && i + 1 <= m) &&
                (self.FBuffer[i] & 0xFF) == 0x2D &&
                (self.FBuffer[i + 1] & 0xFF) == 0x20) {
                    i += 2;
                    self.FLineBeginning = false;
                }
                if (i <= m) {
                    int lineLength = m - i + 1;
                    SBBufferUtils.sbMove(self.FBuffer, i, spool, k,
                    lineLength);
                    self.FBuggyHashingPool.update(self.FBuffer,
                    i, lineLength);
                    k += lineLength;
                }
                // When the buffer ends exactly at a line start, the flag is kept. For "a\n" alone,
                // the second pass finds i == 2 == maxLineLength, so the next block still starts a
                // line.
                self.FLineBeginning = lineTerminatorFound || (i == maxLineLength && self.FLineBeginning);
                if (lineTerminatorFound) self.FFirstLine = false;
                if (!lineTerminatorFound) {
                    // For an unterminated line only the content up to m is consumed. Trailing
                    // spaces, tabs and CRs stay in FBuffer, because whether they are trailing is
                    // only known once more data arrives.
                    if (maxLineLength - 1 > m) SBBufferUtils.sbMove(self.FBuffer,
                    m + 1, self.FBuffer, 0,
                    maxLineLength - m - 1);
                    self.FBuffer = ((byte[])system.fpc_setlength_dynarr_generic(self.FBuffer,
                    new byte[maxLineLength - m - 1], false, true));
                    // m + 1 ASCII bytes were consumed from the buffer.
                    self.FProcessedLength += (m + 1) * self.FASCIICharSize;
                    if (k > 0) {
                        self.FHashingPool.update(spool,
                        0, k);
                        self.writeToOutput(spool, 0,
                        k);
                    }
                    break;
                }
                // Only lines that ended with an LF reach this point, so their tabs go to
                // FBuggyHashingPool after the line content and before the next separator.
                if (spaces.length > 0) self.FBuggyHashingPool.update(spaces,
                0, spaces.length);
                i = j;
            }
        }
        finally {
            byte[][] spoolRef = {spool};
            byte[][] spacesRef = {spaces};
            SBUtils.releaseArrays(spoolRef, spacesRef);
        }
    }

    /**
     * Takes each header line starting with HASHLINE and reads the text after the prefix and one
     * more character. That text is split on commas, each name is trimmed and uppercased, and names
     * known to str2HashAlg are added to both pools in the same order, so a context index is valid
     * in both.
     */
    public static final void createHashContexts(
        ClearTextFrameA nestedVars) {
        TElPGPClearTextVerifyingStream self = nestedVars.$self;
        boolean foundHashAlgorithm = false;
        String line = "";
        String hash = "";
        int hsh = 0;
        int k = 0;
        int i = 0;
        self.FHashingPool.clear();
        self.FBuggyHashingPool.clear();
        foundHashAlgorithm = false;
        int last = self.FHeaders.getCount() - 1;
        for (i = 0; i <= last; i++) {
            line = self.FHeaders.getString(i);
            if (!SBBufferUtils.compareMem(SBUtils.bytesOfString(TByteArrayConst.assign_2(SBPGPStreams.HASHLINE)),
            0, SBUtils.bytesOfString(line), 0, SBUtils.constLength(SBPGPStreams.HASHLINE))) continue;
            hash = SBStrUtils.stringSubstring(line, SBUtils.constLength(SBPGPStreams.HASHLINE) + 1);
            try {
                while ((hash == null ? 0 : hash.length()) > 0) {
                    k = SBStrUtils.stringIndexOf(hash, (char)0x2C);
                    // A k below 1 means no comma remains, so the rest of the text is the last
                    // name.
                    if (k < 1) {
                        line = hash;
                        hash = "";
                    }
                    else {
                        line = SBStrUtils.stringSubstring(hash, 1, k - 1);
                        hash = SBStrUtils.stringSubstring(hash, k + 1, hash.length() - k);
                    }
                    line = SBStrUtils.stringTrim(SBStrUtils.stringToUpper(line));
                    hsh = SBPGPUtils.str2HashAlg(line);
                    if (hsh != -1) {
                        self.FHashingPool.add(hsh, true);
                        self.FBuggyHashingPool.add(hsh, true);
                    }
                }
            }
            finally {
                String[] hashRef = {hash};
                SBUtils.releaseString(hashRef);
                String[] lineRef = {line};
                SBUtils.releaseString(lineRef);
            }
            // This is set for any matching header even when none of its names are known, which is
            // why an empty pool raises an error below.
            foundHashAlgorithm = true;
        }
        if (foundHashAlgorithm) {
            if (self.FHashingPool.getCount() == 0)
                throw new EElPGPUnsupportedAlgorithmException("Unsupported hash algorithm");
        }
        else {
            // default hash algorithm when no Hash header is present
            self.FHashingPool.add(1, true);
            self.FBuggyHashingPool.add(1, true);
        }
    }

    /**
     * In states 0 and 1 the block is buffered and headers are parsed. Once they complete, hashes
     * are chosen, the state becomes 2, and any text already buffered is processed in the same
     * call. State 2 buffers and processes text. Other states drop the block.
     */
    @Override
    protected void processBlock(byte[] buffer, int offset, int size) {
        TElPGPClearTextVerifyingStream self = this;
        ClearTextFrameA nestedVars = new ClearTextFrameA();
        nestedVars.$self = self;
        int s = self.FState;
        if (s != 0 && s != 1) {
            if (s == 2) {
                self.writeToInternalBuffer(buffer,
                offset, size);
                processTextBlock(nestedVars);
            }
        }
        else {
            self.writeToInternalBuffer(buffer, offset,
            size);
            if (processHeaders(nestedVars)) {
                createHashContexts(nestedVars);
                self.FState = 2;
                processTextBlock(nestedVars);
            }
        }
    }

    /**
     * Clears both hashing pools and frees signature entities. It runs at the end of
     * checkSignatures, when the processor fails, and when input ends in state 255.
     */
    @Override
    protected void nFinalize() {
        TElPGPClearTextVerifyingStream self = this;
        self.FHashingPool.clear();
        self.FBuggyHashingPool.clear();
        self.destroySignatureEntities();
    }

    /**
     * In state 3 the dearmoring stream's read handler pulls the input itself. Otherwise up to
     * 65536 bytes are read, converted to UTF-8 if needed, and passed to processBlock.
     */
    @Override
    public void dataAvailable() {
        TElPGPClearTextVerifyingStream self = this;
        obnorix.Base.TSBBoolean endOfData = new obnorix.Base.TSBBoolean();
        int needed = 0;
        byte[] newBuf = new byte[0];
        byte[] buf = new byte[0];
        try {
            TSBBoolean.assign(
            false).fpcDeepCopy(endOfData);
            if (self.FState == 3) {
                self.FDearmoringStream.dataAvailable();
                return;
            }
            TSBBoolean.assign(
            false).fpcDeepCopy(endOfData);
            buf = ((byte[])system.fpc_setlength_dynarr_generic(buf,
            new byte[65536], false, true));
            byte[][] readRef = {buf};
            needed = self.readFromInput(readRef,
            65536, endOfData);
            buf = readRef[0];
            if (self.FInputEncoding == 2) {
                self.processBlock(buf, 0, needed);
            }
            else {
                // New bytes are appended to whatever the previous conversion left unconsumed.
                int spoolLength = self.FUnicodeSpool != null ? self.FUnicodeSpool.length : 0;
                self.FUnicodeSpool = ((byte[])system.fpc_setlength_dynarr_generic(self.FUnicodeSpool,
                new byte[spoolLength + needed], false, true));
                SBBufferUtils.sbMove(buf, 0,
                self.FUnicodeSpool,
                spoolLength, needed);
                int[] consumed = {self.FUnicodeSpool.length};
                int[] produced = {0};
                SBPGPUtils.unicodeMessageToUtf8(self.FInputEncoding,
                self.FUnicodeSpool, 0,
                consumed,
                buf, 0,
                produced);
                newBuf = ((byte[])system.fpc_setlength_dynarr_generic(buf,
                new byte[produced[0]], false, true));
                // The second conversion writes into a buffer resized from the produced count of
                // the first.
                SBPGPUtils.unicodeMessageToUtf8(self.FInputEncoding,
                self.FUnicodeSpool, 0,
                consumed,
                newBuf, 0,
                produced);
                buf = ((byte[])system.fpc_setlength_dynarr_generic(newBuf,
                new byte[produced[0]], false, true));
                // Bytes beyond consumed[0] are moved to the front of the spool and kept for the
                // next read.
                int spoolRest = self.FUnicodeSpool.length;
                if (spoolRest > consumed[0]) SBBufferUtils.sbMove(self.FUnicodeSpool,
                consumed[0], self.FUnicodeSpool,
                0, spoolRest - consumed[0]);
                self.FUnicodeSpool = ((byte[])system.fpc_setlength_dynarr_generic(self.FUnicodeSpool,
                new byte[self.FUnicodeSpool.length - consumed[0]], false, true));
                self.processBlock(buf, 0, produced[0]);
            }
            // Without end of input, this call is done and the caller must call again when more
            // data is available.
            if (!TSBBoolean.assign(endOfData)) return;
            // Once the signature block has started, the dearmoring stream finishes the run and
            // checkSignatures reports completion.
            if (self.FState == 3) return;
            // Otherwise, reaching end of input is only acceptable in state 255; ending in the
            // text or headers is an error.
            if (self.FState != 255)
                throw new obnorix.PGP.EElPGPVerifyingStreamException("Unexpected end of data");
            self.nFinalize();
            if (self.FOnFinish.method.code != null) self.FOnFinish.invoke(self);
        }
        finally {
            byte[][] bufRef = {buf};
            SBUtils.releaseArray(bufRef);
        }
    }

    /**
     * Frees each entity and empties the list, so a second call finds nothing to free.
     */
    protected final void destroySignatureEntities() {
        int last = FSignatureEntities.getCount() - 1;
        for (int i = 0; i <= last; i++) {
            ((TElPGPSignatureEntity)FSignatureEntities.getItem(i)).Free();
        }
        FSignatureEntities.clear();
    }

    /**
     * Serves bytes to the dearmoring stream. Data still in FBuffer goes first, since it is already
     * UTF-8. Once FBuffer is empty, data is read from input directly for encoding 2, or converted
     * through FUnicodeSpool for other encodings. written[0] reports the count.
     */
    final void onDearmoringStreamRead(TObject sender,
                                               TObject origin,
                                               byte[][] buffer,
                                               int bufferSize,
                                               int[] written,
                                               obnorix.Base.TSBBoolean endOfData) {
        TElPGPClearTextVerifyingStream self = this;
        int needed = 0;
        if (self.FBuffer == null) {
            needed = 0;
        }
        else {
            needed = self.FBuffer.length;
        }
        if (needed <= 0) {
            if (self.FInputEncoding != 2) {
                byte[][] readRef = {buffer[0]};
                // Asks for FASCIICharSize bytes per requested character, so the converted output
                // can fill about bufferSize bytes.
                needed = self.readFromInput(readRef,
                self.FASCIICharSize * bufferSize, endOfData);
                buffer[0] = readRef[0];
                int spoolLength = self.FUnicodeSpool != null ? self.FUnicodeSpool.length : 0;
                self.FUnicodeSpool = ((byte[])system.fpc_setlength_dynarr_generic(self.FUnicodeSpool,
                new byte[spoolLength + needed], false, true));
                SBBufferUtils.sbMove(buffer[0], 0,
                self.FUnicodeSpool,
                spoolLength, needed);
                int[] consumed = {self.FUnicodeSpool.length};
                int[] produced = {0};
                SBPGPUtils.unicodeMessageToUtf8(self.FInputEncoding,
                self.FUnicodeSpool, 0,
                consumed,
                self.FBuffer, 0,
                produced);
                self.FBuffer = ((byte[])system.fpc_setlength_dynarr_generic(self.FBuffer,
                new byte[produced[0]], false, true));
                SBPGPUtils.unicodeMessageToUtf8(self.FInputEncoding,
                self.FUnicodeSpool, 0,
                consumed,
                self.FBuffer, 0,
                produced);
                self.FBuffer = ((byte[])system.fpc_setlength_dynarr_generic(self.FBuffer,
                new byte[produced[0]], false, true));
                int spoolRest = self.FUnicodeSpool.length;
                if (spoolRest > consumed[0]) SBBufferUtils.sbMove(self.FUnicodeSpool,
                consumed[0], self.FUnicodeSpool,
                0, spoolRest - consumed[0]);
                self.FUnicodeSpool = ((byte[])system.fpc_setlength_dynarr_generic(self.FUnicodeSpool,
                new byte[spoolRest - consumed[0]], false, true));
                // At most bufferSize converted bytes are handed out; the rest stays in FBuffer and
                // is served first on the next call.
                written[0] = (int)SBUtils.min((long)bufferSize,
                (long)produced[0]);
                SBBufferUtils.sbMove(self.FBuffer, 0,
                buffer[0],
                0, written[0]);
                SBBufferUtils.sbMove(self.FBuffer,
                written[0], self.FBuffer,
                0,
                (self.FBuffer != null ? self.FBuffer.length : 0) - written[0]);
                self.FBuffer = ((byte[])system.fpc_setlength_dynarr_generic(self.FBuffer,
                new byte[(self.FBuffer != null ? self.FBuffer.length : 0) - written[0]], false, true));
            }
            else {
                byte[][] readRef = {buffer[0]};
                needed = self.readFromInput(readRef,
                bufferSize, endOfData);
                buffer[0] = readRef[0];
                written[0] = needed;
            }
        }
        else {
            // For example, with bufferSize 100 and 250 bytes in FBuffer, 100 bytes are copied out
            // and 150 remain for the next call.
            written[0] = (int)SBUtils.min((long)bufferSize,
            (long)self.FBuffer.length);
            SBBufferUtils.sbMove(self.FBuffer, 0,
            buffer[0],
            0, written[0]);
            SBBufferUtils.sbMove(self.FBuffer,
            written[0], self.FBuffer,
            0,
            self.FBuffer.length - written[0]);
            self.FBuffer = ((byte[])system.fpc_setlength_dynarr_generic(self.FBuffer,
            new byte[self.FBuffer.length - written[0]], false, true));
        }
    }

    /**
     * Appends each decoded chunk to FSignatures, which grows until the dearmoring finishes.
     */
    final void onDearmoringStreamWrite(TObject sender,
                                                TObject origin,
                                                byte[] buffer,
                                                int offset,
                                                int bufferSize) {
        TElPGPClearTextVerifyingStream self = this;
        int needed = 0;
        if (self.FSignatures == null) {
            needed = 0;
        }
        else {
            needed = self.FSignatures.length;
        }
        self.FSignatures = ((byte[])system.fpc_setlength_dynarr_generic(self.FSignatures,
        new byte[needed + bufferSize], false, true));
        SBBufferUtils.sbMove(buffer, offset,
        self.FSignatures,
        needed, bufferSize);
    }

    /**
     * Drives an async stream processor over FSignatures until onProcessorFinish fires, collecting
     * entities through onProcessorPacket. Each signature then gets a validity: svNoKey without a
     * keyring or a matching key, svUnknownAlgorithm if its hash is not in the pool, otherwise
     * svValid or svCorrupted. The OnKeyIDs event fires before any keyring lookup.
     */
    public static final void checkSignatures(
        ClearTextFrameB nestedVars) throws java.lang.ClassNotFoundException {
        TElPGPClearTextVerifyingStream self = nestedVars.$self;
        byte[] keyID = new byte[8];
        TElFindPublicKeyByIDResult opResult = new obnorix.PGP.TElFindPublicKeyByIDResult();
        TElPGPCustomPublicKey publicKey = null;
        TElPGPSignature[] sigs = new TElPGPSignature[0];
        TSBPGPSignatureValidity[] sigValidities = new obnorix.PGP.TSBPGPSignatureValidity[0];
        byte[][] KeyIDs = new byte[0][];
        TElPGPStreamProcessor processor = new obnorix.PGP.TElPGPStreamProcessor();
        processor.setOnRead(new obnorix.PGP.TSBPGPReadEvent(self,
                            "onProcessorRead",
                            new Class[] {TObject.class, TObject.class, Class.forName("[[B"), int.class,
                              Class.forName("[I"), obnorix.Base.TSBBoolean.class}));
        processor.setOnPacket(new obnorix.PGP.TSBPGPPacketEvent(self,
                            "onProcessorPacket",
                            new Class[] {TObject.class, byte.class, Class.forName("[Lobnorix.PGP.TElPGPEntity;"),
                              obnorix.Base.TSBBoolean.class}));
        processor.setOnFinish(new obnorix.Base.TNotifyEvent(self,
                            "onProcessorFinish",
                            new Class[] {TObject.class}));
        processor.setAsyncMode(true);
        self.FProcessorFinished = false;
        processor.process(null, null);
        try {
            try {
                while (!self.FProcessorFinished) processor.dataAvailable();
            }
            finally {
                Object[] processorRef = {processor};
                SBUtils.freeAndNil(processorRef);
                processor = (TElPGPStreamProcessor) processorRef[0];
            }
        }
        catch (Exception E) {
            // If the default handler does not take the exception, the run is finalized and
            // reported as an invalid signature; otherwise the original exception is rethrown.
            if (!SBBaseClasses.defaultExceptionHandler(E, "")) {
                self.nFinalize();
                throw new obnorix.PGP.EElPGPDearmoringStreamException("Invalid signature");
            }
            throw E;
        }
        sigs = ((TElPGPSignature[])system.fpc_setlength_dynarr_generic(sigs,
        new TElPGPSignature[self.FSignatureEntities.getCount()], false, true));
        // Validities start as svValid and are overwritten for each signature below.
        TSBPGPSignatureValidity[] newValidities = new obnorix.PGP.TSBPGPSignatureValidity[self.FSignatureEntities.getCount()];
        system.fpc_initialize_array_object(newValidities,
        0, obnorix.PGP.TSBPGPSignatureValidity.svValid);
        sigValidities = ((TSBPGPSignatureValidity[])system.fpc_setlength_dynarr_generic(sigValidities,
        newValidities, false, true));
        // One 8-byte key ID row per signature entity, filled from each signature's signer key ID.
        KeyIDs = ((byte[][])system.fpc_setlength_dynarr_multidim(KeyIDs,
        (byte [][])Array.newInstance(byte.class, new int[] {self.FSignatureEntities.getCount(), 8}), false, 2, (char)0x42));
        int last = self.FSignatureEntities.getCount() - 1;
        for (int i = 0; i <= last; i++) {
            sigs[i] = new obnorix.PGP.TElPGPSignature(((TElPGPSignatureEntity)self.FSignatureEntities.getItem(i)));
            system.fpc_copy_shallow_array(sigs[i].signerKeyID(),
            keyID, -1, -1);
            system.fpc_copy_shallow_array(keyID,
            KeyIDs[i], -1, -1);
        }
        if (self.FOnKeyIDs.method.code != null) self.FOnKeyIDs.invoke(self, KeyIDs);
        try {
            // FBuggyHashingPool holds the text in an alternative canonical form;
            // signatures that verify only against it are marked as not strictly valid
            for (int i = 0; i < sigs.length; i++) {
                if (self.FKeyring == null) sigValidities[i] = obnorix.PGP.TSBPGPSignatureValidity.svNoKey;
                else {
                    system.fpc_copy_shallow_array(sigs[i].signerKeyID(),
                    keyID, -1, -1);
                    self.FKeyring.findPublicKeyByID(keyID, 0).fpcDeepCopy(opResult);
                    publicKey = opResult.Key;
                    if (opResult.Total <= 0) sigValidities[i] = obnorix.PGP.TSBPGPSignatureValidity.svNoKey;
                    else {
                        // The index from FHashingPool is also used for FBuggyHashingPool, which is
                        // valid because createHashContexts adds the same algorithms to both in the
                        // same order.
                        int context = self.FHashingPool.getContextByAlgorithm(sigs[i].getHashAlgorithm());
                        if (context < 0) sigValidities[i] = obnorix.PGP.TSBPGPSignatureValidity.svUnknownAlgorithm;
                        else {
                            if (!publicKey.verify(
                            (TElHashFunction) self.FHashingPool.getHashFunctions(context).clone(),
                            sigs[i])) {
                                // Only when the main pool fails is the other pool tried; a match
                                // there is reported as svValid with strict validity cleared.
                                if (publicKey.verify(
                                (TElHashFunction) self.FBuggyHashingPool.getHashFunctions(context).clone(),
                                sigs[i])) {
                                    sigValidities[i] = obnorix.PGP.TSBPGPSignatureValidity.svValid;
                                    sigs[i].setStrictlyValid(
                                    false);
                                }
                                else sigValidities[i] = obnorix.PGP.TSBPGPSignatureValidity.svCorrupted;
                            }
                            else {
                                sigValidities[i] = obnorix.PGP.TSBPGPSignatureValidity.svValid;
                                sigs[i].setStrictlyValid(true);
                            }
                        }
                    }
                }
            }
            if (self.FOnSignatures.method.code != null) self.FOnSignatures.invoke(self, sigs, sigValidities);
        }
        finally {
            // The signature objects are freed once OnSignatures returns, so the handler cannot use
            // them afterwards.
            for (int i = 0; i < sigs.length; i++) {
                Object[] sigRef = {sigs[i]};
                SBUtils.freeAndNil(sigRef);
                sigs[i] = (TElPGPSignature) sigRef[0];
            }
        }
        self.nFinalize();
        if (self.FOnFinish.method.code != null) self.FOnFinish.invoke(self);
    }

    /**
     * Adds the length consumed by the dearmoring stream, scaled from ASCII bytes to input bytes,
     * then checks signatures, which also finalizes and fires OnFinish.
     */
    final void onDearmoringStreamFinish(TObject sender) throws java.lang.ClassNotFoundException {
        TElPGPClearTextVerifyingStream self = this;
        ClearTextFrameB nestedVars = new ClearTextFrameB();
        nestedVars.$self = self;
        long dearmoredLength = 0;
        dearmoredLength = self.FDearmoringStream.getProcessedLength();
        self.FProcessedLength += self.FASCIICharSize * dearmoredLength;
        checkSignatures(nestedVars);
    }

    /**
     * Drains FSignatures from the front and sets endOfData once it is empty. For example, 300
     * bytes with bufferSize 256 yields 256 bytes with endOfData false, then 44 bytes with
     * endOfData true.
     */
    final void onProcessorRead(TObject sender,
                                        TObject origin,
                                        byte[][] buffer,
                                        int bufferSize,
                                        int[] written,
                                        obnorix.Base.TSBBoolean endOfData) {
        TElPGPClearTextVerifyingStream self = this;
        int copied = (int)SBUtils.min(
        (long)(self.FSignatures == null ? 0 : self.FSignatures.length), (long)bufferSize);
        written[0] = copied;
        if (copied > 0) {
            SBBufferUtils.sbMove(self.FSignatures, 0,
            buffer[0],
            0, copied);
            SBBufferUtils.sbMove(self.FSignatures,
            written[0], self.FSignatures,
            0,
            (self.FSignatures == null ? 0 : self.FSignatures.length) - written[0]);
            self.FSignatures = ((byte[])system.fpc_setlength_dynarr_generic(self.FSignatures,
            new byte[(self.FSignatures == null ? 0 : self.FSignatures.length) - written[0]], false, true));
        }
        TSBBoolean.assign(((self.FSignatures == null ? 0 : self.FSignatures.length) == 0)).fpcDeepCopy(endOfData);
    }

    /**
     * Packet type 2 gets a new TElPGPSignatureEntity, returned through entity[0] and kept in
     * FSignatureEntities so it can be freed later. Any type other than 2 or 10 aborts the run.
     */
    final void onProcessorPacket(TObject sender,
                                          byte packetType,
                                          TElPGPEntity[] entity,
                                          obnorix.Base.TSBBoolean skip) {
        TElPGPClearTextVerifyingStream self = this;
        switch (packetType & 0xff) {
        case 2: {
            entity[0] = new obnorix.PGP.TElPGPSignatureEntity();
            self.FSignatureEntities.add_2(entity[0]);
            break;
        }
        case 10: {
            // accepted without creating an entity
            break;
        }
        default: {
            throw new obnorix.PGP.EElPGPVerifyingStreamException("Unexpected packet");
        }
        }
    }

    /**
     * Ends the dataAvailable loop in checkSignatures.
     */
    final void onProcessorFinish(TObject sender) {
        TElPGPClearTextVerifyingStream self = this;
        self.FProcessorFinished = true;
    }

    public int getInputEncoding() {
        return FInputEncoding;
    }

    /**
     * Should be set before initialize, because FASCIICharSize is derived from it there while
     * dataAvailable reads it on every call.
     */
    public void setInputEncoding(int Value) {
        FInputEncoding = Value;
    }

    public TElPGPKeyring getKeyring() {
        return FKeyring;
    }

    /**
     * With no keyring, every signature is reported as svNoKey.
     */
    public void setKeyring(TElPGPKeyring Value) {
        FKeyring = Value;
    }

    /**
     * Returns a copy, so changes to the returned event only take effect through setOnKeyIDs.
     */
    public TSBPGPKeyIDsEvent getOnKeyIDs() {
        TSBPGPKeyIDsEvent event = new TSBPGPKeyIDsEvent();
        FOnKeyIDs.fpcDeepCopy(event);
        return event;
    }

    /**
     * Copies the given event into the field, so later changes to Value have no effect.
     */
    public void setOnKeyIDs(TSBPGPKeyIDsEvent Value) {
        Value.fpcDeepCopy(FOnKeyIDs);
    }

    /**
     * Returns a copy, so changes to the returned event only take effect through setOnSignatures.
     */
    public TSBPGPSignaturesEvent getOnSignatures() {
        TSBPGPSignaturesEvent event = new TSBPGPSignaturesEvent();
        FOnSignatures.fpcDeepCopy(event);
        return event;
    }

    /**
     * Copies the given event into the field, so later changes to Value have no effect.
     */
    public void setOnSignatures(TSBPGPSignaturesEvent Value) {
        Value.fpcDeepCopy(FOnSignatures);
    }

    public static void fpc_init_typed_consts_helper() {
    }

    static {
        fpc_init_typed_consts_helper();
    }
}
