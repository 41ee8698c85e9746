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

public class TElOneDriveDataStorage extends TElCustomDataStorage
{
  protected TElOneDriveDrive FDefaultDrive;
  protected long FProxyProcessed;
  protected long FProxyTotal;
  protected TSBDataStorageProgressFunc FProxyProgressFunc = new TSBDataStorageProgressFunc();
  protected String FAccessToken = SBStrUtils.EmptyString;
  protected Date FAccessTokenExpiresAt = SBDateUtils.emptyDateTime();
  /**
   * 3276800 bytes is 3200 KiB (10 x 320 KiB). Each chunk of a chunked upload has this size.
   */
  protected long FChunkedUploadChunkSize = 3276800;
  /**
   * 4194304 bytes is 4 MiB. This lies above the chunk size, so 3276800 bytes of content is still
   * below the threshold.
   */
  protected long FChunkedUploadThreshold = 4194304;
  protected String FClientId = SBStrUtils.EmptyString;
  protected String FClientSecret = SBStrUtils.EmptyString;
  protected TElStringList FDrives = new TElStringList();
  protected TElHTTPSClient FHttpClient;
  protected TElMemoryStream FHttpOutput;
  protected TElOAuth2Client FOAuth;
  protected boolean FReadOnly;
  protected String FRedirectUrl;
  protected String FRefreshToken;
  protected TSBOneDriveDrivesUsage FUseCompanyDrives;
  protected TSBOneDriveDrivesUsage FUseGroupsDrives;
  protected TSBOneDriveDrivesUsage FUseUserDrives;

  public TElOneDriveDataStorage()
  {
    super();
    // Metadata is embedded by default, and existing objects are overwritten.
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
    // By default only user drives are used. Company and group drives stay off, so the directory
    // scope is not requested.
    FUseUserDrives = TSBOneDriveDrivesUsage.oduDefault;
  }
  
  /**
   * Builds a folder or file wrapper for the given drive from an item's JSON. Debug output is
   * written only when a dumper exists and its level is non-zero.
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

      // The root item counts as a folder. "folder" and "root" are checked before "file", so an
      // item carrying both kinds of key becomes a folder. JSON with none of these keys, or a null
      // object, yields null.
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
  
  protected final TElOAuth2Client createOAuthClient()
  {
    TElOAuth2Client result = new TElOAuth2Client();
    // Both the authorize and token endpoints use the "common" tenant path of the v2.0 endpoint.
    result.setAuthURL("https://login.microsoftonline.com/common/oauth2/v2.0/authorize");
    result.setClientID(FClientId);
    result.setClientSecret(FClientSecret);
    result.setGrantType(TSBOAuth2GrantType.oauthAuthorizationCode);
    if (!SBStrUtils.stringIsEmpty(FRedirectUrl))
    {
      result.setRedirectURL(FRedirectUrl);
    }
    else
    {
      // With no redirect URL configured, the out-of-band URN is used.
      result.setRedirectURL("urn:ietf:wg:oauth:2.0:oob");
    }

    // The client secret is cleared whenever the redirect ends up as the out-of-band URN, including
    // when FRedirectUrl was set to that URN explicitly; the comparison ignores case.
    if (SBStrUtils.stringEquals(result.getRedirectURL(), "urn:ietf:wg:oauth:2.0:oob", true))
    {
      result.setClientSecret(SBStrUtils.EmptyString);
    }

    // Any non-zero group-drive usage adds directory.read.all to the requested scope, whichever of
    // read-only or read-write is chosen.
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
    // URL parameters are turned off for the OAuth client.
    result.setUseURLParams(false);
    return result;
  }
  
  /**
   * Creates an empty file under parent by writing zero bytes from an empty memory stream. A null
   * parent passes empty drive and item IDs.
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

    // An empty name is rejected before any create parameters or streams are allocated.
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
      createParams = new TElOneDriveCreateParams(SBStrUtils.EmptyString, SBStrUtils.EmptyString, name, true);
    }

    strm = new TElMemoryStream();
    try
    {
      // The created file comes back through createParams, not through the write call, so it must
      // be read before createParams is freed below.
      dsWriteObject(strm, 0, null, createParams, handler);
      result = createParams.getCreatedObject();
    }
    finally
    {
      // Both the stream and the parameters are freed even when the write throws. In that case
      // result is never assigned and the exception propagates.
      Object[] tempOb = {strm};
      SBUtils.freeAndNil(tempOb);
      strm = (TElMemoryStream)tempOb[0];
      Object[] tempOb1 = {createParams};
      SBUtils.freeAndNil(tempOb1);
      createParams = (TElOneDriveCreateParams)tempOb1[0];
    }
    // A null result skips the result dump and is returned as is.
    if (SBDumper.Dumper != null && SBDumper.Dumper.getLevel().fpcOrdinal() != 0  && result != null)
    {
      SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "Cloud", "SBOneDriveDataStorage", "TElOneDriveDataStorage", "CreateObject", "" + "Result DriveID: " + result.getDriveID());
      SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "Cloud", "SBOneDriveDataStorage", "TElOneDriveDataStorage", "CreateObject", "" + "Result ID: " + result.getID());
      SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "Cloud", "SBOneDriveDataStorage", "TElOneDriveDataStorage", "CreateObject", "" + "Result Description: " + result.getDescription());
    }

    return result;
  }
  
  /**
   * Wraps origStream so that the stretch from offset through offset + length reports progress
   * through this storage's proxy handlers.
   */
  protected final TElProxyStream createProxyStream(TElStream origStream, long offset, long length, boolean Write, TSBDataStorageProgressFunc ProgressFunc)
  {
    TSBProxyStreamReadWriteEvent evHandler;
    TElProxyStream result;
    // The caller's progress function is deep-copied and only stored into FProxyProgressFunc after
    // the proxy stream exists. The caller's object is therefore never held.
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

  /**
   * Tears down in order: the session is closed first, then the client is detached from FHttpOutput
   * before that stream is freed.
   */
  @Override
  public void Destroy()
  {
    closeSession();
    if (FHttpClient != null)
    {
      // The HTTP client is not freed here; only its output-stream reference is cleared.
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
    // The access token, client ID and client secret are released through releaseString rather than
    // simply dropped.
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
   * Resolves a path against the default drive. With no default drive the drive ID stays empty.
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
    // The operation parameters are freed even if the lookup throws; the cast result is returned as
    // obtained.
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
   * Looks up an item directly by drive ID and item ID instead of by path.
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
    fpc_init_typed_consts_helper();
  }

}
