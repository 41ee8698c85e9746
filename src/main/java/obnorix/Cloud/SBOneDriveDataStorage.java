/*
 * Collects the literal strings a OneDrive client on Microsoft Graph needs: JSON member names,
 * endpoint URL templates, OAuth scopes and error message templates. It also has four static
 * helpers that turn response strings into typed values. The three try-parsers share one
 * out-parameter pattern: the caller passes a one-element array, the method writes slot 0 before
 * doing anything else, and the boolean result tells whether the text was recognised. Templates
 * containing %s or %d are meant for String.format, so the number and order of arguments must match
 * the placeholders. The members are package-private, so only code in obnorix.Cloud can reach them.
 */
package obnorix.Cloud;

import java.util.Date;

import org.freepascal.rtl.TObject;

import obnorix.Base.SBBaseClasses;
import obnorix.Base.SBDateUtils;
import obnorix.Base.SBStrUtils;

/**
 * String constants
 */
public final class SBOneDriveDataStorage {

    /**
     * Member names inside the quota object, which itself is named by CQuota further down.
     */
    static final String CTotal = "total";
    static final String CRemaining = "remaining";
    static final String CUsed = "used";

    /**
     * Quota state words recognised by tryStrToQuotaState; any other text maps to odqUnknown.
     */
    static final String CNormal = "normal";
    static final String CNearing = "nearing";
    static final String CCritical = "critical";
    static final String CExceeded = "exceeded";

    /**
     * Drive type words recognised by tryStrToDriveType; any other text maps to odtUnknown.
     */
    static final String CPersonal = "personal";
    static final String CBusiness = "business";
    static final String CDocumentLibrary = "documentLibrary";

    /**
     * OAuth 2.0 endpoints of the common tenant; the redirect value is the standard out-of-band
     * URN, which means no web page receives the authorization code.
     */
    static final String OneDriveAuthURL = "https://login.microsoftonline.com/common/oauth2/v2.0/authorize";
    static final String OneDriveTokenURL = "https://login.microsoftonline.com/common/oauth2/v2.0/token";
    static final String OneDriveRedirectURL = "urn:ietf:wg:oauth:2.0:oob";

    static final String OneDriveDriveUrl = "https://graph.microsoft.com/v1.0/drives/%s";
    static final String OneDriveCompanyDefaultDriveUrl = "https://graph.microsoft.com/v1.0/drive";
    static final String OneDriveGroupsDefaultDriveUrl = "https://graph.microsoft.com/v1.0/groups/%s/drive";
    static final String OneDriveUserDefaultDriveUrl = "https://graph.microsoft.com/v1.0/me/drive";
    static final String OneDriveCompanyDrivesUrl = "https://graph.microsoft.com/v1.0/drives";
    static final String OneDriveGroupsDrivesUrl = "https://graph.microsoft.com/v1.0/groups/%s/drives";
    static final String OneDriveUserDrivesUrl = "https://graph.microsoft.com/v1.0/me/drives";
    static final String OneDriveMemberOfPath = "https://graph.microsoft.com/v1.0/me/memberOf";

    /**
     * Space-separated OAuth scope lists; each NoGroups variant is its counterpart with
     * directory.read.all omitted.
     */
    static final String OneDriveFullAccess = "files.readwrite.all offline_access directory.read.all";
    static final String OneDriveReadOnly = "files.read.all offline_access directory.read.all";
    static final String OneDriveFullAccessNoGroups = "files.readwrite.all offline_access";
    static final String OneDriveReadOnlyNoGroups = "files.read.all offline_access";
    static final String OneDriveDirectoryReadAll = "directory.read.all";
    static final String OneDriveProtocol = "https://";
    static final String OneDrivePatchVerb = "PATCH";
    /**
     * OData query option name and filter expression that together keep only items whose folder
     * property is not null.
     */
    static final String OneDriveFilterParam = "$filter";
    static final String OneDriveFoldersOnlyFilter = "folder ne null";
    /**
     * Path pieces appended to OneDriveBaseUrl; the ones containing %s must go through
     * String.format first.
     */
    static final String OneDriveBaseUrl = "https://graph.microsoft.com/v1.0";
    static final String OneDriveMePath = "/me";
    static final String OneDriveDrivePath = "/drive";
    static final String OneDriveDrivesPath = "/drives";
    static final String OneDriveGroupsPath = "/groups";
    static final String OneDriveSpecialPath = "/special/%s";
    /**
     * The %s file name sits between two colons, so formatting with report.pdf gives
     * :/report.pdf:/createUploadSession; OneDriveFullUploadPath has the same shape but ends in
     * /content.
     */
    static final String OneDriveChunckedUploadPath = ":/%s:/createUploadSession";
    static final String OneDriveCreateUploadSessionPath = "/createUploadSession";
    static final String OneDriveCopyPath = "/copy";
    static final String OneDriveRootPath = "/root";
    static final String OneDriveChildrenPath = "/children";
    static final String OneDriveItemsPath = "/items";
    static final String OneDriveItemIdPath = "/%s";
    static final String OneDriveContentPath = "/content";
    static final String OneDriveFullUploadPath = ":/%s:/content";
    /**
     * The path argument follows the colon with no separator, so it should start with a slash:
     * formatting with abc and /Docs/a.txt gives /drives/abc/root:/Docs/a.txt.
     */
    static final String OneDriveDriveTargetPath = "/drives/%s/root:%s";
    static final String OneDriveDefaultTargetPath = "/drive/root:%s";
    static final String OneDriveItemById = "/items/%s";
    static final String OneDriveItemByPathName = "/root:%s";

