package obnorix.Office;

public final class SBOfficeConstants {
	/**
	 * 	No restrictions.
	 * 
	 */
	
	public static final byte SB_OFFICE_SIGNATURE_PROVIDER_DETAILS_NO_RESTRICTION = (byte)0;
	
	/**
	 * 	A user interface is required.
	 * 
	 */
	
	public static final byte SB_OFFICE_SIGNATURE_PROVIDER_DETAILS_UI = (byte)0x01;
	
	/**
	 * 	No user interface is required.
	 * 
	 */
	
	public static final byte SB_OFFICE_SIGNATURE_PROVIDER_DETAILS_INVISIBLE = (byte)0x02;
	
	/**
	 * 	The signature is rendered in the user interface.
	 * 
	 */
	
	public static final byte SB_OFFICE_SIGNATURE_PROVIDER_DETAILS_VISIBLE = (byte)0x04;
	
	/**
	 * 	The user interface can be application-specific.
	 * 
	 */
	
	public static final byte SB_OFFICE_SIGNATURE_PROVIDER_DETAILS_APPLICATION_UI = (byte)0x08;
	
	/**
	 * 	The stamp user interface can be application-specific.
	 * 
	 */
	
	public static final byte SB_OFFICE_SIGNATURE_PROVIDER_DETAILS_APPLICATION_STAMP_UI = (byte)0x10;
	
	/**
	 * 	The signature cannot be added to the data section of the document.
	 * 
	 */
	
	public static final byte SB_OFFICE_SIGNATURE_TYPE_NO_PRINT = (byte)0x01;
	
	/**
	 * 	The signature can be added to the data section of the document.
	 * 
	 */
	
	public static final byte SB_OFFICE_SIGNATURE_TYPE_PRINT = (byte)0x02;
	
	/**
	 * 	Identifier of the default signature provider.
	 * 
	 */
	
	public static final String SB_OFFICE_SIGNATURE_PROVIDER_ID_DEFAULT = "{00000000-0000-0000-0000-000000000000}";
	
	/**
	 * 	Identifier of the East Asian signature provider.
	 * 
	 */
	
	public static final String SB_OFFICE_SIGNATURE_PROVIDER_ID_EAST_ASIAN = "{000CD6A4-0000-0000-C000-000000000046}";
	
	/**
	 * 	Binary signature handler type for CryptoAPI-based signatures.
	 * 
	 */
	
	public static final String SB_OFFICE_BINARY_SIGNATURE_HANDLER_TYPE_CRYPTOAPI = "urn:schemas-eldos-com:signatures";
	
	/**
	 * 	Binary signature handler type for XML signatures.
	 * 
	 */
	
	public static final String SB_OFFICE_BINARY_SIGNATURE_HANDLER_TYPE_XML = "urn:schemas-eldos-com:xmlsignatures";
	
	/**
	 * 	Base code for Office errors.
	 * 
	 */
	
	public static final int SB_OFFICE_ERROR_BASE = 733184;
	
	/**
	 * 	Unsupported operation for the given document format.
	 * 
	 */
	
	public static final int SB_OFFICE_ERROR_DOCUMENT_FORMAT_UNSUPPORTED_OPERATION = 733197;
	
	/**
	 * 	The specified EncryptionAlgorithm is unsupported.
	 * 
	 */
	
	public static final int SB_OFFICE_ERROR_UNSUPPORTED_ALGORITHM = 733441;
	
	/**
	 * 	The specified digest algorithm is unsupported.
	 * 
	 */
	
	public static final int SB_OFFICE_ERROR_UNSUPPORTED_DIGEST_ALGORITHM = 733442;
	
	/**
	 * 	The specified CipherMode is unsupported.
	 * 
	 */
	
	public static final int SB_OFFICE_ERROR_INVALID_CIPHER_MODE = 733443;
	
	/**
	 * 	The specified password is invalid.
	 * 
	 */
	
	public static final int SB_OFFICE_ERROR_INVALID_PASSWORD = 733444;
	
	/**
	 * 	The encrypted package stream size value is invalid.
	 * 
	 */
	
	public static final int SB_OFFICE_ERROR_INVALID_ENCRYPTED_PACKAGE_STREAM_SIZE_VALUE = 733445;
	
	/**
	 * 	The encryption header flags are invalid.
	 * 
	 */
	
	public static final int SB_OFFICE_ERROR_INVALID_ENCRYPTION_HEADER_FLAGS = 733446;
	
	/**
	 * 	The specified encryption algorithm is invalid.
	 * 
	 */
	
