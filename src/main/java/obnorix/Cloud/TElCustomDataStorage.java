/*
 * Defines the base data storage that reads, writes, copies and deletes stored objects, either raw
 * or through a security handler chosen per object from its security metadata. Public entry points
 * (readObject, writeObject, readBlock, writeBlock, copyObject, getProtectionInfo) go through the
 * ds* dispatchers. Those consult FPassthroughMode and FEmbeddedMetadataMode, resolve a handler
 * (the caller's, then the OnSecurityHandlerNeeded event, then the metadata factory) and end in the
 * overridable dsRaw* primitives. In embedded-metadata mode the raw stream is wrapped in protected
 * upload or download streams whose callbacks, bound by method name, find their context through the
 * stream's tag.
 */
package obnorix.Cloud;

import org.freepascal.rtl.TObject;
import org.freepascal.rtl.system;

import obnorix.Base.SBBaseClasses;
import obnorix.Base.SBBufferUtils;
import obnorix.Base.SBStreams;
import obnorix.Base.SBUtils;
import obnorix.Base.TElMemoryStream;
import obnorix.Base.TElStream;
import obnorix.Base.TNotifyEvent;
import obnorix.Base.TSBBaseObject;
import obnorix.Base.TSBBoolean;
import obnorix.Base.TSBInteger;
import obnorix.Base.TSBLong;

/**
 * Holds the mode flags and event slots shared by every dispatcher. Subclasses supply the dsRaw*
 * primitives and metadata hooks, which all throw "Unsupported operation" here.
 */
public class TElCustomDataStorage extends TSBBaseObject {
	/**
	 * Chunk size for createTemporaryStreamCopy; assigned 65536 by the static initializer, so it is
	 * zero until class initialization runs.
	 */
	static int COPY_BUFFER_SIZE;

	static {
		// Runs once at class load, before any instance exists, so every copy loop sees the buffer
		// size already set.
		fpc_init_typed_consts_helper();
	}

	/**
	 * Stored and returned by its accessor pair only; no dispatcher in this class reads it.
	 */
	protected TElCustomDataStorageSecurityHandler FSecurityHandler;
	protected TSBDataStorageOperationStartEvent FOnOperationStart;
	protected TSBDataStorageOperationFinishEvent FOnOperationFinish;
	protected TSBDataStorageProgressEvent FOnProgress;
	protected TSBFDSSecurityHandlerCreatedEvent FOnSecurityHandlerCreated;
	protected TSBFDSSecurityHandlerNeededEvent FOnSecurityHandlerNeeded;
	protected TSBDataStorageCreateTemporaryStreamEvent FOnCreateTemporaryStream;
	/**
	 * When true, every read, write and copy bypasses handler lookup and goes straight to the
	 * dsRaw* primitives, even in embedded-metadata mode.
	 */
	protected boolean FPassthroughMode;
	protected boolean FOverwrite;
	/**
	 * Passed to TElProtectedObjectReader.readObjectInfo when dsGetEmbSecMetadata parses embedded
	 * object info.
	 */
	protected TSBProtectedObjectReadStrategy FObjectInfoReadStrategy;
	/**
	 * When true (and passthrough is off), security metadata lives inside the object data rather
	 * than beside it, and per-block access is refused.
	 */
	protected boolean FEmbeddedMetadataMode;

	/**
	 * Every event slot gets an empty instance so the later `method.code != null` checks never meet
	 * a null slot; the defaults are external metadata, no passthrough, no overwrite.
	 */
	public TElCustomDataStorage() {
		this.FOnOperationStart = new TSBDataStorageOperationStartEvent();
		this.FOnOperationFinish = new TSBDataStorageOperationFinishEvent();
		this.FOnProgress = new TSBDataStorageProgressEvent();
		this.FOnSecurityHandlerCreated = new TSBFDSSecurityHandlerCreatedEvent();
		this.FOnSecurityHandlerNeeded = new TSBFDSSecurityHandlerNeededEvent();
		this.FOnCreateTemporaryStream = new TSBDataStorageCreateTemporaryStreamEvent();
		this.FPassthroughMode = false;
		this.FOverwrite = false;
		this.FObjectInfoReadStrategy = TSBProtectedObjectReadStrategy.orsMinimizeBlockReads;
		this.FEmbeddedMetadataMode = false;
	}

	/**
	 * Base hook for writing one raw block. A subclass must override it to support block writes;
	 * RawBlockSize is a one-element out slot.
	 */
	protected void dsRawWriteBlock(TElStream Stream, long Pos, long Size, byte[] Data, boolean Final, long[] RawBlockSize, TElCustomDataStorageObject Obj, TObject Data1, TSBDataStorageProgressFunc ProgressFunc) {
		{
			TSBDataStorageProgressFunc __temp = new TSBDataStorageProgressFunc();
			ProgressFunc.fpcDeepCopy(__temp);
		}
		throw new EElDataStorageError("Unsupported operation");
	}

	/**
	 * Base hook for writing a whole raw object from Stream. Subclasses override it; the
	 * embedded-mode path calls it with RawSize 0 and empty Data because the metadata then travels
	 * inside the wrapping stream.
	 */
	protected void dsRawWriteObject(TElStream Stream, long RawSize, byte[] Data, TElCustomDataStorageObject Obj, TObject Data1, TSBDataStorageProgressFunc ProgressFunc) {
		{
			TSBDataStorageProgressFunc __temp = new TSBDataStorageProgressFunc();
			ProgressFunc.fpcDeepCopy(__temp);
		}
		throw new EElDataStorageError("Unsupported operation");
	}

	/**
	 * Base hook that reads a raw block at Pos into Stream and reports the byte count in
	 * ReadSize[0]. handleProtObjReaderReadBlock depends on it for embedded-metadata parsing.
	 */
	protected void dsRawReadBlock(long Pos, long Size, TElStream Stream, long[] ReadSize, TElCustomDataStorageObject Obj, TObject Data, TSBDataStorageProgressFunc ProgressFunc) {
		{
			TSBDataStorageProgressFunc __temp = new TSBDataStorageProgressFunc();
			ProgressFunc.fpcDeepCopy(__temp);
		}
		throw new EElDataStorageError("Unsupported operation");
	}

	/**
	 * Base hook that streams a whole raw object into Stream; in embedded mode Stream is a
	 * protected download stream that strips metadata.
	 */
	protected void dsRawReadObject(TElStream Stream, TElCustomDataStorageObject Obj, TObject Data, TSBDataStorageProgressFunc ProgressFunc) {
		{
			TSBDataStorageProgressFunc __temp = new TSBDataStorageProgressFunc();
			ProgressFunc.fpcDeepCopy(__temp);
		}
		throw new EElDataStorageError("Unsupported operation");
	}

	/**
	 * Guards raw block writes: embedded-metadata objects cannot be addressed block by block unless
	 * passthrough is on, because block offsets would not account for the embedded header.
	 */
	protected final void dsSafeRawWriteBlock(TElStream Stream, long Pos, long Size, byte[] Data, boolean Final, long[] RawBlockSize, TElCustomDataStorageObject Obj, TObject Data1, TSBDataStorageProgressFunc ProgressFunc) {
		TSBDataStorageProgressFunc __tempDataStorageProgressFunc;
		__tempDataStorageProgressFunc = new TSBDataStorageProgressFunc();
		ProgressFunc.fpcDeepCopy(__tempDataStorageProgressFunc);
		if (FEmbeddedMetadataMode && !FPassthroughMode) {
			throw new EElDataStorageError("Per block access is not supported in this mode");
		}
		dsRawWriteBlock(Stream, Pos, Size, Data, Final, RawBlockSize, Obj, Data1, __tempDataStorageProgressFunc);
	}

