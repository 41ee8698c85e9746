/*
 * Holds module-wide values for PDF signing and encryption: error message texts, mode and flag
 * codes, one-byte type tags, and lock-guarded registries of security and encoding handlers. It
 * also maps standard Type 1 font names and measures text width. Security handlers are stored as
 * instances in KnownSecurityHandlers. Lookups scan that list under a read lock, by name or by
 * subfilter, and hand back a new instance of the matching class. Text width is measured by
 * decoding a string with utf16ToUCS, one code point at a time, and looking each one up with
 * getFontGlyphWidth in per-font range tables. The static initializer calls initialize once, which
 * creates the registries and tags before any lookup can use them.
 */
package obnorix.PDF;

import obnorix.Base.ArrayList;
import obnorix.Base.TByteArrayConst;
import obnorix.Base.TElSharedResource;
import org.freepascal.rtl.system;
import obnorix.Base.SBStrUtils;
import obnorix.Base.SBUtils;
import obnorix.Base.TElStringList;
import org.freepascal.rtl.AnsistringClass;
import obnorix.Base.SBBufferUtils;
import obnorix.Base.TSBInteger;

public final class SBPDF {
    /**
     * Message texts for EElPDFError and similar errors; the SF-prefixed ones contain %s or %d
     * placeholders, so they must pass through a format call before being shown, while the others
     * are used as they stand.
     */
    public static final String SFPDFUnsupportedSecurityHandlerSubfilter = "Unsupported security handler subfilter (%s)";
    public static final String SPDFInvalidPassword = "Invalid password";
    public static final String SPDFNoDecryptionKeyFound = "No decryption key found";
    public static final String SPDFDCModuleUnavailable = "Distributed Cryptography module is not available";
    public static final String SPDFCannotChangeDecryptionModePropertyForOpenedDocument = "Cannot change DecryptionMode property for opened document";
    public static final String SPDFInvalidSecurityHandlerInformation = "Invalid security handler information";
    public static final String SPDFCannotModifyDocumentAfterSignatureUpdate = "Cannot modify document after signature update";
    public static final String SPDFCannotTimestampEncryptedDocument = "Cannot timestamp encrypted document";
    public static final String SPDFCannotUpdateSignatureInEncryptedDocument = "Cannot update signature in encrypted document";
    public static final String SPDFSecurityHandlerNotFound = "Security handler not found";
    public static final String SPDFBadAsyncState = "Bad asynchronous operation state";
    public static final String SPDFUnsupportedTimestampType = "Unsupported timestamp type";
    static final String SPDFObjectNotEncrypted = "Object is not encrypted";
    static final String SPDFDocumentNotEncrypted = "Document is not encrypted";
    static final String SPDFBadDocumentCatalog = "Bad document catalog";
    static final String SPDFBadInfoDictionary = "Bad information dictionary";
    static final String SPDFInvalidRootEntry = "Invalid ROOT entry";
    static final String SPDFInvalidPagesDictionary = "Invalid pages dictionary";
    static final String SPDFInvalidNamesDictionary = "Invalid names dictionary";
    static final String SPDFInvalidRequirementsDictionary = "Invalid requirements dictionary";
    static final String SPDFCannotEncryptSignedDocument = "Cannot encrypt signed document";
    static final String SPDFCannotEncryptEncryptedDocument = "Cannot encrypt encrypted document";
    static final String SPDFEncodingHandlerNotFound = "Encoding handler not found";
    static final String SPDFHandlerNotAssigned = "Security handler is not assigned";
    static final String SPDFHandlerNotIntendedForSigning = "Security handler not intended for signing";
    static final String SPDFInvalidDecryptionMode = "Invalid decryption mode";
    static final String SPDFInvalidEncryptedData = "Invalid encrypted data";
    static final String SPDFInvalidBlockCipherPadding = "Invalid block cipher padding";
    static final String SPDFInvalidDocumentID = "Invalid document ID";
    static final String SPDFUnsupportedImageType = "Unsupported image type";
    static final String SPDFUnsupportedColorSpaceType = "Unsupported color space type";
    static final String SPDFUnsupportedMaskImageType = "Unsupported mask image type";
    static final String SPDFDocumentNotFound = "Document not found";
    static final String SPDFAdobe8CompatibilityPropertyWarning = "Current signature settings will make existent MDP signature invalid in Adobe Acrobat 8 and lower. Please either disable compatibility mode (Adobe8Compatibility property) or make signature invisible.";
    static final String SPDFNoEnoughSpaceForSignature = "No enough space for signature";
    static final String SPDFInvalidAnnotation = "Invalid annotation";
    static final String SPDFUnsupportedDocumentFormat = "Unsupported document format";
    static final String SPDFInvalidLinearizationDictionary = "Invalid linearization dictionary";
    static final String SPDFNoSecurityHandlerAvailable = "No security handler available";
    static final String SPDFSecurityHandlerAlreadyRegistered = "Security handler already registered";
    static final String SPDFInvalidSignatureByteRange = "Invalid signature byte range";
    static final String SPDFInvalidSignatureContents = "Invalid signature contents";
    static final String SPDFFailedToReloadSignature = "Failed to reload a signature";
    static final String SPDFInvalidSignatureReference = "Invalid signature reference";
    static final String SPDFInvalidAcroFormEntry = "Invalid AcroForm entry";
    static final String SPDFDocumentNotOpened = "Document is not opened";
    static final String SPDFNoEnoughSpaceForTimestamp = "No enough space to place the timestamp";
    static final String SPDFInvalidDigest = "Invalid digest";
    static final String SPDFCannotAddMoreThanOneSignature = "Cannot add more than one signature";
    static final String SPDFByteRangeDoesNotCoverDocument = "Byte range does not cover the entire document";
    static final String SPDFDocumentNotAvailable = "Document not available";
    static final String SPDFCannotModifyVersionSigned = "Cannot modify version in signed document";
    static final String SPDFInvalidRotationValue = "The number of degrees must be a multiple of 90.";
    static final String SPDFMDPSigIndexError = "There is only one MDP signature allowed (it should be a first signature over a document)";
    static final String SFPDFInvalidDocument = "Invalid document (%s)";
    static final String SFPDFCannotDecodeObject = "Cannot decode object %s";
    static final String SFPDFCannotDecryptObject = "Cannot decrypt object %s";
    static final String SFPDFUnsupportedEncryptionAlgorithm = "Unsupported encryption algorithm: %d";
    public static final String SFPDFInternalError = "Internal error %s";
    public static final String SFPDFIndexOutOfBounds = "Index out of bounds (%d)";
    /**
     * Signature access codes, distinct bit values 1 and 2.
     */
    public static final byte sacFillInForms = 1;
    public static final byte sacComment = 2;
    /**
     * Signature type codes; -1 marks a type that could not be determined, so code testing these
     * values must not assume they are non-negative.
     */
    public static final byte stUnknown = -1;
    public static final byte stDocument = 1;
    public static final byte stMDP = 2;
    public static final byte stUsageRights = 3;
    public static final byte stObject = 4;
    /**
     * Signature removal option codes, numbered from 0.
     */
    public static final byte sroFull = 0;
    public static final byte sroKeepField = 1;
    public static final byte sroKeepAppearance = 2;
    /**
     * Decryption mode codes; they share the dm prefix and the values 1 and 2 with dmMD5 and dmSHA1
     * further down, so only the field a value is stored in tells which meaning applies.
     */
    public static final byte dmUnknown = -1;
    public static final byte dmFull = 0;
    public static final byte dmOnDemand = 1;
    public static final byte dmSign = 2;
    /**
     * Field MDP action codes; addFieldMDPActionToDictionary writes /Action All, Include or Exclude
     * for 1, 2 and 3, and writes nothing for fmaUnknown.
     */
    public static final byte fmaUnknown = -1;
    public static final byte fmaAll = 1;
    public static final byte fmaInclude = 2;
    public static final byte fmaExclude = 3;
    public static final byte psoSuppressEmptyAuthorName = 1;
    public static final byte psoAddAnnotationForInvisibleSignature = 2;
    /**
     * Form field flags, each a separate bit: 1, 2 and 4.
     */
    public static final byte ffReadOnly = 1;
    public static final byte ffRequired = 2;
    public static final byte ffNoExport = 4;
    public static final byte afrNone = 0;
    public static final byte afrSource = 1;
    public static final byte afrData = 2;
    public static final byte afrAlternative = 3;
    public static final byte afrSupplement = 4;
    public static final byte afrCustom = 5;
    /**
     * Option bits 0x01, 0x02 and 0x04, kept distinct so they can share one mask.
     */
    public static final byte aoAcrobatFriendlyAcroForm = 0x01;
    public static final byte aoAdjustTimesToUTC = 0x02;
    public static final byte aoSplitHybridReferenceSection = 0x04;
    /**
     * Bits of one mask. svdcLockDocument is cast to byte and so holds -128; when it is widened to
     * int it becomes 0xFFFFFF80 unless it is masked with 0xFF. svdcAppearanceFilter (0x100) does
     * not fit in a byte, so any mask that holds every flag must be at least a short.
     */
    public static final byte svdcFilter = 0x01;
    public static final byte svdcSubFilter = 0x02;
    public static final byte svdcV = 0x04;
    public static final byte svdcReasons = 0x08;
    public static final byte svdcLegalAttestation = 0x10;
    public static final byte svdcAddRevInfo = 0x20;
    public static final byte svdcDigestMethod = 0x40;
    public static final byte svdcLockDocument = (byte)0x80;
    public static final short svdcAppearanceFilter = 0x100;
    /**
     * Transform method codes, with -1 for an unknown method.
     */
    public static final byte tmUnknown = -1;
    public static final byte tmDocMDP = 1;
    public static final byte tmUR = 2;
    public static final byte tmFieldMDP = 3;
    public static final byte tmIdentity = 4;
    public static final byte tmUR3 = 5;
    /**
     * Digest method codes; see the note on the decryption mode codes about the shared dm prefix.
     */
    public static final byte dmMD5 = 1;
    public static final byte dmSHA1 = 2;
    
