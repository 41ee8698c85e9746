/*
 * Holds a string stream's contents as wide-character bytes. setData encodes a string into fData
 * through SBUtils.wideBytesOf, getData decodes fData back, and resizing keeps the byte count even.
 */
package obnorix.Base;

import org.freepascal.rtl.system;

public class TPlWideStringStream extends TPlCustomStringStream
 {
  @Override
  protected void internalSetSize(long i)
  {
    // A negative size is clamped to an empty buffer rather than rejected.
    if (i < 0)
    {
      i = 0;
    }
    // Round up to an even number of bytes
    i = (i + 1) >>> 1 << 1;
    fData = (byte[])system.fpc_setlength_dynarr_generic(fData, new byte[(int)(i)], false, true);
    super.internalSetSize(i);
  }
  
  public final String getData()
  {
    String result = "";
    
    result = SBUtils.wideStringOf(fData);
    return result;
  }
  
  public final void setData(String data)
  {
    fData = SBUtils.wideBytesOf(data);
    // Replacing the data rewinds to the start and takes the size from the new buffer, or 0 when it
    // is null.
    fPosition = 0;
    fSize = (fData != null ? fData.length : 0);
  }
  
  static
  {
    fpc_init_typed_consts_helper();
  }
  
  public static void fpc_init_typed_consts_helper()
  {
  }
 }
