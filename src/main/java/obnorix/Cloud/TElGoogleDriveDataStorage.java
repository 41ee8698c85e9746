package obnorix.Cloud;

import java.util.Date;
import obnorix.Base.SBDateUtils;
import obnorix.Base.SBDumper;
import obnorix.Base.SBEncoding;
import obnorix.Base.SBStrUtils;
import obnorix.Base.SBUtils;
import obnorix.Base.TElJsonObject;
import obnorix.Base.TElMemoryStream;
import obnorix.Base.TElOAuth2Client;
import obnorix.Base.TSBDumperDetailLevel;
import obnorix.HTTPClient.TElHTTPSClient;

public class TElGoogleDriveDataStorage extends TElCustomDataStorage
{
  static
  {
    fpc_init_typed_consts_helper();
  }
  protected long FProxyProcessed;
  protected long FProxyTotal;
  protected TSBDataStorageProgressFunc FProxyProgressFunc =
      new TSBDataStorageProgressFunc();
  protected String FAccessToken =
      SBStrUtils.EmptyString;
      
  protected Date FAccessTokenExpiresAt =
      SBDateUtils.emptyDateTime();
      
  /**
   * Uploads at or above this size, 150 MiB (157286400 bytes), are meant to go through the chunked
   * path.
   */
  protected long FChunkedUploadThreshold =
      150L * 1024 * 1024;
      
  /**
   * Each chunk is 4 MiB (4194304 bytes), so a 150 MiB upload takes 38 chunks.
   */
  protected long FChunkedUploadChunkSize =
      4L * 1024 * 1024;
      
  protected String FClientID =
      SBStrUtils.EmptyString;
      
  protected String FClientSecret =
      SBStrUtils.EmptyString;
      
  protected TElHTTPSClient FHttpClient;
  protected TElMemoryStream FHttpOutput;
  protected TElOAuth2Client FOAuth;
  protected boolean FReadOnly;
  protected String FRedirectURL;
  protected String FRefreshToken;
  protected TSBGoogleDriveRoot FRoot;
  protected boolean FUpdateViewedDateOnWrite;
  protected boolean FUsePatchMethod;
  protected TElGoogleDriveTeamDrives FTeamDrives;
  protected boolean FUseTeamDrives;
  
  /**
   * <p>Account management</p>
   */
  protected final TElJsonObject aboutGet(String fields, TElGoogleDriveAccountInfo info)
  {
    TElJsonObject result;
    if (SBDumper.Dumper != null && 
        SBDumper.Dumper.getLevel().fpcOrdinal() != 
        0)
    {
      SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "Cloud",
          "SBGoogleDriveDataStorage", "TElGoogleDriveDataStorage", "AboutGet", 
          "Fields: "
           + fields);
      
      if (info != null)
      {
        SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "Cloud",
            "SBGoogleDriveDataStorage", "TElGoogleDriveDataStorage", "AboutGet", 
            "Info Name: "
             + info.getName());
        
        SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "Cloud",
            "SBGoogleDriveDataStorage", "TElGoogleDriveDataStorage", "AboutGet", 
            "Info PermissionID: "
             + info.getPermissionID());
        
        SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "Cloud",
            "SBGoogleDriveDataStorage", "TElGoogleDriveDataStorage", "AboutGet", 
            "Info QuotaLimit: "
             + SBStrUtils.intToStr(info.getQuotaLimit()));
        
        SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "Cloud",
            "SBGoogleDriveDataStorage", "TElGoogleDriveDataStorage", "AboutGet", 
            "Info QuotaUsage: "
             + SBStrUtils.intToStr(info.getQuotaUsage()));
        
        SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "Cloud",
            "SBGoogleDriveDataStorage", "TElGoogleDriveDataStorage", "AboutGet", 
            "Info QuotaUsageInDrive: "
             + SBStrUtils.intToStr(info.getQuotaUsageInDrive()));
        
      };
    };
    String url;
    
    // An empty fields value falls back to "*", asking the about endpoint for every field; a
    // non-empty value is URL-encoded as a single query parameter.
    if (!SBStrUtils.stringIsEmpty(fields))
    {
      url = 
          "https://www.googleapis.com/drive/v3"
           + "/about"
           + "?"
           + "fields"
           + "="
           + SBEncoding.urlEncode(fields);
      
    }
    else
    {
      url = 
          "https://www.googleapis.com/drive/v3"
           + "/about"
           + "?"
           + "fields"
           + "="
           + "*";
      
    };
    TElJsonObject[] holder =
    new TElJsonObject [1];
    
    // performGet fills holder[0] with the parsed response body, and the status code decides
    // success; with no body (null) the error path is skipped entirely.
    int code = this.performGet(url, false, holder);
    result = holder[0];
    // Only a non-200 reply that carries a JSON body is passed to raiseServerError; a non-200 reply
    // without a body falls through and returns null.
    if (code != 200 && result != null)
    {
      TElJsonObject[] holder1 =
      new TElJsonObject [1];
      holder1[0] = result;
      this.raiseServerError(code, holder1);
      result = holder1[0];
    };
    // When info is supplied the JSON is loaded into it and then freed, so the caller gets null
    // back; only callers passing a null info receive the JSON object and must free it.
    if (info != null && result != null)
      try
      {
        info.load(result, true);
      }
      finally
      {
        // The free runs in finally so the JSON object is released even if info.load throws.
        Object[] os = {result};
        SBUtils.freeAndNil(os);
        result = (TElJsonObject) os[0];
      };
    if (SBDumper.Dumper != null && 
        SBDumper.Dumper.getLevel().fpcOrdinal() != 
        0)
    {
      // After loading into info the result is already null here, so the raw JSON is dumped only
      // when info was null.
      if (result != null)
        SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, 
            getInternalObjectID(), "Cloud", "SBGoogleDriveDataStorage", "TElGoogleDriveDataStorage", 
            "AboutGet", "Result: "
             + result.getText());
      ;
      if (info != null)
      {
        SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "Cloud",
            "SBGoogleDriveDataStorage", "TElGoogleDriveDataStorage", "AboutGet", 
            "Info Name: "
             + info.getName());
        
        SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "Cloud",
            "SBGoogleDriveDataStorage", "TElGoogleDriveDataStorage", "AboutGet", 
            "Info PermissionID: "
             + info.getPermissionID());
        
        SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "Cloud",
            "SBGoogleDriveDataStorage", "TElGoogleDriveDataStorage", "AboutGet", 
            "Info QuotaLimit: "
             + SBStrUtils.intToStr(info.getQuotaLimit()));
        
        SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "Cloud",
            "SBGoogleDriveDataStorage", "TElGoogleDriveDataStorage", "AboutGet", 
            "Info QuotaUsage: "
             + SBStrUtils.intToStr(info.getQuotaUsage()));
        
        SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "Cloud",
            "SBGoogleDriveDataStorage", "TElGoogleDriveDataStorage", "AboutGet", 
            "Info QuotaUsageInDrive: "
             + SBStrUtils.intToStr(info.getQuotaUsageInDrive()));
        
      };
    };
    return result;
  }
  
  public final TElGoogleDriveDataStorageObject acquireObject(String name)
  {
    // The second constructor argument is passed as an empty string, so only the name identifies
    // the object being acquired.
    TElGoogleDriveAcquireParams holder =
    new TElGoogleDriveAcquireParams (name, SBStrUtils.EmptyString);
    
    // The acquire params are always freed after dsAcquireObject returns or throws, so the returned
    // object must not keep a reference to them.
    try
    {
      return (TElGoogleDriveDataStorageObject)this.dsAcquireObject(holder);
    }
    finally
    {
      Object[] os = {holder};
      SBUtils.freeAndNil(os);
    }
  }
  
  public TElGoogleDriveDataStorage()
  {
    super();
    // Metadata is kept embedded in the Drive file by default, and existing objects are overwritten
    // unless this is changed.
    FEmbeddedMetadataMode = true;
    FHttpClient = null;
    FHttpOutput = null;
    FOAuth = null;
    FOverwrite = true;
    FReadOnly = false;
    FRedirectURL = SBStrUtils.EmptyString;
    FRefreshToken = SBStrUtils.EmptyString;
    FRoot = TSBGoogleDriveRoot.gdrDrive;
    FUpdateViewedDateOnWrite = true;
    FUsePatchMethod = true;
    // The team drives collection is created with this storage as its owner and is freed in
    // Destroy.
    FTeamDrives = new TElGoogleDriveTeamDrives(this);
    FUseTeamDrives = false;
  }
  
  @Override
  public void Destroy()
  {
    // Clearing the client through the setter rather than nulling the field lets the setter handle
    // detaching, before the output stream it may point at is freed below.
    setHttpClient(null);
    Object[] os = {FHttpOutput};
    SBUtils.freeAndNil(os);
    FHttpOutput = (TElMemoryStream) os[0];
    Object[] os1 = {FOAuth};
    SBUtils.freeAndNil(os1);
    FOAuth = (TElOAuth2Client) os1[0];
    Object[] os2 = {FTeamDrives};
    SBUtils.freeAndNil(os2);
    FTeamDrives = (TElGoogleDriveTeamDrives) os2[0];
    // Token and credential strings are released through releaseString before the base destructor
    // runs.
    String[] ss = {FAccessToken};
    SBUtils.releaseString(ss);
    FAccessToken = ss[0];
    String[] ss1 = {FClientID};
    SBUtils.releaseString(ss1);
    FClientID = ss1[0];
    String[] ss2 = {FClientSecret};
    SBUtils.releaseString(ss2);
    FClientSecret = ss2[0];
    String[] ss3 = {FRefreshToken};
    SBUtils.releaseString(ss3);
    FRefreshToken = ss3[0];
    super.Destroy();
  }
  
  protected final void checkTransport()
  {
    if (FHttpClient == null)
      throw new EElGoogleDriveDataStorageError(129039,
          "The property TElGoogleDriveDataStorage.HTTPClient does not point to a transport component");
    
    // Ensure the transport has a stream to receive response bodies
    if (FHttpClient.getOutputStream() == null)
    {
      if (FHttpOutput == null)
        FHttpOutput = new TElMemoryStream();
      
      // The client is pointed at the stream owned by this storage, which Destroy and closeSession
      // later free.
      this.FHttpClient.setOutputStream(FHttpOutput);
    };
  }
  
  public final void closeSession()
  {
    if (FHttpClient != null)
    {
      // The output stream is detached before close and before FHttpOutput is freed below, so the
      // client does not keep a reference to a freed stream.
      FHttpClient.setOutputStream(null);
      this.FHttpClient.close(false);
    };
    Object[] os = {FOAuth};
    SBUtils.freeAndNil(os);
    FOAuth = (TElOAuth2Client) os[0];
    Object[] os1 = {FHttpOutput};
    SBUtils.freeAndNil(os1);
    FHttpOutput = (TElMemoryStream) os1[0];
    // Dropping the cached access token and its expiry forces a fresh token on the next session,
    // while the refresh token is kept.
    FAccessToken = SBStrUtils.EmptyString;
    FAccessTokenExpiresAt = SBDateUtils.emptyDateTime();
  }
  
  protected final String commentComposeUrl(String fileID, String commentID, String additionalPath, String fields)
  {
    String suff;
    if (SBDumper.Dumper != null && 
        SBDumper.Dumper.getLevel().fpcOrdinal() != 
        0)
    {
      SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "Cloud",
          "SBGoogleDriveDataStorage", "TElGoogleDriveDataStorage", "CommentComposeUrl", 
          "FileID: "
           + fileID);
      
      SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "Cloud",
          "SBGoogleDriveDataStorage", "TElGoogleDriveDataStorage", "CommentComposeUrl", 
          "CommentID: "
           + commentID);
      
      SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "Cloud",
          "SBGoogleDriveDataStorage", "TElGoogleDriveDataStorage", "CommentComposeUrl", 
          "AdditionalPath: "
           + additionalPath);
      
      SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "Cloud",
          "SBGoogleDriveDataStorage", "TElGoogleDriveDataStorage", "CommentComposeUrl", 
          "Fields: "
           + fields);
      
    };
    // Only the comment ID is URL-encoded; additionalPath is appended verbatim and must already be
    // a valid path fragment, either empty or starting with "/".
    suff = 
        "/comments/"
         + SBEncoding.urlEncode(commentID)
         + additionalPath;
    
    // fileComposeUrl adds the file part and the fields query around this suffix.
    String url = this.fileComposeUrl(fileID, suff, fields);
    if (SBDumper.Dumper != null && 
        SBDumper.Dumper.getLevel().fpcOrdinal() != 
        0)
      SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, 
          getInternalObjectID(), "Cloud", "SBGoogleDriveDataStorage", "TElGoogleDriveDataStorage", 
          "CommentComposeUrl", "Result: "
           + url);
    
    return url;
  }
  
  /**
   * <p>Comments</p>
   */
  protected final void commentDelete(String fileID, String commentID)
  {
    TElJsonObject result;
    String url;
    int code;
    if (SBDumper.Dumper != null && 
        SBDumper.Dumper.getLevel().fpcOrdinal() != 
        0)
    {
      SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "Cloud",
          "SBGoogleDriveDataStorage", "TElGoogleDriveDataStorage", "CommentDelete", 
          "FileID: "
           + fileID);
      
      SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "Cloud",
          "SBGoogleDriveDataStorage", "TElGoogleDriveDataStorage", "CommentDelete", 
          "CommentID: "
           + commentID);
      
    };
    url = 
        commentComposeUrl(fileID, commentID, 
        SBStrUtils.EmptyString, SBStrUtils.EmptyString);
    
    TElJsonObject[] holder =
    new TElJsonObject [1];
    
    // A delete succeeds only with 204 No Content; any other status, including 200, is treated as a
    // server error.
    code = this.performDelete(url, true, holder);
    result = holder[0];
    // Unlike aboutGet, the error is raised even when no response body was returned.
    if (code != 204)
    {
      TElJsonObject[] holder1 =
      new TElJsonObject [1];
      holder1[0] = result;
      this.raiseServerError(code, holder1);
      result = holder1[0];
    };
    String[] ss = {url};
    SBUtils.releaseString(ss);
    url = ss[0];
  }
  
}
