package obnorix.Office;

import org.freepascal.rtl.TObject;
import org.freepascal.rtl.system;

import obnorix.Base.ArrayList;
import obnorix.Base.SBStrUtils;
import obnorix.Base.SBStreams;
import obnorix.Base.SBUtils;
import obnorix.Base.TElMemoryStream;
import obnorix.Base.TElStream;
import obnorix.Base.TElStringList;
import obnorix.Base.TSBBoolean;
import obnorix.XML.TElXMLDOMDocument;
import obnorix.ZIP.TElArchiveDirectoryEntry;
import obnorix.ZIP.TElZipArchiveDirectoryEntry;
import obnorix.ZIP.TElZipReader;
import obnorix.ZIP.TElZipWriter;
import obnorix.ZIP.TSBZipCompressionFinishedEvent;
import obnorix.ZIP.TSBZipCompressionStreamNeededEvent;

//
// Class representing an OpenOffice package
//
public class TElOpenOfficePackage extends TObject 
{
	/**
	 * When freeOnClose is false, this package does not own the stream. The owner is notified
	 * instead, and nothing happens if no handler is set.
	 */
	final void doCloseTemporaryStream(TElStream stream, boolean freeOnClose)
	{
		if (!freeOnClose)
		{
			if (FOnCloseTemporaryStream.method.code != null)
			{
				FOnCloseTemporaryStream.invoke(this, stream);
			}
		}
		else
		{
			Object[] streamRef = {stream};
			SBUtils.freeAndNil(streamRef);
			stream = (TElStream) streamRef[0];
		}
	}
	
	/**
	 * Calls OnCreateTemporaryStream if a handler is set. When the handler returns no stream, a
	 * memory stream is used instead and freeOnClose is forced to true, so the caller always gets a
	 * non-null stream.
	 */
	final void doCreateTemporaryStream(long size, TElStream[] stream, TSBBoolean freeOnClose)
	{
		stream[0] = null;
		TSBBoolean.assign(true).fpcDeepCopy(freeOnClose);
		if (FOnCreateTemporaryStream.method.code != null)
		{
			TElOfficeCreateTemporaryStreamEventParams createStreamParams = new TElOfficeCreateTemporaryStreamEventParams();
			try
			{
				FOnCreateTemporaryStream.invoke(this, size, createStreamParams);
				stream[0] = createStreamParams.Stream;
				TSBBoolean.assign(createStreamParams.FreeOnClose).fpcDeepCopy(freeOnClose);
			}
			finally
			{
				// The event params object is always freed here. Only its Stream and FreeOnClose
				// values are taken out before that.
				Object[] paramsRef = {createStreamParams};
				SBUtils.freeAndNil(paramsRef);
				createStreamParams = (TElOfficeCreateTemporaryStreamEventParams) paramsRef[0];
			}
		}
		
		if (stream[0] == null)
		{
			stream[0] = new TElMemoryStream();
			TSBBoolean.assign(true).fpcDeepCopy(freeOnClose);
		}
	}
	
	/**
	 * Reads the manifest and the mimetype from the opened archive. An exception is raised if
	 * either entry is missing.
	 */
	final void extractPackageInfo()
	{
		byte[] mimetypeData = {};
		TElXMLDOMDocument manifestDoc = null;
		TElStream manifestStream = null;
		TElStream mimetypeStream = null;
		
		// set the compression level
		
		TElZipArchiveDirectoryEntry entry = FZipReader.getDirectory().entryWithPath("META-INF/manifest.xml");
		if (entry == null)
		{
			// Level 6 is the default when the archive has no manifest entry. Otherwise the
			// manifest entry's own level is reused for rewriting.
			FCompressionLevel = 6;
		}
		else
		{
			FCompressionLevel = entry.getCompressionLevel();
		}
		
		try
		{
			// read manifest XML
			
			manifestStream = getStream("META-INF/manifest.xml");
			if (manifestStream == null)
				throw new EElOfficePackageError(733704, "Manifest stream not found");
			
			try
			{
				manifestDoc = new TElXMLDOMDocument();
				try
				{
					manifestDoc.loadFromStream(manifestStream);
					FManifest.loadFromXML(manifestDoc.getDocumentElement());
				}
				finally
				{
					Object[] docRef = {manifestDoc};
					SBUtils.freeAndNil(docRef);
					manifestDoc = (TElXMLDOMDocument) docRef[0];
					// The manifest's reference to the XML element is cleared here because the
					// document that owns it has just been freed.
					FManifest.setXMLElement(null);
				}
			}
			finally
			{
				closeStream(manifestStream);
				manifestStream = null;
			}
			
			// read MIME Media Type
			
			mimetypeStream = getStream("mimetype");
			if (mimetypeStream == null)
				throw new EElOfficePackageError(733705, "MIME Media Type stream not found");
			
			
			try
			{
				// The buffer is sized to the whole mimetype stream, which is read in one call. The
				// stream size is narrowed to int.
				mimetypeData = (byte[]) system.fpc_setlength_dynarr_generic(mimetypeData, new byte[(int)SBStreams.streamSize(mimetypeStream)], false, true);
				mimetypeStream.read(mimetypeData, 0, mimetypeData != null ? mimetypeData.length : 0);
				FMimeType = SBUtils.stringOfBytes(mimetypeData);
			}
			finally
			{
				closeStream(mimetypeStream);
				mimetypeStream = null;
			}
		}
		finally
		{
			{
				byte[][] dataRef = new byte[1][];
				system.fpc_initialize_array_dynarr(dataRef, 0);
				dataRef[0] = mimetypeData;
				SBUtils.releaseArray(dataRef);
				mimetypeData = dataRef[0];
			}
		}
	}
	
