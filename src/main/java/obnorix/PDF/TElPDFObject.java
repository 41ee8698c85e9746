/*
 * Base class for PDF objects, holding the object's raw bytes, two separator byte arrays and its
 * byte offset and size in written output. The constructor registers the object in the owning
 * file's FOwnedObjects and seeds both separators with the file's newline. write calls the refresh
 * hook so subclasses can regenerate FData first, then records offset and size and writes the data
 * followed by sp_after. createCopy throws here; subclasses override it and call copyBaseProps.
 */
package obnorix.PDF;

import org.freepascal.rtl.TObject;
import org.freepascal.rtl.system;

import obnorix.Base.SBBufferUtils;
import obnorix.Base.SBStreams;
import obnorix.Base.SBUtils;
import obnorix.Base.TElStream;

public class TElPDFObject extends TObject
{
  protected TElPDFFile FFile;
  
  protected TElPDFObject FParent;
  
  protected TObject FTag;
  
  protected byte[] FData;
  
  protected byte[] sp_after;
  
  protected byte[] sp_between;
  
  /**
   * Holds object position in the file in bytes.
   */
  protected long FOffset;
  
  protected long FSize;
  
  protected long FOrigOffset;
  
  protected boolean ftypeerr;
  
  /**
   * aFile must be non-null, since it is dereferenced at once to register the object and read the
   * newline.
   */
  public TElPDFObject(TElPDFFile aFile) {
    FFile = aFile;
    aFile.FOwnedObjects.add_2(this);
    FParent = null;
    FTag = null;
    FData = SBUtils.emptyArray();
    sp_after = SBUtils.bytesOfString(aFile.getNewLine());
    sp_between = SBUtils.bytesOfString(aFile.getNewLine());
    FOffset = 0L;
    FSize = 0L;
    FOrigOffset = 0L;
    ftypeerr = false;
  }
  
  public void Destroy() {
    FFile = null;
    FParent = null;
    {byte[][] b = new byte[1][]; system.fpc_initialize_array_dynarr(b,0); b[0] = FData; SBUtils.releaseArray(b); FData = b[0]; }
    {byte[][] b = new byte[1][]; system.fpc_initialize_array_dynarr(b,0); b[0] = sp_after; SBUtils.releaseArray(b); sp_after = b[0]; }
    {byte[][] b = new byte[1][]; system.fpc_initialize_array_dynarr(b,0); b[0] = sp_between; SBUtils.releaseArray(b); sp_between = b[0]; }
    FTag = null;
    super.Destroy();
  }
  
  public void write(TElStream Output) {
    refresh();
    // The offset is taken before writing, so it points at the first data byte. FSize counts FData
    // only, not the trailing separator.
    FOffset = Output.getPosition();
    FSize = FData == null? 0 : FData.length;
    SBStreams.streamWrite(Output, FData);
    // An empty separator writes nothing after the data.
    if ((sp_after == null? 0 : sp_after.length) > 0) {;
      SBStreams.streamWrite(Output, sp_after);
    }
  }
  
  public void setData(byte[] Value) {
    FData = SBBufferUtils.cloneArray(Value);
  }
  
  public final void setAfter(byte[] Value) {
    sp_after = SBBufferUtils.cloneArray(Value);
  }
  
  public final void setBetween(byte[] Value) {
    sp_between = SBBufferUtils.cloneArray(Value);
  }
  
  public TElPDFObject createCopy() {
    // Always throws in the base class; each copyable subclass overrides it.
    throw new EElPDFError(0xb0001,"Failed to clone object");
  }
  
  /**
   * The target gets empty data, no parent and zeroed positions, and shares the separator arrays
   * and the tag by reference. Sharing the separators holds up because setAfter and setBetween
   * replace the arrays rather than changing their bytes.
   */
  protected final void copyBaseProps(TElPDFObject target) {
    target.FParent = null;
    target.FData = SBUtils.emptyArray();
    target.sp_after = sp_after;
    target.sp_between = sp_between;
    target.ftypeerr = ftypeerr;
    target.FOffset = 0L;
    target.FSize = 0L;
    target.FOrigOffset = 0L;
    target.FTag = FTag;
  }
  
  /**
   * Hook run at the start of write, empty here.
   */
  protected void refresh() {
  }
  
  /**
   * Leaves FFile unset and FData and both separators null, and registers the object with no file.
   */
  public TElPDFObject() {
    super();
  }
  
  public static void fpc_init_typed_consts_helper() {}
  static {
    fpc_init_typed_consts_helper();
  }
  
  public byte[] getAfter() {
    return sp_after;
  }
  
  public byte[] getBetween() {
    return sp_between;
  }
  
  public byte[] getData() {
    return FData;
  }
  
  public long getOffset() {
    return FOffset;
  }
  
  public long getOrigOffset() {
    return FOrigOffset;
  }
  
  public TElPDFObject getParent() {
    return FParent;
  }
  
  public long getSize() {
    return FSize;
  }
  
  public TObject getTag() {
    return FTag;
  }
  
  public boolean getTypeErr() {
    return ftypeerr;
  }

  public void setTag(TObject Value) {
    FTag = Value;
  }
  
}
