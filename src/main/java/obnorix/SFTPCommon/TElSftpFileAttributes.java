/*
 * Holds the attributes of one remote file as SFTP carries them, and converts them to and from the
 * wire form for a given protocol version. FIncludedAttributes is shared by both directions:
 * saveToBuffer writes a field only when its bit is set there and builds a matching wire flag word,
 * and loadFromBuffer rebuilds that mask from the incoming flag word before reading the fields in
 * the same fixed order. Versions 3 and below use a shorter layout with 32-bit times and no type
 * byte. Later versions add a type byte, 64-bit times and owner and group strings, and versions 5
 * and 6 add further fields. Timestamps are kept as whole seconds plus a sub-second part, with Date
 * accessors and rounding helpers built on those pairs, while ACEs and extended attributes live in
 * owned lists that the clear methods empty and free.
 */
package obnorix.SFTPCommon;

import java.util.Date;

import org.freepascal.rtl.TObject;

import obnorix.Base.ArrayList;
import obnorix.Base.SBBufferUtils;
import obnorix.Base.SBDumper;
import obnorix.Base.SBUtils;
import obnorix.Base.TSBDumperDetailLevel;
import obnorix.SSHCommon.SBSSHUtils;

public class TElSftpFileAttributes extends TObject 
{
  /**
   * Written only for versions above 5 under included bit 16384, but loadFromBuffer reads it
   * whenever wire flag 0x400 is present.
   */
  long FAllocationSize;
  /**
   * The allocation size of the file.
   */
  public long getAllocationSize() { return FAllocationSize; }
  public void setAllocationSize(long Value) { FAllocationSize = Value; }
  /**
   * Bit mask of which fields hold meaningful values, as the serializers pair them: 1 size, 2
   * owner, 4 group, 8 UID, 16 GID, 32 permissions, 64 access time, 128 modify time, 256 create
   * time, 512 sub-second times, 1024 attribute bits, 2048 ACL, 4096 extended attributes, 8192
   * CATime, 16384 allocation size, 32768 text hint, 65536 MIME type, 131072 link count, 262144
   * untranslated name.
   */
  int FIncludedAttributes  = 0;
  /**
   * Indicates which attributes have been set.
   */
  public int getIncludedAttributes() { return FIncludedAttributes; }
  /**
   * Indicates which attributes have been set.
   */
  public void setIncludedAttributes(int Value) { FIncludedAttributes = Value; }
  /**
   * Raw type byte, kept within 0..255 by its accessors. A value of 0 means no type was given, and
   * getFileType then falls back to the permission bits. Only the layout for versions above 3
   * carries it, as the first byte after the flag word.
   */
  byte FFileType;
  /**
   * The type of the file in terms of SFTP protocol.
   */
  public byte getFileTypeByte() { return (byte)(0xFF & FFileType); }
  /**
   * The type of the file in terms of SFTP protocol.
   */
  public void setFileTypeByte(byte Value) { FFileType = (byte)(0xFF & Value); }
  /**
   * Sent as an 8-byte big-endian value under bit 1 in every version, always as the first field of
   * the body after any type byte.
   */
  long FSize;
  /**
   * The size of the file.
   */
  public long getSize() { return FSize; }
  /**
   * The size of the file.
   */
  public void setSize(long Value) { FSize = Value; }
  /**
   * Only the version 3 layout carries UID and GID, and saveToBuffer writes both of them whenever
   * either bit 8 or bit 16 is included.
   */
  int FUID;
  /**
   * The Unix account of this file.
   */
  public int getUID() { return FUID; }
  /**
   * The Unix account of this file.
   */
  public void setUID(int Value) { FUID = Value; }
  int FGID;
  /**
   * The Unix group of this file.
   */
  public int getGID() { return FGID; }
  /**
   * The Unix group of this file.
   */
  public void setGID(int Value) { FGID = Value; }
  /**
   * Owner and group bytes are used only by versions above 3. saveToBuffer writes both of them
   * whenever either bit 2 or bit 4 is included.
   */
  byte[] FOwner;
  /**
   * User identification data.
   */
  public byte[] getOwner() { return FOwner; }
  /**
   * User identification data.
   */
  public void setOwner(byte[] Value) { FOwner = Value; }
  byte[] FGroup;
  /**
   * Group identification data.
   */
  public byte[] getGroup() { return FGroup; }
  /**
   * Group identification data.
   */
  public void setGroup(byte[] Value) { FGroup = Value; }
  /**
   * Also carries the POSIX file type in its top bits (mask 0xF000), which getFileType and
   * getDirectory read. saveToBuffer strips bit 0x4000 from it for versions above 3.
   */
  int FPermissions;
  /**
   * File permissions as bits. Has POSIX semantics.
   */
  public int getPermissions() { return FPermissions; }
  /**
   * File permissions as bits. Has POSIX semantics.
   */
  public void setPermissions(int Value) { FPermissions = Value; }
  /**
   * Whole seconds in 64 bits. The Cardinal accessors see only its low 32 bits, and getATimeSeconds
   * rounds it using FATimeMS.
   */
  long FATime;
  /**
   * Last access timestamp as Unix time.
   * @see #getATime()
   */
  public long getATimeInt64() { return FATime; }
  /**
   * Last access timestamp as Unix time.
   * @see #getATime()
   */
  public void setATimeInt64(long Value) { FATime = Value; }
  long FMTime;
  /**
   * Last modify timestamp as Unix time.
   * @see #getMTime()
   */
  public long getMTimeInt64() { return FMTime; }
  /**
   * Last modify timestamp as Unix time.
   * @see #getMTime()
   */
  public void setMTimeInt64(long Value) { FMTime = Value; }
  long FCTime;
  /**
   * Creation timestamp as Unix time.
   * @see #getCTime()
   */
  public long getCTimeInt64() { return FCTime; }
  /**
   * Creation timestamp as Unix time.
   * @see #getCTime()
   */
  public void setCTimeInt64(long Value) { FCTime = Value; }
  long FCATime;
  /**
   * @see #getCATime()
   */
  public long getCATimeInt64() { return FCATime; }
  /**
   * @see #getCATime()
   */
  public void setCATimeInt64(long Value) { FCATime = Value; }
  /**
   * Compared unsigned against 500000000 when rounding to whole seconds. It is sent as its own
   * 4-byte field only while bit 512 is included; otherwise loading resets it to 0.
   */
  int FATimeMS;
  /**
   * Sub-second part of the last access timestamp.
   */
  public int getATimeMS() { return FATimeMS; }
  /**
   * Sub-second part of the last access timestamp.
   */
  public void setATimeMS(int Value) { FATimeMS = Value; }
  int FMTimeMS;
  /**
   * Sub-second part of the last modification timestamp.
   */
  public int getMTimeMS() { return FMTimeMS; }
  /**
   * Sub-second part of the last modification timestamp.
   */
  public void setMTimeMS(int Value) { FMTimeMS = Value; }
  int FCTimeMS;
  /**
   * Sub-second part of the creation timestamp.
   */
  public int getCTimeMS() { return FCTimeMS; }
  /**
   * Sub-second part of the creation timestamp.
   */
  public void setCTimeMS(int Value) { FCTimeMS = Value; }
  int FCATimeMS;
  /**
   * Sub-second part of the CATime timestamp.
   */
  public int getCATimeMS() { return FCATimeMS; }
  /**
   * Sub-second part of the CATime timestamp.
   */
  public void setCATimeMS(int Value) { FCATimeMS = Value; }
  /**
   * Owns its TSBSftpACE items: removeACE, clearACEs and Destroy call Free on each item before
   * dropping it, and copyTo builds new items in the target rather than sharing them.
   */
  ArrayList FACEs = new ArrayList();
  public final int getACECount() { return FACEs.getCount(); }
  /**
   * Returns the access control entry at the given index, or null if the index is out of range.
   */
  public final TSBSftpACE getACE(int index) { return (index >= 0 && FACEs.getCount() > index) ? (TSBSftpACE)(FACEs.getItem(index)) : null; }
  /**
   * Sent only for versions above 4 under bit 1024. For versions above 5 it is followed by
   * FAttribBitsValid.
   */
  int FAttribBits;
  /**
   * A bit mask describing the flags set on a file.
   */
  public int getAttribBits() { return FAttribBits; }
  /**
   * A bit mask describing the flags set on a file.
   */
  public void setAttribBits(int Value) { FAttribBits = Value; }
  /**
   * Sent as a single raw byte through textHintToByte, and only for versions above 5.
   */
  TSBSftpTextHint FTextHint;
  /**
   * The text/binary type of a file.
   */
  public TSBSftpTextHint getTextHint() { return FTextHint; }
  /**
   * The text/binary type of a file.
   */
  public void setTextHint(TSBSftpTextHint Value) { FTextHint = Value; }
  /**
   * Converted with bytesOfString and stringOfBytes and sent as a length-prefixed string, and only
   * for versions above 5, as are the link count and untranslated name below.
   */
  String FMimeType;
  /**
   * A MIME type of the file.
   */
  public String getMimeType() { return FMimeType; }
  /**
   * A MIME type of the file.
   */
  public void setMimeType(String Value) { FMimeType = Value; }
  int FLinkCount;
  /**
   * The number of links to the file on a file system.
   */
  public int getLinkCount() { return FLinkCount; }
  /**
   * The number of links to the file on a file system.
   */
  public void setLinkCount(int Value) { FLinkCount = Value; }
  /**
   * Owned list, freed the same way as FACEs. It is sent in every version under bit 4096, as a
   * count followed by a type and data string pair for each entry.
   */
  ArrayList FExtendedAttributes = new ArrayList();
  /**
   * A list of zero or more extended attributes associated with the file.
   * 
   * @see {@link TSBSftpExtendedAttribute}
   */
  public final TSBSftpExtendedAttribute getExtendedAttribute(int index) { return (index >= 0 && FExtendedAttributes.getCount() > index) ? (TSBSftpExtendedAttribute)(FExtendedAttributes.getItem(index)) : null; }
  /**
   * A list of zero or more extended attributes associated with the file.
   * 
   * @see {@link TSBSftpExtendedAttribute}
   */
  public final int getExtendedAttributeCount() { return FExtendedAttributes.getCount(); }
  String FUntranslatedName;
  /**
   * The file name that does not undergo post-processing by the server.
   */
  public String getUntranslatedName() { return FUntranslatedName; }
  /**
   * The file name that does not undergo post-processing by the server.
   */
  public void setUntranslatedName(String Value) { FUntranslatedName = Value; }
  /**
   * Written and read only for versions above 5. Version 5 sends the attribute bits without it.
   */
  int FAttribBitsValid = 0;
  /**
   * A bit mask telling which bits of the attribute bits are valid.
   */
  public int getAttribBitsValid() { return FAttribBitsValid; }
  /**
   * A bit mask telling which bits of the attribute bits are valid.
   */
  public void setAttribBitsValid(int Value) { FAttribBitsValid = Value; }
  int FACLFlags  = 0;
  public int getACLFlags() { return FACLFlags; }
  public void setACLFlags(int Value) { FACLFlags = Value; }
  /**
   * Keeps only the low 32 bits of FATime. The setter treats its int as unsigned, so
   * setATimeCardinal(-1) stores 4294967295, and getATimeCardinal then returns -1 again.
   */
  public final int getATimeCardinal() { return (int)(FATime); }
  public final void setATimeCardinal(int Value) { FATime = 0xFFFFFFFFL & Value; }
  // Rounds to whole seconds: a sub-second part of at least 500000000 (unsigned) adds one second.
  public final long getATimeSeconds() { return Integer.compareUnsigned(FATimeMS, 500000000) >= 0 ? (FATime + 1) : FATime; }
  public final int getMTimeCardinal() { return (int)(FMTime); }
  public final void setMTimeCardinal(int Value) { FMTime = 0xFFFFFFFFL & Value; }
  /**
   * Uses the same rounding as getATimeSeconds: FMTime 100 with FMTimeMS 499999999 stays 100, while
   * 500000000 gives 101. A negative FMTimeMS compares as a large unsigned value and also rounds
   * up.
   */
  public final long getMTimeSeconds() { return Integer.compareUnsigned(FMTimeMS, 500000000) >= 0 ? (FMTime + 1) : FMTime; }
  public final int getCTimeCardinal() { return (int)(FCTime); }
  public final void setCTimeCardinal(int Value) { FCTime = 0xFFFFFFFFL & Value; }
  public final long getCTimeSeconds() { return Integer.compareUnsigned(FCTimeMS, 500000000) >= 0 ? (FCTime + 1) : FCTime; }
  public final int getCATimeCardinal() { return (int)(FCATime); }
  public final void setCATimeCardinal(int Value) { FCATime = 0xFFFFFFFFL & Value; }
  public final long getCATimeSeconds() { return Integer.compareUnsigned(FCATimeMS, 500000000) >= 0 ? (FCATime + 1) : FCATime; }
  /**
   * Checks whether all the given attribute bits are included.
   */
  public final boolean isAttributeIncluded(int attribute) { return (getIncludedAttributes() & attribute) == attribute; }
  /**
   * Cloning routine.
   * <br><b>Remarks</b><par/>
   * This method copies this file attributes object to another file attributes object.
   * @param attributes The attributes object to copy the data to.
   */
  public final void copyTo(TElSftpFileAttributes attributes)
  {
    // A null target is ignored. Scalars, strings and the owner and group arrays are assigned by
    // reference, so both objects then share those two arrays, while ACE who values and extended
    // attribute type and data are cloned.
    if (attributes != null)
    {
      attributes.FFileType = (byte) (0xFF & this.FFileType);
      attributes.FSize = this.FSize;
      attributes.FAllocationSize = this.FAllocationSize;
      attributes.FUID = this.FUID;
      attributes.FGID = this.FGID;
      attributes.FPermissions = this.FPermissions;
      attributes.FIncludedAttributes = this.FIncludedAttributes;
      attributes.FOwner = this.FOwner;
      attributes.FGroup = this.FGroup;
      attributes.FATime = this.FATime;
      attributes.FMTime = this.FMTime;
      attributes.FCTime = this.FCTime;
      attributes.FCATime = this.FCATime;
      attributes.FATimeMS = this.FATimeMS;
      attributes.FMTimeMS = this.FMTimeMS;
      attributes.FCTimeMS = this.FCTimeMS;
      attributes.FCATimeMS = this.FCATimeMS;
      attributes.FAttribBits = this.FAttribBits;
      attributes.FAttribBitsValid = this.FAttribBitsValid;
      attributes.FTextHint = this.FTextHint;
      attributes.FMimeType = this.FMimeType;
      attributes.FLinkCount = this.FLinkCount;
      attributes.FUntranslatedName = this.FUntranslatedName;

      // The target's own lists are emptied first, freeing their items, so the copy replaces the
      // target's entries instead of appending to them.
      attributes.clearExtendedAttributes();
      attributes.clearACEs();

      // Each new ACE is created through addACE and filled through the returned index, so the
      // source order is kept.
      for (int i = 0,stop_ = this.getACECount() - 1; i <= stop_; i++)
      {
        int addACE = attributes.addACE();
        attributes.getACE(addACE).FACEType = this.getACE(i).FACEType;
        attributes.getACE(addACE).FACEFlags = this.getACE(i).FACEFlags;
        attributes.getACE(addACE).FACEMask = this.getACE(i).FACEMask;
        attributes.getACE(addACE).setWho(SBBufferUtils.cloneArray(this.getACE(i).FWho));
      }
      // Extended attributes follow the same pattern: one new entry per source entry, with its type
      // and data cloned.
      for (int i = 0,stop_ = this.getExtendedAttributeCount() - 1; i <= stop_; i++)
      {
        int addExtendedAttribute = attributes.addExtendedAttribute();
        attributes.getExtendedAttribute(addExtendedAttribute).setExtType(SBBufferUtils.cloneArray(this.getExtendedAttribute(i).FExtType));
        attributes.getExtendedAttribute(addExtendedAttribute).setExtData(SBBufferUtils.cloneArray(this.getExtendedAttribute(i).FExtData));
      }
    }
  }