    /**
     * JSON member names as they appear on the wire, so changing their spelling or case changes
     * which members are found.
     */
    static final String CId = "id";
    static final String CName = "name";
    static final String CDescription = "description";
    static final String CCode = "code";
    static final String CState = "state";
    static final String CETag = "eTag";
    static final String CCTag = "cTag";
    static final String CCreatedDateTime = "createdDateTime";
    static final String CLastMofifiedDateTime = "lastModifiedDateTime";
    static final String CDriveId = "driveId";
    static final String CDriveType = "driveType";
    static final String CValue = "value";
    static final String CPath = "path";
    static final String CFile = "file";
    static final String CFileSystemInfo = "fileSystemInfo";
    static final String CFolder = "folder";
    static final String CRoot = "root";
    static final String CWebUrl = "webUrl";
    static final String CNextExpectedRanges = "nextExpectedRanges";
    static final String CUploadUrl = "uploadUrl";
    static final String CMessage = "message";
    static final String CDisplayName = "displayName";
    static final String CChildCount = "childCount";
    static final String CDeleted = "deleted";
    static final String CSize = "size";
    static final String CODataContext = "@odata.context";
    static final String CODataNextLink = "@odata.nextLink";
    static final String CDownloadUrl = "@microsoft.graph.downloadUrl";
    static final String CODataType = "@odata.type";
    static final String CODataTypeGroup = "#microsoft.graph.group";
    static final String CParentReference = "parentReference";
    static final String CODataContextDrives = "https://graph.microsoft.com/v1.0/$metadata#drives";
    static final String CODataContextDrivesEntity = "https://graph.microsoft.com/v1.0/$metadata#drives/$entity";
    static final String CODataContextDirectoryObjects = "https://graph.microsoft.com/v1.0/$metadata#directoryObjects";
    static final String CODataContextMetadata = "https://graph.microsoft.com/v1.0/$metadata";
    static final String CQuota = "quota";
    static final String CUser = "user";
    static final String COwner = "owner";
    static final String CCreatedBy = "createdBy";
    static final String CLastModifiedBy = "lastModifiedBy";
    static final String CSpecialFolder = "specialFolder";
    /**
     * Special folder names, the values that fit the %s of OneDriveSpecialPath; for example,
     * approot gives /special/approot.
     */
    static final String CCameraRoll = "cameraroll";
    static final String CDocuments = "documents";
    static final String CAppRoot = "approot";
    static final String CPhotos = "photos";
    static final String CMusic = "music";
    static final String CMe = "me";
    static final String CError = "error";
    static final String CInnerError = "innererror";
    static final String CApplicationOctetStream = "application/octet-stream";

    // exception messages

    static final String SInvalidServerResponse  = "Invalid server response";
    /**
     * Takes a %d status code first and a %s message second; a non-integral value for %d makes
     * String.format throw IllegalFormatConversionException.
     */
    static final String SHttpRequestFailed = "HTTP request to OneDriver server failed. Status: %d. Message: %s.";
    static final String SEmptyServerResponse = "Empty server response";
    /**
     * Two %s slots, code then description, each on its own line after a CRLF break.
     */
    static final String SServerErrorTemplate = "OneDrive server reports the following error.\r\nCode: %s\r\nDescription: %s";
    static final String SServerErrorNoCode = "<no code>";
    static final String SServerErrorNoDesc = "<no description>";
    static final String SInvalidODataContext = "Invalid context specified for the object: %s (expected: %s)";
    /**
     * The %s receives the expiry moment as text.
     */
    static final String SAccessTokenExpiredNoRefresh = "No refresh token available to renew the access token as it has expired at %s";
    static final String SAccessTokenExpiredRefreshFailed = "Failed to refresh the access token as it has expired at %s";
    /**
     * Both %s slots take class names, such as those returned by getObjectClassName.
     */
    static final String SCannotAssign = "Cannot assign a \"%s\" to a \"%s\"";
    static final String SOperationInterruptedByUser = "Operation interrupted by user";
    static final String SChunkedNotSupportedForProtected = "Cannot write protected objects in chunked mode.";
    static final String SHTTPClientNotFound = "The property TElOneDriveDataStorage.HTTPClient does not point to a transport component";
    static final String SEmpty = "NULL";
    /**
     * The %d offset must be an integral type such as int or long, otherwise formatting throws.
     */
    static final String SFailedChunkUpload = "Failed to upload a chunk at offset %d";
    static final String SAuthorizationFailed = "Authorization failed";

