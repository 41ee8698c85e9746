/*
 * Writes a single-member gzip archive. createArchive or open prepares the state. add loads one
 * file or stream fully into memory and fills the header attributes, and a compress overload picks
 * the destination and runs internalCompress. internalCompress passes a CompressFrame through three
 * static helpers: internalBeginCompression gets the input (the added data or a stream from the
 * OnCompressionStreamNeeded handler), checks the settings and writes the header;
 * internalUpdateCompression feeds chunks of up to 64 KiB to a single TElGZipCompressingUnit until
 * FFileSize bytes are processed; internalFinishCompression finalizes the unit and writes the CRC32
 * and size trailer. FAttributes, FFileSize and FProcessed are the state these steps share, so add
 * or the handler must set them before compression starts.
 */
package obnorix.ZIP;

import org.freepascal.rtl.system;

import obnorix.Base.EElLicenseError;
import obnorix.Base.SBBufferUtils;
import obnorix.Base.SBCustomFSAdapter;
import obnorix.Base.SBDateUtils;
import obnorix.Base.SBStrUtils;
import obnorix.Base.SBStreams;
import obnorix.Base.SBUtils;
import obnorix.Base.TElCustomFileSystemAdapter;
import obnorix.Base.TElMemoryStream;
import obnorix.Base.TElStream;
import obnorix.Base.TElVFSEntryInformation;
import obnorix.Base.TElVFSOutputFileStream;
import obnorix.Base.TSBBaseObject;
import obnorix.Base.TSBBoolean;
import obnorix.Base.TSBFileShareMode;
import obnorix.Base.TSBInteger;
import obnorix.Base.TSBSeekOrigin;

/**
 * <p>GZip Writer.</p>
 */
public class TElGZipWriter extends TElGZipReader {
	/**
	 * Output position where the current compression run began; it is 0 when the opened archive is
	 * rewritten in place.
	 */
	protected long FOutputStreamBeginOffset;
	/**
	 * True when the output is the archive's own work stream: writing then restarts at offset 0,
	 * and compress(String) does not free that stream afterwards.
	 */
	protected boolean FSameArchive;
	/**
	 * Consulted only when add has not supplied input; the stream it returns is the data to
	 * compress.
	 */
	protected TSBGZipCompressionStreamNeededEvent FOnCompressionStreamNeeded = new TSBGZipCompressionStreamNeededEvent();
	
	static {
		fpc_init_typed_consts_helper();
	}
	
	/**
	 * In-memory copy of the data given to add; a non-null value means the archive already holds
	 * its one file.
	 */
	protected TElStream FInputStream;
	protected TElStream FOutputStream;
	protected boolean FOwnOutputStream;
	/**
	 * Stream actually read during compression, either FInputStream or the stream returned by the
	 * handler.
	 */
	protected TElStream FCompressionStream;
	protected boolean FOwnCompressionStream;
	/**
	 * Number of bytes to read from FCompressionStream; the compression loop stops once FProcessed
	 * reaches it.
	 */
	protected long FFileSize;
	/**
	 * Checked to lie in 1..9 when compression starts; the default is 6.
	 */
	protected int FCompressionLevel;
	/**
	 * Checked to be at most 250, compared as unsigned, when compression starts; the default is 30.
	 */
	protected int FWorkFactor;
	
	// State shared by internalCompress and its helper procedures.
	static final class CompressFrame {
		public TElGZipWriter self;
		
	}
	
	/**
	 * Gives internalBeginCompression and createCompressionProcessingUnits access to the writer
	 * through the parent CompressFrame.
	 */
	static final class BeginCompressionFrame {
		public CompressFrame parent;
		
	}
	
