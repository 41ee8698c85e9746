/*
 * Connects a generic data-storage layer to the Google Drive v3 REST API. It builds request URLs,
 * sends them through one shared HTTPS client whose response bodies all land in a single in-memory
 * buffer (FHttpOutput), parses those bodies as JSON, and turns them into folder, file and document
 * objects. Authorization happens either in two steps (startAuthorization, then
 * completeAuthorization with the code the user obtained) or silently through a stored refresh
 * token; both leave the access token on the HTTP client. Uploads use resumable sessions:
 * fileInsert or fileUpdate opens a session, dsRawWriteObject sends the bytes in one PUT or in
 * chunks, and finishUploading completes sessions that never received data. Every perform* helper
 * clears the shared buffer before its request and reads it afterwards, and the proxy-stream
 * progress counters are also per-instance fields, so an instance can carry only one request at a
 * time.
 */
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
import org.freepascal.rtl.system;
import obnorix.Base.TElJsonArray;
import obnorix.Base.TSBOAuth2GrantType;
import org.freepascal.rtl.TObject;
import obnorix.Base.TElStream;
import obnorix.Base.SBBaseClasses;
import obnorix.Base.SBStreams;
import obnorix.HTTPCommon.TElHTTPUtils;
import obnorix.Base.TElOAuth2Request;
import obnorix.Base.TElStringList;
import obnorix.Base.TSBBoolean;
import obnorix.Base.SBBufferUtils;
import obnorix.Base.SBJSON;
import obnorix.Base.TElJsonEntity;
import obnorix.Base.TElDumper;
import obnorix.Base.TSBHTTPVersion;
import obnorix.HTTPClient.TSBHTTPKeepAlivePolicy;

/**
 * The public helpers (list, copyObject, createObject, moveObject and others) wrap their arguments
 * in TElGoogleDrive*Params objects, pass them to the protected ds* overrides, and free the
 * parameters in finally blocks. A JSON reply belongs to whichever method receives it. When a reply
 * is loaded into a storage object it is released at once, and the method then returns null instead
 * of the reply.
 */
public class TElGoogleDriveDataStorage extends TElCustomDataStorage
{
  static
  {
    fpc_init_typed_consts_helper();
  }
  /**
   * Number of bytes counted so far by the proxy stream created in createProxyStream. It is reset
   * to 0 there and increased by the after-read or after-write handler.
   */
  protected long FProxyProcessed;
  /**
   * Expected byte count for the current proxy operation. A value of -1 means unknown:
   * handleProxyAfterWrite then replaces it with the HTTP response's content length on its first
   * call.
   */
  protected long FProxyTotal;
  /**
   * Private deep copy of the caller's progress callback, taken by createProxyStream so that the
   * proxy event handlers can report progress after the caller's own value has gone out of scope.
   */
  protected TSBDataStorageProgressFunc FProxyProgressFunc =
      new TSBDataStorageProgressFunc();
  /**
   * Set by completeAuthorization or by a successful refresh in startAuthorization, and cleared by
   * closeSession. startAuthorization does nothing while this is non-empty.
   */
  protected String FAccessToken =
      SBStrUtils.EmptyString;
      
  /**
   * Expiry time reported by the OAuth client together with the access token. closeSession resets
   * it to the empty date.
   */
  protected Date FAccessTokenExpiresAt =
      SBDateUtils.emptyDateTime();
      
  /**
   * Default is 150 MiB (157,286,400 bytes). dsRawWriteObject switches to chunked PUTs when the
   * resume offset plus the remaining bytes reaches this value. setChunkedUploadThreshold keeps it
   * at or above 262,144 and at or above the chunk size.
   */
  protected long FChunkedUploadThreshold =
      150L * 1024 * 1024;
      
  /**
   * Default is 4 MiB (4,194,304 bytes, which is 16 × 262,144). That satisfies the
   * multiple-of-262,144 rule enforced by setChunkedUploadChunkSize.
   */
  protected long FChunkedUploadChunkSize =
      4L * 1024 * 1024;
      
  /**
   * Copied into the OAuth client only when createOAuthClient runs, so a change takes effect at the
   * next startAuthorization.
   */
  protected String FClientID =
      SBStrUtils.EmptyString;
      
  /**
   * Like FClientID, read only when a new OAuth client is built. Destroy releases the string.
   */
  protected String FClientSecret =
      SBStrUtils.EmptyString;
      
  /**
   * Transport for every request. Destroy detaches it through setHttpClient(null) but does not free
   * it. checkTransport throws while it is null.
   */
  protected TElHTTPSClient FHttpClient;
  /**
   * Response buffer owned by this object. checkTransport installs it as the client's output stream
   * when the client has none. closeSession and setHttpClient free it, and the next checkTransport
   * creates a new one.
   */
  protected TElMemoryStream FHttpOutput;
  /**
   * Exists only between startAuthorization and completeAuthorization, or during a refresh attempt.
   * It is freed as soon as tokens are obtained, and completeAuthorization throws while it is null.
   */
  protected TElOAuth2Client FOAuth;
  /**
   * Chooses between the full drive scope and the read-only drive scope in createOAuthClient,
   * unless the root selects the app-data scope.
   */
  protected boolean FReadOnly;
  /**
   * When empty, createOAuthClient falls back to the "urn:ietf:wg:oauth:2.0:oob" redirect URL.
   */
  protected String FRedirectURL;
  /**
   * Survives closeSession, so a later startAuthorization can obtain a new access token without
   * user interaction.
   */
  protected String FRefreshToken;
  /**
   * Root ordinal 1 makes createOAuthClient request only the app-data scope; any other root
   * requests a drive scope.
   */
  protected TSBGoogleDriveRoot FRoot;
  /**
   * When true, updating an existing file (fileUpdate via dsRawWriteObject) also sets
   * viewedByMeTime to the current time.
   */
  protected boolean FUpdateViewedDateOnWrite;
  /**
   * When false, performPatch sends a POST request with an X-HTTP-Method-Override: PATCH header
   * instead of a real PATCH.
   */
  protected boolean FUsePatchMethod;
  /**
   * Team drive collection that belongs to this storage. It is created in the constructor and freed
   * in Destroy.
   */
  protected TElGoogleDriveTeamDrives FTeamDrives;
  /**
   * When true, most file, permission and listing URLs get supportsTeamDrives=true, and
   * refreshDrives and createTeamDrive act on FTeamDrives.
   */
  protected boolean FUseTeamDrives;
  
  /**
   * <p>Account management</p>
   */
  protected final TElJsonObject aboutGet(String fields, TElGoogleDriveAccountInfo info)
  {
    // Reads account information from the "about" endpoint. If info is given, the reply is loaded
    // into it and released, so the method returns null; otherwise the caller owns the returned
    // JSON. The first dump block logs info's values before the request.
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
    
    // An empty fields string requests every field ("fields=*"). Otherwise the caller's field mask
    // is URL-encoded.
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
    
    // allowEmptyResponse is false, so performGet throws on an empty body. When it returns, result
    // is a parsed object.
    int code = this.performGet(url, false, holder);
    result = holder[0];
    // Any status other than 200 goes to raiseServerError, which always throws after releasing the
    // reply.
    if (code != 200 && result != null)
    {
      TElJsonObject[] holder1 =
      new TElJsonObject [1];
      holder1[0] = result;
      this.raiseServerError(code, holder1);
      result = holder1[0];
    };
    // The finally block releases the JSON even when info.load fails. freeAndNil clears the holder
    // slot, so result is null afterwards.
    if (info != null && result != null)
      try
      {
        info.load(result, true);
      }
      finally
      {
        Object[] os = {result};
        SBUtils.freeAndNil(os);
        result = (TElJsonObject) os[0];
      };
    if (SBDumper.Dumper != null && 
        SBDumper.Dumper.getLevel().fpcOrdinal() != 
        0)
    {
      // Skipped when info consumed the reply, because result is then null.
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
  
  /**
   * Fetches one object by the given identifier with all fields. The acquire params wrap the name
   * and an empty second value, and are freed even when dsAcquireObject throws.
   */
  public final TElGoogleDriveDataStorageObject acquireObject(String name)
  {
    TElGoogleDriveAcquireParams holder =
    new TElGoogleDriveAcquireParams (name, SBStrUtils.EmptyString);
    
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
    // Defaults: embedded metadata mode and overwrite on, full drive root, viewed date updated on
    // write, real PATCH requests, team drives off. The HTTP client, buffer and OAuth client are
    // created or attached later.
    super();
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
    // The team drive collection keeps a reference to this storage, so it is built here and freed
    // in Destroy.
    FTeamDrives = new TElGoogleDriveTeamDrives(this);
    FUseTeamDrives = false;
  }
  
  @Override
  public void Destroy()
  {
    // Detaching the client first lets setHttpClient unhook FHttpOutput from it, if it is still
    // installed there, before the buffer is freed. The external client itself stays alive.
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
    // Credentials and tokens are passed through releaseString before the base destructor runs.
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
  
  /**
   * Must run before any request that reads FHttpOutput. It throws when no client is set, and
   * attaches the internal buffer when the client has no output stream of its own.
   */
  protected final void checkTransport()
  {
    if (FHttpClient == null)
      throw new EElGoogleDriveDataStorageError(129039,
          "The property TElGoogleDriveDataStorage.HTTPClient does not point to a transport component");
    
    // Ensure the transport has a stream to receive response bodies
    if (FHttpClient.getOutputStream() == null)
    {
      // The buffer is created lazily, so it is recreated here after closeSession or setHttpClient
      // has freed it.
      if (FHttpOutput == null)
        FHttpOutput = new TElMemoryStream();
      
      this.FHttpClient.setOutputStream(FHttpOutput);
    };
  }
  
  /**
   * Ends the current session: detaches the buffer, closes the connection, and drops the OAuth
   * client, the buffer, the access token and its expiry. The refresh token is kept, so
   * startAuthorization can renew silently.
   */
  public final void closeSession()
  {
    if (FHttpClient != null)
    {
      // The output stream is set to null before FHttpOutput is freed below, so the client never
      // refers to a freed stream.
      FHttpClient.setOutputStream(null);
      this.FHttpClient.close(false);
    };
    Object[] os = {FOAuth};
    SBUtils.freeAndNil(os);
    FOAuth = (TElOAuth2Client) os[0];
    Object[] os1 = {FHttpOutput};
    SBUtils.freeAndNil(os1);
    FHttpOutput = (TElMemoryStream) os1[0];
    FAccessToken = SBStrUtils.EmptyString;
    FAccessTokenExpiresAt = SBDateUtils.emptyDateTime();
  }
  
  /**
   * Builds a comment URL on top of fileComposeUrl. The result keeps fileComposeUrl's trailing "&",
   * so callers can append more parameters directly.
   */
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
    // Example: commentID "c1" with additionalPath "/replies/r9" gives "/comments/c1/replies/r9".
    // Only the comment ID is encoded here; additionalPath is inserted as given.
    suff = 
        "/comments/"
         + SBEncoding.urlEncode(commentID)
         + additionalPath;
    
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
    // Deletes one comment. Success is 204 No Content, so performDelete is allowed an empty body;
    // any other status is raised as a server error.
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
    // Both trailing arguments are empty, so the URL ends with "fields=" followed by the encoded
    // "*" and an "&".
    url = 
        commentComposeUrl(fileID, commentID, 
        SBStrUtils.EmptyString, SBStrUtils.EmptyString);
    
    TElJsonObject[] holder =
    new TElJsonObject [1];
    
    code = this.performDelete(url, true, holder);
    result = holder[0];
    // A 204 reply has no body, so result may be null here; it is used only on the error path.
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

	protected final TElJsonObject commentGet(String fileID, String commentID, boolean includeDeleted, String fields, TElGoogleDriveComment metaData)
	{
		// Fetches one comment. If metaData is given, the reply is loaded into it and released, and
		// null is returned; otherwise the caller owns the returned JSON.
		TElJsonObject result;
		String url;
		TElJsonObject[] responseRef = new TElJsonObject[1];
		int resultCode;
		if (SBDumper.Dumper != null && SBDumper.Dumper.getLevel().fpcOrdinal() != 0)
		{
			String[] text = new String[1];
			text[0] = "";
			system.fpc_unicodestr_concat(text, "FileID: ", fileID);
			SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "Cloud", "SBGoogleDriveDataStorage", "TElGoogleDriveDataStorage", "CommentGet", text[0]);
			text[0] = "";
			system.fpc_unicodestr_concat(text, "CommentID: ", commentID);
			SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "Cloud", "SBGoogleDriveDataStorage", "TElGoogleDriveDataStorage", "CommentGet", text[0]);
			text[0] = "";
			system.fpc_unicodestr_concat(text, "IncludeDeleted: ", SBUtils.sbBoolToStr(includeDeleted));
			SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "Cloud", "SBGoogleDriveDataStorage", "TElGoogleDriveDataStorage", "CommentGet", text[0]);
			text[0] = "";
			system.fpc_unicodestr_concat(text, "Fields: ", fields);
			SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "Cloud", "SBGoogleDriveDataStorage", "TElGoogleDriveDataStorage", "CommentGet", text[0]);
		}
		url = commentComposeUrl(fileID, commentID, SBStrUtils.EmptyString, fields);
		// The URL from commentComposeUrl already ends with "&", so "includeDeleted=true" is
		// appended without a separator.
		if (includeDeleted)
		{
			String[] urlRef = new String[]{url};
			system.fpc_unicodestr_concat_multi(urlRef, new String[]{url, "includeDeleted", "=", "true"});
			url = urlRef[0];
		}
		resultCode = performGet(url, false, responseRef);
		result = responseRef[0];
		
		// raiseServerError always throws, so the lines after this block run only for status 200.
		if (resultCode != 200)
		{
			raiseServerError(resultCode, responseRef);
			result = responseRef[0];
		}
		
