/*
 * Passes a compressing stream's chunks through zlib, with all three methods sharing one FZlibCtx.
 * initializeCompression sets up the context at FCompressionLevel, and that setup has to come
 * before the other calls. compressNextChunk compresses each chunk and trims the output to the
 * length produced. finalizeCompression then flushes whatever output the context still holds.
 */
package obnorix.Cloud;

import org.freepascal.rtl.system;

import obnorix.Base.SBZlib;
import obnorix.Base.TElStream;
import obnorix.Base.TZlibContext;

public class TElZlibCompressingStream extends TElCustomCompressingStream {

  TZlibContext FZlibCtx = new TZlibContext();
  int FCompressionLevel;

  static
  {
    fpc_init_typed_consts_helper();
  }

  public TElZlibCompressingStream()
  {
  }
  public TElZlibCompressingStream(int compressionLevel, TElStream targetStream, long planedCompSize,
				  boolean takeOwnership)
  {
    super(targetStream, planedCompSize, takeOwnership);
    FCompressionLevel = compressionLevel;
  }
  /**
   * This constructor and the no-argument one leave FCompressionLevel at 0.
   */
  public TElZlibCompressingStream(TElStream targetStream, long planedCompSize, boolean takeOwnership)
  {
    super(targetStream, planedCompSize, takeOwnership);
  }

  protected void initializeCompression()
  {
    SBZlib.initializeCompression(FZlibCtx, FCompressionLevel);
  }

  protected byte[] compressNextChunk(byte[] chunkData, int chunkOffset, int chunkSize)
  {
    byte[] result = new byte[0];
    byte[] b = null;
    int[] len = new int[1];
    // The output buffer is sized to the chunk plus 255 bytes. compress sets len[0] to the number
    // of bytes it produced, and the array is cut to that length. For example, a 1000-byte chunk
    // gets a 1255-byte buffer, and if len[0] comes back as 400 the result is 400 bytes.
    len[0] = chunkSize + 255;
    b = new byte[len[0]];
    byte[][] output = new byte[1][];
    output[0] = (byte[])system.fpc_setlength_dynarr_generic(result, b, false, true);
    SBZlib.compress(FZlibCtx, chunkData, chunkSize, output, len);
    result = (byte[])system.fpc_setlength_dynarr_generic(output[0], new byte[len[0]], false, true);
    return result;
  }

  protected byte[] finalizeCompression()
  {
    byte[] result = new byte[0];
    byte[] b = null;
    // Final output goes into a 65536-byte buffer and is then trimmed to the length
    // finalizeCompressionEx reports in len[0].
    int[] len = {65536};
    b = new byte[len[0]];
    byte[][] output = new byte[1][];
    output[0] = (byte[])system.fpc_setlength_dynarr_generic(result, b, false, true);
    SBZlib.finalizeCompressionEx(FZlibCtx, output, len);
    result = (byte[])system.fpc_setlength_dynarr_generic(output[0], new byte[len[0]], false, true);
    return result;
  }

  public static void fpc_init_typed_consts_helper()
  {
  }
}
