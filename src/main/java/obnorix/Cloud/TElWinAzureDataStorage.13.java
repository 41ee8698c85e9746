package obnorix.Cloud;

import java.util.Date;

import obnorix.Base.SBStrUtils;
import obnorix.Base.SBStreams;
import obnorix.Base.SBUtils;
import obnorix.Base.TElMemoryStream;
import obnorix.Base.TElStringList;
import obnorix.HTTPClient.TElHTTPSClient;

public class TElWinAzureDataStorage extends TElCustomDataStorage {
  /**
   * Returns a container object for an existing container without creating it; throws if the
   * service does not report the container.
   */
  public final TElWinAzureDataStorageContainer acquireContainer(String ContainerName, String Prefix) {
    TElWinAzureDataStorageContainer result;
    result = null;
    // The existence check runs only with the account's default endpoint, so Prefix is used only as
    // the base URL of that check and is not stored on the returned container.
    if (!containerExists(ContainerName, Prefix, null))
      throw new EElWinAzureDataStorageError(129051, "Container does not exist");

    result = new TElWinAzureDataStorageContainer(this);
    result.FName = ContainerName;

    return result;
  }

  /**
   * Frees the given container object; the caller's reference still points at the freed object and
   * must not be used afterwards.
   */
  public final void releaseContainer(TElWinAzureDataStorageContainer Container) {
    Object[] stub1 = {Container};
    Container = null;
    SBUtils.freeAndNil(stub1);
  }

  public final TElWinAzureDataStorageContainer createContainer(String ContainerName) {
    return createContainer(ContainerName, (TElStringList) null);
  }

  /**
   * Creates a container at the account's default endpoint; the name is validated before any
   * request is sent.
   */
  public final TElWinAzureDataStorageContainer createContainer(String ContainerName, TElStringList Headers) {
    TElWinAzureDataStorageContainer result;
    TElStringList LocalHeaders = null;
    String BaseURL = "";
    int HTTPResult = 0;

    result = null;
    validateContainerName(ContainerName);

    LocalHeaders = new TElStringList();
    try {
      LocalHeaders.add("restype=container");

      prepareHTTPRequest("PUT", FAccountName, ContainerName, "", LocalHeaders, "", "", 0, Headers, "", "", null);
      BaseURL = getHTTPPrefix();
      try {
        HTTPResult = FHTTPClient.put(BaseURL + getResourceURL(true, FAccountName, ContainerName, "",
            LocalHeaders, "", false), "");
      }
      finally {
        // Request state set up by prepareHTTPRequest is always finalized, even when the transfer
        // throws, so the next request starts clean.
        finalizeHTTPRequest();
      }

    }
    finally {
      // The local query list is freed before the status is checked, so it is released on both
      // success and failure.
      Object[] stub1 = {LocalHeaders};
      LocalHeaders = null;
      SBUtils.freeAndNil(stub1);
    }

    // Creation succeeds only on 201; any other status, including a conflict for an existing
    // container, throws with the server's reason phrase.
    if (HTTPResult != 201)
      throw new EElWinAzureDataStorageError(129029, HTTPResult, "HTTP request failed with code %d, message is %s", 
        HTTPResult, FHTTPClient.getServerReasonPhrase());
    result = new TElWinAzureDataStorageContainer(this);
    result.FName = ContainerName;
    // The modification time is the local clock at creation, not a value reported by the service.
    result.FLastModified = new Date();

    return result;
  }

  public final TElWinAzureDataStorageContainer createContainer(String ContainerName, String BaseURL) {
    return createContainer(ContainerName, BaseURL, null);
  }