	public static final int SB_OFFICE_ERROR_INVALID_ENCRYPTION_ALGORITHM = 733447;
	
	/**
	 * 	The key size of the encryption algorithm is invalid.
	 * 
	 */
	
	public static final int SB_OFFICE_ERROR_INVALID_ENCRYPTION_ALGORITHM_KEY_SIZE = 733449;
	
	/**
	 * 	Reserved value. The value is incorrect.
	 * 
	 */
	
	public static final int SB_OFFICE_ERROR_INVALID_RESERVED_VALUE = 733957;
	
	/**
	 * 	 The stream object is not valid.
	 * 
	 */
	
	public static final int SB_OFFICE_ERROR_NO_STREAM_PARAMETER = 733956;
	
	/**
	 * 	The output buffer is smaller than the result size value.
	 * 
	 */
	
	public static final int SB_OFFICE_ERROR_OUTPUT_BUFFER_TOO_SMALL = 733953;
	
	/**
	 * 	The specified digital signature handler is not found.
	 * 
	 */
	
	public static final int SB_OFFICE_ERROR_INVALID_SIGNATURE_HANDLER = 733201;
	
	/**
	 * 	The salt size of a binary encryption verifier is invalid.
	 * 
	 */
	
	public static final int SB_OFFICE_ERROR_INVALID_BIN_ENCRYPTION_VERIFIER_SALT_SIZE = 733965;
	
	/**
	 * 	Cannot attach the signature handler to the opened document.
	 * 
	 */
	
	public static final int SB_OFFICE_ERROR_CANT_ATTACH_SIGNATURE = 733206;
	
	/**
	 * 	The data reading operation failed.
	 * 
	 */
	
	public static final int SB_OFFICE_ERROR_DATA_READ_FAILED = 733232;
	
	/**
	 * 	A value reading operation failed.
	 * 
	 */
	
	public static final int SB_OFFICE_ERROR_VALUE_READ_FAILED = 733954;
	
	/**
	 * 	A value writing operation failed.
	 * 
	 */
	
	public static final int SB_OFFICE_ERROR_VALUE_WRITE_FAILED = 733955;
	
	/**
	 * 	The encrypted file entry size value is invalid.
	 * 
	 */
	
	public static final int SB_OFFICE_ERROR_INVALID_FILE_ENTRY_SIZE_VALUE = 733457;
	
	/**
	 * 	The encrypted file entry is not encrypted.
	 * 
	 */
	
	public static final int SB_OFFICE_ERROR_FILE_ENTRY_NOT_ENCRYPTED = 733469;
	
	/**
	 * 	The block size is invalid.
	 * 
	 */
	
	public static final int SB_OFFICE_ERROR_INVALID_BLOCK_SIZE = 733452;
	
	/**
	 * 	The application is in an incorrect state for the method call.
	 * 
	 */
	
	public static final int SB_OFFICE_ERROR_BAD_ASYNC_STATE = 733512;
	
	/**
	 * 	The certificate could not be loaded from the asynchronous state.
	 * 
	 */
	
	public static final int SB_OFFICE_ERROR_ASYNC_STATE_CERTIFICATE_LOAD_FAILED = 733511;
	
	/**
	 * 	The asynchronous signing cannot be completed because there is no signature.
	 * 
	 */
	
	public static final int SB_OFFICE_ERROR_CANT_COMPLETE_ASYNC_SIGN_NO_SIGNATURE = 733510;
	
	/**
	 * 	The specified index is out of bounds.
	 * 
	 */
	
	public static final int SB_OFFICE_ERROR_INDEX_OUT_OF_BOUNDS = SB_OFFICE_ERROR_BASE + 3;
	
	/**
	 * 	The method is not implemented.
	 * 
	 */
	
	public static final int SB_OFFICE_ERROR_NOT_IMPLEMENTED = SB_OFFICE_ERROR_BASE + 2;
	
	/**
	 * 	An internal error occured.
	 * 
	 */
	
	public static final int SB_OFFICE_ERROR_INTERNAL_ERROR = SB_OFFICE_ERROR_BASE + 1;
	
	/**
	 * 	The document is not opened.
	 * 
	 */
	
	public static final int SB_OFFICE_ERROR_DOCUMENT_NOT_OPENED = 733195;
	
	/**
	 * 	The document is not encrypted.
	 * 
	 */
	
	public static final int SB_OFFICE_ERROR_DOCUMENT_NOT_ENCRYPTED = 733196;
	
