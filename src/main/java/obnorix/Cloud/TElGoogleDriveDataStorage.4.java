package obnorix.Cloud;

import org.freepascal.rtl.TObject;
import org.freepascal.rtl.system;
import obnorix.Base.SBStrUtils;
import obnorix.Base.SBUtils;
import obnorix.Base.TElJsonObject;
import obnorix.Base.TElMemoryStream;
import obnorix.Base.TElStream;
import obnorix.HTTPClient.TElHTTPSClient;

public class TElGoogleDriveDataStorage extends TElCustomDataStorage
{

	protected TSBDataStorageProgressFunc FProxyProgressFunc = new TSBDataStorageProgressFunc();
	protected long FProxyProcessed;
	protected long FProxyTotal;
	protected TElHTTPSClient FHttpClient;
	protected TElMemoryStream FHttpOutput;

	/**
	 * Only one proxy can be tracked at a time: the processed and total counters and the progress
	 * callback are instance fields that each new proxy resets, so overlapping transfers on one
	 * storage object would share them.
	 */
	protected final TElProxyStream createProxyStream(TElStream baseStream, long count, boolean readOperation, TSBDataStorageProgressFunc progressFunc)
	{
		TElProxyStream result;
		// The caller's callback is copied into a local first and then into the field, so the field
		// holds its own copy rather than a reference to the caller's object.
		TSBDataStorageProgressFunc funcCopy = new TSBDataStorageProgressFunc();

		progressFunc.fpcDeepCopy(funcCopy);
		result = new TElProxyStream(baseStream);
		if (!readOperation)
		{
			// A write-direction proxy receives downloaded data, so only the after-write handler is
			// attached; a read-direction proxy attaches only the after-read handler.
			result.setOnAfterWrite(new TSBProxyStreamReadWriteEvent(this, "handleProxyAfterWrite", new Class[]{TObject.class, long.class}));
		}
		else
		{
			result.setOnAfterRead(new TSBProxyStreamReadWriteEvent(this, "handleProxyAfterRead", new Class[]{TObject.class, long.class}));
		}
		
		FProxyProcessed = 0;
		// A count of -1 means the size is unknown until the HTTP response supplies it; see
		// handleProxyAfterWrite.
		FProxyTotal = count;
		funcCopy.fpcDeepCopy(FProxyProgressFunc);
		return result;
	}

	public final TElGoogleDriveAccountInfo getAccountInfo()
	{
		TElGoogleDriveAccountInfo result;
		TElJsonObject json;
		json = aboutGet(SBStrUtils.EmptyString, null);
		result = new TElGoogleDriveAccountInfo(this);
		try
		{
			// On success the account info owns the loaded data and the parsed JSON is freed; on
			// any failure both objects are freed before the exception is rethrown, so the caller
			// receives either a complete result or nothing.
			result.load(json, false);
			Object[] jsonHolder = new Object[]{json};
			SBUtils.freeAndNil(jsonHolder);
			json = (TElJsonObject)jsonHolder[0];
		}
		catch (java.lang.Throwable e)
		{
			Object[] resultHolder = new Object[]{result};
			SBUtils.freeAndNil(resultHolder);
			result = (TElGoogleDriveAccountInfo)resultHolder[0];
			Object[] jsonHolder = new Object[]{json};
			SBUtils.freeAndNil(jsonHolder);
			json = (TElJsonObject)jsonHolder[0];
			throw e;
		}
		return result;
	}

	public final boolean getObjectThumbnail(TElGoogleDriveDataStorageObject obj, TElStream stream)
	{
		boolean result;

		result = false;
		if (!SBStrUtils.stringIsEmpty(obj.FThumbnailLink))
		{
			// The shared HTTP client writes into the caller's stream only for this request; the
			// finally block always restores the usual output buffer so later API calls are not
			// written into the caller's stream.
			FHttpClient.setOutputStream(stream);
			try
			{
				// Only status 200 counts as success; any other status returns false, and an object
				// with an empty thumbnail link returns false without any request.
				result = (FHttpClient.get(obj.FThumbnailLink) == 200);
			}
			finally
			{
				FHttpClient.setOutputStream(FHttpOutput);
			}
		}
		return result;
	}