	/**
	 * Fills streams[0] with the input to compress. Data from add takes priority over the handler,
	 * and both sources are marked as not owned by the writer.
	 */
	protected final void doCompressionStreamNeeded(TElStream[] streams) {
		currentFSAdapter();
		
		streams[0] = null;
		if (FInputStream == null) {
			
			// Without an assigned handler, streams[0] stays null and internalBeginCompression
			// raises "No input for compression".
			if (FOnCompressionStreamNeeded.method.code != null) {
				 FOwnCompressionStream = false;
				 
				streams[0] = FOnCompressionStreamNeeded.invoke(this);
				if (streams[0] != null) {
					// Only the bytes from the current position onward are compressed; e.g. a
					// 1000-byte stream at position 200 gives FFileSize 800, which is also the size
					// written in the trailer.
					FFileSize = streams[0].getLength() - streams[0].getPosition();
					FAttributes.setFileSize(FFileSize);
				}
			}
		}
		else {
			FOwnCompressionStream = false;
			streams[0] = FInputStream;
			// Rewind so that a repeated compress call reads the added data from its start again.
			FInputStream.setPosition(0);
		}
	}
	
	/**
	 * Runs one full compression from header to trailer into FOutputStream, which the calling
	 * compress overload has already set.
	 */
	protected final void internalCompress() {
		CompressFrame frame = new CompressFrame();
		frame.self = this;
		
		// The buffer is sized to match the 65536-byte chunk limit in internalUpdateCompression.
		FBuffer = (byte[]) system.fpc_setlength_dynarr_generic(FBuffer, new byte[65536], false, true);
		
		if (!frame.self.FSameArchive) {
			// A separate output stream keeps whatever precedes its current position; the gzip data
			// starts there.
			long position = frame.self.FOutputStream.getPosition();
			frame.self.FOutputStreamBeginOffset = position;
		}
		else {
			// Rewriting the opened archive starts over at offset 0.
			frame.self.FOutputStreamBeginOffset = 0;
			frame.self.FOutputStream.seek(0, TSBSeekOrigin.soFromBeginning);
		}
		
		// Errors raised here, such as no input or invalid settings, come before the try, so
		// internalFinishCompression does not run for them.
		internalBeginCompression(frame);
		try {
			// The loop is driven by FFileSize from add() or the handler's stream, not by end of
			// stream. FProcessed is reset to 0 in internalBeginCompression before the first step.
			while ((frame.self.FFileSize > frame.self.FProcessed)) {
				internalUpdateCompression(frame);
			}
			
		}
		finally {
			// This also runs on cancel or any other failure, so the trailer is still written and
			// the units are released before the exception propagates.
			internalFinishCompression(frame);
		}
		
		// Cuts off anything left after the trailer, e.g. the tail of a longer archive that was
		// overwritten in place.
		frame.self.FOutputStream.setLength(frame.self.FOutputStream.getPosition());
	}
	
