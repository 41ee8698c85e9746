package obnorix.Cloud;
import org.freepascal.rtl.TObject;
import obnorix.Base.SBBaseClasses;
import obnorix.Base.SBDumper;
import obnorix.Base.SBStrUtils;
import obnorix.Base.SBUtils;
import obnorix.Base.TElJsonArray;
import obnorix.Base.TElJsonObject;
import obnorix.Base.TSBDumperDetailLevel;

public class TElBoxDataStorage extends TElCustomDataStorage 
{
    /**
     * Acquires data storage object.
     * <p>
     * This method acquires data storage object by certain criteria passed in Params argument.
     * If Params is null, default criteria are used; otherwise it must be of the TElBoxAcquireParams type.
     *
     * @param Params operation argument of TElBoxAcquireParams type
     * @return the acquired data storage object
     */
    @Override
    protected TElCustomDataStorageObject dsAcquireObject(TObject Params)
    {
        TElBoxDataStorageObject result = null;
        // ID "0" is the default target when no parameters are supplied, and the default request is
        // a non-trashed folder.
        String ID = "0";
        TElBoxAcquireParams AcquireParams = null;
        // Default fields requested when Params is null; with Params, its own Fields value replaces
        // this list entirely.
        String Fields = "sequence_id,etag,name,created_at,modified_at,description,size,created_by,modified_by,trashed_at,purged_at,content_created_at,content_modified_at,owned_by,shared_link,folder_upload_email,parent,path_collection,item_status,sync_state,has_collaborations";
        boolean Trashed = false;
        String ETag = SBStrUtils.EmptyString;
        boolean Folder = true;
        if (Params != null)
        {
            // Any Params that is not a TElBoxAcquireParams is rejected before any request is made.
            if (!(Params instanceof TElBoxAcquireParams)) 
            {
                throw new EElBoxDataStorageError(129030, "Invalid operation parameter(s)");
            }
            AcquireParams = (TElBoxAcquireParams)Params;
            ID = AcquireParams.getID();
            ETag = AcquireParams.getETag();
            Fields = AcquireParams.getFields();
            Folder = AcquireParams.getFolder();
            Trashed = AcquireParams.getTrashed();
            // a folder without an ID falls back to ID "0"
            if ((Folder && SBStrUtils.stringIsEmpty(ID))) 
            {
                ID = "0";
            }
        }
        // Debug output is written only when a dumper is installed with a non-zero level.
        if (SBDumper.Dumper != null && SBDumper.Dumper.getLevel().fpcOrdinal() != 0) 
        {
            SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, this.getInternalObjectID(), "Cloud", "SBBoxDataStorage", "TElBoxDataStorage", "DSAcquireObject", "ID: " + ID);
            SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, this.getInternalObjectID(), "Cloud", "SBBoxDataStorage", "TElBoxDataStorage", "DSAcquireObject", "ETag: " + ETag);
            SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, this.getInternalObjectID(), "Cloud", "SBBoxDataStorage", "TElBoxDataStorage", "DSAcquireObject", "Fields: " + Fields);
            SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, this.getInternalObjectID(), "Cloud", "SBBoxDataStorage", "TElBoxDataStorage", "DSAcquireObject", "Folder: " + SBUtils.sbBoolToStr(Folder));
            SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, this.getInternalObjectID(), "Cloud", "SBBoxDataStorage", "TElBoxDataStorage", "DSAcquireObject", "Trashed: " + SBUtils.sbBoolToStr(Trashed));
        }
        dsStartOperation(TSBDataStorageOperation.dsoReadInfo);
        // The ETag and Trashed flag are passed straight to the file or folder request; a
        // non-folder request uses ID as given, even when empty.
        TElJsonObject obj = !Folder ? fileGet(ID, ETag, Fields, Trashed, null) : folderGet(ID, ETag, Fields, Trashed, null);
        try
        {
            result = createDataObject(obj);
            // A response that no data object can be built from is treated as an invalid server
            // response.
            if (result == null) 
            {
                throw new EElBoxDataStorageError(129069, "Invalid server response received");
            }
            // If loading fails, the new object is freed before the error is rethrown, so the
            // caller never receives a half-loaded object.
            try
            {
            result.load(obj, false);
            }
            catch(Throwable ee)
            {
                SBUtils.freeAndNil(new Object[]{result});
                throw ee;
            }
        }
        finally
        {
            SBUtils.freeAndNil(new Object[]{obj});
        }
        // dsFinishOperation runs only on success; any exception above skips it.
        dsFinishOperation(TSBDataStorageOperation.dsoReadInfo);
        // The result is logged only after the operation has finished and the result is known to be
        // non-null.
        if (SBDumper.Dumper != null && SBDumper.Dumper.getLevel().fpcOrdinal() != 0 && result != null) 
        {
            SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, this.getInternalObjectID(), "Cloud", "SBBoxDataStorage", "TElBoxDataStorage", "DSAcquireObject", "Result Name: " + result.getName());
            SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, this.getInternalObjectID(), "Cloud", "SBBoxDataStorage", "TElBoxDataStorage", "DSAcquireObject", "Result Secured: " + SBUtils.sbBoolToStr(result.getSecured()));
            SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, this.getInternalObjectID(), "Cloud", "SBBoxDataStorage", "TElBoxDataStorage", "DSAcquireObject", "Result RawSize: " + SBStrUtils.intToStr(result.getRawSize()));
        }
        return result;
    }

    /**
     * Deletes an existing data storage object from the data storage.
     * <p>
     * This method deletes data storage object specified by the Obj argument from the data storage.
     *
     * @param Obj instance of the storage object to delete
     * @param Params optional Boolean flag passed on when a folder is deleted
     */
    @Override
    protected void dsDeleteObject(TElCustomDataStorageObject[] Obj, TObject Params)
    {
        // Deleting a null object does nothing and starts no operation.
        if (Obj[0] == null) 
        {
            return;
        }
        if (!(Obj[0] instanceof TElBoxDataStorageObject)) 
        {
            throw new EElBoxDataStorageError(129030, "Invalid operation parameter(s)");
        }
        // Params, when given, is read as a Boolean recursion flag; it is used only for folders,
        // and anything other than a Boolean fails the cast.
        boolean recursive = Params != null ? ((Boolean)(Object)Params): false;
        dsStartOperation(TSBDataStorageOperation.dsoDelete);
        // Anything that is not a TElBoxFolder is cast to TElBoxFile, so a different
        // TElBoxDataStorageObject subclass would fail here.
        if (!(Obj[0] instanceof TElBoxFolder)) 
        {
            fileDelete(((TElBoxFile)Obj[0]).getID(), ((TElBoxFile)Obj[0]).getETag());
        }
        else 
        {
            folderDelete(((TElBoxFolder)Obj[0]).getID(), ((TElBoxFolder)Obj[0]).getETag(), recursive);
        }
        // dsFinishOperation is reached only when the remote delete returns normally.
        dsFinishOperation(TSBDataStorageOperation.dsoDelete);
        // The base deletion takes an array slot and may replace the reference, so the result is
        // copied back into the caller's array.
        TElCustomDataStorageObject[] o = {Obj[0]};
        super.dsDeleteObject(o, Params);
        Obj[0] = o[0];
    }

    /**
     * Returns cryptographic metadata for an object.
     * <p>
     * This operation is not supported by this storage and always throws.
     */
    @Override
    protected boolean dsGetSecMetadata(TElCustomDataStorageObject Obj, TObject Params, byte[][] Metadata)
    {
        // Secure metadata retrieval always throws for this storage, whatever the arguments.
        throw new EElBoxDataStorageError(129067, "This operation must not be executed");
    }

    /**
     * Checks if a feature is supported by the storage.
     * <p>
     * This method checks if the feature specified by the Feature argument is supported by the data storage.
     *
     * @param Feature feature to check
     * @return true if the specified feature is supported by the data storage, otherwise false
     */
    @Override
    protected boolean dsIsFeatureSupported(TSBDSDataStorageFeature Feature)
    {
        // The result depends only on the feature's ordinal, so reordering TSBDSDataStorageFeature
        // changes which features are reported as supported.
        int ordinal = Feature.fpcOrdinal();
        // supported features have ordinals 0..1 and 4..7
        boolean result = (ordinal >= 0 && ordinal <= 1) || (ordinal >= 4 && ordinal <= 7);
        return result;
    }

    /**
     * Lists the data storage objects accordingly to the specified criteria.
     * <p>
     * This method returns a list of objects of the data storage that meet the criteria specified by the Params argument.
     *
     * @param Params operation argument of the <code>TElBoxListParams</code> type
     * @param Objs list of the type <code>TElDataStorageObjectList</code> that will hold the objects meeting the criteria
     */
    @Override
    protected void dsList(TObject Params, TElDataStorageObjectList Objs)
    {
        int Count = 0;
        TElBoxDataStorageObject o = null;
        TElJsonObject obj;
        String ID = "0";
        int Limit = 0;
        TElBoxListParams ListParams = null;
        // Default fields for listing; a TElBoxListParams replaces this list, the folder ID, the
        // offset and the limit.
        String Fields = "sequence_id,etag,sha1,name,description,size,created_at,modified_at,trashed_at,purged_at,content_created_at,content_modified_at,created_by,modified_by,owned_by,shared_link,parent,item_status,folder_upload_email,version_number,comment_count,sync_state,has_collaborations";
        int Offset = 0;
        if (Params != null)
        {
            // Any Params that is not a TElBoxListParams is rejected before the first page is
            // requested.
            if (!(Params instanceof TElBoxListParams)) 
            {
                throw new EElBoxDataStorageError(129030, "Invalid operation parameter(s)");
            }
            ListParams = (TElBoxListParams)Params;
            ID = ListParams.getID();
            Fields = ListParams.getFields();
            Offset = ListParams.getOffset();
            Limit = ListParams.getLimit();
        }
        if (SBDumper.Dumper != null && SBDumper.Dumper.getLevel().fpcOrdinal() != 0) 
        {
            SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, this.getInternalObjectID(), "Cloud", "SBBoxDataStorage", "TElBoxDataStorage", "DSList", "Id: " + ID);
            SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, this.getInternalObjectID(), "Cloud", "SBBoxDataStorage", "TElBoxDataStorage", "DSList", "Fields: " + Fields);
            SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, this.getInternalObjectID(), "Cloud", "SBBoxDataStorage", "TElBoxDataStorage", "DSList", "Offset: " + SBStrUtils.intToStr(Offset));
            SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, this.getInternalObjectID(), "Cloud", "SBBoxDataStorage", "TElBoxDataStorage", "DSList", "Limit: " + SBStrUtils.intToStr(Limit));
        }
        dsStartOperation(TSBDataStorageOperation.dsoList);
        // TotalCount starts at Limit, so a non-zero Limit stops the loop after Limit entries have
        // been processed; only when Limit is 0 is the server's total_count used as the target.
        int TotalCount = Limit;
        do
        {
            obj = folderList(ID, Fields, Offset, Limit);
            try
            {
                if (TotalCount == 0) 
                {
                    TotalCount = (int)obj.getIntegerValue("total_count");
                }
                // A page without an entries array is treated as an invalid server response.
                TElJsonArray dataArr = obj.getArrayIfExists("entries");
                if (dataArr == null) 
                {
                    throw new EElBoxDataStorageError(129069, "Invalid server response received");
                }
                for (int itm = 0, stop = dataArr.getLength() - 1; itm <= stop; itm++)
                {
                    TElJsonObject data = null;
                    // Array items that are not JSON objects are skipped and are not counted toward
                    // TotalCount.
                    data = dataArr.getObjectIfExists(itm);
                    if (data == null) 
                    {
                        continue;
                    }
                    o = createDataObject(data);
                    // An entry for which no data object can be created is not added, but is still
                    // counted.
                    if (o != null) 
                    {
                        try
                        {
                            o.load(data, false);
                            o.addToList(Objs);
                            if (SBDumper.Dumper != null && SBDumper.Dumper.getLevel().fpcOrdinal() != 0) 
                            {
                                SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, this.getInternalObjectID(), "Cloud", "SBBoxDataStorage", "TElBoxDataStorage", "DSList", "Added object: ");
                                SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, this.getInternalObjectID(), "Cloud", "SBBoxDataStorage", "TElBoxDataStorage", "DSList", "ID: " + o.getID());
                                SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, this.getInternalObjectID(), "Cloud", "SBBoxDataStorage", "TElBoxDataStorage", "DSList", "Description: " + o.getDescription());
                                SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, this.getInternalObjectID(), "Cloud", "SBBoxDataStorage", "TElBoxDataStorage", "DSList", "ParentID: " + o.getParentID());
                            }
                        }
                        catch (Exception ee)
                        {
                            if (SBBaseClasses.defaultExceptionHandler(ee, this.getInternalObjectID())) 
                            {
                                throw ee;
                            }
                            SBUtils.freeAndNil(new Object[]{o});
                            o = null;
                        }
                    }
                    Count++;
                }
                // With a Limit, each page advances by Limit; without one, by the number of entries
                // actually returned, so the next request starts right after the last seen entry.
                if (Limit != 0) 
                {
                    Offset += Limit;
                }
                else 
                {
                    Offset += dataArr.getLength();
                }
            }
            finally
            {
                // The page's JSON is freed on every path, including when an exception escapes the
                // loop body.
                SBUtils.freeAndNil(new Object[]{obj});
            }
        }
        while(TotalCount != Count);
        dsFinishOperation(TSBDataStorageOperation.dsoList);
    }
}