	/**
	 * 	The security handler is already registered.
	 * 
	 */
	
	public static final int SB_OFFICE_ERROR_SECURITY_HANDLER_ALREADY_REGISTERED = 733198;
	
	/**
	 * 	The document of the specified type is not supported.
	 * 
	 */
	
	public static final int SB_OFFICE_ERROR_INVALID_DOCUMENT_TYPE = 733200;
	
	/**
	 * 	The specified encryption handler is not found.
	 * 
	 */
	
	public static final int SB_OFFICE_ERROR_INVALID_ENCRYPTION_HANDLER = 733202;
	
	/**
	 * 	The document format is invalid.
	 * 
	 */
	
	public static final int SB_OFFICE_ERROR_INVALID_DOCUMENT_FORMAT = 733199;
	
	/**
	 * 	The encryption handler cannot be changed to another encryption handler.
	 * 
	 */
	
	public static final int SB_OFFICE_ERROR_ENCRYPTION_HANDLER_CHANGE_FAILED = 733203;
	
	/**
	 * 	A calculated signature cannot be attached.
	 * 
	 */
	
	public static final int SB_OFFICE_ERROR_SIGNATURE_CALCULATED_CANT_ATTACH = 733204;
	
	/**
	 * 	The signature handler is not attached to the current document.
	 * 
	 */
	
	public static final int SB_OFFICE_ERROR_SIGNATURE_HANDLER_NOT_ATTACHED = 733205;
	
	/**
	 * 	A calculated signature cannot be detached.
	 * 
	 */
	
	public static final int SB_OFFICE_ERROR_SIGNATURE_CALCULATED_CANT_DETACH = 733207;
	
	/**
	 * 	The encryption stream is invalid.
	 * 
	 */
	
	public static final int SB_OFFICE_ERROR_INVALID_ENCRYPTION_STREAM = 733209;
	
	/**
	 * 	The UserEditAtom record is invalid.
	 * 
	 */
	
	public static final int SB_OFFICE_ERROR_INVALID_USER_EDIT_ATOM = 733210;
	
	/**
	 * 	The PersistDirectoryAtom record is invalid.
	 * 
	 */
	
	public static final int SB_OFFICE_ERROR_INVALID_PERSIST_DIRECTORY_ATOM = 733211;
	
	/**
	 * 	The EncryptedPackage stream entry was not found.
	 * 
	 */
	
	public static final int SB_OFFICE_ERROR_ENCRYPTED_PACKAGE_ENTRY_NOT_FOUND = 733212;
	
	/**
	 * 	The encryption handler cannot encrypt the document.
	 * 
	 */
	
	public static final int SB_OFFICE_ERROR_ENCRYPTION_HANDLER_CANT_ENCRYPT_DOCUMENT = 733213;
	
	/**
	 * 	The Workbook stream of Excel spreadsheet is empty or contains invalid data.
	 * 
	 */
	
	public static final int SB_OFFICE_ERROR_WORKBOOK_BOF_RECORD_NOT_FOUND = 733214;
	
	/**
	 * 	Cannot encrypt an opened, encrypted document.
	 * 
	 */
	
	public static final int SB_OFFICE_ERROR_ENCRYPTION_FAILED_DOCUMENT_ENCRYPTED = 733215;
	
	/**
	 * 	Cannot encrypt an opened, signed document.
	 * 
	 */
	
	public static final int SB_OFFICE_ERROR_ENCRYPTION_FAILED_DOCUMENT_SIGNED = 733216;
	
	/**
	 * 	The drawing stream of a Word, PowerPoint or Excel document contains an invalid file block entry.
	 * 
	 */
	
	public static final int SB_OFFICE_ERROR_INVALID_ART_BSTORE_CONTAINER_FILE_BLOCK = 733217;
	
	/**
	 * 	The drawing stream of a Word, PowerPoint or Excel document contains an unsupported file block entry.
	 * 
	 */
	
	public static final int SB_OFFICE_ERROR_UNSUPPORTED_ART_BSTORE_CONTAINER_FILE_BLOCK = 733218;
	
	/**
	 * 	The Version stream entry of the data spaces was not found.
	 * 
	 */
	
	public static final int SB_OFFICE_ERROR_DATA_SPACES_VERSION_ENTRY_NOT_FOUND = 733219;
	
	/**
	 * 	The DataSpaceMap stream entry was not found.
	 * 
	 */
	
	public static final int SB_OFFICE_ERROR_DATA_SPACE_MAP_ENTRY_NOT_FOUND = 733220;
	