		// once loaded into metaData, the response object is released
		if (metaData != null)
		{
			try
			{
				// The second argument of load is false here, while commentUpdate passes true for
				// the same kind of object.
				metaData.load(result, false);
			}
			catch (Throwable ee)
			{
				Object[] freeRef = new Object[]{result};
				SBUtils.freeAndNil(freeRef);
				throw ee;
			}
			Object[] freeRef = new Object[]{result};
			SBUtils.freeAndNil(freeRef);
			result = (TElJsonObject)freeRef[0];
		}
		if (SBDumper.Dumper != null && SBDumper.Dumper.getLevel().fpcOrdinal() != 0 && result != null)
		{
			String[] text = new String[1];
			text[0] = "";
			system.fpc_unicodestr_concat(text, "Result: ", result.getText());
			SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "Cloud", "SBGoogleDriveDataStorage", "TElGoogleDriveDataStorage", "CommentGet", text[0]);
		}
		return result;
	}

	protected final TElJsonObject commentInsert(String fileID, String content, String fields)
	{
		// Creates a comment on a file by POSTing a JSON body holding kind and content. The caller
		// owns the returned reply.
		TElJsonObject result;
		String url;
		TElJsonObject o;
		TElJsonObject[] responseRef = new TElJsonObject[1];
		int resultCode;
		if (SBDumper.Dumper != null && SBDumper.Dumper.getLevel().fpcOrdinal() != 0)
		{
			String[] text = new String[1];
			text[0] = "";
			system.fpc_unicodestr_concat(text, "FileID: ", fileID);
			SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "Cloud", "SBGoogleDriveDataStorage", "TElGoogleDriveDataStorage", "CommentInsert", text[0]);
			text[0] = "";
			system.fpc_unicodestr_concat(text, "Content: ", content);
			SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "Cloud", "SBGoogleDriveDataStorage", "TElGoogleDriveDataStorage", "CommentInsert", text[0]);
			text[0] = "";
			system.fpc_unicodestr_concat(text, "Fields: ", fields);
			SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "Cloud", "SBGoogleDriveDataStorage", "TElGoogleDriveDataStorage", "CommentInsert", text[0]);
		}
		// Posting goes to the file's "/comments" collection, not to a single comment URL.
		url = fileComposeUrl(fileID, "/comments", fields);
		o = new TElJsonObject();
		try 
		{
			// The request body is freed in the finally block below, whether or not the POST
			// succeeds.
			o.setStringValue("kind", "drive#comment");
			o.setStringValue("content", content);
			resultCode = performPost(url, o, false, responseRef);
			result = responseRef[0];
			if (resultCode != 200)
			{
				raiseServerError(resultCode, responseRef);
				result = responseRef[0];
			}
		}
		finally
		{
			Object[] freeRef = new Object[]{o};
			SBUtils.freeAndNil(freeRef);
		}
		if (SBDumper.Dumper != null && SBDumper.Dumper.getLevel().fpcOrdinal() != 0 && result != null)
		{
			String[] text = new String[1];
			text[0] = "";
			system.fpc_unicodestr_concat(text, "Result: ", result.getText());
			SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "Cloud", "SBGoogleDriveDataStorage", "TElGoogleDriveDataStorage", "CommentInsert", text[0]);
		}
		return result;
	}

	protected final TElJsonObject commentList(String fileID, boolean includeDeleted, Date updatedAfter, int maxResults, String pageToken, String fields)
	{
		// Lists comments of a file. Each optional filter is added only when set, and each ends
		// with "&" so further parameters can follow. The caller owns the returned page and
		// continues with the reply's page token.
		TElJsonObject result;
		String url;
		TElJsonObject[] responseRef = new TElJsonObject[1];
		int resultCode;
		if (SBDumper.Dumper != null && SBDumper.Dumper.getLevel().fpcOrdinal() != 0)
		{
			String[] text = new String[1];
			text[0] = "";
			system.fpc_unicodestr_concat(text, "FileID: ", fileID);
			SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "Cloud", "SBGoogleDriveDataStorage", "TElGoogleDriveDataStorage", "CommentList", text[0]);
			text[0] = "";
			system.fpc_unicodestr_concat(text, "IncludeDeleted: ", SBUtils.sbBoolToStr(includeDeleted));
			SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "Cloud", "SBGoogleDriveDataStorage", "TElGoogleDriveDataStorage", "CommentList", text[0]);
			text[0] = "";
			system.fpc_unicodestr_concat(text, "UpdatedAfter: ", SBDateUtils.dateTimeToString(updatedAfter));
			SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "Cloud", "SBGoogleDriveDataStorage", "TElGoogleDriveDataStorage", "CommentList", text[0]);
			text[0] = "";
			system.fpc_unicodestr_concat(text, "MaxResults: ", SBStrUtils.intToStr(maxResults));
			SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "Cloud", "SBGoogleDriveDataStorage", "TElGoogleDriveDataStorage", "CommentList", text[0]);
			text[0] = "";
			system.fpc_unicodestr_concat(text, "PageToken: ", pageToken);
			SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "Cloud", "SBGoogleDriveDataStorage", "TElGoogleDriveDataStorage", "CommentList", text[0]);
			text[0] = "";
			system.fpc_unicodestr_concat(text, "Fields: ", fields);
			SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "Cloud", "SBGoogleDriveDataStorage", "TElGoogleDriveDataStorage", "CommentList", text[0]);
		}
		url = fileComposeUrl(fileID, "/comments", fields);
		if (includeDeleted)
		{
			String[] urlRef = new String[]{url};
			system.fpc_unicodestr_concat_multi(urlRef, new String[]{url, "includeDeleted", "=", "true", "&"});
			url = urlRef[0];
		}
		// An empty date means no lower bound. Otherwise the date is sent as startModifiedTime in
		// RFC 3339 form.
		if (!(SBDateUtils.isEmptyDateTime(updatedAfter)))
		{
			String[] urlRef = new String[]{url};
			system.fpc_unicodestr_concat_multi(urlRef, new String[]{url, "startModifiedTime", "=", SBDateUtils.dateTimeToRFC3339(updatedAfter, false), "&"});
			url = urlRef[0];
		}
		// maxResults 0 leaves pageSize out, so the server default page size applies.
		if (maxResults != 0)
		{
			String[] urlRef = new String[]{url};
			system.fpc_unicodestr_concat_multi(urlRef, new String[]{url, "pageSize", "=", SBStrUtils.intToStr(maxResults), "&"});
			url = urlRef[0];
		}
		// The page token is URL-encoded because it comes from an earlier reply and may contain
		// reserved characters.
		if (!SBStrUtils.stringIsEmpty(pageToken))
		{
			String[] urlRef = new String[]{url};
			system.fpc_unicodestr_concat_multi(urlRef, new String[]{url, "pageToken", "=", SBEncoding.urlEncode(pageToken), "&"});
			url = urlRef[0];
		}
		resultCode = performGet(url, false, responseRef);
		result = responseRef[0];
		if (resultCode != 200)
		{
			raiseServerError(resultCode, responseRef);
			result = responseRef[0];
		}
		// The composed URL is passed through releaseString once the request is done.
		String[] releaseRef = new String[]{url};
		SBUtils.releaseString(releaseRef);
		url = releaseRef[0];
		if (SBDumper.Dumper != null && SBDumper.Dumper.getLevel().fpcOrdinal() != 0 && result != null)
		{
			String[] text = new String[1];
			text[0] = "";
			system.fpc_unicodestr_concat(text, "Result: ", result.getText());
			SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "Cloud", "SBGoogleDriveDataStorage", "TElGoogleDriveDataStorage", "CommentList", text[0]);
		}
		return result;
	}

	protected final TElJsonObject commentUpdate(String fileID, String commentID, String newContent, String fields, TElGoogleDriveComment metaData)
	{
		// Replaces a comment's content with a PATCH request. The metaData and ownership rules are
		// the same as in commentGet, except that load here receives true.
		TElJsonObject result;
		String url;
		TElJsonObject o;
		TElJsonObject[] responseRef = new TElJsonObject[1];
		int resultCode;
		if (SBDumper.Dumper != null && SBDumper.Dumper.getLevel().fpcOrdinal() != 0)
		{
			String[] text = new String[1];
			text[0] = "";
			system.fpc_unicodestr_concat(text, "FileID: ", fileID);
			SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "Cloud", "SBGoogleDriveDataStorage", "TElGoogleDriveDataStorage", "CommentUpdate", text[0]);
			text[0] = "";
			system.fpc_unicodestr_concat(text, "CommentID: ", commentID);
			SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "Cloud", "SBGoogleDriveDataStorage", "TElGoogleDriveDataStorage", "CommentUpdate", text[0]);
			text[0] = "";
			system.fpc_unicodestr_concat(text, "NewContent: ", newContent);
			SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "Cloud", "SBGoogleDriveDataStorage", "TElGoogleDriveDataStorage", "CommentUpdate", text[0]);
			text[0] = "";
			system.fpc_unicodestr_concat(text, "Fields: ", fields);
			SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "Cloud", "SBGoogleDriveDataStorage", "TElGoogleDriveDataStorage", "CommentUpdate", text[0]);
		}
		url = commentComposeUrl(fileID, commentID, SBStrUtils.EmptyString, fields);
		o = new TElJsonObject();
		try 
		{
			// Only content is sent; the server leaves the other comment fields unchanged.
			o.setStringValue("content", newContent);
			resultCode = performPatch(url, o, false, responseRef);
			result = responseRef[0];
			
			if (resultCode != 200)
			{
				raiseServerError(resultCode, responseRef);
				result = responseRef[0];
			}
		}
		finally
		{
			Object[] freeRef = new Object[]{o};
			SBUtils.freeAndNil(freeRef);
		}
		
		// once loaded into metaData, the response object is released
		if (metaData != null)
		{
			try
			{
				metaData.load(result, true);
			}
			catch (Throwable ee)
			{
				Object[] freeRef = new Object[]{result};
				SBUtils.freeAndNil(freeRef);
				throw ee;
			}
			Object[] freeRef = new Object[]{result};
			SBUtils.freeAndNil(freeRef);
			result = (TElJsonObject)freeRef[0];
		}
		if (SBDumper.Dumper != null && SBDumper.Dumper.getLevel().fpcOrdinal() != 0 && result != null)
		{
			String[] text = new String[1];
			text[0] = "";
			system.fpc_unicodestr_concat(text, "Result: ", result.getText());
			SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "Cloud", "SBGoogleDriveDataStorage", "TElGoogleDriveDataStorage", "CommentUpdate", text[0]);
		}
		return result;
	}

    protected final String[] convertParent(TElGoogleDriveFolder AParent) {
        // Turns a target folder into the one-element parent list that create and copy requests
        // expect. A null folder means the drive root.
        String[] Result;
        Result = new String[0];
        system.fpc_initialize_array_unicodestring(Result, 0);
        String[] message;
        if ((SBDumper.Dumper != null) && (SBDumper.Dumper.getLevel()).fpcOrdinal() != 0) {
            if (AParent == null) {
                SBDumper.Dumper.writeString(
                    TSBDumperDetailLevel.ddlDebug,
                    this.getInternalObjectID(),
                    "Cloud",
                    "SBGoogleDriveDataStorage",
                    "TElGoogleDriveDataStorage",
                    "ConvertParent",
                    "AParent: NULL");
            } else {
                message = new String[1];
                system.fpc_initialize_array_unicodestring(message, 0);
                message[0] = "";
                system.fpc_unicodestr_concat(message, "AParent ID: ", AParent.getID());
                SBDumper.Dumper.writeString(
                    TSBDumperDetailLevel.ddlDebug,
                    this.getInternalObjectID(),
                    "Cloud",
                    "SBGoogleDriveDataStorage",
                    "TElGoogleDriveDataStorage",
                    "ConvertParent",
                    message[0]);
            }
        }
        String[] dims = new String[1];
        system.fpc_initialize_array_unicodestring(dims, 0);
        Result = (String [])system.fpc_setlength_dynarr_generic(Result, dims, false, true);
        // Example: a folder with ID "F1" gives ["F1"]; null gives ["root"].
        if (AParent != null) {
            Result[0] = AParent.getID();
        } else {
            Result[0] = "root";
        }
        return Result;
    }

    protected final String[] convertParent(TElGoogleDriveTeamDrive AParent) {
        // Team drive variant of convertParent. Unlike the folder variant, a null team drive yields
        // [""] rather than ["root"].
        String[] Result;
        Result = new String[0];
        system.fpc_initialize_array_unicodestring(Result, 0);
        String[] message;
        if ((SBDumper.Dumper != null) && (SBDumper.Dumper.getLevel()).fpcOrdinal() != 0) {
            if (AParent == null) {
                SBDumper.Dumper.writeString(
                    TSBDumperDetailLevel.ddlDebug,
                    this.getInternalObjectID(),
                    "Cloud",
                    "SBGoogleDriveDataStorage",
                    "TElGoogleDriveDataStorage",
                    "ConvertParent",
                    "AParent: NULL");
            } else {
                message = new String[1];
                system.fpc_initialize_array_unicodestring(message, 0);
                message[0] = "";
                system.fpc_unicodestr_concat(message, "AParent ID: ", AParent.getID());
                SBDumper.Dumper.writeString(
                    TSBDumperDetailLevel.ddlDebug,
                    this.getInternalObjectID(),
                    "Cloud",
                    "SBGoogleDriveDataStorage",
                    "TElGoogleDriveDataStorage",
                    "ConvertParent",
                    message[0]);
            }
        }
        String[] dims = new String[1];
        system.fpc_initialize_array_unicodestring(dims, 0);
        Result = (String [])system.fpc_setlength_dynarr_generic(Result, dims, false, true);
        if (AParent != null) {
            Result[0] = AParent.getID();
        } else {
            Result[0] = "";
        }
        return Result;
    }

    protected final String[] convertParents(TElJsonArray AArr) {
        // Collects the "id" string of each object in a JSON parents array, keeping their order. A
        // null array yields an empty array.
        String[] Result;
        Result = new String[0];
        system.fpc_initialize_array_unicodestring(Result, 0);
        String[] message;
        String[] dims;
        if (SBDumper.Dumper != null && SBDumper.Dumper.getLevel().fpcOrdinal() != 0 && AArr != null) {
            message = new String[1];
            system.fpc_initialize_array_unicodestring(message, 0);
            message[0] = "";
            system.fpc_unicodestr_concat(message, "Arr: ", AArr.write());
            SBDumper.Dumper.writeString(
                TSBDumperDetailLevel.ddlDebug,
                this.getInternalObjectID(),
                "Cloud",
                "SBGoogleDriveDataStorage",
                "TElGoogleDriveDataStorage",
                "ConvertParents",
                message[0]);
        }
        if (AArr != null) {
            // The result array is sized to the JSON array's length before it is filled index by
            // index.
            dims = new String[AArr.getLength()];
            system.fpc_initialize_array_unicodestring(dims, 0);
            Result = (String [])system.fpc_setlength_dynarr_generic(Result, dims, false, true);
            int index = AArr.getLength() - 1;
            for (int i = 0; i <= index; ++i) {
                // Example: [{"id":"A"},{"id":"B"}] yields ["A","B"].
                Result[i] = AArr.getObjectIfExists(i).getStringValue("id");
            }
        } else {
            Result = new String[0];
            system.fpc_initialize_array_unicodestring(Result, 0);
        }
        if (SBDumper.Dumper != null && SBDumper.Dumper.getLevel().fpcOrdinal() != 0) {
            SBDumper.Dumper.writeString(
                TSBDumperDetailLevel.ddlDebug,
                this.getInternalObjectID(),
                "Cloud",
                "SBGoogleDriveDataStorage",
                "TElGoogleDriveDataStorage",
                "ConvertParents",
                "Result:");
            int index = ((Result != null) ? Result.length : 0) - 1;
            for (int i = 0; i <= index; ++i) {
                SBDumper.Dumper.writeString(
                    TSBDumperDetailLevel.ddlDebug,
                    this.getInternalObjectID(),
                    "Cloud",
                    "SBGoogleDriveDataStorage",
                    "TElGoogleDriveDataStorage",
                    "ConvertParents",
                    Result[i]);
            }
        }
        return Result;
    }

    /**
     * Copies into a folder, keeping the source's name and description; it delegates to the
     * four-argument overload.
     */
    public final TElGoogleDriveDataStorageObject copyObject(TElGoogleDriveDataStorageObject AObject, TElGoogleDriveFolder AParent) {
        TElGoogleDriveDataStorageObject Result;
        Result = this.copyObject(AObject, AObject.getName(), AObject.getDescription(), AParent);
        return Result;
    }

    public final TElGoogleDriveDataStorageObject copyObject(TElGoogleDriveDataStorageObject AObject, String AName, String ADescription, TElGoogleDriveFolder AParent) {
        TElGoogleDriveDataStorageObject Result;
        // The star flag is copied from the source object; the copy never asks to keep revisions
        // forever.
        boolean starred = AObject.getStarred();
        String[] parent = this.convertParent(AParent);
        TElGoogleDriveCopyParams callObj = new TElGoogleDriveCopyParams(AName, ADescription, starred, parent, false, SBStrUtils.EmptyString);
        try {
            TElCustomDataStorageSecurityHandler[] handlers = new TElCustomDataStorageSecurityHandler[1];
            handlers[0] = null;
            // dsCopyObject receives a one-slot handler array and a null metadata argument. The
            // handler it returns is read but not used by this method.
            Result = (TElGoogleDriveDataStorageObject) (this.dsCopyObject(AObject, callObj, handlers, null));
            TElCustomDataStorageSecurityHandler handler = handlers[0];
        } finally {
            Object[] holder = new Object[1];
            holder[0] = callObj;
            // The copy params are freed in finally, even when the copy fails.
            SBUtils.freeAndNil(holder);
            callObj = (TElGoogleDriveCopyParams) holder[0];
        }
        return Result;
    }

    /**
     * Team drive counterpart of the folder overload, keeping the source's name and description.
     */
    public final TElGoogleDriveDataStorageObject copyObject(TElGoogleDriveDataStorageObject AObject, TElGoogleDriveTeamDrive AParent) {
        TElGoogleDriveDataStorageObject Result;
        Result = this.copyObject(AObject, AObject.getName(), AObject.getDescription(), AParent);
        return Result;
    }

    /**
     * Same flow as the folder overload. The parent comes from the team drive variant of
     * convertParent, so a null drive sends an empty parent ID.
     */
    public final TElGoogleDriveDataStorageObject copyObject(TElGoogleDriveDataStorageObject AObject, String AName, String ADescription, TElGoogleDriveTeamDrive AParent) {
        TElGoogleDriveDataStorageObject Result;
        boolean starred = AObject.getStarred();
        String[] parent = this.convertParent(AParent);
        TElGoogleDriveCopyParams callObj = new TElGoogleDriveCopyParams(AName, ADescription, starred, parent, false, SBStrUtils.EmptyString);
        try {
            TElCustomDataStorageSecurityHandler[] handlers = new TElCustomDataStorageSecurityHandler[1];
            handlers[0] = null;
            Result = (TElGoogleDriveDataStorageObject) (this.dsCopyObject(AObject, callObj, handlers, null));
            TElCustomDataStorageSecurityHandler handler = handlers[0];
        } finally {
            Object[] holder = new Object[1];
            holder[0] = callObj;
            SBUtils.freeAndNil(holder);
            callObj = (TElGoogleDriveCopyParams) holder[0];
        }
        return Result;
    }

    protected final TElGoogleDriveDataStorageObject createDataObject(TElJsonObject AData) {
        // Picks the storage class from the reply's mimeType but does not load the data; callers
        // run load on the result themselves. The result is never null.
        TElGoogleDriveDataStorageObject Result;
        Result = null;
        if ((SBDumper.Dumper != null) && (SBDumper.Dumper.getLevel()).fpcOrdinal() != 0) {
            String[] message = new String[1];
            system.fpc_initialize_array_unicodestring(message, 0);
            message[0] = "";
            system.fpc_unicodestr_concat(message, "Data: ", AData.getText());
            SBDumper.Dumper.writeString(
                TSBDumperDetailLevel.ddlDebug,
                this.getInternalObjectID(),
                "Cloud",
                "SBGoogleDriveDataStorage",
                "TElGoogleDriveDataStorage",
                "CreateDataObject",
                message[0]);
        }
        String mime = AData.getStringValue("mimeType", SBStrUtils.EmptyString);
        // Example: "application/vnd.google-apps.folder" gives a folder,
        // "application/vnd.google-apps.document" a Google document, and "text/plain" or an empty
        // type a plain file.
        if (!SBStrUtils.stringEquals(mime, "application/vnd.google-apps.folder")) {
            if (!SBStrUtils.stringStartsWith(mime, "application/vnd.google-apps.")) {
                Result = new TElGoogleDriveFile(this);
            } else {
                Result = new TElGoogleDocument(this);
            }
        } else {
            Result = new TElGoogleDriveFolder(this);
        }
        if ((SBDumper.Dumper != null) && (SBDumper.Dumper.getLevel()).fpcOrdinal() != 0) {
            String[] message = new String[1];
            system.fpc_initialize_array_unicodestring(message, 0);
            message[0] = "";
            // The object is not loaded yet, so these dump lines show its initial ID, kind and
            // parent.
            system.fpc_unicodestr_concat(message, "Result ID: ", Result.getID());
            SBDumper.Dumper.writeString(
                TSBDumperDetailLevel.ddlDebug,
                this.getInternalObjectID(),
                "Cloud",
                "SBGoogleDriveDataStorage",
                "TElGoogleDriveDataStorage",
                "CreateDataObject",
                message[0]);
            String[] kindMessage = new String[1];
            system.fpc_initialize_array_unicodestring(kindMessage, 0);
            kindMessage[0] = "";
            system.fpc_unicodestr_concat(kindMessage, "Result Kind: ", Result.getKind());
            SBDumper.Dumper.writeString(
                TSBDumperDetailLevel.ddlDebug,
                this.getInternalObjectID(),
                "Cloud",
                "SBGoogleDriveDataStorage",
                "TElGoogleDriveDataStorage",
                "CreateDataObject",
                kindMessage[0]);
            String[] parentMessage = new String[1];
            system.fpc_initialize_array_unicodestring(parentMessage, 0);
            parentMessage[0] = "";
            system.fpc_unicodestr_concat(parentMessage, "Result Parent: ", Result.getParent());
            SBDumper.Dumper.writeString(
                TSBDumperDetailLevel.ddlDebug,
                this.getInternalObjectID(),
                "Cloud",
                "SBGoogleDriveDataStorage",
                "TElGoogleDriveDataStorage",
                "CreateDataObject",
                parentMessage[0]);
        }
        return Result;
    }

    public final TElGoogleDriveFolder createFolder(String AName, String ADescription) {
        // Creates a folder directly under the drive root with a metadata-only request (no content
        // upload) and returns a loaded folder object that the caller owns.
        TElGoogleDriveFolder Result;
        String[] data = new String[0];
        system.fpc_initialize_array_unicodestring(data, 0);
        String[] dims = new String[1];
        system.fpc_initialize_array_unicodestring(dims, 0);
        data = (String [])system.fpc_setlength_dynarr_generic(data, dims, false, true);
        // "root" is the parent alias that the Drive API accepts for the top-level folder.
        data[0] = "root";
        TElJsonObject jsonObj = this.fileInsert(AName, ADescription, "application/vnd.google-apps.folder", false, data, false, SBStrUtils.EmptyString);
        try {
            String[][] arrayRef = new String[1][];
            system.fpc_initialize_array_dynarr(arrayRef, 0);
            arrayRef[0] = data;
            // The parent array is released before the folder object is built; it is not needed
            // once fileInsert has returned.
            SBUtils.releaseArray(arrayRef);
            data = arrayRef[0];
            Result = new TElGoogleDriveFolder(this);
            try {
                Result.load(jsonObj, false);
            } catch (Throwable e) {
                Object[] holder = new Object[1];
                holder[0] = Result;
                SBUtils.freeAndNil(holder);
                TElGoogleDriveFolder folder = (TElGoogleDriveFolder) holder[0];
                throw e;
            }
        } finally {
            Object[] jsonHolder = new Object[1];
            jsonHolder[0] = jsonObj;
            SBUtils.freeAndNil(jsonHolder);
            jsonObj = (TElJsonObject) jsonHolder[0];
        }
        return Result;
    }

    public final TElGoogleDriveFolder createFolder(TElGoogleDriveFolder AParent, String AName, String ADescription) {
        // Folder overload: the new folder goes under AParent, or under the root when AParent is
        // null (see convertParent).
        TElGoogleDriveFolder Result;
        String[] parent = new String[0];
        system.fpc_initialize_array_unicodestring(parent, 0);
        parent = this.convertParent(AParent);
        TElJsonObject jsonObj = this.fileInsert(AName, ADescription, "application/vnd.google-apps.folder", false, parent, false, SBStrUtils.EmptyString);
        try {
            String[][] arrayRef = new String[1][];
            system.fpc_initialize_array_dynarr(arrayRef, 0);
            arrayRef[0] = parent;
            SBUtils.releaseArray(arrayRef);
            parent = arrayRef[0];
            Result = new TElGoogleDriveFolder(this);
            try {
                Result.load(jsonObj, false);
            } catch (Throwable e) {
                Object[] holder = new Object[1];
                holder[0] = Result;
                SBUtils.freeAndNil(holder);
                TElGoogleDriveFolder folder = (TElGoogleDriveFolder) holder[0];
                throw e;
            }
        } finally {
            Object[] jsonHolder = new Object[1];
            jsonHolder[0] = jsonObj;
            SBUtils.freeAndNil(jsonHolder);
            jsonObj = (TElJsonObject) jsonHolder[0];
        }
        return Result;
    }

    public final TElGoogleDriveFolder createFolder(TElGoogleDriveTeamDrive AParent, String AName, String ADescription) {
        // Team drive overload: the parent is the team drive's ID, or an empty ID when the drive is
        // null.
        TElGoogleDriveFolder Result;
        Result = null;
        String[] parent = new String[0];
        system.fpc_initialize_array_unicodestring(parent, 0);
        parent = this.convertParent(AParent);
        TElJsonObject jsonObj = this.fileInsert(AName, ADescription, "application/vnd.google-apps.folder", false, parent, false, SBStrUtils.EmptyString);
        try {
            String[][] arrayRef = new String[1][];
            system.fpc_initialize_array_dynarr(arrayRef, 0);
            arrayRef[0] = parent;
            SBUtils.releaseArray(arrayRef);
            parent = arrayRef[0];
            Result = new TElGoogleDriveFolder(this);
            try {
                Result.load(jsonObj, false);
            } catch (Throwable e) {
                Object[] holder = new Object[1];
                holder[0] = Result;
                SBUtils.freeAndNil(holder);
                TElGoogleDriveFolder folder = (TElGoogleDriveFolder) holder[0];
                throw e;
            }
        } finally {
            Object[] jsonHolder = new Object[1];
            jsonHolder[0] = jsonObj;
            SBUtils.freeAndNil(jsonHolder);
            jsonObj = (TElJsonObject) jsonHolder[0];
        }
        return Result;
    }

    protected final TElOAuth2Client createOAuthClient() {
        // Builds an authorization-code OAuth client from the stored client ID, secret, redirect
        // URL, root and read-only setting. The caller owns the returned client.
        TElOAuth2Client Result;
        Result = new TElOAuth2Client();
        Result.setAuthURL("https://accounts.google.com/o/oauth2/auth");
        Result.setClientID(this.FClientID);
        Result.setClientSecret(this.FClientSecret);
        Result.setGrantType(TSBOAuth2GrantType.oauthAuthorizationCode);
        // An empty redirect URL falls back to the out-of-band redirect,
        // "urn:ietf:wg:oauth:2.0:oob".
        if (!SBStrUtils.stringIsEmpty(this.FRedirectURL)) {
            Result.setRedirectURL(this.FRedirectURL);
        } else {
            Result.setRedirectURL("urn:ietf:wg:oauth:2.0:oob");
        }
        // Root ordinal 1 works in the application data folder only
        if ((this.FRoot).fpcOrdinal() != 1) {
            // The read-only flag matters only for non-app-data roots. It switches between the
            // drive scope and the drive.readonly scope.
            if (!this.FReadOnly) {
                Result.setScope("https://www.googleapis.com/auth/drive");
            } else {
                Result.setScope("https://www.googleapis.com/auth/drive.readonly");
            }
        } else {
            Result.setScope("https://www.googleapis.com/auth/drive.appdata");
        }
        Result.setTokenURL("https://accounts.google.com/o/oauth2/token");
        Result.setUseURLParams(false);
        return Result;
    }

    public final TElGoogleDriveDataStorageObject createObject(String AName, String ADescription, String AMime, boolean AStarred, TElCustomDataStorageSecurityHandler ASecurityHandler) throws ClassNotFoundException {
        TElGoogleDriveDataStorageObject Result;
        // Creates a file object in the root without uploading any content. The resulting file
        // keeps its resumable session URL until it is written to or released, at which point
        // finishUploading completes it.
        Result = null;
        String[] parent = new String[0];
        system.fpc_initialize_array_unicodestring(parent, 0);
        String[] dims = new String[1];
        system.fpc_initialize_array_unicodestring(dims, 0);
        parent = (String [])system.fpc_setlength_dynarr_generic(parent, dims, false, true);
        parent[0] = "root";
        TElGoogleDriveCreateParams callObj = new TElGoogleDriveCreateParams(AName, ADescription, AMime, AStarred, parent, false, SBStrUtils.EmptyString);
        // An empty stream is written, so dsRawWriteObject opens the session but sends no bytes
        // (its size check skips the upload).
        TElMemoryStream ms = new TElMemoryStream();
        try {
            this.dsWriteObject(ms, 0L, null, callObj, ASecurityHandler);
            // The new file object comes back through callObj.FObj, which dsRawWriteObject fills
            // when it receives create params.
            Result = callObj.FObj;
            // FObj is cleared before the params are freed, so the params no longer refer to the
            // object being returned.
            callObj.FObj = null;
        } finally {
            Object[] streamHolder = new Object[1];
            streamHolder[0] = ms;
            SBUtils.freeAndNil(streamHolder);
            ms = (TElMemoryStream) streamHolder[0];
            Object[] paramsHolder = new Object[1];
            paramsHolder[0] = callObj;
            SBUtils.freeAndNil(paramsHolder);
            callObj = (TElGoogleDriveCreateParams) paramsHolder[0];
            String[][] arrayRef = new String[1][];
            system.fpc_initialize_array_dynarr(arrayRef, 0);
            arrayRef[0] = parent;
            SBUtils.releaseArray(arrayRef);
            parent = arrayRef[0];
        }
        return Result;
    }

    public final TElGoogleDriveDataStorageObject createObject(TElGoogleDriveFolder AParent, String AName, String ADescription, String AMime, boolean AStarred, TElCustomDataStorageSecurityHandler ASecurityHandler) throws ClassNotFoundException {
        // Same as the root overload, except that the parent comes from convertParent; a null
        // folder still means the root.
        TElGoogleDriveDataStorageObject Result;
        Result = null;
        String[] parent = new String[0];
        system.fpc_initialize_array_unicodestring(parent, 0);
        parent = this.convertParent(AParent);
        TElGoogleDriveCreateParams callObj = new TElGoogleDriveCreateParams(AName, ADescription, AMime, AStarred, parent, false, SBStrUtils.EmptyString);
        TElMemoryStream ms = new TElMemoryStream();
        try {
            this.dsWriteObject(ms, 0L, null, callObj, ASecurityHandler);
            Result = callObj.FObj;
            callObj.FObj = null;
        } finally {
            Object[] streamHolder = new Object[1];
            streamHolder[0] = ms;
            SBUtils.freeAndNil(streamHolder);
            ms = (TElMemoryStream) streamHolder[0];
            Object[] paramsHolder = new Object[1];
            paramsHolder[0] = callObj;
            SBUtils.freeAndNil(paramsHolder);
            callObj = (TElGoogleDriveCreateParams) paramsHolder[0];
            String[][] arrayRef = new String[1][];
            system.fpc_initialize_array_dynarr(arrayRef, 0);
            arrayRef[0] = parent;
            SBUtils.releaseArray(arrayRef);
            parent = arrayRef[0];
        }
        return Result;
    }

    public final TElGoogleDriveDataStorageObject createObject(TElGoogleDriveTeamDrive AParent, String AName, String ADescription, String AMime, boolean AStarred, TElCustomDataStorageSecurityHandler ASecurityHandler) throws ClassNotFoundException {
        // Team drive overload. A null team drive gives an empty parent ID instead of the root.
        TElGoogleDriveDataStorageObject Result;
        Result = null;
        String[] parent = new String[0];
        system.fpc_initialize_array_unicodestring(parent, 0);
        parent = this.convertParent(AParent);
        TElGoogleDriveCreateParams callObj = new TElGoogleDriveCreateParams(AName, ADescription, AMime, AStarred, parent, false, SBStrUtils.EmptyString);
        TElMemoryStream ms = new TElMemoryStream();
        try {
            this.dsWriteObject(ms, 0L, null, callObj, ASecurityHandler);
            Result = callObj.FObj;
            callObj.FObj = null;
        } finally {
            Object[] streamHolder = new Object[1];
            streamHolder[0] = ms;
            SBUtils.freeAndNil(streamHolder);
            ms = (TElMemoryStream) streamHolder[0];
            Object[] paramsHolder = new Object[1];
            paramsHolder[0] = callObj;
            SBUtils.freeAndNil(paramsHolder);
            callObj = (TElGoogleDriveCreateParams) paramsHolder[0];
            String[][] arrayRef = new String[1][];
            system.fpc_initialize_array_dynarr(arrayRef, 0);
            arrayRef[0] = parent;
            SBUtils.releaseArray(arrayRef);
            parent = arrayRef[0];
        }
        return Result;
    }

	protected final TElProxyStream createProxyStream(TElStream baseStream, long count, boolean readOperation, TSBDataStorageProgressFunc progressFunc)
	{
		// Wraps baseStream so that each block passing through it triggers a progress handler. It
		// also resets the shared counters, so only one proxied transfer can be tracked at a time.
		TElProxyStream result;
		TSBDataStorageProgressFunc funcCopy = new TSBDataStorageProgressFunc();

		// The callback is deep-copied before the counters are touched, and FProxyProgressFunc is
		// then overwritten with that copy.
		progressFunc.fpcDeepCopy(funcCopy);
		result = new TElProxyStream(baseStream);
		// Downloads write into the proxy, so they hook after-write; uploads read from it, so they
		// hook after-read. Each handler is bound by its method name string and parameter types, so
		// renaming either handler breaks this binding.
		if (!readOperation)
		{
			result.setOnAfterWrite(new TSBProxyStreamReadWriteEvent(this, "handleProxyAfterWrite", new Class[]{TObject.class, long.class}));
		}
		else
		{
			result.setOnAfterRead(new TSBProxyStreamReadWriteEvent(this, "handleProxyAfterRead", new Class[]{TObject.class, long.class}));
		}
		
		FProxyProcessed = 0;
		// count -1 marks an unknown total, which handleProxyAfterWrite fills in from the
		// response's content length.
		FProxyTotal = count;
		funcCopy.fpcDeepCopy(FProxyProgressFunc);
		return result;
	}

	public final TElGoogleDriveAccountInfo getAccountInfo()
	{
		// Loads the full "about" reply into a new account info object that the caller owns. The
		// JSON is always released; the info object is freed only when loading fails.
		TElGoogleDriveAccountInfo result;
		TElJsonObject json;
		// A null info argument makes aboutGet return the JSON instead of consuming it.
		json = aboutGet(SBStrUtils.EmptyString, null);
		result = new TElGoogleDriveAccountInfo(this);
		try
		{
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
			// Unlike the perform* helpers, checkTransport is not called, so FHttpClient must
			// already be set.
			FHttpClient.setOutputStream(stream);
			try
			{
				result = (FHttpClient.get(obj.FThumbnailLink) == 200);
			}
			finally
			{
				// The shared buffer is reinstalled even when the request throws, so later requests
				// still find their reply in FHttpOutput.
				FHttpClient.setOutputStream(FHttpOutput);
			}
		}
		return result;
	}

	protected final void handleProxyAfterRead(TObject sender, long count)
	{
		reportProgress(FProxyProgressFunc, TSBDataStorageOperation.dsoWrite, FProxyTotal, FProxyProcessed);
		FProxyProcessed += count;
	}

	protected final void handleProxyAfterWrite(TObject sender, long count)
	{
		if (FProxyTotal == -1)
		{
			// The total becomes known only once a response exists. An initial zero report is sent
			// when nothing has been counted yet.
			FProxyTotal = FHttpClient.getContentLength();
			if (FProxyProcessed == 0)
				reportProgress(FProxyProgressFunc, TSBDataStorageOperation.dsoRead, FProxyTotal, 0);
		}

		FProxyProcessed += count;

		reportProgress(FProxyProgressFunc, TSBDataStorageOperation.dsoRead, FProxyTotal, FProxyProcessed);
	}

	public final void list(TElGoogleDriveFolder folder, TElDataStorageObjectList result)
	{
		String queryParams;
		TElGoogleDriveListParams params;
		if (folder != null)
		{
			// Example: folder ID "F1" gives the query ("F1" in parents) and (trashed=false).
			queryParams = SBStrUtils.format("(\"%s\" in parents) and (trashed=false)", new Object[]{folder.getID()});
			// maxResults 0 makes dsList follow every nextPageToken, so the result list receives
			// all pages.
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
			// The team drive's ID serves both as the parent in the query and as the value passed
			// in the last argument.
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
		// Example: targets [F1, null] give folderIDs "F1,root", and current parents ["P1","P2"]
		// give "P1,P2"; filePatch then removes P1 and P2 and adds F1 and root. filePatch adds the
		// parent parameters only when both lists are non-empty.
		String removeParents;
		String parents;
		String folderIDs;
		int i;
		TElJsonObject json;
		int length = 0;
		if (folders != null)
			length = folders.length;
		// The array is copied first so a null argument becomes an empty array and the loops below
		// can read its length safely.
		TElGoogleDriveFolder[] foldersCopy = new TElGoogleDriveFolder[length];
		system.fpc_copy_shallow_array(folders, foldersCopy, -1, -1);
		folders = foldersCopy;
		if (folders.length <= 0)
			folderIDs = "";
		else
		{
			folderIDs = "";
			{
				// All entries except the last get a trailing comma; the last one is appended after
				// the loop without one.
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

		// An object with no known parents leaves removeParents empty, and then filePatch changes
		// no parents.
		removeParents = "";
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

		parents = removeParents;
		json = new TElJsonObject();
		try
		{
			// The empty JSON body means only the parent query parameters change. Passing obj makes
			// filePatch reload the object from the reply.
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
		// Single-folder convenience form; a null folder moves the object to the root.
		TElGoogleDriveFolder[] folders = (TElGoogleDriveFolder[])system.fpc_setlength_dynarr_generic(new TElGoogleDriveFolder[0], new TElGoogleDriveFolder[1], false, true);
		folders[0] = folder;
		moveObject(obj, folders);
	}

  public final void moveObject(TElGoogleDriveDataStorageObject Obj, TElGoogleDriveTeamDrive DestinationTeamDrives[])
  {
    String addPath;
    // A null array is treated as empty, so no parents are added.
    TElGoogleDriveTeamDrive LDestinationTeamDrives[]  =  DestinationTeamDrives != null ? DestinationTeamDrives : new TElGoogleDriveTeamDrive[0];
    String oldparents;
    int i;

    oldparents = "";
    i = 0;
    addPath = "";
    if (LDestinationTeamDrives.length  <=  (0)){
      addPath = "";
    }
    else{
      // Same comma joining as the folder overload; a null team drive entry is written as "root".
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
    // The object's current parents are joined in the same way to form the removal list.
    if (Obj.getParents() != null && Obj.getParents().length > (0)){
      for (oldparents  =  ""; i  <=  (Obj.getParents().length - 2); i ++)
        oldparents  = oldparents  + Obj.getParents()[i] + ",";
      oldparents  = oldparents  + Obj.getParents()[Obj.getParents().length - 1];
    }
    TElJsonObject _result = new TElJsonObject ();
  try  
  {
    // filePatch loads the reply into Obj, so its parents reflect the move. The empty request body
    // is freed in finally.
    filePatch(Obj.getID(), oldparents, addPath, false, _result, SBStrUtils.EmptyString, Obj);
  }
  finally
    {
      Object[] os = {_result};
      SBUtils.freeAndNil(os);
    }
  }

  public final void moveObject(TElGoogleDriveDataStorageObject Obj, TElGoogleDriveTeamDrive DestinationTeamDrive)
  {
    // Wraps one team drive (possibly null) into an array for the array overload.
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
    // An empty file ID addresses the root folder itself (".../files/root").
    if (!SBStrUtils.stringIsEmpty(fileid)){
      url  = "https://www.googleapis.com/drive/v3/files/" + SBEncoding.urlEncode(fileid);
    }
    else{
      url  = "https://www.googleapis.com/drive/v3/files/root";
    }
    if (!SBStrUtils.stringIsEmpty(additionalPath)){
      url  = url  + additionalPath  + "?";
    }
    else{
      url  = url  + "?";
    }
    // Without a field mask every field is requested, so the reply is as complete as the API
    // allows.
    if (!SBStrUtils.stringIsEmpty(Fields)){
      url  = url  +  "fields=" + SBEncoding.urlEncode(Fields) + "&";
    }
    else{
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
    // An empty source ID is rejected before any request is sent.
    if (SBStrUtils.stringIsEmpty(fileid)){
      throw new EElGoogleDriveDataStorageError(129030, "Invalid operation parameter(s)");
    }
    url  =  fileComposeUrl(fileid, "/copy", Fields);
    // The base URL already ends with "&", so keepRevisionForever needs no separator. The team
    // drive flag adds its own leading "&".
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
    // A false star flag is left out rather than sent as false.
    if (Starred){
      body.setBooleanValue("starred", Starred);
    }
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
      // From here the body holds the array, so the array is not freed separately on the success
      // path.
      body.setValue("parents", ps);
    }
    TElJsonObject[] response = new TElJsonObject[1];
    retcode = performPost(url, body, false, response);
    result = response[0];
    // Copy replies use status 200; anything else raises a server error.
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
    if (SBStrUtils.stringIsEmpty(fileid)){
      throw new EElGoogleDriveDataStorageError(129030, "Invalid operation parameter(s)");
    }
    url  =  fileComposeUrl(fileid, SBStrUtils.EmptyString, SBStrUtils.EmptyString);
    // Appended directly, because fileComposeUrl leaves a trailing "&".
    if (FUseTeamDrives){
      url  = url + "supportsTeamDrives" + "=" + "true";
    }
    TElJsonObject[] response = new TElJsonObject[1];
    retcode = performDelete(url, true, response);
    result = response[0];
    if (retcode != 204){
      TElJsonObject[] error = {result};
      raiseServerError(retcode, error);
      result = error[0];
    }
    Object[] os = {result};
    SBUtils.freeAndNil(os);
  }

    protected final TElJsonObject fileGet(String fileId, String fields, TElGoogleDriveDataStorageObject Result)
    {
        // Fetches a file's metadata. If Result is given, the reply is loaded into it and released,
        // and null is returned; otherwise the caller owns the JSON.
        TElJsonObject Result2 = null;
        int ResultCode = 0;
        if (SBDumper.Dumper != null)
            if (SBDumper.Dumper.getLevel().fpcOrdinal() != 0)
            {
                String[] fileIdLine = new String[1];
                system.fpc_initialize_array_unicodestring(fileIdLine, 0);
                fileIdLine[0] = "";
                system.fpc_unicodestr_concat(fileIdLine, "FileID: ", fileId);
                SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "Cloud", "SBGoogleDriveDataStorage", "TElGoogleDriveDataStorage", "FileGet", fileIdLine[0]);
                String[] fieldsLine = new String[1];
                system.fpc_initialize_array_unicodestring(fieldsLine, 0);
                fieldsLine[0] = "";
                system.fpc_unicodestr_concat(fieldsLine, "Fields: ", fields);
                SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "Cloud", "SBGoogleDriveDataStorage", "TElGoogleDriveDataStorage", "FileGet", fieldsLine[0]);
            }
        String Url = fileComposeUrl(fileId, SBStrUtils.EmptyString, fields);
        // With team drives on, supportsTeamDrives=true follows the trailing "&" from
        // fileComposeUrl.
        if (FUseTeamDrives)
        {
            String[] urlOut = new String[1];
            system.fpc_initialize_array_unicodestring(urlOut, 0);
            urlOut[0] = Url;
            String[] urlParts = new String[4];
            system.fpc_initialize_array_unicodestring(urlParts, 0);
            urlParts[0] = Url;
            urlParts[1] = "supportsTeamDrives";
            urlParts[2] = "=";
            urlParts[3] = "true";
            system.fpc_unicodestr_concat_multi(urlOut, urlParts);
            Url = urlOut[0];
        }
        // results come back through one-element arrays (var parameters)
        TElJsonObject[] Result2Ref = new TElJsonObject[1];
        ResultCode = performGet(Url, false, Result2Ref);
        Result2 = Result2Ref[0];
        if (ResultCode != 200)
        {
            TElJsonObject[] Result2Ref2 = new TElJsonObject[1];
            Result2Ref2[0] = Result2;
            raiseServerError(ResultCode, Result2Ref2);
            Result2 = Result2Ref2[0];
        }
        if (Result != null)
        {
            // the data is loaded into the storage object and the JSON reply is released
            try
            {
                // load's second argument is true exactly when a field mask was requested.
                Result.load(Result2, !SBStrUtils.stringIsEmpty(fields));
            }
            finally
            {
                Object[] freed = {Result2};
                SBUtils.freeAndNil(freed);
                Result2 = (TElJsonObject) freed[0];
            }
        }
        if (SBDumper.Dumper != null)
            if (SBDumper.Dumper.getLevel().fpcOrdinal() != 0 && Result2 != null)
            {
                String[] resultLine = new String[1];
                system.fpc_initialize_array_unicodestring(resultLine, 0);
                resultLine[0] = "";
                system.fpc_unicodestr_concat(resultLine, "Result: ", Result2.getText());
                SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "Cloud", "SBGoogleDriveDataStorage", "TElGoogleDriveDataStorage", "FileGet", resultLine[0]);
            }
        return Result2;
    }

    protected final TElJsonObject fileInsertPrepareInfo(String name, String description, String mimeType, boolean starred, String[] parents)
    {
        // Builds the JSON metadata for a new file: name always, description and mimeType only when
        // non-empty, parents as an array when any are given, and starred only when true. The
        // caller owns the returned object.
        TElJsonObject Result = null;
        if (SBDumper.Dumper != null)
            if (SBDumper.Dumper.getLevel().fpcOrdinal() != 0)
            {
                String[] nameLine = new String[1];
                system.fpc_initialize_array_unicodestring(nameLine, 0);
                nameLine[0] = "";
                system.fpc_unicodestr_concat(nameLine, "Name: ", name);
                SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "Cloud", "SBGoogleDriveDataStorage", "TElGoogleDriveDataStorage", "FileInsertPrepareInfo", nameLine[0]);
                String[] descriptionLine = new String[1];
                system.fpc_initialize_array_unicodestring(descriptionLine, 0);
                descriptionLine[0] = "";
                system.fpc_unicodestr_concat(descriptionLine, "Description: ", description);
                SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "Cloud", "SBGoogleDriveDataStorage", "TElGoogleDriveDataStorage", "FileInsertPrepareInfo", descriptionLine[0]);
                String[] mimeTypeLine = new String[1];
                system.fpc_initialize_array_unicodestring(mimeTypeLine, 0);
                mimeTypeLine[0] = "";
                system.fpc_unicodestr_concat(mimeTypeLine, "MimeType: ", mimeType);
                SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "Cloud", "SBGoogleDriveDataStorage", "TElGoogleDriveDataStorage", "FileInsertPrepareInfo", mimeTypeLine[0]);
                String[] starredLine = new String[1];
                system.fpc_initialize_array_unicodestring(starredLine, 0);
                starredLine[0] = "";
                system.fpc_unicodestr_concat(starredLine, "Starred: ", SBUtils.sbBoolToStr(starred));
                SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "Cloud", "SBGoogleDriveDataStorage", "TElGoogleDriveDataStorage", "FileInsertPrepareInfo", starredLine[0]);
                SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "Cloud", "SBGoogleDriveDataStorage", "TElGoogleDriveDataStorage", "FileInsertPrepareInfo", "Parents:");
                int lastParent = ((parents != null) ? parents.length : 0) - 1;
                if (lastParent >= 0)
                {
                    int parentIndex = -1;
                    do
                    {
                        parentIndex++;
                        SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "Cloud", "SBGoogleDriveDataStorage", "TElGoogleDriveDataStorage", "FileInsertPrepareInfo", parents[parentIndex]);
                    }
                    while (lastParent > parentIndex);
                }
            }
        TElJsonObject fileInfo = new TElJsonObject();
        fileInfo.setStringValue("name", name);
        if (!SBStrUtils.stringIsEmpty(description))
            fileInfo.setStringValue("description", description);
        if (!SBStrUtils.stringIsEmpty(mimeType))
            fileInfo.setStringValue("mimeType", mimeType);
        // Example: parents ["root"] become "parents":["root"]. An empty or null array leaves the
        // key out.
        if (((parents != null) ? parents.length : 0) != 0)
        {
            TElJsonArray parentArray = new TElJsonArray();
            try
            {
                int lastParent = ((parents != null) ? parents.length : 0) - 1;
                if (lastParent >= 0)
                {
                    int parentIndex = -1;
                    do
                    {
                        parentIndex++;
                        parentArray.append(parents[parentIndex]);
                    }
                    while (lastParent > parentIndex);
                }
            }
            catch (Throwable _ex)
            {
                // If appending fails, the half-built array is freed before rethrowing. Once
                // setValue has run, fileInfo holds the array.
                Object[] freed = {parentArray};
                SBUtils.freeAndNil(freed);
                parentArray = (TElJsonArray) freed[0];
                throw _ex;
            }
            fileInfo.setValue("parents", parentArray);
        }
        if (starred)
            fileInfo.setBooleanValue("starred", starred);
        if (SBDumper.Dumper != null)
            if (SBDumper.Dumper.getLevel().fpcOrdinal() != 0)
            {
                String[] resultLine = new String[1];
                system.fpc_initialize_array_unicodestring(resultLine, 0);
                resultLine[0] = "";
                system.fpc_unicodestr_concat(resultLine, "Result: ", fileInfo.getText());
                SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "Cloud", "SBGoogleDriveDataStorage", "TElGoogleDriveDataStorage", "FileInsertPrepareInfo", resultLine[0]);
            }
        Result = fileInfo;
        return Result;
    }

    protected final TElJsonObject fileInsert(String name, String description, String mimeType, boolean starred, String[] parents, boolean keepRevisionForever, String fields)
    {
        // Creates a metadata-only file (used for folders) with a JSON POST to the files
        // collection. The caller owns the reply that describes the new item.
        TElJsonObject Result = null;
        if (SBDumper.Dumper != null)
            if (SBDumper.Dumper.getLevel().fpcOrdinal() != 0)
            {
                String[] nameLine = new String[1];
                system.fpc_initialize_array_unicodestring(nameLine, 0);
                nameLine[0] = "";
                system.fpc_unicodestr_concat(nameLine, "Name: ", name);
                SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "Cloud", "SBGoogleDriveDataStorage", "TElGoogleDriveDataStorage", "FileInsert", nameLine[0]);
                String[] descriptionLine = new String[1];
                system.fpc_initialize_array_unicodestring(descriptionLine, 0);
                descriptionLine[0] = "";
                system.fpc_unicodestr_concat(descriptionLine, "Description: ", description);
                SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "Cloud", "SBGoogleDriveDataStorage", "TElGoogleDriveDataStorage", "FileInsert", descriptionLine[0]);
                String[] mimeTypeLine = new String[1];
                system.fpc_initialize_array_unicodestring(mimeTypeLine, 0);
                mimeTypeLine[0] = "";
                system.fpc_unicodestr_concat(mimeTypeLine, "MimeType: ", mimeType);
                SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "Cloud", "SBGoogleDriveDataStorage", "TElGoogleDriveDataStorage", "FileInsert", mimeTypeLine[0]);
                String[] starredLine = new String[1];
                system.fpc_initialize_array_unicodestring(starredLine, 0);
                starredLine[0] = "";
                system.fpc_unicodestr_concat(starredLine, "Starred: ", SBUtils.sbBoolToStr(starred));
                SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "Cloud", "SBGoogleDriveDataStorage", "TElGoogleDriveDataStorage", "FileInsert", starredLine[0]);
                SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "Cloud", "SBGoogleDriveDataStorage", "TElGoogleDriveDataStorage", "FileInsert", "Parents:");
                int lastParent = ((parents != null) ? parents.length : 0) - 1;
                if (lastParent >= 0)
                {
                    int parentIndex = -1;
                    do
                    {
                        parentIndex++;
                        SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "Cloud", "SBGoogleDriveDataStorage", "TElGoogleDriveDataStorage", "FileInsert", parents[parentIndex]);
                    }
                    while (lastParent > parentIndex);
                }
                String[] keepRevisionLine = new String[1];
                system.fpc_initialize_array_unicodestring(keepRevisionLine, 0);
                keepRevisionLine[0] = "";
                system.fpc_unicodestr_concat(keepRevisionLine, "KeepRevisionForever: ", SBUtils.sbBoolToStr(keepRevisionForever));
                SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "Cloud", "SBGoogleDriveDataStorage", "TElGoogleDriveDataStorage", "FileInsert", keepRevisionLine[0]);
                String[] fieldsLine = new String[1];
                system.fpc_initialize_array_unicodestring(fieldsLine, 0);
                fieldsLine[0] = "";
                system.fpc_unicodestr_concat(fieldsLine, "Fields: ", fields);
                SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "Cloud", "SBGoogleDriveDataStorage", "TElGoogleDriveDataStorage", "FileInsert", fieldsLine[0]);
            }
        String Url;
        // Unlike fileComposeUrl, the files collection URL is built inline, but it follows the same
        // "fields=...&" pattern.
        if (!SBStrUtils.stringIsEmpty(fields))
        {
            String[] urlOut = new String[1];
            system.fpc_initialize_array_unicodestring(urlOut, 0);
            urlOut[0] = "https://www.googleapis.com/drive/v3/files?";
            String[] urlParts = new String[5];
            system.fpc_initialize_array_unicodestring(urlParts, 0);
            urlParts[0] = "https://www.googleapis.com/drive/v3/files?";
            urlParts[1] = "fields";
            urlParts[2] = "=";
            urlParts[3] = SBEncoding.urlEncode(fields);
            urlParts[4] = "&";
            system.fpc_unicodestr_concat_multi(urlOut, urlParts);
            Url = urlOut[0];
        }
        else
        {
            String[] urlOut = new String[1];
            system.fpc_initialize_array_unicodestring(urlOut, 0);
            urlOut[0] = "https://www.googleapis.com/drive/v3/files?";
            String[] urlParts = new String[5];
            system.fpc_initialize_array_unicodestring(urlParts, 0);
            urlParts[0] = "https://www.googleapis.com/drive/v3/files?";
            urlParts[1] = "fields";
            urlParts[2] = "=";
            urlParts[3] = SBEncoding.urlEncode("*");
            urlParts[4] = "&";
            system.fpc_unicodestr_concat_multi(urlOut, urlParts);
            Url = urlOut[0];
        }
        if (keepRevisionForever)
        {
            String[] urlOut = new String[1];
            system.fpc_initialize_array_unicodestring(urlOut, 0);
            urlOut[0] = Url;
            String[] urlParts = new String[5];
            system.fpc_initialize_array_unicodestring(urlParts, 0);
            urlParts[0] = Url;
            urlParts[1] = "keepRevisionForever";
            urlParts[2] = "=";
            urlParts[3] = "true";
            urlParts[4] = "&";
            system.fpc_unicodestr_concat_multi(urlOut, urlParts);
            Url = urlOut[0];
        }
        // This is the last parameter, so no trailing "&" is added after it.
        if (FUseTeamDrives)
        {
            String[] urlOut = new String[1];
            system.fpc_initialize_array_unicodestring(urlOut, 0);
            urlOut[0] = Url;
            String[] urlParts = new String[4];
            system.fpc_initialize_array_unicodestring(urlParts, 0);
            urlParts[0] = Url;
            urlParts[1] = "supportsTeamDrives";
            urlParts[2] = "=";
            urlParts[3] = "true";
            system.fpc_unicodestr_concat_multi(urlOut, urlParts);
            Url = urlOut[0];
        }
        // The request body is built separately and freed in finally, whatever the POST result.
        TElJsonObject fileRequestInfo = fileInsertPrepareInfo(name, description, mimeType, starred, parents);
        try
        {
            TElJsonObject[] ResultRef = new TElJsonObject[1];
            int ResultCode = performPost(Url, fileRequestInfo, false, ResultRef);
            Result = ResultRef[0];
            // Creation succeeds only with 200; any other status goes to raiseServerError.
            if (ResultCode != 200)
            {
                TElJsonObject[] ResultRef2 = new TElJsonObject[1];
                ResultRef2[0] = Result;
                raiseServerError(ResultCode, ResultRef2);
                Result = ResultRef2[0];
            }
        }
        finally
        {
            Object[] freed = {fileRequestInfo};
            SBUtils.freeAndNil(freed);
            fileRequestInfo = (TElJsonObject) freed[0];
        }
        if (SBDumper.Dumper != null)
            if (SBDumper.Dumper.getLevel().fpcOrdinal() != 0 && Result != null)
            {
                String[] resultLine = new String[1];
                system.fpc_initialize_array_unicodestring(resultLine, 0);
                resultLine[0] = "";
                system.fpc_unicodestr_concat(resultLine, "Result: ", Result.getText());
                SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "Cloud", "SBGoogleDriveDataStorage", "TElGoogleDriveDataStorage", "FileInsert", resultLine[0]);
            }
        return Result;
    }

    protected final String fileInsert(String name, String description, String mimeType, boolean starred, String[] parents)
    {
        if ((SBDumper.Dumper != null) && (SBDumper.Dumper.getLevel().fpcOrdinal() != 0))
        {
            SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, 
                getInternalObjectID(),
                "Cloud", 
                "SBGoogleDriveDataStorage",
                "TElGoogleDriveDataStorage",
                "FileInsert",
                "Name: " + name);
            SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, 
                getInternalObjectID(),
                "Cloud", 
                "SBGoogleDriveDataStorage",
                "TElGoogleDriveDataStorage",
                "FileInsert",
                "Description: " + description);
            SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, 
                getInternalObjectID(),
                "Cloud", 
                "SBGoogleDriveDataStorage",
                "TElGoogleDriveDataStorage",
                "FileInsert",
                "MimeType: " + mimeType);
            SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, 
                getInternalObjectID(),
                "Cloud", 
                "SBGoogleDriveDataStorage",
                "TElGoogleDriveDataStorage",
                "FileInsert",
                "Starred: " + SBUtils.sbBoolToStr(starred));
            SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, 
                getInternalObjectID(),
                "Cloud", 
                "SBGoogleDriveDataStorage",
                "TElGoogleDriveDataStorage",
                "FileInsert",
                "Parents:");
            int endIndex = (parents != null ? parents.length : 0) - 1;
            if (endIndex >= 0) {
                int I = -1;
                do {
                    ++I;
                    SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, 
                        getInternalObjectID(),
                        "Cloud", 
                        "SBGoogleDriveDataStorage",
                        "TElGoogleDriveDataStorage",
                        "FileInsert",
                        parents[I]);
                } while (!(endIndex <= I));
            }
        }

        String uploadUrl;
        // Resumable session requests go to the upload endpoint, not to the metadata endpoint used
        // by the JSON overload.
        if (FUseTeamDrives)
            uploadUrl = "" + "https://www.googleapis.com/upload/drive/v3/files?uploadType=resumable" + "&" + "" + "supportsTeamDrives" + "" + "" + "=" + "true";
        else
            uploadUrl = "https://www.googleapis.com/upload/drive/v3/files?uploadType=resumable";

        TElJsonObject info = fileInsertPrepareInfo(name, description, mimeType, starred, parents);
        TElJsonObject response;
        try {
            {
                {
                    TElJsonObject[] responses = new TElJsonObject[1];
                    // allowEmptyResponse is true because the useful result is a header. The body,
                    // if any, is only checked on error and then released.
                    int statusCode = performPost(uploadUrl, info, true, responses);
                    response = responses[0];
                    if (statusCode != 200)
                    {
                        TElJsonObject[] errorResponses = new TElJsonObject[1];
                        errorResponses[0] = response;
                        raiseServerError(statusCode, errorResponses);
                        response = errorResponses[0];
                    }
                }

            }
        }
        finally {
            Object[] infoHolder = new Object[1];
            infoHolder[0] = info;
            SBUtils.freeAndNil(infoHolder);
            info = (TElJsonObject)infoHolder[0];
        }

        // The body is released before the header is read; the session URL comes only from the
        // response headers.
        Object[] responseHolder = new Object[1];
        responseHolder[0] = response;
        SBUtils.freeAndNil(responseHolder);
        response = (TElJsonObject)responseHolder[0];
        // Retrieve the session id (which is located in the Location header)
        String result = TElHTTPUtils.getHeaderByName(FHttpClient.getResponseHeaders(), "Location");
        // Without a Location header there is no session to upload to, so the method throws.
        if (SBStrUtils.stringIsEmpty(result))
            throw new EElGoogleDriveDataStorageError(129057, "Failed to start a resumable upload session: no session id returned");

        if ((SBDumper.Dumper != null) && (SBDumper.Dumper.getLevel().fpcOrdinal() != 0))
        {
            SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, 
                getInternalObjectID(),
                "Cloud", 
                "SBGoogleDriveDataStorage",
                "TElGoogleDriveDataStorage",
                "FileInsert",
                "Result: " + result);
        }

        return result;
    }

    protected final TElJsonObject filePatch(String fileID, String removeParents, String addParents, boolean keepRevisionForever, TElJsonObject info, String fields, TElGoogleDriveDataStorageObject dsObject)
    {
        if ((SBDumper.Dumper != null) && (SBDumper.Dumper.getLevel().fpcOrdinal() != 0))
        {
            SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, 
                getInternalObjectID(),
                "Cloud", 
                "SBGoogleDriveDataStorage",
                "TElGoogleDriveDataStorage",
                "FilePatch",
                "FileID: " + fileID);
            SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, 
                getInternalObjectID(),
                "Cloud", 
                "SBGoogleDriveDataStorage",
                "TElGoogleDriveDataStorage",
                "FilePatch",
                "OldParents: " + removeParents);
            SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, 
                getInternalObjectID(),
                "Cloud", 
                "SBGoogleDriveDataStorage",
                "TElGoogleDriveDataStorage",
                "FilePatch",
                "NewParents: " + addParents);
            SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, 
                getInternalObjectID(),
                "Cloud", 
                "SBGoogleDriveDataStorage",
                "TElGoogleDriveDataStorage",
                "FilePatch",
                "KeepRevisionForever: " + SBUtils.sbBoolToStr(keepRevisionForever));
            if (info != null)
            {
                SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, 
                    getInternalObjectID(),
                    "Cloud", 
                    "SBGoogleDriveDataStorage",
                    "TElGoogleDriveDataStorage",
                    "FilePatch",
                    "Info: " + info.getText());
            }

            SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, 
                getInternalObjectID(),
                "Cloud", 
                "SBGoogleDriveDataStorage",
                "TElGoogleDriveDataStorage",
                "FilePatch",
                "Fields: " + fields);
        }

        // The metadata URL plus uploadType=resumable is the base for all patches in this class.
        String uploadURL = fileComposeUrl(fileID, SBStrUtils.EmptyString, fields);
        uploadURL = "" + uploadURL + "" + "uploadType" + "" + "" + "=" + "resumable" + "&" + "";
        // Parent changes are sent only when both lists are non-empty. Example: removeParents "P1"
        // and addParents "F1,root" add "removeParents=P1&addParents=F1,root&".
        if ((!SBStrUtils.stringIsEmpty(removeParents)) && (!SBStrUtils.stringIsEmpty(addParents)))
            uploadURL = "" + uploadURL + "" + "removeParents" + "" + "" + "=" + "" + removeParents + "" + "&" + "addParents" + "" + "" + "=" + "" + addParents + "" + "&" + "";

        if (keepRevisionForever)
            uploadURL = "" + uploadURL + "" + "keepRevisionForever" + "" + "" + "=" + "true" + "&" + "";

        if (FUseTeamDrives)
            uploadURL = "" + uploadURL + "" + "supportsTeamDrives" + "" + "" + "=" + "true" + "" + "";

        {
            TElJsonObject[] responses = new TElJsonObject[1];
            int statusCode = performPatch(uploadURL, info, false, responses);
            // From here, info refers to the reply; the caller still owns and frees the object it
            // passed in.
            info = responses[0];
            if (statusCode != 200)
            {
                TElJsonObject[] errorResponses = new TElJsonObject[1];
                errorResponses[0] = info;
                raiseServerError(statusCode, errorResponses);
                info = errorResponses[0];
            }
        }

        if (dsObject != null)
        {
            try {
                dsObject.load(info, true);
            }
            finally {
                Object[] infoHolder = new Object[1];
                infoHolder[0] = info;
                SBUtils.freeAndNil(infoHolder);
                info = (TElJsonObject)infoHolder[0];
            }

        }

        if ((SBDumper.Dumper != null) && (SBDumper.Dumper.getLevel().fpcOrdinal() != 0) && info != null)
        {
            SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, 
                getInternalObjectID(),
                "Cloud", 
                "SBGoogleDriveDataStorage",
                "TElGoogleDriveDataStorage",
                "FilePatch",
                "Result: " + info.getText());
        }

        return info;
    }

    protected final long fileResume(String uploadUrl)
    {
        long result;
        if ((SBDumper.Dumper != null) && (SBDumper.Dumper.getLevel().fpcOrdinal() != 0))
        {
            SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, 
                getInternalObjectID(),
                "Cloud", 
                "SBGoogleDriveDataStorage",
                "TElGoogleDriveDataStorage",
                "FileResume",
                "UploadUrl: " + uploadUrl);
        }

        int errorCode;
        String rangeHeader;
        int space;
        long[] num = new long[1];
        // The buffer is cleared so that any body read after the PUT belongs to this request.
        SBStreams.streamClear(FHttpOutput);
        FHttpClient.getRequestParameters().setContentRangeStart(0L);
        FHttpClient.getRequestParameters().setContentRangeEnd(0L);
        FHttpClient.getRequestParameters().setContentRangeFullSize(0L);
        FHttpClient.getRequestParameters().getCustomHeaders().clear();
        FHttpClient.getRequestParameters().getCustomHeaders().add("Content-Range: bytes */*");
        errorCode = FHttpClient.put(uploadUrl, SBUtils.emptyArray());
        // 308 means the upload is still incomplete; any other status is treated as a failure
        // below.
        if (errorCode == 308)
        {
            result = 0;
            rangeHeader = TElHTTPUtils.getHeaderByName(FHttpClient.getResponseHeaders(), "Range");
            if (!SBStrUtils.stringIsEmpty(rangeHeader))
            {
                // The number after the last '-' is the last stored byte. When that search gives a
                // position below 1, the last space is used instead. A header with neither
                // separator is rejected.
                space = SBStrUtils.stringLastIndexOf(rangeHeader, '-');
                if (space < 1)
                    space = SBStrUtils.stringLastIndexOf(rangeHeader, ' ');

                if (space < 1)
                    throw new EElGoogleDriveDataStorageError(129070, 129071, "Cannot resume file upload\r\nReason:\r\ninvalid Range field format \"%s\"", rangeHeader);

                num[0] = 0;
                if (!SBStrUtils.tryStrToInt64(SBStrUtils.stringSubstring(rangeHeader, space + 1), num))
                    throw new EElGoogleDriveDataStorageError(129070, 129071, "Cannot resume file upload\r\nReason:\r\ninvalid integer in Range field \"%s\"", SBStrUtils.stringSubstring(rangeHeader, space + 1));

                // The header gives the index of the last stored byte, so the next byte to send is
                // one past it.
                result = num[0] + 1;
                if ((SBDumper.Dumper != null) && (SBDumper.Dumper.getLevel().fpcOrdinal() != 0))
                {
                    SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, 
                        getInternalObjectID(),
                        "Cloud", 
                        "SBGoogleDriveDataStorage",
                        "TElGoogleDriveDataStorage",
                        "FileResume",
                        "Result: " + SBStrUtils.intToStr(result));
                }

            }
            else
                result = 0;
        }
        else
        {
            // A non-308 reply with a JSON body is raised as a server error. An empty or unparsable
            // body ends with the generic error below.
            if (SBStreams.streamSize(FHttpOutput) != 0)
            {
                TElJsonObject data;
                try
                {
                    data = parseServerResponse();
                }
                catch (Exception e)
                {
                    // A parse failure is rethrown only when defaultExceptionHandler asks for that;
                    // otherwise it is swallowed and the generic error is thrown.
                    if (SBBaseClasses.defaultExceptionHandler(e, getInternalObjectID()))
                        throw e;
                    data = null;
                }

                if (data != null)
                {
                    {
                        TElJsonObject[] errorResponses = new TElJsonObject[1];
                        errorResponses[0] = data;
                        raiseServerError(errorCode, errorResponses);
                        data = errorResponses[0];
                    }

                }

            }

            throw new EElGoogleDriveDataStorageError(129070, 129029, "Cannot resume file upload\r\nReason:\r\nHTTP request to Google Drive server failed\r\nStatus: %d; message: %s", FHttpClient.getServerStatusCode(), FHttpClient.getServerReasonPhrase());
        }

        return result;
    }

    protected final TElJsonObject fileTouch(String fileId, String fields, TElGoogleDriveDataStorageObject dsObject)
    {
        if ((SBDumper.Dumper != null) && (SBDumper.Dumper.getLevel().fpcOrdinal() != 0))
        {
            SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, 
                getInternalObjectID(),
                "Cloud", 
                "SBGoogleDriveDataStorage",
                "TElGoogleDriveDataStorage",
                "FileTouch",
                "FileID: " + fileId);
            SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, 
                getInternalObjectID(),
                "Cloud", 
                "SBGoogleDriveDataStorage",
                "TElGoogleDriveDataStorage",
                "FileTouch",
                "Fields: " + fields);
        }

        TElJsonObject info = new TElJsonObject();
        TElJsonObject result;
        try
        {
            // The current time is formatted as RFC 3339. Its second argument is true here, while
            // commentList passes false.
            info.setStringValue("modifiedTime", SBDateUtils.dateTimeToRFC3339(SBDateUtils.dateTimeNow(), true));
            result = filePatch(fileId, SBStrUtils.EmptyString, SBStrUtils.EmptyString, false, info, fields, dsObject);
        }
        finally
        {
            Object[] infoHolder = new Object[1];
            infoHolder[0] = info;
            SBUtils.freeAndNil(infoHolder);
            info = (TElJsonObject)infoHolder[0];
        }

        if ((SBDumper.Dumper != null) && (SBDumper.Dumper.getLevel().fpcOrdinal() != 0) && result != null)
        {
            SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, 
                getInternalObjectID(),
                "Cloud", 
                "SBGoogleDriveDataStorage",
                "TElGoogleDriveDataStorage",
                "FileTouch",
                "Result: " + result.getText());
        }

        return result;
    }

	protected final TElJsonObject fileTrash(String fileID, String fields, TElGoogleDriveDataStorageObject dirObj) 
	{
		if ((SBDumper.Dumper != null) && (SBDumper.Dumper.getLevel().fpcOrdinal() != 0))
		{
			SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "Cloud", "SBGoogleDriveDataStorage", 
				"TElGoogleDriveDataStorage", "FileTrash", "FileID: " + fileID);
			SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "Cloud", "SBGoogleDriveDataStorage", 
				"TElGoogleDriveDataStorage", "FileTrash", "Fields: " + fields);
		}
		TElJsonObject request = new TElJsonObject();
		TElJsonObject result;
		try
		{
			request.setBooleanValue("trashed", true);
			result = filePatch(fileID, SBStrUtils.EmptyString, SBStrUtils.EmptyString, false, request, fields, dirObj);
		}
		finally
		{
			Object[] requestRef;
			requestRef = new Object[] { request };
			SBUtils.freeAndNil(requestRef);
			request = (TElJsonObject) requestRef[0];
		}
		if ((SBDumper.Dumper != null) && (SBDumper.Dumper.getLevel().fpcOrdinal() != 0) && (result != null))
			SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "Cloud", "SBGoogleDriveDataStorage", 
				"TElGoogleDriveDataStorage", "FileTrash", "Result: " + result.getText());
		return result;
	}

	protected final TElJsonObject fileUntrash(String fileID, String fields, TElGoogleDriveDataStorageObject dirObj) 
	{
		if ((SBDumper.Dumper != null) && (SBDumper.Dumper.getLevel().fpcOrdinal() != 0))
		{
			SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "Cloud", "SBGoogleDriveDataStorage", 
				"TElGoogleDriveDataStorage", "FileUntrash", "FileID: " + fileID);
			SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "Cloud", "SBGoogleDriveDataStorage", 
				"TElGoogleDriveDataStorage", "FileUntrash", "Fields: " + fields);
		}
		TElJsonObject request = new TElJsonObject();
		TElJsonObject result;
		try
		{
			request.setBooleanValue("trashed", false);
			result = filePatch(fileID, SBStrUtils.EmptyString, SBStrUtils.EmptyString, false, request, fields, dirObj);
		}
		finally
		{
			Object[] requestRef;
			requestRef = new Object[] { request };
			SBUtils.freeAndNil(requestRef);
			request = (TElJsonObject) requestRef[0];
		}
		if ((SBDumper.Dumper != null) && (SBDumper.Dumper.getLevel().fpcOrdinal() != 0) && (result != null))
			SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "Cloud", "SBGoogleDriveDataStorage", 
				"TElGoogleDriveDataStorage", "FileUntrash", "Result: " + result.getText());
		return result;
	}

	protected final String fileUpdate(String fileID, boolean keepRevisionForever, boolean updateLastAccessedTime) 
	{
		if ((SBDumper.Dumper != null) && (SBDumper.Dumper.getLevel().fpcOrdinal() != 0))
		{
			SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "Cloud", "SBGoogleDriveDataStorage", 
				"TElGoogleDriveDataStorage", "FileUpdate", "FileID: " + fileID);
			SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "Cloud", "SBGoogleDriveDataStorage", 
				"TElGoogleDriveDataStorage", "FileUpdate", "KeepRevisionForever: " + SBUtils.sbBoolToStr(keepRevisionForever));
			SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "Cloud", "SBGoogleDriveDataStorage", 
				"TElGoogleDriveDataStorage", "FileUpdate", "UpdateViewedDate: " + SBUtils.sbBoolToStr(updateLastAccessedTime));
		}
		// The upload endpoint is used, with every field requested, so the final upload reply
		// describes the whole file.
		String requestPath = "https://www.googleapis.com/upload/drive/v3/files/" + SBEncoding.urlEncode(
			fileID) + "?" + "uploadType" + "=" + "resumable";
		if (keepRevisionForever)
			requestPath += "&" + "keepRevisionForever" + "=" + "true";
		if (FUseTeamDrives)
			requestPath += "&" + "supportsTeamDrives" + "=" + "true";
		requestPath += "&" + "fields" + "=" + SBEncoding.urlEncode("*");
		int code;
		TElJsonObject responseBody;
		TElJsonObject requestBody = new TElJsonObject();
		try
		{
			// viewedByMeTime is sent only when requested; otherwise the PATCH body is an empty
			// object.
			if (updateLastAccessedTime)
				requestBody.setStringValue("viewedByMeTime", SBDateUtils.dateTimeToRFC3339(SBDateUtils.dateTimeNow(), true));
			TElJsonObject[] responseRef = new TElJsonObject[1];
			// allowEmptyResponse is true: the session URL comes from the headers, so the body can
			// be empty.
			code = performPatch(requestPath, requestBody, true, responseRef);
			responseBody = responseRef[0];
		}
		finally
		{
			Object[] requestBodyRef;
			requestBodyRef = new Object[] { requestBody };
			SBUtils.freeAndNil(requestBodyRef);
			requestBody = (TElJsonObject) requestBodyRef[0];
		}
		if (code != 200)
		{
			TElJsonObject[] errorRef = new TElJsonObject[] { responseBody };
			raiseServerError(code, errorRef);
			responseBody = errorRef[0];
		}
		// Any reply body is released here. Only the Location header matters after a successful
		// status.
		Object[] responseBodyRef;
		responseBodyRef = new Object[] { responseBody };
		SBUtils.freeAndNil(responseBodyRef);
		responseBody = (TElJsonObject) responseBodyRef[0];
		String currentFileResumableUploadUrl = TElHTTPUtils.getHeaderByName(FHttpClient.getResponseHeaders(), "Location");
		if (SBStrUtils.stringIsEmpty(currentFileResumableUploadUrl))
			throw new EElGoogleDriveDataStorageError(129073, 
				"Failed to start a resumable upload session: no session id returned");
		if ((SBDumper.Dumper != null) && (SBDumper.Dumper.getLevel().fpcOrdinal() != 0))
			SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "Cloud", "SBGoogleDriveDataStorage", 
				"TElGoogleDriveDataStorage", "FileUpdate", "Result: " + currentFileResumableUploadUrl);
		return currentFileResumableUploadUrl;
	}

	protected final void finishUploading(TElGoogleDriveFile file) 
	{
		if (SBStrUtils.stringIsEmpty(file.FID) && !SBStrUtils.stringIsEmpty(file.FResumableUploadUrl))
		{
			// The shared buffer is installed explicitly, because the last transfer may have left a
			// different output stream on the client.
			FHttpClient.setOutputStream(FHttpOutput);
			SBStreams.streamClear(FHttpOutput);
			FHttpClient.getRequestParameters().getCustomHeaders().clear();
			FHttpClient.getRequestParameters().setContentType(SBStrUtils.EmptyString);
			FHttpClient.getRequestParameters().setContentRangeStart(0L);
			FHttpClient.getRequestParameters().setContentRangeEnd(0L);
			FHttpClient.getRequestParameters().setContentRangeFullSize(0L);
			// An empty PUT with no content range ends the session with zero bytes. The reply
			// describes the created file.
			int code = FHttpClient.put(file.getResumableUploadUrl(), SBUtils.emptyArray());
			// A reply without a body is treated as failure regardless of the status code.
			if (SBStreams.streamSize(FHttpOutput) == 0L)
				throw new EElGoogleDriveDataStorageError(129075, 
					FHttpClient.getServerStatusCode(), "Failed to complete the resumable upload\r\nStatus: %d; message: %s", 
					FHttpClient.getServerStatusCode(), FHttpClient.getServerReasonPhrase());
			TElJsonObject response = parseServerResponse();
			if (code != 200)
			{
				TElJsonObject[] errorRef = new TElJsonObject[] { response };
				raiseServerError(code, errorRef);
				response = errorRef[0];
			}
			try
			{
				file.load(response, false);
			}
			finally
			{
				Object[] responseRef;
				responseRef = new Object[] { response };
				SBUtils.freeAndNil(responseRef);
				response = (TElJsonObject) responseRef[0];
			}
			// The session URL is cleared so that the file is not finished twice.
			file.FResumableUploadUrl = "";
		}
	}

	public final void completeAuthorization(String code) 
	{
		// Needs the OAuth client created by startAuthorization. Calling this first, or twice,
		// raises an error.
		if (FOAuth == null)
			throw new EElGoogleDriveDataStorageError(129056, 
				"Authorization not started; call StartAuthorization() method first");
		if (SBStrUtils.stringIsEmpty(code))
			throw new EElGoogleDriveDataStorageError(129058, 
				"Authorization code could not be empty");
		TElOAuth2Request req = new TElOAuth2Request();
		try
		{
			TElStringList requestLines = new TElStringList();
			try
			{
				// The code is wrapped in a fake "GET /?code=..." request line, so the OAuth client
				// can read it as if the browser had been redirected back.
				requestLines.add("GET /?code=" + SBEncoding.urlEncode(code) + " HTTP/1.1");
				// the placeholder request is released before the OAuth client builds the real one
				Object[] placeholderRef;
				placeholderRef = new Object[] { req };
				SBUtils.freeAndNil(placeholderRef);
				req = (TElOAuth2Request) placeholderRef[0];
				// The OAuth client returns the token request to send: URL, headers and body.
				req = FOAuth.process(requestLines, SBUtils.emptyArray());
			}
			finally
			{
				Object[] requestLinesRef;
				requestLinesRef = new Object[] { requestLines };
				SBUtils.freeAndNil(requestLinesRef);
				requestLines = (TElStringList) requestLinesRef[0];
			}
			// The token request's headers replace the custom headers for this POST only; the
			// finally block clears them again.
			FHttpClient.getRequestParameters().getCustomHeaders().assign(req.getHeader());
			byte[] authResponse = SBUtils.emptyArray();
			SBStreams.streamClear(FHttpOutput);
			try
			{
				FHttpClient.post(req.getURL(), req.getBody());
			}
			finally
			{
				FHttpClient.getRequestParameters().getCustomHeaders().clear();
			}
			// The token reply is copied out of the shared buffer into a byte array of the buffer's
			// size, and the buffer is then cleared.
			authResponse = (byte[]) system.fpc_setlength_dynarr_generic(authResponse, new byte[(int) SBStreams.streamSize(FHttpOutput)], 
				false, true);
			if ((authResponse != null ? authResponse.length : 0) > 0)
			{
				FHttpOutput.setPosition(0);
				byte[][] readRef = new byte[][] { authResponse };
				SBStreams.streamRead(FHttpOutput, readRef, 0, authResponse != null ? authResponse.length : 0);
				authResponse = readRef[0];
				SBStreams.streamClear(FHttpOutput);
			}
			Object[] usedRequestRef;
			usedRequestRef = new Object[] { req };
			SBUtils.freeAndNil(usedRequestRef);
			req = (TElOAuth2Request) usedRequestRef[0];
			// The token reply goes back to the OAuth client together with the response headers.
			req = FOAuth.process(FHttpClient.getResponseHeaders(), authResponse);
			// A non-null request means the client needs another round trip instead of holding
			// tokens, which this method treats as failure.
			if (req != null)
			{
				throw new EElGoogleDriveDataStorageError(129052, "Authorization failed");
			}
			byte[][] releaseRef = new byte[][] { authResponse };
			SBUtils.releaseArray(releaseRef);
			authResponse = releaseRef[0];
		}
		finally
		{
			Object[] requestRef;
			requestRef = new Object[] { req };
			SBUtils.freeAndNil(requestRef);
			req = (TElOAuth2Request) requestRef[0];
		}
		// The tokens are copied before the OAuth client is freed at the end of the method.
		FAccessToken = FOAuth.getAccessToken();
		FAccessTokenExpiresAt = FOAuth.getExpiresAt();
		FRefreshToken = FOAuth.getRefreshToken();
		// From now on, the client sends the access token in OAuth 2 form on every request.
		FHttpClient.getRequestParameters().setPassword(FAccessToken);
		FHttpClient.setUseOAuth2(true);
		Object[] oauthRef;
		oauthRef = new Object[] { FOAuth };
		SBUtils.freeAndNil(oauthRef);
		FOAuth = (TElOAuth2Client) oauthRef[0];
	}

	protected final boolean doProgressCancel(TSBDataStorageProgressFunc progressFunc, TSBDataStorageOperation action, long total, 
		long processed) 
	{
		// Runs the caller's progress callback, or the default one when none is set, and returns
		// the cancel flag it leaves. Unlike reportProgress, this method returns the flag instead
		// of throwing.
		TSBBoolean cancel = new TSBBoolean();
		TSBDataStorageProgressFunc progressFunc1 = new TSBDataStorageProgressFunc();
		progressFunc.fpcDeepCopy(progressFunc1);
		TSBBoolean.assign(false).fpcDeepCopy(cancel);
		if (progressFunc1.method.code == null)
			dsDefaultProgressFunc(action, total, processed, null, (new Object(){ TSBBoolean v = cancel;}).v);
		else
			progressFunc1.invoke(action, total, processed, null, (new Object(){ TSBBoolean v = cancel;}).v);
		return TSBBoolean.assign(cancel);
	}

    @Override
    protected TElCustomDataStorageObject dsAcquireObject(TObject acquireParams) {
        String id;
        String id1;
        TElGoogleDriveAcquireParams getParams;
        // A null parameter object means the drive root with all fields.
        if (acquireParams == null) {
            id = "root";
            id1 = SBStrUtils.EmptyString;

        } else if (acquireParams instanceof TElGoogleDriveAcquireParams) {
            getParams = (TElGoogleDriveAcquireParams) acquireParams;
            id = getParams.getID();
            id1 = getParams.getFields();

        } else {
            throw new EElGoogleDriveDataStorageError(129030, "Invalid operation parameter(s)");
        }

        if ((SBDumper.Dumper != null) && (SBDumper.Dumper.getLevel().fpcOrdinal() != 0)) {
            SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "Cloud", "SBGoogleDriveDataStorage", "TElGoogleDriveDataStorage", "DSAcquireObject", "ID: " + id);
            SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "Cloud", "SBGoogleDriveDataStorage", "TElGoogleDriveDataStorage", "DSAcquireObject", "Fields: " + id1);

        }

        // The start and finish calls bracket only the metadata fetch; building the object happens
        // afterwards.
        dsStartOperation(TSBDataStorageOperation.dsoReadInfo);
        // Passing null keeps the JSON reply here, so it can be used both to choose the class and
        // to load the object.
        TElJsonObject js = fileGet(id, id1, null);
        dsFinishOperation(TSBDataStorageOperation.dsoReadInfo);

        try {
            TElGoogleDriveDataStorageObject result = createDataObject(js);
            if (result == null) {
                throw new EElGoogleDriveDataStorageError(129069, "Invalid server response received");
            }
            // If loading fails, the new object is freed and the error rethrown. The finally block
            // releases the JSON in every case.
            try {
                result.load(js, false);

            } catch (java.lang.Throwable opErrorVar) {
                {
                    Object[] opErrorObj = new Object[1];
                    opErrorObj[0] = result;
                    SBUtils.freeAndNil(opErrorObj);
                    result = ((TElGoogleDriveDataStorageObject) (opErrorObj[0]));
                }

                throw opErrorVar;
            }

            return result;
        } finally {
            Object[] opErrorObj = new Object[1];
            opErrorObj[0] = js;
            SBUtils.freeAndNil(opErrorObj);
            js = ((TElJsonObject) (opErrorObj[0]));
        }
    }

    @Override
    protected void dsDeleteObject(TElCustomDataStorageObject[] obj, TObject operationParams) {
        // A null entry is a no-op, so the base class is never called for it.
        TElCustomDataStorageObject o = obj[0];
        if (o == null) {
            return;
        }
        if (!(o instanceof TElGoogleDriveDataStorageObject)) {
            throw new EElGoogleDriveDataStorageError(129030, "Invalid operation parameter(s)");
        }
        // Objects without an ID were never created on the server, so only the local object is
        // released for them.
        if (!SBStrUtils.stringIsEmpty(((TElGoogleDriveDataStorageObject) o).FID)) {
            dsStartOperation(TSBDataStorageOperation.dsoDelete);
            fileDelete(((TElGoogleDriveDataStorageObject) obj[0]).getID());
            dsFinishOperation(TSBDataStorageOperation.dsoDelete);
        }
        // The base class may replace or clear the slot, so the updated value is copied back to the
        // caller's array.
        TElCustomDataStorageObject[] outputVar = new TElCustomDataStorageObject[]{obj[0]};
        super.dsDeleteObject(outputVar, operationParams);
        obj[0] = outputVar[0];
    }

    @Override
    protected boolean dsGetSecMetadata(TElCustomDataStorageObject obj, TObject operationParams, byte[][] metadata) {
        // Security metadata is not stored separately by this storage, so the call always throws.
        throw new EElGoogleDriveDataStorageError(129026, "This operation must not be executed");
    }

    @Override
    protected boolean dsIsFeatureSupported(TSBDSDataStorageFeature feature) {
        // Only the features with ordinals 0..1 and 4..7 are supported
        int ordinal = feature.fpcOrdinal();
        return (ordinal >= 0 && ordinal < 2) || (ordinal >= 4 && ordinal < 8);
    }

    @Override
    protected void dsList(TObject listParams, TElDataStorageObjectList resList) {
        // Fetches file listings page by page and adds one storage object per entry to resList.
        // With maxResults 0 it follows every page; otherwise it fetches one page and stores the
        // next token in the params.
        TElGoogleDriveListParams getParams;

        if (listParams != null) {
            if (listParams instanceof TElGoogleDriveListParams) {
                getParams = (TElGoogleDriveListParams) listParams;
            } else {
                throw new EElGoogleDriveDataStorageError(129030, "Invalid operation parameter(s)");
            }
        } else {
            // Without params, a default non-trashed query is used; it is owned here and freed in
            // the final finally block.
            getParams = new TElGoogleDriveListParams("trashed=false", SBStrUtils.EmptyString, SBStrUtils.EmptyString, 0);
        }
        try {
            String nxtPageToken = getParams.getPageToken();

            dsStartOperation(TSBDataStorageOperation.dsoList);
            for (; ; ) {
                String query = "https://www.googleapis.com/drive/v3/files?";

                // The query is rebuilt on each pass. pageSize is added first when set, and each
                // later parameter adds its own trailing "&".
                if (getParams.getMaxResults() > 0) {
                    query = "https://www.googleapis.com/drive/v3/files?" + "pageSize" + "=" + SBStrUtils.intToStr(getParams.getMaxResults()) + "&";
                }
                if (!SBStrUtils.stringIsEmpty(nxtPageToken)) {
                    query = query + "pageToken" + "=" + SBEncoding.urlEncode(nxtPageToken) + "&";
                }
                if (!SBStrUtils.stringIsEmpty(getParams.getQuery())) {
                    query = query + "q" + "=" + SBEncoding.urlEncode(getParams.getQuery()) + "&";
                }
                if (getParams.getIncludeTeamDriveItems()) {
                    query = query + "includeTeamDriveItems" + "=" + "true" + "&";
                }
                if (!SBStrUtils.stringIsEmpty(getParams.getTeamDriveId())) {
                    query = query + "corpora" + "=" + "teamDrive" + "&" + "teamDriveId" + "=" + SBEncoding.urlEncode(getParams.getTeamDriveId()) + "&";
                }
                if (FUseTeamDrives) {
                    query = query + "supportsTeamDrives" + "=" + "true" + "&";
                }

                // fields is the last parameter, so no "&" follows it.
                if (!SBStrUtils.stringIsEmpty(getParams.getFields())) {
                    query = query + "fields" + "=" + SBEncoding.urlEncode(getParams.getFields());
                } else {
                    query = query + "fields" + "=" + SBEncoding.urlEncode("*");
                }

                TElJsonObject[] outputVar = new TElJsonObject[1];
                int statusCode = performGet(query, false, outputVar);
                TElJsonObject js = outputVar[0];
                if (statusCode != 200) {
                    outputVar[0] = js;
                    raiseServerError(statusCode, outputVar);
                    js = outputVar[0];
                }

                try {
                    // Unlimited mode keeps the token locally to continue the loop; limited mode
                    // hands it back through FNextPageToken so that the caller can ask for the next
                    // page.
                    if (getParams.getMaxResults() == 0) {
                        nxtPageToken = js.getStringValue("nextPageToken", SBStrUtils.EmptyString);
                    } else {
                        getParams.FNextPageToken = js.getStringValue("nextPageToken", SBStrUtils.EmptyString);
                    }

                    TElJsonArray js2 = js.getArrayIfExists("files");
                    boolean stopFlag = true;
                    if ((js2 != null) && (js2.getLength() != 0)) {
                        stopFlag = false;
                        // Entries that are not JSON objects are skipped, and so are entries whose
                        // load fails when defaultExceptionHandler does not ask for a rethrow.
                        for (int i = 0, stop = js2.getLength() - 1; i <= stop; i++) {
                            TElJsonObject getObj = js2.getObjectIfExists(i);
                            if (getObj != null) {
                                TElGoogleDriveDataStorageObject newObj = createDataObject(getObj);
                                if (newObj != null) {
                                    // Objects added to the list are owned by it; only failed ones are released here
                                    try {
                                        newObj.load(getObj, false);
                                        newObj.addToList(resList);
                                        continue;
                                    } catch (java.lang.Exception er) {
                                        if (SBBaseClasses.defaultExceptionHandler(er, getInternalObjectID()))
                                            throw er;
                                    }

                                    Object[] opErrorObj = new Object[1];
                                    opErrorObj[0] = newObj;
                                    SBUtils.freeAndNil(opErrorObj);
                                    newObj = ((TElGoogleDriveDataStorageObject) (opErrorObj[0]));
                                }
                            }
                        }
                    }
                    // The loop stops after one page in limited mode, when a page has no files, or
                    // when no next token came back.
                    if ((getParams.getMaxResults() != 0) || (stopFlag) || (SBStrUtils.stringIsEmpty(nxtPageToken))) {
                        break;
                    }
                } finally {
                    Object[] opErrorObj = new Object[1];
                    opErrorObj[0] = js;
                    SBUtils.freeAndNil(opErrorObj);
                    js = ((TElJsonObject) (opErrorObj[0]));
                }
            }
            dsFinishOperation(TSBDataStorageOperation.dsoList);
        } finally {

            // Only params created by this method are freed; params supplied by the caller stay
            // with the caller.
            if (listParams == null) {
                Object[] opErrorObj = new Object[1];
                opErrorObj[0] = getParams;
                SBUtils.freeAndNil(opErrorObj);
                getParams = ((TElGoogleDriveListParams) (opErrorObj[0]));
            }
        }

    }

    @Override
    protected TElCustomDataStorageObject dsRawCopyObject(TElCustomDataStorageObject obj, TObject copyParams, byte[] optionalMetadata, boolean copyMetadata, TSBDataStorageProgressFunc progressFunc) {
        // Copies an object on the server and returns a new, loaded storage object that the caller
        // owns. The metadata arguments are only dumped. Copy params, when given, override the
        // source's name, description, star and revision setting and supply the destinations.
        if ((SBDumper.Dumper != null) && (SBDumper.Dumper.getLevel().fpcOrdinal() != 0)) {
            SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "Cloud", "SBGoogleDriveDataStorage", "TElGoogleDriveDataStorage", "DSRawCopyObject", "Metadata: ");
            SBDumper.Dumper.writeBinary(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "Cloud", "SBGoogleDriveDataStorage", "TElGoogleDriveDataStorage", "DSRawCopyObject", optionalMetadata, 0, ((optionalMetadata != null) ? optionalMetadata.length : 0));
            SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "Cloud", "SBGoogleDriveDataStorage", "TElGoogleDriveDataStorage", "DSRawCopyObject", "PreserveMetadata: " + SBUtils.sbBoolToStr(copyMetadata));
        }

        if ((obj == null) || (!(obj instanceof TElGoogleDriveDataStorageObject))) {
            throw new EElGoogleDriveDataStorageError(129030, "Invalid operation parameter(s)");
        }
        if ((copyParams != null) && (!(copyParams instanceof TElGoogleDriveCopyParams))) {
            throw new EElGoogleDriveDataStorageError(129030, "Invalid operation parameter(s)");
        }

        String copyName;
        String copyDesc;
        boolean copyStarred;
        boolean copyKeepRevisionForever;
        String[] parents = new String[0];

        if (copyParams != null) {
            copyName = ((TElGoogleDriveCopyParams) copyParams).getName();
            copyDesc = ((TElGoogleDriveCopyParams) copyParams).getDescription();
            copyStarred = ((TElGoogleDriveCopyParams) copyParams).getStarred();
            copyKeepRevisionForever = ((TElGoogleDriveCopyParams) copyParams).getKeepRevisionForever();
            parents = ((TElGoogleDriveCopyParams) copyParams).getDestinations();

        } else {
            copyName = ((TElGoogleDriveDataStorageObject) obj).getName();
            copyDesc = ((TElGoogleDriveDataStorageObject) obj).getDescription();
            copyStarred = ((TElGoogleDriveDataStorageObject) obj).getStarred();
            copyKeepRevisionForever = false;
        }

        if ((SBDumper.Dumper != null) && (SBDumper.Dumper.getLevel().fpcOrdinal() != 0)) {
            SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "Cloud", "SBGoogleDriveDataStorage", "TElGoogleDriveDataStorage", "DSAcquireObject", "CopyName: " + copyName);
            SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "Cloud", "SBGoogleDriveDataStorage", "TElGoogleDriveDataStorage", "DSAcquireObject", "CopyDesc: " + copyDesc);
            SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "Cloud", "SBGoogleDriveDataStorage", "TElGoogleDriveDataStorage", "DSAcquireObject", "Starred: " + SBUtils.sbBoolToStr(copyStarred));
            SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "Cloud", "SBGoogleDriveDataStorage", "TElGoogleDriveDataStorage", "DSAcquireObject", "KeepRevisionForever: " + SBUtils.sbBoolToStr(copyKeepRevisionForever));

        }

        dsStartOperation(TSBDataStorageOperation.dsoCopy);
        // An empty field mask makes fileComposeUrl request every field, which load needs.
        TElJsonObject js = fileCopy(((TElGoogleDriveDataStorageObject) obj).getID(), copyName, copyDesc, copyStarred, parents, copyKeepRevisionForever, SBStrUtils.EmptyString);
        TElGoogleDriveDataStorageObject result;
        try {
            result = createDataObject(js);


            // If loading fails, the new object is freed and the error rethrown; the JSON reply is
            // released in every case.
            try {
                result.load(js, false);


            } catch (java.lang.Throwable __opErVar) {
                {
                    Object[] opErrorObj = new Object[1];
                    opErrorObj[0] = result;
                    SBUtils.freeAndNil(opErrorObj);
                    result = ((TElGoogleDriveDataStorageObject) (opErrorObj[0]));
                }

                throw __opErVar;
            }


        } finally {
            Object[] opErrorObj = new Object[1];
            opErrorObj[0] = js;
            SBUtils.freeAndNil(opErrorObj);
            js = ((TElJsonObject) (opErrorObj[0]));
        }
        dsFinishOperation(TSBDataStorageOperation.dsoCopy);
        return result;
    }

	@Override
	protected void dsRawReadBlock(long Offset, long Size, TElStream Stream, long[] Transferred, TElCustomDataStorageObject Obj, TObject Params, TSBDataStorageProgressFunc Progress)
	{
		// dump parameters if needed
	{
		// The stream is dumped at trace level only, because it can be large.
		if (SBDumper.Dumper != null && SBDumper.Dumper.getLevel().fpcOrdinal() != 0)
		{
			SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "Cloud", "SBGoogleDriveDataStorage", "TElGoogleDriveDataStorage", "DSRawReadBlock", "Offset: " + SBStrUtils.intToStr(Offset));
			SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "Cloud", "SBGoogleDriveDataStorage", "TElGoogleDriveDataStorage", "DSRawReadBlock", "Size: " + SBStrUtils.intToStr(Size));
			if (Stream != null)
			{
				SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlTrace, getInternalObjectID(), "Cloud", "SBGoogleDriveDataStorage", "TElGoogleDriveDataStorage", "DSRawReadBlock", "Stream:");
				SBDumper.Dumper.writeBinary(TSBDumperDetailLevel.ddlTrace, getInternalObjectID(), "Cloud", "SBGoogleDriveDataStorage", "TElGoogleDriveDataStorage", "DSRawReadBlock", Stream);
			}
		}
	}


		// Only plain files can be downloaded. Folders and Google documents are rejected before any
		// request is sent.
		if ((Obj == null) || !(Obj instanceof TElGoogleDriveDataStorageObject))
		{
			throw new EElGoogleDriveDataStorageError(129030, "Invalid operation parameter(s)");
		}
		else if (Obj instanceof TElGoogleDriveFolder)
		{
			throw new EElGoogleDriveDataStorageError(129074, "Cannot read from a folder object");
		}
		else if (Obj instanceof TElGoogleDocument)
		{
			throw new EElGoogleDriveDataStorageError(129074, "Cannot read from a Google document object; use export instead");
		}

		// The starting position is recorded so that the number of bytes written can be reported as
		// the difference afterwards.
		long CurPos = SBStreams.streamPosition(Stream);

		int RangeRegID = -1;
		// A Range header is sent only when a positive offset or size is given. Example: offset 100
		// and size 50 give "Range: bytes=100-149"; offset 100 and size 0 on a 1000-byte file give
		// size 900 and "bytes=100-999".
		if ((Size > 0) || (Offset > 0))
		{
			// A negative offset combined with a positive size is read from the start of the file.
			if (Offset < 0) Offset = 0;
			if (Size <= 0)
			{
				// A non-positive size means "to the end of the file", and an offset past the end
				// gives a negative size, which is rejected.
				Size = ((TElGoogleDriveFile)Obj).getFileSize() - Offset;
				if (Size < 0)
				{
					throw new EElGoogleDriveDataStorageError(129030, "Invalid operation parameter(s)");
				}
			}
			String range = "Range: bytes=" + SBStrUtils.intToStr(Offset) + "-";
			if (Size > 0)
			{
				range = range + SBStrUtils.intToStr(Offset + Size - 1);
			}
			// The header's index is kept so that the finally block can remove exactly this header
			// after the request.
			RangeRegID = FHttpClient.getRequestParameters().getCustomHeaders().add(range);
		}
		else
		{
			// With neither a positive offset nor a positive size (dsRawReadObject passes -1 for
			// both), the whole file is read and its size becomes the progress total.
			Size = ((TElGoogleDriveFile)Obj).getFileSize();
		}

		checkTransport();

		int RespCode;

		dsStartOperation(TSBDataStorageOperation.dsoRead);
		
		// This is a download, so the proxy hooks after-write, and the progress total is the size
		// computed above.
		TElProxyStream ps = createProxyStream(Stream, Size, false, Progress);
		FHttpClient.setOutputStream(ps);
		try
		{
		{
			String SourceUrl = fileComposeUrl(((TElGoogleDriveFile)Obj).getID(), SBStrUtils.EmptyString, SBStrUtils.EmptyString);
			// "alt=media" asks for the file's content instead of its metadata and follows the
			// trailing "&" from fileComposeUrl.
			SourceUrl = SourceUrl + "alt=media";

	RespCode = FHttpClient.get(SourceUrl);
		}

		}
		finally
		{
			// The shared buffer is reinstalled and the proxy freed before the status check, so an
			// error still leaves the client in its normal state.
			FHttpClient.getRequestParameters().setIfMatch(SBStrUtils.EmptyString);
			FHttpClient.setOutputStream(FHttpOutput);
			Object[] psRef = {ps};
			SBUtils.freeAndNil(psRef);
			ps = (TElProxyStream)psRef[0];
			if (RangeRegID >= 0)
				FHttpClient.getRequestParameters().getCustomHeaders().removeAt(RangeRegID);
		}

		// 200 is a full reply and 206 a partial (ranged) reply; both count as success.
		if ((RespCode != 200) && (RespCode != 206))
		{
			throw new EElGoogleDriveDataStorageError(129029, RespCode, "HTTP request to Google Drive server failed\r\nStatus: %d; message: %s", RespCode, FHttpClient.getServerReasonPhrase());
		}
		else
		{
			// Transferred is the distance the caller's stream advanced during the download.
			Transferred[0] = SBStreams.streamPosition(Stream) - CurPos;
		}

		dsFinishOperation(TSBDataStorageOperation.dsoRead);

				// dump parameters if needed
	{
		if (SBDumper.Dumper != null && SBDumper.Dumper.getLevel().fpcOrdinal() != 0)
		{
			SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "Cloud", "SBGoogleDriveDataStorage", "TElGoogleDriveDataStorage", "DSRawReadBlock", "Read: " + SBStrUtils.intToStr(Transferred[0]));
			
		}
	}

	}

	@Override
	protected void dsRawReadObject(TElStream Stream, TElCustomDataStorageObject Obj, TObject Params, TSBDataStorageProgressFunc Progress)
	{
		// Reads the whole object: -1 for both offset and size makes dsRawReadBlock send no Range
		// header. The transferred count is not used.
		long[] TmpTransferred = new long[]{0};
		dsRawReadBlock(-1,  -1, Stream, TmpTransferred, Obj, Params, Progress);
		long Transferred = TmpTransferred[0];
	}

	@Override
	protected void dsRawWriteBlock(TElStream Stream, long Offset, long Size, byte[] Meta, boolean MetaIsString, long[] Transferred, TElCustomDataStorageObject Obj, TObject Params, TSBDataStorageProgressFunc Progress)
	{
		// Block writes are not supported; whole-object writes go through dsRawWriteObject.
		throw new EElGoogleDriveDataStorageError(129026, "Unsupported operation");
	}

	@Override
	protected void dsRawWriteObject(TElStream Stream, long Size, byte[] Meta, TElCustomDataStorageObject Obj, TObject Params, TSBDataStorageProgressFunc Progress)
	{
	{
		if (SBDumper.Dumper != null && SBDumper.Dumper.getLevel().fpcOrdinal() != 0)
		{
			if (Stream != null)
			{
				SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlTrace, getInternalObjectID(), "Cloud", "SBGoogleDriveDataStorage", "TElGoogleDriveDataStorage", "DSRawWriteObject", "Stream:");
				SBDumper.Dumper.writeBinary(TSBDumperDetailLevel.ddlTrace, getInternalObjectID(), "Cloud", "SBGoogleDriveDataStorage", "TElGoogleDriveDataStorage", "DSRawWriteObject", Stream);
			}
			SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "Cloud", "SBGoogleDriveDataStorage", "TElGoogleDriveDataStorage", "DSRawWriteObject", "Count: " + SBStrUtils.intToStr(Size));
			SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "Cloud", "SBGoogleDriveDataStorage", "TElGoogleDriveDataStorage", "DSRawWriteObject", "Metadata:");
			SBDumper.Dumper.writeBinary(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "Cloud", "SBGoogleDriveDataStorage", "TElGoogleDriveDataStorage", "DSRawWriteObject", Meta, 0, (Meta != null ? Meta.length : 0));
		}
	}


		// Separate metadata bytes are rejected, so callers must pass none.
		if ((Meta != null ? Meta.length : 0) != 0)
		{
			throw new EElGoogleDriveDataStorageError(129030, "Invalid operation parameter(s)");
		}
			
		// RangeStart is the offset the server already holds. It stays 0 unless a pending session
		// is resumed.
		long RangeStart = 0;
		String UploadUrl;
		if (Obj != null)
		{
			if (!(Obj instanceof TElGoogleDriveDataStorageObject))
			{
				throw new EElGoogleDriveDataStorageError(129030, "Invalid operation parameter(s)");
			}
			else if (Obj instanceof TElGoogleDriveFolder)
			{
				throw new EElGoogleDriveDataStorageError(129074, "Cannot write to a folder object");
			}
			else if (Obj instanceof TElGoogleDocument)
			{
				throw new EElGoogleDriveDataStorageError(129026, "Unsupported operation");
			}

			// A file with a pending session URL continues that session from the offset reported by
			// fileResume; otherwise fileUpdate opens a new session that replaces the content.
			if (!SBStrUtils.stringIsEmpty(((TElGoogleDriveFile)Obj).getResumableUploadUrl()))
			{
				RangeStart = fileResume(((TElGoogleDriveFile)Obj).getResumableUploadUrl());
				UploadUrl = ((TElGoogleDriveFile)Obj).getResumableUploadUrl();
			}
			else
			{
				UploadUrl = fileUpdate(((TElGoogleDriveDataStorageObject)Obj).getID(), false, FUpdateViewedDateOnWrite);
			}
		}
		else
		{
			// With no object, create params are required. They name the new file and its parents.
			if ((Params == null) || (!(Params instanceof TElGoogleDriveCreateParams)))
			{
				throw new EElGoogleDriveDataStorageError(129030, "Invalid operation parameter(s)");
			}
			else
			{
				TElGoogleDriveCreateParams CP = (TElGoogleDriveCreateParams)Params;
				// The session is opened first. A TElGoogleDriveFile is then built locally from the
				// params, because the server has not returned its metadata yet.
				UploadUrl = fileInsert(CP.getName(), CP.getDescription(), CP.getMimeType(), CP.getStarred(), CP.getParents());
				Obj = new TElGoogleDriveFile(this);
				((TElGoogleDriveFile)Obj).FName = CP.getName();
				((TElGoogleDriveFile)Obj).FDescription = CP.getDescription();
				((TElGoogleDriveFile)Obj).FMimeType = CP.getMimeType();
				((TElGoogleDriveFile)Obj).FStarred = CP.getStarred();
				((TElGoogleDriveFile)Obj).FParents = SBBufferUtils.cloneArray(CP.getParents());
				((TElGoogleDriveFile)Obj).FResumableUploadUrl = UploadUrl;
				// Handing the new object back through the params is how createObject receives it.
				CP.FObj = (TElGoogleDriveDataStorageObject)Obj;
			}
		}

		if (Stream != null)
		{
			long CurPos = SBStreams.streamPosition(Stream);
			// When resuming, the stream is moved to the server's offset. Example: on a
			// 1,000,000-byte stream at position 0 with RangeStart 524288 and Size 0, the position
			// becomes 524288 and the clamp below sets Size to 475712.
			if ((RangeStart != 0) && (RangeStart != CurPos))
			{
				if (Size != 0)
				{
					Size += RangeStart - CurPos;
				}
				SBStreams.setStreamPosition(Stream, RangeStart);
				CurPos = SBStreams.streamPosition(Stream);
			}

			// LimSize is what remains in the stream. A size of 0, a negative size, or a size past
			// the end means "send everything that is left".
			long LimSize = SBStreams.streamSize(Stream) - CurPos;
			if ((Size <= 0) || (Size >= LimSize))
				Size = LimSize;

			// An empty remainder skips the upload entirely. The file then keeps its session URL
			// for finishUploading.
			if (Size > 0)
			{
				dsStartOperation(TSBDataStorageOperation.dsoWrite);

				// The proxy is a read operation, so upload progress arrives through
				// handleProxyAfterRead as write reports.
				TElProxyStream Source = createProxyStream(Stream, Size, true, Progress);
				try
				{
					long FragmentStart = CurPos;
					long FragmentSize = Size;
					// Already uploaded bytes count toward the threshold. Example: resuming at 100
					// MiB with 60 MiB left reaches 160 MiB, at or above the default 150 MiB, so
					// the chunked path is used.
					if (RangeStart + FragmentSize < FChunkedUploadThreshold)
					{
						SBStreams.streamClear(FHttpOutput);
						// A single resumed PUT declares its byte range and the full size. Example:
						// 524288 to 999999 of 1000000. A fresh upload sends no range.
						if (RangeStart != 0)
						{
							FHttpClient.getRequestParameters().setContentRangeStart(RangeStart);
							FHttpClient.getRequestParameters().setContentRangeEnd(RangeStart + FragmentSize - 1);
							FHttpClient.getRequestParameters().setContentRangeFullSize(SBStreams.streamSize(Stream));
						}
						else
						{
							FHttpClient.getRequestParameters().setContentRangeStart(0);
							FHttpClient.getRequestParameters().setContentRangeEnd(0);
							FHttpClient.getRequestParameters().setContentRangeFullSize(0);
						}
						FHttpClient.getRequestParameters().setContentType(((TElGoogleDriveDataStorageObject)Obj).getMimeType());
						FHttpClient.getRequestParameters().getCustomHeaders().clear();
						// In the single-request path, only 200 is success; 308 (incomplete) is
						// also an error here.
						int statusCode = FHttpClient.put(UploadUrl, Source, false);
						if (statusCode != 200)
						{
							throw new EElGoogleDriveDataStorageError(129029, FHttpClient.getServerStatusCode(), "HTTP request to Google Drive server failed\r\nStatus: %d; message: %s", FHttpClient.getServerStatusCode(), FHttpClient.getServerReasonPhrase());
						}
					}
					else
					{
						// Protected upload streams are rejected in chunked mode.
						if (Stream instanceof TElProtectedObjectUploadStream)
						{
							throw new EElGoogleDriveDataStorageError(129026, "Cannot write protected objects in chunked mode.");
						}

						// Each pass sends one chunk and moves FragmentStart to the position the
						// server confirms it holds. The loop ends when a PUT returns 200 or an
						// error is thrown.
						while (true)
						{
							SBStreams.streamClear(FHttpOutput);

							long FragmentEnd;
							// next chunk: the configured chunk size, or what is left if that is less
							if (getChunkedUploadChunkSize() <= Size)
							{
								FragmentSize = getChunkedUploadChunkSize();
							}
							else
							{
								FragmentSize = Size;
							}
								// Example: chunk 4 MiB with 200 MiB left, starting at 0.
								// FragmentSize is 4194304, FragmentEnd is 4194304, and the range
								// sent is bytes 0-4194303 of 209715200.
								FragmentEnd = FragmentStart + FragmentSize;
							// The fragment is a window of FragmentSize bytes starting at
							// FragmentStart in Source, so each PUT sends only that slice.
							TElProxyStream Fragment = new TElProxyStream(Source, FragmentStart , FragmentSize, true);
							try
							{
								// A window shorter than requested means the source has fewer bytes
								// than expected, and the upload stops.
								if (SBStreams.streamSize(Fragment) != FragmentSize)
								{
									throw new EElGoogleDriveDataStorageError(129025, "Invalid operation parameter(s)");
								}

								// The Content-Range values use absolute positions in the caller's
								// stream and its full size.
								FHttpClient.getRequestParameters().setContentRangeStart(FragmentStart);
								FHttpClient.getRequestParameters().setContentRangeEnd(FragmentEnd - 1);
								FHttpClient.getRequestParameters().setContentRangeFullSize(SBStreams.streamSize(Stream));
								FHttpClient.getRequestParameters().setContentType(((TElGoogleDriveDataStorageObject)Obj).getMimeType());
								FHttpClient.getRequestParameters().getCustomHeaders().clear();
								
								int statusCode = FHttpClient.put(UploadUrl, Fragment, false);
								// 200 means the server has the whole file, and its body (in
								// FHttpOutput) is parsed after the loop.
								if (statusCode == 200)
								{
									break;
								}
								else if (statusCode != 308)
								{
									// A JSON error body becomes a server error; a status without a
									// body gets the generic resumable-upload error.
									if (SBStreams.streamSize(FHttpOutput) != 0)
									{
										TElJsonObject[] e = new TElJsonObject[]{parseServerResponse()};
										raiseServerError(statusCode, e);
										TElJsonObject __tmp0 = e[0];

									}
									else
									{
										throw new EElGoogleDriveDataStorageError(129075, "Failed to complete the resumable upload\r\nStatus: %d; message: %s");
									}
								}
								else
								{
									// continue resumable upload
									String Range = TElHTTPUtils.getHeaderByName(FHttpClient.getResponseHeaders(), "Range");
									if (SBStrUtils.stringIsEmpty(Range))
									{
										throw new EElGoogleDriveDataStorageError(129070, 129071, "Cannot resume file upload\r\nReason:\r\nno Range header field in server response");
									}

									int p = SBStrUtils.stringLastIndexOf(Range, (char)45);
									if (p < 1)
									{
										p = SBStrUtils.stringLastIndexOf(Range, (char)32);
									}

									if (p < 1)
										throw new EElGoogleDriveDataStorageError(129070, 129071, "invalid Range field format \"%s\"");

									long[] CurFragmentEnd0 = new long[1];
									boolean gotCurFragmentEnd = SBStrUtils.tryStrToInt64(SBStrUtils.stringSubstring(Range, p + 1), CurFragmentEnd0);
									long CurFragmentEnd = CurFragmentEnd0[0];
									if (!gotCurFragmentEnd)
									{
										throw new EElGoogleDriveDataStorageError(129070, 129071, "invalid integer in Range field \"%s\"");
									}

									// The Range header gives the last stored byte, so one is added
									// to get the next byte to send. Example: "bytes=0-4194303"
									// gives 4194304.
									CurFragmentEnd++;

									// If the server stored less than was sent, the fragment size
									// is reduced to what it actually has. Example: a confirmed end
									// of 2097152 after starting at 0 makes FragmentSize 2097152,
									// and the next chunk starts there.
									if (FragmentEnd != CurFragmentEnd)
									{
										FragmentSize = CurFragmentEnd - FragmentStart;
									}

									// Size tracks the bytes still to send, which decides whether
									// the next chunk is a full chunk size or just the remainder.
									Size -= FragmentSize;
									FragmentStart = CurFragmentEnd;
								}
							}
							finally
							{
								Object[] FragmentRef = {Fragment};
								SBUtils.freeAndNil(FragmentRef);
								Fragment = (TElProxyStream)FragmentRef[0];
							}
						}
					}
				}
				finally
				{
					// Cleanup runs even on failure. It frees the source proxy, resets the
					// request's range, type and If-Match settings, and passes the upload URL
					// through releaseString.
					Object[] SourceRef = {Source};
					SBUtils.freeAndNil(SourceRef);
					Source = (TElProxyStream)SourceRef[0];
					SBUtils.releaseString(new String[]{UploadUrl});

					FHttpClient.getRequestParameters().setIfMatch(SBStrUtils.EmptyString);
					FHttpClient.getRequestParameters().setContentRangeStart(0);
					FHttpClient.getRequestParameters().setContentRangeEnd(0);
					FHttpClient.getRequestParameters().setContentRangeFullSize(0);
					FHttpClient.getRequestParameters().setContentType(SBStrUtils.EmptyString);

				}

				// The final 200 reply describes the stored file. It is loaded into the object with
				// true, and the parsed JSON is released.
				if (SBStreams.streamSize(FHttpOutput) != 0)
				{
					TElJsonObject JO = parseServerResponse();
					try
					{
						((TElGoogleDriveFile)Obj).load(JO, true);
					}
					finally
					{
						Object[] JORef = {JO};
						SBUtils.freeAndNil(JORef);
						JO = (TElJsonObject)JORef[0];
					}
				}
				else
				{
					// A finished upload without a body has no metadata to load, which is treated
					// as an invalid reply.
					throw new EElGoogleDriveDataStorageError(129069, "Empty server response received");
				}

				dsFinishOperation(TSBDataStorageOperation.dsoWrite);

			}
		}

	}

    @Override
    protected void dsReleaseObject(TElCustomDataStorageObject[] obj, TObject data) {
        TElCustomDataStorageObject storageObject = obj[0];
        if (!(storageObject instanceof TElGoogleDriveDataStorageObject)) {
            throw new EElGoogleDriveDataStorageError(129030, "Invalid operation parameter(s)");
        }

        // files still being uploaded are completed before release
        if (storageObject instanceof TElGoogleDriveFile) {
            finishUploading((TElGoogleDriveFile) storageObject);
        }

        // The object is freed here and the cleared slot is written back to the caller's array.
        Object[] holder = { obj[0] };
        SBUtils.freeAndNil(holder);
        obj[0] = (TElCustomDataStorageObject) holder[0];
    }

    @Override
    protected void dsSetSecMetadata(byte[] metadata, TElCustomDataStorageObject obj, TObject data) {
        // Security metadata is never stored by this storage, so the setter always throws.
        throw new EElGoogleDriveDataStorageError(129067, "This operation must not be executed");
    }

    protected final TElJsonObject parseServerResponse() {
        // Parses the whole shared response buffer as one JSON object and clears the buffer. The
        // caller owns the returned object. An empty buffer, a parse failure or a non-object value
        // all raise an invalid-response error.
        byte[] output = new byte[0];
        TElJsonEntity entity = null;
        try {
            if (SBStreams.streamSize(FHttpOutput) == 0L) {
                throw new EElGoogleDriveDataStorageError(129069, "Empty server response received");
            }

            // The buffer is copied into a byte array of its full size, read from position 0.
            output = new byte[(int)SBStreams.streamSize(FHttpOutput)];

            FHttpOutput.setPosition(0L);
            byte[][] buffer = { output };
            SBStreams.streamRead(FHttpOutput, buffer, 0, (output != null ? output.length : 0));
            output = buffer[0];
            // Clearing right after reading keeps a stale reply from being parsed again by the next
            // request.
            SBStreams.streamClear(FHttpOutput);
            
            try {
                entity = TElJsonEntity.read(output);
            } catch (Exception ee) {
                // Parser errors are rethrown as they are only when defaultExceptionHandler says
                // so; otherwise they are wrapped in an invalid-response error with the parser's
                // message.
                if (SBBaseClasses.defaultExceptionHandler(ee, getInternalObjectID())) {
                    throw ee;
                }

                throw new EElGoogleDriveDataStorageError(129069,
                        "Invalid server response received\r\n" + ee.getMessage());
            }
            
            // A JSON array or plain value is released before the error is thrown.
            if ((entity == null) || !(entity instanceof TElJsonObject)) {
                SBUtils.freeAndNil(new Object[] { entity });
                throw new EElGoogleDriveDataStorageError(129069, "Invalid server response received");
            }

            TElJsonObject result = (TElJsonObject)entity;

            if (SBDumper.Dumper != null) {
                if ((SBDumper.Dumper.getLevel().fpcOrdinal() != 0) && (result != null)) {
                    SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(),
                            "Cloud", "SBGoogleDriveDataStorage", "TElGoogleDriveDataStorage", "ParseServerResponse", 
                            "Result: " + result.getText());
                }
            }

            return result;
        } finally {
            // The temporary byte array is passed to releaseArray on every exit path.
            SBUtils.releaseArray(new byte[][] { output });
        }
    }

    protected final int performDelete(String url, boolean allowEmptyResponse, TElJsonObject[] result) {
        // Sends a DELETE and parses any reply body into result[0]. The status is returned
        // unchecked; callers compare it with 204. An empty body is an error unless
        // allowEmptyResponse is true.
        result[0] = null;

        if (SBDumper.Dumper != null) {
            if (SBDumper.Dumper.getLevel().fpcOrdinal() != 0) {
                SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(),
                        "Cloud", "SBGoogleDriveDataStorage", "TElGoogleDriveDataStorage", "PerformDelete", 
                        "Url: " + url);

                SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(),
                        "Cloud", "SBGoogleDriveDataStorage", "TElGoogleDriveDataStorage", "PerformDelete", 
                        "AllowEmptyResponse: " + SBUtils.sbBoolToStr(allowEmptyResponse));
            }
        }

        // checkTransport ensures FHttpOutput exists and is installed before it is cleared and
        // read.
        checkTransport();

        result[0] = null;

        SBStreams.streamClear(FHttpOutput);

        int resultCode;
        try {
            resultCode = FHttpClient.delete(url);
        } finally {
            // Any If-Match value set by a caller applies to this one request only.
            FHttpClient.getRequestParameters().setIfMatch(SBStrUtils.EmptyString);
        }

        // retrieve the server response
        if (SBStreams.streamSize(FHttpOutput) != 0L) {
            result[0] = parseServerResponse();

            if (SBDumper.Dumper != null) {
                if (SBDumper.Dumper.getLevel().fpcOrdinal() != 0) {
                    if (result[0] != null) {
                        SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug,
                                getInternalObjectID(), "Cloud",
                                "SBGoogleDriveDataStorage", "TElGoogleDriveDataStorage", "PerformDelete", 
                                "Response: " + result[0].getText());
                    }

                    SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(),
                            "Cloud", "SBGoogleDriveDataStorage", "TElGoogleDriveDataStorage", "PerformDelete", 
                            "Result: " + SBStrUtils.intToStr(resultCode));
                }
            }
        } else {
            if (!allowEmptyResponse) {
                throw new EElGoogleDriveDataStorageError(129069, "Empty server response received");
            }
        }

        return resultCode;
    }

    protected final int performGet(String url, boolean allowEmptyResponse, TElJsonObject[] result) {
        // Sends a GET and parses the reply body. The status is returned unchecked, and an empty
        // body throws unless allowEmptyResponse is true. The caller owns result[0].
        result[0] = null;

        if (SBDumper.Dumper != null) {
            if (SBDumper.Dumper.getLevel().fpcOrdinal() != 0) {
                SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(),
                        "Cloud", "SBGoogleDriveDataStorage", "TElGoogleDriveDataStorage", "PerformGet", 
                        "Url: " + url);

                SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(),
                        "Cloud", "SBGoogleDriveDataStorage", "TElGoogleDriveDataStorage", "PerformGet", 
                        "AllowEmptyResponse: " + SBUtils.sbBoolToStr(allowEmptyResponse));
            }
        }

        checkTransport();

        result[0] = null;

        // Clearing before the request ensures that only this reply is in the buffer afterwards.
        SBStreams.streamClear(FHttpOutput);
            
        int resultCode = FHttpClient.get(url);

        // retrieve the server response
        if (SBStreams.streamSize(FHttpOutput) != 0L) {
            result[0] = parseServerResponse();

            if (SBDumper.Dumper != null) {
                if (SBDumper.Dumper.getLevel().fpcOrdinal() != 0) {
                    if (result[0] != null) {
                        SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug,
                                getInternalObjectID(), "Cloud", 
                                "SBGoogleDriveDataStorage", "TElGoogleDriveDataStorage", "PerformGet", 
                                "Response: " + (result[0] != null ? result[0].getText() : SBStrUtils.EmptyString));
                    }

                    SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(),
                            "Cloud", "SBGoogleDriveDataStorage", "TElGoogleDriveDataStorage", "PerformGet", 
                            "Result: " + SBStrUtils.intToStr(resultCode));
                }
            }
        } else {
            if (!allowEmptyResponse) {
                throw new EElGoogleDriveDataStorageError(129069, "Empty server response received");
            }
        }

        return resultCode;
    }

    protected final int performPatch(String url, TElJsonObject changes, boolean allowEmptyResponse, TElJsonObject[] result) {
        // Sends the JSON changes as the body of a PATCH request. The caller keeps ownership of
        // changes and owns any parsed reply. The status is returned unchecked.
        int resultCode = 0;
        int headerIndex = -1;

        result[0] = null;

        if (SBDumper.Dumper != null) {
            if (SBDumper.Dumper.getLevel().fpcOrdinal() != 0) {
                SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(),
                        "Cloud", "SBGoogleDriveDataStorage", "TElGoogleDriveDataStorage", "PerformPatch", 
                        "Url: " + url);

                if (changes != null) {
                    SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(),
                            "Cloud", "SBGoogleDriveDataStorage", "TElGoogleDriveDataStorage", "PerformPatch", 
                            "Changes: " + changes.getText());
                }
            }
        }

        checkTransport();

        result[0] = null;

        SBStreams.streamClear(FHttpOutput);

        // The JSON is serialized into a temporary stream, rewound, and sent. The stream is freed
        // in finally.
        TElMemoryStream input = new TElMemoryStream();

        try {
            changes.write(input);
            SBStreams.setStreamPosition(input, 0L);

            FHttpClient.getRequestParameters().setContentType(SBJSON.CJsonMimeType);

            // without the PATCH method the request is sent as POST with a method override header
            if (!FUsePatchMethod) {
                headerIndex = FHttpClient.getRequestParameters().getCustomHeaders().add("X-HTTP-Method-Override: PATCH");
                resultCode = FHttpClient.post(url, input, false);
            } else {
                resultCode = FHttpClient.customRequest(url, "PATCH", input, false);
            }
        } finally {
            FHttpClient.getRequestParameters().setContentType(SBStrUtils.EmptyString);
            FHttpClient.getRequestParameters().setIfMatch(SBStrUtils.EmptyString);

            // Only the override header added by this call is removed, by its index; other custom
            // headers stay.
            if (headerIndex >= 0) {
                FHttpClient.getRequestParameters().getCustomHeaders().removeAt(headerIndex);
            }

            SBUtils.freeAndNil(new Object[] { input });
        }

        // retrieve the server response
        if (SBStreams.streamSize(FHttpOutput) != 0L) {
            result[0] = parseServerResponse();

            if (SBDumper.Dumper != null) {
                if (SBDumper.Dumper.getLevel().fpcOrdinal() != 0) {
                    if (result[0] != null) {
                        SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug,
                                getInternalObjectID(), "Cloud", 
                                "SBGoogleDriveDataStorage", "TElGoogleDriveDataStorage", "PerformPatch", 
                                "Response: " + (result[0] != null ? result[0].getText() : SBStrUtils.EmptyString));
                    }

                    SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(),
                            "Cloud", "SBGoogleDriveDataStorage", "TElGoogleDriveDataStorage", "PerformPatch", 
                            "Result: " + SBStrUtils.intToStr(resultCode));
                }
            }
        } else {
            if (!allowEmptyResponse) {
                throw new EElGoogleDriveDataStorageError(129069, "Empty server response received");
            }
        }

        return resultCode;
    }

    protected final int performPost(String url, TElJsonObject jsonObject, byte[] data, boolean allowEmptyResponse, TElJsonObject[] responseHolder) {
        // Sends a multipart/related POST: a JSON metadata part followed by a raw data part. The
        // data part's content type comes from the JSON's mimeType, or is application/octet-stream
        // when that is empty.
        responseHolder[0] = null;
        if ((SBDumper.Dumper != null) && (SBDumper.Dumper.getLevel().fpcOrdinal() != 0)) {
            String[] urlLine = new String[1];
            system.fpc_initialize_array_unicodestring(urlLine, 0);
            urlLine[0] = "";
            system.fpc_unicodestr_concat(urlLine, "Url: ", url);
            SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "Cloud", "SBGoogleDriveDataStorage", "TElGoogleDriveDataStorage", "PerformPost", urlLine[0]);
            if (jsonObject != null) {
                String[] infoLine = new String[1];
                system.fpc_initialize_array_unicodestring(infoLine, 0);
                infoLine[0] = "";
                system.fpc_unicodestr_concat(infoLine, "Info: ", jsonObject.getText());
                SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "Cloud", "SBGoogleDriveDataStorage", "TElGoogleDriveDataStorage", "PerformPost", infoLine[0]);
            }
            SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlTrace, getInternalObjectID(), "Cloud", "SBGoogleDriveDataStorage", "TElGoogleDriveDataStorage", "PerformPost", "Data:");
            SBDumper.Dumper.writeBinary(TSBDumperDetailLevel.ddlTrace, getInternalObjectID(), "Cloud", "SBGoogleDriveDataStorage", "TElGoogleDriveDataStorage", "PerformPost", data, 0, (data != null) ? (data.length) : (0));
            String[] allowEmptyLine = new String[1];
            system.fpc_initialize_array_unicodestring(allowEmptyLine, 0);
            allowEmptyLine[0] = "";
            system.fpc_unicodestr_concat(allowEmptyLine, "AllowEmptyResponse: ", SBUtils.sbBoolToStr(allowEmptyResponse));
            SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "Cloud", "SBGoogleDriveDataStorage", "TElGoogleDriveDataStorage", "PerformPost", allowEmptyLine[0]);
        }
        checkTransport();
        responseHolder[0] = null;
        SBStreams.streamClear(FHttpOutput);
        TElMemoryStream data_strm = new TElMemoryStream();
        int result;
        try {
            // multipart/related body: JSON metadata part followed by the raw data part
            String guid = SBUtils.generateGUID();
            // A new GUID string gives each request its own boundary, so the boundary is unlikely
            // to appear inside the data.
            String boundary = SBStrUtils.stringSubstring(guid, 2, ((guid == null) ? 0 : guid.length()) - 2);
            SBStreams.streamWriteLn(data_strm, SBStrUtils.EmptyString);
            String[] openingLine = new String[1];
            system.fpc_initialize_array_unicodestring(openingLine, 0);
            openingLine[0] = "";
            system.fpc_unicodestr_concat(openingLine, "--", boundary);
            SBStreams.streamWriteLn(data_strm, openingLine[0]);
            String[] jsonTypeLine = new String[1];
            system.fpc_initialize_array_unicodestring(jsonTypeLine, 0);
            jsonTypeLine[0] = "";
            String[] jsonTypeParts = new String[3];
            system.fpc_initialize_array_unicodestring(jsonTypeParts, 0);
            jsonTypeParts[0] = "Content-Type: ";
            jsonTypeParts[1] = SBJSON.CJsonMimeType;
            jsonTypeParts[2] = "; charset=utf-8";
            system.fpc_unicodestr_concat_multi(jsonTypeLine, jsonTypeParts);
            SBStreams.streamWriteLn(data_strm, jsonTypeLine[0]);
            SBStreams.streamWriteLn(data_strm, SBStrUtils.EmptyString);
            jsonObject.write(data_strm);
            SBStreams.streamWriteLn(data_strm, SBStrUtils.EmptyString);
            String[] separatorLine = new String[1];
            system.fpc_initialize_array_unicodestring(separatorLine, 0);
            separatorLine[0] = "";
            system.fpc_unicodestr_concat(separatorLine, "--", boundary);
            SBStreams.streamWriteLn(data_strm, separatorLine[0]);
            // Example: metadata with "mimeType":"text/plain" labels the data part text/plain;
            // metadata without mimeType labels it application/octet-stream.
            String contentType = jsonObject.getStringValue("mimeType", SBStrUtils.EmptyString);
            if (SBStrUtils.stringIsEmpty(contentType))
                contentType = "application/octet-stream";
            String[] dataTypeLine = new String[1];
            system.fpc_initialize_array_unicodestring(dataTypeLine, 0);
            dataTypeLine[0] = "";
            system.fpc_unicodestr_concat(dataTypeLine, "Content-Type: ", contentType);
            SBStreams.streamWriteLn(data_strm, dataTypeLine[0]);
            SBStreams.streamWriteLn(data_strm, SBStrUtils.EmptyString);
            SBStreams.streamWrite(data_strm, data, 0, (data != null) ? (data.length) : (0));
            SBStreams.streamWriteLn(data_strm, SBStrUtils.EmptyString);
            String[] closingLine = new String[1];
            system.fpc_initialize_array_unicodestring(closingLine, 0);
            closingLine[0] = "";
            String[] closingParts = new String[3];
            system.fpc_initialize_array_unicodestring(closingParts, 0);
            closingParts[0] = "--";
            closingParts[1] = boundary;
            closingParts[2] = "--";
            system.fpc_unicodestr_concat_multi(closingLine, closingParts);
            SBStreams.streamWriteLn(data_strm, closingLine[0]);
            // The assembled body is rewound so that the client sends it from the start.
            SBStreams.setStreamPosition(data_strm, 0L);
            String[] requestType = new String[1];
            system.fpc_initialize_array_unicodestring(requestType, 0);
            requestType[0] = "";
            String[] requestTypeParts = new String[3];
            system.fpc_initialize_array_unicodestring(requestTypeParts, 0);
            // The request's Content-Type carries the same boundary that separates the parts in the
            // body.
            requestTypeParts[0] = "multipart/related; boundary=\"";
            requestTypeParts[1] = boundary;
            requestTypeParts[2] = "\"";
            system.fpc_unicodestr_concat_multi(requestType, requestTypeParts);
            FHttpClient.getRequestParameters().setContentType(requestType[0]);
            result = FHttpClient.post(url, data_strm, false);
        } finally {
            FHttpClient.getRequestParameters().setContentType(SBStrUtils.EmptyString);
            FHttpClient.getRequestParameters().setIfMatch(SBStrUtils.EmptyString);
            Object[] streamRef = {data_strm};
            SBUtils.freeAndNil(streamRef);
        }
        if (SBStreams.streamSize(FHttpOutput) != 0L) {
            responseHolder[0] = parseServerResponse();
            if ((SBDumper.Dumper != null) && (SBDumper.Dumper.getLevel().fpcOrdinal() != 0)) {
                if (responseHolder[0] != null) {
                    String[] responseLine = new String[1];
                    system.fpc_initialize_array_unicodestring(responseLine, 0);
                    responseLine[0] = "";
                    system.fpc_unicodestr_concat(responseLine, "Response: ", responseHolder[0].getText());
                    SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "Cloud", "SBGoogleDriveDataStorage", "TElGoogleDriveDataStorage", "PerformPost", responseLine[0]);
                }
                String[] resultLine = new String[1];
                system.fpc_initialize_array_unicodestring(resultLine, 0);
                resultLine[0] = "";
                system.fpc_unicodestr_concat(resultLine, "Result: ", SBStrUtils.intToStr(result));
                SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "Cloud", "SBGoogleDriveDataStorage", "TElGoogleDriveDataStorage", "PerformPost", resultLine[0]);
            }
        } else if (!allowEmptyResponse) {
            throw new EElGoogleDriveDataStorageError(129069, "Empty server response received");
        }
        return result;
    }

    protected final int performPost(String url, TElJsonObject jsonObject, boolean allowEmptyResponse, TElJsonObject[] responseHolder) {
        // Sends the JSON as the POST body with the JSON content type. A null JSON object falls
        // back to the empty-body overload. Empty-reply rules and ownership are as in performGet.
        responseHolder[0] = null;
        if ((SBDumper.Dumper != null) && (SBDumper.Dumper.getLevel().fpcOrdinal() != 0)) {
            String[] urlLine = new String[1];
            system.fpc_initialize_array_unicodestring(urlLine, 0);
            urlLine[0] = "";
            system.fpc_unicodestr_concat(urlLine, "Url: ", url);
            SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "Cloud", "SBGoogleDriveDataStorage", "TElGoogleDriveDataStorage", "PerformPost", urlLine[0]);
            if (jsonObject != null) {
                String[] infoLine = new String[1];
                system.fpc_initialize_array_unicodestring(infoLine, 0);
                infoLine[0] = "";
                system.fpc_unicodestr_concat(infoLine, "Info: ", jsonObject.getText());
                SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "Cloud", "SBGoogleDriveDataStorage", "TElGoogleDriveDataStorage", "PerformPost", infoLine[0]);
            }
            String[] allowEmptyLine = new String[1];
            system.fpc_initialize_array_unicodestring(allowEmptyLine, 0);
            allowEmptyLine[0] = "";
            system.fpc_unicodestr_concat(allowEmptyLine, "AllowEmptyResponse: ", SBUtils.sbBoolToStr(allowEmptyResponse));
            SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "Cloud", "SBGoogleDriveDataStorage", "TElGoogleDriveDataStorage", "PerformPost", allowEmptyLine[0]);
        }
        int result;
        if (jsonObject != null) {
            // checkTransport runs here only in the JSON branch; the empty-body overload calls it
            // itself.
            checkTransport();
            responseHolder[0] = null;
            SBStreams.streamClear(FHttpOutput);
            TElMemoryStream data_strm = new TElMemoryStream();
            try {
                jsonObject.write(data_strm);
                SBStreams.setStreamPosition(data_strm, 0L);
                FHttpClient.getRequestParameters().setContentType(SBJSON.CJsonMimeType);
                result = FHttpClient.post(url, data_strm, false);
            } finally {
                FHttpClient.getRequestParameters().setContentType(SBStrUtils.EmptyString);
                FHttpClient.getRequestParameters().setIfMatch(SBStrUtils.EmptyString);
                Object[] streamRef = {data_strm};
                SBUtils.freeAndNil(streamRef);
            }
            if (SBStreams.streamSize(FHttpOutput) != 0L) {
                responseHolder[0] = parseServerResponse();
                if ((SBDumper.Dumper != null) && (SBDumper.Dumper.getLevel().fpcOrdinal() != 0)) {
                    if (responseHolder[0] != null) {
                        String[] responseLine = new String[1];
                        system.fpc_initialize_array_unicodestring(responseLine, 0);
                        responseLine[0] = "";
                        system.fpc_unicodestr_concat(responseLine, "Response: ", responseHolder[0].getText());
                        SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "Cloud", "SBGoogleDriveDataStorage", "TElGoogleDriveDataStorage", "PerformPost", responseLine[0]);
                    }
                    String[] resultLine = new String[1];
                    system.fpc_initialize_array_unicodestring(resultLine, 0);
                    resultLine[0] = "";
                    system.fpc_unicodestr_concat(resultLine, "Result: ", SBStrUtils.intToStr(result));
                    SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "Cloud", "SBGoogleDriveDataStorage", "TElGoogleDriveDataStorage", "PerformPost", resultLine[0]);
                }
            } else if (!allowEmptyResponse) {
                throw new EElGoogleDriveDataStorageError(129069, "Empty server response received");
            }
        } else {
            TElJsonObject[] plainResponse = new TElJsonObject[1];
            result = performPost(url, allowEmptyResponse, plainResponse);
            responseHolder[0] = plainResponse[0];
        }
        return result;
    }

    protected final int performPost(String url, boolean allowEmptyResponse, TElJsonObject[] responseHolder) {
        // Sends a POST with an empty string body. The reply is parsed when present, and an empty
        // reply throws unless allowEmptyResponse is true.
        responseHolder[0] = null;
        if ((SBDumper.Dumper != null) && (SBDumper.Dumper.getLevel().fpcOrdinal() != 0)) {
            String[] urlLine = new String[1];
            system.fpc_initialize_array_unicodestring(urlLine, 0);
            urlLine[0] = "";
            system.fpc_unicodestr_concat(urlLine, "Url: ", url);
            SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "Cloud", "SBGoogleDriveDataStorage", "TElGoogleDriveDataStorage", "PerformPost", urlLine[0]);
            String[] allowEmptyLine = new String[1];
            system.fpc_initialize_array_unicodestring(allowEmptyLine, 0);
            allowEmptyLine[0] = "";
            system.fpc_unicodestr_concat(allowEmptyLine, "AllowEmptyResponse: ", SBUtils.sbBoolToStr(allowEmptyResponse));
            SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "Cloud", "SBGoogleDriveDataStorage", "TElGoogleDriveDataStorage", "PerformPost", allowEmptyLine[0]);
        }
        checkTransport();
        responseHolder[0] = null;
        SBStreams.streamClear(FHttpOutput);
        int result;
        try {
            result = FHttpClient.post(url, "");
        } finally {
            FHttpClient.getRequestParameters().setIfMatch(SBStrUtils.EmptyString);
        }
        if (SBStreams.streamSize(FHttpOutput) != 0L) {
            responseHolder[0] = parseServerResponse();
            if ((SBDumper.Dumper != null) && (SBDumper.Dumper.getLevel().fpcOrdinal() != 0)) {
                if (responseHolder[0] != null) {
                    String[] responseLine = new String[1];
                    system.fpc_initialize_array_unicodestring(responseLine, 0);
                    responseLine[0] = "";
                    system.fpc_unicodestr_concat(responseLine, "Response: ", responseHolder[0].getText());
                    SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "Cloud", "SBGoogleDriveDataStorage", "TElGoogleDriveDataStorage", "PerformPost", responseLine[0]);
                }
                String[] resultLine = new String[1];
                system.fpc_initialize_array_unicodestring(resultLine, 0);
                resultLine[0] = "";
                system.fpc_unicodestr_concat(resultLine, "Result: ", SBStrUtils.intToStr(result));
                SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "Cloud", "SBGoogleDriveDataStorage", "TElGoogleDriveDataStorage", "PerformPost", resultLine[0]);
            }
        } else if (!allowEmptyResponse) {
            throw new EElGoogleDriveDataStorageError(129069, "Empty server response received");
        }
        return result;
    }

    protected final String permissionComposeUrl(String fileId, String permissionId, String fields) {
        // Builds a permission URL from fileComposeUrl. Example: file "abc" and permission "p1"
        // give ".../files/abc/permissions/p1?fields=...&", keeping the trailing "&" for callers.
        if ((SBDumper.Dumper != null) && (SBDumper.Dumper.getLevel().fpcOrdinal() != 0)) {
            String[] fileIdLine = new String[1];
            system.fpc_initialize_array_unicodestring(fileIdLine, 0);
            fileIdLine[0] = "";
            system.fpc_unicodestr_concat(fileIdLine, "FileID: ", fileId);
            SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "Cloud", "SBGoogleDriveDataStorage", "TElGoogleDriveDataStorage", "PermissionComposeUrl", fileIdLine[0]);
            String[] permissionIdLine = new String[1];
            system.fpc_initialize_array_unicodestring(permissionIdLine, 0);
            permissionIdLine[0] = "";
            system.fpc_unicodestr_concat(permissionIdLine, "PermissionID: ", permissionId);
            SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "Cloud", "SBGoogleDriveDataStorage", "TElGoogleDriveDataStorage", "PermissionComposeUrl", permissionIdLine[0]);
            String[] fieldsLine = new String[1];
            system.fpc_initialize_array_unicodestring(fieldsLine, 0);
            fieldsLine[0] = "";
            system.fpc_unicodestr_concat(fieldsLine, "Fields: ", fields);
            SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "Cloud", "SBGoogleDriveDataStorage", "TElGoogleDriveDataStorage", "PermissionComposeUrl", fieldsLine[0]);
        }
        String[] permissionPath = new String[1];
        system.fpc_initialize_array_unicodestring(permissionPath, 0);
        permissionPath[0] = "";
        system.fpc_unicodestr_concat(permissionPath, "/permissions/", SBEncoding.urlEncode(permissionId));
        String result = fileComposeUrl(fileId, permissionPath[0], fields);
        if ((SBDumper.Dumper != null) && (SBDumper.Dumper.getLevel().fpcOrdinal() != 0)) {
            String[] resultLine = new String[1];
            system.fpc_initialize_array_unicodestring(resultLine, 0);
            resultLine[0] = "";
            system.fpc_unicodestr_concat(resultLine, "Result: ", result);
            SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "Cloud", "SBGoogleDriveDataStorage", "TElGoogleDriveDataStorage", "PermissionComposeUrl", resultLine[0]);
        }
        return result;
    }

    // Permission operations (delete, get, create and list): they build the request URLs, write debug
    // dumps of their inputs and results, and call the shared HTTP helpers.
    protected final void permissionDelete(String fileId, String permissionId) {
        if (SBDumper.Dumper != null && SBDumper.Dumper.getLevel().fpcOrdinal() != 0) {
        	String[] dump_tmp2 = {""};
        	system.fpc_unicodestr_concat(dump_tmp2, "FileID: ", fileId);
        	SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "Cloud", "SBGoogleDriveDataStorage", "TElGoogleDriveDataStorage", "PermissionDelete", dump_tmp2[0]);
        	dump_tmp2[0] = "";
        	system.fpc_unicodestr_concat(dump_tmp2, "PermissionID: ", permissionId);
        	SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "Cloud", "SBGoogleDriveDataStorage", "TElGoogleDriveDataStorage", "PermissionDelete", dump_tmp2[0]);
        }
        
        String uri = permissionComposeUrl(fileId, permissionId, SBStrUtils.EmptyString);
        // Appended straight after the "&" that permissionComposeUrl leaves at the end.
        if (this.FUseTeamDrives) {
        	String[] uriBuf = {uri};
        	system.fpc_unicodestr_concat_multi(uriBuf, new String[] {uri, "supportsTeamDrives", "=", "true"});
        	uri = uriBuf[0];
        }
        TElJsonObject[] responseBuf = new TElJsonObject[1];
        int errCode = this.performDelete(uri, true, responseBuf);
        TElJsonObject response = responseBuf[0];
        // Any status other than 204 No Content goes to raiseServerError with the response passed
        // by reference. If it returns, the possibly replaced response is used from here on.
        if (errCode != 204) {
        	TElJsonObject[] errBuf = {response};
        	this.raiseServerError(errCode, errBuf);
        	response = errBuf[0];
        }
        // A body returned along with 204 is released; nothing is returned to the caller.
        Object[] freeBuf = {response};
        SBUtils.freeAndNil(freeBuf);
    }

    protected final TElJsonObject permissionGet(String fileId, String permissionId, String fields, TElGoogleDrivePermission permission) {
        // Fetches one permission. If permission is given, the reply is loaded into it and
        // released, and null is returned; otherwise the caller owns the JSON.
        if(SBDumper.Dumper != null && SBDumper.Dumper.getLevel().fpcOrdinal() != 0)
        {
        	String[] dump_tmp2 = {""};
        	system.fpc_unicodestr_concat(dump_tmp2, "FileID: ", fileId);
        	SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "Cloud", "SBGoogleDriveDataStorage", "TElGoogleDriveDataStorage", "PermissionGet", dump_tmp2[0]);
        	dump_tmp2[0] = "";
        	system.fpc_unicodestr_concat(dump_tmp2, "PermissionID: ", permissionId);
        	SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "Cloud", "SBGoogleDriveDataStorage", "TElGoogleDriveDataStorage", "PermissionGet", dump_tmp2[0]);
        	dump_tmp2[0] = "";
        	system.fpc_unicodestr_concat(dump_tmp2, "Fields: ", fields);
        	SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "Cloud", "SBGoogleDriveDataStorage", "TElGoogleDriveDataStorage", "PermissionGet", dump_tmp2[0]);
        }
        String uri = permissionComposeUrl(fileId, permissionId, fields);
        if (this.FUseTeamDrives) {
        	String[] uriBuf = {uri};
        	system.fpc_unicodestr_concat_multi(uriBuf, new String[] {uri, "supportsTeamDrives", "=", "true"});
        	uri = uriBuf[0];
        }
    	TElJsonObject[] responseBuf = new TElJsonObject[1];
        int errCode = this.performGet(uri, false, responseBuf);
        TElJsonObject response = responseBuf[0];
        if (errCode != 200) {
            TElJsonObject[] errBuf = {response};
            this.raiseServerError(errCode, errBuf);
            response = errBuf[0];
        }
        if (permission != null) {
            // The response is loaded into the given permission and then released
            try {
	            permission.load(response, true);
            } finally {
            	Object[] freeBuf = {response};
            	SBUtils.freeAndNil(freeBuf);
            	response = (TElJsonObject) freeBuf[0];
            }
        }
        if (SBDumper.Dumper != null && SBDumper.Dumper.getLevel().fpcOrdinal() != 0 && response != null)
        {
        	String[] dump_tmp2 = {""};
        	system.fpc_unicodestr_concat(dump_tmp2, "Result: ", response.getText());
        	SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "Cloud", "SBGoogleDriveDataStorage", "TElGoogleDriveDataStorage", "PermissionGet", dump_tmp2[0]);
        }
        return response;
    }

    protected final TElJsonObject permissionCreate(String fileId, TSBGoogleDriveUserRole role, TSBGoogleDrivePermissionScope accountType, boolean allowFileDiscovery, String domain, String emailAddress, String emailMessage, boolean sendNotificationEmails, String fields) {
        // Grants a permission on a file and returns the created permission as JSON, which the
        // caller owns. Role and account type are converted to their API strings; domain and email
        // are sent only when non-empty.
        if (SBDumper.Dumper != null && SBDumper.Dumper.getLevel().fpcOrdinal() != 0) {
        	String[] dump_tmp2 = {""};
        	system.fpc_unicodestr_concat(dump_tmp2, "FileID: ", fileId);
        	SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "Cloud", "SBGoogleDriveDataStorage", "TElGoogleDriveDataStorage", "PermissionInsert", dump_tmp2[0]);
        	dump_tmp2[0] = "";
        	system.fpc_unicodestr_concat(dump_tmp2, "Role: ", SBStrUtils.intToStr(role.fpcOrdinal()));
        	SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "Cloud", "SBGoogleDriveDataStorage", "TElGoogleDriveDataStorage", "PermissionInsert", dump_tmp2[0]);
        	dump_tmp2[0] = "";
        	system.fpc_unicodestr_concat(dump_tmp2, "AccountType: ", SBStrUtils.intToStr(accountType.fpcOrdinal()));
        	SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "Cloud", "SBGoogleDriveDataStorage", "TElGoogleDriveDataStorage", "PermissionInsert", dump_tmp2[0]);
        	dump_tmp2[0] = "";
        	system.fpc_unicodestr_concat(dump_tmp2, "AllowFileDiscovery: ", SBUtils.sbBoolToStr(allowFileDiscovery));
        	SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "Cloud", "SBGoogleDriveDataStorage", "TElGoogleDriveDataStorage", "PermissionInsert", dump_tmp2[0]);
        	dump_tmp2[0] = "";
        	system.fpc_unicodestr_concat(dump_tmp2, "Domain: ", domain);
        	SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "Cloud", "SBGoogleDriveDataStorage", "TElGoogleDriveDataStorage", "PermissionInsert", dump_tmp2[0]);
        	dump_tmp2[0] = "";
        	system.fpc_unicodestr_concat(dump_tmp2, "EmailAddress: ", emailAddress);
        	SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "Cloud", "SBGoogleDriveDataStorage", "TElGoogleDriveDataStorage", "PermissionInsert", dump_tmp2[0]);
        	dump_tmp2[0] = "";
        	system.fpc_unicodestr_concat(dump_tmp2, "EMailMessage: ", emailMessage);
        	SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "Cloud", "SBGoogleDriveDataStorage", "TElGoogleDriveDataStorage", "PermissionInsert", dump_tmp2[0]);
        	dump_tmp2[0] = "";
        	system.fpc_unicodestr_concat(dump_tmp2, "SendNotificationEMails: ", SBUtils.sbBoolToStr(sendNotificationEmails));
        	SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "Cloud", "SBGoogleDriveDataStorage", "TElGoogleDriveDataStorage", "PermissionInsert", dump_tmp2[0]);
        	dump_tmp2[0] = "";
        	system.fpc_unicodestr_concat(dump_tmp2, "Fields: ", fields);
        	SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "Cloud", "SBGoogleDriveDataStorage", "TElGoogleDriveDataStorage", "PermissionInsert", dump_tmp2[0]);
        }
        String uri = fileComposeUrl(fileId, "/permissions", fields);
        if (this.FUseTeamDrives) {
        	String[] uriBuf = {uri};
        	// This segment ends with "&" so that the notification parameters below can follow it.
        	system.fpc_unicodestr_concat_multi(uriBuf, new String[] {uri, "supportsTeamDrives", "=", "true", "&"});
        	uri = uriBuf[0];
        }
        // When notifications are off, any email message is ignored. A message is sent only when
        // notifications are on and the text is non-empty.
        if (!sendNotificationEmails) {
            String[] uriBuf = {uri};
            system.fpc_unicodestr_concat_multi(uriBuf, new String[] {uri, "sendNotificationEmails", "=", "false"});
            uri = uriBuf[0];
        } else if (!SBStrUtils.stringIsEmpty(emailMessage)) {
            String[] uriBuf = {uri};
            system.fpc_unicodestr_concat_multi(uriBuf, new String[] {uri, "emailMessage", "=", SBEncoding.urlEncode(emailMessage), "&"});
            uri = uriBuf[0];
        }
        
        int errCode;
        TElJsonObject reqObj = new TElJsonObject();
        TElJsonObject response = null;
        try {
            reqObj.setStringValue("role", SBGoogleDriveDataStorage.userRoleToStr(role));
            reqObj.setStringValue("type", SBGoogleDriveDataStorage.accountTypeToStr(accountType));
            if (!SBStrUtils.stringIsEmpty(domain)) {
                reqObj.setStringValue("domain", domain);
            }
            if (!SBStrUtils.stringIsEmpty(emailAddress)) {
                reqObj.setStringValue("emailAddress", emailAddress);
            }
            // allowFileDiscovery is always sent, false included, unlike the optional domain and
            // email fields.
            reqObj.setBooleanValue("allowFileDiscovery", allowFileDiscovery);
            TElJsonObject[] responseBuf = new TElJsonObject[1];
            errCode = this.performPost(uri, reqObj, false, responseBuf);
            response = responseBuf[0];
            if (errCode != 200) {
            	TElJsonObject[] errBuf = {response};
            	this.raiseServerError(errCode, errBuf);
            	response = errBuf[0];
            }
        } finally {
        	Object[] freeBuf = {reqObj};
        	SBUtils.freeAndNil(freeBuf);
        }
        if (SBDumper.Dumper != null && SBDumper.Dumper.getLevel().fpcOrdinal() != 0 && response != null) {
        	String[] dump_tmp2 = {""};
        	system.fpc_unicodestr_concat(dump_tmp2, "Result: ", response.getText());
        	SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "Cloud", "SBGoogleDriveDataStorage", "TElGoogleDriveDataStorage", "PermissionInsert", dump_tmp2[0]);
        }
        return response;
    }

    protected final TElJsonObject permissionList(String fileId, String fields) {
        // Lists a file's permissions in one GET. The caller owns the returned JSON.
        if (SBDumper.Dumper != null && SBDumper.Dumper.getLevel().fpcOrdinal() != 0) {
        	String[] dump_tmp2 = {""};
        	system.fpc_unicodestr_concat(dump_tmp2, "FileID: ", fileId);
        	SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "Cloud", "SBGoogleDriveDataStorage", "TElGoogleDriveDataStorage", "PermissionList", dump_tmp2[0]);
        	dump_tmp2[0] = "";
        	system.fpc_unicodestr_concat(dump_tmp2, "Fields: ", fields);
        	SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "Cloud", "SBGoogleDriveDataStorage", "TElGoogleDriveDataStorage", "PermissionList", dump_tmp2[0]);
        }
        String uri = fileComposeUrl(fileId, "/permissions", fields);
        if (this.FUseTeamDrives) {
            String[] uriBuf = {uri};
            system.fpc_unicodestr_concat_multi(uriBuf, new String[] {uri, "supportsTeamDrives", "=", "true"});
            uri = uriBuf[0];
        }
        TElJsonObject[] responseBuf = new TElJsonObject[1];
        int errCode = this.performGet(uri, false, responseBuf);
        TElJsonObject response = responseBuf[0];
        if (errCode != 200) {
            TElJsonObject[] errBuf = {response};
            this.raiseServerError(errCode, errBuf);
            response = errBuf[0];
        }

        if (SBDumper.Dumper != null && SBDumper.Dumper.getLevel().fpcOrdinal() != 0 && response != null) {
        	String[] dump_tmp2 = {""};
        	system.fpc_unicodestr_concat(dump_tmp2, "Result: ", response.getText());
        	SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "Cloud", "SBGoogleDriveDataStorage", "TElGoogleDriveDataStorage", "PermissionList", dump_tmp2[0]);
        }
        return response;
    }

    protected final TElJsonObject permissionSet(
        final String FileID, final String PermissionID, final TSBGoogleDriveUserRole Role, boolean UseRole, boolean TransferOwnership, final String Fields, TElGoogleDrivePermission NewPermission) {

        // Changes a permission. The role is sent only when UseRole is true, and ownership transfer
        // is requested by a URL flag. If NewPermission is given, the reply is loaded into it and
        // released, and null is returned.
        if (SBDumper.Dumper != null && SBDumper.Dumper.getLevel().fpcOrdinal() != 0) {
            SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "Cloud", "SBGoogleDriveDataStorage", "TElGoogleDriveDataStorage", "PermissionSet", ("FileID: " + FileID));
            SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "Cloud", "SBGoogleDriveDataStorage", "TElGoogleDriveDataStorage", "PermissionSet", ("PermissionID: " + PermissionID));
            SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "Cloud", "SBGoogleDriveDataStorage", "TElGoogleDriveDataStorage", "PermissionSet", ("Role: " + SBStrUtils.intToStr(Role.fpcOrdinal())));
            SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "Cloud", "SBGoogleDriveDataStorage", "TElGoogleDriveDataStorage", "PermissionSet", ("UseRole: " + SBUtils.sbBoolToStr(UseRole)));
            SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "Cloud", "SBGoogleDriveDataStorage", "TElGoogleDriveDataStorage", "PermissionSet", ("TransferOwnership: " + SBUtils.sbBoolToStr(TransferOwnership)));
            SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "Cloud", "SBGoogleDriveDataStorage", "TElGoogleDriveDataStorage", "PermissionSet", ("Fields: " + Fields));
        }

        String URL = permissionComposeUrl(FileID, PermissionID, Fields);

        if (FUseTeamDrives) {
            // Ends with "&" so that the transferOwnership flag can follow.
            URL = (URL + ("supportsTeamDrives" + ("=" + ("true" + "&"))));
        }

        if (TransferOwnership) {
            URL = (URL + ("transferOwnership" + ("=" + "true")));
        }

        TElJsonObject Data = new TElJsonObject();
        TElJsonObject Result;
        try {
            // With UseRole false, the body is an empty object, which still lets transferOwnership
            // act through the URL.
            if (UseRole) {
                Data.setStringValue("role", SBGoogleDriveDataStorage.userRoleToStr(Role));
            }
            TElJsonObject[] ResultHold = new TElJsonObject[1];
            int retValue2 = performPatch(URL, Data, false, ResultHold);
            Result = ResultHold[0];
            if (retValue2 != 200) {
                TElJsonObject[] ResultHold2 = new TElJsonObject[] {Result};
                raiseServerError(retValue2, ResultHold2);
                Result = ResultHold2[0];
            }
        } finally {
            TElJsonObject[] DataHold = new TElJsonObject[] {Data};
            SBUtils.freeAndNil(DataHold);
            Data = DataHold[0];
        }


        if (NewPermission != null) {
            try {
                NewPermission.load(Result, true);
            } finally {
                TElJsonObject[] ResultHold = new TElJsonObject[] {Result};
                SBUtils.freeAndNil(ResultHold);
                Result = ResultHold[0];
            }
        }

        if (SBDumper.Dumper != null && SBDumper.Dumper.getLevel().fpcOrdinal() != 0) {
            if (Result != null) {
                SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "Cloud", "SBGoogleDriveDataStorage", "TElGoogleDriveDataStorage", "PermissionSet", ("Result: " + Result.getText()));
            }
        }

        return Result;
    }

    protected final void propertyDelete(final String FileID, final String Key, final TSBGoogleDrivePropertyVisibility Visibility) {
        // Removes one custom property key by patching it to JSON null. Visibility ordinal 0
        // targets appProperties; any other ordinal targets properties.
        if (SBDumper.Dumper != null && SBDumper.Dumper.getLevel().fpcOrdinal() != 0) {
            SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "Cloud", "SBGoogleDriveDataStorage", "TElGoogleDriveDataStorage", "PropertyDelete", ("FileID: " + FileID));
            SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "Cloud", "SBGoogleDriveDataStorage", "TElGoogleDriveDataStorage", "PropertyDelete", ("Key: " + Key));
            SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "Cloud", "SBGoogleDriveDataStorage", "TElGoogleDriveDataStorage", "PropertyDelete", ("Visibility: " + SBStrUtils.intToStr(Visibility.fpcOrdinal())));
        }
        // The upload endpoint with uploadType=resumable is used, the same as in propertySet.
        String URL = ("" + ("https://www.googleapis.com/upload/drive/v3/files/" + (SBEncoding.urlEncode(FileID) + ("?" + ("uploadType" + ("=" + "resumable"))))));
        TElJsonObject Data = new TElJsonObject();
        TElJsonObject Properties = new TElJsonObject();
        TElJsonObject Result;
        int retValue2;
        try {
            // a null value removes the key from the chosen property set
            Properties.setNullValue(Key);
            if (Visibility.fpcOrdinal() != 0) {
                Data.setValue("properties", Properties);
            } else {
                Data.setValue("appProperties", Properties);
            }

            TElJsonObject[] ResultHold = new TElJsonObject[1];
            retValue2 = performPatch(URL, Data, false, ResultHold);
            Result = ResultHold[0];
        } finally {
            TElJsonObject[] PropertiesHold = new TElJsonObject[] {Properties};
            SBUtils.freeAndNil(PropertiesHold);
            Properties = PropertiesHold[0];
            TElJsonObject[] DataHold = new TElJsonObject[] {Data};
            SBUtils.freeAndNil(DataHold);
            Data = DataHold[0];
        }

        // The status is checked after the request objects are freed. A non-200 status raises a
        // server error; otherwise the reply is released.
        if (retValue2 != 200) {
            TElJsonObject[] ResultHold2 = new TElJsonObject[] {Result};
            raiseServerError(retValue2, ResultHold2);
            Result = ResultHold2[0];
        }

        TElJsonObject[] ResultHold = new TElJsonObject[] {Result};
        SBUtils.freeAndNil(ResultHold);
        Result = ResultHold[0];
    }

    protected final String propertyGet(final String FileID, final String Key, final TSBGoogleDrivePropertyVisibility Visibility, boolean RaiseError, TElGoogleDriveProperty PropertyData) {
        // Returns the value of one custom property, or "" when the key is absent. With RaiseError
        // false, a non-200 status also returns "" instead of throwing. If PropertyData is given,
        // it receives a copy of the matching item.
        String Result = SBStrUtils.EmptyString;

        if (SBDumper.Dumper != null && SBDumper.Dumper.getLevel().fpcOrdinal() != 0) {
            SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "Cloud", "SBGoogleDriveDataStorage", "TElGoogleDriveDataStorage", "PropertyGet", ("FileID: " + FileID));
            SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "Cloud", "SBGoogleDriveDataStorage", "TElGoogleDriveDataStorage", "PropertyGet", ("Key: " + Key));
            SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "Cloud", "SBGoogleDriveDataStorage", "TElGoogleDriveDataStorage", "PropertyGet", ("Visibility: " + SBStrUtils.intToStr(Visibility.fpcOrdinal())));
            SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "Cloud", "SBGoogleDriveDataStorage", "TElGoogleDriveDataStorage", "PropertyGet", ("RaiseError: " + SBUtils.sbBoolToStr(RaiseError)));
        }

        String Section;
        // Ordinal 0 reads appProperties, and any other ordinal reads properties, the same mapping
        // as propertyDelete and propertySet.
        if (Visibility.fpcOrdinal() != 0) {
            Section = "properties";
        } else {
            Section = "appProperties";
        }

        TElJsonObject Data = new TElJsonObject();
        TElGoogleDriveProperties Properties;

        try {
            String[] URL = new String[] {""};
            // The section name doubles as the field mask, so the reply contains only that section.
            URL[0] = fileComposeUrl(FileID, SBStrUtils.EmptyString, Section);
            TElJsonObject[] DataHold = new TElJsonObject[1];
            int retValue2 = performGet(URL[0], false, DataHold);
            Data = DataHold[0];

            if (retValue2 != 200) {
                // This early return still runs the outer finally block, which releases the reply.
                if (!RaiseError) {
                    return Result;
                } else {
                    TElJsonObject[] DataHold2 = new TElJsonObject[] {Data};
                    raiseServerError(retValue2, DataHold2);
                    Data = DataHold2[0];
                }
            }

            // A temporary collection with no owner parses the section so that the key can be
            // looked up with the same visibility.
            Properties = new TElGoogleDriveProperties(null);
            try {
                Properties.load(Data.getObjectIfExists(Section), Visibility, true);

                int Idx = Properties.indexOf(Key, Visibility);
                if (Idx >= 0) {
                    Result = (Properties.getItem(Idx).getValue());
                    if (PropertyData != null) {
                        PropertyData.assign(Properties.getItem(Idx));
                    }
                }
            } finally {
                TElGoogleDriveProperties[] PropertiesHold = new TElGoogleDriveProperties[] {Properties};
                SBUtils.freeAndNil(PropertiesHold);
                Properties = PropertiesHold[0];
            }
        } finally {
            TElJsonObject[] DataHold = new TElJsonObject[] {Data};
            SBUtils.freeAndNil(DataHold);
            Data = DataHold[0];
        }

        if (SBDumper.Dumper != null && SBDumper.Dumper.getLevel().fpcOrdinal() != 0) {
            SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "Cloud", "SBGoogleDriveDataStorage", "TElGoogleDriveDataStorage", "PropertyGet", ("Result: " + Result));
        }

        return Result;
    }

    protected final TElJsonObject propertyList(final String FileID, final TSBGoogleDrivePropertyVisibility Visibility) {
        // Returns a separate copy of one property section, or null when the file has none. The
        // caller owns the copy.
        TElJsonObject Result;

        if (SBDumper.Dumper != null && SBDumper.Dumper.getLevel().fpcOrdinal() != 0) {
            SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "Cloud", "SBGoogleDriveDataStorage", "TElGoogleDriveDataStorage", "PropertyList", ("FileID: " + FileID));
            SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "Cloud", "SBGoogleDriveDataStorage", "TElGoogleDriveDataStorage", "PropertyList", ("Visibility: " + SBStrUtils.intToStr(Visibility.fpcOrdinal())));
        }

        String Section;
        if (Visibility.fpcOrdinal() != 0) {
            Section = "properties";
        } else {
            Section = "appProperties";
        }

        TElJsonObject Data = new TElJsonObject();

        try {
            String[] URL = new String[] {""};
            URL[0] = fileComposeUrl(FileID, SBStrUtils.EmptyString, Section);

            TElJsonObject[] DataHold = new TElJsonObject[1];
            int retValue = performGet(URL[0], false, DataHold);
            Data = DataHold[0];

            if (retValue != 200) {
                TElJsonObject[] DataHold2 = new TElJsonObject[] {Data};
                raiseServerError(retValue, DataHold2);
                Data = DataHold2[0];
            }

            // Result is a separate copy of the section inside Data, because Data is freed in the
            // finally block below.
            TElJsonObject sectionObj = Data.getObjectIfExists(Section);
            Result = null;
            if (sectionObj != null) {
                // The section is serialized and parsed again, which gives an object that outlives
                // Data.
                Result = (TElJsonObject) TElJsonEntity.read(sectionObj.write());
            }
        } finally {
            TElJsonObject[] DataHold = new TElJsonObject[] {Data};
            SBUtils.freeAndNil(DataHold);
            Data = DataHold[0];
        }

        if (SBDumper.Dumper != null && SBDumper.Dumper.getLevel().fpcOrdinal() != 0) {
            if (Result != null) {
                SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "Cloud", "SBGoogleDriveDataStorage", "TElGoogleDriveDataStorage", "PropertyList", ("Result: " + Result.getText()));
            }
        }

        return Result;
    }

    protected final void propertySet(String fileID,  String key, TSBGoogleDrivePropertyVisibility visibility,  String value, TElGoogleDriveProperty property)
    {
        if ((SBDumper.Dumper != null) && (SBDumper.Dumper.getLevel().fpcOrdinal() != 0))
        {
            SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "Cloud", "SBGoogleDriveDataStorage", "TElGoogleDriveDataStorage", "PropertySet", ("FileID: " + fileID));
            SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "Cloud", "SBGoogleDriveDataStorage", "TElGoogleDriveDataStorage", "PropertySet", ("Key: " + key));
            SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "Cloud", "SBGoogleDriveDataStorage", "TElGoogleDriveDataStorage", "PropertySet", ("Visibility: " + SBStrUtils.intToStr(visibility.fpcOrdinal())));
            SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "Cloud", "SBGoogleDriveDataStorage", "TElGoogleDriveDataStorage", "PropertySet", ("Value: " + value));
        }

        String url = "";
        String propertyUrl = "";
        // The upload endpoint with uploadType=resumable serves as the patch URL, as in
        // propertyDelete.
        url = ("https://www.googleapis.com/upload/drive/v3/files/" + SBEncoding.urlEncode(fileID) + "?" + "uploadType" + "=" + "resumable");
        propertyUrl = url;
        TElJsonObject meta = new TElJsonObject();
        TElJsonObject properties = new TElJsonObject();
        TElJsonObject response = null;
        try
        {
            properties.setStringValue(key, value);
            // A non-zero visibility ordinal writes to properties; zero writes to appProperties.
            if (visibility.fpcOrdinal() != 0)
                meta.setValue("properties", properties);
            else
                meta.setValue("appProperties", properties);
            int[] status = new int[1];
            TElJsonObject[]
            patchResponse = new TElJsonObject[1];
            patchResponse[0] = response;
            status[0] = performPatch(propertyUrl, meta, false, patchResponse);
            response = patchResponse[0];
            if (status[0] != 200)
            {
                TElJsonObject[]
                errorResponse = new TElJsonObject[1];
                errorResponse[0] = response;
                raiseServerError(status[0], errorResponse);
                response = errorResponse[0];
            }
            // The stored value is read back from the reply instead of from the input, so the
            // loaded property shows what the server actually kept.
            if (property != null)
            {
                if (visibility.fpcOrdinal() != 0)
                    properties = response.getObjectIfExists("properties");
                else
                    properties = response.getObjectIfExists("appProperties");
                if (properties != null)
                    property.load(key, properties.getStringValue(key, SBStrUtils.EmptyString), visibility);
            }
        }
        finally
        {
            Object[]
            propertiesRef = new Object[1];
            propertiesRef[0] = properties;
            SBUtils.freeAndNil(propertiesRef);
            properties = ((TElJsonObject) propertiesRef[0]);
            Object[]
            metaRef = new Object[1];
            metaRef[0] = meta;
            SBUtils.freeAndNil(metaRef);
            meta = ((TElJsonObject) metaRef[0]);
            Object[]
            responseRef = new Object[1];
            responseRef[0] = response;
            SBUtils.freeAndNil(responseRef);
            response = ((TElJsonObject) responseRef[0]);
        }
    }

    // Always throws; a non-null response is freed before leaving.
    protected final void raiseServerError(int status, TElJsonObject[] response)
    {
        TElJsonEntity err = null;
        if ((SBDumper.Dumper != null) && (SBDumper.Dumper.getLevel().fpcOrdinal() != 0))
        {
            SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "Cloud", "SBGoogleDriveDataStorage", "TElGoogleDriveDataStorage", "RaiseServerError", ("HTTPCode: " + SBStrUtils.intToStr(status)));
        }
        // A failed status with no parsed body is reported with the status code only.
        if (response[0] == null)
            throw new EElGoogleDriveDataStorageError(129066, status, "Invalid server response received");
        try
        {
            // A JSON "error" object becomes the detailed server error; a reply without one becomes
            // a generic invalid-response error with the status.
            err = response[0].getValueIfExists("error");
            if ((err != null) && (err instanceof TElJsonObject))
                throw new EElGoogleDriveServerError(129072, status, (TElJsonObject) err);
            throw new EElGoogleDriveDataStorageError(129060, status, "Invalid server response received");
        }
        finally
        {
            Object[]
            responseRef = new Object[1];
            responseRef[0] = response[0];
            SBUtils.freeAndNil(responseRef);
            response[0] = ((TElJsonObject) responseRef[0]);
        }
    }

    public final void renameObject(TElGoogleDriveDataStorageObject storageObject,  String newName)
    {
        // No request is sent when the new name equals the current one according to stringEquals.
        // Otherwise the object is reloaded from the PATCH reply.
        if (!SBStrUtils.stringEquals(storageObject.getName(), newName))
        {
            TElJsonObject meta = new TElJsonObject();
            try
            {
                meta.setStringValue("name", newName);
                filePatch(storageObject.FID, SBStrUtils.EmptyString, SBStrUtils.EmptyString, false, meta, SBStrUtils.EmptyString, storageObject);
            }
            finally
            {
                Object[]
                metaRef = new Object[1];
                metaRef[0] = meta;
                SBUtils.freeAndNil(metaRef);
                meta = ((TElJsonObject) metaRef[0]);
            }

        }
    }

    protected final String replyComposeUrl(String fileID,  String commentID,  String replyID,  String fields)
    {
        String result = "";
        String replyPath = "";

        if ((SBDumper.Dumper != null) && (SBDumper.Dumper.getLevel().fpcOrdinal() != 0))
        {
            SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "Cloud", "SBGoogleDriveDataStorage", "TElGoogleDriveDataStorage", "ReplyComposeUrl", ("FileID: " + fileID));
            SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "Cloud", "SBGoogleDriveDataStorage", "TElGoogleDriveDataStorage", "ReplyComposeUrl", ("CommentID: " + commentID));
            SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "Cloud", "SBGoogleDriveDataStorage", "TElGoogleDriveDataStorage", "ReplyComposeUrl", ("ReplyID: " + replyID));
            SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "Cloud", "SBGoogleDriveDataStorage", "TElGoogleDriveDataStorage", "ReplyComposeUrl", ("Fields: " + fields));
        }

        replyPath = ("/replies/" + SBEncoding.urlEncode(replyID));
        result = commentComposeUrl(fileID, commentID, replyPath, fields);

        if ((SBDumper.Dumper != null) && (SBDumper.Dumper.getLevel().fpcOrdinal() != 0))
        {
            SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "Cloud", "SBGoogleDriveDataStorage", "TElGoogleDriveDataStorage", "ReplyComposeUrl", ("Result: " + result));
        }
        return result;
    }

    protected final void replyDelete(String fileID,  String commentID,  String replyID)
    {
        // Deletes one reply. Success is 204 with no body; any other status raises a server error.
        String url = "";
        int status = 0;
        TElJsonObject response = null;

        if ((SBDumper.Dumper != null) && (SBDumper.Dumper.getLevel().fpcOrdinal() != 0))
        {
            SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "Cloud", "SBGoogleDriveDataStorage", "TElGoogleDriveDataStorage", "ReplyDelete", ("FileID: " + fileID));
            SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "Cloud", "SBGoogleDriveDataStorage", "TElGoogleDriveDataStorage", "ReplyDelete", ("CommentID: " + commentID));
            SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "Cloud", "SBGoogleDriveDataStorage", "TElGoogleDriveDataStorage", "ReplyDelete", ("ReplyID: " + replyID));
        }

        url = replyComposeUrl(fileID, commentID, replyID, SBStrUtils.EmptyString);
        TElJsonObject[]
        deleteResponse = new TElJsonObject[1];
        deleteResponse[0] = response;
        status = performDelete(url, true, deleteResponse);
        response = deleteResponse[0];
        if (status != 204)
        {
            TElJsonObject[]
            errorResponse = new TElJsonObject[1];
            errorResponse[0] = response;
            raiseServerError(status, errorResponse);
            response = errorResponse[0];
        }
        String[]
        urlRef = new String[1];
        urlRef[0] = url;
        SBUtils.releaseString(urlRef);
        url = urlRef[0];
    }

    protected final TElJsonObject replyInsert(String fileID,  String commentID,  String comment,  String userActionString,  String fields)
    {
        // Posts a reply to a comment. Content and action are each optional and sent only when
        // non-empty. The caller owns the returned JSON.
        TElJsonObject result = null;
        String url = "";
        TElJsonObject body = null;

        if ((SBDumper.Dumper != null) && (SBDumper.Dumper.getLevel().fpcOrdinal() != 0))
        {
            SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "Cloud", "SBGoogleDriveDataStorage", "TElGoogleDriveDataStorage", "ReplyInsert", ("FileID: " + fileID));
            SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "Cloud", "SBGoogleDriveDataStorage", "TElGoogleDriveDataStorage", "ReplyInsert", ("CommentID: " + commentID));
            SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "Cloud", "SBGoogleDriveDataStorage", "TElGoogleDriveDataStorage", "ReplyInsert", ("Content: " + comment));
            SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "Cloud", "SBGoogleDriveDataStorage", "TElGoogleDriveDataStorage", "ReplyInsert", ("Action: " + userActionString));
            SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "Cloud", "SBGoogleDriveDataStorage", "TElGoogleDriveDataStorage", "ReplyInsert", ("Fields: " + fields));
        }

        // The "/replies" collection path is inserted after the comment ID by commentComposeUrl.
        url = commentComposeUrl(fileID, commentID, "/replies", fields);
        body = new TElJsonObject();
        try
        {
            body.setStringValue("kind", "drive#comment");
            if (!SBStrUtils.stringIsEmpty(comment))
                body.setStringValue("content", comment);
            if (!SBStrUtils.stringIsEmpty(userActionString))
                body.setStringValue("action", userActionString);
            int status = 0;
            TElJsonObject[]
            postResponse = new TElJsonObject[1];
            postResponse[0] = result;
            status = performPost(url, body, false, postResponse);
            result = postResponse[0];
            if (status != 200)
            {
                TElJsonObject[]
                errorResponse = new TElJsonObject[1];
                errorResponse[0] = result;
                raiseServerError(status, errorResponse);
                result = errorResponse[0];
            }
        }
        finally
        {
            Object[]
            bodyRef = new Object[1];
            bodyRef[0] = body;
            SBUtils.freeAndNil(bodyRef);
            body = ((TElJsonObject) bodyRef[0]);
            String[]
            urlRef = new String[1];
            urlRef[0] = url;
            SBUtils.releaseString(urlRef);
            url = urlRef[0];
        }

        if ((SBDumper.Dumper != null) && (SBDumper.Dumper.getLevel().fpcOrdinal() != 0))
            if (result != null)
            {
                SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "Cloud", "SBGoogleDriveDataStorage", "TElGoogleDriveDataStorage", "ReplyInsert", ("Result: " + result.getText()));
            }
        return result;
    }

    protected final TElJsonObject replyList(String aFileID, String aCommentID, boolean aIncludeDeleted, int aMaxResults, String aPageToken, String aFields) {
        // Lists the replies of a comment with optional deleted items, page size and page token.
        // The caller owns the reply and continues paging with its token.
        if ((SBDumper.Dumper != null) && (SBDumper.Dumper.getLevel().fpcOrdinal() != 0))
        {
            SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "Cloud", "SBGoogleDriveDataStorage", "TElGoogleDriveDataStorage", "ReplyList", new StringBuilder().append("").append("FileID: ").append(aFileID).toString());
            SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "Cloud", "SBGoogleDriveDataStorage", "TElGoogleDriveDataStorage", "ReplyList", new StringBuilder().append("").append("CommentID: ").append(aCommentID).toString());
            SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "Cloud", "SBGoogleDriveDataStorage", "TElGoogleDriveDataStorage", "ReplyList", new StringBuilder().append("").append("IncludeDeleted: ").append(SBUtils.sbBoolToStr(aIncludeDeleted)).toString());
            SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "Cloud", "SBGoogleDriveDataStorage", "TElGoogleDriveDataStorage", "ReplyList", new StringBuilder().append("").append("MaxResults: ").append(SBStrUtils.intToStr(aMaxResults)).toString());
            SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "Cloud", "SBGoogleDriveDataStorage", "TElGoogleDriveDataStorage", "ReplyList", new StringBuilder().append("").append("PageToken: ").append(aPageToken).toString());
            SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "Cloud", "SBGoogleDriveDataStorage", "TElGoogleDriveDataStorage", "ReplyList", new StringBuilder().append("").append("Fields: ").append(aFields).toString());
        }
        TElJsonObject _replyList = null;
        String Url = commentComposeUrl(aFileID, aCommentID, "/replies", aFields);

        // Each added parameter ends with "&", building on the trailing "&" that commentComposeUrl
        // leaves.
        if (aIncludeDeleted) {
            Url = (Url + "includeDeleted=true&");
        }
        if (aMaxResults != 0) {
            Url = (Url + "pageSize=" + SBStrUtils.intToStr(aMaxResults) + "&");
        }
        if (!SBStrUtils.stringIsEmpty(aPageToken)) {
            Url = (Url + "pageToken=" + SBEncoding.urlEncode(aPageToken) + "&");
        }
        TElJsonObject[] replyListRef = new TElJsonObject[1];
        int Result = performGet(Url, false, replyListRef);
        _replyList = replyListRef[0];
        if (Result != 200) {
            TElJsonObject[] errorRef = { _replyList };
            raiseServerError(Result, errorRef);
            _replyList = errorRef[0];
        }
        SBUtils.releaseString(new String[] { Url });
        if (SBDumper.Dumper != null && SBDumper.Dumper.getLevel().fpcOrdinal() != 0)
        {
            if (_replyList != null)
                SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "Cloud", "SBGoogleDriveDataStorage", "TElGoogleDriveDataStorage", "ReplyList", ("" + "Result: " + _replyList.getText()));
        }
        return _replyList;
    }

    protected final TElJsonObject replyUpdate(String aFileID, String aCommentID, String aReplyID, String aNewContent, String aFields, TElGoogleDriveReply aReply) {
        // Replaces a reply's content. If aReply is given, the reply JSON is loaded into it and
        // released, and null is returned; otherwise the caller owns the JSON.
        if ((SBDumper.Dumper != null) && (SBDumper.Dumper.getLevel().fpcOrdinal() != 0))
        {
            SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "Cloud", "SBGoogleDriveDataStorage", "TElGoogleDriveDataStorage", "ReplyUpdate", new StringBuilder().append("").append("FileID: ").append(aFileID).toString());
            SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "Cloud", "SBGoogleDriveDataStorage", "TElGoogleDriveDataStorage", "ReplyUpdate", new StringBuilder().append("").append("CommentID: ").append(aCommentID).toString());
            SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "Cloud", "SBGoogleDriveDataStorage", "TElGoogleDriveDataStorage", "ReplyUpdate", new StringBuilder().append("").append("ReplyID: ").append(aReplyID).toString());
            SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "Cloud", "SBGoogleDriveDataStorage", "TElGoogleDriveDataStorage", "ReplyUpdate", new StringBuilder().append("").append("NewContent: ").append(aNewContent).toString());
            SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "Cloud", "SBGoogleDriveDataStorage", "TElGoogleDriveDataStorage", "ReplyUpdate", new StringBuilder().append("").append("Fields: ").append(aFields).toString());
        }
        TElJsonObject result = null;
        String Url = replyComposeUrl(aFileID, aCommentID, aReplyID, aFields);
        TElJsonObject _content = new TElJsonObject();

        try {
            _content.setStringValue("content", aNewContent);
            TElJsonObject[] resultRef = new TElJsonObject[1];
            int Result = performPatch(Url, _content, false, resultRef);
            result = resultRef[0];
            if (Result != 200) {
                TElJsonObject[] errorRef = { result };
                raiseServerError(Result, errorRef);
                result = errorRef[0];
            }
        } finally {
            SBUtils.freeAndNil(new Object[] { _content });
        }
        if (aReply != null) {
            try {
                aReply.load(result, true);
            } finally {
                Object[] freeRef = { result };
                SBUtils.freeAndNil(freeRef);
                result = (TElJsonObject) freeRef[0];
            }
        }
        if (SBDumper.Dumper != null && SBDumper.Dumper.getLevel().fpcOrdinal() != 0)
        {
            if (result != null)
                SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "Cloud", "SBGoogleDriveDataStorage", "TElGoogleDriveDataStorage", "ReplyUpdate", ("" + "Result: " + result.getText()));
        }
        return result;
    }

    protected final TElJsonObject teamDriveInsert(String aRequestID, String aName, String aFields) {
        // Creates a team drive. The request ID is appended to the URL as given, and the name is
        // sent only when non-empty. The caller owns the returned JSON.
        if ((SBDumper.Dumper != null) && (SBDumper.Dumper.getLevel().fpcOrdinal() != 0))
        {
            SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "Cloud", "SBGoogleDriveDataStorage", "TElGoogleDriveDataStorage", "TeamDriveInsert", new StringBuilder().append("").append("RequestId: ").append(aRequestID).toString());
            SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "Cloud", "SBGoogleDriveDataStorage", "TElGoogleDriveDataStorage", "TeamDriveInsert", new StringBuilder().append("").append("Name: ").append(aName).toString());
            SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "Cloud", "SBGoogleDriveDataStorage", "TElGoogleDriveDataStorage", "TeamDriveInsert", new StringBuilder().append("").append("Fields: ").append(aFields).toString());
        }
        TElJsonObject result = null;
        String url = ("https://www.googleapis.com/drive/v3/teamdrives?requestId=" + aRequestID);

        // An empty field mask becomes "fields=*" so that the whole drive description is returned.
        if (!SBStrUtils.stringIsEmpty(aFields))
            url = (url + "&" + "fields=" + SBEncoding.urlEncode(aFields));
        else
            url = (url + "&" + "fields=" + "*");
        TElJsonObject Data = new TElJsonObject();

        try {
            if (!SBStrUtils.stringIsEmpty(aName))
                Data.setStringValue("name", aName);
            TElJsonObject[] resultRef = new TElJsonObject[1];
            int Result = performPost(url, Data, false, resultRef);
            result = resultRef[0];
            if (Result != 200) {
                TElJsonObject[] errorRef = { result };
                raiseServerError(Result, errorRef);
                result = errorRef[0];
            }
        } finally {
            SBUtils.freeAndNil(new Object[] { Data });
            SBUtils.releaseString(new String[] { url });
        }
        if (SBDumper.Dumper != null && SBDumper.Dumper.getLevel().fpcOrdinal() != 0)
        {
            if (result != null)
                SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "Cloud", "SBGoogleDriveDataStorage", "TElGoogleDriveDataStorage", "TeamDriveInsert", ("" + "Result: " + result.getText()));
        }
        return result;
    }

    protected final TElJsonObject teamDriveUpdate(String aTeamDriveID, String aFields, TElJsonObject aData, TElGoogleDriveTeamDrive aTeamDrive) {
        // Patches a team drive with caller-supplied JSON. The caller keeps ownership of aData. If
        // aTeamDrive is given, the reply is loaded into it and released, and null is returned.
        if ((SBDumper.Dumper != null) && (SBDumper.Dumper.getLevel().fpcOrdinal() != 0))
        {
            SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "Cloud", "SBGoogleDriveDataStorage", "TElGoogleDriveDataStorage", "TeamDriveUpdate", new StringBuilder().append("").append("TeamDriveID: ").append(aTeamDriveID).toString());
            SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "Cloud", "SBGoogleDriveDataStorage", "TElGoogleDriveDataStorage", "TeamDriveUpdate", new StringBuilder().append("").append("Fields: ").append(aFields).toString());
        }
        TElJsonObject result = null;
        // The drive ID is appended to the path without encoding, unlike file IDs in
        // fileComposeUrl.
        String url = ("https://www.googleapis.com/drive/v3/teamdrives/" + aTeamDriveID);

        if (!SBStrUtils.stringIsEmpty(aFields))
            url = (url + "?" + "fields=" + SBEncoding.urlEncode(aFields));
        else
            url = (url + "?" + "fields=" + "*");
        TElJsonObject[] resultRef = new TElJsonObject[1];
        int Result = performPatch(url, aData, false, resultRef);
        result = resultRef[0];
        if (Result != 200) {
            TElJsonObject[] errorRef = { result };
            raiseServerError(Result, errorRef);
            result = errorRef[0];
        }
        if (aTeamDrive != null) {
            try {
                aTeamDrive.load(result, true);
            } finally {
                Object[] freeRef = { result };
                SBUtils.freeAndNil(freeRef);
                result = (TElJsonObject) freeRef[0];
            }
        }
        if (SBDumper.Dumper != null && SBDumper.Dumper.getLevel().fpcOrdinal() != 0)
        {
            if (result != null)
                SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "Cloud", "SBGoogleDriveDataStorage", "TElGoogleDriveDataStorage", "TeamDriveUpdate", ("" + "Result: " + result.getText()));
        }
        return result;
    }

    protected final void teamDriveDelete(String teamDriveId) {
        // Deletes a team drive. An empty ID is rejected before any request; success is 204, and
        // any reply body is released.
        if ((SBDumper.Dumper != null)
                && (SBDumper.Dumper.getLevel().fpcOrdinal() != 0)) {
            TElDumper dumper = SBDumper.Dumper;
            dumper.writeString(TSBDumperDetailLevel.ddlDebug, this.getInternalObjectID(), "Cloud", "SBGoogleDriveDataStorage", "TElGoogleDriveDataStorage", "TeamDriveDelete", "TeamDriveID: " + teamDriveId);
        }
        if (SBStrUtils.stringIsEmpty(teamDriveId)) {
            throw new EElGoogleDriveDataStorageError(129030, "Invalid operation parameter(s)");
        }
        String destinationURL = "https://www.googleapis.com/drive/v3/teamdrives/" + teamDriveId;
        TElJsonObject[] responseHolder = new TElJsonObject[1];
        int httpResult = this.performDelete(destinationURL, true, responseHolder);
        TElJsonObject responseObj = responseHolder[0];
        if (httpResult != 204) {
            TElJsonObject[] errorHolder = {responseObj};
            this.raiseServerError(httpResult, errorHolder);
            responseObj = errorHolder[0];
        }
        SBUtils.freeAndNil(new Object[] {responseObj});
    }

    protected final TElJsonObject teamDriveList(String query, int maxResults, String pageToken, String fields) {
        // Lists team drives. Unlike most list calls, an empty field mask is left out entirely
        // instead of becoming "*". The caller owns the returned page.
        TElJsonObject result = null;
        String url;
        if ((SBDumper.Dumper != null)
                && (SBDumper.Dumper.getLevel().fpcOrdinal() != 0)) {
            SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, this.getInternalObjectID(), "Cloud", "SBGoogleDriveDataStorage", "TElGoogleDriveDataStorage", "TeamDriveList", "Query: " + query);
            SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, this.getInternalObjectID(), "Cloud", "SBGoogleDriveDataStorage", "TElGoogleDriveDataStorage", "TeamDriveList", "MaxResults: " + SBStrUtils.intToStr(maxResults));
            SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, this.getInternalObjectID(), "Cloud", "SBGoogleDriveDataStorage", "TElGoogleDriveDataStorage", "TeamDriveList", "PageToken: " + pageToken);
            SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, this.getInternalObjectID(), "Cloud", "SBGoogleDriveDataStorage", "TElGoogleDriveDataStorage", "TeamDriveList", "Fields: " + fields);
        }

        url = "https://www.googleapis.com/drive/v3/teamdrives?";
        // Optional parameters each end with "&"; the fields parameter, when present, comes last
        // without one.
        if (!SBStrUtils.stringIsEmpty(query)) {
            url += "q" + "=" + SBEncoding.urlEncode(query) + "&";
        }
        if (!SBStrUtils.stringIsEmpty(pageToken)) {
            url += "pageToken" + "=" + SBEncoding.urlEncode(pageToken) + "&";
        }
        if (maxResults != 0) {
            url += "pageSize" + "=" + SBStrUtils.intToStr(maxResults) + "&";
        }
        if (!SBStrUtils.stringIsEmpty(fields)) {
            url += "fields" + "=" + SBEncoding.urlEncode(fields);
        }
        TElJsonObject[] resultHolder = new TElJsonObject[1];
        int errCode = this.performGet(url, false, resultHolder);
        result = resultHolder[0];
        if (errCode != 200) {
            this.raiseServerError(errCode, resultHolder);
            result = resultHolder[0];
        }
        if (((SBDumper.Dumper != null)
                && (SBDumper.Dumper.getLevel().fpcOrdinal() != 0)) && (result != null)) {
            SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, this.getInternalObjectID(), "Cloud", "SBGoogleDriveDataStorage", "TElGoogleDriveDataStorage", "TeamDriveList", "Result: " + result.getText());
        }
        return result;
    }

    protected final void reportProgress(TSBDataStorageProgressFunc progressFunc, TSBDataStorageOperation operation, long processedBytes, long totalBytes) {
        // Invokes the progress callback if one is set and throws an "interrupted by user" error
        // when the callback sets the interrupt flag, which aborts the transfer in progress.
        TSBBoolean interrupt = new TSBBoolean();
        TSBDataStorageProgressFunc progressFunc2 = new TSBDataStorageProgressFunc();
        progressFunc.fpcDeepCopy(progressFunc2);
        if (progressFunc2.method.code != null) {
            TSBBoolean.assign(false).fpcDeepCopy(interrupt);
            progressFunc2.invoke(operation, processedBytes, totalBytes, null, interrupt);
            if (TSBBoolean.assign(interrupt)) {
                throw new EElGoogleDriveDataStorageError(129042, "Operation interrupted by user");
            }
        }
    }

    public final void search(String query, TElDataStorageObjectList array) {
        // Passes the query text to dsList unchanged. maxResults 0 makes dsList follow every page.
        TElGoogleDriveListParams option = new TElGoogleDriveListParams(query, SBStrUtils.EmptyString, SBStrUtils.EmptyString, 0);
        try {
            this.dsList(option, array);
        } finally {
            SBUtils.freeAndNil(new Object[] {option});
        }
    }

    public final boolean objectExists(TElGoogleDriveFolder parent, String name) {
        // Lists the folder's non-trashed children and stops at the first entry whose name matches,
        // using stringEquals with true as its third argument.
        boolean result = false;
        TElDataStorageObjectList items = new TElDataStorageObjectList();
        try {
            this.list(parent, items);
            int item = -1;
            int lastIndex = items.getCount() - 1;
            if (lastIndex >= 0) {
                do {
                    item++;
                    if (SBStrUtils.stringEquals(items.getObject(item).getName(), name, true)) {
                        result = true;
                        break;
                    }
                } while (!(lastIndex <= item));
            }
        } finally {
            SBUtils.freeAndNil(new Object[] {items});
        }
        return result;
    }

    public final boolean objectExists(TElGoogleDriveFolder parent, String name, boolean searchInTrash, String searchFilter) {
        // Same check as the two-argument form, but searchInTrash and searchFilter are passed to
        // list as its sharedFirst and enableParams arguments.
        boolean result = false;
        TElDataStorageObjectList items = new TElDataStorageObjectList();
        try {
            this.list(parent, searchInTrash, searchFilter, items);
            int item = -1;
            int lastIndex = items.getCount() - 1;
            if (lastIndex >= 0) {
                do {
                    item++;
                    if (SBStrUtils.stringEquals(items.getObject(item).getName(), name, true)) {
                        result = true;
                        break;
                    }
                } while (!(lastIndex <= item));
            }
        } finally {
            SBUtils.freeAndNil(new Object[] {items});
        }
        return result;
    }

    public final boolean objectExists(TElGoogleDriveTeamDrive parent, String name) {
        // Team drive form: lists the drive's top-level items and checks them for the name.
        boolean result = false;
        TElDataStorageObjectList items = new TElDataStorageObjectList();
        try {
            this.list(parent, items);
            int item = -1;
            int lastIndex = items.getCount() - 1;
            if (lastIndex >= 0) {
                do {
                    item++;
                    if (SBStrUtils.stringEquals(items.getObject(item).getName(), name, true)) {
                        result = true;
                        break;
                    }
                } while (!(lastIndex <= item));
            }
        } finally {
            SBUtils.freeAndNil(new Object[] {items});
        }
        return result;
    }

    public final void refreshDrives() {
        // The collection is always cleared, but it is refilled from the server only when team
        // drives are enabled.
        this.FTeamDrives.clear();
        if (this.FUseTeamDrives) {
            this.FTeamDrives.refresh();
        }
    }

    public final void createTeamDrive(String name) {
        // Adds a team drive only when team drives are enabled; otherwise the call does nothing.
        if (this.FUseTeamDrives) {
            this.FTeamDrives.add(name);
        }
    }

    public final void setChunkedUploadChunkSize(long value) {
        // Values must be multiples of 262,144, since a value with any of the low 18 bits set is
        // rejected. Example: 4,194,304 passes and 300,000 fails. Setting the current value again
        // skips the check.
        if ((value != this.FChunkedUploadChunkSize) && ((value & 262143) != 0L)) {
            throw new EElGoogleDriveDataStorageError(129030, "Upload chunk size must be at least and a multiple of 262144 bytes" + " " + "(256KB)");
        }

        this.FChunkedUploadChunkSize = value;
    }

    public final void setChunkedUploadThreshold(long threshold) {
        // Example: with a 4 MiB chunk size, 2 MiB is rejected and 8 MiB is accepted. Setting the
        // current value again skips the check.
        if ((threshold != this.FChunkedUploadThreshold) && ((threshold < 262144) || (threshold < this.FChunkedUploadChunkSize))) {
            throw new EElGoogleDriveDataStorageError(129030, "Chunked upload threshold must be at least 262144 bytes (256KB) and cannot be less then the chunk size");
        }

        this.FChunkedUploadThreshold = threshold;
    }

    public final void setHttpClient(TElHTTPSClient value) {
        // The old client is unhooked from the internal buffer only if it still writes into it, and
        // the buffer is then freed. checkTransport creates a new one for the new client.
        if (this.FHttpClient != null) {
            if (this.FHttpClient.getOutputStream() == this.FHttpOutput) {
                this.FHttpClient.setOutputStream(null);
            }
            Object[] outputHolder = {this.FHttpOutput};
            SBUtils.freeAndNil(outputHolder);
            this.FHttpOutput = (TElMemoryStream) outputHolder[0];
        }
        this.FHttpClient = value;
    }

    public final TElGoogleDriveTeamDrive getTeamDrive(int itemIndex) {
        // Reads from the cached collection; refreshDrives must run first to load it from the
        // server.
        return this.FTeamDrives.getItem(itemIndex);
    }

    public final int getTeamDriveCount() {
        return this.FTeamDrives.getCount();
    }

    public final String startAuthorization() {
        // Returns the URL where the user authorizes access, or "" when no user step is needed:
        // either an access token already exists or the stored refresh token produced a new one.
        // After visiting a non-empty URL, the user's code goes to completeAuthorization.
        String result = SBStrUtils.EmptyString;
        TElOAuth2Request request = null;

        // Any earlier, unfinished authorization is dropped before a new one starts.
        Object[] oauthHolder = {this.FOAuth};
        SBUtils.freeAndNil(oauthHolder);
        this.FOAuth = (TElOAuth2Client) oauthHolder[0];
        if (SBStrUtils.stringIsEmpty(this.FAccessToken)) {
            // closeSession frees the buffer, so checkTransport must come after it to create and
            // install a new one.
            this.closeSession();
            this.checkTransport();
            // OAuth is switched off and the password cleared, so the token requests themselves are
            // sent without a stale bearer token.
            this.FHttpClient.setUseOAuth2(false);
            this.FHttpClient.getRequestParameters().setPassword(SBStrUtils.EmptyString);
            this.FHttpClient.setMaxRedirections(3);
            this.FHttpClient.setKeepAlivePolicy(TSBHTTPKeepAlivePolicy.kapPreferKeepAlive);

            this.FHttpClient.setHTTPVersion(TSBHTTPVersion.hvHTTP11);
            this.FOAuth = this.createOAuthClient();
            // A stored refresh token is tried first, so a returning user needs no browser step.
            if (!SBStrUtils.stringIsEmpty(this.FRefreshToken)) {
                this.FOAuth.setRefreshToken(this.FRefreshToken);
                TElOAuth2Request req = this.FOAuth.refresh();

                try {
                    byte[] response = new byte[0];
                    this.FHttpClient.getRequestParameters().getCustomHeaders().assign(req.getHeader());
                    SBStreams.streamClear(this.FHttpOutput);
                    try {
                        this.FHttpClient.post(req.getURL(), req.getBody());
                    } finally {
                        this.FHttpClient.getRequestParameters().getCustomHeaders().clear();
                    }
                    response = (byte[]) system.fpc_setlength_dynarr_generic(response, new byte[(int)(SBStreams.streamSize(this.FHttpOutput))], false, true);
                    if ((response != null ? response.length : 0) > 0) {
                        SBStreams.streamRewind(this.FHttpOutput);
                        byte[][] responseHolder = {response};
                        SBStreams.streamRead(this.FHttpOutput, responseHolder, 0, (response != null ? response.length : 0));
                        response = responseHolder[0];
                        SBStreams.streamClear(this.FHttpOutput);
                    }
                    Object[] requestHolder = {req};
                    SBUtils.freeAndNil(requestHolder);
                    req = (TElOAuth2Request) requestHolder[0];
                    // A null request from process means the refresh produced tokens. A non-null
                    // request means it failed, and the interactive flow below starts instead.
                    req = this.FOAuth.process(this.FHttpClient.getResponseHeaders(), response);
                    if (req == null) {
                        this.FAccessToken = this.FOAuth.getAccessToken();
                        this.FAccessTokenExpiresAt = this.FOAuth.getExpiresAt();
                        // The server may omit a new refresh token, in which case the stored one is
                        // kept.
                        if (!SBStrUtils.stringIsEmpty(this.FOAuth.getRefreshToken())) {
                            this.FRefreshToken = this.FOAuth.getRefreshToken();
                        }
                        this.FHttpClient.setUseOAuth2(true);
                        this.FHttpClient.getRequestParameters().setPassword(this.FAccessToken);
                        this.FHttpClient.getRequestParameters().getCustomHeaders().clear();
                        Object[] clientHolder = {this.FOAuth};
                        SBUtils.freeAndNil(clientHolder);
                        this.FOAuth = (TElOAuth2Client) clientHolder[0];
                        return result;
                    }
                } finally {
                    SBUtils.freeAndNil(new Object[] {req});
                }
            }
            // access_type=offline asks the server for a refresh token, which later sessions use
            // for silent renewal.
            this.FOAuth.setCustomParam("access_type", "offline");
            request = this.FOAuth.start();
            try {
                result = request.getURL();
                // Custom parameters are cleared once the URL exists, so they do not leak into the
                // code exchange.
                this.FOAuth.clearCustomParams();
            } finally {
                SBUtils.freeAndNil(new Object[] {request});
            }
        }
        return result;
    }

    static public void fpc_init_typed_consts_helper() {
    }

    public String getAccessToken() {
        return this.FAccessToken;
    }

    public Date getAccessTokenExpiration() {
        // Empty date until tokens exist, and reset by closeSession.
        return this.FAccessTokenExpiresAt;
    }

    public long getChunkedUploadChunkSize() {
        return this.FChunkedUploadChunkSize;
    }

    public long getChunkedUploadThreshold() {
        return this.FChunkedUploadThreshold;
    }

    public String getClientID() {
        return this.FClientID;
    }

    public String getClientSecret() {
        return this.FClientSecret;
    }

    public TElHTTPSClient getHTTPClient() {
        return this.FHttpClient;
    }

    public boolean getReadOnly() {
        return this.FReadOnly;
    }

    public String getRedirectURL() {
        return this.FRedirectURL;
    }

    public String getRefreshToken() {
        return this.FRefreshToken;
    }

    public TSBGoogleDriveRoot getRoot() {
        return this.FRoot;
    }

    public boolean getUpdateViewedDateOnWrite() {
        return this.FUpdateViewedDateOnWrite;
    }

    public boolean getUsePatchMethod() {
        return this.FUsePatchMethod;
    }

    public boolean getUseTeamDrives() {
        return this.FUseTeamDrives;
    }

    public void setClientID(String value) {
        this.FClientID = value;
    }

    public void setClientSecret(String value) {
        this.FClientSecret = value;
    }

    public void setReadOnly(boolean value) {
        // Takes effect at the next createOAuthClient, so the scope of an existing session does not
        // change.
        this.FReadOnly = value;
    }

    public void setRedirectURL(String value) {
        this.FRedirectURL = value;
    }

    public void setRefreshToken(String value) {
        this.FRefreshToken = value;
    }

    public void setRoot(TSBGoogleDriveRoot value) {
        // Like the read-only flag, the root affects only the scope requested at the next
        // authorization.
        this.FRoot = value;
    }

    public void setUpdateViewedDateOnWrite(boolean value) {
        this.FUpdateViewedDateOnWrite = value;
    }

    public void setUsePatchMethod(boolean value) {
        this.FUsePatchMethod = value;
    }

    public void setUseTeamDrives(boolean value) {
        // Affects URLs built after the change and whether refreshDrives and createTeamDrive act.
        this.FUseTeamDrives = value;
    }

    private static <T extends Throwable> RuntimeException rethrow(Throwable t) throws T {
        // Generic rethrow: the unchecked cast lets a checked Throwable leave without being
        // declared.
        throw (T)t;
    }
  
}
