/*
 * Static helpers for MIME header text: they match field names against fixed tables, decode encoded
 * words of the form =?charset?B|Q?text?= into UTF-16 strings, fold and encode header text, read a
 * header block from a stream, and quote, unquote and search values. Decoding goes from
 * convertString through combineEncodedWords, which joins adjacent encoded words, to
 * convertToWideString, which converts each token from getNextToken. Encoding enters at
 * assemblePart, which passes a UTF-16 stream to encode or encode8bit; both append folded lines to
 * a string held by the caller. Shared state is the lazily built UnstructuredFields list plus the
 * registry and preamble bytes that initialize sets up once.
 */
package obnorix.MIME;

import org.freepascal.rtl.AnsistringClass;
import org.freepascal.rtl.system;

import obnorix.Base.SBBaseClasses;
import obnorix.Base.SBChSCJK;
import obnorix.Base.SBChSConv;
import obnorix.Base.SBChSConvCharsets;
import obnorix.Base.SBStrUtils;
import obnorix.Base.SBUtils;
import obnorix.Base.TByteArrayConst;
import obnorix.Base.TElStream;
import obnorix.Base.TElStringList;

/**
 * Holds only static members: constants, lookup tables, shared registries and helper functions; it
 * keeps no per-instance state.
 */
public final class SBMIME {
    static final short cDefaultMaxHeaderSize = -32768;
    public static final String cXMailerDefaultFieldValue = "ObnoRix, version: 20.0.8385.0";
    static final byte cLineLimitCount = 78;
    static final byte cMaxCountAssembleLineSymbol = 78;
    /**
     * Option bits with distinct power-of-two values (1, 2, 4, 8, 16), so several can be combined
     * into one mask and tested with a bitwise AND.
     */
    public static final short meoAllowLongHeaderLines = 2;
    public static final short meoIgnore7bit = 1;
    public static final short meoCombineHeaderParameters = 4;
    public static final short meoAllowMultipartCharsetParam = 16;
    public static final short meoCaseInsensitiveBoundaries = 8;
    /**
     * Another set of distinct power-of-two option bits, combinable in one mask the same way as the
     * meo flags above.
     */
    public static final short mpoStoreStream = 1;
    public static final short mpoLoadData = 2;
    public static final short mpoCalcDataSize = 4;
    public static final short mpoRaiseError = 8;
    public static final short mpoDelayDataDecode = 16;
    /**
     * Five distinct, consecutive MIME error codes.
     */
    public static final int SB_MIME_ERROR_FIELD_NOT_SET = 161793;
    public static final int SB_MIME_ERROR_INVALID_MIME_HEADER = 161795;
    public static final int SB_MIME_ERROR_ASSEMBLY_FAILED = 161794;
    public static final int SB_MIME_ERROR_HEADER_PARSING_FAILED = 161796;
    public static final int SB_MIME_ERROR_WRONG_PARAMETERS = 161797;
    public static final String cXMailerPrefix = "ObnoRix";
    /**
     * Registry of message part handlers; it is null until initialize runs internalInitialize, and
     * internalFinalize frees it and sets it back to null.
     */
    public static TElRegisteredMessagePartHandlers RegisteredMessagePartHandlers;
    /**
     * Names of header fields whose values hold address lists. isAddressListField walks indexes 0
     * to 15 of this 16-entry table, so the bound in that loop must change together with the size
     * of this array.
     */
    static String[] addressListFields;

    static {
        String[] fields = new String[16];
        system.fpc_initialize_array_unicodestring(fields, 0);
        fields[0] = "From";
        fields[1] = "Sender";
        fields[2] = "To";
        fields[3] = "CC";
        fields[4] = "BCC";
        fields[5] = "Reply-To";
        fields[6] = "Disposition-Notification-To";
        fields[7] = "Resent-BCC";
        fields[8] = "Resent-CC";
        fields[9] = "Resent-From";
        fields[10] = "Resent-Reply-To";
        fields[11] = "Resent-Sender";
        fields[12] = "Resent-To";
        fields[13] = "Return-Path";
        fields[14] = "Return-Receipt-To";
        fields[15] = "Envelope-To";
        addressListFields = fields;
    }

    /**
     * Names of header fields that belong to the message as a whole; isMessageScopeField checks
     * indexes 0 to 23 of these 24 entries, so the bound there is tied to this size.
     */
    static String[] messageScopeFields;

    static {
        String[] fields = new String[24];
        system.fpc_initialize_array_unicodestring(fields, 0);
        fields[0] = "Date";
        fields[1] = "From";
        fields[2] = "Sender";
        fields[3] = "Reply-To";
        fields[4] = "To";
        fields[5] = "Cc";
        fields[6] = "Bcc";
        fields[7] = "Message-ID";
        fields[8] = "In-Reply-To";
        fields[9] = "References";
        fields[10] = "Subject";
        fields[11] = "Resent-Date";
        fields[12] = "Resent-From";
        fields[13] = "Resent-Sender";
        fields[14] = "Resent-To";
        fields[15] = "Resent-Cc";
        fields[16] = "Resent-Bcc";
        fields[17] = "Resent-Message-ID";
        fields[18] = "Return-Path";
        fields[19] = "Received";
        fields[20] = "MIME-Version";
        fields[21] = "X-Mailer";
        fields[22] = "Disposition-Notification-To";
        fields[23] = "Envelope-To";
        messageScopeFields = fields;
    }

    /**
     * Byte constant that internalInitialize fills with the bytes of the multipart preamble
     * sentence and internalFinalize empties again.
     */
    static TByteArrayConst cCapMultiPart = new TByteArrayConst();
    static byte[] cSpecials;

    static {
        byte[] specials = new byte[18];
        specials[0] = 40;
        specials[1] = 41;
        specials[2] = 60;
        specials[3] = 62;
        specials[4] = 64;
        specials[5] = 44;
        specials[6] = 59;
        specials[7] = 58;
        specials[8] = 92;
        specials[9] = 34;
        specials[10] = 47;
        specials[11] = 91;
        specials[12] = 93;
        specials[13] = 63;
        specials[14] = 61;
        specials[15] = 32;
        specials[16] = 45;
        specials[17] = 46;
        cSpecials = specials;
    }

    /**
     * Header names, media type parts and parameter names shared by the helpers; several also
     * appear in the tables above with different capitalisation, so compare them with wideSameText
     * where case should not matter.
     */
    static String cws7Bit = "7bit";
    static String cws8Bit = "8bit";
    static String cwsApplication = "application";
    static String cwsAttachment = "attachment";
    static String cwsAudio = "audio";
    static String cwsbase64 = "base64";
    static String cwsBinary = "binary";
    static String cwsBCC = "BCC";
    static String cwsBoundary = "boundary";
    static String cwsCharset = "charset";
    static String cwsContentDescription = "Content-Description";
    static String cwsContentID = "Content-ID";
    static String cwsContentLocation = "Content-Location";
    static String cwsContentSubtypePlain = "plain";
    static String cwsContentSubtypeHtml = "html";
    static String cwsContentTransferEncoding = "Content-Transfer-Encoding";
    static String cwsContentTransferEnc = "Content-Transfer-Encoding";
    static String cwsContentType = "Content-Type";
    static String cwsDispositionNotificationTo = "Disposition-Notification-To";
    static String cwsFileName = "filename";
    static String cwsCC = "CC";
    static String cwsComments = "Comments";
    static String cwsContentDisposition = "Content-Disposition";
    static String cwsDate = "Date";
    static String cwsFrom = "From";
    static String cwsHtml = "html";
    static String cwsImage = "image";
    static String cwsInReplyTo = "In-Reply-To";
    static String cwsKeywords = "Keywords";
    static String cwsMessage = "message";
    static String cwsMessageID = "Message-ID";
    static String cwsMimeVersion = "MIME-Version";
    static String cwsMimeVersionValue10 = "1.0";
    static String cwsMixed = "mixed";
    static String cwsMultipart = "multipart";
    static String cwsMultipartRelated = "multipart/related";
    static String cwsName = "name";
    static String cwsOctetStream = "octet-stream";
    static String cwsPlain = "plain";
    static String cwsPriorityHighest = "1 (Highest)";
    static String cwsPriorityHigh = "2 (High)";
    static String cwsPriorityNormal = "3 (Normal)";
    static String cwsPriorityLow = "4 (Low)";
    static String cwsPriorityLowest = "5 (Lowest)";
    static String cwsQuotedPrintable = "quoted-printable";
    static String cwsReceived = "Received";
    static String cwsReferences = "References";
    static String cwsReplyTo = "Reply-To";
    static String cwsResentBCC = "Resent-BCC";
    static String cwsResentCC = "Resent-CC";
    static String cwsResentDate = "Resent-Date";
    static String cwsResentFrom = "Resent-From";
    static String cwsResentMessageID = "Resent-Message-ID";
    static String cwsResentReplyTo = "Resent-Reply-To";
    static String cwsResentSender = "Resent-Sender";
    static String cwsResentTo = "Resent-To";
    static String cwsReturnPath = "Return-path";
    static String cwsReturnReceiptTo = "Return-Receipt-To";
    static String cwsSender = "Sender";
    static String cwsSubject = "Subject";
    static String cwsText = "text";
    static String cwsTextPlain = "text/plain";
    static String cwsTo = "To";
    static String cwsVideo = "video";
    static String cwsXMailer = "X-Mailer";
    static String cwsXMSMailPriority = "X-MSMail-Priority";
    static String cwsXPriority = "X-Priority";
    static String cwsXml = "xml";
    static String cwsTextXml = "text/xml";
    static String cwsApplicationXml = "application/xml";
    static String cwsTextExternalXml = "text/xml-external-parsed-entity";
    static String cwsApplicationExternalXml = "application/xml-external-parsed-entity";
    static String cwsDefaultContentType = "text/plain";
    /**
     * Characters used by the quoting helpers: a quote delimits a quoted string, a backslash
     * escapes the next character, and the angle brackets are the pair isInParentheses and
     * deleteParentheses look for.
     */
    static char chQuote = '\"';
    static char chBack = '\\';
    static char chLess = '<';
    static char chMore = '>';
    public static final int ERROR_FACILITY_MIME = 159744;
    public static final short ERROR_MIME_ERROR_FLAG = 2048;
    /**
     * Sorted list of lowercase header names whose values are unstructured text;
     * initializeUnstructuredFields creates it on first use with 'subject' as its one entry, and
     * internalFinalize frees it.
     */
    static TElStringList UnstructuredFields = null;
    /**
     * Status codes for the conversion and assembly helpers; convertToWideString, encode,
     * encode8bit and assemblePart return only EL_OK or EL_WARNING.
     */
    public static final int EL_OK = 0;
    public static final int EL_WARNING = 1;
    public static final int EL_BUFFER_TOO_SMALL = 2;
    public static final int EL_NULL_POINTER_ERROR = 3;
    public static final int EL_FILE_ERROR = 4;
    public static final int EL_ALLOC_MEM_ERROR = 5;
    public static final int EL_END = 6;
    public static final int EL_NEXT = 5;
    public static final int EL_BREAK = 7;
    public static final int EL_ERROR = 8;
    public static final int EL_HANDLERR_ERROR = 9;
    /**
     * Counter that tickCounter increments by one per call.
     */
    static long G_TickCounter = 0L;
    static int tickCountMax = 32;
    /**
     * Characters that force quoting in setInQuotationMarks, together with any character at or
     * below space or above '~'.
     */
    static String specialChars = "()<>[]:;@\\,.\"=?/";
    /**
     * Set by initialize after the first internalInitialize run, so that later calls do nothing.
     */
    static boolean bIsInit = false;