  /**
   * Same as the default-endpoint overload, but the request is addressed through BaseURL.
   */
  public final TElWinAzureDataStorageContainer createContainer(String ContainerName, String BaseURL, TElStringList Headers
      ) {
    TElWinAzureDataStorageContainer result;
    TElStringList LocalHeaders = null;
    String TmpBaseURL = "";
    int HTTPResult = 0;

    result = null;
    validateContainerName(ContainerName);

    LocalHeaders = new TElStringList();
    try {
      LocalHeaders.add("restype=container");

      prepareHTTPRequest("PUT", FAccountName, ContainerName, "", LocalHeaders, "", "", 0, Headers, BaseURL, "", null);
      TmpBaseURL = getHTTPPrefix();
      try {
        HTTPResult = FHTTPClient.put(TmpBaseURL + getResourceURL(true, FAccountName,
            ContainerName, "", LocalHeaders, BaseURL, false), "");
      }
      finally {
        finalizeHTTPRequest();
      }

    }
    finally {
      Object[] stub1 = {LocalHeaders};
      LocalHeaders = null;
      SBUtils.freeAndNil(stub1);
    }

    if (HTTPResult != 201)
      throw new EElWinAzureDataStorageError(129029, HTTPResult, "HTTP request failed with code %d, message is %s", 
        HTTPResult, FHTTPClient.getServerReasonPhrase());
    result = new TElWinAzureDataStorageContainer(this);
    result.FName = ContainerName;
    result.FLastModified = new Date();

    return result;
  }

  public final void deleteContainer(String ContainerName) {
    deleteContainer(ContainerName, (TElStringList) null);
  }

  /**
   * The container object is released only after the delete succeeds; if the delete throws, the
   * object stays alive.
   */
  public final void deleteContainer(TElWinAzureDataStorageContainer ContainerName) {
    deleteContainer(ContainerName.getName(), (TElStringList) null);
    releaseContainer(ContainerName);
  }

  public final void deleteContainer(String ContainerName, TElStringList Headers) {
    deleteContainer(ContainerName, "", Headers);
  }

  public final void deleteContainer(String ContainerName, String BaseURL) {
    deleteContainer(ContainerName, BaseURL, null);
  }

  public final void deleteContainer(TElWinAzureDataStorageContainer ContainerName, String BaseURL) {
    deleteContainer(ContainerName.getName(), BaseURL, null);
    releaseContainer(ContainerName);
  }

  /**
   * Deletes a container; the service must answer 202, otherwise an error is thrown. No name
   * validation is done here.
   */
  public final void deleteContainer(String ContainerName, String BaseURL, TElStringList Headers) {
    TElStringList LocalHeaders = null;
    String TmpBaseURL = "";
    int HTTPResult = 0;

    LocalHeaders = new TElStringList();
    try {
      LocalHeaders.add("restype=container");

      prepareHTTPRequest("DELETE", FAccountName, ContainerName, "", LocalHeaders, "", "", 0, Headers, BaseURL, "", null);
      TmpBaseURL = getHTTPPrefix();
      try {
        HTTPResult = FHTTPClient.delete(TmpBaseURL + getResourceURL(true, FAccountName, ContainerName, "",
            LocalHeaders, BaseURL, false));
      }
      finally {
        finalizeHTTPRequest();
      }

    }
    finally {
      Object[] stub1 = {LocalHeaders};
      LocalHeaders = null;
      SBUtils.freeAndNil(stub1);
    }

    if (HTTPResult != 202)
      throw new EElWinAzureDataStorageError(129029, HTTPResult, "HTTP request failed with code %d, message is %s", 
        HTTPResult, FHTTPClient.getServerReasonPhrase());
  }

  public final boolean containerExists(String ContainerName) {
    return containerExists(ContainerName, (TElStringList) null);
  }

  public final boolean containerExists(TElWinAzureDataStorageContainer ContainerName) {
    return containerExists(ContainerName.getName(), (TElStringList) null);
  }

  public final boolean containerExists(String ContainerName, TElStringList Headers) {
    return containerExists(ContainerName, "", Headers);
  }

  public final boolean containerExists(String ContainerName, String BaseURL) {
    return containerExists(ContainerName, BaseURL, null);
  }

  public final boolean containerExists(TElWinAzureDataStorageContainer ContainerName, String BaseURL) {
    return containerExists(ContainerName.getName(), BaseURL, null);
  }

