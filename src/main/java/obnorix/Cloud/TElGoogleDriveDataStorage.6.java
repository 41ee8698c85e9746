package obnorix.Cloud;
import org.freepascal.rtl.system;
import obnorix.Base.SBDumper;
import obnorix.Base.SBEncoding;
import obnorix.Base.SBStrUtils;
import obnorix.Base.SBUtils;
import obnorix.Base.TElJsonArray;
import obnorix.Base.TElJsonObject;
import obnorix.Base.TSBDumperDetailLevel;

/**
 * Google Drive (v3) storage over TElCustomDataStorage; every request method logs its inputs and
 * reply through SBDumper only when a dumper exists and its level is not zero.
 */
public class TElGoogleDriveDataStorage extends TElCustomDataStorage
{
    /**
     * When set, each request URL built here gets "supportsTeamDrives=true" appended as its final
     * query parameter.
     */
    protected boolean FUseTeamDrives;

    /**
     * Fetches one file's metadata by ID. If Result is non-null, the reply is loaded into it and
     * freed, so the method then returns null; if Result is null, the caller gets the JSON reply
     * and owns it.
     */
    protected final TElJsonObject fileGet(String fileId, String fields, TElGoogleDriveDataStorageObject Result)
    {
        TElJsonObject Result2 = null;
        int ResultCode = 0;
        if (SBDumper.Dumper != null)
            if (SBDumper.Dumper.getLevel().fpcOrdinal() != 0)
            {
                String[] fileIdLine = new String[1];
                system.fpc_initialize_array_unicodestring(fileIdLine, 0);
                fileIdLine[0] = "";
                system.fpc_unicodestr_concat(fileIdLine, "FileID: ", fileId);
                SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "Cloud", "SBGoogleDriveDataStorage", "TElGoogleDriveDataStorage", "FileGet", fileIdLine[0]);
                String[] fieldsLine = new String[1];
                system.fpc_initialize_array_unicodestring(fieldsLine, 0);
                fieldsLine[0] = "";
                system.fpc_unicodestr_concat(fieldsLine, "Fields: ", fields);
                SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "Cloud", "SBGoogleDriveDataStorage", "TElGoogleDriveDataStorage", "FileGet", fieldsLine[0]);
            }
        // No revision part is passed; fields narrows the reply and also decides below whether
        // Result loads a partial set.
        String Url = fileComposeUrl(fileId, SBStrUtils.EmptyString, fields);
        // The text is appended with no separator, so fileComposeUrl must leave the URL ending in
        // "?" or "&" for this to form a valid query.
        if (FUseTeamDrives)
        {
            String[] urlOut = new String[1];
            system.fpc_initialize_array_unicodestring(urlOut, 0);
            urlOut[0] = Url;
            String[] urlParts = new String[4];
            system.fpc_initialize_array_unicodestring(urlParts, 0);
            urlParts[0] = Url;
            urlParts[1] = "supportsTeamDrives";
            urlParts[2] = "=";
            urlParts[3] = "true";
            system.fpc_unicodestr_concat_multi(urlOut, urlParts);
            Url = urlOut[0];
        }
        // results come back through one-element arrays (var parameters)
        TElJsonObject[] Result2Ref = new TElJsonObject[1];
        // Any status other than 200 counts as failure, including other 2xx codes.
        ResultCode = performGet(Url, false, Result2Ref);
        Result2 = Result2Ref[0];
        if (ResultCode != 200)
        {
            TElJsonObject[] Result2Ref2 = new TElJsonObject[1];
            Result2Ref2[0] = Result2;
            // The error reply is handed over by reference so raiseServerError can use or release
            // it before it throws.
            raiseServerError(ResultCode, Result2Ref2);
            Result2 = Result2Ref2[0];
        }
        if (Result != null)
        {
            // the data is loaded into the storage object and the JSON reply is released
            try
            {
                // A non-empty fields list tells load that the reply may hold only some properties.
                Result.load(Result2, !SBStrUtils.stringIsEmpty(fields));
            }
            finally
            {
                // Runs even when load throws, so the reply never outlives this call once it has
                // been passed to Result.
                Object[] freed = {Result2};
                SBUtils.freeAndNil(freed);
                Result2 = (TElJsonObject) freed[0];
            }
        }
        if (SBDumper.Dumper != null)
            if (SBDumper.Dumper.getLevel().fpcOrdinal() != 0 && Result2 != null)
            {
                String[] resultLine = new String[1];
                system.fpc_initialize_array_unicodestring(resultLine, 0);
                resultLine[0] = "";
                system.fpc_unicodestr_concat(resultLine, "Result: ", Result2.getText());
                SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "Cloud", "SBGoogleDriveDataStorage", "TElGoogleDriveDataStorage", "FileGet", resultLine[0]);
            }
        return Result2;
    }

    /**
     * Builds the JSON body for a file create. Only name is always set; empty description or
     * mimeType, an empty or null parents array, and starred=false are left out, so the server
     * keeps its defaults. The caller owns the returned object.
     */
    protected final TElJsonObject fileInsertPrepareInfo(String name, String description, String mimeType, boolean starred, String[] parents)
    {
        TElJsonObject Result = null;
        if (SBDumper.Dumper != null)
            if (SBDumper.Dumper.getLevel().fpcOrdinal() != 0)
            {
                String[] nameLine = new String[1];
                system.fpc_initialize_array_unicodestring(nameLine, 0);
                nameLine[0] = "";
                system.fpc_unicodestr_concat(nameLine, "Name: ", name);
                SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "Cloud", "SBGoogleDriveDataStorage", "TElGoogleDriveDataStorage", "FileInsertPrepareInfo", nameLine[0]);
                String[] descriptionLine = new String[1];
                system.fpc_initialize_array_unicodestring(descriptionLine, 0);
                descriptionLine[0] = "";
                system.fpc_unicodestr_concat(descriptionLine, "Description: ", description);
                SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "Cloud", "SBGoogleDriveDataStorage", "TElGoogleDriveDataStorage", "FileInsertPrepareInfo", descriptionLine[0]);
                String[] mimeTypeLine = new String[1];
                system.fpc_initialize_array_unicodestring(mimeTypeLine, 0);
                mimeTypeLine[0] = "";
                system.fpc_unicodestr_concat(mimeTypeLine, "MimeType: ", mimeType);
                SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "Cloud", "SBGoogleDriveDataStorage", "TElGoogleDriveDataStorage", "FileInsertPrepareInfo", mimeTypeLine[0]);
                String[] starredLine = new String[1];
                system.fpc_initialize_array_unicodestring(starredLine, 0);
                starredLine[0] = "";
                system.fpc_unicodestr_concat(starredLine, "Starred: ", SBUtils.sbBoolToStr(starred));
                SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "Cloud", "SBGoogleDriveDataStorage", "TElGoogleDriveDataStorage", "FileInsertPrepareInfo", starredLine[0]);
                SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "Cloud", "SBGoogleDriveDataStorage", "TElGoogleDriveDataStorage", "FileInsertPrepareInfo", "Parents:");
                // Null parents is treated like an empty array: lastParent becomes -1 and nothing
                // is logged.
                int lastParent = ((parents != null) ? parents.length : 0) - 1;
                if (lastParent >= 0)
                {
                    int parentIndex = -1;
                    // The do-while runs lastParent+1 times, so with three parents it logs indexes
                    // 0, 1 and 2; the check above keeps it from running on an empty array.
                    do
                    {
                        parentIndex++;
                        SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "Cloud", "SBGoogleDriveDataStorage", "TElGoogleDriveDataStorage", "FileInsertPrepareInfo", parents[parentIndex]);
                    }
                    while (lastParent > parentIndex);
                }
            }
        TElJsonObject fileInfo = new TElJsonObject();
        fileInfo.setStringValue("name", name);
        if (!SBStrUtils.stringIsEmpty(description))
            fileInfo.setStringValue("description", description);
        if (!SBStrUtils.stringIsEmpty(mimeType))
            fileInfo.setStringValue("mimeType", mimeType);
        // The parents key is only written when at least one parent is given, so an empty array
        // never reaches the request.
        if (((parents != null) ? parents.length : 0) != 0)
        {
            TElJsonArray parentArray = new TElJsonArray();
            try
            {
                int lastParent = ((parents != null) ? parents.length : 0) - 1;
                if (lastParent >= 0)
                {
                    int parentIndex = -1;
                    do
                    {
                        parentIndex++;
                        parentArray.append(parents[parentIndex]);
                    }
                    while (lastParent > parentIndex);
                }
            }
            catch (Throwable _ex)
            {
                Object[] freed = {parentArray};
                SBUtils.freeAndNil(freed);
                parentArray = (TElJsonArray) freed[0];
                throw _ex;
            }
            fileInfo.setValue("parents", parentArray);
        }
        // false is never written, because leaving the key out has the same effect.
        if (starred)
            fileInfo.setBooleanValue("starred", starred);
        if (SBDumper.Dumper != null)
            if (SBDumper.Dumper.getLevel().fpcOrdinal() != 0)
            {
                String[] resultLine = new String[1];
                system.fpc_initialize_array_unicodestring(resultLine, 0);
                resultLine[0] = "";
                system.fpc_unicodestr_concat(resultLine, "Result: ", fileInfo.getText());
                SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "Cloud", "SBGoogleDriveDataStorage", "TElGoogleDriveDataStorage", "FileInsertPrepareInfo", resultLine[0]);
            }
        Result = fileInfo;
        return Result;
    }

    /**
     * Creates a file's metadata record with a POST to the Drive v3 files endpoint and returns the
     * server's JSON reply, which the caller must free. Only metadata is sent; no file content is
     * uploaded here.
     */
    protected final TElJsonObject fileInsert(String name, String description, String mimeType, boolean starred, String[] parents, boolean keepRevisionForever, String fields)
    {
        TElJsonObject Result = null;
        if (SBDumper.Dumper != null)
            if (SBDumper.Dumper.getLevel().fpcOrdinal() != 0)
            {
                String[] nameLine = new String[1];
                system.fpc_initialize_array_unicodestring(nameLine, 0);
                nameLine[0] = "";
                system.fpc_unicodestr_concat(nameLine, "Name: ", name);
                SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "Cloud", "SBGoogleDriveDataStorage", "TElGoogleDriveDataStorage", "FileInsert", nameLine[0]);
                String[] descriptionLine = new String[1];
                system.fpc_initialize_array_unicodestring(descriptionLine, 0);
                descriptionLine[0] = "";
                system.fpc_unicodestr_concat(descriptionLine, "Description: ", description);
                SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "Cloud", "SBGoogleDriveDataStorage", "TElGoogleDriveDataStorage", "FileInsert", descriptionLine[0]);
                String[] mimeTypeLine = new String[1];
                system.fpc_initialize_array_unicodestring(mimeTypeLine, 0);
                mimeTypeLine[0] = "";
                system.fpc_unicodestr_concat(mimeTypeLine, "MimeType: ", mimeType);
                SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "Cloud", "SBGoogleDriveDataStorage", "TElGoogleDriveDataStorage", "FileInsert", mimeTypeLine[0]);
                String[] starredLine = new String[1];
                system.fpc_initialize_array_unicodestring(starredLine, 0);
                starredLine[0] = "";
                system.fpc_unicodestr_concat(starredLine, "Starred: ", SBUtils.sbBoolToStr(starred));
                SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "Cloud", "SBGoogleDriveDataStorage", "TElGoogleDriveDataStorage", "FileInsert", starredLine[0]);
                SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "Cloud", "SBGoogleDriveDataStorage", "TElGoogleDriveDataStorage", "FileInsert", "Parents:");
                int lastParent = ((parents != null) ? parents.length : 0) - 1;
                if (lastParent >= 0)
                {
                    int parentIndex = -1;
                    do
                    {
                        parentIndex++;
                        SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "Cloud", "SBGoogleDriveDataStorage", "TElGoogleDriveDataStorage", "FileInsert", parents[parentIndex]);
                    }
                    while (lastParent > parentIndex);
                }
                String[] keepRevisionLine = new String[1];
                system.fpc_initialize_array_unicodestring(keepRevisionLine, 0);
                keepRevisionLine[0] = "";
                system.fpc_unicodestr_concat(keepRevisionLine, "KeepRevisionForever: ", SBUtils.sbBoolToStr(keepRevisionForever));
                SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "Cloud", "SBGoogleDriveDataStorage", "TElGoogleDriveDataStorage", "FileInsert", keepRevisionLine[0]);
                String[] fieldsLine = new String[1];
                system.fpc_initialize_array_unicodestring(fieldsLine, 0);
                fieldsLine[0] = "";
                system.fpc_unicodestr_concat(fieldsLine, "Fields: ", fields);
                SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "Cloud", "SBGoogleDriveDataStorage", "TElGoogleDriveDataStorage", "FileInsert", fieldsLine[0]);
            }
        String Url;
        // The fields parameter is always sent, and an empty fields becomes "*", so the reply lists
        // every property. Each value is URL-encoded; "*" for example becomes "%2A" or stays "*",
        // depending on urlEncode.
        if (!SBStrUtils.stringIsEmpty(fields))
        {
            String[] urlOut = new String[1];
            system.fpc_initialize_array_unicodestring(urlOut, 0);
            urlOut[0] = "https://www.googleapis.com/drive/v3/files?";
            String[] urlParts = new String[5];
            system.fpc_initialize_array_unicodestring(urlParts, 0);
            urlParts[0] = "https://www.googleapis.com/drive/v3/files?";
            urlParts[1] = "fields";
            urlParts[2] = "=";
            urlParts[3] = SBEncoding.urlEncode(fields);
            // Every parameter but the last ends with "&", so the next one can be appended
            // directly; if neither later flag is set, the URL keeps a trailing "&".
            urlParts[4] = "&";
            system.fpc_unicodestr_concat_multi(urlOut, urlParts);
            Url = urlOut[0];
        }
        else
        {
            String[] urlOut = new String[1];
            system.fpc_initialize_array_unicodestring(urlOut, 0);
            urlOut[0] = "https://www.googleapis.com/drive/v3/files?";
            String[] urlParts = new String[5];
            system.fpc_initialize_array_unicodestring(urlParts, 0);
            urlParts[0] = "https://www.googleapis.com/drive/v3/files?";
            urlParts[1] = "fields";
            urlParts[2] = "=";
            urlParts[3] = SBEncoding.urlEncode("*");
            urlParts[4] = "&";
            system.fpc_unicodestr_concat_multi(urlOut, urlParts);
            Url = urlOut[0];
        }
        if (keepRevisionForever)
        {
            String[] urlOut = new String[1];
            system.fpc_initialize_array_unicodestring(urlOut, 0);
            urlOut[0] = Url;
            String[] urlParts = new String[5];
            system.fpc_initialize_array_unicodestring(urlParts, 0);
            urlParts[0] = Url;
            urlParts[1] = "keepRevisionForever";
            urlParts[2] = "=";
            urlParts[3] = "true";
            urlParts[4] = "&";
            system.fpc_unicodestr_concat_multi(urlOut, urlParts);
            Url = urlOut[0];
        }
        // Added last and without a trailing "&"; any new parameter must be added before this one
        // or must add its own separator.
        if (FUseTeamDrives)
        {
            String[] urlOut = new String[1];
            system.fpc_initialize_array_unicodestring(urlOut, 0);
            urlOut[0] = Url;
            String[] urlParts = new String[4];
            system.fpc_initialize_array_unicodestring(urlParts, 0);
            urlParts[0] = Url;
            urlParts[1] = "supportsTeamDrives";
            urlParts[2] = "=";
            urlParts[3] = "true";
            system.fpc_unicodestr_concat_multi(urlOut, urlParts);
            Url = urlOut[0];
        }
        // Built after the URL, so an exception while composing the URL cannot leak this body; from
        // here on, the finally below frees it.
        TElJsonObject fileRequestInfo = fileInsertPrepareInfo(name, description, mimeType, starred, parents);
        try
        {
            TElJsonObject[] ResultRef = new TElJsonObject[1];
            int ResultCode = performPost(Url, fileRequestInfo, false, ResultRef);
            Result = ResultRef[0];
            // Only 200 is accepted; the failure reply goes to raiseServerError by reference so it
            // can take ownership of it.
            if (ResultCode != 200)
            {
                TElJsonObject[] ResultRef2 = new TElJsonObject[1];
                ResultRef2[0] = Result;
                raiseServerError(ResultCode, ResultRef2);
                Result = ResultRef2[0];
            }
        }
        finally
        {
            // The request body is freed on success and on failure, but the reply in Result is
            // returned to the caller untouched.
            Object[] freed = {fileRequestInfo};
            SBUtils.freeAndNil(freed);
            fileRequestInfo = (TElJsonObject) freed[0];
        }
        if (SBDumper.Dumper != null)
            if (SBDumper.Dumper.getLevel().fpcOrdinal() != 0 && Result != null)
            {
                String[] resultLine = new String[1];
                system.fpc_initialize_array_unicodestring(resultLine, 0);
                resultLine[0] = "";
                system.fpc_unicodestr_concat(resultLine, "Result: ", Result.getText());
                SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "Cloud", "SBGoogleDriveDataStorage", "TElGoogleDriveDataStorage", "FileInsert", resultLine[0]);
            }
        return Result;
    }
}