	/**
	 * Gets the input stream, creates the compressing unit and writes the gzip header to
	 * FOutputStream. The header is grown step by step as the optional fields are added.
	 */
	public static final void internalBeginCompression(CompressFrame parentFrame) {
		BeginCompressionFrame frame = new BeginCompressionFrame();
		byte[] hdr = new byte[0];
		byte[] tmp = new byte[0];
		
		frame.parent = parentFrame;
		
		TElStream[] streamHolder = {frame.parent.self.FCompressionStream};
		frame.parent.self.doCompressionStreamNeeded(streamHolder);
		frame.parent.self.FCompressionStream = streamHolder[0];
		
		if (frame.parent.self.FCompressionStream == null) {
			 throw new EElGZipError("No input for compression");
		}
		
		createCompressionProcessingUnits(frame);
		
		try {
			// Fixed 10-byte part: the two gzip identification bytes, method 8 (deflate), the flag
			// byte, 4 bytes of modification time, the extra flags and the file system code.
			hdr = (byte[]) system.fpc_setlength_dynarr_generic(hdr, new byte[10], false, true);
			hdr[0] = 31;
			hdr[1] = -117;
			hdr[2] = 8;
			// The flag byte is written as stored in the attributes; the optional fields below are
			// appended according to the separate HasExtra, HasName, HasComment and HasCRC values.
			hdr[3] = (byte) (frame.parent.self.FAttributes.getFlag() & 0xFF);
			tmp = SBArcGZip.decToBytes(SBDateUtils.dateTimeToUnixTime(frame.parent.self.FAttributes.getModifyTime()), 4);
			// bytes 4..7 hold the modification time
			SBBufferUtils.sbMove(tmp, 0, hdr, 4, 4);
			hdr[8] = (byte) (frame.parent.self.FAttributes.getExtraFlag() & 0xFF);
			hdr[9] = (byte) (frame.parent.self.FAttributes.getFileSystemCode() & 0xFF);
			
			// Extra field is a 2-byte length followed by the data; e.g. 6 bytes of extra data grow
			// the header from 10 to 12 bytes and then to 18.
			if (frame.parent.self.FAttributes.getHasExtra()) {
				hdr = (byte[]) system.fpc_setlength_dynarr_generic(hdr, new byte[(hdr != null ? hdr.length : 0) + 2], false, true);
				tmp = SBArcGZip.decToBytes(((frame.parent.self.FAttributes.getExtraField() != null ? frame.parent.self.FAttributes.getExtraField().length : 0)), 2);
				hdr[(hdr != null ? hdr.length : 0) - 2] = (byte) (tmp[0] & 0xFF);
				hdr[(hdr != null ? hdr.length : 0) - 1] = (byte) (tmp[1] & 0xFF);
				hdr = (byte[]) system.fpc_setlength_dynarr_generic(hdr, new byte[(hdr != null ? hdr.length : 0) + (frame.parent.self.FAttributes.getExtraField() != null ? frame.parent.self.FAttributes.getExtraField().length : 0)], false, true);
				
				
				SBBufferUtils.sbMove(frame.parent.self.FAttributes.getExtraField(), 0, hdr, (hdr != null ? hdr.length : 0) - (frame.parent.self.FAttributes.getExtraField() != null ? frame.parent.self.FAttributes.getExtraField().length : 0), (frame.parent.self.FAttributes.getExtraField() != null ? frame.parent.self.FAttributes.getExtraField().length : 0));
			}
			
			// The name and the comment are each converted by filenameToBytes and followed by a
			// zero terminator byte.
			if (frame.parent.self.FAttributes.getHasName()) {
				tmp = frame.parent.self.filenameToBytes(frame.parent.self.FAttributes.getFileName());
				hdr = (byte[]) system.fpc_setlength_dynarr_generic(hdr, new byte[(hdr != null ? hdr.length : 0) + (tmp != null ? tmp.length : 0)], false, true);
				
				SBBufferUtils.sbMove(tmp, 0, hdr, (hdr != null ? hdr.length : 0) - (tmp != null ? tmp.length : 0), (tmp != null ? tmp.length : 0));
				hdr = (byte[]) system.fpc_setlength_dynarr_generic(hdr, new byte[(hdr != null ? hdr.length : 0) + 1], false, true);
				hdr[(hdr != null ? hdr.length : 0) - 1] = 0;
			}
			
			if (frame.parent.self.FAttributes.getHasComment()) {
				tmp = frame.parent.self.filenameToBytes(frame.parent.self.FAttributes.getComment());
				hdr = (byte[]) system.fpc_setlength_dynarr_generic(hdr, new byte[(hdr != null ? hdr.length : 0) + (tmp != null ? tmp.length : 0)], false, true);
				
				SBBufferUtils.sbMove(tmp, 0, hdr, (hdr != null ? hdr.length : 0) - (tmp != null ? tmp.length : 0), (tmp != null ? tmp.length : 0));
				hdr = (byte[]) system.fpc_setlength_dynarr_generic(hdr, new byte[(hdr != null ? hdr.length : 0) + 1], false, true);
				hdr[(hdr != null ? hdr.length : 0) - 1] = 0;
			}
			
			// The 2-byte header CRC is the CRC16 value already stored in the attributes; it is not
			// computed here.
			if (frame.parent.self.FAttributes.getHasCRC()) {
				hdr = (byte[]) system.fpc_setlength_dynarr_generic(hdr, new byte[(hdr != null ? hdr.length : 0) + 2], false, true);
				tmp = SBArcGZip.decToBytes((frame.parent.self.FAttributes.getCRC16() & 0xFFFFFFFFL), 2);
				SBBufferUtils.sbMove(tmp, 0, hdr, (hdr != null ? hdr.length : 0) - 2, 2);
			}
			
			// The header is written in one call, only after it is fully assembled.
			frame.parent.self.FOutputStream.write(hdr, 0, hdr != null ? hdr.length : 0);
		}
		finally {
			byte[][] hdrHolder = {hdr};
			SBUtils.releaseArray(hdrHolder);
			hdr = hdrHolder[0];
			byte[][] tmpHolder = {tmp};
			SBUtils.releaseArray(tmpHolder);
			tmp = tmpHolder[0];
		}
		
		// The counter is reset after the header is written, so progress and the loop count input
		// bytes only.
		frame.parent.self.FProcessed = 0;
	}
	
