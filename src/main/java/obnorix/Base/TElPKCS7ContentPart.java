/*
 * Describes one piece of content that comes either from a window of a stream (FStream, FOffset,
 * FSize) or from an in-memory array (FContent). getSize and read choose the source by whether
 * FStream is set, and read takes offsets relative to the start of the part.
 */
package obnorix.Base;

import org.freepascal.rtl.TObject;
import org.freepascal.rtl.system;

public class TElPKCS7ContentPart extends TObject 
{
  byte[] FContent;
  int FOffset;
  int FSize;
  TElStream FStream;

  static
  {
    fpc_init_typed_consts_helper();
  }

  public void Destroy()
  {
    super.Destroy();
  }

  public final int getSize()
  {
    int result = 0;
    // With a stream the window length FSize counts; otherwise the array length counts, and a null
    // array gives 0.
    if (FStream != null)
      result = FSize;
    else
      result = FContent == null ? 0 : FContent.length;
    return result;
  }

  public final int read(byte[] buffer, int bufferOffset, int count, int offset)
  {
    int result = 0;
    if (FStream != null)
    {
      // the stream position is restored after reading
      int p = (int)FStream.getPosition();
      try
      {
        // Reading starts at FOffset plus offset, and count is capped by the bytes left in the
        // window; with FOffset 100, FSize 50, offset 40 and count 20, reading starts at 140 and
        // returns at most 10 bytes.
        FStream.setPosition(offset + FOffset);
        byte[] tempRef_buffer = buffer;
        byte[][] tempRef_tempRef_buffer = new byte[1][];
        system.fpc_initialize_array_dynarr(tempRef_tempRef_buffer, 0);
        tempRef_tempRef_buffer[0] = tempRef_buffer;
        result = SBStreams.streamReadAvailable(FStream, tempRef_tempRef_buffer, bufferOffset, (int)SBUtils.min((long)count, (long)(FSize - offset)));
        tempRef_buffer = tempRef_tempRef_buffer[0];
        buffer = tempRef_buffer;
      }
      finally
      {
        // Runs in finally, so the position is restored even when the read throws.
        FStream.setPosition(p);
      }
    }
    else
    {
      // Capped by the bytes left in the array; with length 8, offset 5 and count 10, 3 bytes are
      // moved and 3 is returned.
      result = (int)SBUtils.min((long)count, (long)((FContent == null ? 0 : FContent.length) - offset));
      SBBufferUtils.sbMove(FContent, offset, buffer, bufferOffset, result);
    }
    return result;
  }

  public static void fpc_init_typed_consts_helper()
  {
  }

}
