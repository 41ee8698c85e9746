/*
 * Holds the fixed text and small conversion helpers shared by the Google Drive storage code. This
 * includes JSON property and query names, API paths and URLs, field-selection lists, MIME types
 * and message templates. Functions map enum values to and from their wire text and convert between
 * string arrays and JSON arrays. All members are static and have no modifier, so they are visible
 * only inside the package, hold no mutable state and need no call order. The text-to-enum parsers
 * take a fallback that they return for unrecognised text. The enum-to-text functions return an
 * empty string for any ordinal their switch does not list.
 */
package obnorix.Cloud;

import java.util.Date;

import org.freepascal.rtl.system;

import obnorix.Base.SBBaseClasses;
import obnorix.Base.SBDateUtils;
import obnorix.Base.SBStrUtils;
import obnorix.Base.TElJsonArray;
import obnorix.Base.TElJsonValue;

public final class SBGoogleDriveDataStorage {
	
	static final byte AboutFields = 42;
	/**
	 * Most constants from here through CWritersCanShare are literal JSON property names,
	 * query-parameter names or values written exactly as they appear on the wire, so their
	 * spelling and case must not change. A few differ: CContentType and CLocation are HTTP header
	 * names, and CMultipartRelated is CMultipart with the related subtype.
	 */
	static final String CAccessType = "access_type";
	static final String CAction = "action";
	static final String CAddParents = "addParents";
	static final String CAdminManagedRestrictions = "adminManagedRestrictions";
	static final String CAllowFileDiscovery = "allowFileDiscovery";
	static final String CAnyone = "anyone";
	static final String CAppDataFolder = "appDataFolder";
	static final String CAppProperties = "appProperties";
	static final String CApplicationOctetStream = "application/octet-stream";
	static final String CAuthKey = "authKey";
	static final String CAuthor = "author";
	static final String CBoundary = "boundary";
	static final String CCanAddChildren = "canAddChildren";
	static final String CCanChangeCopyRequiresWriterPermissionRestriction = "canChangeCopyRequiresWriterPermissionRestriction";
	static final String CCanChangeDomainUsersOnlyRestriction = "canChangeDomainUsersOnlyRestriction";
	static final String CCanChangeTeamDriveBackground = "canChangeTeamDriveBackground";
	static final String CCanChangeTeamMembersOnlyRestriction = "canChangeTeamMembersOnlyRestriction";
	static final String CCanComment = "canComment";
	static final String CCanCopy = "canCopy";
	static final String CCanCreateTeamDrives = "canCreateTeamDrives";
	static final String CCanDeleteTeamDrive = "canDeleteTeamDrive";
	static final String CCanDownload = "canDownload";
	static final String CCanEdit = "canEdit";
	static final String CCanListChildren = "canListChildren";
	static final String CCanManageMembers = "canManageMembers";
	static final String CCanMoveTeamDriveItem = "canMoveTeamDriveItem";
	static final String CCanReadRevisions = "canReadRevisions";
	static final String CCanReadTeamDrive = "canReadTeamDrive";
	static final String CCanRemoveChildren = "canRemoveChildren";
	static final String CCanRename = "canRename";
	static final String CCanRenameTeamDrive = "canRenameTeamDrive";
	static final String CCanShare = "canShare";
	static final String CCapabilities = "capabilities";
	static final String CCode = "code";
	static final String CCommenter = "commenter";
	static final String CComments = "comments";
	static final String CContent = "content";
	static final String CContentType = "Content-Type";
	static final String CCopyRequiresWriterPermission = "copyRequiresWriterPermission";
	static final String CCorpora = "corpora";
	static final String CCreatedTime = "createdTime";
	static final String CDeleted = "deleted";
	static final String CDescription = "description";
	static final String CDisplayName = "displayName";
	static final String CDomain = "domain";
	static final String CDomainSharingPolicy = "domainSharingPolicy";
	static final String CDomainUsersOnly = "domainUsersOnly";
	static final String CEMailMessage = "emailMessage";
	static final String CEmailAddress = "emailAddress";
	static final String CError = "error";
	static final String CErrors = "errors";
	static final String CExplicitlyTrashed = "explicitlyTrashed";
	static final String CFalse = "false";
	static final String CFields = "fields";
	static final String CFileExtension = "fileExtension";
	static final String CFiles = "files";
	static final String CGroup = "group";
	static final String CHasAugmentedPermissions = "hasAugmentedPermissions";
	static final String CHidden = "hidden";
	static final String CHtmlContent = "htmlContent";
	static final String CIconLink = "iconLink";
	static final String CId = "id";
	static final String CIncludeDeleted = "includeDeleted";
	static final String CIncludeTeamDriveItems = "includeTeamDriveItems";
	static final String CKeepRevisionForever = "keepRevisionForever";
	static final String CKey = "key";
	static final String CKind = "kind";
	/**
	 * The CKind* values follow the drive#name form of a kind property, one per object type.
	 * SInvalidObjectKind has two %s slots, received kind first and expected kind second, for
	 * reporting a mismatch against one of these.
	 */
	static final String CKindAbout = "drive#about";
	static final String CKindComment = "drive#comment";
	static final String CKindCommentList = "drive#commentList";
	static final String CKindFile = "drive#file";
	static final String CKindFileList = "drive#fileList";
	static final String CKindParentReference = "drive#parentReference";
	static final String CKindPermission = "drive#permission";
	static final String CKindPermissionList = "drive#permissionList";
	static final String CKindProperty = "drive#property";
	static final String CKindPropertyList = "drive#propertyList";
	static final String CKindReply = "drive#reply";
	static final String CKindReplyList = "drive#replyList";
	static final String CKindTeamDrive = "drive#teamDrive";
	static final String CKindTeamDriveList = "drive#teamDriveList";
	static final String CKindUser = "drive#user";
	static final String CLanguageCode = "languageCode";
	static final String CLargestChangeID = "largestChangeId";
	static final String CLastModifyingUser = "lastModifyingUser";
	static final String CLimit = "limit";
	static final String CLocation = "Location";
	static final String CMD5Checksum = "md5Checksum";
	static final String CMaxUploadSize = "maxUploadSize";
	static final String CMe = "me";
	static final String CMedia = "media";
	static final String CMessage = "message";
	static final String CMimeType = "mimeType";
	/**
	 * CMimeTypeFolder itself begins with CMimeTypeDocumentPrefix. A test on the prefix alone
	 * therefore matches folders as well as other native document types, so the folder case has to
	 * be checked separately wherever the two must be told apart.
	 */
	static final String CMimeTypeDocumentPrefix = "application/vnd.google-apps.";
	static final String CMimeTypeFolder = "application/vnd.google-apps.folder";
	static final String CModifiedByMeTime = "modifiedByMeTime";
	static final String CModifiedTime = "modifiedTime";
	static final String CMultipart = "multipart";
	static final String CMultipartRelated = "multipart/related";
	static final String CName = "name";
	static final String CNewRevision = "newRevision";
	static final String CNextPageToken = "nextPageToken";
	static final String CNotFound = "notFound";
	static final String COffline = "offline";
	static final String COpen = "open";
	static final String COrganizer = "organizer";
	static final String COriginalFileName = "originalFilename";
	static final String COwner = "owner";
	static final String COwners = "owners";
	static final String CPageSize = "pageSize";
	static final String CPageToken = "pageToken";
	static final String CParents = "parents";
	static final String CPermissionId = "permissionId";
	static final String CPermissions = "permissions";
	static final String CPhotoLink = "photoLink";
	static final String CPicture = "picture";
	static final String CPrivate = "private";
	static final String CProperties = "properties";
	static final String CPropertyNotFoundPrefix = "Property not found";
	static final String CPublic = "public";
	static final byte CQuery = 113;
	static final String CQuotaBytesUsed = "quotaBytesUsed";
	static final String CReader = "reader";
	static final String CReason = "reason";
	static final String CRemainingChangeIDs = "remainingChangeIds";
	static final String CRemoveParents = "removeParents";
	static final String CReopen = "reopen";
	static final String CReplies = "replies";
	static final String CRequestId = "requestId";
	static final String CResolve = "resolve";
	static final String CResolved = "resolved";
	static final String CRestrictions = "restrictions";
	static final String CResumable = "resumable";
	static final String CRole = "role";
	static final String CRootFolderID = "rootFolderId";
	static final String CSendNotificationEMails = "sendNotificationEmails";
	static final String CSetModifiedDate = "setModifiedDate";
	static final String CShared = "shared";
	static final String CSharedWithMeTime = "sharedWithMeTime";
	static final String CSize = "size";
	static final String CSpaces = "spaces";
	static final String CStarred = "starred";
	static final String CStartModifiedTime = "startModifiedTime";
	static final String CStorageQuota = "storageQuota";
	static final String CSupportsTeamDrives = "supportsTeamDrives";
	static final String CTeamDrive = "teamDrive";
	static final String CTeamDriveId = "teamDriveId";
	static final String CTeamDrives = "teamDrives";
	static final String CTeamMembersOnly = "teamMembersOnly";
	static final String CThemeId = "themeId";
	static final String CThumbnailLink = "thumbnailLink";
	static final String CTransferOwnership = "transferOwnership";
	static final String CTrashed = "trashed";
	static final String CTrashedTime = "trashedTime";
	static final String CTrashingUser = "trashingUser";
	static final String CTrue = "true";
	static final String CType = "type";
	static final String CUploadType = "uploadType";
	static final String CUsage = "usage";
	static final String CUsageInDrive = "usageInDrive";
	static final String CUsageInDriveTrash = "usageInDriveTrash";
	static final String CUser = "user";
	static final String CValue = "value";
	static final String CViewedByMe = "viewedByMe";
	static final String CViewedByMeTime = "viewedByMeTime";
	static final String CVisibility = "visibility";
	static final String CWebContentLink = "webContentLink";
	static final String CWebViewLink = "webViewLink";
	static final String CWriter = "writer";
	static final String CWritersCanShare = "writersCanShare";
	/**
	 * CommentListFields wraps exactly the CommentFields list inside comments(...) after kind and
	 * nextPageToken. The two literals must be edited together so single comments and list items
	 * come back with the same fields.
	 */
	static final String CommentFields = "author,id,content,createdTime,deleted,htmlContent,kind,modifiedTime,resolved";
	static final String CommentListFields = "kind,nextPageToken,comments(author,id,content,createdTime,deleted,htmlContent,kind,modifiedTime,resolved)";
	static final byte FileFields = 42;
	static final String GoogleDriveAboutPath = "/about";
	static final String GoogleDriveChildrenPath = "/children";
	static final String GoogleDriveCommentsPath = "/comments";
	static final String GoogleDriveCopyPath = "/copy";
	static final String GoogleDriveFilesPath = "/files";
	/**
	 * GoogleDriveFilesUrl is GoogleDriveRootUrl followed by GoogleDriveFilesPath. None of the URL
	 * literals here is built from the others, so a change of host or API version must be repeated
	 * in each.
	 */
	static final String GoogleDriveFilesUrl = "https://www.googleapis.com/drive/v3/files";
	static final String GoogleDriveHost = "www.googleapis.com";
	/**
	 * These pair a method-override header name with the PATCH verb, the standard way to carry a
	 * PATCH verb in a request sent with another method.
	 */
	static final String GoogleDriveMethodOverride = "X-HTTP-Method-Override";
	/**
	 * Both are out-of-band redirect URIs; the Auto form differs only by the trailing ":auto"
	 * segment.
	 */
	static final String GoogleDriveOAuthRedirectUri = "urn:ietf:wg:oauth:2.0:oob";
	static final String GoogleDriveOAuthRedirectUriAuto = "urn:ietf:wg:oauth:2.0:oob:auto";
	static final String GoogleDrivePatchVerb = "PATCH";
	static final String GoogleDrivePath = "/drive/v3";
	static final String GoogleDrivePermissionsPath = "/permissions";
	static final String GoogleDrivePropertiesPath = "/properties";
	static final String GoogleDriveRepliesPath = "/replies";
	static final String GoogleDriveRootId = "root";
	/**
	 * GoogleDriveRootUrl is the https scheme, GoogleDriveHost and GoogleDrivePath joined.
	 * GoogleDriveTeamDrivesUrl appends GoogleDriveTeamDrives to it, and GoogleDriveUploadUrl
	 * inserts an upload segment between the host and GoogleDrivePath.
	 */
	static final String GoogleDriveRootUrl = "https://www.googleapis.com/drive/v3";
	static final String GoogleDriveTeamDrives = "/teamdrives";
	static final String GoogleDriveTeamDrivesUrl = "https://www.googleapis.com/drive/v3/teamdrives";
	static final String GoogleDriveUploadUrl = "https://www.googleapis.com/upload/drive/v3";
	/**
	 * PermissionListFields nests exactly this list inside permissions(...) after kind, so the two
	 * must stay in step.
	 */
	static final String PermissionFields = "domain,emailAddress,id,kind,displayName,photoLink,role,type,allowFileDiscovery";
	static final String PermissionListFields = "kind,permissions(domain,emailAddress,id,kind,displayName,photoLink,role,type,allowFileDiscovery)";
	/**
	 * ReplyListFields and TeamDriveListFields name the replies and teamDrives arrays with no
	 * parenthesised subfield list, unlike the comment and permission lists above.
	 */
	static final String ReplyListFields = "kind,nextPageToken,replies";
	/**
	 * The messages from here on are formatting templates. Where %d and %s appear together, an
	 * integer status comes first and a message string second. For example, SHttpRequestFailed with
	 * 404 and "Not Found" yields a second line reading "Status: 404; message: Not Found".
	 */
	static final String SAuthorizationFailed = "Authorization failed";
	static final String SAuthorizationNotStarted = "Authorization not started; call StartAuthorization() method first";
	static final String SCannotReadDocument = "Cannot read from a Google document object; use export instead";
	static final String SCannotReadFolder = "Cannot read from a folder object";
	static final String SCannotWriteFolder = "Cannot write to a folder object";
	static final String SChunkedNotSupportedForProtected = "Cannot write protected objects in chunked mode.";
	static final String SEmptyAuthorizationCode = "Authorization code could not be empty";
	static final String SEmptyServerResponse = "Empty server response received";
	static final String SHttpClientNotFound = "The property TElGoogleDriveDataStorage.HTTPClient does not point to a transport component";
	static final String SHttpRequestFailed = "HTTP request to Google Drive server failed\r\nStatus: %d; message: %s";
	/**
	 * As worded, the chunk rule is a multiple of 262144 (256 × 1024) that is at least 262144. For
	 * example, 524288 qualifies as 2 × 262144, while 300000 does not. The threshold must be at
	 * least 262144 and not below the chunk size.
	 */
	static final String SInvalidChunkSize = "Upload chunk size must be at least and a multiple of 262144 bytes (256KB)";
	static final String SInvalidChunkedThreshold = "Chunked upload threshold must be at least 262144 bytes (256KB) and cannot be less then the chunk size";
	static final String SInvalidObjectKind = "Unexpected object kind: \"%s\"; expected: \"%s\"";
	static final String SInvalidOperation = "This operation must not be executed";
	static final String SInvalidOperationParameter = "Invalid operation parameter(s)";
	static final String SInvalidServerResponse = "Invalid server response received";
	/**
	 * Both server-error templates take the error code first and the description second;
	 * SServerErrorNoCode and SServerErrorNoDesc are the texts for an absent code or description.
	 */
	static final String SMultipleServerErrorsTemlate = "Google Drive server reports multiple errors. The summary is below.\r\nCode: %s\r\nDescription: %s";
	static final String SNoDataStorage = "Google Drive data storage not found";
	static final String SNotSecurableObject = "Cannot secure folder and documents";
	static final String SOperationInterruptedByUser = "Operation interrupted by user";
	/**
	 * Takes the property key first, then the visibility text, for example "k" and "public".
	 */
	static final String SPropertyNotFound = "Property with key \"%s\" and visibility \"%s\" could not be found";
	static final String SResumeUploadFailed = "Cannot resume file upload\r\nReason:\r\n";
	static final String SResumeUploadInvalidRangeFormat = "invalid Range field format \"%s\"";
	static final String SResumeUploadInvalidRangeValue = "invalid integer in Range field \"%s\"";
	static final String SResumeUploadNoRangeField = "no Range header field in server response";
	static final String SServerErrorNoCode = "<no code>";
	static final String SServerErrorNoDesc = "<no description>";
	static final String SServerErrorTemplate = "Google Drive server reports the following error.\r\nCode: %s\r\nDescription: %s";
	static final String SUploadNotCompleted = "Failed to complete the resumable upload\r\nStatus: %d; message: %s";
	static final String SUploadNotStarted = "Failed to start a resumable upload session: no session id returned";
	static final byte TeamDriveFields = 42;
	static final String TeamDriveListFields = "kind,nextPageToken,teamDrives";
	