    /**
     * Compares two strings ignoring case by upper-casing both and testing the comparison result
     * for 0, so 'Reply-To' and 'REPLY-TO' are equal.
     */
    public static final boolean wideSameText(String S1, String S2) {
        return system.fpc_unicodestr_compare_equal(SBStrUtils.upperCase(S1), SBStrUtils.upperCase(S2)) == 0;
    }

    /**
     * Tells whether a name is one of the address-list fields. With IsSortedField false, the whole
     * name must equal a table entry ignoring case. With it true, the argument is read as a header
     * line and matches when it starts with an entry followed by a colon. The loop returns true on
     * the first hit and false after the last entry.
     */
    public static final boolean isAddressListField(String AFieldName, boolean IsSortedField) {
        boolean result = false;
        int I = -1;
        while (true) {
            ++I;
            if (!IsSortedField) {
                if (wideSameText(AFieldName, addressListFields[I])) {
                    result = true;
                    break;
                }
            } else {
                // Prefix mode: the entry plus ':' is built for each entry, so 'To: someone'
                // matches through 'To:', while a bare 'To' without the colon does not.
                String prefix = "";

                String[] prefixRef = new String[1];
                system.fpc_initialize_array_unicodestring(prefixRef, 0);
                prefixRef[0] = prefix;
                system.fpc_unicodestr_concat(prefixRef, addressListFields[I], ":");
                prefix = prefixRef[0];
                try {
                    if (SBStrUtils.stringStartsWith(AFieldName, prefix, true)) {
                        result = true;
                        break;
                    }
                } finally {
                    // A break inside the try still runs this block, so the temporary prefix is
                    // released on both the match path and the no-match path.
                    String[] releaseRef = new String[1];
                    system.fpc_initialize_array_unicodestring(releaseRef, 0);
                    releaseRef[0] = prefix;
                    SBUtils.releaseString(releaseRef);
                    prefix = releaseRef[0];
                }
            }
            // The bound is tested after the comparison, so index 15, the last entry, is tried
            // before the loop gives up with false.
            if (!(I < 15)) {
                result = false;
                break;
            }
        }
        return result;
    }

    /**
     * Tells whether a field name is in the message-scope table, comparing case-insensitively entry
     * by entry and stopping at the first match; after index 23 it returns false.
     */
    public static final boolean isMessageScopeField(String AFieldName) {
        boolean result = false;
        int I = -1;
        while (true) {
            ++I;
            if (wideSameText(AFieldName, messageScopeFields[I])) {
                result = true;
                break;
            }
            if (!(I < 23)) {
                result = false;
                break;
            }
        }
        return result;
    }

    /**
     * Creates the unstructured-field list once; later calls see a non-null list and leave it
     * unchanged.
     */
    static final void initializeUnstructuredFields() {
        if (UnstructuredFields == null) {
            UnstructuredFields = new TElStringList();
            UnstructuredFields.setSorted(true);
            // UnstructuredFields is already assigned when registerUnstructuredField runs, so that
            // call skips its null branch and does not call back into this method.
            SBMIME.registerUnstructuredField(cwsSubject);
        }
    }

    /**
     * Looks up a field name in the unstructured list after lower-casing it, building the list on
     * first use; for example 'SUBJECT' is found because the default entry is stored as 'subject'.
     */
    public static final boolean isUnstructuredField(String FieldName) {
        boolean result = false;

        if (UnstructuredFields == null) {
            initializeUnstructuredFields();
        }

        result = (UnstructuredFields != null) && (UnstructuredFields.indexOf(SBStrUtils.stringToLower(FieldName)) >= 0);
        return result;
    }

    /**
     * Adds a field name to the unstructured list in lowercase, creating the list first if it does
     * not exist yet.
     */
    public static final void registerUnstructuredField(String FieldName) {
        if (UnstructuredFields == null) {
            initializeUnstructuredFields();
        }
        // Names are stored lowercase to match the lower-cased lookup in isUnstructuredField; a
        // name that is already present is skipped, so registering it twice leaves one entry.
        String lowerName = SBStrUtils.stringToLower(FieldName);
        if (UnstructuredFields.indexOf(lowerName) < 0) {
            UnstructuredFields.add(lowerName);
        }
        String[] lowerNameRef = new String[1];
        system.fpc_initialize_array_unicodestring(lowerNameRef, 0);
        lowerNameRef[0] = lowerName;
        SBUtils.releaseString(lowerNameRef);
        lowerName = lowerNameRef[0];
    }

    /**
     * Joins encoded words that are separated only by spaces or tabs by dropping that whitespace,
     * and leaves all other text unchanged. It builds the result from slices of the input: si marks
     * where the next slice starts, and endEnc holds the slice length from si up to the end of the
     * last closed encoded word. For example '=?a?Q?x?= =?a?Q?y?=' becomes '=?a?Q?x?==?a?Q?y?='
     * with the space removed.
     */
    static final AnsistringClass combineEncodedWords(AnsistringClass AString) {
        AnsistringClass result = SBUtils.emptyAnsiString();
        // Positions are 1-based: charAt(pos - 1) reads the character at pos, and charAt(pos) reads
        // the one after it.
        int I = (AString == null) ? 0 : AString.length();
        int pos = 1;
        int si = 1;
        boolean fEnc = false;
        boolean fWord2 = false;
        boolean fWord3 = false;
        // set after an encoded word ends, cleared when anything but whitespace follows it
        boolean fSpaces = false;
        int endEnc = 0;
        // Each step may read the pair at pos and pos + 1, so the scan stops before the last
        // character; the block after the loop still copies that character.
        while (I > pos) {
            // An '=?' outside an encoded word opens a new one; pos jumps past both characters and
            // the question-mark counters restart.
            if (!fEnc && ((AString.charAt(pos - 1) & 0xFF) == '=') && ((AString.charAt(pos) & 0xFF) == '?')) {
                if (fSpaces) {
                    // drop the whitespace between two adjacent encoded words
                    AnsistringClass temp = SBStrUtils.sbCopy(AString, si, endEnc);

                    AnsistringClass tempStr2 = SBStrUtils.sbConcatAnsiStrings(result, temp);

                    AnsistringClass[] resultRef = new AnsistringClass[1];
                    system.fpc_initialize_array_ansistring(resultRef, 0);
                    resultRef[0] = result;
                    SBUtils.releaseString(resultRef);
                    result = resultRef[0];
                    AnsistringClass[] tempRef = new AnsistringClass[1];
                    system.fpc_initialize_array_ansistring(tempRef, 0);
                    tempRef[0] = temp;
                    SBUtils.releaseString(tempRef);
                    temp = tempRef[0];
                    result = tempStr2;
                    fSpaces = false;
                    si = pos;
                }
                pos += 2;
                fEnc = true;
                fWord2 = false;
                fWord3 = false;
                continue;
            }
            // Inside a word, the first '?' ends the charset, the second ends the encoding letter,
            // and only a later '?' followed by '=' closes the word; any other later '?' is stepped
            // over.
            if (fEnc && ((AString.charAt(pos - 1) & 0xFF) == '?')) {
                if (!fWord2) {
                    fWord2 = true;
                    ++pos;
                    continue;
                }
                if (!fWord3) {
                    fWord3 = true;
                    ++pos;
                    continue;
                }
                if ((AString.charAt(pos) & 0xFF) == '=') {
                    // With '?' at pos and '=' at pos + 1, the length from si through '=' is pos -
                    // si + 2; for si 1 and '?' at 8 this gives 9, the whole '=?a?Q?x?='.
                    endEnc = pos - si + 2;
                    pos += 2;
                    fEnc = false;
                    fSpaces = true;
                    continue;
                } else {
                    ++pos;
                    continue;
                }
            }
            // A character other than tab or space after a closed word means the next encoded word
            // is not adjacent, so the text separating them is kept.
            if (fSpaces && !((((AString.charAt(pos - 1) & 0xFF) == 9) || ((AString.charAt(pos - 1) & 0xFF) == 32)))) {
                ++pos;
                fSpaces = false;
                continue;
            }
            ++pos;
        }
        {
            // The tail from si to the end of the input, of length I - si + 1, is always appended,
            // so any text after the last joined word is kept.
            AnsistringClass temp = SBStrUtils.sbCopy(AString, si, (I - si) + 1);
            AnsistringClass tempStr3 = SBStrUtils.sbConcatAnsiStrings(result, temp);

            AnsistringClass[] resultRef = new AnsistringClass[1];
            system.fpc_initialize_array_ansistring(resultRef, 0);
            resultRef[0] = result;
            SBUtils.releaseString(resultRef);
            result = resultRef[0];
            AnsistringClass[] tempRef = new AnsistringClass[1];
            system.fpc_initialize_array_ansistring(tempRef, 0);
            tempRef[0] = temp;
            SBUtils.releaseString(tempRef);
            temp = tempRef[0];
            result = tempStr3;
        }
        return result;
    }

    /**
     * True when the character at pos is '=' and the next is '?'; the character at pos is read
     * before len is checked, so pos must lie within 1..len.
     */
    static final boolean isEncodedWord(AnsistringClass AString, int pos, int len) {
        return ((AString.charAt(pos - 1) & 0xFF) == '=') && (len > pos) && ((AString.charAt(pos) & 0xFF) == '?');
    }

    /**
     * Scans from pos for the next '=?' and returns the position of its '=', which is where the
     * plain text ends; if none is found it returns len + 1, one past the end. getNextToken calls
     * it only where pos does not itself start an encoded word.
     */
    static final int getPlainText(AnsistringClass AString, int pos, int len) {
        int result = 0;
        m1:
        while (true) {
            if (len > pos) {
                if (((AString.charAt(pos - 1) & 0xFF) == '=') && ((AString.charAt(pos) & 0xFF) == '?')) {
                    result = pos;
                    break m1;
                }
            } else {
                result = pos + 1;
                break m1;
            }
            ++pos;
        }
        return result;
    }

    /**
     * Scans an encoded word that starts at pos and returns the position just after its closing
     * '?=', reporting the encoding through AEncodingType. The letter before the second '?' after
     * '=?' selects base64 for 'B' or 'b' and quoted-printable for 'Q' or 'q'. A word that does not
     * close before the end returns position len with etNotEncoded.
     */
    static final int getEncodedWord(AnsistringClass AString, int pos, int len, TElEncodingType[] AEncodingType) {
        int I = 0;
        boolean fWord2 = false;
        boolean fSpaces = false;
        AEncodingType[0] = TElEncodingType.etNotEncoded;
        I = pos + 2;
        AEncodingType[0] = TElEncodingType.etNotEncoded;
        while (len > I) {
            if ((AString.charAt(I - 1) & 0xFF) == '?') {
                if (!fWord2) {
                    fWord2 = true;
                } else if (!fSpaces) {
                    fSpaces = true;
                    // charAt(I - 2) is the character just before this '?', which is the encoding
                    // letter; any letter other than B or Q leaves the type as etNotEncoded.
                    int encodingChar = AString.charAt(I - 2) & 0xFF;
                    if (((encodingChar == 'B')) || ((encodingChar == 'b'))) {
                        AEncodingType[0] = TElEncodingType.etBase64;
                    } else if (((encodingChar == 'Q')) || ((encodingChar == 'q'))) {
                        AEncodingType[0] = TElEncodingType.etQuotedPrintable;
                    }
                } else if ((AString.charAt(I) & 0xFF) == '=') {
                    return I + 2;
                }
            }
            ++I;
        }
        // Reached only when the closing '?=' is missing; the type is reset so the caller treats
        // the text as unencoded.
        AEncodingType[0] = TElEncodingType.etNotEncoded;
        return I;
    }