	protected final void handleProxyAfterRead(TObject sender, long count)
	{
		// Progress is reported before the count is added, so each report lags one chunk behind and
		// the final chunk is never reported as processed; the operation tag here is dsoWrite
		// because data read from the local stream is being uploaded.
		reportProgress(FProxyProgressFunc, TSBDataStorageOperation.dsoWrite, FProxyTotal, FProxyProcessed);
		FProxyProcessed += count;
	}

	protected final void handleProxyAfterWrite(TObject sender, long count)
	{
		if (FProxyTotal == -1)
		{
			// Content length is only known once the response has started arriving, so a total of
			// -1 is resolved on the first write callback; an initial zero-progress report is sent
			// before any bytes are counted.
			FProxyTotal = FHttpClient.getContentLength();
			if (FProxyProcessed == 0)
				reportProgress(FProxyProgressFunc, TSBDataStorageOperation.dsoRead, FProxyTotal, 0);
		}

		FProxyProcessed += count;

		// Reported after adding the count, so the last report for a download shows processed equal
		// to the byte total, e.g. 3 writes of 4096 bytes give 4096, 8192, 12288.
		reportProgress(FProxyProgressFunc, TSBDataStorageOperation.dsoRead, FProxyTotal, FProxyProcessed);
	}

	public final void list(TElGoogleDriveFolder folder, TElDataStorageObjectList result)
	{
		String queryParams;
		TElGoogleDriveListParams params;
		if (folder != null)
		{
			// The folder ID is placed between double quotes without escaping, so the ID must not
			// itself contain a double quote; a null folder falls back to the unfiltered list
			// overload.
			queryParams = SBStrUtils.format("(\"%s\" in parents) and (trashed=false)", new Object[]{folder.getID()});
			params = new TElGoogleDriveListParams(queryParams,  SBStrUtils.EmptyString, SBStrUtils.EmptyString, 0);
			try
			{
				dsList(params, result);
			}
			finally
			{
				Object[] paramsHolder = new Object[]{params};
				SBUtils.freeAndNil(paramsHolder);
				params = (TElGoogleDriveListParams)paramsHolder[0];
				String[] queryHolder = new String[]{queryParams};
				SBUtils.releaseString(queryHolder);
				queryParams = queryHolder[0];
			}
		}
		else
			list(result);
	}

	public final void list(TElGoogleDriveFolder folder, String objectName, TElDataStorageObjectList result)
	{
		String queryParams;
		TElGoogleDriveListParams params;
		if (folder != null)
			queryParams = SBStrUtils.format("trashed=false and name=\"%s\" and \"%s\" in parents", new Object[]{objectName, folder.getID()});
		else
			queryParams = SBStrUtils.format("trashed=false and name=\"%s\"", new Object[]{objectName});
		params = new TElGoogleDriveListParams(queryParams,  SBStrUtils.EmptyString, SBStrUtils.EmptyString, 0);
		try
		{
			dsList(params, result);
		}
		finally
		{
			Object[] paramsHolder = new Object[]{params};
			SBUtils.freeAndNil(paramsHolder);
			params = (TElGoogleDriveListParams)paramsHolder[0];
			String[] queryHolder = new String[]{queryParams};
			SBUtils.releaseString(queryHolder);
			queryParams = queryHolder[0];
		}
	}

	public final void list(TElGoogleDriveFolder folder, boolean sharedFirst, String enableParams, TElDataStorageObjectList result)
	{
		String queryParams;
		TElGoogleDriveListParams params;
		if (folder != null)
			queryParams = SBStrUtils.format("(\"%s\" in parents) and (trashed=false)", new Object[]{folder.getID()});
		else
			queryParams = "trashed=false";
		params = new TElGoogleDriveListParams(queryParams,  SBStrUtils.EmptyString, SBStrUtils.EmptyString, 0, sharedFirst, enableParams);
		try
		{
			dsList(params, result);
		}
		finally
		{
			Object[] paramsHolder = new Object[]{params};
			SBUtils.freeAndNil(paramsHolder);
			params = (TElGoogleDriveListParams)paramsHolder[0];
			String[] queryHolder = new String[]{queryParams};
			SBUtils.releaseString(queryHolder);
			queryParams = queryHolder[0];
		}
	}

