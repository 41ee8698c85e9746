package obnorix.Cloud;

import java.util.Date;
import org.freepascal.rtl.system;
import obnorix.Base.SBDateUtils;
import obnorix.Base.SBDumper;
import obnorix.Base.SBStrUtils;
import obnorix.Base.SBStreams;
import obnorix.Base.SBUtils;
import obnorix.Base.TElDumper;
import obnorix.Base.TElJsonObject;
import obnorix.Base.TElMemoryStream;
import obnorix.Base.TElStream;
import obnorix.Base.TSBDumperDetailLevel;
import obnorix.HTTPClient.TElHTTPSClient;

public class TElOneDriveDataStorage extends TElCustomDataStorage {
    protected long FProxyProcessed;
    protected long FProxyTotal;
    protected String FAccessToken = SBStrUtils.EmptyString;
    protected Date FAccessTokenExpiresAt = SBDateUtils.emptyDateTime();
    /**
     * Default chunk size for chunkedUpload, 3,276,800 bytes, which is 320 KiB × 10.
     */
    protected long FChunkedUploadChunkSize = 3276800L;
    protected TElHTTPSClient FHttpClient;
    protected TElMemoryStream FHttpOutput;
    protected String FRefreshToken;

    /**
     * Looks up a child of parent by path-style name and builds the matching storage object.
     * Returns null when createDataObject does not recognise the response. parent must not be null,
     * because its drive and item IDs form the URL.
     */
    protected final TElOneDriveDataStorageObject acquireObject(TElOneDriveFolder parent, String name) {
        if ((SBDumper.Dumper != null && SBDumper.Dumper.getLevel().fpcOrdinal() != 0)) {
            if ((parent != null)) {
                TElDumper parentDriveDumper = SBDumper.Dumper;
                TSBDumperDetailLevel parentDriveLevel = TSBDumperDetailLevel.ddlDebug;
                String parentDriveObjectId = getInternalObjectID();
                String[] parentDriveText = new String[1];
                system.fpc_initialize_array_unicodestring(parentDriveText, 0);
                parentDriveText[0] = "";
                system.fpc_unicodestr_concat(parentDriveText, "Parent DriveID: ", parent.getDriveID());
                parentDriveDumper.writeString(parentDriveLevel, parentDriveObjectId, "Cloud", "SBOneDriveDataStorage", "TElOneDriveDataStorage", "AcquireObject", parentDriveText[0]);
                TElDumper parentIdDumper = SBDumper.Dumper;
                TSBDumperDetailLevel parentIdLevel = TSBDumperDetailLevel.ddlDebug;
                String parentIdObjectId = getInternalObjectID();
                String[] parentIdText = new String[1];
                system.fpc_initialize_array_unicodestring(parentIdText, 0);
                parentIdText[0] = "";
                system.fpc_unicodestr_concat(parentIdText, "Parent ID: ", parent.getID());
                parentIdDumper.writeString(parentIdLevel, parentIdObjectId, "Cloud", "SBOneDriveDataStorage", "TElOneDriveDataStorage", "AcquireObject", parentIdText[0]);
            }
            TElDumper nameDumper = SBDumper.Dumper;
            TSBDumperDetailLevel nameLevel = TSBDumperDetailLevel.ddlDebug;
            String nameObjectId = getInternalObjectID();
            String[] nameText = new String[1];
            system.fpc_initialize_array_unicodestring(nameText, 0);
            nameText[0] = "";
            system.fpc_unicodestr_concat(nameText, "Name: ", name);
            nameDumper.writeString(nameLevel, nameObjectId, "Cloud", "SBOneDriveDataStorage", "TElOneDriveDataStorage", "AcquireObject", nameText[0]);
        }
        String escapedName;
        // The name is appended to the parent item address as a ":/name" path segment. A leading
        // slash already present is kept rather than doubled, so "a.txt" and "/a.txt" both give
        // ":/a.txt".
        if ((!SBStrUtils.stringStartsWith(name, "/"))) {
            String[] escapedNameText = new String[1];
            system.fpc_initialize_array_unicodestring(escapedNameText, 0);
            escapedNameText[0] = "";
            system.fpc_unicodestr_concat(escapedNameText, ":/", name);
            escapedName = escapedNameText[0];
        } else {
            String[] escapedNameText = new String[1];
            system.fpc_initialize_array_unicodestring(escapedNameText, 0);
            escapedNameText[0] = "";
            system.fpc_unicodestr_concat(escapedNameText, ":", name);
            escapedName = escapedNameText[0];
        }
        String url = driveItemComposeUrl(parent.getDriveID(), parent.getID(), escapedName);
        String[] escapedNameBuffer = new String[1];
        system.fpc_initialize_array_unicodestring(escapedNameBuffer, 0);
        escapedNameBuffer[0] = escapedName;
        SBUtils.releaseString(escapedNameBuffer);
        escapedName = escapedNameBuffer[0];
        dsStartOperation(TSBDataStorageOperation.dsoReadInfo);
        TElJsonObject response = performGet(url, 200, false);
        TElOneDriveDataStorageObject result;
        try {
            dsFinishOperation(TSBDataStorageOperation.dsoReadInfo);
            String[] urlBuffer = new String[1];
            system.fpc_initialize_array_unicodestring(urlBuffer, 0);
            urlBuffer[0] = url;
            SBUtils.releaseString(urlBuffer);
            url = urlBuffer[0];
            result = createDataObject(parent.getDriveID(), response);
            // If loading fails, the half-built object is freed before rethrowing, so callers never
            // get a partly loaded result. The response itself is always freed in the finally
            // block.
            if ((result != null)) {
                try {
                    result.load(response, false);
                } catch (Throwable e) {
                    Object[] resultBuffer = new Object[1];
                    resultBuffer[0] = result;
                    SBUtils.freeAndNil(resultBuffer);
                    result = (TElOneDriveDataStorageObject) resultBuffer[0];
                    throw e;
                }
            }
        } finally {
            Object[] responseBuffer = new Object[1];
            responseBuffer[0] = response;
            SBUtils.freeAndNil(responseBuffer);
            response = (TElJsonObject) responseBuffer[0];
        }
        return result;
    }

