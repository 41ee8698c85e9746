/*
 * Holds the shared constants of the cloud data-storage layer: message texts and format templates,
 * metadata key names, digest-location codes, byte-array identifiers and the numeric cloud error
 * codes. It also holds lazily created shared instances of three handler factories. When the class
 * loads, the static block runs internalInitialize once, which fills the twelve identifier objects
 * in place and sets the digest-location codes. internalFinalize sets those same identifiers back
 * to null. Each factory accessor builds its factory on the first call while holding the SBUtils
 * global lock, then returns that same instance to every later caller.
 */
package obnorix.Cloud;

import org.freepascal.rtl.AnsistringClass;

import obnorix.Base.SBUtils;
import obnorix.Base.TByteArrayConst;

/** @exclude */
public final class SBDataStorage {

	/**
	 * OR-ed with ERROR_FACILITY_CLOUD to form SB_CLOUD_ERROR_BASE: 0x01F000 | 0x0800 = 0x01F800,
	 * which is 129024.
	 */
	public static final short ERROR_CLOUD_ERROR_FLAG = 0x0800;

	public static final int ERROR_FACILITY_CLOUD = 0x01F000;

	public static final String SAttemptToAccessMetadataFilesInEmbMDMode = 
            "Attempt to access metadata files in embedded metadata mode";
	public static        final String SB_CONTENTLENGTH_MD_NAME = "eldoscontentlength";
	public static        final String SB_DEFSECHANDLER_MD_NAME = "eldosdefsecinfo";

	/**
	 * The three digest-location codes start at 0 and get their real values only in
	 * internalInitialize. They must stay declared above the static block: a field initializer
	 * placed after the block would reset the value to 0 once internalInitialize has run.
	 */
	static        byte SB_DIGEST_LOCATION_APPENDED_TO_DATA = 0;
	static        byte SB_DIGEST_LOCATION_EMBEDDED_TO_DATA = 0;
	static        byte SB_DIGEST_LOCATION_LOCAL = 0;
	static final String SBadAuthInfo = "Bad data authentication info";
	static final String SBadBlockSize = "Bad block size";
	static final String SBadContentType = "Bad content type";
	static final String SBadEnvelopedData = "Bad enveloped data";
	static final String SBadKeyInfo = "Bad key info record";
	static final String SBadKeyMaterial = "Bad key material";
	/**
	 * Names ending in Int carry one %d placeholder and names ending in Str carry one %s
	 * placeholder. Each must be formatted with a single matching argument before it is shown.
	 */
	static final String SBadSecurityInfoInt = "Bad security info, error %d";
	static final String SBadSecurityInfo = "Bad security info";
	static final String SBadUserDataChecksum = "Bad user data checksum";
	static final String SCannotCopyProtectedObjectToUnprotected = 
            "Cannot copy protected object to unprotected";
	static final String SCannotCopyUnprotectedObjectToProtected = 
            "Cannot copy unprotected object to protected";
	public static final String SCantCopyDeletedObject = "Cannot copy a deleted object";
	public static final String SCantDeleteDeletedObject = "Cannot delete a deleted object";
	static final String SDataAuthenticationFailed = "Data authentication failed";
	static final String SDecryptionErrorInt = "Decryption error (%d)";
	static final String SEncodingHandlerAlreadyRegisteredStr = 
            "The encoding handler (%s) already registered";
	static final String SEncodingHandlerNotFoundStr = "The encoding handler (%s) not found";
	static final String SEncryptionErrorInt = "Encryption error (%d)";
	static final String SEncryptionKeyNotAvailable = "Encryption key is not available";
	static final String SExtAuthNotSupportedByHandler = 
            "Extended authentication information is not supported by the selected encoding handler";
	static final String SFailedToCreateSecurityHandler =
                "Failed to create security handler of the needed type";
	static final String SFailedToExtractKeyMaterial = "Failed to extract key material";
	public static final String SFileNotShared = "File is not shared";
	public static final String SFolderNotShared = "Folder is not shared";
	static final String SHandlerAlreadyRegisteredStr = "The handler (%s) already registered";
	static final String SHandlerNotFoundStr = "The handler (%s) not found";
	static final String SIncompatibleDestinationSecurityHandler = 
            "Incompatible destination security handler or its configuration";
	static final String SInternalError = "Internal error";
	public static final String SInvalidAccountInfo = "Invalid account info object";
	public static final String SInvalidJsonResponse = "Invalid JSON response";
	public static final String SInvalidObjectID = "Invalid object identifier";
	public static final String SInvalidObjectKind = "Invalid object kind";
	static final String SKeyEncryptionAlgorithmNotSet = "Key encryption algorithm is not set";
	static final String SMetadataDigestMismatch = "Metadata digest mismatch";
	static final String SNoEncryptionCertificatesFound = "No encryption certificates found";
	static final String SNoEncryptionKeyMaterialFound = "No encryption key material found";
	static final String SNoSigningCertificate = "No signing-capable certificate found";
	static final String SObjectDoesNotExist = "Object does not exist";
	static final String SObjectIsStoredInUnencryptedForm = 
            "Object is stored in unencrypted form";
	static final String SOffsetShouldBeAMultipleOfBlockSize = 
            "Offset should be a multiple of block size";
	public static final String SOperationTimeout = "Operation timeout";
	static final String SOperationUnsupportedInExtMDMode = 
            "Operation is unsupported in external metadata mode";
	static final String SPerBlockAccessUnsupported = 
            "Per block access is not supported in this mode";
	static final String SRandomAccessNotSupported = 
            "Random access to encoded objects is not supported";
	/**
	 * Also a %d template, though its name has no Int suffix.
	 */
	static final String SSignatureValidationFailed = "Signature validation failed (%d)";
	static final String SSizeShouldBeAMultipleOfBlockSize = 
            "Size should be a multiple of block size";
	static final String SStreamObjectIsBad = "Stream object is bad";
	static final String SUnsupportedAuthInfoType = "Unsupported auth info type";
	static final String SUnsupportedDataEncryptionAlgorithm = "Unsupported data encryption algorithm";
	static final String SUnsupportedHMACAlgorithm = "Unsupported HMAC algorithm";
	static final String SUnsupportedKeyEncryptionAlgorithm = "Unsupported key encryption algorithm";
	public static final String SUnsupportedObjectType = "Unsupported object type";
	static final String SUnsupportedOperation = "Unsupported operation";
	static final String SUnsupportedSecurityHandlerType = "Unsupported security handler type";
	public static final String SWrongObjectType = "Wrong object type";

