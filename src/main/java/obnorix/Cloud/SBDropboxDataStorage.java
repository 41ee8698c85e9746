/*
 * Holds the fixed vocabulary for talking to the Dropbox HTTP API: bit-flag values for shared file,
 * shared folder and member actions, JSON field names, header names, endpoint URLs and message
 * texts, with the non-constant strings set once in the static initializer at the end. The
 * package-level helpers translate between the API's lowercase wire labels and typed values. The
 * strTo* lookups turn a received label into an enum constant or int flag, falling back to an
 * Unknown value when nothing matches, and the *ToStr methods turn enum ordinals or flags back into
 * labels. The *ToJsonArray builders turn action sets into arrays of {".tag": label} objects, and
 * the format* methods build error text from an HTTP status plus an optional server body.
 */
package obnorix.Cloud;

import obnorix.Base.SBStrUtils;
import obnorix.Base.TElJsonArray;
import obnorix.Base.TElJsonEntity;
import obnorix.Base.TElJsonObject;
import obnorix.Base.TElSet;

final public class SBDropboxDataStorage
{
	/**
	 * Shared folder action flags. Each value is a distinct power of two from 1 to 1024, so several
	 * actions can sit in one set and be tested one by one. The flags are not declared in numeric
	 * order, and 256, 512 and 1024 do not fit a byte, so they are declared short. sdaUnknown (1)
	 * is what strToSharedFolderAction returns for an unmatched label.
	 */
	public final static short sdaCreateLink = 1024;
	public final static byte sdaChangeOptions = 2;
	public final static byte sdaEditContents = 4;
	public final static byte sdaInviteEditor = 8;
	public final static byte sdaInviteViewer = 16;
	public final static byte sdaInviteViewerNoComment = 32;
	public final static short sdaLeaveACopy = 512;
	public final static byte sdaRelinquishMembership = 64;
	public final static byte sdaUnknown = 1;
	public final static byte sdaUnmount = -128;
	public final static short sdaUnshare = 256;
	/**
	 * Shared file action flags, powers of two from 1 to 64. sfaUnknown (1) is the fallback of
	 * strToSharedFileAction, so it never collides with a real action in the same family.
	 */
	public final static byte sfaCreateLink = 64;
	public final static byte sfaEditContents = 2;
	public final static byte sfaInviteViewer = 4;
	public final static byte sfaInviteViewerNoComment = 8;
	public final static byte sfaRelinquishMembership = 32;
	public final static byte sfaUnknown = 1;
	public final static byte sfaUnshare = 16;
	/**
	 * Member action flags, powers of two from 1 to 64, with uaUnknown = 1 as the fallback of
	 * strToUserAction. The three flag families reuse the same numbers: 2 is sdaChangeOptions,
	 * sfaEditContents and uaLeaveACopy alike. A value is therefore only meaningful together with
	 * the lookup or builder of its own family.
	 */
	public final static byte uaLeaveACopy = 2;
	public final static byte uaMakeEditor = 4;
	public final static byte uaMakeOwner = 8;
	public final static byte uaMakeViewer = 16;
	public final static byte uaMakeViewerNoComment = 32;
	public final static byte uaRemove = 64;
	public final static byte uaUnknown = 1;
	/**
	 * These two are not final, so other code can reassign them after the class initializes. The
	 * static block at the end sets them to 5000 and 60000, which gives a ratio of 12.
	 */
	public static int SB_ASYNC_WAITING_SLEEP_PERIOD;
	public static int SB_DEF_ASYNC_OPERATION_TIMEOUT;
	/**
	 * JSON field names and tag labels exchanged with the API. Several helper methods below compare
	 * against literal copies of these strings rather than the constants, so editing a constant
	 * here does not change those lookups.
	 */
	final static String CACLUpdatePolicy = "acl_update_policy";
	final static String CAbbreviatedName = "abbreviated_name";
	final static String CAccessLevel = "access_level";
	final static String CAccessType = "access_type";
	final static String CAccountId = "account_id";
	final static String CAccountIds = "account_ids";
	final static String CAccountType = "account_type";
	final static String CAction = "action";
	final static String CActions = "actions";
	final static String CAdd = "add";
	final static String CAddMessageAsComment = "add_message_as_comment";
	final static String CAllocated = "allocated";
	final static String CAllocation = "allocation";
	final static String CAllow = "allow";
	final static String CAllowSharedFolder = "allow_shared_folder";
	final static String CAnyone = "anyone";
	/**
	 * MIME type values for use with the CContentType header name.
	 */
	final static String CApplicationJson = "application/json";
	final static String CApplicationOctetStream = "application/octet-stream";
	final static String CAsyncJobID = "async_job_id";
	final static String CAutoRename = "autorename";
	final static String CBasic = "basic";
	final static String CBusiness = "business";
	final static String CCanRevoke = "can_revoke";
	final static String CChangeOptions = "change_options";
	final static String CClientModified = "client_modified";
	final static String CClose = "close";
	final static String CCommit = "commit";
	final static String CCompanyManaged = "company_managed";
	final static String CComplete = "complete";
	final static String CContentOwnerTeamInfo = "content_owner_team_info";
	/**
	 * An HTTP header name among the JSON keys, kept in alphabetical order with them.
	 */
	final static String CContentType = "Content-Type";
	final static String CCopyReference = "copy_reference";
	final static String CCountry = "country";
	final static String CCreateLink = "create_link";
	final static String CCursor = "cursor";
	final static String CCustomMessage = "custom_message";
	/**
	 * Prefix strings ending in a colon, placed before a value to mark which kind of identifier
	 * follows, as in "id:" followed by an identifier.
	 */
	final static String CDbIdColon = "dbid:";
	final static String CDefaultPublic = "default_public";
	final static String CDefaultTeamOnly = "default_team_only";
	final static String CDeleted = "deleted";
	final static String CDeletedFilename = "deleted_filename";
	final static String CDimensions = "dimensions";
	final static String CDirectOnly = "direct_only";
	final static String CDisabled = "disabled";
	final static String CDisplayName = "display_name";
	final static String CDocIds = "doc_ids";
	/**
	 * HTTP header names. Dropbox-API-Arg carries call arguments as JSON in a header and
	 * Dropbox-API-Result returns metadata in one, for requests whose body is file content.
	 */
	final static String CDropboxAPIArg = "Dropbox-API-Arg";
	final static String CDropboxAPIResult = "Dropbox-API-Result";
	final static String CDropboxID = "dropbox_id";
	final static String CDuration = "duration";
	final static String CEditContents = "edit_contents";
	final static String CEditor = "editor";
	final static String CEditors = "editors";
	final static String CEmail = "email";
	final static byte CEmailAt = (byte)64;
	final static String CEmailVerified = "email_verified";
	final static String CEntries = "entries";
	final static String CError = "error";
	final static String CErrorSummary = "error_summary";
	final static String CExpires = "expires";
	final static String CFamiliarName = "familiar_name";
	final static String CFile = "file";
	final static String CFilename = "filename";
	final static String CFilenameAndContent = "filename_and_content";
	final static String CFilterBy = "filter_by";
	final static String CFolder = "folder";
	final static String CFolderIsLimitedTeamFolder = "folder_is_limited_team_folder";
	final static String CForceAsync = "force_async";
	final static String CFormat = "format";
	final static String CFromAnyone = "from_anyone";
	final static String CFromPath = "from_path";
	final static String CFromTeamOnly = "from_team_only";
	final static String CGivenName = "given_name";
	final static String CGroup = "group";
	final static String CGroupExternalID = "group_external_id";
	final static String CGroupID = "group_id";
	final static String CGroupManagementType = "group_management_type";
	final static String CGroupName = "group_name";
	final static String CGroupType = "group_type";
	final static String CGroups = "groups";
	final static String CHasExplicitSharedMembers = "has_explicit_shared_members";
	final static String CHasMore = "has_more";
	final static String CHeight = "height";
	final static String CId = "id";
	final static String CIdColon = "id:";
	final static String CInProgress = "in_progress";
	final static String CIncludeDeleted = "include_deleted";
	final static String CIncludeHasExplicitSharedMembers = "include_has_explicit_shared_members";
	final static String CIncludeInherited = "include_inherited";
	final static String CIncludeMediaInfo = "include_media_info";
	final static String CInitials = "initials";
	final static String CInviteEditor = "invite_editor";
	final static String CInviteViewer = "invite_viewer";
	final static String CInviteViewerNoComment = "invite_viewer_no_comment";
	final static String CInvitee = "invitee";
	final static String CInvitees = "invitees";
	final static String CIsDeleted = "is_deleted";
	final static String CIsInherited = "is_inherited";
	final static String CIsInsideTeamFolder = "is_inside_team_folder";
	final static String CIsMember = "is_member";
	final static String CIsOwner = "is_owner";
	final static String CIsPaired = "is_paired";
	final static String CIsTeamFolder = "is_team_folder";
	final static String CLatitude = "latitude";
	final static String CLeaveACopy = "leave_a_copy";
	final static String CLimit = "limit";
	final static String CLink = "link";
	final static String CLinkPassword = "link_password";
	final static String CLinkPermissions = "link_permissions";
	final static String CLinks = "links";
	final static String CLocale = "locale";
	final static String CLocation = "location";
	final static String CLongitude = "longitude";
	final static String CMakeEditor = "make_editor";
	final static String CMakeOwner = "make_owner";
	final static String CMakeViewer = "make_viewer";
	final static String CMakeViewerNoComment = "make_viewer_no_comment";
	final static String CMatchType = "match_type";
	final static String CMatches = "matches";
	final static String CMaxResults = "max_results";
	final static String CMediaInfo = "media_info";
	final static String CMember = "member";
	final static String CMemberCount = "member_count";
	final static String CMemberID = "member_id";
	final static String CMemberPolicy = "member_policy";
	final static String CMembers = "members";
	final static String CMetadata = "metadata";
	final static String CMode = "mode";
	final static String CModifiedBy = "modified_by";
	final static String CMore = "more";
	final static String CMute = "mute";
	final static String CName = "name";
	final static String CNoAccess = "no_access";
	final static String COffset = "offset";
	final static String COverwrite = "overwrite";
	final static String COwner = "owner";
	final static String COwnerTeam = "owner_team";
	final static String CParentSharedFolderID = "parent_shared_folder_id";
	final static String CPath = "path";
	final static String CPathDisplay = "path_display";
	final static String CPathLower = "path_lower";
	final static String CPending = "pending";
	final static String CPermissions = "permissions";
	final static String CPolicy = "policy";
	final static String CPreviewURL = "preview_url";
	final static String CPro = "pro";
	final static String CProfilePhotoUrl = "profile_photo_url";
	final static String CQuery = "query";
	final static String CQuiet = "quiet";
	final static String CReadOnly = "read_only";
	final static String CReason = "reason";
	final static String CRecursive = "recursive";
	final static String CReferralLink = "referral_link";
	final static String CRelinquishMembership = "relinquish_membership";
	final static String CRemove = "remove";
	final static String CRemoveExpiration = "remove_expiration";
	final static String CRequestedVisibility = "requested_visibility";
	final static String CResolvedMemberPolicy = "resolved_member_policy";
	final static String CResolvedVisibility = "resolved_visibility";
	final static String CRev = "rev";
	final static String CRevColon = "rev:";
	final static String CRevokeFailureReason = "revoke_failure_reason";
	final static String CSameTeam = "same_team";
	final static String CServerModified = "server_modified";
	final static String CSessionID = "session_id";
	final static String CSettings = "settings";
	final static String CSharedFolderID = "shared_folder_id";
	final static String CSharedFolderJoinPolicy = "shared_folder_join_policy";
	final static String CSharedFolderMemberPolicy = "shared_folder_member_policy";
	final static String CSharedLinkCreatePolicy = "shared_link_create_policy";
	final static String CSharedLinkPolicy = "shared_link_policy";
	final static String CSharingInfo = "sharing_info";
	final static String CSharingPolicies = "sharing_policies";
	final static String CSize = "size";
	final static String CSortBy = "sort_by";
	final static String CSortOrder = "sort_order";
	final static String CStart = "start";
	final static String CSurname = "surname";
	final static String CSystemManaged = "system_managed";
	/**
	 * The ".tag" key marks which variant a JSON object holds. The three action-array builders
	 * write it, and formatWithJson reads it from the nested error object.
	 */
	final static String CTag = ".tag";
	final static String CTargetIsIndirectMember = "target_is_indirect_member";
	final static String CTargetIsOwner = "target_is_owner";
	final static String CTargetIsSelf = "target_is_self";
	final static String CTargetNotActive = "target_not_active";
	final static String CTeam = "team";
	final static String CTeamInfo = "team_info";
	final static String CTeamMemberId = "team_member_id";
	final static String CTeamMemberInfo = "team_member_info";
	final static String CTeamOnly = "team_only";
	final static String CTextPlain = "text/plain";
	final static String CTimeInvited = "time_invited";
	final static String CTimeTaken = "time_taken";
	final static String CToDropboxID = "to_dropbox_id";
	final static String CToPath = "to_path";
	final static String CTraverseOnly = "traverse_only";
	final static String CURL = "url";
	final static String CUnmount = "unmount";
	final static String CUnshare = "unshare";
	final static String CUpdate = "update";
	final static String CUsed = "used";
	final static String CUser = "user";
	final static String CUserManaged = "user_managed";
	final static String CUserMessage = "user_message";
	final static String CUserNotAllowedByOwner = "user_not_allowed_by_owner";
	final static String CUserNotSameTeamAsOwner = "user_not_same_team_as_owner";
	final static String CUsers = "users";
	final static String CValue = "value";
	final static String CViewer = "viewer";
	final static String CViewerNoComment = "viewer_no_comment";
	/**
	 * Thumbnail size labels in width-by-height form. "w64h64" is also the default that
	 * imageSizeToStr returns.
	 */
	final static String CW1024H768 = "w1024h768";
	final static String CW128H128 = "w128h128";
	final static String CW32H32 = "w32h32";
	final static String CW640H480 = "w640h480";
	final static String CW64H64 = "w64h64";
	final static String CWidth = "width";
	/**
	 * These hold endpoint URLs, host names and path pieces, and the S* fields further down hold
	 * message texts. They are final static but have no initializer, so the static block at the end
	 * assigns each exactly once when the class initializes.
	 */
	final static String DropboxAddFileMemberUrl;
	final static String DropboxAddFolderMemberUrl;
	final static String DropboxAuthUrl;
	final static String DropboxCheckRemoveMemberJobStatusUrl;
	final static String DropboxCheckShareJobStatusUrl;
	final static String DropboxContentFiles;
	final static String DropboxContentHost;
	final static String DropboxContentRoot;
	final static String DropboxContentSharing;
	final static String DropboxCopyBatchCheckUrl;
	final static String DropboxCopyBatchUrl;
	final static String DropboxCopyReferenceGetUrl;
	final static String DropboxCopyReferenceSaveUrl;
	final static String DropboxCopyUrl;
	final static String DropboxCreateFolderUrl;
	final static String DropboxCreateSharedLinkWithSettingsUrl;
	final static String DropboxDeleteBatchCheckUrl;
	final static String DropboxDeleteBatchUrl;
	final static String DropboxDeleteUrl;
	final static String DropboxDocsListContinueUrl;
	final static String DropboxDocsListUrl;
	final static String DropboxDownloadUrl;
	final static String DropboxFiles;
	final static String DropboxGetAccountBatchUrl;
	final static String DropboxGetAccountUrl;
	final static String DropboxGetCurrentAccountUrl;
	final static String DropboxGetFileMetadataUrl;
	final static String DropboxGetFolderMetadataUrl;
	final static String DropboxGetMetadataUrl;
	final static String DropboxGetPreviewUrl;
	final static String DropboxGetSharedLinkFileUrl;
	final static String DropboxGetSharedLinkMetadataUrl;
	final static String DropboxGetSpaceUsageUrl;
	final static String DropboxGetTempLinkUrl;
	final static String DropboxGetThumbnailUrl;
	final static String DropboxHost;
	final static String DropboxListFileMembersContinueUrl;
	final static String DropboxListFileMembersUrl;
	final static String DropboxListFolderContinueUrl;
	final static String DropboxListFolderMembersContinueUrl;
	final static String DropboxListFolderMembersUrl;
	final static String DropboxListFolderUrl;
	final static String DropboxListFoldersContinueUrl;
	final static String DropboxListFoldersUrl;
	final static String DropboxListMountableFoldersContinueUrl;
	final static String DropboxListMountableFoldersUrl;
	final static String DropboxListReceivedFilesContinueUrl;
	final static String DropboxListReceivedFilesUrl;
	final static String DropboxListRevisionsUrl;
	final static String DropboxListSharedLinksUrl;
	final static String DropboxModifySharedLinkSettingsUrl;
	final static String DropboxMountFolderUrl;
	final static String DropboxMoveBatchCheckUrl;
	final static String DropboxMoveBatchUrl;
	final static String DropboxMoveUrl;
	final static String DropboxPaper;
	final static String DropboxPath;
	final static String DropboxPermanentlyDeleteUrl;
	final static String DropboxRedirectUrl;
	final static String DropboxRelinquishFileMembershipUrl;
	final static String DropboxRelinquishFolderMembershipUrl;
	final static String DropboxRemoveFileMember2Url;
	final static String DropboxRemoveFolderMemberUrl;
	final static String DropboxRestoreUrl;
	final static String DropboxRevokeSharedLinkUrl;
	final static String DropboxRevokeUrl;
	final static String DropboxRoot;
	final static String DropboxSaveURLCheckJobStatusURL;
	final static String DropboxSaveURLUrl;
	final static String DropboxSearchUrl;
	final static String DropboxShareFolderUrl;
	final static String DropboxSharing;
	final static String DropboxTokenUrl;
	final static String DropboxTransferFolderUrl;
	final static String DropboxUnmountFolderUrl;
	final static String DropboxUnshareFileUrl;
	final static String DropboxUnshareFolderUrl;
	final static String DropboxUpdateFileMemberUrl;
	final static String DropboxUpdateFolderMemberUrl;
	final static String DropboxUpdateFolderPolicyUrl;
	final static String DropboxUploadSessionAppendV2Url;
	final static String DropboxUploadSessionFinishUrl;
	final static String DropboxUploadSessionStartUrl;
	final static String DropboxUploadUrl;
	final static String DropboxUsers;
	/**
	 * User-facing error messages and format templates, also assigned in the static block.
	 * SHttpRequestFailed and the three SServer*Template strings contain %d/%s placeholders, and
	 * the format* methods below fill only the SServer* ones.
	 */
	final static String SAuthorizationFailed;
	final static String SAuthorizationNotStarted;
	final static String SCannotConstructMetadataPathForDirectory;
	final static String SCannotPreserveMetadataOnCopyByRef;
	final static String SChunkedNotSupportedForProtected;
	final static String SEmptyAuthorizationCode;
	final static String SFailedToGetCopyRef;
	final static String SFileIDExpected;
	final static String SHttpClientNotFound;
	final static String SHttpRequestFailed;
	final static String SServerHttpErrorTemplate;
	final static String SServerJsonErrorTemplate;
	final static String SServerTextErrorTemplate;
	final static String SStorageNotFound;
	final static String SUnexpectedEmptyResponse;
	final static String SUnsupportedMetadataLocation;
	final static String SUnsupportedVisibilityValue;


