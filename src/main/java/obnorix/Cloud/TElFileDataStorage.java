/*
 * Stores named objects as files under one directory through a file-system adapter: each object is
 * a data file plus, outside embedded metadata mode, a separate metadata file, both named by
 * getFilenames from the object name, FDirectory and the two extensions. The protected ds* methods
 * take the object name from a passed object or from a TElFileDataStorageParams, map it to paths,
 * and apply an optional ETag precondition against an existing data file. They then copy bytes
 * through a 64 KiB buffer, report progress and store a fresh ETag composed from the file's
 * modification time and size. Most of them call dsStartOperation before their work and
 * dsFinishOperation after it. The public wrappers put a name into temporary params, call the
 * inherited dsWriteObject, dsReadObject, dsCopyObject or the local ds* methods, and free the
 * params in a finally block. Every file access goes through currentFSAdapter, which prefers an
 * assigned adapter over the disk adapter built by the constructor.
 */
package obnorix.Cloud;

import org.freepascal.rtl.TObject;
import org.freepascal.rtl.system;

import obnorix.Base.SBBaseClasses;
import obnorix.Base.SBBufferUtils;
import obnorix.Base.SBDateUtils;
import obnorix.Base.SBDumper;
import obnorix.Base.SBStrUtils;
import obnorix.Base.SBStreams;
import obnorix.Base.SBUtils;
import obnorix.Base.TElCustomFileSystemAdapter;
import obnorix.Base.TElDiskFileSystemAdapter;
import obnorix.Base.TElDumper;
import obnorix.Base.TElMemoryStream;
import obnorix.Base.TElStream;
import obnorix.Base.TElVFSEntryInformationList;
import obnorix.Base.TElVFSFileTimes;
import obnorix.Base.TElVFSOutputFileHandle;
import obnorix.Base.TElVFSOutputFileStream;
import obnorix.Base.TSBBoolean;
import obnorix.Base.TSBDumperDetailLevel;
import obnorix.Base.TSBFileShareMode;
import obnorix.Base.TSBLong;

/**
 * Keeps no file open between calls: each method that touches a file opens it, uses it and frees
 * the stream or handle within the same call. The state this class carries across calls is
 * therefore its five fields, the two adapters and the naming settings.
 */
public class TElFileDataStorage extends TElCustomDataStorage
{
	/**
	 * Adapter assigned through setFileSystemAdapter. While it is null, currentFSAdapter uses
	 * FDefaultFSAdapter instead. Destroy frees this one as well, so an adapter assigned here is
	 * released together with the storage.
	 */
	protected TElCustomFileSystemAdapter FFileSystemAdapter;
	/**
	 * Disk adapter created by the constructor. It is used whenever FFileSystemAdapter is null and
	 * is freed in Destroy.
	 */
	protected TElCustomFileSystemAdapter FDefaultFSAdapter;
	/**
	 * Root directory of all object files, empty after construction. It may be set with or without
	 * a trailing separator: getFilenames and dsList add the adapter's separator only when the last
	 * character is not already one. An empty value makes each path just the object name plus its
	 * extension.
	 */
	protected String FDirectory;
	/**
	 * Data file extension, ".d" by default, which getFilenames accepts with or without a leading
	 * dot. dsList still enumerates with the fixed pattern "*.d" and strips exactly two characters
	 * from each entry name, whatever this field holds.
	 */
	protected String FDataFileExtention;
	/**
	 * Metadata file extension, ".md" by default, applied in getFilenames the same way as the data
	 * extension. If it yields the same path as the data file outside embedded mode, getFilenames
	 * raises error 129030.
	 */
	protected String FMedataFileExtension;

	static {
		// Runs the typed-constant helper once when the class loads; its body is empty in this
		// class.
		fpc_init_typed_consts_helper();
	}

	/**
	 * Frees both adapters and drops the directory string before the inherited teardown. Each
	 * freeAndNil call takes a one-element array so it can clear the slot, and the cleared value is
	 * copied back, so the fields end up null.
	 */
	public void Destroy()
	{
		Object[] tempVar = new Object[]{FDefaultFSAdapter};
		SBUtils.freeAndNil(tempVar);
		FDefaultFSAdapter = (TElCustomFileSystemAdapter)tempVar[0];
		tempVar = new Object[]{FFileSystemAdapter};
		SBUtils.freeAndNil(tempVar);
		FFileSystemAdapter = (TElCustomFileSystemAdapter)tempVar[0];
		String[] tempVar2 = new String[1];
		system.fpc_initialize_array_unicodestring(tempVar2, 0);
		tempVar2[0] = FDirectory;
		SBUtils.releaseString(tempVar2);
		FDirectory = tempVar2[0];
		super.Destroy();
	}

	/**
	 * Turns an adapter status code into an exception. Zero passes silently; any other value raises
	 * EElFileDataStorageError with code 129055 whatever the adapter returned, so the exact code is
	 * visible only in the debug dump written just before.
	 */
	protected final void checkFileSystemAdapterError(int errCode)
	{
		// Debug dumps in this class are written only when a dumper is installed and its level
		// ordinal is not zero. The message text is built only inside this guard, so with dumping
		// off no strings are concatenated.
		if (SBDumper.Dumper != null && SBDumper.Dumper.getLevel().fpcOrdinal() != 0)
		{
			TElDumper tempVar = SBDumper.Dumper;
			TSBDumperDetailLevel tempVar3 = TSBDumperDetailLevel.ddlDebug;
			String tempVar4 = getInternalObjectID();
			String[] tempVar5 = new String[1];
			system.fpc_initialize_array_unicodestring(tempVar5, 0);
			tempVar5[0] = "";
			system.fpc_unicodestr_concat(tempVar5, "ErrCode: ", SBStrUtils.intToStr(errCode));
			tempVar.writeString(tempVar3, tempVar4, "Cloud", "SBFileDataStorage", "TElFileDataStorage", "CheckFileSystemAdapterError", tempVar5[0]);
		}
		if (errCode != 0)
			throw new EElFileDataStorageError(129055, "Storage file is inaccessible");
	}

	/**
	 * Returns a file's length by opening it through the adapter with mode 1 and deny-write
	 * sharing, asking for the size and closing the handle. A nonzero open result raises through
	 * checkFileSystemAdapterError before any handle is used, so no size is returned for a file
	 * that could not be opened.
	 */
	protected final long getFileSystemAdapterFileSize(String Path)
	{
		long Result;
		if (SBDumper.Dumper != null && SBDumper.Dumper.getLevel().fpcOrdinal() != 0)
		{
			TElDumper tempVar = SBDumper.Dumper;
			TSBDumperDetailLevel tempVar3 = TSBDumperDetailLevel.ddlDebug;
			String tempVar4 = getInternalObjectID();
			String[] tempVar5 = new String[1];
			system.fpc_initialize_array_unicodestring(tempVar5, 0);
			tempVar5[0] = "";
			system.fpc_unicodestr_concat(tempVar5, "Path: ", Path);
			tempVar.writeString(tempVar3, tempVar4, "Cloud", "SBFileDataStorage", "TElFileDataStorage", "GetFileSystemAdapterFileSize", tempVar5[0]);
		}
		TElCustomFileSystemAdapter AdapterInst = currentFSAdapter();
		TElVFSOutputFileHandle FS = new TElVFSOutputFileHandle();
		int errCode = AdapterInst.fileOpen(Path, 1, TSBFileShareMode.ssmDenyWrite, /* out */ FS);
		checkFileSystemAdapterError(errCode);
		// The handle is taken only after the open succeeded, so the finally block closes a handle
		// that really was opened, even when fileGetSize throws.
		TObject Handle = FS.Handle;
		try
		{
			Result = AdapterInst.fileGetSize(Handle);
		}
		finally
		{
			AdapterInst.fileClose(Handle);
		}
		if (SBDumper.Dumper != null && SBDumper.Dumper.getLevel().fpcOrdinal() != 0)
		{
			TElDumper tempVar6 = SBDumper.Dumper;
			TSBDumperDetailLevel tempVar7 = TSBDumperDetailLevel.ddlDebug;
			String tempVar8 = getInternalObjectID();
			String[] tempVar9 = new String[1];
			system.fpc_initialize_array_unicodestring(tempVar9, 0);
			tempVar9[0] = "";
			system.fpc_unicodestr_concat(tempVar9, "Result: ", SBStrUtils.intToStr(Result));
			tempVar6.writeString(tempVar7, tempVar8, "Cloud", "SBFileDataStorage", "TElFileDataStorage", "GetFileSystemAdapterFileSize", tempVar9[0]);
		}
		return Result;
	}

	/**
	 * Gives a source stream's size for progress totals. When streamSize throws and the default
	 * exception handler returns false, it returns -1 instead of failing; when the handler returns
	 * true, the exception propagates.
	 */
	protected final long tryGetStreamSize(TElStream Stream)
	{
		long Result;
		try
		{
			Result = SBStreams.streamSize(Stream);
		}
		catch (Exception E)
		{
			if (!SBBaseClasses.defaultExceptionHandler(E, getInternalObjectID()))
				Result = ((long)(-1));
			else
				throw E;
		}
		return Result;
	}

	/**
	 * Reports every feature as supported: after an optional dump of the feature ordinal, it
	 * returns true for any value of Feat.
	 */
	protected boolean dsIsFeatureSupported(TSBDSDataStorageFeature Feat)
	{
		boolean Result;
		if (SBDumper.Dumper != null && SBDumper.Dumper.getLevel().fpcOrdinal() != 0)
		{
			TElDumper tempVar = SBDumper.Dumper;
			TSBDumperDetailLevel tempVar3 = TSBDumperDetailLevel.ddlDebug;
			String tempVar4 = getInternalObjectID();
			String[] tempVar5 = new String[1];
			system.fpc_initialize_array_unicodestring(tempVar5, 0);
			tempVar5[0] = "";
			system.fpc_unicodestr_concat(tempVar5, "Feat: ", SBStrUtils.intToStr(Feat.fpcOrdinal()));
			tempVar.writeString(tempVar3, tempVar4, "Cloud", "SBFileDataStorage", "TElFileDataStorage", "DSIsFeatureSupported", tempVar5[0]);
		}
		Result = true;
		return Result;
	}

