/*
 * Holds per-handle state for text-mode access: a handle, two byte caches and a long offset. Both
 * caches are released when the object is destroyed.
 */
package obnorix.SFTPCommon;

import org.freepascal.rtl.TObject;

import obnorix.Base.SBUtils;

public class TSBSftpTextHandleInfo extends TObject
{

  static {
    fpc_init_typed_consts_helper();
  }
  public byte[] Handle;

  public byte[] Cache;

  public byte[] DecodedCache;

  public long RealOffset;

  
  public TSBSftpTextHandleInfo()
  {
    super();
  }

  
  public void Destroy()
  {
    // releaseArray takes its array by reference, so each field is wrapped in a one-slot array and
    // read back afterwards, keeping the field in step with whatever the call left there.
    byte[][] cacheRef = new byte[][] {this.Cache};
    SBUtils.releaseArray(cacheRef);
    this.Cache = cacheRef[0];
    byte[][] decodedCacheRef = new byte[][] {this.DecodedCache};
    SBUtils.releaseArray(decodedCacheRef);
    this.DecodedCache = decodedCacheRef[0];
    super.Destroy();
  }

  public static void fpc_init_typed_consts_helper() {}
}
