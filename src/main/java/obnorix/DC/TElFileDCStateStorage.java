/*
 * Keeps pre-signed data as files under a storage root, reached through a file-system adapter that
 * falls back to a built-in disk adapter when none is set. createStreamForPreSignedData opens a
 * new, uniquely named temporary file and records its path and stream in FStreamInfos.
 * closePreSignedStream later moves that file to root + name + ".pre", and discardPreSignedStream
 * deletes it instead. openPreSignedStream and deletePreSignedStream work directly on an existing
 * .pre file by name. Every public file operation runs between FCS.waitToWrite and FCS.done, so
 * list changes and file checks happen under the same write lock.
 */
package obnorix.DC;

import org.freepascal.rtl.system;

import obnorix.Base.ArrayList;
import obnorix.Base.SBBufferUtils;
import obnorix.Base.SBDateUtils;
import obnorix.Base.SBRandom;
import obnorix.Base.SBStrUtils;
import obnorix.Base.SBUtils;
import obnorix.Base.TElCustomFileSystemAdapter;
import obnorix.Base.TElDiskFileSystemAdapter;
import obnorix.Base.TElSharedResource;
import obnorix.Base.TElStream;
import obnorix.Base.TElVFSOutputFileStream;
import obnorix.Base.TSBFileShareMode;

public class TElFileDCStateStorage extends TElCustomDCStateStorage 
{
	 /**
	  * Number of name collisions allowed when picking a temporary name; with the check in
	  * createStreamForPreSignedData this gives 25 name attempts in total before an error.
	  */
	 static int MAX_ATTEMPT_COUNT ;
	 static {
		MAX_ATTEMPT_COUNT = 24; 
	 };

	/**
	 * Adapter set by the caller; when it is null, currentFSAdapter uses FDefaultFSAdapter instead.
	 */
	protected TElCustomFileSystemAdapter FFileSystemAdapter;

	/**
	 * Disk adapter created by the constructor and freed in Destroy; it is used only while
	 * FFileSystemAdapter is null.
	 */
	protected TElCustomFileSystemAdapter FDefaultFSAdapter;

	/**
	 * Directory for temporary and .pre files; on each use a separator is appended if it ends with
	 * neither of the adapter's two separators.
	 */
	protected String FStorageRoot;

	/**
	 * Shared resource taken with waitToWrite at the start of each public operation and released
	 * with done in a finally block.
	 */
	protected TElSharedResource FCS;

	/**
	 * One TElFileDCStateStorageStreamInfo per temporary stream handed out and not yet closed or
	 * discarded; entries are found by stream reference.
	 */
	protected ArrayList FStreamInfos;

	public TElFileDCStateStorage()
	{
		super();
		FFileSystemAdapter = null;
		FDefaultFSAdapter = new TElDiskFileSystemAdapter();
		FStorageRoot = "";
		FCS = new TElSharedResource();
		FStreamInfos = new ArrayList();
	}

	public void Destroy()
	{
		// Each slot is set to null before its record is freed, so the list never holds a freed
		// object while it is emptied.
		for (int i = 0; i <= FStreamInfos.getCount() - 1; i++) {
			TElFileDCStateStorageStreamInfo item = (TElFileDCStateStorageStreamInfo) FStreamInfos.getItem(i);
			FStreamInfos.setItem(i,null);
			{Object[] localObj_item = {item}; SBUtils.freeAndNil(localObj_item); item = (TElFileDCStateStorageStreamInfo) localObj_item[0];}
		}
		FStreamInfos.clear();
		{Object[] localObj_FCS = {FCS}; SBUtils.freeAndNil(localObj_FCS); FCS = (TElSharedResource) localObj_FCS[0];}
		{Object[] localObj_FDefaultFSAdapter = {FDefaultFSAdapter}; SBUtils.freeAndNil(localObj_FDefaultFSAdapter); FDefaultFSAdapter = (TElCustomFileSystemAdapter) localObj_FDefaultFSAdapter[0];}
		super.Destroy();
	}