	/**
	 * Each identifier starts as an empty TByteArrayConst object, and internalInitialize later
	 * copies content into it. These objects must already exist when the static block runs, because
	 * that method copies into them rather than assigning new objects.
	 */
	static TByteArrayConst SB_OID_ELDOS_AUTHINFO = new TByteArrayConst();
	static TByteArrayConst SB_OID_ELDOS_AUTHINFO_BASIC = new TByteArrayConst();
	static TByteArrayConst SB_OID_ELDOS_AUTHINFO_EXTENDED = new TByteArrayConst();
	static TByteArrayConst SB_OID_ELDOS_AUTHINFO_NONE = new TByteArrayConst();
	static TByteArrayConst SB_OID_ELDOS_DATAINFO = new TByteArrayConst();
	static TByteArrayConst SB_OID_ELDOS_ENCINFO = new TByteArrayConst();
	static TByteArrayConst SB_OID_ELDOS_SECINFO = new TByteArrayConst();
	static TByteArrayConst SB_OID_ELDOS_SECINFO_DEFAULT = new TByteArrayConst();
	static TByteArrayConst SB_OID_ELDOS_TRAILER = new TByteArrayConst();
	static TByteArrayConst SB_OID_ELDOS_TRAILER_PROPERTY = new TByteArrayConst();
	static TByteArrayConst SB_OID_ELDOS_TRAILER_PROPERTY_DATA_HASH = new TByteArrayConst();
	static TByteArrayConst SB_OID_ELDOS_TRAILER_PROPERTY_METADATA_HASH = new TByteArrayConst();

	/**
	 * Starts at 0 and goes up by one on each tickCounter call.
	 */
	static long G_TickCounter = 0;

	/**
	 * 0x18 is 24 in decimal.
	 */
	static int tickCounterMaxCount = 0x18;

	// Factories
	static TElDSKeyProtectionHandlersFactory G_KeyProtectionHandlersFactory = null;
	/**
	 * Each factory field is null until its accessor first runs. Each accessor assigns its field at
	 * most once, and only while holding the global lock.
	 */
	static TElDataStorageSecurityHandlersFactory G_DataStorageSecurityHandlersFactory = null;
	static TElDataStorageEncodingHandlersFactory G_DataStorageEncodingHandlersFactory = null;

