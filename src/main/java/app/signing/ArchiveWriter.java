/*
 * Wraps ZIP, GZip, BZip2 and TAR writers behind one object that opens or creates an archive, keeps
 * a list of pending entries, and writes that list back on save. Opening or creating picks a writer
 * by archive type and fills `entries` from the writer's directory. The add, update and remove
 * methods only change entry statuses and sources. `saveToStream`, `saveToFile` and `saveToBytes`
 * apply the encryption settings and replay the list onto the writer through `writeEntries`,
 * compress, then rebuild the list from the result. The writer calls back into this object to fetch
 * stream or byte-array content for an entry and to relay progress, password and certificate
 * requests to the listener.
 */
package app.signing;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Collections;

import org.freepascal.rtl.TObject;

import obnorix.Base.ArrayList;
import obnorix.Base.SBBufferUtils;
import obnorix.Base.SBStrUtils;
import obnorix.Base.SBStreams;
import obnorix.Base.SBUtils;
import obnorix.Base.TElByteArrayList;
import obnorix.Base.TElDiskFileSystemAdapter;
import obnorix.Base.TElMemoryStream;
import obnorix.Base.TElStream;
import obnorix.Base.TElTempFileStream;
import obnorix.Base.TElVFSEntryInformationList;
import obnorix.Base.TElX509Certificate;
import obnorix.Base.TSBBoolean;
import obnorix.Base.TSBFileType;
import obnorix.Base.TSBString;
import obnorix.ZIP.TElArchiveDirectoryEntry;
import obnorix.ZIP.TElBZip2Writer;
import obnorix.ZIP.TElBaseArchive;
import obnorix.ZIP.TElGZipWriter;
import obnorix.ZIP.TElTarArchiveDirectoryEntry;
import obnorix.ZIP.TElTarWriter;
import obnorix.ZIP.TElZipArchiveDirectoryEntry;
import obnorix.ZIP.TElZipWriter;
import obnorix.ZIP.TSBBzip2ProgressEvent;
import obnorix.ZIP.TSBGZipProgressEvent;
import obnorix.ZIP.TSBTarCompressMethod;
import obnorix.ZIP.TSBTarCompressionFinishedEvent;
import obnorix.ZIP.TSBTarCompressionStartEvent;
import obnorix.ZIP.TSBTarProgressEvent;
import obnorix.ZIP.TSBZipCompressionFinishedEvent;
import obnorix.ZIP.TSBZipCompressionStartEvent;
import obnorix.ZIP.TSBZipPasswordNeededEvent;
import obnorix.ZIP.TSBZipPrivateKeyNeededEvent;
import obnorix.ZIP.TSBZipProgressEvent;

/**
 * Small helper to wrap SBZIP archives. Supports adding, removing and updating files and folders
 * in an archive.
 */
public class ArchiveWriter extends BaseSigner implements TSBBzip2ProgressEvent.Callback, TSBGZipProgressEvent.Callback, TSBTarCompressionFinishedEvent.Callback, TSBTarCompressionStartEvent.Callback, TSBTarProgressEvent.Callback, TSBZipCompressionFinishedEvent.Callback, TSBZipCompressionStartEvent.Callback, TSBZipPasswordNeededEvent.Callback, TSBZipPrivateKeyNeededEvent.Callback, TSBZipProgressEvent.Callback{
	/**
	 * Set only when the owner passed to the constructor implements `CompressionEventListener`,
	 * otherwise null. Every event below checks it before firing.
	 */
	protected CompressionEventListener listener;
	/**
	 * The writer for the open archive, or null when nothing is open. The open and create methods
	 * refuse to run while it is set, and `closeArchive` resets it.
	 */
	protected TElBaseArchive archive;
	/**
	 * 0 until `createWriter` succeeds. Then 1 means a `TElZipWriter`, 2 a `TElGZipWriter`, 3 a
	 * `TElBZip2Writer`, and 4, 5 and 6 a `TElTarWriter` with no compression, GZip compression or
	 * BZip2 compression.
	 */
	protected int archiveType;
	protected int compressionLevel;
	protected int compressionAlgorithm;
	protected String archiveFileName;
	/**
	 * The stream copy made by `openStream` or `openBytes`. `closeArchive` closes it and drops it.
	 * It stays null for archives opened from a file or created new.
	 */
	protected TElStream archiveStream;
	/**
	 * The working list of entries. Loaded entries get status 1 and new ones status 0. Updates set
	 * status 2 and removals set status 3. `writeEntries` acts on these statuses.
	 */
	protected EntryList entries;

	protected int encryptionType;
	protected String encryptionAlgorithm;
	protected int keyLength;
	protected String encryptionPassword;
	protected CertificateWrapper signer;
	/**
	 * Read for entries whose source kind is 1, during `writeEntries` for GZip and BZip2 and in the
	 * compression-start callbacks for ZIP and TAR.
	 */
	protected InputStream inputStream;
	/**
	 * The bytes used for entries whose source kind is 2. `setData` stores a clone, and `getData`
	 * returns this array itself.
	 */
	protected byte[] data;

	/**
	 * While this is non-null, both save methods throw before writing anything.
	 */
	protected CertificateWrapper signingInfo;
	/**
	 * `recipients` starts as an alias of this store. `setRecipients` copies into the store rather
	 * than keeping the caller's list.
	 */
	protected CertificateWrapperList recipientStore;
	protected CertificateWrapperList recipients;
	protected String password;
	/**
	 * The store behind `recipientFilter`. The private-key callback searches this list directly, so
	 * clearing it through `setRecipientFilter(null)` leaves nothing to match.
	 */
	protected CertificateWrapperList recipientList;
	protected CertificateWrapperList recipientFilter;
	protected boolean usePax;
	protected boolean useUStar;
	/**
	 * When empty, streams are buffered with `TElMemoryStream`. Otherwise a `TElTempFileStream` is
	 * created under this path.
	 */
	protected String tempPath;

	public ArchiveWriter(final Object owner, final Object target) {
		super(owner, target);
		// The owner doubles as the event sink when it implements the listener interface. No other
		// setter assigns `listener`.
		if (owner instanceof CompressionEventListener){
			listener = (CompressionEventListener)owner;
		}
		archive = null;
		archiveType = 0;
		// Defaults applied to each writer in `createWriter`. Changing them after the archive is
		// open does not reach the writer already made, except through `applyEncryption` at save
		// time.
		compressionLevel = 6;
		compressionAlgorithm = 8;
		archiveFileName = "";
		archiveStream = null;
		entries = new EntryList();
		// The list starts writable, and each later clear raises and drops `busy` around itself.
		entries.suspended = false;

		encryptionType = 0;
		encryptionAlgorithm = "";
		keyLength = 0;
		encryptionPassword = "";
		signer = null;
		inputStream = null;
		data = SBUtils.emptyArray();
		signingInfo = null;
		recipientStore = new CertificateWrapperList();
		// Both pairs start as aliases, so the getters return the internal stores until a setter is
		// passed null.
		recipients = recipientStore;
		password = "";
		recipientList = new CertificateWrapperList();
		recipientFilter = recipientList;
		usePax = true;
		useUStar = true;
		tempPath = "";
	}

	protected void readEntries() {
		// `busy` is raised for the clear and dropped again even if `clear` throws. The failure is
		// rethrown only after the flag is reset.
		entries.busy = true;
		{
			Throwable failure = null;
			try {
				entries.clear();
			} catch (Throwable e) {
				failure = e;
			}
			entries.busy = false;

			if (failure != null) {
				throw rethrow(failure);
			}
		}

		// Rebuilds the list from the writer's current contents. ZIP and TAR walk their directory
		// trees, GZip adds its single attribute entry, and BZip2 adds one entry named after the
		// archive file. Any other type leaves the list empty.
		switch (archiveType) {
			case 1:
				// Each branch casts `archive` to the class `createWriter` made for this type. A
				// mismatch yields null and fails when `getDirectory` is called.
				addZipEntries(((TElZipWriter)(archive instanceof TElZipWriter ? archive : null)).getDirectory());
				break;
			case 2:
				addGzipEntry(((TElGZipWriter)(archive instanceof TElGZipWriter ? archive : null)));
				break;
			case 3:
				addBzip2Entry(((TElBZip2Writer)(archive instanceof TElBZip2Writer ? archive : null)), archiveFileName);
				break;
			case 4:
			case 5:
			case 6:
				addTarEntries(((TElTarWriter)(archive instanceof TElTarWriter ? archive : null)).getDirectory());
				break;
		}
	}

	protected void createWriter(final int archiveType) {
		// The field is reset first and given the new type only after the switch finishes
		// configuring the writer. During configuration, `archiveType` does not name a writer that
		// has not been built.
		this.archiveType = 0;
		switch (archiveType) {
			case 1:
				// A ZIP writer gets the level, algorithm and password current at this moment, plus
				// every ZIP callback. All five handlers are routed back to this object.
				archive = new TElZipWriter(null);
				((TElZipWriter)(archive instanceof TElZipWriter ? archive : null)).setCompressionLevel(compressionLevel);
				((TElZipWriter)(archive instanceof TElZipWriter ? archive : null)).setCompressionAlgorithm(compressionAlgorithm);
				((TElZipWriter)(archive instanceof TElZipWriter ? archive : null)).setPassword(password);
				((TElZipWriter)(archive instanceof TElZipWriter ? archive : null)).setOnCompressionStart(new TSBZipCompressionStartEvent(this));
				((TElZipWriter)(archive instanceof TElZipWriter ? archive : null)).setOnCompressionFinished(new TSBZipCompressionFinishedEvent(this));
				((TElZipWriter)(archive instanceof TElZipWriter ? archive : null)).setOnProgress(new TSBZipProgressEvent(this));
				((TElZipWriter)(archive instanceof TElZipWriter ? archive : null)).setOnPasswordNeeded(new TSBZipPasswordNeededEvent(this));
				((TElZipWriter)(archive instanceof TElZipWriter ? archive : null)).setOnPrivateKeyNeeded(new TSBZipPrivateKeyNeededEvent(this));
				break;
			case 2:
				// GZip and BZip2 writers take only the level and a progress handler. They raise no
				// start, finish, password or key events.
				archive = new TElGZipWriter(null);
				((TElGZipWriter)(archive instanceof TElGZipWriter ? archive : null)).setCompressionLevel(compressionLevel);
				((TElGZipWriter)(archive instanceof TElGZipWriter ? archive : null)).setOnProgress(new TSBGZipProgressEvent(this));
				break;
			case 3:
				archive = new TElBZip2Writer(null);
				((TElBZip2Writer)(archive instanceof TElBZip2Writer ? archive : null)).setCompressionLevel(compressionLevel);
				((TElBZip2Writer)(archive instanceof TElBZip2Writer ? archive : null)).setOnProgress(new TSBBzip2ProgressEvent(this));
				break;
			case 4:
				// Types 4, 5 and 6 build the same TAR writer and differ only in the compression
				// method set first: none, GZip or BZip2.
				archive = new TElTarWriter(null);
				((TElTarWriter)(archive instanceof TElTarWriter ? archive : null)).setCompressionMethod(TSBTarCompressMethod.cmNone);
				((TElTarWriter)(archive instanceof TElTarWriter ? archive : null)).setCompressionLevel(compressionLevel);
				((TElTarWriter)(archive instanceof TElTarWriter ? archive : null)).setUsePax(usePax);
				((TElTarWriter)(archive instanceof TElTarWriter ? archive : null)).setUseUStar(useUStar);
				((TElTarWriter)(archive instanceof TElTarWriter ? archive : null)).setOnCompressionStart(new TSBTarCompressionStartEvent(this));
				((TElTarWriter)(archive instanceof TElTarWriter ? archive : null)).setOnCompressionFinished(new TSBTarCompressionFinishedEvent(this));
				((TElTarWriter)(archive instanceof TElTarWriter ? archive : null)).setOnProgress(new TSBTarProgressEvent(this));
				break;
			case 5:
				archive = new TElTarWriter(null);
				((TElTarWriter)(archive instanceof TElTarWriter ? archive : null)).setCompressionMethod(TSBTarCompressMethod.cmGZip);
				((TElTarWriter)(archive instanceof TElTarWriter ? archive : null)).setCompressionLevel(compressionLevel);
				((TElTarWriter)(archive instanceof TElTarWriter ? archive : null)).setUsePax(usePax);
				((TElTarWriter)(archive instanceof TElTarWriter ? archive : null)).setUseUStar(useUStar);
				((TElTarWriter)(archive instanceof TElTarWriter ? archive : null)).setOnCompressionStart(new TSBTarCompressionStartEvent(this));
				((TElTarWriter)(archive instanceof TElTarWriter ? archive : null)).setOnCompressionFinished(new TSBTarCompressionFinishedEvent(this));
				((TElTarWriter)(archive instanceof TElTarWriter ? archive : null)).setOnProgress(new TSBTarProgressEvent(this));
				break;
			case 6:
				archive = new TElTarWriter(null);
				((TElTarWriter)(archive instanceof TElTarWriter ? archive : null)).setCompressionMethod(TSBTarCompressMethod.cmBZip2);
				((TElTarWriter)(archive instanceof TElTarWriter ? archive : null)).setCompressionLevel(compressionLevel);
				((TElTarWriter)(archive instanceof TElTarWriter ? archive : null)).setUsePax(usePax);
				((TElTarWriter)(archive instanceof TElTarWriter ? archive : null)).setUseUStar(useUStar);
				((TElTarWriter)(archive instanceof TElTarWriter ? archive : null)).setOnCompressionStart(new TSBTarCompressionStartEvent(this));
				((TElTarWriter)(archive instanceof TElTarWriter ? archive : null)).setOnCompressionFinished(new TSBTarCompressionFinishedEvent(this));
				((TElTarWriter)(archive instanceof TElTarWriter ? archive : null)).setOnProgress(new TSBTarProgressEvent(this));
				break;
			default:
				// Any type outside 1 to 6 is reported here, with the writer left unset for that
				// value.
				CoreUtils.throwIntError(40894467, "Unsupported archive type");
		}
		this.archiveType = archiveType;
	}

