/*
 * Talks to the B2 cloud storage service over HTTPS. It maps the base data-storage operations, and
 * a public API for keys, buckets and objects, onto JSON POSTs and content transfers against URLs
 * issued per session. A caller supplies an HTTP client through setHttpClient and sets credentials,
 * then calls authorize, which fills the API URL, download URL, token and limits that every later
 * request builds on; closeSession clears them again. Requests go through performPost,
 * performContentPost or performContentGet, which share one HTTP client, its custom header list and
 * an owned response buffer, so one instance carries one request at a time. Uploads use either a
 * single request or a multi-part large-file sequence, and progress flows from proxy streams
 * through reportProgress, which can cancel the running operation.
 */
package obnorix.Cloud;

import java.util.Date;

import org.freepascal.rtl.FpcBitSet;
import org.freepascal.rtl.TObject;
import org.freepascal.rtl.system;

import obnorix.Base.SBBaseClasses;
import obnorix.Base.SBBufferUtils;
import obnorix.Base.SBDateUtils;
import obnorix.Base.SBDumper;
import obnorix.Base.SBEncoding;
import obnorix.Base.SBStrUtils;
import obnorix.Base.SBStreams;
import obnorix.Base.SBUtils;
import obnorix.Base.TElCustomCryptoProvider;
import obnorix.Base.TElHashFunction;
import obnorix.Base.TElJsonArray;
import obnorix.Base.TElJsonEntity;
import obnorix.Base.TElJsonObject;
import obnorix.Base.TElMemoryStream;
import obnorix.Base.TElSet;
import obnorix.Base.TElStream;
import obnorix.Base.TElStringList;
import obnorix.Base.TSBBoolean;
import obnorix.Base.TSBDumperDetailLevel;
import obnorix.Base.TSBLong;
import obnorix.Base.TSBObject;
import obnorix.Base.TSBString;
import obnorix.HTTPClient.TElHTTPSClient;

/**
 * Each instance holds one authorized session: the URL, token and restriction fields are
 * overwritten by authorize and reset by closeSession, and the proxy counters are shared by
 * whichever transfer is running.
 */
public class TElBackBlazeDataStorage extends TElCustomDataStorage {

	// Characters allowed in bucket names: a-z, 0-9, A-Z and '-'
	static char[] validBucketNameChars;
	/**
	 * Capability set parsed from the "allowed" object of the authorization reply; it is emptied
	 * when that object is absent and again by closeSession.
	 */
	protected TElSet FCapabilities;
	/**
	 * Part size for large uploads; dsRawWriteObject takes the larger of this and
	 * FAbsoluteMinimumPartSize as the byte size of each uploaded part.
	 */
	protected long FChunkedUploadChunkSize;
	/**
	 * Minimum stream size at which dsRawWriteObject considers a multi-part upload; it is compared
	 * with the full stream size before any clipping to the requested length.
	 */
	protected long FChunkedUploadThreshold;
	/**
	 * Used with FApplicationKey to build the Basic credentials when FKeyID is empty, then replaced
	 * by the accountId the server returns, and sent in every key and bucket management request.
	 */
	protected String FAccountID;
	/**
	 * Base of every management endpoint path; stays empty until authorize succeeds.
	 */
	protected String FApiURL;
	protected String FApplicationKey;
	/**
	 * Sent verbatim as the Authorization header by performPost and the download helpers; upload
	 * requests use the token issued with each upload URL instead.
	 */
	protected String FAuthorizationToken;
	/**
	 * Base URL for downloads by id and by name, filled in by authorize.
	 */
	protected String FDownloadUrl;
	/**
	 * When non-empty, authorize builds its credentials from this key id instead of FAccountID.
	 */
	protected String FKeyID;
	/**
	 * When true, malformed list entries and unparseable upload or download replies are skipped or
	 * logged instead of raising an error.
	 */
	protected boolean FLiberalMode;
	/**
	 * Bytes counted so far for the transfer currently wrapped by a proxy stream; createProxyStream
	 * and the large-upload loop reset it to 0.
	 */
	protected long FProxyProcessed;
	/**
	 * Expected byte total for the proxied transfer; -1 means unknown until handleProxyAfterWrite
	 * takes it from the response Content-Length.
	 */
	protected long FProxyTotal;
	/**
	 * Progress callback installed by createProxyStream or the large-upload loop; both proxy event
	 * handlers report through it.
	 */
	protected TSBDataStorageProgressFunc FProxyCurrProgressFunc;
	/**
	 * Bucket id the session key is restricted to, taken from the authorization reply;
	 * filesUploadFinishLarge ties newly created objects to it.
	 */
	protected String FBucketId;
	/**
	 * Name prefix the session key is restricted to, taken from the authorization reply.
	 */
	protected String FNamePrefix;
	/**
	 * Stored from the authorization reply and only exposed through getRecommendedPartSize.
	 */
	protected long FRecommendedPartSize;
	/**
	 * Lower bound on the part size used by dsRawWriteObject; 0 until authorize reads it from the
	 * reply.
	 */
	protected long FAbsoluteMinimumPartSize;
	/**
	 * Key under which secured metadata is stored in file info; it also names the X-Bz-Info- header
	 * and the fileInfo entry written on upload and is looked up again when reading.
	 */
	protected String FSecMetadataID;
	/**
	 * Transport supplied through setHttpClient; the class never creates one, so checkTransport
	 * raises an error while it is null.
	 */
	protected TElHTTPSClient FHttpClient;
	/**
	 * Response buffer owned by this object and attached to the HTTP client when the client has no
	 * output stream; parseResponse reads JSON replies from it.
	 */
	protected TElMemoryStream FHttpOutput;

	static {
		validBucketNameChars = new char[]{(char)97, (char)98, (char)99, (char)100, (char)101, (char)102, (char)103, (char)104, (char)105, (char)106, (char)107, (char)108, (char)109, (char)110, (char)111, (char)112, (char)113, (char)114, (char)115, (char)116, (char)117, (char)118, (char)119, (char)120, (char)121, (char)122, (char)48, (char)49, (char)50, (char)51, (char)52, (char)53, (char)54, (char)55, (char)56, (char)57, (char)65, (char)66, (char)67, (char)68, (char)69, (char)70, (char)71, (char)72, (char)73, (char)74, (char)75, (char)76, (char)77, (char)78, (char)79, (char)80, (char)81, (char)82, (char)83, (char)84, (char)85, (char)86, (char)87, (char)88, (char)89, (char)90, (char)45};
		// Has an empty body; it runs after the character table is filled.
		fpc_init_typed_consts_helper();
	}

	/**
	 * Leaves the session empty; a client and credentials must be set before authorize can succeed.
	 */
	public TElBackBlazeDataStorage() {
		super();
		FCapabilities = new TElSet();
		FProxyCurrProgressFunc = new TSBDataStorageProgressFunc();
		FApiURL = SBStrUtils.EmptyString;
		FAuthorizationToken = SBStrUtils.EmptyString;
		FDownloadUrl = SBStrUtils.EmptyString;
		// Copies an empty set into the existing capability object rather than replacing it.
		TElSet.assign(new FpcBitSet()).fpcDeepCopy(FCapabilities);
		FBucketId = SBStrUtils.EmptyString;
		FNamePrefix = SBStrUtils.EmptyString;
		FRecommendedPartSize = 0;
		FAbsoluteMinimumPartSize = 0;
		// Default key name for secured metadata; setSecMetadataID can replace it before any
		// upload.
		FSecMetadataID = "eldosdefsecinfo";
		FHttpClient = null;
		FHttpOutput = null;
		// With FOverwrite false, createObject refuses names that already exist.
		FOverwrite = false;
	}

	@Override
	public void Destroy() {
		// Closing first detaches and frees the response buffer and resets the session before the
		// string fields are released.
		closeSession();
		// Each string passes through a one-element array because releaseString takes it by
		// reference, and the released value is written back into the field.
		String[] temp = {FApiURL};
		SBUtils.releaseString(temp);
		FApiURL = temp[0];
		temp = new String[]{FAuthorizationToken};
		SBUtils.releaseString(temp);
		FAuthorizationToken = temp[0];
		temp = new String[]{FDownloadUrl};
		SBUtils.releaseString(temp);
		FDownloadUrl = temp[0];
		temp = new String[]{FBucketId};
		SBUtils.releaseString(temp);
		FBucketId = temp[0];
		temp = new String[]{FNamePrefix};
		SBUtils.releaseString(temp);
		FNamePrefix = temp[0];
		// Only the reference is cleared; the client object itself is not freed here.
		FHttpClient = null;
		super.Destroy();
	}

	/**
	 * Swaps the transport; the buffer owned for the old client is freed, so checkTransport creates
	 * a fresh one for the new client on the next request.
	 */
	public final void setHttpClient(TElHTTPSClient AValue) {
		if (FHttpClient != null)
		{
			// The old client is detached only when it still writes into this buffer, so an output
			// stream set elsewhere stays in place.
			if (FHttpClient.getOutputStream() == FHttpOutput)
				FHttpClient.setOutputStream(null);
			Object[] os = {FHttpOutput};
			SBUtils.freeAndNil(os);
			FHttpOutput = (TElMemoryStream)os[0];
		}
		FHttpClient = AValue;
	}

	/**
	 * Runs at the start of every request and guarantees a client exists and that replies land in
	 * an empty buffer. If the client already writes into FHttpOutput, the buffer is emptied so
	 * bytes from the last reply do not mix in; if it writes into some other stream, that stream is
	 * left alone; if it has no stream, the buffer is created when needed and attached.
	 */
	protected final void checkTransport() {
		if (FHttpClient == null)
			throw new EElBackBlazeDataStorageError(129039, "HTTP client not found");
		if (FHttpClient.getOutputStream() != null)
		{
			// Clearing the buffer is what lets parseResponse treat any non-zero size as the
			// current reply.
			if (FHttpClient.getOutputStream() == FHttpOutput)
				SBStreams.streamClear(FHttpOutput);
		}
		else
		{
			// Created lazily, so a freshly swapped client gets a new buffer on its first request.
			if (FHttpOutput == null)
				FHttpOutput = new TElMemoryStream();
			FHttpClient.setOutputStream(FHttpOutput);
		}
	}

	/**
	 * Sends a JSON body, or an empty body when AJson is null, with the session token, then parses
	 * the reply from the buffer. AAcceptedCode 0 skips the status check; AIsOperation lets an
	 * empty or non-JSON reply return null instead of raising an error. Example: a 401 reply with a
	 * JSON body raises EElBackBlazeServerError built with the parsed entity, while a 401 with an
	 * empty body raises one built only from code and reason phrase.
	 */
	protected final TElJsonEntity performPost(String AUrl, TElJsonObject AJson, String AContentType, int AAcceptedCode, boolean AIsOperation) {
		TElJsonEntity Result = null;

		checkTransport();
		// Headers left by earlier requests, such as upload headers or a Range line, are cleared so
		// only the session token goes out.
		FHttpClient.getRequestParameters().getCustomHeaders().clear();
		FHttpClient.getRequestParameters().getCustomHeaders().add("Authorization: " + FAuthorizationToken);

		// An empty content type leaves the client's current setting untouched for this request.
		if (!SBStrUtils.stringIsEmpty(AContentType))
			FHttpClient.getRequestParameters().setContentType(AContentType);
		try
		{
			if (AJson != null)
			{
				// The JSON is serialised into a one-element array slot, and the bytes are released
				// after posting whether or not the post fails.
				byte[][] R = {new byte[0]};
				AJson.write(R, 0);
				try
				{
					FHttpClient.post(AUrl, R[0]);
				}
				finally
				{
					SBUtils.releaseArray(R);
				}
			}
			else
				FHttpClient.post(AUrl, "");
		}
		finally
		{
			// Reset in finally so a failed post does not leave this content type on the next
			// request.
			FHttpClient.getRequestParameters().setContentType(SBStrUtils.EmptyString);
		}

		// Parsed before the status check so an error reply's JSON can travel inside the exception.
		Result = parseResponse();

		if ((AAcceptedCode != 0) && (FHttpClient.getServerStatusCode() != AAcceptedCode))
		{
			if (Result == null)
				throw new EElBackBlazeServerError(FHttpClient.getServerStatusCode(), FHttpClient.getServerReasonPhrase());
			try
			{
				throw new EElBackBlazeServerError(FHttpClient.getServerStatusCode(), FHttpClient.getServerReasonPhrase(), Result);
			}
			finally
			{
				// The local reference to the parsed reply is released while the exception built
				// from it propagates.
				SBUtils.freeAndNil(new Object[]{Result});
			}
		}

		// A null result here means an empty, non-JSON or unparseable body on an accepted status.
		if ((Result == null) && !AIsOperation)
			throw new EElBackBlazeDataStorageError(129060, "Unexpected empty response received");

		return Result;
	}

	/**
	 * Posts either a raw content stream or JSON, with caller headers replacing the custom header
	 * list entirely, so the session token goes out only if the caller put it in AHeaders. With
	 * AOutput, the body streams into AOutput and an accepted status yields header data from
	 * extractDownloadInfoResult instead of parsed JSON. A null or empty AAcceptedCodes accepts any
	 * status.
	 */
	protected final TElJsonEntity performContentPost(String AUrl, TElJsonObject AJson, TElStringList AHeaders, int[] AAcceptedCodes, TElStream AContent, TElStream AOutput) {
		int codeCount = AAcceptedCodes != null ? AAcceptedCodes.length : 0;
		TElJsonEntity Result = null;
		boolean downloadMode = false;
		boolean tryParseError = false;
		int i = 0;

		checkTransport();
		// With an output stream the response body goes there and the result is built from the headers
		downloadMode = (AOutput != null);
		try
		{
			FHttpClient.getRequestParameters().getCustomHeaders().clear();
			if (AHeaders != null)
				FHttpClient.getRequestParameters().getCustomHeaders().assign(AHeaders);
			if (downloadMode)
				FHttpClient.setOutputStream(AOutput);
			// Content takes priority: when both AContent and AJson are given, the JSON is not
			// sent.
			if (AContent != null)
				FHttpClient.post(AUrl, AContent, false);
			else if (AJson != null)
			{
				byte[][] R = {new byte[0]};
				AJson.write(R, 0);
				try
				{
					FHttpClient.post(AUrl, R[0]);
				}
				finally
				{
					SBUtils.releaseArray(R);
				}
			}
			else
				FHttpClient.post(AUrl, "");
		}
		finally
		{
			// Output redirection is undone in finally, so the next checkTransport reattaches the
			// internal buffer.
			if (downloadMode)
				FHttpClient.setOutputStream(null);
			FHttpClient.getRequestParameters().setContentType(SBStrUtils.EmptyString);
		}

		// tryParseError is set when the status code is accepted (or no codes were given)
		if (codeCount > 0)
			{
				// Linear search over the accepted codes; with codes {200, 206} and status 206,
				// index 0 misses and index 1 matches, setting tryParseError.
				i = -1;
				int stop = codeCount - 1;
				if (stop >= 0)
					do
					{
						++i;
						if (FHttpClient.getServerStatusCode() == AAcceptedCodes[i])
						{
							tryParseError = true;
							break;
						}
					} while (!(stop <= i));
			}
		else
			tryParseError = true;

		// Download mode with an accepted status reads response headers; every other case,
		// including a rejected status in download mode, tries the JSON buffer.
		if (downloadMode && tryParseError)
			Result = extractDownloadInfoResult();
		else
			Result = parseResponse();

		// A rejected status always raises, with the parsed JSON when there is one.
		if (!tryParseError)
		{
			if (Result == null)
				throw new EElBackBlazeServerError(FHttpClient.getServerStatusCode(), FHttpClient.getServerReasonPhrase());
			try
			{
				throw new EElBackBlazeServerError(FHttpClient.getServerStatusCode(), FHttpClient.getServerReasonPhrase(), Result);
			}
			finally
			{
				SBUtils.freeAndNil(new Object[]{Result});
			}
		}

		return Result;
	}

	/**
	 * Same flow as performContentPost but with a GET whose body always goes to AOutput; an
	 * accepted status yields header data, and any other status raises an error carrying whatever
	 * JSON parseResponse finds.
	 */
	protected final TElJsonEntity performContentGet(String AUrl, TElStringList AHeaders, int[] AAcceptedCodes, TElStream AOutput) {
		int codeCount = AAcceptedCodes != null ? AAcceptedCodes.length : 0;
		TElJsonEntity Result = null;
		boolean tryParseError = false;
		int i = 0;

		checkTransport();
		try
		{
			FHttpClient.getRequestParameters().getCustomHeaders().clear();
			if (AHeaders != null)
				FHttpClient.getRequestParameters().getCustomHeaders().assign(AHeaders);
			FHttpClient.setOutputStream(AOutput);
			FHttpClient.get(AUrl);
		}
		finally
		{
			// Resetting to null means the next checkTransport attaches the internal buffer again.
			FHttpClient.setOutputStream(null);
			FHttpClient.getRequestParameters().setContentType(SBStrUtils.EmptyString);
		}

		// tryParseError is set when the status code is accepted (or no codes were given)
		if (codeCount > 0)
			{
				i = -1;
				int stop = codeCount - 1;
				if (stop >= 0)
					do
					{
						++i;
						if (FHttpClient.getServerStatusCode() == AAcceptedCodes[i])
						{
							tryParseError = true;
							break;
						}
					} while (!(stop <= i));
			}
		else
			tryParseError = true;

		// JSON is read only for rejected statuses; an accepted download has its body in AOutput
		// and only headers to report.
		if (!tryParseError)
			Result = parseResponse();
		else
			Result = extractDownloadInfoResult();

		if (!tryParseError)
		{
			if (Result == null)
				throw new EElBackBlazeServerError(FHttpClient.getServerStatusCode(), FHttpClient.getServerReasonPhrase());
			try
			{
				throw new EElBackBlazeServerError(FHttpClient.getServerStatusCode(), FHttpClient.getServerReasonPhrase(), Result);
			}
			finally
			{
				SBUtils.freeAndNil(new Object[]{Result});
			}
		}

		return Result;
	}

