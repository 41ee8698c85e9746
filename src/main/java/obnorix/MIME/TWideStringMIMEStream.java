/*
 * Holds UTF-16 text as bytes in an in-memory MIME stream, with lengths counted in two-byte units.
 * Accessors for characters, words, the unit length and the whole string pass through to the base
 * class or to its wide-string getter and setter. getCurrentWord peeks at the unit under the
 * inherited position without moving it, while writeWChar and writeWString write text into the
 * stream. The static create methods build instances by looking up create__fpcvirtualclassmethod__
 * on the given class and calling it through typed proc wrappers.
 */
package obnorix.MIME;

import org.freepascal.rtl.FpcBaseProcVarType;
import org.freepascal.rtl.TMethod;
import org.freepascal.rtl.system;

import obnorix.Base.SBUtils;

public class TWideStringMIMEStream extends TElCustomMemoryMIMEStream
{
  public char getWChars(long index)
  {
    return super.getWChars(index);
  }

  public void setWChars(long index, char value)
  {
    super.setWChars(index, value);
  }

  public short getWords(long index)
  {
    short result;
    result = super.getWords(index);
    result &= 65535;
    return result;
  }

  public void setWords(long index, short value)
  {
    value &= 65535;
    super.setWords(index, value);
  }

  
  public final long getWideLength()
  {
    long result;
    result = getWLength();
    return result;
  }

  public final void setWideLength(long value)
  {
    setWLength(value);
  }

  public String getWideData()
  {
    String result;
    result = getWideString();
    return result;
  }

  public void setWideData(String value)
  {
    setWideString(value);
  }

  public TWideStringMIMEStream() 
  {
    super();
  }
  public TWideStringMIMEStream(long size) 
  {
    super(size);
  }
  public TWideStringMIMEStream(String data) 
  {
    super();
    // A null or empty string leaves the stream as the base constructor made it; only non-empty
    // text is stored.
    if ((((data) == null) ? 0 : (data).length()) > 0)
      setWideString(data);
  }

  public final int getCurrentWord()
  {
    int result;
    result = 0;
    // No bytes left at or after the position gives 0.
    if ((this.fSize - this.fPosition) <= 0)
      return result;
    // With exactly one byte left, that byte alone is returned, masked to 0..255 so a byte 0xFF
    // gives 255 rather than -1.
    if ((this.fSize - this.fPosition) <= 1)
    {
      result = ((int) this.fMemory[(int)this.fPosition]);
      result &= 255;
    }
    else
    {
      int InlineVarByte1;
      int InlineVarByte2;
      // With two or more bytes left, the byte after the position is the high half and the one at
      // the position the low half, so bytes 0x41, 0x00 read as 0x0041.
      InlineVarByte1 = ((int) this.fMemory[(int)(this.fPosition + 1)]);
      InlineVarByte1 &= 255;
      InlineVarByte1 <<= 8;
      InlineVarByte2 = ((int) this.fMemory[(int)this.fPosition]);
      InlineVarByte2 &= 255;
      result = InlineVarByte1 | InlineVarByte2;
    }
    return result;
  }

  protected final long getWLength()
  {
    long result;
    // Rounds up so a trailing odd byte counts as a unit: 5 bytes give (5 + 1) / 2 = 3.
    result = (this.fSize + 1L) / 2L;
    return result;
  }

  protected final void setWLength(long value)
  {
    // Negative lengths are ignored; otherwise the byte size becomes twice the unit count, so 3
    // units set size 6.
    if (value >= 0)
      setSize(value << 1);
  }

  public final void writeWChar(char aword)
  {
    byte[] buf = null;
    String s;
    // The char is turned into a one-character string so wideBytesOf can encode it; a null result
    // writes 0 bytes, and the array is handed to releaseArray after the write.
    s = system.fpc_uchar_to_unicodestr(aword);
    buf = SBUtils.wideBytesOf(s);
    writeEx(buf, 0, (buf == null) ? 0 : buf.length);
    byte[][] ref = new byte[][] { buf };
    SBUtils.releaseArray(ref);
  }

  public final long writeWString(String w)
  {
    long result;
    // Returns whatever count the shared helper reports.
    result = SBMIMEStream.writeWideStringToStream(w, this);
    return result;
  }

  // Dispatches to the class's virtual constructor, resolved by method name.
  public static TWideStringMIMEStream create(Class<? extends TElCustomMIMEStream> cls)
  {
    CreateProc proc = new CreateProc();
    new CreateProc(cls, "create__fpcvirtualclassmethod__", new Class[] { Class.class }).fpcDeepCopy(proc);
    return proc.invoke();
  }

  public static TWideStringMIMEStream create(Class<? extends TElCustomMemoryMIMEStream> cls, long size)
  {
    CreateWithSizeProc proc = new CreateWithSizeProc();
    // Binds the Class, long variant of the lookup; invoke passes size, boxed as a Long, as its
    // only argument.
    new CreateWithSizeProc(cls, "create__fpcvirtualclassmethod__",
        new Class[] { Class.class, long.class }).fpcDeepCopy(proc);
    return proc.invoke(size);
  }

  public static TWideStringMIMEStream create__fpcvirtualclassmethod__(Class<? extends TElCustomMIMEStream> cls)
  {
    return new TWideStringMIMEStream();
  }

  /**
   * cls is not read; size goes to the sized base constructor.
   */
  public static TWideStringMIMEStream create__fpcvirtualclassmethod__(Class<? extends TElCustomMemoryMIMEStream> cls, long size)
  {
    return new TWideStringMIMEStream(size);
  }

  public static void fpc_init_typed_consts_helper()
  {
  }

  static {
    fpc_init_typed_consts_helper();
  }
  
  private static final class CreateProc extends FpcBaseProcVarType
  {
    public CreateProc() {
    }

    public CreateProc(Object instance, String methodName, Class[] params) {
      super(instance, methodName, params);
    }

    public CreateProc(TMethod method) {
      super(method);
    }

    public final TWideStringMIMEStream invoke() {
      Object result = invokeObjectFunc(new Object[] {});
      return (TWideStringMIMEStream)result;
    }
  }

  private static final class CreateWithSizeProc extends FpcBaseProcVarType
  {
    public CreateWithSizeProc() {
    }

    public CreateWithSizeProc(Object instance, String methodName, Class[] params) {
      super(instance, methodName, params);
    }

    public CreateWithSizeProc(TMethod method) {
      super(method);
    }

    public final TWideStringMIMEStream invoke(long size) {
      Object result = invokeObjectFunc(new Object[] { size });
      return (TWideStringMIMEStream)result;
    }
  }
}