	/**
	 * 	The DataSpaceInfo storage entry was not found.
	 * 
	 */
	
	public static final int SB_OFFICE_ERROR_DATA_SPACE_INFO_ENTRY_NOT_FOUND = 733221;
	
	/**
	 * 	 The TransformInfo storage entry was not found.
	 * 
	 */
	
	public static final int SB_OFFICE_ERROR_DATA_SPACES_TRANSFORM_INFO_ENTRY_NOT_FOUND = 733222;
	
	/**
	 * 	The StrongEncryptionDataSpace stream entry was not found.
	 * 
	 */
	
	public static final int SB_OFFICE_ERROR_STRONG_ENCRYPTION_DATA_SPACE_ENTRY_NOT_FOUND = 733223;
	
	/**
	 * 	The StrongEncryptionTransform directory entry was not found in the TransformInfo storage.
	 * 
	 */
	
	public static final int SB_OFFICE_ERROR_DATA_SPACES_STRONG_ENCRYPTION_TRANSFORM_NOT_FOUND = 733224;
	
	/**
	 * 	The primary stream of the StrongEncryptionTransform storage was not found.
	 * 
	 */
	
	public static final int SB_OFFICE_ERROR_DATA_SPACES_STRONG_ENCRYPTION_TRANSFORM_PRIMARY_NOT_FOUND = 733225;
	
	/**
	 * 	The data space definition contains an incorrect TransformReference entry.
	 * 
	 */
	
	public static final int SB_OFFICE_ERROR_INVALID_DATA_SPACE_DEFINITION_TRANSFORM_REFERENCE_ENTRY = 733226;
	
	/**
	 * 	The TransformInfo storage contains an invalid transform header.
	 * 
	 */
	
	public static final int SB_OFFICE_ERROR_INVALID_TRANSFORM_INFO_HEADER = 733227;
	
	/**
	 * 	The EncryptionInfo stream was not found.
	 * 
	 */
	
	public static final int SB_OFFICE_ERROR_ENCRYPTION_INFO_ENTRY_NOT_FOUND = 733228;
	
	/**
	 * 	The CurrentUser stream size is invalid.
	 * 
	 */
	
	public static final int SB_OFFICE_ERROR_INVALID_CURRENT_USER_STREAM_SIZE = 733229;
	
	/**
	 * 	The package signature is corrupted.
	 * 
	 */
	
	public static final int SB_OFFICE_ERROR_CORRUPTED_PACKAGE_SIGNATURE = 733230;
	
	/**
	 * 	The origin part is not found.
	 * 
	 */
	
	public static final int SB_OFFICE_ERROR_ORIGIN_PART_NOT_FOUND = 733231;
	
	/**
	 * 	The FixedDocument part is not found.
	 * 
	 */
	
	public static final int SB_OFFICE_ERROR_FIXED_DOCUMENT_PART_NOT_FOUND = 733233;
	
	/**
	 * 	The FixedDocumentSequence part is not found.
	 * 
	 */
	
	public static final int SB_OFFICE_ERROR_FIXED_DOCUMENT_SEQUENCE_PART_NOT_FOUND = 733234;
	
	/**
	 * 	The signature definition part is invalid.
	 * 
	 */
	
	public static final int SB_OFFICE_ERROR_INVALID_SIGNATURE_DEFINITION_PART = 733235;
	
	/**
	 * 	No signature definition is found.
	 * 
	 */
	
	public static final int SB_OFFICE_ERROR_NO_SIGNATURE_DEFINITION = 733236;
	
	/**
	 * 	An invalid parameter value was found.
	 * 
	 */
	
	public static final int SB_OFFICE_ERROR_INVALID_PARAM_VALUE = 733237;
	
	/**
	 * 	The office document part is not found.
	 * 
	 */
	
	public static final int SB_OFFICE_ERROR_NO_OFFICE_DOCUMENT_PART = 733238;
	
	/**
	 * 	The properties of a signed spreadsheet cannot be calculated.
	 * 
	 */
	
	public static final int SB_OFFICE_ERROR_CALC_PROPS_FAILED_SIGNED_SPREADSHEET = 733239;
	
	/**
	 * 	The package manifest element contains an invalid transform.
	 * 
	 */
	
	public static final int SB_OFFICE_ERROR_INVALID_TRANSFORM_IN_PACKAGE_MANIFEST_ELEMENT = 733480;
	
	/**
	 * 	A shared workbook cannot be signed.
	 * 
	 */
	
