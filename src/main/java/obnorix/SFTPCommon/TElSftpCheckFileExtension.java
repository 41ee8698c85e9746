/*
 * Models the check-file SFTP extended request, which names a file either by path or by open handle
 * and asks for hashes over a byte range. saveToBuffer turns the fields into FExtType and FExtData,
 * and it picks the handle form whenever FHandle is non-empty. loadFromBuffer picks the form from
 * FExtType and parses FExtData back into the fields. Both use one layout: a length-prefixed name
 * or handle, a length-prefixed algorithm list, two 64-bit big-endian values and one 32-bit
 * big-endian value. assign copies every field from another instance and clones the handle bytes.
 */
package obnorix.SFTPCommon;

import org.freepascal.rtl.FpcBaseProcVarType;
import org.freepascal.rtl.TMethod;

import obnorix.Base.SBBaseClasses;
import obnorix.Base.SBBufferUtils;
import obnorix.Base.SBUtils;
import obnorix.Base.TByteArrayConst;
import obnorix.SSHCommon.SBSSHCommon;
import obnorix.SSHCommon.SBSSHUtils;

public class TElSftpCheckFileExtension extends TSBSftpExtendedAttribute   
{
  String FName;
  byte[] FHandle;
  /**
   * Default comma-separated list, used until a setter or loadFromBuffer replaces it with another
   * value.
   */
  String FHashAlgorithms = "md5,sha1,sha224,sha256,sha384,sha512,crc32";
  long FStartOffset;
  long FLength;
  int FBlockSize;
  
  static {
    fpc_init_typed_consts_helper();
  }
  
  public void assign(TSBSftpExtendedAttribute source)
  {
    super.assign(source);
    
    // The type check runs after super.assign, so the base fields are already overwritten when a
    // wrong type throws.
    if (!(source instanceof TElSftpCheckFileExtension))
      throw new EElSFTPError("Invalid parameter");
    
    TElSftpCheckFileExtension ext = (TElSftpCheckFileExtension) source;
    
    FName = ext.FName;
    // The handle is cloned so the two objects never share one mutable byte array; strings are
    // immutable and can be shared.
    FHandle = SBBufferUtils.cloneArray(ext.FHandle);
    FHashAlgorithms = ext.FHashAlgorithms;
    FStartOffset = ext.FStartOffset;
    FLength = ext.FLength;
    FBlockSize = ext.FBlockSize;
  }
  
  public void Destroy()
  {
    // Each field is wrapped in a one-element holder so the release routine can replace the
    // reference, and the result is stored back into the field.
    String[] str = new String[]{FName};
    SBUtils.releaseString(str);
    FName = str[0];
    
    byte[][] buf = new byte[][]{FHandle};
    SBUtils.releaseArray(buf);
    FHandle = buf[0];
    
    str = new String[]{FHashAlgorithms};
    SBUtils.releaseString(str);
    FHashAlgorithms = str[0];
    
    super.Destroy();
  }
  
  public boolean loadFromBuffer()
  {
    boolean check_name;
    
    // FExtType alone decides whether the first string is a path or a handle; any other type
    // returns false and leaves every field as it was.
    if (SBBufferUtils.compareContent(this.FExtType, SBSftpCommon.SSH_EXT_CHECK_FILE_HANDLE))
      check_name = false;
    else if (SBBufferUtils.compareContent(this.FExtType, SBSftpCommon.SSH_EXT_CHECK_FILE_NAME))
      check_name = true;
    else
      return false;
      
    boolean result = false;
    
    int len = (FExtData != null) ? FExtData.length : 0;
    
    // 28 bytes is the smallest well-formed body: 4 for an empty name or handle prefix, 4 for an
    // empty algorithm list prefix, 8 for the start offset, 8 for the length and 4 for the block
    // size. Shorter data returns false with no field changed.
    if (len >= 28)
    {
      try
      {
        int offset;
        
        if (check_name)
        {
          // The path form reads the raw string bytes, decodes them using the UTF-8 flag and the
          // remote-encoding converter, releases the raw copy and clears the handle, so only one of
          // name and handle is ever set after a load.
          byte[] initial = SBSSHUtils.readBuffer(this.FExtData, 0, len);
          
          FName = SBSSHCommon.sshDecodeString(initial, FUseUTF8, FRemoteEncodingToLocal);
          
          byte[][] holder = new byte[][]{initial};
          SBUtils.releaseArray(holder);
          
          this.FHandle = SBUtils.emptyArray();
          
          // The offset skips the 4-byte prefix plus the string: a 10-byte name puts the algorithm
          // list at offset 14.
          offset = SBSSHUtils.readLength(FExtData, 0, len) + 4;
        }
        else
        {
          FHandle = SBSSHUtils.readBuffer(FExtData, 0, len);
          
          this.FName = "";
          
          offset = SBSSHUtils.readLength(FExtData, 0, len) + 4;
        }
        
        this.FHashAlgorithms = SBSSHUtils.readString(this.FExtData, offset, len);
        // Advances past the algorithm list the same way, so the numeric fields start right after
        // it.
        offset = offset + SBSSHUtils.readLength(this.FExtData, offset, len) + 4;
        
        this.FStartOffset = SBSSHUtils.readUINT64(this.FExtData, offset, len);
        this.FLength = SBSSHUtils.readUINT64(this.FExtData, offset + 8, len);
        // The block size is read with the same 32-bit reader that handles the length prefixes, at
        // offset + 16 after the two 8-byte values.
        this.FBlockSize = SBSSHUtils.readLength(this.FExtData, offset + 16, len);
        
        result = true;
      }
      catch (Exception E)
      {
        // Any parse failure goes to the shared handler, and the exception is rethrown only if the
        // handler returns true. Otherwise the method returns false, and fields set before the
        // failure keep their new values.
        if (SBBaseClasses.defaultExceptionHandler(E, ""))
          throw E;
      }
    }
    
    return result;
  } 
  