    /**
     * Deletes the server-side upload session and forgets its URL. Server errors from the DELETE
     * are ignored so that the local state is cleared even when the session has already expired.
     */
    protected final void cancelUpload(TElOneDriveFile file) {
        if ((SBDumper.Dumper != null && SBDumper.Dumper.getLevel().fpcOrdinal() != 0)) {
            if ((file != null)) {
                TElDumper driveDumper = SBDumper.Dumper;
                TSBDumperDetailLevel driveLevel = TSBDumperDetailLevel.ddlDebug;
                String driveObjectId = getInternalObjectID();
                String[] driveText = new String[1];
                system.fpc_initialize_array_unicodestring(driveText, 0);
                driveText[0] = "";
                system.fpc_unicodestr_concat(driveText, "Obj DriveID: ", file.getDriveID());
                driveDumper.writeString(driveLevel, driveObjectId, "Cloud", "SBOneDriveDataStorage", "TElOneDriveDataStorage", "CancelUpload", driveText[0]);
                TElDumper idDumper = SBDumper.Dumper;
                TSBDumperDetailLevel idLevel = TSBDumperDetailLevel.ddlDebug;
                String idObjectId = getInternalObjectID();
                String[] idText = new String[1];
                system.fpc_initialize_array_unicodestring(idText, 0);
                idText[0] = "";
                system.fpc_unicodestr_concat(idText, "Obj ID: ", file.getID());
                idDumper.writeString(idLevel, idObjectId, "Cloud", "SBOneDriveDataStorage", "TElOneDriveDataStorage", "CancelUpload", idText[0]);
                TElDumper urlDumper = SBDumper.Dumper;
                TSBDumperDetailLevel urlLevel = TSBDumperDetailLevel.ddlDebug;
                String urlObjectId = getInternalObjectID();
                String[] urlText = new String[1];
                system.fpc_initialize_array_unicodestring(urlText, 0);
                urlText[0] = "";
                system.fpc_unicodestr_concat(urlText, "Obj FUploadSessionUrl: ", file.FUploadSessionUrl);
                urlDumper.writeString(urlLevel, urlObjectId, "Cloud", "SBOneDriveDataStorage", "TElOneDriveDataStorage", "CancelUpload", urlText[0]);
            }
        }
        try {
            performDelete(file.FUploadSessionUrl, 204);
        } catch (EElOneDriveServerError e) {
        }
        String[] uploadSessionUrlBuffer = new String[1];
        system.fpc_initialize_array_unicodestring(uploadSessionUrlBuffer, 0);
        uploadSessionUrlBuffer[0] = file.FUploadSessionUrl;
        SBUtils.releaseString(uploadSessionUrlBuffer);
        file.FUploadSessionUrl = uploadSessionUrlBuffer[0];
    }