    /**
     * Cuts the next token, either plain text or one encoded word, starting at the 1-based position
     * in APos. It stores the token in AToken and moves APos to the start of the following token.
     * It returns false with an empty token when APos lies outside 1..length, so a null or empty
     * string yields no tokens; otherwise it returns whether the token is non-empty.
     */
    static final boolean getNextToken(AnsistringClass AString, int[] APos, AnsistringClass[] AToken, TElEncodingType[] AEncodingType) {
        boolean result = false;
        int stringLength = 0;
        int i = 0;
        AToken[0] = null;
        i = APos[0];
        AEncodingType[0] = TElEncodingType.etNotEncoded;
        stringLength = (AString == null) ? 0 : AString.length();
        AEncodingType[0] = TElEncodingType.etNotEncoded;

        if (((APos[0] < 1)) || ((APos[0] > stringLength))) {
            AToken[0] = SBUtils.emptyAnsiString();
            result = false;
        } else {
            if (!isEncodedWord(AString, APos[0], stringLength)) {
                APos[0] = getPlainText(AString, APos[0], stringLength);
            } else {
                TElEncodingType[] encodingRef = new TElEncodingType[1];
                system.fpc_initialize_array_object(encodingRef, 0, TElEncodingType.etNotEncoded);
                APos[0] = getEncodedWord(AString, APos[0], stringLength, encodingRef);
                AEncodingType[0] = encodingRef[0];
            }
            // The token runs from the old position i up to, but not including, the new APos; for
            // '=?a?B?QQ==?= x' starting at 1, it is the 12-character encoded word and APos becomes
            // 13.
            AToken[0] = SBStrUtils.sbCopy(AString, i, APos[0] - i);
            result = ((AToken[0] == null) ? 0 : AToken[0].length()) != 0;
        }
        return result;
    }

    /**
     * Decodes a header value, token by token from getNextToken, into a UTF-16 string in
     * wideVal[0]. Encoded words are decoded to bytes and converted from the charset they name,
     * unless ACleanedCharset is set. Plain text, and words without a charset, are converted from
     * ACharset, or from iso-8859-1 when ACharset is empty. It returns EL_OK, or EL_WARNING when
     * any conversion failed; the partial text is still returned.
     */
    static final int convertToWideString(AnsistringClass AString, String ACharset, boolean ACleanedCharset, String[] wideVal) {
        int result = 0;
        int nextToken = 0;
        AnsistringClass token = null;
        String tmpBuf = "";
        TElEncodingType encType = TElEncodingType.etNotEncoded;
        String currCharset = SBStrUtils.EmptyString;
        TElConverter tmpConverter = null;
        boolean passSucceeded = false;

        wideVal[0] = "";
        // One converter serves all tokens; its target stays UTF-16, and only the source charset
        // changes for each token before the convert call.
        tmpConverter = new TElConverter(SBStrUtils.EmptyString, "utf-16");
        try {
            nextToken = 1;
            result = EL_OK;

            while (true) {
                {

                    boolean found = false;

                    int[] tmpInt = new int[1];
                    tmpInt[0] = nextToken;
                    AnsistringClass[] tmpStr2 = new AnsistringClass[1];
                    system.fpc_initialize_array_ansistring(tmpStr2, 0);
                    TElEncodingType[] tmpConv = new TElEncodingType[1];
                    system.fpc_initialize_array_object(tmpConv, 0, TElEncodingType.etNotEncoded);
                    // Reading stops at the first call that yields no token, either at the end of
                    // the input or when the position falls outside the string.
                    found = SBMIME.getNextToken(AString, tmpInt, tmpStr2, tmpConv);
                    nextToken = tmpInt[0];
                    token = tmpStr2[0];
                    encType = tmpConv[0];
                    if (!found) {
                        break;
                    }
                }
                if (((token == null) ? 0 : token.length()) == 0) {
                    continue;
                }
                currCharset = SBStrUtils.EmptyString;
                // Encoded tokens go through decodeHeader, which returns the decoded bytes and the
                // charset named inside the word; the raw token is released and replaced by those
                // bytes.
                if (encType.fpcOrdinal() != 0) {
                    String[] accessor = new String[1];
                    system.fpc_initialize_array_unicodestring(accessor, 0);
                    AnsistringClass[] tmpStr3 = new AnsistringClass[1];
                    system.fpc_initialize_array_ansistring(tmpStr3, 0);
                    SBMIMEEnc.decodeHeader(token, encType, accessor, tmpStr3);
                    currCharset = accessor[0];
                    AnsistringClass decoded = tmpStr3[0];
                    AnsistringClass[] oldTokenRef = new AnsistringClass[1];
                    system.fpc_initialize_array_ansistring(oldTokenRef, 0);
                    oldTokenRef[0] = token;
                    SBUtils.releaseString(oldTokenRef);
                    token = decoded;
                }

                // For example, a plain token with ACharset 'utf-8' is read as UTF-8, while a word
                // naming koi8-r is read as koi8-r unless ACleanedCharset forces ACharset; with
                // both empty, iso-8859-1 is used.
                if (ACleanedCharset || SBStrUtils.stringIsEmpty(currCharset)) {
                    if (!SBStrUtils.stringIsEmpty(ACharset)) {
                        tmpConverter.setSrcCharsetName(ACharset);
                    } else {
                        tmpConverter.setSrcCharsetName("iso-8859-1");
                    }
                } else {
                    tmpConverter.setSrcCharsetName(currCharset);
                }
                {

                    String[] tmpStr = new String[1];
                    system.fpc_initialize_array_unicodestring(tmpStr, 0);
                    tmpStr[0] = tmpBuf;
                    // tmpBuf receives only this token's text; it is appended to wideVal below and
                    // then cleared.
                    passSucceeded = tmpConverter.convert(token, tmpStr, (short) 0);
                    tmpBuf = tmpStr[0];
                }

                // A failed pass only raises the status to EL_WARNING; the status is never lowered
                // again, and later tokens are still converted.
                if (!passSucceeded) {
                    result = EL_WARNING;
                }
                // When the output so far starts with an address-list field name and a colon and
                // does not end in a quote, the decoded text is passed to setInQuotationMarks,
                // which quotes it only if it holds special characters such as a comma.
                if (encType.fpcOrdinal() != 0) {
                    if (isAddressListField(wideVal[0], true)) {
                        if (!SBStrUtils.stringIsEmpty(wideVal[0])) {
                            if ((wideVal[0].charAt(((wideVal[0] == null) ? 0 : wideVal[0].length()) - 1) != '"')) {
                                String[] accessor = new String[1];
                                system.fpc_initialize_array_unicodestring(accessor, 0);
                                accessor[0] = tmpBuf;
                                SBMIME.setInQuotationMarks(accessor);
                                tmpBuf = accessor[0];
                            }
                        }
                    }
                }
                system.fpc_unicodestr_concat(wideVal, wideVal[0], tmpBuf);
                AnsistringClass[] tokenRef = new AnsistringClass[1];
                system.fpc_initialize_array_ansistring(tokenRef, 0);
                tokenRef[0] = token;
                SBUtils.releaseString(tokenRef);
                token = tokenRef[0];
                String[] tmpBufRef = new String[1];
                system.fpc_initialize_array_unicodestring(tmpBufRef, 0);
                tmpBufRef[0] = tmpBuf;
                SBUtils.releaseString(tmpBufRef);
                tmpBuf = tmpBufRef[0];
            }
            return result;
        } finally {
            // Runs on every exit, so the converter is freed even when decoding throws.
            Object[] converterRef = new Object[1];
            converterRef[0] = tmpConverter;
            SBUtils.freeAndNil(converterRef);
            tmpConverter = (TElConverter) converterRef[0];
        }
    }

    /**
     * Decodes a header value: the string is turned into an ansi string, combineEncodedWords joins
     * adjacent encoded words, and convertToWideString produces the UTF-16 result. AErrors[0] works
     * as a running maximum: it is raised to this call's status but never lowered. A caller can
     * therefore pass one slot through several conversions and see EL_WARNING if any of them
     * failed.
     */
    static final String convertString(String AString, String ACharset, boolean ACleanedCharset, int[] AErrors) {
        String result = SBStrUtils.EmptyString;
        String tmpString = AString;
        AnsistringClass ansiString = SBUtils.ansiStringOfString(tmpString);
        AnsistringClass tmpString1 = combineEncodedWords(ansiString);
        {
            AnsistringClass[] ansiStringRef = new AnsistringClass[1];
            system.fpc_initialize_array_ansistring(ansiStringRef, 0);
            ansiStringRef[0] = ansiString;
            SBUtils.releaseString(ansiStringRef);
        }
        {
            String[] resultRef = new String[1];
            system.fpc_initialize_array_unicodestring(resultRef, 0);
            resultRef[0] = result;
            int errCount = SBMIME.convertToWideString(tmpString1, ACharset, ACleanedCharset, resultRef);
            result = resultRef[0];
            AnsistringClass[] combinedRef = new AnsistringClass[1];
            system.fpc_initialize_array_ansistring(combinedRef, 0);
            combinedRef[0] = tmpString1;
            SBUtils.releaseString(combinedRef);
            if (AErrors[0] < errCount) {
                AErrors[0] = errCount;
            }
        }
        return result;
    }

    /**
     * Converts the whole value from ACharset to UTF-16 in one pass after joining adjacent encoded
     * words. The encoded words are not decoded here, so their '=?...?=' text is converted like any
     * other bytes. A failed conversion turns an EL_OK in AErrors[0] into EL_WARNING and leaves any
     * other value unchanged.
     */
    static final String convertString(String AString, String ACharset, int[] AErrors) {
        String result = SBStrUtils.EmptyString;
        String tmpString1 = AString;
        AnsistringClass ansiString = SBUtils.ansiStringOfString(tmpString1);
        AnsistringClass tmpString = combineEncodedWords(ansiString);
        {
            AnsistringClass[] ansiStringRef = new AnsistringClass[1];
            system.fpc_initialize_array_ansistring(ansiStringRef, 0);
            ansiStringRef[0] = ansiString;
            SBUtils.releaseString(ansiStringRef);
        }

        TElConverter converter = new TElConverter(ACharset, "utf-16");
        try {
            String[] resultRef = new String[1];
            system.fpc_initialize_array_unicodestring(resultRef, 0);
            resultRef[0] = result;
            boolean converted = converter.convert(tmpString, resultRef, (short) 0);

            result = resultRef[0];
            if (!converted) {
                if (AErrors[0] == EL_OK) {
                    AErrors[0] = EL_WARNING;
                }
            }
        } finally {

            // Both the joined string and the converter are released whether or not convert throws.
            AnsistringClass[] tmpStringRef = new AnsistringClass[1];
            system.fpc_initialize_array_ansistring(tmpStringRef, 0);
            tmpStringRef[0] = tmpString;
            SBUtils.releaseString(tmpStringRef);
            Object[] converterRef = new Object[1];
            converterRef[0] = converter;
            SBUtils.freeAndNil(converterRef);
            converter = (TElConverter) converterRef[0];
        }
        return result;
    }