    // Known OIDs
    static TByteArrayConst SB_OID_DC_PDF_SIGNATURE_OFFSET = new TByteArrayConst();
    static TByteArrayConst SB_OID_DC_PDF_SIGNATURE_LENGTH = new TByteArrayConst();
    static TByteArrayConst SB_OID_DC_PDF_PRESIGNATURE_LENGTH = new TByteArrayConst();
    static TByteArrayConst SB_OID_DC_PDF_USER_DATA = new TByteArrayConst();
    
    /**
     * Reported when the encoded signature does not fit the space reserved for it; the text itself
     * names the property that enlarges that space.
     */
    public static final String SPDFSignatureSizeEstimatedIncorrectly = "Signature is too large to fit in the allocated window. Please consider extending the window by assigning the number of bytes to add to the TElPDFSignature.ExtraSpace property before closing the document.";
    static final String SPDFUnsupportedDigestAlgorithm = "Unsupported digest algorithm";
    static final String SPDFInvalidSignatureInformation = "Invalid signature information";
    static final String SPDFCannotSignEncryptedDocument = "Cannot sign encrypted document";
    static final String SPDFCannotSignInvalidDecryptionMode = "Cannot sign encrypted document. Invalid decryption mode.";
    static final String SPDFCannotSignAndEncryptDocumentMoreSig = "Cannot sign and encrypt document with more than one signature.";
    /**
     * Widget flag bits above the byte range, so they are declared as short; the byte-typed flags
     * below occupy bits 0x04 to 0x80.
     */
    static final short SB_PDF_SWP_TOGGLE_NO_VIEW = 0x100;
    static final short SB_PDF_SWP_LOCKED_CONTENTS = 0x200;
    
