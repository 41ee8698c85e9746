/*
 * Reads and writes one ZIP central-directory file header, held as fixed numeric fields plus three
 * variable byte arrays: file name, extra field and comment. Reading is incremental. load asks for
 * the 42-byte fixed part, dataAvailable then grows the request by the three lengths found in it,
 * and bodyLoaded parses the complete spool and feeds the extra field to the extensions object.
 * Writing first rebuilds the extra field from the extensions, then save lays out signature, fixed
 * part and variable fields in one buffer and writes it. The extensions object is created in the
 * constructor with this header as owner and released in Destroy.
 */
package obnorix.ZIP;

import org.freepascal.rtl.TObject;

import obnorix.Base.SBBufferUtils;
import obnorix.Base.SBUtils;

public class TElZipCentralFileHeader extends TElZipEntity {

  protected int FVersionMadeBy = 0x000a;
  
  protected int FVersionToExtract = 0x000a;
  
  protected int FGeneralBitFlag = 0;
  
  protected int FCompressionMethod = 0;
  
  protected int FLastModFileTime = 0;
  
  protected int FLastModFileDate = 0;
  
  /**
   * The 32-bit values (CRC, sizes, external attributes, local header offset) are kept in a Java
   * int, so values at or above 2^31 show as negative numbers; only the bit pattern is carried
   * through load and save.
   */
  protected int FCRC32 = 0;
  
  protected int FCompressedSize = 0;
  
  protected int FOriginalSize = 0;
  
  protected int FDiskNumberStart = 0;
  
  protected int FInternalFileAttributes = 0;
  
  protected int FExternalFileAttributes = 0;
  
  protected int FLocalHeaderOffset = 0;
  
  protected byte[] FFileName;
  
  /**
   * Rebuilt from FExtensions on every getBodySize and save, so bytes stored through setExtraField
   * are replaced by the extensions' own encoding before they are written.
   */
  protected byte[] FExtraField;
  
  protected byte[] FComment;
  
  protected TElZipEntityExtensions FExtensions;

  static {
    fpc_init_typed_consts_helper();
  }

  /**
   * Returns the byte count after the signature: 42 fixed bytes plus the name, extra field and
   * comment lengths, each counted as zero when null. For example, an 8-byte name, a 12-byte extra
   * field and no comment give 62. It also refreshes FExtraField from the extensions, so calling it
   * changes state.
   */
  @Override
  public int getBodySize() {
    int rv;

    // FExtraField
    FExtraField = FExtensions.save();

    // Fixed part of the header (without signature)
    rv = 42;

    // FFileName
    if (FFileName != null) rv = rv + FFileName.length;

    if (FExtraField != null) rv = rv + FExtraField.length;

    // FComment
    if (FComment != null) rv = rv + FComment.length;

    return rv;
  }

  public TElZipCentralFileHeader() {
    super();

    FExtensions = new TElZipEntityExtensions();
    FExtensions.setOwner(this);
  }

  @Override
  public void Destroy() {
    // Each field is wrapped in a one-element holder so the helper can replace the reference, and
    // the holder's content is then copied back into the field.
    Object[] extensions = {FExtensions};
    SBUtils.freeAndNil(extensions);
    FExtensions = (TElZipEntityExtensions) extensions[0];

    byte[][] fileName = {FFileName};
    byte[][] extraField = {FExtraField};
    byte[][] comment = {FComment};
    SBUtils.releaseArrays(fileName, extraField, comment);
    FFileName = fileName[0];
    FExtraField = extraField[0];
    FComment = comment[0];

    super.Destroy();
  }

