package obnorix.Cloud;

import org.freepascal.rtl.system;
import obnorix.Base.SBDumper;
import obnorix.Base.SBEncoding;
import obnorix.Base.SBStrUtils;
import obnorix.Base.SBUtils;
import obnorix.Base.TElDumper;
import obnorix.Base.TElJsonObject;
import obnorix.Base.TSBDumperDetailLevel;

/**
 * Comment operations for Box storage. Each one builds the endpoint URL, runs one HTTP request and
 * checks for a single success status. It then either returns the parsed JSON, which the caller
 * then owns, or loads it into a supplied comment object.
 */
public class TElBoxDataStorage extends TElCustomDataStorage {
    protected final String commentComposeUrl(String commentId, String fields)
    {
        String result = "";
        // The debug output includes message text and ids. It is written only when a dumper exists
        // and its level is not the lowest ordinal.
        if ((SBDumper.Dumper != null) && SBDumper.Dumper.getLevel().fpcOrdinal() != 0)
        {
            SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "Cloud", "SBBoxDataStorage", "TElBoxDataStorage", "CommentComposeUrl", "CommentId: " + commentId);
            SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "Cloud", "SBBoxDataStorage", "TElBoxDataStorage", "CommentComposeUrl", "Fields: " + fields);
        }

        StringBuilder buf = new StringBuilder();

        buf.append("https://api.box.com/2.0/comments");
        // An empty id gives the collection URL ".../comments", which is the target for creating a
        // comment. A non-empty id addresses one comment.
        if (!SBStrUtils.stringIsEmpty(commentId))
        {
            buf.append('/');
            buf.append(commentId);
        }

        // The '?' is always added, even when no fields are given. With fields the query ends in a
        // trailing '&', for example ".../comments/42?fields=type%2Cid&". Code that appends more
        // parameters can add "name=value" straight after.
        buf.append('?');
        if (!SBStrUtils.stringIsEmpty(fields))
        {
            buf.append("fields=");
            // The field list is URL-encoded as a whole, so the commas between field names are
            // encoded too and the list stays one query value.
            buf.append(SBEncoding.urlEncode(fields));
            buf.append('&');
        }

        result = buf.toString();
        SBUtils.freeAndNil(new Object[] {buf});

        if ((SBDumper.Dumper != null) && SBDumper.Dumper.getLevel().fpcOrdinal() != 0)
            SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "Cloud", "SBBoxDataStorage", "TElBoxDataStorage", "CommentComposeUrl", "Result: " + result);


        return result;
    }

    protected final TElJsonObject commentAdd(String ownerId, String message, boolean isReply)
    {
        TElJsonObject result = null;
        if (SBDumper.Dumper != null && SBDumper.Dumper.getLevel().fpcOrdinal() != 0)
        {
            SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "Cloud", "SBBoxDataStorage", "TElBoxDataStorage", "CommentAdd", ("OwnerId: " + ownerId));
            SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "Cloud", "SBBoxDataStorage", "TElBoxDataStorage", "CommentAdd", ("Message: " + message));
            SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "Cloud", "SBBoxDataStorage", "TElBoxDataStorage", "CommentAdd", ("Reply: " + SBUtils.sbBoolToStr(isReply)));
        }

        // Creation posts to the collection URL with no id. The fixed field list asks for the reply
        // flag and the timestamps of the new comment.
        String url = commentComposeUrl(SBStrUtils.EmptyString, "type,id,is_reply_comment,message,created_by,created_at,modified_at,tagged_message");

        int rc;
        TElJsonObject content = new TElJsonObject();
        try
        {
            TElJsonObject item = new TElJsonObject();
            content.setValue("item", item);

            item.setStringValue("id", ownerId);
            // A top-level comment is attached to a file. A reply points at an existing comment, so
            // the same ownerId is read as a comment id in that case.
            if (!isReply)
                item.setStringValue("type", "file");
            else
                item.setStringValue("type", "comment");

            content.setStringValue("message", message);

            TElJsonObject[] rcRet = new TElJsonObject[1];
            rc = performPost(url, SBStrUtils.EmptyString, content, false, rcRet);
            result = rcRet[0];

            // Creation succeeds only on 201. Any other status goes to raiseServerError together
            // with the parsed body, which is passed through a one-element array so the method can
            // replace or release it.
            if (rc != 201)
            {
                TElJsonObject[] resultSynchArr = new TElJsonObject[1];
                resultSynchArr[0] = result;
                raiseServerError(rc, resultSynchArr);
                result = resultSynchArr[0];
            }
        }
        finally
        {
            // The request body belongs to this method and is freed in every case, including when
            // performPost or raiseServerError throws.
            SBUtils.freeAndNil(new Object[] {content});
            url = "";
        }

        if ((SBDumper.Dumper != null) && SBDumper.Dumper.getLevel().fpcOrdinal() != 0)
        {
            if (result != null)
                SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "Cloud", "SBBoxDataStorage", "TElBoxDataStorage", "CommentAdd", ("Result: " + result.getText()));
        }

        return result;
    }

    protected final void commentDelete(String commentId, String etag)
    {
        if ((SBDumper.Dumper != null) && SBDumper.Dumper.getLevel().fpcOrdinal() != 0)
        {
            SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "Cloud", "SBBoxDataStorage", "TElBoxDataStorage", "CommentDelete", "CommentId: " + commentId);
            SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "Cloud", "SBBoxDataStorage", "TElBoxDataStorage", "CommentDelete", "ETag: " + etag);
        }

        String url = commentComposeUrl(commentId, SBStrUtils.EmptyString);

        TElJsonObject[] rcRet = new TElJsonObject[1];

        // The etag is passed along with the delete, so the server can refuse it if the comment has
        // changed since the etag was read.
        int rc = performDelete(url, etag, true, rcRet);
        TElJsonObject rcParseResult = rcRet[0];

        // Delete succeeds only on 204, which carries no content. Whatever body was parsed is freed
        // at the end, so nothing is returned.
        if (rc != 204)
        {
            TElJsonObject[] resultSynchArr = new TElJsonObject[1];
            resultSynchArr[0] = rcParseResult;
            raiseServerError(rc, resultSynchArr);
            rcParseResult = resultSynchArr[0];
        }
        url = "";
        SBUtils.freeAndNil(new Object[] {rcParseResult});
    }

    protected final TElJsonObject commentGet(String commentId, String etag, String fields, TElBoxComment obj)
    {
        TElJsonObject result = null;
        if ((SBDumper.Dumper != null) && SBDumper.Dumper.getLevel().fpcOrdinal() != 0)
        {
            SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "Cloud", "SBBoxDataStorage", "TElBoxDataStorage", "CommentGet", ("CommentId: " + commentId));
            SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "Cloud", "SBBoxDataStorage", "TElBoxDataStorage", "CommentGet", ("ETag: " + etag));
            SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "Cloud", "SBBoxDataStorage", "TElBoxDataStorage", "CommentGet", ("Fields: " + fields));

            if (obj == null)
                SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "Cloud", "SBBoxDataStorage", "TElBoxDataStorage", "CommentGet", "Obj: NULL");
            else
                SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "Cloud", "SBBoxDataStorage", "TElBoxDataStorage", "CommentGet", ("Obj ID: " + obj.getID()));
        }

        String url = commentComposeUrl(commentId, fields);

        int rc;
        TElJsonObject[] rcRet = new TElJsonObject[1];
        // A plain GET with no etag. The etag parameter is logged but not sent with the request.
        rc = performGet(url, SBStrUtils.EmptyString, false, rcRet);
        result = rcRet[0];

        // Only 200 counts as success; any other status is handed to raiseServerError.
        if (rc != 200)
        {
            TElJsonObject[] resultSynchArr = new TElJsonObject[1];
            resultSynchArr[0] = result;
            raiseServerError(rc, resultSynchArr);
            result = resultSynchArr[0];
        }
        url = "";

        // When a target object is given, the response is loaded into it and released
        if (obj != null)
        {
            try
            {
                // Loading and releasing happen inside try/finally, so the response is freed even
                // when load throws. Callers that pass an object should not expect the JSON back;
                // the result is whatever freeAndNil leaves in the reference.
                obj.load(result, true);
            }
            finally
            {
                Object[] resultRef = {result};
                SBUtils.freeAndNil(resultRef);
                result = (TElJsonObject) resultRef[0];
            }

        }

        if ((SBDumper.Dumper != null) && SBDumper.Dumper.getLevel().fpcOrdinal() != 0)
        {
            if (result != null)
                SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "Cloud", "SBBoxDataStorage", "TElBoxDataStorage", "CommentGet", ("Result: " + result.getText()));
        }

        return result;
    }

    protected final TElJsonObject commentList(String fileId, String fields)
    {
        TElJsonObject result = null;
        if ((SBDumper.Dumper != null) && SBDumper.Dumper.getLevel().fpcOrdinal() != 0)
        {
            SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "Cloud", "SBBoxDataStorage", "TElBoxDataStorage", "CommentList", ("FileId: " + fileId));
            SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "Cloud", "SBBoxDataStorage", "TElBoxDataStorage", "CommentList", ("Fields: " + fields));
        }

        // Comments are listed through the file's own sub-resource rather than the comments
        // collection, so the URL is built by fileComposeUrl.
        String url = fileComposeUrl(fileId, "/comments", fields, false);

        int rc;
        TElJsonObject[] rcRet = new TElJsonObject[1];
        rc = performGet(url, SBStrUtils.EmptyString, false, rcRet);
        result = rcRet[0];

        if (rc != 200)
        {
            TElJsonObject[] resultSynchArr = new TElJsonObject[1];
            resultSynchArr[0] = result;
            raiseServerError(rc, resultSynchArr);
            result = resultSynchArr[0];
        }
        url = "";

        if ((SBDumper.Dumper != null) && SBDumper.Dumper.getLevel().fpcOrdinal() != 0)
        {
            if (result != null)
                SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "Cloud", "SBBoxDataStorage", "TElBoxDataStorage", "CommentList", ("Result: " + result.getText()));
        }

        return result;
    }

    /**
     * Convenience overload that requests the server's default field set.
     */
    protected final TElJsonObject commentList(String fileId)
    {
        return commentList(fileId, SBStrUtils.EmptyString);
    }

    protected final TElJsonObject commentUpdate(String commentId, String etag, String fields, String text,
            TElBoxComment obj)
    {
        TElJsonObject result = null;
        if ((SBDumper.Dumper != null) && SBDumper.Dumper.getLevel().fpcOrdinal() != 0)
        {
            SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "Cloud", "SBBoxDataStorage", "TElBoxDataStorage", "CommentUpdate", ("CommendId: " + commentId));
            SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "Cloud", "SBBoxDataStorage", "TElBoxDataStorage", "CommentUpdate", ("ETag: " + etag));
            SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "Cloud", "SBBoxDataStorage", "TElBoxDataStorage", "CommentUpdate", ("Fields: " + fields));
            SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "Cloud", "SBBoxDataStorage", "TElBoxDataStorage", "CommentUpdate", ("Text: " + text));

            if (obj == null)
                SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "Cloud", "SBBoxDataStorage", "TElBoxDataStorage", "CommentUpdate", "Obj: NULL");
            else
                SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "Cloud", "SBBoxDataStorage", "TElBoxDataStorage", "CommentUpdate", ("Obj ID: " + obj.getID()));
        }

        String url = commentComposeUrl(commentId, fields);
        TElJsonObject content = new TElJsonObject();
        int rc;
        try
        {
            content.setStringValue("message", text);

            TElJsonObject[] rcRet = new TElJsonObject[1];
            // The etag goes with the PUT, so the update can be rejected if the comment has changed
            // on the server. Only the message text is sent.
            rc = performPut(url, etag, content, false, rcRet);
            result = rcRet[0];

            // A successful update returns 200; any other code goes to raiseServerError.
            if (rc != 200)
            {
                TElJsonObject[] resultSynchArr = new TElJsonObject[1];
                resultSynchArr[0] = result;
                raiseServerError(rc, resultSynchArr);
                result = resultSynchArr[0];
            }
        }
        finally
        {
            // The request body is freed whether or not the PUT succeeds.
            SBUtils.freeAndNil(new Object[] {content});
            url = "";
        }

        // When a target object is given, the response is loaded into it and released
        if (obj != null)
        {
            try
            {
                // As in commentGet, a supplied object takes the response and the JSON is released
                // in the finally block, so no response object is handed back to the caller.
                obj.load(result, true);
            }
            finally
            {
                Object[] resultRef = {result};
                SBUtils.freeAndNil(resultRef);
                result = (TElJsonObject) resultRef[0];
            }

        }

        if ((SBDumper.Dumper != null) && SBDumper.Dumper.getLevel().fpcOrdinal() != 0)
        {
            if (result != null)
                SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "Cloud", "SBBoxDataStorage", "TElBoxDataStorage", "CommentUpdate", ("Result: " + result.getText()));
        }

        return result;
    }

}
