package obnorix.Cloud;
import obnorix.Base.SBBaseClasses;
import obnorix.Base.SBDumper;
import obnorix.Base.SBStrUtils;
import obnorix.Base.SBStreams;
import obnorix.Base.SBUtils;
import obnorix.Base.TElJsonArray;
import obnorix.Base.TElJsonEntity;
import obnorix.Base.TElJsonObject;
import obnorix.Base.TElMemoryStream;
import obnorix.Base.TElStringList;
import obnorix.Base.TSBDumperDetailLevel;
import obnorix.HTTPClient.TElHTTPSClient;

public class TElOneDriveDataStorage extends TElCustomDataStorage
{
  protected TElStringList FDrives = new TElStringList();

  protected TElHTTPSClient FHttpClient;

  protected TElMemoryStream FHttpOutput;

  /**
   * Returns the cached drive for the "id" in DriveObject, reloading it from the JSON, or creates,
   * loads and caches a new one. DriveObject must not be null, because its id is read outside the
   * null-checked logging.
   */
  protected final TElOneDriveDrive loadDrive(TElJsonObject DriveObject, boolean RemoveFromList )

  {
    TElOneDriveDrive result = null;
    int Index = 0;
    if ((SBDumper.Dumper != null) && !(SBDumper.Dumper.getLevel().fpcOrdinal() == 0))
    {
      if (DriveObject != null)
      {
        SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "Cloud", "SBOneDriveDataStorage", "TElOneDriveDataStorage", "LoadDrive", "Data: " + DriveObject.getText());
      }
      SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "Cloud", "SBOneDriveDataStorage", "TElOneDriveDataStorage", "LoadDrive", "RemoveFromList: " + SBUtils.sbBoolToStr(RemoveFromList));
    }
    // FDrives is keyed by drive id, so the same id always maps to a single drive object across
    // calls.
    Index = FDrives.indexOf(DriveObject.getStringValue("id"));
    if (Index < 0)
    {
      result = new TElOneDriveDrive(this);
      try
      {
        result.load(DriveObject, false);
        // Cached only after a successful load, so a drive whose JSON fails to load is never left
        // in FDrives.
        FDrives.addObject(result.getID(), result);
      }
      catch ( Throwable e )
      {
        // The new drive is freed before the exception propagates, because nothing else holds a
        // reference to it yet.
        SBUtils.freeAndNil(new Object[] {result});
        throw e;
      }
    }
    else
    {
      result = (TElOneDriveDrive)FDrives.getObject(Index);
      result.load(DriveObject, false);
      if (RemoveFromList)
      {
        // Only the slot's object is cleared; the id string stays, so a later lookup of this id
        // finds a null object.
        FDrives.setObject(Index, null);
      }
    }
    if ((SBDumper.Dumper != null) && !(SBDumper.Dumper.getLevel().fpcOrdinal() == 0))
    {
      if (result != null)
      {
        SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "Cloud", "SBOneDriveDataStorage", "TElOneDriveDataStorage", "LoadDrive", "Result ID: " + result.getID());
        SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "Cloud", "SBOneDriveDataStorage", "TElOneDriveDataStorage", "LoadDrive", "Result Name: " + result.getName());
        SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "Cloud", "SBOneDriveDataStorage", "TElOneDriveDataStorage", "LoadDrive", "Result Description: " + result.getDescription());
        SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "Cloud", "SBOneDriveDataStorage", "TElOneDriveDataStorage", "LoadDrive", "Result DriveType: " + SBStrUtils.intToStr(result.getDriveType().fpcOrdinal()));
      }
    }
    return result;
  }

  protected final boolean loadDrives(String OwnerId, TSBOneDriveDrivesUsage UseDrives, boolean SkipPersonal, TElStringList List, String[] NewDefaultDriveId )

  {
    boolean result = false;
    TElJsonObject Response = null;
    TElJsonArray Collection = null;
    TElJsonObject DriveData = null;
    TElOneDriveDrive Drive = null;
    String URL = "";
    int i = 0;
    int Last = 0;
    if ((SBDumper.Dumper != null) && !(SBDumper.Dumper.getLevel().fpcOrdinal() == 0))
    {
      SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "Cloud", "SBOneDriveDataStorage", "TElOneDriveDataStorage", "LoadDrives", "OwnerId: " + OwnerId);
      SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "Cloud", "SBOneDriveDataStorage", "TElOneDriveDataStorage", "LoadDrives", "UseDrives: " + SBStrUtils.intToStr(UseDrives.fpcOrdinal()));
      SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "Cloud", "SBOneDriveDataStorage", "TElOneDriveDataStorage", "LoadDrives", "SkipPersonal: " + SBUtils.sbBoolToStr(SkipPersonal));
    }
    if (!(UseDrives.fpcOrdinal() == 0))
    {
      URL = driveComposeUrlForDefaultDrive( OwnerId );
      // Reads the owner's default drive first; a UseDrives ordinal of 0 skips all requests and
      // returns false with List and NewDefaultDriveId untouched.
      Response = (TElJsonObject)performGet( URL, 200, false);
      try
      {
        checkODataContext( Response, "https://graph.microsoft.com/v1.0/$metadata#drives/$entity" );
        if (SkipPersonal)
        {
          // With SkipPersonal set, a personal default drive returns true at once, before
          // NewDefaultDriveId is filled and before anything is added to List; the finally block
          // still frees Response.
          result = SBStrUtils.stringEquals(Response.getStringValue("driveType"), "personal");
          if (result)
          {
            return result;
          }
        }
        // A caller-supplied default drive id is kept; only an empty one is replaced by the id of
        // the drive just read.
        if (SBStrUtils.stringIsEmpty(NewDefaultDriveId[0]))
        {
          NewDefaultDriveId[0] = Response.getStringValue("id");
        }
        // Ordinal 1 keeps only the default drive; any other non-zero ordinal reads the full drive
        // list instead, so the default drive then comes from that list.
        if (!(UseDrives.fpcOrdinal() == 1))
        {
          // Freed before the second request, and set to null so the finally block does not free it
          // again if performGet throws.
          SBUtils.freeAndNil(new Object[] {Response});
          Response = null;
          URL = driveComposeUrlForAllDrives( OwnerId );
          Response = (TElJsonObject)performGet( URL, 200, false);
          checkODataContext( Response, "https://graph.microsoft.com/v1.0/$metadata#drives" );
          Collection = Response.getArrayIfExists("value");
          if ((Collection != null) && !(Collection.getLength() == 0))
          {
            Last = Collection.getLength() - 1;
            i = 0;
            while (true)
            {
              if (i > Last)
              {
                break;
              }
              DriveData = Collection.getObjectIfExists(i);
              if (DriveData != null)
              {
                // Passing true clears this drive's slot in FDrives when it is already cached, so
                // the drive object moves to List rather than being referenced from both lists.
                Drive = loadDrive( DriveData, true );
                List.addObject(Drive.getID(), Drive);
                // The result becomes true once any loaded drive has a DriveType ordinal of 1 and
                // stays true for later drives; for example, ordinals 0, 1, 0 give true.
                if (!(result) && !(Drive.getDriveType().fpcOrdinal() == 1))
                {
                  result = false;
                }
                else
                {
                  result = true;
                }
                Drive = null;
              }
              i++;
            }
          }
        }
        else
        {
          Drive = loadDrive( Response, true );
          List.addObject(Drive.getID(), Drive);
          if (!(result) && !(Drive.getDriveType().fpcOrdinal() == 1))
          {
            result = false;
          }
          else
          {
            result = true;
          }
          Drive = null;
        }
      }
      finally
      {
        SBUtils.freeAndNil(new Object[] {Response});
        Response = null;
      }
      if ((SBDumper.Dumper != null) && !(SBDumper.Dumper.getLevel().fpcOrdinal() == 0))
      {
        if (List != null)
        {
          SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "Cloud", "SBOneDriveDataStorage", "TElOneDriveDataStorage", "LoadDrives", "List:");
          i = 0;
          Last = List.getCount() - 1;
          if (Last >= 0)
          {
            do
            {
            SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "Cloud", "SBOneDriveDataStorage", "TElOneDriveDataStorage", "LoadDrives", List.getString(i));
            i++;
            }while(!(Last < i));
          }
        }
        SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "Cloud", "SBOneDriveDataStorage", "TElOneDriveDataStorage", "LoadDrives", "NewDefaultDriveId: " + NewDefaultDriveId[0]);
      }
    }
    return result;
  }

  /**
   * Builds one data object for each JSON object in the "value" array and adds it to List.
   * Non-object entries, and entries for which createDataObject returns null, are skipped. Response
   * must not be null.
   */
  protected final void loadItems(final String DriveId, final TElJsonObject Response, TElDataStorageObjectList List )

  {
    int i = 0;
    TElJsonArray Items = null;
    TElOneDriveDataStorageObject Item = null;
    if ((SBDumper.Dumper != null) && !(SBDumper.Dumper.getLevel().fpcOrdinal() == 0))
    {
      SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "Cloud", "SBOneDriveDataStorage", "TElOneDriveDataStorage", "LoadItems", "DriveId: " + DriveId);
      if (Response != null)
      {
        SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "Cloud", "SBOneDriveDataStorage", "TElOneDriveDataStorage", "LoadItems", "Data: " + Response.getText());
      }
    }
    Items = Response.getArrayIfExists("value");
    if (Items != null)
    {
      for (i = 0; i <= Items.getLength() - 1; i++)
      {
      	TElJsonObject o;
      	o = Items.getObjectIfExists(i);
      	if (o != null)
      	{
	        Item = createDataObject(DriveId, o);
	        if (Item != null)
	        {
	          try
	          {
	            Item.load(o, false );
	          }
	          catch ( Exception e )
	          {
	            // Unless the default handler asks to rethrow, an item that fails to load is freed
	            // and skipped, so one bad entry does not abort the listing.
	            if (SBBaseClasses.defaultExceptionHandler(e, getInternalObjectID()))
	              throw e;
	            
	            SBUtils.freeAndNil(new Object[] {Item});
	            continue;
	          }
	          // Added only after a successful load, so List never holds a partly loaded item.
	          Item.addToList(List);
	        }
      	}
      }
      if ((SBDumper.Dumper != null) && !(SBDumper.Dumper.getLevel().fpcOrdinal() == 0) && (List != null))
      {
        SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "Cloud", "SBOneDriveDataStorage", "TElOneDriveDataStorage", "LoadItems", "List:");
        i = 0;
        {
          int stop = List.getCount() - 1;
          if (stop >= 0)
          {
            do
            {
            SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "Cloud", "SBOneDriveDataStorage", "TElOneDriveDataStorage", "LoadItems", List.getObject(i).getName());
            SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "Cloud", "SBOneDriveDataStorage", "TElOneDriveDataStorage", "LoadItems", SBUtils.sbBoolToStr(List.getObject(i).getSecured()));
            SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "Cloud", "SBOneDriveDataStorage", "TElOneDriveDataStorage", "LoadItems", SBStrUtils.intToStr(List.getObject(i).getRawSize()));
            i++;
            }while(!(stop < i));
          }
        }
      }
    }
  }

  /**
   * Parses the buffered HTTP output as JSON. Returns null, or throws error 129069 when
   * RaiseOnError is set, if the body is empty, cannot be parsed, or is not a JSON object.
   */
  protected final TElJsonObject parseServerResponse( boolean RaiseOnError )

  {
    TElJsonObject result = null;
    TElJsonEntity Entity = null;
    byte[] Content = new byte[0];
    if ((SBDumper.Dumper != null) && !(SBDumper.Dumper.getLevel().fpcOrdinal() == 0))
    {
      SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "Cloud", "SBOneDriveDataStorage", "TElOneDriveDataStorage", "ParseServerResponse", "RaiseOnError: " + SBUtils.sbBoolToStr(RaiseOnError));
    }
    // Reading is skipped when the buffer is empty, which covers responses such as 204 that have no
    // body.
    if (!(SBStreams.streamSize(FHttpOutput) == 0))
    {
      try
      {
        Content = SBStreams.streamReadAll(FHttpOutput);
        Entity = TElJsonEntity.read(Content);
      }
      catch ( Exception e )
      {
        // Parse failures are silenced only when RaiseOnError is false.
        if (!RaiseOnError)
          return null;
        if (SBBaseClasses.defaultExceptionHandler(e, getInternalObjectID()))
          throw e;
        throw new EElOneDriveDataStorageError(129069, "Invalid server response\r\n" + e.getMessage());
      }
      Content = new byte[0];
      if ((Entity == null) || !(Entity instanceof TElJsonObject))
      {
        // A JSON array or scalar is freed here; with RaiseOnError false, result then becomes null
        // because Entity was cleared.
        SBUtils.freeAndNil(new Object[] {Entity});
        Entity = null;
        if (RaiseOnError)
        {
          throw new EElOneDriveDataStorageError(129069, "Invalid server response");
        }
      }
      result = (TElJsonObject)Entity;
    }
    else
    if (RaiseOnError)
    {
      throw new EElOneDriveDataStorageError(129069, "Empty server response");
    }
    if ((SBDumper.Dumper != null) && !(SBDumper.Dumper.getLevel().fpcOrdinal() == 0))
    {
      if (result != null)
      {
        SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "Cloud", "SBOneDriveDataStorage", "TElOneDriveDataStorage", "ParseServerResponse", "Result: " + result.getText());
      }
    }
    return result;
  }

  /**
   * Throws EElOneDriveServerError 129038 with the server status and reason whenever the status
   * differs from ExpectedStatusCode. Transport and token checks run before any request is sent.
   */
  protected final void performDelete(final String URL, int ExpectedStatusCode )

  {
    checkTransport();
    checkAccessToken();
    FHttpClient.delete( URL );
    if (!(FHttpClient.getServerStatusCode() == ExpectedStatusCode))
    {
      throw new EElOneDriveServerError(129038, FHttpClient.getServerStatusCode(), "HTTP request to OneDriver server failed. Status: %d. Message: %s.", FHttpClient.getServerStatusCode(), FHttpClient.getServerReasonPhrase());
    }
  }
}
