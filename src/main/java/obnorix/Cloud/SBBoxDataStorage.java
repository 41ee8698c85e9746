/*
 * Holds the string vocabulary for the Box REST API and converts between its wire values and the
 * library's enum types. Every member is static and package-private, so other classes in
 * obnorix.Cloud read these constants directly when building request URLs, fields query lists and
 * JSON keys, and when reporting errors. Each enum has a pair of converters. The ...ToStr method
 * maps a value to its JSON string, and the matching strTo...Def method maps a string back, falling
 * back to a default the caller supplies. Two date parsers turn ISO 8601 timestamps into Date
 * values, substituting an empty or default date when the text is blank or unparseable.
 */
package obnorix.Cloud;

import java.util.Date;

import obnorix.Base.SBBaseClasses;
import obnorix.Base.SBDateUtils;
import obnorix.Base.SBStrUtils;

/**
 * Has no instance state, so the class serves only as a namespace for constants and pure conversion
 * helpers shared across the package.
 */
public final class SBBoxDataStorage {
  /**
   * Constants prefixed C are JSON keys, query parameter names and enum wire values. Several values
   * carry more than one meaning: CActive serves both user status and object status, and CAdmin
   * serves both user role and group role.
   */
  static final String CAccepted = "accepted";
  static final String CAccess = "access";
  static final String CAccessibleBy = "accessible_by";
  static final String CAcknowledgedAt = "acknowledged_at";
  static final String CActive = "active";
  static final String CAddress = "address";
  static final String CAdmin = "admin";
  static final String CApplicationJson = "application/json";
  static final String CApplicationOctetStream = "application/octet-stream";
  static final String CAvatarUrl = "avatar_url";
  static final String CCanComment = "can_comment";
  static final String CCanDelete = "can_delete";
  static final String CCanDownload = "can_download";
  static final String CCanInviteCollaborator = "can_invite_collaborator";
  static final String CCanPreview = "can_preview";
  static final String CCanRename = "can_rename";
  static final String CCanSeeManagedUsers = "can_see_managed_users";
  static final String CCanSetShareAccess = "can_set_share_access";
  static final String CCanShare = "can_share";
  static final String CCanUpload = "can_upload";
  static final String CCoOwner = "co-owner";
  static final String CCoadmin = "coadmin";
  static final String CCode = "code";
  static final String CCollaboration = "collaboration";
  static final String CCollaborators = "collaborators";
  static final String CComment = "comment";
  static final String CCommentCount = "comment_count";
  /**
   * Equals CCommentFieldsStandard + "," + CCommentFieldsSpecial written out in full. Nothing
   * derives it from the other two, so a comment field added to one of them must be added here as
   * well.
   */
  static final String CCommentFieldsAll = "type,id,is_reply_comment,message,created_by,created_at,modified_at,tagged_message";
  static final String CCommentFieldsSpecial = "tagged_message";
  static final String CCommentFieldsStandard = "type,id,is_reply_comment,message,created_by,created_at,modified_at";
  static final String CCompany = "company";
  static final String CContentCreatedAt = "content_created_at";
  static final String CContentModifiedAt = "content_modified_at";
  static final String CCreatedAt = "created_at";
  static final String CCreatedBy = "created_by";
  static final String CDescription = "description";
  static final String CDownloadCount = "download_count";
  static final String CDownloadUrl = "download_url";
  static final String CETag = "etag";
  static final String CEditor = "editor";
  static final String CEmail = "email";
  static final String CEmailAlias = "email_alias";
  static final String CEnterprise = "enterprise";
  static final String CEntries = "entries";
  static final String CError = "error";
  static final String CExpiresAt = "expires_at";
  static final String CFalse = "false";
  static final String CFields = "fields";
  static final String CFile = "file";
  /**
   * Equals CFileFieldsStandard followed by "," and CFileFieldsSpecials (version_number,
   * comment_count). The three strings must be kept in step by hand.
   */
  static final String CFileFieldsAll = "sequence_id,etag,sha1,name,description,size,created_at,modified_at,trashed_at,purged_at,content_created_at,content_modified_at,created_by,modified_by,owned_by,shared_link,parent,path_collection,item_status,version_number,comment_count";
  static final String CFileFieldsSpecials = "version_number,comment_count";
  static final String CFileFieldsStandard = "sequence_id,etag,sha1,name,description,size,created_at,modified_at,trashed_at,purged_at,content_created_at,content_modified_at,created_by,modified_by,owned_by,shared_link,parent,path_collection,item_status";
  static final String CFileName = "filename";
  static final String CFileVersion = "file_version";
  static final String CFolder = "folder";
  /**
   * Equals CFolderFieldsStandard followed by "," and CFolderFieldsSpecials (sync_state,
   * has_collaborations). It is kept in step by hand like the file lists.
   */
  static final String CFolderFieldsAll = "sequence_id,etag,name,created_at,modified_at,description,size,created_by,modified_by,trashed_at,purged_at,content_created_at,content_modified_at,owned_by,shared_link,folder_upload_email,parent,path_collection,item_status,sync_state,has_collaborations";
  static final String CFolderFieldsSpecials = "sync_state,has_collaborations";
  static final String CFolderFieldsStandard = "sequence_id,etag,name,created_at,modified_at,description,size,created_by,modified_by,trashed_at,purged_at,content_created_at,content_modified_at,owned_by,shared_link,folder_upload_email,parent,path_collection,item_status";
  static final String CFolderUploadEmail = "folder_upload_email";
  static final String CGroup = "group";
  static final String CGroupMembership = "group_membership";
  static final String CHasCollaborations = "has_collaborations";
  static final String CHelpUrl = "help_url";
  static final String CId = "id";
  static final String CInactive = "inactive";
  static final String CIsConfirmed = "is_confirmed";
  static final String CIsExemptFromDeviceLimits = "is_exempt_from_device_limits";
  static final String CIsExemptFromLoginVerification = "is_exempt_from_login_verification";
  static final String CIsPasswordEnabled = "is_password_enabled";
  static final String CIsPasswordResetRequried = "is_password_reset_required";
  static final String CIsReplyComment = "is_reply_comment";
  static final String CIsSyncEnabled = "is_sync_enabled";
  static final String CItem = "item";
  static final String CItemCollection = "item_collection";
  static final String CItemStatus = "item_status";
  static final String CJobTitle = "job_title";
  static final String CLanguage = "language";
  static final String CLimit = "limit";
  /**
   * Names both file and folder fields in one list: the file-only sha1, version_number and
   * comment_count, and the folder-only folder_upload_email, sync_state and has_collaborations.
   * Unlike the per-type "All" lists it leaves out path_collection.
   */
  static final String CListFields = "sequence_id,etag,sha1,name,description,size,created_at,modified_at,trashed_at,purged_at,content_created_at,content_modified_at,created_by,modified_by,owned_by,shared_link,parent,item_status,folder_upload_email,version_number,comment_count,sync_state,has_collaborations";
  static final String CLogin = "login";
  static final String CMaxUploadSize = "max_upload_size";
  static final String CMember = "member";
  static final String CMessage = "message";
  static final String CModifiedAt = "modified_at";
  static final String CModifiedBy = "modified_by";
  static final String CName = "name";
  static final String CNotSynced = "not_synced";
  static final String CNotify = "notify";
  /**
   * Derived rather than literal: CFileFieldsAll plus the folder-only sync_state and
   * has_collaborations. Unlike CListFields it keeps path_collection, but it has no
   * folder_upload_email.
   */
  static final String CObjectFieldsAll = CFileFieldsAll + ',' + CFolderFieldsSpecials;
  static final String COffset = "offset";
  static final String COpen = "open";
  static final String COwnedBy = "owned_by";
  static final String CParent = "parent";
  static final String CParentId = "parent_id";
  static final String CPartiallySynced = "partially_synced";
  static final String CPathCollection = "path_collection";
  static final String CPending = "pending";
  static final String CPermissions = "permissions";
  static final String CPhone = "phone";
  static final String CPreviewCount = "preview_count";
  static final String CPreviewer = "previewer";
  static final String CPreviewerUploader = "previewer uploader";
  static final String CPurgedAt = "purged_at";
  static final String CRecursive = "recursive";
  static final String CRejected = "rejected";
  static final String CRequestId = "request_id";
  static final String CRole = "role";
  static final String CSequenceId = "sequence_id";
  static final String CSha1 = "sha1";
  static final String CSharedLink = "shared_link";
  static final String CSize = "size";
  static final String CSpaceAmount = "space_amount";
  static final String CSpaceUsed = "space_used";
  static final String CStatus = "status";
  static final String CSyncState = "sync_state";
  static final String CSynced = "synced";
  static final String CTaggedMessage = "tagged_message";
  static final String CTotalCount = "total_count";
  static final String CTrackingCodes = "tracking_codes";
  static final String CTrash = "trash";
  static final String CTrashed = "trashed";
  static final String CTrashedAt = "trashed_at";
  static final String CTrue = "true";
  static final String CType = "type";
  static final String CUnsharedAt = "unshared_at";
  static final String CUploader = "uploader";
  static final String CUrl = "url";
  static final String CUser = "user";
  /**
   * Written out literally, yet it equals CUserFieldsStandard + "," + CUserFieldsSpecials field for
   * field. A user field added to either of those must be added here too.
   */
  static final String CUserFieldsAll = "name,login,created_at,modified_at,language,space_amount,space_used,max_upload_size,status,job_title,phone,address,avatar_url,role,tracking_codes,can_see_managed_users,is_sync_enabled,is_exempt_from_device_limits,is_exempt_from_login_verification,enterprise";
  /**
   * Built by concatenating the key constants, so each name comes from one definition. ',' is a
   * char, and String + char appends it as text, giving "role,tracking_codes,...,enterprise".
   */
  static final String CUserFieldsSpecials = CRole + ',' + CTrackingCodes + ','
    + CCanSeeManagedUsers + ',' + CIsSyncEnabled + ',' + CIsExemptFromDeviceLimits
    + ',' + CIsExemptFromLoginVerification + ',' + CEnterprise;
  /**
   * The thirteen basic user fields, from name through avatar_url. The tail of CUserFieldsAll is
   * exactly CUserFieldsSpecials.
   */
  static final String CUserFieldsStandard = CName + ',' + CLogin + ',' + CCreatedAt
    + ',' + CModifiedAt + ',' + CLanguage + ',' + CSpaceAmount + ',' + CSpaceUsed
    + ',' + CMaxUploadSize + ',' + CStatus + ',' + CJobTitle + ',' + CPhone
    + ',' + CAddress + ',' + CAvatarUrl;
  static final String CVanityUrl = "vanity_url";
  static final String CVersionNumber = "version_number";
  static final String CViewer = "viewer";
  static final String CViewerUploader = "viewer uploader";

