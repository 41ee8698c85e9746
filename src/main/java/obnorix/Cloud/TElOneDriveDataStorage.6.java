package obnorix.Cloud;

import org.freepascal.rtl.TObject;
import org.freepascal.rtl.system;
import obnorix.Base.SBDumper;
import obnorix.Base.SBStrUtils;
import obnorix.Base.SBStreams;
import obnorix.Base.SBUtils;
import obnorix.Base.TElJsonObject;
import obnorix.Base.TElStream;
import obnorix.Base.TElStringList;
import obnorix.Base.TSBDumperDetailLevel;
import obnorix.HTTPClient.TElHTTPSClient;

// Data storage kept on Microsoft OneDrive.
public class TElOneDriveDataStorage extends TElCustomDataStorage
{
  protected long FProxyProcessed;
  protected long FProxyTotal;
  protected TSBDataStorageProgressFunc FProxyProgressFunc = new TSBDataStorageProgressFunc();
  protected long FChunkedUploadThreshold = 4194304L;
  protected TElStringList FDrives = new TElStringList();
  protected TElHTTPSClient FHttpClient;

  @Override
  protected void dsRawReadBlock(long Offset, long Size, TElStream Stream, long[] ReadCount, TElCustomDataStorageObject aObject, TObject Param, TSBDataStorageProgressFunc ProgressFunc) {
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
    // ReadCount is zeroed before any check, so it reads 0 if the method throws or returns early.
    ReadCount[0] = 0;
    // The download URL only exists on files, so any other object type is rejected.
    if (!(aObject instanceof TElOneDriveFile)) {
      throw new EElOneDriveDataStorageError(129030, "Bad parameters");
    }
    // A zero-size read returns before the transport and token are checked, and no request is made.
    if (Size == 0) {
      return;
    }
    checkTransport();
    checkAccessToken();
    LDownloadURL = ((TElOneDriveFile)aObject).FDownloadUrl;
    // Progress goes through a proxy stream only when a callback is set. Start and finish of the
    // operation are also signalled only in that case.
    LUseProxy = LProgressFunc.method.code != null;
    // The result of this check is not used.
    SBStrUtils.stringIsEmpty(LDownloadURL);
    // A negative offset without a size reads the whole object, so no Range header is sent.
    if ((Offset < 0) && (Size <= 0)) {
      LCustomHeaderIndex = -1;
    }
    else {
      if (Offset < 0) {
        Offset = 0;
      }
      LRange = "".concat("Range: bytes=").concat(SBStrUtils.intToStr(Offset)).concat("-");
      if (Size > 0) {
        // The HTTP byte range is inclusive at both ends, so the last byte is Offset + Size - 1.
        // For example, offset 100 with size 50 gives "bytes=100-149". A size of 0 or below leaves
        // the range open-ended.
        LRange = LRange.concat(SBStrUtils.intToStr(Offset + Size - 1));
      }
      // The index is kept so the header can be removed in the finally block. Otherwise it would
      // stay on the shared client and be sent with later requests.
      LCustomHeaderIndex = FHttpClient.getRequestParameters().getCustomHeaders().add(LRange);
    }
    if (!LUseProxy) {
      FHttpClient.setOutputStream(Stream);
    }
    else {
      FProxyTotal = Size;
      FProxyProcessed = 0;
      FHttpClient.setOutputStream(createProxyStream(Stream, 0, Size, false, LProgressFunc));
    }
    if (LUseProxy) {
      dsStartOperation(TSBDataStorageOperation.dsoRead);
    }
    try {
      FHttpClient.get(LDownloadURL);
      // 206 is accepted alongside 200 because a request with a Range header gets a partial-content
      // reply.
      if ((FHttpClient.getServerStatusCode() != 200) && (FHttpClient.getServerStatusCode() != 206)) {
        throw new EElOneDriveDataStorageError(129029, FHttpClient.getServerStatusCode(), "HTTP request to OneDriver server failed. Status: %d. Message: %s.", FHttpClient.getServerStatusCode(), FHttpClient.getServerReasonPhrase());
      }
      // An empty body produces no proxy reads, so progress is reported once here with zeros.
      // Without this the caller would get no progress call at all.
      if (LUseProxy && (FHttpClient.getContentLength() == 0)) {
        reportProgress(LProgressFunc, TSBDataStorageOperation.dsoRead, 0, 0);
      }
      // ReadCount is the size of the whole target stream, not the number of bytes this call added.
      // This only matches the bytes read when Stream starts out empty.
      ReadCount[0] = SBStreams.streamSize(Stream);
      if (LUseProxy) {
        dsFinishOperation(TSBDataStorageOperation.dsoRead);
      }
    }
    finally {
      if (LCustomHeaderIndex >= 0) {
        FHttpClient.getRequestParameters().getCustomHeaders().removeAt(LCustomHeaderIndex);
      }
      // When a proxy stream was set up, this method owns it and frees it here. The caller's own
      // stream is only detached, never freed.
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

  @Override
  protected void dsRawReadObject(TElStream Stream, TElCustomDataStorageObject aObject, TObject Param, TSBDataStorageProgressFunc ProgressFunc) {
    TSBDataStorageProgressFunc LProgressFunc = new TSBDataStorageProgressFunc();
    ProgressFunc.fpcDeepCopy(LProgressFunc);
    long X = 0;
    // Passing -1 for both offset and size makes dsRawReadBlock fetch the whole object without a
    // Range header. The count it returns is discarded.
    dsRawReadBlock(-1, -1, Stream, new long[]{X}, aObject, Param, LProgressFunc);
  }

  @Override
  protected void dsRawWriteBlock(TElStream Stream, long Offset, long Size, byte[] AuthMetadata, boolean Final, long[] WriteCount, TElCustomDataStorageObject aObject, TObject Param, TSBDataStorageProgressFunc ProgressFunc) {
    ProgressFunc.fpcDeepCopy(new TSBDataStorageProgressFunc());
    throw new EElOneDriveDataStorageError(129067, "Unsupported operation");
  }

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
    // Authentication metadata cannot be stored on this storage, so any non-empty value is
    // rejected.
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
      // If the file has a pending upload session, the upload resumes from the offset reported for
      // it. Otherwise it starts at 0.
      LOffset = (!SBStrUtils.stringIsEmpty(LFile.FUploadSessionUrl)) ? resumeUpload(LFile) : 0;
      LStreamSize = SBDataStorageUtils.tryGetStreamSize(Stream);
      // A positive Count smaller than the stream limits the upload. A zero or negative Count means
      // the whole stream.
      if ((Count > 0) && (Count < LStreamSize)) {
        LStreamSize = Count;
      }
      dsStartOperation(TSBDataStorageOperation.dsoWrite);
      // A pending session forces chunked mode even for small data. Otherwise chunked mode is used
      // only above FChunkedUploadThreshold, which defaults to 4194304 bytes (4 MiB).
      if (!SBStrUtils.stringIsEmpty(LFile.FUploadSessionUrl) || (FChunkedUploadThreshold < LStreamSize)) {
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
      // The path appends the new name under the parent item and addresses its content. For
      // example, name "a.txt" gives ":/a.txt:/content".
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
        // The created-object wrapper is built only when the caller asked for it. If loading it
        // fails, the wrapper is freed and the exception is swallowed, so CreatedObject stays
        // unset.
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
        // The JSON reply is freed on every path, including after raiseServerError.
        Object[] itemRef = {LItem};
        SBUtils.freeAndNil(itemRef);
      }
    }
    else throw new EElOneDriveDataStorageError(129030, "Bad parameters");
  }

