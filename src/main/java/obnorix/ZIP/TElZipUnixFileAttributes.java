/*
 * Packs Unix file metadata into one 32-bit raw word and keeps user and group IDs and three
 * timestamps beside it, each with an availability flag. The top four bits hold the file type, bits
 * 16 to 27 hold the twelve permission bits including setuid, setgid and sticky, and the low eight
 * bits hold DOS attributes. Bits 8 to 15 change only through setRawAttributes. The single-bit
 * accessors read and write the same bits as setPermissions, so a change made through either route
 * shows up in the other. Setting an ID or a time marks it available, but clearing the flag keeps
 * the stored value.
 */
package obnorix.ZIP;

import java.util.Date;

import org.freepascal.rtl.TObject;

import obnorix.Base.SBDateUtils;

public class TElZipUnixFileAttributes extends TObject {

  protected int FRawAttributes;

  protected boolean FUIDAndGIDAvailable;

  protected int FUID;

  protected int FGID;

  protected boolean FModifyTimeAvailable;

  protected boolean FCreateTimeAvailable;

  protected boolean FAccessTimeAvailable;

  protected Date FModifyTime;

  protected Date FCreateTime;

  protected Date FAccessTime;

  // the file type is kept in the top four bits of the raw attributes
  public final void setFileType(TSBZipUnixFileType value) {
    int typeBits;
    // Enum ordinals 0 to 6 map to the nibbles 1, 2, 4, 6, 8, 10 and 12; any other ordinal writes
    // 0, which getFileType reads back as a regular file.
    switch (value.fpcOrdinal()) {
      case 0:
        typeBits = 1;
        break;
      case 1:
        typeBits = 2;
        break;
      case 2:
        typeBits = 4;
        break;
      case 3:
        typeBits = 6;
        break;
      case 4:
        typeBits = 8;
        break;
      case 5:
        typeBits = 10;
        break;
      case 6:
        typeBits = 12;
        break;
      default:
        typeBits = 0;
    }
    // The 0xFFFFFFF mask keeps the low 28 bits; for nibbles of 8 and up the shift sets the sign
    // bit, so the int becomes negative.
    FRawAttributes = (FRawAttributes & 0xFFFFFFF)
        | (typeBits << 28);
  }

  public final TSBZipUnixFileType getFileType() {
    // The unsigned shift is needed because a nibble of 8 or more makes the int negative: with a
    // signed shift, a raw 0x81A40000 would give -8 instead of 8 and fall to the default.
    switch ((FRawAttributes >>> 28)) {
      case 0x1:
        return TSBZipUnixFileType.uftNamedPipe;
      case 0x2:
        return TSBZipUnixFileType.uftCharacterSpecial;
      case 0x4:
        return TSBZipUnixFileType.uftDirectory;
      case 0x6:
        return TSBZipUnixFileType.uftBlockSpecial;
      case 0x8:
        return TSBZipUnixFileType.uftRegularFile;
      case 0xA:
        return TSBZipUnixFileType.uftSymbolicLink;
      case 0xC:
        return TSBZipUnixFileType.uftSocket;
      default:
        return TSBZipUnixFileType.uftRegularFile;
    }
  }

  public final void setPermissions(int value) {
    // Only the low twelve bits of value are used, moved to bits 16 to 27: for example, 0x1A4
    // (octal 644) becomes 0x01A40000, leaving the type and low bits untouched.
    FRawAttributes = (FRawAttributes & 0xF000FFFF)
        | ((value & 0xFFF) << 16);
  }

  public final int getPermissions() {
    // The shift binds tighter than the AND, so the word is shifted first and then masked.
    return (FRawAttributes >>> 16 & 0xFFF);
  }

  public final boolean getSUID() {
    // 0x8000000 is permission bit 0x800 after the 16-bit shift; the bits below follow the same
    // pattern down to 0x10000 for permission bit 0x1.
    return (FRawAttributes & 0x8000000) != 0;
  }

  public final void setSUID(boolean value) {
    if (!value) {
      // Each clear mask is the complement of its set bit; for example, 0xF7FFFFFF equals
      // ~0x8000000.
      FRawAttributes = FRawAttributes & 0xF7FFFFFF;
    } else {
      FRawAttributes = FRawAttributes | 0x8000000;
    }
  }

  public final boolean getSGID() {
    return (FRawAttributes & 0x4000000) != 0;
  }

  public final void setSGID(boolean value) {
    if (!value) {
      FRawAttributes = FRawAttributes & 0xFBFFFFFF;
    } else {
      FRawAttributes = FRawAttributes | 0x4000000;
    }
  }

  public final boolean getStickyBit() {
    return (FRawAttributes & 0x2000000) != 0;
  }

  public final void setStickyBit(boolean value) {
    if (!value) {
      FRawAttributes = FRawAttributes & 0xFDFFFFFF;
    } else {
      FRawAttributes = FRawAttributes | 0x2000000;
    }
  }

  public final boolean getOwnerRead() {
    return (FRawAttributes & 0x1000000) != 0;
  }

  public final void setOwnerRead(boolean value) {
    if (!value) {
      FRawAttributes = FRawAttributes & 0xFEFFFFFF;
    } else {
      FRawAttributes = FRawAttributes | 0x1000000;
    }
  }

  public final boolean getOwnerWrite() {
    return (FRawAttributes & 0x800000) != 0;
  }

  public final void setOwnerWrite(boolean value) {
    if (!value) {
      FRawAttributes = FRawAttributes & 0xFF7FFFFF;
    } else {
      FRawAttributes = FRawAttributes | 0x800000;
    }
  }

  public final boolean getOwnerExecute() {
    return (FRawAttributes & 0x400000) != 0;
  }