  static final String BoxProtocol = "https://";
  static final String BoxHost = "api.box.com";
  static final String BoxUploadHost = "upload.box.com";
  static final String BoxPath = "/2.0";
  /**
   * The upload host puts an extra /api segment before the version, so upload URLs do not share
   * BoxRootUrl.
   */
  static final String BoxUploadPath = "/api/2.0";
  static final String BoxRootUrl = BoxProtocol + BoxHost + BoxPath;
  static final String BoxUploadUrl = BoxProtocol + BoxUploadHost + BoxUploadPath;
  static final String BoxUsersPath = "/users";
  static final String BoxUsersUrl = BoxRootUrl + BoxUsersPath;
  static final String BoxFilesPath = "/files";
  static final String BoxFilesUrl = BoxRootUrl + BoxFilesPath;
  static final String BoxUploadFilesUrl = BoxUploadUrl + BoxFilesPath;
  static final String BoxFoldersPath = "/folders";
  static final String BoxFoldersUrl = BoxRootUrl + BoxFoldersPath;
  static final String BoxGroupsPath = "/groups";
  static final String BoxGroupsUrl = BoxRootUrl + BoxGroupsPath;
  static final String BoxMembershipsPath = "/memberships";
  /**
   * BoxGroupMembershipsPath has its own root URL below. BoxMembershipsPath has none, so any
   * joining of it to a base happens outside this class.
   */
  static final String BoxGroupMembershipsPath = "/group_memberships";
  static final String BoxGroupMembershipsUrl = BoxRootUrl + BoxGroupMembershipsPath;
  static final String BoxCollaborationsPath = "/collaborations";
  static final String BoxCollaborationsUrl = BoxRootUrl + BoxCollaborationsPath;
  static final String BoxCommentsPath = "/comments";
  static final String BoxCommentsUrl = BoxRootUrl + BoxCommentsPath;
  /**
   * From here the segments start with '/' and have no prebuilt URL constant. Any joining with a
   * base URL or an id happens outside this class.
   */
  static final String BoxItemsPath = "/items";
  static final String BoxCopyPath = "/copy";
  static final String BoxEmailAliasesPath = "/email_aliases";
  static final String BoxVersionsPath = "/versions";
  static final String BoxTrashPath = "/trash";
  static final String BoxContentPath = "/content";
  static final byte BoxRootId = 48;
  static final String BoxCurrentId = "current";

