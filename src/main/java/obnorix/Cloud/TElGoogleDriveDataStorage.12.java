package obnorix.Cloud;
import org.freepascal.rtl.system;
import obnorix.Base.SBDumper;
import obnorix.Base.SBEncoding;
import obnorix.Base.SBJSON;
import obnorix.Base.SBStrUtils;
import obnorix.Base.SBStreams;
import obnorix.Base.SBUtils;
import obnorix.Base.TElJsonObject;
import obnorix.Base.TElMemoryStream;
import obnorix.Base.TSBDumperDetailLevel;
import obnorix.HTTPClient.TElHTTPSClient;

public class TElGoogleDriveDataStorage extends TElCustomDataStorage {
    protected TElHTTPSClient FHttpClient;
    protected TElMemoryStream FHttpOutput;

    /**
     * This overload posts a multipart/related upload: the JSON metadata part first, then the raw
     * data part. It returns the HTTP result code. responseHolder[0] receives the parsed reply, or
     * null when the server sent no body.
     */
    protected final int performPost(String url, TElJsonObject jsonObject, byte[] data, boolean allowEmptyResponse, TElJsonObject[] responseHolder) {
        // The response slot is cleared first, so an exception thrown anywhere below never leaves a
        // stale object from an earlier call.
        responseHolder[0] = null;
        // All Dumper output is diagnostic only. It runs solely when a dumper exists and its level
        // is not the zero ordinal, and it does not change the request.
        if ((SBDumper.Dumper != null) && (SBDumper.Dumper.getLevel().fpcOrdinal() != 0)) {
            String[] urlLine = new String[1];
            system.fpc_initialize_array_unicodestring(urlLine, 0);
            urlLine[0] = "";
            system.fpc_unicodestr_concat(urlLine, "Url: ", url);
            SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "Cloud", "SBGoogleDriveDataStorage", "TElGoogleDriveDataStorage", "PerformPost", urlLine[0]);
            if (jsonObject != null) {
                String[] infoLine = new String[1];
                system.fpc_initialize_array_unicodestring(infoLine, 0);
                infoLine[0] = "";
                system.fpc_unicodestr_concat(infoLine, "Info: ", jsonObject.getText());
                SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "Cloud", "SBGoogleDriveDataStorage", "TElGoogleDriveDataStorage", "PerformPost", infoLine[0]);
            }
            SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlTrace, getInternalObjectID(), "Cloud", "SBGoogleDriveDataStorage", "TElGoogleDriveDataStorage", "PerformPost", "Data:");
            SBDumper.Dumper.writeBinary(TSBDumperDetailLevel.ddlTrace, getInternalObjectID(), "Cloud", "SBGoogleDriveDataStorage", "TElGoogleDriveDataStorage", "PerformPost", data, 0, (data != null) ? (data.length) : (0));
            String[] allowEmptyLine = new String[1];
            system.fpc_initialize_array_unicodestring(allowEmptyLine, 0);
            allowEmptyLine[0] = "";
            system.fpc_unicodestr_concat(allowEmptyLine, "AllowEmptyResponse: ", SBUtils.sbBoolToStr(allowEmptyResponse));
            SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "Cloud", "SBGoogleDriveDataStorage", "TElGoogleDriveDataStorage", "PerformPost", allowEmptyLine[0]);
        }
        // checkTransport runs before any stream is touched, so a failure here leaves FHttpOutput
        // and the request parameters unchanged.
        checkTransport();
        responseHolder[0] = null;
        // FHttpOutput is emptied so that the size test after the request reflects only this
        // response.
        SBStreams.streamClear(FHttpOutput);
        TElMemoryStream data_strm = new TElMemoryStream();
        int result;
        try {
            // multipart/related body: JSON metadata part followed by the raw data part
            String guid = SBUtils.generateGUID();
            // The boundary comes from a freshly generated GUID, so each request gets its own
            // value, and one is unlikely to appear inside the JSON metadata or the raw data. The
            // same string must be used for every delimiter line and for the Content-Type header at
            // line 102.
            String boundary = SBStrUtils.stringSubstring(guid, 2, ((guid == null) ? 0 : guid.length()) - 2);
            // This leading blank line comes before the first boundary. Parsers skip it as the
            // multipart preamble.
            SBStreams.streamWriteLn(data_strm, SBStrUtils.EmptyString);
            String[] openingLine = new String[1];
            system.fpc_initialize_array_unicodestring(openingLine, 0);
            openingLine[0] = "";
            system.fpc_unicodestr_concat(openingLine, "--", boundary);
            SBStreams.streamWriteLn(data_strm, openingLine[0]);
            String[] jsonTypeLine = new String[1];
            system.fpc_initialize_array_unicodestring(jsonTypeLine, 0);
            jsonTypeLine[0] = "";
            String[] jsonTypeParts = new String[3];
            system.fpc_initialize_array_unicodestring(jsonTypeParts, 0);
            jsonTypeParts[0] = "Content-Type: ";
            jsonTypeParts[1] = SBJSON.CJsonMimeType;
            jsonTypeParts[2] = "; charset=utf-8";
            system.fpc_unicodestr_concat_multi(jsonTypeLine, jsonTypeParts);
            SBStreams.streamWriteLn(data_strm, jsonTypeLine[0]);
            SBStreams.streamWriteLn(data_strm, SBStrUtils.EmptyString);
            // jsonObject is dereferenced without a check, so this overload requires non-null
            // metadata. Callers without metadata should use the overload at line 136.
            jsonObject.write(data_strm);
            SBStreams.streamWriteLn(data_strm, SBStrUtils.EmptyString);
            String[] separatorLine = new String[1];
            system.fpc_initialize_array_unicodestring(separatorLine, 0);
            separatorLine[0] = "";
            system.fpc_unicodestr_concat(separatorLine, "--", boundary);
            SBStreams.streamWriteLn(data_strm, separatorLine[0]);
            // The data part's Content-Type follows the metadata's "mimeType" field. When that
            // field is absent or empty, it falls back to application/octet-stream.
            String contentType = jsonObject.getStringValue("mimeType", SBStrUtils.EmptyString);
            if (SBStrUtils.stringIsEmpty(contentType))
                contentType = "application/octet-stream";
            String[] dataTypeLine = new String[1];
            system.fpc_initialize_array_unicodestring(dataTypeLine, 0);
            dataTypeLine[0] = "";
            system.fpc_unicodestr_concat(dataTypeLine, "Content-Type: ", contentType);
            SBStreams.streamWriteLn(data_strm, dataTypeLine[0]);
            SBStreams.streamWriteLn(data_strm, SBStrUtils.EmptyString);
            // A null data array writes a zero-length part, so the request still carries both
            // parts.
            SBStreams.streamWrite(data_strm, data, 0, (data != null) ? (data.length) : (0));
            SBStreams.streamWriteLn(data_strm, SBStrUtils.EmptyString);
            String[] closingLine = new String[1];
            system.fpc_initialize_array_unicodestring(closingLine, 0);
            closingLine[0] = "";
            String[] closingParts = new String[3];
            system.fpc_initialize_array_unicodestring(closingParts, 0);
            closingParts[0] = "--";
            closingParts[1] = boundary;
            // A trailing "--" after the boundary marks the closing delimiter. Without it, the body
            // has no defined end.
            closingParts[2] = "--";
            system.fpc_unicodestr_concat_multi(closingLine, closingParts);
            SBStreams.streamWriteLn(data_strm, closingLine[0]);
            // The stream is rewound because post reads from the current position. Without the
            // rewind, the body would be sent empty.
            SBStreams.setStreamPosition(data_strm, 0L);
            String[] requestType = new String[1];
            system.fpc_initialize_array_unicodestring(requestType, 0);
            requestType[0] = "";
            String[] requestTypeParts = new String[3];
            system.fpc_initialize_array_unicodestring(requestTypeParts, 0);
            requestTypeParts[0] = "multipart/related; boundary=\"";
            requestTypeParts[1] = boundary;
            requestTypeParts[2] = "\"";
            system.fpc_unicodestr_concat_multi(requestType, requestTypeParts);
            FHttpClient.getRequestParameters().setContentType(requestType[0]);
            result = FHttpClient.post(url, data_strm, false);
        } finally {
            // The content type and If-Match are reset even when post throws. FHttpClient is shared
            // by every request this storage makes, so a leftover multipart type or If-Match value
            // would leak into the next call.
            FHttpClient.getRequestParameters().setContentType(SBStrUtils.EmptyString);
            FHttpClient.getRequestParameters().setIfMatch(SBStrUtils.EmptyString);
            // The memory stream is created per call and freed here in all cases, success or
            // exception.
            Object[] streamRef = {data_strm};
            SBUtils.freeAndNil(streamRef);
        }
        // FHttpOutput was cleared before the request, so a nonzero size here means this call
        // received a body. An empty body is only an error when allowEmptyResponse is false;
        // otherwise the result code is returned with responseHolder[0] left null.
        if (SBStreams.streamSize(FHttpOutput) != 0L) {
            responseHolder[0] = parseServerResponse();
            if ((SBDumper.Dumper != null) && (SBDumper.Dumper.getLevel().fpcOrdinal() != 0)) {
                if (responseHolder[0] != null) {
                    String[] responseLine = new String[1];
                    system.fpc_initialize_array_unicodestring(responseLine, 0);
                    responseLine[0] = "";
                    system.fpc_unicodestr_concat(responseLine, "Response: ", responseHolder[0].getText());
                    SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "Cloud", "SBGoogleDriveDataStorage", "TElGoogleDriveDataStorage", "PerformPost", responseLine[0]);
                }
                String[] resultLine = new String[1];
                system.fpc_initialize_array_unicodestring(resultLine, 0);
                resultLine[0] = "";
                system.fpc_unicodestr_concat(resultLine, "Result: ", SBStrUtils.intToStr(result));
                SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "Cloud", "SBGoogleDriveDataStorage", "TElGoogleDriveDataStorage", "PerformPost", resultLine[0]);
            }
        } else if (!allowEmptyResponse) {
            // This is reached only after the request completed, so the HTTP result code is lost to
            // the caller in this case.
            throw new EElGoogleDriveDataStorageError(129069, "Empty server response received");
        }
        return result;
    }

    /**
     * This overload posts the JSON object itself as the body, with the JSON MIME type. With a null
     * jsonObject it falls back to an empty-body POST.
     */
    protected final int performPost(String url, TElJsonObject jsonObject, boolean allowEmptyResponse, TElJsonObject[] responseHolder) {
        responseHolder[0] = null;
        if ((SBDumper.Dumper != null) && (SBDumper.Dumper.getLevel().fpcOrdinal() != 0)) {
            String[] urlLine = new String[1];
            system.fpc_initialize_array_unicodestring(urlLine, 0);
            urlLine[0] = "";
            system.fpc_unicodestr_concat(urlLine, "Url: ", url);
            SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "Cloud", "SBGoogleDriveDataStorage", "TElGoogleDriveDataStorage", "PerformPost", urlLine[0]);
            if (jsonObject != null) {
                String[] infoLine = new String[1];
                system.fpc_initialize_array_unicodestring(infoLine, 0);
                infoLine[0] = "";
                system.fpc_unicodestr_concat(infoLine, "Info: ", jsonObject.getText());
                SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "Cloud", "SBGoogleDriveDataStorage", "TElGoogleDriveDataStorage", "PerformPost", infoLine[0]);
            }
            String[] allowEmptyLine = new String[1];
            system.fpc_initialize_array_unicodestring(allowEmptyLine, 0);
            allowEmptyLine[0] = "";
            system.fpc_unicodestr_concat(allowEmptyLine, "AllowEmptyResponse: ", SBUtils.sbBoolToStr(allowEmptyResponse));
            SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "Cloud", "SBGoogleDriveDataStorage", "TElGoogleDriveDataStorage", "PerformPost", allowEmptyLine[0]);
        }
        int result;
        // A null object is delegated rather than sent as an empty JSON body. The delegate applies
        // the same empty-response rule.
        if (jsonObject != null) {
            checkTransport();
            responseHolder[0] = null;
            SBStreams.streamClear(FHttpOutput);
            TElMemoryStream data_strm = new TElMemoryStream();
            try {
                jsonObject.write(data_strm);
                // The stream is rewound after writing; otherwise post would read from the end and
                // send nothing.
                SBStreams.setStreamPosition(data_strm, 0L);
                FHttpClient.getRequestParameters().setContentType(SBJSON.CJsonMimeType);
                result = FHttpClient.post(url, data_strm, false);
            } finally {
                FHttpClient.getRequestParameters().setContentType(SBStrUtils.EmptyString);
                FHttpClient.getRequestParameters().setIfMatch(SBStrUtils.EmptyString);
                Object[] streamRef = {data_strm};
                SBUtils.freeAndNil(streamRef);
            }
            if (SBStreams.streamSize(FHttpOutput) != 0L) {
                responseHolder[0] = parseServerResponse();
                if ((SBDumper.Dumper != null) && (SBDumper.Dumper.getLevel().fpcOrdinal() != 0)) {
                    if (responseHolder[0] != null) {
                        String[] responseLine = new String[1];
                        system.fpc_initialize_array_unicodestring(responseLine, 0);
                        responseLine[0] = "";
                        system.fpc_unicodestr_concat(responseLine, "Response: ", responseHolder[0].getText());
                        SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "Cloud", "SBGoogleDriveDataStorage", "TElGoogleDriveDataStorage", "PerformPost", responseLine[0]);
                    }
                    String[] resultLine = new String[1];
                    system.fpc_initialize_array_unicodestring(resultLine, 0);
                    resultLine[0] = "";
                    system.fpc_unicodestr_concat(resultLine, "Result: ", SBStrUtils.intToStr(result));
                    SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "Cloud", "SBGoogleDriveDataStorage", "TElGoogleDriveDataStorage", "PerformPost", resultLine[0]);
                }
            } else if (!allowEmptyResponse) {
                throw new EElGoogleDriveDataStorageError(129069, "Empty server response received");
            }
        } else {
            TElJsonObject[] plainResponse = new TElJsonObject[1];
            result = performPost(url, allowEmptyResponse, plainResponse);
            // The delegate's response is copied through the local holder, so responseHolder ends
            // up in the same state as on the direct path.
            responseHolder[0] = plainResponse[0];
        }
        return result;
    }

    /**
     * This overload sends a POST with an empty string body. Only If-Match is reset afterwards,
     * because this path never sets a content type.
     */
    protected final int performPost(String url, boolean allowEmptyResponse, TElJsonObject[] responseHolder) {
        responseHolder[0] = null;
        if ((SBDumper.Dumper != null) && (SBDumper.Dumper.getLevel().fpcOrdinal() != 0)) {
            String[] urlLine = new String[1];
            system.fpc_initialize_array_unicodestring(urlLine, 0);
            urlLine[0] = "";
            system.fpc_unicodestr_concat(urlLine, "Url: ", url);
            SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "Cloud", "SBGoogleDriveDataStorage", "TElGoogleDriveDataStorage", "PerformPost", urlLine[0]);
            String[] allowEmptyLine = new String[1];
            system.fpc_initialize_array_unicodestring(allowEmptyLine, 0);
            allowEmptyLine[0] = "";
            system.fpc_unicodestr_concat(allowEmptyLine, "AllowEmptyResponse: ", SBUtils.sbBoolToStr(allowEmptyResponse));
            SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "Cloud", "SBGoogleDriveDataStorage", "TElGoogleDriveDataStorage", "PerformPost", allowEmptyLine[0]);
        }
        checkTransport();
        responseHolder[0] = null;
        SBStreams.streamClear(FHttpOutput);
        int result;
        try {
            // The "" body means no Content-Type is set here. Any content type must already have
            // been cleared by the earlier calls' finally blocks.
            result = FHttpClient.post(url, "");
        } finally {
            FHttpClient.getRequestParameters().setIfMatch(SBStrUtils.EmptyString);
        }
        if (SBStreams.streamSize(FHttpOutput) != 0L) {
            responseHolder[0] = parseServerResponse();
            if ((SBDumper.Dumper != null) && (SBDumper.Dumper.getLevel().fpcOrdinal() != 0)) {
                if (responseHolder[0] != null) {
                    String[] responseLine = new String[1];
                    system.fpc_initialize_array_unicodestring(responseLine, 0);
                    responseLine[0] = "";
                    system.fpc_unicodestr_concat(responseLine, "Response: ", responseHolder[0].getText());
                    SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "Cloud", "SBGoogleDriveDataStorage", "TElGoogleDriveDataStorage", "PerformPost", responseLine[0]);
                }
                String[] resultLine = new String[1];
                system.fpc_initialize_array_unicodestring(resultLine, 0);
                resultLine[0] = "";
                system.fpc_unicodestr_concat(resultLine, "Result: ", SBStrUtils.intToStr(result));
                SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "Cloud", "SBGoogleDriveDataStorage", "TElGoogleDriveDataStorage", "PerformPost", resultLine[0]);
            }
        } else if (!allowEmptyResponse) {
            throw new EElGoogleDriveDataStorageError(129069, "Empty server response received");
        }
        return result;
    }

    /**
     * This builds the permission resource URL for a file by appending "/permissions/<id>" to the
     * file URL. fileComposeUrl then adds the fields selection.
     */
    protected final String permissionComposeUrl(String fileId, String permissionId, String fields) {
        if ((SBDumper.Dumper != null) && (SBDumper.Dumper.getLevel().fpcOrdinal() != 0)) {
            String[] fileIdLine = new String[1];
            system.fpc_initialize_array_unicodestring(fileIdLine, 0);
            fileIdLine[0] = "";
            system.fpc_unicodestr_concat(fileIdLine, "FileID: ", fileId);
            SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "Cloud", "SBGoogleDriveDataStorage", "TElGoogleDriveDataStorage", "PermissionComposeUrl", fileIdLine[0]);
            String[] permissionIdLine = new String[1];
            system.fpc_initialize_array_unicodestring(permissionIdLine, 0);
            permissionIdLine[0] = "";
            system.fpc_unicodestr_concat(permissionIdLine, "PermissionID: ", permissionId);
            SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "Cloud", "SBGoogleDriveDataStorage", "TElGoogleDriveDataStorage", "PermissionComposeUrl", permissionIdLine[0]);
            String[] fieldsLine = new String[1];
            system.fpc_initialize_array_unicodestring(fieldsLine, 0);
            fieldsLine[0] = "";
            system.fpc_unicodestr_concat(fieldsLine, "Fields: ", fields);
            SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "Cloud", "SBGoogleDriveDataStorage", "TElGoogleDriveDataStorage", "PermissionComposeUrl", fieldsLine[0]);
        }
        String[] permissionPath = new String[1];
        system.fpc_initialize_array_unicodestring(permissionPath, 0);
        permissionPath[0] = "";
        // Only permissionId is URL-encoded here. Encoding of fileId and fields is left to
        // fileComposeUrl. For example, an id containing "/" is escaped, so it cannot add a path
        // segment.
        system.fpc_unicodestr_concat(permissionPath, "/permissions/", SBEncoding.urlEncode(permissionId));
        String result = fileComposeUrl(fileId, permissionPath[0], fields);
        if ((SBDumper.Dumper != null) && (SBDumper.Dumper.getLevel().fpcOrdinal() != 0)) {
            String[] resultLine = new String[1];
            system.fpc_initialize_array_unicodestring(resultLine, 0);
            resultLine[0] = "";
            system.fpc_unicodestr_concat(resultLine, "Result: ", result);
            SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "Cloud", "SBGoogleDriveDataStorage", "TElGoogleDriveDataStorage", "PermissionComposeUrl", resultLine[0]);
        }
        return result;
    }

}