	/**
	 * Clears the previous units, validates the settings and installs exactly one compressing unit
	 * that writes to FOutputStream.
	 */
	public static final void createCompressionProcessingUnits(BeginCompressionFrame frame) {
		frame.parent.self.clearProcessingUnits();
		// XOR with 0x80000000 turns the signed comparison into an unsigned one. The bounds work
		// out to 1 and 9, so 0, 10 or any negative level, which reads as a huge unsigned value, is
		// rejected.
		if (((frame.parent.self.FCompressionLevel ^ 0x80000000) < (0xFFFFFFFF - 0x7FFFFFFE)) || ((frame.parent.self.FCompressionLevel ^ 0x80000000) > (0xFFFFFFFF - 0x7FFFFFF6))) {
			throw new EElGZipError("Invalid compression level");
		}
		// Same unsigned comparison with a bound of 250: values from 0 to 250 pass, while 251 or
		// any negative value fails.
		if (((frame.parent.self.FWorkFactor ^ 0x80000000) > (0xFFFFFFFF - 0x7FFFFF05))) {
			throw new EElGZipError("Invalid work factor");
		}
		// An empty slot is added first and then replaced with the unit, so item 0 is the
		// compressing unit.
		frame.parent.self.FProcessingUnits.add((byte[]) null);
		frame.parent.self.FProcessingUnits.setItem(0, new TElGZipCompressingUnit());
		((TElGZipCompressingUnit) frame.parent.self.FProcessingUnits.getItem(0)).setOutputStream(frame.parent.self.FOutputStream);
		((TElGZipCompressingUnit) frame.parent.self.FProcessingUnits.getItem(0)).setCompressionLevel(frame.parent.self.FCompressionLevel);
		// Only one unit exists, so this loop initializes item 0.
		for (int i = 0, last = frame.parent.self.FProcessingUnits.getCount() - 1; i <= last; i++) {
			((TElGZipCompressingUnit) frame.parent.self.FProcessingUnits.getItem(i)).initializeProcessing();
		}
	}
	
	/**
	 * One loop step reads at most 65536 bytes, limited to what remains; e.g. with FFileSize 150000
	 * the steps read 65536, 65536 and then 18928 bytes.
	 */
	public static final void internalUpdateCompression(CompressFrame frame) {
		TSBBoolean cancel = new TSBBoolean();
		int s = 0;
		TSBBoolean.assign(false).fpcDeepCopy(cancel);
		s = 65536;
		if (s > (frame.self.FFileSize - frame.self.FProcessed)) {
			s = (int) (frame.self.FFileSize - frame.self.FProcessed);
		}
		
		// count is passed as an array, and FProcessed advances by the value in count[0] after
		// processBlock returns.
		int[] count = {frame.self.FCompressionStream.read(frame.self.FBuffer, 0, s)};
		((TElGZipCompressingUnit) frame.self.FProcessingUnits.getItem(0)).processBlock(frame.self.FBuffer, 0, count);
		s = count[0];
		frame.self.FProcessed += s;
		// cancel starts as false in each step, and the progress handler may set it.
		frame.self.doProgress(frame.self.FProcessed, frame.self.FFileSize, cancel);
		
		if (TSBBoolean.assign(cancel)) {
			// This exception reaches the finally in internalCompress, which still writes the
			// trailer.
			throw new EElGZipOperationCancelledError("Synchronous operation has been cancelled");
		}
	}
	