	/**
	 * Maps an account type label to its enum, starting from datUnknown so that any other label
	 * yields datUnknown. This lookup and the next three pass true as a third argument to
	 * stringEquals, while the later lookups use the two-argument form.
	 */
	final static TSBDropboxAccountType strToAccountType(String s)
	{
		TSBDropboxAccountType Result;

		Result = TSBDropboxAccountType.datUnknown;
		if (SBStrUtils.stringEquals(s, "basic", true) != false)
			Result = TSBDropboxAccountType.datBasic;
		else if (SBStrUtils.stringEquals(s, "pro", true) != false)
			Result = TSBDropboxAccountType.datPro;
		else if (SBStrUtils.stringEquals(s, "business", true) != false)
			Result = TSBDropboxAccountType.datBusiness;

		return Result;
	}

	/**
	 * Maps a join policy label to its enum: "from_team_only" or "from_anyone", with djpUnknown for
	 * anything else. The checks run in order and stop at the first match.
	 */
	final static TSBDropboxSharedFolderJoinPolicy strToSharedFolderJoinPolicy(String s)
	{
		TSBDropboxSharedFolderJoinPolicy Result;

		Result = TSBDropboxSharedFolderJoinPolicy.djpUnknown;
		if (SBStrUtils.stringEquals(s, "from_team_only", true) != false)
			Result = TSBDropboxSharedFolderJoinPolicy.djpFromTeamOnly;
		else if (SBStrUtils.stringEquals(s, "from_anyone", true) != false)
			Result = TSBDropboxSharedFolderJoinPolicy.djpFromAnyone;

		return Result;
	}

