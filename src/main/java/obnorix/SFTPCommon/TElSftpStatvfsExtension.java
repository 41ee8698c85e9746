/*
 * Holds one path string as the payload of an SFTP extended attribute whose type is the statvfs
 * extension name. loadFromBuffer decodes the path from the raw extension data only when the type
 * matches, and saveToBuffer sets that type and encodes the path back, both using the shared UTF-8
 * flag and encoding converters.
 */
package obnorix.SFTPCommon;

import org.freepascal.rtl.system;

import obnorix.Base.SBBaseClasses;
import obnorix.Base.SBBufferUtils;
import obnorix.Base.SBUtils;
import obnorix.Base.TByteArrayConst;
import obnorix.SSHCommon.SBSSHCommon;
import obnorix.SSHCommon.SBSSHUtils;

public class TElSftpStatvfsExtension extends TSBSftpExtendedAttribute {
  String FPath;

  static {
    fpc_init_typed_consts_helper();
  }
  
  @Override
  public void assign(TSBSftpExtendedAttribute source) {
    super.assign(source);
    // The type check runs after super.assign, so base fields are already copied when a mismatched
    // source throws.
    if (!(source instanceof TElSftpStatvfsExtension)) {
      throw new EElSFTPError("Invalid parameter");
    }
    FPath = ((TElSftpStatvfsExtension)(source)).FPath;
  }
  
  @Override
  public void Destroy() {
    String[] pathRef = new String[1];
    system.fpc_initialize_array_unicodestring(pathRef, 0);
    pathRef[0] = FPath;
    SBUtils.releaseString(pathRef);
    FPath = pathRef[0];
    super.Destroy();
  }
  
  @Override
  public boolean loadFromBuffer() {
    boolean result = false;

    // Any other extension type leaves FPath unchanged and returns false.
    if (SBBufferUtils.compareContent(FExtType, SBSftpCommon.SSH_EXT_STATVFS)) {
      // Null extension data is read as zero length.
      int dataLen = (FExtData != null) ? FExtData.length : 0;
      byte[] data = null;
      
      try {
        data = SBSSHUtils.readBuffer(FExtData, 0, dataLen);
        FPath = SBSSHCommon.sshDecodeString(data, FUseUTF8, FRemoteEncodingToLocal);
        byte[][] dataRef = new byte[1][];
        system.fpc_initialize_array_dynarr(dataRef, 0);
        dataRef[0] = data;
        SBUtils.releaseArray(dataRef);
        data = dataRef[0];
        result = true;
      } catch (Exception e) {
        // If the handler does not ask for a rethrow, the error is dropped and false is returned.
        if (SBBaseClasses.defaultExceptionHandler(e, "")) throw e;
      }
    }
    
    return result;
  }
  
  @Override
  public void saveToBuffer() {
    FExtType = TByteArrayConst.assign(SBSftpCommon.SSH_EXT_STATVFS);
    FExtData = SBSSHUtils.writeString(SBSSHCommon.sshEncodeString(FPath, FUseUTF8, FRemoteEncodingFromLocal), false);
  }

  public static void fpc_init_typed_consts_helper() {}
  
  public String getPath() { return FPath; }
  public void setPath(String value) { FPath = value; }
}