	/**
	 * Returns null when the buffer is empty, when Content-Type is set but does not start with the
	 * JSON type, or when parsing fails; only the parse failure is logged, and only when a dumper
	 * is active at any level above zero. Example: "application/json; charset=utf-8" passes the
	 * prefix test, while "text/html" returns null without reading the buffer.
	 */
	protected final TElJsonEntity parseResponse() {
		TElJsonEntity Result = null;
		String ContentType = "";
		byte[] R = null;

		if (SBStreams.streamSize(FHttpOutput) != 0)
		{
			ContentType = FHttpClient.getHeaderByName(FHttpClient.getResponseHeaders(), "Content-Type");
			// A missing Content-Type is treated as JSON.
			if (SBStrUtils.stringIsEmpty(ContentType) || SBStrUtils.stringStartsWith(ContentType, "application/json", true))
			{
				R = SBStreams.streamReadAll(FHttpOutput);
				try
				{
					Result = TElJsonEntity.read(R);
				}
				catch (Exception e)
				{
					if (SBDumper.Dumper != null && SBDumper.Dumper.getLevel().fpcOrdinal() != 0)
						SBDumper.Dumper.writeException(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "Cloud", "SBBackBlazeDataStorage", "TElBackBlazeDataStorage", "ParseResponse", e);
				}
				// The raw bytes are released after the parse attempt, whether it succeeded or was
				// caught.
				SBUtils.releaseArray(new byte[][]{R});
			}
		}

		return Result;
	}

	/**
	 * Wraps a stream so each transfer chunk triggers a progress report. AIsGet true hooks reads,
	 * used when the HTTP client reads an upload body out of the proxy; false hooks writes, used
	 * when a download writes into it. The shared counters are reset here, so only one proxied
	 * transfer can be tracked at a time.
	 */
	protected final TElStream createProxyStream(TElStream AInnerStream, long ATotal, boolean AIsGet, TSBDataStorageProgressFunc AProgressHandler) {
		TSBDataStorageProgressFunc AProgressHandlerCopy = new TSBDataStorageProgressFunc();
		AProgressHandler.fpcDeepCopy(AProgressHandlerCopy);
		TElProxyStream proxy = new TElProxyStream(AInnerStream);
		if (!AIsGet)
			proxy.setOnAfterWrite(new TSBProxyStreamReadWriteEvent(this, "handleProxyAfterWrite", new Class[]{TObject.class, long.class}));
		else
			proxy.setOnAfterRead(new TSBProxyStreamReadWriteEvent(this, "handleProxyAfterRead", new Class[]{TObject.class, long.class}));

		FProxyProcessed = 0;
		FProxyTotal = ATotal;
		// The caller's callback goes into the shared field that both event handlers report
		// through.
		AProgressHandlerCopy.fpcDeepCopy(FProxyCurrProgressFunc);
		return proxy;
	}

	/**
	 * Adds only a read hook and leaves the counters and callback alone: the large-upload loop sets
	 * them once, so progress keeps adding up across parts, e.g. parts of 5,000,000 and 1,000,000
	 * bytes count up to 6,000,000 against a total of 6,000,000.
	 */
	protected final TElStream createProxyStream(TElStream AInnerStream) {
		TElProxyStream proxy = new TElProxyStream(AInnerStream);
		proxy.setOnAfterRead(new TSBProxyStreamReadWriteEvent(this, "handleProxyAfterRead", new Class[]{TObject.class, long.class}));
		return proxy;
	}

	/**
	 * Reports the running count before adding this read's bytes, under the write operation because
	 * reads from the proxy feed an upload body.
	 */
	protected final void handleProxyAfterRead(TObject Sender, long AProcessed) {
		reportProgress(FProxyCurrProgressFunc, TSBDataStorageOperation.dsoWrite, FProxyTotal, FProxyProcessed);
		FProxyProcessed += AProcessed;
	}

	/**
	 * A total of -1 is replaced by the response Content-Length on the first write, and a 0 report
	 * is sent once so the callback sees the start. Example: a read with length -1 and a 1000-byte
	 * body written in chunks of 600 and 400 reports 0, 600 and 1000 against a total of 1000.
	 */
	protected final void handleProxyAfterWrite(TObject Sender, long AProcessed) {
		if (FProxyTotal == -1)
		{
			FProxyTotal = FHttpClient.getContentLength();
			if (FProxyProcessed == 0)
				reportProgress(FProxyCurrProgressFunc, TSBDataStorageOperation.dsoRead, FProxyTotal, 0);
		}
		FProxyProcessed += AProcessed;
		reportProgress(FProxyCurrProgressFunc, TSBDataStorageOperation.dsoRead, FProxyTotal, FProxyProcessed);
	}

	/**
	 * Invokes the callback only when it has a target; Cancel starts false on every call, and a
	 * callback that sets it aborts the running operation with an error raised from inside the
	 * transfer's callback chain.
	 */
	protected final void reportProgress(TSBDataStorageProgressFunc AProgressHandler, TSBDataStorageOperation AMode, long ATotal, long AProcessed) {
		TSBBoolean Cancel = new TSBBoolean();
		TSBDataStorageProgressFunc AProgressHandlerCopy = null;
		AProgressHandlerCopy = new TSBDataStorageProgressFunc();
		AProgressHandler.fpcDeepCopy(AProgressHandlerCopy);
		if (AProgressHandlerCopy.method.code != null)
		{
			TSBBoolean.assign(false).fpcDeepCopy(Cancel);
			AProgressHandlerCopy.invoke(AMode, ATotal, AProcessed, null, Cancel);
			if (TSBBoolean.assign(Cancel))
				throw new EElBackBlazeDataStorageError(129042, "Synchronous operation has been cancelled");
		}
	}

	/**
	 * Linear scan that returns on the first match; a null or empty array gives false, and
	 * parentFrame is not read.
	 */
	public static final boolean charPresentInArray(BackBlazeDataStorageVars396 parentFrame, char AChar, char[] AArray) {
		boolean Result = false;
		int i = 0;
		i = -1;
		int stop = (AArray != null ? AArray.length : 0) - 1;
		if (stop >= 0)
			do
			{
				++i;
				if (AArray[i] == AChar)
				{
					Result = true;
					break;
				}
			} while (!(stop <= i));
		return Result;
	}

	/**
	 * A name passes only with 6 to 50 characters, each found in validBucketNameChars; null counts
	 * as length 0. Example: a 5-character name and a 51-character name both fail on length before
	 * any character is checked.
	 */
	protected final void validateBucketName(String ABucketName) {
		BackBlazeDataStorageVars396 nestedVars = new BackBlazeDataStorageVars396();
		int l = 0;
		int i = 0;

		l = ABucketName == null ? 0 : ABucketName.length();
		if ((l < 6) || (l > 50))
			throw new EElBackBlazeDataStorageError(129040, "Invalid bucket name");
		for (i = 0; i < l; i++)
		{
			if (!charPresentInArray(nestedVars, ABucketName.charAt(i), validBucketNameChars))
				throw new EElBackBlazeDataStorageError(129040, "Invalid bucket name");
		}
	}

	/**
	 * A name passes with 1 to 1024 characters when it contains no character below code 32 and none
	 * equal to 127 or 92, does not start or end with code 47, and has no "//" past its start. Null
	 * counts as length 0 and fails at once, so the later charAt calls never see an empty string.
	 */
	protected final void validateFileName(String AFileName) {
		int l = 0;
		int i = 0;

		l = AFileName == null ? 0 : AFileName.length();
		if ((l < 1) || (l > 1024))
			throw new EElBackBlazeDataStorageError(129040, "Invalid file name");
		for (i = 0; i < l; i++)
		{
			if ((AFileName.charAt(i) < (char)32) || (AFileName.charAt(i) == (char)127) || (AFileName.charAt(i) == (char)92))
				throw new EElBackBlazeDataStorageError(129040, "Invalid file name");
		}

		if (AFileName.charAt(0) == (char)47)
			throw new EElBackBlazeDataStorageError(129040, "Invalid file name");
		if (AFileName.charAt(l - 1) == (char)47)
			throw new EElBackBlazeDataStorageError(129040, "Invalid file name");
		if (SBStrUtils.stringIndexOf(AFileName, "//") > 0)
			throw new EElBackBlazeDataStorageError(129040, "Invalid file name");
	}

	/**
	 * Packs four response headers into a new JSON object keyed by the header names, so download
	 * callers read file id, name, type and checksum with the same accessors used for API replies;
	 * the caller owns the result.
	 */
	protected final TElJsonObject extractDownloadInfoResult() {
		TElJsonObject Result = null;

		Result = new TElJsonObject();
		Result.setStringValue("X-Bz-File-Id", FHttpClient.getHeaderByName(FHttpClient.getResponseHeaders(), "X-Bz-File-Id"));
		Result.setStringValue("X-Bz-File-Name", FHttpClient.getHeaderByName(FHttpClient.getResponseHeaders(), "X-Bz-File-Name"));
		Result.setStringValue("Content-Type", FHttpClient.getHeaderByName(FHttpClient.getResponseHeaders(), "Content-Type"));
		Result.setStringValue("X-Bz-Content-Sha1", FHttpClient.getHeaderByName(FHttpClient.getResponseHeaders(), "X-Bz-Content-Sha1"));

		return Result;
	}

	// Returns an empty string if hashing fails; the stream position is restored afterwards
	protected final String calculatingChecksum(TElStream ACheckedStream, long ACount) {
		String Result = "";
		// The digest algorithm is selected by the numeric id passed to TElHashFunction.
		TElHashFunction function = new TElHashFunction(28929, (TElCustomCryptoProvider)null);
		long initialPos = 0;
		try
		{
			try
			{
				byte[] hash = null;
				// Read inside the try, so if getPosition itself throws, the finally seeks the
				// stream to 0.
				initialPos = ACheckedStream.getPosition();
				function.updateStream(ACheckedStream, ACount);
				hash = function.finish();
				// This string is what the upload headers and the large-file info send as the
				// content checksum.
				Result = SBBufferUtils.binaryToString(hash, 0, hash != null ? hash.length : 0);
			}
			catch (Throwable e)
			{
				Result = SBStrUtils.EmptyString;
			}
		}
		finally
		{
			SBUtils.freeAndNil(new Object[]{function});
			// Restoring the position lets the upload read the same bytes the hash just consumed.
			SBStreams.setStreamPosition(ACheckedStream, initialPos);
		}

		return Result;
	}

	/**
	 * Makes one b2_get_file_info request and fills a new object owned by the caller. In embedded
	 * metadata mode the secured flag depends on whether dsGetEmbSecMetadata returns a non-empty
	 * block for the file; otherwise it depends on a non-empty FSecMetadataID entry in the file
	 * info.
	 */
	protected final TElBackBlazeDataStorageObject getObjectInfo(String AFileId) {
		TElBackBlazeDataStorageObject Result = null;
		TElJsonObject json = new TElJsonObject();
		try
		{
			TElJsonEntity resp = null;
			json.setStringValue("fileId", AFileId);
			String url = "";
			url = url + FApiURL;
			url = url + "/b2api/v1/b2_get_file_info";
			resp = performPost(url, json, "application/json", 200, false);
			try
			{
				// A reply that is not a JSON object, such as an array, is rejected.
				if (!(resp instanceof TElJsonObject))
					throw new EElBackBlazeDataStorageError(129060, "Invalid JSON response");
				Result = new TElBackBlazeDataStorageObject(this);
				Result.loadFromJSON((TElJsonObject)resp);
				if (!FEmbeddedMetadataMode)
				{
					if (!SBStrUtils.stringIsEmpty(Result.getFileInfo().valueByName(FSecMetadataID)))
						Result.FSecured = true;
				}
				else
				{
					byte[] scpbi = null;
					scpbi = SBUtils.emptyArray();
					// Temporary read params identify the file for the embedded lookup and are
					// freed right after.
					TElBackBlazeObjectReadParams info_ = new TElBackBlazeObjectReadParams(AFileId, SBStrUtils.EmptyString);
					try
					{
						byte[][] s = {scpbi};
						dsGetEmbSecMetadata(null, info_, s);
						scpbi = s[0];
						if ((scpbi != null ? scpbi.length : 0) > 0)
							Result.FSecured = true;
					}
					finally
					{
						SBUtils.freeAndNil(new Object[]{info_});
					}
				}
			}
			finally
			{
				SBUtils.freeAndNil(new Object[]{resp});
			}
		}
		finally
		{
			SBUtils.freeAndNil(new Object[]{json});
		}

		return Result;
	}

	/**
	 * Fetches one page of a listing. ANextFileName and ANextFileId are in/out: on entry they give
	 * the starting point, on return they hold the server's next markers, empty when the server
	 * sends none. AVersionsList selects b2_list_file_versions, which also pages by file id;
	 * AMaxFileCount of 0 or less leaves the page size to the server.
	 */
	protected final void internalList(String ABucketId, String APrefix, String ADelimiter, int AMaxFileCount, boolean AVersionsList, TElDataStorageObjectList AObjects, String[] ANextFileName, String[] ANextFileId) {
		TElJsonObject json = new TElJsonObject();
		try
		{
			TElJsonEntity resp = null;
			json.setStringValue("bucketId", ABucketId);
			if (!SBStrUtils.stringIsEmpty(APrefix))
				json.setStringValue("prefix", APrefix);
			if (!SBStrUtils.stringIsEmpty(ADelimiter))
				json.setStringValue("delimiter", ADelimiter);
			if (AMaxFileCount > 0)
				json.setIntegerValue("maxFileCount", AMaxFileCount);
			if (!SBStrUtils.stringIsEmpty(ANextFileName[0]))
				json.setStringValue("startFileName", ANextFileName[0]);
			if (!AVersionsList)
				{
					String url = "";
					url = url + FApiURL;
					url = url + "/b2api/v1/b2_list_file_names";
					resp = performPost(url, json, "application/json", 200, false);
				}
			else
			{
				// Only the versions call takes a start file id.
				if (!SBStrUtils.stringIsEmpty(ANextFileId[0]))
					json.setStringValue("startFileId", ANextFileId[0]);
				String url = "";
				url = url + FApiURL;
				url = url + "/b2api/v1/b2_list_file_versions";
				resp = performPost(url, json, "application/json", 200, false);
			}

			try
			{
				if (!(resp instanceof TElJsonObject))
					throw new EElBackBlazeDataStorageError(129060, "Invalid JSON response");
				// Markers are stored before the entries are parsed, so the caller's next start
				// point is updated even if an entry later fails.
				ANextFileName[0] = ((TElJsonObject)resp).getStringValue("nextFileName", SBStrUtils.EmptyString);
				if (AVersionsList)
					ANextFileId[0] = ((TElJsonObject)resp).getStringValue("nextFileId", SBStrUtils.EmptyString);
				TElJsonArray arr = null;
				TElBackBlazeDataStorageObject o = null;
				arr = ((TElJsonObject)resp).getArrayIfExists("files");
				if (arr == null)
					throw new EElBackBlazeDataStorageError(129060, "Invalid JSON response");
				int i = 0;

				i = -1;
				int stop = arr.getLength() - 1;
				if (stop >= 0)
					do
					{
						++i;
						try
						{
							// Throwing inside the try routes a non-object entry through the same
							// catch as any other malformed entry.
							if (!(arr.getItem(i) instanceof TElJsonObject))
								throw new EElBackBlazeDataStorageError(129060, "Invalid JSON response");
							o = new TElBackBlazeDataStorageObject(this, ABucketId);
							o.loadFromJSON((TElJsonObject)arr.getItem(i));
							// In embedded mode entries are added without a secured flag, avoiding
							// one extra request per file.
							if (!FEmbeddedMetadataMode)
							{
								if (!SBStrUtils.stringIsEmpty(o.getFileInfo().valueByName(FSecMetadataID)))
									o.FSecured = true;
							}
							o.addToList(AObjects);
						}
						catch (Exception e)
						{
							// In liberal mode malformed entries are skipped
							if (!getLiberalMode())
								throw new EElBackBlazeDataStorageError(129060, "Invalid JSON response");
						}
					} while (!(stop <= i));
			}
			finally
			{
				SBUtils.freeAndNil(new Object[]{resp});
			}
		}
		finally
		{
			SBUtils.freeAndNil(new Object[]{json});
		}
	}

