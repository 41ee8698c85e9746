/*
 * Represents a literal data packet. Its header is a format octet, a filename length octet, the
 * UTF-8 filename and a four-byte big-endian timestamp, and the content follows it.
 * saveDeterminedPart builds that header in FBuffer from the filename, text mode and timestamp.
 * loadHeader parses the header back out of FBuffer, raises FOnHeaderProcessed, passes the
 * remaining bytes to doWrite and empties FBuffer. Temporary arrays, and the filename on
 * destruction, are released through SBUtils.
 */
package obnorix.PGP;

import java.util.Date;

import org.freepascal.rtl.FpcBaseProcVarType;
import org.freepascal.rtl.TMethod;
import org.freepascal.rtl.TObject;
import org.freepascal.rtl.system;

import obnorix.Base.SBBufferUtils;
import obnorix.Base.SBStrUtils;
import obnorix.Base.SBUtils;

public class TElPGPLiteral extends TElPGPStreamingEntity
{
  
  protected String FFilename;
  protected boolean FTextMode;
  protected Date FTimestamp;

  public TElPGPLiteral()
  {
    // Packet type 11; isValidType accepts only this value.
    FPacketType = 0xb;
    FTextMode = false;
  }
  
  @Override
  public void Destroy()
  {
    {
      // The one-element array lets SBUtils.releaseString hand back a replacement string. That
      // result is stored in FFilename before the base class is destroyed.
      String[] sbstrProxy = new String[1];
      system.fpc_initialize_array_unicodestring(sbstrProxy, 0);
      sbstrProxy[0] = FFilename;
      SBUtils.releaseString(sbstrProxy);
      FFilename = sbstrProxy[0];
    }

    super.Destroy();
  }

  public void assign(final TObject Source)
  {
    super.assign(Source);

    if (!(Source instanceof TElPGPLiteral)) throw new EElPGPInvalidTypeCastException("Invalid type cast");
    final TElPGPLiteral P = ((TElPGPLiteral) Source);

    // These are reference copies, so both literals share the same Date object afterwards.
    FFilename = P.FFilename;
    // The timestamp is copied along with the filename.
    FTimestamp = P.FTimestamp;
    FTextMode = P.FTextMode;
  }
  public void assignTo(final TObject Dest)
  {
    if (!(Dest instanceof TElPGPLiteral)) throw new EElPGPInvalidTypeCastException("Invalid type cast");
    ((TElPGPLiteral) Dest).assign(this);
  }

  /**
   * Nothing is done once the body is loaded; all header parsing happens in loadHeader.
   */
  @Override
  protected void bodyLoaded()
  {
  }

  protected void saveDeterminedPart()
  {
    byte[] utf8 = new byte[0];
    try
    {
      utf8 = SBStrUtils.strToUTF8(FFilename);
      // The length must fit one octet, so it is masked to its low eight bits. Example: a 300-byte
      // UTF-8 name gives 44, and only its first 44 bytes are copied.
      int fnlen = ((utf8 == null)? 0 : utf8.length) & 0xff;
      // The header is the name length plus 6. Example: a 5-byte name gives 11 bytes, with the
      // timestamp at offsets 7 to 10.
      FBuffer = (byte[]) system.fpc_setlength_dynarr_generic(FBuffer, new byte[fnlen + 1 + 1 + 4], false, true);
      // 0x74 marks text mode and 0x62 marks the other mode; loadHeader treats any first byte other
      // than 0x74 as non-text.
      if (!FTextMode) FBuffer[0] = 0x62;
      else FBuffer[0] = 0x74;
      FBuffer[1] = (byte)fnlen;
      SBBufferUtils.sbMove(utf8, 0, FBuffer, 1 + 1, fnlen);
      // The timestamp is stored most significant byte first, matching how loadHeader reassembles
      // it.
      int tm = SBPGPUtils.dateTimeToTimestamp(FTimestamp);
      FBuffer[1 + 1 + fnlen + 0] = (byte)((tm >>> 24) & 0xFF);
      FBuffer[1 + 1 + fnlen + 1] = (byte)((tm >>> 16) & 0xFF);
      FBuffer[1 + 1 + fnlen + 2] = (byte)((tm >>> 8) & 0xFF);
      FBuffer[1 + 1 + fnlen + 3] = (byte)(tm & 0xFF);
    }
    finally
    {
      // The finally block releases utf8 even if the conversion or the copy throws.
      byte[][] sbstrProxy = new byte[1][];
      system.fpc_initialize_array_dynarr(sbstrProxy, 0);
      sbstrProxy[0] = utf8;
      SBUtils.releaseArray(sbstrProxy);
      utf8 = sbstrProxy[0];
    }
  }