    /**
     * Chooses a transfer encoding for the first Size bytes of Buffer: de7Bit when no byte has its
     * high bit set, otherwise whichever of base64 and quoted-printable produces less output. Size
     * is capped to the buffer length, so a null buffer gives de7Bit.
     */
    static final TElDataEnc autodetectEnc(byte[] Buffer, int Size) {
        try {
            TElDataEnc result = TElDataEnc.de7Bit;
            if (((Buffer != null) ? Buffer.length : 0) < Size) {
                Size = (Buffer != null) ? Buffer.length : 0;
            }
            boolean is7Bit = true;
            for (int i = 0; i < Size; i++) {
                int b = Buffer[i] & 0xFF;
                // b differs from b & 0x7F exactly when bit 7 is set, that is, when the byte is 128
                // or more.
                if (b != (b & 0x7F)) {
                    is7Bit = false;
                    break;
                }
            }
            if (!is7Bit) {
                // encode the data both ways and pick the shorter result
                TElStream qpOutput = new TNullMIMEStream(0L);
                TElStream base64Output = null;
                TElQuotedPrintableStream qpStream = null;
                TElBase64Stream base64Stream = null;
                try {
                    base64Output = new TNullMIMEStream(0L);
                    qpStream = new TElQuotedPrintableStream(qpOutput, -1, 0);
                    base64Stream = new TElBase64Stream(base64Output, -1, 0);
                    qpStream.writeEx(Buffer, 0, Size);
                    base64Stream.writeEx(Buffer, 0, Size);
                    // Ties go to base64. For example, three bytes all above 0x7F become four
                    // base64 characters but nine quoted-printable ones, '=XX' per byte, so base64
                    // wins.
                    result = base64Output.getSize() <= qpOutput.getSize() ? TElDataEnc.deBase64
                            : TElDataEnc.deQuotedPrintable;
                } finally {
                    // All four streams are freed in finally even if an encoder throws; the
                    // encoders are freed before the outputs they write into.
                    Object[] qpStreamRef = {qpStream};
                    SBUtils.freeAndNil(qpStreamRef);
                    qpStream = (TElQuotedPrintableStream) qpStreamRef[0];
                    Object[] base64StreamRef = {base64Stream};
                    SBUtils.freeAndNil(base64StreamRef);
                    base64Stream = (TElBase64Stream) base64StreamRef[0];
                    Object[] base64OutputRef = {base64Output};
                    SBUtils.freeAndNil(base64OutputRef);
                    base64Output = (TElStream) base64OutputRef[0];
                    Object[] qpOutputRef = {qpOutput};
                    SBUtils.freeAndNil(qpOutputRef);
                    qpOutput = (TElStream) qpOutputRef[0];
                }
            }
            return result;
        } catch (Throwable e) {
            // rethrow passes any Throwable on unchanged, checked ones included, without wrapping
            // it.
            throw rethrow(e);
        }
    }

    /**
     * True when the whole string is one quoted string: it starts and ends with an unescaped quote
     * and holds no other unescaped quote. A quote counts as escaped when the character right
     * before it is a backslash. For example "a" is true, "a"b" is false because a third quote
     * appears, and "a is false.
     */
    static final boolean isInQuotationMarks(String AString) {
        int len = (AString == null) ? 0 : AString.length();
        if (len > 1 && AString.charAt(0) == chQuote && AString.charAt(len - 1) == chQuote
                && AString.charAt(len - 2) != chBack) {
            // exactly two unescaped quotes are allowed: the opening and the closing one
            int quoteCount = 1;
            // Counting starts at index 1 with the opening quote already counted; the closing quote
            // brings the total to 2, and any third unescaped quote ends the scan with false.
            for (int i = 1; i < len; i++) {
                if (AString.charAt(i) == chQuote && AString.charAt(i - 1) != chBack) {
                    quoteCount++;
                }
                if (quoteCount > 2) {
                    return false;
                }
            }
            return quoteCount == 2;
        }
        return false;
    }

    /**
     * Checks angle brackets, not round ones: the string must start with '<', the depth count must
     * reach 0 on a '>', and the last character must be '>'. For example '<id>' is true, while '<a'
     * and 'a<b>' are false.
     */
    static final boolean isInParentheses(String AString) {
        boolean result = false;
        if (AString != null && AString.length() >= 2 && AString.charAt(0) == chLess) {
            int len = AString.length();
            int depth = 1;
            // Each nested '<' raises the depth; the scan stops at the '>' that closes the first
            // bracket.
            for (int i = 1; i < len; i++) {
                if (AString.charAt(i) == chLess) {
                    depth++;
                } else if (AString.charAt(i) == chMore && --depth == 0) {
                    break;
                }
            }
            if (depth == 0 && AString.charAt(len - 1) == chMore) {
                result = true;
            }
        }
        return result;
    }

    /**
     * Removes the first and last characters in place; a null value, or one of two characters or
     * fewer, becomes the empty string. For example "xyz" with its quotes becomes xyz.
     */
    static final void deleteFirstLastSymbols(String[] AString) {
        String s = AString[0];
        if (s == null || s.length() <= 2) {
            AString[0] = "";
        } else {
            String value = AString[0];
            // stringSubstring is 1-based here: start 2 with length len - 2 keeps characters 2
            // through len - 1.
            AString[0] = SBStrUtils.stringSubstring(value, 2, (value == null ? 0 : value.length()) - 2);
        }
    }

    /**
     * Ansi counterpart of the method above; short or null input becomes null instead of an empty
     * string.
     */
    static final void deleteFirstLastSymbols(AnsistringClass[] AString) {
        AnsistringClass s = AString[0];
        if (s == null || s.length() <= 2) {
            AString[0] = null;
        } else {
            AnsistringClass value = AString[0];
            AString[0] = system.fpc_ansistr_copy(value, 2, (value == null ? 0 : value.length()) - 2);
        }
    }

    /**
     * Strips the enclosing angle brackets when isInParentheses accepts the value, so '<id>'
     * becomes 'id'; anything else is left as it is.
     */
    static final void deleteParentheses(String[] AString) {
        if (isInParentheses(AString[0])) {
            String[] valueRef = new String[1];
            system.fpc_initialize_array_unicodestring(valueRef, 0);
            valueRef[0] = AString[0];
            deleteFirstLastSymbols(valueRef);
            AString[0] = valueRef[0];
        }
    }

    /**
     * Removes tab and space characters in place, working with the 1-based index i over the current
     * string.
     */
    static final void deleteWhitespaces(String[] AString) {
        String s = AString[0];
        int len = s == null ? 0 : s.length();
        int i = 1;
        while (len > i) {
            char ch = AString[0].charAt(i - 1);
            if (ch != (char) 9 && ch != (char) 32) {
                i++;
                continue;
            }
            // After a removal, the next character shifts into position i, so i stays where it is
            // and only len shrinks.
            AString[0] = SBStrUtils.stringRemove(AString[0], i, 1);
            len--;
        }
    }

    /**
     * Turns a quoted string back into its content: the enclosing quotes are removed, then each
     * backslash is removed while the character it escapes is kept. Values that isInQuotationMarks
     * does not accept, including empty ones, are left unchanged.
     */
    public static final void deleteQuotationMarks(String[] AString) {
        if (!SBStrUtils.stringIsEmpty(AString[0]) && isInQuotationMarks(AString[0])) {
            String[] valueRef = new String[1];
            system.fpc_initialize_array_unicodestring(valueRef, 0);
            valueRef[0] = AString[0];
            deleteFirstLastSymbols(valueRef);
            AString[0] = valueRef[0];
            // stringIndexOfU is 1-based, so a result of 1 or more means a backslash is present and
            // unescaping is needed.
            if (SBStrUtils.stringIndexOfU(AString[0], chBack) >= 1) {
                String s = AString[0];
                int len = (s == null) ? 0 : s.length();
                StringBuilder builder = new StringBuilder(AString[0]);
                String[] releaseRef = new String[1];
                system.fpc_initialize_array_unicodestring(releaseRef, 0);
                releaseRef[0] = AString[0];
                SBUtils.releaseString(releaseRef);
                AString[0] = releaseRef[0];
                // remove escape characters
                for (int i = 0; len > i; i++) {
                    char ch = builder.charAt(i);
                    if (chBack == ch) {
                        // Deleting the backslash shifts the escaped character to index i, and the
                        // loop's i++ then steps over it; a doubled backslash therefore ends up as
                        // one backslash, and an escaped quote as a bare quote.
                        builder.deleteCharAt(i);
                        len--;
                    }
                }
                AString[0] = builder.toString();
                Object[] builderRef = {builder};
                SBUtils.freeAndNil(builderRef);
                builder = (StringBuilder) builderRef[0];
            }
        }
    }

    /**
     * Wraps a value in quotes when it holds a character at or below space, a character above '~',
     * or one from specialChars, first escaping each quote and backslash with a backslash. Empty
     * values, values that isInQuotationMarks already accepts, and values with none of those
     * characters are left unchanged. For example a,b"c becomes "a,b\"c".
     */
    public static final void setInQuotationMarks(String[] AString) {
        if (!SBStrUtils.stringIsEmpty(AString[0]) && !isInQuotationMarks(AString[0])) {
            String s = AString[0];
            int len = (s == null) ? 0 : s.length();
            boolean needsQuotes = false;
            for (int i = 0; i < len; i++) {
                char ch = AString[0].charAt(i);
                // stringIndexOfU returns a 1-based index, so 1 or more means ch is one of
                // specialChars.
                if (ch <= (char) 32 || ch > (char) 126 || SBStrUtils.stringIndexOfU(specialChars, ch) >= 1) {
                    needsQuotes = true;
                    break;
                }
            }
            if (needsQuotes) {
                String value = AString[0];
                int valueLen = (value == null) ? 0 : value.length();
                StringBuilder builder = new StringBuilder(AString[0]);
                String[] releaseRef = new String[1];
                system.fpc_initialize_array_unicodestring(releaseRef, 0);
                releaseRef[0] = AString[0];
                SBUtils.releaseString(releaseRef);
                AString[0] = releaseRef[0];
                // escape quotes and backslashes
                int i = 1;
                while (valueLen >= i) {
                    int index = i - 1;
                    char ch = builder.charAt(index);
                    if (ch != chQuote && ch != chBack) {
                        i++;
                        continue;
                    }
                    // The backslash goes in front of the quote or backslash at index; i then moves
                    // by 2 past both characters, and valueLen grows by one to cover the longer
                    // text.
                    builder.insert(index, chBack);
                    i += 2;
                    valueLen++;
                }
                // The outer quotes are added only after the loop, so the loop does not escape
                // them.
                builder.insert(0, chQuote);
                builder.append(chQuote);
                AString[0] = builder.toString();
                Object[] builderRef = {builder};
                SBUtils.freeAndNil(builderRef);
                builder = (StringBuilder) builderRef[0];
            }
        }
    }

    /**
     * True when any UTF-16 unit lies outside 0..127, since the mask 0xFF80 keeps only the bits
     * above bit 6; null and empty strings give false.
     */
    static final boolean isEncodingRequired(String AString) {
        boolean result = false;
        int len = (AString == null) ? 0 : AString.length();
        for (int i = 0; i < len; i++) {
            if ((AString.charAt(i) & 0xFF80) != 0) {
                return true;
            }
        }
        return result;
    }

    /**
     * Returns the type before the first '/', for example 'text' for 'text/plain'; without a slash
     * the whole string is returned, and a leading slash gives an empty string.
     */
    static final String getContentTypePart(String AContentType) {
        int slashPos = SBStrUtils.stringIndexOfU(AContentType, (char) 47);
        return slashPos >= 1 ? SBStrUtils.stringSubstring(AContentType, 1, slashPos - 1) : AContentType;
    }

    /**
     * Builds the delimiter that comes before each body part: CRLF, two dashes, then the boundary
     * parameter of the first Content-Type field with its surrounding quotes removed. For example,
     * a boundary of "abc" with quotes gives CRLF followed by --abc. A header with no Content-Type
     * field gives an empty string.
     */
    static final String getBoundaryFromHeader(TElMessageHeader AHeader) {
        TElMessageHeaderField field = AHeader.getField(cwsContentType, 0);
        String result;
        if (field == null) {
            result = "";
        } else {
            String boundary = field.getParamValue(cwsBoundary);
            // Only the last character is checked for a quote; when it is one, both the first and
            // the last characters are stripped.
            if ((boundary == null ? 0 : boundary.length()) > 0
                    && boundary.charAt((boundary == null ? 0 : boundary.length()) - 1) == (char) 34) {
                String[] boundaryRef = new String[1];
                system.fpc_initialize_array_unicodestring(boundaryRef, 0);
                boundaryRef[0] = boundary;
                deleteFirstLastSymbols(boundaryRef);
                boundary = boundaryRef[0];
            }
            String[] resultRef = new String[1];
            system.fpc_initialize_array_unicodestring(resultRef, 0);
            resultRef[0] = boundary;
            system.fpc_unicodestr_concat(resultRef, "\r\n--", boundary);
            result = resultRef[0];
        }
        return result;
    }

