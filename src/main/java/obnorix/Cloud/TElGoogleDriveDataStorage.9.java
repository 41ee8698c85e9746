package obnorix.Cloud;
import org.freepascal.rtl.TObject;

import obnorix.Base.SBBaseClasses;
import obnorix.Base.SBDumper;
import obnorix.Base.SBEncoding;
import obnorix.Base.SBStrUtils;
import obnorix.Base.SBUtils;
import obnorix.Base.TElJsonArray;
import obnorix.Base.TElJsonObject;
import obnorix.Base.TSBDumperDetailLevel;

public class TElGoogleDriveDataStorage extends TElCustomDataStorage {

    protected boolean FUseTeamDrives;

    @Override
    protected TElCustomDataStorageObject dsAcquireObject(TObject acquireParams) {
        String id;
        String id1;
        TElGoogleDriveAcquireParams getParams;
        if (acquireParams == null) {
            // With no parameters the drive root is acquired and no field filter is sent.
            id = "root";
            id1 = SBStrUtils.EmptyString;

        } else if (acquireParams instanceof TElGoogleDriveAcquireParams) {
            getParams = (TElGoogleDriveAcquireParams) acquireParams;
            id = getParams.getID();
            id1 = getParams.getFields();

        } else {
            throw new EElGoogleDriveDataStorageError(129030, "Invalid operation parameter(s)");
        }

        if ((SBDumper.Dumper != null) && (SBDumper.Dumper.getLevel().fpcOrdinal() != 0)) {
            SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "Cloud", "SBGoogleDriveDataStorage", "TElGoogleDriveDataStorage", "DSAcquireObject", "ID: " + id);
            SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "Cloud", "SBGoogleDriveDataStorage", "TElGoogleDriveDataStorage", "DSAcquireObject", "Fields: " + id1);

        }

        // Only the metadata fetch is counted as the read-info operation; building the object from
        // the reply happens after it finishes.
        dsStartOperation(TSBDataStorageOperation.dsoReadInfo);
        TElJsonObject js = fileGet(id, id1, null);
        dsFinishOperation(TSBDataStorageOperation.dsoReadInfo);

        try {
            TElGoogleDriveDataStorageObject result = createDataObject(js);
            // A reply that cannot be mapped to a storage object counts as an invalid server
            // response.
            if (result == null) {
                throw new EElGoogleDriveDataStorageError(129069, "Invalid server response received");
            }
            try {
                result.load(js, false);

            } catch (java.lang.Throwable opErrorVar) {
                {
                    Object[] opErrorObj = new Object[1];
                    opErrorObj[0] = result;
                    SBUtils.freeAndNil(opErrorObj);
                    result = ((TElGoogleDriveDataStorageObject) (opErrorObj[0]));
                }

                throw opErrorVar;
            }

            return result;
        } finally {
            Object[] opErrorObj = new Object[1];
            opErrorObj[0] = js;
            SBUtils.freeAndNil(opErrorObj);
            js = ((TElJsonObject) (opErrorObj[0]));
        }
    }

    @Override
    protected void dsDeleteObject(TElCustomDataStorageObject[] obj, TObject operationParams) {
        TElCustomDataStorageObject o = obj[0];
        // A null slot counts as already deleted and nothing happens.
        if (o == null) {
            return;
        }
        if (!(o instanceof TElGoogleDriveDataStorageObject)) {
            throw new EElGoogleDriveDataStorageError(129030, "Invalid operation parameter(s)");
        }
        // An object without an ID was never created on the server, so only the local part of the
        // deletion runs.
        if (!SBStrUtils.stringIsEmpty(((TElGoogleDriveDataStorageObject) o).FID)) {
            dsStartOperation(TSBDataStorageOperation.dsoDelete);
            fileDelete(((TElGoogleDriveDataStorageObject) obj[0]).getID());
            dsFinishOperation(TSBDataStorageOperation.dsoDelete);
        }
        // The base class may free the object and clear the slot, so its result is written back
        // into the caller's array.
        TElCustomDataStorageObject[] outputVar = new TElCustomDataStorageObject[]{obj[0]};
        super.dsDeleteObject(outputVar, operationParams);
        obj[0] = outputVar[0];
    }

    @Override
    protected boolean dsGetSecMetadata(TElCustomDataStorageObject obj, TObject operationParams, byte[][] metadata) {
        // Secure metadata is not read through this storage; any call is rejected.
        throw new EElGoogleDriveDataStorageError(129026, "This operation must not be executed");
    }

    @Override
    protected boolean dsIsFeatureSupported(TSBDSDataStorageFeature feature) {
        // Only the features with ordinals 0..1 and 4..7 are supported
        int ordinal = feature.fpcOrdinal();
        return (ordinal >= 0 && ordinal < 2) || (ordinal >= 4 && ordinal < 8);
    }

    @Override
    protected void dsList(TObject listParams, TElDataStorageObjectList resList) {
        TElGoogleDriveListParams getParams;

        if (listParams != null) {
            if (listParams instanceof TElGoogleDriveListParams) {
                getParams = (TElGoogleDriveListParams) listParams;
            } else {
                throw new EElGoogleDriveDataStorageError(129030, "Invalid operation parameter(s)");
            }
        } else {
            // Default listing hides trashed files, sets no page size and so fetches every page,
            // and uses no fields filter, so "*" is requested.
            getParams = new TElGoogleDriveListParams("trashed=false", SBStrUtils.EmptyString, SBStrUtils.EmptyString, 0);
        }
        try {
            String nxtPageToken = getParams.getPageToken();

            dsStartOperation(TSBDataStorageOperation.dsoList);
            for (; ; ) {
                String query = "https://www.googleapis.com/drive/v3/files?";

                if (getParams.getMaxResults() > 0) {
                    // A positive page size is placed first in the query; later parameters are
                    // appended, each ending in "&".
                    query = "https://www.googleapis.com/drive/v3/files?" + "pageSize" + "=" + SBStrUtils.intToStr(getParams.getMaxResults()) + "&";
                }
                if (!SBStrUtils.stringIsEmpty(nxtPageToken)) {
                    query = query + "pageToken" + "=" + SBEncoding.urlEncode(nxtPageToken) + "&";
                }
                if (!SBStrUtils.stringIsEmpty(getParams.getQuery())) {
                    query = query + "q" + "=" + SBEncoding.urlEncode(getParams.getQuery()) + "&";
                }
                if (getParams.getIncludeTeamDriveItems()) {
                    query = query + "includeTeamDriveItems" + "=" + "true" + "&";
                }
                if (!SBStrUtils.stringIsEmpty(getParams.getTeamDriveId())) {
                    query = query + "corpora" + "=" + "teamDrive" + "&" + "teamDriveId" + "=" + SBEncoding.urlEncode(getParams.getTeamDriveId()) + "&";
                }
                if (FUseTeamDrives) {
                    query = query + "supportsTeamDrives" + "=" + "true" + "&";
                }

                // The fields parameter is always last and has no trailing "&", so the URL never
                // ends in a dangling separator.
                if (!SBStrUtils.stringIsEmpty(getParams.getFields())) {
                    query = query + "fields" + "=" + SBEncoding.urlEncode(getParams.getFields());
                } else {
                    query = query + "fields" + "=" + SBEncoding.urlEncode("*");
                }

                TElJsonObject[] outputVar = new TElJsonObject[1];
                int statusCode = performGet(query, false, outputVar);
                TElJsonObject js = outputVar[0];
                // A non-200 status goes to raiseServerError, which may replace or release js
                // through the shared array.
                if (statusCode != 200) {
                    outputVar[0] = js;
                    raiseServerError(statusCode, outputVar);
                    js = outputVar[0];
                }

                try {
                    // With a page size the token is handed back to the caller instead of being
                    // followed, so one call returns at most one page.
                    if (getParams.getMaxResults() == 0) {
                        nxtPageToken = js.getStringValue("nextPageToken", SBStrUtils.EmptyString);
                    } else {
                        getParams.FNextPageToken = js.getStringValue("nextPageToken", SBStrUtils.EmptyString);
                    }

                    TElJsonArray js2 = js.getArrayIfExists("files");
                    // An absent or empty "files" array ends paging even if a next page token was
                    // returned, which guards against looping on empty pages.
                    boolean stopFlag = true;
                    if ((js2 != null) && (js2.getLength() != 0)) {
                        stopFlag = false;
                        for (int i = 0, stop = js2.getLength() - 1; i <= stop; i++) {
                            TElJsonObject getObj = js2.getObjectIfExists(i);
                            if (getObj != null) {
                                TElGoogleDriveDataStorageObject newObj = createDataObject(getObj);
                                if (newObj != null) {
                                    // Objects added to the list are owned by it; only failed ones are released here
                                    try {
                                        newObj.load(getObj, false);
                                        newObj.addToList(resList);
                                        continue;
                                    } catch (java.lang.Exception er) {
                                        // Load or add failures are swallowed unless the default
                                        // handler asks to rethrow; the object is then released
                                        // below and listing goes on with the next entry.
                                        if (SBBaseClasses.defaultExceptionHandler(er, getInternalObjectID()))
                                            throw er;
                                    }

                                    // Reached only when load or addToList failed, because success
                                    // skips this with continue.
                                    Object[] opErrorObj = new Object[1];
                                    opErrorObj[0] = newObj;
                                    SBUtils.freeAndNil(opErrorObj);
                                    newObj = ((TElGoogleDriveDataStorageObject) (opErrorObj[0]));
                                }
                            }
                        }
                    }
                    // Only an unbounded listing (max results 0) keeps paging; a bounded one stops
                    // after one page and leaves the next token in getParams.FNextPageToken for the
                    // caller.
                    if ((getParams.getMaxResults() != 0) || (stopFlag) || (SBStrUtils.stringIsEmpty(nxtPageToken))) {
                        break;
                    }
                } finally {
                    Object[] opErrorObj = new Object[1];
                    opErrorObj[0] = js;
                    SBUtils.freeAndNil(opErrorObj);
                    js = ((TElJsonObject) (opErrorObj[0]));
                }
            }
            dsFinishOperation(TSBDataStorageOperation.dsoList);
        } finally {

            // Parameters are released only when this method built the defaults itself;
            // caller-supplied parameters stay owned by the caller.
            if (listParams == null) {
                Object[] opErrorObj = new Object[1];
                opErrorObj[0] = getParams;
                SBUtils.freeAndNil(opErrorObj);
                getParams = ((TElGoogleDriveListParams) (opErrorObj[0]));
            }
        }

    }

    @Override
    protected TElCustomDataStorageObject dsRawCopyObject(TElCustomDataStorageObject obj, TObject copyParams, byte[] optionalMetadata, boolean copyMetadata, TSBDataStorageProgressFunc progressFunc) {
        if ((SBDumper.Dumper != null) && (SBDumper.Dumper.getLevel().fpcOrdinal() != 0)) {
            SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "Cloud", "SBGoogleDriveDataStorage", "TElGoogleDriveDataStorage", "DSRawCopyObject", "Metadata: ");
            SBDumper.Dumper.writeBinary(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "Cloud", "SBGoogleDriveDataStorage", "TElGoogleDriveDataStorage", "DSRawCopyObject", optionalMetadata, 0, ((optionalMetadata != null) ? optionalMetadata.length : 0));
            SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "Cloud", "SBGoogleDriveDataStorage", "TElGoogleDriveDataStorage", "DSRawCopyObject", "PreserveMetadata: " + SBUtils.sbBoolToStr(copyMetadata));
        }

        if ((obj == null) || (!(obj instanceof TElGoogleDriveDataStorageObject))) {
            throw new EElGoogleDriveDataStorageError(129030, "Invalid operation parameter(s)");
        }
        if ((copyParams != null) && (!(copyParams instanceof TElGoogleDriveCopyParams))) {
            throw new EElGoogleDriveDataStorageError(129030, "Invalid operation parameter(s)");
        }

        String copyName;
        String copyDesc;
        boolean copyStarred;
        boolean copyKeepRevisionForever;
        // Starts empty so a copy without parameters sends no destination parents.
        String[] parents = new String[0];

        if (copyParams != null) {
            copyName = ((TElGoogleDriveCopyParams) copyParams).getName();
            copyDesc = ((TElGoogleDriveCopyParams) copyParams).getDescription();
            copyStarred = ((TElGoogleDriveCopyParams) copyParams).getStarred();
            copyKeepRevisionForever = ((TElGoogleDriveCopyParams) copyParams).getKeepRevisionForever();
            parents = ((TElGoogleDriveCopyParams) copyParams).getDestinations();

        } else {
            // Without copy parameters the copy takes the source's name, description and starred
            // flag and does not keep the revision forever.
            copyName = ((TElGoogleDriveDataStorageObject) obj).getName();
            copyDesc = ((TElGoogleDriveDataStorageObject) obj).getDescription();
            copyStarred = ((TElGoogleDriveDataStorageObject) obj).getStarred();
            copyKeepRevisionForever = false;
        }

        if ((SBDumper.Dumper != null) && (SBDumper.Dumper.getLevel().fpcOrdinal() != 0)) {
            SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "Cloud", "SBGoogleDriveDataStorage", "TElGoogleDriveDataStorage", "DSAcquireObject", "CopyName: " + copyName);
            SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "Cloud", "SBGoogleDriveDataStorage", "TElGoogleDriveDataStorage", "DSAcquireObject", "CopyDesc: " + copyDesc);
            SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "Cloud", "SBGoogleDriveDataStorage", "TElGoogleDriveDataStorage", "DSAcquireObject", "Starred: " + SBUtils.sbBoolToStr(copyStarred));
            SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "Cloud", "SBGoogleDriveDataStorage", "TElGoogleDriveDataStorage", "DSAcquireObject", "KeepRevisionForever: " + SBUtils.sbBoolToStr(copyKeepRevisionForever));

        }

        dsStartOperation(TSBDataStorageOperation.dsoCopy);
        TElJsonObject js = fileCopy(((TElGoogleDriveDataStorageObject) obj).getID(), copyName, copyDesc, copyStarred, parents, copyKeepRevisionForever, SBStrUtils.EmptyString);
        TElGoogleDriveDataStorageObject result;
        // If fileCopy throws, the copy operation is never finished; the same is true when loading
        // the result fails.
        try {
            // The result is used without a null check, unlike in dsAcquireObject.
            result = createDataObject(js);


            try {
                result.load(js, false);


            } catch (java.lang.Throwable __opErVar) {
                {
                    Object[] opErrorObj = new Object[1];
                    opErrorObj[0] = result;
                    SBUtils.freeAndNil(opErrorObj);
                    result = ((TElGoogleDriveDataStorageObject) (opErrorObj[0]));
                }

                throw __opErVar;
            }


        } finally {
            Object[] opErrorObj = new Object[1];
            opErrorObj[0] = js;
            SBUtils.freeAndNil(opErrorObj);
            js = ((TElJsonObject) (opErrorObj[0]));
        }
        dsFinishOperation(TSBDataStorageOperation.dsoCopy);
        return result;
    }

}