	/**
	 * Writes a raw object, wrapping it in a protected upload stream when metadata must be
	 * embedded. Handler supplies the trailer reserve and the trailer content.
	 */
	protected final void dsSafeRawWriteObject(TElStream Stream, long RawSize, byte[] Data, TElCustomDataStorageObject Obj, TElCustomDataStorageSecurityHandler Handler, TObject Data1, TSBDataStorageProgressFunc ProgressFunc) throws ClassNotFoundException {
		TSBDataStorageProgressFunc __tempDataStorageProgressFunc;
		__tempDataStorageProgressFunc = new TSBDataStorageProgressFunc();
		ProgressFunc.fpcDeepCopy(__tempDataStorageProgressFunc);
		TElProtectedObjectUploadStream ProtectedStream;
		// External-metadata mode or passthrough: Data is handed to the subclass as is and Handler
		// is not used.
		if (!FEmbeddedMetadataMode || FPassthroughMode) {
			dsRawWriteObject(Stream, RawSize, Data, Obj, Data1, __tempDataStorageProgressFunc);
		} else {
			// A null Handler reserves no trailer space; otherwise the handler's maximum trailer
			// size is reserved after the object.
			ProtectedStream = prepareProtObjWriteStream(Stream, Data, (Handler == null ? 0 : Handler.getMaxTrailerSize()));
			try {
				// The tag is how handleProtObjStmTrailerNeeded later finds the handler whose
				// trailer must be written.
				ProtectedStream.setTag(Handler);
				// Size 0 and empty data because Data has already become the wrapping stream's
				// leading metadata.
				dsRawWriteObject(ProtectedStream, 0l, SBUtils.emptyArray(), Obj, Data1, __tempDataStorageProgressFunc);
			} finally {
				// The wrapper is freed even when the raw write throws.
				Object __temp1[] = { ProtectedStream };
				SBUtils.freeAndNil(__temp1);
				ProtectedStream = (TElProtectedObjectUploadStream) __temp1[0];
			}
		}
	}

	/**
	 * Same embedded-mode refusal as dsSafeRawWriteBlock; Handler is accepted but not used here.
	 */
	protected final void dsSafeRawReadBlock(long Pos, long Size, TElStream Stream, long[] ReadSize, TElCustomDataStorageObject Obj, TElCustomDataStorageSecurityHandler Handler, TObject Data, TSBDataStorageProgressFunc ProgressFunc) {
		TSBDataStorageProgressFunc __tempDataStorageProgressFunc;
		__tempDataStorageProgressFunc = new TSBDataStorageProgressFunc();
		ProgressFunc.fpcDeepCopy(__tempDataStorageProgressFunc);
		if (FEmbeddedMetadataMode && !FPassthroughMode) {
			throw new EElDataStorageError("Per block access is not supported in this mode");
		}
		dsRawReadBlock(Pos, Size, Stream, ReadSize, Obj, Data, __tempDataStorageProgressFunc);
	}

	/**
	 * Reads a raw object, in embedded mode through a protected download stream. Its callbacks pick
	 * up the security handler from the embedded metadata and route decrypted output to Stream.
	 */
	protected final void dsSafeRawReadObject(TElStream Stream, TElCustomDataStorageObject Obj, TElCustomDataStorageSecurityHandler Handler, TObject Data, TSBDataStorageProgressFunc ProgressFunc) throws ClassNotFoundException {
		TSBDataStorageProgressFunc __tempDataStorageProgressFunc;
		__tempDataStorageProgressFunc = new TSBDataStorageProgressFunc();
		ProgressFunc.fpcDeepCopy(__tempDataStorageProgressFunc);
		TElProtectedObjectDownloadStream ProtectedStream;
		TElDSReadObjectProps Props;
		Props = null;
		// Without embedded metadata, or in passthrough, the subclass writes straight into the
		// caller's stream.
		if (!FEmbeddedMetadataMode || FPassthroughMode) {
			dsRawReadObject(Stream, Obj, Data, __tempDataStorageProgressFunc);
		} else {
			// Created with no destination; the destination comes later from
			// handleUnprotObjStreamOutputStreamNeeded, which reads it from Props.
			ProtectedStream = new TElProtectedObjectDownloadStream(null, false);
			{
				try {
					// Each callback is bound by method name and parameter classes, so renaming a
					// handle* method or changing its signature breaks this wiring.
					ProtectedStream.setOnHeaderProcessed(new TNotifyEvent(this, "handleUnprotObjStreamHeaderProcessed", new Class[] { TObject.class }));
					ProtectedStream.setOnObjectReadBegin(new TNotifyEvent(this, "handleUnprotObjStreamReadBegin", new Class[] { TObject.class }));
					ProtectedStream.setOnObjectReadEnd(new TNotifyEvent(this, "handleUnprotObjStreamReadEnd", new Class[] { TObject.class }));
					ProtectedStream.setOnObjectRead(new TSBProtectedObjectReadEvent(this, "handleUnprotObjStreamRead", new Class[] { TObject.class, byte[].class, int.class, int.class }));
					ProtectedStream.setOnMetadataReceived(new TSBProtectedObjectMetadataReceivedEvent(this, "handleUnprotObjStreamMDReceived", new Class[] { TObject.class, byte[].class }));
					ProtectedStream.setOnTrailerReceived(new TSBProtectedObjectMetadataReceivedEvent(this, "handleUnprotObjStreamTrailerReceived", new Class[] { TObject.class, byte[].class }));
					// The JVM descriptor names the TElStream[] array class, which is why this
					// method declares ClassNotFoundException.
					ProtectedStream.setOnOutputStreamNeeded(new TSBProtectedObjectOutputStreamNeededEvent(this, "handleUnprotObjStreamOutputStreamNeeded", new Class[] { TObject.class, Class.forName("[Lobnorix.Base.TElStream;") }));
					// Props carries the caller's stream, object, data and any handler. Metadata
					// callbacks may replace that handler, and cleanup reads it.
					Props = new TElDSReadObjectProps(Stream, Obj, Data, Handler);
					{
						// Tagging must precede the raw read, because the header, metadata and
						// output callbacks cast the tag to TElDSReadObjectProps.
						ProtectedStream.setTag(Props);
						dsRawReadObject(ProtectedStream, Obj, Data, __tempDataStorageProgressFunc);
						// Pushes any data the download stream still holds to its destination
						// before the wrappers are freed.
						ProtectedStream.flushCachedData();
					}
				} catch (Throwable __e) {
					{
						// Error path: any processing stream the handler handed out is released,
						// taken from the download stream or else from its reader. Props and the
						// stream are then freed and the exception is rethrown.
						if (Props.getHandler() != null) {
							if (ProtectedStream.getDestStream() == null) {
								if ((ProtectedStream.getReader() != null) && (ProtectedStream.getReader().getDestStream() != null)) {
									Props.getHandler().releaseProcessingStream(ProtectedStream.getReader().getDestStream());
								}
							} else {
								Props.getHandler().releaseProcessingStream(ProtectedStream.getDestStream());
							}
						}
						Object __temp1[] = { Props };
						SBUtils.freeAndNil(__temp1);
						Props = (TElDSReadObjectProps) __temp1[0];
						Object __temp2[] = { ProtectedStream };
						SBUtils.freeAndNil(__temp2);
						ProtectedStream = (TElProtectedObjectDownloadStream) __temp2[0];
						throw __e;
					}
				}
			}
			{
				// Success path repeats the same release and free sequence, so the handler's
				// processing stream never outlives this call.
				if (Props.getHandler() != null) {
					if (ProtectedStream.getDestStream() == null) {
						if ((ProtectedStream.getReader() != null) && (ProtectedStream.getReader().getDestStream() != null)) {
							Props.getHandler().releaseProcessingStream(ProtectedStream.getReader().getDestStream());
						}
					} else {
						Props.getHandler().releaseProcessingStream(ProtectedStream.getDestStream());
					}
				}
				Object __temp3[] = { Props };
				SBUtils.freeAndNil(__temp3);
				Props = (TElDSReadObjectProps) __temp3[0];
				Object __temp4[] = { ProtectedStream };
				SBUtils.freeAndNil(__temp4);
				ProtectedStream = (TElProtectedObjectDownloadStream) __temp4[0];
			}
		}
	}

	/**
	 * Builds the upload wrapper used in embedded mode, with metadata placed at the beginning and
	 * its length derived from MetadataBytes (0 for null). The write callbacks are bound by name to
	 * this instance.
	 */
	protected final TElProtectedObjectUploadStream prepareProtObjWriteStream(TElStream Stream, byte[] MetadataBytes, int MaxTrailerSize) throws ClassNotFoundException {
		TElProtectedObjectUploadStream result;
		result = new TElProtectedObjectUploadStream(Stream, TSBProtectedObjectMetadataLocation.omlBeginning,
				(MetadataBytes == null ? 0 : MetadataBytes.length), SBStreams.streamSize(Stream), MaxTrailerSize,
				MetadataBytes, "", 0l, false);
		// The begin, end and per-block write callbacks are empty methods here; only the trailer
		// callback produces data.
		result.setOnObjectWriteBegin(new TNotifyEvent(this, "handleProtObjStmWriteBegin", new Class[] { TObject.class }));
		result.setOnObjectWriteEnd(new TNotifyEvent(this, "handleProtObjStmWriteEnd", new Class[] { TObject.class }));
		result.setOnObjectWrite(new TSBProtectedObjectWriteEvent(this, "handleProtObjStmWrite",
				new Class[] { TObject.class, byte[].class, int.class, int.class }));
		result.setOnTrailerNeeded(new TSBProtectedObjectMetadataNeededEvent(this, "handleProtObjStmTrailerNeeded",
				new Class[] { TObject.class }));
		return result;
	}

