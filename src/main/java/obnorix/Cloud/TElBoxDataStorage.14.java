package obnorix.Cloud;
import obnorix.Base.SBDumper;
import obnorix.Base.SBJSON;
import obnorix.Base.SBStrUtils;
import obnorix.Base.SBStreams;
import obnorix.Base.SBUtils;
import obnorix.Base.TElJsonObject;
import obnorix.Base.TElMemoryStream;
import obnorix.Base.TElStream;
import obnorix.Base.TElStringList;
import obnorix.Base.TSBBoolean;
import obnorix.Base.TSBDumperDetailLevel;
import obnorix.HTTPClient.TElHTTPSClient;

public class TElBoxDataStorage extends TElCustomDataStorage
{
    protected TElHTTPSClient FHttpClient;

    protected TElMemoryStream FHttpOutput;

    protected boolean FUseETags;

    protected final int performPost(String url, String ifMatch, String fileName, TElStringList fields, TElStream fileStream, TElJsonObject [] aOutput)
    {
        int result = 0;
        aOutput[0] = null;

        if ((SBDumper.Dumper != null) && (SBDumper.Dumper.getLevel().fpcOrdinal() != 0))
        {
            SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, this.getInternalObjectID() ,"Cloud","SBBoxDataStorage","TElBoxDataStorage","PerformPost", "Url: " + url);
            SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, this.getInternalObjectID() ,"Cloud","SBBoxDataStorage","TElBoxDataStorage","PerformPost", "ETag: " + ifMatch);
            SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, this.getInternalObjectID() ,"Cloud","SBBoxDataStorage","TElBoxDataStorage","PerformPost", "FileName: " + fileName);
            if (fields != null)
            {
                SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, this.getInternalObjectID() ,"Cloud","SBBoxDataStorage","TElBoxDataStorage","PerformPost", "Form:");
                for (int i = 0; i < fields.getCount(); i++)
                    SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, this.getInternalObjectID() ,"Cloud","SBBoxDataStorage","TElBoxDataStorage","PerformPost", fields.getString(i));
            }
            if (fileStream != null)
            {
                SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlTrace, this.getInternalObjectID() ,"Cloud","SBBoxDataStorage","TElBoxDataStorage","PerformPost", "Data:");
                SBDumper.Dumper.writeBinary(TSBDumperDetailLevel.ddlTrace, this.getInternalObjectID() ,"Cloud","SBBoxDataStorage","TElBoxDataStorage","PerformPost", fileStream);
            }
        }

        checkTransport();

        // Cleared again after checkTransport so an exception leaves the caller with null. The
        // previous response is wiped so it cannot be parsed as this one.
        aOutput[0] = null;
        SBStreams.streamClear(FHttpOutput);
        
        if (FUseETags)
            FHttpClient.getRequestParameters().setIfMatch(ifMatch);

        try 
        {
            result = FHttpClient.postWebForm(url, fields, fileName, fileName, fileStream, "", false);
        } 
        finally 
        {
            // Reset in finally so an ETag never leaks into the next request on the shared client,
            // even when the post throws.
            FHttpClient.getRequestParameters().setIfMatch("");
        }
        // The HTTP result code is not checked here, so callers must inspect it. An empty body is
        // always an error for posts, unlike performPut.
        if (SBStreams.streamSize(FHttpOutput) == 0)
            throw new EElBoxDataStorageError(129069, "Empty server response received");
        
        aOutput[0] = parseServerResponse();
        if ((SBDumper.Dumper != null) && (SBDumper.Dumper.getLevel().fpcOrdinal() != 0))
        {
            if (aOutput[0] != null)
                SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, this.getInternalObjectID() ,"Cloud","SBBoxDataStorage","TElBoxDataStorage","PerformPost", "Response: "+ aOutput[0].getText());
            SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, this.getInternalObjectID() ,"Cloud","SBBoxDataStorage","TElBoxDataStorage","PerformPost", "Result: "+ SBStrUtils.intToStr(result));
        }
        return result;
    }

    protected final int performPut(String url, String ifMatch, TElStream fileStream, String dataMimeType, boolean allowEmptyResponse, TElJsonObject [] aOutput)
    {
        int result = 0;
        aOutput[0] = null;

        if ((SBDumper.Dumper != null) && (SBDumper.Dumper.getLevel().fpcOrdinal() != 0))
        {
            SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, this.getInternalObjectID() ,"Cloud","SBBoxDataStorage","TElBoxDataStorage","PerformPut", "Url: " + url);
            SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, this.getInternalObjectID() ,"Cloud","SBBoxDataStorage","TElBoxDataStorage","PerformPut", "ETag: " + ifMatch);
            if (fileStream != null)
            {
                SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlTrace, this.getInternalObjectID() ,"Cloud","SBBoxDataStorage","TElBoxDataStorage","PerformPut", "Data:");
                SBDumper.Dumper.writeBinary(TSBDumperDetailLevel.ddlTrace, this.getInternalObjectID() ,"Cloud","SBBoxDataStorage","TElBoxDataStorage","PerformPut", fileStream);
            }
            SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, this.getInternalObjectID() ,"Cloud","SBBoxDataStorage","TElBoxDataStorage","PerformPut", "DataMimeType: " + dataMimeType);
            SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, this.getInternalObjectID() ,"Cloud","SBBoxDataStorage","TElBoxDataStorage","PerformPut", "AllowEmptyResponse: " + SBUtils.sbBoolToStr(allowEmptyResponse));        
        }

        checkTransport();

        aOutput[0] = null;
        SBStreams.streamClear(FHttpOutput);
        
        // An empty dataMimeType falls back to application/octet-stream.
        if (!SBStrUtils.stringIsEmpty(dataMimeType))
            FHttpClient.getRequestParameters().setContentType(dataMimeType);
        else
            FHttpClient.getRequestParameters().setContentType("application/octet-stream");

        // If-Match is sent only when ETags are enabled. Otherwise ifMatch is logged but ignored.
        if(this.FUseETags)
            FHttpClient.getRequestParameters().setIfMatch(ifMatch);

        try 
        {
            result = FHttpClient.put(url, fileStream, false);           
        } 
        finally 
        {
            // Both headers are cleared even on failure because the client's request parameters
            // persist across calls.
            FHttpClient.getRequestParameters().setContentType("");
            FHttpClient.getRequestParameters().setIfMatch("");
        }

        // When the body is empty, aOutput[0] stays null. The call fails only if allowEmptyResponse
        // is false.
        if (SBStreams.streamSize(FHttpOutput) != 0)
        {
            aOutput[0] = parseServerResponse();
            if ((SBDumper.Dumper != null) && (SBDumper.Dumper.getLevel().fpcOrdinal() != 0))
            {
                if (aOutput[0] != null)
                    SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, this.getInternalObjectID() ,"Cloud","SBBoxDataStorage","TElBoxDataStorage","PerformPut", "Response: "+ aOutput[0].getText());
                SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, this.getInternalObjectID() ,"Cloud","SBBoxDataStorage","TElBoxDataStorage","PerformPut", "Result: "+ SBStrUtils.intToStr(result));
            }
        }
        else
        {
            if (!allowEmptyResponse)
                throw new EElBoxDataStorageError(129069, "Empty server response received");
        }
        return result;
    }

    protected final int performPut(String url, String ifMatch, TElJsonObject input, boolean allowEmptyResponse, TElJsonObject [] aOutput)
    {
        int result = 0;
        aOutput[0] = null;

        if ((SBDumper.Dumper != null) && (SBDumper.Dumper.getLevel().fpcOrdinal() != 0))
        {
            SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, this.getInternalObjectID() ,"Cloud","SBBoxDataStorage","TElBoxDataStorage","PerformPut", "Url: " + url);
            SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, this.getInternalObjectID() ,"Cloud","SBBoxDataStorage","TElBoxDataStorage","PerformPut", "ETag: " + ifMatch);
            if (input != null)
                SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, this.getInternalObjectID() ,"Cloud","SBBoxDataStorage","TElBoxDataStorage","PerformPut", "Info: " + input.getText());
            SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, this.getInternalObjectID() ,"Cloud","SBBoxDataStorage","TElBoxDataStorage","PerformPut", "AllowEmptyResponse: " + SBUtils.sbBoolToStr(allowEmptyResponse));
            
        }

        // The JSON body is serialized into a temporary stream that is released in the finally
        // block, even when the request throws. input must be non-null here, because only the
        // logging above checks it.
        TElMemoryStream dataStream = new TElMemoryStream();
        try 
        {
            input.write(dataStream);
            
            // Rewind after writing, otherwise the stream-based put would start at the end and send
            // no body.
            SBStreams.setStreamPosition(dataStream, 0);
            TElJsonObject []_ref_temp = {null};
            // Content type is fixed to the JSON MIME type. The empty-response rule comes from
            // allowEmptyResponse.
            result = performPut(url, ifMatch, dataStream, SBJSON.CJsonMimeType, allowEmptyResponse, _ref_temp);
            aOutput[0] = _ref_temp[0];
        } 
        finally 
        {
            Object[] streamRef = {dataStream};
            SBUtils.freeAndNil(streamRef);
            dataStream = (TElMemoryStream) streamRef[0];
        }

        if ((SBDumper.Dumper != null) && (SBDumper.Dumper.getLevel().fpcOrdinal() != 0))
        {
            if (aOutput[0] != null)
                SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, this.getInternalObjectID() ,"Cloud","SBBoxDataStorage","TElBoxDataStorage","PerformPut", "Response: "+ aOutput[0].getText());
            SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, this.getInternalObjectID() ,"Cloud","SBBoxDataStorage","TElBoxDataStorage","PerformPut", "Result: "+ SBStrUtils.intToStr(result));
        }

        return result;
    }

    /**
     * Anything that is not a TElBoxFolder is purged as a file. The ETag is passed along for the
     * conditional request.
     */
    public final void purgeObject(TElBoxDataStorageObject[] Obj)
    {
        TElBoxDataStorageObject boxObj = Obj[0];        
        if (!(boxObj instanceof TElBoxFolder))
            filePurge(boxObj.getID(), Obj[0].getETag());
        else
            folderPurge(boxObj.getID(), Obj[0].getETag());
    }

    /**
     * This method never returns normally. Every path throws, and the finally block passes
     * aOutput[0] through freeAndNil and stores the result back into aOutput[0].
     */
    protected final void raiseServerError(int responseCode, TElJsonObject[] aOutput)
    {
        if ((SBDumper.Dumper != null) && (SBDumper.Dumper.getLevel().fpcOrdinal() != 0))
        {
            SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, this.getInternalObjectID() ,"Cloud","SBBoxDataStorage","TElBoxDataStorage","RaiseServerError", "ResponseCode: " + SBStrUtils.intToStr(responseCode));
            if (aOutput[0] != null)
                SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, this.getInternalObjectID() ,"Cloud","SBBoxDataStorage","TElBoxDataStorage","RaiseServerError", "Response: " + aOutput[0].getText());
        }
        // A missing parsed body gives the generic 129069 error, which keeps the HTTP response
        // code.
        if (aOutput[0] == null)
            throw new EElBoxDataStorageError(129069, responseCode, "Invalid server response received");
        try 
        {
            // A body without a non-empty "type" string is not treated as a structured server
            // error. Only one that has it becomes EElBoxServerError.
            if (SBStrUtils.stringIsEmpty(aOutput[0].getStringValue("type", "")))
                throw new EElBoxDataStorageError(129069, responseCode, "Invalid server response received");
            throw new EElBoxServerError(129072, responseCode, aOutput[0]);            
        } 
        finally 
        {
            Object[] outputRef = {aOutput[0]};
            SBUtils.freeAndNil(outputRef);
            aOutput[0] = (TElJsonObject) outputRef[0];
        }
    }

    /**
     * Func is deep-copied so the callback is invoked on a local snapshot. If no method is
     * assigned, nothing happens and nothing is thrown.
     */
    protected final void reportProgress(TSBDataStorageProgressFunc Func, TSBDataStorageOperation Operation, long /*Int64 */ ObjSize, long /*Int64 */ TotalSize)
    {
        TSBBoolean Cancel;
        TSBDataStorageProgressFunc func;
        
        Cancel = new TSBBoolean();
        func = new TSBDataStorageProgressFunc();

        Func.fpcDeepCopy(func);
        
        if (func.method.code != null)
        {
            // Cancel starts as false on every call, so the handler must set it explicitly to
            // abort.
            TSBBoolean.assign(false).fpcDeepCopy(Cancel);
            func.invoke(Operation, ObjSize, TotalSize, null, Cancel);
            // A true Cancel raises 129042, which aborts the surrounding operation from inside the
            // progress report.
            if (TSBBoolean.assign(Cancel))
                throw new EElBoxDataStorageError(129042, "Operation interrupted by user");
        }
    }

    public final void restoreObject(TElBoxDataStorageObject obj)
    {
        restoreObject(obj, null, "");
    }

    /**
     * A null targetFolder gives an empty destination id. An empty newName is passed through
     * unchanged. obj itself is also handed to the restore call.
     */
    public final void restoreObject(TElBoxDataStorageObject obj, TElBoxFolder targetFolder, String newName)
    {
        String destinationId;
        
        destinationId = "";
        if (targetFolder != null)
            destinationId = targetFolder.getID();

        if (!(obj instanceof TElBoxFolder)) 
            fileRestore(obj.getID(), destinationId, newName, obj);
        else 
            folderRestore(obj.getID(), destinationId, newName, obj);
    }

    public final void setHttpClient(TElHTTPSClient value)
    {
        // The output stream is detached from the old client only if it is still this storage's
        // buffer, so a stream set by someone else is left alone. The buffer is freed only when a
        // previous client existed.
        if (FHttpClient != null)
        {
            if (FHttpClient.getOutputStream() == FHttpOutput)
                FHttpClient.setOutputStream(null);
            Object[] outputRef = {FHttpOutput};
            SBUtils.freeAndNil(outputRef);
            FHttpOutput = (TElMemoryStream) outputRef[0];
        }
        // The new client is stored without any output stream attached here.
        this.FHttpClient = value;
    }

}