	/**
	 * Maps a member policy label to its enum. The labels "team" and "anyone" are the same ones
	 * strToObjectUserPolicy reads, but here they go into a different enum, so the caller picks the
	 * method by which JSON field it read.
	 */
	final static TSBDropboxSharedFolderMemberPolicy strToSharedFolderMemberPolicy(String s)
	{
		TSBDropboxSharedFolderMemberPolicy Result;

		Result = TSBDropboxSharedFolderMemberPolicy.dmpUnknown;
		if (SBStrUtils.stringEquals(s, "team", true) != false)
			Result = TSBDropboxSharedFolderMemberPolicy.dmpTeam;
		else if (SBStrUtils.stringEquals(s, "anyone", true) != false)
			Result = TSBDropboxSharedFolderMemberPolicy.dmpAnyone;

		return Result;
	}

	/**
	 * Recognises three labels and returns dcpUnknown for any other. The constant for
	 * "default_team_only" is spelled dcpDefaultTeampOnly and has to be referenced by that exact
	 * name.
	 */
	final static TSBDropboxSharedLinkCreatePolicy strToSharedLinkCreatePolicy(String s)
	{
		TSBDropboxSharedLinkCreatePolicy Result;

		Result = TSBDropboxSharedLinkCreatePolicy.dcpUnknown;
		if (SBStrUtils.stringEquals(s, "default_public", true) != false)
			Result = TSBDropboxSharedLinkCreatePolicy.dcpDefaultPublic;
		else if (SBStrUtils.stringEquals(s, "default_team_only", true) != false)
			Result = TSBDropboxSharedLinkCreatePolicy.dcpDefaultTeampOnly;
		else if (SBStrUtils.stringEquals(s, "team_only", true) != false)
			Result = TSBDropboxSharedLinkCreatePolicy.dcpTeamOnly;

		return Result;
	}

	/**
	 * Turns a search mode into its wire label by ordinal: 1 gives "filename", 2
	 * "filename_and_content" and 3 "deleted_filename". Ordinal 0 and any ordinal above 3 leave the
	 * empty string. For example, a mode with ordinal 2 returns "filename_and_content". Because the
	 * mapping follows ordinals, reordering the enum's constants changes which label each mode
	 * produces.
	 */
	final static String searchModeToStr(TSBDropboxSearchMode mode)
	{
		String Result;

		// The empty string is the result for unlisted ordinals. A null mode throws
		// NullPointerException at the fpcOrdinal call below.
		Result = new String("");
		// mapped by enum ordinal
		switch (mode.fpcOrdinal())
		{
			case 1:
				Result = new String("filename");
				break;
			case 2:
				Result = new String("filename_and_content");
				break;
			case 3:
				Result = new String("deleted_filename");
				break;
		}

		return Result;
	}