	public final void list(TElGoogleDriveFolder folder, String objectName, boolean sharedFirst, String enableParams, TElDataStorageObjectList result)
	{
		String queryParams;
		TElGoogleDriveListParams params;
		if (folder != null)
			queryParams = SBStrUtils.format("trashed=false and name=\"%s\" and \"%s\" in parents", new Object[]{objectName, folder.getID()});
		else
			queryParams = SBStrUtils.format("trashed=false and name=\"%s\"", new Object[]{objectName});
		params = new TElGoogleDriveListParams(queryParams,  SBStrUtils.EmptyString, SBStrUtils.EmptyString, 0, sharedFirst, enableParams);
		try
		{
			dsList(params, result);
		}
		finally
		{
			Object[] paramsHolder = new Object[]{params};
			SBUtils.freeAndNil(paramsHolder);
			params = (TElGoogleDriveListParams)paramsHolder[0];
			String[] queryHolder = new String[]{queryParams};
			SBUtils.releaseString(queryHolder);
			queryParams = queryHolder[0];
		}
	}

	public final void list(TElGoogleDriveTeamDrive teamDrive, TElDataStorageObjectList result)
	{
		String queryParams;
		TElGoogleDriveListParams params;
		if (teamDrive != null)
		{
			queryParams = SBStrUtils.format("(\"%s\" in parents) and (trashed=false)", new Object[]{teamDrive.getID()});
			// Team drive queries always switch the shared-first flag on and pass the team drive ID
			// as the extra parameter.
			params = new TElGoogleDriveListParams(queryParams,  SBStrUtils.EmptyString, SBStrUtils.EmptyString, 0, true, teamDrive.getID());
			try
			{
				dsList(params, result);
			}
			finally
			{
				Object[] paramsHolder = new Object[]{params};
				SBUtils.freeAndNil(paramsHolder);
				params = (TElGoogleDriveListParams)paramsHolder[0];
				String[] queryHolder = new String[]{queryParams};
				SBUtils.releaseString(queryHolder);
				queryParams = queryHolder[0];
			}
		}
		else
			list(result);
	}

	public final void list(TElGoogleDriveTeamDrive teamDrive, String objectName, TElDataStorageObjectList result)
	{
		String queryParams;
		TElGoogleDriveListParams params;
		if (teamDrive != null)
			queryParams = SBStrUtils.format("trashed=false and name=\"%s\" and \"%s\" in parents", new Object[]{objectName, teamDrive.getID()});
		else
			queryParams = SBStrUtils.format("trashed=false and name=\"%s\"", new Object[]{objectName});
		if (teamDrive != null)
			params = new TElGoogleDriveListParams(queryParams,  SBStrUtils.EmptyString, SBStrUtils.EmptyString, 0, true, teamDrive.getID());
		else
			params = new TElGoogleDriveListParams(queryParams,  SBStrUtils.EmptyString, SBStrUtils.EmptyString, 0);
		try
		{
			dsList(params, result);
		}
		finally
		{
			Object[] paramsHolder = new Object[]{params};
			SBUtils.freeAndNil(paramsHolder);
			params = (TElGoogleDriveListParams)paramsHolder[0];
			String[] queryHolder = new String[]{queryParams};
			SBUtils.releaseString(queryHolder);
			queryParams = queryHolder[0];
		}
	}

	public final void listFolders(TElDataStorageObjectList result)
	{
		TElGoogleDriveListParams params;
		// The folder MIME type filter restricts results to folders; trashed folders are excluded.
		params = new TElGoogleDriveListParams("(mimeType=\"application/vnd.google-apps.folder\") and (trashed=false)",  SBStrUtils.EmptyString, SBStrUtils.EmptyString, 0);
		try
		{
			dsList(params, result);
		}
		finally
		{
			Object[] paramsHolder = new Object[]{params};
			SBUtils.freeAndNil(paramsHolder);
			params = (TElGoogleDriveListParams)paramsHolder[0];
		}
	}