	/**
	 * Finalizes the units, records the compressed size and the CRC32, writes the 8-byte trailer
	 * and releases the units.
	 */
	public static final void internalFinishCompression(CompressFrame frame) {
		byte[] tmp = new byte[0];
		int last = frame.self.FProcessingUnits.getCount() - 1;
		
		for (int i = 0; i <= last; i++) {
			((TElGZipCompressingUnit) frame.self.FProcessingUnits.getItem(i)).finalizeProcessing();
		}
		// The compressed size comes from the last unit and the CRC32 from the first; with a single
		// unit, both come from item 0.
		frame.self.FCompressedSize = ((TElGZipCompressingUnit) frame.self.FProcessingUnits.getItem(last)).getWrittenData();
		frame.self.FAttributes.setCRC32(((TElGZipCompressingUnit) frame.self.FProcessingUnits.getItem(0)).getCRC32());
		
		try {
			// The gzip trailer: CRC32 and then the uncompressed size, 4 bytes each. The size is
			// taken from the attributes set by add() or for the handler's stream. For input of
			// 4 GiB or more, it is reduced to the low 32 bits by decToBytes.
			tmp = SBArcGZip.decToBytes((frame.self.FAttributes.getCRC32() & 0xFFFFFFFFL), 4);
			frame.self.FOutputStream.write(tmp, 0, tmp != null ? tmp.length : 0);
			tmp = SBArcGZip.decToBytes(frame.self.FAttributes.getFileSize(), 4);
			frame.self.FOutputStream.write(tmp, 0, tmp != null ? tmp.length : 0);
		}
		finally {
			byte[][] tmpHolder = {tmp};
			SBUtils.releaseArray(tmpHolder);
			tmp = tmpHolder[0];
		}
		
		frame.self.clearProcessingUnits();
		
		// The input is freed only if it is marked as owned; doCompressionStreamNeeded marks both
		// of its sources as not owned.
		if (frame.self.FOwnCompressionStream && (frame.self.FCompressionStream != null)) {
			TElStream[] streamHolder = {frame.self.FCompressionStream};
			SBUtils.freeAndNil(streamHolder);
			frame.self.FCompressionStream = streamHolder[0];
		}
	}
	
	/**
	 * Sets the defaults: no streams, an empty handler, level 6 and work factor 30.
	 */
	public TElGZipWriter(TSBBaseObject Owner) {
		FNewArchive = false;
		FInputStream = null;
		FOutputStream = null;
		FOwnOutputStream = false;
		FCompressionStream = null;
		FOwnCompressionStream = false;
		new TSBGZipCompressionStreamNeededEvent().fpcDeepCopy(FOnCompressionStreamNeeded);
		FFileSize = 0;
		FCompressionLevel = 6;
		FWorkFactor = 30;
	}
	
	/**
	 * Same defaults as the owner constructor, passing a null owner to TElGZipReader.
	 */
	public TElGZipWriter() {
		super(null);
		FNewArchive = false;
		FInputStream = null;
		FOutputStream = null;
		FOwnOutputStream = false;
		FCompressionStream = null;
		FOwnCompressionStream = false;
		new TSBGZipCompressionStreamNeededEvent().fpcDeepCopy(FOnCompressionStreamNeeded);
		FFileSize = 0;
		FCompressionLevel = 6;
		FWorkFactor = 30;
	}
	
	/**
	 * <p>Destroy this object instance.</p>
	 */
	@Override
	public void Destroy() {
		FOutputStream = null;
		FCompressionStream = null;
		super.Destroy();
	}
	
	/**
	 * <p>Creates a GZip archive.</p>
	 */
	public final void createArchive() {
		// License check first; a key that is set but does not include package 6 raises
		// EElLicenseError.
		SBUtils.checkLicenseKey();
		if (SBUtils.swSLicenseKeySet() && !SBUtils.swSPackageIncluded(6)) {
			throw new EElLicenseError("Your ObnoRix license key doesn't enable the requested functionality. Please check if you have a license for the components that you are trying to use.");
		}
		
		// tickCounter runs whenever getTimeLen does not return 1.
		if ((1 - (SBUtils.getTimeLen() & 0xFFFFFFFFL) != 0)) {
			SBArcBase.tickCounter();
		}
		
		// Starts a new, empty archive: no input yet, no output until compress names one, and fresh
		// header attributes for add to fill.
		FNewArchive = true;
		FOpened = true;
		FOwnOutputStream = false;
		FInputStream = null;
		FOutputStream = null;
		FAttributes = new TElGZipFileAttributes();
	}
	