	/**
	 * Inverse of sharedObjectVisibilityToStr for its five labels, matching by exact label. For
	 * example, "team_and_password" gives sovTeamAndPassword, and any unlisted label gives
	 * sovUnknown.
	 */
	final static TSBDropboxSharedObjectVisibility strToSharedObjectVisibility(String s)
	{
		TSBDropboxSharedObjectVisibility Result;

		Result = TSBDropboxSharedObjectVisibility.sovUnknown;
		if (SBStrUtils.stringEquals(s, "public"))
			Result = TSBDropboxSharedObjectVisibility.sovPublic;
		else if (SBStrUtils.stringEquals(s, "team_only"))
			Result = TSBDropboxSharedObjectVisibility.sovTeamOnly;
		else if (SBStrUtils.stringEquals(s, "password"))
			Result = TSBDropboxSharedObjectVisibility.sovPassword;
		else if (SBStrUtils.stringEquals(s, "team_and_password"))
			Result = TSBDropboxSharedObjectVisibility.sovTeamAndPassword;
		else if (SBStrUtils.stringEquals(s, "shared_folder_only"))
			Result = TSBDropboxSharedObjectVisibility.sovSharedFolderOnly;

		return Result;
	}

	/**
	 * Maps an access failure reason label to its enum, with afrUnknown as the fallback. The label
	 * "team_only" also appears in strToSharedLinkCreatePolicy and strToSharedObjectVisibility,
	 * where it lands in different enums, so the result depends on which method the caller chooses.
	 */
	final static TSBDropboxSharedObjectAccessFailureReason strToObjectAccessFailureReason(String s)
	{
		TSBDropboxSharedObjectAccessFailureReason Result;

		Result = TSBDropboxSharedObjectAccessFailureReason.afrUnknown;
		if (SBStrUtils.stringEquals(s, "login_required"))
			Result = TSBDropboxSharedObjectAccessFailureReason.afrLoginRequired;
		else if (SBStrUtils.stringEquals(s, "email_verify_required"))
			Result = TSBDropboxSharedObjectAccessFailureReason.afrEmailVerifyRequired;
		else if (SBStrUtils.stringEquals(s, "password_required"))
			Result = TSBDropboxSharedObjectAccessFailureReason.afrPasswordRequired;
		else if (SBStrUtils.stringEquals(s, "team_only"))
			Result = TSBDropboxSharedObjectAccessFailureReason.afrTeamOnly;
		else if (SBStrUtils.stringEquals(s, "owner_only"))
			Result = TSBDropboxSharedObjectAccessFailureReason.afrOwnerOnly;

		return Result;
	}

	/**
	 * Returns an int flag rather than an enum, so the result can be placed in a TElSet of actions
	 * and later fed to sharedFileActionsToJsonArray. For example, "unshare" gives 16, and an
	 * unmatched label gives sfaUnknown (1).
	 */
	final static int strToSharedFileAction(String s)
	{
		int Result;

		Result = sfaUnknown;
		if (SBStrUtils.stringEquals(s, "edit_contents"))
			Result = sfaEditContents;
		else if (SBStrUtils.stringEquals(s, "invite_viewer"))
			Result = sfaInviteViewer;
		else if (SBStrUtils.stringEquals(s, "invite_viewer_no_comment"))
			Result = sfaInviteViewerNoComment;
		else if (SBStrUtils.stringEquals(s, "unshare"))
			Result = sfaUnshare;
		else if (SBStrUtils.stringEquals(s, "relinquish_membership"))
			Result = sfaRelinquishMembership;
		else if (SBStrUtils.stringEquals(s, "create_link"))
			Result = sfaCreateLink;

		return Result;
	}

	/**
	 * Folder counterpart of strToSharedFileAction, returning flags from 1 to 1024. For example,
	 * "leave_a_copy" gives 512, "create_link" gives 1024, and an unmatched label gives sdaUnknown
	 * (1).
	 */
	final static int strToSharedFolderAction(String s)
	{
		int Result;

		Result = sdaUnknown;
		if (SBStrUtils.stringEquals(s, "change_options"))
			Result = sdaChangeOptions;
		else if (SBStrUtils.stringEquals(s, "edit_contents"))
			Result = sdaEditContents;
		else if (SBStrUtils.stringEquals(s, "invite_editor"))
			Result = sdaInviteEditor;
		else if (SBStrUtils.stringEquals(s, "invite_viewer"))
			Result = sdaInviteViewer;
		else if (SBStrUtils.stringEquals(s, "invite_viewer_no_comment"))
			Result = sdaInviteViewerNoComment;
		else if (SBStrUtils.stringEquals(s, "relinquish_membership"))
			Result = sdaRelinquishMembership;
		else if (SBStrUtils.stringEquals(s, "unmount"))
			Result = 128; // unmount flag as an unsigned value; sdaUnmount holds it as a signed byte
		else if (SBStrUtils.stringEquals(s, "unshare"))
			Result = sdaUnshare;
		else if (SBStrUtils.stringEquals(s, "leave_a_copy"))
			Result = sdaLeaveACopy;
		else if (SBStrUtils.stringEquals(s, "create_link"))
			Result = sdaCreateLink;

		return Result;
	}

	/**
	 * Maps a thumbnail size enum to its label by ordinal. Ordinals 0 and 1, and any ordinal above
	 * 6, fall through to the initial "w64h64", which ordinal 3 also returns explicitly. For
	 * example, ordinal 5 gives "w640h480".
	 */
	final static String imageSizeToStr(TSBDropboxImageSize size)
	{
		String Result;

		// This default covers unlisted ordinals, so unlike the other *ToStr helpers this method
		// never returns an empty label.
		Result = new String("w64h64");
		// mapped by enum ordinal
		switch (size.fpcOrdinal())
		{
			case 2:
				Result = new String("w32h32");
				break;
			case 3:
				Result = new String("w64h64");
				break;
			case 4:
				Result = new String("w128h128");
				break;
			case 5:
				Result = new String("w640h480");
				break;
			case 6:
				Result = new String("w1024h768");
				break;
		}

		return Result;
	}

	/**
	 * Maps a document filter by ordinal: 1 gives "docs_accessed", 2 gives "docs_created", and
	 * anything else stays "".
	 */
	final static String documentFilterToStr(TSBDropboxDocumentFilter filter)
	{
		String Result;

		Result = new String("");
		// mapped by enum ordinal
		switch (filter.fpcOrdinal())
		{
			case 1:
				Result = new String("docs_accessed");
				break;
			case 2:
				Result = new String("docs_created");
				break;
		}

		return Result;
	}

	/**
	 * Maps a sort mode by ordinal: 1, 2 and 3 give "accessed", "modified" and "created". Ordinal 0
	 * and any other ordinal yield "".
	 */
	final static String documentSortModeToStr(TSBDropboxDocumentSortMode mode)
	{
		String Result;

		Result = new String("");
		// mapped by enum ordinal
		switch (mode.fpcOrdinal())
		{
			case 1:
				Result = new String("accessed");
				break;
			case 2:
				Result = new String("modified");
				break;
			case 3:
				Result = new String("created");
				break;
		}

		return Result;
	}

	/**
	 * Maps a sort order by ordinal: 1 gives "ascending", 2 gives "descending", and any other
	 * ordinal gives "".
	 */
	final static String documentSortOrderToStr(TSBDropboxDocumentSortOrder order)
	{
		String Result;

		Result = new String("");
		// mapped by enum ordinal
		switch (order.fpcOrdinal())
		{
			case 1:
				Result = new String("ascending");
				break;
			case 2:
				Result = new String("descending");
				break;
		}

		return Result;
	}

	/**
	 * Ordinals 1 to 4 map to owner, editor, viewer and viewer_no_comment. strToObjectAccessLevel
	 * maps those same labels back to alOwner through alViewerNoComment, so the two methods stay
	 * consistent only while those constants keep ordinals 1 to 4 in that order.
	 */
	final static String objectAccessLevelToStr(TSBDropboxObjectAccessLevel level)
	{
		String Result;

		Result = new String("");
		// mapped by enum ordinal
		switch (level.fpcOrdinal())
		{
			case 1:
				Result = new String("owner");
				break;
			case 2:
				Result = new String("editor");
				break;
			case 3:
				Result = new String("viewer");
				break;
			case 4:
				Result = new String("viewer_no_comment");
				break;
		}

		return Result;
	}