  /**
   * Serializes attributes data to a byte buffer.
   * 
   * @param SFTPVersion An SFTP protocol version.
   * @return A byte buffer with attributes data.
   */
  public final byte[] saveToBuffer(int SFTPVersion)
  {
    // The body is built in buf and the flag word in attrs side by side, and attrs is prepended at
    // the end. Each step concatenates into a fresh array and releases the old pieces, so buf
    // always holds the whole body so far.
    byte[] result = null;
    byte[] buf = null;
    byte[] joined = null;
    int attrs = 0;
    byte tmp = 0;
    byte[] tmp2 = null;
    byte[] tmp3 = null;
    // Versions 3 and below have no type byte, send UID and GID instead of owner and group, send
    // times as 32-bit seconds, and use only wire flags 1, 2, 4, 8 and 0x80000000.
    if (SFTPVersion <= 3)
    {
      // Starts empty so the later concatenations have a base even when the size is absent.
      buf = SBUtils.emptyArray();
      if (!isAttributeIncluded(1))
        attrs = 0;
      else
      {
        attrs = 1;
        // Size is the first field, so its bytes can become buf directly without a concatenation.
        buf = SBBufferUtils.getByteArrayFromInt64BE(getSize());
      }
      // Wire flag 2 covers UID and GID together, so both are written if either included bit 8 or
      // 16 is set.
      if (isAttributeIncluded(8) || isAttributeIncluded(16))
      {
        attrs |= 2;
        tmp2 = SBBufferUtils.getByteArrayFromDWordBE(getUID());
        tmp3 = SBBufferUtils.getByteArrayFromDWordBE(getGID());
        joined = SBBufferUtils.sbConcatArrays(buf, tmp2, tmp3);
        SBUtils.releaseArray(new byte[][] { buf });
        SBUtils.releaseArray(new byte[][] { tmp2 });
        SBUtils.releaseArray(new byte[][] { tmp3 });
        buf = joined;
      }
      if (isAttributeIncluded(32))
      {
        attrs |= 4;
        tmp2 = SBBufferUtils.getByteArrayFromDWordBE(getPermissions());
        joined = SBBufferUtils.sbConcatArrays(buf, tmp2);
        SBUtils.releaseArray(new byte[][] { buf });
        SBUtils.releaseArray(new byte[][] { tmp2 });
        buf = joined;
      }
      // Flag 8 likewise pairs the two times, access then modify, each rounded to whole seconds and
      // cut to 32 bits by the int cast; for example, 4294967296 seconds goes out as 0.
      if (isAttributeIncluded(64) || isAttributeIncluded(128))
      {
        attrs |= 8;
        tmp2 = SBBufferUtils.getByteArrayFromDWordBE((int)getATimeSeconds());
        tmp3 = SBBufferUtils.getByteArrayFromDWordBE((int)getMTimeSeconds());
        joined = SBBufferUtils.sbConcatArrays(buf, tmp2, tmp3);
        SBUtils.releaseArray(new byte[][] { buf });
        SBUtils.releaseArray(new byte[][] { tmp2 });
        SBUtils.releaseArray(new byte[][] { tmp3 });
        buf = joined;
      }
      // The high-bit flag is built from a long constant and cast, which gives 0x80000000 as a
      // negative int. The entry count is written first.
      if (isAttributeIncluded(4096))
      {
        attrs |= (int) (0x80000000L);
        tmp2 = SBBufferUtils.getByteArrayFromDWordBE(getExtendedAttributeCount());
        joined = SBBufferUtils.sbConcatArrays(buf, tmp2);
        SBUtils.releaseArray(new byte[][] { buf });
        SBUtils.releaseArray(new byte[][] { tmp2 });
        buf = joined;
        // Each entry goes out as its type string and then its data string, both length-prefixed.
        for (int i = 0,stop_ = getExtendedAttributeCount() - 1; i <= stop_; i++)
        {
          tmp2 = SBSSHUtils.writeString(getExtendedAttribute(i).getExtType(), false);
          tmp3 = SBSSHUtils.writeString(getExtendedAttribute(i).getExtData(), false);
          joined = SBBufferUtils.sbConcatArrays(buf, tmp2, tmp3);
          SBUtils.releaseArray(new byte[][] { buf });
          SBUtils.releaseArray(new byte[][] { tmp2 });
          SBUtils.releaseArray(new byte[][] { tmp3 });
          buf = joined;
        }
      }
    }
    else
    {
      // Versions above 3 start the body with the type byte, right after the flag word.
      tmp = (byte)(0xFF & getFileTypeByte());
      buf = SBBufferUtils.getByteArrayFromByte(tmp);
      if (!isAttributeIncluded(1))
        attrs = 0;
      else
      {
        attrs = 1;
        tmp2 = SBBufferUtils.getByteArrayFromInt64BE(getSize());
        joined = SBBufferUtils.sbConcatArrays(buf, tmp2);
        SBUtils.releaseArray(new byte[][] { buf });
        SBUtils.releaseArray(new byte[][] { tmp2 });
        buf = joined;
      }
      // Allocation size is written only above version 5, and it sits between size and owner.
      if (SFTPVersion > 5)
      {
        if (isAttributeIncluded(16384))
        {
          attrs |= 0x400;
          tmp2 = SBBufferUtils.getByteArrayFromInt64BE(getAllocationSize());
          joined = SBBufferUtils.sbConcatArrays(buf, tmp2);
          SBUtils.releaseArray(new byte[][] { buf });
          SBUtils.releaseArray(new byte[][] { tmp2 });
          buf = joined;
        }
      }
      // Wire flag 0x80 pairs owner and group as two length-prefixed strings, and both are written
      // if either bit 2 or bit 4 is set.
      if (isAttributeIncluded(4) || isAttributeIncluded(2))
      {
        attrs |= 0x80;
        tmp2 = SBSSHUtils.writeString(getOwner(), false);
        tmp3 = SBSSHUtils.writeString(getGroup(), false);
        joined = SBBufferUtils.sbConcatArrays(buf, tmp2, tmp3);
        SBUtils.releaseArray(new byte[][] { buf });
        SBUtils.releaseArray(new byte[][] { tmp2 });
        SBUtils.releaseArray(new byte[][] { tmp3 });
        buf = joined;
      }
      if (isAttributeIncluded(32))
      {
        attrs |= 4;
        // Bit 0x4000 is cleared before sending; getFileType and getDirectory read that bit as the
        // directory type.
        tmp2 = SBBufferUtils.getByteArrayFromDWordBE(getPermissions() & ~0x4000);
        joined = SBBufferUtils.sbConcatArrays(buf, tmp2);
        SBUtils.releaseArray(new byte[][] { buf });
        SBUtils.releaseArray(new byte[][] { tmp2 });
        buf = joined;
      }
      // 512 marks sub-second timestamps
      if (isAttributeIncluded(512))
      {
        attrs |= 0x100;
      }
      // Each time field below has two forms. With bit 512, it sends the low 32 bits of the stored
      // seconds, widened unsigned to 8 bytes, plus a 4-byte sub-second part. Without it, it sends
      // the rounded seconds as 8 bytes and no sub-second part. For example, FATime 100 with
      // FATimeMS 700000000 sends 100 then 700000000 when bit 512 is set, or just 101 when it is
      // not.
      if (isAttributeIncluded(64))
      {
        attrs |= 8;
        if (!isAttributeIncluded(512))
        {
          tmp2 = SBBufferUtils.getByteArrayFromInt64BE(getATimeSeconds());
          joined = SBBufferUtils.sbConcatArrays(buf, tmp2);
          SBUtils.releaseArray(new byte[][] { tmp2 });
        }
        else
        {
          tmp2 = SBBufferUtils.getByteArrayFromInt64BE((getATimeCardinal() & 0xFFFFFFFFL));
          tmp3 = SBBufferUtils.getByteArrayFromDWordBE(getATimeMS());
          joined = SBBufferUtils.sbConcatArrays(buf, tmp2, tmp3);
          SBUtils.releaseArray(new byte[][] { tmp2 });
          SBUtils.releaseArray(new byte[][] { tmp3 });
        }
        // buf is released only after one of the two branches has built joined from it.
        SBUtils.releaseArray(new byte[][] { buf });
        buf = joined;
      }
      // Included bit 256 maps to wire flag 0x10 and is written before the modify time.
      // loadFromBuffer reads the fields in this same order, so the order must not change.
      if (isAttributeIncluded(256))
      {
        attrs |= 0x10;
        if (!isAttributeIncluded(512))
        {
          tmp2 = SBBufferUtils.getByteArrayFromInt64BE(getCTimeSeconds());
          joined = SBBufferUtils.sbConcatArrays(buf, tmp2);
          SBUtils.releaseArray(new byte[][] { tmp2 });
        }
        else
        {
          tmp2 = SBBufferUtils.getByteArrayFromInt64BE((getCTimeCardinal() & 0xFFFFFFFFL));
          tmp3 = SBBufferUtils.getByteArrayFromDWordBE(getCTimeMS());
          joined = SBBufferUtils.sbConcatArrays(buf, tmp2, tmp3);
          SBUtils.releaseArray(new byte[][] { tmp2 });
          SBUtils.releaseArray(new byte[][] { tmp3 });
        }
        SBUtils.releaseArray(new byte[][] { buf });
        buf = joined;
      }
      if (isAttributeIncluded(128))
      {
        attrs |= 0x20;
        if (!isAttributeIncluded(512))
        {
          tmp2 = SBBufferUtils.getByteArrayFromInt64BE(getMTimeSeconds());
          joined = SBBufferUtils.sbConcatArrays(buf, tmp2);
          SBUtils.releaseArray(new byte[][] { tmp2 });
        }
        else
        {
          tmp2 = SBBufferUtils.getByteArrayFromInt64BE((getMTimeCardinal() & 0xFFFFFFFFL));
          tmp3 = SBBufferUtils.getByteArrayFromDWordBE(getMTimeMS());
          joined = SBBufferUtils.sbConcatArrays(buf, tmp2, tmp3);
          SBUtils.releaseArray(new byte[][] { tmp2 });
          SBUtils.releaseArray(new byte[][] { tmp3 });
        }
        SBUtils.releaseArray(new byte[][] { buf });
        buf = joined;
      }
      // CATime, under wire flag 0x8000, exists only above version 5 and follows the modify time.
      if (SFTPVersion > 5)
      {
        if (isAttributeIncluded(8192))
        {
          attrs |= 0x8000;
          if (!isAttributeIncluded(512))
          {
            tmp2 = SBBufferUtils.getByteArrayFromInt64BE(getCATimeSeconds());
            joined = SBBufferUtils.sbConcatArrays(buf, tmp2);
            SBUtils.releaseArray(new byte[][] { tmp2 });
          }
          else
          {
            tmp2 = SBBufferUtils.getByteArrayFromInt64BE((getCATimeCardinal() & 0xFFFFFFFFL));
            tmp3 = SBBufferUtils.getByteArrayFromDWordBE(getCATimeMS());
            joined = SBBufferUtils.sbConcatArrays(buf, tmp2, tmp3);
            SBUtils.releaseArray(new byte[][] { tmp2 });
            SBUtils.releaseArray(new byte[][] { tmp3 });
          }
          SBUtils.releaseArray(new byte[][] { buf });
          buf = joined;
        }
      }
      // The ACL body comes from writeACL and is wrapped as one length-prefixed string, which
      // loadFromBuffer reads back as a single block.
      if (isAttributeIncluded(2048))
      {
        attrs |= 0x40;
        tmp2 = SBSSHUtils.writeString(SBSftpCommon.writeACL(this), false);
        joined = SBBufferUtils.sbConcatArrays(buf, tmp2);
        SBUtils.releaseArray(new byte[][] { buf });
        SBUtils.releaseArray(new byte[][] { tmp2 });
        buf = joined;
      }
      // Attribute bits need a version above 4. Version 5 sends just the bits, and later versions
      // add the valid mask after them.
      if (SFTPVersion > 4)
      {
        if (isAttributeIncluded(1024))
        {
          attrs |= 0x200;
          tmp2 = SBBufferUtils.getByteArrayFromDWordBE(getAttribBits());
          if (SFTPVersion <= 5)
            joined = SBBufferUtils.sbConcatArrays(buf, tmp2);
          else
          {
            tmp3 = SBBufferUtils.getByteArrayFromDWordBE(getAttribBitsValid());
            joined = SBBufferUtils.sbConcatArrays(buf, tmp2, tmp3);
            SBUtils.releaseArray(new byte[][] { tmp3 });
          }
          SBUtils.releaseArray(new byte[][] { buf });
          SBUtils.releaseArray(new byte[][] { tmp2 });
          buf = joined;
        }
      }
      if (SFTPVersion > 5)
      {
        if (isAttributeIncluded(32768))
        {
          attrs |= 0x800;
          // The text hint is one raw byte, so it is appended directly without a length prefix.
          joined = SBBufferUtils.sbConcatArrays(buf, (byte)(0xFF & SBSftpCommon.textHintToByte(getTextHint())));
          SBUtils.releaseArray(new byte[][] { buf });
          buf = joined;
        }
      }
      if (SFTPVersion > 5)
      {
        if (isAttributeIncluded(65536))
        {
          attrs |= 0x1000;
          // The MIME type is first converted to bytes and then wrapped as a length-prefixed
          // string; the untranslated name below is handled the same way.
          tmp2 = SBUtils.bytesOfString(getMimeType());
          tmp3 = SBSSHUtils.writeString(tmp2, false);
          joined = SBBufferUtils.sbConcatArrays(buf, tmp3);
          SBUtils.releaseArray(new byte[][] { buf });
          SBUtils.releaseArray(new byte[][] { tmp2 });
          SBUtils.releaseArray(new byte[][] { tmp3 });
          buf = joined;
        }
      }
      if (SFTPVersion > 5)
      {
        if (isAttributeIncluded(131072))
        {
          attrs |= 0x2000;
          tmp2 = SBBufferUtils.getByteArrayFromDWordBE(getLinkCount());
          joined = SBBufferUtils.sbConcatArrays(buf, tmp2);
          SBUtils.releaseArray(new byte[][] { buf });
          SBUtils.releaseArray(new byte[][] { tmp2 });
          buf = joined;
        }
      }
      if (SFTPVersion > 5)
      {
        if (isAttributeIncluded(262144))
        {
          attrs |= 0x4000;
          tmp2 = SBUtils.bytesOfString(getUntranslatedName());
          tmp3 = SBSSHUtils.writeString(tmp2, false);
          joined = SBBufferUtils.sbConcatArrays(buf, tmp3);
          SBUtils.releaseArray(new byte[][] { buf });
          SBUtils.releaseArray(new byte[][] { tmp2 });
          SBUtils.releaseArray(new byte[][] { tmp3 });
          buf = joined;
        }
      }
      // Extended attributes come last in every version, matching the read order in loadFromBuffer.
      if (isAttributeIncluded(4096))
      {
        attrs |= (int) (0x80000000L);
        tmp2 = SBBufferUtils.getByteArrayFromDWordBE(getExtendedAttributeCount());
        joined = SBBufferUtils.sbConcatArrays(buf, tmp2);
        SBUtils.releaseArray(new byte[][] { buf });
        SBUtils.releaseArray(new byte[][] { tmp2 });
        buf = joined;
        for (int i = 0,stop_ = getExtendedAttributeCount() - 1; i <= stop_; i++)
        {
          tmp2 = SBSSHUtils.writeString(getExtendedAttribute(i).getExtType(), false);
          tmp3 = SBSSHUtils.writeString(getExtendedAttribute(i).getExtData(), false);
          joined = SBBufferUtils.sbConcatArrays(buf, tmp2, tmp3);
          SBUtils.releaseArray(new byte[][] { buf });
          SBUtils.releaseArray(new byte[][] { tmp2 });
          SBUtils.releaseArray(new byte[][] { tmp3 });
          buf = joined;
        }
      }
    }
    // The finished flag word goes first, as 4 big-endian bytes ahead of the body.
    tmp2 = SBBufferUtils.getByteArrayFromDWordBE(attrs);
    result = SBBufferUtils.sbConcatArrays(tmp2, buf);
    SBUtils.releaseArray(new byte[][] { tmp2 });
    SBUtils.releaseArray(new byte[][] { buf });
    return result;
  }

