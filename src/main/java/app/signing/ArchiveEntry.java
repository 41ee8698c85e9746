package app.signing;

import java.util.Date;

import obnorix.ZIP.TElBZip2Reader;
import obnorix.ZIP.TElBZip2Writer;
import obnorix.ZIP.TElGZipFileAttributes;
import obnorix.ZIP.TElTarArchiveDirectoryEntry;
import obnorix.ZIP.TElZipArchiveDirectoryEntry;

/**
 * One file or directory of an archive as the archive engines list it: its path in the archive,
 * what is to be done with it (action: 0 add, 1 keep, 2 update, 3 delete, 4 extract, 5 skip),
 * where its data comes from when it is written (source kind: 0 file, 1 stream, 2 buffer) or
 * where it goes when it is extracted (the local path), and what the archive records about it.
 * fromArchive is set for entries that were read from an existing archive.
 */
public class ArchiveEntry extends Item {
	/**
	 * The path is also the sort key returned by getKey, so two entries with the same path compare
	 * as equal.
	 */
	public String path = "";
	public boolean directory;
	public boolean pending;
	public boolean fromArchive;
	public Date modifyTime;
	protected String fileName = "";
	protected String localPath = "";
	/**
	 * The action codes are listed in the class comment. setStatus and setEntryType write this same
	 * field, so the last of the three setters to run wins.
	 */
	protected int action;
	/**
	 * getDataSource and setDataSource are aliases for this field.
	 */
	protected int sourceKind;
	protected long size;
	protected long compressedSize;
	protected boolean signed;
	protected int signatureCount;
	// 0 default, 1 none, 2 generic, 3 WinZip, 4 strong
	protected int encryptionType;
	protected String encryptionAlgorithm = "";
	protected int encryptionKeyLength;

	/**
	 * The algorithm and key length are reset first, so an entry reloaded from a non-WinZip source
	 * never keeps AES values from an earlier load.
	 */
	public void loadFrom(TElZipArchiveDirectoryEntry source) {
		path = source.getPath();
		fileName = source.getFileName();
		directory = source.getIsDirectory();
		size = source.getFileSize();
		compressedSize = source.getCompressedSize();
		modifyTime = source.getFileDateModified();
		signed = source.getSigned();
		signatureCount = source.getSignatureCount();
		encryptionAlgorithm = "";
		encryptionKeyLength = 0;
		// Strong encryption is tested before WinZip, so an entry that reports both is recorded as
		// type 4 with no algorithm or key length.
		if (!source.getEncrypted())
			encryptionType = 1;
		else if (source.getStrongEncryption())
			encryptionType = 4;
		else if (source.getWinZipEncryption()) {
			encryptionType = 3;
			encryptionAlgorithm = "AES";
			// This is the only branch that fills algorithm and key length. Types 2 and 4 leave
			// them as "" and 0.
			encryptionKeyLength = source.getWinZipAesKeySize();
		}
		else
			encryptionType = 2;
	}

	public void loadFromEntry(TElZipArchiveDirectoryEntry source) {
		loadFrom(source);
	}

	/**
	 * Tar records no encryption or signatures. Only the listed fields change, and signed,
	 * signatureCount, algorithm and key length keep whatever they held before.
	 */
	public void loadFrom(TElTarArchiveDirectoryEntry source) {
		path = source.getPath();
		fileName = source.getFileName();
		directory = source.getIsDirectory();
		size = source.getFileSize();
		compressedSize = source.getCompressedSize();
		modifyTime = source.getFileDateModified();
		encryptionType = 1;
	}

	/**
	 * The gzip name serves as both path and file name. compressedSize is not touched here.
	 */
	public void loadFrom(TElGZipFileAttributes source) {
		path = source.getFileName();
		fileName = path;
		directory = false;
		size = source.getFileSize();
		modifyTime = source.getModifyTime();
		encryptionType = 1;
	}

	/**
	 * A bzip2 archive holds one unnamed stream; the name is the one the caller gives it.
	 */
	public void loadFrom(TElBZip2Reader source, String name) {
		path = name;
		fileName = name;
		directory = false;
		compressedSize = source.getCompressedSize();
		encryptionType = 1;
	}

	/**
	 * This is loadFrom plus the fromArchive mark, which makes getNewFile return false.
	 */
	public void setSource(TElZipArchiveDirectoryEntry source) {
		loadFrom(source);
		fromArchive = true;
	}

	public void setSource(TElTarArchiveDirectoryEntry source) {
		loadFrom(source);
		fromArchive = true;
	}

	public void setSource(TElGZipFileAttributes source) {
		loadFrom(source);
		fromArchive = true;
	}