	static {
		// Java runs static initializers in textual order, so this block runs after the identifier
		// objects and the zeroed digest-location fields above it exist. No later initializer
		// overwrites what it sets.
		internalInitialize();
	}

	/**
	 * Double-checked lazy creation. The outer null test skips the lock once the factory exists.
	 * The inner test, made while holding the lock, stops two callers that both saw null from each
	 * creating and registering a factory. Unlike the other two accessors, this one is
	 * package-private.
	 */
	static final TElDSKeyProtectionHandlersFactory keyProtectionHandlersFactory() {
		if (G_KeyProtectionHandlersFactory == null) {
			SBUtils.acquireGlobalLock();
			try {
				if (G_KeyProtectionHandlersFactory == null) {
					G_KeyProtectionHandlersFactory = new TElDSKeyProtectionHandlersFactory();
					// Runs once per factory, because only a caller that still finds null while
					// holding the lock gets here.
					SBUtils.registerGlobalObject(G_KeyProtectionHandlersFactory);
				}
			}
			finally {
				// Released in finally, so an exception from the constructor or from registration
				// does not leave the global lock held for every later caller.
				SBUtils.releaseGlobalLock();
			}
		}
		return G_KeyProtectionHandlersFactory ;
	}

	/**
	 * Same double-checked pattern as keyProtectionHandlersFactory, here for the security handler
	 * factory; every caller gets the one shared instance.
	 */
	public static final TElDataStorageSecurityHandlersFactory dataStorageSecurityHandlersFactory() {
		if (G_DataStorageSecurityHandlersFactory == null) {
			SBUtils.acquireGlobalLock();
			try {
				if (G_DataStorageSecurityHandlersFactory == null) {
					G_DataStorageSecurityHandlersFactory = new TElDataStorageSecurityHandlersFactory();
					SBUtils.registerGlobalObject(G_DataStorageSecurityHandlersFactory);
				}
			}
			finally {
				SBUtils.releaseGlobalLock();
			}
		}
		return G_DataStorageSecurityHandlersFactory;
	}

	/**
	 * Same double-checked pattern again, here for the encoding handler factory; it registers the
	 * new factory globally exactly once.
	 */
	public static final TElDataStorageEncodingHandlersFactory dataStorageEncodingHandlersFactory() {
		if (G_DataStorageEncodingHandlersFactory == null) {
			SBUtils.acquireGlobalLock();
			try {
				if (G_DataStorageEncodingHandlersFactory == null) {
					G_DataStorageEncodingHandlersFactory = new TElDataStorageEncodingHandlersFactory();
					SBUtils.registerGlobalObject(G_DataStorageEncodingHandlersFactory);
				}
			}
			finally {
				SBUtils.releaseGlobalLock();
			}
		}
		return G_DataStorageEncodingHandlersFactory;
	}
	