	public static final int SB_OFFICE_ERROR_SHARED_WORKBOOK_CANT_SIGN = 733208;
	
	/**
	 * 	The package part is not found.
	 * 
	 */
	
	public static final int SB_OFFICE_ERROR_PACKAGE_PART_NOT_FOUND = 733488;
	
	/**
	 * 	The signed part is not attached to a package part.
	 * 
	 */
	
	public static final int SB_OFFICE_ERROR_SIGNED_PART_NOT_ATTACHED = 733487;
	
	/**
	 * 	The encryption handler properties cannot be modified.
	 * 
	 */
	
	public static final int SB_OFFICE_ERROR_CANT_MODIFY_ENCRYPTION_HANDLER_PROPERTIES = 733463;
	
	/**
	 * 	A signature handler property cannot be modified.
	 * 
	 */
	
	public static final int SB_OFFICE_ERROR_CANT_MODIFY_SIGNATURE_PROPERTIES = 733464;
	
	/**
	 * 	Key encryptors cannot be modified.
	 * 
	 */
	
	public static final int SB_OFFICE_ERROR_CANT_MODIFY_KEY_ENCRYPTORS = 733465;
	
	/**
	 * 	The specified password is too short.
	 * 
	 */
	
	public static final int SB_OFFICE_ERROR_PASSWORD_TOO_SHORT = 733466;
	
	/**
	 * 	The specified password is too long.
	 * 
	 */
	
	public static final int SB_OFFICE_ERROR_PASSWORD_TOO_LONG = 733467;
	
	/**
	 * 	The document data integrity check failed.
	 * 
	 */
	
	public static final int SB_OFFICE_ERROR_DATA_INTEGRITY_ERROR = 733468;
	
	/**
	 * 	The AutoIncrement parameter value is unsupported.
	 * 
	 */
	
	public static final int SB_OFFICE_ERROR_UNSUPPORTED_AUTO_INCREMENT_PARAMETER_VALUE = 733470;
	
	/**
	 * 	Signing a protected document is unsupported.
	 * 
	 */
	
	public static final int SB_OFFICE_ERROR_PROTECTED_DOCUMENT_SIGN_UNSUPPORTED = 733474;
	
	/**
	 * 	A signature that is not calculated cannot be validated.
	 * 
	 */
	
	public static final int SB_OFFICE_ERROR_SIGNATURE_NOT_CALCULATED_CANT_VALIDATE = 733475;
	
	/**
	 * 	There is nothing to sign.
	 * 
	 */
	
	public static final int SB_OFFICE_ERROR_NOTHING_TO_SIGN = 733476;
	
	/**
	 * 	The package object element is invalid.
	 * 
	 */
	
	public static final int SB_OFFICE_ERROR_INVALID_PACKAGE_OBJECT_ELEMENT = 733478;
	
	/**
	 * 	The content type of the package part is invalid.
	 * 
	 */
	
	public static final int SB_OFFICE_ERROR_INVALID_PACKAGE_PART_CONTENT_TYPE = 733479;
	
	/**
	 * 	The package part does not exist.
	 * 
	 */
	
	public static final int SB_OFFICE_ERROR_NO_PACKAGE_PART = 733483;
	
	/**
	 * 	There are no relationships.
	 * 
	 */
	
	public static final int SB_OFFICE_ERROR_NO_RELATIONSHIPS = 733484;
	
	/**
	 * 	There is no signed part.
	 * 
	 */
	
	public static final int SB_OFFICE_ERROR_NO_SIGNED_PART = 733485;
	
	/**
	 * 	There is no signed entry.
	 * 
	 */
	
	public static final int SB_OFFICE_ERROR_NO_SIGNED_ENTRY = 733486;
	
	/**
	 * 	Changes cannot be made on the signed package part.
	 * 
	 */
	
	public static final int SB_OFFICE_ERROR_SIGNED_PART_EXISTS = 733493;
	
	/**
	 * 	Changes cannot be made on the signed package relationships.
	 * 
	 */
	
	public static final int SB_OFFICE_ERROR_SIGNED_RELATIONSHIP_PART_EXISTS = 733492;
	
	/**
	 * 	The package part or one of its relationships has been already added to the signature item list.
	 * 
	 */
	
	public static final int SB_OFFICE_ERROR_SIGNED_ENTRY_EXISTS = 733494;
	
	/**
	 * 	The signed parts cannot be modified.
	 * 
	 */
	
	public static final int SB_OFFICE_ERROR_CANT_MODIFY_SIGNED_PARTS = 733490;
	