	public static final void setupZipEntry(OfficePackageNestedVars180 ctx, TElZipArchiveDirectoryEntry entry)
	{
		// Only the "mimetype" entry is forced to stored. Any other entry is deflated at
		// FCompressionLevel unless the manifest marks it as encrypted, in which case it is stored.
		if (system.fpc_unicodestr_compare_equal(entry.getPath(), "mimetype") != 0)
		{
			TElOpenOfficeXMLManifestFileEntry manifestFileEntry = null;
			
			// check whether the file is encrypted and the entry has to be stored uncompressed
			
			manifestFileEntry = ctx.self.FManifest.getFileEntryByFullPath(SBStrUtils.zipPathReverseSlashes(entry.getPath()));
			
			if ((manifestFileEntry == null) || !manifestFileEntry.getIsEncrypted())
			{
				// if not, deflate the entry
				
				entry.setCompressionMethod(8);
				entry.setCompressionLevel(ctx.self.FCompressionLevel);
			}
			else
			{
				entry.setCompressionMethod(0);
			}
		}
		else
		{
			// mimetype is stored uncompressed
			
			entry.setCompressionMethod(0);
		}
	}
	
	/**
	 * Adds directory entries for every source entry except those in FDeletedPathes, descending
	 * into subdirectories. Only entries are added here; data comes later through
	 * handleCompressionStreamNeeded. Directory entries themselves are never skipped as deleted.
	 */
	public static final void addEntries(OfficePackageNestedVars180 ctx, TElZipWriter writer, TElZipArchiveDirectoryEntry reader)
	{
		TElZipArchiveDirectoryEntry srcEntry = null;
		TElZipArchiveDirectoryEntry dstEntry = null;
		
		int i_;
		int stop_;
		
		i_ = 0;
		stop_ = reader.getEntriesCount() - 1;
		if (i_ <= stop_)
		{
			do
			{
				srcEntry = reader.getEntry(i_);
				if (!srcEntry.getIsDirectory())
				{
					// skip entries marked as deleted
					
					if (ctx.self.FDeletedPathes.indexOf(srcEntry.getPath()) < 0)
					{
						dstEntry = writer.getDirectory().addEntry(srcEntry.getPath());
						setupZipEntry(ctx, dstEntry);
					}
				}
				else
				{
					// copy entries recursively
					
					dstEntry = writer.getDirectory().addEntry(srcEntry.getPath());
					dstEntry.setIsDirectory(true);
					
					addEntries(ctx, writer, srcEntry);
				}
			}
			while (i_ != stop_ && i_++ >= 0);
		}
	}
	
