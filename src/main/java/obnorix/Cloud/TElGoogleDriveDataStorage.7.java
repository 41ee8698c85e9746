package obnorix.Cloud;

import obnorix.Base.SBBaseClasses;
import obnorix.Base.SBDateUtils;
import obnorix.Base.SBDumper;
import obnorix.Base.SBStrUtils;
import obnorix.Base.SBStreams;
import obnorix.Base.SBUtils;
import obnorix.Base.TElJsonObject;
import obnorix.Base.TElMemoryStream;
import obnorix.Base.TSBDumperDetailLevel;
import obnorix.HTTPClient.TElHTTPSClient;
import obnorix.HTTPCommon.TElHTTPUtils;

/**
 * Google Drive storage built on one shared HTTPS client and one output stream. Each call resets
 * the request state it depends on, so calls on one instance must not overlap.
 */
public class TElGoogleDriveDataStorage extends TElCustomDataStorage
{
    protected TElHTTPSClient FHttpClient;
    protected TElMemoryStream FHttpOutput;
    protected boolean FUseTeamDrives;

    /**
     * Starts a resumable upload for a new file and returns the session URL. The file content is
     * not sent here; later requests send it to the returned URL.
     */
    protected final String fileInsert(String name, String description, String mimeType, boolean starred, String[] parents)
    {
        // Every debug line is guarded so that no log strings are built when no dumper is set or
        // its level ordinal is 0.
        if ((SBDumper.Dumper != null) && (SBDumper.Dumper.getLevel().fpcOrdinal() != 0))
        {
            SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, 
                getInternalObjectID(),
                "Cloud", 
                "SBGoogleDriveDataStorage",
                "TElGoogleDriveDataStorage",
                "FileInsert",
                "Name: " + name);
            SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, 
                getInternalObjectID(),
                "Cloud", 
                "SBGoogleDriveDataStorage",
                "TElGoogleDriveDataStorage",
                "FileInsert",
                "Description: " + description);
            SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, 
                getInternalObjectID(),
                "Cloud", 
                "SBGoogleDriveDataStorage",
                "TElGoogleDriveDataStorage",
                "FileInsert",
                "MimeType: " + mimeType);
            SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, 
                getInternalObjectID(),
                "Cloud", 
                "SBGoogleDriveDataStorage",
                "TElGoogleDriveDataStorage",
                "FileInsert",
                "Starred: " + SBUtils.sbBoolToStr(starred));
            SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, 
                getInternalObjectID(),
                "Cloud", 
                "SBGoogleDriveDataStorage",
                "TElGoogleDriveDataStorage",
                "FileInsert",
                "Parents:");
            // A null or empty parents array gives endIndex -1, so the loop is skipped and only the
            // "Parents:" header is logged.
            int endIndex = (parents != null ? parents.length : 0) - 1;
            if (endIndex >= 0) {
                int I = -1;
                do {
                    ++I;
                    SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, 
                        getInternalObjectID(),
                        "Cloud", 
                        "SBGoogleDriveDataStorage",
                        "TElGoogleDriveDataStorage",
                        "FileInsert",
                        parents[I]);
                } while (!(endIndex <= I));
            }
        }

        String uploadUrl;
        // With team drives enabled, the query gets supportsTeamDrives=true so items on shared
        // drives are accepted.
        if (FUseTeamDrives)
            uploadUrl = "" + "https://www.googleapis.com/upload/drive/v3/files?uploadType=resumable" + "&" + "" + "supportsTeamDrives" + "" + "" + "=" + "true";
        else
            uploadUrl = "https://www.googleapis.com/upload/drive/v3/files?uploadType=resumable";

        TElJsonObject info = fileInsertPrepareInfo(name, description, mimeType, starred, parents);
        TElJsonObject response;
        try {
            {
                {
                    TElJsonObject[] responses = new TElJsonObject[1];
                    // The file metadata goes in the POST body. Only status 200 counts as success.
                    int statusCode = performPost(uploadUrl, info, true, responses);
                    response = responses[0];
                    if (statusCode != 200)
                    {
                        TElJsonObject[] errorResponses = new TElJsonObject[1];
                        errorResponses[0] = response;
                        // The response is passed in a holder because raiseServerError may replace
                        // or release it; the local is read back from the holder afterwards.
                        raiseServerError(statusCode, errorResponses);
                        response = errorResponses[0];
                    }
                }

            }
        }
        finally {
            // The metadata object is released even if the request or the error handling throws.
            Object[] infoHolder = new Object[1];
            infoHolder[0] = info;
            SBUtils.freeAndNil(infoHolder);
            info = (TElJsonObject)infoHolder[0];
        }

        // The JSON body is not needed and is released. The session id is taken from the response
        // headers, which stay on FHttpClient until the next request.
        Object[] responseHolder = new Object[1];
        responseHolder[0] = response;
        SBUtils.freeAndNil(responseHolder);
        response = (TElJsonObject)responseHolder[0];
        // Retrieve the session id (which is located in the Location header)
        String result = TElHTTPUtils.getHeaderByName(FHttpClient.getResponseHeaders(), "Location");
        // An empty Location header means no session can be used, so this throws rather than
        // returning an empty URL.
        if (SBStrUtils.stringIsEmpty(result))
            throw new EElGoogleDriveDataStorageError(129057, "Failed to start a resumable upload session: no session id returned");

        if ((SBDumper.Dumper != null) && (SBDumper.Dumper.getLevel().fpcOrdinal() != 0))
        {
            SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, 
                getInternalObjectID(),
                "Cloud", 
                "SBGoogleDriveDataStorage",
                "TElGoogleDriveDataStorage",
                "FileInsert",
                "Result: " + result);
        }

        return result;
    }

    /**
     * Sends a resumable-type PATCH for file metadata and returns the parsed response. When
     * dsObject is given, the response is loaded into it and then released, and the return value is
     * whatever freeAndNil leaves in the holder.
     */
    protected final TElJsonObject filePatch(String fileID, String removeParents, String addParents, boolean keepRevisionForever, TElJsonObject info, String fields, TElGoogleDriveDataStorageObject dsObject)
    {
        if ((SBDumper.Dumper != null) && (SBDumper.Dumper.getLevel().fpcOrdinal() != 0))
        {
            SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, 
                getInternalObjectID(),
                "Cloud", 
                "SBGoogleDriveDataStorage",
                "TElGoogleDriveDataStorage",
                "FilePatch",
                "FileID: " + fileID);
            SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, 
                getInternalObjectID(),
                "Cloud", 
                "SBGoogleDriveDataStorage",
                "TElGoogleDriveDataStorage",
                "FilePatch",
                "OldParents: " + removeParents);
            SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, 
                getInternalObjectID(),
                "Cloud", 
                "SBGoogleDriveDataStorage",
                "TElGoogleDriveDataStorage",
                "FilePatch",
                "NewParents: " + addParents);
            SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, 
                getInternalObjectID(),
                "Cloud", 
                "SBGoogleDriveDataStorage",
                "TElGoogleDriveDataStorage",
                "FilePatch",
                "KeepRevisionForever: " + SBUtils.sbBoolToStr(keepRevisionForever));
            if (info != null)
            {
                SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, 
                    getInternalObjectID(),
                    "Cloud", 
                    "SBGoogleDriveDataStorage",
                    "TElGoogleDriveDataStorage",
                    "FilePatch",
                    "Info: " + info.getText());
            }

            SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, 
                getInternalObjectID(),
                "Cloud", 
                "SBGoogleDriveDataStorage",
                "TElGoogleDriveDataStorage",
                "FilePatch",
                "Fields: " + fields);
        }

        String uploadURL = fileComposeUrl(fileID, SBStrUtils.EmptyString, fields);
        // Each query parameter is appended with a trailing '&' so that the next one can follow
        // directly.
        uploadURL = "" + uploadURL + "" + "uploadType" + "" + "" + "=" + "resumable" + "&" + "";
        // Parents are changed only when both removeParents and addParents are non-empty. Passing
        // just one of them moves nothing.
        if ((!SBStrUtils.stringIsEmpty(removeParents)) && (!SBStrUtils.stringIsEmpty(addParents)))
            uploadURL = "" + uploadURL + "" + "removeParents" + "" + "" + "=" + "" + removeParents + "" + "&" + "addParents" + "" + "" + "=" + "" + addParents + "" + "&" + "";

        if (keepRevisionForever)
            uploadURL = "" + uploadURL + "" + "keepRevisionForever" + "" + "" + "=" + "true" + "&" + "";

        // supportsTeamDrives is added last and without a trailing '&'. Without team drives, the
        // URL ends in '&'.
        if (FUseTeamDrives)
            uploadURL = "" + uploadURL + "" + "supportsTeamDrives" + "" + "" + "=" + "true" + "" + "";

        {
            TElJsonObject[] responses = new TElJsonObject[1];
            // The request body is info, and the response then replaces info. The caller's object
            // is not released here.
            int statusCode = performPatch(uploadURL, info, false, responses);
            info = responses[0];
            if (statusCode != 200)
            {
                TElJsonObject[] errorResponses = new TElJsonObject[1];
                errorResponses[0] = info;
                raiseServerError(statusCode, errorResponses);
                info = errorResponses[0];
            }
        }

        if (dsObject != null)
        {
            try {
                // The release runs even if load throws, so the response object is never left for
                // the caller on that path.
                dsObject.load(info, true);
            }
            finally {
                Object[] infoHolder = new Object[1];
                infoHolder[0] = info;
                SBUtils.freeAndNil(infoHolder);
                info = (TElJsonObject)infoHolder[0];
            }

        }

        // info may already be null after the release above, so the result is logged only when it
        // is still present.
        if ((SBDumper.Dumper != null) && (SBDumper.Dumper.getLevel().fpcOrdinal() != 0) && info != null)
        {
            SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, 
                getInternalObjectID(),
                "Cloud", 
                "SBGoogleDriveDataStorage",
                "TElGoogleDriveDataStorage",
                "FilePatch",
                "Result: " + info.getText());
        }

        return info;
    }

    /**
     * Asks the server how many bytes of a resumable upload it holds and returns the offset to
     * continue from.
     */
    protected final long fileResume(String uploadUrl)
    {
        long result;
        if ((SBDumper.Dumper != null) && (SBDumper.Dumper.getLevel().fpcOrdinal() != 0))
        {
            SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, 
                getInternalObjectID(),
                "Cloud", 
                "SBGoogleDriveDataStorage",
                "TElGoogleDriveDataStorage",
                "FileResume",
                "UploadUrl: " + uploadUrl);
        }

        int errorCode;
        String rangeHeader;
        int space;
        long[] num = new long[1];
        SBStreams.streamClear(FHttpOutput);
        // The range fields and custom headers are cleared so that values from an earlier chunk PUT
        // cannot leak into this empty status query.
        FHttpClient.getRequestParameters().setContentRangeStart(0L);
        FHttpClient.getRequestParameters().setContentRangeEnd(0L);
        FHttpClient.getRequestParameters().setContentRangeFullSize(0L);
        FHttpClient.getRequestParameters().getCustomHeaders().clear();
        FHttpClient.getRequestParameters().getCustomHeaders().add("Content-Range: bytes */*");
        errorCode = FHttpClient.put(uploadUrl, SBUtils.emptyArray());
        // 308 means the upload is still incomplete. Any other status ends in an exception below.
        if (errorCode == 308)
        {
            result = 0;
            // No Range header on a 308 means the server holds no bytes yet, so the upload restarts
            // at 0.
            rangeHeader = TElHTTPUtils.getHeaderByName(FHttpClient.getResponseHeaders(), "Range");
            if (!SBStrUtils.stringIsEmpty(rangeHeader))
            {
                // The last byte index follows the last '-', as in "bytes=0-999". A space is tried
                // if there is no '-' past index 0.
                space = SBStrUtils.stringLastIndexOf(rangeHeader, (char)'-');
                if (space < 1)
                    space = SBStrUtils.stringLastIndexOf(rangeHeader, (char)' ');

                if (space < 1)
                    throw new EElGoogleDriveDataStorageError(129070, 129071, "Cannot resume file upload\r\nReason:\r\ninvalid Range field format \"%s\"", rangeHeader);

                num[0] = 0;
                if (!SBStrUtils.tryStrToInt64(SBStrUtils.stringSubstring(rangeHeader, space + 1), num))
                    throw new EElGoogleDriveDataStorageError(129070, 129071, "Cannot resume file upload\r\nReason:\r\ninvalid integer in Range field \"%s\"", SBStrUtils.stringSubstring(rangeHeader, space + 1));

                // The Range end is inclusive. For "bytes=0-999" the server holds 1000 bytes, so
                // the next offset is 1000.
                result = num[0] + 1;
                if ((SBDumper.Dumper != null) && (SBDumper.Dumper.getLevel().fpcOrdinal() != 0))
                {
                    SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, 
                        getInternalObjectID(),
                        "Cloud", 
                        "SBGoogleDriveDataStorage",
                        "TElGoogleDriveDataStorage",
                        "FileResume",
                        "Result: " + SBStrUtils.intToStr(result));
                }

            }
            else
                result = 0;
        }
        else
        {
            // A non-empty body is parsed so that raiseServerError can report the server's own
            // error. If parsing fails and the default handler declines to rethrow, this falls back
            // to the generic error.
            if (SBStreams.streamSize(FHttpOutput) != 0)
            {
                TElJsonObject data;
                try
                {
                    data = parseServerResponse();
                }
                catch (Exception e)
                {
                    if (SBBaseClasses.defaultExceptionHandler(e, getInternalObjectID()))
                        throw e;
                    data = null;
                }

                if (data != null)
                {
                    {
                        TElJsonObject[] errorResponses = new TElJsonObject[1];
                        errorResponses[0] = data;
                        raiseServerError(errorCode, errorResponses);
                        data = errorResponses[0];
                    }

                }

            }

            // This is reached whenever raiseServerError returns or there is no usable body, so a
            // non-308 status always throws.
            throw new EElGoogleDriveDataStorageError(129070, 129029, "Cannot resume file upload\r\nReason:\r\nHTTP request to Google Drive server failed\r\nStatus: %d; message: %s", FHttpClient.getServerStatusCode(), FHttpClient.getServerReasonPhrase());
        }

        return result;
    }

    /**
     * Updates only modifiedTime to the current time, using empty parent strings so that the file
     * is not moved.
     */
    protected final TElJsonObject fileTouch(String fileId, String fields, TElGoogleDriveDataStorageObject dsObject)
    {
        if ((SBDumper.Dumper != null) && (SBDumper.Dumper.getLevel().fpcOrdinal() != 0))
        {
            SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, 
                getInternalObjectID(),
                "Cloud", 
                "SBGoogleDriveDataStorage",
                "TElGoogleDriveDataStorage",
                "FileTouch",
                "FileID: " + fileId);
            SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, 
                getInternalObjectID(),
                "Cloud", 
                "SBGoogleDriveDataStorage",
                "TElGoogleDriveDataStorage",
                "FileTouch",
                "Fields: " + fields);
        }

        TElJsonObject info = new TElJsonObject();
        TElJsonObject result;
        try
        {
            // The time is formatted as RFC 3339, which is the format Drive expects for
            // modifiedTime.
            info.setStringValue("modifiedTime", SBDateUtils.dateTimeToRFC3339(SBDateUtils.dateTimeNow(), true));
            result = filePatch(fileId, SBStrUtils.EmptyString, SBStrUtils.EmptyString, false, info, fields, dsObject);
        }
        finally
        {
            // The request object belongs to this method and is released even if filePatch throws.
            // The response returned by filePatch is a separate object.
            Object[] infoHolder = new Object[1];
            infoHolder[0] = info;
            SBUtils.freeAndNil(infoHolder);
            info = (TElJsonObject)infoHolder[0];
        }

        if ((SBDumper.Dumper != null) && (SBDumper.Dumper.getLevel().fpcOrdinal() != 0) && result != null)
        {
            SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, 
                getInternalObjectID(),
                "Cloud", 
                "SBGoogleDriveDataStorage",
                "TElGoogleDriveDataStorage",
                "FileTouch",
                "Result: " + result.getText());
        }

        return result;
    }

}