	/**
	 * Builds each identifier with SBUtils.createByteArrayConst and TByteArrayConst.assign, then
	 * deep-copies the result into the existing static object. The field itself is never
	 * reassigned, so it keeps pointing at the same object.
	 */
	static final void internalInitialize() {
		TByteArrayConst.assign(SBUtils.createByteArrayConst(AnsistringClass.CreateFromLiteralStringBytes("", (short) 0))).fpcDeepCopy(SB_OID_ELDOS_AUTHINFO);
		TByteArrayConst.assign(SBUtils.createByteArrayConst(AnsistringClass.CreateFromLiteralStringBytes("", (short) 0))).fpcDeepCopy(SB_OID_ELDOS_AUTHINFO_NONE);
		TByteArrayConst.assign(SBUtils.createByteArrayConst(AnsistringClass.CreateFromLiteralStringBytes("", (short) 0))).fpcDeepCopy(SB_OID_ELDOS_AUTHINFO_BASIC);
		TByteArrayConst.assign(SBUtils.createByteArrayConst(AnsistringClass.CreateFromLiteralStringBytes("", (short) 0))).fpcDeepCopy(SB_OID_ELDOS_AUTHINFO_EXTENDED);
		TByteArrayConst.assign(SBUtils.createByteArrayConst(AnsistringClass.CreateFromLiteralStringBytes("", (short) 0))).fpcDeepCopy(SB_OID_ELDOS_SECINFO);
		TByteArrayConst.assign(SBUtils.createByteArrayConst(AnsistringClass.CreateFromLiteralStringBytes("", (short) 0))).fpcDeepCopy(SB_OID_ELDOS_SECINFO_DEFAULT);
		
		// After these assignments the local, appended and embedded locations are 1, 2 and 3. Each
		// differs from the 0 the fields held before initialization.
		SB_DIGEST_LOCATION_LOCAL = 1;
		SB_DIGEST_LOCATION_APPENDED_TO_DATA = 2;
		SB_DIGEST_LOCATION_EMBEDDED_TO_DATA = 3;
		
		TByteArrayConst.assign(SBUtils.createByteArrayConst(AnsistringClass.CreateFromLiteralStringBytes("", (short) 0))).fpcDeepCopy(SB_OID_ELDOS_ENCINFO);
		TByteArrayConst.assign(SBUtils.createByteArrayConst(AnsistringClass.CreateFromLiteralStringBytes("", (short) 0))).fpcDeepCopy(SB_OID_ELDOS_DATAINFO);
		
		TByteArrayConst.assign(SBUtils.createByteArrayConst(AnsistringClass.CreateFromLiteralStringBytes("", (short) 0))).fpcDeepCopy(SB_OID_ELDOS_TRAILER);
		TByteArrayConst.assign(SBUtils.createByteArrayConst(AnsistringClass.CreateFromLiteralStringBytes("", (short) 0))).fpcDeepCopy(SB_OID_ELDOS_TRAILER_PROPERTY);
		TByteArrayConst.assign(SBUtils.createByteArrayConst(AnsistringClass.CreateFromLiteralStringBytes("", (short) 0))).fpcDeepCopy(SB_OID_ELDOS_TRAILER_PROPERTY_DATA_HASH);
		TByteArrayConst.assign(SBUtils.createByteArrayConst(AnsistringClass.CreateFromLiteralStringBytes("", (short) 0))).fpcDeepCopy(SB_OID_ELDOS_TRAILER_PROPERTY_METADATA_HASH);
	}
	
	/**
	 * Undoes internalInitialize for the identifiers only: a null array is assigned and deep-copied
	 * into the same twelve objects. The digest-location codes and the factory instances stay as
	 * they are.
	 */
	static final void internalFinalize() {

		TByteArrayConst.assign((byte[])null).fpcDeepCopy(SB_OID_ELDOS_AUTHINFO);
		TByteArrayConst.assign((byte[])null).fpcDeepCopy(SB_OID_ELDOS_AUTHINFO_NONE);
		TByteArrayConst.assign((byte[])null).fpcDeepCopy(SB_OID_ELDOS_AUTHINFO_BASIC);
		TByteArrayConst.assign((byte[])null).fpcDeepCopy(SB_OID_ELDOS_AUTHINFO_EXTENDED);
		TByteArrayConst.assign((byte[])null).fpcDeepCopy(SB_OID_ELDOS_SECINFO);
		TByteArrayConst.assign((byte[])null).fpcDeepCopy(SB_OID_ELDOS_SECINFO_DEFAULT);
		
		TByteArrayConst.assign((byte[])null).fpcDeepCopy(SB_OID_ELDOS_ENCINFO);
		TByteArrayConst.assign((byte[])null).fpcDeepCopy(SB_OID_ELDOS_DATAINFO);
		
		TByteArrayConst.assign((byte[])null).fpcDeepCopy(SB_OID_ELDOS_TRAILER);
		TByteArrayConst.assign((byte[])null).fpcDeepCopy(SB_OID_ELDOS_TRAILER_PROPERTY);
		TByteArrayConst.assign((byte[])null).fpcDeepCopy(SB_OID_ELDOS_TRAILER_PROPERTY_DATA_HASH);
		TByteArrayConst.assign((byte[])null).fpcDeepCopy(SB_OID_ELDOS_TRAILER_PROPERTY_METADATA_HASH);
	}

	/**
	 * Adds one to G_TickCounter. It is a long, so the counter does not overflow before 2^63 - 1
	 * calls.
	 */
	static final void tickCounter() {
		G_TickCounter += 1;
	}