	/**
	 * Converts ISO 8601 text to a Date through SBDateUtils and never returns null from its own
	 * branches. Empty input gives SBDateUtils.emptyDateTime(), and so does unparseable input
	 * unless the default handler asks for the exception to propagate.
	 */
	static final Date parseGoogleDriveDateTime(String s) {
		
		Date result = null;
		
		// Empty text skips the parser entirely rather than relying on how the parser treats an
		// empty string.
		if (!SBStrUtils.stringIsEmpty(s)) {
			try {
				result = SBDateUtils.iso8601TimeToDateTime(s);
			} catch (Exception e) {
				// defaultExceptionHandler decides the outcome: when it returns true, the original
				// exception is rethrown unchanged. Otherwise the malformed text is treated the
				// same as empty input.
				if (SBBaseClasses.defaultExceptionHandler(e, "")) {
					throw e;
				}
				result = SBDateUtils.emptyDateTime();
			}
		} else {
			result = SBDateUtils.emptyDateTime();
		}
		
		return result;
		
	}
	
	/**
	 * Maps "private" and "public" to the matching visibility; any other text, for example
	 * "shared", yields def.
	 */
	static final TSBGoogleDrivePropertyVisibility strToVisibilityDef(String s, TSBGoogleDrivePropertyVisibility def) {
		TSBGoogleDrivePropertyVisibility result = null;
		
		// Every branch below overwrites this value, so unrecognised text returns def, not
		// gdpvPrivate.
		result = TSBGoogleDrivePropertyVisibility.gdpvPrivate;
		if (SBStrUtils.stringEquals(s, "private", true)) {
			result = TSBGoogleDrivePropertyVisibility.gdpvPrivate;
		} else 
		if (SBStrUtils.stringEquals(s, "public", true)) {
			result = TSBGoogleDrivePropertyVisibility.gdpvPublic;
		} else {
			result = def;
		}
		
		return result;
	}
	