    /**
     * Cast to byte, this bit is stored as -128; mask it with 0xFF before OR-ing it into a wider
     * flag word, or the sign bits spread into the high bits.
     */
    static final byte SB_PDF_SWP_LOCKED = (byte) 0x80; //-128
    static final byte SB_PDF_SWP_READONLY = 0x40; //64
    static final byte SB_PDF_SWP_NO_VIEW = 0x20; //32
    static final byte SB_PDF_SWP_NO_ROTATE = 0x10; //16
    static final byte SB_PDF_SWP_NO_ZOOM = 0x08; //8
    static final byte SB_PDF_SWP_PRINT = 0x04; //4
    /**
     * Fixed per-glyph width in thousandths of the font size; getPDFTextWidth adds the same literal
     * 600 per character for fonts in its fixed-width set.
     */
    static final short Courier_FontGlyphWidth = 600;
    /**
     * Signature flag bits 1 and 2.
     */
    static final byte SB_PDF_SIGFLAG_SIGNATURES_EXIST = 0x01; //1
    static final byte SB_PDF_SIGFLAG_APPEND_ONLY = 0x02; //2
    
    /* Byte array constants */
    static byte[] ID_BOOLEAN;
    /**
     * Each of these tags is a one-byte array set by internalInitialize. ID_TRUE equals ID_INTEGER
     * and ID_FALSE equals ID_NULL by content but not by reference, so they must be compared by
     * content where the context does not already separate them.
     */
    static byte[] ID_INTEGER;
    static byte[] ID_REAL;
    static byte[] ID_STRING;
    static byte[] ID_NAME;
    static byte[] ID_ARRAY;
    static byte[] ID_DICTIONARY;
    static byte[] ID_STREAM;
    static byte[] ID_NULL;
    static byte[] ID_TRUE;
    static byte[] ID_FALSE;
    static byte[] ID_VISITED;
    
    /**
     * Set by initialize before internalInitialize runs, so a repeated call returns without
     * building the tables again.
     */
    static boolean Initialized = false;
    
    /* Default glyph widths of the standard Latin text fonts */
    static short[] Helvetica_FontGlyphWidths;
    /**
     * Range tables in the layout read by getFontGlyphWidth: a default width first, then runs of
     * first code, last code and one width per code.
     */
    static short[] HelveticaBold_FontGlyphWidths;
    static short[] HelveticaOblique_FontGlyphWidths;
    static short[] HelveticaBoldOblique_FontGlyphWidths;
    static short[] TimesRoman_FontGlyphWidths;
    static short[] TimesBold_FontGlyphWidths;
    static short[] TimesItalic_FontGlyphWidths;
    static short[] TimesBoldItalic_FontGlyphWidths;
    
    /* Indexes into the glyph name list */
    static short[] GlyphNamesIdx;
    
    /**
     * List of encoding handlers; its synchronizer is created and freed together with it.
     */
    static ArrayList KnownEncodingHandlers;
    static TElSharedResource KnownEncodingHandlersSynchronizer;
    
    /**
     * Holds handler instances, not classes. Lookups take the read lock and changes take the write
     * lock; both are released in finally blocks, so an exception or early return inside the scan
     * does not leave the lock held.
     */
    static ArrayList KnownSecurityHandlers;
    static TElSharedResource KnownSecurityHandlersSynchronizer;

    /**
     * Must run before any register, unregister or find call, because each of those dereferences
     * both fields without a null check.
     */
    static final void initializeSecurityHandlers() {
        KnownSecurityHandlers = new ArrayList();
        KnownSecurityHandlersSynchronizer = new TElSharedResource();
    }

    /**
     * Each field goes through a one-element holder because freeAndNil works on the holder slot;
     * the field is then reassigned from the slot, so it takes whatever value freeAndNil left
     * there.
     */
    static final void finalizeSecurityHandlers() {
        Object[] holder = {KnownSecurityHandlersSynchronizer};
        SBUtils.freeAndNil(holder);
        KnownSecurityHandlersSynchronizer = (TElSharedResource) holder[0];
        Object[] holder1 = {KnownSecurityHandlers};
        SBUtils.freeAndNil(holder1);
        KnownSecurityHandlers = (ArrayList) holder1[0];
    }

    /**
     * Returns the class of the first registered handler whose name matches exactly and that has
     * one of the requested roles. The condition groups as name match AND (signature role wanted
     * and supported OR encryption role wanted and supported). With both flags true, a handler with
     * either role matches, which is how registerSecurityHandler detects duplicates. Returns null
     * for an empty list or when nothing matches.
     */
    static final Class findSecurityHandlerClass(String name, boolean encryption, boolean signature) {
        KnownSecurityHandlersSynchronizer.waitToRead();
        try {
            // For an empty list last is -1, the do-while is skipped and null is returned.
            int last = KnownSecurityHandlers.getCount() - 1;
            if (last >= 0) {
                int index = -1;
                do {
                    index++;
                    if (SBStrUtils.compareStr(((TElPDFSecurityHandler) KnownSecurityHandlers.getItem(index)).getName(), name) == 0 && (((TElPDFSecurityHandler) KnownSecurityHandlers.getItem(index)).isSignatureHandler()
                            && signature || ((TElPDFSecurityHandler) KnownSecurityHandlers.getItem(index)).isEncryptionHandler() && encryption)) {
                        Class handlerClass = ((TElPDFSecurityHandler) KnownSecurityHandlers.getItem(index)).getClass();
                        Class castClass = handlerClass;
                        // Returning from inside try still runs the finally block, so the read lock
                        // is released.
                        return handlerClass;
                    }
                } while (last > index);
            }
            return null;
        } finally {
            KnownSecurityHandlersSynchronizer.done();
        }
    }