	/**
	 * <p>Opens an GZip archive for reading or modifying.</p>
	 * @param ArchiveFileName The path of the archive to open.
	 * @param OpenReadOnly Determines whether to open the file read-only or read&write.
	 */
	@Override
	public void open(String ArchiveFileName, boolean OpenReadOnly) {
		// Any data added earlier is discarded, so compression only uses what add or the handler
		// supplies after this open.
		super.open(ArchiveFileName, OpenReadOnly);
		FInputStream = null;
	}
	
	/**
	 * <p>Opens an GZip archive for reading or modifying.</p>
	 * @param InputStream A <code>TElStream</code> which contains the archive data.
	 */
	@Override
	public void open(TElStream InputStream) {
		// Any data added earlier is discarded, as in the file-name overload.
		super.open(InputStream);
		FInputStream = null;
	}
	
	static final class AddFrame {
		
	}
	
	/**
	 * Reads a file through the current file system adapter into memory and sets the name, size,
	 * modification time and file system code for the header. It returns false only when the user
	 * action leaves the existing input in place.
	 */
	public final boolean add(String FileName) {
		final AddFrame frame = new AddFrame();
		TSBInteger act = new TSBInteger();
		
		// A gzip archive holds only one file. act is preset to 0x1001, so unless the handler
		// changes it the call returns false; 0x1002 raises, 0x1003 replaces the current input, and
		// any other value raises.
		if ((FInputStream != null) || (FWorkStream != null)) {
			TSBInteger.assign(0x1001).fpcDeepCopy(act);
			doUserActionNeeded(0x1005, "Archive already contain a file", act);
			if (TSBInteger.equal(act, 0x1002)) {
				throw new EElGZipError("Archive already contain a file");
			}
			if (TSBInteger.equal(act, 0x1001)) {
				return false;
			}
			if (TSBInteger.not_equal(act, 0x1003)) {
				throw new EElGZipError("Invalid action requested");
			}
		}
		
		TElCustomFileSystemAdapter adapter = currentFSAdapter();
		
		if (!adapter.fileExists(FileName)) {
			throw new EElGZipError("Invalid path");
		}
		
		TElVFSOutputFileStream OutputStream = new TElVFSOutputFileStream();
		int errorCode;
		try {
			// The file is opened with mode 0x0001 and deny-write sharing. Its whole content is
			// copied into a new memory stream, and the file stream is freed in finally whether or
			// not the copy succeeded.
			errorCode = adapter.getFileStream(FileName, 0x0001, TSBFileShareMode.ssmDenyWrite, OutputStream);
			if (errorCode == 0) {
				FInputStream = new TElMemoryStream();
				SBStreams.copyStream(OutputStream.Stream, FInputStream, 0, OutputStream.Stream.getLength(), true);
				FInputStream.setPosition(0);
			}
		}
		finally {
			if (OutputStream.Stream != null) {
				TElStream[] fileHolder = {OutputStream.Stream};
				SBUtils.freeAndNil(fileHolder);
			}
			TElVFSOutputFileStream[] streamHolder = {OutputStream};
			SBUtils.freeAndNil(streamHolder);
			OutputStream = streamHolder[0];
		}
		
		// The adapter error is raised only after the finally has freed the file stream and its
		// wrapper.
		if (errorCode != 0) {
			SBCustomFSAdapter.raiseVFSAdapterError(errorCode, FileName);
		}
		
		boolean found = false;
		TElVFSEntryInformation entryInfo = new TElVFSEntryInformation();
		try {
			// Only the modification time is taken from the entry information; a non-zero result
			// raises "Invalid path".
			if (adapter.getEntryInformation(FileName, entryInfo) == 0) {
				found = true;
			}
			
			if (!found) {
				throw new EElGZipError("Invalid path");
			}
			
			{
				FAttributes.setModifyTime(entryInfo.getDateModified());
			}
		}
		finally {
			TElVFSEntryInformation[] entryHolder = {entryInfo};
			SBUtils.freeAndNil(entryHolder);
			entryInfo = entryHolder[0];
		}
		
		// Only the last path component is stored as the header name; an empty component leaves
		// HasName unchanged.
		if (((SBStrUtils.pathLastComponent(FileName) != null ? SBStrUtils.pathLastComponent(FileName).length() : 0)) != 0) {
			FAttributes.setFileName(SBStrUtils.pathLastComponent(FileName));
			FAttributes.setHasName(true);
		}
		
		// The size comes from the memory copy, and the same value feeds the header attributes and
		// the loop limit FFileSize.
		FAttributes.setFileSize(SBStreams.streamSize(FInputStream));
		FAttributes.setFileSystemCode((byte) 0xFF);
		FFileSize = SBStreams.streamSize(FInputStream);
		return true;
	}
	