	public final void listFolders(TElGoogleDriveFolder folder, TElDataStorageObjectList result)
	{
		String queryParams;
		TElGoogleDriveListParams params;
		if (folder != null)
		{
			queryParams = SBStrUtils.format("(\"%s\" in parents) and (mimeType=\"application/vnd.google-apps.folder\") and (trashed=false)", new Object[]{folder.getID()});
			params = new TElGoogleDriveListParams(queryParams,  SBStrUtils.EmptyString, SBStrUtils.EmptyString, 0);
			try
			{
				dsList(params, result);
			}
			finally
			{
				Object[] paramsHolder = new Object[]{params};
				SBUtils.freeAndNil(paramsHolder);
				params = (TElGoogleDriveListParams)paramsHolder[0];
				String[] queryHolder = new String[]{queryParams};
				SBUtils.releaseString(queryHolder);
				queryParams = queryHolder[0];
			}
		}
		else
			listFolders(result);
	}

	public final void listFolders(boolean sharedFirst, String enableParams, TElDataStorageObjectList result)
	{
		TElGoogleDriveListParams params;
		params = new TElGoogleDriveListParams("(mimeType=\"application/vnd.google-apps.folder\") and (trashed=false)",  SBStrUtils.EmptyString, SBStrUtils.EmptyString, 0, sharedFirst, enableParams);
		try
		{
			dsList(params, result);
		}
		finally
		{
			Object[] paramsHolder = new Object[]{params};
			SBUtils.freeAndNil(paramsHolder);
			params = (TElGoogleDriveListParams)paramsHolder[0];
		}
	}

	public final void listFolders(TElGoogleDriveFolder folder, boolean sharedFirst, String enableParams, TElDataStorageObjectList result)
	{
		String queryParams;
		TElGoogleDriveListParams params;
		if (folder != null)
		{
			queryParams = SBStrUtils.format("(\"%s\" in parents) and (mimeType=\"application/vnd.google-apps.folder\") and (trashed=false)", new Object[]{folder.getID()});
			params = new TElGoogleDriveListParams(queryParams,  SBStrUtils.EmptyString, SBStrUtils.EmptyString, 0, sharedFirst, enableParams);
			try
			{
				dsList(params, result);
			}
			finally
			{
				Object[] paramsHolder = new Object[]{params};
				SBUtils.freeAndNil(paramsHolder);
				params = (TElGoogleDriveListParams)paramsHolder[0];
				String[] queryHolder = new String[]{queryParams};
				SBUtils.releaseString(queryHolder);
				queryParams = queryHolder[0];
			}
		}
		else
			listFolders(sharedFirst, enableParams, result);
	}

	public final void listFolders(TElGoogleDriveTeamDrive teamDrive, TElDataStorageObjectList result)
	{
		String queryParams;
		TElGoogleDriveListParams params;
		if (teamDrive != null)
		{
			queryParams = SBStrUtils.format("(\"%s\" in parents) and (mimeType=\"application/vnd.google-apps.folder\") and (trashed=false)", new Object[]{teamDrive.getID()});
			params = new TElGoogleDriveListParams(queryParams,  SBStrUtils.EmptyString, SBStrUtils.EmptyString, 0, true, teamDrive.getID());
			try
			{
				dsList(params, result);
			}
			finally
			{
				Object[] paramsHolder = new Object[]{params};
				SBUtils.freeAndNil(paramsHolder);
				params = (TElGoogleDriveListParams)paramsHolder[0];
				String[] queryHolder = new String[]{queryParams};
				SBUtils.releaseString(queryHolder);
				queryParams = queryHolder[0];
			}
		}
		else
			listFolders(result);
	}

	public final void listTrashed(TElGoogleDriveFolder folder, TElDataStorageObjectList result)
	{
		String queryParams;
		TElGoogleDriveListParams params;
		if (folder != null)
		{
			queryParams = SBStrUtils.format("(\"%s\" in parents) and (trashed=true)", new Object[]{folder.getID()});
			params = new TElGoogleDriveListParams(queryParams,  SBStrUtils.EmptyString, SBStrUtils.EmptyString, 0);
			try
			{
				dsList(params, result);
			}
			finally
			{
				Object[] paramsHolder = new Object[]{params};
				SBUtils.freeAndNil(paramsHolder);
				params = (TElGoogleDriveListParams)paramsHolder[0];
				String[] queryHolder = new String[]{queryParams};
				SBUtils.releaseString(queryHolder);
				queryParams = queryHolder[0];
			}
		}
		else
			listTrashed(result);
	}

