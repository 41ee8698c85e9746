/*
 * Reads a single gzip archive from a file or a caller stream. Opening parses the header fields and
 * the 8-byte trailer into a TElGZipFileAttributes object and records where the compressed body
 * starts. extract or checkArchive then decompresses that body in 64 KiB blocks through one
 * TElGZipDecompressingUnit. Output goes to a caller stream, to a stream returned by the
 * extraction-stream event, to a file created through the file system adapter, or nowhere during a
 * check. The unit's CRC32 is then compared with the trailer value. Existing files, file-creation
 * failures, CRC mismatches and other errors are passed to the user-action event, whose numeric
 * answer decides whether work is abandoned, ended early or repeated.
 */
package obnorix.ZIP;

import org.freepascal.rtl.AnsistringClass;
import org.freepascal.rtl.FpcBaseProcVarType;
import org.freepascal.rtl.system;

import obnorix.Base.ArrayList;
import obnorix.Base.EElLicenseError;
import obnorix.Base.SBBaseClasses;
import obnorix.Base.SBBufferUtils;
import obnorix.Base.SBCustomFSAdapter;
import obnorix.Base.SBDateUtils;
import obnorix.Base.SBStrUtils;
import obnorix.Base.SBStreams;
import obnorix.Base.SBUtils;
import obnorix.Base.TElCustomFileSystemAdapter;
import obnorix.Base.TElDiskFileSystemAdapter;
import obnorix.Base.TElStream;
import obnorix.Base.TElVFSOutputFileStream;
import obnorix.Base.TPlConverter;
import obnorix.Base.TSBBaseObject;
import obnorix.Base.TSBBoolean;
import obnorix.Base.TSBFileShareMode;
import obnorix.Base.TSBInteger;
import obnorix.Base.TSBSeekOrigin;

