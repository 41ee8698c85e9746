package obnorix.PDF;

import obnorix.Base.ArrayList;
import obnorix.Base.TByteArrayConst;
import obnorix.Base.TElSharedResource;

/**
 * Holds the shared message texts, numeric option codes and module-wide tables for the PDF layer;
 * every member is static, so state set here is seen by every caller in the process.
 */
public final class SBPDF {
    /**
     * Messages prefixed SF are format patterns: %s takes a string argument and %d an integer, so
     * arguments must match the pattern.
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
    /**
     * Rotation values are accepted only in steps of 90 degrees, for example 0, 90, 180 or 270.
     */
    static final String SPDFInvalidRotationValue = "The number of degrees must be a multiple of 90.";
    /**
     * Only one MDP signature is accepted, and it has to be the first signature over the document.
     */
    static final String SPDFMDPSigIndexError = "There is only one MDP signature allowed (it should be a first signature over a document)";
    static final String SFPDFInvalidDocument = "Invalid document (%s)";
    static final String SFPDFCannotDecodeObject = "Cannot decode object %s";
    static final String SFPDFCannotDecryptObject = "Cannot decrypt object %s";
    static final String SFPDFUnsupportedEncryptionAlgorithm = "Unsupported encryption algorithm: %d";
    public static final String SFPDFInternalError = "Internal error %s";
    public static final String SFPDFIndexOutOfBounds = "Index out of bounds (%d)";
    /**
     * Several groups below share the same numeric values, such as dmUnknown and stUnknown, so a
     * value is only meaningful together with the group it came from.
     */
    public static final byte sacFillInForms = 1;
    public static final byte sacComment = 2;
    public static final byte stUnknown = -1;
    public static final byte stDocument = 1;
    public static final byte stMDP = 2;
    public static final byte stUsageRights = 3;
    public static final byte stObject = 4;
    public static final byte sroFull = 0;
    public static final byte sroKeepField = 1;
    public static final byte sroKeepAppearance = 2;
    /**
     * dmUnknown, dmFull, dmOnDemand and dmSign share the dm prefix with dmMD5 and dmSHA1 below,
     * yet their numbers overlap; for example dmOnDemand and dmMD5 are both 1.
     */
    public static final byte dmUnknown = -1;
    public static final byte dmFull = 0;
    public static final byte dmOnDemand = 1;
    public static final byte dmSign = 2;
    public static final byte fmaUnknown = -1;
    public static final byte fmaAll = 1;
    public static final byte fmaInclude = 2;
    public static final byte fmaExclude = 3;
    /**
     * Values that are powers of two, such as these, ff and ao, are bit flags meant to be combined
     * with OR; the stepwise values 1, 2, 3 are single choices and must not be combined.
     */
    public static final byte psoSuppressEmptyAuthorName = 1;
    public static final byte psoAddAnnotationForInvisibleSignature = 2;
    public static final byte ffReadOnly = 1;
    public static final byte ffRequired = 2;
    public static final byte ffNoExport = 4;
    public static final byte afrNone = 0;
    public static final byte afrSource = 1;
    public static final byte afrData = 2;
    public static final byte afrAlternative = 3;
    public static final byte afrSupplement = 4;
    public static final byte afrCustom = 5;
    public static final byte aoAcrobatFriendlyAcroForm = 0x01;
    public static final byte aoAdjustTimesToUTC = 0x02;
    public static final byte aoSplitHybridReferenceSection = 0x04;
    /**
     * Each svdc bit picks one seed value constraint; eight of them fill a byte, which is why the
     * ninth is a short.
     */
    public static final byte svdcFilter = 0x01;
    public static final byte svdcSubFilter = 0x02;
    public static final byte svdcV = 0x04;
    public static final byte svdcReasons = 0x08;
    public static final byte svdcLegalAttestation = 0x10;
    public static final byte svdcAddRevInfo = 0x20;
    public static final byte svdcDigestMethod = 0x40;
    /**
     * The cast is needed because 0x80 exceeds the byte range; the stored value is -128, so mask
     * with 0xFF before widening or comparing against an int.
     */
    public static final byte svdcLockDocument = (byte)0x80;
    /**
     * This flag no longer fits in a byte, so it is declared as short; combining it with the byte
     * flags above requires widening them to short or int first.
     */
    public static final short svdcAppearanceFilter = 0x100;
    public static final byte tmUnknown = -1;
    public static final byte tmDocMDP = 1;
    public static final byte tmUR = 2;
    public static final byte tmFieldMDP = 3;
    public static final byte tmIdentity = 4;
    public static final byte tmUR3 = 5;
    public static final byte dmMD5 = 1;
    public static final byte dmSHA1 = 2;
    
