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

/**
 * Box cloud storage backed by an HTTPS client and OAuth2 access token; starts with an empty token
 * and empty expiry, so a session must be opened before calls that need authorization.
 */
public class TElBoxDataStorage extends TElCustomDataStorage 
{
	protected long FProxyProcessed;
	protected long FProxyTotal;
	protected TSBDataStorageProgressFunc FProxyProgressFunc = new TSBDataStorageProgressFunc();
	protected String FAccessToken = SBStrUtils.EmptyString;
	protected Date FAccessTokenExpiresAt = SBDateUtils.emptyDateTime();
	protected String FClientID = SBStrUtils.EmptyString;
	protected String FClientSecret = SBStrUtils.EmptyString;
	protected TElHTTPSClient FHttpClient;
	protected TElMemoryStream FHttpOutput;
	protected TElOAuth2Client FOAuth;
	protected String FRedirectURL;
	protected String FRefreshToken;
	protected boolean FUseETags;
	protected TElBoxGroups FGroups;
	protected TElBoxUsers FUsers;

	public  TElBoxDataStorage()
	{
		super();
		// Metadata is kept embedded with the object by default, and existing items are overwritten
		// unless the caller changes these flags.
		FEmbeddedMetadataMode = true;
		FHttpClient = null;
		FHttpOutput = null;
		FOAuth = null;
		FOverwrite = true;
		FRedirectURL = SBStrUtils.EmptyString;
		FRefreshToken = SBStrUtils.EmptyString;
		FUseETags = true;
		// Groups and users helpers hold a reference to this storage and are freed in Destroy.
		FGroups = new TElBoxGroups(this);
		FUsers = new TElBoxUsers(this);
	}

	@Override
	public void Destroy()
	{
		// Detaching through the setter rather than clearing the field lets the setter handle any
		// unhooking from the client; the client itself is not freed here.
		setHttpClient(null);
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
		// Each credential string is released and written back, so the token, client secret and
		// refresh token are cleared before the base destructor runs.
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
		// Base cleanup runs last because the fields released above belong to this class.
		super.Destroy();
	}

	public final TElBoxFolder acquireTrashedFolder(String ID)
	{
		// Logging is skipped entirely when no dumper is installed or its level ordinal is zero, so
		// normal runs pay no string building cost.
		if ((SBDumper.Dumper != null) && (SBDumper.Dumper.getLevel().fpcOrdinal() != 0))  
		{
				SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), 
				"Cloud", "SBBoxDataStorage", "TElBoxDataStorage", "AcquireTrashedFolder", "ID: " + ID);
		}
		TElBoxFolder result = null;
		// Final flag true asks for the trashed copy of the item; the flag before it marks the
		// target as a folder. The field list names exactly the attributes requested for the
		// returned object.
		TElBoxAcquireParams params = new TElBoxAcquireParams(ID, SBStrUtils.EmptyString, 
			"sequence_id,etag,name,created_at,modified_at,description,size,created_by,modified_by,trashed_at,purged_at,content_created_at,content_modified_at,owned_by,shared_link,folder_upload_email,parent,path_collection,item_status,sync_state,has_collaborations",
			true, true);
		try 
		{
			// The cast assumes dsAcquireObject returns a folder for folder params; it may return
			// null, which is logged and passed back to the caller.
			result = (TElBoxFolder) dsAcquireObject(params);
		}
		finally 
		{
			// Params are freed in finally so they are released even if the request throws; the
			// exception still propagates.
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

	public final TElBoxFile acquireTrashedFile(String ID)
	{
		if ((SBDumper.Dumper != null) && (SBDumper.Dumper.getLevel().fpcOrdinal() != 0))  
		{
				SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), 
				"Cloud", "SBBoxDataStorage", "TElBoxDataStorage", "AcquireTrashedFile", "ID: " + ID);
		}
		TElBoxFile result = null;
		// Folder flag false and trashed flag true; the file field list adds sha1 and
		// version_number, which folders do not carry.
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

	protected final void checkTransport()
	{
		// Every request path depends on a transport, so its absence fails with error 129039 rather
		// than a null dereference later.
		if (FHttpClient == null)
		{
			throw new EElBoxDataStorageError(129039, "The property TElBoxDataStorage.HTTPClient does not point to a transport component");
		}
		// Attach an internal buffer when the client has no output stream of its own
		if (FHttpClient.getOutputStream() == null)
		{
			// The internal buffer is created once and reused across calls; closeSession frees it
			// and sets it back to null, so the next check creates a fresh one.
			if (FHttpOutput == null)
			{
				FHttpOutput = new TElMemoryStream();
			}
			// Runs only when the client has no output stream, so a stream the caller attached is
			// left untouched and receives responses instead of the internal buffer.
			FHttpClient.setOutputStream(FHttpOutput);
		}
	}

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
		// An empty ID yields the collection URL itself, e.g. ".../2.0/collaborations?", while "42"
		// yields ".../collaborations/42?".
		if (!SBStrUtils.stringIsEmpty(collaborationID))
		{
			result.append('/');
			result.append(collaborationID);
		}
		// The '?' is always appended, and each query parameter ends with '&', so the URL may end
		// in '?' or '&'; the server is expected to accept this.
		result.append('?');
		if (!SBStrUtils.stringIsEmpty(fields))
		{
			result.append("fields=");
			// The field list is URL-encoded, so its commas are sent escaped, e.g. "id,role"
			// becomes "id%2Crole".
			result.append(SBEncoding.urlEncode(fields));
			result.append('&');
		}
		// The string is taken before the builder is released, since the builder is set to null
		// right after.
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
			// The output stream is detached before closing, so the client never keeps a reference
			// to the buffer freed a few lines below.
			FHttpClient.setOutputStream(null);
			FHttpClient.close(false);
		}
		// The OAuth client is dropped with the session; tokens obtained through it are cleared
		// below, so the next session must authorize again.
		Object[] tempObj = {FOAuth};
		SBUtils.freeAndNil(tempObj);
		FOAuth = (TElOAuth2Client) tempObj[0];
		Object[] tempObj2 = {FHttpOutput};
		SBUtils.freeAndNil(tempObj2);
		FHttpOutput = (TElMemoryStream) tempObj2[0];
		// Clearing the token and its expiry together keeps them consistent; an empty expiry
		// alongside a stale token could otherwise look valid.
		FAccessToken = SBStrUtils.EmptyString;
		FAccessTokenExpiresAt = SBDateUtils.emptyDateTime();
	}

	static {
		// Initializes the class's typed constants when the class is loaded.
		fpc_init_typed_consts_helper();
	}
}
