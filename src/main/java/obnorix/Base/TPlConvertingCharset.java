/*
 * Re-encodes two-byte characters around a base charset, which initOnCreate builds from
 * getBaseCharsetClass. On output the base charset encodes a code point into the shared buffer, and
 * any two-byte result is rewritten through convertFrom. On input a byte pair is mapped through
 * convertTo and handed back to the base charset for decoding. Both objects share one buffer, so
 * initOnCreate must run before setBuffer.
 */
package obnorix.Base;

import org.freepascal.rtl.FpcBaseProcVarType;
import org.freepascal.rtl.TMethod;

public class TPlConvertingCharset extends TPlCharset {
static {
  fpc_init_typed_consts_helper();
}

/**
 * Dispatches through a procedure variable to the create__fpcvirtualclassmethod__ of the class
 * passed as self, so a subclass's own factory builds the instance.
 */
public static TPlConvertingCharset create(Class<? extends TPlCharset> self)
{
  class CreateProcVar extends FpcBaseProcVarType {
    public CreateProcVar() {}
    public CreateProcVar(Object self, String methodMame, Class[] paramsTypes) {
      super(self,methodMame,paramsTypes);
    }
    public CreateProcVar(TMethod methodValue) {
      super(methodValue);
    }
    public final TPlConvertingCharset invoke()
    {
      return (TPlConvertingCharset)this.invokeObjectFunc(new Object[]{});
    }
  };
  CreateProcVar _this = new CreateProcVar();
  new CreateProcVar(self, "create__fpcvirtualclassmethod__", new Class[]{Class.class}).fpcDeepCopy(_this);
  return _this.invoke();
}
public static TPlConvertingCharset create__fpcvirtualclassmethod__(Class<? extends TPlCharset> self)
{
  return new TPlConvertingCharset();
}

/* protected declarations */
protected TPlCharset fBase;

public boolean canConvert(int ofw) //override;
{
  return fBase.canConvert(ofw);
}

/**
 * Only a two-byte result is re-encoded. revokeByte takes the last byte first, so vu gets the
 * second byte and vt the first, and they are written back in their original order. If the mapping
 * makes either byte negative, the revoked bytes stay removed and -1 is returned.
 */
public int convertFromUCS(int ofw) //override;
{
  int result = 0;
  result = fBase.convertFromUCS(ofw);
  if (result != 2)
    return result;
  // take back the two bytes written by the base charset and re-encode them
{
    int[] vu = new int[1];
    int[] vt = new int[1];
    vu[0] = (int)fBuffer.revokeByte() & 0xFF;
    vt[0] = (int)fBuffer.revokeByte() & 0xFF;
    convertFrom(vt, vu);
    if ((vt[0] < 0) || (vu[0] < 0))
      result = -1;
    else
    {
      fBuffer.putByte((byte) (vt[0] & 0xFF));
      fBuffer.putByte((byte) (vu[0] & 0xFF));
    }
  }
  return result;
}

/**
 * Returns 65533 with result 0 when a pair cannot be read, mapped or decoded. On success it returns
 * the base charset's byte count and code point.
 */
public int convertToUCS(TElStream msIn, int[] ofw) //override;
{
  TSBBoolean ms_eof = new TSBBoolean();
  int w2 = 0;
  int result = 0;
  ofw[0] = 0;
  TSBBoolean.assign(false).fpcDeepCopy(ms_eof);
  w2 = 65533;
  
  int w1 = (int)getBuffer().getByte(msIn, ms_eof) & 0xFF;
  if (TSBBoolean.assign(ms_eof)) { // stream is not empty, go on
    
    int w3 = ((int)getBuffer().getByte(msIn, ms_eof) & 0xFF);
    if (!TSBBoolean.assign(ms_eof))
      getBuffer().returnByte();
    else {
{
        int[] vu = new int[1];
        int[] vt = new int[1];
        vt[0] = w1;
        vu[0] = w3;
        convertTo(vt, vu);
        if ((vt[0] < 0) || (vu[0] < 0))
          w2 = 65533;
        else // push the converted pair back for the base charset
        {
          // The second byte is returned first so that the base charset reads the pair in order.
          getBuffer().returnByte((byte) (vu[0] & 0xFF));
          getBuffer().returnByte((byte) (vt[0] & 0xFF));
          {
            int[] vw = new int[1];
            result = fBase.convertToUCS(msIn, vw);
            w2 = vw[0];
          }
          // The base charset rejected the pair, so the two mapped bytes are read off the buffer
          // before the raw bytes are pushed back below.
          if (w2 == 65533) {
            getBuffer().getByte(msIn, ms_eof);
            getBuffer().getByte(msIn, ms_eof);
          }
        };
      }
      if (w2 == 65533) {
        result = 0;
        getBuffer().returnByte((byte) (w3 & 0xFF));
        getBuffer().returnByte((byte) (w1 & 0xFF));
      };
    }
  }
  ofw[0] = w2;
  return result;
}

/**
 * Only the pair at startIdx is examined. The result is 2 only when the base charset decodes the
 * whole mapped pair; otherwise ofw is 65533 and the result is 0.
 */
public int convertBufferToUCS(byte[] buf, int startIdx, int bufLen, boolean last, int[] ofw) //override;
{
  byte[] w1w2 = new byte[2];
  int result = 0;
  ofw[0] = 0;
  if (bufLen <= 1)
    ofw[0] = 65533;
  else
  {
    /* only 1 pair */
{
      int[] vu = new int[1];
      int[] vt = new int[1];
      vt[0] = buf[startIdx] & 0xFF;
      vu[0] = buf[startIdx + 1] & 0xFF;
      convertTo(vt, vu);
      if ((vt[0] < 0) || (vu[0] < 0)) // invalid character
     {
        ofw[0] = 65533;
      }
      else // convert the re-encoded pair with the base charset
      {
        w1w2[0] = (byte) (vt[0] & 0xFF);
        w1w2[1] = (byte) (vu[0] & 0xFF);
        int converted;
        {
          int[] vw = new int[1];
          vw[0] = ofw[0];
          converted = fBase.convertBufferToUCS(w1w2, 0, 2, true, vw);
          ofw[0] = vw[0];
        };
        if (converted == 2)
         {
          result = converted;
        }
        else {
          ofw[0] = 65533;
        }
      };
    }
  }
  return result;
}

public  TPlConvertingCharset() { super(); }

public void initOnCreate(int pcount) //override;
{
  // fBase is built only for a parameter count of 0 or 1.
  if ((pcount == 0) || (pcount == 1)) {
    fBase = TPlCharset.create(getBaseCharsetClass());
    fBase.initOnCreate(0);
  };
}

public void Destroy() //override;
{
  super.Destroy();
}

/**
 * The base charset must use this same buffer, because convertFromUCS revokes bytes the base wrote
 * and convertToUCS returns bytes for the base to read.
 */
public void setBuffer(IPlConvBuffer value) //override;
{
  super.setBuffer(value);
  fBase.setBuffer(value);
}

/**
 * Subclasses must override this to map a pair in place, with the first byte in w1 and the second
 * in w2. Setting either one negative marks the pair invalid.
 */
protected void convertFrom(int[] w1, int[] w2) //virtual;
{
    SBChSConvBase.abstractError(getClass().getName(), "ConvertFrom");
}

/**
 * Inverse of convertFrom, with the same in-place, negative-means-invalid contract.
 */
protected void convertTo(int[] w1, int[] w2) //virtual;
{
    SBChSConvBase.abstractError(getClass().getName(), "ConvertTo");
}

protected Class getBaseCharsetClass()
{
    SBChSConvBase.abstractError(getClass().getName(), "GetBaseCharsetClass");
    return null;
}

  public static void fpc_init_typed_consts_helper()
  {
    
  }
  
  public String getClassNameStr() 
  {
    return "TPlConvertingCharset";
  }  
  
  protected static boolean allowSerializationData(Class<? extends TPlCharset> type)
  {
    return TPlCharset.allowSerializationData(type);
  }
  
  protected static boolean allowSerializationData__fpcvirtualclassmethod__(Class<? extends TPlCharset> type)
  {
    return TPlCharset.allowSerializationData__fpcvirtualclassmethod__(type);
  }  
}