	/**
	 * Runs two requests: one fetches an upload URL and its own token for the bucket, the other
	 * posts AValue there with metadata headers. Returns ATarget filled from the reply when it was
	 * given, otherwise a new object owned by the caller.
	 */
	protected final TElBackBlazeDataStorageObject filesUpload(String ABucketId, String AFileName, String AContentType, String ADisposition, TElBackBlazeInfo AInfo, Date ADateCreated, String CheckSum, byte[] ASecMetadata, TElStream AValue, TElBackBlazeDataStorageObject ATarget) {
		TElBackBlazeDataStorageObject Result = null;
		TElJsonObject json = new TElJsonObject();
		try
		{
			TElJsonEntity resp = null;
			json.setStringValue("bucketId", ABucketId);
			String url = "";
			String authToken = "";
			url = url + FApiURL;
			url = url + "/b2api/v1/b2_get_upload_url";
			resp = performPost(url, json, "application/json", 200, false);
			try
			{
				if (!(resp instanceof TElJsonObject))
					throw new EElBackBlazeDataStorageError(129060, "Invalid JSON response");
				// The upload URL and its token replace the session ones for the second request;
				// both must be non-empty.
				url = ((TElJsonObject)resp).getStringValue("uploadUrl", SBStrUtils.EmptyString);
				authToken = ((TElJsonObject)resp).getStringValue("authorizationToken", SBStrUtils.EmptyString);
				if (SBStrUtils.stringIsEmpty(url) || SBStrUtils.stringIsEmpty(authToken))
					throw new EElBackBlazeDataStorageError(129060, "Invalid JSON response");
			}
			finally
			{
				SBUtils.freeAndNil(new Object[]{resp});
			}
			TElStringList headers = new TElStringList();
			try
			{
				headers.add("Authorization: " + authToken);
				// The file name is URL-encoded because it travels in a header.
				headers.add("X-Bz-File-Name: " + SBEncoding.urlEncode(AFileName, "", false));
				headers.add("Content-Type: " + AContentType);
				// Content-Length is the stream size reported by tryGetStreamSize.
				headers.add("Content-Length: " + SBStrUtils.intToStr(SBDataStorageUtils.tryGetStreamSize(AValue)));
				headers.add("X-Bz-Content-Sha1: " + CheckSum);
				// The last-modified info header is added only for a non-empty date.
				if (!SBDateUtils.isEmptyDateTime(ADateCreated))
					headers.add("X-Bz-Info-src_last_modified_millis: " + SBStrUtils.intToStr(SBDateUtils.dateTimeToUnixTime(ADateCreated)));
				if (!SBStrUtils.stringIsEmpty(ADisposition))
					headers.add("X-Bz-Info-b2-content-disposition: " + ADisposition);
				if (AInfo != null)
				{
					int i = 0;

					i = -1;
					int stop = AInfo.getCount() - 1;
					if (stop >= 0)
						do
						{
							++i;
							// Each info pair becomes its own header, e.g. a pair author=x yields
							// "X-Bz-Info-author: x".
							headers.add("X-Bz-Info-" + AInfo.getName(i) + ": " + AInfo.getValue(i));
						} while (!(stop <= i));
				}
				if ((ASecMetadata != null ? ASecMetadata.length : 0) > 0)
					headers.add("X-Bz-Info-" + FSecMetadataID + ": " + SBBufferUtils.binaryToString(ASecMetadata));

				// Only status 200 is accepted, and its JSON reply describes the stored file.
				resp = performContentPost(url, null, headers, new int[]{200}, AValue, null);
				try
				{
					if (!(resp instanceof TElJsonObject))
						throw new EElBackBlazeDataStorageError(129060, "Invalid JSON response");
					Result = ATarget != null ? ATarget : new TElBackBlazeDataStorageObject(this, ABucketId);
					try
					{
						Result.loadFromJSON((TElJsonObject)resp);
					}
					catch (Exception e)
					{
						// A caller-supplied target is never freed here; only an object created in
						// this call is released when the reply cannot be loaded.
						if (ATarget == null)
						{
							Object[] os = {Result};
							SBUtils.freeAndNil(os);
							Result = (TElBackBlazeDataStorageObject)os[0];
						}
						if (!getLiberalMode())
							throw e;
						if (SBDumper.Dumper != null && SBDumper.Dumper.getLevel().fpcOrdinal() != 0)
							SBDumper.Dumper.writeException(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "Cloud", "SBBackBlazeDataStorage", "TElBackBlazeDataStorage", "FilesUpload", e);
					}
				}
				finally
				{
					SBUtils.freeAndNil(new Object[]{resp});
				}
			}
			finally
			{
				SBUtils.freeAndNil(new Object[]{headers});
			}
		}
		finally
		{
			SBUtils.freeAndNil(new Object[]{json});
		}

		return Result;
	}

	/**
	 * Starts a large file, then fetches the part upload URL; it returns the fileId and, through
	 * AOutURL and AOutAuthToken, the URL and token every filesUploadPart call must use. Metadata
	 * that a single upload sends as headers goes into the fileInfo object here instead.
	 */
	protected final String filesUploadStartLarge(String ABucketId, String AFileName, String AContentType, String ADisposition, TElBackBlazeInfo AInfo, Date ADateCreated, String CheckSum, byte[] ASecMetadata, String[] AOutURL, String[] AOutAuthToken) {
		String Result = "";
		TElJsonObject json = new TElJsonObject();
		try
		{
			TElJsonEntity resp = null;
			TElJsonObject info = null;
			String fileId = "";
			json.setStringValue("bucketId", ABucketId);
			json.setStringValue("fileName", AFileName);
			json.setStringValue("contentType", AContentType);
			// File info starts empty or from AInfo's JSON, and the extra entries are added on top.
			if (AInfo == null)
				info = new TElJsonObject();
			else
				info = AInfo.saveToJSON();
			if (!SBStrUtils.stringIsEmpty(ADisposition))
				info.setStringValue("b2-content-disposition", ADisposition);
			if (!SBDateUtils.isEmptyDateTime(ADateCreated))
				info.setIntegerValue("src_last_modified_millis", SBDateUtils.dateTimeToUnixTime(ADateCreated));
			// The whole-stream checksum is stored as an info entry, since each part carries its
			// own checksum header.
			if (!SBStrUtils.stringIsEmpty(CheckSum))
				info.setStringValue("large_file_sha1", CheckSum);
			if ((ASecMetadata != null ? ASecMetadata.length : 0) > 0)
				info.setStringValue(FSecMetadataID, SBBufferUtils.binaryToString(ASecMetadata));
			json.setObject("fileInfo", info);
			String url = "";
			url = url + FApiURL;
			url = url + "/b2api/v1/b2_start_large_file";
			resp = performPost(url, json, "application/json", 200, false);
			try
			{
				if (!(resp instanceof TElJsonObject))
					throw new EElBackBlazeDataStorageError(129060, "Invalid JSON response");
				fileId = ((TElJsonObject)resp).getStringValue("fileId", SBStrUtils.EmptyString);
				if (SBStrUtils.stringIsEmpty(fileId))
					throw new EElBackBlazeDataStorageError(129060, "Invalid JSON response");
				Result = fileId;
			}
			finally
			{
				SBUtils.freeAndNil(new Object[]{resp});
				// The info object is released with the first reply; the second request does not
				// use it.
				SBUtils.freeAndNil(new Object[]{info});
			}
			// The same request object is reused for the second call, carrying only the fileId.
			json.clear();
			json.setStringValue("fileId", fileId);
			url = "";
			url = url + FApiURL;
			url = url + "/b2api/v1/b2_get_upload_part_url";
			resp = performPost(url, json, "application/json", 200, false);
			try
			{
				if (!(resp instanceof TElJsonObject))
					throw new EElBackBlazeDataStorageError(129060, "Invalid JSON response");
				AOutURL[0] = ((TElJsonObject)resp).getStringValue("uploadUrl", SBStrUtils.EmptyString);
				AOutAuthToken[0] = ((TElJsonObject)resp).getStringValue("authorizationToken", SBStrUtils.EmptyString);
				if (SBStrUtils.stringIsEmpty(AOutURL[0]) || SBStrUtils.stringIsEmpty(AOutAuthToken[0]))
					throw new EElBackBlazeDataStorageError(129060, "Invalid JSON response");
			}
			finally
			{
				SBUtils.freeAndNil(new Object[]{resp});
			}
		}
		finally
		{
			SBUtils.freeAndNil(new Object[]{json});
		}

		return Result;
	}

	/**
	 * Posts one part to the URL from filesUploadStartLarge with its number and checksum, and
	 * returns the contentSha1 the server reports, or an empty string when the reply lacks it.
	 */
	protected final String filesUploadPart(int APartNumber, String AURL, String AAuthToken, String CheckSum, TElStream AValue) {
		String Result = "";
		TElStringList headers = new TElStringList();
		try
		{
			headers.add("Authorization: " + AAuthToken);
			headers.add("X-Bz-Part-Number: " + SBStrUtils.intToStr(APartNumber));
			headers.add("Content-Length: " + SBStrUtils.intToStr(SBDataStorageUtils.tryGetStreamSize(AValue)));
			headers.add("X-Bz-Content-Sha1: " + CheckSum);

			TElJsonEntity resp = performContentPost(AURL, null, headers, new int[]{200}, AValue, null);
			try
			{
				if (!(resp instanceof TElJsonObject))
					throw new EElBackBlazeDataStorageError(129060, "Invalid JSON response");
				Result = ((TElJsonObject)resp).getStringValue("contentSha1", SBStrUtils.EmptyString);
			}
			finally
			{
				SBUtils.freeAndNil(new Object[]{resp});
			}
		}
		finally
		{
			SBUtils.freeAndNil(new Object[]{headers});
		}

		return Result;
	}

	/**
	 * Completes the large file by sending the part checksums in list order; position in the list
	 * must match the part numbers used on upload. An empty or null list omits partSha1Array. New
	 * objects are tied to the session's allowed bucket id.
	 */
	protected final TElBackBlazeDataStorageObject filesUploadFinishLarge(String AFileId, TElStringList AHashes, TElBackBlazeDataStorageObject ATarget) {
		TElBackBlazeDataStorageObject Result = null;
		TElJsonObject json = new TElJsonObject();
		try
		{
			TElJsonEntity resp = null;
			json.setStringValue("fileId", AFileId);
			TElJsonArray arr = null;
			if ((AHashes != null) && (AHashes.getCount() > 0))
			{
				arr = new TElJsonArray(AHashes);
				json.setArray("partSha1Array", arr);
			}
			String url = "";
			url = url + FApiURL;
			url = url + "/b2api/v1/b2_finish_large_file";
			resp = performPost(url, json, "application/json", 200, false);
			try
			{
				if (!(resp instanceof TElJsonObject))
					throw new EElBackBlazeDataStorageError(129060, "Invalid JSON response");
				Result = ATarget != null ? ATarget : new TElBackBlazeDataStorageObject(this, getBucketId());
				try
				{
					Result.loadFromJSON((TElJsonObject)resp);
				}
				catch (Exception e)
				{
					if (ATarget == null)
					{
						Object[] os = {Result};
						SBUtils.freeAndNil(os);
						Result = (TElBackBlazeDataStorageObject)os[0];
					}
					if (!getLiberalMode())
						throw e;
					if (SBDumper.Dumper != null && SBDumper.Dumper.getLevel().fpcOrdinal() != 0)
						SBDumper.Dumper.writeException(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "Cloud", "SBBackBlazeDataStorage", "TElBackBlazeDataStorage", "FilesUploadFinishLarge", e);
				}
			}
			finally
			{
				SBUtils.freeAndNil(new Object[]{resp});
				// The checksum array is released together with the reply.
				SBUtils.freeAndNil(new Object[]{arr});
			}
		}
		finally
		{
			SBUtils.freeAndNil(new Object[]{json});
		}

		return Result;
	}

	/**
	 * Asks the server to discard a large file started by filesUploadStartLarge; dsRawWriteObject
	 * calls it when a part or the finish step fails.
	 */
	protected final void filesUploadCancelLarge(String AFileId) {
		TElJsonObject json = new TElJsonObject();
		try
		{
			TElJsonEntity resp = null;
			json.setStringValue("fileId", AFileId);
			String url = "";
			url = url + FApiURL;
			url = url + "/b2api/v1/b2_cancel_large_file";
			resp = performPost(url, json, "application/json", 200, false);
			try
			{
				if (!(resp instanceof TElJsonObject))
					throw new EElBackBlazeDataStorageError(129060, "Invalid JSON response");
			}
			finally
			{
				SBUtils.freeAndNil(new Object[]{resp});
			}
		}
		finally
		{
			SBUtils.freeAndNil(new Object[]{json});
		}
	}

	/**
	 * Downloads file content into AOutput by POSTing a JSON fileId to the download URL; statuses
	 * 200 and 206 count as success, and the result is filled from response headers.
	 */
	protected final TElBackBlazeDataStorageObject filesDownloadById(String AFileId, String ADisposition, long AOffset, long ACount, TElStream AOutput, TElBackBlazeDataStorageObject ATarget) {
		TElBackBlazeDataStorageObject Result = null;
		TElJsonObject json = new TElJsonObject();
		TElStringList headers = new TElStringList();
		try
		{
			TElJsonEntity resp = null;
			json.setStringValue("fileId", AFileId);
			headers.add("Authorization: " + FAuthorizationToken);
			// A Range header is built when either bound is given: offset 100 and count 50 give
			// "bytes=100-149", offset -1 and count 50 give "bytes=0-49", offset 100 and count -1
			// give "bytes=100-".
			if ((AOffset != -1) || (ACount != -1))
			{
				String rangeVal = "";
				if (AOffset == -1)
					AOffset = 0;
				rangeVal = rangeVal + "bytes=";
				rangeVal = rangeVal + SBStrUtils.intToStr(AOffset);
				rangeVal = rangeVal + "-";
				if (ACount != -1)
					rangeVal = rangeVal + SBStrUtils.intToStr(AOffset + ACount - 1);

				headers.add("Range:" + rangeVal);
			}
			// The disposition is sent as a request header.
			if (!SBStrUtils.stringIsEmpty(ADisposition))
				headers.add("Content-Disposition: " + ADisposition);
			String url = "";
			url = url + FDownloadUrl;
			url = url + "/b2api/v1/b2_download_file_by_id";
			resp = performContentPost(url, json, headers, new int[]{200, 206}, null, AOutput);
			try
			{
				if (!(resp instanceof TElJsonObject))
					throw new EElBackBlazeDataStorageError(129060, "Invalid JSON response");
				Result = ATarget != null ? ATarget : new TElBackBlazeDataStorageObject(this);
				try
				{
					// Only these four fields are set; other properties keep whatever the target
					// already held.
					Result.FFileId = ((TElJsonObject)resp).getStringValue("X-Bz-File-Id", SBStrUtils.EmptyString);
					Result.FFileName = ((TElJsonObject)resp).getStringValue("X-Bz-File-Name", SBStrUtils.EmptyString);
					Result.FContentType = ((TElJsonObject)resp).getStringValue("Content-Type", SBStrUtils.EmptyString);
					Result.FContentSha1 = ((TElJsonObject)resp).getStringValue("X-Bz-Content-Sha1", SBStrUtils.EmptyString);
				}
				catch (Exception e)
				{
					if (ATarget == null)
					{
						Object[] os = {Result};
						SBUtils.freeAndNil(os);
						Result = (TElBackBlazeDataStorageObject)os[0];
					}
					if (!getLiberalMode())
						throw e;
					if (SBDumper.Dumper != null && SBDumper.Dumper.getLevel().fpcOrdinal() != 0)
						SBDumper.Dumper.writeException(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "Cloud", "SBBackBlazeDataStorage", "TElBackBlazeDataStorage", "FilesDownloadById", e);
				}
			}
			finally
			{
				SBUtils.freeAndNil(new Object[]{resp});
			}
		}
		finally
		{
			SBUtils.freeAndNil(new Object[]{json});
			SBUtils.freeAndNil(new Object[]{headers});
		}

		return Result;
	}

	/**
	 * Issues a GET on the download URL under /file/ with bucket name and file name, each
	 * URL-encoded; the range handling and result are the same as the download by id.
	 */
	protected final TElBackBlazeDataStorageObject filesDownloadByName(String ABucketName, String AFileName, String ADisposition, long AOffset, long ACount, TElStream AOutput, TElBackBlazeDataStorageObject ATarget) {
		TElBackBlazeDataStorageObject Result = null;
		TElStringList headers = new TElStringList();
		try
		{
			TElJsonEntity resp = null;
			headers.add("Authorization: " + FAuthorizationToken);
			if ((AOffset != -1) || (ACount != -1))
			{
				String rangeVal = "";
				if (AOffset == -1)
					AOffset = 0;
				rangeVal = rangeVal + "bytes=";
				rangeVal = rangeVal + SBStrUtils.intToStr(AOffset);
				rangeVal = rangeVal + "-";
				if (ACount != -1)
					rangeVal = rangeVal + SBStrUtils.intToStr(AOffset + ACount - 1);

				headers.add("Range:" + rangeVal);
			}
			if (!SBStrUtils.stringIsEmpty(ADisposition))
				headers.add("Content-Disposition: " + ADisposition);
			String url = "";
			url = url + FDownloadUrl;
			url = url + "/file/";
			url = url + SBEncoding.urlEncode(ABucketName, "", false);
			url = url + "/";
			url = url + SBEncoding.urlEncode(AFileName, "", false);
			resp = performContentGet(url, headers, new int[]{200, 206}, AOutput);
			try
			{
				if (!(resp instanceof TElJsonObject))
					throw new EElBackBlazeDataStorageError(129060, "Invalid JSON response");
				Result = ATarget != null ? ATarget : new TElBackBlazeDataStorageObject(this);
				try
				{
					Result.FFileId = ((TElJsonObject)resp).getStringValue("X-Bz-File-Id", SBStrUtils.EmptyString);
					Result.FFileName = ((TElJsonObject)resp).getStringValue("X-Bz-File-Name", SBStrUtils.EmptyString);
					Result.FContentType = ((TElJsonObject)resp).getStringValue("Content-Type", SBStrUtils.EmptyString);
					Result.FContentSha1 = ((TElJsonObject)resp).getStringValue("X-Bz-Content-Sha1", SBStrUtils.EmptyString);
				}
				catch (Exception e)
				{
					if (ATarget == null)
					{
						Object[] os = {Result};
						SBUtils.freeAndNil(os);
						Result = (TElBackBlazeDataStorageObject)os[0];
					}
					if (!getLiberalMode())
						throw e;
					if (SBDumper.Dumper != null && SBDumper.Dumper.getLevel().fpcOrdinal() != 0)
						SBDumper.Dumper.writeException(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "Cloud", "SBBackBlazeDataStorage", "TElBackBlazeDataStorage", "FilesDownloadById", e);
				}
			}
			finally
			{
				SBUtils.freeAndNil(new Object[]{resp});
			}
		}
		finally
		{
			SBUtils.freeAndNil(new Object[]{headers});
		}

		return Result;
	}