	public final void listTrashed(TElDataStorageObjectList result)
	{
		TElGoogleDriveListParams params;
		// Only trashed objects are listed here, the inverse of the ordinary list calls.
		params = new TElGoogleDriveListParams("trashed=true",  SBStrUtils.EmptyString, SBStrUtils.EmptyString, 0);
		try
		{
			dsList(params, result);
		}
		finally
		{
			Object[] paramsHolder = new Object[]{params};
			SBUtils.freeAndNil(paramsHolder);
			params = (TElGoogleDriveListParams)paramsHolder[0];
		}
	}

	public final void listTrashed(TElGoogleDriveFolder folder, boolean sharedFirst, String enableParams, TElDataStorageObjectList result)
	{
		String queryParams;
		TElGoogleDriveListParams params;
		if (folder != null)
		{
			queryParams = SBStrUtils.format("(\"%s\" in parents) and (trashed=true)", new Object[]{folder.getID()});
			params = new TElGoogleDriveListParams(queryParams,  SBStrUtils.EmptyString, SBStrUtils.EmptyString, 0, sharedFirst, enableParams);
			try
			{
				dsList(params, result);
			}
			finally
			{
				Object[] paramsHolder = new Object[]{params};
				SBUtils.freeAndNil(paramsHolder);
				params = (TElGoogleDriveListParams)paramsHolder[0];
				String[] queryHolder = new String[]{queryParams};
				SBUtils.releaseString(queryHolder);
				queryParams = queryHolder[0];
			}
		}
		else
			listTrashed(sharedFirst, enableParams, result);
	}

	public final void listTrashed(boolean sharedFirst, String enableParams, TElDataStorageObjectList result)
	{
		TElGoogleDriveListParams params;
		params = new TElGoogleDriveListParams("trashed=true",  SBStrUtils.EmptyString, SBStrUtils.EmptyString, 0, sharedFirst, enableParams);
		try
		{
			dsList(params, result);
		}
		finally
		{
			Object[] paramsHolder = new Object[]{params};
			SBUtils.freeAndNil(paramsHolder);
			params = (TElGoogleDriveListParams)paramsHolder[0];
		}
	}

	public final void listTrashed(TElGoogleDriveTeamDrive teamDrive, TElDataStorageObjectList result)
	{
		String queryParams;
		TElGoogleDriveListParams params;
		if (teamDrive != null)
		{
			queryParams = SBStrUtils.format("(\"%s\" in parents) and (trashed=true)", new Object[]{teamDrive.getID()});
			params = new TElGoogleDriveListParams(queryParams,  SBStrUtils.EmptyString, SBStrUtils.EmptyString, 0, true, teamDrive.getID());
			try
			{
				dsList(params, result);
			}
			finally
			{
				Object[] paramsHolder = new Object[]{params};
				SBUtils.freeAndNil(paramsHolder);
				params = (TElGoogleDriveListParams)paramsHolder[0];
				String[] queryHolder = new String[]{queryParams};
				SBUtils.releaseString(queryHolder);
				queryParams = queryHolder[0];
			}
		}
		else
			listTrashed(result);
	}

