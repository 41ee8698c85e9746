/*
 * Models the copy-file SFTP extended request, which asks the server to copy one path to another,
 * optionally overwriting the target. saveToBuffer sets the copy-file type and writes both paths as
 * length-prefixed strings encoded with the UTF-8 flag and the remote-encoding converter, followed
 * by the overwrite flag. loadFromBuffer decodes them back in that order when the type matches, and
 * assign copies all three fields.
 */
package obnorix.SFTPCommon;

import obnorix.Base.SBBaseClasses;
import obnorix.Base.SBBufferUtils;
import obnorix.Base.SBUtils;
import obnorix.Base.TByteArrayConst;
import obnorix.SSHCommon.SBSSHCommon;
import obnorix.SSHCommon.SBSSHUtils;

public class TElSftpCopyFileExtension extends TSBSftpExtendedAttribute   
{
  //    string source-file
  //    string destination-file
  //    boolean overwrite
  String FSource;
  String FDestination;
  boolean FOverwrite;
  
  static {
    fpc_init_typed_consts_helper();
  }
  
  public void assign(TSBSftpExtendedAttribute source)
  {
    super.assign(source);
    
    // The type check runs after super.assign, so the base fields are already overwritten when a
    // wrong type throws.
    if (!(source instanceof TElSftpCopyFileExtension))
      throw new EElSFTPError("Invalid parameter");
    
    TElSftpCopyFileExtension ext = (TElSftpCopyFileExtension) source;
    
    // Strings are immutable, so sharing them with the source is enough.
    FSource = ext.FSource;
    FDestination = ext.FDestination;
    FOverwrite = ext.FOverwrite;
  }
  
  public void Destroy()
  {
    // Each string is wrapped in a one-element holder so the release routine can replace the
    // reference, and the result is stored back into the field.
    String[] str = new String[]{FSource};
    SBUtils.releaseString(str);
    FSource = str[0];
    
    str = new String[]{FDestination};
    SBUtils.releaseString(str);
    FDestination = str[0];
    
    super.Destroy();
  }

  public boolean loadFromBuffer()
  {
    boolean result = false;
    
    // Any other extension type returns false and leaves both paths and the flag unchanged.
    if (SBBufferUtils.compareContent(this.FExtType, SBSftpCommon.SSH_EXT_COPY_FILE))
    {
      int len = (FExtData != null) ? FExtData.length : 0;
  
      try
      {
        // The raw path bytes are decoded to a local string and then released, because only the
        // decoded form is kept.
        byte[] tmp = SBSSHUtils.readBuffer(this.FExtData, 0, len);
        
        FSource = SBSSHCommon.sshDecodeString(tmp, FUseUTF8, FRemoteEncodingToLocal);
        
        SBUtils.releaseArray(new byte[][]{tmp});
        
        // Skips the prefix and the source path: a 12-byte source path puts the destination prefix
        // at offset 16.
        int offset = SBSSHUtils.readLength(FExtData, 0, len) + 4;
        
        tmp = SBSSHUtils.readBuffer(FExtData, offset, len);
        
        FDestination = SBSSHCommon.sshDecodeString(tmp, FUseUTF8, FRemoteEncodingToLocal);
        
        SBUtils.releaseArray(new byte[][]{tmp});
    
        offset = offset + SBSSHUtils.readLength(FExtData, offset, len) + 4;
        
        // The overwrite flag is the last field, right after the destination path.
        this.FOverwrite = SBSSHUtils.readBoolean(this.FExtData, offset, len);
        result = true;
      }
      catch (Exception E)
      {
        // The exception is rethrown only if the shared handler returns true; otherwise the method
        // returns false with any earlier fields already replaced.
        if (SBBaseClasses.defaultExceptionHandler(E, ""))
          throw E;
      }
    }
    
    return result;
  }

  public void saveToBuffer()
  {
    byte[][] arr = new byte[5][];
    byte[] tmp;
    
    FExtType = TByteArrayConst.assign(SBSftpCommon.SSH_EXT_COPY_FILE);
    
    // Paths are encoded with the same UTF-8 flag and converter choice that loadFromBuffer uses to
    // decode them.
    tmp = SBSSHCommon.sshEncodeString(FSource, FUseUTF8, FRemoteEncodingFromLocal);
    
    // The raw encodings stay in the array only so that the release loop frees them; they are not
    // part of the output.
    arr[0] = tmp;    
    arr[1] = SBSSHUtils.writeString(arr[0], false);
    
    tmp = SBSSHCommon.sshEncodeString(FDestination, FUseUTF8, FRemoteEncodingFromLocal);
    
    arr[2] = tmp;  
    arr[3] = SBSSHUtils.writeString(arr[2], false);
    arr[4] = SBSSHUtils.writeBoolean(this.FOverwrite);
    
    // Only the framed paths and the flag form the body, in the order that loadFromBuffer reads
    // them.
    FExtData = SBBufferUtils.sbConcatArrays(arr[1], arr[3], arr[4]);
    
    for (int i = 0; i < arr.length; i++)
    {
      byte[][] buf = new byte[][]{arr[i]};
      SBUtils.releaseArray(buf);
      arr[i] = buf[0];
    }
  }
  
  public static void fpc_init_typed_consts_helper() {}
  
  public String getSource() {
    return FSource;
  }
  
  public void setSource(String newValue)
  {
    FSource = newValue;
  }
  
  public String getDestination() {
    return FDestination;
  }
  
  public void setDestination(String newValue)
  {
    FDestination = newValue;
  }

  public boolean getOverwrite() {
    return FOverwrite;
  }
  
  public void setOverwrite(boolean newValue)
  {
    FOverwrite = newValue;
  }  

}