	@Override
	protected TElCustomDataStorageObject dsAcquireObject(TObject AParams) {
		TElCustomDataStorageObject Result = null;
		dsStartOperation(TSBDataStorageOperation.dsoReadInfo);
		if ((AParams == null) || !(AParams instanceof TElBackBlazeBaseParams))
			throw new EElBackBlazeDataStorageError(129030, "Bad parameters");
		Result = getObjectInfo(((TElBackBlazeBaseParams)AParams).getFileId());
		dsFinishOperation(TSBDataStorageOperation.dsoReadInfo);
		return Result;
	}

	@Override
	protected void dsList(TObject AParams, TElDataStorageObjectList AObjects) {
		dsStartOperation(TSBDataStorageOperation.dsoList);
		if (!(AParams instanceof TElBackBlazeObjectListParams))
			throw new EElBackBlazeDataStorageError(129030, "Bad parameters");
		String bucketId = "";
		String prefix = "";
		String delimiter = "";
		int maxFileCount = 0;
		String startFileName = "";
		String startFileId = "";
		boolean listAllVersions = false;
		bucketId = ((TElBackBlazeObjectListParams)AParams).getBucketId();
		prefix = ((TElBackBlazeObjectListParams)AParams).getPrefix();
		delimiter = ((TElBackBlazeObjectListParams)AParams).getDelimiter();
		maxFileCount = ((TElBackBlazeObjectListParams)AParams).getMaxFileCount();
		startFileName = ((TElBackBlazeObjectListParams)AParams).FStartFileName;
		startFileId = ((TElBackBlazeObjectListParams)AParams).FStartFileId;
		listAllVersions = ((TElBackBlazeObjectListParams)AParams).FListAll;
		String[] fileName = new String[1];
		String[] fileId = new String[1];
		fileName[0] = startFileName;
		fileId[0] = startFileId;
		internalList(bucketId, prefix, delimiter, maxFileCount, listAllVersions, AObjects, fileName, fileId);
		startFileName = fileName[0];
		startFileId = fileId[0];
		((TElBackBlazeObjectListParams)AParams).FStartFileName = startFileName;
		((TElBackBlazeObjectListParams)AParams).FStartFileId = startFileId;
		dsFinishOperation(TSBDataStorageOperation.dsoList);
	}

	@Override
	protected void dsReleaseObject(TElCustomDataStorageObject[] AObject, TObject AParams) {
		if (!(AObject[0] instanceof TElBackBlazeDataStorageObject))
			throw new EElBackBlazeDataStorageError(129030, "Bad parameters");
		Object[] os = {AObject[0]};
		SBUtils.freeAndNil(os);
		AObject[0] = (TElCustomDataStorageObject)os[0];
	}

	@Override
	protected void dsDeleteObject(TElCustomDataStorageObject[] AObject, TObject AParams) {
		dsStartOperation(TSBDataStorageOperation.dsoDelete);

		String fileId = "";
		String fileName = "";
		if ((AParams == null) || !(AParams instanceof TElBackBlazeBaseParams))
		{
			if (!(AObject[0] instanceof TElBackBlazeDataStorageObject))
				throw new EElBackBlazeDataStorageError(129030, "Bad parameters");
			fileId = ((TElBackBlazeDataStorageObject)AObject[0]).getFileId();
			fileName = ((TElBackBlazeDataStorageObject)AObject[0]).getFileName();
		}
		else
		{
			fileId = ((TElBackBlazeBaseParams)AParams).getFileId();
			fileName = ((TElBackBlazeBaseParams)AParams).getFileName();
		}

		TElJsonObject json = new TElJsonObject();
		try
		{
			TElJsonEntity resp = null;
			if (!SBStrUtils.stringIsEmpty(fileId))
				json.setStringValue("fileId", fileId);
			if (!SBStrUtils.stringIsEmpty(fileName))
				json.setStringValue("fileName", fileName);
			String url = "";
			url = url + FApiURL;
			url = url + "/b2api/v1/b2_delete_file_version";
			resp = performPost(url, json, "application/json", 200, false);
			try
			{
				if (!(resp instanceof TElJsonObject))
					throw new EElBackBlazeDataStorageError(129060, "Invalid JSON response");
			}
			finally
			{
				SBUtils.freeAndNil(new Object[]{resp});
			}
		}
		finally
		{
			// The parameters object is released here as well
			SBUtils.freeAndNil(new Object[]{AParams});
		}

		dsFinishOperation(TSBDataStorageOperation.dsoDelete);
		// Reached only after the request succeeded; on failure the object stays with the caller
		// while AParams has already been released.
		if (AObject[0] != null)
		{
			Object[] os = {AObject[0]};
			SBUtils.freeAndNil(os);
			AObject[0] = (TElCustomDataStorageObject)os[0];
		}
	}

	@Override
	protected void dsRawWriteBlock(TElStream AValue, long AValueLength, long AOffset, byte[] ASecMetadata, boolean AIsLast, long[] RewindPos, TElCustomDataStorageObject ATag, TObject AParams, TSBDataStorageProgressFunc AProgressHandler) {
		TSBDataStorageProgressFunc AProgressHandlerCopy = new TSBDataStorageProgressFunc();
		AProgressHandler.fpcDeepCopy(AProgressHandlerCopy);
		throw new EElBackBlazeDataStorageError(129026, "Unsupported operation");
	}

	@Override
	protected void dsRawWriteObject(TElStream AValue, long AValueLength, byte[] ASecMetadata, TElCustomDataStorageObject ATarget, TObject AParams, TSBDataStorageProgressFunc AProgressHandler) {
		TSBDataStorageProgressFunc AProgressHandlerCopy = new TSBDataStorageProgressFunc();
		AProgressHandler.fpcDeepCopy(AProgressHandlerCopy);
		String ABucketId = "";
		String AFileName = "";
		String AContentType = "";
		String ADisposition = "";
		TElBackBlazeInfo AInfo = null;
		Date ADateCreated = null;
		boolean ANotVerifyCheckSum = false;
		TElStream ProxyStream = null;
		long size = 0;
		long maxDirectWriteSize = 0;
		boolean definiteMode = false;
		// Embedded metadata mode keeps secured metadata out of the upload headers, so passing it
		// here is refused.
		if (FEmbeddedMetadataMode && ((ASecMetadata != null ? ASecMetadata.length : 0) > 0))
			throw new EElBackBlazeDataStorageError(129027, "Attempt to access metadata files in embedded metadata mode");
		TElBackBlazeObjectWriteParams params = (TElBackBlazeObjectWriteParams)AParams;
		// A null AParams makes the target object supply bucket, name, type and info, with the
		// current UTC time as the creation date.
		if (params == null)
		{
			if (!(ATarget instanceof TElBackBlazeDataStorageObject))
				throw new EElBackBlazeDataStorageError(129030, "Bad parameters");
			ABucketId = ((TElBackBlazeDataStorageObject)ATarget).getBucketId();
			AFileName = ((TElBackBlazeDataStorageObject)ATarget).FFileName;
			AContentType = ((TElBackBlazeDataStorageObject)ATarget).getContentType();
			ADisposition = SBStrUtils.EmptyString;
			AInfo = ((TElBackBlazeDataStorageObject)ATarget).getFileInfo();
			ADateCreated = SBDateUtils.utcNow();
		}
		else
		{
			ABucketId = params.getBucketId();
			AFileName = params.getObjName();
			AContentType = params.getContentType();
			ADisposition = params.getContentDisposition();
			AInfo = params.getFileInfo();
			ADateCreated = params.getLastModified();
			ANotVerifyCheckSum = params.getNotVerifyCheckSum();
		}

		// An empty content type becomes the generic binary type.
		if ((AContentType == null ? 0 : AContentType.length()) == 0)
			AContentType = "application/octet-stream";

		size = SBDataStorageUtils.tryGetStreamSize(AValue);
		// Example: chunk size 5,000,000, minimum 0 and threshold 0 give maxDirectWriteSize
		// 5,000,000; a 5,050,000-byte stream stays single because 5,065,536 is not below it, while
		// 6,000,000 bytes go as parts of 5,000,000 and 1,000,000.
		maxDirectWriteSize = SBUtils.max(FChunkedUploadChunkSize, FAbsoluteMinimumPartSize);
		// Large (or unknown-size) streams are uploaded in parts
		definiteMode = ((getChunkedUploadThreshold() <= size) && ((maxDirectWriteSize + 65536L) < size)) || (size == -1);
		// The length is clipped only after the mode decision, so the decision uses the full stream
		// size.
		if ((AValueLength > 0) && (AValueLength < size))
			size = AValueLength;
		dsStartOperation(TSBDataStorageOperation.dsoWrite);
		String CheckSum = "";
		// With verification turned off, the literal "do_not_verify" goes in place of a checksum.
		if (!ANotVerifyCheckSum)
			CheckSum = calculatingChecksum(AValue, size);
		else
			CheckSum = "do_not_verify";
		if (!definiteMode)
		{
			TElBackBlazeDataStorageObject Result = null;
			// Single-request path; the proxy reports progress as the HTTP client reads the body.
			ProxyStream = createProxyStream(AValue, size, true, AProgressHandlerCopy);
			try
			{
				Result = filesUpload(ABucketId, AFileName, AContentType, ADisposition, AInfo, ADateCreated, CheckSum, ASecMetadata, ProxyStream, (TElBackBlazeDataStorageObject)ATarget);
				// With no target, the new file id goes out through params and the temporary object
				// is freed.
				if (ATarget == null)
				{
					if (params != null)
						params.FNewFileId = Result.getFileId();
					SBUtils.freeAndNil(new Object[]{Result});
				}
			}
			finally
			{
				SBUtils.freeAndNil(new Object[]{ProxyStream});
			}
		}
		else
		{
			String fileId = "";
			String url = "";
			String authToken = "";
			String partHash = "";
			byte[] buffer = null;
			boolean isLastRead = false;
			TElStringList hashes = null;
			TElMemoryStream partStream = null;
			String[] temp = new String[1];
			String[] temp1 = new String[1];
			temp[0] = url;
			temp1[0] = authToken;
			fileId = filesUploadStartLarge(ABucketId, AFileName, AContentType, ADisposition, AInfo, ADateCreated, CheckSum, ASecMetadata, temp, temp1);
			url = temp[0];
			authToken = temp1[0];
			buffer = new byte[65536];
			hashes = new TElStringList();
			partStream = new TElMemoryStream();
			TElBackBlazeDataStorageObject dataStorageObject = null;
			try
			{
				// Counters and callback are set once for all parts, and each part's proxy adds to
				// them.
				FProxyProcessed = 0;
				FProxyTotal = size;
				AProgressHandlerCopy.fpcDeepCopy(FProxyCurrProgressFunc);
				while (true)
				{
					// Fill the part buffer up to maxDirectWriteSize bytes
					partStream.setLength(0);
					// Reads in 65536-byte steps up to the part size; with a part size of 5,000,000
					// that is 76 full reads (4,980,736 bytes) and one read of 19,264.
					while (SBStreams.streamSize(partStream) < maxDirectWriteSize)
					{
						int lengthRead = 0;
						lengthRead = AValue.read(buffer, 0, (int)SBUtils.min(65536L, maxDirectWriteSize - SBStreams.streamSize(partStream)));
						if (lengthRead > 0)
							partStream.write(buffer, 0, lengthRead);
						else
						{
							isLastRead = true;
							break;
						}
					}
					// A pass that read nothing sends no part, so a stream whose size is an exact
					// multiple of the part size ends with an empty pass.
					if (SBStreams.streamSize(partStream) > 0)
					{
						partStream.setPosition(0);
						if (!ANotVerifyCheckSum)
							partHash = calculatingChecksum(partStream, 0);
						else
							partHash = "do_not_verify";
						ProxyStream = createProxyStream(partStream);
						try
						{
							// Part numbers run from 1 because the list holds the earlier parts'
							// checksums; the "unverified:" prefix is removed from the returned
							// value before it is stored.
							hashes.add(SBStrUtils.stringReplace(filesUploadPart(hashes.getCount() + 1, url, authToken, partHash, ProxyStream), "unverified:", SBStrUtils.EmptyString));
						}
						finally
						{
							SBUtils.freeAndNil(new Object[]{ProxyStream});
						}
					}
					if (isLastRead)
						break;
				}
			}
			catch (Throwable Ex)
			{
				// Any failure while sending parts cancels the large file, frees the working
				// objects and rethrows.
				filesUploadCancelLarge(fileId);
				if (ATarget == null)
					SBUtils.freeAndNil(new Object[]{dataStorageObject});
				SBUtils.freeAndNil(new Object[]{hashes});
				SBUtils.freeAndNil(new Object[]{partStream});
				throw Ex;
			}

			try
			{
				// The finish request returns the stored file; a failure here also cancels the
				// large file.
				dataStorageObject = filesUploadFinishLarge(fileId, hashes, (TElBackBlazeDataStorageObject)ATarget);
				if (ATarget == null)
				{
					if (params != null)
						params.FNewFileId = dataStorageObject.getFileId();
					SBUtils.freeAndNil(new Object[]{dataStorageObject});
				}
			}
			catch (Throwable Ex)
			{
				filesUploadCancelLarge(fileId);
				if (ATarget == null)
					SBUtils.freeAndNil(new Object[]{dataStorageObject});
				throw Ex;
			}
			SBUtils.freeAndNil(new Object[]{hashes});
			SBUtils.freeAndNil(new Object[]{partStream});
		}

		dsFinishOperation(TSBDataStorageOperation.dsoWrite);
	}

	@Override
	protected void dsRawReadBlock(long AOffset, long ALength, TElStream AValue, long[] AValueLength, TElCustomDataStorageObject ATag, TObject AParams, TSBDataStorageProgressFunc AProgressHandler) {
		TSBDataStorageProgressFunc AProgressHandlerCopy = new TSBDataStorageProgressFunc();
		AProgressHandler.fpcDeepCopy(AProgressHandlerCopy);
		String AFileName = "";
		String ABucketId = "";
		String AFileId = "";
		String Disposition = "";
		TElStream ProxyStream = null;
		TElBackBlazeObjectReadParams params = (TElBackBlazeObjectReadParams)AParams;
		if (params == null)
		{
			if (!(ATag instanceof TElBackBlazeDataStorageObject))
				throw new EElBackBlazeDataStorageError(129030, "Bad parameters");
			AFileId = ((TElBackBlazeDataStorageObject)ATag).getFileId();
			Disposition = SBStrUtils.EmptyString;
			ABucketId = SBStrUtils.EmptyString;
			AFileName = SBStrUtils.EmptyString;
		}
		else
		{
			AFileId = params.getFileId();
			ABucketId = params.getBucketName();
			AFileName = params.getFileName();
			Disposition = params.getContentDisposition();
		}

		dsStartOperation(TSBDataStorageOperation.dsoRead);
		// ALength doubles as the progress total; -1 makes the proxy take the total from
		// Content-Length.
		ProxyStream = createProxyStream(AValue, ALength, false, AProgressHandlerCopy);
		try
		{
			TElBackBlazeDataStorageObject tag = null;
			if (SBStrUtils.stringIsEmpty(AFileId))
			{
				if (SBStrUtils.stringIsEmpty(ABucketId) || SBStrUtils.stringIsEmpty(AFileName))
					throw new EElBackBlazeDataStorageError(129030, "Bad parameters");
				tag = (TElBackBlazeDataStorageObject)ATag;
				tag = filesDownloadByName(ABucketId, AFileName, Disposition, AOffset, ALength, ProxyStream, tag);
			}
			else
			{
				tag = (TElBackBlazeDataStorageObject)ATag;
				tag = filesDownloadById(AFileId, Disposition, AOffset, ALength, ProxyStream, tag);
			}

			if (params != null)
			{
				params.setObjContentType(tag.getContentType());
				params.setNewFileId(tag.getFileId());
			}
			// A tag created here only to receive header data is freed.
			if (ATag == null)
				SBUtils.freeAndNil(new Object[]{tag});
		}
		finally
		{
			if (AValue != ProxyStream)
				SBUtils.freeAndNil(new Object[]{ProxyStream});
		}

		// A zero-length body triggers no write events, so a 0 of 0 report is sent explicitly.
		if (FHttpClient.getContentLength() == 0)
			reportProgress(AProgressHandlerCopy, TSBDataStorageOperation.dsoRead, 0, 0);
		// The reported length is the full size of AValue, including anything it held before this
		// read.
		AValueLength[0] = SBStreams.streamSize(AValue);
		dsFinishOperation(TSBDataStorageOperation.dsoRead);
	}