	public final void flush()
	{
		int i = 0;
		boolean modified = false;
		TSBBoolean createdStreams = new TSBBoolean();
		TElStream destinationStream = null;
		TElZipWriter writer = null;
		TElOfficeZipStreamInfo streamInfo = null;
		boolean rebuildManifest = false;
		boolean rebuildPackage = false;
		OfficePackageNestedVars180 ctx = new OfficePackageNestedVars180();
		ctx.self = this;
		
		// Read-only packages are never written back, so flush does nothing for them.
		if (getIsReadOnly())
			// package is opened in read-only mode
			
			return;
		
		TSBBoolean.assign(false).fpcDeepCopy(createdStreams);
		
		// A modified manifest or any pending deletion forces a full rebuild, even when no part
		// stream has been written.
		if (ctx.self.FManifest.getIsModified() || (ctx.self.FDeletedPathes.getCount() > 0))
		{
			// manifest has been modified, or some parts have been removed from the archive
			
			rebuildPackage = true;
		}
		else
		{
			// if there are any modified parts, rebuild archive contents completely
			
			i = 0;
			int stop_ = ctx.self.FStreamList.getCount() - 1;
			if (i <= stop_)
			{
				do
				{
					// A part counts as modified once it has been opened for writing, whether or
					// not any data was actually written to it.
					modified = !(((TElOfficeZipStreamInfo) ctx.self.FStreamList.getItem(i)).getIsReadOnly());
					
					if (modified)
					{
						rebuildPackage = true;
						break;
					}
				}
				while (i != stop_ && i++ >= 0);
			}
			
			// if there are any non-custom part streams, the manifest entry is written last
			
			i = 0;
			stop_ = ctx.self.FStreamList.getCount() - 1;
			if (i <= stop_)
			{
				do
				{
					// rebuildManifest is only evaluated when the manifest is unmodified and
					// nothing was deleted. When the manifest is modified, the manifest entry keeps
					// its directory position instead of being moved to the end.
					if (!((TElOfficeZipStreamInfo) ctx.self.FStreamList.getItem(i)).getCustomData())
					{
						rebuildManifest = true;
						break;
					}
				}
				while (i != stop_ && i++ >= 0);
			}
		}
		
		if (rebuildPackage)
		{
			// update manifest, if modified
			
			ctx.self.flushManifest();
			
			// create temporary stream
			
			long position = ctx.self.FStream.getPosition();
			TElStream[] tempStream = {null};
			// Temporary size estimate: 4096 bytes plus twice the archive bytes after the current
			// position. For example, 10000 remaining bytes request 4096 + 20000 = 24096 bytes. The
			// value is only a hint passed to OnCreateTemporaryStream.
			ctx.self.doCreateTemporaryStream(1024 * 4 + ((SBStreams.streamSize(ctx.self.FStream) - position) << 1), tempStream, createdStreams);
			destinationStream = tempStream[0];
			try
			{
				// build package zip
				
				writer = new TElZipWriter(null);
				try
				{
					writer.createArchive();
					writer.setCompressionAlgorithm(8);
					writer.setCompressionLevel(ctx.self.FCompressionLevel);
					
					// mimetype shall be first in the package
					
					writer.getDirectory().addEntry("mimetype").setCompressionMethod(0);
					
					// bind the event handlers
					
					writer.setOnCompressionStreamNeeded(new TSBZipCompressionStreamNeededEvent(ctx.self, "handleCompressionStreamNeeded", new Class[]{TObject.class, TElZipArchiveDirectoryEntry.class}));
					writer.setOnCompressionFinished(new TSBZipCompressionFinishedEvent(ctx.self, "handleCompressionFinished", new Class[]{TObject.class, TElZipArchiveDirectoryEntry.class}));
					
					// write the mimetype entry first
					
					destinationStream.setPosition(0);
					
					// The first compress writes an archive holding only the uncompressed mimetype
					// entry, so that entry ends up first in the output. The archive is then
					// reopened for appending the rest.
					writer.compress(destinationStream);
					writer.close();
					
					// Reopening the just-written archive keeps the mimetype entry at the front
					// while further entries are appended after it.
					writer.open(destinationStream);
					
					// add entries for the part streams
					
					i = 0;
					int stop_ = ctx.self.FStreamList.getCount() - 1;
					if (i <= stop_)
					{
						do
						{
							setupZipEntry(ctx, writer.getDirectory().addEntry(((TElOfficeZipStreamInfo) ctx.self.FStreamList.getItem(i)).getPath()));
						}
						while (i != stop_ && i++ >= 0);
					}
					
					// copy entries of the read-only package
					
					addEntries(ctx, writer, ctx.self.getZipReader().getDirectory());
					
					// Removing the manifest entry here leaves it out of this pass. It is added
					// back as the final entry once the manifest has been flushed.
					if (rebuildManifest)
					{
						// the manifest entry is added after all other entries
						
						writer.getDirectory().removeEntry("META-INF/manifest.xml");
					}
					
					// compress the output stream
					
					destinationStream.setPosition(0);
					writer.compress(destinationStream);
					writer.close();
					
					if (rebuildManifest)
					{
						// flush the manifest
						
						ctx.self.flushManifest();
						
						// open the compressed package
						
						writer.open(destinationStream);
						
						// create the updated manifest entry
						
						setupZipEntry(ctx, writer.getDirectory().addEntry("META-INF/manifest.xml"));
						
						// compress the output stream
						
						destinationStream.setPosition(0);
						writer.compress(destinationStream);
						writer.close();
					}
				}
				finally
				{
					Object[] writerRef = {writer};
					SBUtils.freeAndNil(writerRef);
					writer = (TElZipWriter) writerRef[0];
				}
				
				// write the resulting stream to the original one
				
				destinationStream.setPosition(0);
				
				// The reader must be closed before FStream is overwritten, because it reads from
				// the same stream. It is reopened at the end of flush.
				ctx.self.FZipReader.close();
				ctx.self.FStream.setPosition(ctx.self.FStreamOffset);
				SBStreams.copyStream(destinationStream, ctx.self.FStream, 0, SBStreams.streamSize(destinationStream), true);
				// Truncates the original stream after the copied data, so a shorter rebuilt
				// package leaves no trailing bytes from the old one.
				ctx.self.FStream.setLength(ctx.self.FStream.getPosition());
			}
			finally
			{
				// dispose of the temporary stream
				
				ctx.self.doCloseTemporaryStream(destinationStream, TSBBoolean.assign(createdStreams));
			}
			
			// close all part streams
			
			i = 0;
			int stop_ = ctx.self.FStreamList.getCount() - 1;
			if (i <= stop_)
			{
				do
				{
					streamInfo = (TElOfficeZipStreamInfo) ctx.self.FStreamList.getItem(i);
					if (!streamInfo.getCustomData())
					{
						// close non-custom stream
						
						ctx.self.doCloseTemporaryStream(streamInfo.getStream(), streamInfo.getFreeOnClose());
					}
					else
					{
						// notify the owner on user stream closure
						
						if (streamInfo.getStream() != null)
						{
							if (ctx.self.FOnCloseDataStream.method.code != null)
							{
								ctx.self.FOnCloseDataStream.invoke(ctx.self, streamInfo.getStream());
							}
						}
					}
					// The reference is cleared before the info object is freed, so the stream
					// itself is never freed together with its metadata.
					streamInfo.setStream(null);
					Object[] infoRef = {streamInfo};
					SBUtils.freeAndNil(infoRef);
					streamInfo = (TElOfficeZipStreamInfo) infoRef[0];
				}
				while (i != stop_ && i++ >= 0);
			}
			
			// clear the lists of part streams and deleted entries
			
			ctx.self.FStreamList.clear();
			ctx.self.FDeletedPathes.clear();
			
			// reopen the archive
			
			ctx.self.FStream.setPosition(ctx.self.FStreamOffset);
			// Reopening the reader from FStreamOffset makes later getStream calls read the rebuilt
			// archive.
			ctx.self.FZipReader.open(ctx.self.FStream);
		}
	}
	