	/**
	 * Supplies trailer bytes to the upload stream: the tagged security handler's saved trailer, or
	 * an empty array when the sender or tag is of another type (for example a null handler).
	 */
	protected final byte[] handleProtObjStmTrailerNeeded(TObject Sender) {
		byte[] result;
		result = SBUtils.emptyArray();
		TElProtectedObjectUploadStream Stream;
		if (Sender instanceof TElProtectedObjectUploadStream) {
			Stream = (TElProtectedObjectUploadStream) Sender;
			if (Stream.getTag() instanceof TElCustomDataStorageSecurityHandler) {
				result = ((TElCustomDataStorageSecurityHandler) Stream.getTag()).internalSaveTrailer();
			}
		}
		return result;
	}

	/**
	 * Base hook for a storage-side copy. LeaveEncrypted true asks for the bytes to be copied
	 * without decryption; the base throws.
	 */
	protected TElCustomDataStorageObject dsRawCopyObject(TElCustomDataStorageObject SrcObject, TObject SrcData,
			byte[] DestData, boolean LeaveEncrypted, TSBDataStorageProgressFunc ProgressFunc) {
		{
			TSBDataStorageProgressFunc __temp = new TSBDataStorageProgressFunc();
			ProgressFunc.fpcDeepCopy(__temp);
		}
		throw new EElDataStorageError("Unsupported operation");
	}

	/**
	 * Base hook for reading external security metadata into Metadata[0]. Returning false means the
	 * object was not found; an empty array means it exists unprotected.
	 */
	protected boolean dsGetSecMetadata(TElCustomDataStorageObject Obj, TObject Data, byte[][] Metadata) {
		throw new EElDataStorageError("Unsupported operation");
	}

	/**
	 * Base hook for storing external security metadata for an object.
	 */
	protected void dsSetSecMetadata(byte[] Metadata, TElCustomDataStorageObject Obj, TObject Data) {
		throw new EElDataStorageError("Unsupported operation");
	}

	/**
	 * Reads security metadata embedded at the start of the object by parsing its header through
	 * block reads. It also records on Obj whether it is protected and its raw size.
	 */
	protected boolean dsGetEmbSecMetadata(TElCustomDataStorageObject Obj, TObject Data, byte[][] Metadata) {
		boolean result;
		result = false;
		// Refused outside embedded mode, since the object data then holds no header to parse.
		if (!FEmbeddedMetadataMode) {
			throw new EElDataStorageError("Operation is unsupported in external metadata mode");
		}
		try {
			TElDSReadObjectProps Props;
			// No destination stream or handler is needed; the props only carry Obj and Data to the
			// block-read callback.
			Props = new TElDSReadObjectProps(null, Obj, Data, null);
			TElProtectedObjectReader Reader = new TElProtectedObjectReader();
			try {
				{
					Reader.setTag(Props);
					// The reader pulls bytes on demand through handleProtObjReaderReadBlock, which
					// maps them to dsRawReadBlock calls.
					Reader.setOnReadBlock(new TSBProtectedObjectBlockReadEvent(this, "handleProtObjReaderReadBlock",
							new Class[] { TObject.class, long.class, byte[].class, int.class, int.class, TSBInteger.class,
									TSBBoolean.class }));
					// The read strategy chooses how the reader fetches header blocks; see the
					// FObjectInfoReadStrategy field.
					Reader.readObjectInfo(FObjectInfoReadStrategy);
					if (Obj != null) {
						// unsigned range check: only metadata locations with ordinals 2..5 mark a protected object
						if (((Reader.getMetadataLocation().fpcOrdinal() - 2) ^ 0x80000000) >= -2147483644) {
							Obj.FSecured = false;
						} else {
							Obj.FSecured = true;
						}
						// Raw size comes from the parsed header, not from the storage's own size
						// information.
						Obj.FRawSize = Reader.getObjectSize();
					}
					// Cloned so the caller's array stays valid after the reader is freed.
					Metadata[0] = SBBufferUtils.cloneArray(Reader.getMetadata());
				}
			} finally {
				Object __temp1[] = { Reader };
				SBUtils.freeAndNil(__temp1);
				Reader = (TElProtectedObjectReader) __temp1[0];
				Object __temp2[] = { Props };
				SBUtils.freeAndNil(__temp2);
				Props = (TElDSReadObjectProps) __temp2[0];
			}
			result = true;
		} catch (Exception __e) {
			// Exceptions go to the global handler; if it asks for a rethrow the error propagates,
			// otherwise the method returns false, which getProtectionInfo reports as bad security
			// info.
			if (SBBaseClasses.defaultExceptionHandler(__e, this.getInternalObjectID())) {
				throw __e;
			}
		}
		return result;
	}

	/**
	 * Block-read callback for the protected-object reader. It reads Size bytes at Position through
	 * dsRawReadBlock into a temporary memory stream, then copies them into BlockData at Offset.
	 */
	protected final void handleProtObjReaderReadBlock(TObject Sender, long Position, byte[] BlockData, int Offset,
			int Size, TSBInteger Processed, TSBBoolean Cancel) {
		// Processed is zeroed first so an exception leaves the reader believing nothing was read.
		TSBInteger.assign(0).fpcDeepCopy(Processed);
		TElDSReadObjectProps Props;
		// The reader's tag must be the props set by dsGetEmbSecMetadata; a missing tag is an
		// internal error.
		Props = (TElDSReadObjectProps) ((TElProtectedObjectReader) Sender).getTag();
		if (Props == null) {
			throw new EElDataStorageError("Internal error");
		}
		TElMemoryStream Stream = new TElMemoryStream();
		long Input;
		// Widened to long because dsRawReadBlock takes long sizes.
		Input = Size;
		try {
			long NextBlockSize;
			long[] __tempLongArray;
			__tempLongArray = new long[] { 0l };
			// A fresh, empty progress function is passed, so progress for these header reads is
			// not reported.
			dsRawReadBlock(Position, Input, Stream, __tempLongArray, Props.getObj(), Props.getData(),
					new TSBDataStorageProgressFunc());
			NextBlockSize = __tempLongArray[0];
			(TSBBoolean.assign((NextBlockSize < Input) || (NextBlockSize == 0))).fpcDeepCopy(Cancel);
			// Capped at the requested size in case the subclass reports more than asked.
			TSBInteger.assign((int) SBUtils.min(NextBlockSize, Input)).fpcDeepCopy(Processed);
			// The memory stream is rewound so the copy into BlockData starts at the first byte
			// read.
			if (TSBInteger.not_equal(Processed, 0)) {
				Stream.setPosition(0);
				Stream.read(BlockData, Offset, TSBInteger.assign(Processed));
			}
		} finally {
			Object __temp1[] = { Stream };
			SBUtils.freeAndNil(__temp1);
			Stream = (TElMemoryStream) __temp1[0];
		}
	}

	/**
	 * Base hook for creating a storage object handle; acquireObject passes null Data.
	 */
	protected TElCustomDataStorageObject dsAcquireObject(TObject Data) {
		throw new EElDataStorageError("Unsupported operation");
	}

	/**
	 * Base release frees the object and nils the caller's slot; subclasses may add storage-side
	 * cleanup.
	 */
	protected void dsReleaseObject(TElCustomDataStorageObject[] Obj, TObject Data) {
		Object __temp1[] = { Obj[0] };
		SBUtils.freeAndNil(__temp1);
		Obj[0] = (TElCustomDataStorageObject) __temp1[0];
	}

	/**
	 * Base delete only frees the object handle; a subclass must override it to remove stored data.
	 */
	protected void dsDeleteObject(TElCustomDataStorageObject[] Obj, TObject Data) {
		Object __temp1[] = { Obj[0] };
		SBUtils.freeAndNil(__temp1);
		Obj[0] = (TElCustomDataStorageObject) __temp1[0];
	}

	/**
	 * Base hook for filling List with the storage's objects.
	 */
	protected void dsList(TObject Data, TElDataStorageObjectList List) {
		throw new EElDataStorageError("Unsupported operation");
	}