    /**
     * Like findSecurityHandlerClass, but the match is decided by the handler's own
     * isSignatureFormatSupported or isEncryptionFormatSupported for the subfilter text. When
     * several handlers accept the same subfilter, registration order decides which one is
     * returned.
     */
    static final Class findSecurityHandlerClassBySubFilter(String subFilter, boolean encryption, boolean signature) {
        KnownSecurityHandlersSynchronizer.waitToRead();
        try {
            int last = KnownSecurityHandlers.getCount() - 1;
            if (last >= 0) {
                int index = -1;
                do {
                    index++;
                    if (signature && ((TElPDFSecurityHandler) KnownSecurityHandlers.getItem(index)).isSignatureFormatSupported(subFilter)
                            || encryption && ((TElPDFSecurityHandler) KnownSecurityHandlers.getItem(index))
                            .isEncryptionFormatSupported(subFilter)) {
                        Class handlerClass = ((TElPDFSecurityHandler) KnownSecurityHandlers.getItem(index)).getClass();
                        Class castClass = handlerClass;
                        return handlerClass;
                    }
                } while (last > index);
            }
            return null;
        } finally {
            KnownSecurityHandlersSynchronizer.done();
        }
    }

    /**
     * Instantiates the class once to read its name. Registration fails with 721153 if any handler
     * with that name is already present, whatever its role. The new instance itself becomes the
     * registry entry used for later name, role and subfilter checks.
     */
    public static final void registerSecurityHandler(Class<? extends TElPDFSecurityHandler> handlerClass) {
        TElPDFSecurityHandler handler = TElPDFSecurityHandler.create(handlerClass);
        // The duplicate check holds only the read lock and the add below takes the write lock
        // separately, so the two steps are not one atomic operation.
        if (findSecurityHandlerClass(handler.getName(), true, true) != null) {
            throw new EElPDFError(721153, "Security handler already registered");
        }
        KnownSecurityHandlersSynchronizer.waitToWrite();
        try {
            KnownSecurityHandlers.add_2(handler);
        } finally {
            KnownSecurityHandlersSynchronizer.done();
        }
    }

    /**
     * A throwaway instance is created only to get the name to remove. Only the first entry with
     * that name is removed; if none matches, the method returns without error.
     */
    public static final void unregisterSecurityHandler(Class<? extends TElPDFSecurityHandler> handlerClass) {
        TElPDFSecurityHandler handler = TElPDFSecurityHandler.create(handlerClass);
        KnownSecurityHandlersSynchronizer.waitToWrite();
        try {
            int last = KnownSecurityHandlers.getCount() - 1;
            if (last >= 0) {
                int index = -1;
                do {
                    index++;
                    if (SBStrUtils.compareStr(((TElPDFSecurityHandler) KnownSecurityHandlers.getItem(index)).getName(), handler.getName()) == 0) {
                        // Removing and returning at once avoids reading past the shifted list; the
                        // finally block still releases the write lock.
                        KnownSecurityHandlers.removeAt(index);
                        return;
                    }
                } while (last > index);
            }
        } finally {
            KnownSecurityHandlersSynchronizer.done();
        }
    }

    /**
     * Looks up by name first and falls back to the subfilter only when the name is unknown and the
     * subfilter is non-empty; a null subfilter counts as empty. Throws 721154 when both lookups
     * fail. Each call returns a fresh instance, so callers never share the registry's stored
     * instance.
     */
    static final TElPDFSecurityHandler getEncryptionSecurityHandler(String name, String subFilter) {
        Class handlerClass = findSecurityHandlerClass(name, true, false);
        TElPDFSecurityHandler handler;
        if (handlerClass == null) {
            if ((subFilter == null ? 0 : subFilter.length()) > 0) {
                handlerClass = findSecurityHandlerClassBySubFilter(subFilter, true, false);
            }
            if (handlerClass == null) {
                throw new EElPDFError(721154, "Security handler not found");
            }
            handler = TElPDFSecurityHandler.create(handlerClass);
        } else {
            handler = TElPDFSecurityHandler.create(handlerClass);
        }
        return handler;
    }

    /**
     * Same lookup order and error as getEncryptionSecurityHandler, but only handlers with the
     * signature role qualify. For example, a name registered only for encryption falls through to
     * the subfilter lookup.
     */
    static final TElPDFSecurityHandler getSignatureSecurityHandler(String name, String subFilter) {
        Class handlerClass = findSecurityHandlerClass(name, false, true);
        TElPDFSecurityHandler handler;
        if (handlerClass == null) {
            if ((subFilter == null ? 0 : subFilter.length()) > 0) {
                handlerClass = findSecurityHandlerClassBySubFilter(subFilter, false, true);
            }
            if (handlerClass == null) {
                throw new EElPDFError(721154, "Security handler not found");
            }
            handler = TElPDFSecurityHandler.create(handlerClass);
        } else {
            handler = TElPDFSecurityHandler.create(handlerClass);
        }
        return handler;
    }

    /**
     * Must run before the encoding handler list or its synchronizer is used; internalInitialize
     * calls it right after the security handler setup.
     */
    static final void initializeEncodingHandlers() {
        KnownEncodingHandlers = new ArrayList();
        KnownEncodingHandlersSynchronizer = new TElSharedResource();
    }

    /**
     * Uses the same holder pattern as finalizeSecurityHandlers.
     */
    static final void finalizeEncodingHandlers() {
        Object[] holder = {KnownEncodingHandlersSynchronizer};
        SBUtils.freeAndNil(holder);
        KnownEncodingHandlersSynchronizer = (TElSharedResource) holder[0];
        Object[] holder1 = {KnownEncodingHandlers};
        SBUtils.freeAndNil(holder1);
        KnownEncodingHandlers = (ArrayList) holder1[0];
    }

    /**
     * Maps the fma codes to the Action name: 1 gives All, 2 gives Include, 3 gives Exclude. Any
     * other value, including fmaUnknown, leaves the dictionary unchanged rather than failing.
     */
    static final void addFieldMDPActionToDictionary(TElPDFDictionary dictionary, short mode) {
        if (mode != 2) {
            if (mode != 3) {
                if (mode == 1) {
                    SBPDFCore.addNameObjectToDictionary(dictionary, "Action", "All");
                }
            } else {
                SBPDFCore.addNameObjectToDictionary(dictionary, "Action", "Exclude");
            }
        } else {
            SBPDFCore.addNameObjectToDictionary(dictionary, "Action", "Include");
        }
    }

