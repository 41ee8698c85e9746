package obnorix.Cloud;

import obnorix.Base.SBDumper;
import obnorix.Base.SBJSON;
import obnorix.Base.SBStrUtils;
import obnorix.Base.SBStreams;
import obnorix.Base.SBUtils;
import obnorix.Base.TElJsonEntity;
import obnorix.Base.TElJsonObject;
import obnorix.Base.TElMemoryStream;
import obnorix.Base.TElStream;
import obnorix.Base.TSBDumperDetailLevel;
import obnorix.HTTPClient.TElHTTPSClient;

public class TElOneDriveDataStorage extends TElCustomDataStorage {
	protected TElHTTPSClient FHttpClient;

	/**
	 * Returns the parsed JSON body of a GET, or null when the reply is empty and
	 * allowEmptyResponse is true.
	 */
	protected final TElJsonObject performGet( String Url, int expectedStatus, boolean allowEmptyResponse ) {
		TElJsonObject Result;

		Result = null;

		if ((SBDumper.Dumper != null) && ((SBDumper.Dumper.getLevel().fpcOrdinal()) != 0)) {
			SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "Cloud", "SBOneDriveDataStorage", "TElOneDriveDataStorage", "PerformGet", "Url: " + Url);
			SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "Cloud", "SBOneDriveDataStorage", "TElOneDriveDataStorage", "PerformGet", "ExpectedStatus: " + SBStrUtils.intToStr(expectedStatus));
			SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "Cloud", "SBOneDriveDataStorage", "TElOneDriveDataStorage", "PerformGet", "AllowEmptyResponse: " + SBUtils.sbBoolToStr(allowEmptyResponse));
		}

		// The transport and access token are checked before any request is sent, so a missing
		// client or token fails without network traffic.
		this.checkTransport();
		this.checkAccessToken();
		this.FHttpClient.get(Url);
		// An expectedStatus of 0 accepts any status code; otherwise only an exact match counts as
		// success.
		if (((expectedStatus) == 0 ) || (this.FHttpClient.getServerStatusCode()==expectedStatus)) {
			// The body is parsed only when the output stream holds data, so an empty success reply
			// yields null or, if empty replies are not allowed, an error.
			if (SBStreams.streamSize(this.FHttpClient.getOutputStream()) != 0) {
				Result = this.parseServerResponse(true);

				if ((SBDumper.Dumper != null) && ((SBDumper.Dumper.getLevel().fpcOrdinal()) != 0) && (Result != null)) {
					SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "Cloud", "SBOneDriveDataStorage", "TElOneDriveDataStorage", "PerformGet", "Result: " + Result.getText());
				}
			}

			else {
				if (!(allowEmptyResponse)) {
					throw new EElOneDriveDataStorageError(129069, "Empty server response");
				}
			}

			return Result;
		}

		// On a status mismatch this method always throws; the parsed body is freed in finally
		// whichever way the block exits.
		try {
			Result = this.parseServerResponse(false);

			throw new EElOneDriveServerError(129069, this.FHttpClient.getServerStatusCode(), Result);
		}
		finally {
			Object[] os = {Result};
			SBUtils.freeAndNil(os);
			Result = (TElJsonObject) os[0];
		}
	}

	/**
	 * Sends Data as a JSON body with PATCH. Data must not be null, because it is written without a
	 * check.
	 */
	protected final TElJsonObject performPatch( String Url, TElJsonObject Data, int expectedStatus, boolean allowEmptyResponse ) {
		TElJsonObject Result;
		TElMemoryStream str;

		Result = null;
		str = null;

		if ((SBDumper.Dumper != null) && ((SBDumper.Dumper.getLevel().fpcOrdinal()) != 0)) {
			SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "Cloud", "SBOneDriveDataStorage", "TElOneDriveDataStorage", "PerformPatch", "Url: " + Url);
			if (Data != null) {
				SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "Cloud", "SBOneDriveDataStorage", "TElOneDriveDataStorage", "PerformPatch", "Data: " + Data.getText());
			}

			SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "Cloud", "SBOneDriveDataStorage", "TElOneDriveDataStorage", "PerformPatch", "ExpectedStatus: " + SBStrUtils.intToStr(expectedStatus));
			SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "Cloud", "SBOneDriveDataStorage", "TElOneDriveDataStorage", "PerformPatch", "AllowEmptyResponse: " + SBUtils.sbBoolToStr(allowEmptyResponse));
		}

		this.checkTransport();
		this.checkAccessToken();
		str = new TElMemoryStream();
		try {
			Data.write(str);

			// The stream is rewound after writing so the client sends it from the first byte.
			SBStreams.setStreamPosition(str,0);

			this.FHttpClient.getRequestParameters().setContentType(SBJSON.CJsonMimeType);
			this.FHttpClient.customRequest(Url, "PATCH", str, false);
		}
		finally {
			// The content type and, for POST, the custom headers are reset in finally blocks
			// because FHttpClient is shared by every request; a leftover JSON type or
			// "Content-Length: 0" would otherwise be sent with the next call.
			this.FHttpClient.getRequestParameters().setContentType(SBStrUtils.EmptyString);
			Object[] os = {str};
			SBUtils.freeAndNil(os);
			str = (TElMemoryStream) os[0];
		}

		// Unlike GET, the body is parsed before the status check so that raiseServerError can read
		// the server's "error" object from it.
		Result = this.parseServerResponse(false);

		// raiseServerError always throws, so the assignment after it runs only if that contract
		// changes.
		if (!((expectedStatus) == 0 ) && !(this.FHttpClient.getServerStatusCode()==expectedStatus)) {
			TElJsonObject[] errHolder = {Result};
			this.raiseServerError(this.FHttpClient.getServerStatusCode(), errHolder);
			Result = errHolder[0];
		}
		// A null result here means the server sent nothing parsable; it is accepted only when the
		// caller allows empty replies.
		if ((Result == null) && !(allowEmptyResponse)) {
			throw new EElOneDriveDataStorageError(129069, "Empty server response");
		}

		if ((SBDumper.Dumper != null) && ((SBDumper.Dumper.getLevel().fpcOrdinal()) != 0) && (Result != null)) {
			SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "Cloud", "SBOneDriveDataStorage", "TElOneDriveDataStorage", "PerformPatch", "Result: " + Result.getText());
		}

		return Result;
	}

	/**
	 * Sends Data as a JSON body with POST; a null Data sends an empty body instead.
	 */
	protected final TElJsonObject performPost( String Url, TElJsonObject Data, int expectedStatus, boolean allowEmptyResponse ) {
		TElJsonObject Result;
		TElMemoryStream str;

		Result = null;
		str = null;

		if ((SBDumper.Dumper != null) && ((SBDumper.Dumper.getLevel().fpcOrdinal()) != 0)) {
			SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "Cloud", "SBOneDriveDataStorage", "TElOneDriveDataStorage", "PerformPost", "Url: " + Url);
			if (Data != null) {
				SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "Cloud", "SBOneDriveDataStorage", "TElOneDriveDataStorage", "PerformPost", "Data: " + Data.getText());
			}

			SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "Cloud", "SBOneDriveDataStorage", "TElOneDriveDataStorage", "PerformPost", "ExpectedStatus: " + SBStrUtils.intToStr(expectedStatus));
			SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "Cloud", "SBOneDriveDataStorage", "TElOneDriveDataStorage", "PerformPost", "AllowEmptyResponse: " + SBUtils.sbBoolToStr(allowEmptyResponse));
		}

		this.checkTransport();
		this.checkAccessToken();
		if (Data != null) {
			str = new TElMemoryStream();
			try {
				Data.write(str);

				SBStreams.setStreamPosition(str,0);

				this.FHttpClient.getRequestParameters().setContentType(SBJSON.CJsonMimeType);
				this.FHttpClient.post(Url, str, false);
			}
			finally {
				this.FHttpClient.getRequestParameters().setContentType(SBStrUtils.EmptyString);
				Object[] os = {str};
				SBUtils.freeAndNil(os);
				str = (TElMemoryStream) os[0];
			}
		}

		else {
			// With no body, the zero length is stated explicitly and the JSON type is still set.
			// Both are removed again in finally.
			this.FHttpClient.getRequestParameters().getCustomHeaders().add("Content-Length: 0");
			this.FHttpClient.getRequestParameters().setContentType(SBJSON.CJsonMimeType);
			try {
				this.FHttpClient.post(Url, "");
			}
			finally {
				this.FHttpClient.getRequestParameters().setContentType(SBStrUtils.EmptyString);
				this.FHttpClient.getRequestParameters().getCustomHeaders().clear();
			}
		}

		Result = this.parseServerResponse(false);

		if (!((expectedStatus) == 0 ) && !(this.FHttpClient.getServerStatusCode()==expectedStatus)) {
			TElJsonObject[] errHolder = {Result};
			this.raiseServerError(this.FHttpClient.getServerStatusCode(), errHolder);
			Result = errHolder[0];
		}
		if ((Result == null) && !(allowEmptyResponse)) {
			throw new EElOneDriveDataStorageError(129069, "Empty server response");
		}

		if ((SBDumper.Dumper != null) && ((SBDumper.Dumper.getLevel().fpcOrdinal()) != 0) && (Result != null)) {
			SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "Cloud", "SBOneDriveDataStorage", "TElOneDriveDataStorage", "PerformPost", "Result: " + Result.getText());
		}

		return Result;
	}

	/**
	 * Uploads Data as raw octets with PUT and returns the JSON reply.
	 */
	protected final TElJsonObject performPut( String Url, TElStream Data, int expectedStatus, boolean allowEmptyResponse ) {
		TElJsonObject Result;

		Result = null;

		if ((SBDumper.Dumper != null) && ((SBDumper.Dumper.getLevel().fpcOrdinal()) != 0)) {
			SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "Cloud", "SBOneDriveDataStorage", "TElOneDriveDataStorage", "PerformPut", "Url: " + Url);
			if (Data != null) {
				// The upload body is dumped only at trace level, since it can be large binary
				// content.
				SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlTrace, getInternalObjectID(), "Cloud", "SBOneDriveDataStorage", "TElOneDriveDataStorage", "PerformPut", "Stream:");
				SBDumper.Dumper.writeBinary(TSBDumperDetailLevel.ddlTrace, getInternalObjectID(), "Cloud", "SBOneDriveDataStorage", "TElOneDriveDataStorage", "PerformPut", Data);
			}

			SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "Cloud", "SBOneDriveDataStorage", "TElOneDriveDataStorage", "PerformPut", "ExpectedStatus: " + SBStrUtils.intToStr(expectedStatus));
			SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "Cloud", "SBOneDriveDataStorage", "TElOneDriveDataStorage", "PerformPut", "AllowEmptyResponse: " + SBUtils.sbBoolToStr(allowEmptyResponse));
		}

		this.checkTransport();
		this.checkAccessToken();
		// The octet-stream type applies to this request only and is cleared in finally even if the
		// upload throws.
		this.FHttpClient.getRequestParameters().setContentType("application/octet-stream");
		try {
			this.FHttpClient.put(Url, Data,false);
		}
		finally {
			this.FHttpClient.getRequestParameters().setContentType(SBStrUtils.EmptyString);
		}

		Result = this.parseServerResponse(false);

		if (!((expectedStatus) == 0 ) && !(this.FHttpClient.getServerStatusCode()==expectedStatus)) {
			TElJsonObject[] errHolder = {Result};
			this.raiseServerError(this.FHttpClient.getServerStatusCode(), errHolder);
			Result = errHolder[0];
		}
		if ((Result == null) && !(allowEmptyResponse)) {
			throw new EElOneDriveDataStorageError(129069, "Empty server response");
		}

		if ((SBDumper.Dumper != null) && ((SBDumper.Dumper.getLevel().fpcOrdinal()) != 0) && (Result != null)) {
			SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "Cloud", "SBOneDriveDataStorage", "TElOneDriveDataStorage", "PerformPut", "Result: " + Result.getText());
		}

		return Result;
	}

	// Always throws; frees the caller's response object (Err[0]) before leaving.
	protected final void raiseServerError(int ResponseCode, TElJsonObject[] Err) {
		TElJsonEntity Message;

		Message = null;

		if ((SBDumper.Dumper != null) && ((SBDumper.Dumper.getLevel().fpcOrdinal()) != 0)) {
			SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "Cloud", "SBOneDriveDataStorage", "TElOneDriveDataStorage", "RaiseServerError", "ResponseCode: " + SBStrUtils.intToStr(ResponseCode));
		}

		// A status mismatch with no parsable body cannot carry server details, so it fails with a
		// plain storage error.
		if (Err[0] == null) {
			throw new EElOneDriveDataStorageError(129069, "Invalid server response");
		}

		// Err[0] is freed and set to null however this block exits, so the caller's holder never
		// keeps a reference to the freed response.
		try {
			Message = Err[0].getValueIfExists("error");
			// Only an "error" member that is itself a JSON object becomes an
			// EElOneDriveServerError; a missing or scalar member is reported as an invalid
			// response.
			if ((Message != null) && (Message instanceof TElJsonObject)) {
				throw new EElOneDriveServerError(129072, ResponseCode, (TElJsonObject) Message);
			}

			else {
				throw new EElOneDriveDataStorageError(129069, "Invalid server response");
			}

		}
		finally {
			Object[] os = {Err[0]};
			SBUtils.freeAndNil(os);
			Err[0] = (TElJsonObject) os[0];
		}
	}

}
