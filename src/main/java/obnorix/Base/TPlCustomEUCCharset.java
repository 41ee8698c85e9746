/*
 * Encodes and decodes an EUC-style mixed charset by routing each character to one slot of
 * FCharsets. On input the lead byte picks the slot: bytes below 128 go to slot 0, 0x8E to slot 2,
 * 0x8F to slot 3, and other high bytes to slot 1. On output the first slot able to convert the
 * code point is used. Shift bytes count in the returned byte total but are never passed to the
 * slot's charset. The overridable convert…By helpers do the per-slot work.
 */
package obnorix.Base;

import org.freepascal.rtl.FpcBaseProcVarType;
import org.freepascal.rtl.TMethod;
import org.freepascal.rtl.system;

public class TPlCustomEUCCharset extends TPlMixedCharset {
static {
  fpc_init_typed_consts_helper();
}
  
public static TPlCustomEUCCharset create(Class<? extends TPlCharset> self)
{
  class CreateProcVar extends FpcBaseProcVarType {
    public CreateProcVar() {}
    public CreateProcVar(Object self, String methodMame, Class[] paramsTypes) {
      super(self,methodMame,paramsTypes);
    }
    public CreateProcVar(TMethod methodValue) {
      super(methodValue);
    }
    public final TPlCustomEUCCharset invoke()
    {
      return (TPlCustomEUCCharset)this.invokeObjectFunc(new Object[]{});
    }
  };
  CreateProcVar _this = new CreateProcVar();
  new CreateProcVar(self, "create__fpcvirtualclassmethod__", new Class[]{Class.class}).fpcDeepCopy(_this);
  return _this.invoke();
}
public static TPlCustomEUCCharset create__fpcvirtualclassmethod__(Class<? extends TPlCharset> self)
{
  return new TPlCustomEUCCharset();
}

/* protected declarations */
protected int getCharsetShift(int charCode) //override;
{
  int result = 0;
  // Slots 2 and up sit in the high half, so they get 128; slots 0 and 1 get none.
  if (charCode >= 2)
    result = 128;
  else
    result = 0;
  return result;
}

public int convertFromUCS(int ofw) //override;
{
  int myCharCode = 0;
  int shift = 0;
  int result = 0;
  byte[] shiftBuf = (byte[]) system.fpc_setlength_dynarr_generic(new byte[ 0], new byte[1], false, true);
  // Takes the first slot that can convert ofw. A TPlASCII slot is skipped above 0x7F, compared
  // unsigned, so negative values also count as large.
  for (myCharCode = 0; myCharCode < FCount; myCharCode++) {
    /* for each charset in FCharsets */
    // code points above 0x7F (unsigned) are never taken by the ASCII charset
    if (!FCharsets[myCharCode].canConvert(ofw) || (Integer.compareUnsigned(ofw, 0x7F) > 0) && (FCharsets[myCharCode] instanceof TPlASCII)) // find appropriate charset
    continue;
    switch (myCharCode) {
      case 2 : 
        shiftBuf[0] = (byte)0x8E;
        break;
      case 3 : 
        shiftBuf[0] = (byte)0x8F;
        break;
      // Slots past 3 also lead with 0x8F, while slots 0 and 1 write no shift byte.
      default: 
        if (myCharCode > 2)
          shiftBuf[0] = (byte)0x8F;
        else
          shiftBuf[0] = (byte)0x00;
        break;
    };
    // The shift byte is written before the slot's bytes, so it leads the character. For example,
    // slot 2 writing one byte returns 1 + 1 = 2.
    if ((shiftBuf[0] & 0xFF) != 0) // extra byte for shift char
    {
      getBuffer().put(shiftBuf, 0, 1);
      shift = 1;
    };
    
    result = convertFromUCSBy(myCharCode, ofw) + shift;
    return result;
  };
  // No slot accepted the code point.
  result = -1;
  return result;
}

public int convertToUCS(TElStream msIn, int[] ofw) //override;
{
  TSBBoolean ms_eof = new TSBBoolean();
  int result = 0;
  ofw[0] = 0;
  TSBBoolean.assign(false).fpcDeepCopy(ms_eof);
  int w1 = (int)getBuffer().getByte(msIn, ms_eof) & 0xFF;
  if (TSBBoolean.assign(ms_eof)) { // stream is not empty, go on
    if (w1 < 128) { // 7-bit char falls into the first charset
      // Pushed back so that slot 0 reads the byte itself.
      getBuffer().returnByte();
      {
        int[] vw = new int[1];
        vw[0] = ofw[0];
        result = convertToUCSBy(0, msIn, vw);
        ofw[0] = vw[0];
      }
    } else if ((FCount > 3) && (w1 == 143)) { //0x8F //it's a shift char
      {
        int[] vw = new int[1];
        vw[0] = ofw[0];
        result = convertToUCSBy(3, msIn, vw);
        ofw[0] = vw[0];
        // On failure the 0x8F is pushed back and the result is kept. On success, 1 is added for
        // the shift byte the slot never saw.
        if (result <= 0)
          getBuffer().returnByte();
        else
          result++;
      }
    } else if ((FCount > 2) && (w1 == 142)) { //0x8E
      {
        int[] vw = new int[1];
        vw[0] = ofw[0];
        result = convertToUCSBy(2, msIn, vw);
        ofw[0] = vw[0];
        if (result <= 0)
          getBuffer().returnByte();
        else
          result++;
      }
    } else {
      // Any other high byte, including 0x8E or 0x8F when too few slots exist, is pushed back and
      // decoded by slot 1.
      getBuffer().returnByte();
      {
        int[] vw = new int[1];
        vw[0] = ofw[0];
        result = convertToUCSBy(1, msIn, vw);
        ofw[0] = vw[0];
      }
    }
  }
  else
    ofw[0] = 65533;
  return result;
}

public int convertBufferToUCS(byte[] inBuf, int startIdx, int iLen, boolean last, int[] ofw) //override;
{
  int result = 0;
  ofw[0] = 0;
  // Uses the same slot choice as convertToUCS, but the lead byte is skipped by advancing startIdx
  // and shortening iLen. For example, 8E 41 hands one byte to slot 2, and a result of 1 becomes 2.
  if (iLen > 0) {
    int w1 = inBuf[startIdx] & 0xFF;
    if (w1 < 128) { // 7-bit char falls into the first charset
      {
        int[] vw = new int[1];
        vw[0] = ofw[0];
        result = convertBufferToUCSBy(0, inBuf, startIdx, iLen, last, vw);
        ofw[0] = vw[0];
      }
    } else if ((FCount > 3) && (w1 == 143)) { //0x8F //it's a shift char
      {
        int[] vw = new int[1];
        vw[0] = ofw[0];
        result = convertBufferToUCSBy(3, inBuf, startIdx + 1, iLen - 1, last, vw);
        ofw[0] = vw[0];
        if (result > 0)
          result++;
      }
    } else if ((FCount > 2) && (w1 == 142)) { //0x8E
      {
        int[] vw = new int[1];
        vw[0] = ofw[0];
        result = convertBufferToUCSBy(2, inBuf, startIdx + 1, iLen - 1, last, vw);
        ofw[0] = vw[0];
        if (result > 0)
          result++;
      }
    } else { // other 8-bit chars fall into the second charset
      {
        int[] vw = new int[1];
        vw[0] = ofw[0];
        result = convertBufferToUCSBy(1, inBuf, startIdx, iLen, last, vw);
        ofw[0] = vw[0];
      }
    }
  }
  else
    ofw[0] = 65533;
  return result;
}

/**
 * Delegates to FCharsets[index]; callers must pass a slot below FCount.
 */
protected int convertToUCSBy(int index, TElStream msIn, int[] ofw) //virtual;
{
  ofw[0] = 0;
{
    int[] vw = new int[1];
    vw[0] = ofw[0];
    int result = FCharsets[index].convertToUCS(msIn, vw);
    ofw[0] = vw[0];
    return result;
  }
}

/**
 * Returns the slot's byte count, excluding any shift byte.
 */
protected int convertFromUCSBy(int index, int ofw) //virtual;
{
  return FCharsets[index].convertFromUCS(ofw);
}

/**
 * Called with the range already past any shift byte.
 */
protected int convertBufferToUCSBy(int index, byte[] inBuf, int startIdx, int iLen, boolean last, int[] ofw) //virtual;
{
  ofw[0] = 0;
{
    int[] vw = new int[1];
    vw[0] = ofw[0];
    int result = FCharsets[index].convertBufferToUCS(inBuf, startIdx, iLen, last, vw);
    ofw[0] = vw[0];
    return result;
  }
}

  public static void fpc_init_typed_consts_helper()
  {
    
  }  
  
  /**
   * Returns this fixed name even for subclasses that don't override it.
   */
  public String getClassNameStr() 
  {
    return "TPlCustomEUCCharset";
  }  
  
  protected static boolean allowSerializationData(Class<? extends TPlCharset> type)
  {
    return TPlMixedCharset.allowSerializationData(type);
  }
  
  protected static boolean allowSerializationData__fpcvirtualclassmethod__(Class<? extends TPlCharset> type)
  {
    return TPlMixedCharset.allowSerializationData__fpcvirtualclassmethod__(type);
  }  
}