	/**
	 * Builds temp_ + the tick count as 8 hex digits + a text form of 12 random bytes; time plus
	 * randomness makes a clash unlikely, and the caller still checks for one.
	 */
	protected final String generateTempName()
	{
		String Result = "";
		byte[] random;
		random = new byte[0];
		// Sizes the buffer to 12 bytes before sbRndGenerate fills the whole length.
		random = (byte[]) system.fpc_setlength_dynarr_generic(random, new byte[12], false, true);
		SBRandom.sbRndGenerate(random, 0, random != null ?random.length :0);
		String[] str_Result = new String[1];
		system.fpc_initialize_array_unicodestring(str_Result,0);
		str_Result[0] = Result;
		system.fpc_unicodestr_concat_multi(str_Result, new String[] {"temp_", SBUtils.intToHex((int) SBDateUtils.getTickCount(), 8), SBBufferUtils.binaryToString(random)});
		Result = str_Result[0];
		return Result;
	}

	/**
	 * Creates an empty temporary file under the root and returns a stream on it. The caller must
	 * hand that exact stream to closePreSignedStream or discardPreSignedStream, which find its
	 * entry by reference.
	 */
	public TElStream createStreamForPreSignedData()
	{
		TElStream Result = null;
		TElCustomFileSystemAdapter adapter;
		TElVFSOutputFileStream stream;
		int err;
		String root;
		String temppath;
		int i;
		String[] str_root = new String[1];
		system.fpc_initialize_array_unicodestring(str_root,0);
		String[] str_temppath = new String[1];
		system.fpc_initialize_array_unicodestring(str_temppath,0);
		FCS.waitToWrite();
		try {
			adapter = currentFSAdapter();
			stream = new TElVFSOutputFileStream ();
			stream.Stream = null;
			try {
				root = FStorageRoot;
				// Adds a separator only when the root ends with neither one; for example, root
				// "state" with separator '/' becomes "state/", and "state/" is left unchanged.
				if (!SBStrUtils.stringEndsWith(root, system.fpc_uchar_to_unicodestr(adapter.getPathSeparator())) && !SBStrUtils.stringEndsWith(root, system.fpc_uchar_to_unicodestr(adapter.getPathSeparator2())))
				{
					str_root[0] = root;
					system.fpc_unicodestr_concat(str_root, root, system.fpc_uchar_to_unicodestr(adapter.getPathSeparator()));
					root = str_root[0];
				}
				temppath = "";
				i = 0;
				// Tries fresh names until one does not exist; i counts collisions, and at the 25th
				// collision i = 25 exceeds MAX_ATTEMPT_COUNT, so an error is raised.
				while (true) {
					str_temppath[0] = temppath;
					system.fpc_unicodestr_concat(str_temppath, root, generateTempName());
					temppath = str_temppath[0];
					if (!adapter.fileExists(temppath))
						break;
					i = i + 1;
					if (i <= TElFileDCStateStorage.MAX_ATTEMPT_COUNT)
						continue;
					throw new EElDCStateStorageError(131138, "Could not pick a random name for temporary file");
				}
				stream.Stream = null;
				// The adapter fills stream.Stream; a nonzero err means no usable stream, and the
				// error carries that code.
				err = adapter.getFileStream(temppath, 4, TSBFileShareMode.ssmExclusive, stream);
				if (err != 0)
					throw new EElDCStateStorageError(131139, String.format("Could not create a temporary stream: %d", new Object[]{err}));

				// Takes the inner stream out before the finally block frees the holder object.
				Result = stream.Stream;
			}
			finally
			{
				{Object[] localObj_stream = {stream}; SBUtils.freeAndNil(localObj_stream); stream = (TElVFSOutputFileStream) localObj_stream[0];}
			}

			// Reached only after the file opened, so a failure above leaves no entry in the list.
			FStreamInfos.add_2(new TElFileDCStateStorageStreamInfo(temppath, Result));
		}
		finally
		{
			FCS.done();
		}

		return Result;
	}

