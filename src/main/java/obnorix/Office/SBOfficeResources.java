/*
 * Holds fixed English message texts as public static final String constants, used as error and
 * exception messages about Office document encryption, digital signatures, compound-file data
 * spaces, package parts and binary record parsing. Constants whose names start with SF are format
 * patterns with %d or %s placeholders and must be filled in, for example with String.format,
 * before they are shown. The others are complete messages. All of them are compile-time constants,
 * so the Java compiler copies each text into the code that uses it, and changing a text means
 * recompiling those callers.
 */
package obnorix.Office;

/**
 * The class is final and declares no constructor, so Java supplies a public no-argument one. An
 * instance would carry no state, because every member is a static constant.
 */
public final class SBOfficeResources 
{
    /**
     * In a Java literal, "\\" yields one backslash, so the message reads
     * DataSpaces\TransformInfo\StrongEncryptionTransform, naming the nested storage path with
     * single separators.
     */
    public static final String SOfficeDataSpacesStrongEncryptionTransformNotFound = 
        "DataSpaces\\TransformInfo\\StrongEncryptionTransform storage entry not found";
    /**
     * This message and the next one form a pair for registering and looking up security handlers,
     * covering both the duplicate case and the missing case.
     */
    public static final String SOfficeSecurityHandlerAlreadyRegistered = "Security handler already registered";
    public static final String SOfficeSecurityHandlerNotFound = "Security handler not found";
    /**
     * These two texts cover the two password-derivation inputs that can be rejected: the password
     * itself and the iteration (spin) count.
     */
    public static final String SOfficeInvalidPassword = "Invalid password";
    public static final String SOfficeInvalidSpinCount = "Invalid spin count";
    public static final String SOfficeSignatureHandlerNotAttached = "The signature handler is not attached to a document";
    /**
     * These three length-limit messages name which text property overflowed: the version, the
     * provider URL or the comments.
     */
    public static final String SOfficeVersionStringTooLong = "Version string is too long";
    public static final String SOfficeSignatureProviderURLStringTooLong = "Signature provider url string is too long";
    public static final String SOfficeSignatureCommentsStringTooLong = "Signature comments string is too long";
    /**
     * The parenthesised reason tells the caller that these properties can no longer be changed
     * once encryption has been applied.
     */
    public static final String SOfficeCannotModifyEncryptionHandlerProperties = 
        "Cannot modify encryption handler properties (document already encrypted)";
    /**
     * The BOF record opens a workbook stream in the binary spreadsheet format, so this text
     * reports a stream that does not start as expected.
     */
    public static final String SOfficeWorkbookBOFRecordNotFound = "Workbook BOF record not found";
    public static final String SOfficeCannotModifyCalcPropsSignedSpreadsheet = 
        "Cannot modify calculation properties for signed spreadsheet";
    public static final String SOfficeCannotSignSharedWorkbook = "Cannot sign shared workbook";
    public static final String SOfficeInvalidChecksum = "Invalid checksum";
    public static final String SOfficePackageDirectoryNotExists = "The package directory does not exists";
    public static final String SOfficeNoKeyData = "No key data";
    /**
     * The next three texts separate salt-size checks on the EncryptionVerifier structure from
     * generic salt-size and verifier-hash-size checks.
     */
    public static final String SOfficeInvalidEncryptionVerifierSaltSize = "Invalid EncryptionVerifier salt size";
    public static final String SOfficeInvalidSaltSize = "Invalid salt size";
    public static final String SOfficeInvalidVerifierHashSize = "Invalid verifier hash size";
    public static final String SOfficeInvalidEncryptionStream = "Invalid encryption stream";
    public static final String SOfficeInvalidEncryptionHandler = "Invalid encryption handler";
    public static final String SOfficeInvalidSignatureHandler = "Invalid signature handler";
    /**
     * These are generic counterparts for any value read or write that fails. More specific texts
     * exist for data and for EncryptedPackage sizes.
     */
    public static final String SOfficeFailedToReadValue = "Failed to read value";
    public static final String SOfficeFailedToWriteValue = "Failed to write value";
    public static final String SOfficeInvalidReservedValue = "Invalid reserved value";
    /**
     * The algorithm and key-size texts are plain. The parameterised variants come further down as
     * SFOfficeUnsupportedHashAlgorithmInt/Str and SFOfficeUnsupportedAlgorithmInt/Str.
     */
    public static final String SOfficeInvalidEncryptionAlgorithm = "Invalid encryption algorithm";
    public static final String SOfficeInvalidEncryptionAlgorithmKeySize = "Invalid encryption algorithm key size";
    public static final String SOfficeInvalidHashAlgorithm = "Invalid hash algorithm";
    public static final String SOfficeInvalidHashSize = "Invalid hash size";
    /**
     * %d needs an integral argument. String.format(SFOfficeUnsupportedHashAlgorithmInt, 5) gives
     * "Unsupported hash algorithm (5)". Passing a String instead throws
     * IllegalFormatConversionException.
     */
    public static final String SFOfficeUnsupportedHashAlgorithmInt = "Unsupported hash algorithm (%d)";
    /**
     * %s accepts any object and formats it through toString. Passing "MD2" gives "Unsupported hash
     * algorithm (MD2)", and a null argument prints "null".
     */
    public static final String SFOfficeUnsupportedHashAlgorithmStr = "Unsupported hash algorithm (%s)";
    /**
     * A constant that is split across lines is joined with + from two literals, so it is still a
     * single compile-time constant.
     */
    public static final String SOfficeInvalidIntermediateCertificatesStoreSize = 
        "Invalid IntermediateCertificatesStore size";
    public static final String SOfficeInvalidCertStoreCertificateGroupSize = 
        "Invalid CertStoreCertificateGroup size";
    /**
     * The not-found texts that follow separate storage entries (directories) from stream entries
     * (data) inside the compound file, matching how each item is named in the text.
     */
    public static final String SOfficeDataSpaceInfoEntryNotFound = "DataSpaceInfo storage entry not found";
    public static final String SOfficeStrongEncryptionDataSpaceEntryNotFound = "StrongEncryptionDataSpace stream entry not found";
    public static final String SOfficeDataSpacesTransformInfoEntryNotFound = 
        "DataSpaces\\TransformInfo storage entry not found";
    /**
     * As above, each "\\" becomes one backslash, giving
     * DataSpaces\TransformInfo\StrongEncryptionTransform\Primary.
     */
    public static final String SOfficeDataSpacesStrongEncryptionTransformPrimaryNotFound = 
        "DataSpaces\\TransformInfo\\StrongEncryptionTransform\\Primary stream entry not found";
    public static final String SOfficeEncryptionInfoEntryNotFound = "EncryptionInfo stream entry not found";
    public static final String SOfficeMimetypeStreamNotFound = "MIME Media Type stream not found";
    public static final String SOfficeContentTypesStreamNotFound = "Content Types stream not found";
    /**
     * The header texts distinguish a wrongly formed TransformInfoHeader from one whose transform
     * length field alone is out of range.
     */
    public static final String SOfficeInvalidTransformInfoHeader = "Invalid TransformInfoHeader";
    public static final String SOfficeInvalidTransformInfoHeaderTransformLength = 
        "Invalid TransformInfoHeader transform length";
    public static final String SOfficeSignatureInfoV1RequiredElementMissing = "Required element is missing (in SignatureInfoV1 element)";
    /**
     * The three EncryptionHeader texts name the field that failed validation: the length, the
     * flags or the extra size value.
     */
    public static final String SOfficeInvalidEncryptionHeaderLength = "Invalid EncryptionHeader length";
    public static final String SOfficeInvalidEncryptionHeaderFlags = "Invalid EncryptionHeader flags";
    public static final String SOfficeInvalidEncryptionHeaderSizeExtra = "Invalid EncryptionHeader size extra value";
    /**
     * CertificateInfo checks are reported field by field: version, total size, signer name length
     * and issuer name length.
     */
    public static final String SOfficeInvalidCertificateInfoVersion = "Invalid CertificateInfo version";
    public static final String SOfficeInvalidCertificateInfoSize = "Invalid CertificateInfo size";
    public static final String SOfficeInvalidCertificateInfoSignerNameLength = 
        "Invalid CertificateInfo signer name length";
    public static final String SOfficeInvalidCertificateInfoIssuerNameLength = 
        "Invalid CertificateInfo issuer name length";
    public static final String SOfficeInvalidDataSpacesReaderVersion = "Invalid DataSpaces reader version";
    /**
     * Once more the literal "\\" gives the single-backslash path DataSpaces\Version.
     */
    public static final String SOfficeDataSpacesVersionEntryNotFound = "DataSpaces\\Version stream entry not found";
    public static final String SOfficeDataSpaceMapEntryNotFound = "DataSpaceMap stream entry not found";
    public static final String SOfficeSignatureTextStringTooLong = "Signature text string is too long";
    public static final String SOfficeCannotSignProtectedDocument = "Cannot sign protected document";
    public static final String SOfficeEncryptionHandlerCannotEncryptDocument = 
        "Cannot encrypt document using this encryption handler";
    /**
     * This pair follows the same %d and %s scheme as the hash-algorithm pair, for algorithms that
     * are not hashes.
     */
    public static final String SFOfficeUnsupportedAlgorithmInt = "Unsupported algorithm (%d)";
    public static final String SFOfficeUnsupportedAlgorithmStr = "Unsupported algorithm (%s)";
    /**
     * These three texts cover an absent XML document, an absent element and an element that is
     * present but not the expected one.
     */
    public static final String SOfficeNoXMLDocumentAvailable = "No XML document available";
    public static final String SOfficeNoXMLElementAvailable = "No XML element available";
    public static final String SOfficeInvalidXMLElement = "Invalid XML element";
    /**
     * DocSigSerializedCertStore checks are split between the version field and the file type
     * field.
     */
    public static final String SOfficeInvalidDocSigSerializedCertStoreVersion = 
        "Invalid DocSigSerializedCertStore version";
    public static final String SOfficeInvalidDocSigSerializedCertStoreFileType = 
        "Invalid DocSigSerializedCertStore file type";
    public static final String SOfficeNoCertificate = "No certificate";
    /**
     * The %d placeholder takes an integer, so the caller must pass a numeric state or status
     * value. For example, 3 gives "Failed to load certificate from async state: 3".
     */
    public static final String SFOfficeCertificateLoadFailedFromAsyncState = "Failed to load certificate from async state: %d";
    /**
     * The Object and Manifest texts report XML-signature structure problems that are specific to
     * packages.
     */
    public static final String SOfficeInvalidPackageObjectElement = "Invalid package-specific Object element";
    public static final String SOfficePackageObjectElementNotFound = 
        "The package-specific Object element not found";
    public static final String SOfficeInvalidTransformInPackageManifestElement = 
        "Invalid transform in package-specific Manifest element";
    public static final String SOfficeUnsupportedCanonicalizationMethod = "Unsupported canonicalization method";
    public static final String SOfficeInvalidDocumentFormat = "Invalid document format";
    public static final String SOfficeInvalidDocumentType = "Invalid document type";
    public static final String SOfficeInvalidParamValue = "Invalid parameter value";
    public static final String SOfficePackageSignatureCorrupted = "Package signature corrupted";
    /**
     * The EncryptedPackage texts cover an unencrypted entry, a missing stream, an unreadable size
     * field and a size value that fails validation.
     */
    public static final String SOfficeFileEntryNotEncrypted = "File entry is not encrypted";
    public static final String SOfficeEncryptedPackageEntryNotFound = "EncryptedPackage stream entry not found";
    public static final String SOfficeFailedToReadDataSizeEncryptedPackage = "Failed to read data size from EncryptedPackage";
    public static final String SOfficeInvalidEncryptedPackageStreamSizeValue = 
        "Invalid EncryptedPackage stream size value";
    public static final String SOfficeInvalidFileEntrySizeValue = "Invalid file entry size value";
    public static final String SOfficeInvalidEncryptedStreamNameLength = "Invalid encrypted stream name length";
    /**
     * The key-length, block-size and cipher-mode texts report cipher parameters that were rejected
     * before encryption or decryption.
     */
    public static final String SOfficeInvalidKeyLength = "Invalid key length";
    public static final String SOfficeInvalidBlockSize = "Invalid block size";
    public static final String SOfficeInvalidCipherMode = "Invalid cipher mode";
    public static final String SOfficeFailedToReadData = "Failed to read data";
    public static final String SOfficeFailedToWriteDataSizeEncryptedPackage = 
        "Failed to write data size to EncryptedPackage";
    /**
     * Insufficient data, a bad asynchronous state and the two password-length limits are separate
     * texts, so callers can tell the causes apart.
     */
    public static final String SOfficeInsufficientData = "Insufficient data";
    public static final String SOfficeBadAsyncState = "Bad asynchronous operation state";
    public static final String SOfficePasswordTooLong = "Password is too long";
    public static final String SOfficePasswordTooShort = "Password is too short";
    public static final String SOfficeInvalidKeyEncryptorXMLElement = "Invalid key encryptor XML element";
    /**
     * The signing texts from here on separate having nothing to sign, a part that is not attached,
     * and entries or parts that are missing.
     */
    public static final String SOfficeNothingToSign = "Nothing to sign";
    public static final String SOfficeSignedPartNotAttached = "The signed part is not attached to a signature handler";
    public static final String SOfficeNoSignedPartAvailable = "No signed part available";
    public static final String SOfficeNoRelationships = "No relationsips";
    /**
     * The parenthesised reason marks a rule: signature properties and signed entries are read-only
     * once the signature has been calculated.
     */
    public static final String SOfficeCannotModifySignatureProperties = 
        "Cannot modify signature properties (signature already calculated)";
    public static final String SOfficeCannotModifySignedEntries = "Cannot modify signed entries (signature already calculated)";
    public static final String SOfficeSignedEntryExists = "Signed entry already exists";
    /**
     * String.format(SFOfficePackagePartNotFound, "/word/document.xml") gives "Package part not
     * found (/word/document.xml)".
     */
    public static final String SFOfficePackagePartNotFound = "Package part not found (%s)";
    public static final String SOfficeNoSignedEntryAvailable = "No signed entry available";
    /**
     * These texts report binary presentation records whose structure or size fields fail
     * validation.
     */
    public static final String SOfficeInvalidPersistDirectoryAtom = "Invalid PersistDirectoryAtom";
    public static final String SOfficeInvalidPersistDirectoryEntry = "Invalid PersistDirectoryEntry";
    public static final String SOfficeInvalidRecordSize = "Invalid record size";
    public static final String SOfficeInvalidUserEditAtom = "Invalid UserEditAtom";
    /**
     * The DataSpaceMap and DataSpaceDefinition texts name the header or entry whose length or
     * content was rejected.
     */
    public static final String SOfficeInvalidDataSpaceMapHeaderLength = "Invalid DataSpacesMap header length";
    public static final String SOfficeInvalidDataSpaceMapEntryLength = "Invalid DataSpacesMapEntry length";
    public static final String SOfficeInvalidDataSpaceDefinitionHeaderLength = 
        "Invalid DataSpacesDefinition header length";
    public static final String SOfficeInvalidDataSpaceDefinitionTransformReferenceEntry = 
        "Invalid DataSpaceDefinition TransformReference entry";
    public static final String SOfficeInvalidDataSpacesFeatureIdentifier = "Invalid DataSpaces feature identifier";
    public static final String SOfficeManifestStreamNotFound = "Manifest stream not found";
    /**
     * The first text takes a stream name through %s. The second takes a numeric index through %d:
     * 7 gives "Index out of bounds (7)".
     */
    public static final String SFOfficeStreamExists = "The stream already exists (%s)";
    public static final String SFOfficeIndexOutOfBounds = "Index out of bounds (%d)";
    public static final String SOfficeCannotModifySignedParts = "Cannot modify signed parts (signature already calculated)";
    public static final String SOfficeInvalidPackagePartContentType = "Invalid package part content type";
    /**
     * The pattern takes two %s arguments in order. Literal braces are not Formatter syntax, so
     * they print as they are: String.format(SFOfficeCannotCreatePartExists, "a", "b") gives
     * "Cannot create part (a) the part {b} already exists". Supplying only one argument throws
     * MissingFormatArgumentException.
     */
    public static final String SFOfficeCannotCreatePartExists = "Cannot create part (%s) the part {%s} already exists";
    public static final String SFOfficePackageEntryNotFound = "Package entry not found (%s)";
    /**
     * These texts express mutual exclusion: a signed document cannot be encrypted, an encrypted
     * one cannot be signed, and an encrypted one cannot be encrypted again.
     */
    public static final String SOfficeCannotEncryptSignedDocument = "Cannot encrypt signed document";
    public static final String SOfficeCannotSignEncryptedDocument = "Cannot sign encrypted document";
    public static final String SOfficeInvalidEndElementMarkerEntry = "Invalid EndElementMarkerEntry";
    public static final String SOfficeUnsupportedOperationDocumentFormat = 
        "Operation is not supported for this document format";
    public static final String SOfficeDocumentNotOpened = "Document is not opened";
    public static final String SOfficeDocumentNotEncrypted = "Document is not encrypted";
    public static final String SOfficeCannotEncryptEncryptedDocument = "Cannot encrypt encrypted document";
    public static final String SOfficeNoStreamAvailable = "No Stream Available";
    /**
     * The lifecycle texts mark the order rules. Detaching, signing and attaching are refused after
     * calculation, while validating is refused before it.
     */
    public static final String SOfficeCannotDetachSignatureCalculated = 
        "Cannot detach (signature already calculated)";
    public static final String SOfficeCannotSignSignatureCalculated = "Cannot sign (signature already calculated)";
    public static final String SOfficeCannotValidateSignatureNotCalculated = 
        "Cannot validate (signature is not calculated)";
    /**
     * %s receives the duplicated part's name, for example "Duplicate part (/a.xml)".
     */
    public static final String SFOfficeDuplicatePart = "Duplicate part (%s)";
    public static final String SOfficeCannotEmbedCertificateIntoSignedPartAfterSigning = 
        "Cannot embed certificate into a signed part after signing";
    public static final String SOfficeSignedPartExists = "Signed part already exists";
    /**
     * %s receives the rejected suffix, placed inside the parentheses.
     */
    public static final String SFOfficeInvalidLogicalItemSuffixName = "Invalid suffix name for a logical item (%s)";
    public static final String SOfficeNoSignatureDefinitionAvailable = "No signature definition available";
    /**
     * These texts report missing or invalid parts in the package-relationship graph used for
     * signing.
     */
    public static final String SOfficeInvalidSignatureDefinitionPart = "Invalid Signature Definitions part";
    public static final String SOfficeFixedDocumentSequencePartNotFound = "Fixed Document Sequence part not found";
    public static final String SOfficeFixedDocumentPartNotFound = "Fixed Document part not found";
    public static final String SOfficeNoOfficeDocumentPart = "No office document part";
    public static final String SOfficeOriginPartNotFound = "Digital Signature Origin part not found";
    public static final String SOfficeSignedRelPartExists = "Signed relationship part already exists";
    /**
     * HMAC key size and the positive-integer check are parameter-validation messages.
     */
    public static final String SOfficeInvalidHMACKeySize = "Invalid HMAC key size";
    public static final String SOfficePositiveIntegerExpected = "A positive integer is expected";
    /**
     * Key encryptors, like the encryption handler properties above, are fixed once the document is
     * encrypted.
     */
    public static final String SOfficeCannotModifyKeyEncryptors = 
        "Cannot modify key encryptors (document already encrypted)";
    public static final String SOfficeCannotChangeEncryptionHandler = "Cannot change encryption handler";
    public static final String SOfficeNoPackagePartAvailable = "No package part available";
    public static final String SOfficeCannotAttachSignature = "Cannot attach (signature already attached)";
    public static final String SOfficeCannotAttachSignatureCalculated = 
        "Cannot attach (signature already calculated)";
    public static final String SOfficeCannotCompleteAsyncSignNoSignature = "Cannot complete async sign (no signature)";
    /**
     * The data-integrity text reports a mismatch found during verification, separate from
     * structural parse errors.
     */
    public static final String SOfficeUnsupportedAutoIncrementParameterValue = 
        "Unsupported auto increment parameter value";
    public static final String SOfficeDataIntegrityError = "Data integrity error";
    /**
     * OfficeArt blip-store blocks that are malformed and blocks that are well formed but not
     * handled get separate texts.
     */
    public static final String SOfficeInvalidOfficeArtBStoreContainerFileBlock = 
        "Invalid OfficeArtBStoreContainerFileBlock";
    public static final String SOfficeInvalidCurrentUserStreamSize = "Invalid Current User stream size";
    public static final String SOfficeFailedToGetInterleavedPartStream = "Failed to get interleaved part stream";
    public static final String SOfficeFailedToOpenStreamForWriting = "Failed to open part stream for writing";
    public static final String SOfficeUnsupportedOfficeArtBStoreContainerFileBlock = 
        "Unsupported OfficeArtBStoreContainerFileBlock";
    /**
     * The four read-only texts separate deleting from creating, and a part from its stream, so the
     * caller can see which operation was refused.
     */
    public static final String SOfficeFailedToDeletePartReadOnly = 
        "Failed to delete part (package is read-only)";
    public static final String SOfficeFailedToDeletePartStreamReadOnly = 
        "Failed to delete part stream (package is read-only)";
    public static final String SOfficeFailedToCreatePartReadOnly = 
        "Failed to create part (package is read-only)";
    public static final String SOfficeFailedToCreatePartStreamReadOnly = 
        "Failed to create part stream (package is read-only)";

}
