package obnorix.Cloud;

import obnorix.Base.SBDumper;
import obnorix.Base.SBEncoding;
import obnorix.Base.SBStrUtils;
import obnorix.Base.SBUtils;
import obnorix.Base.TElJsonObject;
import obnorix.Base.TSBDumperDetailLevel;

/**
 * Box-backed data storage: each helper builds a Box API 2.0 URL, performs one request, and raises
 * a server error unless the exact expected status comes back.
 */
public class TElBoxDataStorage extends TElCustomDataStorage
{
	
	protected final TElJsonObject fileVersionList(String fileID)
	{
		TElJsonObject result = null;
		
		if ((SBDumper.Dumper != null) && (SBDumper.Dumper.getLevel().fpcOrdinal() != 0))
		{
			SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "Cloud", "SBBoxDataStorage", "TElBoxDataStorage", "FileVersionList", "FileId: " + fileID);
		}
		
		// Versions are listed with GET and only status 200 counts as success.
		String url = fileComposeUrl(fileID, "/versions", SBStrUtils.EmptyString, false);
		TElJsonObject[] response = new TElJsonObject[1];
		// On failure raiseServerError is expected to throw; the response object is passed so its
		// error body can be reported.
		int rc = performGet(url, SBStrUtils.EmptyString, false, response);
		if (rc != 200)
		{
			raiseServerError(rc, response);
		}
		result = response[0];
		
		String[] urlRef = {url};
		SBUtils.releaseString(urlRef);
		url = urlRef[0];
		
		// The result is logged only when debug output is on and a response object exists.
		if ((SBDumper.Dumper != null) && (SBDumper.Dumper.getLevel().fpcOrdinal() != 0) && (result != null))
		{
			SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "Cloud", "SBBoxDataStorage", "TElBoxDataStorage", "FileVersionList", "Result: " + result.getText());
		}
		
		return result;
	}
	
	protected final TElJsonObject fileVersionPromote(String fileID, String versionID)
	{
		TElJsonObject result = null;
		
		if ((SBDumper.Dumper != null) && (SBDumper.Dumper.getLevel().fpcOrdinal() != 0))
		{
			SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "Cloud", "SBBoxDataStorage", "TElBoxDataStorage", "FileVersionPromote", "FileId: " + fileID);
			SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "Cloud", "SBBoxDataStorage", "TElBoxDataStorage", "FileVersionPromote", "VersionId: " + versionID);
		}
		
		// Promoting a version means POSTing to ".../versions/current"; only status 201 counts as
		// success.
		String url = fileComposeUrl(fileID, "/versions/current", SBStrUtils.EmptyString, false);
		String[] suffixRef = {"/versions/current"};
		SBUtils.releaseString(suffixRef);
		
		TElJsonObject body = new TElJsonObject();
		try
		{
			// The body names the version to promote, e.g. {"type":"file_version","id":versionID}.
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
		
		// An empty id yields the bare collection URL ".../folders", which folderCreate relies on
		// to POST a new folder.
		if (!SBStrUtils.stringIsEmpty(id))
		{
			builder.append('/');
			builder.append(id);
		}
		
		if (!SBStrUtils.stringIsEmpty(suffix))
		{
			builder.append(suffix);
		}
		
		// The '?' is always appended, and each optional parameter ends with '&', so callers can
		// append further "name=value" pairs straight onto the returned URL, e.g.
		// folderComposeUrl("123", "/items", "name") gives ".../folders/123/items?fields=name&".
		builder.append('?');
		
		if (!SBStrUtils.stringIsEmpty(fieldList))
		{
			builder.append("fields=");
			// The field list is URL-encoded, so commas in it are escaped rather than passed
			// literally.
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
	
	protected final TElJsonObject folderCopy(String folderID, String destinationFolderID, String name, String newName, String fieldList)
	{
		return objectCopy(folderID, destinationFolderID, name, newName, fieldList, true);
	}
	
	/**
	 * Creates folder "name" under parent folderID; the parent is sent as a nested object {"id":
	 * folderID}.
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
			
			// The nested object is attached to the request, so freeing the request at the end
			// covers it as well.
			TElJsonObject parent = new TElJsonObject();
			parent.setStringValue("id", folderID);
			request.setValue("parent", parent);
			
			String url = folderComposeUrl(SBStrUtils.EmptyString, SBStrUtils.EmptyString, SBStrUtils.EmptyString);
			
			TElJsonObject[] response = new TElJsonObject[1];
			int rc = performPost(url, SBStrUtils.EmptyString, request, false, response);
			// Creation is accepted only with status 201.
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
			// Appended directly with no leading separator, because folderComposeUrl already ends
			// with '?' (or '&' when fields were given).
			url = (url + "recursive" + "=" + "true");
		}
		TElJsonObject[] response = new TElJsonObject[1];
		// A successful delete must answer 204; the response object is then released here since
		// this method returns nothing.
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
	
	protected final TElJsonObject folderGet(String id, String fieldList, String etag, boolean includePath, TElBoxDataStorageObject tempObject)
	{
		return objectGet(id, fieldList, etag, true, includePath, tempObject);
	}
	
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
		// Zero means "not given": neither offset=0 nor limit=0 is ever sent, leaving the server
		// defaults.
		if (startFrom != 0)
		{
			builder.append("offset=");
			builder.append(Integer.valueOf(startFrom).toString());
			builder.append('&');
		}
		
		// limit is appended last and without a trailing '&', so nothing may be appended after it.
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
	
	protected final void folderPurge(String id, String etag)
	{
		objectPurge(id, etag, true);
	}
	
	protected final TElJsonObject folderRestore(String id, String name, String parentId, TElBoxDataStorageObject tempObject)
	{
		return objectRestore(id, name, parentId, true, tempObject);
	}
	
	protected final TElJsonObject folderUpdate(String id, String name, String parentId, TElJsonObject sharedLink, TElBoxDataStorageObject tempObject)
	{
		return objectUpdate(id, name, parentId, true, sharedLink, tempObject);
	}
	
	/**
	 * Loads the current user ("me"); returns null when no response object is returned.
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
				// On success the raw JSON is freed, because the user object keeps only what load
				// extracted.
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
};