	/**
	 * Any label other than the four listed, including ones added by the server later, yields
	 * alUnknown rather than an error.
	 */
	final static TSBDropboxObjectAccessLevel strToObjectAccessLevel(String s)
	{
		TSBDropboxObjectAccessLevel Result;

		Result = TSBDropboxObjectAccessLevel.alUnknown;
		if (SBStrUtils.stringEquals(s, "owner"))
			Result = TSBDropboxObjectAccessLevel.alOwner;
		else if (SBStrUtils.stringEquals(s, "editor"))
			Result = TSBDropboxObjectAccessLevel.alEditor;
		else if (SBStrUtils.stringEquals(s, "viewer"))
			Result = TSBDropboxObjectAccessLevel.alViewer;
		else if (SBStrUtils.stringEquals(s, "viewer_no_comment"))
			Result = TSBDropboxObjectAccessLevel.alViewerNoComment;

		return Result;
	}

	/**
	 * Maps a member policy by ordinal: 1 gives "team", 2 gives "anyone", and anything else gives
	 * "".
	 */
	final static String objectUserPolicyToStr(TSBDropboxObjectUserPolicy policy)
	{
		String Result;

		Result = new String("");
		// mapped by enum ordinal
		switch (policy.fpcOrdinal())
		{
			case 1:
				Result = new String("team");
				break;
			case 2:
				Result = new String("anyone");
				break;
		}

		return Result;
	}

	/**
	 * Inverse of objectUserPolicyToStr for its two labels; unmatched labels give oupUnknown.
	 */
	final static TSBDropboxObjectUserPolicy strToObjectUserPolicy(String s)
	{
		TSBDropboxObjectUserPolicy Result;

		Result = TSBDropboxObjectUserPolicy.oupUnknown;
		if (SBStrUtils.stringEquals(s, "team"))
			Result = TSBDropboxObjectUserPolicy.oupTeam;
		else if (SBStrUtils.stringEquals(s, "anyone"))
			Result = TSBDropboxObjectUserPolicy.oupAnyone;

		return Result;
	}

	/**
	 * Maps an ACL update policy by ordinal: 1 gives "owner" and 2 gives the plural "editors",
	 * which is the same text as CEditors. Any other ordinal gives "".
	 */
	final static String aclUpdatePolicyToStr(TSBDropboxACLUpdatePolicy policy)
	{
		String Result;

		Result = new String("");
		// mapped by enum ordinal
		switch (policy.fpcOrdinal())
		{
			case 1:
				Result = new String("owner");
				break;
			case 2:
				Result = new String("editors");
				break;
		}

		return Result;
	}

	/**
	 * Only the exact plural "editors" matches aupEditors. The singular "editor", which is an
	 * access level label, falls through to aupUnknown.
	 */
	final static TSBDropboxACLUpdatePolicy strToACLUpdatePolicy(String s)
	{
		TSBDropboxACLUpdatePolicy Result;

		Result = TSBDropboxACLUpdatePolicy.aupUnknown;
		if (SBStrUtils.stringEquals(s, "owner"))
			Result = TSBDropboxACLUpdatePolicy.aupOwner;
		else if (SBStrUtils.stringEquals(s, "editors"))
			Result = TSBDropboxACLUpdatePolicy.aupEditors;

		return Result;
	}

	/**
	 * Maps a shared link policy by ordinal: 1 gives "anyone", 2 gives "members", and any other
	 * ordinal gives "".
	 */
	final static String sharedLinkPolicyToStr(TSBDropboxSharedLinkPolicy policy)
	{
		String Result;

		Result = new String("");
		// mapped by enum ordinal
		switch (policy.fpcOrdinal())
		{
			case 1:
				Result = new String("anyone");
				break;
			case 2:
				Result = new String("members");
				break;
		}

		return Result;
	}

	/**
	 * The "members" label maps to slpUsers, so the enum name and the wire label differ. Any label
	 * other than the two listed gives slpUnknown.
	 */
	final static TSBDropboxSharedLinkPolicy strToSharedLinkPolicy(String s)
	{
		TSBDropboxSharedLinkPolicy Result;

		Result = TSBDropboxSharedLinkPolicy.slpUnknown;
		if (SBStrUtils.stringEquals(s, "anyone"))
			Result = TSBDropboxSharedLinkPolicy.slpAnyone;
		else if (SBStrUtils.stringEquals(s, "members"))
			Result = TSBDropboxSharedLinkPolicy.slpUsers;

		return Result;
	}

	/**
	 * Maps visibility ordinals 1 to 5 to their labels; for example, ordinal 4 gives
	 * "team_and_password". Ordinal 0 and any other ordinal yield the empty string.
	 */
	final static String sharedObjectVisibilityToStr(TSBDropboxSharedObjectVisibility visibility)
	{
		String Result;

		Result = new String("");
		// mapped by enum ordinal
		switch (visibility.fpcOrdinal())
		{
			case 1:
				Result = new String("public");
				break;
			case 2:
				Result = new String("team_only");
				break;
			case 3:
				Result = new String("password");
				break;
			case 4:
				Result = new String("team_and_password");
				break;
			case 5:
				Result = new String("shared_folder_only");
				break;
		}

		return Result;
	}

	/**
	 * Maps a member action label to its flag; for example, "make_owner" gives 8. Unmatched labels
	 * give uaUnknown (1), which userActionsToJsonArray never emits.
	 */
	final static int strToUserAction(String s)
	{
		int Result;

		Result = uaUnknown;
		if (SBStrUtils.stringEquals(s, "leave_a_copy"))
			Result = uaLeaveACopy;
		else if (SBStrUtils.stringEquals(s, "make_editor"))
			Result = uaMakeEditor;
		else if (SBStrUtils.stringEquals(s, "make_owner"))
			Result = uaMakeOwner;
		else if (SBStrUtils.stringEquals(s, "make_viewer"))
			Result = uaMakeViewer;
		else if (SBStrUtils.stringEquals(s, "make_viewer_no_comment"))
			Result = uaMakeViewerNoComment;
		else if (SBStrUtils.stringEquals(s, "remove"))
			Result = uaRemove;

		return Result;
	}

	/**
	 * Maps a group management label to its enum, with gmtUnknown for any of the three labels'
	 * misses.
	 */
	final static TSBDropboxGroupManagementType strToGroupManagementType(String s)
	{
		TSBDropboxGroupManagementType Result;

		Result = TSBDropboxGroupManagementType.gmtUnknown;
		if (SBStrUtils.stringEquals(s, "user_managed"))
			Result = TSBDropboxGroupManagementType.gmtUserManaged;
		else if (SBStrUtils.stringEquals(s, "company_managed"))
			Result = TSBDropboxGroupManagementType.gmtCompanyManaged;
		else if (SBStrUtils.stringEquals(s, "system_managed"))
			Result = TSBDropboxGroupManagementType.gmtSystemManaged;

		return Result;
	}

	/**
	 * Maps a group type label: "team" or "user_managed". The latter is also a management type
	 * label, and strToGroupManagementType reads it into the other enum.
	 */
	final static TSBDropboxGroupType strToGroupType(String s)
	{
		TSBDropboxGroupType Result;

		Result = TSBDropboxGroupType.gtUnknown;
		if (SBStrUtils.stringEquals(s, "team"))
			Result = TSBDropboxGroupType.gtTeam;
		else if (SBStrUtils.stringEquals(s, "user_managed"))
			Result = TSBDropboxGroupType.gtUserManaged;

		return Result;
	}

	/**
	 * Carries a private copy of the caller's file action set through one
	 * sharedFileActionsToJsonArray call, so each add step can test membership against it.
	 */
	public static class SharedFileActionsVars
	{
		/**
		 * A new empty set for each holder. The builder deep-copies the caller's set into it before
		 * any membership test runs.
		 */
		public TElSet Actions = new TElSet(256);
	}

	/**
	 * Appends {".tag": label} to the array only when actionType is in the holder's set. Absent
	 * actions add nothing, so an empty set produces an empty array.
	 */
	final public static void sharedFileActionsAddEntryIfExists(SharedFileActionsVars vars, int actionType, TElJsonArray array)
	{
		if (TElSet.in(actionType, vars.Actions))
		{
			TElJsonObject json = new TElJsonObject();
			// The label comes from sharedFileActionToStr, which maps each of the six flags the
			// builder passes to a non-empty label.
			json.setStringValue(CTag, sharedFileActionToStr(actionType));
			array.append(json);
		}
	}