	/**
	 * Reads the archive from the supplied stream
	 * @param archiveType type of archive to read
	 * @param source stream containing the archive
	 */
	public void openStream(final int archiveType, final InputStream source) {
		// Checks run before any state changes. They reject a second open, the GZip and BZip2 types
		// (which cannot be opened for changes) and a null stream.
		if (archive != null){
			CoreUtils.throwIntError(1048579, "The archive is already open");
		}
		if (archiveType == 2 || archiveType == 3){
			CoreUtils.throwIntError(40894473, "This type of archive is not modifying");
		}
		if (source == null){
			CoreUtils.throwIntError(1048577, "No input stream provided");
		}
		createWriter(archiveType);
		// The source is buffered in memory or in a temp file before the writer opens it.
		// `archiveStream` keeps that buffer so `closeArchive` can release it.
		archiveStream = SBStrUtils.stringIsEmpty(tempPath) ? new TElMemoryStream(source) : new TElTempFileStream(tempPath, source);
		try {
			// `archiveFileName` stays empty for stream sources. That makes `saveToFile` treat any
			// file name as a new output rather than an in-place update.
			archive.open(archiveStream);
			archiveFileName = "";
			readEntries();
		} catch (Exception e) {
			// On any failure the writer and list are torn down first, so `archive` is null again
			// and another open may be tried. The exception is then handed to
			// `StreamUtils.wrapWithMessage`.
			closeArchive();
			StreamUtils.wrapWithMessage(e, "Failed to open the archive");
		}
	}

	/**
	 * Reads the archive from the supplied file
	 * @param archiveType type of archive to read
	 * @param fileName name of the archive file
	 */
	public void openFile(final int archiveType, final String fileName) {
		if (archive != null){
			CoreUtils.throwIntError(1048579, "The archive is already open");
		}
		if (archiveType == 2 || archiveType == 3){
			CoreUtils.throwIntError(40894473, "This type of archive is not modifying");
		}
		if (CoreUtils.isNullOrEmpty(fileName)){
			CoreUtils.throwIntError(1048577, "The filename is not set");
		}
		// The file must exist before a writer is built. A missing file leaves the object with no
		// archive.
		if (!SBUtils.fileExists(fileName)){
			CoreUtils.throwIntError(40894465, "The archive file does not exist");
		}
		createWriter(archiveType);
		try {
			// The name is recorded only after a successful open. `saveToFile` compares against it
			// to decide between compressing in place and writing a new file.
			archive.open(fileName, false);
			archiveFileName = fileName;
			readEntries();
		} catch (Exception e) {
			closeArchive();
			StreamUtils.wrapWithMessage(e, "Failed to open the archive");
		}
	}

	/**
	 * Reads the archive from the supplied byte array
	 * @param archiveType type of archive to read
	 * @param source byte array containing the archive
	 */
	public void openBytes(final int archiveType, final byte[] source) {
		if (archive != null){
			CoreUtils.throwIntError(1048579, "The archive is already open");
		}
		if (archiveType == 2 || archiveType == 3){
			CoreUtils.throwIntError(40894473, "This type of archive is not modifying");
		}
		// A null array and an empty array are both rejected: the length is taken as 0 when the
		// source is null.
		if (((source != null) ? source.length : 0) == 0){
			CoreUtils.throwIntError(1048577, "No input stream provided");
		}
		createWriter(archiveType);
		archiveStream = StreamUtils.toMemoryStream(source);
		try {
			archive.open(archiveStream);
			archiveFileName = "";
			readEntries();
		} catch (Exception e) {
			closeArchive();
			StreamUtils.wrapWithMessage(e, "Failed to open the archive");
		}
	}

	/**
	 * Signing certificate setter; the value is ignored.
	 * @param value Signing certificate
	 */
	public void setSigner(final CertificateWrapper value) {
		// not supported, the value is not stored
	}

	/**
	 * Signing certificate.
	 * @return Signing certificate
	 */
	public CertificateWrapper getSigner() {
		// Nothing assigns this field after the constructor sets it to null, because `setSigner`
		// discards its argument.
		return signer;
	}

	/**
	 * Specifies who can open the encrypted file. The certificates are copied.
	 * @param value Certificate list
	 */
	public void setRecipients(final CertificateWrapperList value) {
		// Passing the list already held does nothing. A different list has its certificates copied
		// into `recipientStore`. Null clears the store and makes `getRecipients` return null.
		if (value != recipients){
			if (value != null){
				recipientStore.copyFrom(value);
				recipients = recipientStore;
			}
			else {
				recipientStore.clear();
				recipients = null;
			}
		}
	}

	/**
	 * Specifies who can open the encrypted file.
	 * @return Certificate list
	 */
	public CertificateWrapperList getRecipients() {
		return recipients;
	}

	/**
	 * Specifies the stream from which entries with stream source are read.
	 * @param value Stream with the entry data
	 */
	public void setInputStream(final InputStream value) {
		inputStream = value;
	}

	/**
	 * Stream from which entries with stream source are read.
	 * @return Stream with the entry data
	 */
	public InputStream getInputStream() {
		return inputStream;
	}

	public void saveToStream(final OutputStream outputStream) {
		// Signing is rejected before any entry is touched, so the list and the writer stay
		// unchanged.
		if (signingInfo != null){
			throw rethrow(new XmlSecurityException("Archive signing not yet implemented"));
		}

		// Only ZIP archives take encryption types 2, 3 and 4. Other types must leave
		// `encryptionType` at 0 or 1.
		if (archiveType != 1 && !(encryptionType == 0 || encryptionType == 1)){
			CoreUtils.throwIntError(1048577, "Unsupported encryption type");
		}
		// Encryption must be set on the ZIP writer before `writeEntries` adds entries and before
		// `compress` runs.
		applyEncryption();
		// An empty archive name tells `writeEntries` to send GZip and BZip2 output to
		// `outputStream` itself. ZIP and TAR are compressed by the switch below.
		writeEntries("", outputStream);
		// The wrapper around the caller's stream buffers in memory or in a temp file, depending on
		// `tempPath`. It is closed in every case, after compression or after a failure.
		TElStream stream = CoreUtils.isNullOrEmpty(tempPath) ? new TElMemoryStream(null, outputStream) : new TElTempFileStream(tempPath, outputStream);
		{
			Throwable failure = null;
			try {
				// Types 2 and 3 have no case here because `writeEntries` already compressed them.
				// For those types the wrapper is only created and closed.
				switch (archiveType) {
					case 1:
						((TElZipWriter)(archive instanceof TElZipWriter ? archive : null)).compress(stream);
						break;
					case 4:
					case 5:
					case 6:
						((TElTarWriter)(archive instanceof TElTarWriter ? archive : null)).compress(stream);
						break;
				}
			} catch (Throwable e) {
				failure = e;
			}
			stream.close();
			CoreUtils.ignore(stream);
			if (failure != null) {
				throw rethrow(failure);
			}
		}

		// Re-reading after the save rebuilds the list from what the writer now holds. Statuses
		// return to 1, and entries marked 3 are gone.
		readEntries();
	}

	/**
	 * Writes the archive into a file. When the name equals the opened archive file, the archive is updated in place.
	 * @param fileName name of the output file
	 */
	public void saveToFile(final String fileName) {
		if (signingInfo != null){
			throw rethrow(new XmlSecurityException("Archive signing not yet implemented"));
		}
		if (CoreUtils.isNullOrEmpty(fileName)){
			CoreUtils.throwIntError(1048577, "The filename is not set");
		}
		// An existing file may be overwritten only when its name matches the opened archive file.
		// For example, with `a.zip` opened, saving to `a.zip` updates it in place, while saving to
		// an existing `b.zip` is refused.
		if (!SBStrUtils.stringEquals(fileName, archiveFileName, true) && SBUtils.fileExists(fileName)){
			CoreUtils.throwIntError(40894478, "The output file with this name already exists");
		}
		if (archiveType != 1 && !(encryptionType == 0 || encryptionType == 1)){
			CoreUtils.throwIntError(1048577, "Unsupported encryption type");
		}
		applyEncryption();
		// A null stream with a non-empty name makes `writeEntries` compress GZip and BZip2
		// straight into the file.
		writeEntries(fileName, (OutputStream) null);
		// The same name comparison used above picks the argumentless `compress`, which rewrites
		// the opened file. Any other name goes to `compress(fileName)`.
		if (SBStrUtils.stringEquals(fileName, archiveFileName, true)){
			switch (archiveType) {
				case 1:
					((TElZipWriter)(archive instanceof TElZipWriter ? archive : null)).compress();
					break;
				case 4:
				case 5:
				case 6:
					((TElTarWriter)(archive instanceof TElTarWriter ? archive : null)).compress();
					break;
			}
		}
		else {
			switch (archiveType) {
				case 1:
					((TElZipWriter)(archive instanceof TElZipWriter ? archive : null)).compress(fileName);
					break;
				case 4:
				case 5:
				case 6:
					((TElTarWriter)(archive instanceof TElTarWriter ? archive : null)).compress(fileName);
					break;
			}
		}
		readEntries();
	}