	/**
	 * The five roles that userRoleToStr sends are recognised, case-insensitively; any other text
	 * yields def.
	 */
	static final TSBGoogleDriveUserRole strToUserRoleDef(String s, TSBGoogleDriveUserRole def) {
		// As in strToVisibilityDef, the reader value assigned first is always replaced, so the
		// fallback for unknown text is def.
		TSBGoogleDriveUserRole result = null;
		
		result = TSBGoogleDriveUserRole.gdurReader;
		// For example, "commenter" reaches the last test and gives gdurCommenter, while "viewer"
		// matches nothing and returns def.
		if (SBStrUtils.stringEquals(s, "reader", true)) {
			result = TSBGoogleDriveUserRole.gdurReader;
		} else 
		if (SBStrUtils.stringEquals(s, "writer", true)) {
			result = TSBGoogleDriveUserRole.gdurWriter;
		} else 
		if (SBStrUtils.stringEquals(s, "owner", true)) {
			result = TSBGoogleDriveUserRole.gdurOwner;
		} else 
		if (SBStrUtils.stringEquals(s, "organizer", true)) {
			result = TSBGoogleDriveUserRole.gdurOrganizer;
		} else 
		if (SBStrUtils.stringEquals(s, "commenter", true)) {
			result = TSBGoogleDriveUserRole.gdurCommenter;
		} else {
			result = def;
		}
		
		return result;
	}
	
