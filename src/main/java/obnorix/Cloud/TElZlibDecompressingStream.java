/*
 * Decompresses zlib data one chunk at a time for its parent decompressing stream.
 * initializeDecompression sets up the single FZlibCtx, and decompressNextChunk then passes each
 * input chunk through that context. While decompressEx runs, SBZlib hands output to decomprFunc,
 * which appends it to FDecompressionBuffer. The chunk's result is read from that buffer once
 * decompressEx returns.
 */
package obnorix.Cloud;

import org.freepascal.rtl.TObject;
import org.freepascal.rtl.system;

import obnorix.Base.SBBufferUtils;
import obnorix.Base.SBUtils;
import obnorix.Base.SBZlib;
import obnorix.Base.TElStream;
import obnorix.Base.TSBZLibOutputFunc;
import obnorix.Base.TZlibContext;

public class TElZlibDecompressingStream extends TElCustomDecompressingStream {
TZlibContext FZlibCtx = new TZlibContext();

byte[] FDecompressionBuffer;

static {
fpc_init_typed_consts_helper();
}

public TElZlibDecompressingStream(TElStream InputStream, boolean OwnsStream) {
super(InputStream, OwnsStream);
}

public TElZlibDecompressingStream() {
}

protected void initializeDecompression() {
SBZlib.initializeDecompression(FZlibCtx);
}

protected byte[] decompressNextChunk(byte[] Buffer,int Offset,int Count) {
byte[] result = null;
// Reset first so the result holds only this chunk's output and none left over from the previous
// call.
FDecompressionBuffer = new byte[0];

// decompressed output is collected by decomprFunc
SBZlib.decompressEx(FZlibCtx,Buffer,Count,new TSBZLibOutputFunc(this,"decomprFunc",new Class[]{byte[].class,int.class,TObject.class}),null);
result = SBBufferUtils.cloneArray(FDecompressionBuffer);
return result;
}

protected byte[] finalizeDecompression() {
byte[] result = null;
SBZlib.finalizeDecompressionEx(FZlibCtx);
// Always empty, so the caller gets decompressed bytes only from decompressNextChunk.
result = SBUtils.emptyArray();
return result;
}

final boolean decomprFunc(byte[] Buffer,int Count,TObject Context) {
boolean result = false;
// The null check lets the append start from zero if the buffer was never set.
int OldLen = FDecompressionBuffer != null ? FDecompressionBuffer.length : 0;
// Grows the buffer by Count and keeps the existing bytes. Example: with 10 bytes held and Count 6,
// the array becomes 16 long and the next line copies the new bytes into indices 10 to 15.
FDecompressionBuffer = (byte[])system.fpc_setlength_dynarr_generic(FDecompressionBuffer,new byte[OldLen + Count],false,true);
SBBufferUtils.sbMove(Buffer,0,FDecompressionBuffer,OldLen,Count);
result = true;
return result;
}

public static void fpc_init_typed_consts_helper() {
}

}
