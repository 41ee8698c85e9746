/*
 * Reads ZIP archives into a tree of directory entries and extracts them to files, to
 * caller-supplied streams or to memory, or only checks their CRCs and RSA signatures without
 * writing output. Opening hands the work stream to a TElZipProcessor whose callbacks, bound here
 * by method name, turn each local or central header into an entry; when the central directory is
 * compressed or encrypted, a chain of processing units decodes it into a spool that the processor
 * reads back. Extraction walks the tree from an entry and builds a fresh unit chain for each file:
 * decrypt, then decompress or store, then an optional hash. It feeds the chain 64 KB blocks of
 * compressed data and compares the resulting CRC with the stored one. User decisions come back as
 * integer action codes through doUserActionNeeded, and doPasswordNeeded offers passwords in a
 * fixed order. Masks, progress counters and the current extraction stream live in fields shared by
 * all these methods rather than in parameters.
 */
package obnorix.ZIP;

import java.nio.file.Path;
import java.nio.file.Paths;

import org.freepascal.rtl.AnsistringClass;
import org.freepascal.rtl.TObject;
import org.freepascal.rtl.system;

import obnorix.Base.ArrayList;
import obnorix.Base.EElLicenseError;
import obnorix.Base.SBBaseClasses;
import obnorix.Base.SBBufferUtils;
import obnorix.Base.SBCustomFSAdapter;
import obnorix.Base.SBDateUtils;
import obnorix.Base.SBRandom;
import obnorix.Base.SBStrUtils;
import obnorix.Base.SBStreams;
import obnorix.Base.SBUtils;
import obnorix.Base.TElByteArrayList;
import obnorix.Base.TElCustomCertStorage;
import obnorix.Base.TElCustomCryptoProvider;
import obnorix.Base.TElCustomCryptoProviderManager;
import obnorix.Base.TElCustomFileSystemAdapter;
import obnorix.Base.TElDiskFileSystemAdapter;
import obnorix.Base.TElHashFunction;
import obnorix.Base.TElMemoryCertStorage;
import obnorix.Base.TElMemoryStream;
import obnorix.Base.TElPublicKeyCrypto;
import obnorix.Base.TElRSAAlgorithmIdentifier;
import obnorix.Base.TElRSAPublicKeyCrypto;
import obnorix.Base.TElStream;
import obnorix.Base.TElVFSEntryInformation;
import obnorix.Base.TElVFSOutputFileStream;
import obnorix.Base.TElX509Certificate;
import obnorix.Base.TNotifyEvent;
import obnorix.Base.TPlConverter;
import obnorix.Base.TSBBaseObject;
import obnorix.Base.TSBBoolean;
import obnorix.Base.TSBFileShareMode;
import obnorix.Base.TSBInteger;
import obnorix.Base.TSBSeekOrigin;
import obnorix.Base.TSBString;

/**
 * Extends TElBaseArchive, whose inherited fields FWorkStream, FOpened, FOwnStream, FIsReadOnly,
 * FDirectory and FFileShareMode hold the open stream and the root entry.
 */
public class TElZipReader extends TElBaseArchive
{
	/**
	 * Comment bytes from the end-of-central-directory record, turned into a string by
	 * stringOfBytes rather than by the filename charset.
	 */
	protected String FArchiveComment;

	/**
	 * Read buffer for entry data, sized to 65536 bytes by internalBeginExtraction; each
	 * internalUpdateExtraction call fills at most that much of it.
	 */
	protected byte[] FBuffer;

	/**
	 * Decoded central directory bytes that the processing units produced and the processor has not
	 * yet taken; zipCentralDirectoryOutput appends to it and zipProcessCentralDirectory drains it
	 * from the front.
	 */
	protected byte[] FCentralDirectorySpool;

	/**
	 * CRC reported by the last non-hashing unit once an entry's data is finalized; internalExtract
	 * compares it with the CRC stored in the entry.
	 */
	protected int FExtractionCRC;

	protected String FExtractionMask;

	/**
	 * Charset name used by both filename converters; setFilenamesCharset sets it and reconfigures
	 * the converters at the same time.
	 */
	protected String FFilenamesCharset;

	/**
	 * Compressed bytes of the entries that finished with a matching CRC in the current extract
	 * call; doProgress adds it to the current entry's count.
	 */
	protected long FOverallProcessed;

	/**
	 * Compressed size of everything the current extract call expects to process; declined and
	 * skipped entries are subtracted from it.
	 */
	protected long FOverallTotal;

	/**
	 * True when FExtractionStream is a file this reader created, so internalExtract frees it after
	 * the entry; false for streams taken from the entry or from the handler.
	 */
	protected boolean FOwnExtractionStream;

	/**
	 * Compressed bytes of the current entry read from the work stream so far; the extraction loop
	 * runs until this reaches the entry's compressed size.
	 */
	protected long FProcessed;

	/**
	 * Set when the user chooses to skip while an entry's file or directory is being created;
	 * cleared at the start of each internalExtract call.
	 */
	protected boolean FSkipCurrentEntry;

	/**
	 * Parser that walks the work stream and calls back into this reader; internalOpen creates it,
	 * and close or a failed open frees it.
	 */
	protected TElZipProcessor FZipProcessor;

	/**
	 * Handler asked for an output stream when the entry has neither its own stream nor an
	 * extraction path and the reader is not extracting to a folder.
	 */
	protected TSBZipExtractionStreamNeededEvent FOnExtractionStreamNeeded = new TSBZipExtractionStreamNeededEvent();

	protected TSBZipProgressEvent FOnProgress = new TSBZipProgressEvent();

	/**
	 * Handler that may decline each entry before any output is prepared for it.
	 */
	protected TSBZipExtractionStartEvent FOnExtractionStart = new TSBZipExtractionStartEvent();

	protected TSBZipExtractionFinishedEvent FOnExtractionFinished = new TSBZipExtractionFinishedEvent();

	/**
	 * Handler called for directory entries when the reader is not extracting to a folder.
	 */
	protected TSBZipExtractionMakeDirectoryEvent FOnExtractionMakeDirectory = new TSBZipExtractionMakeDirectoryEvent();

	/**
	 * Handler that picks an action code when a file exists, cannot be created, a directory exists,
	 * a CRC mismatches or extraction fails; without it the code stays 4098.
	 */
	protected TSBZipUserActionNeededEvent FOnUserActionNeeded = new TSBZipUserActionNeededEvent();

	/**
	 * Last resort of doPasswordNeeded, consulted only when neither the last successful password
	 * nor FPassword is offered.
	 */
	protected TSBZipPasswordNeededEvent FOnPasswordNeeded = new TSBZipPasswordNeededEvent();

	protected TSBZipPrivateKeyNeededEvent FOnPrivateKeyNeeded = new TSBZipPrivateKeyNeededEvent();

	/**
	 * Handler for processor errors; when it is unset, FIgnoreArchiveErrors gives the answer.
	 */
	protected TSBZipArchiveErrorEvent FOnArchiveError = new TSBZipArchiveErrorEvent();

	/**
	 * Optional adapter for all file access; while it is null, currentFSAdapter falls back to
	 * FDefaultFSAdapter.
	 */
	protected TElCustomFileSystemAdapter FFileSystemAdapter = null;

	/**
	 * Root folder of an extraction to disk; every file and directory created must resolve inside
	 * it, which isWithinFolder checks.
	 */
	protected String FExtractionPath;

	/**
	 * True when the current extract call got a nonempty path, which routes output into files below
	 * FExtractionPath.
	 */
	protected boolean FExtractingToPath;

	/**
	 * Stream that the processing chain of the current entry writes to; it stays null when output
	 * is discarded.
	 */
	protected TElStream FExtractionStream;

	/**
	 * Password handed to each decrypting unit and offered by doPasswordNeeded after the last
	 * successful one.
	 */
	protected String FPassword;

	/**
	 * Ordered chain of processing units in which item 0 receives the raw data and each unit feeds
	 * the next; it is rebuilt for the central directory and for every entry.
	 */
	protected ArrayList FProcessingUnits;

	/**
	 * Limits the loading of certificate stores and signatures in zipCentralFileHeaderLoaded to the
	 * first central header of each open.
	 */
	protected boolean FFirstCentralHeaderLoaded;

	protected boolean FDirectoryCompressed;

	protected boolean FDirectoryEncrypted;

	/**
	 * Password most recently handed to a decrypting unit; it is cleared as each entry's extraction
	 * begins, so the candidate order starts over.
	 */
	protected String FLastTriedPassword;

	/**
	 * Password that last decrypted an entry or the central directory; doPasswordNeeded offers it
	 * first.
	 */
	protected String FLastSucceededPassword;

	/**
	 * File-name part of the mask given to extract(String, String); while this and FDirectoryMask
	 * are both empty, every entry matches.
	 */
	protected String FFileMask;

	protected String FDirectoryMask;

	/**
	 * Cached text of the root entry named mimetype, filled on the first getMimeType call that
	 * finds it.
	 */
	protected String FMimeType;

	/**
	 * Passed to old-style decrypting units; it also makes any failure while processing an
	 * encrypted entry's data surface as an invalid-password error.
	 */
	protected boolean FIgnorePasswordCheck;

	/**
	 * Certificates loaded from the archive's PKCS7 certificate store; validateSignature searches
	 * them for a signer.
	 */
	protected TElCustomCertStorage FSigningCertificates;

	protected TElCustomCertStorage FEncryptingCertificates;

	/**
	 * True once the central directory chain has been finalized; after that,
	 * zipProcessCentralDirectory only drains the spool.
	 */
	protected boolean FCentralDirectoryProcessed;

	/**
	 * Hash over the central directory records, created when the first central header or the
	 * archive extra data carries a signature and finished in zipCentralDirectoryProcessed.
	 */
	protected TElHashFunction FCentralDirHashFunction;

	/**
	 * Flat list of entries, kept in step with the tree through doEntryAdded and doEntryRemoved.
	 */
	protected ArrayList FArchiveEntries;

	/**
	 * Disk adapter used whenever FFileSystemAdapter is null.
	 */
	protected TElCustomFileSystemAdapter FDefaultFSAdapter;

	/**
	 * Handed to every processing unit and to the RSA verifier; a null value is passed on
	 * unchanged.
	 */
	protected TElCustomCryptoProviderManager FCryptoProviderManager;

	/**
	 * Converts UTF-16LE text to the archive's filename charset.
	 */
	protected TPlConverter FFilenameToArchiveConverter;

	/**
	 * Converts names from the archive's filename charset to UTF-16LE text.
	 */
	protected TPlConverter FFilenameFromArchiveConverter;

	/**
	 * When extracting to a folder, restores times and attributes on the files written and on the
	 * directories created.
	 */
	protected boolean FRestoreAttributes;

	/**
	 * Answer given to processor errors when no FOnArchiveError handler is set; it is true by
	 * default.
	 */
	protected boolean FIgnoreArchiveErrors;

	/**
	 * Case sensitivity used for every mask match.
	 */
	protected boolean FCaseSensitiveFilenames;

	/**
	 * When true, no output stream is requested or created and no directories are made, yet the
	 * data is still decrypted, decompressed and CRC-checked.
	 */
	protected boolean FDiscardOutput;

	/**
	 * Set by checkEntry; while it is set, a CRC mismatch marks FArchiveCheckFailed instead of
	 * asking the user.
	 */
	protected boolean FCheckingArchive;

	/**
	 * Once set during a check, internalExtract returns at once for every later entry.
	 */
	protected boolean FArchiveCheckFailed;

	/**
	 * Chooses where names come from when the UTF-8 flag is clear: ordinal 0 decodes the header
	 * bytes, 1 requires a valid UTF-8 name extension, and 2 prefers that extension but falls back
	 * to the header bytes.
	 */
	protected TSBZipFilenameOriginPreference FFilenameOriginPreference;

	/**
	 * Handed only to old-style decrypting units.
	 */
	protected boolean FTryAltPasswordEncoding;

	static
	{
		fpc_init_typed_consts_helper();
	}

	/**
	 * Sets up an empty root directory entry, a disk adapter, empty certificate stores and both
	 * converters. The defaults are the OEM filenames charset, restore attributes on, ignore
	 * archive errors on, case-insensitive masks and names taken from headers.
	 */
	public TElZipReader(TSBBaseObject sbOwner)
	{
		FWorkStream = null;
		FOpened = false;
		FIsReadOnly = false;
		// The root entry has an empty file name; internalExtract relies on that to visit only its
		// children, without starting or creating the root itself.
		FDirectory = new TElZipArchiveDirectoryEntry(this);
		FDirectory.setFileName("");
		FDirectory.setIsDirectory(true);
		FOwnStream = false;
		FExtractionPath = "";
		FExtractingToPath = false;
		FExtractionStream = null;
		new TSBZipExtractionStreamNeededEvent().fpcDeepCopy(FOnExtractionStreamNeeded);
		new TSBZipProgressEvent().fpcDeepCopy(FOnProgress);
		new TSBZipUserActionNeededEvent().fpcDeepCopy(FOnUserActionNeeded);
		new TSBZipExtractionFinishedEvent().fpcDeepCopy(FOnExtractionFinished);
		new TSBZipPasswordNeededEvent().fpcDeepCopy(FOnPasswordNeeded);
		FPassword = "";
		FProcessingUnits = new ArrayList();
		FFirstCentralHeaderLoaded = false;
		FDirectoryCompressed = false;
		FDirectoryEncrypted = false;
		FLastTriedPassword = "";
		FLastSucceededPassword = "";
		FFileMask = "";
		FDirectoryMask = "";
		FMimeType = "";
		FIgnorePasswordCheck = false;
		FTryAltPasswordEncoding = false;
		new TSBZipPrivateKeyNeededEvent().fpcDeepCopy(FOnPrivateKeyNeeded);
		FSigningCertificates = new TElMemoryCertStorage();
		FEncryptingCertificates = new TElMemoryCertStorage();
		FCentralDirectoryProcessed = false;
		FCentralDirHashFunction = null;
		FArchiveEntries = new ArrayList();
		FDefaultFSAdapter = new TElDiskFileSystemAdapter();
		FCryptoProviderManager = null;
		FFilenameToArchiveConverter = new TPlConverter();
		FFilenameFromArchiveConverter = new TPlConverter();
		// Has to come after the converters exist, because setFilenamesCharset configures both of
		// them.
		setFilenamesCharset(SBZipUtils.oemEncodingName());
		FRestoreAttributes = true;
		FIgnoreArchiveErrors = true;
		FCaseSensitiveFilenames = false;
		FDiscardOutput = false;
		FCheckingArchive = false;
		FArchiveCheckFailed = false;
		FFilenameOriginPreference = TSBZipFilenameOriginPreference.fopHeader;
	}

