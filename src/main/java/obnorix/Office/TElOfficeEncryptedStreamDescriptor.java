/*
 * Describes one encrypted stream by its offset, size, block, flags and name, read from and written
 * to a fixed binary layout. The record is a 32-bit offset, a 32-bit size, a 16-bit block, an 8-bit
 * name length, an 8-bit flags byte, a 32-bit word that is skipped on read and written as 0, then
 * the name. The accessors only read or replace the fields.
 */
package obnorix.Office;

import obnorix.Base.SBUtils;
import obnorix.Base.TElStream;

public class TElOfficeEncryptedStreamDescriptor extends TElOfficeBinaryObject
{
    static 
    {
        fpc_init_typed_consts_helper();
    }
    
    int FStreamOffset;
    int FStreamSize;
    short FBlock;
    byte FFlags;
    String FStreamName;
    
    public TElOfficeEncryptedStreamDescriptor()
    {
    	FStreamName = "";
    	FStreamOffset = 0;
    	FStreamSize = 0;
    	FBlock = 0;
    	FFlags = 0;
    }
    
    @Override
    public void Destroy()
    {String[] tempString;
        tempString = new String[] { FStreamName };
        SBUtils.releaseString(tempString);
        FStreamName = tempString[0];
        super.Destroy();
    }
    
    
    @Override
    public void loadFromStream(TElStream stream)
    {
        int A = 0;
        if (stream == null)
            throw new EElOfficeReadError(733956, "No Stream Available");
        FStreamOffset = readUInt32(stream) & 0xFFFFFFFF;
        FStreamSize = (readUInt32(stream)) & 0xFFFFFFFF;
        FBlock = (short)((readUInt16(stream)) & 0xFFFF);
        // The length byte is held until the name has been read, then compared with the name's
        // length.
        A = (readUInt8(stream) & 0xFF);
        FFlags = (byte)(readUInt8(stream) & 0xFF);
        readUInt32(stream);
        FStreamName = readUnicodeStringPtr(stream);
        // A null name counts as length 0; any mismatch, such as a length byte of 5 with a
        // 4-character name, raises EElOfficeStructureError.
        if ((FStreamName == null? 0 : FStreamName.length()) != A)
            throw new EElOfficeStructureError(733966, "Invalid encrypted stream name length");
    }
    
    @Override
    public void saveToStream(TElStream stream)
    {
        if (stream == null)
            throw new EElOfficeWriteError(733956, "No Stream Available");
        getBytes32(stream, FStreamOffset);
        getBytes32(stream, FStreamSize);
        getBytes16(stream, (short)(FBlock & 0xFFFF));
        // The length is taken from the name and masked to one byte, so a name must stay within 255
        // characters for the saved record to load back; a null name writes 0.
        getBytes8(stream, (byte)((FStreamName == null? 0 : FStreamName.length()) & 0xFF));
        getBytes8(stream, (byte)(FFlags & 0xFF));
        // The word skipped by loadFromStream is written as 0.
        getBytes32(stream, 0);
        writeUnicodeStringPtr(stream, FStreamName);
    }
    
    
    public static void fpc_init_typed_consts_helper()
    {
        
    }
    
    public short getBlock()
    {
        short result = 0;
        result = FBlock;
        return result;
    }
    
    public byte getFlags()
    {
        byte result = 0;
        result = FFlags;
        return result;
    }
    
    public String getStreamName()
    {
    	String result = "";
        result = FStreamName;
        return result;
    }
    
    public int getStreamOffset()
    {
        int result = 0;
        result = FStreamOffset;
        return result;
    }
    
    public int getStreamSize()
    {
        int result = 0;
        result = FStreamSize;
        return result;
    }
    
    public void setBlock(short value)
    {
        FBlock = (short)(value & 0xFFFF);
    }
    
    public void setFlags(byte value)
    {
        FFlags = ((byte)(value & 0xff));
    }
    
    public void setStreamName(String value)
    {
        FStreamName = value;
    }
    
    public void setStreamOffset(int value)
    {
        FStreamOffset = value;
    }
    
    public void setStreamSize(int value)
    {
        FStreamSize = value;
    }
}