    /**
     * Refreshes the token only when an expiry time is known and has passed; an empty expiry means
     * the token is treated as never expiring. The old token is released before startAuthorization,
     * and any non-empty error string from it becomes an exception.
     */
    protected final void checkAccessToken() {
        if (((!SBDateUtils.isEmptyDateTime(FAccessTokenExpiresAt)) && SBDateUtils.dateTimeAfter(SBDateUtils.dateTimeUtcNow(), FAccessTokenExpiresAt))) {
            if (SBStrUtils.stringIsEmpty(FRefreshToken)) {
                throw new EElOneDriveDataStorageError(129085, "No refresh token available to renew the access token as it has expired at %s", SBDateUtils.dateTimeToString(FAccessTokenExpiresAt));
            }
            String[] accessTokenBuffer = new String[1];
            system.fpc_initialize_array_unicodestring(accessTokenBuffer, 0);
            accessTokenBuffer[0] = FAccessToken;
            SBUtils.releaseString(accessTokenBuffer);
            FAccessToken = accessTokenBuffer[0];
            String error = startAuthorization();
            if ((!SBStrUtils.stringIsEmpty(error))) {
                throw new EElOneDriveDataStorageError(129085, "Failed to refresh the access token as it has expired at %s", SBDateUtils.dateTimeToString(FAccessTokenExpiresAt));
            }
            String[] errorBuffer = new String[1];
            system.fpc_initialize_array_unicodestring(errorBuffer, 0);
            errorBuffer[0] = error;
            SBUtils.releaseString(errorBuffer);
            error = errorBuffer[0];
        }
    }

    protected final void checkODataContext(TElJsonObject data, String expectedContext) {
        if ((SBDumper.Dumper != null && SBDumper.Dumper.getLevel().fpcOrdinal() != 0)) {
            if ((data != null)) {
                TElDumper dataDumper = SBDumper.Dumper;
                TSBDumperDetailLevel dataLevel = TSBDumperDetailLevel.ddlDebug;
                String dataObjectId = getInternalObjectID();
                String[] dataText = new String[1];
                system.fpc_initialize_array_unicodestring(dataText, 0);
                dataText[0] = "";
                system.fpc_unicodestr_concat(dataText, "Data: ", data.getText());
                dataDumper.writeString(dataLevel, dataObjectId, "Cloud", "SBOneDriveDataStorage", "TElOneDriveDataStorage", "CheckODataContext", dataText[0]);
            }
            TElDumper expectedDumper = SBDumper.Dumper;
            TSBDumperDetailLevel expectedLevel = TSBDumperDetailLevel.ddlDebug;
            String expectedObjectId = getInternalObjectID();
            String[] expectedText = new String[1];
            system.fpc_initialize_array_unicodestring(expectedText, 0);
            expectedText[0] = "";
            system.fpc_unicodestr_concat(expectedText, "ExpectedContext: ", expectedContext);
            expectedDumper.writeString(expectedLevel, expectedObjectId, "Cloud", "SBOneDriveDataStorage", "TElOneDriveDataStorage", "CheckODataContext", expectedText[0]);
        }
        String context = data.getStringValue("@odata.context");
        if (((!SBStrUtils.stringIsEmpty(context)) && (!SBStrUtils.stringEquals(context, expectedContext, true)))) {
            throw new EElOneDriveDataStorageError(129069, "Invalid context specified for the object: %s (expected: %s)", context, expectedContext);
        }
    }