	/**
	 * Copies an object, keeping it encrypted. The data key moves from the source handler to
	 * DestHandler, which performs the copy; unprotected sources are copied raw. SrcHandler[0] may
	 * be replaced with a handler resolved here.
	 */
	protected final TElCustomDataStorageObject dsCopyObject(TElCustomDataStorageObject SrcObject, TObject Data,
			TElCustomDataStorageSecurityHandler[] SrcHandler, TElCustomDataStorageSecurityHandler DestHandler) {
		TElCustomDataStorageObject result;
		result = null;
		byte[] Metadata;
		Metadata = new byte[0];
		// 0: the source is protected and gets copied through the destination security handler
		int state;
		// 2 means "not yet found to be protected". If it stays 2 after the metadata branch, the
		// raw-copy result is returned early.
		state = 2;
		byte[] EncKey;
		EncKey = new byte[0];
		// In passthrough or embedded mode the storage copies the bytes as they are, so no key or
		// handler is involved.
		if (FPassthroughMode || FEmbeddedMetadataMode) {
			result = dsRawCopyObject(SrcObject, Data, SBUtils.emptyArray(), true,
				new TSBDataStorageProgressFunc(this, "dsDefaultProgressFunc",
					new Class[] { TSBDataStorageOperation.class, long.class, long.class, TObject.class,
							TSBBoolean.class }));
		} else {
			// A source handler that can already decrypt supplies the key directly, so the metadata
			// lookup is skipped and control goes straight to the handler-to-handler copy.
			if ((SrcHandler[0] != null) && SrcHandler[0].canDecrypt()) {
				EncKey = SrcHandler[0].getDataEncryptionKey();
			} else {
				byte[][] __tempByteArrayArray;
				__tempByteArrayArray = new byte[1][];
				__tempByteArrayArray[0] = Metadata;
				boolean MetadataFound = dsGetSecMetadata(SrcObject, Data, __tempByteArrayArray);
				Metadata = __tempByteArrayArray[0];
				// Missing metadata means the object itself is missing, in contrast to empty
				// metadata, which marks an unprotected object.
				if (!MetadataFound) {
					throw new EElDataStorageError("Object does not exist");
				}
				try {
					// Non-empty metadata means the source is protected, so a handler is needed to
					// obtain its key.
					if ((Metadata == null ? 0 : Metadata.length) != 0) {
						if (SrcHandler[0] == null) {
							// Lookup order: the OnSecurityHandlerNeeded event first, then a new
							// handler built from the metadata.
							SrcHandler[0] = requestExistingSecurityHandler(SrcObject, Data);
						}
						if (SrcHandler[0] == null) {
							SrcHandler[0] = createSecurityHandler(Metadata, SrcObject, Data);
						}
						if (SrcHandler[0] != null) {
							EncKey = SrcHandler[0].getDataEncryptionKey();
							// Marks the protected path so the early return below is skipped.
							state = 0;
						} else {
							throw new EElDataStorageError("Failed to create security handler of the needed type");
						}
					} else {
						// An unprotected source cannot be copied into a protected destination
						// here; with no DestHandler it is copied raw.
						if (DestHandler != null) {
							throw new EElDataStorageError("Cannot copy unprotected object to protected");
						} else {
							result = dsRawCopyObject(SrcObject, Data, SBUtils.emptyArray(), true,
								new TSBDataStorageProgressFunc(this, "dsDefaultProgressFunc", new Class[] {
										TSBDataStorageOperation.class, long.class, long.class, TObject.class,
										TSBBoolean.class }));
						}
					}
				} finally {
					// The metadata buffer is released whether resolution succeeded or threw.
					__tempByteArrayArray = new byte[1][];
					__tempByteArrayArray[0] = Metadata;
					SBUtils.releaseArray(__tempByteArrayArray);
					Metadata = __tempByteArrayArray[0];
				}
				// Only the unprotected raw-copy path reaches here with state 2, and it returns its
				// result.
				if (state != 0) {
					return result;
				}
			}
			try {
				// A protected source requires a destination handler; copying it out as plain data
				// is refused.
				if (DestHandler != null) {
					// The source handler decides whether the destination handler's type and
					// configuration accept its key.
					if (SrcHandler[0].canCopyWith(DestHandler)) {
						// The key and authentication settings are moved before copyObject, which
						// needs them to process the data.
						DestHandler.setDataEncryptionKey(EncKey);
						DestHandler.assignAuthSettings(SrcHandler[0]);
						result = DestHandler.copyObject(this, SrcObject, Data);
					} else {
						throw new EElDataStorageError("Incompatible destination security handler or its configuration");
					}
				} else {
					throw new EElDataStorageError("Cannot copy protected object to unprotected");
				}
			} finally {
				// The copied key is released on every exit, including failures.
				byte[][] __tempByteArrayArray1;
				__tempByteArrayArray1 = new byte[1][];
				__tempByteArrayArray1[0] = EncKey;
				SBUtils.releaseArray(__tempByteArrayArray1);
				EncKey = __tempByteArrayArray1[0];
			}
		}
		return result;
	}

	/**
	 * Writes one block, choosing raw or handler-based writing from the object's external metadata.
	 * The second argument, which writeBlock fills with the current stream size, is forwarded as
	 * the raw block position.
	 */
	protected final void dsWriteBlock(TElStream Stream, long BlockSize, long PlainBlockSize, long[] RawBlockSize,
			TElCustomDataStorageObject Obj, TObject Data, TElCustomDataStorageSecurityHandler Handler) {
		byte[] Metadata;
		Metadata = new byte[0];
		// Per-block writing is impossible with embedded metadata, as in dsSafeRawWriteBlock.
		if (FEmbeddedMetadataMode && !FPassthroughMode) {
			throw new EElDataStorageError("Per block access is not supported in this mode");
		}
		// Passthrough writes the block raw with Final set and empty data, ignoring any handler.
		if (FPassthroughMode) {
			dsRawWriteBlock(Stream, BlockSize, PlainBlockSize, SBUtils.emptyArray(), true, RawBlockSize, Obj,
					Data, new TSBDataStorageProgressFunc(this, "dsDefaultProgressFunc",
							new Class[] { TSBDataStorageOperation.class, long.class, long.class, TObject.class,
									TSBBoolean.class }));
		} else {
			byte[][] __tempByteArrayArray;
			__tempByteArrayArray = new byte[1][];
			__tempByteArrayArray[0] = Metadata;
			// The found flag is not an error here: a missing object may be created by this write.
			boolean MetadataFound = dsGetSecMetadata(Obj, Data, __tempByteArrayArray);
			Metadata = __tempByteArrayArray[0];
			try {
				// Non-empty metadata: the block must go through a handler of the object's
				// protection type.
				if ((Metadata == null ? 0 : Metadata.length) != 0) {
					TElCustomDataStorageSecurityHandler CompatibleHandler;
					// A caller-supplied handler wins; otherwise the event, then the factory,
					// supplies one.
					if (Handler != null) {
						CompatibleHandler = Handler;
					} else {
						CompatibleHandler = requestExistingSecurityHandler(Obj, Data);
					}
					if (CompatibleHandler == null) {
						CompatibleHandler = createSecurityHandler(Metadata, Obj, Data);
					}
					if (CompatibleHandler != null) {
						// An existing protected object cannot take new blocks without a handler
						// that holds its key.
						if (MetadataFound && (!CompatibleHandler.canDecrypt())) {
							throw new EElDataStorageError("Encryption key is not available");
						}
						long __tempLongArray1[];
						// Copied in and out through a local slot so the caller's RawBlockSize
						// receives the handler's result.
						__tempLongArray1 = new long[] { RawBlockSize[0] };
						CompatibleHandler.writeBlock(this, Stream, BlockSize, PlainBlockSize, __tempLongArray1, Obj,
								Data);
						RawBlockSize[0] = __tempLongArray1[0];
					} else {
						throw new EElDataStorageError("Failed to create security handler of the needed type");
					}
				} else {
					// Empty metadata: either a new object (not found) or an existing unprotected
					// one.
					if (Handler != null) {
						// An encrypting handler may only start a new object, never extend one
						// already stored in plain form.
						if (!MetadataFound) {
							long __tempLongArray2[];
							__tempLongArray2 = new long[] { RawBlockSize[0] };
							Handler.writeBlock(this, Stream, BlockSize, PlainBlockSize, __tempLongArray2, Obj,
									Data);
							RawBlockSize[0] = __tempLongArray2[0];
						} else {
							throw new EElDataStorageError("Object is stored in unencrypted form");
						}
					} else {
						// No handler and no protection, so the block is written raw with the
						// default progress function.
						dsSafeRawWriteBlock(Stream, BlockSize, PlainBlockSize, SBUtils.emptyArray(), true,
								RawBlockSize, Obj, Data, new TSBDataStorageProgressFunc(this, "dsDefaultProgressFunc",
										new Class[] { TSBDataStorageOperation.class, long.class, long.class,
												TObject.class, TSBBoolean.class }));
					}
				}
			} finally {
				// The metadata buffer is released on all paths.
				__tempByteArrayArray = new byte[1][];
				__tempByteArrayArray[0] = Metadata;
				SBUtils.releaseArray(__tempByteArrayArray);
				Metadata = __tempByteArrayArray[0];
			}
		}
	}