	public static final String getHDDFileSystem(AddFrame frame, String path) {
		return "NTFS";
	}
	
	/**
	 * <p>Adds the contents of a stream to the GZip archive.</p>
	 * @param ArchiveFileName The name of a file in archive.
	 * @return <code>True</code> if the file was added to the archive successfully; otherwise <code>false</code>.
	 */
	public final boolean add(TElStream InputStream, String ArchiveFileName) {
		TSBInteger act = new TSBInteger();
		
		if ((FInputStream != null) || (FWorkStream != null)) {
			TSBInteger.assign(0x1001).fpcDeepCopy(act);
			doUserActionNeeded(0x1005, "Archive already contain a file", act);
			
			if (TSBInteger.equal(act, 0x1002)) {
				throw new EElGZipError("Archive already contain a file");
			}
			if (TSBInteger.equal(act, 0x1001)) {
				return false;
			}
			if (TSBInteger.not_equal(act, 0x1003)) {
				throw new EElGZipError("Invalid action requested");
			}
		}
		
		// The whole stream from offset 0 is copied into memory, whatever its current position;
		// unlike add(String), this overload does not set the modification time.
		FInputStream = new TElMemoryStream();
		SBStreams.copyStream(InputStream, FInputStream, 0, InputStream.getLength(), true);
		FInputStream.setPosition(0);
		
		if (((SBStrUtils.pathLastComponent(ArchiveFileName) != null ? SBStrUtils.pathLastComponent(ArchiveFileName).length() : 0)) != 0) {
			FAttributes.setFileName(SBStrUtils.pathLastComponent(ArchiveFileName));
			FAttributes.setHasName(true);
		}
		
		FAttributes.setFileSize(SBStreams.streamSize(FInputStream));
		FAttributes.setFileSystemCode((byte) 0xFF);
		FFileSize = SBStreams.streamSize(FInputStream);
		
		return true;
	}
	
	/**
	 * <p>Compresses one stream to another.</p>
	 * <p>Use this method when you create a new GZip archive and how to compress data to output stream.</p>
	 * @param OutputStream The stream where the compressed data will be written to.
	 * @see #add
	 */
	public void compress(TElStream OutputStream) {
		if ((1 - (SBUtils.getTimeLen() & 0xFFFFFFFFL) != 0)) {
			SBArcBase.tickCounter();
		}
		
		// Null or the archive's own work stream means the opened archive is rewritten in place,
		// which needs an opened archive that is not new.
		if (OutputStream == null || OutputStream == FWorkStream) {
			if (!FOpened) {
				throw new EElGZipFatalError("Archive is not opened");
			}
			if (getNewArchive()) {
				throw new EElGZipFatalError("For the new archive must be specified file or stream");
			}
			FSameArchive = true;
			FOutputStream = FWorkStream;
		}
		else {
			// A caller's stream is written from its current position, is not freed here, and is
			// truncated right after the trailer.
			FSameArchive = false;
			FOutputStream = OutputStream;
			FOwnOutputStream = false;
		}
		
		try {
			internalCompress();
		}
		finally {
			// Only the reference is cleared; the caller's stream stays open.
			FOutputStream = null;
		}
	}
	