  /**
   * Loads attributes data from a buffer.
   * @param buffer The buffer to read data from.
   * @param size Received buffer size.
   * @param SFTPVersion An SFTP protocol version.
   * @return The offset of the buffer at which reading must continue.
   */
  public final int loadFromBuffer(byte[] buffer, int size, int SFTPVersion)
  {
    // Returns the offset just past the attributes, so the caller can go on parsing the same
    // buffer. Every read helper is given size as its limit.
    int result = 0;
    int offset = 0;
    int k = 0;
    try
    {
      int attrs = 0;
      if (SFTPVersion <= 3)
      {
        // The flag word sits at offset 0, and the body starts at 4.
        attrs = SBSSHUtils.readLength(buffer, 0, size);
        offset = 4;
        // The mask and the extended list are reset first so nothing from an earlier load survives.
        // ACEs are left untouched in this layout.
        setIncludedAttributes(0);
        clearExtendedAttributes();
        if ((attrs & 1) == 1)
        {
          setIncludedAttributes(getIncludedAttributes() | 1);
        }
        if ((attrs & 2) == 2)
        {
          // Wire flag 2 turns on both bit 8 and bit 16 (0x18), and wire flag 8 turns on both bit
          // 64 and bit 128 (0xC0), mirroring how saveToBuffer pairs them.
          setIncludedAttributes(getIncludedAttributes() | 0x18);
        }
        if ((attrs & 4) == 4)
        {
          setIncludedAttributes(getIncludedAttributes() | 0x20);
        }
        if ((attrs & 8) == 8)
        {
          setIncludedAttributes(getIncludedAttributes() | 0xC0);
        }
        if ((attrs & 0x80000000) == 0x80000000)
        {
          setIncludedAttributes(getIncludedAttributes() | 0x1000);
        }
        if (!isAttributeIncluded(1))
        {
        }
        else
        {
          // Fields follow the flag word in a fixed order: size, UID, GID, permissions, access
          // time, modify time, then extended attributes. Each is read only if its bit is set.
          setSize(SBSSHUtils.readUINT64(buffer, offset, size));
          offset = offset + 8;
        }
        if (isAttributeIncluded(8))
        {
          setUID(SBSSHUtils.readLength(buffer, offset, size));
          offset = offset + 4;
        }
        if (isAttributeIncluded(16))
        {
          setGID(SBSSHUtils.readLength(buffer, offset, size));
          offset = offset + 4;
        }
        if (isAttributeIncluded(32))
        {
          setPermissions(SBSSHUtils.readLength(buffer, offset, size));
          offset = offset + 4;
        }
        if (isAttributeIncluded(64))
        {
          setATimeMS(0);
          // The 32-bit time goes through setATimeCardinal, so it is taken as unsigned. The
          // sub-second part is cleared because this layout has none.
          setATimeCardinal(SBSSHUtils.readLength(buffer, offset, size));
          offset = offset + 4;
        }
        if (isAttributeIncluded(128))
        {
          setMTimeMS(0);
          setMTimeCardinal(SBSSHUtils.readLength(buffer, offset, size));
          offset = offset + 4;
        }
        if (isAttributeIncluded(4096))
        {
          // k is first the entry count. stop_ is fixed before the loop starts, so reusing k inside
          // the loop as the new entry's index does not change how many entries are read.
          k = SBSSHUtils.readLength(buffer, offset, size);
          offset = offset + 4;
          // Rejects counts that cannot fit in the remaining bytes before any entry object is
          // created.
          checkExtendedAttributeCount(k, offset, size);
          for (int i = 0,stop_ = k - 1; i <= stop_; i++)
          {
            k = addExtendedAttribute();
            getExtendedAttribute(k).setExtType(SBSSHUtils.readBuffer(buffer, offset, size));
            // Each string advances the offset by its 4-byte length plus the bytes actually
            // returned; a null result counts as zero bytes.
            offset = offset + 4 + (getExtendedAttribute(k).getExtType() == null?0:getExtendedAttribute(k).getExtType().length);
            getExtendedAttribute(k).setExtData(SBSSHUtils.readBuffer(buffer, offset, size));
            offset = offset + 4 + (getExtendedAttribute(k).getExtData() == null?0:getExtendedAttribute(k).getExtData().length);
          }
        }
      }
      else
      {
        // In the later layout the flag word is at 0, the type byte at 4, and the body from 5. Both
        // lists and the mask are cleared before the wire flags are mapped back to included bits.
        attrs = SBSSHUtils.readLength(buffer, 0, size);
        clearExtendedAttributes();
        clearACEs();
        setIncludedAttributes(0);
        if ((attrs & 1) == 1)
        {
          setIncludedAttributes(getIncludedAttributes() | 1);
        }
        if ((attrs & 0x80) == 0x80)
        {
          // Flag 0x80 turns on both owner (2) and group (4).
          setIncludedAttributes(getIncludedAttributes() | 6);
        }
        if ((attrs & 4) == 4)
        {
          setIncludedAttributes(getIncludedAttributes() | 0x20);
        }
        if ((attrs & 0x100) == 0x100)
        {
          setIncludedAttributes(getIncludedAttributes() | 0x200);
        }
        if ((attrs & 8) == 8)
        {
          setIncludedAttributes(getIncludedAttributes() | 0x40);
        }
        if ((attrs & 0x10) == 0x10)
        {
          setIncludedAttributes(getIncludedAttributes() | 0x100);
        }
        if ((attrs & 0x20) == 0x20)
        {
          setIncludedAttributes(getIncludedAttributes() | 0x80);
        }
        if ((attrs & 0x40) == 0x40)
        {
          setIncludedAttributes(getIncludedAttributes() | 0x800);
        }
        // Below version 5 the 0x200 flag is dropped here, so attribute bits are neither marked as
        // included nor read.
        if (SFTPVersion < 5 && ((attrs & 0x200) == 0x200))
        {
          attrs = attrs ^ 0x200;
        }
        if ((attrs & 0x200) == 0x200)
        {
          if (SFTPVersion >= 5)
            setIncludedAttributes(getIncludedAttributes() | 0x400);
          else
            throw new EElSFTPError ( "Invalid Packet" ) ;
        }
        // Flags that belong to version 6 raise EElSFTPError under a lower version, before any
        // field is read.
        if ((attrs & 0x8000) == 0x8000)
        {
          if (SFTPVersion >= 6)
            setIncludedAttributes(getIncludedAttributes() | 0x2000);
          else
            throw new EElSFTPError ( "Invalid Packet" ) ;
        }
        if ((attrs & 0x800) == 0x800)
        {
          if (SFTPVersion >= 6)
            setIncludedAttributes(getIncludedAttributes() | 0x8000);
          else
            throw new EElSFTPError ( "Invalid Packet" ) ;
        }
        if ((attrs & 0x1000) == 0x1000)
        {
          if (SFTPVersion >= 6)
            setIncludedAttributes(getIncludedAttributes() | 0x10000);
          else
            throw new EElSFTPError ( "Invalid Packet" ) ;
        }
        if ((attrs & 0x2000) == 0x2000)
        {
          if (SFTPVersion >= 6)
            setIncludedAttributes(getIncludedAttributes() | 0x20000);
          else
            throw new EElSFTPError ( "Invalid Packet" ) ;
        }
        if ((attrs & 0x4000) == 0x4000)
        {
          if (SFTPVersion >= 6)
            setIncludedAttributes(getIncludedAttributes() | 0x40000);
          else
            throw new EElSFTPError ( "Invalid Packet" ) ;
        }
        if ((attrs & 0x80000000) == 0x80000000)
        {
          setIncludedAttributes(getIncludedAttributes() | 0x1000);
        }
        // Wire flag 0x400 sets the allocation-size bit with no version check.
        if ((attrs & 0x400) == 0x400)
        {
          setIncludedAttributes(getIncludedAttributes() | 0x4000);
        }
        // Guards the direct read of the type byte at index 4. The other fields rely on the read
        // helpers, with size as their bound.
        if (size <= 4 || buffer.length <= 4)
          throw new EElSFTPError ( "Invalid Packet" ) ;
        setFileTypeByte((byte)(0xFF & buffer[4]));
        offset = 5;
        if (!isAttributeIncluded(1))
        {
        }
        else
        {
          setSize(SBSSHUtils.readUINT64(buffer, offset, size));
          offset = offset + 8;
        }
        if (isAttributeIncluded(16384))
        {
          setAllocationSize(SBSSHUtils.readUINT64(buffer,offset, size));
          offset = offset + 8;
        }
        // Owner and group are read separately by their own bits, although both arrive together
        // under one wire flag.
        if (isAttributeIncluded(2))
        {
          setOwner(SBSSHUtils.readBuffer(buffer, offset, size));
          offset = offset + 4 + (getOwner() == null?0:getOwner().length);
        }
        if (isAttributeIncluded(4))
        {
          setGroup( SBSSHUtils.readBuffer(buffer, offset, size));
          offset = offset + 4 + (getGroup() == null?0:getGroup().length);
        }
        if (isAttributeIncluded(32))
        {
          setPermissions(SBSSHUtils.readLength(buffer, offset, size));
          offset = offset + 4;
        }
        // Times come in the order access, create, modify, CATime, which is the order saveToBuffer
        // writes them. Each is 8 bytes, plus 4 more only when bit 512 is set; otherwise its
        // sub-second part is zeroed.
        if (isAttributeIncluded(64))
        {
          setATimeInt64(SBSSHUtils.readUINT64(buffer, offset, size));
          offset = offset + 8;
          if (!isAttributeIncluded(512))
            setATimeMS(0);
          else
          {
            setATimeMS(SBSSHUtils.readLength(buffer, offset, size));
            offset = offset + 4;
          }
        }
        if (isAttributeIncluded(256))
        {
          setCTimeInt64(SBSSHUtils.readUINT64(buffer, offset, size));
          offset = offset + 8;
          if (!isAttributeIncluded(512))
            setCTimeMS(0);
          else
          {
            setCTimeMS(SBSSHUtils.readLength(buffer, offset, size));
            offset = offset + 4;
          }
        }
        if (isAttributeIncluded(128))
        {
          setMTimeInt64(SBSSHUtils.readUINT64(buffer, offset, size));
          offset = offset + 8;
          if (!isAttributeIncluded(512))
            setMTimeMS(0);
          else
          {
            setMTimeMS(SBSSHUtils.readLength(buffer, offset, size));
            offset = offset + 4;
          }
        }
        if ( isAttributeIncluded(8192)) 
        {
          setCATimeInt64(SBSSHUtils.readUINT64(buffer, offset, size));
          offset = offset + 8;
          if ( ! isAttributeIncluded(512))
            setCATimeMS(0);
          else
          {
            setCATimeMS(SBSSHUtils.readLength(buffer, offset, size));
            offset = offset + 4;
          }
        }
        if (isAttributeIncluded(2048))
        {
          // The offset moves past the ACL block before the block is parsed, so a failure inside
          // readACL still leaves reading positioned at the next field.
          byte[] aclData = SBSSHUtils.readBuffer(buffer, offset, size);
          offset = offset + 4 + (aclData == null?0:aclData.length);
          if ((aclData == null?0:aclData.length) > 0)
          {
            try
            {
              try
              {
                // The ACL bytes are released whether parsing succeeds or throws.
                SBSftpCommon.readACL(this, aclData);
              }
              finally
              {
                SBUtils.releaseArray(new byte[][] { aclData });
              }
            }
            catch (Exception e)
            {
              // a malformed ACL is only logged, parsing goes on
              if (SBDumper.Dumper != null && SBDumper.Dumper.getLevel().fpcOrdinal() != 0)
                SBDumper.Dumper.writeException(TSBDumperDetailLevel.ddlDebug, "", "SFTPCommon", "SBSftpCommon", "TElSFTPFileAttributes", "LoadFromBuffer", e);
            }
          }
        }
        // Attribute bits take 4 bytes, followed by 4 more for the valid mask only above version 5,
        // matching saveToBuffer.
        if (isAttributeIncluded(1024))
        {
          setAttribBits(SBSSHUtils.readLength(buffer, offset, size));
          offset = offset + 4;
          if (SFTPVersion > 5)
          {
            setAttribBitsValid(SBSSHUtils.readLength(buffer,offset, size));
            offset = offset + 4;
          }
        }
        if (isAttributeIncluded(32768))
        {
          // The text hint is a single raw byte read by index, so it gets its own bounds check.
          if (offset < 0 || offset >= size || offset >= buffer.length)
            throw new EElSFTPError ( "Invalid Packet" ) ;
          setTextHint(SBSftpCommon.byteToTextHint((byte)(0xFF & buffer[offset])));
          offset++;
        }
        if (isAttributeIncluded(65536))
        {
          // The string is read once for its value, then its length is read again at the same
          // offset to step past it. The untranslated name below is handled the same way.
          setMimeType(SBUtils.stringOfBytes(SBSSHUtils.readBuffer(buffer, offset, size)));
          k = SBSSHUtils.readLength(buffer, offset, size);
          offset = offset + 4 + k;
        }
        if (isAttributeIncluded(131072))
        {
          setLinkCount(SBSSHUtils.readLength(buffer, offset, size));
          offset = offset + 4;
        }
        if (isAttributeIncluded(262144))
        {
          setUntranslatedName(SBUtils.stringOfBytes(SBSSHUtils.readBuffer(buffer, offset, size)));
          k = SBSSHUtils.readLength(buffer, offset, size);
          offset = offset + 4 + k;
        }
        if (isAttributeIncluded(4096))
        {
          k = SBSSHUtils.readLength(buffer, offset, size);
          offset = offset + 4;
          checkExtendedAttributeCount(k, offset, size);
          for (int i = 0,stop_ = k - 1; i <= stop_; i++)
          {
            k = addExtendedAttribute();
            getExtendedAttribute(k).setExtType(SBSSHUtils.readBuffer(buffer, offset, size));
            offset = offset + 4 + (getExtendedAttribute(k).getExtType() == null?0:getExtendedAttribute(k).getExtType().length);
            getExtendedAttribute(k).setExtData(SBSSHUtils.readBuffer(buffer, offset, size));
            offset = offset + 4 + (getExtendedAttribute(k).getExtData() == null?0:getExtendedAttribute(k).getExtData().length);
          }
        }
      }
      // offset now points just past the last field read.
      result = offset;
      return result;
    }
    catch (Throwable thrown)
    {
      // Any Throwable, checked or not, leaves unchanged through rethrowUnchecked. The throw
      // statement only gives the catch block no fall-through path, since the helper always throws.
      throw rethrowUnchecked(thrown);
    }
  }

