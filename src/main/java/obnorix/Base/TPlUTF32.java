/*
 * Encodes and decodes UTF-32 code units. writeChar emits each value as four bytes, low byte first,
 * through the shared buffer. The two decoders read four bytes, one from a stream and one from a
 * byte array. The inherited fByteOrderBE flag is shared by all three and changes when a decoder
 * meets a byte order mark, so later units are read in the detected order.
 */
package obnorix.Base;

import org.freepascal.rtl.FpcBaseProcVarType;
import org.freepascal.rtl.TMethod;
import org.freepascal.rtl.system;

public class TPlUTF32 extends TPlCustomUTF 
{
  
  
  
  public TPlUTF32() {}
  

  /**
   * Returns 4 because every value is written as exactly four bytes; c is not range-checked.
   */
  public int convertFromUCS(int c)
  {
    writeChar(c);
    return 4;
  }
  
  /**
   * Returns the bytes consumed: 4 on success, 0 when getLong fails. A read of 0xFEFF means the
   * data already matches getLong's order; 0xFFFE0000 is the same mark byte-swapped, so the flag is
   * set and later values are swapped.
   */
  public int convertToUCS(TElStream stream, int[] c)
  {
    TSBBoolean ok = new TSBBoolean();
    int value;
    int result = 0;
    c[0] = 0;
    TSBBoolean.assign(false).fpcDeepCopy(ok);
    value = getBuffer().getLong(stream, ok);
    // A failed read leaves result at 0 and sets c to U+FFFD.
    if (!TSBBoolean.assign(ok))
      c[0] = 65533;
    else
    {
        
        switch (value)
        {
          case 65279:  value = 65535; fByteOrderBE = false; break;
          case -131072:  value = 65535; fByteOrderBE = true;break;
          default: if (fByteOrderBE) value = SBChSConv.swapLong(value); break;
        }
        
        c[0] = value;
        result = 4;
    }
    
    return result;
    
  }
  
  /**
   * With len of 3 or less it reports 0xFFFD and consumes nothing, because a unit needs four bytes.
   */
  public int convertBufferToUCS(byte[] bytes, int offset, int len, boolean eofreached, int[] c)
  {
    int value;
    int result = 0;
    
    c[0] = 0;
    if (len <= 3)
      c[0] = 65533;
    else
    {
        
         // Bytes FF FE 00 00 assemble here to 0x0000FEFF, the mark in the current order.
         if (!fByteOrderBE)
           {
            value = (((int)bytes[offset + 1] & 0xFF) << 8) |
            		(((int)bytes[offset] & 0xFF)) |
            		(((int)bytes[offset + 2] & 0xFF) << 16) |
            		(((int)bytes[offset + 3] & 0xFF) << 24);
           }
         else 
         {
            value = (((int)bytes[offset] & 0xFF) << 24) |
            		(((int)bytes[offset + 1] & 0xFF) << 16) |
            		(((int)bytes[offset + 2] & 0xFF) << 8) |
            		(((int)bytes[offset + 3] & 0xFF));
         }
        
        switch (value)
        {
        case 65279: c[0] = 65535; break;
        // In little-endian mode, bytes 00 00 FE FF assemble to 0xFFFE0000, meaning the other
        // order, so the flag is flipped for the following units.
        case -131072: 
              c[0] = 65535; 
              if (!fByteOrderBE) 
                 fByteOrderBE = true;
              else
                 fByteOrderBE = false;
              break;
        // No swap is needed because the bytes were already assembled in the order fByteOrderBE
        // selects.
        default : c[0] = value; break;
        }
        
        result = 4;
    }
    return result;
  }
  

  /**
   * Lays out c low byte first, so 0x1F600 becomes 00 F6 01 00.
   */
  public void writeChar(int c)
  {
    byte[] b = (byte[]) system.fpc_setlength_dynarr_generic(new byte[0], new byte[4], false, true);
    b[0] = (byte) (c & 0xFF);
    b[1] = (byte) ((c >>> 8) & 0xFF);
    b[2] = (byte) ((c >>> 16) & 0xFF);
    b[3] = (byte) ((c >>> 24) & 0xFF);
    getBuffer().put(b, 0, 4);
    
  }
  
  /**
   * Writes the mark through the overridable writeChar, so a subclass that changes writeChar also
   * changes the header.
   */
  public int writeFileHeader()
  {
    writeChar(65279);
    return 4;
  }
  

public String getAliases()
  {
    String result="utf-32,utf-32LE,utf32";
    
    return result;
  }
  
public String getDescription()
  {
    String result="Unicode (UTF-32)";
    
    return result;
  }
  
public String getClassNameStr(){
	return "TPlUTF32";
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
  
  public final TPlUTF32 invoke()
  {
    Object[] args = new Object[0];
    return (TPlUTF32)invokeObjectFunc(args);
  }
}
/**
 * Looks up create__fpcvirtualclassmethod__ by name on aClass, copies that pointer into method,
 * invokes it and casts the result to TPlUTF32.
 */
public static TPlUTF32 create(Class<? extends TPlCharset> aClass)
  {
    CreateMethodPointer method = new CreateMethodPointer();
    CreateMethodPointer value = new CreateMethodPointer(aClass, "create__fpcvirtualclassmethod__", new Class[] {Class.class});
    value.fpcDeepCopy(method);
    return method.invoke();
  }
  
  public static TPlUTF32 create__fpcvirtualclassmethod__(Class<? extends TPlCharset> self)
  {
    TPlUTF32 result;
    
        result = new TPlUTF32();
        
    
    return result;
  }
  
 protected static boolean allowSerializationData(Class<? extends TPlCharset> aClass)
  {
    boolean result;
    result = TPlCustomUTF.allowSerializationData(aClass);
    return result;
  }
  
 protected static boolean allowSerializationData__fpcvirtualclassmethod__(Class<? extends TPlCharset> self)
  {
    boolean result;
    
    result = TPlCustomUTF.allowSerializationData__fpcvirtualclassmethod__(self);
        
    
    return result;
  }

public static void fpc_init_typed_consts_helper()
{
}
/**
 * Runs the typed-constant initializer when the class loads; it sets nothing here.
 */
static
{
  fpc_init_typed_consts_helper();
}
}