    /**
     * Writes a Fields array only when the list is non-empty; an empty list leaves the dictionary
     * without a Fields key. Each name is text-encoded and stored as a binary string in list order.
     */
    static final void addFieldMDPFieldsToDictionary(TElPDFDocument document, TElPDFDictionary dictionary,
            TElStringList list) {
        if (list.getCount() != 0) {
            TElPDFArray array = new TElPDFArray(document.getPDFFile());
            int last = list.getCount() - 1;
            if (last >= 0) {
                int index = -1;
                do {
                    index++;
                    SBPDFCore.addStringObjectToArray(array, SBPDFCore.encodeTextString(list.getString(index)),
                            TPDFStringEncoding.seBinary);
                } while (last > index);
            }
            // The array is marked for rendering before it is attached, as the single-name overload
            // also does.
            array.setRender(true);
            dictionary.add(SBUtils.bytesOfString("Fields"), array);
        }
    }

    /**
     * Always adds a one-element Fields array; a null or empty name is still encoded and stored.
     */
    static final void addFieldMDPFieldsToDictionary(TElPDFDocument document, TElPDFDictionary dictionary, String name) {
        TElPDFArray array = new TElPDFArray(document.getPDFFile());
        SBPDFCore.addStringObjectToArray(array, SBPDFCore.encodeTextString(name), TPDFStringEncoding.seBinary);
        array.setRender(true);
        dictionary.add(SBUtils.bytesOfString("Fields"), array);
    }

    /**
     * Builds the six-number matrix a b c d e f with b and c fixed at 0, which is scaling plus
     * translation with no rotation or skew: first and second are the x and y scale, third and
     * fourth the x and y offset. The number of decimals comes from the %f handling of
     * SBStrUtils.format.
     */
    static final String formatTransformationMatrix(double first, double second, double third, double fourth) {
        return SBStrUtils.format("%f 0 0 %f %f %f",
                new Object[]{new Double(first), new Double(second), new Double(third), new Double(fourth)});
    }

    /**
     * Maps ordinals 1 to 14 to names in the order Helvetica, Times, Courier for the plain, bold,
     * oblique/italic and bold-oblique styles, then Symbol and ZapfDingbats. Ordinal 0, negatives
     * and anything above 14 give an empty string. Each fontIndexN equals the ordinal minus N, so
     * exactly one test can be 1. For example, ordinal 5 makes fontIndex4 equal 1 and returns
     * Times-Bold.
     */
    public static final String getPDFStandardType1FontName(TSBPDFStandardType1Font font) {
        int fpcOrdinal = font.fpcOrdinal();
        if (fpcOrdinal >= 1) {
            int fontIndex1 = fpcOrdinal - 1;
            if (fpcOrdinal == 1) {
                return "Helvetica";
            }
            int fontIndex2 = fpcOrdinal - 2;
            if (fontIndex1 == 1) {
                return "Times-Roman";
            }
            int fontIndex3 = fpcOrdinal - 3;
            if (fontIndex2 == 1) {
                return "Courier";
            }
            int fontIndex4 = fpcOrdinal - 4;
            if (fontIndex3 == 1) {
                return "Helvetica-Bold";
            }
            int fontIndex5 = fpcOrdinal - 5;
            if (fontIndex4 == 1) {
                return "Times-Bold";
            }
            int fontIndex6 = fpcOrdinal - 6;
            if (fontIndex5 == 1) {
                return "Courier-Bold";
            }
            int fontIndex7 = fpcOrdinal - 7;
            if (fontIndex6 == 1) {
                return "Helvetica-Oblique";
            }
            int fontIndex8 = fpcOrdinal - 8;
            if (fontIndex7 == 1) {
                return "Times-Italic";
            }
            int fontIndex9 = fpcOrdinal - 9;
            if (fontIndex8 == 1) {
                return "Courier-Oblique";
            }
            int fontIndex10 = fpcOrdinal - 10;
            if (fontIndex9 == 1) {
                return "Helvetica-BoldOblique";
            }
            int fontIndex11 = fpcOrdinal - 11;
            if (fontIndex10 == 1) {
                return "Times-BoldItalic";
            }
            int fontIndex12 = fpcOrdinal - 12;
            if (fontIndex11 == 1) {
                return "Courier-BoldOblique";
            }
            // From here fpcOrdinal is the ordinal minus 13, so ordinal 14 reaches 1 and returns
            // ZapfDingbats.
            fpcOrdinal -= 13;
            if (fontIndex12 == 1) {
                return "Symbol";
            }
            if (fpcOrdinal == 1) {
                return "ZapfDingbats";
            }
        }
        return "";
    }

