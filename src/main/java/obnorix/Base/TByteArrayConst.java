/*
 * Wraps a byte array and converts it to and from strings, single bytes, chars and raw arrays, with
 * concatenation through the plus overloads. Each char stored keeps only its low eight bits, and
 * each byte read back as a char comes out between 0 and 255. The String and byte[] plus overloads
 * first turn their operand into a record with assign, then reuse the record-plus-record version.
 */
package obnorix.Base;

import org.freepascal.rtl.FpcBaseRecordType;
import org.freepascal.rtl.system;

public final class TByteArrayConst extends FpcBaseRecordType
{
  public byte[] Data;

  /**
   * A null Data counts as length 0, and the plus methods rely on this.
   */
  public final int length()
  {
    int Result = 0;
    Result = (this.Data != null) ? this.Data.length : 0;
    return Result;
  }


  final byte get_Byte(int i)
  {
    byte Result = 0;
    Result = (byte)(this.Data[i] & 0xFF);
    return Result;
  }


  final void set_Byte(int i, byte v)
  {
    this.Data[i] = (byte)(v & 0xFF);
  }


  /**
   * The mask gives an unsigned result, so a stored byte of -1 reads back as char 255.
   */
  final char get_Char(int i)
  {
    char Result;
    Result = (char)(this.Data[i] & 0xFF);
    return Result;
  }


  /**
   * Only the low byte survives, so char 0x141 is stored as 0x41.
   */
  final void set_Char(int i, char v)
  {
    this.Data[i] = (byte)(v & 0xFF);
  }


  final byte get_AnsiChar(int i)
  {
    byte Result;
    Result = (byte)(this.Data[i] & 0xFF);
    return Result;
  }


  final void set_AnsiChar(int i, byte v)
  {
    this.Data[i] = (byte)(v & 0xFF);
  }


  /**
   * Null and empty strings both give an empty, non-null Data. Each char is narrowed to its low
   * byte, so "AB" gives 0x41, 0x42. The loop runs from the end but fills the same positions.
   */
  public static TByteArrayConst assign(String value)
  {
    TByteArrayConst Result = null;
    int I = 0;
    int L = 0;
    Result = new TByteArrayConst();
    L = (value == null) ? 0 : value.length();
    if(L <= 0)
      Result.Data = new byte[0];
    else
    {
      Result.Data = (byte[])system.fpc_setlength_dynarr_generic(Result.Data, new byte[L], false, true);
      for(I = L - 1; I >= 0; I--)
        Result.Data[I] = (byte)(value.charAt(I) & 0xFF);
    }
    return Result;
  }


  public static TByteArrayConst assign(byte value)
  {
    TByteArrayConst Result = null;
    Result = new TByteArrayConst();
    Result.Data = SBBufferUtils.newByteArray(1);
    Result.Data[0] = (byte)(value & 0xFF);
    return Result;
  }


  public static TByteArrayConst assign(char value)
  {
    TByteArrayConst Result = null;
    Result = new TByteArrayConst();
    Result.Data = SBBufferUtils.newByteArray(1);
    Result.Data[0] = (byte)(value & 0xFF);
    return Result;
  }


  /**
   * fpcDeepCopy only shares Data, so v reads the same bytes as value. The result is
   * SBUtils.emptyArray() when Data is null or empty, and SBBufferUtils.cloneArray(Data) otherwise.
   * A null value throws NullPointerException.
   */
  public static byte[] assign(TByteArrayConst value)
  {
    byte[] Result;
    TByteArrayConst v = new TByteArrayConst();
    value.fpcDeepCopy(v);
    Result = ((v.Data != null) ? v.Data.length : 0) == 0 ? SBUtils.emptyArray() : SBBufferUtils.cloneArray(v.Data);
    return Result;
  }


  /**
   * Data goes through SBUtils.byteArrayToCharArray, and the resulting chars form the String.
   */
  public static String assign_2(TByteArrayConst value)
  {
    String Result = "";
    TByteArrayConst v = new TByteArrayConst();
    value.fpcDeepCopy(v);
    Result = String.valueOf(SBUtils.byteArrayToCharArray(v.Data));
    return Result;
  }


  public static TByteArrayConst assign(byte[] value)
  {
    TByteArrayConst Result = null;
    Result = new TByteArrayConst();
    Result.Data = SBBufferUtils.cloneArray(value);
    return Result;
  }