	/**
	 * Selects the wire text by fpcOrdinal, and the numeric case labels must match the ordinal of
	 * the constant named in each label comment. For example, gdurOwner has ordinal 2 and gives
	 * "owner", which strToUserRoleDef maps back to gdurOwner.
	 */
	static final String userRoleToStr(TSBGoogleDriveUserRole role) {
		String result = "";
		switch (role.fpcOrdinal()) {
			case 0/*gdurReader*/:
				result = "reader";
				break;
			case 1/*gdurWriter*/:
				result = "writer";
				break;
			case 2/*gdurOwner*/:
				result = "owner";
				break;
			case 3/*gdurOrganizer*/:
				result = "organizer";
				break;
			case 4/*gdurCommenter*/:
				result = "commenter";
				break;
			// Any ordinal outside 0 to 4 produces an empty string rather than an exception.
			default:
				result = "";
				break;
		}
		
		return result;
	}
	
	/**
	 * Recognises the same four words held in CUser, CGroup, CDomain and CAnyone; any other text
	 * returns def. The initial gdpsUser assignment is always overwritten.
	 */
	static final TSBGoogleDrivePermissionScope strToAccountTypeDef(String s, TSBGoogleDrivePermissionScope def) {
		TSBGoogleDrivePermissionScope result = null;
		
		result = TSBGoogleDrivePermissionScope.gdpsUser;
		if (SBStrUtils.stringEquals(s, "user", true)) {
			result = TSBGoogleDrivePermissionScope.gdpsUser;
		} else 
		if (SBStrUtils.stringEquals(s, "group", true)) {
			result = TSBGoogleDrivePermissionScope.gdpsGroup;
		} else 
		if (SBStrUtils.stringEquals(s, "domain", true)) {
			result = TSBGoogleDrivePermissionScope.gdpsDomain;
		} else 
		if (SBStrUtils.stringEquals(s, "anyone", true)) {
			result = TSBGoogleDrivePermissionScope.gdpsAnyone;
		} else {
			result = def;
		}
		
		return result;
	}
	
