/*
 * Holds the header metadata of one tar entry: size, modification time, link name, type code,
 * permission mode, numeric and named owner and group, device numbers and path prefix. The type is
 * kept as the raw header character and is translated to and from the enum by getFileType and
 * setFileType. The UID, GID and modification time setters also raise their availability flags. The
 * permission accessors each read or flip a single bit of the shared mode value. assign and
 * assignTo copy every field from one instance to another.
 */
package obnorix.ZIP;

import java.util.Date;

import org.freepascal.rtl.TObject;

import obnorix.Base.SBDateUtils;

public class TElTarFileAttributes extends TObject
{
    protected long FSize = 0L;
    /**
     * Stays false after construction even though FModifyTime is filled in; only setModifyTime or
     * setModifyTimeAvailable raise it.
     */
    protected boolean FModifyTimeAvailable = false;
    protected Date FModifyTime;
    protected String FLinkName;
    /**
     * Raw tar type character; getFileType maps it to the enum and treats unknown codes as a
     * regular file.
     */
    protected char FType;
    protected int FMode;
    /**
     * Covers both IDs together, so setting either UID or GID marks both as present.
     */
    protected boolean FUIDAndGIDAvailable;
    protected int FUID;
    protected int FGID;
    protected boolean FHasUStar;
    protected String FUName;
    protected String FGName;
    protected String FDevMajor;
    protected String FDevMinor;
    protected String FPrefix;
    static
    {
        fpc_init_typed_consts_helper();
    }

    public TElTarFileAttributes()
    {
        super();
        // The global SBArcBase flag read at construction time decides whether new entries get
        // local or UTC time.
        if (!(SBArcBase.getUseUTCTimeInNewEntries()))
            FModifyTime = SBDateUtils.dateTimeNow();
        else
            FModifyTime = SBDateUtils.dateTimeUtcNow();
        FLinkName = ("");
        // 48 is the character '0', the regular file code.
        FType = 48;
        FMode = 0;
        FUIDAndGIDAvailable = false;
        FUID = 0;
        FGID = 0;
        FHasUStar = false;
        FUName = ("");
        FGName = ("");
        FDevMajor = ("");
        FDevMinor = ("");
        FPrefix = ("");
    }

    public void Destroy()
    {
        super.Destroy();
    }

    /**
     * Copies all fields by plain assignment, so both instances end up referring to the same Date
     * object. A null Source fails the instanceof test and raises EElTarError instead of a
     * NullPointerException.
     */
    public final void assign(TElTarFileAttributes Source)
    {
        if (Source instanceof TElTarFileAttributes)
        {
            FSize = Source.FSize;
            FModifyTimeAvailable = Source.FModifyTimeAvailable;
            FModifyTime = Source.FModifyTime;
            FType = Source.FType;
            FLinkName = Source.FLinkName;
            FMode = Source.FMode;
            FUIDAndGIDAvailable = Source.FUIDAndGIDAvailable;
            FUID = Source.FUID;
            FGID = Source.FGID;
            FHasUStar = Source.FHasUStar;
            FUName = Source.FUName;
            FGName = Source.FGName;
            FDevMajor = Source.FDevMajor;
            FDevMinor = Source.FDevMinor;
            FPrefix = Source.FPrefix;
        }
        else
            throw new EElTarError("Invalid type cast");
    }

    /**
     * Copies this object's fields into Dest through Dest.assign; a null Dest raises EElTarError.
     */
    public final void assignTo(TElTarFileAttributes Dest)
    {
        if (Dest instanceof TElTarFileAttributes)
            Dest.assign(this);
        else
            throw new EElTarError("Invalid type cast");
    }

