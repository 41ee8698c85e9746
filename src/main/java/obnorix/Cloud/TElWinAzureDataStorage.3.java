package obnorix.Cloud;
import org.freepascal.rtl.TObject;
import obnorix.Base.SBDumper;
import obnorix.Base.SBStrUtils;
import obnorix.Base.SBStreams;
import obnorix.Base.SBUtils;
import obnorix.Base.TElStream;
import obnorix.Base.TElStringList;
import obnorix.Base.TSBDumperDetailLevel;
import obnorix.HTTPClient.TElHTTPSClient;
import obnorix.XML.SBXMLUtils;

public class TElWinAzureDataStorage extends TElCustomDataStorage {
  
  protected String FAccountName;
  protected TElStringList FAzHeaders = new TElStringList();
  protected TElHTTPSClient FHTTPClient;
  
  protected boolean FUsePadding = true;
  
  /**
   * <p>Name of the metadata entry that holds the unpadded content length.</p>
   */
  protected String FContentLengthMetadataID = "eldoscontentlength";
  
  @Override
  protected void dsRawReadBlock(long offset, long size, TElStream outStream, long[] read, TElCustomDataStorageObject obj, TObject readParams, TSBDataStorageProgressFunc progressFunc) {
    TElWinAzureObjectReadParams Params = null;
    String ContainerName;
    String BlobName;
    String SAS;
    long ObjectLen;
    TElStringList HL = null;
    String Range;
    String ETag;
    String ContentType;
    String ContentEncoding;
    String ContentLanguage;
    String ContentMD5;
    TElStream CS = null;
    int RC;
    String Msg;
    TElStringList Meta = null;
    String[] key = new String[1];
    String[] value = new String[1];
    String header;
    String name;
    int RangeSeparator;
    long RangeStart;
    long RangeEnd;
    TSBDataStorageProgressFunc PF;
    String p;
    int i;
    int fpctry2;
    
    PF = progressFunc;
    
    if (SBDumper.Dumper != null && SBDumper.Dumper.getLevel().fpcOrdinal() != 0) {
      SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "Cloud", "SBWinAzureDataStorage", "TElWinAzureDataStorage", "DSRawReadBlock", "Offset: " + SBStrUtils.intToStr(offset));
      SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "Cloud", "SBWinAzureDataStorage", "TElWinAzureDataStorage", "DSRawReadBlock", "Size: " + SBStrUtils.intToStr(size));
      if (outStream != null) {
        SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlTrace, getInternalObjectID(), "Cloud", "SBWinAzureDataStorage", "TElWinAzureDataStorage", "DSRawReadBlock", "Stream:");
        SBDumper.Dumper.writeBinary(TSBDumperDetailLevel.ddlTrace, getInternalObjectID(), "Cloud", "SBWinAzureDataStorage", "TElWinAzureDataStorage", "DSRawReadBlock", outStream);
      }
    }
    
    // This is matched by dsFinishOperation only on the success path, because an exception skips
    // it.
    dsStartOperation(TSBDataStorageOperation.dsoRead);
    // Extracting parameters. These may be either supplied explicitly via ReadParams parameter,
    // or they may need to be picked from obj.
    Params = (TElWinAzureObjectReadParams) (readParams);
    if (Params == null) {
      // ... obj must then be a TElWinAzureDataStorageObject, which provides the container and blob names.
      if (!(obj instanceof TElWinAzureDataStorageObject)) {
        // Without explicit parameters, obj is the only source of the container and blob names.
        throw new EElWinAzureDataStorageError(129030, "Bad parameters");
      }
      ContainerName = ((TElWinAzureDataStorageObject) (obj)).getContainerName();
      BlobName = ((TElWinAzureDataStorageObject) (obj)).getName();
      // The object carries no shared access signature.
      SAS = "";
    }
    else {
      ContainerName = Params.getContainerName();
      BlobName = Params.getName();
      SAS = Params.getSharedAccessSignature();
    }
    
    if (SBDumper.Dumper != null && SBDumper.Dumper.getLevel().fpcOrdinal() != 0) {
      SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "Cloud", "SBWinAzureDataStorage", "TElWinAzureDataStorage", "DSRawReadBlock", "ContainerName: " + ContainerName);
      SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "Cloud", "SBWinAzureDataStorage", "TElWinAzureDataStorage", "DSRawReadBlock", "BlobName: " + BlobName);
      // The signature itself is a secret, so only its presence is dumped.
      SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "Cloud", "SBWinAzureDataStorage", "TElWinAzureDataStorage", "DSRawReadBlock", "SAS: " + ((SAS == null || SAS.length() == 0) ? "" : "***"));
    }
    
    if (FUsePadding) {
      
      // We need to perform extra processing to get rid of the padding if it exists. Retrieving object size by performing
      // a HEAD request and factoring it into our read parameters.
      prepareHTTPRequest("HEAD", FAccountName, ContainerName, BlobName, null, "", "", 0, null, SAS, "", null);
      p = getHTTPPrefix();
      try {
        RC = FHTTPClient.head(p + getResourceURL(true, FAccountName, ContainerName, BlobName, null, SAS, false));
      }
      finally {
        finalizeHTTPRequest();
      }
      if (RC != 200) {
        throw new EElWinAzureDataStorageError(129029, RC, "HTTP request failed with code %d, message is %s", RC, FHTTPClient.getServerReasonPhrase());
      }
      // Extracting metadata in order to get correct content length.
      ObjectLen = 0;
      
      // Scans the headers of the HEAD response for the content-length metadata entry. If it is
      // absent or unparsable, ObjectLen stays 0 and the computed size can become zero or negative.
      fpctry2 = FAzHeaders.getCount() - 1;
      for (i = 0; i <= fpctry2; i++) {
        if (SBStrUtils.stringStartsWith(FAzHeaders.getString(i), "x-ms-meta-")) {
          // Cuts off the metadata prefix so that only the "name: value" part is split on the first
          // colon.
          p = SBStrUtils.stringSubstring(FAzHeaders.getString(i), 11);
          key[0] = "";
          value[0] = "";
          if (SBStrUtils.stringSplitPV(p, key, value, ':')) {
            key[0] = SBStrUtils.stringTrim(key[0]);
            value[0] = SBStrUtils.stringTrim(value[0]);
            // The match is exact and case-sensitive, and the first matching entry wins.
            if (SBStrUtils.compareStr(key[0], FContentLengthMetadataID) == 0) {
              ObjectLen = SBStrUtils.strToInt64Def(value[0], 0);
              break;
            }
          }
        }
      }
      // A missing offset means "from the start", so the size below is counted from byte 0 when the
      // padding logic runs.
      if (offset == -1) {
        offset = 0;
      }
      if (size == -1) {
        // With padding on, the caller's size is clipped to the unpadded length. For example,
        // offset 10 and metadata length 50 give size 40 for a whole-object read, and a requested
        // size of 100 becomes 40.
        size = ObjectLen - offset;
      }
      else {
        size = SBUtils.min(size, ObjectLen - offset);
      }
    }
    
    // Now encapsulating stream parameters
    CS = createProxyStream(outStream, size, false, PF);
    try {
      HL = new TElStringList();
      try {
        // Copying the caller-supplied HTTP headers
        if (Params != null && Params.getHeaders() != null) {
          
          fpctry2 = Params.getHeaders().getCount() - 1;
          for (i = 0; i <= fpctry2; i++) {
            HL.add(Params.getHeaders().getString(i));
          }
        }
        // Processing offset and size
        if (offset != -1 || size != -1) {
          if (offset == -1) {
            offset = 0;
          }
          // Builds an open-ended range when size is unknown or zero. For example, offset 100 and
          // size 50 give "bytes=100-149", while offset 100 and size 0 give "bytes=100-".
          Range = "bytes=" + SBStrUtils.intToStr(offset) + "-";
          if ((size != -1) && (size != 0)) {
            Range = Range + SBStrUtils.intToStr(offset + size - 1);
          }
          HL.add("x-ms-range:" + Range);
        }
        // Conditional request headers
        if (Params != null && Params.getCondition().fpcOrdinal() == 1) {
          p = SBXMLUtils.dateTimeToXMLString(Params.getDateTime());
          HL.add("If-Modified-Since: " + p);
        }
        else if (Params != null && Params.getCondition().fpcOrdinal() == 2) {
          p = SBXMLUtils.dateTimeToXMLString(Params.getDateTime());
          HL.add("If-Unmodified-Since: " + p);
        }
        else if (Params != null && Params.getCondition().fpcOrdinal() == 3) {
          HL.add("If-Match: " + Params.getETag());
        }
        else if (Params != null && Params.getCondition().fpcOrdinal() == 4) {
          HL.add("If-None-Match: " + Params.getETag());
        }
        // The proxy stream is handed to the request as the response body sink. HL is freed right
        // after this call, so the headers must already have been consumed by it.
        prepareHTTPRequest("GET", FAccountName, ContainerName, BlobName, null, "", "", 0, HL, SAS, "", CS);
      }
      finally {
        // Releases the header list even if building the request throws.
        SBUtils.freeAndNil(new Object[] {HL});
      }
      reportProgress(PF, TSBDataStorageOperation.dsoRead, -1, 0);
      p = getHTTPPrefix();
      try {
        RC = FHTTPClient.get(p + getResourceURL(true, FAccountName, ContainerName, BlobName, null, SAS, false));
      }
      finally {
        // Request state is always torn down, even when the GET throws.
        finalizeHTTPRequest();
      }
    }
    finally {
      SBUtils.freeAndNil(new Object[] {CS});
    }
    // Processing the request result.
    if (RC != 200 && RC != 206) {
      Msg = FHTTPClient.getServerReasonPhrase();
      throw new EElWinAzureDataStorageError(129029, RC, "HTTP request failed with code %d, message is %s", RC, Msg);
    }
    
    // We have successfully read some data.
    if (FHTTPClient.getContentLength() == 0) {
      // An empty chunk is reported as well.
      reportProgress(PF, TSBDataStorageOperation.dsoRead, 0, 0);
    }
    // Byte count can be easily retrieved from the output stream.
    read[0] = SBStreams.streamSize(outStream);
    
    // Under this point we are finished with the request and trying to extract metadata from the result.
    Meta = new TElStringList();
    try {
      
      fpctry2 = FAzHeaders.getCount() - 1;
      for (i = 0; i <= fpctry2; i++) {
        if (SBStrUtils.stringStartsWith(FAzHeaders.getString(i), "x-ms-meta-")) {
          p = SBStrUtils.stringSubstring(FAzHeaders.getString(i), 11);
          key[0] = "";
          value[0] = "";
          if (SBStrUtils.stringSplitPV(p, key, value, ':')) {
            key[0] = SBStrUtils.stringTrim(key[0]);
            value[0] = SBStrUtils.stringTrim(value[0]);
            // Each entry is stored as "name=value" with the prefix removed and both sides trimmed.
            Meta.add("" + key[0] + '=' + value[0] + "");
          }
        }
      }
      // Metadata goes to the read parameters when they supply a list; otherwise it goes to the
      // object, which is then assumed to be a TElWinAzureDataStorageObject.
      if (Params == null || Params.getMetadata() == null) {
        if (obj != null && ((TElWinAzureDataStorageObject) (obj)).getMetadata() != null) {
          ((TElWinAzureDataStorageObject) (obj)).getMetadata().clear();
          ((TElWinAzureDataStorageObject) (obj)).getMetadata().assign(Meta);
        }
      }
      else {
        Params.getMetadata().clear();
        Params.getMetadata().assign(Meta);
      }
    }
    finally {
      SBUtils.freeAndNil(new Object[] {Meta});
    }
    // We also need to extract all the Content- headers to fill in missing properties.
    ETag = "";
    ContentType = "";
    ContentEncoding = "";
    ContentLanguage = "";
    ContentMD5 = "";
    
    // Header names are compared case-sensitively. For repeated headers, the last one wins.
    fpctry2 = FHTTPClient.getResponseHeaders().getCount() - 1;
    for (i = 0; i <= fpctry2; i++) {
      header = FHTTPClient.getResponseHeaders().getString(i);
      name = "";
      p = "";
      if (SBStrUtils.stringSplitPV(header, key, value, ':')) {
        name = SBStrUtils.stringTrim(key[0]);
        p = SBStrUtils.stringTrim(value[0]);
        if (SBStrUtils.compareStr(name, "Content-Range") == 0) {
          // Content-Range: bytes 0-9/50
          RangeSeparator = SBStrUtils.stringIndexOf(p, '-');
          // Parses "bytes 0-9/50". The text before '-' is taken from character 1 onward, so the
          // start is parsed from "bytes 0" with -1 as the fallback. The end is parsed from the
          // text between '-' and '/'.
          RangeStart = SBStrUtils.strToIntDef(SBStrUtils.stringSubstring(p, 1, RangeSeparator - 1), -1);
          p = SBStrUtils.stringSubstring(p, RangeSeparator + 1, (p == null ? 0 : p.length()) - RangeSeparator);
          RangeSeparator = SBStrUtils.stringIndexOf(p, '/');
          RangeEnd = SBStrUtils.strToIntDef(SBStrUtils.stringSubstring(p, 1, RangeSeparator - 1), -1);
          // The total length after '/' is not used.
          SBStrUtils.stringSubstring(p, RangeSeparator + 1, (p == null ? 0 : p.length()) - RangeSeparator);
          // Byte count taken from the returned range.
          read[0] = RangeEnd - RangeStart + 1;
        }
        else if (SBStrUtils.compareStr(name, "Content-Type") == 0) {
          ContentType = p;
        }
        else if (SBStrUtils.compareStr(name, "Content-Encoding") == 0) {
          ContentEncoding = p;
        }
        else if (SBStrUtils.compareStr(name, "Content-Language") == 0) {
          ContentLanguage = p;
        }
        else if (SBStrUtils.compareStr(name, "Content-MD5") == 0) {
          ContentMD5 = p;
        }
        else if (SBStrUtils.compareStr(name, "ETag") == 0) {
          ETag = p;
        }
      }
    }
    // Content properties are written to the object only when no read parameters were given;
    // otherwise they are stored in the parameters.
    if (Params == null) {
      if (obj != null) {
        ((TElWinAzureDataStorageObject) (obj)).FContentType = ContentType;
        ((TElWinAzureDataStorageObject) (obj)).FContentEncoding = ContentEncoding;
        ((TElWinAzureDataStorageObject) (obj)).FContentLanguage = ContentLanguage;
        ((TElWinAzureDataStorageObject) (obj)).FContentMD5 = ContentMD5;
        ((TElWinAzureDataStorageObject) (obj)).FETag = ETag;
      }
    }
    else {
      Params.setObjContentType(ContentType);
      Params.setObjContentEncoding(ContentEncoding);
      Params.setObjContentLanguage(ContentLanguage);
      Params.setObjContentMD5(ContentMD5);
      Params.setObjETag(ETag);
    }
    // Reporting successful operation.
    dsFinishOperation(TSBDataStorageOperation.dsoRead);
    if (SBDumper.Dumper != null && SBDumper.Dumper.getLevel().fpcOrdinal() != 0) {
      SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "Cloud", "SBWinAzureDataStorage", "TElWinAzureDataStorage", "DSRawReadBlock", "Read: " + SBStrUtils.intToStr(read[0]));
    }
  }
  
  @Override
  protected void dsRawReadObject(TElStream outStream, TElCustomDataStorageObject obj, TObject readParams, TSBDataStorageProgressFunc progressFunc) {
    TSBDataStorageProgressFunc PF;
    long read = 0;
    
    PF = progressFunc;
    
    // A whole-object read is a block read with offset and size both -1. The resulting byte count
    // is discarded.
    dsRawReadBlock(-1, -1, outStream, new long[]{read}, obj, readParams, PF);
  }
  
  /**
   * Derives a copy name. For example, "a.txt" with version 0 gives "a.txt.copy", and version 2
   * gives "a.txt.copy.2".
   */
  public static final String getNextBlobName(DSRawCopyObjectNestedVars nestedVars, String CurrentName, int Version) {
    String result = "";
    if (Version != 0) {
      result = CurrentName + ".copy" + "." + SBStrUtils.intToStr(Version);
    }
    else {
      result = CurrentName + ".copy";
    }
    return result;
  }
}
