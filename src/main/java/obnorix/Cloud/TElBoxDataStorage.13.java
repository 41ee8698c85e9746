package obnorix.Cloud;
import obnorix.Base.SBDumper;
import obnorix.Base.SBJSON;
import obnorix.Base.SBStrUtils;
import obnorix.Base.SBStreams;
import obnorix.Base.SBUtils;
import obnorix.Base.TElJsonObject;
import obnorix.Base.TElMemoryStream;
import obnorix.Base.TSBDumperDetailLevel;
import obnorix.HTTPClient.TElHTTPSClient;

public class TElBoxDataStorage extends TElCustomDataStorage
{
	protected TElHTTPSClient FHttpClient;
	protected TElMemoryStream FHttpOutput;
	protected boolean FUseETags;

	protected final int performDelete(String APath, String AETag, boolean AAllowEmptyResponse, TElJsonObject[] AResponse)
	{
		int Result = 0;
		
		// Reset before anything can throw, so on an exception from checkTransport or the request
		// the caller never sees a response from an earlier call.
		AResponse[0] = null;
		
		// The log lines are written only when a dumper exists and its level is non-zero. The
		// payload and response text go into the log in full.
		if (SBDumper.Dumper != null && SBDumper.Dumper.getLevel().fpcOrdinal() != 0)
		{
			SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "Cloud", "SBBoxDataStorage", "TElBoxDataStorage", "PerformDelete", "Url: " + APath);
			SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "Cloud", "SBBoxDataStorage", "TElBoxDataStorage", "PerformDelete", "ETag: " + AETag);
			SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "Cloud", "SBBoxDataStorage", "TElBoxDataStorage", "PerformDelete", "AllowEmptyResponse: " + SBUtils.sbBoolToStr(AAllowEmptyResponse));
		};
		
		checkTransport();
				
		AResponse[0] = null;
		// FHttpOutput is reused across calls; clearing it first keeps the size check and parse
		// below from seeing the previous response's bytes.
		SBStreams.streamClear(FHttpOutput);
		
		if (FUseETags)
			FHttpClient.getRequestParameters().setIfMatch( AETag);
		
		try
		{
			Result = FHttpClient.delete(APath);			
		}
		finally
		{
			// Cleared in finally because FHttpClient is shared by every request of this storage; a
			// leftover If-Match would turn the next, unrelated request into a conditional one,
			// even when delete throws.
			FHttpClient.getRequestParameters().setIfMatch( SBStrUtils.EmptyString);;
		}
		
		// The response is parsed only when the body is non-empty, so AResponse[0] is null on
		// success with an empty body.
		if (SBStreams.streamSize(FHttpOutput) != 0)
		{
			AResponse[0] = parseServerResponse();
			
			if (SBDumper.Dumper != null && SBDumper.Dumper.getLevel().fpcOrdinal() != 0)
			{	
				if (AResponse[0] != null)
					SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "Cloud", "SBBoxDataStorage", "TElBoxDataStorage", "PerformDelete", "Response: " + (AResponse[0]).getText());
				
				SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "Cloud", "SBBoxDataStorage", "TElBoxDataStorage", "PerformDelete", "Result: " + SBStrUtils.intToStr(Result));
			}
		}
		else if (!AAllowEmptyResponse)
			throw new EElBoxDataStorageError(129069, "Empty server response received");

		return Result;
	}

	protected final int performGet(String APath, String AETag, boolean AAllowEmptyResponse, TElJsonObject[] AResponse)
	{
		int Result = 0;
	
		AResponse[0] = null;
		
		if (SBDumper.Dumper != null && SBDumper.Dumper.getLevel().fpcOrdinal() != 0)
		{
			SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "Cloud", "SBBoxDataStorage", "TElBoxDataStorage", "PerformGet", "Url: " + APath);
			SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "Cloud", "SBBoxDataStorage", "TElBoxDataStorage", "PerformGet", "ETag: " + AETag);
			SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "Cloud", "SBBoxDataStorage", "TElBoxDataStorage", "PerformGet", "AllowEmptyResponse: " + SBUtils.sbBoolToStr(AAllowEmptyResponse));
		};
		
		checkTransport();
				
		AResponse[0] = null;
		SBStreams.streamClear(FHttpOutput);
		// Unlike delete and post, the GET condition does not depend on FUseETags; it is sent
		// whenever a non-empty ETag is given.
		if (!SBStrUtils.stringIsEmpty(AETag))
			FHttpClient.getRequestParameters().setIfNoneMatch(AETag);
	
		try
		{
			Result = FHttpClient.get(APath);
		}
		finally
		{
			// Cleared even on failure so a stale If-None-Match cannot make a later GET return 304
			// for a resource the caller has no cached copy of.
			FHttpClient.getRequestParameters().setIfNoneMatch(SBStrUtils.EmptyString);
		};
		
		// 304 Not Modified for a conditional request carries no body
		if (SBStrUtils.stringIsEmpty(AETag) || Result != 304)
		{
			if (SBStreams.streamSize(FHttpOutput) != 0)
			{
				AResponse[0] = parseServerResponse();
				
				if (SBDumper.Dumper != null && SBDumper.Dumper.getLevel().fpcOrdinal() != 0)
				{	
					if (AResponse[0] != null)
						SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "Cloud", "SBBoxDataStorage", "TElBoxDataStorage", "PerformGet", "Response: " + (AResponse[0]).getText());
					
					SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "Cloud", "SBBoxDataStorage", "TElBoxDataStorage", "PerformGet", "Result: " + SBStrUtils.intToStr(Result));
				}
			}
			else if (!AAllowEmptyResponse)
				throw new EElBoxDataStorageError(129069, "Empty server response received");
		};
	
		return Result;
	}

	protected final int performPost(String APath, String AETag, TElJsonObject APayload, boolean AAllowEmptyResponse, TElJsonObject[] AResponse)
	{
		int Result = 0;
		TElMemoryStream AJsonStream = null;
		
		AResponse[0] = null;
		
		if (SBDumper.Dumper != null && SBDumper.Dumper.getLevel().fpcOrdinal() != 0)
		{
			SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "Cloud", "SBBoxDataStorage", "TElBoxDataStorage", "PerformPost", "Url: " + APath);
			SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "Cloud", "SBBoxDataStorage", "TElBoxDataStorage", "PerformPost", "ETag: " + AETag);
			if (APayload != null)
				SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "Cloud", "SBBoxDataStorage", "TElBoxDataStorage", "PerformPost", "Info: " + APayload.getText());
			SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "Cloud", "SBBoxDataStorage", "TElBoxDataStorage", "PerformPost", "AllowEmptyResponse: " + SBUtils.sbBoolToStr(AAllowEmptyResponse));
		};
		
		if (APayload != null)
		{
			checkTransport();
					
			AResponse[0] = null;
			SBStreams.streamClear(FHttpOutput);
			AJsonStream = new TElMemoryStream();
			
			try
			{
				APayload.write(AJsonStream);
				// After write the position is at the end of the stream; without rewinding, post
				// would send an empty body.
				SBStreams.setStreamPosition(AJsonStream, 0L);
				FHttpClient.getRequestParameters().setContentType( SBJSON.CJsonMimeType);
				if (FUseETags)
					FHttpClient.getRequestParameters().setIfMatch( AETag);
				
				Result = FHttpClient.post(APath, AJsonStream, false);
			}
			finally
			{
				// Both the content type and If-Match are reset here, so neither carries over to a
				// later request on the shared client.
				FHttpClient.getRequestParameters().setContentType( SBStrUtils.EmptyString);
				FHttpClient.getRequestParameters().setIfMatch( SBStrUtils.EmptyString);
				Object[] tempVar = {AJsonStream};
				// The payload stream is owned and freed here, in finally, whether or not the post
				// succeeds.
				SBUtils.freeAndNil(tempVar);
				AJsonStream = (TElMemoryStream)tempVar[0];
			}
			
			if (SBStreams.streamSize(FHttpOutput) != 0)
			{
				AResponse[0] = parseServerResponse();
				
				if (SBDumper.Dumper != null && SBDumper.Dumper.getLevel().fpcOrdinal() != 0)
				{
					if (AResponse[0] != null)
						SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "Cloud", "SBBoxDataStorage", "TElBoxDataStorage", "PerformPost", "Response: " + (AResponse[0]).getText());
					
					SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "Cloud", "SBBoxDataStorage", "TElBoxDataStorage", "PerformPost", "Result: " + SBStrUtils.intToStr(Result));
				}
			}
			else if (!AAllowEmptyResponse)
				throw new EElBoxDataStorageError(129069, "Empty server response received");
		}
		else
			Result = performPost(APath, AETag, AAllowEmptyResponse,AResponse);
			
		return Result;
	}

	/**
	 * Overload for a POST without a JSON body, also reached from the payload overload when the
	 * payload is null. If-Match is sent only when FUseETags is set, and the empty-body rule is the
	 * same as in performDelete.
	 */
	protected final int performPost(String APath, String AETag, boolean AAllowEmptyResponse, TElJsonObject[] AResponse)
	{
		int Result = 0;
		
		AResponse[0] = null;
		
		if (SBDumper.Dumper != null && SBDumper.Dumper.getLevel().fpcOrdinal() != 0)
		{
			SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "Cloud", "SBBoxDataStorage", "TElBoxDataStorage", "PerformPost", "Url: " + APath);
			SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "Cloud", "SBBoxDataStorage", "TElBoxDataStorage", "PerformPost", "ETag: " + AETag);
			SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "Cloud", "SBBoxDataStorage", "TElBoxDataStorage", "PerformPost", "AllowEmptyResponse: " + SBUtils.sbBoolToStr(AAllowEmptyResponse));
		};
		
		checkTransport();
				
		AResponse[0] = null;
		SBStreams.streamClear(FHttpOutput);
		if (FUseETags)
			FHttpClient.getRequestParameters().setIfMatch( AETag);
		
		try
		{
			Result = FHttpClient.post(APath, "");
		}
		finally
		{
			FHttpClient.getRequestParameters().setIfMatch( SBStrUtils.EmptyString);;
		}
		
		if (SBStreams.streamSize(FHttpOutput) != 0)
		{
			AResponse[0] = parseServerResponse();
			
			if (SBDumper.Dumper != null && SBDumper.Dumper.getLevel().fpcOrdinal() != 0)
			{	
				if (AResponse[0] != null)
					SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "Cloud", "SBBoxDataStorage", "TElBoxDataStorage", "PerformPost", "Response: " + (AResponse[0]).getText());
				
				SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "Cloud", "SBBoxDataStorage", "TElBoxDataStorage", "PerformPost", "Result: " + SBStrUtils.intToStr(Result));
			}
		}
		else if (!AAllowEmptyResponse)
			throw new EElBoxDataStorageError(129069, "Empty server response received");
				
		return Result;
	}

}