	/**
	 * Serializes the manifest into the manifest part stream only when it is modified, then clears
	 * the modified flag.
	 */
	public final void flushManifest()
	{
		TElXMLDOMDocument manifestDoc = null;
		TElStream manifestStream = null;
		
		if (FManifest.getIsModified())
		{
			// Create a new empty XML document
			
			manifestDoc = new TElXMLDOMDocument();
			try
			{
				// Build XML from the manifest
				
				manifestDoc.appendChild(FManifest.saveToXML(manifestDoc));
				
				// Open the manifest part stream for writing
				
				manifestStream = getStream("META-INF/manifest.xml", false);
				if (manifestStream == null)
				{
					manifestStream = createStream("META-INF/manifest.xml", 1024 * 64);
				}
				
				try
				{
					manifestDoc.saveToStream(manifestStream);
					// Truncates at the written end, so an older and longer manifest leaves no
					// trailing bytes.
					manifestStream.setLength(manifestStream.getPosition());
				}
				finally
				{
					closeStream(manifestStream);
					manifestStream = null;
				}
			}
			finally
			{
				Object[] docRef = {manifestDoc};
				SBUtils.freeAndNil(docRef);
				manifestDoc = (TElXMLDOMDocument) docRef[0];
			}
			
			FManifest.setIsModified(false);
		}
	}
	
	final String normalizePath(String path)
	{
		String result = "";
		
		// Normalize the slashes
		
		result = SBStrUtils.pathNormalizeSlashes(path);
		
		// Strip a leading slash
		
		return ((result == null ? 0 : result.length()) > 0) && ((result.charAt(0) == '\\') || (result.charAt(0) == '/')) ? SBStrUtils.stringRemove(result, 1, 1) : result;
	}
	
	/**
	 * Closing a stream opened for writing is deferred until flush. Closing a custom stream only
	 * drops the stream and keeps its entry, so it can be fetched again through OnGetDataStream.
	 */
	public final void closeStream(String path)
	{
		int index = 0;
		String pathNormalized = "";
		TElOfficeZipStreamInfo streamInfo = null;
		
		// Look up the part stream given its full path
		
		pathNormalized = normalizePath(path);
		
		index = 0;
		int stop_ = FStreamList.getCount() - 1;
		if (index <= stop_)
		{
			do
			{
				if (system.fpc_unicodestr_compare_equal(((TElOfficeZipStreamInfo) FStreamList.getItem(index)).getPath(), pathNormalized) == 0)
				{
					streamInfo = (TElOfficeZipStreamInfo) FStreamList.getItem(index);
					
					// Modified streams stay open until the package is flushed
					
					if (!streamInfo.getIsReadOnly())
						return;
					
					
					// See if this is a custom stream
					
					if (!streamInfo.getCustomData())
					{
						// close non-custom stream
						
						doCloseTemporaryStream(streamInfo.getStream(), streamInfo.getFreeOnClose());
						streamInfo.setStream(null);
						
						// remove the stream from the list
						
						FStreamList.removeAt(index);
						Object[] infoRef = {streamInfo};
						SBUtils.freeAndNil(infoRef);
						streamInfo = (TElOfficeZipStreamInfo) infoRef[0];
						return;
					}
					else
					{
						// notify the owner on user stream closure
						
						if (streamInfo.getStream() != null)
						{
							if (FOnCloseDataStream.method.code != null)
							{
								FOnCloseDataStream.invoke(this, streamInfo.getStream());
							}
						}
					}
					
					// stop the procedure
					
					streamInfo.setStream(null);
					
					return;
				}
			}
			while (index != stop_ && index++ >= 0);
		}
	}
	
	/**
	 * Works like closeStream(String) but matches by stream identity. A null stream is ignored.
	 */
	public final void closeStream(TElStream stream)
	{
		int index = 0;
		TElOfficeZipStreamInfo streamInfo = null;
		
		
		if (stream == null)
			return;
		
		
		// Look up the part stream
		
		index = 0;
		int stop_ = FStreamList.getCount() - 1;
		if (index <= stop_)
		{
			do
			{
				if (((TElOfficeZipStreamInfo) FStreamList.getItem(index)).getStream() == stream)
				{
					streamInfo = (TElOfficeZipStreamInfo) FStreamList.getItem(index);
					
					// Modified streams stay open until the package is flushed
					
					if (!streamInfo.getIsReadOnly())
						return;
					
					
					streamInfo.setStream(null);
					
					// See if this is a custom stream
					
					if (!streamInfo.getCustomData())
					{
						// close non-custom stream
						
						doCloseTemporaryStream(stream, streamInfo.getFreeOnClose());
						
						// remove the stream from the list
						
						FStreamList.removeAt(index);
						Object[] infoRef = {streamInfo};
						SBUtils.freeAndNil(infoRef);
						streamInfo = (TElOfficeZipStreamInfo) infoRef[0];
					}
					else
					{
						// notify the owner on user stream closure
						
						if (stream == null)
							return;
						
						
						if (FOnCloseDataStream.method.code == null)
							return;
						
						
						FOnCloseDataStream.invoke(this, stream);
					}
					
					// stop the procedure
					
					return;
				}
			}
			while (index != stop_ && index++ >= 0);
		}
	}
	