	/**
	 * Sets the same defaults as the owner-taking constructor; FTryAltPasswordEncoding keeps the
	 * Java default of false.
	 */
	public TElZipReader()
	{
		FWorkStream = null;
		FOpened = false;
		FIsReadOnly = false;
		FDirectory = new TElZipArchiveDirectoryEntry(this);
		FDirectory.setFileName("");
		FDirectory.setIsDirectory(true);
		FOwnStream = false;
		FExtractionPath = "";
		FExtractingToPath = false;
		FExtractionStream = null;
		new TSBZipExtractionStreamNeededEvent().fpcDeepCopy(FOnExtractionStreamNeeded);
		new TSBZipProgressEvent().fpcDeepCopy(FOnProgress);
		new TSBZipUserActionNeededEvent().fpcDeepCopy(FOnUserActionNeeded);
		new TSBZipExtractionFinishedEvent().fpcDeepCopy(FOnExtractionFinished);
		new TSBZipPasswordNeededEvent().fpcDeepCopy(FOnPasswordNeeded);
		FPassword = "";
		FProcessingUnits = new ArrayList();
		FFirstCentralHeaderLoaded = false;
		FDirectoryCompressed = false;
		FDirectoryEncrypted = false;
		FLastTriedPassword = "";
		FLastSucceededPassword = "";
		FFileMask = "";
		FDirectoryMask = "";
		FMimeType = "";
		FIgnorePasswordCheck = false;
		new TSBZipPrivateKeyNeededEvent().fpcDeepCopy(FOnPrivateKeyNeeded);
		FSigningCertificates = new TElMemoryCertStorage();
		FEncryptingCertificates = new TElMemoryCertStorage();
		FCentralDirectoryProcessed = false;
		FCentralDirHashFunction = null;
		FArchiveEntries = new ArrayList();
		FDefaultFSAdapter = new TElDiskFileSystemAdapter();
		FCryptoProviderManager = null;
		FFilenameToArchiveConverter = new TPlConverter();
		FFilenameFromArchiveConverter = new TPlConverter();
		setFilenamesCharset(SBZipUtils.oemEncodingName());
		FRestoreAttributes = true;
		FIgnoreArchiveErrors = true;
		FCaseSensitiveFilenames = false;
		FDiscardOutput = false;
		FCheckingArchive = false;
		FArchiveCheckFailed = false;
		FFilenameOriginPreference = TSBZipFilenameOriginPreference.fopHeader;
	}

	/**
	 * Closes an open archive first, because close clears the root entry and so needs it to still
	 * exist; then it frees the owned objects and releases the strings and buffers.
	 */
	@Override
	public void Destroy()
	{
		if (getOpened())
		{
			close();
		}
		// Each field is wrapped in a one-element array so freeAndNil can replace it, and the field
		// is then read back from that array.
		Object[] directoryRef = {FDirectory};
		SBUtils.freeAndNil(directoryRef);
		FDirectory = (TElArchiveDirectoryEntry) directoryRef[0];
		Object[] unitsRef = {FProcessingUnits};
		SBUtils.freeAndNil(unitsRef);
		FProcessingUnits = (ArrayList) unitsRef[0];
		Object[] encryptingRef = {FEncryptingCertificates};
		SBUtils.freeAndNil(encryptingRef);
		FEncryptingCertificates = (TElCustomCertStorage) encryptingRef[0];
		Object[] signingRef = {FSigningCertificates};
		SBUtils.freeAndNil(signingRef);
		FSigningCertificates = (TElCustomCertStorage) signingRef[0];
		if (FCentralDirHashFunction != null)
		{
			Object[] hashRef = {FCentralDirHashFunction};
			SBUtils.freeAndNil(hashRef);
			FCentralDirHashFunction = (TElHashFunction) hashRef[0];
		}
		Object[] defaultAdapterRef = {FDefaultFSAdapter};
		SBUtils.freeAndNil(defaultAdapterRef);
		FDefaultFSAdapter = (TElCustomFileSystemAdapter) defaultAdapterRef[0];
		Object[] entriesRef = {FArchiveEntries};
		SBUtils.freeAndNil(entriesRef);
		FArchiveEntries = (ArrayList) entriesRef[0];
		Object[] toArchiveRef = {FFilenameToArchiveConverter};
		SBUtils.freeAndNil(toArchiveRef);
		FFilenameToArchiveConverter = (TPlConverter) toArchiveRef[0];
		Object[] fromArchiveRef = {FFilenameFromArchiveConverter};
		SBUtils.freeAndNil(fromArchiveRef);
		FFilenameFromArchiveConverter = (TPlConverter) fromArchiveRef[0];
		String[] fileMaskRef = {FFileMask};
		SBUtils.releaseString(fileMaskRef);
		FFileMask = fileMaskRef[0];
		String[] directoryMaskRef = {FDirectoryMask};
		SBUtils.releaseString(directoryMaskRef);
		FDirectoryMask = directoryMaskRef[0];
		String[] extractionPathRef = {FExtractionPath};
		SBUtils.releaseString(extractionPathRef);
		FExtractionPath = extractionPathRef[0];
		String[] extractionMaskRef = {FExtractionMask};
		SBUtils.releaseString(extractionMaskRef);
		FExtractionMask = extractionMaskRef[0];
		String[] passwordRef = {FPassword};
		// Password strings are released with an extra true argument, unlike the other strings.
		SBUtils.releaseString(passwordRef, true);
		FPassword = passwordRef[0];
		String[] commentRef = {FArchiveComment};
		SBUtils.releaseString(commentRef);
		FArchiveComment = commentRef[0];
		String[] lastTriedRef = {FLastTriedPassword};
		SBUtils.releaseString(lastTriedRef, true);
		FLastTriedPassword = lastTriedRef[0];
		String[] lastSucceededRef = {FLastSucceededPassword};
		SBUtils.releaseString(lastSucceededRef, true);
		FLastSucceededPassword = lastSucceededRef[0];
		String[] charsetRef = {FFilenamesCharset};
		SBUtils.releaseString(charsetRef);
		FFilenamesCharset = charsetRef[0];
		byte[][] bufferRef = {FBuffer};
		SBUtils.releaseArray(bufferRef);
		FBuffer = bufferRef[0];
		byte[][] spoolRef = {FCentralDirectorySpool};
		SBUtils.releaseArray(spoolRef);
		FCentralDirectorySpool = spoolRef[0];
		// Only clears these references; the extraction stream, the crypto provider manager and the
		// file system adapter are not freed here.
		FExtractionStream = null;
		FSigningCertificates = null;
		FEncryptingCertificates = null;
		FCentralDirHashFunction = null;
		FCryptoProviderManager = null;
		FFileSystemAdapter = null;
		super.Destroy();
	}

	/**
	 * Fills a fresh event object from the stored progress handler through fpcDeepCopy.
	 */
	public final TSBZipProgressEvent getOnProgress_2()
	{
		TSBZipProgressEvent result = new TSBZipProgressEvent();
		FOnProgress.fpcDeepCopy(result);
		return result;
	}

	/**
	 * Copies the given handler into the stored one through fpcDeepCopy, so value must not be null.
	 */
	public final void setOnProgress(TSBZipProgressEvent value)
	{
		value.fpcDeepCopy(FOnProgress);
	}

	/**
	 * A null or empty name is ignored, which keeps the previous charset and converters. Otherwise
	 * names going into the archive are converted from unicode to the charset and names read from
	 * it the other way. Set it before open, because headers are decoded while opening.
	 */
	public final void setFilenamesCharset(String value)
	{
		if (((value != null) ? value.length() : 0) > 0)
		{
			FFilenamesCharset = value;
			FFilenameToArchiveConverter.setSrcCharsetName("unicode");
			FFilenameToArchiveConverter.setDstCharsetName(value);
			FFilenameFromArchiveConverter.setSrcCharsetName(value);
			FFilenameFromArchiveConverter.setDstCharsetName("unicode");
		}
	}

	/**
	 * Encodes the name as UTF-16LE, runs it through the to-archive converter and returns the
	 * converted bytes; a null or empty name gives an empty array.
	 */
	protected final byte[] filenameToBytes(String name)
	{
		byte[] result = new byte[0];
		if (((name != null) ? name.length() : 0) == 0)
		{
			result = SBUtils.emptyArray();
		}
		else
		{
			AnsistringClass ansi = SBUtils.ansiStringOfBytes(SBUtils.getBytesUTF16LEStr(name));
			AnsistringClass[] ansiOut = new AnsistringClass[1];
			// The output slot is initialized before convert fills it.
			system.fpc_initialize_array_ansistring(ansiOut, 0);
			FFilenameToArchiveConverter.convert(ansi, ansiOut, ((short)0));
			AnsistringClass aOut = ansiOut[0];
			result = SBUtils.bytesOfAnsiString(aOut);
			AnsistringClass[] outRef = {aOut};
			SBUtils.releaseString(outRef);
			AnsistringClass[] inRef = {ansi};
			SBUtils.releaseString(inRef);
		}
		return result;
	}

	/**
	 * Decodes archive name bytes with the from-archive converter and reads the result as UTF-16LE;
	 * null or empty input gives an empty string.
	 */
	protected final String filenameFromBytes(byte[] buffer)
	{
		String result = "";
		if (((buffer != null) ? buffer.length : 0) == 0)
		{
			return result;
		}
		AnsistringClass ansiIn = SBUtils.ansiStringOfBytes(buffer);
		AnsistringClass[] ansiOut = new AnsistringClass[1];
		system.fpc_initialize_array_ansistring(ansiOut, 0);
		FFilenameFromArchiveConverter.convert(ansiIn, ansiOut, ((short)0));
		AnsistringClass aOut = ansiOut[0];
		// The length passed to getStringUTF16LE is taken from the converter's output, not from the
		// input buffer.
		result = SBUtils.getStringUTF16LE(SBUtils.bytesOfAnsiString(aOut), 0, (aOut == null) ? 0 : aOut.length());
		AnsistringClass[] outRef = {aOut};
		SBUtils.releaseString(outRef);
		return result;
	}

	/**
	 * Looks up the root-level entry named mimetype on first use and caches its contents decoded as
	 * UTF-8. If there is no such entry the cache stays empty, so the lookup repeats on every call.
	 * Extracting the entry resets the progress counters and switches off extraction to a folder.
	 */
	public String getMimeType()
	{
		String result = "";
		if (((FMimeType != null) ? FMimeType.length() : 0) == 0)
		{
			TElZipArchiveDirectoryEntry mt = getDirectory().entryWithPath("mimetype");
			if (mt != null)
			{
				FMimeType = SBStrUtils.utf8ToStr(extractContents(mt));
			}
		}
		result = FMimeType;
		return result;
	}

	/**
	 * The base class types FDirectory more loosely; the constructors store a
	 * TElZipArchiveDirectoryEntry there, so this cast holds.
	 */
	public final TElZipArchiveDirectoryEntry getDirectory()
	{
		return ((TElZipArchiveDirectoryEntry)FDirectory);
	}

	/**
	 * Opens a new file at path through the current adapter and returns its stream, asking the user
	 * what to do when the file exists or cannot be opened. It returns null only after setting
	 * FSkipCurrentEntry; every other failure throws.
	 */
	protected final TElStream createExtractionFile(TElZipArchiveDirectoryEntry entry, String path)
	{
		TElStream result = null;
		TSBInteger action = new TSBInteger();
		boolean done = false;
		TElVFSOutputFileStream fs = null;
		TSBInteger.assign(0).fpcDeepCopy(action);
		// Rejects paths that resolve outside the extraction folder; for example, with folder /out
		// the path /out/../x normalizes to /x and is refused.
		if (FExtractingToPath && !isWithinFolder(FExtractionPath, path))
		{
			throw new EElZipFatalError(124934, "Invalid file name");
		}
		TElCustomFileSystemAdapter adapter = currentFSAdapter();
		if (adapter.fileExists(path))
		{
			// With no handler the action stays 4098, so an existing file raises an error; 4100
			// skips the entry, and 4097 goes on to open the path with mode 4.
			doUserActionNeeded(4100, "File already exists", entry, action);
			if (TSBInteger.equal(action, 4098))
			{
				throw new EElZipFatalError(124946, "File already exists");
			}
			else if (TSBInteger.equal(action, 4100))
			{
				FSkipCurrentEntry = true;
				return result;
			}
			else if (TSBInteger.not_equal(action, 4097))
			{
				throw new EElZipFatalError(124945, "Invalid action requested");
			}
		}
		// Loops so that answering 4099 after a failed open retries it; 4098 ends the loop and the
		// null result raises the error below, and 4100 skips the entry.
		while ((result == null) && (!done))
		{
			try
			{
				int fileStreamErr = 0;
				fs = new TElVFSOutputFileStream();
				try
				{
					fileStreamErr = adapter.getFileStream(path, 4, FFileShareMode, fs);
					result = fs.Stream;
				}
				finally
				{
					// The holder object is freed whether or not getFileStream succeeded; result
					// keeps the stream reference taken from it first.
					Object[] fsRef = {fs};
					SBUtils.freeAndNil(fsRef);
					fs = (TElVFSOutputFileStream) fsRef[0];
				}
				if (fileStreamErr != 0)
				{
					SBCustomFSAdapter.raiseVFSAdapterErrorEx(adapter, fileStreamErr, path);
				}
			}
			catch (Exception ee)
			{
				// Exceptions that the default handler claims are rethrown untouched; only the
				// others reach the user prompt.
				if (SBBaseClasses.defaultExceptionHandler(ee, getInternalObjectID()))
				{
					throw ee;
				}
				doUserActionNeeded(4101, "Cannot create file", entry, action);
				if (TSBInteger.equal(action, 4098))
				{
					done = true;
				}
				else if (TSBInteger.equal(action, 4100))
				{
					FSkipCurrentEntry = true;
					return null;
				}
				else if (TSBInteger.not_equal(action, 4099))
				{
					throw new EElZipFatalError(124945, "Invalid action requested");
				}
			}
		}
		if (result == null)
		{
			throw new EElZipFatalError(124947, "Cannot create file");
		}
		return result;
	}