    /**
     * Returns the trimmed text after the first '/', for example 'html' for 'text/ html'; without a
     * slash the result is empty.
     */
    static final String getContentSubTypePart(String AContentType) {
        int slashPos = SBStrUtils.stringIndexOfU(AContentType, (char) 47);
        return slashPos < 1 ? "" : SBStrUtils.stringTrim(SBStrUtils.stringSubstring(AContentType, slashPos + 1));
    }

    /**
     * Uses a limit of 32768 characters.
     */
    public static final AnsistringClass getHeaderFromStream(TElStream AStream) {
        return getHeaderFromStream(AStream, 32768);
    }

    /**
     * Reads a header block byte by byte, stopping after the first empty line and turning each bare
     * LF into CRLF; the returned text includes the closing CR LF CR LF. If the stream ends or
     * AMaxSize is reached first, the stream is put back where it was and an empty string is
     * returned. For example 'A: b' LF LF comes back as 'A: b' CR LF CR LF.
     */
    public static final AnsistringClass getHeaderFromStream(TElStream AStream, int AMaxSize) {
        byte[] buffer = new byte[1];
        AnsistringClass result = SBUtils.emptyAnsiString();
        // The start position is kept so that an incomplete header can be unread.
        long position = AStream.getPosition();
        int count = 0;
        // count is the length of the collected text, inserted CRs included, so AMaxSize limits
        // output characters rather than bytes read.
        while (AMaxSize > count && AStream.read(buffer, 0, 1) == 1) {
            AnsistringClass header = SBStrUtils.sbConcatAnsiStrings(result,
                    system.fpc_char_to_ansistr((byte) (buffer[0] & 0xff), (short) 0));
            {
                AnsistringClass[] resultRef = new AnsistringClass[1];
                system.fpc_initialize_array_ansistring(resultRef, 0);
                resultRef[0] = result;
                SBUtils.releaseString(resultRef);
            }
            int newCount = count + 1;
            // An empty header: a leading LF returns a single CRLF, with that one byte consumed and
            // no rewind.
            if (newCount == 1 && (header.charAt(0) & 0xff) == 10) {
                AnsistringClass[] headerRef = new AnsistringClass[1];
                system.fpc_initialize_array_ansistring(headerRef, 0);
                headerRef[0] = header;
                SBUtils.releaseString(headerRef);
                result = AnsistringClass.CreateFromLiteralStringBytes("\r\n", (short) 0);
                return result;
            }
            // A leading CRLF is likewise an empty header and is returned as read.
            if (newCount == 2 && (header.charAt(0) & 0xff) == 13 && (header.charAt(1) & 0xff) == 10) {
                result = header;
                return result;
            }
            // The last character is kept as it is, unless it is an LF whose predecessor is not a
            // CR.
            if (newCount < 2 || (header.charAt(count) & 0xff) != 10 || (header.charAt(count - 1) & 0xff) == 13) {
                count = newCount;
            } else {
                // a bare LF is turned into CRLF
                AnsistringClass fixedHeader = system.fpc_ansistr_setchar(header, newCount, (byte) 13);
                header = SBStrUtils.sbConcatAnsiStrings(fixedHeader,
                        AnsistringClass.CreateFromLiteralStringBytes("\n", (short) 0));
                AnsistringClass[] fixedHeaderRef = new AnsistringClass[1];
                system.fpc_initialize_array_ansistring(fixedHeaderRef, 0);
                fixedHeaderRef[0] = fixedHeader;
                SBUtils.releaseString(fixedHeaderRef);
                count += 2;
            }
            result = header;
            // The header is complete once its last four characters are CR LF CR LF, a line break
            // followed by an empty line.
            if (count >= 4 && (result.charAt(count - 1) & 0xff) == 10 && (result.charAt(count - 2) & 0xff) == 13
                    && (result.charAt(count - 3) & 0xff) == 10 && (result.charAt(count - 4) & 0xff) == 13) {
                return result;
            }
        }
        // Only the rewind is guarded. If it throws, defaultExceptionHandler decides: when it
        // returns false, an EElMIMEError about an invalid header is thrown; otherwise the original
        // exception is passed on.
        try {
            AStream.setPosition(position);
            result = SBUtils.emptyAnsiString();
        } catch (Exception e) {
            if (!SBBaseClasses.defaultExceptionHandler(e, "")) {
                throw new EElMIMEError("Invalid MIME header");
            }
            throw e;
        }
        return result;
    }

