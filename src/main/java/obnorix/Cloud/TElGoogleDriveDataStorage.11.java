package obnorix.Cloud;
import org.freepascal.rtl.TObject;

import obnorix.Base.SBBaseClasses;
import obnorix.Base.SBDumper;
import obnorix.Base.SBJSON;
import obnorix.Base.SBStrUtils;
import obnorix.Base.SBStreams;
import obnorix.Base.SBUtils;
import obnorix.Base.TElJsonEntity;
import obnorix.Base.TElJsonObject;
import obnorix.Base.TElMemoryStream;
import obnorix.Base.TSBDumperDetailLevel;
import obnorix.HTTPClient.TElHTTPSClient;

public class TElGoogleDriveDataStorage extends TElCustomDataStorage {
    protected TElHTTPSClient FHttpClient;
    protected TElMemoryStream FHttpOutput;
    protected boolean FUsePatchMethod;

    @Override
    protected void dsReleaseObject(TElCustomDataStorageObject[] obj, TObject data) {
        // Only Google Drive objects may be released through this storage; any other type raises
        // 129030.
        TElCustomDataStorageObject storageObject = obj[0];
        if (!(storageObject instanceof TElGoogleDriveDataStorageObject)) {
            throw new EElGoogleDriveDataStorageError(129030, "Invalid operation parameter(s)");
        }

        // files still being uploaded are completed before release
        if (storageObject instanceof TElGoogleDriveFile) {
            finishUploading((TElGoogleDriveFile) storageObject);
        }

        // The object is freed through a one-element holder so obj[0] receives the nil written back
        // by freeAndNil.
        Object[] holder = { obj[0] };
        SBUtils.freeAndNil(holder);
        obj[0] = (TElCustomDataStorageObject) holder[0];
    }

    @Override
    protected void dsSetSecMetadata(byte[] metadata, TElCustomDataStorageObject obj, TObject data) {
        // Security metadata is not supported by this storage, so any call raises 129067.
        throw new EElGoogleDriveDataStorageError(129067, "This operation must not be executed");
    }