	/**
	 * Writes the archive into a byte array.
	 * @return archive contents
	 */
	public byte[] saveToBytes() {
		try {
			// Saves into an in-memory buffer and takes its bytes. The buffer is closed before any
			// failure from the save is rethrown.
			ByteArrayOutputStream stream = new ByteArrayOutputStream();
			Throwable failure = null;
			byte[] result = null;
			try {
				saveToStream(stream);
				result = StreamUtils.toBytes(stream);
			} catch (Throwable e) {
				failure = e;
			}
			stream.close();
			CoreUtils.ignore(stream);
			if (failure != null) {
				// The outer catch passes this to `rethrow` unchanged, so the caller sees the
				// original exception type.
				throw failure;
			}
			return result;
		} catch (Throwable e) {
			throw rethrow(e);
		}
	}

	protected void addPathEntry(final String name) {
		// An empty name ends the recursion, so a path at the archive root adds nothing more.
		if (!SBStrUtils.stringIsEmpty(name)){
			boolean exists = false;
			int cnt = entries.count();
			for (int i = 0; i<cnt; i++) {
				// Paths are compared with the third `stringEquals` argument set to true. Once a
				// folder entry exists, its ancestors are assumed to exist too, and the recursion
				// stops there.
				if (SBStrUtils.stringEquals(entries.getItem(i).getPath(), name, true)){
					exists = true;
					break;
				}
			}
			if (!exists){
				ArchiveEntry oldEntry = new ArchiveEntry();
				{
					Throwable failure = null;
					try {
						oldEntry.path = name;
						oldEntry.setSourceKind(0);
						oldEntry.setStatus(0);
						oldEntry.directory = true;
						// New folder entries are pending, source kind 0 and status 0.
						// `writeEntries` later turns them into `makeDir` calls.
						oldEntry.pending = true;
						entries.add(oldEntry);
					} catch (Throwable e) {
						failure = e;
					}
					CoreUtils.ignore(oldEntry);
					if (failure != null) {
						throw rethrow(failure);
					}
				}

				// Recurses on the path with its last component cut, so every ancestor gets its own
				// folder entry, down to an empty name.
				addPathEntry(SBStrUtils.pathCutLastComponent(name));
			}
		}
	}