    /**
     * Exact string match against the 14 standard names. Arial, Arial,Bold, Arial,Italic and
     * Arial,BoldItalic are also accepted as the matching Helvetica styles, so the reverse mapping
     * by getPDFStandardType1FontName never gives back an Arial name. Any other text gives
     * psfUnknown. Each compare returns 0 on equality, so a nonzero result moves on to the next
     * candidate.
     */
    public static final TSBPDFStandardType1Font getPDFStandardType1Font(String name) {
        TSBPDFStandardType1Font psfUnknown = TSBPDFStandardType1Font.psfUnknown;
        return system.fpc_unicodestr_compare_equal(name, "Helvetica") != 0
                && system.fpc_unicodestr_compare_equal(name, "Arial") != 0
                ? system.fpc_unicodestr_compare_equal(name, "Times-Roman") != 0
                ? system.fpc_unicodestr_compare_equal(name, "Courier") != 0
                ? system.fpc_unicodestr_compare_equal(name, "Helvetica-Bold") != 0
                && system.fpc_unicodestr_compare_equal(name, "Arial,Bold") != 0
                ? system.fpc_unicodestr_compare_equal(name, "Times-Bold") != 0
                ? system.fpc_unicodestr_compare_equal(name, "Courier-Bold") != 0
                ? system.fpc_unicodestr_compare_equal(name, "Helvetica-Oblique") != 0
                && system.fpc_unicodestr_compare_equal(name, "Arial,Italic") != 0
                ? system.fpc_unicodestr_compare_equal(name, "Times-Italic") != 0
                ? system.fpc_unicodestr_compare_equal(name, "Courier-Oblique") != 0
                ? system.fpc_unicodestr_compare_equal(name, "Helvetica-BoldOblique") != 0
                && system.fpc_unicodestr_compare_equal(name, "Arial,BoldItalic") != 0
                ? system.fpc_unicodestr_compare_equal(name, "Times-BoldItalic") != 0
                ? system.fpc_unicodestr_compare_equal(name, "Courier-BoldOblique") != 0
                ? system.fpc_unicodestr_compare_equal(name, "Symbol") != 0
                ? system.fpc_unicodestr_compare_equal(name, "ZapfDingbats") != 0 ? TSBPDFStandardType1Font.psfUnknown
                : TSBPDFStandardType1Font.psfZapfDingbats : TSBPDFStandardType1Font.psfSymbol
                : TSBPDFStandardType1Font.psfCourierBoldOblique : TSBPDFStandardType1Font.psfTimesBoldItalic
                : TSBPDFStandardType1Font.psfHelveticaBoldOblique : TSBPDFStandardType1Font.psfCourierOblique
                : TSBPDFStandardType1Font.psfTimesItalic : TSBPDFStandardType1Font.psfHelveticaOblique
                : TSBPDFStandardType1Font.psfCourierBold : TSBPDFStandardType1Font.psfTimesBold
                : TSBPDFStandardType1Font.psfHelveticaBold : TSBPDFStandardType1Font.psfCourier
                : TSBPDFStandardType1Font.psfTimesRoman : TSBPDFStandardType1Font.psfHelvetica;
    }

    // The table holds the default width at index 0, followed by runs of
    // [firstCode, lastCode, width for each code in that range]. Codes are
    // compared unsigned by flipping the sign bit.
    static final short getFontGlyphWidth(short[] table, int value) {
        // An empty or null table gives width 0.
        int result = 0;
        if ((table != null ? table.length : 0) != 0) {
            // Runs start at index 1 because index 0 holds the default width.
            int pos = 1;
            short glyph;
            while (true) {
                int length = table != null ? table.length : 0;
                int next = pos + 1;
                // A run needs at least its first and last code inside the table; otherwise the
                // default is used.
                if (next < length) {
                    short first = table[pos];
                    int biasedValue = value ^ 0x80000000;
                    // XOR with 0x80000000 turns a signed compare into an unsigned one, so codes at
                    // or above 0x8000 stored in the shorts are still ordered correctly. If the run
                    // starts above the value, no later run can match because runs are ascending,
                    // and the default is returned.
                    if ((first & 0xffff ^ 0x80000000) <= biasedValue) {
                        short second = table[next];
                        if ((second & 0xffff ^ 0x80000000) < biasedValue) {
                            // Skips this run: two header slots plus one width per code. For
                            // example, with table {278, 32, 34, 278, 278, 355, 65, 65, 667} and
                            // value 65, pos moves from 1 to 1 + (34 - 32) + 3 = 6.
                            pos += (second & 0xffff) - (first & 0xffff) + 3;
                            continue;
                        }
                        // Offset of the value's width within the run. Continuing the example, 6 +
                        // 65 - 65 + 2 = 8, which selects 667; value 33 would give 1 + 33 - 32 + 2
                        // = 4, which selects 278.
                        int index = pos + value - (first & 0xffff) + 2;
                        if ((table != null ? table.length : 0) > index) {
                            glyph = table[index];
                            break;
                        }
                    }
                }
                // Reached when no run covers the value or when the computed index would fall past
                // the end of the table.
                glyph = table[0];
                break;
            }
            result = glyph & 0xffff;
        }
        return (short) result;
    }

	/**
	 * pos is 1-based and is advanced past the code units it consumes: one for an ordinary
	 * character, two for a surrogate pair. A pair gives 0x10000 + (high & 0x3FF) << 10 + (low &
	 * 0x3FF); for example, D83D DE00 gives 0x10000 + 0xF400 + 0x200 = 0x1F600. A byte order mark,
	 * or a high surrogate followed by a non-low unit, gives 65535, which callers skip. A high
	 * surrogate at the end of the string gives 0xFFFD.
	 */
	final static int utf16ToUCS(String s, TSBInteger pos)
	{
		int result;
		char c = s.charAt(pos.value - 1);
		// pos is advanced in place through a deep copy, because the TSBInteger operations produce
		// new values.
		TSBInteger.plus(pos, 1).fpcDeepCopy(pos);
		//skip byte order marks: 0xFEFF and its byte-swapped form 0xFFFE
		if ((c == 0xFEFF) || (c == 0xFFFE)) {
			result = 65535;
		}
		else if ((c & 0xfc00) != 0xd800)
			result = c;
		else if (TSBInteger.greater(pos, (s == null) ? 0 : s.length()))
			result = 0xfffd;  // replacement character
		else
		{
			// The second unit is consumed even when it turns out not to be a low surrogate.
			char c2 = s.charAt(pos.value - 1);
			TSBInteger.plus(pos, 1).fpcDeepCopy(pos);
			if ((c2 & 0xfc00) == 0xdc00)
				result = 0x10000 + ((c & 0x3ff) << 10) + (c2 & 0x3ff);
			else
				result = 65535;
		}
		return result;
	}

	/**
	 * Returns an empty string when no entry covers the code. Entries must be sorted by first code,
	 * because the scan stops at the first entry that starts above the code. At most 413 triples
	 * are examined (c runs from 0 to 412).
	 */
	final static String getGlyphNameByUCS(int cUCS)
	{
		// each index entry holds three values: first code, code count and name offset
		int c = -1;
		do
		{
			c++;
			int first = GlyphNamesIdx[c * 3] & 0xffff;
			if (first > cUCS)
				return "";
			if (cUCS < first + (GlyphNamesIdx[c * 3 + 1] & 0xffff))
			{
				// The third value of the triple is subtracted from the code to index the name
				// tables. Indexes from 1840 upward go to the second table, shifted down by 1840;
				// for example, index 1845 reads entry 5 of PDFGlyphNamesClass2.
				int nameIdx = cUCS - (GlyphNamesIdx[c * 3 + 2] & 0xffff);
				return (nameIdx >= 1840) ? PDFGlyphNamesClass2.Values[nameIdx - 1840] : PDFGlyphNamesClass1.Values[nameIdx];
			}
		} while (412 > c);
		return "";
	}

