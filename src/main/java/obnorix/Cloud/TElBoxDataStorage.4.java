package obnorix.Cloud;

import java.util.Date;

import org.freepascal.rtl.FpcBaseProcVarType;
import org.freepascal.rtl.TObject;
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
import obnorix.Base.TElStream;
import obnorix.Base.TElStringList;
import obnorix.Base.TSBDumperDetailLevel;
import obnorix.HTTPClient.TElHTTPSClient;

public class TElBoxDataStorage extends TElCustomDataStorage {
	protected long FProxyProcessed;

	protected long FProxyTotal;

	protected TSBDataStorageProgressFunc FProxyProgressFunc = new TSBDataStorageProgressFunc();

	protected String FAccessToken = SBStrUtils.EmptyString;

	protected Date FAccessTokenExpiresAt = SBDateUtils.emptyDateTime();

	protected TElHTTPSClient FHttpClient;

	protected TElMemoryStream FHttpOutput;

	protected TElOAuth2Client FOAuth;

	protected String FRefreshToken;

	public final void completeAuthorization(String authorizationCode) {
		try {
			if (SBDumper.Dumper != null && !(SBDumper.Dumper.getLevel().fpcOrdinal() == 0)) {
				SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "Cloud", "SBBoxDataStorage",
						"TElBoxDataStorage", "CompleteAuthorization", "AuthorizationCode: (hidden)");
			}

			byte[] buffer;

			TElOAuth2Request oauthReq;
			TElStringList list;
			// StartAuthorization must have created FOAuth; it is released again once authorization
			// completes, so a second call without restarting also fails here.
			if (FOAuth == null) {
				throw new EElBoxDataStorageError(129056, "Authorization not started; call StartAuthorization() method first");

			}

			// An empty code is rejected before any network traffic.
			if (SBStrUtils.stringIsEmpty(authorizationCode)) {
				throw new EElBoxDataStorageError(129058, "Authorization code must not be empty");

			}

			checkTransport();

			oauthReq = new TElOAuth2Request();

			try {
				list = new TElStringList();
				try {
					// The code is fed to the OAuth client as a synthetic redirect request line,
					// URL-encoded so reserved characters survive the query string.
					list.add("GET /?code=" + SBEncoding.urlEncode(authorizationCode) + " HTTP/1.1");

					// The request object is freed before being replaced, so the instance created
					// above never outlives the call that produces the real request.
					Object[] reqRef = { oauthReq };
					SBUtils.freeAndNil(reqRef);
					oauthReq = (TElOAuth2Request) reqRef[0];

					oauthReq = FOAuth.process(list, SBUtils.emptyArray());

				} finally {
					Object[] listRef = { list };
					SBUtils.freeAndNil(listRef);

				}

				FHttpClient.getRequestParameters().getCustomHeaders().assign(oauthReq.getHeader());

				SBStreams.streamClear(FHttpOutput);

				try {
					FHttpClient.post(oauthReq.getURL(), oauthReq.getBody());

				} finally {
					// Custom headers are cleared even when the post throws, so OAuth headers never
					// leak into later requests on the shared client.
					FHttpClient.getRequestParameters().getCustomHeaders().clear();

				}

				// The response body collected in FHttpOutput is copied out in full; an empty body
				// leaves buffer zero-length and it is still passed to the OAuth client below.
				buffer = new byte[(int) SBStreams.streamSize(FHttpOutput)];

				if (buffer.length > 0) {
					FHttpOutput.setPosition(0);

					byte[][] bufferRef = { buffer };
					SBStreams.streamRead(FHttpOutput, bufferRef, 0, buffer.length);
					buffer = bufferRef[0];

					SBStreams.streamClear(FHttpOutput);

				}

				Object[] reqRef = { oauthReq };
				SBUtils.freeAndNil(reqRef);
				oauthReq = (TElOAuth2Request) reqRef[0];

				// The client parses the token response here; a non-null result means it wants
				// another round trip, which this method treats as failure instead of following.
				oauthReq = FOAuth.process(FHttpClient.getResponseHeaders(), buffer);

				// a further request means the token exchange did not complete
				if (oauthReq != null) {
					throw new EElBoxDataStorageError(129052, "Authorization failed");

				}

				byte[][] bufferRef = { buffer };
				SBUtils.releaseArray(bufferRef);

			} finally {
				Object[] reqRef = { oauthReq };
				SBUtils.freeAndNil(reqRef);

			}

			FAccessToken = FOAuth.getAccessToken();

			FAccessTokenExpiresAt = FOAuth.getExpiresAt();

			FRefreshToken = FOAuth.getRefreshToken();

			// The access token goes in as the password and OAuth2 mode is switched on, so later
			// requests through FHttpClient carry it.
			FHttpClient.getRequestParameters().setPassword(FAccessToken);

			FHttpClient.setUseOAuth2(true);

			// The OAuth client is freed only after a successful exchange, so a failed attempt
			// keeps FOAuth and completeAuthorization can be retried with a new code.
			Object[] oauthRef = { FOAuth };
			SBUtils.freeAndNil(oauthRef);
			FOAuth = (TElOAuth2Client) oauthRef[0];

		} catch (Throwable undeclared$) {
			throw rethrow$(undeclared$);
		}

	}

	/**
	 * Copies under the source's own name, since an empty new name is passed on.
	 */
	public final TElBoxDataStorageObject copyObject(TElBoxDataStorageObject source, TElBoxFolder destFolder) {
		return copyObject(source, destFolder, SBStrUtils.EmptyString);

	}

	/**
	 * Copies source into destFolder, optionally renamed; both arguments must be non-null or error
	 * 129030 is raised.
	 */
	public final TElBoxDataStorageObject copyObject(TElBoxDataStorageObject source, TElBoxFolder destFolder,
			String newName) {
		TElBoxDataStorageObject result;
		TElBoxCopyParams boxParams;
		if (source == null || destFolder == null) {
			throw new EElBoxDataStorageError(129030, "Invalid operation parameter(s)");

		}

		if (SBDumper.Dumper != null && !(SBDumper.Dumper.getLevel().fpcOrdinal() == 0)) {
			SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "Cloud", "SBBoxDataStorage",
					"TElBoxDataStorage", "CopyObject", "Obj ID: " + source.getID());

			SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "Cloud", "SBBoxDataStorage",
					"TElBoxDataStorage", "CopyObject", "Obj Description: " + source.getDescription());

			SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "Cloud", "SBBoxDataStorage",
					"TElBoxDataStorage", "CopyObject", "Obj ParentID: " + source.getParentID());

			SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "Cloud", "SBBoxDataStorage",
					"TElBoxDataStorage", "CopyObject", "Destination ID: " + destFolder.getID());

			SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "Cloud", "SBBoxDataStorage",
					"TElBoxDataStorage", "CopyObject", "Destination Description: " + destFolder.getDescription());

			SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "Cloud", "SBBoxDataStorage",
					"TElBoxDataStorage", "CopyObject", "NewName: " + newName);

		}

		// Folders and files request different field lists, so the returned object is filled with
		// the fields relevant to its kind.
		if (source instanceof TElBoxFolder) {
			boxParams = new TElBoxCopyParams(
					destFolder.getID(), newName, "sequence_id,etag,name,created_at,modified_at,description,size,created_by,modified_by,trashed_at,purged_at,content_created_at,content_modified_at,owned_by,shared_link,folder_upload_email,parent,path_collection,item_status,sync_state,has_collaborations");

		} else {
			boxParams = new TElBoxCopyParams(
					destFolder.getID(), newName, "sequence_id,etag,sha1,name,description,size,created_at,modified_at,trashed_at,purged_at,content_created_at,content_modified_at,created_by,modified_by,owned_by,shared_link,parent,path_collection,item_status,version_number,comment_count");

		}

		try {
			// No security handler is applied to the copy.
			TElCustomDataStorageSecurityHandler[] handlers = { null };
			result = (TElBoxDataStorageObject) dsCopyObject(source, boxParams, handlers, null);

		} finally {
			// The copy parameters are freed even if the copy throws.
			Object[] paramsRef = { boxParams };
			SBUtils.freeAndNil(paramsRef);

		}

		if (SBDumper.Dumper != null && !(SBDumper.Dumper.getLevel().fpcOrdinal() == 0)) {
			if (result == null) {
				SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug,
						getInternalObjectID(),
						"Cloud",
						"SBBoxDataStorage",
						"TElBoxDataStorage",
						"CopyObject",
						"Result: NULL");

			} else {
				SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug,
						getInternalObjectID(),
						"Cloud",
						"SBBoxDataStorage",
						"TElBoxDataStorage",
						"CopyObject",
						"Result ID: " + result.getID());

				SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug,
						getInternalObjectID(),
						"Cloud",
						"SBBoxDataStorage",
						"TElBoxDataStorage",
						"CopyObject",
						"Result Description: " + result.getDescription());

				SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug,
						getInternalObjectID(),
						"Cloud",
						"SBBoxDataStorage",
						"TElBoxDataStorage",
						"CopyObject",
						"Result ParentID: " + result.getParentID());

			}

		}

		return result;

	}

	/**
	 * Builds an empty folder or file wrapper from the JSON "type" field; any other type, or a
	 * missing one, yields null. A null json is skipped by the log check but then fails on the type
	 * lookup.
	 */
	protected final TElBoxDataStorageObject createDataObject(TElJsonObject json) {
		TElBoxDataStorageObject result;
		String objType;
		if (SBDumper.Dumper != null && !(SBDumper.Dumper.getLevel().fpcOrdinal() == 0) && json != null) {
			SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "Cloud", "SBBoxDataStorage",
					"TElBoxDataStorage", "CreateDataObject", "Data: " + json.getText());

		}

		objType = json.getStringValue("type", SBStrUtils.EmptyString);

		if (SBStrUtils.stringEquals(objType, "folder")) {
			result = new TElBoxFolder(this);

		} else if (SBStrUtils.stringEquals(objType, "file")) {
			result = new TElBoxFile(this);

		} else {
			result = null;

		}

		if (SBDumper.Dumper != null && !(SBDumper.Dumper.getLevel().fpcOrdinal() == 0)) {
			if (result == null) {
				SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug,
						getInternalObjectID(),
						"Cloud",
						"SBBoxDataStorage",
						"TElBoxDataStorage",
						"CreateDataObject",
						"Result: NULL");

			} else {
				SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug,
						getInternalObjectID(),
						"Cloud",
						"SBBoxDataStorage",
						"TElBoxDataStorage",
						"CreateDataObject",
						"Result ID: " + result.getID());

				SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug,
						getInternalObjectID(),
						"Cloud",
						"SBBoxDataStorage",
						"TElBoxDataStorage",
						"CreateDataObject",
						"Result Description: " + result.getDescription());

				SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug,
						getInternalObjectID(),
						"Cloud",
						"SBBoxDataStorage",
						"TElBoxDataStorage",
						"CreateDataObject",
						"Result ParentID: " + result.getParentID());

			}

		}

		return result;

	}

	/**
	 * Wraps stream so each write, or each read when readMode is set, reports progress through the
	 * after-write or after-read handler.
	 */
	protected final TElProxyStream createProxyStream(TElStream stream, long size, boolean readMode,
			TSBDataStorageProgressFunc progressFunc) {
		// The progress callback is copied first and then into FProxyProgressFunc, so later changes
		// to the caller's object do not affect reporting.
		FpcBaseProcVarType progressFunc_tmp = new TSBDataStorageProgressFunc();
		progressFunc.fpcDeepCopy(progressFunc_tmp);

		TElProxyStream result = new TElProxyStream(stream);

		if (!readMode) {

			result.setOnAfterWrite(new TSBProxyStreamReadWriteEvent(this,
					"handleProxyAfterWrite",
					new Class[] { TObject.class, long.class }));

		} else {

			result.setOnAfterRead(new TSBProxyStreamReadWriteEvent(this,
					"handleProxyAfterRead",
					new Class[] { TObject.class, long.class }));

		}

		// Counters are reset per proxy, so only one proxied transfer at a time can report correct
		// progress; size becomes the total against which processed bytes are measured.
		FProxyProcessed = 0;

		FProxyTotal = size;

		progressFunc_tmp.fpcDeepCopy(FProxyProgressFunc);

		return result;

	}

}