	/**
	 * Writes a whole object, encrypting through Handler unless passthrough is on. Only the handler
	 * path uses Obj's protection; the raw path writes with no metadata.
	 */
	protected final void dsWriteObject(TElStream Stream, long RawSize, TElCustomDataStorageObject Obj, TObject Data,
			TElCustomDataStorageSecurityHandler Handler) throws ClassNotFoundException {
		if (1L - (SBUtils.getTimeLen() & 0xffffffffL) != 0L) {
			SBDataStorage.tickCounter();
		}
		// Passthrough overrides a supplied handler, so the data is stored unencrypted.
		if ((Handler != null) && (!FPassthroughMode)) {
			Handler.writeObject(this, Stream, RawSize, Obj, Data);
		} else {
			// Raw write with empty metadata and no handler. In embedded mode this still wraps the
			// data in an upload stream whose header marks it unprotected.
			dsSafeRawWriteObject(Stream, RawSize, SBUtils.emptyArray(), Obj, null, Data,
				new TSBDataStorageProgressFunc(this, "dsDefaultProgressFunc",
						new Class[] { TSBDataStorageOperation.class, long.class, long.class, TObject.class,
								TSBBoolean.class }));
		}
	}

	/**
	 * Reads a whole object, decrypting as needed. Handler[0] may come in set and may go out
	 * replaced by a handler resolved from the metadata.
	 */
	protected final void dsReadObject(TElStream Stream, TElCustomDataStorageObject Obj, TObject Data,
			TElCustomDataStorageSecurityHandler[] Handler) throws ClassNotFoundException {
		byte[][] __tempByteArrayArray;
		byte[] Metadata;
		Metadata = new byte[0];
		if (1L - (SBUtils.getTimeLen() & 0xffffffffL) != 0L) {
			SBDataStorage.tickCounter();
		}
		// Passthrough returns the stored bytes as they are, without decryption.
		if (FPassthroughMode) {
			dsRawReadObject(Stream, Obj, Data,
				new TSBDataStorageProgressFunc(this, "dsDefaultProgressFunc",
					new Class[] { TSBDataStorageOperation.class, long.class, long.class, TObject.class,
							TSBBoolean.class }));
		} else {
			// A handler that can already decrypt skips the metadata lookup entirely.
			if ((Handler[0] != null) && Handler[0].canDecrypt()) {
				Handler[0].readObject(this, Stream, Obj, Data);
			} else {
				// External metadata is fetched here; in embedded mode the handler is resolved
				// later, while the wrapped stream parses its header.
				if (!FEmbeddedMetadataMode) {
					byte[][] __tempByteArrayArray1;
					__tempByteArrayArray1 = new byte[1][];
					__tempByteArrayArray1[0] = Metadata;
					boolean MetadataFound = dsGetSecMetadata(Obj, Data, __tempByteArrayArray1);
					Metadata = __tempByteArrayArray1[0];
					// Not found raises "Object does not exist"; found with empty metadata means
					// the object is unprotected and is read raw.
					if (MetadataFound) {
						try {
							if ((Metadata == null ? 0 : Metadata.length) != 0) {
								if (Handler[0] == null) {
									Handler[0] = requestExistingSecurityHandler(Obj, Data);
								}
								if (Handler[0] == null) {
									Handler[0] = createSecurityHandler(Metadata, Obj, Data);
								}
								if (Handler[0] != null) {
									Handler[0].readObject(this, Stream, Obj, Data);
								} else {
									throw new EElDataStorageError("Failed to create security handler of the needed type");
								}
							} else {
								// In external mode dsSafeRawReadObject goes straight to
								// dsRawReadObject, so no unwrapping happens.
								dsSafeRawReadObject(Stream, Obj, null, Data, new TSBDataStorageProgressFunc(this,
										"dsDefaultProgressFunc", new Class[] { TSBDataStorageOperation.class,
												long.class, long.class, TObject.class, TSBBoolean.class }));
							}
						} finally {
							__tempByteArrayArray = new byte[1][];
							__tempByteArrayArray[0] = Metadata;
							SBUtils.releaseArray(__tempByteArrayArray);
							Metadata = __tempByteArrayArray[0];
						}
					} else {
						// Raised before any data is read, so Stream is left untouched.
						throw new EElDataStorageError("Object does not exist");
					}
				} else {
					// Embedded mode: the download-stream callbacks resolve the handler as metadata
					// arrives, with no handler passed in.
					dsSafeRawReadObject(Stream, Obj, null, Data, new TSBDataStorageProgressFunc(this,
						"dsDefaultProgressFunc", new Class[] { TSBDataStorageOperation.class, long.class,
								long.class, TObject.class, TSBBoolean.class }));
				}
			}
		}
	}

	/**
	 * Header callback that records on the object being read whether it is protected and its raw
	 * size, using the same ordinal range test as dsGetEmbSecMetadata.
	 */
	protected final void handleUnprotObjStreamHeaderProcessed(TObject Sender) {
		TElProtectedObjectDownloadStream Stream;
		TElDSReadObjectProps Props;
		Stream = (TElProtectedObjectDownloadStream) Sender;
		Props = (TElDSReadObjectProps) Stream.getTag();
		// Tolerates a missing tag or object so header parsing can run without an object to update.
		if ((Props != null) && (Props.FObj != null)) {
			// unsigned range check: only metadata locations with ordinals 2..5 mark a protected object
			Props.FObj.FSecured = ((Stream.getReader().getMetadataLocation().fpcOrdinal() - 2) ^ 0x80000000) < -2147483644;
			Props.FObj.FRawSize = Stream.getReader().getObjectSize();
		}
	}

	/**
	 * Metadata callback that picks the handler for the rest of the read: the one already in Props,
	 * then the event, then the factory. It stores it in Props for the output and trailer
	 * callbacks.
	 */
	protected final void handleUnprotObjStreamMDReceived(TObject Sender, byte[] Metadata) {
		TElDSReadObjectProps Props;
		Props = (TElDSReadObjectProps) ((TElProtectedObjectDownloadStream) Sender).getTag();
		// Empty metadata marks an unprotected object, so Props keeps whatever handler it had.
		if ((Metadata == null ? 0 : Metadata.length) != 0) {
			TElCustomDataStorageSecurityHandler Handler;
			Handler = Props.getHandler();
			if (Handler == null) {
				Handler = requestExistingSecurityHandler(Props.getObj(), Props.getData());
			}
			if (Handler == null) {
				Handler = createSecurityHandler(Metadata, Props.getObj(), Props.getData());
			}
			if (Handler != null) {
				// Stored on the props rather than returned, so the output-stream callback that
				// runs next sees it.
				Props.FHandler = Handler;
			} else {
				throw new EElDataStorageError("Failed to create security handler of the needed type");
			}
		}
	}

	/**
	 * Hands trailer data to the resolved handler; without one the trailer is ignored.
	 */
	protected final void handleUnprotObjStreamTrailerReceived(TObject Sender, byte[] TrailerData) {
		TElDSReadObjectProps Props;
		Props = (TElDSReadObjectProps) ((TElProtectedObjectDownloadStream) Sender).getTag();
		if (Props != null) {
			if (Props.getHandler() != null) {
				Props.getHandler().internalLoadTrailer(TrailerData);
			}
		}
	}