	// Builds a comma-separated list of target folder IDs (a null folder stands for "root")
	// and a comma-separated list of the object's current parents, then patches the object.
	public final void moveObject(TElGoogleDriveDataStorageObject obj, TElGoogleDriveFolder[] folders)
	{
		String removeParents;
		String parents;
		String folderIDs;
		int i;
		TElJsonObject json;
		int length = 0;
		if (folders != null)
			length = folders.length;
		// The array is copied so that the caller's array is never changed; a null array becomes an
		// empty one, which produces an empty target list.
		TElGoogleDriveFolder[] foldersCopy = new TElGoogleDriveFolder[length];
		system.fpc_copy_shallow_array(folders, foldersCopy, -1, -1);
		folders = foldersCopy;
		if (folders.length <= 0)
			folderIDs = "";
		else
		{
			folderIDs = "";
			{
				// All entries but the last are joined with a trailing comma and the last is
				// appended without one, so two folders A and null yield "A,root".
				int upper = folders.length - 2;
				i = -1;
				if (upper >= 0)
				{
					do
					{
						i++;
						if (folders[i] != null)
						{
							String[] concatResult = new String[1];
							system.fpc_initialize_array_unicodestring(concatResult, 0);
							concatResult[0] = folderIDs;
							String[] concatParts = new String[3];
							system.fpc_initialize_array_unicodestring(concatParts, 0);
							concatParts[0] = folderIDs;
							concatParts[1] = folders[i].getID();
							concatParts[2] = ",";
							system.fpc_unicodestr_concat_multi(concatResult, concatParts);
							folderIDs = concatResult[0];
						}
						else
						{
							String[] concatResult = new String[1];
							system.fpc_initialize_array_unicodestring(concatResult, 0);
							concatResult[0] = folderIDs;
							String[] concatParts = new String[3];
							system.fpc_initialize_array_unicodestring(concatParts, 0);
							concatParts[0] = folderIDs;
							concatParts[1] = "root";
							concatParts[2] = ",";
							system.fpc_unicodestr_concat_multi(concatResult, concatParts);
							folderIDs = concatResult[0];
						}
					}
					while (upper > i);
				}

				{
					String[] concatResult = new String[1];
					system.fpc_initialize_array_unicodestring(concatResult, 0);
					concatResult[0] = folderIDs;
					if (folders[folders.length - 1] != null)
					{

						system.fpc_unicodestr_concat(concatResult, folderIDs, folders[folders.length - 1].getID());
						folderIDs = concatResult[0];
					}
					else
					{

						system.fpc_unicodestr_concat(concatResult, folderIDs, "root");
						folderIDs = concatResult[0];
					}

				}	
			}
		}

		removeParents = "";
		// An object with no parents leaves the removal list empty, so it is only added to the new
		// folders.
		if ((obj.getParents() != null ? obj.getParents().length : 0) > 0)
		{
			{
				int upper = (obj.getParents() != null ? obj.getParents().length : 0) - 2;
				i = -1;
				if (upper >= 0)
				{
					do
					{
						i++;
						String[] concatResult = new String[1];
						system.fpc_initialize_array_unicodestring(concatResult, 0);
						concatResult[0] = removeParents;
						String[] concatParts = new String[3];
						system.fpc_initialize_array_unicodestring(concatParts, 0);
						concatParts[0] = removeParents;
						concatParts[1] = obj.getParents()[i];
						concatParts[2] = ",";
						system.fpc_unicodestr_concat_multi(concatResult, concatParts);
						removeParents = concatResult[0];
					}
					while (upper > i);
				}

				{
					String[] concatResult = new String[1];
					system.fpc_initialize_array_unicodestring(concatResult, 0);
					concatResult[0] = removeParents;

					system.fpc_unicodestr_concat(concatResult, removeParents, obj.getParents()[obj.getParents().length - 1]);
					removeParents = concatResult[0];
				}	
			}
		}

		// Every current parent is removed and every target folder is added, so the object ends up
		// in exactly the given folders; for example parents P1, P2 and target F give removal
		// "P1,P2" and addition "F".
		parents = removeParents;
		json = new TElJsonObject();
		try
		{
			// The JSON reply is only a scratch buffer here and is always freed, even when the
			// patch fails.
			filePatch(obj.getID(), parents, folderIDs, false, json,  SBStrUtils.EmptyString, obj);
		}
		finally
		{
			Object[] jsonHolder = new Object[]{json};
			SBUtils.freeAndNil(jsonHolder);
			json = (TElJsonObject)jsonHolder[0];
		}
	}

	public final void moveObject(TElGoogleDriveDataStorageObject obj, TElGoogleDriveFolder folder)
	{
		// A one-element array wraps the single folder; a null folder therefore moves the object to
		// the root.
		TElGoogleDriveFolder[] folders = (TElGoogleDriveFolder[])system.fpc_setlength_dynarr_generic(new TElGoogleDriveFolder[0], new TElGoogleDriveFolder[1], false, true);
		folders[0] = folder;
		moveObject(obj, folders);
	}


}