	/**
	 * Returns the width of the widest line in thousandths of the font size, treating CR and LF
	 * each as a line break. Code points returned as 65535 by utf16ToUCS add nothing. A null or
	 * empty string gives 0. For example, if A and B measure 500 and C measures 700, then "AB\nC"
	 * gives lines of 1000 and 700 and returns 1000.
	 */
	public final static int getPDFTextWidth(String w, TSBPDFStandardType1Font font)
	{
		int fontMaxWidth,
        curWidth,
        c;
		short[] glyphW;
		TSBInteger pos = new TSBInteger();
		try 
		{
            fontMaxWidth = 0;
			curWidth = 0;
			int ordinal = font.fpcOrdinal();
			// Ordinals 0, 13 and 14 are rejected before any width is added, so an unknown font,
			// Symbol and ZapfDingbats cannot be measured here.
			if ((ordinal == 0) || (ordinal == 13) || (ordinal == 14))
				throw new EElPDFError("Bad parameters");
			// Fonts in this set skip the tables and count 600 per character.
			if (system.fpc_enumset_from_string(TSBPDFStandardType1Font.psfUnknown,"\u1248").contains(font)) 
			{
				TSBInteger.assign(1).fpcDeepCopy(pos);
				//do the simplest estimation: assume that all glyphs have the same width
				while ( TSBInteger.lower_or_equal(pos, (w == null) ? 0 : w.length()))
				{
					c = utf16ToUCS(w, pos);
					if (c == 0xFFFF)
						continue;
					if ((c == '\r') || (c == '\n')) 
					{
						if (curWidth > fontMaxWidth)
							fontMaxWidth = curWidth;
						curWidth = 0;
					} 
					else
						curWidth += 600;
				}
			} 
			else 
			{

				// Ordinals with no case here get an empty table, so each of their glyphs adds 0
				// through getFontGlyphWidth.
				switch (font.fpcOrdinal()) {
					case 0:
						glyphW = new short[0];
						break;
					case 1:
						glyphW = Helvetica_FontGlyphWidths;
						break;
					case 2:
						glyphW = TimesRoman_FontGlyphWidths;
						break;
					case 4:
						glyphW = HelveticaBold_FontGlyphWidths;
						break;
					case 5:
						glyphW = TimesBold_FontGlyphWidths;
						break;
					case 7:
						glyphW = HelveticaOblique_FontGlyphWidths;
						break;
					case 8:
						glyphW = TimesItalic_FontGlyphWidths;
						break;
					case 10:
						glyphW = HelveticaBoldOblique_FontGlyphWidths;
						break;
					case 11:
						glyphW = TimesBoldItalic_FontGlyphWidths;
						break;
					default:
						glyphW = new short[0];
						break;
				}

				TSBInteger.assign(1).fpcDeepCopy(pos);

				while ( TSBInteger.lower_or_equal(pos, (w == null) ? 0 : w.length()))
				{
					c = utf16ToUCS(w, pos);
					if (c == 0xFFFF)
						continue;
					// The width is looked up even for CR and LF but is only added for other
					// characters.
					int glyphWidth = getFontGlyphWidth(glyphW, c) & 0xffff;
					if ((c == '\r') || (c == '\n')) {
						if (curWidth > fontMaxWidth)
							fontMaxWidth = curWidth;
						curWidth = 0;
					} 
					else
						curWidth += glyphWidth;
				}
			}
           
		}
		finally 
		{
			// Runs on both normal exit and exception; it passes the local reference w to
			// SBUtils.releaseString through a one-slot holder.
			String[] released = new String[1];
			system.fpc_initialize_array_unicodestring(released, 0);
			released[0] = w;
			SBUtils.releaseString(released);
			w = released[0];
		}
		
		//account for the last line, which may not end with a line break
		if (curWidth > fontMaxWidth)
			fontMaxWidth = curWidth;
		return fontMaxWidth;
	}

	/**
	 * Scales the unit width to the font size. For example, 1200 units at size 12 give 12 * 1200 /
	 * 1000 = 14.4. The division is done in float before being widened to double, so the result
	 * carries float precision.
	 */
	public final static double getPDFTextWidth(String w, double fontSize, TSBPDFStandardType1Font font)
	{
		return fontSize * ((float)getPDFTextWidth(w, font) / (float) 1000);
	}

	/**
	 * Call order matters here. The type tags and OID constants are filled first and the registries
	 * created last, and all of this must finish before any lookup runs. ID_VISITED is four
	 * little-endian bytes of -1, so every byte is 0xFF, which cannot equal any of the one-byte
	 * tags.
	 */
	final static void internalInitialize() {
		TByteArrayConst.assign(
				SBUtils.createByteArrayConst(AnsistringClass.CreateFromLiteralStringBytes("pdf-sig-offset@eldos.com", (short)0))).fpcDeepCopy(SB_OID_DC_PDF_SIGNATURE_OFFSET);
		TByteArrayConst.assign(
				SBUtils.createByteArrayConst(AnsistringClass.CreateFromLiteralStringBytes("pdf-sig-length@eldos.com", (short)0))).fpcDeepCopy(SB_OID_DC_PDF_SIGNATURE_LENGTH);
		TByteArrayConst.assign(
				SBUtils.createByteArrayConst(AnsistringClass.CreateFromLiteralStringBytes("pdf-presig-length@eldos.com", (short)0))).fpcDeepCopy(SB_OID_DC_PDF_PRESIGNATURE_LENGTH);

		ID_NULL=SBBufferUtils.getByteArrayFromByte(((byte) (0)));
		ID_INTEGER=SBBufferUtils.getByteArrayFromByte(((byte) (1)));
		ID_REAL=SBBufferUtils.getByteArrayFromByte(((byte) (2)));
		ID_BOOLEAN=SBBufferUtils.getByteArrayFromByte(((byte) (3)));
		ID_NAME=SBBufferUtils.getByteArrayFromByte(((byte) (4)));
		ID_STRING=SBBufferUtils.getByteArrayFromByte(((byte) (5)));
		ID_DICTIONARY=SBBufferUtils.getByteArrayFromByte(((byte) (6)));
		ID_ARRAY=SBBufferUtils.getByteArrayFromByte(((byte) (7)));
		ID_STREAM=SBBufferUtils.getByteArrayFromByte(((byte) (8)));
		ID_TRUE=SBBufferUtils.getByteArrayFromByte(((byte) (1)));
		ID_FALSE=SBBufferUtils.getByteArrayFromByte(((byte) (0)));
		ID_VISITED=SBBufferUtils.getByteArrayFromDWordLE(-1);
		initializeSecurityHandlers();
		initializeEncodingHandlers();
	}