	/**
	 * Supplies the stream that receives the unwrapped object data. It relies on
	 * handleUnprotObjStreamMDReceived having already set any handler.
	 */
	protected final void handleUnprotObjStreamOutputStreamNeeded(TObject Sender, TElStream[] OutputStream) {
		TElDSReadObjectProps Props;
		Props = (TElDSReadObjectProps) ((TElProtectedObjectDownloadStream) Sender).getTag();
		if (Props.getHandler() != null) {
			// With a handler, data flows through the handler's processing stream into the caller's
			// destination. dsSafeRawReadObject releases that stream when it finishes.
			OutputStream[0] = Props.getHandler().getProcessingStream(this, Props.getDestStream(), Props.getObj(),
					Props.getData());
		} else {
			// Without a handler the caller's own stream receives the data directly.
			OutputStream[0] = ((TElDSReadObjectProps) ((TElProtectedObjectDownloadStream) Sender).getTag())
					.getDestStream();
		}
	}

	/**
	 * Reads one block, mirroring dsReadObject's handler resolution. PlainBlockSize[0] returns the
	 * byte count, and Handler[0] may be replaced.
	 */
	protected final void dsReadBlock(long Pos, long BlockSize, TElStream Stream, long[] PlainBlockSize,
			TElCustomDataStorageObject Obj, TObject Data, TElCustomDataStorageSecurityHandler[] Handler) {
		byte[] Metadata;
		Metadata = new byte[0];
		// Block reads are refused for embedded-metadata objects unless passthrough is on.
		if (FEmbeddedMetadataMode && !FPassthroughMode) {
			throw new EElDataStorageError("Per block access is not supported in this mode");
		}
		if (FPassthroughMode) {
			dsRawReadBlock(Pos, BlockSize, Stream, PlainBlockSize, Obj, Data,
				new TSBDataStorageProgressFunc(this, "dsDefaultProgressFunc",
					new Class[] { TSBDataStorageOperation.class, long.class, long.class, TObject.class,
							TSBBoolean.class }));
		} else {
			// A handler that can decrypt already reads the block without a metadata lookup.
			if ((Handler[0] != null) && Handler[0].canDecrypt()) {
				Handler[0].readBlock(this, Pos, BlockSize, Stream, PlainBlockSize, Obj, Data);
			} else {
				byte[][] __tempByteArrayArray1;
				__tempByteArrayArray1 = new byte[1][];
				__tempByteArrayArray1[0] = Metadata;
				// The metadata array is copied back only when the lookup succeeds; a missing
				// object raises the error below.
				if (dsGetSecMetadata(Obj, Data, __tempByteArrayArray1)) {
					Metadata = __tempByteArrayArray1[0];
					try {
						// Protected objects need a handler, found in the order caller, event,
						// factory.
						if ((Metadata == null ? 0 : Metadata.length) != 0) {
							if (Handler[0] == null) {
								Handler[0] = requestExistingSecurityHandler(Obj, Data);
							}
							if (Handler[0] == null) {
								Handler[0] = createSecurityHandler(Metadata, Obj, Data);
							}
							if (Handler[0] != null) {
								Handler[0].readBlock(this, Pos, BlockSize, Stream, PlainBlockSize, Obj, Data);
							} else {
								throw new EElDataStorageError("Failed to create security handler of the needed type");
							}
						} else {
							// Unprotected objects are read raw; dsSafeRawReadBlock's mode check
							// passes because this branch runs only outside embedded mode.
							dsSafeRawReadBlock(Pos, BlockSize, Stream, PlainBlockSize, Obj, null, Data,
								new TSBDataStorageProgressFunc(this, "dsDefaultProgressFunc",
										new Class[] { TSBDataStorageOperation.class, long.class, long.class,
												TObject.class, TSBBoolean.class }));
						}
					} finally {
						byte[][] __tempByteArrayArray2;
						__tempByteArrayArray2 = new byte[1][];
						__tempByteArrayArray2[0] = Metadata;
						SBUtils.releaseArray(__tempByteArrayArray2);
						Metadata = __tempByteArrayArray2[0];
					}
				} else {
					throw new EElDataStorageError("Object does not exist");
				}
			}
		}
	}

	/**
	 * Default progress function given to every raw call from the dispatchers. It forwards to
	 * OnProgress when assigned and drops Data.
	 */
	protected final void dsDefaultProgressFunc(TSBDataStorageOperation Operation, long Value, long MaxValue, TObject Data,
	TSBBoolean Cancel) {
		// An unassigned event has no code pointer, so progress is silently discarded.
		if (FOnProgress.method.code != null) {
			FOnProgress.invoke(this, Operation, Value, MaxValue, Cancel);
		}
	}

	/**
	 * Asks the OnSecurityHandlerNeeded event for a handler; returns null when the event is
	 * unassigned or supplies none.
	 */
	protected final TElCustomDataStorageSecurityHandler requestExistingSecurityHandler(TElCustomDataStorageObject Obj,
			TObject Data) {
		TElCustomDataStorageSecurityHandler result;
		result = null;
		TElCustomDataStorageSecurityHandler[] __tempDataStorageSecurityHandlerArray;
		__tempDataStorageSecurityHandlerArray = new TElCustomDataStorageSecurityHandler[1];
		dsSecurityHandlerNeeded(Obj, Data, __tempDataStorageSecurityHandlerArray);
		result = __tempDataStorageSecurityHandlerArray[0];
		return result;
	}

	/**
	 * Builds a handler of the type named by the metadata through the shared factory. The created
	 * event fires only for a non-null result, so listeners can configure keys before use.
	 */
	protected final TElCustomDataStorageSecurityHandler createSecurityHandler(byte[] Metadata,
			TElCustomDataStorageObject Obj, TObject Data) {
		TElCustomDataStorageSecurityHandler result;
		result = SBDataStorage.dataStorageSecurityHandlersFactory().createInstanceFromMetadata(Metadata);
		if (result != null) {
			dsSecurityHandlerCreated(result, Obj, Data);
		}
		return result;
	}

	/**
	 * Overridable notification; the base forwards to OnSecurityHandlerCreated when assigned.
	 */
	protected void dsSecurityHandlerCreated(TElCustomDataStorageSecurityHandler securityHandler,
			TElCustomDataStorageObject Obj, TObject Data) {
		if (FOnSecurityHandlerCreated.method.code != null) {
			FOnSecurityHandlerCreated.invoke(this, Obj, Data, securityHandler);
		}
	}

	/**
	 * Overridable lookup; the slot is cleared first so an unassigned event yields null.
	 */
	protected void dsSecurityHandlerNeeded(TElCustomDataStorageObject Obj, TObject Data,
			TElCustomDataStorageSecurityHandler[] securityHandler) {
		securityHandler[0] = null;
		if (FOnSecurityHandlerNeeded.method.code != null) {
			securityHandler[0] = FOnSecurityHandlerNeeded.invoke(this, Obj, Data);
		}
	}

	/**
	 * Fires OnOperationStart with Cancel initially false; a listener setting Cancel aborts the
	 * operation with an exception.
	 */
	protected final void dsStartOperation(TSBDataStorageOperation Operation) {
		TSBBoolean Cancel;
		Cancel = new TSBBoolean();
		(TSBBoolean.assign(false)).fpcDeepCopy(Cancel);
		if (FOnOperationStart.method.code != null) {
			FOnOperationStart.invoke(this, Operation, Cancel);
		}
		// Checked after the event so only the listener's choice can cancel.
		if (TSBBoolean.assign(Cancel)) {
			throw new EElDataStorageError("Synchronous operation has been cancelled");
		}
	}

	/**
	 * Fires OnOperationFinish when assigned; it has no cancel flag.
	 */
	protected final void dsFinishOperation(TSBDataStorageOperation Operation) {
		if (FOnOperationFinish.method.code != null) {
			FOnOperationFinish.invoke(this, Operation);
		}
	}

	/**
	 * Returns a scratch stream. Without a listener it is an in-memory stream reported as seekable;
	 * with one, the listener supplies the stream and may change the seekable flag from false.
	 */
	protected TElStream createTemporaryStream(TSBBoolean Seekable) {
		TElStream result;
		if (FOnCreateTemporaryStream.method.code == null) {
			result = new TElMemoryStream();
			(TSBBoolean.assign(true)).fpcDeepCopy(Seekable);
		} else {
			(TSBBoolean.assign(false)).fpcDeepCopy(Seekable);
			// The listener may leave the stream null; createTemporaryStreamCopy checks for that.
			result = null;
			TElStream __tempElStreamArray1[] = new TElStream[1];
			__tempElStreamArray1[0] = result;
			FOnCreateTemporaryStream.invoke(this, __tempElStreamArray1, Seekable);
			result = __tempElStreamArray1[0];
		}
		return result;
	}