	// Error codes
	public static final int SB_CLOUD_ERROR_BASE = 0x01F800; // 129024
	/**
	 * Each code ORs a small offset into SB_CLOUD_ERROR_BASE. Every offset is below 0x800, so the
	 * OR gives the same result as addition; for example 0x01F800 | 0x2B = 129024 + 43 = 129067.
	 */
	public static final int SB_CLOUD_ERROR_INTERNAL_ERROR = 0x01F800 | 1; // 129025
	public static final int SB_CLOUD_ERROR_UNSUPPORTED_OPERATION = 0x01F800 | 2; // 129026
	public static final int SB_CLOUD_ERROR_WRONG_METADATA_MODE = 0x01F800 | 3; // 129027
	public static final int SB_CLOUD_ERROR_CRC_CHECK_IN_PT_ONLY = 0x01F800 | 4; // 129028
	public static final int SB_CLOUD_ERROR_HTTP_REQUEST_FAILED = 0x01F800 | 5; // 129029
	public static final int SB_CLOUD_ERROR_BAD_PARAMETERS = 0x01F800 | 6; // 129030
	public static final int SB_CLOUD_ERROR_LISTING_COMPLETED = 0x01F800 | 7; // 129031
	public static final int SB_CLOUD_ERROR_OBJECT_EXISTS = 0x01F800 | 8; // 129032
	public static final int SB_CLOUD_ERROR_NOT_IMPLEMENTED = 0x01F800 | 9; // 129033
	public static final int SB_CLOUD_ERROR_NO_BUCKET = 0x01F800 | 0xA; // 129034
	public static final int SB_CLOUD_ERROR_UNEXPECTED_MESSAGE = 0x01F800 | 0xB; // 129035
	public static final int SB_CLOUD_ERROR_VERSIONING_DISABLED = 0x01F800 | 0xC; // 129036
	public static final int SB_CLOUD_ERROR_BAD_NOTIFY_CONFIG = 0x01F800 | 0xD; // 129037
	public static final int SB_CLOUD_ERROR_OPERATION_FAILED = 0x01F800 | 0xE; // 129038
	public static final int SB_CLOUD_ERROR_NO_HTTP_CLIENT = 0x01F800 | 0xF; // 129039
	public static final int SB_CLOUD_ERROR_INVALID_OBJECT_NAME = 0x01F800 | 0x10; // 129040
	public static final int SB_CLOUD_ERROR_INTERRUPTED_BY_USER = 0x01F800 | 0x12; // 129042
	public static final int SB_CLOUD_ERROR_STORAGE_NOT_FOUND = 0x01F800 | 0x13; // 129043
	public static final int SB_CLOUD_ERROR_STREAM_NOT_READABLE = 0x01F800 | 0x14; // 129044
	public static final int SB_CLOUD_ERROR_STREAM_NOT_WRITEABLE = 0x01F800 | 0x15; // 129045
	public static final int SB_CLOUD_ERROR_EDIT_MEDIA_URL_NOT_FOUND = 0x01F800 | 0x16; // 129046
	public static final int SB_CLOUD_ERROR_UNSUPPORTED_FEATURE = 0x01F800 | 0x17; // 129047
	public static final int SB_CLOUD_ERROR_CANT_MODIFY_METADATA = 0x01F800 | 0x18; // 129048
	public static final int SB_CLOUD_ERROR_CANT_COPY_FOLDERS = 0x01F800 | 0x19; // 129049
	public static final int SB_CLOUD_ERROR_EDIT_URL_NOT_FOUND = 0x01F800 | 0x1A; // 129050
	public static final int SB_CLOUD_ERROR_OBJECT_NOT_FOUND = 0x01F800 | 0x1B; // 129051
	public static final int SB_CLOUD_ERROR_AUTH_FAILED = 0x01F800 | 0x1C; // 129052
	public static final int SB_CLOUD_ERROR_OBJECT_NOT_FOLDER = 0x01F800 | 0x1D; // 129053
	public static final int SB_CLOUD_ERROR_OBJECT_URL_NOT_AVAIL = 0x01F800 | 0x1E; // 129054
	public static final int SB_CLOUD_ERROR_FILE_INACCESSIBLE = 0x01F800 | 0x1F; // 129055
	public static final int SB_CLOUD_ERROR_AUTH_NOT_STARTED = 0x01F800 | 0x20; // 129056
	public static final int SB_CLOUD_ERROR_UPLOAD_NOT_STARTED = 0x01F800 | 0x21; // 129057
	public static final int SB_CLOUD_ERROR_INVALID_AUTH_CODE = 0x01F800 | 0x22; // 129058
	public static final int SB_CLOUD_ERROR_CANT_PRESERVE_METADATA = 0x01F800 | 0x23; // 129059
	public static final int SB_CLOUD_ERROR_INVALID_JSON_RESPONSE = 0x01F800 | 0x24; // 129060
	public static final int SB_CLOUD_ERROR_FAILED_GET_COPY_REF = 0x01F800 | 0x25; // 129061
	public static final int SB_CLOUD_ERROR_CANT_CONSTRUCT_MDPATH = 0x01F800 | 0x26; // 129062
	public static final int SB_CLOUD_ERROR_UNSUPPORTED_MD_LOCATION = 0x01F800 | 0x27; // 129063
	public static final int SB_CLOUD_ERROR_INVALID_ACCOUNT_INFO = 0x01F800 | 0x29; // 129065
	public static final int SB_CLOUD_ERROR_BAD_JSON_OBJ = 0x01F800 | 0x2A; // 129066
	public static final int SB_CLOUD_ERROR_INVALID_OBJECT_KIND = 0x01F800 | 0x2B; // 129067
	public static final int SB_CLOUD_ERROR_INVALID_OPERATION = 0x01F800 | 0x2B; // 129067
	public static final int SB_CLOUD_ERROR_PROPERTY_NOT_FOUND = 0x01F800 | 0x2C; // 129068
	public static final int SB_CLOUD_ERROR_INVALID_RESPONSE = 0x01F800 | 0x2D; // 129069
	public static final int SB_CLOUD_ERROR_RESUME_UPLOAD_FAILED = 0x01F800 | 0x2E; // 129070
	public static final int SB_CLOUD_ERROR_RESUME_INVALID_RANGE = 0x01F800 | 0x2F; // 129071
	public static final int SB_CLOUD_ERROR_SERVER_REPORTED_ERROR = 0x01F800 | 0x30; // 129072
	public static final int SB_CLOUD_ERROR_NO_RESUME_ID = 0x01F800 | 0x31; // 129073
	public static final int SB_CLOUD_ERROR_WRONG_OBJECT_TYPE = 0x01F800 | 0x32; // 129074
	public static final int SB_CLOUD_ERROR_UPLOAD_NOT_COMPLETED = 0x01F800 | 0x33; // 129075
	public static final int SB_CLOUD_ERROR_COMMENTS_NOT_ENABLED = 0x01F800 | 0x34; // 129076
	public static final int SB_CLOUD_ERROR_TAGS_NOT_ENABLED = 0x01F800 | 0x35; // 129077
	public static final int SB_CLOUD_ERROR_INVALID_OBJECT_ID = 0x01F800 | 0x36; // 129078
	public static final int SB_CLOUD_ERROR_NO_AUTH_EVENT_HANDLER = 0x01F800 | 0x37; // 129079
	public static final int SB_CLOUD_ERROR_COPY_FAILED = 0x01F800 | 0x38; // 129080
	public static final int SB_CLOUD_ERROR_COPY_TIMEOUT = 0x01F800 | 0x39; // 129081
	public static final int SB_CLOUD_ERROR_ACCESS_DENIED = 0x01F800 | 0x3A; // 129082
	public static final int SB_CLOUD_ERROR_CONTENT_NOT_READY = 0x01F800 | 0x3B; // 129083
	public static final int SB_CLOUD_ERROR_FAILED_BITS_SESSION = 0x01F800 | 0x3C; // 129084
	public static final int SB_CLOUD_ERROR_ACCESS_TOKEN_EXPIRED = 0x01F800 | 0x3D; // 129085
	public static final int SB_CLOUD_ERROR_BAD_STREAM = 0x01F800 | 0x3E; // 129086
	public static final int SB_CLOUD_ERROR_OPERATION_TIMEOUT = 0x01F800 | 0x3F; // 129087
	public static final int SB_CLOUD_ERROR_FOLDER_NOT_SHARED = 0x01F800 | 0x40; // 129088
	public static final int SB_CLOUD_ERROR_FILE_NOT_SHARED = 0x01F800 | 0x41; // 129089
	public static final int SB_CLOUD_ERROR_CANT_DELETE_DELETED_OBJECT = 0x01F800 | 0x42; // 129090
	public static final int SB_CLOUD_ERROR_CANT_COPY_DELETED_OBJECT = 0x01F800 | 0x43; // 129091
	public static final int SB_CLOUD_ERROR_UNSUPPORTED_OBJECT_TYPE = 0x01F800 | 0x44; // 129092
	public static final int SB_CLOUD_ERROR_NO_APPLICATION_KEY = 0x01F800 | 0x45; // 129093
	public static final int SB_CLOUD_ERROR_SERVICE_NOT_FOUND = 0x01F800 | 0x46; // 129094
	public static final int SB_CLOUD_ERROR_ACCOUNT_NOT_FOUND = 0x01F800 | 0x47; // 129095
}
