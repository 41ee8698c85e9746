/*
 * Implements a cloud data storage backend over the Box REST API. Each high-level operation
 * (acquire, list, copy, delete, raw read and raw write) builds an HTTPS URL and sends one request
 * through a shared HTTP client. Replies land in an internal memory buffer, which is parsed into
 * JSON and loaded into folder, file, user, group, comment or collaboration data. Any unexpected
 * status is turned into an exception by raiseServerError. Authorization is a two-step OAuth2
 * handshake (startAuthorization, then completeAuthorization), and a transport must be assigned
 * before any request.
 */
package obnorix.Cloud;

import java.util.Date;
import org.freepascal.rtl.system;
import obnorix.Base.SBDateUtils;
import obnorix.Base.SBDumper;
import obnorix.Base.SBEncoding;
import obnorix.Base.SBStrUtils;
import obnorix.Base.SBUtils;
import obnorix.Base.TElMemoryStream;
import obnorix.Base.TElOAuth2Client;
import obnorix.Base.TSBDumperDetailLevel;
import obnorix.HTTPClient.TElHTTPSClient;
import obnorix.Base.TElJsonObject;
import obnorix.Base.TElDumper;
import org.freepascal.rtl.FpcBaseProcVarType;
import org.freepascal.rtl.TObject;
import obnorix.Base.SBStreams;
import obnorix.Base.TElOAuth2Request;
import obnorix.Base.TElStream;
import obnorix.Base.TElStringList;
import obnorix.Base.SBBaseClasses;
import obnorix.Base.TElJsonArray;
import obnorix.Base.TElJsonEntity;
import obnorix.Base.SBJSON;
import obnorix.Base.TSBBoolean;
import obnorix.Base.EElOAuth2ServerError;
import obnorix.Base.TSBHTTPVersion;
import obnorix.Base.TSBOAuth2GrantType;
import obnorix.HTTPClient.TSBHTTPKeepAlivePolicy;

/**
 * Keeps the state of one storage connection: tokens, client credentials, the transport and the
 * reply buffer. Every request method below shares the single output buffer and the request
 * parameters of the one HTTP client. They therefore assume one request at a time and reset every
 * header they set before returning.
 */
public class TElBoxDataStorage extends TElCustomDataStorage 
{
	/**
	 * Bytes moved so far and the expected total for the transfer that createProxyStream last
	 * wrapped. Both are reset there, so only one proxied transfer per instance reports progress at
	 * a time. A total of -1 means the size is unknown until the response's content length is read.
	 */
	protected long FProxyProcessed;
	protected long FProxyTotal;
	/**
	 * Copy of the progress callback that the proxy stream handlers report to. createProxyStream
	 * replaces it for each new transfer.
	 */
	protected TSBDataStorageProgressFunc FProxyProgressFunc = new TSBDataStorageProgressFunc();
	/**
	 * Bearer token of the open session. Empty means no session, and startAuthorization tests
	 * exactly that before doing any network work. closeSession clears it together with the expiry
	 * date.
	 */
	protected String FAccessToken = SBStrUtils.EmptyString;
	protected Date FAccessTokenExpiresAt = SBDateUtils.emptyDateTime();
	/**
	 * Client credentials are copied into the OAuth client only when startAuthorization builds it.
	 * Changing them later affects the next authorization, not one already in progress.
	 */
	protected String FClientID = SBStrUtils.EmptyString;
	protected String FClientSecret = SBStrUtils.EmptyString;
	/**
	 * Transport assigned from outside through setHttpClient. This class never frees it; it only
	 * attaches and detaches its own reply buffer.
	 */
	protected TElHTTPSClient FHttpClient;
	/**
	 * Internal reply buffer, created lazily by checkTransport and owned here. Every perform method
	 * clears it before a request, and parseServerResponse drains it afterwards.
	 */
	protected TElMemoryStream FHttpOutput;
	/**
	 * OAuth client that exists only between startAuthorization and completeAuthorization, or
	 * during a refresh. completeAuthorization refuses to run when it is null.
	 */
	protected TElOAuth2Client FOAuth;
	/**
	 * Redirect target needed for a fresh browser authorization. startAuthorization throws when it
	 * is empty and no silent refresh succeeded.
	 */
	protected String FRedirectURL;
	/**
	 * Long-lived token kept across closeSession so the next startAuthorization can refresh without
	 * user interaction. It is dropped when the server rejects it with invalid_grant.
	 */
	protected String FRefreshToken;
	/**
	 * When true, deletes, posts, puts and ranged reads send the object's ETag as If-Match, making
	 * them conditional on the version the caller last saw. GET requests use If-None-Match whenever
	 * an ETag is passed, regardless of this flag.
	 */
	protected boolean FUseETags;
	/**
	 * Group and user helper collections, created with this storage as owner and freed in Destroy.
	 */
	protected TElBoxGroups FGroups;
	protected TElBoxUsers FUsers;

	/**
	 * Sets the defaults: ETags on, overwrite on, embedded metadata mode on, and no transport,
	 * buffer or OAuth client yet. A transport must be assigned before the first request, or
	 * checkTransport throws.
	 */
	public  TElBoxDataStorage()
	{
		super();
		FEmbeddedMetadataMode = true;
		FHttpClient = null;
		FHttpOutput = null;
		FOAuth = null;
		FOverwrite = true;
		FRedirectURL = SBStrUtils.EmptyString;
		FRefreshToken = SBStrUtils.EmptyString;
		FUseETags = true;
		// The helpers receive this instance so their own calls can route through the group and
		// user request methods below.
		FGroups = new TElBoxGroups(this);
		FUsers = new TElBoxUsers(this);
	}

	/**
	 * Releases owned resources in dependency order. setHttpClient(null) runs first so the buffer
	 * is detached from the client before it is freed. Then come the buffer (still present only
	 * when no client was assigned), the OAuth client, the helpers, and finally the credential and
	 * token strings, before the inherited teardown.
	 */
	@Override
	public void Destroy()
	{
		setHttpClient(null);
		// Each owned object goes through freeAndNil in a one-element array so the routine can
		// replace the reference; the value left in the array is written back to the field.
		Object[] tempObj = {FHttpOutput};
		SBUtils.freeAndNil(tempObj);
		FHttpOutput = (TElMemoryStream) tempObj[0];
		Object[] tempObj2 = {FOAuth};
		SBUtils.freeAndNil(tempObj2);
		FOAuth = (TElOAuth2Client) tempObj2[0];
		Object[] tempObj3 = {FGroups};
		SBUtils.freeAndNil(tempObj3);
		FGroups = (TElBoxGroups) tempObj3[0];
		Object[] tempObj4 = {FUsers};
		SBUtils.freeAndNil(tempObj4);
		FUsers = (TElBoxUsers) tempObj4[0];
		// The token and credential strings are released through releaseString, and the returned
		// value is stored back, so the instance no longer holds them once teardown finishes.
		String[] tempStr = new String[1];
		system.fpc_initialize_array_unicodestring(tempStr, 0);
		tempStr[0] = FAccessToken;
		SBUtils.releaseString(tempStr);
		FAccessToken = tempStr[0];
		String[] tempStr2 = new String[1];
		system.fpc_initialize_array_unicodestring(tempStr2, 0);
		tempStr2[0] = FClientID;
		SBUtils.releaseString(tempStr2);
		FClientID = tempStr2[0];
		String[] tempStr3 = new String[1];
		system.fpc_initialize_array_unicodestring(tempStr3, 0);
		tempStr3[0] = FClientSecret;
		SBUtils.releaseString(tempStr3);
		FClientSecret = tempStr3[0];
		String[] tempStr4 = new String[1];
		system.fpc_initialize_array_unicodestring(tempStr4, 0);
		tempStr4[0] = FRedirectURL;
		SBUtils.releaseString(tempStr4);
		FRedirectURL = tempStr4[0];
		String[] tempStr5 = new String[1];
		system.fpc_initialize_array_unicodestring(tempStr5, 0);
		tempStr5[0] = FRefreshToken;
		SBUtils.releaseString(tempStr5);
		FRefreshToken = tempStr5[0];
		// The inherited teardown runs last, after every field this class owns has been handled.
		super.Destroy();
	}

