/*
 * Holds a ZIP entry's DOS attribute byte, its DOS packed modification date and time, and optional
 * NTFS modify, access and create times. The Boolean getters and setters test, set or clear single
 * bits of FRawAttributes. getModTime decodes FRawLastMod unless an NTFS modify time has been set,
 * and setModTime fills both the packed value and that NTFS time. The raw date and time halves can
 * also be read and written on their own.
 */
package obnorix.ZIP;

import java.util.Date;

import org.freepascal.rtl.TObject;

public class TElZipDosFileAttributes extends TObject
{
	/**
	 * Bits as tested by the getters: 0x01 read-only, 0x02 hidden, 0x04 system, 0x08 volume label,
	 * 0x10 directory, 0x20 archive.
	 */
	protected byte FRawAttributes = 0;
	/**
	 * The DOS date sits in the high 16 bits and the DOS time in the low 16.
	 */
	protected int FRawLastMod = 0;
	protected boolean FNTFSModifyTimeAvailable = false;
	protected boolean FNTFSAccessTimeAvailable = false;
	protected boolean FNTFSCreateTimeAvailable = false;
	protected Date FNTFSModifyTime;
	protected Date FNTFSAccessTime;
	protected Date FNTFSCreateTime;

	static
	{
		fpc_init_typed_consts_helper();
	}
    
    public Date getAccessTime()
    {
        return FNTFSAccessTime;
    }

    public boolean getAccessTimeAvailable()
    {
        return FNTFSAccessTimeAvailable;
    }

    public final boolean getArchive()
    {
        // Masking with 0xff first makes the test independent of the byte's sign.
        return ((short)((short)(FRawAttributes & 0xff) & (short)0x20) & 65535) != 0;
    }

    public Date getCreateTime()
    {
        return FNTFSCreateTime;
    }

    public boolean getCreateTimeAvailable()
    {
        return FNTFSCreateTimeAvailable;
    }

    public final boolean getDirectory()
    {
        return ((short)((short)(FRawAttributes & 0xff) & (short)0x10) & 65535) != 0;
    }

    public final boolean getHidden()
    {
        return ((short)((short)(FRawAttributes & 0xff) & (short)0x2) & 65535) != 0;
    }

    public boolean getModifyTimeAvailable()
    {
        return FNTFSModifyTimeAvailable;
    }

    public final Date getModTime()
    {
        // decode the DOS date/time packed in FRawLastMod
        Date res;
        // Once setModTime or an NTFS modify time has been set, that Date is returned as it is and
        // the packed field is not read.
        if (!FNTFSModifyTimeAvailable)
        {
            int value;
            int year;
            int month;
            int day;
            int hour;
            int minute;
            int second;


            value = FRawLastMod;
            // Bits 25 to 31 hold years since 1980; adding 80 at the end gives the years since 1900
            // that the Date constructor expects.
            year = ((value >>> 25) & 0x7f);
            month = ((value >>> 21) & 0xf);
            // Out-of-range month, day, hour, minute and second values are clamped, so a zeroed
            // field still yields a valid Date.
            if (month < 1)
                month = 1;
            if (month > 12)
                month = 12;
            day = (value >>> 16) & 0x1f;
            if (day < 1)
                day = 1;
            hour = (value >>> 11) & 0x1f;
            if (hour > 23)
                hour = 23;
            minute = (value >>> 5) & 0x3f;
            if (minute > 59)
                minute = 59;
            // Seconds are stored in 2-second units, so the 5-bit field is doubled.
            second = (value & 0x1f) << 1;
            if (second > 59)
                second = 59;
            // Example: year field 44, month 3, day 15, hour 10, minute 30, second field 10 gives
            // Date(124, 2, 15, 10, 30, 20), which is 2024-03-15 10:30:20 in local time.
            res = new Date(year + 80, month - 1, day, hour, minute, second);
        }
        else
            res = FNTFSModifyTime;
        
        return res;
    }

    public byte getRawAttributes()
    {
        return (byte)(FRawAttributes & 0xff);
    }

    public final int getRawLastModDate()
    {
        // The unsigned shift returns the high half as 0 to 65535, whatever the sign of the int.
        return FRawLastMod >>> 16;
    }

    public final int getRawLastModTime()
    {
        return FRawLastMod & 65535;
    }

    public final boolean getReadOnly()
    {
        return ((short)((short)(FRawAttributes & 0xff) & (short)0x1) & 65535) != 0;
    }

