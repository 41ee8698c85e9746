package obnorix.Cloud;

import java.util.Date;
import obnorix.Base.SBBufferUtils;
import obnorix.Base.SBDateUtils;
import obnorix.Base.SBDumper;
import obnorix.Base.SBStrUtils;
import obnorix.Base.SBUtils;
import obnorix.Base.TElStringList;
import obnorix.Base.TSBBoolean;
import obnorix.Base.TSBDumperDetailLevel;
import obnorix.HTTPClient.TElHTTPSClient;
import obnorix.HTTPCommon.TElHTTPUtils;

public class TElWinAzureDataStorage extends TElCustomDataStorage {
  protected String FAccountName;
  protected TElHTTPSClient FHTTPClient;
  protected TElStringList FAzHeaders = new TElStringList();
  protected String FContentLengthMetadataID = "eldoscontentlength";

  protected final void getObjectInfo(String Container, String Name,
      String SharedAccessSignature, TElStringList Headers, TElStringList Metadata,
      String[] ContentType, String[] ContentEncoding, String[] ContentLanguage,
      String[] ContentMD5, String[] ETag, long[]  SeqNum, Date[]  LastModified,
      long[]  Size, long[]  AllocatedSize, TSBBoolean Locked, String[] CopyStatus,
      String[] LeaseStatus, byte[][] PlainSecMetadata) {
    TElStringList LeadingHeaders;
    String Temps = "";
    String HTTPPrefix = "";
    String N = "";
    String V = "";
    int Code = 0;
    int K = 0;
    byte[] PlainRealSecMetadata = new byte[0];
    TElWinAzureObjectReadParams ObjectReadParams = null;
    if ((SBDumper.Dumper != null) && (SBDumper.Dumper.getLevel().fpcOrdinal() != 0)) {
      SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "Cloud", "SBWinAzureDataStorage", "TElWinAzureDataStorage", "GetObjectInfo", "ContainerName: " + Container);
      SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "Cloud", "SBWinAzureDataStorage", "TElWinAzureDataStorage", "GetObjectInfo", "Name: " + Name);
      // The signature is a credential, so only its presence is logged
      SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "Cloud", "SBWinAzureDataStorage", "TElWinAzureDataStorage", "GetObjectInfo", "SharedAccessSignature: " + ((SharedAccessSignature == null || SharedAccessSignature.isEmpty()) ? "" : "***"));
      if (Headers != null) {
        SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "Cloud", "SBWinAzureDataStorage", "TElWinAzureDataStorage", "GetObjectInfo", "Headers:");
        for (K = 0; K <= Headers.getCount() - 1; K++) {
          SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "Cloud", "SBWinAzureDataStorage", "TElWinAzureDataStorage", "GetObjectInfo", Headers.getString(K));
        }
      }
    }
    // The secure metadata output starts empty, so callers always get a non-null array even when
    // nothing is found.
    PlainSecMetadata[0] = SBUtils.emptyArray();
    // In embedded metadata mode the secure metadata is read from the stored object instead of
    // issuing a HEAD request.
    if (!FEmbeddedMetadataMode) {
      LeadingHeaders = new TElStringList();
      try {
        if (Headers != null) {
          for (K = 0; K <= Headers.getCount() - 1; K++) {
            LeadingHeaders.add(Headers.getString(K));
          }
        }
        // Issuing HEAD request to obtain the object properties
        prepareHTTPRequest("HEAD", FAccountName, Container, Name, null, "", "", 0L, LeadingHeaders, SharedAccessSignature, "", null);
      }
      finally {
        // The copied header list is released even when preparing the request throws.
        Object[] LeadingHeadersRef = {LeadingHeaders};
        SBUtils.freeAndNil(LeadingHeadersRef);
        LeadingHeaders = (TElStringList)LeadingHeadersRef[0];
      }
      HTTPPrefix = getHTTPPrefix();
      // The request state is finalized even when the HEAD call throws, so the client is not left
      // holding this request.
      try {
        Code = FHTTPClient.head(HTTPPrefix + getResourceURL(true, FAccountName, Container, Name, null, SharedAccessSignature, false));
      }
      finally {
        finalizeHTTPRequest();
      }
      // Only 200 counts as success. Any other status throws, and the server's reason phrase goes
      // into the message.
      if (Code != 200) {
        throw new EElWinAzureDataStorageError(129029, Code, "HTTP request failed with code %d, message is %s", Code, FHTTPClient.getServerReasonPhrase());
      }
    }
    else {
      PlainRealSecMetadata = SBUtils.emptyArray();
      ObjectReadParams = new TElWinAzureObjectReadParams(Container, Name, SharedAccessSignature, TSBWinAzureObjectAccessCondition.msoaNone, new Date(), "", 0L, null, null);
      try {
        byte[][] PlainRealSecMetadataRef = {PlainRealSecMetadata};
        dsGetEmbSecMetadata(null, ObjectReadParams, PlainRealSecMetadataRef);
        PlainRealSecMetadata = PlainRealSecMetadataRef[0];
        // The secure metadata is cloned only when it is non-empty; otherwise the output keeps the
        // empty array set above.
        if ((PlainRealSecMetadata != null ? PlainRealSecMetadata.length : 0) > 0) {
          PlainSecMetadata[0] = SBBufferUtils.cloneArray(PlainRealSecMetadata);
        }
      }
      finally {
        Object[] ObjectReadParamsRef = {ObjectReadParams};
        SBUtils.freeAndNil(ObjectReadParamsRef);
        ObjectReadParams = (TElWinAzureObjectReadParams)ObjectReadParamsRef[0];
      }
    }
    // Size stays -1 unless the size metadata entry or Content-Length supplies one, so -1 means the
    // size is unknown.
    Size[0] = -1;
    // Metadata is cleared before filling, so the caller gets only this object's entries and must
    // pass a non-null list.
    Metadata.clear();
    for (K = 0; K <= FAzHeaders.getCount() - 1; K++) {
      // Only entries with the "x-ms-meta-" prefix are user metadata. Each one is split at the
      // first ':' and stored as "name=value", and entries without a ':' are dropped.
      if (SBStrUtils.stringStartsWith(FAzHeaders.getString(K), "x-ms-meta-")) {
        Temps = SBStrUtils.stringSubstring(FAzHeaders.getString(K), 11);
        String[] NameRef = {""};
        String[] ValueRef = {""};
        boolean Split = SBStrUtils.stringSplitPV(Temps, NameRef, ValueRef, ':');
        N = NameRef[0];
        V = ValueRef[0];
        if (Split) {
          N = SBStrUtils.stringTrim(N);
          V = SBStrUtils.stringTrim(V);
          Metadata.add(N + "=" + V);
          // Extracting the resource size
          if (SBStrUtils.compareStr(N, FContentLengthMetadataID) == 0) {
            // A value that does not parse as a 64-bit integer gives -1, which lets Content-Length
            // fill Size later.
            Size[0] = SBStrUtils.strToInt64Def(V, -1L);
          }
        }
      }
    }
    // Every output gets a default before the response headers are scanned, so a header that is
    // missing leaves a known value. For example, SeqNum stays -1, the strings stay empty and
    // Locked stays false.
    ContentType[0] = "";
    ContentEncoding[0] = "";
    ContentLanguage[0] = "";
    ContentMD5[0] = "";
    // LastModified defaults to the current time when the response has no Last-Modified header.
    LastModified[0] = new Date();
    ETag[0] = "";
    SeqNum[0] = -1;
    CopyStatus[0] = "";
    LeaseStatus[0] = "";
    TSBBoolean.assign(false).fpcDeepCopy(Locked);
    // Header names are compared case-sensitively, so a header only counts when it matches the
    // expected spelling exactly.
    for (K = 0; K <= FHTTPClient.getResponseHeaders().getCount() - 1; K++) {
      Temps = FHTTPClient.getResponseHeaders().getString(K);
      String[] NameRef = {""};
      String[] ValueRef = {""};
      boolean Split = SBStrUtils.stringSplitPV(Temps, NameRef, ValueRef, ':');
      N = NameRef[0];
      V = ValueRef[0];
      if (Split) {
        N = SBStrUtils.stringTrim(N);
        V = SBStrUtils.stringTrim(V);
        if (SBStrUtils.compareStr(N, "Content-Type") == 0) {
          ContentType[0] = V;
        }
        else if (SBStrUtils.compareStr(N, "Content-Encoding") == 0) {
          ContentEncoding[0] = V;
        }
        else if (SBStrUtils.compareStr(N, "Content-Language") == 0) {
          ContentLanguage[0] = V;
        }
        else if (SBStrUtils.compareStr(N, "Content-Length") == 0) {
          // Content-Length is the allocated size and becomes -1 when it cannot be parsed.
          AllocatedSize[0] = SBStrUtils.strToInt64Def(V, -1L);
          // The size stored in metadata wins over Content-Length; Content-Length is used only when
          // no metadata size was found. For example, metadata "eldoscontentlength: 1000" with
          // "Content-Length: 1024" gives Size 1000 and AllocatedSize 1024.
          if (Size[0] == -1) {
            Size[0] = AllocatedSize[0];
          }
        }
        else if (SBStrUtils.compareStr(N, "Content-MD5") == 0) {
          ContentMD5[0] = V;
        }
        else if (SBStrUtils.compareStr(N, "x-ms-blob-sequence-number") == 0) {
          // A sequence number that cannot be parsed becomes -1, which is the same as having no
          // sequence number header.
          SeqNum[0] = SBStrUtils.strToIntDef(V, -1);
        }
        else if (SBStrUtils.compareStr(N, "x-ms-lease-status") == 0) {
          // Locked is true only when the lease status value is exactly "locked".
          TSBBoolean.assign(SBStrUtils.compareStr(V, "locked") == 0).fpcDeepCopy(Locked);
        }
        else if (SBStrUtils.compareStr(N, "ETag") == 0) {
          ETag[0] = V;
        }
        else if (SBStrUtils.compareStr(N, "Last-Modified") == 0) {
          LastModified[0] = TElHTTPUtils.httpTimeToDateTime(V);
        }
        else if (SBStrUtils.compareStr(N, "x-ms-copy-status") == 0) {
          CopyStatus[0] = V;
        }
        else if (SBStrUtils.compareStr(N, "x-ms-lease-status") == 0) {
          LeaseStatus[0] = V;
        }
      }
    }
    // Results are logged only when a dumper is installed and its level is non-zero.
    if ((SBDumper.Dumper != null) && (SBDumper.Dumper.getLevel().fpcOrdinal() != 0)) {
      if (Metadata != null) {
        SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "Cloud", "SBWinAzureDataStorage", "TElWinAzureDataStorage", "GetObjectInfo", "Metadata:");
        for (K = 0; K <= Metadata.getCount() - 1; K++) {
          SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "Cloud", "SBWinAzureDataStorage", "TElWinAzureDataStorage", "GetObjectInfo", Metadata.getString(K));
        }
      }
      SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "Cloud", "SBWinAzureDataStorage", "TElWinAzureDataStorage", "GetObjectInfo", "ContentType: " + ContentType[0]);
      SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "Cloud", "SBWinAzureDataStorage", "TElWinAzureDataStorage", "GetObjectInfo", "ContentEncoding: " + ContentEncoding[0]);
      SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "Cloud", "SBWinAzureDataStorage", "TElWinAzureDataStorage", "GetObjectInfo", "ContentLanguage: " + ContentLanguage[0]);
      SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "Cloud", "SBWinAzureDataStorage", "TElWinAzureDataStorage", "GetObjectInfo", "ContentMD5: " + ContentMD5[0]);
      SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "Cloud", "SBWinAzureDataStorage", "TElWinAzureDataStorage", "GetObjectInfo", "ETag: " + ETag[0]);
      SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "Cloud", "SBWinAzureDataStorage", "TElWinAzureDataStorage", "GetObjectInfo", "SeqNum: " + SBStrUtils.intToStr(SeqNum[0]));
      SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "Cloud", "SBWinAzureDataStorage", "TElWinAzureDataStorage", "GetObjectInfo", "LastModified: " + SBDateUtils.dateTimeToString(LastModified[0]));
      SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "Cloud", "SBWinAzureDataStorage", "TElWinAzureDataStorage", "GetObjectInfo", "Size: " + SBStrUtils.intToStr(Size[0]));
      SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "Cloud", "SBWinAzureDataStorage", "TElWinAzureDataStorage", "GetObjectInfo", "AllocatedSize: " + SBStrUtils.intToStr(AllocatedSize[0]));
      SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "Cloud", "SBWinAzureDataStorage", "TElWinAzureDataStorage", "GetObjectInfo", "Locked: " + SBUtils.sbBoolToStr(TSBBoolean.assign(Locked)));
      SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "Cloud", "SBWinAzureDataStorage", "TElWinAzureDataStorage", "GetObjectInfo", "CopyStatus: " + CopyStatus[0]);
      SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "Cloud", "SBWinAzureDataStorage", "TElWinAzureDataStorage", "GetObjectInfo", "LeaseStatus: " + LeaseStatus[0]);
      SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "Cloud", "SBWinAzureDataStorage", "TElWinAzureDataStorage", "GetObjectInfo", "PlainSecMetadata:");
      // A null secure metadata buffer is dumped with length 0.
      SBDumper.Dumper.writeBinary(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "Cloud", "SBWinAzureDataStorage", "TElWinAzureDataStorage", "GetObjectInfo", PlainSecMetadata[0], 0, PlainSecMetadata[0] != null ? PlainSecMetadata[0].length : 0);
    }
  }

}