  /**
   * Constants prefixed S are error texts. Those containing %s or %d are String.format templates
   * and need one argument per slot.
   */
  static final String SInvalidObjectType = "Unexpected object type: \"%s\"; expected: \"%s\"";
  static final String SInvalidOperation = "This operation must not be executed";
  /**
   * The single %s slot takes the number of seconds to wait before retrying.
   */
  static final String SFileContentNotReady = "File content is not ready yet. Please try again in %s seconds";
  static final String SCannotReadFolder = "Cannot read from a folder object";
  static final String SCannotWriteFolder = "Cannot write to a folder object";
  static final String SInvalidServerResponse = "Invalid server response received";
  static final String SInvalidOperationParameter = "Invalid operation parameter(s)";
  /**
   * Two %s slots, code first and description second, separated by CRLF line breaks.
   * SServerErrorNoCode and SServerErrorNoDesc are texts with matching wording for those slots.
   */
  static final String SServerErrorTemplate = "Box server reports the following error.\r\nCode: %s\r\nDescription: %s";
  static final String SServerErrorNoCode = "<no code>";
  static final String SServerErrorNoDesc = "<no description>";
  static final String SNoDataStorage = "Box data storage not found";
  static final String SOperationInterruptedByUser = "Operation interrupted by user";
  static final String SInvalidUserStatus = "Invalid user status: %s";
  static final String SInvalidUserRole = "Invalid user role: %s";
  static final String SInvalidGroupRole = "Invalid group member role: %s";
  static final String SInvalidSyncState = "Invalid sync state: %s";
  static final String SInvalidAccess = "Invalid access: %s";
  static final String SInvalidObjectStatus = "Invalid object status: %s";
  static final String SInvalidCollaborationRole = "Invalid collaboration role: %s";
  static final String SInvalidCollaborationStatus = "Invalid collaboration status: %s";
  static final String SHttpClientNotFound = "The property TElBoxDataStorage.HTTPClient does not point to a transport component";
  /**
   * The first slot is %d, so String.format needs an integral value there. A String argument throws
   * IllegalFormatConversionException, and the second slot is %s.
   */
  static final String SHttpRequestFailed = "HTTP request to Box server failed. Status: %d. Message: %s.";
  static final String SAuthorizationNotStarted = "Authorization not started; call StartAuthorization() method first";
  static final String SAuthorizationFailed = "Authorization failed";
  static final String SCannotFindOriginalItem = "Cannot find original file or comment";
  static final String SEmptyAuthorizationCode = "Authorization code must not be empty";
  static final String SEmptyRedirectURL = "Redirect URL must not be empty";
  static final String SEmptyServerResponse = "Empty server response received";

