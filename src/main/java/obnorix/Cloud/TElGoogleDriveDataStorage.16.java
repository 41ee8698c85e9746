package obnorix.Cloud;
import obnorix.Base.SBDumper;
import obnorix.Base.SBEncoding;
import obnorix.Base.SBStrUtils;
import obnorix.Base.SBUtils;
import obnorix.Base.TElJsonObject;
import obnorix.Base.TSBDumperDetailLevel;

public class TElGoogleDriveDataStorage extends TElCustomDataStorage
{

    /**
     * Lists the replies of one comment on a file. Only status 200 counts as success; any other
     * status goes through raiseServerError. The returned JSON object belongs to the caller.
     */
    protected final TElJsonObject replyList(String aFileID, String aCommentID, boolean aIncludeDeleted, int aMaxResults, String aPageToken, String aFields) {
        if ((SBDumper.Dumper != null) && (SBDumper.Dumper.getLevel().fpcOrdinal() != 0))
        {
            SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "Cloud", "SBGoogleDriveDataStorage", "TElGoogleDriveDataStorage", "ReplyList", new StringBuilder().append("").append("FileID: ").append(aFileID).toString());
            SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "Cloud", "SBGoogleDriveDataStorage", "TElGoogleDriveDataStorage", "ReplyList", new StringBuilder().append("").append("CommentID: ").append(aCommentID).toString());
            SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "Cloud", "SBGoogleDriveDataStorage", "TElGoogleDriveDataStorage", "ReplyList", new StringBuilder().append("").append("IncludeDeleted: ").append(SBUtils.sbBoolToStr(aIncludeDeleted)).toString());
            SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "Cloud", "SBGoogleDriveDataStorage", "TElGoogleDriveDataStorage", "ReplyList", new StringBuilder().append("").append("MaxResults: ").append(SBStrUtils.intToStr(aMaxResults)).toString());
            SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "Cloud", "SBGoogleDriveDataStorage", "TElGoogleDriveDataStorage", "ReplyList", new StringBuilder().append("").append("PageToken: ").append(aPageToken).toString());
            SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "Cloud", "SBGoogleDriveDataStorage", "TElGoogleDriveDataStorage", "ReplyList", new StringBuilder().append("").append("Fields: ").append(aFields).toString());
        }
        TElJsonObject _replyList = null;
        // Each optional parameter below is appended with a trailing "&", so the composed URL must
        // already end with "?" or "&" for the query to stay well formed.
        String Url = commentComposeUrl(aFileID, aCommentID, "/replies", aFields);

        if (aIncludeDeleted) {
            Url = (Url + "includeDeleted=true&");
        }
        // Zero means no page size is sent and the server default applies; any other value is
        // passed as is, including negatives.
        if (aMaxResults != 0) {
            Url = (Url + "pageSize=" + SBStrUtils.intToStr(aMaxResults) + "&");
        }
        // The page token is URL-encoded because it is opaque server text; an empty or null token
        // starts from the first page.
        if (!SBStrUtils.stringIsEmpty(aPageToken)) {
            Url = (Url + "pageToken=" + SBEncoding.urlEncode(aPageToken) + "&");
        }
        TElJsonObject[] replyListRef = new TElJsonObject[1];
        int Result = performGet(Url, false, replyListRef);
        _replyList = replyListRef[0];
        if (Result != 200) {
            // raiseServerError receives the reply by reference so it can use or replace the error
            // body; whatever it leaves in the slot becomes the result.
            TElJsonObject[] errorRef = { _replyList };
            raiseServerError(Result, errorRef);
            _replyList = errorRef[0];
        }
        SBUtils.releaseString(new String[] { Url });
        // The result is logged only when it is still held; after a failed call raiseServerError
        // may have cleared it.
        if (SBDumper.Dumper != null && SBDumper.Dumper.getLevel().fpcOrdinal() != 0)
        {
            if (_replyList != null)
                SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "Cloud", "SBGoogleDriveDataStorage", "TElGoogleDriveDataStorage", "ReplyList", ("" + "Result: " + _replyList.getText()));
        }
        return _replyList;
    }

    /**
     * Replaces the text of one reply through a PATCH whose body holds only the content field.
     * Returns the server's JSON reply, or null when aReply is given and has been loaded from it.
     */
    protected final TElJsonObject replyUpdate(String aFileID, String aCommentID, String aReplyID, String aNewContent, String aFields, TElGoogleDriveReply aReply) {
        if ((SBDumper.Dumper != null) && (SBDumper.Dumper.getLevel().fpcOrdinal() != 0))
        {
            SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "Cloud", "SBGoogleDriveDataStorage", "TElGoogleDriveDataStorage", "ReplyUpdate", new StringBuilder().append("").append("FileID: ").append(aFileID).toString());
            SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "Cloud", "SBGoogleDriveDataStorage", "TElGoogleDriveDataStorage", "ReplyUpdate", new StringBuilder().append("").append("CommentID: ").append(aCommentID).toString());
            SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "Cloud", "SBGoogleDriveDataStorage", "TElGoogleDriveDataStorage", "ReplyUpdate", new StringBuilder().append("").append("ReplyID: ").append(aReplyID).toString());
            SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "Cloud", "SBGoogleDriveDataStorage", "TElGoogleDriveDataStorage", "ReplyUpdate", new StringBuilder().append("").append("NewContent: ").append(aNewContent).toString());
            SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "Cloud", "SBGoogleDriveDataStorage", "TElGoogleDriveDataStorage", "ReplyUpdate", new StringBuilder().append("").append("Fields: ").append(aFields).toString());
        }
        TElJsonObject result = null;
        String Url = replyComposeUrl(aFileID, aCommentID, aReplyID, aFields);
        TElJsonObject _content = new TElJsonObject();

        try {
            _content.setStringValue("content", aNewContent);
            TElJsonObject[] resultRef = new TElJsonObject[1];
            int Result = performPatch(Url, _content, false, resultRef);
            result = resultRef[0];
            if (Result != 200) {
                TElJsonObject[] errorRef = { result };
                raiseServerError(Result, errorRef);
                result = errorRef[0];
            }
        } finally {
            SBUtils.freeAndNil(new Object[] { _content });
        }
        if (aReply != null) {
            try {
                aReply.load(result, true);
            } finally {
                // When a target object is given, the JSON reply is consumed by load and then
                // freed, so the method returns null in that case; the caller gets the data only
                // through aReply.
                Object[] freeRef = { result };
                SBUtils.freeAndNil(freeRef);
                result = (TElJsonObject) freeRef[0];
            }
        }
        // With aReply given, result is already null here, so nothing is logged.
        if (SBDumper.Dumper != null && SBDumper.Dumper.getLevel().fpcOrdinal() != 0)
        {
            if (result != null)
                SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "Cloud", "SBGoogleDriveDataStorage", "TElGoogleDriveDataStorage", "ReplyUpdate", ("" + "Result: " + result.getText()));
        }
        return result;
    }

    /**
     * Creates a team drive. aRequestID is sent unencoded, so it must already be safe in a query
     * string. A null or empty name leaves the name out of the body.
     */
    protected final TElJsonObject teamDriveInsert(String aRequestID, String aName, String aFields) {
        if ((SBDumper.Dumper != null) && (SBDumper.Dumper.getLevel().fpcOrdinal() != 0))
        {
            SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "Cloud", "SBGoogleDriveDataStorage", "TElGoogleDriveDataStorage", "TeamDriveInsert", new StringBuilder().append("").append("RequestId: ").append(aRequestID).toString());
            SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "Cloud", "SBGoogleDriveDataStorage", "TElGoogleDriveDataStorage", "TeamDriveInsert", new StringBuilder().append("").append("Name: ").append(aName).toString());
            SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "Cloud", "SBGoogleDriveDataStorage", "TElGoogleDriveDataStorage", "TeamDriveInsert", new StringBuilder().append("").append("Fields: ").append(aFields).toString());
        }
        TElJsonObject result = null;
        // requestId is the first query parameter, so fields is joined with "&" rather than "?".
        String url = ("https://www.googleapis.com/drive/v3/teamdrives?requestId=" + aRequestID);

        // With no field list, "fields=*" asks the server to return every field of the created
        // drive.
        if (!SBStrUtils.stringIsEmpty(aFields))
            url = (url + "&" + "fields=" + SBEncoding.urlEncode(aFields));
        else
            url = (url + "&" + "fields=" + "*");
        TElJsonObject Data = new TElJsonObject();

        try {
            if (!SBStrUtils.stringIsEmpty(aName))
                Data.setStringValue("name", aName);
            TElJsonObject[] resultRef = new TElJsonObject[1];
            int Result = performPost(url, Data, false, resultRef);
            result = resultRef[0];
            if (Result != 200) {
                TElJsonObject[] errorRef = { result };
                raiseServerError(Result, errorRef);
                result = errorRef[0];
            }
        } finally {
            // Both the body and the URL are released in finally, so they are cleaned up on success
            // and on error alike.
            SBUtils.freeAndNil(new Object[] { Data });
            SBUtils.releaseString(new String[] { url });
        }
        if (SBDumper.Dumper != null && SBDumper.Dumper.getLevel().fpcOrdinal() != 0)
        {
            if (result != null)
                SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "Cloud", "SBGoogleDriveDataStorage", "TElGoogleDriveDataStorage", "TeamDriveInsert", ("" + "Result: " + result.getText()));
        }
        return result;
    }

    /**
     * Applies aData as a PATCH to one team drive. aData stays owned by the caller and is not freed
     * here. aTeamDriveID is appended to the path unencoded.
     */
    protected final TElJsonObject teamDriveUpdate(String aTeamDriveID, String aFields, TElJsonObject aData, TElGoogleDriveTeamDrive aTeamDrive) {
        if ((SBDumper.Dumper != null) && (SBDumper.Dumper.getLevel().fpcOrdinal() != 0))
        {
            SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "Cloud", "SBGoogleDriveDataStorage", "TElGoogleDriveDataStorage", "TeamDriveUpdate", new StringBuilder().append("").append("TeamDriveID: ").append(aTeamDriveID).toString());
            SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "Cloud", "SBGoogleDriveDataStorage", "TElGoogleDriveDataStorage", "TeamDriveUpdate", new StringBuilder().append("").append("Fields: ").append(aFields).toString());
        }
        TElJsonObject result = null;
        // The path has no query yet, so fields is the first parameter and starts with "?".
        String url = ("https://www.googleapis.com/drive/v3/teamdrives/" + aTeamDriveID);

        if (!SBStrUtils.stringIsEmpty(aFields))
            url = (url + "?" + "fields=" + SBEncoding.urlEncode(aFields));
        else
            url = (url + "?" + "fields=" + "*");
        TElJsonObject[] resultRef = new TElJsonObject[1];
        int Result = performPatch(url, aData, false, resultRef);
        result = resultRef[0];
        if (Result != 200) {
            TElJsonObject[] errorRef = { result };
            raiseServerError(Result, errorRef);
            result = errorRef[0];
        }
        if (aTeamDrive != null) {
            try {
                aTeamDrive.load(result, true);
            } finally {
                // The reply is freed after loading into aTeamDrive even if load throws, so with a
                // target object the method returns null and the caller reads the team drive object
                // instead.
                Object[] freeRef = { result };
                SBUtils.freeAndNil(freeRef);
                result = (TElJsonObject) freeRef[0];
            }
        }
        if (SBDumper.Dumper != null && SBDumper.Dumper.getLevel().fpcOrdinal() != 0)
        {
            if (result != null)
                SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "Cloud", "SBGoogleDriveDataStorage", "TElGoogleDriveDataStorage", "TeamDriveUpdate", ("" + "Result: " + result.getText()));
        }
        return result;
    }
}
