/*
 * Reads and writes a record made of one 32-bit word that must equal 0x40, followed by an opaque
 * byte block. loadFromStream takes every byte left in the stream as the block, so the record must
 * be the last thing in its stream. saveToStream writes 0x40 and then the block unchanged.
 */
package obnorix.Office;

import org.freepascal.rtl.system;

import obnorix.Base.SBBufferUtils;
import obnorix.Base.SBStreams;
import obnorix.Base.SBUtils;
import obnorix.Base.TElStream;

public class TElOfficeEncryptionInfoV4 extends TElOfficeBinaryObject
{
    static 
    {
        fpc_init_typed_consts_helper();
    }
    
    byte[] FXmlEncryptionDescriptor;
    
    public TElOfficeEncryptionInfoV4()
    {
    	FXmlEncryptionDescriptor = new byte [] {};
    }
    
    @Override
    public void Destroy()
    {byte[][] tempArray;
        tempArray = new byte[][] { FXmlEncryptionDescriptor };
        SBUtils.releaseArray(tempArray);
        FXmlEncryptionDescriptor = tempArray[0];
        super.Destroy();
    }
    
    @Override
    public void loadFromStream(TElStream stream)
    {
        int/*Cardinal*/ R = 0;
        long T = 0;
        if (stream == null)
            throw new EElOfficeReadError(733956, "No Stream Available");
        R = readUInt32(stream);
        if (R != 0x40)
            throw new EElOfficeReadError(733957, "Invalid reserved value");
        // T is the count of unread bytes; a 500-byte stream read from its start gives T = 496
        // after the 4-byte word, and the array is sized to that and filled in one read.
        T = SBStreams.streamBytesRemaining(stream);
        if (stream.read(FXmlEncryptionDescriptor = (byte[])system.fpc_setlength_dynarr_generic(FXmlEncryptionDescriptor, new byte[
            (int)(T)], false, true), 0, (int)(T)) != T)
            throw new EElOfficeReadError(733954, "Failed to read value");
    }
    
    @Override
    public void saveToStream(TElStream stream)
    {
        if (stream == null)
            throw new EElOfficeWriteError(733956, "No Stream Available");
        getBytes32(stream, 0x40);
        stream.write(FXmlEncryptionDescriptor, 0, (FXmlEncryptionDescriptor != null) ? FXmlEncryptionDescriptor.length : 0);
    }
    
    public final void setXmlEncryptionDescriptor(byte[] value)
    {
        FXmlEncryptionDescriptor = SBBufferUtils.cloneArray(value);
    }
    
    public static void fpc_init_typed_consts_helper()
    {
    }
    
    /**
     * Returns the stored array itself, so changes to it reach what saveToStream writes.
     */
    public byte[] getXmlEncryptionDescriptor()
    {
    	byte[] result = new byte[] {};
        result = FXmlEncryptionDescriptor;
        return result;
    }
    
}