  @Override 
  public void assign(TElZipEntity source) {
    // The base state is copied before the type check, so a source of another entity type still
    // changes the inherited fields before EElZipError is thrown.
    super.assign(source);

    if (!(source instanceof TElZipCentralFileHeader)) throw new EElZipError("Invalid type cast");

    TElZipCentralFileHeader s = (TElZipCentralFileHeader)(source);
    FVersionMadeBy = s.FVersionMadeBy;
    FVersionToExtract = s.FVersionToExtract;
    FGeneralBitFlag = s.FGeneralBitFlag;
    FCompressionMethod = s.FCompressionMethod;
    FLastModFileTime = s.FLastModFileTime;
    FLastModFileDate = s.FLastModFileDate;
    FCRC32 = s.FCRC32;
    FCompressedSize = s.FCompressedSize;
    FOriginalSize = s.FOriginalSize;
    FDiskNumberStart = s.FDiskNumberStart;
    FInternalFileAttributes = s.FInternalFileAttributes;
    FExternalFileAttributes = s.FExternalFileAttributes;
    FLocalHeaderOffset = s.FLocalHeaderOffset;
    // The byte arrays are cloned rather than shared, so later changes to either header's name,
    // extra field or comment do not reach the other; the extensions are copied through their own
    // assign.
    FFileName = SBBufferUtils.cloneArray(s.FFileName);
    FExtraField = SBBufferUtils.cloneArray(s.FExtraField);
    FComment = SBBufferUtils.cloneArray(s.FComment);
    FExtensions.assign(s.getExtensions());
  }

  @Override
  public void assignTo(TElZipEntity target) {
    if (!(target instanceof TElZipCentralFileHeader)) throw new EElZipError("Invalid type cast");

    TElZipCentralFileHeader t = (TElZipCentralFileHeader)(target);
    // The copy is done by the target's assign, so both directions use the same field list and the
    // same type check.
    t.assign(this);
  }

  @Override
  protected void bodyLoaded() {
    // Offsets here are 4 less than in save because the spool holds the body without the signature;
    // for example, the CRC written at 16 is read at 12.
    FVersionMadeBy = SBZipUtils.bufferToUINT16(FInputSpool, 0);
    FVersionToExtract = SBZipUtils.bufferToUINT16(FInputSpool, 2);
    FGeneralBitFlag = SBZipUtils.bufferToUINT16(FInputSpool, 4);
    FCompressionMethod = SBZipUtils.bufferToUINT16(FInputSpool, 6);
    FLastModFileTime = SBZipUtils.bufferToUINT16(FInputSpool, 8);
    FLastModFileDate = SBZipUtils.bufferToUINT16(FInputSpool, 10);
    FCRC32 = SBZipUtils.bufferToUINT32(FInputSpool, 12);
    FCompressedSize = SBZipUtils.bufferToUINT32(FInputSpool, 16);
    FOriginalSize = SBZipUtils.bufferToUINT32(FInputSpool, 20);
    FDiskNumberStart = SBZipUtils.bufferToUINT16(FInputSpool, 30);
    FInternalFileAttributes = SBZipUtils.bufferToUINT16(FInputSpool, 32);
    FExternalFileAttributes = SBZipUtils.bufferToUINT32(FInputSpool, 34);
    FLocalHeaderOffset = SBZipUtils.bufferToUINT32(FInputSpool, 38);

    // The variable fields follow the fixed 42 bytes in the order name, extra field, comment, using
    // the three lengths stored at 24, 26 and 28.
    int fNLength = SBZipUtils.bufferToUINT16(FInputSpool, 24);
    int eFLength = SBZipUtils.bufferToUINT16(FInputSpool, 26);
    int cLength = SBZipUtils.bufferToUINT16(FInputSpool, 28);
    FFileName = new byte[fNLength];
    FExtraField = new byte[eFLength];
    FComment = new byte[cLength];
    
    
    SBBufferUtils.sbMove(FInputSpool, 42, FFileName, 0, fNLength);
    SBBufferUtils.sbMove(FInputSpool, 42 + fNLength, FExtraField, 0, eFLength);
    SBBufferUtils.sbMove(FInputSpool, 42 + fNLength + eFLength, FComment, 0, cLength);

    // Parsing into extensions must follow the copy above, since it reads from FExtraField.
    FExtensions.loadFromBuffer(FExtraField, 0, eFLength);

    super.bodyLoaded();
  }