	protected void writeEntries(final String archiveName, final OutputStream outputStream) {
		// This is the only check that an archive is open before saving, because both save methods
		// reach it before touching the writer.
		if (archive == null){
			CoreUtils.throwIntError(1048579, "The archive is not opened");
		}
		if (entries.count() == 0){
			// An empty list is refused, which also stops a GZip or BZip2 save with nothing to
			// compress.
			CoreUtils.throwIntError(40894472, "Not set files for archive");
		}
		// A sorted copy is walked so that `entries` keeps its own order. The order of processing
		// comes from `ObjectKeyComparator`.
		ArrayList sortedEntries = new ArrayList();
		{
			Throwable failure = null;
			try {
				for (int i = 0; i<entries.count(); i++) {
					sortedEntries.add_2(entries.get(i));
				}
				Collections.sort(sortedEntries, new ObjectKeyComparator());
				for (int i = 0; i<sortedEntries.getCount(); i++) {
					ArchiveEntry entry = (ArchiveEntry)((sortedEntries.get(i) instanceof ArchiveEntry) ? sortedEntries.get(i) : null);
					// Single-element arrays act as out parameters. The listener may change the
					// entry's source kind, input file and status before it is handled, and the
					// values are written back into the entry.
					if (listener != null){
						int[] sourceKind = CoreUtils.singletonIntArray(entry.getSourceKind());
						String[] inputFile = CoreUtils.singletonStringArray(entry.getInputFile());
						int[] status = CoreUtils.singletonIntArray(entry.getStatus());
						listener.firePrepareFile(entry.getPath(), entry.getFileSize(), sourceKind, inputFile, status);
						entry.setSourceKind(CoreUtils.unpackInt(sourceKind));
						entry.setSourcePath(CoreUtils.unpackString(inputFile));
						entry.setStatus(CoreUtils.unpackInt(status));
					}
					// Entries loaded from the archive are changed or deleted in place. Entries
					// added since opening are created from their source in the else branch.
					if (entry.fromArchive){
						// Status 3 deletes the entry from the writer. A folder is deleted only
						// when the writer's directory under that path holds no children, so a
						// folder that still has entries stays.
						if (entry.getStatus() == 3){
							switch (archiveType) {
								case 1:
									if (entry.isDirectoryEntry()){
										TElArchiveDirectoryEntry Dir = ((TElZipWriter)(archive instanceof TElZipWriter ? archive : null)).getDirectory().entryWithPath(entry.getPath());
										if (Dir != null && Dir.getEntriesCount() == 0){
											((TElZipWriter)(archive instanceof TElZipWriter ? archive : null)).remove(entry.getPath());
										}
									}
									else {
										((TElZipWriter)(archive instanceof TElZipWriter ? archive : null)).remove(entry.getPath());
									}
									break;
								case 4:
								case 5:
								case 6:
									if (entry.isDirectoryEntry()){
										TElArchiveDirectoryEntry Dir = ((TElTarWriter)(archive instanceof TElTarWriter ? archive : null)).getDirectory().entryWithPath(entry.getPath());
										if (Dir != null && Dir.getEntriesCount() == 0){
											((TElTarWriter)(archive instanceof TElTarWriter ? archive : null)).remove(entry.getPath());
										}
									}
									else {
										((TElTarWriter)(archive instanceof TElTarWriter ? archive : null)).remove(entry.getPath());
									}
									break;
							}
						}
						else if (entry.getStatus() == 2){
							// Status 2 applies only to enabled file entries. The old copy is
							// removed and the entry is added again under its parent folder, or
							// under the root when it has no folder name.
							if (!entry.isDirectoryEntry() && entry.isEnabled()){
								TElZipArchiveDirectoryEntry ZipDir = null;
								TElTarArchiveDirectoryEntry TarDir = null;
								switch (archiveType) {
									case 1:
										((TElZipWriter)(archive instanceof TElZipWriter ? archive : null)).remove(entry.getPath());
										if (SBStrUtils.stringIsEmpty(entry.getDirectoryName())){
											ZipDir = ((TElZipWriter)(archive instanceof TElZipWriter ? archive : null)).getDirectory();
										}
										else {
											ZipDir = ((TElZipWriter)(archive instanceof TElZipWriter ? archive : null)).makeDir(entry.getDirectoryName());
										}
										break;
									case 4:
									case 5:
									case 6:
										((TElTarWriter)(archive instanceof TElTarWriter ? archive : null)).remove(entry.getPath());
										if (SBStrUtils.stringIsEmpty(entry.getDirectoryName())){
											TarDir = ((TElTarWriter)(archive instanceof TElTarWriter ? archive : null)).getDirectory();
										}
										else {
											TarDir = ((TElTarWriter)(archive instanceof TElTarWriter ? archive : null)).makeDir(entry.getDirectoryName());
										}
										break;
								}
								// Source kind 1 adds an empty memory stream as a placeholder, and
								// the compression-start callback fills it from `inputStream`. Kind
								// 2 adds an empty array that the callback replaces with `data`.
								// Any other kind adds the file named by `getInputFile`.
								switch (entry.getSourceKind()) {
									case 1:
										Throwable addError = null;
										{
											TElMemoryStream strm = new TElMemoryStream();
											try {
												switch (archiveType) {
													case 1:
														((TElZipWriter)(archive instanceof TElZipWriter ? archive : null)).add(ZipDir, strm, entry.getFileName());
														break;
													case 4:
													case 5:
													case 6:
														((TElTarWriter)(archive instanceof TElTarWriter ? archive : null)).add(TarDir, strm, entry.getFileName(), 0, null);
														break;
												}
											} catch (Throwable e) {
												addError = e;
											}
											CoreUtils.ignore(strm);
											if (addError != null) {
												throw rethrow(addError);
											}
										};
										break;
									case 2:
										switch (archiveType) {
											case 1:
												((TElZipWriter)(archive instanceof TElZipWriter ? archive : null)).add(ZipDir, SBUtils.emptyArray(), 0, 0, entry.getFileName());
												break;
											case 4:
											case 5:
											case 6:
												((TElTarWriter)(archive instanceof TElTarWriter ? archive : null)).add(TarDir, SBUtils.emptyArray(), 0, 0, entry.getFileName(), 0, null);
												break;
										}
										break;
									default:
										switch (archiveType) {
											case 1:
												((TElZipWriter)(archive instanceof TElZipWriter ? archive : null)).add(ZipDir, entry.getInputFile()).setFileName(SBStrUtils.zipPathLastComponent(entry.getPath()));
												break;
											case 4:
											case 5:
											case 6:
												((TElTarWriter)(archive instanceof TElTarWriter ? archive : null)).add(TarDir, entry.getInputFile(), 0, null);
												break;
										}
										break;
								}
							}
						}
					}
					else {
						// New entries with status 3 or 5 are skipped, so an added entry that was
						// later removed never reaches the writer.
						if (!(entry.getStatus() == 5 || entry.getStatus() == 3)){
							// Folders are created by their full path, and `makeDir` builds any
							// missing parents in the writer.
							if (entry.isDirectoryEntry()){
								switch (archiveType) {
									case 1:
										((TElZipWriter)(archive instanceof TElZipWriter ? archive : null)).makeDir(entry.getPath());
										break;
									case 4:
									case 5:
									case 6:
										((TElTarWriter)(archive instanceof TElTarWriter ? archive : null)).makeDir(entry.getPath());
										break;
								}
							}
							else {
								TElZipArchiveDirectoryEntry ZipDir = null;
								TElTarArchiveDirectoryEntry TarDir = null;
								// GZip and BZip2 hold one stream, so the entry is added and the
								// whole archive compressed right here. The listener's before and
								// after events fire around that work.
								if (archiveType == 2 || archiveType == 3){
									switch (archiveType) {
										case 3:
											if (listener != null){
												listener.fireBeforeCompressFile(entry.getPath(), entry.getFileSize(), entry.getSourceKind());
											}
											switch (entry.getSourceKind()) {
												case 1: {
													if (inputStream == null){
														CoreUtils.throwIntError(1048577, "No file stream provided");
													}
													// The caller's `inputStream` is buffered into memory
													// or a temp file before the BZip2 writer reads it.
													// The buffer is closed even when the add fails.
													TElStream s = SBStrUtils.stringIsEmpty(tempPath) ? new TElMemoryStream(inputStream) : new TElTempFileStream(tempPath, inputStream);
													{
														Throwable addError = null;
														try {
															((TElBZip2Writer)(archive instanceof TElBZip2Writer ? archive : null)).add(s);
														} catch (Throwable e) {
															addError = e;
														}
														s.close();
														CoreUtils.ignore(s);
														if (addError != null) {
															throw rethrow(addError);
														}
													}
													break;
												}
												case 2: {
													Throwable addError = null;
													TElMemoryStream strm = new TElMemoryStream();
													try {
														// `data` is written into a fresh memory stream,
														// which is then rewound to 0 so the writer reads it
														// from the start.
														SBStreams.streamWrite(strm, data);
														SBStreams.setStreamPosition(strm, 0);
														((TElBZip2Writer)(archive instanceof TElBZip2Writer ? archive : null)).add(strm);
													} catch (Throwable e) {
														addError = e;
													}
													CoreUtils.ignore(strm);
													if (addError != null) {
														throw rethrow(addError);
													}
													break;
												}
												default:
													((TElBZip2Writer)(archive instanceof TElBZip2Writer ? archive : null)).add(entry.getInputFile());
													break;
											}
											// A non-empty name means a file save. It goes in place
											// when the name equals the opened file and to the new
											// name otherwise. An empty name writes through a
											// wrapper around `outputStream`.
											if (!SBStrUtils.stringIsEmpty(archiveName)){
												if (SBStrUtils.stringEquals(archiveName, archiveFileName, true)){
													((TElBZip2Writer)(archive instanceof TElBZip2Writer ? archive : null)).compress();
												}
												else {
													((TElBZip2Writer)(archive instanceof TElBZip2Writer ? archive : null)).compress(archiveName);
												}
											}
											else {
												TElStream astream = CoreUtils.isNullOrEmpty(tempPath) ? new TElMemoryStream(null, outputStream) : new TElTempFileStream(tempPath, outputStream);
												{
													Throwable compressError = null;
													try {
														((TElBZip2Writer)(archive instanceof TElBZip2Writer ? archive : null)).compress(astream);
													} catch (Throwable e) {
														compressError = e;
													}
													astream.close();
													CoreUtils.ignore(astream);
													if (compressError != null) {
														throw rethrow(compressError);
													}
												}
											}
											if (listener != null){
												listener.fireAfterCompressFile(entry.getPath(), entry.getFileSize(), entry.getSourceKind());
											}
											break;
										case 2:
											if (listener != null){
												listener.fireBeforeCompressFile(entry.getPath(), entry.getFileSize(), entry.getSourceKind());
											}
											switch (entry.getSourceKind()) {
												case 1: {
													if (inputStream == null){
														CoreUtils.throwIntError(1048577, "No file stream provided");
													}
													TElStream s = SBStrUtils.stringIsEmpty(tempPath) ? new TElMemoryStream(inputStream) : new TElTempFileStream(tempPath, inputStream);
													{
														Throwable addError = null;
														try {
															((TElGZipWriter)(archive instanceof TElGZipWriter ? archive : null)).add(s, entry.getPath());
														} catch (Throwable e) {
															addError = e;
														}
														s.close();
														CoreUtils.ignore(s);
														if (addError != null) {
															throw rethrow(addError);
														}
													}
													break;
												}
												case 2: {
													Throwable addError = null;
													TElMemoryStream strm = new TElMemoryStream();
													try {
														SBStreams.streamWrite(strm, data);
														SBStreams.setStreamPosition(strm, 0);
														((TElGZipWriter)(archive instanceof TElGZipWriter ? archive : null)).add(strm, entry.getPath());
													} catch (Throwable e) {
														addError = e;
													}
													CoreUtils.ignore(strm);
													if (addError != null) {
														throw rethrow(addError);
													}
													break;
												}
												default:
													((TElGZipWriter)(archive instanceof TElGZipWriter ? archive : null)).add(entry.getInputFile());
													break;
											}
											// A modification time is applied only when the entry
											// carries a non-empty time text. It is set on the GZip
											// attributes before compressing, so it reaches the
											// output.
											if (!SBStrUtils.stringIsEmpty(entry.getTimeText())){
												((TElGZipWriter)(archive instanceof TElGZipWriter ? archive : null)).getAttributes().setModifyTime(entry.modifyTime);
											}
											if (!SBStrUtils.stringIsEmpty(archiveName)){
												if (SBStrUtils.stringEquals(archiveName, archiveFileName, true)){
													((TElGZipWriter)(archive instanceof TElGZipWriter ? archive : null)).compress();
												}
												else {
													((TElGZipWriter)(archive instanceof TElGZipWriter ? archive : null)).compress(archiveName);
												}
											}
											else {
												TElStream astream = CoreUtils.isNullOrEmpty(tempPath) ? new TElMemoryStream(null, outputStream) : new TElTempFileStream(tempPath, outputStream);
												{
													Throwable compressError = null;
													try {
														((TElGZipWriter)(archive instanceof TElGZipWriter ? archive : null)).compress(astream);
													} catch (Throwable e) {
														compressError = e;
													}
													astream.close();
													CoreUtils.ignore(astream);
													if (compressError != null) {
														throw rethrow(compressError);
													}
												}
											}
											if (listener != null){
												listener.fireAfterCompressFile(entry.getPath(), entry.getFileSize(), entry.getSourceKind());
											}
											break;
									}
								}
								else {
									// ZIP and TAR files are placed under their parent folder,
									// which `makeDir` creates when needed. Entries with no folder
									// name go under the root.
									switch (archiveType) {
										case 1:
											if (SBStrUtils.stringIsEmpty(entry.getDirectoryName())){
												ZipDir = ((TElZipWriter)(archive instanceof TElZipWriter ? archive : null)).getDirectory();
											}
											else {
												ZipDir = ((TElZipWriter)(archive instanceof TElZipWriter ? archive : null)).makeDir(entry.getDirectoryName());
											}
											break;
										case 4:
										case 5:
										case 6:
											if (SBStrUtils.stringIsEmpty(entry.getDirectoryName())){
												TarDir = ((TElTarWriter)(archive instanceof TElTarWriter ? archive : null)).getDirectory();
											}
											else {
												TarDir = ((TElTarWriter)(archive instanceof TElTarWriter ? archive : null)).makeDir(entry.getDirectoryName());
											}
											break;
									}
									switch (entry.getSourceKind()) {
										case 1:
											Throwable addError = null;
											{
												TElMemoryStream strm = new TElMemoryStream();
												try {
													switch (archiveType) {
														case 1:
															// `ZipDir` and `TarDir` are reassigned to the entry
															// that `add` returns. The modification time set
															// afterwards therefore lands on the new file, not
															// its folder.
															ZipDir = ((TElZipWriter)(archive instanceof TElZipWriter ? archive : null)).add(ZipDir, strm, entry.getFileName());
															break;
														case 4:
														case 5:
														case 6:
															TarDir = ((TElTarWriter)(archive instanceof TElTarWriter ? archive : null)).add(TarDir, strm, entry.getFileName(), 0, null);
															break;
													}
												} catch (Throwable e) {
													addError = e;
												}
												CoreUtils.ignore(strm);
												if (addError != null) {
													throw rethrow(addError);
												}
											};
											break;
										case 2:
											switch (archiveType) {
												case 1:
													ZipDir = ((TElZipWriter)(archive instanceof TElZipWriter ? archive : null)).add(ZipDir, SBUtils.emptyArray(), 0, 0, entry.getFileName());
													break;
												case 4:
												case 5:
												case 6:
													TarDir = ((TElTarWriter)(archive instanceof TElTarWriter ? archive : null)).add(TarDir, SBUtils.emptyArray(), 0, 0, entry.getFileName(), 0, null);
													break;
											}
											break;
										default:
											switch (archiveType) {
												case 1:
													ZipDir = ((TElZipWriter)(archive instanceof TElZipWriter ? archive : null)).add(ZipDir, entry.getInputFile());
													break;
												case 4:
												case 5:
												case 6:
													TarDir = ((TElTarWriter)(archive instanceof TElTarWriter ? archive : null)).add(TarDir, entry.getInputFile(), 0, null);
													break;
											}
											break;
									}
									// Same rule as GZip: the time is copied only when the entry
									// has time text. For example, an entry with empty time text
									// keeps whatever date the writer assigns.
									switch (archiveType) {
										case 1:
											if (!SBStrUtils.stringIsEmpty(entry.getTimeText())){
												ZipDir.setFileDateModified(entry.modifyTime);
											}
											break;
										case 4:
										case 5:
										case 6:
											if (!SBStrUtils.stringIsEmpty(entry.getTimeText())){
												TarDir.setFileDateModified(entry.modifyTime);
											}
											break;
									}
								}
							}
						}
					}
				}
			} catch (Throwable e) {
				failure = e;
			}
			// The sorted copy is released before any failure from the loop is rethrown.
			CoreUtils.ignore(sortedEntries);
			if (failure != null) {
				throw rethrow(failure);
			}
		}

	}

	/**
	 * Handles the four settings owned by this class, with keys compared ignoring case. Each value
	 * is converted through `ArchiveSettings`, and any other key goes to `BaseSigner`.
	 */
	@Override
	protected void applySetting(final String key, final String value) {
		if (CoreUtils.equalsIgnoreCaseNullable(key, "EncryptionKeyLength")){
			setKeyLength(ArchiveSettings.INSTANCE.parseInt(value));
		}
		else if (CoreUtils.equalsIgnoreCaseNullable(key, "UsePax")){
			usePax = ArchiveSettings.INSTANCE.parseBoolean(value);
		}
		else if (CoreUtils.equalsIgnoreCaseNullable(key, "UseUStar")){
			useUStar = ArchiveSettings.INSTANCE.parseBoolean(value);
		}
		else if (CoreUtils.equalsIgnoreCaseNullable(key, "TempPath")){
			tempPath = ArchiveSettings.INSTANCE.asText(value);
		}
		else {
			super.applySetting(key, value);
		}
	}