  /**
   * Returns SBDateUtils.emptyDateTime() for blank input, as judged by SBStrUtils.stringIsEmpty,
   * and for text that fails to parse. The exception is when SBBaseClasses.defaultExceptionHandler
   * returns true for the parse exception, in which case the exception propagates to the caller.
   */
  static final Date parseBoxDateTime(String aStr) {
    if (!SBStrUtils.stringIsEmpty(aStr)) {
      try {
        return SBDateUtils.iso8601TimeToDateTime(aStr);
      } catch (Exception e) {
        // The handler's boolean result chooses between rethrowing and swallowing. On false,
        // control falls to the empty-date return below.
        if (SBBaseClasses.defaultExceptionHandler(e, ""))
          throw e;
        return SBDateUtils.emptyDateTime();
      }
    } else
      return SBDateUtils.emptyDateTime();
  }

  /**
   * Parses the same way as the one-argument overload, but yields def instead of the empty date.
   * For example, parseBoxDateTime("", d) returns d itself, and so does an unparseable string when
   * the handler returns false.
   */
  static final Date parseBoxDateTime(String aStr, Date def) {
    // Starting from def means every path that never assigns a parsed date returns def: blank
    // input, or an exception the handler swallows.
    Date result = def;
    if (!SBStrUtils.stringIsEmpty(aStr)) {
      try {
        result = SBDateUtils.iso8601TimeToDateTime(aStr);
      } catch (Exception e) {
        if (SBBaseClasses.defaultExceptionHandler(e, ""))
          throw e;
      }
    }
    return result;
  }

