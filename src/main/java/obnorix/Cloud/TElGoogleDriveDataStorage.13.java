package obnorix.Cloud;
import org.freepascal.rtl.system;
import obnorix.Base.SBDumper;
import obnorix.Base.SBEncoding;
import obnorix.Base.SBStrUtils;
import obnorix.Base.SBUtils;
import obnorix.Base.TElJsonObject;
import obnorix.Base.TSBDumperDetailLevel;

// Permission operations (delete, get, create and list): they build the request URLs, write debug
// dumps of their inputs and results, and call the shared HTTP helpers.
public class TElGoogleDriveDataStorage extends TElCustomDataStorage {
    protected boolean FUseTeamDrives;

    protected final void permissionDelete(String fileId, String permissionId) {
        // Argument dumps are written only when a dumper exists and its level is not the first one.
        // Each line goes out at debug detail under the method's own name.
        if (SBDumper.Dumper != null && SBDumper.Dumper.getLevel().fpcOrdinal() != 0) {
        	String[] dump_tmp2 = {""};
        	system.fpc_unicodestr_concat(dump_tmp2, "FileID: ", fileId);
        	SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "Cloud", "SBGoogleDriveDataStorage", "TElGoogleDriveDataStorage", "PermissionDelete", dump_tmp2[0]);
        	dump_tmp2[0] = "";
        	system.fpc_unicodestr_concat(dump_tmp2, "PermissionID: ", permissionId);
        	SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "Cloud", "SBGoogleDriveDataStorage", "TElGoogleDriveDataStorage", "PermissionDelete", dump_tmp2[0]);
        }
        
        String uri = permissionComposeUrl(fileId, permissionId, SBStrUtils.EmptyString);
        if (this.FUseTeamDrives) {
        	String[] uriBuf = {uri};
        	// The appended text is added directly, with no "?" or "&", so this relies on
        	// permissionComposeUrl returning a URL that already ends in a parameter separator. The
        	// same holds for the other supportsTeamDrives appends.
        	system.fpc_unicodestr_concat_multi(uriBuf, new String[] {uri, "supportsTeamDrives", "=", "true"});
        	uri = uriBuf[0];
        }
        TElJsonObject[] responseBuf = new TElJsonObject[1];
        int errCode = this.performDelete(uri, true, responseBuf);
        TElJsonObject response = responseBuf[0];
        // Any status other than 200, including other 2xx codes, goes to raiseServerError with the
        // response passed by reference. If it returns, the possibly replaced response is used from
        // here on.
        if (errCode != 200) {
        	TElJsonObject[] errBuf = {response};
        	this.raiseServerError(errCode, errBuf);
        	response = errBuf[0];
        }
        // The delete response is never handed to the caller, so it is always freed here, even when
        // it is null.
        Object[] freeBuf = {response};
        SBUtils.freeAndNil(freeBuf);
    }

    /**
     * Returns the parsed permission. When a permission object is given, the response is loaded
     * into it and freed, so the method returns null and the "Result" dump is skipped. Otherwise
     * the caller owns the returned object.
     */
    protected final TElJsonObject permissionGet(String fileId, String permissionId, String fields, TElGoogleDrivePermission permission) {
        if(SBDumper.Dumper != null && SBDumper.Dumper.getLevel().fpcOrdinal() != 0)
        {
        	String[] dump_tmp2 = {""};
        	system.fpc_unicodestr_concat(dump_tmp2, "FileID: ", fileId);
        	SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "Cloud", "SBGoogleDriveDataStorage", "TElGoogleDriveDataStorage", "PermissionGet", dump_tmp2[0]);
        	dump_tmp2[0] = "";
        	system.fpc_unicodestr_concat(dump_tmp2, "PermissionID: ", permissionId);
        	SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "Cloud", "SBGoogleDriveDataStorage", "TElGoogleDriveDataStorage", "PermissionGet", dump_tmp2[0]);
        	dump_tmp2[0] = "";
        	system.fpc_unicodestr_concat(dump_tmp2, "Fields: ", fields);
        	SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "Cloud", "SBGoogleDriveDataStorage", "TElGoogleDriveDataStorage", "PermissionGet", dump_tmp2[0]);
        }
        String uri = permissionComposeUrl(fileId, permissionId, fields);
        if (this.FUseTeamDrives) {
        	String[] uriBuf = {uri};
        	system.fpc_unicodestr_concat_multi(uriBuf, new String[] {uri, "supportsTeamDrives", "=", "true"});
        	uri = uriBuf[0];
        }
    	TElJsonObject[] responseBuf = new TElJsonObject[1];
        // The second argument is false here but true in the delete call. Its meaning sits in
        // performGet and performDelete.
        int errCode = this.performGet(uri, false, responseBuf);
        TElJsonObject response = responseBuf[0];
        if (errCode != 200) {
            TElJsonObject[] errBuf = {response};
            this.raiseServerError(errCode, errBuf);
            response = errBuf[0];
        }
        if (permission != null) {
            // The response is loaded into the given permission and then released
            try {
	            permission.load(response, true);
            } finally {
            	Object[] freeBuf = {response};
            	SBUtils.freeAndNil(freeBuf);
            	// Reading the buffer back picks up the nil set by freeAndNil. That makes response
            	// null, which the later dump check and the return rely on.
            	response = (TElJsonObject) freeBuf[0];
            }
        }
        if (SBDumper.Dumper != null && SBDumper.Dumper.getLevel().fpcOrdinal() != 0 && response != null)
        {
        	String[] dump_tmp2 = {""};
        	system.fpc_unicodestr_concat(dump_tmp2, "Result: ", response.getText());
        	SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "Cloud", "SBGoogleDriveDataStorage", "TElGoogleDriveDataStorage", "PermissionGet", dump_tmp2[0]);
        }
        return response;
    }

    /**
     * Builds a permissions POST whose body carries role, type, allowFileDiscovery, and domain and
     * emailAddress only when they are non-empty. The result is returned unreleased, so freeing it
     * falls to the caller.
     */
    protected final TElJsonObject permissionCreate(String fileId, TSBGoogleDriveUserRole role, TSBGoogleDrivePermissionScope accountType, boolean allowFileDiscovery, String domain, String emailAddress, String emailMessage, boolean sendNotificationEmails, String fields) {
        if (SBDumper.Dumper != null && SBDumper.Dumper.getLevel().fpcOrdinal() != 0) {
        	String[] dump_tmp2 = {""};
        	system.fpc_unicodestr_concat(dump_tmp2, "FileID: ", fileId);
        	// The dump tag is "PermissionInsert", not the method name, so log filters must match
        	// that tag.
        	SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "Cloud", "SBGoogleDriveDataStorage", "TElGoogleDriveDataStorage", "PermissionInsert", dump_tmp2[0]);
        	dump_tmp2[0] = "";
        	// Role and account type are dumped as enum ordinals, not as the strings sent in the
        	// request body.
        	system.fpc_unicodestr_concat(dump_tmp2, "Role: ", SBStrUtils.intToStr(role.fpcOrdinal()));
        	SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "Cloud", "SBGoogleDriveDataStorage", "TElGoogleDriveDataStorage", "PermissionInsert", dump_tmp2[0]);
        	dump_tmp2[0] = "";
        	system.fpc_unicodestr_concat(dump_tmp2, "AccountType: ", SBStrUtils.intToStr(accountType.fpcOrdinal()));
        	SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "Cloud", "SBGoogleDriveDataStorage", "TElGoogleDriveDataStorage", "PermissionInsert", dump_tmp2[0]);
        	dump_tmp2[0] = "";
        	system.fpc_unicodestr_concat(dump_tmp2, "AllowFileDiscovery: ", SBUtils.sbBoolToStr(allowFileDiscovery));
        	SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "Cloud", "SBGoogleDriveDataStorage", "TElGoogleDriveDataStorage", "PermissionInsert", dump_tmp2[0]);
        	dump_tmp2[0] = "";
        	system.fpc_unicodestr_concat(dump_tmp2, "Domain: ", domain);
        	SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "Cloud", "SBGoogleDriveDataStorage", "TElGoogleDriveDataStorage", "PermissionInsert", dump_tmp2[0]);
        	dump_tmp2[0] = "";
        	system.fpc_unicodestr_concat(dump_tmp2, "EmailAddress: ", emailAddress);
        	SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "Cloud", "SBGoogleDriveDataStorage", "TElGoogleDriveDataStorage", "PermissionInsert", dump_tmp2[0]);
        	dump_tmp2[0] = "";
        	system.fpc_unicodestr_concat(dump_tmp2, "EMailMessage: ", emailMessage);
        	SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "Cloud", "SBGoogleDriveDataStorage", "TElGoogleDriveDataStorage", "PermissionInsert", dump_tmp2[0]);
        	dump_tmp2[0] = "";
        	system.fpc_unicodestr_concat(dump_tmp2, "SendNotificationEMails: ", SBUtils.sbBoolToStr(sendNotificationEmails));
        	SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "Cloud", "SBGoogleDriveDataStorage", "TElGoogleDriveDataStorage", "PermissionInsert", dump_tmp2[0]);
        	dump_tmp2[0] = "";
        	system.fpc_unicodestr_concat(dump_tmp2, "Fields: ", fields);
        	SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "Cloud", "SBGoogleDriveDataStorage", "TElGoogleDriveDataStorage", "PermissionInsert", dump_tmp2[0]);
        }
        String uri = fileComposeUrl(fileId, "/permissions", fields);
        if (this.FUseTeamDrives) {
        	String[] uriBuf = {uri};
        	// The trailing "&" lets the sendNotificationEmails or emailMessage parameter follow
        	// directly. When neither is appended, the URL ends with a bare "&".
        	system.fpc_unicodestr_concat_multi(uriBuf, new String[] {uri, "supportsTeamDrives", "=", "true", "&"});
        	uri = uriBuf[0];
        }
        // When notifications are off, only sendNotificationEmails=false is sent and emailMessage
        // is dropped, because a message cannot accompany a suppressed notification.
        if (!sendNotificationEmails) {
            String[] uriBuf = {uri};
            system.fpc_unicodestr_concat_multi(uriBuf, new String[] {uri, "sendNotificationEmails", "=", "false"});
            uri = uriBuf[0];
        } else if (!SBStrUtils.stringIsEmpty(emailMessage)) {
            String[] uriBuf = {uri};
            // The message is URL-encoded because it is free text placed in the query string. The
            // trailing "&" leaves the URL ending in "&" in this branch as well.
            system.fpc_unicodestr_concat_multi(uriBuf, new String[] {uri, "emailMessage", "=", SBEncoding.urlEncode(emailMessage), "&"});
            uri = uriBuf[0];
        }
        
        int errCode;
        // The request object is owned here and freed in finally, whether the POST succeeds or
        // raiseServerError throws.
        TElJsonObject reqObj = new TElJsonObject();
        TElJsonObject response = null;
        try {
            reqObj.setStringValue("role", SBGoogleDriveDataStorage.userRoleToStr(role));
            reqObj.setStringValue("type", SBGoogleDriveDataStorage.accountTypeToStr(accountType));
            if (!SBStrUtils.stringIsEmpty(domain)) {
                reqObj.setStringValue("domain", domain);
            }
            if (!SBStrUtils.stringIsEmpty(emailAddress)) {
                reqObj.setStringValue("emailAddress", emailAddress);
            }
            reqObj.setBooleanValue("allowFileDiscovery", allowFileDiscovery);
            TElJsonObject[] responseBuf = new TElJsonObject[1];
            // A response set before an exception is not freed by this finally. Only the request
            // body is released.
            errCode = this.performPost(uri, reqObj, false, responseBuf);
            response = responseBuf[0];
            if (errCode != 200) {
            	TElJsonObject[] errBuf = {response};
            	this.raiseServerError(errCode, errBuf);
            	response = errBuf[0];
            }
        } finally {
        	Object[] freeBuf = {reqObj};
        	SBUtils.freeAndNil(freeBuf);
        }
        if (SBDumper.Dumper != null && SBDumper.Dumper.getLevel().fpcOrdinal() != 0 && response != null) {
        	String[] dump_tmp2 = {""};
        	system.fpc_unicodestr_concat(dump_tmp2, "Result: ", response.getText());
        	SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "Cloud", "SBGoogleDriveDataStorage", "TElGoogleDriveDataStorage", "PermissionInsert", dump_tmp2[0]);
        }
        return response;
    }

    /**
     * Lists the file's permissions. The raw response is returned and the caller must free it.
     */
    protected final TElJsonObject permissionList(String fileId, String fields) {
        if (SBDumper.Dumper != null && SBDumper.Dumper.getLevel().fpcOrdinal() != 0) {
        	String[] dump_tmp2 = {""};
        	system.fpc_unicodestr_concat(dump_tmp2, "FileID: ", fileId);
        	SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "Cloud", "SBGoogleDriveDataStorage", "TElGoogleDriveDataStorage", "PermissionList", dump_tmp2[0]);
        	dump_tmp2[0] = "";
        	system.fpc_unicodestr_concat(dump_tmp2, "Fields: ", fields);
        	SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "Cloud", "SBGoogleDriveDataStorage", "TElGoogleDriveDataStorage", "PermissionList", dump_tmp2[0]);
        }
        // Permission listing uses the file URL with a "/permissions" suffix, while get and delete
        // address a single permission through permissionComposeUrl.
        String uri = fileComposeUrl(fileId, "/permissions", fields);
        if (this.FUseTeamDrives) {
            String[] uriBuf = {uri};
            system.fpc_unicodestr_concat_multi(uriBuf, new String[] {uri, "supportsTeamDrives", "=", "true"});
            uri = uriBuf[0];
        }
        TElJsonObject[] responseBuf = new TElJsonObject[1];
        int errCode = this.performGet(uri, false, responseBuf);
        TElJsonObject response = responseBuf[0];
        if (errCode != 200) {
            TElJsonObject[] errBuf = {response};
            this.raiseServerError(errCode, errBuf);
            response = errBuf[0];
        }

        if (SBDumper.Dumper != null && SBDumper.Dumper.getLevel().fpcOrdinal() != 0 && response != null) {
        	String[] dump_tmp2 = {""};
        	system.fpc_unicodestr_concat(dump_tmp2, "Result: ", response.getText());
        	SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "Cloud", "SBGoogleDriveDataStorage", "TElGoogleDriveDataStorage", "PermissionList", dump_tmp2[0]);
        }
        return response;
    }
}