	/**
	 * Reads all files matching mask from the path in file system and adds them to archive. The path precedes each file name in the archive.
	 * @param archivePath path of files in archive
	 * @param mask mask of files for adding to archive
	 * @param recursiveSearch search for files in subfolders of the path
	 */
	public void addFiles(final String archivePath, final String mask, final boolean recursiveSearch) {
		if (archive == null){
			CoreUtils.throwIntError(1048579, "The archive is not opened");
		}
		// GZip and BZip2 take only one file. Adding files once the list holds any entry is
		// refused, and the loop below stops after the first match.
		if ((archiveType == 2 || archiveType == 3) && entries.count() > 0){
			CoreUtils.throwIntError(40894474, "This type of archive can contain only one file");
		}
		// The archive path has its leading slash trimmed before it prefixes each enumerated name.
		String normalizedArchivePath = SBStrUtils.zipTrimLeadingSlash(archivePath);
		TElDiskFileSystemAdapter oldAdapter = new TElDiskFileSystemAdapter();
		TElVFSEntryInformationList oldEntries = new TElVFSEntryInformationList();
		{
			Throwable failure = null;
			try {
				String path = "";
				String fileNameMask = "";
				// A mask with a wildcard is split at its last backslash. The part before it
				// becomes the directory to enumerate and the rest the file mask. Without a
				// backslash, the whole mask is the file mask and the directory stays empty.
				if (SBStrUtils.stringIndexOf(mask, '*') >= 1 || SBStrUtils.stringIndexOf(mask, '?') >= 1){
					int pos = SBStrUtils.stringLastIndexOf(mask, '\\');
					if (pos >= 1){
						path = SBStrUtils.stringSubstring(mask, 1, pos);
						fileNameMask = SBStrUtils.stringSubstring(mask, pos+1);
					}
					else {
						fileNameMask = mask;
					}
				}
				else {
					// A mask without wildcards is read as a directory. For ZIP and TAR, that
					// directory gets its own folder entry named after its last component under the
					// archive path. Everything inside is then enumerated with `*`.
					if (!(archiveType == 2 || archiveType == 3) && oldAdapter.directoryExists(mask)){
						ArchiveEntry dirEntry = new ArchiveEntry();
						{
							Throwable dirEntryError = null;
							try {
								// This also changes the prefix used for every enumerated entry
								// below, so the contents land inside the new folder entry.
								normalizedArchivePath = SBStrUtils.zipPathConcatenate(SBStrUtils.zipTrimLeadingSlash(archivePath), SBStrUtils.pathLastComponent(mask));
								dirEntry.path = normalizedArchivePath;
								dirEntry.setSourcePath(null);
								dirEntry.setSourceKind(0);
								dirEntry.setStatus(0);
								dirEntry.directory = true;
								dirEntry.pending = true;
								entries.add(dirEntry);
							} catch (Throwable e) {
								dirEntryError = e;
							}
							CoreUtils.ignore(dirEntry);
							if (dirEntryError != null) {
								throw dirEntryError;
							}
						}

					}
					fileNameMask = "*";
					path = mask;
				}
				// A non-zero result from the enumeration becomes the error code of the exception.
				int err = oldAdapter.enumDirectoryEntries(path, fileNameMask, recursiveSearch, oldEntries);
				if (err != 0){
					CoreUtils.throwIntError(err, "Failed to enumerate directory");
				}
				for (int i = 0; i<oldEntries.getCount(); i++) {
					// Only files and folders are kept, and folders are dropped for GZip and BZip2.
					if (!(oldEntries.getItem(i).getFileType() == TSBFileType.sftFile || (oldEntries.getItem(i).getFileType() == TSBFileType.sftDirectory && !(archiveType == 2 || archiveType == 3)))){
						continue;
					}
					// Folders are kept only for recursive searches. A non-recursive search adds
					// plain files alone.
					if (!(recursiveSearch || oldEntries.getItem(i).getFileType() != TSBFileType.sftDirectory)){
						continue;
					}
					// With a specific mask such as `*.txt`, each match's parent folders are added
					// through `addPathEntry`. With `*` or `*.*` no extra parent entries are added
					// here.
					if (fileNameMask == null || !fileNameMask.equals(Character.toString('*')) && !fileNameMask.equals("*.*")){
						if (!(archiveType == 2 || archiveType == 3)){
							addPathEntry(SBStrUtils.zipPathConcatenate(normalizedArchivePath, SBStrUtils.pathCutLastComponent(oldEntries.getItem(i).getFullName())));
						}
					}
					ArchiveEntry entry = new ArchiveEntry();
					boolean singleFile = false;
					{
						Throwable entryError = null;
						try {
							entry.path = SBStrUtils.zipPathConcatenate(normalizedArchivePath, oldEntries.getItem(i).getFullName());
							// The archive path uses ZIP path joining, while the source path joins
							// the enumeration directory with the relative name using file-system
							// rules.
							entry.setSourcePath(SBStrUtils.pathConcatenate(path, oldEntries.getItem(i).getFullName()));
							entry.setSourceKind(0);
							entry.setStatus(0);
							entry.pending = true;
							if (oldEntries.getItem(i).getFileType() == TSBFileType.sftDirectory){
								entry.directory = true;
							}
							entries.add(entry);
							// GZip and BZip2 archives take only the first matching file
							singleFile = archiveType == 2 || archiveType == 3;
						} catch (Throwable e) {
							entryError = e;
						}
						CoreUtils.ignore(entry);
						// For GZip and BZip2 the loop ends after the first entry is added.
						if (singleFile) {
							break;
						}
						if (entryError != null) {
							throw entryError;
						}
					}

				}
			} catch (Throwable e) {
				failure = e;
			}
			CoreUtils.ignore(oldEntries);
			CoreUtils.ignore(oldAdapter);
			if (failure != null) {
				throw rethrow(failure);
			}
		}

	}

	/**
	 * Synchronizes the archive entries under the path with the files matching the mask in the file system.
	 * Existing entries are marked as modified with the file from disk.
	 * @param archivePath path of files in archive
	 * @param mask mask of files in the file system
	 * @param addNewFiles add files that are not yet in the archive
	 * @param removeMissingFiles mark for deletion the loaded entries under the path that were not updated
	 * @param recursiveSearch search for files in subfolders of the path
	 */
	public void removeFiles(final String archivePath, final String mask, final boolean addNewFiles, final boolean removeMissingFiles, final boolean recursiveSearch) {
		if (archive == null){
			CoreUtils.throwIntError(1048579, "The archive is not opened");
		}
		// Updating against disk is allowed only for ZIP and TAR, since it can both update and
		// remove entries.
		if (archiveType == 2 || archiveType == 3){
			CoreUtils.throwIntError(40894473, "This type of archive is not modifying");
		}
		String normalizedArchivePath = SBStrUtils.zipTrimLeadingSlash(archivePath);
		TElDiskFileSystemAdapter oldAdapter = new TElDiskFileSystemAdapter();
		TElVFSEntryInformationList oldEntries = new TElVFSEntryInformationList();
		String fileNameMask = "";
		{
			Throwable failure = null;
			try {
				String path = "";
				if (SBStrUtils.stringIndexOf(mask, '*') >= 1 || SBStrUtils.stringIndexOf(mask, '?') >= 1){
					int pos = SBStrUtils.stringLastIndexOf(mask, '\\');
					if (pos >= 1){
						path = SBStrUtils.stringSubstring(mask, 1, pos);
						fileNameMask = SBStrUtils.stringSubstring(mask, pos+1);
					}
					else {
						fileNameMask = mask;
					}
				}
				else {
					// As in `addFiles`, a plain directory mask shifts the archive prefix to a
					// folder named after that directory. No folder entry is added here, though.
					if (!(archiveType == 2 || archiveType == 3) && oldAdapter.directoryExists(mask)){
						normalizedArchivePath = SBStrUtils.zipPathConcatenate(SBStrUtils.zipTrimLeadingSlash(archivePath), SBStrUtils.pathLastComponent(mask));
					}
					path = mask;
					fileNameMask = "*";
				}
				int err = oldAdapter.enumDirectoryEntries(path, fileNameMask, recursiveSearch, oldEntries);
				if (err != 0){
					CoreUtils.throwIntError(err, "Failed to enumerate directory");
				}
				for (int i = 0; i<oldEntries.getCount(); i++) {
					if (!(oldEntries.getItem(i).getFileType() == TSBFileType.sftFile || (oldEntries.getItem(i).getFileType() == TSBFileType.sftDirectory))){
						continue;
					}
					if (!(recursiveSearch || oldEntries.getItem(i).getFileType() != TSBFileType.sftDirectory)){
						continue;
					}
					// Matches are found by exact path through `getEntryByPath`.
					ArchiveEntry entry = getEntryByPath(SBStrUtils.zipPathConcatenate(normalizedArchivePath, oldEntries.getItem(i).getFullName()));
					if (entry != null){
						// Only entries loaded from the archive are switched to status 2 with the
						// disk file as their source and the disk date as their time. Matches added
						// since opening are left unchanged.
						if (entry.fromArchive){
							entry.setSourcePath(SBStrUtils.pathConcatenate(path, oldEntries.getItem(i).getFullName()));
							entry.setSourceKind(0);
							entry.setStatus(2);
							entry.modifyTime = oldEntries.getItem(i).getDateModified();
						}
					}
					else if (addNewFiles){
						// New files found on disk are added the same way as in `addFiles`,
						// including parent folders for masks other than `*` and `*.*`.
						if (fileNameMask == null || !fileNameMask.equals(Character.toString('*')) && !fileNameMask.equals("*.*")){
							addPathEntry(SBStrUtils.zipPathConcatenate(normalizedArchivePath, SBStrUtils.pathCutLastComponent(oldEntries.getItem(i).getFullName())));
						}
						ArchiveEntry deletedEntry = new ArchiveEntry();
						{
							Throwable deletedEntryError = null;
							try {
								deletedEntry.path = SBStrUtils.zipPathConcatenate(normalizedArchivePath, oldEntries.getItem(i).getFullName());
								deletedEntry.setSourcePath(SBStrUtils.pathConcatenate(path, oldEntries.getItem(i).getFullName()));
								deletedEntry.setSourceKind(0);
								deletedEntry.setStatus(0);
								deletedEntry.pending = true;
								if (oldEntries.getItem(i).getFileType() == TSBFileType.sftDirectory){
									deletedEntry.directory = true;
								}
								entries.add(deletedEntry);
							} catch (Throwable e) {
								deletedEntryError = e;
							}
							CoreUtils.ignore(deletedEntry);
							if (deletedEntryError != null) {
								throw deletedEntryError;
							}
						}

					}
				}
			} catch (Throwable e) {
				failure = e;
			}
			CoreUtils.ignore(oldEntries);
			CoreUtils.ignore(oldAdapter);
			if (failure != null) {
				throw rethrow(failure);
			}
		}

		// Runs after the update pass, so every loaded entry matched on disk already has status 2.
		// Only entries still at status 1 can be marked for deletion.
		if (removeMissingFiles){
			entries.busy = true;
			{
				Throwable removeError = null;
				try {
					for (int i = 0; i<entries.count(); i++) {
						if (entries.getItem(i).getStatus() == 1){
							// Folders: without recursion, only the folder whose path equals the
							// archive path is marked. With recursion, a folder is marked when its
							// path starts with the archive path plus a separator.
							if (entries.getItem(i).isDirectoryEntry()){
								if (recursiveSearch || !SBStrUtils.stringEquals(entries.getItem(i).getPath(), normalizedArchivePath, true)){
									String prefix = (normalizedArchivePath != null) ? normalizedArchivePath.concat("\\") : "\\";
									if (!recursiveSearch || !SBStrUtils.stringStartsWith(entries.getItem(i).getPath(), SBStrUtils.zipPathNormalizeSlashes(prefix), true)){
										continue;
									}
								}
								entries.getItem(i).setStatus(3);
							}
							else {
								// Files: without recursion, a file is marked when its parent path
								// equals the archive path, and the mask is not checked. With
								// recursion, it needs a parent under the archive path plus a
								// separator and a last component matching the file mask.
								String dirName = SBStrUtils.zipPathCutLastComponent(entries.getItem(i).getPath());
								if (recursiveSearch || !SBStrUtils.stringEquals(dirName, normalizedArchivePath, false)){
									if (!recursiveSearch || !SBStrUtils.stringStartsWith(dirName, SBStrUtils.zipPathNormalizeSlashes(normalizedArchivePath.concat("\\")), false) || !SBStrUtils.zipPathMatchesMask(SBStrUtils.zipPathLastComponent(entries.getItem(i).getPath()), fileNameMask, false)){
										continue;
									}
								}
								entries.getItem(i).setStatus(3);
							}
						}
					}
				} catch (Throwable e) {
					removeError = e;
				}
				entries.busy = false;

				if (removeError != null) {
					throw rethrow(removeError);
				}
			}

		}
	}

