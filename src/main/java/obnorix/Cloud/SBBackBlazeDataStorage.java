/*
 * Holds the fixed vocabulary of a BackBlaze B2 client: endpoint paths, field and header names,
 * error texts, and power-of-two flag values for allowed operations, bucket types and key
 * capabilities. Static converters map each flag to and from its string and turn JSON string arrays
 * into TElSet sets of flag values and back. Decoding walks the array in order and adds one set
 * element per entry, and any unmatched string becomes that group's Unknown value. Encoding probes
 * a fixed list of known flags in declaration order, so Unknown entries never reach the output.
 * Error helpers build message text from a status code, a message and an optional JSON body.
 */
package obnorix.Cloud;

import org.freepascal.rtl.FpcBitSet;

import obnorix.Base.SBStrUtils;
import obnorix.Base.TElJsonArray;
import obnorix.Base.TElJsonEntity;
import obnorix.Base.TElJsonObject;
import obnorix.Base.TElSet;

public final class SBBackBlazeDataStorage {

/**
 * Allowed-operation flags, each a distinct power of two; the converters store them as set
 * elements, and aoUnknown (1) is what any unrecognized operation string decodes to.
 */
public static final byte aoUnknown = 1;
public static final byte aoDownloadFileByName = 2;
public static final byte aoDownloadFileById = 4;
public static final byte aoUploadFile = 8;
public static final byte aoUploadPart = 16;

/**
 * Bucket-type flags follow the same scheme; btUnknown is the decode result for any string other
 * than the three named types.
 */
public static final byte btUnknown = 1;
public static final byte btallPublic = 2;
public static final byte btallPrivate = 4;
public static final byte btSnapshot = 8;

/**
 * Capability flags run from 1 to 2048; values up to 64 fit in a byte, the next one needs a cast
 * and the last four need short.
 */
public static final byte cUnknown = 1;
public static final byte cListKeys = 2;
public static final byte cWriteKeys = 4;
public static final byte cDeleteKeys = 8;
public static final byte cListBuckets = 16;
public static final byte cWriteBuckets = 32;
public static final byte cDeleteBuckets = 64;
/**
 * The cast leaves -128 in this field, which is why each use below applies & 0xff to get 128 again
 * before comparing or storing it.
 */
public static final byte cListFiles = (byte)128;
/**
 * Values from 256 up exceed the byte range, so these four are declared short.
 */
public static final short cReadFiles = 256;
public static final short cShareFiles = 512;
public static final short cWriteFiles = 1024;
public static final short cDeleteFiles = 2048;

static final String BackBlazeHost = "api.backblazeb2.com";
static final String BackBlazeVersion = "/v1";
static final String BackBlazeApi = "/b2api";
static final String BackBlazeAuthorizeAccount = "https://api.backblazeb2.com/b2api/v1/b2_authorize_account";

static final String BackBlazeRoot = "https://api.backblazeb2.com/b2api/v1";

static final String BackBlazeCancelLargeFile = "/b2api/v1/b2_cancel_large_file";

static final String BackBlazeCreateBucket = "/b2api/v1/b2_create_bucket";
static final String BackBlazeCreateKey = "/b2api/v1/b2_create_key";
static final String BackBlazeDeleteBucket = "/b2api/v1/b2_delete_bucket";
static final String BackBlazeDeleteFileVersion = "/b2api/v1/b2_delete_file_version";
static final String BackBlazeDeleteKey = "/b2api/v1/b2_delete_key";
static final String BackBlazeDownloadFileById = "/b2api/v1/b2_download_file_by_id";
static final String BackBlazeDownloadFileByName = "/b2api/v1/b2_download_file_by_name";

static final String BackBlazeFinishLargeFile = "/b2api/v1/b2_finish_large_file";
static final String BackBlazeGetDownloadAuthorization = "/b2api/v1/b2_get_download_authorization";
static final String BackBlazeGetFileInfo = "/b2api/v1/b2_get_file_info";
static final String BackBlazeGetUploadPartURL = "/b2api/v1/b2_get_upload_part_url";
static final String BackBlazeGetUploadURL = "/b2api/v1/b2_get_upload_url";
static final String BackBlazeHideFile = "/b2api/v1/b2_hide_file";
static final String BackBlazeListBuckets = "/b2api/v1/b2_list_buckets";
static final String BackBlazeListFileNames = "/b2api/v1/b2_list_file_names";
static final String BackBlazeListFileVersions = "/b2api/v1/b2_list_file_versions";
static final String BackBlazeListKeys = "/b2api/v1/b2_list_keys";
static final String BackBlazeListParts = "/b2api/v1/b2_list_parts";
static final String BackBlazeListUnfinishedLargeFiles = "/b2api/v1/b2_list_unfinished_large_files";
static final String BackBlazeStartLargeFile = "/b2api/v1/b2_start_large_file";
static final String BackBlazeUpdateBucket = "/b2api/v1/b2_update_bucket";
static final String BackBlazeUploadFile = "/b2api/v1/b2_upload_file";
static final String BackBlazeUploadPart = "/b2api/v1/b2_upload_part";

/**
 * CUpload, CHide, CFolder and CStart are the action words fileActionFromStr and fileActionToStr
 * use, and CAllPublic, CAllPrivate and CSnapshot are the bucket type names.
 */
static final String CAction = "action";
static final String CDelim = "delimiter";
static final String CFolder = "folder";
static final String CHide = "hide";
static final String CPrefix = "prefix";
static final String CStart = "start";
static final String CUpload = "upload";
static final String CUnverified = "unverified:";
static final String CSnapshot = "snapshot";
static final String CAllPublic = "allPublic";
static final String CAllPrivate = "allPrivate";
static final String CAllowed = "allowed";
static final String CApplicationKeyId = "applicationKeyId";
static final String CApplicationKey = "applicationKey";
static final String CAuthorizationToken = "authorizationToken";
static final String CApiUrl = "apiUrl";
static final String CDownloadUrl = "downloadUrl";
static final String CRecommendedPartSize = "recommendedPartSize";
static final String CAbsoluteMinimumPartSize = "absoluteMinimumPartSize";
static final String CFileId = "fileId";
static final String CBucketId = "bucketId";
static final String CFileName = "fileName";
static final String CStartFileName = "startFileName";
static final String CCapabilities = "capabilities";
static final String CStartFileId = "startFileId";
static final String CAccountId = "accountId";
static final String CMaxKeyCount = "maxKeyCount";
static final String CKeyName = "keyName";
static final String CKeys = "keys";
static final String CNextApplicationKeyId = "nextApplicationKeyId";
static final String CBucketName = "bucketName";
static final String CBucketType = "bucketType";
static final String CBucketInfo = "bucketInfo";
static final String CCorsRules = "corsRules";
static final String CLifecycleRules = "lifecycleRules";
static final String CBuckets = "buckets";
static final String CRevision = "revision";
static final String CIfRevisionIs = "ifRevisionIs";
static final String CLargeFileSha1 = "large_file_sha1";
static final String CPartSha1Array = "partSha1Array";
static final String CMaxFileCount = "maxFileCount";
static final String CStartApplicationKeyId = "startApplicationKeyId";
static final String CContentSha1 = "contentSha1";
static final String CFileInfo = "fileInfo";
static final String CCorsRuleName = "corsRuleName";
static final String CAllowedOrigins = "allowedOrigins";
static final String CAllowedOperations = "allowedOperations";
static final String CAllowedHeaders = "allowedHeaders";
static final String CExposeHeaders = "exposeHeaders";
static final String CMaxAgeSeconds = "maxAgeSeconds";
static final String CDaysFromUploadingToHiding = "daysFromUploadingToHiding";
static final String CDaysFromHidingToDeleting = "daysFromHidingToDeleting";
static final String CFiles = "files";
static final String CExpirationTimestamp = "expirationTimestamp";
static final String CValidDurationInSeconds = "validDurationInSeconds";
static final String CFileNamePrefix = "fileNamePrefix";
static final String CBucketTypes = "bucketTypes";
static final String CUploadTimestamp = "uploadTimestamp";
static final String CUploadUrl = "uploadUrl";
static final String CFileContentType = "contentType";
static final String CFileContentLength = "contentLength";
static final String CFileContentDisposition = "b2-content-disposition";
/**
 * These four are the operation strings read and written by the allowed-operation converters; each
 * equals the final path segment of the matching endpoint constant above.
 */
static final String CDownloadFileById = "b2_download_file_by_id";
static final String CDownloadFileByName = "b2_download_file_by_name";
static final String CLastModified = "src_last_modified_millis";
static final String CDoNotVerify = "do_not_verify";
static final String CUploadFile = "b2_upload_file";
static final String CUploadPart = "b2_upload_part";
static final String CNamePrefix = "namePrefix";
/**
 * The capability names that capabilityFromStr and capabilityToStr map to and from the c flags.
 */
static final String CListBucketsName = "listBuckets";
static final String CWriteBucketsName = "writeBuckets";
static final String CDeleteBucketsName = "deleteBuckets";
static final String CListKeysName = "listKeys";
static final String CWriteKeysName = "writeKeys";
static final String CDeleteKeysName = "deleteKeys";
static final String CListFilesName = "listFiles";
static final String CReadFilesName = "readFiles";
static final String CShareFilesName = "shareFiles";
static final String CWriteFilesName = "writeFiles";
static final String CDeleteFilesName = "deleteFiles";

/**
 * CErrorCode and CErrorMessage are the keys formatWithJson reads from an error body.
 */
static final String CErrorCode = "code";
static final String CErrorMessage = "message";
static final String CXBzInfo = "X-Bz-Info-";
static final String CXBzFileId = "X-Bz-File-Id";
static final String CXBzFileName = "X-Bz-File-Name";
static final String CXBzPartNumber = "X-Bz-Part-Number";
static final String CXBzContentSha1 = "X-Bz-Content-Sha1";
static final String CContentType = "Content-Type";
static final String CContentLength = "Content-Length";
static final String CContentDisposition = "Content-Disposition";
static final String CAuthorization = "Authorization";
static final String CApplicationJson = "application/json";
static final String CApplicationOctetStream = "application/octet-stream";