	/**
	 * Registers a custom part with no stream yet. Its data is requested from OnGetDataStream when
	 * needed. A pending deletion of the same path is cancelled. An error is raised if the path is
	 * already registered.
	 */
	public final void createEntry(String path)
	{
		int i = 0;
		String fullPathNormalized = "";
		int f = 0;
		TElOfficeZipStreamInfo fi = null;
		
		if (FIsReadOnly)
			throw new EElOfficePackageError(733700, "Failed to create part stream (package is read-only)");
		
		
		// Normalize the path
		
		fullPathNormalized = normalizePath(path);
		
		//  See if it has been marked for deletion
		
		f = FDeletedPathes.indexOf(fullPathNormalized);
		if (f >= 0)
		{
			// Found one, remove from the list
			
			FDeletedPathes.removeAt(f);
		}
		
		// Ensure no such stream exists yet
		
		i = 0;
		int stop_ = FStreamList.getCount() - 1;
		if (i <= stop_)
		{
			do
			{
				if (system.fpc_unicodestr_compare_equal(((TElOfficeZipStreamInfo) FStreamList.getItem(i)).getPath(), fullPathNormalized) == 0)
					throw new EElOfficePackageError(733707, "The stream already exists (%s)", fullPathNormalized);
				
			}
			while (i != stop_ && i++ >= 0);
		}
		
		fi = new TElOfficeZipStreamInfo();
		fi.setStream(null);
		fi.setFreeOnClose(false);
		fi.setCustomData(true);
		fi.setArchiveEntry(null);
		fi.setPath(fullPathNormalized);
		// Marked read-only, so the part alone does not trigger a rebuild in flush.
		fi.setIsReadOnly(true);
		FStreamList.add_2(fi);
	}
	
	public final void createNew(TElStream stream, boolean ownStream)
	{
		close();
		
		// Save the stream object
		// Save stream position
		
		FStream = stream;
		FStreamOffset = stream.getPosition();
		FOwnStream = ownStream;
		FIsReadOnly = false;
		FOpened = true;
		
		// Set compression level for writing
		
		FCompressionLevel = 6;
	}
	
	/**
	 * Creates a writable temporary part stream. Creating it marks the package as modified for the
	 * next flush. An error is raised if the path is already registered.
	 */
	public final TElStream createStream(String path, long size)
	{
		int index = 0;
		TSBBoolean freeOnClose = new TSBBoolean();
		String pathNormalized = "";
		int f = 0;
		TElStream result = null;
		TElOfficeZipStreamInfo fi = null;
		
		TSBBoolean.assign(false).fpcDeepCopy(freeOnClose);
		
		if (FIsReadOnly)
			throw new EElOfficePackageError(733700, "Failed to create part stream (package is read-only)");
		
		
		// Normalize the path
		
		pathNormalized = normalizePath(path);
		
		//  See if it has been marked for deletion
		
		f = FDeletedPathes.indexOf(pathNormalized);
		if (f >= 0)
		{
			// Found one, remove from the list
			
			FDeletedPathes.removeAt(f);
		}
		
		// Ensure no such stream exists yet
		
		index = 0;
		int stop_ = FStreamList.getCount() - 1;
		if (index <= stop_)
		{
			do
			{
				if (system.fpc_unicodestr_compare_equal(((TElOfficeZipStreamInfo) FStreamList.getItem(index)).getPath(), pathNormalized) == 0)
					throw new EElOfficePackageError(733707, "The stream already exists (%s)", pathNormalized);
				
			}
			while (index != stop_ && index++ >= 0);
		}
		
		// Request the stream for storing new part
		
		TElStream[] tempStream = {null};
		doCreateTemporaryStream(size, tempStream, freeOnClose);
		result = tempStream[0];
		if (result != null)
		{
			fi = new TElOfficeZipStreamInfo();
			fi.setStream(result);
			fi.setFreeOnClose(TSBBoolean.assign(freeOnClose));
			fi.setCustomData(false);
			fi.setArchiveEntry(null);
			fi.setPath(pathNormalized);
			fi.setIsReadOnly(false);
			FStreamList.add_2(fi);
		}
		
		return result;
	}
	
	/**
	 * Drops any open stream for the path. The path is recorded as deleted only if it exists in the
	 * archive, so a part that was only created and never flushed simply disappears.
	 */
	public final void deleteStream(String path)
	{
		int index = 0;
		TElOfficeZipStreamInfo streamInfo = null;
		String pathNormalized = "";
		
		if (FIsReadOnly)
			throw new EElOfficePackageError(733699, "Failed to delete part stream (package is read-only)");
		
		
		// Normalize the path
		
		pathNormalized = normalizePath(path);
		
		// Check if this is an already opened part stream
		
		index = 0;
		int stop_ = FStreamList.getCount() - 1;
		if (index <= stop_)
		{
			do
			{
				if (system.fpc_unicodestr_compare_equal(((TElOfficeZipStreamInfo) FStreamList.getItem(index)).getPath(), pathNormalized) == 0)
				{
					streamInfo = (TElOfficeZipStreamInfo) FStreamList.getItem(index);
					
					// See if the stream is custom or temporary
					
					if (!streamInfo.getCustomData())
					{
						// close non-custom stream
						
						doCloseTemporaryStream(streamInfo.getStream(), streamInfo.getFreeOnClose());
					}
					else
					{
						// notify the owner on user stream closure
						
						if (streamInfo.getStream() != null)
						{
							if (FOnCloseDataStream.method.code != null)
							{
								FOnCloseDataStream.invoke(this, streamInfo.getStream());
							}
						}
					}
					
					streamInfo.setStream(null);
					
					// remove the entry
					
					FStreamList.removeAt(index);
					
					// release the stream metadata
					
					Object[] infoRef = {streamInfo};
					SBUtils.freeAndNil(infoRef);
					streamInfo = (TElOfficeZipStreamInfo) infoRef[0];
					break;
				}
			}
			while (index != stop_ && index++ >= 0);
		}
		
		// Mark entry as deleted if the entry exists in the package
		
		if (FDeletedPathes.indexOf(pathNormalized) < 0)
		{
			if (FZipReader.getDirectory().entryWithPath(pathNormalized) != null)
				FDeletedPathes.add(pathNormalized);
		}
	}
	
