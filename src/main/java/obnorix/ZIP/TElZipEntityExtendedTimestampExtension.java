/*
 * Reads and writes the extended timestamp extra field, type 21589: a flag byte followed by 4-byte
 * Unix times for modification, access and creation. Each time is present only when flag bit 0, 1
 * or 2 is set. A record that ends right after the flag byte and the optional modify time is
 * treated as the central-header form, which marks access and create times unavailable even if
 * their flags are set. getBodySize and saveToBuffer use the same availability getters, so the size
 * reported and the bytes written agree.
 */
package obnorix.ZIP;

import org.freepascal.rtl.system;

import obnorix.Base.SBDateUtils;

public class TElZipEntityExtendedTimestampExtension extends TElZipEntityExtension
{

    /**
     * Time read for flag bits 3 to 7 when the field has four bytes left for it; saveToBuffer never
     * writes it back.
     */
    protected int FOtherTime;

    protected byte FFlags;

    protected int FModifyTime;

    protected int FAccessTime;

    protected int FCreateTime;

    /**
     * True when the loaded body held nothing beyond the flag byte and the optional modify time.
     */
    protected boolean FCentralHeader;

    /**
     * Starts with all three time flags set and each time equal to the current moment. The moment
     * is local or UTC depending on the global new-entry setting, converted to Unix seconds and
     * narrowed to int.
     */
    public TElZipEntityExtendedTimestampExtension()
    {
        super();
        FExtensionType = 21589;
        FFlags = 7;
        if (!SBArcBase.getUseUTCTimeInNewEntries())
        {
          FModifyTime = (int)SBDateUtils.dateTimeToUnixTime(SBDateUtils.dateTimeNow());
          FAccessTime = (int)SBDateUtils.dateTimeToUnixTime(SBDateUtils.dateTimeNow());
          FCreateTime = (int)SBDateUtils.dateTimeToUnixTime(SBDateUtils.dateTimeNow());
        }
        else
        {
          FModifyTime = (int)SBDateUtils.dateTimeToUnixTime(SBDateUtils.dateTimeUtcNow());
          FAccessTime = (int)SBDateUtils.dateTimeToUnixTime(SBDateUtils.dateTimeUtcNow());
          FCreateTime = (int)SBDateUtils.dateTimeToUnixTime(SBDateUtils.dateTimeUtcNow());
        }
        FCentralHeader = false;
    }

    @Override
    public void assign(TElZipEntityExtension extension)
    {
        super.assign(extension);
        if (!(extension instanceof TElZipEntityExtendedTimestampExtension))
        	throw new EElZipError("Invalid type cast");
        TElZipEntityExtendedTimestampExtension typedExtension;
        typedExtension = (TElZipEntityExtendedTimestampExtension)extension;
        FFlags = (byte) (typedExtension.FFlags & 0xff);
        FModifyTime = typedExtension.FModifyTime;
        FAccessTime = typedExtension.FAccessTime;
        FCreateTime = typedExtension.FCreateTime;
        FCentralHeader = typedExtension.FCentralHeader;
    }

    /**
     * Example: flags 7 with size 13 read the modify time at offset 1; since 5 differs from 13,
     * access follows at 5 and create at 9, ending at 13. The same flags with size 5 stop after the
     * modify time, set central-header mode and skip access and create.
     */
    @Override
    public void loadFromBuffer(byte[] buffer, int bufferOffset, int bufferSize)
    {
        int readedSize = 0;
        if (bufferSize < 1)
        	throw new EElZipError("Extensions parsing error");
        FFlags = (byte)((buffer[bufferOffset]) & 0xff);
        readedSize = 1;
        // Only a set bit 0 makes the 4-byte modify time required; with the bit clear, parsing
        // stays at one byte.
        if (((short)(((short)(FFlags & (short)0xff)) & 1)) == 1)
        {
          if (bufferSize < 5)
          	throw new EElZipError("Extensions parsing error");
          FModifyTime = SBZipUtils.bufferToUINT32(buffer,bufferOffset + readedSize);
          readedSize = 5;
        }
        if (readedSize != bufferSize)
        {
          FCentralHeader = false;
          if (((short)(((short)(FFlags & (short)0xff)) & 2)) == 2)
          {
            // The check amounts to readedSize + 4 exceeding bufferSize, that is, fewer than four
            // bytes left for this time.
            if (bufferOffset + readedSize + 4 - bufferOffset > bufferSize)
            	throw new EElZipError("Extensions parsing error");
            FAccessTime = SBZipUtils.bufferToUINT32(buffer,bufferOffset + readedSize);
            readedSize = readedSize + 4;
          }
          if (((short)(((short)(FFlags & (short)0xff)) & 4)) == 4)
          {
            if (bufferOffset + readedSize + 4 - bufferOffset > bufferSize)
            	throw new EElZipError("Extensions parsing error");
            FCreateTime = SBZipUtils.bufferToUINT32(buffer,bufferOffset + readedSize);
            readedSize = readedSize + 4;
          }
          // A missing trailing time for the higher flag bits is tolerated and recorded as 0 rather
          // than rejected.
          if ((FFlags & 0xf8) != 0)
          if (bufferOffset + readedSize + 4 - bufferOffset > bufferSize)
            FOtherTime = 0;
          else
          	FOtherTime = SBZipUtils.bufferToUINT32(buffer,bufferOffset + readedSize);
        }
        else
        	FCentralHeader = true;
    }

