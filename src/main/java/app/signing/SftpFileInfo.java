/*
 * Represents one directory entry as public fields with getters and setters. The full constructor
 * converts library values into those fields: the type enum becomes an int code through
 * SftpFileTypeMapper.toFileTypeCode, and the content bytes become a string through
 * SBUtils.stringOfBytes. The no-argument constructor, which SftpFileTemplate.createItem uses, sets
 * the strings to empty and the type to the unknown code. It leaves size at zero, the dates null
 * and the flags false. Dates are set and read as strings, while the fields hold the parsed Date
 * values.
 */
package app.signing;

import java.util.Date;

import obnorix.Base.SBUtils;
import obnorix.SFTPCommon.TSBSftpFileType;

/**
 * Holds one SFTP directory entry. The three dates are stored as Date but are read and written as
 * strings through CoreUtils.
 */
public class SftpFileInfo extends Item {
	public String name;
	public String owner;
	public String group;
	public long size;
	/**
	 * Holds codes as produced by SftpFileTypeMapper.toFileTypeCode, for example 1 for a directory
	 * and 4 for unknown; setType stores any int without checking it.
	 */
	public int type;
	/**
	 * Text form of the entry's content bytes, built once in the full constructor, so callers never
	 * see the raw bytes.
	 */
	public String contents;
	/**
	 * Null until a constructor argument or a string setter assigns them.
	 */
	public Date accessDate, modifiedDate, changeDate;
	public boolean readable, writable, executable, hidden, compressed, encrypted, temporary, sparse, symlink, special;


	public SftpFileInfo() {
		super();
		this.name = "";
		this.owner = "";
		this.group = "";
		this.contents = "";
		// 4 is the code of an unknown file type
		this.type = 4;
	}


	public SftpFileInfo(String name_, String owner_, String group_, long size_, TSBSftpFileType type_, byte[] contents_, Date accessedDate_, Date modifiedDate_, Date changeDate_,
			boolean isReadable_, boolean isWritable_, boolean isExecutable_, boolean isHidden_, boolean isCompressed_, boolean isEncrypted_, boolean isTemporary_, boolean isSparse_, boolean isSymLink_, boolean isSpecial_) {
		// Runs the defaults first. Every field is then overwritten, so a null name_, owner_ or
		// group_ replaces the empty-string default with null.
		this();

		this.name = name_;
		this.owner = owner_;
		this.group = group_;
		this.size = size_;
		// A null type_ maps to 4, the unknown code, and so does any enum value the mapper does not
		// list.
		this.type = SftpFileTypeMapper.toFileTypeCode(type_);
		this.contents = SBUtils.stringOfBytes(contents_);
		// The Date references are kept as given, so a caller that later mutates one of those
		// objects changes this entry too.
		this.modifiedDate = modifiedDate_;
		this.changeDate = changeDate_;
		this.accessDate = accessedDate_;
		this.readable = isReadable_;
		this.writable = isWritable_;
		this.executable = isExecutable_;
		this.hidden = isHidden_;
		this.compressed = isCompressed_;
		this.encrypted = isEncrypted_;
		this.temporary = isTemporary_;
		this.sparse = isSparse_;
		this.symlink = isSymLink_;
		this.special = isSpecial_;
	}


	public String getName() {
		return name;
	}


	/**
	 * Values outside 0 to 8 are accepted here; SftpFileTypeMapper.toFileType turns them into
	 * ftUnknown when converting back.
	 */
	public void setType(int value) {
		this.type = value;
	}


	public void setSize(long value) {
		this.size = value;
	}