	/**
	 * Picks the output stream for an entry in this order: the entry's own stream, then a new file
	 * at the entry's extraction path, then a new file below the extraction folder, then the
	 * stream-needed handler. When output is discarded it picks none. Files created here are owned
	 * and later freed by internalExtract, while the other streams are not. stream[0] stays null
	 * when no handler is set, and internalBeginExtraction reports that as an error.
	 */
	protected final void doExtractionStreamNeeded(TElZipArchiveDirectoryEntry entry, TElStream[] stream)
	{
		stream[0] = null;
		if (FDiscardOutput)
		{
			return;
		}
		if (entry.getExtractionStream() == null)
		{
			String extPath = entry.getExtractionPath();
			if (((extPath != null) ? extPath.length() : 0) <= 0)
			{
				if (!FExtractingToPath)
				{
					if (FOnExtractionStreamNeeded.method.code == null)
					{
						return;
					}
					FOwnExtractionStream = false;
					stream[0] = FOnExtractionStreamNeeded.invoke(this, entry);
					// The handler's stream is also stored on the entry.
					entry.setExtractionStream(stream[0]);
				}
				else
				{
					stream[0] = createExtractionFile(entry, SBStrUtils.pathConcatenate(FExtractionPath, entry.getPath()));
					// If createExtractionFile chose to skip, ownership is left as it was, because
					// no new stream exists.
					if (!FSkipCurrentEntry)
					{
						FOwnExtractionStream = true;
					}
				}
			}
			else
			{
				stream[0] = createExtractionFile(entry, entry.getExtractionPath());
				if (!FSkipCurrentEntry)
				{
					FOwnExtractionStream = true;
				}
			}
		}
		else
		{
			FOwnExtractionStream = false;
			stream[0] = entry.getExtractionStream();
		}
	}

	/**
	 * Sets times on the extracted path, and attributes too unless the compatibility byte is other
	 * than 0 or 3; nothing happens unless the reader is extracting to a folder. Compatibility byte
	 * 0 or 3 passes mask 15 with the attributes' low byte, and any other value passes mask 14 with
	 * dates only. Times are converted from local time to UTC first.
	 */
	protected final void doSetEntryAttributes(TElZipArchiveDirectoryEntry entry)
	{
		if (FExtractingToPath)
		{
			if ((entry.getFileAttributesCompatibility() & 0xFF) != 0)
			{
				if ((entry.getFileAttributesCompatibility() & 0xFF) != 3)
				{
					TElVFSEntryInformation info = new TElVFSEntryInformation();
					try
					{
						// other than unix
						info.setDateModified(SBDateUtils.localTimeToUTCTime(entry.getAttributes().getModTime()));
						info.setDateAccessed(info.getDateModified());
						info.setDateCreated(info.getDateModified());
						currentFSAdapter().setEntryInformation(entry.getExtractionPath(), info, 14);
					}
					finally
					{
						Object[] infoRef = {info};
						SBUtils.freeAndNil(infoRef);
						info = (TElVFSEntryInformation) infoRef[0];
					}
				}
				else
				{
					TElVFSEntryInformation info = new TElVFSEntryInformation();
					try
					{
						info.setAttributes(entry.getAttributes().getRawAttributes() & 0xFF);
						info.setDateModified(SBDateUtils.localTimeToUTCTime(entry.getAttributes().getModTime()));
						// Times from the entry's Unix attributes replace the header time when
						// present; a missing access or creation time falls back to the
						// modification time.
						if (entry.getUnixAttributes().getModifyTimeAvailable())
						{
							info.setDateModified(SBDateUtils.localTimeToUTCTime(entry.getUnixAttributes().getModifyTime()));
						}
						if (!entry.getUnixAttributes().getAccessTimeAvailable())
						{
							info.setDateAccessed(info.getDateModified());
						}
						else
						{
							info.setDateAccessed(SBDateUtils.localTimeToUTCTime(entry.getUnixAttributes().getAccessTime()));
						}
						if (!entry.getUnixAttributes().getCreateTimeAvailable())
						{
							info.setDateCreated(info.getDateModified());
						}
						else
						{
							info.setDateCreated(SBDateUtils.localTimeToUTCTime(entry.getUnixAttributes().getCreateTime()));
						}
						currentFSAdapter().setEntryInformation(entry.getExtractionPath(), info, 15);
					}
					finally
					{
						Object[] infoRef = {info};
						SBUtils.freeAndNil(infoRef);
						info = (TElVFSEntryInformation) infoRef[0];
					}
				}
			}
			else
			{
				// dos or 16-bit windows
				TElVFSEntryInformation info = new TElVFSEntryInformation();
				try
				{
					info.setAttributes(entry.getAttributes().getRawAttributes() & 0xFF);
					info.setDateModified(SBDateUtils.localTimeToUTCTime(entry.getAttributes().getModTime()));
					info.setDateAccessed(info.getDateModified());
					info.setDateCreated(info.getDateModified());
					currentFSAdapter().setEntryInformation(entry.getExtractionPath(), info, 15);
				}
				finally
				{
					Object[] infoRef = {info};
					SBUtils.freeAndNil(infoRef);
					info = (TElVFSEntryInformation) infoRef[0];
				}
			}
		}
	}

	/**
	 * Handles a directory entry. Nothing happens when output is discarded. When not extracting to
	 * a folder, the make-directory handler is called. Otherwise the directory is checked for
	 * containment and made through the current adapter. Attributes are restored only on
	 * directories created here.
	 */
	protected final void doExtractionMakeDirectory(TElZipArchiveDirectoryEntry entry)
	{
		TSBInteger action = new TSBInteger();
		TSBInteger.assign(0).fpcDeepCopy(action);
		if (FDiscardOutput)
		{
			return;
		}
		if (!FExtractingToPath)
		{
			if (FOnExtractionMakeDirectory.method.code == null)
			{
				return;
			}
			FOnExtractionMakeDirectory.invoke(this, entry);
		}
		else
		{
			String edp = entry.getExtractionPath();
			if (!isWithinFolder(FExtractionPath, edp))
			{
				throw new EElZipFatalError(124934, "Invalid file name");
			}
			if (!currentFSAdapter().directoryExists(edp))
			{
				currentFSAdapter().directoryMake(edp);
				if (FRestoreAttributes)
				{
					doSetEntryAttributes(entry);
				}
			}
			else
			{
				// For an existing directory the user is asked: 4100 skips the entry with
				// everything below it, 4097 carries on, and anything else, including the default
				// 4098, raises an error.
				doUserActionNeeded(4102, "Directory already exists", entry, action);
				if (TSBInteger.equal(action, 4100))
				{
					FSkipCurrentEntry = true;
				}
				else if (TSBInteger.not_equal(action, 4097))
				{
					throw new EElZipFatalError(124951, "Directory already exists");
				}
			}
		}
	}

	/**
	 * Reports the current entry's progress and the overall progress, where the overall count adds
	 * FOverallProcessed. For example, 30000 bytes into an entry that follows a finished 50000-byte
	 * one reports 80000 of FOverallTotal. cancel starts false and only the handler can change it.
	 */
	protected final void doProgress(long processed, long total, TSBBoolean cancel)
	{
		TSBBoolean.assign(false).fpcDeepCopy(cancel);
		if (FOnProgress.method.code == null)
		{
			return;
		}
		FOnProgress.invoke(this, processed, total, processed + FOverallProcessed, FOverallTotal, cancel);
	}

	/**
	 * Sets the default answer 4098 before asking, so without a handler every prompt gets that
	 * code.
	 */
	protected final void doUserActionNeeded(int code, String message, TElZipArchiveDirectoryEntry entry, TSBInteger action)
	{
		TSBInteger.assign(4098).fpcDeepCopy(action);
		if (FOnUserActionNeeded.method.code == null)
		{
			return;
		}
		FOnUserActionNeeded.invoke(this, code, message, entry, action);
	}

	/**
	 * Passes the unit's own processing entry to doPasswordNeeded instead of the entry argument.
	 */
	protected final void processingUnitPasswordNeeded(TObject sender, TObject entry, TSBString password, TSBBoolean cancel)
	{
		doPasswordNeeded(((TElZipProcessingUnit)sender).getProcessingEntry(), password, cancel);
	}

	protected final void processingUnitPrivateKeyNeeded(TObject sender, TObject entry, TElByteArrayList encryptedKey, TElX509Certificate certificate)
	{
		doPrivateKeyNeeded(entry, encryptedKey, certificate);
	}

	/**
	 * Offers the last password that worked, then FPassword, then the handler, skipping a candidate
	 * equal to the password just tried. For example, with only FPassword set as b, the first call
	 * returns b, and after b fails the next call reaches the handler. Without a handler it returns
	 * an empty password and sets cancel.
	 */
	protected final void doPasswordNeeded(TObject sender, TSBString password, TSBBoolean cancel)
	{
		if ((((FLastSucceededPassword != null) ? FLastSucceededPassword.length() : 0) > 0) && SBStrUtils.compareStr(FLastSucceededPassword, FLastTriedPassword) != 0)
		{
			TSBString.assign(FLastSucceededPassword).fpcDeepCopy(password);
			FLastTriedPassword = FLastSucceededPassword;
			TSBBoolean.assign(false).fpcDeepCopy(cancel);
		}
		else if ((((FPassword != null) ? FPassword.length() : 0) > 0) && SBStrUtils.compareStr(FPassword, FLastTriedPassword) != 0)
		{
			TSBString.assign(FPassword).fpcDeepCopy(password);
			FLastTriedPassword = FPassword;
			TSBBoolean.assign(false).fpcDeepCopy(cancel);
		}
		else
		{
			if (FOnPasswordNeeded.method.code == null)
			{
				TSBString.assign("").fpcDeepCopy(password);
				TSBBoolean.assign(true).fpcDeepCopy(cancel);
			}
			else
			{
				FOnPasswordNeeded.invoke(this, sender, password, cancel);
				// Records the handler's answer as the last one tried, so the first two branches
				// skip a candidate equal to it.
				FLastTriedPassword = TSBString.assign(password);
			}
		}
	}

	protected final void doPrivateKeyNeeded(TObject sender, TElByteArrayList encryptedKeyData, TElX509Certificate certificate)
	{
		if (FOnPrivateKeyNeeded.method.code != null)
		{
			FOnPrivateKeyNeeded.invoke(this, sender, encryptedKeyData, certificate);
		}
	}

	protected final void doExtractionFinished(TElZipArchiveDirectoryEntry entry)
	{
		if (FOnExtractionFinished.method.code == null)
		{
			return;
		}
		FOnExtractionFinished.invoke(this, entry);
	}

	/**
	 * doExtract starts true, so without a handler every entry is extracted.
	 */
	protected final void doExtractionStart(TElZipArchiveDirectoryEntry entry, TSBBoolean doExtract)
	{
		TSBBoolean.assign(true).fpcDeepCopy(doExtract);
		if (FOnExtractionStart.method.code == null)
		{
			return;
		}
		FOnExtractionStart.invoke(this, entry, doExtract);
	}

	/**
	 * Keeps FArchiveEntries in step with the tree as entries are added.
	 */
	protected void doEntryAdded(TElZipArchiveDirectoryEntry entry)
	{
		FArchiveEntries.add_2(entry);
	}

	protected void doEntryRemoved(TElZipArchiveDirectoryEntry entry)
	{
		FArchiveEntries.remove(entry);
	}

	/**
	 * Called by the processor for each local header; works out the entry name and adds a new entry
	 * loaded from the header. With the UTF-8 flag set, the raw name is decoded as UTF-8; otherwise
	 * the filename origin preference decides. The extension looked up by id 28789 counts only when
	 * its CRC32 is valid.
	 */
	protected final void zipLocalFileHeaderLoaded(TObject sender, TElZipLocalFileHeader header)
	{
		String fn = "";
		if ((header.getGeneralBitFlag() & SBZipUtils.ZIP_GENERAL_FLAG_UTF8_FILENAMES) == 0)
		{
			int preference = getFilenameOriginPreference().fpcOrdinal();
			switch (preference)
			{
				case 0:
				{
					fn = filenameFromBytes(header.getFileName());
					break;
				}
				case 1:
				{
					TElZipEntityExtension ext = header.getExtensions().extensionByType(28789, 0);
					if ((ext != null) && ((TElZipEntityUTF8FileNameExtension)ext).getCRC32Valid())
					{
						fn = SBStrUtils.utf8ToStr(((TElZipEntityUTF8FileNameExtension)ext).getFileName());
					}
					else
					{
						// Preference 1 treats a missing or invalid UTF-8 name extension as a
						// broken header.
						throw new EElZipFatalError(124934, "Invalid local file header");
					}
					break;
				}
				case 2:
				{
					TElZipEntityExtension ext = header.getExtensions().extensionByType(28789, 0);
					if ((ext != null) && ((TElZipEntityUTF8FileNameExtension)ext).getCRC32Valid())
					{
						fn = SBStrUtils.utf8ToStr(((TElZipEntityUTF8FileNameExtension)ext).getFileName());
					}
					else
					{
						fn = filenameFromBytes(header.getFileName());
					}
					break;
				}
			}
		}
		else
		{
			fn = SBStrUtils.utf8ToStr(header.getFileName());
		}
		TElZipArchiveDirectoryEntry e = getDirectory().addNewEntry(fn);
		if (e == null)
		{
			throw new EElZipFatalError(124929, "Internal error");
		}
		e.loadFromLocalFileHeader(header);
		e.FAlreadyCompressed = true;
	}

