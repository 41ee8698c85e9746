/*
 * Encodes and decodes CNS 11643 text as a mixed charset of eight planes, TPlCNS_11643_1 through _7
 * plus TPlCNS_11643_F. Each encoded character is prefixed by a lead byte that selects its plane.
 * Encoding finds the first plane able to convert the code point and emits that plane's lead byte.
 * Decoding reads the lead byte, maps it back to a plane index and hands the rest to that plane,
 * adding one to the consumed count for the lead byte.
 */
package obnorix.Base;

import org.freepascal.rtl.FpcBaseProcVarType;
import org.freepascal.rtl.TMethod;

public class TPlCNS_11643 extends TPlMixedCharset 
{

  // Protected
  protected Class getCharsetClass(int index)
  {
    return charsetClasses[index];
  }

  // Class Methods
  protected static boolean allowSerializationData(Class<? extends TPlCharset> theClass)
  {
    return TPlMixedCharset.allowSerializationData(theClass);
  }
  protected static boolean allowSerializationData__fpcvirtualclassmethod__(Class<? extends TPlCharset> theClass)
  {
    return TPlMixedCharset.allowSerializationData__fpcvirtualclassmethod__(theClass);
  }
  private static final class CreateProcVar extends FpcBaseProcVarType
  {
    public CreateProcVar() { super(); }
    public CreateProcVar(Object aObject, String aMethodName, Class[] aParamTypeList) { super(aObject, aMethodName, aParamTypeList); }
    public CreateProcVar(TMethod aMethod) { super(aMethod); }
    
    public final TPlCNS_11643 invoke() { Object r = invokeObjectFunc(new Object[] {}); return (TPlCNS_11643)r; }
  }
  
  public static TPlCNS_11643 create(Class<? extends TPlCharset> theClass)
  {
    CreateProcVar deepCopyProc = new CreateProcVar();
    (new CreateProcVar(theClass, "create__fpcvirtualclassmethod__", new Class[] {Class.class})).fpcDeepCopy(deepCopyProc);
    return deepCopyProc.invoke();
  }
  public static TPlCNS_11643 create__fpcvirtualclassmethod__(Class<? extends TPlCharset> theClass)
  {
    return new TPlCNS_11643();
  }

  // Public
  public String getClassNameStr()
  {
    return "TPlCNS_11643";
  }
  public int convertFromUCS(int ch)
  {
    int Result = 0;

    int cnt;
    byte[] b;

    Result = 0;
    b = new byte[1];
    // Planes are tried in array order, so a code point that several planes can convert gets the
    // lowest-index one; if none can, nothing is written and 0 is returned.
    for (cnt = 0; cnt <= FCount - 1; cnt++)
    {
      if (FCharsets[cnt].canConvert(ch))
      {
        // Planes 1..7 use lead bytes 0xA1..0xA7, the last plane uses 0xAF
        if (cnt >= 7)
          b[0] = (byte)0xaf;
        else
          b[0] = (byte)((cnt + 0xa1) & 0xff);

        // The lead byte goes into the buffer before the plane's converter runs, so it stays ahead
        // of anything that converter puts into the same buffer.
        getBuffer().put( b, 0, 1 );
        Result = FCharsets[cnt].convertFromUCS(ch);
        break;
      }
    }

    return Result;
  }
  public int convertToUCS(TElStream stream, int[] ch)
  {
    int Result = 0;

    TSBBoolean flushed = new TSBBoolean();
    byte b;
    int currCharset;

    ch[0] = 0;
    TSBBoolean.assign(false).fpcDeepCopy(flushed);
    b = getBuffer().getByte(stream, flushed);
    // Masking with 0xff reads the byte unsigned: 0xA1 gives index 0, 0xA7 gives 6, 0xAF gives 14,
    // and 0xA8 gives 7, which the check below rejects.
    currCharset = (b & 0xff) - 0xa1;

    // Valid lead bytes are 0xA1..0xA7 and 0xAF
    if ((currCharset < 0) || ((currCharset > 6) && (currCharset != 14)))
    {
      // An unknown lead byte is pushed back so it is not consumed, and U+FFFD is reported with a
      // result of 0.
      getBuffer().returnByte();
      ch[0] = 0xfffd;
    }
    else
    {
      // Only 14 (lead byte 0xAF) gets here above 7, so it maps to the last plane, TPlCNS_11643_F.
      if (currCharset > 7)
        currCharset = 7;

      int[] tch = new int[1];
      Result = FCharsets[currCharset].convertToUCS(stream, tch);
      ch[0] = tch[0];

      // A zero result means the plane decoded nothing, so the lead byte is returned to the buffer
      // as well; otherwise one is added for it, e.g. a plane consuming 2 bytes gives 3.
      if (Result == 0)
        getBuffer().returnByte();
      else
        Result++;
    }

    return Result;
  }
  public int convertBufferToUCS(byte[] buffer, int bufferOffset, int bufLength, boolean flushed, int[] ch)
  {
    int Result = 0;

    byte b;
    int currCharset;

    ch[0] = 0;
    // With no bytes there is no lead byte to read, so U+FFFD is reported and 0 returned.
    if (bufLength <= 0)
    {
      ch[0] = 0xfffd;
      return Result;
    }

    b = buffer[bufferOffset];
    currCharset = (b & 0xff ) - 0xa1;

    // Valid lead bytes are 0xA1..0xA7 and 0xAF
    if ((currCharset < 0) || ((currCharset > 6) && (currCharset != 14)))
    {
      ch[0] = 0xfffd;
    }
    else
    {
      if (currCharset > 7)
        currCharset = 7;

      int[] tch = new int[1];
      // The plane sees only the bytes after the lead byte; with bufLength 1 it gets a length of 0.
      Result = FCharsets[currCharset].convertBufferToUCS(buffer, bufferOffset + 1, bufLength - 1, flushed, tch);
      ch[0] = tch[0];

      // A result of 0 is passed through unchanged, so an undecodable sequence reports nothing
      // consumed, not even the lead byte.
      if (Result > 0)
        Result++;
    }

    return Result;
  }

  // Protected
  protected int getCharsetShift(int index)
  {
    // Every plane gets a shift of 128, regardless of index.
    return 128;
  }
  protected int getCharsetsCount()
  {
    int Result = 0;

    // Matches the eight entries of charsetClasses.
    Result = 8;

    return Result;
  }

  public TPlCNS_11643()
  {
    super();
  }
  
  static 
  { 
    charsetClasses = new Class[] {TPlCNS_11643_1.class, TPlCNS_11643_2.class, TPlCNS_11643_3.class, TPlCNS_11643_4.class, TPlCNS_11643_5.class, TPlCNS_11643_6.class, TPlCNS_11643_7.class, TPlCNS_11643_F.class };
    fpc_init_typed_consts_helper(); 
  }
  
  public static void fpc_init_typed_consts_helper() {}
  
  static Class<? extends TPlCharset>[] charsetClasses;
  
}