  public TElSftpFileAttributes()
  {
    super();
  }
  public final Date getATime()
  {
    // With bit 512 set, the stored seconds and sub-second part are encoded as they are. Without
    // it, the rounded seconds are encoded with a zero sub-second part, so the Date matches what
    // saveToBuffer would send.
    return (isAttributeIncluded(512)) ? SBSftpCommon.encodeSFTPTime(FATime, FATimeMS) : SBSftpCommon.encodeSFTPTime(getATimeSeconds(), 0);
  }
  public final Date getMTime()
  {
    return (isAttributeIncluded(512)) ? SBSftpCommon.encodeSFTPTime(FMTime, FMTimeMS) : SBSftpCommon.encodeSFTPTime(getMTimeSeconds(), 0);
  }
  public final Date getCTime()
  {
    return (isAttributeIncluded(512)) ? SBSftpCommon.encodeSFTPTime(FCTime, FCTimeMS) : SBSftpCommon.encodeSFTPTime(getCTimeSeconds(), 0);
  }
  public final Date getCATime()
  {
    return (isAttributeIncluded(512)) ? SBSftpCommon.encodeSFTPTime(FCATime, FCATimeMS) : SBSftpCommon.encodeSFTPTime(getCATimeSeconds(), 0);
  }
  public final void setATime(Date Value)
  {
    // The one-element arrays carry the current values in and the decoded values out, and both
    // fields are assigned from them afterwards. Bit 512 is not changed here, so getATime still
    // follows its current setting.
    long[] tmpInt64 = new long[1];
    tmpInt64[0] = FATime;
    int[] tmpInt = new int[1];
    tmpInt[0] = FATimeMS;
    SBSftpCommon.decodeSFTPTime(Value, tmpInt64, tmpInt);
    FATime = tmpInt64[0];
    FATimeMS = tmpInt[0];
  }
  public final void setMTime(Date Value)
  {
    long[] tmpInt64 = new long[1];
    tmpInt64[0] = FMTime;
    int[] tmpInt = new int[1];
    tmpInt[0] = FMTimeMS;
    SBSftpCommon.decodeSFTPTime(Value, tmpInt64, tmpInt);
    FMTime = tmpInt64[0];
    FMTimeMS = tmpInt[0];
  }
  public final void setCTime(Date Value)
  {
    long[] tmpInt64 = new long[1];
    tmpInt64[0] = FCTime;
    int[] tmpInt = new int[1];
    tmpInt[0] = FCTimeMS;
    SBSftpCommon.decodeSFTPTime(Value, tmpInt64, tmpInt);
    FCTime = tmpInt64[0];
    FCTimeMS = tmpInt[0];
  }
  public final void setCATime(Date Value)
  {
    long[] tmpInt64 = new long[1];
    tmpInt64[0] = FCATime;
    int[] tmpInt = new int[1];
    tmpInt[0] = FCATimeMS;
    SBSftpCommon.decodeSFTPTime(Value, tmpInt64, tmpInt);
    FCATime = tmpInt64[0];
    FCATimeMS = tmpInt[0];
  }
  public final TSBSftpFileType getFileType()
  {
    TSBSftpFileType result = TSBSftpFileType.ftFile;
    // Type bytes 1 to 9 map directly, 0 falls back to the permission bits, and any other byte
    // gives ftUnknown. For example, type byte 0 with permissions 0x41ED gives 0x41ED & 0xF000 =
    // 0x4000, which is ftDirectory.
    switch (0xFF & FFileType)
    {
      case 1:
      {
        result = TSBSftpFileType.ftFile;
        break;
      }

      case 2:
      {
        result = TSBSftpFileType.ftDirectory;
        break;
      }

      case 3:
      {
        result = TSBSftpFileType.ftSymblink;
        break;
      }

      case 4:
      {
        result = TSBSftpFileType.ftSpecial;
        break;
      }

      case 5:
      {
        result = TSBSftpFileType.ftUnknown;
        break;
      }

      case 6:
      {
        result = TSBSftpFileType.ftSocket;
        break;
      }

      case 7:
      {
        result = TSBSftpFileType.ftCharDevice;
        break;
      }

      case 8:
      {
        result = TSBSftpFileType.ftBlockDevice;
        break;
      }

      case 9:
      {
        result = TSBSftpFileType.ftFIFO;
        break;
      }

      case 0:
      {
        // no type byte: derive the type from the POSIX file type bits
        int attr = FPermissions & 0xF000;
        switch (attr)
        {
          case 0x1000:
          {
            result = TSBSftpFileType.ftFIFO;
            break;
          }

          case 0x2000:
          {
            result = TSBSftpFileType.ftCharDevice;
            break;
          }

          case 0x4000:
          {
            result = TSBSftpFileType.ftDirectory;
            break;
          }

          case 0x6000:
          {
            result = TSBSftpFileType.ftBlockDevice;
            break;
          }

          case 0x8000:
          {
            result = TSBSftpFileType.ftFile;
            break;
          }

          case 0xA000:
          {
            result = TSBSftpFileType.ftSymblink;
            break;
          }

          case 0xC000:
          {
            result = TSBSftpFileType.ftSocket;
            break;
          }
          default:
          {
            result = TSBSftpFileType.ftUnknown;
            break;
          }
        }
        break;
      }
      default:
      {
        result = TSBSftpFileType.ftUnknown;
        break;
      }
    }

    return result;
  }
  public final void setFileType(TSBSftpFileType Value)
  {
    // the type byte is the ordinal plus one; anything else is stored as 5
    switch (Value.fpcOrdinal())
    {
      case 0:
      {
        FFileType = 1;
        break;
      }

      case 1:
      {
        FFileType = 2;
        break;
      }

      case 2:
      {
        FFileType = 3;
        break;
      }

      case 3:
      {
        FFileType = 4;
        break;
      }

      case 4:
      {
        FFileType = 5;
        break;
      }

      case 5:
      {
        FFileType = 6;
        break;
      }

      case 6:
      {
        FFileType = 7;
        break;
      }

      case 7:
      {
        FFileType = 8;
        break;
      }

      case 8:
      {
        FFileType = 9;
        break;
      }
      default:
      {
        // Ordinals outside 0 to 8 get byte 5, which getFileType maps back to ftUnknown.
        FFileType = 5;
        break;
      }
    }

  }
  public final boolean getDirectory()
  {
    boolean result = false;
    // Either source is enough: POSIX type bits equal to 0x4000, or a type byte of 2. With type
    // byte 1 and permissions 0x41ED it still returns true.
    result = ((FPermissions & 0xF000) == 0x4000);
    if (!result)
      result = (0xFF & FFileType) == 2;
    return result;
  }
  public final void setDirectory(boolean Value)
  {
    // Sets the type byte and ORs in a type bit without clearing the other 0xF000 bits, so earlier
    // type bits in FPermissions remain. For example, permissions 0x8000 become 0xC000 after
    // setDirectory(true), and getDirectory then returns true only through the type byte.
    if (!Value)
    {
      FFileType = 1;
      FPermissions = FPermissions | 0x8000;
    }
    else
    {
      FFileType = 2;
      FPermissions = FPermissions | 0x4000;
    }

  }
  /**
   * The nine getters below test the POSIX mode bits: 0x100, 0x80 and 0x40 are owner read, write
   * and execute (octal 0400, 0200, 0100); 0x20, 0x10 and 0x8 are the group's; and 0x4, 0x2 and 0x1
   * are everyone else's.
   */
  public final boolean getUserRead()
  {
    return (FPermissions & 0x100) == 0x100;
  }
  public final boolean getGroupRead()
  {
    return (FPermissions & 0x0020) == 0x0020;
  }
  public final boolean getOtherRead()
  {
    return (FPermissions & 0x0004) == 0x0004;
  }
  public final boolean getUserWrite()
  {
    return (FPermissions & 0x0080) == 0x0080;
  }
  public final boolean getGroupWrite()
  {
    return (FPermissions & 0x0010) == 0x0010;
  }
  public final boolean getOtherWrite()
  {
    return (FPermissions & 0x0002) == 0x0002;
  }
  public final boolean getUserExecute()
  {
    return (FPermissions & 0x40) == 0x40;
  }
  public final boolean getGroupExecute()
  {
    return (FPermissions & 0x0008) == 0x0008;
  }
  public final boolean getOtherExecute()
  {
    return (FPermissions & 0x0001) == 0x0001;
  }
  /**
   * Each setter clears its bit with AND NOT or sets it with OR, leaving every other permission and
   * type bit as it was.
   */
  public final void setUserRead(boolean Value)
  {
    if (Value == false)
      FPermissions = FPermissions & ~ 0x100;
    else
      FPermissions = FPermissions | 0x100;
  }
  public final void setGroupRead(boolean Value)
  {
    if (Value == false)
      FPermissions = FPermissions & ~ 0x0020;
    else
      FPermissions = FPermissions | 0x0020;
  }
  public final void setOtherRead(boolean Value)
  {
    if (Value == false)
      FPermissions = FPermissions & ~ 0x0004;
    else
      FPermissions = FPermissions | 0x0004;
  }
  public final void setUserWrite(boolean Value)
  {
    if (Value == false)
      FPermissions = FPermissions & ~ 0x0080;
    else
      FPermissions = FPermissions | 0x0080;
  }
  public final void setGroupWrite(boolean Value)
  {
    if (Value == false)
      FPermissions = FPermissions & ~ 0x0010;
    else
      FPermissions = FPermissions | 0x0010;
  }
  public final void setOtherWrite(boolean Value)
  {
    if (Value == false)
      FPermissions = FPermissions & ~ 0x0002;
    else
      FPermissions = FPermissions | 0x0002;
  }
  public final void setUserExecute(boolean Value)
  {
    if (Value == false)
      FPermissions = FPermissions & ~ 0x40;
    else
      FPermissions = FPermissions | 0x40;
  }
  public final void setGroupExecute(boolean Value)
  {
    if (Value == false)
      FPermissions = FPermissions & ~ 0x0008;
    else
      FPermissions = FPermissions | 0x0008;
  }
  public final void setOtherExecute(boolean Value)
  {
    if (Value == false)
      FPermissions = FPermissions & ~ 0x0001;
    else
      FPermissions = FPermissions | 0x0001;
  }
  /**
   * Set-user-ID, set-group-ID and sticky are bits 0x800, 0x400 and 0x200 (octal 04000, 02000,
   * 01000), handled the same way as the permission bits.
   */
  public final boolean getUIDBit()
  {
    return (FPermissions & 0x0800) == 0x0800;
  }
  public final boolean getGIDBit()
  {
    return (FPermissions & 0x0400) == 0x0400;
  }
  public final boolean getStickyBit()
  {
    return (FPermissions & 0x0200) == 0x0200;
  }
  public final void setUIDBit(boolean Value)
  {
    if (Value == false)
      FPermissions = FPermissions & ~ 0x0800;
    else
      FPermissions = FPermissions | 0x0800;
  }
  public final void setGIDBit(boolean Value)
  {
    if (Value == false)
      FPermissions = FPermissions & ~ 0x0400;
    else
      FPermissions = FPermissions | 0x0400;
  }
  public final void setStickyBit(boolean Value)
  {
    if (Value == false)
      FPermissions = FPermissions & ~ 0x0200;
    else
      FPermissions = FPermissions | 0x0200;
  }
  /**
   * Adds a new empty ACE to the collection.
   * 
   * @return The index of the newly-added ACE.
   */
  public final int addACE()
  {
    // The new entry starts empty; callers fill it through getACE with the returned index, as
    // copyTo does.
    TSBSftpACE ace = new TSBSftpACE();
    return FACEs.add_2(ace);
  }