	/**
	 * 	The signed entries cannot be modified.
	 * 
	 */
	
	public static final int SB_OFFICE_ERROR_CANT_MODIFY_SIGNED_ENTRIES = 733491;
	
	/**
	 * 	A calculated signature cannot be signed again.
	 * 
	 */
	
	public static final int SB_OFFICE_ERROR_SIGNATURE_CALCULATED_CANT_SIGN = 733473;
	
	/**
	 * 	A digital certificate cannot be embedded into a calculated signature.
	 * 
	 */
	
	public static final int SB_OFFICE_ERROR_SIGNATURE_CALCULATED_CANT_EMBED_CERTIFICATE = 733495;
	
	/**
	 * 	The package object element is not found.
	 * 
	 */
	
	public static final int SB_OFFICE_ERROR_PACKAGE_OBJECT_ELEMENT_NOT_FOUND = 733477;
	
	/**
	 * 	The key data is not found.
	 * 
	 */
	
	public static final int SB_OFFICE_ERROR_NO_KEY_DATA = 733472;
	
	/**
	 * 	The certificate is not found.
	 * 
	 */
	
	public static final int SB_OFFICE_ERROR_NO_CERTIFICATE = 733471;
	
	/**
	 * 	The specified canonicalization method is not supported.
	 * 
	 */
	
	public static final int SB_OFFICE_ERROR_UNSUPPORTED_CANONICALIZATION_METHOD = 733482;
	
	/**
	 * 	The package entry is not found.
	 * 
	 */
	
	public static final int SB_OFFICE_ERROR_PACKAGE_ENTRY_NOT_FOUND = 733489;
	
	/**
	 * 	There is insufficient data.
	 * 
	 */
	
	public static final int SB_OFFICE_ERROR_INSUFFICIENT_DATA = 733460;
	
	/**
	 * 	The specified HashAlgorithm is invalid.
	 * 
	 */
	
	public static final int SB_OFFICE_ERROR_INVALID_DIGEST_ALGORITHM = 733448;
	
	/**
	 * 	The HMAC key size is invalid.
	 * 
	 */
	
	public static final int SB_OFFICE_ERROR_INVALID_HMAC_KEY_SIZE = 733455;
	
	/**
	 * 	The spin count is invalid.
	 * 
	 */
	
	public static final int SB_OFFICE_ERROR_INVALID_SPIN_COUNT = 733454;
	
	/**
	 * 	The salt size is invalid.
	 * 
	 */
	
	public static final int SB_OFFICE_ERROR_INVALID_SALT_SIZE = 733451;
	
	/**
	 * 	The hash size is invalid.
	 * 
	 */
	
	public static final int SB_OFFICE_ERROR_INVALID_HASH_SIZE = 733453;
	
	/**
	 * 	The key length is invalid.
	 * 
	 */
	
	public static final int SB_OFFICE_ERROR_INVALID_KEY_LENGTH = 733459;
	
	/**
	 * 	The length of the encryption header is invalid.
	 * 
	 */
	
	public static final int SB_OFFICE_ERROR_INVALID_ENCRYPTION_HEADER_LENGTH = 733964;
	
	/**
	 * 	The verifier hash size is invalid.
	 * 
	 */
	
	public static final int SB_OFFICE_ERROR_INVALID_VERIFIER_HASH_SIZE = 733458;
	
	/**
	 * 	Reading the encrypted package data size failed.
	 * 
	 */
	
	public static final int SB_OFFICE_ERROR_ENCRYPTED_PACKAGE_DATA_SIZE_READ_FAILED = 733461;
	
	/**
	 * 	Writing the encrypted package data size failed.
	 * 
	 */
	
	public static final int SB_OFFICE_ERROR_ENCRYPTED_PACKAGE_DATA_SIZE_WRITE_FAILED = 733462;
	
	/**
	 * 	The checksum is invalid.
	 * 
	 */
	
	public static final int SB_OFFICE_ERROR_INVALID_CHECKSUM = 733456;
	
	/**
	 * 	The record size is invalid.
	 * 
	 */
	
	public static final int SB_OFFICE_ERROR_INVALID_RECORD_SIZE = 733976;
	
	/**
	 * 	The extra size of the encryption header is invalid.
	 * 
	 */
	
	public static final int SB_OFFICE_ERROR_INVALID_ENCRYPTION_HEADER_SIZE_EXTRA = 733963;
	
	/**
	 * 	The data spaces reader version is invalid.
	 * 
	 */
	
	public static final int SB_OFFICE_ERROR_INVALID_DATA_SPACES_READER_VERSION = 733959;
	
