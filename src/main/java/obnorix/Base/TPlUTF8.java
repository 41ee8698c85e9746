/*
 * Encodes code points into UTF-8 and decodes them back, from a stream or from a byte array,
 * through the buffer that getBuffer returns. Sequence lengths and lead-byte bits come from the
 * SBChSConv tables UTF8Ranges, UT8LeadBytes and UT8LeadMasks, so encoder and decoders depend on
 * those tables agreeing. Decoders return the bytes consumed, or 0 with 0xFFFD when input is
 * missing or short. They report U+FEFF and U+FFFE as 0xFFFF, the array decoder only for three-byte
 * sequences.
 */
package obnorix.Base;

import org.freepascal.rtl.FpcBaseProcVarType;
import org.freepascal.rtl.TMethod;
import org.freepascal.rtl.system;

public class TPlUTF8 extends TPlCharset 
{
  
  
  
  public TPlUTF8() {}
  

  
  
  /**
   * Returns the number of bytes written; for a negative c it returns -1 and writes nothing.
   */
  public int convertFromUCS(int c)
  {
	  
    int i,n;
    byte[] b;
    int result = -1;
    // Seven bytes cover any n the search below can reach, since it starts at 6.
    b = (byte[]) system.fpc_setlength_dynarr_generic(new byte[0], new byte[7], false, true);
    if (c >= 0)  
    {
    
      // ranges are compared as unsigned values
      for (n = 6; Integer.compareUnsigned(SBChSConv.UTF8Ranges[n], c) > 0; n--) 
      {
      }
      // n is now the highest index whose UTF8Ranges entry does not exceed c, and it is the byte
      // count. Bytes are filled from last to first, six bits of c at a time. For 0x20AC in three
      // bytes, b[2] becomes 0xAC and b[1] becomes 0x82, leaving 0x2 to be ORed with the lead byte
      // at b[0].
      for (i = n - 1; i >= 0; i--) 
      {
       result = c & 0xFF;
       c = c >>> 6;
       if (i != 0)
         result = (short) ((result & 0xFF)
          & 0x3F) | 0x80;
       else
         result = result | ( (SBChSConv.UT8LeadBytes[n] & 0xFF)
          & 0xFF);
       b[i] = (byte) (result & 0xFF);
      }
      getBuffer().put(b,0,n);
      result = n;
    }
    
    return result;
  }
  
  /**
   * Returns the sequence length n on success; on failure it returns 0 and sets c to U+FFFD.
   */
  public int convertToUCS(TElStream stream, int[] c)
  {
    TSBBoolean ok = new TSBBoolean();
    int n, ch, count;
    int result = 0;
    c[0] = 0; 
    TSBBoolean.assign(false).fpcDeepCopy(ok);
    ch = (int)(getBuffer().getByte(stream, ok)) & 0xFF;
    if (!TSBBoolean.assign(ok)) 
    {
      count = 0;
      n = 0;
    }
    else
    {
      // count holds the bytes read so far, n the length of the sequence
      count = 1;
      // A byte below 0xC0, including a lone continuation byte, is taken as the whole character
      // with length 1.
      if((ch & 0xFF) >= 192) 
      {
       for (n = 6; n >= 0; n--)
       {
         if ((SBChSConv.UT8LeadBytes[n] & 0xFF) <= (ch & 0xFF)) 
         break;
       }
      
       // n is the highest index whose UT8LeadBytes entry does not exceed the lead byte. Its mask
       // keeps the payload bits, and the loop appends six bits per continuation byte.
       c[0] = ((ch & 0xFF)
        & (SBChSConv.UT8LeadMasks[n] & 0xFF)) & 0xFF;
       for (;n > count; count++)
       {
         ch = (int)(getBuffer().getByte(stream, ok)) & 0xFF;
         if (TSBBoolean.not(ok)) 
         break;
         c[0] = (short) ((short) (ch & 0xFF) & 0x3F)
          | (c[0] << 6);
       }
      }
      else
      {
         c[0] = ch & 0xFF;
         count = 0;
         n = 1;
      }
    }

  
    if (TSBBoolean.not(ok)) 
    {
      // The bytes already taken for this incomplete sequence are handed back through returnBytes
      // before failure is reported.
      if (count > 0)
        getBuffer().returnBytes(count);
      c[0] = 65533;
      return result;
    }
    
    if (((c[0]) == 65534) || (c[0] == 65279))
    c[0] = 65535;
    result = n;
    
    return result;
  }
  