	@Override
	protected void dsRawReadObject(TElStream AValue, TElCustomDataStorageObject ATag, TObject AParams, TSBDataStorageProgressFunc AProgressHandler) {
		TSBDataStorageProgressFunc AProgressHandlerCopy = new TSBDataStorageProgressFunc();
		AProgressHandler.fpcDeepCopy(AProgressHandlerCopy);
		long[] TR = {0L};
		dsRawReadBlock(-1, -1, AValue, TR, ATag, AParams, AProgressHandlerCopy);
	}

	@Override
	protected TElCustomDataStorageObject dsRawCopyObject(TElCustomDataStorageObject ASource, TObject ATargetParams, byte[] ASecMetadata, boolean ACreate, TSBDataStorageProgressFunc AProgressHandler) {
		TSBDataStorageProgressFunc AProgressHandlerCopy = new TSBDataStorageProgressFunc();
		AProgressHandler.fpcDeepCopy(AProgressHandlerCopy);
		throw new EElBackBlazeDataStorageError(129026, "Unsupported operation");
	}

	@Override
	protected boolean dsGetSecMetadata(TElCustomDataStorageObject ATag, TObject AParams, byte[][] AResult) {
		boolean Result = false;
		if (FEmbeddedMetadataMode)
			throw new EElBackBlazeDataStorageError(129027, "Attempt to access metadata files in embedded metadata mode");
		dsStartOperation(TSBDataStorageOperation.dsoReadInfo);
		TElBackBlazeDataStorageObject secO = null;
		String fileId = "";
		String fileName = "";
		String bucketName = "";

		if (!(ATag instanceof TElBackBlazeDataStorageObject))
		{
			if (!(AParams instanceof TElBackBlazeBaseParams))
			{
				if (!(AParams instanceof TElBackBlazeObjectReadParams))
					throw new EElBackBlazeDataStorageError(129030, "Bad parameters");
				fileId = ((TElBackBlazeObjectReadParams)AParams).getFileId();
				fileName = ((TElBackBlazeObjectReadParams)AParams).getFileName();
				bucketName = ((TElBackBlazeObjectReadParams)AParams).getBucketName();
				// Resolve the file id by bucket and file name
				if (SBStrUtils.stringIsEmpty(fileId) && !SBStrUtils.stringIsEmpty(fileName) && !SBStrUtils.stringIsEmpty(bucketName))
				{
					TElBackBlazeDataStorageBucketList bucketlist = new TElBackBlazeDataStorageBucketList(this);
					try
					{
						// The bucket is looked up by name, and the first match's id is used for
						// the listing.
						listBuckets(bucketlist, TElSet.assign(new FpcBitSet()), bucketName);
						if (bucketlist.getCount() > 0)
						{
							String bucketId = bucketlist.getBucket(0).getBucketId();
							TElBackBlazeDataStorageListState listState = new TElBackBlazeDataStorageListState(bucketId, SBStrUtils.EmptyString, SBStrUtils.EmptyString, false);
							TElDataStorageObjectList objects = new TElDataStorageObjectList();
							try
							{
								listState.FNextFileName = fileName;
								// The listing starts at the file name with a page of one, so it
								// returns the file itself or the next name in order; asking for
								// "a.txt" when only "b.txt" exists returns b.txt, the name check
								// fails and the id stays empty.
								listNext(listState, objects, 1);
								if ((objects.getCount() > 0) && SBStrUtils.stringEquals(((TElBackBlazeDataStorageObject)objects.getObject(0)).getFileName(), fileName, true))
									fileId = ((TElBackBlazeDataStorageObject)objects.getObject(0)).getFileId();
							}
							finally
							{
								SBUtils.freeAndNil(new Object[]{listState});
								SBUtils.freeAndNil(new Object[]{objects});
							}
						}
					}
					finally
					{
						SBUtils.freeAndNil(new Object[]{bucketlist});
					}
				}
			}
			else
				fileId = ((TElBackBlazeBaseParams)AParams).getFileId();
		}
		else
		{
			fileId = ((TElBackBlazeDataStorageObject)ATag).getFileId();
			fileName = ((TElBackBlazeDataStorageObject)ATag).getFileName();
			bucketName = ((TElBackBlazeDataStorageObject)ATag).getBucketId();
			if (SBStrUtils.stringIsEmpty(fileId) && !SBStrUtils.stringIsEmpty(fileName) && !SBStrUtils.stringIsEmpty(bucketName))
			{
				TElBackBlazeDataStorageListState listState = new TElBackBlazeDataStorageListState(bucketName, SBStrUtils.EmptyString, SBStrUtils.EmptyString, false);
				TElDataStorageObjectList objects = new TElDataStorageObjectList();
				try
				{
					listState.FNextFileName = fileName;
					listNext(listState, objects, 1);
					if ((objects.getCount() > 0) && SBStrUtils.stringEquals(((TElBackBlazeDataStorageObject)objects.getObject(0)).getFileName(), fileName, true))
						fileId = ((TElBackBlazeDataStorageObject)objects.getObject(0)).getFileId();
				}
				finally
				{
					SBUtils.freeAndNil(new Object[]{listState});
					SBUtils.freeAndNil(new Object[]{objects});
				}
			}
		}

		if (SBStrUtils.stringIsEmpty(fileId))
			throw new EElBackBlazeDataStorageError(129030, "Bad parameters");
		// Starts empty, so a missing object yields an empty result.
		AResult[0] = SBUtils.emptyArray();
		try
		{
			secO = getObjectInfo(fileId);
			if (secO != null)
				try
				{
					// The first call only reports the required size
					int[] l_sec = {0};
					SBBufferUtils.stringToBinary(secO.getFileInfo().valueByName(FSecMetadataID), AResult[0], l_sec);
					// The buffer is sized to the reported length, filled, then trimmed to the
					// length actually written.
					AResult[0] = (byte[])system.fpc_setlength_dynarr_generic(AResult[0], new byte[l_sec[0]], false, true);
					SBBufferUtils.stringToBinary(secO.getFileInfo().valueByName(FSecMetadataID), AResult[0], l_sec);
					AResult[0] = (byte[])system.fpc_setlength_dynarr_generic(AResult[0], new byte[l_sec[0]], false, true);
				}
				finally
				{
					SBUtils.freeAndNil(new Object[]{secO});
				}
			Result = true;
		}
		catch (Exception E)
		{
			if (SBBaseClasses.defaultExceptionHandler(E, getInternalObjectID()))
				throw E;
		}

		dsFinishOperation(TSBDataStorageOperation.dsoReadInfo);

		return Result;
	}

	@Override
	protected void dsSetSecMetadata(byte[] ASecMetadata, TElCustomDataStorageObject ATarget, TObject AParams) {
		throw new EElBackBlazeDataStorageError(129026, "Unsupported operation");
	}

	/**
	 * Authorizes the account and fills the session fields every other request depends on.
	 * Credentials are "keyId:applicationKey" when a key id is set, otherwise
	 * "accountId:applicationKey", encoded as UTF-8 and then Base64 for Basic authentication.
	 */
	public final void authorize() {
		checkTransport();
		String credentials = "";
		if (!SBStrUtils.stringIsEmpty(FKeyID))
		{
			credentials = "";
			credentials = credentials + FKeyID;
			credentials = credentials + ":";
			credentials = credentials + FApplicationKey;
		}
		else
		{
			credentials = "";
			credentials = credentials + FAccountID;
			credentials = credentials + ":";
			credentials = credentials + FApplicationKey;
		}

		FHttpClient.getRequestParameters().getCustomHeaders().clear();
		FHttpClient.getRequestParameters().getCustomHeaders().add("Authorization: Basic " + SBEncoding.base64EncodeArray(SBStrUtils.strToUTF8(credentials), false));

		// The content type is set only for this request and reset in finally.
		FHttpClient.getRequestParameters().setContentType("application/json");
		try
		{
			// The authorization endpoint is fixed; every later URL comes from its reply.
			FHttpClient.get("https://api.backblazeb2.com/b2api/v1/b2_authorize_account");
		}
		finally
		{
			FHttpClient.getRequestParameters().setContentType(SBStrUtils.EmptyString);
		}

		TElJsonEntity resp = parseResponse();
		try
		{
			// The status is checked before the reply shape, so a rejected login raises a server
			// error with the server's JSON when present.
			if (FHttpClient.getServerStatusCode() != 200)
			{
				if (resp != null)
					throw new EElBackBlazeServerError(FHttpClient.getServerStatusCode(), FHttpClient.getServerReasonPhrase(), resp);
				else
					throw new EElBackBlazeServerError(FHttpClient.getServerStatusCode(), FHttpClient.getServerReasonPhrase());
			}

			if (!(resp instanceof TElJsonObject))
				throw new EElBackBlazeDataStorageError(129060, "Invalid JSON response");
			// The account id is replaced by the server's value, which key and bucket requests then
			// send.
			FAccountID = ((TElJsonObject)resp).getStringValue("accountId", SBStrUtils.EmptyString);
			FApiURL = ((TElJsonObject)resp).getStringValue("apiUrl", SBStrUtils.EmptyString);
			FAuthorizationToken = ((TElJsonObject)resp).getStringValue("authorizationToken", SBStrUtils.EmptyString);
			FDownloadUrl = ((TElJsonObject)resp).getStringValue("downloadUrl", SBStrUtils.EmptyString);
			TElJsonObject allowed = null;
			allowed = ((TElJsonObject)resp).getObjectIfExists("allowed");
			// With no "allowed" object, capabilities and the bucket and prefix restrictions are
			// cleared.
			if (allowed == null)
			{
				TElSet.assign(new FpcBitSet()).fpcDeepCopy(FCapabilities);
				FBucketId = SBStrUtils.EmptyString;
				FNamePrefix = SBStrUtils.EmptyString;
			}
			else
			{
				SBBackBlazeDataStorage.capabilitiesFromJsonArray(allowed.getArrayIfExists("capabilities")).fpcDeepCopy(FCapabilities);
				FBucketId = allowed.getStringValue("bucketId", SBStrUtils.EmptyString);
				FNamePrefix = allowed.getStringValue("namePrefix", SBStrUtils.EmptyString);
			}
			// Missing part sizes read as 0.
			FRecommendedPartSize = ((TElJsonObject)resp).getIntegerValue("recommendedPartSize", 0L);
			FAbsoluteMinimumPartSize = ((TElJsonObject)resp).getIntegerValue("absoluteMinimumPartSize", 0L);

		}
		finally
		{
			SBUtils.freeAndNil(new Object[]{resp});
		}
	}

	/**
	 * Closes the connection, frees the buffer and clears the session; authorize must run again
	 * before further requests. The account id is cleared too, so authorizing by account id needs
	 * setAccountID again.
	 */
	public final void closeSession() {
		if (FHttpClient != null)
		{
			FHttpClient.setOutputStream(null);
			FHttpClient.close(false);
		}
		Object[] os = {FHttpOutput};
		SBUtils.freeAndNil(os);
		FHttpOutput = (TElMemoryStream)os[0];
		FAccountID = SBStrUtils.EmptyString;
		FApiURL = SBStrUtils.EmptyString;
		FAuthorizationToken = SBStrUtils.EmptyString;
		FDownloadUrl = SBStrUtils.EmptyString;
		TElSet.assign(new FpcBitSet()).fpcDeepCopy(FCapabilities);
		FBucketId = SBStrUtils.EmptyString;
		FNamePrefix = SBStrUtils.EmptyString;
		FRecommendedPartSize = 0;
		FAbsoluteMinimumPartSize = 0;
	}

	/**
	 * Verifies the key by listing keys, then returns a new caller-owned object with only the key
	 * id set; no other fields are loaded.
	 */
	public final TElBackBlazeDataStorageKey acquireKey(String AKeyName) {
		TElBackBlazeDataStorageKey Result = null;

		if (!keyExists(AKeyName))
			throw new EElBackBlazeDataStorageError(129093, "Application Key does not exist");

		Result = new TElBackBlazeDataStorageKey(this);
		Result.FApplicationKeyId = AKeyName;

		return Result;
	}

	public final void releaseKey(TElBackBlazeDataStorageKey AKey) {
		SBUtils.freeAndNil(new Object[]{AKey});
	}

	public final void listKeys(TElBackBlazeDataStorageKeyList AResult) {
		// -1 leaves the page size to the server.
		listKeys(AResult, -1);
	}

	/**
	 * Sends one b2_list_keys request, with maxKeyCount only when above zero; a null AResult still
	 * makes the request and discards the keys.
	 */
	public final void listKeys(TElBackBlazeDataStorageKeyList AResult, int AMaxKeysCount) {
		TElJsonObject json = new TElJsonObject();
		try
		{
			TElJsonEntity resp = null;
			json.setStringValue("accountId", FAccountID);
			if (AMaxKeysCount > 0)
				json.setIntegerValue("maxKeyCount", AMaxKeysCount);
			String url = "";
			url = url + FApiURL;
			url = url + "/b2api/v1/b2_list_keys";
			resp = performPost(url, json, "application/json", 200, false);
			if (!(resp instanceof TElJsonObject))
				throw new EElBackBlazeDataStorageError(129060, "Invalid JSON response");
			TElJsonArray arr = ((TElJsonObject)resp).getArrayIfExists("keys");
			if (arr == null)
				throw new EElBackBlazeDataStorageError(129060, "Invalid JSON response");
			try
			{
				if (AResult != null)
					AResult.loadFromJSON(arr, true);
			}
			finally
			{
				SBUtils.freeAndNil(new Object[]{arr});
			}
		}
		finally
		{
			SBUtils.freeAndNil(new Object[]{json});
		}
	}

	public final String[] listKeys() {
		String[] Result = null;
		Result = listKeys(-1);
		return Result;
	}

	/**
	 * Returns only the key ids of one listing page, in server order.
	 */
	public final String[] listKeys(int AMaxKeysCount) {
		String[] Result = null;
		TElBackBlazeDataStorageKeyList list = new TElBackBlazeDataStorageKeyList(this);
		try
		{
			listKeys(list, AMaxKeysCount);
			Result = new String[list.getCount()];
			int i = 0;

			i = -1;
			int stop = Result.length - 1;
			if (stop >= 0)
				do
				{
					++i;
					Result[i] = list.getKey(i).getApplicationKeyId();
				} while (!(stop <= i));
		}
		finally
		{
			SBUtils.freeAndNil(new Object[]{list});
		}

		return Result;
	}

	/**
	 * Creates a fresh state with no start id; no request is sent.
	 */
	public final TElBackBlazeDataStorageKeyListState listKeysInit() {
		TElBackBlazeDataStorageKeyListState Result = null;
		Result = new TElBackBlazeDataStorageKeyListState();
		return Result;
	}

	public final void listKeysNext(TElBackBlazeDataStorageKeyListState AListState, TElBackBlazeDataStorageKeyList AResult) {
		listKeysNext(AListState, AResult, -1);
	}

	/**
	 * Continues a key listing from the state's next id, stores the server's next id and marks the
	 * state as executed; loadFromJSON gets true only for the first page.
	 */
	public final void listKeysNext(TElBackBlazeDataStorageKeyListState AListState, TElBackBlazeDataStorageKeyList AResult, int AMaxKeysCount) {
		TElJsonObject json = new TElJsonObject();
		try
		{
			TElJsonEntity resp = null;
			json.setStringValue("accountId", FAccountID);
			if (AMaxKeysCount > 0)
				json.setIntegerValue("maxKeyCount", AMaxKeysCount);
			if (!SBStrUtils.stringIsEmpty(AListState.FNextApplicationKeyId))
				json.setStringValue("startApplicationKeyId", AListState.FNextApplicationKeyId);
			String url = "";
			url = url + FApiURL;
			url = url + "/b2api/v1/b2_list_keys";
			resp = performPost(url, json, "application/json", 200, false);
			if (!(resp instanceof TElJsonObject))
				throw new EElBackBlazeDataStorageError(129060, "Invalid JSON response");
			TElJsonArray arr = ((TElJsonObject)resp).getArrayIfExists("keys");
			if (arr == null)
				throw new EElBackBlazeDataStorageError(129060, "Invalid JSON response");
			try
			{
				if (AResult != null)
					AResult.loadFromJSON(arr, !AListState.FExecuted);
				AListState.FNextApplicationKeyId = ((TElJsonObject)resp).getStringValue("nextApplicationKeyId", SBStrUtils.EmptyString);
				AListState.FExecuted = true;
			}
			finally
			{
				SBUtils.freeAndNil(new Object[]{arr});
			}
		}
		finally
		{
			SBUtils.freeAndNil(new Object[]{json});
		}
	}

	public final String[] listKeysNext(TElBackBlazeDataStorageKeyListState AListState) {
		String[] Result = null;
		Result = listKeysNext(AListState, -1);
		return Result;
	}

	public final String[] listKeysNext(TElBackBlazeDataStorageKeyListState AListState, int AMaxKeysCount) {
		String[] Result = null;
		TElBackBlazeDataStorageKeyList list = new TElBackBlazeDataStorageKeyList(this);
		try
		{
			listKeysNext(AListState, list, AMaxKeysCount);
			Result = new String[list.getCount()];
			int i = 0;

			i = -1;
			int stop = Result.length - 1;
			if (stop >= 0)
				do
				{
					++i;
					Result[i] = list.getKey(i).getApplicationKeyId();
				} while (!(stop <= i));
		}
		finally
		{
			SBUtils.freeAndNil(new Object[]{list});
		}

		return Result;
	}