	/**
	 * Called for each central header. It picks the name the same way as for local headers. It then
	 * loads the header into the entry found by that path if that entry has neither header loaded
	 * yet, and into a new entry otherwise. The first central header of an open also loads the
	 * signing certificate store and the signature info; once a hash function exists, every header
	 * is added to the central directory hash.
	 */
	protected final void zipCentralFileHeaderLoaded(TObject sender, TElZipCentralFileHeader header)
	{
		String dd = "";
		byte[] buffer = new byte[0];
		if ((header.getGeneralBitFlag() & SBZipUtils.ZIP_GENERAL_FLAG_UTF8_FILENAMES) == 0)
		{
			int preference = getFilenameOriginPreference().fpcOrdinal();
			switch (preference)
			{
				case 0:
				{
					dd = filenameFromBytes(header.getFileName());
					break;
				}
				case 1:
				{
					TElZipEntityExtension ext = header.getExtensions().extensionByType(28789, 0);
					if ((ext != null) && ((TElZipEntityUTF8FileNameExtension)ext).getCRC32Valid())
					{
						dd = SBStrUtils.utf8ToStr(((TElZipEntityUTF8FileNameExtension)ext).getFileName());
					}
					else
					{
						throw new EElZipFatalError(124934, "Invalid local file header");
					}
					break;
				}
				case 2:
				{
					TElZipEntityExtension ext = header.getExtensions().extensionByType(28789, 0);
					if ((ext != null) && ((TElZipEntityUTF8FileNameExtension)ext).getCRC32Valid())
					{
						dd = SBStrUtils.utf8ToStr(((TElZipEntityUTF8FileNameExtension)ext).getFileName());
					}
					else
					{
						dd = filenameFromBytes(header.getFileName());
					}
					break;
				}
			}
		}
		else
		{
			dd = SBStrUtils.utf8ToStr(header.getFileName());
		}
		TElZipArchiveDirectoryEntry entry = getDirectory().entryWithPath(dd);
		// A found entry that already carries a header is not reused; a new entry is added instead.
		if ((entry == null) || entry.getCentralHeaderLoaded() || entry.getLocalHeaderLoaded())
		{
			entry = getDirectory().addNewEntry(dd);
		}
		if (entry == null)
		{
			throw new EElZipFatalError(124929, "Internal error");
		}
		entry.loadFromCentralFileHeader(header);
		entry.FAlreadyCompressed = true;
		if (!FFirstCentralHeaderLoaded)
		{
			FFirstCentralHeaderLoaded = true;
			if (header.getExtensions().getCertificateStore() != null)
			{
				buffer = header.getExtensions().getCertificateStore().getStoreData();
				// Any nonzero result is treated as a store that could not be loaded.
				if (FSigningCertificates.loadFromBufferPKCS7(buffer) != 0)
				{
					throw new EElZipError(124944, "Invalid certificate storage");
				}
			}
			if (header.getExtensions().getCentralDirectorySignature() != null)
			{
				TElZipStrongEncryptionSignatureInfo sig = new TElZipStrongEncryptionSignatureInfo();
				sig.FSignatureExtension.assign(header.getExtensions().getCentralDirectorySignature());
				sig.loadFromExtension();
				getDirectory().FSignatures.add_2(sig);
				if (FCentralDirHashFunction != null)
				{
					Object[] hashRef = {FCentralDirHashFunction};
					SBUtils.freeAndNil(hashRef);
					FCentralDirHashFunction = (TElHashFunction) hashRef[0];
				}
				// The directory hash uses the signature's hash algorithm, mapped to a library id;
				// any hash function left from before is freed first.
				FCentralDirHashFunction = new TElHashFunction(SBZipUtils.zipHashAlgorithmToSBB(sig.getHashAlgorithm()), (TElCustomCryptoProvider) null);
			}
			// When the directory is compressed or encrypted, the archive extra data record can
			// carry its own signature and certificate store.
			if ((FZipProcessor.getCentralDirectoryCompressed() || FZipProcessor.getCentralDirectoryEncrypted()) && (FZipProcessor.getArchiveExtraData() != null))
			{
				if (FZipProcessor.getArchiveExtraData().getExtensions().getCentralDirectorySignature() != null)
				{
					TElZipStrongEncryptionSignatureInfo sig = new TElZipStrongEncryptionSignatureInfo();
					sig.FSignatureExtension.assign(FZipProcessor.getArchiveExtraData().getExtensions().getCentralDirectorySignature());
					sig.loadFromExtension();
					getDirectory().FSignatures.add_2(sig);
					if (FCentralDirHashFunction != null)
					{
						Object[] hashRef = {FCentralDirHashFunction};
						SBUtils.freeAndNil(hashRef);
						FCentralDirHashFunction = (TElHashFunction) hashRef[0];
					}
					FCentralDirHashFunction = new TElHashFunction(SBZipUtils.zipHashAlgorithmToSBB(sig.getHashAlgorithm()), (TElCustomCryptoProvider) null);
					// The hash begins with the archive extra data record: its 4-byte signature
					// followed by its body.
					buffer = (byte[]) system.fpc_setlength_dynarr_generic(buffer, new byte[4], false, true);
					byte[][] pBuf3 = new byte[1][];
					pBuf3[0] = buffer;
					SBZipUtils.uint32ToBuffer(pBuf3, 0, SBZipUtils.ZIP_SIGNATURE_ARCHIVE_EXTRA_DATA);
					buffer = pBuf3[0];
					FCentralDirHashFunction.update(buffer, 0, 4);
					FCentralDirHashFunction.update(FZipProcessor.getArchiveExtraData().getBody(), 0, (FZipProcessor.getArchiveExtraData().getBody() != null) ? FZipProcessor.getArchiveExtraData().getBody().length : 0);
					byte[][] pBuf1 = new byte[1][];
					pBuf1[0] = buffer;
					SBUtils.releaseArray(pBuf1);
					buffer = pBuf1[0];
				}
				if (FZipProcessor.getArchiveExtraData().getExtensions().getCertificateStore() != null)
				{
					buffer = FZipProcessor.getArchiveExtraData().getExtensions().getCertificateStore().getStoreData();
					if (FSigningCertificates.loadFromBufferPKCS7(buffer) != 0)
					{
						throw new EElZipError(124944, "Invalid certificate storage");
					}
				}
			}
		}
		if (FCentralDirHashFunction != null)
		{
			// Each central header is hashed as its 4-byte signature followed by its body, in the
			// order the processor delivers the headers.
			buffer = (byte[]) system.fpc_setlength_dynarr_generic(buffer, new byte[4], false, true);
			byte[][] pBuf5 = new byte[1][];
			pBuf5[0] = buffer;
			SBZipUtils.uint32ToBuffer(pBuf5, 0, SBZipUtils.ZIP_SIGNATURE_CENTRAL_FILE_HEADER);
			buffer = pBuf5[0];
			FCentralDirHashFunction.update(buffer, 0, 4);
			FCentralDirHashFunction.update(header.getBody(), 0, (header.getBody() != null) ? header.getBody().length : 0);
			byte[][] pBuf4 = new byte[1][];
			pBuf4[0] = buffer;
			SBUtils.releaseArray(pBuf4);
			buffer = pBuf4[0];
		}
	}

	protected final void zipDataDescriptorLoaded(TObject sender, TElZipLocalFileHeader header)
	{
	}

	protected final void zipFileHeadersLoaded(TObject sender)
	{
	}

	/**
	 * Skips over the entry's compressed data so the processor can go on to the next header; the
	 * size is read as unsigned 32-bit, so 0xFFFFFFFF seeks 4294967295 bytes instead of -1.
	 */
	protected final void zipFileData(TObject sender, TElZipLocalFileHeader header)
	{
		FWorkStream.seek(header.getCompressedSize() & 0xFFFFFFFFL, TSBSeekOrigin.soFromCurrent);
	}

	/**
	 * Builds the chain that decodes a compressed or encrypted central directory from the method,
	 * encryption and hash ids in the Zip64 end record, in the order decrypt, decompress, hash; the
	 * last unit writes into zipCentralDirectoryOutput. With method 8, encryption and a hash all
	 * set, the list grows from [deflate] to [decrypt, deflate] to [decrypt, deflate, hash].
	 * Class.forName on the byte-array class is declared to throw ClassNotFoundException, hence the
	 * throws clause.
	 */
	public static final void createCentralDirectoryProcessingUnits(ZipReaderFrame1 vars) throws ClassNotFoundException
	{
		// Units left from an earlier chain are freed first.
		vars.owner.clearProcessingUnits();
		int ma = vars.owner.FZipProcessor.getZip64EndOfCentralDir().getCompressionMethod();
		switch (ma)
		{
			// Methods 8 and 9 both use the deflate unit, and 9 switches on its Deflate64 mode;
			// method 0 adds no unit.
			case 8:
			case 9:
			{
				// Adding null reserves slot 0, which setItem then fills.
				vars.owner.FProcessingUnits.add((byte[]) null);
				vars.owner.FProcessingUnits.setItem(0, new TElZipDeflateDecompressingUnit());
				((TElZipDeflateDecompressingUnit)vars.owner.FProcessingUnits.getItem(0)).setOutputEvent(new TSBArcWriteEvent(vars.owner, "zipCentralDirectoryOutput", new Class<?>[]{TObject.class, Class.forName("[B"), int.class, int.class}));
				((TElZipDeflateDecompressingUnit)vars.owner.FProcessingUnits.getItem(0)).setProcessingEntry(null);
				((TElZipDeflateDecompressingUnit)vars.owner.FProcessingUnits.getItem(0)).setDeflate64(ma == 9);
				break;
			}
			case 12:
			{
				vars.owner.FProcessingUnits.add((byte[]) null);
				vars.owner.FProcessingUnits.setItem(0, new TElZipBZip2DecompressingUnit());
				((TElZipBZip2DecompressingUnit)vars.owner.FProcessingUnits.getItem(0)).setOutputEvent(new TSBArcWriteEvent(vars.owner, "zipCentralDirectoryOutput", new Class<?>[]{TObject.class, Class.forName("[B"), int.class, int.class}));
				((TElZipBZip2DecompressingUnit)vars.owner.FProcessingUnits.getItem(0)).setProcessingEntry(null);
				break;
			}
			case 14:
			{
				vars.owner.FProcessingUnits.add((byte[]) null);
				vars.owner.FProcessingUnits.setItem(0, new TElZipLzmaDecompressingUnit());
				((TElZipLzmaDecompressingUnit)vars.owner.FProcessingUnits.getItem(0)).setOutputEvent(new TSBArcWriteEvent(vars.owner, "zipCentralDirectoryOutput", new Class<?>[]{TObject.class, Class.forName("[B"), int.class, int.class}));
				((TElZipLzmaDecompressingUnit)vars.owner.FProcessingUnits.getItem(0)).setProcessingEntry(null);
				break;
			}
			case 0:
			{
				break;
			}
			default:
			{
				throw new EElZipFatalError(124933, "Compression algorithm is not supported");
			}
		}
		if (vars.owner.FZipProcessor.getZip64EndOfCentralDir().getEncryptionAlgorithm() != 0)
		{
			// the decrypting unit goes first and feeds the decompressing one
			int c = vars.owner.FProcessingUnits.add((byte[]) null);
			// When a decompressing unit exists, it moves to slot 1 and the decryptor feeds it;
			// otherwise the decryptor writes straight into the spool.
			if (c > 0)
			{
				vars.owner.FProcessingUnits.setItem(c, vars.owner.FProcessingUnits.getItem(c - 1));
			}
			vars.owner.FProcessingUnits.setItem(0, new TElZipStrongEncryptionDecryptingUnit());
			if (c <= 0)
			{
				((TElZipStrongEncryptionDecryptingUnit)vars.owner.FProcessingUnits.getItem(0)).setOutputEvent(new TSBArcWriteEvent(vars.owner, "zipCentralDirectoryOutput", new Class<?>[]{TObject.class, Class.forName("[B"), int.class, int.class}));
			}
			else
			{
				((TElZipStrongEncryptionDecryptingUnit)vars.owner.FProcessingUnits.getItem(0)).setOutputProcessingUnit((TElZipProcessingUnit)vars.owner.FProcessingUnits.getItem(c));
			}
			((TElZipStrongEncryptionDecryptingUnit)vars.owner.FProcessingUnits.getItem(0)).setProcessingEntry(null);
			((TElZipStrongEncryptionDecryptingUnit)vars.owner.FProcessingUnits.getItem(0)).setPassword(vars.owner.FPassword);
			((TElZipStrongEncryptionDecryptingUnit)vars.owner.FProcessingUnits.getItem(0)).setOnPasswordNeeded(new TSBZipPasswordNeededEvent(vars.owner, "processingUnitPasswordNeeded", new Class<?>[]{TObject.class, TObject.class, TSBString.class, TSBBoolean.class}));
			((TElZipStrongEncryptionDecryptingUnit)vars.owner.FProcessingUnits.getItem(0)).setOnPrivateKeyNeeded(new TSBZipPrivateKeyNeededEvent(vars.owner, "processingUnitPrivateKeyNeeded", new Class<?>[]{TObject.class, TObject.class, TElByteArrayList.class, TElX509Certificate.class}));
		}
		if (vars.owner.FZipProcessor.getZip64EndOfCentralDir().getHashAlgortihm() != 0)
		{
			// The hashing unit goes last: the unit before it loses its output event and feeds the
			// hash instead, and the hash writes into the spool.
			int c = vars.owner.FProcessingUnits.add_2(new TElZipStrongEncryptionHashingUnit());
			((TElZipStrongEncryptionHashingUnit)vars.owner.FProcessingUnits.getItem(c)).setProcessingEntry(null);
			((TElZipProcessingUnit)vars.owner.FProcessingUnits.getItem(c - 1)).setOutputEvent(new TSBArcWriteEvent());
			((TElZipProcessingUnit)vars.owner.FProcessingUnits.getItem(c - 1)).setOutputProcessingUnit((TElZipProcessingUnit)vars.owner.FProcessingUnits.getItem(c));
			((TElZipStrongEncryptionHashingUnit)vars.owner.FProcessingUnits.getItem(c)).setOutputEvent(new TSBArcWriteEvent(vars.owner, "zipCentralDirectoryOutput", new Class<?>[]{TObject.class, Class.forName("[B"), int.class, int.class}));
		}
		// Every unit gets the crypto provider manager before initializeProcessing is called on it.
		for (int idx = 0, stop = vars.owner.FProcessingUnits.getCount() - 1; idx <= stop; idx++)
		{
			((TElZipProcessingUnit)vars.owner.FProcessingUnits.getItem(idx)).setCryptoProviderManager(vars.owner.FCryptoProviderManager);
			((TElZipProcessingUnit)vars.owner.FProcessingUnits.getItem(idx)).initializeProcessing();
		}
	}

	/**
	 * Called when the processor reaches the central directory. It stores the archive comment and
	 * the compressed and encrypted flags, and for a compressed or encrypted directory it empties
	 * the spool and builds the decoding chain. ZipReaderFrame1 carries this reader into the static
	 * builder.
	 */
	protected final void zipCentralDirectoryFound(TObject sender) throws ClassNotFoundException
	{
		ZipReaderFrame1 vars = new ZipReaderFrame1();
		vars.owner = this;
		vars.owner.FArchiveComment = SBUtils.stringOfBytes(vars.owner.FZipProcessor.getEndOfCentralDir().getComment());
		vars.owner.setDirectoryCompressed(vars.owner.FZipProcessor.getCentralDirectoryCompressed());
		vars.owner.setDirectoryEncrypted(vars.owner.FZipProcessor.getCentralDirectoryEncrypted());
		if (vars.owner.getDirectoryCompressed() || vars.owner.getDirectoryEncrypted())
		{
			vars.owner.FCentralDirectoryProcessed = false;
			vars.owner.FCentralDirectorySpool = new byte[0];
			createCentralDirectoryProcessingUnits(vars);
		}
	}