	protected void addBzip2Entry(final TElBZip2Writer archive, final String FileName) {
		ArchiveEntry entry = new ArchiveEntry();
		{
			Throwable failure = null;
			try {
				// A BZip2 stream stores no member name, so the entry takes its name from the last
				// component of the archive file name. That name is empty for archives opened from
				// a stream or bytes.
				entry.setSource(archive, SBStrUtils.pathLastComponent(FileName));
				entry.setStatus(1);
				entry.pending = true;
				entries.add(entry);
			} catch (Throwable e) {
				failure = e;
			}
			CoreUtils.ignore(entry);
			if (failure != null) {
				throw rethrow(failure);
			}
		}

	}

	protected void addGzipEntry(final TElGZipWriter archive) {
		// A GZip archive without attributes is reported as invalid instead of adding an entry.
		if (archive.getAttributes() != null){
			ArchiveEntry entry = new ArchiveEntry();
			{
				Throwable failure = null;
				try {
					entry.setSource(archive.getAttributes());
					entry.setStatus(1);
					entry.pending = true;
					entries.add(entry);
				} catch (Throwable e) {
					failure = e;
				}
				CoreUtils.ignore(entry);
				if (failure != null) {
					throw rethrow(failure);
				}
			}

		}
		else {
			CoreUtils.throwIntError(40894477, "Invalid archive");
		}
	}

	protected void addTarEntries(final TElTarArchiveDirectoryEntry dir) {
		// Each child becomes a loaded entry with status 1. Folders are then walked recursively, so
		// the list holds every node of the tree, with each parent before its contents.
		for (int i = 0; i<dir.getEntriesCount(); i++) {
			ArchiveEntry entry = new ArchiveEntry();
			{
				Throwable failure = null;
				try {
					entry.setSource(dir.getEntry(i));
					entry.setStatus(1);
					entry.pending = true;
					entries.add(entry);
				} catch (Throwable e) {
					failure = e;
				}
				CoreUtils.ignore(entry);
				if (failure != null) {
					throw rethrow(failure);
				}
			}

			if (dir.getEntry(i).getIsDirectory()){
				addTarEntries(dir.getEntry(i));
			}
		}
	}

	protected void addZipEntries(final TElZipArchiveDirectoryEntry dir) {
		for (int i = 0; i<dir.getEntriesCount(); i++) {
			ArchiveEntry entry = new ArchiveEntry();
			{
				Throwable failure = null;
				try {
					entry.setSource(dir.getEntry(i));
					entry.setStatus(1);
					entry.pending = true;
					entries.add(entry);
				} catch (Throwable e) {
					failure = e;
				}
				CoreUtils.ignore(entry);
				if (failure != null) {
					throw rethrow(failure);
				}
			}

			if (dir.getEntry(i).getIsDirectory()){
				addZipEntries(dir.getEntry(i));
			}
		}
	}

	/**
	 * Data used for entries with data source.
	 * @return byte array with data
	 */
	public byte[] getData() {
		return data;
	}

	/**
	 * Data used for entries with data source. The array is copied.
	 * @param value byte array with data
	 */
	public void setData(final byte[] value) {
		// The argument is cloned, so later changes to the caller's array do not alter what is
		// written.
		data = SBBufferUtils.cloneArray(value);
	}

	/**
	 * Adds a file to archive with the specified path, read from the given file.
	 * @param archivePath path of file in archive
	 * @param data path of the source file
	 * @return index of added entry in archive
	 */
	public int addFile(final String archivePath, final String data) {
		if (archive == null){
			CoreUtils.throwIntError(1048579, "The archive is not opened");
		}
		// The source file must exist when the entry is added, not only at save time.
		if (!SBUtils.fileExists(data)){
			CoreUtils.throwIntError(40894465, "The source file does not exist");
		}
		if ((archiveType == 2 || archiveType == 3) && entries.count() > 0){
			CoreUtils.throwIntError(40894474, "This type of archive can contain only one file");
		}
		// ZIP and TAR entries get folder entries for every ancestor of the archive path. GZip and
		// BZip2 have no folders.
		if (!(archiveType == 2 || archiveType == 3)){
			addPathEntry(SBStrUtils.zipPathCutLastComponent(archivePath));
		}
		ArchiveEntry entry = new ArchiveEntry();
		try {
			// Slashes in the path are normalized so that later lookups by normalized path, as in
			// `updateFile`, can find the entry.
			entry.path = SBStrUtils.zipPathNormalizeSlashes(archivePath);
			entry.setSourcePath(data);
			entry.setSourceKind(0);
			entry.setStatus(0);
			entry.pending = true;
		} catch (Throwable e) {
			CoreUtils.ignore(entry);
			throw rethrow(e);
		}
		// If building the entry throws, it is released and the error rethrown before anything is
		// added. Otherwise the index returned is its position in `entries`.
		return entries.addAndIndex(entry);
	}

	/**
	 * Adds a folder to archive with the specified path. GZip and BZip2 archives cannot contain folders.
	 * @param archivePath path of folder in archive
	 * @return index of added entry in archive
	 */
	public int addFolder(final String archivePath) {
		if (archive == null){
			CoreUtils.throwIntError(1048579, "The archive is not opened");
		}
		// Null and empty folder names are refused with the same error.
		if (CoreUtils.isNullOrEmpty(archivePath)){
			CoreUtils.throwIntError(1048578, "The source folder name is empty");
		}
		if (archiveType == 2 || archiveType == 3){
			CoreUtils.throwIntError(40894480, "This type of archive cannot contain folders");
		}
		if (!(archiveType == 2 || archiveType == 3)){
			addPathEntry(SBStrUtils.zipPathCutLastComponent(archivePath));
		}
		ArchiveEntry entry = new ArchiveEntry();
		try {
			entry.path = SBStrUtils.zipPathNormalizeSlashes(archivePath);
			entry.setSourceKind(0);
			entry.setStatus(0);
			entry.directory = true;
			entry.pending = true;
		} catch (Throwable e) {
			CoreUtils.ignore(entry);
			throw rethrow(e);
		}
		return entries.addAndIndex(entry);
	}

	/**
	 * Adds a file to archive with the specified path whose data is read from the InputStream property.
	 * @param archivePath path of file in archive
	 * @return index of added entry in archive
	 */
	public int addStreamEntry(final String archivePath) {
		if (archive == null){
			CoreUtils.throwIntError(1048579, "The archive is not opened");
		}
		if (CoreUtils.isNullOrEmpty(archivePath)){
			CoreUtils.throwIntError(1048578, "The source filename is empty");
		}
		if ((archiveType == 2 || archiveType == 3) && entries.count() > 0){
			CoreUtils.throwIntError(40894474, "This type of archive can contain only one file");
		}
		if (!(archiveType == 2 || archiveType == 3)){
			addPathEntry(SBStrUtils.zipPathCutLastComponent(archivePath));
		}
		ArchiveEntry entry = new ArchiveEntry();
		try {
			entry.path = SBStrUtils.zipPathNormalizeSlashes(archivePath);
			// Source kind 1 defers reading. The data is taken from `inputStream` when the entry is
			// written, not when it is added.
			entry.setSourceKind(1);
			entry.setStatus(0);
			entry.pending = true;
		} catch (Throwable e) {
			CoreUtils.ignore(entry);
			throw rethrow(e);
		}
		return entries.addAndIndex(entry);
	}

	/**
	 * Updates an existing archive item with a new data.
	 * @param archivePath path of file in archive
	 * @param filePath path of file in file system
	 */
	public void updateFile(final String archivePath, final String filePath) {
		if (archive == null){
			CoreUtils.throwIntError(1048579, "The archive is not opened");
		}
		if (!SBUtils.fileExists(filePath)){
			CoreUtils.throwIntError(40894465, "The source file does not exist");
		}
		if (archiveType == 2 || archiveType == 3){
			CoreUtils.throwIntError(40894473, "This type of archive is not modifying");
		}
		ArchiveEntry entry = getEntryByPath(SBStrUtils.zipPathNormalizeSlashes(archivePath));
		if (entry != null){
			// Only entries loaded from the archive can be updated. An entry added since opening is
			// refused even when its path matches.
			if (!entry.fromArchive){
				CoreUtils.throwIntError(40894476, "Cannot update new file in archive");
			}
			entry.setSourcePath(filePath);
			entry.setSourceKind(0);
			// Status 2 with source kind 0 makes `writeEntries` replace the stored copy with the
			// file at `filePath`.
			entry.setStatus(2);
		}
		else {
			CoreUtils.throwIntError(40894475, "The specified file was not found in archive");
		}
	}

	/**
	 * Updates an existing archive item with a new data loaded from InputStream.
	 * @param archivePath path of file in archive
	 */
	public void updateStreamEntry(final String archivePath) {
		if (archive == null){
			CoreUtils.throwIntError(1048579, "The archive is not opened");
		}
		if (archiveType == 2 || archiveType == 3){
			CoreUtils.throwIntError(40894473, "This type of archive is not modifying");
		}
		ArchiveEntry entry = getEntryByPath(SBStrUtils.zipPathNormalizeSlashes(archivePath));
		if (entry != null){
			if (!entry.fromArchive){
				CoreUtils.throwIntError(40894476, "Cannot update new file in archive");
			}
			// Only the source kind and status change. The stream itself is read from `inputStream`
			// at save time.
			entry.setSourceKind(1);
			entry.setStatus(2);
		}
		else {
			CoreUtils.throwIntError(40894475, "The specified file was not found in archive");
		}
	}

	/**
	 * Marks the entries matching the mask for deletion; entries that can simply be dropped are removed from the list.
	 * @param mask mask of paths in archive
	 */
	public void removeMatching(final String mask) {
		// Matching entries get status 3, so they are removed on save. Entries for which
		// getNewFile is true (not from the archive) are dropped from the list right away instead.
		if (archive == null){
			CoreUtils.throwIntError(1048579, "The archive is not opened");
		}
		if (CoreUtils.isNullOrEmpty(mask)){
			CoreUtils.throwIntError(1048578, "The source filename is empty");
		}
		int i = 0;
		while (i < entries.count()) {
			if (SBStrUtils.pathMatchesMask(entries.getItem(i).getPath(), mask, false)){
				if (entries.getItem(i).getNewFile()){
					entries.removeAndRelease(i);
					// `i` is not advanced after a removal, so the entry that moves into slot `i`
					// is tested next.
					continue;
				}
				entries.getItem(i).setStatus(3);
			}
			i++;
		}
	}

	/**
	 * Sets the signing certificate; a copy is stored.
	 * @param value Signing certificate
	 */
	public void setSigningInfo(final CertificateWrapper value) {
		// Any previous signer is released. Null leaves no signer; otherwise the certificate is
		// cloned into a new CertificateWrapper.
		CoreUtils.ignore(signingInfo);
		// The old signer is released before the field is cleared, so a null argument leaves no
		// certificate behind.
		signingInfo = null;
		if (value != null){
			signingInfo = new CertificateWrapper();
			value.getCertificate().clone(signingInfo.getCertificate(), true);
		}
	}

	/**
	 * Signing certificate
	 * @return Signing certificate
	 */
	public CertificateWrapper getSigningInfo() {
		return signingInfo;
	}