	/**
	 * Frees the state object passed in.
	 */
	public final void listKeysFinal(TSBObject AListState) {
		Object[] os = {AListState};
		SBUtils.freeAndNil(os);
	}

	/**
	 * Creates a key with no expiry and no bucket or prefix restriction.
	 */
	public final TElBackBlazeDataStorageKey createKey(String AKeyName, TElSet ACapabilities) {
		TElSet ACapabilitiesCopy = new TElSet();
		ACapabilities.fpcDeepCopy(ACapabilitiesCopy);
		return createKey(AKeyName, ACapabilitiesCopy, 0, SBStrUtils.EmptyString, SBStrUtils.EmptyString);
	}

	/**
	 * Creates a key and returns it as a new caller-owned object loaded from the reply. A duration
	 * of 0 sends no expiry; any other value is sent as unsigned, so -1 becomes 4294967295 seconds.
	 */
	public final TElBackBlazeDataStorageKey createKey(String AKeyName, TElSet ACapabilities, int AValidDurationInSeconds, String ABucketId, String ANamePrefix) {
		TElBackBlazeDataStorageKey Result = null;
		TElSet ACapabilitiesCopy = new TElSet();
		ACapabilities.fpcDeepCopy(ACapabilitiesCopy);
		TElJsonObject json = new TElJsonObject();
		try
		{
			TElJsonEntity resp = null;
			json.setStringValue("accountId", FAccountID);
			json.setArray("capabilities", SBBackBlazeDataStorage.capabilitiesToJsonArray(ACapabilitiesCopy));
			json.setStringValue("keyName", AKeyName);
			// The duration is treated as unsigned; zero means no limit
			if (AValidDurationInSeconds != 0)
				json.setIntegerValue("validDurationInSeconds", ((long)AValidDurationInSeconds) & 0x00000000ffffffffL);
			if (!SBStrUtils.stringIsEmpty(ABucketId))
				json.setStringValue("bucketId", ABucketId);
			if (!SBStrUtils.stringIsEmpty(ANamePrefix))
				json.setStringValue("namePrefix", ANamePrefix);
			String url = "";
			url = url + FApiURL;
			url = url + "/b2api/v1/b2_create_key";
			resp = performPost(url, json, "application/json", 200, false);
			try
			{
				if (!(resp instanceof TElJsonObject))
					throw new EElBackBlazeDataStorageError(129060, "Invalid JSON response");
				Result = new TElBackBlazeDataStorageKey(this);
				Result.loadFromJSON((TElJsonObject)resp);
			}
			finally
			{
				SBUtils.freeAndNil(new Object[]{resp});
			}
		}
		finally
		{
			SBUtils.freeAndNil(new Object[]{json});
		}

		return Result;
	}

	/**
	 * Deletes the key by id in one request; a reply that is not a JSON object raises an error.
	 */
	public final void deleteKey(String AApplicationKeyId) {
		TElJsonObject json = new TElJsonObject();
		try
		{
			TElJsonEntity resp = null;

			json.setStringValue("applicationKeyId", AApplicationKeyId);
			String url = "";
			url = url + FApiURL;
			url = url + "/b2api/v1/b2_delete_key";
			resp = performPost(url, json, "application/json", 200, false);
			try
			{
				if (!(resp instanceof TElJsonObject))
					throw new EElBackBlazeDataStorageError(129060, "Invalid JSON response");
			}
			finally
			{
				SBUtils.freeAndNil(new Object[]{resp});
			}
		}
		finally
		{
			SBUtils.freeAndNil(new Object[]{json});
		}
	}

	/**
	 * Deletes the key, then frees the object, so the caller must not use it afterwards.
	 */
	public final void deleteKey(TElBackBlazeDataStorageKey AKey) {
		deleteKey(AKey.getApplicationKeyId());
		releaseKey(AKey);
	}

	/**
	 * Lists keys once without a size limit and compares each application key id with AKeyName;
	 * only the page the server returns is searched.
	 */
	public final boolean keyExists(String AKeyName) {
		TElBackBlazeDataStorageKeyList list = new TElBackBlazeDataStorageKeyList(this);
		try
		{
			listKeys(list);

			int i = 0;

			i = -1;
			int stop = list.getCount() - 1;
			if (stop >= 0)
				do
				{
					++i;
					if (SBStrUtils.stringEquals(list.getKey(i).getApplicationKeyId(), AKeyName))
						return true;
				} while (!(stop <= i));
		}
		finally
		{
			SBUtils.freeAndNil(new Object[]{list});
		}

		return false;
	}

	public final boolean keyExists(TElBackBlazeDataStorageKey AKey) {
		return keyExists(AKey.getApplicationKeyId());
	}

	/**
	 * Checks existence with a listing filtered by id, then returns a new caller-owned object with
	 * only the bucket id set.
	 */
	public final TElBackBlazeDataStorageBucket acquireBucket(String ABucketId) {
		TElBackBlazeDataStorageBucket Result = null;

		if (!bucketExists(ABucketId))
			throw new EElBackBlazeDataStorageError(129034, "Bucket does not exist");

		Result = new TElBackBlazeDataStorageBucket(this);
		Result.FBucketId = ABucketId;

		return Result;
	}

	public final void releaseBucket(TElBackBlazeDataStorageBucket ABucket) {
		SBUtils.freeAndNil(new Object[]{ABucket});
	}

	public final void listBuckets(TElBackBlazeDataStorageBucketList AResult) {
		// An empty visibility set sends no bucket type filter.
		listBuckets(AResult, TElSet.assign(new FpcBitSet()), SBStrUtils.EmptyString, SBStrUtils.EmptyString);
	}

	public final void listBuckets(TElBackBlazeDataStorageBucketList AResult, TElSet AVisibility) {
		TElSet AVisibilityCopy = new TElSet();
		AVisibility.fpcDeepCopy(AVisibilityCopy);
		listBuckets(AResult, AVisibilityCopy, SBStrUtils.EmptyString, SBStrUtils.EmptyString);
	}

	public final void listBuckets(TElBackBlazeDataStorageBucketList AResult, TElSet AVisibility, String AOptionalBucketName) {
		TElSet AVisibilityCopy = new TElSet();
		AVisibility.fpcDeepCopy(AVisibilityCopy);
		listBuckets(AResult, AVisibilityCopy, AOptionalBucketName, SBStrUtils.EmptyString);
	}

	/**
	 * Sends one b2_list_buckets request; bucketTypes goes out only when the visibility set is
	 * non-empty and converts to a non-empty array, and name and id filters only when given.
	 */
	public final void listBuckets(TElBackBlazeDataStorageBucketList AResult, TElSet AVisibility, String AOptionalBucketName, String AOptionalBucketId) {
		TElSet AVisibilityCopy = new TElSet();
		AVisibility.fpcDeepCopy(AVisibilityCopy);
		TElJsonObject json = new TElJsonObject();
		try
		{
			TElJsonEntity resp = null;
			json.setStringValue("accountId", FAccountID);
			if (TElSet.not_equal(AVisibilityCopy, TElSet.assign(new FpcBitSet())))
			{
				TElJsonArray arr = SBBackBlazeDataStorage.bucketTypesToJsonArray(AVisibilityCopy);
				if (arr.getLength() > 0)
					json.setArray("bucketTypes", arr);
			}
			if (!SBStrUtils.stringIsEmpty(AOptionalBucketName))
				json.setStringValue("bucketName", AOptionalBucketName);
			if (!SBStrUtils.stringIsEmpty(AOptionalBucketId))
				json.setStringValue("bucketId", AOptionalBucketId);
			String url = "";
			url = url + FApiURL;
			url = url + "/b2api/v1/b2_list_buckets";
			resp = performPost(url, json, "application/json", 200, false);
			if (!(resp instanceof TElJsonObject))
				throw new EElBackBlazeDataStorageError(129060, "Invalid JSON response");
			TElJsonArray arr = ((TElJsonObject)resp).getArrayIfExists("buckets");
			if (arr == null)
				throw new EElBackBlazeDataStorageError(129060, "Invalid JSON response");
			try
			{
				if (AResult != null)
					AResult.loadFromJSON(arr);
			}
			finally
			{
				SBUtils.freeAndNil(new Object[]{arr});
			}
		}
		finally
		{
			SBUtils.freeAndNil(new Object[]{json});
		}
	}

	public final void listBuckets(TElStringList AResult) {
		listBuckets(AResult, TElSet.assign(new FpcBitSet()), SBStrUtils.EmptyString, SBStrUtils.EmptyString);
	}

	public final void listBuckets(TElStringList AResult, TElSet AVisibility) {
		TElSet AVisibilityCopy = new TElSet();
		AVisibility.fpcDeepCopy(AVisibilityCopy);
		listBuckets(AResult, AVisibilityCopy, SBStrUtils.EmptyString, SBStrUtils.EmptyString);
	}

	public final void listBuckets(TElStringList AResult, TElSet AVisibility, String AOptionalBucketName) {
		TElSet AVisibilityCopy = new TElSet();
		AVisibility.fpcDeepCopy(AVisibilityCopy);
		listBuckets(AResult, AVisibilityCopy, AOptionalBucketName, SBStrUtils.EmptyString);
	}

	/**
	 * Appends the bucket names to AResult without clearing it first.
	 */
	public final void listBuckets(TElStringList AResult, TElSet AVisibility, String AOptionalBucketName, String AOptionalBucketId) {
		TElSet AVisibilityCopy = new TElSet();
		AVisibility.fpcDeepCopy(AVisibilityCopy);
		TElBackBlazeDataStorageBucketList list = new TElBackBlazeDataStorageBucketList(this);
		try
		{
			listBuckets(list, AVisibilityCopy, AOptionalBucketName, AOptionalBucketId);
			if (AResult != null)
			{
				int i = 0;

				i = -1;
				int stop = list.getCount() - 1;
				if (stop >= 0)
					do
					{
						++i;
						AResult.add(list.getBucket(i).getBucketName());
					} while (!(stop <= i));
			}
		}
		finally
		{
			SBUtils.freeAndNil(new Object[]{list});
		}
	}

	public final String[] listBuckets() {
		String[] Result = null;
		Result = listBuckets(TElSet.assign(new FpcBitSet()), SBStrUtils.EmptyString, SBStrUtils.EmptyString);
		return Result;
	}

	public final String[] listBuckets(TElSet AVisibility) {
		TElSet AVisibilityCopy = new TElSet();
		AVisibility.fpcDeepCopy(AVisibilityCopy);
		String[] Result = null;
		Result = listBuckets(AVisibilityCopy, SBStrUtils.EmptyString, SBStrUtils.EmptyString);
		return Result;
	}

	public final String[] listBuckets(TElSet AVisibility, String AOptionalBucketName) {
		TElSet AVisibilityCopy = new TElSet();
		AVisibility.fpcDeepCopy(AVisibilityCopy);
		String[] Result = null;
		Result = listBuckets(AVisibilityCopy, AOptionalBucketName, SBStrUtils.EmptyString);
		return Result;
	}

	/**
	 * Returns the names of the listed buckets in server order.
	 */
	public final String[] listBuckets(TElSet AVisibility, String AOptionalBucketName, String AOptionalBucketId) {
		TElSet AVisibilityCopy = new TElSet();
		AVisibility.fpcDeepCopy(AVisibilityCopy);
		String[] Result = null;
		TElBackBlazeDataStorageBucketList list = new TElBackBlazeDataStorageBucketList(this);
		try
		{
			listBuckets(list, AVisibilityCopy, AOptionalBucketName, AOptionalBucketId);
			Result = new String[list.getCount()];
			int i = 0;

			i = -1;
			int stop = Result.length - 1;
			if (stop >= 0)
				do
				{
					++i;
					Result[i] = list.getBucket(i).getBucketName();
				} while (!(stop <= i));
		}
		finally
		{
			SBUtils.freeAndNil(new Object[]{list});
		}

		return Result;
	}

	public final TElBackBlazeDataStorageBucket createBucket(String ABucketName, int ABucketType) {
		return createBucket(ABucketName, ABucketType, null, null, null);
	}

	/**
	 * Validates the name locally first, so an invalid name fails without any request; the returned
	 * bucket is a new caller-owned object loaded from the reply.
	 */
	public final TElBackBlazeDataStorageBucket createBucket(String ABucketName, int ABucketType, TElBackBlazeInfo ABucketInfo, TElBackBlazeCorsRules ABucketCorsRules, TElBackBlazeLifecycleRules ABucketLifecycleRules) {
		TElBackBlazeDataStorageBucket Result = null;

		validateBucketName(ABucketName);
		TElJsonObject json = new TElJsonObject();
		try
		{
			TElJsonEntity resp = null;
			json.setStringValue("accountId", FAccountID);
			json.setStringValue("bucketName", ABucketName);
			json.setStringValue("bucketType", SBBackBlazeDataStorage.bucketTypeToStr(ABucketType));
			if (ABucketInfo != null)
				json.setObject("bucketInfo", ABucketInfo.saveToJSON());
			if (ABucketCorsRules != null)
				json.setArray("corsRules", ABucketCorsRules.saveToJSON());
			if (ABucketLifecycleRules != null)
				json.setArray("lifecycleRules", ABucketLifecycleRules.saveToJSON());
			String url = "";
			url = url + FApiURL;
			url = url + "/b2api/v1/b2_create_bucket";
			resp = performPost(url, json, "application/json", 200, false);
			try
			{
				if (!(resp instanceof TElJsonObject))
					throw new EElBackBlazeDataStorageError(129060, "Invalid JSON response");
				Result = new TElBackBlazeDataStorageBucket(this);
				Result.loadFromJSON((TElJsonObject)resp);
			}
			finally
			{
				SBUtils.freeAndNil(new Object[]{resp});
			}
		}
		finally
		{
			SBUtils.freeAndNil(new Object[]{json});
		}

		return Result;
	}

	/**
	 * Deletes the bucket by id in one request; a reply that is not a JSON object raises an error.
	 */
	public final void deleteBucket(String ABucketId) {
		TElJsonObject json = new TElJsonObject();
		try
		{
			TElJsonEntity resp = null;
			json.setStringValue("accountId", FAccountID);
			json.setStringValue("bucketId", ABucketId);
			String url = "";
			url = url + FApiURL;
			url = url + "/b2api/v1/b2_delete_bucket";
			resp = performPost(url, json, "application/json", 200, false);
			try
			{
				if (!(resp instanceof TElJsonObject))
					throw new EElBackBlazeDataStorageError(129060, "Invalid JSON response");
			}
			finally
			{
				SBUtils.freeAndNil(new Object[]{resp});
			}
		}
		finally
		{
			SBUtils.freeAndNil(new Object[]{json});
		}
	}

	/**
	 * Deletes the bucket, then frees the object, so the caller must not use it afterwards.
	 */
	public final void deleteBucket(TElBackBlazeDataStorageBucket ABucket) {
		deleteBucket(ABucket.getBucketId());
		releaseBucket(ABucket);
	}

	/**
	 * True when a listing filtered by this id returns at least one bucket.
	 */
	public final boolean bucketExists(String ABucketId) {
		TElBackBlazeDataStorageBucketList list = new TElBackBlazeDataStorageBucketList(this);
		try
		{
			listBuckets(list, TElSet.assign(new FpcBitSet()), SBStrUtils.EmptyString, ABucketId);
			return list.getCount() > 0;

		}
		finally
		{
			SBUtils.freeAndNil(new Object[]{list});
		}
	}

	/**
	 * Filters the listing by the bucket's type, name and id together.
	 */
	public final boolean bucketExists(TElBackBlazeDataStorageBucket ABucket) {
		TElBackBlazeDataStorageBucketList list = new TElBackBlazeDataStorageBucketList(this);
		try
		{
			listBuckets(list, TElSet.assign(FpcBitSet.of(ABucket.getBucketType() & 0xff)), ABucket.getBucketName(), ABucket.getBucketId());
			return list.getCount() > 0;

		}
		finally
		{
			SBUtils.freeAndNil(new Object[]{list});
		}
	}

	public final TElBackBlazeDataStorageBucket updateBucket(String ABucketId, int ABucketType) {
		return updateBucket(ABucketId, ABucketType, null, null, null, -1);
	}

	public final TElBackBlazeDataStorageBucket updateBucket(String ABucketId, int ABucketType, int ARevision) {
		return updateBucket(ABucketId, ABucketType, null, null, null, ARevision);
	}

	public final TElBackBlazeDataStorageBucket updateBucket(String ABucketId, int ABucketType, TElBackBlazeInfo ABucketInfo, TElBackBlazeCorsRules ABucketCorsRules, TElBackBlazeLifecycleRules ABucketLifecycleRules) {
		return updateBucket(ABucketId, ABucketType, ABucketInfo, ABucketCorsRules, ABucketLifecycleRules, -1);
	}

	/**
	 * Builds a bucket object around the id, updates it, and frees it if the update fails; on
	 * success the caller owns it.
	 */
	public final TElBackBlazeDataStorageBucket updateBucket(String ABucketId, int ABucketType, TElBackBlazeInfo ABucketInfo, TElBackBlazeCorsRules ABucketCorsRules, TElBackBlazeLifecycleRules ABucketLifecycleRules, int ARevision) {
		TElBackBlazeDataStorageBucket Result = null;
		Result = new TElBackBlazeDataStorageBucket(this);
		Result.FBucketId = ABucketId;
		try
		{
			updateBucket(Result, ABucketType, ABucketInfo, ABucketCorsRules, ABucketLifecycleRules, ARevision);
		}
		catch (Throwable Ex)
		{
			SBUtils.freeAndNil(new Object[]{Result});
			throw Ex;
		}

		return Result;
	}