	/**
	 * Builds the JSON array of file actions from a set of sfa* flags. Entries come out in the
	 * fixed order of the calls below, not the set's order, and sfaUnknown is never emitted. For
	 * example, the set {sfaUnshare, sfaEditContents} yields
	 * [{".tag":"edit_contents"},{".tag":"unshare"}].
	 */
	final static TElJsonArray sharedFileActionsToJsonArray(TElSet actions)
	{
		TElJsonArray Result;

		SharedFileActionsVars vars = new SharedFileActionsVars();

		// The add steps read only vars.Actions, so this copy must happen before them. A null
		// actions argument throws here.
		actions.fpcDeepCopy(vars.Actions);
		Result = new TElJsonArray();
		sharedFileActionsAddEntryIfExists(vars, SBDropboxDataStorage.sfaEditContents, Result);
		sharedFileActionsAddEntryIfExists(vars, SBDropboxDataStorage.sfaInviteViewer, Result);
		sharedFileActionsAddEntryIfExists(vars, SBDropboxDataStorage.sfaInviteViewerNoComment, Result);
		sharedFileActionsAddEntryIfExists(vars, SBDropboxDataStorage.sfaUnshare, Result);
		sharedFileActionsAddEntryIfExists(vars, SBDropboxDataStorage.sfaRelinquishMembership, Result);
		sharedFileActionsAddEntryIfExists(vars, SBDropboxDataStorage.sfaCreateLink, Result);

		return Result;
	}

	/**
	 * Same holder role as SharedFileActionsVars, for folder action sets.
	 */
	public static class SharedFolderActionsVars
	{
		public TElSet Actions = new TElSet(256);
	}

	/**
	 * Folder version of the append step. It takes its label from sharedFolderActionToStr and
	 * appends nothing for an action that is not in the set.
	 */
	final public static void sharedFolderActionsAddEntryIfExists(SharedFolderActionsVars vars, int actionType, TElJsonArray array)
	{
		if (TElSet.in(actionType, vars.Actions))
		{
			TElJsonObject json = new TElJsonObject();
			json.setStringValue(CTag, sharedFolderActionToStr(actionType));
			array.append(json);
		}
	}

	/**
	 * Builds the JSON array of folder actions in the fixed order below, skipping sdaUnknown. For
	 * example, the set {sdaCreateLink, sdaEditContents} gives
	 * [{".tag":"edit_contents"},{".tag":"create_link"}].
	 */
	final static TElJsonArray sharedFolderActionsToJsonArray(TElSet actions)
	{
		TElJsonArray Result;

		SharedFolderActionsVars vars = new SharedFolderActionsVars();

		actions.fpcDeepCopy(vars.Actions);
		Result = new TElJsonArray();
		sharedFolderActionsAddEntryIfExists(vars, SBDropboxDataStorage.sdaChangeOptions, Result);
		sharedFolderActionsAddEntryIfExists(vars, SBDropboxDataStorage.sdaEditContents, Result);
		sharedFolderActionsAddEntryIfExists(vars, SBDropboxDataStorage.sdaInviteEditor, Result);
		sharedFolderActionsAddEntryIfExists(vars, SBDropboxDataStorage.sdaInviteViewer, Result);
		sharedFolderActionsAddEntryIfExists(vars, SBDropboxDataStorage.sdaInviteViewerNoComment, Result);
		sharedFolderActionsAddEntryIfExists(vars, SBDropboxDataStorage.sdaRelinquishMembership, Result);
		// The literal 128 is the same value strToSharedFolderAction places in the set and
		// sharedFolderActionToStr matches. sdaUnmount widens to -128 as an int.
		sharedFolderActionsAddEntryIfExists(vars, 128, Result); // unmount
		sharedFolderActionsAddEntryIfExists(vars, SBDropboxDataStorage.sdaUnshare, Result);
		sharedFolderActionsAddEntryIfExists(vars, SBDropboxDataStorage.sdaLeaveACopy, Result);
		sharedFolderActionsAddEntryIfExists(vars, SBDropboxDataStorage.sdaCreateLink, Result);

		return Result;
	}

	/**
	 * Same holder role as the two classes above, for member action sets.
	 */
	public static class UserActionsVars
	{
		public TElSet Actions = new TElSet(256);
	}

	/**
	 * Member version of the append step, labelled by userActionToStr.
	 */
	final public static void userActionsAddEntryIfExists(UserActionsVars vars, int actionType, TElJsonArray array)
	{
		if (TElSet.in(actionType, vars.Actions))
		{
			TElJsonObject json = new TElJsonObject();
			json.setStringValue(CTag, userActionToStr(actionType));
			array.append(json);
		}
	}

	/**
	 * Builds the JSON array of member actions in fixed order. For example, {uaRemove,
	 * uaMakeEditor} gives make_editor before remove, and uaUnknown is never emitted.
	 */
	final static TElJsonArray userActionsToJsonArray(TElSet actions)
	{
		TElJsonArray Result;

		UserActionsVars vars = new UserActionsVars();

		actions.fpcDeepCopy(vars.Actions);
		Result = new TElJsonArray();
		userActionsAddEntryIfExists(vars, SBDropboxDataStorage.uaLeaveACopy, Result);
		userActionsAddEntryIfExists(vars, SBDropboxDataStorage.uaMakeEditor, Result);
		userActionsAddEntryIfExists(vars, SBDropboxDataStorage.uaMakeOwner, Result);
		userActionsAddEntryIfExists(vars, SBDropboxDataStorage.uaMakeViewer, Result);
		userActionsAddEntryIfExists(vars, SBDropboxDataStorage.uaMakeViewerNoComment, Result);
		userActionsAddEntryIfExists(vars, SBDropboxDataStorage.uaRemove, Result);

		return Result;
	}

	/**
	 * Recognises seven denial reason labels by exact comparison; anything else, including a new
	 * server label, gives pdrUnknown.
	 */
	final static TSBDropboxPermissionDeniedReason parsePermissionDeniedReasonLabel(String reason)
	{
		TSBDropboxPermissionDeniedReason Result;

		Result = TSBDropboxPermissionDeniedReason.pdrUnknown;
		if (SBStrUtils.stringEquals(reason, "user_not_same_team_as_owner"))
			Result = TSBDropboxPermissionDeniedReason.pdrUserNotSameTeamAsOwner;
		else if (SBStrUtils.stringEquals(reason, "user_not_allowed_by_owner"))
			Result = TSBDropboxPermissionDeniedReason.pdrUserNotAllowedByOwner;
		else if (SBStrUtils.stringEquals(reason, "target_is_indirect_member"))
			Result = TSBDropboxPermissionDeniedReason.pdrTargetIsIndirectMember;
		else if (SBStrUtils.stringEquals(reason, "target_is_owner"))
			Result = TSBDropboxPermissionDeniedReason.pdrTargetIsOwner;
		else if (SBStrUtils.stringEquals(reason, "target_is_self"))
			Result = TSBDropboxPermissionDeniedReason.pdrTargetIsSelf;
		else if (SBStrUtils.stringEquals(reason, "target_not_active"))
			Result = TSBDropboxPermissionDeniedReason.pdrTargetNotActive;
		else if (SBStrUtils.stringEquals(reason, "folder_is_limited_team_folder"))
			Result = TSBDropboxPermissionDeniedReason.pdrFolderIsLimitedTeamFolder;

		return Result;
	}

	/**
	 * Builds error text from the status code and message only. For example, 404 and "Not Found"
	 * give: Dropbox server reports the following error: 404 "Not Found". The two methods below
	 * also use this as their fallback.
	 */
	final static String formatWithHttp(int code, String message)
	{
		String Result;

		Result = String.format(SBDropboxDataStorage.SServerHttpErrorTemplate, Integer.valueOf(code), message);

		return Result;
	}