    /**
     * Reads the whole buffered HTTP body, clears the buffer and parses it as JSON. Throws 129069
     * when the body is empty, unparsable or not a JSON object; an exception the default handler
     * claims is rethrown unchanged instead.
     */
    protected final TElJsonObject parseServerResponse() {
        byte[] output = new byte[0];
        TElJsonEntity entity = null;
        try {
            if (SBStreams.streamSize(FHttpOutput) == 0L) {
                throw new EElGoogleDriveDataStorageError(129069, "Empty server response received");
            }

            // The buffer is sized from the stream length cast to int, so the body is read in one
            // piece.
            output = (byte[])new byte[(int)SBStreams.streamSize(FHttpOutput)];

            FHttpOutput.setPosition(0L);
            byte[][] buffer = { output };
            SBStreams.streamRead(FHttpOutput, buffer, 0, (output != null ? output.length : 0));
            output = buffer[0];
            // The output stream is emptied once copied so the next request starts with no leftover
            // bytes.
            SBStreams.streamClear(FHttpOutput);
            
            try {
                entity = TElJsonEntity.read(output);
            } catch (Exception ee) {
                if (SBBaseClasses.defaultExceptionHandler(ee, getInternalObjectID())) {
                    throw ee;
                }

                throw new EElGoogleDriveDataStorageError(129069,
                        "Invalid server response received\r\n" + ee.getMessage());
            }
            
            if ((entity == null) || !(entity instanceof TElJsonObject)) {
                // A parsed entity that is not an object is released here because the caller never
                // receives it.
                SBUtils.freeAndNil(new Object[] { entity });
                throw new EElGoogleDriveDataStorageError(129069, "Invalid server response received");
            }

            TElJsonObject result = (TElJsonObject)entity;

            if (SBDumper.Dumper != null) {
                if ((SBDumper.Dumper.getLevel().fpcOrdinal() != 0) && (result != null)) {
                    SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(),
                            "Cloud", "SBGoogleDriveDataStorage", "TElGoogleDriveDataStorage", "ParseServerResponse", 
                            "Result: " + result.getText());
                }
            }

            return result;
        } finally {
            // The raw bytes are released on every exit path, including the error paths above.
            SBUtils.releaseArray(new byte[][] { output });
        }
    }
    
    /**
     * Sends DELETE and returns the HTTP status code. result[0] is null when the body is empty; an
     * empty body raises 129069 unless allowEmptyResponse is true.
     */
    protected final int performDelete(String url, boolean allowEmptyResponse, TElJsonObject[] result) {
        result[0] = null;

        if (SBDumper.Dumper != null) {
            if (SBDumper.Dumper.getLevel().fpcOrdinal() != 0) {
                SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(),
                        "Cloud", "SBGoogleDriveDataStorage", "TElGoogleDriveDataStorage", "PerformDelete", 
                        "Url: " + url);

                SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(),
                        "Cloud", "SBGoogleDriveDataStorage", "TElGoogleDriveDataStorage", "PerformDelete", 
                        "AllowEmptyResponse: " + SBUtils.sbBoolToStr(allowEmptyResponse));
            }
        }

        checkTransport();

        result[0] = null;

        // Stale output from an earlier request would otherwise be parsed as this response.
        SBStreams.streamClear(FHttpOutput);

        int resultCode;
        try {
            resultCode = FHttpClient.delete(url);
        } finally {
            // Any If-Match set by the caller applies to this one request only and is cleared
            // whether or not the delete succeeds.
            FHttpClient.getRequestParameters().setIfMatch(SBStrUtils.EmptyString);
        }

        // retrieve the server response
        if (SBStreams.streamSize(FHttpOutput) != 0L) {
            result[0] = parseServerResponse();

            if (SBDumper.Dumper != null) {
                if (SBDumper.Dumper.getLevel().fpcOrdinal() != 0) {
                    if (result[0] != null) {
                        SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug,
                                getInternalObjectID(), "Cloud",
                                "SBGoogleDriveDataStorage", "TElGoogleDriveDataStorage", "PerformDelete", 
                                "Response: " + result[0].getText());
                    }

                    SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(),
                            "Cloud", "SBGoogleDriveDataStorage", "TElGoogleDriveDataStorage", "PerformDelete", 
                            "Result: " + SBStrUtils.intToStr(resultCode));
                }
            }
        } else {
            if (!allowEmptyResponse) {
                throw new EElGoogleDriveDataStorageError(129069, "Empty server response received");
            }
        }

        return resultCode;
    }
    
    /**
     * Sends GET and returns the HTTP status code; empty-body handling matches performDelete.
     */
    protected final int performGet(String url, boolean allowEmptyResponse, TElJsonObject[] result) {
        result[0] = null;

        if (SBDumper.Dumper != null) {
            if (SBDumper.Dumper.getLevel().fpcOrdinal() != 0) {
                SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(),
                        "Cloud", "SBGoogleDriveDataStorage", "TElGoogleDriveDataStorage", "PerformGet", 
                        "Url: " + url);

                SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(),
                        "Cloud", "SBGoogleDriveDataStorage", "TElGoogleDriveDataStorage", "PerformGet", 
                        "AllowEmptyResponse: " + SBUtils.sbBoolToStr(allowEmptyResponse));
            }
        }

        checkTransport();

        result[0] = null;

        SBStreams.streamClear(FHttpOutput);
            
        int resultCode = FHttpClient.get(url);

        // retrieve the server response
        if (SBStreams.streamSize(FHttpOutput) != 0L) {
            result[0] = parseServerResponse();

            if (SBDumper.Dumper != null) {
                if (SBDumper.Dumper.getLevel().fpcOrdinal() != 0) {
                    if (result[0] != null) {
                        SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug,
                                getInternalObjectID(), "Cloud", 
                                "SBGoogleDriveDataStorage", "TElGoogleDriveDataStorage", "PerformGet", 
                                "Response: " + (result[0] != null ? result[0].getText() : SBStrUtils.EmptyString));
                    }

                    SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(),
                            "Cloud", "SBGoogleDriveDataStorage", "TElGoogleDriveDataStorage", "PerformGet", 
                            "Result: " + SBStrUtils.intToStr(resultCode));
                }
            }
        } else {
            if (!allowEmptyResponse) {
                throw new EElGoogleDriveDataStorageError(129069, "Empty server response received");
            }
        }

        return resultCode;
    }
    
    /**
     * Sends changes as a JSON body with PATCH semantics and returns the status code. changes must
     * not be null, since it is written to the request body. Empty-body handling matches
     * performDelete.
     */
    protected final int performPatch(String url, TElJsonObject changes, boolean allowEmptyResponse, TElJsonObject[] result) {
        int resultCode = 0;
        int headerIndex = -1;

        result[0] = null;

        if (SBDumper.Dumper != null) {
            if (SBDumper.Dumper.getLevel().fpcOrdinal() != 0) {
                SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(),
                        "Cloud", "SBGoogleDriveDataStorage", "TElGoogleDriveDataStorage", "PerformPatch", 
                        "Url: " + url);

                if (changes != null) {
                    SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(),
                            "Cloud", "SBGoogleDriveDataStorage", "TElGoogleDriveDataStorage", "PerformPatch", 
                            "Changes: " + changes.getText());
                }
            }
        }

        checkTransport();

        result[0] = null;

        SBStreams.streamClear(FHttpOutput);

        TElMemoryStream input = new TElMemoryStream();

        try {
            changes.write(input);
            // The stream is rewound after writing so the client sends the body from its first
            // byte.
            SBStreams.setStreamPosition(input, 0L);

            FHttpClient.getRequestParameters().setContentType(SBJSON.CJsonMimeType);

            // without the PATCH method the request is sent as POST with a method override header
            if (!FUsePatchMethod) {
                // The index returned by add is kept so the finally block removes exactly this
                // header; the shared client would otherwise send the override on every later
                // request.
                headerIndex = FHttpClient.getRequestParameters().getCustomHeaders().add("X-HTTP-Method-Override: PATCH");
                resultCode = FHttpClient.post(url, input, false);
            } else {
                resultCode = FHttpClient.customRequest(url, "PATCH", input, false);
            }
        } finally {
            // The client's request parameters are shared across calls, so content type and
            // If-Match are reset even when the request throws; a stale If-Match would make later
            // requests conditional.
            FHttpClient.getRequestParameters().setContentType(SBStrUtils.EmptyString);
            FHttpClient.getRequestParameters().setIfMatch(SBStrUtils.EmptyString);

            if (headerIndex >= 0) {
                FHttpClient.getRequestParameters().getCustomHeaders().removeAt(headerIndex);
            }

            // The input stream belongs to this method and is freed whether or not the request
            // succeeds.
            SBUtils.freeAndNil(new Object[] { input });
        }

        // retrieve the server response
        if (SBStreams.streamSize(FHttpOutput) != 0L) {
            result[0] = parseServerResponse();

            if (SBDumper.Dumper != null) {
                if (SBDumper.Dumper.getLevel().fpcOrdinal() != 0) {
                    if (result[0] != null) {
                        SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug,
                                getInternalObjectID(), "Cloud", 
                                "SBGoogleDriveDataStorage", "TElGoogleDriveDataStorage", "PerformPatch", 
                                "Response: " + (result[0] != null ? result[0].getText() : SBStrUtils.EmptyString));
                    }

                    SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(),
                            "Cloud", "SBGoogleDriveDataStorage", "TElGoogleDriveDataStorage", "PerformPatch", 
                            "Result: " + SBStrUtils.intToStr(resultCode));
                }
            }
        } else {
            if (!allowEmptyResponse) {
                throw new EElGoogleDriveDataStorageError(129069, "Empty server response received");
            }
        }

        return resultCode;
    }
}