	/**
	 * Called after the whole central directory has been read: finishes the directory hash into the
	 * first signature's content hash and stores that signature's bytes reversed. Reading an
	 * encrypted directory successfully makes the last tried password the last successful one.
	 */
	protected final void zipCentralDirectoryProcessed(TObject sender)
	{
		if ((FCentralDirHashFunction != null) && getDirectory().getSigned())
		{
			getDirectory().getSignature(0).setContentHash(FCentralDirHashFunction.finish());
			Object[] hashRef = {FCentralDirHashFunction};
			SBUtils.freeAndNil(hashRef);
			FCentralDirHashFunction = (TElHashFunction) hashRef[0];
		}
		if (getDirectory().getSigned() && (FZipProcessor.getCentralDirectorySignature() != null))
		{
			getDirectory().getSignature(0).FSignatureData = SBZipUtils.reverseBuffer(FZipProcessor.getCentralDirectorySignature().getCentralSignature());
		}
		if (FZipProcessor.getCentralDirectoryEncrypted())
		{
			FLastSucceededPassword = FLastTriedPassword;
		}
	}

	/**
	 * Without a handler the answer is FIgnoreArchiveErrors; a handler receives the processor as
	 * sender and decides for itself.
	 */
	protected final void zipArchiveError(TObject sender, int code, String message, TSBBoolean ignore)
	{
		if (FOnArchiveError.method.code == null)
		{
			TSBBoolean.assign(FIgnoreArchiveErrors).fpcDeepCopy(ignore);
		}
		else
		{
			FOnArchiveError.invoke(sender, code, message, ignore);
		}
	}

	/**
	 * Appends unit output to the spool; for example, a 10-byte spool plus 5 new bytes gives 15
	 * bytes, with the new ones at offsets 10 to 14. A count of zero or less changes nothing.
	 */
	protected final void zipCentralDirectoryOutput(TObject sender, byte[] outBuffer, int outOffset, int outCount)
	{
		if (outCount > 0)
		{
			int oldLength = (FCentralDirectorySpool != null) ? FCentralDirectorySpool.length : 0;
			FCentralDirectorySpool = (byte[]) system.fpc_setlength_dynarr_generic(FCentralDirectorySpool, new byte[oldLength + outCount], false, true);
			SBBufferUtils.sbMove(outBuffer, outOffset, FCentralDirectorySpool, oldLength, outCount);
		}
	}

	/**
	 * Called by the processor with raw central directory bytes; pushes them into the chain and
	 * hands back up to outCount[0] decoded bytes from the spool. When processBlock leaves a count
	 * of zero, every unit is finalized and freed and FCentralDirectoryProcessed is set. From then
	 * on, calls only drain the spool, and an empty spool returns a count of zero.
	 */
	protected final void zipProcessCentralDirectory(TObject sender, byte[] buffer, int offset, int count, byte[][] outBuffer, int outOffset, int[] outCount)
	{
		if (FCentralDirectoryProcessed && (((FCentralDirectorySpool != null) ? FCentralDirectorySpool.length : 0) <= 0))
		{
			outCount[0] = 0;
			return;
		}
		int cc = count;
		if (!FCentralDirectoryProcessed)
		{
			int[] pdwCount = new int[1];
			pdwCount[0] = cc;
			((TElZipProcessingUnit)FProcessingUnits.getItem(0)).processBlock(buffer, offset, pdwCount);
			cc = pdwCount[0];
		}
		if (cc == 0)
		{
			for (int idx = 0, stop = FProcessingUnits.getCount() - 1; idx <= stop; idx++)
			{
				((TElZipProcessingUnit)FProcessingUnits.getItem(idx)).finalizeProcessing();
			}
			clearProcessingUnits();
			FCentralDirectoryProcessed = true;
		}
		// For example, a 3000-byte spool with room for 1024 bytes copies 1024 out and moves the
		// other 1976 to the front of the spool.
		int cnt = SBUtils.min(outCount[0], (FCentralDirectorySpool != null) ? FCentralDirectorySpool.length : 0);
		outCount[0] = cnt;
		if (cnt > 0)
		{
			SBBufferUtils.sbMove(FCentralDirectorySpool, 0, outBuffer[0], outOffset, cnt);
			SBBufferUtils.sbMove(FCentralDirectorySpool, cnt, FCentralDirectorySpool, 0, ((FCentralDirectorySpool != null) ? FCentralDirectorySpool.length : 0) - cnt);
			FCentralDirectorySpool = (byte[]) system.fpc_setlength_dynarr_generic(FCentralDirectorySpool, new byte[((FCentralDirectorySpool != null) ? FCentralDirectorySpool.length : 0) - cnt], false, true);
		}
	}

	/**
	 * Opens the named file through the current adapter, read-write with mode 3 and the configured
	 * share mode, or read-only with mode 1 while denying writes to others, and then parses it. The
	 * reader owns this stream: a failed parse frees it, and otherwise close frees it later.
	 */
	@Override
	public void open(String fileName, boolean readOnly)
	{
		// Stops with a license error when a license key is set but does not include package 6.
		SBUtils.checkLicenseKey();
		if (SBUtils.swSLicenseKeySet() && !(SBUtils.swSPackageIncluded(6)))
		{
			throw new EElLicenseError("Your ObnoRix license key doesn't enable the requested functionality. Please check if you have a license for the components that you are trying to use.");
		}
		int fsErr = 0;
		if ((1L - (SBUtils.getTimeLen() & 0xFFFFFFFFL)) != 0L)
		{
			SBArcBase.tickCounter();
		}
		TElCustomFileSystemAdapter fs = currentFSAdapter();
		if (!readOnly)
		{
			TElVFSOutputFileStream stream = new TElVFSOutputFileStream();
			try
			{
				fsErr = fs.getFileStream(fileName, 3, FFileShareMode, stream);
				FWorkStream = stream.Stream;
			}
			finally
			{
				Object[] streamRef = {stream};
				SBUtils.freeAndNil(streamRef);
				stream = (TElVFSOutputFileStream) streamRef[0];
			}
			if (fsErr != 0)
			{
				SBCustomFSAdapter.raiseVFSAdapterErrorEx(fs, fsErr, fileName);
			}
		}
		else
		{
			TElVFSOutputFileStream stream = new TElVFSOutputFileStream();
			try
			{
				fsErr = fs.getFileStream(fileName, 1, TSBFileShareMode.ssmDenyWrite, stream);
				FWorkStream = stream.Stream;
			}
			finally
			{
				Object[] streamRef = {stream};
				SBUtils.freeAndNil(streamRef);
				stream = (TElVFSOutputFileStream) streamRef[0];
			}
			if (fsErr != 0)
			{
				SBCustomFSAdapter.raiseVFSAdapterErrorEx(fs, fsErr, fileName);
			}
		}
		FIsReadOnly = readOnly;
		FOwnStream = true;
		// Lets the first central header of this open load certificates and signatures again.
		FFirstCentralHeaderLoaded = false;
		try
		{
			internalOpen();
		}
		catch (Throwable ee)
		{
			Object[] workStreamRef = {FWorkStream};
			SBUtils.freeAndNil(workStreamRef);
			FWorkStream = (TElStream) workStreamRef[0];
			throw ee;
		}
	}

	/**
	 * Parses a stream that is already open and stays owned by the caller; it is freed neither on
	 * failure nor by close.
	 */
	@Override
	public void open(TElStream stream)
	{
		SBUtils.checkLicenseKey();
		if (SBUtils.swSLicenseKeySet() && !(SBUtils.swSPackageIncluded(6)))
		{
			throw new EElLicenseError("Your ObnoRix license key doesn't enable the requested functionality. Please check if you have a license for the components that you are trying to use.");
		}
		if ((1L - (SBUtils.getTimeLen() & 0xFFFFFFFFL)) != 0L)
		{
			SBArcBase.tickCounter();
		}
		FWorkStream = stream;
		FIsReadOnly = false;
		FOwnStream = false;
		internalOpen();
	}

	/**
	 * Builds the chain for one entry: a decompressing or stored unit writing to FExtractionStream,
	 * with a decrypting unit in front when the entry is encrypted and a hashing unit behind it
	 * when the entry is signed. The entry flags choose an old-style, strong-encryption or AES
	 * decryptor, and each decryptor gets FPassword and the password callback. For a signed,
	 * encrypted, deflated entry the list ends up as [decrypt, deflate, hash], and only the hash
	 * writes to the stream.
	 */
	protected void createExtractionProcessingUnits(TElZipArchiveDirectoryEntry entry)
	{
		clearProcessingUnits();
		if (entry.getCompressionMethod() != 0)
		{
			switch (entry.getCompressionMethod())
			{
				case 8:
				case 9:
				{
					FProcessingUnits.add((byte[]) null);
					FProcessingUnits.setItem(0, new TElZipDeflateDecompressingUnit());
					((TElZipDeflateDecompressingUnit)FProcessingUnits.getItem(0)).setOutputStream(FExtractionStream);
					((TElZipDeflateDecompressingUnit)FProcessingUnits.getItem(0)).setProcessingEntry(entry);
					((TElZipDeflateDecompressingUnit)FProcessingUnits.getItem(0)).setDeflate64(entry.getCompressionMethod() == 9);
					break;
				}
				case 12:
				{
					FProcessingUnits.add((byte[]) null);
					FProcessingUnits.setItem(0, new TElZipBZip2DecompressingUnit());
					((TElZipBZip2DecompressingUnit)FProcessingUnits.getItem(0)).setOutputStream(FExtractionStream);
					((TElZipBZip2DecompressingUnit)FProcessingUnits.getItem(0)).setProcessingEntry(entry);
					break;
				}
				case 14:
				{
					FProcessingUnits.add((byte[]) null);
					FProcessingUnits.setItem(0, new TElZipLzmaDecompressingUnit());
					((TElZipLzmaDecompressingUnit)FProcessingUnits.getItem(0)).setOutputStream(FExtractionStream);
					((TElZipLzmaDecompressingUnit)FProcessingUnits.getItem(0)).setProcessingEntry(entry);
					break;
				}
				default:
				{
					throw new EElZipFatalError(124933, "Compression algorithm is not supported");
				}
			}
		}
		else
		{
			FProcessingUnits.add((byte[]) null);
			FProcessingUnits.setItem(0, new TElZipStoredProcessingUnit());
			((TElZipStoredProcessingUnit)FProcessingUnits.getItem(0)).setOutputStream(FExtractionStream);
			((TElZipStoredProcessingUnit)FProcessingUnits.getItem(0)).setProcessingEntry(entry);
		}
		if (entry.getEncrypted())
		{
			// the decrypting unit goes first and feeds the decompressing one
			int c = FProcessingUnits.add((byte[]) null);
			FProcessingUnits.setItem(1, FProcessingUnits.getItem(0));
			if (!entry.getWinZipEncryption())
			{
				if (!entry.getStrongEncryption())
				{
					FProcessingUnits.setItem(0, new TElZipOldStyleDecryptingUnit());
					((TElZipOldStyleDecryptingUnit)FProcessingUnits.getItem(0)).setOutputProcessingUnit((TElZipProcessingUnit)FProcessingUnits.getItem(c));
					((TElZipOldStyleDecryptingUnit)FProcessingUnits.getItem(0)).setProcessingEntry(entry);
					((TElZipOldStyleDecryptingUnit)FProcessingUnits.getItem(0)).setPassword(FPassword);
					((TElZipOldStyleDecryptingUnit)FProcessingUnits.getItem(0)).setIgnorePasswordCheck(FIgnorePasswordCheck);
					((TElZipOldStyleDecryptingUnit)FProcessingUnits.getItem(0)).setTryAltPasswordEncoding(FTryAltPasswordEncoding);
					((TElZipOldStyleDecryptingUnit)FProcessingUnits.getItem(0)).setOnPasswordNeeded(new TSBZipPasswordNeededEvent(this, "processingUnitPasswordNeeded", new Class<?>[]{TObject.class, TObject.class, TSBString.class, TSBBoolean.class}));
				}
				else
				{
					FProcessingUnits.setItem(0, new TElZipStrongEncryptionDecryptingUnit());
					((TElZipStrongEncryptionDecryptingUnit)FProcessingUnits.getItem(0)).setOutputProcessingUnit((TElZipProcessingUnit)FProcessingUnits.getItem(c));
					((TElZipStrongEncryptionDecryptingUnit)FProcessingUnits.getItem(0)).setProcessingEntry(entry);
					((TElZipStrongEncryptionDecryptingUnit)FProcessingUnits.getItem(0)).setPassword(FPassword);
					((TElZipStrongEncryptionDecryptingUnit)FProcessingUnits.getItem(0)).setFileCRC32(entry.getCRC32());
					((TElZipStrongEncryptionDecryptingUnit)FProcessingUnits.getItem(0)).setFileSize(entry.getFileSize());
					((TElZipStrongEncryptionDecryptingUnit)FProcessingUnits.getItem(0)).setOnPasswordNeeded(new TSBZipPasswordNeededEvent(this, "processingUnitPasswordNeeded", new Class<?>[]{TObject.class, TObject.class, TSBString.class, TSBBoolean.class}));
					((TElZipStrongEncryptionDecryptingUnit)FProcessingUnits.getItem(0)).setOnPrivateKeyNeeded(new TSBZipPrivateKeyNeededEvent(this, "processingUnitPrivateKeyNeeded", new Class<?>[]{TObject.class, TObject.class, TElByteArrayList.class, TElX509Certificate.class}));
				}
			}
			else
			{
				FProcessingUnits.setItem(0, new TElZipWinZipAesDecryptingUnit());
				((TElZipWinZipAesDecryptingUnit)FProcessingUnits.getItem(0)).setOutputProcessingUnit((TElZipProcessingUnit)FProcessingUnits.getItem(c));
				((TElZipWinZipAesDecryptingUnit)FProcessingUnits.getItem(0)).setProcessingEntry(entry);
				((TElZipWinZipAesDecryptingUnit)FProcessingUnits.getItem(0)).setPassword(FPassword);
				((TElZipWinZipAesDecryptingUnit)FProcessingUnits.getItem(0)).setOnPasswordNeeded(new TSBZipPasswordNeededEvent(this, "processingUnitPasswordNeeded", new Class<?>[]{TObject.class, TObject.class, TSBString.class, TSBBoolean.class}));
			}
		}
		if (entry.getSigned())
		{
			// The unit before the hash stops writing to the stream and feeds the hash instead,
			// which passes data on to FExtractionStream using hash algorithm 0.
			int c = FProcessingUnits.add_2(new TElZipStrongEncryptionHashingUnit());
			((TElZipStrongEncryptionHashingUnit)FProcessingUnits.getItem(c)).setProcessingEntry(entry);
			((TElZipProcessingUnit)FProcessingUnits.getItem(c - 1)).setOutputStream(null);
			((TElZipProcessingUnit)FProcessingUnits.getItem(c - 1)).setOutputProcessingUnit((TElZipProcessingUnit)FProcessingUnits.getItem(c));
			((TElZipStrongEncryptionHashingUnit)FProcessingUnits.getItem(c)).setOutputStream(FExtractionStream);
			((TElZipStrongEncryptionHashingUnit)FProcessingUnits.getItem(c)).setHashAlgorithm(0);
		}
		for (int idx = 0, stop = FProcessingUnits.getCount() - 1; idx <= stop; idx++)
		{
			((TElZipProcessingUnit)FProcessingUnits.getItem(idx)).setCryptoProviderManager(FCryptoProviderManager);
			((TElZipProcessingUnit)FProcessingUnits.getItem(idx)).initializeProcessing();
		}
	}