	/**
	 * Builds detailed error text from a parsed JSON error body. With a JSON object, it reads
	 * error_summary, user_message and the ".tag" of the nested "error" object. With a non-object
	 * entity, all three stay empty but the five-slot template is still used. With null, it falls
	 * back to formatWithHttp.
	 */
	final static String formatWithJson(int code, String message, TElJsonEntity err)
	{
		String Result;

		String s = null;
		String summary = null;
		String comments = null;
		if (err != null)
		{
			// Starting from empty strings means any field the body lacks prints as an empty slot
			// in the template.
			s = SBStrUtils.EmptyString;
			summary = SBStrUtils.EmptyString;
			comments = SBStrUtils.EmptyString;
			if (err instanceof TElJsonObject)
			{
				TElJsonObject jsonObject = (TElJsonObject)err;
				// Each missing key reads as the empty default passed here.
				summary = jsonObject.getStringValue(SBDropboxDataStorage.CErrorSummary, SBStrUtils.EmptyString);
				comments = jsonObject.getStringValue(SBDropboxDataStorage.CUserMessage, SBStrUtils.EmptyString);
				{
					// The error code is the ".tag" of the nested error object; for example,
					// {"error":{".tag":"path"}} gives "path". Without that object, s stays empty.
					TElJsonObject obj = jsonObject.getObjectIfExists(SBDropboxDataStorage.CError);
					if (obj != null)
						s = obj.getStringValue(SBDropboxDataStorage.CTag);
				}
			}

			// Fills the slots in the order code, message, tag, summary, user message. For example,
			// 409, "Conflict" and {"error_summary":"path/not_found/","error":{".tag":"path"}} give
			// the header line, then "Error code: path", "Summary: path/not_found/" and an empty
			// "Details: " line.
			Result = SBStrUtils.format(SBDropboxDataStorage.SServerJsonErrorTemplate, new Object[]{Integer.valueOf(code),message,s,summary,comments});
		}
		else
			Result = formatWithHttp(code, message);

		return Result;
	}

	/**
	 * Text-body variant: when stringIsEmpty reports the body as non-empty, it is appended after a
	 * CRLF. Otherwise the plain HTTP form is returned.
	 */
	final static String formatWithText(int code, String message, String err)
	{
		String Result;

		if (SBStrUtils.stringIsEmpty(err) == false)
			Result = SBStrUtils.format(SBDropboxDataStorage.SServerTextErrorTemplate, new Object[]{Integer.valueOf(code),message,err});
		else
			Result = formatWithHttp(code, message);

		return Result;
	}

	/**
	 * Inverse of strToSharedFileAction for its six flags; sfaUnknown and any other value give "".
	 * The case labels compile because the sfa* fields are constant expressions.
	 */
	final static String sharedFileActionToStr(int action)
	{
		String Result;

		Result = new String("");
		switch (action)
		{
			case sfaEditContents:
				Result = new String("edit_contents");
				break;
			case sfaInviteViewer:
				Result = new String("invite_viewer");
				break;
			case sfaInviteViewerNoComment:
				Result = new String("invite_viewer_no_comment");
				break;
			case sfaUnshare:
				Result = new String("unshare");
				break;
			case sfaRelinquishMembership:
				Result = new String("relinquish_membership");
				break;
			case sfaCreateLink:
				Result = new String("create_link");
				break;
		}

		return Result;
	}

	/**
	 * Inverse of strToSharedFolderAction for its ten flags, with "" for anything else. Unmount is
	 * matched by 128 because sdaUnmount used as an int case would be -128, which the lookup never
	 * produces.
	 */
	final static String sharedFolderActionToStr(int action)
	{
		String Result;

		Result = new String("");
		switch (action)
		{
			case sdaChangeOptions:
				Result = new String("change_options");
				break;
			case sdaEditContents:
				Result = new String("edit_contents");
				break;
			case sdaInviteEditor:
				Result = new String("invite_editor");
				break;
			case sdaInviteViewer:
				Result = new String("invite_viewer");
				break;
			case sdaInviteViewerNoComment:
				Result = new String("invite_viewer_no_comment");
				break;
			case sdaRelinquishMembership:
				Result = new String("relinquish_membership");
				break;
			case 128: // unmount
				Result = new String("unmount");
				break;
			case sdaUnshare:
				Result = new String("unshare");
				break;
			case sdaLeaveACopy:
				Result = new String("leave_a_copy");
				break;
			case sdaCreateLink:
				Result = new String("create_link");
				break;
		}

		return Result;
	}