	/**
	 * Frees a stream from createStreamForPreSignedData, then renames its temporary file to root +
	 * name + ".pre". For root "state/" and name "doc1" the target is "state/doc1.pre"; an existing
	 * target raises an error rather than being overwritten.
	 */
	public void closePreSignedStream(TElStream stream, String name)
	{
		TElCustomFileSystemAdapter adapter;
		String root;
		String fpath;
		int i;
		String[] str_root = new String[1];
		system.fpc_initialize_array_unicodestring(str_root,0);
		TElFileDCStateStorageStreamInfo sti;
		int indx;
		int err;
		String[] fpath_str = new String[1];
		system.fpc_initialize_array_unicodestring(fpath_str,0);
		FCS.waitToWrite();
		try {
			indx = -1;
			// Compares by reference identity, so only the very object returned by
			// createStreamForPreSignedData matches.
			for (i = 0; i <= FStreamInfos.getCount() - 1; i++) {
				if (((TElFileDCStateStorageStreamInfo) FStreamInfos.getItem(i)).FStream == stream)
				{
					indx = i;
					break;
				}
			}
			if (indx < 0)
				throw new EElDCStateStorageError(131140, "Bad temporary stream object");
			sti = (TElFileDCStateStorageStreamInfo) FStreamInfos.getItem(indx);
			try {
				// The entry is removed and the stream freed before the rename, so even when the
				// rename fails the stream is no longer tracked, and the record is freed in
				// finally.
				FStreamInfos.removeAt(indx);
				{Object[] localObj_stream = {stream}; SBUtils.freeAndNil(localObj_stream); stream = (TElStream) localObj_stream[0];}
				adapter = currentFSAdapter();
				root = FStorageRoot;
				if (!SBStrUtils.stringEndsWith(root, system.fpc_uchar_to_unicodestr(adapter.getPathSeparator())) && !SBStrUtils.stringEndsWith(root, system.fpc_uchar_to_unicodestr(adapter.getPathSeparator2())))
				{
					str_root[0] = root;
					system.fpc_unicodestr_concat(str_root, root, system.fpc_uchar_to_unicodestr(adapter.getPathSeparator()));
					root = str_root[0];
				}
				fpath_str[0] = root;
				system.fpc_unicodestr_concat_multi(fpath_str, new String[] {root, name, ".pre"});
				fpath = fpath_str[0];
				if (adapter.fileExists(fpath))
					throw new EElDCStateStorageError(131142, "File already exists");
				// Moves the temporary file recorded at creation to its final name; a nonzero
				// adapter code becomes an error carrying that code.
				err = adapter.fileMove(sti.FPath, fpath);
				if (err != 0)
					throw new EElDCStateStorageError(131141, String.format("Failed to rename file: %d", new Object[]{err}));

			}
			finally
			{
				{Object[] localObj_sti = {sti}; SBUtils.freeAndNil(localObj_sti); sti = (TElFileDCStateStorageStreamInfo) localObj_sti[0];}
			}

		}
		finally
		{
			FCS.done();
		}

	}

	/**
	 * Frees a stream from createStreamForPreSignedData and deletes its temporary file, using the
	 * same reference lookup as closePreSignedStream.
	 */
	public void discardPreSignedStream(TElStream stream)
	{
		int indx;
		int i;
		TElFileDCStateStorageStreamInfo sti;
		int err;
		FCS.waitToWrite();
		try {
			indx = -1;
			for (i = 0; i <= FStreamInfos.getCount() - 1; i++) {
				if (((TElFileDCStateStorageStreamInfo) FStreamInfos.getItem(i)).FStream == stream)
				{
					indx = i;
					break;
				}
			}
			if (indx < 0)
				throw new EElDCStateStorageError(131140, "Bad temporary stream object");
			sti = (TElFileDCStateStorageStreamInfo) FStreamInfos.getItem(indx);
			try {
				FStreamInfos.removeAt(indx);
				{Object[] localObj_stream = {stream}; SBUtils.freeAndNil(localObj_stream); stream = (TElStream) localObj_stream[0];}
				// Deletes the path recorded at creation, so the caller never names the temporary
				// file.
				err = currentFSAdapter().fileDelete(sti.FPath);
				if (err != 0)
					throw new EElDCStateStorageError(131143, String.format("Failed to delete file: %d", new Object[]{err}));

			}
			finally
			{
				{Object[] localObj_sti = {sti}; SBUtils.freeAndNil(localObj_sti); sti = (TElFileDCStateStorageStreamInfo) localObj_sti[0];}
			}

		}
		finally
		{
			FCS.done();
		}

	}

