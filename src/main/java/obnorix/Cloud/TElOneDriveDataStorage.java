/*
 * Maps the base data-storage hooks for reading, writing, listing, copying and deleting onto
 * Microsoft Graph v1.0 OneDrive REST calls, all made through one shared TElHTTPSClient. Sign-in is
 * OAuth2. startAuthorization either renews a stored refresh token or returns a URL for the user to
 * open, and completeAuthorization then exchanges the returned code. Both paths end in
 * refreshDrives, which builds the drive list and picks a default drive. The perform* helpers call
 * checkTransport and checkAccessToken before each request and read the reply as JSON from an owned
 * memory buffer. Uploads use one PUT below a size threshold, or ranged chunks over a resumable
 * upload session, and downloads use Range headers. Progress on both goes through proxy streams
 * whose callbacks share the FProxy* fields.
 */
package obnorix.Cloud;

import java.util.Date;

import org.freepascal.rtl.FpcBaseProcVarType;
import org.freepascal.rtl.TObject;
import obnorix.Base.SBDateUtils;
import obnorix.Base.SBDumper;
import obnorix.Base.SBStrUtils;
import obnorix.Base.SBUtils;
import obnorix.Base.TElJsonObject;
import obnorix.Base.TElMemoryStream;
import obnorix.Base.TElOAuth2Client;
import obnorix.Base.TElStream;
import obnorix.Base.TElStringList;
import obnorix.Base.TSBDumperDetailLevel;
import obnorix.Base.TSBOAuth2GrantType;
import obnorix.HTTPClient.TElHTTPSClient;
import org.freepascal.rtl.system;
import obnorix.Base.SBStreams;
import obnorix.Base.TElDumper;
import obnorix.Base.SBEncoding;
import obnorix.Base.TElOAuth2Request;
import obnorix.Base.TSBBaseObject;
import obnorix.Base.SBBaseClasses;
import obnorix.Base.TElJsonArray;
import obnorix.Base.TElJsonEntity;
import obnorix.Base.SBJSON;
import obnorix.Base.EElOAuth2ServerError;
import obnorix.Base.TSBBoolean;
import obnorix.Base.TSBHTTPVersion;
import obnorix.HTTPClient.TSBHTTPKeepAlivePolicy;

/**
 * One instance holds one sign-in session, its drive list and the state of the current transfer.
 * Every request goes through FHttpClient and its FHttpOutput buffer. Progress counters are single
 * fields, not per-call values, so they describe whichever transfer is running now.
 */
public class TElOneDriveDataStorage extends TElCustomDataStorage
{
	/**
	 * Default drive, used when no drive ID is given.
	 */
  protected TElOneDriveDrive FDefaultDrive;
  /**
   * Bytes already passed through the current proxy stream. Both proxy handlers add to it.
   * chunkedUpload seeds it with the offset it starts from, so a resumed upload reports the bytes
   * the server already holds.
   */
  protected long FProxyProcessed;
  /**
   * Total size passed to the progress callback. The value -1 tells handleProxyAfterWrite to take
   * the total from the response Content-Length on its first call.
   */
  protected long FProxyTotal;
  /**
   * Progress callback of the current transfer. createProxyStream and fullUpload copy it in, and
   * the proxy handlers pass it to reportProgress.
   */
  protected TSBDataStorageProgressFunc FProxyProgressFunc = new TSBDataStorageProgressFunc();
  /**
   * Bearer token of the open session. An empty value means no session, and startAuthorization does
   * its work only while this field is empty.
   */
  protected String FAccessToken = SBStrUtils.EmptyString;
  /**
   * Expiry of FAccessToken. The empty date value switches off the expiry check in
   * checkAccessToken.
   */
  protected Date FAccessTokenExpiresAt = SBDateUtils.emptyDateTime();
  /**
   * Default chunk size of 3,276,800 bytes, which is ten frames of 327,680.
   * setChunkedUploadChunkSize keeps any new value a whole number of such frames.
   */
  protected long FChunkedUploadChunkSize = 3276800;
  /**
   * Streams larger than this, 4,194,304 bytes by default, are uploaded in chunks. The setter never
   * stores anything above this default.
   */
  protected long FChunkedUploadThreshold = 4194304;
  protected String FClientId = SBStrUtils.EmptyString;
  protected String FClientSecret = SBStrUtils.EmptyString;
  /**
   * Loaded drives, keyed by drive id, with each entry's object a TElOneDriveDrive. refreshDrives
   * replaces the whole list, and clearDrives frees the entries.
   */
  protected TElStringList FDrives = new TElStringList();
  /**
   * Transport supplied through setHttpClient. This class never frees it, and checkTransport throws
   * while it is null.
   */
  protected TElHTTPSClient FHttpClient;
  /**
   * Response buffer owned by this class and handed to FHttpClient as its output stream.
   * parseServerResponse and the token exchanges read replies from it.
   */
  protected TElMemoryStream FHttpOutput;
  /**
   * OAuth helper that exists only from startAuthorization until a token exchange finishes.
   * completeAuthorization refuses to run while it is null.
   */
  protected TElOAuth2Client FOAuth;
  /**
   * Chooses the read-only or read-write file scope in createOAuthClient.
   */
  protected boolean FReadOnly;
  /**
   * When empty, createOAuthClient uses the out-of-band redirect URN.
   */
  protected String FRedirectUrl;
  /**
   * Survives closeSession, so startAuthorization and checkAccessToken can get a new access token
   * without the interactive step.
   */
  protected String FRefreshToken;
  /**
   * The three usages are read by refreshDrives in the order user, company, groups. An ordinal of 0
   * turns a source off.
   */
  protected TSBOneDriveDrivesUsage FUseCompanyDrives;
  protected TSBOneDriveDrivesUsage FUseGroupsDrives;
  protected TSBOneDriveDrivesUsage FUseUserDrives;

  /**
   * The defaults load only the signed-in user's drives, overwrite existing objects and use
   * embedded metadata. Nothing can be sent until setHttpClient supplies a transport.
   */
  public TElOneDriveDataStorage()
  {
    super();
    FEmbeddedMetadataMode = true;
    FHttpClient = null;
    FHttpOutput = null;
    FOAuth = null;
    FOverwrite = true;
    FReadOnly = false;
    FRedirectUrl = SBStrUtils.EmptyString;
    FRefreshToken = SBStrUtils.EmptyString;
    FUseCompanyDrives = TSBOneDriveDrivesUsage.oduNone;
    FUseGroupsDrives = TSBOneDriveDrivesUsage.oduNone;
    FUseUserDrives = TSBOneDriveDrivesUsage.oduDefault;
  }
  