  /**
   * Returns true if the container is reachable, false if the service answers 404; other failures
   * propagate as exceptions.
   */
  public final boolean containerExists(String ContainerName, String BaseURL, TElStringList Headers) {
    boolean result;
    TElStringList LocalHeaders = null;
    String TmpBaseURL = "";
    int HTTPResult = 0;
    TElDataStorageObjectList BlobList = null;

    result = false;
    // Without a base URL the container is checked with a HEAD request, where 200 means it exists,
    // 404 means it does not, and any other status throws.
    if ((BaseURL == null ? 0 : BaseURL.length()) == 0) {
      LocalHeaders = new TElStringList();
      try {
        LocalHeaders.add("restype=container");

        prepareHTTPRequest("HEAD", FAccountName, ContainerName, "", LocalHeaders, "", "", 0, Headers,
            BaseURL, "", null);
        TmpBaseURL = getHTTPPrefix();
        try {
          HTTPResult = FHTTPClient.head(TmpBaseURL + getResourceURL(true, FAccountName,
              ContainerName, "", LocalHeaders, BaseURL, false));
        }
        finally {
          finalizeHTTPRequest();
        }

      }
      finally {
        Object[] stub1 = {LocalHeaders};
        LocalHeaders = null;
        SBUtils.freeAndNil(stub1);
      }

      switch (HTTPResult) {
        case 200:
          result = true;
          break;
        case 404:
          result = false;
          break;
        default:
          throw new EElWinAzureDataStorageError(129029, HTTPResult,
              "HTTP request failed with code %d, message is %s", HTTPResult, FHTTPClient.getServerReasonPhrase());
      }
    }
    else
      // With a base URL the container is probed by listing at most one object
      try {
        BlobList = new TElDataStorageObjectList();
        list(ContainerName, BaseURL, BlobList, "", "", 1, null, false, false, false, null);
        result = true;
      }
      catch (EElWinAzureDataStorageError E) {
        if (E.getErrorCode() != 404) {
          throw E;
        }
        else
          result = false;
      }
      finally {
        Object[] stub2 = {BlobList};
        BlobList = null;
        SBUtils.freeAndNil(stub2);
      }

    return result;
  }

  public final TSBWinAzureContainerAccessLevel getContainerACL(String ContainerName, TElWinAzureAccessPolicy Policy) {
    return getContainerACL(ContainerName, Policy, null);
  }

  public final TSBWinAzureContainerAccessLevel getContainerACL(TElWinAzureDataStorageContainer ContainerName, TElWinAzureAccessPolicy Policy
      ) {
    return getContainerACL(ContainerName.getName(), Policy, null);
  }

  public final TSBWinAzureContainerAccessLevel getContainerACL(String ContainerName, TElWinAzureAccessPolicy Policy,
      TElStringList Headers) {
    return getContainerACL(ContainerName, "", Policy, Headers);
  }

  public final TSBWinAzureContainerAccessLevel getContainerACL(String ContainerName, String BaseURL, TElWinAzureAccessPolicy Policy
      ) {
    return getContainerACL(ContainerName, BaseURL, Policy, null);
  }

  public final TSBWinAzureContainerAccessLevel getContainerACL(TElWinAzureDataStorageContainer ContainerName, String BaseURL,
      TElWinAzureAccessPolicy Policy) {
    return getContainerACL(ContainerName.getName(), BaseURL, Policy, null);
  }