  /**
   * Both records must be non-null, but their Data may be null. When both are empty, the result
   * holds SBUtils.emptyArray(). Otherwise v1's bytes come first, then v2's: [1,2] plus [3] gives
   * [1,2,3].
   */
  public static TByteArrayConst plus(TByteArrayConst v1, TByteArrayConst v2)
  {
    TByteArrayConst Result = null;
    int i = 0;
    int len1 = 0;
    int len2 = 0;
    Result = new TByteArrayConst();
    Result.Data = SBUtils.emptyArray();
    len1 = (v1.Data != null) ? v1.Data.length : 0;
    len2 = (v2.Data != null) ? v2.Data.length : 0;
    if(len2 > 0 || len1 > 0)
    {
      Result.Data = (byte[])system.fpc_setlength_dynarr_generic(Result.Data, new byte[len1 + len2], false, true);
      if(len1 > 0)
        for(i = 0; i <= len1 - 1; i++)
          Result.Data[i] = (byte)(v1.Data[i] & 0xFF);
      if(len2 > 0)
        for(i = 0; i <= len2 - 1; i++)
          Result.Data[len1 + i] = (byte)(v2.Data[i] & 0xFF);
    }
    return Result;
  }


  public static TByteArrayConst plus(TByteArrayConst v1, String v2)
  {
    TByteArrayConst Result = null;
    TByteArrayConst v = new TByteArrayConst();
    TByteArrayConst tmp3 = new TByteArrayConst();
    assign(v2).fpcDeepCopy(tmp3);
    plus(v1, tmp3).fpcDeepCopy(v);
    Result = v;
    return Result;
  }


  public static TByteArrayConst plus(String v1, TByteArrayConst v2)
  {
    TByteArrayConst Result = null;
    TByteArrayConst v = new TByteArrayConst();
    TByteArrayConst tmp3 = new TByteArrayConst();
    assign(v1).fpcDeepCopy(tmp3);
    plus(tmp3, v2).fpcDeepCopy(v);
    Result = v;
    return Result;
  }


  /**
   * Appends one byte. If v1 has length 2, a new array of length 3 gets v1's two bytes and v2 at
   * index 2. A null v1.Data gives a one-byte result.
   */
  public static TByteArrayConst plus(TByteArrayConst v1, byte v2)
  {
    TByteArrayConst Result = null;
    TByteArrayConst v = new TByteArrayConst();
    byte c = 0;
    int s = 0;
    int I = 0;
    c = (byte)(v2 & 0xFF);
    s = v1.length();
    v.Data = (byte[])system.fpc_setlength_dynarr_generic(v.Data, new byte[s + 1], false, true);
    for(I = 0; I <= s - 1; I++)
      v.Data[I] = (byte)(v1.Data[I] & 0xFF);
    v.Data[s] = c;
    Result = v;
    return Result;
  }


  public static TByteArrayConst plus(TByteArrayConst v1, byte[] v2)
  {
    TByteArrayConst Result = null;
    TByteArrayConst v = new TByteArrayConst();
    TByteArrayConst tmp3 = new TByteArrayConst();
    assign(v2).fpcDeepCopy(tmp3);
    plus(v1, tmp3).fpcDeepCopy(v);
    Result = v;
    return Result;
  }


  public static TByteArrayConst plus(byte[] v1, TByteArrayConst v2)
  {
    TByteArrayConst Result = null;
    TByteArrayConst v = new TByteArrayConst();
    TByteArrayConst tmp3 = new TByteArrayConst();
    assign(v1).fpcDeepCopy(tmp3);
    plus(tmp3, v2).fpcDeepCopy(v);
    Result = v;
    return Result;
  }


  public final void setBytes(int i, byte v)
  {
    this.set_Byte(i, (byte)(v & 0xFF));
  }


  /**
   * The accessors index Data directly. An index outside 0..length()-1 throws
   * ArrayIndexOutOfBoundsException, and a null Data throws NullPointerException.
   */
  public final byte getBytes(int i)
  {
    byte Result = 0;
    Result = (byte)(this.get_Byte(i) & 0xFF);
    return Result;
  }


  public final void setChars(int i, char v)
  {
    this.set_Char(i, v);
  }


  public final char getChars(int i)
  {
    char Result = 0;
    Result = this.get_Char(i);
    return Result;
  }


  public final void setAnsiChars(int i, byte v)
  {
    this.set_AnsiChar(i, (byte)(v & 0xFF));
  }


  public final byte getAnsiChars(int i)
  {
    byte Result = 0;
    Result = (byte)(this.get_AnsiChar(i) & 0xFF);
    return Result;
  }


  public static void fpc_init_typed_consts_helper()
  {
  }


  /**
   * Only the reference is copied, so after a copy, setBytes on either record changes the bytes
   * both see.
   */
  @Override
  public final void fpcDeepCopy(FpcBaseRecordType __dest)
  {
    TByteArrayConst __dst = (TByteArrayConst)__dest;
    __dst.Data = this.Data;
  }


  public final void fpcInitializeRec()
  {
    this.Data = new byte[0];
  }

  static {
    fpc_init_typed_consts_helper();
  }
}