	public final void updateBucket(TElBackBlazeDataStorageBucket ABucket, int ABucketType) {
		updateBucket(ABucket, ABucketType, null, null, null, -1);
	}

	public final void updateBucket(TElBackBlazeDataStorageBucket ABucket, int ABucketType, int ARevision) {
		updateBucket(ABucket, ABucketType, null, null, null, ARevision);
	}

	public final void updateBucket(TElBackBlazeDataStorageBucket ABucket, int ABucketType, TElBackBlazeInfo ABucketInfo, TElBackBlazeCorsRules ABucketCorsRules, TElBackBlazeLifecycleRules ABucketLifecycleRules) {
		updateBucket(ABucket, ABucketType, ABucketInfo, ABucketCorsRules, ABucketLifecycleRules, -1);
	}

	/**
	 * Updates bucket settings and copies id, name, type, info, lifecycle rules and revision from
	 * the reply into ABucket.
	 */
	public final void updateBucket(TElBackBlazeDataStorageBucket ABucket, int ABucketType, TElBackBlazeInfo ABucketInfo, TElBackBlazeCorsRules ABucketCorsRules, TElBackBlazeLifecycleRules ABucketLifecycleRules, int ARevision) {
		TElJsonObject json = new TElJsonObject();
		try
		{
			TElJsonEntity resp = null;
			json.setStringValue("accountId", FAccountID);
			json.setStringValue("bucketId", ABucket.getBucketId());
			// A type value of 1 leaves bucketType out of the request.
			if (ABucketType != 1)
				json.setStringValue("bucketType", SBBackBlazeDataStorage.bucketTypeToStr(ABucketType));
			if (ABucketInfo != null)
				json.setObject("bucketInfo", ABucketInfo.saveToJSON());
			if (ABucketCorsRules != null)
				json.setArray("corsRules", ABucketCorsRules.saveToJSON());
			if (ABucketLifecycleRules != null)
				json.setArray("lifecycleRules", ABucketLifecycleRules.saveToJSON());
			// -1 sends no revision condition; 0 and above are sent as ifRevisionIs.
			if (ARevision >= 0)
				json.setIntegerValue("ifRevisionIs", ARevision);
			String url = "";
			url = url + FApiURL;
			url = url + "/b2api/v1/b2_update_bucket";
			resp = performPost(url, json, "application/json", 200, false);
			try
			{
				if (!(resp instanceof TElJsonObject))
					throw new EElBackBlazeDataStorageError(129060, "Invalid JSON response");
				ABucket.FBucketId = ((TElJsonObject)resp).getStringValue("bucketId", SBStrUtils.EmptyString);
				ABucket.FBucketName = ((TElJsonObject)resp).getStringValue("bucketName", SBStrUtils.EmptyString);
				ABucket.FBucketType = SBBackBlazeDataStorage.bucketTypeFromStr(((TElJsonObject)resp).getStringValue("bucketType", SBStrUtils.EmptyString));
				ABucket.FBucketInfo.loadFromJSON(((TElJsonObject)resp).getObjectIfExists("bucketInfo"));
				ABucket.FLifecycleRules.loadFromJSON(((TElJsonObject)resp).getArrayIfExists("lifecycleRules"));
				ABucket.FRevision = (int)((TElJsonObject)resp).getIntegerValue("revision", 0L);
			}
			finally
			{
				SBUtils.freeAndNil(new Object[]{resp});
			}
		}
		finally
		{
			SBUtils.freeAndNil(new Object[]{json});
		}
	}

	/**
	 * The temporary params object is freed after dsAcquireObject returns, whatever the outcome.
	 */
	public final TElBackBlazeDataStorageObject acquireObject(String AFileId) {
		TElBackBlazeDataStorageObject Result = null;

		TElBackBlazeBaseParams params = null;
		params = new TElBackBlazeBaseParams(AFileId);
		try
		{
			Result = (TElBackBlazeDataStorageObject)dsAcquireObject(params);
		}
		finally
		{
			SBUtils.freeAndNil(new Object[]{params});
		}
		return Result;
	}

	public final void list(String ABucketId, TElDataStorageObjectList AObjects) {
		list(ABucketId, AObjects, false);
	}

	/**
	 * Runs one dsList page with no prefix, delimiter or count limit.
	 */
	public final void list(String ABucketId, TElDataStorageObjectList AObjects, boolean AListAll) {
		TElBackBlazeObjectListParams params = null;
		params = new TElBackBlazeObjectListParams(ABucketId, SBStrUtils.EmptyString, SBStrUtils.EmptyString, -1);
		params.FListAll = AListAll;
		try
		{
			dsList(params, AObjects);
		}
		finally
		{
			SBUtils.freeAndNil(new Object[]{params});
		}
	}

	public final void list(TElBackBlazeDataStorageBucket ABucket, TElDataStorageObjectList AObjects) {
		list(ABucket, AObjects, false);
	}

	public final void list(TElBackBlazeDataStorageBucket ABucket, TElDataStorageObjectList AObjects, boolean AListAll) {
		list(ABucket.getBucketId(), AObjects, AListAll);
	}

	public final void list(String ABucketId, TElDataStorageObjectList AObjects, String APrefix, String ADelimiter, int AMaxObjectsPerRequest) {
		list(ABucketId, AObjects, APrefix, ADelimiter, AMaxObjectsPerRequest, false);
	}

	/**
	 * Runs one dsList page with the given prefix, delimiter and per-request limit.
	 */
	public final void list(String ABucketId, TElDataStorageObjectList AObjects, String APrefix, String ADelimiter, int AMaxObjectsPerRequest, boolean AListAll) {
		TElBackBlazeObjectListParams params = null;
		params = new TElBackBlazeObjectListParams(ABucketId, APrefix, ADelimiter, AMaxObjectsPerRequest);
		params.FListAll = AListAll;
		try
		{
			dsList(params, AObjects);
		}
		finally
		{
			SBUtils.freeAndNil(new Object[]{params});
		}
	}

	public final String[] list(String ABucketId) {
		String[] Result = null;
		Result = list(ABucketId, false);
		return Result;
	}

	/**
	 * Collects the names of one listing page into a new array in server order.
	 */
	public final String[] list(String ABucketId, boolean AListAll) {
		String[] Result = null;
		TElDataStorageObjectList objects = new TElDataStorageObjectList();
		try
		{
			list(ABucketId, objects, AListAll);
			Result = new String[objects.getCount()];
			int i = 0;

			i = -1;
			int stop = Result.length - 1;
			if (stop >= 0)
				do
				{
					++i;
					Result[i] = objects.getObject(i).getName();
				} while (!(stop <= i));
		}
		finally
		{
			SBUtils.freeAndNil(new Object[]{objects});
		}

		return Result;
	}

	public final String[] list(TElBackBlazeDataStorageBucket ABucket) {
		String[] Result = null;
		Result = list(ABucket, false);
		return Result;
	}

	public final String[] list(TElBackBlazeDataStorageBucket ABucket, boolean AListAll) {
		String[] Result = null;
		Result = list(ABucket.getBucketId(), AListAll);
		return Result;
	}

	public final String[] list(String ABucketId, String APrefix, String ADelimiter, int AMaxObjectsPerRequest) {
		String[] Result = null;
		Result = list(ABucketId, APrefix, ADelimiter, AMaxObjectsPerRequest, false);
		return Result;
	}

	public final String[] list(String ABucketId, String APrefix, String ADelimiter, int AMaxObjectsPerRequest, boolean AListAll) {
		String[] Result = null;
		TElDataStorageObjectList objects = new TElDataStorageObjectList();
		try
		{
			list(ABucketId, objects, APrefix, ADelimiter, AMaxObjectsPerRequest, AListAll);
			Result = new String[objects.getCount()];
			int i = 0;

			i = -1;
			int stop = Result.length - 1;
			if (stop >= 0)
				do
				{
					++i;
					Result[i] = objects.getObject(i).getName();
				} while (!(stop <= i));
		}
		finally
		{
			SBUtils.freeAndNil(new Object[]{objects});
		}

		return Result;
	}

	public final TElBackBlazeDataStorageListState listInit(String ABucketId) {
		return listInit(ABucketId, SBStrUtils.EmptyString, SBStrUtils.EmptyString, false);
	}

	public final TElBackBlazeDataStorageListState listInit(String ABucketId, boolean AListAll) {
		return listInit(ABucketId, SBStrUtils.EmptyString, SBStrUtils.EmptyString, AListAll);
	}

	public final TElBackBlazeDataStorageListState listInit(String ABucketId, String APrefix, String ADelimiter) {
		return listInit(ABucketId, APrefix, ADelimiter, false);
	}

	/**
	 * Only builds the state; no request is sent until listNext.
	 */
	public final TElBackBlazeDataStorageListState listInit(String ABucketId, String APrefix, String ADelimiter, boolean AListAll) {
		TElBackBlazeDataStorageListState Result = null;
		Result = new TElBackBlazeDataStorageListState(ABucketId, APrefix, ADelimiter, AListAll);
		return Result;
	}

	public final void listNext(TElBackBlazeDataStorageListState AListState, TElDataStorageObjectList AObjects) {
		listNext(AListState, AObjects, -1);
	}

	/**
	 * Refuses to run once the state reports completion, then fetches one page and stores the next
	 * markers and the executed flag back into the state.
	 */
	public final void listNext(TElBackBlazeDataStorageListState AListState, TElDataStorageObjectList AObjects, int AMaxFileCount) {
		if (AListState.completed())
			throw new EElBackBlazeDataStorageError(129031, "Listing has been completed by previous calls");
		TElBackBlazeObjectListParams params = null;
		params = new TElBackBlazeObjectListParams(AListState.FBucketId, AListState.FPrefix, AListState.FDelimiter, AMaxFileCount, AListState.FNextFileName, AListState.FNextFileId);
		params.FListAll = AListState.FIncludeVersions;
		try
		{
			dsList(params, AObjects);
			AListState.FNextFileName = params.FStartFileName;
			AListState.FNextFileId = params.FStartFileId;
			AListState.FExecuted = true;
		}
		finally
		{
			SBUtils.freeAndNil(new Object[]{params});
		}
	}

	public final String[] listNext(TElBackBlazeDataStorageListState AListState) {
		String[] Result = null;
		Result = listNext(AListState, -1);
		return Result;
	}

	/**
	 * Collects the names of the next page into a new array.
	 */
	public final String[] listNext(TElBackBlazeDataStorageListState AListState, int AMaxFileCount) {
		String[] Result = null;
		TElDataStorageObjectList objects = new TElDataStorageObjectList();
		try
		{
			listNext(AListState, objects, AMaxFileCount);
			Result = new String[objects.getCount()];
			int i = 0;

			i = -1;
			int stop = Result.length - 1;
			if (stop >= 0)
				do
				{
					++i;
					Result[i] = objects.getObject(i).getName();
				} while (!(stop <= i));
		}
		finally
		{
			SBUtils.freeAndNil(new Object[]{objects});
		}

		return Result;
	}

	/**
	 * Frees the state object passed in.
	 */
	public final void listFinal(TSBObject AListState) {
		Object[] os = {AListState};
		SBUtils.freeAndNil(os);
	}

	public final TElBackBlazeDataStorageObject createObject(String ABucketId, String ATargetObjPath) throws ClassNotFoundException {
		TElBackBlazeDataStorageObject Result = null;
		Result = createObject(ABucketId, ATargetObjPath, SBStrUtils.EmptyString, SBStrUtils.EmptyString, null, SBDateUtils.emptyDateTime(), null);
		return Result;
	}

	public final TElBackBlazeDataStorageObject createObject(String ABucketId, String ATargetObjPath, TElCustomDataStorageSecurityHandler AHandler) throws ClassNotFoundException {
		TElBackBlazeDataStorageObject Result = null;
		Result = createObject(ABucketId, ATargetObjPath, SBStrUtils.EmptyString, SBStrUtils.EmptyString, null, SBDateUtils.emptyDateTime(), AHandler);
		return Result;
	}

	public final TElBackBlazeDataStorageObject createObject(TElBackBlazeDataStorageBucket ABucket, String ATargetObjPath) throws ClassNotFoundException {
		TElBackBlazeDataStorageObject Result = null;
		Result = createObject(ABucket.getBucketId(), ATargetObjPath, SBStrUtils.EmptyString, SBStrUtils.EmptyString, null, SBDateUtils.emptyDateTime(), null);
		return Result;
	}

	public final TElBackBlazeDataStorageObject createObject(TElBackBlazeDataStorageBucket ABucket, String ATargetObjPath, TElCustomDataStorageSecurityHandler AHandler) throws ClassNotFoundException {
		TElBackBlazeDataStorageObject Result = null;
		Result = createObject(ABucket.getBucketId(), ATargetObjPath, SBStrUtils.EmptyString, SBStrUtils.EmptyString, null, SBDateUtils.emptyDateTime(), AHandler);
		return Result;
	}

	public final TElBackBlazeDataStorageObject createObject(String ABucketId, String ATargetObjPath, String AContentType, String AContentDisposition, TElBackBlazeInfo AFileInfo, Date ALastModified) throws ClassNotFoundException {
		TElBackBlazeDataStorageObject Result = null;
		Result = createObject(ABucketId, ATargetObjPath, AContentType, AContentDisposition, AFileInfo, ALastModified, null);
		return Result;
	}

	/**
	 * Unless FOverwrite is on, checks that the name does not exist, uploads an empty stream under
	 * it, and then acquires the new object by the id the upload returned, so each call makes
	 * several requests.
	 */
	public final TElBackBlazeDataStorageObject createObject(String ABucketId, String ATargetObjPath, String AContentType, String AContentDisposition, TElBackBlazeInfo AFileInfo, Date ALastModified, TElCustomDataStorageSecurityHandler AHandler) throws ClassNotFoundException {
		TElBackBlazeDataStorageObject Result = null;
		TSBString id = new TSBString();
		if (!FOverwrite && objectExists(ABucketId, ATargetObjPath))
			throw new EElBackBlazeDataStorageError(129032, "Object already exists");
		TElMemoryStream ms = new TElMemoryStream();
		try
		{
			writeObject(ABucketId, ATargetObjPath, ms, AContentType, AContentDisposition, AFileInfo, ALastModified, AHandler, id);
			Result = acquireObject(TSBString.assign(id));
		}
		finally
		{
			SBUtils.freeAndNil(new Object[]{ms});
		}

		return Result;
	}

	public final TElBackBlazeDataStorageObject createObject(TElBackBlazeDataStorageBucket ABucket, String ATargetObjPath, String AContentType, String AContentDisposition, TElBackBlazeInfo AFileInfo, Date ALastModified) throws ClassNotFoundException {
		TElBackBlazeDataStorageObject Result = null;
		Result = createObject(ABucket.getBucketId(), ATargetObjPath, AContentType, AContentDisposition, AFileInfo, ALastModified, null);
		return Result;
	}

	public final TElBackBlazeDataStorageObject createObject(TElBackBlazeDataStorageBucket ABucket, String ATargetObjPath, String AContentType, String AContentDisposition, TElBackBlazeInfo AFileInfo, Date ALastModified, TElCustomDataStorageSecurityHandler AHandler) throws ClassNotFoundException {
		TElBackBlazeDataStorageObject Result = null;
		Result = createObject(ABucket.getBucketId(), ATargetObjPath, AContentType, AContentDisposition, AFileInfo, ALastModified, AHandler);
		return Result;
	}

	/**
	 * dsDeleteObject frees the params object; the object slot is null, so nothing else is
	 * released.
	 */
	public final void deleteObject(String ABucketId, String AFileId) {
		TElBackBlazeBaseParams params = null;
		TElCustomDataStorageObject[] obj = {null};

		params = new TElBackBlazeBaseParams(AFileId, ABucketId);

		dsDeleteObject(obj, params);
	}

	public final void deleteObject(TElBackBlazeDataStorageObject AObject) {
		deleteObject(AObject.getFileName(), AObject.getFileId());
		releaseObject(AObject);
	}

	public final boolean objectExists(String ABucketId, String AFileName) {
		return objectExists(ABucketId, AFileName, SBStrUtils.EmptyString);
	}

	/**
	 * Lists versions starting at the given name and id with a page of one, and reports a match
	 * when the entry's id equals AFileId and its name equals AFileName; an empty id or name skips
	 * that check. Example: an empty id and name "x" match the first version named "x".
	 */
	public final boolean objectExists(String ABucketId, String AFileName, String AFileId) {
		boolean Result = false;

		TElBackBlazeDataStorageListState listState = new TElBackBlazeDataStorageListState(ABucketId, SBStrUtils.EmptyString, SBStrUtils.EmptyString, true);
		TElDataStorageObjectList objects = new TElDataStorageObjectList();
		try
		{
			listState.FNextFileName = AFileName;
			listState.FNextFileId = AFileId;
			listNext(listState, objects, 1);
			Result = (objects.getCount() > 0)
				&& (SBStrUtils.stringIsEmpty(AFileId) || SBStrUtils.stringEquals(((TElBackBlazeDataStorageObject)objects.getObject(0)).getFileId(), AFileId))
				&& (SBStrUtils.stringIsEmpty(AFileName) || SBStrUtils.stringEquals(((TElBackBlazeDataStorageObject)objects.getObject(0)).getFileName(), AFileName, true));
		}
		finally
		{
			SBUtils.freeAndNil(new Object[]{objects});
			SBUtils.freeAndNil(new Object[]{listState});
		}

		return Result;
	}

