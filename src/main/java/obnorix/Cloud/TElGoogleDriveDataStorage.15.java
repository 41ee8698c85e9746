package obnorix.Cloud;

import obnorix.Base.SBDumper;
import obnorix.Base.SBEncoding;
import obnorix.Base.SBStrUtils;
import obnorix.Base.SBUtils;
import obnorix.Base.TElJsonEntity;
import obnorix.Base.TElJsonObject;
import obnorix.Base.TSBDumperDetailLevel;

public class TElGoogleDriveDataStorage extends TElCustomDataStorage
{
    protected final void propertySet(String fileID,  String key, TSBGoogleDrivePropertyVisibility visibility,  String value, TElGoogleDriveProperty property)
    {
        if ((SBDumper.Dumper != null) && (SBDumper.Dumper.getLevel().fpcOrdinal() != 0))
        {
            SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "Cloud", "SBGoogleDriveDataStorage", "TElGoogleDriveDataStorage", "PropertySet", ("FileID: " + fileID));
            SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "Cloud", "SBGoogleDriveDataStorage", "TElGoogleDriveDataStorage", "PropertySet", ("Key: " + key));
            SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "Cloud", "SBGoogleDriveDataStorage", "TElGoogleDriveDataStorage", "PropertySet", ("Visibility: " + SBStrUtils.intToStr(visibility.fpcOrdinal())));
            SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "Cloud", "SBGoogleDriveDataStorage", "TElGoogleDriveDataStorage", "PropertySet", ("Value: " + value));
        }

        String url = "";
        String propertyUrl = "";
        // The target is the resumable upload endpoint for the file, and only the metadata goes
        // through a PATCH there. The file ID is URL-encoded, so IDs with reserved characters stay
        // inside the path segment.
        url = ("https://www.googleapis.com/upload/drive/v3/files/" + SBEncoding.urlEncode(fileID) + "?" + "uploadType" + "=" + "resumable");
        propertyUrl = url;
        TElJsonObject meta = new TElJsonObject();
        TElJsonObject properties = new TElJsonObject();
        TElJsonObject response = null;
        try
        {
            properties.setStringValue(key, value);
            // Any visibility other than the first ordinal writes to "properties". The first
            // ordinal writes to "appProperties". The same choice has to be made again when the
            // response is read back below.
            if (visibility.fpcOrdinal() != 0)
                meta.setValue("properties", properties);
            else
                meta.setValue("appProperties", properties);
            int[] status = new int[1];
            TElJsonObject[]
            patchResponse = new TElJsonObject[1];
            // The response goes through a one-element array because performPatch hands back the
            // parsed reply by reference. Without copying the slot back, the reply would be neither
            // read nor freed.
            patchResponse[0] = response;
            status[0] = performPatch(propertyUrl, meta, false, patchResponse);
            response = patchResponse[0];
            if (status[0] != 200)
            {
                TElJsonObject[]
                errorResponse = new TElJsonObject[1];
                errorResponse[0] = response;
                // raiseServerError always throws and frees the response it is given. Anything
                // other than 200 never reaches the property load below.
                raiseServerError(status[0], errorResponse);
                response = errorResponse[0];
            }
            // Passing a null property skips the reload step. Otherwise property is refreshed from
            // the server's copy of the key, and a key missing in the reply loads as an empty
            // string.
            if (property != null)
            {
                if (visibility.fpcOrdinal() != 0)
                    properties = response.getObjectIfExists("properties");
                else
                    properties = response.getObjectIfExists("appProperties");
                // A reply that lacks the map leaves property untouched. Freeing properties in the
                // finally block still works, because it is then null.
                if (properties != null)
                    property.load(key, properties.getStringValue(key, SBStrUtils.EmptyString), visibility);
            }
        }
        finally
        {
            Object[]
            propertiesRef = new Object[1];
            propertiesRef[0] = properties;
            SBUtils.freeAndNil(propertiesRef);
            properties = ((TElJsonObject) propertiesRef[0]);
            Object[]
            metaRef = new Object[1];
            metaRef[0] = meta;
            SBUtils.freeAndNil(metaRef);
            meta = ((TElJsonObject) metaRef[0]);
            Object[]
            responseRef = new Object[1];
            responseRef[0] = response;
            SBUtils.freeAndNil(responseRef);
            response = ((TElJsonObject) responseRef[0]);
        }
    }

    // Always throws; a non-null response is freed before leaving.
    protected final void raiseServerError(int status, TElJsonObject[] response)
    {
        TElJsonEntity err = null;
        if ((SBDumper.Dumper != null) && (SBDumper.Dumper.getLevel().fpcOrdinal() != 0))
        {
            SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "Cloud", "SBGoogleDriveDataStorage", "TElGoogleDriveDataStorage", "RaiseServerError", ("HTTPCode: " + SBStrUtils.intToStr(status)));
        }
        // A missing body still throws, but with a different code (129066) than a body that has no
        // usable "error" member (129060).
        if (response[0] == null)
            throw new EElGoogleDriveDataStorageError(129066, status, "Invalid server response received");
        try
        {
            err = response[0].getValueIfExists("error");
            // Only an "error" value that is a JSON object gives the structured server error. A
            // string or any other entity under "error" falls through to the generic error.
            if ((err != null) && (err instanceof TElJsonObject))
                throw new EElGoogleDriveServerError(129072, status, (TElJsonObject) err);
            throw new EElGoogleDriveDataStorageError(129060, status, "Invalid server response received");
        }
        finally
        {
            Object[]
            responseRef = new Object[1];
            responseRef[0] = response[0];
            SBUtils.freeAndNil(responseRef);
            response[0] = ((TElJsonObject) responseRef[0]);
        }
    }

    public final void renameObject(TElGoogleDriveDataStorageObject storageObject,  String newName)
    {
        // Renaming to the current name sends no request. The comparison uses stringEquals, so its
        // case rules decide what counts as "same".
        if (!SBStrUtils.stringEquals(storageObject.getName(), newName))
        {
            TElJsonObject meta = new TElJsonObject();
            try
            {
                meta.setStringValue("name", newName);
                // The empty arguments leave content and the other parameters unset, so only the
                // name in meta is changed. storageObject is passed so that filePatch can update it
                // from the reply.
                filePatch(storageObject.FID, SBStrUtils.EmptyString, SBStrUtils.EmptyString, false, meta, SBStrUtils.EmptyString, storageObject);
            }
            finally
            {
                Object[]
                metaRef = new Object[1];
                metaRef[0] = meta;
                SBUtils.freeAndNil(metaRef);
                meta = ((TElJsonObject) metaRef[0]);
            }

        }
    }

    /**
     * The URL is the comment URL with the reply path appended. For example, replyID "r1" gives
     * ".../comments/<commentID>/replies/r1" plus any fields query, assuming commentComposeUrl lays
     * it out that way.
     */
    protected final String replyComposeUrl(String fileID,  String commentID,  String replyID,  String fields)
    {
        String result = "";
        String replyPath = "";

        if ((SBDumper.Dumper != null) && (SBDumper.Dumper.getLevel().fpcOrdinal() != 0))
        {
            SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "Cloud", "SBGoogleDriveDataStorage", "TElGoogleDriveDataStorage", "ReplyComposeUrl", ("FileID: " + fileID));
            SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "Cloud", "SBGoogleDriveDataStorage", "TElGoogleDriveDataStorage", "ReplyComposeUrl", ("CommentID: " + commentID));
            SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "Cloud", "SBGoogleDriveDataStorage", "TElGoogleDriveDataStorage", "ReplyComposeUrl", ("ReplyID: " + replyID));
            SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "Cloud", "SBGoogleDriveDataStorage", "TElGoogleDriveDataStorage", "ReplyComposeUrl", ("Fields: " + fields));
        }

        // replyID is URL-encoded so it stays a single path segment. fileID and commentID are left
        // to commentComposeUrl.
        replyPath = ("/replies/" + SBEncoding.urlEncode(replyID));
        result = commentComposeUrl(fileID, commentID, replyPath, fields);

        if ((SBDumper.Dumper != null) && (SBDumper.Dumper.getLevel().fpcOrdinal() != 0))
        {
            SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "Cloud", "SBGoogleDriveDataStorage", "TElGoogleDriveDataStorage", "ReplyComposeUrl", ("Result: " + result));
        }
        return result;
    }

    protected final void replyDelete(String fileID,  String commentID,  String replyID)
    {
        String url = "";
        int status = 0;
        TElJsonObject response = null;

        if ((SBDumper.Dumper != null) && (SBDumper.Dumper.getLevel().fpcOrdinal() != 0))
        {
            SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "Cloud", "SBGoogleDriveDataStorage", "TElGoogleDriveDataStorage", "ReplyDelete", ("FileID: " + fileID));
            SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "Cloud", "SBGoogleDriveDataStorage", "TElGoogleDriveDataStorage", "ReplyDelete", ("CommentID: " + commentID));
            SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "Cloud", "SBGoogleDriveDataStorage", "TElGoogleDriveDataStorage", "ReplyDelete", ("ReplyID: " + replyID));
        }

        url = replyComposeUrl(fileID, commentID, replyID, SBStrUtils.EmptyString);
        TElJsonObject[]
        deleteResponse = new TElJsonObject[1];
        deleteResponse[0] = response;
        // A successful delete is expected to answer 204 No Content. The true flag differs from the
        // false used for PATCH and POST, and status 200 here would be treated as an error.
        status = performDelete(url, true, deleteResponse);
        response = deleteResponse[0];
        // If the status is 204, any response object that came back is not freed in this method.
        if (status != 204)
        {
            TElJsonObject[]
            errorResponse = new TElJsonObject[1];
            errorResponse[0] = response;
            raiseServerError(status, errorResponse);
            response = errorResponse[0];
        }
        String[]
        urlRef = new String[1];
        urlRef[0] = url;
        SBUtils.releaseString(urlRef);
        url = urlRef[0];
    }

    /**
     * The caller owns the returned object and must free it. On any failure this method throws
     * instead of returning.
     */
    protected final TElJsonObject replyInsert(String fileID,  String commentID,  String comment,  String userActionString,  String fields)
    {
        TElJsonObject result = null;
        String url = "";
        TElJsonObject body = null;

        if ((SBDumper.Dumper != null) && (SBDumper.Dumper.getLevel().fpcOrdinal() != 0))
        {
            SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "Cloud", "SBGoogleDriveDataStorage", "TElGoogleDriveDataStorage", "ReplyInsert", ("FileID: " + fileID));
            SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "Cloud", "SBGoogleDriveDataStorage", "TElGoogleDriveDataStorage", "ReplyInsert", ("CommentID: " + commentID));
            SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "Cloud", "SBGoogleDriveDataStorage", "TElGoogleDriveDataStorage", "ReplyInsert", ("Content: " + comment));
            SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "Cloud", "SBGoogleDriveDataStorage", "TElGoogleDriveDataStorage", "ReplyInsert", ("Action: " + userActionString));
            SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "Cloud", "SBGoogleDriveDataStorage", "TElGoogleDriveDataStorage", "ReplyInsert", ("Fields: " + fields));
        }

        url = commentComposeUrl(fileID, commentID, "/replies", fields);
        body = new TElJsonObject();
        try
        {
            // The body is marked with the "drive#comment" kind. Content and action are added only
            // when non-empty, so an empty reply body carries just the kind.
            body.setStringValue("kind", "drive#comment");
            if (!SBStrUtils.stringIsEmpty(comment))
                body.setStringValue("content", comment);
            if (!SBStrUtils.stringIsEmpty(userActionString))
                body.setStringValue("action", userActionString);
            int status = 0;
            TElJsonObject[]
            postResponse = new TElJsonObject[1];
            postResponse[0] = result;
            status = performPost(url, body, false, postResponse);
            result = postResponse[0];
            // Replies are created with status 200. Any other code, 201 included, goes through
            // raiseServerError.
            if (status != 200)
            {
                TElJsonObject[]
                errorResponse = new TElJsonObject[1];
                errorResponse[0] = result;
                raiseServerError(status, errorResponse);
                result = errorResponse[0];
            }
        }
        finally
        {
            Object[]
            bodyRef = new Object[1];
            bodyRef[0] = body;
            SBUtils.freeAndNil(bodyRef);
            body = ((TElJsonObject) bodyRef[0]);
            String[]
            urlRef = new String[1];
            urlRef[0] = url;
            SBUtils.releaseString(urlRef);
            url = urlRef[0];
        }

        // result is checked for null because performPost may report 200 without giving back a
        // parsed body.
        if ((SBDumper.Dumper != null) && (SBDumper.Dumper.getLevel().fpcOrdinal() != 0))
            if (result != null)
            {
                SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "Cloud", "SBGoogleDriveDataStorage", "TElGoogleDriveDataStorage", "ReplyInsert", ("Result: " + result.getText()));
            }
        return result;
    }
}
