package obnorix.Cloud;

import java.util.Date;
import org.freepascal.rtl.TObject;
import obnorix.Base.SBDateUtils;
import obnorix.Base.SBDumper;
import obnorix.Base.SBEncoding;
import obnorix.Base.SBStrUtils;
import obnorix.Base.SBThreading;
import obnorix.Base.SBUtils;
import obnorix.Base.TElMemoryStream;
import obnorix.Base.TElStringList;
import obnorix.Base.TSBBoolean;
import obnorix.Base.TSBDumperDetailLevel;
import obnorix.HTTPClient.TElHTTPSClient;
import obnorix.XML.SBXMLUtils;

public class TElWinAzureDataStorage extends TElCustomDataStorage {
  protected String FAccountName;
  protected TElHTTPSClient FHTTPClient;
  /**
   * Metadata key under which base64-encoded security metadata is stored on a blob.
   */
  protected String FSecMetadataID = "eldosdefsecinfo";
  /**
   * Metadata key under which the source content length is recorded on copies.
   */
  protected String FContentLengthMetadataID = "eldoscontentlength";
  /**
   * Maximum time, in milliseconds, to wait for a server-side copy to finish. 0 disables the limit.
   */
  protected int FCopyTimeout = 30000;

  /**
   * Starts a server-side blob copy with one PUT carrying x-ms-copy-source and returns the
   * destination object. With Wait set, it blocks until the copy reports success, failure or
   * timeout.
   */
  @Override
  protected TElCustomDataStorageObject dsRawCopyObject(TElCustomDataStorageObject SourceObject, TObject CopyOptions, final byte[] SecMetadata, boolean PreserveMetadata, TSBDataStorageProgressFunc ProgressFunc) {
    try {
      TElWinAzureDataStorageObject result;
      TSBBoolean NotFound;
      byte[] buf;
      TElWinAzureDataStorageObject realSource = null;
      String srcContainer;
      String srcObjectName;
      String destContainer;
      String destObjectName;
      String sas;
      String destSas;
      String leaseID;
      boolean wait;
      TElWinAzureObjectCopyParams cp;
      TElStringList headers;
      String s;
      TElStringList lengthMD;
      TElStringList metadata = null;
      String pName;
      String pVal;
      String usl;
      String httpPrefix;
      TElMemoryStream stream;
      DsRawCopyObjectNestedVars nestedVars;
      int started;
      int put;
      int i;
      NotFound = new TSBBoolean();
      nestedVars = new DsRawCopyObjectNestedVars();
      ProgressFunc.fpcDeepCopy(new TSBDataStorageProgressFunc());
      if (SBDumper.Dumper != null && SBDumper.Dumper.getLevel().fpcOrdinal() != 0) {
        SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "Cloud", "SBWinAzureDataStorage", "TElWinAzureDataStorage", "DSRawCopyObject", "SecMetadata:");
        SBDumper.Dumper.writeBinary(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "Cloud", "SBWinAzureDataStorage", "TElWinAzureDataStorage", "DSRawCopyObject", SecMetadata, 0, (null == SecMetadata) ? 0 : SecMetadata.length);
        SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "Cloud", "SBWinAzureDataStorage", "TElWinAzureDataStorage", "DSRawCopyObject", "" + "PreserveMetadata: " + SBUtils.sbBoolToStr(PreserveMetadata));
      }
      TSBBoolean.assign(false).fpcDeepCopy(NotFound);
      buf = SBUtils.emptyArray();
      // Embedded metadata mode keeps security data inside the object, so separate security
      // metadata cannot be written in that mode and is rejected before anything is sent.
      if (FEmbeddedMetadataMode && ((null == SecMetadata) ? 0 : SecMetadata.length) > 0) {
        throw new EElWinAzureDataStorageError(129027, "An attempt to access external metadata objects was performed while in embedded metadata mode");
      }
      dsStartOperation(TSBDataStorageOperation.dsoCopy);
      // Without copy parameters the source must be an Azure object, and the copy goes into the
      // same container with no SAS, lease or waiting.
      if (!(CopyOptions instanceof TElWinAzureObjectCopyParams)) {
        if (!(SourceObject instanceof TElWinAzureDataStorageObject)) {
          throw new EElWinAzureDataStorageError(129030, "Bad parameters");
        }
        realSource = ((TElWinAzureDataStorageObject) (SourceObject));
        srcContainer = realSource.getContainerName();
        srcObjectName = realSource.getName();
        // copy into the same container under the first free generated name
        i = 0;
        while (true) {
          destObjectName = getNextBlobName(nestedVars, srcObjectName, i);
          if (!(objectExists(srcContainer, destObjectName))) {
            break;
          }
          i++;
        }
        destContainer = srcContainer;
        sas = "";
        destSas = "";
        leaseID = "";
        wait = false;
        cp = null;
      }
      else {
        cp = ((TElWinAzureObjectCopyParams) (CopyOptions));
        srcContainer = cp.getContainerName();
        srcObjectName = cp.getName();
        destContainer = cp.getDestContainerName();
        destObjectName = cp.getDestName();
        sas = cp.getSharedAccessSignature();
        destSas = cp.getDestSharedAccessSignature();
        leaseID = cp.getLeaseID();
        wait = cp.getWait();
      }
      if (SBDumper.Dumper != null && SBDumper.Dumper.getLevel().fpcOrdinal() != 0) {
        SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "Cloud", "SBWinAzureDataStorage", "TElWinAzureDataStorage", "DSRawCopyObject", "" + "SourceContainer: " + srcContainer);
        SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "Cloud", "SBWinAzureDataStorage", "TElWinAzureDataStorage", "DSRawCopyObject", "" + "SourceName: " + srcObjectName);
        SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "Cloud", "SBWinAzureDataStorage", "TElWinAzureDataStorage", "DSRawCopyObject", "" + "DestContainer: " + destContainer);
        SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "Cloud", "SBWinAzureDataStorage", "TElWinAzureDataStorage", "DSRawCopyObject", "" + "DestName: " + destObjectName);
        SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "Cloud", "SBWinAzureDataStorage", "TElWinAzureDataStorage", "DSRawCopyObject", "" + "SAS: " + sas);
        SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "Cloud", "SBWinAzureDataStorage", "TElWinAzureDataStorage", "DSRawCopyObject", "" + "DestSAS: " + destSas);
        SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "Cloud", "SBWinAzureDataStorage", "TElWinAzureDataStorage", "DSRawCopyObject", "" + "LeaseID: " + leaseID);
        SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "Cloud", "SBWinAzureDataStorage", "TElWinAzureDataStorage", "DSRawCopyObject", "" + "Wait: " + SBUtils.sbBoolToStr(wait));
      }
      // The destination name is checked before any header or request is built, so a bad name fails
      // without network traffic.
      validateObjectName(destObjectName);
      headers = new TElStringList();
      try {
        // The source is given as a full URL built from the HTTP prefix and the account, container
        // and object names.
        s = "x-ms-copy-source: " + getHTTPPrefix() + getResourceURL(true, FAccountName, srcContainer, srcObjectName, null, "", false);
        headers.add(s);
        if (((null == leaseID) ? 0 : leaseID.length()) > 0) {
          s = "x-ms-lease-id: " + leaseID;
          headers.add(s);
        }
        // When metadata is not preserved, the destination gets a fresh metadata set. The source's
        // content length is read with a separate info request and stored under
        // FContentLengthMetadataID, so the copy carries the size value.
        if (!PreserveMetadata && !FEmbeddedMetadataMode) {
          pName = FContentLengthMetadataID;
          lengthMD = new TElStringList();
          try {
            long[] contentLength = new long[]{0L};
            getObjectInfo(srcContainer, srcObjectName, sas, null, lengthMD, new String[]{""}, new String[]{""}, new String[]{""}, new String[]{""}, new String[]{""}, new long[]{0L}, new Date[]{null}, contentLength, new long[]{0L}, NotFound, new String[]{""}, new String[]{""}, new byte[][]{buf});
            pVal = SBStrUtils.intToStr(contentLength[0]);
          }
          finally {
            Object[] holder = {lengthMD};
            SBUtils.freeAndNil(holder);
          }
          s = "x-ms-meta-" + pName + ": " + pVal;
          headers.add(s);
        }
        else {
          s = "";
        }

        if (cp != (null)) {
          // Condition ordinals map as 1 to modified-since, 2 to unmodified-since, 3 to match and 4
          // to none-match. Any other value adds no header. Source conditions use the x-ms-source-
          // prefixed headers.
          switch (cp.getCondition().fpcOrdinal()) {
            case 4:
              s = "x-ms-source-if-none-match: " + cp.getETag();
              headers.add(s);
              break;
            case 3:
              s = "x-ms-source-if-match: " + cp.getETag();
              headers.add(s);
              break;
            case 1:
              usl = SBXMLUtils.dateTimeToXMLString(cp.getDateTime());
              s = "x-ms-source-if-modified-since: " + usl;
              headers.add(s);
              break;
            case 2:
              usl = SBXMLUtils.dateTimeToXMLString(cp.getDateTime());
              s = "x-ms-source-if-unmodified-since: " + usl;
              headers.add(s);
              break;
            default:
          }
          // Destination conditions use the standard HTTP conditional headers, which apply to the
          // blob being overwritten.
          switch (cp.getDestCondition().fpcOrdinal()) {
            case 4:
              s = "If-None-Match: " + cp.getDestETag();
              headers.add(s);
              break;
            case 3:
              s = "If-Match: " + cp.getDestETag();
              headers.add(s);
              break;
            case 1:
              usl = SBXMLUtils.dateTimeToXMLString(cp.getDestDateTime());
              s = "If-Modified-Since: " + usl;
              headers.add(s);
              break;
            case 2:
              usl = SBXMLUtils.dateTimeToXMLString(cp.getDestDateTime());
              s = "If-Unmodified-Since: " + usl;
              headers.add(s);
              break;
            default:
          }
          // Caller headers are appended unchanged after the generated ones.
          if (cp.getHeaders() != (null)) {
            int stop = cp.getHeaders().getCount() - 1;
            for (i = 0; i <= stop; i++) {
              headers.add(cp.getHeaders().getString(i));
            }
          }
        }
        if (!PreserveMetadata && !FEmbeddedMetadataMode) {
          // Security metadata is only sent when non-empty. It is base64 encoded because header
          // values must be text.
          if (((null == SecMetadata) ? 0 : SecMetadata.length) > 0) {
            pName = FSecMetadataID;
            pVal = SBEncoding.base64EncodeArray(SecMetadata, false);
            s = "x-ms-meta-" + pName + ": " + pVal;
            headers.add(s);
          }
          // Without copy parameters, the user metadata comes from the source object itself. With
          // parameters, it comes from the parameters.
          if (cp == (null)) {
            if (realSource != (null)) {
              metadata = realSource.getMetadata();
            }
          }
          else {
            metadata = cp.getMetadata();
          }
          if (metadata != (null)) {
            int stop = metadata.getCount() - 1;
            for (i = 0; i <= stop; i++) {
              String[] nameOut = new String[1];
              String[] valueOut = new String[1];
              // entries are "name=value" pairs
              if (SBStrUtils.stringSplitPV(metadata.getString(i), nameOut, valueOut)) {
                s = "x-ms-meta-" + nameOut[0] + ": " + valueOut[0];
                headers.add(s);
              }
            }
          }
        }
        // The header list is freed right after this call, so the request setup must take
        // everything it needs from it here.
        prepareHTTPRequest("PUT", FAccountName, destContainer, destObjectName, null, "", "", 0L, headers, destSas, "", (null));
      }
      finally {
        Object[] holder = {headers};
        SBUtils.freeAndNil(holder);
      }
      httpPrefix = getHTTPPrefix();
      try {
        stream = new TElMemoryStream();
        try {
          put = FHTTPClient.put(httpPrefix + getResourceURL(true, FAccountName, destContainer, destObjectName, null, destSas, false), "");
        }
        finally {
          Object[] holder = {stream};
          SBUtils.freeAndNil(holder);
        }
      }
      finally {
        // The HTTP request is finalized whether the PUT succeeded or threw.
        finalizeHTTPRequest();
      }
      // Both 201 and 202 count as success. 202 means the copy was accepted but may still be
      // running on the server.
      if ((put != 201) && (put != 202)) {
        throw new EElWinAzureDataStorageError(129029, put, "HTTP request failed with code %d, message is %s", put, FHTTPClient.getServerReasonPhrase());
      }
      // The timeout clock starts after the PUT returns, so FCopyTimeout limits only the polling
      // below.
      started = (int) SBDateUtils.getTickCount();
      result = acquireObject(destContainer, destObjectName, destSas);
      if (wait) {
        // poll until the server-side copy completes
        while (true) {
          String copyStatus = result.getCopyStatus();
          // An empty copy status is treated as complete, the same as "success".
          if (((null == copyStatus) ? 0 : copyStatus.length()) == 0 || copyStatus.equals("success")) {
            break;
          }
          if (copyStatus.equals("aborted") || copyStatus.equals("failed")) {
            throw new EElWinAzureDataStorageError(129080, "Copy operation aborted or failed");
          }
          // FCopyTimeout is in milliseconds, and 0 means wait without limit. With the default
          // 30000 and 500 ms sleeps, about 60 status polls happen before timing out.
          if ((FCopyTimeout != 0) && (SBDateUtils.tickDiff(started, ((int) (SBDateUtils.getTickCount()))) > FCopyTimeout)) {
            throw new EElWinAzureDataStorageError(129081, "Copy operation timed out");
          }
          SBThreading.sleep(500);
          // The status is re-read from the server on each pass. Without the refresh the loop would
          // keep seeing the first status.
          result.refresh();
        }
      }
      // The operation is marked finished only on the success path. Every error above leaves
      // through an exception before this point.
      dsFinishOperation(TSBDataStorageOperation.dsoCopy);
      if (SBDumper.Dumper != null && SBDumper.Dumper.getLevel().fpcOrdinal() != 0) {
        if (result != (null)) {
          SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "Cloud", "SBWinAzureDataStorage", "TElWinAzureDataStorage", "DSRawCopyObject", "" + "Result Name: " + result.getName());
          SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "Cloud", "SBWinAzureDataStorage", "TElWinAzureDataStorage", "DSRawCopyObject", "" + "Result Secured: " + SBUtils.sbBoolToStr(result.getSecured()));
          SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "Cloud", "SBWinAzureDataStorage", "TElWinAzureDataStorage", "DSRawCopyObject", "" + "Result RawSize: " + SBStrUtils.intToStr(result.getRawSize()));
        }
      }
      return result;
    } catch (Throwable undeclared$) {
      throw rethrow$(undeclared$);
    }
  }

}