	public final boolean objectExists(TElBackBlazeDataStorageObject AObject) {
		return objectExists(AObject.getBucketId(), AObject.getFileName(), AObject.getFileId());
	}

	public final void refreshObject(TElBackBlazeDataStorageObject AObject) {
		AObject.assign(getObjectInfo(AObject.getFileId()));
	}

	public final void writeObject(String ABucketId, String ATargetObjPath, TElStream AValue, TElCustomDataStorageSecurityHandler AHandler) throws ClassNotFoundException {
		writeObject(ABucketId, ATargetObjPath, AValue, SBStrUtils.EmptyString, SBStrUtils.EmptyString, null, SBDateUtils.emptyDateTime(), AHandler);
	}

	public final void writeObject(String ABucketId, String ATargetObjPath, TElStream AValue, boolean AStreamIsChecksummedAlready, TElCustomDataStorageSecurityHandler AHandler) throws ClassNotFoundException {
		writeObject(ABucketId, ATargetObjPath, AValue, SBStrUtils.EmptyString, SBStrUtils.EmptyString, null, SBDateUtils.emptyDateTime(), AStreamIsChecksummedAlready, AHandler);
	}

	public final void writeObject(String ABucketId, String ATargetObjPath, TElStream AValue, boolean AStreamIsChecksummedAlready, TElCustomDataStorageSecurityHandler AHandler, TSBString ANewObjectId) throws ClassNotFoundException {
		writeObject(ABucketId, ATargetObjPath, AValue, SBStrUtils.EmptyString, SBStrUtils.EmptyString, null, SBDateUtils.emptyDateTime(), AStreamIsChecksummedAlready, AHandler, ANewObjectId);
	}

	public final void writeObject(String ABucketId, String ATargetObjPath, TElStream AValue, String AContentType, String AContentDisposition, TElBackBlazeInfo AFileInfo, Date ALastModified, TElCustomDataStorageSecurityHandler AHandler) throws ClassNotFoundException {
		writeObject(ABucketId, ATargetObjPath, AValue, AContentType, AContentDisposition, AFileInfo, ALastModified, false, AHandler);
	}

	public final void writeObject(String ABucketId, String ATargetObjPath, TElStream AValue, String AContentType, String AContentDisposition, TElBackBlazeInfo AFileInfo, Date ALastModified, boolean AStreamIsChecksummedAlready, TElCustomDataStorageSecurityHandler AHandler) throws ClassNotFoundException {
		TSBString newObjectId = new TSBString();
		TSBString.assign("").fpcDeepCopy(newObjectId);
		writeObject(ABucketId, ATargetObjPath, AValue, AContentType, AContentDisposition, AFileInfo, ALastModified, AStreamIsChecksummedAlready, AHandler, newObjectId);
	}

	public final void writeObject(String ABucketId, String ATargetObjPath, TElStream AValue, String AContentType, String AContentDisposition, TElBackBlazeInfo AFileInfo, Date ALastModified, TElCustomDataStorageSecurityHandler AHandler, TSBString ANewObjectId) throws ClassNotFoundException {
		writeObject(ABucketId, ATargetObjPath, AValue, AContentType, AContentDisposition, AFileInfo, ALastModified, false, AHandler, ANewObjectId);
	}

	/**
	 * Validates the name before anything is sent, then uploads through dsWriteObject with length
	 * 0, meaning the whole stream, and copies the new file id out.
	 */
	public final void writeObject(String ABucketId, String ATargetObjPath, TElStream AValue, String AContentType, String AContentDisposition, TElBackBlazeInfo AFileInfo, Date ALastModified, boolean AStreamIsChecksummedAlready, TElCustomDataStorageSecurityHandler AHandler, TSBString ANewObjectId) throws ClassNotFoundException {
		validateFileName(ATargetObjPath);
		TElBackBlazeObjectWriteParams params = new TElBackBlazeObjectWriteParams(ABucketId, ATargetObjPath, AContentType, AContentDisposition, AFileInfo, ALastModified, AStreamIsChecksummedAlready);
		try
		{
			dsWriteObject(AValue, 0L, null, params, AHandler);
			TSBString.assign(params.getNewFileId()).fpcDeepCopy(ANewObjectId);
		}
		finally
		{
			SBUtils.freeAndNil(new Object[]{params});
		}
	}

	public final void writeObject(TElBackBlazeDataStorageObject AObject, TElStream AValue, String AContentType, String AContentDisposition, TElBackBlazeInfo AFileInfo, Date ALastModified, TElCustomDataStorageSecurityHandler AHandler) throws ClassNotFoundException {
		writeObject(AObject, AValue, AContentType, AContentDisposition, AFileInfo, ALastModified, false, AHandler);
	}

	/**
	 * Stores the id of the newly written version in AObject.
	 */
	public final void writeObject(TElBackBlazeDataStorageObject AObject, TElStream AValue, String AContentType, String AContentDisposition, TElBackBlazeInfo AFileInfo, Date ALastModified, boolean AStreamIsChecksummedAlready, TElCustomDataStorageSecurityHandler AHandler) throws ClassNotFoundException {
		TSBString newObjectId = new TSBString();
		TSBString.assign("").fpcDeepCopy(newObjectId);
		writeObject(AObject.getBucketId(), AObject.getFileName(), AValue, AContentType, AContentDisposition, AFileInfo, ALastModified, AStreamIsChecksummedAlready, AHandler, newObjectId);
		AObject.FFileId = TSBString.assign(newObjectId);
	}

	public final void readObject(String AObjectId, TElStream ATargetStream) throws ClassNotFoundException {
		readObject(AObjectId, ATargetStream, SBStrUtils.EmptyString);
	}

	public final void readObject(String AObjectId, TElStream ATargetStream, String ADisposition) throws ClassNotFoundException {
		readObject(AObjectId, ATargetStream, ADisposition, new TSBString());
	}

	/**
	 * A handler created during the read is freed here, and the content type is copied out.
	 */
	public final void readObject(String AObjectId, TElStream ATargetStream, String ADisposition, TSBString AContentType) throws ClassNotFoundException {
		TElBackBlazeObjectReadParams params = null;
		TElCustomDataStorageSecurityHandler[] tempHandler = new TElCustomDataStorageSecurityHandler[1];
		tempHandler[0] = null;

		params = new TElBackBlazeObjectReadParams(AObjectId, ADisposition);
		try
		{
			dsReadObject(ATargetStream, null, params, tempHandler);
			if (tempHandler[0] != null)
				SBUtils.freeAndNil(new Object[]{tempHandler[0]});
			TSBString.assign(params.getObjContentType()).fpcDeepCopy(AContentType);
		}
		finally
		{
			SBUtils.freeAndNil(new Object[]{params});
		}
	}

	public final void readObject(String ABucketId, String AFileName, TElStream ATargetStream, TSBString AContentType) throws ClassNotFoundException {
		readObject(ABucketId, AFileName, ATargetStream, SBStrUtils.EmptyString, AContentType);
	}

	public final void readObject(String ABucketId, String AFileName, TElStream ATargetStream, String ADisposition, TSBString AContentType) throws ClassNotFoundException {
		readObject(ABucketId, AFileName, ATargetStream, ADisposition, new TSBString(), AContentType);
	}

	/**
	 * Reads by bucket name and file name and also returns the id of the file that was read.
	 */
	public final void readObject(String ABucketId, String AFileName, TElStream ATargetStream, String ADisposition, TSBString AContentType, TSBString ANewObjectId) throws ClassNotFoundException {
		TElBackBlazeObjectReadParams params = null;
		TElCustomDataStorageSecurityHandler[] tempHandler = new TElCustomDataStorageSecurityHandler[1];
		tempHandler[0] = null;

		params = new TElBackBlazeObjectReadParams(ABucketId, AFileName, ADisposition);
		try
		{
			dsReadObject(ATargetStream, null, params, tempHandler);
			if (tempHandler[0] != null)
				SBUtils.freeAndNil(new Object[]{tempHandler[0]});
			TSBString.assign(params.getObjContentType()).fpcDeepCopy(AContentType);
			TSBString.assign(params.getNewFileId()).fpcDeepCopy(ANewObjectId);
		}
		finally
		{
			SBUtils.freeAndNil(new Object[]{params});
		}
	}

	/**
	 * When the read yields a different security handler, the object's old handler is freed and the
	 * new one takes its place.
	 */
	public final void readObject(TElBackBlazeDataStorageObject AObject, TElStream ATargetStream, String ADisposition, TSBString AContentType) throws ClassNotFoundException {
		TElCustomDataStorageSecurityHandler handler = null;
		if (AObject.FHandler != null)
			handler = AObject.FHandler;
		TElCustomDataStorageSecurityHandler[] tempHandler = new TElCustomDataStorageSecurityHandler[1];
		tempHandler[0] = handler;

		TElBackBlazeObjectReadParams params = null;
		params = new TElBackBlazeObjectReadParams(AObject.getFileId(), ADisposition);
		try
		{
			dsReadObject(ATargetStream, AObject, params, tempHandler);
			handler = tempHandler[0];
			if ((handler != null) && (handler != AObject.FHandler))
			{
				if (AObject.FHandler != null)
				{
					Object[] os = {AObject.FHandler};
					SBUtils.freeAndNil(os);
					AObject.FHandler = (TElCustomDataStorageSecurityHandler)os[0];
				}
				AObject.FHandler = handler;
			}
			TSBString.assign(params.getObjContentType()).fpcDeepCopy(AContentType);
		}
		finally
		{
			SBUtils.freeAndNil(new Object[]{params});
		}
	}

	public final void readBlock(String AObjectId, TElStream ATargetStream, long ATargetStreamOffset, long ALength, TSBLong ARealLength) {
		readBlock(AObjectId, ATargetStream, ATargetStreamOffset, ALength, ARealLength, SBStrUtils.EmptyString);
	}

	public final void readBlock(String AObjectId, TElStream ATargetStream, long ATargetStreamOffset, long ALength, TSBLong ARealLength, String ADisposition) {
		readBlock(AObjectId, ATargetStream, ATargetStreamOffset, ALength, ARealLength, ADisposition, new TSBString());
	}

	/**
	 * ARealLength is passed in and out through a one-element array and receives the size of the
	 * target stream after the read.
	 */
	public final void readBlock(String AObjectId, TElStream ATargetStream, long ATargetStreamOffset, long ALength, TSBLong ARealLength, String ADisposition, TSBString AContentType) {
		TElBackBlazeObjectReadParams params = null;
		TElCustomDataStorageSecurityHandler[] tempHandler = new TElCustomDataStorageSecurityHandler[1];
		tempHandler[0] = null;

		params = new TElBackBlazeObjectReadParams(AObjectId, ADisposition);
		try
		{
			long[] temp = new long[1];
			temp[0] = ARealLength.value;
			dsReadBlock(ATargetStreamOffset, ALength, ATargetStream, temp, null, params, tempHandler);
			ARealLength.value = temp[0];
			if (tempHandler[0] != null)
				SBUtils.freeAndNil(new Object[]{tempHandler[0]});
			TSBString.assign(params.getObjContentType()).fpcDeepCopy(AContentType);
		}
		finally
		{
			SBUtils.freeAndNil(new Object[]{params});
		}
	}

	public final void readBlock(String ABucketId, String AFileName, TElStream ATargetStream, long ATargetStreamOffset, long ALength, TSBLong ARealLength, TSBString AContentType) {
		readBlock(ABucketId, AFileName, ATargetStream, ATargetStreamOffset, ALength, ARealLength, SBStrUtils.EmptyString, AContentType);
	}

	public final void readBlock(String ABucketId, String AFileName, TElStream ATargetStream, long ATargetStreamOffset, long ALength, TSBLong ARealLength, String ADisposition, TSBString AContentType) {
		readBlock(ABucketId, AFileName, ATargetStream, ATargetStreamOffset, ALength, ARealLength, ADisposition, new TSBString(), AContentType);
	}

	public final void readBlock(String ABucketId, String AFileName, TElStream ATargetStream, long ATargetStreamOffset, long ALength, TSBLong ARealLength, String ADisposition, TSBString AContentType, TSBString ANewObjectId) {
		TElBackBlazeObjectReadParams params = null;
		TElCustomDataStorageSecurityHandler[] tempHandler = new TElCustomDataStorageSecurityHandler[1];
		tempHandler[0] = null;

		params = new TElBackBlazeObjectReadParams(ABucketId, AFileName, ADisposition);
		try
		{
			long[] temp = new long[1];
			temp[0] = ARealLength.value;
			dsReadBlock(ATargetStreamOffset, ALength, ATargetStream, temp, null, params, tempHandler);
			ARealLength.value = temp[0];
			if (tempHandler[0] != null)
				SBUtils.freeAndNil(new Object[]{tempHandler[0]});
			TSBString.assign(params.getObjContentType()).fpcDeepCopy(AContentType);
			TSBString.assign(params.getNewFileId()).fpcDeepCopy(ANewObjectId);
		}
		finally
		{
			SBUtils.freeAndNil(new Object[]{params});
		}
	}

	/**
	 * Same handler swap as readObject for an object, with the block length written back through
	 * ARealLength.
	 */
	public final void readBlock(TElBackBlazeDataStorageObject AObject, TElStream ATargetStream, long ATargetStreamOffset, long ALength, TSBLong ARealLength, String ADisposition, TSBString AContentType) {
		TElCustomDataStorageSecurityHandler handler = null;
		if (AObject.FHandler != null)
			handler = AObject.FHandler;
		TElCustomDataStorageSecurityHandler[] tempHandler = new TElCustomDataStorageSecurityHandler[1];
		tempHandler[0] = handler;

		TElBackBlazeObjectReadParams params = null;
		params = new TElBackBlazeObjectReadParams(AObject.getFileId(), ADisposition);
		try
		{
			long[] temp = new long[1];
			temp[0] = ARealLength.value;
			dsReadBlock(ATargetStreamOffset, ALength, ATargetStream, temp, AObject, params, tempHandler);
			ARealLength.value = temp[0];
			handler = tempHandler[0];
			if ((handler != null) && (handler != AObject.FHandler))
			{
				if (AObject.FHandler != null)
				{
					Object[] os = {AObject.FHandler};
					SBUtils.freeAndNil(os);
					AObject.FHandler = (TElCustomDataStorageSecurityHandler)os[0];
				}
				AObject.FHandler = handler;
			}
			TSBString.assign(params.getObjContentType()).fpcDeepCopy(AContentType);
		}
		finally
		{
			SBUtils.freeAndNil(new Object[]{params});
		}
	}

	public static void fpc_init_typed_consts_helper() {
	}

	public long getAbsoluteMinimumPartSize() {
		return FAbsoluteMinimumPartSize;
	}

	public String getAccountID() {
		return FAccountID;
	}

	public String getApiURL() {
		return FApiURL;
	}

	public String getApplicationKey() {
		return FApplicationKey;
	}

	public String getAuthorizationToken() {
		return FAuthorizationToken;
	}

	public String getBucketId() {
		return FBucketId;
	}

	/**
	 * Returns a copy, so changes to the result do not touch the session's set.
	 */
	public TElSet getCapabilities() {
		TElSet Result = null;
		Result = new TElSet();
		FCapabilities.fpcDeepCopy(Result);
		return Result;
	}

	public long getChunkedUploadChunkSize() {
		return FChunkedUploadChunkSize;
	}

	public long getChunkedUploadThreshold() {
		return FChunkedUploadThreshold;
	}

	public String getDownloadUrl() {
		return FDownloadUrl;
	}

	@Override
	public boolean getEmbeddedMetadataMode() {
		return super.getEmbeddedMetadataMode();
	}

	public TElHTTPSClient getHTTPClient() {
		return FHttpClient;
	}

	public String getKeyID() {
		return FKeyID;
	}

	public boolean getLiberalMode() {
		return FLiberalMode;
	}

	public String getNamePrefix() {
		return FNamePrefix;
	}

	public long getRecommendedPartSize() {
		return FRecommendedPartSize;
	}

	public String getSecMetadataID() {
		return FSecMetadataID;
	}

	public void setAccountID(String value) {
		FAccountID = value;
	}

	public void setApplicationKey(String value) {
		FApplicationKey = value;
	}

	/**
	 * Takes effect on the next dsRawWriteObject, where it sets the part size.
	 */
	public void setChunkedUploadChunkSize(long value) {
		FChunkedUploadChunkSize = value;
	}

	public void setChunkedUploadThreshold(long value) {
		FChunkedUploadThreshold = value;
	}

	@Override
	public void setEmbeddedMetadataMode(boolean value) {
		super.setEmbeddedMetadataMode(value);
	}

	public void setKeyID(String value) {
		FKeyID = value;
	}

	/**
	 * Read by internalList and by the upload and download helpers when a reply cannot be loaded.
	 */
	public void setLiberalMode(boolean value) {
		FLiberalMode = value;
	}

	/**
	 * Must match between writer and reader, since the same key stores and finds secured metadata
	 * in file info.
	 */
	public void setSecMetadataID(String value) {
		FSecMetadataID = value;
	}
}