	/**
	 * 	The identifier of the data spaces feature is invalid.
	 * 
	 */
	
	public static final int SB_OFFICE_ERROR_INVALID_DATA_SPACES_FEATURE_IDENTIFIER = 733958;
	
	/**
	 * 	The header length of the data space map is invalid.
	 * 
	 */
	
	public static final int SB_OFFICE_ERROR_INVALID_DATA_SPACE_MAP_HEADER_LENGTH = 733960;
	
	/**
	 * 	The entry length of the data space map is invalid.
	 * 
	 */
	
	public static final int SB_OFFICE_ERROR_INVALID_DATA_SPACE_MAP_ENTRY_LENGTH = 733961;
	
	/**
	 * 	The header length of the data space definition is invalid.
	 * 
	 */
	
	public static final int SB_OFFICE_ERROR_INVALID_DATA_SPACE_DEFINITION_HEADER_LENGTH = 733962;
	
	/**
	 * 	The salt size of an encryption verifier is invalid.
	 * 
	 */
	
	public static final int SB_OFFICE_ERROR_INVALID_ENCRYPTION_VERIFIER_SALT_SIZE = 733450;
	
	/**
	 * 	A version of certificates store is not supported.
	 * 
	 */
	
	public static final int SB_OFFICE_ERROR_INVALID_CERTIFICATE_INFO_VERSION = 733968;
	
	/**
	 * 	The signer name length in the certificate info is invalid.
	 * 
	 */
	
	public static final int SB_OFFICE_ERROR_INVALID_CERTIFICATE_INFO_SIGNER_NAME_LENGTH = 733969;
	
	/**
	 * 	The issuer name length in the certificate info is invalid.
	 * 
	 */
	
	public static final int SB_OFFICE_ERROR_INVALID_CERTIFICATE_INFO_ISSUER_NAME_LENGTH = 733970;
	
	/**
	 * 	The certificate info size is invalid.
	 * 
	 */
	
	public static final int SB_OFFICE_ERROR_INVALID_CERTIFICATE_INFO_SIZE = 733967;
	
	/**
	 * 	A version of a certificates store is not supported.
	 * 
	 */
	
	public static final int SB_OFFICE_ERROR_INVALID_DOC_SIG_SERIALIZED_CERT_STORE_VERSION = 733971;
	
	/**
	 * 	The file type of a serialized certificates store is invalid.
	 * 
	 */
	
	public static final int SB_OFFICE_ERROR_INVALID_DOC_SIG_SERIALIZED_CERT_STORE_FILE_TYPE = 733972;
	
	/**
	 * 	The intermediate certificates store size is invalid.
	 * 
	 */
	
	public static final int SB_OFFICE_ERROR_INVALID_INTERMEDIATE_CERTIFICATES_STORE_SIZE = 733973;
	
	/**
	 * 	The end element marker entry is invalid.
	 * 
	 */
	
	public static final int SB_OFFICE_ERROR_INVALID_END_ELEMENT_MARKER_ENTRY = 733974;
	
	/**
	 * 	The persist directory entry is invalid.
	 * 
	 */
	
	public static final int SB_OFFICE_ERROR_INVALID_PERSIST_DIRECTORY_ENTRY = 733975;
	
	/**
	 * 	The encrypted stream name length is invalid.
	 * 
	 */
	
	public static final int SB_OFFICE_ERROR_INVALID_ENCRYPTED_STREAM_NAME_LENGTH = 733966;
	
	/**
	 * 	Base code for binary format errors.
	 * 
	 */
	
	public static final int SB_OFFICE_ERROR_BINARY_CORE_BASE = 733952;
	
	/**
	 * 	The logical item suffix name is invalid.
	 * 
	 */
	
	public static final int SB_OFFICE_ERROR_INVALID_LOGICAL_ITEM_SUFFIX_NAME = 734209;
	
	/**
	 * 	The XML element is invalid.
	 * 
	 */
	
	public static final int SB_OFFICE_ERROR_INVALID_XML_ELEMENT = 734210;
	
	/**
	 * 	No XML element parameter is specified.
	 * 
	 */
	
	public static final int SB_OFFICE_ERROR_NO_XML_ELEMENT_PARAMETER = 734211;
	
	/**
	 * 	No XML document parameter is specified.
	 * 
	 */
	
	public static final int SB_OFFICE_ERROR_NO_XML_DOCUMENT_PARAMETER = 734212;
	
	/**
	 * 	The key encryptor XML element is invalid.
	 * 
	 */
	
