package obnorix.Cloud;

import org.freepascal.rtl.TObject;
import obnorix.Base.SBDumper;
import obnorix.Base.SBStrUtils;
import obnorix.Base.SBStreams;
import obnorix.Base.SBUtils;
import obnorix.Base.TElJsonObject;
import obnorix.Base.TElMemoryStream;
import obnorix.Base.TElStream;
import obnorix.Base.TSBDumperDetailLevel;
import obnorix.HTTPClient.TElHTTPSClient;

public class TElBoxDataStorage extends TElCustomDataStorage 
{
	protected boolean FUseETags;
	
	protected TElMemoryStream FHttpOutput;
	protected TElHTTPSClient FHttpClient;
	
	@Override protected TElCustomDataStorageObject dsRawCopyObject(TElCustomDataStorageObject SourceObj, TObject CopyOptions, byte[] CopyOptionsBuf, boolean ExternalHandle, TSBDataStorageProgressFunc ProgressFunc) 
	{
	TElBoxDataStorageObject Result = null;
	
		ProgressFunc.fpcDeepCopy( new TSBDataStorageProgressFunc() );
		
		// Only Box objects of this storage can be copied; anything else, including null, is
		// rejected with the same error.
		if ((SourceObj == null) || !(SourceObj instanceof TElBoxDataStorageObject))
			throw new EElBoxDataStorageError
				(129030, "Invalid operation parameter(s)");
		
		TElBoxDataStorageObject Source = (TElBoxDataStorageObject)SourceObj;
		
		boolean isFolder = (Source instanceof TElBoxFolder);
		String FolderIDStr = SBStrUtils.EmptyString;
		String NewName = SBStrUtils.EmptyString;
		String Fields = SBStrUtils.EmptyString;
		// Caller-supplied copy options replace the defaults in full, including the field list, and
		// must be TElBoxCopyParams.
		if (CopyOptions != null) {
			if (!(CopyOptions instanceof TElBoxCopyParams))
				throw new EElBoxDataStorageError(129030, "Invalid operation parameter(s)");

			TElBoxCopyParams Params = (TElBoxCopyParams)CopyOptions;
			FolderIDStr = Params.getDestID();
			NewName = Params.getNewName();
			Fields = Params.getFields();
		}
		else {
			// With no options the destination ID and new name stay empty, and the full set of item
			// fields is requested so the returned object can be loaded completely.
			if (!isFolder) { // File
				Fields = 
				"sequence_id,etag,sha1,name,description,size,created_at,modified_at,trashed_at,purged_at," +
				"content_created_at,content_modified_at,created_by,modified_by,owned_by,shared_link,parent," +
				"path_collection,item_status,version_number,comment_count";
			}
			else {
				Fields =
				"sequence_id,etag,name,created_at,modified_at,description,size,created_by,modified_by," +
				"trashed_at,purged_at,content_created_at,content_modified_at,owned_by,shared_link," +
				"folder_upload_email,parent,path_collection,item_status,sync_state,has_collaborations";
			}
		}
		
		if (( SBDumper.Dumper != null ) && ( SBDumper.Dumper.getLevel().fpcOrdinal() != 0 )) 
		{
			SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "Cloud", "SBBoxDataStorage", "TElBoxDataStorage", "DSRawCopyObject", "DestId: " + FolderIDStr);
			SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "Cloud", "SBBoxDataStorage", "TElBoxDataStorage", "DSRawCopyObject", "NewName: " + NewName);
			SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "Cloud", "SBBoxDataStorage", "TElBoxDataStorage", "DSRawCopyObject", "Fields: " + Fields);
		}
		
		dsStartOperation(TSBDataStorageOperation.dsoCopy);
		
		TElJsonObject Response = null;
		try {
			if (!isFolder) {
				Response = fileCopy(Source.getID(), Source.getETag(), FolderIDStr, NewName, Fields);
			}
			else {
				Response = folderCopy(Source.getID(), Source.getETag(), FolderIDStr, NewName, Fields);
			}
			
			// The new object is built from the JSON response and then filled from it; the response
			// itself is always released in the finally block.
			Result = createDataObject(Response);
			try {
				Result.load(Response, false);
			}
			catch (Throwable e) {
				// The new object is released if it could not be filled from the response
				Object[] resultArray = { Result };
				SBUtils.freeAndNil(resultArray);
				Result = (TElBoxDataStorageObject)resultArray[0];
				throw e;
			}
		}
		finally {
			Object[] sbObjectArray = { Response };
			SBUtils.freeAndNil(sbObjectArray);
			Response = (TElJsonObject)sbObjectArray[0];
		}

		// The copy operation is finished only on success; an exception leaves this step out.
		dsFinishOperation(TSBDataStorageOperation.dsoCopy);
		
		if (( SBDumper.Dumper != null ) && ( SBDumper.Dumper.getLevel().fpcOrdinal() != 0 ) && ( Result != null )) {
			SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "Cloud", "SBBoxDataStorage", "TElBoxDataStorage", "DSAcquireObject", "Result Name: " + Result.getName());
			SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "Cloud", "SBBoxDataStorage", "TElBoxDataStorage", "DSAcquireObject", "Result Secured: " + SBUtils.sbBoolToStr(Result.getSecured()));
			SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "Cloud", "SBBoxDataStorage", "TElBoxDataStorage", "DSAcquireObject", "Result RawSize: " + SBStrUtils.intToStr(Result.getRawSize()));
		}
		
		return Result;
	}
	
	/**
	 * Reads a byte range of a file into Stream and stores the number of bytes written in
	 * ReadLength[0]; folders cannot be read.
	 */
	@Override protected void dsRawReadBlock(long BlockOffset, long BlockSize, TElStream Stream, long[] ReadLength, TElCustomDataStorageObject SourceObject, TObject ReadOptions, TSBDataStorageProgressFunc ProgressFunc) 
	{
		TSBDataStorageProgressFunc ProgressFuncCopy = new TSBDataStorageProgressFunc();
		ProgressFunc.fpcDeepCopy( ProgressFuncCopy );
		
		if ((SourceObject == null) || !(SourceObject instanceof TElBoxDataStorageObject))
			throw new EElBoxDataStorageError
				(129030, "Invalid operation parameter(s)");
		
		if (SourceObject instanceof TElBoxFolder)
			throw new EElBoxDataStorageError
				(129074, "Cannot read from a folder object");
		
		if (( SBDumper.Dumper != null ) && ( SBDumper.Dumper.getLevel().fpcOrdinal() != 0 )) 
		{
			SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "Cloud", "SBBoxDataStorage", "TElBoxDataStorage", "DSRawReadBlock", "Offset: " + SBStrUtils.intToStr(BlockOffset));
			SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "Cloud", "SBBoxDataStorage", "TElBoxDataStorage", "DSRawReadBlock", "Size: " + SBStrUtils.intToStr(BlockSize));
			if ( Stream != null ) 
			{
				SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlTrace, getInternalObjectID(), "Cloud", "SBBoxDataStorage", "TElBoxDataStorage", "DSRawReadBlock", "Stream:");
				SBDumper.Dumper.writeBinary(TSBDumperDetailLevel.ddlTrace, getInternalObjectID(), "Cloud", "SBBoxDataStorage", "TElBoxDataStorage", "DSRawReadBlock", Stream);
			}
			TElBoxDataStorageObject SourceObj = (TElBoxDataStorageObject)SourceObject;
			SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "Cloud", "SBBoxDataStorage", "TElBoxDataStorage", "DSRawReadBlock", "Obj ETag: " + SourceObj.getETag());
			SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "Cloud", "SBBoxDataStorage", "TElBoxDataStorage", "DSRawReadBlock", "Obj ID: " + SourceObj.getID());
		}
		
		checkTransport();

		dsStartOperation(TSBDataStorageOperation.dsoRead);
		
		// The start position is recorded before the proxy writes anything so the amount read can
		// be measured afterwards.
		long StreamStart = SBStreams.streamPosition(Stream);
		
		TElProxyStream ProxyStream = createProxyStream(Stream, BlockSize, false, ProgressFuncCopy);
		int HeaderNum = -1;
		int StatusCode;
		try {
			FHttpClient.setOutputStream(ProxyStream);
			
			// With ETags on, the read is tied to the version this object was loaded with, through
			// If-Match.
			if (FUseETags)
				FHttpClient.getRequestParameters().setIfMatch(((TElBoxFile)SourceObject).getETag());
			
			String Range = "";
			// Offset -1 and size -1 (as passed by dsRawReadObject) send no Range header and fetch
			// the whole file; a negative offset with a positive size is read from byte 0.
			if ((BlockOffset >= 0) || (BlockSize > 0)) 
			{
				if (BlockOffset < 0) 
					BlockOffset = 0;
				
				// The range end is inclusive, so offset 100 with size 50 gives "bytes=100-149";
				// with no size the open form "bytes=100-" reads to the end of the file.
				Range = "Range: bytes=" + SBStrUtils.intToStr(BlockOffset) + "-";
				
				if (BlockSize > 0) 
					Range += SBStrUtils.intToStr((BlockOffset + BlockSize) - 1);
				
				HeaderNum = FHttpClient.getRequestParameters().getCustomHeaders().add(Range);
			}
			
			StatusCode = FHttpClient.get(fileComposeUrl(((TElBoxFile)SourceObject).getID(), "/content", SBStrUtils.EmptyString, false));
		}
		finally 
		{
			FHttpClient.getRequestParameters().setIfMatch(SBStrUtils.EmptyString);
			FHttpClient.close(true);
			FHttpClient.setOutputStream(FHttpOutput);
			Object[] sbObjectArray = { ProxyStream };
			SBUtils.freeAndNil(sbObjectArray);
			ProxyStream = (TElProxyStream)sbObjectArray[0];
			
			// HeaderNum stays -1 unless a Range header was added, so only the header added here is
			// removed.
			if (HeaderNum >= 0) 
			{
				FHttpClient.getRequestParameters().getCustomHeaders().removeAt(HeaderNum);
			}
		}
		
		// 202 means the content exists but is not yet available; the value of the Retry-After
		// response header is passed into the error text, or an empty string if no such header is
		// present.
		if (StatusCode == 202) 
		{
		String RetryAfter = "";
			int i = 0;
			int sbForToVar0 = (FHttpClient.getResponseHeaders().getCount() - 1);
			if (sbForToVar0 >= i) 
			{
				do 
				{
					if (SBStrUtils.stringStartsWith(FHttpClient.getResponseHeaders().getString(i), "Retry-After:", true)) 
					{
						RetryAfter = SBStrUtils.stringTrim(SBStrUtils.stringSubstring(FHttpClient.getResponseHeaders().getString(i), 12));
						break;
					}
				}
				while (!(i++ == sbForToVar0));
			}
			
			throw new EElBoxDataStorageError(129083, "File content is not ready yet. Please try again in %s seconds", RetryAfter);
		}
		
		// 206 is accepted alongside 200 because a ranged request answers with partial content.
		if ((StatusCode != 200) && (StatusCode != 206)) 
		{
			throw new EElBoxDataStorageError(129029, StatusCode, "HTTP request to Box server failed. Status: %d. Message: %s.", StatusCode, FHttpClient.getServerReasonPhrase());
		}
		
		// The byte count is taken from how far the caller's stream moved, not from the requested
		// size, so a short final block reports its real length.
		ReadLength[0] = (SBStreams.streamPosition(Stream) - StreamStart);
		
		dsFinishOperation(TSBDataStorageOperation.dsoRead);
		
		if (( SBDumper.Dumper != null ) && ( SBDumper.Dumper.getLevel().fpcOrdinal() != 0 )) 
		{
			SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "Cloud", "SBBoxDataStorage", "TElBoxDataStorage", "DSRawReadBlock", "Read: " + SBStrUtils.intToStr(ReadLength[0]));
		}
	}
	
	/**
	 * Reads the whole file by delegating to the block reader with offset and size both -1.
	 */
	@Override protected void dsRawReadObject(TElStream Stream, TElCustomDataStorageObject SourceObject, TObject ReadOptions, TSBDataStorageProgressFunc ProgressFunc) 
	{
	long[] ReadLength = new long[1];
	
	TSBDataStorageProgressFunc ProgressFuncCopy = new TSBDataStorageProgressFunc();
	ProgressFunc.fpcDeepCopy( ProgressFuncCopy );
		
		ReadLength[0] = 0;
		dsRawReadBlock(-1, -1, Stream, ReadLength, SourceObject, ReadOptions, ProgressFuncCopy);
	}
	
	/**
	 * Writing is not supported by this storage; every call throws.
	 */
	@Override protected void dsRawWriteBlock(TElStream Stream, long BlockOffset, long BlockSize, byte[] BufferDescriptor, boolean ForceAppend, long[] WrittenBytes, TElCustomDataStorageObject TargetObject, TObject WriteOptions, TSBDataStorageProgressFunc ProgressFunc) 
	{
		ProgressFunc.fpcDeepCopy( new TSBDataStorageProgressFunc() );
		
		throw new EElBoxDataStorageError(129026, "Unsupported operation");		
	}
}