  /**
   * Removes an ACE from the collection.
   * 
   * @param index The index of the ACE to remove.
   */
  public final void removeACE(int index)
  {
    // Out-of-range indexes are ignored without error. Free is called on the entry before it is
    // taken out of the list.
    if (index < 0 || FACEs.getCount() <= index)
      return;
    TSBSftpACE ace = (TSBSftpACE)(FACEs.getItem(index));
    ace.Free();
    FACEs.removeAt(index);
  }

  /**
   * Clears the ACE collection.
   */
  public final void clearACEs()
  {
    // Calls Free on every entry first, then empties the list. Calling FACEs.clear alone would drop
    // the entries without Free.
    for (int i = 0,stop_ = FACEs.getCount() - 1; i <= stop_; i++)
    {
      TSBSftpACE ace = (TSBSftpACE)(FACEs.getItem(i));
      ace.Free();
    }
    FACEs.clear();
  }

  /**
   * Adds a new empty extended attribute to the collection.
   * 
   * @return The index of the newly-added extended attribute.
   */
  public final int addExtendedAttribute()
  {
    TSBSftpExtendedAttribute ea = new TSBSftpExtendedAttribute();
    return FExtendedAttributes.add_2(ea);
  }

  /**
   * Removes an extended attribute from the collection.
   * 
   * @param index The index of the extended attribute to remove.
   */
  public final void removeExtendedAttribute(int index)
  {
    if (index < 0 || FExtendedAttributes.getCount() <= index)
      return;
    TSBSftpExtendedAttribute ea = (TSBSftpExtendedAttribute)(FExtendedAttributes.getItem(index));
    ea.Free();
    FExtendedAttributes.removeAt(index);
  }