	/**
	 * Copies every field from another SftpFileInfo. Any other Item type goes to
	 * CoreUtils.throwInvalidObjectType before a field is read.
	 */
	@Override
	public void copyFrom(Item src) {
		boolean isMatched = src instanceof SftpFileInfo;

		if (!isMatched) {
			CoreUtils.throwInvalidObjectType();
		}

		// Fields are assigned one by one with no deep copy, so afterwards both entries share the
		// same Date objects.
		this.name = (isMatched ? (SftpFileInfo) src : null).name;
		this.owner = (isMatched ? (SftpFileInfo) src : null).owner;
		this.group = (isMatched ? (SftpFileInfo) src : null).group;
		this.size = (isMatched ? (SftpFileInfo) src : null).size;
		this.contents = (isMatched ? (SftpFileInfo) src : null).contents;
		this.type = (isMatched ? (SftpFileInfo) src : null).type;
		this.accessDate = (isMatched ? (SftpFileInfo) src : null).accessDate;
		this.modifiedDate = (isMatched ? (SftpFileInfo) src : null).modifiedDate;
		this.changeDate = (isMatched ? (SftpFileInfo) src : null).changeDate;
		this.readable = (isMatched ? (SftpFileInfo) src : null).readable;
		this.writable = (isMatched ? (SftpFileInfo) src : null).writable;
		this.executable = (isMatched ? (SftpFileInfo) src : null).executable;
		this.hidden = (isMatched ? (SftpFileInfo) src : null).hidden;
		this.compressed = (isMatched ? (SftpFileInfo) src : null).compressed;
		this.encrypted = (isMatched ? (SftpFileInfo) src : null).encrypted;
		this.temporary = (isMatched ? (SftpFileInfo) src : null).temporary;
		this.sparse = (isMatched ? (SftpFileInfo) src : null).sparse;
		this.symlink = (isMatched ? (SftpFileInfo) src : null).symlink;
		this.special = (isMatched ? (SftpFileInfo) src : null).special;
	}


	public void setName(String value) {
		this.name = value;
	}


	public void setReadable(boolean value) {
		this.readable = value;
	}


	public void setOwner(String value) {
		this.owner = value;
	}


	public void setWritable(boolean value) {
		this.writable = value;
	}


	public String getOwner() {
		return this.owner;
	}


	public void setGroup(String value) {
		this.group = value;
	}


	public void setExecutable(boolean value) {
		this.executable = value;
	}


	public String getGroup() {
		return this.group;
	}


	public void setContents(String value) {
		this.contents = value;
	}


	public void setHidden(boolean value) {
		this.hidden = value;
	}


	public long getSize() {
		return this.size;
	}


	/**
	 * Stored via CoreUtils.parseDate, and getAccessDate formats it back with
	 * CoreUtils.dateToString. A string round trip follows those two conversions.
	 */
	public void setAccessDate(String value) {
		this.accessDate = CoreUtils.parseDate(value);
	}


	public void setCompressed(boolean value) {
		this.compressed = value;
	}


	public int getType() {
		return this.type;
	}


	/**
	 * Parsed in the same way as setAccessDate; getModifiedDate turns it back into a string with
	 * CoreUtils.dateToString.
	 */
	public void setModifiedDate(String value) {
		this.modifiedDate = CoreUtils.parseDate(value);
	}


	public void setEncrypted(boolean value) {
		this.encrypted = value;
	}


	public String getContents() {
		return this.contents;
	}


	/**
	 * Same string-to-Date conversion as the other two date setters, paired with getChangeDate.
	 */
	public void setChangeDate(String value) {
		this.changeDate = CoreUtils.parseDate(value);
	}


	public void setTemporary(boolean value) {
		this.temporary = value;
	}


	/**
	 * Returns formatted text rather than the Date; the Date itself can be reached only through the
	 * public field.
	 */
	public String getAccessDate() {
		return CoreUtils.dateToString(accessDate);
	}


	public void setSparse(boolean value) {
		this.sparse = value;
	}


	public String getModifiedDate() {
		return CoreUtils.dateToString(modifiedDate);
	}


	public void setSymlink(boolean value) {
		this.symlink = value;
	}


	public String getChangeDate() {
		return CoreUtils.dateToString(changeDate);
	}


	public void setSpecial(boolean value) {
		this.special = value;
	}


	public boolean isReadable() {
		return readable;
	}


	public boolean isWritable() {
		return writable;
	}


	public boolean isExecutable() {
		return executable;
	}


	public boolean isHidden() {
		return hidden;
	}


	public boolean isCompressed() {
		return compressed;
	}


	public boolean isEncrypted() {
		return encrypted;
	}


	public boolean isTemporary() {
		return temporary;
	}


	public boolean isSparse() {
		return sparse;
	}


	public boolean isSymlink() {
		return symlink;
	}


	public boolean isSpecial() {
		return special;
	}
}