    static final String SAuthorizationNotStarted = "Authorization not started; call StartAuthorization() method first";
    static final String SEmptyAuthorizationCode = "Authorization code could not be empty";
    static final String SOneDriveDataStorageNotFound = "OneDrive data storage not found";


    /**
     * Parses an ISO 8601 date-time into value[0] and returns true on success. Empty input stores
     * emptyDateTime and returns false. When parsing throws, defaultExceptionHandler decides what
     * happens next. If it returns true, the exception propagates and value[0] keeps the null
     * written first. Otherwise value[0] becomes emptyDateTime and the result is false. The array
     * needs at least one element.
     */
    static final boolean tryOneDriveStrToDateTime(String s, Date[] value /* dateTime */) {
        boolean result = false;

        // Written before any other step so no earlier value survives; this null is the only value
        // left if the exception is rethrown.
        value[0] = null;
        if (!SBStrUtils.stringIsEmpty(s))
        {
            try
            {
                value[0] = SBDateUtils.iso8601TimeToDateTime(s);
                result = true;
            }
            catch (Exception e) {
                if (SBBaseClasses.defaultExceptionHandler(e, ""))
                    throw e;
                value[0] = SBDateUtils.emptyDateTime();
                result = false;
            }
        }
        else
        {
            value[0] = SBDateUtils.emptyDateTime();
            result = false;
        }
        return result;
    }


    /**
     * Maps a quota state word onto TSBOneDriveQuotaState by checking normal, nearing, critical and
     * exceeded in that order with stringEquals(..., true). For example, nearing yields odqNearing
     * and true, while full falls through every test and yields odqUnknown and false. Because
     * odqUnknown is stored before any comparison, value[0] is set on every path.
     */
    static final boolean tryStrToQuotaState(String s, TSBOneDriveQuotaState[] value /* OneDriveQuotaState */)  {
        boolean result = false;

        value[0] = TSBOneDriveQuotaState.odqUnknown;
        if (SBStrUtils.stringEquals(s, CNormal, true))
        {
            value[0] = TSBOneDriveQuotaState.odqNormal;
            result = true;
        }
        else
            if (SBStrUtils.stringEquals(s, CNearing, true))
        {
            value[0] = TSBOneDriveQuotaState.odqNearing;
            result = true;
        }
        else
                if (SBStrUtils.stringEquals(s, CCritical, true))
        {
            value[0] = TSBOneDriveQuotaState.odqCritical;
            result = true;
        }
        else
                    if (SBStrUtils.stringEquals(s, CExceeded, true))
        {
            value[0] = TSBOneDriveQuotaState.odqExceeded;
            result = true;
        }
        else
        {
            value[0] = TSBOneDriveQuotaState.odqUnknown;
            result = false;
        }
        return result;
    }

    /**
     * Same pattern for drive types: personal, business and documentLibrary map to their constants,
     * and anything else leaves odtUnknown and returns false. For example, business gives
     * odtBusiness and true.
     */
    static final boolean tryStrToDriveType(String s, TSBOneDriveDriveType[] value /* OneDriveDriveType */) {
        boolean result = false;

        value[0] = TSBOneDriveDriveType.odtUnknown;
        if (SBStrUtils.stringEquals(s, CPersonal, true))
        {
            value[0] = TSBOneDriveDriveType.odtPersonal;
            result = true;
        }
        else
        if (SBStrUtils.stringEquals(s, CBusiness, true))
        {
            value[0] = TSBOneDriveDriveType.odtBusiness;
            result = true;
        }
        else
        if (SBStrUtils.stringEquals(s, CDocumentLibrary, true))
        {
            value[0] = TSBOneDriveDriveType.odtDocumentLibrary;
            result = true;
        }
        else
        {
            value[0] = TSBOneDriveDriveType.odtUnknown;
            result = false;
        }
        return result;
    }

    /**
     * Returns the package-qualified name of the runtime class from getClass().getName(), so a
     * subclass instance reports the subclass. When obj is null it returns the text NULL from
     * SEmpty, which lets the result go straight into a message.
     */
    static final String getObjectClassName(TObject obj) {
        String result;
        if (obj != null)
            result = obj.getClass().getName();
        else
            result = SEmpty;
        return result;
    }

}