    /**
     * Appends the text in AStream to AEncodedWord as header lines folded with CR LF TAB. ASCII
     * text is written as it is; from the first non-ASCII character on, everything becomes
     * '=?charset?B?...?=' or '=?charset?Q?...?=' words converted through AConverter. curSize
     * tracks how many characters the current output line already holds, and the length checks use
     * 77 and 78. ACleanedCharset turns off most length-based folding. The result is EL_OK, or
     * EL_WARNING after a failed conversion.
     */
    static final int encode(AnsistringClass[] AEncodedWord, TWideStringMIMEStream AStream, String ACharset, TElConverter AConverter, TElHeaderEncoding AEncoding, boolean ACleanedCharset) {
        try {
            AnsistringClass wB1 = SBUtils.ansiStringOfString("=?");
            AnsistringClass wB2 = SBUtils.ansiStringOfString("?=");
            AnsistringClass wB4 = SBUtils.ansiStringOfString("?B?");
            AnsistringClass wB5 = SBUtils.ansiStringOfString("?Q?");
            // quoted-printable text collected for the current encoded word
            AnsistringClass wB3 = SBUtils.emptyAnsiString();
            AnsistringClass qpPart = SBUtils.emptyAnsiString();
            AnsistringClass tempB3 = SBUtils.emptyAnsiString();
            // converted bytes collected for the current base64 encoded word
            AnsistringClass tempLine = SBUtils.emptyAnsiString();
            AnsistringClass word = SBUtils.emptyAnsiString();
            // encSize, the charset length plus ten, is added to every encoded-word length check;
            // for 'utf-8' it is 15.
            int encSize = (ACharset == null) ? 0 : ACharset.length();
            encSize += 10;
            // curSize is the length of the last line already in AEncodedWord, measured from its
            // last CR LF TAB and from its last CR LF space fold; the shorter distance wins, and a
            // negative value is clamped to 0.
            int posCRLFT = SBStrUtils.posLast(AnsistringClass.CreateFromLiteralStringBytes("\r\n\t", (short) 0), AEncodedWord[0]);
            int curSize = ((AEncodedWord[0] == null) ? 0 : AEncodedWord[0].length()) - posCRLFT + 1;
            posCRLFT = SBStrUtils.posLast(AnsistringClass.CreateFromLiteralStringBytes("\r\n ", (short) 0), AEncodedWord[0]);
            int tempSize = ((AEncodedWord[0] == null) ? 0 : AEncodedWord[0].length()) - posCRLFT + 1;
            if (tempSize > 0 && (curSize <= 0 || tempSize < curSize)) {
                curSize = tempSize;
            }
            if (curSize < 0) {
                curSize = 0;
            }
            // Encoding ordinal 0 allows both encodings, 2 allows only base64 and 3 only
            // quoted-printable; assemblePart sends ordinal 1 to encode8bit instead.
            boolean enQPrint = (AEncoding.fpcOrdinal() == 0) || (AEncoding.fpcOrdinal() == 3);
            boolean enBase64 = (AEncoding.fpcOrdinal() == 0) || (AEncoding.fpcOrdinal() == 2);
            int result = EL_OK;

            // Receives the charset bytes of each conversion; it is cleared before every
            // conversion.
            TAnsiStringMIMEStream _aStream = new TAnsiStringMIMEStream(1L);
            try {
                _aStream.setMemoryDelta(3);
                // once a non-ASCII character is met, the rest is written as encoded words
                boolean flag = false;
                int lastPos = 0;

                // The input holds UTF-16 units of two bytes each, so the position moves by 2 per
                // character; the loop runs while sizePos reports input left.
                while (AStream.sizePos() > 0L) {
                    char cW = (char) AStream.getCurrentWord();
                    // Plain phase: 7-bit characters collect in word until the line would reach 77
                    // characters or the input ends.
                    if (!flag && cW == (cW & 0x7F)) {
                        int codeB = system.fpc_uchar_to_char(cW) & 0xFF;
                        word = SBStrUtils.sbConcatAnsiStrings(word, system.fpc_char_to_ansistr((byte) codeB, (short) 0));
                        // lastPos is the word length just after the latest tab or space, which is
                        // the preferred place to fold.
                        if ((codeB == 9) || (codeB == 32)) {
                            lastPos = (word == null) ? 0 : word.length();
                        }
                        AStream.setPosition(AStream.getPosition() + 2L);
                        // Collection continues while input remains and word plus curSize is not
                        // exactly 77; with ACleanedCharset set, only the end of the input stops
                        // it.
                        if (AStream.sizePos() != 0L && ((((word == null) ? 0 : word.length()) + curSize != 77) || ACleanedCharset)) {
                            continue;
                        }
                        // Fold at the last whitespace: the part up to it is trimmed and written
                        // with a fold after it, and the rest stays in word for the next line.
                        if (lastPos != 0 && AStream.sizePos() != 0L) {
                            AnsistringClass[] tempRef = new AnsistringClass[1];
                            system.fpc_initialize_array_ansistring(tempRef, 0);
                            tempRef[0] = system.fpc_ansistr_copy(word, 1, lastPos);
                            SBStrUtils.trimEx(tempRef, true, false);
                            AnsistringClass temp = tempRef[0];
                            if (((temp == null) ? 0 : temp.length()) > 0) {
                                AnsistringClass tempStr = AEncodedWord[0];
                                AnsistringClass[] parts = new AnsistringClass[3];
                                system.fpc_initialize_array_ansistring(parts, 0);
                                parts[0] = tempStr;
                                parts[1] = temp;
                                parts[2] = AnsistringClass.CreateFromLiteralStringBytes("\r\n\t", (short) 0);
                                AEncodedWord[0] = SBStrUtils.sbConcatAnsiStrings(parts);
                                AnsistringClass[] tempStrRef = new AnsistringClass[1];
                                system.fpc_initialize_array_ansistring(tempStrRef, 0);
                                tempStrRef[0] = tempStr;
                                SBUtils.releaseString(tempStrRef);
                            }
                            word = system.fpc_ansistr_copy(word, lastPos + 1, ((word == null) ? 0 : word.length()) - lastPos);
                            lastPos = 0;
                        } else if ((curSize > 0) && (AStream.sizePos() > 0L)) {
                            AEncodedWord[0] = SBStrUtils.sbConcatAnsiStrings(AEncodedWord[0],
                                    AnsistringClass.CreateFromLiteralStringBytes("\r\n\t", (short) 0));
                        } else {
                            // Otherwise (the input has ended, or a fresh line has no whitespace),
                            // the trimmed word is written with a fold; an extra fold goes before
                            // it if it would push the line past 78 characters.
                            AnsistringClass[] wordRef = new AnsistringClass[1];
                            system.fpc_initialize_array_ansistring(wordRef, 0);
                            wordRef[0] = word;
                            SBStrUtils.trimEx(wordRef, true, true);
                            word = wordRef[0];
                            if ((curSize + ((word == null) ? 0 : word.length())) > 78 && !ACleanedCharset) {
                                AnsistringClass tempStr = AEncodedWord[0];
                                AEncodedWord[0] = SBStrUtils.sbConcatAnsiStrings(tempStr,
                                        AnsistringClass.CreateFromLiteralStringBytes("\r\n\t", (short) 0));
                                AnsistringClass[] tempStrRef = new AnsistringClass[1];
                                system.fpc_initialize_array_ansistring(tempStrRef, 0);
                                tempStrRef[0] = tempStr;
                                SBUtils.releaseString(tempStrRef);
                            }
                            AnsistringClass tempStr = AEncodedWord[0];
                            AnsistringClass[] parts = new AnsistringClass[3];
                            system.fpc_initialize_array_ansistring(parts, 0);
                            parts[0] = tempStr;
                            parts[1] = word;
                            parts[2] = AnsistringClass.CreateFromLiteralStringBytes("\r\n\t", (short) 0);
                            AEncodedWord[0] = SBStrUtils.sbConcatAnsiStrings(parts);
                            AnsistringClass[] tempStrRef = new AnsistringClass[1];
                            system.fpc_initialize_array_ansistring(tempStrRef, 0);
                            tempStrRef[0] = tempStr;
                            SBUtils.releaseString(tempStrRef);
                            word = SBUtils.emptyAnsiString();
                        }
                        // Each branch leaves the output at the start of a new line, so curSize
                        // restarts at 0.
                        curSize = 0;
                        continue;
                    }
                    // First non-ASCII character: a fold is added first when the line has too
                    // little room for an encoded word, for example when curSize exceeds 60 with an
                    // encSize of 15.
                    if (!flag) {
                        if ((75 - encSize < curSize) && !ACleanedCharset) {
                            AnsistringClass tempStr = AEncodedWord[0];
                            AEncodedWord[0] = SBStrUtils.sbConcatAnsiStrings(tempStr,
                                    AnsistringClass.CreateFromLiteralStringBytes("\r\n\t", (short) 0));
                            AnsistringClass[] tempStrRef = new AnsistringClass[1];
                            system.fpc_initialize_array_ansistring(tempStrRef, 0);
                            tempStrRef[0] = tempStr;
                            SBUtils.releaseString(tempStrRef);
                            curSize = 0;
                        }
                        // the pending plain word goes into the encoded word too
                        if (((word == null) ? 0 : word.length()) > 0) {
                            // Pending plain characters are unread by moving back two bytes for
                            // each one, for example 6 bytes for a 3-character word, so they become
                            // part of the first encoded word.
                            long shift = ((word == null) ? 0 : word.length()) << 1;
                            AStream.setPosition(AStream.getPosition() - shift);
                            word = SBUtils.emptyAnsiString();
                        }
                        // flag never goes back to false, and continue reads the same character
                        // again, now in encoded mode.
                        flag = true;
                        continue;
                    }
                    // Encoded phase: each pass converts input into _aStream and decides whether
                    // those bytes still fit into the current word.
                    _aStream.clear(_aStream.getCapacity());
                    if (!AConverter.convertStreams(AStream, _aStream, (short) 4, 1)) {
                        result = EL_WARNING;
                    }
                    // Candidates: with only base64 allowed, tempB3 is the base64 form of all bytes
                    // so far plus the new ones; with quoted-printable allowed, qpPart is the
                    // quoted-printable form of the new bytes alone.
                    if (!enQPrint) {
                        if (enBase64) {
                            AnsistringClass data = SBStrUtils.sbConcatAnsiStrings(tempLine, _aStream.getAnsiData());
                            tempB3 = SBMIMEEnc.toBase64(data, 1000);
                            AnsistringClass[] dataRef = new AnsistringClass[1];
                            system.fpc_initialize_array_ansistring(dataRef, 0);
                            dataRef[0] = data;
                            SBUtils.releaseString(dataRef);
                        }
                    } else {
                        qpPart = SBUtils.emptyAnsiString();
                        AnsistringClass data = _aStream.getAnsiData();
                        int[] posRef = {1};
                        AnsistringClass[] qpPartRef = new AnsistringClass[1];
                        system.fpc_initialize_array_ansistring(qpPartRef, 0);
                        qpPartRef[0] = qpPart;
                        SBMIMEEnc.encodeQuotedPrintableBodyForHeader(data, posRef, 1000, qpPartRef);
                        qpPart = qpPartRef[0];
                    }

                    // While input remains and the word with encSize would stay within 77
                    // characters, or ACleanedCharset is set, the bytes are kept in tempLine and
                    // wB3 and nothing is written yet.
                    if (AStream.sizePos() != 0L) {
                        if (enQPrint && (encSize + curSize + ((wB3 == null) ? 0 : wB3.length())
                                + ((qpPart == null) ? 0 : qpPart.length()) <= 77 || ACleanedCharset)) {
                            tempLine = SBStrUtils.sbConcatAnsiStrings(tempLine, _aStream.getAnsiData());
                            wB3 = SBStrUtils.sbConcatAnsiStrings(wB3, qpPart);
                            continue;
                        }
                        if (enBase64 && (encSize + curSize + ((tempB3 == null) ? 0 : tempB3.length()) <= 77 || ACleanedCharset)) {
                            tempLine = SBStrUtils.sbConcatAnsiStrings(tempLine, _aStream.getAnsiData());
                            wB3 = SBStrUtils.sbConcatAnsiStrings(wB3, qpPart);
                            continue;
                        }
                    }

                    // base64 is used unless quoted-printable is allowed and not longer
                    if (enBase64 && !(enQPrint && ((wB3 == null) ? 0 : wB3.length()) <= ((tempB3 == null) ? 0 : tempB3.length()))) {
                        // With no bytes gathered and none converted on this pass, only a fold is
                        // written.
                        if (((tempLine == null) ? 0 : tempLine.length()) <= 0 && _aStream.getSize() <= 0L) {
                            AnsistringClass tempStr = AEncodedWord[0];
                            AEncodedWord[0] = SBStrUtils.sbConcatAnsiStrings(tempStr,
                                    AnsistringClass.CreateFromLiteralStringBytes("\r\n\t", (short) 0));
                            AnsistringClass[] tempStrRef = new AnsistringClass[1];
                            system.fpc_initialize_array_ansistring(tempStrRef, 0);
                            tempStrRef[0] = tempStr;
                            SBUtils.releaseString(tempStrRef);
                        } else {
                            // The base64 word covers the gathered bytes plus the current ones and
                            // is written as '=?charset?B?data?=' followed by a fold.
                            AnsistringClass data = SBStrUtils.sbConcatAnsiStrings(tempLine, _aStream.getAnsiData());
                            {
                                AnsistringClass[] tempLineRef = new AnsistringClass[1];
                                system.fpc_initialize_array_ansistring(tempLineRef, 0);
                                tempLineRef[0] = tempLine;
                                SBUtils.releaseString(tempLineRef);
                            }
                            tempB3 = SBMIMEEnc.toBase64(data, 1000);
                            {
                                AnsistringClass[] dataRef = new AnsistringClass[1];
                                system.fpc_initialize_array_ansistring(dataRef, 0);
                                dataRef[0] = data;
                                SBUtils.releaseString(dataRef);
                            }
                            AnsistringClass tempStr = AEncodedWord[0];
                            AnsistringClass charsetStr = SBUtils.ansiStringOfString(ACharset);
                            AnsistringClass[] parts = new AnsistringClass[7];
                            system.fpc_initialize_array_ansistring(parts, 0);
                            parts[0] = tempStr;
                            parts[1] = wB1;
                            parts[2] = charsetStr;
                            parts[3] = wB4;
                            parts[4] = tempB3;
                            parts[5] = wB2;
                            parts[6] = AnsistringClass.CreateFromLiteralStringBytes("\r\n\t", (short) 0);
                            AEncodedWord[0] = SBStrUtils.sbConcatAnsiStrings(parts);
                            {
                                AnsistringClass[] tempStrRef = new AnsistringClass[1];
                                system.fpc_initialize_array_ansistring(tempStrRef, 0);
                                tempStrRef[0] = tempStr;
                                SBUtils.releaseString(tempStrRef);
                            }
                            {
                                AnsistringClass[] charsetStrRef = new AnsistringClass[1];
                                system.fpc_initialize_array_ansistring(charsetStrRef, 0);
                                charsetStrRef[0] = charsetStr;
                                SBUtils.releaseString(charsetStrRef);
                            }
                            tempLine = data;
                        }
                    } else if (((wB3 == null) ? 0 : wB3.length()) <= 0 && ((qpPart == null) ? 0 : qpPart.length()) <= 0) {
                        AnsistringClass tempStr = AEncodedWord[0];
                        AEncodedWord[0] = SBStrUtils.sbConcatAnsiStrings(tempStr,
                                AnsistringClass.CreateFromLiteralStringBytes("\r\n\t", (short) 0));
                        AnsistringClass[] tempStrRef = new AnsistringClass[1];
                        system.fpc_initialize_array_ansistring(tempStrRef, 0);
                        tempStrRef[0] = tempStr;
                        SBUtils.releaseString(tempStrRef);
                    } else {
                        wB3 = SBStrUtils.sbConcatAnsiStrings(wB3, qpPart);
                        AnsistringClass tempStr = AEncodedWord[0];
                        AnsistringClass charsetStr = SBUtils.ansiStringOfString(ACharset);
                        AnsistringClass[] parts = new AnsistringClass[7];
                        system.fpc_initialize_array_ansistring(parts, 0);
                        parts[0] = tempStr;
                        parts[1] = wB1;
                        parts[2] = charsetStr;
                        parts[3] = wB5;
                        parts[4] = wB3;
                        parts[5] = wB2;
                        parts[6] = AnsistringClass.CreateFromLiteralStringBytes("\r\n\t", (short) 0);
                        AEncodedWord[0] = SBStrUtils.sbConcatAnsiStrings(parts);
                        {
                            AnsistringClass[] tempStrRef = new AnsistringClass[1];
                            system.fpc_initialize_array_ansistring(tempStrRef, 0);
                            tempStrRef[0] = tempStr;
                            SBUtils.releaseString(tempStrRef);
                        }
                        {
                            AnsistringClass[] charsetStrRef = new AnsistringClass[1];
                            system.fpc_initialize_array_ansistring(charsetStrRef, 0);
                            charsetStrRef[0] = charsetStr;
                            SBUtils.releaseString(charsetStrRef);
                        }
                    }
                    // After a word is written, all buffers restart empty and the next word begins
                    // on a new line.
                    wB3 = SBUtils.emptyAnsiString();
                    qpPart = SBUtils.emptyAnsiString();
                    tempB3 = SBUtils.emptyAnsiString();
                    tempLine = SBUtils.emptyAnsiString();
                    word = SBUtils.emptyAnsiString();
                    curSize = 0;
                }
            } finally {
                // The temporary buffers are released on every exit, including when a conversion
                // throws.
                Object[] streamRef = new Object[1];
                streamRef[0] = _aStream;
                SBUtils.freeAndNil(streamRef);
                _aStream = (TAnsiStringMIMEStream) streamRef[0];
                {
                    AnsistringClass[] releaseRef = new AnsistringClass[1];
                    system.fpc_initialize_array_ansistring(releaseRef, 0);
                    releaseRef[0] = wB3;
                    SBUtils.releaseString(releaseRef);
                }
                {
                    AnsistringClass[] releaseRef = new AnsistringClass[1];
                    system.fpc_initialize_array_ansistring(releaseRef, 0);
                    releaseRef[0] = qpPart;
                    SBUtils.releaseString(releaseRef);
                }
                {
                    AnsistringClass[] releaseRef = new AnsistringClass[1];
                    system.fpc_initialize_array_ansistring(releaseRef, 0);
                    releaseRef[0] = tempB3;
                    SBUtils.releaseString(releaseRef);
                }
                {
                    AnsistringClass[] releaseRef = new AnsistringClass[1];
                    system.fpc_initialize_array_ansistring(releaseRef, 0);
                    releaseRef[0] = tempLine;
                    SBUtils.releaseString(releaseRef);
                }
                {
                    AnsistringClass[] releaseRef = new AnsistringClass[1];
                    system.fpc_initialize_array_ansistring(releaseRef, 0);
                    releaseRef[0] = word;
                    SBUtils.releaseString(releaseRef);
                }
            }
            // drop the trailing line break and tab
            {
                AnsistringClass[] encodedRef = new AnsistringClass[1];
                system.fpc_initialize_array_ansistring(encodedRef, 0);
                encodedRef[0] = AEncodedWord[0];
                AnsistringClass encoded = AEncodedWord[0];
                // Cutting three characters removes the final CR LF TAB that the last write
                // appends; AEncodedWord must end with such a fold when this runs.
                system.fpc_ansistr_setlength(encodedRef, ((encoded == null) ? 0 : encoded.length()) - 3, (short) 0);
                AEncodedWord[0] = encodedRef[0];
            }
            return result;
        } catch (Throwable e) {
            // Any exception is passed on unchanged through rethrow.
            throw rethrow(e);
        }
    }