	public static final int SB_OFFICE_ERROR_INVALID_KEY_ENCRYPTOR_XML_ELEMENT = 734213;
	
	/**
	 * 	A required element of the SignatureInfoV1 structure is missing.
	 * 
	 */
	
	public static final int SB_OFFICE_ERROR_SIGNATURE_INFO_V1_NO_REQUIRED_ELEMENT = 734214;
	
	/**
	 * 	A negative integer value was found.
	 * 
	 */
	
	public static final int SB_OFFICE_ERROR_NEGATIVE_INTEGER = 734215;
	
	/**
	 * 	The version string is too long.
	 * 
	 */
	
	public static final int SB_OFFICE_ERROR_VERSION_STRING_TOO_LONG = 734216;
	
	/**
	 * 	The signature comments string is too long.
	 * 
	 */
	
	public static final int SB_OFFICE_ERROR_SIGNATURE_COMMENTS_STRING_TOO_LONG = 734217;
	
	/**
	 * 	The signature provider URL string is too long.
	 * 
	 */
	
	public static final int SB_OFFICE_ERROR_SIGNATURE_PROVIDER_URL_STRING_TOO_LONG = 734218;
	
	/**
	 * 	The signature text string is too long.
	 * 
	 */
	
	public static final int SB_OFFICE_ERROR_SIGNATURE_TEXT_STRING_TOO_LONG = 734219;
	
	/**
	 * 	Base code for XML format errors.
	 * 
	 */
	
	public static final int SB_OFFICE_ERROR_XML_CORE_BASE = 734208;
	
	/**
	 * 	Base code for security errors.
	 * 
	 */
	
	public static final int SB_OFFICE_ERROR_SECURITY_BASE = 733440;
	
	/**
	 * 	Base code for package errors.
	 * 
	 */
	
	public static final int SB_OFFICE_ERROR_PACKAGE_BASE = 733696;
	
	/**
	 * 	The same part already exists.
	 * 
	 */
	
	public static final int SB_OFFICE_ERROR_PART_CREATE_FAILED_EXISTS = 733697;
	
	/**
	 * 	A part cannot be created in read-only mode.
	 * 
	 */
	
	public static final int SB_OFFICE_ERROR_PART_CREATE_FAILED_READONLY = 733698;
	
	/**
	 * 	A part cannot be deleted in read-only mode.
	 * 
	 */
	
	public static final int SB_OFFICE_ERROR_PART_DELETE_FAILED_READONLY = 733699;
	
	/**
	 * 	A part stream cannot be created in read-only mode.
	 * 
	 */
	
	public static final int SB_OFFICE_ERROR_PART_STREAM_CREATE_FAILED_READONLY = 733700;
	
	/**
	 * 	A part stream cannot be deleted in read-only mode.
	 * 
	 */
	
	public static final int SB_OFFICE_ERROR_PART_STREAM_DELETE_FAILED_READONLY = 733701;
	
	/**
	 * 	The package directory does not exist.
	 * 
	 */
	
	public static final int SB_OFFICE_ERROR_PACKAGE_DIRECTORY_NOT_EXISTS = 733702;
	
	/**
	 * 	The content types stream is not found.
	 * 
	 */
	
	public static final int SB_OFFICE_ERROR_CONTENT_TYPES_STREAM_NOT_FOUND = 733703;
	
	/**
	 * 	The manifest stream is not found.
	 * 
	 */
	
	public static final int SB_OFFICE_ERROR_MANIFEST_STREAM_NOT_FOUND = 733704;
	
	/**
	 * 	The MIME type stream is not found.
	 * 
	 */
	
	public static final int SB_OFFICE_ERROR_MIMETYPE_STREAM_NOT_FOUND = 733705;
	
	/**
	 * 	A stream cannot be opened for writing.
	 * 
	 */
	
	public static final int SB_OFFICE_ERROR_STREAM_OPEN_FOR_WRITING_FAILED = 733706;
	
	/**
	 * 	The same stream already exists.
	 * 
	 */
	
	public static final int SB_OFFICE_ERROR_STREAM_EXISTS = 733707;
	
	/**
	 * 	The same part already exists.
	 * 
	 */
	
	public static final int SB_OFFICE_ERROR_DUPLICATE_PART = 733708;
	
	/**
	 * 	An interleaved part stream cannot be received.
	 * 
	 */
	
	public static final int SB_OFFICE_ERROR_INTERLEAVED_PART_STREAM_GET_FAILED = 733709;
}