  /**
   * Maps each listed constant to its wire string. The switch has no default, so any other constant
   * yields "". A null argument throws NullPointerException from the switch on an enum.
   */
  static final String userStatusToStr(TSBBoxUserStatus aUst) {
    String result = "";
    switch (aUst) {
      case busActive:
        result = CActive;
        break;
      case busInactive:
        result = CInactive;
        break;
    }
    return result;
  }

  /**
   * Reverse of userStatusToStr, matching with SBStrUtils.stringEquals. Any other text returns def:
   * ("inactive", busActive) gives busInactive, while ("suspended", busActive) stays busActive.
   */
  static final TSBBoxUserStatus strToUserStatusDef(String aStr, TSBBoxUserStatus def) {
    TSBBoxUserStatus result = def;
    if (SBStrUtils.stringEquals(aStr, CActive)) {
      result = TSBBoxUserStatus.busActive;
    } else if (SBStrUtils.stringEquals(aStr, CInactive)) {
      result = TSBBoxUserStatus.busInactive;
    }
    return result;
  }

  /**
   * Follows the same pattern. burUser maps to "user", the same string held by CUser for the object
   * type.
   */
  static final String userRoleToStr(TSBBoxUserRole aUrl) {
    String result = "";
    switch (aUrl) {
      case burAdmin:
        result = CAdmin;
        break;
      case burCoadmin:
        result = CCoadmin;
        break;
      case burUser:
        result = CUser;
        break;
    }
    return result;
  }

  /**
   * Checks admin, coadmin and user in turn. Because the three strings differ, the order does not
   * affect the result. ("coadmin", burUser) gives burCoadmin, and an unknown role such as "owner"
   * gives back def.
   */
  static final TSBBoxUserRole strToUserRoleDef(String aS, TSBBoxUserRole def) {
    TSBBoxUserRole result = def;
    if (SBStrUtils.stringEquals(aS, CAdmin)) {
      result = TSBBoxUserRole.burAdmin;
    } else if (SBStrUtils.stringEquals(aS, CCoadmin)) {
      result = TSBBoxUserRole.burCoadmin;
    } else if (SBStrUtils.stringEquals(aS, CUser)) {
      result = TSBBoxUserRole.burUser;
    }
    return result;
  }

