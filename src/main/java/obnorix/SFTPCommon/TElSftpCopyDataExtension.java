/*
 * Models the copy-data SFTP extended request, which copies a byte range from one open handle into
 * another at a given offset. saveToBuffer always sets the copy-data type and writes a
 * length-prefixed read handle, its 64-bit offset, a length-prefixed write handle, its 64-bit
 * offset and the 64-bit length. loadFromBuffer reads those five values back in the same order.
 * assign copies all fields and clones both handles.
 */
package obnorix.SFTPCommon;

import obnorix.Base.SBBaseClasses;
import obnorix.Base.SBBufferUtils;
import obnorix.Base.SBUtils;
import obnorix.Base.TByteArrayConst;
import obnorix.SSHCommon.SBSSHUtils;

public class TElSftpCopyDataExtension extends TSBSftpExtendedAttribute   
{   
  byte[] FReadHandle;
  long FReadOffset;
  byte[] FWriteHandle;
  long FWriteOffset;
  long FDataLength;
  
  static {
    fpc_init_typed_consts_helper();
  }
  
  public void assign(TSBSftpExtendedAttribute source)
  {
    super.assign(source);
    
    // The type check runs after super.assign, so the base fields are already overwritten when a
    // wrong type throws.
    if (!(source instanceof TElSftpCopyDataExtension))
      throw new EElSFTPError("Invalid parameter");
    
    TElSftpCopyDataExtension ext = (TElSftpCopyDataExtension) source;
    
    // Both handles are cloned so the two objects never share a byte array.
    FReadHandle = SBBufferUtils.cloneArray(ext.FReadHandle);
    FReadOffset = ext.FReadOffset;
    FWriteHandle = SBBufferUtils.cloneArray(ext.FWriteHandle);
    FWriteOffset = ext.FWriteOffset;
    FDataLength = ext.FDataLength;
  }
  
  public boolean loadFromBuffer()
  {
    boolean result = false;
    
    // Any other extension type returns false and leaves the fields untouched.
    if (SBBufferUtils.compareContent(this.FExtType, SBSftpCommon.SSH_EXT_COPY_DATA))
    {
      // No minimum length is checked here, so short data is handled entirely by the SBSSHUtils
      // readers and the exception handler below.
      int len = (FExtData != null) ? FExtData.length : 0;
      
      try
      {
        this.FReadHandle = SBSSHUtils.readBuffer(this.FExtData, 0, len);
        
        // Skips the 4-byte prefix and the handle: a 4-byte read handle puts the read offset at 8
        // and the write handle's prefix at 16.
        int offset = SBSSHUtils.readLength(this.FExtData, 0, len) + 4;
        this.FReadOffset = SBSSHUtils.readUINT64(this.FExtData, offset, len);
        offset = offset + 8;
        this.FWriteHandle = SBSSHUtils.readBuffer(this.FExtData, offset, len);
        
        // The write offset follows the write handle, and the data length sits 8 bytes further on.
        offset = offset + SBSSHUtils.readLength(this.FExtData, offset, len) + 4;
        
        this.FWriteOffset = SBSSHUtils.readUINT64(this.FExtData, offset, len);
        this.FDataLength = SBSSHUtils.readUINT64(this.FExtData, offset + 8, len);
        
        result = true;
      }
      catch (Exception E)
      {
        // The exception is rethrown only if the shared handler returns true; otherwise the method
        // returns false, and fields read before the failure are kept.
        if (SBBaseClasses.defaultExceptionHandler(E, ""))
          throw E;
      }
    }
    
    return result;
  }

  public void saveToBuffer()
  {
    byte[][] arr = new byte[5][];
    
    FExtType = TByteArrayConst.assign(SBSftpCommon.SSH_EXT_COPY_DATA);

    arr[0] = SBSSHUtils.writeString(this.FReadHandle, false);
    arr[1] = SBBufferUtils.getByteArrayFromInt64BE(this.FReadOffset);
    arr[2] = SBSSHUtils.writeString(this.FWriteHandle, false);
    arr[3] = SBBufferUtils.getByteArrayFromInt64BE(this.FWriteOffset);
    arr[4] = SBBufferUtils.getByteArrayFromInt64BE(this.FDataLength);
    
    // The parts are joined in the order that loadFromBuffer reads them back.
    FExtData = SBBufferUtils.sbConcatArrays(arr[0], arr[1], arr[2], arr[3], arr[4]);

    // The part arrays are released once they are joined into FExtData.
    for (int i = 0; i < arr.length; i++)
    {
      byte[][] buf = new byte[][]{arr[i]};
      SBUtils.releaseArray(buf);
      arr[i] = buf[0];
    }
  }
  
  public static void fpc_init_typed_consts_helper() {}
  
  public byte[] getReadHandle() {
    return FReadHandle;
  }
  
  public void setReadHandle(byte[] newValue)
  {
    FReadHandle = newValue;
  }

  public long getReadOffset() {
    return FReadOffset;
  }
  
  public void setReadOffset(long newValue)
  {
    FReadOffset = newValue;
  }

  public byte[] getWriteHandle() {
    return FWriteHandle;
  }
  
  public void setWriteHandle(byte[] newValue)
  {
    FWriteHandle = newValue;
  }
  
  public long getWriteOffset() {
    return FWriteOffset;
  }
  
  public void setWriteOffset(long newValue)
  {
    FWriteOffset = newValue;
  }
  
  public long getDataLength() {
    return FDataLength;
  }
  
  public void setDataLength(long newValue)
  {
    FDataLength = newValue;
  }

}