public class TElGZipReader extends TElBaseArchive {
 /**
  * Stream offset of the first compressed byte, just after the optional header fields; extraction
  * seeks here before decompressing.
  */
 protected long FBodyPos;
 /**
  * Read buffer for compressed blocks, sized to 65536 bytes at the start of each extraction.
  */
 protected byte[] FBuffer;
 /**
  * Set when the user-action answer asks to end extraction early; internalExtract then returns
  * without decompressing.
  */
 protected boolean FEndExtract;
 /**
  * CRC32 reported by the decompressing unit after the last block, compared against the trailer
  * CRC.
  */
 protected int FExtractionCRC;
 protected String FFilenamesCharset;
 protected boolean FNewArchive;
 /**
  * True only when the output stream was created here from FExtractionPath, so it is freed after
  * every attempt.
  */
 protected boolean FOwnExtractionStream;
 /**
  * Count of compressed bytes already fed to the decompressing unit in the current attempt.
  */
 protected long FProcessed;
 protected TSBGZipProgressEvent FOnProgress;
 protected TSBGZipExtractionStreamNeededEvent FOnExtractionStreamNeeded;
 protected TSBGZipUserActionNeededEvent FOnUserActionNeeded;
 protected TSBGZipArchiveErrorEvent FOnArchiveError = new TSBGZipArchiveErrorEvent();
 protected TElCustomFileSystemAdapter FFileSystemAdapter;
 protected boolean FDiscardOutput;
 protected ArrayList FProcessingUnits;
 protected TElCustomFileSystemAdapter FDefaultFSAdapter;
 protected TElGZipFileAttributes FAttributes;
 /**
  * Bytes between FBodyPos and the 8-byte trailer, that is, the deflate payload length.
  */
 protected long FCompressedSize;
 protected boolean FIgnoreArchiveErrors;
 protected String FExtractionPath;
 protected TElStream FExtractionStream;
 /**
  * True only while checkArchive runs; a CRC mismatch then sets FArchiveCheckFailed instead of
  * asking the user.
  */
 protected boolean FCheckingArchive;
 protected boolean FArchiveCheckFailed;
 protected TPlConverter FFilenameToArchiveConverter;
 protected TPlConverter FFilenameFromArchiveConverter;
 /**
  * Starts with a disk adapter as the fallback file system and UTF-8 as the charset for stored
  * names and comments. The event fields hold fresh event objects; the dispatch methods invoke an
  * event only when its method code is non-null.
  */
 public TElGZipReader(TSBBaseObject Owner) {  
  FWorkStream = null;
  FDiscardOutput = false;
  FOwnStream = false;
  FOpened = false;
  FIsReadOnly = false;
  FOnProgress = new TSBGZipProgressEvent();
  FpcBaseProcVarType emptyProgress = new TSBGZipProgressEvent();
  emptyProgress.fpcDeepCopy(FOnProgress);
  FProcessingUnits = new ArrayList();
  FDefaultFSAdapter = new TElDiskFileSystemAdapter();
  FAttributes = null;
  FCompressedSize = 0;
  FIgnoreArchiveErrors = true;
  FExtractionPath = "";
  FExtractionStream = null;
  FOnExtractionStreamNeeded = new TSBGZipExtractionStreamNeededEvent();
  FpcBaseProcVarType emptyStreamNeeded = new TSBGZipExtractionStreamNeededEvent();
  emptyStreamNeeded.fpcDeepCopy(FOnExtractionStreamNeeded);
  FOnUserActionNeeded = new TSBGZipUserActionNeededEvent();
  FpcBaseProcVarType emptyUserAction = new TSBGZipUserActionNeededEvent();
  emptyUserAction.fpcDeepCopy(FOnUserActionNeeded);
  FDiscardOutput = false;
  FCheckingArchive = false;
  FArchiveCheckFailed = false;
  FFilenameToArchiveConverter = new TPlConverter();
  FFilenameFromArchiveConverter = new TPlConverter();
  setFilenamesCharset("utf-8");
 }
 public TElGZipReader() {  
  FWorkStream = null;
  FDiscardOutput = false;
  FOwnStream = false;
  FOpened = false;
  FIsReadOnly = false;
  FOnProgress = new TSBGZipProgressEvent();
  FpcBaseProcVarType emptyProgress = new TSBGZipProgressEvent();
  emptyProgress.fpcDeepCopy(FOnProgress);
  FProcessingUnits = new ArrayList();
  FDefaultFSAdapter = new TElDiskFileSystemAdapter();
  FAttributes = null;
  FCompressedSize = 0;
  FIgnoreArchiveErrors = true;
  FExtractionPath = "";
  FExtractionStream = null;
  FOnExtractionStreamNeeded = new TSBGZipExtractionStreamNeededEvent();
  FpcBaseProcVarType emptyStreamNeeded = new TSBGZipExtractionStreamNeededEvent();
  emptyStreamNeeded.fpcDeepCopy(FOnExtractionStreamNeeded);
  FOnUserActionNeeded = new TSBGZipUserActionNeededEvent();
  FpcBaseProcVarType emptyUserAction = new TSBGZipUserActionNeededEvent();
  emptyUserAction.fpcDeepCopy(FOnUserActionNeeded);
  FDiscardOutput = false;
  FCheckingArchive = false;
  FArchiveCheckFailed = false;
  FFilenameToArchiveConverter = new TPlConverter();
  FFilenameFromArchiveConverter = new TPlConverter();
  setFilenamesCharset("utf-8");
 }
 /**
  * Closes the archive if it is open, then frees the objects created in the constructor. The
  * user-supplied adapter and the extraction stream are only dropped, not freed, because this
  * reader does not own them.
  */
 @Override
 public void Destroy() {
  if (getOpened())
   close();
  java.lang.Object[] unitsRef = new  java.lang.Object[1];
  unitsRef[0] = FProcessingUnits;
  SBUtils.freeAndNil(unitsRef);
  FProcessingUnits = (ArrayList)unitsRef[0];
  java.lang.Object[] defaultAdapterRef = new  java.lang.Object[1];
  defaultAdapterRef[0] = FDefaultFSAdapter;
  SBUtils.freeAndNil(defaultAdapterRef);
  FDefaultFSAdapter = (TElCustomFileSystemAdapter)defaultAdapterRef[0];
  java.lang.Object[] toConverterRef = new  java.lang.Object[1];
  toConverterRef[0] = FFilenameToArchiveConverter;
  SBUtils.freeAndNil(toConverterRef);
  FFilenameToArchiveConverter = (TPlConverter)toConverterRef[0];
  java.lang.Object[] fromConverterRef = new  java.lang.Object[1];
  fromConverterRef[0] = FFilenameFromArchiveConverter;
  SBUtils.freeAndNil(fromConverterRef);
  FFilenameFromArchiveConverter = (TPlConverter)fromConverterRef[0];
  java.lang.String[] charsetRef = new  java.lang.String[1];
  org.freepascal.rtl.system.fpc_initialize_array_unicodestring(charsetRef, 0);
  charsetRef[0] = FFilenamesCharset;
  SBUtils.releaseString(charsetRef);
  FFilenamesCharset = charsetRef[0];
  byte[][] bufferRef = new  byte[1][];
  org.freepascal.rtl.system.fpc_initialize_array_dynarr(bufferRef, 0);
  bufferRef[0] = FBuffer;
  SBUtils.releaseArray(bufferRef);
  FBuffer = bufferRef[0];
  java.lang.String[] pathRef = new  java.lang.String[1];
  org.freepascal.rtl.system.fpc_initialize_array_unicodestring(pathRef, 0);
  pathRef[0] = FExtractionPath;
  SBUtils.releaseString(pathRef);
  FExtractionPath = pathRef[0];
  FFileSystemAdapter = null;
  FExtractionStream = null;
  super.Destroy();
 }
 /**
  * Returns a separate event object filled from the stored one, so the caller gets a copy rather
  * than the field itself.
  */
 public final TSBGZipProgressEvent getOnProgress_2() {
  TSBGZipProgressEvent getOnProgress_result = new TSBGZipProgressEvent();
  FOnProgress.fpcDeepCopy(getOnProgress_result);
  return getOnProgress_result;
 }
 /**
  * Copies the given handler through a temporary into FOnProgress, so the field object created in
  * the constructor stays in place.
  */
 public final void setOnProgress(TSBGZipProgressEvent Value) {
  FpcBaseProcVarType copy = new TSBGZipProgressEvent();
  Value.fpcDeepCopy(copy);
  copy.fpcDeepCopy(FOnProgress);
 }
 /**
  * Presets Action to 4098 before dispatch. Without a handler, callers therefore always see 4098,
  * which each caller here treats as an abort.
  */
 protected final void doUserActionNeeded(int Reason, String Path, TSBInteger Action) {
  TSBInteger.assign(4098).fpcDeepCopy(Action);
  FpcBaseProcVarType handler = FOnUserActionNeeded;
  if (handler.method.code != null) {
   FOnUserActionNeeded.invoke(this, Reason, Path, Action);
  }
 }
 /**
  * Creates the output file for a path-based extraction. If the file already exists, an answer of
  * 4098 cancels, 4097 or 4100 end extraction and return null, 4099 goes on to open the file, and
  * any other value is fatal.
  */
 protected final TElStream createExtractionFile(String Path) {
  TElCustomFileSystemAdapter adapter;
  TSBInteger action;
  TElVFSOutputFileStream newFile;
  int result;
  boolean cancelled;
  TElStream createExtractionFile_result = null;
  action = new TSBInteger();
  TSBInteger.assign(0).fpcDeepCopy(action);
  adapter = currentFSAdapter();
  if (adapter.fileExists(Path)) {
   doUserActionNeeded(4098, "File already exists", action);
   if (TSBInteger.equal(action, 4098))
    throw new EElGZipOperationCancelledError("File already exists");
   if (TSBInteger.equal(action, 4097) || TSBInteger.equal(action, 4100)) {
    FEndExtract = true;
    return null;
   }
   else if (TSBInteger.not_equal(action, 4099))
    throw new EElGZipFatalError("Invalid action requested");
  }
  cancelled = false;
  createExtractionFile_result = null;
  // keeps trying until the file is created or the user gives up
  while (true) {
   try {
    newFile = new TElVFSOutputFileStream();
    try {
     result = adapter.getFileStream(Path, 4, TSBFileShareMode.ssmExclusive, newFile);
     createExtractionFile_result = newFile.Stream;
    }
    finally {
     java.lang.Object[] newFileRef = new  java.lang.Object[1];
     newFileRef[0] = newFile;
     SBUtils.freeAndNil(newFileRef);
     newFile = (TElVFSOutputFileStream)newFileRef[0];
    }
    if (result != 0)
     SBCustomFSAdapter.raiseVFSAdapterError(result, Path);
   }
   catch(java.lang.Exception e) {
    // Exceptions the default handler asks to propagate bypass the user prompt entirely.
    if (SBBaseClasses.defaultExceptionHandler(e, getInternalObjectID()))
     throw e;
    else
    {
     doUserActionNeeded(4099, "Cannot create file", action);
     if (TSBInteger.equal(action, 4098))
      cancelled = true;
     else if (TSBInteger.equal(action, 4097) || TSBInteger.equal(action, 4100)) {
      FEndExtract = true;
      break;
     }
     else if (TSBInteger.not_equal(action, 4099))
      throw new EElGZipFatalError("Invalid action requested");
    }
   }
   if (createExtractionFile_result == null && !cancelled)
    continue;
   if (createExtractionFile_result == null)
    throw new EElGZipFatalError("Cannot create file");
   return createExtractionFile_result;
  }
  return null;
 }
 /**
  * Clears Cancel before dispatch, so extraction continues when no progress handler is assigned.
  */
 protected final void doProgress(long ProcessedSize, long TotalSize, TSBBoolean Cancel) {
  TSBBoolean.assign(false).fpcDeepCopy(Cancel);
  FpcBaseProcVarType handler = FOnProgress;
  if (handler.method.code != null) {
   FOnProgress.invoke(this, ProcessedSize, TotalSize, Cancel);
  }
 }
 /**
  * Resolves the output stream when output is not being discarded. A caller-supplied stream is kept
  * and not owned. With an empty path, the extraction-stream event supplies it, or it stays null if
  * no handler is set, which later fails as "No output stream". With a path, a file is created and
  * owned unless the user chose to end extraction.
  */
 protected final void doExtractionStreamNeeded(TElStream[] OutputStream) {
  if (!FDiscardOutput) {
   if (FExtractionStream == null) {
    OutputStream[0] = null;
    if ((FExtractionPath == null ? 0 : FExtractionPath.length()) <= 0) {
     FpcBaseProcVarType handler = FOnExtractionStreamNeeded;
     if (handler.method.code != null) {
      FOwnExtractionStream = false;
      FExtractionStream = FOnExtractionStreamNeeded.invoke(this);
      OutputStream[0] = FExtractionStream;
     }
    }
    else {
     OutputStream[0] = createExtractionFile(FExtractionPath);
     if (!FEndExtract)
      FOwnExtractionStream = true;
    }
   }
   else
    FOwnExtractionStream = false;
  }
 }
 @Override
 public void open(String ArchivePath, boolean ReadOnly) {
  SBUtils.checkLicenseKey();
  if (SBUtils.swSLicenseKeySet() && !SBUtils.swSPackageIncluded(6))
   throw new EElLicenseError("Your ObnoRix license key doesn't enable the requested functionality. Please check if you have a license for the components that you are trying to use.");
  if (1L - (SBUtils.getTimeLen() & 0xffffffffL) != 0L)
   SBArcBase.tickCounter();
  TElCustomFileSystemAdapter adapter = currentFSAdapter();
  TElVFSOutputFileStream newStream;
  int result;
  if (!ReadOnly) {
   newStream = new TElVFSOutputFileStream();
   try {
    result = adapter.getFileStream(ArchivePath, 3, TSBFileShareMode.ssmExclusive, newStream);
    FWorkStream = newStream.Stream;
   }
   finally {
    java.lang.Object[] newStreamRef = new  java.lang.Object[1];
    newStreamRef[0] = newStream;
    SBUtils.freeAndNil(newStreamRef);
    newStream = (TElVFSOutputFileStream)newStreamRef[0];
   }
   if (result != 0)
    SBCustomFSAdapter.raiseVFSAdapterError(result, ArchivePath);
  }
  else {
   newStream = new TElVFSOutputFileStream();
   try {
    result = adapter.getFileStream(ArchivePath, 1, TSBFileShareMode.ssmDenyWrite, newStream);
    FWorkStream = newStream.Stream;
   }
   finally {
    java.lang.Object[] newStreamRef = new  java.lang.Object[1];
    newStreamRef[0] = newStream;
    SBUtils.freeAndNil(newStreamRef);
    newStream = (TElVFSOutputFileStream)newStreamRef[0];
   }
   if (result != 0)
    SBCustomFSAdapter.raiseVFSAdapterError(result, ArchivePath);
  }
  FIsReadOnly = ReadOnly;
  FOwnStream = true;
  try {
   internalOpen();
   FOpened = true;
  }
  catch(java.lang.Throwable error) {
   java.lang.Object[] workStreamRef = new  java.lang.Object[1];
   workStreamRef[0] = FWorkStream;
   SBUtils.freeAndNil(workStreamRef);
   FWorkStream = (TElStream)workStreamRef[0];
   throw error;
  }
 }
 @Override
 public void open(TElStream Stream) {
  SBUtils.checkLicenseKey();
  if (SBUtils.swSLicenseKeySet() && !SBUtils.swSPackageIncluded(6))
   throw new EElLicenseError("Your ObnoRix license key doesn't enable the requested functionality. Please check if you have a license for the components that you are trying to use.");
  if (1L - (SBUtils.getTimeLen() & 0xffffffffL) != 0L)
   SBArcBase.tickCounter();
  FWorkStream = Stream;
  FIsReadOnly = false;
  FOwnStream = false;
  internalOpen();
  FOpened = true;
 }
 /**
  * A null or empty value is ignored, so the previous charset and both converters stay in effect.
  */
 public final void setFilenamesCharset(String Value) {
  if ((Value == null ? 0 : Value.length()) > 0) {
   FFilenamesCharset = Value;
   FFilenameToArchiveConverter.setSrcCharsetName("unicode");
   FFilenameToArchiveConverter.setDstCharsetName(Value);
   FFilenameFromArchiveConverter.setSrcCharsetName(Value);
   FFilenameFromArchiveConverter.setDstCharsetName("unicode");
  }
 }
 /**
  * Encodes the name as UTF-16LE and converts it from "unicode" to the configured charset. An empty
  * or null name yields an empty array.
  */
 protected final byte[] filenameToBytes(String Filename) {
  AnsistringClass buffer;
  AnsistringClass converted;
  byte[] filenameToBytes_result = null;
  if ((Filename == null ? 0 : Filename.length()) != 0) {
   buffer = SBUtils.ansiStringOfBytes(SBUtils.getBytesUTF16LEStr(Filename));
   AnsistringClass[] convertedRef = new  AnsistringClass[1];
   org.freepascal.rtl.system.fpc_initialize_array_ansistring(convertedRef, 0);
   FFilenameToArchiveConverter.convert(buffer, convertedRef, (short)0);
   converted = convertedRef[0];
   filenameToBytes_result = SBUtils.bytesOfAnsiString(converted);
   AnsistringClass[] releasedConvertedRef = new  AnsistringClass[1];
   org.freepascal.rtl.system.fpc_initialize_array_ansistring(releasedConvertedRef, 0);
   releasedConvertedRef[0] = converted;
   SBUtils.releaseString(releasedConvertedRef);
   converted = releasedConvertedRef[0];
   AnsistringClass[] releasedBufferRef = new  AnsistringClass[1];
   org.freepascal.rtl.system.fpc_initialize_array_ansistring(releasedBufferRef, 0);
   releasedBufferRef[0] = buffer;
   SBUtils.releaseString(releasedBufferRef);
   buffer = releasedBufferRef[0];
  }
  else
   filenameToBytes_result = SBUtils.emptyArray();
  return filenameToBytes_result;
 }
 /**
  * Converts archive bytes from the configured charset to UTF-16LE and decodes them. Null or empty
  * input returns an empty string.
  */
 protected final String filenameFromBytes(byte[] Filename) {
  AnsistringClass tmp;
  AnsistringClass tmp2;
  String filenameFromBytes_result = "";
  if (((Filename != null) ? Filename.length : 0) != 0) {
   tmp = SBUtils.ansiStringOfBytes(Filename);
   AnsistringClass[] convertedRef = new  AnsistringClass[1];
   org.freepascal.rtl.system.fpc_initialize_array_ansistring(convertedRef, 0);
   FFilenameFromArchiveConverter.convert(tmp, convertedRef, (short)0);
   tmp2 = convertedRef[0];
   filenameFromBytes_result = SBUtils.getStringUTF16LE(SBUtils.bytesOfAnsiString(tmp2), 0, tmp2 == null ? 0 : tmp2.length());
   AnsistringClass[] releasedConvertedRef = new  AnsistringClass[1];
   org.freepascal.rtl.system.fpc_initialize_array_ansistring(releasedConvertedRef, 0);
   releasedConvertedRef[0] = tmp2;
   SBUtils.releaseString(releasedConvertedRef);
   tmp2 = releasedConvertedRef[0];
   AnsistringClass[] emptyRef = new  AnsistringClass[1];
   org.freepascal.rtl.system.fpc_initialize_array_ansistring(emptyRef, 0);
   emptyRef[0] = null;
   SBUtils.releaseString(emptyRef);
  }
  return filenameFromBytes_result;
 }
 /**
  * Parses the fixed 10-byte gzip header (magic, method, flags, modification time, extra flags, OS
  * code), then the optional extra field, name, comment and header CRC in the order the flags
  * allow. It also reads the CRC32 and size from the trailer. The stream is left at position 0.
  */
 protected final void internalOpen() {
  byte[] buffer;
  byte[] ts;
  int len;
  buffer = new  byte[0];
  FWorkStream.setPosition(0);
  buffer = (byte[])org.freepascal.rtl.system.fpc_setlength_dynarr_generic(buffer, new  byte[4], false, true);
  FWorkStream.read(buffer, 0, 4);
  // gzip magic bytes
  if ((buffer[0] & 0xff) != 0x1f || (buffer[1] & 0xff) != 0x8b)
   throw new EElGZipFatalError("Invalid gzip header");
  FAttributes = new TElGZipFileAttributes();
  // The fourth header byte holds the flags that getHasExtra, getHasName, getHasComment and
  // getHasCRC test below.
  FAttributes.setFlag((byte)(buffer[3] & 0xff));
  FWorkStream.read(buffer, 0, 4);
  FAttributes.setModifyTime(SBDateUtils.unixTimeToDateTime(SBArcGZip.bytesToDec(SBBufferUtils.trimTrailingZeros(buffer))));
  buffer = (byte[])org.freepascal.rtl.system.fpc_setlength_dynarr_generic(buffer, new  byte[2], false, true);
  FWorkStream.read(buffer, 0, 2);
  FAttributes.setExtraFlag((byte)(buffer[0] & 0xff));
  FAttributes.setFileSystemCode((byte)(buffer[1] & 0xff));
  if (FAttributes.getHasExtra()) {
   // The two-byte extra-field length is read first, then exactly that many bytes of extra data.
   ts = (byte[])org.freepascal.rtl.system.fpc_setlength_dynarr_generic(buffer, new  byte[2], false, true);
   FWorkStream.read(ts, 0, 2);
   len = (int)SBArcGZip.bytesToDec(SBBufferUtils.trimTrailingZeros(ts));
   buffer = (byte[])org.freepascal.rtl.system.fpc_setlength_dynarr_generic(ts, new  byte[len], false, true);
   FWorkStream.read(buffer, 0, len);
   FAttributes.setExtraField(SBBufferUtils.cloneArray(buffer));
  }
  if (FAttributes.getHasName()) {
   buffer = new  byte[0];
   // Grows the buffer one byte at a time until a zero byte is read. The terminator is then removed
   // by trimTrailingZeros before the name is decoded.
   while (true) {
    buffer = (byte[])org.freepascal.rtl.system.fpc_setlength_dynarr_generic(buffer, new  byte[(((buffer != null) ? buffer.length : 0)) + 1], false, true);
    FWorkStream.read(buffer, (((buffer != null) ? buffer.length : 0)) - 1, 1);
    if (!((buffer[(((buffer != null) ? buffer.length : 0)) - 1] & 0xff) != 0))
     break;
   }
   FAttributes.setFileName(filenameFromBytes(SBBufferUtils.trimTrailingZeros(buffer)));
  }
  if (FAttributes.getHasComment()) {
   buffer = new  byte[0];
   while (true) {
    buffer = (byte[])org.freepascal.rtl.system.fpc_setlength_dynarr_generic(buffer, new  byte[(((buffer != null) ? buffer.length : 0)) + 1], false, true);
    FWorkStream.read(buffer, (((buffer != null) ? buffer.length : 0)) - 1, 1);
    if (!((buffer[(((buffer != null) ? buffer.length : 0)) - 1] & 0xff) != 0))
     break;
   }
   FAttributes.setComment(filenameFromBytes(SBBufferUtils.trimTrailingZeros(buffer)));
  }
  if (FAttributes.getHasCRC()) {
   buffer = (byte[])org.freepascal.rtl.system.fpc_setlength_dynarr_generic(buffer, new  byte[2], false, true);
   FWorkStream.read(buffer, 0, 2);
   FAttributes.setCRC16((int)SBArcGZip.bytesToDec(SBBufferUtils.trimTrailingZeros(buffer)));
  }
  // For a 100-byte file with a 10-byte header and no optional fields, FBodyPos is 10 and
  // FCompressedSize is 100 - 10 - 8 = 82.
  FBodyPos = FWorkStream.getPosition();
  long position = FWorkStream.getPosition();
  FCompressedSize = SBStreams.streamSize(FWorkStream) - position - 8;
  // the trailer holds the CRC32 and the uncompressed size
  FWorkStream.seek(-8, TSBSeekOrigin.soFromEnd);
  buffer = (byte[])org.freepascal.rtl.system.fpc_setlength_dynarr_generic(buffer, new  byte[4], false, true);
  FWorkStream.read(buffer, 0, 4);
  FAttributes.setCRC32((int)SBArcGZip.bytesToDec(SBBufferUtils.trimTrailingZeros(buffer)));
  FWorkStream.read(buffer, 0, 4);
  FAttributes.setFileSize(SBArcGZip.bytesToDec(SBBufferUtils.trimTrailingZeros(buffer)));
  // Extraction later seeks to FBodyPos itself, so this reset only leaves the stream at its start.
  FWorkStream.setPosition(0);
 }
 @Override
 public void close() {
  if (FOpened) {
   if (FOwnStream) {
    java.lang.Object[] workStreamRef = new  java.lang.Object[1];
    workStreamRef[0] = FWorkStream;
    SBUtils.freeAndNil(workStreamRef);
    FWorkStream = (TElStream)workStreamRef[0];
    FOwnStream = false;
   }
   java.lang.Object[] attributesRef = new  java.lang.Object[1];
   attributesRef[0] = FAttributes;
   SBUtils.freeAndNil(attributesRef);
   FAttributes = (TElGZipFileAttributes)attributesRef[0];
   FOpened = false;
   currentFSAdapter().closeAllFiles();
  }
 }
 /**
  * With both arguments empty, the output comes from the extraction-stream event. With only a name,
  * that name is used as the whole path. With a folder, the name, or else the stored file name, is
  * joined to it. A path that resolves to a directory is rejected.
  */
 public final void extract(String OutputFolder, String OutputName) {
  if (FNewArchive)
   throw new EElGZipError("Can't extract from new archive");
  FExtractionStream = null;
  if ((OutputFolder == null ? 0 : OutputFolder.length()) <= 0) {
   if ((OutputName == null ? 0 : OutputName.length()) <= 0)
    FExtractionPath = "";
   else {
    FExtractionPath = OutputName;
    if (SBStrUtils.pathIsDirectory(FExtractionPath))
     throw new EElGZipFatalError("Not correctly set output file");
   }
  }
  else {
   if ((OutputName == null ? 0 : OutputName.length()) <= 0)
    FExtractionPath = SBStrUtils.pathConcatenate(OutputFolder, storedFileName(FAttributes.getFileName()));
   else
    FExtractionPath = SBStrUtils.pathConcatenate(OutputFolder, OutputName);
   if (SBStrUtils.pathIsDirectory(FExtractionPath))
    throw new EElGZipFatalError("Not correctly set output file");
  }
  internalExtract();
 }
 /**
  * Keeps only the part after the last '/' or '\'. For example, "dir/../a.txt" becomes "a.txt",
  * while "foo/" leaves "" and throws, as do "." and "..".
  */
 private static String storedFileName(String Name) {
  String name = (Name == null) ? "" : Name;
  int sep = Math.max(name.lastIndexOf('/'), name.lastIndexOf('\\'));
  name = name.substring(sep + 1);
  if (name.length() == 0 || name.equals(".") || name.equals(".."))
   throw new EElGZipFatalError("Not correctly set output file");
  return name;
 }
 /**
  * Writes into the caller's stream, which is not owned and so is never freed here.
  */
 public final void extract(TElStream OutputStream) {
  if (FNewArchive)
   throw new EElGZipError("Can't extract from new archive");
  FExtractionStream = OutputStream;
  FExtractionPath = "";
  internalExtract();
 }
 /**
  * Runs a full extraction with output discarded and reports whether the CRC matched. Errors that
  * the default handler does not propagate make it return false. FDiscardOutput is restored
  * afterwards, even on exceptions.
  */
 public final boolean checkArchive() {
  boolean result;
  boolean checkArchive_result = false;
  FCheckingArchive = true;
  checkArchive_result = false;
  FArchiveCheckFailed = false;
  result = FDiscardOutput;
  FDiscardOutput = true;
  try {
   // Empty arguments clear FExtractionPath, and FDiscardOutput makes extraction skip output
   // resolution altogether.
   extract("", "");
   checkArchive_result = !FArchiveCheckFailed;
  }
  catch(java.lang.Exception e) {
   if (SBBaseClasses.defaultExceptionHandler(e, getInternalObjectID()))
    throw e;
  }
  finally {
   FDiscardOutput = result;
   FCheckingArchive = false;
  }
  return checkArchive_result;
 }
 /**
  * Frees every unit before emptying the list, because the list itself does not release them.
  */
 protected final void clearProcessingUnits() {
  if (FProcessingUnits.getCount() - 1 >= 0) {
   int index = -1;
   do {
    index += 1;
    ((TElArcProcessingUnit)FProcessingUnits.getItem(index)).Free();
   } while (!(FProcessingUnits.getCount() - 1 <= index));
  }
  FProcessingUnits.clear();
 }
 /**
  * Builds the pipeline as exactly one decompressing unit: a null slot is added, then replaced by
  * the unit that writes to FExtractionStream, and the unit is initialized.
  */
 public static final void createExtractionProcessingUnits(GZipReaderFrame __context) {
  __context.reader.clearProcessingUnits();
  __context.reader.FProcessingUnits.add((byte[])null);
  __context.reader.FProcessingUnits.setItem(0, new TElGZipDecompressingUnit());
  ((TElGZipDecompressingUnit)__context.reader.FProcessingUnits.getItem(0)).setOutputStream(__context.reader.FExtractionStream);
  if (__context.reader.FProcessingUnits.getCount() - 1 >= 0) {
   int index = -1;
   do {
    index += 1;
    ((TElGZipDecompressingUnit)__context.reader.FProcessingUnits.getItem(index)).initializeProcessing();
   } while (!(__context.reader.FProcessingUnits.getCount() - 1 <= index));
  }
 }
 /**
  * When TestOnly is true, output resolution is skipped and the unit's output is set to null after
  * creation, so data is decompressed only for its CRC. If the user ends extraction while the file
  * is created, this returns before any unit exists.
  */
 protected final void internalBeginExtraction(boolean TestOnly) {
  GZipReaderFrame __context = new GZipReaderFrame();
  __context.reader = this;
  if (!TestOnly) {
   TElStream[] outputStream = new TElStream[] {__context.reader.FExtractionStream};
   __context.reader.doExtractionStreamNeeded(outputStream);
   __context.reader.FExtractionStream = outputStream[0];
   if (__context.reader.FEndExtract)
    return ;
   if (__context.reader.FExtractionStream == null)
    throw new EElGZipError("No output stream");
  }
  __context.reader.FWorkStream.setPosition(__context.reader.FBodyPos);
  createExtractionProcessingUnits(__context);
  if (TestOnly)
   ((TElGZipDecompressingUnit)__context.reader.FProcessingUnits.getItem(__context.reader.FProcessingUnits.getCount() - 1)).setOutputStream(null);
  __context.reader.FProcessed = 0;
  __context.reader.FBuffer = (byte[])org.freepascal.rtl.system.fpc_setlength_dynarr_generic(__context.reader.FBuffer, new  byte[65536], false, true);
 }
 /**
  * Reads at most 65536 bytes, fewer for the last block. With FCompressedSize 150000, three calls
  * read 65536, 65536 and 18928 bytes.
  */
 protected final void internalUpdateExtraction() {
  int[] blockSize;
  TSBBoolean cancel;
  int bytesToRead;
  cancel = new TSBBoolean();
  bytesToRead = FCompressedSize - FProcessed < 65536 ? (int)((FCompressedSize - FProcessed)) : 65536;
  blockSize = new  int[1];
  blockSize[0] = FWorkStream.read(FBuffer, 0, bytesToRead);
  ((TElGZipDecompressingUnit)FProcessingUnits.getItem(0)).processBlock(FBuffer, 0, blockSize);
  FProcessed = FProcessed + ((long)(blockSize[0]));
  TSBBoolean.assign(false).fpcDeepCopy(cancel);
  // Progress is reported in compressed bytes after every block; a handler that sets Cancel stops
  // extraction with a cancellation error.
  doProgress(FProcessed, FCompressedSize, cancel);
  if (TSBBoolean.assign(cancel))
   throw new EElGZipOperationCancelledError("Synchronous operation has been cancelled");
 }
 /**
  * The CRC is taken from the last unit after finalization, so the final block must be finalized
  * before reading it.
  */
 protected final void internalFinishExtraction() {
  if (FProcessingUnits.getCount() - 1 >= 0) {
   int index = -1;
   do {
    index += 1;
    ((TElGZipDecompressingUnit)FProcessingUnits.getItem(index)).finalizeProcessing();
   } while (!(FProcessingUnits.getCount() - 1 <= index));
  }
  FExtractionCRC = ((TElGZipDecompressingUnit)FProcessingUnits.getItem(FProcessingUnits.getCount() - 1)).getCRC32();
 }
 /**
  * Runs begin, update and finish as one attempt, and repeats the attempt while the user answers
  * 4099 to a CRC mismatch or an error. Processing units, and any owned output stream, are freed
  * after every attempt. A retried path-based extraction therefore creates the file again, which
  * prompts about the existing file once more.
  */
 protected final void internalExtract() {
  TSBInteger action;
  TSBBoolean retry;
  boolean extractionEnded;
  long outputStart = -1;
  action = new TSBInteger();
  retry = new TSBBoolean();
  TSBInteger.assign(0).fpcDeepCopy(action);
  TSBBoolean.assign(false).fpcDeepCopy(retry);
  FEndExtract = false;
  // During a check that has already failed, nothing is extracted again.
  if (!FCheckingArchive || !FArchiveCheckFailed) {
   // repeats while the user asks to retry
   do {
    try {
     TSBBoolean.assign(true).fpcDeepCopy(retry);
     try {
      internalBeginExtraction(FDiscardOutput);
      // A stream not owned by this reader is reused across attempts, so each retry
      // writes again from where the first attempt started.
      if (!FDiscardOutput && !FOwnExtractionStream && (FExtractionStream != null))
       outputStart = restartOutput(FExtractionStream, outputStart);
      if (!FEndExtract) {
       while (FCompressedSize > FProcessed)
        internalUpdateExtraction();
       internalFinishExtraction();
       extractionEnded = false;
      }
      else
       extractionEnded = true;
     }
     finally {
      clearProcessingUnits();
      if (FOwnExtractionStream) {
       if (FExtractionStream != null) {
        java.lang.Object[] extractionStreamRef = new  java.lang.Object[1];
        extractionStreamRef[0] = FExtractionStream;
        SBUtils.freeAndNil(extractionStreamRef);
        FExtractionStream = (TElStream)extractionStreamRef[0];
       }
      }
     }
     if (extractionEnded)
      return ;
     // Retry stays false unless a CRC mismatch or an error below gets the answer 4099.
     TSBBoolean.assign(false).fpcDeepCopy(retry);
     if (FAttributes.getCRC32() != FExtractionCRC) {
      // During checkArchive, a mismatch only records failure and ends without prompting.
      if (FCheckingArchive) {
       FArchiveCheckFailed = true;
       return ;
      }
      else
      {
       // Without a handler the preset answer 4098 is neither 4099 nor 4097, so a mismatch becomes
       // a fatal error. 4097 accepts the output as it is.
       doUserActionNeeded(4102, "CRC mismatch", action);
       if (TSBInteger.equal(action, 4099))
        TSBBoolean.assign(true).fpcDeepCopy(retry);
       else if (TSBInteger.not_equal(action, 4097))
        throw new EElGZipFatalError("CRC mismatch");
      }
     }
    }
    catch(EElGZipOperationCancelledError e) {
     throw e;
    }
    catch(EElGZipFatalError e_1) {
     throw e_1;
    }
    catch(java.lang.Exception e_2) {
     if (SBBaseClasses.defaultExceptionHandler(e_2, getInternalObjectID()))
      throw e_2;
     else
     {
      // For other errors, 4099 retries, 4097 ends quietly, and any other answer, including the
      // 4098 preset, rethrows the error.
      doUserActionNeeded(4097, e_2.getMessage(), action);
      if (TSBInteger.equal(action, 4099))
       TSBBoolean.assign(true).fpcDeepCopy(retry);
      else if (TSBInteger.equal(action, 4097))
       TSBBoolean.assign(false).fpcDeepCopy(retry);
      else
       throw e_2;
     }
    }
   } while (!TSBBoolean.not(retry));
  }
 }
 public static void fpc_init_typed_consts_helper() {
 }
 /**
  * A user-set adapter takes precedence; otherwise the disk adapter created in the constructor is
  * used for opening, file creation and closing.
  */
 protected final TElCustomFileSystemAdapter currentFSAdapter() {
  TElCustomFileSystemAdapter currentFSAdapter_result;
  currentFSAdapter_result = FFileSystemAdapter;
  if (currentFSAdapter_result == null)
   currentFSAdapter_result = FDefaultFSAdapter;
  return currentFSAdapter_result;
 }
 public TElGZipFileAttributes getAttributes() {
  return FAttributes;
 }
 public long getCompressedSize() {
  return FCompressedSize;
 }
 public TElCustomFileSystemAdapter getFileSystemAdapter() {
  return FFileSystemAdapter;
 }
 public String getFilenamesCharset() {
  return FFilenamesCharset;
 }
 public boolean getIgnoreArchiveErrors() {
  return FIgnoreArchiveErrors;
 }
 public TSBGZipArchiveErrorEvent getOnArchiveError() {
  TSBGZipArchiveErrorEvent getOnArchiveError_result = new TSBGZipArchiveErrorEvent();
  FOnArchiveError.fpcDeepCopy(getOnArchiveError_result);
  return getOnArchiveError_result;
 }
 public TSBGZipExtractionStreamNeededEvent getOnExtractionStreamNeeded() {
  TSBGZipExtractionStreamNeededEvent getOnExtractionStreamNeeded_result = new TSBGZipExtractionStreamNeededEvent();
  FOnExtractionStreamNeeded.fpcDeepCopy(getOnExtractionStreamNeeded_result);
  return getOnExtractionStreamNeeded_result;
 }
 public TSBGZipUserActionNeededEvent getOnUserActionNeeded() {
  TSBGZipUserActionNeededEvent getOnUserActionNeeded_result = new TSBGZipUserActionNeededEvent();
  FOnUserActionNeeded.fpcDeepCopy(getOnUserActionNeeded_result);
  return getOnUserActionNeeded_result;
 }
 /**
  * The adapter is only referenced, not owned, and is not freed by Destroy.
  */
 public final void setFileSystemAdapter(TElCustomFileSystemAdapter Value) {
  FFileSystemAdapter = Value;
 }
 public void setIgnoreArchiveErrors(boolean Value) {
  FIgnoreArchiveErrors = Value;
 }
 /**
  * Copies the handler into the existing field object instead of replacing it; the two setters
  * below work the same way.
  */
 public void setOnArchiveError(TSBGZipArchiveErrorEvent Value) {
  Value.fpcDeepCopy(FOnArchiveError);
 }
 public void setOnExtractionStreamNeeded(TSBGZipExtractionStreamNeededEvent Value) {
  Value.fpcDeepCopy(FOnExtractionStreamNeeded);
 }
 public void setOnUserActionNeeded(TSBGZipUserActionNeededEvent Value) {
  Value.fpcDeepCopy(FOnUserActionNeeded);
 }
 static {
  fpc_init_typed_consts_helper();
 }
}