	/**
	 * close() flushes pending changes, so destroying an open package writes it back.
	 */
	@Override
	public void Destroy()
	{
		if (FOpened)
			close();
		
		
		Object[] manifestRef = {FManifest};
		SBUtils.freeAndNil(manifestRef);
		FManifest = (TElOpenOfficeXMLManifest) manifestRef[0];
		
		Object[] deletedRef = {FDeletedPathes};
		SBUtils.freeAndNil(deletedRef);
		FDeletedPathes = (TElStringList) deletedRef[0];
		
		Object[] streamListRef = {FStreamList};
		SBUtils.freeAndNil(streamListRef);
		FStreamList = (ArrayList) streamListRef[0];
		
		Object[] readerRef = {FZipReader};
		SBUtils.freeAndNil(readerRef);
		FZipReader = (TElZipReader) readerRef[0];
		
		super.Destroy();
	}
	
	public final TElStream getStream(String path)
	{
		return getStream(path, true);
	}
	
	/**
	 * Lookup order is: deleted paths (returns null), registered part streams, then archive entries
	 * extracted into a new temporary stream. Returns null for directories and unknown paths.
	 */
	public final TElStream getStream(String path, boolean readOnly)
	{
		TSBBoolean freeOnClose = new TSBBoolean();
		int i = 0;
		String pathNormalized = "";
		int f = 0;
		TElZipArchiveDirectoryEntry entry = null;
		TElStream result = null;
		TElOfficeZipStreamInfo entryInfo = null;
		
		// Write access on a read-only package is refused before any lookup.
		if (FIsReadOnly && !readOnly)
			throw new EElOfficePackageError(733706, "Failed to open part stream for writing");
		
		
		TSBBoolean.assign(false).fpcDeepCopy(freeOnClose);
		
		// Normalize the path
		
		pathNormalized = normalizePath(path);
		
		// See if it has been marked for deletion
		
		f = FDeletedPathes.indexOf(pathNormalized);
		if (f < 0)
		{
			// Check if we have a part stream with this name
			
			i = 0;
			int stop_ = FStreamList.getCount() - 1;
			if (i <= stop_)
			{
				do
				{
					if (system.fpc_unicodestr_compare_equal(((TElOfficeZipStreamInfo) FStreamList.getItem(i)).getPath(), pathNormalized) == 0)
					{
						// Found one, return the stream
						// Seek to the stream start
						
						result = ((TElOfficeZipStreamInfo) FStreamList.getItem(i)).getStream();
						if (result == null)
						{
							// A part without an open stream cannot be opened for writing
							
							if (!readOnly)
								throw new EElOfficePackageError(733706, "Failed to open part stream for writing");
							
							
							// Check if we have to use a custom stream
							
							if (((TElOfficeZipStreamInfo) FStreamList.getItem(i)).getCustomData())
							{
								// Using custom stream, request for it
								
								if (FOnGetDataStream.method.code != null)
								{
									result = FOnGetDataStream.invoke(this, pathNormalized);
									((TElOfficeZipStreamInfo) FStreamList.getItem(i)).setStream(result);
								}
							}
							
							if (result == null)
							{
								return result;
							}
						}
						
						// Existing streams are rewound, so every caller reads from the start.
						result.setPosition(0);
						if (!readOnly)
						{
							// Update read-only state of the stream, if demanded for writing
							
							if (((TElOfficeZipStreamInfo) FStreamList.getItem(i)).getIsReadOnly())
							{
								((TElOfficeZipStreamInfo) FStreamList.getItem(i)).setIsReadOnly(false);
							}
						}
						
						return result;
					}
				}
				while (i != stop_ && i++ >= 0);
			}
			
			// See if we have such stream as an entry in zip file
			
			entry = FZipReader.getDirectory().entryWithPath(pathNormalized);
			if (entry != null)
			{
				if (!entry.getIsDirectory())
				{
					// Creating temporary stream
					
					TElStream[] tempStream = {null};
					doCreateTemporaryStream(entry.getFileSize(), tempStream, freeOnClose);
					result = tempStream[0];
					if (result != null)
					{
						// Register part metadata in the list
						
						entryInfo = new TElOfficeZipStreamInfo();
						entryInfo.setStream(result);
						entryInfo.setFreeOnClose(TSBBoolean.assign(freeOnClose));
						entryInfo.setCustomData(false);
						entryInfo.setArchiveEntry(entry);
						entryInfo.setPath(pathNormalized);
						// A part extracted for writing is flagged non-read-only, which makes flush
						// rebuild the package.
						entryInfo.setIsReadOnly(readOnly);
						
						FStreamList.add_2(entryInfo);
						entryInfo = null;
						
						// Extract the stream
						
						entry.setExtractionStream(result);
						try
						{
							FZipReader.extract(entry, "");
						}
						finally
						{
							entry.setExtractionStream(null);
						}
						
						// Reset the stream position
						
						result.setPosition(0);
					}
				}
			}
		}
		
		return result;
	}
	
	// Handlers for TElZipWriter events
	
	final TElStream handleCompressionStreamNeeded(TObject sender, TElZipArchiveDirectoryEntry entry)
	{
		TElStream result = null;
		result = getStream(entry.getPath());
		if (result != null)
			result.setPosition(0);
		
		entry.setInputStream(result);
		
		return result;
	}
	