	/**
	 * Fetches one folder from the trash by ID. The params object differs from acquireFolder only
	 * in its last flag, which is true in the two trashed lookups and false in the two live ones.
	 * dsAcquireObject then addresses the object's trash endpoint. The params object is freed in
	 * finally even when the request throws, and the caller owns the returned folder.
	 */
	public final TElBoxFolder acquireTrashedFolder(String ID)
	{
		// Logging is guarded so the message strings are built only when a dumper is installed and
		// its level is above zero. The same guard recurs throughout the class.
		if ((SBDumper.Dumper != null) && (SBDumper.Dumper.getLevel().fpcOrdinal() != 0))  
		{
				SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), 
				"Cloud", "SBBoxDataStorage", "TElBoxDataStorage", "AcquireTrashedFolder", "ID: " + ID);
		}
		TElBoxFolder result = null;
		// The field list names the folder properties the returned object is loaded from; the
		// server limits its reply to these.
		TElBoxAcquireParams params = new TElBoxAcquireParams(ID, SBStrUtils.EmptyString, 
			"sequence_id,etag,name,created_at,modified_at,description,size,created_by,modified_by,trashed_at,purged_at,content_created_at,content_modified_at,owned_by,shared_link,folder_upload_email,parent,path_collection,item_status,sync_state,has_collaborations",
			true, true);
		try 
		{
			// createDataObject picks the class from the reply's type value, so a folder reply
			// yields a TElBoxFolder for this cast.
			result = (TElBoxFolder) dsAcquireObject(params);
		}
		finally 
		{
			Object[] tempObj = {params};
			SBUtils.freeAndNil(tempObj);
			params = (TElBoxAcquireParams) tempObj[0];
		}
		// Details are logged only after the params object has been released, and a null result is
		// logged explicitly.
		if ((SBDumper.Dumper != null) && (SBDumper.Dumper.getLevel().fpcOrdinal() != 0))  
		{
				if (result == null)
				{
					SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, 
						getInternalObjectID(), "Cloud", "SBBoxDataStorage", "TElBoxDataStorage", 
						"AcquireTrashedFolder", "Result: NULL");
				}
				else
				{
					SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, 
						getInternalObjectID(), "Cloud", "SBBoxDataStorage", "TElBoxDataStorage", 
						"AcquireTrashedFolder", "Result ID: " + result.getID());
					SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug,
						getInternalObjectID(), "Cloud", "SBBoxDataStorage", "TElBoxDataStorage", 
						"AcquireTrashedFolder", "Result ETag: " + result.getETag());
					SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, 
						getInternalObjectID(), "Cloud", "SBBoxDataStorage", "TElBoxDataStorage", 
						"AcquireTrashedFolder", "Result Description: " + result.getDescription());
				}
		}
		return result;
	}

	/**
	 * File counterpart of acquireTrashedFolder. Its first flag is false, so dsAcquireObject calls
	 * fileGet instead of folderGet, and its field list asks for file properties such as sha1,
	 * version_number and comment_count.
	 */
	public final TElBoxFile acquireTrashedFile(String ID)
	{
		if ((SBDumper.Dumper != null) && (SBDumper.Dumper.getLevel().fpcOrdinal() != 0))  
		{
				SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), 
				"Cloud", "SBBoxDataStorage", "TElBoxDataStorage", "AcquireTrashedFile", "ID: " + ID);
		}
		TElBoxFile result = null;
		// Same field list that acquireFile and dsRawWriteObject use for files, so objects built
		// from either path carry the same properties.
		TElBoxAcquireParams params = new TElBoxAcquireParams(ID, SBStrUtils.EmptyString, 
			"sequence_id,etag,sha1,name,description,size,created_at,modified_at,trashed_at,purged_at,content_created_at,content_modified_at,created_by,modified_by,owned_by,shared_link,parent,path_collection,item_status,version_number,comment_count",
			false, true);
		try 
		{
			result = (TElBoxFile) dsAcquireObject(params);
		}
		finally 
		{
			Object[] tempObj = {params};
			SBUtils.freeAndNil(tempObj);
			params = (TElBoxAcquireParams) tempObj[0];
		}
		if ((SBDumper.Dumper != null) && (SBDumper.Dumper.getLevel().fpcOrdinal() != 0))  
		{
				if (result == null)
				{
					SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, 
						getInternalObjectID(), "Cloud", "SBBoxDataStorage", "TElBoxDataStorage", 
						"AcquireTrashedFile", "Result: NULL");
				}
				else
				{
					SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, 
						getInternalObjectID(), "Cloud", "SBBoxDataStorage", "TElBoxDataStorage", 
						"AcquireTrashedFile", "Result ID: " + result.getID());
					SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug,
						getInternalObjectID(), "Cloud", "SBBoxDataStorage", "TElBoxDataStorage", 
						"AcquireTrashedFile", "Result ETag: " + result.getETag());
					SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, 
						getInternalObjectID(), "Cloud", "SBBoxDataStorage", "TElBoxDataStorage", 
						"AcquireTrashedFile", "Result Description: " + result.getDescription());
				}
		}
		return result;
	}

	/**
	 * Fetches a live folder. An empty ID is allowed, because dsAcquireObject replaces an empty
	 * folder ID with "0" before the request.
	 */
	public final TElBoxFolder acquireFolder(String ID)
	{
		if ((SBDumper.Dumper != null) && (SBDumper.Dumper.getLevel().fpcOrdinal() != 0))  
		{
				SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), 
				"Cloud", "SBBoxDataStorage", "TElBoxDataStorage", "AcquireFolder", "ID: " + ID);
		}
		TElBoxFolder result = null;
		TElBoxAcquireParams params = new TElBoxAcquireParams(ID, SBStrUtils.EmptyString, 
			"sequence_id,etag,name,created_at,modified_at,description,size,created_by,modified_by,trashed_at,purged_at,content_created_at,content_modified_at,owned_by,shared_link,folder_upload_email,parent,path_collection,item_status,sync_state,has_collaborations",
			true, false);
		try 
		{
			result = (TElBoxFolder) dsAcquireObject(params);
		}
		finally 
		{
			Object[] tempObj = {params};
			SBUtils.freeAndNil(tempObj);
			params = (TElBoxAcquireParams) tempObj[0];
		}
		if ((SBDumper.Dumper != null) && (SBDumper.Dumper.getLevel().fpcOrdinal() != 0))  
		{
				if (result == null)
				{
					SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, 
						getInternalObjectID(), "Cloud", "SBBoxDataStorage", "TElBoxDataStorage", 
						"AcquireFolder", "Result: NULL");
				}
				else
				{
					SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, 
						getInternalObjectID(), "Cloud", "SBBoxDataStorage", "TElBoxDataStorage", 
						"AcquireFolder", "Result ID: " + result.getID());
					SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug,
						getInternalObjectID(), "Cloud", "SBBoxDataStorage", "TElBoxDataStorage", 
						"AcquireFolder", "Result ETag: " + result.getETag());
					SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, 
						getInternalObjectID(), "Cloud", "SBBoxDataStorage", "TElBoxDataStorage", 
						"AcquireFolder", "Result Description: " + result.getDescription());
				}
		}
		return result;
	}

	/**
	 * Fetches a live file. Unlike folders, an empty ID is sent as is, which yields the files
	 * collection URL with no ID segment.
	 */
	public final TElBoxFile acquireFile(String ID)
	{
		if ((SBDumper.Dumper != null) && (SBDumper.Dumper.getLevel().fpcOrdinal() != 0))  
		{
				SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), 
				"Cloud", "SBBoxDataStorage", "TElBoxDataStorage", "AcquireFile", "ID: " + ID);
		}
		TElBoxFile result = null;
		TElBoxAcquireParams params = new TElBoxAcquireParams(ID, SBStrUtils.EmptyString, 
			"sequence_id,etag,sha1,name,description,size,created_at,modified_at,trashed_at,purged_at,content_created_at,content_modified_at,created_by,modified_by,owned_by,shared_link,parent,path_collection,item_status,version_number,comment_count",
			false, false);
		try 
		{
			result = (TElBoxFile) dsAcquireObject(params);
		}
		finally 
		{
			Object[] tempObj = {params};
			SBUtils.freeAndNil(tempObj);
			params = (TElBoxAcquireParams) tempObj[0];
		}
		if ((SBDumper.Dumper != null) && (SBDumper.Dumper.getLevel().fpcOrdinal() != 0))  
		{
				if (result == null)
				{
					SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, 
						getInternalObjectID(), "Cloud", "SBBoxDataStorage", "TElBoxDataStorage", 
						"AcquireFile", "Result: NULL");
				}
				else
				{
					SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, 
						getInternalObjectID(), "Cloud", "SBBoxDataStorage", "TElBoxDataStorage", 
						"AcquireFile", "Result ID: " + result.getID());
					SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug,
						getInternalObjectID(), "Cloud", "SBBoxDataStorage", "TElBoxDataStorage", 
						"AcquireFile", "Result ETag: " + result.getETag());
					SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, 
						getInternalObjectID(), "Cloud", "SBBoxDataStorage", "TElBoxDataStorage", 
						"AcquireFile", "Result Description: " + result.getDescription());
				}
		}
		return result;
	}

	/**
	 * Precondition for every request: a transport must be assigned. The method also makes sure
	 * replies are captured. When the client has no output stream of its own, the internal buffer
	 * is attached, and the perform methods read replies from that buffer.
	 */
	protected final void checkTransport()
	{
		if (FHttpClient == null)
		{
			// Thrown before any request is attempted, so a missing transport surfaces as a storage
			// error rather than a null dereference deeper in the request code.
			throw new EElBoxDataStorageError(129039, "The property TElBoxDataStorage.HTTPClient does not point to a transport component");
		}
		// Attach an internal buffer when the client has no output stream of its own
		if (FHttpClient.getOutputStream() == null)
		{
			// The buffer is created once and reused across requests. setHttpClient and
			// closeSession free it, and the next call here creates it again.
			if (FHttpOutput == null)
			{
				FHttpOutput = new TElMemoryStream();
			}
			FHttpClient.setOutputStream(FHttpOutput);
		}
	}

	/**
	 * Builds the collaborations endpoint URL. An empty ID addresses the collection; a non-empty
	 * one adds a path segment. The result always ends in '?' or '&', so callers can append query
	 * parameters directly. Example: ("55", "role") gives .../collaborations/55?fields=role&, and
	 * ("", "") gives .../collaborations?.
	 */
	protected final String collaborationComposeUrl(String collaborationID, String fields)
	{
		if ((SBDumper.Dumper != null) && (SBDumper.Dumper.getLevel().fpcOrdinal() != 0))  
		{
			SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), 
				"Cloud", "SBBoxDataStorage", "TElBoxDataStorage", "CollaborationComposeUrl", 
				"CollaborationId: " + collaborationID);
			SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), 
				"Cloud", "SBBoxDataStorage", "TElBoxDataStorage", "CollaborationComposeUrl", 
				"Fields: " + fields);
		}
		StringBuilder result = new StringBuilder("https://api.box.com/2.0/collaborations");
		if (!SBStrUtils.stringIsEmpty(collaborationID))
		{
			result.append('/');
			result.append(collaborationID);
		}
		result.append('?');
		if (!SBStrUtils.stringIsEmpty(fields))
		{
			result.append("fields=");
			// The field list is URL-encoded because it can contain commas and other characters
			// that need escaping in a query string.
			result.append(SBEncoding.urlEncode(fields));
			result.append('&');
		}
		// The string is taken from the builder before the builder is released.
		String tempStr = result.toString();
		Object[] tempObj = {result};
		SBUtils.freeAndNil(tempObj);
		result = (StringBuilder) tempObj[0];
		if ((SBDumper.Dumper != null) && (SBDumper.Dumper.getLevel().fpcOrdinal() != 0))  
		{
				SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), 
				"Cloud", "SBBoxDataStorage", "TElBoxDataStorage", "CollaborationComposeUrl", 
				"Result: " + tempStr);
		}
		return tempStr;
	}

	/**
	 * Ends the session locally without sending any API request. The reply buffer is detached
	 * before the connection is closed; then the OAuth client and the buffer are freed and the
	 * access token and expiry are cleared. The refresh token and client credentials survive, so a
	 * later startAuthorization can refresh silently.
	 */
	public final void closeSession()
	{
		if ((SBDumper.Dumper != null) && (SBDumper.Dumper.getLevel().fpcOrdinal() != 0))  
		{
				SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), 
				"Cloud", "SBBoxDataStorage", "TElBoxDataStorage", "CloseSession", 
				"Closing session");
		}
		if (FHttpClient != null)
		{
			// Detaching first leaves the client without a reference to the buffer freed below.
			// checkTransport attaches a new buffer on the next request.
			FHttpClient.setOutputStream(null);
			FHttpClient.close(false);
		}
		Object[] tempObj = {FOAuth};
		SBUtils.freeAndNil(tempObj);
		FOAuth = (TElOAuth2Client) tempObj[0];
		Object[] tempObj2 = {FHttpOutput};
		SBUtils.freeAndNil(tempObj2);
		FHttpOutput = (TElMemoryStream) tempObj2[0];
		// Clearing the token is what makes startAuthorization run a full exchange next time
		// instead of returning immediately.
		FAccessToken = SBStrUtils.EmptyString;
		FAccessTokenExpiresAt = SBDateUtils.emptyDateTime();
	}

	static {
		// Runs the empty typed-constant initialiser once, when the class is loaded.
		fpc_init_typed_consts_helper();
	}

	/**
	 * Deletes one collaboration, conditional on aETag when ETags are enabled. An empty reply is
	 * accepted because a successful delete answers 204 without a body. Any other status goes to
	 * raiseServerError, which always throws. A reply body that was parsed is released at the end.
	 */
	protected final void collaborationDelete(String aCollaborationId, String aETag)
	{
		if ((SBDumper.Dumper != null) && (SBDumper.Dumper.getLevel().fpcOrdinal() != 0))
		{
			SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "Cloud", "SBBoxDataStorage", "TElBoxDataStorage", "CollaborationDelete", "CollaborationId: " + aCollaborationId);
			SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "Cloud", "SBBoxDataStorage", "TElBoxDataStorage", "CollaborationDelete", "ETag: " + aETag);
		}
		
		String aResource = collaborationComposeUrl(aCollaborationId, SBStrUtils.EmptyString);
		TElJsonObject[] returnParam0 = new TElJsonObject[1];
		// true lets performDelete accept an empty body instead of treating it as an invalid
		// response.
		int HTTPCode = performDelete(aResource, aETag, true, returnParam0);
		TElJsonObject JSONReturned = returnParam0[0];
		
		// Only 204 counts as success here; even a 200 with a body goes to raiseServerError.
		if (HTTPCode != 204)
		{
			TElJsonObject[] arg1 = { JSONReturned };
			raiseServerError(HTTPCode, arg1);
			JSONReturned = arg1[0];
		}
		String[] resourceRef = { aResource };
		SBUtils.releaseString(resourceRef);
		aResource = resourceRef[0];
		Object[] jsonRef = { JSONReturned };
		SBUtils.freeAndNil(jsonRef);
		JSONReturned = (TElJsonObject)jsonRef[0];
	}

	/**
	 * Reads one collaboration with the requested fields. Without aObj, the parsed JSON is returned
	 * and the caller must free it. With aObj, the JSON is loaded into it and freed even if loading
	 * throws, and the caller gets back whatever freeAndNil leaves in the reference.
	 */
	protected final TElJsonObject collaborationGet(String aCollaborationId, String aETag, String aFields, TElBoxCollaboration aObj)
	{
		TElJsonObject result = null;
		if ((SBDumper.Dumper != null) && (SBDumper.Dumper.getLevel().fpcOrdinal() != 0))
		{
			SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "Cloud", "SBBoxDataStorage", "TElBoxDataStorage", "CollaborationGet", "CollaborationId: " + aCollaborationId);
			SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "Cloud", "SBBoxDataStorage", "TElBoxDataStorage", "CollaborationGet", "ETag: " + aETag);
			SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "Cloud", "SBBoxDataStorage", "TElBoxDataStorage", "CollaborationGet", "Fields: " + aFields);
			
			if (aObj == null)
				SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "Cloud", "SBBoxDataStorage", "TElBoxDataStorage", "CollaborationGet", "Obj: NULL");
			else
				SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "Cloud", "SBBoxDataStorage", "TElBoxDataStorage", "CollaborationGet", "Obj ID: " + aObj.getID());
		}
		
		// The field list travels in the query string, so the reply contains only those properties
		// plus whatever the server always includes.
		String aResource = collaborationComposeUrl(aCollaborationId, aFields);
		TElJsonObject[] returnParam0 = new TElJsonObject[1];
		// false makes an empty body an error, because a successful read must carry JSON.
		int HTTPCode = performGet(aResource, SBStrUtils.EmptyString, false, returnParam0);
		TElJsonObject JSONReturned = returnParam0[0];
		
		if (HTTPCode != 200)
		{
			TElJsonObject[] arg1 = { JSONReturned };
			raiseServerError(HTTPCode, arg1);
			JSONReturned = arg1[0];
		}
		String[] resourceRef = { aResource };
		SBUtils.releaseString(resourceRef);
		aResource = resourceRef[0];
		
		// The loaded object takes over the data; the JSON itself is released either way
		if (aObj != null)
		{
			Object[] jsonRef = { JSONReturned };
			try
			{
				aObj.load(JSONReturned, true);
			}
			finally
			{
				SBUtils.freeAndNil(jsonRef);
				JSONReturned = (TElJsonObject)jsonRef[0];
			}
		}
		result = JSONReturned;
		
		if ((SBDumper.Dumper != null) && (SBDumper.Dumper.getLevel().fpcOrdinal() != 0) && (result != null))
			SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "Cloud", "SBBoxDataStorage", "TElBoxDataStorage", "CollaborationGet", "Result: " + result.getText());
		return result;
	}

	/**
	 * Lists the collaborations visible to the account from the collection URL. The caller owns the
	 * returned JSON.
	 */
	protected final TElJsonObject collaborationList(String aFields)
	{
		TElJsonObject result = null;
		if ((SBDumper.Dumper != null) && (SBDumper.Dumper.getLevel().fpcOrdinal() != 0))
			SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "Cloud", "SBBoxDataStorage", "TElBoxDataStorage", "CollaborationList", "Fields: " + aFields);
		
		String aResource = collaborationComposeUrl(SBStrUtils.EmptyString, aFields);
		TElJsonObject[] returnParam0 = new TElJsonObject[1];
		int HTTPCode = performGet(aResource, SBStrUtils.EmptyString, false, returnParam0);
		TElJsonObject JSONReturned = returnParam0[0];
		
		if (HTTPCode != 200)
		{
			TElJsonObject[] arg1 = { JSONReturned };
			raiseServerError(HTTPCode, arg1);
			JSONReturned = arg1[0];
		}
		String[] resourceRef = { aResource };
		SBUtils.releaseString(resourceRef);
		aResource = resourceRef[0];
		result = JSONReturned;
		
		if ((SBDumper.Dumper != null) && (SBDumper.Dumper.getLevel().fpcOrdinal() != 0) && (result != null))
			SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "Cloud", "SBBoxDataStorage", "TElBoxDataStorage", "CollaborationList", "Result: " + result.getText());
		return result;
	}

	/**
	 * Overload that lists the collaborations on one folder through the folders endpoint with a
	 * /collaborations suffix. For example, folder 12 gives .../folders/12/collaborations?.
	 */
	protected final TElJsonObject collaborationList(String aFolderId, String aFields)
	{
		TElJsonObject result = null;
		if ((SBDumper.Dumper != null) && (SBDumper.Dumper.getLevel().fpcOrdinal() != 0))
		{
			SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "Cloud", "SBBoxDataStorage", "TElBoxDataStorage", "CollaborationList", "FolderId: " + aFolderId);
			SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "Cloud", "SBBoxDataStorage", "TElBoxDataStorage", "CollaborationList", "Fields: " + aFields);
		}
		
		String aResource = folderComposeUrl(aFolderId, "/collaborations", aFields);
		TElJsonObject[] returnParam0 = new TElJsonObject[1];
		int HTTPCode = performGet(aResource, SBStrUtils.EmptyString, false, returnParam0);
		TElJsonObject JSONReturned = returnParam0[0];
		
		if (HTTPCode != 200)
		{
			TElJsonObject[] arg1 = { JSONReturned };
			raiseServerError(HTTPCode, arg1);
			JSONReturned = arg1[0];
		}
		String[] resourceRef = { aResource };
		SBUtils.releaseString(resourceRef);
		aResource = resourceRef[0];
		result = JSONReturned;
		
		if ((SBDumper.Dumper != null) && (SBDumper.Dumper.getLevel().fpcOrdinal() != 0) && (result != null))
			SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "Cloud", "SBBoxDataStorage", "TElBoxDataStorage", "CollaborationList", "Result: " + result.getText());
		return result;
	}

	/**
	 * Sends aChanges as a JSON PUT with If-Match from aETag when ETags are enabled. performPut
	 * serialises aChanges directly, so it must not be null. On 200, the reply is handled like
	 * collaborationGet: loaded into aObj and freed when aObj is given, otherwise returned to the
	 * caller.
	 */
	protected final TElJsonObject collaborationUpdate(String aCollaborationId, String aETag, String aFields, TElJsonObject aChanges, TElBoxCollaboration aObj)
	{
		TElJsonObject result = null;
		if ((SBDumper.Dumper != null) && (SBDumper.Dumper.getLevel().fpcOrdinal() != 0))
		{
			SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "Cloud", "SBBoxDataStorage", "TElBoxDataStorage", "CollaborationUpdate", "CollaborationId: " + aCollaborationId);
			SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "Cloud", "SBBoxDataStorage", "TElBoxDataStorage", "CollaborationUpdate", "ETag: " + aETag);
			SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "Cloud", "SBBoxDataStorage", "TElBoxDataStorage", "CollaborationUpdate", "Fields: " + aFields);
			
			if (aChanges != null)
				SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "Cloud", "SBBoxDataStorage", "TElBoxDataStorage", "CollaborationUpdate", "Changes: " + aChanges.getText());
			if (aObj == null)
				SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "Cloud", "SBBoxDataStorage", "TElBoxDataStorage", "CollaborationUpdate", "Obj: NULL");
			else
				SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "Cloud", "SBBoxDataStorage", "TElBoxDataStorage", "CollaborationUpdate", "Obj ID: " + aObj.getID());
		}
		
		String aResource = collaborationComposeUrl(aCollaborationId, aFields);
		TElJsonObject[] returnParam0 = new TElJsonObject[1];
		// false makes an empty reply an error, because the updated collaboration must come back as
		// JSON.
		int HTTPCode = performPut(aResource, aETag, aChanges, false, returnParam0);
		TElJsonObject JSONReturned = returnParam0[0];
		
		if (HTTPCode != 200)
		{
			TElJsonObject[] arg1 = { JSONReturned };
			raiseServerError(HTTPCode, arg1);
			JSONReturned = arg1[0];
		}
		String[] resourceRef = { aResource };
		SBUtils.releaseString(resourceRef);
		aResource = resourceRef[0];
		
		// The loaded object takes over the data; the JSON itself is released either way
		if (aObj != null)
		{
			Object[] jsonRef = { JSONReturned };
			try
			{
				aObj.load(JSONReturned, true);
			}
			finally
			{
				SBUtils.freeAndNil(jsonRef);
				JSONReturned = (TElJsonObject)jsonRef[0];
			}
		}
		result = JSONReturned;
		
		if ((SBDumper.Dumper != null) && (SBDumper.Dumper.getLevel().fpcOrdinal() != 0) && (result != null))
			SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "Cloud", "SBBoxDataStorage", "TElBoxDataStorage", "CollaborationUpdate", "Result: " + result.getText());
		return result;
	}

	/**
	 * Creates a collaboration from aProps. The notify flag is appended as a query parameter, which
	 * works because collaborationComposeUrl ends with '?' or '&'. With empty fields and aNotify
	 * true, the URL becomes .../collaborations?notify=true. Success is 201, and the caller owns
	 * the returned JSON.
	 */
	protected final TElJsonObject collaborationCreate(TElJsonObject aProps, boolean aNotify, String aFields)
	{
		TElJsonObject result = null;
		if ((SBDumper.Dumper != null) && (SBDumper.Dumper.getLevel().fpcOrdinal() != 0))
		{
			if (aProps != null)
				SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "Cloud", "SBBoxDataStorage", "TElBoxDataStorage", "CollaborationCreate", "Props: " + aProps.getText());
			SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "Cloud", "SBBoxDataStorage", "TElBoxDataStorage", "CollaborationCreate", "Notify: " + SBUtils.sbBoolToStr(aNotify));
			SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "Cloud", "SBBoxDataStorage", "TElBoxDataStorage", "CollaborationCreate", "Fields: " + aFields);
		}
		
		String aResource = collaborationComposeUrl(SBStrUtils.EmptyString, aFields);
		java.lang.StringBuilder aResourceBld = new java.lang.StringBuilder();
		aResourceBld.append(aResource);
		aResourceBld.append("notify=");
		// The flag is always written, so the server receives notify=false explicitly rather than
		// relying on a default.
		if (!aNotify)
			aResourceBld.append("false");
		else
			aResourceBld.append("true");
		aResource = aResourceBld.toString();
		Object[] builderRef = { aResourceBld };
		SBUtils.freeAndNil(builderRef);
		aResourceBld = (java.lang.StringBuilder)builderRef[0];
		
		TElJsonObject[] returnParam0 = new TElJsonObject[1];
		// A null aProps makes performPost fall back to its body-less overload.
		int HTTPCode = performPost(aResource, SBStrUtils.EmptyString, aProps, false, returnParam0);
		TElJsonObject JSONReturned = returnParam0[0];
		
		if (HTTPCode != 201)
		{
			TElJsonObject[] arg1 = { JSONReturned };
			raiseServerError(HTTPCode, arg1);
			JSONReturned = arg1[0];
		}
		String[] resourceRef = { aResource };
		SBUtils.releaseString(resourceRef);
		aResource = resourceRef[0];
		result = JSONReturned;
		
		if ((SBDumper.Dumper != null) && (SBDumper.Dumper.getLevel().fpcOrdinal() != 0) && (result != null))
			SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "Cloud", "SBBoxDataStorage", "TElBoxDataStorage", "CollaborationCreate", "Result: " + result.getText());
		return result;
	}

    /**
     * Same URL shape as the other compose helpers, for the comments endpoint. For example, ("9",
     * "") yields .../comments/9?, and an empty ID yields the collection URL.
     */
    protected final String commentComposeUrl(String commentId, String fields)
    {
        String result = "";
        if ((SBDumper.Dumper != null) && SBDumper.Dumper.getLevel().fpcOrdinal() != 0)
        {
            SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "Cloud", "SBBoxDataStorage", "TElBoxDataStorage", "CommentComposeUrl", "CommentId: " + commentId);
            SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "Cloud", "SBBoxDataStorage", "TElBoxDataStorage", "CommentComposeUrl", "Fields: " + fields);
        }

        StringBuilder buf = new StringBuilder();

        buf.append("https://api.box.com/2.0/comments");
        if (!SBStrUtils.stringIsEmpty(commentId))
        {
            buf.append('/');
            buf.append(commentId);
        }

        buf.append('?');
        if (!SBStrUtils.stringIsEmpty(fields))
        {
            buf.append("fields=");
            buf.append(SBEncoding.urlEncode(fields));
            buf.append('&');
        }

        result = buf.toString();
        SBUtils.freeAndNil(new Object[] {buf});

        if ((SBDumper.Dumper != null) && SBDumper.Dumper.getLevel().fpcOrdinal() != 0)
            SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "Cloud", "SBBoxDataStorage", "TElBoxDataStorage", "CommentComposeUrl", "Result: " + result);


        return result;
    }

    /**
     * Posts a new comment with the body {"item": {"id": ownerId, "type": ...}, "message": ...}.
     * When isReply is true, the item type is "comment", so the new comment answers another
     * comment; otherwise the item is a file. A fixed field list is requested so the returned JSON
     * holds the properties a comment object needs.
     */
    protected final TElJsonObject commentAdd(String ownerId, String message, boolean isReply)
    {
        TElJsonObject result = null;
        if (SBDumper.Dumper != null && SBDumper.Dumper.getLevel().fpcOrdinal() != 0)
        {
            SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "Cloud", "SBBoxDataStorage", "TElBoxDataStorage", "CommentAdd", ("OwnerId: " + ownerId));
            SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "Cloud", "SBBoxDataStorage", "TElBoxDataStorage", "CommentAdd", ("Message: " + message));
            SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "Cloud", "SBBoxDataStorage", "TElBoxDataStorage", "CommentAdd", ("Reply: " + SBUtils.sbBoolToStr(isReply)));
        }

        String url = commentComposeUrl(SBStrUtils.EmptyString, "type,id,is_reply_comment,message,created_by,created_at,modified_at,tagged_message");

        int rc;
        // The request body is freed in finally whether or not the POST succeeds. The item object
        // is attached to it with setValue before any request is made.
        TElJsonObject content = new TElJsonObject();
        try
        {
            TElJsonObject item = new TElJsonObject();
            content.setValue("item", item);

            item.setStringValue("id", ownerId);
            if (!isReply)
                item.setStringValue("type", "file");
            else
                item.setStringValue("type", "comment");

            content.setStringValue("message", message);

            TElJsonObject[] rcRet = new TElJsonObject[1];
            rc = performPost(url, SBStrUtils.EmptyString, content, false, rcRet);
            result = rcRet[0];

            // Anything other than 201 Created becomes an exception; raiseServerError frees the
            // parsed reply before throwing.
            if (rc != 201)
            {
                TElJsonObject[] resultSynchArr = new TElJsonObject[1];
                resultSynchArr[0] = result;
                raiseServerError(rc, resultSynchArr);
                result = resultSynchArr[0];
            }
        }
        finally
        {
            SBUtils.freeAndNil(new Object[] {content});
            url = "";
        }

        if ((SBDumper.Dumper != null) && SBDumper.Dumper.getLevel().fpcOrdinal() != 0)
        {
            if (result != null)
                SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "Cloud", "SBBoxDataStorage", "TElBoxDataStorage", "CommentAdd", ("Result: " + result.getText()));
        }

        return result;
    }

    /**
     * Deletes a comment, conditional on etag when ETags are enabled, and accepts the empty 204
     * reply. A reply body, if any, is freed before returning.
     */
    protected final void commentDelete(String commentId, String etag)
    {
        if ((SBDumper.Dumper != null) && SBDumper.Dumper.getLevel().fpcOrdinal() != 0)
        {
            SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "Cloud", "SBBoxDataStorage", "TElBoxDataStorage", "CommentDelete", "CommentId: " + commentId);
            SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "Cloud", "SBBoxDataStorage", "TElBoxDataStorage", "CommentDelete", "ETag: " + etag);
        }

        String url = commentComposeUrl(commentId, SBStrUtils.EmptyString);

        TElJsonObject[] rcRet = new TElJsonObject[1];

        int rc = performDelete(url, etag, true, rcRet);
        TElJsonObject rcParseResult = rcRet[0];

        if (rc != 204)
        {
            TElJsonObject[] resultSynchArr = new TElJsonObject[1];
            resultSynchArr[0] = rcParseResult;
            raiseServerError(rc, resultSynchArr);
            rcParseResult = resultSynchArr[0];
        }
        url = "";
        SBUtils.freeAndNil(new Object[] {rcParseResult});
    }

    /**
     * Reads one comment with the requested fields. When obj is given, the reply is loaded into it
     * and freed even if loading throws. Otherwise the caller owns the returned JSON.
     */
    protected final TElJsonObject commentGet(String commentId, String etag, String fields, TElBoxComment obj)
    {
        TElJsonObject result = null;
        if ((SBDumper.Dumper != null) && SBDumper.Dumper.getLevel().fpcOrdinal() != 0)
        {
            SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "Cloud", "SBBoxDataStorage", "TElBoxDataStorage", "CommentGet", ("CommentId: " + commentId));
            SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "Cloud", "SBBoxDataStorage", "TElBoxDataStorage", "CommentGet", ("ETag: " + etag));
            SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "Cloud", "SBBoxDataStorage", "TElBoxDataStorage", "CommentGet", ("Fields: " + fields));

            if (obj == null)
                SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "Cloud", "SBBoxDataStorage", "TElBoxDataStorage", "CommentGet", "Obj: NULL");
            else
                SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "Cloud", "SBBoxDataStorage", "TElBoxDataStorage", "CommentGet", ("Obj ID: " + obj.getID()));
        }

        String url = commentComposeUrl(commentId, fields);

        int rc;
        TElJsonObject[] rcRet = new TElJsonObject[1];
        rc = performGet(url, SBStrUtils.EmptyString, false, rcRet);
        result = rcRet[0];

        if (rc != 200)
        {
            TElJsonObject[] resultSynchArr = new TElJsonObject[1];
            resultSynchArr[0] = result;
            raiseServerError(rc, resultSynchArr);
            result = resultSynchArr[0];
        }
        url = "";

        // When a target object is given, the response is loaded into it and released
        if (obj != null)
        {
            try
            {
                obj.load(result, true);
            }
            finally
            {
                Object[] resultRef = {result};
                SBUtils.freeAndNil(resultRef);
                result = (TElJsonObject) resultRef[0];
            }

        }

        if ((SBDumper.Dumper != null) && SBDumper.Dumper.getLevel().fpcOrdinal() != 0)
        {
            if (result != null)
                SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "Cloud", "SBBoxDataStorage", "TElBoxDataStorage", "CommentGet", ("Result: " + result.getText()));
        }

        return result;
    }

    /**
     * Lists a file's comments through the files endpoint. For example, fileId 77 gives
     * .../files/77/comments?. The API host is used, not the upload host.
     */
    protected final TElJsonObject commentList(String fileId, String fields)
    {
        TElJsonObject result = null;
        if ((SBDumper.Dumper != null) && SBDumper.Dumper.getLevel().fpcOrdinal() != 0)
        {
            SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "Cloud", "SBBoxDataStorage", "TElBoxDataStorage", "CommentList", ("FileId: " + fileId));
            SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "Cloud", "SBBoxDataStorage", "TElBoxDataStorage", "CommentList", ("Fields: " + fields));
        }

        String url = fileComposeUrl(fileId, "/comments", fields, false);

        int rc;
        TElJsonObject[] rcRet = new TElJsonObject[1];
        rc = performGet(url, SBStrUtils.EmptyString, false, rcRet);
        result = rcRet[0];

        if (rc != 200)
        {
            TElJsonObject[] resultSynchArr = new TElJsonObject[1];
            resultSynchArr[0] = result;
            raiseServerError(rc, resultSynchArr);
            result = resultSynchArr[0];
        }
        url = "";

        if ((SBDumper.Dumper != null) && SBDumper.Dumper.getLevel().fpcOrdinal() != 0)
        {
            if (result != null)
                SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "Cloud", "SBBoxDataStorage", "TElBoxDataStorage", "CommentList", ("Result: " + result.getText()));
        }

        return result;
    }

    /**
     * Shorthand that leaves the field list empty, so the server returns its default comment
     * properties.
     */
    protected final TElJsonObject commentList(String fileId)
    {
        return commentList(fileId, SBStrUtils.EmptyString);
    }

    /**
     * Replaces a comment's message with a PUT of {"message": text}, conditional on etag. The body
     * is freed in finally. The reply is then loaded into obj and freed, or returned to the caller
     * when obj is null.
     */
    protected final TElJsonObject commentUpdate(String commentId, String etag, String fields, String text,
            TElBoxComment obj)
    {
        TElJsonObject result = null;
        if ((SBDumper.Dumper != null) && SBDumper.Dumper.getLevel().fpcOrdinal() != 0)
        {
            SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "Cloud", "SBBoxDataStorage", "TElBoxDataStorage", "CommentUpdate", ("CommendId: " + commentId));
            SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "Cloud", "SBBoxDataStorage", "TElBoxDataStorage", "CommentUpdate", ("ETag: " + etag));
            SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "Cloud", "SBBoxDataStorage", "TElBoxDataStorage", "CommentUpdate", ("Fields: " + fields));
            SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "Cloud", "SBBoxDataStorage", "TElBoxDataStorage", "CommentUpdate", ("Text: " + text));

            if (obj == null)
                SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "Cloud", "SBBoxDataStorage", "TElBoxDataStorage", "CommentUpdate", "Obj: NULL");
            else
                SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "Cloud", "SBBoxDataStorage", "TElBoxDataStorage", "CommentUpdate", ("Obj ID: " + obj.getID()));
        }

        String url = commentComposeUrl(commentId, fields);
        TElJsonObject content = new TElJsonObject();
        int rc;
        try
        {
            content.setStringValue("message", text);

            TElJsonObject[] rcRet = new TElJsonObject[1];
            rc = performPut(url, etag, content, false, rcRet);
            result = rcRet[0];

            if (rc != 200)
            {
                TElJsonObject[] resultSynchArr = new TElJsonObject[1];
                resultSynchArr[0] = result;
                raiseServerError(rc, resultSynchArr);
                result = resultSynchArr[0];
            }
        }
        finally
        {
            SBUtils.freeAndNil(new Object[] {content});
            url = "";
        }

        // When a target object is given, the response is loaded into it and released
        if (obj != null)
        {
            try
            {
                obj.load(result, true);
            }
            finally
            {
                Object[] resultRef = {result};
                SBUtils.freeAndNil(resultRef);
                result = (TElJsonObject) resultRef[0];
            }

        }

        if ((SBDumper.Dumper != null) && SBDumper.Dumper.getLevel().fpcOrdinal() != 0)
        {
            if (result != null)
                SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "Cloud", "SBBoxDataStorage", "TElBoxDataStorage", "CommentUpdate", ("Result: " + result.getText()));
        }

        return result;
    }

	/**
	 * Second half of the OAuth2 handshake, called with the code the user brought back from the URL
	 * that startAuthorization returned. The code is wrapped as if it were the redirected browser
	 * request, and the resulting token request is posted. The token reply is fed back to the OAuth
	 * client. On success, the tokens are stored, the transport is switched to OAuth2 with the
	 * access token as password, and the OAuth client is freed.
	 */
	public final void completeAuthorization(String authorizationCode) {
		// Everything runs inside this try so that checked exceptions from the OAuth classes reach
		// the caller unchanged through rethrow$, without a throws clause.
		try {
			if (SBDumper.Dumper != null && !(SBDumper.Dumper.getLevel().fpcOrdinal() == 0)) {
				SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "Cloud", "SBBoxDataStorage",
						"TElBoxDataStorage", "CompleteAuthorization", "AuthorizationCode: (hidden)");
			}

			byte[] buffer;

			TElOAuth2Request oauthReq;
			TElStringList list;
			// startAuthorization must have left an OAuth client behind. After a successful
			// refresh, or after an earlier completeAuthorization, there is none.
			if (FOAuth == null) {
				throw new EElBoxDataStorageError(129056, "Authorization not started; call StartAuthorization() method first");

			}

			if (SBStrUtils.stringIsEmpty(authorizationCode)) {
				throw new EElBoxDataStorageError(129058, "Authorization code must not be empty");

			}

			// Ensures the transport and the reply buffer exist, because the token reply is read
			// from the buffer below.
			checkTransport();

			oauthReq = new TElOAuth2Request();

			try {
				list = new TElStringList();
				try {
					// The code is URL-encoded and placed in a synthetic request line, the form
					// process takes as input. For example, code abc gives "GET /?code=abc
					// HTTP/1.1".
					list.add("GET /?code=" + SBEncoding.urlEncode(authorizationCode) + " HTTP/1.1");

					Object[] reqRef = { oauthReq };
					SBUtils.freeAndNil(reqRef);
					oauthReq = (TElOAuth2Request) reqRef[0];

					// Given that request line, process returns the token request to send next.
					oauthReq = FOAuth.process(list, SBUtils.emptyArray());

				} finally {
					Object[] listRef = { list };
					SBUtils.freeAndNil(listRef);

				}

				// The OAuth request's headers are copied into the client's custom headers for this
				// one POST and cleared in finally, so they do not leak into later API calls.
				FHttpClient.getRequestParameters().getCustomHeaders().assign(oauthReq.getHeader());

				// Cleared so that after the POST the buffer holds only the token reply.
				SBStreams.streamClear(FHttpOutput);

				try {
					FHttpClient.post(oauthReq.getURL(), oauthReq.getBody());

				} finally {
					FHttpClient.getRequestParameters().getCustomHeaders().clear();

				}

				// The whole reply is copied into an array sized from the buffer. An empty reply
				// leaves a zero-length array, which is still passed to process.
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

				// Reply headers and body go back to the OAuth client, which signals a completed
				// exchange by returning no further request.
				oauthReq = FOAuth.process(FHttpClient.getResponseHeaders(), buffer);

				// a further request means the token exchange did not complete
				if (oauthReq != null) {
					throw new EElBoxDataStorageError(129052, "Authorization failed");

				}

				// The reply bytes are released once the OAuth client has processed them.
				byte[][] bufferRef = { buffer };
				SBUtils.releaseArray(bufferRef);

			} finally {
				Object[] reqRef = { oauthReq };
				SBUtils.freeAndNil(reqRef);

			}

			// Tokens and expiry are copied out before the OAuth client is freed below. The access
			// token becomes the transport's password, and OAuth2 mode is switched on for all later
			// requests.
			FAccessToken = FOAuth.getAccessToken();

			FAccessTokenExpiresAt = FOAuth.getExpiresAt();

			FRefreshToken = FOAuth.getRefreshToken();

			FHttpClient.getRequestParameters().setPassword(FAccessToken);

			FHttpClient.setUseOAuth2(true);

			Object[] oauthRef = { FOAuth };
			SBUtils.freeAndNil(oauthRef);
			FOAuth = (TElOAuth2Client) oauthRef[0];

		} catch (Throwable undeclared$) {
			throw rethrow$(undeclared$);
		}

	}

	/**
	 * Copies without renaming. The empty name keeps the source name, because objectCopy adds a
	 * name to the request only when it is non-empty.
	 */
	public final TElBoxDataStorageObject copyObject(TElBoxDataStorageObject source, TElBoxFolder destFolder) {
		return copyObject(source, destFolder, SBStrUtils.EmptyString);

	}

	/**
	 * Public copy entry point; both the source and the destination folder are required. The field
	 * list is chosen from the source's class so the copy is loaded with the properties that class
	 * expects. The work is then handed to the inherited dsCopyObject. The params object is freed
	 * in finally, and the caller owns the returned copy.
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

		// Folders and files need different field lists: folders ask for folder_upload_email,
		// sync_state and has_collaborations, files for sha1, version_number and comment_count.
		if (source instanceof TElBoxFolder) {
			boxParams = new TElBoxCopyParams(
					destFolder.getID(), newName, "sequence_id,etag,name,created_at,modified_at,description,size,created_by,modified_by,trashed_at,purged_at,content_created_at,content_modified_at,owned_by,shared_link,folder_upload_email,parent,path_collection,item_status,sync_state,has_collaborations");

		} else {
			boxParams = new TElBoxCopyParams(
					destFolder.getID(), newName, "sequence_id,etag,sha1,name,description,size,created_at,modified_at,trashed_at,purged_at,content_created_at,content_modified_at,created_by,modified_by,owned_by,shared_link,parent,path_collection,item_status,version_number,comment_count");

		}

		try {
			TElCustomDataStorageSecurityHandler[] handlers = { null };
			// The handler slot holds null and no progress callback is passed, so the copy runs
			// without security handling or progress reports.
			result = (TElBoxDataStorageObject) dsCopyObject(source, boxParams, handlers, null);

		} finally {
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
	 * Factory that maps the JSON "type" value to a new, empty data object owned by this storage.
	 * "folder" gives a TElBoxFolder and "file" a TElBoxFile. Any other value, including a missing
	 * type read as empty, gives null. The caller loads the JSON into the object and owns it.
	 */
	protected final TElBoxDataStorageObject createDataObject(TElJsonObject json) {
		TElBoxDataStorageObject result;
		String objType;
		if (SBDumper.Dumper != null && !(SBDumper.Dumper.getLevel().fpcOrdinal() == 0) && json != null) {
			SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "Cloud", "SBBoxDataStorage",
					"TElBoxDataStorage", "CreateDataObject", "Data: " + json.getText());

		}

		// The type is read with an empty default, so a reply without the key falls through to the
		// null branch.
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
	 * Wraps a caller's stream so each chunk the HTTP client moves through it updates the shared
	 * counters and triggers reportProgress. In read mode the client reads from the stream
	 * (uploads), so the after-read hook is attached. Otherwise the client writes into it
	 * (downloads), and the after-write hook is used. The handlers are bound by method name and
	 * parameter types, so those two method signatures must stay as they are.
	 */
	protected final TElProxyStream createProxyStream(TElStream stream, long size, boolean readMode,
			TSBDataStorageProgressFunc progressFunc) {
		// The callback is first copied into a fresh holder, then into FProxyProgressFunc once the
		// counters are reset.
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

		// Resetting here restarts progress from zero for each new proxy. A size of -1 leaves the
		// total to be filled from the response's content length in handleProxyAfterWrite.
		FProxyProcessed = 0;

		FProxyTotal = size;

		progressFunc_tmp.fpcDeepCopy(FProxyProgressFunc);

		return result;

	}

    /**
     * Acquires data storage object.
     * <p>
     * This method acquires data storage object by certain criteria passed in Params argument.
     * If Params is null, default criteria are used; otherwise it must be of the TElBoxAcquireParams type.
     *
     * @param Params operation argument of TElBoxAcquireParams type
     * @return the acquired data storage object
     */
    @Override
    protected TElCustomDataStorageObject dsAcquireObject(TObject Params)
    {
        // Defaults used when Params is null: folder "0", the folder field list, no ETag, not
        // trashed.
        TElBoxDataStorageObject result = null;
        String ID = "0";
        TElBoxAcquireParams AcquireParams = null;
        String Fields = "sequence_id,etag,name,created_at,modified_at,description,size,created_by,modified_by,trashed_at,purged_at,content_created_at,content_modified_at,owned_by,shared_link,folder_upload_email,parent,path_collection,item_status,sync_state,has_collaborations";
        boolean Trashed = false;
        String ETag = SBStrUtils.EmptyString;
        boolean Folder = true;
        if (Params != null)
        {
            // Only the Box-specific params type is accepted; any other object is rejected before a
            // request is made.
            if (!(Params instanceof TElBoxAcquireParams)) 
            {
                throw new EElBoxDataStorageError(129030, "Invalid operation parameter(s)");
            }
            AcquireParams = (TElBoxAcquireParams)Params;
            ID = AcquireParams.getID();
            ETag = AcquireParams.getETag();
            Fields = AcquireParams.getFields();
            Folder = AcquireParams.getFolder();
            Trashed = AcquireParams.getTrashed();
            // a folder without an ID falls back to ID "0"
            if ((Folder && SBStrUtils.stringIsEmpty(ID))) 
            {
                ID = "0";
            }
        }
        if (SBDumper.Dumper != null && SBDumper.Dumper.getLevel().fpcOrdinal() != 0) 
        {
            SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, this.getInternalObjectID(), "Cloud", "SBBoxDataStorage", "TElBoxDataStorage", "DSAcquireObject", "ID: " + ID);
            SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, this.getInternalObjectID(), "Cloud", "SBBoxDataStorage", "TElBoxDataStorage", "DSAcquireObject", "ETag: " + ETag);
            SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, this.getInternalObjectID(), "Cloud", "SBBoxDataStorage", "TElBoxDataStorage", "DSAcquireObject", "Fields: " + Fields);
            SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, this.getInternalObjectID(), "Cloud", "SBBoxDataStorage", "TElBoxDataStorage", "DSAcquireObject", "Folder: " + SBUtils.sbBoolToStr(Folder));
            SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, this.getInternalObjectID(), "Cloud", "SBBoxDataStorage", "TElBoxDataStorage", "DSAcquireObject", "Trashed: " + SBUtils.sbBoolToStr(Trashed));
        }
        // Start and finish bracket the request. If anything throws in between, the finish call is
        // skipped.
        dsStartOperation(TSBDataStorageOperation.dsoReadInfo);
        // No target object is passed, so fileGet and folderGet hand back the raw JSON, which the
        // finally block below frees.
        TElJsonObject obj = !Folder ? fileGet(ID, ETag, Fields, Trashed, null) : folderGet(ID, ETag, Fields, Trashed, null);
        try
        {
            result = createDataObject(obj);
            // A type other than file or folder is reported as an invalid response rather than
            // returning null to the caller.
            if (result == null) 
            {
                throw new EElBoxDataStorageError(129069, "Invalid server response received");
            }
            // If loading fails, the half-built object is freed and the error rethrown, so no
            // partially filled object reaches the caller.
            try
            {
            result.load(obj, false);
            }
            catch(Throwable ee)
            {
                SBUtils.freeAndNil(new Object[]{result});
                throw ee;
            }
        }
        finally
        {
            SBUtils.freeAndNil(new Object[]{obj});
        }
        dsFinishOperation(TSBDataStorageOperation.dsoReadInfo);
        if (SBDumper.Dumper != null && SBDumper.Dumper.getLevel().fpcOrdinal() != 0 && result != null) 
        {
            SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, this.getInternalObjectID(), "Cloud", "SBBoxDataStorage", "TElBoxDataStorage", "DSAcquireObject", "Result Name: " + result.getName());
            SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, this.getInternalObjectID(), "Cloud", "SBBoxDataStorage", "TElBoxDataStorage", "DSAcquireObject", "Result Secured: " + SBUtils.sbBoolToStr(result.getSecured()));
            SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, this.getInternalObjectID(), "Cloud", "SBBoxDataStorage", "TElBoxDataStorage", "DSAcquireObject", "Result RawSize: " + SBStrUtils.intToStr(result.getRawSize()));
        }
        return result;
    }

    /**
     * Deletes an existing data storage object from the data storage.
     * <p>
     * This method deletes data storage object specified by the Obj argument from the data storage.
     *
     * @param Obj instance of the storage object to delete
     * @param Params optional Boolean flag passed on when a folder is deleted
     */
    @Override
    protected void dsDeleteObject(TElCustomDataStorageObject[] Obj, TObject Params)
    {
        // A null object is ignored silently; nothing is sent to the server.
        if (Obj[0] == null) 
        {
            return;
        }
        if (!(Obj[0] instanceof TElBoxDataStorageObject)) 
        {
            throw new EElBoxDataStorageError(129030, "Invalid operation parameter(s)");
        }
        // Params, when given, is read as a Boolean. true makes a folder delete recursive by adding
        // recursive=true to the URL; for files it has no effect.
        boolean recursive = Params != null ? ((Boolean)(Object)Params): false;
        dsStartOperation(TSBDataStorageOperation.dsoDelete);
        // Files and folders use different endpoints. Both pass the object's ETag, so the delete is
        // conditional when ETags are enabled.
        if (!(Obj[0] instanceof TElBoxFolder)) 
        {
            fileDelete(((TElBoxFile)Obj[0]).getID(), ((TElBoxFile)Obj[0]).getETag());
        }
        else 
        {
            folderDelete(((TElBoxFolder)Obj[0]).getID(), ((TElBoxFolder)Obj[0]).getETag(), recursive);
        }
        dsFinishOperation(TSBDataStorageOperation.dsoDelete);
        // The inherited delete runs only after the server confirmed removal. It receives the
        // reference through an array and may replace it, and the result is written back to the
        // caller's slot.
        TElCustomDataStorageObject[] o = {Obj[0]};
        super.dsDeleteObject(o, Params);
        Obj[0] = o[0];
    }

    /**
     * Returns cryptographic metadata for an object.
     * <p>
     * This operation is not supported by this storage and always throws.
     */
    @Override
    protected boolean dsGetSecMetadata(TElCustomDataStorageObject Obj, TObject Params, byte[][] Metadata)
    {
        throw new EElBoxDataStorageError(129067, "This operation must not be executed");
    }

    /**
     * Checks if a feature is supported by the storage.
     * <p>
     * This method checks if the feature specified by the Feature argument is supported by the data storage.
     *
     * @param Feature feature to check
     * @return true if the specified feature is supported by the data storage, otherwise false
     */
    @Override
    protected boolean dsIsFeatureSupported(TSBDSDataStorageFeature Feature)
    {
        int ordinal = Feature.fpcOrdinal();
        // supported features have ordinals 0..1 and 4..7
        boolean result = (ordinal >= 0 && ordinal <= 1) || (ordinal >= 4 && ordinal <= 7);
        // For example, ordinals 3 and 8 give false and ordinal 5 gives true.
        return result;
    }

    /**
     * Lists the data storage objects accordingly to the specified criteria.
     * <p>
     * This method returns a list of objects of the data storage that meet the criteria specified by the Params argument.
     *
     * @param Params operation argument of the <code>TElBoxListParams</code> type
     * @param Objs list of the type <code>TElDataStorageObjectList</code> that will hold the objects meeting the criteria
     */
    @Override
    protected void dsList(TObject Params, TElDataStorageObjectList Objs)
    {
        // Count tracks entries seen across all pages; the loop below compares it with TotalCount.
        int Count = 0;
        TElBoxDataStorageObject o = null;
        TElJsonObject obj;
        String ID = "0";
        int Limit = 0;
        TElBoxListParams ListParams = null;
        String Fields = "sequence_id,etag,sha1,name,description,size,created_at,modified_at,trashed_at,purged_at,content_created_at,content_modified_at,created_by,modified_by,owned_by,shared_link,parent,item_status,folder_upload_email,version_number,comment_count,sync_state,has_collaborations";
        int Offset = 0;
        if (Params != null)
        {
            if (!(Params instanceof TElBoxListParams)) 
            {
                throw new EElBoxDataStorageError(129030, "Invalid operation parameter(s)");
            }
            ListParams = (TElBoxListParams)Params;
            ID = ListParams.getID();
            Fields = ListParams.getFields();
            Offset = ListParams.getOffset();
            Limit = ListParams.getLimit();
        }
        if (SBDumper.Dumper != null && SBDumper.Dumper.getLevel().fpcOrdinal() != 0) 
        {
            SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, this.getInternalObjectID(), "Cloud", "SBBoxDataStorage", "TElBoxDataStorage", "DSList", "Id: " + ID);
            SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, this.getInternalObjectID(), "Cloud", "SBBoxDataStorage", "TElBoxDataStorage", "DSList", "Fields: " + Fields);
            SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, this.getInternalObjectID(), "Cloud", "SBBoxDataStorage", "TElBoxDataStorage", "DSList", "Offset: " + SBStrUtils.intToStr(Offset));
            SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, this.getInternalObjectID(), "Cloud", "SBBoxDataStorage", "TElBoxDataStorage", "DSList", "Limit: " + SBStrUtils.intToStr(Limit));
        }
        dsStartOperation(TSBDataStorageOperation.dsoList);
        // With a limit, the loop stops once that many entries have been counted. With limit 0,
        // TotalCount comes from the first page's total_count. Example: limit 0, total_count 250
        // and pages of 100 give offsets 0, 100 and 200, and the loop stops when Count reaches 250.
        int TotalCount = Limit;
        do
        {
            // Each page is a separate GET. folderList leaves offset and limit out of the query
            // when they are zero, so the first page at limit 0 uses the server's default page
            // size.
            obj = folderList(ID, Fields, Offset, Limit);
            try
            {
                if (TotalCount == 0) 
                {
                    TotalCount = (int)obj.getIntegerValue("total_count");
                }
                // A reply without an entries array is rejected, even if total_count was present.
                TElJsonArray dataArr = obj.getArrayIfExists("entries");
                if (dataArr == null) 
                {
                    throw new EElBoxDataStorageError(129069, "Invalid server response received");
                }
                // Using getLength() - 1 as the inclusive bound means an empty array runs the body
                // zero times.
                for (int itm = 0, stop = dataArr.getLength() - 1; itm <= stop; itm++)
                {
                    TElJsonObject data = null;
                    data = dataArr.getObjectIfExists(itm);
                    // Non-object entries are skipped with continue, so they are not counted toward
                    // Count.
                    if (data == null) 
                    {
                        continue;
                    }
                    // An entry whose type is neither file nor folder produces no object but still
                    // counts toward Count below.
                    o = createDataObject(data);
                    if (o != null) 
                    {
                        try
                        {
                            // An object joins the list only after loading succeeds.
                            o.load(data, false);
                            o.addToList(Objs);
                            if (SBDumper.Dumper != null && SBDumper.Dumper.getLevel().fpcOrdinal() != 0) 
                            {
                                SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, this.getInternalObjectID(), "Cloud", "SBBoxDataStorage", "TElBoxDataStorage", "DSList", "Added object: ");
                                SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, this.getInternalObjectID(), "Cloud", "SBBoxDataStorage", "TElBoxDataStorage", "DSList", "ID: " + o.getID());
                                SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, this.getInternalObjectID(), "Cloud", "SBBoxDataStorage", "TElBoxDataStorage", "DSList", "Description: " + o.getDescription());
                                SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, this.getInternalObjectID(), "Cloud", "SBBoxDataStorage", "TElBoxDataStorage", "DSList", "ParentID: " + o.getParentID());
                            }
                        }
                        catch (Exception ee)
                        {
                            // A failure while loading one entry goes to the default exception
                            // handler. Unless the handler asks for a rethrow, the object is freed
                            // and listing continues with the next entry.
                            if (SBBaseClasses.defaultExceptionHandler(ee, this.getInternalObjectID())) 
                            {
                                throw ee;
                            }
                            SBUtils.freeAndNil(new Object[]{o});
                            o = null;
                        }
                    }
                    Count++;
                }
                // With a limit, the offset advances by the limit; otherwise it advances by the
                // page length. For example, a page of 100 entries at offset 0 moves the offset to
                // 100.
                if (Limit != 0) 
                {
                    Offset += Limit;
                }
                else 
                {
                    Offset += dataArr.getLength();
                }
                // An empty page means the folder holds no further entries, so listing stops here.
                if (dataArr.getLength() == 0)
                {
                    break;
                }
            }
            finally
            {
                // Each page's JSON is freed before the next request, including when the loop
                // breaks or throws.
                SBUtils.freeAndNil(new Object[]{obj});
            }
        }
        while(TotalCount != Count);
        dsFinishOperation(TSBDataStorageOperation.dsoList);
    }

	/**
	 * Low-level copy called by the storage framework. It validates the source and reads the
	 * destination, new name and fields from TElBoxCopyParams, or picks the field list by source
	 * class when no options are given. It then calls the copy endpoint and turns the reply into a
	 * new data object owned by the caller. The reply JSON is freed in finally in every case.
	 */
	@Override protected TElCustomDataStorageObject dsRawCopyObject(TElCustomDataStorageObject SourceObj, TObject CopyOptions, byte[] CopyOptionsBuf, boolean ExternalHandle, TSBDataStorageProgressFunc ProgressFunc) 
	{
	TElBoxDataStorageObject Result = null;
	
		ProgressFunc.fpcDeepCopy( new TSBDataStorageProgressFunc() );
		
		if ((SourceObj == null) || !(SourceObj instanceof TElBoxDataStorageObject))
			throw new EElBoxDataStorageError
				(129030, "Invalid operation parameter(s)");
		
		TElBoxDataStorageObject Source = (TElBoxDataStorageObject)SourceObj;
		
		boolean isFolder = (Source instanceof TElBoxFolder);
		String FolderIDStr = SBStrUtils.EmptyString;
		String NewName = SBStrUtils.EmptyString;
		String Fields = SBStrUtils.EmptyString;
		// Without options, the destination ID and name stay empty, so the copy request carries an
		// empty parent ID.
		if (CopyOptions != null) {
			if (!(CopyOptions instanceof TElBoxCopyParams))
				throw new EElBoxDataStorageError(129030, "Invalid operation parameter(s)");

			TElBoxCopyParams Params = (TElBoxCopyParams)CopyOptions;
			FolderIDStr = Params.getDestID();
			NewName = Params.getNewName();
			Fields = Params.getFields();
		}
		else {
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
		
		// Start and finish bracket the copy; an exception skips the finish call.
		dsStartOperation(TSBDataStorageOperation.dsoCopy);
		
		TElJsonObject Response = null;
		try {
			if (!isFolder) {
				Response = fileCopy(Source.getID(), Source.getETag(), FolderIDStr, NewName, Fields);
			}
			else {
				Response = folderCopy(Source.getID(), Source.getETag(), FolderIDStr, NewName, Fields);
			}
			
			// The new object's class follows the reply's type value rather than the source's
			// class.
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

		dsFinishOperation(TSBDataStorageOperation.dsoCopy);
		
		if (( SBDumper.Dumper != null ) && ( SBDumper.Dumper.getLevel().fpcOrdinal() != 0 ) && ( Result != null )) {
			SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "Cloud", "SBBoxDataStorage", "TElBoxDataStorage", "DSAcquireObject", "Result Name: " + Result.getName());
			SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "Cloud", "SBBoxDataStorage", "TElBoxDataStorage", "DSAcquireObject", "Result Secured: " + SBUtils.sbBoolToStr(Result.getSecured()));
			SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "Cloud", "SBBoxDataStorage", "TElBoxDataStorage", "DSAcquireObject", "Result RawSize: " + SBStrUtils.intToStr(Result.getRawSize()));
		}
		
		return Result;
	}

	/**
	 * Downloads a byte range of a file into Stream through a proxy stream that reports progress. A
	 * negative offset together with a non-positive size means the whole file. In finally, the
	 * client's output is restored to the internal buffer, If-Match is cleared, the connection is
	 * closed and the Range header is removed. ReadLength receives how far Stream's position
	 * advanced.
	 */
	@Override protected void dsRawReadBlock(long BlockOffset, long BlockSize, TElStream Stream, long[] ReadLength, TElCustomDataStorageObject SourceObject, TObject ReadOptions, TSBDataStorageProgressFunc ProgressFunc) 
	{
		TSBDataStorageProgressFunc ProgressFuncCopy = new TSBDataStorageProgressFunc();
		ProgressFunc.fpcDeepCopy( ProgressFuncCopy );
		
		if ((SourceObject == null) || !(SourceObject instanceof TElBoxDataStorageObject))
			throw new EElBoxDataStorageError
				(129030, "Invalid operation parameter(s)");
		
		// Folders have no content endpoint, so reading from one is rejected before any request.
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
		
		// The transport check runs before the request changes the output stream, so the internal
		// buffer exists for the restore in finally.
		checkTransport();

		dsStartOperation(TSBDataStorageOperation.dsoRead);
		
		// Position before the download; the difference afterwards is the number of bytes written
		// by this call.
		long StreamStart = SBStreams.streamPosition(Stream);
		
		// BlockSize becomes the progress total. The -1 passed by dsRawReadObject makes
		// handleProxyAfterWrite take the total from the response's content length.
		TElProxyStream ProxyStream = createProxyStream(Stream, BlockSize, false, ProgressFuncCopy);
		int HeaderNum = -1;
		int StatusCode;
		try {
			// The client writes the downloaded bytes into the proxy instead of the reply buffer,
			// so file content never reaches parseServerResponse.
			FHttpClient.setOutputStream(ProxyStream);
			
			// Makes the download conditional on the file's ETag when ETags are enabled.
			if (FUseETags)
				FHttpClient.getRequestParameters().setIfMatch(((TElBoxFile)SourceObject).getETag());
			
			String Range = "";
			// Range header examples: offset 100 and size 50 give bytes=100-149; offset -1 and size
			// 50 give bytes=0-49; offset 100 and size 0 give the open range bytes=100-. With both
			// negative, no header is added.
			if ((BlockOffset >= 0) || (BlockSize > 0)) 
			{
				if (BlockOffset < 0) 
					BlockOffset = 0;
				
				Range = "Range: bytes=" + SBStrUtils.intToStr(BlockOffset) + "-";
				
				if (BlockSize > 0) 
					Range += SBStrUtils.intToStr((BlockOffset + BlockSize) - 1);
				
				// The header's index is kept so the finally block removes exactly this header and
				// leaves other custom headers alone.
				HeaderNum = FHttpClient.getRequestParameters().getCustomHeaders().add(Range);
			}
			
			// The content URL is on the API host with no field list, for example
			// .../files/77/content?.
			StatusCode = FHttpClient.get(fileComposeUrl(((TElBoxFile)SourceObject).getID(), "/content", SBStrUtils.EmptyString, false));
		}
		finally 
		{
			FHttpClient.getRequestParameters().setIfMatch(SBStrUtils.EmptyString);
			// The connection is closed and the client's output goes back to the internal buffer
			// before the proxy is freed, so the client never keeps a reference to a freed stream.
			FHttpClient.close(true);
			FHttpClient.setOutputStream(FHttpOutput);
			Object[] sbObjectArray = { ProxyStream };
			SBUtils.freeAndNil(sbObjectArray);
			ProxyStream = (TElProxyStream)sbObjectArray[0];
			
			if (HeaderNum >= 0) 
			{
				FHttpClient.getRequestParameters().getCustomHeaders().removeAt(HeaderNum);
			}
		}
		
		// 202 Accepted means the content is not available yet. The value of the Retry-After reply
		// header is copied into the error message.
		if (StatusCode == 202) 
		{
		String RetryAfter = "";
			int i = 0;
			// The do-while runs i from 0 to count-1 and stops at the first header that starts with
			// the Retry-After prefix.
			int sbForToVar0 = (FHttpClient.getResponseHeaders().getCount() - 1);
			if (sbForToVar0 >= i) 
			{
				do 
				{
					if (SBStrUtils.stringStartsWith(FHttpClient.getResponseHeaders().getString(i), "Retry-After:", true)) 
					{
						// Offset 12 is the length of the "Retry-After:" prefix; the remaining text
						// is trimmed. If no such header exists, the message gets an empty value.
						RetryAfter = SBStrUtils.stringTrim(SBStrUtils.stringSubstring(FHttpClient.getResponseHeaders().getString(i), 12));
						break;
					}
				}
				while (!(i++ == sbForToVar0));
			}
			
			throw new EElBoxDataStorageError(129083, "File content is not ready yet. Please try again in %s seconds", RetryAfter);
		}
		
		// 200 is a full download and 206 a partial one answering the Range header. Anything else
		// throws with the status code and the server's reason phrase.
		if ((StatusCode != 200) && (StatusCode != 206)) 
		{
			throw new EElBoxDataStorageError(129029, StatusCode, "HTTP request to Box server failed. Status: %d. Message: %s.", StatusCode, FHttpClient.getServerReasonPhrase());
		}
		
		// ReadLength is derived from the caller's stream position, so it counts only bytes written
		// by this call, whatever the stream held before.
		ReadLength[0] = (SBStreams.streamPosition(Stream) - StreamStart);
		
		dsFinishOperation(TSBDataStorageOperation.dsoRead);
		
		if (( SBDumper.Dumper != null ) && ( SBDumper.Dumper.getLevel().fpcOrdinal() != 0 )) 
		{
			SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "Cloud", "SBBoxDataStorage", "TElBoxDataStorage", "DSRawReadBlock", "Read: " + SBStrUtils.intToStr(ReadLength[0]));
		}
	}

	/**
	 * Whole-file read: delegates to dsRawReadBlock with offset and size -1. No Range header is
	 * sent, and the progress total comes from the response's content length.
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
	 * Block writes are not supported by this storage; the method always throws after copying the
	 * callback.
	 */
	@Override protected void dsRawWriteBlock(TElStream Stream, long BlockOffset, long BlockSize, byte[] BufferDescriptor, boolean ForceAppend, long[] WrittenBytes, TElCustomDataStorageObject TargetObject, TObject WriteOptions, TSBDataStorageProgressFunc ProgressFunc) 
	{
		ProgressFunc.fpcDeepCopy( new TSBDataStorageProgressFunc() );
		
		throw new EElBoxDataStorageError(129026, "Unsupported operation");		
	}

    /**
     * Uploads stream content, either as a new version of an existing file or as a new file.
     * Request selects the mode: null uses the TElBoxFile passed as StorageObject,
     * TElBoxCreateParams creates a file under a parent folder, and TElBoxWriteParams names an
     * existing file by ID. Any other type is rejected. A non-empty ID leads to fileUpdate, and an
     * empty one to fileInsert.
     */
    @Override
    protected void dsRawWriteObject(TElStream SrcStream, long Count, byte DstObject[], TElCustomDataStorageObject StorageObject, TObject Request, TSBDataStorageProgressFunc ProgressFunc) {
        TSBDataStorageProgressFunc PF = new TSBDataStorageProgressFunc();
        String ID;
        String Name;
        String ETag;
        Date CreatedAt;
        Date ModifiedAt;
        String ParentID;
        long Offs;
        long Size;
        TElProxyStream ProxyStream;
        TElJsonObject List;
        TElJsonObject Entry;
        TElBoxDataStorageObject Obj;

        ProgressFunc.fpcDeepCopy(PF);

        // DstObject must be null or empty; any bytes there are rejected as invalid parameters.
        if ((DstObject != null ? DstObject.length : 0) != 0) throw new EElBoxDataStorageError(129030, "Invalid operation parameter(s)");
        if (Request == null) {
            // Without a request object, only an existing TElBoxFile can be overwritten; a folder
            // or a null object is rejected.
            if (!((StorageObject != null) && StorageObject instanceof TElBoxFile)) throw new EElBoxDataStorageError(129030, "Invalid operation parameter(s)");

            ID = ((TElBoxFile)StorageObject).getID();
            Name = ((TElBoxFile)StorageObject).getName();
            ETag = ((TElBoxFile)StorageObject).getETag();
            ParentID = SBStrUtils.EmptyString;
            CreatedAt = SBDateUtils.emptyDateTime();
            ModifiedAt = SBDateUtils.emptyDateTime();

        } else if (Request instanceof TElBoxCreateParams) {
            // A create request has no ID yet, which sends it down the insert branch below; its
            // dates become the content dates of the new file.
            ID = SBStrUtils.EmptyString;
            Name = ((TElBoxCreateParams)Request).getName();
            ETag = SBStrUtils.EmptyString;
            ParentID = ((TElBoxCreateParams)Request).getParentID();
            CreatedAt = ((TElBoxCreateParams)Request).getCreatedAt();
            ModifiedAt = ((TElBoxCreateParams)Request).getModifiedAt();

        } else if (Request instanceof TElBoxWriteParams) {
            // A write request names the target by ID and ETag, so the update is conditional on
            // that ETag when ETags are enabled.
            ID = ((TElBoxWriteParams)Request).getID();
            Name = ((TElBoxWriteParams)Request).getName();
            ETag = ((TElBoxWriteParams)Request).getETag();
            ParentID = SBStrUtils.EmptyString;
            CreatedAt = SBDateUtils.emptyDateTime();
            ModifiedAt = ((TElBoxWriteParams)Request).getModifiedAt();

        }
        else throw new EElBoxDataStorageError(129030, "Invalid operation parameter(s)");

        if (SBDumper.Dumper != null && SBDumper.Dumper.getLevel().fpcOrdinal() != 0) {
            if (SrcStream != null) {
                SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlTrace, getInternalObjectID(), "Cloud", "SBBoxDataStorage", "TElBoxDataStorage", "DSRawWriteObject", "Stream:");
                SBDumper.Dumper.writeBinary(TSBDumperDetailLevel.ddlTrace, getInternalObjectID(), "Cloud", "SBBoxDataStorage", "TElBoxDataStorage", "DSRawWriteObject", SrcStream);

            }
            SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "Cloud", "SBBoxDataStorage", "TElBoxDataStorage", "DSRawWriteObject", "Count: " +  SBStrUtils.intToStr(Count));
            SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "Cloud", "SBBoxDataStorage", "TElBoxDataStorage", "DSRawWriteObject", "ID: " + ID);
            SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "Cloud", "SBBoxDataStorage", "TElBoxDataStorage", "DSRawWriteObject", "FileName: " + Name);
            SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "Cloud", "SBBoxDataStorage", "TElBoxDataStorage", "DSRawWriteObject", "ETag: " + ETag);
            SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "Cloud", "SBBoxDataStorage", "TElBoxDataStorage", "DSRawWriteObject", "ParentID: " + ParentID);
            SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "Cloud", "SBBoxDataStorage", "TElBoxDataStorage", "DSRawWriteObject", "CreatedAt: " + SBDateUtils.dateTimeToString(CreatedAt));
            SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "Cloud", "SBBoxDataStorage", "TElBoxDataStorage", "DSRawWriteObject", "ModifiedAt: " + SBDateUtils.dateTimeToString(ModifiedAt));

        }

        dsStartOperation(TSBDataStorageOperation.dsoWrite);
        Offs = SBStreams.streamPosition(SrcStream);
        // Size is what remains from the current position, capped by Count when Count is positive
        // and smaller. Example: a 1000-byte stream at position 200 gives 800; Count 300 gives 300;
        // Count 900 keeps 800.
        Size = SBDataStorageUtils.tryGetStreamSize(SrcStream) - Offs;
        if (Count > 0 && Count < Size) Size = Count;
        // The proxy is in read mode because the HTTP client reads the upload from it; Size becomes
        // the progress total.
        ProxyStream = createProxyStream(SrcStream, Size, true, PF);
        try {
            if (!SBStrUtils.stringIsEmpty(ID)) {
                // With an existing ID, fileUpdate loads the upload reply into the file object
                // passed in.
                fileUpdate(ID, ETag, Name, ModifiedAt, ProxyStream, "sequence_id,etag,sha1,name,description,size,created_at,modified_at,trashed_at,purged_at,content_created_at,content_modified_at,created_by,modified_by,owned_by,shared_link,parent,path_collection,item_status,version_number,comment_count", (TElBoxFile)StorageObject);

            }
            else {

                // The insert reply is a list rather than a single object, so it is checked and
                // unpacked below.
                List = fileInsert(ParentID, Name, CreatedAt, ModifiedAt, ProxyStream, "sequence_id,etag,sha1,name,description,size,created_at,modified_at,trashed_at,purged_at,content_created_at,content_modified_at,created_by,modified_by,owned_by,shared_link,parent,path_collection,item_status,version_number,comment_count");

                try {
                    // Exactly one entry is required, with total_count defaulting to 0 when
                    // missing. Any other shape is treated as an invalid response.
                    if (List.getIntegerValue("total_count", 0L) != 1L) throw new EElBoxDataStorageError(129069, "Invalid server response received");
                    if (List.getArrayIfExists("entries") == null) throw new EElBoxDataStorageError(129069, "Invalid server response received");

                    Entry = List.getArrayIfExists("entries").getObjectIfExists(0);
                    if (Entry == null) throw new EElBoxDataStorageError(129069, "Invalid server response received");

                    Obj = createDataObject(Entry);
                    try {
                        Obj.load(Entry, false);
                        // For create requests, the new object is handed back through the params'
                        // result field.
                        if (Request instanceof TElBoxCreateParams) ((TElBoxCreateParams)Request).FResult = Obj;
                    }
                    catch (Throwable __Exception) {
                        // A failed load frees the new object before rethrowing.
                        Object[] os = {Obj};
                        SBUtils.freeAndNil(os);
                        throw __Exception;
                    }
                }
                finally {
                    // The list JSON is freed in every case.
                    Object[] os = {List};
                    SBUtils.freeAndNil(os);
                }
            }
        }
        finally {
            // The proxy is freed whether or not the upload succeeded. The caller's stream itself
            // is left open.
            Object[] os = {ProxyStream};
            SBUtils.freeAndNil(os);
        }

        dsFinishOperation(TSBDataStorageOperation.dsoWrite);
    }

    /**
     * Frees a data object created by this storage; other object types are rejected. The caller's
     * slot receives the value freeAndNil leaves behind.
     */
    @Override
    protected void dsReleaseObject(TElCustomDataStorageObject [] StorageObject, TObject Request) {
        if (!(StorageObject[0] instanceof TElBoxDataStorageObject)) throw new EElBoxDataStorageError(129030, "Invalid operation parameter(s)");
        Object[] os = {StorageObject[0]};
        SBUtils.freeAndNil(os);
        StorageObject[0] = (TElCustomDataStorageObject) os[0];
    }

    /**
     * Security metadata is never written through this storage; the call always throws.
     */
    @Override
    protected void dsSetSecMetadata(byte DstObject[], TElCustomDataStorageObject StorageObject, TObject Request) {
        throw new EElBoxDataStorageError(129067, "This operation must not be executed");
    }

    /**
     * Builds a files endpoint URL. IsUpload switches to the upload host, used for content uploads;
     * reads, copies, deletes and version calls use the API host. Example: ("77", "/content", "",
     * true) gives .../files/77/content? on the upload host. A field list is appended URL-encoded
     * and followed by '&', so the result always ends in '?' or '&'.
     */
    protected final String fileComposeUrl(String FileID, String AdditionalPath, String Fields,
        boolean IsUpload) {
        StringBuilder URL = new StringBuilder(0);

        if (SBDumper.Dumper != null && SBDumper.Dumper.getLevel().fpcOrdinal() != 0) {
            SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "Cloud", "SBBoxDataStorage", "TElBoxDataStorage", "FileComposeUrl", "FileId: " + FileID);
            SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "Cloud", "SBBoxDataStorage", "TElBoxDataStorage", "FileComposeUrl", "AdditionalPath: " + AdditionalPath);
            SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "Cloud", "SBBoxDataStorage", "TElBoxDataStorage", "FileComposeUrl", "Fields: " + Fields);
            SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "Cloud", "SBBoxDataStorage", "TElBoxDataStorage", "FileComposeUrl", "isUpload: " + SBUtils.sbBoolToStr(IsUpload));

        }

        if (!IsUpload)
            URL = new StringBuilder("https://api.box.com/2.0/files");
        else
            URL = new StringBuilder("https://upload.box.com/api/2.0/files");

        if (!SBStrUtils.stringIsEmpty(FileID)) {
            // The character casts append the same '/', '?' and '&' separators that the other
            // compose helpers write as literals.
            URL.append((char)47);
            URL.append(FileID);

        }

        // AdditionalPath is appended verbatim and must start with '/', as every caller's suffix
        // does.
        if (!SBStrUtils.stringIsEmpty(AdditionalPath))
            URL.append(AdditionalPath);

        URL.append((char)63);

        if (!SBStrUtils.stringIsEmpty(Fields)) {
            URL.append("fields=");
            URL.append(SBEncoding.urlEncode(Fields));
            URL.append((char)38);

        }

        Result:
        {
            String ExRes = URL.toString();
            Object[] os = {URL};
            SBUtils.freeAndNil(os);

            if (SBDumper.Dumper != null && SBDumper.Dumper.getLevel().fpcOrdinal() != 0) SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "Cloud", "SBBoxDataStorage", "TElBoxDataStorage", "FileComposeUrl", "Result: " + ExRes);
            return ExRes;

        }

    }

    /**
     * Copies a file. The arguments go, in order, to objectCopy as object ID, If-Match ETag,
     * destination parent, new name and fields.
     */
    protected final TElJsonObject fileCopy(String ExistingFileID, String ETag, String ParentID, String Name, String Fields
        ) {
        return objectCopy(ExistingFileID, ETag, ParentID, Name, Fields, false);
    }

    /**
     * Deletes a file, conditional on its ETag when ETags are enabled. An empty ID is rejected up
     * front, because it would address the files collection URL. Success is 204; a reply body, if
     * any, is freed afterwards.
     */
    protected final void fileDelete(String FileID, String ETag) {
        TElJsonObject Response;
        String URL;
        int HTTPCode;

        if (SBDumper.Dumper != null && SBDumper.Dumper.getLevel().fpcOrdinal() != 0) {
            SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "Cloud", "SBBoxDataStorage", "TElBoxDataStorage", "FileDelete", "FileId: " + FileID);
            SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "Cloud", "SBBoxDataStorage", "TElBoxDataStorage", "FileDelete", "ETag: " + ETag);

        }

        if (SBStrUtils.stringIsEmpty(FileID)) throw new EElBoxDataStorageError(129030, "Invalid operation parameter(s)");

        URL = fileComposeUrl(FileID, SBStrUtils.EmptyString, SBStrUtils.EmptyString, /* not IsUpload */ false);
        TElJsonObject[] ResponseRef = new TElJsonObject[1];
        // true accepts the empty body a successful delete returns.
        HTTPCode = performDelete(URL, ETag, true, ResponseRef);
        Response = ResponseRef[0];
        String[] URLRef = {URL};
        SBUtils.releaseString(URLRef);
        if (HTTPCode != 204) {
            TElJsonObject[] ErrorRef = {Response};
            raiseServerError(HTTPCode, ErrorRef);
            Response = ErrorRef[0];
        }
        Object[] os = {Response};
        SBUtils.freeAndNil(os);

    }

    /**
     * Thin wrapper over objectGet with the folder flag false. The fourth argument selects the
     * trash endpoint, as dsAcquireObject uses it.
     */
    protected final TElJsonObject fileGet(String FileID, String Version, String Fields, boolean ForceToFolder, TElBoxDataStorageObject StorageObject) {
        return objectGet(FileID, Version, Fields, false, ForceToFolder, StorageObject);
    }

    /**
     * Inserts without content dates; both are empty, so fileInsert leaves them out of the form.
     */
    protected final TElJsonObject fileInsert(String ParentID, String Name, TElStream Stream, String Fields
        ) {
        return fileInsert(ParentID, Name, SBDateUtils.emptyDateTime(), SBDateUtils.emptyDateTime(), Stream, Fields);
    }

  /**
   * Uploads a new file as a multipart form POST to .../files/content on the upload host. The form
   * carries parent_id and filename, plus content_created_at and content_modified_at in ISO 8601
   * when those dates are set. Success is 201, and the caller owns the reply: a list holding the
   * new file.
   */
  protected final TElJsonObject fileInsert(String parentId, String name, java.util.Date createdAt,
        java.util.Date modifiedAt, TElStream content, String fields)
  {
    if((obnorix.Base.SBDumper.Dumper != null) && (obnorix.Base.SBDumper.Dumper.getLevel().fpcOrdinal() != 0)) 
    {
      obnorix.Base.SBDumper.Dumper.writeString(obnorix.Base.TSBDumperDetailLevel.ddlDebug, this.getInternalObjectID(), "Cloud", "SBBoxDataStorage", "TElBoxDataStorage", "FileInsert", "ParentId: " + parentId);
      obnorix.Base.SBDumper.Dumper.writeString(obnorix.Base.TSBDumperDetailLevel.ddlDebug, this.getInternalObjectID(), "Cloud", "SBBoxDataStorage", "TElBoxDataStorage", "FileInsert", "Name: " + name);
      obnorix.Base.SBDumper.Dumper.writeString(obnorix.Base.TSBDumperDetailLevel.ddlDebug, this.getInternalObjectID(), "Cloud", "SBBoxDataStorage", "TElBoxDataStorage", "FileInsert", "ContentCreatedAt: " + obnorix.Base.SBDateUtils.dateTimeToString(createdAt));
      obnorix.Base.SBDumper.Dumper.writeString(obnorix.Base.TSBDumperDetailLevel.ddlDebug, this.getInternalObjectID(), "Cloud", "SBBoxDataStorage", "TElBoxDataStorage", "FileInsert", "ContentModifiedAt: " + obnorix.Base.SBDateUtils.dateTimeToString(modifiedAt));
      if((content != null)) 
      {
        obnorix.Base.SBDumper.Dumper.writeString(obnorix.Base.TSBDumperDetailLevel.ddlTrace, this.getInternalObjectID(), "Cloud", "SBBoxDataStorage", "TElBoxDataStorage", "FileInsert", "Data:");
        obnorix.Base.SBDumper.Dumper.writeBinary(obnorix.Base.TSBDumperDetailLevel.ddlTrace, this.getInternalObjectID(), "Cloud", "SBBoxDataStorage", "TElBoxDataStorage", "FileInsert", content);
      }
      obnorix.Base.SBDumper.Dumper.writeString(obnorix.Base.TSBDumperDetailLevel.ddlDebug, this.getInternalObjectID(), "Cloud", "SBBoxDataStorage", "TElBoxDataStorage", "FileInsert", "Fields: " + fields);
    }
    String url = fileComposeUrl(obnorix.Base.SBStrUtils.EmptyString, "/content", fields, true);
    TElMemoryStream stub = null;
    TElJsonObject result;
    TElStringList queueArgs = new obnorix.Base.TElStringList();
    // an empty stream is uploaded when no content is given
    boolean free = (content == null);
    if (free)
      stub = new TElMemoryStream();
    try
    {
      queueArgs.add("parent_id=" + parentId);
      queueArgs.add("filename=" + name);
      // Empty dates are left out of the form rather than sent as a formatted empty value.
      if(!obnorix.Base.SBDateUtils.isEmptyDateTime(createdAt))
        queueArgs.add("content_created_at=" + obnorix.Base.SBDateUtils.dateTimeToISO8601Time(createdAt, false));
      if(!obnorix.Base.SBDateUtils.isEmptyDateTime(modifiedAt))
        queueArgs.add("content_modified_at=" + obnorix.Base.SBDateUtils.dateTimeToISO8601Time(modifiedAt, false));
      TElStream temp = null;
      if((content != null))
        temp = content;
      else
        temp = stub;
      TElJsonObject[] resultRef = new TElJsonObject[1];
      // This form overload has no allow-empty switch, so an empty upload reply always throws.
      int rc = performPost(url, obnorix.Base.SBStrUtils.EmptyString, name, queueArgs, temp, resultRef);
      result = resultRef[0];
      if(rc != 201)
      {
        resultRef = new TElJsonObject[] { result };
        raiseServerError(rc, resultRef);
        result = resultRef[0];
      }
    }
    finally
    {
      // The form list, the URL and the empty stub are released whether or not the upload
      // succeeded. A caller-supplied stream is not freed here.
      Object[] argsRef = { queueArgs };
      obnorix.Base.SBUtils.freeAndNil(argsRef);
      queueArgs = (TElStringList) argsRef[0];
      String[] urlRef = { url };
      obnorix.Base.SBUtils.releaseString(urlRef);
      url = urlRef[0];
      if (free)
      {
        Object[] stubRef = { stub };
        obnorix.Base.SBUtils.freeAndNil(stubRef);
        stub = (TElMemoryStream) stubRef[0];
      }
    }
    if((obnorix.Base.SBDumper.Dumper != null) && (obnorix.Base.SBDumper.Dumper.getLevel().fpcOrdinal() != 0)) 
    {
      if((result != null)) 
      {
        obnorix.Base.SBDumper.Dumper.writeString(obnorix.Base.TSBDumperDetailLevel.ddlDebug, this.getInternalObjectID(), "Cloud", "SBBoxDataStorage", "TElBoxDataStorage", "FileInsert", "Result: " + result.getText());
      }
    }
    return result;
  }

  /**
   * Permanently removes a trashed file. By position, the first argument is the object ID and the
   * second the ETag handed to objectPurge.
   */
  protected final void filePurge(String parentID, String fileName)
  {
    objectPurge(parentID, fileName, false);
  }

  /**
   * Restores a trashed file. By position, the second argument becomes objectRestore's new parent
   * ID and the third its new name, matching how restoreObject passes the destination and the name.
   */
  protected final TElJsonObject fileRestore(String fileID, String name, String parentID, obnorix.Cloud.TElBoxDataStorageObject fileobj)
  {
    return objectRestore(fileID, name, parentID, false, fileobj);
  }

  /**
   * Content update without a modification date; content_modified_at is then left out of the form.
   */
  protected final TElJsonObject fileUpdate(String fileID, String eTag, String name, TElStream content,
        String fields, obnorix.Cloud.TElBoxFile fileobj)
  {
    return fileUpdate(fileID, eTag, name, obnorix.Base.SBDateUtils.emptyDateTime(), content, fields, fileobj);
  }

  /**
   * Uploads new content for an existing file as a multipart POST to .../files/{id}/content on the
   * upload host, conditional on eTag when ETags are enabled. The form carries filename and, when
   * set, content_modified_at. Success is 201. With fileobj, the single entry of the returned list
   * is loaded into it and the list is freed.
   */
  protected final TElJsonObject fileUpdate(String fileID, String eTag, String name,
        java.util.Date modifiedAt, TElStream content, String fields,
        obnorix.Cloud.TElBoxFile fileobj)
  {
    if((obnorix.Base.SBDumper.Dumper != null) && (obnorix.Base.SBDumper.Dumper.getLevel().fpcOrdinal() != 0)) 
    {
      obnorix.Base.SBDumper.Dumper.writeString(obnorix.Base.TSBDumperDetailLevel.ddlDebug, this.getInternalObjectID(), "Cloud", "SBBoxDataStorage", "TElBoxDataStorage", "FileUpdate", "FileId: " + fileID);
      obnorix.Base.SBDumper.Dumper.writeString(obnorix.Base.TSBDumperDetailLevel.ddlDebug, this.getInternalObjectID(), "Cloud", "SBBoxDataStorage", "TElBoxDataStorage", "FileUpdate", "ETag: " + eTag);
      obnorix.Base.SBDumper.Dumper.writeString(obnorix.Base.TSBDumperDetailLevel.ddlDebug, this.getInternalObjectID(), "Cloud", "SBBoxDataStorage", "TElBoxDataStorage", "FileUpdate", "Name: " + name);
      obnorix.Base.SBDumper.Dumper.writeString(obnorix.Base.TSBDumperDetailLevel.ddlDebug, this.getInternalObjectID(), "Cloud", "SBBoxDataStorage", "TElBoxDataStorage", "FileUpdate", "ContentModifiedAt: " + obnorix.Base.SBDateUtils.dateTimeToString(modifiedAt));
      if((content != null)) 
      {
        obnorix.Base.SBDumper.Dumper.writeString(obnorix.Base.TSBDumperDetailLevel.ddlTrace, this.getInternalObjectID(), "Cloud", "SBBoxDataStorage", "TElBoxDataStorage", "FileUpdate", "Data:");
        obnorix.Base.SBDumper.Dumper.writeBinary(obnorix.Base.TSBDumperDetailLevel.ddlTrace, this.getInternalObjectID(), "Cloud", "SBBoxDataStorage", "TElBoxDataStorage", "FileUpdate", content);
      }
      obnorix.Base.SBDumper.Dumper.writeString(obnorix.Base.TSBDumperDetailLevel.ddlDebug, this.getInternalObjectID(), "Cloud", "SBBoxDataStorage", "TElBoxDataStorage", "FileUpdate", "Fields: " + fields);
      if((fileobj == null)) 
        obnorix.Base.SBDumper.Dumper.writeString(obnorix.Base.TSBDumperDetailLevel.ddlDebug, this.getInternalObjectID(), "Cloud", "SBBoxDataStorage", "TElBoxDataStorage", "FileUpdate", "Obj : NULL");
      else
      {
        obnorix.Base.SBDumper.Dumper.writeString(obnorix.Base.TSBDumperDetailLevel.ddlDebug, this.getInternalObjectID(), "Cloud", "SBBoxDataStorage", "TElBoxDataStorage", "FileUpdate", "Obj ID: " + fileobj.getID());
        obnorix.Base.SBDumper.Dumper.writeString(obnorix.Base.TSBDumperDetailLevel.ddlDebug, this.getInternalObjectID(), "Cloud", "SBBoxDataStorage", "TElBoxDataStorage", "FileUpdate", "Obj Name: " + fileobj.getName());
        obnorix.Base.SBDumper.Dumper.writeString(obnorix.Base.TSBDumperDetailLevel.ddlDebug, this.getInternalObjectID(), "Cloud", "SBBoxDataStorage", "TElBoxDataStorage", "FileUpdate", "Obj Description: " + fileobj.getDescription());
        obnorix.Base.SBDumper.Dumper.writeString(obnorix.Base.TSBDumperDetailLevel.ddlDebug, this.getInternalObjectID(), "Cloud", "SBBoxDataStorage", "TElBoxDataStorage", "FileUpdate", "Obj ParentID: " + fileobj.getParentID());
      }
    }
    TElJsonObject result;
    TElStringList queueArgs;
    String url;
    url = fileComposeUrl(fileID, "/content", fields, true);
    queueArgs = new obnorix.Base.TElStringList();
    try
    {
      queueArgs.add("filename=" + name);
      if(!obnorix.Base.SBDateUtils.isEmptyDateTime(modifiedAt))
        queueArgs.add("content_modified_at=" + obnorix.Base.SBDateUtils.dateTimeToISO8601Time(modifiedAt, false));
      TElJsonObject[] resultRef = new TElJsonObject[1];
      // eTag is passed as If-Match, so the upload is refused when the file changed since the
      // caller loaded it.
      int rc = performPost(url, eTag, name, queueArgs, content, resultRef);
      result = resultRef[0];
      if(rc != 201)
      {
        resultRef = new TElJsonObject[] { result };
        raiseServerError(rc, resultRef);
        result = resultRef[0];
      }
    }
    finally
    {
      Object[] argsRef = { queueArgs };
      obnorix.Base.SBUtils.freeAndNil(argsRef);
      queueArgs = (TElStringList) argsRef[0];
      String[] urlRef = { url };
      obnorix.Base.SBUtils.releaseString(urlRef);
      url = urlRef[0];
    }
    if((obnorix.Base.SBDumper.Dumper != null) && (obnorix.Base.SBDumper.Dumper.getLevel().fpcOrdinal() != 0)) 
    {
      if((result != null)) 
      {
        obnorix.Base.SBDumper.Dumper.writeString(obnorix.Base.TSBDumperDetailLevel.ddlDebug, this.getInternalObjectID(), "Cloud", "SBBoxDataStorage", "TElBoxDataStorage", "FileUpdate", "Result: " + result.getText());
      }
    }
    // the response is loaded into fileobj and then released
    if((fileobj != null))
      try
      {
        // The reply must hold exactly one entry; total_count defaults to 0 when missing, so that
        // case also fails.
        if(result.getIntegerValue("total_count", 0L) == 1L)
        {
          if(result.getArrayIfExists("entries") != null)
          {
            TElJsonObject o = result.getArrayIfExists("entries").getObjectIfExists(0);
            if(o != null)
              fileobj.load(o, true);
            else
              throw new EElBoxDataStorageError(129069, "Invalid server response received");
          }
          else
            throw new EElBoxDataStorageError(129069, "Invalid server response received");
        }
        else
          throw new EElBoxDataStorageError(129069, "Invalid server response received");
      }
      finally
      {
        // The list is freed in finally, also when the shape check throws.
        Object[] resultObj = { result };
        obnorix.Base.SBUtils.freeAndNil(resultObj);
        result = (TElJsonObject) resultObj[0];
      }
    return result;
  }

  /**
   * Metadata update overload: sends obj as a JSON PUT to the file URL through objectUpdate, with
   * If-Match from eTag and the requested fields.
   */
  protected final TElJsonObject fileUpdate(String fileID, String eTag, String fields, TElJsonObject obj,
        obnorix.Cloud.TElBoxDataStorageObject fileobj)
  {
    return objectUpdate(fileID, eTag, fields, false, obj, fileobj);
  }

  /**
   * Deletes one stored version with DELETE on .../files/{id}/versions/{versionID}, conditional on
   * eTag, expecting 204.
   */
  protected final void fileVersionDelete(String fileID, String versionID, String eTag)
  {
    if((obnorix.Base.SBDumper.Dumper != null) && (obnorix.Base.SBDumper.Dumper.getLevel().fpcOrdinal() != 0)) 
    {
      obnorix.Base.SBDumper.Dumper.writeString(obnorix.Base.TSBDumperDetailLevel.ddlDebug, this.getInternalObjectID(), "Cloud", "SBBoxDataStorage", "TElBoxDataStorage", "FileVersionDelete", "FileId: " + fileID);
      obnorix.Base.SBDumper.Dumper.writeString(obnorix.Base.TSBDumperDetailLevel.ddlDebug, this.getInternalObjectID(), "Cloud", "SBBoxDataStorage", "TElBoxDataStorage", "FileVersionDelete", "VersionId: " + versionID);
      obnorix.Base.SBDumper.Dumper.writeString(obnorix.Base.TSBDumperDetailLevel.ddlDebug, this.getInternalObjectID(), "Cloud", "SBBoxDataStorage", "TElBoxDataStorage", "FileVersionDelete", "ETag: " + eTag);
    }
    TElJsonObject result;
    String url;
    url = fileComposeUrl(fileID, "/versions/" + versionID, obnorix.Base.SBStrUtils.EmptyString, false);
    TElJsonObject[] resultRef = new TElJsonObject[1];
    int rc = performDelete(url, eTag, true, resultRef);
    result = resultRef[0];
    String[] urlRef = { url };
    obnorix.Base.SBUtils.releaseString(urlRef);
    url = urlRef[0];
    if(rc != 204)
    {
      resultRef = new TElJsonObject[] { result };
      raiseServerError(rc, resultRef);
      result = resultRef[0];
    }
    Object[] resultObj = { result };
    obnorix.Base.SBUtils.freeAndNil(resultObj);
    result = (TElJsonObject) resultObj[0];
  }

	/**
	 * Lists a file's versions with GET .../files/{id}/versions. The caller owns the returned JSON.
	 * On failure, the reply array goes straight to raiseServerError, which frees the reply before
	 * throwing.
	 */
	protected final TElJsonObject fileVersionList(String fileID)
	{
		TElJsonObject result = null;
		
		if ((SBDumper.Dumper != null) && (SBDumper.Dumper.getLevel().fpcOrdinal() != 0))
		{
			SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "Cloud", "SBBoxDataStorage", "TElBoxDataStorage", "FileVersionList", "FileId: " + fileID);
		}
		
		String url = fileComposeUrl(fileID, "/versions", SBStrUtils.EmptyString, false);
		TElJsonObject[] response = new TElJsonObject[1];
		int rc = performGet(url, SBStrUtils.EmptyString, false, response);
		if (rc != 200)
		{
			raiseServerError(rc, response);
		}
		result = response[0];
		
		String[] urlRef = {url};
		SBUtils.releaseString(urlRef);
		url = urlRef[0];
		
		if ((SBDumper.Dumper != null) && (SBDumper.Dumper.getLevel().fpcOrdinal() != 0) && (result != null))
		{
			SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "Cloud", "SBBoxDataStorage", "TElBoxDataStorage", "FileVersionList", "Result: " + result.getText());
		}
		
		return result;
	}

	/**
	 * Makes an older version current by POSTing {"type": "file_version", "id": versionID} to
	 * .../files/{id}/versions/current, expecting 201. The caller owns the reply.
	 */
	protected final TElJsonObject fileVersionPromote(String fileID, String versionID)
	{
		TElJsonObject result = null;
		
		if ((SBDumper.Dumper != null) && (SBDumper.Dumper.getLevel().fpcOrdinal() != 0))
		{
			SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "Cloud", "SBBoxDataStorage", "TElBoxDataStorage", "FileVersionPromote", "FileId: " + fileID);
			SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "Cloud", "SBBoxDataStorage", "TElBoxDataStorage", "FileVersionPromote", "VersionId: " + versionID);
		}
		
		String url = fileComposeUrl(fileID, "/versions/current", SBStrUtils.EmptyString, false);
		String[] suffixRef = {"/versions/current"};
		SBUtils.releaseString(suffixRef);
		
		TElJsonObject body = new TElJsonObject();
		try
		{
			body.setStringValue("type", "file_version");
			body.setStringValue("id", versionID);
			TElJsonObject[] response = new TElJsonObject[1];
			int rc = performPost(url, SBStrUtils.EmptyString, body, false, response);
			if (rc != 201)
			{
				raiseServerError(rc, response);
			}
			result = response[0];
		}
		finally
		{
			Object[] bodyRef = {body};
			SBUtils.freeAndNil(bodyRef);
			body = (TElJsonObject) bodyRef[0];
			String[] urlRef = {url};
			SBUtils.releaseString(urlRef);
			url = urlRef[0];
		}
		
		if ((SBDumper.Dumper != null) && (SBDumper.Dumper.getLevel().fpcOrdinal() != 0) && (result != null))
		{
			SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "Cloud", "SBBoxDataStorage", "TElBoxDataStorage", "FileVersionPromote", "Result: " + result.getText());
		}
		
		return result;
	}

	/**
	 * Folder counterpart of fileComposeUrl, always on the API host. Example: ("12", "/items", "")
	 * gives .../folders/12/items?, to which folderList appends offset and limit.
	 */
	protected final String folderComposeUrl(String id, String suffix, String fieldList)
	{
		String result;
		
		if ((SBDumper.Dumper != null) && (SBDumper.Dumper.getLevel().fpcOrdinal() != 0))
		{
			SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "Cloud", "SBBoxDataStorage", "TElBoxDataStorage", "FolderComposeUrl", "FolderId: " + id);
			SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "Cloud", "SBBoxDataStorage", "TElBoxDataStorage", "FolderComposeUrl", "AdditionalPath: " + suffix);
			SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "Cloud", "SBBoxDataStorage", "TElBoxDataStorage", "FolderComposeUrl", "Fields: " + fieldList);
		}
		
		StringBuilder builder = new StringBuilder("https://api.box.com/2.0/folders");
		
		if (!SBStrUtils.stringIsEmpty(id))
		{
			builder.append('/');
			builder.append(id);
		}
		
		if (!SBStrUtils.stringIsEmpty(suffix))
		{
			builder.append(suffix);
		}
		
		builder.append('?');
		
		if (!SBStrUtils.stringIsEmpty(fieldList))
		{
			builder.append("fields=");
			builder.append(SBEncoding.urlEncode(fieldList));
			builder.append('&');
		}
		
		result = builder.toString();
		Object[] builderRef = {builder};
		SBUtils.freeAndNil(builderRef);
		builder = (StringBuilder) builderRef[0];
		
		if ((SBDumper.Dumper != null) && (SBDumper.Dumper.getLevel().fpcOrdinal() != 0))
		{
			SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "Cloud", "SBBoxDataStorage", "TElBoxDataStorage", "FolderComposeUrl", "Result: " + result);
		}
		
		return result;
	}

	/**
	 * Forwards its arguments in order to objectCopy with the folder flag set. By position they are
	 * folder ID, If-Match ETag, destination parent, new name and field list.
	 */
	protected final TElJsonObject folderCopy(String folderID, String destinationFolderID, String name, String newName, String fieldList)
	{
		return objectCopy(folderID, destinationFolderID, name, newName, fieldList, true);
	}

	/**
	 * Creates a folder by POSTing {"name": name, "parent": {"id": folderID}} to the folders
	 * collection, expecting 201. An empty ETag is passed, and the caller owns the reply.
	 */
	protected final TElJsonObject folderCreate(String folderID, String name)
	{
		TElJsonObject result = null;
		
		if ((SBDumper.Dumper != null) && (SBDumper.Dumper.getLevel().fpcOrdinal() != 0))
		{
			SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "Cloud", "SBBoxDataStorage", "TElBoxDataStorage", "FolderCreate", "ParentId: " + folderID);
			SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "Cloud", "SBBoxDataStorage", "TElBoxDataStorage", "FolderCreate", "Name: " + name);
		}
		
		TElJsonObject request = new TElJsonObject();
		
		try
		{
			request.setStringValue("name", name);
			
			TElJsonObject parent = new TElJsonObject();
			parent.setStringValue("id", folderID);
			request.setValue("parent", parent);
			
			String url = folderComposeUrl(SBStrUtils.EmptyString, SBStrUtils.EmptyString, SBStrUtils.EmptyString);
			
			TElJsonObject[] response = new TElJsonObject[1];
			int rc = performPost(url, SBStrUtils.EmptyString, request, false, response);
			if (rc != 201)
			{
				raiseServerError(rc, response);
			}
			result = response[0];
			
			String[] urlRef = {url};
			SBUtils.releaseString(urlRef);
			url = urlRef[0];
		}
		finally
		{
			Object[] requestRef = {request};
			SBUtils.freeAndNil(requestRef);
			request = (TElJsonObject) requestRef[0];
		}
		
		if ((SBDumper.Dumper != null) && (SBDumper.Dumper.getLevel().fpcOrdinal() != 0) && (result != null))
		{
			SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "Cloud", "SBBoxDataStorage", "TElBoxDataStorage", "FolderCreate", "Result: " + result.getText());
		}
		
		return result;
	}

	/**
	 * Deletes a folder, conditional on etag when ETags are enabled. With purge set, recursive=true
	 * is appended after the trailing '?', as in .../folders/12?recursive=true. Success is 204, and
	 * a reply body, if any, is freed at the end.
	 */
	protected final void folderDelete(String id, String etag, boolean purge)
	{
		if ((SBDumper.Dumper != null) && (SBDumper.Dumper.getLevel().fpcOrdinal() != 0))
		{
			SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "Cloud", "SBBoxDataStorage", "TElBoxDataStorage", "FolderDelete", "FolderId: " + id);
			SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "Cloud", "SBBoxDataStorage", "TElBoxDataStorage", "FolderDelete", "ETag: " + etag);
			SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "Cloud", "SBBoxDataStorage", "TElBoxDataStorage", "FolderDelete", "Recursive: " + SBUtils.sbBoolToStr(purge));
		}
		
		String url = folderComposeUrl(id, SBStrUtils.EmptyString, SBStrUtils.EmptyString);
		if (purge)
		{
			// Appending works without a separator because folderComposeUrl always ends with '?' or
			// '&'.
			url = (url + "recursive" + "=" + "true");
		}
		TElJsonObject[] response = new TElJsonObject[1];
		int rc = performDelete(url, etag, true, response);
		
		String[] urlRef = {url};
		SBUtils.releaseString(urlRef);
		url = urlRef[0];
		
		if (rc != 204)
		{
			raiseServerError(rc, response);
		}
		
		Object[] resultRef = {response[0]};
		SBUtils.freeAndNil(resultRef);
	}

	/**
	 * Delegates to objectGet in argument order with the folder flag set. By position, the second
	 * argument is the ETag, the third the field list and the fourth the trash switch.
	 */
	protected final TElJsonObject folderGet(String id, String fieldList, String etag, boolean includePath, TElBoxDataStorageObject tempObject)
	{
		return objectGet(id, fieldList, etag, true, includePath, tempObject);
	}

	/**
	 * Fetches one page of a folder's entries. Offset and limit are appended only when non-zero.
	 * For example, ("0", "", 100, 50) gives .../folders/0/items?offset=100&limit=50, and ("0", "",
	 * 0, 0) leaves both to the server's defaults.
	 */
	protected final TElJsonObject folderList(String folderID, String fieldList, int startFrom, int itemsToReturn)
	{
		TElJsonObject result = null;
		
		if ((SBDumper.Dumper != null) && (SBDumper.Dumper.getLevel().fpcOrdinal() != 0))
		{
			SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "Cloud", "SBBoxDataStorage", "TElBoxDataStorage", "FolderList", "FolderId: " + folderID);
			SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "Cloud", "SBBoxDataStorage", "TElBoxDataStorage", "FolderList", "Fields: " + fieldList);
			SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "Cloud", "SBBoxDataStorage", "TElBoxDataStorage", "FolderList", "Offset: " + SBStrUtils.intToStr(startFrom));
			SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "Cloud", "SBBoxDataStorage", "TElBoxDataStorage", "FolderList", "Limit: " + SBStrUtils.intToStr(itemsToReturn));
		}
		
		String url = folderComposeUrl(folderID, "/items", fieldList);
		StringBuilder builder = new StringBuilder(url);
		if (startFrom != 0)
		{
			builder.append("offset=");
			builder.append(Integer.valueOf(startFrom).toString());
			// The '&' after the offset lets the limit follow directly; the limit itself is last,
			// so no separator follows it.
			builder.append('&');
		}
		
		if (itemsToReturn != 0)
		{
			builder.append("limit=");
			builder.append(Integer.valueOf(itemsToReturn).toString());
		}
		
		url = builder.toString();
		Object[] builderRef = {builder};
		SBUtils.freeAndNil(builderRef);
		builder = (StringBuilder) builderRef[0];
		
		TElJsonObject[] response = new TElJsonObject[1];
		int rc = performGet(url, SBStrUtils.EmptyString, false, response);
		if (rc != 200)
		{
			raiseServerError(rc, response);
		}
		result = response[0];
		
		String[] urlRef = {url};
		SBUtils.releaseString(urlRef);
		url = urlRef[0];
		
		if ((SBDumper.Dumper != null) && (SBDumper.Dumper.getLevel().fpcOrdinal() != 0) && (result != null))
		{
			SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "Cloud", "SBBoxDataStorage", "TElBoxDataStorage", "FolderList", "Result: " + result.getText());
		}
		
		return result;
	}

	/**
	 * Permanently removes a trashed folder; the second argument is used as the ETag.
	 */
	protected final void folderPurge(String id, String etag)
	{
		objectPurge(id, etag, true);
	}

	/**
	 * Restores a trashed folder. By position, the second argument is objectRestore's new parent ID
	 * and the third its new name.
	 */
	protected final TElJsonObject folderRestore(String id, String name, String parentId, TElBoxDataStorageObject tempObject)
	{
		return objectRestore(id, name, parentId, true, tempObject);
	}

	/**
	 * By position: object ID, ETag, field list, then the JSON body that objectUpdate sends as a
	 * PUT with the folder flag set.
	 */
	protected final TElJsonObject folderUpdate(String id, String name, String parentId, TElJsonObject sharedLink, TElBoxDataStorageObject tempObject)
	{
		return objectUpdate(id, name, parentId, true, sharedLink, tempObject);
	}

	/**
	 * Returns the signed-in account as a new TElBoxUser owned by the caller, built from
	 * userGet("me") with default fields. The reply JSON is freed on success and on failure. A
	 * failed load also frees the half-built user before rethrowing, and a null reply yields null.
	 */
	public final TElBoxUser getAccountInfo()
	{
		TElBoxUser result = null;
		
		TElJsonObject response = userGet("me", SBStrUtils.EmptyString, null);
		if (response != null)
		{
			result = new TElBoxUser(this);
			try
			{
				result.load(response, false);
				Object[] responseRef = {response};
				SBUtils.freeAndNil(responseRef);
			}
			catch (Throwable e)
			{
				Object[] resultRef = {result};
				SBUtils.freeAndNil(resultRef);
				Object[] responseRef = {response};
				SBUtils.freeAndNil(responseRef);
				throw e;
			}
		}
		
		return result;
	}

	/**
	 * URL builder for the groups endpoint. additionalPath follows the ID, so ("5", "/memberships",
	 * "") gives .../groups/5/memberships?.
	 */
	protected final String groupComposeUrl(String groupId, String additionalPath, String fields) {
		String result = null;
		StringBuilder b;
		{if (SBDumper.Dumper != null && SBDumper.Dumper.getLevel().fpcOrdinal() != 0) {
			SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "Cloud", "SBBoxDataStorage", "TElBoxDataStorage",
				"GroupComposeUrl", "GroupId: " + groupId);
			SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "Cloud", "SBBoxDataStorage", "TElBoxDataStorage",
				"GroupComposeUrl", "AdditionalPath: " + additionalPath);
			SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "Cloud", "SBBoxDataStorage", "TElBoxDataStorage",
				"GroupComposeUrl", "Fields: " + fields);
		}}
		b = new StringBuilder("https://api.box.com/2.0/groups");
		if (!SBStrUtils.stringIsEmpty(groupId)) {
			b.append('/');
			b.append(groupId);
		}
		if (!SBStrUtils.stringIsEmpty(additionalPath))
			b.append(additionalPath);
		b.append('?');
		if (!SBStrUtils.stringIsEmpty(fields)) {
			b.append("fields=");
			b.append(SBEncoding.urlEncode(fields));
			b.append('&');
		}
		result = b.toString();
		Object[] os = {b};
		SBUtils.freeAndNil(os);
		b = (StringBuilder) os[0];
		{if (SBDumper.Dumper != null && SBDumper.Dumper.getLevel().fpcOrdinal() != 0) {
			SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "Cloud", "SBBoxDataStorage", "TElBoxDataStorage",
				"GroupComposeUrl", "Result: " + result);
		}}
		return result;
	}

	/**
	 * POSTs props as the new group's JSON to the groups collection, expecting 201. The caller owns
	 * the reply.
	 */
	protected final TElJsonObject groupCreate(TElJsonObject props, String fields) {
		TElJsonObject result = null;
		String url, query;
		int res;
		url = "";
		{if (SBDumper.Dumper != null && SBDumper.Dumper.getLevel().fpcOrdinal() != 0) {
			if (props != null)
				SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "Cloud", "SBBoxDataStorage", "TElBoxDataStorage",
					"GroupCreate", "Props: " + props.getText());
			SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "Cloud", "SBBoxDataStorage", "TElBoxDataStorage",
				"GroupCreate", "Fields: " + fields);
		}}
		url = groupComposeUrl("", "", fields);
		query = "";
		TElJsonObject[] tempVar = new TElJsonObject[1];
		res = performPost(url, query, props, false, tempVar);
		result = tempVar[0];
		if (res != 201) {
			TElJsonObject[] tempVar2 = new TElJsonObject[1];
			tempVar2[0] = result;
			raiseServerError(res, tempVar2);
			result = tempVar2[0];
		}
		String[] urlRef = {url};
		SBUtils.releaseString(urlRef);
		url = urlRef[0];
		{if (SBDumper.Dumper != null && SBDumper.Dumper.getLevel().fpcOrdinal() != 0) {
			if (result != null)
				SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "Cloud", "SBBoxDataStorage", "TElBoxDataStorage",
					"GroupCreate", "Result: " + result.getText());
		}}
		return result;
	}

	/**
	 * Deletes a group with DELETE on its URL, passing an empty ETag and accepting the empty 204
	 * reply.
	 */
	protected final void groupDelete(String groupId) {
		String url, query;
		int res;
		{if (SBDumper.Dumper != null && SBDumper.Dumper.getLevel().fpcOrdinal() != 0) {
			SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "Cloud", "SBBoxDataStorage", "TElBoxDataStorage",
				"GroupDelete", "GroupId: " + groupId);
		}}
		url = groupComposeUrl(groupId, "", "");
		query = "";
		TElJsonObject[] tempVar = new TElJsonObject[1];
		res = performDelete(url, query, true, tempVar);
		if (res != 204) {
			TElJsonObject[] tempVar2 = new TElJsonObject[1];
			tempVar2[0] = tempVar[0];
			raiseServerError(res, tempVar2);
		}
		String[] urlRef = {url};
		SBUtils.releaseString(urlRef);
		url = urlRef[0];
	}

	/**
	 * Reads a group. With outputObj, the reply is loaded into it and freed even if loading throws.
	 * Otherwise the caller owns the JSON.
	 */
	protected final TElJsonObject groupGet(String groupId, String fields, TElBoxGroup outputObj) {
		TElJsonObject result = null;
		String url, query;
		int res;
		{if (SBDumper.Dumper != null && SBDumper.Dumper.getLevel().fpcOrdinal() != 0) {
			SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "Cloud", "SBBoxDataStorage", "TElBoxDataStorage", "GroupGet",
				"GroupId: " + groupId);
			SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "Cloud", "SBBoxDataStorage", "TElBoxDataStorage", "GroupGet",
				"Fields: " + fields);
			if (outputObj == null)
				SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "Cloud", "SBBoxDataStorage", "TElBoxDataStorage",
					"GroupGet", "Obj: " + "NULL");
		}}
		url = groupComposeUrl(groupId, "", fields);
		query = "";
		TElJsonObject[] tempVar = new TElJsonObject[1];
		res = performGet(url, query, false, tempVar);
		result = tempVar[0];
		if (res != 200) {
			TElJsonObject[] tempVar2 = new TElJsonObject[1];
			tempVar2[0] = result;
			raiseServerError(res, tempVar2);
			result = tempVar2[0];
		}
		String[] urlRef = {url};
		SBUtils.releaseString(urlRef);
		url = urlRef[0];
		{if (SBDumper.Dumper != null && SBDumper.Dumper.getLevel().fpcOrdinal() != 0) {
			if (result != null)
				SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "Cloud", "SBBoxDataStorage", "TElBoxDataStorage", "GroupGet",
					"Result: " + result.getText());
		}}
		if (outputObj != null) {
			try {
				outputObj.load(result, true);
			} finally {
				Object[] os = {result};
				SBUtils.freeAndNil(os);
				result = (TElJsonObject) os[0];
			}
		}
		return result;
	}

	/**
	 * Lists groups from the collection URL with the requested fields; the caller owns the reply.
	 */
	protected final TElJsonObject groupList(String fields) {
		TElJsonObject result = null;
		String url, query;
		int res;
		{if (SBDumper.Dumper != null && SBDumper.Dumper.getLevel().fpcOrdinal() != 0) {
			SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "Cloud", "SBBoxDataStorage", "TElBoxDataStorage",
				"GroupList", "Fields: " + fields);
		}}
		url = groupComposeUrl("", "", fields);
		query = "";
		TElJsonObject[] tempVar = new TElJsonObject[1];
		res = performGet(url, query, false, tempVar);
		result = tempVar[0];
		if (res != 200) {
			TElJsonObject[] tempVar2 = new TElJsonObject[1];
			tempVar2[0] = result;
			raiseServerError(res, tempVar2);
			result = tempVar2[0];
		}
		String[] urlRef = {url};
		SBUtils.releaseString(urlRef);
		url = urlRef[0];
		{if (SBDumper.Dumper != null && SBDumper.Dumper.getLevel().fpcOrdinal() != 0) {
			if (result != null)
				SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "Cloud", "SBBoxDataStorage", "TElBoxDataStorage",
					"GroupList", "Result: " + result.getText());
		}}
		return result;
	}

	/**
	 * Serialises changes into a memory stream and PUTs it as application/json, expecting 200.
	 * changes is written unconditionally, so it must not be null. The stream and URL are released
	 * in finally. The reply is then loaded into outputObj and freed, or returned when outputObj is
	 * null.
	 */
	protected final TElJsonObject groupUpdate(String groupId, TElJsonObject changes, TElBoxGroup outputObj) {
		TElJsonObject result = null;
		String url;
		TElMemoryStream str = null;
		int res;
		{if (SBDumper.Dumper != null && SBDumper.Dumper.getLevel().fpcOrdinal() != 0) {
			SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "Cloud", "SBBoxDataStorage", "TElBoxDataStorage",
				"GroupUpdate", "GroupId: " + groupId);
			if (changes != null)
				SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "Cloud", "SBBoxDataStorage", "TElBoxDataStorage",
					"GroupUpdate", "Changes: " + changes.getText());
			if (outputObj == null)
				SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "Cloud", "SBBoxDataStorage", "TElBoxDataStorage",
					"GroupUpdate", "Obj: " + "NULL");
		}}
		url = groupComposeUrl(groupId, "", "");
		str = new TElMemoryStream();
		try {
			changes.write(str);
			// The stream is rewound so the PUT sends it from the first byte.
			SBStreams.setStreamPosition(str, 0L);
			String query = "";
			TElJsonObject[] tempVar = new TElJsonObject[1];
			res = performPut(url, query, str, "application/json", false, tempVar);
			result = tempVar[0];
			if (res != 200) {
				TElJsonObject[] tempVar2 = new TElJsonObject[1];
				tempVar2[0] = result;
				raiseServerError(res, tempVar2);
				result = tempVar2[0];
			}
		} finally {
			Object[] os = {str};
			SBUtils.freeAndNil(os);
			str = (TElMemoryStream) os[0];
			String[] urlRef = {url};
			SBUtils.releaseString(urlRef);
			url = urlRef[0];
		}
		{if (SBDumper.Dumper != null && SBDumper.Dumper.getLevel().fpcOrdinal() != 0) {
			if (result != null)
				SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "Cloud", "SBBoxDataStorage", "TElBoxDataStorage",
					"GroupUpdate", "Result: " + result.getText());
		}}
		if (outputObj != null) {
			try {
				outputObj.load(result, true);
			} finally {
				Object[] os = {result};
				SBUtils.freeAndNil(os);
				result = (TElJsonObject) os[0];
			}
		}
		return result;
	}

	/**
	 * Upload progress hook. The client is reading the stream, so it reports a write operation. The
	 * callback receives the count from before this chunk is added: with a total of 800 and chunks
	 * of 300, 300 and 200, it reports 0, 300 and 600.
	 */
	protected final void handleProxyAfterRead(TObject sender, long bytesRead) {
		reportProgress(FProxyProgressFunc, TSBDataStorageOperation.dsoWrite, FProxyTotal, FProxyProcessed);
		FProxyProcessed += bytesRead;
	}

	/**
	 * Download progress hook, reported as a read operation. When the total was passed as -1, the
	 * first chunk fills it from the response's content length and, if nothing was counted yet,
	 * reports 0 first. The chunk is then counted and reported: a total of 1000 and a first chunk
	 * of 400 report 0, then 400.
	 */
	protected final void handleProxyAfterWrite(TObject sender, long bytesWritten) {
		// total is unknown until the response's content length is available
		if (FProxyTotal == -1) {
			FProxyTotal = FHttpClient.getContentLength();
			if (FProxyProcessed == 0)
				reportProgress(FProxyProgressFunc, TSBDataStorageOperation.dsoRead, FProxyTotal, 0);
		}
		FProxyProcessed += bytesWritten;
		reportProgress(FProxyProgressFunc, TSBDataStorageOperation.dsoRead, FProxyTotal, FProxyProcessed);
	}

	/**
	 * Lists trashed items into objects through dsList, using the literal folder ID "trash", the
	 * full field list, and offset and limit 0. The loop therefore pages until total_count entries
	 * have been counted. The params object is freed in finally.
	 */
	public final void listTrashed(TElDataStorageObjectList objects) {
		TElBoxListParams listParams = null;
		listParams = new TElBoxListParams("trash", "sequence_id,etag,sha1,name,description,size,created_at,modified_at,trashed_at,purged_at,content_created_at,content_modified_at,created_by,modified_by,owned_by,shared_link,parent,item_status,folder_upload_email,version_number,comment_count,sync_state,has_collaborations", 0, 0);
		try {
			dsList(listParams, objects);
		} finally {
			Object[] os = {listParams};
			SBUtils.freeAndNil(os);
			listParams = (TElBoxListParams) os[0];
		}
	}

	/**
	 * URL builder for the group memberships endpoint. For example, ("8", "") gives
	 * .../group_memberships/8?, and an empty ID gives the collection URL.
	 */
	protected final String membershipComposeUrl(String membershipId, String fields) {
		String result = null;
		StringBuilder b;
		{if (SBDumper.Dumper != null && SBDumper.Dumper.getLevel().fpcOrdinal() != 0) {
			SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "Cloud", "SBBoxDataStorage", "TElBoxDataStorage",
				"MembershipComposeUrl", "MembershipId: " + membershipId);
			SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "Cloud", "SBBoxDataStorage", "TElBoxDataStorage",
				"MembershipComposeUrl", "Fields: " + fields);
		}}
		b = new StringBuilder("https://api.box.com/2.0/group_memberships");
		if (!SBStrUtils.stringIsEmpty(membershipId)) {
			b.append('/');
			b.append(membershipId);
		}
		b.append('?');
		if (!SBStrUtils.stringIsEmpty(fields)) {
			b.append("fields=");
			b.append(SBEncoding.urlEncode(fields));
			b.append('&');
		}
		result = b.toString();
		Object[] os = {b};
		SBUtils.freeAndNil(os);
		b = (StringBuilder) os[0];
		{if (SBDumper.Dumper != null && SBDumper.Dumper.getLevel().fpcOrdinal() != 0) {
			SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "Cloud", "SBBoxDataStorage", "TElBoxDataStorage",
				"MembershipComposeUrl", "Result: " + result);
		}}
		return result;
	}

	/**
	 * POSTs Properties to the group memberships collection, expecting 201. The caller owns the
	 * reply.
	 */
	protected final TElJsonObject membershipCreate(TElJsonObject Properties, String Fields)
	{
		if (SBDumper.Dumper != null && SBDumper.Dumper.getLevel().fpcOrdinal() != 0)
		{
			if (Properties != null)
			{
				String[] PropsMsg = new String[1];
				system.fpc_initialize_array_unicodestring(PropsMsg, 0);
				PropsMsg[0] = "";
				system.fpc_unicodestr_concat(PropsMsg, "Props: ", Properties.getText());
				SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "Cloud", "SBBoxDataStorage", "TElBoxDataStorage", "MembershipCreate", PropsMsg[0]);
			}
			String[] FieldsMsg = new String[1];
			system.fpc_initialize_array_unicodestring(FieldsMsg, 0);
			FieldsMsg[0] = "";
			system.fpc_unicodestr_concat(FieldsMsg, "Fields: ", Fields);
			SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "Cloud", "SBBoxDataStorage", "TElBoxDataStorage", "MembershipCreate", FieldsMsg[0]);
		}
		String Url = membershipComposeUrl(SBStrUtils.EmptyString, Fields);
		String ETag = SBStrUtils.EmptyString;
		TElJsonObject[] Response = new TElJsonObject[1];
		int ResultCode = performPost(Url, ETag, Properties, false, Response);
		TElJsonObject result = Response[0];
		if (ResultCode != 201)
		{
			TElJsonObject[] ErrorResponse = {result};
			raiseServerError(ResultCode, ErrorResponse);
			result = ErrorResponse[0];
		}
		String[] UrlRef = new String[1];
		system.fpc_initialize_array_unicodestring(UrlRef, 0);
		UrlRef[0] = Url;
		SBUtils.releaseString(UrlRef);

		if (SBDumper.Dumper != null && SBDumper.Dumper.getLevel().fpcOrdinal() != 0)
		{
			if (result != null)
			{
				String[] ResultMsg = new String[1];
				system.fpc_initialize_array_unicodestring(ResultMsg, 0);
				ResultMsg[0] = "";
				system.fpc_unicodestr_concat(ResultMsg, "Result: ", result.getText());
				SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "Cloud", "SBBoxDataStorage", "TElBoxDataStorage", "MembershipCreate", ResultMsg[0]);
			}
		}
		return result;
	}

	/**
	 * Deletes a membership with DELETE on its URL, an empty ETag and the empty 204 reply accepted.
	 */
	protected final void membershipDelete(String MembershipId)
	{
		if (SBDumper.Dumper != null && SBDumper.Dumper.getLevel().fpcOrdinal() != 0)
		{
			String[] IdMsg = new String[1];
			system.fpc_initialize_array_unicodestring(IdMsg, 0);
			IdMsg[0] = "";
			system.fpc_unicodestr_concat(IdMsg, "MembershipId: ", MembershipId);
			SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "Cloud", "SBBoxDataStorage", "TElBoxDataStorage", "MembershipDelete", IdMsg[0]);
		}
		String Url = membershipComposeUrl(MembershipId, SBStrUtils.EmptyString);
		String ETag = SBStrUtils.EmptyString;
		TElJsonObject[] Response = new TElJsonObject[1];
		int ResultCode = performDelete(Url, ETag, true, Response);
		TElJsonObject result = Response[0];
		if (ResultCode != 204)
		{
			TElJsonObject[] ErrorResponse = {result};
			raiseServerError(ResultCode, ErrorResponse);
		}
		String[] UrlRef = new String[1];
		system.fpc_initialize_array_unicodestring(UrlRef, 0);
		UrlRef[0] = Url;
		SBUtils.releaseString(UrlRef);
	}

	/**
	 * Reads one membership with the requested fields; the caller owns the reply.
	 */
	protected final TElJsonObject membershipGet(String MembershipId, String Fields)
	{
		if (SBDumper.Dumper != null && SBDumper.Dumper.getLevel().fpcOrdinal() != 0)
		{
			String[] IdMsg = new String[1];
			system.fpc_initialize_array_unicodestring(IdMsg, 0);
			IdMsg[0] = "";
			system.fpc_unicodestr_concat(IdMsg, "MembershipId: ", MembershipId);
			SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "Cloud", "SBBoxDataStorage", "TElBoxDataStorage", "MembershipGet", IdMsg[0]);
			String[] FieldsMsg = new String[1];
			system.fpc_initialize_array_unicodestring(FieldsMsg, 0);
			FieldsMsg[0] = "";
			system.fpc_unicodestr_concat(FieldsMsg, "Fields: ", Fields);
			SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "Cloud", "SBBoxDataStorage", "TElBoxDataStorage", "MembershipGet", FieldsMsg[0]);
		}
		String Url = membershipComposeUrl(MembershipId, Fields);
		String ETag = SBStrUtils.EmptyString;
		TElJsonObject[] Response = new TElJsonObject[1];
		int ResultCode = performGet(Url, ETag, false, Response);
		TElJsonObject result = Response[0];
		if (ResultCode != 200)
		{
			TElJsonObject[] ErrorResponse = {result};
			raiseServerError(ResultCode, ErrorResponse);
			result = ErrorResponse[0];
		}
		String[] UrlRef = new String[1];
		system.fpc_initialize_array_unicodestring(UrlRef, 0);
		UrlRef[0] = Url;
		SBUtils.releaseString(UrlRef);

		if (SBDumper.Dumper != null && SBDumper.Dumper.getLevel().fpcOrdinal() != 0)
		{
			if (result != null)
			{
				String[] ResultMsg = new String[1];
				system.fpc_initialize_array_unicodestring(ResultMsg, 0);
				ResultMsg[0] = "";
				system.fpc_unicodestr_concat(ResultMsg, "Result: ", result.getText());
				SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "Cloud", "SBBoxDataStorage", "TElBoxDataStorage", "MembershipGet", ResultMsg[0]);
			}
		}
		return result;
	}

	/**
	 * Lists a group's memberships through the groups endpoint with a /memberships suffix, for
	 * example .../groups/5/memberships?.
	 */
	protected final TElJsonObject membershipListByGroup(String GroupId, String Fields)
	{
		if (SBDumper.Dumper != null && SBDumper.Dumper.getLevel().fpcOrdinal() != 0)
		{
			String[] IdMsg = new String[1];
			system.fpc_initialize_array_unicodestring(IdMsg, 0);
			IdMsg[0] = "";
			system.fpc_unicodestr_concat(IdMsg, "GroupId: ", GroupId);
			SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "Cloud", "SBBoxDataStorage", "TElBoxDataStorage", "MembershipListByGroup", IdMsg[0]);
			String[] FieldsMsg = new String[1];
			system.fpc_initialize_array_unicodestring(FieldsMsg, 0);
			FieldsMsg[0] = "";
			system.fpc_unicodestr_concat(FieldsMsg, "Fields: ", Fields);
			SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "Cloud", "SBBoxDataStorage", "TElBoxDataStorage", "MembershipListByGroup", FieldsMsg[0]);
		}
		String Url = groupComposeUrl(GroupId, "/memberships", Fields);
		String ETag = SBStrUtils.EmptyString;
		TElJsonObject[] Response = new TElJsonObject[1];
		int ResultCode = performGet(Url, ETag, false, Response);
		TElJsonObject result = Response[0];
		if (ResultCode != 200)
		{
			TElJsonObject[] ErrorResponse = {result};
			raiseServerError(ResultCode, ErrorResponse);
			result = ErrorResponse[0];
		}
		String[] UrlRef = new String[1];
		system.fpc_initialize_array_unicodestring(UrlRef, 0);
		UrlRef[0] = Url;
		SBUtils.releaseString(UrlRef);

		if (SBDumper.Dumper != null && SBDumper.Dumper.getLevel().fpcOrdinal() != 0)
		{
			if (result != null)
			{
				String[] ResultMsg = new String[1];
				system.fpc_initialize_array_unicodestring(ResultMsg, 0);
				ResultMsg[0] = "";
				system.fpc_unicodestr_concat(ResultMsg, "Result: ", result.getText());
				SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "Cloud", "SBBoxDataStorage", "TElBoxDataStorage", "MembershipListByGroup", ResultMsg[0]);
			}
		}
		return result;
	}

	/**
	 * Lists a user's memberships through the users endpoint with a /memberships suffix, for
	 * example .../users/42/memberships?.
	 */
	protected final TElJsonObject membershipListByUser(String UserId, String Fields)
	{
		if (SBDumper.Dumper != null && SBDumper.Dumper.getLevel().fpcOrdinal() != 0)
		{
			String[] IdMsg = new String[1];
			system.fpc_initialize_array_unicodestring(IdMsg, 0);
			IdMsg[0] = "";
			system.fpc_unicodestr_concat(IdMsg, "UserId: ", UserId);
			SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "Cloud", "SBBoxDataStorage", "TElBoxDataStorage", "MembershipListByUser", IdMsg[0]);
			String[] FieldsMsg = new String[1];
			system.fpc_initialize_array_unicodestring(FieldsMsg, 0);
			FieldsMsg[0] = "";
			system.fpc_unicodestr_concat(FieldsMsg, "Fields: ", Fields);
			SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "Cloud", "SBBoxDataStorage", "TElBoxDataStorage", "MembershipListByUser", FieldsMsg[0]);
		}
		String Url = userComposeUrl(UserId, "/memberships", Fields);
		String ETag = SBStrUtils.EmptyString;
		TElJsonObject[] Response = new TElJsonObject[1];
		int ResultCode = performGet(Url, ETag, false, Response);
		TElJsonObject result = Response[0];
		if (ResultCode != 200)
		{
			TElJsonObject[] ErrorResponse = {result};
			raiseServerError(ResultCode, ErrorResponse);
			result = ErrorResponse[0];
		}
		String[] UrlRef = new String[1];
		system.fpc_initialize_array_unicodestring(UrlRef, 0);
		UrlRef[0] = Url;
		SBUtils.releaseString(UrlRef);

		if (SBDumper.Dumper != null && SBDumper.Dumper.getLevel().fpcOrdinal() != 0)
		{
			if (result != null)
			{
				String[] ResultMsg = new String[1];
				system.fpc_initialize_array_unicodestring(ResultMsg, 0);
				ResultMsg[0] = "";
				system.fpc_unicodestr_concat(ResultMsg, "Result: ", result.getText());
				SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "Cloud", "SBBoxDataStorage", "TElBoxDataStorage", "MembershipListByUser", ResultMsg[0]);
			}
		}
		return result;
	}

	/**
	 * Serialises Changes into a stream and PUTs it as application/json, expecting 200. Changes
	 * must not be null. The stream and URL are released in finally, and the caller owns the reply.
	 */
	protected final TElJsonObject membershipUpdate(String MembershipId, TElJsonObject Changes)
	{
		if (SBDumper.Dumper != null && SBDumper.Dumper.getLevel().fpcOrdinal() != 0)
		{
			String[] IdMsg = new String[1];
			system.fpc_initialize_array_unicodestring(IdMsg, 0);
			IdMsg[0] = "";
			system.fpc_unicodestr_concat(IdMsg, "MembershipId: ", MembershipId);
			SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "Cloud", "SBBoxDataStorage", "TElBoxDataStorage", "MembershipUpdate", IdMsg[0]);
			if (Changes != null)
			{
				String[] ChangesMsg = new String[1];
				system.fpc_initialize_array_unicodestring(ChangesMsg, 0);
				ChangesMsg[0] = "";
				system.fpc_unicodestr_concat(ChangesMsg, "Changes: ", Changes.getText());
				SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "Cloud", "SBBoxDataStorage", "TElBoxDataStorage", "MembershipUpdate", ChangesMsg[0]);
			}
		}
		TElJsonObject result;
		String Url = membershipComposeUrl(MembershipId, SBStrUtils.EmptyString);
		TElMemoryStream stream = new TElMemoryStream();
		try
		{
			Changes.write(stream);
			SBStreams.setStreamPosition(stream, 0L);
			String ETag = SBStrUtils.EmptyString;
			TElJsonObject[] Response = new TElJsonObject[1];
			int ResultCode = performPut(Url, ETag, stream, "application/json", false, Response);
			result = Response[0];
			if (ResultCode != 200)
			{
				TElJsonObject[] ErrorResponse = {result};
				raiseServerError(ResultCode, ErrorResponse);
				result = ErrorResponse[0];
			}

		}
		finally
		{
			Object[] StreamRef = {stream};
			SBUtils.freeAndNil(StreamRef);
			String[] UrlRef = new String[1];
			system.fpc_initialize_array_unicodestring(UrlRef, 0);
			UrlRef[0] = Url;
			SBUtils.releaseString(UrlRef);
		}

		if (SBDumper.Dumper != null && SBDumper.Dumper.getLevel().fpcOrdinal() != 0)
		{
			if (result != null)
			{
				String[] ResultMsg = new String[1];
				system.fpc_initialize_array_unicodestring(ResultMsg, 0);
				ResultMsg[0] = "";
				system.fpc_unicodestr_concat(ResultMsg, "Result: ", result.getText());
				SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "Cloud", "SBBoxDataStorage", "TElBoxDataStorage", "MembershipUpdate", ResultMsg[0]);
			}
		}
		return result;
	}

	/**
	 * Shared copy request for files and folders: POST on .../{id}/copy. The body is {"parent":
	 * {"id": DestinationId}}, plus a "name" only when DestinationName is non-empty, so an empty
	 * name keeps the source's. IfMatch makes the copy conditional when ETags are enabled. Success
	 * is 201, and the caller owns the reply describing the new object.
	 */
	protected final TElJsonObject objectCopy(String ObjectId, String IfMatch, String DestinationId, String DestinationName, String Fields, boolean ObjectIsFolder)
	{
		if (SBDumper.Dumper != null && SBDumper.Dumper.getLevel().fpcOrdinal() != 0)
		{
			String[] IdMsg = new String[1];
			system.fpc_initialize_array_unicodestring(IdMsg, 0);
			IdMsg[0] = "";
			system.fpc_unicodestr_concat(IdMsg, "ObjectId: ", ObjectId);
			SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "Cloud", "SBBoxDataStorage", "TElBoxDataStorage", "ObjectCopy", IdMsg[0]);
			String[] ETagMsg = new String[1];
			system.fpc_initialize_array_unicodestring(ETagMsg, 0);
			ETagMsg[0] = "";
			system.fpc_unicodestr_concat(ETagMsg, "ETag: ", IfMatch);
			SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "Cloud", "SBBoxDataStorage", "TElBoxDataStorage", "ObjectCopy", ETagMsg[0]);
			String[] ParentMsg = new String[1];
			system.fpc_initialize_array_unicodestring(ParentMsg, 0);
			ParentMsg[0] = "";
			system.fpc_unicodestr_concat(ParentMsg, "NewParentId: ", DestinationId);
			SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "Cloud", "SBBoxDataStorage", "TElBoxDataStorage", "ObjectCopy", ParentMsg[0]);
			String[] NameMsg = new String[1];
			system.fpc_initialize_array_unicodestring(NameMsg, 0);
			NameMsg[0] = "";
			system.fpc_unicodestr_concat(NameMsg, "NewName: ", DestinationName);
			SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "Cloud", "SBBoxDataStorage", "TElBoxDataStorage", "ObjectCopy", NameMsg[0]);
			String[] FieldsMsg = new String[1];
			system.fpc_initialize_array_unicodestring(FieldsMsg, 0);
			FieldsMsg[0] = "";
			system.fpc_unicodestr_concat(FieldsMsg, "Fields: ", Fields);
			SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "Cloud", "SBBoxDataStorage", "TElBoxDataStorage", "ObjectCopy", FieldsMsg[0]);
			String[] FolderMsg = new String[1];
			system.fpc_initialize_array_unicodestring(FolderMsg, 0);
			FolderMsg[0] = "";
			system.fpc_unicodestr_concat(FolderMsg, "ObjectIsFolder: ", SBUtils.sbBoolToStr(ObjectIsFolder));
			SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "Cloud", "SBBoxDataStorage", "TElBoxDataStorage", "ObjectCopy", FolderMsg[0]);
		}
		TElJsonObject result;
		String Url = (!ObjectIsFolder) ? fileComposeUrl(ObjectId, "/copy", Fields, false) : folderComposeUrl(ObjectId, "/copy", Fields);
		TElJsonObject RequestJSON = new TElJsonObject();
		try
		{
			// The parent object is attached first and then fetched back with getValue to set its
			// ID.
			RequestJSON.setValue("parent", new TElJsonObject());
			((TElJsonObject) RequestJSON.getValue("parent")).setStringValue("id", DestinationId);
			if (!SBStrUtils.stringIsEmpty(DestinationName))
			{
				RequestJSON.setStringValue("name", DestinationName);
			}
			TElJsonObject[] Response = new TElJsonObject[1];
			int ResultCode = performPost(Url, IfMatch, RequestJSON, false, Response);
			result = Response[0];
			if (ResultCode != 201)
			{
				TElJsonObject[] ErrorResponse = {result};
				raiseServerError(ResultCode, ErrorResponse);
				result = ErrorResponse[0];
			}

		}
		finally
		{
			// The URL and the request body are released in finally, whatever the outcome of the
			// POST.
			String[] UrlRef = new String[1];
			system.fpc_initialize_array_unicodestring(UrlRef, 0);
			UrlRef[0] = Url;
			SBUtils.releaseString(UrlRef);
			Object[] RequestRef = {RequestJSON};
			SBUtils.freeAndNil(RequestRef);
		}

		if (SBDumper.Dumper != null && SBDumper.Dumper.getLevel().fpcOrdinal() != 0)
		{
			if (result != null)
			{
				String[] ResultMsg = new String[1];
				system.fpc_initialize_array_unicodestring(ResultMsg, 0);
				ResultMsg[0] = "";
				system.fpc_unicodestr_concat(ResultMsg, "Result: ", result.getText());
				SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "Cloud", "SBBoxDataStorage", "TElBoxDataStorage", "ObjectCopy", ResultMsg[0]);
			}
		}
		return result;
	}

    /**
     * Shared GET for files and folders. trashed adds /trash to address the trashed item, and a
     * non-empty eTag becomes If-None-Match. Without obj, the caller owns the returned JSON. With
     * obj, the reply is loaded into it, and whether a field list was given is passed as the second
     * load argument.
     */
    protected final TElJsonObject objectGet(String objectId, String eTag, String fields, 
                                            boolean objectIsFolder, boolean trashed, obnorix.Cloud.TElBoxDataStorageObject obj){
        TElJsonObject[] response = new TElJsonObject[1];
        if (SBDumper.Dumper != null && SBDumper.Dumper.getLevel().fpcOrdinal() != 0) {
            SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "Cloud", "SBBoxDataStorage", 
                               "TElBoxDataStorage", "ObjectGet", "ObjectId: " + objectId);
            SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "Cloud", "SBBoxDataStorage", 
                               "TElBoxDataStorage", "ObjectGet", "ETag: " + eTag);
            SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "Cloud", "SBBoxDataStorage", 
                               "TElBoxDataStorage", "ObjectGet", "Fields: " + fields);
            SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "Cloud", "SBBoxDataStorage", 
                               "TElBoxDataStorage", "ObjectGet", "ObjectIsFolder: " + 
                               SBUtils.sbBoolToStr(objectIsFolder));
            SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "Cloud", "SBBoxDataStorage", 
                               "TElBoxDataStorage", "ObjectGet", "Trashed: " + 
                               SBUtils.sbBoolToStr(trashed));
            if (obj == null)
                SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "Cloud", "SBBoxDataStorage", 
                                   "TElBoxDataStorage", "ObjectGet", "Obj: NULL");
        }
        String trashPath = trashed ? "/trash" : SBStrUtils.EmptyString;
        String url = objectIsFolder ?  folderComposeUrl(objectId, trashPath, fields)
             : fileComposeUrl(objectId, trashPath, fields, false);
        // A 304 to a conditional GET leaves the response null. Because only 200 passes here, that
        // case ends in raiseServerError's invalid-response error.
        int respCode = performGet(url, eTag, false, response);
        if (respCode != 200 /* HTTP 200 */)
            raiseServerError(respCode, response);
        if (SBDumper.Dumper != null && SBDumper.Dumper.getLevel().fpcOrdinal() != 0 && response[0] != null)
            SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "Cloud", "SBBoxDataStorage", 
                               "TElBoxDataStorage", "ObjectGet", "Result: " + 
                               response[0].getText());
        // once loaded into obj, the raw response is released and null is returned
        if (obj != null) {
            try{
                obj.load(response[0], !SBStrUtils.stringIsEmpty(fields));
            }finally{
                Object[] os = {response[0]};
                SBUtils.freeAndNil(os);
                response[0] = (TElJsonObject) os[0];
            }
        }
        return response[0];
    }

    /**
     * Permanently deletes a trashed object with DELETE on .../{id}/trash, conditional on eTag,
     * expecting 204. A reply body, if any, is freed at the end.
     */
    protected final void objectPurge(String objectId, String eTag, boolean objectIsFolder){
        String url;
        TElJsonObject[] response = new TElJsonObject[1];
        int respCode;
        if (SBDumper.Dumper != null && SBDumper.Dumper.getLevel().fpcOrdinal() != 0) {
            SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "Cloud", "SBBoxDataStorage", 
                               "TElBoxDataStorage", "ObjectPurge", "ObjectId: " + objectId);
            SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "Cloud", "SBBoxDataStorage", 
                               "TElBoxDataStorage", "ObjectPurge", "ETag: " + eTag);
            SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "Cloud", "SBBoxDataStorage", 
                               "TElBoxDataStorage", "ObjectPurge", "ObjectIsFolder: " + 
                               SBUtils.sbBoolToStr(objectIsFolder));
        }
        url = objectIsFolder ? folderComposeUrl(objectId, "/trash", SBStrUtils.EmptyString)
             : fileComposeUrl(objectId, "/trash", SBStrUtils.EmptyString, false);
        respCode = performDelete(url, eTag, true, response);
        if (respCode != 204 /* HTTP 204 */)
            raiseServerError(respCode, response);
        Object[] os = {response[0]};
        SBUtils.freeAndNil(os);
        response[0] = (TElJsonObject) os[0];
    }

    /**
     * Restores a trashed file or folder by POSTing to the object's own URL, expecting 201. A body
     * is built only when a new parent or name is given; otherwise request stays null and
     * performPost sends an empty POST. Unlike objectGet and objectUpdate, a successful load into
     * obj still returns the reply JSON.
     */
    protected final TElJsonObject objectRestore(String objectId, String newParentId, String newName, 
                                                boolean objectIsFolder, obnorix.Cloud.TElBoxDataStorageObject obj){
        String url;
        TElJsonObject request;
        TElJsonObject[] response = new TElJsonObject[1];
        int respCode;
        if (SBDumper.Dumper != null && SBDumper.Dumper.getLevel().fpcOrdinal() != 0) {
            SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "Cloud", "SBBoxDataStorage", 
                               "TElBoxDataStorage", "ObjectRestore", "ObjectId: " + 
                               objectId);
            SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "Cloud", "SBBoxDataStorage", 
                               "TElBoxDataStorage", "ObjectRestore", "NewParentId: " + 
                               newParentId);
            SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "Cloud", "SBBoxDataStorage", 
                               "TElBoxDataStorage", "ObjectRestore", "NewName: " + 
                               newName);
            SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "Cloud", "SBBoxDataStorage", 
                               "TElBoxDataStorage", "ObjectRestore", "ObjectIsFolder: " + 
                               SBUtils.sbBoolToStr(objectIsFolder));
            if (obj == null)
                SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "Cloud", "SBBoxDataStorage", 
                                   "TElBoxDataStorage", "ObjectRestore", "Obj: NULL");
        }
        url = objectIsFolder ? folderComposeUrl(objectId, SBStrUtils.EmptyString, 
                                                "sequence_id,etag,name,created_at,modified_at,description,size,created_by,modified_by,trashed_at,purged_at,content_created_at,content_modified_at,owned_by,shared_link,folder_upload_email,parent,path_collection,item_status,sync_state,has_collaborations")
             : fileComposeUrl(objectId, SBStrUtils.EmptyString, 
                              "sequence_id,etag,name,created_at,modified_at,description,size,created_by,modified_by,trashed_at,purged_at,content_created_at,content_modified_at,owned_by,shared_link,folder_upload_email,parent,path_collection,item_status,sync_state,has_collaborations", 
                              false);
        // Example: a new name "b.txt" with no parent sends {"name": "b.txt"}, and both empty send
        // no body at all.
        if ((!SBStrUtils.stringIsEmpty(newParentId)) || (!SBStrUtils.stringIsEmpty(newName))) {
            request = new TElJsonObject();
            if (!SBStrUtils.stringIsEmpty(newName))
                request.setStringValue("name", newName);
            if (!SBStrUtils.stringIsEmpty(newParentId)) {
                request.setValue("parent", new TElJsonObject());
                ((TElJsonObject) request.getValue("parent")).setStringValue("id", newParentId);
            }
        }
        else 
            request = null;
        try{
            respCode = performPost(url, SBStrUtils.EmptyString, request, false, response);
        }finally{
            // The URL and the body are released in finally; a null body is passed to freeAndNil as
            // well.
            SBUtils.releaseString(new String[]{url});
            Object[] os = {request};
            SBUtils.freeAndNil(os);
        }
        if (respCode != 201 /* HTTP 201 */)
            raiseServerError(respCode, response);
        if (SBDumper.Dumper != null && SBDumper.Dumper.getLevel().fpcOrdinal() != 0 && response[0] != null)
            SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "Cloud", "SBBoxDataStorage", 
                               "TElBoxDataStorage", "ObjectRestore", "Result: " + 
                               response[0].getText());
        // the response is released only if loading it fails
        if (obj != null) {
            try{
                obj.load(response[0], true);
            }catch(Throwable e){
                Object[] os = {response[0]};
                SBUtils.freeAndNil(os);
                throw e;
            }
        }
        return response[0];
    }

    /**
     * Shared metadata update: PUTs data as JSON to the object URL with If-Match from eTag and the
     * requested fields, expecting 200. data must not be null, because the JSON PUT overload
     * serialises it.
     */
    protected final TElJsonObject objectUpdate(String objectId, String eTag, String fields, boolean itemIsFolder, 
                                               TElJsonObject data, obnorix.Cloud.TElBoxDataStorageObject obj){
        String url;
        TElJsonObject[] response = new TElJsonObject[1];
        int respCode;
        if (SBDumper.Dumper != null && SBDumper.Dumper.getLevel().fpcOrdinal() != 0) {
            SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "Cloud", "SBBoxDataStorage", 
                               "TElBoxDataStorage", "ObjectUpdate", "ObjectId: " + 
                               objectId);
            SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "Cloud", "SBBoxDataStorage", 
                               "TElBoxDataStorage", "ObjectUpdate", "ETag: " + eTag);
            SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "Cloud", "SBBoxDataStorage", 
                               "TElBoxDataStorage", "ObjectUpdate", "Fields: " + 
                               fields);
            SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "Cloud", "SBBoxDataStorage", 
                               "TElBoxDataStorage", "ObjectUpdate", "ObjectIsFolder: " + 
                               SBUtils.sbBoolToStr(itemIsFolder));
            if (data != null)
                SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "Cloud", "SBBoxDataStorage", 
                                   "TElBoxDataStorage", "ObjectUpdate", "Data: " + 
                                   data.getText());
            if (obj == null)
                SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "Cloud", "SBBoxDataStorage", 
                                   "TElBoxDataStorage", "ObjectUpdate", "Obj: NULL");
        }
        url = itemIsFolder ? folderComposeUrl(objectId, SBStrUtils.EmptyString, fields)
             : fileComposeUrl(objectId, SBStrUtils.EmptyString, fields, false);
        // false makes an empty reply an error, because the updated object must come back.
        respCode = performPut(url, eTag, data, false, response);
        if (respCode != 200 /* HTTP 200 */)
            raiseServerError(respCode, response);
        SBUtils.releaseString(new String[]{url});
        if (SBDumper.Dumper != null && SBDumper.Dumper.getLevel().fpcOrdinal() != 0 && response[0] != null)
            SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "Cloud", "SBBoxDataStorage", 
                               "TElBoxDataStorage", "ObjectUpdate", "Result: " + 
                               response[0].getText());
        // once loaded into obj, the raw response is released and null is returned
        if (obj != null) {
            try{
                obj.load(response[0], true);
            }finally{
                Object[] os = {response[0]};
                SBUtils.freeAndNil(os);
                response[0] = (TElJsonObject) os[0];
            }
        }
        return response[0];
    }

    /**
     * Drains the internal buffer into a byte array, clears the buffer and parses the bytes as
     * JSON. An empty buffer, or a top-level value that is not an object, counts as an invalid
     * response. Parse errors go to the default exception handler and are otherwise rewrapped with
     * the parser's message. The caller owns the returned object.
     */
    protected final TElJsonObject parseServerResponse(){
        TElJsonEntity entity;
        byte[] buf;
        if (SBStreams.streamSize(FHttpOutput) == 0L)
            throw new EElBoxDataStorageError(129069, "Empty server response received");
        // The array is sized from the buffer's length, so the whole reply is read in one call.
        buf = new byte[(int) SBStreams.streamSize(FHttpOutput)];
        try{
            FHttpOutput.setPosition(0L);
            byte[][] bufRef = {buf};
            SBStreams.streamRead(FHttpOutput, bufRef, 0, buf.length);
            buf = bufRef[0];
            // Clearing before parsing means the next request starts with an empty buffer, even if
            // parsing fails.
            SBStreams.streamClear(FHttpOutput);
            try{
                entity = TElJsonEntity.read(buf);
            }catch(Exception er){
                if (SBBaseClasses.defaultExceptionHandler(er, getInternalObjectID()))
                    throw er;
                throw new EElBoxDataStorageError(129069, "Invalid server response received\r\n" + 
                                                      er.getMessage());
            }
        }finally{
            // The raw bytes are released whether parsing succeeded or not.
            SBUtils.releaseArray(new byte[][]{buf});
        }
        // A non-object entity, such as an array, is freed before the error is thrown.
        if ((entity == null) || (!(entity instanceof TElJsonObject))) {
            Object[] os = {entity};
            SBUtils.freeAndNil(os);
            throw new EElBoxDataStorageError(129069, "Invalid server response received");
        }
        return (TElJsonObject) entity;
    }

	/**
	 * Sends a DELETE and parses any reply body. If-Match is set only when ETags are enabled and is
	 * always reset afterwards, so it cannot leak into the next request. An empty body is an error
	 * unless AAllowEmptyResponse is true. The HTTP status is returned for the caller to judge;
	 * this method does not check it.
	 */
	protected final int performDelete(String APath, String AETag, boolean AAllowEmptyResponse, TElJsonObject[] AResponse)
	{
		int Result = 0;
		
		AResponse[0] = null;
		
		if (SBDumper.Dumper != null && SBDumper.Dumper.getLevel().fpcOrdinal() != 0)
		{
			SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "Cloud", "SBBoxDataStorage", "TElBoxDataStorage", "PerformDelete", "Url: " + APath);
			SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "Cloud", "SBBoxDataStorage", "TElBoxDataStorage", "PerformDelete", "ETag: " + AETag);
			SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "Cloud", "SBBoxDataStorage", "TElBoxDataStorage", "PerformDelete", "AllowEmptyResponse: " + SBUtils.sbBoolToStr(AAllowEmptyResponse));
		};
		
		// checkTransport runs before the buffer is touched, because it may create the buffer.
		checkTransport();
				
		AResponse[0] = null;
		// Cleared so the size check below sees only this request's reply.
		SBStreams.streamClear(FHttpOutput);
		
		if (FUseETags)
			FHttpClient.getRequestParameters().setIfMatch( AETag);
		
		try
		{
			Result = FHttpClient.delete(APath);			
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
					SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "Cloud", "SBBoxDataStorage", "TElBoxDataStorage", "PerformDelete", "Response: " + (AResponse[0]).getText());
				
				SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "Cloud", "SBBoxDataStorage", "TElBoxDataStorage", "PerformDelete", "Result: " + SBStrUtils.intToStr(Result));
			}
		}
		else if (!AAllowEmptyResponse)
			throw new EElBoxDataStorageError(129069, "Empty server response received");

		return Result;
	}

	/**
	 * GET counterpart of performDelete. The ETag goes into If-None-Match only when non-empty,
	 * independent of FUseETags, and is cleared in finally.
	 */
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
		if (!SBStrUtils.stringIsEmpty(AETag))
			FHttpClient.getRequestParameters().setIfNoneMatch(AETag);
	
		try
		{
			Result = FHttpClient.get(APath);
		}
		finally
		{
			FHttpClient.getRequestParameters().setIfNoneMatch(SBStrUtils.EmptyString);
		};
		
		// 304 Not Modified for a conditional request carries no body
		if (SBStrUtils.stringIsEmpty(AETag) || Result != 304)
		{
			// Example: a non-empty ETag with status 304 skips parsing and returns 304 with a null
			// response. An empty ETag always parses the body or applies the empty-response rule.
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

	/**
	 * POST with a JSON body. The payload is serialised to a temporary stream and sent with the
	 * JSON MIME type and, when ETags are enabled, If-Match. Both headers and the stream are
	 * cleaned up in finally. A null payload is forwarded to the body-less overload with the same
	 * arguments.
	 */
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
				// Rewinds the stream after writing so the POST sends the JSON from its start.
				SBStreams.setStreamPosition(AJsonStream, 0L);
				FHttpClient.getRequestParameters().setContentType( SBJSON.CJsonMimeType);
				if (FUseETags)
					FHttpClient.getRequestParameters().setIfMatch( AETag);
				
				Result = FHttpClient.post(APath, AJsonStream, false);
			}
			finally
			{
				FHttpClient.getRequestParameters().setContentType( SBStrUtils.EmptyString);
				FHttpClient.getRequestParameters().setIfMatch( SBStrUtils.EmptyString);
				Object[] tempVar = {AJsonStream};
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
	 * POST with an empty string body. It serves restores without changes and is the fallback of
	 * the JSON overload for a null payload.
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

    /**
     * Multipart upload: sends fields as form values and fileStream as the file part, with fileName
     * in both name positions of postWebForm. Unlike the other overloads there is no allow-empty
     * switch, so an empty reply always throws.
     */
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
            FHttpClient.getRequestParameters().setIfMatch("");
        }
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

    /**
     * PUT with a raw stream body. The content type defaults to application/octet-stream when
     * dataMimeType is empty. Both the content type and If-Match are reset in finally so they do
     * not carry over to the next request.
     */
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
        
        if (!SBStrUtils.stringIsEmpty(dataMimeType))
            FHttpClient.getRequestParameters().setContentType(dataMimeType);
        else
            FHttpClient.getRequestParameters().setContentType("application/octet-stream");

        if(this.FUseETags)
            FHttpClient.getRequestParameters().setIfMatch(ifMatch);

        try 
        {
            result = FHttpClient.put(url, fileStream, false);           
        } 
        finally 
        {
            FHttpClient.getRequestParameters().setContentType("");
            FHttpClient.getRequestParameters().setIfMatch("");
        }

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

    /**
     * Serialises input into a temporary stream, rewinds it and delegates to the stream overload
     * with the JSON MIME type. input must not be null. The temporary stream is freed in finally.
     */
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

        TElMemoryStream dataStream = new TElMemoryStream();
        try 
        {
            input.write(dataStream);
            
            SBStreams.setStreamPosition(dataStream, 0);
            TElJsonObject []_ref_temp = {null};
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
     * Permanently deletes a trashed object, choosing the folder or file endpoint by class and
     * passing its ETag. The array is only read; the caller's slot is not changed.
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
     * Always throws. A null reply raises a generic invalid-response error carrying the status
     * code, and so does a reply without a "type" value. Otherwise EElBoxServerError is raised with
     * the status and the reply. The reply is released in finally as the exception leaves.
     */
    protected final void raiseServerError(int responseCode, TElJsonObject[] aOutput)
    {
        if ((SBDumper.Dumper != null) && (SBDumper.Dumper.getLevel().fpcOrdinal() != 0))
        {
            SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, this.getInternalObjectID() ,"Cloud","SBBoxDataStorage","TElBoxDataStorage","RaiseServerError", "ResponseCode: " + SBStrUtils.intToStr(responseCode));
            if (aOutput[0] != null)
                SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, this.getInternalObjectID() ,"Cloud","SBBoxDataStorage","TElBoxDataStorage","RaiseServerError", "Response: " + aOutput[0].getText());
        }
        if (aOutput[0] == null)
            throw new EElBoxDataStorageError(129069, responseCode, "Invalid server response received");
        try 
        {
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
     * Invokes the progress callback, if one is set, with Cancel preset to false. If the callback
     * sets Cancel, the method throws, and the exception leaves through the proxy stream's event
     * and the running request. The two sizes are forwarded in the order received; the proxy
     * handlers pass the total first and the processed count second.
     */
    protected final void reportProgress(TSBDataStorageProgressFunc Func, TSBDataStorageOperation Operation, long /*Int64 */ ObjSize, long /*Int64 */ TotalSize)
    {
        TSBBoolean Cancel;
        TSBDataStorageProgressFunc func;
        
        Cancel = new TSBBoolean();
        func = new TSBDataStorageProgressFunc();

        Func.fpcDeepCopy(func);
        
        // A callback without code means no progress was requested, so nothing is invoked and
        // cancellation cannot happen.
        if (func.method.code != null)
        {
            TSBBoolean.assign(false).fpcDeepCopy(Cancel);
            func.invoke(Operation, ObjSize, TotalSize, null, Cancel);
            if (TSBBoolean.assign(Cancel))
                throw new EElBoxDataStorageError(129042, "Operation interrupted by user");
        }
    }

    /**
     * Restores to the original place under the original name. Empty destination and name mean
     * objectRestore sends no body.
     */
    public final void restoreObject(TElBoxDataStorageObject obj)
    {
        restoreObject(obj, null, "");
    }

    /**
     * A null targetFolder leaves the destination empty. obj is passed along so the server's reply
     * is loaded into it.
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

    /**
     * Swaps the transport. The old client is detached from the internal buffer only if it still
     * points at it, and the buffer is freed. The client itself is not freed; the caller keeps
     * ownership. Passing the same client again also drops the buffer, which checkTransport creates
     * anew.
     */
    public final void setHttpClient(TElHTTPSClient value)
    {
        if (FHttpClient != null)
        {
            if (FHttpClient.getOutputStream() == FHttpOutput)
                FHttpClient.setOutputStream(null);
            Object[] outputRef = {FHttpOutput};
            SBUtils.freeAndNil(outputRef);
            FHttpOutput = (TElMemoryStream) outputRef[0];
        }
        this.FHttpClient = value;
    }

	// Part of the TElBoxDataStorage class: the Box OAuth2 authorization start
	// and the user endpoint helpers that compose the request URL and create, delete, get and list users.
	// Members used here and declared elsewhere in the class:
	//   protected final void checkTransport()
	//   public final void closeSession()
	//   protected final int performDelete(String s, String s1, boolean z, TElJsonObject[] objects)
	//   protected final int performGet(String s, String s1, boolean z, TElJsonObject[] objects)
	//   protected final int performPost(String s, String s1, boolean z, TElJsonObject[] objects)
	//   protected final void raiseServerError(int i, TElJsonObject[] objects)
	//   private static <T extends Throwable> RuntimeException rethrow$(Throwable thrown) throws T
	/**
	 * Returns the URL to redirect the user to for manual authorization.
	 */
	public final String startAuthorization() {
		// Two paths. With a stored refresh token, a silent refresh is tried first and an empty
		// string is returned on success. Otherwise, or when the grant is rejected, the
		// authorization URL is returned and the OAuth client is kept for completeAuthorization. An
		// already open session (non-empty access token) returns an empty string without any
		// network work.
		try {
			String result = SBStrUtils.EmptyString;

			byte[] oldBuf = new byte[0];

			TElOAuth2Request oAuth2Request = null;

			if (SBDumper.Dumper != null && SBDumper.Dumper.getLevel().fpcOrdinal() != 0)
				SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "Cloud", "SBBoxDataStorage", "TElBoxDataStorage",
					"StartAuthorization", "Starting authorization");

			// Any OAuth client left over from an earlier unfinished start is discarded first.
			Object[] FOAuth__tmp = new Object[] {FOAuth}; SBUtils.freeAndNil(FOAuth__tmp); FOAuth = (TElOAuth2Client) FOAuth__tmp[0];
			if (SBStrUtils.stringIsEmpty(FAccessToken)) {
				// closeSession resets the buffer and tokens so the new session starts clean; the
				// refresh token survives it.
				closeSession();

				checkTransport();

				// The transport is put into plain mode for the token exchange: no OAuth2, no
				// password, at most 3 redirects, keep-alive preferred and HTTP/1.1.
				FHttpClient.setUseOAuth2(false);
				FHttpClient.getRequestParameters().setPassword(SBStrUtils.EmptyString);
				FHttpClient.setMaxRedirections(3);
				FHttpClient.setKeepAlivePolicy(TSBHTTPKeepAlivePolicy.kapPreferKeepAlive);
				FHttpClient.setHTTPVersion(TSBHTTPVersion.hvHTTP11);

				// Settings for the authorization-code grant. Credentials and the redirect URL are
				// copied from the fields at this moment.
				FOAuth = new TElOAuth2Client();
				FOAuth.setAuthURL("https://www.box.com/api/oauth2/authorize");
				FOAuth.setClientID(FClientID);
				FOAuth.setClientSecret(FClientSecret);
				FOAuth.setGrantType(TSBOAuth2GrantType.oauthAuthorizationCode);
				FOAuth.setRedirectURL(FRedirectURL);
				FOAuth.setTokenURL("https://www.box.com/api/oauth2/token");
				FOAuth.setUseURLParams(false);

				if (!SBStrUtils.stringIsEmpty(FRefreshToken)) {
					FOAuth.setRefreshToken(FRefreshToken);
					// refresh returns the token request to send. Its headers go into the client's
					// custom headers for this POST only and are cleared in finally.
					oAuth2Request = FOAuth.refresh();
					try {
						FHttpClient.getRequestParameters().getCustomHeaders().assign(oAuth2Request.getHeader());
						SBStreams.streamClear(FHttpOutput);
						try {
							FHttpClient.post(oAuth2Request.getURL(), oAuth2Request.getBody());
						} finally {
							FHttpClient.getRequestParameters().getCustomHeaders().clear();
						}

						// The array is resized to the stored reply's size and filled from the
						// start; an empty reply leaves a zero-length array.
						oldBuf = (byte[])system.fpc_setlength_dynarr_generic(oldBuf, new byte[(int) SBStreams.streamSize(FHttpOutput)], false, true);
						if ((oldBuf != null ? oldBuf.length : 0) > 0) {
							FHttpOutput.setPosition(0L);
							byte[][] newBuf = new byte[][] {oldBuf};
							SBStreams.streamRead(FHttpOutput, newBuf, 0, oldBuf != null ? oldBuf.length : 0);
							oldBuf = newBuf[0];
							SBStreams.streamClear(FHttpOutput);
						}

						try {
							Object[] oAuth2Request__tmp = new Object[] {oAuth2Request}; SBUtils.freeAndNil(oAuth2Request__tmp); oAuth2Request = (TElOAuth2Request) oAuth2Request__tmp[0];
							oAuth2Request = FOAuth.process(FHttpClient.getResponseHeaders(), oldBuf);
							// no follow-up request means the token exchange has completed
							if (oAuth2Request == null) {
								FAccessToken = FOAuth.getAccessToken();
								FAccessTokenExpiresAt = FOAuth.getExpiresAt();

								// A refresh reply without a new refresh token keeps the old one.
								if (!SBStrUtils.stringIsEmpty(FOAuth.getRefreshToken()))
									FRefreshToken = FOAuth.getRefreshToken();

								FHttpClient.getRequestParameters().setPassword(FAccessToken);
								FHttpClient.setUseOAuth2(true);
								// Custom headers are cleared again so nothing from the exchange
								// reaches the following API requests.
								FHttpClient.getRequestParameters().getCustomHeaders().clear();
								Object[] FOAuth__tmp1 = new Object[] {FOAuth}; SBUtils.freeAndNil(FOAuth__tmp1); FOAuth = (TElOAuth2Client) FOAuth__tmp1[0];
								// An empty string tells the caller no browser step is needed.
								return result;
							}

						} catch (EElOAuth2ServerError e) {
							// Any OAuth error other than invalid_grant is rethrown to the caller.
							if (system.fpc_unicodestr_compare_equal(e.getError(), "invalid_grant") != 0)
								throw e;

							// the refresh token was rejected, fall back to a fresh authorization
							String[] FRefreshToken__tmp = new String[] {FRefreshToken}; SBUtils.releaseString(FRefreshToken__tmp); FRefreshToken = FRefreshToken__tmp[0];
						}

					} finally {
						Object[] oAuth2Request__tmp1 = new Object[] {oAuth2Request}; SBUtils.freeAndNil(oAuth2Request__tmp1); oAuth2Request = (TElOAuth2Request) oAuth2Request__tmp1[0];
					}
				}

				// Reached when there is no refresh token, the refresh was rejected, or process
				// asked for a further request. A fresh authorization needs the redirect URL.
				if (SBStrUtils.stringIsEmpty(FRedirectURL))
					throw new EElBoxDataStorageError(129030, "Redirect URL must not be empty");

				// start yields the request whose URL the user must open; FOAuth stays alive for
				// completeAuthorization.
				oAuth2Request = FOAuth.start();
				try {
					result = oAuth2Request.getURL();
				} finally {
					Object[] oAuth2Request__tmp2 = new Object[] {oAuth2Request}; SBUtils.freeAndNil(oAuth2Request__tmp2); oAuth2Request = (TElOAuth2Request) oAuth2Request__tmp2[0];
				}

				if (SBDumper.Dumper != null && SBDumper.Dumper.getLevel().fpcOrdinal() != 0) {
					String[] message = new String[] {""};
					system.fpc_unicodestr_concat(message, "Result: ", result);

					SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "Cloud", "SBBoxDataStorage", "TElBoxDataStorage",
						"StartAuthorization", message[0]);
				}
			}
			return result;
		} catch (Throwable undeclared$) {
			throw rethrow$(undeclared$);
		}
	}

	/**
	 * URL builder for the users endpoint. For example, ("me", "", "") gives .../users/me?, and
	 * ("42", "/memberships", "") gives .../users/42/memberships?.
	 */
	protected final String userComposeUrl(String userId, String additionalPath, String fields)
	{
		String result = null;
		StringBuilder oUrl = null;
		String[] message = new String[1];
		if (SBDumper.Dumper != null && SBDumper.Dumper.getLevel().fpcOrdinal() != 0) {
			message[0] = "";
			system.fpc_unicodestr_concat(message, "UserId: ", userId);

			SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "Cloud", "SBBoxDataStorage", "TElBoxDataStorage",
				"UserComposeUrl", message[0]);

			message[0] = "";
			system.fpc_unicodestr_concat(message, "AdditionalPath: ", additionalPath);

			SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "Cloud", "SBBoxDataStorage", "TElBoxDataStorage",
				"UserComposeUrl", message[0]);

			message[0] = "";
			system.fpc_unicodestr_concat(message, "Fields: ", fields);

			SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "Cloud", "SBBoxDataStorage", "TElBoxDataStorage",
				"UserComposeUrl", message[0]);
		}

		oUrl = new StringBuilder("https://api.box.com/2.0/users");
		if (!SBStrUtils.stringIsEmpty(userId)) {
			oUrl.append('/');
			oUrl.append(userId);
		}

		if (!SBStrUtils.stringIsEmpty(additionalPath))
			oUrl.append(additionalPath);

		oUrl.append('?');
		if (!SBStrUtils.stringIsEmpty(fields)) {
			oUrl.append("fields=");
			oUrl.append(SBEncoding.urlEncode(fields));
			oUrl.append('&');
		}

		result = oUrl.toString();

		Object[] oUrl__tmp = new Object[] {oUrl}; SBUtils.freeAndNil(oUrl__tmp); oUrl = (StringBuilder) oUrl__tmp[0];

		if (SBDumper.Dumper != null && SBDumper.Dumper.getLevel().fpcOrdinal() != 0) {
			message[0] = "";
			system.fpc_unicodestr_concat(message, "Result: ", result);

			SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "Cloud", "SBBoxDataStorage", "TElBoxDataStorage",
				"UserComposeUrl", message[0]);
		}
		return result;
	}

	/**
	 * POSTs props as the new user's JSON to the users collection, expecting 201. The caller owns
	 * the reply.
	 */
	protected final TElJsonObject userCreate(TElJsonObject props, String fields)
	{
		TElJsonObject result = null;
		String url = null;
		String[] message = new String[1];

		if (SBDumper.Dumper != null && SBDumper.Dumper.getLevel().fpcOrdinal() != 0) {
			if (props != null) {
				message[0] = "";
				system.fpc_unicodestr_concat(message, "Props: ", props.getText());

				SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "Cloud", "SBBoxDataStorage", "TElBoxDataStorage",
					"UserCreate", message[0]);
			}

			message[0] = "";
			system.fpc_unicodestr_concat(message, "Fields: ", fields);

			SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "Cloud", "SBBoxDataStorage", "TElBoxDataStorage",
				"UserCreate", message[0]);
		}

		url = userComposeUrl(SBStrUtils.EmptyString, SBStrUtils.EmptyString, fields);

		TElJsonObject[] resultTmp_ = new TElJsonObject[1];
		resultTmp_[0] = result;
		// The props object is sent as the JSON body of the request.
		int processedStatusCode = performPost(url, SBStrUtils.EmptyString, props, false, resultTmp_);
		result = resultTmp_[0];

		if (processedStatusCode != 201) {
			TElJsonObject[] resultTmp_1 = new TElJsonObject[1];
			resultTmp_1[0] = result;
			raiseServerError(processedStatusCode, resultTmp_1);
			result = resultTmp_1[0];
		}

		String[] urlTmp_ = new String[1];
		urlTmp_[0] = url;
		SBUtils.releaseString(urlTmp_);
		url = urlTmp_[0];

		if (SBDumper.Dumper != null && SBDumper.Dumper.getLevel().fpcOrdinal() != 0 && result != null) {
			message[0] = "";
			system.fpc_unicodestr_concat(message, "Result: ", result.getText());

			SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "Cloud", "SBBoxDataStorage", "TElBoxDataStorage",
				"UserCreate", message[0]);
		}
		return result;
	}

	/**
	 * Deletes a user with DELETE on its URL, an empty ETag and the empty 204 reply accepted.
	 */
	protected final void userDelete(String userId)
	{
		String url = null;

		if (SBDumper.Dumper != null && SBDumper.Dumper.getLevel().fpcOrdinal() != 0) {
			String[] message = new String[] {""};
			system.fpc_unicodestr_concat(message, "UserId: ", userId);

			SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "Cloud", "SBBoxDataStorage", "TElBoxDataStorage",
				"UserDelete", message[0]);
		}

		url = userComposeUrl(userId, SBStrUtils.EmptyString, SBStrUtils.EmptyString);

		TElJsonObject[] result__tmp_ = new TElJsonObject[1];
		int processedStatusCode = performDelete(url, SBStrUtils.EmptyString, true, result__tmp_);
		TElJsonObject result = result__tmp_[0];
		if (processedStatusCode != 204) {
			TElJsonObject[] result__tmp_1 = new TElJsonObject[1];
			result__tmp_1[0] = result;
			raiseServerError(processedStatusCode, result__tmp_1);
			result = result__tmp_1[0];
		}

		String[] urlTmp_ = new String[1];
		urlTmp_[0] = url;
		SBUtils.releaseString(urlTmp_);
		url = urlTmp_[0];
	}

	/**
	 * Reads a user, for example "me" for the signed-in account. With oObj, the JSON is loaded into
	 * it and freed on both success and failure. Without it, the caller owns the JSON.
	 */
	protected final TElJsonObject userGet(String userId, String fields, TElBoxUser oObj)
	{
		TElJsonObject result = null;
		String url = null;
		String[] message = new String[1];
		if (SBDumper.Dumper != null && SBDumper.Dumper.getLevel().fpcOrdinal() != 0) {
			message[0] = "";
			system.fpc_unicodestr_concat(message, "UserId: ", userId);

			SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "Cloud", "SBBoxDataStorage", "TElBoxDataStorage",
				"UserGet", message[0]);

			message[0] = "";
			system.fpc_unicodestr_concat(message, "Fields: ", fields);

			SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "Cloud", "SBBoxDataStorage", "TElBoxDataStorage",
				"UserGet", message[0]);

			if (oObj == null)
				SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "Cloud", "SBBoxDataStorage", "TElBoxDataStorage",
					"UserGet", "Obj: NULL");
		}

		url = userComposeUrl(userId, SBStrUtils.EmptyString, fields);

		TElJsonObject[] resultTmp_ = new TElJsonObject[1];
		resultTmp_[0] = result;
		int processedStatusCode = performGet(url, SBStrUtils.EmptyString, false, resultTmp_);
		result = resultTmp_[0];
		if (processedStatusCode != 200) {
			TElJsonObject[] resultTmp_1 = new TElJsonObject[1];
			resultTmp_1[0] = result;
			raiseServerError(processedStatusCode, resultTmp_1);
			result = resultTmp_1[0];
		}

		String[] urlTmp_ = new String[1];
		urlTmp_[0] = url;
		SBUtils.releaseString(urlTmp_);
		url = urlTmp_[0];

		if (SBDumper.Dumper != null && SBDumper.Dumper.getLevel().fpcOrdinal() != 0 && result != null) {
			message[0] = "";
			system.fpc_unicodestr_concat(message, "Result: ", result.getText());

			SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "Cloud", "SBBoxDataStorage", "TElBoxDataStorage",
				"UserGet", message[0]);
		}

		// when a target object is given, the JSON is loaded into it and released
		if (oObj != null) {
			try {
				oObj.load(result, true);
			} catch (java.lang.Throwable t) {
				Object[] result__tmp = new Object[] {result}; SBUtils.freeAndNil(result__tmp); result = (TElJsonObject) result__tmp[0];
				throw t;
			}
			Object[] result__tmp1 = new Object[] {result}; SBUtils.freeAndNil(result__tmp1); result = (TElJsonObject) result__tmp1[0];
		}
		return result;
	}

	/**
	 * Lists users from the collection URL with the requested fields; the caller owns the reply.
	 */
	protected final TElJsonObject userList(String fields)
	{
		TElJsonObject result = null;
		String url = null;
		String[] message = new String[1];
		if (SBDumper.Dumper != null && SBDumper.Dumper.getLevel().fpcOrdinal() != 0) {
			message[0] = "";
			system.fpc_unicodestr_concat(message, "Fields: ", fields);

			SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "Cloud", "SBBoxDataStorage", "TElBoxDataStorage",
				"UserList", message[0]);
		}
		
		url = userComposeUrl(SBStrUtils.EmptyString, SBStrUtils.EmptyString, fields);

		TElJsonObject[] resultTmp_ = new TElJsonObject[1];
		resultTmp_[0] = result;
		int processedStatusCode = performGet(url, SBStrUtils.EmptyString, false, resultTmp_);
		result = resultTmp_[0];

		if (processedStatusCode != 200) {
			TElJsonObject[] resultTmp_1 = new TElJsonObject[1];
			resultTmp_1[0] = result;
			raiseServerError(processedStatusCode, resultTmp_1);
			result = resultTmp_1[0];
		}

		String[] urlTmp_ = new String[1];
		urlTmp_[0] = url;
		SBUtils.releaseString(urlTmp_);
		url = urlTmp_[0];

		if (SBDumper.Dumper != null && SBDumper.Dumper.getLevel().fpcOrdinal() != 0 && result != null) {
			message[0] = "";
			system.fpc_unicodestr_concat(message, "Result: ", result.getText());

			SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "Cloud", "SBBoxDataStorage", "TElBoxDataStorage",
				"UserList", message[0]);
		}
		return result;
	}

    /**
     * Serialises changes into a stream and PUTs it as application/json, expecting 200. changes
     * must not be null. The stream and URL are released in finally. The reply is then loaded into
     * obj and freed, or returned to the caller when obj is null.
     */
    protected final obnorix.Base.TElJsonObject userUpdate(String userId, obnorix.Base.TElJsonObject changes, TElBoxUser obj) {
        // LOG
        if ((SBDumper.Dumper != null) && (SBDumper.Dumper.getLevel().fpcOrdinal() != 0)) {
            SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "Cloud", "SBBoxDataStorage", "TElBoxDataStorage", "UserUpdate", ("UserId: " + userId));
            if (changes != null)
                SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "Cloud", "SBBoxDataStorage", "TElBoxDataStorage", "UserUpdate", ("Changes: " + changes.getText()));

            if (obj == null)
                SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "Cloud", "SBBoxDataStorage", "TElBoxDataStorage", "UserUpdate", "Obj: NULL");
        }
        // LOG

        String url;
        obnorix.Base.TElJsonObject jobj;
        int res;
        obnorix.Base.TElMemoryStream request;
        url = userComposeUrl(userId, obnorix.Base.SBStrUtils.EmptyString, obnorix.Base.SBStrUtils.EmptyString);
        request = new obnorix.Base.TElMemoryStream();
        try {
            changes.write(request);
            // Rewound so the PUT sends the serialised JSON from its first byte.
            obnorix.Base.SBStreams.setStreamPosition(request, 0);
            {
                obnorix.Base.TElJsonObject[] _jobj_ = new obnorix.Base.TElJsonObject[1];
                res = performPut(url, obnorix.Base.SBStrUtils.EmptyString, request, "application/json", false, _jobj_);
                jobj = _jobj_[0];
            }
            if (res != 200) {
                {
                    obnorix.Base.TElJsonObject[] _jobj_ = new obnorix.Base.TElJsonObject[1];
                    _jobj_[0] = jobj;
                    raiseServerError(res, _jobj_);
                    jobj = _jobj_[0];
                }
            }
        } finally {
            {
                obnorix.Base.TElMemoryStream[] _request_ = new obnorix.Base.TElMemoryStream[1];
                _request_[0] = request;
                obnorix.Base.SBUtils.freeAndNil(_request_);
                request = _request_[0];
            }
            {
                String[] _url_ = new String[1];
                _url_[0] = url;
                obnorix.Base.SBUtils.releaseString(_url_);
                url = _url_[0];
            }
        }

        // LOG
        if ((SBDumper.Dumper != null) && (SBDumper.Dumper.getLevel().fpcOrdinal() != 0) && (jobj != null))
            SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "Cloud", "SBBoxDataStorage", "TElBoxDataStorage", "UserUpdate", ("Result: " + jobj.getText()));
        // LOG

        if (obj != null) {
            // the response is loaded into the given object and then released
            try {
                obj.load(jobj, true);
            } finally {
                obnorix.Base.TElJsonObject[] _jobj_ = new obnorix.Base.TElJsonObject[1];
                _jobj_[0] = jobj;
                obnorix.Base.SBUtils.freeAndNil(_jobj_);
                jobj = _jobj_[0];
            }
        }

        return jobj;
    }

    /**
     * The alias path is built first and passed to userComposeUrl as its additional path, so the
     * query string follows it. Example: ("42", "7", "") gives .../users/42/email_aliases/7?, and
     * an empty aliasId addresses the user's alias collection.
     */
    protected final String userEmailAliasComposeUrl(String userId, String aliasId, String fields) {
        StringBuilder url;
        String tmpUrl;
        // LOG
        if ((SBDumper.Dumper != null) && (SBDumper.Dumper.getLevel().fpcOrdinal() != 0)) {
            SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "Cloud", "SBBoxDataStorage", "TElBoxDataStorage", "UserEmailAliasComposeUrl", ("UserId: " + userId));
            SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "Cloud", "SBBoxDataStorage", "TElBoxDataStorage", "UserEmailAliasComposeUrl", ("AliasId: " + aliasId));
            SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "Cloud", "SBBoxDataStorage", "TElBoxDataStorage", "UserEmailAliasComposeUrl", ("Fields: " + fields));
        }
        // LOG

        url = new StringBuilder("/email_aliases");
        if (!obnorix.Base.SBStrUtils.stringIsEmpty(aliasId)) {
            url.append('/');
            url.append(aliasId);
        }

        tmpUrl = url.toString();
        {
            StringBuilder[] _url_ = new StringBuilder[1];
            _url_[0] = url;
            obnorix.Base.SBUtils.freeAndNil(_url_);
            url = _url_[0];
        }
        tmpUrl = userComposeUrl(userId, tmpUrl, fields);

        // LOG
        if ((SBDumper.Dumper != null) && (SBDumper.Dumper.getLevel().fpcOrdinal() != 0))
            SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "Cloud", "SBBoxDataStorage", "TElBoxDataStorage", "UserEmailAliasComposeUrl", ("Result: " + tmpUrl));
        // LOG

        return tmpUrl;
    }

    /**
     * POSTs {"email": email} to the user's alias collection, expecting 201. The body is freed in
     * finally, and the caller owns the reply.
     */
    protected final obnorix.Base.TElJsonObject userEmailAliasAdd(String userId, String email, String fields) {
        String url;
        obnorix.Base.TElJsonObject obj;
        obnorix.Base.TElJsonObject log;
        int res;
        // LOG
        if ((SBDumper.Dumper != null) && (SBDumper.Dumper.getLevel().fpcOrdinal() != 0)) {
            SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "Cloud", "SBBoxDataStorage", "TElBoxDataStorage", "UserEmailAliasAdd", ("UserId: " + userId));
            SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "Cloud", "SBBoxDataStorage", "TElBoxDataStorage", "UserEmailAliasAdd", ("Email: " + email));
            SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "Cloud", "SBBoxDataStorage", "TElBoxDataStorage", "UserEmailAliasAdd", ("Fields: " + fields));
        }
        // LOG

        url = userEmailAliasComposeUrl(userId, obnorix.Base.SBStrUtils.EmptyString, fields);
        obj = new obnorix.Base.TElJsonObject();
        try {
            obj.setStringValue("email", email);
            {
                String _url_ = url;
                obnorix.Base.TElJsonObject[] _log_ = new obnorix.Base.TElJsonObject[1];
                res = performPost(_url_, obnorix.Base.SBStrUtils.EmptyString, obj, false, _log_);
                log = _log_[0];
            }
            if (res != 201) {
                {
                    obnorix.Base.TElJsonObject[] _log_ = new obnorix.Base.TElJsonObject[1];
                    _log_[0] = log;
                    raiseServerError(res, _log_);
                    log = _log_[0];
                }
            }
        } finally {
            {
                obnorix.Base.TElJsonObject[] _obj_ = new obnorix.Base.TElJsonObject[1];
                _obj_[0] = obj;
                obnorix.Base.SBUtils.freeAndNil(_obj_);
                obj = _obj_[0];
            }
            {
                String[] _url_ = new String[1];
                _url_[0] = url;
                obnorix.Base.SBUtils.releaseString(_url_);
                url = _url_[0];
            }
        }

        // LOG
        if ((SBDumper.Dumper != null) && (SBDumper.Dumper.getLevel().fpcOrdinal() != 0) && (log != null))
            SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "Cloud", "SBBoxDataStorage", "TElBoxDataStorage", "UserEmailAliasAdd", ("Result: " + log.getText()));
        // LOG

        return log;
    }

    /**
     * Deletes one alias with DELETE on its URL, an empty ETag and the empty 204 reply accepted.
     */
    protected final void userEmailAliasDelete(String userId, String aliasId) {
        String url;
        obnorix.Base.TElJsonObject obj;
        int res;
        // LOG
        if ((SBDumper.Dumper != null) && (SBDumper.Dumper.getLevel().fpcOrdinal() != 0)) {
            SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "Cloud", "SBBoxDataStorage", "TElBoxDataStorage", "UserEmailAliasDelete", ("UserId: " + userId));
            SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "Cloud", "SBBoxDataStorage", "TElBoxDataStorage", "UserEmailAliasDelete", ("AliasId: " + aliasId));
        }
        // LOG

        url = userEmailAliasComposeUrl(userId, aliasId, obnorix.Base.SBStrUtils.EmptyString);
        {
            String _url_ = url;
            obnorix.Base.TElJsonObject[] _obj_ = new obnorix.Base.TElJsonObject[1];
            res = performDelete(_url_, obnorix.Base.SBStrUtils.EmptyString, true, _obj_);
            obj = _obj_[0];
        }
        if (res != 204) {
            {
                obnorix.Base.TElJsonObject[] _obj_ = new obnorix.Base.TElJsonObject[1];
                _obj_[0] = obj;
                raiseServerError(res, _obj_);
                obj = _obj_[0];
            }
        }
        {
            String[] _url_ = new String[1];
            _url_[0] = url;
            obnorix.Base.SBUtils.releaseString(_url_);
            url = _url_[0];
        }
    }

    /**
     * Lists a user's email aliases with the requested fields, expecting 200; the caller owns the
     * reply.
     */
    protected final obnorix.Base.TElJsonObject userEmailAliasList(String userId, String fields) {
        String url;
        obnorix.Base.TElJsonObject items;
        int res;
        // LOG
        if ((SBDumper.Dumper != null) && (SBDumper.Dumper.getLevel().fpcOrdinal() != 0)) {
            SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "Cloud", "SBBoxDataStorage", "TElBoxDataStorage", "UserEmailAliasList", ("UserId: " + userId));
            SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "Cloud", "SBBoxDataStorage", "TElBoxDataStorage", "UserEmailAliasList", ("Fields: " + fields));
        }
        // LOG

        url = userEmailAliasComposeUrl(userId, obnorix.Base.SBStrUtils.EmptyString, fields);
        {
            String _url_ = url;
            obnorix.Base.TElJsonObject[] _items_ = new obnorix.Base.TElJsonObject[1];
            res = performGet(_url_, obnorix.Base.SBStrUtils.EmptyString, false, _items_);
            items = _items_[0];
        }
        if (res != 200) {
            {
                obnorix.Base.TElJsonObject[] _items_ = new obnorix.Base.TElJsonObject[1];
                _items_[0] = items;
                raiseServerError(res, _items_);
                items = _items_[0];
            }
        }
        {
            String[] _url_ = new String[1];
            _url_[0] = url;
            obnorix.Base.SBUtils.releaseString(_url_);
            url = _url_[0];
        }

        // LOG
        if ((SBDumper.Dumper != null) && (SBDumper.Dumper.getLevel().fpcOrdinal() != 0) && (items != null))
            SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "Cloud", "SBBoxDataStorage", "TElBoxDataStorage", "UserEmailAliasList", ("Result: " + items.getText()));
        // LOG

        return items;
    }

    /**
     * Empty hook that the static initializer calls once when the class is loaded.
     */
    public static void fpc_init_typed_consts_helper() {
    }

    /**
     * Empty until an authorization or refresh succeeds; closeSession clears it.
     */
    public String getAccessToken() {
        return FAccessToken;
    }

    /**
     * Expiry reported by the OAuth client at the last token exchange; closeSession resets it to
     * the empty date.
     */
    public java.util.Date getAccessTokenExpiration() {
        return FAccessTokenExpiresAt;
    }

    public String getClientID() {
        return FClientID;
    }

    /**
     * Takes effect at the next startAuthorization, when a new OAuth client is built.
     */
    public void setClientID(String Value) {
        FClientID = Value;
    }

    public String getClientSecret() {
        return FClientSecret;
    }

    /**
     * Like the client ID, it is read only when startAuthorization builds the OAuth client.
     */
    public void setClientSecret(String Value) {
        FClientSecret = Value;
    }

    public TElBoxGroups getGroups() {
        return FGroups;
    }

    /**
     * Returns the assigned transport, which this class does not own.
     */
    public obnorix.HTTPClient.TElHTTPSClient getHTTPClient() {
        return FHttpClient;
    }

    public String getRedirectURL() {
        return FRedirectURL;
    }

    /**
     * Needed only for the browser path of startAuthorization; an empty value there throws.
     */
    public void setRedirectURL(String Value) {
        FRedirectURL = Value;
    }

    /**
     * Storing this value lets a later session skip the browser step. It can change after each
     * refresh.
     */
    public String getRefreshToken() {
        return FRefreshToken;
    }

    /**
     * A token set before startAuthorization lets it refresh silently instead of returning a URL.
     */
    public void setRefreshToken(String Value) {
        FRefreshToken = Value;
    }

    public boolean getUseETags() {
        return FUseETags;
    }

    /**
     * Affects If-Match on deletes, posts, puts and ranged reads. Conditional GETs depend only on
     * whether an ETag is passed.
     */
    public void setUseETags(boolean Value) {
        FUseETags = Value;
    }

    public TElBoxUsers getUsers() {
        return FUsers;
    }

    /**
     * Rethrow helper. The cast to T is erased at runtime, so any Throwable, checked or not, is
     * thrown unchanged. The compiler sees a RuntimeException return type, which lets callers write
     * throw rethrow$(...) without a throws clause.
     */
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException rethrow$(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