  /**
   * Picks the wrapper class from the facets of a Graph item JSON. A "folder" or "root" facet gives
   * a folder and a "file" facet gives a file. Anything else, or null JSON, gives null, which
   * callers treat as an item to skip. The object is only constructed here, so callers must load
   * the JSON into it and free it if that load fails.
   */
  protected final TElOneDriveDataStorageObject createDataObject(String driveId, TElJsonObject jsonObject)
  {
    TElOneDriveDataStorageObject dsObject;
    if (SBDumper.Dumper != null && SBDumper.Dumper.getLevel().fpcOrdinal() != 0)
    {
      SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "Cloud", "SBOneDriveDataStorage", "TElOneDriveDataStorage", "CreateDataObject", "" + "DriveId: " + driveId);
      if (jsonObject != null)
      {
        SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "Cloud", "SBOneDriveDataStorage", "TElOneDriveDataStorage", "CreateDataObject", "" + "Data: " + jsonObject.getText());
      }
    }

    dsObject = null;
    if (jsonObject != null)
    {

      // Root items count as folders, so a drive root is acquired and listed like any other folder.
      if ((jsonObject.getObjectIfExists("folder") != null) || (jsonObject.getObjectIfExists("root") != null))
      {
        dsObject = new TElOneDriveFolder(this, driveId);
      }
      else if (jsonObject.getObjectIfExists("file") != null)
      {
        dsObject = new TElOneDriveFile(this, driveId);
      }
    }

    if (SBDumper.Dumper != null && SBDumper.Dumper.getLevel().fpcOrdinal() != 0 && dsObject != null)
    {
      SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "Cloud", "SBOneDriveDataStorage", "TElOneDriveDataStorage", "CreateDataObject", "" + "Result DriveID: " + dsObject.getDriveID());
      SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "Cloud", "SBOneDriveDataStorage", "TElOneDriveDataStorage", "CreateDataObject", "" + "Result ID: " + dsObject.getID());
      SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "Cloud", "SBOneDriveDataStorage", "TElOneDriveDataStorage", "CreateDataObject", "" + "Result Description: " + dsObject.getDescription());
    }

    return dsObject;
  }
  
  /**
   * Builds a new OAuth2 client for the authorization-code flow against the common v2.0 authorize
   * and token endpoints. The caller owns the client and keeps it in FOAuth.
   */
  protected final TElOAuth2Client createOAuthClient()
  {
    TElOAuth2Client result = new TElOAuth2Client();
    result.setAuthURL("https://login.microsoftonline.com/common/oauth2/v2.0/authorize");
    result.setClientID(FClientId);
    result.setClientSecret(FClientSecret);
    result.setGrantType(TSBOAuth2GrantType.oauthAuthorizationCode);
    // A configured redirect URL is used as given. Otherwise the out-of-band URN is used, and the
    // code must be passed to completeAuthorization as a string.
    if (!SBStrUtils.stringIsEmpty(FRedirectUrl))
    {
      result.setRedirectURL(FRedirectUrl);
    }
    else
    {
      result.setRedirectURL("urn:ietf:wg:oauth:2.0:oob");
    }

    // The check reads the final redirect URL without regard to case. The client secret is
    // therefore dropped for the out-of-band URN even when FRedirectUrl was set to that URN
    // explicitly.
    if (SBStrUtils.stringEquals(result.getRedirectURL(), "urn:ietf:wg:oauth:2.0:oob", true))
    {
      result.setClientSecret(SBStrUtils.EmptyString);
    }

    // Group drives add directory.read.all, because refreshDrives reads /me/memberOf.
    // offline_access appears in all four scope strings, so the token reply can include a refresh
    // token.
    if (FUseGroupsDrives.fpcOrdinal() != 0)
    {
      if (!FReadOnly)
      {
        result.setScope("files.readwrite.all offline_access directory.read.all");
      }
      else
      {
        result.setScope("files.read.all offline_access directory.read.all");
      }

    }
    else if (!FReadOnly)
    {
      result.setScope("files.readwrite.all offline_access");
    }
    else
    {
      result.setScope("files.read.all offline_access");
    }

    result.setTokenURL("https://login.microsoftonline.com/common/oauth2/v2.0/token");
    result.setUseURLParams(false);
    return result;
  }
  
  /**
   * Creates an empty file called name inside parent, or at the root of /me/drive when parent is
   * null. dsWriteObject receives an empty stream and create parameters whose object-expected flag
   * is set. The create branch of dsRawWriteObject then PUTs the content and stores the new
   * TElOneDriveFile in the parameters, and this method reads it back from there.
   */
  protected final TElOneDriveFile createObject(TElOneDriveFolder parent, String name, TElCustomDataStorageSecurityHandler handler) throws ClassNotFoundException
  {
    TElMemoryStream strm;
    TElOneDriveCreateParams createParams;
    TElOneDriveFile result;
    if (SBDumper.Dumper != null && SBDumper.Dumper.getLevel().fpcOrdinal() != 0)
    {
      if (parent != null)
      {
        SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "Cloud", "SBOneDriveDataStorage", "TElOneDriveDataStorage", "CreateObject", "" + "Parent DriveID: " + parent.getDriveID());
        SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "Cloud", "SBOneDriveDataStorage", "TElOneDriveDataStorage", "CreateObject", "" + "Parent ID: " + parent.getID());
        SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "Cloud", "SBOneDriveDataStorage", "TElOneDriveDataStorage", "CreateObject", "" + "Parent Description: " + parent.getDescription());
        SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "Cloud", "SBOneDriveDataStorage", "TElOneDriveDataStorage", "CreateObject", "" + "Parent ChildCount: " + SBStrUtils.intToStr(parent.getChildCount()));
        SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "Cloud", "SBOneDriveDataStorage", "TElOneDriveDataStorage", "CreateObject", "" + "Parent Root: " + SBUtils.sbBoolToStr(parent.getRoot()));
        SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "Cloud", "SBOneDriveDataStorage", "TElOneDriveDataStorage", "CreateObject", "" + "Parent Special: " + SBUtils.sbBoolToStr(parent.getSpecial()));
      }

      SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "Cloud", "SBOneDriveDataStorage", "TElOneDriveDataStorage", "CreateObject", "" + "Name: " + name);
      if (handler != null)
      {
        SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "Cloud", "SBOneDriveDataStorage", "TElOneDriveDataStorage", "CreateObject", "Handler OID:");
        byte[] oid = handler.getOID();
        byte[] oidForLength = handler.getOID();
        SBDumper.Dumper.writeBinary(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "Cloud", "SBOneDriveDataStorage", "TElOneDriveDataStorage", "CreateObject", oid, 0, oidForLength != null ? oidForLength.length : 0);
      }

    }

    // An empty name is rejected before any request is sent.
    if (SBStrUtils.stringIsEmpty(name))
    {
      throw new EElOneDriveDataStorageError(129030, "Bad parameters");
    }

    if (parent != null)
    {
      createParams = new TElOneDriveCreateParams(parent.getDriveID(), parent.getID(), name, true);
    }

    else
    {
      // Empty drive and object ids make driveItemComposeUrl address the root of the signed-in
      // user's default drive.
      createParams = new TElOneDriveCreateParams(SBStrUtils.EmptyString, SBStrUtils.EmptyString, name, true);
    }

    strm = new TElMemoryStream();
    try
    {
      dsWriteObject(strm, 0, null, createParams, handler);
      result = createParams.getCreatedObject();
    }
    finally
    {
      // The stream and the parameters are freed on every path. If the write throws, the exception
      // propagates and result is never read.
      Object[] tempOb = {strm};
      SBUtils.freeAndNil(tempOb);
      strm = (TElMemoryStream)tempOb[0];
      Object[] tempOb1 = {createParams};
      SBUtils.freeAndNil(tempOb1);
      createParams = (TElOneDriveCreateParams)tempOb1[0];
    }
    if (SBDumper.Dumper != null && SBDumper.Dumper.getLevel().fpcOrdinal() != 0  && result != null)
    {
      SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "Cloud", "SBOneDriveDataStorage", "TElOneDriveDataStorage", "CreateObject", "" + "Result DriveID: " + result.getDriveID());
      SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "Cloud", "SBOneDriveDataStorage", "TElOneDriveDataStorage", "CreateObject", "" + "Result ID: " + result.getID());
      SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "Cloud", "SBOneDriveDataStorage", "TElOneDriveDataStorage", "CreateObject", "" + "Result Description: " + result.getDescription());
    }

    return result;
  }
  
  /**
   * Wraps origStream in a TElProxyStream limited to offset..offset+length and hooks the handler
   * that fits the direction. For an upload (Write true), the HTTP client reads from the proxy, so
   * the after-read hook reports dsoWrite progress. For a download, the client writes into the
   * proxy, so the after-write hook reports dsoRead progress. The callback copy goes into
   * FProxyProgressFunc, which both hooks read.
   */
  protected final TElProxyStream createProxyStream(TElStream origStream, long offset, long length, boolean Write, TSBDataStorageProgressFunc ProgressFunc)
  {
    TSBProxyStreamReadWriteEvent evHandler;
    TElProxyStream result;
    FpcBaseProcVarType progressCopy = new TSBDataStorageProgressFunc();
    ProgressFunc.fpcDeepCopy(progressCopy);
    result = new TElProxyStream(origStream, offset, length, true);
    if (!Write)
    {
      evHandler = new TSBProxyStreamReadWriteEvent(this, "handleProxyAfterWrite", new Class[]{TObject.class, long.class});
      result.setOnAfterWrite(evHandler);
    }
    else
    {
      evHandler = new TSBProxyStreamReadWriteEvent(this, "handleProxyAfterRead", new Class[]{TObject.class, long.class});
      result.setOnAfterRead(evHandler);
    }

    progressCopy.fpcDeepCopy(FProxyProgressFunc);
    return result;
  }

  @Override
  public void Destroy()
  {
    closeSession();
    if (FHttpClient != null)
    {
      FHttpClient.setOutputStream(null);
    }
    Object[] tempOb = {FHttpOutput};
    SBUtils.freeAndNil(tempOb);
    FHttpOutput = (TElMemoryStream)tempOb[0];
    Object[] tempOb1 = {FOAuth};
    SBUtils.freeAndNil(tempOb1);
    FOAuth = (TElOAuth2Client)tempOb1[0];
    Object[] tempOb2 = {FDrives};
    SBUtils.freeAndNil(tempOb2);
    FDrives = (TElStringList)tempOb2[0];
    String[] tempOb3 = {FAccessToken};
    SBUtils.releaseString(tempOb3);
    FAccessToken = tempOb3[0];
    String[] tempOb4 = {FClientId};
    SBUtils.releaseString(tempOb4);
    FClientId = tempOb4[0];
    String[] tempOb5 = {FClientSecret};
    SBUtils.releaseString(tempOb5);
    FClientSecret = tempOb5[0];
    super.Destroy();
  }
  
  /**
   * Resolves path on the default drive, or on /me/drive when no drive is loaded.
   * driveItemComposeUrl reads a value that starts with "/" as a path from the drive root and any
   * other value as an item id.
   */
  public final TElOneDriveDataStorageObject acquireObject(String path)
  {
    TElOneDriveDataStorageObject ret = null;
    String defDriveID = SBStrUtils.EmptyString;
    TElOneDriveOperationParams params;
    if (FDefaultDrive != null)
    {
      defDriveID = FDefaultDrive.getID();
    }
    params = new TElOneDriveOperationParams(defDriveID, path);
    try
    {
      ret = (TElOneDriveDataStorageObject)dsAcquireObject(params);
    }
    finally
    {
      Object[] tempOb = {params};
      SBUtils.freeAndNil(tempOb);
      params = (TElOneDriveOperationParams)tempOb[0];
    }
    return ret;
  }
  
  /**
   * An empty driveID still ends up on the default drive, because dsAcquireObject substitutes it
   * when it builds the URL.
   */
  public final TElOneDriveDataStorageObject acquireObject(String driveID, String objectID)
  {
    TElOneDriveDataStorageObject ret = null;
    TElOneDriveOperationParams params = new TElOneDriveOperationParams(driveID, objectID);
    try
    {
      ret = (TElOneDriveDataStorageObject)dsAcquireObject(params);
    }
    finally
    {
      Object[] tempOb = {params};
      SBUtils.freeAndNil(tempOb);
      params = (TElOneDriveOperationParams)tempOb[0];
    }
    return ret;
  }

  static
  {
    // The helper has an empty body, so this initializer has no other effect.
    fpc_init_typed_consts_helper();
  }

    /**
     * Fetches the child called name under parent with a single GET and wraps the reply through
     * createDataObject. A null result means the item was neither a file nor a folder. parent is
     * dereferenced without a check, so it must not be null.
     */
    protected final TElOneDriveDataStorageObject acquireObject(TElOneDriveFolder parent, String name) {
        if ((SBDumper.Dumper != null && SBDumper.Dumper.getLevel().fpcOrdinal() != 0)) {
            if ((parent != null)) {
                TElDumper parentDriveDumper = SBDumper.Dumper;
                TSBDumperDetailLevel parentDriveLevel = TSBDumperDetailLevel.ddlDebug;
                String parentDriveObjectId = getInternalObjectID();
                String[] parentDriveText = new String[1];
                system.fpc_initialize_array_unicodestring(parentDriveText, 0);
                parentDriveText[0] = "";
                system.fpc_unicodestr_concat(parentDriveText, "Parent DriveID: ", parent.getDriveID());
                parentDriveDumper.writeString(parentDriveLevel, parentDriveObjectId, "Cloud", "SBOneDriveDataStorage", "TElOneDriveDataStorage", "AcquireObject", parentDriveText[0]);
                TElDumper parentIdDumper = SBDumper.Dumper;
                TSBDumperDetailLevel parentIdLevel = TSBDumperDetailLevel.ddlDebug;
                String parentIdObjectId = getInternalObjectID();
                String[] parentIdText = new String[1];
                system.fpc_initialize_array_unicodestring(parentIdText, 0);
                parentIdText[0] = "";
                system.fpc_unicodestr_concat(parentIdText, "Parent ID: ", parent.getID());
                parentIdDumper.writeString(parentIdLevel, parentIdObjectId, "Cloud", "SBOneDriveDataStorage", "TElOneDriveDataStorage", "AcquireObject", parentIdText[0]);
            }
            TElDumper nameDumper = SBDumper.Dumper;
            TSBDumperDetailLevel nameLevel = TSBDumperDetailLevel.ddlDebug;
            String nameObjectId = getInternalObjectID();
            String[] nameText = new String[1];
            system.fpc_initialize_array_unicodestring(nameText, 0);
            nameText[0] = "";
            system.fpc_unicodestr_concat(nameText, "Name: ", name);
            nameDumper.writeString(nameLevel, nameObjectId, "Cloud", "SBOneDriveDataStorage", "TElOneDriveDataStorage", "AcquireObject", nameText[0]);
        }
        String escapedName;
        // The name becomes a colon path segment under the parent item. "a.txt" and "/a.txt" both
        // become ":/a.txt", so the two spellings address the same child.
        if ((!SBStrUtils.stringStartsWith(name, "/"))) {
            String[] escapedNameText = new String[1];
            system.fpc_initialize_array_unicodestring(escapedNameText, 0);
            escapedNameText[0] = "";
            system.fpc_unicodestr_concat(escapedNameText, ":/", name);
            escapedName = escapedNameText[0];
        } else {
            String[] escapedNameText = new String[1];
            system.fpc_initialize_array_unicodestring(escapedNameText, 0);
            escapedNameText[0] = "";
            system.fpc_unicodestr_concat(escapedNameText, ":", name);
            escapedName = escapedNameText[0];
        }
        // driveItemComposeUrl URL-encodes the segment when the parent has an item id. When the
        // parent is the root, "/" or empty, the segment is appended unencoded.
        String url = driveItemComposeUrl(parent.getDriveID(), parent.getID(), escapedName);
        String[] escapedNameBuffer = new String[1];
        system.fpc_initialize_array_unicodestring(escapedNameBuffer, 0);
        escapedNameBuffer[0] = escapedName;
        SBUtils.releaseString(escapedNameBuffer);
        escapedName = escapedNameBuffer[0];
        dsStartOperation(TSBDataStorageOperation.dsoReadInfo);
        TElJsonObject response = performGet(url, 200, false);
        TElOneDriveDataStorageObject result;
        try {
            dsFinishOperation(TSBDataStorageOperation.dsoReadInfo);
            String[] urlBuffer = new String[1];
            system.fpc_initialize_array_unicodestring(urlBuffer, 0);
            urlBuffer[0] = url;
            SBUtils.releaseString(urlBuffer);
            url = urlBuffer[0];
            result = createDataObject(parent.getDriveID(), response);
            if ((result != null)) {
                try {
                    // If load throws, the half-built object is freed before the error goes on. The
                    // finally below frees the response JSON on every path.
                    result.load(response, false);
                } catch (Throwable e) {
                    Object[] resultBuffer = new Object[1];
                    resultBuffer[0] = result;
                    SBUtils.freeAndNil(resultBuffer);
                    result = (TElOneDriveDataStorageObject) resultBuffer[0];
                    throw e;
                }
            }
        } finally {
            Object[] responseBuffer = new Object[1];
            responseBuffer[0] = response;
            SBUtils.freeAndNil(responseBuffer);
            response = (TElJsonObject) responseBuffer[0];
        }
        return result;
    }

    /**
     * Drops the pending upload session of file: the server copy is deleted and the local URL is
     * released. A server error from the DELETE is swallowed, so the local URL is released anyway.
     */
    protected final void cancelUpload(TElOneDriveFile file) {
        if ((SBDumper.Dumper != null && SBDumper.Dumper.getLevel().fpcOrdinal() != 0)) {
            if ((file != null)) {
                TElDumper driveDumper = SBDumper.Dumper;
                TSBDumperDetailLevel driveLevel = TSBDumperDetailLevel.ddlDebug;
                String driveObjectId = getInternalObjectID();
                String[] driveText = new String[1];
                system.fpc_initialize_array_unicodestring(driveText, 0);
                driveText[0] = "";
                system.fpc_unicodestr_concat(driveText, "Obj DriveID: ", file.getDriveID());
                driveDumper.writeString(driveLevel, driveObjectId, "Cloud", "SBOneDriveDataStorage", "TElOneDriveDataStorage", "CancelUpload", driveText[0]);
                TElDumper idDumper = SBDumper.Dumper;
                TSBDumperDetailLevel idLevel = TSBDumperDetailLevel.ddlDebug;
                String idObjectId = getInternalObjectID();
                String[] idText = new String[1];
                system.fpc_initialize_array_unicodestring(idText, 0);
                idText[0] = "";
                system.fpc_unicodestr_concat(idText, "Obj ID: ", file.getID());
                idDumper.writeString(idLevel, idObjectId, "Cloud", "SBOneDriveDataStorage", "TElOneDriveDataStorage", "CancelUpload", idText[0]);
                TElDumper urlDumper = SBDumper.Dumper;
                TSBDumperDetailLevel urlLevel = TSBDumperDetailLevel.ddlDebug;
                String urlObjectId = getInternalObjectID();
                String[] urlText = new String[1];
                system.fpc_initialize_array_unicodestring(urlText, 0);
                urlText[0] = "";
                system.fpc_unicodestr_concat(urlText, "Obj FUploadSessionUrl: ", file.FUploadSessionUrl);
                urlDumper.writeString(urlLevel, urlObjectId, "Cloud", "SBOneDriveDataStorage", "TElOneDriveDataStorage", "CancelUpload", urlText[0]);
            }
        }
        try {
            performDelete(file.FUploadSessionUrl, 204);
        } catch (EElOneDriveServerError e) {
        }
        String[] uploadSessionUrlBuffer = new String[1];
        system.fpc_initialize_array_unicodestring(uploadSessionUrlBuffer, 0);
        uploadSessionUrlBuffer[0] = file.FUploadSessionUrl;
        SBUtils.releaseString(uploadSessionUrlBuffer);
        file.FUploadSessionUrl = uploadSessionUrlBuffer[0];
    }

    protected final void checkAccessToken() {
        // The token is renewed only when an expiry is known and has passed. With no refresh token,
        // the call fails at once with code 129085.
        if (((!SBDateUtils.isEmptyDateTime(FAccessTokenExpiresAt)) && SBDateUtils.dateTimeAfter(SBDateUtils.dateTimeUtcNow(), FAccessTokenExpiresAt))) {
            if (SBStrUtils.stringIsEmpty(FRefreshToken)) {
                throw new EElOneDriveDataStorageError(129085, "No refresh token available to renew the access token as it has expired at %s", SBDateUtils.dateTimeToString(FAccessTokenExpiresAt));
            }
            // Clearing FAccessToken is what makes startAuthorization take its refresh path. That
            // path returns an empty string after a good refresh, and the authorization URL once
            // the refresh token is rejected. Any non-empty result is therefore a failure. A good
            // renewal also rebuilds the drive list, since startAuthorization closes the session
            // and then calls refreshDrives.
            String[] accessTokenBuffer = new String[1];
            system.fpc_initialize_array_unicodestring(accessTokenBuffer, 0);
            accessTokenBuffer[0] = FAccessToken;
            SBUtils.releaseString(accessTokenBuffer);
            FAccessToken = accessTokenBuffer[0];
            String error = startAuthorization();
            if ((!SBStrUtils.stringIsEmpty(error))) {
                throw new EElOneDriveDataStorageError(129085, "Failed to refresh the access token as it has expired at %s", SBDateUtils.dateTimeToString(FAccessTokenExpiresAt));
            }
            String[] errorBuffer = new String[1];
            system.fpc_initialize_array_unicodestring(errorBuffer, 0);
            errorBuffer[0] = error;
            SBUtils.releaseString(errorBuffer);
            error = errorBuffer[0];
        }
    }

    protected final void checkODataContext(TElJsonObject data, String expectedContext) {
        if ((SBDumper.Dumper != null && SBDumper.Dumper.getLevel().fpcOrdinal() != 0)) {
            if ((data != null)) {
                TElDumper dataDumper = SBDumper.Dumper;
                TSBDumperDetailLevel dataLevel = TSBDumperDetailLevel.ddlDebug;
                String dataObjectId = getInternalObjectID();
                String[] dataText = new String[1];
                system.fpc_initialize_array_unicodestring(dataText, 0);
                dataText[0] = "";
                system.fpc_unicodestr_concat(dataText, "Data: ", data.getText());
                dataDumper.writeString(dataLevel, dataObjectId, "Cloud", "SBOneDriveDataStorage", "TElOneDriveDataStorage", "CheckODataContext", dataText[0]);
            }
            TElDumper expectedDumper = SBDumper.Dumper;
            TSBDumperDetailLevel expectedLevel = TSBDumperDetailLevel.ddlDebug;
            String expectedObjectId = getInternalObjectID();
            String[] expectedText = new String[1];
            system.fpc_initialize_array_unicodestring(expectedText, 0);
            expectedText[0] = "";
            system.fpc_unicodestr_concat(expectedText, "ExpectedContext: ", expectedContext);
            expectedDumper.writeString(expectedLevel, expectedObjectId, "Cloud", "SBOneDriveDataStorage", "TElOneDriveDataStorage", "CheckODataContext", expectedText[0]);
        }
        String context = data.getStringValue("@odata.context");
        if (((!SBStrUtils.stringIsEmpty(context)) && (!SBStrUtils.stringEquals(context, expectedContext, true)))) {
            throw new EElOneDriveDataStorageError(129069, "Invalid context specified for the object: %s (expected: %s)", context, expectedContext);
        }
    }

    protected final boolean checkODataType(TElJsonObject data, String expectedTypeName) {
        if ((SBDumper.Dumper != null && SBDumper.Dumper.getLevel().fpcOrdinal() != 0)) {
            if ((data != null)) {
                TElDumper dataDumper = SBDumper.Dumper;
                TSBDumperDetailLevel dataLevel = TSBDumperDetailLevel.ddlDebug;
                String dataObjectId = getInternalObjectID();
                String[] dataText = new String[1];
                system.fpc_initialize_array_unicodestring(dataText, 0);
                dataText[0] = "";
                system.fpc_unicodestr_concat(dataText, "Data: ", data.getText());
                dataDumper.writeString(dataLevel, dataObjectId, "Cloud", "SBOneDriveDataStorage", "TElOneDriveDataStorage", "CheckODataType", dataText[0]);
            }
            TElDumper expectedDumper = SBDumper.Dumper;
            TSBDumperDetailLevel expectedLevel = TSBDumperDetailLevel.ddlDebug;
            String expectedObjectId = getInternalObjectID();
            String[] expectedText = new String[1];
            system.fpc_initialize_array_unicodestring(expectedText, 0);
            expectedText[0] = "";
            system.fpc_unicodestr_concat(expectedText, "ExpectedType: ", expectedTypeName);
            expectedDumper.writeString(expectedLevel, expectedObjectId, "Cloud", "SBOneDriveDataStorage", "TElOneDriveDataStorage", "CheckODataType", expectedText[0]);
        }
        boolean result = SBStrUtils.stringEquals(data.getStringValue("@odata.type"), expectedTypeName, true);
        if ((SBDumper.Dumper != null && SBDumper.Dumper.getLevel().fpcOrdinal() != 0)) {
            TElDumper resultDumper = SBDumper.Dumper;
            TSBDumperDetailLevel resultLevel = TSBDumperDetailLevel.ddlDebug;
            String resultObjectId = getInternalObjectID();
            String[] resultText = new String[1];
            system.fpc_initialize_array_unicodestring(resultText, 0);
            resultText[0] = "";
            system.fpc_unicodestr_concat(resultText, "Result: ", SBUtils.sbBoolToStr(result));
            resultDumper.writeString(resultLevel, resultObjectId, "Cloud", "SBOneDriveDataStorage", "TElOneDriveDataStorage", "CheckODataType", resultText[0]);
        }
        return result;
    }

    /**
     * Gets FHttpClient ready for a request whose reply parseServerResponse will read. If the
     * client already writes into FHttpOutput, the buffer is emptied so an old reply cannot mix
     * with the new one. If the client has no output stream, the buffer is created when needed and
     * attached. A stream attached by a caller, such as a download target, is left in place.
     */
    protected final void checkTransport() {
        if (FHttpClient == null) {
            throw new EElOneDriveDataStorageError(129039, "The property TElOneDriveDataStorage.HTTPClient does not point to a transport component");
        }
        if (FHttpClient.getOutputStream() != null) {
            if (FHttpClient.getOutputStream() == FHttpOutput) {
                SBStreams.streamClear(FHttpOutput);
            }
        } else {
            if (FHttpOutput == null) {
                FHttpOutput = new TElMemoryStream();
            }
            FHttpClient.setOutputStream(FHttpOutput);
        }
    }

    /**
     * Uploads bytes writeFrom..writeLen-1 of dataSource through a Graph upload session. writeLen
     * is the full object size and goes out as the total of every Content-Range. Each pass of the
     * loop PUTs at most FChunkedUploadChunkSize bytes through a proxy that reports progress. The
     * reply to the last chunk carries the finished item, which is loaded back into file.
     */
    protected final void chunkedUpload(TElOneDriveFile file, TElStream dataSource, long writeFrom, long writeLen, TSBDataStorageProgressFunc progressProc) {
        TSBDataStorageProgressFunc progressFunc = new TSBDataStorageProgressFunc();
        progressProc.fpcDeepCopy(progressFunc);
        if ((SBDumper.Dumper != null && SBDumper.Dumper.getLevel().fpcOrdinal() != 0)) {
            if ((file != null)) {
                TElDumper driveDumper = SBDumper.Dumper;
                TSBDumperDetailLevel driveLevel = TSBDumperDetailLevel.ddlDebug;
                String driveObjectId = getInternalObjectID();
                String[] driveText = new String[1];
                system.fpc_initialize_array_unicodestring(driveText, 0);
                driveText[0] = "";
                system.fpc_unicodestr_concat(driveText, "Obj DriveID: ", file.getDriveID());
                driveDumper.writeString(driveLevel, driveObjectId, "Cloud", "SBOneDriveDataStorage", "TElOneDriveDataStorage", "ChunkedUpload", driveText[0]);
                TElDumper idDumper = SBDumper.Dumper;
                TSBDumperDetailLevel idLevel = TSBDumperDetailLevel.ddlDebug;
                String idObjectId = getInternalObjectID();
                String[] idText = new String[1];
                system.fpc_initialize_array_unicodestring(idText, 0);
                idText[0] = "";
                system.fpc_unicodestr_concat(idText, "Obj ID: ", file.getID());
                idDumper.writeString(idLevel, idObjectId, "Cloud", "SBOneDriveDataStorage", "TElOneDriveDataStorage", "ChunkedUpload", idText[0]);
                TElDumper urlDumper = SBDumper.Dumper;
                TSBDumperDetailLevel urlLevel = TSBDumperDetailLevel.ddlDebug;
                String urlObjectId = getInternalObjectID();
                String[] urlText = new String[1];
                system.fpc_initialize_array_unicodestring(urlText, 0);
                urlText[0] = "";
                system.fpc_unicodestr_concat(urlText, "Obj FUploadSessionUrl: ", file.FUploadSessionUrl);
                urlDumper.writeString(urlLevel, urlObjectId, "Cloud", "SBOneDriveDataStorage", "TElOneDriveDataStorage", "ChunkedUpload", urlText[0]);
            }
            if ((dataSource != null)) {
                SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlTrace, getInternalObjectID(), "Cloud", "SBOneDriveDataStorage", "TElOneDriveDataStorage", "ChunkedUpload", "Data:");
                SBDumper.Dumper.writeBinary(TSBDumperDetailLevel.ddlTrace, getInternalObjectID(), "Cloud", "SBOneDriveDataStorage", "TElOneDriveDataStorage", "ChunkedUpload", dataSource);
            }
            TElDumper uploadedDumper = SBDumper.Dumper;
            TSBDumperDetailLevel uploadedLevel = TSBDumperDetailLevel.ddlDebug;
            String uploadedObjectId = getInternalObjectID();
            String[] uploadedText = new String[1];
            system.fpc_initialize_array_unicodestring(uploadedText, 0);
            uploadedText[0] = "";
            system.fpc_unicodestr_concat(uploadedText, "Uploaded: ", SBStrUtils.intToStr(writeFrom));
            uploadedDumper.writeString(uploadedLevel, uploadedObjectId, "Cloud", "SBOneDriveDataStorage", "TElOneDriveDataStorage", "ChunkedUpload", uploadedText[0]);
            TElDumper totalDumper = SBDumper.Dumper;
            TSBDumperDetailLevel totalLevel = TSBDumperDetailLevel.ddlDebug;
            String totalObjectId = getInternalObjectID();
            String[] totalText = new String[1];
            system.fpc_initialize_array_unicodestring(totalText, 0);
            totalText[0] = "";
            system.fpc_unicodestr_concat(totalText, "Total: ", SBStrUtils.intToStr(writeLen));
            totalDumper.writeString(totalLevel, totalObjectId, "Cloud", "SBOneDriveDataStorage", "TElOneDriveDataStorage", "ChunkedUpload", totalText[0]);
        }
        // With a session already open, the source is only moved to writeFrom, which resumeUpload
        // worked out. Otherwise a new session is requested for the file's name under its parent,
        // for example ":/a.txt:/createUploadSession" for "a.txt".
        if ((!SBStrUtils.stringIsEmpty(file.FUploadSessionUrl))) {
            SBStreams.setStreamPosition(dataSource, writeFrom);
        } else {
            String headerPath;
            headerPath = SBStrUtils.format(":/%s:/createUploadSession", new Object[]{file.getName()});
            String url = driveItemComposeUrl(file.getDriveID(), file.getParentID(), headerPath);
            String[] headerPathBuffer = new String[1];
            system.fpc_initialize_array_unicodestring(headerPathBuffer, 0);
            headerPathBuffer[0] = headerPath;
            SBUtils.releaseString(headerPathBuffer);
            headerPath = headerPathBuffer[0];
            // The session request is a bodiless POST that expects 200. The session URL is read
            // from the "uploadUrl" field of the reply.
            TElJsonObject response = performPost(url, null, 200, false);
            try {
                String[] urlBuffer = new String[1];
                system.fpc_initialize_array_unicodestring(urlBuffer, 0);
                urlBuffer[0] = url;
                SBUtils.releaseString(urlBuffer);
                url = urlBuffer[0];
                file.FUploadSessionUrl = response.getStringValue("uploadUrl");
            } finally {
                Object[] responseBuffer = new Object[1];
                responseBuffer[0] = response;
                SBUtils.freeAndNil(responseBuffer);
                response = (TElJsonObject) responseBuffer[0];
            }
        }
        // Progress starts at writeFrom, so a resumed upload reports the bytes already on the
        // server as done.
        FProxyProcessed = writeFrom;
        FProxyTotal = writeLen;
        try {
            // The upload session URL carries its own authorization
            FHttpClient.setUseOAuth2(false);
            // OAuth2 is switched off and the password blanked for the chunk PUTs. The finally
            // below restores both with the current FAccessToken, including when a chunk fails.
            FHttpClient.getRequestParameters().setPassword(SBStrUtils.EmptyString);
            boolean sent = false;
            try {
                do {
                    TElProxyStream stream_partial;
                    // With the default 3,276,800-byte chunk, writeLen 10,000,000 and a start at 0,
                    // three full chunks cover bytes 0..9,830,399. The remaining 169,600 bytes fit
                    // in one chunk, so sent becomes true and the fourth PUT sends bytes
                    // 9,830,400..9,999,999.
                    long chunkSize = writeLen - writeFrom;
                    if ((chunkSize <= FChunkedUploadChunkSize)) {
                        sent = true;
                    } else {
                        chunkSize = FChunkedUploadChunkSize;
                    }
                    // checkTransport runs for each chunk and empties the buffer, so the final
                    // parseServerResponse sees only the reply to the last chunk.
                    checkTransport();
                    FHttpClient.getRequestParameters().setContentRangeStart(writeFrom);
                    FHttpClient.getRequestParameters().setContentRangeEnd(writeFrom + chunkSize - 1);
                    FHttpClient.getRequestParameters().setContentRangeFullSize(writeLen);
                    stream_partial = createProxyStream(dataSource, writeFrom, chunkSize, true, progressFunc);
                    try {
                        int result = FHttpClient.put(file.FUploadSessionUrl, stream_partial, false);
                        // 202 means the service accepted an intermediate chunk, and 200 or 201
                        // come with the last one. Any other status stops the upload with 129075
                        // and the current offset.
                        if (((result != 202) && (result != 200) && (result != 201))) {
                            throw new EElOneDriveDataStorageError(129075, result, "Failed to upload a chunk at offset %d", (int) writeFrom);
                        }
                    } catch (Throwable e) {
                        Object[] stream_partialBuffer = new Object[1];
                        stream_partialBuffer[0] = stream_partial;
                        SBUtils.freeAndNil(stream_partialBuffer);
                        stream_partial = (TElProxyStream) stream_partialBuffer[0];
                        throw e;
                    }
                    {
                        Object[] stream_partialBuffer = new Object[1];
                        stream_partialBuffer[0] = stream_partial;
                        SBUtils.freeAndNil(stream_partialBuffer);
                        stream_partial = (TElProxyStream) stream_partialBuffer[0];
                    }
                    // After the last chunk, the session URL is released and the item JSON in the
                    // reply is loaded into file. An empty reply raises an error, because
                    // parseServerResponse is called with RaiseOnError true.
                    if (sent) {
                        TElJsonObject response = parseServerResponse(true);
                        String[] uploadSessionUrlBuffer = new String[1];
                        system.fpc_initialize_array_unicodestring(uploadSessionUrlBuffer, 0);
                        uploadSessionUrlBuffer[0] = file.FUploadSessionUrl;
                        SBUtils.releaseString(uploadSessionUrlBuffer);
                        file.FUploadSessionUrl = uploadSessionUrlBuffer[0];
                        file.load(response, true);
                    }
                    writeFrom += chunkSize;
                } while ((!sent));
            } finally {
                FHttpClient.getRequestParameters().setPassword(FAccessToken);
                FHttpClient.setUseOAuth2(true);
            }
        } catch (EElOneDriveDataStorageError e) {
            if (e.getErrorCode() == 129042) {
                String sessionUrl = file.FUploadSessionUrl;
                file.FUploadSessionUrl = SBStrUtils.EmptyString;
                performDelete(sessionUrl, 204);
            }
            throw e;
        }
    }

	protected final void clearDrives() {
		// FDefaultDrive is cleared first because it points at an object in FDrives, which is about
		// to be freed.
		FDefaultDrive = null;
		int lastIndex = FDrives.getCount() - 1;
		if (lastIndex >= 0) {
			int index = -1;
			do {
				index++;
				TElOneDriveDrive drive = (TElOneDriveDrive) FDrives.getObject(index);
				// The slot is emptied before the drive is freed, so the list never holds a freed
				// object.
				FDrives.setObject(index, null);
				Object[] driveRef = new Object[]{drive};
				SBUtils.freeAndNil(driveRef);
				drive = (TElOneDriveDrive) driveRef[0];
			} while (lastIndex > index);
		}
		FDrives.clear();
	}

	/**
	 * Drops the session state: drives, the transport connection, the OAuth helper, the response
	 * buffer, and the token with its expiry. FRefreshToken and the client settings stay. The
	 * buffer is detached from the client before it is freed. An empty token is what lets a later
	 * startAuthorization run again.
	 */
	public final void closeSession() {
		clearDrives();
		if (FHttpClient != null) {
			FHttpClient.setOutputStream(null);
			FHttpClient.close(false);
		}
		Object[] oauthRef = new Object[]{FOAuth};
		SBUtils.freeAndNil(oauthRef);
		FOAuth = (TElOAuth2Client) oauthRef[0];
		Object[] outputRef = new Object[]{FHttpOutput};
		SBUtils.freeAndNil(outputRef);
		FHttpOutput = (TElMemoryStream) outputRef[0];
		FAccessToken = SBStrUtils.EmptyString;
		FAccessTokenExpiresAt = SBDateUtils.emptyDateTime();
	}

	/**
	 * Second step of sign-in, called with the code from the redirect. The code goes to the OAuth
	 * helper as a simulated redirect request, the token request it answers with is POSTed, and the
	 * reply is processed. The token is then installed on the client as OAuth2 bearer credentials,
	 * FOAuth is freed and refreshDrives loads the drives.
	 */
	public final void completeAuthorization(String code) {
		try {
			byte[] httpBytes = new byte[0];
			// startAuthorization must have run first. It creates FOAuth and, through
			// checkTransport, the FHttpOutput buffer this method reads.
			if (FOAuth == null) {
				throw new EElOneDriveDataStorageError(0x1F820, "Authorization not started; call StartAuthorization() method first");
			}

			if (SBStrUtils.stringIsEmpty(code)) {
				throw new EElOneDriveDataStorageError(0x1F822, "Authorization code could not be empty");
			}

			TSBBaseObject pending = new TElOAuth2Request();
			try {
				TElStringList srvRQ = new TElStringList();
				processBlock: {
					try {
						String[] requestLine = new String[1];
						system.fpc_initialize_array_unicodestring(requestLine, 0);
						requestLine[0] = "";
						String[] requestParts = new String[3];
						system.fpc_initialize_array_unicodestring(requestParts, 0);
						// For example, code "abc" gives the request line "GET /?code=abc
						// HTTP/1.1". It is the only line of the request passed to the helper.
						requestParts[0] = "GET /?code=";
						requestParts[1] = SBEncoding.urlEncode(code);
						requestParts[2] = " HTTP/1.1";
						system.fpc_unicodestr_concat_multi(requestLine, requestParts);
						srvRQ.add(requestLine[0]);
						Object[] assignedPending = new Object[]{pending};
						SBUtils.freeAndNil(assignedPending);
						pending = (TSBBaseObject) assignedPending[0];
						// The request object from the helper is the token exchange to send.
						pending = FOAuth.process(srvRQ, SBUtils.emptyArray());
					} finally {
						Object[] srvRQRef = new Object[]{srvRQ};
						SBUtils.freeAndNil(srvRQRef);
						srvRQ = (TElStringList) srvRQRef[0];
					}
					// The token request's headers are applied for this POST only. They are cleared
					// afterwards, also when the POST throws.
					FHttpClient.getRequestParameters().getCustomHeaders().assign(((TElOAuth2Request) pending).getHeader());
					SBStreams.streamClear(FHttpOutput);
					try {
						FHttpClient.post(((TElOAuth2Request) pending).getURL(), ((TElOAuth2Request) pending).getBody());
					} finally {
						FHttpClient.getRequestParameters().getCustomHeaders().clear();
					}
					// The reply body is copied out of the buffer into httpBytes, and the buffer is
					// emptied again.
					httpBytes = (byte[]) system.fpc_setlength_dynarr_generic(httpBytes, new byte[(int) SBStreams.streamSize(FHttpOutput)], false, true);
					if ((httpBytes != null ? httpBytes.length : 0) > 0) {
						FHttpOutput.setPosition(0L);
						byte[][] bytesRef = new byte[1][];
						system.fpc_initialize_array_dynarr(bytesRef, 0);
						bytesRef[0] = httpBytes;
						SBStreams.streamRead(FHttpOutput, bytesRef, 0, (httpBytes != null ? httpBytes.length : 0));
						httpBytes = bytesRef[0];
						SBStreams.streamClear(FHttpOutput);
					}

					Object[] assignedPending = new Object[]{pending};
					SBUtils.freeAndNil(assignedPending);
					pending = (TSBBaseObject) assignedPending[0];
					// A further request from the OAuth client means the token exchange did not complete
					pending = FOAuth.process(FHttpClient.getResponseHeaders(), httpBytes);
					if (pending != null) {
						throw new EElOneDriveDataStorageError(0x1F81C, "Authorization failed");
					}

					break processBlock;
				}
				byte[][] bytesRef = new byte[1][];
				system.fpc_initialize_array_dynarr(bytesRef, 0);
				bytesRef[0] = httpBytes;
				SBUtils.releaseArray(bytesRef);
				httpBytes = bytesRef[0];
			} finally {
				Object[] pendingRef = new Object[]{pending};
				SBUtils.freeAndNil(pendingRef);
				pending = (TSBBaseObject) pendingRef[0];
			}
			// The refresh token is kept for later renewals in checkAccessToken and
			// startAuthorization.
			FAccessToken = FOAuth.getAccessToken();
			FAccessTokenExpiresAt = FOAuth.getExpiresAt();
			FRefreshToken = FOAuth.getRefreshToken();
			FHttpClient.getRequestParameters().setPassword(FAccessToken);
			FHttpClient.setUseOAuth2(true);
			Object[] oauthRef = new Object[]{FOAuth};
			SBUtils.freeAndNil(oauthRef);
			FOAuth = (TElOAuth2Client) oauthRef[0];
			refreshDrives();
		} catch (Throwable undeclared$) {
			throw rethrowUnchecked(undeclared$);
		}
	}

	/**
	 * Copies Obj into DestFolder, or to the root of the default location when DestFolder is null,
	 * under NewName. The copy goes through the base dsCopyObject with TElOneDriveCopyParams
	 * describing the target, and dsRawCopyObject then starts it on the server.
	 */
	protected final void copyObject(TElOneDriveDataStorageObject Obj, TElOneDriveFolder DestFolder, String NewName) {
		Object tmpl = null;
		TElOneDriveCopyParams cp;
		if (SBDumper.Dumper != null) {
			if (SBDumper.Dumper.getLevel().fpcOrdinal() != 0) {
				TElDumper dumper;
				TSBDumperDetailLevel level;
				String[] message;
				if (Obj != null) {
					dumper = SBDumper.Dumper;
					level = TSBDumperDetailLevel.ddlDebug;
					String objectId = getInternalObjectID();
					message = new String[1];
					system.fpc_initialize_array_unicodestring(message, 0);
					message[0] = "";
					system.fpc_unicodestr_concat(message, "Obj DriveID: ", Obj.getDriveID());
					dumper.writeString(level, objectId, "Cloud", "SBOneDriveDataStorage", "TElOneDriveDataStorage", "CopyObject", message[0]);
					dumper = SBDumper.Dumper;
					level = TSBDumperDetailLevel.ddlDebug;
					objectId = getInternalObjectID();
					message = new String[1];
					system.fpc_initialize_array_unicodestring(message, 0);
					message[0] = "";
					system.fpc_unicodestr_concat(message, "Obj ID: ", Obj.getID());
					dumper.writeString(level, objectId, "Cloud", "SBOneDriveDataStorage", "TElOneDriveDataStorage", "CopyObject", message[0]);
					dumper = SBDumper.Dumper;
					level = TSBDumperDetailLevel.ddlDebug;
					objectId = getInternalObjectID();
					message = new String[1];
					system.fpc_initialize_array_unicodestring(message, 0);
					message[0] = "";
					system.fpc_unicodestr_concat(message, "Obj Description: ", Obj.getDescription());
					dumper.writeString(level, objectId, "Cloud", "SBOneDriveDataStorage", "TElOneDriveDataStorage", "CopyObject", message[0]);
				}
				if (DestFolder != null) {
					dumper = SBDumper.Dumper;
					level = TSBDumperDetailLevel.ddlDebug;
					String objectId = getInternalObjectID();
					message = new String[1];
					system.fpc_initialize_array_unicodestring(message, 0);
					message[0] = "";
					system.fpc_unicodestr_concat(message, "Destination DriveID: ", DestFolder.getDriveID());
					dumper.writeString(level, objectId, "Cloud", "SBOneDriveDataStorage", "TElOneDriveDataStorage", "CopyObject", message[0]);
					dumper = SBDumper.Dumper;
					level = TSBDumperDetailLevel.ddlDebug;
					objectId = getInternalObjectID();
					message = new String[1];
					system.fpc_initialize_array_unicodestring(message, 0);
					message[0] = "";
					system.fpc_unicodestr_concat(message, "Destination ID: ", DestFolder.getID());
					dumper.writeString(level, objectId, "Cloud", "SBOneDriveDataStorage", "TElOneDriveDataStorage", "CopyObject", message[0]);
					dumper = SBDumper.Dumper;
					level = TSBDumperDetailLevel.ddlDebug;
					objectId = getInternalObjectID();
					message = new String[1];
					system.fpc_initialize_array_unicodestring(message, 0);
					message[0] = "";
					system.fpc_unicodestr_concat(message, "Destination Description: ", DestFolder.getDescription());
					dumper.writeString(level, objectId, "Cloud", "SBOneDriveDataStorage", "TElOneDriveDataStorage", "CopyObject", message[0]);
				}
				dumper = SBDumper.Dumper;
				level = TSBDumperDetailLevel.ddlDebug;
				String objectId = getInternalObjectID();
				message = new String[1];
				system.fpc_initialize_array_unicodestring(message, 0);
				message[0] = "";
				system.fpc_unicodestr_concat(message, "NewName: ", NewName);
				dumper.writeString(level, objectId, "Cloud", "SBOneDriveDataStorage", "TElOneDriveDataStorage", "CopyObject", message[0]);
			}
		}

		if (DestFolder != null) {
			cp = new TElOneDriveCopyParams(DestFolder.getDriveID(), DestFolder.getID(), NewName);
		} else {
			cp = new TElOneDriveCopyParams(SBStrUtils.EmptyString, SBStrUtils.EmptyString, NewName);
		}

		try {
			TElCustomDataStorageSecurityHandler[] handlerRef = new TElCustomDataStorageSecurityHandler[]{null};
			dsCopyObject(Obj, cp, handlerRef, null);
			tmpl = handlerRef[0];
		} finally {
			Object[] cpRef = new Object[]{cp};
			SBUtils.freeAndNil(cpRef);
			cp = (TElOneDriveCopyParams) cpRef[0];
		}
	}

	protected final String driveComposeUrl(String driveId, String additionalPath) {
		if (SBDumper.Dumper != null) {
			if (SBDumper.Dumper.getLevel().fpcOrdinal() != 0) {
				TElDumper dumper = SBDumper.Dumper;
				TSBDumperDetailLevel level = TSBDumperDetailLevel.ddlDebug;
				String objectId = getInternalObjectID();
				String[] message = new String[1];
				system.fpc_initialize_array_unicodestring(message, 0);
				message[0] = "";
				system.fpc_unicodestr_concat(message, "DriveId: ", driveId);
				dumper.writeString(level, objectId, "Cloud", "SBOneDriveDataStorage", "TElOneDriveDataStorage", "DriveComposeUrl", message[0]);
				dumper = SBDumper.Dumper;
				level = TSBDumperDetailLevel.ddlDebug;
				objectId = getInternalObjectID();
				message = new String[1];
				system.fpc_initialize_array_unicodestring(message, 0);
				message[0] = "";
				system.fpc_unicodestr_concat(message, "AdditionalPath: ", additionalPath);
				dumper.writeString(level, objectId, "Cloud", "SBOneDriveDataStorage", "TElOneDriveDataStorage", "DriveComposeUrl", message[0]);
			}
		}

		String s = !SBStrUtils.stringIsEmpty(driveId) ? SBStrUtils.format("https://graph.microsoft.com/v1.0/drives/%s", new Object[]{driveId}) : "https://graph.microsoft.com/v1.0/me/drive";
		if (!SBStrUtils.stringIsEmpty(additionalPath)) {
			if (!SBStrUtils.stringStartsWith(additionalPath, "/")) {
				String[] joined = new String[1];
				system.fpc_initialize_array_unicodestring(joined, 0);
				joined[0] = s;
				String[] parts = new String[3];
				system.fpc_initialize_array_unicodestring(parts, 0);
				parts[0] = s;
				parts[1] = "/";
				parts[2] = additionalPath;
				system.fpc_unicodestr_concat_multi(joined, parts);
				s = joined[0];
			} else {
				String[] joined = new String[1];
				system.fpc_initialize_array_unicodestring(joined, 0);
				joined[0] = s;
				system.fpc_unicodestr_concat(joined, s, additionalPath);
				s = joined[0];
			}
		}

		if (SBDumper.Dumper != null) {
			if (SBDumper.Dumper.getLevel().fpcOrdinal() != 0) {
				TElDumper dumper = SBDumper.Dumper;
				TSBDumperDetailLevel level = TSBDumperDetailLevel.ddlDebug;
				String objectId = getInternalObjectID();
				String[] message = new String[1];
				system.fpc_initialize_array_unicodestring(message, 0);
				message[0] = "";
				system.fpc_unicodestr_concat(message, "Result: ", s);
				dumper.writeString(level, objectId, "Cloud", "SBOneDriveDataStorage", "TElOneDriveDataStorage", "DriveComposeUrl", message[0]);
			}
		}

		return s;
	}

	/**
	 * Returns the URL of a drive collection. Owner "me", in any case, gives the user's drives, and
	 * any other non-empty owner is taken as a group id. An empty owner gives the bare /drives
	 * collection, which refreshDrives uses for company drives.
	 */
	protected final String driveComposeUrlForAllDrives(String ownerId) {
		if (SBDumper.Dumper != null) {
			if (SBDumper.Dumper.getLevel().fpcOrdinal() != 0) {
				TElDumper dumper = SBDumper.Dumper;
				TSBDumperDetailLevel level = TSBDumperDetailLevel.ddlDebug;
				String objectId = getInternalObjectID();
				String[] message = new String[1];
				system.fpc_initialize_array_unicodestring(message, 0);
				message[0] = "";
				system.fpc_unicodestr_concat(message, "OwnerId: ", ownerId);
				dumper.writeString(level, objectId, "Cloud", "SBOneDriveDataStorage", "TElOneDriveDataStorage", "DriveComposeUrlForAllDrives", message[0]);
			}
		}

		String s = "https://graph.microsoft.com/v1.0/drives";
		if (!SBStrUtils.stringIsEmpty(ownerId)) {
			if (!SBStrUtils.stringEquals(ownerId, "me", true)) {
				s = SBStrUtils.format("https://graph.microsoft.com/v1.0/groups/%s/drives", new Object[]{ownerId});
			} else {
				s = "https://graph.microsoft.com/v1.0/me/drives";
			}
		}

		if (SBDumper.Dumper != null) {
			if (SBDumper.Dumper.getLevel().fpcOrdinal() != 0) {
				TElDumper dumper = SBDumper.Dumper;
				TSBDumperDetailLevel level = TSBDumperDetailLevel.ddlDebug;
				String objectId = getInternalObjectID();
				String[] message = new String[1];
				system.fpc_initialize_array_unicodestring(message, 0);
				message[0] = "";
				system.fpc_unicodestr_concat(message, "Result: ", s);
				dumper.writeString(level, objectId, "Cloud", "SBOneDriveDataStorage", "TElOneDriveDataStorage", "DriveComposeUrlForAllDrives", message[0]);
			}
		}

		return s;
	}

	/**
	 * Same owner rules as driveComposeUrlForAllDrives, but for the owner's single default drive.
	 */
	protected final String driveComposeUrlForDefaultDrive(String ownerId) {
		if (SBDumper.Dumper != null) {
			if (SBDumper.Dumper.getLevel().fpcOrdinal() != 0) {
				TElDumper dumper = SBDumper.Dumper;
				TSBDumperDetailLevel level = TSBDumperDetailLevel.ddlDebug;
				String objectId = getInternalObjectID();
				String[] message = new String[1];
				system.fpc_initialize_array_unicodestring(message, 0);
				message[0] = "";
				system.fpc_unicodestr_concat(message, "OwnerId: ", ownerId);
				dumper.writeString(level, objectId, "Cloud", "SBOneDriveDataStorage", "TElOneDriveDataStorage", "DriveComposeUrlForDefaultDrive", message[0]);
			}
		}

		String s = "https://graph.microsoft.com/v1.0/drive";
		if (!SBStrUtils.stringIsEmpty(ownerId)) {
			if (!SBStrUtils.stringEquals(ownerId, "me", true)) {
				s = SBStrUtils.format("https://graph.microsoft.com/v1.0/groups/%s/drive", new Object[]{ownerId});
			} else {
				s = "https://graph.microsoft.com/v1.0/me/drive";
			}
		}

		if (SBDumper.Dumper != null) {
			if (SBDumper.Dumper.getLevel().fpcOrdinal() != 0) {
				TElDumper dumper = SBDumper.Dumper;
				TSBDumperDetailLevel level = TSBDumperDetailLevel.ddlDebug;
				String objectId = getInternalObjectID();
				String[] message = new String[1];
				system.fpc_initialize_array_unicodestring(message, 0);
				message[0] = "";
				system.fpc_unicodestr_concat(message, "Result: ", s);
				dumper.writeString(level, objectId, "Cloud", "SBOneDriveDataStorage", "TElOneDriveDataStorage", "DriveComposeUrlForDefaultDrive", message[0]);
			}
		}

		return s;
	}

	/**
	 * Fetches the drive resource itself. The caller owns the returned JSON.
	 */
	protected final TElJsonObject driveGet(String driveId) {
		if (SBDumper.Dumper != null) {
			if (SBDumper.Dumper.getLevel().fpcOrdinal() != 0) {
				TElDumper dumper = SBDumper.Dumper;
				TSBDumperDetailLevel level = TSBDumperDetailLevel.ddlDebug;
				String objectId = getInternalObjectID();
				String[] message = new String[1];
				system.fpc_initialize_array_unicodestring(message, 0);
				message[0] = "";
				system.fpc_unicodestr_concat(message, "DriveId: ", driveId);
				dumper.writeString(level, objectId, "Cloud", "SBOneDriveDataStorage", "TElOneDriveDataStorage", "DriveGet", message[0]);
			}
		}

		String s = driveComposeUrl(driveId, SBStrUtils.EmptyString);
		TElJsonObject result = performGet(s, 200, false);
		String[] urlRef = new String[1];
		system.fpc_initialize_array_unicodestring(urlRef, 0);
		urlRef[0] = s;
		SBUtils.releaseString(urlRef);
		s = urlRef[0];
		if (SBDumper.Dumper != null) {
			if (SBDumper.Dumper.getLevel().fpcOrdinal() != 0 && result != null) {
				TElDumper dumper = SBDumper.Dumper;
				TSBDumperDetailLevel level = TSBDumperDetailLevel.ddlDebug;
				String objectId = getInternalObjectID();
				String[] message = new String[1];
				system.fpc_initialize_array_unicodestring(message, 0);
				message[0] = "";
				system.fpc_unicodestr_concat(message, "Result: ", result.getText());
				dumper.writeString(level, objectId, "Cloud", "SBOneDriveDataStorage", "TElOneDriveDataStorage", "DriveGet", message[0]);
			}
		}

		return result;
	}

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
	 * specialName is inserted without encoding; for example, "documents" gives
	 * ".../special/documents".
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
	 * Turns an item reference into a URL. An id that starts with "/" is a path: "/Docs" gives
	 * "/root:/Docs", and an additionalPath is URL-encoded and added after another ":". Any other
	 * non-empty id gives "/items/{id}" followed by the encoded additionalPath. An empty id or "/"
	 * means the root, and additionalPath is then added raw, so "/children" gives "/root/children".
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
		
		if ((!SBStrUtils.stringIsEmpty(objectId)) && (!SBStrUtils.stringEquals(objectId, "/"))) 
		{
			// Object ids starting with '/' are paths relative to the drive root
			if (SBStrUtils.stringStartsWith(objectId, "/")) 
			{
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
		SBUtils.releaseString(new String[] { objectRest });
		if ((SBDumper.Dumper != null) && (SBDumper.Dumper.getLevel().fpcOrdinal() != 0)) 
			SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "Cloud", "SBOneDriveDataStorage", "TElOneDriveDataStorage", "DriveItemComposeUrl", ("Result: " + driveItemComposeUrlRet));
		return driveItemComposeUrlRet;
	}

	/**
	 * Starts a server-side copy by POSTing a parentReference for the target, and an optional name,
	 * to the item's /copy. The call expects 202 and accepts an empty reply, and whatever comes
	 * back is freed at once. The method returns without waiting for the copy to finish.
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
			if (!SBStrUtils.stringIsEmpty(newName)) 
				request.setStringValue("name", newName);
			
			reference = new TElJsonObject();
			request.setValue("parentReference", reference);
			// A target that starts with "/" is a folder path sent as "path". It becomes
			// /drives/{id}/root:{path} with a drive id, or /drive/root:{path} without one. Any
			// other target is a folder id, sent as "id" with an optional "driveId".
			if (SBStrUtils.stringStartsWith(targetObjectId, "/")) 
			{
				reference.setStringValue("path", ((!SBStrUtils.stringIsEmpty(targetDriveId)) ? SBStrUtils.format("/drives/%s/root:%s", new Object[] { targetDriveId, targetObjectId }) : SBStrUtils.format("/drive/root:%s", new Object[] { targetObjectId })));
			}
			else 
			{
				if (!SBStrUtils.stringIsEmpty(targetDriveId)) 
					reference.setStringValue("driveId", targetDriveId);
				
				reference.setStringValue("id", targetObjectId);
			}
			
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
	 * Creates a subfolder called name under objectId by POSTing to its /children. Only 201 is
	 * accepted, and the caller owns the returned item JSON.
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
			SBUtils.freeAndNil(new Object[] { params });
		}
		if (((SBDumper.Dumper != null) && (SBDumper.Dumper.getLevel().fpcOrdinal() != 0)) && (driveItemCreateRet != null)) 
			SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "Cloud", "SBOneDriveDataStorage", "TElOneDriveDataStorage", "DriveItemCreate", ("Result: " + driveItemCreateRet.getText()));
		return driveItemCreateRet;
	}

	/**
	 * The service must answer 204. Any other status makes performDelete throw
	 * EElOneDriveServerError.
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

	/**
	 * Gets an item from the DataStorage.
	 *
	 * @param DriveID The drive ID.
	 * @param ObjectID The object ID.
	 */
	protected final TElJsonObject driveItemGet(String DriveID, String ObjectID) 
	{
		TElJsonObject result;
		if (SBDumper.Dumper != null && SBDumper.Dumper.getLevel().fpcOrdinal() != 0)
		{
			SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "Cloud", "SBOneDriveDataStorage", "TElOneDriveDataStorage", "DriveItemGet", "DriveId: " + DriveID);
			SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "Cloud", "SBOneDriveDataStorage", "TElOneDriveDataStorage", "DriveItemGet", "ObjectId: " + ObjectID);
		}
		String Url = driveItemComposeUrl(DriveID, ObjectID, "");
		result = performGet(Url, 200, false);
		SBUtils.releaseString(new String[]{Url});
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
		// Moving is a PATCH on the item itself with a new parentReference, unlike copying, which
		// POSTs to /copy. The target format follows the same path-or-id rule as driveItemCopy.
		String Url = driveItemComposeUrl(DriveID, ObjectID, "");
		TElJsonObject Content = new TElJsonObject();
		try
		{
			if (!SBStrUtils.stringIsEmpty(NewName))
			{
				Content.setStringValue("name", NewName);
			}
			TElJsonObject ParentReference = new TElJsonObject();
			Content.setValue("parentReference", ParentReference);
			if (!SBStrUtils.stringStartsWith(TargetFolderID, "/"))
			{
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
			result = performPatch(Url, Content, 200, false);
		}
		finally
		{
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
			if (Changes != null)
			{
				SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "Cloud", "SBOneDriveDataStorage", "TElOneDriveDataStorage", "DriveItemUpdate", "Changes: " + Changes.getText());
			}
		}
		// Changes is sent unchanged as the PATCH body. The caller keeps ownership of it and owns
		// the returned JSON.
		String Url = driveItemComposeUrl(DriveID, ObjectID, "");
		result = performPatch(Url, Changes, 200, false);
		SBUtils.releaseString(new String[]{Url});
		if (SBDumper.Dumper != null && SBDumper.Dumper.getLevel().fpcOrdinal() != 0 && result != null)
		{
			SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "Cloud", "SBOneDriveDataStorage", "TElOneDriveDataStorage", "DriveItemUpdate", "Result: " + result.getText());
		}
		return result;
	}

	/**
	 * Reads item metadata for the drive and object in TElOneDriveOperationParams, or for the
	 * default drive's root when the parameters are null. Any other parameter type throws "Bad
	 * parameters". An empty drive id takes the default drive's id for the URL, but the created
	 * object keeps the empty id it was given.
	 */
	@Override
	protected TElCustomDataStorageObject dsAcquireObject(TObject pParams)
	{
		TElCustomDataStorageObject result;
		String DriveId;
		String ObjectId;
		
		TElJsonObject Content;
		String Url;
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
		try
		{
			dsFinishOperation(TSBDataStorageOperation.dsoReadInfo);
			SBUtils.releaseString(new String[]{Url});
			result = createDataObject(DriveId, Content);
			if (result != null)
			{
				try
				{
					((TElOneDriveDataStorageObject) result).load(Content, false);
				}
				catch (Throwable e)
				{
					// The unfinished object is freed if load throws. The content JSON is freed on
					// every path.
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

	/**
	 * A null first entry is ignored. Otherwise the item is deleted on the server, a deleted folder
	 * is removed from its drive's special folders, and only then does the base class release the
	 * entry.
	 */
	@Override
	protected void dsDeleteObject(TElCustomDataStorageObject[] objects, TObject pParams)
	{
		if (objects[0] != null)
		{
			if (!(objects[0] instanceof TElOneDriveDataStorageObject))
			{
				throw new EElOneDriveDataStorageError(129030, "Bad parameters");
			}
			dsStartOperation(TSBDataStorageOperation.dsoDelete);
			driveItemDelete(((TElOneDriveDataStorageObject)objects[0]).getDriveID(), ((TElOneDriveDataStorageObject)objects[0]).getID());
			dsFinishOperation(TSBDataStorageOperation.dsoDelete);
			if (objects[0] instanceof TElOneDriveFolder)
			{
				TElOneDriveDrive Drive = ((TElOneDriveFolder)objects[0]).getDrive();
				if (Drive != null)
				{
					TElOneDriveFolder tempVar = (TElOneDriveFolder)objects[0];
					Drive.removeSpecialFolder(tempVar);
				}
			}
			super.dsDeleteObject(objects, pParams);
		}
	}

	/**
	 * Throws for every call, as dsSetSecMetadata does.
	 */
	@Override
	protected boolean dsGetSecMetadata(TElCustomDataStorageObject object, TObject pParams, byte[][] pSecMetadata)
	{
		throw new EElOneDriveDataStorageError(129067, "Unsupported operation");
	}

	@Override
	protected boolean dsIsFeatureSupported(TSBDSDataStorageFeature feature)
	{
		// Only the features with ordinals 0, 1 and 4..7 are supported
		int ordinal = feature.fpcOrdinal();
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
			// For example, listFolders passes "folder ne null", so the /children URL gets
			// "?$filter=" followed by the URL-encoded filter.
			Url = Url + "?" + "$filter" + "=" + SBEncoding.urlEncode(Filter);
		}
		// Follow the paging links until the last page is loaded
		do 
		{
			Content = performGet(Url, 200, false);
			try
			{
				SBUtils.releaseString(new String[]{Url});
				// Items are created with the DriveId from the parameters. That id is empty when
				// the default drive supplied the URL.
				loadItems(DriveId, Content, objectList);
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

	/**
	 * The copy runs on the server without being awaited, and result is never reassigned, so the
	 * method returns null every time.
	 */
	@Override
	protected TElCustomDataStorageObject dsRawCopyObject(TElCustomDataStorageObject object, TObject pDestination, byte[] destinationSettings, boolean overwrite, TSBDataStorageProgressFunc progressFunc)
	{
		TElCustomDataStorageObject result;
		result = null;
		if (!(object instanceof TElOneDriveDataStorageObject))
		{
			throw new EElOneDriveDataStorageError(129030, "Bad parameters");
		}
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

  // Data storage kept on Microsoft OneDrive.
  @Override
  protected void dsRawReadBlock(long Offset, long Size, TElStream Stream, long[] ReadCount, TElCustomDataStorageObject aObject, TObject Param, TSBDataStorageProgressFunc ProgressFunc) {
    // Downloads part or all of a file from the download URL stored in its metadata into Stream.
    // dsRawReadObject calls it with Offset -1 and Size -1 to fetch the whole file without a Range
    // header. Otherwise a Range header is added for this request only and removed by its index in
    // the finally. With a progress callback, the body goes through a proxy stream that reports
    // dsoRead progress. ReadCount is the final size of Stream.
    TSBDataStorageProgressFunc LProgressFunc = new TSBDataStorageProgressFunc();
    ProgressFunc.fpcDeepCopy(LProgressFunc);
    int LCustomHeaderIndex;
    boolean LUseProxy;
    String LDownloadURL;
    String LRange;
    if (SBDumper.Dumper != null && SBDumper.Dumper.getLevel().fpcOrdinal() != 0) {
      (SBDumper.Dumper).writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "Cloud", "SBOneDriveDataStorage", "TElOneDriveDataStorage", "DSRawReadBlock", "".concat("Offset: ").concat(SBStrUtils.intToStr(Offset)));
      (SBDumper.Dumper).writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "Cloud", "SBOneDriveDataStorage", "TElOneDriveDataStorage", "DSRawReadBlock", "".concat("Size: ").concat(SBStrUtils.intToStr(Size)));
      if (Stream != null) {
        (SBDumper.Dumper).writeString(TSBDumperDetailLevel.ddlTrace, getInternalObjectID(), "Cloud", "SBOneDriveDataStorage", "TElOneDriveDataStorage", "DSRawReadBlock", "Stream:");
        (SBDumper.Dumper).writeBinary(TSBDumperDetailLevel.ddlTrace, getInternalObjectID(), "Cloud", "SBOneDriveDataStorage", "TElOneDriveDataStorage", "DSRawReadBlock", Stream);
      }
    }
    ReadCount[0] = 0;
    if (!(aObject instanceof TElOneDriveFile)) {
      throw new EElOneDriveDataStorageError(129030, "Bad parameters");
    }
    // Size 0 returns with ReadCount 0 before any request is made.
    if (Size == 0) {
      return;
    }
    checkTransport();
    checkAccessToken();
    LDownloadURL = ((TElOneDriveFile)aObject).FDownloadUrl;
    // A callback counts as present only when its method code is set, and that alone decides
    // whether a proxy stream is used.
    LUseProxy = LProgressFunc.method.code != null;
    // The result of this check is not used.
    SBStrUtils.stringIsEmpty(LDownloadURL);
    // A negative offset without a size reads the whole object, so no Range header is sent.
    if ((Offset < 0) && (Size <= 0)) {
      LCustomHeaderIndex = -1;
    }
    else {
      // Offset 100 with Size 50 gives "Range: bytes=100-149". Offset 100 with Size -1 gives the
      // open range "bytes=100-". A negative Offset with a positive Size starts at 0.
      if (Offset < 0) {
        Offset = 0;
      }
      LRange = "".concat("Range: bytes=").concat(SBStrUtils.intToStr(Offset)).concat("-");
      if (Size > 0) {
        LRange = LRange.concat(SBStrUtils.intToStr(Offset + Size - 1));
      }
      LCustomHeaderIndex = FHttpClient.getRequestParameters().getCustomHeaders().add(LRange);
    }
    if (!LUseProxy) {
      FHttpClient.setOutputStream(Stream);
    }
    else {
      // FProxyTotal takes Size. A Size of -1 makes handleProxyAfterWrite read the total from
      // Content-Length.
      FProxyTotal = Size;
      FProxyProcessed = 0;
      FHttpClient.setOutputStream(createProxyStream(Stream, 0, Size, false, LProgressFunc));
    }
    if (LUseProxy) {
      dsStartOperation(TSBDataStorageOperation.dsoRead);
    }
    try {
      FHttpClient.get(LDownloadURL);
      // 206 is accepted along with 200 because a ranged GET answers with partial content.
      if ((FHttpClient.getServerStatusCode() != 200) && (FHttpClient.getServerStatusCode() != 206)) {
        throw new EElOneDriveDataStorageError(129029, FHttpClient.getServerStatusCode(), "HTTP request to OneDriver server failed. Status: %d. Message: %s.", FHttpClient.getServerStatusCode(), FHttpClient.getServerReasonPhrase());
      }
      // An empty body never fires the proxy's write hook, so a single report of 0 of 0 is sent
      // instead.
      if (LUseProxy && (FHttpClient.getContentLength() == 0)) {
        reportProgress(LProgressFunc, TSBDataStorageOperation.dsoRead, 0, 0);
      }
      ReadCount[0] = SBStreams.streamSize(Stream);
      if (LUseProxy) {
        dsFinishOperation(TSBDataStorageOperation.dsoRead);
      }
    }
    finally {
      // The output stream is detached on every path. A proxy created above is freed, and the
      // caller's Stream is left to the caller.
      if (LCustomHeaderIndex >= 0) {
        FHttpClient.getRequestParameters().getCustomHeaders().removeAt(LCustomHeaderIndex);
      }
      if (FHttpClient.getOutputStream() != Stream) {
        Object[] tempObj = {FHttpClient.getOutputStream()};
        FHttpClient.setOutputStream(null);
        SBUtils.freeAndNil(tempObj);
      }
      else {
        FHttpClient.setOutputStream(null);
      }
    }
    if (SBDumper.Dumper != null && SBDumper.Dumper.getLevel().fpcOrdinal() != 0) {
      (SBDumper.Dumper).writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "Cloud", "SBOneDriveDataStorage", "TElOneDriveDataStorage", "DSRawReadBlock", "".concat("Read: ").concat(SBStrUtils.intToStr(ReadCount[0])));
    }
  }

  /**
   * Reads the whole object by asking dsRawReadBlock for offset -1 and size -1. The read count is
   * thrown away.
   */
  @Override
  protected void dsRawReadObject(TElStream Stream, TElCustomDataStorageObject aObject, TObject Param, TSBDataStorageProgressFunc ProgressFunc) {
    TSBDataStorageProgressFunc LProgressFunc = new TSBDataStorageProgressFunc();
    ProgressFunc.fpcDeepCopy(LProgressFunc);
    long X = 0;
    dsRawReadBlock(-1, -1, Stream, new long[]{X}, aObject, Param, LProgressFunc);
  }

  /**
   * Throws for every call; writes here go through dsRawWriteObject only.
   */
  @Override
  protected void dsRawWriteBlock(TElStream Stream, long Offset, long Size, byte[] AuthMetadata, boolean Final, long[] WriteCount, TElCustomDataStorageObject aObject, TObject Param, TSBDataStorageProgressFunc ProgressFunc) {
    ProgressFunc.fpcDeepCopy(new TSBDataStorageProgressFunc());
    throw new EElOneDriveDataStorageError(129067, "Unsupported operation");
  }

  /**
   * Writes a whole object. With aObject set, the file's content is replaced, continuing an upload
   * session if one is stored. With TElOneDriveCreateParams, a new file is created by name under
   * the given folder with a single PUT. Any other case throws "Bad parameters". Authentication
   * metadata must be empty, and a null Stream with an existing object does nothing.
   */
  @Override
  protected void dsRawWriteObject(TElStream Stream, long Count, byte[] AuthMetadata, TElCustomDataStorageObject aObject, TObject Param, TSBDataStorageProgressFunc ProgressFunc) {
    TSBDataStorageProgressFunc LProgressFunc = new TSBDataStorageProgressFunc();
    ProgressFunc.fpcDeepCopy(LProgressFunc);
    TElOneDriveFile LFile;
    TElJsonObject LItem;
    long LStreamSize;
    long LOffset;
    if (SBDumper.Dumper != null && SBDumper.Dumper.getLevel().fpcOrdinal() != 0) {
      if (Stream != null) {
        (SBDumper.Dumper).writeString(TSBDumperDetailLevel.ddlTrace, getInternalObjectID(), "Cloud", "SBOneDriveDataStorage", "TElOneDriveDataStorage", "DSRawWriteObject", "Stream:");
        (SBDumper.Dumper).writeBinary(TSBDumperDetailLevel.ddlTrace, getInternalObjectID(), "Cloud", "SBOneDriveDataStorage", "TElOneDriveDataStorage", "DSRawWriteObject", Stream);
      }
      (SBDumper.Dumper).writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "Cloud", "SBOneDriveDataStorage", "TElOneDriveDataStorage", "DSRawWriteObject", "".concat("Count: ").concat(SBStrUtils.intToStr(Count)));
      (SBDumper.Dumper).writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "Cloud", "SBOneDriveDataStorage", "TElOneDriveDataStorage", "DSRawWriteObject", "Metadata:");
      (SBDumper.Dumper).writeBinary(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "Cloud", "SBOneDriveDataStorage", "TElOneDriveDataStorage", "DSRawWriteObject", AuthMetadata, 0, (AuthMetadata != null) ? AuthMetadata.length : 0);
    }
    if (((AuthMetadata != null) ? AuthMetadata.length : 0) != 0) {
      throw new EElOneDriveDataStorageError(129030, "Bad parameters");
    }
    if (aObject != null) {
      // Upload a new file content to an existing file.
      if (Stream == null) {
        return;
      }
      if (!(aObject instanceof TElOneDriveFile)) {
        throw new EElOneDriveDataStorageError(129074, "Wrong object type");
      }
      LFile = (TElOneDriveFile)aObject;
      // A stored session URL means an earlier chunked upload stopped partway. resumeUpload asks
      // the server where to continue and returns 0 when it cannot continue.
      LOffset = (!SBStrUtils.stringIsEmpty(LFile.FUploadSessionUrl)) ? resumeUpload(LFile) : 0;
      // Count limits the size only when it is positive and below the stream size. Count 1,000 on a
      // 5,000-byte stream writes 1,000 bytes, and Count 0 writes the whole stream.
      LStreamSize = SBDataStorageUtils.tryGetStreamSize(Stream);
      if ((Count > 0) && (Count < LStreamSize)) {
        LStreamSize = Count;
      }
      dsStartOperation(TSBDataStorageOperation.dsoWrite);
      // A live session forces chunked mode. Otherwise the size decides: with the default threshold
      // of 4,194,304, a 5,000,000-byte stream goes in chunks and a 4,194,304-byte one goes in a
      // single PUT.
      if (!SBStrUtils.stringIsEmpty(LFile.FUploadSessionUrl) || (FChunkedUploadThreshold < LStreamSize)) {
        // Protected upload streams are written only by a single PUT, and in chunked mode they
        // cause 129026.
        if (Stream instanceof TElProtectedObjectUploadStream) {
          throw new EElOneDriveDataStorageError(129026, "Cannot write protected objects in chunked mode.");
        }
        chunkedUpload(LFile, Stream, LOffset, LStreamSize, LProgressFunc);
      }
      else {
        fullUpload(LFile, Stream, LProgressFunc);
      }
      dsFinishOperation(TSBDataStorageOperation.dsoWrite);
    }
    else if ((Param != null) && (Param instanceof TElOneDriveCreateParams)) {
      // For example, name "a.txt" gives ":/a.txt:/content" under the parent item. An expected
      // status of 0 makes performPut accept any status, so 200 and 201 are both checked below.
      String LPath = SBStrUtils.format(":/%s:/content", new Object[]{((TElOneDriveCreateParams)Param).getName()});
      String LUrl = driveItemComposeUrl(((TElOneDriveCreateParams)Param).getDriveID(), ((TElOneDriveCreateParams)Param).getObjectID(), LPath);
      SBUtils.releaseString(new String[]{LPath});
      LItem = performPut(LUrl, Stream, 0, false);
      try {
        if ((FHttpClient.getServerStatusCode() != 200) && (FHttpClient.getServerStatusCode() != 201)) {
          TElJsonObject[] LItemRef = {LItem};
          raiseServerError(FHttpClient.getServerStatusCode(), LItemRef);
          LItem = LItemRef[0];
        }
        // The file object is built only when the caller expects one. If its load fails, the object
        // is freed and no created object is set, and no error is raised.
        if (((TElOneDriveCreateParams)Param).getObjectExpected()) {
          TElOneDriveFile tempObj = new TElOneDriveFile(this, SBStrUtils.EmptyString);
          LFile = tempObj;
          tempObj = null;
          try {
            LFile.load(LItem, false);
            ((TElOneDriveCreateParams)Param).setCreatedObject(LFile);
          }
          catch(Throwable e) {
            Object[] fileRef = {LFile};
            SBUtils.freeAndNil(fileRef);
          }
        }
      }
      finally {
        Object[] itemRef = {LItem};
        SBUtils.freeAndNil(itemRef);
      }
    }
    else throw new EElOneDriveDataStorageError(129030, "Bad parameters");
  }

  /**
   * Folders that isRetainedFolder marks as retained are kept alive. Every other object goes
   * through the base release.
   */
  @Override
  protected void dsReleaseObject(TElCustomDataStorageObject[] aObject, TObject Param) {
    if (!(aObject[0] instanceof TElOneDriveFolder) || !isRetainedFolder((TElOneDriveFolder)aObject[0])) {
      TElCustomDataStorageObject[] LObjectRef = new TElCustomDataStorageObject[]{aObject[0]};
      super.dsReleaseObject(LObjectRef, Param);
      aObject[0] = LObjectRef[0];
    }
  }

  @Override
  protected void dsSetSecMetadata(byte[] Metadata, TElCustomDataStorageObject aObject, TObject Param) {
    throw new EElOneDriveDataStorageError(129067, "Unsupported operation");
  }

  /**
   * Looks a drive up by id in FDrives. An empty or unknown id gives null.
   */
  protected final TElOneDriveDrive findDrive(String ADriveID) {
    TElOneDriveDrive result = null;
    int LDriveIndex;
    String[] LMessage = {""};
    if (SBDumper.Dumper != null && SBDumper.Dumper.getLevel().fpcOrdinal() != 0) {
      system.fpc_unicodestr_concat(LMessage, "DriveId: ", ADriveID);
      (SBDumper.Dumper).writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "Cloud", "SBOneDriveDataStorage", "TElOneDriveDataStorage", "FindDrive", LMessage[0]);
    }
    if (SBStrUtils.stringIsEmpty(ADriveID)) {
      return result;
    }
    LDriveIndex = FDrives.indexOf(ADriveID);
    if (LDriveIndex >= 0) {
      result = (TElOneDriveDrive)FDrives.getObject(LDriveIndex);
    }
    if ((SBDumper.Dumper != null && SBDumper.Dumper.getLevel().fpcOrdinal() != 0) && (result != null)) {
      system.fpc_unicodestr_concat(LMessage, "Result ID: ", result.getID());
      (SBDumper.Dumper).writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "Cloud", "SBOneDriveDataStorage", "TElOneDriveDataStorage", "FindDrive", LMessage[0]);
      system.fpc_unicodestr_concat(LMessage, "Result Name: ", result.getName());
      (SBDumper.Dumper).writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "Cloud", "SBOneDriveDataStorage", "TElOneDriveDataStorage", "FindDrive", LMessage[0]);
      system.fpc_unicodestr_concat(LMessage, "Result Description: ", result.getDescription());
      (SBDumper.Dumper).writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "Cloud", "SBOneDriveDataStorage", "TElOneDriveDataStorage", "FindDrive", LMessage[0]);
      (SBDumper.Dumper).writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "Cloud", "SBOneDriveDataStorage", "TElOneDriveDataStorage", "FindDrive", "".concat("Result DriveType: ").concat(SBStrUtils.intToStr(result.getDriveType().fpcOrdinal())));
    }
    return result;
  }

  /**
   * Cleanup after a failed refreshDrives. Only drives whose ids are missing from FDrives, meaning
   * ones created during that refresh, are freed. Entries reused from FDrives are left alone.
   */
  protected final void freeNewDrives(TElStringList ADrives) {
    int i;
    if ((ADrives == null) || (ADrives.getCount() == 0)) {
      return;
    }
    i = 0;
    while (i <= (ADrives.getCount() - 1)) {
      if (FDrives.indexOf(((TElOneDriveDrive)ADrives.getObject(i)).getID()) < 0) {
        TElOneDriveDrive LDrive = (TElOneDriveDrive)ADrives.getObject(i);
        ADrives.setObject(i, null);
        Object[] tempObj = {LDrive};
        SBUtils.freeAndNil(tempObj);
      }
      i += 1;
    }
  }

  /**
   * Replaces a file's content with a single PUT to its /content. AData is read through a proxy
   * whose after-read hook reports dsoWrite progress against the full stream size. The file is then
   * reloaded from the item JSON in the reply.
   */
  protected final void fullUpload(TElOneDriveFile AFile, TElStream AData, TSBDataStorageProgressFunc ProgressFunc) {
    TSBDataStorageProgressFunc LProgressFunc = new TSBDataStorageProgressFunc();
    ProgressFunc.fpcDeepCopy(LProgressFunc);
    TElProxyStream LStream;
    TElJsonObject LItem;
    if (SBDumper.Dumper != null && SBDumper.Dumper.getLevel().fpcOrdinal() != 0) {
      if (AFile != null) {
        String[] LMessage = {""};
        system.fpc_unicodestr_concat(LMessage, "Result DriveID: ", AFile.getDriveID());
        (SBDumper.Dumper).writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "Cloud", "SBOneDriveDataStorage", "TElOneDriveDataStorage", "FullUpload", LMessage[0]);
        system.fpc_unicodestr_concat(LMessage, "Result ID: ", AFile.getID());
        (SBDumper.Dumper).writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "Cloud", "SBOneDriveDataStorage", "TElOneDriveDataStorage", "FullUpload", LMessage[0]);
        system.fpc_unicodestr_concat(LMessage, "Result Description: ", AFile.getDescription());
        (SBDumper.Dumper).writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "Cloud", "SBOneDriveDataStorage", "TElOneDriveDataStorage", "FullUpload", LMessage[0]);
      }
      if (AData != null) {
        (SBDumper.Dumper).writeString(TSBDumperDetailLevel.ddlTrace, getInternalObjectID(), "Cloud", "SBOneDriveDataStorage", "TElOneDriveDataStorage", "FullUpload", "Data:");
        (SBDumper.Dumper).writeBinary(TSBDumperDetailLevel.ddlTrace, getInternalObjectID(), "Cloud", "SBOneDriveDataStorage", "TElOneDriveDataStorage", "FullUpload", AData);
      }
    }
    FProxyTotal = SBStreams.streamSize(AData);
    FProxyProcessed = 0;
    // The callback is stored in the shared field that handleProxyAfterRead reads.
    LProgressFunc.fpcDeepCopy(FProxyProgressFunc);
    String LDriveItemUrl = driveItemComposeUrl(AFile.getDriveID(), AFile.getID(), "/content");
    LStream = new TElProxyStream(AData);
    try {
      TSBProxyStreamReadWriteEvent LEventStub = new TSBProxyStreamReadWriteEvent(this, "handleProxyAfterRead", new Class[]{TObject.class, long.class});
      LStream.setOnAfterRead(LEventStub);
      LItem = performPut(LDriveItemUrl, LStream, 200, false);
      try {
        AFile.load(LItem, true);
      }
      finally {
        Object[] tempObj = {LItem};
        SBUtils.freeAndNil(tempObj);
      }
    }
    finally {
      Object[] tempObj = {LStream};
      SBUtils.freeAndNil(tempObj);
      SBUtils.releaseString(new String[]{LDriveItemUrl});
    }
  }

	/**
	 * Index runs from 0 to getDriveCount()-1, in the order refreshDrives loaded the drives.
	 */
	public final TElOneDriveDrive getDrive(int Index)
	{
		return (TElOneDriveDrive)(FDrives.getObject(Index));
	}

	public final int getDriveCount()
	{
		return FDrives.getCount();
	}

	/**
	 * Reports write progress with the count as it stood before this read, then adds ActualCount.
	 * Reads of 1,000 and then 500 from a 1,500-byte upload report 0 and then 1,000.
	 */
	protected final void handleProxyAfterRead(TObject Sender, long ActualCount)
	{
		reportProgress(FProxyProgressFunc, TSBDataStorageOperation.dsoWrite, FProxyTotal, FProxyProcessed);
		FProxyProcessed = (FProxyProcessed + ActualCount);
	}

	/**
	 * Reports read progress after each piece written into the download target, counting that
	 * piece. With a Content-Length of 2,000, an unknown total and pieces of 1,200 and 800, the
	 * reports are 0, 1,200 and 2,000, all of 2,000.
	 */
	protected final void handleProxyAfterWrite(TObject Sender, long ActualCount)
	{
		if (FProxyTotal == -1)
		{
			FProxyTotal = FHttpClient.getContentLength();

			// report start of transmission
			
			if (FProxyProcessed == 0)
			{
				reportProgress(FProxyProgressFunc, TSBDataStorageOperation.dsoRead, FProxyTotal, 0);
			}
		}


		FProxyProcessed = FProxyProcessed + ActualCount;

		reportProgress(FProxyProgressFunc, TSBDataStorageOperation.dsoRead, FProxyTotal, FProxyProcessed);
	}

	/**
	 * Only root folders can be retained, and only while drives are loaded. The decision belongs to
	 * the folder's drive, and a folder with no drive gives false.
	 */
	protected final boolean isRetainedFolder(TElOneDriveFolder Folder)
	{
		boolean Result;

		if (SBDumper.Dumper != null && SBDumper.Dumper.getLevel().fpcOrdinal() != 0)
		{
			if (Folder != null)
			{
				SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "Cloud", "SBOneDriveDataStorage", "TElOneDriveDataStorage", "IsRetainedFolder", "Folder DriveID: " + Folder.getDriveID());
				SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "Cloud", "SBOneDriveDataStorage", "TElOneDriveDataStorage", "IsRetainedFolder", "Folder ID: " + Folder.getID());
				SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "Cloud", "SBOneDriveDataStorage", "TElOneDriveDataStorage", "IsRetainedFolder", "Folder Description: " + Folder.getDescription());
				SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "Cloud", "SBOneDriveDataStorage", "TElOneDriveDataStorage", "IsRetainedFolder", "Folder ChildCount: " + SBStrUtils.intToStr(Folder.getChildCount()));
				SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "Cloud", "SBOneDriveDataStorage", "TElOneDriveDataStorage", "IsRetainedFolder", "Folder Root: " + SBUtils.sbBoolToStr(Folder.getRoot()));
				SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "Cloud", "SBOneDriveDataStorage", "TElOneDriveDataStorage", "IsRetainedFolder", "Folder Special: " + SBUtils.sbBoolToStr(Folder.getSpecial()));
			}
		}



		Result = false;

		if (Folder != null && Folder.FRoot && getDriveCount() != 0)
		{
			TElOneDriveDrive drive = Folder.getDrive();
			if (drive != null)
			{
				Result = drive.isRetainedlFolder(Folder);
			}

			if (SBDumper.Dumper != null && SBDumper.Dumper.getLevel().fpcOrdinal() != 0)
			{
				SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "Cloud", "SBOneDriveDataStorage", "TElOneDriveDataStorage", "IsRetainedFolder", "Result: " + SBUtils.sbBoolToStr(Result));
			}
		}

		return Result;
	}

	/**
	 * Lists every child of Folder through dsList with no filter. A null Folder falls back to the
	 * base list.
	 */
	protected final void listAll(TElOneDriveFolder Folder, TElDataStorageObjectList List)
	{
		TElOneDriveListParams Params;

		if (SBDumper.Dumper != null && SBDumper.Dumper.getLevel().fpcOrdinal() != 0)
		{
			if (Folder != null)
			{
				SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "Cloud", "SBOneDriveDataStorage", "TElOneDriveDataStorage", "ListAll", "Folder DriveID: " + Folder.getDriveID());
				SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "Cloud", "SBOneDriveDataStorage", "TElOneDriveDataStorage", "ListAll", "Folder ID: " + Folder.getID());
				SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "Cloud", "SBOneDriveDataStorage", "TElOneDriveDataStorage", "ListAll", "Folder Description: " + Folder.getDescription());
				SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "Cloud", "SBOneDriveDataStorage", "TElOneDriveDataStorage", "ListAll", "Folder ChildCount: " + SBStrUtils.intToStr(Folder.getChildCount()));
				SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "Cloud", "SBOneDriveDataStorage", "TElOneDriveDataStorage", "ListAll", "Folder Root: " + SBUtils.sbBoolToStr(Folder.getRoot()));
				SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "Cloud", "SBOneDriveDataStorage", "TElOneDriveDataStorage", "ListAll", "Folder Special: " + SBUtils.sbBoolToStr(Folder.getSpecial()));
			}
		}

		if (Folder != null)
		{
			Params = new TElOneDriveListParams(Folder.getDriveID(), Folder.getID(), SBStrUtils.EmptyString);
			try
			{
				dsList(Params, List);
			}
			finally
			{
				Object[] ParamsRef = {Params};
				SBUtils.freeAndNil(ParamsRef);
				Params = (TElOneDriveListParams)ParamsRef[0];
			}
		}
		else
		{
			list(List);
		}

		if (SBDumper.Dumper != null && SBDumper.Dumper.getLevel().fpcOrdinal() != 0)
		{
			if (List != null)
			{
				SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "Cloud", "SBOneDriveDataStorage", "TElOneDriveDataStorage", "ListAll", "Objects:");

				int i = 0;

				for (int stop=List.getCount()-1, index=i; index<=stop; index++)
				{
					i = index;
					SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "Cloud", "SBOneDriveDataStorage", "TElOneDriveDataStorage", "ListAll", "Name: " + List.getObject(i).getName());
					SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "Cloud", "SBOneDriveDataStorage", "TElOneDriveDataStorage", "ListAll", "Secured: " + SBUtils.sbBoolToStr(List.getObject(i).getSecured()));
					SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "Cloud", "SBOneDriveDataStorage", "TElOneDriveDataStorage", "ListAll", "RawSize: " + SBStrUtils.intToStr(List.getObject(i).getRawSize()));
				}
			}
		}
	}

	/**
	 * Like listAll, but dsList gets the OData filter "folder ne null", so only items with a folder
	 * facet come back.
	 */
	protected final void listFolders(TElOneDriveFolder Folder, TElDataStorageObjectList List)
	{
		TElOneDriveListParams Params;

		if (SBDumper.Dumper != null && SBDumper.Dumper.getLevel().fpcOrdinal() != 0)
		{
			if (Folder != null)
			{
				SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "Cloud", "SBOneDriveDataStorage", "TElOneDriveDataStorage", "ListFolders", "Folder DriveID: " + Folder.getDriveID());
				SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "Cloud", "SBOneDriveDataStorage", "TElOneDriveDataStorage", "ListFolders", "Folder ID: " + Folder.getID());
				SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "Cloud", "SBOneDriveDataStorage", "TElOneDriveDataStorage", "ListFolders", "Folder Description: " + Folder.getDescription());
				SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "Cloud", "SBOneDriveDataStorage", "TElOneDriveDataStorage", "ListFolders", "Folder ChildCount: " + SBStrUtils.intToStr(Folder.getChildCount()));
				SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "Cloud", "SBOneDriveDataStorage", "TElOneDriveDataStorage", "ListFolders", "Folder Root: " + SBUtils.sbBoolToStr(Folder.getRoot()));
				SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "Cloud", "SBOneDriveDataStorage", "TElOneDriveDataStorage", "ListFolders", "Folder Special: " + SBUtils.sbBoolToStr(Folder.getSpecial()));
			}
		}

		if (Folder != null)
		{
			Params = new TElOneDriveListParams(Folder.getDriveID(), Folder.getID(), "folder ne null");
			try
			{
				dsList(Params, List);
			}
			finally
			{
			Object[] ParamsRef = {Params};
			SBUtils.freeAndNil(ParamsRef);
			Params = (TElOneDriveListParams)ParamsRef[0];
			}
		}
		else
		{
			list(List);
		}

		if (SBDumper.Dumper != null && SBDumper.Dumper.getLevel().fpcOrdinal() != 0)
		{
			if (List != null)
			{
			 	SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "Cloud", "SBOneDriveDataStorage", "TElOneDriveDataStorage", "ListFolders", "Objects:");

				int i = 0;

				for (int stop=List.getCount()-1, index=i; index<=stop; index++)
				{
					i = index;
					SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "Cloud", "SBOneDriveDataStorage", "TElOneDriveDataStorage", "ListFolders", "Name: " + List.getObject(i).getName());
					SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "Cloud", "SBOneDriveDataStorage", "TElOneDriveDataStorage", "ListFolders", "Secured: " + SBUtils.sbBoolToStr(List.getObject(i).getSecured()));
					SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "Cloud", "SBOneDriveDataStorage", "TElOneDriveDataStorage", "ListFolders", "RawSize: " + SBStrUtils.intToStr(List.getObject(i).getRawSize()));
				}
			}
		}
	}

  /**
   * Returns the drive object for a drive JSON. If FDrives already has one with that id, it is
   * reloaded and reused; otherwise a new one is created and added to FDrives. RemoveFromList
   * empties the reused entry's object in FDrives but keeps its id key, which is what freeNewDrives
   * checks. A new drive that fails to load is freed before the error goes on.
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
    Index = FDrives.indexOf(DriveObject.getStringValue("id"));
    if (Index < 0)
    {
      result = new TElOneDriveDrive(this);
      try
      {
        result.load(DriveObject, false);
        FDrives.addObject(result.getID(), result);
      }
      catch ( Throwable e )
      {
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

  /**
   * Loads one owner's drives into List and returns whether refreshDrives may stop looking at
   * further sources. UseDrives ordinal 0 does nothing and returns false, ordinal 1 loads only the
   * owner's default drive, and any other value loads the owner's whole drive collection.
   * NewDefaultDriveId[0] is written only while empty, so the first default drive id found is kept.
   */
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
      Response = performGet( URL, 200, false);
      try
      {
        checkODataContext( Response, "https://graph.microsoft.com/v1.0/$metadata#drives/$entity" );
        // With SkipPersonal set, a default drive whose driveType is "personal" ends the call with
        // true before anything is added.
        if (SkipPersonal)
        {
          result = SBStrUtils.stringEquals(Response.getStringValue("driveType"), "personal");
          if (result)
          {
            return result;
          }
        }
        if (SBStrUtils.stringIsEmpty(NewDefaultDriveId[0]))
        {
          NewDefaultDriveId[0] = Response.getStringValue("id");
        }
        if (!(UseDrives.fpcOrdinal() == 1))
        {
          SBUtils.freeAndNil(new Object[] {Response});
          Response = null;
          URL = driveComposeUrlForAllDrives( OwnerId );
          Response = performGet( URL, 200, false);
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
                Drive = loadDrive( DriveData, true );
                List.addObject(Drive.getID(), Drive);
                // result becomes true once any loaded drive has driveType ordinal 1 and then stays
                // true. Drives with ordinals 0, 1 and 2, in that order, give true.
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
        // Each response is freed here, including on the early return for a personal drive.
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
   * Turns each JSON object in the "value" array of Response into a file or folder and adds it to
   * List. Entries of any other kind are skipped. An entry whose load throws is freed and skipped,
   * unless the default exception handler says the error must be raised.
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
	            if (SBBaseClasses.defaultExceptionHandler(e, getInternalObjectID()))
	              throw e;
	            
	            SBUtils.freeAndNil(new Object[] {Item});
	            continue;
	          }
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
   * Parses the whole of FHttpOutput as JSON and returns it as an object the caller owns. With
   * RaiseOnError false, an empty buffer, unparsable text or a non-object reply gives null. With it
   * true, each of those throws 129069.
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
    if (!(SBStreams.streamSize(FHttpOutput) == 0))
    {
      try
      {
        Content = SBStreams.streamReadAll(FHttpOutput);
        Entity = TElJsonEntity.read(Content);
      }
      catch ( Exception e )
      {
        if (!RaiseOnError)
          return null;
        // The default exception handler decides whether the original parse error passes through
        // unchanged or is replaced by 129069.
        if (SBBaseClasses.defaultExceptionHandler(e, getInternalObjectID()))
          throw e;
        throw new EElOneDriveDataStorageError(129069, "Invalid server response\r\n" + e.getMessage());
      }
      Content = new byte[0];
      if ((Entity == null) || !(Entity instanceof TElJsonObject))
      {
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
   * Sends a DELETE and requires exactly ExpectedStatusCode. Any other status throws
   * EElOneDriveServerError carrying the status, and the body is not parsed.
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

	/**
	 * GETs Url and returns the parsed JSON, owned by the caller. expectedStatus 0 accepts any
	 * status. On a matching status, an empty body gives null when allowEmptyResponse is set and an
	 * error otherwise. On a mismatch, the body is parsed without raising, handed to
	 * EElOneDriveServerError with the status, and freed on the way out.
	 */
	protected final TElJsonObject performGet( String Url, int expectedStatus, boolean allowEmptyResponse ) {
		TElJsonObject Result;

		Result = null;

		if ((SBDumper.Dumper != null) && ((SBDumper.Dumper.getLevel().fpcOrdinal()) != 0)) {
			SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "Cloud", "SBOneDriveDataStorage", "TElOneDriveDataStorage", "PerformGet", "Url: " + Url);
			SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "Cloud", "SBOneDriveDataStorage", "TElOneDriveDataStorage", "PerformGet", "ExpectedStatus: " + SBStrUtils.intToStr(expectedStatus));
			SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "Cloud", "SBOneDriveDataStorage", "TElOneDriveDataStorage", "PerformGet", "AllowEmptyResponse: " + SBUtils.sbBoolToStr(allowEmptyResponse));
		}

		this.checkTransport();
		this.checkAccessToken();
		this.FHttpClient.get(Url);
		if (((expectedStatus) == 0 ) || (this.FHttpClient.getServerStatusCode()==expectedStatus)) {
			// The size is read from the client's current output stream, which checkTransport
			// normally points at FHttpOutput.
			if (SBStreams.streamSize(this.FHttpClient.getOutputStream()) != 0) {
				Result = this.parseServerResponse(true);

				if ((SBDumper.Dumper != null) && ((SBDumper.Dumper.getLevel().fpcOrdinal()) != 0) && (Result != null)) {
					SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "Cloud", "SBOneDriveDataStorage", "TElOneDriveDataStorage", "PerformGet", "Result: " + Result.getText());
				}
			}

			else {
				if (!(allowEmptyResponse)) {
					throw new EElOneDriveDataStorageError(129069, "Empty server response");
				}
			}

			return Result;
		}

		try {
			Result = this.parseServerResponse(false);

			throw new EElOneDriveServerError(129069, this.FHttpClient.getServerStatusCode(), Result);
		}
		finally {
			Object[] os = {Result};
			SBUtils.freeAndNil(os);
			Result = (TElJsonObject) os[0];
		}
	}

	/**
	 * Serialises Data as JSON into a temporary stream and sends it with PATCH. The JSON content
	 * type is set for this request only. The reply is parsed before the status check, so
	 * raiseServerError can read the service's error object.
	 */
	protected final TElJsonObject performPatch( String Url, TElJsonObject Data, int expectedStatus, boolean allowEmptyResponse ) {
		TElJsonObject Result;
		TElMemoryStream str;

		Result = null;
		str = null;

		if ((SBDumper.Dumper != null) && ((SBDumper.Dumper.getLevel().fpcOrdinal()) != 0)) {
			SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "Cloud", "SBOneDriveDataStorage", "TElOneDriveDataStorage", "PerformPatch", "Url: " + Url);
			if (Data != null) {
				SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "Cloud", "SBOneDriveDataStorage", "TElOneDriveDataStorage", "PerformPatch", "Data: " + Data.getText());
			}

			SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "Cloud", "SBOneDriveDataStorage", "TElOneDriveDataStorage", "PerformPatch", "ExpectedStatus: " + SBStrUtils.intToStr(expectedStatus));
			SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "Cloud", "SBOneDriveDataStorage", "TElOneDriveDataStorage", "PerformPatch", "AllowEmptyResponse: " + SBUtils.sbBoolToStr(allowEmptyResponse));
		}

		this.checkTransport();
		this.checkAccessToken();
		str = new TElMemoryStream();
		try {
			Data.write(str);

			SBStreams.setStreamPosition(str,0);

			this.FHttpClient.getRequestParameters().setContentType(SBJSON.CJsonMimeType);
			this.FHttpClient.customRequest(Url, "PATCH", str, false);
		}
		finally {
			this.FHttpClient.getRequestParameters().setContentType(SBStrUtils.EmptyString);
			Object[] os = {str};
			SBUtils.freeAndNil(os);
			str = (TElMemoryStream) os[0];
		}

		Result = this.parseServerResponse(false);

		if (!((expectedStatus) == 0 ) && !(this.FHttpClient.getServerStatusCode()==expectedStatus)) {
			TElJsonObject[] errHolder = {Result};
			this.raiseServerError(this.FHttpClient.getServerStatusCode(), errHolder);
			Result = errHolder[0];
		}
		if ((Result == null) && !(allowEmptyResponse)) {
			throw new EElOneDriveDataStorageError(129069, "Empty server response");
		}

		if ((SBDumper.Dumper != null) && ((SBDumper.Dumper.getLevel().fpcOrdinal()) != 0) && (Result != null)) {
			SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "Cloud", "SBOneDriveDataStorage", "TElOneDriveDataStorage", "PerformPatch", "Result: " + Result.getText());
		}

		return Result;
	}

	/**
	 * Works like performPatch, but with POST. A null Data sends an empty body with an explicit
	 * "Content-Length: 0" header. That header is removed by clearing every custom header
	 * afterwards.
	 */
	protected final TElJsonObject performPost( String Url, TElJsonObject Data, int expectedStatus, boolean allowEmptyResponse ) {
		TElJsonObject Result;
		TElMemoryStream str;

		Result = null;
		str = null;

		if ((SBDumper.Dumper != null) && ((SBDumper.Dumper.getLevel().fpcOrdinal()) != 0)) {
			SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "Cloud", "SBOneDriveDataStorage", "TElOneDriveDataStorage", "PerformPost", "Url: " + Url);
			if (Data != null) {
				SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "Cloud", "SBOneDriveDataStorage", "TElOneDriveDataStorage", "PerformPost", "Data: " + Data.getText());
			}

			SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "Cloud", "SBOneDriveDataStorage", "TElOneDriveDataStorage", "PerformPost", "ExpectedStatus: " + SBStrUtils.intToStr(expectedStatus));
			SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "Cloud", "SBOneDriveDataStorage", "TElOneDriveDataStorage", "PerformPost", "AllowEmptyResponse: " + SBUtils.sbBoolToStr(allowEmptyResponse));
		}

		this.checkTransport();
		this.checkAccessToken();
		if (Data != null) {
			str = new TElMemoryStream();
			try {
				Data.write(str);

				SBStreams.setStreamPosition(str,0);

				this.FHttpClient.getRequestParameters().setContentType(SBJSON.CJsonMimeType);
				this.FHttpClient.post(Url, str, false);
			}
			finally {
				this.FHttpClient.getRequestParameters().setContentType(SBStrUtils.EmptyString);
				Object[] os = {str};
				SBUtils.freeAndNil(os);
				str = (TElMemoryStream) os[0];
			}
		}

		else {
			// clear() below removes all custom headers, not only the one added here.
			this.FHttpClient.getRequestParameters().getCustomHeaders().add("Content-Length: 0");
			this.FHttpClient.getRequestParameters().setContentType(SBJSON.CJsonMimeType);
			try {
				this.FHttpClient.post(Url, "");
			}
			finally {
				this.FHttpClient.getRequestParameters().setContentType(SBStrUtils.EmptyString);
				this.FHttpClient.getRequestParameters().getCustomHeaders().clear();
			}
		}

		Result = this.parseServerResponse(false);

		if (!((expectedStatus) == 0 ) && !(this.FHttpClient.getServerStatusCode()==expectedStatus)) {
			TElJsonObject[] errHolder = {Result};
			this.raiseServerError(this.FHttpClient.getServerStatusCode(), errHolder);
			Result = errHolder[0];
		}
		if ((Result == null) && !(allowEmptyResponse)) {
			throw new EElOneDriveDataStorageError(129069, "Empty server response");
		}

		if ((SBDumper.Dumper != null) && ((SBDumper.Dumper.getLevel().fpcOrdinal()) != 0) && (Result != null)) {
			SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "Cloud", "SBOneDriveDataStorage", "TElOneDriveDataStorage", "PerformPost", "Result: " + Result.getText());
		}

		return Result;
	}

	/**
	 * Streams Data as application/octet-stream and parses the JSON reply. The caller owns the
	 * result, which for content uploads is the updated item.
	 */
	protected final TElJsonObject performPut( String Url, TElStream Data, int expectedStatus, boolean allowEmptyResponse ) {
		TElJsonObject Result;

		Result = null;

		if ((SBDumper.Dumper != null) && ((SBDumper.Dumper.getLevel().fpcOrdinal()) != 0)) {
			SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "Cloud", "SBOneDriveDataStorage", "TElOneDriveDataStorage", "PerformPut", "Url: " + Url);
			if (Data != null) {
				SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlTrace, getInternalObjectID(), "Cloud", "SBOneDriveDataStorage", "TElOneDriveDataStorage", "PerformPut", "Stream:");
				SBDumper.Dumper.writeBinary(TSBDumperDetailLevel.ddlTrace, getInternalObjectID(), "Cloud", "SBOneDriveDataStorage", "TElOneDriveDataStorage", "PerformPut", Data);
			}

			SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "Cloud", "SBOneDriveDataStorage", "TElOneDriveDataStorage", "PerformPut", "ExpectedStatus: " + SBStrUtils.intToStr(expectedStatus));
			SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "Cloud", "SBOneDriveDataStorage", "TElOneDriveDataStorage", "PerformPut", "AllowEmptyResponse: " + SBUtils.sbBoolToStr(allowEmptyResponse));
		}

		this.checkTransport();
		this.checkAccessToken();
		this.FHttpClient.getRequestParameters().setContentType("application/octet-stream");
		try {
			this.FHttpClient.put(Url, Data,false);
		}
		finally {
			this.FHttpClient.getRequestParameters().setContentType(SBStrUtils.EmptyString);
		}

		Result = this.parseServerResponse(false);

		if (!((expectedStatus) == 0 ) && !(this.FHttpClient.getServerStatusCode()==expectedStatus)) {
			TElJsonObject[] errHolder = {Result};
			this.raiseServerError(this.FHttpClient.getServerStatusCode(), errHolder);
			Result = errHolder[0];
		}
		if ((Result == null) && !(allowEmptyResponse)) {
			throw new EElOneDriveDataStorageError(129069, "Empty server response");
		}

		if ((SBDumper.Dumper != null) && ((SBDumper.Dumper.getLevel().fpcOrdinal()) != 0) && (Result != null)) {
			SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "Cloud", "SBOneDriveDataStorage", "TElOneDriveDataStorage", "PerformPut", "Result: " + Result.getText());
		}

		return Result;
	}

	// Always throws; frees the caller's response object (Err[0]) before leaving.
	protected final void raiseServerError(int ResponseCode, TElJsonObject[] Err) {
		TElJsonEntity Message;

		Message = null;

		if ((SBDumper.Dumper != null) && ((SBDumper.Dumper.getLevel().fpcOrdinal()) != 0)) {
			SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "Cloud", "SBOneDriveDataStorage", "TElOneDriveDataStorage", "RaiseServerError", "ResponseCode: " + SBStrUtils.intToStr(ResponseCode));
		}

		// Without a parsed body there is no error object to report, so the generic
		// invalid-response error is raised.
		if (Err[0] == null) {
			throw new EElOneDriveDataStorageError(129069, "Invalid server response");
		}

		try {
			// A Graph error reply wraps its details in an "error" object, which becomes
			// EElOneDriveServerError 129072 with the HTTP status. Any other body gives 129069.
			Message = Err[0].getValueIfExists("error");
			if ((Message != null) && (Message instanceof TElJsonObject)) {
				throw new EElOneDriveServerError(129072, ResponseCode, (TElJsonObject) Message);
			}

			else {
				throw new EElOneDriveDataStorageError(129069, "Invalid server response");
			}

		}
		finally {
			Object[] os = {Err[0]};
			SBUtils.freeAndNil(os);
			Err[0] = (TElJsonObject) os[0];
		}
	}

	/**
	 * Rebuilds the drive list in a new TElStringList, which replaces FDrives only after every
	 * source has loaded. On failure, the drives created along the way are freed and the old list
	 * stays. Sources are tried in the order user, company, groups, and each later one runs only
	 * while the earlier loadDrives calls returned false.
	 */
	public final void refreshDrives()
	{
		String defDriveId;
		TElStringList drives;
		boolean usersDone;
		usersDone = false;
		
		defDriveId = obnorix.Base.SBStrUtils.EmptyString;
		drives = new TElStringList();
		try
		{
			if (FUseUserDrives.fpcOrdinal() != 0)
			{
				String[] driveIdRef = new String[1];
				system.fpc_initialize_array_unicodestring(driveIdRef, 0);
				driveIdRef[0] = defDriveId;
				// "me" selects the signed-in account. SkipPersonal is false here, so a personal
				// drive is kept.
				usersDone = this.loadDrives("me", FUseUserDrives, false, drives, driveIdRef);
				defDriveId = driveIdRef[0];
			}
			if(!usersDone && FUseCompanyDrives.fpcOrdinal() != 0)
			{
				String companyId = obnorix.Base.SBStrUtils.EmptyString;
				String[] driveIdRef = new String[1];
				system.fpc_initialize_array_unicodestring(driveIdRef, 0);
				driveIdRef[0] = defDriveId;
				// The empty owner id makes loadDrives use the bare /drive and /drives URLs, and
				// personal drives are skipped.
				usersDone = this.loadDrives(companyId, FUseCompanyDrives, true, drives, driveIdRef);
				defDriveId = driveIdRef[0];
			}
			if (!usersDone && FUseGroupsDrives.fpcOrdinal() != 0)
			{
				// Fall back to the drives of the groups the current account belongs to.
				TElJsonObject gr;
				try
				{
					// A 404 from the membership query means there are no groups to visit. Any
					// other server error propagates.
					gr = this.performGet("https://graph.microsoft.com/v1.0/me/memberOf", 200, false);
				}
				catch (EElOneDriveServerError e)
				{
					if (e.getSupplErrorCode() == 404)
					{
						gr = null;
					}
					else
					{
						throw e;
					}
				}
				if (gr != null)
				{
					try
					{
						this.checkODataContext(gr, "https://graph.microsoft.com/v1.0/$metadata#directoryObjects");
						TElJsonArray values;
						values = gr.getArrayIfExists("value");
						if (values != null)
						{
							if (values.getLength() != 0)
							{

								for (int i = 0, stop = values.getLength() - 1; i <= stop; i++)
								{
									TElJsonObject it;
									it = values.getObjectIfExists(i);
									if (it != null)
									{
										// Only entries typed as groups are used. Other directory
										// objects in the membership list are skipped.
										if (this.checkODataType(it, "#microsoft.graph.group"))
										{
											String gid;
											gid = it.getStringValue("id", SBStrUtils.EmptyString);
											if (!obnorix.Base.SBStrUtils.stringIsEmpty(gid))
											{
												String[] driveIdRef = new String[1];
												system.fpc_initialize_array_unicodestring(driveIdRef, 0);
												driveIdRef[0] = defDriveId;
												// The return value is ignored here, so every group
												// is visited.
												this.loadDrives(gid, FUseGroupsDrives, true, drives, driveIdRef);
												defDriveId = driveIdRef[0];
											}
										}
									}
								}
							}
						}
					}
					finally
					{
						Object[] grRef = {gr};
						SBUtils.freeAndNil(grRef);
						gr = (TElJsonObject) grRef[0];
					}
				}
			}
		}
		catch (Throwable e)
		{
			this.freeNewDrives(drives);
			Object[] drivesRef = {drives};
			SBUtils.freeAndNil(drivesRef);
			drives = (TElStringList) drivesRef[0];
			throw e;
		}
		// The old list object is freed, and the drives reused from it now live in the new list.
		Object[] oldDrivesRef = {FDrives};
		SBUtils.freeAndNil(oldDrivesRef);
		FDrives = (TElStringList) oldDrivesRef[0];


		FDrives = drives;
		// An existing default drive is kept if its id is still present. Otherwise the first owner
		// default drive id that was found is used, and failing that the first drive in the list.
		if (FDefaultDrive == null || this.findDrive(FDefaultDrive.getID()) == null)
		{
			FDefaultDrive = this.findDrive(defDriveId);
			if (FDefaultDrive == null && FDrives.getCount() != 0)
			{
				FDefaultDrive = (TElOneDriveDrive)FDrives.getObject(0);
			}
		}
	}

	/**
	 * Re-reads obj's metadata from the server and loads it back into obj. A null obj does nothing,
	 * and the fetched JSON is freed even if load throws.
	 */
	protected final void refreshObject(TElOneDriveDataStorageObject obj)
	{
		if ((SBDumper.Dumper != null) && (SBDumper.Dumper.getLevel().fpcOrdinal() != 0))
		{
			if (obj == null)
			{
				SBDumper.Dumper.writeString((TSBDumperDetailLevel.ddlDebug), ((TSBBaseObject)this).getInternalObjectID(), "Cloud", "SBOneDriveDataStorage", "TElOneDriveDataStorage", "RefreshObject", "Obj: NULL");
			}
			else
			{
				SBDumper.Dumper.writeString((TSBDumperDetailLevel.ddlDebug), ((TSBBaseObject)this).getInternalObjectID(), "Cloud", "SBOneDriveDataStorage", "TElOneDriveDataStorage", "RefreshObject", "Obj ID: " + obj.getID());
				SBDumper.Dumper.writeString((TSBDumperDetailLevel.ddlDebug), ((TSBBaseObject)this).getInternalObjectID(), "Cloud", "SBOneDriveDataStorage", "TElOneDriveDataStorage", "RefreshObject", "Obj DriveID: " + obj.getDriveID());
			}
		}

		if (obj == null)
		{
			return;
		}
		TElJsonObject meta;
		meta = this.driveItemGet(obj.getDriveID(), obj.getID());
		try
		{
			obj.load(meta, true);
		}
		finally
		{
			Object[] metaRef = {meta};
			SBUtils.freeAndNil(metaRef);
			meta = (TElJsonObject) metaRef[0];
		}
	}

	/**
	 * Calls the progress callback, if its method is set, with a cancel flag preset to false. A
	 * callback that sets the flag aborts the operation with 129042, which chunkedUpload checks
	 * before dropping its upload session.
	 */
	protected final void reportProgress(TSBDataStorageProgressFunc progressFunc, TSBDataStorageOperation operation, long total, long progress)
	{
		TSBBoolean cancel = new TSBBoolean();
		TSBDataStorageProgressFunc func = new TSBDataStorageProgressFunc();
		progressFunc.fpcDeepCopy(func);

		if (func.method.code != null)
		{
			TSBBoolean.assign(false).fpcDeepCopy(cancel);
			func.invoke(operation, total, progress, null, cancel);
			
			if (TSBBoolean.assign(cancel))
			{
				throw new EElOneDriveDataStorageError(129042, "Operation interrupted by user");
			}
		}
	}

	/**
	 * Asks the upload session how much the server holds and returns the offset to continue from.
	 * If the status query fails, the session is forgotten and 0 is returned. A missing or empty
	 * nextExpectedRanges gives 0 and keeps the session, so chunkedUpload restarts it from the
	 * beginning. Otherwise the smallest start among the ranges is returned.
	 */
	protected final long resumeUpload(TElOneDriveFile obj)
	{
		long result;
		TElJsonObject jstat;
		int st;
		long offset;
		result = 0L;

		if ((SBDumper.Dumper != null) && (SBDumper.Dumper.getLevel().fpcOrdinal() != 0))
		{
			if (obj == null)
			{
				SBDumper.Dumper.writeString((TSBDumperDetailLevel.ddlDebug), ((TSBBaseObject)this).getInternalObjectID(), "Cloud", "SBOneDriveDataStorage", "TElOneDriveDataStorage", "ResumeUpload", "Obj: NULL");
			}
			else
			{
				SBDumper.Dumper.writeString((TSBDumperDetailLevel.ddlDebug), ((TSBBaseObject)this).getInternalObjectID(), "Cloud", "SBOneDriveDataStorage", "TElOneDriveDataStorage", "ResumeUpload", "Obj ID: " + obj.getID());
				SBDumper.Dumper.writeString((TSBDumperDetailLevel.ddlDebug), ((TSBBaseObject)this).getInternalObjectID(), "Cloud", "SBOneDriveDataStorage", "TElOneDriveDataStorage", "ResumeUpload", "Obj DriveID: " + obj.getDriveID());
				SBDumper.Dumper.writeString((TSBDumperDetailLevel.ddlDebug), ((TSBBaseObject)this).getInternalObjectID(), "Cloud", "SBOneDriveDataStorage", "TElOneDriveDataStorage", "ResumeUpload", "Obj FUploadSessionUrl: " + obj.FUploadSessionUrl);
			}
		}

		try
		{
			jstat = this.performGet(obj.FUploadSessionUrl, 200, false);
		}
		catch (EElOneDriveServerError e)
		{
			// On a server error, forget the upload session;
			// the upload starts over from scratch.
			String[] urlRef = new String[1];
			system.fpc_initialize_array_unicodestring(urlRef, 0);
			urlRef[0] = obj.FUploadSessionUrl;
			SBUtils.releaseString(urlRef);
			obj.FUploadSessionUrl = urlRef[0];
			return result;
		}
		try
		{
			// st 1 is only the starting value. 0 means ranges were found, and 2 means a restart
			// from zero.
			st = 1;
			// Long.MAX_VALUE marks that no start offset has been parsed yet.
			offset = Long.MAX_VALUE;


			TElJsonArray ranges;
			ranges = jstat.getArrayIfExists("nextExpectedRanges");
			if (ranges == null)
			{
				// The server did not return next expected
				// range.
				st = 2;
				offset = 0;
			}
			else if (ranges.getLength() != 0)
			{
				st = 0;

				for (int i = 0, stop = ranges.getLength() - 1; i <= stop; i++)
				{
					String r;
					int p;
					r = ranges.getStringValue(i, obnorix.Base.SBStrUtils.EmptyString);
					if (!obnorix.Base.SBStrUtils.stringIsEmpty(r))
					{
						// Ranges "26-" and "100-199" give starts of 26 and 100, and the smaller,
						// 26, is the offset to resume from. Entries without a '-' or with an
						// unparsable start are skipped.
						p = obnorix.Base.SBStrUtils.stringIndexOf(r, '-');
						if (p >= 1)
						{
							String s;
							long l;
							s = obnorix.Base.SBStrUtils.stringSubstring(r, 1, p - 1);
							long[] valueRef = new long[1];
							boolean parsed = obnorix.Base.SBStrUtils.tryStrToInt64(s, valueRef);
							l = valueRef[0];
							if (parsed)
							{
								String[] sRef = new String[1];
								system.fpc_initialize_array_unicodestring(sRef, 0);
								sRef[0] = s;
								SBUtils.releaseString(sRef);
								s = sRef[0];
								if (offset > l)
								{
									offset = l;
								}
							}
						}
					}
				}
			}
			else
			{
				// The server returned empty list of next
				// expected ranges. This means that the
				// upload should begin from scratch.
				st = 2;
				offset = 0;
			}
		}
		finally
		{
			Object[] jstatRef = {jstat};
			SBUtils.freeAndNil(jstatRef);
			jstat = (TElJsonObject) jstatRef[0];
		}
		if (st == 0)
		{
			// Ranges were listed but none could be parsed, so the session is cancelled and the
			// upload starts over with a new session at 0.
			if (offset == Long.MAX_VALUE)
			{
				this.cancelUpload(obj);

				if ((SBDumper.Dumper != null) && (SBDumper.Dumper.getLevel().fpcOrdinal() != 0))
				{
					SBDumper.Dumper.writeString((TSBDumperDetailLevel.ddlDebug), ((TSBBaseObject)this).getInternalObjectID(), "Cloud", "SBOneDriveDataStorage", "TElOneDriveDataStorage", "ResumeUpload", "Result: " + obnorix.Base.SBStrUtils.intToStr(result));
				}

				return result;
			}
			result = offset;
		}
		return result;
	}

	/**
	 * Negative values are ignored. Other values are capped at 62,914,560, which is 192 frames,
	 * then rounded down to whole 327,680-byte frames, with at least one frame. 1,000,000 leaves a
	 * remainder of 16,960 and becomes 983,040, while 100,000 rounds to 0 and becomes 327,680.
	 */
	public final void setChunkedUploadChunkSize(long value)
	{
		long frameSize;
		if (value < 0)
		{
			return;
		}
		if (value > 62914560L)
		{
			// Cap the chunk size.
			value = 62914560L;
		}
		// The chunk size is rounded down to a multiple of 320 KiB.
		frameSize = value % 327680L;
		if (frameSize != 0)
		{
			FChunkedUploadChunkSize = value - frameSize;
		}
		else
		{
			FChunkedUploadChunkSize = value;
		}
		if (FChunkedUploadChunkSize == 0)
		{
			FChunkedUploadChunkSize = 327680L;
		}
	}

	/**
	 * The owned buffer is detached from the old client and freed before the switch. The old client
	 * itself is not freed, and the next checkTransport attaches a new buffer to the new client.
	 */
	public final void setHttpClient(TElHTTPSClient value)
	{
		if (FHttpClient != null)
		{
			if (FHttpClient.getOutputStream() == FHttpOutput)
			{
				FHttpClient.setOutputStream(null);
			}
			Object[] outputRef = {FHttpOutput};
			SBUtils.freeAndNil(outputRef);
			FHttpOutput = (TElMemoryStream) outputRef[0];
		}
		FHttpClient = value;
	}

	/**
	 * First step of sign-in. While an access token is held, the call only frees any pending OAuth
	 * helper and returns an empty string. Otherwise it closes the session, sets up the client and
	 * tries the stored refresh token: on success the tokens and drives are loaded and an empty
	 * string is returned. With no refresh token, or after a rejection, it returns the
	 * authorization URL, and completeAuthorization must follow.
	 */
	public final String startAuthorization()
	{
		try
		{
			String result;
			int st;


			TElOAuth2Request req;
			result = obnorix.Base.SBStrUtils.EmptyString;
			Object[] oauthRef = {FOAuth};
			SBUtils.freeAndNil(oauthRef);
			FOAuth = (TElOAuth2Client) oauthRef[0];
			if (obnorix.Base.SBStrUtils.stringIsEmpty(FAccessToken))
			{
				this.closeSession();
				this.checkTransport();
				// While no token exists, compression and OAuth2 are off and the password is blank.
				// Up to three redirects are followed, over HTTP/1.1 with keep-alive preferred.
				FHttpClient.setUseCompression(false);
				FHttpClient.setUseOAuth2(false);
				FHttpClient.getRequestParameters().setPassword(obnorix.Base.SBStrUtils.EmptyString);
				FHttpClient.setMaxRedirections(3);
				FHttpClient.setKeepAlivePolicy(TSBHTTPKeepAlivePolicy.kapPreferKeepAlive);
				FHttpClient.setHTTPVersion(TSBHTTPVersion.hvHTTP11);
				FOAuth = this.createOAuthClient();

				if (!obnorix.Base.SBStrUtils.stringIsEmpty(FRefreshToken))
				{
					FOAuth.setRefreshToken(FRefreshToken);
					st = 0; // Failure.

					req = FOAuth.refresh();
					try
					{
						FHttpClient.getRequestParameters().getCustomHeaders().assign(req.getHeader());
						// The buffer is emptied so the refresh reply is the only content read back
						// below.
						SBStreams.streamClear(FHttpOutput);
						try
						{
							FHttpClient.post(req.getURL(), req.getBody());
						}
						finally
						{
							FHttpClient.getRequestParameters().getCustomHeaders().clear();
						}
						byte[] res;
						res = SBStreams.streamReadAll(FHttpOutput);
						SBStreams.streamClear(FHttpOutput);
						try
						{
							Object[] reqRef = {req};
							SBUtils.freeAndNil(reqRef);
							req = (TElOAuth2Request) reqRef[0];
							// A null follow-up request from the helper means the refresh reply
							// contained a token.
							req = FOAuth.process(FHttpClient.getResponseHeaders(), res);
							if (req == null)
							{
								FAccessToken = FOAuth.getAccessToken();
								FAccessTokenExpiresAt = FOAuth.getExpiresAt();
								// The refresh token is replaced only when the reply carries a new
								// one.
								if (!obnorix.Base.SBStrUtils.stringIsEmpty(FOAuth.getRefreshToken()))
								{
									FRefreshToken = FOAuth.getRefreshToken();
								}
								FHttpClient.getRequestParameters().setPassword(FAccessToken);
								FHttpClient.setUseOAuth2(true);
								FHttpClient.getRequestParameters().getCustomHeaders().clear();
								Object[] clientRef = {FOAuth};
								SBUtils.freeAndNil(clientRef);
								FOAuth = (TElOAuth2Client) clientRef[0];
								this.refreshDrives();
								st = 2; // Success.
							}
						}
						catch (EElOAuth2ServerError serverError)
						{
							// Only a server error whose code equals one fixed value is absorbed.
							// The stored refresh token is then released and the flow falls through
							// to interactive authorization. Every other OAuth server error
							// propagates.
							if (system.fpc_unicodestr_compare_equal(serverError.getError(), "\u0069\u006e\u0076\u0061\u006c\u0069\u0064\u005f\u0067\u0072\u0061\u006e\u0074") != 0)
							{
								throw serverError;
							}
							else
							{
								st = 0;
								String[] tokenRef = new String[1];
								system.fpc_initialize_array_unicodestring(tokenRef, 0);
								tokenRef[0] = FRefreshToken;
								SBUtils.releaseString(tokenRef);
								FRefreshToken = tokenRef[0];
							}
						}
					}
					finally
					{
						Object[] reqRef = {req};
						SBUtils.freeAndNil(reqRef);
						req = (TElOAuth2Request) reqRef[0];
					}
					// st 2 returns the empty result at once. st 0 goes on to the interactive start
					// below.
					if (st != 0)
					{
						return result;
					}
				}

				// The URL in the start request is the page the user must open. FOAuth stays alive
				// so completeAuthorization can finish the exchange.
				req = FOAuth.start();
				try
				{
					result = req.getURL();
				}
				finally
				{
					Object[] reqRef = {req};
					SBUtils.freeAndNil(reqRef);
					req = (TElOAuth2Request) reqRef[0];
				}
			}
			return result;
		}
		catch (Throwable e)
		{
			throw rethrowUnchecked(e);
		}
	}

	/**
	 * The body is empty, so calling it has no effect.
	 */
	public static void fpc_init_typed_consts_helper()
	{
	}

	public String getAccessToken()
	{
		return FAccessToken;
	}

	/**
	 * Returns the time of access token expiration.
	 */
	public Date getAccessTokenExpiration()
	{
		return FAccessTokenExpiresAt;
	}

	/**
	 * Returns the size of a chunk used in chunked uploads.
	 */
	public long getChunkedUploadChunkSize()
	{
		return FChunkedUploadChunkSize;
	}

	/**
	 * Returns the object size threshold for chunked uploads.
	 */
	public long getChunkedUploadThreshold()
	{
		return FChunkedUploadThreshold;
	}

	/**
	 * Specifies the OAuth client ID.
	 */
	public String getClientID()
	{
		return FClientId;
	}

	/**
	 * Specifies the OAuth client secret.
	 */
	public String getClientSecret()
	{
		return FClientSecret;
	}

	/**
	 * Returns the default OneDrive drive, selected by refreshDrives.
	 */
	public TElOneDriveDrive getDefaultDrive()
	{
		return FDefaultDrive;
	}

	/**
	 * Points to the HTTP client used to work with Onedrive servers.
	 */
	public TElHTTPSClient getHTTPClient()
	{
		return FHttpClient;
	}

	/**
	 * Only createOAuthClient reads this flag, so a change affects the next sign-in only.
	 */
	public boolean getReadOnly()
	{
		return FReadOnly;
	}

	/**
	 * An empty value means createOAuthClient uses the out-of-band redirect URN.
	 */
	public String getRedirectURL()
	{
		return FRedirectUrl;
	}

	/**
	 * Allows persisting the refresh token between sessions.
	 */
	public String getRefreshToken()
	{
		return FRefreshToken;
	}

	/**
	 * Enables use of company's OneDrive drives.
	 */
	public TSBOneDriveDrivesUsage getUseCompanyDrives()
	{
		return FUseCompanyDrives;
	}

	/**
	 * Enables use of OneDrive drives of the groups
	 * to which current account belongs.
	 */
	public TSBOneDriveDrivesUsage getUseGroupsDrives()
	{
		return FUseGroupsDrives;
	}

	/**
	 * Enables use of per-user OneDrive drives.
	 */
	public TSBOneDriveDrivesUsage getUseUserDrives()
	{
		return FUseUserDrives;
	}

	/**
	 * Sets the object size threshold for chunked uploads.
	 */
	public final void setChunkedUploadThreshold(long value)
	{
		if (value < 0)
		{
			return;
		}
		// 10,000,000 is stored as 4,194,304, and 1,000,000 is stored as given.
		if (value > 4194304)
		{
			// Capped at 4 MiB.
			FChunkedUploadThreshold = 4194304L;
		}
		else
		{
			FChunkedUploadThreshold = value;
		}
	}

	/**
	 * Specifies the OAuth client ID.
	 */
	public void setClientID(String value)
	{
		FClientId = value;
	}

	/**
	 * Specifies the OAuth client secret.
	 */
	public void setClientSecret(String value)
	{
		FClientSecret = value;
	}

	/**
	 * Changes the scopes requested by the next createOAuthClient, not those of a session already
	 * open.
	 */
	public void setReadOnly(boolean value)
	{
		FReadOnly = value;
	}

	public void setRedirectURL(String value)
	{
		FRedirectUrl = value;
	}

	/**
	 * Allows persisting the refresh token between sessions.
	 */
	public void setRefreshToken(String value)
	{
		// A token set before startAuthorization lets it sign in through a refresh, without the
		// interactive URL step.
		FRefreshToken = value;
	}

	/**
	 * Enables use of company's OneDrive drives.
	 */
	public void setUseCompanyDrives(TSBOneDriveDrivesUsage value)
	{
		// Read only by refreshDrives, so a change shows in the drive list after the next refresh.
		FUseCompanyDrives = value;
	}

	/**
	 * Enables use of OneDrive drives of the groups
	 * to which current account belongs.
	 */
	public void setUseGroupsDrives(TSBOneDriveDrivesUsage value)
	{
		// Also adds directory.read.all to the scopes of the next sign-in. The drive list changes
		// at the next refreshDrives.
		FUseGroupsDrives = value;
	}

	/**
	 * Enables use of per-user OneDrive drives.
	 */
	public void setUseUserDrives(TSBOneDriveDrivesUsage value)
	{
		// Ordinal 0 skips the user's drives, and refreshDrives then starts with company drives.
		FUseUserDrives = value;
	}

	/**
	 * Throws e unchanged while the compiler treats it as unchecked, so checked exceptions can pass
	 * through methods without a throws clause. The return is never reached; callers write "throw
	 * rethrowUnchecked(e)" so the branch visibly ends.
	 */
	@SuppressWarnings("unchecked")
	private static <T extends Throwable> RuntimeException rethrowUnchecked(Throwable e) throws T
	{
		throw (T)e;
	}

}