	/**
	 * Undoes internalInitialize: both registries are freed first, then every type tag is released
	 * through a one-slot holder, then the three OID constants are reset to null. Initialized is
	 * not cleared, so a later call to initialize does not rebuild any of this.
	 */
	final static void internalFinalize() {
		finalizeSecurityHandlers();
		finalizeEncodingHandlers();
		byte[][] nullHolder = new byte[1][];
		system.fpc_initialize_array_dynarr(nullHolder,0);
		nullHolder[0] = ID_NULL;
		SBUtils.releaseArray(nullHolder);
		byte[] id_null = nullHolder[0];
		ID_NULL=id_null;
		byte[][] integerHolder = new byte[1][];
		system.fpc_initialize_array_dynarr(integerHolder,0);
		integerHolder[0] = ID_INTEGER;
		SBUtils.releaseArray(integerHolder);
		byte[] id_integer = integerHolder[0];
		ID_INTEGER=id_integer;
		byte[][] realHolder = new byte[1][];
		system.fpc_initialize_array_dynarr(realHolder,0);
		realHolder[0] = ID_REAL;
		SBUtils.releaseArray(realHolder);
		byte[] id_real = realHolder[0];
		ID_REAL=id_real;
		byte[][] booleanHolder = new byte[1][];
		system.fpc_initialize_array_dynarr(booleanHolder,0);
		booleanHolder[0] = ID_BOOLEAN;
		SBUtils.releaseArray(booleanHolder);
		byte[] id_boolean = booleanHolder[0];
		ID_BOOLEAN=id_boolean;
		byte[][] nameHolder = new byte[1][];
		system.fpc_initialize_array_dynarr(nameHolder,0);
		nameHolder[0] = ID_NAME;
		SBUtils.releaseArray(nameHolder);
		byte[] id_name = nameHolder[0];
		ID_NAME=id_name;
		byte[][] stringHolder = new byte[1][];
		system.fpc_initialize_array_dynarr(stringHolder,0);
		stringHolder[0] = ID_STRING;
		SBUtils.releaseArray(stringHolder);
		byte[] id_string = stringHolder[0];
		ID_STRING=id_string;
		byte[][] dictionaryHolder = new byte[1][];
		system.fpc_initialize_array_dynarr(dictionaryHolder,0);
		dictionaryHolder[0] = ID_DICTIONARY;
		SBUtils.releaseArray(dictionaryHolder);
		byte[] id_dictionary = dictionaryHolder[0];
		ID_DICTIONARY=id_dictionary;
		byte[][] arrayHolder = new byte[1][];
		system.fpc_initialize_array_dynarr(arrayHolder,0);
		arrayHolder[0] = ID_ARRAY;
		SBUtils.releaseArray(arrayHolder);
		byte[] id_array = arrayHolder[0];
		ID_ARRAY=id_array;
		byte[][] streamHolder = new byte[1][];
		system.fpc_initialize_array_dynarr(streamHolder,0);
		streamHolder[0] = ID_STREAM;
		SBUtils.releaseArray(streamHolder);
		byte[] id_stream = streamHolder[0];
		ID_STREAM=id_stream;
		byte[][] trueHolder = new byte[1][];
		system.fpc_initialize_array_dynarr(trueHolder,0);
		trueHolder[0] = ID_TRUE;
		SBUtils.releaseArray(trueHolder);
		byte[] id_true = trueHolder[0];
		ID_TRUE=id_true;
		byte[][] falseHolder = new byte[1][];
		system.fpc_initialize_array_dynarr(falseHolder,0);
		falseHolder[0] = ID_FALSE;
		SBUtils.releaseArray(falseHolder);
		byte[] id_false = falseHolder[0];
		ID_FALSE=id_false;
		byte[][] visitedHolder = new byte[1][];
		system.fpc_initialize_array_dynarr(visitedHolder,0);
		visitedHolder[0] = ID_VISITED;
		SBUtils.releaseArray(visitedHolder);
		byte[] id_visited = visitedHolder[0];
		ID_VISITED=id_visited;
		TByteArrayConst.assign((byte[])null).fpcDeepCopy(SB_OID_DC_PDF_SIGNATURE_OFFSET);
		TByteArrayConst.assign((byte[])null).fpcDeepCopy(SB_OID_DC_PDF_SIGNATURE_LENGTH);
		TByteArrayConst.assign((byte[])null).fpcDeepCopy(SB_OID_DC_PDF_PRESIGNATURE_LENGTH);
	}

	/**
	 * Guarded by Initialized, so only the first call does any work. The flag is set before
	 * internalInitialize runs, so a nested call made during setup returns at once.
	 */
	public final static void initialize()
	{
		if (!Initialized)
		{
			Initialized = true;
			internalInitialize();
		}
	}

	/**
	 * Delegates to internalFinalize without clearing Initialized, so after it runs, initialize
	 * will not rebuild the registries or tags.
	 */
	private static final void finalizeModule()
	{
		internalFinalize();
	}

	static { initialize(); }
}