    /**
     * Subtracts '0' from the type character. 0 maps to regular file, 1 to symbolic link, 3 to
     * character device, 4 to block device, 5 to directory and 6 to FIFO. Any other code, including
     * '2', letters and characters below '0', maps to regular file. For example, 'A' (65) gives 17,
     * so it is reported as a regular file.
     */
    public final TSBTarFileType getFileType()
    {
        TSBTarFileType Result;
        // This default is always overwritten by one of the branches below.
        Result = TSBTarFileType.uftFIFOSpecial;
        if (FType >= 48)
        {
            char SwitchTemp1 = (char)(FType - 48);
            char stcaseTemp2 = SwitchTemp1;
            if (stcaseTemp2 == 0)
                Result = TSBTarFileType.uftRegularFile;
            else
                if (stcaseTemp2 == 1)
                Result = TSBTarFileType.uftSymbolicLink;
            else
                if (stcaseTemp2 == 3)
                Result = TSBTarFileType.uftCharacterSpecial;
            else
                if (stcaseTemp2 == 4)
                Result = TSBTarFileType.uftBlockSpecial;
            else
                if (stcaseTemp2 == 5)
                Result = TSBTarFileType.uftDirectory;
            else
                if (stcaseTemp2 == 6)
                Result = TSBTarFileType.uftFIFOSpecial;
            else
                Result = TSBTarFileType.uftRegularFile;

        }
        else
            Result = TSBTarFileType.uftRegularFile;

        return Result;
    }

    public final void setFileType(TSBTarFileType Value)
    {
        // Unlisted ordinals fall back to the regular file code '0'
        char TypeCode = '0';
        // The cases key on the enum constants' declared positions, so reordering TSBTarFileType
        // changes which character is written.
        switch (Value.fpcOrdinal())
        {
            case 0:
                TypeCode = '6';
                break;
            case 1:
                TypeCode = '3';
                break;
            case 2:
                TypeCode = '5';
                break;
            case 3:
                TypeCode = '4';
                break;
            case 5:
                TypeCode = '1';
                break;
        }
        FType = TypeCode;
    }

    public static void fpc_init_typed_consts_helper()
    {
    }

    public String getDevMajor()
    {
        return FDevMajor;
    }

    public String getDevMinor()
    {
        return FDevMinor;
    }

    public long getFileSize()
    {
        return FSize;
    }

    public char getFileTypeCode()
    {
        return FType;
    }

    public int getGID()
    {
        return FGID;
    }

    public String getGName()
    {
        return FGName;
    }

    /**
     * Permission masks in this class are the octal tar mode positions: 0400/0200/0100 owner
     * read/write/execute, 040/020/010 group, 04/02/01 other, 02000 SGID and 04000 SUID.
     */
    public final boolean getGroupExecute()
    {
        // The masks are in decimal: 8 is octal 010, 32 is octal 040 and 16 is octal 020.
        return (FMode & 8) != 0;
    }

    public final boolean getGroupRead()
    {
        return (FMode & 32) != 0;
    }

    public final boolean getGroupWrite()
    {
        return (FMode & 16) != 0;
    }

    public boolean getHasUStar()
    {
        return FHasUStar;
    }

    public String getLinkName()
    {
        return FLinkName;
    }

    public int getMode()
    {
        return FMode;
    }

    public Date getModifyTime()
    {
        return FModifyTime;
    }

    public boolean getModifyTimeAvailable()
    {
        return FModifyTimeAvailable;
    }

    public final boolean getOtherExecute()
    {
        return (FMode & 1) != 0;
    }

    public final boolean getOtherRead()
    {
        return (FMode & 4) != 0;
    }

    public final boolean getOtherWrite()
    {
        return (FMode & 2) != 0;
    }

    public final boolean getOwnerExecute()
    {
        return (FMode & 64) != 0;
    }

    public final boolean getOwnerRead()
    {
        // 256 is octal 0400, 128 is octal 0200 and 64 is octal 0100.
        return (FMode & 256) != 0;
    }

    public final boolean getOwnerWrite()
    {
        return (FMode & 128) != 0;
    }

    public String getPrefix()
    {
        return FPrefix;
    }

    public final boolean getSGID()
    {
        // 1024 is octal 02000 and 2048 is octal 04000.
        return (FMode & 1024) != 0;
    }