	/**
	 * <p>Compresses one stream to a file.</p>
	 * <p>Use this method to compress an input stream to the selected file.</p>
	 * @param ArchiveFileName The path of the GZip archive file to compress to. If empty, the data is written to the opened archive.
	 */
	public void compress(String ArchiveFileName) {
		TSBInteger act = new TSBInteger();
		
		if ((1 - (SBUtils.getTimeLen() & 0xFFFFFFFFL) != 0)) {
			SBArcBase.tickCounter();
		}
		
		// act starts at 0, so for an existing file the handler must set 0x1001 to overwrite it;
		// 0x1002 raises, and so does leaving the value unchanged.
		TSBInteger.assign(0).fpcDeepCopy(act);
		
		TElCustomFileSystemAdapter adapter = currentFSAdapter();
		
		if (((ArchiveFileName != null ? ArchiveFileName.length() : 0)) != 0) {
			FSameArchive = false;
			if (adapter.fileExists(ArchiveFileName)) {
				doUserActionNeeded(0x1002, "File already exists", act);
				
				if (TSBInteger.equal(act, 0x1002)) {
					throw new EElGZipFatalError("File already exists");
				}
				else if (TSBInteger.not_equal(act, 0x1001)) {
					throw new EElGZipFatalError("Invalid action requested");
				}
			}
			
			TElVFSOutputFileStream OutputStream = new TElVFSOutputFileStream();
			int errorCode;
			try {
				// The file is opened with mode 0x0004 and exclusive sharing; its stream is kept in
				// FOutputStream while the wrapper object is freed.
				errorCode = adapter.getFileStream(ArchiveFileName, 0x0004, TSBFileShareMode.ssmExclusive, OutputStream);
				FOutputStream = OutputStream.Stream;
			}
			finally {
				TElVFSOutputFileStream[] streamHolder = {OutputStream};
				SBUtils.freeAndNil(streamHolder);
				OutputStream = streamHolder[0];
			}
			
			if (errorCode != 0) 
				SBCustomFSAdapter.raiseVFSAdapterError(errorCode, ArchiveFileName);
			
			// The file stream created here is freed in the finally below after compression, even
			// when compression fails.
			FOwnOutputStream = true;
		}
		else {
			// An empty name means the output is the opened archive itself, which must exist and
			// must not be new.
			if (!FOpened) 
				throw new EElGZipFatalError("Archive is not opened");
			
			if (getNewArchive()) 
				throw new EElGZipFatalError("For the new archive must be specified file or stream");
			
			FSameArchive = true;
			FOutputStream = FWorkStream;
		}
		
		try {
			internalCompress();
		}
		finally {
			// The archive's own work stream is left open; only the file opened above is freed.
			if (!FSameArchive) {
				TElStream[] streamHolder = {FOutputStream};
				SBUtils.freeAndNil(streamHolder);
				FOutputStream = streamHolder[0];
			}
		}
	}
	
	/**
	 * <p>Compresses an internal temporary stream to the opened archive file.</p>
	 * <p>Use this method to compress an internal temporary stream to the previously opened archive file.</p>
	 */
	public void compress() {
		// Passes null, so this overload always rewrites the opened archive in place.
		this.compress((TElStream) null);
	}
	
	/**
	 * <p>Closes the archive.</p>
	 * <p>Call this method after you complete the archive modifications needed. It will close the archive.</p>
	 */
	@Override
	public void close() {
		// Also frees the added input, so a following archive starts without it.
		super.close();
		FNewArchive = false;
		
		if (FInputStream != null) {
			TElStream[] streamHolder = {FInputStream};
			SBUtils.freeAndNil(streamHolder);
			FInputStream = streamHolder[0];
		}
	}
	
	public static void fpc_init_typed_consts_helper() {
	}
	
	public int getCompressionLevel() {
		return FCompressionLevel;
	}
	
	public long getFileSize() {
		return FFileSize;
	}
	
	public boolean getNewArchive() {
		return FNewArchive;
	}
	
	public TSBGZipCompressionStreamNeededEvent getOnCompressionStreamNeeded() {
		// Returns a copy, so changing it has no effect on the writer until it is passed to the
		// setter.
		TSBGZipCompressionStreamNeededEvent result = new TSBGZipCompressionStreamNeededEvent();
		FOnCompressionStreamNeeded.fpcDeepCopy(result);
		return result;
	}
	
	public int getWorkFactor() {
		return FWorkFactor;
	}
	
	/**
	 * The value is not checked here; an invalid level fails only when compression starts.
	 */
	public void setCompressionLevel(int Value) {
		FCompressionLevel = Value;
	}
	
	public void setOnCompressionStreamNeeded(TSBGZipCompressionStreamNeededEvent value) {
		value.fpcDeepCopy(FOnCompressionStreamNeeded);
	}
	
	public void setWorkFactor(int Value) {
		FWorkFactor = Value;
	}
	
}