	/**
	 * Inverse of strToAccountTypeDef, keyed by ordinal. For example, gdpsDomain has ordinal 2,
	 * gives "domain", and parses back to gdpsDomain.
	 */
	static final String accountTypeToStr(TSBGoogleDrivePermissionScope accountType) {
		String result = "";
		switch (accountType.fpcOrdinal()) {
			case 0/*gdpsUser*/:
				result = "user";
				break;
			case 1/*gdpsGroup*/:
				result = "group";
				break;
			case 2/*gdpsDomain*/:
				result = "domain";
				break;
			case 3/*gdpsAnyone*/:
				result = "anyone";
				break;
			// Ordinals beyond 3 give an empty string.
			default:
				result = "";
				break;
		}
		
		return result;
	}
	
	/**
	 * Builds a new JSON array on every call, wrapping each string in its own TElJsonValue in the
	 * original order. For example, {"a", "b"} becomes a two-element array with "a" at index 0.
	 */
	static final TElJsonArray stringArrayToJsonArray(String[] arr) {
		TElJsonArray result = null;
		int i = 0;
		
		result = new TElJsonArray();
		// The length guard treats a null input as length 0, so the loop never runs and an empty
		// JSON array is returned instead of throwing.
		for (i = 0; i <= ((arr != null ? arr.length : 0) - 1); i++) {
			result.append(new TElJsonValue(arr[i]));
		}
		
		return result;
	}
	