    protected final boolean checkODataType(TElJsonObject data, String expectedTypeName) {
        if ((SBDumper.Dumper != null && SBDumper.Dumper.getLevel().fpcOrdinal() != 0)) {
            if ((data != null)) {
                TElDumper dataDumper = SBDumper.Dumper;
                TSBDumperDetailLevel dataLevel = TSBDumperDetailLevel.ddlDebug;
                String dataObjectId = getInternalObjectID();
                String[] dataText = new String[1];
                system.fpc_initialize_array_unicodestring(dataText, 0);
                dataText[0] = "";
                system.fpc_unicodestr_concat(dataText, "Data: ", data.getText());
                dataDumper.writeString(dataLevel, dataObjectId, "Cloud", "SBOneDriveDataStorage", "TElOneDriveDataStorage", "CheckODataType", dataText[0]);
            }
            TElDumper expectedDumper = SBDumper.Dumper;
            TSBDumperDetailLevel expectedLevel = TSBDumperDetailLevel.ddlDebug;
            String expectedObjectId = getInternalObjectID();
            String[] expectedText = new String[1];
            system.fpc_initialize_array_unicodestring(expectedText, 0);
            expectedText[0] = "";
            system.fpc_unicodestr_concat(expectedText, "ExpectedType: ", expectedTypeName);
            expectedDumper.writeString(expectedLevel, expectedObjectId, "Cloud", "SBOneDriveDataStorage", "TElOneDriveDataStorage", "CheckODataType", expectedText[0]);
        }
        // A missing @odata.type yields false unless expectedTypeName is empty.
        boolean result = SBStrUtils.stringEquals(data.getStringValue("@odata.type"), expectedTypeName, true);
        if ((SBDumper.Dumper != null && SBDumper.Dumper.getLevel().fpcOrdinal() != 0)) {
            TElDumper resultDumper = SBDumper.Dumper;
            TSBDumperDetailLevel resultLevel = TSBDumperDetailLevel.ddlDebug;
            String resultObjectId = getInternalObjectID();
            String[] resultText = new String[1];
            system.fpc_initialize_array_unicodestring(resultText, 0);
            resultText[0] = "";
            system.fpc_unicodestr_concat(resultText, "Result: ", SBUtils.sbBoolToStr(result));
            resultDumper.writeString(resultLevel, resultObjectId, "Cloud", "SBOneDriveDataStorage", "TElOneDriveDataStorage", "CheckODataType", resultText[0]);
        }
        return result;
    }

    /**
     * Ensures the HTTP client writes responses somewhere this class can parse. A caller-supplied
     * output stream is left alone. The internal buffer is cleared between requests only when it is
     * the one in use; otherwise it is created lazily and attached.
     */
    protected final void checkTransport() {
        if (FHttpClient == null) {
            throw new EElOneDriveDataStorageError(129039, "The property TElOneDriveDataStorage.HTTPClient does not point to a transport component");
        }
        if (FHttpClient.getOutputStream() != null) {
            if (FHttpClient.getOutputStream() == FHttpOutput) {
                SBStreams.streamClear(FHttpOutput);
            }
        } else {
            if (FHttpOutput == null) {
                FHttpOutput = new TElMemoryStream();
            }
            FHttpClient.setOutputStream(FHttpOutput);
        }
    }

