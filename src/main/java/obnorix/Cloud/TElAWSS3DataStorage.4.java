package obnorix.Cloud;

import java.util.Date;
import org.freepascal.rtl.TObject;

import obnorix.Base.SBBaseClasses;
import obnorix.Base.SBDumper;
import obnorix.Base.SBEncoding;
import obnorix.Base.SBStrUtils;
import obnorix.Base.SBUtils;
import obnorix.Base.TElMemoryStream;
import obnorix.Base.TElStringList;
import obnorix.Base.TSBDumperDetailLevel;
import obnorix.XML.SBXMLUtils;

/**
 * S3 data storage backend that copies objects and reads security metadata kept as an "x-amz-meta-"
 * header named by FSecMetadataID.
 */
public class TElAWSS3DataStorage extends obnorix.Cloud.TElCustomDataStorage 
{
  protected obnorix.HTTPClient.TElHTTPSClient FHTTPClient;
  protected obnorix.Base.TElMemoryStream FOutputStream;
  protected boolean FUseVersion4Signatures;
  protected String FSecMetadataID;

  @Override
  protected void dsSetSecMetadata(byte[] metadata, TElCustomDataStorageObject obj, TObject args)
  {
    // Writing security metadata on its own is not supported here; it can only be attached while
    // copying, through dsRawCopyObject.
    throw new EElAWSS3DataStorageError(129026, "Unsupported operation");
  }