  public void saveToBuffer()
  {
    byte[] name_bytes;
    byte[][] arr = new byte[5][];
    
    // A null or empty handle selects the path form, so a caller must clear the handle to send a
    // path request.
    if ((FHandle != null ? FHandle.length : 0) <= 0)
    {
      FExtType = TByteArrayConst.assign(SBSftpCommon.SSH_EXT_CHECK_FILE_NAME);
      
      byte[] tmp;
      name_bytes = SBSSHCommon.sshEncodeString(this.FName, FUseUTF8, FRemoteEncodingFromLocal);
      tmp = SBSSHUtils.writeString(name_bytes, false);
      FExtData = tmp;
      SBUtils.releaseArray(new byte[][]{name_bytes});
    }
    else
    {
      FExtType = TByteArrayConst.assign(SBSftpCommon.SSH_EXT_CHECK_FILE_HANDLE);
      FExtData = SBSSHUtils.writeString(this.FHandle, false);
    }
    
    arr[0] = FExtData;
    
    // The algorithm list is converted with bytesOfString and not with the remote encoding that is
    // used for the file name.
    name_bytes = SBUtils.bytesOfString(this.FHashAlgorithms);
      
    arr[1] = SBSSHUtils.writeString(name_bytes, false);
    SBUtils.releaseArray(new byte[][]{name_bytes});
    
    arr[2] = SBBufferUtils.getByteArrayFromInt64BE(FStartOffset);
    arr[3] = SBBufferUtils.getByteArrayFromInt64BE(FLength);
    arr[4] = SBBufferUtils.getByteArrayFromDWordBE(FBlockSize);
      
    // The parts are joined in the order that loadFromBuffer reads them back.
    FExtData = SBBufferUtils.sbConcatArrays(arr[0], arr[1], arr[2], arr[3], arr[4]);

    // The parts are released once they are joined. arr[0] is the interim FExtData, which the field
    // no longer references.
    for (int i = 0; i < arr.length; i++)
    {
      byte[][] buf = new byte[][]{arr[i]};
      SBUtils.releaseArray(buf);
      arr[i] = buf[0];
    }
  }
  
  // Virtual class constructor: dispatches to create__fpcvirtualclassmethod__ of the given class
  public static TElSftpCheckFileExtension create(Class<? extends TElSftpCheckFileExtension> c)
  {
    // The lookup binds the class c to the method name given here, deep-copies that binding into
    // method and invokes it to get the instance.
    __fpc_virtualclassmethod_pv_t302 method = new __fpc_virtualclassmethod_pv_t302();
    FpcBaseProcVarType lookup = new __fpc_virtualclassmethod_pv_t302(c, "create__fpcvirtualclassmethod__",
        new Class[]{Class.class});
    lookup.fpcDeepCopy(method);
    return method.invoke();
  }
  
  /**
   * The class argument is ignored, and the result is always a plain instance carrying the default
   * algorithm list.
   */
  public static TElSftpCheckFileExtension create__fpcvirtualclassmethod__(Class<? extends TElSftpCheckFileExtension> c)
  {
    return new TElSftpCheckFileExtension();
  }
  
  public static void fpc_init_typed_consts_helper() {}
  
  public String getName() {
    return FName;
  }
  
  public void setName(String Value) {
    FName = Value;
  }

  public byte[] getHandle() {
    return FHandle;
  }
  
  public void setHandle(byte[] Value) {
    FHandle = Value;
  }

  public String getHashAlgorithms() {
    return FHashAlgorithms;
  }
  
  public void setHashAlgorithms(String Value) {
    FHashAlgorithms = Value;
  }

  public long getStartOffset() {
    return FStartOffset;
  }
  
  public void setStartOffset(long Value) {
    FStartOffset = Value;
  }

  public long getDataLength() {
    return FLength;
  }
  
  public void setDataLength(long Value) {
    FLength = Value;
  }
  
  public int getBlockSize() {
    return FBlockSize;
  }
  
  public void setBlockSize(int Value) {
    FBlockSize = Value;
  }
  
  /**
   * Typed wrapper whose invoke casts the generic object result of the bound call to this extension
   * class.
   */
  private static final class __fpc_virtualclassmethod_pv_t302 extends FpcBaseProcVarType
  {
    public __fpc_virtualclassmethod_pv_t302() {}

    public __fpc_virtualclassmethod_pv_t302(Object o, String s, Class[] cs) {
      super(o, s, cs);
    }

    public __fpc_virtualclassmethod_pv_t302(TMethod method) {
      super(method);
    }

    public final TElSftpCheckFileExtension invoke() {
      return (TElSftpCheckFileExtension) invokeObjectFunc(new Object[0]);
    }
  }
  
}