	/**
	 * Sums the compressed sizes of the files under entry that the current masks select; with both
	 * masks empty every file counts, and directories add nothing of their own. For example, a
	 * directory holding matching files of 100 and 250 compressed bytes gives 350.
	 */
	protected final long calculateTotalExtractionSize(TElZipArchiveDirectoryEntry entry)
	{
		long result = 0;
		if (!entry.getIsDirectory())
		{
			// Files are matched against the directory mask and file mask joined into one path
			// mask.
			if (((((FFileMask != null) ? FFileMask.length() : 0) <= 0) && (((FDirectoryMask != null) ? FDirectoryMask.length() : 0) <= 0)) || (SBStrUtils.pathMatchesMask(entry.getPath(), SBStrUtils.pathConcatenate(FDirectoryMask, FFileMask), FCaseSensitiveFilenames)))
			{
				result = entry.getCompressedSize();
			}
			return result;
		}
		for (int idx = 0, stop = entry.getEntriesCount() - 1; idx <= stop; idx++)
		{
			result = result + calculateTotalExtractionSize(entry.getEntry(idx));
		}
		return result;
	}

	/**
	 * Counts the entries marked for processing, recursing into directories. A directory with an
	 * empty name, such as the root, is not counted itself, and an unmarked directory hides
	 * everything below it.
	 */
	protected final long calculateEntries(TElZipArchiveDirectoryEntry entry)
	{
		long result = 0;
		if (!entry.getProcess())
		{
			return result;
		}
		if (!entry.getIsDirectory())
		{
			result = 1;
		}
		else
		{
			if (((entry.getFileName() != null) ? entry.getFileName().length() : 0) > 0)
			{
				result = 1;
			}
			for (int idx = 0, stop = entry.getEntriesCount() - 1; idx <= stop; idx++)
			{
				result = result + calculateEntries(entry.getEntry(idx));
			}
		}
		return result;
	}

	/**
	 * Frees every unit and empties the list; it is called before each chain is built and after
	 * each entry.
	 */
	protected final void clearProcessingUnits()
	{
		for (int idx = 0, stop = FProcessingUnits.getCount() - 1; idx <= stop; idx++)
		{
			((TElZipProcessingUnit)FProcessingUnits.getItem(idx)).Free();
		}
		FProcessingUnits.clear();
	}

	/**
	 * Positions the work stream at the start of an entry's data. If the local header has not been
	 * read yet, it is read now from the offset in the central header so that the data offset is
	 * known; an entry with neither header is an internal error.
	 */
	public static final void seekToEntryData(ZipReaderFrame2 vars, TElZipArchiveDirectoryEntry entry)
	{
		TElZipLocalFileHeader hdr;
		long dataPos = 0;
		if (!entry.getLocalHeaderLoaded())
		{
			if (!entry.getCentralHeaderLoaded())
			{
				throw new EElZipFatalError(124929, "Internal error");
			}
			vars.owner.FWorkStream.seek(entry.getLocalHeaderOffset(), TSBSeekOrigin.soFromBeginning);
			hdr = new TElZipLocalFileHeader();
			try
			{
				TElZipLocalFileHeader[] pHeader = new TElZipLocalFileHeader[1];
				pHeader[0] = hdr;
				boolean processLocalHeaderResult = vars.owner.FZipProcessor.processLocalHeader(vars.owner.FWorkStream, pHeader);
				hdr = pHeader[0];
				if (!processLocalHeaderResult)
				{
					throw new EElZipFatalError(124934, "Invalid local file header");
				}
				entry.loadFromLocalFileHeader(hdr);
			}
			finally
			{
				Object[] hdrRef = {hdr};
				SBUtils.freeAndNil(hdrRef);
				hdr = (TElZipLocalFileHeader) hdrRef[0];
			}
			dataPos = entry.getDataOffset();
		}
		else
		{
			dataPos = entry.getDataOffset();
		}
		// unsigned comparison: the data must start before the end of the stream
		if ((vars.owner.FWorkStream.getLength() ^ 0x8000000000000000L) <= (0x8000000000000000L ^ dataPos))
		{
			// For example, an offset of 1000 in a 1000-byte stream is rejected, as is any offset
			// beyond the end.
			throw new EElZipFatalError(124934, "Invalid file data offset");
		}
		vars.owner.FWorkStream.seek(dataPos, TSBSeekOrigin.soFromBeginning);
	}

	/**
	 * Prepares one entry: restarts the password order, gets an output stream unless discarding,
	 * seeks to the data, builds the chain and resets FProcessed. A skip chosen while getting the
	 * stream returns before anything else is set up.
	 */
	protected final void internalBeginExtraction(TElZipArchiveDirectoryEntry entry, boolean discard)
	{
		ZipReaderFrame2 vars = new ZipReaderFrame2();
		vars.owner = this;
		vars.owner.FLastTriedPassword = "";
		if (!discard)
		{
			TElStream[] pStream1 = new TElStream[1];
			pStream1[0] = vars.owner.FExtractionStream;
			vars.owner.doExtractionStreamNeeded(entry, pStream1);
			vars.owner.FExtractionStream = pStream1[0];
			if (vars.owner.FSkipCurrentEntry)
			{
				return;
			}
			if (vars.owner.FExtractionStream == null)
			{
				throw new EElZipError(124935, "No output stream");
			}
		}
		seekToEntryData(vars, entry);
		createExtractionProcessingUnits(entry);
		// When discarding, the last unit of the chain gets no output stream, so the data is
		// processed and counted but not written.
		if (discard)
		{
			((TElZipProcessingUnit)vars.owner.FProcessingUnits.getItem(vars.owner.FProcessingUnits.getCount() - 1)).setOutputStream(null);
		}
		vars.owner.FProcessed = 0;
		vars.owner.FBuffer = (byte[]) system.fpc_setlength_dynarr_generic(vars.owner.FBuffer, new byte[65536], false, true);
	}

	/**
	 * Reads one block of at most 65536 bytes from the entry's remaining compressed data, pushes it
	 * into the first unit and reports progress. For example, with a compressed size of 100000 and
	 * 65536 already processed, it reads 34464 bytes. A cancel from the progress handler raises
	 * EElZipOperationCancelledError.
	 */
	protected final void internalUpdateExtraction(TElZipArchiveDirectoryEntry entry)
	{
		TSBBoolean cancel = new TSBBoolean();
		// max 64K buf:
		int toRead = ((65536L ^ 0x8000000000000000L) > ((entry.getCompressedSize() - FProcessed) ^ 0x8000000000000000L)) ? (int)(entry.getCompressedSize() - FProcessed) : 65536;
		int[] pdwCount = new int[1];
		int bytesRead = pdwCount[0] = FWorkStream.read(FBuffer, 0, toRead);
		try
		{
			((TElZipProcessingUnit)FProcessingUnits.getItem(0)).processBlock(FBuffer, 0, pdwCount);
		}
		catch (Exception ee)
		{
			if (SBBaseClasses.defaultExceptionHandler(ee, getInternalObjectID()))
			{
				throw ee;
			}
			// On an encrypted entry with IgnorePasswordCheck on, any such failure is reported as
			// an invalid password instead.
			if (entry.getEncrypted() && FIgnorePasswordCheck)
			{
				throw new EElZipFatalError(124937, "Invalid password");
			}
			throw ee;
		}
		// FProcessed counts the bytes read from the work stream, whatever the units consumed.
		FProcessed = FProcessed + bytesRead;
		TSBBoolean.assign(false).fpcDeepCopy(cancel);
		doProgress(FProcessed, entry.getCompressedSize(), cancel);
		if (TSBBoolean.assign(cancel))
		{
			throw new EElZipOperationCancelledError(124968, "Synchronous operation has been cancelled");
		}
	}

	/**
	 * Finalizes every unit and takes the CRC from the last unit that is not a hashing unit; for
	 * [decrypt, deflate, hash] the count drops from 3 to 2 and the CRC comes from the deflate
	 * unit.
	 */
	protected void internalFinishExtraction(TElZipArchiveDirectoryEntry entry)
	{
		int procCount = 0;
		for (int idx = 0, stop = FProcessingUnits.getCount() - 1; idx <= stop; idx++)
		{
			((TElZipProcessingUnit)FProcessingUnits.getItem(idx)).finalizeProcessing();
		}
		procCount = FProcessingUnits.getCount();
		// the trailing hashing unit does not compute the CRC
		if ((procCount > 0) && ((TElZipProcessingUnit)FProcessingUnits.getItem(procCount - 1) instanceof TElZipStrongEncryptionHashingUnit))
		{
			procCount--;
		}
		FExtractionCRC = ((TElZipProcessingUnit)FProcessingUnits.getItem(procCount - 1)).getCRC32();
	}

	/**
	 * Extracts one entry, or for a directory the directory itself and then its children
	 * recursively. A file goes through the start event, begin, the update loop and finish, then
	 * gets its attributes restored and its CRC compared; the do-while repeats the whole file while
	 * doExtract is true, which happens when the user answers 4099 to retry. A directory is started
	 * and created only when it has a name and matches the masks or holds matching entries, and
	 * then each child is visited.
	 */
	protected void internalExtract(TElZipArchiveDirectoryEntry entry)
	{
		TSBInteger action = new TSBInteger();
		TSBBoolean doExtract = new TSBBoolean();
		TSBBoolean.assign(false).fpcDeepCopy(doExtract);
		FSkipCurrentEntry = false;
		// After a check has failed, every remaining entry is skipped at once.
		if (FCheckingArchive && FArchiveCheckFailed)
		{
			return;
		}
		if (!entry.getIsDirectory())
		{
			do
			{
				try
				{
					doExtractionStart(entry, doExtract);
					if (TSBBoolean.not(doExtract))
					{
						// A declined or skipped file is taken out of the overall total, so overall
						// progress can still reach that total.
						FOverallTotal = FOverallTotal - entry.getCompressedSize();
						return;
					}
					try
					{
						internalBeginExtraction(entry, FDiscardOutput);
						if (!FSkipCurrentEntry)
						{
							// Compares as unsigned 64-bit values, so sizes above Long.MAX_VALUE
							// count as large rather than negative.
							while ((0x8000000000000000L ^ entry.getCompressedSize()) > (0x8000000000000000L ^ FProcessed))
							{
								internalUpdateExtraction(entry);
							}
							internalFinishExtraction(entry);
						}
						else
						{
							FOverallTotal = FOverallTotal - entry.getCompressedSize();
							return;
						}
					}
					finally
					{
						// The units, and any file stream this reader created, are freed even when
						// extraction throws.
						clearProcessingUnits();
						if (FOwnExtractionStream && (FExtractionStream != null))
						{
							Object[] streamRef = {FExtractionStream};
							SBUtils.freeAndNil(streamRef);
							FExtractionStream = (TElStream) streamRef[0];
						}
					}
					// Runs after the owned stream has been freed above.
					if (!FDiscardOutput && FExtractingToPath && FRestoreAttributes)
					{
						doSetEntryAttributes(entry);
					}
					TSBBoolean.assign(false).fpcDeepCopy(doExtract);
					// WinZip AES version 2 and later entries carry no CRC to compare
					if ((entry.getWinZipEncryption() && ((entry.getWinZipEncryptionVersion() ^ 0x80000000) > (0x80000000 ^ 1))) || (entry.getCRC32() == FExtractionCRC))
					{
						// On success the entry's compressed size moves into FOverallProcessed, and
						// for an encrypted entry the password just used becomes the one offered
						// first next time.
						doExtractionFinished(entry);
						FOverallProcessed = FOverallProcessed + entry.getCompressedSize();
						if (entry.getEncrypted())
						{
							FLastSucceededPassword = FLastTriedPassword;
						}
					}
					else
					{
						// During a check, a CRC mismatch only marks the check failed and asks
						// nothing.
						if (FCheckingArchive)
						{
							FArchiveCheckFailed = true;
							return;
						}
						// 4099 repeats the extraction, 4097 accepts the output as it is, and
						// anything else, including the default 4098, raises a CRC error.
						doUserActionNeeded(4098, "CRC mismatch", entry, action);
						if (TSBInteger.equal(action, 4099))
						{
							TSBBoolean.assign(true).fpcDeepCopy(doExtract);
						}
						else if (TSBInteger.not_equal(action, 4097))
						{
							throw new EElZipFatalError(124934, "CRC mismatch");
						}
					}
				}
				catch (EElZipOperationCancelledError e)
				{
					// Cancellation and fatal errors bypass the prompt and leave the loop.
					throw e;
				}
				catch (EElZipFatalError e)
				{
					throw e;
				}
				catch (Exception ee)
				{
					if (SBBaseClasses.defaultExceptionHandler(ee, getInternalObjectID()))
					{
						throw ee;
					}
					// Other failures ask the user: 4099 retries, 4097 skips the entry and removes
					// it from the total, and anything else rethrows.
					doUserActionNeeded(4097, ee.getMessage(), entry, action);
					if (TSBInteger.equal(action, 4099))
					{
						TSBBoolean.assign(true).fpcDeepCopy(doExtract);
					}
					else if (TSBInteger.equal(action, 4097))
					{
						FOverallTotal = FOverallTotal - entry.getCompressedSize();
						TSBBoolean.assign(false).fpcDeepCopy(doExtract);
					}
					else
					{
						throw ee;
					}
				}
			}
			while (!TSBBoolean.not(doExtract));
			return;
		}
		else
		{
			// The root entry has an empty name, so it is never started or created itself; only its
			// children are visited.
			if (((entry.getFileName() != null) ? entry.getFileName().length() : 0) > 0)
			{
				do
				{
					try
					{
						doExtractionStart(entry, doExtract);
						if (TSBBoolean.not(doExtract))
						{
							// Declining a directory drops the sizes of everything below it from
							// the total and skips its children.
							FOverallTotal = FOverallTotal - calculateTotalExtractionSize(entry);
							return;
						}
						// A directory is created when no mask is set, when its path matches the
						// directory mask, or when some entry below it matches; otherwise it and
						// its children are skipped.
						if ((((FDirectoryMask != null) ? FDirectoryMask.length() : 0) == 0 && ((FFileMask != null) ? FFileMask.length() : 0) == 0)
								|| ((((FDirectoryMask != null) ? FDirectoryMask.length() : 0) > 0) && SBStrUtils.pathMatchesMask(entry.getPath(), FDirectoryMask, FCaseSensitiveFilenames))
								|| subentriesMatchingExtractionMask(entry))
						{
							doExtractionMakeDirectory(entry);
							if (FSkipCurrentEntry)
							{
								FOverallTotal = FOverallTotal - calculateTotalExtractionSize(entry);
								return;
							}
							doExtractionFinished(entry);
							TSBBoolean.assign(false).fpcDeepCopy(doExtract);
						}
						else
						{
							return;
						}
					}
					catch (EElZipOperationCancelledError e)
					{
						throw e;
					}
					catch (Exception ee)
					{
						if (SBBaseClasses.defaultExceptionHandler(ee, getInternalObjectID()))
						{
							throw ee;
						}
						doUserActionNeeded(4097, ee.getMessage(), entry, action);
						if (TSBInteger.equal(action, 4099))
						{
							TSBBoolean.assign(true).fpcDeepCopy(doExtract);
						}
						else if (TSBInteger.equal(action, 4097))
						{
							TSBBoolean.assign(false).fpcDeepCopy(doExtract);
						}
						else
						{
							throw ee;
						}
					}
				}
				while (!TSBBoolean.not(doExtract));
			}
			// Each child gets its extraction path from the parent's before the recursion, so every
			// level extends the path by one name.
			for (int idx = 0, stop = entry.getEntriesCount() - 1; idx <= stop; idx++)
			{
				if (FExtractingToPath)
				{
					entry.getEntry(idx).setExtractionPath(SBStrUtils.pathConcatenate(entry.getExtractionPath(), entry.getEntry(idx).getFileName()));
				}
				// A file is skipped when a file mask is set and its path does not match the joined
				// directory and file mask; directories are always visited.
				if ((!entry.getEntry(idx).getIsDirectory())
						&& !(((FFileMask != null) ? FFileMask.length() : 0) == 0
						|| ((((FFileMask != null) ? FFileMask.length() : 0) > 0)
						&& SBStrUtils.pathMatchesMask(entry.getEntry(idx).getPath(), SBStrUtils.pathConcatenate(FDirectoryMask, FFileMask), FCaseSensitiveFilenames))))
				{
					continue;
				}
				internalExtract(entry.getEntry(idx));
			}
		}
	}