    /**
     * Writes the flag byte as stored, then each available time in the fixed order modify, access,
     * create. On success bufferSize becomes the number of bytes written; otherwise it is set to
     * getBodySize and false is returned with nothing written. In central-header mode the access
     * and create flags are still written, though their times are not.
     */
    @Override
    public boolean saveToBuffer(byte[][] buffer, int bufferOffset, int[] bufferSize)
    {
        boolean result = false;
        int currentOffset = 0;
        if (getBodySize() <= bufferSize[0])
        {
          buffer[0][bufferOffset] = (byte)(FFlags & 0xff);
          currentOffset = bufferOffset + 1;
          if (getModifyTimeAvailable())
          {
            byte[][] target = new byte[1][];
            system.fpc_initialize_array_dynarr(target,0);
            target[0] = buffer[0];
            SBZipUtils.uint32ToBuffer(target,currentOffset,FModifyTime);
            buffer[0] = target[0];
            // The modify time always sits right after the flag byte, so the offset is set
            // absolutely.
            currentOffset = bufferOffset + 5;
          }
          if (getAccessTimeAvailable())
          {
            byte[][] target = new byte[1][];
            system.fpc_initialize_array_dynarr(target,0);
            target[0] = buffer[0];
            SBZipUtils.uint32ToBuffer(target,currentOffset,FAccessTime);
            buffer[0] = target[0];
            currentOffset += 4;
          }
          if (getCreateTimeAvailable())
          {
            byte[][] target = new byte[1][];
            system.fpc_initialize_array_dynarr(target,0);
            target[0] = buffer[0];
            SBZipUtils.uint32ToBuffer(target,currentOffset,FCreateTime);
            buffer[0] = target[0];
            currentOffset += 4;
          }
          bufferSize[0] = currentOffset - bufferOffset;
          result = true;
        }
        else
        {
          bufferSize[0] = getBodySize();
        }
        return result;
    }

    public int getAccessTime()
    {
        int result;
        result = FAccessTime;
        return result;
    }

    public final boolean getAccessTimeAvailable()
    {
        boolean result;
        // Access time counts as present only in the local form; in central-header mode the flag
        // alone is not enough.
        result = ((short)(((short)(FFlags & (short)0xff)) & 2)) == 2 && !FCentralHeader;
        return result;
    }

    public boolean getCentralHeader()
    {
        boolean result;
        result = FCentralHeader;
        return result;
    }

    public int getCreateTime()
    {
        int result;
        result = FCreateTime;
        return result;
    }

    public final boolean getCreateTimeAvailable()
    {
        boolean result;
        result = ((short)(((short)(FFlags & (short)0xff)) & 4)) == 4 && !FCentralHeader;
        return result;
    }

    public int getModifyTime()
    {
        int result;
        result = FModifyTime;
        return result;
    }

    public final boolean getModifyTimeAvailable()
    {
        boolean result;
        // Unlike access and create, the modify time is available from its flag alone, even in
        // central-header mode.
        result = ((short)(((short)(FFlags & (short)0xff)) & 1)) == 1;
        return result;
    }

    public int getOtherTime()
    {
        int result;
        result = FOtherTime;
        return result;
    }

    public final boolean getOtherTimeAvailable()
    {
        boolean result;
        // Any of bits 3 to 7 counts, but only outside central-header mode.
        result = (FFlags & 0xf8) != 0 && !FCentralHeader;
        return result;
    }

    @Override
    public int getBodySize()
    {
        // Example: flags 7 in the local form give 1 + 4 + 4 + 4 = 13; flags 3 in central-header
        // mode give 5, since access is not counted.
        int result;
        result = 0;
        if (!getModifyTimeAvailable())
          result = result + 1;
        else
        	result = result + 5;
        if (getAccessTimeAvailable())
          result = result + 4;
        if (getCreateTimeAvailable())
          result = result + 4;
        return result;
    }

    public void setAccessTime(int value)
    {
        FAccessTime = value;
    }

    /**
     * Clears or sets bit 1 only; for example, flags 7 cleared become 5, and setting the bit again
     * gives 7.
     */
    public final void setAccessTimeavailable(boolean value)
    {
        if (!value)
          FFlags = (byte)(FFlags & 0xfd);
        else
          FFlags = (byte)((short)(((short)(FFlags & (short)0xff)) | (short)((byte)2) & (short)0xff));
    }

    public void setCreateTime(int value)
    {
        FCreateTime = value;
    }

    /**
     * Clears or sets bit 2 only, leaving the other flag bits intact.
     */
    public final void setCreateTimeavailable(boolean value)
    {
        if (!value)
          FFlags = (byte)(FFlags & 0xfb);
        else
          FFlags = (byte)((short)(((short)(FFlags & (short)0xff)) | (short)((byte)4) & (short)0xff));
    }

    public void setModifyTime(int value)
    {
        FModifyTime = value;
    }

    /**
     * Clears or sets bit 0 only, which also decides whether getBodySize counts one byte or five
     * for the flag and modify time.
     */
    public final void setModifyTimeAvailable(boolean value)
    {
        if (!value)
          FFlags = (byte)(FFlags & 0xfe);
        else
          FFlags = (byte)((short)(((short)(FFlags & (short)0xff)) | (short)((byte)1) & (short)0xff));
    }

    public void setOtherTime(int value)
    {
        FOtherTime = value;
    }

	public static void fpc_init_typed_consts_helper() {
	}

	static {
		fpc_init_typed_consts_helper();
	}
}