    // Known OIDs
    static TByteArrayConst SB_OID_DC_PDF_SIGNATURE_OFFSET = new TByteArrayConst();
    static TByteArrayConst SB_OID_DC_PDF_SIGNATURE_LENGTH = new TByteArrayConst();
    static TByteArrayConst SB_OID_DC_PDF_PRESIGNATURE_LENGTH = new TByteArrayConst();
    static TByteArrayConst SB_OID_DC_PDF_USER_DATA = new TByteArrayConst();
    
    /**
     * Raised when the produced signature outgrows the space reserved for it; the remedy named in
     * the text is to raise ExtraSpace before the document is closed.
     */
    public static final String SPDFSignatureSizeEstimatedIncorrectly = "Signature is too large to fit in the allocated window. Please consider extending the window by assigning the number of bytes to add to the TElPDFSignature.ExtraSpace property before closing the document.";
    static final String SPDFUnsupportedDigestAlgorithm = "Unsupported digest algorithm";
    static final String SPDFInvalidSignatureInformation = "Invalid signature information";
    static final String SPDFCannotSignEncryptedDocument = "Cannot sign encrypted document";
    static final String SPDFCannotSignInvalidDecryptionMode = "Cannot sign encrypted document. Invalid decryption mode.";
    static final String SPDFCannotSignAndEncryptDocumentMoreSig = "Cannot sign and encrypt document with more than one signature.";
    /**
     * These two flags sit above the byte range, so a combined SWP flag set needs at least a short
     * to hold both groups.
     */
    static final short SB_PDF_SWP_TOGGLE_NO_VIEW = 0x100;
    static final short SB_PDF_SWP_LOCKED_CONTENTS = 0x200;
    
    /**
     * Stored as -128 after the cast; test it with a bitwise AND on the masked value rather than a
     * signed comparison.
     */
    static final byte SB_PDF_SWP_LOCKED = (byte) 0x80; //-128
    static final byte SB_PDF_SWP_READONLY = 0x40; //64
    static final byte SB_PDF_SWP_NO_VIEW = 0x20; //32
    static final byte SB_PDF_SWP_NO_ROTATE = 0x10; //16
    static final byte SB_PDF_SWP_NO_ZOOM = 0x08; //8
    static final byte SB_PDF_SWP_PRINT = 0x04; //4
    /**
     * Courier is monospaced, so one width covers every glyph, whereas the other standard fonts
     * below need a per-glyph table.
     */
    static final short Courier_FontGlyphWidth = 600;
    static final byte SB_PDF_SIGFLAG_SIGNATURES_EXIST = 0x01; //1
    static final byte SB_PDF_SIGFLAG_APPEND_ONLY = 0x02; //2
    
    /* Byte array constants */
    static byte[] ID_BOOLEAN;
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
     * Guards one-time setup of the static tables; until it is true the arrays below may still be
     * null.
     */
    static boolean Initialized = false;
    
    /* Default glyph widths of the standard Latin text fonts */
    static short[] Helvetica_FontGlyphWidths;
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
     * Process-wide registry of encoding handlers; access it while holding its synchronizer, since
     * all threads share the list.
     */
    static ArrayList KnownEncodingHandlers;
    static TElSharedResource KnownEncodingHandlersSynchronizer;
    
    /**
     * Process-wide registry of security handlers, guarded by its own synchronizer; registering the
     * same handler twice is reported as already registered.
     */
    static ArrayList KnownSecurityHandlers;
    static TElSharedResource KnownSecurityHandlersSynchronizer;
}