    /**
     * Uploads dataSource from offset writeFrom up to total size writeLen in chunks, resuming an
     * existing session if the file has one. progressProc is copied first, so each chunk's proxy
     * stream reports through the copy.
     */
    protected final void chunkedUpload(TElOneDriveFile file, TElStream dataSource, long writeFrom, long writeLen, TSBDataStorageProgressFunc progressProc) {
        TSBDataStorageProgressFunc progressFunc = new TSBDataStorageProgressFunc();
        progressProc.fpcDeepCopy(progressFunc);
        if ((SBDumper.Dumper != null && SBDumper.Dumper.getLevel().fpcOrdinal() != 0)) {
            if ((file != null)) {
                TElDumper driveDumper = SBDumper.Dumper;
                TSBDumperDetailLevel driveLevel = TSBDumperDetailLevel.ddlDebug;
                String driveObjectId = getInternalObjectID();
                String[] driveText = new String[1];
                system.fpc_initialize_array_unicodestring(driveText, 0);
                driveText[0] = "";
                system.fpc_unicodestr_concat(driveText, "Obj DriveID: ", file.getDriveID());
                driveDumper.writeString(driveLevel, driveObjectId, "Cloud", "SBOneDriveDataStorage", "TElOneDriveDataStorage", "ChunkedUpload", driveText[0]);
                TElDumper idDumper = SBDumper.Dumper;
                TSBDumperDetailLevel idLevel = TSBDumperDetailLevel.ddlDebug;
                String idObjectId = getInternalObjectID();
                String[] idText = new String[1];
                system.fpc_initialize_array_unicodestring(idText, 0);
                idText[0] = "";
                system.fpc_unicodestr_concat(idText, "Obj ID: ", file.getID());
                idDumper.writeString(idLevel, idObjectId, "Cloud", "SBOneDriveDataStorage", "TElOneDriveDataStorage", "ChunkedUpload", idText[0]);
                TElDumper urlDumper = SBDumper.Dumper;
                TSBDumperDetailLevel urlLevel = TSBDumperDetailLevel.ddlDebug;
                String urlObjectId = getInternalObjectID();
                String[] urlText = new String[1];
                system.fpc_initialize_array_unicodestring(urlText, 0);
                urlText[0] = "";
                system.fpc_unicodestr_concat(urlText, "Obj FUploadSessionUrl: ", file.FUploadSessionUrl);
                urlDumper.writeString(urlLevel, urlObjectId, "Cloud", "SBOneDriveDataStorage", "TElOneDriveDataStorage", "ChunkedUpload", urlText[0]);
            }
            if ((dataSource != null)) {
                SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlTrace, getInternalObjectID(), "Cloud", "SBOneDriveDataStorage", "TElOneDriveDataStorage", "ChunkedUpload", "Data:");
                SBDumper.Dumper.writeBinary(TSBDumperDetailLevel.ddlTrace, getInternalObjectID(), "Cloud", "SBOneDriveDataStorage", "TElOneDriveDataStorage", "ChunkedUpload", dataSource);
            }
            TElDumper uploadedDumper = SBDumper.Dumper;
            TSBDumperDetailLevel uploadedLevel = TSBDumperDetailLevel.ddlDebug;
            String uploadedObjectId = getInternalObjectID();
            String[] uploadedText = new String[1];
            system.fpc_initialize_array_unicodestring(uploadedText, 0);
            uploadedText[0] = "";
            system.fpc_unicodestr_concat(uploadedText, "Uploaded: ", SBStrUtils.intToStr(writeFrom));
            uploadedDumper.writeString(uploadedLevel, uploadedObjectId, "Cloud", "SBOneDriveDataStorage", "TElOneDriveDataStorage", "ChunkedUpload", uploadedText[0]);
            TElDumper totalDumper = SBDumper.Dumper;
            TSBDumperDetailLevel totalLevel = TSBDumperDetailLevel.ddlDebug;
            String totalObjectId = getInternalObjectID();
            String[] totalText = new String[1];
            system.fpc_initialize_array_unicodestring(totalText, 0);
            totalText[0] = "";
            system.fpc_unicodestr_concat(totalText, "Total: ", SBStrUtils.intToStr(writeLen));
            totalDumper.writeString(totalLevel, totalObjectId, "Cloud", "SBOneDriveDataStorage", "TElOneDriveDataStorage", "ChunkedUpload", totalText[0]);
        }
        // An existing session URL means an earlier upload was interrupted. That session is resumed
        // by seeking the source to writeFrom instead of opening a new session.
        if ((!SBStrUtils.stringIsEmpty(file.FUploadSessionUrl))) {
            SBStreams.setStreamPosition(dataSource, writeFrom);
        } else {
            String headerPath;
            // Opening a session returns an uploadUrl that all chunk PUTs go to. From here until
            // the upload completes or is cancelled, the file owns that URL.
            headerPath = SBStrUtils.format(":/%s:/createUploadSession", new Object[]{file.getName()});
            String url = driveItemComposeUrl(file.getDriveID(), file.getParentID(), headerPath);
            String[] headerPathBuffer = new String[1];
            system.fpc_initialize_array_unicodestring(headerPathBuffer, 0);
            headerPathBuffer[0] = headerPath;
            SBUtils.releaseString(headerPathBuffer);
            headerPath = headerPathBuffer[0];
            TElJsonObject response = performPost(url, null, 200, false);
            try {
                String[] urlBuffer = new String[1];
                system.fpc_initialize_array_unicodestring(urlBuffer, 0);
                urlBuffer[0] = url;
                SBUtils.releaseString(urlBuffer);
                url = urlBuffer[0];
                file.FUploadSessionUrl = response.getStringValue("uploadUrl");
            } finally {
                Object[] responseBuffer = new Object[1];
                responseBuffer[0] = response;
                SBUtils.freeAndNil(responseBuffer);
                response = (TElJsonObject) responseBuffer[0];
            }
        }
        // The progress callback reports against these counters. Starting them at writeFrom makes a
        // resumed upload report the bytes already sent.
        FProxyProcessed = writeFrom;
        FProxyTotal = writeLen;
        try {
            // The upload session URL carries its own authorization
            FHttpClient.setUseOAuth2(false);
            FHttpClient.getRequestParameters().setPassword(SBStrUtils.EmptyString);
            boolean sent = false;
            try {
                do {
                    TElProxyStream stream_partial;
                    // writeLen is the total size, not a remaining length. The chunk is everything
                    // from writeFrom to the end, capped at FChunkedUploadChunkSize; only the last,
                    // possibly short, chunk sets sent. For example, with 8,000,000 bytes and the
                    // default 3,276,800: chunks start at 0 and 3,276,800 with the full size, then
                    // 6,553,600 with 1,446,400 bytes.
                    long chunkSize = writeLen - writeFrom;
                    if ((chunkSize <= FChunkedUploadChunkSize)) {
                        sent = true;
                    } else {
                        chunkSize = FChunkedUploadChunkSize;
                    }
                    // Called before each chunk so that the previous chunk's response body is
                    // cleared from the shared output stream. parseServerResponse then sees only
                    // the final reply.
                    checkTransport();
                    FHttpClient.getRequestParameters().setContentRangeStart(writeFrom);
                    // Content-Range end is inclusive, hence the -1. A chunk of 3,276,800 bytes
                    // starting at 0 ends at 3,276,799.
                    FHttpClient.getRequestParameters().setContentRangeEnd(writeFrom + chunkSize - 1);
                    FHttpClient.getRequestParameters().setContentRangeFullSize(writeLen);
                    stream_partial = createProxyStream(dataSource, writeFrom, chunkSize, true, progressFunc);
                    try {
                        int result = FHttpClient.put(file.FUploadSessionUrl, stream_partial, false);
                        // 202 means the chunk was accepted and more are expected; 200 or 201 come
                        // back once the final chunk completes the item. Any other status aborts
                        // the whole upload.
                        if (((result != 202) && (result != 200) && (result != 201))) {
                            throw new EElOneDriveDataStorageError(129075, result, "Failed to upload a chunk at offset %d", (int) writeFrom);
                        }
                    } catch (Throwable e) {
                        Object[] stream_partialBuffer = new Object[1];
                        stream_partialBuffer[0] = stream_partial;
                        SBUtils.freeAndNil(stream_partialBuffer);
                        stream_partial = (TElProxyStream) stream_partialBuffer[0];
                        throw e;
                    }
                    {
                        Object[] stream_partialBuffer = new Object[1];
                        stream_partialBuffer[0] = stream_partial;
                        SBUtils.freeAndNil(stream_partialBuffer);
                        stream_partial = (TElProxyStream) stream_partialBuffer[0];
                    }
                    if (sent) {
                        // Only the final response describes the finished item. The session is over
                        // at that point, so its URL is dropped before the file reloads its
                        // metadata.
                        TElJsonObject response = parseServerResponse(true);
                        String[] uploadSessionUrlBuffer = new String[1];
                        system.fpc_initialize_array_unicodestring(uploadSessionUrlBuffer, 0);
                        uploadSessionUrlBuffer[0] = file.FUploadSessionUrl;
                        SBUtils.releaseString(uploadSessionUrlBuffer);
                        file.FUploadSessionUrl = uploadSessionUrlBuffer[0];
                        file.load(response, true);
                    }
                    // This advance only matters when another chunk follows, because the loop exits
                    // right after the final one.
                    writeFrom += chunkSize;
                } while ((!sent));
            } finally {
                // Bearer authentication must be restored even if a chunk fails; otherwise later
                // API calls on this client would go out without the access token.
                FHttpClient.getRequestParameters().setPassword(FAccessToken);
                FHttpClient.setUseOAuth2(true);
            }
        } catch (EElOneDriveDataStorageError e) {
            // Error 129042 is treated as a dead session. The URL is cleared before the DELETE, so
            // that a failing DELETE still leaves the file ready to start a fresh session next
            // time.
            if (e.getErrorCode() == 129042) {
                String sessionUrl = file.FUploadSessionUrl;
                file.FUploadSessionUrl = SBStrUtils.EmptyString;
                performDelete(sessionUrl, 204);
            }
            throw e;
        }
    }
}