  @Override
  public void load(TObject s) {
    super.load(s);
    // Only the fixed part is requested first; dataAvailable adds the variable lengths once they
    // can be read.
    FBytesNeeded = 42;
  }

  @Override
  public void save(TObject s) {
    // The extra field is regenerated first so that its length in the header and its bytes in the
    // buffer come from the same extensions state.
    FExtraField = FExtensions.save();

    // 46 is the 4-byte signature plus the 42-byte fixed part. For example, an 8-byte name, no
    // extra field and a 3-byte comment give a 57-byte buffer, with the name at 46 and the comment
    // at 54.
    FInputSpool = new byte[46 + (FFileName != null ? FFileName.length : 0) + (FExtraField != null ? FExtraField.length : 0) + (FComment != null ? FComment.length : 0)];

    // The write helpers take the buffer in a holder and may replace it, so spool[0] is copied back
    // before the variable fields are moved in.
    byte[][] spool = {FInputSpool};
    SBZipUtils.uint32ToBuffer(spool, 0, SBZipUtils.ZIP_SIGNATURE_CENTRAL_FILE_HEADER);
    SBZipUtils.uint16ToBuffer(spool, 4, FVersionMadeBy);
    SBZipUtils.uint16ToBuffer(spool, 6, FVersionToExtract);
    SBZipUtils.uint16ToBuffer(spool, 8, FGeneralBitFlag);
    SBZipUtils.uint16ToBuffer(spool, 10, FCompressionMethod);
    SBZipUtils.uint16ToBuffer(spool, 12, FLastModFileTime);
    SBZipUtils.uint16ToBuffer(spool, 14, FLastModFileDate);
    SBZipUtils.uint32ToBuffer(spool, 16, FCRC32);
    SBZipUtils.uint32ToBuffer(spool, 20, FCompressedSize);
    SBZipUtils.uint32ToBuffer(spool, 24, FOriginalSize);
    SBZipUtils.uint16ToBuffer(spool, 28, FFileName != null? FFileName.length : 0);
    SBZipUtils.uint16ToBuffer(spool, 30, FExtraField != null ? FExtraField.length : 0);
    SBZipUtils.uint16ToBuffer(spool, 32, FComment != null ? FComment.length : 0);
    SBZipUtils.uint16ToBuffer(spool, 34, FDiskNumberStart);
    SBZipUtils.uint16ToBuffer(spool, 36, FInternalFileAttributes);
    SBZipUtils.uint32ToBuffer(spool, 38, FExternalFileAttributes);
    SBZipUtils.uint32ToBuffer(spool, 42, FLocalHeaderOffset);
    FInputSpool = spool[0];
    
    
    if ((FFileName != null ? FFileName.length : 0) > 0) SBBufferUtils.sbMove(FFileName, 0, FInputSpool, 46, FFileName != null ? FFileName.length : 0);
    if ((FExtraField != null ? FExtraField.length : 0) > 0) SBBufferUtils.sbMove(FExtraField, 0, FInputSpool, 46 + (FFileName != null ? FFileName.length : 0), FExtraField != null ? FExtraField.length : 0);
    if ((FComment != null ? FComment.length : 0) > 0) SBBufferUtils.sbMove(FComment, 0, FInputSpool, 46 + (FFileName != null ? FFileName.length : 0) + (FExtraField != null ? FExtraField.length : 0), FComment != null ? FComment.length : 0);

    doWrite(FInputSpool, 0, FInputSpool != null ? FInputSpool.length : 0);
    // The spool is emptied after writing, so the serialized header is not kept in the entity.
    FInputSpool = new byte[]{};
  }