  /**
   * Decodes one sequence starting at offset. It reads continuation bytes only after checking that
   * len covers all n bytes.
   */
  public int convertBufferToUCS(byte[] bytes, int offset, int len, boolean eofreached, int[] c)
  {
    int ch, k,n;
    int result = 0;
    
    c[0] = 0;
    
    if (len <= 0) 
      {
    	c[0] = 65533;
        return result;
      }
    
    ch = (bytes[offset]) & 0xFF;
    if ((ch & 0xFF) < 192)
    {
      c[0] = ch & 0xFF;
      result = 1;
      return result;
    }
    for (n = 6; n >= 0; n--)
    {
      if ((SBChSConv.UT8LeadBytes[n] & 0xFF) <= (ch & 0xFF)) 
      break;
    }
    
    // A sequence cut off by the end of the data yields 0xFFFD and 0 consumed, whatever eofreached
    // says.
    if (len < n)
    {
      c[0] = 65533;
      return result;
    }
    
    c[0] = ((SBChSConv.UT8LeadMasks[n] & 0xFF)
      & (ch & 0xFF))  & 0xFF;  
    result = n;
    k = offset + 1 ;
    for (n = n - 1; n > 0; n--)
    {
      // For continuations 0x82 then 0xAC after a masked lead of 0x2, c goes from 0x2 to 0x82 to
      // 0x20AC.
      c[0] = ((c[0] << 6) |
    		  ((bytes[k] & 0xFF) & 0x3F));
      k++;
    }
    
    // The byte order mark check applies only to three-byte sequences.
    if ((result == 3) && (((c[0]) == 65534) || ((c[0]) == 65279)))
    c[0] = 65535;
    
    return result;
  }
  


  /**
   * Emits EF BB BF, the UTF-8 byte order mark, and returns its length of 3.
   */
  public int writeFileHeader()
  {
    int result;
    byte[] b;
    b = (byte[]) system.fpc_setlength_dynarr_generic(new byte[0], new byte[3], false, true);
    b[0] = (byte) (0xEF & 0xFF);
    b[1] = (byte) (0xBB & 0xFF);
    b[2] = (byte) (0xBF & 0xFF);
    getBuffer().put(b, 0, b.length);
    result = 3;
    
    return result;
  }
  

public String getAliases()
  {
    String result="utf-8,iso-10646-utf-8,utf8,unicode-1-1-utf-8,unicode-2-0-utf-8,x-unicode-2-0-utf-8,65001";
    
    return result;
  }
  
public String getCategory()
  {
    String result="Unicode";
    
    return result;
  }
  
public String getDescription()
  {
    String result="Unicode (UTF-8)";
    
    return result;
  }
  public String getClassNameStr()
  {
	  return "TPlUTF8";  
  }
private static final class CreateMethodPointer extends FpcBaseProcVarType
  {
    public CreateMethodPointer()
    {
      
    }
    
    public CreateMethodPointer(Object _obj, String _mtdName, Class<?>[] _argTypes)
    {
      super(_obj, _mtdName, _argTypes);
    }
    
    public CreateMethodPointer(TMethod _mtd)
    {
      super(_mtd);
    }
    
    public final TPlUTF8 invoke()
    {
      Object[] args = new Object[0];
      return (TPlUTF8)invokeObjectFunc(args);
    }
  }
  
  public static TPlUTF8 create(Class<? extends TPlCharset> aClass) {
    // create method pointer
    CreateMethodPointer method = new CreateMethodPointer();
    
    // assign it with create function of class
    CreateMethodPointer value = new CreateMethodPointer((Object)aClass, "create__fpcvirtualclassmethod__", new Class[] {Class.class});
    
    // copy it into the method pointer and call it to obtain the instance
    value.fpcDeepCopy(method);
    // The invoked result is cast to TPlUTF8.
    return method.invoke();
  }
  
  public static TPlUTF8 create__fpcvirtualclassmethod__(Class<? extends TPlCharset> self)
  {
    TPlUTF8 result;
    
    result = new TPlUTF8();
    
    return result;
  }
  
  protected static boolean allowSerializationData(Class<? extends TPlCharset> aClass)
  {
    boolean result;
    
    result = TPlCharset.allowSerializationData(aClass);
    
    return result;
  }
  
  protected static boolean allowSerializationData__fpcvirtualclassmethod__(Class<? extends TPlCharset> self)
  {
    boolean result;
    
    result = TPlCharset.allowSerializationData__fpcvirtualclassmethod__(self);
    
    return result;
  }
  
  public static void fpc_init_typed_consts_helper()
  {
  }
  
  static
  {
    fpc_init_typed_consts_helper();
  }
}