	/**
	 * Certificates offered when the archive asks for a recipient's private key. The certificates are copied.
	 * @param value list of certificates
	 */
	public void setRecipientFilter(final CertificateWrapperList value) {
		// The call does nothing when given the current filter or the internal `recipientList`
		// itself. That avoids copying a list into itself.
		if (value != recipientFilter && value != recipientList){
			if (value != null){
				recipientList.copyFrom(value);
				recipientFilter = recipientList;
			}
			else {
				recipientList.clear();
				recipientFilter = null;
			}
		}
	}

	/**
	 * Certificates offered when the archive asks for a recipient's private key.
	 * @return list of certificates
	 */
	public CertificateWrapperList getRecipientFilter() {
		return recipientFilter;
	}

	protected ArchiveEntry getEntryByPath(final String path) {
		ArchiveEntry result = null;
		// Returns the first entry whose path matches exactly, using the two-argument
		// `stringEquals`, or null when none does.
		for (int i = 0; i<entries.count(); i++) {
			if (SBStrUtils.stringEquals(entries.getItem(i).getPath(), path)){
				result = entries.getItem(i);
				break;
			}
		}
		return result;
	}

	/**
	 * Type of the opened archive
	 * @return Type of archive
	 */
	public int getArchiveType() {
		return archiveType;
	}

	/**
	 * Specifies the type of encryption to apply to the archive
	 * @param value
	 */
	public void setEncryptionType(final int value) {
		// Accepts 0 to 4 only. Values 2, 3 and 4 take effect only for ZIP archives, and other
		// archive types refuse them at save time.
		if (!(value == 0 || value == 1 || value == 2 || value == 3 || value == 4)){
			CoreUtils.throwIntError(40894479, "Unsupported encryption type");
		}
		encryptionType = value;
	}

	/**
	 * Specifies the type of encryption to apply to the archive
	 * @return Type of encryption
	 */
	public int getEncryptionType() {
		return encryptionType;
	}

	/**
	 * Name of the encryption algorithm.
	 * @param value algorithm name
	 */
	public void setEncryptionAlgorithm(final String value) {
		encryptionAlgorithm = value;
	}

	/**
	 * Name of the encryption algorithm.
	 * @return algorithm name
	 */
	public String getEncryptionAlgorithm() {
		return encryptionAlgorithm;
	}

	/**
	 * Specifies the key length for AES encryption. Optional.
	 * @param value desired key length
	 */
	public void setKeyLength(final int value) {
		keyLength = value;
	}

	/**
	 * Specifies the key length for AES encryption. Optional.
	 * @return key length
	 */
	public int getKeyLength() {
		return keyLength;
	}

	/**
	 * Password used for compression performed with symmetric encryption.
	 * @param value
	 */
	public void setEncryptionPassword(final String value) {
		encryptionPassword = value;
	}

	/**
	 * Password used for compression performed with symmetric encryption.
	 * @return password
	 */
	public String getEncryptionPassword() {
		return encryptionPassword;
	}

	/**
	 * Algorithm used for compression
	 * @param value
	 */
	public void setCompressionAlgorithm(final int value) {
		compressionAlgorithm = value;
	}

	/**
	 * Algorithm used for compression
	 * @return Type of algorithm in zip archive
	 */
	public int getCompressionAlgorithm() {
		return compressionAlgorithm;
	}

	/**
	 * Specifies the compression level for the archive
	 * @param value
	 */
	public void setCompressionLevel(final int value) {
		compressionLevel = value;
	}

	/**
	 * Specifies the compression level for the archive
	 * @return compression level
	 */
	public int getCompressionLevel() {
		return compressionLevel;
	}

	/**
	 * Password passed to ZIP writers and returned when an entry asks for a decryption password.
	 * @param value
	 */
	public void setPassword(final String value) {
		password = value;
	}

	/**
	 * Password passed to ZIP writers and returned when an entry asks for a decryption password.
	 * @return password
	 */
	public String getPassword() {
		return password;
	}

	/**
	 * List of pending archive entries.
	 * @return entry list
	 */
	public EntryList getEntries() {
		return entries;
	}

	/**
	 * Specifies the archive to be created.
	 * @param archiveType Type of archive
	 */
	public void create(final int archiveType) {
		if (archive != null){
			CoreUtils.throwIntError(1048579, "The archive is already open");
		}
		// The writer is built before the list is cleared, so an unsupported type throws before any
		// state changes.
		createWriter(archiveType);
		entries.busy = true;
		{
			Throwable failure = null;
			try {
				entries.clear();
			} catch (Throwable e) {
				failure = e;
			}
			entries.busy = false;

			if (failure != null) {
				throw rethrow(failure);
			}
		}

		try {
			// Switches on the field `createWriter` just set, not on the parameter, so it uses the
			// type that was confirmed supported.
			switch (this.archiveType) {
				case 1:
					((TElZipWriter)(archive instanceof TElZipWriter ? archive : null)).createArchive();
					break;
				case 2:
					((TElGZipWriter)(archive instanceof TElGZipWriter ? archive : null)).createArchive();
					break;
				case 3:
					((TElBZip2Writer)(archive instanceof TElBZip2Writer ? archive : null)).createArchive();
					break;
				case 4:
				case 5:
				case 6:
					((TElTarWriter)(archive instanceof TElTarWriter ? archive : null)).createArchive();
					break;
			}
			// A created archive has no file name. `saveToFile` therefore writes to a new file and
			// never overwrites an existing one.
			archiveFileName = "";
		} catch (Exception e) {
			closeArchive();
			StreamUtils.wrapWithMessage(e, "Failed to create the archive");
		}
	}

	/**
	 * Returns value indicating whether archive is opened
	 * @return True if opened, False otherwise
	 */
	public boolean isOpened() {
		// False when no archive is set. Otherwise the answer comes from whichever writer class
		// `archive` holds.
		if (archive != null){
			if (archive instanceof TElZipWriter){
				return ((TElZipWriter)(archive instanceof TElZipWriter ? archive : null)).getOpened();
			}
			else if (archive instanceof TElTarWriter){
				return ((TElTarWriter)(archive instanceof TElTarWriter ? archive : null)).getOpened();
			}
			else if (archive instanceof TElBZip2Writer){
				return ((TElBZip2Writer)(archive instanceof TElBZip2Writer ? archive : null)).getOpened();
			}
			else if (archive instanceof TElGZipWriter){
				return ((TElGZipWriter)(archive instanceof TElGZipWriter ? archive : null)).getOpened();
			}
		}
		return false;
	}

	/**
	 * Returns value indicating whether archive is new (just created)
	 * @return True if new, False otherwise
	 */
	public boolean isNewArchive() {
		if (archive != null){
			if (archive instanceof TElZipWriter){
				return ((TElZipWriter)(archive instanceof TElZipWriter ? archive : null)).getNewArchive();
			}
			else if (archive instanceof TElTarWriter){
				return ((TElTarWriter)(archive instanceof TElTarWriter ? archive : null)).getNewArchive();
			}
			else if (archive instanceof TElBZip2Writer){
				return ((TElBZip2Writer)(archive instanceof TElBZip2Writer ? archive : null)).getNewArchive();
			}
			else if (archive instanceof TElGZipWriter){
				return ((TElGZipWriter)(archive instanceof TElGZipWriter ? archive : null)).getNewArchive();
			}
		}
		return false;
	}

    public void closeArchive() {
        // The list is cleared first, then the stream copy is closed and released, and finally the
        // writer is closed and set to null so another archive can be opened.
        entries.busy = true;
        {
            Throwable failure = null;
            try {
                entries.clear();
            } catch (Throwable e) {
                failure = e;
            }
            entries.busy = false;

            if (failure != null) {
                throw rethrow(failure);
            }
        }

        if (archiveStream != null){
            archiveStream.close();
            CoreUtils.ignore(archiveStream);
            archiveStream = null;
        }
        archive.close();
        CoreUtils.ignore(archive);
        archive = null;
    }

    /**
     * WinZip AES key size in bits for an AES algorithm code: 128, 192, or 256 for AES256 and any
     * other code.
     */
    protected static int winZipAesKeySize(int algorithm) {
        // For example, code 28677 gives 128, 28678 gives 192, and any other code, including 0,
        // gives 256.
        if (algorithm == 28677)
            return 128;
        if (algorithm == 28678)
            return 192;
        return 256;
    }

    protected void applyEncryption() {
        // Only ZIP writers are configured. For other types the save methods have already refused
        // every encryption type except 0 and 1.
        if (archiveType == 1)
        {
            switch (encryptionType)
            {
                // Types 0 and 1 both turn encryption off on the ZIP writer.
                case 0:
                case 1:
                    ((TElZipWriter)(archive instanceof TElZipWriter ? archive : null)).setEncrypt(false);
                    break;
                // Type 2 turns encryption on with both the WinZip and strong modes off, using
                // `encryptionPassword`.
                case 2:
                    ((TElZipWriter)(archive instanceof TElZipWriter ? archive : null)).setEncrypt(true);
                    ((TElZipWriter)(archive instanceof TElZipWriter ? archive : null)).setWinZipEncryption(false);
                    ((TElZipWriter)(archive instanceof TElZipWriter ? archive : null)).setStrongEncryption(false);
                    ((TElZipWriter)(archive instanceof TElZipWriter ? archive : null)).setPassword(encryptionPassword);
                    break;
                case 3:
                    ((TElZipWriter)(archive instanceof TElZipWriter ? archive : null)).setEncrypt(true);
                    ((TElZipWriter)(archive instanceof TElZipWriter ? archive : null)).setWinZipEncryption(true);
                    ((TElZipWriter)(archive instanceof TElZipWriter ? archive : null)).setStrongEncryption(false);
                    // A positive `keyLength` is used as-is. Otherwise the size comes from the
                    // algorithm code. For example, `keyLength` 0 with an algorithm whose code is
                    // 28678 sets 192.
                    if (keyLength > 0)
                    {
                        ((TElZipWriter)(archive instanceof TElZipWriter ? archive : null)).setWinZipAesKeySize(keyLength);
                    }
                    else
                    {
                        ((TElZipWriter)(archive instanceof TElZipWriter ? archive : null)).setWinZipAesKeySize(winZipAesKeySize(HashAlgorithms.symmetricAlgorithmCode(encryptionAlgorithm)));
                    }
                    ((TElZipWriter)(archive instanceof TElZipWriter ? archive : null)).setPassword(encryptionPassword);
                    break;
                // Type 4 uses strong encryption. The algorithm code is always set, but the key
                // length is set only when positive, leaving the writer's own value otherwise.
                case 4:
                    ((TElZipWriter)(archive instanceof TElZipWriter ? archive : null)).setEncrypt(true);
                    ((TElZipWriter)(archive instanceof TElZipWriter ? archive : null)).setWinZipEncryption(false);
                    ((TElZipWriter)(archive instanceof TElZipWriter ? archive : null)).setStrongEncryption(true);
                    ((TElZipWriter)(archive instanceof TElZipWriter ? archive : null)).getStrongEncryptionInfo().setEncryptionAlgorithm(HashAlgorithms.symmetricAlgorithmCode(encryptionAlgorithm));
                    if (keyLength > 0)
                    {
                        ((TElZipWriter)(archive instanceof TElZipWriter ? archive : null)).getStrongEncryptionInfo().setKeyLength(keyLength);
                    }
                    ((TElZipWriter)(archive instanceof TElZipWriter ? archive : null)).setPassword(encryptionPassword);
                    break;
            }
        }
    }