	/**
	 * Inverse of stringArrayToJsonArray. The result length always equals js.getLength() when js is
	 * non-null, and a null js gives a zero-length array rather than null, so callers can index or
	 * iterate the result without a null check.
	 */
	static final String[] jsonArrayToStringArray(TElJsonArray js) {
		String[] result = new String[0];
		system.fpc_initialize_array_unicodestring(result, 0);
		int i = 0;
		int cnt = 0;
		
		if (js != null) {
			// The result is first sized to the element count through the system runtime helper,
			// then filled by index, so every slot is assigned exactly once.
			cnt = js.getLength();
			String[] resized = new String[cnt];
			system.fpc_initialize_array_unicodestring(resized, 0);
			result = (String[]) system.fpc_setlength_dynarr_generic(result, resized, false, true);
			for (i = 0; i <= ((result != null ? result.length : 0) - 1); i++) {
				// SBStrUtils.EmptyString is passed as the second argument of getStringValue, the
				// default value for the element at index i.
				result[i] = js.getStringValue(i, SBStrUtils.EmptyString);
			}
		} else {
			// A fresh zero-length array is returned for null input, initialised the same way as
			// the non-null path.
			result = new String[0];
			system.fpc_initialize_array_unicodestring(result, 0);
		}
		
		return result;
	}
}