	final void handleCompressionFinished(TObject sender, TElZipArchiveDirectoryEntry entry)
	{
		// Close the stream straight on completion, as it's no longer needed
		
		if (entry.getInputStream() != null)
		{
			// Releases read-only streams right after they are compressed. Writable ones stay open
			// until flush clears the list.
			closeStream(entry.getInputStream());
			entry.setInputStream(null);
		}
	}
	
	public final void open(TElStream stream)
	{
		open(stream, false, false);
	}
	
	public final void open(TElStream stream, boolean ownStream)
	{
		open(stream, ownStream, false);
	}
	
	/**
	 * Any previously open package is closed (and flushed) first. On failure the package is closed
	 * again before the error is rethrown.
	 */
	public final void open(TElStream stream, boolean ownStream, boolean isReadOnly)
	{
		close();
		
		// Save the stream object
		// Save stream position
		
		FStream = stream;
		FStreamOffset = stream.getPosition();
		FOwnStream = ownStream;
		FIsReadOnly = isReadOnly;
		FOpened = true;
		
		try
		{
			// Open the archive
			// Extract manifest and mimetype info
			
			FZipReader.open(FStream);
			extractPackageInfo();
		}
		catch (Throwable e)
		{
			close();
			throw e;
		}
	}
	
	/**
	 * Takes over the given reader in place of the internal one, which is freed. Reading starts at
	 * the given offset rather than the stream's current position.
	 */
	public final void open(TElStream stream, long offset, boolean ownStream, boolean isReadOnly, TElZipReader reader)
	{
		close();
		
		Object[] readerRef = {FZipReader};
		SBUtils.freeAndNil(readerRef);
		
		// Save the stream object and zip reader
		// Save stream position
		
		FZipReader = reader;
		
		FStream = stream;
		FStreamOffset = offset;
		FOwnStream = ownStream;
		FIsReadOnly = isReadOnly;
		FOpened = true;
		
		try
		{
			// Extract manifest and mimetype info
			
			extractPackageInfo();
		}
		catch (Throwable e)
		{
			close();
			throw e;
		}
	}
	
	/**
	 * Writes the mimetype part and also records the media type on the manifest root entry "/",
	 * creating that entry if it is missing.
	 */
	public final void setMimeType(String value)
	{
		byte[] mimetypeData = {};
		TElStream mimetypeStream = null;
		TElOpenOfficeXMLManifestFileEntry entry = null;
		
		FMimeType = value;
		try
		{
			mimetypeData = SBUtils.bytesOfString(FMimeType);
			
			// Create or open mimetype output stream
			
			mimetypeStream = getStream("mimetype", false);
			if (mimetypeStream == null)
			{
				mimetypeStream = createStream("mimetype", mimetypeData != null ? mimetypeData.length : 0);
			}
			
			// Write the new mimetype
			
			try
			{
				
				mimetypeStream.write(mimetypeData, 0, mimetypeData != null ? mimetypeData.length : 0);
				mimetypeStream.setLength(mimetypeStream.getPosition());
			}
			finally
			{
				closeStream(mimetypeStream);
				mimetypeStream = null;
			}
			
			// Save MIME media type to the root manifest entry
			
			entry = FManifest.getFileEntryByFullPath("/");
			if (entry != null)
			{
				entry.setMediaType(FMimeType);
			}
			else
			{
				FManifest.add("/", FMimeType);
			}
		}
		finally
		{
			{
				byte[][] dataRef = new byte[1][];
				system.fpc_initialize_array_dynarr(dataRef, 0);
				dataRef[0] = mimetypeData;
				SBUtils.releaseArray(dataRef);
				mimetypeData = dataRef[0];
			}
		}
	}
	
	/**
	 * Deleted paths report false even if the archive still contains them. Directories are never
	 * reported as streams.
	 */
	public final boolean streamExists(String path)
	{
		String pathNormalized = "";
		int index = 0;
		TElArchiveDirectoryEntry entry = null;
		
		// Normalize the path
		
		pathNormalized = normalizePath(path);
		
		// See if it has been marked for deletion
		
		if (FDeletedPathes.indexOf(pathNormalized) >= 0)
			return false;
		
		
		// Check if we have a part stream with this name
		
		index = 0;
		int stop_ = FStreamList.getCount() - 1;
		if (index <= stop_)
		{
			do
			{
				if (system.fpc_unicodestr_compare_equal(((TElOfficeZipStreamInfo) FStreamList.getItem(index)).getPath(), pathNormalized) == 0)
				{
					// Found one, return true
					
					return true;
				}
			}
			while (index != stop_ && index++ >= 0);
		}
		
		// See if we have such stream as an entry in zip file
		
		entry = FZipReader.getDirectory().entryWithPath(pathNormalized);
		return (entry != null) && !entry.getIsDirectory();
	}
	
	
	public static void fpc_init_typed_consts_helper()
	{
	}
	
	static
	{
		fpc_init_typed_consts_helper();
	}
	