	/**
	 * Copies Size bytes, or all remaining bytes when Size is 0, from Stream into a new temporary
	 * stream. The result is rewound to position 0.
	 */
	protected TElStream createTemporaryStreamCopy(TElStream Stream, long Size, TSBBoolean Seekable) {
		byte[] buf;
		buf = new byte[0];
		TElStream TempStream;
		TempStream = createTemporaryStream(Seekable);
		// Raised when the OnCreateTemporaryStream listener supplied no stream.
		if (TempStream == null) {
			throw new EElDataStorageError(129086, "Stream object is bad");
		}
		boolean DoAll;
		long BytesRead;
		// Size 0 selects copy-to-end; the loop then stops only when a read returns 0.
		DoAll = Size == 0;
		// One buffer of COPY_BUFFER_SIZE bytes is reused for every chunk.
		buf = (byte[]) system.fpc_setlength_dynarr_generic(buf, new byte[COPY_BUFFER_SIZE], false, true);
		BytesRead = 0l;
		try {
			// Example: Size 100000 reads 65536 bytes, then min(65536, 34464) = 34464, then stops
			// because BytesRead equals Size.
			while ((Size > BytesRead) || DoAll) {
				long n;
				n = Stream
						.read(buf, 0,
								(int) ((!DoAll)
										? SBUtils.min(COPY_BUFFER_SIZE, Size - BytesRead)
										: COPY_BUFFER_SIZE));
				// A zero read ends the copy early, so a shorter source yields a shorter copy
				// without error.
				if (n != 0) {
					TempStream.write(buf, 0, (int) n);
					BytesRead = BytesRead + n;
				} else {
					break;
				}
			}
		} finally {
			// The buffer is released even if a read or write throws.
			byte[][] __tempByteArrayArray1;
			__tempByteArrayArray1 = new byte[1][];
			__tempByteArrayArray1[0] = buf;
			SBUtils.releaseArray(__tempByteArrayArray1);
			buf = __tempByteArrayArray1[0];
		}
		// Rewound so callers read the copy from its start.
		TempStream.setPosition(0);
		return TempStream;
	}

	/**
	 * Creates an object handle through dsAcquireObject with no Data.
	 */
	public final TElCustomDataStorageObject acquireObject() {
		TElCustomDataStorageObject result;
		result = dsAcquireObject(null);
		return result;
	}

	/**
	 * Releases Obj through dsReleaseObject; the nil written back to the local slot does not reach
	 * the caller's variable.
	 */
	public final void releaseObject(TElCustomDataStorageObject Obj) {
		TElCustomDataStorageObject __tempElCustomDataStorageObjectArray1[];
		__tempElCustomDataStorageObjectArray1 = new TElCustomDataStorageObject[1];
		__tempElCustomDataStorageObjectArray1[0] = Obj;
		dsReleaseObject(__tempElCustomDataStorageObjectArray1, null);
		Obj = __tempElCustomDataStorageObjectArray1[0];
	}

	/**
	 * Reads Obj into Stream, seeding the dispatcher with the object's cached handler and keeping
	 * any handler it resolves.
	 */
	public final void readObject(TElCustomDataStorageObject Obj, TElStream Stream) throws ClassNotFoundException {
		TElCustomDataStorageSecurityHandler[] __tempDataStorageSecurityHandlerArray1;
		__tempDataStorageSecurityHandlerArray1 = new TElCustomDataStorageSecurityHandler[1];
		__tempDataStorageSecurityHandlerArray1[0] = (Obj.FHandler == null) ? null : Obj.FHandler;
		dsReadObject(Stream, Obj, null, __tempDataStorageSecurityHandlerArray1);
		// A newly resolved handler replaces the cached one; the old one is freed first so Obj owns
		// exactly one handler.
		if (__tempDataStorageSecurityHandlerArray1[0] != null) {
			if (__tempDataStorageSecurityHandlerArray1[0] != Obj.FHandler) {
				Object __temp1[] = { Obj.FHandler };
				SBUtils.freeAndNil(__temp1);
				Obj.FHandler = (TElCustomDataStorageSecurityHandler) __temp1[0];
				Obj.FHandler = __tempDataStorageSecurityHandlerArray1[0];
			}
		}
	}

	/**
	 * Writes Stream as Obj, encrypting through EncryptionHandler when it is non-null and
	 * passthrough is off.
	 */
	public final void writeObject(TElCustomDataStorageObject Obj, TElStream Stream,
			TElCustomDataStorageSecurityHandler EncryptionHandler) throws ClassNotFoundException {
		dsWriteObject(Stream, 0l, Obj, null, EncryptionHandler);
	}

	/**
	 * Reads one block into Stream, returns the byte count through ReadBlockSize and caches any
	 * newly resolved handler on Obj, as readObject does.
	 */
	public final void readBlock(TElCustomDataStorageObject Obj, TElStream Stream, long BlockPos, long BlockSize,
			TSBLong ReadBlockSize) {
		TElCustomDataStorageSecurityHandler __tempDataStorageSecurityHandler;
		TElCustomDataStorageSecurityHandler[] __tempDataStorageSecurityHandlerArray2;
		__tempDataStorageSecurityHandler = (Obj.FHandler == null) ? null : Obj.FHandler;
		long __tempLongArray4[];
		__tempLongArray4 = new long[1];
		__tempLongArray4[0] = ReadBlockSize.value;
		__tempDataStorageSecurityHandlerArray2 = new TElCustomDataStorageSecurityHandler[1];
		__tempDataStorageSecurityHandlerArray2[0] = __tempDataStorageSecurityHandler;
		// Data is null for every public call; subclasses receive it only from their own internal
		// calls.
		dsReadBlock(BlockPos, BlockSize, Stream, __tempLongArray4, Obj, null, __tempDataStorageSecurityHandlerArray2);
		ReadBlockSize.value = __tempLongArray4[0];
		// The same replace-and-free ownership rule as readObject applies.
		if (__tempDataStorageSecurityHandlerArray2[0] != null) {
			if (__tempDataStorageSecurityHandlerArray2[0] != Obj.FHandler) {
				Object __temp1[] = { Obj.FHandler };
				SBUtils.freeAndNil(__temp1);
				Obj.FHandler = (TElCustomDataStorageSecurityHandler) __temp1[0];
				Obj.FHandler = __tempDataStorageSecurityHandlerArray2[0];
			}
		}
	}

	/**
	 * Appends a block: the current size of Stream is passed to dsWriteBlock as its block position
	 * argument, and the resulting raw block size returns through blockSize.
	 */
	public final void writeBlock(TElCustomDataStorageObject Obj, TElStream Stream,
			TElCustomDataStorageSecurityHandler EncryptionHandler, long plainBlockSize, TSBLong blockSize) {
		long __tempLongArray5[];
		long BlockPos = SBStreams.streamSize(Stream);
		__tempLongArray5 = new long[1];
		__tempLongArray5[0] = blockSize.value;
		dsWriteBlock(Stream, BlockPos, plainBlockSize, __tempLongArray5, Obj, null, EncryptionHandler);
		blockSize.value = __tempLongArray5[0];
	}

	/**
	 * Deletes through dsDeleteObject and writes the possibly nilled handle back into the caller's
	 * slot.
	 */
	public final void deleteObject(TElCustomDataStorageObject[] Obj) {
		TElCustomDataStorageObject __tempElCustomDataStorageObjectArray2[];
		__tempElCustomDataStorageObjectArray2 = new TElCustomDataStorageObject[1];
		__tempElCustomDataStorageObjectArray2[0] = Obj[0];
		dsDeleteObject(__tempElCustomDataStorageObjectArray2, null);
		Obj[0] = __tempElCustomDataStorageObjectArray2[0];
	}