  /**
   * bgrAdmin shares the "admin" string with burAdmin in userRoleToStr. Only the enum being
   * converted tells the two meanings apart.
   */
  static final String groupRoleToStr(TSBBoxGroupRole aGrl) {
    String result = "";
    switch (aGrl) {
      case bgrMember:
        result = CMember;
        break;
      case bgrAdmin:
        result = CAdmin;
        break;
    }
    return result;
  }

  /**
   * Only "member" and "admin" are recognised. Anything else, including "coadmin", returns def.
   */
  static final TSBBoxGroupRole strToGroupRoleDef(String aStr, TSBBoxGroupRole def) {
    TSBBoxGroupRole result = def;
    if (SBStrUtils.stringEquals(aStr, CMember)) {
      result = TSBBoxGroupRole.bgrMember;
    } else if (SBStrUtils.stringEquals(aStr, CAdmin)) {
      result = TSBBoxGroupRole.bgrAdmin;
    }
    return result;
  }

  /**
   * The three sync states map to the snake_case strings not_synced, partially_synced and synced.
   */
  static final String syncStateToStr(TSBBoxSyncState aSst) {
    String result = "";
    switch (aSst) {
      case bssNotSynced:
        result = CNotSynced;
        break;
      case bssPartiallySynced:
        result = CPartiallySynced;
        break;
      case bssSynced:
        result = CSynced;
        break;
    }
    return result;
  }

  /**
   * Matches the three sync-state strings. For example, "partially_synced" gives
   * bssPartiallySynced, and unmatched text falls back to def.
   */
  static final TSBBoxSyncState strToSyncStateDef(String aStr, TSBBoxSyncState def) {
    TSBBoxSyncState result = def;
    if (SBStrUtils.stringEquals(aStr, CNotSynced)) {
      result = TSBBoxSyncState.bssNotSynced;
    } else if (SBStrUtils.stringEquals(aStr, CPartiallySynced)) {
      result = TSBBoxSyncState.bssPartiallySynced;
    } else if (SBStrUtils.stringEquals(aStr, CSynced)) {
      result = TSBBoxSyncState.bssSynced;
    }
    return result;
  }

  /**
   * bslCollaborators writes "collaborators", the same text held by CCollaborators. The access
   * level and that key are spelled identically.
   */
  static final String accessToStr(TSBBoxSharedLinkAccess aAcc) {
    String result = "";
    switch (aAcc) {
      case bslOpen:
        result = COpen;
        break;
      case bslCollaborators:
        result = CCollaborators;
        break;
      case bslCompany:
        result = CCompany;
        break;
    }
    return result;
  }

  /**
   * Recognises "open", "collaborators" and "company". Anything else returns def unchanged.
   */
  static final TSBBoxSharedLinkAccess strToAccessDef(String aStr, TSBBoxSharedLinkAccess def) {
    TSBBoxSharedLinkAccess result = def;
    if (SBStrUtils.stringEquals(aStr, COpen)) {
      result = TSBBoxSharedLinkAccess.bslOpen;
    } else if (SBStrUtils.stringEquals(aStr, CCollaborators)) {
      result = TSBBoxSharedLinkAccess.bslCollaborators;
    } else if (SBStrUtils.stringEquals(aStr, CCompany)) {
      result = TSBBoxSharedLinkAccess.bslCompany;
    }
    return result;
  }

  /**
   * bosActive reuses "active" from user status, so one JSON value feeds two different enums
   * depending on which converter is called.
   */
  static final String objectStatusToStr(TSBBoxObjectStatus aOs) {
    String result = "";
    switch (aOs) {
      case bosActive:
        result = CActive;
        break;
      case bosTrashed:
        result = CTrashed;
        break;
    }
    return result;
  }
  