  @Override
  protected void dsReleaseObject(TElCustomDataStorageObject[] aObject, TObject Param) {
    // Retained folders are kept alive by the storage and are not released here. Every other object
    // goes to the base release.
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

  protected final TElOneDriveDrive findDrive(String ADriveID) {
    TElOneDriveDrive result = null;
    int LDriveIndex;
    String[] LMessage = {""};
    if (SBDumper.Dumper != null && SBDumper.Dumper.getLevel().fpcOrdinal() != 0) {
      system.fpc_unicodestr_concat(LMessage, "DriveId: ", ADriveID);
      (SBDumper.Dumper).writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "Cloud", "SBOneDriveDataStorage", "TElOneDriveDataStorage", "FindDrive", LMessage[0]);
    }
    // An empty ID returns null without searching the list.
    if (SBStrUtils.stringIsEmpty(ADriveID)) {
      return result;
    }
    // FDrives is keyed by drive ID, with the drive object stored alongside each entry.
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
   * This frees only the drives in ADrives that are not already held in FDrives. Their slots in
   * ADrives are set to null, so ADrives still holds references to the drives it shares with
   * FDrives.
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
    // These fields feed handleProxyAfterRead, which reports progress against the full size of
    // AData.
    FProxyTotal = SBStreams.streamSize(AData);
    FProxyProcessed = 0;
    LProgressFunc.fpcDeepCopy(FProxyProgressFunc);
    String LDriveItemUrl = driveItemComposeUrl(AFile.getDriveID(), AFile.getID(), "/content");
    LStream = new TElProxyStream(AData);
    try {
      TSBProxyStreamReadWriteEvent LEventStub = new TSBProxyStreamReadWriteEvent(this, "handleProxyAfterRead", new Class[]{TObject.class, long.class});
      LStream.setOnAfterRead(LEventStub);
      // The wrapper lets each read from AData raise a progress event. The expected status passed
      // to performPut is 200.
      LItem = performPut(LDriveItemUrl, LStream, 200, false);
      try {
        // The file is reloaded from the server reply so its properties match the uploaded content.
        AFile.load(LItem, true);
      }
      finally {
        Object[] tempObj = {LItem};
        SBUtils.freeAndNil(tempObj);
      }
    }
    finally {
      // Only the proxy wrapper is freed. AData still belongs to the caller.
      Object[] tempObj = {LStream};
      SBUtils.freeAndNil(tempObj);
      SBUtils.releaseString(new String[]{LDriveItemUrl});
    }
  }

}