    public final boolean getSUID()
    {
        return (FMode & 2048) != 0;
    }

    public int getUID()
    {
        return FUID;
    }

    public boolean getUIDAndGIDAvailable()
    {
        return FUIDAndGIDAvailable;
    }

    public String getUName()
    {
        return FUName;
    }

    public void setDevMajor(String Value)
    {
        FDevMajor = Value;
    }

    public void setDevMinor(String Value)
    {
        FDevMinor = Value;
    }

    public void setFileSize(long Value)
    {
        FSize = Value;
    }

    /**
     * Stores the character unchecked, bypassing the enum mapping.
     */
    public void setFileTypeCode(char Value)
    {
        FType = Value;
    }

    /**
     * Also marks UID as available, so after this call alone the default UID of 0 is reported as
     * present.
     */
    public final void setGID(int Value)
    {
        FGID = Value;
        FUIDAndGIDAvailable = true;
    }

    public void setGName(String Value)
    {
        FGName = Value;
    }

    public final void setGroupExecute(boolean Value)
    {
        // Changes only the one bit: a mode of octal 0755 (493) with group execute cleared becomes
        // octal 0745 (485). The same pattern is used by every permission setter below.
        if (!(Value))
            FMode = FMode & ~8;
        else
            FMode = (FMode | 8);
    }

    public final void setGroupRead(boolean Value)
    {
        if (!(Value))
            FMode = FMode & ~32;
        else
            FMode = (FMode | 32);
    }

    public final void setGroupWrite(boolean Value)
    {
        if (!(Value))
            FMode = FMode & ~16;
        else
            FMode = (FMode | 16);
    }

    public void setHasUStar(boolean Value)
    {
        FHasUStar = Value;
    }

    public void setLinkName(String Value)
    {
        FLinkName = Value;
    }

    public void setMode(int Value)
    {
        FMode = Value;
    }

    /**
     * Raises the availability flag, unlike writing the field directly.
     */
    public final void setModifyTime(Date Value)
    {
        FModifyTime = Value;
        FModifyTimeAvailable = true;
    }

    /**
     * Lowering the flag leaves FModifyTime unchanged.
     */
    public void setModifyTimeAvailable(boolean Value)
    {
        FModifyTimeAvailable = Value;
    }

    public final void setOtherExecute(boolean Value)
    {
        if (!(Value))
            FMode = FMode & ~1;
        else
            FMode = (FMode | 1);
    }

    public final void setOtherRead(boolean Value)
    {
        if (!(Value))
            FMode = FMode & ~4;
        else
            FMode = (FMode | 4);
    }

    public final void setOtherWrite(boolean Value)
    {
        if (!(Value))
            FMode = FMode & ~2;
        else
            FMode = (FMode | 2);
    }

    public final void setOwnerExecute(boolean Value)
    {
        if (!(Value))
            FMode = FMode & ~64;
        else
            FMode = (FMode | 64);
    }

    public final void setOwnerRead(boolean Value)
    {
        if (!(Value))
            FMode = FMode & ~256;
        else
            FMode = (FMode | 256);
    }

    public final void setOwnerWrite(boolean Value)
    {
        if (!(Value))
            FMode = FMode & ~128;
        else
            FMode = (FMode | 128);
    }

    public void setPrefix(String Value)
    {
        FPrefix = Value;
    }

    public final void setSGID(boolean Value)
    {
        if (!(Value))
            FMode = FMode & ~1024;
        else
            FMode = (FMode | 1024);
    }

    public final void setSUID(boolean Value)
    {
        if (!(Value))
            FMode = FMode & ~2048;
        else
            FMode = (FMode | 2048);
    }

    /**
     * Also marks GID as available, just as setGID marks UID.
     */
    public final void setUID(int Value)
    {
        FUID = Value;
        FUIDAndGIDAvailable = true;
    }

    public void setUIDAndGIDAvailable(boolean Value)
    {
        FUIDAndGIDAvailable = Value;
    }

    public void setUName(String Value)
    {
        FUName = Value;
    }

}
