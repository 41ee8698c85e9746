package obnorix.Cloud;

import java.util.Date;
import org.freepascal.rtl.system;
import obnorix.Base.SBDateUtils;
import obnorix.Base.SBDumper;
import obnorix.Base.SBEncoding;
import obnorix.Base.SBStrUtils;
import obnorix.Base.SBStreams;
import obnorix.Base.SBUtils;
import obnorix.Base.TElJsonObject;
import obnorix.Base.TElMemoryStream;
import obnorix.Base.TElOAuth2Client;
import obnorix.Base.TElOAuth2Request;
import obnorix.Base.TElStringList;
import obnorix.Base.TSBBoolean;
import obnorix.Base.TSBDumperDetailLevel;
import obnorix.HTTPClient.TElHTTPSClient;
import obnorix.HTTPCommon.TElHTTPUtils;

public class TElGoogleDriveDataStorage extends TElCustomDataStorage 
{
	protected String FAccessToken = SBStrUtils.EmptyString;

	protected Date FAccessTokenExpiresAt = SBDateUtils.emptyDateTime();

	protected boolean FUseTeamDrives;

	protected TElHTTPSClient FHttpClient;

	protected TElMemoryStream FHttpOutput;

	protected TElOAuth2Client FOAuth;

	protected String FRefreshToken;