    public final boolean getSystem()
    {
        return ((short)((short)(FRawAttributes & 0xff) & (short)0x4) & 65535) != 0;
    }

    public final boolean getVolumeLabel()
    {
        return ((short)((short)(FRawAttributes & 0xff) & (short)0x8) & 65535) != 0;
    }

    public final void setAccessTime(Date Value)
    {
        FNTFSAccessTime = Value;
        FNTFSAccessTimeAvailable = true;
    }

    public final void setArchive(boolean Value)
    {
        // Clearing uses the complement mask, so 0xdf clears only 0x20 and leaves the other bits as
        // they were.
        if (!Value)
            FRawAttributes = (byte)(FRawAttributes & 0xdf);
        else
            FRawAttributes = (byte)((FRawAttributes & 0xff | (byte)0x20) & 0xff);
    }

    public final void setCreateTime(Date Value)
    {
        FNTFSCreateTime = Value;
        FNTFSCreateTimeAvailable = true;
    }

    public final void setDirectory(boolean Value)
    {
        if (!Value)
            FRawAttributes &= 0xef;
        else
            FRawAttributes = (byte)((FRawAttributes & 0xff | (byte)0x10) & 0xff);
    }

    public final void setHidden(boolean Value)
    {
        if (!Value)
            FRawAttributes &= 0xfd;
        else
            FRawAttributes = (byte)((FRawAttributes & 0xff | 0x2) & 0xff);
    }

    public void setRawAttributes(byte Value)
    {
        FRawAttributes = (byte)(Value & (byte)0xff);
    }

    public final void setRawLastModDate(int Value)
    {
        // Keeps the time half; only the low 16 bits of Value survive the shift.
        FRawLastMod = (Value << 16) | (FRawLastMod & 65535);
    }

    public final void setRawLastModTime(int Value)
    {
        // Keeps the date half and replaces only the low 16 bits.
        FRawLastMod = (Value & 65535) | (FRawLastMod & ~65535);
    }

    public final void setReadOnly(boolean Value)
    {
        if (!Value)
            FRawAttributes = (byte)(FRawAttributes & 0xfe);
        else
            FRawAttributes = (byte)((FRawAttributes & 0xff | (byte)0x1) & 0xff);
    }

    public final void setSystem(boolean Value)
    {
        if (!Value)
            FRawAttributes = (byte)(FRawAttributes & 0xfb);
        else
            FRawAttributes = (byte)((FRawAttributes & 0xff | 0x4) & 0xff);
    }

    public final void setVolumeLabel(boolean Value)
    {
        if (!Value)
            FRawAttributes = (byte)(FRawAttributes & 0xf7);
        else
            FRawAttributes = (byte)((FRawAttributes & 0xff | 0x8) & 0xff);
    }

    public final void setModTime(Date Value)
    {
        // encode as DOS date/time into FRawLastMod
        int year, month, day, hour, minute, second;
        
        // The deprecated Date getters give local time; a null Value throws NullPointerException
        // here.
        year = (Value.getYear()+1900) & 0xFFFF;
        month = (Value.getMonth()+1) & 0xFFFF;
        day = Value.getDate() & 0xFFFF;
        hour = Value.getHours() & 0xFFFF;
        minute = Value.getMinutes() & 0xFFFF;
        second = Value.getSeconds() & 0xFFFF;
        
        // Leap second 60 is clamped; halving then drops odd seconds, so 59 is stored as 29 and
        // read back as 58.
        if (second > 59)
            second = 59;
        FRawLastMod = 0;
        // The year is clamped to 1980 to 2107, because 7 bits hold an offset of 0 to 127.
        if (year < 1980)
            year = 1980;
        if (year > 2107)
            year = 2107;
        // Example: 2024-03-15 10:30:21 packs as (44 << 25) | (3 << 21) | (15 << 16) | (10 << 11) |
        // (30 << 5) | 10.
        FRawLastMod = ((year - 1980) << 25) | (month << 21) |  (day << 16) | (hour << 11) |  (minute << 5) | (second >>> 1);
        // The full Date is kept as well, so getModTime later returns it exactly, seconds and
        // milliseconds included.
        FNTFSModifyTime = Value;
        FNTFSModifyTimeAvailable = true;
    }

	public static void fpc_init_typed_consts_helper()
	{
	}

}