	/**
	 * Rebuilds Obj's handler from its current security metadata and caches it on Obj. It returns
	 * null for an unprotected object.
	 */
	public final TElCustomDataStorageSecurityHandler getProtectionInfo(TElCustomDataStorageObject Obj) {
		TElCustomDataStorageSecurityHandler result;
		byte[][] __tempByteArrayArray2;
		byte[] Metadata;
		Metadata = new byte[0];
		result = null;
		// Any cached handler is freed first, so after an unprotected result Obj has no handler.
		if (Obj.FHandler != null) {
			Object __temp1[] = { Obj.FHandler };
			SBUtils.freeAndNil(__temp1);
			Obj.FHandler = (TElCustomDataStorageSecurityHandler) __temp1[0];
		}
		boolean MetadataFound;
		// External mode reads stored metadata; embedded mode parses the object header, which also
		// updates FSecured and FRawSize.
		if (!FEmbeddedMetadataMode) {
			__tempByteArrayArray2 = new byte[1][];
			__tempByteArrayArray2[0] = Metadata;
			MetadataFound = dsGetSecMetadata(Obj, null, __tempByteArrayArray2);
			Metadata = __tempByteArrayArray2[0];
			if (!MetadataFound) {
				throw new EElDataStorageError("Object does not exist");
			}
		} else {
			__tempByteArrayArray2 = new byte[1][];
			__tempByteArrayArray2[0] = Metadata;
			MetadataFound = dsGetEmbSecMetadata(Obj, null, __tempByteArrayArray2);
			Metadata = __tempByteArrayArray2[0];
			if (!MetadataFound) {
				throw new EElDataStorageError("Bad security info");
			}
		}
		// Non-empty metadata yields a factory handler. This path does not fire
		// OnSecurityHandlerCreated, unlike createSecurityHandler.
		if ((Metadata == null ? 0 : Metadata.length) > 0) {
			result = SBDataStorage.dataStorageSecurityHandlersFactory().createInstanceFromMetadata(Metadata);
			byte[][] __tempByteArrayArray3;
			__tempByteArrayArray3 = new byte[1][];
			__tempByteArrayArray3[0] = Metadata;
			SBUtils.releaseArray(__tempByteArrayArray3);
			Metadata = __tempByteArrayArray3[0];
			Obj.FHandler = result;
		} else {
			result = null;
		}
		return result;
	}

	public void list(TElDataStorageObjectList List) {
		dsList(null, List);
	}

	/**
	 * Copies SrcObject under DestHandler. A cached source handler is passed on only if it can
	 * decrypt; otherwise dsCopyObject resolves one from metadata.
	 */
	public final TElCustomDataStorageObject copyObject(TElCustomDataStorageObject SrcObject,
			TElCustomDataStorageSecurityHandler DestHandler) {
		TElCustomDataStorageObject result;
		TElCustomDataStorageSecurityHandler SrcHandler;
		result = null;
		TElCustomDataStorageSecurityHandler __tempDataStorageSecurityHandlerArray3[];
		SrcHandler = (SrcObject.FHandler == null || (!SrcObject.FHandler.canDecrypt())) ? null : SrcObject.FHandler;
		__tempDataStorageSecurityHandlerArray3 = new TElCustomDataStorageSecurityHandler[1];
		__tempDataStorageSecurityHandlerArray3[0] = SrcHandler;
		result = dsCopyObject(SrcObject, null, __tempDataStorageSecurityHandlerArray3, DestHandler);
		SrcHandler = __tempDataStorageSecurityHandlerArray3[0];
		// A handler resolved during the copy replaces and frees the cached one, matching
		// readObject.
		if (SrcHandler != null) {
			if (SrcHandler != SrcObject.FHandler) {
				Object __temp1[] = { SrcObject.FHandler };
				SBUtils.freeAndNil(__temp1);
				SrcObject.FHandler = (TElCustomDataStorageSecurityHandler) __temp1[0];
				SrcObject.FHandler = SrcHandler;
			}
		}
		return result;
	}

	/**
	 * Sets the shared chunk size read by createTemporaryStreamCopy.
	 */
	public static void fpc_init_typed_consts_helper() {
		COPY_BUFFER_SIZE = 65536;
	}

	/**
	 * Base storage reports no optional features; subclasses override to advertise theirs.
	 */
	protected boolean dsIsFeatureSupported(TSBDSDataStorageFeature Feature) {
		boolean result;
		result = false;
		return result;
	}

	/**
	 * Protected accessor, so only subclasses switch metadata placement.
	 */
	protected boolean getEmbeddedMetadataMode() {
		boolean result;
		result = FEmbeddedMetadataMode;
		return result;
	}

	/**
	 * The default assignment is immediately overwritten by the field value.
	 */
	public TSBProtectedObjectReadStrategy getObjectInfoReadStrategy() {
		// default value
		TSBProtectedObjectReadStrategy result = TSBProtectedObjectReadStrategy.orsMinimizeBlockReads;
		result = FObjectInfoReadStrategy;
		return result;
	}

	/**
	 * Event getters return copies, and setters copy into the existing slots, so the slot instances
	 * created by the constructor are never replaced.
	 */
	public TSBDataStorageOperationFinishEvent getOnOperationFinish() {
		TSBDataStorageOperationFinishEvent result;
		result = new TSBDataStorageOperationFinishEvent();
		FOnOperationFinish.fpcDeepCopy(result);
		return result;
	}

	public TSBDataStorageOperationStartEvent getOnOperationStart() {
		TSBDataStorageOperationStartEvent result;
		result = new TSBDataStorageOperationStartEvent();
		FOnOperationStart.fpcDeepCopy(result);
		return result;
	}

	public TSBDataStorageProgressEvent getOnProgress() {
		TSBDataStorageProgressEvent result;
		result = new TSBDataStorageProgressEvent();
		FOnProgress.fpcDeepCopy(result);
		return result;
	}

	public TSBFDSSecurityHandlerCreatedEvent getOnSecurityHandlerCreated() {
		TSBFDSSecurityHandlerCreatedEvent result;
		result = new TSBFDSSecurityHandlerCreatedEvent();
		FOnSecurityHandlerCreated.fpcDeepCopy(result);
		return result;
	}

	public TSBFDSSecurityHandlerNeededEvent getOnSecurityHandlerNeeded() {
		TSBFDSSecurityHandlerNeededEvent result;
		result = new TSBFDSSecurityHandlerNeededEvent();
		FOnSecurityHandlerNeeded.fpcDeepCopy(result);
		return result;
	}

	/**
	 * Exposed through getter and setter only; nothing in this class reads it.
	 */
	public boolean getOverwrite() {
		return FOverwrite;
	}

	public boolean getPassthroughMode() {
		return FPassthroughMode;
	}

	public TElCustomDataStorageSecurityHandler getSecurityHandler() {
		return FSecurityHandler;
	}

	/**
	 * The write and read hooks bound by name in prepareProtObjWriteStream and dsSafeRawReadObject
	 * are empty here. They exist because the binding needs a method of that exact name and
	 * signature.
	 */
	protected final void handleProtObjStmWrite(TObject Sender, byte[] BlockData, int Offset, int Size) {
	}

	protected final void handleProtObjStmWriteBegin(TObject Sender) {
	}

	protected final void handleProtObjStmWriteEnd(TObject Sender) {
	}

	protected final void handleUnprotObjStreamRead(TObject Sender, byte[] BlockData, int Offset, int Size) {
	}

	protected final void handleUnprotObjStreamReadBegin(TObject Sender) {
	}

	protected final void handleUnprotObjStreamReadEnd(TObject Sender) {
	}

	protected void setEmbeddedMetadataMode(boolean value) {
		FEmbeddedMetadataMode = value;
	}

	public void setObjectInfoReadStrategy(TSBProtectedObjectReadStrategy value) {
		FObjectInfoReadStrategy = value;
	}

	public void setOnOperationFinish(TSBDataStorageOperationFinishEvent value) {
		value.fpcDeepCopy(FOnOperationFinish);
	}

	public void setOnOperationStart(TSBDataStorageOperationStartEvent value) {
		value.fpcDeepCopy(FOnOperationStart);
	}

	public void setOnProgress(TSBDataStorageProgressEvent value) {
		value.fpcDeepCopy(FOnProgress);
	}

	public void setOnSecurityHandlerCreated(TSBFDSSecurityHandlerCreatedEvent value) {
		value.fpcDeepCopy(FOnSecurityHandlerCreated);
	}

	public void setOnSecurityHandlerNeeded(TSBFDSSecurityHandlerNeededEvent value) {
		value.fpcDeepCopy(FOnSecurityHandlerNeeded);
	}

	public void setOverwrite(boolean value) {
		FOverwrite = value;
	}

	/**
	 * Toggling this changes how every later read, write and copy dispatches, including whether
	 * handlers are used at all.
	 */
	public void setPassthroughMode(boolean value) {
		FPassthroughMode = value;
	}

	/**
	 * Stores the reference only; the dispatchers above take handlers from arguments or objects,
	 * not from this field.
	 */
	public final void setSecurityHandler(TElCustomDataStorageSecurityHandler value) {
		FSecurityHandler = value;
	}
}