	/**
	 * Tells whether any file below entry matches the joined mask, or any directory below it
	 * matches the directory mask. It searches depth first and stops at the first match; a file
	 * entry gives false.
	 */
	protected final boolean subentriesMatchingExtractionMask(TElZipArchiveDirectoryEntry entry)
	{
		boolean result = false;
		if (!entry.getIsDirectory())
		{
			return result;
		}
		for (int idx = 0, stop = entry.getEntriesCount() - 1; idx <= stop; idx++)
		{
			if (!entry.getEntry(idx).getIsDirectory())
			{
				result = SBStrUtils.pathMatchesMask(entry.getEntry(idx).getPath(), SBStrUtils.pathConcatenate(FDirectoryMask, FFileMask), FCaseSensitiveFilenames);
			}
			else
			{
				result = SBStrUtils.pathMatchesMask(entry.getEntry(idx).getPath(), FDirectoryMask, FCaseSensitiveFilenames) || subentriesMatchingExtractionMask(entry.getEntry(idx));
			}
			if (result)
			{
				break;
			}
		}
		return result;
	}

	/**
	 * Tests an entry by extracting it with output discarded and with CRC mismatches recorded
	 * instead of prompted. It returns false on a recorded mismatch, and also on any exception the
	 * default handler does not claim, which it swallows. FArchiveCheckFailed keeps its value after
	 * the call.
	 */
	public final boolean checkEntry(TElZipArchiveDirectoryEntry entry)
	{
		FCheckingArchive = true;
		boolean result = false;
		FArchiveCheckFailed = false;
		boolean prevDiscardOutput = FDiscardOutput;
		FDiscardOutput = true;
		try
		{
			// An empty path means no output to a folder, and with output discarded no stream is
			// requested either.
			extract(entry, "");
			result = !FArchiveCheckFailed;
		}
		catch (Exception ee)
		{
			if (SBBaseClasses.defaultExceptionHandler(ee, getInternalObjectID()))
			{
				throw ee;
			}
			result = false;
		}
		finally
		{
			// The discard setting is restored however the check ends.
			FDiscardOutput = prevDiscardOutput;
			FCheckingArchive = false;
		}
		return result;
	}

	/**
	 * Checks every entry by starting from the root.
	 */
	public final boolean checkArchive()
	{
		return checkEntry(getDirectory());
	}

	/**
	 * Extracts entry and everything below it, into files under path when path is nonempty and
	 * otherwise into the entry's own stream or handler-supplied streams. The work stream's
	 * position is saved first and restored once extraction returns normally, because extraction
	 * seeks to each entry's data.
	 */
	public final void extract(TElZipArchiveDirectoryEntry entry, String path)
	{
		long pos = FWorkStream == null ? 0 : FWorkStream.getPosition();
		if (((path != null) ? path.length() : 0) <= 0)
		{
			FExtractingToPath = false;
		}
		else
		{
			FExtractingToPath = true;
			FExtractionPath = path;
			entry.setExtractionPath(SBStrUtils.pathConcatenate(path, entry.getFileName()));
		}
		FOverallProcessed = 0;
		FOverallTotal = calculateTotalExtractionSize(entry);
		internalExtract(entry);
		if (FWorkStream != null)
		{
			FWorkStream.seek(pos, TSBSeekOrigin.soFromBeginning);
		}
	}

	/**
	 * Returns a file entry's uncompressed contents by extracting it into a memory stream attached
	 * as the entry's extraction stream, which doExtractionStreamNeeded then uses without owning
	 * it. The stream is detached and freed afterwards, even on failure. The array length is the
	 * stream size cast to int.
	 */
	public final byte[] extractContents(TElZipArchiveDirectoryEntry entry)
	{
		byte[] result = new byte[0];
		if (entry.getIsDirectory())
		{
			throw new EElZipError(124957, "Invalid parameter");
		}
		FExtractingToPath = false;
		FOverallProcessed = 0;
		FOverallTotal = calculateTotalExtractionSize(entry);
		TElMemoryStream stream = new TElMemoryStream();
		entry.setExtractionStream(stream);
		try
		{
			internalExtract(entry);
			stream.setPosition(0L);
			result = (byte[]) system.fpc_setlength_dynarr_generic(result, new byte[(int)SBStreams.streamSize(stream)], false, true);
			stream.read(result, 0, (result != null) ? result.length : 0);
		}
		finally
		{
			entry.setExtractionStream(null);
			Object[] streamRef = {stream};
			SBUtils.freeAndNil(streamRef);
			stream = (TElMemoryStream) streamRef[0];
		}
		return result;
	}

	/**
	 * Extracts several entries under one overall total, computed for all of them before the first
	 * is extracted, so progress spans the whole list. Each entry's extraction path is its file
	 * name under path.
	 */
	public final void extract(ArrayList entries, String path)
	{
		if (((path != null) ? path.length() : 0) <= 0)
		{
			FExtractingToPath = false;
		}
		else
		{
			FExtractingToPath = true;
			FExtractionPath = path;
		}
		FOverallProcessed = 0;
		FOverallTotal = 0;
		for (int idx = 0, stop = entries.getCount() - 1; idx <= stop; idx++)
		{
			FOverallTotal = FOverallTotal + calculateTotalExtractionSize(((TElZipArchiveDirectoryEntry)entries.getItem(idx)));
		}
		for (int idx = 0, stop = entries.getCount() - 1; idx <= stop; idx++)
		{
			if (FExtractingToPath)
			{
				((TElZipArchiveDirectoryEntry)entries.getItem(idx)).setExtractionPath(SBStrUtils.pathConcatenate(FExtractionPath, ((TElZipArchiveDirectoryEntry)entries.getItem(idx)).getFileName()));
			}
			internalExtract(((TElZipArchiveDirectoryEntry)entries.getItem(idx)));
		}
	}

	/**
	 * Extracts the entries matching mask, which is split into a directory part and a file-name
	 * part, starting from the root. The masks are cleared afterwards even on failure, so later
	 * extract calls without a mask are not filtered.
	 */
	public final void extract(String mask, String path)
	{
		if (((path != null) ? path.length() : 0) <= 0)
		{
			FExtractingToPath = false;
		}
		else
		{
			FExtractingToPath = true;
			FExtractionPath = path;
			getDirectory().setExtractionPath(FExtractionPath);
		}
		FFileMask = SBStrUtils.sbExtractFileName(mask);
		FDirectoryMask = SBStrUtils.sbExtractFilePath(mask);
		FOverallProcessed = 0;
		FOverallTotal = calculateTotalExtractionSize(getDirectory());
		try
		{
			internalExtract(getDirectory());
		}
		finally
		{
			FFileMask = "";
			FDirectoryMask = "";
		}
	}

	/**
	 * Verifies a signature of entry with RSA. If no signer is attached, it looks one up among
	 * FSigningCertificates by issuer and serial number. If the content hash is missing, it
	 * computes it by processing the entry's data, and then checks the signature against that hash.
	 * It returns false when no hash is available and throws for a bad index, an unknown signer, a
	 * non-RSA key or an unsupported hash id.
	 */
	public final boolean validateSignature(TElZipArchiveDirectoryEntry entry, int index)
	{
		boolean result = false;
		if ((index < 0) || (entry.getSignatureCount() <= index))
		{
			throw new EElZipError(124950, "Invalid index");
		}
		TElZipStrongEncryptionSignatureInfo sig = entry.getSignature(index);
		if (sig.getSigningCertificate() == null)
		{
			for (int idx = 0, stop = FSigningCertificates.getCount() - 1; idx <= stop; idx++)
			{
				// The first certificate whose issuer contains the signature's issuer and whose
				// serial number matches is attached to the signature, so later calls skip the
				// search.
				if (FSigningCertificates.getCertificate(idx).getIssuerRDN().contains(sig.getIssuer(), false) && SBBufferUtils.compareContent(FSigningCertificates.getCertificate(idx).getSerialNumber(), sig.getSerialNumber()))
				{
					sig.setSigningCertificate(FSigningCertificates.getCertificate(idx));
					break;
				}
			}
		}
		if (sig.getSigningCertificate() == null)
		{
			throw new EElZipError(124949, "Signer certificate not found");
		}
		if (!(sig.getSigningCertificate().getPublicKeyAlgorithmIdentifier() instanceof TElRSAAlgorithmIdentifier))
		{
			throw new EElZipError(124944, "Invalid certificate algorithm");
		}
		if (((sig.getContentHash() != null) ? sig.getContentHash().length : 0) == 0)
		{
			// The root has no data to process; its hash comes only from reading the central
			// directory.
			if (getDirectory() != entry)
			{
				// run the entry through the processing units to compute its hash
				FOverallTotal = entry.getCompressedSize();
				internalBeginExtraction(entry, true);
				while ((0x8000000000000000L ^ entry.getCompressedSize()) > (0x8000000000000000L ^ FProcessed))
				{
					internalUpdateExtraction(entry);
				}
				internalFinishExtraction(entry);
			}
		}
		if (((sig.getContentHash() != null) ? sig.getContentHash().length : 0) != 0)
		{
			int sri = 0;
			// Each of the five accepted hash ids maps to the scheme index handed to the RSA
			// verifier; any other id throws.
			switch (sig.getHashAlgorithm())
			{
				case 32771:
				{
					sri = 2;
					break;
				}
				case 32772:
				{
					sri = 3;
					break;
				}
				case 32780:
				{
					sri = 8;
					break;
				}
				case 32781:
				{
					sri = 9;
					break;
				}
				case 32782:
				{
					sri = 10;
					break;
				}
				default:
				{
					throw new EElZipError(124944, "Invalid hash algorithm");
				}
			}
			TElPublicKeyCrypto hc = new TElRSAPublicKeyCrypto(sri, FCryptoProviderManager, null);
			try
			{
				hc.setKeyMaterial(sig.getSigningCertificate().getKeyMaterial());
				hc.setInputIsHash(true);
				// The content hash is passed with input-is-hash set, and only an ordinal result of
				// 0 counts as valid.
				result = hc.verifyDetached(sig.getContentHash(), 0, (sig.getContentHash() != null) ? sig.getContentHash().length : 0, sig.getSignatureData(), 0, (sig.getSignatureData() != null) ? sig.getSignatureData().length : 0).fpcOrdinal() == 0;
			}
			finally
			{
				Object[] hcRef = {hc};
				SBUtils.freeAndNil(hcRef);
				hc = (TElPublicKeyCrypto) hcRef[0];
			}
		}
		return result;
	}