    /**
     * Appends the text in AStream to AEncodedWord as raw charset bytes, without encoded words,
     * folding long lines at the last tab or space. Characters that the converter rejects are
     * written as '?', and the status becomes EL_WARNING. firstPos and lastPos are 1-based
     * positions in tempLine of the latest CR and of the latest tab or space.
     */
    static final int encode8bit(AnsistringClass[] AEncodedWord, TWideStringMIMEStream AStream, String ACharset, TElConverter AConverter, boolean ACleanedCharset) {
        try {
            int posCRLFT = SBStrUtils.posLast(AnsistringClass.CreateFromLiteralStringBytes("\r\n\t", (short) 0), AEncodedWord[0]);
            int curSize = ((AEncodedWord[0] == null) ? 0 : AEncodedWord[0].length()) - posCRLFT + 1;
            posCRLFT = SBStrUtils.posLast(AnsistringClass.CreateFromLiteralStringBytes("\r\n ", (short) 0), AEncodedWord[0]);
            int tempSize = ((AEncodedWord[0] == null) ? 0 : AEncodedWord[0].length()) - posCRLFT + 1;
            if (tempSize > 0 && (curSize <= 0 || tempSize < curSize)) {
                curSize = tempSize;
            }
            if (curSize < 0) {
                curSize = 0;
            }
            AnsistringClass tempLine = SBUtils.emptyAnsiString();
            TAnsiStringMIMEStream _aStream = new TAnsiStringMIMEStream(1L);
            int result = EL_OK;
            try {
                // position of the last CR in tempLine
                int firstPos = 1;
                // position of the last tab or space in tempLine
                int lastPos = 1;

                while (AStream.sizePos() > 0L) {
                    char cW = (char) AStream.getCurrentWord();
                    // The byte buffer is cleared before each character, so getAnsiData returns
                    // only the bytes of that character.
                    _aStream.clear(_aStream.getSize());

                    if (!(AConverter.convertStreams(AStream, _aStream, (short) 4, 1))) {
                        AnsistringClass newLine = SBStrUtils.sbConcatAnsiStrings(tempLine,
                                AnsistringClass.CreateFromLiteralStringBytes("?", (short) 0));
                        AnsistringClass[] tempLineRef = new AnsistringClass[1];
                        system.fpc_initialize_array_ansistring(tempLineRef, 0);
                        tempLineRef[0] = tempLine;
                        SBUtils.releaseString(tempLineRef);
                        tempLine = newLine;
                        result = EL_WARNING;
                    } else {
                        AnsistringClass data = _aStream.getAnsiData();
                        AnsistringClass newLine = SBStrUtils.sbConcatAnsiStrings(tempLine, data);
                        AnsistringClass[] tempLineRef = new AnsistringClass[1];
                        system.fpc_initialize_array_ansistring(tempLineRef, 0);
                        tempLineRef[0] = tempLine;
                        SBUtils.releaseString(tempLineRef);
                        AnsistringClass[] dataRef = new AnsistringClass[1];
                        system.fpc_initialize_array_ansistring(dataRef, 0);
                        dataRef[0] = data;
                        SBUtils.releaseString(dataRef);
                        tempLine = newLine;
                    }
                    // cW was read before the conversion, so these positions record where that
                    // character's bytes now end in tempLine.
                    if (cW == 13) {
                        firstPos = (tempLine == null) ? 0 : tempLine.length();
                    } else if (cW == 9 || cW == 32) {
                        lastPos = (tempLine == null) ? 0 : tempLine.length();
                    }

                    // The line length is counted from the last CR as tempLine length + curSize -
                    // firstPos + 1. Collection goes on until this equals 77 or the input ends;
                    // with ACleanedCharset set, it goes on until the end.
                    if (((((tempLine == null) ? 0 : tempLine.length()) + curSize - firstPos + 1 != 77) || ACleanedCharset) && AStream.sizePos() != 0L) {
                        continue;
                    }
                    // A lastPos other than 1 means a tab or space was seen: the text before it is
                    // written, and the whitespace itself becomes the indent of the fold.
                    if (lastPos != 1 && AStream.sizePos() != 0L) {
                        AnsistringClass tempStr = AEncodedWord[0];
                        int prevPos = lastPos - 1;
                        AnsistringClass temp = system.fpc_ansistr_copy(tempLine, 1, prevPos);
                        AEncodedWord[0] = SBStrUtils.sbConcatAnsiStrings(tempStr, temp);
                        {
                            AnsistringClass[] tempStrRef = new AnsistringClass[1];
                            system.fpc_initialize_array_ansistring(tempStrRef, 0);
                            tempStrRef[0] = tempStr;
                            SBUtils.releaseString(tempStrRef);
                        }
                        {
                            AnsistringClass[] tempRef = new AnsistringClass[1];
                            system.fpc_initialize_array_ansistring(tempRef, 0);
                            tempRef[0] = temp;
                            SBUtils.releaseString(tempRef);
                        }
                        // If the whitespace directly follows a CR, or a CR LF, already in
                        // tempLine, the line is already broken, so only a tab is appended instead
                        // of a new CRLF fold.
                        if (firstPos <= 0 || firstPos >= lastPos
                                || ((lastPos - 2 != firstPos || (tempLine.charAt(lastPos - 2) & 0xFF) != 10) && prevPos != firstPos)) {
                            tempStr = AEncodedWord[0];
                            // charAt(prevPos) is the whitespace character at 1-based lastPos: a
                            // space gives CRLF space, and a tab gives CRLF TAB.
                            if ((tempLine.charAt(prevPos) & 0xFF) == 32) {
                                AEncodedWord[0] = SBStrUtils.sbConcatAnsiStrings(tempStr,
                                        AnsistringClass.CreateFromLiteralStringBytes("\r\n ", (short) 0));
                            } else {
                                AEncodedWord[0] = SBStrUtils.sbConcatAnsiStrings(tempStr,
                                        AnsistringClass.CreateFromLiteralStringBytes("\r\n\t", (short) 0));
                            }
                            AnsistringClass[] tempStrRef = new AnsistringClass[1];
                            system.fpc_initialize_array_ansistring(tempStrRef, 0);
                            tempStrRef[0] = tempStr;
                            SBUtils.releaseString(tempStrRef);
                        } else {
                            tempStr = AEncodedWord[0];
                            AEncodedWord[0] = SBStrUtils.sbConcatAnsiStrings(tempStr,
                                    AnsistringClass.CreateFromLiteralStringBytes("\t", (short) 0));
                            AnsistringClass[] tempStrRef = new AnsistringClass[1];
                            system.fpc_initialize_array_ansistring(tempStrRef, 0);
                            tempStrRef[0] = tempStr;
                            SBUtils.releaseString(tempStrRef);
                        }
                        // tempLine keeps only the text after the whitespace, which starts the new
                        // line.
                        tempLine = system.fpc_ansistr_copy(tempLine, lastPos + 1, ((tempLine == null) ? 0 : tempLine.length()) - lastPos);
                        lastPos = 1;
                    } else if (curSize <= 0 || AStream.sizePos() <= 0L) {
                        if (curSize + ((tempLine == null) ? 0 : tempLine.length()) - firstPos + 1 > 78 && !ACleanedCharset) {
                            AEncodedWord[0] = SBStrUtils.sbConcatAnsiStrings(AEncodedWord[0],
                                    AnsistringClass.CreateFromLiteralStringBytes("\r\n\t", (short) 0));
                            AnsistringClass[] tempLineRef = new AnsistringClass[1];
                            system.fpc_initialize_array_ansistring(tempLineRef, 0);
                            tempLineRef[0] = tempLine;
                            SBUtils.releaseString(tempLineRef);
                        }
                        AnsistringClass tempStr = AEncodedWord[0];
                        AnsistringClass[] parts = new AnsistringClass[3];
                        system.fpc_initialize_array_ansistring(parts, 0);
                        parts[0] = tempStr;
                        parts[1] = tempLine;
                        parts[2] = AnsistringClass.CreateFromLiteralStringBytes("\r\n\t", (short) 0);
                        AEncodedWord[0] = SBStrUtils.sbConcatAnsiStrings(parts);
                        {
                            AnsistringClass[] tempStrRef = new AnsistringClass[1];
                            system.fpc_initialize_array_ansistring(tempStrRef, 0);
                            tempStrRef[0] = tempStr;
                            SBUtils.releaseString(tempStrRef);
                        }
                        {
                            AnsistringClass[] tempLineRef = new AnsistringClass[1];
                            system.fpc_initialize_array_ansistring(tempLineRef, 0);
                            tempLineRef[0] = tempLine;
                            SBUtils.releaseString(tempLineRef);
                        }
                        tempLine = SBUtils.emptyAnsiString();
                    } else {
                        // There is no whitespace, but the line already holds text: a fold is
                        // written, and tempLine stays for the new line.
                        AEncodedWord[0] = SBStrUtils.sbConcatAnsiStrings(AEncodedWord[0],
                                AnsistringClass.CreateFromLiteralStringBytes("\r\n\t", (short) 0));
                        AnsistringClass[] tempLineRef = new AnsistringClass[1];
                        system.fpc_initialize_array_ansistring(tempLineRef, 0);
                        tempLineRef[0] = tempLine;
                        SBUtils.releaseString(tempLineRef);
                    }
                    // Each branch starts a new output line, so curSize no longer applies.
                    curSize = 0;
                }
            } finally {
                Object[] streamRef = new Object[1];
                streamRef[0] = _aStream;
                SBUtils.freeAndNil(streamRef);
                _aStream = (TAnsiStringMIMEStream) streamRef[0];
                AnsistringClass[] tempLineRef = new AnsistringClass[1];
                system.fpc_initialize_array_ansistring(tempLineRef, 0);
                tempLineRef[0] = tempLine;
                SBUtils.releaseString(tempLineRef);
            }
            // drop the trailing line break and tab
            {
                AnsistringClass[] encodedRef = new AnsistringClass[1];
                system.fpc_initialize_array_ansistring(encodedRef, 0);
                encodedRef[0] = AEncodedWord[0];
                AnsistringClass encoded = AEncodedWord[0];
                // The final write, reached when the input runs out, ends with CR LF TAB; cutting
                // three characters removes that fold.
                system.fpc_ansistr_setlength(encodedRef, ((encoded == null) ? 0 : encoded.length()) - 3, (short) 0);
                AEncodedWord[0] = encodedRef[0];
            }
            return result;
        } catch (Throwable e) {
            // Any exception is passed on unchanged through rethrow.
            throw rethrow(e);
        }
    }