	/**
	 * Inverse of strToUserAction for its six flags; uaUnknown or any other value gives "".
	 */
	final static String userActionToStr(int action)
	{
		String Result;

		Result = new String("");
		switch (action)
		{
			case uaLeaveACopy:
				Result = new String("leave_a_copy");
				break;
			case uaMakeEditor:
				Result = new String("make_editor");
				break;
			case uaMakeOwner:
				Result = new String("make_owner");
				break;
			case uaMakeViewer:
				Result = new String("make_viewer");
				break;
			case uaMakeViewerNoComment:
				Result = new String("make_viewer_no_comment");
				break;
			case uaRemove:
				Result = new String("remove");
				break;
		}

		return Result;
	}
	/**
	 * Runs once when the class initializes and gives every blank final String field its single
	 * value, along with the two non-final timing values.
	 */
	static
	{
		// 60000 divided by 5000 gives 12 sleep periods per default timeout. Because these two are
		// not final, other code can change them later.
		SB_ASYNC_WAITING_SLEEP_PERIOD = 5000;
		SB_DEF_ASYNC_OPERATION_TIMEOUT = 60000;
		// API calls go to api.dropboxapi.com, while file content transfers (download, upload,
		// upload sessions, thumbnails, previews and shared link files) go to
		// content.dropboxapi.com, matching DropboxHost and DropboxContentHost.
		DropboxAddFileMemberUrl = "https://api.dropboxapi.com/2/sharing/add_file_member";
		DropboxAddFolderMemberUrl = "https://api.dropboxapi.com/2/sharing/add_folder_member";
		DropboxAuthUrl = "https://www.dropbox.com/oauth2/authorize";
		DropboxCheckRemoveMemberJobStatusUrl = "https://api.dropboxapi.com/2/sharing/check_remove_member_job_status";
		DropboxCheckShareJobStatusUrl = "https://api.dropboxapi.com/2/sharing/check_share_job_status";
		DropboxContentFiles = "https://content.dropboxapi.com/2/files";
		DropboxContentHost = "content.dropboxapi.com";
		DropboxContentRoot = "https://content.dropboxapi.com/2";
		DropboxContentSharing = "https://content.dropboxapi.com/2/sharing";
		DropboxCopyBatchCheckUrl = "https://api.dropboxapi.com/2/files/copy_batch/check";
		DropboxCopyBatchUrl = "https://api.dropboxapi.com/2/files/copy_batch";
		DropboxCopyReferenceGetUrl = "https://api.dropboxapi.com/2/files/copy_reference/get";
		DropboxCopyReferenceSaveUrl = "https://api.dropboxapi.com/2/files/copy_reference/save";
		DropboxCopyUrl = "https://api.dropboxapi.com/2/files/copy";
		DropboxCreateFolderUrl = "https://api.dropboxapi.com/2/files/create_folder";
		DropboxCreateSharedLinkWithSettingsUrl = "https://api.dropboxapi.com/2/sharing/create_shared_link_with_settings";
		DropboxDeleteBatchCheckUrl = "https://api.dropboxapi.com/2/files/delete_batch/check";
		DropboxDeleteBatchUrl = "https://api.dropboxapi.com/2/files/delete_batch";
		DropboxDeleteUrl = "https://api.dropboxapi.com/2/files/delete";
		DropboxDocsListContinueUrl = "https://api.dropboxapi.com/2/paper/docs/list/continue";
		DropboxDocsListUrl = "https://api.dropboxapi.com/2/paper/docs/list";
		DropboxDownloadUrl = "https://content.dropboxapi.com/2/files/download";
		DropboxFiles = "https://api.dropboxapi.com/2/files";
		DropboxGetAccountBatchUrl = "https://api.dropboxapi.com/2/users/get_account_batch";
		DropboxGetAccountUrl = "https://api.dropboxapi.com/2/users/get_account";
		DropboxGetCurrentAccountUrl = "https://api.dropboxapi.com/2/users/get_current_account";
		DropboxGetFileMetadataUrl = "https://api.dropboxapi.com/2/sharing/get_file_metadata";
		DropboxGetFolderMetadataUrl = "https://api.dropboxapi.com/2/sharing/get_folder_metadata";
		DropboxGetMetadataUrl = "https://api.dropboxapi.com/2/files/get_metadata";
		DropboxGetPreviewUrl = "https://content.dropboxapi.com/2/files/get_preview";
		DropboxGetSharedLinkFileUrl = "https://content.dropboxapi.com/2/sharing/get_shared_link_file";
		DropboxGetSharedLinkMetadataUrl = "https://api.dropboxapi.com/2/sharing/get_shared_link_metadata";
		DropboxGetSpaceUsageUrl = "https://api.dropboxapi.com/2/users/get_space_usage";
		DropboxGetTempLinkUrl = "https://api.dropboxapi.com/2/files/get_temporary_link";
		DropboxGetThumbnailUrl = "https://content.dropboxapi.com/2/files/get_thumbnail";
		DropboxHost = "api.dropboxapi.com";
		DropboxListFileMembersContinueUrl = "https://api.dropboxapi.com/2/sharing/list_file_members/continue";
		DropboxListFileMembersUrl = "https://api.dropboxapi.com/2/sharing/list_file_members";
		DropboxListFolderContinueUrl = "https://api.dropboxapi.com/2/files/list_folder/continue";
		DropboxListFolderMembersContinueUrl = "https://api.dropboxapi.com/2/sharing/list_folder_members/continue";
		DropboxListFolderMembersUrl = "https://api.dropboxapi.com/2/sharing/list_folder_members";
		DropboxListFolderUrl = "https://api.dropboxapi.com/2/files/list_folder";
		DropboxListFoldersContinueUrl = "https://api.dropboxapi.com/2/sharing/list_folders/continue";
		DropboxListFoldersUrl = "https://api.dropboxapi.com/2/sharing/list_folders";
		DropboxListMountableFoldersContinueUrl = "https://api.dropboxapi.com/2/sharing/list_mountable_folders/continue";
		DropboxListMountableFoldersUrl = "https://api.dropboxapi.com/2/sharing/list_mountable_folders";
		DropboxListReceivedFilesContinueUrl = "https://api.dropboxapi.com/2/sharing/list_received_files/continue";
		DropboxListReceivedFilesUrl = "https://api.dropboxapi.com/2/sharing/list_received_files";
		DropboxListRevisionsUrl = "https://api.dropboxapi.com/2/files/list_revisions";
		DropboxListSharedLinksUrl = "https://api.dropboxapi.com/2/sharing/list_shared_links";
		DropboxModifySharedLinkSettingsUrl = "https://api.dropboxapi.com/2/sharing/modify_shared_link_settings";
		DropboxMountFolderUrl = "https://api.dropboxapi.com/2/sharing/mount_folder";
		DropboxMoveBatchCheckUrl = "https://api.dropboxapi.com/2/files/move_batch/check";
		DropboxMoveBatchUrl = "https://api.dropboxapi.com/2/files/move_batch";
		DropboxMoveUrl = "https://api.dropboxapi.com/2/files/move";
		DropboxPaper = "https://api.dropboxapi.com/2/paper";
		// The version path shared by both hosts. DropboxRoot, DropboxFiles, DropboxSharing,
		// DropboxPaper, DropboxUsers and the Content* prefixes each combine a host with this path.
		DropboxPath = "/2";
		DropboxPermanentlyDeleteUrl = "https://api.dropboxapi.com/2/files/permanently_delete";
		DropboxRedirectUrl = "https://www.dropbox.com/1/oauth2/redirect_receiver";
		DropboxRelinquishFileMembershipUrl = "https://api.dropboxapi.com/2/sharing/relinquish_file_membership";
		DropboxRelinquishFolderMembershipUrl = "https://api.dropboxapi.com/2/sharing/relinquish_folder_membership";
		DropboxRemoveFileMember2Url = "https://api.dropboxapi.com/2/sharing/remove_file_member_2";
		DropboxRemoveFolderMemberUrl = "https://api.dropboxapi.com/2/sharing/remove_folder_member";
		DropboxRestoreUrl = "https://api.dropboxapi.com/2/files/restore";
		DropboxRevokeSharedLinkUrl = "https://api.dropboxapi.com/2/sharing/revoke_shared_link";
		DropboxRevokeUrl = "https://api.dropboxapi.com/2/auth/token/revoke";
		DropboxRoot = "https://api.dropboxapi.com/2";
		DropboxSaveURLCheckJobStatusURL = "https://api.dropboxapi.com/2/files/save_url/check_job_status";
		DropboxSaveURLUrl = "https://api.dropboxapi.com/2/files/save_url";
		DropboxSearchUrl = "https://api.dropboxapi.com/2/files/search";
		DropboxShareFolderUrl = "https://api.dropboxapi.com/2/sharing/share_folder";
		DropboxSharing = "https://api.dropboxapi.com/2/sharing";
		// The token endpoint lies outside the /2 path, unlike every other API URL here.
		DropboxTokenUrl = "https://api.dropboxapi.com/oauth2/token";
		DropboxTransferFolderUrl = "https://api.dropboxapi.com/2/sharing/transfer_folder";
		DropboxUnmountFolderUrl = "https://api.dropboxapi.com/2/sharing/unmount_folder";
		DropboxUnshareFileUrl = "https://api.dropboxapi.com/2/sharing/unshare_file";
		DropboxUnshareFolderUrl = "https://api.dropboxapi.com/2/sharing/unshare_folder";
		DropboxUpdateFileMemberUrl = "https://api.dropboxapi.com/2/sharing/update_file_member";
		DropboxUpdateFolderMemberUrl = "https://api.dropboxapi.com/2/sharing/update_folder_member";
		DropboxUpdateFolderPolicyUrl = "https://api.dropboxapi.com/2/sharing/update_folder_policy";
		DropboxUploadSessionAppendV2Url = "https://content.dropboxapi.com/2/files/upload_session/append_v2";
		DropboxUploadSessionFinishUrl = "https://content.dropboxapi.com/2/files/upload_session/finish";
		DropboxUploadSessionStartUrl = "https://content.dropboxapi.com/2/files/upload_session/start";
		DropboxUploadUrl = "https://content.dropboxapi.com/2/files/upload";
		DropboxUsers = "https://api.dropboxapi.com/2/users";
		SAuthorizationFailed = "Authorization failed";
		SAuthorizationNotStarted = "Authorization has not been started; call StartAuthorization method first";
		SCannotConstructMetadataPathForDirectory = "Cannot construct metadata path for the directory";
		SCannotPreserveMetadataOnCopyByRef = "Cannot preserve metadata on copy by reference";
		SChunkedNotSupportedForProtected = "Chunked upload is not supported for protected objects";
		SEmptyAuthorizationCode = "Authorization code could not be empty";
		SFailedToGetCopyRef = "Failed to get copy reference";
		SFileIDExpected = "File ID expected";
		SHttpClientNotFound = "TElDropboxDataStorage.HTTPClient property does not point to a transport component";
		// Takes an integer status and a message string. None of the format* methods shown here
		// uses it.
		SHttpRequestFailed = "HTTP request failed with code %d, message is %s";
		// In each template, %d takes the status code and each %s takes a string in the order the
		// format* methods pass them. The JSON template has five slots and the text template three,
		// and lines are separated by CRLF.
		SServerHttpErrorTemplate = "Dropbox server reports the following error: %d \"%s\"";
		SServerJsonErrorTemplate = "Dropbox server reports the following error: %d \"%s\"\r\nError code: %s\r\nSummary: %s\r\nDetails: %s";
		SServerTextErrorTemplate = "Dropbox server reports the following error: %d \"%s\"\r\n%s";
		SStorageNotFound = "No owner storage assigned";
		SUnexpectedEmptyResponse = "Unexpected empty response received";
		SUnsupportedMetadataLocation = "Unsupported metadata location";
		SUnsupportedVisibilityValue = "Unsupported object visibility value";
	}
}