  @Override
  protected TElCustomDataStorageObject dsRawCopyObject(TElCustomDataStorageObject obj, TObject args, byte[] secMetadata, boolean dstKeepMetadata, TSBDataStorageProgressFunc progressFunc)
  {
    Object result = null;

      String srcBucketName = "";
      String srcKey = "";
      String bucketName = "";
      String key = "";
      String encodedKey = "";
      TElAWSS3ObjectCopyParams ocp = null;
      TElAWSS3DataStorageObject obj2 = null;
      TElStringList rawReply = null;
      String s = "";
      String[] s2 = { "" };
      String[] s3 = { "" };
      int dli = 0;
      AwsCopyNestedVars nestedVars = new AwsCopyNestedVars();
      boolean result2 = false;
      // value-parameter copy of the progress callback
      progressFunc.fpcDeepCopy(new TSBDataStorageProgressFunc());

    // Embedded mode keeps metadata inside the object, so a separate metadata header must not be
    // sent; an empty or null array is still allowed.
    if (FEmbeddedMetadataMode && (secMetadata != null ? secMetadata.length : 0) > 0)
    {
      throw new EElAWSS3DataStorageError(129027, "An attempt to access external metadata objects was performed while in embedded metadata mode");
    }
    dsStartOperation(TSBDataStorageOperation.dsoCopy);

    // Without copy params the copy stays in the source bucket and gets a new key, so obj must then
    // be an S3 object.
    if (!(args instanceof TElAWSS3ObjectCopyParams))
    {
      if (!(obj instanceof TElAWSS3DataStorageObject))
      {
        throw new EElAWSS3DataStorageError(129030, "Bad parameters");
      }
      obj2 = ((TElAWSS3DataStorageObject)obj);
      srcBucketName = obj2.getBucketName();
      srcKey = obj2.getKey();
      bucketName = srcBucketName;
      // pick the first key name that is not taken yet in the same bucket
      int i = 0;
      // The loop ends only when objectExists reports a free name; each attempt costs one existence
      // request, and it never stops if every candidate is taken.
      for(;;)
      {
        key = getNextKeyName(nestedVars, srcKey, i);
        result2 = !objectExists(bucketName, key);
        if (result2)
        {
          break;
        }
        i++;
      }
    }
    else
    {
      ocp = ((TElAWSS3ObjectCopyParams)args);
      srcBucketName = ocp.getBucketName();
      srcKey = ocp.getKey();
      bucketName = ocp.getDestBucketName();
      key = ocp.getDestKey();
    }

    if (SBDumper.Dumper != null && SBDumper.Dumper.getLevel().fpcOrdinal() != 0)
    {
      SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "Cloud", "SBAWSDataStorage", "TElAWSS3DataStorage", "DSRawCopyObject", "SecMetadata:");
      SBDumper.Dumper.writeBinary(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "Cloud", "SBAWSDataStorage", "TElAWSS3DataStorage", "DSRawCopyObject", secMetadata, 0, secMetadata != null ? secMetadata.length : 0);
      SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "Cloud", "SBAWSDataStorage", "TElAWSS3DataStorage", "DSRawCopyObject", "SourceBucket: " + srcBucketName);
      SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "Cloud", "SBAWSDataStorage", "TElAWSS3DataStorage", "DSRawCopyObject", "SourceKey: " + srcKey);
      SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "Cloud", "SBAWSDataStorage", "TElAWSS3DataStorage", "DSRawCopyObject", "DestBucket: " + bucketName);
      SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "Cloud", "SBAWSDataStorage", "TElAWSS3DataStorage", "DSRawCopyObject", "DestKey: " + key);
    }

    // Only the destination key is validated; the source key is taken as given.
    validateKeyName(key);

    encodedKey = encodeKey(key);
    // Both keys are encoded only after logging, so the log shows the readable names.
    srcKey = encodeKey(srcKey);

    TElStringList rawHeaders = new TElStringList();
    try
    {
      s = "";
      // The copy source is "/" plus bucket plus encoded key, so the encoded key is expected to
      // start with "/". For example, bucket "b" and key "/x" give "/b/x".
      rawHeaders.add("x-amz-copy-source: /" + srcBucketName + srcKey);
      // REPLACE drops the source object's metadata, which is why the metadata headers below are
      // added only when dstKeepMetadata is false.
      if (!dstKeepMetadata)
      {
        rawHeaders.add("x-amz-metadata-directive: REPLACE");
      }
      else
      {
        rawHeaders.add("x-amz-metadata-directive: COPY");
      }
      if (ocp == null)
      {
        s = "";
      }
      else
      {
        // Ordinal 0 adds no condition header, and only one condition can apply per copy. Ordinals
        // 1 and 2 send the date as an XML date-time string.
        switch (ocp.getCondition().fpcOrdinal())
        {
          case 0:
            break;
          case 1:
            s = SBXMLUtils.dateTimeToXMLString(ocp.getDateTime());
            rawHeaders.add("x-amz-copy-source-if-modified-since: " + s);
            break;
          case 2:
            s = SBXMLUtils.dateTimeToXMLString(ocp.getDateTime());
            rawHeaders.add("x-amz-copy-source-if-unmodified-since: " + s);
            break;
          case 3:
            rawHeaders.add("x-amz-copy-source-if-match: " + ocp.getETag());
            break;
          case 4:
            rawHeaders.add("x-amz-copy-source-if-none-match: " + ocp.getETag());
            break;
        }
        if ((ocp.getStorageClass() != null ? ocp.getStorageClass().length() : 0) > 0)
        {
          rawHeaders.add("x-amz-storage-class: " + ocp.getStorageClass());
        }
        // Caller headers are appended after the built-in ones, so duplicates of those names are
        // sent twice rather than replaced.
        if (ocp.getHeaders() != null)
        {
          dli = -1;
          int last = ocp.getHeaders().getCount() - 1;
          if (last >= 0)
          {
            do
            {
              dli++;
              rawHeaders.add(ocp.getHeaders().getString(dli));
            }
            while (!(last <= dli));
          }
        }
      }

      // Security metadata and user metadata are resent only when metadata is replaced; with COPY
      // the server keeps the source values.
      if (!dstKeepMetadata && !FEmbeddedMetadataMode)
      {
        if ((secMetadata != null ? secMetadata.length : 0) > 0)
        {
          // The binary metadata is base64 encoded so it fits in a header value; dsGetSecMetadata
          // decodes it.
          s = "x-amz-meta-" + FSecMetadataID + ": " + SBEncoding.base64EncodeArray(secMetadata, false);
          rawHeaders.add(s);
        }

        if (ocp == null)
        {
          if (obj == null)
          {
            rawReply = null;
          }
          else
          {
            rawReply = obj2.getMetadata();
          }
        }
        else
        {
          rawReply = ocp.getMetadata();
        }
        if (rawReply != null)
        {
          dli = -1;
          int last = rawReply.getCount() - 1;
          if (last >= 0)
          {
            do
            {
              dli++;
              s = rawReply.getString(dli);
              // Lines that stringSplitPV cannot split into a name and a value are skipped rather
              // than sent.
              if (SBStrUtils.stringSplitPV(s, s2, s3))
              {
                s = "x-amz-meta-" + s2[0] + ": " + s3[0];
                rawHeaders.add(s);
              }
            }
            while (!(last <= dli));
          }
        }
      }

      // The request body is empty, so the V4 signature uses the hash of empty data.
      byte[] emptyHash = getEmptyDataV4SigHash();
      prepareHTTPRequest("PUT", bucketName, encodedKey, "", "", "", emptyHash, rawHeaders, FUseVersion4Signatures, null);
    }
    finally
    {
      // The headers are freed even if request preparation fails. prepareHTTPRequest must have used
      // them before this point.
      SBUtils.freeAndNil(new Object[] { rawHeaders });
    }
    String fullURL = getHTTPPrefix();
    int status;
    try
    {
      TElMemoryStream responseStream = new TElMemoryStream();
      try
      {
        // The response written to this stream is discarded; processCopyResponse reads
        // FOutputStream instead.
        status = FHTTPClient.put(composeResourceURL(fullURL, bucketName, encodedKey, ""), responseStream, false);
      }
      finally
      {
        SBUtils.freeAndNil(new Object[] { responseStream });
      }
    }
    finally
    {
      // The HTTP request state is finalized even when put throws.
      finalizeHTTPRequest();
    }

    // Only status 200 counts as success; every other status raises a server error.
    if (status != 200)
    {
      raiseServerError(status);
    }

    processCopyResponse(FOutputStream, new int[] { 0 }, new String[] { "" }, new String[] { "" }, new String[] { "" });

    // The returned object is acquired fresh by destination bucket and key, not built from the
    // reply.
    result = acquireObject(bucketName, key);

    // If any step above throws, dsFinishOperation is not reached.
    dsFinishOperation(TSBDataStorageOperation.dsoCopy);
    return ((TElAWSS3DataStorageObject)result);
  }

  @Override
  protected boolean dsGetSecMetadata(TElCustomDataStorageObject obj, TObject args, byte[][] secMetadata)
  {
    boolean result = false;

      String bucketName = "";
      String key = "";
      TElStringList headerList = null;
      byte[] emptyData = null;
      String[] t = { "" };
      String[] bt = { "" };
      String[] ft = { "" };
      Date[] tm = { null };
      long[] size = { 0L };
      int dli = 0;
      String[] scls = { "" };

    emptyData = SBUtils.emptyArray();
    byte[][] fd = { emptyData };

    // Unlike copying, reading throws in embedded mode even when no metadata is involved.
    if (FEmbeddedMetadataMode)
    {
      throw new EElAWSS3DataStorageError(129027, "An attempt to access external metadata objects was performed while in embedded metadata mode");
    }
    dsStartOperation(TSBDataStorageOperation.dsoReadInfo);

    // An S3 object takes precedence over args; args must then be base params that supply the
    // bucket and key.
    if (!(obj instanceof TElAWSS3DataStorageObject))
    {
      if (!(args instanceof TElAWSS3BaseParams))
      {
        throw new EElAWSS3DataStorageError(129030, "Bad parameters");
      }
      bucketName = ((TElAWSS3BaseParams)args).getBucketName();
      key = ((TElAWSS3BaseParams)args).getKey();
    }
    else
    {
      bucketName = ((TElAWSS3DataStorageObject)obj).getBucketName();
      key = ((TElAWSS3DataStorageObject)obj).getKey();
    }

    if (SBDumper.Dumper != null && SBDumper.Dumper.getLevel().fpcOrdinal() != 0)
    {
      SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "Cloud", "SBAWSDataStorage", "TElAWSS3DataStorage", "DSRawCopyObject", "BucketName: " + bucketName);
      SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "Cloud", "SBAWSDataStorage", "TElAWSS3DataStorage", "DSRawCopyObject", "Key: " + key);
    }

    // The result stays true with empty metadata when the header is absent; it becomes false only
    // when an exception is swallowed.
    result = true;
    secMetadata[0] = emptyData;
    try
    {
      headerList = new TElStringList();
      try
      {
        getObjectInfo(bucketName, key, null, headerList, t, bt, ft, scls, tm, size, fd);
        dli = -1;
        int last = headerList.getCount() - 1;
        if (last >= 0)
        {
          do
          {
            dli++;
            t[0] = headerList.getString(dli);
            // Only the first header whose name equals FSecMetadataID is decoded; the comparison is
            // case-sensitive.
            if (SBStrUtils.stringSplitPV(t[0], bt, ft) && SBStrUtils.compareStr(bt[0], FSecMetadataID) == 0)
            {
              secMetadata[0] = SBEncoding.base64DecodeArray(ft[0]);
              break;
            }
          }
          while (!(last <= dli));
        }

      }
      finally
      {
        SBUtils.freeAndNil(new Object[] { headerList });
      }

    }
    catch (Exception e)
    {
      // The default handler decides whether the error is rethrown or turned into a false result.
      if (SBBaseClasses.defaultExceptionHandler(e, getInternalObjectID()))
      {
        throw e;
      }
      result = false;
    }
    dsFinishOperation(TSBDataStorageOperation.dsoReadInfo);

    if (SBDumper.Dumper != null && SBDumper.Dumper.getLevel().fpcOrdinal() != 0)
    {
      SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "Cloud", "SBAWSDataStorage", "TElAWSS3DataStorage", "DSRawCopyObject", "SecMetadata:");
      SBDumper.Dumper.writeBinary(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "Cloud", "SBAWSDataStorage", "TElAWSS3DataStorage", "DSRawCopyObject", secMetadata[0], 0, secMetadata[0] != null ? secMetadata[0].length : 0);
      SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "Cloud", "SBAWSDataStorage", "TElAWSS3DataStorage", "DSRawCopyObject", "Result: " + SBUtils.sbBoolToStr(result));
    }

    return result;
  }

}