    /**
     * Sends a non-empty UTF-16 stream to encode8bit for encoding ordinal 1 and to encode for any
     * other ordinal; an empty stream leaves AEncodedWord untouched and returns EL_OK.
     */
    static final int assemblePart(TWideStringMIMEStream AStream, AnsistringClass[] AEncodedWord, String ACharset, TElConverter AConverter, TElHeaderEncoding AEncoding, boolean ACleanedCharset) {
        int result = 0;
        result = EL_OK;
        if (AStream.getSize() > 0) {
            if (AEncoding.fpcOrdinal() == 1) {
                result = encode8bit(AEncodedWord, AStream, ACharset, AConverter, ACleanedCharset);
            } else {
                result = encode(AEncodedWord, AStream, ACharset, AConverter, AEncoding, ACleanedCharset);
            }
        }
        return result;
    }

    /**
     * True when 1-based Index holds a CR and Index + 1 holds an LF, both inside BufferLen and
     * inside the string, and the character before Index is not a backslash, so an escaped CR LF
     * does not count as a line break. At Index 1 no preceding character is checked.
     */
    static final boolean isCRLF(String ABuffer, int Index, int BufferLen) {
        boolean result = false;
        if ((BufferLen - Index >= 1) && (((ABuffer == null) ? 0 : ABuffer.length()) - Index >= 1)) {
            if ((Index <= 1) || (ABuffer.charAt(Index - 2) != 92)) {
                if (ABuffer.charAt(Index - 1) == 13) {
                    if (ABuffer.charAt(Index) == 10) {
                        result = true;
                    }
                }
            }
        }
        return result;
    }

    /**
     * Resets a parse context to the main state at offset 0 for the given source; Length is set to
     * the string length, while ALen is stored separately in SouceOffset.
     */
    static final void initParseContext(TElParseContext D, String AString, int ALen) {
        D.State = TElParseState.psMain;
        D.Source = AString;
        D.SouceOffset = ALen;
        D.Offset = 0;
        D.Length = (AString == null) ? 0 : AString.length();
        D.tmpStr = "";
        D.FirstBodyIndex = 0;
    }

    /**
     * Counts the characters from the start of the last CR LF space sequence to the end, that
     * sequence included, or the whole length when there is no such sequence; for 'ab' CR LF ' cd'
     * the result is 5.
     */
    static final int getCharCount(AnsistringClass AStr) {
        int result = 0;
        int pos = SBStrUtils.posLast(AnsistringClass.CreateFromLiteralStringBytes("\r\n ", (short) 0), AStr);
        if (pos <= 0) {
            result = (AStr == null) ? 0 : AStr.length();
        } else {
            result = ((AStr == null) ? 0 : AStr.length()) - pos + 1;
        }
        return result;
    }

    /**
     * Returns the 1-based position of the first AChar that is outside double quotes and
     * parenthesised comments and is not escaped by a backslash, or 0 when there is none. With ';'
     * and the text a";"; b, the first ';' is quoted, so the result is 5. Comments do not nest, and
     * quote, parenthesis and backslash characters are consumed by their own branches, so searching
     * for one of them returns 0.
     */
    static final int findChar(String AString, char AChar) {
        int result = 0;
        boolean isQuoted = false;
        // inside a parenthesized comment
        boolean inComment = false;
        for (int i = 1; ((AString == null) ? 0 : AString.length()) >= i; i++) {
            char ch = AString.charAt(i - 1);
            // A quote toggles quoting only outside comments, and a parenthesis starts or ends a
            // comment only outside quotes.
            if (ch == '"') {
                if (!inComment) {
                    isQuoted = !isQuoted;
                }
                continue;
            }
            if (ch == '(') {
                if (!isQuoted) {
                    inComment = true;
                }
                continue;
            }
            if (ch == ')') {
                if (!isQuoted) {
                    inComment = false;
                }
                continue;
            }
            if (ch == '\\') {
                // skip the escaped character
                i++;
                continue;
            }
            if (ch == AChar && !isQuoted && !inComment) {
                return i;
            }
        }
        return result;
    }

    /**
     * If the trimmed value starts with AQuote, collects the characters after it up to the first
     * AEscape or the end, replacing ASubstring1 with AQuote, ASubstring2 with AEscape and, when
     * given, ASubstring3 with AChar; otherwise it returns an empty string. For example, with a
     * quote as both AQuote and AEscape and a backslash-quote as ASubstring1, the value "a\"b" rest
     * yields a"b.
     */
    static final String extractQuotedStr(String AValue, char AQuote, char AEscape, String ASubstring1, String ASubstring2, char AChar, String ASubstring3) {
        String result = "";

        AValue = SBStrUtils.stringTrim(AValue);
        if (((AValue == null) ? 0 : AValue.length()) != 0 && (AValue.charAt(0) == AQuote)) {
            StringBuilder s = new StringBuilder();
            try {
                int i = 2;
                // The stop character is tested before any substring, so a substring that begins
                // with AEscape can never match.
                while (((AValue == null) ? 0 : AValue.length()) >= i && AValue.charAt(i - 1) != AEscape) {
                    int length1 = (ASubstring1 == null) ? 0 : ASubstring1.length();
                    int length2 = (ASubstring2 == null) ? 0 : ASubstring2.length();
                    int length3 = (ASubstring3 == null) ? 0 : ASubstring3.length();
                    // At each position the substrings are tried in the order 1, 2, 3; the first
                    // one that matches wins, and the index skips its whole length.
                    if (system.fpc_unicodestr_compare_equal(SBStrUtils.stringSubstring(AValue, i, length1), ASubstring1) == 0) {
                        s.append(AQuote);
                        i += length1;
                    } else if (system.fpc_unicodestr_compare_equal(SBStrUtils.stringSubstring(AValue, i, length2), ASubstring2) == 0) {
                        s.append(AEscape);
                        i += length2;
                    } else if (length3 > 0
                            && system.fpc_unicodestr_compare_equal(SBStrUtils.stringSubstring(AValue, i, length3), ASubstring3) == 0) {
                        s.append(AChar);
                        i += length3;
                    } else {
                        s.append(AValue.charAt(i - 1));
                        ++i;
                    }
                }
                result = s.toString();
            } finally {
                Object[] builderRef = new Object[1];
                builderRef[0] = s;
                SBUtils.freeAndNil(builderRef);
                s = (StringBuilder) builderRef[0];
            }
        }

        return result;
    }

    /**
     * Returns the 0-based index of the first occurrence of ElemArr inside Arr[FromPos, FromPos +
     * Count), or -1. A FromPos below 0 is treated as 0, and Count is cut back to the end of Arr.
     * Empty arrays, an out-of-range start, a negative Count or a pattern longer than the window
     * give -1. With CaseInsensitive, ASCII letters match in either case, so 'bound' is found in
     * 'xxBOUND' at index 2.
     */
    static final int arrayIndexOf(byte[] Arr, byte[] ElemArr, int FromPos, int Count, boolean CaseInsensitive) {
        int result = -1;
        int ElemLength = 0;
        int ArrLength = 0;
        int LastElemIndex = 0;
        int i = 0;
        int i2 = 0;
        boolean lastCompA = false;

        ArrLength = (Arr == null) ? 0 : Arr.length;
        ElemLength = (ElemArr == null) ? 0 : ElemArr.length;
        if (FromPos < 0) {
            FromPos = 0;
        }
        if (FromPos + Count > ArrLength) {
            Count = ArrLength - FromPos;
        }
        if ((ArrLength == 0) || (ElemLength == 0) || (ElemLength > ArrLength) || (ArrLength <= FromPos) || (ElemLength > Count)) {
            return result;
        }
        // The last index at which a full match can start; for a length of 7, FromPos 0 and a
        // 5-byte pattern, it is 2.
        LastElemIndex = FromPos + Count - ElemLength;
        if (LastElemIndex < FromPos) {
            return result;
        }
        i = FromPos - 1;
        do {
            i += 1;
            // The remaining bytes are compared only when the first byte matches, and the
            // comparison stops at the first mismatch.
            if (bytesEqual(Arr[i], ElemArr[0], CaseInsensitive)) {
                if (ElemLength - 1 >= 0) {
                    i2 = -1;
                    do {
                        i2 += 1;
                        lastCompA = bytesEqual(Arr[i + i2], ElemArr[i2], CaseInsensitive);
                    } while (lastCompA && ElemLength - 1 > i2);
                }
                if (lastCompA) {
                    return i;
                }
            }
        } while (LastElemIndex > i);
        return result;
    }

    /**
     * Compares two bytes as unsigned values; with CaseInsensitive, an ASCII upper-case letter
     * equals its lower-case form, such as 'A' and 'a', while all other bytes must match exactly.
     */
    static final boolean bytesEqual(byte AFirstOrd, byte ASecondOrd, boolean CaseInsensitive) {
        int Val1 = AFirstOrd & 0xFF;
        int Val2 = ASecondOrd & 0xFF;
        boolean result = Val2 == Val1;
        if (!result && CaseInsensitive) {
            if (Val1 >= 65 && Val1 <= 90 && Val2 >= 97 && Val2 <= 122) {
                Val1 += 32;
                return Val1 == Val2;
            }
            if (Val1 >= 97 && Val1 <= 122 && Val2 >= 65 && Val2 <= 90) {
                Val1 -= 32;
                return Val1 == Val2;
            }
        }
        return result;
    }

    /**
     * True when the value of the first Content-Disposition field equals 'attachment' ignoring
     * case; without that field the result is false.
     */
    static final boolean isAttachmentHeader(TElMessageHeader AHeader) {
        boolean result = false;
        TElMessageHeaderField F = AHeader.getField(cwsContentDisposition, 0);
        result = (F != null) && wideSameText(F.getValue(), cwsAttachment);
        return result;
    }

    /**
     * Byte form: read as unsigned, the value must be a space or a tab.
     */
    static final boolean isTabOrSpace(byte ChOrd) {
        boolean result = false;
        result = (((ChOrd & 0xFF) == 32)) || (((ChOrd & 0xFF) == 9));
        return result;
    }

    static final boolean isTabOrSpace(char ch) {
        boolean result = false;
        result = ((ch == 32)) || ((ch == 9));
        return result;
    }

    static final void tickCounter() {
        SBMIME.G_TickCounter++;
    }

    /**
     * Sets up the charset conversion tables, fills cCapMultiPart with the preamble text and
     * creates the handler registry; initialize runs it only once.
     */
    static final void internalInitialize() {
        SBChSConv.initializeCharsetObjects();
        SBChSConvCharsets.initialize();
        SBChSCJK.initialize();
        TByteArrayConst.assign(SBUtils.bytesOfString("This is a multi-part message in MIME format."))
                .fpcDeepCopy(cCapMultiPart);
        RegisteredMessagePartHandlers = new TElRegisteredMessagePartHandlers();
    }

    /**
     * Frees the handler registry and the unstructured-field list, leaving both null, and empties
     * cCapMultiPart; UnstructuredFields is rebuilt lazily on its next use.
     */
    static final void internalFinalize() {
        Object[] handlersRef = new Object[1];
        handlersRef[0] = RegisteredMessagePartHandlers;
        SBUtils.freeAndNil(handlersRef);
        RegisteredMessagePartHandlers = (TElRegisteredMessagePartHandlers) handlersRef[0];
        Object[] fieldsRef = new Object[1];
        fieldsRef[0] = UnstructuredFields;
        SBUtils.freeAndNil(fieldsRef);
        UnstructuredFields = (TElStringList) fieldsRef[0];
        TByteArrayConst.assign((byte[]) null).fpcDeepCopy(cCapMultiPart);
    }

    /**
     * Runs internalInitialize on the first call only; bIsInit makes later calls do nothing.
     */
    public static final void initialize() {
        if (!bIsInit) {
            SBMIME.internalInitialize();
            bIsInit = true;
        }
    }

    /**
     * Throws the given Throwable unchanged. The unchecked cast to a generic type lets the compiler
     * accept checked exceptions without a throws clause, and the RuntimeException return type lets
     * callers write throw rethrow(e), so the compiler sees that path end.
     */
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        throw (T) thrown;
    }

}