	int FCompressionLevel;
	// True, if the package is opened in read-only mode
	boolean FIsReadOnly;
	boolean FOpened;
	// True, if we take ownership of the stream
	boolean FOwnStream;
	// Input & Output stream
	TElStream FStream;
	/**
	 * Position of the package within FStream. Flush writes and reopen read from this offset.
	 */
	long FStreamOffset;
	// Reference to event OnCloseTemporaryStream
	TSBOfficeCloseTemporaryStreamEvent FOnCloseTemporaryStream = new TSBOfficeCloseTemporaryStreamEvent();
	// Reference to event OnCreateTemporaryStream
	TSBOfficeCreateTemporaryStreamEvent FOnCreateTemporaryStream = new TSBOfficeCreateTemporaryStreamEvent();
	// Reference to event OnGetDataStream
	TSBOfficeGetDataStreamEvent FOnGetDataStream = new TSBOfficeGetDataStreamEvent();
	// Reference to event OnCloseDataStream
	TSBOfficeCloseDataStreamEvent FOnCloseDataStream = new TSBOfficeCloseDataStreamEvent();
	// ZIP archive reader
	TElZipReader FZipReader = new TElZipReader(null);
	// List of the opened part streams
	ArrayList FStreamList = new ArrayList();
	// List of the deleted streams
	TElStringList FDeletedPathes = new TElStringList();
	// OpenOffice package manifest
	TElOpenOfficeXMLManifest FManifest = new TElOpenOfficeXMLManifest();
	// Mime media type of the package
	String FMimeType = "";
	
	
	/**
	 * Does nothing when not opened. Otherwise it flushes first, so all pending changes are written
	 * before streams are released. The stream is freed only if it is owned.
	 */
	public final void close()
	{
		if (FOpened)
		{
			// Flush package contents
			
			flush();
			
			// Reset package info
			
			FManifest.clear();
			FMimeType = "";
			
			// Close all part streams, if any left
			
			TElOfficeZipStreamInfo streamInfo = null;
			int i_;
			int stop_;
			
			i_ = 0;
			stop_ = FStreamList.getCount() - 1;
			if (i_ <= stop_)
			{
				do
				{
					streamInfo = (TElOfficeZipStreamInfo) FStreamList.getItem(i_);
					if (!streamInfo.getCustomData())
					{
						// close non-custom stream
						
						doCloseTemporaryStream(streamInfo.getStream(), streamInfo.getFreeOnClose());
					}
					else
					{
						// notify the owner on user stream closure
						
						if (streamInfo.getStream() != null)
						{
							if (FOnCloseDataStream.method.code != null)
							{
								FOnCloseDataStream.invoke(this, streamInfo.getStream());
							}
						}
					}
					streamInfo.setStream(null);
					Object[] infoRef = {streamInfo};
					SBUtils.freeAndNil(infoRef);
					streamInfo = (TElOfficeZipStreamInfo) infoRef[0];
				}
				while (i_ != stop_ && i_++ >= 0);
			}
			
			FStreamList.clear();
			FDeletedPathes.clear();
			
			// Close the archive
			
			FZipReader.close();
			
			// Reset stream
			
			if (!FOwnStream)
			{
				// Do not free, we don't own it
				
				FStream = null;
			}
			else
			{
				Object[] streamRef = {FStream};
				SBUtils.freeAndNil(streamRef);
				FStream = (TElStream) streamRef[0];
			}
			
			FStreamOffset = 0;
			
			FOwnStream = false;
			FOpened = false;
		}
	}
	
	
	// Compression level
	
	public int getCompressionLevel()
	{
		return FCompressionLevel;
	}
	
	public void setCompressionLevel(int value)
	{
		FCompressionLevel = value;
	}
	
	
	// Read-only flag
	
	public boolean getIsReadOnly()
	{
		return FIsReadOnly;
	}
	
	
	// Manifest of the package
	
	public TElOpenOfficeXMLManifest getManifest()
	{
		return FManifest;
	}
	
	
	// Mime media type of the package
	
	public String getMimeType()
	{
		return FMimeType;
	}
	
	
	// OnCloseDataStream event handler
	
	public TSBOfficeCloseDataStreamEvent getOnCloseDataStream()
	{
		TSBOfficeCloseDataStreamEvent tmp = new TSBOfficeCloseDataStreamEvent();
		FOnCloseDataStream.fpcDeepCopy(tmp);
		return tmp;
	}
	
	public void setOnCloseDataStream(TSBOfficeCloseDataStreamEvent value)
	{
		value.fpcDeepCopy(FOnCloseDataStream);
	}
	
	
	// OnCloseTemporaryStream event handler
	
	public TSBOfficeCloseTemporaryStreamEvent getOnCloseTemporaryStream()
	{
		TSBOfficeCloseTemporaryStreamEvent tmp = new TSBOfficeCloseTemporaryStreamEvent();
		FOnCloseTemporaryStream.fpcDeepCopy(tmp);
		return tmp;
	}
	
	public void setOnCloseTemporaryStream(TSBOfficeCloseTemporaryStreamEvent value)
	{
		value.fpcDeepCopy(FOnCloseTemporaryStream);
	}
	
	
	// OnCreateTemporaryStream event handler
	
	public TSBOfficeCreateTemporaryStreamEvent getOnCreateTemporaryStream()
	{
		TSBOfficeCreateTemporaryStreamEvent tmp = new TSBOfficeCreateTemporaryStreamEvent();
		FOnCreateTemporaryStream.fpcDeepCopy(tmp);
		return tmp;
	}
	
	public void setOnCreateTemporaryStream(TSBOfficeCreateTemporaryStreamEvent value)
	{
		value.fpcDeepCopy(FOnCreateTemporaryStream);
	}
	
	
	// OnGetDataStream event handler
	
	public TSBOfficeGetDataStreamEvent getOnGetDataStream()
	{
		TSBOfficeGetDataStreamEvent tmp = new TSBOfficeGetDataStreamEvent();
		FOnGetDataStream.fpcDeepCopy(tmp);
		return tmp;
	}
	
	public void setOnGetDataStream(TSBOfficeGetDataStreamEvent value)
	{
		value.fpcDeepCopy(FOnGetDataStream);
	}
	
	
	// ZIP reader used internally
	
	public TElZipReader getZipReader()
	{
		return FZipReader;
	}
}