	/**
	 * Opens the existing file root + name + ".pre"; a missing file raises an error before any open
	 * is tried. The returned stream is not added to FStreamInfos.
	 */
	public TElStream openPreSignedStream(String name)
	{
		TElStream Result = null;
		TElCustomFileSystemAdapter adapter;
		TElVFSOutputFileStream stream;
		String root;
		int err;
		String[] fpath_str = new String[1];
		system.fpc_initialize_array_unicodestring(fpath_str,0);
		FCS.waitToWrite();
		try {
			adapter = currentFSAdapter();
			stream = new TElVFSOutputFileStream ();
			stream.Stream = null;
			try {
				root = FStorageRoot;
				if (!SBStrUtils.stringEndsWith(root, system.fpc_uchar_to_unicodestr(adapter.getPathSeparator())) && !SBStrUtils.stringEndsWith(root, system.fpc_uchar_to_unicodestr(adapter.getPathSeparator2())))
				{
					fpath_str[0] = root;
					system.fpc_unicodestr_concat(fpath_str, root, system.fpc_uchar_to_unicodestr(adapter.getPathSeparator()));
					root = fpath_str[0];
				}
				fpath_str[0] = root;
				system.fpc_unicodestr_concat_multi(fpath_str, new String[] {root, name, ".pre"});
				// From here root holds the full file path rather than the directory.
				root = fpath_str[0];
				if (!adapter.fileExists(root))
					throw new EElDCStateStorageError(131144, "File not found");
				stream.Stream = null;
				err = adapter.getFileStream(root, 1, TSBFileShareMode.ssmNone, stream);
				if (err != 0)
					throw new EElDCStateStorageError(131145, String.format("Could not open state file: %d", new Object[]{err}));

				Result = stream.Stream;
			}
			finally
			{
				{Object[] localObj_stream = {stream}; SBUtils.freeAndNil(localObj_stream); stream = (TElVFSOutputFileStream) localObj_stream[0];}
			}
		}
		finally
		{
			FCS.done();
		}
		return Result;
	}
	/**
	 * Checks that root + name + ".pre" exists before deleting it, so a missing file gives the
	 * not-found error instead of an adapter code.
	 */
	public void deletePreSignedStream(String name)
	{
		TElCustomFileSystemAdapter adapter;
		String root;
		int err;
		String[] fpath_str = new String[1];
		system.fpc_initialize_array_unicodestring(fpath_str,0);
		FCS.waitToWrite();
		try {
			adapter = currentFSAdapter();
			root = FStorageRoot;
			if (!SBStrUtils.stringEndsWith(root, system.fpc_uchar_to_unicodestr(adapter.getPathSeparator())) && !SBStrUtils.stringEndsWith(root, system.fpc_uchar_to_unicodestr(adapter.getPathSeparator2())))
			{
				fpath_str[0] = root;
				system.fpc_unicodestr_concat(fpath_str, root, system.fpc_uchar_to_unicodestr(adapter.getPathSeparator()));
				root = fpath_str[0];
			}
			fpath_str[0] = root;
			system.fpc_unicodestr_concat_multi(fpath_str, new String[] {root, name, ".pre"});
			root = fpath_str[0];
			if (!adapter.fileExists(root))
				throw new EElDCStateStorageError(131144, "File not found");
			err = adapter.fileDelete(root);
			if (err != 0)
				throw new EElDCStateStorageError(131143, String.format("Failed to delete file: %d", new Object[]{err}));

		}
		finally
		{
			FCS.done();
		}

	}

	public static void fpc_init_typed_consts_helper()
	{
	}

	// Auxiliary general methods
	protected final TElCustomFileSystemAdapter currentFSAdapter()
	{
		TElCustomFileSystemAdapter Result = null;
		Result = FFileSystemAdapter;
		if (Result == null)
			Result = FDefaultFSAdapter;
		return Result;
	}

	// Property accessors and mutators

	public TElCustomFileSystemAdapter getFileSystemAdapter()
	{
		return FFileSystemAdapter;
	}

	public String getStorageRoot()
	{
		return FStorageRoot;
	}

	public final void setFileSystemAdapter(TElCustomFileSystemAdapter v)
	{
		FFileSystemAdapter = v;
	}

	public void setStorageRoot(String v)
	{
		FStorageRoot = v;
	}
}