	/**
	 * Moves a file to the trash by patching its "trashed" flag to true; the returned JSON belongs
	 * to the caller.
	 */
	protected final TElJsonObject fileTrash(String fileID, String fields, TElGoogleDriveDataStorageObject dirObj) 
	{
		if ((SBDumper.Dumper != null) && (SBDumper.Dumper.getLevel().fpcOrdinal() != 0))
		{
			SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "Cloud", "SBGoogleDriveDataStorage", 
				"TElGoogleDriveDataStorage", "FileTrash", "FileID: " + fileID);
			SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "Cloud", "SBGoogleDriveDataStorage", 
				"TElGoogleDriveDataStorage", "FileTrash", "Fields: " + fields);
		}
		TElJsonObject request = new TElJsonObject();
		TElJsonObject result;
		try
		{
			// The request object is always freed in the finally block, even when filePatch throws.
			request.setBooleanValue("trashed", true);
			result = filePatch(fileID, SBStrUtils.EmptyString, SBStrUtils.EmptyString, false, request, fields, dirObj);
		}
		finally
		{
			Object[] requestRef;
			requestRef = new Object[] { request };
			SBUtils.freeAndNil(requestRef);
			request = (TElJsonObject) requestRef[0];
		}
		if ((SBDumper.Dumper != null) && (SBDumper.Dumper.getLevel().fpcOrdinal() != 0) && (result != null))
			SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "Cloud", "SBGoogleDriveDataStorage", 
				"TElGoogleDriveDataStorage", "FileTrash", "Result: " + result.getText());
		return result;
	}

	/**
	 * Restores a trashed file by patching "trashed" to false; mirrors fileTrash.
	 */
	protected final TElJsonObject fileUntrash(String fileID, String fields, TElGoogleDriveDataStorageObject dirObj) 
	{
		if ((SBDumper.Dumper != null) && (SBDumper.Dumper.getLevel().fpcOrdinal() != 0))
		{
			SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "Cloud", "SBGoogleDriveDataStorage", 
				"TElGoogleDriveDataStorage", "FileUntrash", "FileID: " + fileID);
			SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "Cloud", "SBGoogleDriveDataStorage", 
				"TElGoogleDriveDataStorage", "FileUntrash", "Fields: " + fields);
		}
		TElJsonObject request = new TElJsonObject();
		TElJsonObject result;
		try
		{
			request.setBooleanValue("trashed", false);
			result = filePatch(fileID, SBStrUtils.EmptyString, SBStrUtils.EmptyString, false, request, fields, dirObj);
		}
		finally
		{
			Object[] requestRef;
			requestRef = new Object[] { request };
			SBUtils.freeAndNil(requestRef);
			request = (TElJsonObject) requestRef[0];
		}
		if ((SBDumper.Dumper != null) && (SBDumper.Dumper.getLevel().fpcOrdinal() != 0) && (result != null))
			SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "Cloud", "SBGoogleDriveDataStorage", 
				"TElGoogleDriveDataStorage", "FileUntrash", "Result: " + result.getText());
		return result;
	}

	/**
	 * Opens a resumable upload session for an existing file and returns its session URL,
	 * optionally stamping viewedByMeTime with the current time.
	 */
	protected final String fileUpdate(String fileID, boolean keepRevisionForever, boolean updateLastAccessedTime) 
	{
		if ((SBDumper.Dumper != null) && (SBDumper.Dumper.getLevel().fpcOrdinal() != 0))
		{
			SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "Cloud", "SBGoogleDriveDataStorage", 
				"TElGoogleDriveDataStorage", "FileUpdate", "FileID: " + fileID);
			SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "Cloud", "SBGoogleDriveDataStorage", 
				"TElGoogleDriveDataStorage", "FileUpdate", "KeepRevisionForever: " + SBUtils.sbBoolToStr(keepRevisionForever));
			SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "Cloud", "SBGoogleDriveDataStorage", 
				"TElGoogleDriveDataStorage", "FileUpdate", "UpdateViewedDate: " + SBUtils.sbBoolToStr(updateLastAccessedTime));
		}
		// Example: fileID "a b" with both flags set gives
		// ...files/a%20b?uploadType=resumable&keepRevisionForever=true&supportsTeamDrives=true&fields=%2A
		// (the exact escaping follows urlEncode).
		String requestPath = "https://www.googleapis.com/upload/drive/v3/files/" + SBEncoding.urlEncode(
			fileID) + "?" + "uploadType" + "=" + "resumable";
		if (keepRevisionForever)
			requestPath += "&" + "keepRevisionForever" + "=" + "true";
		if (FUseTeamDrives)
			requestPath += "&" + "supportsTeamDrives" + "=" + "true";
		requestPath += "&" + "fields" + "=" + SBEncoding.urlEncode("*");
		int code;
		TElJsonObject responseBody;
		TElJsonObject requestBody = new TElJsonObject();
		try
		{
			if (updateLastAccessedTime)
				requestBody.setStringValue("viewedByMeTime", SBDateUtils.dateTimeToRFC3339(SBDateUtils.dateTimeNow(), true));
			TElJsonObject[] responseRef = new TElJsonObject[1];
			code = performPatch(requestPath, requestBody, true, responseRef);
			responseBody = responseRef[0];
		}
		finally
		{
			Object[] requestBodyRef;
			requestBodyRef = new Object[] { requestBody };
			SBUtils.freeAndNil(requestBodyRef);
			requestBody = (TElJsonObject) requestBodyRef[0];
		}
		// raiseServerError takes ownership of the response through the reference array; on a
		// non-200 status it is expected to throw, so the free below runs only for success.
		if (code != 200)
		{
			TElJsonObject[] errorRef = new TElJsonObject[] { responseBody };
			raiseServerError(code, errorRef);
			responseBody = errorRef[0];
		}
		Object[] responseBodyRef;
		responseBodyRef = new Object[] { responseBody };
		SBUtils.freeAndNil(responseBodyRef);
		responseBody = (TElJsonObject) responseBodyRef[0];
		// Only the Location header matters for a resumable session; the JSON body is freed unread
		// once the status is 200.
		String currentFileResumableUploadUrl = TElHTTPUtils.getHeaderByName(FHttpClient.getResponseHeaders(), "Location");
		if (SBStrUtils.stringIsEmpty(currentFileResumableUploadUrl))
			throw new EElGoogleDriveDataStorageError(129073, 
				"Failed to start a resumable upload session: no session id returned");
		if ((SBDumper.Dumper != null) && (SBDumper.Dumper.getLevel().fpcOrdinal() != 0))
			SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "Cloud", "SBGoogleDriveDataStorage", 
				"TElGoogleDriveDataStorage", "FileUpdate", "Result: " + currentFileResumableUploadUrl);
		return currentFileResumableUploadUrl;
	}

	protected final void finishUploading(TElGoogleDriveFile file) 
	{
		// Runs only for a file still lacking an ID but holding an upload session URL; otherwise
		// the upload is already finished or was never started, and nothing is sent.
		if (SBStrUtils.stringIsEmpty(file.FID) && !SBStrUtils.stringIsEmpty(file.FResumableUploadUrl))
		{
			FHttpClient.setOutputStream(FHttpOutput);
			SBStreams.streamClear(FHttpOutput);
			// Request parameters are reset because they persist on the shared HTTP client; a
			// leftover content range or type would make this empty PUT look like a partial chunk.
			FHttpClient.getRequestParameters().getCustomHeaders().clear();
			FHttpClient.getRequestParameters().setContentType(SBStrUtils.EmptyString);
			FHttpClient.getRequestParameters().setContentRangeStart(0L);
			FHttpClient.getRequestParameters().setContentRangeEnd(0L);
			FHttpClient.getRequestParameters().setContentRangeFullSize(0L);
			// An empty PUT to the session URL asks the server to finalize the upload and return
			// the file's metadata.
			int code = FHttpClient.put(file.getResumableUploadUrl(), SBUtils.emptyArray());
			// An empty body is checked before the status code, since there is no JSON to parse for
			// an error message.
			if (SBStreams.streamSize(FHttpOutput) == 0L)
				throw new EElGoogleDriveDataStorageError(129075, 
					FHttpClient.getServerStatusCode(), "Failed to complete the resumable upload\r\nStatus: %d; message: %s", 
					FHttpClient.getServerStatusCode(), FHttpClient.getServerReasonPhrase());
			TElJsonObject response = parseServerResponse();
			if (code != 200)
			{
				TElJsonObject[] errorRef = new TElJsonObject[] { response };
				raiseServerError(code, errorRef);
				response = errorRef[0];
			}
			try
			{
				file.load(response, false);
			}
			finally
			{
				Object[] responseRef;
				responseRef = new Object[] { response };
				SBUtils.freeAndNil(responseRef);
				response = (TElJsonObject) responseRef[0];
			}
			// Clearing the URL together with the ID set by load keeps a second call from
			// finalizing again.
			file.FResumableUploadUrl = "";
		}
	}

	public final void completeAuthorization(String code) 
	{
		if (FOAuth == null)
			throw new EElGoogleDriveDataStorageError(129056, 
				"Authorization not started; call StartAuthorization() method first");
		if (SBStrUtils.stringIsEmpty(code))
			throw new EElGoogleDriveDataStorageError(129058, 
				"Authorization code could not be empty");
		TElOAuth2Request req = new TElOAuth2Request();
		try
		{
			TElStringList requestLines = new TElStringList();
			try
			{
				requestLines.add("GET /?code=" + SBEncoding.urlEncode(code) + " HTTP/1.1");
				// the placeholder request is released before the OAuth client builds the real one
				Object[] placeholderRef;
				placeholderRef = new Object[] { req };
				SBUtils.freeAndNil(placeholderRef);
				req = (TElOAuth2Request) placeholderRef[0];
				// The OAuth client turns the redirect line carrying the code into the token
				// request to send; a non-null result here is that request.
				req = FOAuth.process(requestLines, SBUtils.emptyArray());
			}
			finally
			{
				Object[] requestLinesRef;
				requestLinesRef = new Object[] { requestLines };
				SBUtils.freeAndNil(requestLinesRef);
				requestLines = (TElStringList) requestLinesRef[0];
			}
			FHttpClient.getRequestParameters().getCustomHeaders().assign(req.getHeader());
			byte[] authResponse = SBUtils.emptyArray();
			SBStreams.streamClear(FHttpOutput);
			try
			{
				FHttpClient.post(req.getURL(), req.getBody());
			}
			finally
			{
				// Custom headers are cleared even if the post throws, so the token-request headers
				// never leak into later storage calls.
				FHttpClient.getRequestParameters().getCustomHeaders().clear();
			}
			// The buffer is sized to whatever the HTTP client wrote to FHttpOutput; an empty
			// response leaves it zero-length and skips the read.
			authResponse = (byte[]) system.fpc_setlength_dynarr_generic(authResponse, new byte[(int) SBStreams.streamSize(FHttpOutput)], 
				false, true);
			if ((authResponse != null ? authResponse.length : 0) > 0)
			{
				FHttpOutput.setPosition(0);
				byte[][] readRef = new byte[][] { authResponse };
				SBStreams.streamRead(FHttpOutput, readRef, 0, authResponse != null ? authResponse.length : 0);
				authResponse = readRef[0];
				SBStreams.streamClear(FHttpOutput);
			}
			Object[] usedRequestRef;
			usedRequestRef = new Object[] { req };
			SBUtils.freeAndNil(usedRequestRef);
			req = (TElOAuth2Request) usedRequestRef[0];
			// Feeding the token endpoint's headers and body back to the OAuth client should finish
			// the exchange; any further request it returns means the flow did not complete, so it
			// is treated as failure.
			req = FOAuth.process(FHttpClient.getResponseHeaders(), authResponse);
			if (req != null)
			{
				throw new EElGoogleDriveDataStorageError(129052, "Authorization failed");
			}
			byte[][] releaseRef = new byte[][] { authResponse };
			SBUtils.releaseArray(releaseRef);
			authResponse = releaseRef[0];
		}
		finally
		{
			Object[] requestRef;
			requestRef = new Object[] { req };
			SBUtils.freeAndNil(requestRef);
			req = (TElOAuth2Request) requestRef[0];
		}
		// Tokens are copied out before the OAuth client is freed, because after this method FOAuth
		// is nil and a second call fails with the not-started error.
		FAccessToken = FOAuth.getAccessToken();
		FAccessTokenExpiresAt = FOAuth.getExpiresAt();
		FRefreshToken = FOAuth.getRefreshToken();
		// The access token travels as the HTTP client's password with OAuth2 mode on, so later
		// requests carry it as a bearer token.
		FHttpClient.getRequestParameters().setPassword(FAccessToken);
		FHttpClient.setUseOAuth2(true);
		Object[] oauthRef;
		oauthRef = new Object[] { FOAuth };
		SBUtils.freeAndNil(oauthRef);
		FOAuth = (TElOAuth2Client) oauthRef[0];
	}

	/**
	 * Returns true when the progress callback asks to cancel; without a callback the default
	 * progress handler decides.
	 */
	protected final boolean doProgressCancel(TSBDataStorageProgressFunc progressFunc, TSBDataStorageOperation action, long total, 
		long processed) 
	{
		TSBBoolean cancel = new TSBBoolean();
		TSBDataStorageProgressFunc progressFunc1 = new TSBDataStorageProgressFunc();
		// The callback is copied so the caller's value is not changed by the invocation.
		progressFunc.fpcDeepCopy(progressFunc1);
		// Cancel starts false, so a callback that never sets it lets the operation go on.
		TSBBoolean.assign(false).fpcDeepCopy(cancel);
		if (progressFunc1.method.code == null)
			dsDefaultProgressFunc(action, total, processed, null, (new Object(){ TSBBoolean v = cancel;}).v);
		else
			progressFunc1.invoke(action, total, processed, null, (new Object(){ TSBBoolean v = cancel;}).v);
		return TSBBoolean.assign(cancel);
	}

}
