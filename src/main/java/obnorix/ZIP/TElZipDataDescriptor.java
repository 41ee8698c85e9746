/*
 * Reads and writes a ZIP data descriptor: the CRC-32 and the compressed and original sizes, with
 * 32-bit sizes normally and 64-bit sizes when the inherited FZip64Used flag is set. The signature
 * in front of the fields is optional. dataAvailable detects it on reading and records it in
 * FWriteSignature, and save and getBodySize use that flag to decide whether to emit it. load must
 * run before data is fed in, as it resets the flag and sets the 12- or 20-byte request.
 */
package obnorix.ZIP;

import org.freepascal.rtl.TObject;
import org.freepascal.rtl.system;

import obnorix.Base.SBBufferUtils;

public class TElZipDataDescriptor extends TElZipEntity {

  protected int FCRC32;
  
  protected long FCompressedSize;
  
  protected long FOriginalSize;
  
  /**
   * Set on reading when the signature is found; on writing it decides whether the 4 signature
   * bytes are emitted.
   */
  protected boolean FWriteSignature = false;

  static {
    fpc_init_typed_consts_helper();
  }

  @Override
  public void load(TObject s) {
    super.load(s);
    // Cleared so a previous read or setter does not suppress the signature check for this read.
    FWriteSignature = false;

    if (!FZip64Used)
        FBytesNeeded = 12;  // 4 CRC + 4 Compressed Size + 4 Original Size
    else
        FBytesNeeded = 20;  // 4 CRC + 8 Compressed Size + 8 Original Size
  }

  @Override
  public void save(TObject s) {
    int idx = 0;

    if (!FWriteSignature)
      ;
    else {
      FInputSpool = new byte[4];
      byte[][] spool = {FInputSpool};
      SBZipUtils.uint32ToBuffer(spool, idx, SBZipUtils.ZIP_SIGNATURE_DATA_DESCRIPTOR);
      FInputSpool = spool[0];
      idx += 4;

    }

    // Resizing keeps the signature already written in front
    if (!FZip64Used) {
      FInputSpool = (byte[]) system.fpc_setlength_dynarr_generic(FInputSpool, new byte[idx + 12], false, true);
      byte[][] spool = {FInputSpool};
      SBZipUtils.uint32ToBuffer(spool, idx, FCRC32);
      // Without Zip64 the long sizes are cast to int, which keeps only their low 32 bits.
      SBZipUtils.uint32ToBuffer(spool, idx + 4, (int)FCompressedSize);
      SBZipUtils.uint32ToBuffer(spool, idx + 8, (int)FOriginalSize);
      FInputSpool = spool[0];
    }
    else {
      // For example, with a signature and Zip64 the buffer is 24 bytes: signature at 0, CRC at 4,
      // compressed size at 8 and original size at 16.
      FInputSpool = (byte[]) system.fpc_setlength_dynarr_generic(FInputSpool, new byte[idx + 20], false, true);
      byte[][] spool = {FInputSpool};
      SBZipUtils.uint32ToBuffer(spool, idx, FCRC32);
      SBZipUtils.uint64ToBuffer(spool, idx + 4, FCompressedSize);
      SBZipUtils.uint64ToBuffer(spool, idx + 12, FOriginalSize);
      FInputSpool = spool[0];
    }

    doWrite(FInputSpool, 0, FInputSpool != null ? FInputSpool.length : 0);
    FInputSpool = new byte[]{};
  }

  @Override
  public void dataAvailable() {
    super.dataAvailable();
    if (FBytesNeeded == FDataInSpool) {
      // The signature test runs only until a match. After one, the flag is set, so when the
      // remaining bytes arrive the body is parsed directly. The request is left unchanged, so
      // shifting out the 4 signature bytes leaves exactly 4 more to read.
      if (!FWriteSignature && ((FZip64Used && (FBytesNeeded == 20)) || ((!FZip64Used) && (FBytesNeeded == 12)))) {
        int dwRead = SBZipUtils.bufferToUINT32(FInputSpool, 0);
        FWriteSignature = !(SBZipUtils.ZIP_SIGNATURE_DATA_DESCRIPTOR != dwRead);
        if (FWriteSignature) {
          // Drop the signature and wait for the remaining bytes
          SBBufferUtils.sbMove(FInputSpool, 4, FInputSpool, 0, FDataInSpool-4);
          FDataInSpool = FDataInSpool - 4;
          return;
        }
      }
      bodyLoaded();
    }
  }

  @Override
  protected void bodyLoaded() {
    FCRC32 = SBZipUtils.bufferToUINT32(FInputSpool, 0);
    if (!FZip64Used) {
      // The mask reads the 32-bit value as unsigned, so a field with all bits set becomes
      // 4294967295 rather than -1.
      FCompressedSize = SBZipUtils.bufferToUINT32(FInputSpool, 4) & 0xffffffffL;
      FOriginalSize = SBZipUtils.bufferToUINT32(FInputSpool, 8) & 0xffffffffL;
    }
    else {
      FCompressedSize = SBZipUtils.bufferToUINT64(FInputSpool, 4);
      FOriginalSize = SBZipUtils.bufferToUINT64(FInputSpool, 12);
    }

    super.bodyLoaded();
  }

  @Override
  public int getBodySize() {
    int rv;

    // The result is 0 or 4 for the signature plus 12 or 20 for the fields; for example, 24 for a
    // Zip64 descriptor written with its signature.
    if (!FWriteSignature) rv = 0;
    else rv = 4;

    if (!FZip64Used) rv = rv + 12;
    else rv = rv + 20;

    return rv;
  }

  @Override
  public void assignTo(TElZipEntity target) {
    if (!(target instanceof TElZipDataDescriptor)) throw new EElZipError("Invalid type cast");

    TElZipDataDescriptor t = (TElZipDataDescriptor)(target);
    t.assign(this);
  }

  @Override
  public void assign(TElZipEntity source) {
    super.assign(source);
    if (!(source instanceof TElZipDataDescriptor)) throw new EElZipError("Invalid type cast");

    TElZipDataDescriptor s = (TElZipDataDescriptor)(source);
    FCRC32 = s.FCRC32;
    FCompressedSize = s.FCompressedSize;
    FOriginalSize = s.FOriginalSize;
    // The signature flag is copied too, so the copy is written in the same form as the source.
    FWriteSignature = s.FWriteSignature;
  }

  public static void fpc_init_typed_consts_helper() {}

  public int getCRC32() {
    return FCRC32;
  }

  public long getCompressedSize() {
    return FCompressedSize;
  }

  public long getOriginalSize() {
    return FOriginalSize;
  }

  public boolean getWriteSignature() {
    return FWriteSignature;
  }

  public void setCRC32(int Value) {
    FCRC32 = Value;
  }

  public void setCompressedSize(long Value) {
    FCompressedSize = Value;
  }

  public void setOriginalSize(long Value) {
    FOriginalSize = Value;
  }

  public void setWriteSignature(boolean Value) {
    FWriteSignature = Value;
  }
}
