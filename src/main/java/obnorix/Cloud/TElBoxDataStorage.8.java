package obnorix.Cloud;

import obnorix.Base.TElJsonObject;
import obnorix.Base.TElMemoryStream;
import obnorix.Base.TElStream;
import obnorix.Base.TElStringList;

/**
 * Box-specific storage operations: each call builds a Box API URL, sends one request, treats any
 * status other than the expected one as a server error, and releases its temporary lists, strings
 * and streams.
 */
public class TElBoxDataStorage extends TElCustomDataStorage
{
  /**
   * Uploads a new file under parentId and returns the parsed server response; a null content
   * uploads zero bytes, and a 201 status is the only one accepted without raiseServerError.
   */
  protected final TElJsonObject fileInsert(String parentId, String name, java.util.Date createdAt,
        java.util.Date modifiedAt, TElStream content, String fields)
  {
    // The dump calls run only when a dumper exists and its level is non-zero, so normal runs pay
    // no cost for building these strings.
    if((obnorix.Base.SBDumper.Dumper != null) && (obnorix.Base.SBDumper.Dumper.getLevel().fpcOrdinal() != 0)) 
    {
      obnorix.Base.SBDumper.Dumper.writeString(obnorix.Base.TSBDumperDetailLevel.ddlDebug, this.getInternalObjectID(), "Cloud", "SBBoxDataStorage", "TElBoxDataStorage", "FileInsert", "ParentId: " + parentId);
      obnorix.Base.SBDumper.Dumper.writeString(obnorix.Base.TSBDumperDetailLevel.ddlDebug, this.getInternalObjectID(), "Cloud", "SBBoxDataStorage", "TElBoxDataStorage", "FileInsert", "Name: " + name);
      obnorix.Base.SBDumper.Dumper.writeString(obnorix.Base.TSBDumperDetailLevel.ddlDebug, this.getInternalObjectID(), "Cloud", "SBBoxDataStorage", "TElBoxDataStorage", "FileInsert", "ContentCreatedAt: " + obnorix.Base.SBDateUtils.dateTimeToString(createdAt));
      obnorix.Base.SBDumper.Dumper.writeString(obnorix.Base.TSBDumperDetailLevel.ddlDebug, this.getInternalObjectID(), "Cloud", "SBBoxDataStorage", "TElBoxDataStorage", "FileInsert", "ContentModifiedAt: " + obnorix.Base.SBDateUtils.dateTimeToString(modifiedAt));
      if((content != null)) 
      {
        obnorix.Base.SBDumper.Dumper.writeString(obnorix.Base.TSBDumperDetailLevel.ddlTrace, this.getInternalObjectID(), "Cloud", "SBBoxDataStorage", "TElBoxDataStorage", "FileInsert", "Data:");
        // The whole content stream is dumped at trace level, so large uploads produce large dumps.
        obnorix.Base.SBDumper.Dumper.writeBinary(obnorix.Base.TSBDumperDetailLevel.ddlTrace, this.getInternalObjectID(), "Cloud", "SBBoxDataStorage", "TElBoxDataStorage", "FileInsert", content);
      }
      obnorix.Base.SBDumper.Dumper.writeString(obnorix.Base.TSBDumperDetailLevel.ddlDebug, this.getInternalObjectID(), "Cloud", "SBBoxDataStorage", "TElBoxDataStorage", "FileInsert", "Fields: " + fields);
    }
    // An empty file ID is passed because the new file has no ID yet; the parent is sent as a form
    // argument instead.
    String url = fileComposeUrl(obnorix.Base.SBStrUtils.EmptyString, "/content", fields, true);
    TElMemoryStream stub = null;
    TElJsonObject result;
    TElStringList queueArgs = new obnorix.Base.TElStringList();
    // an empty stream is uploaded when no content is given
    boolean free = (content == null);
    // Only the stub this method creates is freed in the finally block; a caller's stream is never
    // freed here.
    if (free)
      stub = new TElMemoryStream();
    try
    {
      queueArgs.add("parent_id=" + parentId);
      queueArgs.add("filename=" + name);
      // Empty dates are left out entirely rather than sent as empty values, so the server keeps
      // its own timestamps.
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
      // An empty string is passed in the eTag position, so no version check is made for a new
      // file.
      int rc = performPost(url, obnorix.Base.SBStrUtils.EmptyString, name, queueArgs, temp, resultRef);
      result = resultRef[0];
      // On a non-201 status the response is handed to raiseServerError through a one-element
      // array, which lets it replace or clear the object before result is read back.
      if(rc != 201)
      {
        resultRef = new TElJsonObject[] { result };
        raiseServerError(rc, resultRef);
        result = resultRef[0];
      }
    }
    finally
    {
      // Cleanup runs even when performPost or raiseServerError throws, so the argument list and
      // stub never outlive the call.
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
    // Result is dumped only after cleanup and only when non-null.
    if((obnorix.Base.SBDumper.Dumper != null) && (obnorix.Base.SBDumper.Dumper.getLevel().fpcOrdinal() != 0)) 
    {
      if((result != null)) 
      {
        obnorix.Base.SBDumper.Dumper.writeString(obnorix.Base.TSBDumperDetailLevel.ddlDebug, this.getInternalObjectID(), "Cloud", "SBBoxDataStorage", "TElBoxDataStorage", "FileInsert", "Result: " + result.getText());
      }
    }
    return result;
  }

  protected final void filePurge(String parentID, String fileName)
  {
    objectPurge(parentID, fileName, false);
  }

  protected final TElJsonObject fileRestore(String fileID, String name, String parentID, obnorix.Cloud.TElBoxDataStorageObject fileobj)
  {
    return objectRestore(fileID, name, parentID, false, fileobj);
  }

  /**
   * Shorthand that passes an empty modification date, so no content_modified_at argument is sent.
   */
  protected final TElJsonObject fileUpdate(String fileID, String eTag, String name, TElStream content,
        String fields, obnorix.Cloud.TElBoxFile fileobj)
  {
    return fileUpdate(fileID, eTag, name, obnorix.Base.SBDateUtils.emptyDateTime(), content, fields, fileobj);
  }

  /**
   * Uploads new content for an existing file, with eTag passed to performPost; a 201 status is the
   * only one accepted without raiseServerError.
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
    // The file ID goes into the URL, so unlike fileInsert no parent_id argument is added.
    url = fileComposeUrl(fileID, "/content", fields, true);
    queueArgs = new obnorix.Base.TElStringList();
    try
    {
      queueArgs.add("filename=" + name);
      if(!obnorix.Base.SBDateUtils.isEmptyDateTime(modifiedAt))
        queueArgs.add("content_modified_at=" + obnorix.Base.SBDateUtils.dateTimeToISO8601Time(modifiedAt, false));
      TElJsonObject[] resultRef = new TElJsonObject[1];
      // Content is passed as given, without the empty-stream substitute fileInsert uses, so a null
      // stream reaches performPost unchanged.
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
        // Exactly one entry is expected; a total_count of 0, 2 or a missing field all raise error
        // 129069, as do a missing entries array or first element.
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
        // This finally block also frees the response when the check above throws, so the caller
        // never receives a half-used object.
        Object[] resultObj = { result };
        obnorix.Base.SBUtils.freeAndNil(resultObj);
        result = (TElJsonObject) resultObj[0];
      }
    return result;
  }

  /**
   * Metadata-only update with a JSON body; it goes through the shared object routine with false,
   * as the other file wrappers do.
   */
  protected final TElJsonObject fileUpdate(String fileID, String eTag, String fields, TElJsonObject obj,
        obnorix.Cloud.TElBoxDataStorageObject fileobj)
  {
    return objectUpdate(fileID, eTag, fields, false, obj, fileobj);
  }

  /**
   * Deletes one stored version of a file; 204 is the only status accepted without
   * raiseServerError, and nothing is returned.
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
    // No fields are requested and false is passed, since a delete has no response body to shape.
    url = fileComposeUrl(fileID, "/versions/" + versionID, obnorix.Base.SBStrUtils.EmptyString, false);
    TElJsonObject[] resultRef = new TElJsonObject[1];
    int rc = performDelete(url, eTag, true, resultRef);
    result = resultRef[0];
    // The URL is released before the status check, so it is freed even when raiseServerError
    // throws.
    String[] urlRef = { url };
    obnorix.Base.SBUtils.releaseString(urlRef);
    url = urlRef[0];
    if(rc != 204)
    {
      resultRef = new TElJsonObject[] { result };
      raiseServerError(rc, resultRef);
      result = resultRef[0];
    }
    // Any response object is freed here because the method returns nothing; this line is skipped
    // when raiseServerError throws.
    Object[] resultObj = { result };
    obnorix.Base.SBUtils.freeAndNil(resultObj);
    result = (TElJsonObject) resultObj[0];
  }
}
