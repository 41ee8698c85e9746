package obnorix.Cloud;
import org.freepascal.rtl.system;
import obnorix.Base.SBDumper;
import obnorix.Base.SBEncoding;
import obnorix.Base.SBStrUtils;
import obnorix.Base.SBUtils;
import obnorix.Base.TElDumper;
import obnorix.Base.TElJsonObject;
import obnorix.Base.TSBDumperDetailLevel;

public class TElOneDriveDataStorage extends TElCustomDataStorage 
{
	/**
	 * Fetches the root item of the given drive; the result may be null and is only logged when
	 * present.
	 */
	protected final TElJsonObject driveGetRoot(String driveId)
	{
		TElJsonObject driveGetRootRet = null;
		String url;
		if ((SBDumper.Dumper != null) && (SBDumper.Dumper.getLevel().fpcOrdinal() != 0)) 
			SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "Cloud", "SBOneDriveDataStorage", "TElOneDriveDataStorage", "DriveGetRoot", ("DriveId: " + driveId));
		url = driveComposeUrl(driveId, "/root");
		driveGetRootRet = performGet(url, 200, false);
		SBUtils.releaseString(new String[] { url });
		if (((SBDumper.Dumper != null) && (SBDumper.Dumper.getLevel().fpcOrdinal() != 0)) && (driveGetRootRet != null)) 
			SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "Cloud", "SBOneDriveDataStorage", "TElOneDriveDataStorage", "DriveGetRoot", ("Result: " + driveGetRootRet.getText()));
		return driveGetRootRet;
	}
	
	/**
	 * Fetches a special folder by name; specialName is inserted into the URL without encoding.
	 */
	protected final TElJsonObject driveGetSpecial(String driveId, String specialName)
	{
		TElJsonObject driveGetSpecialRet = null;
		String url;
		if ((SBDumper.Dumper != null) && (SBDumper.Dumper.getLevel().fpcOrdinal() != 0)) 
		{
			SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "Cloud", "SBOneDriveDataStorage", "TElOneDriveDataStorage", "DriveGetSpecial", ("DriveId: " + driveId));
			SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "Cloud", "SBOneDriveDataStorage", "TElOneDriveDataStorage", "DriveGetSpecial", ("SpecialName: " + specialName));
		}
		
		url = driveComposeUrl(driveId, SBStrUtils.format("/special/%s", new Object[] { specialName }));
		driveGetSpecialRet = performGet(url, 200, false);
		SBUtils.releaseString(new String[] { url });
		if (((SBDumper.Dumper != null) && (SBDumper.Dumper.getLevel().fpcOrdinal() != 0)) && (driveGetSpecialRet != null)) 
			SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "Cloud", "SBOneDriveDataStorage", "TElOneDriveDataStorage", "DriveGetSpecial", ("Result: " + driveGetSpecialRet.getText()));
		return driveGetSpecialRet;
	}
	
	/**
	 * Builds the item URL from either an id or a "/"-prefixed path relative to the drive root,
	 * then hands it to driveComposeUrl to add the drive part.
	 */
	protected final String driveItemComposeUrl(String driveId, String objectId, String additionalPath)
	{
		String driveItemComposeUrlRet;
		String objectRest;
		String url;
		String additionalUrl;
		if ((SBDumper.Dumper != null) && (SBDumper.Dumper.getLevel().fpcOrdinal() != 0)) 
		{
			SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "Cloud", "SBOneDriveDataStorage", "TElOneDriveDataStorage", "DriveItemComposeUrl", ("DriveId: " + driveId));
			SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "Cloud", "SBOneDriveDataStorage", "TElOneDriveDataStorage", "DriveItemComposeUrl", ("ObjectId: " + objectId));
			SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "Cloud", "SBOneDriveDataStorage", "TElOneDriveDataStorage", "DriveItemComposeUrl", ("AdditionalPath: " + additionalPath));
		}
		
		// An empty objectId or "/" means the drive root; then additionalPath is appended raw (not
		// URL-encoded), so callers must pass it with a leading "/" or empty.
		if ((!SBStrUtils.stringIsEmpty(objectId)) && (!SBStrUtils.stringEquals(objectId, "/"))) 
		{
			// Object ids starting with '/' are paths relative to the drive root
			if (SBStrUtils.stringStartsWith(objectId, "/")) 
			{
				// Path form uses the "/root:<path>" colon syntax; a trailing segment must follow a
				// second ":", e.g. objectId "/a/b.txt" with "/children" gives "/root:/a/b.txt:"
				// plus the encoded suffix.
				objectRest = SBStrUtils.format("/root:%s", new Object[] { objectId });
				if (!SBStrUtils.stringIsEmpty(additionalPath)) 
				{
					additionalUrl = SBEncoding.urlEncode(additionalPath);
					objectRest = (objectRest + ":" + additionalUrl);
					SBUtils.releaseString(new String[] { additionalUrl });
				}
				
			}
			else 
			{
				// Id form appends the encoded suffix directly, e.g. "/items/ABC" plus the encoded
				// "/copy".
				objectRest = SBStrUtils.format("/items/%s", new Object[] { objectId });
				if (!SBStrUtils.stringIsEmpty(additionalPath)) 
				{
					additionalUrl = SBEncoding.urlEncode(additionalPath);
					objectRest = (objectRest + additionalUrl);
					SBUtils.releaseString(new String[] { additionalUrl });
				}
				
			}
			
		}
		else 
			objectRest = ("/root" + additionalPath);
		
		url = driveComposeUrl(driveId, objectRest);
		driveItemComposeUrlRet = url;
		// Only objectRest is released here; url is the return value, so it must stay intact.
		SBUtils.releaseString(new String[] { objectRest });
		if ((SBDumper.Dumper != null) && (SBDumper.Dumper.getLevel().fpcOrdinal() != 0)) 
			SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "Cloud", "SBOneDriveDataStorage", "TElOneDriveDataStorage", "DriveItemComposeUrl", ("Result: " + driveItemComposeUrlRet));
		return driveItemComposeUrlRet;
	}
	
	/**
	 * Starts a server-side copy; only 202 is accepted, so the copy runs asynchronously and nothing
	 * waits for it to finish.
	 */
	protected final void driveItemCopy(String driveId, String objectId, String targetDriveId, String targetObjectId, String newName)
	{
		String url;
		TElJsonObject request = null;
		TElJsonObject reference = null;
		Object[] tmpobj = null;
		if ((SBDumper.Dumper != null) && (SBDumper.Dumper.getLevel().fpcOrdinal() != 0)) 
		{
			SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "Cloud", "SBOneDriveDataStorage", "TElOneDriveDataStorage", "DriveItemCopy", ("DriveId: " + driveId));
			SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "Cloud", "SBOneDriveDataStorage", "TElOneDriveDataStorage", "DriveItemCopy", ("ObjectId: " + objectId));
			SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "Cloud", "SBOneDriveDataStorage", "TElOneDriveDataStorage", "DriveItemCopy", ("TargetDriveId: " + targetDriveId));
			SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "Cloud", "SBOneDriveDataStorage", "TElOneDriveDataStorage", "DriveItemCopy", ("TargetFolderId: " + targetObjectId));
			SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "Cloud", "SBOneDriveDataStorage", "TElOneDriveDataStorage", "DriveItemCopy", ("NewName: " + newName));
		}
		
		url = driveItemComposeUrl(driveId, objectId, "/copy");
		request = new TElJsonObject();
		try 
		{
			// Without a name the copy keeps the source name.
			if (!SBStrUtils.stringIsEmpty(newName)) 
				request.setStringValue("name", newName);
			
			reference = new TElJsonObject();
			// The reference is attached before it is filled; it is not freed separately here, as
			// only request is released in the finally block.
			request.setValue("parentReference", reference);
			// A "/"-prefixed target is addressed by path, using "/drives/<id>/root:" when a target
			// drive is given and "/drive/root:" otherwise.
			if (SBStrUtils.stringStartsWith(targetObjectId, "/")) 
			{
				reference.setStringValue("path", ((!SBStrUtils.stringIsEmpty(targetDriveId)) ? SBStrUtils.format("/drives/%s/root:%s", new Object[] { targetDriveId, targetObjectId }) : SBStrUtils.format("/drive/root:%s", new Object[] { targetObjectId })));
			}
			else 
			{
				// For an id target, driveId is sent only when given, leaving the drive choice to
				// the server otherwise.
				if (!SBStrUtils.stringIsEmpty(targetDriveId)) 
					reference.setStringValue("driveId", targetDriveId);
				
				reference.setStringValue("id", targetObjectId);
			}
			
			// The response object is not used, so it is freed at once.
			tmpobj = new Object[] { performPost(url, request, 202, true) };
			SBUtils.freeAndNil(tmpobj);
		}
		finally 
		{
			SBUtils.freeAndNil(new Object[] { request });
			SBUtils.releaseString(new String[] { url });
		}
		
	}
	
	/**
	 * Creates a child folder under objectId; only 201 counts as success and the created item is
	 * returned.
	 */
	protected final TElJsonObject driveItemCreate(String driveId, String objectId, String name, String description)
	{
		TElJsonObject driveItemCreateRet = null;
		String url;
		TElJsonObject params = null;
		if ((SBDumper.Dumper != null) && (SBDumper.Dumper.getLevel().fpcOrdinal() != 0)) 
		{
			SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "Cloud", "SBOneDriveDataStorage", "TElOneDriveDataStorage", "DriveItemCreate", ("DriveId: " + driveId));
			SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "Cloud", "SBOneDriveDataStorage", "TElOneDriveDataStorage", "DriveItemCreate", ("FolderId: " + objectId));
			SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "Cloud", "SBOneDriveDataStorage", "TElOneDriveDataStorage", "DriveItemCreate", ("Name: " + name));
			SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "Cloud", "SBOneDriveDataStorage", "TElOneDriveDataStorage", "DriveItemCreate", ("Description: " + description));
		}
		
		url = driveItemComposeUrl(driveId, objectId, "/children");
		params = new TElJsonObject();
		try 
		{
			params.setStringValue("name", name);
			if (!SBStrUtils.stringIsEmpty(description)) 
				params.setStringValue("description", description);
			
			// An empty "folder" facet marks the new item as a folder
			params.setValue("folder", new TElJsonObject());
			driveItemCreateRet = performPost(url, params, 201, false);
			
		}
		finally 
		{
			// params is freed even if the POST throws; url is not released in this method.
			SBUtils.freeAndNil(new Object[] { params });
		}
		if (((SBDumper.Dumper != null) && (SBDumper.Dumper.getLevel().fpcOrdinal() != 0)) && (driveItemCreateRet != null)) 
			SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "Cloud", "SBOneDriveDataStorage", "TElOneDriveDataStorage", "DriveItemCreate", ("Result: " + driveItemCreateRet.getText()));
		return driveItemCreateRet;
	}
	
	/**
	 * Deletes the item; only 204 counts as success. An empty or "/" objectId resolves to the drive
	 * root URL.
	 */
	protected final void driveItemDelete(String driveId, String objectId)
	{
		String url;
		if ((SBDumper.Dumper != null) && (SBDumper.Dumper.getLevel().fpcOrdinal() != 0)) 
		{
			SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "Cloud", "SBOneDriveDataStorage", "TElOneDriveDataStorage", "DriveItemDelete", ("DriveId: " + driveId));
			SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "Cloud", "SBOneDriveDataStorage", "TElOneDriveDataStorage", "DriveItemDelete", ("ObjectId: " + objectId));
		}
		
		url = driveItemComposeUrl(driveId, objectId, SBStrUtils.EmptyString);
		performDelete(url, 204);
		SBUtils.releaseString(new String[] { url });
	}
	
}