  /**
   * Reads the container's public access level from the response headers and fills Policy from the
   * response body; requires a 200 status.
   */
  public final TSBWinAzureContainerAccessLevel getContainerACL(String ContainerName, String BaseURL, TElWinAzureAccessPolicy Policy,
      TElStringList Headers) {
    TSBWinAzureContainerAccessLevel result;
    TElStringList LocalHeaders = null;
    String TmpBaseURL = "";
    int HTTPResult = 0;
    String AccessName = "";

    // calUnknown is returned only if the response has a public access header with an unrecognised
    // value.
    result = TSBWinAzureContainerAccessLevel.calUnknown;
    LocalHeaders = new TElStringList();
    try {
      LocalHeaders.add("restype=container");
      LocalHeaders.add("comp=acl");

      prepareHTTPRequest("GET", FAccountName, ContainerName, "", LocalHeaders, "", "", 0, Headers, BaseURL, "", null);
      TmpBaseURL = getHTTPPrefix();
      try {
        HTTPResult = FHTTPClient.get(TmpBaseURL + getResourceURL(true, FAccountName,
            ContainerName, "", LocalHeaders, BaseURL, false));
      }
      finally {
        finalizeHTTPRequest();
      }

    }
    finally {
      Object[] stub1 = {LocalHeaders};
      LocalHeaders = null;
      SBUtils.freeAndNil(stub1);
    }

    if (HTTPResult != 200)
      throw new EElWinAzureDataStorageError(129029, HTTPResult, "HTTP request failed with code %d, message is %s", 
        HTTPResult, FHTTPClient.getServerReasonPhrase());
    // A successful response without an x-ms-blob-public-access header means the container is
    // private; only the first such header is read.
    result = TSBWinAzureContainerAccessLevel.calPrivate;
    int stop7 = FAzHeaders.getCount() - 1;
    if (stop7 >= 0)
    for (int i7 = 0; i7 <= stop7; i7++) {
      if (SBStrUtils.stringStartsWith(FAzHeaders.getString(i7), "x-ms-blob-public-access: ")) {
        // The substring offset 26 is one past the length of the 25-character prefix
        // "x-ms-blob-public-access: ", so the first character of the value is skipped;
        // "container", "blob" and "true" match only if the header carries one extra leading
        // character.
        AccessName = SBStrUtils.stringSubstring(FAzHeaders.getString(i7), 26);
        if ("container".equals(AccessName))
          result = TSBWinAzureContainerAccessLevel.calContainer;
        else if ("blob".equals(AccessName))
          result = TSBWinAzureContainerAccessLevel.calBlob;
        else if ("true".equals(AccessName))
          result = TSBWinAzureContainerAccessLevel.calTrue;
        else
          result = TSBWinAzureContainerAccessLevel.calUnknown;
        break;
      }
    }

    // An empty response body leaves Policy untouched; otherwise the buffered body is rewound and
    // parsed as the access policy XML.
    if (SBStreams.streamSize(FOutputStream) > 0) {
      FOutputStream.setPosition(0);
      Policy.loadFromXml(FOutputStream);
    }

    return result;
  }

  public final void setContainerACL(String ContainerName, TSBWinAzureContainerAccessLevel AccessLevel, 
      TElWinAzureAccessPolicy Policy) {
    setContainerACL(ContainerName, AccessLevel, Policy, null);
  }

  public final void setContainerACL(TElWinAzureDataStorageContainer ContainerName, TSBWinAzureContainerAccessLevel AccessLevel
      , TElWinAzureAccessPolicy Policy) {
    setContainerACL(ContainerName.getName(), AccessLevel, Policy, null);
  }

  public final void setContainerACL(String ContainerName, TSBWinAzureContainerAccessLevel AccessLevel, 
      TElWinAzureAccessPolicy Policy, TElStringList Headers) {
    setContainerACL(ContainerName, "", AccessLevel, Policy, Headers);
  }

  public final void setContainerACL(String ContainerName, String BaseURL, TSBWinAzureContainerAccessLevel AccessLevel
      , TElWinAzureAccessPolicy Policy) {
    setContainerACL(ContainerName, BaseURL, AccessLevel, Policy, null);
  }

  public final void setContainerACL(TElWinAzureDataStorageContainer ContainerName, String BaseURL, TSBWinAzureContainerAccessLevel AccessLevel
      , TElWinAzureAccessPolicy Policy) {
    setContainerACL(ContainerName.getName(), BaseURL, AccessLevel, Policy, null);
  }

  /**
   * Response headers of the last request, read after the request returns.
   */
  protected TElStringList FAzHeaders = new TElStringList();

  protected String FAccountName;

  protected TElHTTPSClient FHTTPClient;

  /**
   * Body of the last response; reused across requests and read from position 0.
   */
  protected TElMemoryStream FOutputStream = new TElMemoryStream();

}