  public final void setOwnerExecute(boolean value) {
    if (!value) {
      FRawAttributes = FRawAttributes & 0xFFBFFFFF;
    } else {
      FRawAttributes = FRawAttributes | 0x400000;
    }
  }

  public final boolean getGroupRead() {
    return (FRawAttributes & 0x200000) != 0;
  }

  public final void setGroupRead(boolean value) {
    if (!value) {
      FRawAttributes = FRawAttributes & 0xFFDFFFFF;
    } else {
      FRawAttributes = FRawAttributes | 0x200000;
    }
  }

  public final boolean getGroupWrite() {
    return (FRawAttributes & 0x100000) != 0;
  }

  public final void setGroupWrite(boolean value) {
    if (!value) {
      FRawAttributes = FRawAttributes & 0xFFEFFFFF;
    } else {
      FRawAttributes = FRawAttributes | 0x100000;
    }
  }

  public final boolean getGroupExecute() {
    return (FRawAttributes & 0x80000) != 0;
  }

  public final void setGroupExecute(boolean value) {
    if (!value) {
      FRawAttributes = FRawAttributes & 0xFFF7FFFF;
    } else {
      FRawAttributes = FRawAttributes | 0x80000;
    }
  }

  public final boolean getOtherRead() {
    return (FRawAttributes & 0x40000) != 0;
  }

  public final void setOtherRead(boolean value) {
    if (!value) {
      FRawAttributes = FRawAttributes & 0xFFFBFFFF;
    } else {
      FRawAttributes = FRawAttributes | 0x40000;
    }
  }

  public final boolean getOtherWrite() {
    return (FRawAttributes & 0x20000) != 0;
  }

  public final void setOtherWrite(boolean value) {
    if (!value) {
      FRawAttributes = FRawAttributes & 0xFFFDFFFF;
    } else {
      FRawAttributes = FRawAttributes | 0x20000;
    }
  }

  public final boolean getOtherExecute() {
    return (FRawAttributes & 0x10000) != 0;
  }

  public final void setOtherExecute(boolean value) {
    if (!value) {
      FRawAttributes = FRawAttributes & 0xFFFEFFFF;
    } else {
      FRawAttributes = FRawAttributes | 0x10000;
    }
  }

  public final byte getDOSAttributes() {
    // The cast keeps the low eight bits, so values of 0x80 and above come back as negative bytes.
    return (byte) (FRawAttributes & 0xFF);
  }

  public final void setDOSAttributes(byte value) {
    // Masking the byte with 0xFF stops sign extension: a byte of -1 widens to 0xFFFFFFFF, and
    // without the mask it would set every upper bit, including the type and permission bits.
    FRawAttributes = (FRawAttributes & 0xFFFFFF00) | (value & 0xFF);
  }

  public boolean getUIDAndGIDAvailable() {
    return FUIDAndGIDAvailable;
  }

  public void setUIDAndGIDAvailable(boolean value) {
    FUIDAndGIDAvailable = value;
  }

  public int getUID() {
    return FUID;
  }

  public final void setUID(int value) {
    // Setting either ID marks both as available, since one flag covers the pair.
    FUID = value;
    FUIDAndGIDAvailable = true;
  }

  public int getGID() {
    return FGID;
  }

  public final void setGID(int value) {
    FGID = value;
    FUIDAndGIDAvailable = true;
  }

  public Date getModifyTime() {
    return FModifyTime;
  }

  public final void setModifyTime(Date value) {
    FModifyTime = value;
    // Even a null value marks the time as available.
    FModifyTimeAvailable = true;
  }

  public boolean getModifyTimeAvailable() {
    return FModifyTimeAvailable;
  }

  public void setModifyTimeAvailable(boolean value) {
    FModifyTimeAvailable = value;
  }

  public Date getCreateTime() {
    return FCreateTime;
  }

  public final void setCreateTime(Date value) {
    FCreateTime = value;
    FCreateTimeAvailable = true;
  }

  public boolean getCreateTimeAvailable() {
    return FCreateTimeAvailable;
  }

  public void setCreateTimeAvailable(boolean value) {
    FCreateTimeAvailable = value;
  }

  public Date getAccessTime() {
    return FAccessTime;
  }

  public final void setAccessTime(Date value) {
    FAccessTime = value;
    FAccessTimeAvailable = true;
  }

  public boolean getAccessTimeAvailable() {
    return FAccessTimeAvailable;
  }

  public void setAccessTimeAvailable(boolean value) {
    FAccessTimeAvailable = value;
  }

  public int getRawAttributes() {
    return FRawAttributes;
  }

  public void setRawAttributes(int value) {
    FRawAttributes = value;
  }

  public TElZipUnixFileAttributes() {
    super();
    FRawAttributes = 0;
    // Starting from 0, the type is written through setFileType, so the raw word holds only type
    // bits and the permission and DOS bits stay 0.
    setFileType(TSBZipUnixFileType.uftRegularFile);

    FUIDAndGIDAvailable = false;
    FUID = 0;
    FGID = 0;

    FModifyTimeAvailable = false;
    FCreateTimeAvailable = false;
    FAccessTimeAvailable = false;

    // All three times get the current local or UTC time, depending on the global SBArcBase
    // setting, yet they stay flagged unavailable until their setters or availability setters run.
    if (!SBArcBase.getUseUTCTimeInNewEntries()) {
      FModifyTime = SBDateUtils.dateTimeNow();
      FCreateTime = SBDateUtils.dateTimeNow();
      FAccessTime = SBDateUtils.dateTimeNow();
    } else {
      FModifyTime = SBDateUtils.dateTimeUtcNow();
      FCreateTime = SBDateUtils.dateTimeUtcNow();
      FAccessTime = SBDateUtils.dateTimeUtcNow();
    }
  }
}