  /**
   * Clears the extended attributes collection.
   */
  public final void clearExtendedAttributes()
  {
    for (int i = 0,stop_ = FExtendedAttributes.getCount() - 1; i <= stop_; i++)
    {
      TSBSftpExtendedAttribute ea = (TSBSftpExtendedAttribute)(FExtendedAttributes.getItem(i));
      ea.Free();
    }
    FExtendedAttributes.clear();
  }

  @Override
  public void Destroy()
  {
    // Both lists are emptied through the clear methods first so their items get Free, and then the
    // lists themselves go through freeAndNil. Each field travels in a one-element holder, and
    // whatever the helper leaves there is written back to the field.
    this.clearACEs();
    Object[] aces = { FACEs };
    SBUtils.freeAndNil(aces);
    FACEs = (ArrayList) aces[0];
    this.clearExtendedAttributes();
    Object[] extendedAttributes = { FExtendedAttributes };
    SBUtils.freeAndNil(extendedAttributes);
    FExtendedAttributes = (ArrayList) extendedAttributes[0];
    // Owner, group and both strings are handed to the release helpers the same way, and the base
    // Destroy runs last.
    byte[][] owner = { FOwner };
    SBUtils.releaseArray(owner);
    FOwner = owner[0];
    byte[][] group = { FGroup };
    SBUtils.releaseArray(group);
    FGroup = group[0];
    String[] mimeType = { FMimeType };
    SBUtils.releaseString(mimeType);
    FMimeType = mimeType[0];
    String[] untranslatedName = { FUntranslatedName };
    SBUtils.releaseString(untranslatedName);
    FUntranslatedName = untranslatedName[0];
    super.Destroy() ;
  }

  static
  {
    // Runs once when the class loads; the helper it calls has an empty body.
    fpc_init_typed_consts_helper();
  }

  public static void fpc_init_typed_consts_helper()
  {
  }

  // Each extended attribute takes at least two 4-byte length fields.
  private static void checkExtendedAttributeCount(int count, int offset, int size)
  {
    // Each entry needs at least 8 bytes for its two length fields, so a count is rejected when
    // count * 8 exceeds the bytes left. For example, size 100 with offset 20 leaves 80: a count of
    // 10 passes, and 11 needs 88 and throws. The long arithmetic keeps a huge count from
    // overflowing int.
    if (count > 0 && (long) count * 8 > (long) size - offset)
      throw new EElSFTPError ( "Invalid Packet" ) ;
  }

  // Rethrows any throwable unchanged, without declaring or wrapping it.
  @SuppressWarnings("unchecked")
  private static <T extends Throwable> RuntimeException rethrowUnchecked(Throwable thrown) throws T
  {
    // The unchecked cast to T lets a checked exception escape a method that declares none. The
    // declared RuntimeException return value is never produced, because the method always throws.
    throw (T) thrown;
  }
}