  @Override
  protected boolean loadHeader()
  {
    boolean result = false;
    byte[] buf = new byte[0];
    // With fewer than two bytes the name length is not yet known, so it returns false without
    // changing any field.
    if (FBuffer == null || FBuffer.length < 1 + 1) return result;
    try
    {
      if ((FBuffer[0] & 0xFF) != 0x74) FTextMode = false;
      else FTextMode = true;
      int fnlen = FBuffer[1] & 0xFF;

      int sfx = ((FBuffer == null)? 0 : FBuffer.length);
      // If the name and all four timestamp bytes are not present, it returns false before the
      // filename and timestamp change. FTextMode has already been updated by this point.
      if (1 + 1 + fnlen + 4 > sfx) return result;
      buf = (byte[]) system.fpc_setlength_dynarr_generic(buf, new byte[fnlen], false, true);
      SBBufferUtils.sbMove(FBuffer, 1 + 1, buf, 0, fnlen);
      FFilename = SBStrUtils.utf8ToStr(buf);
      FTimestamp = SBPGPUtils.timestampToDateTime(((FBuffer[1 + 1 + fnlen + 0]) & 0xFF) << 24 | ((FBuffer[1 + 1 + fnlen + 1]) & 0xFF) << 16 | ((FBuffer[1 + 1 + fnlen + 2]) & 0xFF) << 8 | ((FBuffer[1 + 1 + fnlen + 3]) & 0xFF));
      // The handler runs only if one is assigned, and it runs before any content is forwarded, so
      // it sees the new filename, mode and timestamp.
      if (FOnHeaderProcessed.method.code != null) FOnHeaderProcessed.invoke(this);

      // Bytes past the header, for example from offset 11 with a 5-byte name, go to doWrite with
      // FWriteUserData. FBuffer is then replaced with an empty array.
      doWrite(FWriteUserData, FBuffer, 1 + 1 + fnlen + 4, ((FBuffer == null)? 0 : FBuffer.length) - 1 - 1 - fnlen - 4);
      FBuffer = new byte[0];
      result = true;

    }
    finally
    {
      byte[][] sbstrProxy = new byte[1][];
      system.fpc_initialize_array_dynarr(sbstrProxy, 0);
      sbstrProxy[0] = buf;
      SBUtils.releaseArray(sbstrProxy);
      buf = sbstrProxy[0];
    }
    return result;
  }
  
  /**
   * Creation goes through create__fpcvirtualclassmethod__ resolved for class c, and the result is
   * cast to TElPGPLiteral.
   */
  public static TElPGPLiteral create(Class<? extends TElPGPEntity> c) {
    return new CreateHolder(c, "create__fpcvirtualclassmethod__", new Class[]{Class.class}).invoke();
  }

  private final static class CreateHolder extends FpcBaseProcVarType {

    public CreateHolder(Object aObject, String aMethodName, Class<?>[] aMethodArgs) {
      super(aObject, aMethodName, aMethodArgs);
    }

    CreateHolder() {
    }

    CreateHolder(final TMethod method) {
      super(method);
    }

    final TElPGPLiteral invoke() {
      return (TElPGPLiteral)super.invokeObjectFunc(new Object[0]);
    }

  }
  
  /**
   * Returns a fresh instance in non-text mode, with a null filename and a null timestamp.
   */
  public static TElPGPLiteral create__fpcvirtualclassmethod__(Class<? extends TElPGPEntity> c) {
    return new TElPGPLiteral();
  }

  public String getFilename() {
        return FFilename;
  }

  public boolean getTextMode() {    return FTextMode;  }

  public Date getTimestamp() {    return FTimestamp;  }

  @Override
  protected boolean isValidType(byte type)
  {
    return (type & 0xff) == 11;
  }

  public void setFilename(final String value)
  {
    FFilename = value;
  }
  
  public void setTextMode(final boolean value)
  {
    FTextMode = value;
  }
  
  public void setTimestamp(final Date value)
  {
    FTimestamp = value;
  }

  static {
    fpc_init_typed_consts_helper();
  }
  
  public static void fpc_init_typed_consts_helper() {}

}
