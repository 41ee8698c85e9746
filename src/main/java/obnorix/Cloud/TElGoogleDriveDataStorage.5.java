package obnorix.Cloud;

import obnorix.Base.SBDumper;
import obnorix.Base.SBEncoding;
import obnorix.Base.SBStrUtils;
import obnorix.Base.SBUtils;
import obnorix.Base.TElJsonArray;
import obnorix.Base.TElJsonObject;
import obnorix.Base.TSBDumperDetailLevel;

public class TElGoogleDriveDataStorage extends TElCustomDataStorage {
  protected boolean FUseTeamDrives;

  public final void moveObject(TElGoogleDriveDataStorageObject Obj, TElGoogleDriveTeamDrive DestinationTeamDrives[])
  {
    String addPath;
    TElGoogleDriveTeamDrive LDestinationTeamDrives[]  =  DestinationTeamDrives != null ? DestinationTeamDrives : new TElGoogleDriveTeamDrive[0];
    String oldparents;
    int i;

    oldparents = "";
    i = 0;
    addPath = "";
    // An empty or null destination list leaves addPath empty, so nothing new is added as a parent.
    if (LDestinationTeamDrives.length  <=  (0)){
      addPath = "";
    }
    else{
      // Joins all destinations but the last with commas and appends the last separately, so the
      // list has no trailing comma. A null entry stands for "root": for [A, null] the result is
      // "<A's ID>,root".
      for (addPath  =  ""; i  <=  (LDestinationTeamDrives.length - 2); i ++)
        if (LDestinationTeamDrives[i] != null){
          addPath  = addPath  +  LDestinationTeamDrives[i].getID() + ",";
        }
        else{
          addPath  = addPath  +  "root" + ",";
        }
      if (LDestinationTeamDrives[LDestinationTeamDrives.length - 1] != null){
        addPath  = addPath  + LDestinationTeamDrives[LDestinationTeamDrives.length - 1].getID();
      }
      else{
        addPath  = addPath  + "root";
      }
    }
    i = 0;
    // The current parents are joined the same way and passed as the parents to remove, so the
    // object leaves all its old folders. No parents means an empty removal list.
    if (Obj.getParents() != null && Obj.getParents().length > (0)){
      for (oldparents  =  ""; i  <=  (Obj.getParents().length - 2); i ++)
        oldparents  = oldparents  + Obj.getParents()[i] + ",";
      oldparents  = oldparents  + Obj.getParents()[Obj.getParents().length - 1];
    }
    TElJsonObject _result = new TElJsonObject ();
  try  
  {
    // The response is not used; it is always released in the finally block, even if the request
    // throws.
    filePatch(Obj.getID(), oldparents, addPath, false, _result, SBStrUtils.EmptyString, Obj);
  }
  finally
    {
      Object[] os = {_result};
      SBUtils.freeAndNil(os);
    }
  }

  /**
   * Single-destination convenience overload. A null destination becomes a one-element array
   * holding null, which moves the object to "root", not nowhere.
   */
  public final void moveObject(TElGoogleDriveDataStorageObject Obj, TElGoogleDriveTeamDrive DestinationTeamDrive)
  {
    TElGoogleDriveTeamDrive[] _arg = new TElGoogleDriveTeamDrive[1];
  _arg[0] = DestinationTeamDrive;
  
    moveObject( Obj, _arg);
  }