	/**
	 * Validates the first directory signature only when its content hash was computed while
	 * reading the central directory; otherwise it returns false without throwing.
	 */
	public final boolean validateDirectorySignature()
	{
		boolean result = false;
		if ((getDirectory().getSignatureCount() > 0) && (((getDirectory().getSignature(0).getContentHash() != null) ? getDirectory().getSignature(0).getContentHash().length : 0) > 0))
		{
			result = validateSignature(getDirectory(), 0);
		}
		return result;
	}

	/**
	 * Returns the smallest local header offset among entries with a loaded central header,
	 * searching the tree below entry and never going above startingAt; an entry without children
	 * gives 0. For example, starting at 5000 with entries at offsets 120 and 40, the result is 40.
	 * Comparisons are unsigned, and the search stops on reaching 0 because nothing can be smaller.
	 */
	public static final long getArchiveBegin(ZipFrame vars, TElZipArchiveDirectoryEntry entry, long startingAt)
	{
		long result = 0;
		if (entry.getEntriesCount() <= 0)
		{
			result = 0;
		}
		else
		{
			result = startingAt;
			for (int idx = 0, stop = entry.getEntriesCount() - 1; idx <= stop; idx++)
			{
				if (entry.getEntry(idx).getCentralHeaderLoaded() && ((entry.getEntry(idx).getLocalHeaderOffset() ^ 0x8000000000000000L) < (result ^ 0x8000000000000000L)))
				{
					result = entry.getEntry(idx).getLocalHeaderOffset();
				}
				if (result == 0)
				{
					break;
				}
				if (entry.getEntry(idx).getIsDirectory())
				{
					result = getArchiveBegin(vars, entry.getEntry(idx), result);
				}
				if (result == 0)
				{
					break;
				}
			}
		}
		return result;
	}

	/**
	 * Clears the tree and the password state, then creates a processor whose callbacks are bound
	 * to methods of this class by name and parameter types, so those names and type lists have to
	 * match the methods. It runs the processor over the work stream until the archive is reported
	 * processed, and sets FOpened only after a complete parse.
	 */
	protected final void internalOpen()
	{
		try
		{
			new ZipFrame();
			getDirectory().clear();
			FArchiveEntries.clear();
			FDirectoryCompressed = false;
			FDirectoryEncrypted = false;
			FLastSucceededPassword = "";
			FLastTriedPassword = "";
			FCentralDirectoryProcessed = false;
			FZipProcessor = new TElZipProcessor();
			FZipProcessor.setOnLocalFileHeaderLoaded(new TSBZipLocalFileHeaderLoadedEvent(this, "zipLocalFileHeaderLoaded", new Class<?>[]{TObject.class, TElZipLocalFileHeader.class}));
			FZipProcessor.setOnCentralFileHeaderLoaded(new TSBZipCentralFileHeaderLoadedEvent(this, "zipCentralFileHeaderLoaded", new Class<?>[]{TObject.class, TElZipCentralFileHeader.class}));
			FZipProcessor.setOnDataDescriptorLoaded(new TSBZipDataDescriptorLoadedEvent(this, "zipDataDescriptorLoaded", new Class<?>[]{TObject.class, TElZipLocalFileHeader.class}));
			FZipProcessor.setOnFileData(new TSBZipFileDataEvent(this, "zipFileData", new Class<?>[]{TObject.class, TElZipLocalFileHeader.class}));
			FZipProcessor.setOnFileHeadersLoaded(new TNotifyEvent(this, "zipFileHeadersLoaded", new Class<?>[]{TObject.class}));
			FZipProcessor.setOnCentralDirectoryFound(new TNotifyEvent(this, "zipCentralDirectoryFound", new Class<?>[]{TObject.class}));
			FZipProcessor.setOnProcessCentralDirectory(new TSBZipCentralDirectoryProcessEvent(this, "zipProcessCentralDirectory", new Class<?>[]{TObject.class, Class.forName("[B"), int.class, int.class, Class.forName("[[B"), int.class, Class.forName("[I")}));
			FZipProcessor.setOnCentralDirectoryProcessed(new TNotifyEvent(this, "zipCentralDirectoryProcessed", new Class<?>[]{TObject.class}));
			FZipProcessor.setOnArchiveError(new TSBZipArchiveErrorEvent(this, "zipArchiveError", new Class<?>[]{TObject.class, int.class, String.class, TSBBoolean.class}));
			FZipProcessor.setUseCentralDirectory(true);
			try
			{
				SBRandom.sbRndSeed(SBUtils.emptyArray());
				FZipProcessor.process(FWorkStream);
				// dataAvailable is called repeatedly until the processor reports that it is done.
				while (!(FZipProcessor.getProcessed()))
				{
					FZipProcessor.dataAvailable();
				}
				FOpened = true;
			}
			catch (Throwable ee)
			{
				// On failure the processor and any entries built so far are discarded before the
				// error propagates.
				Object[] processorRef = {FZipProcessor};
				SBUtils.freeAndNil(processorRef);
				FZipProcessor = (TElZipProcessor) processorRef[0];
				getDirectory().clear();
				FArchiveEntries.clear();
				throw ee;
			}
		}
		catch (Throwable thrown)
		{
			// Class.forName above throws a checked exception, and rethrow passes it on without
			// declaring it.
			throw rethrow(thrown);
		}
	}

	/**
	 * Does nothing unless open. Otherwise frees the processor, frees the work stream only if this
	 * reader opened it, clears the tree and the remembered passwords, and asks the adapter to
	 * close all files.
	 */
	@Override
	public void close()
	{
		if (FOpened)
		{
			if ((1L - (SBUtils.getTimeLen() & 0xFFFFFFFFL)) != 0L)
			{
				SBArcBase.tickCounter();
			}
			SBRandom.sbRndSeed(SBUtils.emptyArray());
			Object[] processorRef = {FZipProcessor};
			SBUtils.freeAndNil(processorRef);
			FZipProcessor = (TElZipProcessor) processorRef[0];
			if (FOwnStream)
			{
				Object[] workStreamRef = {FWorkStream};
				SBUtils.freeAndNil(workStreamRef);
				FWorkStream = (TElStream) workStreamRef[0];
				FOwnStream = false;
			}
			getDirectory().clear();
			FArchiveEntries.clear();
			FOpened = false;
			FLastSucceededPassword = "";
			FLastTriedPassword = "";
			TElCustomFileSystemAdapter adapter = currentFSAdapter();
			if (adapter != null)
			{
				adapter.closeAllFiles();
			}
		}
	}

	public static void fpc_init_typed_consts_helper()
	{
	}

	/**
	 * Returns the adapter set by the user or, when none is set, the disk adapter created by the
	 * constructor.
	 */
	protected final TElCustomFileSystemAdapter currentFSAdapter()
	{
		return FFileSystemAdapter == null ? FDefaultFSAdapter : FFileSystemAdapter;
	}

	public String getArchiveComment()
	{
		return FArchiveComment;
	}

	public boolean getCaseSensitiveFilenames()
	{
		return FCaseSensitiveFilenames;
	}

	public TElCustomCryptoProviderManager getCryptoProviderManager()
	{
		return FCryptoProviderManager;
	}

	public boolean getDirectoryCompressed()
	{
		return FDirectoryCompressed;
	}

	public boolean getDirectoryEncrypted()
	{
		return FDirectoryEncrypted;
	}

	public TElCustomCertStorage getEncryptingCertificates()
	{
		return FEncryptingCertificates;
	}

	/**
	 * Returns only the adapter set by the user, which can be null even while currentFSAdapter uses
	 * the disk adapter.
	 */
	public TElCustomFileSystemAdapter getFileSystemAdapter()
	{
		return FFileSystemAdapter;
	}

	public TSBZipFilenameOriginPreference getFilenameOriginPreference()
	{
		return FFilenameOriginPreference;
	}

	public String getFilenamesCharset()
	{
		return FFilenamesCharset;
	}

	public boolean getIgnoreArchiveErrors()
	{
		return FIgnoreArchiveErrors;
	}

	public boolean getIgnorePasswordCheck()
	{
		return FIgnorePasswordCheck;
	}

	public TSBZipArchiveErrorEvent getOnArchiveError()
	{
		TSBZipArchiveErrorEvent result = new TSBZipArchiveErrorEvent();
		FOnArchiveError.fpcDeepCopy(result);
		return result;
	}

	public TSBZipExtractionFinishedEvent getOnExtractionFinished()
	{
		TSBZipExtractionFinishedEvent result = new TSBZipExtractionFinishedEvent();
		FOnExtractionFinished.fpcDeepCopy(result);
		return result;
	}

	public TSBZipExtractionMakeDirectoryEvent getOnExtractionMakeDirectory()
	{
		TSBZipExtractionMakeDirectoryEvent result = new TSBZipExtractionMakeDirectoryEvent();
		FOnExtractionMakeDirectory.fpcDeepCopy(result);
		return result;
	}

	public TSBZipExtractionStartEvent getOnExtractionStart()
	{
		TSBZipExtractionStartEvent result = new TSBZipExtractionStartEvent();
		FOnExtractionStart.fpcDeepCopy(result);
		return result;
	}

	public TSBZipExtractionStreamNeededEvent getOnExtractionStreamNeeded()
	{
		TSBZipExtractionStreamNeededEvent result = new TSBZipExtractionStreamNeededEvent();
		FOnExtractionStreamNeeded.fpcDeepCopy(result);
		return result;
	}

	public TSBZipPasswordNeededEvent getOnPasswordNeeded()
	{
		TSBZipPasswordNeededEvent result = new TSBZipPasswordNeededEvent();
		FOnPasswordNeeded.fpcDeepCopy(result);
		return result;
	}

	public TSBZipPrivateKeyNeededEvent getOnPrivateKeyNeeded()
	{
		TSBZipPrivateKeyNeededEvent result = new TSBZipPrivateKeyNeededEvent();
		FOnPrivateKeyNeeded.fpcDeepCopy(result);
		return result;
	}

	public TSBZipUserActionNeededEvent getOnUserActionNeeded()
	{
		TSBZipUserActionNeededEvent result = new TSBZipUserActionNeededEvent();
		FOnUserActionNeeded.fpcDeepCopy(result);
		return result;
	}

	public String getPassword()
	{
		return FPassword;
	}

	public boolean getRestoreAttributes()
	{
		return FRestoreAttributes;
	}

	public TElCustomCertStorage getSigningCertificates()
	{
		return FSigningCertificates;
	}

	public boolean getTryAltPasswordEncoding()
	{
		return FTryAltPasswordEncoding;
	}

	public void setArchiveComment(String newValue)
	{
		FArchiveComment = newValue;
	}

	public void setCaseSensitiveFilenames(boolean newValue)
	{
		FCaseSensitiveFilenames = newValue;
	}

	/**
	 * Handed to the units each time a chain is built, and to the RSA verifier.
	 */
	public final void setCryptoProviderManager(TElCustomCryptoProviderManager newValue)
	{
		FCryptoProviderManager = newValue;
	}

	/**
	 * zipCentralDirectoryFound sets this from the processor while opening.
	 */
	public void setDirectoryCompressed(boolean newValue)
	{
		FDirectoryCompressed = newValue;
	}

	public void setDirectoryEncrypted(boolean newValue)
	{
		FDirectoryEncrypted = newValue;
	}

	/**
	 * Setting null returns file access to the default disk adapter.
	 */
	public final void setFileSystemAdapter(TElCustomFileSystemAdapter newValue)
	{
		FFileSystemAdapter = newValue;
	}

	/**
	 * Read for each header while opening, so a change affects only archives opened afterwards.
	 */
	public void setFilenameOriginPreference(TSBZipFilenameOriginPreference newValue)
	{
		FFilenameOriginPreference = newValue;
	}

	/**
	 * Used only when no archive error handler is set.
	 */
	public void setIgnoreArchiveErrors(boolean newValue)
	{
		FIgnoreArchiveErrors = newValue;
	}

	public void setIgnorePasswordCheck(boolean newValue)
	{
		FIgnorePasswordCheck = newValue;
	}

	public void setOnArchiveError(TSBZipArchiveErrorEvent newValue)
	{
		newValue.fpcDeepCopy(FOnArchiveError);
	}

	public void setOnExtractionFinished(TSBZipExtractionFinishedEvent newValue)
	{
		newValue.fpcDeepCopy(FOnExtractionFinished);
	}

	public void setOnExtractionMakeDirectory(TSBZipExtractionMakeDirectoryEvent newValue)
	{
		newValue.fpcDeepCopy(FOnExtractionMakeDirectory);
	}

	public void setOnExtractionStart(TSBZipExtractionStartEvent newValue)
	{
		newValue.fpcDeepCopy(FOnExtractionStart);
	}

	public void setOnExtractionStreamNeeded(TSBZipExtractionStreamNeededEvent newValue)
	{
		newValue.fpcDeepCopy(FOnExtractionStreamNeeded);
	}

	public void setOnPasswordNeeded(TSBZipPasswordNeededEvent newValue)
	{
		newValue.fpcDeepCopy(FOnPasswordNeeded);
	}

	public void setOnPrivateKeyNeeded(TSBZipPrivateKeyNeededEvent newValue)
	{
		newValue.fpcDeepCopy(FOnPrivateKeyNeeded);
	}

	public void setOnUserActionNeeded(TSBZipUserActionNeededEvent newValue)
	{
		newValue.fpcDeepCopy(FOnUserActionNeeded);
	}

	/**
	 * Read each time a chain is built and whenever a password is requested, so a change applies
	 * from the next entry on.
	 */
	public void setPassword(String newValue)
	{
		FPassword = newValue;
	}

	public void setRestoreAttributes(boolean newValue)
	{
		FRestoreAttributes = newValue;
	}

	/**
	 * Handed only to old-style decrypting units.
	 */
	public void setTryAltPasswordEncoding(boolean newValue)
	{
		FTryAltPasswordEncoding = newValue;
	}

	// tells whether the path, once resolved, lies within the folder
	private static boolean isWithinFolder(String folder, String path)
	{
		// Both paths are made absolute against the working directory and normalized, so ..
		// segments are resolved. startsWith compares whole name elements, so /out/a lies within
		// /out but /outside does not.
		Path base = Paths.get(folder == null ? "" : folder).toAbsolutePath().normalize();
		Path target = Paths.get(path == null ? "" : path).toAbsolutePath().normalize();
		return target.startsWith(base);
	}

	// lets checked exceptions pass through a method that declares none
	private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T
	{
		// The generic cast is unchecked and erased, so the throw compiles without a throws clause
		// for checked types; the declared return type lets callers write throw rethrow(...).
		throw (T) thrown;
	}
}
