package obnorix.Cloud;

import java.util.Date;
import org.freepascal.rtl.TObject;
import obnorix.Base.SBDateUtils;
import obnorix.Base.SBDumper;
import obnorix.Base.SBEncoding;
import obnorix.Base.SBStrUtils;
import obnorix.Base.SBStreams;
import obnorix.Base.SBUtils;
import obnorix.Base.TElJsonObject;
import obnorix.Base.TElStream;
import obnorix.Base.TSBDumperDetailLevel;

public class TElBoxDataStorage extends TElCustomDataStorage {



    @Override
    protected void dsRawWriteObject(TElStream SrcStream, long Count, byte DstObject[], TElCustomDataStorageObject StorageObject, TObject Request, TSBDataStorageProgressFunc ProgressFunc) {
        TSBDataStorageProgressFunc PF = new TSBDataStorageProgressFunc();
        String ID;
        String Name;
        String ETag;
        Date CreatedAt;
        Date ModifiedAt;
        String ParentID;
        long Offs;
        long Size;
        TElProxyStream ProxyStream;
        TElJsonObject List;
        TElJsonObject Entry;
        TElBoxDataStorageObject Obj;

        ProgressFunc.fpcDeepCopy(PF);

        // Writing to a byte-array destination is not supported here; any non-empty DstObject is
        // rejected before anything is sent.
        if ((DstObject != null ? DstObject.length : 0) != 0) throw new EElBoxDataStorageError((int)129030, "Invalid operation parameter(s)");
        // The shape of Request decides the operation. Null means overwrite the given TElBoxFile,
        // create params mean insert into ParentID, and write params mean update by ID. Any other
        // request type is rejected.
        if (Request == null) {
            if (!((StorageObject != null) && StorageObject instanceof TElBoxFile)) throw new EElBoxDataStorageError((int)129030, "Invalid operation parameter(s)");

            ID = ((TElBoxFile)StorageObject).getID();
            Name = ((TElBoxFile)StorageObject).getName();
            ETag = ((TElBoxFile)StorageObject).getETag();
            ParentID = SBStrUtils.EmptyString;
            CreatedAt = SBDateUtils.emptyDateTime();
            ModifiedAt = SBDateUtils.emptyDateTime();

        } else if (Request instanceof TElBoxCreateParams) {
            ID = SBStrUtils.EmptyString;
            Name = ((TElBoxCreateParams)Request).getName();
            ETag = SBStrUtils.EmptyString;
            ParentID = ((TElBoxCreateParams)Request).getParentID();
            CreatedAt = ((TElBoxCreateParams)Request).getCreatedAt();
            ModifiedAt = ((TElBoxCreateParams)Request).getModifiedAt();

        } else if (Request instanceof TElBoxWriteParams) {
            ID = ((TElBoxWriteParams)Request).getID();
            Name = ((TElBoxWriteParams)Request).getName();
            ETag = ((TElBoxWriteParams)Request).getETag();
            ParentID = SBStrUtils.EmptyString;
            CreatedAt = SBDateUtils.emptyDateTime();
            ModifiedAt = ((TElBoxWriteParams)Request).getModifiedAt();

        }
        else throw new EElBoxDataStorageError((int)129030, "Invalid operation parameter(s)");

        // Stream contents are dumped only at trace detail. Parameters are dumped at debug detail.
        if (SBDumper.Dumper != null && SBDumper.Dumper.getLevel().fpcOrdinal() != 0) {
            if (SrcStream != null) {
                SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlTrace, getInternalObjectID(), "Cloud", "SBBoxDataStorage", "TElBoxDataStorage", "DSRawWriteObject", "Stream:");
                SBDumper.Dumper.writeBinary(TSBDumperDetailLevel.ddlTrace, getInternalObjectID(), "Cloud", "SBBoxDataStorage", "TElBoxDataStorage", "DSRawWriteObject", SrcStream);

            }
            SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "Cloud", "SBBoxDataStorage", "TElBoxDataStorage", "DSRawWriteObject", "Count: " +  SBStrUtils.intToStr(Count));
            SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "Cloud", "SBBoxDataStorage", "TElBoxDataStorage", "DSRawWriteObject", "ID: " + ID);
            SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "Cloud", "SBBoxDataStorage", "TElBoxDataStorage", "DSRawWriteObject", "FileName: " + Name);
            SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "Cloud", "SBBoxDataStorage", "TElBoxDataStorage", "DSRawWriteObject", "ETag: " + ETag);
            SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "Cloud", "SBBoxDataStorage", "TElBoxDataStorage", "DSRawWriteObject", "ParentID: " + ParentID);
            SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "Cloud", "SBBoxDataStorage", "TElBoxDataStorage", "DSRawWriteObject", "CreatedAt: " + SBDateUtils.dateTimeToString(CreatedAt));
            SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "Cloud", "SBBoxDataStorage", "TElBoxDataStorage", "DSRawWriteObject", "ModifiedAt: " + SBDateUtils.dateTimeToString(ModifiedAt));

        }

        dsStartOperation(TSBDataStorageOperation.dsoWrite);
        Offs = SBStreams.streamPosition(SrcStream);
        // Bytes left from the current position to the end; Count caps it only when positive and
        // smaller. Example: a 1000-byte stream at position 200 gives 800, and Count 300 narrows
        // that to 300, while Count 0 or 900 keeps 800.
        Size = SBDataStorageUtils.tryGetStreamSize(SrcStream) - Offs;
        if (Count > 0 && Count < Size) Size = Count;
        // PF is a deep copy of ProgressFunc made at the start, so the proxy stream reports
        // progress through its own copy.
        ProxyStream = createProxyStream(SrcStream, Size, true, PF);
        try {
            // A non-empty ID selects an update of the existing file. An empty ID, as set by create
            // params, selects an insert under ParentID.
            if (!SBStrUtils.stringIsEmpty(ID)) {
                fileUpdate(ID, ETag, Name, ModifiedAt, ProxyStream, "sequence_id,etag,sha1,name,description,size,created_at,modified_at,trashed_at,purged_at,content_created_at,content_modified_at,created_by,modified_by,owned_by,shared_link,parent,path_collection,item_status,version_number,comment_count", (TElBoxFile)StorageObject);

            }
            else {

                List = fileInsert(ParentID, Name, CreatedAt, ModifiedAt, ProxyStream, "sequence_id,etag,sha1,name,description,size,created_at,modified_at,trashed_at,purged_at,content_created_at,content_modified_at,created_by,modified_by,owned_by,shared_link,parent,path_collection,item_status,version_number,comment_count");

                try {
                    // The insert response must list exactly one entry, and that entry must be a
                    // JSON object. Anything else is treated as an invalid server response.
                    if (List.getIntegerValue("total_count", 0L) != 1L) throw new EElBoxDataStorageError((int)129069, "Invalid server response received");
                    if (List.getArrayIfExists("entries") == null) throw new EElBoxDataStorageError((int)129069, "Invalid server response received");

                    Entry = List.getArrayIfExists("entries").getObjectIfExists(0);
                    if (Entry == null) throw new EElBoxDataStorageError((int)129069, "Invalid server response received");

                    Obj = createDataObject(Entry);
                    try {
                        Obj.load(Entry, false);
                        // Only create params carry the new object back to the caller. In that case
                        // ownership of Obj passes through FResult, so it is freed only when load
                        // fails.
                        if (Request instanceof TElBoxCreateParams) ((TElBoxCreateParams)Request).FResult = Obj;
                    }
                    catch (Throwable __Exception) {
                        // Obj is freed here only on failure, then the exception is rethrown, so a
                        // half-loaded object never reaches the caller.
                        Object[] os = {Obj};
                        SBUtils.freeAndNil(os);
                        throw __Exception;
                    }
                }
                finally {
                    // The JSON list is freed on every path, whether or not Entry was loaded
                    // successfully.
                    Object[] os = {List};
                    SBUtils.freeAndNil(os);
                }
            }
        }
        finally {
            // The proxy stream is released on every path. If fileUpdate or fileInsert throws,
            // dsFinishOperation is skipped, because it sits after this block.
            Object[] os = {ProxyStream};
            SBUtils.freeAndNil(os);
        }

        dsFinishOperation(TSBDataStorageOperation.dsoWrite);
    }

    @Override
    protected void dsReleaseObject(TElCustomDataStorageObject [] StorageObject, TObject Request) {
        // Only Box storage objects are released here. The slot receives whatever freeAndNil left
        // in the holder array, which lets the caller see the released reference.
        if (!(StorageObject[0] instanceof TElBoxDataStorageObject)) throw new EElBoxDataStorageError((int)129030, "Invalid operation parameter(s)");
        Object[] os = {StorageObject[0]};
        SBUtils.freeAndNil(os);
        StorageObject[0] = (TElCustomDataStorageObject) os[0];
    }

    @Override
    protected void dsSetSecMetadata(byte DstObject[], TElCustomDataStorageObject StorageObject, TObject Request) {
        // Security metadata is not supported by this storage, so calling this always throws.
        throw new EElBoxDataStorageError((int)129067, "This operation must not be executed");
    }

    /**
     * Builds the base files URL, or the upload host's URL when IsUpload is set, and appends
     * /FileID when FileID is given. AdditionalPath is appended verbatim, so it must supply its own
     * leading slash.
     */
    protected final String fileComposeUrl(String FileID, String AdditionalPath, String Fields,
        boolean IsUpload) {
        StringBuilder URL = new StringBuilder((int)0);

        if (SBDumper.Dumper != null && SBDumper.Dumper.getLevel().fpcOrdinal() != 0) {
            SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "Cloud", "SBBoxDataStorage", "TElBoxDataStorage", "FileComposeUrl", "FileId: " + FileID);
            SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "Cloud", "SBBoxDataStorage", "TElBoxDataStorage", "FileComposeUrl", "AdditionalPath: " + AdditionalPath);
            SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "Cloud", "SBBoxDataStorage", "TElBoxDataStorage", "FileComposeUrl", "Fields: " + Fields);
            SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "Cloud", "SBBoxDataStorage", "TElBoxDataStorage", "FileComposeUrl", "isUpload: " + SBUtils.sbBoolToStr(IsUpload));

        }

        if (!IsUpload)
            URL = new StringBuilder("https://api.box.com/2.0/files");
        else
            URL = new StringBuilder("https://upload.box.com/api/2.0/files");

        if (!SBStrUtils.stringIsEmpty(FileID)) {
            URL.append((char)47);
            URL.append(FileID);

        }

        if (!SBStrUtils.stringIsEmpty(AdditionalPath))
            URL.append(AdditionalPath);

        // A '?' is always appended, even with no fields. When fields are present they end with
        // '&', so callers can append further query parameters directly. Example: FileID "5" with
        // fields "name" gives .../files/5?fields=name&.
        URL.append((char)63);

        if (!SBStrUtils.stringIsEmpty(Fields)) {
            URL.append("fields=");
            // The field list is URL-encoded as a whole, so its commas are escaped too.
            URL.append(SBEncoding.urlEncode(Fields));
            URL.append((char)38);

        }

        Result:
        {
            String ExRes = URL.toString();
            Object[] os = {URL};
            SBUtils.freeAndNil(os);

            if (SBDumper.Dumper != null && SBDumper.Dumper.getLevel().fpcOrdinal() != 0) SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "Cloud", "SBBoxDataStorage", "TElBoxDataStorage", "FileComposeUrl", "Result: " + ExRes);
            return ExRes;

        }

    }

    protected final TElJsonObject fileCopy(String ExistingFileID, String ETag, String ParentID, String Name, String Fields
        ) {
        return objectCopy(ExistingFileID, ETag, ParentID, Name, Fields, false);
    }

    protected final void fileDelete(String FileID, String ETag) {
        TElJsonObject Response;
        String URL;
        int HTTPCode;

        if (SBDumper.Dumper != null && SBDumper.Dumper.getLevel().fpcOrdinal() != 0) {
            SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "Cloud", "SBBoxDataStorage", "TElBoxDataStorage", "FileDelete", "FileId: " + FileID);
            SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "Cloud", "SBBoxDataStorage", "TElBoxDataStorage", "FileDelete", "ETag: " + ETag);

        }

        // Deletion requires a file ID. Without one, the URL would target the whole files
        // collection.
        if (SBStrUtils.stringIsEmpty(FileID)) throw new EElBoxDataStorageError((int)129030, "Invalid operation parameter(s)");

        URL = fileComposeUrl(FileID, SBStrUtils.EmptyString, SBStrUtils.EmptyString, /* not IsUpload */ false);
        TElJsonObject[] ResponseRef = new TElJsonObject[1];
        HTTPCode = performDelete(URL, ETag, true, ResponseRef);
        Response = ResponseRef[0];
        String[] URLRef = {URL};
        SBUtils.releaseString(URLRef);
        // Only 204 counts as success. For any other code, raiseServerError receives the response
        // body for reporting.
        if (HTTPCode != 204) {
            TElJsonObject[] ErrorRef = {Response};
            raiseServerError(HTTPCode, ErrorRef);
            Response = ErrorRef[0];
        }
        // The response is freed after the status check, on the success path.
        Object[] os = {Response};
        SBUtils.freeAndNil(os);

    }

    protected final TElJsonObject fileGet(String FileID, String Version, String Fields, boolean ForceToFolder, TElBoxDataStorageObject StorageObject) {
        return objectGet(FileID, Version, Fields, false, ForceToFolder, StorageObject);
    }

    protected final TElJsonObject fileInsert(String ParentID, String Name, TElStream Stream, String Fields
        ) {
        // This overload uses empty created and modified dates.
        return fileInsert(ParentID, Name, SBDateUtils.emptyDateTime(), SBDateUtils.emptyDateTime(), Stream, Fields);
    }

}