	/**
	 * The entry for the single bzip2 stream being written takes the caller's name and counts as
	 * coming from the archive. No size or time is set.
	 */
	public void setSource(TElBZip2Writer source, String name) {
		path = name;
		fileName = name;
		directory = false;
		encryptionType = 1;
		fromArchive = true;
	}

	public String getPath() {
		return path;
	}

	/**
	 * Entries are ordered by their path.
	 */
	public String getKey() {
		return path;
	}

	/**
	 * The directory part of the path ("a/b" for "a/b/c.txt"); "" for an entry at the top.
	 */
	public String getDirectoryName() {
		// The trailing slash of a directory entry is stripped first, so "a/b/" gives "a" and not
		// "a/b".
		String p = path != null ? path : "";
		if (p.endsWith("/"))
			p = p.substring(0, p.length() - 1);
		int slash = p.lastIndexOf('/');
		return slash < 0 ? "" : p.substring(0, slash);
	}

	public String getFolder() {
		return getDirectoryName();
	}

	/**
	 * The file's own name: the one the archive records, else the last component of the path.
	 */
	public String getFileName() {
		// The recorded name wins even when it differs from the last path component.
		if (!CoreUtils.isNullOrEmpty(fileName))
			return fileName;
		String p = path != null ? path : "";
		if (p.endsWith("/"))
			p = p.substring(0, p.length() - 1);
		// Without a slash, lastIndexOf gives -1 and the whole path is the name. "a/b/" gives "b".
		return p.substring(p.lastIndexOf('/') + 1);
	}

	public void setFileName(String value) {
		fileName = value;
	}

	public String getDisplayName() {
		return getFileName();
	}

	public boolean isDirectoryEntry() {
		return directory;
	}

	public boolean getDirectory() {
		return directory;
	}

	/**
	 * The enabled state is the pending flag.
	 */
	public boolean isEnabled() {
		return pending;
	}

	public boolean getNewFile() {
		return !fromArchive;
	}

	public int getAction() {
		return action;
	}

	public void setAction(int value) {
		action = value;
	}

	public int getStatus() {
		return action;
	}

	public void setStatus(int value) {
		action = value;
	}

	public void setEntryType(int value) {
		action = value;
	}

	public int getSourceKind() {
		return sourceKind;
	}

	public void setSourceKind(int value) {
		sourceKind = value;
	}

	public int getDataSource() {
		return sourceKind;
	}

	public void setDataSource(int value) {
		sourceKind = value;
	}

	public String getLocalPath() {
		return localPath;
	}

	public void setLocalPath(String value) {
		// Null is stored as "", so getLocalPath, getInputFile and getExtractionPath never return
		// null.
		localPath = value != null ? value : "";
	}

	public void setSourcePath(String value) {
		setLocalPath(value);
	}

	public String getInputFile() {
		return localPath;
	}

	public String getExtractionPath() {
		return localPath;
	}

	public long getSize() {
		return size;
	}

	public long getFileSize() {
		return size;
	}

	public long getCompressedSize() {
		return compressedSize;
	}

	/**
	 * The modification time as text; "" when it is not known.
	 */
	public String getTimeText() {
		return CoreUtils.dateToString(modifyTime);
	}

	public String getMTime() {
		return getTimeText();
	}

	public void setMTime(String value) {
		// Null or "" clears the time, which getTimeText then reports as "".
		modifyTime = CoreUtils.isNullOrEmpty(value) ? null : CoreUtils.parseDate(value);
	}

	public boolean getSigned() {
		return signed;
	}

	public int getSignatureCount() {
		return signatureCount;
	}

	public int getEncryptionType() {
		return encryptionType;
	}

	public String getEncryptionAlgorithm() {
		return encryptionAlgorithm;
	}

	public int getEncryptionKeyLength() {
		return encryptionKeyLength;
	}

	@Override
	public void copyFrom(Item source) {
		// Any other Item subclass is rejected by the thrown error before a field is touched.
		if (!(source instanceof ArchiveEntry))
			CoreUtils.throwInvalidObjectType();
		ArchiveEntry src = (ArchiveEntry) source;
		path = src.path;
		directory = src.directory;
		pending = src.pending;
		fromArchive = src.fromArchive;
		// The Date reference is shared, not cloned, so changing the source's Date object also
		// changes this entry's time.
		modifyTime = src.modifyTime;
		fileName = src.fileName;
		localPath = src.localPath;
		action = src.action;
		sourceKind = src.sourceKind;
		size = src.size;
		compressedSize = src.compressedSize;
		signed = src.signed;
		signatureCount = src.signatureCount;
		encryptionType = src.encryptionType;
		encryptionAlgorithm = src.encryptionAlgorithm;
		encryptionKeyLength = src.encryptionKeyLength;
	}

	@Override
	public Item newInstance() {
		return new ArchiveEntry();
	}
}