	/**
	 * A shared stateless converter that parses and formats setting values for `applySetting` and
	 * `readSetting`.
	 */
	public static class ArchiveSettings extends ValueConverter {
		public static final ArchiveSettings INSTANCE = new ArchiveSettings();

		protected ArchiveSettings() {
		}
	}

	@Override
	protected String readSetting(final String key) {
		// Mirrors `applySetting` for the same four keys, with case ignored. Other keys go to
		// `BaseSigner`.
		if (CoreUtils.equalsIgnoreCaseNullable(key, "EncryptionKeyLength")){
			return ArchiveSettings.INSTANCE.formatInt(getKeyLength());
		}
		if (CoreUtils.equalsIgnoreCaseNullable(key, "UsePax")){
			return ArchiveSettings.INSTANCE.formatBoolean(usePax);
		}
		if (CoreUtils.equalsIgnoreCaseNullable(key, "UseUStar")){
			return ArchiveSettings.INSTANCE.formatBoolean(useUStar);
		}
		if (CoreUtils.equalsIgnoreCaseNullable(key, "TempPath")){
			return ArchiveSettings.INSTANCE.asIs(tempPath);
		}
		return super.readSetting(key);
	}

	@Override
	public void tsbTarCompressionFinishedEventCallback(final TObject sender, final TElTarArchiveDirectoryEntry entry) {
		// Folders raise no after-compress event.
		if (entry.getIsDirectory()){
			return;
		}
		if (listener != null){
			int cnt = entries.count();
			for (int i = 0; i<cnt; i++) {
				// The listener gets the size and source kind recorded on the matching list entry,
				// found by path with the third `stringEquals` argument true. Nothing fires when no
				// entry matches.
				if (SBStrUtils.stringEquals(entries.getItem(i).getPath(), entry.getPath(), true)){
					listener.fireAfterCompressFile(entry.getPath(), entries.getItem(i).getFileSize(), entries.getItem(i).getSourceKind());
					break;
				}
			}
		}
	}

	@Override
	public void tsbTarCompressionStartEventCallback(final TObject sender, final TElTarArchiveDirectoryEntry entry, final TSBBoolean cancel) {
		// Fills in the content of TAR entries added with source kind 1 or 2, which `writeEntries`
		// added as empty placeholders.
		if (entry.getIsDirectory()){
			return;
		}
		ArchiveEntry item = null;
		int cnt = entries.count();
		for (int i = 0; i<cnt; i++) {
			if (SBStrUtils.stringEquals(entries.getItem(i).getPath(), entry.getPath(), true)){
				item = entries.getItem(i);
				break;
			}
		}
		// When the entry is not in the list, `cancel` is set to false and no event fires.
		if (item == null){
			cancel.value = false;
			return;
		}
		if (listener != null){
			listener.fireBeforeCompressFile(entry.getPath(), entry.getFileSize(), item.getSourceKind());
		}
		switch (item.getSourceKind()) {
			// The stream is buffered first, then copied into a new memory stream attached to the
			// entry. That stream is rewound, and its length becomes the file size. The buffer is
			// closed afterwards, even on failure.
			case 1: {
				if (inputStream == null){
					CoreUtils.throwIntError(1048578, "Neither output filename nor output stream have been provided");
				}
				TElStream s = SBStrUtils.stringIsEmpty(tempPath) ? new TElMemoryStream(inputStream) : new TElTempFileStream(tempPath, inputStream);
				{
					Throwable failure = null;
					try {
						entry.setInputStream(new TElMemoryStream());
						SBStreams.copyStream(s, entry.getInputStream(), 0, s.getLength(), false);
						entry.getInputStream().setPosition(0);
						entry.setFileSize(entry.getInputStream().getLength());
					} catch (Throwable e) {
						failure = e;
					}
					s.close();
					CoreUtils.ignore(s);
					if (failure != null) {
						throw rethrow(failure);
					}
				}
				break;
			}
			// `data` is written into the entry's existing input stream, which is then rewound. A
			// null `data` writes nothing and sets a size of 0.
			case 2:
				entry.getInputStream().write(data, 0, (data != null) ? data.length : 0);
				entry.getInputStream().setPosition(0);
				entry.setFileSize(((data != null) ? data.length : 0));
				break;
		}
	}

	@Override
	public void tsbTarProgressEventCallback(final TObject sender, final long progress, final long progressMax, final long total, final long totalMax, final TSBBoolean cancel) {
		// `cancel` is copied into a one-element array, passed to the listener, and read back, so
		// the listener can stop the operation.
		if (listener != null){
			boolean[] cancelRef = CoreUtils.singletonBooleanArray(cancel.value);
			listener.fireProgress(progress, progressMax, total, totalMax, cancelRef);
			cancel.value = CoreUtils.unpackBoolean(cancelRef);
		}
	}

	@Override
	public void tsbZipCompressionFinishedEventCallback(final TObject sender, final TElZipArchiveDirectoryEntry entry) {
		if (entry.getIsDirectory()){
			return;
		}
		if (listener != null){
			// The source kind reported is worked out from the entry: 0 when it has an input path,
			// 1 when it has an input stream, 2 otherwise.
			int op = 0;
			if (!SBStrUtils.stringIsEmpty(entry.getInputPath())){
				op = 0;
			}
			else if (entry.getInputStream() != null){
				op = 1;
			}
			else {
				op = 2;
			}
			listener.fireAfterCompressFile(entry.getPath(), entry.getFileSize(), op);
		}
	}

	@Override
	public void tsbZipCompressionStartEventCallback(final TObject sender, final TElZipArchiveDirectoryEntry entry, final TSBBoolean cancel) {
		if (entry.getIsDirectory()){
			return;
		}
		int op = 0;
		// Entries with an input path are files, so no lookup is needed and `op` stays 0. Otherwise
		// the source kind comes from the list entry with the same path.
		if (SBStrUtils.stringIsEmpty(entry.getInputPath())){
			ArchiveEntry item = null;
			int cnt = entries.count();
			for (int i = 0; i<cnt; i++) {
				if (SBStrUtils.stringEquals(entries.getItem(i).getPath(), entry.getPath(), true)){
					item = entries.getItem(i);
					break;
				}
			}
			if (item == null){
				cancel.value = false;
				return;
			}
			op = item.getSourceKind();
		}
		if (listener != null){
			listener.fireBeforeCompressFile(entry.getPath(), entry.getFileSize(), op);
		}
		// With `op` 0 nothing is attached, and the writer reads the file from its input path.
		switch (op) {
			case 1:
				if (inputStream == null){
					CoreUtils.throwIntError(1048578, "Neither output filename nor output stream have been provided");
				}
				// The caller's stream is buffered per entry. Its length becomes the file size.
				entry.setInputStream(SBStrUtils.stringIsEmpty(tempPath) ? new TElMemoryStream(inputStream) : new TElTempFileStream(tempPath, inputStream));
				entry.setFileSize(entry.getInputStream().getLength());
				// The buffer is attached with `setFreeInputStream(true)`, so it is not closed or
				// released here.
				entry.setFreeInputStream(true);
				break;
			// The `data` array is handed over as it is, without copying. Its length, or 0 when
			// null, becomes the file size.
			case 2:
				entry.setInputData(data);
				entry.setFileSize(((data != null) ? data.length : 0));
				break;
		}
	}

	@Override
	public void tsbZipPasswordNeededEventCallback(final TObject sender, final TObject entry, final TSBString newPassword, final TSBBoolean cancel) {
		if (listener != null){
			// The listener gets the entry's path, or an empty string when the entry is not a ZIP
			// directory entry.
			String path = (entry instanceof TElZipArchiveDirectoryEntry) ? ((TElZipArchiveDirectoryEntry) entry).getPath() : "";
			boolean[] skip = CoreUtils.singletonBooleanArray(cancel.value);
			listener.fireDecryptionPasswordNeeded(path, skip);
			// The stored password is always supplied, whatever the listener does. The listener
			// only decides whether to skip this entry, and its skip flag becomes cancel.
			newPassword.value = password;
			cancel.value = CoreUtils.unpackBoolean(skip);
		}
	}

	@Override
	public void tsbZipPrivateKeyNeededEventCallback(final TObject sender, final TObject entry, final TElByteArrayList recipients, final TElX509Certificate recipientCertificate) {
		if (listener != null){
			// Each recipient identifier in the archive is checked against the certificates in
			// `recipientList`. The listener is told whether it was found.
			for (int i = 0; i<recipients.getCount(); i++) {
				boolean found = false;
				for (int j = 0; j < recipientList.size(); j++) {
					if (SBBufferUtils.compareMem(recipientList.getCertificateAt(j).getCertificate().getZIPCertIdentifier(), recipients.getItem(i))){
						found = true;
						break;
					}
				}
				listener.fireRecipientFound(recipients.getItem(i), found);
				// The first certificate whose ZIP identifier matches is cloned into
				// `recipientCertificate`, and the search ends there. If nothing matches, the
				// certificate is left unchanged.
				for (int j = 0; j < recipientList.size(); j++) {
					if (SBBufferUtils.compareMem(recipientList.getCertificateAt(j).getCertificate().getZIPCertIdentifier(), recipients.getItem(i))){
						recipientList.getCertificateAt(j).getCertificate().clone(recipientCertificate, true);
						return;
					}
				}
			}
		}
	}

	@Override
	public void tsbZipProgressEventCallback(final TObject sender, final long progress, final long progressMax, final long total, final long totalMax, final TSBBoolean cancel) {
		if (listener != null){
			boolean[] cancelRef = CoreUtils.singletonBooleanArray(cancel.value);
			listener.fireProgress(progress, progressMax, total, totalMax, cancelRef);
			cancel.value = CoreUtils.unpackBoolean(cancelRef);
		}
	}

	@Override
	public void tsbBzip2ProgressEventCallback(final TObject sender, final long progress, final long progressMax, final TSBBoolean cancel) {
		if (listener != null){
			boolean[] cancelRef = CoreUtils.singletonBooleanArray(cancel.value);
			// BZip2 reports a single stream, so its progress is passed as both the per-file and
			// the total figure. For example, 40 of 100 becomes (40, 100, 40, 100).
			listener.fireProgress(progress, progressMax, progress, progressMax, cancelRef);
			cancel.value = CoreUtils.unpackBoolean(cancelRef);
		}
	}

	@Override
	public void tsbgZipProgressEventCallback(final TObject sender, final long progress, final long progressMax, final TSBBoolean cancel) {
		if (listener != null){
			boolean[] cancelRef = CoreUtils.singletonBooleanArray(cancel.value);
			// The same mapping as BZip2: GZip progress stands in for the total as well.
			listener.fireProgress(progress, progressMax, progress, progressMax, cancelRef);
			cancel.value = CoreUtils.unpackBoolean(cancelRef);
		}
	}

	// rethrows any throwable without declaring it
	@SuppressWarnings("unchecked")
	private static <T extends Throwable> RuntimeException rethrow(final Throwable thrown) throws T {
		// The cast to `T` is unchecked and erased, so any throwable, checked or not, leaves the
		// method as it is. The `RuntimeException` return type lets callers write `throw
		// rethrow(e)`, though the method never returns.
		throw (T) thrown;
	}

}
