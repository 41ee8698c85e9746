package obnorix.Cloud;
import org.freepascal.rtl.TObject;
import obnorix.Base.SBDumper;
import obnorix.Base.SBEncoding;
import obnorix.Base.SBStrUtils;
import obnorix.Base.SBUtils;
import obnorix.Base.TElJsonObject;
import obnorix.Base.TSBDumperDetailLevel;

public class TElOneDriveDataStorage extends TElCustomDataStorage 
{
	/**
	 * Default drive, used when no drive ID is given.
	 */
	protected TElOneDriveDrive FDefaultDrive;

	/**
	 * Gets an item from the DataStorage.
	 *
	 * @param DriveID The drive ID.
	 * @param ObjectID The object ID.
	 */
	protected final TElJsonObject driveItemGet(String DriveID, String ObjectID) 
	{
		TElJsonObject result;
		// Parameters are logged only when a dumper exists and its level is not the lowest ordinal.
		if (SBDumper.Dumper != null && SBDumper.Dumper.getLevel().fpcOrdinal() != 0)
		{
			SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "Cloud", "SBOneDriveDataStorage", "TElOneDriveDataStorage", "DriveItemGet", "DriveId: " + DriveID);
			SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "Cloud", "SBOneDriveDataStorage", "TElOneDriveDataStorage", "DriveItemGet", "ObjectId: " + ObjectID);
		}
		String Url = driveItemComposeUrl(DriveID, ObjectID, "");
		result = performGet(Url, 200, false);
		SBUtils.releaseString(new String[]{Url});
		// A null result, meaning the request gave no JSON, is returned without logging.
		if (SBDumper.Dumper != null && SBDumper.Dumper.getLevel().fpcOrdinal() != 0 && result != null)
		{
			SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "Cloud", "SBOneDriveDataStorage", "TElOneDriveDataStorage", "DriveItemGet", "Result: " + result.getText());
		}
		return result;
	}

	/**
	 * Moves an item to another folder or drive.
	 *
	 * @param DriveID The drive ID of the item.
	 * @param ObjectID The object ID of the item.
	 * @param TargetDriveID The target parent drive ID.
	 * @param TargetFolderID The target parent folder ID, or a path starting with "/".
	 * @param NewName The new item name, or empty string if no new name specified.
	 */
	protected final TElJsonObject driveItemMove(String DriveID, String ObjectID, String TargetDriveID, String TargetFolderID, String NewName) 
	{
		TElJsonObject result;
		if (SBDumper.Dumper != null && SBDumper.Dumper.getLevel().fpcOrdinal() != 0)
		{
			SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "Cloud", "SBOneDriveDataStorage", "TElOneDriveDataStorage", "DriveItemMove", "DriveId: " + DriveID);
			SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "Cloud", "SBOneDriveDataStorage", "TElOneDriveDataStorage", "DriveItemMove", "ObjectId: " + ObjectID);
			SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "Cloud", "SBOneDriveDataStorage", "TElOneDriveDataStorage", "DriveItemMove", "TargetDriveId: " + TargetDriveID);
			SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "Cloud", "SBOneDriveDataStorage", "TElOneDriveDataStorage", "DriveItemMove", "TargetFolderId: " + TargetFolderID);
			SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "Cloud", "SBOneDriveDataStorage", "TElOneDriveDataStorage", "DriveItemMove", "NewName: " + NewName);
		}
		String Url = driveItemComposeUrl(DriveID, ObjectID, "");
		TElJsonObject Content = new TElJsonObject();
		try
		{
			// An empty NewName leaves "name" out of the body, so the item keeps its current name.
			if (!SBStrUtils.stringIsEmpty(NewName))
			{
				Content.setStringValue("name", NewName);
			}
			TElJsonObject ParentReference = new TElJsonObject();
			Content.setValue("parentReference", ParentReference);
			// A target starting with "/" is a path, not an ID. With drive "abc" and target "/Docs"
			// the reference path becomes "/drives/abc/root:/Docs". Without a drive it becomes
			// "/drive/root:/Docs", and any drive ID is then not sent at all.
			if (!SBStrUtils.stringStartsWith(TargetFolderID, "/"))
			{
				// With an ID target the drive ID is optional. When it is omitted, the parent is
				// looked up in the item's own drive.
				if (!SBStrUtils.stringIsEmpty(TargetDriveID))
				{
					ParentReference.setStringValue("driveId", TargetDriveID);
				}
				ParentReference.setStringValue("id", TargetFolderID);
			}
			else
			{
				ParentReference.setStringValue("path", !SBStrUtils.stringIsEmpty(TargetDriveID) ? SBStrUtils.format("/drives/%s/root:%s", new Object[]{TargetDriveID, TargetFolderID}) : SBStrUtils.format("/drive/root:%s", new Object[]{TargetFolderID}));
			}
			// Only status 200 counts as success for the move request.
			result = performPatch(Url, Content, 200, false);
		}
		finally
		{
			// The request body, with its nested parentReference, is freed even if the PATCH fails.
			// Then result is never assigned and the exception goes on.
			SBUtils.freeAndNil(new Object[]{Content});
			Content = null;
			SBUtils.releaseString(new String[]{Url});
		}
		if (SBDumper.Dumper != null && SBDumper.Dumper.getLevel().fpcOrdinal() != 0 && result != null)
		{
			SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "Cloud", "SBOneDriveDataStorage", "TElOneDriveDataStorage", "DriveItemMove", "Result: " + result.getText());
		}
		return result;
	}

	/**
	 * Updates an item in the DataStorage.
	 *
	 * @param DriveID The drive ID.
	 * @param ObjectID The object ID.
	 * @param Changes The object with changes.
	 */
	protected final TElJsonObject driveItemUpdate(String DriveID, String ObjectID, TElJsonObject Changes) 
	{
		TElJsonObject result;
		if (SBDumper.Dumper != null && SBDumper.Dumper.getLevel().fpcOrdinal() != 0)
		{
			SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "Cloud", "SBOneDriveDataStorage", "TElOneDriveDataStorage", "DriveItemUpdate", "DriveId: " + DriveID);
			SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "Cloud", "SBOneDriveDataStorage", "TElOneDriveDataStorage", "DriveItemUpdate", "ObjectId: " + ObjectID);
			// Changes is logged only when it is not null. It is still passed to performPatch
			// either way.
			if (Changes != null)
			{
				SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "Cloud", "SBOneDriveDataStorage", "TElOneDriveDataStorage", "DriveItemUpdate", "Changes: " + Changes.getText());
			}
		}
		String Url = driveItemComposeUrl(DriveID, ObjectID, "");
		result = performPatch(Url, Changes, 200, false);
		SBUtils.releaseString(new String[]{Url});
		if (SBDumper.Dumper != null && SBDumper.Dumper.getLevel().fpcOrdinal() != 0 && result != null)
		{
			SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "Cloud", "SBOneDriveDataStorage", "TElOneDriveDataStorage", "DriveItemUpdate", "Result: " + result.getText());
		}
		return result;
	}

	@Override
	protected TElCustomDataStorageObject dsAcquireObject(TObject pParams)
	{
		TElCustomDataStorageObject result;
		String DriveId;
		String ObjectId;
		
		TElJsonObject Content;
		String Url;
		// Null params mean an empty drive and object ID. Any other params type is rejected.
		if (pParams == null)
		{
			DriveId = "";
			ObjectId = "";
		}
		else if (pParams instanceof TElOneDriveOperationParams)
		{
			TElOneDriveOperationParams Params = (TElOneDriveOperationParams)pParams;
			DriveId = Params.getDriveID();
			ObjectId = Params.getObjectID();
		}
		else
		{
			throw new EElOneDriveDataStorageError(129030, "Bad parameters");
		}
		// An empty drive ID falls back to the default drive only for building the URL. The object
		// is still created with the empty DriveId the caller passed.
		if (SBStrUtils.stringIsEmpty(DriveId) && (FDefaultDrive != null))
		{
			Url = driveItemComposeUrl(FDefaultDrive.getID(), ObjectId, "");
		}
		else
		{
			Url = driveItemComposeUrl(DriveId, ObjectId, "");
		}
		dsStartOperation(TSBDataStorageOperation.dsoReadInfo);
		Content = performGet(Url, 200, false);
		// Content is freed in every case, even when load fails. The object is freed before the
		// exception goes on, so nothing half-loaded is returned.
		try
		{
			dsFinishOperation(TSBDataStorageOperation.dsoReadInfo);
			SBUtils.releaseString(new String[]{Url});
			// createDataObject may return null, and then null is returned without loading.
			result = createDataObject(DriveId, Content);
			if (result != null)
			{
				try
				{
					((TElOneDriveDataStorageObject) result).load(Content, false);
				}
				catch (Throwable e)
				{
					SBUtils.freeAndNil(new Object[]{result});
					throw e;
				}
			}
		}
		finally
		{
			SBUtils.freeAndNil(new Object[]{Content});
		}
		return result;
	}

	@Override
	protected void dsDeleteObject(TElCustomDataStorageObject[] objects, TObject pParams)
	{
		// Only the first array element is handled, and a null first element makes this call do
		// nothing. A non-OneDrive object is rejected before any request is sent.
		if (objects[0] != null)
		{
			if (!(objects[0] instanceof TElOneDriveDataStorageObject))
			{
				throw new EElOneDriveDataStorageError(129030, "Bad parameters");
			}
			dsStartOperation(TSBDataStorageOperation.dsoDelete);
			driveItemDelete(((TElOneDriveDataStorageObject)objects[0]).getDriveID(), ((TElOneDriveDataStorageObject)objects[0]).getID());
			dsFinishOperation(TSBDataStorageOperation.dsoDelete);
			// After a folder is deleted on the server, it is also dropped from its drive's
			// special-folder list so the drive no longer points to it.
			if (objects[0] instanceof TElOneDriveFolder)
			{
				TElOneDriveDrive Drive = ((TElOneDriveFolder)objects[0]).getDrive();
				if (Drive != null)
				{
					TElOneDriveFolder tempVar = (TElOneDriveFolder)objects[0];
					Drive.removeSpecialFolder(tempVar);
				}
			}
			// The base class runs only after the remote delete succeeded. If driveItemDelete
			// throws, the local object is left as it was.
			super.dsDeleteObject(objects, pParams);
		}
	}

	@Override
	protected boolean dsGetSecMetadata(TElCustomDataStorageObject object, TObject pParams, byte[][] pSecMetadata)
	{
		// Security metadata cannot be read from this storage, so this call always throws instead
		// of returning false.
		throw new EElOneDriveDataStorageError(129067, "Unsupported operation");
	}

	@Override
	protected boolean dsIsFeatureSupported(TSBDSDataStorageFeature feature)
	{
		// Only the features with ordinals 0, 1 and 4..7 are supported
		int ordinal = feature.fpcOrdinal();
		// Features with ordinals 2 and 3, and anything from 8 up, are reported as unsupported.
		return ordinal < 2 || (ordinal >= 4 && ordinal < 8);
	}

	@Override
	protected void dsList(TObject pParams, TElDataStorageObjectList objectList)
	{
		String DriveId;
		String ObjectId;
		String Filter;
		
		TElJsonObject Content;
		String Url;
		if (pParams == null)
		{
			DriveId = "";
			Filter = "";
			ObjectId = "";
		}
		else if (pParams instanceof TElOneDriveListParams)
		{
			TElOneDriveListParams Params = (TElOneDriveListParams)pParams;
			DriveId = Params.getDriveID();
			ObjectId = Params.getObjectID();
			Filter = Params.getFilter();
		}
		else
		{
			throw new EElOneDriveDataStorageError(129030, "Bad parameters");
		}
		dsStartOperation(TSBDataStorageOperation.dsoList);
		// The list operation is started before the URL is built, so a failure on any page leaves
		// dsoList unfinished.
		if (SBStrUtils.stringIsEmpty(DriveId) && (FDefaultDrive != null))
		{
			Url = driveItemComposeUrl(FDefaultDrive.getID(), ObjectId, "/children");
		}
		else
		{
			Url = driveItemComposeUrl(DriveId, ObjectId, "/children");
		}
		if (!SBStrUtils.stringIsEmpty(Filter))
		{
			// Only the first request carries the $filter query; later pages use the server's
			// nextLink URL as is, and that link already holds any paging state.
			Url = Url + "?" + "$filter" + "=" + SBEncoding.urlEncode(Filter);
		}
		// Follow the paging links until the last page is loaded
		do 
		{
			Content = performGet(Url, 200, false);
			try
			{
				SBUtils.releaseString(new String[]{Url});
				loadItems(DriveId, Content, objectList);
				// The loop ends when a page has no "@odata.nextLink", because the default is the
				// empty string. Items from every page are appended to the same objectList.
				Url = Content.getStringValue("@odata.nextLink", "");
			}
			finally
			{
				SBUtils.freeAndNil(new Object[]{Content});
				Content = null;
			}
		}
		while (!SBStrUtils.stringIsEmpty(Url));
		dsFinishOperation(TSBDataStorageOperation.dsoList);
	}

	@Override
	protected TElCustomDataStorageObject dsRawCopyObject(TElCustomDataStorageObject object, TObject pDestination, byte[] destinationSettings, boolean overwrite, TSBDataStorageProgressFunc progressFunc)
	{
		TElCustomDataStorageObject result;
		// The result is always null. The copy is requested, but no object for the new item is
		// built here.
		result = null;
		if (!(object instanceof TElOneDriveDataStorageObject))
		{
			throw new EElOneDriveDataStorageError(129030, "Bad parameters");
		}
		// A null destination passes this check.
		if (pDestination != null && !(pDestination instanceof TElOneDriveCopyParams))
		{
			throw new EElOneDriveDataStorageError(129030, "Bad parameters");
		}
		dsStartOperation(TSBDataStorageOperation.dsoCopy);
		TElOneDriveDataStorageObject tempVar = (TElOneDriveDataStorageObject)object;
		TElOneDriveCopyParams tempVar2 = (TElOneDriveCopyParams)pDestination;
		driveItemCopy(tempVar.getDriveID(), tempVar.getID(), tempVar2.getDriveID(), tempVar2.getObjectID(), tempVar2.getNewName());
		dsFinishOperation(TSBDataStorageOperation.dsoCopy);
		return result;
	}

}