	/**
	 * Format templates; SServerJsonErrorTemplate takes four arguments in the order status code,
	 * message, error code, error message, while SServerHttpErrorTemplate takes only the first two.
	 */
	static final String SHttpRequestFailed = "HTTP request failed with code %d, message is %s";
	static final String SServerJsonErrorTemplate = "BackBlaze server reports the following error: %d \"%s\"\r\nError code: %s\r\nMessage: %s";
	static final String SServerHttpErrorTemplate = "BackBlaze server reports the following error: %d \"%s\"";
	static final String SCanUseCRCCheckOnlyInPassthroughMode = "CRC check can be only used in passthrough mode";
	static final String SBackBlazeStorageNotFound = "BackBlaze B2 data storage component not found";
	static final String SHTTPClientNotFound = "HTTP client not found";
	static final String SUnexpectedEmptyResponse = "Unexpected empty response received";
	static final String SBucketDoesNotExist = "Bucket does not exist";
	static final String SApplicationKeyDoesNotExist = "Application Key does not exist";
	static final String SUseDSRawReadBlockInstead = "Use DSRawReadBlock() method instead";
	static final String SInvalidFileName = "Invalid file name";
	static final String SInvalidBucketName = "Invalid bucket name";
	static final String SObjectAlreadyExists = "Object already exists";
	static final String SListingHasBeenCompleted = "Listing has been completed by previous calls";

/**
 * Fills the two-argument template, so status 404 with message "Not Found" yields the template text
 * ending in 404 "Not Found".
 */
static final String formatWithHttp(int StatusCode,String Msg) {
	return String.format(SServerHttpErrorTemplate,StatusCode,Msg);
}

/**
 * A null Json falls back to formatWithHttp. Any non-null body uses the four-argument template,
 * even when it is not an object, and then the code and message parts stay empty. Example: status
 * 400, message "Bad Request" and body {"code":"bad_request","message":"x"} give the status line
 * followed by "Error code: bad_request" and "Message: x".
 */
static final String formatWithJson(int StatusCode,String Msg,TElJsonEntity Json) {
	String result = SBStrUtils.EmptyString;
	TElJsonObject JsonObj = null;
	String Code = SBStrUtils.EmptyString;
	String ErrorMsg = SBStrUtils.EmptyString;
	if (Json != null) {
		// Only an object has named fields; any other JSON entity, such as an array, leaves Code
		// and ErrorMsg at their empty defaults.
		if ((Json instanceof TElJsonObject)) {
			JsonObj = (TElJsonObject)Json;
			Code = JsonObj.getStringValue(CErrorCode,SBStrUtils.EmptyString);
			ErrorMsg = JsonObj.getStringValue(CErrorMessage,SBStrUtils.EmptyString);
		}
		// The status is boxed because the template's first placeholder is %d.
		result = SBStrUtils.format(SServerJsonErrorTemplate,new Object[]{Integer.valueOf(StatusCode),Msg,Code,ErrorMsg});
	}
	else {
		result = formatWithHttp(StatusCode,Msg);
	}
	return result;
}

/**
 * Returns btUnknown (1) unless Str matches one of the three type names, checked in the order
 * allPublic, allPrivate, snapshot; for example "allPrivate" gives 4.
 */
static final int bucketTypeFromStr(String Str) {
	int result = btUnknown;
	if (SBStrUtils.stringEquals(Str,CAllPublic,true)) {
		result = btallPublic;
	}
	else {
		if (SBStrUtils.stringEquals(Str,CAllPrivate,true)) {
			result = btallPrivate;
		}
		else {
			if (SBStrUtils.stringEquals(Str,CSnapshot,true)) {
				result = btSnapshot;
			}
		}
	}
	return result;
}

/**
 * Reverses bucketTypeFromStr for the three named types; btUnknown or any other value, including a
 * combination such as 6, gives the empty string, which the append helper treats as nothing to add.
 */
static final String bucketTypeToStr(int BucketType) {
	switch (BucketType) {
		case btallPublic: return CAllPublic;
		case btallPrivate: return CAllPrivate;
		case btSnapshot: return CSnapshot;
	}
	return SBStrUtils.EmptyString;
}

/**
 * Decodes each array entry separately and unions its flag value into the set as one element, so
 * ["allPublic","snapshot"] yields {2, 8}, a repeated name adds nothing new and an unmatched name
 * adds 1. A null or empty array gives the empty set.
 */
static final TElSet bucketTypesFromJsonArray(TElJsonArray JsonArr) {
	TElSet result = new TElSet();
	int NumElements = 0;
	int i = 0;
	// Resets result to the empty set before the loop adds to it.
	TElSet.assign(new FpcBitSet()).fpcDeepCopy(result);
	if (JsonArr != null) {
		NumElements = JsonArr.getLength();
		for (i = 0; i <= NumElements - 1; i++) {
			// The decoded value is masked to a byte before FpcBitSet.of; no bucket type value
			// exceeds 8, so the mask changes none of them. The union is deep-copied back into
			// result on each pass.
			TElSet.plus(result,TElSet.assign(FpcBitSet.of(bucketTypeFromStr(JsonArr.getStringValue(i)) & 0xff))).fpcDeepCopy(result);
		}
	}
	return result;
}

/**
 * Appends the name of BucketType to JsonArr only when the context's set contains it and the name
 * is non-empty; passing btUnknown never appends, because bucketTypeToStr returns empty for it.
 */
public final static void addBucketTypeIfExists(BackBlazeDataStorageVars869 context,int BucketType,TElJsonArray JsonArr) {
	if (TElSet.in(BucketType,context.BucketTypes)) {
		String SBT = SBStrUtils.EmptyString;
		SBT = bucketTypeToStr(BucketType);
		if (!SBStrUtils.stringIsEmpty(SBT)) {
			JsonArr.append(SBT);
		}
	}
}

/**
 * Probes the three named types in a fixed order, so output is ordered allPublic, allPrivate,
 * snapshot whatever order the set was built in, and an Unknown element is dropped; the set {8, 2,
 * 1} gives ["allPublic","snapshot"].
 */
static final TElJsonArray bucketTypesToJsonArray(TElSet BucketTypes) {
	TElJsonArray result = null;
	BackBlazeDataStorageVars869 Context = new BackBlazeDataStorageVars869();
	TElSet Set = new TElSet();
	  // The input set reaches the helper through the context object's BucketTypes field, which is
	  // the only set the helper reads.
	  BucketTypes.fpcDeepCopy(Set);
	  Set.fpcDeepCopy(Context.BucketTypes);
	result = new TElJsonArray();
	SBBackBlazeDataStorage.addBucketTypeIfExists(Context,btallPublic,result);
	SBBackBlazeDataStorage.addBucketTypeIfExists(Context,btallPrivate,result);
	SBBackBlazeDataStorage.addBucketTypeIfExists(Context,btSnapshot,result);
	return result;
}

/**
 * Same scheme as bucketTypeFromStr for the four operation names; "b2_upload_part" gives 16, and
 * anything else gives aoUnknown (1).
 */
static final int allowedOperationFromStr(String Str) {
	int result = aoUnknown;
	if (SBStrUtils.stringEquals(Str,CDownloadFileByName,true)) {
		result = aoDownloadFileByName;
	}
	else {
		if (SBStrUtils.stringEquals(Str,CDownloadFileById,true)) {
			result = aoDownloadFileById;
		}
		else {
			if (SBStrUtils.stringEquals(Str,CUploadFile,true)) {
				result = aoUploadFile;
			}
			else {
				if (SBStrUtils.stringEquals(Str,CUploadPart,true)) {
					result = aoUploadPart;
				}
			}
		}
	}
	return result;
}

/**
 * Returns the empty string for aoUnknown and for any value outside the four named flags.
 */
static final String allowedOperationToStr(int BBAO) {
	switch (BBAO) {
		case aoDownloadFileByName: return CDownloadFileByName;
		case aoDownloadFileById: return CDownloadFileById;
		case aoUploadFile: return CUploadFile;
		case aoUploadPart: return CUploadPart;
	}
	return SBStrUtils.EmptyString;
}

/**
 * Mirrors bucketTypesFromJsonArray: one set element per decoded entry, unmatched names add
 * aoUnknown, and null or empty input gives the empty set.
 */
static final TElSet allowedOperationsFromJsonArray(TElJsonArray JsonArr) {
	TElSet result = new TElSet();
	int NumElements = 0;
	int i = 0;
	TElSet.assign(new FpcBitSet()).fpcDeepCopy(result);
	if (JsonArr != null) {
		NumElements = JsonArr.getLength();
		for (i = 0; i <= NumElements - 1; i++) {
			// The 0xff mask leaves every operation value unchanged, since the largest is 16.
			TElSet.plus(result,TElSet.assign(FpcBitSet.of(allowedOperationFromStr(JsonArr.getStringValue(i)) & 0xff))).fpcDeepCopy(result);
		}
	}
	return result;
}

/**
 * Appends only flags that are present in the context set and have a non-empty name, so aoUnknown
 * is never written.
 */
public final static void addAllowedOperationIfExists(BackBlazeDataStorageVars890 context,int AllowedOp,TElJsonArray Arr) {
	if (TElSet.in(AllowedOp,context.AllowedOperations)) {
		String SAO = SBStrUtils.EmptyString;
		SAO = allowedOperationToStr(AllowedOp);
		if (!SBStrUtils.stringIsEmpty(SAO)) {
			Arr.append(SAO);
		}
	}
}

/**
 * Output order is fixed as download by name, download by id, upload file, upload part; the set
 * {16, 2} yields ["b2_download_file_by_name","b2_upload_part"].
 */
static final TElJsonArray allowedOperationsToJsonArray(TElSet AllowedOperations) {
	TElJsonArray result = null;
	BackBlazeDataStorageVars890 Context = new BackBlazeDataStorageVars890();
	TElSet Set = new TElSet();
	  AllowedOperations.fpcDeepCopy(Set);
	  Set.fpcDeepCopy(Context.AllowedOperations);
	result = new TElJsonArray();
	SBBackBlazeDataStorage.addAllowedOperationIfExists(Context,aoDownloadFileByName,result);
	SBBackBlazeDataStorage.addAllowedOperationIfExists(Context,aoDownloadFileById,result);
	SBBackBlazeDataStorage.addAllowedOperationIfExists(Context,aoUploadFile,result);
	SBBackBlazeDataStorage.addAllowedOperationIfExists(Context,aoUploadPart,result);
	return result;
}

/**
 * Checks the eleven capability names in order and returns the first match's value, else cUnknown
 * (1); for example "readFiles" gives 256 and "listFiles" gives 128, not -128.
 */
static final int capabilityFromStr(String Str) {
	int result = cUnknown;
	if (SBStrUtils.stringEquals(Str,CListKeysName,true)) {
		result = cListKeys;
	}
	else {
		if (SBStrUtils.stringEquals(Str,CWriteKeysName,true)) {
			result = cWriteKeys;
		}
		else {
			if (SBStrUtils.stringEquals(Str,CDeleteKeysName,true)) {
				result = cDeleteKeys;
			}
			else {
				if (SBStrUtils.stringEquals(Str,CListBucketsName,true)) {
					result = cListBuckets;
				}
				else {
					if (SBStrUtils.stringEquals(Str,CWriteBucketsName,true)) {
						result = cWriteBuckets;
					}
					else {
						if (SBStrUtils.stringEquals(Str,CDeleteBucketsName,true)) {
							result = cDeleteBuckets;
						}
						else {
							if (SBStrUtils.stringEquals(Str,CListFilesName,true)) {
								// cListFiles is 128 stored in a signed byte
								result = cListFiles & 0xff;
							}
							else {
								if (SBStrUtils.stringEquals(Str,CReadFilesName,true)) {
									result = cReadFiles;
								}
								else {
									if (SBStrUtils.stringEquals(Str,CShareFilesName,true)) {
										result = cShareFiles;
									}
									else {
										if (SBStrUtils.stringEquals(Str,CWriteFilesName,true)) {
											result = cWriteFiles;
										}
										else {
											if (SBStrUtils.stringEquals(Str,CDeleteFilesName,true)) {
												result = cDeleteFiles;
											}
										}
									}
								}
							}
						}
					}
				}
			}
		}
	}
	return result;
}

/**
 * cListFiles is masked in its case label too, so the label is 128 and matches what
 * capabilityFromStr produces; values with no label give the empty string.
 */
static final String capabilityToStr(int Cap) {
	switch (Cap) {
		case cListKeys: return CListKeysName;
		case cWriteKeys: return CWriteKeysName;
		case cDeleteKeys: return CDeleteKeysName;
		case cListBuckets: return CListBucketsName;
		case cWriteBuckets: return CWriteBucketsName;
		case cDeleteBuckets: return CDeleteBucketsName;
		case cListFiles & 0xff: return CListFilesName;
		case cReadFiles: return CReadFilesName;
		case cShareFiles: return CShareFilesName;
		case cWriteFiles: return CWriteFilesName;
		case cDeleteFiles: return CDeleteFilesName;
	}
	return SBStrUtils.EmptyString;
}

/**
 * Builds the set like the other two decoders, but the decoded value goes straight to TElSet.plus
 * without a byte mask or a one-element set; capability values run up to 2048, past what a byte
 * mask would keep.
 */
static final TElSet capabilitiesFromJsonArray(TElJsonArray JsonArr) {
	TElSet result = new TElSet();
	int NumElements = 0;
	int i = 0;
	TElSet.assign(new FpcBitSet()).fpcDeepCopy(result);
	if (JsonArr != null) {
		NumElements = JsonArr.getLength();
		for (i = 0; i <= NumElements - 1; i++) {
			TElSet.plus(result,capabilityFromStr(JsonArr.getStringValue(i))).fpcDeepCopy(result);
		}
	}
	return result;
}

/**
 * Same append rule as the other helpers: the flag must be in the set and have a non-empty name.
 */
public final static void addCapabilityIfExists(BackBlazeDataStorageVars925 context,int Capability,TElJsonArray Arr) {
	if (TElSet.in(Capability,context.Capabilities)) {
		String SC = SBStrUtils.EmptyString;
		SC = capabilityToStr(Capability);
		if (!SBStrUtils.stringIsEmpty(SC)) {
			Arr.append(SC);
		}
	}
}

/**
 * Probes all eleven named capabilities in declaration order, so ["deleteFiles","listKeys"] decoded
 * and then encoded again comes back as ["listKeys","deleteFiles"], with any cUnknown element
 * dropped.
 */
static final TElJsonArray capabilitiesToJsonArray(TElSet Capabilities) {
	TElJsonArray result = null;
	BackBlazeDataStorageVars925 Context = new BackBlazeDataStorageVars925();
	TElSet Set = new TElSet();
	  Capabilities.fpcDeepCopy(Set);
	  Set.fpcDeepCopy(Context.Capabilities);
	result = new TElJsonArray();
	SBBackBlazeDataStorage.addCapabilityIfExists(Context,cListKeys,result);
	SBBackBlazeDataStorage.addCapabilityIfExists(Context,cWriteKeys,result);
	SBBackBlazeDataStorage.addCapabilityIfExists(Context,cDeleteKeys,result);
	SBBackBlazeDataStorage.addCapabilityIfExists(Context,cListBuckets,result);
	SBBackBlazeDataStorage.addCapabilityIfExists(Context,cWriteBuckets,result);
	SBBackBlazeDataStorage.addCapabilityIfExists(Context,cDeleteBuckets,result);
	// The masked value 128 is what capabilityFromStr stores, so the membership test uses it rather
	// than the raw -128 byte.
	SBBackBlazeDataStorage.addCapabilityIfExists(Context,cListFiles & 0xff,result);
	SBBackBlazeDataStorage.addCapabilityIfExists(Context,cReadFiles,result);
	SBBackBlazeDataStorage.addCapabilityIfExists(Context,cShareFiles,result);
	SBBackBlazeDataStorage.addCapabilityIfExists(Context,cWriteFiles,result);
	SBBackBlazeDataStorage.addCapabilityIfExists(Context,cDeleteFiles,result);
	return result;
}

/**
 * Maps the four action words to TSBBackBlazeAction constants, checking upload, hide, folder and
 * start in that order; any other string gives aUnknown.
 */
static final TSBBackBlazeAction fileActionFromStr(String A) {
	TSBBackBlazeAction result = TSBBackBlazeAction.aUnknown;
	if (SBStrUtils.stringEquals(A,CUpload,true)) {
		result = TSBBackBlazeAction.aUpload;
	}
	else {
		if (SBStrUtils.stringEquals(A,CHide,true)) {
			result = TSBBackBlazeAction.aHide;
		}
		else {
			if (SBStrUtils.stringEquals(A,CFolder,true)) {
				result = TSBBackBlazeAction.aFolder;
			}
			else {
				if (SBStrUtils.stringEquals(A,CStart,true)) {
					result = TSBBackBlazeAction.aStart;
				}
			}
		}
	}
	return result;
}

/**
 * Switches on the enum's ordinal, with 1 to 4 covering the four named actions and any other
 * ordinal returning the empty string; FA must be non-null, since its ordinal is read directly.
 */
static final String fileActionToStr(TSBBackBlazeAction FA) {
	switch (FA.fpcOrdinal()) {
		case 1 /* aUpload */: return CUpload;
		case 2 /* aHide */: return CHide;
		case 3 /* aFolder */: return CFolder;
		case 4 /* aStart */: return CStart;
	}
	return SBStrUtils.EmptyString;
}

}
