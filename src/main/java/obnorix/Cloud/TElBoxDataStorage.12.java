package obnorix.Cloud;
import obnorix.Base.SBBaseClasses;
import obnorix.Base.SBDumper;
import obnorix.Base.SBStrUtils;
import obnorix.Base.SBStreams;
import obnorix.Base.SBUtils;
import obnorix.Base.TElJsonEntity;
import obnorix.Base.TElJsonObject;
import obnorix.Base.TElMemoryStream;
import obnorix.Base.TSBDumperDetailLevel;

public class TElBoxDataStorage extends obnorix.Cloud.TElCustomDataStorage {

    protected TElMemoryStream FHttpOutput;

    /**
     * Fetches one file or folder, from the trash when trashed is true. If obj is given, the
     * response is loaded into it, then released, and null is returned. Otherwise the caller owns
     * the returned object.
     */
    protected final TElJsonObject objectGet(String objectId, String eTag, String fields, 
                                            boolean objectIsFolder, boolean trashed, obnorix.Cloud.TElBoxDataStorageObject obj){
        TElJsonObject[] response = new TElJsonObject[1];
        // Logging runs only when a dumper is installed and its level is not the first level, so
        // these strings are never built otherwise.
        if (SBDumper.Dumper != null && SBDumper.Dumper.getLevel().fpcOrdinal() != 0) {
            SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "Cloud", "SBBoxDataStorage", 
                               "TElBoxDataStorage", "ObjectGet", "ObjectId: " + objectId);
            SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "Cloud", "SBBoxDataStorage", 
                               "TElBoxDataStorage", "ObjectGet", "ETag: " + eTag);
            SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "Cloud", "SBBoxDataStorage", 
                               "TElBoxDataStorage", "ObjectGet", "Fields: " + fields);
            SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "Cloud", "SBBoxDataStorage", 
                               "TElBoxDataStorage", "ObjectGet", "ObjectIsFolder: " + 
                               SBUtils.sbBoolToStr(objectIsFolder));
            SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "Cloud", "SBBoxDataStorage", 
                               "TElBoxDataStorage", "ObjectGet", "Trashed: " + 
                               SBUtils.sbBoolToStr(trashed));
            if (obj == null)
                SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "Cloud", "SBBoxDataStorage", 
                                   "TElBoxDataStorage", "ObjectGet", "Obj: NULL");
        }
        // An empty path suffix addresses the live item, and "/trash" addresses its trashed copy.
        String trashPath = trashed ? "/trash" : SBStrUtils.EmptyString;
        String url = objectIsFolder ?  folderComposeUrl(objectId, trashPath, fields)
             : fileComposeUrl(objectId, trashPath, fields, false);
        // A non-200 status raises a server error, so a null response is only possible on status
        // 200.
        int respCode = performGet(url, eTag, false, response);
        if (respCode != 200 /* HTTP 200 */)
            raiseServerError(respCode, response);
        if (SBDumper.Dumper != null && SBDumper.Dumper.getLevel().fpcOrdinal() != 0 && response[0] != null)
            SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "Cloud", "SBBoxDataStorage", 
                               "TElBoxDataStorage", "ObjectGet", "Result: " + 
                               response[0].getText());
        // once loaded into obj, the raw response is released and null is returned
        if (obj != null) {
            try{
                // A non-empty fields list tells load that the response may hold only the requested
                // fields.
                obj.load(response[0], !SBStrUtils.stringIsEmpty(fields));
            }finally{
                // The finally block frees the response even when load throws, so a failed load
                // never leaks the response.
                Object[] os = {response[0]};
                SBUtils.freeAndNil(os);
                response[0] = (TElJsonObject) os[0];
            }
        }
        return response[0];
    }

    /**
     * Permanently removes an item that is already in the trash. The DELETE is sent to the item's
     * "/trash" URL, and only status 204 counts as success.
     */
    protected final void objectPurge(String objectId, String eTag, boolean objectIsFolder){
        String url;
        TElJsonObject[] response = new TElJsonObject[1];
        int respCode;
        if (SBDumper.Dumper != null && SBDumper.Dumper.getLevel().fpcOrdinal() != 0) {
            SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "Cloud", "SBBoxDataStorage", 
                               "TElBoxDataStorage", "ObjectPurge", "ObjectId: " + objectId);
            SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "Cloud", "SBBoxDataStorage", 
                               "TElBoxDataStorage", "ObjectPurge", "ETag: " + eTag);
            SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "Cloud", "SBBoxDataStorage", 
                               "TElBoxDataStorage", "ObjectPurge", "ObjectIsFolder: " + 
                               SBUtils.sbBoolToStr(objectIsFolder));
        }
        // The field list is empty because a purge returns no body worth reading.
        url = objectIsFolder ? folderComposeUrl(objectId, "/trash", SBStrUtils.EmptyString)
             : fileComposeUrl(objectId, "/trash", SBStrUtils.EmptyString, false);
        respCode = performDelete(url, eTag, true, response);
        if (respCode != 204 /* HTTP 204 */)
            raiseServerError(respCode, response);
        // Any response body is released here because nothing is returned to the caller.
        Object[] os = {response[0]};
        SBUtils.freeAndNil(os);
        response[0] = (TElJsonObject) os[0];
    }

    /**
     * Restores a trashed item with a POST to its plain URL, optionally under a new parent or name.
     * Unlike objectGet and objectUpdate, the response is returned even after it is loaded into
     * obj, so the caller always owns it.
     */
    protected final TElJsonObject objectRestore(String objectId, String newParentId, String newName, 
                                                boolean objectIsFolder, obnorix.Cloud.TElBoxDataStorageObject obj){
        String url;
        TElJsonObject request;
        TElJsonObject[] response = new TElJsonObject[1];
        int respCode;
        if (SBDumper.Dumper != null && SBDumper.Dumper.getLevel().fpcOrdinal() != 0) {
            SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "Cloud", "SBBoxDataStorage", 
                               "TElBoxDataStorage", "ObjectRestore", "ObjectId: " + 
                               objectId);
            SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "Cloud", "SBBoxDataStorage", 
                               "TElBoxDataStorage", "ObjectRestore", "NewParentId: " + 
                               newParentId);
            SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "Cloud", "SBBoxDataStorage", 
                               "TElBoxDataStorage", "ObjectRestore", "NewName: " + 
                               newName);
            SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "Cloud", "SBBoxDataStorage", 
                               "TElBoxDataStorage", "ObjectRestore", "ObjectIsFolder: " + 
                               SBUtils.sbBoolToStr(objectIsFolder));
            if (obj == null)
                SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "Cloud", "SBBoxDataStorage", 
                                   "TElBoxDataStorage", "ObjectRestore", "Obj: NULL");
        }
        // The full field list is requested so that load can fill every property of obj from this
        // one reply.
        url = objectIsFolder ? folderComposeUrl(objectId, SBStrUtils.EmptyString, 
                                                "sequence_id,etag,name,created_at,modified_at,description,size,created_by,modified_by,trashed_at,purged_at,content_created_at,content_modified_at,owned_by,shared_link,folder_upload_email,parent,path_collection,item_status,sync_state,has_collaborations")
             : fileComposeUrl(objectId, SBStrUtils.EmptyString, 
                              "sequence_id,etag,name,created_at,modified_at,description,size,created_by,modified_by,trashed_at,purged_at,content_created_at,content_modified_at,owned_by,shared_link,folder_upload_email,parent,path_collection,item_status,sync_state,has_collaborations", 
                              false);
        // A body is sent only when there is a new name or parent to set. With both empty, request
        // stays null and the item is restored in place.
        if ((!SBStrUtils.stringIsEmpty(newParentId)) || (!SBStrUtils.stringIsEmpty(newName))) {
            request = new TElJsonObject();
            if (!SBStrUtils.stringIsEmpty(newName))
                request.setStringValue("name", newName);
            if (!SBStrUtils.stringIsEmpty(newParentId)) {
                // The parent is sent as a nested object holding only its id, for example
                // {"name":"a.txt","parent":{"id":"42"}}.
                request.setValue("parent", new TElJsonObject());
                ((TElJsonObject) request.getValue("parent")).setStringValue("id", newParentId);
            }
        }
        else 
            request = null;
        // The finally block frees the request whether or not the POST throws, so the request is
        // never leaked.
        try{
            respCode = performPost(url, SBStrUtils.EmptyString, request, false, response);
        }finally{
            SBUtils.releaseString(new String[]{url});
            Object[] os = {request};
            SBUtils.freeAndNil(os);
        }
        // Restore reports success with 201, not 200.
        if (respCode != 201 /* HTTP 201 */)
            raiseServerError(respCode, response);
        if (SBDumper.Dumper != null && SBDumper.Dumper.getLevel().fpcOrdinal() != 0 && response[0] != null)
            SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "Cloud", "SBBoxDataStorage", 
                               "TElBoxDataStorage", "ObjectRestore", "Result: " + 
                               response[0].getText());
        // the response is released only if loading it fails
        if (obj != null) {
            // The response is freed here only on failure, because on success it is handed back to
            // the caller.
            try{
                obj.load(response[0], true);
            }catch(Throwable e){
                Object[] os = {response[0]};
                SBUtils.freeAndNil(os);
                throw e;
            }
        }
        return response[0];
    }

    /**
     * Changes an item's properties with a PUT of data. The eTag is passed so the server can reject
     * the change if the item has changed since. Ownership of the response follows objectGet: it is
     * released and null returned when obj is given.
     */
    protected final TElJsonObject objectUpdate(String objectId, String eTag, String fields, boolean itemIsFolder, 
                                               TElJsonObject data, obnorix.Cloud.TElBoxDataStorageObject obj){
        String url;
        TElJsonObject[] response = new TElJsonObject[1];
        int respCode;
        if (SBDumper.Dumper != null && SBDumper.Dumper.getLevel().fpcOrdinal() != 0) {
            SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "Cloud", "SBBoxDataStorage", 
                               "TElBoxDataStorage", "ObjectUpdate", "ObjectId: " + 
                               objectId);
            SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "Cloud", "SBBoxDataStorage", 
                               "TElBoxDataStorage", "ObjectUpdate", "ETag: " + eTag);
            SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "Cloud", "SBBoxDataStorage", 
                               "TElBoxDataStorage", "ObjectUpdate", "Fields: " + 
                               fields);
            SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "Cloud", "SBBoxDataStorage", 
                               "TElBoxDataStorage", "ObjectUpdate", "ObjectIsFolder: " + 
                               SBUtils.sbBoolToStr(itemIsFolder));
            if (data != null)
                SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "Cloud", "SBBoxDataStorage", 
                                   "TElBoxDataStorage", "ObjectUpdate", "Data: " + 
                                   data.getText());
            if (obj == null)
                SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "Cloud", "SBBoxDataStorage", 
                                   "TElBoxDataStorage", "ObjectUpdate", "Obj: NULL");
        }
        url = itemIsFolder ? folderComposeUrl(objectId, SBStrUtils.EmptyString, fields)
             : fileComposeUrl(objectId, SBStrUtils.EmptyString, fields, false);
        // The caller keeps ownership of data; it is not freed here.
        respCode = performPut(url, eTag, data, false, response);
        if (respCode != 200 /* HTTP 200 */)
            raiseServerError(respCode, response);
        SBUtils.releaseString(new String[]{url});
        if (SBDumper.Dumper != null && SBDumper.Dumper.getLevel().fpcOrdinal() != 0 && response[0] != null)
            SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "Cloud", "SBBoxDataStorage", 
                               "TElBoxDataStorage", "ObjectUpdate", "Result: " + 
                               response[0].getText());
        // once loaded into obj, the raw response is released and null is returned
        if (obj != null) {
            try{
                obj.load(response[0], true);
            }finally{
                Object[] os = {response[0]};
                SBUtils.freeAndNil(os);
                response[0] = (TElJsonObject) os[0];
            }
        }
        return response[0];
    }

    /**
     * Turns the buffered HTTP body into a JSON object. It throws error 129069 if the body is
     * empty, is not JSON, or is JSON but not an object.
     */
    protected final TElJsonObject parseServerResponse(){
        TElJsonEntity entity;
        byte[] buf;
        // The empty check comes first so that a zero-length body gets its own message instead of a
        // parse failure.
        if (SBStreams.streamSize(FHttpOutput) == 0L)
            throw new EElBoxDataStorageError(129069, "Empty server response received");
        // The whole body is read into memory at once.
        buf = new byte[(int) SBStreams.streamSize(FHttpOutput)];
        try{
            FHttpOutput.setPosition(0L);
            byte[][] bufRef = {buf};
            SBStreams.streamRead(FHttpOutput, bufRef, 0, buf.length);
            buf = bufRef[0];
            // The stream is cleared right after it is copied, so the next request starts with an
            // empty output buffer.
            SBStreams.streamClear(FHttpOutput);
            try{
                entity = TElJsonEntity.read(buf);
            }catch(Exception er){
                // The default handler decides whether the original exception is rethrown
                // unchanged. Otherwise the parse message is wrapped in a storage error.
                if (SBBaseClasses.defaultExceptionHandler(er, getInternalObjectID()))
                    throw er;
                throw new EElBoxDataStorageError(129069, "Invalid server response received\r\n" + 
                                                      er.getMessage());
            }
        }finally{
            // The byte copy is released whether or not parsing succeeds.
            SBUtils.releaseArray(new byte[][]{buf});
        }
        // A valid JSON value that is not an object, such as an array, is freed before the error is
        // thrown, so it does not leak.
        if ((entity == null) || (!(entity instanceof TElJsonObject))) {
            Object[] os = {entity};
            SBUtils.freeAndNil(os);
            throw new EElBoxDataStorageError(129069, "Invalid server response received");
        }
        return (TElJsonObject) entity;
    }

}