  protected final String fileComposeUrl(String fileid, String additionalPath, String Fields)
  {
    String result;
    String url;

    if ((SBDumper.Dumper != null) && SBDumper.Dumper.getLevel().fpcOrdinal() != 0){
      SBDumper.Dumper.writeString( TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), 
        "Cloud", "SBGoogleDriveDataStorage", "TElGoogleDriveDataStorage", "FileComposeUrl", 
        "FileID: " + fileid);
      SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), 
        "Cloud", "SBGoogleDriveDataStorage", "TElGoogleDriveDataStorage", "FileComposeUrl", 
        "AdditionalPath: " + additionalPath);
      SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), 
        "Cloud", "SBGoogleDriveDataStorage", "TElGoogleDriveDataStorage", "FileComposeUrl", 
        "Fields: " + Fields);
    }
    if (!SBStrUtils.stringIsEmpty(fileid)){
      url  = "https://www.googleapis.com/drive/v3/files/" + SBEncoding.urlEncode(fileid);
    }
    else{
      // An empty file ID addresses the "root" alias rather than producing a URL with a trailing
      // slash.
      url  = "https://www.googleapis.com/drive/v3/files/root";
    }
    if (!SBStrUtils.stringIsEmpty(additionalPath)){
      // additionalPath is appended verbatim after the file ID, so callers pass it with its leading
      // slash, as in "/copy"; it is not URL-encoded.
      url  = url  + additionalPath  + "?";
    }
    else{
      url  = url  + "?";
    }
    if (!SBStrUtils.stringIsEmpty(Fields)){
      url  = url  +  "fields=" + SBEncoding.urlEncode(Fields) + "&";
    }
    else{
      // An empty Fields requests every field: "*" is URL-encoded, giving a query such as
      // "fields=%2A&".
      url  = url  + "fields=" + SBEncoding.urlEncode("*") + "&";
    }
    result  =  url;
    if ((SBDumper.Dumper != null) && SBDumper.Dumper.getLevel().fpcOrdinal() != 0){
      SBDumper.Dumper.writeString( TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), 
        "Cloud", "SBGoogleDriveDataStorage", "TElGoogleDriveDataStorage", "FileComposeUrl", 
        "Result: " + result);
    }
    return result;
  }

  protected final TElJsonObject fileCopy(String fileid, String copyname, String copyDescription, 
    boolean Starred, String Destinations[], boolean keepRevisionForever, String Fields)
  {
    TElJsonObject result;
    int retcode;
    String url;
    TElJsonObject body;
    TElJsonArray ps;

    result = null;
    if ((SBDumper.Dumper != null) && SBDumper.Dumper.getLevel().fpcOrdinal() != 0){
      SBDumper.Dumper.writeString( TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), 
        "Cloud", "SBGoogleDriveDataStorage", "TElGoogleDriveDataStorage", "FileCopy", 
        "SourceID: " + fileid);
      SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), 
        "Cloud", "SBGoogleDriveDataStorage", "TElGoogleDriveDataStorage", "FileCopy", 
        "CopyName: " + copyname);
      SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), 
        "Cloud", "SBGoogleDriveDataStorage", "TElGoogleDriveDataStorage", "FileCopy", 
        "CopyDescription: " + copyDescription);
      SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), 
        "Cloud", "SBGoogleDriveDataStorage", "TElGoogleDriveDataStorage", "FileCopy", 
        "CopyStarred: " + SBUtils.sbBoolToStr(Starred));
      SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), 
        "Cloud", "SBGoogleDriveDataStorage", "TElGoogleDriveDataStorage", "FileCopy", 
        "Destinations:");
      for (int i  =  0; i  <=  ((Destinations != null ? Destinations.length : 0) - 1); i ++)
        SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), 
          "Cloud", "SBGoogleDriveDataStorage", "TElGoogleDriveDataStorage", "FileCopy", 
          Destinations[i]);
      SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), 
        "Cloud", "SBGoogleDriveDataStorage", "TElGoogleDriveDataStorage", "FileCopy", 
        "KeepRevisionForever: " + SBUtils.sbBoolToStr(keepRevisionForever));
      SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), 
        "Cloud", "SBGoogleDriveDataStorage", "TElGoogleDriveDataStorage", "FileCopy", 
        "Fields: " + Fields);
    }
    // An empty ID would otherwise address "root/copy", so it is rejected before any request.
    if (SBStrUtils.stringIsEmpty(fileid)){
      throw new EElGoogleDriveDataStorageError(129030, "Invalid operation parameter(s)");
    }
    // The composed URL always ends in "?" or "&" after the fields parameter, so options are
    // appended without a leading separator; keepRevisionForever relies on that, and the team-drive
    // flag adds its own "&". With keepRevisionForever off, this yields
    // "...&&supportsTeamDrives=true".
    url  =  fileComposeUrl(fileid, "/copy", Fields);
    if (keepRevisionForever){
      url  = url + "keepRevisionForever" + "=" + "true";
    }
    if (FUseTeamDrives){
      url  = url + "&" + "supportsTeamDrives" + "=" + "true";
    }
    body  =  new TElJsonObject();
  try  
  {
    if (!SBStrUtils.stringIsEmpty(copyname)){
      body.setStringValue("name", copyname);
    }
    if (!SBStrUtils.stringIsEmpty(copyDescription)){
      body.setStringValue("description", copyDescription);
    }
    // "starred" is only sent when true; false is left to the server default.
    if (Starred){
      body.setBooleanValue("starred", Starred);
    }
    // A null or empty Destinations array sends no "parents" key, so the server picks the copy's
    // location.
    if ((Destinations != null ? Destinations.length : 0) != (0)){
      ps  =  new TElJsonArray();
    try  
    {
      for (int i  =  0; i  <=  (Destinations.length - 1); i ++)
        ps.append(Destinations[i]);
    }
    catch (Throwable e)
      {
        // the array is only released here; once added, the body owns it
        Object[] os = {ps};
        SBUtils.freeAndNil(os);
        throw e;
      }
      // Ownership of ps passes to body here, and body is released in the finally block below.
      body.setValue("parents", ps);
    }
    TElJsonObject[] response = new TElJsonObject[1];
    retcode = performPost(url, body, false, response);
    result = response[0];
    // Copy succeeds only on HTTP 200. raiseServerError gets the response through a one-slot array,
    // so it may replace or release it; result is read back afterwards.
    if (retcode != 200){
      TElJsonObject[] error = {result};
      raiseServerError(retcode, error);
      result = error[0];
    }
  }
  finally
    {
      Object[] os = {body};
      SBUtils.freeAndNil(os);
    }
    if ((SBDumper.Dumper != null) && SBDumper.Dumper.getLevel().fpcOrdinal() != 0){
      if (result != null){
        SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), 
          "Cloud", "SBGoogleDriveDataStorage", "TElGoogleDriveDataStorage", "FileCopy", 
          "Result: " + result.getText());
      }
    }
    return result;
  }

  protected final void fileDelete(String fileid)
  {
    TElJsonObject result;
    int retcode;
    String url;

    result = null;
    if ((SBDumper.Dumper != null) && SBDumper.Dumper.getLevel().fpcOrdinal() != 0){
      SBDumper.Dumper.writeString( TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), 
        "Cloud", "SBGoogleDriveDataStorage", "TElGoogleDriveDataStorage", "FileDelete", 
        "FileID: " + fileid);
    }
    // Rejected for the same reason: an empty ID would otherwise target the root folder.
    if (SBStrUtils.stringIsEmpty(fileid)){
      throw new EElGoogleDriveDataStorageError(129030, "Invalid operation parameter(s)");
    }
    url  =  fileComposeUrl(fileid, SBStrUtils.EmptyString, SBStrUtils.EmptyString);
    if (FUseTeamDrives){
      // No "&" is prepended here because fileComposeUrl already ended the URL with "&" after the
      // fields parameter.
      url  = url + "supportsTeamDrives" + "=" + "true";
    }
    TElJsonObject[] response = new TElJsonObject[1];
    retcode = performDelete(url, true, response);
    result = response[0];
    // Deletion succeeds only on HTTP 204 (no content). Any response object is released afterwards
    // because nothing is returned.
    if (retcode != 204){
      TElJsonObject[] error = {result};
      raiseServerError(retcode, error);
      result = error[0];
    }
    Object[] os = {result};
    SBUtils.freeAndNil(os);
  }
}