	/**
	 * Writes Count bytes of Stream into the object's data file starting at Offset, padding with
	 * zeros when Offset lies past the current end. It then refreshes the ETag and optionally
	 * replaces the metadata file. A Count of zero or less means copy until Stream runs dry.
	 * Written receives the bytes written, padding included. Unlike dsRawWriteObject, it does not
	 * consult FOverwrite.
	 */
	protected void dsRawWriteBlock(TElStream Stream, long Count, long Offset, byte[] SecMetadata, boolean OverwriteMetadata, /* var */ long[] Written, TElCustomDataStorageObject Object, TObject Parameters, TSBDataStorageProgressFunc ProgressFunc)
	{
		String DataFile;
		String MetaDataFile;
		TSBDataStorageProgressFunc pf;
		long SrcRest;
		long DstRest;
		TElStream DstStream;
		byte[] Buffer = new byte[0];
		
		// The caller's progress callback is copied into the local pf, which every reportProgress
		// call below receives.
		pf = new TSBDataStorageProgressFunc();
		ProgressFunc.fpcDeepCopy(pf);
		if (SBDumper.Dumper != null && SBDumper.Dumper.getLevel().fpcOrdinal() != 0)
		{
			if (Stream != null)
			{
				SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlTrace, getInternalObjectID(), "Cloud", "SBFileDataStorage", "TElFileDataStorage", "DSRawWriteBlock", "Stream:");
				SBDumper.Dumper.writeBinary(TSBDumperDetailLevel.ddlTrace, getInternalObjectID(), "Cloud", "SBFileDataStorage", "TElFileDataStorage", "DSRawWriteBlock", Stream);
			}
			TElDumper tempVar = SBDumper.Dumper;
			TSBDumperDetailLevel tempVar3 = TSBDumperDetailLevel.ddlDebug;
			String tempVar4 = getInternalObjectID();
			String[] tempVar5 = new String[1];
			system.fpc_initialize_array_unicodestring(tempVar5, 0);
			tempVar5[0] = "";
			system.fpc_unicodestr_concat(tempVar5, "Count: ", SBStrUtils.intToStr(Count));
			tempVar.writeString(tempVar3, tempVar4, "Cloud", "SBFileDataStorage", "TElFileDataStorage", "DSRawWriteBlock", tempVar5[0]);
			TElDumper tempVar6 = SBDumper.Dumper;
			TSBDumperDetailLevel tempVar8 = TSBDumperDetailLevel.ddlDebug;
			String tempVar9 = getInternalObjectID();
			String[] tempVar10 = new String[1];
			system.fpc_initialize_array_unicodestring(tempVar10, 0);
			tempVar10[0] = "";
			system.fpc_unicodestr_concat(tempVar10, "Offset: ", SBStrUtils.intToStr(Offset));
			tempVar6.writeString(tempVar8, tempVar9, "Cloud", "SBFileDataStorage", "TElFileDataStorage", "DSRawWriteBlock", tempVar10[0]);
			SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "Cloud", "SBFileDataStorage", "TElFileDataStorage", "DSRawWriteBlock", "SecMetadata:");
			SBDumper.Dumper.writeBinary(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "Cloud", "SBFileDataStorage", "TElFileDataStorage", "DSRawWriteBlock", SecMetadata, 0, (SecMetadata != null ? SecMetadata.length : 0));
			TElDumper tempVar11 = SBDumper.Dumper;
			TSBDumperDetailLevel tempVar13 = TSBDumperDetailLevel.ddlDebug;
			String tempVar14 = getInternalObjectID();
			String[] tempVar15 = new String[1];
			system.fpc_initialize_array_unicodestring(tempVar15, 0);
			tempVar15[0] = "";
			system.fpc_unicodestr_concat(tempVar15, "OverwriteMetadata: ", SBUtils.sbBoolToStr(OverwriteMetadata));
			tempVar11.writeString(tempVar13, tempVar14, "Cloud", "SBFileDataStorage", "TElFileDataStorage", "DSRawWriteBlock", tempVar15[0]);
		}
		// External metadata is refused up front in embedded mode, before the operation starts or
		// any file is touched; null or empty SecMetadata passes this check.
		if (FEmbeddedMetadataMode && ((SecMetadata != null ? SecMetadata.length : 0) > 0))
			throw new EElFileDataStorageError(129027, "An attempt to access external metadata objects was performed"
				+ " while in embedded metadata mode");
		TElCustomFileSystemAdapter AdapterInst = currentFSAdapter();
		TElVFSOutputFileStream FileStream = new TElVFSOutputFileStream();
		// Marks the write as started. dsFinishOperation further down is reached only when nothing
		// in between throws.
		dsStartOperation(TSBDataStorageOperation.dsoWrite);
		String ObjName;
		// The name comes from Object when one is given and from the params otherwise; with
		// neither, error 129030 is raised. Parameters is cast to TElFileDataStorageParams without
		// a check, so it must be of that class whenever it is used.
		if (Object == null)
		{
			if (Parameters == null)
				throw new EElFileDataStorageError(129030, "Bad parameters");
			ObjName = ((TElFileDataStorageParams)Parameters).getObjName();
		}
		else
			ObjName = Object.getName();
		if (SBDumper.Dumper != null && SBDumper.Dumper.getLevel().fpcOrdinal() != 0)
		{
			TElDumper tempVar16 = SBDumper.Dumper;
			TSBDumperDetailLevel tempVar18 = TSBDumperDetailLevel.ddlDebug;
			String tempVar19 = getInternalObjectID();
			String[] tempVar20 = new String[1];
			system.fpc_initialize_array_unicodestring(tempVar20, 0);
			tempVar20[0] = "";
			system.fpc_unicodestr_concat(tempVar20, "ObjName: ", ObjName);
			tempVar16.writeString(tempVar18, tempVar19, "Cloud", "SBFileDataStorage", "TElFileDataStorage", "DSRawWriteBlock", tempVar20[0]);
		}
		String[] tempVar21 = new String[1];
		system.fpc_initialize_array_unicodestring(tempVar21, 0);
		tempVar21[0] = "";
		String[] tempVar22 = new String[1];
		system.fpc_initialize_array_unicodestring(tempVar22, 0);
		tempVar22[0] = "";
		// Maps the name to the data and metadata paths; getFilenames describes the rules and gives
		// a worked example.
		getFilenames(ObjName, /* out */ tempVar21, /* out */ tempVar22);
		DataFile = tempVar21[0];
		MetaDataFile = tempVar22[0];
		int tempVar23;
		// A new data file first gets its parent directory created and is opened with mode 4 and
		// deny-write sharing. An existing one first passes the ETag precondition and is then
		// opened with mode 2 and no sharing.
		if (!(AdapterInst.fileExists(DataFile)))
		{
			String tempVar24 = SBStrUtils.sbExtractFilePath(DataFile);
			if (!(AdapterInst.directoryExists(tempVar24)))
				AdapterInst.directoryMake(tempVar24);
			tempVar23 = AdapterInst.getFileStream(DataFile, 4, TSBFileShareMode.ssmDenyWrite, /* out */ FileStream);
		}
		else
		{
			// For an existing file, the ETag is recalculated when a Params ETag is given or when
			// an Object is passed. The precondition check applies only when a non-empty Params
			// ETag is given; an Object alone only refreshes its ETag.
			if (Parameters != null)
			{
				TElFileDataStorageParams Params = (TElFileDataStorageParams)Parameters;
				byte[] ParamsETag = Params.getETag();
				if (((ParamsETag != null ? ParamsETag.length : 0) > 0)
					|| (Object != null))
				{
					// The current ETag is stored on the object before the comparison, so the
					// object is refreshed even when the precondition then fails. A mismatch raises
					// an exception that carries this current ETag, and the file is left unopened.
					byte[] ObjectETag = recalculateETag(DataFile);
					if (Object instanceof TElFileDataStorageObject)
						((TElFileDataStorageObject)Object).FETag = ObjectETag;
					if (((ParamsETag != null ? ParamsETag.length : 0) > 0) && !(SBBufferUtils.compareContent(Params.getETag(), ObjectETag)))
						throw new EElPreconditionFailedFileDataStorageError("Precondition failed", ObjectETag);
				}
			}
			tempVar23 = AdapterInst.getFileStream(DataFile, 2, TSBFileShareMode.ssmNone, /* out */ FileStream);
		}
		// A failed open raises here, after the operation was started, with the adapter's code
		// replaced by 129055.
		checkFileSystemAdapterError(tempVar23);
		DstStream = FileStream.Stream;
		
		// One 65536-byte buffer serves both the zero padding and the data copy; the finally block
		// below releases it.
		Buffer = (byte[])system.fpc_setlength_dynarr_generic(Buffer, new byte[65536], false, true);
		try
		{
			// SrcRest of -1 means unbounded. A positive Count is capped by the bytes left in
			// Stream. Example: Count 100000 with 70000 bytes remaining gives SrcRest 70000, while
			// Count 0 keeps -1.
			SrcRest = -(1);
			if (Count > 0)
				SrcRest = SBUtils.min(Count, SBStreams.streamBytesRemaining(Stream));
			long Total;
			// Total for progress is one of three values: the whole source size when unbounded (or
			// -1 if that size fails), the data length when the file already reaches Offset, or
			// data plus padding otherwise. Example: a 1000-byte file, Offset 1500 and SrcRest 200
			// give Total 200 + 1500 - 1000 = 700.
			if (SrcRest == ((long)(-1)))
				Total = tryGetStreamSize(Stream);
			else
				if (SBStreams.streamSize(DstStream) >= Offset)
					Total = SrcRest;
				else
					Total = (SrcRest + Offset) - SBStreams.streamSize(DstStream);
			
			reportProgress(pf, TSBDataStorageOperation.dsoWrite, Total, ((long)(0)));
			// Padding counts toward Written and toward progress. Example: a 1000-byte file and
			// Offset 1500 take one pass that writes 500 bytes, leaving Written at 500 and the
			// position at 1500, before the data copy adds its own bytes.
			if (SBStreams.streamSize(DstStream) < Offset)
			{
				// the gap between the current end of the file and Offset is filled with zeros
				DstRest = SBUtils.min(Offset - SBStreams.streamSize(DstStream), (Buffer != null ? Buffer.length : 0));
				SBBufferUtils.fillChar(Buffer, 0, ((byte)DstRest), 0);
				DstStream.setPosition(SBStreams.streamSize(DstStream));
				Written[0] = 0;
				while (DstStream.getPosition() < Offset)
				{
					// Each padding chunk is the smaller of the buffer length and the remaining
					// gap, so a gap over 64 KiB takes several passes, each reported to the
					// progress callback.
					DstRest = SBUtils.min((Buffer != null ? Buffer.length : 0), (Offset - DstStream.getPosition()));
					DstStream.write(Buffer, 0, ((int)(DstRest)));
					Written[0] = Written[0] + DstRest;
					reportProgress(pf, TSBDataStorageOperation.dsoWrite, Total, Written[0]);
				}
			}
			else
			{
				// When the file already reaches Offset, writing starts there and Written counts
				// only the copied data.
				DstStream.setPosition(Offset);
				Written[0] = ((long)(0));
			}
			
			// Copy loop: each pass reads up to a full buffer, or up to SrcRest when bounded,
			// writes exactly what was read and lowers SrcRest. Example: SrcRest 70000 reads 65536
			// and then 4464, reaching 0 and stopping. An unbounded copy ends after the first read
			// that returns 0, which writes nothing.
			while (true)
			{
				if (SrcRest < 0)
				{
					DstRest = (Buffer != null ? Buffer.length : 0);
				}
				else
				{
					DstRest = SBUtils.min(SrcRest, (Buffer != null ? Buffer.length : 0));
				}
				DstRest = Stream.read(Buffer, 0, (int)DstRest);
				DstStream.write(Buffer, 0, (int)DstRest);
				if (SrcRest >= 0)
					SrcRest -= DstRest;
				Written[0] = Written[0] + DstRest;
				reportProgress(pf, TSBDataStorageOperation.dsoWrite, Total, Written[0]);
				
				// The loop ends when the bounded count is used up or the source returns no bytes,
				// so a source shorter than Count ends the copy early with Written below Count.
				if (!((SrcRest != 0) && (DstRest != 0)))
					break;
			}
		}
		finally
		{
			// Freeing the destination stream here closes the data file even when a read, a write
			// or a progress cancellation throws; the buffer is released in the same block.
			Object[] tempVar25 = new Object[]{DstStream};
			SBUtils.freeAndNil(tempVar25);
			DstStream = (TElStream)tempVar25[0];
			byte[][] tempVar26 = new byte[1][];
			system.fpc_initialize_array_dynarr(tempVar26, 0);
			tempVar26[0] = Buffer;
			SBUtils.releaseArray(tempVar26);
			Buffer = tempVar26[0];
		}
		// The ETag is recomputed from the file's new modification time and size after the stream
		// was closed. It is handed back both on a TElFileDataStorageObject and as the params' new
		// ETag.
		byte[] ObjectETag = recalculateETag(DataFile);
		if (Object instanceof TElFileDataStorageObject)
			((TElFileDataStorageObject)Object).FETag = ObjectETag;
		if (Parameters != null)
			((TElFileDataStorageParams)Parameters).FNewETag = ObjectETag;
		// The metadata file is rewritten only when OverwriteMetadata is set and embedded mode is
		// off. It is opened with mode 4, and null or empty SecMetadata writes zero bytes.
		if (OverwriteMetadata && !FEmbeddedMetadataMode)
		{
			checkFileSystemAdapterError(AdapterInst.getFileStream(MetaDataFile, 4, TSBFileShareMode.ssmDenyWrite, /* out */ FileStream));
			DstStream = FileStream.Stream;
			try
			{
				DstStream.write(SecMetadata, 0, (SecMetadata != null ? SecMetadata.length : 0));
			}
			finally
			{
				Object[] tempVar28 = new Object[]{DstStream};
				SBUtils.freeAndNil(tempVar28);
				DstStream = (TElStream)tempVar28[0];
			}
		}
		dsFinishOperation(TSBDataStorageOperation.dsoWrite);
		if (SBDumper.Dumper != null && SBDumper.Dumper.getLevel().fpcOrdinal() != 0)
		{
			TElDumper tempVar29 = SBDumper.Dumper;
			TSBDumperDetailLevel tempVar31 = TSBDumperDetailLevel.ddlDebug;
			String tempVar32 = getInternalObjectID();
			String[] tempVar33 = new String[1];
			system.fpc_initialize_array_unicodestring(tempVar33, 0);
			tempVar33[0] = "";
			system.fpc_unicodestr_concat(tempVar33, "Written: ", SBStrUtils.intToStr(Written[0]));
			tempVar29.writeString(tempVar31, tempVar32, "Cloud", "SBFileDataStorage", "TElFileDataStorage", "DSRawWriteBlock", tempVar33[0]);
		}
	}

	/**
	 * Writes a whole object: it copies Stream into the data file, refreshes the ETag, then writes
	 * the metadata file or removes a leftover one. A Count of zero or less copies to the end of
	 * Stream. With FOverwrite off, an existing data or metadata file stops the write before
	 * anything changes. With FOverwrite on, the ETag precondition still applies to an existing
	 * data file.
	 */
	protected void dsRawWriteObject(TElStream Stream, long Count, byte[] SecMetadata, TElCustomDataStorageObject Object, TObject Parameters, TSBDataStorageProgressFunc ProgressFunc)
	{
		String DataFile;
		String MetaDataFile;
		TSBDataStorageProgressFunc pf;
		long SrcRest;
		long ReadCount;
		TElStream FileStream;
		byte[] Buffer = new byte[0];
		
		pf = new TSBDataStorageProgressFunc();
		ProgressFunc.fpcDeepCopy(pf);
		if (SBDumper.Dumper != null && SBDumper.Dumper.getLevel().fpcOrdinal() != 0)
		{
			if (Stream != null)
			{
				SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlTrace, getInternalObjectID(), "Cloud", "SBFileDataStorage", "TElFileDataStorage", "DSRawWriteObject", "Stream:");
				SBDumper.Dumper.writeBinary(TSBDumperDetailLevel.ddlTrace, getInternalObjectID(), "Cloud", "SBFileDataStorage", "TElFileDataStorage", "DSRawWriteObject", Stream);
			}
			TElDumper tempVar = SBDumper.Dumper;
			TSBDumperDetailLevel tempVar3 = TSBDumperDetailLevel.ddlDebug;
			String tempVar4 = getInternalObjectID();
			String[] tempVar5 = new String[1];
			system.fpc_initialize_array_unicodestring(tempVar5, 0);
			tempVar5[0] = "";
			system.fpc_unicodestr_concat(tempVar5, "Count: ", SBStrUtils.intToStr(Count));
			tempVar.writeString(tempVar3, tempVar4, "Cloud", "SBFileDataStorage", "TElFileDataStorage", "DSRawWriteObject", tempVar5[0]);
			SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "Cloud", "SBFileDataStorage", "TElFileDataStorage", "DSRawWriteObject", "SecMetadata:");
			SBDumper.Dumper.writeBinary(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "Cloud", "SBFileDataStorage", "TElFileDataStorage", "DSRawWriteObject", SecMetadata, 0, (SecMetadata != null ? SecMetadata.length : 0));
		}
		// Same embedded-mode guard as the block write: non-empty SecMetadata is refused before the
		// operation starts.
		if (FEmbeddedMetadataMode && ((SecMetadata != null ? SecMetadata.length : 0) > 0))
			throw new EElFileDataStorageError(129027, "An attempt to access external metadata objects was"
				+ " performed while in embedded metadata mode");
		TElCustomFileSystemAdapter AdapterInst = currentFSAdapter();
		TElVFSOutputFileStream FileStream1 = new TElVFSOutputFileStream();
		
		dsStartOperation(TSBDataStorageOperation.dsoWrite);
		
		String ObjName;
		if (Object == null)
		{
			if (Parameters == null)
				throw new EElFileDataStorageError(129030, "Bad parameters");
			ObjName = ((TElFileDataStorageParams)Parameters).getObjName();
		}
		else
			ObjName = Object.getName();
		if (SBDumper.Dumper != null && SBDumper.Dumper.getLevel().fpcOrdinal() != 0)
		{
			TElDumper tempVar16 = SBDumper.Dumper;
			TSBDumperDetailLevel tempVar18 = TSBDumperDetailLevel.ddlDebug;
			String tempVar19 = getInternalObjectID();
			String[] tempVar20 = new String[1];
			system.fpc_initialize_array_unicodestring(tempVar20, 0);
			tempVar20[0] = "";
			system.fpc_unicodestr_concat(tempVar20, "ObjName: ", ObjName);
			tempVar16.writeString(tempVar18, tempVar19, "Cloud", "SBFileDataStorage", "TElFileDataStorage", "DSRawWriteObject", tempVar20[0]);
		}
		String[] tempVar21 = new String[1];
		system.fpc_initialize_array_unicodestring(tempVar21, 0);
		tempVar21[0] = "";
		String[] tempVar22 = new String[1];
		system.fpc_initialize_array_unicodestring(tempVar22, 0);
		tempVar22[0] = "";
		getFilenames(ObjName, /* out */ tempVar21, /* out */ tempVar22);
		DataFile = tempVar21[0];
		MetaDataFile = tempVar22[0];
		// Either file existing is enough to refuse without FOverwrite, so a metadata file left
		// without its data file also blocks the write.
		if (!(FOverwrite) && (AdapterInst.fileExists(DataFile) || AdapterInst.fileExists(MetaDataFile)))
			throw new EElFileDataStorageError("Object already exists");
		int tempVar23;
		// Only a missing data file gets its parent directory created; an existing one goes through
		// the ETag precondition instead.
		if (!(AdapterInst.fileExists(DataFile)))
		{
			String tempVar24 = SBStrUtils.sbExtractFilePath(DataFile);
			if (!(AdapterInst.directoryExists(tempVar24)))
				AdapterInst.directoryMake(tempVar24);
		}
		else
		{
			if (Parameters != null)
			{
				TElFileDataStorageParams Params = (TElFileDataStorageParams)Parameters;
				byte[] ParamsETag = Params.getETag();
				if (((ParamsETag != null ? ParamsETag.length : 0) > 0)
					|| (Object != null))
				{
					byte[] ObjectETag = recalculateETag(DataFile);
					if (Object instanceof TElFileDataStorageObject)
						((TElFileDataStorageObject)Object).FETag = ObjectETag;
					byte[] ParamsETag1 = Params.getETag();
					// As in the block write, this check applies only when a non-empty ETag is
					// supplied. An Object alone only refreshes its ETag here.
					if (((ParamsETag1 != null ? ParamsETag1.length : 0) > 0) && !(SBBufferUtils.compareContent(Params.getETag(), ObjectETag)))
						throw new EElPreconditionFailedFileDataStorageError("Precondition failed", ObjectETag);
				}
			}
		}
		// Unlike the block write, the data file is opened with the same mode 20 and deny-write
		// sharing whether or not it existed, and writing begins at the stream's initial position
		// without any seek.
		tempVar23 = AdapterInst.getFileStream(DataFile, 20, TSBFileShareMode.ssmDenyWrite, /* out */ FileStream1);
		checkFileSystemAdapterError(tempVar23);
		FileStream = FileStream1.Stream;
		Buffer = (byte[])system.fpc_setlength_dynarr_generic(Buffer, new byte[65536], false, true);
		try
		{
			// Bounding works as in the block write, with -1 meaning copy until the source is
			// empty. Total has no padding term because there is no offset. Example: Count 5000
			// with 3000 bytes left gives SrcRest and Total of 3000.
			SrcRest = -(1);
			if (Count > 0)
				SrcRest = SBUtils.min(Count, SBStreams.streamBytesRemaining(Stream));
			long Total;
			if (SrcRest == ((long)(-1)))
				Total = tryGetStreamSize(Stream);
			else
				Total = SrcRest;
			reportProgress(pf, TSBDataStorageOperation.dsoWrite, Total, ((long)(0)));
			ReadCount = 0;
			while (true)
			{
				int ReadCrop;
				// Each read asks for a full buffer when unbounded, otherwise for min(SrcRest,
				// 65536). ReadCrop is what actually arrived, and exactly that many bytes are
				// written and added to ReadCount.
				ReadCrop = Stream.read(Buffer, 0, SrcRest < 0 ? (Buffer != null ? Buffer.length : 0) : (int)SBUtils.min(SrcRest, (Buffer != null ? Buffer.length : 0)));
				FileStream.write(Buffer, 0, ReadCrop);
				if (SrcRest >= 0)
					SrcRest -= ReadCrop;
				ReadCount = ReadCount + ReadCrop;
				reportProgress(pf, TSBDataStorageOperation.dsoWrite, Total, ReadCount);
				// Stops once SrcRest reaches 0 or a read returns nothing. Progress reports
				// ReadCount against Total after every pass.
				if (!((SrcRest != 0) && (ReadCrop != 0)))
					break;
			}
		}
		finally
		{
			// Closes the data file and releases the buffer on any outcome, including a
			// cancellation raised by reportProgress.
			Object[] tempVar25 = new Object[]{FileStream};
			SBUtils.freeAndNil(tempVar25);
			FileStream = (TElStream)tempVar25[0];
			byte[][] tempVar26 = new byte[1][];
			system.fpc_initialize_array_dynarr(tempVar26, 0);
			tempVar26[0] = Buffer;
			SBUtils.releaseArray(tempVar26);
			Buffer = tempVar26[0];
		}
		// Refreshes the ETag after the file is closed, as in the block write: it is stored on the
		// object and as the params' new ETag.
		byte[] ObjectETag = recalculateETag(DataFile);
		if (Object instanceof TElFileDataStorageObject)
			((TElFileDataStorageObject)Object).FETag = ObjectETag;
		if (Parameters != null)
			((TElFileDataStorageParams)Parameters).FNewETag = ObjectETag;
		// Non-empty metadata is written to the metadata file with mode 20. Empty metadata outside
		// embedded mode deletes an existing metadata file, so rewriting an object without metadata
		// drops its old metadata. In embedded mode, non-empty metadata was refused earlier, and
		// the delete branch's condition is false, so no metadata file is touched.
		if ((SecMetadata != null ? SecMetadata.length : 0) > 0)
		{
			checkFileSystemAdapterError(AdapterInst.getFileStream(MetaDataFile, 20, TSBFileShareMode.ssmDenyWrite, /* out */ FileStream1));
			FileStream = FileStream1.Stream;
			try
			{
				FileStream.write(SecMetadata, 0, (SecMetadata != null ? SecMetadata.length : 0));
			}
			finally
			{
				Object[] tempVar27 = new Object[]{FileStream};
				SBUtils.freeAndNil(tempVar27);
				FileStream = (TElStream)tempVar27[0];
			}
		}
		else
			if (!FEmbeddedMetadataMode && AdapterInst.fileExists(MetaDataFile))
				checkFileSystemAdapterError(AdapterInst.fileDelete(MetaDataFile));
		dsFinishOperation(TSBDataStorageOperation.dsoWrite);
	}

	/**
	 * Copies up to Size bytes of the data file, starting at Offest, into Stream and reports the
	 * planned count in Read. An Offest below zero is treated as 0, and a Size of zero or less
	 * means read to the end of the file.
	 */
	protected void dsRawReadBlock(long Offest, long Size, TElStream Stream, /* var */ long[] Read, TElCustomDataStorageObject Object, TObject Parameters, TSBDataStorageProgressFunc ProgressFunc)
	{
		String DataFile;
		String MetaDataFile;
		TSBDataStorageProgressFunc pf;
		long ReadCount;
		int ToRead;
		int ReadCount2;
		TElStream FileStream;
		byte[] Buffer = new byte[0];
		pf = new TSBDataStorageProgressFunc();
		ProgressFunc.fpcDeepCopy(pf);
		if (SBDumper.Dumper != null && SBDumper.Dumper.getLevel().fpcOrdinal() != 0)
		{
			TElDumper tempVar = SBDumper.Dumper;
			TSBDumperDetailLevel tempVar3 = TSBDumperDetailLevel.ddlDebug;
			String tempVar4 = getInternalObjectID();
			String[] tempVar5 = new String[1];
			system.fpc_initialize_array_unicodestring(tempVar5, 0);
			tempVar5[0] = "";
			system.fpc_unicodestr_concat(tempVar5, "Offset: ", SBStrUtils.intToStr(Offest));
			tempVar.writeString(tempVar3, tempVar4, "Cloud", "SBFileDataStorage", "TElFileDataStorage", "DSRawReadBlock", tempVar5[0]);
			TElDumper tempVar6 = SBDumper.Dumper;
			TSBDumperDetailLevel tempVar8 = TSBDumperDetailLevel.ddlDebug;
			String tempVar9 = getInternalObjectID();
			String[] tempVar10 = new String[1];
			system.fpc_initialize_array_unicodestring(tempVar10, 0);
			tempVar10[0] = "";
			system.fpc_unicodestr_concat(tempVar10, "Size: ", SBStrUtils.intToStr(Size));
			tempVar6.writeString(tempVar8, tempVar9, "Cloud", "SBFileDataStorage", "TElFileDataStorage", "DSRawReadBlock", tempVar10[0]);
		}
		TElCustomFileSystemAdapter AdapterInst = currentFSAdapter();
		SBUtils.emptyArray();
		TElVFSOutputFileStream FileStream1 = new TElVFSOutputFileStream();
		dsStartOperation(TSBDataStorageOperation.dsoRead);
		String ObjName;
		if (Object == null)
		{
			if (Parameters == null)
				throw new EElFileDataStorageError(129030, "Bad parameters");
			ObjName = ((TElFileDataStorageParams)Parameters).getObjName();
		}
		else
			ObjName = Object.getName();
		if (SBDumper.Dumper != null && SBDumper.Dumper.getLevel().fpcOrdinal() != 0)
		{
			TElDumper tempVar16 = SBDumper.Dumper;
			TSBDumperDetailLevel tempVar18 = TSBDumperDetailLevel.ddlDebug;
			String tempVar19 = getInternalObjectID();
			String[] tempVar20 = new String[1];
			system.fpc_initialize_array_unicodestring(tempVar20, 0);
			tempVar20[0] = "";
			system.fpc_unicodestr_concat(tempVar20, "ObjName: ", ObjName);
			tempVar16.writeString(tempVar18, tempVar19, "Cloud", "SBFileDataStorage", "TElFileDataStorage", "DSRawReadBlock", tempVar20[0]);
		}
		String[] tempVar21 = new String[1];
		system.fpc_initialize_array_unicodestring(tempVar21, 0);
		tempVar21[0] = "";
		String[] tempVar22 = new String[1];
		system.fpc_initialize_array_unicodestring(tempVar22, 0);
		tempVar22[0] = "";
		getFilenames(ObjName, /* out */ tempVar21, /* out */ tempVar22);
		DataFile = tempVar21[0];
		MetaDataFile = tempVar22[0];
		// The ETag precondition runs only when the data file exists and params are given. A
		// missing file skips it and goes straight to the open below.
		if (AdapterInst.fileExists(DataFile))
			if (Parameters != null)
			{
				TElFileDataStorageParams Params = (TElFileDataStorageParams)Parameters;
				byte[] ParamsETag = Params.getETag();
				if (((ParamsETag != null ? ParamsETag.length : 0) > 0) || (Object != null))
				{
					byte[] ObjectETag = recalculateETag(DataFile);
					if (Object instanceof TElFileDataStorageObject)
						((TElFileDataStorageObject)Object).FETag = ObjectETag;
					// Passing an Object without a Params ETag only refreshes the object's ETag;
					// the comparison applies only when a non-empty Params ETag is given.
					if (((ParamsETag != null ? ParamsETag.length : 0) > 0) && !(SBBufferUtils.compareContent(Params.getETag(), ObjectETag)))
						throw new EElPreconditionFailedFileDataStorageError("Precondition failed", ObjectETag);
				}
			}
		// Opened with mode 1 and deny-write sharing; a nonzero result raises error 129055.
		checkFileSystemAdapterError(AdapterInst.getFileStream(DataFile, 1, TSBFileShareMode.ssmDenyWrite, /* out */ FileStream1));
		FileStream = FileStream1.Stream;
		Buffer = (byte[])system.fpc_setlength_dynarr_generic(Buffer, new byte[65536], false, true);
		try
		{
			ReadCount = 0;
			// Example: a 10000-byte file with Offest 4000 yields 6000 bytes for Size 0 and 2500
			// for Size 2500, and a Size of 9000 is capped to 6000.
			if (Offest < 0)
				Offest = 0;
			if (Offest > 0)
				FileStream.setPosition(Offest);
			if (Size > 0)
				ReadCount = SBUtils.min(Size, SBStreams.streamBytesRemaining(FileStream));
			else
				ReadCount = SBStreams.streamBytesRemaining(FileStream);
			// A negative count is reported as 0, and then nothing is copied.
			if (ReadCount < 0)
				Read[0] = 0;
			else
				Read[0] = ReadCount;
			// Read holds the planned count before copying. The loop counts ReadCount2 down from
			// it, and progress reports Read minus what is left. Example: Read 70000 reports 65536
			// after the first pass and 70000 after the second.
			ReadCount2 = ((int)(Read[0]));
			reportProgress(pf, TSBDataStorageOperation.dsoRead, Read[0], ((long)(0)));
			while ((ReadCount2 > 0))
			{
				ToRead = (int)SBUtils.min(((long)(Buffer != null ? Buffer.length : 0)), ((long)(ReadCount2)));
				ToRead = FileStream.read(Buffer, 0, ToRead);
				Stream.write(Buffer, 0, ToRead);
				ReadCount2 -= ToRead;
				reportProgress(pf, TSBDataStorageOperation.dsoRead, Read[0], Read[0] - ReadCount2);
			}
		}
		finally
		{
			// Closes the file and releases the buffer whether or not the copy threw.
			Object[] tempVar23 = new Object[]{FileStream};
			SBUtils.freeAndNil(tempVar23);
			FileStream = (TElStream)tempVar23[0];
			byte[][] tempVar24 = new byte[1][];
			system.fpc_initialize_array_dynarr(tempVar24, 0);
			tempVar24[0] = Buffer;
			SBUtils.releaseArray(tempVar24);
			Buffer = tempVar24[0];
		}
		dsFinishOperation(TSBDataStorageOperation.dsoRead);
		// Stream is dumped only after copying, at trace level, so the dump shows what was written
		// into it.
		if (SBDumper.Dumper != null && SBDumper.Dumper.getLevel().fpcOrdinal() != 0)
		{
			if (Stream != null)
			{
				SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlTrace, getInternalObjectID(), "Cloud", "SBFileDataStorage", "TElFileDataStorage", "DSRawReadBlock", "Stream:");
				SBDumper.Dumper.writeBinary(TSBDumperDetailLevel.ddlTrace, getInternalObjectID(), "Cloud", "SBFileDataStorage", "TElFileDataStorage", "DSRawReadBlock", Stream);
			}
			TElDumper tempVar26 = SBDumper.Dumper;
			TSBDumperDetailLevel tempVar28 = TSBDumperDetailLevel.ddlDebug;
			String tempVar29 = getInternalObjectID();
			String[] tempVar30 = new String[1];
			system.fpc_initialize_array_unicodestring(tempVar30, 0);
			tempVar30[0] = "";
			system.fpc_unicodestr_concat(tempVar30, "Read: ", SBStrUtils.intToStr(Read[0]));
			tempVar26.writeString(tempVar28, tempVar29, "Cloud", "SBFileDataStorage", "TElFileDataStorage", "DSRawReadBlock", tempVar30[0]);
		}
	}

	/**
	 * Copies the entire data file into Stream from its first byte, chunk by chunk, until the file
	 * position reaches the file size. It applies the same optional ETag precondition as
	 * dsRawReadBlock; it has no offset or size limits.
	 */
	protected void dsRawReadObject(TElStream Stream, TElCustomDataStorageObject Object, TObject Parameters, TSBDataStorageProgressFunc ProgressFunc)
	{
		String DataFile;
		String MetaDataFile;
		TSBDataStorageProgressFunc pf;
		TElStream FileStream;
		byte[] Buffer = new byte[0];
		
		pf = new TSBDataStorageProgressFunc();
		ProgressFunc.fpcDeepCopy(pf);
		TElCustomFileSystemAdapter AdapterInst = currentFSAdapter();
		SBUtils.emptyArray();

		TElVFSOutputFileStream FileStream1 = new TElVFSOutputFileStream();
		dsStartOperation(TSBDataStorageOperation.dsoRead);
		String ObjName;
		if (Object == null)
		{
			if (Parameters == null)
				throw new EElFileDataStorageError(129030, "Bad parameters");
			ObjName = ((TElFileDataStorageParams)Parameters).getObjName();
		}
		else
			ObjName = Object.getName();
		if (SBDumper.Dumper != null && SBDumper.Dumper.getLevel().fpcOrdinal() != 0)
		{
			TElDumper tempVar = SBDumper.Dumper;
			TSBDumperDetailLevel tempVar3 = TSBDumperDetailLevel.ddlDebug;
			String tempVar4 = getInternalObjectID();
			String[] tempVar5 = new String[1];
			system.fpc_initialize_array_unicodestring(tempVar5, 0);
			tempVar5[0] = "";
			system.fpc_unicodestr_concat(tempVar5, "ObjName: ", ObjName);
			tempVar.writeString(tempVar3, tempVar4, "Cloud", "SBFileDataStorage", "TElFileDataStorage", "DSRawReadObject", tempVar5[0]);
		}
		String[] tempVar6 = new String[1];
		system.fpc_initialize_array_unicodestring(tempVar6, 0);
		tempVar6[0] = "";
		String[] tempVar7 = new String[1];
		system.fpc_initialize_array_unicodestring(tempVar7, 0);
		tempVar7[0] = "";
		getFilenames(ObjName, /* out */ tempVar6, /* out */ tempVar7);
		DataFile = tempVar6[0];
		MetaDataFile = tempVar7[0];
		// As in the block read, the precondition runs only for an existing data file with params
		// given.
		if (AdapterInst.fileExists(DataFile))
			if (Parameters != null)
			{
				TElFileDataStorageParams Params = (TElFileDataStorageParams)Parameters;
				byte[] ParamsETag = Params.getETag();
				if (((ParamsETag != null ? ParamsETag.length : 0) > 0) || (Object != null))
				{
					byte[] ObjectETag = recalculateETag(DataFile);
					if (Object instanceof TElFileDataStorageObject)
						((TElFileDataStorageObject)Object).FETag = ObjectETag;
					byte[] ParamsETag1 = Params.getETag();
					if (((ParamsETag1 != null ? ParamsETag1.length : 0) > 0) && !(SBBufferUtils.compareContent(Params.getETag(), ObjectETag)))
						throw new EElPreconditionFailedFileDataStorageError("Precondition failed", ObjectETag);
				}
			}
		checkFileSystemAdapterError(AdapterInst.getFileStream(DataFile, 1, TSBFileShareMode.ssmDenyWrite, /* out */ FileStream1));
		FileStream = FileStream1.Stream;
		
		Buffer = (byte[])system.fpc_setlength_dynarr_generic(Buffer, new byte[65536], false, true);
		try
		{
			// Progress reports the file size as Total and the file position as Completed after
			// each chunk. Example: a 100000-byte file reports 0, then 65536, then 100000.
			reportProgress(pf, TSBDataStorageOperation.dsoRead, SBStreams.streamSize(FileStream), ((long)(0)));
			while (SBStreams.streamSize(FileStream) > FileStream.getPosition())
			{
				// Each pass writes exactly the number of bytes the read returned, so a short read
				// never forwards bytes left in the buffer from an earlier pass.
				Stream.write(Buffer, 0, FileStream.read(Buffer, 0, (Buffer != null ? Buffer.length : 0)));
				reportProgress(pf, TSBDataStorageOperation.dsoRead, SBStreams.streamSize(FileStream), FileStream.getPosition());
			}
		}
		finally
		{
			Object[] tempVar8 = new Object[]{FileStream};
			SBUtils.freeAndNil(tempVar8);
			FileStream = (TElStream)tempVar8[0];
			byte[][] tempVar9 = new byte[1][];
			system.fpc_initialize_array_dynarr(tempVar9, 0);
			tempVar9[0] = Buffer;
			SBUtils.releaseArray(tempVar9);
			Buffer = tempVar9[0];
		}
		dsFinishOperation(TSBDataStorageOperation.dsoRead);
		if (SBDumper.Dumper != null && SBDumper.Dumper.getLevel().fpcOrdinal() != 0)
		{
			if (Stream != null)
			{
				SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlTrace, getInternalObjectID(), "Cloud", "SBFileDataStorage", "TElFileDataStorage", "DSRawReadObject", "Stream:");
				SBDumper.Dumper.writeBinary(TSBDumperDetailLevel.ddlTrace, getInternalObjectID(), "Cloud", "SBFileDataStorage", "TElFileDataStorage", "DSRawReadObject", Stream);
			}
		}
	}

	// Builds the candidate name of a copy with the given number
	private static String getNextObjName(String ObjName, int CopyID)
	{
		String Result;
		// Example: for "report", CopyID 0 gives "report.copy", 1 gives "report.copy.1" and 2 gives
		// "report.copy.2".
		if (CopyID != 0)
		{
			String[] tempVar = new String[1];
			system.fpc_initialize_array_unicodestring(tempVar, 0);
			tempVar[0] = "";
			String[] tempVar2 = new String[3];
			system.fpc_initialize_array_unicodestring(tempVar2, 0);
			tempVar2[0] = ObjName;
			tempVar2[1] = ".copy.";
			tempVar2[2] = SBStrUtils.intToStr(CopyID);
			system.fpc_unicodestr_concat_multi(tempVar, tempVar2);
			Result = tempVar[0];
		}
		else
		{
			String[] tempVar3 = new String[1];
			system.fpc_initialize_array_unicodestring(tempVar3, 0);
			tempVar3[0] = "";
			system.fpc_unicodestr_concat(tempVar3, ObjName, ".copy");
			Result = tempVar3[0];
		}
		return Result;
	}

	/**
	 * Copies an object's data file. It then either writes SecMetadata as the copy's metadata or,
	 * with PreserveMetadata, copies the source metadata file, and returns an object freshly
	 * acquired for the copy. The destination name comes from the params; without params, it is the
	 * first unused copy name of the source. No ETag or FOverwrite check is made here.
	 */
	protected TElCustomDataStorageObject dsRawCopyObject(TElCustomDataStorageObject SrcObject, TObject Parameters, byte[] SecMetadata, boolean PreserveMetadata, TSBDataStorageProgressFunc ProgressFunc)
	{
		TElCustomDataStorageObject Result;
		String SrcDataFile;
		String SrcMetaDataFile;
		String DstDataFile;
		String DstMetaDataFile;
		
		ProgressFunc.fpcDeepCopy(new TSBDataStorageProgressFunc());
		
		if (SBDumper.Dumper != null && SBDumper.Dumper.getLevel().fpcOrdinal() != 0)
		{
			SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "Cloud", "SBFileDataStorage", "TElFileDataStorage", "DSRawCopyObject", "SecMetadata:");
			SBDumper.Dumper.writeBinary(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "Cloud", "SBFileDataStorage", "TElFileDataStorage", "DSRawCopyObject", SecMetadata, 0, (SecMetadata != null ? SecMetadata.length : 0));
			TElDumper tempVar = SBDumper.Dumper;
			TSBDumperDetailLevel tempVar3 = TSBDumperDetailLevel.ddlDebug;
			String tempVar4 = getInternalObjectID();
			String[] tempVar5 = new String[1];
			system.fpc_initialize_array_unicodestring(tempVar5, 0);
			tempVar5[0] = "";
			system.fpc_unicodestr_concat(tempVar5, "PreserveMetadata: ", SBUtils.sbBoolToStr(PreserveMetadata));
			tempVar.writeString(tempVar3, tempVar4, "Cloud", "SBFileDataStorage", "TElFileDataStorage", "DSRawCopyObject", tempVar5[0]);
		}
		if (FEmbeddedMetadataMode && ((SecMetadata != null ? SecMetadata.length : 0) > 0))
			throw new EElFileDataStorageError(129027, "An attempt to access external metadata objects "
				+ "was performed while in embedded metadata mode");
		TElCustomFileSystemAdapter AdapterInst = currentFSAdapter();
		TElVFSOutputFileStream FileStream1 = new TElVFSOutputFileStream();
		dsStartOperation(TSBDataStorageOperation.dsoCopy);
		String SrcObjName;
		// Without SrcObject, the params supply the source name, and with neither, 129030 is
		// raised. So the automatic naming below runs only when a SrcObject was given.
		if (SrcObject == null)
		{
			if (Parameters == null)
				throw new EElFileDataStorageError(129030, "Bad parameters");
			SrcObjName = ((TElFileDataStorageParams)Parameters).getObjName();
		}
		else
			SrcObjName = SrcObject.getName();

		String DstObjName;
		if (Parameters == null)
		{
			// the first free "<name>.copy[.N]" name is used as the destination
			int CopyID = 0;
			boolean Found = false;
			// Example: if "report.copy" and "report.copy.1" exist, CopyID goes 0, 1, 2 and
			// "report.copy.2" is chosen. objectExists looks only at data files, so a stray
			// metadata file does not reserve a name.
			do
			{
				DstObjName = getNextObjName(SrcObjName, CopyID);
				if (!(objectExists(DstObjName)))
					Found = true;
				else
					CopyID++;
			}
			while (!(Found));
		}
		else
			DstObjName = ((TElFileDataStorageParams)Parameters).getOtherObjName();
		if (SBDumper.Dumper != null && SBDumper.Dumper.getLevel().fpcOrdinal() != 0)
		{
			TElDumper tempVar14 = SBDumper.Dumper;
			TSBDumperDetailLevel tempVar16 = TSBDumperDetailLevel.ddlDebug;
			String tempVar17 = getInternalObjectID();
			String[] tempVar18 = new String[1];
			system.fpc_initialize_array_unicodestring(tempVar18, 0);
			tempVar18[0] = "";
			system.fpc_unicodestr_concat(tempVar18, "SrcObjName: ", SrcObjName);
			tempVar14.writeString(tempVar16, tempVar17, "Cloud", "SBFileDataStorage", "TElFileDataStorage", "DSRawCopyObject", tempVar18[0]);
			TElDumper tempVar19 = SBDumper.Dumper;
			TSBDumperDetailLevel tempVar21 = TSBDumperDetailLevel.ddlDebug;
			String tempVar22 = getInternalObjectID();
			String[] tempVar23 = new String[1];
			system.fpc_initialize_array_unicodestring(tempVar23, 0);
			tempVar23[0] = "";
			system.fpc_unicodestr_concat(tempVar23, "DestObjName: ", DstObjName);
			tempVar19.writeString(tempVar21, tempVar22, "Cloud", "SBFileDataStorage", "TElFileDataStorage", "DSRawCopyObject", tempVar23[0]);
		}
		String[] tempVar24 = new String[1];
		system.fpc_initialize_array_unicodestring(tempVar24, 0);
		tempVar24[0] = "";
		String[] tempVar25 = new String[1];
		system.fpc_initialize_array_unicodestring(tempVar25, 0);
		tempVar25[0] = "";
		getFilenames(SrcObjName, /* out */ tempVar24, /* out */ tempVar25);
		SrcDataFile = tempVar24[0];
		SrcMetaDataFile = tempVar25[0];
		String[] tempVar26 = new String[1];
		system.fpc_initialize_array_unicodestring(tempVar26, 0);
		tempVar26[0] = "";
		String[] tempVar27 = new String[1];
		system.fpc_initialize_array_unicodestring(tempVar27, 0);
		tempVar27[0] = "";
		getFilenames(DstObjName, /* out */ tempVar26, /* out */ tempVar27);
		DstDataFile = tempVar26[0];
		DstMetaDataFile = tempVar27[0];
		// The data file is copied first; any nonzero adapter result raises "Failed to copy object"
		// before metadata is touched.
		if (AdapterInst.fileCopy(SrcDataFile, DstDataFile) != 0)
			throw new EElFileDataStorageError("Failed to copy object");
		// metadata are stored in a separate file
		if (!FEmbeddedMetadataMode)
			if (!(PreserveMetadata))
			{
				// Without PreserveMetadata, the copy's metadata file is written from SecMetadata
				// with mode 4, and null or empty SecMetadata writes zero bytes.
				checkFileSystemAdapterError(AdapterInst.getFileStream(DstMetaDataFile, 4, TSBFileShareMode.ssmDenyWrite, /* out */ FileStream1));
				TElStream DstStream = FileStream1.Stream;
				try
				{
					DstStream.write(SecMetadata, 0, (SecMetadata != null ? SecMetadata.length : 0));
				}
				finally
				{
					Object[] tempVar33 = new Object[]{DstStream};
					SBUtils.freeAndNil(tempVar33);
					DstStream = (TElStream)tempVar33[0];
				}
			}
			else
			{
				// With PreserveMetadata, a source without a metadata file leaves the copy without
				// one. A failed metadata copy raises after the data file was already copied.
				if (AdapterInst.fileExists(SrcMetaDataFile) && (AdapterInst.fileCopy(SrcMetaDataFile, DstMetaDataFile) != 0))
					throw new EElFileDataStorageError("Failed to copy object");
			}
		// The returned object is read back from the destination files through acquireObject, so
		// its size, modification time and ETag describe the copy; the caller owns it.
		Result = acquireObject(DstObjName);
		dsFinishOperation(TSBDataStorageOperation.dsoCopy);
		if (SBDumper.Dumper != null && SBDumper.Dumper.getLevel().fpcOrdinal() != 0)
		{
			if (Result != null)
			{
				TElDumper tempVar34 = SBDumper.Dumper;
				TSBDumperDetailLevel tempVar36 = TSBDumperDetailLevel.ddlDebug;
				String tempVar37 = getInternalObjectID();
				String[] tempVar38 = new String[1];
				system.fpc_initialize_array_unicodestring(tempVar38, 0);
				tempVar38[0] = "";
				system.fpc_unicodestr_concat(tempVar38, "Result Name: ", Result.getName());
				tempVar34.writeString(tempVar36, tempVar37, "Cloud", "SBFileDataStorage", "TElFileDataStorage", "DSRawCopyObject", tempVar38[0]);
				TElDumper tempVar39 = SBDumper.Dumper;
				TSBDumperDetailLevel tempVar41 = TSBDumperDetailLevel.ddlDebug;
				String tempVar42 = getInternalObjectID();
				String[] tempVar43 = new String[1];
				system.fpc_initialize_array_unicodestring(tempVar43, 0);
				tempVar43[0] = "";
				system.fpc_unicodestr_concat(tempVar43, "Result Secured: ", SBUtils.sbBoolToStr(Result.getSecured()));
				tempVar39.writeString(tempVar41, tempVar42, "Cloud", "SBFileDataStorage", "TElFileDataStorage", "DSRawCopyObject", tempVar43[0]);
				TElDumper tempVar44 = SBDumper.Dumper;
				TSBDumperDetailLevel tempVar46 = TSBDumperDetailLevel.ddlDebug;
				String tempVar47 = getInternalObjectID();
				String[] tempVar48 = new String[1];
				system.fpc_initialize_array_unicodestring(tempVar48, 0);
				tempVar48[0] = "";
				system.fpc_unicodestr_concat(tempVar48, "Result RawSize: ", SBStrUtils.intToStr(Result.getRawSize()));
				tempVar44.writeString(tempVar46, tempVar47, "Cloud", "SBFileDataStorage", "TElFileDataStorage", "DSRawCopyObject", tempVar48[0]);
			}
		}
		return Result;
	}

	/**
	 * Loads an object's external metadata bytes into SecMetadata[0]. It returns false when the
	 * data file is missing, and true with an empty array when the data file exists but no metadata
	 * file does. In embedded metadata mode it raises error 129027 before any file is checked.
	 */
	protected boolean dsGetSecMetadata(TElCustomDataStorageObject Object, TObject Parameters, /* var */ byte[][] SecMetadata)
	{
		boolean Result;
		String DataFile;
		String MetaDataFile;
		
		if (FEmbeddedMetadataMode)
			throw new EElFileDataStorageError(129027, "An attempt to access external metadata objects was"
				+ " performed while in embedded metadata mode");
		TElCustomFileSystemAdapter AdapterInst = currentFSAdapter();
		TElVFSOutputFileStream FileStream1 = new TElVFSOutputFileStream();
		dsStartOperation(TSBDataStorageOperation.dsoReadInfo);
		Result = true;
		String ObjName;
		if (Object == null)
		{
			if (Parameters == null)
				throw new EElFileDataStorageError(129030, "Bad parameters");
			ObjName = ((TElFileDataStorageParams)Parameters).getObjName();
		}
		else
			ObjName = Object.getName();
		if (SBDumper.Dumper != null && SBDumper.Dumper.getLevel().fpcOrdinal() != 0)
		{
			TElDumper tempVar = SBDumper.Dumper;
			TSBDumperDetailLevel tempVar3 = TSBDumperDetailLevel.ddlDebug;
			String tempVar4 = getInternalObjectID();
			String[] tempVar5 = new String[1];
			system.fpc_initialize_array_unicodestring(tempVar5, 0);
			tempVar5[0] = "";
			system.fpc_unicodestr_concat(tempVar5, "ObjName: ", ObjName);
			tempVar.writeString(tempVar3, tempVar4, "Cloud", "SBFileDataStorage", "TElFileDataStorage", "DSGetSecMetadata", tempVar5[0]);
		}
		// The out value is cleared before the lookup, so past this point any path that loads no
		// bytes leaves it empty rather than holding the caller's old array.
		SecMetadata[0] = SBUtils.emptyArray();
		String[] tempVar6 = new String[1];
		system.fpc_initialize_array_unicodestring(tempVar6, 0);
		tempVar6[0] = "";
		String[] tempVar7 = new String[1];
		system.fpc_initialize_array_unicodestring(tempVar7, 0);
		tempVar7[0] = "";
		getFilenames(ObjName, /* out */ tempVar6, /* out */ tempVar7);
		DataFile = tempVar6[0];
		MetaDataFile = tempVar7[0];
		try
		{
			if (!(AdapterInst.fileExists(DataFile)))
			{
				Result = false;
				return Result;
			}
			if (AdapterInst.fileExists(MetaDataFile))
			{
				checkFileSystemAdapterError(AdapterInst.getFileStream(MetaDataFile, 1, TSBFileShareMode.ssmDenyWrite, /* out */ FileStream1));
				TElStream DstStream = FileStream1.Stream;
				try
				{
					byte[] loc_tmp_sm = SecMetadata[0];
					// The array is sized to the whole metadata file and filled by a single read
					// call. Example: a 48-byte metadata file yields a 48-byte array.
					byte[] loc_tmp_sm_new = (byte[]) system.fpc_setlength_dynarr_generic(loc_tmp_sm, new byte[(int)SBStreams.streamSize(DstStream)], false, true);
					SecMetadata[0] = loc_tmp_sm_new;
					
					DstStream.read(loc_tmp_sm_new, 0, (loc_tmp_sm_new != null ? loc_tmp_sm_new.length : 0));
				}
				finally
				{
					Object[] tempVar13 = new Object[]{DstStream};
					SBUtils.freeAndNil(tempVar13);
					DstStream = (TElStream)tempVar13[0];
				}
			}
		}
		catch (Exception SBppLocalExceptVar0)
		{
			// When the default handler returns false, the error is swallowed, the metadata becomes
			// empty and the result stays true; otherwise the exception is rethrown.
			if (!SBBaseClasses.defaultExceptionHandler(SBppLocalExceptVar0, getInternalObjectID()))
			{
				SecMetadata[0] = SBUtils.emptyArray();
			}
			else
				throw SBppLocalExceptVar0;
		}
		dsFinishOperation(TSBDataStorageOperation.dsoReadInfo);
		if (SBDumper.Dumper != null && SBDumper.Dumper.getLevel().fpcOrdinal() != 0)
		{
			SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "Cloud", "SBFileDataStorage", "TElFileDataStorage", "DSGetSecMetadata", "SecMetadata:");
			TElDumper tempVar14 = SBDumper.Dumper;
			TSBDumperDetailLevel tempVar16 = TSBDumperDetailLevel.ddlDebug;
			String tempVar17 = getInternalObjectID();
			byte[] tempVar18 = SecMetadata[0];
			tempVar14.writeBinary(tempVar16, tempVar17, "Cloud", "SBFileDataStorage", "TElFileDataStorage", "DSGetSecMetadata", tempVar18, 0, (tempVar18 != null ? tempVar18.length : 0));
		}
		return Result;
	}

	/**
	 * Writes SecMetadata into the object's metadata file, opened with mode 4 and deny-write
	 * sharing; null or empty bytes write nothing. The data file's existence is not checked, so
	 * metadata can be written for a name that has no data file.
	 */
	protected void dsSetSecMetadata(byte[] SecMetadata, TElCustomDataStorageObject Object, TObject Parameters)
	{
		String DataFile;
		String MetaDataFile;
		if (SBDumper.Dumper != null && SBDumper.Dumper.getLevel().fpcOrdinal() != 0)
		{
			SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "Cloud", "SBFileDataStorage", "TElFileDataStorage", "DSSetSecMetadata", "SecMetadata:");
			SBDumper.Dumper.writeBinary(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "Cloud", "SBFileDataStorage", "TElFileDataStorage", "DSSetSecMetadata", SecMetadata, 0, (SecMetadata != null ? SecMetadata.length : 0));
		}
		// Only non-empty metadata is refused in embedded mode; empty metadata passes this guard.
		if (FEmbeddedMetadataMode && ((SecMetadata != null ? SecMetadata.length : 0) > 0))
			throw new EElFileDataStorageError(129027, "An attempt to access external metadata objects was "
				+ "performed while in embedded metadata mode");
		TElCustomFileSystemAdapter AdapterInst = currentFSAdapter();
		TElVFSOutputFileStream FS = new TElVFSOutputFileStream();
		
		dsStartOperation(TSBDataStorageOperation.dsoWriteInfo);
		String ObjName;
		if (Object == null)
		{
			if (Parameters == null)
				throw new EElFileDataStorageError(129030, "Bad parameters");
			ObjName = ((TElFileDataStorageParams)Parameters).getObjName();
		}
		else
			ObjName = Object.getName();
		if (SBDumper.Dumper != null && SBDumper.Dumper.getLevel().fpcOrdinal() != 0)
		{
			TElDumper tempVar = SBDumper.Dumper;
			TSBDumperDetailLevel tempVar3 = TSBDumperDetailLevel.ddlDebug;
			String tempVar4 = getInternalObjectID();
			String[] tempVar5 = new String[1];
			system.fpc_initialize_array_unicodestring(tempVar5, 0);
			tempVar5[0] = "";
			system.fpc_unicodestr_concat(tempVar5, "ObjName: ", ObjName);
			tempVar.writeString(tempVar3, tempVar4, "Cloud", "SBFileDataStorage", "TElFileDataStorage", "DSSetSecMetadata", tempVar5[0]);
		}
		String[] tempVar6 = new String[1];
		system.fpc_initialize_array_unicodestring(tempVar6, 0);
		tempVar6[0] = "";
		String[] tempVar7 = new String[1];
		system.fpc_initialize_array_unicodestring(tempVar7, 0);
		tempVar7[0] = "";
		getFilenames(ObjName, /* out */ tempVar6, /* out */ tempVar7);
		DataFile = tempVar6[0];
		MetaDataFile = tempVar7[0];
		try
		{
			checkFileSystemAdapterError(AdapterInst.getFileStream(MetaDataFile, 4, TSBFileShareMode.ssmDenyWrite, /* out */ FS));
			TElStream DstStream = FS.Stream;
			try
			{
				DstStream.write(SecMetadata, 0, (SecMetadata != null ? SecMetadata.length : 0));
			}
			finally
			{
				Object[] tempVar12 = new Object[]{DstStream};
				SBUtils.freeAndNil(tempVar12);
				DstStream = (TElStream)tempVar12[0];
			}
		}
		catch (Exception SBppLocalExceptVar0)
		{
			// Open or write errors are swallowed when the default handler returns false, and the
			// operation is still finished below as if it had succeeded.
			if (SBBaseClasses.defaultExceptionHandler(SBppLocalExceptVar0, getInternalObjectID()))
				throw SBppLocalExceptVar0;
		}
		dsFinishOperation(TSBDataStorageOperation.dsoWriteInfo);
	}

	/**
	 * Builds a TElFileDataStorageObject for the params' name from the files on disk, or returns
	 * null when the data file does not exist. The size comes from opening the data file and the
	 * modification time from fileGetTimes, and the ETag is composed from both. Parameters is
	 * required, though the operation is started before that check.
	 */
	protected TElCustomDataStorageObject dsAcquireObject(TObject Parameters)
	{
		TElCustomDataStorageObject Result;
		TElFileDataStorageParams Params;
		String DataFile;
		String MetaDataFile;
		String ObjName;
		TElCustomFileSystemAdapter AdapterInst = currentFSAdapter();
		TElVFSFileTimes TimeInfo;
		
		dsStartOperation(TSBDataStorageOperation.dsoReadInfo);
		if (Parameters == null)
			throw new EElFileDataStorageError(129030, "Bad parameters");
		Params = ((TElFileDataStorageParams)Parameters);
		ObjName = Params.getObjName();
		String[] tempVar5 = new String[1];
		system.fpc_initialize_array_unicodestring(tempVar5, 0);
		tempVar5[0] = "";
		String[] tempVar6 = new String[1];
		system.fpc_initialize_array_unicodestring(tempVar6, 0);
		tempVar6[0] = "";
		getFilenames(ObjName, /* out */ tempVar5, /* out */ tempVar6);
		DataFile = tempVar5[0];
		MetaDataFile = tempVar6[0];
		if (!(AdapterInst.fileExists(DataFile)))
			Result = null;
		else
		{
			TElFileDataStorageObject Obj = new TElFileDataStorageObject();
			Obj.FSize = getFileSystemAdapterFileSize(DataFile);
			Obj.FName = Params.getObjName();
			Obj.FSecured = false;
			TimeInfo = new TElVFSFileTimes();
			int tempVar7;
			tempVar7 = AdapterInst.fileGetTimes(DataFile, /* out */ TimeInfo);
			// When the times cannot be read, the modification time becomes the empty date, and the
			// ETag is composed from that value.
			if (tempVar7 != 0)
				Obj.FModificationTime = SBDateUtils.emptyDateTime();
			else
				Obj.FModificationTime = TimeInfo.ModificationTime;
			Obj.FETag = SBFileDataStorage.composeETag(Obj.FModificationTime, Obj.FSize);
			// The object counts as secured only outside embedded mode and only when the metadata
			// file exists and is longer than zero bytes, so an empty metadata file counts as
			// unsecured.
			if (!FEmbeddedMetadataMode && (AdapterInst.fileExists(MetaDataFile)) && (getFileSystemAdapterFileSize(MetaDataFile) > 0))
				Obj.FSecured = true;
			Result = Obj;
		}
		dsFinishOperation(TSBDataStorageOperation.dsoReadInfo);
		if (SBDumper.Dumper != null && SBDumper.Dumper.getLevel().fpcOrdinal() != 0)
		{
			if (Result != null)
			{
				TElDumper tempVar8 = SBDumper.Dumper;
				TSBDumperDetailLevel tempVar10 = TSBDumperDetailLevel.ddlDebug;
				String tempVar11 = getInternalObjectID();
				String[] tempVar12 = new String[1];
				system.fpc_initialize_array_unicodestring(tempVar12, 0);
				tempVar12[0] = "";
				system.fpc_unicodestr_concat(tempVar12, "Result Name: ", Result.getName());
				tempVar8.writeString(tempVar10, tempVar11, "Cloud", "SBFileDataStorage", "TElFileDataStorage", "DSAcquireObject", tempVar12[0]);
				TElDumper tempVar13 = SBDumper.Dumper;
				TSBDumperDetailLevel tempVar15 = TSBDumperDetailLevel.ddlDebug;
				String tempVar16 = getInternalObjectID();
				String[] tempVar17 = new String[1];
				system.fpc_initialize_array_unicodestring(tempVar17, 0);
				tempVar17[0] = "";
				system.fpc_unicodestr_concat(tempVar17, "Result Secured: ", SBUtils.sbBoolToStr(Result.getSecured()));
				tempVar13.writeString(tempVar15, tempVar16, "Cloud", "SBFileDataStorage", "TElFileDataStorage", "DSAcquireObject", tempVar17[0]);
				TElDumper tempVar18 = SBDumper.Dumper;
				TSBDumperDetailLevel tempVar20 = TSBDumperDetailLevel.ddlDebug;
				String tempVar21 = getInternalObjectID();
				String[] tempVar22 = new String[1];
				system.fpc_initialize_array_unicodestring(tempVar22, 0);
				tempVar22[0] = "";
				system.fpc_unicodestr_concat(tempVar22, "Result RawSize: ", SBStrUtils.intToStr(Result.getRawSize()));
				tempVar18.writeString(tempVar20, tempVar21, "Cloud", "SBFileDataStorage", "TElFileDataStorage", "DSAcquireObject", tempVar22[0]);
			}
		}
		return Result;
	}

	/**
	 * Frees the object and clears the caller's slot; Parameters is not used.
	 */
	protected void dsReleaseObject(/* var */ TElCustomDataStorageObject[] Object, TObject Parameters)
	{
		Object[] tempVar = new Object[]{Object[0]};
		SBUtils.freeAndNil(tempVar);
		Object[0] = (TElCustomDataStorageObject)tempVar[0];
	}

	/**
	 * Deletes the object's data file and, outside embedded mode, its metadata file, then frees the
	 * passed object and clears the slot. A missing object is not an error, because absent files
	 * are skipped. Here the ETag precondition needs a non-empty params ETag; passing only an
	 * Object never triggers it.
	 */
	protected void dsDeleteObject(/* var */ TElCustomDataStorageObject[] Object, TObject Parameters)
	{
		String DataFile;
		String MetaDataFile;
		String ObjName;
		TElCustomFileSystemAdapter AdapterInst = currentFSAdapter();
		SBUtils.emptyArray();
		dsStartOperation(TSBDataStorageOperation.dsoDelete);
		if (Object[0] == null)
		{
			if (Parameters == null)
				throw new EElFileDataStorageError(129030, "Bad parameters");
			ObjName = ((TElFileDataStorageParams)Parameters).getObjName();
		}
		else
			ObjName = Object[0].getName();
		if (SBDumper.Dumper != null && SBDumper.Dumper.getLevel().fpcOrdinal() != 0)
		{
			TElDumper tempVar = SBDumper.Dumper;
			TSBDumperDetailLevel tempVar4 = TSBDumperDetailLevel.ddlDebug;
			String tempVar5 = getInternalObjectID();
			String[] tempVar6 = new String[1];
			system.fpc_initialize_array_unicodestring(tempVar6, 0);
			tempVar6[0] = "";
			system.fpc_unicodestr_concat(tempVar6, "ObjName: ", ObjName);
			tempVar.writeString(tempVar4, tempVar5, "Cloud", "SBFileDataStorage", "TElFileDataStorage", "DSDeleteObject", tempVar6[0]);
		}
		String[] tempVar7 = new String[1];
		system.fpc_initialize_array_unicodestring(tempVar7, 0);
		tempVar7[0] = "";
		String[] tempVar8 = new String[1];
		system.fpc_initialize_array_unicodestring(tempVar8, 0);
		tempVar8[0] = "";
		getFilenames(ObjName, /* out */ tempVar7, /* out */ tempVar8);
		DataFile = tempVar7[0];
		MetaDataFile = tempVar8[0];
		if (AdapterInst.fileExists(DataFile))
			if (Parameters != null)
			{
				byte[] ParamsETag = ((TElFileDataStorageParams)Parameters).getETag();
				if ((ParamsETag != null ? ParamsETag.length : 0) > 0)
				{
					// The ETag is composed from modification time and size, as in recalculateETag.
					// A mismatch raises before anything is deleted.
					TElVFSFileTimes TimeInfo = new TElVFSFileTimes();
					int tempVar9;
					tempVar9 = AdapterInst.fileGetTimes(DataFile, /* out */ TimeInfo);
					long FileSize = getFileSystemAdapterFileSize(DataFile);
					byte[] ETag = SBFileDataStorage.composeETag(TimeInfo.ModificationTime, FileSize);
					if (!(SBBufferUtils.compareContent(((TElFileDataStorageParams)Parameters).getETag(), ETag)))
						throw new EElPreconditionFailedFileDataStorageError("Precondition failed", ETag);
				}
			}
		// The data file is removed before the metadata file, so a failure deleting the metadata
		// raises after the data file is already gone.
		if (AdapterInst.fileExists(DataFile))
			checkFileSystemAdapterError(AdapterInst.fileDelete(DataFile));
		if (!FEmbeddedMetadataMode)
			if (AdapterInst.fileExists(MetaDataFile))
				checkFileSystemAdapterError(AdapterInst.fileDelete(MetaDataFile));
		// The caller's object is freed only after both deletions succeeded.
		if (Object[0] != null)
		{
			Object[] tempVar10 = new Object[]{Object[0]};
			SBUtils.freeAndNil(tempVar10);
			Object[0] = (TElCustomDataStorageObject)tempVar10[0];
		}
		dsFinishOperation(TSBDataStorageOperation.dsoDelete);
	}

	/**
	 * Fills List with one object per "*.d" entry in FDirectory. Each takes its size from the
	 * enumeration, its ETag from the file itself and its name from the entry minus a two-character
	 * extension, and Secured follows the same metadata-file rule as dsAcquireObject. An
	 * enumeration failure raises before the list is touched.
	 */
	protected void dsList(TObject Parameters, TElDataStorageObjectList List)
	{
		TElVFSEntryInformationList Items = new TElVFSEntryInformationList();
		TElCustomFileSystemAdapter AdapterInst = currentFSAdapter();
		dsStartOperation(TSBDataStorageOperation.dsoList);
		checkFileSystemAdapterError(AdapterInst.enumDirectoryEntries(FDirectory, "*.d", false, /* out */ Items));
		try
		{
			// The do-while walks indexes 0 to Count-1, and an empty result skips the block
			// entirely.
			int tempVar5 = Items.getCount() - 1;
			if (tempVar5 >= 0)
			{
				String DataFileName = "";
				String MetaDataFileName = "";
				int i = -1;
				do
				{
					i++;
					String DirName;
					// The directory prefix is built as in getFilenames. Example: FDirectory
					// "store" with separator '/' and entry "report.d" gives "store/report.d".
					int DirLen = (FDirectory != null ? FDirectory.length() : 0);
					if ((DirLen <= 0) || (AdapterInst.getPathSeparator() == FDirectory.charAt(DirLen - 1)))
						DirName = FDirectory;
					else
					{
						String[] tempVar6 = new String[1];
						system.fpc_initialize_array_unicodestring(tempVar6, 0);
						tempVar6[0] = FDirectory;
						system.fpc_unicodestr_concat(tempVar6, FDirectory, system.fpc_uchar_to_unicodestr(AdapterInst.getPathSeparator()));
						DirName = tempVar6[0];
					}
					String[] tempVar7 = new String[1];
					system.fpc_initialize_array_unicodestring(tempVar7, 0);
					tempVar7[0] = DirName;
					system.fpc_unicodestr_concat(tempVar7, DirName, Items.getItem(i).getName());
					String LocalFileName = tempVar7[0];
					TElFileDataStorageObject Obj = new TElFileDataStorageObject();
					Obj.FSize = Items.getItem(i).getSize();
					Obj.FName = Items.getItem(i).getName();
					// The ETag is recomputed by opening each listed file, so listing costs one
					// open per entry and raises if any file cannot be opened.
					Obj.FETag = recalculateETag(LocalFileName);
					// the ".d" extension is cut off the file name
					String tempVar8 = Obj.FName;
					// Example: "report.d" has length 8, so its first 6 characters remain and the
					// name becomes "report".
					int tempVar9 = (Obj.FName != null ? Obj.FName.length() : 0) - 2;
					Obj.FName = SBStrUtils.stringSubstring(tempVar8, 1, tempVar9);
					String[] tempVar10 = new String[1];
					system.fpc_initialize_array_unicodestring(tempVar10, 0);
					tempVar10[0] = DataFileName;
					String[] tempVar11 = new String[1];
					system.fpc_initialize_array_unicodestring(tempVar11, 0);
					tempVar11[0] = MetaDataFileName;
					// Only the metadata path from this call is used; it is built with the
					// configured extensions.
					getFilenames(Obj.FName, /* out */ tempVar10, /* out */ tempVar11);
					DataFileName = tempVar10[0];
					MetaDataFileName = tempVar11[0];
					Obj.FSecured = false;
					if (!FEmbeddedMetadataMode && (AdapterInst.fileExists(MetaDataFileName)) && (getFileSystemAdapterFileSize(MetaDataFileName) > 0))
						Obj.FSecured = true;
					
					Obj.addToList(List);
				}
				while (tempVar5 > i);
			}
		}
		finally
		{
			Object[] tempVar12 = new Object[]{Items};
			SBUtils.freeAndNil(tempVar12);
			Items = (TElVFSEntryInformationList)tempVar12[0];
		}
		dsFinishOperation(TSBDataStorageOperation.dsoList);
		if (SBDumper.Dumper != null && SBDumper.Dumper.getLevel().fpcOrdinal() != 0)
		{
			// Dumps each listed object's name, secured flag and raw size.
			if (List != null)
			{
				SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "Cloud", "SBFileDataStorage", "TElFileDataStorage", "DSList", "ObjList:");
				int tempVar14 = List.getCount() - 1;
				if (tempVar14 >= 0)
				{
					int i = -1;
					do
					{
						i++;
						TElDumper tempVar15 = SBDumper.Dumper;
						TSBDumperDetailLevel tempVar16 = TSBDumperDetailLevel.ddlDebug;
						String tempVar17 = getInternalObjectID();
						String[] tempVar18 = new String[1];
						system.fpc_initialize_array_unicodestring(tempVar18, 0);
						tempVar18[0] = "";
						system.fpc_unicodestr_concat(tempVar18, "Name: ", List.getObject(i).getName());
						tempVar15.writeString(tempVar16, tempVar17, "Cloud", "SBFileDataStorage", "TElFileDataStorage", "DSList", tempVar18[0]);
						TElDumper tempVar20 = SBDumper.Dumper;
						TSBDumperDetailLevel tempVar21 = TSBDumperDetailLevel.ddlDebug;
						String tempVar22 = getInternalObjectID();
						String[] tempVar23 = new String[1];
						system.fpc_initialize_array_unicodestring(tempVar23, 0);
						tempVar23[0] = "";
						system.fpc_unicodestr_concat(tempVar23, "Secured: ", SBUtils.sbBoolToStr(List.getObject(i).getSecured()));
						tempVar20.writeString(tempVar21, tempVar22, "Cloud", "SBFileDataStorage", "TElFileDataStorage", "DSList", tempVar23[0]);
						TElDumper tempVar24 = SBDumper.Dumper;
						TSBDumperDetailLevel tempVar25 = TSBDumperDetailLevel.ddlDebug;
						String tempVar26 = getInternalObjectID();
						String[] tempVar27 = new String[1];
						system.fpc_initialize_array_unicodestring(tempVar27, 0);
						tempVar27[0] = "";
						system.fpc_unicodestr_concat(tempVar27, "RawSize: ", SBStrUtils.intToStr(List.getObject(i).getRawSize()));
						tempVar24.writeString(tempVar25, tempVar26, "Cloud", "SBFileDataStorage", "TElFileDataStorage", "DSList", tempVar27[0]);
					}
					while (tempVar14 > i);
				}
			}
		}
	}

	/**
	 * Calls the progress callback, if one is assigned, with Cancel preset to false. When the
	 * callback sets Cancel, error 129042 is raised. The copy loops call this after each chunk, so
	 * their finally blocks still close the file and free the buffer, while bytes already written
	 * stay in the file and dsFinishOperation is not reached.
	 */
	protected final void reportProgress(TSBDataStorageProgressFunc ProgressFunc, TSBDataStorageOperation Operation, long Total, long Completed)
	{
		TSBBoolean Cancel = new TSBBoolean();
		TSBDataStorageProgressFunc pf;
		pf = new TSBDataStorageProgressFunc();
		ProgressFunc.fpcDeepCopy(pf);
		if (pf.method.code != null)
		{
			TSBBoolean.assign(false).fpcDeepCopy(Cancel);
			pf.invoke(Operation, Total, Completed, null, Cancel);
			if (TSBBoolean.assign(Cancel))
				throw new EElFileDataStorageError(129042, "Operation interrupted by user");
		}
	}

	/**
	 * Returns the object for a name, or null when its data file is missing, and the caller owns
	 * it. The temporary params are freed even if acquisition throws.
	 */
	public final TElFileDataStorageObject acquireObject(String ObjectName)
	{
		TElFileDataStorageObject Result;
		TObject tmp = new TElFileDataStorageParams(ObjectName);
		try
		{
			Result = (TElFileDataStorageObject)dsAcquireObject(tmp);
		}
		finally
		{
			Object[] tempVar = new Object[]{tmp};
			SBUtils.freeAndNil(tempVar);
			tmp = (TObject)tempVar[0];
		}
		return Result;
	}

	/**
	 * Encodes Value with bytesOfString into a memory stream and writes that stream as the object's
	 * content.
	 */
	public final void writeObject(String ObjectName, String Value, TElCustomDataStorageSecurityHandler Security) throws ClassNotFoundException
	{
		TElMemoryStream Stream = new TElMemoryStream();
		try
		{
			byte[] ValueBytes = SBUtils.bytesOfString(Value);
			Stream.write(ValueBytes, 0, (ValueBytes != null ? ValueBytes.length : 0));
			// Rewinds the stream so the write that follows starts at the string's first byte
			// rather than at the end left by the previous write.
			Stream.setPosition(((long)(0)));
			writeObject(ObjectName, Stream, Security);
		}
		finally
		{
			Object[] tempVar = new Object[]{Stream};
			SBUtils.freeAndNil(tempVar);
			Stream = (TElMemoryStream)tempVar[0];
		}
	}

	/**
	 * Wraps the name in temporary params and starts a write with Count 0 and no object, freeing
	 * the params afterward.
	 */
	public final void writeObject(String ObjectName, TElStream Value, TElCustomDataStorageSecurityHandler Security) throws ClassNotFoundException
	{
		TObject tmp = new TElFileDataStorageParams(ObjectName);
		try
		{
			dsWriteObject(Value, ((long)(0)), null, tmp, Security);
		}
		finally
		{
			Object[] tempVar = new Object[]{tmp};
			SBUtils.freeAndNil(tempVar);
			tmp = (TObject)tempVar[0];
		}
	}

	/**
	 * SecMetadata travels to the write inside the params, with an empty second argument to their
	 * constructor.
	 */
	public final void writeObject(String ObjectName, TElStream Value, byte[] SecMetadata, TElCustomDataStorageSecurityHandler Security) throws ClassNotFoundException
	{
		TObject tmp = new TElFileDataStorageParams(ObjectName, "", SecMetadata);
		try
		{
			dsWriteObject(Value, ((long)(0)), null, tmp, Security);
		}
		finally
		{
			Object[] tempVar = new Object[]{tmp};
			SBUtils.freeAndNil(tempVar);
			tmp = (TObject)tempVar[0];
		}
	}

	/**
	 * After the write, the ETag computed for the new file contents is copied from the params into
	 * Result when Result is given.
	 */
	public final void writeObject(String ObjectName, TElStream Value, byte[] SecMetadata, TElCustomDataStorageSecurityHandler Security, TElFileDataStorageWriteObjectResult Result) throws ClassNotFoundException
	{
		TObject tmp = new TElFileDataStorageParams(ObjectName, "", SecMetadata);
		try
		{
			dsWriteObject(Value, ((long)(0)), null, tmp, Security);
			if (Result != null)
				Result.FETag = ((TElFileDataStorageParams)tmp).getNewETag();
		}
		finally
		{
			Object[] tempVar = new Object[]{tmp};
			SBUtils.freeAndNil(tempVar);
			tmp = (TObject)tempVar[0];
		}
	}

	/**
	 * The params carry an empty name, so the target is taken from ObjectToReplace.
	 */
	public final void writeObject(TElFileDataStorageObject ObjectToReplace, TElStream Value, TElCustomDataStorageSecurityHandler Security) throws ClassNotFoundException
	{
		TObject tmp = new TElFileDataStorageParams("");
		try
		{
			dsWriteObject(Value, ((long)(0)), ObjectToReplace, tmp, Security);
		}
		finally
		{
			Object[] tempVar = new Object[]{tmp};
			SBUtils.freeAndNil(tempVar);
			tmp = (TObject)tempVar[0];
		}
	}

	public final void writeObject(TElFileDataStorageObject ObjectToReplace, TElStream Value, byte[] SecMetadata, TElCustomDataStorageSecurityHandler Security) throws ClassNotFoundException
	{
		TObject tmp = new TElFileDataStorageParams("", "", SecMetadata);
		try
		{
			dsWriteObject(Value, ((long)(0)), ObjectToReplace, tmp, Security);
		}
		finally
		{
			Object[] tempVar = new Object[]{tmp};
			SBUtils.freeAndNil(tempVar);
			tmp = (TObject)tempVar[0];
		}
	}

	/**
	 * The count passed is the full size of Value, not the bytes left from its position. Written
	 * goes in and out through a one-element array and is copied back into the caller's holder.
	 */
	public final void writeBlock(String ObjectName, TElStream Value, TElCustomDataStorageSecurityHandler Security, long Offset, TSBLong Written)
	{
		TObject tmp = new TElFileDataStorageParams(ObjectName);
		try
		{
			long[] Written1 = new long[]{Written.value};
			dsWriteBlock(Value, SBStreams.streamSize(Value), Offset, Written1, null, tmp, Security);
			Written.value = Written1[0];
		}
		finally
		{
			Object[] tempVar = new Object[]{tmp};
			SBUtils.freeAndNil(tempVar);
			tmp = (TObject)tempVar[0];
		}
	}

	/**
	 * Any security handler produced by the read is freed before returning, and the params are
	 * freed on every path.
	 */
	public final void readObject(String ObjectName, /* var */ TElStream Value) throws ClassNotFoundException
	{
		TObject tmp = new TElFileDataStorageParams(ObjectName);
		TElCustomDataStorageSecurityHandler Sec1 = null;
		try
		{
			TElCustomDataStorageSecurityHandler[] Sec2 = new TElCustomDataStorageSecurityHandler[]{Sec1};
			dsReadObject(Value, null, tmp, Sec2);
			Sec1 = Sec2[0];
			if (Sec1 != null)
			{
				Object[] tempVar = new Object[]{Sec1};
				SBUtils.freeAndNil(tempVar);
				Sec1 = (TElCustomDataStorageSecurityHandler)tempVar[0];
			}
		}
		finally
		{
			Object[] tempVar2 = new Object[]{tmp};
			SBUtils.freeAndNil(tempVar2);
			tmp = (TObject)tempVar2[0];
		}
	}

	public final void readObject(String ObjectName, TElStream Value, byte[] SecMetadata) throws ClassNotFoundException
	{
		TObject tmp = new TElFileDataStorageParams(ObjectName, "", SecMetadata);
		TElCustomDataStorageSecurityHandler Sec1 = null;
		try
		{
			TElCustomDataStorageSecurityHandler[] Sec2 = new TElCustomDataStorageSecurityHandler[]{Sec1};
			dsReadObject(Value, null, tmp, Sec2);
			Sec1 = Sec2[0];
			if (Sec1 != null)
			{
				Object[] tempVar = new Object[]{Sec1};
				SBUtils.freeAndNil(tempVar);
				Sec1 = (TElCustomDataStorageSecurityHandler)tempVar[0];
			}
		}
		finally
		{
			Object[] tempVar2 = new Object[]{tmp};
			SBUtils.freeAndNil(tempVar2);
			tmp = (TObject)tempVar2[0];
		}
	}

	/**
	 * ObjectToReplace must not be null, because its handler seeds the read. When the read returns
	 * a different handler, the object's old one is freed and replaced; when it returns the same
	 * one, nothing changes.
	 */
	public final void readObject(TElFileDataStorageObject ObjectToReplace, TElStream Value) throws ClassNotFoundException
	{
		TObject tmp = new TElFileDataStorageParams("");
		TElCustomDataStorageSecurityHandler Sec1 = null;
		TElCustomDataStorageSecurityHandler[] Sec2;
		try
		{
			Sec2 = new TElCustomDataStorageSecurityHandler[]{Sec1};
			if (ObjectToReplace.FHandler != null)
				Sec2[0] = ObjectToReplace.FHandler;
			dsReadObject(Value, ObjectToReplace, tmp, Sec2);
			Sec1 = Sec2[0];
			if (Sec1 != null)
				if (Sec1 != ObjectToReplace.FHandler)
				{
					Object[] tempVar = new Object[]{ObjectToReplace.FHandler};
					SBUtils.freeAndNil(tempVar);
					ObjectToReplace.FHandler = (TElCustomDataStorageSecurityHandler)tempVar[0];
					ObjectToReplace.FHandler = Sec1;
				}
		}
		finally
		{
			Object[] tempVar2 = new Object[]{tmp};
			SBUtils.freeAndNil(tempVar2);
			tmp = (TObject)tempVar2[0];
		}
	}

	public final void readObject(TElFileDataStorageObject ObjectToReplace, TElStream Value, byte[] SecMetadata) throws ClassNotFoundException
	{
		TObject tmp = new TElFileDataStorageParams("", "", SecMetadata);
		TElCustomDataStorageSecurityHandler Sec1 = null;
		try
		{
			TElCustomDataStorageSecurityHandler[] Sec2 = new TElCustomDataStorageSecurityHandler[]{Sec1};
			dsReadObject(Value, ObjectToReplace, tmp, Sec2);
			Sec1 = Sec2[0];
			if (Sec1 != null)
			{
				Object[] tempVar = new Object[]{Sec1};
				SBUtils.freeAndNil(tempVar);
				Sec1 = (TElCustomDataStorageSecurityHandler)tempVar[0];
			}
		}
		finally
		{
			Object[] tempVar2 = new Object[]{tmp};
			SBUtils.freeAndNil(tempVar2);
			tmp = (TObject)tempVar2[0];
		}
	}

	/**
	 * Copies SrcObjName to DstObjName and returns nothing. The object and any security handler the
	 * copy produced are freed at once.
	 */
	public final void copyObject(String SrcObjName, String DstObjName, TElCustomDataStorageSecurityHandler Security)
	{
		TObject tmp = new TElFileDataStorageParams(SrcObjName, DstObjName);
		try
		{
			TElCustomDataStorageSecurityHandler[] tempVar = new TElCustomDataStorageSecurityHandler[]{null};
			TElCustomDataStorageObject tempVar2 = dsCopyObject(null, tmp, tempVar, Security);
			TElCustomDataStorageSecurityHandler tempVar3 = tempVar[0];
			if (tempVar3 != null)
			{
				Object[] tempVar4 = new Object[]{tempVar3};
				SBUtils.freeAndNil(tempVar4);
				tempVar3 = (TElCustomDataStorageSecurityHandler)tempVar4[0];
			}
			Object[] tempVar5 = new Object[]{tempVar2};
			SBUtils.freeAndNil(tempVar5);
			tempVar2 = (TElCustomDataStorageObject)tempVar5[0];
		}
		finally
		{
			Object[] tempVar6 = new Object[]{tmp};
			SBUtils.freeAndNil(tempVar6);
			tmp = (TObject)tempVar6[0];
		}
	}

	/**
	 * Deletes by name only: the object slot is null, so the name comes from the params.
	 */
	public final void deleteObject(String ObjName)
	{
		TObject tmp = new TElFileDataStorageParams(ObjName);
		try
		{
			TElCustomDataStorageObject[] tempVar = new TElCustomDataStorageObject[]{null};
			dsDeleteObject(tempVar, tmp);
			TElCustomDataStorageObject tempVar2 = tempVar[0];
		}
		finally
		{
			Object[] tempVar3 = new Object[]{tmp};
			SBUtils.freeAndNil(tempVar3);
			tmp = (TObject)tempVar3[0];
		}
	}

	/**
	 * The metadata goes into the params only; dsDeleteObject reads just their name and ETag.
	 */
	public final void deleteObject(String ObjName, byte[] SecMetadata)
	{
		TObject tmp = new TElFileDataStorageParams(ObjName, "", SecMetadata);
		try
		{
			TElCustomDataStorageObject[] tempVar = new TElCustomDataStorageObject[]{null};
			dsDeleteObject(tempVar, tmp);
			TElCustomDataStorageObject tempVar2 = tempVar[0];
		}
		finally
		{
			Object[] tempVar3 = new Object[]{tmp};
			SBUtils.freeAndNil(tempVar3);
			tmp = (TObject)tempVar3[0];
		}
	}

	/**
	 * Existence means the data file exists; a metadata file alone does not count.
	 */
	public final boolean objectExists(String ObjectName)
	{
		boolean Result;
		String DataFile;
		String MetaDataFile;
		TElCustomFileSystemAdapter AdapterInst = currentFSAdapter();
		String[] tempVar = new String[1];
		system.fpc_initialize_array_unicodestring(tempVar, 0);
		tempVar[0] = "";
		String[] tempVar2 = new String[1];
		system.fpc_initialize_array_unicodestring(tempVar2, 0);
		tempVar2[0] = "";
		getFilenames(ObjectName, /* out */ tempVar, /* out */ tempVar2);
		DataFile = tempVar[0];
		MetaDataFile = tempVar2[0];
		Result = AdapterInst.fileExists(DataFile);
		return Result;
	}

	/**
	 * Reads the object's security metadata from the external file, or from dsGetEmbSecMetadata in
	 * embedded mode, and builds a handler from it through the security handlers factory. A missing
	 * object raises "Object does not exist", and empty metadata returns null. The caller owns the
	 * returned handler.
	 */
	public final TElCustomDataStorageSecurityHandler getProtectionInfo(String ObjectName)
	{
		TElCustomDataStorageSecurityHandler Result;
		byte[] SecMetadata;
		TObject tmp;
		
		Result = null;
		SecMetadata = new byte[0];
		tmp = new TElFileDataStorageParams(ObjectName);
		try
		{
			if (!(FEmbeddedMetadataMode))
			{
				byte[][] tempVar = new byte[][]{SecMetadata};
				if (!(dsGetSecMetadata(null, tmp, tempVar)))
					throw new EElDataStorageError("Object does not exist");
				SecMetadata = tempVar[0];
			}
			else
			{
				byte[][] tempVar2 = new byte[][]{SecMetadata};
				if (!(dsGetEmbSecMetadata(null, tmp, tempVar2)))
					throw new EElDataStorageError("Object does not exist");
				SecMetadata = tempVar2[0];
			}
			if ((SecMetadata != null ? SecMetadata.length : 0) > 0)
				Result = SBDataStorage.dataStorageSecurityHandlersFactory().createInstanceFromMetadata(SecMetadata);
		}
		finally
		{
			Object[] tempVar3 = new Object[]{tmp};
			SBUtils.freeAndNil(tempVar3);
			tmp = (TObject)tempVar3[0];
		}
		return Result;
	}

	/**
	 * Maps an object name to its data and metadata paths by joining the directory, a separator if
	 * needed, the name and the extension, then replacing each '/' and '\' with the adapter's
	 * separator. Example: FDirectory "store", separator '/', name "a\b" and extensions ".d" and
	 * "md" give "store/a/b.d" and "store/a/b.md".
	 */
	protected final void getFilenames(String ObjName, /* out */ String[] DataFile, /* out */ String[] MetaDataFile)
	{
		String SeparatedDirectory;
		
		if (SBDumper.Dumper != null && SBDumper.Dumper.getLevel().fpcOrdinal() != 0)
		{
			TElDumper tempVar = SBDumper.Dumper;
			TSBDumperDetailLevel tempVar3 = TSBDumperDetailLevel.ddlDebug;
			String tempVar4 = getInternalObjectID();
			String[] tempVar5 = new String[1];
			system.fpc_initialize_array_unicodestring(tempVar5, 0);
			tempVar5[0] = "";
			system.fpc_unicodestr_concat(tempVar5, "ObjName: ", ObjName);
			tempVar.writeString(tempVar3, tempVar4, "Cloud", "SBFileDataStorage", "TElFileDataStorage", "GetFilenames", tempVar5[0]);
		}
		TElCustomFileSystemAdapter AdapterInst = currentFSAdapter();
		
		char sep = AdapterInst.getPathSeparator();
		int DirLen = (FDirectory != null ? FDirectory.length() : 0);

		// A separator is appended only when the directory is non-empty and does not already end
		// with one; an empty directory leaves just the name.
		if ((DirLen > 0) && (FDirectory.charAt(DirLen - 1) != sep))
		{
			String[] tempVar8 = new String[1];
			system.fpc_initialize_array_unicodestring(tempVar8, 0);
			tempVar8[0] = FDirectory;
			system.fpc_unicodestr_concat(tempVar8, FDirectory, system.fpc_uchar_to_unicodestr(sep));
			SeparatedDirectory = tempVar8[0];
		}
		else
			SeparatedDirectory = FDirectory;
		// An extension without a leading dot gets one inserted, and an empty extension adds
		// nothing.
		if (!(SBStrUtils.stringIsEmpty(FDataFileExtention)))
		{
			if (!(SBStrUtils.stringStartsWith(FDataFileExtention, ".")))
			{
				String[] tempVar9 = new String[1];
				system.fpc_initialize_array_unicodestring(tempVar9, 0);
				tempVar9[0] = DataFile[0];
				String[] tempVar10 = new String[4];
				system.fpc_initialize_array_unicodestring(tempVar10, 0);
				tempVar10[0] = SeparatedDirectory;
				tempVar10[1] = ObjName;
				tempVar10[2] = ".";
				tempVar10[3] = FDataFileExtention;
				system.fpc_unicodestr_concat_multi(tempVar9, tempVar10);
				DataFile[0] = tempVar9[0];
			}
			else
			{
				String[] tempVar11 = new String[1];
				system.fpc_initialize_array_unicodestring(tempVar11, 0);
				tempVar11[0] = DataFile[0];
				String[] tempVar12 = new String[3];
				system.fpc_initialize_array_unicodestring(tempVar12, 0);
				tempVar12[0] = SeparatedDirectory;
				tempVar12[1] = ObjName;
				tempVar12[2] = FDataFileExtention;
				system.fpc_unicodestr_concat_multi(tempVar11, tempVar12);
				DataFile[0] = tempVar11[0];
			}
		}
		else
		{
			String[] tempVar13 = new String[1];
			system.fpc_initialize_array_unicodestring(tempVar13, 0);
			tempVar13[0] = DataFile[0];
			system.fpc_unicodestr_concat(tempVar13, SeparatedDirectory, ObjName);
			DataFile[0] = tempVar13[0];
		}
		if (!(SBStrUtils.stringIsEmpty(FMedataFileExtension)))
		{
			if (!(SBStrUtils.stringStartsWith(FMedataFileExtension, ".")))
			{
				String[] tempVar14 = new String[1];
				system.fpc_initialize_array_unicodestring(tempVar14, 0);
				tempVar14[0] = MetaDataFile[0];
				String[] tempVar15 = new String[4];
				system.fpc_initialize_array_unicodestring(tempVar15, 0);
				tempVar15[0] = SeparatedDirectory;
				tempVar15[1] = ObjName;
				tempVar15[2] = ".";
				tempVar15[3] = FMedataFileExtension;
				system.fpc_unicodestr_concat_multi(tempVar14, tempVar15);
				MetaDataFile[0] = tempVar14[0];
			}
			else
			{
				String[] tempVar16 = new String[1];
				system.fpc_initialize_array_unicodestring(tempVar16, 0);
				tempVar16[0] = MetaDataFile[0];
				String[] tempVar17 = new String[3];
				system.fpc_initialize_array_unicodestring(tempVar17, 0);
				tempVar17[0] = SeparatedDirectory;
				tempVar17[1] = ObjName;
				tempVar17[2] = FMedataFileExtension;
				system.fpc_unicodestr_concat_multi(tempVar16, tempVar17);
				MetaDataFile[0] = tempVar16[0];
			}
		}
		else
		{
			String[] tempVar18 = new String[1];
			system.fpc_initialize_array_unicodestring(tempVar18, 0);
			tempVar18[0] = MetaDataFile[0];
			system.fpc_unicodestr_concat(tempVar18, SeparatedDirectory, ObjName);
			MetaDataFile[0] = tempVar18[0];
		}
		// both kinds of slashes are replaced with the adapter's path separator
		String tempVar19 = SBStrUtils.stringReplace(DataFile[0], "/", system.fpc_uchar_to_unicodestr(AdapterInst.getPathSeparator()));
		// The replacement runs on the joined path, so separators inside FDirectory are normalised
		// along with those in the object name.
		DataFile[0] = tempVar19;
		String tempVar20 = SBStrUtils.stringReplace(tempVar19, "\\", system.fpc_uchar_to_unicodestr(AdapterInst.getPathSeparator()));
		DataFile[0] = tempVar20;
		tempVar19 = SBStrUtils.stringReplace(MetaDataFile[0], "/", system.fpc_uchar_to_unicodestr(AdapterInst.getPathSeparator()));
		MetaDataFile[0] = tempVar19;
		tempVar20 = SBStrUtils.stringReplace(tempVar19, "\\", system.fpc_uchar_to_unicodestr(AdapterInst.getPathSeparator()));
		MetaDataFile[0] = tempVar20;
		// Outside embedded mode, identical paths are rejected, as happens when both extensions are
		// empty or the same. In embedded mode, the metadata path is set to an empty string.
		if (!(FEmbeddedMetadataMode))
		{
			if (SBStrUtils.stringEquals(DataFile[0], MetaDataFile[0], true))
				throw new EElFileDataStorageError(129030, "Data file extension cannot equal metadata file extension");
		}
		else
			MetaDataFile[0] = "";
		if (SBDumper.Dumper != null && SBDumper.Dumper.getLevel().fpcOrdinal() != 0)
		{
			TElDumper tempVar21 = SBDumper.Dumper;
			TSBDumperDetailLevel tempVar23 = TSBDumperDetailLevel.ddlDebug;
			String tempVar24 = getInternalObjectID();
			String[] tempVar25 = new String[1];
			system.fpc_initialize_array_unicodestring(tempVar25, 0);
			tempVar25[0] = "";
			system.fpc_unicodestr_concat(tempVar25, "ObjFile: ", DataFile[0]);
			tempVar21.writeString(tempVar23, tempVar24, "Cloud", "SBFileDataStorage", "TElFileDataStorage", "GetFilenames", tempVar25[0]);
			TElDumper tempVar26 = SBDumper.Dumper;
			TSBDumperDetailLevel tempVar28 = TSBDumperDetailLevel.ddlDebug;
			String tempVar29 = getInternalObjectID();
			String[] tempVar30 = new String[1];
			system.fpc_initialize_array_unicodestring(tempVar30, 0);
			tempVar30[0] = "";
			system.fpc_unicodestr_concat(tempVar30, "ObjMetadataFile: ", MetaDataFile[0]);
			tempVar26.writeString(tempVar28, tempVar29, "Cloud", "SBFileDataStorage", "TElFileDataStorage", "GetFilenames", tempVar30[0]);
		}
	}

	/**
	 * Composes an ETag from the file's modification time, as reported by fileGetTimes, and its
	 * size. The size is measured by opening the file, so a file that cannot be opened raises
	 * through getFileSystemAdapterFileSize.
	 */
	protected final byte[] recalculateETag(String Filename)
	{
		byte[] Result;

		if (SBDumper.Dumper != null && SBDumper.Dumper.getLevel().fpcOrdinal() != 0)
		{
			TElDumper tempVar = SBDumper.Dumper;
			TSBDumperDetailLevel tempVar3 = TSBDumperDetailLevel.ddlDebug;
			String tempVar4 = getInternalObjectID();
			String[] tempVar5 = new String[1];
			system.fpc_initialize_array_unicodestring(tempVar5, 0);
			tempVar5[0] = "";
			system.fpc_unicodestr_concat(tempVar5, "Filename: ", Filename);
			tempVar.writeString(tempVar3, tempVar4, "Cloud", "SBFileDataStorage", "TElFileDataStorage", "RecalculateETag", tempVar5[0]);
		}
		TElCustomFileSystemAdapter AdapterInst = currentFSAdapter();
		TElVFSFileTimes TimeInfo = new TElVFSFileTimes();
		int tempVar6;
		tempVar6 = AdapterInst.fileGetTimes(Filename, /* out */ TimeInfo);
		long Size = getFileSystemAdapterFileSize(Filename);
		Result = SBFileDataStorage.composeETag(TimeInfo.ModificationTime, Size);
		if (SBDumper.Dumper != null && SBDumper.Dumper.getLevel().fpcOrdinal() != 0)
		{
			SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "Cloud", "SBFileDataStorage", "TElFileDataStorage", "RecalculateETag", "Result:");
			TElDumper tempVar7 = SBDumper.Dumper;
			TSBDumperDetailLevel tempVar9 = TSBDumperDetailLevel.ddlDebug;
			String tempVar10 = getInternalObjectID();
			byte[] tempVar11 = Result;
			tempVar7.writeBinary(tempVar9, tempVar10, "Cloud", "SBFileDataStorage", "TElFileDataStorage", "RecalculateETag", tempVar11, 0, (tempVar11 != null ? tempVar11.length : 0));
		}
		return Result;
	}

	public static void fpc_init_typed_consts_helper() {
	}
	/**
	 * Returns the assigned adapter, or the default disk adapter while none is assigned; every file
	 * operation in this class goes through the result.
	 */
	protected final TElCustomFileSystemAdapter currentFSAdapter()
	{
		TElCustomFileSystemAdapter Result;
		Result = FFileSystemAdapter != null ? FFileSystemAdapter : FDefaultFSAdapter;
		return Result;
	}
	/**
	 * Starts with a disk adapter as fallback, an empty directory, and the ".d" and ".md"
	 * extensions, the first of which matches dsList's "*.d" pattern.
	 */
	public TElFileDataStorage()
	{
		super();
		FDefaultFSAdapter = new TElDiskFileSystemAdapter();
		FDirectory = SBStrUtils.EmptyString;
		FDataFileExtention = ".d";
		FMedataFileExtension = ".md";
	}
	public String getDataFileExtension()
	{
		return FDataFileExtention;
	}

	public String getDirectory()
	{
		return FDirectory;
	}

	/**
	 * Delegates to the inherited flag; getFilenames and the metadata methods read it on every call
	 * rather than caching it.
	 */
	public boolean getEmbeddedMetadataMode()
	{
		return super.getEmbeddedMetadataMode();
	}

	public TElCustomFileSystemAdapter getFileSystemAdapter()
	{
		return FFileSystemAdapter;
	}

	public String getMedataFileExtension()
	{
		return FMedataFileExtension;
	}

	public void setDataFileExtension(String value)
	{
		FDataFileExtention = value;
	}

	/**
	 * Stored as given; the trailing separator is handled where paths are built.
	 */
	public void setDirectory(String value)
	{
		FDirectory = value;
	}

	public void setEmbeddedMetadataMode(boolean value)
	{
		super.setEmbeddedMetadataMode(value);
	}

	/**
	 * Assigning does not free the previous adapter, and assigning null returns to the default one.
	 * Destroy frees whichever adapter is assigned at that time.
	 */
	public final void setFileSystemAdapter(TElCustomFileSystemAdapter value)
	{
		FFileSystemAdapter = value;
	}

	public void setMedataFileExtension(String value)
	{
		FMedataFileExtension = value;
	}
}