  @Override
  public void dataAvailable() {
    super.dataAvailable();
    // Acts only when the spool holds exactly the requested count. If all three lengths are zero,
    // the request stays at 42 and the header is parsed in this same call.
    if (FBytesNeeded == FDataInSpool) {
      if (FBytesNeeded == 42) {
        // Fixed part is in; extend by the variable-length fields it announces
        int cLength = SBZipUtils.bufferToUINT16(FInputSpool, 28);
        int eFLength = SBZipUtils.bufferToUINT16(FInputSpool, 26);
        int fNLength = SBZipUtils.bufferToUINT16(FInputSpool, 24);
        // For example, name 8, extra 12 and comment 0 raise the request from 42 to 62. Since the
        // request is then no longer 42, the next call with 62 bytes skips this branch and parses.
        FBytesNeeded = FBytesNeeded + fNLength + eFLength + cLength;
      }
      if (FDataInSpool == FBytesNeeded) bodyLoaded();
    }
  }

  public static void fpc_init_typed_consts_helper() {}

  /**
   * Getters and setters hand out and store the arrays and the extensions object themselves,
   * without copies.
   */
  public TElZipEntityExtensions getExtensions() {
    return FExtensions;
  }

  public int getCRC32() {
    return FCRC32;
  }

  public byte[] getComment() {
    return FComment;
  }

  public int getCompressedSize() {
    return FCompressedSize;
  }

  public int getCompressionMethod() {
    return FCompressionMethod;
  }

  public int getDiskNumberStart() {
    return FDiskNumberStart;
  }

  public int getExternalFileAttributes() {
    return FExternalFileAttributes;
  }

  public byte[] getExtraField() {
    return FExtraField;
  }

  public byte[] getFileName() {
    return FFileName;
  }

  public int getGeneralBitFlag() {
    return FGeneralBitFlag;
  }

  public int getInternalFileAttributes() {
    return FInternalFileAttributes;
  }

  public int getLastModFileDate() {
    return FLastModFileDate;
  }

  public int getLastModFileTime() {
    return FLastModFileTime;
  }

  public int getLocalHeaderOffset() {
    return FLocalHeaderOffset;
  }

  public int getOriginalSize() {
    return FOriginalSize;
  }

  public int getVersionMadeBy() {
    return FVersionMadeBy;
  }

  public int getVersionToExtract() {
    return FVersionToExtract;
  }

  public void setCRC32(int Value) {
    FCRC32 = Value;
  }

  public void setComment(byte[] Value) {
    FComment = Value;
  }

  public void setCompressedSize(int Value) {
    FCompressedSize = Value;
  }

  public void setCompressionMethod(int Value) {
    FCompressionMethod = Value;
  }

  public void setDiskNumberStart(int Value) {
    FDiskNumberStart = Value;
  }

  public void setExternalFileAttributes(int Value) {
    FExternalFileAttributes = Value;
  }

  /**
   * A value set here is overwritten from the extensions on the next getBodySize or save.
   */
  public void setExtraField(byte[] Value) {
    FExtraField = Value;
  }

  public void setFileName(byte[] Value) {
    FFileName = Value;
  }

  public void setGeneralBitFlag(int Value) {
    FGeneralBitFlag = Value;
  }

  public void setInternalFileAttributes(int Value) {
    FInternalFileAttributes = Value;
  }

  public void setLastModFileDate(int Value) {
    FLastModFileDate = Value;
  }

  public void setLastModFileTime(int Value) {
    FLastModFileTime = Value;
  }

  public void setLocalHeaderOffset(int Value) {
    FLocalHeaderOffset = Value;
  }

  public void setOriginalSize(int Value) {
    FOriginalSize = Value;
  }

  public void setVersionMadeBy(int Value) {
    FVersionMadeBy = Value;
  }

  public void setVersionToExtract(int Value) {
    FVersionToExtract = Value;
  }
}