  /**
   * Accepts "active" and "trashed". Note that "trash", held in CTrash, is a different string and
   * falls back to def.
   */
  static final TSBBoxObjectStatus strToObjectStatusDef(String aStr, TSBBoxObjectStatus def) {
    TSBBoxObjectStatus result = def;
    if (SBStrUtils.stringEquals(aStr, CActive)) {
      result = TSBBoxObjectStatus.bosActive;
    } else if (SBStrUtils.stringEquals(aStr, CTrashed)) {
      result = TSBBoxObjectStatus.bosTrashed;
    }
    return result;
  }
  
  /**
   * Two role strings contain a space and one a hyphen, so they must be sent exactly as they stand.
   * For example, bcrViewerUploader becomes "viewer uploader" and bcrCoOwner becomes "co-owner".
   */
  static final String collaborationRoleToStr(TSBBoxCollaborationRole aRole) {
    String result = "";
    switch (aRole) {
      case bcrEditor:
        result = CEditor;
        break;
      case bcrViewer:
        result = CViewer;
        break;
      case bcrPreviewer:
        result = CPreviewer;
        break;
      case bcrUploader:
        result = CUploader;
        break;
      case bcrPreviewerUploader:
        result = CPreviewerUploader;
        break;
      case bcrViewerUploader:
        result = CViewerUploader;
        break;
      case bcrCoOwner:
        result = CCoOwner;
        break;
    }
    return result;
  }
  
  /**
   * Tests the seven role strings in turn. They are all distinct, so the check order never changes
   * the outcome. Unmatched text such as "owner" or "viewer_uploader" returns def.
   */
  static final TSBBoxCollaborationRole strToCollaborationRoleDef(String aStr, TSBBoxCollaborationRole def) {
    TSBBoxCollaborationRole result = def;
    if (SBStrUtils.stringEquals(aStr, CEditor)) {
      result = TSBBoxCollaborationRole.bcrEditor;
    } else if (SBStrUtils.stringEquals(aStr, CViewer)) {
      result = TSBBoxCollaborationRole.bcrViewer;
    } else if (SBStrUtils.stringEquals(aStr, CPreviewer)) {
      result = TSBBoxCollaborationRole.bcrPreviewer;
    } else if (SBStrUtils.stringEquals(aStr, CUploader)) {
      result = TSBBoxCollaborationRole.bcrUploader;
    } else if (SBStrUtils.stringEquals(aStr, CPreviewerUploader)) {
      result = TSBBoxCollaborationRole.bcrPreviewerUploader;
    } else if (SBStrUtils.stringEquals(aStr, CViewerUploader)) {
      result = TSBBoxCollaborationRole.bcrViewerUploader;
    } else if (SBStrUtils.stringEquals(aStr, CCoOwner)) {
      result = TSBBoxCollaborationRole.bcrCoOwner;
    }
    return result;
  }
  
  /**
   * Maps the three invitation states. The switch has no default, so a constant not listed would
   * produce "".
   */
  static final String collaborationStatusToStr(TSBBoxCollaborationStatus aStatus) {
    String result = "";
    switch (aStatus) {
      case bcsPending:
        result = CPending;
        break;
      case bcsAccepted:
        result = CAccepted;
        break;
      case bcsRejected:
        result = CRejected;
        break;
    }
    return result;
  }
  
  /**
   * Checks "accepted" first, unlike the pending-first order of collaborationStatusToStr. The
   * strings are distinct, so the order has no effect, and unmatched text returns def.
   */
  static final TSBBoxCollaborationStatus strToCollaborationStatusDef(String aStr, TSBBoxCollaborationStatus def) {
    TSBBoxCollaborationStatus result = def;
    if (SBStrUtils.stringEquals(aStr, CAccepted)) {
      result = TSBBoxCollaborationStatus.bcsAccepted;
    } else if (SBStrUtils.stringEquals(aStr, CPending)) {
      result = TSBBoxCollaborationStatus.bcsPending;
    } else if (SBStrUtils.stringEquals(aStr, CRejected)) {
      result = TSBBoxCollaborationStatus.bcsRejected;
    }
    return result;
  }
}
