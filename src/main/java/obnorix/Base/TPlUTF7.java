/*
 * Gives TPlCustomUTF7 the specifics of the standard UTF-7 variant. It sets '+' as the shift-in
 * byte and '-' as the shift-out byte, and supplies the set of characters written directly.
 * getBase64 turns an input byte into its 6-bit value by arithmetic on ASCII ranges. getBase64Char
 * maps a 6-bit value back to a byte through the UTF7Base64Chars table.
 */
package obnorix.Base;

import org.freepascal.rtl.FpcBaseProcVarType;
import org.freepascal.rtl.TMethod;

public class TPlUTF7 extends TPlCustomUTF7 
{
  public void initOnCreate(int aOptions)
  {
    super.initOnCreate(aOptions);
    // 43 and 45 are the ASCII codes of '+' and '-'.
    fShiftIn = 43;
    fShiftOut = 45;
  }
  
  protected boolean isInDirectSet(int c)
  {
    boolean result;
    // Only the low byte of c is tested, so a value above 255 is judged by that byte alone.
    result = SBChSConv.UTF7DirectSet.contains(c & 0xFF);
    return result;
  }
  
  /**
   * Maps '+' to 62, '/' to 63, '0'..'9' to 52..61, 'A'..'Z' to 0..25 and 'a'..'z' to 26..51; every
   * other byte gives -1.
   */
  protected int getBase64(byte c)
    {
      int result;
      
      // distances from the range bounds are taken modulo 256
      result = -1;
      int ch = c & 0xFF;
      if (ch < 43)
        return result;
      int fromPlus = (ch - 43) & 0xFF;
      if (ch == 43)
      {
        result = 62;
        return result;
      }
      // For ',' (44) fromPlus is 1, so fromSlash wraps to 253 and every later distance stays large
      // until the final check returns -1.
      int fromSlash = (fromPlus - 4) & 0xFF;
      if (fromPlus == 4) 
      {
        result = 63;
        return result;
      }
      int fromDigit0 = (fromSlash - 1) & 0xFF;
      if (fromSlash < 1)
        return result;
      int fromDigit9 = (fromDigit0 - 9) & 0xFF;
      if (fromDigit0 <= 9) 
      {
        // Digits map to ch + 4, so '0' (48) gives 52 and '9' gives 61.
        result = ch + 4;
        return result;
      }
      int fromUpperA = (fromDigit9 - 8) & 0xFF;
      // Bytes 58..64 leave fromDigit9 between 1 and 7 and are rejected here.
      if (fromDigit9 < 8)
        return result;
      int fromUpperZ = (fromUpperA - 25) & 0xFF;
      if (fromUpperA <= 25)
      {
        result = ch - 65;
        return result;
      }
      if (fromUpperZ < 7)
        return result;
      if (((fromUpperZ - 7) & 0xFF) > 25)
        return result;
      // Lowercase maps to ch - 71, so 'a' (97) gives 26 and 'z' gives 51.
      result = ch - 71;
      return result;
    }
    
  public String getAliases()
    {
    String result="utf-7,unicode-1-1-utf-7,csUnicode11,csUnicode11UTF7,UTF7,x-unicode-2-0-utf-7,65000";
    
    return result;
    }
    
    public String getCategory()
    {
    String result="Unicode";
    
    return result;
    }
    
  /**
   * b indexes UTF7Base64Chars directly, with no range check here, so it must lie within the table.
   */
  protected byte getBase64Char(int b)
    {
    byte result;
     
    result = (byte) (SBChSConv.UTF7Base64Chars[b] & 0xFF);
    
    return result;
    }
    
  public String getDescription()
    {
    String result="Unicode (UTF-7)";
    
    return result;
    }
  
  public String getClassNameStr(){
	return "TPlUTF7";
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
    
    public final TPlUTF7 invoke()
    {
      Object[] args = new Object[0];
      return (TPlUTF7)invokeObjectFunc(args);
    }
  }
  
  public static TPlUTF7 create(Class aClass) {
    // create method pointer
    CreateMethodPointer method = new CreateMethodPointer();
    
    // assign it with create function of class
    CreateMethodPointer value = new CreateMethodPointer((Object)aClass, "create__fpcvirtualclassmethod__", new Class[] {Class.class});
    
    // copy it into the method pointer and call it to obtain the instance
    value.fpcDeepCopy(method);
    return method.invoke();
  }
  
  public static TPlUTF7 create__fpcvirtualclassmethod__(Class self)
  {
    TPlUTF7 result;
    
    result = new TPlUTF7();
    
    return result;
  }
  
  protected static boolean allowSerializationData(Class aClass)
  {
    boolean result;
    
    result = TPlCustomUTF7.allowSerializationData(aClass);
    
    return result;
  }
  
  protected static boolean allowSerializationData__fpcvirtualclassmethod__(Class self)
  {
    boolean result;
    
    result = TPlCustomUTF7.allowSerializationData__fpcvirtualclassmethod__(self);
    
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
